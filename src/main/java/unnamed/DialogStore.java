package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class DialogStore implements Action {
    public int storeId;
    public int sourceId;
    public String dialogText;
    private int[] actionCodes;
    private String[] actionTexts;
    public int version;
    public int entryCount;
    public RecordEntry[] entries;
    public static boolean storeLoaded;
    public static byte[] indexRecord;
    private static final int INDEX_ALLOC = 3072;
    public Widget[] items;
    private ListPanel screen;
    public Date lastModified;
    private boolean needsRedraw;
    private boolean finished;
    private boolean reloadRequired;

    public final boolean show(int storeId, String filter, int cleanup) {
        this.storeId = storeId;

        try {
            do {
                this.finished = false;
                this.reloadRequired = false;
                this.loadDialog(filter);
                if (this.storeId < 0) {
                    try {
                        this.fetchUpdates(0);
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            } while (this.reloadRequired);

            ListPanel current;
            do {
                this.needsRedraw = false;
                this.screen = null;
                current = null;
                if (this.entryCount > 20) {
                    current = Game.createEmptyForm();

                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

                this.screen = this.buildScreen();
                if (current != null) {
                    current.close();
                }

                this.screen.run();
            } while (this.needsRedraw);
        } catch (Throwable t) {
            if (Game.showConfirm("CLEAR THIS DIALOG CASH?") == 1) {
                try {
                    RecordStore.deleteRecordStore(new StringBuffer().append("sdlg_").append(this.storeId).toString());
                } catch (Exception e) {}
            }
        }

        this.actionCodes = null;
        this.actionTexts = null;
        if ((cleanup & 0x01) != 0) {
            Game.request = null;
        }

        return this.finished;
    }

    public final int onSelect(int key) {
        if (key == Canvas.KEY_POUND) {
            return 2;
        }

        if (key == Canvas.KEY_NUM9) {
            String helpText = null;
            switch (this.screen.selected) {
                case 0:
                    helpText = Game.strings[293];
                    break;
            }
            if (helpText != null) {
                Game.showMessage(helpText);
            }
            return 0;
        }

        switch (this.screen.selected) {
            case 0:
                return 2;
            case 2:
                if (key == Canvas.KEY_NUM3) {
                    int choice = Game.choose(false,
                            new String[] {
                                    Game.strings[647],
                                    Game.strings[268],
                                    Game.strings[277],
                                    Game.strings[278],
                                    Game.strings[392],
                                    Game.strings[393],
                                    Game.strings[542],
                                    Game.strings[543],
                                    Game.strings[544],
                                    Game.strings[545],
                                    Game.strings[624],
                                    Game.strings[625],
                                    Game.strings[645],
                                    Game.strings[646]
                            },
                            1
                    );

                    long now = System.currentTimeMillis();

                    switch (choice) {
                        case 2: // this dialog's cache
                            try {
                                RecordStore.deleteRecordStore(new StringBuffer().append("sdlg_").append(this.storeId).toString());
                            } catch (Exception e) {}
                            return 2;
                        case 3: // dialog caches older than 2 hours
                            deleteStoresOlderThan("sdlg_", now - 7200000L);
                            return 1;
                        case 4: // dialog caches older than 12 hours
                            deleteStoresOlderThan("sdlg_", now - 43200000L);
                            return 1;
                        case 5: // all dialog caches
                            deleteStoresWithPrefix("sdlg_");
                            return 1;
                        case 6: // dialog caches and the shared store
                            deleteStoresWithPrefix("sdlg");
                            indexRecord = null;
                            storeLoaded = false;
                            return 1;
                        default:
                            return 1;
                    }
                } else {
                    try {
                        this.fetchUpdates(key);
                    } catch (Throwable t) {}

                    if (this.needsRedraw || this.reloadRequired) {
                        return 2;
                    }
                }
                return 1;
            default: // dialog entries
                int entryIndex = this.screen.selected - 4;
                int actionCode = this.actionCodes[entryIndex];
                String actionText = this.actionTexts[entryIndex];
                if (actionCode == 0) {
                    Game.showMessage(actionText);
                } else if (actionCode == -65) {
                    Game.openUrl(actionText);
                } else if (actionCode == -66) {
                    Game.sendSms(
                            Long.parseLong(actionText.substring(0, 10)),
                            actionText.substring(10, 30),
                            actionText.substring(30)
                    );
                } else {
                    DialogStore child = new DialogStore(this.storeId);
                    this.needsRedraw = child.show(actionCode, this.expandText(actionText), 0);
                    if (this.needsRedraw) {
                        try {
                            this.fetchUpdates(0);
                        } catch (Throwable t) {}
                        return 2;
                    }
                }
                return 0;
        }
    }

    private String expandText(String text) {
        StringBuffer buffer = new StringBuffer(text);
        int count = this.entryCount;

        for (int i = 0; i < count; i++) {
            if (this.actionCodes[i] <= -1 && this.actionCodes[i] >= -64) {
                int field = -this.actionCodes[i] - 1;
                buffer.append("@back").append(field).append('@');
                if (field > 31) {
                    buffer.append(((Toggle) this.items[i + 4]).text);
                } else {
                    buffer.append((Object) ((TextField) this.items[i + 4]).text);
                }
            }
        }

        return buffer.toString();
    }

    public DialogStore(int sourceId) {
        this.finished = false;
        this.lastModified = null;
        this.version = 0;
        this.entryCount = 0;
        this.entries = null;
        this.items = null;
        this.screen = null;
        this.sourceId = sourceId;
    }

    private ListPanel buildScreen() {
        this.actionCodes = null;
        this.actionCodes = new int[this.entryCount];
        this.actionTexts = null;
        this.actionTexts = new String[this.entryCount];
        this.items = new Widget[this.entryCount + 5];
        StringBuffer[] texts = new StringBuffer[1];
        this.items[0] = new IconWidget(4, 4, -1, -1, -40, 3, new StringBuffer(Game.strings[11]));
        this.items[0].listener = this;
        this.items[2] = new IconText(
                50, 6, -1, -1, true,
                new StringBuffer(Game.strings[343]).append("\u0005"),
                new StringBuffer(Game.strings[344])
        );
        this.items[2].listener = this;
        this.items[3] = new LineWidget(1, 20, 120, 0, 8421504);
        if (this.entryCount == 0) {
            this.items[4] = new IconText(15, 25, -1, -1, false,
                    new StringBuffer(Game.strings[345]), null);
        } else {
            for (int index = 0; index < this.entryCount; index++) {
                RecordEntry entry = this.entries[index];
                if (entry.data != null && (entry.recordKey >> 20 & 511) == 0) {
                    byte[] data;
                    int x = readInt(data = entry.data, 0);
                    int y = readInt(data, 4);
                    int width = readInt(data, 8);
                    int height = readInt(data, 12);
                    int group = readInt(data, 16);
                    boolean hasAction = (readInt(data, 20) & 1) != 0;
                    int offset = 24;
                    StringBuffer caption = null;
                    if (hasAction) {
                        int action = readInt(data, 24);
                        offset += 4;
                        if (action < -1048575) {
                            // text is kept in another record
                            this.actionCodes[index] = 0;
                            byte[] source = null;
                            int sourceIndex;
                            if ((sourceIndex = indexOfEntry(this.entries, this.entryCount, -action)) >= 0) {
                                source = this.entries[sourceIndex].data;
                            }

                            try {
                                if (source == null) {
                                    source = readSharedRecord(-action >> 20);
                                }

                                int next = this.readText(source, 0, texts);
                                this.actionTexts[index] = texts[0].toString();
                                this.readText(source, next, texts);
                                caption = texts[0];
                            } catch (Throwable t) {
                                this.actionTexts[index] = "NOT LOADED";
                            }
                        } else {
                            this.actionCodes[index] = action;
                            int next = 28 + this.readText(data, 28, texts);
                            if (texts[0] != null) {
                                this.actionTexts[index] = texts[0].toString();
                            }

                            offset = next + this.readText(data, next, texts);
                            caption = texts[0];
                        }
                    }

                    int pos = offset + (4 + readInt(data, offset));
                    boolean ownedByDialog = true;
                    byte type = data[pos++];
                    int slot = index + 4;
                    switch (type) {
                        case 65:
                        case 97: {
                            Image image = null;
                            int frames = 1;
                            if (type == 97) {
                                frames = readInt(data, pos);
                                pos += 4;
                                int len = readInt(data, pos);
                                pos += 4;
                                try {
                                    image = Image.createImage(data, pos, len);
                                } catch (Exception e) {
                                    image = Game.resources.sprites[0];
                                }
                            } else {
                                int key = readInt(data, pos);
                                byte[] imageData = null;
                                int entryIdx;
                                if ((entryIdx = indexOfEntry(this.entries, this.entryCount, key)) >= 0) {
                                    imageData = this.entries[entryIdx].data;
                                }
                                try {
                                    if (imageData == null) {
                                        imageData = readSharedRecord(key >> 20);
                                    }
                                    frames = readInt(imageData, 0);
                                    image = Image.createImage(imageData, 8, imageData.length - 8);
                                } catch (Throwable t) {
                                    image = Game.resources.sprites[0];
                                }
                            }

                            this.items[slot] = new AnimatedImageItem(
                                    x, y, width, height, image, frames, hasAction, caption
                            );
                            break;
                        }
                        case 80:
                        case 112: {
                            byte style = (byte) readInt(data, pos);
                            pos += 4;
                            Image image = null;
                            if (type == 112) {
                                int len = readInt(data, pos);
                                pos += 4;
                                try {
                                    image = Image.createImage(data, pos, len);
                                } catch (Exception e) {
                                    image = Game.resources.sprites[0];
                                }
                            } else {
                                int key = readInt(data, pos);
                                byte[] imageData = null;
                                int entryIdx;
                                if ((entryIdx = indexOfEntry(this.entries, this.entryCount, key)) >= 0) {
                                    imageData = this.entries[entryIdx].data;
                                }

                                try {
                                    if (imageData == null) {
                                        imageData = readSharedRecord(key >> 20);
                                    }

                                    image = Image.createImage(imageData, 4, imageData.length - 4);
                                } catch (Throwable t) {
                                    image = Game.resources.sprites[0];
                                }
                            }

                            this.items[slot] = new IconButton(x, y, width, height, image, style, caption);
                            break;
                        }
                        case 98: {
                            int value = readInt(data, pos);
                            this.items[slot] = new BarItem(x, y, width, height, value);
                            break;
                        }
                        case 99: {
                            boolean checked = readInt(data, pos) != 0;
                            this.items[slot] = new Toggle(x, y, checked, hasAction, caption);
                            ownedByDialog = false;
                            break;
                        }
                        case 101: {
                            int fieldWidth = readInt(data, pos);
                            pos += 4;
                            int mode = readInt(data, pos);
                            pos += 4;
                            readText(data, pos, texts);
                            StringBuffer initial = texts[0] != null ? texts[0] : new StringBuffer();
                            this.items[slot] = new TextField(
                                    x, y, width, height, fieldWidth, hasAction, mode, initial, caption
                            );
                            ownedByDialog = false;
                            break;
                        }
                        case 105: {
                            byte style = (byte) readInt(data, pos);
                            pos += 4;
                            int icon = readInt(data, pos);
                            this.items[slot] = new IconWidget(x, y, width, height, icon, style, caption);
                            break;
                        }
                        case 108: {
                            int color = readInt(data, pos);
                            this.items[slot] = new LineWidget(x, y, width, height, color);
                            break;
                        }
                        case 113:
                            this.items[slot] = new IconWidget(
                                    x, y, width, height, -27, 3, caption
                            );
                            break;
                        case 114: {
                            int maximum = readInt(data, pos);
                            pos += 4;
                            int value = readInt(data, pos);
                            pos += 4;
                            int barColor = readInt(data, pos);
                            pos += 4;
                            readText(data, pos, texts);
                            StringBuffer label = texts[0] != null ? texts[0] : new StringBuffer();
                            ProgressBar bar;
                            (bar = new ProgressBar(x, y, width, height, hasAction, maximum, 0, caption)).value = value;
                            bar.barColor = barColor;
                            bar.label = label;
                            this.items[slot] = bar;
                            break;
                        }
                        case 116:
                            this.readText(data, pos, texts);
                            this.items[slot] = new IconText(x, y, width, height, hasAction, texts[0], caption);
                            break;
                        case 118: {
                            int first = readInt(data, pos);
                            pos += 4;
                            int second = readInt(data, pos);
                            this.items[slot] = new Frame(x, y, width, height, first, second, hasAction, caption);
                            break;
                        }
                        default:
                            continue;
                    }

                    if (ownedByDialog) {
                        this.items[slot].listener = this;
                    }

                    this.items[slot].group = group;
                }
            }
        }

        ListPanel panel = new ListPanel()
                .layout(-1, -1, -2, -2, this.items);
        panel.text = Game.strings[342];
        panel.flags = 1;
        panel.selected = 0;
        return panel;
    }

    private boolean fetchUpdates(int keyCode) throws Throwable {
        this.finished = false;
        this.needsRedraw = false;
        ListPanel current = Game.createEmptyForm();

        boolean result;
        try {
            if (Game.request == null) {
                Game.request = new RequestTask();
            }

            RequestTask request;
            (request = Game.request).values[0] = this.storeId;
            request.values[1] = this.sourceId;
            request.values[2] = 0;
            request.message = this.dialogText;
            request.state = 6;
            if (Game.runScreen(9, 1000, false) <= 0) {
                return false;
            }

            if (readInt(request.data, 0) != this.storeId) {
                this.storeId = readInt(request.data, 0);
                this.reloadRequired = true;
                return false;
            }

            if ((readInt(request.data, 4) & 1) != 0) {
                this.finished = true;
            }

            int serverVersion = readInt(request.data, 8);
            if (this.version >= serverVersion) {
                return true;
            }

            int newCount = readInt(request.data, 12);
            if (newCount < 0 || newCount > (request.data.length - 16) / 8) {
                throw new Throwable("Incorrect Dialog");
            }
            RecordEntry[] newEntries = new RecordEntry[newCount];
            int pos = 16;
            StringBuffer missing = null;

            for (int i = 0; i < newCount; i++) {
                newEntries[i] = new RecordEntry();
                RecordEntry entry;
                (entry = newEntries[i]).recordKey = readInt(request.data, pos);
                pos += 4;
                int sharedIndex = entry.recordKey >> 20 & 511;
                entry.recordSize = readInt(request.data, pos);
                pos += 4;
                if (sharedIndex != 0) {
                    if (!storeLoaded) {
                        storeLoaded = initIndex();
                    }

                    // index slots are 6 bytes: 2-byte record id, then a 4-byte value
                    int slotOffset = sharedIndex * 6;
                    int recordId;
                    int cachedSize;
                    if (keyCode != Canvas.KEY_NUM1
                            && (recordId = readShort(indexRecord, slotOffset)) != 0
                            && (cachedSize = readInt(indexRecord, slotOffset + 2)) >= entry.recordSize) {
                        byte[] record;
                        if ((record = readSharedRecord(sharedIndex)) == null) {
                            throw new Throwable("CLI fault");
                        }

                        newEntries[i].recordSize = cachedSize;
                        newEntries[i].data = record;
                        continue;
                    }
                } else {
                    int existing = indexOfEntry(this.entries, this.entryCount, entry.recordKey);
                    if (keyCode != Canvas.KEY_NUM1 && existing >= 0 && this.entries[existing].recordSize >= entry.recordSize) {
                        newEntries[i] = this.entries[existing];
                        continue;
                    }
                }

                if (missing == null) {
                    missing = new StringBuffer();
                }

                missing.append(entry.recordKey).append(',');
            }

            if (missing != null) {
                pos = 4;
                request.values[0] = this.storeId;
                request.values[1] = this.sourceId;
                request.values[2] = 0;
                request.message = this.dialogText;
                request.target = missing.toString();
                request.state = 6;
                int received = Game.runScreen(10, 1001, false);
                Game.accumulateStats();
                if (received <= 0) {
                    return false;
                }

                if (readInt(request.data, 0) != this.storeId) {
                    throw new Throwable("Incorrect Dialog");
                }

                int recordCount = readInt(request.data, pos);
                pos += 4;

                for (int i = 0; i < recordCount; i++) {
                    int key = readInt(request.data, pos);
                    pos += 4;
                    int length = readInt(request.data, pos);
                    pos += 4;
                    if (length < 0 || length > request.data.length - pos) {
                        throw new Throwable("Incorrect Dialog");
                    }
                    if (length != 0) {
                        byte[] record = new byte[length];
                        System.arraycopy(request.data, pos, record, 0, length);
                        pos += length;
                        int target;
                        if ((target = indexOfEntry(newEntries, newCount, key)) >= 0) {
                            newEntries[target].data = record;
                        }
                    }
                }
            }

            this.entries = null;
            this.entries = newEntries;
            this.entryCount = newCount;
            this.version = serverVersion;
            this.needsRedraw = true;
            this.saveToStore();

            request.data = null;
            result = true;
        } finally {
            current.close();
        }

        return result;
    }

    private boolean loadDialog(String text) throws Throwable {
        this.dialogText = text;
        this.openStore();
        return true;
    }

    private static int indexOfEntry(RecordEntry[] records, int count, int key) {
        for (int i = 0; i < count; i++) {
            if (records[i].recordKey == key) {
                return i;
            }
        }

        return -1;
    }

    private boolean readEntries(RecordStore store) throws Throwable {
        try {
            int numRecords;
            if ((numRecords = store.getNumRecords()) == 0) {
                this.entryCount = 0;
                return true;
            }

            // record 1 holds the version, followed by a header/data record pair per entry
            this.version = readInt(store.getRecord(1), 0);
            this.entryCount = (numRecords - 1) / 2;
            if (this.entryCount > 0) {
                this.entries = new RecordEntry[this.entryCount];

                for (int i = 0; i < this.entryCount; i++) {
                    this.entries[i] = new RecordEntry();
                    RecordEntry entry = this.entries[i];
                    int recordId = (i + 1) * 2;
                    byte[] header = store.getRecord(recordId);
                    entry.recordKey = readInt(header, 0);
                    entry.recordSize = readInt(header, 4);
                    entry.data = store.getRecord(recordId + 1);
                }
            }

            return true;
        } catch (Throwable t) {
            Game.showErrorCode(1001, t);
            throw t;
        }
    }

    private boolean openStore() throws Throwable {
        boolean loaded = false;
        RecordStore store = null;

        try {
            this.updateTimestamp(
                    store = RecordStore.openRecordStore(
                            new StringBuffer().append("sdlg_").append(this.storeId).toString(),
                            false
                    )
            );
            loaded = this.readEntries(store);
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Throwable t) {
            try { store.closeRecordStore(); } catch (Throwable ignored) { }
            Game.showErrorCode(1002, t);
            throw t;
        }

        return loaded;
    }

    private byte[] readSharedRecord(int index) throws Throwable {
        if (!storeLoaded) {
            storeLoaded = initIndex();
        }

        int offset = index * 6;
        int recordId = 0;
        if ((recordId = readShort(indexRecord, offset)) == 0) {
            return null;
        } else {
            RecordStore store = null;
            try {
                if (recordId > (store = RecordStore.openRecordStore("sdlg", false)).getNumRecords()) {
                    store.closeRecordStore();
                    return null;
                }

                byte[] record = store.getRecord(recordId);
                store.closeRecordStore();
                return record;
            } catch (RecordStoreNotFoundException e) {
                return null;
            } catch (InvalidRecordIDException e) {
                store.closeRecordStore();
                return null;
            } catch (Throwable t) {
                Game.showErrorCode(1003, t);
                throw t;
            }
        }
    }

    private static boolean initIndex() throws Throwable {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("sdlg", false);
            indexRecord = null;
            indexRecord = store.getRecord(1);
            store.closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException e) {
            // fall through to re-create
        } catch (InvalidRecordIDException e) {
            store.closeRecordStore();
            // fall through to re-create
        } catch (Throwable t) {
            Game.showErrorCode(1004, t);
            throw t;
        }

        indexRecord = new byte[INDEX_ALLOC];

        (store = RecordStore.openRecordStore("sdlg", true)).addRecord(indexRecord, 0, INDEX_ALLOC);
        store.closeRecordStore();
        return true;
    }

    private void saveEntries() throws Throwable {
        boolean indexChanged = false;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("sdlg", true);
            if (this.entryCount > 0) {
                RecordEntry entry;
                for (int i = 0; i < this.entryCount; i++) {
                    int slotOffset;
                    if ((entry = this.entries[i]).data != null
                            && (slotOffset = entry.recordKey >> 20 & 511) != 0) {
                        slotOffset *= 6;
                        int recordId = readShort(indexRecord, slotOffset);
                        writeInt(indexRecord, slotOffset + 2, entry.recordSize);
                        if (recordId != 0) {
                            store.setRecord(recordId, entry.data, 0, entry.data.length);
                        } else {
                            recordId = store.addRecord(entry.data, 0, entry.data.length);
                            writeShort(indexRecord, slotOffset, recordId);
                        }

                        indexChanged = true;
                    }
                }
            }

            if (indexChanged) {
                store.setRecord(1, indexRecord, 0, indexRecord.length);
            }

            store.closeRecordStore();
        } catch (Throwable t) {
            try { store.closeRecordStore(); } catch (Throwable ignored) { }
            Game.showErrorCode(1005, t);
            throw t;
        }
    }

    private void writeEntries(RecordStore store) throws Throwable {
        try {
            byte[] buffer;
            writeInt(buffer = new byte[8], 0, this.version);
            store.addRecord(buffer, 0, 4);

            if (this.entryCount > 0) {
                RecordEntry line;
                for (int i = 0; i < this.entryCount; i++) {
                    if ((line = this.entries[i]).data != null
                            && (line.recordKey >> 20 & 511) == 0) {
                        writeInt(buffer, 0, line.recordKey);
                        writeInt(buffer, 4, line.recordSize);
                        store.addRecord(buffer, 0, 8);

                        if (line.data != null) {
                            int length = line.data.length;
                            store.addRecord(line.data, 0, length);
                        } else {
                            buffer[0] = 0;
                            store.addRecord(buffer, 0, 1);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Game.showErrorCode(1006, t);
            throw t;
        }
    }

    private void saveToStore() throws Throwable {
        String storeName = new StringBuffer()
                .append("sdlg_")
                .append(this.storeId)
                .toString();
        RecordStore rs = null;

        try {
            this.saveEntries();

            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (RecordStoreNotFoundException e) {
                // ignore
            }

            rs = RecordStore.openRecordStore(storeName, true);
            this.writeEntries(rs);
            this.updateTimestamp(rs);
            rs.closeRecordStore();
        } catch (Throwable t) {
            try { rs.closeRecordStore(); } catch (Throwable ignored) { }
            Game.showErrorCode(1007, t);
            throw t;
        }
    }

    private static int readInt(byte[] data, int offset) {
        int result = 0;

        for (int i = 0; i < 4; i++) {
            result |= (data[offset + i] & 255) << i * 8;
        }

        return result;
    }

    private static int readShort(byte[] data, int offset) {
        int result = 0;

        for (int i = 0; i < 2; i++) {
            result |= (data[offset + i] & 255) << i * 8;
        }

        return result;
    }

    private static void writeInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >>> i * 8 & 255);
        }
    }

    private static void writeShort(byte[] data, int offset, int value) {
        for (int i = 0; i < 2; i++) {
            data[offset + i] = (byte) (value >>> i * 8 & 255);
        }
    }

    // four header bytes give two byte ranges that are shifted onto the base characters of strings[0]
    private static char[] decodeChars(byte[] data, int offset, int count) {
        if (count <= 0) {
            return new char[]{'?'};
        } else {
            char[] chars = new char[count];
            char firstBase = Game.strings[0].charAt(0);
            char secondBase = Game.strings[0].charAt(2);
            byte firstLow = data[offset + 0];
            byte firstHigh = data[offset + 1];
            byte secondLow = data[offset + 2];
            byte secondHigh = data[offset + 3];

            int value;
            for (int i = 0; i < count; i++) {
                if ((value = data[offset + 4 + i]) >= firstLow && value <= firstHigh) {
                    value -= firstLow - firstBase;
                } else if (value >= secondLow && value <= secondHigh) {
                    value -= secondLow - secondBase;
                }

                chars[i] = (char) value;
            }

            return chars;
        }
    }

    private int readText(byte[] data, int offset, StringBuffer[] out) {
        out[0] = null;
        int length;
        if ((length = readInt(data, offset)) > 4) {
            out[0] = new StringBuffer().append(decodeChars(data, offset + 4, length - 4));
        }

        return length + 4;
    }

    private void updateTimestamp(RecordStore store) throws RecordStoreNotOpenException {
        long lastMod = store.getLastModified();
        if (this.lastModified == null) {
            this.lastModified = new Date(lastMod);
        } else {
            this.lastModified.setTime(lastMod);
        }
    }

    private static void deleteStoresWithPrefix(String prefix) {
        String[] names;
        if ((names = RecordStore.listRecordStores()) == null) {
            return;
        }

        int count = names.length;

        for (int i = 0; i < count; i++) {
            if (names[i].startsWith(prefix)) {
                try {
                    RecordStore.deleteRecordStore(names[i]);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    private static void deleteStoresOlderThan(String prefix, long threshold) {
        String[] names;
        if ((names = RecordStore.listRecordStores()) == null) {
            return;
        }

        String name;
        long modified;
        for (int i = 0; i < names.length; i++) {
            if ((name = names[i]).startsWith(prefix)) {
                try {
                    RecordStore store;
                    modified = (store = RecordStore.openRecordStore(name, false)).getLastModified();
                    store.closeRecordStore();
                    if (modified < threshold) {
                        RecordStore.deleteRecordStore(name);
                    }
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }
}
