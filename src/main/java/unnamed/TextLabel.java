/*
 * A text item that measures its own size and draws its content in a mode chosen by highlight
 * state. When content is replaced, refreshSize must be called to keep the width and height in
 * step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Item {
  public int mode = 0;
  
  public StringBuffer label = null;
  
  public StringBuffer content = null;
  
  public TextLabel(int x, int y, int width, int height, boolean highlight, StringBuffer text, StringBuffer label) {
    super(x, y, width, height);
    this.content = text;
    this.label = label;
    if (width == -1)
      this.width = GameGraphics.measureText(text); 
    if (height == -1)
      this.height = GameGraphics.measureHeight(text); 
    if (x < 0)
      super.x = -x - this.width; 
    // Highlighted labels draw in mode 2 when h is set and mode 0 otherwise; other labels draw in
    // mode, which starts at 1.
    this.dirty = highlight;
    this.mode = 1;
  }
  
  public final void refreshSize() {
    this.width = GameGraphics.measureText(this.content);
    this.height = GameGraphics.measureHeight(this.content);
  }
  
  public final void paint(int x, int y, Graphics g, boolean bk, boolean h) {
    // A null content draws nothing, such as the cleared summary lines in Ability.buildSummary.
    if (this.content == null)
      return; 
    int mo = 0;
    if (this.dirty) {
      if (h)
        mo = 2; 
    } else {
      mo = this.mode;
    } 
    GameGraphics.drawText(this.content, g, x + super.x, y + this.y, mo);
  }
  
  public final StringBuffer getValue() {
    return this.label;
  }
}
