/*
 * Exposes the stream's internal array and write count without copying; only the first count bytes
 * hold data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ByteBuffer extends ByteArrayOutputStream
{
    public ByteBuffer(int size)
    {
        super(size);
    }

    public ByteBuffer()
    {

    }

    public byte[] getBuffer()
    {
    	return buf;
    }

    public int getCount()
    {
    	return count;
    }
}
