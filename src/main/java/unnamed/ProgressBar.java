/*
 * Widget that draws a bordered bar filled in proportion to value over maxValue. It is vertical
 * when narrower than tall and horizontal otherwise. Each draw advances value by step to animate
 * it, and some display modes show a centered label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget
{
	public StringBuffer text = null;
	
	public int maxValue;
	public int value;
	public int step;
	public int barColor;
	
	public StringBuffer label = null;
	
	public ProgressBar(int x, int y, int w, int h, boolean active, int maxValue,int step, StringBuffer text)
	{
		super(x,y,w,h);
		this.maxValue = maxValue;
		this.step = step;
		value = 0;
		this.barColor = 0xFF;
		this.text = text;
		this.selectable = active;
		this.label= new StringBuffer (Game.strings[581]);
	}
	public final void draw(int offx, int offy, Graphics g, boolean inGroup, boolean selected)
	{
		int w,h;
		int color=0xFFFF00;
		
		// Display mode 1 shows the bar full; with step 0 the value is only capped at maxValue.
		if (displayMode==1) 
		{
			value=maxValue;
		}
		else 
		{
			if(step==0)
			{
			  if(value>maxValue) value=maxValue;
			}
			else
			{
				// wraps around to the first step once the bar is full
				value+=step;
				if(value>maxValue)value=step;
			
			}
		}
		// The fill stays inside a one-pixel border; e.g. width 52, maxValue 100 and value 25 give
		// a fill width of 25*50/100 = 12. A zero maxValue draws no fill.
		if (this.width<this.height)
		{
			w = (this.width-2);
			if (maxValue != 0)
			h = value*((this.height-2))/maxValue;
			else
				h = 0;
		}
		else
		{
			h = (this.height-2);
			if (maxValue != 0)
			w = value*((this.width-2))/maxValue;
			else
				w = 0;
		}

		g.setStrokeStyle(Graphics.SOLID);
		// Inactive bars get a dim yellow frame; active ones are yellow when selected and grey
		// otherwise.
		if (this.selectable)
		{
			if (!selected) color = 0x5F5F5F;
		}
		else
		{
			color = 0x5F5F00;
		}

		g.setColor(color);

		g.drawRect(offx + this.x,offy + this.y,this.width-1,this.height-1);
		g.setColor(barColor);
		// The fill is anchored to the bottom edge, so a vertical bar grows upward.
		g.fillRect(offx + this.x+1,offy + this.y+this.height-1-h,w,h);
		if ((displayMode == 1) ||
			(displayMode == 2))
		{
			int tw = UiGraphics.measureText(label);
			int th = UiGraphics.textHeight(label);
			UiGraphics.drawText(label,g,offx + this.x + (this.width-tw)/2,offy + this.y + (this.height-th)/2,1);
		}
	}
	public final StringBuffer getText()
	{
		return text;
	}
}
