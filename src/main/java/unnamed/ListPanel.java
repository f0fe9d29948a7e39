/*
 * Lays out widgets in a scrolling viewport and handles their selection, painting and key and
 * pointer input. Input handlers run on the caller's thread. They either act at once (moving the
 * selection, scrolling, sending keys straight to an item) or store a command code in
 * ResourceLoader.monitor and notify it. run waits on that monitor, applies each command to the
 * items and returns an index. paint and the command steps that change items share
 * ResourceLoader.lock, and items must be set, normally by layout, before run.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel
{
  /**
   * Top-left of the viewport on screen; the drawn frame starts 4 pixels above and to the left of
   * it.
   */
  public int x;
  public int y;
  /**
   * Size of the viewport. The frame adds 8 pixels across and 15 down, and the bottom 11 hold a
   * 4-pixel gap and the 7-pixel caption line.
   */
  public int width;
  public int height;
  public int contentWidth;
  public int contentHeight;
  public int scrollX;
  public int scrollY;
  public Widget[] items = null;
  public int selected = 0;
  /**
   * Item framed in red. The run loop sets it when an item answers 10, and each run resets it to
   * -1.
   */
  public int activeIndex = -1;
  private Image buffer = null;
  /**
   * When not -1, the #, 1, 3, 7 and 9 keys end run with this value.
   */
  public int returnIndex = -1;
  public boolean keyActive = false;
  public boolean fireOnKey = false;
  /**
   * Bit 0x1 stops scrolling to the selection; bit 0x2 disables the * key.
   */
  public int flags = 0;
  /**
   * Help text for the dialog opened by the 0 key; null disables that dialog.
   */
  public String text = Game.strings[268];
  private int pendingKey = 0;
  private ListPanel savedPanel = null;

  /**
   * A position of -1 centres the panel on that axis. A content size of -1 takes the viewport size,
   * and -2 measures the items. The viewport fills the screen less the frame margins and the
   * offset, then shrinks to the content. Example: screen width 176, left -1 and content 100 wide
   * give x = (176 - 100 - 8) / 2 + 4 = 38.
   */
  public final ListPanel layout(int left, int top, int contentW, int contentH, Widget[] widgets)
  {
    int i = left;
    if (left == -1) {
      i = 0;
    }
    int j = top;
    if (top == -1) {
      j = 0;
    }
    this.x = (i + 4);
    this.y = (j + 4);
    int k = Game.canvas.getScreenWidth();
    int m = Game.canvas.getScreenHeight();
    this.width = (k - 8 - i);
    this.height = (m - 15 - j);
    int n = contentW;
    int i1 = contentH;
    if (contentW == -1) {
      n = this.width;
    }
    if (contentH == -1) {
      i1 = this.height;
    }
    this.contentWidth = n;
    this.contentHeight = i1;
    this.items = widgets;
    this.selected = -1;
    if ((n == -2) && (i1 == -2))
      computeContentSize(true);
    else if (n == -2) {
      // This also overwrites contentHeight with the measured height.
      computeContentSize(false);
    }if (this.width > this.contentWidth)
      this.width = this.contentWidth;
    if (this.height > this.contentHeight) {
      this.height = this.contentHeight;
    }
    if (left == -1) {
      this.x = ((k - this.width - 8) / 2 + 4);
    }
    if (top == -1) {
      this.y = ((m - this.height - 15) / 2 + 4);
    }

    return this;
  }

  /**
   * Takes the largest right and bottom item edges, counting hidden items and skipping null slots.
   * With no items both are 0, and withBorder adds 2 to each.
   */
  public final void computeContentSize(boolean withBorder)
  {
    int i = 0;
    int j = 0;
    for (int m = this.items.length - 1; m >= 0; m--) {
      if (this.items[m] != null)
      {
        int n;
        if ((n = this.items[m].x + this.items[m].width) > i) {
          i = n;
        }int i1;
        if ((i1 = this.items[m].y + this.items[m].height) > j)
          j = i1;
      }
    }
    this.contentWidth = i;
    this.contentHeight = j;
    if (withBorder)
    {
      this.contentWidth += 2;
      this.contentHeight += 2;
    }
  }

  /**
   * Re-fits the panel after items change. It remeasures the items with the border, caps the
   * viewport at the screen less its margins, recentres it and recreates the background at the new
   * size (level 2 needs no image). Both callers hold ResourceLoader.lock, so paint never pairs the
   * new size with the old image.
   */
  private void rebuildImage()
  {
    computeContentSize(true);
    int i = Game.canvas.getScreenWidth();
    int j = Game.canvas.getScreenHeight();
    this.width = this.contentWidth;
    if (this.width > i - 8) {
      this.width = (i - 8);
    }
    this.height = this.contentHeight;
    if (this.height > j - 15) {
      this.height = (j - 15);
    }
    this.x = ((i - this.width - 8) / 2 + 4);
    this.y = ((j - this.height - 15) / 2 + 4);

    if (Game.graphicsLevel != 2) {
      this.buffer = null;
      this.buffer = Game.resources.createBackground(this.width + 8, this.height + 15);
    }

    ResourceLoader.redraw = true;
  }

  /**
   * Modal loop. Blocks on the canvas monitor until a key handler posts a command, and returns the chosen
   * index. The previous panel is restored on exit, so calls nest.
   */
  public final int run()
  {
    this.savedPanel = Game.canvas.swapPanel(this);
    int result = 0;
    boolean done = false;

    this.activeIndex = -1;
    ResourceLoader.setState(0);
    moveSelection(0);
    Game.canvas.repaint();

    // Drops any command posted before the loop starts, so the first pass waits.
    ResourceLoader.monitor.value = 0;
    do {
      try
      {
        synchronized (ResourceLoader.monitor)
        {
          ResourceLoader.waiting = true;
          // The value is checked once: a wake-up that leaves it at 0 reaches case 0, which does
          // nothing, and the loop waits again.
          if (ResourceLoader.monitor.value == 0) ResourceLoader.monitor.wait();
          ResourceLoader.waiting = false;

          switch (ResourceLoader.monitor.value)
          {
          // Commands 3 and 5 leave i at 0, which keeps the panel open. For command 1 the item's
          // answer decides what happens: 2 ends run with the selected index, 10 marks the item
          // active, 1 repaints and 11 re-fits the panel.
          case 1:
          case 3:
          case 5:
            int i = 0;
            if (ResourceLoader.monitor.value == 3)
            {
              int k = UiGraphics.measureText(this.text);
              if (k < 80) {
                k = 80;
              }
              int m = UiGraphics.textHeight(this.text);
              if (m < 30) {
                m = 30;
              }
              // The text area is at least 80 by 30 pixels, with the second widget placed just
              // below it. The dialog runs its own nested loop and swaps this panel back in when it
              // ends.
              ListPanel dialog = new ListPanel().layout(-1, -1, k + 4, m + 14, new Widget[] { new TextItem(2, 2, -1, -1, this.text), new IconText(4, m + 4, -1, 7, true, new StringBuffer(Game.strings[4]), new StringBuffer(Game.strings[130])) });

              // Stops the 0 key inside the dialog from opening another help dialog.
              dialog.text = null;
              dialog.run();
            }
            else if (ResourceLoader.monitor.value == 5)
            {
              Game.showStats(false);
            }
            else
            {
              // Command 1 is only posted while selected >= 0.
              i = this.items[this.selected].processKey(this.pendingKey);
            }
            if (i == 2)
            {
              done = true;
              result = this.selected;
            }
            else {
              ResourceLoader.setState(0);
              if (i == 10)
                this.activeIndex = this.selected;
              if (i == 1)
                Game.canvas.repaint();
              if (i == 11) {
                synchronized (ResourceLoader.lock) { rebuildImage(); }
                Game.canvas.repaint();
              }
            }
            break;
          case 2:
            result = this.returnIndex;
            done = true;
            break;
          // A request that ended without error (resultCode >= 0) ends the panel as if its Confirm item
          // (index 0) were chosen, so runScreen returns 1. Otherwise behave exactly like command 4.
          case 6:
            if (Game.request.resultCode >= 0) {
              Game.requestCount += 1;
              result = 0;
              done = true;
              break;
            }
            // otherwise handled like command 4
          case 4:
            // Held under the paint lock so paint never sees the items half switched. Needs at least
            // three items.
            synchronized (ResourceLoader.lock)
            {
              Game.finishRequest();

              this.items[0].visible = true;
              this.items[0].selectable = true;
              this.selected = 0;

              this.items[1].visible = false;
              this.items[1].selectable = false;

              this.items[2].displayMode = 1;

              rebuildImage();
            }
            Game.canvas.repaint();
            break;
          case 0:
          }

          // A handler that posts during this block waits for the monitor, so its value lands after
          // this reset and is handled on the next pass without waiting.
          ResourceLoader.monitor.value = 0;
        }
      }
      catch (InterruptedException ex)
      {
        Game.showErrorCode(1, ex);
      }
    }
    while (!done);

    Game.canvas.swapPanel(this.savedPanel);
    this.savedPanel = null;

    return result;
  }

  /**
   * Shows this panel with no selection and returns at once; close puts back the panel it replaced.
   */
  public final void open()
  {
    this.savedPanel = Game.canvas.swapPanel(this);
    ResourceLoader.setState(0);

    this.selected = -1;
    Game.canvas.repaint();
  }

  public final void close()
  {
    Game.canvas.swapPanel(this.savedPanel);
    this.savedPanel = null;
  }

  /**
   * Direction 1 steps to the next non-null selectable item and 2 to the previous one, wrapping at
   * the ends; both need a selection and at least one selectable item. Direction 0 picks the first
   * selectable item only when none is selected. The viewport is then scrolled to keep the item 3
   * pixels inside, and the caption scroll is reset for its text.
   */
  private void moveSelection(int direction)
  {
    int i = this.items.length;
    switch (direction) {
    case 1:
      if (this.selected < 0) return;
      do {
        if (++this.selected >= i)
        {
          this.selected = 0;
        }
      }
      while ((this.items[this.selected] == null) || (!this.items[this.selected].selectable));
      break;
    case 2:
      if (this.selected < 0) return;
      do {
        if (--this.selected < 0)
        {
          this.selected = (i - 1);
        }
      }
      while ((this.items[this.selected] == null) || (!this.items[this.selected].selectable));
      break;
    case 0:
      if (this.selected != -1) break;
      for (int j = 0; j < i; j++)
      {
        if ((this.items[j] != null) && (this.items[j].selectable))
        {
          this.selected = j;
          break;
        }
      }
      if (this.selected == -1) return; break;
    default:
      return;
    }

    if ((this.flags & 0x1) == 0) {
      Widget widget;
      // Only items at least 6 pixels smaller than the viewport are scrolled to. Example: with
      // width 100 and scrollX 0, an item at x 90 that is 20 wide ends at 110, past 97, so scrollX
      // becomes 110 - 100 + 3 = 13.
      if ((widget = this.items[this.selected]).width + 6 < this.width)
      {
        if (widget.x + widget.width > this.scrollX + this.width - 3)
          this.scrollX = (widget.x + widget.width - this.width + 3);
        if (widget.x < this.scrollX + 3)
          this.scrollX = (widget.x - 3);
      }
      if (widget.height + 6 < this.height)
      {
        if (widget.y + widget.height > this.scrollY + this.height - 3)
          this.scrollY = (widget.y + widget.height - this.height + 3);
        if (widget.y < this.scrollY + 3) {
          this.scrollY = (widget.y - 3);
        }
      }
    }StringBuffer itemText;
    if ((itemText = this.items[this.selected].getText()) != null) {
      // An offset of -1 keeps the caption still. Text wider than the viewport starts at offset 0,
      // with textScroll set to its overflow plus 60.
      ResourceLoader.textOffset = -1;
      int k;
      if ((k = UiGraphics.measureText(itemText)) > this.width) {
        ResourceLoader.textOffset = 0;
        ResourceLoader.textScroll = (k - this.width + 60);
      }
    }
  }

  /**
   * Holds the paint lock while drawing so run() cannot change items mid-frame. Scroll is clamped here,
   * so other code may leave it out of range.
   */
  public final void paint(Graphics graphics)
  {
    StringBuffer itemText = null;

    synchronized (ResourceLoader.lock)
    {
      // Both backgrounds cover the viewport plus 4 pixels on each side and the 11-pixel strip
      // below; the image is made on first use.
      if (Game.graphicsLevel == 2) {
        graphics.setColor(5505024);
        graphics.fillRect(this.x - 4, this.y - 4, this.width + 8, this.height + 15);
      }
      else {
        if (this.buffer == null) {
          this.buffer = Game.resources.createBackground(this.width + 8, this.height + 15);
        }

        graphics.drawImage(this.buffer, this.x - 4, this.y - 4, Graphics.TOP | Graphics.LEFT);
      }

      if (this.items == null) {
        return;
      }
      if (this.scrollX < 0) {
        this.scrollX = 0;
      }
      if (this.scrollY < 0) {
        this.scrollY = 0;
      }
      if (this.scrollX + this.width > this.contentWidth) {
        this.scrollX = (this.contentWidth - this.width);
      }
      if (this.scrollY + this.height > this.contentHeight) {
        this.scrollY = (this.contentHeight - this.height);
      }

      // Repeated for content smaller than the viewport: content 50, width 60 and scrollX 5 give
      // -10, which becomes 0.
      if (this.scrollX < 0) {
        this.scrollX = 0;
      }
      if (this.scrollY < 0) {
        this.scrollY = 0;
      }

      // At blink tick 2, red edges mark the sides with more content beyond them.
      if (ResourceLoader.blinkTick == 2)
      {
        graphics.setColor(16711680);
        graphics.setStrokeStyle(1);

        if (this.scrollX != 0)
        {
          graphics.drawLine(this.x, this.y, this.x, this.y + this.height);
        }
        if (this.scrollY != 0)
        {
          graphics.drawLine(this.x, this.y, this.x + this.width, this.y);
        }
        if (this.scrollX + this.width < this.contentWidth)
        {
          graphics.drawLine(this.x + this.width, this.y, this.x + this.width, this.y + this.height);
        }
        if (this.scrollY + this.height < this.contentHeight)
        {
          graphics.drawLine(this.x, this.y + this.height, this.x + this.width, this.y + this.height);
        }
      }

      int i = this.items.length;
      graphics.setClip(this.x, this.y, this.width, this.height);
      for (int j = 0; j < i; j++) {
        // Only items that overlap the viewport are drawn, shifted by the scroll and clipped to it.
        // An item counts as in the group when its group equals the selected index.
        if ((this.items[j] != null) && (this.items[j].visible) && (this.items[j].x <= this.scrollX + this.width) && (this.items[j].y <= this.scrollY + this.height) && (this.items[j].x + this.items[j].width >= this.scrollX) && (this.items[j].y + this.items[j].height >= this.scrollY))
        {
          this.items[j].draw(this.x - this.scrollX, this.y - this.scrollY, graphics, this.items[j].group == this.selected, j == this.selected);
        }
      }

      if (this.activeIndex >= 0)
      {
        graphics.setColor(16711680);
        graphics.setStrokeStyle(1);

        graphics.drawRect(this.x - this.scrollX + this.items[this.activeIndex].x - 1, this.y - this.scrollY + this.items[this.activeIndex].y - 1, this.items[this.activeIndex].width + 1, this.items[this.activeIndex].height + 1);
      }

      if (this.selected >= 0)
      {
        int k;
        // Selectable items get yellow, or white at blink ticks above 3. Others get cyan, or blue.
        if (this.items[this.selected].selectable) if (ResourceLoader.blinkTick > 3) k = 16777215; else
            k = 16776960;
        else if (ResourceLoader.blinkTick > 3)
          k = 255;
        else {
          k = 65535;
        }
        graphics.setColor(k);
        graphics.setStrokeStyle(1);

        graphics.drawRect(this.x - this.scrollX + this.items[this.selected].x - 1, this.y - this.scrollY + this.items[this.selected].y - 1, this.items[this.selected].width + 1, this.items[this.selected].height + 1);

        if ((itemText = this.items[this.selected].getText()) != null) {
          // The caption line sits 4 pixels below the viewport and is 7 pixels tall. Its shift is
          // textOffset - 30, floored at 0, so the text stays still until textOffset passes 30.
          graphics.setClip(this.x, this.y + this.height + 4, this.width, 7);
          int m = 0;
          if ((ResourceLoader.textOffset != -1) && ((m = ResourceLoader.textOffset - 30) < 0)) m = 0;
          UiGraphics.drawText(itemText, graphics, this.x - m, this.y + this.height + 4, 0);
        }
      }
      return;
    }
  }

  /**
   * Returns false for actions it ignores, so processKey can try the raw key instead. Arrows move
   * the selection and repaint, then pass the action to the new item when keyActive is set. With
   * fireOnKey, FIRE goes straight to an interactive item; otherwise it posts command 1. With
   * nothing selected, FIRE is still reported as handled.
   */
  private boolean handleAction(int action)
  {
    switch (action)
    {
    case Canvas.UP:
    case Canvas.LEFT:
      moveSelection(2);
      Game.canvas.repaint();
      break;
    case Canvas.RIGHT:
    case Canvas.DOWN:
      moveSelection(1);
      Game.canvas.repaint();
      break;
    case Canvas.FIRE:
      if (this.fireOnKey)
      {
        if (this.selected < 0) {
          break;
        }
        if (this.items[this.selected].interactive) {
          this.items[this.selected].processKey(action);
        }
      }
      else
      {
        if (this.selected < 0) {
          break;
        }
        synchronized (ResourceLoader.monitor)
        {
          ResourceLoader.monitor.value = 1;
          this.pendingKey = Canvas.FIRE;
          ResourceLoader.monitor.notifyAll();
        }
      }
      return true;
    default:
      return false;
    }
    if ((this.selected >= 0) && (this.keyActive)) {
      this.items[this.selected].processKey(action);
    }
    return true;
  }

  /**
   * Raw keys are the keypad character codes. # 1 3 7 9 (35, 49, 51, 55, 57) end or forward, * (42)
   * asks for stats and 0 (48) for help. 2 4 6 8 scroll by half a viewport, and 5 brings the
   * selection into view. Other keys return false.
   */
  private boolean handleKey(int key)
  {
    switch (key)
    {
    case 35:
    case 49:
    case 51:
    case 55:
    case 57:
      // An interactive item sees the key first and passes it on only by answering 99. With
      // returnIndex -1, the run loop then calls its processKey again with the same key.
      if ((this.selected >= 0) && ((!this.items[this.selected].interactive) || (this.items[this.selected].processKey(key) == 99))) {
        if (this.returnIndex != -1)
        {
          synchronized (ResourceLoader.monitor) {
            ResourceLoader.monitor.value = 2;
            ResourceLoader.monitor.notifyAll();
          }
        }
        else {
          synchronized (ResourceLoader.monitor)
          {
            ResourceLoader.monitor.value = 1;
            this.pendingKey = key;
            ResourceLoader.monitor.notifyAll();
          }
        }
      }
      break;
    case 42:
      if ((this.flags & 0x2) == 0) {
        synchronized (ResourceLoader.monitor) {
          ResourceLoader.monitor.value = 5;
          ResourceLoader.monitor.notifyAll();
        }
      }
      break;
    case 48:
      if (this.fireOnKey) {
        if (this.selected < 0) {
          break;
        }
        if (this.items[this.selected].interactive) {
          this.items[this.selected].processKey(key);
        }
      }
      // With fireOnKey and no selection, help is not posted.
      if (this.text == null) {
        break;
      }
      synchronized (ResourceLoader.monitor) {
        ResourceLoader.monitor.value = 3;
        ResourceLoader.monitor.notifyAll();
      }
      break;
    case 52:
      if (this.scrollX == 0) {
        break;
      }
      // Clamped at 0: width 100 and scrollX 30 give -20, which becomes 0.
      this.scrollX -= (this.width >> 1);
      if (this.scrollX < 0) this.scrollX = 0;
      Game.canvas.repaint();
      break;
    case 50:
      if (this.scrollY == 0) {
        break;
      }
      this.scrollY -= (this.height >> 1);
      if (this.scrollY < 0) this.scrollY = 0;
      Game.canvas.repaint();
      break;
    case 54:
      if (this.scrollX + this.width == this.contentWidth) {
        break;
      }
      this.scrollX += (this.width >> 1);
      if (this.scrollX + this.width > this.contentWidth) this.scrollX = (this.contentWidth - this.width);
      Game.canvas.repaint();
      break;
    case 56:
      if (this.scrollY + this.height == this.contentHeight) {
        break;
      }
      this.scrollY += (this.height >> 1);
      if (this.scrollY + this.height > this.contentHeight) this.scrollY = (this.contentHeight - this.height);
      Game.canvas.repaint();
      break;
    case 53:
      if (this.selected < 0) {
        break;
      }
      if ((this.items[this.selected].x >= this.scrollX) && (this.items[this.selected].x + this.items[this.selected].width < this.scrollX + this.width) && (this.items[this.selected].y >= this.scrollY) && (this.items[this.selected].y + this.items[this.selected].height < this.scrollY + this.height))
      {
        break;
      }
      // Puts the item's top-left one pixel inside the viewport corner; paint clamps the result.
      this.scrollX = (this.items[this.selected].x - 1);
      this.scrollY = (this.items[this.selected].y - 1);
      Game.canvas.repaint();
      break;
    default:
      return false;
    }
    return true;
  }

  /**
   * Many handsets map number keys to game actions too. ResourceLoader.numberKeysFirst decides whether the raw key or
   * the game action gets the first chance.
   */
  private void processKey(int keyCode, boolean pressed)
  {
    if (this.items == null) {
      return;
    }
    // getGameAction gives 0 for keys with no action, and handleAction does not handle 0.
    int i = Game.canvas.getGameAction(keyCode);
    if (ResourceLoader.numberKeysFirst) {
      if (handleKey(keyCode)) {
        return;
      }
      handleAction(i);
    } else {
      if (handleAction(i)) {
        return;
      }
      handleKey(keyCode);
    }
  }

  public final void keyPressed(int keyCode)
  {
    processKey(keyCode, true);
  }

  /**
   * Returns -9999 outside the viewport. Otherwise it returns the index of the first selectable
   * item under the point in content coordinates, with edges inclusive, or -1 when there is none.
   */
  private int hitTest(int px, int py)
  {
    int i = this.items.length;

    int j = px - this.x;
    int k = py - this.y;

    if ((j < 0) || (k < 0) || (j > this.width) || (k > this.height)) {
      return -9999;
    }
    // Touches on the border map to the negated scroll key codes
    if (j < 4) return -52;
    if (k < 4) return -50;
    if (j > this.width - 4) return -54;
    if (k > this.height - 4) return -56;

    int m = j + this.scrollX;
    int n = k + this.scrollY;

    for (int i1 = 0; i1 < i; i1++) {
      Widget widget;
      if (((widget = this.items[i1]) != null) && (widget.selectable)) { if ((m >= widget.x) && (n >= widget.y) && (m <= widget.x + widget.width) && (n <= widget.y + widget.height))
        {
          return i1;
        }
      }
    }

    return -1;
  }

  /**
   * A tap selects an item and scrolls to it, and a second tap on the same item acts as FIRE (game
   * action 8). Negative results are negated into key codes: -52 gives 52, the 4 key, which scrolls
   * left, while -1 gives 1, which handleKey ignores.
   */
  public final void pointerPressed(int px, int py)
  {
    int i;
    if ((i = hitTest(px, py)) < 0) {
      if (i != -9999) handleKey(-i);
    } else if (this.selected != i) {
      this.selected = i;
      // With a selection already set, this only scrolls to it and resets the caption.
      moveSelection(0);
      Game.canvas.repaint();
    } else {
      handleAction(8);
    }
  }
}
