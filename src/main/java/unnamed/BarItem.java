package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Row of 30 slots filled from the low 30 bits of bars.
 */
public final class BarItem extends Widget
{
  public int bars;

  public BarItem(int x, int y, int width, int height, int bars)
  {
    super(x, y, width, height);

    this.bars = bars;
  }

  public final void draw(int originX, int originY, Graphics graphics, boolean inGroup, boolean isSelected)
  {
    int i = originX + this.x;
    int j = originY + this.y;

    graphics.setColor(32896);
    graphics.fillRect(originX + this.x, originY + this.y, this.width, this.height);

    graphics.setColor(65535);

    if (this.bars != 0)
    {
      // Slot width is width/30, at least 1. Example: width 90 gives 3 px slots, bit 0 at x+87.
      int k = this.width / 30;
      if (k < 1) k = 1;
      int m = this.width + i - k;

      // Bit n of bars fills the n-th slot counted from the right edge
      int n = 1;
      // Only bits 0-29 are tested. Higher bits are ignored.
      for (int i1 = 0; i1 < 30; n <<= 1) {
        if ((this.bars & n) != 0) graphics.fillRect(m - i1 * this.width / 30, j, k, this.height);
        i1++;
      }
    }
  }

  public final StringBuffer getText()
  {
    return null;
  }
}
