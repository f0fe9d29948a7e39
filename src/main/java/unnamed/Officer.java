/*
 * Holds one officer's state in a 26-word table. Words 0 and 1 are cell coordinates and 2 is
 * experience. Word 3 is a 0..10 setting. Word 4 keeps a count in its low four bits plus an
 * exhausted bit. Word 5 packs five 4-bit skill levels, an acted flag at bit 20 and a max-level
 * field in bits 21..25. Words 6..10 are per-slot reserves, and 11..25 hold the type, amount and
 * target of five slots. The owner is read from board cell bytes, and a shared 61-entry levelTable,
 * filled by loadResources, supplies prices, weights, gain codes and yield terms.
 */
package unnamed;

import java.io.IOException;

public final class Officer {
  public String name;
  public byte index;
  public IntTable stats;
  private static String[] unitNames;
  private static String[] rankNames;
  private static final int[] levelTable = new int[61];
  private ActionDialog dialog = null;

  /**
   * Must run before any Officer is constructed, since the constructors read unitNames.
   */
  public static void loadResources() throws IOException {
    unitNames = Game.loadResourceLines("/l/t.txt");
    rankNames = Game.loadResourceLines("/l/n.txt");
    IntBox box = new IntBox();
    int len = "".length();
    for (int i = 0; i < 61; i++)
      levelTable[i] = (int) Game.parseNumber("", box, len);
  }

  public Officer(int index) {
    this.stats = new IntTable(26);
    this.index = (byte) index;
    this.name = unitNames[index];
  }

  /**
   * Copies all 26 words, so the copy's owner still comes from the same board cell.
   */
  public Officer(Officer source) {
    this.index = source.index;
    this.stats = new IntTable(26);
    for (int i = 0; i < 26; i++) {
      stats.values[i] = source.stats.values[i];
    }
    this.name = unitNames[index];
  }

  /**
   * Zeroes words 2..25. In word 5 only bits 21..25, the max-level field, survive, so skill levels
   * and the acted flag are cleared.
   */
  public final void clearSkills() {
    int[] values = this.stats.values;
    for (int i = 2; i < 26; i++) {
      if (i == 5)
        continue;
      values[i] = 0;
    }
    values[5] = values[5] & 65011712;
  }

  /**
   * The gain code c = levelTable[25+job] picks the rate. Above 20 means c-20 per 5 turns, spread
   * by turn; above 10 means c-10 per 3 turns; above 0 means c per turn; otherwise level every -c
   * turns. The result is total plus the gain, capped at level*10*(slot+1)*rate, or at 63 when cap
   * is false. For example, code 22, level 3, turn 7 and slot 0 give a gain of 3*(3*2/5-2*2/5)=3
   * and a cap of 12.
   */
  public static int computeBonus(int job, int level, int total, boolean cap) {
    if (level == 0) {
      return total;
    }
    int n3 = job % 5;
    int n5;
    int n4;
    int n7;
    int n8;
    if ((n5 = levelTable[25 + job]) > 20) {
      n5 -= 20;
      n7 = level * 10 * (n3 + 1) * n5 / 5;
      int n6 = Game.board.turn % 5;
      n8 = level * ((n6 + 1) * n5 / 5 - n6 * n5 / 5);
    } else if (n5 > 10) {
      n5 -= 10;
      n7 = level * 10 * (n3 + 1) * n5 / 3;
      int n6 = Game.board.turn % 3;
      n8 = level * ((n6 + 1) * n5 / 3 - n6 * n5 / 3);
    } else if (n5 > 0) {
      n7 = n5 * level * 10 * (n3 + 1);
      n8 = n5 * level;
    } else {
      n7 = level * 10 * (n3 + 1) / -n5;
      n8 = 0;
      if (Game.board.turn % -n5 == 0) {
        n8 = level;
      }
    }
    if (!cap) {
      n7 = 63;
    }
    if ((n4 = total + n8) > n7) {
      n4 = n7;
    }
    return n4;
  }

  /**
   * Income is paid on every call; yields and bonuses are recomputed only after turn 0. The acted
   * flag is cleared at the end so purchases open again.
   */
  public final void runRound(int round) {
    int jobType = getOwner();
    Unit unit;
    (unit = Game.board.players[jobType]).addStat(0, this.getIncome());
    if (Game.board.turn != 0)
      this.stats.values[2] = this.computeYield();
    for (int i = 0; i < 5; i++) {
      int level = this.getSkillLevel(i);
      if (Game.board.turn != 0)
        this.stats.values[6 + i] = computeBonus(jobType * 5 + i, level, this.stats.values[6 + i], true);
    }
    if (isExhausted()) {
      switch (jobType) {
        case 1:
          unit.addStat(2, Unit.computeLevelCost(round));
          break;
      }
    }
    this.setFlag(false);
  }

  /**
   * Ownership is the low three bits of the byte after the cell's index.
   */
  public final int getOwner() {
    return Game.board.cells[Game.board.cellIndex(this.stats.values[0], this.stats.values[1]) + 1] & 0x7;
  }

  public final void setOwner(int owner) {
    int value1 = this.stats.values[0];
    int value2 = this.stats.values[1];
    int cellIndex = Game.board.cellIndex(value1, value2) + 1;
    byte[] cellData;
    (cellData = Game.board.cells)[cellIndex] = (byte) (cellData[cellIndex] & 0xFFFFFFF8 | owner & 0x7);
    byte typeIndex = (byte) (owner & 0x1F);
    // the owner is mirrored into two further bytes of the cell record
    cellData[cellIndex + 2] = (byte) (cellData[cellIndex + 2] & 0xFFFFFFE0 | typeIndex);
    cellData[cellIndex + 7] = (byte) (cellData[cellIndex + 7] & 0xFFFFFFE0 | typeIndex);
  }

  public static int accumulate(int experience, int count) {
    int level = experience;
    int sum = Game.checksum(levelTable, 61, count);
    return level + sum;
  }

  private int getStatus() {
    int value1 = this.stats.values[0];
    int value2 = this.stats.values[1];
    int cellIndex = Game.board.cellIndex(value1, value2) + 3;
    return Game.board.cells[cellIndex] & 0x1F;
  }

  /**
   * A stored max level of 0 stands for 15.
   */
  private int getMaxLevel() {
    int n;
    if ((n = this.stats.values[5] >> 21 & 0x1F) == 0)
      n = 15;
    return n;
  }

  // each skill slot keeps its level in four bits of word 5
  public final int getSkillLevel(int slot) {
    return this.stats.values[5] >> slot * 4 & 0xF;
  }

  /**
   * Clears the slot's four bits and ORs in newLevel, so newLevel must fit in four bits; onSelect
   * refuses levels above 14 for this reason.
   */
  private void setSkillLevel(int slot, int newLevel) {
    int[] values;
    (values = this.stats.values)[5] = values[5] & (15 << slot * 4 ^ 0xFFFFFFFF);
    values[5] = values[5] | newLevel << slot * 4;
  }

  private static boolean isAvailable() {
    return true;
  }

  /**
   * Formats the per-turn gain for this slot: code 23 at level 2 gives "6/5", and code -4 at level
   * 2 gives "2/4".
   */
  private StringBuffer describeGain(int slot, int level) {
    StringBuffer buf = new StringBuffer();
    int jobType = getOwner();
    if (level == 0) {
      buf.append(0);
    } else {
      int n2;
      if ((n2 = levelTable[25 + jobType * 5 + slot]) > 20) {
        buf.append(level * (n2 - 20)).append("/").append(5);
      } else if (n2 > 10) {
        buf.append(level * (n2 - 10)).append("/").append(3);
      } else if (n2 < 0) {
        buf.append(level).append("/").append(-n2);
      } else {
        buf.append(level * n2);
      }
    }
    return buf;
  }

  private boolean hasFlag() {
    if ((this.stats.values[5] & 1048576) != 0) {
      return true;
    }
    return false;
  }

  private void setFlag(boolean value) {
    if (value) {
      this.stats.values[5] |= 1048576;
    } else {
      this.stats.values[5] &= 0xFFEFFFFF;
    }
  }

  public final int getCount() {
    return this.stats.values[4] & 0xF;
  }

  public final boolean isExhausted() {
    if ((this.stats.values[4] & 0x10) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns false and leaves the count unchanged when it is already 15.
   */
  private boolean incrementCount() {
    int count = this.stats.values[4] & 0xF;
    if (++count > 15) {
      return false;
    }
    this.stats.values[4] &= 0xFFFFFFF0;
    this.stats.values[4] |= count;
    return true;
  }

  private boolean setExhausted() {
    this.stats.values[4] |= 0x10;
    return true;
  }

  /**
   * Sums level times weight for each slot, then adds the count and 1 if exhausted, and caps the
   * result at the max level. Levels 2 and 1 with weights 3 and 2, count 1 and exhausted give 10.
   */
  private int computeTotal() {
    int total = 0;
    int i = 4;
    while (i >= 0) {
      total += this.getSkillLevel(i) * levelTable[20 + i];
      --i;
    }
    int n2 = total + this.getCount();
    if (this.isExhausted()) {
      ++n2;
    }
    if (n2 > this.getMaxLevel()) {
      n2 = this.getMaxLevel();
    }
    return n2;
  }

  /**
   * Returns a new Duel built from the packed words; changes take effect only after setSlot writes
   * it back.
   */
  private Duel getSlot(int slot) {
    int[] values = this.stats.values;
    return new Duel(values[11 + slot], values[16 + slot], values[21 + slot]);
  }

  private void setSlot(Duel slot, int i) {
    int[] values;
    (values = this.stats.values)[11 + i] = slot.type;
    values[16 + i] = slot.amount;
    values[21 + i] = slot.target;
  }

  public final int getExperience() {
    return this.stats.values[2];
  }

  /**
   * The setting is clamped to 0..10 and experience floored at 0, so a setting of 4 with experience
   * 5 pays 200.
   */
  public final int getIncome() {
    int n;
    if ((n = this.stats.values[3]) < 0) {
      n = 0;
    }
    if (n > 10) {
      n = 10;
    }
    int n2;
    if ((n2 = this.stats.values[2]) < 0) {
      n2 = 0;
    }
    return n * n2 * 10;
  }

  /**
   * Experience plus levelTable[50+setting], one more for an exhausted owner 3 and one more when
   * hero 22 stands on the cell, floored at 0.
   */
  private int computeYield() {
    int[] values = this.stats.values;
    int n;
    if ((n = values[3]) < 0) {
      n = 0;
    }
    if (n > 10) {
      n = 10;
    }
    int n2;
    if ((n2 = values[2]) < 0) {
      n2 = 0;
    }
    int n3 = n2 + levelTable[50 + n];
    if (this.getOwner() == 3 && this.isExhausted()) {
      ++n3;
    }
    int hero;
    if ((hero = Player.heroAt(values[0], values[1])) == 22) {
      ++n3;
    }
    if (n3 < 0) {
      n3 = 0;
    }
    return n3;
  }

  /**
   * Counts every army on the board whose cell is owned by jobType.
   */
  private static int countUnitsOfType(int jobType) {
    int n = 0;
    for (int i = 0; i < Game.board.armyCount; ++i) {
      if (Game.board.armies[i].getOwner() == jobType) {
        ++n;
      }
    }
    return n;
  }

  /**
   * Blocks until the panel closes; the dialog reference is held only for that time.
   */
  public final void showMenu(int cell, int mode) {
    this.dialog = new ActionDialog(this);
    ActionDialog.openDialog(this.dialog, cell, mode);
    this.dialog = null;
  }

  /**
   * These static wrappers let ActionDialog reach the private helpers.
   */
  public static int getTotal(Officer officer) {
    return officer.computeTotal();
  }

  public static int getMaxLevelOf(Officer officer) {
    return officer.getMaxLevel();
  }

  public static StringBuffer describeGainOf(Officer officer, int slot, int level) {
    return officer.describeGain(slot, level);
  }

  public static int computeYieldOf(Officer officer) {
    return officer.computeYield();
  }

  public static int[] getLevelTable() {
    return levelTable;
  }

  public static boolean hasFlagOf(Officer officer) {
    return officer.hasFlag();
  }

  public static boolean incrementCountOf(Officer officer) {
    return officer.incrementCount();
  }

  public static String[] getRankNames() {
    return rankNames;
  }

  public static boolean setExhaustedOf(Officer officer) {
    return officer.setExhausted();
  }

  public static void setFlagOf(Officer officer, boolean value) {
    officer.setFlag(value);
  }

  public static void setSkillLevelOf(Officer officer, int slot, int newLevel) {
    officer.setSkillLevel(slot, newLevel);
  }

  public static Duel getSlotOf(Officer officer, int slot) {
    return officer.getSlot(slot);
  }

  public static void setSlotOf(Officer officer, Duel slot, int i) {
    officer.setSlot(slot, i);
  }

  public static int getStatusOf(Officer officer) {
    return officer.getStatus();
  }

  public static int countUnitsOfTypeOf(Officer officer, int jobType) {
    return countUnitsOfType(jobType);
  }

  public static boolean isAvailableFor(Officer officer, int slot) {
    return isAvailable();
  }

}
