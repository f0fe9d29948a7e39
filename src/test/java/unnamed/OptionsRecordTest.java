/*
 * Settings persistence is checked by driving the settings menu with keys, exiting and starting the
 * MIDlet again, then reading the Game fields the options record fills; the second test writes a
 * version-3 record by hand and expects a reset and a rewrite in version 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The options record: what the settings entries set is saved and read back at the next start. */
public class OptionsRecordTest {

    /** Waits for the settings menu, then picks the entry and, in its list, the choice. */
    private static void choose(int entry, int choice) throws Exception {
        // Each choice returns to the settings menu (string 298), which the next call waits for
        // first.
        OnlineSteps.menu(298, entry);
        Phone.waitForPanel(Game.strings[choice]);
        Phone.pick(Game.strings[choice]);
    }

    @Test
    public void settingsAreSavedAndReadBackAtTheNextStart() throws Exception {
        SystemSteps.mainMenu();
        Phone.pick(Game.strings[459]);
        choose(290, 330);
        choose(292, 335);
        choose(361, 365);
        choose(294, 340);
        choose(296, 437);
        choose(676, 681);
        // backing out of a list keeps its option
        OnlineSteps.menu(298, 292);
        Phone.waitForPanel(Game.strings[335]);
        // POUND backs out of the list still showing choice 335, so that option stays set.
        Phone.key(Phone.POUND);
        OnlineSteps.menu(298, 298);
        Phone.waitForPanel(Game.strings[442]);
        OnlineSteps.edit(1, "localhost:8080");
        Phone.pick(Game.strings[445]);
        OnlineSteps.menu(298, 300);
        // Record stores live in memory, so the record written here is what the next start in this
        // JVM reads.
        SystemSteps.exit();

        SystemSteps.mainMenu();
        assertEquals("Graphics: the third choice", 2, Game.graphicsLevel);
        // Mask 0x3E looks at bits 1 to 5 only: 0x3C means bits 2 to 5 set and bit 1 clear.
        assertEquals("bits 3, 4, 5 and 2 set (3 kept on Back), bit 1 (full screen) cleared", 0x3C, Game.options & 0x3E);
        assertEquals("LOCALHOST:8080", Game.serverHost);
    }

    @Test
    public void optionsOfAnotherFormatVersionAreReset() throws Exception {
        SystemSteps.mainMenu();
        // The first start and exit create the "options" store, so record 1 exists for setRecord
        // and the open with false below.
        SystemSteps.exit();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(3);
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // Flags 1 | 8 set bits 0 and 3; after the reset options is 2, so neither survives.
        out.writeInt(1 | 8);
        out.writeUTF("localhost:8080");
        out.writeUTF("OLD");
        out.writeUTF("old");
        out.writeInt(0);
        RecordStore store = RecordStore.openRecordStore("options", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        SystemSteps.mainMenu();
        assertEquals("no password asked; reset, with full screen on", 2, Game.options);
        assertEquals(0, Game.graphicsLevel);
        store = RecordStore.openRecordStore("options", false);
        assertEquals("saved again in version 4", 4, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();
    }
}
