/*
 * Part of the stand-in game server (see GameServer): one game on the one small map the server
 * builds itself, its sides and turns, and the map payloads the client's Level reads: the first
 * download (ln), the full state (ls/qs) and the delta (ld/lq). A side's upload (sd) is applied to
 * the map here and its actions are kept for the other sides' next download.
 *
 * Map payload (version 10): UINT1 version, UINT2 width, UINT2 height, UINT2 team bits, UINT1
 * heroes, UINT1 castles, UINT1 sides, UINT1 0, then 5 bytes per cell: b0 value (castle index,
 * amount, count), b1 owner in bits 0-2 and a hero in bit 7, b2 object type in bits 0-4 with 0x20
 * blocked, 0x40 object, 0x80 drawn, b3 subtype in bits 0-4 with 0x20 road, b4 terrain.
 * Tables: 4 purses of 3 values, 8 heroes of 39, 4 castles of 26.
 */
package server;

final class Match {
    static final int VERSION = 10, W = 20, H = 20, WORDS = W * H / 64 + 1;
    static final int HEROES = 8, CASTLES = 4, HERO_STATS = 39;
    /** Sent as the difficulty (ls, ld): 1 = neutral stacks grow. */
    static final int DIFFICULTY = 1;
    /** The extra number right before the payload of ln, ls and ld (the map reads none). */
    static final int EXTRA = 0;

    final int id, mask, first;
    final String name, password;
    final String[] players = new String[5];
    int round, current, lost;
    boolean finished;
    long lastMove = System.currentTimeMillis();

    private byte[] cells = new byte[W * H * 5];
    private int[][] tables = new int[4 + HEROES + CASTLES][];
    private long[][] vis = new long[5][WORDS];
    // per side: the state it last downloaded, and that state with its own last upload applied
    // (its stored copy is one of the two), and the actions it has not seen yet
    private final Copy[] base = new Copy[5], after = new Copy[5];
    private final StringBuilder[] pending = new StringBuilder[5];
    private final int[] pendingCount = new int[5];

    private static final class Copy {
        final byte[] cells;
        final int[][] tables;
        final long[] vis;

        Copy(byte[] cells, int[][] tables, long[] vis) {
            this.cells = cells.clone();
            this.tables = copy(tables);
            this.vis = vis.clone();
        }
    }

    Match(int id, String name, String password, int mask, int first, String creator) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.mask = mask;
        this.first = first;
        players[first] = creator;
        for (int s = 1; s <= 4; s++) {
            pending[s] = new StringBuilder();
        }
        build();
    }

    boolean hasSide(int s) {
        return s >= 1 && s <= 4 && (mask & 1 << s - 1) != 0;
    }

    int sideOf(String user) {
        for (int s = 1; s <= 4; s++) {
            if (user.equals(players[s])) {
                return s;
            }
        }
        return 0;
    }

    int vacant() {
        int m = 0;
        for (int s = 1; s <= 4; s++) {
            if (hasSide(s) && players[s] == null) {
                m |= 1 << s - 1;
            }
        }
        return m;
    }

    /**
     * A quadrant per side: castle, dwelling, two heroes, resources, creatures, a market, a site that gives
     * an upgrade, items (+1 to stat 0, experience, a skill), teleports.
     * The client's castle level table is empty (all 0), so Officer.computeBonus divides by zero for a
     * dwelling of the moving side's own creatures and for a castle with built levels; so that games can
     * run, the dwellings hold neutral creatures (types 0..4, faction 0, which no side refills) and the
     * castles start with no built levels (stat 5 keeps only its upper bits, as Officer clears it).
     */
    private void build() {
        for (int p = 0; p < 4; p++) {
            tables[p] = new int[] {1000, 5, 50};
        }
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                cells[(y * W + x) * 5 + 4] = (byte) ((x / 10 != y / 10 ? 8 : 0) | (x + y) & 3);
            }
        }
        for (int q = 1; q <= 4; q++) {
            int ox = q == 2 || q == 3 ? 10 : 0, oy = q == 2 || q == 4 ? 10 : 0;
            int owner = hasSide(q) ? q : 0, c = q - 1, t = q * 5;
            object(ox + 3, oy + 3, 2, c, owner, 1, 0x20 | owner);
            tables[4 + HEROES + c] = new int[] {ox + 3, oy + 3, 10, 3, 19, 65011712, 5, 2, 0, 0, 0,
                t, t + 1, t, t, t, 5, 2, 0, 0, 0, 0, 0, 0, 0, 0};
            object(ox + 6, oy + 3, 2, 5 << 2, 0, 3, c);
            object(ox + 1, oy + 6, 1, 5, 0, 4, 0);
            object(ox + 8, oy + 6, 1, 5, 0, 4, 1);
            object(ox + 5, oy + 8, 1, 4, 0, 2, c);
            object(ox + 1, oy + 8, 1, 0, 0, 6, 1);
            object(ox + 8, oy + 5, 1, 0, 0, 7, 0);
            object(ox + 2, oy + 8, 1, 10 + c, 0, 6, 0);
            object(ox + 7, oy + 5, 1, 0, 0, 7, 4);
            object(ox + 7, oy + 6, 1, 0, 0, 7, 5);
            object(ox + 6, oy + 7, 2, 0, 0, 9, c);
            object(ox + 1, oy + 1, 2, 0, 0, 9, (c + 3) % 4 + 4);
            for (int j = 0; j < 2; j++) {
                int[] v = new int[HERO_STATS];
                int x = ox + 3 + 2 * j, y = oy + 5;
                v[0] = v[1] = v[2] = v[3] = 1;
                v[6] = owner == 0 ? 0 : 1;
                v[7] = v[9] = x;
                v[8] = v[10] = y;
                v[11] = owner;
                v[13] = 15;
                for (int k = 0; k < 5; k++) {
                    v[14 + k] = k == 1 ? t + 1 : t;
                }
                v[19] = 10;
                v[20] = 5;
                tables[4 + 2 * c + j] = v;
                if (owner != 0) {
                    cells[(y * W + x) * 5 + 1] |= (byte) 0x80;
                }
            }
        }
    }

    /** An object cell; a wide one is entered from below and drawn from the cell to its right. */
    private void object(int x, int y, int width, int b0, int b1, int type, int sub) {
        int i = (y * W + x) * 5;
        cells[i] = (byte) b0;
        cells[i + 1] = (byte) b1;
        cells[i + 2] = (byte) ((width == 1 ? 0xE0 : 0x60) | type);
        cells[i + 3] = (byte) sub;
        if (width == 2) {
            cells[i + 7] = (byte) (0xA0 | type);
            cells[i + 8] = (byte) (sub & 0x1F);
        }
    }

    /** 1 + the 24-bit sum of the non-negative table values (what the client's stored game sums to). */
    static int checksum(int[][] t) {
        int sum = 0;
        for (int[] v : t) {
            for (int x : v) {
                sum = sum + Math.max(x, 0) & 0xFFFFFF;
            }
        }
        return sum + 1;
    }

    private void header(Reply r) {
        r.uint(VERSION, 1).uint(W, 2).uint(H, 2).uint(0, 2).uint(HEROES, 1).uint(CASTLES, 1)
            .uint(Integer.bitCount(mask), 1).uint(0, 1).raw(cells);
    }

    private void trailer(Reply r) {
        for (int s = 1; s <= 4; s++) {
            if (players[s] == null) {
                r.num(0);
            } else {
                r.str(players[s]).num(0);
            }
        }
    }

    private String note() {
        return "Game " + name + " (" + Integer.bitCount(mask) + " sides) on the server's map.";
    }

    private void downloaded(int side, boolean withVis) {
        base[side] = after[side] = new Copy(cells, tables, withVis ? vis[side] : new long[WORDS]);
        pending[side].setLength(0);
        pendingCount[side] = 0;
    }

    /** ln: turn, side, result, extra, header, tables as fixed-size numbers, note, names, 12345. */
    void attach(Reply r, int side) {
        r.num(round).num(side).num(1).num(EXTRA);
        header(r);
        for (int t = 0; t < tables.length; t++) {
            for (int v : tables[t]) {
                r.uint(v & (t >= 4 && t < 4 + HEROES ? 0xFFFFL : 0xFFFFFFFFL), t >= 4 && t < 4 + HEROES ? 2 : 4);
            }
        }
        r.str(note());
        trailer(r);
        r.num(12345);
        downloaded(side, false);
    }

    /** ls/qs: turn, side, difficulty, extra, header, visibility, tables, note, actions, names, 12345. */
    void snapshot(Reply r, int side) {
        r.num(round).num(side).num(DIFFICULTY).num(EXTRA);
        header(r);
        for (long w : vis[side]) {
            r.hex(w);
        }
        for (int[] v : tables) {
            for (int x : v) {
                r.hex(x);
            }
        }
        r.str(note()).hex(pendingCount[side]).raw(Reply.bytes(pending[side].toString()));
        trailer(r);
        r.num(12345);
        downloaded(side, true);
    }

    /**
     * ld/lq: every value that differs from the side's last download or from that download with its
     * own upload applied (its stored copy is one of them), then the sums of both copies.
     */
    void delta(Reply r, int side) {
        Copy b = base[side], a = after[side];
        if (b == null) {
            r.num(-98);
            return;
        }
        r.num(round).num(side).num(1).num(DIFFICULTY).num(EXTRA);
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != b.cells[i] || cells[i] != a.cells[i]) {
                r.hex(i / 5 << 15 | i % 5 << 12 | (cells[i] & 0xFF) << 4);
            }
        }
        r.hex(1);
        for (int k = 0; k < WORDS; k++) {
            for (int n = 0; n < 8; n++) {
                int now = (int) (vis[side][k] >>> 8 * n) & 0xFF;
                if (((vis[side][k] ^ b.vis[k]) >>> 8 * n & 0xFF) != 0 || ((vis[side][k] ^ a.vis[k]) >>> 8 * n & 0xFF) != 0) {
                    r.hex(k << 15 | n << 12 | now << 4);
                }
            }
        }
        r.hex(1);
        for (int t = 0; t < tables.length; t++) {
            for (int j = 0; j < tables[t].length; j++) {
                if (tables[t][j] != b.tables[t][j] || tables[t][j] != a.tables[t][j]) {
                    r.hex(j + 1).hex(tables[t][j]);
                }
            }
            r.hex(0);
        }
        r.num(pendingCount[side]).raw(Reply.bytes(pending[side].toString()));
        r.num(checksum(b.tables)).num(checksum(a.tables)).num(12345);
        downloaded(side, true);
    }

    /**
     * sd: applies the side's diff (hex words: cell bytes ... 1, visibility bytes ... 1, per table
     * (index+1, value) ... 0, action count, actions) and passes the turn on. Returns an error text or null.
     */
    String upload(int side, int[] w, int con) {
        byte[] c = cells.clone();
        int[][] t = copy(tables);
        long[] v = vis[side].clone();
        StringBuilder actions = new StringBuilder();
        int count;
        try {
            int p = 0;
            for (; w[p] != 1; p++) {
                c[(w[p] >>> 15) * 5 + (w[p] >> 12 & 7)] = (byte) (w[p] >> 4);
            }
            for (p++; w[p] != 1; p++) {
                int shift = (w[p] >> 12 & 7) * 8;
                v[w[p] >>> 15] = v[w[p] >>> 15] & ~(0xFFL << shift) | (long) (w[p] >> 4 & 0xFF) << shift;
            }
            p++;
            for (int[] table : t) {
                for (; w[p] != 0; p += 2) {
                    table[w[p] - 1] = w[p + 1];
                }
                p++;
            }
            count = w[p++];
            if (count < 0) {
                return "Damaged turn data.";
            }
            for (; p < w.length; p++) {
                actions.append(w[p]).append('.');
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "Damaged turn data.";
        }
        cells = c;
        tables = t;
        vis[side] = v;
        if (base[side] != null) {
            after[side] = new Copy(cells, tables, vis[side]);
        }
        for (int s = 1; s <= 4; s++) {
            if (s != side && hasSide(s)) {
                pending[s].append(actions);
                pendingCount[s] += count;
            }
        }
        if (con == 1) {
            finished = true;
        } else if (con == 2) {
            lost |= 1 << side - 1;
        }
        if (Integer.bitCount(mask & ~lost) < 2) {
            finished = true;
        }
        current = finished ? 0 : next(side);
        lastMove = System.currentTimeMillis();
        return null;
    }

    /** The next side still playing; the round goes up when the order passes the first side again. */
    private int next(int side) {
        for (int k = 1; k <= 4; k++) {
            int s = (side - 1 + k) % 4 + 1;
            if (hasSide(s) && (lost & 1 << s - 1) == 0) {
                if ((s - first + 4) % 4 <= (side - first + 4) % 4) {
                    round++;
                }
                return s;
            }
        }
        return 0;
    }

    private static int[][] copy(int[][] t) {
        int[][] c = new int[t.length][];
        for (int i = 0; i < t.length; i++) {
            c[i] = t[i].clone();
        }
        return c;
    }
}
