/*
 * Base for drawable screen elements that hold a position, a size and display flags. Subclasses
 * supply drawing and text, and key handling goes through an optional Action listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract public class Widget
{
    public boolean visible;
    public int x;
    public int y;
    public int width;
    public int height;
    public int selectState;
    public int scrollOffset;
    public boolean selectable;
    public boolean highlighted;
    public Action listener = null;
    public abstract void draw
    (int originX, int originY,
     Graphics g, boolean b1, boolean b2);
    public Widget(int x_, int y_, int width_, int height_)
    {
        x = x_;
        y = y_;
        width  = width_;
        height = height_;
        visible = true;
        scrollOffset = 0;
        selectState = 0;
        selectable = false;
        highlighted = false;
    }

    /**
     * Without a listener, Graphics.RIGHT returns 2 and any other key returns 0. With a listener,
     * its onSelect result is returned unchanged.
     */
    public final int processKey(int key)
    {
    	if (listener == null) {
    		if(key == Graphics.RIGHT)
    			return 2;
    		return 0;
    	} else
    		return listener.onSelect(key);
    }
    public abstract StringBuffer getText();
};
