/*
 * A clickable icon item: the constructor sizes itself from the sprite image, or from the loader's
 * icon size when no image exists, and paint draws the icon with an optional border. Bit 0x1 of
 * flags turns the border on and bit 0x2 suppresses it. getValue hands back the attached text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemSlot extends Item {
  public byte flags;
  
  public int spriteId = 0;
  
  public StringBuffer text = null;
  
  public ItemSlot(int x, int y, int width, int height, int spriteId, int flags, StringBuffer text) {
    super(x, y, width, height);
    this.flags = (byte)flags;
    this.spriteId = spriteId;
    this.text = text;
    Image img;
    // A size of -1 means auto-size: the sprite dimension plus 2 leaves a one-pixel border on each
    // side.
    if ((img = Game.imageLoader.getImage(this.spriteId)) != null) {
      if (width == -1)
        this.width = img.getWidth() + 2; 
      if (height == -1)
        this.height = img.getHeight() + 2; 
    } else {
      if (width == -1)
        this.width = Game.imageLoader.getIconWidth(this.spriteId) + 2; 
      if (height == -1)
        this.height = Game.imageLoader.getIconHeight(this.spriteId) + 2; 
    } 
    // A negative x aligns the right edge instead; x = -100 with width 20 places the item at 80.
    if (x < 0)
      this.x = -x - this.width; 
    if ((flags & 0x1) != 0)
      this.dirty = true; 
  }
  
  public final void paint(int x, int y, Graphics g, boolean bk, boolean h) {
    Game.imageLoader.drawIcon(this.spriteId, g, x + this.x + 1, y + this.y + 1);
    if (this.dirty) {
      if ((this.flags & 0x2) != 0)
        return; 
      int cr;
      // The border colour depends on h.
      if (!h) {
        cr = 6250335;
      } else {
        cr = 16776960;
      } 
      g.setStrokeStyle(0);
      g.setColor(cr);
      g.drawRect(x + this.x, y + this.y, this.width - 1, this.height - 1);
    } 
  }
  
  public final StringBuffer getValue() {
    return this.text;
  }
}
