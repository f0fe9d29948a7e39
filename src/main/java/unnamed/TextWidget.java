/*
 * Shows a label string through GameArt as a menu item, while text is a separate buffer handed out
 * by getText. Width and height of -1 are measured from the label. A negative x right-aligns the
 * item, so x = -100 with width 30 places it at 70. Call refreshSize after replacing the label,
 * since size is otherwise fixed at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextWidget extends MenuItem
{
    public StringBuffer text;
    public StringBuffer label;
    public int frame;
    
    public TextWidget(int i, int j, int k, int l, boolean flag, StringBuffer stringbuffer, StringBuffer stringbuffer1, KeyHandler handler)
    {
        super(i, j, k, l, handler);
        text = null;
        label = null;
        frame = 0;
        label = stringbuffer;
        text = stringbuffer1;
        if(stringbuffer1 != null)
            hasText = true;
        if(k == -1)
            width = GameArt.measureText(label);
        if(l == -1)
            height = GameArt.measureHeight(label);
        if(i < 0)
            x = -i - width;
        selectable = flag;
        frame = 1;
    }

    public final void refreshSize()
    {
        width = GameArt.measureText(label);
        height = GameArt.measureHeight(label);
    }
    
    public final void paint(int i, int j, Graphics graphics, boolean flag, boolean flag1)
    {
        if(label == null)
            return;
        int nFont = 0;
        // Selectable items use font 2 when flag1 is set and 0 otherwise. Other items use frame,
        // which the constructor sets to 1.
        if(selectable)
        {
            if(flag1)
                nFont = 2;
        } else
        {
            nFont = frame;
        }
        GameArt.drawText(label, graphics, i + x, j + y, nFont);
    }

    public final StringBuffer getText()
    {
        return text;
    }
}
