/*
 * Plays the built-in demo map through simulated key presses and checks the resulting hero, castle,
 * purse and map-cell records. startPhone runs once for the class, and openDemo opens a fresh demo
 * before every test, so no test depends on another's moves. Hero records follow the stat layout of
 * Player: index 7 and 8 are the position, 13 the movement points, 14..18 the troop types, 19..23
 * the troop amounts, 29 the experience and 30 the level. Cell byte 1 holds bit 0x80, which
 * Player.place sets and Player.removeFromMap clears. Two tests call Player methods directly to
 * shorten the game before fighting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs on the built-in demo map, played with the keys: each test opens a fresh demo game. The
 * demo holds player 1's heroes 0 at (3,5) and 3 at (8,5), its castle 0 at (3,3), and on the way a
 * stat item (6,5), resource 1 (10,5), two creatures of player 3's kind (11,9) guarding player 1's
 * dwelling (11,8), two creatures of player 1's kind (13,11) and 512 of player 2's kind (6,9).
 */
public class DemoMapTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        MapSteps.start();
    }

    /**
     * Runs before each test, so every test starts from the same demo state.
     */
    @Before
    public void openDemo() throws Exception {
        MapSteps.demo();
    }

    @Test
    public void demoOpensTheMapOnTheFirstHero() {
        Level map = Game.board;
        assertEquals(4, map.unitCount);
        assertEquals(2, map.armyCount);
        assertEquals(1, map.currentPlayer);
        assertEquals(0, map.selectedUnit);
        assertEquals(3, map.cursorX);
        assertEquals(5, map.cursorY);
        // each hero record belongs to the hero cell it names, each castle cell to its record
        for (int i = 0; i < 4; i++) {
            // Bit 0x80 of byte 1 is the flag that Player.place sets at the hero's cell, so each of
            // the four records must point at a flagged cell.
            assertEquals(0x80, MapSteps.cell(MapSteps.hero(i)[7], MapSteps.hero(i)[8], 1) & 0x80);
        }
        assertEquals(1, MapSteps.cell(17, 4, 0));
        assertEquals(17, MapSteps.castle(1)[0]);
        assertEquals(4, MapSteps.castle(1)[1]);
    }

    @Test
    public void heroPicksUpAnItemAndAResource() throws Exception {
        MapSteps.go(6, 5);
        assertEquals(6, MapSteps.hero(0)[7]);
        assertEquals("stat 0 raised by the item", 2, MapSteps.hero(0)[0]);
        // Going from (3,5) to (6,5) is three cells, and the movement points in stat 13 drop by one
        // for each.
        assertEquals("three steps taken", 12, MapSteps.hero(0)[13]);
        assertEquals(0, MapSteps.cell(6, 5, 2));
        MapSteps.go(10, 5);
        assertEquals(10, MapSteps.hero(0)[7]);
        assertEquals(10, MapSteps.purse(1)[1]);
        assertEquals(0, MapSteps.cell(10, 5, 2));
    }

    @Test
    public void cellInfoAndMapKeys() throws Exception {
        MapSteps.cursor(6, 5);
        Phone.key(Phone.digit(3));
        String[] itemNames = (String[]) Phone.field(Game.board, "itemNames");
        assertTrue(MapSteps.info(), MapSteps.info().startsWith(itemNames[0]));
        Phone.key(Phone.digit(0));
        // While the info box is up, ResourceLoader.keyPressed only closes it and does not pass the
        // key on, so this press of 0 does nothing on the map; the next press of 0 does.
        assertNull("a key closes the box", MapSteps.info());
        Phone.key(Phone.digit(0));
        assertEquals(Game.strings[508], MapSteps.info());
        Phone.key(Phone.digit(2));
        Phone.key(Phone.digit(2));
        assertEquals("key 2: the castle", 3, Game.board.cursorY);
        Phone.key(Phone.digit(1));
        assertEquals("key 1: the hero again", 0, Game.board.selectedUnit);
        assertEquals(5, Game.board.cursorY);
        Phone.key(Phone.digit(5));
        assertEquals(3, Game.board.cursorX);
        // key 8 flags the cell under the cursor for player 1, a second press takes the flag off
        Phone.key(Phone.digit(8));
        // The flag lives in bit 0x08 of byte 1, beside the hero bit 0x80, so the hero standing on
        // (3,5) is not disturbed.
        assertEquals(0x08, MapSteps.cell(3, 5, 1) & 0x08);
        Phone.key(Phone.digit(8));
        assertEquals(0, MapSteps.cell(3, 5, 1) & 0x08);
        // key 7 jumps to the next marked place, here the castle
        Phone.key(Phone.digit(7));
        assertTrue(ByteKeyNode.find(Game.board.cursorX, Game.board.cursorY) != null);
        assertTrue(Game.board.cursorY != 5);
        Phone.key(Phone.digit(6));
        assertTrue(Game.board.showOverview);
        Phone.key(Phone.digit(6));
        // key 4: the kingdom screen is for server games only
        Phone.key(Phone.digit(4));
        Phone.waitForMap();
        Phone.key(Phone.digit(9));
        Phone.waitForPanel(Game.strings[396]);
        assertNotNull(Game.board.minimap);
        Phone.key(Phone.FIRE);
        Phone.waitForMap();
        assertNull(Game.board.minimap);
    }

    @Test
    public void battleWonGivesExperienceAndALevelUpChoice() throws Exception {
        MapSteps.selectHero(3);
        MapSteps.go(8, 9);
        MapSteps.go(11, 9);
        String result = MapSteps.fight();
        // The fight result text carries the experience on a line of its own, so the search
        // includes the surrounding newlines.
        assertTrue(result, result.indexOf("\n432\n") >= 0);
        // 432 experience: levels 1 (100) and 2 (400), each a hero screen where an upgrade is chosen
        MapSteps.levelUps(2);
        Phone.waitForMap();
        int[] hero = MapSteps.hero(3);
        // addExperience stops at level 2 because level 3 needs 100 * 3 * 3 = 900, and 432 is below
        // that.
        assertEquals(432, hero[29]);
        // The mask matches getLevel, because bits 16..23 of stat 30 keep the upgrade chosen in the
        // hero screen.
        assertEquals(2, hero[30] & 0xFFFF);
        assertEquals("the first stat raised twice", 3, hero[0]);
        // Winning moves the hero onto the cell the creatures held, and that cell's byte 2 is then
        // cleared.
        assertEquals("the hero stands where the creatures stood", 11, hero[7]);
        assertEquals(9, hero[8]);
        assertEquals("three of the first troop lost", 7, hero[19]);
        assertEquals(0, MapSteps.cell(11, 9, 2));
    }

    /** Hero 3 beats the two creatures at (11,9): Fight, Done, the result, two level-up choices. */
    private static void winAt11And9() throws Exception {
        MapSteps.selectHero(3);
        MapSteps.go(8, 9);
        MapSteps.go(11, 9);
        MapSteps.fight();
        MapSteps.levelUps(2);
        Phone.waitForMap();
    }

    @Test
    public void recruitAtOwnDwelling() throws Exception {
        winAt11And9();
        MapSteps.go(11, 8);
        Phone.waitForPanel(Game.strings[498]);
        MapSteps.select(4);
        // an empty number keeps the count
        Phone.key(Phone.FIRE);
        OnlineSteps.type("");
        Phone.key(Phone.FIRE);
        OnlineSteps.type("2");
        MapSteps.pick(Game.strings[4]);
        Phone.waitForMap();
        // addTroops adds the recruits to the existing troop of the same type instead of taking a
        // free slot, so the slot 2 amount rises by the two recruited.
        assertEquals("type 7 joins the troop of its kind", 8, MapSteps.hero(3)[21]);
        // Two creatures cost 400 each in resource 0 and 5 each in resource 2, taken from the
        // owner's purse.
        assertEquals(1300 - 2 * 400, MapSteps.purse(1)[0]);
        assertEquals(70 - 2 * 5, MapSteps.purse(1)[2]);
        // The dwelling keeps its remaining count above the low two bits of byte 0, so shifting
        // right by 2 gives the creatures left.
        assertEquals("three creatures left in the dwelling", 3, MapSteps.cell(11, 8, 0) >> 2);
    }

    @Test
    public void creaturesOfTheOwnKindJoin() throws Exception {
        MapSteps.selectHero(3);
        MapSteps.go(8, 9);
        MapSteps.go(10, 10);
        MapSteps.go(13, 11);
        Phone.waitForMap();
        assertEquals(13, MapSteps.hero(3)[7]);
        assertEquals(9, MapSteps.hero(3)[18]);
        // The merge lands in slot 4, the fifth troop. addTroops stops before slot 4 when skill 2
        // is below 5, so hero 3 must have skill 2 at level 5 for this assertion to hold.
        assertEquals("two more of type 9", 4, MapSteps.hero(3)[23]);
        assertEquals(0, MapSteps.cell(13, 11, 2));
    }

    @Test
    public void battleLostTakesTheHeroOffTheMap() throws Exception {
        MapSteps.go(6, 8);
        MapSteps.go(6, 9);
        MapSteps.fight();
        Phone.waitForMap();
        assertEquals("out of play", 0, MapSteps.hero(0)[6] & 1);
        // The hero bit is gone from (6,8), the cell the hero attacked from, just as removeFromMap
        // clears it.
        assertEquals(0, MapSteps.cell(6, 8, 1) & 0x80);
        // With hero 0 out of play, the selection moves on to hero 3, the other hero of player 1.
        assertEquals("the next hero is selected", 3, Game.board.selectedUnit);
        assertEquals(2, MapSteps.cell(6, 9, 2) & 0x1F);
        // a map before version 10 keeps the count as a power of two: 511 left are shown as 256
        assertEquals(8, MapSteps.cell(6, 9, 0) & 0xF);
    }

    @Test
    public void heroScreenReordersTroopsSetsATargetAndGoesToTheNextHero() throws Exception {
        MapSteps.selectHero(3);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.board.units[3].name);
        MapSteps.select(25);
        Phone.key(Phone.digit(1));
        MapSteps.select(26);
        Phone.key(Phone.digit(1));
        // Pressing 1 on two troop rows swaps them, so the first two troop types trade places.
        assertEquals(6, MapSteps.hero(3)[14]);
        assertEquals(5, MapSteps.hero(3)[15]);
        assertEquals(8, MapSteps.hero(3)[19]);
        // FIRE on a troop: its panel, where Train chooses the enemy troop it attacks first
        MapSteps.select(25);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[505]);
        MapSteps.select(7);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel("Attack enemy troop 3 first");
        MapSteps.select(6);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[505]);
        MapSteps.pick(Game.strings[4]);
        Phone.waitForPanel(Game.board.units[3].name);
        // Stat 24 holds the first troop's target, set through the troop panel chosen above.
        assertEquals(2, MapSteps.hero(3)[24]);
        MapSteps.select(0);
        Phone.key(Phone.digit(3));
        Phone.waitForPanel(Game.board.units[0].name);
        // Key 3 on the hero screen moves to the next hero, which wraps around to hero 0.
        assertEquals(0, Game.board.selectedUnit);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
    }

    @Test
    public void heroExchangeSwapsTroops() throws Exception {
        MapSteps.go(8, 5);
        Phone.waitForPanel(Game.strings[483]);
        MapSteps.select(5);
        Phone.key(Phone.digit(1));
        MapSteps.select(12);
        Phone.key(Phone.digit(1));
        // Hero 0's first troop and hero 3's third troop have traded places, both type and amount.
        assertEquals(7, MapSteps.hero(0)[14]);
        assertEquals(6, MapSteps.hero(0)[19]);
        assertEquals(5, MapSteps.hero(3)[16]);
        assertEquals(10, MapSteps.hero(3)[21]);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        // Hero 3 occupies (8,5), so hero 0 stops one cell short, on (7,5).
        assertEquals("hero 0 stops next to hero 3", 7, MapSteps.hero(0)[7]);
    }

    @Test
    public void fullSlotsLetTheJoiningCreaturesBeKeptOrDropped() throws Exception {
        // hero 0 has four troop slots; the exchange fills the empty third one with one creature
        MapSteps.go(8, 5);
        Phone.waitForPanel(Game.strings[483]);
        MapSteps.select(7);
        Phone.key(Phone.digit(1));
        MapSteps.select(11);
        Phone.key(Phone.digit(1));
        Phone.waitForPanel(Game.strings[398]);
        MapSteps.select(4);
        Phone.key(Phone.digit(3));
        Phone.key(Phone.POUND);
        Phone.waitForPanel(Game.strings[483]);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        assertEquals(6, MapSteps.hero(0)[16]);
        assertEquals(1, MapSteps.hero(0)[21]);
        MapSteps.go(8, 9);
        MapSteps.go(10, 10);
        MapSteps.go(13, 11);
        // Hero 0 has no free slot and no troop of this type, so addTroops places the creatures in
        // overflow slot 0 and opens the full-slots screen instead of dropping them.
        Phone.waitForPanel(Game.strings[485]);
        // the two creatures wait in the first extra slot; they take the place of the first troop
        MapSteps.select(8);
        Phone.key(Phone.digit(1));
        MapSteps.select(3);
        Phone.key(Phone.digit(1));
        Phone.key(Phone.POUND);
        Phone.waitForMap();
        assertEquals(9, MapSteps.hero(0)[14]);
        assertEquals(2, MapSteps.hero(0)[19]);
        // Closing the screen must clear the overflow array, so a later getSlot for rows 5..9
        // cannot pick up these creatures again.
        assertNull(Player.getSlots());
    }

    @Test
    public void castleScreenBuysBuildsSplitsAndHires() throws Exception {
        Phone.key(Phone.digit(2));
        Phone.key(Phone.digit(3));
        Phone.waitForPanel(Game.strings[618]);
        assertEquals(5, Game.midlet.state);
        // buy all five of the first stock
        MapSteps.select(39);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[498]);
        MapSteps.select(4);
        Phone.key(Phone.digit(9));
        MapSteps.pick(Game.strings[4]);
        Phone.waitForPanel(Game.strings[618]);
        // Buying all five moves them from the castle's stock into its garrison, so the stock count
        // drops to zero.
        assertEquals(10, MapSteps.castle(0)[16]);
        assertEquals(0, MapSteps.castle(0)[6]);
        int gold = MapSteps.purse(1)[0];
        // Each of the five creatures costs 105 in resource 0.
        assertEquals(1300 - 5 * 105, gold);
        // raise the first building
        int building = Game.board.armies[0].getSkillLevel(0);
        MapSteps.select(29);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[589]);
        MapSteps.pick(Game.strings[589]);
        Phone.waitForPanel(Game.strings[618]);
        assertEquals(building + 1, Game.board.armies[0].getSkillLevel(0));
        // Raising a building costs its current level times 100 in resource 0; at level 2, for
        // example, the price is 200.
        assertEquals(gold - building * 100, MapSteps.purse(1)[0]);
        // swap the first two garrison troops
        MapSteps.select(45);
        Phone.key(Phone.digit(1));
        MapSteps.select(46);
        Phone.key(Phone.digit(1));
        // Castle entries 11 and 12 are the first two garrison troop types, now swapped like the
        // hero troops above.
        assertEquals(6, MapSteps.castle(0)[11]);
        assertEquals(5, MapSteps.castle(0)[12]);
        // every hero of the demo is in play
        MapSteps.select(21);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[606]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[618]);
        Phone.key(Phone.POUND);
        Phone.waitForMap();
    }

    @Test
    public void inGameMenuEntries() throws Exception {
        Phone.key(Phone.POUND);
        Phone.waitForPanel(Game.strings[271]);
        MapSteps.pick(Game.strings[271]);
        Phone.waitForPanel(Game.strings[265]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[269]);
        MapSteps.pick(Game.strings[269]);
        OnlineSteps.answer(283, true);
        Phone.waitForPanel(Game.strings[261]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[275]);
        MapSteps.pick(Game.strings[275]);
        OnlineSteps.answer(283, true);
        Phone.waitForPanel(Game.strings[261]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[715]);
        MapSteps.pick(Game.strings[715]);
        Phone.waitForPanel(Game.strings[166]);
        MapSteps.pick(Game.strings[165]);
        Phone.waitForMap();
        Phone.key(Phone.POUND);
        Phone.waitForPanel(Game.strings[281]);
        MapSteps.pick(Game.strings[281]);
        Phone.waitForMap();
        Phone.key(Phone.POUND);
        Phone.waitForPanel(Game.strings[273]);
        MapSteps.pick(Game.strings[273]);
        OnlineSteps.answer(284, true);
        Phone.waitForPanel(Game.strings[450]);
    }

    @Test
    public void victoryWhenTheLastEnemyHeroFalls() throws Exception {
        // shortcut across the map: player 3 keeps only hero 1, which stands next to hero 3
        Level map = Game.board;
        // leavePlay clears only bit 0 of stat 6, which is enough for heroAt and countHeroesOf to
        // skip hero 2.
        map.units[2].leavePlay();
        map.armies[1].setOwner(0);
        // removeFromMap clears the hero bit at the position in stats 7 and 8. It must run before
        // place, because once place has stored (9,6) it would clear the new cell instead.
        map.units[1].removeFromMap();
        map.units[1].place(9, 6, false);
        MapSteps.selectHero(3);
        MapSteps.go(9, 6);
        MapSteps.fight();
        // the experience gives hero 3 levels first, an upgrade chosen for each
        Phone.waitFor("the victory message", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each level-up screen is answered with FIRE and POUND until the victory text
                // appears. The checks on waiting make sure a panel is actually blocked on the
                // monitor before keys are sent.
                if (ResourceLoader.waiting && Phone.panelText().indexOf(Game.strings[700]) >= 0) {
                    Phone.key(Phone.FIRE);
                    Phone.key(Phone.POUND);
                }
                return ResourceLoader.waiting && Phone.panelText().indexOf(Game.strings[560]) >= 0;
            }
        });
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[450]);
    }

    @Test
    public void defeatWhenTheLastOwnPieceFalls() throws Exception {
        // shortcut: player 1 keeps only hero 0, which then loses against the 512 creatures
        Level map = Game.board;
        // Here the hero bit is cleared before leavePlay, while the record still holds the hero's
        // position.
        map.units[3].removeFromMap();
        map.units[3].leavePlay();
        map.armies[0].setOwner(0);
        MapSteps.go(6, 8);
        MapSteps.go(6, 9);
        MapSteps.fight();
        // The question after the defeat is answered with no, and the test then expects to be back
        // at the main screen.
        OnlineSteps.answer(650, false);
        Phone.waitForPanel(Game.strings[450]);
    }
}
