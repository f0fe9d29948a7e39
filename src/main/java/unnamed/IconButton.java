/*
 * Draws an image at the widget's position, one pixel in from its corner, with an optional
 * one-pixel outline that is yellow when selected and grey otherwise. The constructor sizes the
 * widget from the image when width or height is -1, and turns flag bit 1 into the selectable state.
 * Flag bit 2 makes draw return before the outline, even when selectable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class IconButton extends Widget
{
  private Image image;
  public StringBuffer text;
  public byte flags;
  
  public final StringBuffer getText() { return text; };

public final void draw(int originX, int originY, Graphics g, boolean inGroup, boolean selected) {
    int xx, yy;

    xx = originX + x;
    yy = originY + y;

    g.drawImage(image, xx + 1, yy + 1, Graphics.TOP|Graphics.LEFT);

    if (selectable) {
      if ((flags & 2) != 0)
        {
          return;
        }

        if (!selected) {
            g.setColor(0x5F5F5F);
        } else {
            g.setColor(0xFFFF00);
        }

        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(xx, yy, width - 1, height - 1);
    }
}

public IconButton
(final int x_, final int y_,
 final int width_, final int height_,
 final javax.microedition.lcdui.Image image,
 final int flags_,
 final StringBuffer text_)
{
    /* Call the superconstructor */
    super(x_, y_, width_, height_);

    /* Fill in the flags */
    flags = (byte)flags_;

    /* Set the image */
    this.image = image;
    
    /* Set the text */
    text = text_;

    /* Set the width and height if they need to be set */
    if(width == -1)
    {
        // The image is drawn one pixel in on each side, so automatic sizing adds two pixels to
        // each dimension.
        width = this.image.getWidth() + 2;
    }
    if(height == -1)
    {
        height = this.image.getHeight() + 2;
    }

    /*
        Set the x position; a negative number counts back from the
        right edge
    */
    if(x < 0)
    {
        // A negative x is measured back from the right: x = -100 with a width of 18 gives 82, so
        // the right edge lands at 100. Width must already be resolved above for this to work.
        x = (-x) - width;
    }

    /* If we had a special flag to be selectable, apply it */
    if((flags & 1) != 0)
    {
        selectable = true;
    }
}

}
