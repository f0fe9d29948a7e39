/*
 * Part of the stand-in game server (see GameServer): the reply primitives that the client's
 * RequestTask reads. Text is sent byte for byte (ISO-8859-1), as the client decodes it.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Reply {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The magic every reply starts with (the client reads "V6206" as 866206), then command 0. */
    static Reply ok() {
        return new Reply().raw(bytes("V6206.")).num(0);
    }

    /**
     * Command 5, then the request's own answer: a poll the client shows after the request (a message,
     * the poll's version, the number of choices, the title, and a label and a hint per choice).
     */
    static Reply poll(int version, String[] poll) {
        Reply r = new Reply().raw(bytes("V6206.")).num(5).text("The server asks a question.").num(version)
            .num(poll.length - 1).text(poll[0]);
        for (int i = 1; i < poll.length; i++) {
            r.text(poll[i]).text("Answer: " + poll[i]);
        }
        return r;
    }

    /** Command 4: the request fails; the client shows the text, then offers the SMS (the number as its text). */
    static byte[] sms(long phone, long number, String text, String after) {
        return new Reply().raw(bytes("V6206.")).num(4).num(phone).num(number).text(text).text(after).toBytes();
    }

    /** Command 3: the client shows the text and the request fails. */
    static byte[] fail(String text) {
        return new Reply().raw(bytes("V6206.")).num(3).text(text).toBytes();
    }

    Reply raw(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** A decimal number ended by a dot. */
    Reply num(long v) {
        return raw(bytes(v + "."));
    }

    /** A hexadecimal number ended by a dot; ints are sent as their 32 bits. */
    Reply hex(int v) {
        return raw(bytes(Integer.toHexString(v) + "."));
    }

    Reply hex(long v) {
        return raw(bytes(Long.toHexString(v) + "."));
    }

    /** A length, then the bytes. */
    Reply str(String s) {
        byte[] b = bytes(s);
        return num(b.length).raw(b);
    }

    /** Bytes up to a dot. */
    Reply token(String s) {
        return raw(bytes(s.replace('.', '_'))).raw(new byte[] {'.'});
    }

    /** A length counting a 4-byte header whose two byte ranges are empty, then the characters. */
    Reply text(String s) {
        byte[] b = bytes(s);
        return b.length == 0 ? num(0) : num(b.length + 4).raw(Dialogs.NO_RANGES).raw(b);
    }

    /** n bytes, little-endian. */
    Reply uint(long v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((int) (v >>> 8 * i) & 0xFF);
        }
        return this;
    }

    byte[] toBytes() {
        return out.toByteArray();
    }
}
