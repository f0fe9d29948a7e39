package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account jobs of main menu entry 3 against the stand-in server: register, log in again with
 * the stored name and password, a refused password, and a login with the password typed anew.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    @BeforeClass
    public static void start() throws Exception {
        OnlineSteps.startAndPoint();
    }

    @Test
    public void job1Registers() throws Exception {
        OnlineSteps.account("alice", "pw1", true);
        Phone.waitForPanel(Game.strings[450]);
        assertTrue(Game.hasSession);
        assertEquals("ALICE", Game.userName);
    }

    @Test
    public void job2LogsInAgain() throws Exception {
        OnlineSteps.mainMenu(421);
        OnlineSteps.answer(423, true);
        OnlineSteps.result(Game.strings[132].substring(0, 10));
        Phone.waitForPanel(Game.strings[450]);
        assertTrue(Game.hasSession);
    }

    @Test
    public void job3RefusesAWrongPassword() throws Exception {
        OnlineSteps.changeUser();
        OnlineSteps.mainMenu(421);
        OnlineSteps.message(Game.strings[28]);
        Phone.waitForPanel(Game.strings[189]);
        OnlineSteps.edit(1, "alice");
        OnlineSteps.edit(3, "bad");
        OnlineSteps.fire(4);
        OnlineSteps.result(Game.strings[159] + "-1");
        OnlineSteps.message("Wrong name or password.");
        Phone.waitForPanel(Game.strings[188]);
        OnlineSteps.fire(3);
        Phone.waitForPanel(Game.strings[450]);
        assertFalse(Game.hasSession);
    }

    @Test
    public void job4LogsInWithAnotherPassword() throws Exception {
        // the stored password is still the refused one: tried again, refused, then a new one typed in
        OnlineSteps.mainMenu(421);
        OnlineSteps.result(Game.strings[159] + "-1");
        OnlineSteps.message("Wrong name or password.");
        Phone.waitForPanel(Game.strings[188]);
        OnlineSteps.fire(2);
        OnlineSteps.answer(360, true);
        Phone.waitForPanel(Game.strings[189]);
        OnlineSteps.edit(3, "pw1");
        OnlineSteps.fire(4);
        OnlineSteps.result(Game.strings[132].substring(0, 10));
        Phone.waitForPanel(Game.strings[450]);
        assertTrue(Game.hasSession);
        assertEquals("pw1", Game.password);
    }
}
