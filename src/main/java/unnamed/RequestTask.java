/*
 * Runs one HTTP GET exchange with the game server on a worker thread and parses the reply into
 * this object's public fields and into static state on Game. run() calls dispatch(), which picks a
 * path, a service code and parameters from action. execute() then builds the URL, follows host
 * redirects and handles any poll block in the response header. The typed readers (readDecimal,
 * readChars, readToken and the rest) consume the body in the exact order the server writes it.
 * reset() must run between requests, because it clears the parameter table and waits for a
 * still-running thread to end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RequestTask
implements Runnable {
    /**
     * Server script for the current request, appended after the host; dispatch sets it at the
     * start and clears it to null on most exits.
     */
    private String path;
    /**
     * Number of leading rows of params that execute turns into query pairs; rows whose name is
     * null within that range are skipped.
     */
    private int paramCount = 0;
    /**
     * Eleven name/value rows; row 0 to 5 hold the common fields set by dispatch, and rows 6 to 10
     * hold per-action fields, up to the row 10 used by action 1001.
     */
    private String[][] params = new String[11][2];
    private HttpConnection connection = null;
    private InputStream input = null;
    /**
     * Set when this request carried the stored poll answer, so run can drop the poll once the
     * server has accepted it.
     */
    private boolean pollAnswerSent;
    public Thread thread;
    /**
     * Request selector read by dispatch; execute also checks it after opening the connection and
     * gives up when it is 0.
     */
    public int action;
    public byte[] data;
    public String text;
    public int newsCount;
    public String message;
    public String target;
    /**
     * Twelve numbers filled by the login and register replies; actions 14 and 1000/1001 read their
     * first entries as request inputs.
     */
    public int[] values;
    public int resultCode;
    public int state;
    /**
     * Shared by every instance; bytesSent counts URL characters only, and bytesReceived counts
     * bytes taken from response streams by the readers here.
     */
    public static int bytesSent = 0;
    public static int bytesReceived = 0;
    /**
     * Set at the end of run, after the connection has been closed and the results stored, so
     * another thread can poll for completion.
     */
    public boolean finished;
    public StringBuffer responseText;
    public int command;
    public PlayerRecord[] records;
    public IconText widget = null;

    /**
     * One entry of the list returned by action 15, filled in wire order: id, name, region, tag,
     * rank, a dot-ended token, then a length and that many bytes of text.
     */
    public static final class PlayerRecord {
        public int id;
        public String name;
        public String region;
        public String tag;
        public int rank;
        public String token;
        public int length;
        public String text;
    }

    /**
     * Parallel arrays indexed by row, one row per game or map from a list reply; the
     * two-dimensional arrays hold four player slots per row, and settings holds five bytes per
     * row.
     */
    public static final class GameTable {
        public int count = 0;
        public int[] ids = null;
        public byte[] bitsA = null;
        public byte[] bitsB = null;
        public byte[] sideToMove = null;
        public byte[] playerCounts = null;
        public String[] mapNames = null;
        public String[] labels = null;
        public String[][] names = null;
        public int[][] userIds;
        public long[][] codes;
        public int[][] rankCodes;
        public int[] timeLeft = null;
        public int[] turns = null;
        public byte[] hasPassword = null;
        public int[] sizeCodes = null;
        public int[] moveHours = null;
        public int[] mapVersions = null;
        public byte[][] settings = null;
        public int mode = 0;
        public int current = 0;
        public int chosenSide = 0;
        public String gameName = null;
        public String currentName = null;
        public String currentPassword = null;

        /**
         * Allocates every array for size rows and sets count to size; readMapTable lowers count
         * when the server ends the list early.
         */
        GameTable(int size) {
            this.ids = new int[size];
            this.playerCounts = new byte[size];
            this.bitsA = new byte[size];
            this.bitsB = new byte[size];
            this.sideToMove = new byte[size];
            this.mapNames = new String[size];
            this.labels = new String[size];
            this.names = new String[size][4];
            this.userIds = new int[size][4];
            this.codes = new long[size][4];
            this.rankCodes = new int[size][4];
            this.timeLeft = new int[size];
            this.turns = new int[size];
            this.hasPassword = new byte[size];
            this.sizeCodes = new int[size];
            this.moveHours = new int[size];
            this.mapVersions = new int[size];
            this.settings = new byte[size][5];
            this.count = size;
        }

        /**
         * Linear search from the last row down to row 0 within count rows; returns the row holding
         * mapId, or -1.
         */
        private int indexOf(int mapId) {
            for (int idx = this.count - 1; idx >= 0; --idx) {
                if (this.ids[idx] == mapId) {
                    return idx;
                }
            }
            return -1;
        }

        // Returns the last known map id missing from this table whose 0x1000000 flag matches the argument, or -1.
        public final int findMissing(boolean flagged) {
            for (int idx = Game.recordCount - 1; idx >= 0; --idx) {
                if (this.indexOf(Game.recordIds[idx]) == -1) {
                    int hasFlag = (Game.recordFlags[idx] & 0x1000000) != 0 ? 1 : 0;
                    // Accepts an entry only when its flag state equals the argument: with flagged
                    // true the 0x1000000 bit must be set, and with false it must be clear.
                    if ((!flagged || hasFlag != 0) && (flagged || hasFlag == 0)) {
                        return Game.recordIds[idx];
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Stops any running request and returns the object to an idle, empty state ready for the next
     * action.
     */
    public final void reset() {
        if (this.thread != null && this.thread.isAlive()) {
            // Closing the stream and connection makes a worker blocked on network I/O fail, so the
            // polling loop below can end.
            this.close();
            // When option bit 0x20 is clear, the user sees an empty form while this thread sleeps
            // in 200 ms steps until the worker has finished; interrupts are ignored and the wait
            // goes on.
            if ((Game.options & 0x20) == 0) {
                ListPanel panel = Game.createEmptyForm();
                while (this.thread.isAlive()) {
                    try {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException ex) {
                        continue;
                    }
                }
                panel.close();
            }
        }
        this.thread = null;
        // Clears all 11 rows, because execute skips rows by a null name and a stale name would
        // otherwise be sent with the next action.
        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 2; ++col) {
                this.params[row][col] = null;
            }
        }
        this.newsCount = 0;
        this.data = null;
        this.text = null;
        this.responseText = null;
        this.records = null;
        // State 4 is the value every reset leaves behind.
        this.state = 4;
    }

    /**
     * values gets 12 slots to match the twelve numbers read by the login and register handlers;
     * reset runs with thread already null, so it only clears fields.
     */
    public RequestTask() {
        this.action = 0;
        this.widget = new IconText(1, 1, 10, 14, false, null, null);
        this.values = new int[12];
        this.thread = null;
        this.reset();
        this.resultCode = 0;
        this.finished = false;
    }

    /**
     * Sends the request built from path and params and reads the response header. It returns true
     * when the body is ready to read from input, and false on failure, cancellation or a terminal
     * header command. Failures close the connection; only an IOException other than an
     * interruption is shown to the user.
     */
    private boolean execute() {
        StringBuffer url = new StringBuffer();
        try {
            int again;
            // Repeats only when the header carries command 2, which replaces Game.serverHost; the
            // URL is rebuilt from scratch each pass.
            do {
                again = 0;
                url.setLength(0);
                url.append("http://").append(Game.serverHost).append(this.path);
                if (this.paramCount > 0) {
                    url.append("?");
                }
                int first = 0;
                for (int p = 0; p < this.paramCount; ++p) {
                    // first becomes 1 after the first pair is written, so "&" goes only between
                    // pairs; for example, rows mgc=26 and sp0=ru,224 give "?mgc=26&sp0=ru,224".
                    if (this.params[p][0] == null) continue;
                    if (first != 0) {
                        url.append("&");
                    }
                    first = 1;
                    url.append(Game.escapeForUrl(this.params[p][0])).append('=').append(Game.escapeForUrl(this.params[p][1]));
                }
                // While no poll is held, an empty pol parameter is added to every request.
                if (Game.pollOptions == null) {
                    if (first != 0) {
                        url.append("&");
                    }
                    url.append("pol=");
                }
                RequestTask.bytesSent += url.length();
                this.connection = (HttpConnection)Connector.open(url.toString(), 1, true);
                this.connection.setRequestMethod("GET");
                // Checked after the open call returns, so clearing action from another thread
                // abandons the request before any response is read.
                if (this.action == 0) {
                    this.close();
                    return false;
                }
                int responseCode;
                // Any status other than 200 becomes an IOException, which the handler below
                // reports through Game.showError.
                if ((responseCode = this.connection.getResponseCode()) != 200) {
                    throw new IOException(new StringBuffer().append("Response status not OK [").append(responseCode).append("]").toString());
                }
                this.input = this.connection.openInputStream();
                // every valid response starts with this magic number
                if (this.readDecimal(5) != 866206L) {
                    this.close();
                    return false;
                }
                this.responseText = null;
                // The header command decides how the rest of the stream is used: 1 and 5 leave the
                // body to the caller, 2 redirects, and 3 and 4 end the request with a message.
                this.command = (int)this.readDecimal(0);
                switch (this.command) {
                    case 5: {
                        // The skipped block has the same layout as the new one parsed below: a
                        // text, an id, an option count, a title text and then two texts per
                        // option.
                        if (Game.pollOptions != null) {
                            // skip the previously received session block
                            this.readChars();
                            this.readDecimal(0);
                            int n = (int)this.readDecimal(0);
                            this.readChars();
                            for (int i = 0; i < n; ++i) {
                                this.readChars();
                                this.readChars();
                            }
                        }
                        this.responseText = new StringBuffer().append(this.readChars());
                        Game.pollId = (int)this.readDecimal(0);
                        int n;
                        // Layout: slot 0 is the title, slots 1 to 3 are fixed strings, and each
                        // option takes the pair from slot (i+2)*2. For example, n = 2 gives a
                        // length of 8, with the options at slots 4-5 and 6-7.
                        Game.pollOptions = new String[((n = (int)this.readDecimal(0)) + 2) * 2];
                        Game.pollOptions[0] = new String(this.readChars());
                        Game.pollOptions[1] = Game.strings[473];
                        Game.pollOptions[2] = Game.strings[475];
                        Game.pollOptions[3] = Game.strings[474];
                        for (int i = 0; i < n; ++i) {
                            int idx = (i + 2) * 2;
                            Game.pollOptions[idx] = new String(this.readChars());
                            Game.pollOptions[idx + 1] = new String(this.readChars());
                        }
                        // A fresh poll starts with answer 0, and dispatch attaches an answer only
                        // when it is greater than 0.
                        Game.pollAnswer = 0;
                        break;
                    }
                    case 1: {
                        this.responseText = new StringBuffer().append(this.readChars());
                        break;
                    }
                    // Stores the two numbers in Game, keeps the text as responseText and a second
                    // text as Game.pendingMessage, then reports failure so the caller reads no
                    // body.
                    case 4: {
                        Game.phoneNumber = this.readDecimal(0);
                        Game.balance = this.readDecimal(0);
                        this.responseText = new StringBuffer().append(this.readChars());
                        Game.pendingMessage = new String(this.readChars());
                        return false;
                    }
                    // A message-only header: the text is kept for display and the request is
                    // treated as failed.
                    case 3: {
                        this.responseText = new StringBuffer().append(this.readChars());
                        this.close();
                        return false;
                    }
                    case 2: {
                        // redirect: switch to the new host and repeat the request
                        Game.serverHost = this.readText((int)this.readDecimal(0)).toString();
                        this.close();
                        again = 1;
                        break;
                    }
                }
            } while (again != 0);
            // Also reached for header commands not listed above, with the body left unread.
            return true;
        }
        catch (RuntimeException ex) {
            this.close();
            return false;
        }
        catch (InterruptedIOException ex) {
            this.close();
            return false;
        }
        catch (IOException ex) {
            this.close();
            Game.showError(null, ex);
            return false;
        }
    }

    /**
     * Reads a dot-terminated decimal number one byte at a time. A 0 limit means 100 bytes, and end
     * of stream or a read error returns -1. For example, "-42." gives -42. With limit 3, "12345"
     * gives 123 and the '4' is consumed and dropped, because the byte that exceeds the limit ends
     * the loop without being added.
     */
    public final long readDecimal(int limit) {
        int b;
        boolean negative = false;
        long value = 0L;
        int count = 0;
        if (limit == 0) {
            limit = 100;
        }
        while (true) {
            try {
                b = this.input.read();
            }
            catch (Exception ex) {
                return -1L;
            }
            ++count;
            ++RequestTask.bytesReceived;
            if (b == -1) {
                return -1L;
            }
            if (b == 46 || count > limit) break;
            // A '-' anywhere in the number marks the whole value negative and adds no digit.
            if (b == 45) {
                negative = true;
                continue;
            }
            if (b >= 48 && b <= 57) {
                b -= 48;
            }
            value = value * 10L + (long)b;
        }
        if (negative) {
            value = -value;
        }
        return value;
    }

    /**
     * Same framing as readDecimal but in base 16, with upper- or lower-case letters; for example,
     * "1f." gives 31 and "-A." gives -10.
     */
    public final long readHex(int limit) {
        int b;
        boolean negative = false;
        long value = 0L;
        int count = 0;
        if (limit == 0) {
            limit = 100;
        }
        while (true) {
            try {
                b = this.input.read();
            }
            catch (Exception ex) {
                return -1L;
            }
            ++count;
            ++RequestTask.bytesReceived;
            if (b == -1) {
                return -1L;
            }
            if (b == 46 || count > limit) break;
            if (b == 45) {
                negative = true;
                continue;
            }
            if (b >= 48 && b <= 57) {
                b -= 48;
            } else if (b >= 97 && b <= 102) {
                b -= 87;
            } else if (b >= 65 && b <= 70) {
                b -= 55;
            }
            value = value * 16L + (long)b;
        }
        if (negative) {
            value = -value;
        }
        return value;
    }

    /**
     * Reads exactly n bytes, looping because a single read may return fewer. It returns null if
     * the stream ends or a read fails, and an empty array when n is 0 or negative.
     */
    public final byte[] readBytes(int n) {
        if (n <= 0) {
            return "".getBytes();
        }
        int offset = 0;
        int remaining = n;
        byte[] buf = new byte[n];
        do {
            int read;
            try {
                read = this.input.read(buf, offset, remaining);
            }
            catch (Exception ex) {
                return null;
            }
            if (read == -1) {
                return null;
            }
            remaining -= read;
            offset += read;
            RequestTask.bytesReceived += read;
        } while (remaining != 0);
        return buf;
    }

    /**
     * A decimal length terminated by a dot, followed by that many bytes decoded with the
     * platform's default charset.
     */
    public final String readString() {
        return new String(this.readBytes((int)this.readDecimal(0)));
    }

    /**
     * Assembles n bytes little-endian: the first byte is least significant. For example, bytes
     * 0x34 0x12 with n = 2 give 0x1234.
     */
    public final long readUnsigned(int n) {
        byte[] bs = this.readBytes(n);
        long value = 0L;
        long shift = 0L;
        for (int idx = 0; idx < n; ++idx) {
            value |= (long)(bs[idx] & 0xFF) << 8 * (int)shift;
            ++shift;
        }
        return value;
    }

    // Reads a length-prefixed text whose bytes are mapped from two ranges given in a four-byte header.
    private char[] readChars() {
        int len;
        // The decimal prefix counts the four header bytes too, so a prefix of 9 means five text
        // bytes; a prefix of 4 or less yields the one-character array ".".
        if ((len = (int)this.readDecimal(0) - 4) <= 0) {
            return new char[]{'.'};
        }
        char[] cs = new char[len];
        // Bases come from characters 0 and 2 of Game.strings[0]. A byte inside the first header
        // range is shifted so firstLow maps to firstBase; for example, firstLow 192 maps byte 193
        // to firstBase+1.
        char firstBase = Game.strings[0].charAt(0);
        char secondBase = Game.strings[0].charAt(2);
        try {
            int firstLow = this.input.read();
            int firstHigh = this.input.read();
            int secondLow = this.input.read();
            int secondHigh = this.input.read();
            RequestTask.bytesReceived += 4;
            for (int k = 0; k < len; ++k) {
                int b = this.input.read();
                ++RequestTask.bytesReceived;
                // Bytes in neither range are stored unchanged; if a read throws, the remaining
                // characters stay zero and the array is still returned.
                if (b >= firstLow && b <= firstHigh) {
                    b -= firstLow - firstBase;
                } else if (b >= secondLow && b <= secondHigh) {
                    b -= secondLow - secondBase;
                }
                cs[k] = (char)b;
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        return cs;
    }

    /**
     * Collects raw bytes up to a '.' or end of stream and returns them without the terminator;
     * null only when the read throws.
     */
    private byte[] readToken() {
        int len = 0;
        byte[] buf = new byte[32];
        do {
            int b;
            try {
                b = this.input.read();
            }
            catch (Exception ex) {
                return null;
            }
            ++RequestTask.bytesReceived;
            if (b != -1 && b != 46) {
                // The buffer starts at 32 bytes and doubles when full, so the 33rd byte moves it
                // to 64.
                if (len >= buf.length) {
                    byte[] t = buf;
                    buf = new byte[len * 2];
                    System.arraycopy(t, 0, buf, 0, len);
                }
                buf[len] = (byte)b;
                ++len;
                continue;
            }
            byte[] out = new byte[len];
            System.arraycopy(buf, 0, out, 0, len);
            return out;
        } while (true);
    }

    /**
     * Reads n bytes as one character each, stopping early at end of stream or on a read error.
     * With n of 0 or less the count never reaches 0, so only end of stream stops it.
     */
    private StringBuffer readText(int n) {
        int ch;
        StringBuffer buffer = new StringBuffer();
        try {
            do {
                if ((ch = this.input.read()) == -1) {
                    return buffer;
                }
                ++RequestTask.bytesReceived;
                buffer.append((char)ch);
            } while (--n != 0);
        }
        catch (Exception ex) {
            return buffer;
        }
        return buffer;
    }

    /**
     * Closes the stream before its connection and nulls both; close errors are swallowed, so a
     * second call finds nothing to close.
     */
    private void close() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        }
        catch (IOException iOException) {
            // empty catch block
        }
        this.input = null;
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        }
        catch (IOException iOException) {
            // empty catch block
        }
        this.connection = null;
    }

    /**
     * Reads a list reply into a new Game.slots table. A negative count, or a negative row flag, is
     * stored as resultCode. A row flag of 0 ends the list early with count cut to the rows read.
     * kind picks the row layout: 1 has no players, 0 and 3 add players, and 2 and 3 add time left
     * and turns.
     */
    private void readMapTable(int kind) {
        int added = 0;
        int n;
        if ((n = (int)this.readDecimal(0)) < 0) {
            this.resultCode = n;
            return;
        }
        // Game.slots is replaced before any row is read, so an aborted read leaves a partly filled
        // table whose count is still n.
        Game.slots = new GameTable(n);
        Game.slots.mode = kind;
        if (n > 0) {
            for (int idx = 0; idx < n; ++idx) {
                int flag;
                if ((flag = (int)this.readDecimal(0)) == 0) {
                    Game.slots.count = added;
                    this.resultCode = 1;
                    return;
                }
                if (flag < 0) {
                    this.resultCode = flag;
                    return;
                }
                ++added;
                // The size code is stored one lower than sent, so a wire value of 1 becomes 0.
                Game.slots.sizeCodes[idx] = (int)this.readDecimal(0) - 1;
                Game.slots.moveHours[idx] = (int)this.readDecimal(0);
                Game.slots.mapVersions[idx] = (int)this.readDecimal(0);
                for (int k = 0; k < 5; ++k) {
                    Game.slots.settings[idx][k] = (byte)this.readDecimal(0);
                }
                Game.slots.ids[idx] = (int)this.readDecimal(0);
                Game.slots.playerCounts[idx] = (byte)this.readDecimal(0);
                Game.slots.bitsA[idx] = (byte)this.readDecimal(0);
                Game.slots.bitsB[idx] = (byte)this.readDecimal(0);
                int nameLen = (int)this.readDecimal(0);
                Game.slots.mapNames[idx] = new String(this.readBytes(nameLen));
                // Every kind except 1 carries side to move, a label, four player slots (id, code,
                // name, rank code) and a password flag.
                if (kind != 1) {
                    Game.slots.sideToMove[idx] = (byte)this.readDecimal(0);
                    int descLen = (int)this.readDecimal(0);
                    Game.slots.labels[idx] = new String(this.readBytes(descLen));
                    for (int j = 0; j < 4; ++j) {
                        Game.slots.userIds[idx][j] = (int)this.readDecimal(0);
                        Game.slots.codes[idx][j] = this.readDecimal(0);
                        int playerNameLen = (int)this.readDecimal(0);
                        Game.slots.names[idx][j] = new String(this.readBytes(playerNameLen));
                        Game.slots.rankCodes[idx][j] = (int)this.readDecimal(0);
                    }
                    Game.slots.hasPassword[idx] = (byte)this.readDecimal(0);
                }
                if (kind < 2) continue;
                Game.slots.timeLeft[idx] = (int)this.readDecimal(0);
                Game.slots.turns[idx] = (int)this.readDecimal(0);
            }
            // After a complete list, one more number follows and is read and discarded.
            Game.slots.count = added;
            this.readDecimal(0);
        }
        this.resultCode = 1;
    }

    /**
     * Builds the request for action, runs it through execute and parses the body. Results go into
     * resultCode, with negatives meaning failure: -1 for a failed exchange, -99 for a missing
     * 12345 end marker, -98 for a turn check mismatch and -200 when Game.addRecordEntry refuses.
     * Other results go into fields such as values, data, text and records, or into Game.
     */
    private void dispatch() throws Throwable {
        this.path = "/service.php";
        this.params[0][0] = "mgc";
        this.params[0][1] = "26";
        this.params[1][0] = "sp0";
        // The value is "ru," plus the canvas width minus 16, so a 240-pixel canvas sends "ru,224".
        this.params[1][1] = new StringBuffer().append("ru,").append(Integer.toString(Game.canvas.getWidth() - 16)).toString();
        // A pending poll answer goes along with any action below 1000 except the check request;
        // row 2 otherwise stays null and is skipped.
        if (Game.pollOptions != null && this.action < 1000 && this.action != 1 && Game.pollAnswer > 0) {
            this.params[2][0] = "sp1";
            this.params[2][1] = new StringBuffer().append(Game.pollId).append(",").append(Game.pollAnswer).toString();
            this.pollAnswerSent = true;
        }
        // Starting at 3 limits the check request to rows 0 to 2; every other action raises
        // paramCount to cover row 5 or beyond.
        this.paramCount = 3;
        this.params[3][0] = "srv";
        this.params[4][0] = "usr";
        this.params[4][1] = Game.userName;
        this.params[5][0] = "psw";
        this.params[5][1] = Game.password;
        // Sent to a different script without the credentials; the first number of the body is the
        // result.
        if (this.action == 1) {
            this.path = "/check.php";
            if (!this.execute()) {
                this.resultCode = -1000;
                return;
            }
            this.resultCode = (int)this.readDecimal(0);
            return;
        }
        switch (this.action) {
            case 12: 
            case 29: {
                int gameId;
                String pass;
                int resp;
                // Action 12 loads the selected row of Game.slots, and 29 loads the last record
                // entry, adding its turn from the low 16 bits of the record flags.
                if (this.action == 12) {
                    this.params[3][1] = "ls";
                    gameId = Game.slots.ids[Game.slots.current];
                    this.params[6][0] = "map";
                    this.params[6][1] = Integer.toString(gameId);
                    this.paramCount = 7;
                } else {
                    this.params[3][1] = "qs";
                    gameId = Game.recordIds[Game.lastRecordIndex];
                    this.params[6][0] = "map";
                    this.params[6][1] = Integer.toString(gameId);
                    this.params[7][0] = "trn";
                    this.params[7][1] = Integer.toString(Game.recordFlags[Game.lastRecordIndex] & 65535);
                    this.paramCount = 8;
                }
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                // Body order: turn, side, a type code, one more number, then the board data read
                // by loadFullState from this same stream, and finally the 12345 marker.
                int turn = (int)this.readDecimal(0);
                int side = (int)this.readDecimal(0);
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                int type = this.resultCode;
                resp = (int)this.readDecimal(0);
                this.resultCode = Game.board.loadFullState(this, gameId, side, turn, type, resp);
                if (this.resultCode < 0) break;
                if ((resp = (int)this.readDecimal(0)) != 12345) {
                    this.resultCode = -99;
                    break;
                }
                // Only the slot-table path passes the current name on to the record entry.
                pass = this.action == 12 ? Game.slots.currentName : null;
                if (Game.addRecordEntry(false, gameId, turn, side, pass)) break;
                this.resultCode = -200;
                break;
            }
            case 11: 
            case 28: {
                int gameId;
                // Actions 11 and 28 fetch a delta instead of a full state and apply it on top of
                // the board held in the local store.
                if (this.action == 11) {
                    this.params[3][1] = "ld";
                    gameId = Game.slots.ids[Game.slots.current];
                    this.params[6][0] = "map";
                    this.params[6][1] = Integer.toString(gameId);
                    this.paramCount = 7;
                } else {
                    this.params[3][1] = "lq";
                    gameId = Game.recordIds[Game.lastRecordIndex];
                    this.params[6][0] = "map";
                    this.params[6][1] = Integer.toString(gameId);
                    this.params[7][0] = "trn";
                    this.params[7][1] = Integer.toString(Game.recordFlags[Game.lastRecordIndex] & 65535);
                    this.paramCount = 8;
                }
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                int turn;
                if ((turn = (int)this.readDecimal(0)) < 0) {
                    this.resultCode = turn;
                    break;
                }
                int side = (int)this.readDecimal(0);
                int type = 0;
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                // A flag of 1 means an explicit type number follows; otherwise type stays 0.
                if (this.resultCode == 1) {
                    this.resultCode = (int)this.readDecimal(0);
                    if (this.resultCode < 0) break;
                    type = this.resultCode;
                }
                int resp = (int)this.readDecimal(0);
                // The stored board is loaded before the delta is read from the stream; its return
                // value is kept as the expected turn check.
                this.resultCode = Game.board.loadFromStore(gameId);
                if (this.resultCode < 0) break;
                int expected = this.resultCode;
                // Only the slot-table variant reloads the saved statistics for the selected row.
                if (this.action == 11) Game.loadSavedStats(Game.slots.current);
                this.resultCode = Game.board.loadDelta(this, side, turn, type, resp);
                if (this.resultCode < 0) break;
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                int current = this.resultCode;
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                int preview = this.resultCode;
                // The stored board must match either of the two numbers the server sends after the
                // delta; otherwise the request ends with -98.
                if (expected != current && expected != preview) {
                    this.resultCode = -98;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                if (this.resultCode != 12345) {
                    this.resultCode = -99;
                    break;
                }
                String pass = null;
                if (this.action == 11) {
                    pass = Game.slots.currentName;
                }
                if (!Game.addRecordEntry(false, gameId, turn, side, pass)) {
                    this.resultCode = -200;
                    break;
                }
                this.resultCode = 1;
                break;
            }
            case 13: {
                this.params[3][1] = "cs";
                this.paramCount = 6;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.readMapTable(3);
                break;
            }
            case 15: {
                this.params[3][1] = "gm";
                this.paramCount = 6;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                // The count is also kept in values[0]; a negative count is an error code, and 0 is
                // a success with no records.
                int count = (int)this.readDecimal(0);
                this.values[0] = count;
                if (count < 0) {
                    this.resultCode = count;
                    break;
                }
                if (count < 1) {
                    this.resultCode = 1;
                    break;
                }
                this.records = new PlayerRecord[count];
                for (int i = 0; i < count; ++i) {
                    // Each record is preceded by a positive marker; a marker of 0 or less ends the
                    // list and stays in resultCode, and later entries of records remain null.
                    if ((this.resultCode = (int)this.readDecimal(0)) <= 0) {
                        this.path = null;
                        return;
                    }
                    this.records[i] = new PlayerRecord();
                    PlayerRecord rec = this.records[i];
                    rec.id = (int)this.readDecimal(0);
                    rec.name = this.readString();
                    rec.region = this.readString();
                    rec.tag = this.readString();
                    rec.rank = (int)this.readDecimal(0);
                    rec.token = new String(this.readToken());
                    rec.length = (int)this.readDecimal(0);
                    rec.text = new String(this.readBytes(rec.length));
                }
                this.path = null;
                return;
            }
            // Login: sends a client line made of a fixed name and the platform property, plus the
            // Game.zvsCode code in row 8 when one is set. Row 7 stays null and is skipped. The
            // body gives the result, the news count, a dot-ended token in data and twelve numbers
            // in values.
            case 2: {
                this.params[3][1] = "lg";
                String prop = System.getProperty("microedition.platform");
                if (prop == null) {
                    prop = "unknown";
                }
                this.params[6][0] = "cln";
                this.params[6][1] = new StringBuffer().append("Strategonia 1.04a\n").append(prop).toString();
                this.paramCount = 7;
                if (Game.zvsCode != null) {
                    this.params[8][0] = "cod";
                    this.params[8][1] = Game.zvsCode;
                    this.paramCount = 9;
                }
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                this.newsCount = (int)this.readDecimal(0);
                this.data = this.readToken();
                for (int k = 0; k < 12; ++k) {
                    this.values[k] = (int)this.readDecimal(0);
                }
                break;
            }
            // Register: the same body as login, except that the code parameter uses row 7.
            case 3: {
                this.params[3][1] = "rg";
                String prop = System.getProperty("microedition.platform");
                if (prop == null) {
                    prop = "unknown";
                }
                this.params[6][0] = "cln";
                this.params[6][1] = new StringBuffer().append("Strategonia 1.04a\n").append(prop).toString();
                this.paramCount = 7;
                if (Game.zvsCode != null) {
                    this.params[7][0] = "cod";
                    this.params[7][1] = Game.zvsCode;
                    this.paramCount = 8;
                }
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                this.newsCount = (int)this.readDecimal(0);
                this.data = this.readToken();
                for (int k = 0; k < 12; ++k) {
                    this.values[k] = (int)this.readDecimal(0);
                }
                break;
            }
            // Creates a game from the Game.newGame fields; the reply is a single result number.
            case 30: {
                this.params[3][1] = "gr";
                this.params[6][0] = "nam";
                this.params[6][1] = Game.newGameName;
                this.params[7][0] = "pas";
                this.params[7][1] = Game.newGamePassword;
                this.params[8][0] = "fct";
                this.params[8][1] = Integer.toString(Game.newGamePlayers);
                this.params[9][0] = "plr";
                this.params[9][1] = Integer.toString(Game.newGameStarter);
                this.paramCount = 10;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            // Sends message to the recipient named in target; the reply is a single result number.
            case 17: {
                this.params[3][1] = "ma";
                this.params[6][0] = "nto";
                this.params[6][1] = this.target;
                this.params[7][0] = "msg";
                this.params[7][1] = this.message;
                this.paramCount = 8;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            // Unlike the delta loads, this reads the whole board through loadFromStream and passes
            // true as the first argument to addRecordEntry.
            case 9: {
                this.params[3][1] = "ln";
                int gameId = Game.slots.ids[Game.slots.current];
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(gameId);
                this.paramCount = 7;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                int turn = (int)this.readDecimal(0);
                int side = (int)this.readDecimal(0);
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                int saveType = (int)this.readDecimal(0);
                this.resultCode = Game.board.loadFromStream(this, gameId, side, turn, saveType);
                if (this.resultCode < 0) break;
                if ((int)this.readDecimal(0) != 12345) {
                    this.resultCode = -99;
                    break;
                }
                if (Game.addRecordEntry(true, gameId, turn, side, Game.slots.currentName)) break;
                this.resultCode = -200;
                break;
            }
            case 27: 
            case 20: 
            case 21: {
                this.params[3][1] = "ns";
                this.params[6][0] = "lng";
                // Action 21 asks for the language in Game.strings[1] and 20 for English. Action 27
                // sends "skip" and reads only the result, while the other two also read the text
                // into text.
                if (this.action == 21) {
                    this.params[6][1] = Game.strings[1];
                } else if (this.action == 20) {
                    this.params[6][1] = "English";
                } else {
                    this.params[6][1] = "skip";
                }
                this.paramCount = 7;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                if (this.resultCode < 0) break;
                if (this.action == 27) break;
                this.text = String.valueOf(this.readChars());
                break;
            }
            case 16: {
                this.params[3][1] = "cm";
                this.params[6][0] = "lid";
                // Sends the highest record id from the last list, or 0 when none was loaded; ids
                // of 0 or less never raise it above 0.
                if (this.records == null) {
                    this.params[6][1] = "0";
                } else {
                    int length = this.records.length;
                    int lastId = 0;
                    for (int j = 0; j < length; ++j) {
                        if (this.records[j].id <= lastId) continue;
                        lastId = this.records[j].id;
                    }
                    this.params[6][1] = Integer.toString(lastId);
                }
                this.paramCount = 7;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            // Dialog requests go to a separate script, with values[0] to values[2] and message as
            // arguments. Action 1001 adds target as an extra row. The body is a length-prefixed
            // block of bytes stored in data, then the result.
            case 1000: 
            case 1001: {
                this.path = "/dlgs.php";
                this.params[6][0] = "dlg";
                this.params[6][1] = Integer.toString(this.values[0]);
                this.params[7][0] = "prd";
                this.params[7][1] = Integer.toString(this.values[1]);
                this.params[8][0] = "opt";
                this.params[8][1] = Integer.toString(this.values[2]);
                this.params[9][0] = "par";
                this.params[9][1] = this.message;
                if (this.action == 1000) {
                    this.params[3][1] = "D1";
                    this.paramCount = 10;
                } else {
                    this.params[3][1] = "D2";
                    this.params[10][0] = "req";
                    this.params[10][1] = this.target;
                    this.paramCount = 11;
                }
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.data = this.readBytes((int)this.readDecimal(0));
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            // Actions 4, 8, 6 and 13 all fill Game.slots through readMapTable, using kinds 1, 2, 0
            // and 3.
            case 4: {
                this.params[3][1] = "ml";
                this.paramCount = 6;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.readMapTable(1);
                break;
            }
            case 8: {
                this.params[3][1] = "ch";
                this.paramCount = 6;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.readMapTable(2);
                break;
            }
            case 5: {
                this.params[3][1] = "ng";
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(Game.slots.ids[Game.slots.current]);
                this.params[7][0] = "nam";
                this.params[7][1] = Game.slots.gameName;
                this.params[8][0] = "plr";
                this.params[8][1] = Integer.toString(Game.slots.chosenSide);
                // A missing password is sent as an empty value, so the parameter is always
                // present.
                String pass = Game.slots.currentPassword;
                if (pass == null) {
                    pass = new String();
                }
                this.params[9][0] = "pas";
                this.params[9][1] = pass;
                this.paramCount = 10;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            case 7: {
                this.params[3][1] = "jg";
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(Game.slots.ids[Game.slots.current]);
                this.params[7][0] = "plr";
                this.params[7][1] = Integer.toString(Game.slots.chosenSide);
                String pass = Game.slots.currentPassword;
                if (pass == null) {
                    pass = new String();
                }
                this.params[8][0] = "pas";
                this.params[8][1] = pass;
                this.paramCount = 9;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            case 6: {
                this.params[3][1] = "jl";
                this.paramCount = 6;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.readMapTable(0);
                break;
            }
            // values[0] and values[1] supply the two numbers sent with message.
            case 14: {
                this.params[3][1] = "ms";
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(this.values[0]);
                this.params[7][0] = "ito";
                this.params[7][1] = Integer.toString(this.values[1]);
                this.params[8][0] = "msg";
                this.params[8][1] = this.message;
                this.paramCount = 9;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            case 18: {
                this.params[3][1] = "sp";
                int gameId = Game.slots.ids[Game.slots.current];
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(gameId);
                this.paramCount = 7;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            // For action 26 the result is remapped: 0 becomes 1 and any positive number becomes
            // -2005. Action 19 keeps the raw number, and a negative value is kept by both.
            case 19: 
            case 26: {
                this.params[3][1] = "st";
                int gameId = Game.recordIds[Game.lastRecordIndex];
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(gameId);
                this.paramCount = 7;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                if (this.action != 26 || this.resultCode < 0) break;
                if (this.resultCode == 0) {
                    this.resultCode = 1;
                    break;
                }
                this.resultCode = -2005;
                break;
            }
            case 100: 
            case 101: 
            case 102: {
                this.params[3][1] = "sd";
                int mapId = Game.recordIds[Game.lastRecordIndex];
                this.params[6][0] = "map";
                this.params[6][1] = Integer.toString(mapId);
                this.params[7][0] = "con";
                // Actions 100 to 102 send con as 0 to 2. The hash request gets action - 46 + turn,
                // so action 101 at turn 5 passes 60. The hash text goes in dif and the checksum,
                // returned through crc, goes in crc.
                this.params[7][1] = Integer.toString(this.action - 100);
                int size = Game.countSlotRecords(mapId);
                int flags = Game.recordFlags[Game.lastRecordIndex] & 65535;
                IntBox crc = new IntBox();
                StringBuffer buffer = Game.readSlotHash(mapId, this.action - 46 + flags, size, crc);
                this.params[8][0] = "dif";
                this.params[8][1] = buffer.toString();
                this.params[9][0] = "crc";
                this.params[9][1] = Integer.toString(crc.value);
                this.params[10][0] = "trn";
                this.params[10][1] = Integer.toString(flags);
                this.paramCount = 11;
                if (!this.execute()) {
                    this.resultCode = -1;
                    break;
                }
                this.resultCode = (int)this.readDecimal(0);
                break;
            }
            // Unknown actions fail without a request and return before path is cleared.
            default: {
                this.resultCode = -1;
                return;
            }
        }
        this.path = null;
    }

    /**
     * Thread entry point: any exception from dispatch is shown to the user, and the connection is
     * closed on every path before finished is set.
     */
    public final void run() {
        this.pollAnswerSent = false;
        try {
            this.dispatch();
        }
        catch (Throwable ex) {
            Game.showError(null, ex);
        }
        finally {
            this.close();
        }
        this.finished = true;
        // Once the server has accepted a request carrying the poll answer, the poll is dropped;
        // the next request then sends the empty pol parameter, and the old answer is not sent
        // again.
        if (this.pollAnswerSent && this.resultCode >= 0) {
            Game.pollOptions = null;
        }
    }
}
