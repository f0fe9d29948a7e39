package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Main menu entry 1 against the stand-in server: the server's account page (a dialog kept in the
 * record stores, loaded on Refresh), its child dialog, its SMS entry and the SMS the server asks
 * for (both land in the SMS log), the page cache menu, and the web links handed to the browser.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerDialogsTest {

    private static File smsLog;

    @BeforeClass
    public static void start() throws Exception {
        smsLog = File.createTempFile("sms", ".log");
        System.setProperty("sms.log", smsLog.getPath());
        OnlineSteps.startAndPoint();
        OnlineSteps.account("carol", "pw3", true);
    }

    private static String sms() throws Exception {
        return new String(Files.readAllBytes(smsLog.toPath()), "UTF-8");
    }

    @Test
    public void job1OpensAndRefreshesThePage() throws Exception {
        OnlineSteps.mainMenu(643);
        OnlineSteps.menu(632, 632);
        Phone.waitForPanel(Game.strings[345]);
        OnlineSteps.fire(2);
        Phone.waitForPanel("Account CAROL");
        OnlineSteps.fire(0);
        // opened again, the page comes from the record stores
        OnlineSteps.menu(632, 632);
        Phone.waitForPanel("Account CAROL");
    }

    @Test
    public void job2SavesTheStatusInAChildDialog() throws Exception {
        OnlineSteps.edit(11, "Hello");
        OnlineSteps.fire(12);
        Phone.waitForPanel("Status line saved: HELLO");
        OnlineSteps.fire(0);
        Phone.waitForPanel("Account CAROL");
    }

    @Test
    public void job3SendsTheSmsOfAnEntry() throws Exception {
        // declined, the program shows the whole number and the text to send by hand
        OnlineSteps.fire(14);
        OnlineSteps.answer(538, false);
        OnlineSteps.message("Send an SMS to 5550100000 with the text:\nNAME CAROL");
        OnlineSteps.waitPanel();
        OnlineSteps.fire(14);
        OnlineSteps.answer(538, true);
        OnlineSteps.message("Your SMS has been sent.");
        OnlineSteps.waitPanel();
        assertEquals("sms://5550100000\tNAME CAROL          \n", sms());
    }

    @Test
    public void job4SendsTheSmsTheServerAsksFor() throws Exception {
        OnlineSteps.fire(15);
        OnlineSteps.result(Game.strings[293]);
        OnlineSteps.message("Extra games are paid for by SMS.");
        OnlineSteps.answer(538, true);
        OnlineSteps.message("nothing was bought");
        Phone.waitForPanel(Game.strings[345]);
        OnlineSteps.fire(0);
        Phone.waitForPanel("Account CAROL");
        assertTrue(sms().endsWith("sms://5550100001\t1\n"));
    }

    @Test
    public void job5DeletesThePageFromTheCache() throws Exception {
        OnlineSteps.select(2);
        Phone.key(Phone.digit(3));
        OnlineSteps.menu(647, 392);
        OnlineSteps.menu(632, 632);
        Phone.waitForPanel(Game.strings[345]);
        OnlineSteps.fire(0);
    }

    @Test
    public void job6OpensTheWebLinks() throws Exception {
        for (int entry : new int[] {634, 636, 637, 353, 640, 653}) {
            OnlineSteps.menu(632, entry);
        }
        OnlineSteps.menu(632, 300);
        String host = "LOCALHOST:" + OnlineSteps.server.port();
        assertEquals(Arrays.asList("http://wap." + host + "/w_profile.php?usr=CAROL&pas=pw3&lng=ru",
            "http://wap." + host + "/w_profile_x.php?usr=CAROL&pas=pw3&lng=ru",
            "http://" + host + "/_profile.php?usr=CAROL&pas=pw3&lng=ru",
            "http://" + host + "/phpBB/login.php?login=1&zlang=russian&username=CAROL&password=pw3",
            "http://wap." + host, "http://" + host + "/_index.php?lang=ru"), Phone.urls);
    }
}
