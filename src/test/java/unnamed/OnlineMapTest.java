package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map jobs that need a game from the server, in the order a player meets them: alice's first
 * turn of a game on the stand-in server's map (her quadrant: castle (3,3), heroes 0 at (3,5) and
 * 1 at (5,5), a market (1,8), a teleport (6,7) to bob's quadrant, where his castle stands at
 * (13,13) and his heroes 2 and 3 at (13,15) and (15,15)), then bob's turn with its replay.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineMapTest {

    @BeforeClass
    public static void openGame() throws Exception {
        MapSteps.onlineGame();
    }

    /** Draws the loaded map as the canvas will once the message is closed; a half-set state throws here. */
    private static void paintScreen() {
        Image screen = Image.createImage(Game.canvas.getWidth(), Game.canvas.getHeight());
        Game.board.paint(screen.getGraphics());
    }

    @Test
    public void job0CastleHiresAHero() throws Exception {
        Phone.key(Phone.digit(2));
        Phone.key(Phone.digit(3));
        Phone.waitForPanel(Game.strings[618]);
        MapSteps.select(21);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[593]);
        MapSteps.pick(Game.strings[594]);
        Phone.waitForPanel(Game.board.units[4].name + Game.strings[608]);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        int[] hero = MapSteps.hero(4);
        assertEquals("in play", 1, hero[6] & 1);
        assertEquals(1, hero[11]);
        assertEquals(3, hero[7]);
        assertEquals(3, hero[8]);
        assertEquals("full movement points", 15, hero[13]);
        assertEquals(0x80, MapSteps.cell(3, 3, 1) & 0x80);
    }

    @Test
    public void job1MarketExchangesGold() throws Exception {
        assertEquals(0, Game.board.selectedUnit);
        MapSteps.go(1, 8);
        Phone.waitForPanel(Game.strings[370]);
        assertEquals(16, Game.midlet.state);
        OnlineSteps.fire(9);
        OnlineSteps.fire(12);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        assertArrayEquals(new int[] {1300 - 150 - 30, 6, 71}, MapSteps.purse(1));
    }

    @Test
    public void job1SiteAndItemsRaiseTheHero() throws Exception {
        // the site (2,8): once per hero an upgrade of the player's choice; the first offered is stat 0
        MapSteps.go(2, 8);
        MapSteps.levelUps(1);
        Phone.waitForMap();
        assertTrue(Game.board.units[0].hasVisited(10));
        assertEquals(2, MapSteps.hero(0)[0]);
        // a second visit: the hero screen only
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.board.units[0].name);
        assertTrue(Phone.panelText().indexOf(Game.strings[700]) < 0);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        // item 7/4 (7,5): 200 experience, level 1 and its upgrade; item 7/5 (7,6): skill 0 one level up
        MapSteps.go(7, 5);
        MapSteps.levelUps(1);
        Phone.waitForMap();
        assertEquals(200, MapSteps.hero(0)[29]);
        assertEquals(1, MapSteps.hero(0)[30] & 0xFFFF);
        MapSteps.go(7, 6);
        assertEquals(1, MapSteps.hero(0)[31]);
        assertEquals(0, MapSteps.cell(7, 6, 2));
    }

    @Test
    public void job2KingdomScreen() throws Exception {
        Phone.key(Phone.digit(4));
        Phone.waitForPanel(Game.strings[407]);
        assertTrue(Phone.panelText().indexOf("ALICE") >= 0);
        // key 3: the next kingdom, bob's; an enemy gets no resources
        Phone.key(Phone.digit(3));
        Phone.waitForPanel("BOB");
        OnlineSteps.fire(8);
        OnlineSteps.message(Game.strings[347]);
        // key 1: a message to bob
        MapSteps.select(0);
        Phone.key(Phone.digit(1));
        Phone.waitForPanel(Game.strings[394]);
        OnlineSteps.fire(4);
        // a text with a quote is refused, and the form comes back
        OnlineSteps.edit(13, "meet \"me\"");
        OnlineSteps.fire(0);
        OnlineSteps.message(Game.strings[577]);
        Phone.waitForPanel(Game.strings[394]);
        OnlineSteps.fire(4);
        OnlineSteps.edit(13, "meet me at the teleport");
        OnlineSteps.fire(0);
        MapSteps.requestDone();
        Phone.waitForPanel(Game.strings[407]);
        // bob's profile: the server page of his account, loaded with Refresh
        OnlineSteps.fire(2);
        Phone.waitForPanel(Game.strings[342]);
        OnlineSteps.fire(2);
        Phone.waitForPanel("Player BOB");
        OnlineSteps.fire(0);
        Phone.waitForPanel(Game.strings[407]);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        assertTrue(MapSteps.letters("bob").toLowerCase().indexOf("meet me at the teleport") >= 0);
    }

    @Test
    public void job3TeleportTakesTheHeroToBobsQuadrant() throws Exception {
        MapSteps.selectHero(1);
        MapSteps.go(6, 7);
        assertEquals(11, MapSteps.hero(1)[7]);
        assertEquals(11, MapSteps.hero(1)[8]);
        assertEquals(0x80, MapSteps.cell(11, 11, 1) & 0x80);
        assertEquals(0, MapSteps.cell(6, 7, 1) & 0x80);
    }

    @Test
    public void job4BattleAgainstBobIsKeptInTheSavedTurn() throws Exception {
        MapSteps.go(12, 13);
        MapSteps.go(13, 15);
        MapSteps.fight();
        Phone.waitForMap();
        assertEquals("hero 1 lost", 0, MapSteps.hero(1)[6] & 1);
        byte[] cells = (byte[]) Game.board.cells.clone();
        int[][] tables = MapSteps.tables();
        // save in the middle of the turn, then load it again
        Phone.key(Phone.POUND);
        OnlineSteps.menu(271, 271);
        Phone.waitForMap();
        Phone.key(Phone.POUND);
        OnlineSteps.menu(269, 269);
        OnlineSteps.answer(283, true);
        Phone.waitForPanel(Game.strings[391]);
        OnlineSteps.fire(1);
        Phone.waitForPanel(Game.format(Game.strings[516], new int[] {0, 1, 1}).toString());
        paintScreen();
        OnlineSteps.toMap();
        assertArrayEquals(cells, Game.board.cells);
        int[][] loaded = MapSteps.tables();
        for (int i = 4; i < 4 + Game.board.unitCount; i++) {
            // bit 3 of a hero's flags (on the map this turn) is set anew when a turn is opened
            tables[i][6] &= ~8;
            loaded[i][6] &= ~8;
        }
        for (int i = 0; i < tables.length; i++) {
            assertArrayEquals(tables[i], loaded[i]);
        }
        assertEquals("the battle waits to be sent", 1, pending());
    }

    @Test
    public void job5EndOfTurnAndBobWatchesTheBattle() throws Exception {
        Phone.key(Phone.POUND);
        OnlineSteps.menu(273, 273);
        OnlineSteps.answer(284, true);
        OnlineSteps.message(Game.strings[285]);
        OnlineSteps.mainMenu(455);
        Phone.waitForPanel(Game.strings[258]);
        OnlineSteps.fire(3);
        MapSteps.requestDone();
        OnlineSteps.message(Game.strings[257]);
        OnlineSteps.changeUser();
        OnlineSteps.account("bob", "pw2", false);
        // alice's letter from the kingdom screen waits for bob
        OnlineSteps.answer(186, false);
        OnlineSteps.skipNews();
        OnlineSteps.mainMenu(453);
        MapSteps.requestDone();
        OnlineSteps.firstGame(200);
        Phone.waitForPanel(Game.strings[215]);
        Phone.key(Phone.FIRE);
        OnlineSteps.answer(250, false);
        OnlineSteps.answer(248, true);
        MapSteps.requestDone();
        OnlineSteps.message(Game.strings[515]);
        // the battle alice's hero 1 lost against bob's hero 2, watched again
        Phone.waitForPanel(Game.strings[83]);
        MapSteps.pick(Game.strings[84]);
        String result = MapSteps.fight();
        assertTrue(result, result.indexOf("\n309\n") >= 0);
        // the winner is bob's: its experience, 309, gives level 1 and an upgrade to choose
        MapSteps.levelUps(1);
        OnlineSteps.toMap();
        assertEquals(2, Game.board.currentPlayer);
        assertEquals(309, MapSteps.hero(2)[29]);
        assertEquals(1, MapSteps.hero(2)[30] & 0xFFFF);
        assertEquals(0, MapSteps.hero(1)[6] & 1);
        assertEquals(0, MapSteps.hero(2)[19]);
    }

    private static int pending() {
        return ((Integer) Phone.field(Game.board, "pendingActionCount")).intValue();
    }
}
