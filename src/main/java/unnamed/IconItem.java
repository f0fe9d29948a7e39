/*
 * Draws one sprite inside a one-pixel margin as a menu entry and, when the entry is selectable,
 * draws a rectangle around it. Default sizes come from the sprite, or from the GameArt group size
 * when the sprite table returns no image. The outline is yellow when selected and grey otherwise,
 * and flag bit 2 turns it off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends MenuItem {
    public int iconId = 0;
    public StringBuffer text = null;
    public byte flags;

    /**
     * A width or height of -1 means the image size plus 2, leaving one pixel on each side for the
     * outline. A negative x right-aligns the item at -x, so x -100 with width 20 gives 80. Flag
     * bit 1 makes the item selectable.
     */
    public IconItem(int x, int y, int w, int h, int iconId, int flags, StringBuffer label, KeyHandler handler) {
        super(x, y, w, h, handler);
        this.flags = (byte) flags;
        this.iconId = iconId;
        this.text = label;
        if (label != null) {
            hasDescription = true;
        }
        Image image;
        boolean isStatic;

        image = AppMain.sprites.getSprite(this.iconId);
        isStatic = image == null;
        if (!isStatic) {
            if (w == -1) {
                this.width = image.getWidth() + 2;
            }
            if (h == -1) {
                this.height = image.getHeight() + 2;
            }
        } else {
            if (w == -1) {
                this.width = GameArt.getGroupWidth(this.iconId) + 2;
            }
            if (h == -1) {
                this.height = GameArt.getGroupHeight(this.iconId) + 2;
            }
        }
        if (x < 0) {
            this.x = -x - this.width;
        }
        if ((flags & 1) != 0) {
            selectable = true;
        }
    }

    @Override
    public final void draw(int originX, int originY, Graphics g, boolean highlighted, boolean selected) {
        // The sprite is offset by one pixel so that the outline drawn at x, y surrounds it.
        AppMain.sprites.drawSprite(iconId, g, originX + x + 1, originY + y + 1);
        if (selectable) {
            if ((flags & 2) != 0) {
                return;
            }
            g.setStrokeStyle(0);
            int color;
            if (!selected) {
                color = 0x5f5f5f;
            } else {
                color = 0xffff00;
            }
            g.setColor(color);
            g.drawRect(originX + x, originY + y, width - 1, height - 1);
        }
    }

    public final StringBuffer getText() {
        return text;
    }
}
