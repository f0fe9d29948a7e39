package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-segment line drawn between (x,y) and (x+width,y+height) using the
 * supplied colour and stroke style.
 */
public final class LineItem extends Item {
   private int lineColor;
   public int strokeStyle;

   /** @param x start x @param y start y @param width width of span @param height height of span @param color stroke color */
   public LineItem(int x, int y, int width, int height, int color) {
      super(x, y, width, height);
      this.lineColor = color;
      this.strokeStyle = 0;
   }

   /** {@inheritDoc} paint: configures stroke + color and one drawLine call. */
   public final void paint(int dx, int dy, Graphics g, boolean selected, boolean active) {
      // The stroke style is set every paint because the Graphics context is shared between items.
      g.setColor(this.lineColor);
      g.setStrokeStyle(this.strokeStyle);
      // width and height are offsets to the end point, so negatives draw up or left.
      g.drawLine(dx + super.x, dy + super.y, dx + super.x + super.width, dy + super.y + super.height);
   }

   /** {@inheritDoc} lines have no value. */
   public final StringBuffer getValue() {
      return null;
   }
}
