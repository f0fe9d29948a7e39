package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DeltaIO
{
  // Writes one int per changed byte: index from bit 15, byte position in bits 12-14, byte value in bits 4-11
  public static boolean writeDelta(DataOutputStream stream, int index, long newValue, long oldValue)
    throws IOException
  {
    // Nothing is written when the values are equal.
    if (newValue == oldValue) {
      return false;
    }
    for (int i = 7; i >= 0; i--) {
      int shift = i * 8;
      long mask = 255L << shift;

      if (((newValue ^ oldValue) & mask) != 0L) {
        // Example: old 0, new 0x1200 changes byte 1 only and writes index<<15 | 1<<12 | 0x120.
        int bits = (int)((newValue & mask) >>> shift << 4);
        stream.writeInt(index << 15 | i << 12 | bits);
      }
    }

    return true;
  }

  public static int readValue(DataInputStream stream)
    throws IOException
  {
    // Returns the packed int as read, without unpacking.
    return stream.readInt();
  }
}
