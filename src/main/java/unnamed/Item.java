package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable cell in a {@link MenuPanel} (text label, text input field,
 * toggle, progress bar, ...).  Subclasses implement only {@link #paint}
 * and {@link #getValue}; the base holds the common position/size
 * fields, an optional {@link KeyHandler} listener that receives keys
 * sent to this cell, and flag bits (visibility, dirty, focusable).
 */
public abstract class Item {
   public int x;
   public int y;
   public int width;
   public int height;
   public int offsetX;
   public int offsetY;
   public boolean visible;
   public boolean dirty;
   public boolean focusable;
   public KeyHandler listener;

   {
      this.listener = null;
   }

   /**
    * @param x initial x
    * @param y initial y
    * @param width width
    * @param height height
    */
   public Item(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.visible = true;
      this.offsetY = 0;
      this.offsetX = 0;
      this.dirty = false;
      this.focusable = false;
   }

   /**
    * Paint the cell at (dx+this.x, dy+this.y).
    * @param dx the parent panel's dx @param dy the parent panel's dy
    * @param g the graphics context
    */
   public abstract void paint(int dx, int dy, Graphics g, boolean selected, boolean active);

   /** @return this cell's value string, or null for purely visual cells */
   public abstract StringBuffer getValue();

   /**
    * Pass a key to this cell's listener.  Without a listener, key
    * {@code 8} answers {@code 2} and any other key {@code 0}.
    *
    * @param key the key code
    * @return the listener's reply
    */
   public final int dispatchKey(int key) {
      // With no listener, key 8 still answers 2, so a plain item reacts to it; every other key
      // answers 0.
      if (this.listener == null) {
         if (key == 8) {
            return 2;
         }

         key = 0;
      } else {
         key = this.listener.handleKey(key);
      }

      return key;
   }
}
