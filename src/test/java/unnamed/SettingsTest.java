/*
 * Drives the program through the shared phone steps against the server that starts once before the
 * class and stops after it. Each test reaches the main menu itself and changes one setting: the
 * change of user is checked against the password, the session flag and the record stores left; the
 * server address is tested on a closed port and then put back; the start-up password is tried
 * wrong and right across two restarts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Settings against the stand-in server: the server address and its test, change user, the
 * start-up password. In name order: the last one leaves a start-up password in the options.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void pointAtTheServer() throws Exception {
        OnlineSteps.startAndPoint();
    }

    @AfterClass
    public static void stopTheServer() {
        OnlineSteps.server.stop();
    }

    /** A new account registered from the main menu: a session. */
    private static void register(String name, String password) throws Exception {
        MapSteps.mainMenu();
        OnlineSteps.account(name, password, true);
        Phone.waitForPanel(Game.strings[450]);
        // A session must exist here, since the change of user below is checked by its clearing
        // this flag.
        assertTrue(Game.hasSession);
    }

    @Test
    public void changeUserForgetsThePasswordAndDeletesAllButTheDialogCaches() throws Exception {
        register("dave", "pw4");
        // Two empty stores made beforehand; the sorted list below must then hold only options and
        // sdlg_3, so the change removes store 14 and keeps sdlg_3.
        RecordStore.openRecordStore("14", true).closeRecordStore();
        RecordStore.openRecordStore("sdlg_3", true).closeRecordStore();
        Phone.pick(Game.strings[459]);
        OnlineSteps.menu(286, 286);
        OnlineSteps.menu(303, 303);
        // Answered Yes in the order the program asks them.
        OnlineSteps.answer(309, true);
        OnlineSteps.answer(360, true);
        OnlineSteps.answer(310, true);
        OnlineSteps.result(Game.strings[131]);
        Phone.waitForPanel(Game.strings[28]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[189]);
        assertEquals("", Game.password);
        assertFalse(Game.hasSession);
        // listRecordStores gives no set order, so the names are sorted before the text comparison.
        String[] stores = RecordStore.listRecordStores();
        Arrays.sort(stores);
        assertEquals("[options, sdlg_3]", Arrays.toString(stores));
        OnlineSteps.fire(6);
        OnlineSteps.menu(298, 300);
    }

    @Test
    public void serverAddressIsTestedAndAFailureSaysSo() throws Exception {
        // Kept so the address can be typed back at the end and checked as saved, leaving later
        // tests pointed at the server.
        String host = Game.serverHost;
        MapSteps.mainMenu();
        Phone.pick(Game.strings[459]);
        OnlineSteps.menu(298, 298);
        OnlineSteps.menu(442, 443);
        OnlineSteps.result(Game.strings[131]);
        Phone.waitForPanel(Game.strings[442]);

        // Port 0 takes a free port from the system; closing the socket at once leaves nothing
        // listening there, so the test of that address fails with an alert.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        OnlineSteps.edit(1, "localhost:" + closed);
        Phone.pick(Game.strings[443]);
        assertTrue(SystemSteps.dismissAlert().indexOf("Connect") >= 0);
        OnlineSteps.result(Game.strings[148]);
        Phone.waitForPanel(Game.strings[449]);
        Phone.key(Phone.FIRE);

        Phone.waitForPanel(Game.strings[442]);
        OnlineSteps.edit(1, host);
        Phone.pick(Game.strings[445]);
        Phone.waitForPanel(Game.strings[298]);
        assertEquals(host, Game.serverHost);
        Phone.pick(Game.strings[300]);
    }

    @Test
    public void startUpPasswordExitsOnAWrongOneAndStartsOnTheRightOne() throws Exception {
        // Mixed case on purpose: the wrong password below differs only in case.
        register("carol", "Secret");
        Phone.pick(Game.strings[459]);
        OnlineSteps.menu(286, 286);
        OnlineSteps.menu(305, 305);
        Phone.waitForPanel(Game.strings[313]);
        OnlineSteps.fire(1);
        Phone.pick(Game.strings[314]);
        OnlineSteps.menu(298, 300);
        // Ended so that restart reads the password from the options record store, not from memory.
        SystemSteps.exit();

        SystemSteps.restart();
        SystemSteps.startPassword("secret");
        assertEquals("Wrong Password.\nNow Exit.", SystemSteps.dismissAlert());
        Phone.waitFor("the program ended", new Callable<Boolean>() {
            public Boolean call() {
                return SystemSteps.ended();
            }
        });

        SystemSteps.restart();
        SystemSteps.startPassword("Secret");
        Phone.waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                // restart sets strings to null until the program loads its texts again, so the
                // check guards against reading them too early.
                return Game.strings != null && Phone.panelText().indexOf(Game.strings[450]) >= 0;
            }
        });
        // restart emptied userName, so this upper-case name must come from the stored options.
        assertEquals("CAROL", Game.userName);
    }
}
