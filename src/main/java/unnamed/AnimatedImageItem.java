/*
 * Draws one frame of a multi-frame image one pixel inside its box, and at graphics levels up to 1
 * animates it while the item is selected or in the selected group. At higher levels those states
 * show frame frameCount / 2 and others frame 0. A selectable item gets an outline, yellow when
 * selected, white otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImageItem extends Widget
{
  public StringBuffer text = null;
  private Image image = null;
  private int frame;
  private int frameCount;
  private boolean animated;

  public AnimatedImageItem(int x, int y, int width, int height, Image image, int frameCount, boolean selectable, StringBuffer text)
  {
    super(x, y, width, height);

    this.image = image;
    this.text = text;

    this.animated = true;
    this.frame = 0;

    this.frameCount = frameCount;
    // A size of -1 comes from the image: the width of one frame or the full height, plus a pixel
    // on each side.
    if (width == -1) this.width = (this.image.getWidth() / this.frameCount + 2);
    if (height == -1) this.height = (this.image.getHeight() + 2);
    this.selectable = selectable;
  }

  public final void draw(int originX, int originY, Graphics graphics, boolean inGroup, boolean isSelected)
  {
    if (Game.graphicsLevel > 1) {
      if ((isSelected) || (inGroup)) this.frame = (this.frameCount / 2); else
        this.frame = 0;
    }
    UiGraphics.drawTiled(this.image, this.frame, this.frameCount, graphics, originX + this.x + 1, originY + this.y + 1);

    if ((this.animated) && (Game.graphicsLevel <= 1)) {
      if ((isSelected) || (inGroup)) {
        // The frame advances after drawing and wraps to 1, so frame 0 shows only at rest: with 4
        // frames a selected item cycles 0, 1, 2, 3, 1, 2, 3.
        this.frame += 1;
        if (this.frame >= this.frameCount)
          this.frame = 1;
      }
      else {
        this.frame = 0;
      }
    }
    if (this.selectable)
    {
      graphics.setStrokeStyle(Graphics.SOLID);
      graphics.setColor(isSelected ? 16776960 : 16777215);
      graphics.drawRect(originX + this.x, originY + this.y, this.width - 1, this.height - 1);
    }
  }

  public final StringBuffer getText()
  {
    return this.text;
  }
}
