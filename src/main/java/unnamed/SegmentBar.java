/*
 * A list item that fills its box with 0x008080 and lights a 0x00FFFF segment for each of the 30
 * low bits of mask, with bit 0 at the right end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SegmentBar extends Item
{

    private int mask;

    public SegmentBar(int id, int ix, int iy, int iwidth, int i_mask)
    {
        super(id, ix, iy, iwidth);
        mask = i_mask;
    }

    public final void paint(int origin_x, int origin_y, Graphics g, boolean iSelected, boolean njSelected)
    {
        int cellImage_x = 0;
        g.setColor(0x8080);
        g.fillRect(origin_x + x, origin_y + y, width, height);
        g.setColor(0xffff);
        int seg_width;
        // Below 30 px of width each segment is still 1 px, so segments can overlap.
        if ((seg_width = width / 30) < 1)
        {
            seg_width = 1;
        }
        // one segment per mask bit, drawn right to left
        for (int i = origin_x + x + width - seg_width,  map = 1; cellImage_x < 30;)
        {
            if ((mask & map) != 0)
            {
                // For example, width 60 gives segments 2 px wide, with bit k starting 2k px left
                // of the rightmost segment.
                g.fillRect(i - cellImage_x * width / 30, origin_y + y, seg_width, height);
            }
            cellImage_x++;
            map <<= 1;
        }

    }

    /**
     * Carries no text value.
     */
    public final StringBuffer getValue()
    {
        return null;
    }

}
