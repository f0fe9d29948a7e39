/*
 * Base for drawable screen elements that hold a position, a size and display flags. Subclasses
 * supply drawing and text, and key handling goes through an optional Action listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

abstract public class Widget
{
    public boolean visible;
    public int x;
    public int y;
    public int width;
    public int height;
    // Read by ProgressBar: 1 draws the bar full, 1 and 2 show its label.
    public int displayMode;
    // The index of the item whose selection also marks this one (draw's inGroup).
    public int group;
    // Can take the selection; most widgets then draw a frame.
    public boolean selectable;
    // ListPanel hands it raw keys directly, through processKey.
    public boolean interactive;
    public Action listener = null;
    public abstract void draw
    (int originX, int originY,
     Graphics g, boolean inGroup, boolean selected);
    public Widget(int x_, int y_, int width_, int height_)
    {
        x = x_;
        y = y_;
        width  = width_;
        height = height_;
        visible = true;
        group = 0;
        displayMode = 0;
        selectable = false;
        interactive = false;
    }

    /**
     * Without a listener, Canvas.FIRE returns 2 and any other key returns 0. With a listener,
     * its onSelect result is returned unchanged.
     */
    public final int processKey(int key)
    {
    	if (listener == null) {
    		if(key == Canvas.FIRE)
    			return 2;
    		return 0;
    	} else
    		return listener.onSelect(key);
    }
    public abstract StringBuffer getText();
};
