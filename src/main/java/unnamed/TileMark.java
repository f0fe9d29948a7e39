/*
 * Keeps a global singly linked list of marked tiles, newest first, with head as the only entry
 * point. The constructor pushes itself onto head. addRecord ignores an exact duplicate, and
 * findRecord matches on x and y only, returning the newest entry. Coordinates are stored as bytes,
 * and both lookups cast to byte, so values outside -128..127 wrap consistently.
 */
package unnamed;

public final class TileMark
{
    public static TileMark head = null;
    public byte tileX;
    public byte tileY;
    public byte layer;
    public TileMark nextRecord;

    private TileMark(int i, int j, int k) 
    {
        tileX = (byte)i;
        tileY = (byte)j;
        layer = (byte)k;
        nextRecord = head;
        head = this;
    }

    public static void clearAll()
    {
        head = null;
    }

    public static void addRecord(int tx, int ty, int layer)
    {
        for (TileMark rec = head; rec != null; rec = rec.nextRecord)
        {
            if (rec.tileX == (byte)tx && rec.tileY == (byte)ty && rec.layer == (byte)layer)
                return;
        }
        new TileMark(tx, ty, layer);
    }

    public static TileMark findRecord(int tx, int ty)
    {
        for (TileMark rec = head; rec != null; rec = rec.nextRecord)
        {
            if (rec.tileX == (byte)tx && rec.tileY == (byte)ty)
                return rec;
        }
        return null;
    }
}
