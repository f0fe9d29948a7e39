package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start to the main menu: splash, options, resources, the first-run notice, then the main menu. */
public class StartTest {

    @Test
    public void startsToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitForPanel(Game.strings[433]);
        Phone.key(Phone.FIRE);
        ListPanel menu = Phone.waitForPanel(Game.strings[450]);
        for (int entry = 643; entry <= 644; entry++) {
            assertTrue(Phone.panelText().indexOf(Game.strings[entry]) >= 0);
        }
        assertTrue(Phone.panelText().indexOf(Game.strings[461]) >= 0);
        assertEquals(0, Game.midlet.state);
        assertTrue(menu.items.length > 10);
    }
}
