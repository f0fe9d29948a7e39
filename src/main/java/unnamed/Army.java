/*
 * Holds one army's 26-int stat record and the static rate table that drives its growth each turn.
 * The map position in values[0] and values[1] is looked up in the shared Game.seedState cell bytes
 * to get the army's kind and level, so those two entries must be valid before any kind-based call.
 * values[4] and values[5] pack bit fields: a count and a mark in values[4]; five 4-bit slot
 * levels, a flag at bit 20 and a capacity in bits 21..25 in values[5]. loadData must run before
 * any constructor because constructors read titles. The static wrappers at the end give
 * GeneralMenu access to the private helpers, and refresh applies one turn.
 */
package unnamed;

import java.io.IOException;

public final class Army {
   public byte index;
   /**
    * loadData fills all 61 entries. Uses seen here: 20..24 are slot weights for computeTotal, 25 +
    * kind*5 + slot are growth rates, and 50..60 are health bonuses for factors 0..10.
    */
   private static final int[] table = new int[61];
   public ScoreTable stats;
   public String title;
   private GeneralMenu dialog = null;
   private static String[] titles = null;
   private static String[] rankNames = null;

   /**
    * index selects the title, so it must lie within the titles that loadData read.
    */
   public Army(int index) {
      this.stats = new ScoreTable(26);
      this.index = (byte)index;
      this.title = titles[index];
   }

   /**
    * Copies all 26 stats into a new ScoreTable, so later edits to either army leave the other
    * unchanged.
    */
   public Army(Army other) {
      this.index = other.index;
      this.stats = new ScoreTable(26);

      for(int i = 0; i < 26; ++i) {
         this.stats.values[i] = other.stats.values[i];
      }

      this.title = titles[this.index];
   }

   /**
    * Keeps only the position in values[0..1] and the capacity bits of values[5]. The slot levels
    * and the bit-20 flag are cleared along with the rest of that word.
    */
   public final void clearStats() {
      int[] values = this.stats.values;

      for(int i = 2; i < 26; ++i) {
         if (i != 5) {
            values[i] = 0;
         }
      }

      // keep only bits 21..25 of the packed slot word (the capacity)
      values[5] &= 65011712;
   }

   /**
    * Returns one slot's troop count after a turn; index is kind*5 + slot. A rate above 20 spreads
    * (rate-20) over five turns and one above 10 spreads (rate-10) over three. A rate of 1..10 adds
    * rate*level each turn, and one at or below 0 adds level once every -rate turns. The phase
    * difference hands out whole units, so five phases sum to the rate: rate 23 gives 0,1,0,1,1.
    * The result is capped at the band's limit, or at 63 when limited is false; level 0 returns
    * current untouched.
    */
   public static int computeGain(int index, int level, int current, boolean limited) {
      int result;
      if (level == 0) {
         result = current;
      } else {
         int slot = index % 5;
         int limit;
         int rate = table[25 + index];
         int gain;
         if (rate > 20) {
            rate -= 20;
            limit = level * 10 * (slot + 1) * rate / 5;
            int phase = Game.seedState.seedCounter % 5;
            gain = (phase + 1) * rate / 5 - rate * phase / 5;
         } else if (rate > 10) {
            rate -= 10;
            limit = level * 10 * (slot + 1) * rate / 3;
            int phase = Game.seedState.seedCounter % 3;
            gain = (phase + 1) * rate / 3 - rate * phase / 3;
         } else if (rate > 0) {
            limit = rate * level * 10 * (slot + 1);
            gain = rate * level;
         } else {
            limit = level * 10 * (slot + 1) / (-rate);
            gain = 0;
            if (Game.seedState.seedCounter % (-rate) == 0) {
               gain = level;
            }
         }

         if (!limited) {
            limit = 63;
         }

         result = current + gain;
         if (result > limit) {
            result = limit;
         }
      }

      return result;
   }

   private static boolean alwaysAllowed() {
      return true;
   }

   /**
    * Builds the gain text for the same rate bands as computeGain. Rate 23 at level 2 reads 6/5,
    * and rate -4 at level 2 reads 2/4.
    */
   private StringBuffer describeGain(int slot, int level) {
      StringBuffer buffer = new StringBuffer();
      int kind = this.getKind();
      if (level == 0) {
         buffer.append(0);
      } else {
         int rate = table[25 + kind * 5 + slot];
         if (rate > 20) {
            buffer.append(level * (rate - 20)).append("/").append(5);
         } else if (rate > 10) {
            buffer.append(level * (rate - 10)).append("/").append(3);
         } else if (rate < 0) {
            buffer.append(level).append("/").append(-rate);
         } else {
            buffer.append(level * rate);
         }
      }

      return buffer;
   }

   public static int[] getTable() {
      return table;
   }

   public static String[] getRankNames() {
      return rankNames;
   }

   /**
    * A stored capacity of 0 means the default of 15.
    */
   private int getMaxValue() {
      int max;
      return (max = this.stats.values[5] >> 21 & 31) != 0 ? max : 15;
   }

   /**
    * Reads the low five bits of the byte three past the located cell; setKind writes kind&31 into
    * this same byte.
    */
   private int getLevel() {
      int x = this.stats.values[0];
      int y = this.stats.values[1];
      return Game.seedState.cells[Game.seedState.locate(x, y) + 3] & 31;
   }

   /**
    * Each slot's level is a nibble at bit slot*4, so levels run 0..15.
    */
   public final int getSlot(int slot) {
      return this.stats.values[5] >> slot * 4 & 15;
   }

   /**
    * Clears the nibble before the OR. level must stay within 0..15, or it spills into the next
    * slot or into the flag bit.
    */
   private void setSlot(int slot, int level) {
      this.stats.values[5] &= ~(15 << slot * 4);
      this.stats.values[5] |= level << slot * 4;
   }

   /**
    * GeneralMenu sets bit 20 after a paid change and refresh clears it, which allows one change
    * per refresh.
    */
   private boolean isExtended() {
      return (this.stats.values[5] & 1 << 20) != 0;
   }

   private void setExtended(boolean extended) {
      if (extended) {
         this.stats.values[5] |= 1 << 20;
      } else {
         this.stats.values[5] &= ~(1 << 20);
      }

   }

   public final int getCount() {
      return this.stats.values[4] & 15;
   }

   public final boolean isMarked() {
      return (this.stats.values[4] & 1 << 4) != 0;
   }

   /**
    * Returns false and leaves the field unchanged when the count is already 15, because 16 won't
    * fit in four bits. The mask -16 clears only the low four bits.
    */
   private boolean incrementCount() {
      int count = this.stats.values[4] & 15;
      if (++count > 15) {
         return false;
      } else {
         this.stats.values[4] &= -16;
         this.stats.values[4] |= count;
         return true;
      }
   }

   private boolean setMarked() {
      this.stats.values[4] |= 1 << 4;
      return true;
   }

   /**
    * Sums each slot level times its table weight, then adds the count and one for the mark, capped
    * at capacity. With weights 1 and 2, levels 2 and 1, count 3 and the mark set, the total is 2 +
    * 2 + 3 + 1 = 8.
    */
   private int computeTotal() {
      int total = 0;

      for(int slot = 4; slot >= 0; --slot) {
         total += this.getSlot(slot) * table[20 + slot];
      }

      total += this.getCount();
      if (this.isMarked()) {
         ++total;
      }

      if (total > this.getMaxValue()) {
         total = this.getMaxValue();
      }

      return total;
   }

   /**
    * Gathers one slot's entries from three parallel runs: 11..15, 16..20 and 21..25. GeneralMenu
    * reads the first two as an ability id and an amount.
    */
   private Tile getTriple(int slot) {
      int[] values = this.stats.values;
      return new Tile(values[11 + slot], values[16 + slot], values[21 + slot]);
   }

   private void setTriple(Tile tile, int slot) {
      int[] values;
      (values = this.stats.values)[11 + slot] = tile.row;
      values[16 + slot] = tile.col;
      values[21 + slot] = tile.value;
   }

   public final int getHealth() {
      return this.stats.values[2];
   }

   /**
    * The factor is clamped to 0..10 and health is floored at 0, so factor 4 with health 7 gives
    * 280.
    */
   public final int getPower() {
      int factor;
      if ((factor = this.stats.values[3]) < 0) {
         factor = 0;
      }

      if (factor > 10) {
         factor = 10;
      }

      int health;
      if ((health = this.stats.values[2]) < 0) {
         health = 0;
      }

      return factor * health * 10;
   }

   /**
    * Current health plus the table bonus for the clamped factor. It adds one for a marked kind-3
    * army and one when Hero.typeAt reports 22 at the army's cell, and never goes below 0.
    */
   private int computeHealth() {
      int factor;
      if ((factor = this.stats.values[3]) < 0) {
         factor = 0;
      }

      if (factor > 10) {
         factor = 10;
      }

      int health;
      if ((health = this.stats.values[2]) < 0) {
         health = 0;
      }

      int result = health + table[50 + factor];
      if (this.getKind() == 3 && this.isMarked()) {
         ++result;
      }

      int type;
      if ((type = Hero.typeAt(this.stats.values[0], this.stats.values[1])) == 22) {
         ++result;
      }

      if (result < 0) {
         result = 0;
      }

      return result;
   }

   /**
    * Credits power to the kind's first counter entry. Unless seedCounter is 0, it then recomputes
    * health and each slot's troops with limits on. Last, it clears the bit-20 flag so the menu
    * accepts a new change.
    */
   public final void refresh(int ignored) {
      int kind = this.getKind();
      Game.seedState.counters[kind].add(0, this.getPower());
      if (Game.seedState.seedCounter != 0) {
         this.stats.values[2] = this.computeHealth();
      }

      for(int slot = 0; slot < 5; ++slot) {
         int level = this.getSlot(slot);
         if (Game.seedState.seedCounter != 0) {
            this.stats.values[6 + slot] = computeGain(kind * 5 + slot, level, this.stats.values[6 + slot], true);
         }
      }

      this.setExtended(false);
   }

   /**
    * Kind is the low three bits of the byte after the located cell, so it ranges 0..7.
    */
   public final int getKind() {
      int x = this.stats.values[0];
      int y = this.stats.values[1];
      int cell = Game.seedState.locate(x, y);
      return Game.seedState.cells[cell + 1] & 7;
   }

   /**
    * Writes kind into bytes 1, 3 and 8 of the cell record and keeps each byte's high bits. Bytes 3
    * and 8 take the low five bits.
    */
   public final void setKind(int kind) {
      int x = this.stats.values[0];
      int y = this.stats.values[1];
      int cell = Game.seedState.locate(x, y) + 1;
      byte[] cells;
      (cells = Game.seedState.cells)[cell] = (byte)(cells[cell] & -8 | kind & 7);
      byte low = (byte)(kind & 31);
      cell += 2;
      cells[cell] = (byte)(cells[cell] & -32 | low);
      cell += 5;
      cells[cell] = (byte)(cells[cell] & -32 | low);
   }

   /**
    * Counts, among the first armyCount armies, those whose cell reports this kind; this army
    * counts too when it matches.
    */
   private static int countKind(int kind) {
      int count = 0;

      for(int i = 0; i < Game.seedState.armyCount; ++i) {
         if (Game.seedState.armies[i].getKind() == kind) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Loads titles and rank names, fills the 61 table entries in order with a shared cursor, and
    * adds the table checksum to Game.loadStatus.
    */
   public static void loadData() throws IOException {
      int length = "".length();
      IntHolder cursor = new IntHolder();
      titles = Game.loadResourceLines("/l/t.txt");
      rankNames = Game.loadResourceLines("/l/n.txt");

      for(int i = 0; i < table.length; ++i) {
         table[i] = (int)Game.parseNumber("", cursor, length);
      }

      Game.loadStatus = Game.loadStatus + Game.checksum(table, 61);
   }

   /**
    * GeneralMenu.open returns only after the panel closes, and the reference is dropped after
    * that.
    */
   public final void openDialog(int ignored, int mode) {
      this.dialog = new GeneralMenu(this, (Token)null);
      GeneralMenu.open(this.dialog, ignored, mode);
      this.dialog = null;
   }

   public static int totalOf(Army army) {
      return army.computeTotal();
   }

   public static int maxOf(Army army) {
      return army.getMaxValue();
   }

   public static boolean canUse(Army army, int slot) {
      return alwaysAllowed();
   }

   public static StringBuffer describeOf(Army army, int slot, int level) {
      return army.describeGain(slot, level);
   }

   public static boolean hasExtended(Army army) {
      return army.isExtended();
   }

   public static boolean tryIncrement(Army army) {
      return army.incrementCount();
   }

   public static boolean markFlag(Army army) {
      return army.setMarked();
   }

   public static void setExtendedOf(Army army, boolean extended) {
      army.setExtended(extended);
   }

   public static void setSlotOf(Army army, int slot, int level) {
      army.setSlot(slot, level);
   }

   public static Tile getTripleOf(Army army, int slot) {
      return army.getTriple(slot);
   }

   public static void setTripleOf(Army army, Tile tile, int slot) {
      army.setTriple(tile, slot);
   }

   public static int healthOf(Army army) {
      return army.computeHealth();
   }

   public static int levelOf(Army army) {
      return army.getLevel();
   }

   public static int countKindOf(Army army, int kind) {
      return countKind(kind);
   }
}
