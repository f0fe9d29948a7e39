/*
 * Walks the online menus of one phone through a two-player game against the server OnlineSteps
 * starts, switching between the alice and bob accounts. The jobs run in name order and depend on
 * each other: each starts on the screen and with the saved records the one before leaves. flags()
 * reads the flag word of record 1 to follow that game from downloaded to ended to sent. Steps that
 * bob's own phone would take go straight to the server through remote and remoteTurn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online game jobs in the order two players meet them, on one phone pointed at the stand-in
 * server: alice creates a game on the server's map, bob joins it from a second account, alice
 * downloads her turn, plays and ends it, sends it, reminds bob, gets bob's turn (sent from his own
 * phone) as changes, reloads her sent game, goes on with it as a local game, and opens a game of
 * her own from "My games".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineGameTest {

    /**
     * Builds an expected search result by formatting string key with a count; found(135, 2) in
     * job11 expects two games where job01 expects one.
     */
    private static String found(int key, int count) {
        return Game.format(Game.strings[key], new int[] {count}).toString();
    }

    /**
     * Reads the flag word of record 1, the record job03 downloads the game into (board.slot is 1
     * there), at the position indexOfRecord returns.
     */
    private static int flags() {
        return Game.recordFlags[Game.indexOfRecord(1)];
    }

    /**
     * Alice is registered and logged in once for the whole class, so she is the creator of the
     * game in job01.
     */
    @BeforeClass
    public static void registerAlice() throws Exception {
        OnlineSteps.startAndPoint();
        OnlineSteps.account("alice", "pw1", true);
    }

    /**
     * Names carry two digits so that NAME_ASCENDING runs job10 and job11 after job09; unpadded,
     * job10 would sort right after job1.
     */
    @Test
    public void job01CreatesAGameOnTheServerMap() throws Exception {
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(233, 233);
        OnlineSteps.menu(414, 414);
        OnlineSteps.result(found(135, 1));
        OnlineSteps.firstGame(201);
        Phone.waitForPanel(Game.strings[220]);
        OnlineSteps.edit(3, "Duel");
        OnlineSteps.fire(9);
        // The result wraps game number 1 between two strings; job02 expects the same number for
        // the game it joins.
        OnlineSteps.result(Game.strings[137] + 1 + Game.strings[138]);
        OnlineSteps.message(Game.strings[245]);
        Phone.waitForPanel(Game.strings[450]);
    }

    @Test
    public void job02JoinsFromASecondAccount() throws Exception {
        // Bob is registered only now, so the join comes from a second account on the same phone.
        OnlineSteps.changeUser();
        OnlineSteps.account("bob", "pw2", true);
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(231, 231);
        OnlineSteps.result(found(133, 1));
        OnlineSteps.game(202, "DUEL");
        Phone.waitForPanel("ALICE");
        OnlineSteps.fire(9);
        OnlineSteps.result(Game.strings[139] + 1 + Game.strings[138]);
        OnlineSteps.message(Game.strings[242]);
        OnlineSteps.menu(228, 237);
    }

    @Test
    public void job03PlaysMyTurnFromTheWholeGame() throws Exception {
        OnlineSteps.changeUser();
        OnlineSteps.account("alice", "pw1", false);
        OnlineSteps.skipNews();
        OnlineSteps.mainMenu(453);
        OnlineSteps.result(found(135, 1));
        OnlineSteps.game(200, "DUEL");
        Phone.waitForPanel(Game.strings[215]);
        Phone.key(Phone.FIRE);
        OnlineSteps.answer(248, true);
        OnlineSteps.result(Game.strings[144]);
        OnlineSteps.toMap();
        assertEquals(1, Game.board.slot);
        assertEquals(1, Game.board.currentPlayer);
        // 0x80000 | 0x10000 is 0x90000; the later jobs mask with 0x70000 and see that field go
        // from 0x10000 here to 0x30000 after ending the turn and 0x40000 after sending it.
        assertEquals(0x80000 | 0x10000, flags());
    }

    @Test
    public void job04EndsTheTurn() throws Exception {
        MapSteps.selectHero(1);
        MapSteps.go(6, 5);
        // Value 7 of hero 1 must equal 6, the x given to go; job07 checks it again after bob's
        // changes arrive.
        assertEquals(6, MapSteps.hero(1)[7]);
        Phone.key(Phone.POUND);
        OnlineSteps.menu(273, 273);
        OnlineSteps.answer(284, true);
        OnlineSteps.message(Game.strings[285]);
        Phone.waitForPanel(Game.strings[450]);
        assertEquals(0x30000, flags() & 0x70000);
    }

    @Test
    public void job05SendsTheFinishedTurn() throws Exception {
        OnlineSteps.mainMenu(455);
        Phone.waitForPanel(Game.strings[258]);
        OnlineSteps.fire(3);
        OnlineSteps.result(Game.strings[141]);
        OnlineSteps.message(Game.strings[257]);
        assertEquals(0x40000, flags() & 0x70000);
    }

    @Test
    public void job06RemindsTheSlowPlayer() throws Exception {
        // moveHours is 0 only for this job and set back to 72 before the check, because
        // OnlineSteps.server is one object shared by every later job.
        OnlineSteps.server.moveHours = 0;
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(229, 229);
        OnlineSteps.result(found(135, 1));
        OnlineSteps.game(200, "DUEL");
        Phone.waitForPanel(Game.strings[212] + "BOB");
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(found(224, 0));
        OnlineSteps.fire(1);
        OnlineSteps.result(Game.strings[143]);
        OnlineSteps.menu(228, 237);
        OnlineSteps.server.moveHours = 72;
        // The reminder is looked for in bob's mail on the server, read with his own account.
        assertTrue(OnlineSteps.remote("BOB", "pw2", "srv", "gm").indexOf("ALICE is waiting for your move") >= 0);
    }

    @Test
    public void job07GetsTheOtherSidesTurnAsChanges() throws Exception {
        // bob's turn from his own phone: the gold of his purse (table 1, value 0) becomes 900
        int[] turn = new int[21];
        // Only four of the 21 values are set, the rest stay 0; table 1 is players[2] in the order
        // MapSteps.tables() uses, which is why purse(2) is checked below.
        turn[0] = 1;
        turn[1] = 1;
        turn[3] = 1;
        turn[4] = 900;
        assertTrue(OnlineSteps.remoteTurn("BOB", "pw2", 1, 0, turn).startsWith("V6206.0.1."));
        OnlineSteps.mainMenu(453);
        OnlineSteps.result(found(135, 1));
        OnlineSteps.game(200, "DUEL");
        Phone.waitForPanel(Game.strings[215]);
        Phone.key(Phone.FIRE);
        OnlineSteps.answer(247, true);
        OnlineSteps.result(Game.strings[144]);
        OnlineSteps.toMap();
        // Turn 1, bob's 900 in purse 2 and hero 1's value 7 still at 6 from job04 must all show on
        // the map together.
        assertEquals(1, Game.board.turn);
        assertEquals(900, MapSteps.purse(2)[0]);
        assertEquals(6, MapSteps.hero(1)[7]);
    }

    @Test
    public void job08ReloadsASentGame() throws Exception {
        // The turn is ended and sent again as in job04 and job05, so there is a sent game to
        // reload.
        Phone.key(Phone.POUND);
        OnlineSteps.menu(273, 273);
        OnlineSteps.answer(284, true);
        OnlineSteps.message(Game.strings[285]);
        OnlineSteps.mainMenu(455);
        Phone.waitForPanel(Game.strings[258]);
        OnlineSteps.fire(3);
        OnlineSteps.result(Game.strings[141]);
        OnlineSteps.message(Game.strings[257]);
        // The reloaded game must come back in record 1 with turn 1 and the 900 gold that job07
        // downloaded.
        OnlineSteps.mainMenu(457);
        OnlineSteps.menu(30, 30);
        Phone.waitForPanel(Game.strings[420]);
        OnlineSteps.fire(1);
        OnlineSteps.answer(247, true);
        OnlineSteps.result(Game.strings[623]);
        OnlineSteps.toMap();
        assertEquals(1, Game.board.slot);
        assertEquals(1, Game.board.turn);
        assertEquals(900, MapSteps.purse(2)[0]);
    }

    @Test
    public void job09SavesAndContinuesALocalGame() throws Exception {
        MapSteps.selectHero(0);
        // Hero 0 goes to (3, 6) before the game is saved and left; after loading, value 8 of hero
        // 0 must be 6.
        MapSteps.go(3, 6);
        Phone.key(Phone.POUND);
        OnlineSteps.menu(271, 271);
        Phone.waitForMap();
        Phone.key(Phone.POUND);
        OnlineSteps.menu(279, 279);
        OnlineSteps.answer(283, true);
        OnlineSteps.mainMenu(457);
        OnlineSteps.menu(269, 269);
        Phone.waitForPanel(Game.strings[262]);
        OnlineSteps.fire(1);
        OnlineSteps.toMap();
        assertEquals(1, Game.board.slot);
        assertEquals(6, MapSteps.hero(0)[8]);
    }

    @Test
    public void job10ContinuesALocalGameWithTheReplay() throws Exception {
        // The same save is opened the other way; value 8 of hero 0 reads 5 here against 6 in
        // job09.
        Phone.key(Phone.POUND);
        OnlineSteps.menu(275, 275);
        OnlineSteps.answer(283, true);
        Phone.waitForPanel(Game.strings[262]);
        OnlineSteps.fire(1);
        OnlineSteps.toMap();
        assertEquals(1, Game.board.slot);
        assertEquals(1, Game.board.turn);
        // the turn from its start: the saved move of hero 0 is not applied
        assertEquals(5, MapSteps.hero(0)[8]);
        Phone.key(Phone.POUND);
        OnlineSteps.menu(279, 279);
        // Leaving the map returns to the main menu, where job11 begins.
        OnlineSteps.answer(283, true);
    }

    @Test
    public void job11CreatesAnOwnGameAndOpensItFromMyGames() throws Exception {
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(233, 233);
        OnlineSteps.menu(414, 416);
        Phone.waitForPanel(Game.strings[408]);
        // The game is named Own; the checks below look for it in capitals.
        OnlineSteps.edit(4, "Own");
        OnlineSteps.fire(9);
        OnlineSteps.fire(11);
        OnlineSteps.fire(18);
        OnlineSteps.fire(1);
        OnlineSteps.result(Game.strings[623]);
        OnlineSteps.message(Game.strings[245]);
        // Bob joins with map 2 through a server call, so OWN has both players before alice
        // searches for it.
        assertTrue(OnlineSteps.remote("BOB", "pw2", "srv", "jg", "map", "2", "plr", "1", "pas", "").startsWith("V6206.0.1."));
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(229, 229);
        // Two games are found now: DUEL from job01 and OWN.
        OnlineSteps.result(found(135, 2));
        OnlineSteps.game(200, "OWN");
        Phone.waitForPanel(Game.strings[211]);
        Phone.key(Phone.FIRE);
        OnlineSteps.answer(248, true);
        OnlineSteps.result(Game.strings[140]);
        OnlineSteps.toMap();
        assertEquals(2, Game.board.slot);
        // OWN is downloaded into record 2; masking with ~0x1FFFF drops bits 0 to 16 and must leave
        // 0x1080000, bits 19 and 24.
        assertEquals(0x1080000, Game.recordFlags[Game.indexOfRecord(2)] & ~0x1FFFF);
    }
}
