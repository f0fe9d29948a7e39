/*
 * Runs one request to a game server on a worker thread and decodes the reply into public fields
 * and shared Game state. A caller sets requestType and any inputs such as messageText or
 * statValues, then run calls buildAndSend, which fills the params table with name/value pairs and
 * calls sendRequest to open an HTTP GET and read the common reply header. The case for that
 * request type then reads the body with the read helpers. All of them consume the same stream, so
 * fields must be read in exactly the order the server writes them. The outcome lands in result,
 * negative for failures, and finished is set once run completes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

public final class ServerRequestTask implements Runnable {
    /**
     * Text read by the notice requests, types 20 and 21, after a non-negative status.
     */
    public String notice;
    /**
     * Text from the reply header for commands 1, 3, 4 and 5; sendRequest clears it before reading
     * the command, so any other command leaves it null.
     */
    public StringBuffer responseBuffer;
    /**
     * Totals shared by every task: bytesSent adds the length of each request URL, and
     * bytesReceived adds each byte the read helpers consume, including header bytes and '.'
     * terminators.
     */
    public static int bytesSent;
    public static int bytesReceived;
    /**
     * Path appended to the host; set for each request in buildAndSend and cleared after each
     * handled request.
     */
    private String endpoint;
    /**
     * Number of leading params rows that sendRequest walks; rows beyond it are ignored even when
     * filled.
     */
    private int paramCount;
    /**
     * Ten name/value rows. Each name already ends in '=', so sendRequest writes name and value
     * back to back; a row whose name is null is skipped.
     */
    private String[][] params;
    /**
     * Connection and stream of the request in progress. closeConnection closes and nulls both, and
     * reset may do so from another thread to end a blocked read.
     */
    private HttpConnection connection;
    private InputStream input;
    /**
     * Selects the request built in buildAndSend. A value of 0 makes sendRequest open and close the
     * connection without reading a reply, and an unhandled value gives result -1 without sending.
     */
    public int requestType;
    /**
     * Session id and key from login or registration; the key is the raw bytes up to the next '.'
     * in the reply, and reset clears both.
     */
    public int sessionId;
    public byte[] sessionKey;
    /**
     * Twelve ints used both ways: login fills all 12 and registration the first 9, and request 15
     * stores its entry count in slot 0, while requests 14, 23, 24 and 25 take their parameters
     * from slots 0 and 1.
     */
    public int[] statValues;
    /**
     * Outcome of the last request: non-negative on success, -1 when sendRequest fails, and other
     * negative codes from the server or from local checks, such as -99 when the 12345 trailer is
     * missing.
     */
    public int result;
    public int state;
    public String[] pageTexts;
    public String recipientName;
    public String messageText;
    public EntryRecord[] entries;
    /**
     * Set when row 2 carried the menu choice, so run can drop Game.menuItems after a successful
     * reply.
     */
    private boolean extraArgsAdded;
    public Thread worker;
    public PageRecord[] pageEntries;
    public Item[] pageItems;
    public TextLabel rootItem;
    /**
     * Set by run after buildAndSend returns and the connection is closed; an exception thrown from
     * buildAndSend skips it.
     */
    public boolean finished;
    /**
     * Command number read right after the marker; sendRequest switches on it to decide how the
     * rest of the header is read.
     */
    public int responseCommand;


    /**
     * Stops any running request and clears per-session data. Closing the connection first makes a
     * read blocked in the worker fail, so the worker can finish; this thread shows a wait dialog
     * and polls every 200 ms until the worker has ended.
     */
    public final void reset() {
        if (this.worker != null && this.worker.isAlive()) {
            this.closeConnection();
            MenuPanel waitDialog = Game.createWaitDialog();
            while (this.worker.isAlive()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignored) {
                }
            }
            waitDialog.close();
        }
        this.worker = null;
        // All ten rows are cleared because sendRequest skips only rows whose name is null; row 2,
        // for instance, is filled only when a menu choice exists.
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.params[i][j] = null;
            }
        }
        this.sessionId = 0;
        this.sessionKey = null;
        this.notice = null;
        this.responseBuffer = null;
        this.entries = null;
        this.pageTexts = null;
        this.pageItems = null;
        this.pageEntries = null;
        this.state = 4;
    }

    /**
     * params must be allocated before reset runs, because reset writes null into every row.
     */
    public ServerRequestTask() {
        this.paramCount = 0;
        this.params = new String[10][2];
        this.connection = null;
        this.input = null;
        this.requestType = 0;
        this.rootItem = new TextLabel(1, 1, 10, 14, false, null, null);
        this.statValues = new int[12];
        this.worker = null;
        this.reset();
        this.result = 0;
        this.finished = false;
    }

    /**
     * Builds the URL, sends it and reads the common reply header, leaving input positioned at the
     * body for the caller. Returns true for command 1, for command 5, for any command the switch
     * does not handle, and for a redirect that leads to one of these. Commands 3 and 4, a wrong
     * marker, request type 0 and every caught exception return false.
     */
    private boolean sendRequest() {
        StringBuffer url = new StringBuffer();
        boolean retry;
        try {
            do {
                retry = false;
                // Rebuilt from scratch on each pass, because a redirect changes Game.serverHost
                // and the loop runs again.
                url.setLength(0);
                url.append("http://").append(Game.serverHost).append(this.endpoint);
                if (this.paramCount > 0) {
                    url.append("?");
                }
                // i works as a flag: 0 until the first pair is written, then 1, so '&' goes only
                // between pairs. With three named rows the query reads
                // name1value1&name2value2&name3value3, each part passed through Game.escapeForUrl.
                int i = 0;
                for (int j = 0; j < this.paramCount; ++j) {
                    if (this.params[j][0] != null) {
                        if (i != 0) {
                            url.append("&");
                        }
                        i = 1;
                        url.append(Game.escapeForUrl(this.params[j][0])).append(
                                Game.escapeForUrl(this.params[j][1]));
                    }
                }
                // While no menu list is held, a pol= parameter is added, joined with '&' only if a
                // pair was already written; run drops Game.menuItems after a successful request
                // that sent the menu choice, so the next URL carries it again.
                if (Game.menuItems == null) {
                    if (i != 0) {
                        url.append("&");
                    }
                    url.append("pol=");
                }
                // Counts only the URL's characters as sent bytes; request headers are not counted.
                bytesSent += url.length();
                // Mode 1 is Connector.READ, and true requests timeout exceptions, which arrive as
                // InterruptedIOException and are handled quietly below.
                this.connection = (HttpConnection) Connector.open(url.toString(), 1, true);
                this.connection.setRequestMethod("GET");
                if (this.requestType == 0) {
                    this.closeConnection();
                    return false;
                }
                int responseCode;
                // Any status other than 200 becomes an IOException, which the last catch reports
                // to the user.
                if ((responseCode = this.connection.getResponseCode()) != 200) {
                    throw new IOException("Response status not OK [" + responseCode + "]");
                }
                this.input = ((InputConnection) this.connection).openInputStream();
                // Every valid response starts with this marker number
                if (this.readNumber(5) != 866206L) {
                    this.logResponse();
                    this.closeConnection();
                    return false;
                }
                // Cleared so that a command without text leaves it null instead of holding the
                // previous reply.
                this.responseBuffer = null;
                this.responseCommand = (int) this.readNumber(0);
                switch (this.responseCommand) {
                    case 1:
                        this.responseBuffer = new StringBuffer().append(this.readChars());
                        break;
                    case 2:
                        // Server names another host; the request is repeated there
                        Game.serverHost = this.readText((int) this.readNumber(0)).toString();
                        this.closeConnection();
                        retry = true;
                        break;
                    // Command 3 carries text but ends as a failure; the caller sets result to -1
                    // while the text stays in responseBuffer.
                    case 3:
                        this.responseBuffer = new StringBuffer().append(this.readChars());
                        this.closeConnection();
                        return false;
                    // Command 4 stores two numbers and two texts in Game and ends as a failure
                    // without closing the connection here; run's finally block closes it.
                    case 4: {
                        Game.loadStatus = this.readNumber(0);
                        Game.smsPayload = this.readNumber(0);
                        this.responseBuffer = new StringBuffer().append(this.readChars());
                        Game.reply = new String(this.readChars());
                        return false;
                    }
                    case 5: {
                        // When a menu is already held, the old menu block is read and dropped so
                        // the stream reaches the new one: a text, a number, an item count, a text,
                        // then two texts per item.
                        if (Game.menuItems != null) {
                            this.readChars();
                            this.readNumber(0);
                            int oldCount = (int) this.readNumber(0);

                            this.readChars();
                            for (int j = 0; j < oldCount; ++j) {
                                this.readChars();
                                this.readChars();
                            }
                        }
                        this.responseBuffer =
                                new StringBuffer().append(this.readChars());
                        Game.seedCounter = (int) this.readNumber(0);
                        // Holds n read items plus two leading pairs. For n = 3 the array has
                        // 2*(3+2) = 10 slots: slot 0 is read from the stream, slots 1 to 3 are
                        // fixed strings, and the loop fills slots 4 to 9 in pairs.
                        Game.menuItems =
                                (new String[2 * ((int) this.readNumber(0) + 2)]);
                        Game.menuItems[0] = new String(this.readChars());
                        Game.menuItems[1] = Game.strings[473];
                        Game.menuItems[2] = Game.strings[475];
                        Game.menuItems[3] = Game.strings[474];
                        for (int j = 0; j < (Game.menuItems.length / 2) - 2; ++j) {
                            Game.menuItems[2 * (j + 2)] = new String(this.readChars());
                            Game.menuItems[2 * (j + 2) + 1] = new String(this.readChars());
                        }
                        // A new menu starts with no choice, so the next buildAndSend leaves row 2
                        // unfilled.
                        Game.selectedIndex = 0;
                        break;
                    }
                }
            } while (retry);
            return true;
        } catch (RuntimeException ignored) {
            this.closeConnection();
            return false;
        } catch (InterruptedIOException ignored) {
            // Timeouts and connections closed by reset land here and end quietly; this catch must
            // stay ahead of the IOException one, its superclass. Every catch closes the
            // connection.
            this.closeConnection();
            return false;
        } catch (IOException ioexception) {
            // Other I/O failures, a non-200 status among them, are shown to the user.
            this.closeConnection();
            Game.showError(null, "http:\n" + ioexception.toString());
            return false;
        }
    }

    /**
     * Reads a decimal number ended by '.' (46), stopping also at end of stream or once more than i
     * characters have been read; i = 0 means a limit of 100. A '-' (45) anywhere makes the result
     * negative. For the bytes '-', '4', '2', '.' it returns -42 and consumes the '.', so the next
     * read starts at the following field. End of stream or a read exception returns -1, which
     * callers take as an error code.
     */
    public final long readNumber(int i) {
        boolean bool = false;
        long value = 0L;
        int count = 0;
        if (i == 0) {
            i = 100;
        }
        for (; ; ) {
            int ch;
            try {
                ch = this.input.read();
            } catch (Exception ignored) {
                return -1L;
            }
            // The count includes the character that stops the loop, so with a limit of 5 a sixth
            // character is read and dropped.
            count++;

            ServerRequestTask.bytesReceived++;
            if (ch == -1) {
                return -1L;
            }
            if (ch == 46) {
                break;
            }
            if (count > i) {
                break;
            }
            if (ch == 45) {
                bool = true;
            } else {
                if (ch >= 48 && ch <= 57) {
                    ch -= 48;

                }
                value = value * 10L + ch;

            }
        }
        if (bool) {
            value = -value;
        }
        return value;
    }

    /**
     * Same framing as readNumber but in base 16, mapping 0-9, a-f and A-F to their digit values.
     * For '1', 'f', '.' it returns 1*16 + 15 = 31.
     */
    public final long readHex(int i) {
        boolean bool = false;
        long value = 0L;
        int count = 0;
        if (i == 0) {
            i = 100;
        }
        for (; ; ) {
            int ch;
            try {
                ch = this.input.read();
            } catch (Exception ignored) {
                return -1L;
            }
            count++;
            ServerRequestTask.bytesReceived++;
            if (ch == -1) {
                return -1L;
            }
            if (ch == 46) {
                break;
            }
            if (count > i) {
                break;
            }
            if (ch == 45) {
                bool = true;
            } else {
                if (ch >= 48 && ch <= 57) {
                    ch -= 48;
                } else if (ch >= 97 && ch <= 102) {
                    ch -= 87;
                } else if (ch >= 65 && ch <= 70) {
                    ch -= 55;
                }
                value = value * 16L + ch;
            }
        }
        if (bool) {
            value = -value;
        }
        return value;
    }

    /**
     * Reads exactly i bytes, looping because one read call may return fewer. A count of zero or
     * less gives an empty array without touching the stream; end of stream or an exception before
     * i bytes arrive gives null.
     */
    public final byte[] readBytes(int i) {
        if (i <= 0) {
            return "".getBytes();
        }
        int offset = 0;
        int remaining = i;
        byte[] bytes = new byte[i];
        do {
            int read;
            try {
                read = this.input.read(bytes, offset, remaining);
            } catch (Exception ignored) {
                return null;
            }
            if (read == -1) {
                return null;
            }
            remaining -= read;
            offset += read;
            ServerRequestTask.bytesReceived += read;
        } while (remaining != 0);
        return bytes;
    }

    /**
     * Reads a decimal length, then that many bytes, decoded with the platform's default encoding.
     */
    public final String readString() {
        int i;
        return new String(this.readBytes(i = (int) this.readNumber(0)));
    }

    /**
     * Combines i raw bytes with the first as the least significant, so bytes 0x34, 0x12 give
     * 0x1234 = 4660. The 255L mask keeps a byte above 127 from sign-extending into the higher
     * bits.
     */
    public final long readLittleEndian(int i) {
        byte[] bytes;
        long value;
        value = 0L;
        long shift = 0L;
        bytes = this.readBytes(i);
        for (int j = 0; j < i; j++) {
            value |= (255L & bytes[j]) << (int) (8L * shift);
            shift++;
        }
        return value;
    }

    // Text comes with a 4-byte header of two byte ranges that map onto two character ranges
    private char[] readChars() {
        int i;
        // The declared length includes the four header bytes, so a length of 9 yields 5
        // characters; a length of 4 or less yields the single character '.' and reads no header.
        if ((i = (int) this.readNumber(0) - 4) <= 0) {
            return new char[]{'.'};
        }
        char[] chars = new char[i];
        // The two target bases are the first and third characters of Game.strings[0].
        char firstBase = Game.strings[0].charAt(0);
        char secondBase = Game.strings[0].charAt(2);
        try {
            int firstStart = this.input.read();
            int firstEnd = this.input.read();
            int secondStart = this.input.read();
            int secondEnd = this.input.read();
            ServerRequestTask.bytesReceived += 4;
            for (int j = 0; j < i; j++) {
                int ch = this.input.read();
                ServerRequestTask.bytesReceived += 1;
                // A byte in the first range keeps its offset from firstStart but now counts from
                // firstBase, so firstStart + 3 becomes firstBase + 3; the second range maps onto
                // secondBase the same way, and bytes outside both ranges stay as they are.
                if ((ch >= firstStart) && (ch <= firstEnd)) {
                    ch -= firstStart - firstBase;
                } else if ((ch >= secondStart) && (ch <= secondEnd)) {
                    ch -= secondStart - secondBase;
                }
                chars[j] = (char) ch;
            }
        } catch (Exception ignored) {
        }
        // A read failure leaves the remaining characters as '\0' instead of failing the call.
        return chars;
    }

    /**
     * Reads raw bytes up to a '.' or end of stream and returns them without the '.'. The buffer
     * starts at 32 bytes and doubles when full, so a 40-byte token grows it once to 64 before the
     * final copy trims the result to 40. Returns null if a read throws.
     */
    private byte[] readToken() {
        int i = 0;
        byte[] bytes = new byte[32];
        byte[] previous = null;
        for (; ; ) {
            int ch;
            try {
                ch = this.input.read();
            } catch (Exception ignored) {
                return null;
            }
            ServerRequestTask.bytesReceived += 1;
            if ((ch == -1) || (ch == 46)) {
                break;
            }
            if (i >= bytes.length) {
                previous = bytes;
                bytes = new byte[bytes.length * 2];
                System.arraycopy(previous, 0, bytes, 0, i);
            }
            bytes[i] = (byte) ch;
            i++;
        }
        previous = new byte[i];
        System.arraycopy(bytes, 0, previous, 0, i);
        return previous;
    }

    /**
     * Reads up to i bytes, widening each to a char, and stops early at end of stream; an exception
     * ends the read and returns what was gathered so far.
     */
    private StringBuffer readText(int i) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            int ch;
            do {
                if ((ch = this.input.read()) == -1) {
                    break;
                }
                ServerRequestTask.bytesReceived += 1;

                stringBuffer.append((char) ch);

            }
            while (--i != 0);
        } catch (Exception ignored) {

        }

        return stringBuffer;
    }

    /**
     * Used when the marker does not match: prints up to 200 characters of the rest of the reply to
     * standard output.
     */
    private void logResponse() {
        StringBuffer text = this.readText(200);
        System.out.println(text);
    }

    /**
     * Closes the stream before its connection, ignores close failures and nulls both, so repeated
     * calls, including one from reset on another thread, do nothing further.
     */
    private void closeConnection() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (IOException ignored) {
        }
        this.input = null;
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException ignored) {
        }
        this.connection = null;
    }

    /**
     * Reads a list of maps into a new Game.savedGame and stores mode as its modeFlag; mode decides
     * which fields each entry carries. A negative count or entry status becomes result, a status
     * of 0 ends the list early, and a full list is followed by one number that is read and
     * dropped. Per entry, mode 1 reads 13 numbers plus the name bytes; other modes add team,
     * description, four cost, strength and unit triples and a bonus, 15 numbers more, and modes 2
     * and up also add reward and turns.
     */
    private void readLevelData(int mode) {
        int loaded = 0;
        int count;
        if ((count = (int) this.readNumber(0)) < 0) {
            this.result = count;
            return;
        }
        Game.savedGame = new MapList(count);
        Game.savedGame.modeFlag = mode;
        if (count > 0) {
            for (int j = 0; j < count; j++) {
                int status;
                if ((status = (int) this.readNumber(0)) == 0) {
                    // The early terminator trims size to the entries actually loaded and carries
                    // the level count; the full-list path leaves Game.levelCount as it was.
                    Game.savedGame.size = loaded;
                    this.result = 1;
                    Game.levelCount = (int) this.readNumber(0);
                    return;
                }
                if (status < 0) {
                    this.result = status;
                    return;
                }
                loaded++;
                // The value is stored one lower than sent, so a 5 from the server is kept as 4.
                Game.savedGame.sizes[j] = (int) this.readNumber(0) - 1;
                Game.savedGame.timeouts[j] = (int) this.readNumber(0);
                for (int k = 0; k < 5; k++) {
                    Game.savedGame.roles[j][k] = (byte) (int) this.readNumber(0);
                }
                Game.savedGame.ids[j] = (int) this.readNumber(0);
                Game.savedGame.tiers[j] = (byte) (int) this.readNumber(0);
                Game.savedGame.kinds[j] = (byte) (int) this.readNumber(0);
                Game.savedGame.levels[j] = (byte) (int) this.readNumber(0);
                int length = (int) this.readNumber(0);
                Game.savedGame.names[j] = new String(this.readBytes(length));
                if (mode != 1) {
                    Game.savedGame.teams[j] = (byte) (int) this.readNumber(0);
                    length = (int) this.readNumber(0);
                    Game.savedGame.descriptions[j] = new String(this.readBytes(length));
                    for (int k = 0; k < 4; k++) {
                        Game.savedGame.costs[j][k] = (int) this.readNumber(0);
                        Game.savedGame.strengths[j][k] = (int) this.readNumber(0);
                        length = (int) this.readNumber(0);
                        Game.savedGame.units[j][k] = new String(this.readBytes(length));
                    }
                    Game.savedGame.bonuses[j] = (byte) (int) this.readNumber(0);
                }
                if (mode >= 2) {
                    Game.savedGame.rewards[j] = (int) this.readNumber(0);
                    Game.savedGame.turns[j] = (int) this.readNumber(0);
                }
            }
            Game.savedGame.size = loaded;
            this.readNumber(0);
        }
        this.result = 1;
    }

    /**
     * Fills the params rows for requestType, sends them and reads that request's body into fields
     * or Game state. Rows 0 to 5 are set first; paramCount starts at 3 and each case raises it to
     * cover the rows it sends, so the srv, usr and psw rows reach the server only when a case sets
     * paramCount to 6 or more. A failed sendRequest sets result to -1, except for the check
     * request, which uses -1000.
     */
    private void buildAndSend() {
        this.endpoint = "/service.php";
        this.params[0][0] = "mgc=";
        this.params[0][1] = "19";
        this.params[1][0] = "sp0=";
        // The value joins a fixed prefix with the canvas height less 16; on a 320-pixel-high
        // canvas it is "ru,304".
        this.params[1][1] = "ru," + Integer.toString(Game.canvas.getHeight() - 16);
        // Row 2 carries the menu choice only when a menu exists and an item past the first is
        // selected; otherwise the row is not touched here.
        if ((Game.menuItems != null) && (Game.selectedIndex > 0)) {
            this.params[2][0] = "sp1=";
            this.params[2][1] =
                    Game.seedCounter + "," + Game.selectedIndex;
            this.extraArgsAdded = true;
        }
        this.paramCount = 3;
        this.params[3][0] = "srv=";
        this.params[4][0] = "usr=";
        this.params[4][1] = Game.userName;
        this.params[5][0] = "psw=";
        this.params[5][1] = Game.password;
        // The check request goes to its own endpoint, sends only rows 0 to 2 and keeps the first
        // number of the body as result.
        if (this.requestType == 1) {
            this.endpoint = "/check.php";
            if (!this.sendRequest()) {
                this.result = -1000;
                return;
            }
            this.result = (int) this.readNumber(0);
            return;
        }
        switch (this.requestType) {
            // Sends messageText to recipientName; the reply body is a single status number.
            case 17: {
                this.params[3][1] = "ma";
                this.params[6][0] = "nto=";
                this.params[6][1] = this.recipientName;
                this.params[7][0] = "msg=";
                this.params[7][1] = this.messageText;
                this.paramCount = 8;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            }
            case 16:
                this.params[3][1] = "cm";
                this.paramCount = 6;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            case 2: {
                this.params[3][1] = "lg";
                String platform;
                if ((platform = System.getProperty("microedition.platform")) == null) {
                    platform = "unknown";
                }
                this.params[6][0] = "cln=";
                // The client row joins a fixed client name with the platform property, or
                // "unknown" when the device does not set one.
                this.params[6][1] = "Strategonia 1.00ra\n" + platform;
                this.params[7][0] = "loc=";
                // The loc value combines Game.clientCode with the credential lengths: clientCode -
                // 694 + 37 per user name character + 7 per password character. With clientCode
                // 1000, a 3-letter name and a 6-letter password it is 1000 - 694 + 111 + 42 = 459.
                this.params[7][1] =
                        Integer.toString(Game.clientCode - 694 + Game.userName.length() * 37 +
                                Game.password.length() * 7);
                this.paramCount = 8;
                // A held status text goes in one more row, and paramCount grows by one to include
                // it.
                if (Game.statusText != null) {
                    this.params[8][0] = "cod=";
                    this.params[8][1] = Game.statusText;
                    this.paramCount = 9;
                }
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                // A negative result stops reading; otherwise the body carries the session id, a
                // '.'-terminated key and 12 numbers for statValues.
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                this.sessionId = (int) this.readNumber(0);
                this.sessionKey = this.readToken();
                for (int i = 0; i < 12; i++) {
                    this.statValues[i] = (int) this.readNumber(0);
                }
                break;
            }
            case 3: {
                this.params[3][1] = "rg";
                String platform;
                if ((platform = System.getProperty("microedition.platform")) == null) {
                    platform = "unknown";
                }
                this.params[6][0] = "cln=";
                this.params[6][1] = "Strategonia 1.00ra\n" + platform;
                this.paramCount = 7;
                if (Game.statusText != null) {
                    this.params[7][0] = "cod=";
                    this.params[7][1] = Game.statusText;
                    this.paramCount = 8;
                }
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                // Registration returns the same session fields as login but only 9 numbers,
                // leaving statValues slots 9 to 11 untouched.
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }

                this.sessionId = (int) this.readNumber(0);

                this.sessionKey = this.readToken();

                for (int i = 0; i < 9; i++) {
                    this.statValues[i] = (int) this.readNumber(0);
                }
                break;
            }
            // Types 4, 6, 8 and 13 differ only in the service code and in the readLevelData mode
            // they pass: 1, 0, 2 and 3.
            case 4:
                this.params[3][1] = "ml";
                this.paramCount = 6;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.readLevelData(1);
                break;
            case 5: {
                this.params[3][1] = "ng";
                this.params[6][0] = "map=";
                this.params[6][1] =
                        Integer.toString(Game.savedGame.ids[Game.savedGame.current]);
                this.params[7][0] = "nam=";
                this.params[7][1] = Game.savedGame.name;
                this.params[8][0] = "plr=";
                this.params[8][1] =
                        Integer.toString(Game.savedGame.playerCount);
                String gamePassword;
                // A missing game password is sent as an empty value rather than a null one.
                if ((gamePassword = Game.savedGame.password) == null) {
                    gamePassword = new String();
                }
                this.params[9][0] = "pas=";
                this.params[9][1] = gamePassword;
                this.paramCount = 10;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            }
            case 6:
                this.params[3][1] = "jl";
                this.paramCount = 6;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.readLevelData(0);
                break;
            case 7: {
                this.params[3][1] = "jg";
                this.params[6][0] = "map=";
                this.params[6][1] =
                        Integer.toString(Game.savedGame.ids[Game.savedGame.current]);
                this.params[7][0] = "plr=";
                this.params[7][1] =
                        Integer.toString(Game.savedGame.playerCount);
                String gamePassword;
                if ((gamePassword = Game.savedGame.password) == null) {
                    gamePassword = new String();
                }
                this.params[8][0] = "pas=";
                this.params[8][1] = gamePassword;
                this.paramCount = 9;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            }
            case 8:
                this.params[3][1] = "ch";
                this.paramCount = 6;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.readLevelData(2);
                break;
            case 9: {
                this.params[3][1] = "ln";
                int mapId = Game.savedGame.ids[Game.savedGame.current];
                this.params[6][0] = "map=";
                this.params[6][1] = Integer.toString(mapId);
                this.paramCount = 7;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                // The body starts with turn, revision and status; Game.seedState.loadFromStream
                // then reads the map data from this task's stream, so it must run before the 12345
                // trailer is checked.
                int turn = (int) this.readNumber(0);
                int revision = (int) this.readNumber(0);
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                this.result =
                        Game.seedState.loadFromStream(this, mapId, revision, turn);
                if (this.result < 0) {
                    break;
                }
                if ((int) this.readNumber(0) != 12345) {
                    this.result = -99;
                    break;
                }
                // The fetched map is recorded with Game.setEntry; a false return becomes -200,
                // while success keeps the value loadFromStream returned.
                if (!Game.setEntry(true, mapId, turn, revision, Game.savedGame.title)) {
                    this.result = -200;
                    break;
                }
                break;
            }
            case 11:
            case 28: {
                int mapId;
                if (this.requestType == 11) {
                    this.params[3][1] = "ld";
                    mapId = Game.savedGame.ids[Game.savedGame.current];
                    this.params[6][0] = "map=";
                    this.params[6][1] = Integer.toString(mapId);
                    this.paramCount = 7;
                } else {
                    this.params[3][1] = "lq";
                    // Type 28 uses the pending entry instead of the selected map and sends the low
                    // 16 bits of its flags as the turn, so flags 0x01000007 give trn=7.
                    mapId = Game.entryIds[Game.pending];
                    this.params[6][0] = "map=";
                    this.params[6][1] = Integer.toString(mapId);
                    this.params[7][0] = "trn=";
                    this.params[7][1] =
                            Integer.toString(Game.entryFlags[Game.pending] & 65535);
                    this.paramCount = 8;
                }
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                int turn;
                // A negative turn is itself the error code.
                if ((turn = (int) this.readNumber(0)) < 0) {
                    this.result = turn;
                    break;
                }
                int revision = (int) this.readNumber(0);
                int extra = 0;
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                // Status 1 means one more number follows, which is passed to loadDelta as extra;
                // other non-negative statuses leave extra at 0.
                if (this.result == 1) {
                    this.result = (int) this.readNumber(0);
                    if (this.result < 0) {
                        break;
                    }
                    extra = this.result;
                }
                // The local slot count is read before loadDelta runs and must equal one of the two
                // slot numbers the server sends afterwards, else result becomes -98.
                this.result = Game.seedState.getSlotCount(mapId);

                if (this.result < 0) {
                    break;
                }
                int slotCount = this.result;
                this.result = Game.seedState.loadDelta(this, revision, turn, extra);

                if (this.result < 0) {
                    break;
                }
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                int firstSlot = this.result;
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                int secondSlot = this.result;
                if (slotCount != firstSlot && slotCount != secondSlot) {
                    this.result = -98;
                    break;
                }
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                if (this.result != 12345) {
                    this.result = -99;
                    break;
                }
                // Only type 11 passes the saved game's title; type 28 passes null.
                String title = null;
                if (this.requestType == 11) {
                    title = Game.savedGame.title;
                }
                if (!Game.setEntry(false, mapId, turn, revision, title)) {
                    this.result = -200;
                    break;
                }
                // Success is reported as 1 here, whatever value loadDelta returned.
                this.result = 1;
                break;
            }
            case 12:
            case 29: {
                int mapId;
                if (this.requestType == 12) {
                    this.params[3][1] = "ls";
                    mapId = Game.savedGame.ids[Game.savedGame.current];
                    this.params[6][0] = "map=";
                    this.params[6][1] = Integer.toString(mapId);
                    this.paramCount = 7;
                } else {
                    this.params[3][1] = "qs";
                    mapId = Game.entryIds[Game.pending];
                    this.params[6][0] = "map=";
                    this.params[6][1] = Integer.toString(mapId);
                    this.params[7][0] = "trn=";
                    this.params[7][1] =
                            Integer.toString(Game.entryFlags[Game.pending] & 65535);
                    this.paramCount = 8;
                }
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                int turn = (int) this.readNumber(0);
                int revision = (int) this.readNumber(0);
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                // The status doubles as the length of the full state, handed to loadFullState
                // along with map, revision and turn.
                int stateLength = this.result;
                this.result =
                        Game.seedState.loadFullState(this, mapId, revision, turn, stateLength);
                if (this.result < 0) {
                    break;
                }
                if ((int) this.readNumber(0) != 12345) {
                    this.result = -99;
                    break;
                }
                String title = null;
                if (this.requestType == 12) {
                    title = Game.savedGame.title;
                }
                if (!Game.setEntry(false, mapId, turn, revision, title)) {
                    this.result = -200;
                }
                break;
            }
            case 13:
                this.params[3][1] = "cs";
                this.paramCount = 6;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.readLevelData(3);
                break;
            case 14:
                this.params[3][1] = "ms";
                this.params[6][0] = "map=";
                // statValues slot 0 holds the map id and slot 1 the recipient id for this message.
                this.params[6][1] = Integer.toString(this.statValues[0]);
                this.params[7][0] = "ito=";
                this.params[7][1] = Integer.toString(this.statValues[1]);
                this.params[8][0] = "msg=";
                this.params[8][1] = this.messageText;
                this.paramCount = 9;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            case 15: {
                this.params[3][1] = "gm";
                this.paramCount = 6;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                // The entry count is also stored in statValues slot 0; a negative count is the
                // error code, and zero means success with no entries.
                int count = (int) this.readNumber(0);
                if ((this.statValues[0] = count) < 0) {
                    this.result = count;
                    break;
                }
                if (count < 1) {
                    this.result = 1;
                    break;
                }
                this.entries = new EntryRecord[count];
                int j = 0;
                while (j < count) {
                    // Each entry starts with a positive number; zero or less stops the loop,
                    // leaves the remaining slots null and stays in result. The number after the
                    // prefix is read and dropped.
                    if ((this.result = (int) this.readNumber(0)) <= 0) {
                        break;
                    }
                    this.entries[j] = new EntryRecord();
                    EntryRecord record = this.entries[j];
                    this.readNumber(0);
                    record.name = this.readString();
                    record.url = this.readString();
                    record.tag = this.readString();
                    record.rank = (int) this.readNumber(0);
                    record.data = new String(this.readToken());
                    record.length = (int) this.readNumber(0);
                    record.text = new String(this.readBytes(record.length));
                    j++;
                }
                break;
            }
            case 18: {
                this.params[3][1] = "sp";
                int mapId = Game.savedGame.ids[Game.savedGame.current];
                this.params[6][0] = "map=";
                this.params[6][1] = Integer.toString(mapId);
                this.paramCount = 7;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            }
            case 19:
            case 26: {
                this.params[3][1] = "st";
                int mapId = Game.entryIds[Game.pending];
                this.params[6][0] = "map=";
                this.params[6][1] = Integer.toString(mapId);
                this.paramCount = 7;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                // For type 26 only, status 0 becomes 1 and any positive status becomes -2005; type
                // 19 keeps the raw status.
                if ((this.requestType == 26) && (this.result >= 0)) {
                    if (this.result == 0) {
                        this.result = 1;
                    } else {
                        this.result = -2005;
                    }
                }
                break;
            }
            case 20:
            case 21:
            case 27:
                this.params[3][1] = "ns";
                this.params[6][0] = "lng=";
                // Type 21 sends Game.strings[1] as the language, type 20 a fixed "English" and
                // type 27 "skip"; only types 20 and 21 read the notice text after a non-negative
                // status.
                if (this.requestType == 21) {
                    this.params[6][1] = Game.strings[1];
                } else if (this.requestType == 20) {
                    this.params[6][1] = "English";
                } else {
                    this.params[6][1] = "skip";
                }
                this.paramCount = 7;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                if (this.result >= 0) {
                    if (this.requestType != 27) {
                        this.notice = String.valueOf(this.readChars());
                    }
                }
                break;
            case 23:
            case 24: {
                // The page request overwrites rows 4 and 5 with the topic and page number, so no
                // user or password is sent, and paramCount 7 covers rows 0 to 6.
                this.params[3][1] = "pg";
                this.params[4][0] = "top=";
                this.params[4][1] = this.messageText;
                this.params[5][0] = "pag=";
                this.params[5][1] = Integer.toString(this.statValues[0]);
                this.params[6][0] = "lng=";
                if (this.requestType == 24) {
                    this.params[6][1] = Game.strings[1];
                } else {
                    this.params[6][1] = "English";
                }
                // Same canvas height less 16 that row 1 sends; used below to centre and
                // right-align the header items.
                int pageWidth = Game.canvas.getHeight() - 16;
                this.paramCount = 7;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }

                // Any non-negative status other than 1 is treated as a malformed page.
                if (this.result != 1) {
                    this.result = -2002;
                    break;
                }
                int hasNextPage = (int) this.readNumber(0);
                int itemCount = (int) this.readNumber(0);
                this.pageItems = null;
                this.pageTexts = null;
                if (itemCount <= 0) {
                    this.result = 1;
                    break;
                }
                int slots = itemCount;
                // Page numbers other than 0 get laid-out items with three header slots ahead of
                // the content, stored at j + 3; page 0 keeps plain texts in pageTexts, one per
                // item.
                if (this.statValues[0] != 0) {
                    slots += 3;
                    this.pageItems = new Item[slots];
                } else {
                    this.pageTexts = new String[slots];
                }
                int x = 0;
                int y = 3;
                int imageCount = 0;
                int rowHeight = 0;
                Game.imageLoader.clearUnusedIcons();
                if (this.statValues[0] != 0) {
                    // Header slot 0 gets a label when bit 2 of statValues slot 1 is set, slot 1
                    // always gets a centred image item, and slot 2 gets a right-hand label only
                    // when bit 1 is set and the server reports a next page; the content then
                    // starts 14 pixels lower.
                    this.pageItems[2] = (this.pageItems[0] = null);
                    if ((this.statValues[1] & 2) != 0) {
                        this.pageItems[0] =
                                new TextLabel(2, 3, -1, -1, true,
                                        new StringBuffer(Game.strings[645]), new StringBuffer(Game.strings[646]));
                    }

                    this.pageItems[1] =
                            new ImageItem2(pageWidth / 2 - 8, 3, -1, -1, -37, 3, new StringBuffer(Game.strings[11]));

                    if (((this.statValues[1] & 1) != 0) && (hasNextPage != 0)) {

                        this.pageItems[2] =
                                new TextLabel(pageWidth - 30, 3, -1, -1, true, new StringBuffer(Game.strings[647]),
                                        new StringBuffer(Game.strings[648]));
                    }

                    y += 14;
                }
                for (int j = 0; j < itemCount; j++) {
                    int kind;
                    // Only kinds 0 and 1 are accepted; anything else ends the loop with -2003.
                    if (((kind = (int) this.readNumber(0)) < 0) || (kind > 1)) {
                        this.result = -2003;
                        break;
                    }
                    switch (kind) {
                        case 1: {
                            // An image that fails to decode or passes the nine-image limit is
                            // dropped and its slot stays null, but its bytes have already been
                            // read, so the next item still starts at the right place.
                            int length = (int) this.readNumber(0);
                            byte[] bytes = this.readBytes(length);
                            Image image;
                            try {
                                image = Image.createImage(bytes, 0, length);
                            } catch (Exception ex) {
                                Game.showError(null, "Cannot Load Image Resource from Network "
                                        + ex.getMessage());
                                break;
                            }
                            if (imageCount >= 9) {
                                Game.showError(null, "Too many Images in Page ");
                                break;
                            }
                            // The n-th image of the page goes into icons slot 43 + n, and its item
                            // refers to it by the id -43 - n.
                            Game.imageLoader.icons[43 + imageCount] = image;
                            this.pageItems[j + 3] =
                                    new ImageItem2(x, y, -1, -1, -43 - imageCount, 0, null);
                            int height;
                            // Images sit side by side on one row: x advances by width plus 2, and
                            // rowHeight keeps the tallest height plus 4. Images 20 and 30 wide and
                            // 16 and 10 high, starting at x 0, land at x 0 and 22, leaving x at 54
                            // and rowHeight at 20.
                            if ((height = image.getHeight() + 4) > rowHeight) {
                                rowHeight = height;
                            }
                            x += image.getWidth() + 2;
                            imageCount++;
                            break;
                        }
                        case 2: {
                            int index;
                            if ((index = (int) this.readNumber(0)) >= 0 && index < imageCount) {
                                Image image = Game.imageLoader.icons[43 + index];
                                this.pageItems[j + 3] =
                                        new ImageItem2(x, y, -1, -1, -43 - index, 0, null);
                                int height;
                                if ((height = image.getHeight() + 4) > rowHeight) {
                                    rowHeight = height;
                                }
                                x += image.getWidth() + 2;
                                break;
                            }
                            this.result = -2004;
                            break;
                        }
                        default:
                            if (this.statValues[0] != 0) {
                                // Text starts below the current row; y then advances by the text's
                                // measured height less 8, rowHeight resets to 10, and x is set to
                                // the text width plus 2, where a following image will start.
                                int textY = y + rowHeight;
                                String text = String.valueOf(this.readChars());
                                this.pageItems[j + 3] =
                                        new TextItem(2, textY, -1, -1, text);

                                y = textY + (GameGraphics.measureHeightString(text) - 8);
                                rowHeight = 10;
                                x = GameGraphics.measureTextWidth(true, text) + 2;
                                break;
                            }
                            this.pageTexts[j] = String.valueOf(this.readChars());
                            break;
                    }
                }
                // A page that ended with an error keeps its negative code; otherwise result
                // becomes 1.
                if (this.result >= 0) {
                    this.result = 1;
                }
                break;
            }
            case 25: {
                this.params[3][1] = "rt";
                this.params[6][0] = "srt=";
                // statValues slots 0 and 1 supply the two query values; a non-zero slot 1 also
                // makes the reply carry nine images ahead of the records.
                this.params[6][1] = Integer.toString(this.statValues[0]);
                this.params[7][0] = "pcs=";
                this.params[7][1] = Integer.toString(this.statValues[1]);
                this.paramCount = 8;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                if (this.result < 0) {
                    break;
                }
                if (this.statValues[1] != 0) {
                    for (int i = 0; i < 9; i++) {
                        int length = (int) this.readNumber(0);
                        byte[] bytes = this.readBytes(length);
                        try {
                            Image image = Image.createImage(bytes, 0, length);
                            Game.imageLoader.icons[43 + i] = image;
                        } catch (Exception ex) {
                            Game.showError(null, "Cannot Load Image Resource from Network "
                                    + ex.getMessage());
                            // A broken image ends the request at once with -1; endpoint is cleared
                            // here because the clearing step after the switch is skipped by this
                            // return.
                            this.result = -1;
                            this.endpoint = null;
                            return;
                        }
                    }
                }
                // Records follow until a type of 0 or a negative value. Type 3 marks the record
                // flagged and then reads the same fields as type 1, type 2 has no fields and gets
                // index -1, and other types create a record with its defaults; result becomes 1
                // whatever ended the loop.
                this.pageEntries = new PageRecord[8];
                int j = 0;
                for (; ; ) {
                    if ((this.result = (int) this.readNumber(0)) < 0) {
                        break;
                    }
                    if (this.result == 0) {
                        break;
                    }
                    this.pageEntries[j] = new PageRecord();
                    PageRecord record = this.pageEntries[j];
                    switch (this.result) {
                        case 3:
                            record.flagged = true;
                        case 1:
                            // The index is stored one higher than the value sent.
                            record.index = (int) this.readNumber(0) + 1;
                            record.title = this.readString();
                            for (int k = 0; k < 3; k++) {
                                record.colors[k] = (byte) (int) this.readNumber(0);
                            }
                            for (int k = 0; k < 3; k++) {
                                record.offsets[k] = (int) this.readNumber(0);
                            }
                            record.x = (int) this.readNumber(0);
                            record.y = (int) this.readNumber(0);
                            record.width = (int) this.readNumber(0);
                            for (int k = 0; k < 3; k++) {
                                record.alphas[k] = (byte) (int) this.readNumber(0);
                            }
                            record.caption = this.readString();
                            record.hint = this.readString();
                            record.height = (int) this.readNumber(0);
                            record.flags = (int) this.readNumber(0);
                            break;
                        case 2:
                            record.index = -1;
                            break;
                    }
                    j++;
                }
                this.result = 1;
                break;
            }
            case 30:
                this.params[3][1] = "gr";
                this.params[6][0] = "nam=";
                this.params[6][1] = Game.newGameName;


                this.params[7][0] = "pas=";
                this.params[7][1] = Game.newGamePassword;


                this.params[8][0] = "fct=";
                this.params[8][1] =
                        Integer.toString(Game.newGameFaction);
                this.params[9][0] = "plr=";
                this.params[9][1] =
                        Integer.toString(Game.newGamePlayers);
                this.paramCount = 10;


                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            case 100:
            case 101:
            case 102: {
                this.params[3][1] = "sd";
                int mapId = Game.entryIds[Game.pending];
                this.params[6][0] = "map=";
                this.params[6][1] = Integer.toString(mapId);
                this.params[7][0] = "con=";
                // Types 100 to 102 send con values 0 to 2.
                this.params[7][1] =
                        Integer.toString(this.requestType - 100);
                int slotCount = BattleMap.getRecordSlotCount(mapId);

                // computeChecksumText returns the dif text and writes the crc number into the
                // holder, so both come from a single call.
                IntHolder intHolder = new IntHolder();
                StringBuffer stringBuffer = BattleMap.computeChecksumText(mapId, this.requestType - 100, slotCount, intHolder);

                this.params[8][0] = "dif=";
                this.params[8][1] = stringBuffer.toString();
                this.params[9][0] = "crc=";
                this.params[9][1] = Integer.toString(intHolder.value);
                this.paramCount = 10;
                if (!this.sendRequest()) {
                    this.result = -1;
                    break;
                }
                this.result = (int) this.readNumber(0);
                break;
            }
            // Unhandled types fail without sending anything and without clearing endpoint.
            default:
                this.result = -1;
                return;
        }
        // Clears the endpoint after each handled request.
        this.endpoint = null;
    }

    /**
     * Entry point for the worker thread. The finally block closes the connection even when
     * buildAndSend throws or a case returns with it still open, as after command 4; finished is
     * set only after a normal return.
     */
    public final void run() {
        this.extraArgsAdded = false;
        try {
            this.buildAndSend();
        } finally {
            this.closeConnection();
        }
        this.finished = true;
        // Once a request that sent the menu choice succeeds, the menu is dropped, so the next
        // request adds pol= again.
        if ((this.extraArgsAdded) && (this.result >= 0)) {
            Game.menuItems = null;
        }
    }

    /**
     * Parallel arrays with one slot per map, filled by readLevelData; size starts at the allocated
     * count and is lowered when the list ends early. current picks the slot whose id map-specific
     * requests send, while name, playerCount, password and title are inputs for creating, joining
     * and recording games.
     */
    public static class MapList {
        public int size = 0;
        public int[] ids = null;
        public byte[] kinds = null;
        public byte[] levels = null;
        public byte[] teams = null;
        public byte[] tiers = null;
        public String[] names = null;
        public String[] descriptions = null;
        public String[][] units = (String[][]) null;
        public int[][] costs;
        public int[][] strengths;
        public int[] rewards = null;
        public int[] turns = null;
        public byte[] bonuses = null;
        public int[] sizes = null;
        public int[] timeouts = null;
        public byte[][] roles = (byte[][]) null;
        public int modeFlag = 0;
        public int current = 0;
        public int playerCount = 0;
        public String name = null;
        public String title = null;
        public String password = null;

        public MapList(int count) {
            this.ids = new int[count];
            this.tiers = new byte[count];
            this.kinds = new byte[count];
            this.levels = new byte[count];
            this.teams = new byte[count];
            this.names = new String[count];
            this.descriptions = new String[count];
            this.units = new String[count][4];
            this.costs = new int[count][4];
            this.strengths = new int[count][4];
            this.rewards = new int[count];
            this.turns = new int[count];
            this.bonuses = new byte[count];
            this.sizes = new int[count];
            this.timeouts = new int[count];
            this.roles = new byte[count][5];
            this.size = count;
        }

        /**
         * Searches the first size ids from last to first and returns -1 when the id is absent;
         * with duplicates, the highest matching slot wins.
         */
        private int findIndex(int id) {
            for (int i = this.size - 1; i >= 0; --i) {
                if (this.ids[i] == id) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Scans Game's entries from last to first and returns the id of the first one that is not
         * in this list and whose 0x01000000 flag bit (16777216) matches flag, or -1 if none does.
         * With flag true, an unlisted entry with flags 0x01000007 qualifies.
         */
        public final int findFree(boolean flag) {
            for (int i = Game.entryCount - 1; i >= 0; --i) {
                if (this.findIndex(Game.entryIds[i]) == -1) {
                    boolean bool = (Game.entryFlags[i] & 16777216) != 0;
                    if ((flag && bool) || (!flag && (!bool))) {
                        return Game.entryIds[i];
                    }
                }
            }
            return -1;
        }
    }

    /**
     * One entry from request 15, filled field by field in the order the server sends them; length
     * is the byte count read into text.
     */
    public static class EntryRecord {
        public String name;
        public String url;
        public String tag;
        public int rank;
        public String data;
        public int length;
        public String text;
    }

    /**
     * One record from request 25. The constructor gives each record its own three-slot colors,
     * offsets and alphas arrays, which the reader fills by index; index stays -1 unless a type 1
     * or type 3 record sets it.
     */
    public static class PageRecord {
        public boolean flagged = false;
        public int index = -1;
        public String title;
        public byte[] colors;
        public int[] offsets;
        public int x;
        public int y;
        public int width;
        public byte[] alphas;
        public String caption = null;
        public String hint = null;
        public int height;
        public int flags;


        public PageRecord() {
            this.caption = null;
            this.title = null;
            this.colors = new byte[3];
            this.offsets = new int[3];
            this.alphas = new byte[3];
        }
    }
}
