/*
 * Loads and holds the game's images and bitmap-font metrics, and draws icons, sprite-sheet cells,
 * text and framed backgrounds onto MIDP Graphics. loadFontData must run before the constructor,
 * which parses four lines of the font resource into static width and offset tables. loadImages
 * then fills the font, icon and small-image arrays that every draw method indexes. An icon is
 * referred to by an int: 0..8 picks smallImages, -1..-52 picks icons, and other negatives, grouped
 * by thousands, pick a cell of a sprite sheet. drawRiverIcon, drawRodIcon and drawFlagMarks leave
 * the clip changed; the other clipping draw methods restore the caller's clip.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameGraphics
{



    public static int glyphOffsets[];
    /**
     * The first five characters of this string define the digit range, the symbol range and
     * markerChar. It is read at class load, so Game.strings must already be filled by then.
     */
    private static final String charTable = Game.strings[0];
    private static final char digitStart = GameGraphics.charTable.charAt(0);
    private static final char digitEnd = GameGraphics.charTable.charAt(1);
    private static final char symbolStart = GameGraphics.charTable.charAt(2);
    private static final char symbolEnd = GameGraphics.charTable.charAt(3);
    /**
     * markerChar and the three characters after it act as colour codes in text, the same way as
     * characters 1..4.
     */
    private static final char markerChar = GameGraphics.charTable.charAt(4);
    public static int glyphWidths[];
    public static int wideGlyphWidths[];
    public static int wideGlyphOffsets[];
    /**
     * Stays null until loadFontData runs, and the constructor dereferences it.
     */
    private static String fontData[] = null;
    /**
     * Nine slots: 0-2 hold the r images, 3-4 the sh images, and 5-8 the clan images set by
     * loadClanImages.
     */
    public Image smallImages[];
    /**
     * 53 slots, many of them sprite sheets cut up by drawIconCell. Slot 35 is never loaded and
     * 43-52 are nulled, so drawIcon shows icons[0] for those refs.
     */
    public Image icons[];
    /**
     * Nine strips indexed by colorId * 3 + fontType, so colours 0..2 each have three strips.
     */
    public static Image fontImages[];
    private Image barTile;
    private Image topEdge;
    private Image bottomEdge;
    private Image sideEdge;
    private Image backgroundTile;
    public Image wallImage;

    public static void loadFontData()
        throws IOException
    {
        fontData = Game.loadResourceLines("/l/fnt.txt");
    }

    /**
     * Reads successive numbers from one fontData line through Game.parseNumber, which advances
     * pos.value. It stops at a negative result or at the end of the line. The line must hold no
     * more numbers than outArray has slots.
     */
    private static void parseWidths(int outArray[], int lineIndex)
    {
        int j = 0;
        int len = fontData[lineIndex].length();
        IntHolder pos = new IntHolder();
        pos.value = 0;
        do
        {
            int val;
            if ((val = (int)Game.parseNumber(fontData[lineIndex], pos, len)) < 0)
                return;
            outArray[j++] = val;
        } while (pos.value < len);
    }

    /**
     * Rebuilds the static tables shared by every static text method, so creating another instance
     * overwrites them. fontData must already be loaded.
     */
    public GameGraphics()
    {
        glyphWidths = new int[100];
        parseWidths(glyphWidths, 0);
        glyphOffsets = new int[100];
        parseWidths(glyphOffsets, 1);
        wideGlyphWidths = new int[80];
        parseWidths(wideGlyphWidths, 2);
        wideGlyphOffsets = new int[80];
        parseWidths(wideGlyphOffsets, 3);
    }

    /**
     * Exceptions from Image.createImage pass through, so one missing file ends loadImages in its
     * single catch.
     */
    private static Image loadImage(String name)
        throws Exception
    {
        Image img = null;
        img = Image.createImage(name);
        return img;
    }

    /**
     * Indices 43..52 are never loaded by loadImages.
     */
    public final void clearUnusedIcons()
    {
        for (int i = 0; i < 10; i++)
            icons[43 + i] = null;

    }

    /**
     * Game.tickProgress is called between groups of loads. A failure jumps to the catch and leaves
     * all later slots null. If it happens before icons is allocated, icons itself stays null. The
     * final tickProgress runs either way.
     */
    public final void loadImages()
    {
        Game.tickProgress();
        smallImages = new Image[9];
        fontImages = new Image[9];
        try
        {
            fontImages[0] = loadImage("/p/fnt_a.png");
            fontImages[1] = loadImage("/p/fnt_b.png");
            fontImages[2] = loadImage("/p/fnt_n.png");
            fontImages[3] = loadImage("/p/fnta_a.png");
            fontImages[4] = loadImage("/p/fnta_b.png");
            fontImages[5] = loadImage("/p/fnta_n.png");
            fontImages[6] = loadImage("/p/fntb_a.png");
            fontImages[7] = loadImage("/p/fntb_b.png");
            fontImages[8] = loadImage("/p/fntb_n.png");
            barTile = loadImage("/p/hb.png");
            topEdge = loadImage("/p/tp.png");
            bottomEdge = loadImage("/p/bt.png");
            sideEdge = loadImage("/p/sd.png");
            backgroundTile = loadImage("/p/bg.png");
            wallImage = loadImage("/p/w.png");
            Game.tickProgress();
            for (int i = 0; i < 3; i++)
                smallImages[0 + i] = loadImage("/p/r" + i + ".png");

            for (int i = 0; i < 2; i++)
                smallImages[3 + i] = loadImage("/p/sh" + i + ".png");

            // Allocated only here, after the font and small images, so icon lookups depend on
            // everything before this having loaded.
            icons = new Image[53];
            icons[0] = loadImage("/p/und.png");
            icons[1] = loadImage("/p/hp.png");
            icons[2] = loadImage("/p/hpg.png");
            Game.tickProgress();
            icons[3] = loadImage("/p/fl.png");
            icons[4] = loadImage("/p/hs.png");
            icons[5] = loadImage("/p/w1.png");
            icons[8] = loadImage("/p/dw.png");
            icons[6] = loadImage("/p/td.png");
            icons[7] = loadImage("/p/tn.png");
            Game.tickProgress();
            icons[9] = loadImage("/p/rg.png");
            icons[10] = loadImage("/p/m.png");
            icons[11] = loadImage("/p/tsb.png");
            icons[12] = loadImage("/p/bn.png");
            for (int i = 0; i < 4; i++)
                icons[13 + i] = loadImage("/p/d" + i + ".png");

            icons[17] = loadImage("/p/hero.png");
            icons[18] = loadImage("/p/tca.png");
            icons[19] = loadImage("/p/ba.png");
            icons[20] = loadImage("/p/hdat.png");
            Game.tickProgress();
            icons[21] = loadImage("/p/shr.png");
            icons[22] = loadImage("/p/shr1.png");
            icons[23] = loadImage("/p/anim.png");
            icons[24] = loadImage("/p/combo.png");
            icons[25] = loadImage("/p/check0.png");
            icons[26] = loadImage("/p/check1.png");
            icons[27] = loadImage("/p/rod.png");
            icons[28] = loadImage("/p/riv.png");
            Game.tickProgress();
            icons[29] = loadImage("/p/trck.png");
            icons[30] = loadImage("/p/cr.png");
            icons[31] = loadImage("/p/e.png");
            icons[32] = loadImage("/p/tr.png");
            Game.tickProgress();
            icons[33] = loadImage("/p/tec.png");
            icons[34] = loadImage("/p/tdw.png");
            Game.tickProgress();
            icons[36] = loadImage("/p/crno.png");
            icons[37] = loadImage("/p/ok.png");
            icons[38] = loadImage("/p/cl.png");
            icons[39] = loadImage("/p/okp.png");
            icons[40] = loadImage("/p/logo2.png");
            icons[41] = loadImage("/p/t1.png");
            icons[42] = loadImage("/p/t2.png");
            clearUnusedIcons();
        }
        catch (Exception e)
        {
            Game.showError(null, "Cannot Load Graphics");
        }
        Game.tickProgress();
    }

    /**
     * iconType picks a sheet and its cell geometry. Types 2, 4 and 7 draw nothing unless bit 0 of
     * iconFlags is set. The 40x30 types place the cell from x-35,y-25, so its bottom-right corner
     * is x+5,y+5.
     */
    public final void drawStatusIcon(int iconType, int iconVal, int iconPage, int iconFlags, Graphics g, int x, int y)
    {
        switch (iconType)
        {
        default:
            break;

        case 6: // '\006'
            // Anchor 40 is BOTTOM|RIGHT, so the image's bottom-right corner lands at x+5,y+5, the
            // same corner as the 40x30 cells.
            g.drawImage(smallImages[3 + iconVal], x + 5, y + 5, 40);
            return;

        case 1: // '\001'
            // Without flag bit 0 this falls back to cell 0 and draws no clan image.
            int icon_index = 0;
            if ((iconFlags & 1) != 0)
                icon_index = iconVal;
            drawIconCell(icon_index, g, x - 35, y - 25, 40, 30, 2, 7);
            if (icon_index > 0)
                drawClanImage(icon_index - 1, g, x - 30, y);
            return;

        case 5: // '\005'
            // Without the flag, iconVal rounds down to its row of five. For example, 7 becomes 5,
            // so cell 5 is drawn and 5 % 5 == 0 adds no clan image. With the flag, 7 draws cell 7
            // and clan image 1.
            int rowIndex = 0;
            if ((iconFlags & 1) != 0)
                rowIndex = iconVal;
            else
                rowIndex = (iconVal / 5) * 5;
            drawIconCell(rowIndex, g, x - 35, y - 25, 40, 30, 3, 9);
            if (rowIndex % 5 > 0)
                drawClanImage(rowIndex % 5 - 1, g, x - 30, y);
            return;

        case 4: // '\004'
            if ((iconFlags & 1) == 0)
                return;
            g.drawImage(smallImages[0 + iconVal], x + 5, y + 5, 40);
            return;

        case 0: // '\0'
            int idx;
            // Four bands across sheets 13-16 hold 20, 20, 16 and then the remaining cells, growing
            // in size. For example, iconVal 5 and iconPage 2 give idx 22, which is cell 2 of sheet
            // 14 at 28x14.
            if ((idx = iconVal * 4 + iconPage) < 20)
                drawIconCell(idx, g, x - 12, y - 12, 14, 14, 4, 13);
            else
            if (idx < 40)
                drawIconCell(idx - 20, g, x - 24, y - 12, 28, 14, 4, 14);
            else
            if (idx < 56)
                drawIconCell(idx - 40, g, x - 31, y - 21, 32, 23, 4, 15);
            else
                drawIconCell(idx - 56, g, x - 46, y - 35, 52, 42, 2, 16);
            return;

        case 7: // '\007'
            if ((iconFlags & 1) == 0)
                return;
            drawIconCell(iconVal, g, x - 15, y - 15, 20, 20, 7, 12);
            return;

        case 3: // '\003'
            // Subtracting 5 maps iconVal 5 to the first cell of sheet 8.
            drawIconCell(iconVal - 5, g, x - 35, y - 25, 40, 30, 4, 8);
            return;

        case 2: // '\002'
            if ((iconFlags & 1) == 0)
                return;
            drawIconCell(iconVal, g, x - 15, y - 15, 20, 20, 5, 18);
            return;

        case 9: // '\t'
            drawIconCell(iconVal, g, x - 35, y - 25, 40, 30, 2, 10);
            return;
        }
    }

    /**
     * Treats icons[sheet] as a grid of w x h cells with cols per row. It intersects the clip with
     * the target box and shifts the sheet so the chosen cell lands at x,y. For example, with cols
     * 4, size 20x20 and cell 6 (column 2, row 1), the sheet is drawn at x-40,y-20. Anchor 20 is
     * TOP|LEFT.
     */
    public final void drawIconCell(int cell, Graphics g, int x, int y, int w, int h, int cols, int sheet)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int cw = g.getClipWidth();
        g.clipRect(x, y, w, h);
        g.drawImage(icons[sheet], x - cell % cols * w, y - cell / cols * h, 20);
        g.setClip(cx, cy, cw, ch);
    }

    public final void drawRiverIcon(int frame, Graphics g, int x, int y)
    {
        // setClip replaces the caller's clip instead of intersecting it, and the clip is not
        // restored. frame selects a 10-px column of icons[28].
        g.setClip(x, y, 10, 10);
        g.drawImage(icons[28], x - frame * 10, y, 20);
    }

    public final void drawRodIcon(int frame, Graphics g, int x, int y)
    {
        // Same layout as drawRiverIcon, using icons[27]. The clip is left set to this 10x10 box.
        g.setClip(x, y, 10, 10);
        g.drawImage(icons[27], x - frame * 10, y, 20);
    }

    /**
     * Draws cell flagId of the 4-column, 10x10 sheet icons[32]. It then widens the clip by 1 px
     * and adds grey dots along one edge per flagMask bit: 1 is the left column x, 2 is the top row
     * y, 4 is column x+9 and 8 is row y+9. The clip is left at x-1,y-1,12,12.
     */
    public final void drawFlagMarks(int flagId, int flagMask, Graphics g, int x, int y)
    {
        g.setClip(x, y, 10, 10);
        g.drawImage(icons[32], x - flagId % 4 * 10, y - flagId / 4 * 10, 20);
        g.setClip(x - 1, y - 1, 12, 12);
        g.setColor(128, 128, 128);
        if ((flagMask & 1) != 0)
        {
            g.fillRect(x, y + 10, 1, 1);
            g.fillRect(x, y + 9, 1, 1);
            g.fillRect(x, y + 7, 1, 1);
            g.fillRect(x, y + 4, 1, 1);
            g.fillRect(x, y + 1, 1, 1);
        }
        if ((flagMask & 2) != 0)
        {
            g.fillRect(x + 10, y, 1, 1);
            g.fillRect(x + 9, y, 1, 1);
            g.fillRect(x + 7, y, 1, 1);
            g.fillRect(x + 4, y, 1, 1);
            g.fillRect(x + 1, y, 1, 1);
        }
        if ((flagMask & 4) != 0)
        {
            g.fillRect(x + 9, y + 8, 1, 1);
            g.fillRect(x + 9, y + 6, 1, 1);
            g.fillRect(x + 9, y + 5, 1, 1);
            g.fillRect(x + 9, y + 3, 1, 1);
            g.fillRect(x + 9, y + 2, 1, 1);
        }
        if ((flagMask & 8) != 0)
        {
            g.fillRect(x + 8, y + 9, 1, 1);
            g.fillRect(x + 6, y + 9, 1, 1);
            g.fillRect(x + 5, y + 9, 1, 1);
            g.fillRect(x + 3, y + 9, 1, 1);
            g.fillRect(x + 2, y + 9, 1, 1);
        }
    }

    /**
     * Every piece is a 10x7 window of barTile. The first piece shows image columns 0-9, each
     * middle piece shows 10-19 at tileW spacing, and the end piece shows 20-29. For example,
     * startX 0, endX 50 and tileW 10 give stepCount 3: middle pieces at 10, 20 and 30, and the end
     * piece at 40. With fewer than three tiles' span there are no middle pieces and the end piece
     * sits at startX+tileW.
     */
    public final void drawBarTiles(Graphics g, int startX, int endX, int barY, int tileW)
    {
        int stepCount = (endX - startX) / tileW - 2;
        int curX = startX;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int cw = g.getClipWidth();
        g.setClip(curX, barY, 10, 7);
        g.drawImage(barTile, curX, barY, 20);
        for (int i = stepCount; i > 0; i--)
        {
            curX += tileW;
            g.setClip(curX, barY, 10, 7);
            g.drawImage(barTile, curX - 10, barY, 20);
        }

        g.setClip(curX + tileW, barY, 10, 7);
        g.drawImage(barTile, curX + tileW - 20, barY, 20);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Ranges are tested in order, so an overlap goes to the earlier range. Digits map to 100+ and
     * symbols to 140+, meaning the wide tables. A-Z map to 32-57, a-z to 64-89, '!'..'?' to 0-30
     * and '['..'_' to 58-62, and anything else to 93. With signed set, the last two ranges return
     * -(index)-1; for example, '#' gives -3. This flags font strip 2 while still reading the
     * narrow tables.
     */
    private static int charIndex(char c, boolean signed)
    {
        if (c >= digitStart && c <= digitEnd)
        {
            int idx = (c - digitStart) + 0 + 100;
            return idx;
        }
        else if (c >= symbolStart && c <= symbolEnd)
        {
            int idx = (c - symbolStart) + 40 + 100;
            return idx;
        }
        else if (c >= 'A' && c <= 'Z')
        {
            int idx = (c - 'A') + 32;
            return idx;
        }
        else if (c >= 'a' && c <= 'z')
        {
            int idx = (c - 'a') + 64;
            return idx;
        }
        else if (c >= '!' && c <= '?')
        {
            if (signed)
            {
                int idx = -((c - '!') + 0) - 1;
                return idx;
            }
            int idx = (c - '!') + 0;
            return idx;
        }
        else if (c >= '[' && c <= '_')
        {
            if (signed)
            {
                int idx = -((c - '[') + 58) - 1;
                return idx;
            }
            int idx = (c - '[') + 58;
            return idx;
        }
        else
        {
            int idx = 93;
            return idx;
        }


    }

    /**
     * Steps through the text character by character. Colour codes switch colorId, a space advances
     * 4 px (7 when wide) and '\r' is skipped. Each glyph is drawn by clipping to its width x 7 box
     * and shifting the strip by its offset. Glyphs outside the clip are skipped but still advance
     * x. The caller's clip is restored at the end.
     */
    private static void drawTextInternal(boolean wide, String text, Graphics g, int startX, int startY, int colorId)
    {
        if (text == null)
        {
            return;
        }
        int origColor = colorId;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int cw = g.getClipWidth();
        int maxX = cx + cw;
        int maxY = cy + ch;
        int len = text.length();
        int orig_startX = startX;
        for (int i = 0; i < len; i++)
        {
            char ch_char;
            if ((ch_char = text.charAt(i)) < '\005' && ch_char > 0)
            {   // control characters 1..4 select a color; 4 restores the original one
                // Codes 1, 2 and 3 select colours 0, 1 and 2. Code 4 yields 3, which restores the
                // colour passed in.
                if ((colorId = ch_char - 1) == 3)
                    colorId = origColor;
            }
            else
            if (ch_char <= markerChar + 3 && ch_char >= markerChar)
            {
                // Same mapping, counted from markerChar.
                if ((colorId = ch_char - markerChar) == 3)
                    colorId = origColor;
            }
            else
            if (ch_char == ' ')
            {
                if (wide)
                    startX += 7;
                else
                    startX += 4;
            }
            else
            if (ch_char == '\n')
            {
                startX = orig_startX;
                startY += 10;
                // The check runs after the move down, so text stops at the first line that starts
                // below the clip.
                if (startY > maxY)
                {
                    break;
                }
            }
            else
            if (ch_char != '\r')
            {
                int idx;
                int fontType = 0;
                if ((idx = charIndex(ch_char, true)) < 0)
                {
                    // Undoes charIndex's -(index)-1. For example, -3 becomes 2, and strip 2 is
                    // used.
                    idx = -idx - 1;
                    fontType = 2;
                }
                else
                if (idx > 99)
                {
                    idx -= 100;
                    fontType = 1;
                }
                else
                {
                    fontType = 0;
                }
                int glyph_off;
                int glyph_width;
                if (fontType != 1)
                {
                    glyph_off = glyphOffsets[idx];
                    glyph_width = glyphWidths[idx];
                }
                else
                {
                    glyph_off = wideGlyphOffsets[idx];
                    glyph_width = wideGlyphWidths[idx];
                }
                // Skips glyphs right of the clip, wholly left of it, or wholly above it.
                if (startX <= maxX && startX + glyph_width >= cx && startY + 7 >= cy)
                {
                    // The previous glyph narrowed the clip, so it is reset to the caller's clip
                    // before intersecting again.
                    g.setClip(cx, cy, cw, ch);
                    g.clipRect(startX, startY, glyph_width, 7);
                    // For example, colour 1 with fontType 2 uses fontImages[5].
                    g.drawImage(fontImages[colorId * 3 + fontType], startX - glyph_off, startY, 20);
                }
                if (wide)
                    startX += 7;
                else
                    startX += glyph_width;
            }
        }

        g.setClip(cx, cy, cw, ch);
    }

    public static void drawText(StringBuffer text, Graphics g, int startX, int startY, int colorId)
    {
        // text must be non-null. Only the String form tolerates null.
        drawTextInternal(false, text.toString(), g, startX, startY, colorId);
    }

    public static void drawString(String str, Graphics g, int startX, int startY, int colorId)
    {
        drawTextInternal(false, str, g, startX, startY, colorId);
    }

    /**
     * Sums glyph widths per line, with 4 px per space as in non-wide drawing, and ignores colour
     * codes and '\r'. tight returns only the last line's width; otherwise the widest line is
     * returned. For example, "ab\nc" with tight gives the width of c.
     */
    public static int measureTextWidth(boolean tight, String text)
    {
        int len = text.length();
        int current_w = 0;
        int max_w = 0;
        for (int i = 0; i < len; i++)
        {
            char ch;
            if ((ch = text.charAt(i)) < '\005' && ch > 0 || ch <= markerChar + 3 && ch >= markerChar)
            {
                continue;
            }
            if (ch == ' ')
            {
                current_w += 4;
                continue;
            }
            if (ch == '\n')
            {
                if (current_w > max_w)
                    max_w = current_w;
                current_w = 0;
                continue;
            }
            if (ch != '\r')
            {
                int idx;
                // The unsigned mapping gives punctuation plain indices below 100, so it reads
                // glyphWidths the same way drawing does.
                if ((idx = charIndex(ch, false)) < 100)
                    current_w += glyphWidths[idx];
                else
                    current_w += wideGlyphWidths[idx - 100];
            }
        }

        if (tight)
            return current_w;
        if (current_w > max_w)
            max_w = current_w;
        return max_w;
    }

    public static int measureText(StringBuffer text)
    {
        return measureTextWidth(false, text.toString());
    }

    public static int measureString(String str)
    {
        return measureTextWidth(false, str);
    }

    /**
     * 7 px for the first line plus 10 per newline, matching the glyph height and line step of
     * drawTextInternal. For example, two newlines give 27.
     */
    public static int measureHeight(StringBuffer text)
    {
        int len = text.length();
        int h = 7;
        for (int i = 0; i < len; i++)
        {
            char ch;
            if ((ch = text.charAt(i)) == '\n')
                h += 10;
        }

        return h;
    }

    /**
     * Same rule as measureHeight for a String.
     */
    public static int measureHeightString(String str)
    {
        int len = str.length();
        int h = 7;
        for (int i = 0; i < len; i++)
        {
            char ch;
            if ((ch = str.charAt(i)) == '\n')
                h += 10;
        }

        return h;
    }

    public static int getRowHeight()
    {
        // Equal to the line step used by drawTextInternal.
        return 10;
    }

    /**
     * Creates a mutable w x h image and tiles backgroundTile on a 16-px grid, rounding up (w 33
     * needs 3 columns). Edges are then stretched by drawing 1-px slices: top column 77 of topEdge,
     * bottom column 20 of bottomEdge, and sideEdge down both sides. Corner and centre pieces are
     * drawn last, over the stretched slices.
     */
    public final Image createBackground(int w, int h)
    {
        Image img = null;
        img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int cw = g.getClipWidth();
        int tiles_x = (w + 15) / 16;
        int tiles_y = (h + 15) / 16;
        for (int ty = 0; ty < tiles_y; ty++)
        {
            for (int tx = 0; tx < tiles_x; tx++)
                g.drawImage(backgroundTile, tx * 16, ty * 16, 20);

        }

        // Each 1-px clip at px shows topEdge column 77, because the image is shifted left by 77.
        for (int px = w - 21; px >= 21; px--)
        {
            g.setClip(px, 0, 1, 10);
            g.drawImage(topEdge, px - 77, 0, 20);
        }

        for (int px = w - 10; px >= 10; px--)
        {
            g.setClip(px, h - 17, 1, 17);
            g.drawImage(bottomEdge, px - 20, h - 17, 20);
        }

        for (int py = h - 17; py >= 10; py--)
        {
            g.setClip(0, py, 5, 1);
            g.drawImage(sideEdge, 0, py, 20);
            g.setClip(w - 5, py, 5, 1);
            // The right side is drawn one row up, so it shows sideEdge row 1 while the left shows
            // row 0.
            g.drawImage(sideEdge, w - 5, py - 1, 20);
        }

        g.setClip(0, 0, 21, 10);
        g.drawImage(topEdge, 0, 0, 20);
        g.setClip(w - 21, 0, 21, 10);
        // Shows topEdge columns 56-76 in the right corner.
        g.drawImage(topEdge, (w - 21) - 56, 0, 20);
        if (w > 40)
        {
            // For example, w 100 gives mid 33 and a 35-px clip from 33 to 67, which shows topEdge
            // columns 21-55.
            int mid = (w >> 1) - 17;
            g.setClip(mid, 0, 35, 10);
            g.drawImage(topEdge, mid - 21, 0, 20);
        }
        g.setClip(0, h - 17, 10, 17);
        g.drawImage(bottomEdge, 0, h - 17, 20);
        g.setClip(w - 10, h - 17, 10, 17);
        // The bottom-right corner uses bottomEdge columns 10-19, and the left corner columns 0-9.
        g.drawImage(bottomEdge, (w - 10) - 10, h - 17, 20);
        g.setClip(cx, cy, cw, ch);
        return img;
    }

    /**
     * Negative refs are grouped by the thousand; for example, -2005 becomes -2000, giving 20.
     * Integer division truncates toward zero, so -1..-999 fall to the default of 10. Non-negative
     * refs need a loaded smallImages slot.
     */
    public final int getIconWidth(int iconRef)
    {
        if (iconRef < 0)
        {
            int category = iconRef / 1000 * 1000;
            switch (category)
            {
            default:
                break;

            case -1000: 
                return 32;

            case -5000: 
                return 18;

            case -10000: 
            case -11000: 
            case -12000: 
                return 40;

            case -13000: 
                return 107;

            case -9000: 
            case -8000: 
            case -7000: 
            case -4000: 
            case -3000: 
            case -2000: 
                return 20;
            }
            return 10;
        } else
        {
            return smallImages[iconRef].getWidth();
        }
    }

    /**
     * Pairs with getIconWidth. For example, -13000 gives 107x23, the cell size drawIcon uses for
     * that category.
     */
    public final int getIconHeight(int iconRef)
    {
        if (iconRef < 0)
        {
            int category = iconRef / 1000 * 1000;
            switch (category)
            {
            default:
                break;

            case -1000: 
                return 22;

            case -3000: 
                return 10;

            case -5000: 
            case -9000: 
            case -8000: 
            case -7000: 
            case -4000: 
            case -2000: 
                return 20;

            case -12000: 
            case -11000: 
            case -10000: 
                return 30;

            case -13000: 
                return 23;
            }
            return 10;
        } else
        {
            return smallImages[iconRef].getHeight();
        }
    }

    /**
     * Refs from -1000 down return null because they are sheet cells with no single image. The
     * exception is the one equal to -100000, which returns Game.seedState.image. Refs -1..-999
     * index icons directly.
     */
    public final Image getImage(int iconRef)
    {
        Image img;
        if (iconRef < 0)
        {
            // As a 32-bit int, 0xfffe7960 is -100000, the same value drawIcon handles as its first
            // category.
            if (iconRef == 0xfffe7960)
            {
                img = Game.seedState.image;
            } else
            if (iconRef <= -1000)
            {
                return null;
            } else
            {
                img = icons[-iconRef];
            }
        } else
        {
            img = smallImages[iconRef];
        }
        return img;
    }

    /**
     * Refs 0..8 draw smallImages and -1..-52 draw icons. Other refs are decoded by thousands into
     * sheet cells, with cellIndex = -iconRef less the category's magnitude. For example, -2027
     * gives idx 27 in category -2000, which is cell 2 of the single-column 100x20 layout on sheet
     * 18. Unmatched refs, including 9 and up and -53..-999, and any null image, fall back to
     * icons[0].
     */
    public final void drawIcon(int iconRef, Graphics g, int x, int y)
    {
        Image img;
        if (iconRef >= 9 || iconRef <= -53)
        {
            int category = iconRef / 1000 * 1000;
            int cellIndex = -iconRef;
            switch (category)
            {
            case -100000: 
                img = Game.seedState.image;
                break;

            case -13000: 
                drawIconCell(cellIndex - 13000, g, x, y, 107, 23, 1, 6);
                return;

            case -12000: 
                drawIconCell(cellIndex - 12000, g, x, y, 40, 30, 2, 10);
                return;

            case -11000: 
                drawIconCell(cellIndex - 11000, g, x, y, 40, 30, 3, 9);
                return;

            case -10000: 
                drawIconCell(cellIndex - 10000, g, x, y, 40, 30, 4, 8);
                return;

            case -9000: 
                drawIconCell(cellIndex - 9000, g, x, y, 20, 20, 7, 12);
                return;

            case -8000: 
                drawIconCell(cellIndex - 8000, g, x, y, 20, 20, 4, 11);
                return;

            case -7000: 
                drawIconCell(cellIndex - 7000, g, x, y, 20, 20, 4, 4);
                return;

            case -6000: 
                // The clip is saved here because drawFlagMarks leaves it changed.
                int cx = g.getClipX();
                int cy = g.getClipY();
                int ch = g.getClipHeight();
                int cw = g.getClipWidth();
                drawFlagMarks(cellIndex - 6000, 0, g, x, y);
                g.setClip(cx, cy, cw, ch);
                return;

            case -5000: 
                int flagId = cellIndex - 5000;
                // cols 100 puts the cells in one row of icons[3]. Cell 0 adds no clan image.
                // drawClanImage anchors bottom-left, so y+20 aligns the image's bottom with the
                // cell's bottom.
                drawIconCell(flagId, g, x, y, 18, 20, 100, 3);
                if (flagId < 1)
                    return;
                else
                    drawClanImage(flagId - 1, g, x, y + 20);
                return;

            case -4000: 
                drawIconCell(cellIndex - 4000, g, x, y, 20, 20, 4, 20);
                return;

            case -3000: 
                drawIconCell(cellIndex - 3000, g, x, y, 20, 10, 100, 19);
                return;

            case -2000: 
                int idx;
                if ((idx = cellIndex - 2000) < 25)
                    drawIconCell(idx, g, x, y, 20, 20, 5, 18);
                else
                    drawIconCell(idx - 25, g, x, y, 100, 20, 1, 18);
                return;

            case -1000: 
                drawIconCell(cellIndex - 1000, g, x, y, 30, 22, 4, 1);
                return;

            default:
                img = icons[0];
                break;
            }
        } else
        if (iconRef < 0)
        {
            img = icons[-iconRef];
        } else
        {
            img = smallImages[iconRef];
        }
        if (img == null)
            img = icons[0];
        g.drawImage(img, x, y, 20);
    }

    /**
     * Draws one frame of a horizontal strip; the image is not scaled. Frame width is the image
     * width / frameCount, so frameCount must be positive. For example, a 60-px image with 3 frames
     * gives 20-px frames, and frame 2 is drawn at x-40.
     */
    public final void drawScaledIcon(int iconRef, int frameIndex, int frameCount, Graphics g, int x, int y)
    {
        Image img;
        if (iconRef < 0)
            img = icons[-iconRef];
        else
            img = smallImages[iconRef];
        int cx = g.getClipX();
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int cw = g.getClipWidth();
        int frameW = img.getWidth() / frameCount;
        g.clipRect(x, y, frameW, img.getHeight());
        g.drawImage(img, x - frameW * frameIndex, y, 20);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Decodes up to four encoded images into smallImages 5-8, so clanData needs at least four
     * entries. A null entry leaves its slot as it was. A decode error is reported and the loop
     * moves on to the next entry.
     */
    public final void loadClanImages(byte clanData[][])
    {
        for (int i = 0; i < 4; i++)
            if (clanData[i] != null)
                try
                {
                    smallImages[5 + i] = Image.createImage(clanData[i], 0, clanData[i].length);
                }
            catch (Exception e)
                {
                    Game.showError(null, "Cannot Load Clan Image.\n" + e.getMessage());
                }

    }

    public final void clearClanImages()
    {
        // Afterwards drawClanImage draws nothing for any index until images are loaded again.
        for (int i = 0; i < 4; i++)
            smallImages[5 + i] = null;

    }

    /**
     * idx must be 0..3. Anchor 36 is BOTTOM|LEFT, so y is the image's bottom edge.
     */
    public final void drawClanImage(int idx, Graphics g, int x, int y)
    {
        if (smallImages[5 + idx] != null)
            g.drawImage(smallImages[5 + idx], x, y, 36);
    }
}
