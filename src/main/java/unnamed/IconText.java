package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconText extends Widget
{

	public IconText(int x, int y, int width, int height, boolean selectable, StringBuffer text, StringBuffer detail)
	{
		super(x, y, width, height);
		this.text = text;
		this.detail = detail;
		if (width == -1)
		{
			this.width = UiGraphics.measureText(this.text);
			int len;
			if ((len = this.text.length()) > 0 && this.text.charAt(len - 1) == '\u0005')
			{
				icoDelta = this.width + 2;
				this.width += 13;
			}
		}
		if (height == -1)
		{
			this.height = UiGraphics.textHeight(this.text);
		}
		if (x < 0)
		{
			this.x = -x - this.width;
		}
		this.selectable = selectable;
		style = 1;
	}

	public final void updateSize()
	{
		if (text == null)
		{
			return;
		}
		width = UiGraphics.measureText(text);
		int len;
		if ((len = text.length()) > 0 && text.charAt(len - 1) == '\u0005')
		{
			icoDelta = width + 2;
			width += 13;
		}
		height = UiGraphics.textHeight(text);
	}

	public final void draw(int x, int y, Graphics g, boolean inGroup, boolean selected)
	{
		if (text == null)
		{
			return;
		}
		int style = 0;
		if (selectable)
		{
			if (selected)
			{
				style = 2;
			}
		}
		else
		{
			style = this.style;
		}
		UiGraphics.drawText(text, g, this.x + x, this.y + y, style);
		if (icoDelta != 0)
		{
			Game.resources.drawSprite(-28, g, this.x + x + width - 10, this.y + y - 1);
		}
	}

	public final StringBuffer getText()
	{
		return detail;
	}

	public StringBuffer detail = null;

	public StringBuffer text = null;

	public int style = 0;

	private int icoDelta = 0;
}
