package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The rules the online jobs rest on: how RequestTask reads the reply envelope (the magic V6206.,
 * then command 0 = the answer, 1 = a text first, 2 = another host, 3 = an error text, 4 = an SMS
 * to send, 5 = a poll), which text finishRequest shows for each kind of error code, and the check
 * sum of a turn upload. Each reply here is written by the test for the rule it checks, and the
 * requests run on the test thread with the MIDlet started (texts, canvas).
 */
public class ProtocolRulesTest {

    /** A server answering every request with the bytes in reply; it keeps the last query. */
    private static final class Fixed implements HttpHandler {
        final HttpServer http;
        volatile String reply, query;

        Fixed() throws Exception {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", this);
            http.start();
        }

        String host() {
            return "localhost:" + http.getAddress().getPort();
        }

        public void handle(HttpExchange ex) throws java.io.IOException {
            query = ex.getRequestURI().getRawQuery();
            byte[] body = reply.getBytes("ISO-8859-1");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Fixed first, second;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        first = new Fixed();
        second = new Fixed();
    }

    @AfterClass
    public static void stop() {
        first.http.stop(0);
        second.http.stop(0);
    }

    /** Runs request `action` against the first server, answered with the given reply. */
    private static RequestTask request(int action, String reply) {
        Game.serverHost = first.host();
        first.reply = reply;
        RequestTask t = new RequestTask();
        Game.request = t;
        t.action = action;
        t.run();
        return t;
    }

    /** A TEXT as the server sends it: length + 4, a header with empty byte ranges, the characters. */
    private static String text(String s) {
        return (s.length() + 4) + ".\u007f\u0000\u007f\u0000" + s;
    }

    @Test
    public void replyEnvelope() throws Exception {
        assertEquals(7, request(1, "V6206.0.7.").resultCode);
        // "866206" read with the magic's 5-byte limit is 86620: not a reply of this protocol
        RequestTask t = request(1, "866206.0.7.");
        assertEquals(-1000, t.resultCode);
        assertNull(t.responseText);
        // command 1: a text shown after the request, which goes on
        t = request(1, "V6206.1." + text("Hello") + "7.");
        assertEquals(7, t.resultCode);
        assertEquals("Hello", t.responseText.toString());
        // command 3: an error text, the request fails
        t = request(16, "V6206.3." + text("No such game") + "1.");
        assertEquals(-1, t.resultCode);
        assertEquals(3, t.command);
        assertEquals("No such game", t.responseText.toString());
    }

    @Test
    public void redirectSmsAndPoll() throws Exception {
        // command 2: the same request again at the host given, which becomes the server
        second.reply = "V6206.0.9.";
        String host = second.host();
        assertEquals(9, request(1, "V6206.2." + host.length() + "." + host).resultCode);
        assertEquals(host, Game.serverHost);
        // command 4: the request fails and leaves the SMS to send: number, text (a number), after-text
        RequestTask t = request(16, "V6206.4.5550100001.42." + text("Pay by SMS") + text("Thanks"));
        assertEquals(-1, t.resultCode);
        assertEquals(5550100001L, Game.phoneNumber);
        assertEquals(42, Game.balance);
        assertEquals("Thanks", Game.pendingMessage);
        // command 5 (asked only while the client holds no poll: pol=): the poll's version and choices
        Game.pollOptions = null;
        t = request(16, "V6206.5." + text("A question") + "3.2." + text("Sides?") + text("Two") + text("2")
            + text("Four") + text("4") + "1.");
        assertTrue(first.query.endsWith("&pol="));
        assertEquals(1, t.resultCode);
        assertEquals(3, Game.pollId);
        assertEquals("Sides?", Game.pollOptions[0]);
        assertEquals("Four", Game.pollOptions[6]);
        // the choice goes with the next request; once it is through, the poll is dropped
        Game.pollAnswer = 2;
        request(16, "V6206.0.1.");
        assertTrue(first.query.indexOf("sp1=3%2c2") >= 0);
        assertFalse(first.query.endsWith("&pol="));
        assertNull(Game.pollOptions);
    }

    /** The text finishRequest puts into the request panel for a failed request. */
    private static String shown(int code, int command) {
        RequestTask t = new RequestTask();
        Game.request = t;
        t.resultCode = code;
        t.command = command;
        Game.finishRequest();
        return t.widget.text.toString();
    }

    @Test
    public void errorCodeTexts() {
        assertTrue(shown(-98, 0).startsWith(Game.strings[358]));
        assertTrue(shown(-312004, 0).startsWith(Game.strings[29]));
        assertTrue(shown(-1, 4).startsWith(Game.strings[293]));
        assertTrue(shown(-1, 3).startsWith(Game.strings[159] + "-1"));
    }

    @Test
    public void turnUploadCheckSum() throws Exception {
        // the moves of game 5 not yet sent: store "11", record 1, all ints
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] words = {0x12, 0, -5, 1};
        for (int w : words) {
            out.writeInt(w);
        }
        RecordStore store = RecordStore.openRecordStore("11", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        assertEquals(4, Game.countSlotRecords(5));
        IntBox crc = new IntBox();
        // words as hex, 0 left empty; the sum weighs word i by |1234 - 3i| (negative words count 0),
        // then adds 37 times the last number (action - 46 + turn)
        assertEquals("12..-5.1.", Game.readSlotHash(5, 55, 4, crc).toString());
        assertEquals(0x12 * 1234 + 1 * 1225 + 55 * 37, crc.value);
    }
}
