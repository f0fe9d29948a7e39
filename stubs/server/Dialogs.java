/*
 * Part of the stand-in game server (see GameServer): the server dialogs DialogStore shows
 * (/dlgs.php, D1 = the list of entry keys and sizes, D2 = the entries asked for). Dialog 1 is the
 * account page, built from the account's state with one entry of each type the client draws, an
 * SMS entry (action -66), an entry that opens the child dialog -200, which saves the status
 * line typed into the page's field, and one whose child dialog -300 (a paid service) is answered
 * with reply command 4, an SMS request. Dialogs 1000000 + id are player profiles.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

final class Dialogs {
    /** Text header whose two byte ranges are empty: the characters are taken as they are. */
    static final byte[] NO_RANGES = {0x7F, 0, 0x7F, 0};
    static final int ACCOUNT = 1, CHILD = -200, PROFILE = 1000000;
    /** The child dialog of a paid service: answered with reply command 4 (send an SMS); nothing is ever granted. */
    static final int PAID = -300;
    /** Shared records (key bits 20-28 = cache slot): an animation strip and a button image. */
    static final int ANIM_KEY = 1 << 20, BUTTON_KEY = 2 << 20;

    private final GameServer server;
    private final Map<String, int[]> versions = new HashMap<>(); // user/dialog -> content hash, version

    Dialogs(GameServer server) {
        this.server = server;
    }

    /** Little-endian ints, text blocks and type bytes, as DialogStore reads them. */
    private static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out i(int v) {
            for (int k = 0; k < 4; k++) {
                b.write(v >>> 8 * k);
            }
            return this;
        }

        Out t(String s) {
            byte[] x = Reply.bytes(s);
            return x.length == 0 ? i(0) : i(x.length + 4).raw(NO_RANGES).raw(x);
        }

        Out raw(byte[] x) {
            b.write(x, 0, x.length);
            return this;
        }

        Out type(char c) {
            b.write(c);
            return this;
        }
    }

    /** Position, group, the action with its text and caption (if any), an empty skipped block, the type. */
    private static Out entry(int x, int y, int w, int h, Integer action, String text, String caption, char type) {
        Out o = new Out().i(x).i(y).i(w).i(h).i(0).i(action == null ? 0 : 1);
        if (action != null) {
            o.i(action).t(text).t(caption);
        }
        return o.i(0).type(type);
    }

    byte[] answer(GameServer.Account a, Map<String, String> q) {
        int dlg = parse(q.get("dlg"), 0);
        if (dlg == PAID) {
            return Reply.sms(5550100001L, a.id, "Extra games are paid for by SMS.",
                "This stand-in server takes no payment: nothing was bought.");
        }
        String par = q.get("par") == null ? "" : q.get("par");
        String sp0 = q.get("sp0") == null ? "" : q.get("sp0");
        int width = Math.max(100, parse(sp0.substring(sp0.indexOf(',') + 1), 160));
        List<byte[]> data = new ArrayList<>();
        boolean finished = build(a, dlg, par, width, data);
        int[] keys = new int[data.size()];
        CRC32 crc = new CRC32();
        for (int i = 0; i < keys.length; i++) {
            crc.reset();
            crc.update(data.get(i));
            keys[i] = dlg == ACCOUNT && i >= keys.length - 2 ? (i == keys.length - 2 ? ANIM_KEY : BUTTON_KEY)
                : (i + 1) << 12 | (int) crc.getValue() & 0xFFF;
        }
        Out o = new Out().i(dlg);
        if ("D2".equals(q.get("srv"))) {
            List<String> asked = Arrays.asList((q.get("req") == null ? "" : q.get("req")).split(","));
            int n = 0;
            for (int key : keys) {
                n += asked.contains(Integer.toString(key)) ? 1 : 0;
            }
            o.i(n);
            for (int i = 0; i < keys.length; i++) {
                if (asked.contains(Integer.toString(keys[i]))) {
                    o.i(keys[i]).i(data.get(i).length).raw(data.get(i));
                }
            }
        } else {
            int[] v = versions.get(a.name + "/" + dlg);
            int hash = Arrays.hashCode(keys);
            if (v == null || v[0] != hash) {
                int now = (int) (System.currentTimeMillis() / 1000 - 1600000000L);
                v = new int[] {hash, v == null ? now : Math.max(v[1] + 1, now)};
                versions.put(a.name + "/" + dlg, v);
            }
            o.i(finished ? 1 : 0).i(v[1]).i(keys.length);
            for (int i = 0; i < keys.length; i++) {
                o.i(keys[i]).i(data.get(i).length);
            }
        }
        byte[] bytes = o.b.toByteArray();
        return Reply.ok().num(bytes.length).raw(bytes).num(1).toBytes();
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Fills the entries of dialog dlg; returns whether the dialog is finished (its parent then reloads). */
    private boolean build(GameServer.Account a, int dlg, String par, int w, List<byte[]> out) {
        int[] c = server.counts(a);
        if (dlg == ACCOUNT) {
            String sms = "5550100000" + pad("NAME " + a.name, 20) + "Your SMS has been sent.";
            out.add(entry(4, 24, -1, -1, null, null, null, 't').t("Account " + a.name + " since " + a.since).b.toByteArray());
            out.add(entry(4, 34, -1, -1, null, null, null, 't').t("Games " + c[0] + ", your move " + c[1]
                + ", mail " + a.mail.size()).b.toByteArray());
            out.add(entry(4, 45, w - 8, 1, null, null, null, 'l').i(0x808080).b.toByteArray());
            out.add(entry(4, 48, w - 8, 9, null, null, null, 'r').i(Math.max(1, server.games.size())).i(c[0])
                .i(0x00A000).t(c[0] + " of " + server.games.size() + " games").b.toByteArray());
            out.add(entry(4, 60, 90, 4, null, null, null, 'b').i((1 << Math.min(30, c[0])) - 1).b.toByteArray());
            out.add(entry(4, 67, -1, -1, null, null, null, 'c').i(a.mail.isEmpty() ? 0 : 1).b.toByteArray());
            out.add(entry(18, 67, -1, -1, 0, a.mail.size() + " letters wait in your mailbox.", "Mail", 'i')
                .i(3).i(-40).b.toByteArray());
            out.add(entry(4, 82, w - 8, 11, -1, "", "Your status line", 'e').i(40).i(0).t(a.status).b.toByteArray());
            out.add(entry(4, 96, -1, -1, CHILD, "status", "Saves the status line", 't').t("[Save status]").b.toByteArray());
            out.add(entry(4, 107, -1, -1, 0, server.accounts.size() + " players and " + server.games.size()
                + " games on this server.", "About the server", 't').t("[Server]").b.toByteArray());
            out.add(entry(4, 118, -1, -1, -66, sms, "Sends an SMS with your name", 't').t("[SMS my name]").b.toByteArray());
            out.add(entry(4, 146, -1, -1, PAID, "extra", "Extra games, paid by SMS", 't').t("[Extra games]").b.toByteArray());
            out.add(entry(4, 130, -1, -1, null, null, null, 'q').b.toByteArray());
            out.add(entry(24, 130, -1, -1, null, null, null, 'v').i(-23).i(9).b.toByteArray());
            out.add(entry(40, 130, -1, -1, 0, "An image sent inline.", "Image", 'a').i(3).i(png(3, 0xC04040).length)
                .raw(png(3, 0xC04040)).b.toByteArray());
            out.add(entry(64, 130, -1, -1, null, null, null, 'A').i(ANIM_KEY).b.toByteArray());
            out.add(entry(88, 130, -1, -1, 0, "A button sent inline.", "Button", 'p').i(3).i(png(1, 0x4040C0).length)
                .raw(png(1, 0x4040C0)).b.toByteArray());
            out.add(entry(106, 130, -1, -1, 0, "A button from the shared cache.", "Button", 'P').i(3).i(BUTTON_KEY)
                .b.toByteArray());
            out.add(new Out().i(3).i(0).raw(png(3, 0x40A040)).b.toByteArray());
            out.add(new Out().i(0).raw(png(1, 0xA0A040)).b.toByteArray());
            return false;
        }
        if (dlg == CHILD) {
            int at = par.indexOf("@back0@");
            if (at >= 0) {
                String s = par.substring(at + 7);
                a.status = s.indexOf("@back") < 0 ? s : s.substring(0, s.indexOf("@back"));
            }
            out.add(entry(4, 24, -1, -1, null, null, null, 't').t(a.status.isEmpty() ? "Status line cleared."
                : "Status line saved: " + a.status).b.toByteArray());
            return true;
        }
        GameServer.Account p = null;
        for (GameServer.Account x : server.accounts.values()) {
            p = x.id == dlg - PROFILE ? x : p;
        }
        if (p == null) {
            out.add(entry(4, 24, -1, -1, null, null, null, 't').t("No dialog " + dlg + " here.").b.toByteArray());
            return false;
        }
        int[] pc = server.counts(p);
        out.add(entry(4, 24, -1, -1, null, null, null, 't').t("Player " + p.name + " since " + p.since).b.toByteArray());
        out.add(entry(4, 34, -1, -1, null, null, null, 't').t(p.status.isEmpty() ? "(no status line)" : p.status)
            .b.toByteArray());
        out.add(entry(4, 45, w - 8, 9, null, null, null, 'r').i(Math.max(1, pc[0])).i(pc[1]).i(0xA00000)
            .t(pc[1] + " of " + pc[0] + " games wait for " + p.name).b.toByteArray());
        return false;
    }

    private static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s.length() > n ? s.substring(0, n) : s);
        while (b.length() < n) {
            b.append(' ');
        }
        return b.toString();
    }

    /** A strip of square 12x12 frames, each a shade of the colour. */
    static byte[] png(int frames, int rgb) {
        BufferedImage im = new BufferedImage(12 * frames, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 12 * frames; x++) {
            for (int y = 0; y < 12; y++) {
                int k = x / 12 + 1;
                im.setRGB(x, y, x % 12 == 0 || y == 0 ? 0xFFFFFF : (rgb >> 16 & 0xFF) * k / frames << 16
                    | (rgb >> 8 & 0xFF) * k / frames << 8 | (rgb & 0xFF) * k / frames);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }
}
