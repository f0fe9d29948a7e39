package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. It draws the map, the active ListPanel over it and an info box on top, and it
 * hands the keys to the topmost of them. Its timer drives the panel's blink and text marquee and
 * wakes the panel that waits for a finished request.
 */
public final class ResourceLoader extends Canvas
{
  // Mailbox of ListPanel.run(): 1 item key, 2 cancel, 3 help, 4 request finished, 5 '*', 6
  // request finished and close.
  public static final IntBox monitor = new IntBox();
  // Held while painting and while widgets change.
  public static final Object lock = new Object();
  // Set by Game while an Alert, Form or TextBox covers the canvas.
  public static boolean busy = false;
  public static boolean waitMode = false;
  // Number keys get the first chance before their game actions.
  public static boolean numberKeysFirst = false;
  // The next paint clears the whole screen first.
  public static boolean redraw = true;
  // A panel waits on the monitor.
  public static boolean waiting = false;
  // Blink tick 0..7.
  public static int blinkTick = 0;
  // Marquee position of the selected item's text, -1 when it fits, and its range.
  public static int textOffset = -1;
  public static int textScroll = 0;
  // 0: keys go to the active panel or the map; 1: the info box waits for a key.
  private static int state = 0;
  private static ListPanel infoBox = null;
  private ListPanel panel = null;
  private Timer timer = null;
  private int speed = 0;

  public ResourceLoader()
  {
    setFullScreenMode((Game.options & 2) != 0);
    // If the '4' key is also game action LEFT, number keys double as game actions.
    numberKeysFirst = (getGameAction(KEY_NUM4) == LEFT);
  }

  public final int getScreenWidth()
  {
    return getWidth();
  }

  public final int getScreenHeight()
  {
    return getHeight();
  }

  /**
   * Makes p the panel that is drawn and gets the keys, and returns the one it replaces.
   */
  public final ListPanel swapPanel(ListPanel p)
  {
    ListPanel previous;
    synchronized (lock)
    {
      previous = this.panel;
      this.panel = p;
      redraw = true;
    }
    repaint();
    return previous;
  }

  /**
   * State 0 gives the keys back to the panel or the map and closes an info box that is still up,
   * like the end of Game.showInfo.
   */
  public static void setState(int s)
  {
    synchronized (lock)
    {
      if ((s == 0) && (infoBox != null)) {
        infoBox = null;
        Game.alertPhase = 0;
        redraw = true;
      }
      state = s;
    }
  }

  /**
   * The info box of Game.showInfo without its title, over the map. It does not block, because map
   * keys arrive on the event thread that would have to close a modal panel; the next key closes it.
   */
  public static void show(int spriteId, StringBuffer text)
  {
    int imgH;
    int imgW;

    Image img;
    if ((img = Game.resources.getSprite(spriteId)) != null)
    {
      imgH = img.getHeight();
      imgW = img.getWidth();
    }
    else
    {
      imgH = Game.resources.getSpriteHeight(spriteId);
      imgW = Game.resources.getSpriteWidth(spriteId);
    }

    int textH = UiGraphics.textHeight(text);
    int textW = UiGraphics.measureText(text);

    ListPanel box = new ListPanel().layout(-1, -1, -2, -2, new Widget[] { new IconWidget((textW + 5 - imgW) / 2, 2, -1, -1, spriteId, 0, (StringBuffer) null), new IconText(2, 4 + imgH, -1, -1, false, text, (StringBuffer) null), new IconWidget(4, 6 + imgH + textH, -1, -1, -40, 3, new StringBuffer(Game.strings[11])) });

    synchronized (lock)
    {
      infoBox = box;
      state = 1;
      redraw = true;
    }
    Game.canvas.repaint();
  }

  public final void makeCurrent()
  {
    Game.display.setCurrent(this);
    startTimer();
  }

  /**
   * The map takes over while the main thread waits: frees what the closed screens left and
   * redraws the whole screen.
   */
  public final void releaseAll()
  {
    redraw = true;
    System.gc();
    repaint();
  }

  /**
   * Period 200, 500 or 1000 ms by the speed option, first run after 1 s.
   */
  private void startTimer()
  {
    this.speed = Game.graphicsLevel;
    int period = 200;
    if (this.speed == 1) {
      period = 500;
    } else if (this.speed == 2) {
      period = 1000;
    }
    this.timer = new Timer();
    this.timer.schedule(new TimerTask()
    {
      public final void run()
      {
        tick();
      }
    }, 1000L, period);
  }

  private void tick()
  {
    if (Game.midlet.paused) {
      return;
    }
    // A changed speed option restarts the timer with its period.
    if (this.speed != Game.graphicsLevel)
    {
      this.timer.cancel();
      startTimer();
      return;
    }
    // Speed 2 only forwards a finished request.
    boolean paintNow = this.speed < 2;
    if (paintNow)
    {
      int step = this.speed + 1;
      if ((blinkTick += step) >= 8) {
        blinkTick = 0;
      }
      if (textOffset != -1) {
        textOffset += 2 * step;
        if (textOffset >= textScroll) textOffset = 0;
      }
    }
    // A finished request wakes the panel that shows its status line with the request's state
    // (4, or 6 from DialogStore), so ListPanel shows the result through Game.finishRequest.
    RequestTask request = Game.request;
    if ((request != null) && (request.state != 0) && (request.finished))
    {
      synchronized (monitor)
      {
        if ((waiting) && (monitor.value == 0) && (showsWidget(this.panel, request.widget)))
        {
          request.finished = false;
          monitor.value = request.state;
          monitor.notifyAll();
        }
      }
    }
    if (paintNow) {
      repaint();
    }
  }

  private static boolean showsWidget(ListPanel p, Widget widget)
  {
    if ((p == null) || (p.items == null)) {
      return false;
    }
    for (int i = p.items.length - 1; i >= 0; i--) {
      if (p.items[i] == widget) {
        return true;
      }
    }
    return false;
  }

  // The menus (MIDlet states below 3) load and replace the map on the main thread and the
  // request thread, so the map is drawn only from state 3 on: the map and the screens opened on it.
  private static boolean mapLoaded()
  {
    return (Game.board != null) && (Game.board.cells != null) && (Game.midlet.state >= 3);
  }

  protected final void paint(Graphics graphics)
  {
    int w = getWidth();
    int h = getHeight();
    synchronized (lock)
    {
      boolean map = mapLoaded();
      if ((redraw) || (!map)) {
        redraw = false;
        graphics.setColor(128);
        graphics.fillRect(0, 0, w, h);
      }
      if (map) {
        Game.board.paint(graphics);
      }
      if (this.panel != null) {
        graphics.setClip(0, 0, w, h);
        this.panel.paint(graphics);
      }
      if (infoBox != null) {
        graphics.setClip(0, 0, w, h);
        infoBox.paint(graphics);
      }
    }
  }

  protected final void showNotify()
  {
    busy = false;
    redraw = true;
    repaint();
  }

  /**
   * A key closes the info box, or goes to the active panel, or else to the map while the main
   * thread waits on it (MIDlet state 3).
   */
  protected final void keyPressed(int keyCode)
  {
    if (state != 0)
    {
      setState(0);
      repaint();
      return;
    }
    ListPanel p = this.panel;
    if (p != null) {
      p.keyPressed(keyCode);
    } else if ((mapLoaded()) && (Game.midlet.state == 3)) {
      Game.board.handleKey(keyCode);
    }
  }

  protected final void keyRepeated(int keyCode)
  {
    if (state == 0) {
      keyPressed(keyCode);
    }
  }

  protected final void pointerPressed(int px, int py)
  {
    if (state != 0)
    {
      setState(0);
      repaint();
      return;
    }
    ListPanel p = this.panel;
    if (p != null) {
      p.pointerPressed(px, py);
    }
  }
}
