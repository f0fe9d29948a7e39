/*
 * Drives the phone through its mail and news menus while reading the server's side through
 * OnlineSteps.remote, which returns an account's mail as text without using the menus. The four
 * jobs run in name order and depend on each other: job1 leaves a letter for bob, job2 reads and
 * answers it as bob, job3 writes to a game's players, and job4 answers a poll and fetches the news
 * again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Messages and news against the stand-in server: alice writes to bob, bob reads the letter after
 * his login, answers it and marks his mail read, bob writes to the players of a game, and the news
 * come with the server's poll, answered at once or later from the Messages menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailNewsTest {

    /**
     * Registers bob first and alice last, so alice is the account logged in when job1 starts; job2
     * later logs bob in again with false as the last argument.
     */
    @BeforeClass
    public static void accounts() throws Exception {
        OnlineSteps.startAndPoint();
        OnlineSteps.account("bob", "pw2", true);
        OnlineSteps.changeUser();
        OnlineSteps.account("alice", "pw1", true);
    }

    @Test
    public void job1WritesALetter() throws Exception {
        OnlineSteps.mainMenu(288);
        OnlineSteps.menu(318, 321);
        Phone.waitForPanel(Game.strings[177]);
        // Field 3 takes the recipient and field 5 the text; the text is typed in mixed case but
        // checked in capitals below and in job2.
        OnlineSteps.edit(3, "bob");
        OnlineSteps.edit(5, "Hello Bob");
        OnlineSteps.fire(0);
        OnlineSteps.result(Game.strings[145]);
        Phone.waitForPanel(Game.strings[177]);
        OnlineSteps.fire(1);
        Phone.waitForPanel(Game.strings[450]);
        // Reads bob's mail straight from the server, so the letter is shown to be stored before
        // bob ever logs in on the phone.
        assertTrue(OnlineSteps.remote("BOB", "pw2", "srv", "gm").indexOf("HELLO BOB") >= 0);
    }

    @Test
    public void job2ReadsRepliesAndMarksTheMailRead() throws Exception {
        OnlineSteps.changeUser();
        OnlineSteps.account("bob", "pw2", false);
        OnlineSteps.answer(186, true);
        // The expected result is formatted with the number 1; job1 sent bob exactly one letter.
        OnlineSteps.result(Game.format(Game.strings[146], new int[] {1}).toString());
        OnlineSteps.answer(162, true);
        Phone.waitForPanel(Game.strings[167] + "ALICE");
        assertTrue(Phone.panelText().indexOf("HELLO BOB") >= 0);
        OnlineSteps.fire(1);
        // The reply editor must open with the original text after a ">" sign, which is what this
        // wait looks for.
        Phone.waitForPanel(">HELLO BOB");
        OnlineSteps.edit(5, "Hi Alice");
        OnlineSteps.fire(0);
        OnlineSteps.result(Game.strings[145]);
        Phone.waitForPanel(Game.strings[177]);
        OnlineSteps.fire(1);
        Phone.waitForPanel(Game.strings[167] + "ALICE");
        OnlineSteps.fire(2);
        OnlineSteps.answer(172, true);
        OnlineSteps.result(Game.strings[147]);
        OnlineSteps.skipNews();
        // Alice's mail on the server must now hold the reply, so the send went through the server
        // and not only the phone.
        assertTrue(OnlineSteps.remote("ALICE", "pw1", "srv", "gm").indexOf("HI ALICE") >= 0);
        // logged in again, bob has no unread letters
        OnlineSteps.mainMenu(421);
        OnlineSteps.answer(423, true);
        // Only the first ten characters of the string are expected, so whatever the panel shows
        // after them is not compared.
        OnlineSteps.result(Game.strings[132].substring(0, 10));
        OnlineSteps.skipNews();
        assertEquals(0, Game.scores[9]);
    }

    @Test
    public void job3WritesToThePlayersOfAGame() throws Exception {
        // Alice creates DUEL and bob joins it by direct server calls; each answer must start with
        // the prefix these tests expect of an accepted call.
        assertTrue(OnlineSteps.remote("ALICE", "pw1", "srv", "gr", "nam", "DUEL", "pas", "", "fct", "3", "plr", "1")
            .startsWith("V6206.0.1."));
        assertTrue(OnlineSteps.remote("BOB", "pw2", "srv", "jg", "map", "1", "plr", "1", "pas", "")
            .startsWith("V6206.0.1."));
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(229, 229);
        OnlineSteps.result(Game.format(Game.strings[135], new int[] {1}).toString());
        OnlineSteps.game(200, "DUEL");
        Phone.waitForPanel(Game.strings[212] + "ALICE");
        Phone.pick(Game.strings[221]);
        Phone.waitForPanel(Game.strings[389]);
        OnlineSteps.edit(3, "Good luck");
        OnlineSteps.fire(0);
        OnlineSteps.result(Game.strings[145]);
        OnlineSteps.menu(200, 5);
        OnlineSteps.menu(228, 237);
        // Alice is the only other player of DUEL, so the message to the game's players must reach
        // her mailbox.
        assertTrue(OnlineSteps.remote("ALICE", "pw1", "srv", "gm").indexOf("GOOD LUCK") >= 0);
    }

    @Test
    public void job4ReadsTheNewsAndAnswersThePollLater() throws Exception {
        OnlineSteps.mainMenu(643);
        OnlineSteps.menu(632, 638);
        OnlineSteps.menu(626, 626);
        OnlineSteps.message("The server asks a question.");
        OnlineSteps.menu(473, 475);
        Phone.waitForPanel("Poll: How many sides");
        // Before any answer the option Three shows a count of 0; the same check after answering
        // expects 1.
        assertTrue(Phone.panelText().indexOf("Three 0") >= 0);
        Phone.key(Phone.FIRE);
        OnlineSteps.menu(632, 300);
        // Messages, Poll: the poll kept since, answered now; the answer goes with the next request
        OnlineSteps.mainMenu(288);
        // The kept poll is answered here through the mail menu, so no news panel is open at this
        // point.
        OnlineSteps.menu(318, 540);
        OnlineSteps.menu(473, "Three");
        // Fetching the news again is the request that carries the answer, so the count for Three
        // goes from 0 to 1.
        OnlineSteps.mainMenu(643);
        OnlineSteps.menu(632, 638);
        OnlineSteps.menu(626, 626);
        Phone.waitForPanel("Poll: How many sides");
        assertTrue(Phone.panelText().indexOf("Three 1") >= 0);
        Phone.key(Phone.FIRE);
        OnlineSteps.menu(632, 300);
        // Once the answer has gone out, the phone keeps no poll options.
        assertEquals(null, Game.pollOptions);
    }
}
