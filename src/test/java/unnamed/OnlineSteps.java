package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import server.GameServer;

/**
 * Steps the online tests share: the stand-in server started on a free loopback port, the program
 * pointed at it through Settings -> Server as a user does, and the account, request and game screens
 * driven by keys.
 */
final class OnlineSteps {

    static GameServer server;

    private OnlineSteps() {
    }

    /** Starts the server and the MIDlet, passes the first-run notice, sets the server address. */
    static void startAndPoint() throws Exception {
        server = GameServer.start(0);
        Phone.start();
        Phone.waitForPanel(Game.strings[433]);
        Phone.key(Phone.FIRE);
        mainMenu(459);
        Phone.waitForPanel(Game.strings[298]);
        Phone.pick(Game.strings[298]);
        Phone.waitForPanel(Game.strings[442]);
        select(1);
        Phone.key(Phone.FIRE);
        type("localhost:" + server.port());
        select(3);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[298]);
        Phone.pick(Game.strings[300]);
        Phone.waitForPanel(Game.strings[450]);
    }

    /** From the main menu: the entry with the given label string. */
    static void mainMenu(int label) throws Exception {
        Phone.waitForPanel(Game.strings[450]);
        Phone.pick(Game.strings[label]);
    }

    /** Waits for a menu showing the first string, then picks the entry labelled by the second. */
    static void menu(int shown, int label) throws Exception {
        Phone.waitForPanel(Game.strings[shown]);
        Phone.pick(Game.strings[label]);
    }

    /** Waits for a menu showing the string, then picks the entry labelled by the text. */
    static void menu(int shown, String label) throws Exception {
        Phone.waitForPanel(Game.strings[shown]);
        Phone.pick(label);
    }

    /** Types into the text input the program shows, and waits until the panel takes keys again. */
    static void type(String text) throws Exception {
        Phone.type(text);
        waitPanel();
    }

    /** Waits until a panel waits for keys. */
    static void waitPanel() throws Exception {
        Phone.waitFor("a panel", new Callable<Boolean>() {
            public Boolean call() {
                return ResourceLoader.waiting && Phone.panel() != null;
            }
        });
    }

    /** Moves the selection of the active panel to the given item. */
    static void select(final int index) throws Exception {
        for (int i = 0; i < 60 && Phone.panel().selected != index; i++) {
            Phone.key(Phone.panel().selected < index ? Phone.DOWN : Phone.UP);
        }
        if (Phone.panel().selected != index) {
            throw new AssertionError("cannot select item " + index + " in " + Phone.describe());
        }
    }

    /** Selects the given item and presses FIRE. */
    static void fire(int index) throws Exception {
        select(index);
        Phone.key(Phone.FIRE);
    }

    /** Selects the text field at the given item and types the text into it. */
    static void edit(int index, String text) throws Exception {
        fire(index);
        type(text);
    }

    /** Waits for a request panel to show its result (the text given), then closes it. */
    static void result(final String text) throws Exception {
        Phone.waitFor("a request result \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                ListPanel p = Phone.panel();
                return ResourceLoader.waiting && p != null && p.items.length == 5 && p.items[0].visible
                    && Phone.panelText().indexOf(text) >= 0;
            }
        });
        Phone.key(Phone.FIRE);
    }

    /** Waits for a message showing the given text and closes it. */
    static void message(String text) throws Exception {
        Phone.waitForPanel(text);
        Phone.key(Phone.FIRE);
    }

    /** Answers the question showing the given string. */
    static void answer(int question, boolean yes) throws Exception {
        Phone.waitForPanel(Game.strings[question]);
        fire(yes ? 1 : 2);
    }

    /** Main menu 3 without a session: the login form filled in, then Login (item 4) or Register (item 5). */
    static void account(String name, String password, boolean register) throws Exception {
        mainMenu(421);
        if (!Game.serverChecked) {
            result(Game.strings[131]);
        }
        message(Game.strings[28]);
        Phone.waitForPanel(Game.strings[189]);
        edit(1, name);
        edit(3, password);
        fire(register ? 5 : 4);
        result(Game.strings[132].substring(0, 10));
    }

    /** Settings -> Account -> Change user, keeping the local games; back in the main menu. */
    static void changeUser() throws Exception {
        mainMenu(459);
        menu(302, 302);
        menu(303, 303);
        answer(309, true);
        answer(360, true);
        answer(310, false);
        menu(298, 300);
    }

    /** Leaves the news offered after a login unread. */
    static void skipNews() throws Exception {
        menu(631, 307);
        message(Game.strings[652]);
    }

    /** Closes the messages shown before the map (turn, briefing) until the map takes the keys. */
    static void toMap() throws Exception {
        Phone.waitFor("the map or a message", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (Game.midlet.state == 3 && Phone.panel() == null && Phone.current() == Game.canvas) {
                    return true;
                }
                ListPanel p = Phone.panel();
                if (ResourceLoader.waiting && p != null) {
                    Phone.key(Phone.FIRE);
                }
                return false;
            }
        });
        Phone.waitForMap();
    }

    /** Picks the game whose row shows the given name in a game list, and opens its sheet. */
    static void game(int list, String name) throws Exception {
        Phone.waitForPanel(Game.strings[list]);
        ListPanel p = Phone.panel();
        for (int i = 0; i < p.items.length; i++) {
            if (p.items[i] instanceof IconText && ((IconText) p.items[i]).text.toString().indexOf(name) >= 0) {
                fire(i);
                return;
            }
        }
        throw new AssertionError("no game " + name + " in " + Phone.describe());
    }

    /**
     * A request of the other player's own phone to the server (name=value pairs after srv, usr, psw);
     * returns the reply as text.
     */
    static String remote(String user, String password, String... params) throws Exception {
        StringBuilder url = new StringBuilder("http://localhost:" + server.port() + "/service.php?mgc=26&usr=" + user
            + "&psw=" + password);
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "ISO-8859-1"));
        }
        InputStream in = new URL(url.toString()).openStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0;) {
            b.write(c);
        }
        in.close();
        return new String(b.toByteArray(), "ISO-8859-1");
    }

    /**
     * The other player's turn sent from its own phone: the words of its diff (cells ... 1, visibility
     * ... 1, per table (index+1, value) ... 0, action count), with the check sum the program sends.
     */
    static String remoteTurn(String user, String password, int game, int turn, int... words) throws Exception {
        StringBuilder dif = new StringBuilder();
        long sum = 0;
        for (int i = 0; i < words.length; i++) {
            dif.append(words[i] == 0 ? "" : Integer.toHexString(words[i])).append('.');
            int weight = Math.abs(1234 - 3 * i);
            sum = sum + Math.max(words[i], 0) * (weight == 0 ? 33 + 2 * i : weight) & 0xFFFFFF;
        }
        return remote(user, password, "srv", "sd", "map", "" + game, "con", "0", "dif", dif.toString(),
            "crc", "" + (sum + (54 + turn) * 37), "trn", "" + turn);
    }

    /** Picks the first game of a game list and opens its sheet. */
    static void firstGame(int list) throws Exception {
        Phone.waitForPanel(Game.strings[list]);
        fire(2);
    }
}
