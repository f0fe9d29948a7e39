/*
 * A label that cannot be selected and draws one string in style 1. It sizes itself from the text
 * when width or height is -1 and treats a negative x as a right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget
{

	private void layoutText(String text)
	{
		this.text = text;
		if (width == -1)
		{
			width = UiGraphics.measureText(this.text);
		}
		if (height == -1)
		{
			height = UiGraphics.textHeight(this.text);
		}
		if (x < 0)
		{
			// Example: an x of -50 with width 20 puts the left edge at 30.
			x = -x - width;
		}
		selectable = false;
	}

	public TextItem(int x, int y, int width, int height, String text)
	{
		super(x, y, width, height);
		layoutText(text);
	}

	public TextItem(int x, int y, int width, int height, int index)
	{
		super(x, y, width, height);
		layoutText(Game.strings[index]);
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final void draw(int x, int y, Graphics g, boolean inGroup, boolean selected)
	{
		if (text == null)
		{
			return;
		}
		UiGraphics.drawText(text, g, this.x + x, this.y + y, 1);
	}

	public final StringBuffer getText()
	{
		// There is no detail text.
		return null;
	}

	private String text = null;
}
