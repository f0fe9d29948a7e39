/*
 * Widget that draws a single straight line in a fixed color with a settable stroke style; it has
 * no text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineWidget extends Widget
{
	private int color;
	public int strokeStyle;

	public LineWidget(int x, int y, int w, int h, int color)
	{
		super(x,y,w,h);
		this.color = color;
		this.strokeStyle = Graphics.SOLID;
	}

	public final void draw(int offx, int offy, Graphics g, boolean inGroup, boolean selected)
	{
		g.setColor(color);
		g.setStrokeStyle(this.strokeStyle);
		// Width and height are offsets to the end point, so a height of 0 draws a horizontal line.
		g.drawLine(offx + this.x,offy + this.y,offx + this.x+this.width,offy + this.y+this.height);
	}
	public final StringBuffer getText()
	{
		return null;
	}
}
