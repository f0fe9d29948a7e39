package unnamed;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import zvs.azvs;

/**
 * Steps the system and settings tests share: the program left through Exit, started again on the
 * same phone (the record stores stay), the start-up password answered, an Alert dismissed.
 */
final class SystemSteps {

    private SystemSteps() {
    }

    /** At the main menu: the program started (or started again, once it has ended) if need be. */
    static void mainMenu() throws Exception {
        if (Game.midlet == null) {
            MapSteps.start();
        } else if (ended()) {
            restart();
            Phone.waitFor("a panel", new Callable<Boolean>() {
                public Boolean call() {
                    return Phone.panel() != null;
                }
            });
        }
        MapSteps.mainMenu();
    }

    /** Whether the MIDlet has been destroyed. */
    static boolean ended() {
        return MIDletBridge.getMIDletContext(Game.midlet) == null;
    }

    /** Main menu Exit, Yes, then the goodbye text closed: waits until the MIDlet has ended. */
    static void exit() throws Exception {
        MapSteps.mainMenu();
        Phone.pick(Game.strings[461]);
        OnlineSteps.answer(463, true);
        Phone.waitForPanel(Game.strings[464]);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the program ended", new Callable<Boolean>() {
            public Boolean call() {
                return ended();
            }
        });
    }

    /**
     * Starts the program again on the same phone, as after switching it off: the record stores
     * stay; what the program kept in memory (the options it read, the texts) is forgotten.
     */
    static void restart() throws Exception {
        final azvs before = Game.midlet;
        Game.strings = null;
        Game.options = 0;
        Game.graphicsLevel = 0;
        Game.serverHost = "";
        Game.userName = "";
        Game.password = "";
        Game.hasSession = false;
        Game.serverChecked = false;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.waitFor("the program started again", new Callable<Boolean>() {
            public Boolean call() {
                return Game.midlet != before;
            }
        });
    }

    /** Answers the password the program asks at start (before its texts are loaded). */
    static void startPassword(String password) throws Exception {
        Phone.waitFor("the start-up password", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof Form && Phone.current().isShown()
                    && "Enter Password".equals(((Form) Phone.current()).get(0).getLabel());
            }
        });
        Thread.sleep(600);
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString(password);
        Phone.display().commandAction(new Command("Ok", Command.BACK, 1), form);
    }

    /** Waits for an Alert, dismisses it as the user does, and returns its text. */
    static String dismissAlert() throws Exception {
        Phone.waitFor("an alert", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof Alert && Phone.current().isShown();
            }
        });
        Thread.sleep(600);
        Alert alert = (Alert) Phone.current();
        Phone.display().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }
}
