/*
 * Holds a fixed-size int array that can be filled from a RequestTask or from text, written and
 * read as raw ints with a checksum, or patched through sparse (index + 1, value) records ended by
 * a zero index. writeDiff produces that sparse form, comparing against a stream of the previous
 * values, and readSparse and readSparseFrom consume it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IntTable
{

	public IntTable(int length)
	{
		values = new int[length];
		for (int i = length - 1; i >= 0; i--)
		{
			values[i] = 0;
		}
		size = length;
	}

	public final int writeValues(DataOutputStream dos) throws IOException
	{
		// checksum of the non-negative values, kept to 24 bits
		int sum = 0;
		for (int num = 0; num < size; num++)
		{
			int v = values[num];
			dos.writeInt(values[num]);
			if (v < 0)
			{
				v = 0;
			}
			// Example: values 16777215 then 2 give a sum of 1.
			sum = (v + sum & 16777215);
		}
		return sum;
	}

	public final int readValues(DataInputStream dis) throws IOException
	{
		int sum = 0;
		for (int num = 0; num < size; num++)
		{
			int v;
			values[num] = (v = dis.readInt());
			if (v < 0)
			{
				v = 0;
			}
			sum = (v + sum & 16777215);
		}
		// Gives the same sum that writeValues returns for the same data.
		return sum;
	}

	public final void fillFromHex(RequestTask task)
	{
		for (int num = 0; num < size; num++)
		{
			values[num] = (int) task.readHex(0);
		}
	}

	public final void fillFromBytes(RequestTask task, int width)
	{
		// Each value is read as width bytes, low byte first.
		for (int num = 0; num < this.size; num++)
		{
			values[num] = (int) task.readUnsigned(width);
		}
	}

	public final void fillFromDecimal(RequestTask task)
	{
		for (int num = 0; num < size; num++)
		{
			values[num] = (int) task.readDecimal(0);
		}
	}

	public final void fillFromText(String text, IntBox pos, int end)
	{
		for (int num = 0; num < size; num++)
		{
			values[num] = (int) Game.parseNumber(text, pos, end);
		}
	}

	// writes (index + 1, value) pairs for entries that differ from the stream, ended by 0
	public final void writeDiff(DataInputStream dis, DataOutputStream dos) throws IOException
	{
		for (int i = 0; i < size; i++)
		{
			int val;
			// The stream must hold at least size ints, and each one is read even when it matches.
			if ((val = dis.readInt()) != values[i])
			{
				dos.writeInt(i + 1);
				dos.writeInt(values[i]);
			}
		}
		dos.writeInt(0);
	}

	public final void readSparse(DataInputStream dis) throws IOException
	{
		int i;
		do
		{
			if ((i = dis.readInt()) != 0)
			{
				// Index 1 maps to slot 0, and a zero record ends the loop.
				values[i - 1] = dis.readInt();
			}
		}
		while (i != 0);
	}

	public final void readSparseFrom(RequestTask task)
	{
		int i;
		do
		{
			if ((i = (int) task.readHex(0)) != 0)
			{
				values[i - 1] = (int) task.readHex(0);
			}
		}
		while (i != 0);
	}

	public int[] values = null;

	private int size;
}
