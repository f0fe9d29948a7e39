/*
 * Shows a framed, scrollable set of MenuItems on a Canvas and blocks the caller in runModal until
 * an item or key ends it. Key, repeat and pointer callbacks, and a Timer task, set a code on the
 * shared Signal and notify it; runModal wakes and acts on that code. The timer also advances a
 * blink counter and the scroll position of a description line, then repaints. showFor and dismiss
 * show the screen without blocking, and dismiss expects the timer that showFor started. Drawing
 * and layout changes both run under LOCK.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas {
    public int originX;
    public int originY;
    public int viewWidth;
    public int viewHeight;
    public int contentWidth;
    public int contentHeight;
    public int scrollX;
    public int scrollY;
    public boolean visible;
    public MenuItem[] items;
    public int selected;
    public boolean selectable;
    /**
     * Shared by drawContents and the layout change in runModal, so a frame is never drawn while
     * items are being switched.
     */
    public static final Object LOCK = new Object();
    public static boolean leftHanded = false;
    /**
     * Stays -1 unless set elsewhere; any other value makes the confirm keys return it through code
     * 2.
     */
    public int result;
    public String title;
    private boolean fillBackground;
    public Signal event;
    /**
     * Key that runModal passes to the selected item's handleKey for code 1.
     */
    private int pendingKey;
    /**
     * Frame image sized viewWidth+8 by viewHeight+15; dropped on hide or relayout and rebuilt when
     * next painted.
     */
    private Image cachedBuffer;
    /**
     * Description marquee position; -1 means the text fits and does not scroll.
     */
    private int scrollOffset;
    private int maxScroll;
    /**
     * Blink phase, cycled by the timer within 0..7.
     */
    private int tick;
    private boolean doubleBuffered;
    /**
     * Earliest time dismiss may return; 0 means no minimum.
     */
    private long deadline;
    private Displayable previousScreen;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Index of an item drawn with a red box, or -1 for none.
     */
    public int highlighted;

    /** Wakes the modal loop in runModal; code selects what it does. */
    public static class Signal {

        public int code;
    }

    /**
     * Adds a margin of 4 on each side and 15 vertically: 4 above, then below the view a 4-pixel
     * gap and a 7-pixel description line. A position of -1 centres the view; a size of -1 fills
     * the view; a width of -2 sizes the content from the items.
     */
    public MenuScreen(int posX, int posY, int width, int height, MenuItem[] menuItems) {
        items = null;
        selected = 0;
        result = -1;
        visible = false;
        selectable = false;
        title = AppMain.strings[268];
        fillBackground = false;
        event = new Signal();
        pendingKey = 0;
        cachedBuffer = null;
        highlighted = -1;
        timerTask = null;
        timer = null;
        previousScreen = null;
        setFullScreenMode((AppMain.screenFlags & 2) != 0);
        int tempX = posX == -1 ? 0 : posX;
        int tempY = posY == -1 ? 0 : posY;
        originX = tempX + 4;
        originY = tempY + 4;
        int scrW = getWidth();
        int scrH = getHeight();
        viewWidth = scrW - 8 - tempX;
        viewHeight = (scrH - 15) - tempY;
        int drawW = width == -1 ? viewWidth : width;
        int drawH = height == -1 ? viewHeight : height;
        contentWidth = drawW;
        contentHeight = drawH;
        items = menuItems;
        selected = -1;
        // Must come after items is set; computeSize and moveSelection read the same array.
        linkItems();
        if (drawW == -2) {
            // computeSize replaces both content dimensions; the 2-pixel border is added only when
            // height is also -2.
            boolean alsoH = drawH == -2;
            computeSize(alsoH);
        }
        if (viewWidth > contentWidth) {
            viewWidth = contentWidth;
        }
        if (viewHeight > contentHeight) {
            viewHeight = contentHeight;
        }
        if (posX == -1) {
            // Centres the frame: screen 176 wide and view 100 gives (176-100-8)/2+4 = 38, so the
            // 108-wide frame spans 34..142.
            originX = ((scrW - viewWidth - 8) / 2) + 4;
        }
        if (posY == -1) {
            originY = ((scrH - viewHeight - 15) / 2) + 4;
        }
        // True when key 52 ('4') maps to game action 2 (LEFT); dispatchKey then tries number keys
        // before game actions.
        leftHanded = this.getGameAction(52) == 2;
        doubleBuffered = false;
        if (isDoubleBuffered()) {
            doubleBuffered = true;
        }
    }

    private void linkItems() {
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i] != null) {
                items[i].owner = this;
            }
        }
    }

    /**
     * Takes the farthest right and bottom edges of all non-null items as the content size.
     */
    private void computeSize(boolean addBorder) {
        int w = 0,  h = 0;
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i] != null) {
                int px = items[i].x + items[i].width;
                if (px > w) {
                    w = px;
                }
                int py = items[i].y + items[i].height;
                if (py > h) {
                    h = py;
                }
            }
        }
        contentWidth = w;
        contentHeight = h;
        if (addBorder) {
            contentWidth += 2;
            contentHeight += 2;
        }
    }

    /**
     * Caps the view at the screen minus margins, centres it again and rebuilds the frame image at
     * the new size.
     */
    public final void relayout(boolean addBorder) {
        computeSize(addBorder);
        int scrW = getWidth();
        int scrH = getHeight();
        viewWidth = contentWidth;
        if (viewWidth > scrW - 8) {
            viewWidth = scrW - 8;
        }
        viewHeight = contentHeight;
        if (viewHeight > scrH - 15) {
            viewHeight = scrH - 15;
        }
        originX = ((scrW - viewWidth - 8) / 2) + 4;
        originY = ((scrH - viewHeight - 15) / 2) + 4;
        cachedBuffer = null;
        cachedBuffer = AppMain.sprites.createFrameImage(viewWidth + 8, viewHeight + 15);
    }

    /**
     * Period is 200, 500 or 1000 ms for speedSetting 0, 1 or 2, and the first run waits one
     * second.
     */
    private void startTimer() {
        int period = 200;
        switch (AppMain.speedSetting) {
            case 1: {
                period = 500;
                break;
            }
            case 2: {
                period = 1000;
                break;
            }
        }
        timerTask = null;
        timer = null;
        timerTask = new TimerTask() {
            private final MenuScreen screen;

            {
                screen = MenuScreen.this;
            }

            public final void run() {
                boolean shouldRepaint = true;
                if (AppMain.midlet.Paused) {
                    return;
                }
                switch (AppMain.speedSetting) {
                    case 0: {
                        // At speed 0 the tick goes 0..7 by one per run; at speed 1 it goes by two,
                        // giving 0, 2, 4, 6.
                        if (nextTick(screen) >= 8) {
                            setTick(screen,0);
                        }
                        // The offset only moves when the description is too wide, and it wraps to
                        // 0 at maxScroll.
                        if (getScroll(screen) != -1) {
                            addScroll(screen,2);
                            if (getScroll(screen) >= getMaxScroll(screen)) {
                                setScroll(screen,0);
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (advanceTick(screen,2) >= 8) {
                            setTick(screen,0);
                        }
                        if (getScroll(screen) != -1) {
                            addScroll(screen,4);
                            if (getScroll(screen) >= getMaxScroll(screen)) {
                                setScroll(screen,0);
                            }
                        }
                        break;
                    }
                    case 2: {
                        shouldRepaint = false;
                        break;
                    }
                }
                // Hands a pending notifier code to runModal as the event code, with result 0, and
                // clears the flag so it is taken only once.
                if (AppMain.notifier != null && AppMain.notifier.state != 0 && AppMain.notifier.pending) {
                    AppMain.notifier.pending = false;
                    synchronized (screen.event) {
                        screen.event.code = AppMain.notifier.code;
                        screen.result = 0;
                        screen.event.notifyAll();
                    }
                }
                if (shouldRepaint) {
                    screen.repaint();
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 1000L, period);
    }

    /**
     * Returns the selected index when an item handler returns 2, or result when code 2 arrives.
     * Each wait ends on a notify; a code of 0 matches no case, so the loop just waits again.
     */
    public final int runModal(boolean dimBackground) {
        int resultValue = 0;
        fillBackground = dimBackground;
        highlighted = -1;
        startTimer();
        moveSelection(0);
        AppMain.display.setCurrent(this);
        // A fresh Signal per call; callbacks lock and notify whatever event holds, so it must be
        // replaced before the screen can receive keys.
        event = null;
        event = new Signal();
        event.code = 0;
        boolean loopDone = false;
        do {
			try {
				synchronized (event) {
					event.wait();
					switch (event.code) {
						case 1: // activate the selected item
						case 3: // show the title text in a dialog
						case 5: // star key
						{
							// The timer is stopped while a handler or nested screen runs and is
							// recreated afterwards unless the loop ends.
							timer.cancel();
							timer = null;
							timerTask = null;
							int handlerResult;
							if (event.code == 3) {
								int textW = GameArt.measureWidth(title);
								// The dialog is at least 80 by 30 pixels plus padding, so short
								// titles still get a usable box.
								if (textW < 80) {
									textW = 80;
								}
								int textH = GameArt.measureHeight(title);
								if (textH < 30) {
									textH = 30;
								}
								MenuScreen dialog = new MenuScreen(-1, -1, textW + 4, textH + 14, new MenuItem[] {
									new Label(2, 2, -1, -1, title), new TextWidget(4, textH + 4, -1, 7, true, new StringBuffer(AppMain.strings[4]), new StringBuffer(AppMain.strings[130]), new KeyHandler() {
										public final int handleKey(int k) {
											// Key 8 (FIRE) returns 2, which ends the dialog's own
											// runModal.
											return k == 8 ? 2 : 0;
										}
									})
								});
								// A null title keeps the '0' key from opening another title dialog
								// inside this one.
								dialog.title = null;
								dialog.runModal(false);
								handlerResult = 0;
							} else if (event.code == 5) {
								AppMain.openMenu(false);
								handlerResult = 0;
							} else {
								handlerResult = items[selected].handleKey(pendingKey);
							}
							if (handlerResult == 2) {
								resultValue = selected;
								loopDone = true;
								// This break leaves only the switch; event.code is still cleared
								// and loopDone stops the loop.
								break;
							}
							// A nested screen may have replaced the display, so this screen is
							// shown again.
							AppMain.display.setCurrent(this);
							timerTask = null;
							timer = null;
							timerTask = new TimerTask() {
								private final MenuScreen screen;

								{
									screen = MenuScreen.this;
								}

								public final void run() {
									boolean doRepaint = true;
									if (AppMain.midlet.Paused) {
										return;
									}
									switch (AppMain.speedSetting) {
										case 0: {
											if (nextTick(screen) >= 8) {
												setTick(screen,0);
											}
											if (getScroll(screen) != -1) {
												addScroll(screen,2);
												if (getScroll(screen) >= getMaxScroll(screen)) {
													setScroll(screen,0);
												}
											}
											break;
										}
										case 1: {
											if (advanceTick(screen,2) >= 8) {
												setTick(screen,0);
											}
											if (getScroll(screen) != -1) {
												addScroll(screen,4);
												if (getScroll(screen) >= getMaxScroll(screen)) {
													setScroll(screen,0);
												}
											}
											break;
										}
										case 2: {
											doRepaint = false;
											break;
										}
									}
									if (AppMain.notifier != null && AppMain.notifier.state != 0 && AppMain.notifier.pending) {
										AppMain.notifier.pending = false;
										synchronized (screen.event) {
											screen.event.code = AppMain.notifier.code;
											screen.result = 0;
											screen.event.notifyAll();
										}
									}
									if (doRepaint) {
										screen.repaint();
									}
								}
							};
							timer = new Timer();
							// The period follows speedSetting as in startTimer.
							timer.schedule(timerTask, 1000L, AppMain.speedSetting == 1 ? 500L : AppMain.speedSetting == 2 ? 1000L : 200L);
							if (handlerResult == 10) {
								// A handler result of 10 marks the selected item with the red box.
								highlighted = selected;
							}
							if (handlerResult == 1) {
								repaint();
								break;
							}
							break;
						}
						case 2: {
							timer.cancel();
							timer = null;
							timerTask = null;
							resultValue = result;
							loopDone = true;
							break;
						}
						case 4: {
							// Needs at least three items: it shows item 0 and selects it, hides
							// item 1, and resizes the frame to the new content.
							synchronized (LOCK) {
								ProgressDialog.close();
								items[0].visible = true;
								items[0].selectable = true;
								selected = 0;
								items[1].visible = false;
								items[1].selectable = false;
								items[2].priority = 1;
								relayout(true);
							}
							repaint();
							break;
						}
					}
					event.code = 0;
				}
			} catch (InterruptedException ex) {
				AppMain.logError("1", ex.toString());
			}
        } while (!loopDone);
        return resultValue;
    }

    /**
     * Starts the timer and shows the screen without blocking; selected is -1, so no item has
     * focus. A nonzero duration sets a minimum display time that dismiss waits for.
     */
    public final void showFor(boolean dimBackground, long duration) {
        fillBackground = dimBackground;
        deadline = 0L;
        if (duration != 0L) {
            deadline = System.currentTimeMillis() + duration;
        }
        startTimer();
        selected = -1;
        previousScreen = AppMain.display.getCurrent();
        AppMain.display.setCurrent(this);
    }

    public final void dismiss() {
        if (deadline != 0L) {
            // Polls every 500 ms until the deadline, ignoring interrupts.
            for (long now = System.currentTimeMillis(); now < deadline; now = System.currentTimeMillis()) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                }
            }
        }
        timer.cancel();
        timer = null;
        timerTask = null;
        if (previousScreen != null) {
            AppMain.display.setCurrent(previousScreen);
        }
    }

    /**
     * Direction 0 picks the first selectable item when none is selected, or otherwise keeps the
     * selection. Direction 1 moves to the next selectable item and 2 to the previous one, wrapping
     * at the ends. Either loop stops only on a non-null selectable item.
     */
    private void moveSelection(int direction) {
        int itemCount = items.length;
        switch (direction) {
            case 0: {
                if (selected != -1) {
                    break;
                }
                for (int i = 0; i < itemCount; i++) {
                    if (items[i] != null && items[i].selectable) {
                        selected = i;
                        break;
                    }
                }
                if (selected == -1) {
                    return;
                }
                break;
            }
            case 1: {
                if (selected < 0) {
                    return;
                }
                do {
                    if (++selected >= itemCount) {
                        selected = 0;
                    }
                } while (items[selected] == null || !items[selected].selectable);
                break;
            }
            case 2: {
                if (selected < 0) {
                    return;
                }
                do {
                    if (--selected < 0) {
                        selected = itemCount - 1;
                    }
                } while (items[selected] == null || !items[selected].selectable);
                break;
            }
            default: {
                return;
            }
        }
        if (items[selected].hasDescription) {
            // maxScroll adds 60 to the overflow: text 200 wide in a 120 view gives 140.
            // drawContents holds the text still for the first 30, then shifts it by up to 110,
            // which is 30 past the 80 overflow.
            scrollOffset = -1;
            int textW = GameArt.measureText(items[selected].getText());
            if (textW > viewWidth) {
                scrollOffset = 0;
                maxScroll = textW - viewWidth + 60;
            }
        }
    }

    public final void paint(Graphics drawTarget) {
        if ((AppMain.paintFlags & 1) != 0) {
            synchronized (drawTarget) {
                drawContents(drawTarget);
            }
        } else {
            drawContents(drawTarget);
        }
    }

    public final void hideNotify() {
        cachedBuffer = null;
    }

    private void drawContents(Graphics g) {
        Graphics drawSurface;
        Image offscreen = null;
        // Without platform double buffering, or with paintFlags bit 2, frames are drawn into an
        // offscreen image and copied in one step; anchor 20 is TOP|LEFT.
        if ((AppMain.paintFlags & 2) != 0 || !doubleBuffered) {
            offscreen = Image.createImage(getWidth(), getHeight());
            drawSurface = offscreen.getGraphics();
        } else {
            drawSurface = g;
        }
        synchronized (LOCK) {
            drawSurface.setColor(0x80);
            if (fillBackground) {
                drawSurface.fillRect(0, 0, getWidth(), getHeight());
            }
            if (cachedBuffer == null) {
                cachedBuffer = AppMain.sprites.createFrameImage(viewWidth + 8, viewHeight + 15);
            }
            drawSurface.drawImage(cachedBuffer, originX - 4, originY - 4, 20);
            if (items == null) {
                return;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollX + viewWidth > contentWidth) {
                scrollX = contentWidth - viewWidth;
            }
            if (scrollY + viewHeight > contentHeight) {
                scrollY = contentHeight - viewHeight;
            }
            // The second clamp covers content smaller than the view, where the upper clamp above
            // can push the scroll below zero.
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            // Once per blink cycle, red lines mark each edge beyond which more content lies.
            if (tick == 2) {
                drawSurface.setColor(0xff0000);
                drawSurface.setStrokeStyle(1);
                if (scrollX != 0) {
                    drawSurface.drawLine(originX, originY, originX, originY + viewHeight);
                }
                if (scrollY != 0) {
                    drawSurface.drawLine(originX, originY, originX + viewWidth, originY);
                }
                if (scrollX + viewWidth < contentWidth) {
                    drawSurface.drawLine(originX + viewWidth, originY, originX + viewWidth, originY + viewHeight);
                }
                if (scrollY + viewHeight < contentHeight) {
                    drawSurface.drawLine(originX, originY + viewHeight, originX + viewWidth, originY + viewHeight);
                }
            }
            int itemCount = items.length;
            drawSurface.setClip(originX, originY, viewWidth, viewHeight);
            for (int i = 0; i < itemCount; i++) {
                // Items are drawn only if they overlap the visible scroll window.
                if (items[i] != null && items[i].visible && items[i].x <= scrollX + viewWidth && items[i].y <= scrollY + viewHeight && items[i].x + items[i].width >= scrollX && items[i].y + items[i].height >= scrollY) {
                    items[i].draw(originX - scrollX, originY - scrollY, drawSurface, items[i].index == selected, i == selected);
                }
            }
            if (highlighted >= 0) {
                drawSurface.setColor(0xff0000);
                drawSurface.setStrokeStyle(1);
                drawSurface.drawRect(originX - scrollX + items[highlighted].x - 1, originY - scrollY + items[highlighted].y - 1, items[highlighted].width + 1, items[highlighted].height + 1);
            }
            if (selected >= 0) {
                int borderColor;
                if (items[selected].selectable) {
                    // The focus box alternates colours on the tick: white and yellow for
                    // selectable items, blue and cyan otherwise.
                    borderColor = tick > 3 ? 0xffffff : 0xffff00;
                } else {
                    borderColor = tick > 3 ? 0x0000ff : 0x00ffff;
                }
                drawSurface.setColor(borderColor);
                drawSurface.setStrokeStyle(1);
                drawSurface.drawRect(originX - scrollX + items[selected].x - 1, originY - scrollY + items[selected].y - 1, items[selected].width + 1, items[selected].height + 1);
                if (items[selected].hasDescription) {
                    // The description goes in the 7-pixel strip below the view, inside the frame's
                    // bottom margin.
                    drawSurface.setClip(originX, originY + viewHeight + 4, viewWidth, 7);
                    int scrollDistance = 0;
                    if (scrollOffset != -1) {
                        scrollDistance = scrollOffset - 30;
                        if (scrollDistance < 0) {
                            scrollDistance = 0;
                        }
                    }
                    GameArt.drawText(items[selected].getText(), drawSurface, originX - scrollDistance, originY + viewHeight + 4, 0);
                }
            }
        }
        if ((AppMain.paintFlags & 2) != 0 || !doubleBuffered) {
            g.drawImage(offscreen, 0, 0, 20);
        }
    }

    /**
     * Game actions RIGHT/DOWN and UP/LEFT move the selection forward and back, then pass the
     * action to the new item if visible is set. FIRE either goes to a self-handled item
     * (screen-level selectable) or wakes runModal with code 1. Returns false only for other
     * actions.
     */
    private boolean handleGameAction(int action) {
        switch (action) {
            case 5:
            case 6: {
                moveSelection(1);
                repaint();
                break;
            }
            case 1:
            case 2: {
                moveSelection(2);
                repaint();
                break;
            }
            case 8: {
                if (this.selectable) {
                    if (selected < 0) {
                        break;
                    }
                    if (items[selected].selfHandled) {
                        items[selected].handleKey(action);
                    }
                    return true;
                }
                if (selected < 0) {
                    break;
                }
                synchronized (event) {
                    event.code = 1;
                    pendingKey = 8;
                    event.notifyAll();
                }
                return true;
            }
            default:
                return false;
        }
        if (selected >= 0 && visible) {
            items[selected].handleKey(action);
        }
        return true;
    }

    // Number keys 2/4/6/8 scroll the view by half a page, 5 brings the selection into view.
    private boolean handleKey(int keyCode) {
        switch (keyCode) {
            case 42: {
                synchronized (event) {
                    event.code = 5;
                    event.notifyAll();
                }
                break;
            }
            case 48: {
                if (selectable) {
                    if (selected < 0) {
                        break;
                    }
                    if (items[selected].selfHandled) {
                        items[selected].handleKey(keyCode);
                    }
                }
                if (title != null) {
                    synchronized (event) {
                        event.code = 3;
                        event.notifyAll();
                    }
                }
                break;
            }
            // '#', '1', '3', '7' and '9' go to a self-handled item first. Otherwise they end
            // runModal with result when result is set, or activate the item with the key pressed.
            case 35:
            case 49:
            case 51:
            case 55:
            case 57: {
                if (selected < 0) {
                    break;
                }
                if (items[selected].selfHandled) {
                    items[selected].handleKey(keyCode);
                } else if (result != -1) {
                    synchronized (event) {
                        event.code = 2;
                        event.notifyAll();
                    }
                } else {
                    synchronized (event) {
                        event.code = 1;
                        pendingKey = keyCode;
                        event.notifyAll();
                    }
                }
                break;
            }
            case 56: {
                if (scrollY + viewHeight == contentHeight) {
                    break;
                }
                scrollY += viewHeight >> 1;
                if (scrollY + viewHeight > contentHeight) {
                    scrollY = contentHeight - viewHeight;
                }
                repaint();
                break;
            }
            case 50: {
                if (scrollY == 0) {
                    break;
                }
                scrollY -= viewHeight >> 1;
                if (scrollY < 0) {
                    scrollY = 0;
                }
                repaint();
                break;
            }
            case 52: {
                if (scrollX == 0) {
                    break;
                }
                scrollX -= viewWidth >> 1;
                if (scrollX < 0) {
                    scrollX = 0;
                }
                repaint();
                break;
            }
            case 54: {
                if (scrollX + viewWidth == contentWidth) {
                    break;
                }
                scrollX += viewWidth >> 1;
                if (scrollX + viewWidth > contentWidth) {
                    scrollX = contentWidth - viewWidth;
                }
                repaint();
                break;
            }
            case 53: {
                if (selected < 0) {
                    break;
                }
                if (items[selected].x < scrollX || items[selected].x + items[selected].width >= scrollX + viewWidth || items[selected].y < scrollY || items[selected].y + items[selected].height >= scrollY + viewHeight) {
                    // Places the item one pixel inside the top-left so its focus box shows;
                    // drawContents clamps the scroll if this goes past the content.
                    scrollX = items[selected].x - 1;
                    scrollY = items[selected].y - 1;
                    repaint();
                    break;
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * The order of the two handlers decides which one takes a key that both accept.
     */
    private void dispatchKey(int keyCode, boolean flag) {
        if (items == null) {
            return;
        }
        int action = getGameAction(keyCode);
        if (leftHanded) {
            if (handleKey(keyCode)) {
                return;
            }
            handleGameAction(action);
        } else {
            if (handleGameAction(action)) {
                return;
            }
            handleKey(keyCode);
        }
    }

    public final void keyPressed(int key) {
        dispatchKey(key, true);
    }

    public final void keyReleased(int key) {
    }

    public final void keyRepeated(int key) {
        // Held keys repeat the pressed action, so holding a direction keeps moving the selection.
        dispatchKey(key, true);
    }

    /**
     * Returns the index of the selectable item under the point, -1 for none, or -9999 outside the
     * view. The 4-pixel edge strips return the negated code of the scroll key for that side: left
     * -52, top -50, right -54, bottom -56.
     */
    private int findItemAt(int px, int py) {
        int count = items.length;
        MenuItem item = null;
        int localX = px - originX;
        int localY = py - originY;
        if (localX < 0 || localY < 0 || localX > viewWidth || localY > viewHeight) {
            return -9999;
        }
        if (localX < 4) {
            return -52;
        }
        if (localY < 4) {
            return -50;
        }
        if (localX > viewWidth - 4) {
            return -54;
        }
        if (localY > viewHeight - 4) {
            return -56;
        }
        int absX = localX + scrollX;
        int absY = localY + scrollY;
        for (int i = 0; i < count; i++) {
            item = items[i];
            if (item != null && item.selectable && absX >= item.x && absY >= item.y && absX <= item.x + item.width && absY <= item.y + item.height) {
                return i;
            }
        }
        return -1;
    }

    public final void pointerPressed(int px, int py) {
        int itemIndex = findItemAt(px, py);
        if (itemIndex < 0) {
            if (itemIndex != -9999) {
                // Negating turns an edge strip into its scroll key, for example -52 into '4'. A -1
                // becomes key 1, which handleKey ignores.
                handleKey(-itemIndex);
            }
            return;
        }
        if (selected != itemIndex) {
            selected = itemIndex;
            // selected is already set, so direction 0 only refreshes the description marquee.
            moveSelection(0);
            repaint();
            return;
        }
        // Tapping the item that is already selected acts as FIRE.
        handleGameAction(8);
    }

    /**
     * These static accessors let the timer tasks read and change tick and scrollOffset.
     */
    public static int nextTick(MenuScreen s) {
		return ++s.tick;
	}
	
	public static int setTick(MenuScreen s, int tick) {
		return s.tick = tick;
	}
	
	public static int getScroll(MenuScreen s) {
		return s.scrollOffset;
	}
	
	public static int addScroll(MenuScreen s, int i) {
		return s.scrollOffset += i;
	}
	
	public static int getMaxScroll(MenuScreen s) {
		return s.maxScroll;
	}
	
	public static int setScroll(MenuScreen s, int i) {
		return s.scrollOffset = i;
	}
	
	public static int advanceTick(MenuScreen s, int i) {
		return s.tick += i;
    }
}
