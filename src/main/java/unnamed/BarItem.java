/*
 * Fills its box and lights up to 30 equal slots, one for each set bit of bars. A value of zero
 * draws only the background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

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
    int left = originX + this.x;
    int top = originY + this.y;

    graphics.setColor(32896);
    graphics.fillRect(originX + this.x, originY + this.y, this.width, this.height);

    graphics.setColor(65535);

    if (this.bars != 0)
    {
      // Each slot is a thirtieth of the width, at least 1 pixel: width 60 gives slots 2 wide, with
      // slot 0 at left + 58 and slot 1 at left + 56.
      int slotWidth = this.width / 30;
      if (slotWidth < 1) slotWidth = 1;
      int lastX = this.width + left - slotWidth;

      // Bit n of bars fills the n-th slot counted from the right edge
      int bit = 1;
      for (int slot = 0; slot < 30; slot++, bit <<= 1) {
        if ((this.bars & bit) != 0) graphics.fillRect(lastX - slot * this.width / 30, top, slotWidth, this.height);
      }
    }
  }

  public final StringBuffer getText()
  {
    return null;
  }
}
