/*
 * A menu item that draws one frame of a horizontal strip image and outlines itself when dirty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImageBox extends Item {
    public StringBuffer text = null;
    public int imageId = 0;

    private int frame;
    private int frameCount;
    private boolean animating;

    /**
     * When Game.playerScore exceeds 1 the frame is fixed: 0 when neither b2 nor b3 is set,
     * otherwise frameCount/2 (frame 2 of 4).
     */
    public final void paint(int x, int y, Graphics g, boolean b2, boolean b3) {
        if(Game.playerScore > 1) {
            if(!b3 && !b2) {
                this.frame = 0;
            } else {
                this.frame = this.frameCount / 2;
            }
        }

        Game.imageLoader.drawFrame(this.imageId, this.frame, this.frameCount, g, x + this.x + 1,
                                   y + this.y + 1);

        // Otherwise the frame advances after drawing while b2 or b3 holds, wrapping to 1 so frame
        // 0 is shown only at rest: with 4 frames, 1, 2, 3, 1.
        if(this.animating && Game.playerScore <= 1) {
            if(!b3 && !b2) {
                this.frame = 0;
            } else {
                this.frame++;
                if(this.frame >= this.frameCount) {
                    this.frame = 1;
                }
            }
        }

        if(this.dirty) {
            g.setStrokeStyle(0);

            final int color;
            // The outline is white, or yellow when b3 is set.
            if(!b3) {
                color = 16777215;
            } else {
                color = 16776960;
            }
            g.setColor(color);
            g.drawRect(x + this.x, y + this.y, this.width - 1, this.height - 1);
        }
    }

    public final StringBuffer getValue() {
        return this.text;
    }

    public AnimatedImageBox(int x, int y, int width, int height, int imageId, int frameCount, boolean dirty, StringBuffer text) {
        super(x, y, width, height);
        this.imageId = imageId;
        this.text = text;
        Image img = Game.imageLoader.getImage(this.imageId);
        this.animating = true;
        this.frame = 0;
        this.frameCount = frameCount;
        // A size of -1 is taken from the image plus a 1-pixel border on each side: a 60-pixel
        // strip of 3 frames gives width 22.
        if(width == -1) {
            this.width = img.getWidth() / this.frameCount + 2;
        }

        if(height == -1) {
            this.height = img.getHeight() + 2;
        }
        this.dirty = dirty;
    }
}
