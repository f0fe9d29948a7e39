package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A fixed-length {@code values[]} array with helpers to write and read
 * it (returning a 24-bit checksum), fill it from a reader or a lookup,
 * and write or read sparse lists of changed entries.
 */
public final class ScoreTable {
   public int[] values;
   /** length cached at allocation; never changes. */
   private int count;

   {
      this.values = null;
   }

   /** Allocate {@code count} zeroed slots. */
   public ScoreTable(int count) {
      this.values = new int[count];

      // A new Java int array already holds zeros, so this loop changes no value.
      for(int index = count - 1; index >= 0; --index) {
         this.values[index] = 0;
      }

      this.count = count;
   }

   /**
    * Write {@code length} ints from {@code this.values[]}.
    *
    * @return the sum of the written values, negatives counted as 0, kept to 24 bits
    */
   private int writeValues(int length, DataOutputStream out) throws IOException {
      int checksum = 0;

      // The mask runs after each addition, so the sum never goes above 24 bits; e.g. 16777215 + 2
      // becomes 1.
      for(int index = 0; index < length; checksum &= 16777215) {
         int value = this.values[index];
         out.writeInt(this.values[index]);
         // Only the checksum counts negatives as 0; the stream still gets the negative value.
         if (value < 0) {
            value = 0;
         }

         checksum += value;
         ++index;
      }

      return checksum;
   }

   public final int save(DataOutputStream out) throws IOException {
      return this.writeValues(this.count, out);
   }

   /**
    * Read {@code length} ints into {@code this.values[]}, returning the
    * same checksum {@link #writeValues} computes.
    */
   private int readValues(int length, DataInputStream in) throws IOException {
      int checksum = 0;

      // This mirrors writeValues step for step, so a stream written by save gives back the same
      // checksum.
      for(int index = 0; index < length; checksum &= 16777215) {
         int value = in.readInt();
         this.values[index] = value;
         if (value < 0) {
            value = 0;
         }

         checksum += value;
         ++index;
      }

      return checksum;
   }

   public final int load(DataInputStream in) throws IOException {
      return this.readValues(this.count, in);
   }

   private void readFromSource(int length, Battle source) {
      for(int index = 0; index < length; ++index) {
         this.values[index] = (int)source.readNumber(0);
      }

   }

   /** Fill every slot from the source. @param source reader */
   public final void readAll(Battle source) {
      this.readFromSource(this.count, source);
   }

   private void readFromSourceWith(int length, Battle source, int mode) {
      for(int index = 0; index < length; ++index) {
         this.values[index] = (int)source.readNumberWith(mode);
      }

   }

   /** Fill every slot from the source, passing {@code mode} to each read. */
   public final void readAllWith(Battle source, int mode) {
      this.readFromSourceWith(this.count, source, mode);
   }

   public final void readDefault(Battle source) {
      for(int index = 0; index < this.count; ++index) {
         this.values[index] = (int)source.readRawNumber(0);
      }

   }

   /**
    * Fill every slot with {@link Game#parseNumber} applied to the given
    * arguments.
    */
   public final void fillFromLookup(String key, IntHolder holder, int mode) {
      for(int index = 0; index < this.count; ++index) {
         this.values[index] = (int)Game.parseNumber(key, holder, mode);
      }

   }

   public final void writeDiffs(DataInputStream in, DataOutputStream out) throws IOException {
      this.writeDiff(this.count, in, out);
   }

   /**
    * Compare stored ints with {@code this.values[]} and write a
    * (1-based index, value) pair for each difference, then a 0.
    */
   private void writeDiff(int length, DataInputStream in, DataOutputStream out) throws IOException {
      // The stored stream must hold at least count ints; each one is read even when it matches.
      for(int index = 0; index < length; ++index) {
         int stored;
         if ((stored = in.readInt()) != this.values[index]) {
            // Indexes are written 1-based so that 0 can end the list.
            out.writeInt(index + 1);
            out.writeInt(this.values[index]);
         }
      }

      out.writeInt(0);
   }

   /**
    * Read (index, value) int pairs, filling
    * {@code this.values[index - 1]}, until an index of 0.
    */
   public final void loadSparse(DataInputStream in) throws IOException {
      int index;
      do {
         // An index above count or below 0 throws ArrayIndexOutOfBoundsException; a 0 ends the
         // list.
         if ((index = in.readInt()) != 0) {
            this.values[index - 1] = in.readInt();
         }
      } while(index != 0);

   }

   /** Same as {@link #loadSparse} but reading from a {@link Battle} source. */
   public final void loadSparseFrom(Battle source) {
      int index;
      do {
         if ((index = (int)source.readNumber(0)) != 0) {
            this.values[index - 1] = (int)source.readNumber(0);
         }
      } while(index != 0);

   }
}
