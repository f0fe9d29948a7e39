package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Modal list dialog: scrollable canvas that hosts Items, routes input between
// selection navigation and direct item keys, and relays results back to the
// dispatcher thread through ar.monitor.
public final class Dialog {
    /** Field -- canvas origin x in screen coordinates. */
    public int left;
    /** Field -- canvas origin y in screen coordinates. */
    public int top;
    /** Field -- clipped viewport width. */
    public int visibleWidth;
    /** Field -- clipped viewport height. */
    public int visibleHeight;
    /** Field -- content (scroll space) width. */
    public int contentWidth;
    /** Field -- content (scroll space) height. */
    public int contentHeight;
    /** Field -- horizontal scroll offset within the content. */
    public int scrollX;
    /** Field -- vertical scroll offset within the content. */
    public int scrollY;
    /** Field -- child items painted and hit-tested by the dialog. */
    public Item[] items = null;
    /** Field -- index of the currently selected item or -1. */
    public int selected = 0;
    /** Field -- index of the highlighted item or -1 when none. */
    public int highlighted = -1;
    /** Field -- cached background buffer for the dialog. */
    private Image backBuffer = null;
    /** Field -- index returned when the dialog ends with the default choice. */
    public int defaultIndex = -1;
    /** Field -- forwards movement actions to the selected item. */
    public boolean forwardKeys = false;
    /** Field -- sends fire and the zero key straight to a focusable selected item. */
    public boolean directInput = false;
    /** Field -- flags: 1 keeps the viewport from following the selection, 2 disables the star key. */
    public int flags = 0;
    /** Field -- text shown in the hint dialog opened by the zero key. */
    public String text = ak.strings[268];
    /**
     * Field -- pending raw key code carried to the dispatcher thread by the run
     * loop monitor handoff protocol.
     */
    private int pendingKey = 0;
    /** Field -- true when the canvas reports that it is double buffered. */
    private boolean doubleBuffered;
    /** Field -- dialog that was active before this dialog took over the display. */
    private Dialog previousCanvas = null;

    /**
     * Method.
     * Sizes and populates the dialog.
     */
    public final Dialog configure(int x, int y, int width, int height, Item[] newItems) {
        // -1 centers on that axis; the offset is applied after clamping below.
        int px = x;
        // Centering first computes the viewport as if the origin were 0; the real left and top are
        // set near the end, once the viewport size is known.
        if (x == -1) {
            px = 0;
        }

        int py = y;
        if (y == -1) {
            py = 0;
        }

        // Inset by 4 pixels for border padding.
        left = px + 4;
        top = py + 4;

        // Clamp the viewport to whatever the canvas currently offers.
        int screenWidth = ak.canvas.getScreenWidth();
        int screenHeight = ak.canvas.getScreenHeight();

        // The total margin is 8 pixels horizontally and 15 vertically; the extra vertical space
        // holds the hint line drawn below the viewport.
        visibleWidth = screenWidth - 8 - px;
        visibleHeight = screenHeight - 15 - py;

        // -1 request asks for the full viewport in that direction.
        if (width == -1) {
            width = visibleWidth;
        }
        if (height == -1) {
            height = visibleHeight;
        }
        contentWidth = width;
        contentHeight = height;

        // Keep the list and reset selection so the first moveSelection(0) picks up
        // the first dirty item later.
        items = newItems;
        selected = -1;

        // A width of -2 sizes the content to the items; a height of -2 also adds
        // padding.
        if (width == -2) {
            boolean padded = false;

            if (height == -2) {
                padded = true;
            }

            computeSize(padded);
        }

        // Clip the viewport back to contentWidth/contentHeight when the content is
        // smaller, otherwise keep the canvas-sized viewport.
        if (visibleWidth > contentWidth) {
            visibleWidth = contentWidth;
        }
        if (visibleHeight > contentHeight) {
            visibleHeight = contentHeight;
        }

        // Recenter after viewport clamping so the dialog floats in the middle.
        if (x == -1) {
            // For example, screenWidth 176 and visibleWidth 100 give (176-100-8)/2 + 4 = 38.
            left = (screenWidth - visibleWidth - 8) / 2 + 4;
        }
        if (y == -1) {
            top = (screenHeight - visibleHeight - 15) / 2 + 4;
        }

        doubleBuffered = false;
        if (((Canvas) ak.canvas).isDoubleBuffered()) {
            doubleBuffered = true;
        }

        return this;
    }

    /**
     * Method.
     * Sizes the content bounds to the bounding box of the current item list.
     */
    private void computeSize(boolean padded) {
        // Track the max right/bottom edge across items; padded adds 2 pixels.
        int maxX = 0;
        int maxY = 0;

        int length;
        // Null slots are skipped, so an empty list or an all-null list gives 0 by 0 content (2 by
        // 2 when padded).
        for (int idx = (length = items.length) - 1; idx >= 0; idx--) {
            if (items[idx] != null) {
                int right;
                if ((right = ((Item) items[idx]).x + items[idx].width) > maxX) {
                    maxX = right;
                }

                int bottom;
                if ((bottom = items[idx].y + items[idx].height) > maxY) {
                    maxY = bottom;
                }
            }
        }

        contentWidth = maxX;
        contentHeight = maxY;
        if (padded) {
            contentWidth += 2;
            contentHeight += 2;
        }
    }

    /**
     * Method.
     * Recomputes layout and scroll bounds for the current item list.
     */
    private void relayout() {
        // Recompute the content bounds and re-center the viewport in case the
        // content grew or shrank.
        computeSize(true);

        int screenWidth = ak.canvas.getScreenWidth();
        int screenHeight = ak.canvas.getScreenHeight();
        visibleWidth = contentWidth;
        if (visibleWidth > screenWidth - 8) {
            visibleWidth = screenWidth - 8;
        }
        visibleHeight = contentHeight;
        if (visibleHeight > screenHeight - 15) {
            visibleHeight = screenHeight - 15;
        }
        left = (screenWidth - visibleWidth - 8) / 2 + 4;
        top = (screenHeight - visibleHeight - 15) / 2 + 4;
        // When playerScore is 2, paint() draws a flat panel instead, so the back buffer is not
        // rebuilt.
        if (ak.playerScore == 2) {
            return;
        }

        // Rebuild the cached back buffer for the new viewport bounds.
        backBuffer = null;
        backBuffer = ak.imageLoader.createBackground(visibleWidth + 8, visibleHeight + 15);
    }

    /**
     * Method.
     * Runs the modal loop and returns the chosen index.
     */
    public final int run() {
        // Modal loop against the dispatcher-thread monitor: swap the active
        // dialog in, wait for input, dispatch to the selected item, and
        // return the choice when the player commits or backs out.
        previousCanvas = ak.canvas.replaceDisplayable(this);

        int result = 0;
        highlighted = -1;
        ak.canvas.setMode(0);
        // Selection starts at -1 from configure(), so direction 0 picks the first dirty item; if
        // there is none, selected stays -1.
        moveSelection(0);

        ((Canvas) ak.canvas).repaint();
        // Any request posted before the loop starts is dropped, so the first wait only reacts to
        // fresh input.
        ar.monitor.request = 0;

        int done = 0;
        do {
            try {
                synchronized (ar.monitor) {
                    if (ar.monitor.request == 0) ar.monitor.wait();

                    switch (ar.monitor.request) {
                        // key action -- forward to selected item or commit the choice.
                        case 1:
                        case 3:
                        case 5: // shows the about panel.
                            int action;
                            if (ar.monitor.request == 3) {
                                // request 3 shows the hint dialog sized to the label text.
                                int textWidth;
                                if ((textWidth = am.measureString(text)) < 80) {
                                    textWidth = 80;
                                }

                                int textHeight;
                                if ((textHeight = am.measureHeightString(text)) < 30) {
                                    textHeight = 30;
                                }

                                Dialog sub;
                                (sub = new Dialog().configure(-1, -1, textWidth + 4, textHeight + 14, new Item[]{new TextItem(2, 2, -1, -1, text), new TextLabel(4, textHeight + 4, -1, 7, true, new StringBuffer(ak.strings[4]), new StringBuffer(ak.strings[130]))})).text = null;
                                // The nested run() swaps itself in and blocks in its own wait loop
                                // while this loop sits inside the monitor; wait() releases the
                                // lock, so the nested dialog can still receive notifications.
                                sub.run();
                                action = 0;
                            } else if (ar.monitor.request == 5) {
                                ak.showAbout(false);
                                action = 0;
                            } else {
                                // Requests 1 and 5 reach this branch, but only request 1 records
                                // pendingKey first; request 5 is taken by the branch above, so
                                // dispatchKey here always gets a key posted together with request
                                // 1.
                                action = this.items[this.selected].dispatchKey(pendingKey);
                            }

                            // action 2 commits the dialog, anything else re-arms the loop.
                            if (action == 2) {
                                done = 1;
                                result = this.selected;
                                break;
                            }

                            ak.canvas.setMode(0);
                            if (action == 10) {
                                // action 10 marks the item with the red frame.
                                highlighted = this.selected;
                            }

                            // action 1 simply requests a repaint without re-running the layout.
                            if (action == 1) {
                                ((Canvas) ak.canvas).repaint();
                            }

                            // action 11 tells the dialog layout changed.
                            if (action == 11) {
                                relayout();
                                ((Canvas) ak.canvas).repaint();
                            }
                            break;

                        // take the default index.
                        case 2:
                            result = defaultIndex;
                            done = 1;
                            break;

                        // ends with the default index once the battle has a result,
                        // otherwise falls through to request 4.
                        case 6:
                            // There is no break when the battle result is still negative, so
                            // request 6 then runs the request 4 code and switches to the result
                            // screen.
                            if (ak.battle.result >= 0) {
                                result = defaultIndex;
                                done = 1;
                                break;
                            }

                        // request 4 switches into the result screen.
                        case 4:
                            // This path assumes at least three items with items[0] and items[1]
                            // present; a shorter list throws ArrayIndexOutOfBoundsException.
                            synchronized (ar.renderLock) {
                                ak.showResult();
                                this.items[0].visible = true;
                                this.items[0].dirty = true;
                                this.selected = 0;
                                this.items[1].visible = false;
                                this.items[1].dirty = false;
                                this.items[2].offsetX = 1;
                                // Relayout runs after the visibility changes so the new content
                                // bounds and recentering reflect the result screen.
                                relayout();
                            }

                            ((Canvas) ak.canvas).repaint();
                            break;
                    }

                    // Clearing the request after every wake-up means a notify with no new request,
                    // or an unhandled code, leaves nothing stale for the next pass.
                    ar.monitor.request = 0;
                }
            } catch (InterruptedException ex) {
                // An interrupt is reported and the loop continues, because done is still 0, so the
                // dialog keeps waiting.
                ak.showError("1", ex.toString());
            }
        } while (done == 0);

        // Swap the previous dialog back in and return the committed index.
        ak.canvas.replaceDisplayable(previousCanvas);
        previousCanvas = null;

        return result;
    }

    /**
     * Method.
     * Switches the canvas to the dialog and paints it once.
     */
    public final void show() {
        // Non-modal variant: swap the dialog in and paint a frame without
        // entering the run() loop; the selection is cleared.
        previousCanvas = ak.canvas.replaceDisplayable(this);
        ak.canvas.setMode(0);
        selected = -1;

        ((Canvas) ak.canvas).repaint();
    }

    /**
     * Method.
     * Restores the previous dialog.
     */
    public final void close() {
        ak.canvas.replaceDisplayable(previousCanvas);
        previousCanvas = null;
    }

    /**
     * Method.
     * Moves the selection and scrolls the viewport to keep it visible.
     */
    private void moveSelection(int direction) {
        // Advance selection to the next dirty item (direction 1) or back (direction 2).
        int length = items.length;
        switch (direction) {
            // direction 0 picks the first non-null dirty slot when nothing is selected yet.
            case 0:
                if (this.selected != -1) {
                    break;
                }

                for (int idx = 0; idx < length; idx++) {
                    if (items[idx] != null && items[idx].dirty) {
                        selected = idx;
                        break;
                    }
                }

                if (this.selected == -1) {
                    return;
                }
                break;

            // direction 1 is next, skipping over non-dirty (disabled) items.
            case 1:
                if (this.selected < 0) {
                    return;
                }

                do {
                    // The scan wraps around the array. If no item is dirty, this loop never ends,
                    // so callers rely on at least one dirty item whenever selected is 0 or more.
                    if (++this.selected >= length) {
                        this.selected = 0;
                    }
                } while (items[this.selected] == null || !items[this.selected].dirty);
                break;

            // direction 2 is previous, with the same dirty-scan rule.
            case 2:
                if (this.selected < 0) {
                    return;
                }

                do {
                    if (--this.selected < 0) {
                        this.selected = length - 1;
                    }
                } while (items[this.selected] == null || !items[this.selected].dirty);
                break;

            default:
                return;
        }

        // Unless flag 1 disables it, slide the viewport so the newly selected
        // item sits inside the visible area with a 3-pixel margin.
        if ((flags & 1) == 0) {
            Item item;
            // The viewport only follows an item that fits with its 3-pixel margins on both sides;
            // for example, a 60-pixel item in a 64-pixel viewport needs 66 and is left alone.
            if ((item = items[selected]).width + 6 < visibleWidth) {
                if (item.x + item.width > scrollX + visibleWidth - 3) {
                    // This puts the item's right edge 3 pixels inside the viewport. With item.x
                    // 100, width 20 and visibleWidth 80, scrollX becomes 43.
                    scrollX = item.x + item.width - visibleWidth + 3;
                }

                if (item.x < scrollX + 3) {
                    scrollX = item.x - 3;
                }
            }

            if (item.height + 6 < visibleHeight) {
                if (item.y + item.height > scrollY + visibleHeight - 3) {
                    scrollY = item.y + item.height - visibleHeight + 3;
                }

                if (item.y < scrollY + 3) {
                    scrollY = item.y - 3;
                }
            }
        }

        // If the selected item exposes a hint string that is wider than the
        // viewport, start the scrolling readout (ar.hintX) over the range
        // ar.scrollRange; otherwise disable it.
        StringBuffer hint;
        if ((hint = items[selected].getValue()) != null) {
            // A hint readout is turned off by default; it scrolls only when the text is wider than
            // the viewport.
            ar.hintX = -1;
            int textWidth;
            if ((textWidth = am.measureText(hint)) > visibleWidth) {
                ar.hintX = 0;
                // The extra 60 pixels leaves room for paint() to hold the text still for the first
                // 30 steps of ar.hintX and, by this arithmetic, 30 more at the end. For example,
                // 200-pixel text in a 120-pixel viewport gives a range of 140.
                ar.scrollRange = textWidth - visibleWidth + 60;
            }
        }
    }

    /**
     * Method.
     * Paints the background, items, scroll edges, frames and hint line.
     */
    public final void paint(Graphics graphics) {
        // When ak.coins bit 2 is set or the canvas is not double buffered, the
        // dialog paints into a fresh offscreen image that is then drawn to
        // graphics in one blit; otherwise it renders directly into graphics.
        Object unused = null;
        Image image = null;

        Graphics target;
        // When drawing through the offscreen image, the early return when items is null skips the
        // final blit, so nothing reaches the screen for that frame.
        if ((ak.coins & 2) == 0 && doubleBuffered) {
            target = graphics;
        } else {
            target = (image = Image.createImage(ak.canvas.getScreenWidth(), ak.canvas.getScreenHeight())).getGraphics();
        }

        synchronized (ar.renderLock) {
            // playerScore 2 paints a flat dark-red panel; otherwise the cached
            // back buffer is drawn.
            if (ak.playerScore == 2) {
                target.setColor(5505024);
                target.fillRect(left - 4, top - 4, visibleWidth + 8, visibleHeight + 15);
            } else {
                if (backBuffer == null) {
                    backBuffer = ak.imageLoader.createBackground(visibleWidth + 8, visibleHeight + 15);
                }
                target.drawImage(backBuffer, left - 4, top - 4, 20);
            }

            if (items == null) {
                return;
            }

            // Clamp the scroll offsets into the allowed range before clipping and
            // drawing children.
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            // This second clamp can push an offset below zero when the content is smaller than the
            // viewport; the checks that follow bring it back to 0.
            if (scrollX + visibleWidth > contentWidth) {
                scrollX = contentWidth - visibleWidth;
            }
            if (scrollY + visibleHeight > contentHeight) {
                scrollY = contentHeight - visibleHeight;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }

            // colorLevel==2 draws a red edge line on each side that has more
            // hidden content beyond it.
            if (ar.colorLevel == 2) {
                target.setColor(16711680);
                target.setStrokeStyle(1);

                if (scrollX != 0) {
                    target.drawLine(left, top, left, top + visibleHeight);
                }
                if (scrollY != 0) {
                    target.drawLine(left, top, left + visibleWidth, top);
                }
                if (scrollX + visibleWidth < contentWidth) {
                    target.drawLine(left + visibleWidth, top, left + visibleWidth, top + visibleHeight);
                }
                if (scrollY + visibleHeight < contentHeight) {
                    target.drawLine(left, top + visibleHeight, left + visibleWidth, top + visibleHeight);
                }
            }

            // Draw every item intersecting the current viewport, clipped so none of
            // them spills outside the dialog bounds.
            int length = items.length;

            // The clip stops items from spilling past the viewport. The hint line sets its own
            // clip below the viewport.
            target.setClip(left, top, visibleWidth, visibleHeight);

            for (int idx = 0; idx < length; idx++) {
                if (items[idx] != null && items[idx].visible && ((Item) items[idx]).x <= scrollX + visibleWidth && items[idx].y <= scrollY + visibleHeight && ((Item) items[idx]).x + items[idx].width >= scrollX && items[idx].y + items[idx].height >= scrollY) {
                    // The fourth argument compares the item's offsetY with the selected index,
                    // while the fifth marks the item that is itself selected.
                    items[idx].paint(left - scrollX, top - scrollY, target, items[idx].offsetY == this.selected, idx == this.selected);
                }
            }

            // Red box around the highlighted item.
            if (highlighted >= 0) {
                target.setColor(16711680);
                target.setStrokeStyle(1);
                // The box is drawn 1 pixel outside the item on every side, which is why the width
                // and height each get 1 added.
                target.drawRect(left - scrollX + ((Item) items[highlighted]).x - 1, top - scrollY + items[highlighted].y - 1, items[highlighted].width + 1, items[highlighted].height + 1);
            }

            // Selection ring around the currently focused item (white or yellow if
            // the item is dirty, blue or cyan otherwise, depending on colorLevel).
            if (this.selected >= 0) {
                int color;
                if (items[this.selected].dirty) {
                    if (ar.colorLevel > 3) {
                        color = 16777215;
                    } else {
                        color = 16776960;
                    }
                } else if (ar.colorLevel > 3) {
                    color = 255;
                } else {
                    color = 65535;
                }

                target.setColor(color);
                target.setStrokeStyle(1);
                target.drawRect(left - scrollX + ((Item) items[this.selected]).x - 1, top - scrollY + items[this.selected].y - 1, items[this.selected].width + 1, items[this.selected].height + 1);

                StringBuffer hint;
                if ((hint = items[this.selected].getValue()) != null) {
                    // Hint readout below the viewport, shifted by ar.hintX while a
                    // long hint scrolls.
                    target.setClip(left, top + visibleHeight + 4, visibleWidth, 7);
                    int hintOffset = 0;

                    // The first 30 steps of ar.hintX keep the offset at 0, so a long hint holds
                    // still before it starts to scroll.
                    if (ar.hintX != -1 && (hintOffset = ar.hintX - 30) < 0) {
                        hintOffset = 0;
                    }

                    am.drawText(hint, target, left - hintOffset, top + visibleHeight + 4, 0);
                }
            }
        }

        // Direct paints already drew into graphics; otherwise blit the offscreen
        // image now.
        if ((ak.coins & 2) != 0 || !doubleBuffered) {
            graphics.drawImage(image, 0, 0, 20);
        }
    }

    /**
     * Method.
     * Maps navigation actions either to selection movement or forwarded item input.
     */
    private boolean handleAction(int action) {
        // Game-action dispatcher: translate dpad/fire events into cursor motion
        // and item-directed keys. Returning true means "consumed, do not fall
        // through to keyCode dispatch".
        switch (action) {
            // up (1) or left (2) moves selection backwards.
            case 1:
            case 2:
                moveSelection(2);
                ((Canvas) ak.canvas).repaint();
                break;

            // right (5) or down (6) moves selection forwards.
            case 5:
            case 6:
                moveSelection(1);
                ((Canvas) ak.canvas).repaint();
                break;

            // fire (8) either forwards to the selected item (direct input mode) or crosses the dispatcher boundary to commit the choice.
            case 8:
                // In direct input mode fire never commits; a non-focusable selected item simply
                // ignores it.
                if (directInput) {
                    if (this.selected < 0) {
                        break;
                    }

                    if (items[this.selected].focusable) {
                        items[this.selected].dispatchKey(action);
                    }

                    return true;
                }

                if (this.selected < 0) {
                    break;
                }

                // Post a "key action" request to the dispatcher thread blocked in run().
                synchronized (ar.monitor) {
                    ar.monitor.request = 1;
                    // The key is written under the same lock that run() waits on, so run() sees
                    // request and pendingKey together.
                    pendingKey = 8;
                    ar.monitor.notifyAll();
                }

                return true;

            default:
                return false;
        }

        // For the movement actions, forward the action to the currently selected
        // item when forwardKeys is enabled.
        if (this.selected >= 0 && forwardKeys) {
            items[this.selected].dispatchKey(action);
        }

        return true;
    }

    /**
     * Method.
     * Maps raw keypad codes to item input, dialog requests and scrolling.
     */
    private boolean handleKey(int key) {
        // Raw keyCode dispatcher for the keys the game-action layer does not surface.
        switch (key) {
            // pound (35) and digits one, three, seven, nine (49/51/55/57).
            case 35:
            case 49:
            case 51:
            case 55:
            case 57:
                if (selected < 0) {
                    break;
                }

                // Focusable items take the keypress directly (forwarded to dispatchKey)
                // instead of committing the dialog.
                if (items[selected].focusable) {
                    items[selected].dispatchKey(key);
                    break;
                }

                // When the dialog declared a default action, signal the dispatcher
                // with "take the default".
                if (defaultIndex != -1) {
                    // A non-focusable item with a default index ends run() with defaultIndex
                    // rather than the selected index.
                    synchronized (ar.monitor) {
                        ar.monitor.request = 2;
                        ar.monitor.notifyAll();
                        break;
                    }
                }

                // Otherwise forward the raw key to the selected item via the
                // dispatcher thread.
                synchronized (ar.monitor) {
                    ar.monitor.request = 1;
                    this.pendingKey = key;
                    ar.monitor.notifyAll();
                    break;
                }

            // * star (42) shows the about panel when not disabled.
            case 42:
                if ((flags & 2) == 0) {
                    synchronized (ar.monitor) {
                        ar.monitor.request = 5;
                        ar.monitor.notifyAll();
                    }
                }
                break;

            // zero (48) shows the hint dialog if any text is available.
            case 48:
                // In direct input mode the keypress first goes to a focusable
                // selected item.
                if (directInput) {
                    if (selected < 0) {
                        break;
                    }

                    if (items[selected].focusable) {
                        items[selected].dispatchKey(key);
                    }
                }

                if (text == null) {
                    break;
                }

                synchronized (ar.monitor) {
                    ar.monitor.request = 3;
                    ar.monitor.notifyAll();
                    break;
                }

            // numeral two (50) scrolls the viewport upward by one-half page.
            case 50:
                if (scrollY == 0) {
                    break;
                }

                // Half a page per press: with visibleHeight 50, scrollY drops by 25, and never
                // below 0.
                scrollY -= visibleHeight >> 1;
                if (scrollY < 0) {
                    scrollY = 0;
                }
                ((Canvas) ak.canvas).repaint();
                break;

            // numeral four (52) scrolls left.
            case 52:
                if (scrollX == 0) {
                    break;
                }

                scrollX -= visibleWidth >> 1;
                if (scrollX < 0) {
                    scrollX = 0;
                }
                ((Canvas) ak.canvas).repaint();
                break;

            // numeral five (53) brings the selected item into the viewport.
            case 53:
                if (selected < 0) {
                    break;
                }

                // If the current scroll offset already keeps the selection fully visible, bail; otherwise snap the viewport so the selected item sits at the top-left margin.
                if (((Item) items[selected]).x >= scrollX && ((Item) items[selected]).x + items[selected].width < scrollX + visibleWidth && items[selected].y >= scrollY && items[selected].y + items[selected].height < scrollY + visibleHeight) {
                    break;
                }

                // The 1-pixel margin can make an offset -1; paint() clamps it back to 0.
                scrollX = ((Item) items[selected]).x - 1;
                scrollY = items[selected].y - 1;
                ((Canvas) ak.canvas).repaint();
                break;

            // numeral six (54) scrolls right by one-half page.
            case 54:
                // Equality is the stop test here; an offset already past the end still gets
                // clamped back by the assignment below.
                if (scrollX + visibleWidth == contentWidth) {
                    break;
                }

                scrollX += visibleWidth >> 1;
                if (scrollX + visibleWidth > contentWidth) {
                    scrollX = contentWidth - visibleWidth;
                }
                ((Canvas) ak.canvas).repaint();
                break;

            // numeral eight (56) scrolls down by one-half page.
            case 56:
                if (scrollY + visibleHeight == contentHeight) {
                    break;
                }

                scrollY += visibleHeight >> 1;
                if (scrollY + visibleHeight > contentHeight) {
                    scrollY = contentHeight - visibleHeight;
                }
                ((Canvas) ak.canvas).repaint();
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Method.
     * Routes a key code through the key and game-action dispatchers.
     */
    private void dispatchKey(int keyCode, boolean repeat) {
        if (items == null) {
            return;
        }

        // Translate the raw key into a game action; ar.forwardKeys decides which
        // dispatcher is tried first.
        int gameAction = ((Canvas) ak.canvas).getGameAction(keyCode);
        // When ar.forwardKeys is true, raw keys take priority, so digits that also map to game
        // actions scroll instead of moving the selection.
        if (ar.forwardKeys) {
            if (handleKey(keyCode)) {
                return;
            }

            handleAction(gameAction);
            return;
        }

        if (handleAction(gameAction)) {
            return;
        }

        handleKey(keyCode);
    }

    /**
     * Method.
     * Handles a key press on the dialog.
     */
    public final void keyPressed(int keyCode) {
        dispatchKey(keyCode, true);
    }

    /**
     * Method.
     * Returns item index, scroll arrow code, or -9999 when outside the dialog.
     */
    private int hitTest(int x, int y) {
        // Returns item index for a tap, the negated scroll key code for a tap
        // in one of the 4 edge bands, or -9999 for a tap outside the dialog.
        int length = items.length;

        Object unused = null;
        int dx = x - left;
        int dy = y - top;

        // The bounds check is inclusive, so a tap on the far edge pixel still counts as inside.
        if (dx >= 0 && dy >= 0 && dx <= visibleWidth && dy <= visibleHeight) {
            // Taps in the outer 4-pixel rim are "scroll" hits; the negated value
            // is the key code handleKey uses for a scroll step in that direction.
            if (dx < 4) {
                // The negated codes match handleKey's scroll keys: 52 left, 50 up, 54 right, 56
                // down. Corners resolve in that order.
                return -52;
            }
            if (dy < 4) {
                return -50;
            }
            if (dx > visibleWidth - 4) {
                return -54;
            }
            if (dy > visibleHeight - 4) {
                return -56;
            }

            // Interior taps map to the dirty item its content region contains in
            // scrolled coordinates.
            int contentX = dx + scrollX;
            int contentY = dy + scrollY;

            for (int idx = 0; idx < length; idx++) {
                Item item;
                if ((item = items[idx]) != null && item.dirty && contentX >= item.x && contentY >= item.y && contentX <= item.x + item.width && contentY <= item.y + item.height) {
                    return idx;
                }
            }

            // -1 means inside but on no dirty item; pointerPressed treats it like an edge code and
            // calls handleKey(1), which matches no case.
            return -1;
        }

        return -9999;
    }

    /**
     * Method.
     * Selects the tapped item or commits it, and scrolls on edge taps.
     */
    public final void pointerPressed(int x, int y) {
        // Tap dispatcher driven by hitTest(): scroll edges forward the synthetic
        // key code, interior taps either select or commit the item under the
        // touch point.
        int index;
        if ((index = hitTest(x, y)) < 0) {
            // Negative result is an edge-band code: negate to recover the key
            // constant for handleKey. -9999 means "outside the dialog".
            if (index != -9999) {
                handleKey(-index);
            }

            return;
        }

        // Tap on an unselected item just selects it.
        if (this.selected != index) {
            this.selected = index;
            // With selected already set, direction 0 skips the search and only scrolls the
            // viewport and resets the hint readout.
            moveSelection(0);
            ((Canvas) ak.canvas).repaint();
        } else {
            // Tap on the already-selected item commits it via handleAction(fire).
            handleAction(8);
        }
    }
}
