/*
 * Draws one frame of a horizontal sprite strip from App.art as a menu item, and outlines the item
 * when it can be selected. The frame animates while the item is focused or pressed. Passing -1 as
 * width or height sizes the item from the sprite. Each paint draws the current phase and then
 * advances it, so the animation moves one frame per paint call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends MenuItem
{
    public ImageWidget(int i, int j, int k, int l, int imageIdx,
            int fc, boolean flag, StringBuffer stringbuffer,
            KeyHandler handler)
    {
        super(i, j, k, l, handler);
        text = null;
        imageId = 0;

        imageId = imageIdx;
        text = stringbuffer;
        if (text != null)
        {
            hasText = true;
        }
        Image img = App.art.getSprite(imageId);
        animated = true;
        phase = 0;
        frameWidth = fc;
        if (k == -1)
        {
            // frameWidth holds the frame count here, so a 64-pixel strip with 4 frames gives 16 +
            // 2 = 18. The extra 2 pixels leave room for the outline, because the sprite is drawn
            // at offset 1.
            width = (img.getWidth() / frameWidth) + 2;
        }
        if (l == -1)
        {
            height = img.getHeight() + 2;
        }
        selectable = flag;
    }

    public final void paint(int i, int j, Graphics graphics, boolean flag, boolean flag1)
    {
        // With frame skipping the animation is frozen: frame 0 when idle, otherwise the middle
        // frame, e.g. frame 2 of 4.
        if (App.frameSkip > 1)
        {
            if (!flag1 && !flag)
            {
                phase = 0;
            } else
            {
                phase = frameWidth / 2;
            }
        }

        App.art.drawFrameSprite(imageId, phase, frameWidth, graphics, i + x + 1, j + y + 1);

        if (animated && App.frameSkip <= 1)
        {
            if (!flag1 && !flag)
            {
                phase = 0;
            } else
            {
                // Wraps to 1 rather than 0, so a 4-frame strip cycles 1, 2, 3, 1 and frame 0
                // remains the idle image.
                phase++;
                if (phase >= frameWidth)
                {
                    phase = 1;
                }
            }
        }
        if (selectable)
        {
            int color;
            graphics.setStrokeStyle(0);
            // 0xFFFFFF (white) normally, 0xFFFF00 (yellow) when flag1 is set.
            if (!flag1)
            {
                color = 16777215;
            } else
            {
                color = 16776960;
            }
            graphics.setColor(color);
            graphics.drawRect(i + x, j + y, width - 1, height - 1);
        }
    }

    public final StringBuffer getText()
    {
        return text;
    }

    public StringBuffer text;
    public int imageId;
    private boolean animated;
    private int phase;
    private int frameWidth;
}
