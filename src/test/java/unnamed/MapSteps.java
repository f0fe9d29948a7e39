package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Steps the map tests share: the demo game opened from the menus, the cursor moved with the arrow
 * keys, a hero sent to a cell with two presses of FIRE, and the map's hero, castle and purse
 * tables read back.
 */
final class MapSteps {

    private MapSteps() {
    }

    /** Starts the MIDlet and passes the first-run notice, up to the main menu. */
    static void start() throws Exception {
        Phone.start();
        Phone.waitForPanel(Game.strings[433]);
        Phone.key(Phone.FIRE);
        Phone.waitForPanel(Game.strings[450]);
    }

    /** Back to the main menu: from a map through # and Main menu. */
    static void mainMenu() throws Exception {
        if (Game.midlet.state == 3 && Phone.panel() == null) {
            Phone.key(Phone.POUND);
            Phone.waitForPanel(Game.strings[279]);
            pick(Game.strings[279]);
            OnlineSteps.answer(283, true);
        }
        Phone.waitForPanel(Game.strings[450]);
    }

    /** Opens a fresh demo game from the main menu or a map: Online games, Demo game. */
    static void demo() throws Exception {
        mainMenu();
        pick(Game.strings[451]);
        Phone.waitForPanel(Game.strings[235]);
        pick(Game.strings[235]);
        Phone.waitForPanel(Game.format(Game.strings[516], new int[] {0, 1, 1}).toString());
        Phone.key(Phone.FIRE);
        Phone.waitForMap();
    }

    /** Waits for the request panel to show its result, whatever it says, and closes it. */
    static void requestDone() throws Exception {
        Phone.waitFor("a request result", new Callable<Boolean>() {
            public Boolean call() {
                ListPanel p = Phone.panel();
                return ResourceLoader.waiting && p != null && p.items.length == 5 && p.items[0].visible;
            }
        });
        Phone.key(Phone.FIRE);
    }

    /**
     * A game on the stand-in server's map between alice (side 1, who creates it) and bob (side 2,
     * who joins), opened as alice on her first turn: server, accounts, create, join, download.
     */
    static void onlineGame() throws Exception {
        OnlineSteps.startAndPoint();
        OnlineSteps.account("alice", "pw1", true);
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(233, 233);
        OnlineSteps.menu(414, 414);
        requestDone();
        OnlineSteps.firstGame(201);
        Phone.waitForPanel(Game.strings[220]);
        OnlineSteps.fire(3);
        OnlineSteps.type("Duel");
        OnlineSteps.fire(9);
        requestDone();
        OnlineSteps.message(Game.strings[245]);
        OnlineSteps.changeUser();
        OnlineSteps.account("bob", "pw2", true);
        OnlineSteps.mainMenu(451);
        OnlineSteps.menu(231, 231);
        requestDone();
        OnlineSteps.firstGame(202);
        Phone.waitForPanel(Game.strings[220]);
        OnlineSteps.fire(9);
        requestDone();
        OnlineSteps.message(Game.strings[242]);
        OnlineSteps.menu(228, 237);
        OnlineSteps.changeUser();
        OnlineSteps.account("alice", "pw1", false);
        OnlineSteps.skipNews();
        myTurn();
    }

    /** Main menu My turn: the first game waiting, its sheet, the whole game downloaded, the map. */
    static void myTurn() throws Exception {
        OnlineSteps.mainMenu(453);
        requestDone();
        OnlineSteps.firstGame(200);
        Phone.waitForPanel(Game.strings[215]);
        Phone.key(Phone.FIRE);
        OnlineSteps.answer(248, true);
        requestDone();
        OnlineSteps.toMap();
    }

    /** Moves the map cursor to (x, y) with the arrow keys, each as soon as the last has moved it. */
    static void cursor(int x, int y) throws Exception {
        final Level map = Game.board;
        while (map.cursorX != x || map.cursorY != y) {
            final int cx = map.cursorX, cy = map.cursorY;
            int code = cx < x ? Phone.RIGHT : cx > x ? Phone.LEFT : cy < y ? Phone.DOWN : Phone.UP;
            Phone.display().keyPressed(code);
            Phone.display().keyReleased(code);
            Phone.waitFor("the cursor to move from " + cx + "," + cy, new Callable<Boolean>() {
                public Boolean call() {
                    return map.cursorX != cx || map.cursorY != cy;
                }
            });
        }
    }

    /** Moves the selection of the active panel to item index, each key as soon as the last took effect. */
    static void select(int index) throws Exception {
        for (int i = 0; i < 80 && Phone.panel().selected != index; i++) {
            final ListPanel panel = Phone.panel();
            final int from = panel.selected;
            int code = from < index ? Phone.DOWN : Phone.UP;
            Phone.display().keyPressed(code);
            Phone.display().keyReleased(code);
            Phone.waitFor("the selection to move from " + from, new Callable<Boolean>() {
                public Boolean call() {
                    return panel.selected != from;
                }
            });
        }
        if (Phone.panel().selected != index) {
            throw new AssertionError("cannot select item " + index + " in " + Phone.describe());
        }
    }

    /** Selects the entry whose label starts with the given text and presses FIRE. */
    static void pick(String text) throws Exception {
        Widget[] items = Phone.panel().items;
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof IconText && items[i].selectable && ((IconText) items[i]).text.toString().startsWith(text)) {
                select(i);
                Phone.key(Phone.FIRE);
                return;
            }
        }
        throw new AssertionError("no entry \"" + text + "\" in " + Phone.describe());
    }

    /** Sends the selected hero to (x, y): the cursor there, FIRE sets the path, FIRE walks it. */
    static void go(int x, int y) throws Exception {
        cursor(x, y);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
    }

    /** Plays the battle screen: Fight, then Done; returns the text of the result, which it closes. */
    static String fight() throws Exception {
        Phone.waitForPanel(Game.strings[120]);
        pick(Game.strings[120]);
        Phone.waitForPanel(Game.strings[107]);
        pick(Game.strings[107]);
        Phone.waitForPanel(Game.strings[80]);
        String result = Phone.panelText();
        Phone.key(Phone.FIRE);
        return result;
    }

    /** Answers the given number of level-up hero screens: the first upgrade offered, then #. */
    static void levelUps(int count) throws Exception {
        for (int level = 1; level <= count; level++) {
            Phone.waitForPanel(Game.strings[700]);
            Phone.key(Phone.FIRE);
            Phone.key(Phone.POUND);
        }
    }

    /** Presses key 1 until the given hero is the selected one. */
    static void selectHero(int index) throws Exception {
        for (int i = 0; i < 6 && Game.board.selectedUnit != index; i++) {
            Phone.key(Phone.digit(1));
        }
        if (Game.board.selectedUnit != index) {
            throw new AssertionError("hero " + index + " cannot be selected");
        }
    }

    /** The 39 values of hero i. */
    static int[] hero(int i) {
        return Game.board.units[i].stats.values;
    }

    /** The 26 values of castle i. */
    static int[] castle(int i) {
        return Game.board.armies[i].stats.values;
    }

    /** The 3 values of the purse of player p (1..4). */
    static int[] purse(int p) {
        return Game.board.players[p].stats.values;
    }

    /** Copies of all tables of the map: the purses 1..4, the heroes, the castles. */
    static int[][] tables() {
        Level map = Game.board;
        int[][] all = new int[4 + map.unitCount + map.armyCount][];
        for (int i = 0; i < all.length; i++) {
            IntTable t = i < 4 ? map.players[i + 1].stats
                : i < 4 + map.unitCount ? map.units[i - 4].stats : map.armies[i - 4 - map.unitCount].stats;
            all[i] = (int[]) t.values.clone();
        }
        return all;
    }

    /** The texts of the letters the stand-in server keeps for the given account. */
    static String letters(String name) {
        Map<?, ?> accounts = (Map<?, ?>) Phone.field(OnlineSteps.server, "accounts");
        StringBuilder texts = new StringBuilder();
        for (Map.Entry<?, ?> account : accounts.entrySet()) {
            if (name.equalsIgnoreCase((String) account.getKey())) {
                for (Object letter : (List<?>) Phone.field(account.getValue(), "mail")) {
                    texts.append(((String[]) letter)[5]).append('\n');
                }
            }
        }
        return texts.toString();
    }

    /** Byte b (0..4) of cell (x, y). */
    static int cell(int x, int y, int b) {
        return Game.board.cells[Game.board.cellIndex(x, y) + b] & 0xFF;
    }

    /** The text of the info box over the map, or null when none is up. */
    static String info() {
        ListPanel box = (ListPanel) Phone.field(Game.canvas, "infoBox");
        return box == null ? null : ((IconText) box.items[1]).text.toString();
    }
}
