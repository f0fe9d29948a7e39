/*
 * Holds one map action, with its position, direction, cost, mode and three Calc sides, and either
 * applies it to Game.seedState or moves it through streams. parseFields reads a record number by
 * number from a Battle with range checks and negative error codes, and writeAll writes that same
 * order back. writeState and readState use a second layout that hands each side to Calc. Mode -5
 * or -6 marks a short record of kind, position and ten params. execute loads the active side's
 * slots into the hero's stats, updates the second side's hero, army or map cell, places the hero
 * and reports the game outcome.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ActionRecord {
    /**
     * type picks the branch in execute and, when parsed, which side active is built from (1 for
     * first, else second); cost is added to the hero as experience in execute.
     */
    public int kind,
    type,
    mapX,
    mapY,
    direction,
    cost,
    mode;
    /**
     * first and second are the two sides of the action; active supplies the five slots execute
     * copies into the hero's stats, and its hero decides whether any hero is moved.
     */
    public Calc first,
    second,
    active;
    /**
     * Only bit 0 is read, in execute, where it chooses which cell encoding is written at the
     * target when the second side has no army.
     */
    public byte flags;

    public ActionRecord linked = null;

    /**
     * Requires active to be set. Returns -1 when checkVictory(true) holds, -2 when
     * checkPlayerAlive(true) gives 1, 2 when it gives 2, and 3 otherwise; the victory check runs
     * first, so a win outranks the player check.
     */
    public final int execute() {
        boolean disabledHero = false;
        BattleMap map = Game.seedState;
        Hero hero = null;
        int[] stats = null;

        // With no active hero, stats stays null, so every later use of hero or stats is guarded by
        // disabledHero.
        if(active.hero == null) {
            disabledHero = true;
        } else {
            hero = map.units[active.hero.type];
            stats = hero.stats.values;
            // Slot i lands in three bands of the stats array: unitType at 14+i, amount at 19+i,
            // bonus at 24+i, so slot 2 fills indices 16, 21 and 26 and the loop covers 14 to 28.
            for(int i = 0; i < 5; i++) {
                Slot s = active.slots[i];
                stats[14 + i] = s.unitType;
                stats[19 + i] = s.amount;
                stats[24 + i] = s.bonus;
            }
        }

        // Nonzero type updates the second side; zero type resets the first side's hero and, with
        // no second army, rewrites the cell amount.
        if(type != 0) {
            if(second.hero != null) {
                map.units[second.hero.type].reset();
            }

            if(second.army != null) {
                Army army = map.armies[second.army.id];
                // Strength comes from stats[11], which exists only when there is an active hero.
                if(!disabledHero) {
                    army.setStrength(stats[11]);
                }
                army.refresh();
                map.selectedArmy = army.id;
                // Registers the cell with key 4; KeyRegistry ignores a triple that is already
                // present.
                KeyRegistry.register(this.mapX, this.mapY, 4);
            } else {
                // With bit 0 set, the cell byte keeps only its low two bits, dropping whatever was
                // packed above them.
                if((flags & 1) != 0) {
                    int idx = map.cellIndex(this.mapX, this.mapY);
                    byte[] cellsCopy = map.cells;
                    byte[] bs = cellsCopy;
                    cellsCopy[idx] &= 3;
                } else {
                    // Clear cell object
                    map.clearCellObject(-1, this.mapX, this.mapY);
                }
            }
        } else {
            // Resets the first side's hero and moves selection to another unit; needsRedraw is
            // raised only when cycling leaves nothing selected.
            if(first.hero != null) {
                Hero unit = map.units[first.hero.type];
                unit.reset();
                map.selectedUnit = -1;
                map.cycleUnitSelection();

                if(map.selectedUnit == -1) {
                    map.needsRedraw = true;
                }
            }

            if(second.army == null) {
                if((flags & 1) != 0) {
                    // Total amount is stored in the upper bits of the cell
                    int totalAmount = 0;
                    // Example: slot amounts 3, 4, 0, 0, 3 give 10, so the cell becomes (cell & 3)
                    // | 40, keeping its low two bits.
                    for(int i = 0; i < 5; i++) {
                        Slot s = active.slots[i];
                        totalAmount += s.amount;
                    }
                    int idx = map.cellIndex(this.mapX, this.mapY);
                    byte[] cells = map.cells;
                    cells[idx] = (byte) ((cells[idx] & 3) | (totalAmount << 2));
                } else {
                    int totalAmount = 0;
                    for(int i = 0; i < 5; i++) {
                        Slot s = active.slots[i];
                        totalAmount += s.amount;
                    }

                    if(totalAmount == 0) {
                        map.clearCellObject(-1, this.mapX, this.mapY);
                    } else {
                        int idx = map.cellIndex(this.mapX, this.mapY);
                        byte[] cells = map.cells;
                        if(map.version < 10) {
                            // Older versions store a power-of-two exponent in the low nibble
                            int power = 1;
                            // Finds the smallest bits with 2 to the power bits+1 at least
                            // totalAmount: for 5, power runs 2, 4, 8 and stops at bits 2; a total
                            // of 1 or 2 gives 0.
                            int bits = 0;
                            int maxBits = 16;
                            for(; bits < maxBits; bits++) {
                                power *= 2;
                                if(power >= totalAmount) {
                                    break;
                                }
                            }
                            cells[idx] &= 0xf0;
                            cells[idx] |= (byte) (bits & 0xf);
                        } else {
                            int amountUI = totalAmount;
                            // Amounts above 128 are clamped so amount-1 fits in 7 bits: 200 is
                            // stored as 127, 1 as 0, while the &= 0x80 keeps the cell's top bit.
                            if(amountUI > 128) {
                                amountUI = 128;
                            }
                            cells[idx] &= 0x80;
                            cells[idx] |= (byte) ((amountUI - 1) & 0x7f);
                        }
                    }
                }
            }
        }

        // Move unit to cell
        if(!disabledHero) {
            hero.place(this.mapX, this.mapY, false);
            Game.seedState.moveCursorTo(this.mapX, this.mapY);
        }

        // When type is nonzero this uses hero, so it runs only with a hero on the active side.
        if(this.type != 0 && !disabledHero) {
            // Visibility and paths are recomputed from the new cell, then the action's cost is
            // added to the hero as experience.
            Game.seedState.setVisibilityCircle(this.mapX, this.mapY, hero.getAttack(), true, true);
            Game.seedState.computePaths(this.mapX, this.mapY);
            hero.addExperience(this.cost);
        }

        if(Game.seedState.checkVictory(true)) {
            return -1;
        }

        int check;
        if((check = Game.seedState.checkPlayerAlive(true)) == 1) {
            return -2;
        }
        if(check == 2) {
            return 2;
        }
        return 3;
    }

    /**
     * Builds a full-form record from two sides; active and params stay null, and execute reads
     * active, so it must be assigned before execute runs.
     */
    public ActionRecord(int mapX, int mapY, int direction, int mode, int kind, Calc first, Calc second) {
        this.mapX = mapX;
        this.mapY = mapY;
        this.direction = direction;
        this.mode = mode;
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.active = null;
        this.type = 0;
        this.cost = 0;
        this.flags = 0;
    }

    /**
     * Short-form record with no sides and ten zeroed params; mode keeps its default 0, and only
     * mode -5 or -6 makes the write methods use the params layout.
     */
    public ActionRecord(int mapX, int mapY, int kind) {
        this.mapX = mapX;
        this.mapY = mapY;
        this.direction = 0;
        this.kind = kind;
        this.active = null;
        this.second = null;
        this.first = null;
        this.params = new int[10];
        for(int i = 0; i < 10; i++) {
            this.params[i] = 0;
        }
    }

    /**
     * Ten extra values carried only by mode -5 and -6 records; null after the seven-argument
     * constructor.
     */
    public int[] params;

    /**
     * Starts with three empty sides; readState reads into these existing sides, while parseFields
     * replaces them with new ones.
     */
    public ActionRecord() {
        this.first = new Calc(null, null);
        this.second = new Calc(null, null);
        this.active = new Calc(null, null);
        this.params = new int[10];
        for(int i = 0; i < 10; i++) {
            this.params[i] = 0;
        }
    }

    /**
     * Reads numbers in a fixed order and returns 0, or a negative code for the first bad value:
     * mode or kind outside 0 to 4 (-206, -207), x or y off the map (-204, -205), direction outside
     * 0 to 3 (-208), negative cost (-209), first or second hero id outside -1 to unitCount (-201,
     * -202), army id outside -1 to armyCount (-203). Fields accepted before a failure stay
     * assigned.
     */
    public final int parseFields(Battle battle) {
        int n;
        // Mode -5 or -6 takes the short path at the bottom; any other value outside 0 to 4, such
        // as 7 or -1, returns -206.
        if((n = (int) battle.readNumber(0)) != -5 && n != -6) {
            if(n >= 0 && n < 5) {
                this.mode = n;
                if((n = (int) battle.readNumber(0)) >= 0 && n < 5) {
                    this.kind = n;
                    if((n = (int) battle.readNumber(0)) >= 0 && n < Game.seedState.width) {
                        this.mapX = n;
                        if((n = (int) battle.readNumber(0)) >= 0 && n < Game.seedState.height) {
                            this.mapY = n;
                            if((n = (int) battle.readNumber(0)) >= 0 && n < 4) {
                                this.direction = n;
                                if((n = (int) battle.readNumber(0)) < 0) {
                                    return -209;
                                }
                                this.cost = n;
                                this.first = null;
                                this.first = new Calc(null, null);
                                // Id -1 means no hero; only an id of 0 or more is followed by that
                                // hero's stats in the stream.
                                if((n = (int) battle.readNumber(0)) >= -1 && n < Game.seedState.unitCount) {
                                    if(n >= 0) {
                                        this.first.hero = new Hero(n, 0, 0, 0);
                                        if(this.first.hero != null) {
                                            this.first.hero.stats.readDefault(battle);
                                        }
                                    }

                                    // Each of the five slots takes three numbers in the order
                                    // unitType, amount, bonus, the same order writeAll emits.
                                    for(int i = 0; i < 5; i++) {
                                        n = (int) battle.readNumber(0);
                                        int j = (int) battle.readNumber(0);
                                        int k = (int) battle.readNumber(0);
                                        this.first.slots[i].set(n, j, k);
                                    }

                                    this.second = null;
                                    this.second = new Calc(null, null);
                                    if((n = (int) battle.readNumber(0)) >= -1 && n < Game.seedState.unitCount) {
                                        if(n >= 0) {
                                            this.second.hero = new Hero(n, 0, 0, 0);
                                            if(this.second.hero != null) {
                                                this.second.hero.stats.readDefault(battle);
                                            }
                                        }

                                        if((n = (int) battle.readNumber(0)) >= -1 && n < Game.seedState.armyCount) {
                                            if(n >= 0) {
                                                this.second.army = new Army(n);
                                                if(this.second.army != null) {
                                                    this.second.army.stats.readDefault(battle);
                                                }
                                            }

                                            for(int i = 0; i < 5; i++) {
                                                n = (int) battle.readNumber(0);
                                                int j = (int) battle.readNumber(0);
                                                int k = (int) battle.readNumber(0);
                                                this.second.slots[i].set(n, j, k);
                                            }

                                            this.type = (int) battle.readNumber(0);
                                            this.active = null;
                                            // Type 1 builds active from the first side, any other
                                            // value from the second; the next fifteen numbers then
                                            // overwrite active's slots.
                                            if(this.type == 1) {
                                                this.active = new Calc(this.first);
                                            } else {
                                                this.active = new Calc(this.second);
                                            }

                                            for(int i = 0; i < 5; i++) {
                                                n = (int) battle.readNumber(0);
                                                int j = (int) battle.readNumber(0);
                                                int k = (int) battle.readNumber(0);
                                                this.active.slots[i].set(n, j, k);
                                            }

                                            return 0;
                                        } else {
                                            return -203;
                                        }
                                    } else {
                                        return -202;
                                    }
                                } else {
                                    return -201;
                                }
                            } else {
                                return -208;
                            }
                        } else {
                            return -205;
                        }
                    } else {
                        return -204;
                    }
                } else {
                    return -207;
                }
            } else {
                return -206;
            }
        } else {
            // Short form: kind, x and y get the same checks and codes as the full form, then ten
            // unchecked params follow.
            this.mode = n;
            if((n = (int) battle.readNumber(0)) >= 0 && n < 5) {
                this.kind = n;
                if((n = (int) battle.readNumber(0)) >= 0 && n < Game.seedState.width) {
                    this.mapX = n;
                    if((n = (int) battle.readNumber(0)) >= 0 && n < Game.seedState.height) {
                        this.mapY = n;

                        for(int i = 0; i < 10; i++) {
                            this.params[i] = (int) battle.readNumber(0);
                        }

                        return 0;
                    } else {
                        return -205;
                    }
                } else {
                    return -204;
                }
            } else {
                return -207;
            }
        }
    }

    /**
     * Writes the layout parseFields reads: mode, kind, x, y, then either ten params or direction,
     * cost, first hero id (-1 if none) with stats, first slots, second hero, second army, second
     * slots, type and active slots, each slot as three ints. Active's hero is not written;
     * parseFields rebuilds active from type.
     */
    private int writeAll(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.mode);
        if(this.mode == -5 || this.mode == -6) {
            dataOutputStream.writeInt(this.kind);
            dataOutputStream.writeInt(this.mapX);
            dataOutputStream.writeInt(this.mapY);
            for(int i = 0; i < 10; i++) {
                dataOutputStream.writeInt(this.params[i]);
            }
            return 0;
        }
        dataOutputStream.writeInt(this.kind);
        dataOutputStream.writeInt(this.mapX);
        dataOutputStream.writeInt(this.mapY);
        dataOutputStream.writeInt(this.direction);
        dataOutputStream.writeInt(this.cost);
        if(this.first.hero != null) {
            dataOutputStream.writeInt(this.first.hero.type);
            this.first.hero.stats.save(dataOutputStream);
        } else {
            dataOutputStream.writeInt(-1);
        }

        for(int i = 0; i < 5; i++) {
            dataOutputStream.writeInt(this.first.slots[i].unitType);
            dataOutputStream.writeInt(this.first.slots[i].amount);
            dataOutputStream.writeInt(this.first.slots[i].bonus);
        }

        if(this.second.hero != null) {
            dataOutputStream.writeInt(this.second.hero.type);
            this.second.hero.stats.save(dataOutputStream);
        } else {
            dataOutputStream.writeInt(-1);
        }

        if(this.second.army != null) {
            dataOutputStream.writeInt(this.second.army.id);
            this.second.army.stats.save(dataOutputStream);
        } else {
            dataOutputStream.writeInt(-1);
        }

        for(int i = 0; i < 5; i++) {
            dataOutputStream.writeInt(this.second.slots[i].unitType);
            dataOutputStream.writeInt(this.second.slots[i].amount);
            dataOutputStream.writeInt(this.second.slots[i].bonus);
        }

        dataOutputStream.writeInt(this.type);

        for(int i = 0; i < 5; i++) {
            dataOutputStream.writeInt(this.active.slots[i].unitType);
            dataOutputStream.writeInt(this.active.slots[i].amount);
            dataOutputStream.writeInt(this.active.slots[i].bonus);
        }

        return 0;
    }

    /**
     * A second layout, differing from writeAll in that each side is written by Calc.write.
     */
    public final void writeState(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.mode);

        if(this.mode != -5 && this.mode != -6) {
            dataOutputStream.writeInt(this.kind);
            dataOutputStream.writeInt(this.mapX);
            dataOutputStream.writeInt(this.mapY);
            dataOutputStream.writeInt(this.direction);
            dataOutputStream.writeInt(this.cost);
            this.first.write(dataOutputStream);
            this.second.write(dataOutputStream);
            dataOutputStream.writeInt(this.type);
            this.active.write(dataOutputStream);
        } else {
            dataOutputStream.writeInt(this.kind);
            dataOutputStream.writeInt(this.mapX);
            dataOutputStream.writeInt(this.mapY);

            for(int i = 0; i < 10; i++) {
                dataOutputStream.writeInt(this.params[i]);
            }
        }
    }

    /**
     * Reads the writeState layout into the existing first, second and active, so those must be
     * non-null, as after the no-arg constructor. b changes only the argument Calc.read gets for
     * first (2 or 1) and active (2 or 0).
     */
    public final void readState(DataInputStream dataInputStream, boolean b) throws IOException {
        this.mode = dataInputStream.readInt();

        if(this.mode != -5 && this.mode != -6) {
            this.kind = dataInputStream.readInt();
            this.mapX = dataInputStream.readInt();
            this.mapY = dataInputStream.readInt();
            this.direction = dataInputStream.readInt();
            this.cost = dataInputStream.readInt();
            this.first.read(dataInputStream, b ? 2 : 1);
            this.second.read(dataInputStream, 2);
            this.type = dataInputStream.readInt();
            this.active.read(dataInputStream, b ? 2 : 0);
        } else {
            this.kind = dataInputStream.readInt();
            this.mapX = dataInputStream.readInt();
            this.mapY = dataInputStream.readInt();

            for(int i = 0; i < 10; i++) {
                this.params[i] = dataInputStream.readInt();
            }
        }
    }

    public final void writeTo(DataOutputStream dataOutputStream) throws IOException {
        this.writeAll(dataOutputStream);
    }

    public final int loadFrom(Battle battle) {
        return this.parseFields(battle);
    }
}
