package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import zvs.azvs;

public final class Level {
    private static String[] unitNames;
    private static String[] itemNames;
    private static String[] heroNames;
    private static String[] terrainNames;
    private static String[] effectNames;
    private static String[] skillNames;
    private static String[] tipNames;
    private static String[] hintNames = null;
    public static int demoMap;
    public int slot;
    public int version;
    public int width;
    public int height;
    private int bitmapWords;
    private short[][] distances;
    private static final int[][] NEIGHBOR_OFFSETS;
    private byte[] rowBuffer;
    private byte[] pathBuffer;
    public byte[] cells;
    private long[] visibilityBits;
    public boolean needsRedraw;
    public boolean showOverview;
    private int[][] tileInfo;
    public int viewX;
    public int viewY;
    private int viewCols;
    private int viewRows;
    public int currentPlayer;
    public int playerCount;
    public int difficulty;
    public int[] teamIds;
    private int teamMask;
    public int cursorX;
    public int cursorY;
    public int targetX;
    public int targetY;
    public int turn;
    private int pathEndX;
    private int pathEndY;
    private int pathLength;
    public Hero[] heroTypes;
    public Player[] units;
    public Officer[] armies;
    public Unit[] players;
    public int unitCount;
    public int armyCount;
    public int selectedUnit;
    public int selectedArmy;
    private boolean pathActive;
    private int pendingActionCount;
    private Command2 pendingHead;
    private Command2 pendingTail;
    public BattleScreen actionRunner;
    public Image minimap;
    public String mapNote;
    public String[] playerNames;
    private byte[][] playerData;
    public StringBuffer pendingMessage;

    public static void loadTextTables() throws IOException {
        unitNames = Game.loadResourceLines("/l/r.txt");
        itemNames = Game.loadResourceLines("/l/e.txt");
        heroNames = Game.loadResourceLines("/l/f.txt");
        terrainNames = Game.loadResourceLines("/l/g.txt");
        hintNames = Game.loadResourceLines("/l/i.txt");
        effectNames = Game.loadResourceLines("/l/j.txt");
        skillNames = Game.loadResourceLines("/l/k.txt");
        tipNames = Game.loadResourceLines("/l/l.txt");
    }

    public Level() {
        this.heroTypes = null;
        this.pendingMessage = null;
        this.heroTypes = new Hero[25];
        for (int i = 0; i < 25; ++i) {
            this.heroTypes[i] = new Hero(i);
        }
        this.playerNames = new String[4];
        this.playerData = new byte[4][];
        this.resetState();
        ByteKeyNode.clear();
    }

    private void writeCellBits(final int x, final int y, final long n) {
        final int mapIndex = this.cellIndex(x, y);
        this.cells[mapIndex] = (byte)(n & 0xFFL);
        this.cells[mapIndex + 1] = (byte)(n >>> 8 & 0xFFL);
        this.cells[mapIndex + 2] = (byte)(n >>> 16 & 0xFFL);
        this.cells[mapIndex + 3] = (byte)(n >>> 24 & 0xFFL);
        this.cells[mapIndex + 4] = (byte)(n >>> 32 & 0xFFL);
    }

    private void setCellSubtype(final int mapIndex, final int n) {
        this.cells[mapIndex + 3] &= 0xFFFFFFE0;
        this.cells[mapIndex + 3] |= (byte)(n & 0x1F);
    }

    public final void setCellByte(final int n, final int n2) {
        this.cells[n] = (byte)(n2 & 0xFF);
    }

    public final int getCellByte(final int n) {
        return this.cells[n] & 0xFF;
    }

    private void setCellFlag(final int mapIndex, final boolean b) {
        final int n = 1 << 3 + this.currentPlayer - 1;
        if (b) {
            this.cells[mapIndex + 1] |= (byte)n;
        }
        else {
            this.cells[mapIndex + 1] &= (byte)(~n);
        }
    }

    private boolean hasCellFlag(final int mapIndex, final boolean b) {
        final int n = b ? (this.teamMask << 3) : (1 << 3 + this.currentPlayer - 1);
        return (this.cells[mapIndex + 1] & n) != 0x0;
    }

    private long readCellBits(final int x, final int y) {
        final int mapIndex = this.cellIndex(x, y);
        return (this.cells[mapIndex] & 0xFFL) | ((long)this.cells[mapIndex + 1] << 8 & 0xFF00L) | ((long)this.cells[mapIndex + 2] << 16 & 0xFF0000L) | ((long)this.cells[mapIndex + 3] << 24 & 0xFF000000L) | ((long)this.cells[mapIndex + 4] << 32 & 0xFF00000000L);
    }

    private long readCellBitsFrom(final int x, final int y, final byte[] array) {
        final int mapIndex = this.cellIndex(x, y);
        return (array[mapIndex] & 0xFFL) | ((long)array[mapIndex + 1] << 8 & 0xFF00L) | ((long)array[mapIndex + 2] << 16 & 0xFF0000L) | ((long)array[mapIndex + 3] << 24 & 0xFF000000L) | ((long)array[mapIndex + 4] << 32 & 0xFF00000000L);
    }

    private static void requestMenu(final int n, final int n2, final int n3, final int n4) {
        final azvs midlet = Game.midlet;
        synchronized (azvs.lock) {
            midlet.state = n;
            midlet.selectedSlot = n2;
            midlet.argA = n3;
            midlet.argB = n4;
            azvs.lock.notifyAll();
        }
    }

    private void requestMenuPar(final int n, final int n2, final int n3) {
        requestMenu(n, n2, n3, 0);
    }

    private void requestMenuInd(final int n, final int n2) {
        requestMenu(n, n2, 0, 0);
    }

    private void requestMenuOnly(final int n) {
        requestMenu(n, 0, 0, 0);
    }

    public final void resetState() {
        Level.demoMap = 0;
        this.viewCols = Game.canvas.getScreenWidth() / 10;
        this.viewRows = (Game.canvas.getScreenHeight() - 7) / 10;
        this.tileInfo = null;
        this.tileInfo = new int[this.viewRows + 4][this.viewCols + 5];
        this.cursorY = 0;
        this.cursorX = 0;
        this.viewY = 0;
        this.viewX = 0;
        this.showOverview = false;
        // no hero is selected until beginTurnPlay picks one: paint reads distances for a selected hero
        this.selectedUnit = -1;
        this.pendingHead = (this.pendingTail = null);
        this.pendingActionCount = 0;
        this.cells = null;
        this.distances = null;
        this.rowBuffer = null;
        this.pathBuffer = null;
        this.visibilityBits = null;
        this.units = null;
        this.armies = null;
        this.players = null;
        this.actionRunner = null;
        this.minimap = null;
        ByteKeyNode.clear();
        this.teamIds = null;
        this.mapNote = null;
        for (int i = 0; i < 4; ++i) {
            this.playerNames[i] = null;
            this.playerData[i] = null;
        }
        Game.resources.clearExtraImages();
    }

    // Each visible screen cell gets (detection level << 12) + (strength << 4) + seen flag.
    private synchronized void updateHighlights() {
        for (int i = 0; i < this.viewRows + 1; ++i) {
            for (int j = 0; j < this.viewCols + 1; ++j) {
                int n2 = 0;
                int n3 = 0;
                int n4 = 0;
                for (ByteKeyNode state = ByteKeyNode.head; state != null; state = state.next) {
                    final int n5 = state.x - this.viewX;
                    final int n6 = state.y - this.viewY;
                    final byte keyC = state.radius;
                    if (j >= n5 - keyC && j <= n5 + keyC && i >= n6 - keyC && i <= n6 + keyC) {
                        final int n7 = (j - n5) * (j - n5) + (i - n6) * (i - n6);
                        if (n7 < keyC * keyC) {
                            final int n8 = 9 - Game.levelForXp(n7);
                            n3 = 0;
                            if (n4 < n8) {
                                n4 = n8;
                            }
                            n2 = 1;
                        }
                    }
                }
                int n9 = -1;
                while ((n9 = this.findUnitIndex(this.currentPlayer, false, n9 + 1)) >= 0) {
                    final int[] values = this.units[n9].stats.values;
                    final int n10 = values[7] - this.viewX;
                    final int n11 = values[8] - this.viewY;
                    final int attack = this.units[n9].getSightRange();
                    if (j < n10 - attack || j > n10 + attack || i < n11 - attack || i > n11 + attack) {
                        continue;
                    }
                    final int n12 = (j - n10) * (j - n10) + (i - n11) * (i - n11);
                    if (n12 < attack * attack) {
                        final int armor = this.units[n9].getDetection();
                        if (n3 < armor) {
                            n3 = armor;
                        }
                        final int n13 = armor + 11 - Game.levelForXp(n12);
                        if (n4 < n13) {
                            n4 = n13;
                        }
                        n2 = 1;
                    }
                }
                this.tileInfo[i][j] = (n3 << 12) + (n4 << 4) + n2;
            }
        }
    }

    private int getSightLevel(final int n, final int n2) {
        if (n == 0) {
            return 0;
        }
        if (this.units[n2].getDetection() - (n >> 4 & 0xFF) <= 0) {
            return (n >> 12 & 0xF) + 1;
        }
        return 0;
    }

    private static int nextPositiveInt(final Random random) {
        return random.nextInt() >>> 1;
    }

    private void advanceTurn(final int n, final int n2) {
        final Random random = new Random(n * 100 + this.currentPlayer * 10 + n2);
        for (int i = 0; i < this.height; ++i) {
            for (int j = 0; j < this.width; ++j) {
                final int cellIndex = this.cellIndex(j, i);
                final int n3 = this.cells[cellIndex + 2] & 0x1F;
                if (n3 == 3) {
                    if ((this.cells[cellIndex + 2] & 0x40) == 0x0) {
                        continue;
                    }
                    final int n4 = this.cells[cellIndex + 3] & 0x1F;
                    if (n4 / 5 != this.currentPlayer) {
                        continue;
                    }
                    final int n5 = 0xFF & this.getCellByte(cellIndex);
                    int recover;
                    if ((recover = Officer.computeBonus(n4, (n5 & 0x3) + 1, (n5 & 0xFC) >> 2, false)) < 0) {
                        recover = 0;
                    }
                    this.setCellByte(cellIndex, (recover << 2 & 0xFC) | (n5 & 0x3));
                }
                else if (n3 == 2) {
                    if (this.version >= 10 || n2 % 7 != 0 || this.difficulty == 0) {
                        continue;
                    }
                    final int cellByte = this.getCellByte(cellIndex);
                    int n6 = cellByte & 0xF;
                    switch ((cellByte & 0x30) >> 4) {
                        case 1: {
                            if (n2 % 28 != 0) {
                                continue;
                            }
                        }
                        case 2: {
                            if (n2 % 14 != 0) {
                                continue;
                            }
                        }
                        case 3: {
                            if (++n6 > 15) {
                                n6 = 15;
                            }
                            this.setCellByte(cellIndex, (cellByte & 0xF0) | n6);
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                else if (n3 == 8 || n3 == 10) {
                    // generator cells spawn a new object into a free cell next to them
                    final int n7 = this.cells[cellIndex + 1] & 0x7;
                    if ((n7 != this.currentPlayer && n7 != 0) || (n7 == 0 && this.difficulty == 0)) {
                        continue;
                    }
                    final int cellByte2 = this.getCellByte(cellIndex);
                    int n8 = 0;
                    switch ((cellByte2 & 0xC) >> 2) {
                        case 1: {
                            n8 = 5;
                            break;
                        }
                        case 2: {
                            n8 = 10;
                            break;
                        }
                        case 3: {
                            n8 = 20;
                            break;
                        }
                        default: {
                            n8 = 1;
                            break;
                        }
                    }
                    if (n2 % n8 != 0) {
                        continue;
                    }
                    int n9 = 0;
                    switch ((cellByte2 & 0x30) >> 4) {
                        case 1: {
                            n9 = 2;
                            break;
                        }
                        case 2: {
                            n9 = 5;
                            break;
                        }
                        case 3: {
                            n9 = 10;
                            break;
                        }
                        default: {
                            n9 = 0;
                            break;
                        }
                    }
                    int n10 = 0;
                    int n11 = 0;
                    int n12 = 0;
                    switch ((cellByte2 & 0xC0) >> 6) {
                        case 0: {
                            n11 = -1;
                            break;
                        }
                        case 1: {
                            n11 = 1;
                            break;
                        }
                        case 2: {
                            n12 = -1;
                            break;
                        }
                        default: {
                            n12 = 1;
                            break;
                        }
                    }
                    for (int n13 = -n9; n13 <= n9; ++n13) {
                        for (int n14 = -n9; n14 <= n9; ++n14) {
                            final int n15 = j + n12 + n14;
                            final int n16 = i + n11 + n13;
                            if (n15 >= 0 && n15 < this.width && n16 >= 0 && n16 < this.height) {
                                final int cellIndex2 = this.cellIndex(n15, n16);
                                if ((this.cells[cellIndex2 + 1] & 0x80) != 0x0 || (this.cells[cellIndex2 + 2] & 0xE0) != 0x0) {
                                    continue;
                                }
                                ++n10;
                            }
                        }
                    }
                    if (n10 < 1) {
                        continue;
                    }
                    int n17 = nextPositiveInt(random) % 10000 * n10 / 10000;
                    int n18 = 0;
                    search:
                    for (int n19 = -n9; n19 <= n9; ++n19) {
                        for (int n20 = -n9; n20 <= n9; ++n20) {
                            final int n21 = j + n12 + n20;
                            final int n22 = i + n11 + n19;
                            if (n21 >= 0 && n21 < this.width && n22 >= 0 && n22 < this.height) {
                                n18 = this.cellIndex(n21, n22);
                                if ((this.cells[n18 + 1] & 0x80) == 0x0 && (this.cells[n18 + 2] & 0xE0) == 0x0) {
                                    if (n17 == 0) {
                                        break search;
                                    }
                                    --n17;
                                }
                            }
                        }
                    }
                    if (n17 != 0) {
                        continue;
                    }
                    int n23 = this.cells[cellIndex + 3] & 0x1F;
                    this.cells[n18 + 3] &= 0xFFFFFFE0;
                    byte flags = (byte)(this.cells[n18 + 2] | 0x20 | 0x40 | 0x80);
                    int n24 = 192;
                    if (this.version > 9) {
                        n24 = 128;
                    }
                    final int n26 = cellByte2 & 0x3;
                    int n27 = 0;
                    if (n3 == 10) {
                        n24 = 0;
                        if (n23 < 20) {
                            n23 += 5;
                        }
                        else {
                            n23 += 12;
                        }
                    }
                    byte v;
                    int subtype;
                    if (n23 < 25) {
                        flags |= 0x2;
                        if (this.version < 10) {
                            switch (n26) {
                                case 0: {
                                    n27 = (nextPositiveInt(random) % 4 + 1);
                                    break;
                                }
                                case 1: {
                                    n27 = (nextPositiveInt(random) % 8 + 5);
                                    break;
                                }
                                case 2: {
                                    n27 = (nextPositiveInt(random) % 32 + 13);
                                    break;
                                }
                                default: {
                                    n27 = (nextPositiveInt(random) % 128 + 45);
                                    break;
                                }
                            }
                            v = (byte)((n24 | (Game.log2(n27) & 0xF)) & 0xFF);
                        }
                        else {
                            switch (n26) {
                                case 0: {
                                    n27 = (nextPositiveInt(random) % 4 + 1);
                                    break;
                                }
                                case 1: {
                                    n27 = (nextPositiveInt(random) % 12 + 5);
                                    break;
                                }
                                case 2: {
                                    n27 = (nextPositiveInt(random) % 36 + 17);
                                    break;
                                }
                                default: {
                                    n27 = (nextPositiveInt(random) % 76 + 53);
                                    break;
                                }
                            }
                            v = (byte)((n24 | (n27 - 1 & 0x7F)) & 0xFF);
                        }
                        subtype = n23;
                    }
                    else if (n23 < 28) {
                        flags |= 0x4;
                        subtype = n23 - 25;
                        switch (n26) {
                            case 0: {
                                n27 = (nextPositiveInt(random) % 3 + 1);
                                break;
                            }
                            case 1: {
                                n27 = (nextPositiveInt(random) % 4 + 4);
                                break;
                            }
                            case 2: {
                                n27 = (nextPositiveInt(random) % 7 + 8);
                                break;
                            }
                            default: {
                                n27 = (nextPositiveInt(random) % 10 + 15);
                                break;
                            }
                        }
                        v = (byte)n27;
                    }
                    else {
                        flags |= 0x7;
                        subtype = n23 - 28;
                        v = (byte)(n26 + 1);
                    }
                    this.cells[n18] = v;
                    this.cells[n18 + 2] = flags;
                    this.setCellSubtype(n18, subtype);
                }
            }
        }
    }

    public final void markVisibleCells() {
        for (int i = 0; i < this.height; ++i) {
            for (int j = 0; j < this.width; ++j) {
                if (this.hasCellFlag(this.cellIndex(j, i), true)) {
                    ByteKeyNode.add(j, i, 5);
                }
            }
        }
    }

    public final boolean processTurnEvents(final boolean b, final boolean b2) {
        final Unit counter = this.players[this.currentPlayer];
        boolean b3 = false;
        if (b && counter.getStat(2) < 0) {
            counter.setStat(2, 0);
        }
        for (int i = this.unitCount - 1; i >= 0; --i) {
            final int[] values = this.units[i].stats.values;
            final int n = 6;
            values[n] &= 0xFFFFFFF7;
        }
        for (int j = 0; j < this.height; ++j) {
            for (int k = 0; k < this.width; ++k) {
                final int cellIndex = this.cellIndex(k, j);
                if ((this.cells[cellIndex + 1] & 0x80) != 0x0) {
                    int n2;
                    if ((n2 = Player.heroAt(k, j)) == -1) {
                        b3 = true;
                        final byte[] cells = this.cells;
                        final int n3 = cellIndex + 1;
                        cells[n3] &= 0xFFFFFF7F;
                    }
                    else {
                        final int[] values2 = this.units[n2].stats.values;
                        final int n4 = 6;
                        values2[n4] |= 0x8;
                        if (this.getRelation(this.currentPlayer, this.units[n2].stats.values[11]) == 1) {
                            ByteKeyNode.add(k, j, this.units[n2].getSightRange());
                        }
                    }
                }
                if ((this.cells[cellIndex + 2] & 0x40) == 0x0) {
                    continue;
                }
                final int n5 = this.cells[cellIndex + 1] & 0x7;
                if (this.getRelation(this.currentPlayer, n5) == 0) {
                    continue;
                }
                switch (this.cells[cellIndex + 2] & 0x1F) {
                    case 5: {
                        ByteKeyNode.add(k, j, 3);
                        if (n5 != this.currentPlayer) {
                            continue;
                        }
                        if (!b) {
                            continue;
                        }
                        final int cellByte = this.getCellByte(cellIndex);
                        final int n6 = (this.cells[cellIndex + 3] & 0x1F) / 5;
                        int n7 = cellByte & 0xF;
                        final int n8 = (cellByte & 0xF0) >> 4;
                        int n9 = 0;
                        switch (n8) {
                            case 0: {
                                n9 = 2;
                                break;
                            }
                            case 1: {
                                n9 = 1;
                                break;
                            }
                            case 15: {
                                n9 = 20;
                                break;
                            }
                            default: {
                                n9 = n8 + 1;
                                break;
                            }
                        }
                        n7 += n9;
                        counter.addStat(n6, n9 * ((n6 == 0) ? 100 : 1));
                        if (n7 > 15) {
                            n7 = 15;
                        }
                        this.setCellByte(cellIndex, (cellByte & 0xF0) | n7);
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
        }
        for (int l = this.unitCount - 1; l >= 0; --l) {
            if ((this.units[l].stats.values[6] & 0x8) == 0x0) {
                this.units[l].leavePlay();
            }
        }
        int n11 = -1;
        while ((n11 = this.findArmyIndex(this.currentPlayer, true, n11 + 1)) != -1) {
            ByteKeyNode.add(this.armies[n11].stats.values[0], this.armies[n11].stats.values[1], 4 + this.armies[n11].getCount());
        }
        if (b3) {
            Game.showMessage(510);
            if (b2) {
                Game.showMessage(511);
                Game.showMessage(512);
                Game.request = null;
                (Game.request = new RequestTask()).values[0] = Game.savedLevelId;
                Game.request.values[1] = 16;
                Game.request.message = "Problem with Hero Position (FULL).";
                Game.runScreen(183, 14, true);
                Game.request = null;
                return false;
            }
            if (Game.confirm(513) == 1) {
                try {
                    RecordStore.deleteRecordStore(Integer.toString(this.slot * 2));
                }
                catch (RecordStoreException ex) {}
                Game.showMessage(512);
                Game.request = null;
                (Game.request = new RequestTask()).values[0] = Game.savedLevelId;
                Game.request.values[1] = 16;
                Game.request.message = "Problem with Hero Position (DIFF).";
                Game.runScreen(183, 14, true);
                Game.request = null;
                Game.showMessage(514);
                return true;
            }
        }
        return false;
    }

    public final boolean endTurnSequence(final int n, final int turn, final boolean b) {
        this.turn = turn;
        if (turn != 0) {
            this.advanceTurn(n, turn);
        }
        this.ensureVisibility();
        this.markVisibleCells();
        if (this.processTurnEvents(true, b)) {
            return true;
        }
        int nextUnitIndex = -1;
        while ((nextUnitIndex = this.nextUnitIndex(this.currentPlayer, nextUnitIndex + 1)) != -1) {
            this.units[nextUnitIndex].restoreMovement();
        }
        int nextArmyIndex = -1;
        while ((nextArmyIndex = this.nextArmyIndex(this.currentPlayer, nextArmyIndex + 1)) != -1) {
            this.armies[nextArmyIndex].runRound(this.turn);
        }
        this.players[this.currentPlayer].updateTurn(this.turn);
        return false;
    }

    public final int beginTurnPlay(final boolean b) {
        if (b) {
            Command2 actionRecord = this.pendingHead;
            if (this.pendingActionCount > 0) {
                Game.showMessage(515);
                for (int i = 0; i < this.pendingActionCount; ++i) {
                    if (actionRecord.actionType == -5) {
                        Game.showInfoNoTitle(-11000 - actionRecord.stats[0], Game.format(Game.strings[39], new int[] { actionRecord.x, actionRecord.y }));
                    }
                    else if (actionRecord.actionType == -6) {
                        Game.showInfoNoTitle(0 + actionRecord.stats[0], Game.formatArgs(Game.strings[40], new String[] { Integer.toString(actionRecord.stats[1]), Game.getRankName(actionRecord.stats[2]) }));
                    }
                    else {
                        new BattleScreen(actionRecord).announce();
                    }
                    actionRecord = actionRecord.nextAction;
                }
            }
            this.pendingHead = null;
            this.pendingTail = null;
            this.pendingActionCount = 0;
        }
        if (this.checkVictory(true)) {
            return 1;
        }
        if (this.checkPlayerAlive(false) > 0) {
            return 2;
        }
        Game.showInfoNoTitle(-43, Game.format(Game.strings[516], new int[] { this.turn, this.turn / 7 + 1, this.turn % 7 + 1 }));
        if (b && this.turn == 0 && this.version > 8 && this.mapNote != null && this.mapNote.length() > 0) {
            Game.showMessage(this.mapNote);
        }
        int unitIndex = -1;
        while ((unitIndex = this.findUnitIndex(this.currentPlayer, true, unitIndex + 1)) != -1) {
            final int n = this.units[unitIndex].stats.values[7];
            final int n2 = this.units[unitIndex].stats.values[8];
            final int cellIndex = this.cellIndex(n, n2);
            final byte[] cells = this.cells;
            final int n3 = cellIndex + 1;
            cells[n3] |= (byte)128;
            this.setVisibilityCircle(n, n2, this.units[unitIndex].getSightRange(), true, false);
        }
        for (ByteKeyNode state = ByteKeyNode.head; state != null; state = state.next) {
            this.setVisibilityCircle(state.x, state.y, state.radius, true, false);
        }
        this.distances = null;
        this.distances = new short[this.height + 2][this.width + 2];
        this.rowBuffer = null;
        this.rowBuffer = new byte[(this.width > this.height) ? this.width : this.height];
        this.pathBuffer = null;
        this.pathBuffer = new byte[100];
        this.pathEndX = -1;
        this.selectedArmy = -1;
        for (int j = 0; j < this.armyCount; ++j) {
            if (this.armies[j].getOwner() == this.currentPlayer) {
                this.selectedArmy = (byte)j;
                break;
            }
        }
        this.selectedUnit = -1;
        if (!this.cycleUnitSelection()) {
            this.centerOnSelectedArmy();
        }
        return 0;
    }

    public final int getRelation(final int n, final int n2) {
        if (n == 0 || n2 == 0) {
            return 0;
        }
        if (n == n2) {
            return 2;
        }
        if (this.teamIds[n] != 0 && this.teamIds[n] == this.teamIds[n2]) {
            return 1;
        }
        return 0;
    }

    private int findUnitIndex(int n, final boolean b, final int n2) {
        int n4 = -1;
        if (n == -1) {
            n = this.currentPlayer;
        }
        for (int i = n2; i < this.unitCount; ++i) {
            final int[] values;
            if (((values = this.units[i].stats.values)[6] & 0x1) != 0x0) {
                if ((values[6] & 0x8) != 0x0) {
                    final int n3 = values[11];
                    if (n3 == n) {
                        n4 = i;
                        break;
                    }
                    if (b && this.getRelation(n, n3) > 0) {
                        n4 = i;
                        break;
                    }
                    continue;
                }
            }
        }
        return n4;
    }

    public final int nextUnitIndex(final int n, final int n2) {
        return this.findUnitIndex(n, false, n2);
    }

    private int findArmyIndex(final int currentPlayer, final boolean b, final int n) {
        int n3 = -1;
        for (int i = n; i < this.armyCount; ++i) {
            final int owner = this.armies[i].getOwner();
            if (owner == currentPlayer) {
                n3 = i;
                break;
            }
            if (b && this.getRelation(currentPlayer, owner) > 0) {
                n3 = i;
                break;
            }
        }
        return n3;
    }

    public final int nextArmyIndex(final int n, final int n2) {
        return this.findArmyIndex(n, false, n2);
    }

    public final boolean centerOnSelectedUnit() {
        if (this.selectedUnit >= 0) {
            this.cursorX = this.units[this.selectedUnit].stats.values[7];
            this.cursorY = this.units[this.selectedUnit].stats.values[8];
            this.viewX = this.cursorX - this.viewCols / 2;
            if (this.viewX + this.viewCols > this.width) {
                this.viewX = this.width - this.viewCols;
            }
            if (this.viewX < 0) {
                this.viewX = 0;
            }
            this.viewY = this.cursorY - this.viewRows / 2;
            if (this.viewY + this.viewRows > this.height) {
                this.viewY = this.height - this.viewRows;
            }
            if (this.viewY < 0) {
                this.viewY = 0;
            }
            this.updateHighlights();
            this.computePaths(this.cursorX, this.cursorY);
            this.targetX = this.units[this.selectedUnit].stats.values[9];
            this.targetY = this.units[this.selectedUnit].stats.values[10];
            if (this.targetX == this.cursorX && this.targetY == this.cursorY) {
                this.pathActive = false;
                this.pathEndX = this.targetX;
                this.pathEndY = this.targetY;
                this.pathLength = 0;
            }
            else {
                this.pathActive = true;
            }
        }
        return true;
    }

    private boolean continuePath() {
        if (!this.pathActive) {
            return false;
        }
        if (this.targetX == this.cursorX && this.targetY == this.cursorY) {
            return false;
        }
        this.moveCursorTo(this.targetX, this.targetY);
        return true;
    }

    private boolean isAtPathTarget() {
        return this.pathActive && this.cursorX == this.targetX && this.cursorY == this.targetY;
    }

    public final boolean cycleUnitSelection() {
        int n;
        if ((n = this.nextUnitIndex(this.currentPlayer, this.selectedUnit + 1)) == -1) {
            n = this.nextUnitIndex(this.currentPlayer, 0);
        }
        if (n != -1) {
            this.selectedUnit = n;
            return this.centerOnSelectedUnit();
        }
        return false;
    }

    public final boolean centerOnSelectedArmy() {
        if (this.selectedArmy >= 0) {
            this.selectedUnit = -1;
            final int[] values = this.armies[this.selectedArmy].stats.values;
            this.moveCursorTo(values[0], values[1]);
            return true;
        }
        return false;
    }

    private boolean cycleArmySelection() {
        int n;
        if ((n = this.nextArmyIndex(this.currentPlayer, this.selectedArmy + 1)) == -1) {
            n = this.nextArmyIndex(this.currentPlayer, 0);
        }
        if (n != -1) {
            this.selectedArmy = n;
            return this.centerOnSelectedArmy();
        }
        return false;
    }

    public final void moveCursorTo(final int cursorX, final int cursorY) {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
        this.updateHighlights();
        final int viewX = this.viewX;
        final int viewY = this.viewY;
        this.viewX = this.cursorX - this.viewCols / 2;
        if (this.viewX + this.viewCols > this.width) {
            this.viewX = this.width - this.viewCols;
        }
        if (this.viewX < 0) {
            this.viewX = 0;
        }
        this.viewY = this.cursorY - this.viewRows / 2;
        if (this.viewY + this.viewRows > this.height) {
            this.viewY = this.height - this.viewRows;
        }
        if (this.viewY < 0) {
            this.viewY = 0;
        }
        if (this.viewX != viewX || this.viewY != viewY) {
            this.needsRedraw = true;
        }
    }

    private boolean jumpToNextMark() {
        ByteKeyNode next = ByteKeyNode.find(this.cursorX, this.cursorY);
        if (next != null) {
            next = next.next;
            if (next == null) {
                next = ByteKeyNode.head;
            }
        }
        else {
            next = ByteKeyNode.head;
        }
        if (next != null) {
            this.moveCursorTo(next.x, next.y);
            return true;
        }
        return false;
    }

    private int ensureVisibility() {
        int i = 0;
        for (int j = 0; j < this.height; ++j) {
            for (int k = 0; k < this.width; ++k) {
                if (this.hasCellFlag(this.cellIndex(k, j), false)) {
                    ++i;
                }
            }
        }
        int n3 = 0;
        int n2 = -1;
        while ((n2 = this.nextUnitIndex(this.currentPlayer, n2 + 1)) != -1) {
            n3 += this.units[n2].getStat(7);
        }
        if (n3 < i) {
            n3 = i - n3;
            for (int l = 0; l < this.height; ++l) {
                for (int n4 = 0; n4 < this.width; ++n4) {
                    final int cellIndex = this.cellIndex(n4, l);
                    if (this.hasCellFlag(cellIndex, false)) {
                        this.setCellFlag(cellIndex, false);
                        if (--n3 <= 0) {
                            return 0;
                        }
                    }
                }
            }
        }
        return n3 - i;
    }

    private boolean toggleVisibilityAtCursor() {
        if (this.cursorX >= 0 && this.cursorX < this.width && this.cursorY >= 0 && this.cursorY < this.height) {
            final int cellIndex = this.cellIndex(this.cursorX, this.cursorY);
            if (this.hasCellFlag(cellIndex, false)) {
                this.setCellFlag(cellIndex, false);
                return true;
            }
            if (this.ensureVisibility() > 0) {
                this.setCellFlag(cellIndex, true);
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    // Each map cell occupies five bytes of cells.
    public final int cellIndex(final int n, final int n2) {
        return (n2 * this.width + n) * 5;
    }

    public final void paint(final Graphics graphics) {
        final int n = this.width * 5;
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.updateHighlights();
        }
        final UiGraphics imageLoader = Game.resources;
        imageLoader.drawHudBar(graphics, 0, this.viewCols * 10, Game.canvas.getScreenHeight() - 7, 10);
        int n2 = this.viewX;
        if (n2 < 0) {
            n2 = 0;
        }
        int n3 = this.viewX + this.viewCols - 1;
        if (n3 >= this.width) {
            n3 = this.width - 1;
        }
        int n4 = this.viewY;
        if (n4 < 0) {
            n4 = 0;
        }
        int n5 = this.viewY + this.viewRows - 1;
        if (n5 >= this.height) {
            n5 = this.height - 1;
        }
        for (int i = n4; i <= n5; ++i) {
            for (int j = n2; j <= n3; ++j) {
                int n6 = 0;
                final int n7 = j - this.viewX;
                final int n8 = i - this.viewY;
                if (!this.isHidden(j, i)) {
                    final int n9 = this.cellIndex(j, i) + 4;
                    final int n10 = (this.cells[n9] & 0xF) >> 2;
                    if (j > 0 && n10 != (this.cells[n9 - 5] & 0xF) >> 2) {
                        n6 = 1;
                    }
                    if (i > 0 && n10 != (this.cells[n9 - n] & 0xF) >> 2) {
                        n6 |= 2;
                    }
                    if (j < this.width - 1 && n10 != (this.cells[n9 + 5] & 0xF) >> 2) {
                        n6 |= 4;
                    }
                    if (i < this.height - 1 && n10 != (this.cells[n9 + n] & 0xF) >> 2) {
                        n6 |= 8;
                    }
                    imageLoader.drawTrackWithFlags(this.cells[n9] & 0xF, n6, graphics, n7 * 10, n8 * 10);
                    int n11 = 0;
                    final int n12 = n9 - 1;
                    if ((this.cells[n12] & 0x40) != 0x0) {
                        if (j > 0 && (this.cells[n12 - 5] & 0x40) != 0x0) {
                            n11 = 8;
                        }
                        if (i > 0 && (this.cells[n12 - n] & 0x40) != 0x0) {
                            n11 |= 1;
                        }
                        if (j < this.width - 1 && (this.cells[n12 + 5] & 0x40) != 0x0) {
                            n11 |= 2;
                        }
                        if (i < this.height - 1 && (this.cells[n12 + n] & 0x40) != 0x0) {
                            n11 |= 4;
                        }
                        if (n11 != 0) {
                            imageLoader.drawRiverIcon(n11, graphics, n7 * 10, n8 * 10);
                        }
                    }
                    int n13 = 0;
                    if ((this.cells[n12] & 0x20) != 0x0) {
                        if (j > 0 && (this.cells[n12 - 5] & 0x20) != 0x0) {
                            n13 = 8;
                        }
                        if (i > 0 && (this.cells[n12 - n] & 0x20) != 0x0) {
                            n13 |= 1;
                        }
                        if (j < this.width - 1 && (this.cells[n12 + 5] & 0x20) != 0x0) {
                            n13 |= 2;
                        }
                        if (i < this.height - 1 && (this.cells[n12 + n] & 0x20) != 0x0) {
                            n13 |= 4;
                        }
                        if (n13 != 0) {
                            imageLoader.drawRodIcon(n13, graphics, n7 * 10, n8 * 10);
                        }
                    }
                }
            }
        }
        int n14 = this.viewX + this.viewCols + 5;
        if (n14 > this.width) {
            n14 = this.width;
        }
        int n15 = this.viewY + this.viewRows + 4;
        if (n15 > this.height) {
            n15 = this.height;
        }
        graphics.setClip(0, 0, this.viewCols * 10 + 1, this.viewRows * 10 + 1);
        for (int k = n4; k < n15; ++k) {
            for (int l = n2; l < n14; ++l) {
                final int n16 = l - this.viewX;
                final int n17 = k - this.viewY;
                final int n18 = this.cellIndex(l, k) + 2;
                if ((this.cells[n18] & 0x80) != 0x0) {
                    final int n19 = this.cells[n18] & 0x1F;
                    if (n19 == 0) {
                        imageLoader.drawUnit(n19, this.cells[n18 + 1] & 0x1F, (this.cells[n18 + 2] & 0xF) >> 2, this.tileInfo[n17][n16], graphics, (n16 + 1) * 10, (n17 + 1) * 10);
                    }
                }
            }
        }
        for (int n20 = n4; n20 < n15; ++n20) {
            for (int n21 = n2; n21 < n14; ++n21) {
                final int n22 = n21 - this.viewX;
                final int n23 = n20 - this.viewY;
                final int n24 = this.cellIndex(n21, n20) + 2;
                if ((this.cells[n24] & 0x80) != 0x0) {
                    final int n25 = this.cells[n24] & 0x1F;
                    if (n25 != 0) {
                        imageLoader.drawUnit(n25, this.cells[n24 + 1] & 0x1F, this.cells[n24 - 1] & 0x7, this.tileInfo[n23][n22], graphics, (n22 + 1) * 10, (n23 + 1) * 10);
                    }
                }
            }
        }
        int n26 = this.viewX + this.viewCols;
        if (n26 > this.width) {
            n26 = this.width;
        }
        int n27 = this.viewY + this.viewRows;
        if (n27 > this.height) {
            n27 = this.height;
        }
        for (int n28 = n4; n28 < n27; ++n28) {
            for (int n29 = n2; n29 < n26; ++n29) {
                final int n30 = n29 - this.viewX;
                final int n31 = n28 - this.viewY;
                if (this.isHidden(n29, n28)) {
                    graphics.drawImage(imageLoader.sprites[21], n30 * 10, n31 * 10, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.tileInfo[n31][n30] == 0) {
                    graphics.drawImage(imageLoader.sprites[22], n30 * 10, n31 * 10, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    final int n32 = this.cellIndex(n29, n28) + 1;
                    if ((this.cells[n32] & 0x80) != 0x0) {
                        final int typeAt;
                        if ((typeAt = Player.heroAt(n29, n28)) == -1) {
                            continue;
                        }
                        final int[] values = this.units[typeAt].stats.values;
                        if (this.getSightLevel(this.tileInfo[n31][n30], typeAt) > 0) {
                            final int n33 = values[11] - 1;
                            final int n34 = n30 * 10 - 5;
                            final int n35 = n31 * 10 - 5;
                            imageLoader.drawSpriteCell(values[11] - 1, graphics, n34, n35, 20, 20, 4, 17);
                            imageLoader.drawExtraImage(n33, graphics, n34, n35 + 20);
                        }
                    }
                }
            }
        }
        for (int n36 = n4; n36 < n27; ++n36) {
            for (int n37 = n2; n37 < n26; ++n37) {
                if (this.hasCellFlag(this.cellIndex(n37, n36), true)) {
                    imageLoader.drawSpriteCell(this.currentPlayer - 1, graphics, (n37 - this.viewX) * 10 - 2, (n36 - this.viewY) * 10 + 1, 14, 7, 100, 34);
                }
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        int n38 = 1;
        final int cellIndex = this.cellIndex(this.cursorX, this.cursorY);
        final int n39 = this.cells[cellIndex + 1] & 0x7;
        final int n40 = this.cells[cellIndex + 2] & 0x1F;
        final int n41 = this.cells[cellIndex + 3] & 0x1F;
        final int cellByte = this.getCellByte(cellIndex);
        final int n42 = this.tileInfo[this.cursorY - this.viewY][this.cursorX - this.viewX];
        if (this.isHidden(this.cursorX, this.cursorY)) {
            n38 = 0;
            stringBuffer = Game.format(Game.strings[517], new int[] { this.cursorX, this.cursorY });
        }
        else if ((this.cells[cellIndex + 1] & 0x80) != 0x0) {
            final int n43;
            if ((n43 = Player.heroAt(this.cursorX, this.cursorY)) != -1) {
                final int sightLevel = this.getSightLevel(n42, n43);
                if (sightLevel > 0) {
                    final Player hero = this.units[n43];
                    final int[] values2 = hero.stats.values;
                    if (this.selectedUnit == -1) {
                        if (this.getRelation(this.currentPlayer, values2[11]) == 0) {
                            n38 = 0;
                            if (sightLevel < 8) {
                                stringBuffer.append(Game.strings[518]);
                            }
                            else {
                                stringBuffer.append(hero.name);
                            }
                        }
                        else {
                            n38 = 6;
                            stringBuffer.append(Game.formatArgs(Game.strings[519], new String[] { hero.name }));
                        }
                    }
                    else if (this.getMoveCost(this.cursorX, this.cursorY) <= 0) {
                        if (this.getRelation(this.currentPlayer, values2[11]) == 0) {
                            n38 = 0;
                            if (sightLevel < 8) {
                                stringBuffer.append(Game.strings[518]);
                            }
                            else {
                                stringBuffer.append(hero.name);
                            }
                        }
                        else {
                            n38 = 6;
                            stringBuffer.append(Game.formatArgs(Game.strings[519], new String[] { hero.name }));
                        }
                    }
                    else if (this.getRelation(this.currentPlayer, values2[11]) == 0) {
                        n38 = 3;
                        stringBuffer.append(Game.strings[521]);
                        if (sightLevel < 8) {
                            stringBuffer.append(Game.strings[518]);
                        }
                        else {
                            stringBuffer.append(hero.name);
                        }
                    }
                    else if (values2[11] != this.currentPlayer) {
                        n38 = 6;
                        stringBuffer.append(Game.formatArgs(Game.strings[519], new String[] { hero.name }));
                    }
                    else if (n43 == this.selectedUnit) {
                        n38 = 6;
                        stringBuffer.append(Game.formatArgs(Game.strings[519], new String[] { hero.name }));
                    }
                    else {
                        n38 = 4;
                        stringBuffer.append(Game.strings[522]).append(hero.name);
                    }
                }
            }
        }
        else if ((this.cells[cellIndex + 2] & 0x40) != 0x0 && n42 != 0) {
            if (this.selectedUnit == -1) {
                n38 = 7;
                switch (n40) {
                    case 1: {
                        if (this.getRelation(this.currentPlayer, n39) == 0) {
                            stringBuffer.append(Game.formatArgs(Game.strings[523], new String[] { Game.getRankName(n39) }));
                            break;
                        }
                        n38 = 5;
                        stringBuffer.append(Game.formatArgs(Game.strings[519], new String[] { this.armies[cellByte].name }));
                        break;
                    }
                    case 2: {
                        stringBuffer.append(Game.strings[525]).append(Hero.nameTable[n41]);
                        break;
                    }
                    case 3: {
                        stringBuffer.append(Hero.clanTable[n41]);
                        break;
                    }
                    case 4: {
                        stringBuffer.append(Level.unitNames[n41]);
                        break;
                    }
                    case 5: {
                        stringBuffer.append(Level.terrainNames[n41]);
                        break;
                    }
                    case 6: {
                        stringBuffer.append(Level.skillNames[n41]);
                        break;
                    }
                    case 7: {
                        stringBuffer.append(Level.itemNames[n41]);
                        break;
                    }
                    case 9: {
                        stringBuffer.append(Level.effectNames[n41]);
                        break;
                    }
                }
            }
            else if (this.getMoveCost(this.cursorX, this.cursorY) < 0) {
                n38 = 7;
                switch (n40) {
                    case 1: {
                        if (this.getRelation(this.currentPlayer, n39) == 0) {
                            stringBuffer.append(Game.formatArgs(Game.strings[523], new String[] { Game.getRankName(n39) }));
                            break;
                        }
                        n38 = 5;
                        stringBuffer.append(Game.strings[526]);
                        break;
                    }
                    case 2: {
                        stringBuffer.append(Game.strings[525]).append(Hero.nameTable[n41]);
                        break;
                    }
                    case 3: {
                        stringBuffer.append(Hero.clanTable[n41]);
                        break;
                    }
                    case 4: {
                        stringBuffer.append(Level.unitNames[n41]);
                        break;
                    }
                    case 5: {
                        stringBuffer.append(Level.terrainNames[n41]);
                        break;
                    }
                    case 6: {
                        stringBuffer.append(Level.skillNames[n41]);
                        if (n41 == 0) {
                            stringBuffer.append(Game.strings[this.units[this.selectedUnit].hasVisited(this.cells[cellIndex] & 0xFF) ? 705 : 706]);
                            break;
                        }
                        break;
                    }
                    case 7: {
                        stringBuffer.append(Level.itemNames[n41]);
                        break;
                    }
                    case 9: {
                        stringBuffer.append(Level.effectNames[n41]);
                        break;
                    }
                }
            }
            else {
                n38 = 2;
                switch (n40) {
                    case 1: {
                        if (this.getRelation(this.currentPlayer, n39) == 0) {
                            n38 = 3;
                            if (n42 != 0) {
                                stringBuffer.append(Game.strings[527]);
                                break;
                            }
                            stringBuffer.append(Game.formatArgs(Game.strings[528], new String[] { Game.getRankName(n39) }));
                            break;
                        }
                        stringBuffer.append(Game.strings[529]);
                        break;
                    }
                    case 2: {
                        n38 = 3;
                        stringBuffer.append(Game.strings[532]).append(Hero.nameTable[n41]);
                        break;
                    }
                    case 3: {
                        if (n41 / 5 != this.currentPlayer) {
                            n38 = 3;
                            stringBuffer.append(Game.strings[530]).append(Hero.nameTable[n41]);
                            break;
                        }
                        stringBuffer.append(Game.strings[531]).append(Hero.clanTable[n41]);
                        break;
                    }
                    case 4: {
                        stringBuffer.append(Game.strings[533]).append(Level.unitNames[n41]);
                        break;
                    }
                    case 5: {
                        if (this.getRelation(this.currentPlayer, n41 % 5) > 0) {
                            stringBuffer.append(Game.strings[531]).append(Level.terrainNames[n41]);
                            break;
                        }
                        stringBuffer.append(Game.strings[534]).append(Level.terrainNames[n41 / 5 * 5 + this.currentPlayer]);
                        break;
                    }
                    case 6: {
                        stringBuffer.append(Level.skillNames[n41]);
                        if (n41 == 0) {
                            stringBuffer.append(Game.strings[this.units[this.selectedUnit].hasVisited(this.cells[cellIndex] & 0xFF) ? 705 : 706]);
                            break;
                        }
                        break;
                    }
                    case 7: {
                        stringBuffer.append(Game.strings[533]).append(Level.itemNames[n41]);
                        break;
                    }
                    case 9: {
                        stringBuffer.append(Game.strings[649]).append(Level.effectNames[n41]);
                        break;
                    }
                }
            }
        }
        else if ((this.cells[cellIndex + 2] & 0x20) != 0x0 && n42 != 0) {
            n38 = 0;
        }
        else {
            if (this.selectedUnit == -1) {
                n38 = 0;
            }
            else if (this.distances[this.cursorY + 1][this.cursorX + 1] <= 0) {
                n38 = 0;
            }
            else {
                n38 = 1;
            }
            final int n44 = this.cells[cellIndex + 4] & 0xF;
            stringBuffer.append(Game.formatArgs("% (%,%)", new String[] { Game.getRankName(n44), Integer.toString(this.cursorX), Integer.toString(this.cursorY) }));
        }
        if (this.selectedUnit != -1 && this.pathActive && !this.showOverview) {
            final int[] values3 = this.units[this.selectedUnit].stats.values;
            int stepX = this.targetX;
            int stepY = this.targetY;
            this.pathEndX = -1;
            this.pathEndY = -1;
            this.pathLength = 0;
            final int n45 = values3[7];
            final int n46 = values3[8];
            this.pathBuffer[0] = (byte)n45;
            this.pathBuffer[1] = (byte)n46;
            if (n45 >= this.viewX && n45 < this.viewX + this.viewCols && n46 >= this.viewY && n46 < this.viewY + this.viewRows) {
                int moveCost;
                if ((moveCost = this.distances[stepY + 1][stepX + 1]) < 0) {
                    moveCost = this.getMoveCost(this.targetX, this.targetY) + 1;
                }
                if (moveCost >= 1) {
                    values3[9] = (short)this.targetX;
                    values3[10] = (short)this.targetY;
                    final int n47 = values3[13] + 1;
                    int marker;
                    if (moveCost > n47) {
                        marker = 1;
                    }
                    else {
                        marker = 0;
                        this.pathEndX = this.targetX;
                        this.pathEndY = this.targetY;
                        this.pathLength = moveCost - 1;
                    }
                    imageLoader.drawSpriteCell(marker, graphics, (stepX - this.viewX) * 10, (stepY - this.viewY) * 10, 10, 10, 100, 32);
                    if (marker == 0) {
                        this.pathBuffer[(moveCost - 1) * 2] = (byte)this.targetX;
                        this.pathBuffer[(moveCost - 1) * 2 + 1] = (byte)this.targetY;
                    }
                    // walk back from the target along decreasing distances towards the unit
                    boolean b3 = true;
                    while (b3) {
                        b3 = false;
                        for (int n48 = 0; n48 < 8; ++n48) {
                            final int n49 = Level.NEIGHBOR_OFFSETS[n48][0];
                            final int n50 = Level.NEIGHBOR_OFFSETS[n48][1];
                            final short n51 = this.distances[stepY + n50 + 1][stepX + n49 + 1];
                            if (n51 == 1) {
                                break;
                            }
                            if (n51 == moveCost - 1) {
                                stepX += n49;
                                stepY += n50;
                                int stepMarker;
                                if (--moveCost > n47) {
                                    stepMarker = 3;
                                }
                                else {
                                    stepMarker = 2;
                                    if (this.pathEndX == -1) {
                                        this.pathEndX = stepX;
                                        this.pathEndY = stepY;
                                        this.pathLength = moveCost - 1;
                                    }
                                }
                                b3 = true;
                                if (stepX < n2 || stepY < n4 || stepX >= n26 || stepY >= n27) {
                                    break;
                                }
                                imageLoader.drawSpriteCell(stepMarker, graphics, (stepX - this.viewX) * 10, (stepY - this.viewY) * 10, 10, 10, 100, 32);
                                if (stepMarker == 2) {
                                    this.pathBuffer[(moveCost - 1) * 2] = (byte)stepX;
                                    this.pathBuffer[(moveCost - 1) * 2 + 1] = (byte)stepY;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, Game.canvas.getScreenWidth(), Game.canvas.getScreenHeight());
        if (this.showOverview) {
            final int n52 = this.width / this.viewCols + 1;
            final int n53 = this.height / this.viewRows + 1;
            final int n54 = this.cursorX / this.viewCols + 1;
            final int n55 = this.cursorY / this.viewRows + 1;
            graphics.setColor(16776960);
            graphics.drawRect(0, 0, n52, n53);
            graphics.setColor(8421504);
            graphics.fillRect(0, 0, n52, n53);
            graphics.setColor(16711680);
            graphics.drawRect(n54, n55, 0, 0);
        }
        if (this.pendingMessage != null) {
            stringBuffer = this.pendingMessage;
            this.pendingMessage = null;
        }
        UiGraphics.drawText(stringBuffer, graphics, 10, Game.canvas.getScreenHeight() - 7, 0);
        imageLoader.drawSpriteCell(n38, graphics, (this.cursorX - this.viewX) * 10 - 5, (this.cursorY - this.viewY) * 10 - 5, 19, 20, 4, 33);
    }

    public final boolean activateCursor() {
        boolean b = true;
        if (this.selectedUnit != -1 && this.targetX == this.cursorX && this.targetY == this.cursorY) {
            final int[] values;
            if ((values = this.units[this.selectedUnit].stats.values)[7] == this.cursorX && values[8] == this.cursorY) {
                final int cellIndex = this.cellIndex(this.cursorX, this.cursorY);
                if ((this.cells[cellIndex + 2] & 0x40) != 0x0) {
                    switch (this.cells[cellIndex + 2] & 0x1F) {
                        case 3:
                        case 5:
                        case 6:
                        case 9: {
                            this.executeMove(this.selectedUnit);
                            this.pathActive = false;
                            return true;
                        }
                        default:
                            break;
                    }
                }
                b = false;
                this.requestMenuPar(4, this.selectedUnit, 11);
            }
            else if (!this.pathActive) {
                this.pathActive = true;
            }
            else {
                this.executeMove(this.selectedUnit);
                this.pathActive = false;
            }
        }
        else {
            final int cellIndex2 = this.cellIndex(this.cursorX, this.cursorY);
            final int n = this.cells[cellIndex2 + 2] & 0x1F;
            if (this.selectedUnit != -1) {
                if (n > 1 && n != 8 && n != 10 && this.getMoveCost(this.cursorX, this.cursorY) < 0) {
                    this.openCellInfo();
                    return false;
                }
                this.targetX = this.cursorX;
                this.targetY = this.cursorY;
                this.pathActive = true;
            }
            else if (n > 0) {
                this.openCellInfo();
                return false;
            }
        }
        return b;
    }

    private boolean recenterView() {
        if (this.viewX == this.cursorX - this.viewCols / 2 && this.viewY == this.cursorY - this.viewRows / 2) {
            return false;
        }
        this.moveCursorTo(this.cursorX, this.cursorY);
        return true;
    }

    private void moveCursor(final int n) {
        switch (n) {
            case Canvas.UP: {
                if (this.showOverview) {
                    this.viewY -= this.viewRows;
                    if (this.viewY < 0) {
                        this.viewY = 0;
                    }
                    this.cursorY -= this.viewRows;
                    if (this.cursorY < 0) {
                        this.cursorY = this.viewRows / 2;
                    }
                    break;
                }
                if (this.cursorY <= this.viewY) {
                    --this.viewY;
                    if (this.viewY < 0) {
                        this.viewY = 0;
                    }
                    this.cursorY = this.viewY;
                    break;
                }
                --this.cursorY;
                break;
            }
            case Canvas.LEFT: {
                if (this.showOverview) {
                    this.viewX -= this.viewCols;
                    if (this.viewX < 0) {
                        this.viewX = 0;
                    }
                    this.cursorX -= this.viewCols;
                    if (this.cursorX < 0) {
                        this.cursorX = this.viewCols / 2;
                    }
                    break;
                }
                if (this.cursorX <= this.viewX) {
                    --this.viewX;
                    if (this.viewX < 0) {
                        this.viewX = 0;
                    }
                    this.cursorX = this.viewX;
                    break;
                }
                --this.cursorX;
                break;
            }
            case Canvas.RIGHT: {
                if (this.showOverview) {
                    this.viewX += this.viewCols;
                    if (this.viewX + this.viewCols > this.width) {
                        this.viewX = this.width - this.viewCols;
                    }
                    this.cursorX += this.viewCols;
                    if (this.cursorX + this.viewCols > this.width) {
                        this.cursorX = this.width - this.viewCols / 2;
                    }
                    break;
                }
                if (this.cursorX >= this.viewX + this.viewCols - 1) {
                    ++this.viewX;
                    if (this.viewX + this.viewCols > this.width) {
                        this.viewX = this.width - this.viewCols;
                    }
                    this.cursorX = this.viewX + this.viewCols - 1;
                }
                else {
                    ++this.cursorX;
                }
                if (this.cursorX >= this.width) {
                    this.cursorX = this.width - 1;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                if (this.showOverview) {
                    this.viewY += this.viewRows;
                    if (this.viewY + this.viewRows > this.height) {
                        this.viewY = this.height - this.viewRows;
                    }
                    this.cursorY += this.viewRows;
                    if (this.cursorY + this.viewRows > this.height) {
                        this.cursorY = this.height - this.viewRows / 2;
                    }
                    break;
                }
                if (this.cursorY >= this.viewY + this.viewRows - 1) {
                    ++this.viewY;
                    if (this.viewY + this.viewRows > this.height) {
                        this.viewY = this.height - this.viewRows;
                    }
                    this.cursorY = this.viewY + this.viewRows - 1;
                }
                else {
                    ++this.cursorY;
                }
                if (this.cursorY >= this.height) {
                    this.cursorY = this.height - 1;
                    break;
                }
                break;
            }
        }
    }

    private void openCellInfo() {
        if (this.cursorX < 0 || this.cursorX >= this.width) {
            return;
        }
        if (this.cursorY < 0 || this.cursorY >= this.height) {
            return;
        }
        if (this.isHidden(this.cursorX, this.cursorY)) {
            return;
        }
        final int n = this.tileInfo[this.cursorY - this.viewY][this.cursorX - this.viewX];
        final int cellIndex = this.cellIndex(this.cursorX, this.cursorY);
        final int n2 = this.cells[cellIndex] & 0xFF;
        int n11 = 0;
        final int n5 = this.cells[cellIndex + 2] & 0x1F;
        if (n5 == 1) {
            final Officer army = this.armies[n2];
            if (n == 0) {
                return;
            }
            int n8;
            if (this.getRelation(this.currentPlayer, army.getOwner()) > 0) {
                n8 = 12;
            }
            else {
                n8 = ((n >> 12 & 0xF) + 1);
            }
            if (n8 <= 0) {
                return;
            }
            this.requestMenuPar(5, n2, n8 - 1);
            return;
        }
        unitCheck: {
            if ((this.cells[cellIndex + 1] & 0x80) != 0x0) {
                final int n9;
                if ((n9 = Player.heroAt(this.cursorX, this.cursorY)) != -1) {
                    final int[] values = this.units[n9].stats.values;
                    if (n != 0) {
                        int sightLevel;
                        if (this.getRelation(this.currentPlayer, values[11]) > 0) {
                            if (n5 != 0 && n5 != 8 && n5 != 10) {
                                break unitCheck;
                            }
                            sightLevel = 12;
                        }
                        else {
                            sightLevel = this.getSightLevel(n, n9);
                        }
                        if (sightLevel > 0) {
                            this.requestMenuPar(4, n9, sightLevel - 1);
                            return;
                        }
                    }
                }
            }
        }
        if ((this.cells[cellIndex + 2] & 0x40) == 0x0) {
            return;
        }
        final int n10 = this.cells[cellIndex + 3] & 0x1F;
        StringBuffer format;
        switch (n5) {
            case 2: {
                if (n == 0) {
                    return;
                }
                int n12;
                int n13;
                if (this.version < 10) {
                    n12 = 1;
                    for (int i = n2 & 0xF; i > 0; --i) {
                        n12 *= 2;
                    }
                    n13 = (n2 & 0xC0) >> 6;
                    if (n10 / 5 != this.currentPlayer) {
                        n13 = 1;
                    }
                }
                else {
                    n12 = (n2 & 0x7F) + 1;
                    n13 = 0;
                    if ((n2 & 0x80) != 0x0) {
                        n13 = 1;
                    }
                    else if (n10 / 5 != this.currentPlayer) {
                        n13 = 1;
                    }
                }
                format = new StringBuffer(Game.strings[554]).append(Hero.nameTable[n10]).append(new StringBuffer().append(Game.strings[555]).append(n12).toString());
                if (n13 > 0) {
                    format.append(Game.strings[556]);
                }
                else {
                    format.append(Game.strings[557]);
                }
                n11 = -2000 - n10;
                break;
            }
            case 3: {
                format = new StringBuffer("\u0001").append(Hero.clanTable[n10]).append(Game.strings[546]).append(Hero.nameTable[n10]);
                final int n14 = (n2 & 0xFC) >> 2;
                final int n15 = n2 & 0x3;
                n11 = -10000 - (n10 - 5);
                if (n10 / 5 == this.currentPlayer) {
                    format.append(new StringBuffer().append(Game.strings[547]).append(Level.hintNames[n15]).toString());
                    if (n != 0) {
                        format.append(new StringBuffer().append(Game.strings[548]).append(n14).append(Game.strings[549]).toString());
                        break;
                    }
                    if (n14 > 0) {
                        format.append(Game.strings[550]);
                        break;
                    }
                    format.append(Game.strings[551]);
                    break;
                }
                if (n != 0) {
                    if (n14 > 0) {
                        format.append(Game.strings[552]);
                        break;
                    }
                    format.append(Game.strings[553]);
                }
                break;
            }
            case 4: {
                if (n == 0) {
                    return;
                }
                int n16 = n2;
                if (n10 == 0) {
                    n16 *= 100;
                }
                format = Game.formatArgs(Game.strings[535], new String[] { Level.unitNames[n10], Integer.toString(n16) });
                n11 = 0 + n10;
                break;
            }
            case 5: {
                int n17 = n2 & 0xF;
                final int n18 = (n2 & 0xF0) >> 4;
                final int n20 = n10 / 5;
                int n19 = 15;
                int n21;
                switch (n18) {
                    case 0: {
                        n21 = 2;
                        break;
                    }
                    case 1: {
                        n21 = 1;
                        break;
                    }
                    case 15: {
                        n21 = 20;
                        break;
                    }
                    default: {
                        n21 = n18 + 1;
                        break;
                    }
                }
                if (n20 == 0) {
                    n21 *= 100;
                    n17 *= 100;
                    n19 = 1500;
                }
                String s;
                String s2;
                if ((n & 0x1) != 0x0) {
                    n11 = -11000 - n10;
                    s = Level.terrainNames[n10];
                    s2 = Integer.toString(n17);
                }
                else {
                    s = Level.terrainNames[n10 / 5 * 5];
                    s2 = Game.strings[537];
                }
                format = Game.formatArgs(Game.strings[536], new String[] { s, Integer.toString(n21), Level.unitNames[n20], s2, Integer.toString(n19) });
                break;
            }
            case 6: {
                format = new StringBuffer(Level.skillNames[n10]);
                if (n10 == 0 && this.selectedUnit >= 0) {
                    format.append("\n\n").append(Game.strings[this.units[this.selectedUnit].hasVisited(this.cells[cellIndex] & 0xFF) ? 705 : 706]);
                }
                format.append(Level.tipNames[n10]);
                n11 = 3 + n10;
                break;
            }
            case 7: {
                if (n == 0) {
                    return;
                }
                format = new StringBuffer(Level.itemNames[n10]).append("\u0001\n").append(Level.heroNames[n10]);
                n11 = -9000 - n10;
                break;
            }
            case 9: {
                if (n10 > 3) {
                    format = new StringBuffer(Game.strings[683]).append(Level.effectNames[n10]).append(Game.strings[684]);
                }
                else {
                    format = new StringBuffer(Game.strings[685]).append(Level.effectNames[n10]).append(Game.strings[686]);
                }
                n11 = -12000 - n10;
                break;
            }
            default: {
                return;
            }
        }
        ResourceLoader.show(n11, format);
    }

    private int getMoveCost(final int n, final int n2) {
        short n3 = 9999;
        int n4 = 9999;
        final int cellIndex = this.cellIndex(n, n2);
        if ((this.cells[cellIndex + 1] & 0x80) != 0x0) {
            final int typeAt;
            if ((typeAt = Player.heroAt(n, n2)) == -1) {
                return -1;
            }
            final int relation;
            if ((relation = this.getRelation(this.currentPlayer, this.units[typeAt].stats.values[11])) == 1) {
                return -1;
            }
            n4 = 999;
        }
        else if ((this.cells[cellIndex + 2] & 0x40) != 0x0) {
            n4 = (this.cells[cellIndex + 2] & 0x1F);
        }
        else {
            n4 = 1999;
        }
        switch (n4) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 9: {
                if (n4 == 1) {
                    final int n5 = this.cells[cellIndex + 1] & 0x7;
                    if (this.getRelation(this.currentPlayer, n5) == 1) {
                        return -1;
                    }
                }
                if (n2 < this.height - 1) {
                    final int n6 = n + 1;
                    final int n7 = n2 + 2;
                    final short n8;
                    if ((n8 = this.distances[n7][n6 - 1]) > 0 && n8 < 9999) {
                        n3 = n8;
                    }
                    final short n9;
                    if ((n9 = this.distances[n7][n6]) > 0 && n9 < n3) {
                        n3 = n9;
                    }
                    final short n10;
                    if ((n10 = this.distances[n7][n6 + 1]) > 0 && n10 < n3) {
                        n3 = n10;
                        break;
                    }
                    break;
                }
                break;
            }
            case 2:
            case 4:
            case 7:
            case 999: {
                for (int i = n2 + 2; i >= n2; --i) {
                    for (int j = n + 2; j >= n; --j) {
                        if (!(j == n + 1) || !(i == n2 + 1)) {
                            final short n11;
                            if ((n11 = this.distances[i][j]) > 0 && n11 < n3) {
                                n3 = n11;
                            }
                        }
                    }
                }
                break;
            }
            default: {
                n3 = this.distances[n2 + 1][n + 1];
                break;
            }
        }
        if (n3 == 9999) {
            n3 = -1;
        }
        return n3;
    }

    private short getPathCost(final int n, final int n2) {
        if (this.isHidden(n, n2)) {
            return -1;
        }
        final int cellIndex = this.cellIndex(n, n2);
        final int typeAt;
        if ((this.cells[cellIndex + 1] & 0x80) != 0x0 && (typeAt = Player.heroAt(n, n2)) != -1) {
            if (this.units[typeAt].stats.values[11] == this.currentPlayer) {
                return -1;
            }
            if (n - this.viewX >= 0 && n - this.viewX <= this.viewCols && n2 - this.viewY >= 0 && n2 - this.viewY <= this.viewRows && this.getSightLevel(this.tileInfo[n2 - this.viewY][n - this.viewX], typeAt) > 0) {
                return -1;
            }
        }
        if ((this.cells[cellIndex + 2] & 0x40) != 0x0) {
            if (n - this.viewX >= 0 && n - this.viewX < this.viewCols && n2 - this.viewY >= 0 && n2 - this.viewY < this.viewRows) {
                if (this.tileInfo[n2 - this.viewY][n - this.viewX] == 0) {
                    switch (this.cells[cellIndex + 2] & 0x1F) {
                        case 2:
                        case 4:
                        case 7: {
                            return 0;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            else {
                switch (this.cells[cellIndex + 2] & 0x1F) {
                    case 2:
                    case 4:
                    case 7: {
                        return 0;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        if ((this.cells[cellIndex + 2] & 0x20) != 0x0) {
            return -1;
        }
        return 0;
    }

    // Fills distances with step counts from (n, n2), growing ring by ring around the start.
    public final void computePaths(final int n, final int n2) {
        for (int i = 0; i < this.height; ++i) {
            for (int j = 0; j < this.width; ++j) {
                this.distances[i + 1][j + 1] = this.getPathCost(j, i);
            }
        }
        for (int k = 0; k < this.width + 2; ++k) {
            this.distances[0][k] = -1;
            this.distances[this.height + 1][k] = -1;
        }
        for (int l = 0; l < this.height + 2; ++l) {
            this.distances[l][0] = -1;
            this.distances[l][this.width + 1] = -1;
        }
        this.distances[n2 + 1][n + 1] = 1;
        final int n3 = n + 1;
        final int n4 = n2 + 1;
        final int n5 = (this.width > this.height) ? this.width : this.height;
        for (int n6 = 0; n6 < n5; ++n6) {
            this.rowBuffer[n6] = 0;
        }
        int n7 = 1;
        while (true) {
            boolean b = false;
            if (n7 == 1) {
                for (int n8 = -1; n8 < 2; ++n8) {
                    for (int n9 = -1; n9 < 2; ++n9) {
                        if (this.distances[n4 + n8][n3 + n9] == 0) {
                            this.distances[n4 + n8][n3 + n9] = (short)(n7 + 1);
                            b = true;
                        }
                    }
                }
                if (!b) {
                    break;
                }
            }
            else {
                for (int n10 = 1; n10 < n7 && n10 < n5; ++n10) {
                    if (this.rowBuffer[n10] != 1) {
                        boolean b2 = true;
                        boolean b3 = true;
                        boolean b4 = true;
                        boolean b5 = true;
                        int n11;
                        int n12;
                        if ((n11 = n3 - n10) < 1) {
                            n12 = 1;
                            n11 = 1;
                            b2 = false;
                        }
                        else {
                            n12 = n11 + 1;
                        }
                        int n13;
                        int n14;
                        if ((n13 = n4 - n10) < 1) {
                            n14 = 1;
                            n13 = 1;
                            b4 = false;
                        }
                        else {
                            n14 = n13 + 1;
                        }
                        int n15;
                        int n16;
                        if ((n15 = n3 + n10) >= this.width + 1) {
                            n15 = n16 = this.width;
                            b3 = false;
                        }
                        else {
                            n16 = n15 - 1;
                        }
                        int n17;
                        int n18;
                        if ((n17 = n4 + n10) >= this.height + 1) {
                            n17 = n18 = this.height;
                            b5 = false;
                        }
                        else {
                            n18 = n17 - 1;
                        }
                        boolean b6 = false;
                        if (b4) {
                            for (int n19 = n11; n19 <= n16; ++n19) {
                                if (this.distances[n13][n19] == 0) {
                                    b6 = true;
                                }
                                else if (this.distances[n13][n19] == n7) {
                                    for (int n20 = -1; n20 < 2; ++n20) {
                                        for (int n21 = -1; n21 < 2; ++n21) {
                                            final int n22 = n13 + n20;
                                            final int n23 = n19 + n21;
                                            if (this.distances[n22][n23] == 0) {
                                                this.distances[n22][n23] = (short)(n7 + 1);
                                                b = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (b3) {
                            for (int n24 = n13; n24 <= n18; ++n24) {
                                if (this.distances[n24][n15] == 0) {
                                    b6 = true;
                                }
                                else if (this.distances[n24][n15] == n7) {
                                    for (int n25 = -1; n25 < 2; ++n25) {
                                        for (int n26 = -1; n26 < 2; ++n26) {
                                            final int n27 = n24 + n25;
                                            final int n28 = n15 + n26;
                                            if (this.distances[n27][n28] == 0) {
                                                this.distances[n27][n28] = (short)(n7 + 1);
                                                b = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (b5) {
                            for (int n29 = n15; n29 >= n12; --n29) {
                                if (this.distances[n17][n29] == 0) {
                                    b6 = true;
                                }
                                else if (this.distances[n17][n29] == n7) {
                                    for (int n30 = -1; n30 < 2; ++n30) {
                                        for (int n31 = -1; n31 < 2; ++n31) {
                                            final int n32 = n17 + n30;
                                            final int n33 = n29 + n31;
                                            if (this.distances[n32][n33] == 0) {
                                                this.distances[n32][n33] = (short)(n7 + 1);
                                                b = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (b2) {
                            for (int n34 = n17; n34 >= n14; --n34) {
                                if (this.distances[n34][n11] == 0) {
                                    b6 = true;
                                }
                                else if (this.distances[n34][n11] == n7) {
                                    for (int n35 = -1; n35 < 2; ++n35) {
                                        for (int n36 = -1; n36 < 2; ++n36) {
                                            final int n37 = n34 + n35;
                                            final int n38 = n11 + n36;
                                            if (this.distances[n37][n38] == 0) {
                                                this.distances[n37][n38] = (short)(n7 + 1);
                                                b = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (!b6) {
                            this.rowBuffer[n10] = 1;
                        }
                    }
                }
                if (!b) {
                    break;
                }
            }
            ++n7;
        }
    }

    private int findTeleporterExit(final int n) {
        if (n > 3) {
            return -1;
        }
        for (int i = 0; i < this.width; ++i) {
            for (int j = 0; j < this.height; ++j) {
                final int cellIndex;
                if ((this.cells[(cellIndex = this.cellIndex(i, j)) + 2] & 0x40) != 0x0) {
                    if ((this.cells[cellIndex + 2] & 0x1F) == 0x9) {
                        if ((this.cells[cellIndex + 3] & 0x1F) == n + 4) {
                            return cellIndex;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public final void simulateBattle(final int n, final int n2) {
        if (this.selectedUnit < 0) {
            Game.showMessage(24);
            return;
        }
        if (n == 0 && n2 == 0) {
            return;
        }
        final int cellIndex = this.cellIndex(n, n2);
        int relation = 0;
        Officer role = null;
        if ((this.cells[cellIndex + 2] & 0x40) != 0x0) {
            final int n3;
            if ((n3 = this.cells[cellIndex + 2] & 0x1F) == 1) {
                role = new Officer(this.armies[this.getCellByte(cellIndex)]);
                relation = role.getOwner();
            }
        }
        int n4 = -1;
        if ((this.cells[cellIndex + 1] & 0x80) != 0x0 && (n4 = Player.heroAt(n, n2)) == -1) {
            return;
        }
        final ListPanel waitDialog = Game.createEmptyForm();
        Player role2 = null;
        if (n4 >= 0) {
            relation = (role2 = new Player(this.units[n4])).stats.values[11];
        }
        final Battle t_1 = new Battle(role2, role);
        final int[] values = this.units[this.selectedUnit].stats.values;
        final Battle t_2 = new Battle(new Player(this.units[this.selectedUnit]), null);
        final int n5 = (this.cells[cellIndex + 4] & 0xF) >> 2 & 0x3;
        final Command2 actionRecord = new Command2(n, n2, n5, values[11], relation, t_2, t_1);
        final BattleScreen actionRunner = new BattleScreen(actionRecord);
        final int speed = Game.speed;
        Game.speed = 0;
        actionRunner.playTurns(true);
        Game.speed = speed;
        waitDialog.close();
        actionRunner.showStatus();
    }

    public final boolean isSelectedSpecial(final int n) {
        return this.getRelation(this.currentPlayer, n) == 0 && this.selectedUnit >= 0 && this.units[this.selectedUnit].getDetection() == 10;
    }

    private void queueAction(final int actionSubject, final int n, final int actionTarget, final Battle t_2, final int n2) {
        final int[] values = this.units[actionSubject].stats.values;
        final int n3 = 13;
        values[n3] -= this.pathLength;
        final Battle t_3 = new Battle(new Player(this.units[actionSubject]), null);
        final int n4 = (this.cells[n + 4] & 0xF) >> 2 & 0x3;
        final Command2 actionRecord = new Command2(this.pathEndX, this.pathEndY, n4, values[11], actionTarget, t_3, t_2);
        actionRecord.kind |= n2;
        this.actionRunner = null;
        this.actionRunner = new BattleScreen(actionRecord);
        this.requestMenuOnly(6);
        this.pathLength = 0;
    }

    private void executeMove(final int n) {
        if (this.pathEndX == -1) {
            return;
        }
        final int[] values = this.units[n].stats.values;
        this.units[n].removeFromMap();
        boolean blocked = false;
        int prevX = this.pathBuffer[0] & 0xFF;
        int prevY = this.pathBuffer[1] & 0xFF;
        int stepX = this.pathEndX;
        int stepY = this.pathEndY;
        int i = 1;
        // follow the stored path until its end, another unit or an obstacle
        while (i <= this.pathLength) {
            stepX = this.pathBuffer[i * 2] & 0xFF;
            stepY = this.pathBuffer[i * 2 + 1] & 0xFF;
            if (stepX == this.pathEndX && stepY == this.pathEndY) {
                this.pathLength = i;
                break;
            }
            final int cellIndex = this.cellIndex(stepX, stepY);
            if ((this.cells[cellIndex + 1] & 0x80) != 0x0) {
                final int typeAt;
                if ((typeAt = Player.heroAt(stepX, stepY)) != -1) {
                    stepX = prevX;
                    this.pathEndX = prevX;
                    stepY = prevY;
                    this.pathEndY = prevY;
                    this.pathLength = i - 1;
                    if (values[11] != this.units[typeAt].stats.values[11]) {
                        blocked = true;
                    }
                }
                break;
            }
            if ((this.cells[cellIndex + 2] & 0x20) == 0x0) {
                prevX = stepX;
                prevY = stepY;
                ++i;
                continue;
            }
            if (stepX == this.targetX && stepY == this.targetY) {
                this.pathEndX = stepX;
                this.pathEndY = stepY;
                this.pathLength = i;
            }
            else {
                stepX = prevX;
                this.pathEndX = prevX;
                stepY = prevY;
                this.pathEndY = prevY;
                this.pathLength = i - 1;
                blocked = true;
            }
            break;
        }
        if (!blocked) {
            final int cellIndex2 = this.cellIndex(stepX, stepY);
            if ((this.cells[cellIndex2 + 1] & 0x80) != 0x0) {
                final int unitAt;
                if ((unitAt = Player.heroAt(this.pathEndX, this.pathEndY)) == -1) {
                    return;
                }
                final int[] values2 = this.units[unitAt].stats.values;
                final int otherOwner = values2[11];
                final int owner = values[11];
                if (otherOwner == owner) {
                    this.pathEndX = prevX;
                    this.pathEndY = prevY;
                    this.pathLength = i - 1;
                    values[13] -= this.pathLength;
                    this.units[n].place(this.pathEndX, this.pathEndY, false);
                    this.moveCursorTo(this.pathEndX, this.pathEndY);
                    this.setVisibilityCircle(this.pathEndX, this.pathEndY, this.units[n].getSightRange(), true, false);
                    this.updateHighlights();
                    this.computePaths(this.pathEndX, this.pathEndY);
                    this.pathLength = 0;
                    if (n == unitAt) {
                        return;
                    }
                    this.requestMenuPar(13, this.selectedUnit, unitAt);
                    return;
                }
                if (this.getRelation(owner, otherOwner) != 1) {
                    this.units[unitAt].removeFromMap();
                    Officer role = null;
                    final int n7;
                    if ((this.cells[cellIndex2 + 2] & 0x40) != 0x0 && (n7 = this.cells[cellIndex2 + 2] & 0x1F) == 1) {
                        role = new Officer(this.armies[this.getCellByte(cellIndex2)]);
                    }
                    final Battle t_3 = new Battle(new Player(this.units[unitAt]), role);
                    this.queueAction(n, cellIndex2, values2[11], t_3, 0);
                    return;
                }
            }
            else if ((this.cells[cellIndex2 + 2] & 0x40) != 0x0) {
                final int n5 = this.cells[cellIndex2 + 2] & 0x1F;
                final int n6 = this.cells[cellIndex2 + 3] & 0x1F;
                final int n7 = this.cells[cellIndex2 + 1] & 0x7;
                final int cellByte = this.getCellByte(cellIndex2);
                switch (n5) {
                    case 1: {
                        if (n7 == values[11]) {
                            break;
                        }
                        final Officer army = this.armies[cellByte];
                        this.queueAction(n, cellIndex2, n7, new Battle(null, new Officer(army)), 0);
                        return;
                    }
                    case 2: {
                        int n8;
                        int n9;
                        if (this.version < 10) {
                            n8 = 1;
                            for (int k = cellByte & 0xF; k > 0; --k) {
                                n8 *= 2;
                            }
                            n9 = (cellByte & 0xC0) >> 6;
                        }
                        else {
                            n8 = (cellByte & 0x7F) + 1;
                            n9 = 0;
                            if ((cellByte & 0x80) != 0x0) {
                                n9 = 1;
                            }
                        }
                        if (n6 / 5 == values[11] && n9 == 0) {
                            requestMenu(10, n, n6, n8);
                            this.clearCellObject(2, this.pathEndX, this.pathEndY);
                            break;
                        }
                        this.queueAction(n, cellIndex2, 0, new Battle(n6, n8), 0);
                        return;
                    }
                    case 3: {
                        if (n6 / 5 == this.currentPlayer) {
                            requestMenu(11, n, n6, cellIndex2);
                            break;
                        }
                        this.queueAction(n, cellIndex2, 0, new Battle(n6, (cellByte & 0xFC) >> 2), 1);
                        return;
                    }
                    case 4: {
                        this.clearCellObject(4, this.pathEndX, this.pathEndY);
                        int n10 = cellByte;
                        if (n6 == 0) {
                            n10 *= 100;
                        }
                        this.players[this.currentPlayer].addStat(n6, n10);
                        this.pendingMessage = new StringBuffer(Level.unitNames[n6]).append(": +").append(n10);
                        break;
                    }
                    case 5: {
                        int n14 = cellByte & 0xF;
                        if (n6 / 5 == 0) {
                            n14 *= 100;
                        }
                        final int n15 = this.cells[cellIndex2 + 1] & 0x7;
                        if (this.getRelation(this.currentPlayer, n15) > 0 && this.hasPlayerPieces(n15)) {
                            if (n14 == 0) {
                                this.requestMenuPar(4, this.selectedUnit, 11);
                                break;
                            }
                        }
                        else {
                            final int newIndex = n6 / 5 * 5 + this.currentPlayer;
                            this.setCellSubtype(cellIndex2, newIndex);
                            final byte[] cells = this.cells;
                            final int n16 = cellIndex2 + 1;
                            cells[n16] &= (byte)248;
                            final byte[] cells2 = this.cells;
                            final int n17 = cellIndex2 + 1;
                            cells2[n17] |= (byte)(this.currentPlayer & 0x7);
                            this.setCellSubtype(cellIndex2 + 5, newIndex);
                            ByteKeyNode.add(this.pathEndX, this.pathEndY, 3);
                            final Command2 actionRecord = new Command2(this.pathEndX, this.pathEndY, n15);
                            actionRecord.actionType = -5;
                            actionRecord.stats[0] = n6;
                            this.enqueuePending(actionRecord);
                        }
                        final byte[] cells3 = this.cells;
                        final int n18 = cellIndex2;
                        cells3[n18] &= (byte)240;
                        this.players[this.currentPlayer].addStat(n6 / 5, n14);
                        this.pendingMessage = new StringBuffer(Level.unitNames[n6 / 5]).append(": +").append(n14);
                        break;
                    }
                    case 6: {
                        switch (n6) {
                            case 0: {
                                final int n19 = this.cells[cellIndex2] & 0xFF;
                                if (!this.units[n].hasVisited(n19)) {
                                    this.units[n].markVisited(n19);
                                    this.pendingMessage = new StringBuffer(Game.strings[707]);
                                    this.requestMenuInd(15, n);
                                    break;
                                }
                                this.pendingMessage = new StringBuffer(Game.strings[708]);
                                this.requestMenuPar(4, this.selectedUnit, 11);
                                break;
                            }
                            case 1: {
                                this.requestMenuPar(16, this.currentPlayer, this.selectedUnit);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 7: {
                        this.clearCellObject(7, this.pathEndX, this.pathEndY);
                        if (n6 < 4) {
                            this.units[n].stats.values[0 + n6]++;
                        }
                        else if (n6 == 4) {
                            this.requestMenuPar(14, n, 200);
                        }
                        else if (!this.units[n].tryUpgrade(n6 - 5)) {
                            azvs.inputBuffer = new StringBuffer(Game.strings[687]).append(Level.itemNames[n6]).append(Game.strings[688]);
                            this.requestMenuPar(17, n, -9000 - n6);
                            break;
                        }
                        this.pendingMessage = new StringBuffer(Level.heroNames[n6]);
                        break;
                    }
                    case 9: {
                        if (n6 > 3) {
                            if (values[7] == this.pathEndX && values[8] == this.pathEndY) {
                                this.requestMenuPar(4, this.selectedUnit, 11);
                                break;
                            }
                            azvs.inputBuffer = new StringBuffer(Game.strings[690]).append(Level.effectNames[n6]).append(Game.strings[691]);
                            this.requestMenuInd(12, -12000 - n6);
                            break;
                        }
                        final int exit;
                        if ((exit = this.findTeleporterExit(n6)) < 0) {
                            azvs.inputBuffer = new StringBuffer(Game.strings[690]).append(Level.effectNames[n6]).append(Game.strings[692]);
                            this.requestMenuInd(12, -12000 - n6);
                            break;
                        }
                        final int exitCell = exit / 5;
                        final int exitX = exitCell % this.width;
                        final int exitY = exitCell / this.width;
                        if ((this.cells[exit + 1] & 0x80) == 0x0) {
                            this.pathEndX = exitX;
                            this.pathEndY = exitY;
                            this.units[n].setGoal(exitX, exitY);
                            this.pendingMessage = new StringBuffer(Game.strings[693]);
                            break;
                        }
                        final int typeAt;
                        if ((typeAt = Player.heroAt(exitX, exitY)) < 0) {
                            azvs.inputBuffer = new StringBuffer(Game.strings[690]).append(Level.effectNames[n6]).append(Game.strings[692]);
                            this.requestMenuInd(12, -12000 - n6);
                            break;
                        }
                        final int[] values4 = this.units[typeAt].stats.values;
                        if (this.getRelation(values4[11], this.currentPlayer) == 0) {
                            this.pathEndX = exitX;
                            this.pathEndY = exitY;
                            this.units[n].setGoal(exitX, exitY);
                            this.units[typeAt].removeFromMap();
                            final Battle j1 = new Battle(new Player(this.units[typeAt]), null);
                            this.queueAction(n, exit, values4[11], j1, 0);
                            return;
                        }
                        azvs.inputBuffer = new StringBuffer(Game.strings[690]).append(Level.effectNames[n6]).append(Game.strings[694]);
                        this.requestMenuInd(12, -12000 - n6);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        final int[] array = values;
        final int n21 = 13;
        array[n21] -= this.pathLength;
        this.units[n].place(this.pathEndX, this.pathEndY, false);
        this.moveCursorTo(this.pathEndX, this.pathEndY);
        this.setVisibilityCircle(this.pathEndX, this.pathEndY, this.units[n].getSightRange(), true, false);
        this.updateHighlights();
        this.computePaths(this.pathEndX, this.pathEndY);
        this.pathLength = 0;
    }

    public final void clearCellObject(int n, final int n2, final int n3) {
        final int cellIndex = this.cellIndex(n2, n3);
        if (n == -1) {
            n = (this.cells[cellIndex + 2] & 0x1F);
        }
        switch (n) {
            case 2:
            case 4:
            case 7: {
                this.setCellByte(cellIndex, 0);
                this.cells[cellIndex + 2] = 0;
                final byte[] cells = this.cells;
                final int n4 = cellIndex + 3;
                cells[n4] &= (byte)224;
                break;
            }
        }
    }

    public final int getUnitAt(int cursorX, int cursorY) {
        if (cursorX == -1) {
            cursorX = this.cursorX;
        }
        if (cursorY == -1) {
            cursorY = this.cursorY;
        }
        final int cellIndex = this.cellIndex(cursorX, cursorY);
        if ((this.cells[cellIndex + 1] & 0x80) == 0x0) {
            return -1;
        }
        return Player.heroAt(cursorX, cursorY);
    }

    private int getOwnUnitAt(final int n, final int n2) {
        final int unitAt;
        if ((unitAt = this.getUnitAt(n, n2)) == -1) {
            return -1;
        }
        if (this.units[unitAt].stats.values[11] != this.currentPlayer) {
            return -1;
        }
        return unitAt;
    }

    private int getArmyIdAt(int cursorX, int n) {
        if (cursorX == -1) {
            cursorX = this.cursorX;
        }
        if (n == -1) {
            n = this.cursorY;
        }
        final int cellIndex = this.cellIndex(cursorX, n);
        if ((this.cells[cellIndex + 2] & 0x1F) != 0x1) {
            return -1;
        }
        return this.getCellByte(cellIndex);
    }

    private int getOwnArmyAt(final int n, final int n2) {
        final int armyIdAt;
        if ((armyIdAt = this.getArmyIdAt(n, n2)) == -1) {
            return -1;
        }
        if (this.armies[armyIdAt].getOwner() != this.currentPlayer) {
            return -1;
        }
        return armyIdAt;
    }

    public final boolean endGame(final int result) {
        if (Level.demoMap != 0) {
            return false;
        }
        if (this.slot == 0) {
            Game.showMessage(558);
            return false;
        }
        final int index;
        if ((index = Game.indexOfRecord(this.slot)) < 0) {
            return false;
        }
        if ((Game.recordFlags[index] & 0x40000) != 0x0) {
            Game.showMessage(559);
            return false;
        }
        this.saveSlotState();
        Game.recordFlags[index] &= ~12582912;
        Game.recordFlags[index] |= (result << 22 & 0xC00000);
        Game.recordFlags[index] |= 65536;
        Game.recordFlags[index] |= 131072;
        return true;
    }

    private boolean hasPlayerPieces(final int n) {
        return this.nextUnitIndex(n, 0) >= 0 || this.nextArmyIndex(n, 0) >= 0;
    }

    public final boolean checkVictory(final boolean b) {
        for (int i = 1; i < 5; ++i) {
            if (i != this.currentPlayer) {
                if (Game.savedFlagsHigh == 0 || (Game.savedFlagsHigh & 1 << i - 1) != 0x0) {
                    if (this.getRelation(this.currentPlayer, i) <= 0) {
                        if (this.hasPlayerPieces(i)) {
                            return false;
                        }
                    }
                }
            }
        }
        if (b) {
            Game.showMessage(560);
        }
        this.endGame(1);
        return true;
    }

    public final int checkPlayerAlive(final boolean b) {
        if (this.hasPlayerPieces(this.currentPlayer)) {
            return 0;
        }
        if (b) {
            if (Game.confirm(650) == 1) {
                return 2;
            }
        }
        else {
            Game.showMessage(561);
        }
        this.endGame(2);
        return 1;
    }

    public final void setVisibilityCircle(final int n, final int n2, final int n3, final boolean b, final boolean needsRedraw) {
        int n4;
        if ((n4 = n - n3) < 0) {
            n4 = 0;
        }
        int n5;
        if ((n5 = n + n3) >= this.width) {
            n5 = this.width - 1;
        }
        int n6;
        if ((n6 = n2 - n3) < 0) {
            n6 = 0;
        }
        int n7;
        if ((n7 = n2 + n3) >= this.height) {
            n7 = this.height - 1;
        }
        for (int i = n6; i <= n7; ++i) {
            for (int j = n4; j <= n5; ++j) {
                if ((j - n) * (j - n) + (i - n2) * (i - n2) < n3 * n3) {
                    final int n8 = i * this.width + j;
                    final int n9 = n8 / 64;
                    final long n10 = 1L << n8 % 64;
                    if (b) {
                        final long[] visibilityBits = this.visibilityBits;
                        final int n11 = n9;
                        visibilityBits[n11] |= n10;
                    }
                    else {
                        final long[] visibilityBits2 = this.visibilityBits;
                        final int n12 = n9;
                        visibilityBits2[n12] &= ~n10;
                    }
                }
            }
        }
        if (needsRedraw) {
            this.needsRedraw = true;
        }
    }

    private boolean isHidden(final int n, final int n2) {
        final int n3;
        final int n4 = (n3 = n2 * this.width + n) / 64;
        final long n5 = 1L << n3 % 64;
        return (this.visibilityBits[n4] & n5) == 0x0L;
    }

    private static void drawMarker(final int n, final int n2, final int n3, final int n4, final boolean b, final int n5, final Graphics graphics) {
        final int[] array = { 8355711, 65280, 16776960, 16777215, 0 };
        graphics.setColor(array[n4]);
        int n6;
        int n7;
        if (!b) {
            n6 = n;
            n7 = n2;
        }
        else {
            n6 = (n * n5 + (n5 >> 1)) >> 8;
            n7 = (n2 * n5 + (n5 >> 1)) >> 8;
        }
        graphics.fillRoundRect(n6 - 3, n7 - 5, 7, 9, 3, 3);
        graphics.setClip(n6 - 2, n7 - 4, UiGraphics.glyphWidthsLarge[n3], 7);
        graphics.drawImage(UiGraphics.fontImages[0], n6 - 2 - UiGraphics.glyphOffsetsLarge[n3], n7 - 4, Graphics.TOP | Graphics.LEFT);
    }

    public final void renderMinimap() {
        final ListPanel waitDialog = Game.createEmptyForm();
        final int screenWidth = Game.canvas.getScreenWidth();
        final int screenHeight = Game.canvas.getScreenHeight();
        int n;
        if (screenWidth > screenHeight) {
            n = screenHeight;
        }
        else {
            n = screenWidth;
        }
        n -= 20;
        final boolean wide = this.width > this.height;
        final int n3 = wide ? this.width : this.height;
        int n6 = n3;
        int n4 = 1;
        boolean b = false;
        if (n3 < n) {
            n4 = (n << 8) / n3;
            b = true;
            n6 = n;
        }
        int n5;
        if (wide) {
            n5 = n6 * this.height / this.width;
        }
        else {
            n5 = n6;
            n6 = n6 * this.width / this.height;
        }
        this.minimap = Image.createImage(n6, n5);
        final Graphics graphics;
        (graphics = this.minimap.getGraphics()).setColor(4210752);
        graphics.fillRect(0, 0, n6, n5);
        final int n8 = (n4 >> 8) + 1;
        final int[] array = { 8355711, 65280, 16776960, 16777215, 0 };
        for (int i = 0; i < this.height; ++i) {
            for (int j = 0; j < this.width; ++j) {
                if (!this.isHidden(j, i)) {
                    final int cellIndex = this.cellIndex(j, i);
                    final int n9 = (this.cells[cellIndex + 4] & 0xF) >> 2 & 0x3;
                    final boolean b2 = (this.cells[cellIndex + 2] & 0x20) != 0x0;
                    final boolean b3 = (this.cells[cellIndex + 3] & 0x20) != 0x0;
                    final boolean b4 = (this.cells[cellIndex + 3] & 0x40) != 0x0;
                    int n10 = 0;
                    if (b3) {
                        n10 = 4194368;
                    }
                    else if (b4) {
                        n10 = 224;
                    }
                    else {
                        switch (n9) {
                            case 0: {
                                if (b2) {
                                    n10 = 24576;
                                    break;
                                }
                                n10 = 32768;
                                break;
                            }
                            case 1: {
                                if (b2) {
                                    n10 = 8421376;
                                    break;
                                }
                                n10 = 10526720;
                                break;
                            }
                            case 2: {
                                if (b2) {
                                    n10 = 12632256;
                                    break;
                                }
                                n10 = 14737632;
                                break;
                            }
                            case 3: {
                                if (b2) {
                                    n10 = 4210752;
                                    break;
                                }
                                n10 = 6316128;
                                break;
                            }
                        }
                    }
                    graphics.setColor(n10);
                    if (!b) {
                        graphics.fillRect(j, i, 1, 1);
                    }
                    else {
                        graphics.fillRect(j * n4 >> 8, i * n4 >> 8, n8, n8);
                    }
                }
            }
        }
        for (int k = 0; k < this.height; ++k) {
            for (int l = 0; l < this.width; ++l) {
                if (!this.isHidden(l, k)) {
                    final int cellIndex2 = this.cellIndex(l, k);
                    final int n11 = this.cells[cellIndex2 + 2] & 0x1F;
                    final int n12 = this.cells[cellIndex2 + 3] & 0x1F;
                    switch (n11) {
                        case 5: {
                            final int n13 = (n12 % 5 == this.currentPlayer) ? this.currentPlayer : 0;
                            int n14;
                            int n15;
                            if (!b) {
                                n14 = l;
                                n15 = k;
                            }
                            else {
                                n14 = l * n4 >> 8;
                                n15 = k * n4 >> 8;
                            }
                            graphics.setColor(array[n13]);
                            graphics.fillRect(n14 - 1, n15 - 1, 2, 2);
                            break;
                        }
                    }
                }
            }
        }
        for (int n17 = 0; n17 < this.armyCount; ++n17) {
            final int[] values = this.armies[n17].stats.values;
            final int n18 = values[0];
            final int n19 = values[1];
            if (!this.isHidden(n18, n19)) {
                drawMarker(n18, n19, 51, this.armies[n17].getOwner(), b, n4, graphics);
                graphics.setClip(0, 0, n6, n5);
            }
        }
        for (int n20 = 0; n20 < this.unitCount; ++n20) {
            final int[] values2 = this.units[n20].stats.values;
            final int n21 = values2[7];
            final int n22 = values2[8];
            if (!this.isHidden(n21, n22)) {
                if (this.getRelation(values2[11], this.currentPlayer) != 0) {
                    drawMarker(n21, n22, 39, this.currentPlayer, b, n4, graphics);
                    graphics.setClip(0, 0, n6, n5);
                }
            }
        }
        graphics.setColor(16711680);
        int n23;
        int n24;
        if (!b) {
            n23 = this.cursorX;
            n24 = this.cursorY;
        }
        else {
            n23 = this.cursorX * n4 >> 8;
            n24 = this.cursorY * n4 >> 8;
        }
        graphics.drawLine(n23 - 5, n24, n23 + 5, n24);
        graphics.drawLine(n23, n24 - 5, n23, n24 + 5);
        waitDialog.close();
        final ListPanel text;
        (text = new ListPanel().layout(-1, -1, -2, -2, new Widget[] { new IconWidget(1, 1, n6, n5, -100000, 1, null) })).text = Game.strings[396];
        text.run();
        this.minimap = null;
    }

    public final void enqueuePending(final Command2 actionRecord) {
        if (actionRecord.subtype == 0) {
            return;
        }
        if (this.pendingHead == null) {
            this.pendingHead = actionRecord;
            this.pendingTail = actionRecord;
            this.pendingActionCount = 1;
        }
        else {
            this.pendingTail.nextAction = actionRecord;
            this.pendingTail = actionRecord;
            ++this.pendingActionCount;
        }
        actionRecord.nextAction = null;
    }

    // Team ids are packed four bits per player; teamMask holds the players allied with n2.
    private void setupTeams(final int n, final int n2) {
        this.teamIds = null;
        this.teamIds = new int[5];
        this.teamIds[0] = n;
        for (int i = 0; i < 4; ++i) {
            this.teamIds[i + 1] = (n & 15 << i * 4) >> i * 4;
        }
        final int n3 = this.teamIds[n2];
        this.teamMask = 1 << n2 - 1;
        if (n3 != 0) {
            for (int j = 0; j < 4; ++j) {
                if (this.teamIds[j + 1] == n3) {
                    this.teamMask |= 1 << j;
                }
            }
        }
    }

    public final int loadFromString(final String s) {
        this.resetState();
        Level.demoMap = 1;
        Game.savedFlagsHigh = 0;
        final IntBox f;
        (f = new IntBox()).value = 0;
        final int length = s.length();
        this.turn = 0;
        this.version = 1;
        this.setupTeams(0, 1);
        int i;
        if ((i = (int)Game.parseNumber(s, f, length)) < 10 || i > 200) {
            return -100;
        }
        this.width = (this.height = i);
        this.players = null;
        this.players = new Unit[5];
        for (int j = 0; j < 5; ++j) {
            this.players[j] = new Unit(j);
        }
        this.cells = null;
        this.cells = new byte[this.width * this.height * 5];
        this.bitmapWords = this.width * this.height / 64 + 1;
        this.visibilityBits = null;
        this.visibilityBits = new long[this.bitmapWords];
        for (int k = this.bitmapWords - 1; k >= 0; --k) {
            this.visibilityBits[k] = 0L;
        }
        int playerCount;
        if ((playerCount = (int)Game.parseNumber(s, f, length)) < 2 || playerCount > 4) {
            return -103;
        }
        this.playerCount = playerCount;
        Game.parseNumber(s, f, length);
        this.currentPlayer = 1;
        for (int n2 = 0; n2 < this.height; ++n2) {
            for (int n3 = 0; n3 < this.width; ++n3) {
                this.writeCellBits(n3, n2, Game.parseNumber(s, f, length));
            }
        }
        int unitCount;
        int armyCount;
        // the text holds no counts: each hero stands on a cell with the hero bit, each castle has one main cell
        unitCount = 0;
        armyCount = 0;
        for (int n7 = 1; n7 < this.cells.length; n7 += 5) {
            if ((this.cells[n7] & 0x80) != 0x0) {
                ++unitCount;
            }
            if ((this.cells[n7 + 1] & 0x5F) == 0x41) {
                ++armyCount;
            }
        }
        if (unitCount < 1 || unitCount > 60) {
            return -101;
        }
        this.units = null;
        this.units = new Player[this.unitCount = unitCount];
        for (int l = 0; l < this.unitCount; ++l) {
            this.units[l] = new Player(l, 0, 0, 0);
        }
        if (armyCount < 1 || armyCount > 32) {
            return -102;
        }
        this.armies = null;
        this.armies = new Officer[this.armyCount = armyCount];
        for (int n = 0; n < this.armyCount; ++n) {
            this.armies[n] = new Officer(n);
        }
        try {
            for (int n4 = 1; n4 < 5; ++n4) {
                this.players[n4].stats.fillFromText(s, f, length);
            }
            for (int n5 = 0; n5 < this.unitCount; ++n5) {
                this.units[n5].stats.fillFromText(s, f, length);
            }
            for (int n6 = 0; n6 < this.armyCount; ++n6) {
                this.armies[n6].stats.fillFromText(s, f, length);
            }
        }
        catch (Throwable t) {
            Game.showErrorCode(2, t);
        }
        this.pendingHead = (this.pendingTail = null);
        this.pendingActionCount = 0;
        this.slot = 0;
        return 1;
    }

    private int readHeader(final RequestTask serverRequestTask, final int n) {
        this.resetState();
        Level.demoMap = 0;
        final int version = (int)serverRequestTask.readUnsigned(1);
        this.version = version;
        final int versionCheck;
        if ((versionCheck = Game.validateLevel(version)) < 0) {
            return versionCheck;
        }
        int n2;
        if ((n2 = (int)serverRequestTask.readUnsigned(2)) < 10 || n2 > 200) {
            return -100;
        }
        this.width = n2;
        if ((n2 = (int)serverRequestTask.readUnsigned(2)) < 10 || n2 > 200) {
            return -199;
        }
        this.height = n2;
        int littleEndian;
        if (this.version > 6) {
            littleEndian = (int)serverRequestTask.readUnsigned(2);
        }
        else {
            littleEndian = 0;
        }
        this.setupTeams(littleEndian, n);
        this.players = null;
        this.players = new Unit[5];
        for (int i = 0; i < 5; ++i) {
            this.players[i] = new Unit(i);
        }
        this.cells = null;
        this.cells = new byte[this.width * this.height * 5];
        this.bitmapWords = this.width * this.height / 64 + 1;
        this.visibilityBits = null;
        this.visibilityBits = new long[this.bitmapWords];
        for (int j = this.bitmapWords - 1; j >= 0; --j) {
            this.visibilityBits[j] = 0L;
        }
        int unitCount;
        if ((unitCount = (int)serverRequestTask.readUnsigned(1)) < 0 || unitCount > 60) {
            return -101;
        }
        this.units = null;
        this.units = new Player[this.unitCount = unitCount];
        for (int k = 0; k < this.unitCount; ++k) {
            this.units[k] = new Player(k, 0, 0, 0);
        }
        int armyCount;
        if ((armyCount = (int)serverRequestTask.readUnsigned(1)) < 0 || armyCount > 32) {
            return -102;
        }
        this.armies = null;
        this.armies = new Officer[this.armyCount = armyCount];
        for (int l = 0; l < this.armyCount; ++l) {
            this.armies[l] = new Officer(l);
        }
        int playerCount;
        if ((playerCount = (int)serverRequestTask.readUnsigned(1)) < 2 || playerCount > 4) {
            return -103;
        }
        this.playerCount = playerCount;
        serverRequestTask.readUnsigned(1);
        if (n < 1 || n > 4) {
            return -104;
        }
        this.currentPlayer = n;
        for (int row = 0; row < this.height; ++row) {
            for (int col = 0; col < this.width; ++col) {
                this.writeCellBits(col, row, serverRequestTask.readUnsigned(5));
            }
        }
        return 1;
    }

    public final int loadFromStream(final RequestTask serverRequestTask, final int slot, final int n, final int turn, final int extra) {
        int n2;
        if ((n2 = this.readHeader(serverRequestTask, n)) < 0) {
            return n2;
        }
        this.slot = slot;
        this.turn = turn;
        try {
            int limit = 2;
            if (this.version > 7) {
                limit = 4;
            }
            for (int i = 1; i < 5; ++i) {
                this.players[i].stats.fillFromBytes(serverRequestTask, limit);
            }
            for (int j = 0; j < this.unitCount; ++j) {
                this.units[j].stats.fillFromBytes(serverRequestTask, 2);
            }
            int limit2 = 2;
            if (this.version > 7) {
                limit2 = 4;
            }
            for (int k = 0; k < this.armyCount; ++k) {
                this.armies[k].stats.fillFromBytes(serverRequestTask, limit2);
            }
            if (this.version > 8) {
                this.mapNote = serverRequestTask.readString();
            }
            for (int l = 0; l < 4; ++l) {
                int n3;
                if ((n3 = (int)serverRequestTask.readDecimal(0)) != 0) {
                    this.playerNames[l] = new String(serverRequestTask.readBytes(n3));
                    int n4;
                    if ((n4 = (int)serverRequestTask.readDecimal(0)) != 0) {
                        this.playerData[l] = serverRequestTask.readBytes(n4);
                    }
                }
            }
            Game.resources.loadExtraImages(this.playerData);
        }
        catch (Throwable t) {
            Game.showErrorCode(3, t);
        }
        this.pendingHead = (this.pendingTail = null);
        this.pendingActionCount = 0;
        return 1;
    }

    public final int loadFullState(final RequestTask serverRequestTask, final int slot, final int n, final int turn, final int difficulty, final int extra) {
        int n2;
        if ((n2 = this.readHeader(serverRequestTask, n)) < 0) {
            return n2;
        }
        this.difficulty = difficulty;
        this.turn = turn;
        for (int i = 0; i < this.bitmapWords; ++i) {
            this.visibilityBits[i] = serverRequestTask.readHex(0);
        }
        try {
            for (int j = 1; j < 5; ++j) {
                this.players[j].stats.fillFromHex(serverRequestTask);
            }
            for (int k = 0; k < this.unitCount; ++k) {
                this.units[k].stats.fillFromHex(serverRequestTask);
            }
            for (int l = 0; l < this.armyCount; ++l) {
                this.armies[l].stats.fillFromHex(serverRequestTask);
            }
            if (this.version > 8) {
                this.mapNote = serverRequestTask.readString();
            }
            this.pendingHead = (this.pendingTail = null);
            int pendingActionCount;
            if ((pendingActionCount = (int)serverRequestTask.readHex(0)) < 0) {
                return -105;
            }
            this.pendingActionCount = 0;
            for (int n3 = 0; n3 < pendingActionCount; ++n3) {
                final Command2 actionRecord = new Command2();
                int parseFields;
                if ((parseFields = actionRecord.parseAction(serverRequestTask)) < 0) {
                    return parseFields;
                }
                this.enqueuePending(actionRecord);
            }
            for (int n4 = 0; n4 < 4; ++n4) {
                int n5;
                if ((n5 = (int)serverRequestTask.readDecimal(0)) != 0) {
                    this.playerNames[n4] = new String(serverRequestTask.readBytes(n5));
                    int n6;
                    if ((n6 = (int)serverRequestTask.readDecimal(0)) != 0) {
                        this.playerData[n4] = serverRequestTask.readBytes(n6);
                    }
                }
            }
            Game.resources.loadExtraImages(this.playerData);
        }
        catch (Throwable t) {
            Game.showErrorCode(4, t);
        }
        this.slot = slot;
        return 1;
    }

    private static void writeRecord(final RecordStore recordStore, final int n, final byte[] array, final int n2) {
        int n3 = 0;
        try {
            recordStore.getRecordSize(n);
            n3 = 1;
        }
        catch (RecordStoreException ex) {}
        try {
            if (n3 != 0) {
                recordStore.setRecord(n, array, 0, n2);
            }
            else {
                recordStore.addRecord(array, 0, n2);
            }
        }
        catch (RecordStoreException ex2) {
            Game.showErrorCode(5, ex2);
        }
    }

    public final int saveToStore(final boolean b, final int n) {
        int i = 0;
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(Integer.toString(n * 2), true);
        }
        catch (RecordStoreException ex) {
            Game.showErrorCode(6, ex);
        }
        try {
            final ByteBuffer byteBuffer = new ByteBuffer(this.bitmapWords * 8 + 20000);
            final DataOutputStream dataOutputStream = new DataOutputStream(byteBuffer);
            try {
                if (b) {
                    Game.writeSavedState(dataOutputStream);
                    dataOutputStream.writeShort(this.version);
                    dataOutputStream.writeShort(this.difficulty);
                    dataOutputStream.writeShort(this.width);
                    dataOutputStream.writeShort(this.height);
                    dataOutputStream.writeShort(this.unitCount);
                    dataOutputStream.writeShort(this.armyCount);
                    dataOutputStream.writeByte(this.playerCount);
                    dataOutputStream.writeByte(this.currentPlayer);
                    if (this.version > 6) {
                        dataOutputStream.writeInt(this.teamIds[0]);
                    }
                    if (this.version > 8) {
                        dataOutputStream.writeUTF(this.mapNote);
                    }
                    for (int j = 0; j < 4; ++j) {
                        final boolean b2 = this.playerNames[j] != null;
                        dataOutputStream.writeBoolean(b2);
                        if (b2) {
                            dataOutputStream.writeUTF(this.playerNames[j]);
                            int n2 = 0;
                            if (this.playerData[j] != null) {
                                n2 = this.playerData[j].length;
                            }
                            dataOutputStream.writeInt(n2);
                            if (n2 != 0) {
                                dataOutputStream.write(this.playerData[j], 0, n2);
                            }
                        }
                    }
                    writeRecord(openRecordStore, 1, byteBuffer.getBuffer(), byteBuffer.getCount());
                }
                byteBuffer.reset();
                writeRecord(openRecordStore, 2, this.cells, this.cells.length);
                for (int k = 0; k < this.bitmapWords; ++k) {
                    dataOutputStream.writeLong(this.visibilityBits[k]);
                }
                // running 24-bit checksum over the saved stats
                for (int l = 1; l < 5; ++l) {
                    i = (i + this.players[l].stats.writeValues(dataOutputStream)) & 0xFFFFFF;
                }
                for (int n5 = 0; n5 < this.unitCount; ++n5) {
                    i = (i + this.units[n5].stats.writeValues(dataOutputStream)) & 0xFFFFFF;
                }
                for (int n9 = 0; n9 < this.armyCount; ++n9) {
                    i = (i + this.armies[n9].stats.writeValues(dataOutputStream)) & 0xFFFFFF;
                }
                dataOutputStream.writeInt(this.pendingActionCount);
                for (Command2 linked = this.pendingHead; linked != null; linked = linked.nextAction) {
                    linked.save(dataOutputStream);
                }
                dataOutputStream.writeInt(i ^ 0x3A05C);
                writeRecord(openRecordStore, 3, byteBuffer.getBuffer(), byteBuffer.getCount());
                openRecordStore.closeRecordStore();
            }
            catch (EOFException ex2) {
                Game.showErrorCode(7, ex2);
            }
            byteBuffer.close();
        }
        catch (IOException ex3) {
            Game.showErrorCode(8, ex3);
        }
        catch (Throwable t) {
            Game.showErrorCode(9, t);
        }
        Game.deleteSaveSlot(n, false);
        this.slot = n;
        Game.saveOptions();
        return 1;
    }

    public final int loadFromStore(final int slot) {
        int i = 0;
        RecordStore openRecordStore = null;
        this.resetState();
        Level.demoMap = 0;
        try {
            openRecordStore = RecordStore.openRecordStore(Integer.toString(slot * 2), true);
        }
        catch (RecordStoreException ex) {
            Game.showErrorCode(10, ex);
        }
        try {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
                final int readSavedGame = Game.readSavedState(dataInputStream);
                this.version = dataInputStream.readShort();
                this.difficulty = 0;
                this.difficulty = dataInputStream.readShort();
                int width;
                if ((width = dataInputStream.readShort()) < 10 || width > 200) {
                    throw new Throwable("60");
                }
                this.width = width;
                int height;
                if ((height = dataInputStream.readShort()) < 10 || height > 200) {
                    throw new Throwable("60");
                }
                this.height = height;
                this.players = null;
                this.players = new Unit[5];
                for (int j = 0; j < 5; ++j) {
                    this.players[j] = new Unit(j);
                }
                this.bitmapWords = this.width * this.height / 64 + 1;
                this.visibilityBits = null;
                this.visibilityBits = new long[this.bitmapWords];
                for (int k = this.bitmapWords - 1; k >= 0; --k) {
                    this.visibilityBits[k] = 0L;
                }
                int unitCount;
                if ((unitCount = dataInputStream.readShort()) < 0 || unitCount > 60) {
                    throw new Throwable("61");
                }
                this.units = null;
                this.units = new Player[this.unitCount = unitCount];
                for (int l = 0; l < this.unitCount; ++l) {
                    this.units[l] = new Player(l, 0, 0, 0);
                }
                int armyCount;
                if ((armyCount = dataInputStream.readShort()) < 0 || armyCount > 32) {
                    throw new Throwable("62");
                }
                this.armies = null;
                this.armies = new Officer[this.armyCount = armyCount];
                for (int n = 0; n < this.armyCount; ++n) {
                    this.armies[n] = new Officer(n);
                }
                int playerCount;
                if ((playerCount = dataInputStream.readByte()) < 2 || playerCount > 4) {
                    throw new Throwable("63");
                }
                this.playerCount = playerCount;
                int currentPlayer;
                if ((currentPlayer = dataInputStream.readByte()) < 1 || currentPlayer > 4) {
                    throw new Throwable("64");
                }
                this.currentPlayer = currentPlayer;
                int int1;
                if (this.version > 6) {
                    int1 = dataInputStream.readInt();
                }
                else {
                    int1 = 0;
                }
                this.setupTeams(int1, this.currentPlayer);
                this.mapNote = null;
                if (this.version > 8) {
                    this.mapNote = dataInputStream.readUTF();
                }
                if (readSavedGame < 0) {
                    for (int n2 = 0; n2 < 4; ++n2) {
                        if (dataInputStream.readBoolean()) {
                            this.playerNames[n2] = dataInputStream.readUTF();
                            int int2;
                            if ((int2 = dataInputStream.readInt()) != 0) {
                                this.playerData[n2] = new byte[int2];
                                dataInputStream.read(this.playerData[n2], 0, int2);
                            }
                        }
                    }
                    Game.resources.loadExtraImages(this.playerData);
                }
                this.cells = openRecordStore.getRecord(2);
                final DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(3)));
                for (int n3 = 0; n3 < this.bitmapWords; ++n3) {
                    this.visibilityBits[n3] = dataInputStream2.readLong();
                }
                for (int n4 = 1; n4 < 5; ++n4) {
                    i = (i + this.players[n4].stats.readValues(dataInputStream2)) & 0xFFFFFF;
                }
                for (int n7 = 0; n7 < this.unitCount; ++n7) {
                    i = (i + this.units[n7].stats.readValues(dataInputStream2)) & 0xFFFFFF;
                }
                for (int n11 = 0; n11 < this.armyCount; ++n11) {
                    i = (i + this.armies[n11].stats.readValues(dataInputStream2)) & 0xFFFFFF;
                }
                this.pendingHead = (this.pendingTail = null);
                final int n15 = dataInputStream2.readInt();
                this.pendingActionCount = n15;
                if (this.pendingActionCount < 0) {
                    throw new Throwable("65");
                }
                for (int n16 = 0; n16 < n15; ++n16) {
                    final Command2 actionRecord = new Command2();
                    actionRecord.load(dataInputStream2, true);
                    this.enqueuePending(actionRecord);
                }
                if (readSavedGame < -2 && i != (dataInputStream2.readInt() ^ 0x3A05C)) {
                    throw new Throwable("882");
                }
            }
            catch (EOFException ex2) {
                Game.showErrorCode(11, ex2);
            }
            openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex3) {
            Game.showErrorCode(12, ex3);
        }
        catch (IOException ex4) {
            Game.showErrorCode(13, ex4);
        }
        catch (Throwable t) {
            try { openRecordStore.closeRecordStore(); } catch (Throwable t2) {}
            Game.showError(null, t);
        }
        this.slot = slot;
        return i + 1;
    }

    public final void saveSlotState() {
        int i = 0;
        RecordStore openRecordStore = null;
        RecordStore openRecordStore2 = null;
        try {
            openRecordStore = RecordStore.openRecordStore(Integer.toString(this.slot * 2), true);
        }
        catch (RecordStoreException ex) {
            Game.showErrorCode(15, ex);
        }
        try {
            final byte[] record = openRecordStore.getRecord(2);
            final ByteBuffer byteBuffer = new ByteBuffer();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteBuffer);
            try {
                for (int row = 0; row < this.height; ++row) {
                    for (int col = 0; col < this.width; ++col) {
                        final long readCellBits = this.readCellBits(col, row);
                        final long readCellBitsFrom = this.readCellBitsFrom(col, row, record);
                        DeltaIO.writeDelta(dataOutputStream, row * this.width + col, readCellBits, readCellBitsFrom);
                    }
                }
                dataOutputStream.writeInt(1);
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(3)));
                for (int k = 0; k < this.bitmapWords; ++k) {
                    final long readLong = dataInputStream.readLong();
                    DeltaIO.writeDelta(dataOutputStream, k, this.visibilityBits[k], readLong);
                }
                dataOutputStream.writeInt(1);
                for (int l = 1; l < 5; ++l) {
                    this.players[l].stats.writeDiff(dataInputStream, dataOutputStream);
                }
                for (int n2 = 0; n2 < this.unitCount; ++n2) {
                    this.units[n2].stats.writeDiff(dataInputStream, dataOutputStream);
                }
                for (int n4 = 0; n4 < this.armyCount; ++n4) {
                    this.armies[n4].stats.writeDiff(dataInputStream, dataOutputStream);
                }
                dataOutputStream.writeInt(this.pendingActionCount);
                for (Command2 linked = this.pendingHead; linked != null; linked = linked.nextAction) {
                    linked.writeCompact(dataOutputStream);
                }
                if ((openRecordStore2 = RecordStore.openRecordStore(Integer.toString(this.slot * 2 + 1), true)).getNumRecords() > 0) {
                    i = 1;
                }
                final byte[] buffer = byteBuffer.getBuffer();
                try {
                    if (i != 0) {
                        openRecordStore2.setRecord(1, buffer, 0, byteBuffer.getCount());
                    }
                    else {
                        openRecordStore2.addRecord(buffer, 0, byteBuffer.getCount());
                    }
                }
                catch (RecordStoreException ex2) {
                    Game.showErrorCode(16, ex2);
                }
            }
            catch (EOFException ex3) {
                Game.showErrorCode(17, ex3);
            }
            catch (IOException ex4) {
                Game.showErrorCode(18, ex4);
            }
            openRecordStore.closeRecordStore();
            openRecordStore2.closeRecordStore();
        }
        catch (RecordStoreException ex5) {
            Game.showErrorCode(19, ex5);
        }
        catch (Throwable t) {
            Game.showErrorCode(20, t);
        }
    }

    public final void loadSlotState() {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(Integer.toString(this.slot * 2 + 1), true);
        }
        catch (RecordStoreException ex) {
            Game.showErrorCode(21, ex);
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
            try {
                // each delta entry packs index, byte position and new byte value; 1 ends a list
                int n;
                do {
                    if ((n = DeltaIO.readValue(dataInputStream)) != 1) {
                        final int n4 = (n & 0x7FFF8000) >> 15;
                        final int pos = n4 * 5 + ((n & 0x7000) >> 12);
                        if (pos < this.cells.length) {
                            this.cells[pos] = (byte)((n & 0xFF0) >> 4);
                        }
                    }
                } while (n != 1);
                int n9;
                do {
                    if ((n9 = DeltaIO.readValue(dataInputStream)) != 1 && ((n9 & 0x7FFF8000) >> 15) < this.visibilityBits.length) {
                        final int n8 = (n9 & 0x7FFF8000) >> 15;
                        final int n10 = ((n9 & 0x7000) >> 12) * 8;
                        final long n12 = this.visibilityBits[n8] & ~(255L << n10);
                        this.visibilityBits[n8] = n12 | (n9 & 0xFF0L) >> 4 << n10;
                    }
                } while (n9 != 1);
                for (int i = 1; i < 5; ++i) {
                    this.players[i].stats.readSparse(dataInputStream);
                }
                for (int j = 0; j < this.unitCount; ++j) {
                    this.units[j].stats.readSparse(dataInputStream);
                }
                for (int k = 0; k < this.armyCount; ++k) {
                    this.armies[k].stats.readSparse(dataInputStream);
                }
                this.pendingHead = (this.pendingTail = null);
                this.pendingActionCount = 0;
                final int n14;
                if ((n14 = dataInputStream.readInt()) < 0) {
                    throw new Throwable("66");
                }
                for (int l = 0; l < n14; ++l) {
                    final Command2 actionRecord = new Command2();
                    actionRecord.load(dataInputStream, false);
                    this.enqueuePending(actionRecord);
                }
            }
            catch (EOFException ex2) {
                Game.showErrorCode(29, ex2);
            }
            catch (IOException ex3) {
                Game.showErrorCode(30, ex3);
            }
            openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex4) {
            Game.showErrorCode(31, ex4);
        }
        catch (Throwable t) {
            Game.showError(null, t);
        }
    }

    public static int getRecordSlotCount(final int n) {
        RecordStore openRecordStore = null;
        int i = 0;
        try {
            openRecordStore = RecordStore.openRecordStore(Integer.toString(n * 2 + 1), true);
        }
        catch (RecordStoreException ex) {
            Game.showErrorCode(33, ex);
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
            try {
                i = dataInputStream.available() / 4;
            }
            catch (IOException ex2) {
                Game.showErrorCode(34, ex2);
            }
            openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex3) {
            Game.showErrorCode(35, ex3);
        }
        catch (Throwable t) {
            Game.showErrorCode(36, t);
        }
        return i;
    }

    public static StringBuffer computeChecksumText(final int n, final int n2, final int n3, final IntBox intHolder) {
        RecordStore openRecordStore = null;
        long n5 = 0L;
        final StringBuffer sb = new StringBuffer();
        try {
            openRecordStore = RecordStore.openRecordStore(Integer.toString(n * 2 + 1), true);
        }
        catch (RecordStoreException ex) {
            Game.showErrorCode(37, ex);
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
            try {
                if (dataInputStream.skipBytes(0) != 0) {
                    throw new Throwable("67");
                }
                for (int i = 0; i < n3; ++i) {
                    int int1;
                    if ((int1 = dataInputStream.readInt()) != 0) {
                        sb.append(Integer.toString(int1, 16));
                    }
                    sb.append('.');
                    if (int1 < 0) {
                        int1 = 0;
                    }
                    n5 = (n5 + int1) & 0xFFFFFFL;
                }
            }
            catch (IOException ex2) {
                Game.showErrorCode(38, ex2);
            }
            openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex3) {
            Game.showErrorCode(39, ex3);
        }
        catch (Throwable t) {
            Game.showError(null, t);
        }
        intHolder.value = (int)(n5 + n2 * 43);
        return sb;
    }

    public final int loadDelta(final RequestTask serverRequestTask, final int currentPlayer, final int turn, final int difficulty, final int extra) {
        this.difficulty = difficulty;
        int i;
        do {
            if ((i = (int)serverRequestTask.readHex(0)) != 1) {
                final int n3 = (i & 0x7FFF8000) >> 15;
                final int pos = n3 * 5 + ((i & 0x7000) >> 12);
                if (pos < this.cells.length) {
                    this.cells[pos] = (byte)((i & 0xFF0) >> 4);
                }
            }
        } while (i != 1);
        int n8;
        do {
            if ((n8 = (int)serverRequestTask.readHex(0)) != 1 && ((n8 & 0x7FFF8000) >> 15) < this.visibilityBits.length) {
                final int n7 = (n8 & 0x7FFF8000) >> 15;
                final int n9 = ((n8 & 0x7000) >> 12) * 8;
                final long n11 = this.visibilityBits[n7] & ~(255L << n9);
                this.visibilityBits[n7] = n11 | (n8 & 0xFF0L) >> 4 << n9;
            }
        } while (n8 != 1);
        for (int j = 1; j < 5; ++j) {
            this.players[j].stats.readSparseFrom(serverRequestTask);
        }
        for (int k = 0; k < this.unitCount; ++k) {
            this.units[k].stats.readSparseFrom(serverRequestTask);
        }
        for (int l = 0; l < this.armyCount; ++l) {
            this.armies[l].stats.readSparseFrom(serverRequestTask);
        }
        this.pendingHead = (this.pendingTail = null);
        int pendingActionCount;
        if ((pendingActionCount = (int)serverRequestTask.readDecimal(0)) < 0) {
            return -105;
        }
        this.pendingActionCount = 0;
        for (int n13 = 0; n13 < pendingActionCount; ++n13) {
            final Command2 actionRecord = new Command2();
            int parseFields;
            if ((parseFields = actionRecord.readAction(serverRequestTask)) < 0) {
                return parseFields;
            }
            this.enqueuePending(actionRecord);
        }
        if (currentPlayer < 1 || currentPlayer > 4) {
            return -104;
        }
        this.currentPlayer = currentPlayer;
        this.turn = turn;
        return 1;
    }

    public final void handleKey(final int keyCode) {
        final int gameAction = Game.canvas.getGameAction(keyCode);
        boolean b = true;
        boolean b2 = false;
        final azvs midlet = Game.midlet;
        switch (keyCode) {
            case Canvas.KEY_STAR: {
                Game.showStats(true);
                b = false;
                break;
            }
            case Canvas.KEY_POUND: {
                synchronized (azvs.lock) {
                    midlet.state = 2;
                    azvs.lock.notifyAll();
                }
                b = false;
                break;
            }
            case Canvas.KEY_NUM3: {
                this.openCellInfo();
                break;
            }
            case Canvas.KEY_NUM9: {
                synchronized (azvs.lock) {
                    midlet.state = 8;
                    azvs.lock.notifyAll();
                }
                b = false;
                break;
            }
            case Canvas.KEY_NUM1: {
                if (this.selectedUnit != -1) {
                    final int ownUnitAt;
                    if ((ownUnitAt = this.getOwnUnitAt(-1, -1)) == this.selectedUnit) {
                        if (b = this.continuePath()) {
                            break;
                        }
                    }
                    else if (ownUnitAt == -1 && !this.isAtPathTarget()) {
                        b = this.centerOnSelectedUnit();
                        break;
                    }
                }
                b = this.cycleUnitSelection();
                break;
            }
            case Canvas.KEY_NUM2: {
                final int ownArmyAt;
                if ((ownArmyAt = this.getOwnArmyAt(-1, -1)) == this.selectedArmy) {
                    b = this.cycleArmySelection();
                    break;
                }
                if (ownArmyAt == -1) {
                    b = this.centerOnSelectedArmy();
                    break;
                }
                this.selectedArmy = ownArmyAt;
                b = this.centerOnSelectedArmy();
                break;
            }
            case Canvas.KEY_NUM4: {
                synchronized (azvs.lock) {
                    midlet.state = 9;
                    midlet.selectedSlot = this.currentPlayer;
                    azvs.lock.notifyAll();
                }
                b = false;
                break;
            }
            case Canvas.KEY_NUM5: {
                b = this.recenterView();
                break;
            }
            case Canvas.KEY_NUM6: {
                this.showOverview = !this.showOverview;
                b = true;
                break;
            }
            case Canvas.KEY_NUM7: {
                b = this.jumpToNextMark();
                break;
            }
            case Canvas.KEY_NUM8: {
                b = this.toggleVisibilityAtCursor();
                break;
            }
            case Canvas.KEY_NUM0: {
                ResourceLoader.show(0, new StringBuffer(Game.strings[508]));
                b = false;
                break;
            }
            default: {
                final int viewX = this.viewX;
                final int viewY = this.viewY;
                final int cursorX = this.cursorX;
                final int cursorY = this.cursorY;
                this.moveCursor(gameAction);
                if (this.viewX != viewX || this.viewY != viewY) {
                    this.needsRedraw = true;
                }
                if (gameAction == Canvas.FIRE) {
                    b = this.activateCursor();
                    b2 = true;
                }
                if (!b2 && cursorX == this.cursorX && cursorY == this.cursorY) {
                    b = false;
                    break;
                }
                break;
            }
        }
        if (b) {
            Game.canvas.repaint();
        }
    }

    static {
        Level.unitNames = null;
        Level.itemNames = null;
        Level.heroNames = null;
        Level.terrainNames = null;
        Level.hintNames = null;
        Level.effectNames = null;
        Level.skillNames = null;
        Level.tipNames = null;
        Level.demoMap = 0;
        NEIGHBOR_OFFSETS = new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 }, { -1, -1 }, { 1, -1 }, { -1, 1 } };
    }
}
