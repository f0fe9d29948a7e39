/*
 * Holds one game action: a target cell, its terrain, experience, two Battle records, and a chosen
 * set of five slots. Action types -5 and -6 use a short form instead: a subtype, a cell and ten
 * stats. parseAction fills the fields from a decimal request stream and checks their ranges. save
 * and load write and read the same field order in binary, and writeFields writes the parse order
 * as ints. execute applies a filled action to the board: it copies slots into the unit, clears
 * statuses, rewrites the cell byte, moves the unit, then reports the victory and defeat checks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class Command2
{
    public int actionType;
    public int experience;
    public int subtype;
    public int x;
    public int y;
    public int terrain;
    public Battle primary;
    /**
     * Ten values used only by the short -5/-6 form; only the first two constructors allocate them.
     */
    public int[] stats;
    public Battle secondary;
    public Battle chosen;
    public byte kind;

    public Command2 nextAction = null;

    /**
     * Nonzero selects the secondary branch in execute. In parseAction, 1 builds chosen from
     * primary and any other value builds it from secondary.
     */
    public int mode;

    /**
     * Preallocates all three Battle records so that load can read into them.
     */
    public Command2()
    {
        primary = new Battle(null, null);
        secondary = new Battle(null, null);

        chosen = new Battle(null, null);

        stats = new int[10];

        for(int i = 0; i < 10; i++)
        {
            stats[i] = 0;
        }
    }

    /**
     * Builds a cell-only action with no Battle records, and zeroes stats for the short form.
     */
    public Command2(int x_, int y_, int subtype_)
    {
        x = x_;
        y = y_;
        terrain = 0;
        subtype = subtype_;

        chosen = null;
        secondary = null;
        primary = null;

        stats = new int[10];

        for(int i = 0; i < 10; i++)
        {
            stats[i] = 0;
        }
    }

    /**
     * Keeps the passed records as given; chosen stays null and stats is not allocated.
     */
    public Command2
    (int x_, int y_, int terrain_,
     int actionType_, int subtype_,
     Battle primary_, Battle secondary_)
    {
        x = x_;
        y = y_;
        terrain = terrain_;
        actionType = actionType_;
        subtype = subtype_;
        primary = primary_;
        secondary = secondary_;
        chosen = null;
        mode = 0;
        experience = 0;
        kind = 0;
    }

    /**
     * Returns -1 when checkVictory(true) holds, -2 or 2 when checkDefeat(true) returns 1 or 2, and
     * 3 otherwise. When chosen has no unit, no slots are copied and no unit is moved.
     */
    public final int execute()
    {
        int statIndex;
        int status = 0;
        boolean skipMove = false;
        Level board = Game.board;

        Player unit = null;
        int[] stats = null;

        if (chosen.unit == null)
        {
            skipMove = true;
        }
        else
        {
            // The unit is looked up on the board by index, so the writes below land on the board's
            // unit rather than on the Player held in chosen.
            unit = board.units[chosen.unit.equipmentType];

            stats = unit.stats.values;
            
            /* Copy the chosen slots into the unit's stat table. */
            for (int i = 0; i < 5; i++)
            {
              Slot slot = chosen.slots[i];
              // Slot i lands at entries 14+i, 19+i and 24+i, so entries 14 to 28 are overwritten.
              // For example, slot 2 fills entries 16, 21 and 26.
              stats[14 + i] = slot.type;
              stats[19 + i] = slot.amount;
              stats[24 + i] = slot.target;
            }
        }

        // Nonzero mode clears the secondary side. Zero mode clears the primary unit and moves the
        // selection on to the next unit.
        if (mode != 0)
        {
            if (secondary.unit != null)
            {
                board.units[secondary.unit.equipmentType].leavePlay();
            }

            if (secondary.officer != null)
            {
                Officer officer = board.armies[secondary.officer.index];

                if (!skipMove)
                {
                    // stats is only set when a unit exists, which is why this read is guarded by
                    // skipMove.
                    officer.setOwner(stats[11]);
                }

                officer.clearSkills();
                board.selectedArmy = officer.index;
                ByteKeyNode.add(x, y, 4);
            } /* endif (secondary.officer) */
            else
            {
                if ((kind & 1) != 0)
                {
                    statIndex = board.cellIndex(x, y);
                    // Keeps only the low two bits of the cell byte, dropping the count that the
                    // mode-zero branch stores above them.
                    board.cells[statIndex] &= 0x3;
                }
                else
                {
                    board.clearCellObject(-1, x, y);
                } /* endelse (kind & 1) */
            } /* endelse (secondary.officer) */
        } /* endif (mode) */
        else
        {
            if (primary.unit != null)
            {
                board.units[primary.unit.equipmentType].leavePlay();

                /* Move to next selected unit. */
                board.selectedUnit = -1;
                // selectedUnit is reset to -1 first so that the check below can tell whether
                // cycleUnitSelection found another unit. If none was found, the board is flagged for
                // redraw.
                board.cycleUnitSelection();

                if (board.selectedUnit == -1)
                    board.needsRedraw = true;
            } /* endif (primary.unit) */

            if (secondary.officer == null)
            {
                if ((kind & 1) != 0)
                {
                    // Sums the five chosen slot amounts into status.
                    for (statIndex = 0, status = 0; statIndex < 5; statIndex++)
                        status += chosen.slots[statIndex].amount;

                    statIndex = board.cellIndex(x, y);
                    // Packs the total above the low two bits: a total of 3 with low bits 1 gives 3
                    // << 2 | 1 = 13. The byte cast keeps eight bits, so totals above 63 lose their
                    // high bits.
                    board.cells[statIndex] = (byte)
                        ((board.cells[statIndex] & 0x3) | (status << 2));
                } /* endif (kind & 1) */
                else
                {
                    for (statIndex = 0, status = 0; statIndex < 5; statIndex++)
                        status += chosen.slots[statIndex].amount;

                    // A zero total clears the cell's action instead of storing a count.
                    if (status == 0)
                    {
                        board.clearCellObject(-1, x, y);

                    }
                    else
                    {
                        statIndex = board.cellIndex(x, y);

                        // A map before version 10 keeps the count as a power of two in the low
                        // four bits, as Level reads it: a total of 511 stores 8 (256).
                        if (board.version < 10)
                        {
                            board.cells[statIndex] = (byte)
                                ((board.cells[statIndex] & 0xF0) | Game.log2(status));
                        }
                        else
                        {
                            // Totals are capped at 128 and stored minus one in the low seven bits,
                            // keeping bit 7. A total of 5 stores 4, and a total of 200 stores 127.
                            if (status > 128)
                            {
                                status = 128;

                            }
                            board.cells[statIndex] &= 0x80;
                            board.cells[statIndex] |= (status - 1) & 0x7F;
                        }
                    } /* endelse status == 0 */
                } /* endelse (kind & 1) */
            } /* endif (secondary.officer) */
        } /* endelse (mode) */

        if (!skipMove)
        {
			// The move runs after the cell updates and recentres the view on the target cell.
			unit.place(x, y, false);
			Game.board.moveCursorTo(x, y);
        } /* endif (!skipMove) */

        if (mode != 0 && !skipMove)
        {
            // In nonzero mode the area around the target is revealed using the unit's range,
            // distances are rebuilt from that cell, and the unit is given the parsed experience.
            Game.board.setVisibilityCircle
            (x, y, unit.getSightRange(), true, true);

            Game.board.computePaths(x, y);

            unit.addExperience(experience);
        } /* endif (mode) */

        // Victory is checked before defeat, so a state that meets both returns -1.
        if (board.checkVictory(true))
        {
            return -1;
        }

        status = board.checkPlayerAlive(true);

        if (status == 1)
        {
            return -2;
        }
        else if (status == 2)
        {
            return 2;
        }

        return 3;
    }

    /**
     * Reads fields in a fixed order with readDecimal and returns 0, or a negative code at the
     * first out-of-range value. Fields read before that point stay updated. The codes are -206 for
     * action type, -207 subtype, -204 x, -205 y, -208 terrain, -209 experience, -201 and -202 for
     * unit indices, and -203 for the building index.
     */
    public final int parseAction(RequestTask task)
    {
        int data;

        data = (int)task.readDecimal(0);
        // Action types -5 and -6 read only the short form: subtype, x, y and ten stats.
        if (data == -5 || data == -6)
        {
            actionType = data;

            data = (int)task.readDecimal(0);
            if (data < 0 || data >= 5)
            {
                return -207;
            }

            subtype = data;

            data = (int)task.readDecimal(0);
            if (data < 0 || data >= Game.board.width)
            {
                return -204;
            }

            x = data;

            data = (int)task.readDecimal(0);
            if (data < 0 || data >= Game.board.height)
            {
                return -205;
            }

            y = data;

            for (int i = 0; i < 10; i++)
            {
                stats[i] = (int)task.readDecimal(0);
            }

            return 0;
        }
                        
        // All other action types must be 0 to 4.
        if (data < 0 || data >= 5)
        {
            return -206;
        }

        actionType = data;

        data = (int)task.readDecimal(0);
        if (data < 0 || data >= 5)
        {
            return -207;
        }

        subtype = data;

        data = (int)task.readDecimal(0);
        if (data < 0 || data >= Game.board.width)
        {
            return -204;
        }

        x = data;

        data = (int)task.readDecimal(0);
        if (data < 0 || data >= Game.board.height)
        {
            return -205;
        }

        y = data;

        data = (int)task.readDecimal(0);
        if (data < 0 || data >= 4)
        {
            return -208;
        }

        terrain = data;

        data = (int)task.readDecimal(0);
        if (data < 0)
        {
            return -209;
        }

        experience = data;

        // Fresh records are built on each parse, so nothing from an earlier action carries over.
        primary = null;
        primary = new Battle(null, null);

        data = (int)task.readDecimal(0);
        // -1 means no unit. Otherwise a Player is made for the index, and its table is read from
        // the stream before the five slot triples.
        if (data < -1 || data >= Game.board.unitCount)
        {
            return -201;
        }

        if (data >= 0)
        {
            primary.unit = new Player(data, 0, 0, 0);
            if (primary.unit != null)
            {
                primary.unit.stats.fillFromDecimal(task);
            }
        }

        for (int i = 0; i < 5; i++)
        {
            data = (int)task.readDecimal(0);
            int count = (int)task.readDecimal(0);
            int target = (int)task.readDecimal(0);
            // Each slot is read as a type, count and target triple.
            primary.slots[i].set(data, count, target);
        }

        secondary = null;
        secondary = new Battle(null, null);

        data = (int)task.readDecimal(0);
        if (data < -1 || data >= Game.board.unitCount)
        {
            return -202;
        }

        if (data >= 0)
        {
            secondary.unit = new Player(data, 0, 0, 0);
            if (secondary.unit != null)
            {
                secondary.unit.stats.fillFromDecimal(task);
            } 
        }

        data = (int)task.readDecimal(0);
        // A building index of -1 means no officer. Otherwise the officer's stats follow in the
        // stream.
        if (data < -1 || data >= Game.board.armyCount)
        {
            return -203;
        }

        if (data >= 0)
        {
            secondary.officer = new Officer(data);
            if (secondary.officer != null)
            {
                secondary.officer.stats.fillFromDecimal(task);
            } 
        }

        for (int i = 0; i < 5; i++)
        {
            data = (int)task.readDecimal(0);
            int count = (int)task.readDecimal(0);
            int target = (int)task.readDecimal(0);
            secondary.slots[i].set(data, count, target);
        }

        mode = (int)task.readDecimal(0);
        chosen = null;

        // chosen is built from primary when mode is 1 and from secondary otherwise, and then its
        // five slots are set from the final triples.
        if (mode == 1)
        {
            chosen = new Battle(primary);
        }
        else
        {
            chosen = new Battle(secondary);
        }

        for (int i = 0; i < 5; i++)
        {
            data = (int)task.readDecimal(0);

            int count = (int)task.readDecimal(0);

            int target = (int)task.readDecimal(0);

            chosen.slots[i].set(data, count, target);
        }

        return 0;
    }

    /**
     * Writes the field order that load reads, handing each record to Battle.save. The short form
     * stops after the ten stats.
     */
    public final void save(DataOutputStream output)
    throws IOException
    {
        output.writeInt(actionType);

        if ((actionType == -5) || (actionType == -6))
        {
            output.writeInt(subtype);
            output.writeInt(x);
            output.writeInt(y);

            for (int i = 0; i < 10; i++)
            {
                output.writeInt(stats[i]);
            }

            return;
        }

        output.writeInt(subtype);
        output.writeInt(x);
        output.writeInt(y);
        output.writeInt(terrain);
        output.writeInt(experience);
        primary.save(output);
        secondary.save(output);
        output.writeInt(mode);
        chosen.save(output);
    }

    /**
     * Reads the order that save writes. Flag b sets the argument passed to the primary and chosen
     * records: 2 for both when set, otherwise 1 and 0. Secondary always gets 2.
     */
    public final void load(DataInputStream input, boolean b)
    throws IOException
    {
        actionType = input.readInt();

        if ((actionType == -5) || (actionType == -6))
        {
            subtype = input.readInt();
            x = input.readInt();
            y = input.readInt();

            for (int i = 0; i < 10; i++)
            {
                stats[i] = input.readInt();
            }

            return;
        }

        subtype = input.readInt();
        x = input.readInt();
        y = input.readInt();
        terrain = input.readInt();
        experience = input.readInt();
        primary.load(input, b ? 2 : 1);
        secondary.load(input, 2);
        mode = input.readInt();
        chosen.load(input, b ? 2 : 0);
    }

    /**
     * Writes parseAction's field order as binary ints. Each unit and officer is written as its
     * index followed by its table values, or as -1 when absent, then come the slot triples and
     * mode. Always returns 0.
     */
    private int writeFields(DataOutputStream output)
    throws IOException
    {
        output.writeInt(actionType);

        if ((actionType == -5) || (actionType == -6))
        {
            output.writeInt(subtype);
            output.writeInt(x);
            output.writeInt(y);

            for (int i = 0; i < 10; i++)
            {
                output.writeInt(stats[i]);
            }

            return 0;
        }

        output.writeInt(subtype);
        output.writeInt(x);
        output.writeInt(y);
        output.writeInt(terrain);
        output.writeInt(experience);

        if (primary.unit != null)
        {
            output.writeInt(primary.unit.equipmentType);
            primary.unit.stats.writeValues(output);
        } /* endif (primary.unit) */
        else
        {
            output.writeInt(-1);
        } /* endelse (primary.unit) */

        for (int i = 0; i < 5; i++)
        {
            output.writeInt(primary.slots[i].type);
            output.writeInt(primary.slots[i].amount);
            output.writeInt(primary.slots[i].target);
        } /* endfor (i) */

        if (secondary.unit != null)
        {
            output.writeInt(secondary.unit.equipmentType);
            secondary.unit.stats.writeValues(output);
        } /* endif (secondary.unit) */
        else
        {
            output.writeInt(-1);
        } /* endelse (secondary.unit) */

        if (secondary.officer != null)
        {
            output.writeInt(secondary.officer.index);
            secondary.officer.stats.writeValues(output);
        } /* endif (secondary.officer) */
        else
        {
            output.writeInt(-1);
        } /* endelse (secondary.officer) */

        for (int i = 0; i < 5; i++)
        {
            output.writeInt(secondary.slots[i].type);
            output.writeInt(secondary.slots[i].amount);
            output.writeInt(secondary.slots[i].target);
        } /* endfor (i) */

        output.writeInt(mode);

        for (int i = 0; i < 5; i++)
        {
            output.writeInt(chosen.slots[i].type);
            output.writeInt(chosen.slots[i].amount);
            output.writeInt(chosen.slots[i].target);
        } /* endfor (i) */

        return 0;
    }

    public final void writeCompact(DataOutputStream output)
    throws IOException
    {
        // The return value of writeFields is dropped here.
        writeFields(output);
    }

    public final int readAction(RequestTask task)
    {
        return parseAction(task);
    }
};
