/*
 * Draws a text field item on a Graphics canvas and edits its text. On key code 8 it runs the text
 * through AppMain.filterInput and writes the result back into the StringBuffer given at
 * construction, then resizes the item and refreshes its screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextFieldItem extends MenuItem implements KeyHandler {
    public int maxLength;
    public int flags;
    public StringBuffer hintText = null;
    public StringBuffer text = null;

    /**
     * A width or height of -1 is taken from the text plus 2 border pixels. A negative x puts the
     * right edge at -x, so x = -100 with width 40 gives x = 60.
     */
    public TextFieldItem(int x, int y, int w, int h,
                          int maxLength, boolean enabled, int flags,
                          StringBuffer text, StringBuffer hintText) {
        super(x, y, w, h, null);
        this.keyHandler = this;
        this.text = text;
        this.hintText = hintText;
        if (hintText != null)
            this.hasContent = true;
        // -1 sizes are taken from the text
        if (w == -1)
            this.width = GameArt.measureText(this.text) + 2;
        if (h == -1)
            this.height = GameArt.measureHeight(this.text) + 2;
        // negative x is measured from the right edge
        if (x < 0)
            this.x = -x - this.width;
        this.enabled = enabled;
        this.flags = flags;
        this.focusable = true;
        this.maxLength = maxLength;
    }

    public final void paint(int offsetX, int offsetY, Graphics g, boolean active, boolean focused) {
        StringBuffer display;
        // Flag bit 1 always shows eight asterisks, whatever the text length. Bit 2 shows eight
        // spaces when the text is empty, so the box keeps a visible width.
        if ((this.flags & 1) != 0) {
            display = new StringBuffer("********");
        } else {
            display = this.text;
            if ((this.flags & 2) != 0 && this.text.length() == 0) {
                display = new StringBuffer("        ");
            }
        }

        int textState;
        if (this.enabled) {
            textState = focused ? 0 : 0;
            // Only enabled fields are re-measured on each paint. Disabled ones keep their last
            // width.
            this.width = GameArt.measureText(display) + 2;
        } else {
            textState = 1;
        }

        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0x808000);
        // The outline uses width-1 and height-1 so it fits inside width pixels. The fill is inset
        // one pixel on each side.
        g.drawRect(offsetX + this.x, offsetY + this.y,
                   this.width - 1, this.height - 1);
        g.setColor(0x7F);
        g.fillRect(offsetX + this.x + 1, offsetY + this.y + 1,
                   this.width - 2, this.height - 2);
        GameArt.drawText(display, g, offsetX + this.x + 1, offsetY + this.y + 1, textState);
    }

    public final int handleKey(int keyCode) {
        if (keyCode == 8) {
            int filterFlags = 0;
            if ((this.flags & 1) != 0)
                filterFlags += 65536;
            String filtered = AppMain.filterInput(this.text.toString(), this.maxLength, filterFlags);
            // The buffer is refilled in place, so any holder of the same StringBuffer sees the
            // filtered text.
            this.text.setLength(0);
            this.text.append(filtered);
            this.width = GameArt.measureText(this.text) + 2;
            this.height = GameArt.measureHeight(this.text) + 2;
            this.screen.refresh(true);
        }
        // Every key returns 1, including keys other than 8.
        return 1;
    }

    public final StringBuffer getText() {
        return this.hintText;
    }
}
