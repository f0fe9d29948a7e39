/*
 * Editable text box widget: it draws its text, masked or padded by flag bits, inside a framed box,
 * and on action id 8 puts a text prompt's result into the caller's StringBuffer. Because edits go
 * into that shared buffer, whoever passed it in reads the new value directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextField extends Widget implements Action
{
	public int maxLength;
	public int flags;
	public StringBuffer label = null, text = null;
	
	public TextField (int x, int y, int w, int h, int maxLength, boolean selectable, int flags, StringBuffer text, StringBuffer label)
	{
		super (x, y, w, h);
		
		listener = this;
		this.text = text;
		this.label = label;
		// A width or height of -1 means the box is sized to the text plus a 2-pixel border.
		if (w == -1) { width = UiGraphics.measureText (text) + 2; }
		if (h == -1) { height = UiGraphics.textHeight (text) + 2; }
		// A negative x anchors the box from the right: x = -40 with width 30 gives 10.
		if (x < 0) { this.x = -x - width; }
		
		this.selectable = selectable;
		this.flags = flags;
		interactive = true;
		this.maxLength = maxLength;
	}
	
	public final void draw (int ox, int oy, Graphics g, boolean inGroup, boolean selected)
	{
		int style = 0;
		StringBuffer t;
		
		// masked text for passwords, blank placeholder for empty fields
		if ((flags & 1) != 0) t = new StringBuffer ("********");
		else
		{
			t = text;   
			if ((flags & 2) != 0 && text.length() == 0)
				t = new StringBuffer ("        ");
		}
			
		if (selectable)
		{							
			if (selected) style = 0;
			// Selectable fields re-fit their width on each draw to the text actually shown, so the
			// mask or padding sets the width, not the real contents.
			width = UiGraphics.measureText (t) + 2;							
		}
		else
			style = 1;
				
		g.setStrokeStyle (Graphics.SOLID);		
		g.setColor (8421376);
		g.drawRect (ox + x, oy + y, width - 1, height - 1);
		g.setColor (127);
		g.fillRect (ox + x + 1, oy + y + 1, width - 2, height - 2);
		
		UiGraphics.drawText (t, g, ox + x + 1, oy + y + 1, style);
	}

	public int onSelect (int id)
	{
		if (id == 8)
		{
			String s;
			// Flag 4 picks the multiline prompt, and flag 1 passes 65536 to either prompt.
			if ((flags & 4) == 0)
				s = Game.promptText (text.toString(), maxLength, (flags & 1) != 0 ? 65536 : 0);
			else
				s = Game.promptMultiline (text.toString(), maxLength, (flags & 1) != 0 ? 65536 : 0);
			// The buffer is cleared and refilled rather than replaced, so references held
			// elsewhere see the new text.
			text.setLength (0);
			text.append (s);
			width = UiGraphics.measureText (text) + 2;
			height = UiGraphics.textHeight (text) + 2;
			
			return 11;
		}
		if (id == 35)
			return 99;
		return 1;
	 }
	
	public StringBuffer getText () { return label; }
}
