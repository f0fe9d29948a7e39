package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the map jobs rest on: the text reader of the demo format (Level.loadFromString) and the
 * two stored forms of a move record (Command2.save/load for the saved game, writeCompact/load for
 * the turn kept for upload), with the MIDlet started so that the map and its tables exist.
 */
public class MapRulesTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        MapSteps.start();
    }

    /** A 10x10 text map, 2 players, with the given cell values at cells 0 and 1, the rest 0. */
    private static String map(String size, String players, long cell0, long cell1, String records) {
        StringBuilder text = new StringBuilder(size + "." + players + ".5.").append(cell0).append('.').append(cell1);
        for (int i = 2; i < 100; i++) {
            text.append(".0");
        }
        return text.append('.').append(records).toString();
    }

    private static String numbers(int from, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(from + i).append('.');
        }
        return text.toString();
    }

    // cell values: a hero of player 1 on plain ground, and a castle main cell (type 1, 0x40|0x20) of player 1
    private static final long HERO = 1L << 15 | 1L << 8;
    private static final long CASTLE = 0x61L << 16 | 1L << 8;

    @Test
    public void textMapCountsHeroesAndCastlesFromTheCells() throws Exception {
        MapSteps.mainMenu();
        Level map = Game.board;
        String records = numbers(1000, 12) + numbers(100, 39) + numbers(200, 26);
        assertEquals(1, map.loadFromString(map("10", "2", HERO, CASTLE, records)));
        assertEquals(10, map.width);
        assertEquals(10, map.height);
        assertEquals(2, map.playerCount);
        assertEquals(1, map.unitCount);
        assertEquals(1, map.armyCount);
        assertEquals(1, map.version);
        assertEquals(1, Level.demoMap);
        assertEquals(0x81, map.cells[1] & 0xFF);
        assertEquals(0x61, map.cells[7] & 0xFF);
        assertArrayEquals(new int[] {1009, 1010, 1011}, map.players[4].stats.values);
        assertEquals(100, map.units[0].stats.values[0]);
        assertEquals(138, map.units[0].stats.values[38]);
        assertEquals(200, map.armies[0].stats.values[0]);
        assertEquals(225, map.armies[0].stats.values[25]);
    }

    @Test
    public void textMapRejectsWhatItCannotHold() throws Exception {
        MapSteps.mainMenu();
        Level map = Game.board;
        assertEquals(-100, map.loadFromString(map("9", "2", HERO, CASTLE, "")));
        assertEquals(-100, map.loadFromString(map("201", "2", HERO, CASTLE, "")));
        assertEquals(-103, map.loadFromString(map("10", "1", HERO, CASTLE, "")));
        assertEquals(-103, map.loadFromString(map("10", "5", HERO, CASTLE, "")));
        assertEquals("no hero cell", -101, map.loadFromString(map("10", "2", 0, CASTLE, "")));
        assertEquals("no castle cell", -102, map.loadFromString(map("10", "2", HERO, 0, "")));
    }

    /** A battle of hero 0 against hero 1 of the demo, played out as the map plays it. */
    private static Command2 battle() throws Exception {
        MapSteps.demo();
        Level map = Game.board;
        Command2 move = new Command2(9, 6, 2, 1, 3, new Battle(new Player(map.units[0]), null),
            new Battle(new Player(map.units[1]), new Officer(map.armies[1])));
        new BattleScreen(move).playTurns(true);
        return move;
    }

    private static byte[] bytes(Command2 move, boolean compact) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        if (compact) {
            move.writeCompact(data);
        } else {
            move.save(data);
        }
        data.flush();
        return out.toByteArray();
    }

    /** The troops match; the hero and the castle match where the form holds them, else are null. */
    private static void assertSameSide(Battle expected, Battle actual, boolean hero, boolean castle) {
        for (int i = 0; i < 5; i++) {
            assertEquals(expected.slots[i].type, actual.slots[i].type);
            assertEquals(expected.slots[i].amount, actual.slots[i].amount);
            assertEquals(expected.slots[i].target, actual.slots[i].target);
        }
        if (hero && expected.unit != null) {
            assertEquals(expected.unit.equipmentType, actual.unit.equipmentType);
            assertArrayEquals(expected.unit.stats.values, actual.unit.stats.values);
        } else {
            assertNull(actual.unit);
        }
        if (castle && expected.officer != null) {
            assertEquals(expected.officer.index, actual.officer.index);
            assertArrayEquals(expected.officer.stats.values, actual.officer.stats.values);
        } else {
            assertNull(actual.officer);
        }
    }

    @Test
    public void moveRecordReadsBackInBothStoredForms() throws Exception {
        Command2 move = battle();
        for (int form = 0; form < 2; form++) {
            boolean saved = form == 0;
            Command2 back = new Command2();
            back.load(new DataInputStream(new ByteArrayInputStream(bytes(move, !saved))), saved);
            assertEquals(move.actionType, back.actionType);
            assertEquals(move.subtype, back.subtype);
            assertEquals(move.x, back.x);
            assertEquals(move.y, back.y);
            assertEquals(move.terrain, back.terrain);
            assertEquals(move.experience, back.experience);
            assertEquals(move.mode, back.mode);
            assertSameSide(move.primary, back.primary, true, saved);
            assertSameSide(move.secondary, back.secondary, true, true);
            assertSameSide(move.chosen, back.chosen, saved, saved);
        }
    }
}
