/*
 * Draws one frame of an image strip through Game.resources, picks the frame offset from the two
 * state flags passed to draw, and outlines the widget when selectable. The constructor needs the
 * strip's frame count to work out the cell size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame extends Widget
{
	private int frameOffset;
	private boolean animating;
	private int frameCount;
	public StringBuffer text = null;
	public int imageId = 0;
	public void draw
	(int originX, int originY,
			Graphics g, boolean inGroup, boolean selected)
	{
		// Above level 1 the offset is fixed rather than animated: half the frame count while
		// either flag is set, and 0 otherwise.
		if(Game.graphicsLevel > 1)
		{
			if (selected || inGroup)
				frameOffset = frameCount / 2;
			else
				frameOffset = 0;
		}

		Game.resources.drawSpriteFrame
		(imageId, frameOffset, frameCount,
				g, originX + x + 1, originY + y + 1);

		// At level 1 or below, each draw with a flag set advances the offset and wraps it to 1,
		// not 0. With four frames the frames drawn are 0, 1, 2, 3, 1, 2, 3.
		if(animating && (Game.graphicsLevel <= 1))
		{
			if(selected || inGroup)
			{
				frameOffset++;
				if(frameOffset >= frameCount)
					frameOffset = 1;
			}
			else
				frameOffset = 0;
		}

		if(selectable)
		{
			g.setStrokeStyle(Graphics.SOLID);

			if (!selected)
			{
				g.setColor(0xFFFFFF);
			}
			else
			{
				g.setColor(0xFFFF00);
			}

			g.drawRect
			(originX + x, originY + y, width - 1, height - 1);
		}
	}
	public final StringBuffer getText() { return text; };
	public Frame
	(int x_, int y_, int width_, int height_,
			int imageId_, int frameCount_,
			boolean selectable_, StringBuffer text_)
	{
		super(x_, y_, width_, height_);

		imageId = imageId_;
		text = text_;

		Image frameImage = Game.resources.getSprite(imageId);

		animating = true;
		frameOffset = 0;
		frameCount = frameCount_;

		if(width == -1)
			width  = (frameImage.getWidth()  / frameCount) + 2;
		if(height == -1)
			height = frameImage.getHeight() + 2;

		selectable = selectable_;
	}
};
