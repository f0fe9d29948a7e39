/*
 * Widget that draws one sprite by id inside a one-pixel border, sizing itself from the sprite when
 * width or height is -1, and optionally acting as a selectable item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconWidget extends Widget
{
	public StringBuffer text = null;
	public byte flags;
	public int imageId = 0;

	public IconWidget(int x, int y, int w, int h, int imageId, int flags, StringBuffer text)
	{
		super(x,y,w,h);

		this.flags = (byte)flags;
		this.imageId = imageId;

		this.text = text;

		Image img = Game.resources.getSprite(this.imageId);
		if (img != null)
		{
			// Two extra pixels leave room for the frame on both sides; e.g. a 20-pixel-wide sprite
			// gives a width of 22.
			if (w == -1) this.width = img.getWidth()+2;
			if (h == -1) this.height = img.getHeight()+2;
		}
		else
		{
			if (w == -1) this.width = Game.resources.getSpriteWidth(this.imageId)+2;
			if (h == -1) this.height = Game.resources.getSpriteHeight(this.imageId)+2;
		}

		// a negative x aligns the widget's right edge
		if (x < 0) {this.x = -x-this.width;}

		// Bit 1 of flags makes the widget selectable; bit 2, checked in draw, hides its frame, so
		// flags 3 gives a selectable icon with no outline.
		if ((flags&1) != 0)
			this.selectable = true;
	}
	public final void draw(int offx, int offy, Graphics g, boolean inGroup, boolean selected)
	{
		int color;

		Game.resources.drawSprite(this.imageId,g,offx + this.x+1,offy + this.y+1);

		if (this.selectable)
		{
			if ((flags&2) != 0)
				return;

			// Selected frames are yellow, unselected ones grey.
			color = 0xFFFF00;
			if (!selected) color = 0x5F5F5F;

			g.setStrokeStyle(Graphics.SOLID);
			g.setColor(color);
			g.drawRect(offx + this.x,offy + this.y,this.width-1,this.height-1);
		}
	}
	public final StringBuffer getText()
	{
		return text;
	}

}
