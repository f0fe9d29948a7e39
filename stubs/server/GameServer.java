/*
 * Stand-in for the game's server (a plain stand-in, not the real server): answers the requests
 * the program's RequestTask and DialogStore make (/check.php, /service.php, /dlgs.php) from state
 * it keeps in memory: accounts, games on one small map it builds itself (Match), mail between
 * accounts, a news text made from recent events with a poll, and a few server dialogs (Dialogs).
 * It never grants a licence or a payment, and it does not look at the ZVS-Code (cod).
 *
 * Start: java -cp target/classes server.GameServer PORT [HOURS]   (loopback address only; HOURS per move, 72)
 * In a test: GameServer s = GameServer.start(0); ... s.port() ... s.stop();
 * The program is pointed at it by Settings -> Server: localhost:PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer implements HttpHandler {
    /** The map the new-game list offers: the server's map with sides 1 and 2. */
    static final int MAP_ID = 1, MAP_SIDES = 3;
    static final String MAP_NAME = "Four corners " + Match.W + "x" + Match.H;

    static final class Account {
        final int id;
        final String name, password, since;
        final List<String[]> mail = new ArrayList<>(); // id, from, time, subject, kind, text
        String status = "";
        int newsSeen, pollAnswer;

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.since = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
    }

    /**
     * The server's poll (reply command 5): asked with the news of an account that has not answered it
     * while the client holds no poll (it then sends pol=); the answer comes back as sp1=VERSION,CHOICE
     * on a later request, and the news show the counts.
     */
    static final int POLL_VERSION = 1;
    static final String[] POLL = {"How many sides do you like to play with?", "Two", "Three", "Four"};
    private final int[] pollCounts = new int[POLL.length];

    /** Hours a side has for its move (the lists show the hours left; at 0 the others may remind it). */
    public int moveHours = 72;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Match> games = new LinkedHashMap<>();
    final List<String> events = new ArrayList<>();
    private final Dialogs dialogs = new Dialogs(this);
    private int nextMail = 1, nextGame = 1;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        if (args.length != 1 && args.length != 2) {
            System.err.println("usage: java server.GameServer PORT [HOURS PER MOVE]");
            System.exit(2);
        }
        GameServer s = start(Integer.parseInt(args[0]));
        s.moveHours = args.length == 2 ? Integer.parseInt(args[1]) : s.moveHours;
        System.out.println("Game server stand-in on http://localhost:" + s.port() + "/");
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static GameServer start(int port) throws IOException {
        GameServer s = new GameServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] body;
        synchronized (this) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/check.php")) {
                body = Reply.ok().num(1).toBytes();
            } else if (path.equals("/service.php")) {
                body = service(q);
            } else if (path.equals("/dlgs.php")) {
                Account a = login(q);
                body = a == null ? Reply.fail("Log in first.") : dialogs.answer(a, q);
            } else {
                body = null;
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** name=value pairs, %hh decoded to bytes, read as ISO-8859-1 (the client sends cp1251 bytes). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c == '+' ? ' ' : c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static int num(Map<String, String> q, String key, int def) {
        return parse(q.get(key), def);
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String str(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    Account login(Map<String, String> q) {
        Account a = accounts.get(str(q, "usr"));
        return a != null && a.password.equals(str(q, "psw")) ? a : null;
    }

    private void event(String text) {
        events.add(new SimpleDateFormat("dd.MM HH:mm").format(new Date()) + " " + text);
    }

    private void mail(Account to, String from, String subject, String kind, String text) {
        to.mail.add(new String[] {Integer.toString(nextMail++), from,
            new SimpleDateFormat("dd.MM HH:mm").format(new Date()), subject, kind, text});
    }

    private byte[] service(Map<String, String> q) {
        String op = str(q, "srv");
        if (op.equals("rg")) {
            String name = str(q, "usr"), pw = str(q, "psw");
            if (name.isEmpty() || pw.isEmpty()) {
                return Reply.fail("A name and a password are needed.");
            }
            if (accounts.containsKey(name)) {
                return Reply.fail("The name " + name + " is taken.");
            }
            accounts.put(name, new Account(accounts.size() + 1, name, pw));
            event(name + " registered.");
        }
        Account me = login(q);
        if (me == null) {
            return Reply.fail(op.equals("lg") ? "Wrong name or password." : "Log in first.");
        }
        String sp1 = str(q, "sp1");
        int choice = sp1.startsWith(POLL_VERSION + ",") ? parse(sp1.substring(sp1.indexOf(',') + 1), 0) : 0;
        if (me.pollAnswer == 0 && choice >= 1 && choice < POLL.length) {
            me.pollAnswer = choice;
            pollCounts[choice]++;
        }
        Match g = games.get(num(q, "map", -1));
        int side = g == null ? 0 : g.sideOf(me.name);
        switch (op) {
            case "lg":
            case "rg":
                return loggedIn(me);
            case "ml":
                return Reply.ok().num(1).num(1).num(1).num(moveHours).num(Match.VERSION).num(0).num(0).num(0).num(0)
                    .num(0).num(MAP_ID).num(Integer.bitCount(MAP_SIDES)).num(MAP_SIDES).num(MAP_SIDES)
                    .str(MAP_NAME + " (" + games.size() + " games)").num(0).toBytes();
            case "jl":
            case "ch":
            case "cs":
                return list(me, op.equals("jl") ? 0 : op.equals("ch") ? 2 : 3);
            case "ng":
                if (num(q, "map", 0) != MAP_ID) {
                    return Reply.fail("No such map.");
                }
                return created(me, str(q, "nam"), str(q, "pas"), MAP_SIDES, 1 << num(q, "plr", -1));
            case "gr":
                return created(me, str(q, "nam"), str(q, "pas"), num(q, "fct", 0) & 15, num(q, "plr", 0));
            case "jg":
                return join(me, g, num(q, "plr", -1) + 1, str(q, "pas"));
            case "ln":
            case "ls":
            case "ld":
            case "qs":
            case "lq":
                if (side == 0) {
                    return Reply.fail("You do not play in this game.");
                }
                Reply r = Reply.ok();
                if (op.equals("ln")) {
                    g.attach(r, side);
                } else if (op.equals("ld") || op.equals("lq")) {
                    g.delta(r, side);
                } else {
                    g.snapshot(r, side);
                }
                return r.toBytes();
            case "st":
                if (side == 0) {
                    return Reply.fail("You do not play in this game.");
                }
                return Reply.ok().num(g.current == side ? 0 : 1).toBytes();
            case "sd":
                return upload(me, g, side, q);
            case "sp":
                if (g == null || g.current == 0 || g.current == side) {
                    return Reply.fail("Nobody to remind.");
                }
                mail(accounts.get(g.players[g.current]), me.name, g.name, "reminder",
                    me.name + " is waiting for your move in game " + g.name + ".");
                return Reply.ok().num(1).toBytes();
            case "ms":
                if (side == 0) {
                    return Reply.fail("You do not play in this game.");
                }
                int to = num(q, "ito", 15);
                if (to == 16) {
                    System.out.println("Report from " + me.name + " on game " + g.id + ": " + str(q, "msg"));
                    return Reply.ok().num(1).toBytes();
                }
                for (int s = 1; s <= 4; s++) {
                    if ((to & 1 << s - 1) != 0 && g.players[s] != null && s != side) {
                        mail(accounts.get(g.players[s]), me.name, g.name, "game", str(q, "msg"));
                    }
                }
                return Reply.ok().num(1).toBytes();
            case "ma":
                Account target = accounts.get(str(q, "nto"));
                if (target == null) {
                    return Reply.fail("No player called " + str(q, "nto") + ".");
                }
                mail(target, me.name, "private", "mail", str(q, "msg"));
                return Reply.ok().num(1).toBytes();
            case "gm":
                Reply m = Reply.ok().num(me.mail.size());
                for (String[] x : me.mail) {
                    Account from = accounts.get(x[1]);
                    m.num(1).num(Integer.parseInt(x[0])).str(x[1]).str(x[2]).str(x[3])
                        .num(from == null ? 0 : from.id).token(x[4]).str(x[5]);
                }
                return m.toBytes();
            case "cm":
                int last = num(q, "lid", 0);
                me.mail.removeIf(x -> Integer.parseInt(x[0]) <= last);
                return Reply.ok().num(1).toBytes();
            case "ns":
                String lang = str(q, "lng");
                if (lang.equals("skip")) {
                    return Reply.ok().num(1).toBytes();
                }
                me.newsSeen = events.size();
                Reply n = me.pollAnswer == 0 && q.containsKey("pol") ? Reply.poll(POLL_VERSION, POLL) : Reply.ok();
                return n.num(1).text(news(lang)).toBytes();
            default:
                return Reply.fail("Unknown request " + op + ".");
        }
    }

    int[] counts(Account a) {
        int mine = 0, turn = 0, open = 0;
        for (Match g : games.values()) {
            int s = g.sideOf(a.name);
            mine += s == 0 ? 0 : 1;
            turn += s != 0 && g.current == s ? 1 : 0;
            open += s == 0 && !g.finished && g.vacant() != 0 ? 1 : 0;
        }
        return new int[] {mine, turn, open};
    }

    /** result, news count, token, 12 numbers: games, your move, open, 0..., unread mail, accounts, games. */
    private byte[] loggedIn(Account a) {
        int[] c = counts(a);
        Reply r = Reply.ok().num(1).num(events.size() - a.newsSeen).token(a.since);
        r.num(c[0]).num(c[1]).num(c[2]);
        for (int i = 3; i < 9; i++) {
            r.num(0);
        }
        return r.num(a.mail.size()).num(accounts.size()).num(games.size()).toBytes();
    }

    private String news(String lang) {
        StringBuilder b = new StringBuilder("News (" + lang + "): " + accounts.size() + " players, "
            + games.size() + " games.");
        for (int i = Math.max(0, events.size() - 6); i < events.size(); i++) {
            b.append('\n').append(events.get(i));
        }
        b.append("\nPoll: ").append(POLL[0]);
        for (int i = 1; i < POLL.length; i++) {
            b.append(' ').append(POLL[i]).append(' ').append(pollCounts[i]).append(i + 1 < POLL.length ? "," : ".");
        }
        return b.toString();
    }

    private byte[] created(Account me, String name, String pw, int mask, int start) {
        if (Integer.bitCount(mask) < 2 || Integer.bitCount(start) != 1 || (mask & start) == 0) {
            return Reply.fail("Choose two or more sides and one of them to start.");
        }
        if (name.isEmpty()) {
            name = "Game " + nextGame;
        }
        Match g = new Match(nextGame++, name, pw, mask, Integer.numberOfTrailingZeros(start) + 1, me.name);
        games.put(g.id, g);
        event(me.name + " created game " + name + ".");
        return Reply.ok().num(g.id).toBytes();
    }

    private byte[] join(Account me, Match g, int side, String pw) {
        if (g == null || g.finished) {
            return Reply.fail("No such game.");
        }
        if (g.sideOf(me.name) != 0) {
            return Reply.fail("You already play in " + g.name + ".");
        }
        if (!g.hasSide(side) || g.players[side] != null) {
            return Reply.fail("That side is not free.");
        }
        if (!g.password.isEmpty() && !g.password.equals(pw)) {
            return Reply.ok().num(-7).toBytes();
        }
        g.players[side] = me.name;
        event(me.name + " joined game " + g.name + ".");
        if (g.vacant() == 0) {
            g.current = g.first;
            g.lastMove = System.currentTimeMillis();
            event("Game " + g.name + " started.");
        }
        return Reply.ok().num(1).toBytes();
    }

    private byte[] upload(Account me, Match g, int side, Map<String, String> q) {
        if (side == 0 || g.current != side) {
            return Reply.fail("It is not your turn in this game.");
        }
        if (num(q, "trn", -1) != g.round) {
            return Reply.fail("This turn is out of date.");
        }
        String[] parts = str(q, "dif").split("\\.", -1);
        int[] w = new int[parts.length - 1];
        long sum = 0;
        try {
            for (int i = 0; i < w.length; i++) {
                w[i] = parts[i].isEmpty() ? 0 : (int) Long.parseLong(parts[i], 16);
                int weight = Math.abs(1234 - i * 3);
                sum = sum + Math.max(w[i], 0) * (weight == 0 ? 33 + i * 2 : weight) & 0xFFFFFFL;
            }
        } catch (NumberFormatException e) {
            return Reply.fail("Damaged turn data.");
        }
        int con = num(q, "con", 0);
        if ((int) (sum + (54 + con + g.round) * 37) != num(q, "crc", 0)) {
            return Reply.fail("The turn data does not match its check sum.");
        }
        int round = g.round;
        String error = g.upload(side, w, con);
        if (error != null) {
            return Reply.fail(error);
        }
        event(me.name + " moved in game " + g.name + " (day " + round + ").");
        if (g.finished) {
            event("Game " + g.name + " is over.");
        }
        return Reply.ok().num(1).toBytes();
    }

    /**
     * The game tables (kind 0 = open to join, 2 = mine, 3 = mine in progress, whoever moves: the client's
     * sheet of kind 3 also offers to remind the side to move, and the client offers to delete the local
     * copies of games missing from it), each row: 1, size code + 1,
     * hours per move, map version, 5 team bytes, id, sides, side mask, free sides, map name, side to move (0..3,
     * -1 none), title, 4 x (user id, games, name, -1 = no bar), password?, [hours left, day].
     */
    private byte[] list(Account me, int kind) {
        List<Match> rows = new ArrayList<>();
        for (Match g : games.values()) {
            int s = g.sideOf(me.name);
            if (kind == 0 ? s == 0 && !g.finished && g.vacant() != 0 : kind == 2 ? s != 0 : s != 0 && g.current != 0) {
                rows.add(g);
            }
        }
        Reply r = Reply.ok().num(rows.size());
        for (Match g : rows) {
            int idle = (int) ((System.currentTimeMillis() - g.lastMove) / 3600000L);
            r.num(1).num(1).num(moveHours).num(Match.VERSION).num(0).num(0).num(0).num(0).num(0).num(g.id)
                .num(Integer.bitCount(g.mask)).num(g.mask).num(g.vacant()).str(MAP_NAME).num(g.current - 1)
                .str(g.name + (g.finished ? " (over)" : g.current == 0 ? " (not started)" : ", day " + g.round));
            for (int s = 1; s <= 4; s++) {
                Account a = g.players[s] == null ? null : accounts.get(g.players[s]);
                r.num(a == null ? 0 : a.id).num(a == null ? 0 : counts(a)[0]).str(a == null ? "" : a.name).num(-1);
            }
            r.num(g.password.isEmpty() ? 0 : 1);
            if (kind >= 2) {
                r.num(g.current == 0 ? moveHours : Math.max(0, moveHours - idle)).num(g.round);
            }
        }
        return r.num(0).toBytes();
    }
}
