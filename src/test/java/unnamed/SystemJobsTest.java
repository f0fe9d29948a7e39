/*
 * Each test begins at the main menu through SystemSteps.mainMenu, which starts the program, or
 * restarts it once a test has ended it, so the tests need no fixed order. State the panels do not
 * show, such as the about box over the map and the MIDlet's thread, is read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The system jobs: the help page and its link, the about box, text input, Exit. */
public class SystemJobsTest {

    @Test
    public void helpPageLinkGoesToTheBrowser() throws Exception {
        SystemSteps.mainMenu();
        Phone.pick(Game.strings[715]);
        Phone.waitForPanel(Game.strings[165]);
        String link = "HTTP://" + Game.serverHost;
        // altStrings[0] starts with a count before '@'; the panel holds that many entries plus
        // Close, so "12@..." would give 13 items.
        String page = Game.altStrings[0];
        assertEquals("Close, then the entries of /l/o.txt", Integer.parseInt(page.substring(0, page.indexOf('@'))) + 1,
            Phone.panel().items.length);
        // Picking the link records it in Phone.urls, where the browser hand-off is checked.
        Phone.pick(link);
        assertTrue(Phone.urls.contains(link));
        Phone.pick(Game.strings[165]);
        Phone.waitForPanel(Game.strings[450]);
    }

    @Test
    public void aboutBoxInAPanelAndOnTheMap() throws Exception {
        SystemSteps.mainMenu();
        Phone.key(Phone.STAR);
        Phone.waitForPanel(Game.strings[427]);
        assertTrue(Phone.panelText().indexOf("1.04a") >= 0);
        assertTrue(Phone.panelText().indexOf(Game.userName) >= 0);
        Phone.key(Phone.STAR);
        Phone.waitForPanel(Game.strings[526]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[427]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[450]);

        MapSteps.demo();
        // infoBox is a private static field, so it is read through reflection with a null
        // instance.
        Field box = ResourceLoader.class.getDeclaredField("infoBox");
        box.setAccessible(true);
        Phone.key(Phone.STAR);
        ListPanel about = (ListPanel) box.get(null);
        assertNotNull("the about box over the map", about);
        assertTrue(((IconText) about.items[1]).text.toString().indexOf("1.04a") >= 0);
        Phone.key(Phone.FIRE);
        // Any key clears the field, so null here means the box was closed.
        assertNull("any key closes it", box.get(null));
        Phone.waitForMap();
    }

    @Test
    public void textInputInAFormAndATextBox() throws Exception {
        SystemSteps.mainMenu();
        Phone.pick(Game.strings[288]);
        Phone.waitForPanel(Game.strings[321]);
        Phone.pick(Game.strings[321]);
        Phone.waitForPanel(Game.strings[177]);
        OnlineSteps.edit(3, "bob");
        OnlineSteps.fire(5);
        // Typing goes to the current TextBox, so the test waits until it is on screen.
        Phone.waitFor("the long text in a TextBox", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof TextBox;
            }
        });
        OnlineSteps.type("see you\nat noon");
        Phone.waitForPanel("SEE YOU\nAT NOON");
        // The form field typed as "bob" comes back as BOB.
        assertTrue("the text input is upper case", Phone.panelText().indexOf("BOB") >= 0);
        Phone.pick(Game.strings[5]);
        Phone.waitForPanel(Game.strings[450]);
    }

    @Test
    public void key5OnAPanelWithNothingSelectedDoesNothing() throws Exception {
        SystemSteps.mainMenu();
        // A bare form with nothing selected; finally closes it even if the key press throws, so
        // the main menu shows again after.
        ListPanel wait = Game.createEmptyForm();
        try {
            wait.keyPressed(Phone.digit(5));
        } finally {
            wait.close();
        }
        Phone.waitForPanel(Game.strings[450]);
    }

    @Test
    public void exitAsksSaysGoodbyeAndEnds() throws Exception {
        SystemSteps.mainMenu();
        Phone.key(Phone.POUND);
        // No keeps the program running at the main menu.
        OnlineSteps.answer(463, false);
        Phone.waitForPanel(Game.strings[450]);
        // Taken before Exit so the thread can be joined once the program has ended.
        Thread main = (Thread) Phone.field(Game.midlet, "thread");
        Phone.pick(Game.strings[461]);
        OnlineSteps.answer(463, true);
        Phone.waitForPanel(Game.strings[464]);
        assertTrue(Phone.panelText().indexOf("http://wap." + Game.serverHost) >= 0);
        // The goodbye panel is still up: the program ends only after FIRE closes it.
        assertFalse(SystemSteps.ended());
        Phone.key(Phone.FIRE);
        Phone.waitFor("the program ended", new Callable<Boolean>() {
            public Boolean call() {
                return SystemSteps.ended();
            }
        });
        // Waits up to five seconds for the thread before the check.
        main.join(5000);
        assertFalse("the MIDlet's thread has ended", main.isAlive());
        assertEquals(0, Game.midlet.state);
    }
}
