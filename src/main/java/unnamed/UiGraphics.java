package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiGraphics {
   public static int[] glyphOffsetsLarge;
   public static int[] glyphOffsetsSmall;
   private static final String markerChars = Game.strings[0];
   private static final char firstRangeStart;
   private static final char firstRangeEnd;
   private static final char secondRangeStart;
   private static final char secondRangeEnd;
   private static final char styleCodeBase;
   public static int[] glyphWidthsLarge;
   public static int[] glyphWidthsSmall;
   private static String[] fontMetrics = null;
   public Image[] smallImages;
   public Image[] sprites;
   public static Image[] fontImages;
   private Image hudBarTile;
   private Image topTile;
   private Image bottomTile;
   private Image sideTile;
   private Image backgroundImage;
   public Image wallImage;

   public static void loadFontTable() throws IOException {
      fontMetrics = Game.loadResourceLines("/l/fnt.txt");
   }

   private static void parseMetrics(int[] values, int index) {
      int valueIndex = 0;
      int length = fontMetrics[index].length();
      IntBox box;
      (box = new IntBox()).value = 0;

      do {
         int parsed;
         if ((parsed = (int)Game.parseNumber(fontMetrics[index], box, length)) < 0) {
            return;
         }

         values[valueIndex++] = parsed;
      } while(box.value < length);

   }

   public UiGraphics() {
      glyphWidthsLarge = new int[100];
      parseMetrics(glyphWidthsLarge, 0);
      glyphOffsetsLarge = new int[100];
      parseMetrics(glyphOffsetsLarge, 1);
      glyphWidthsSmall = new int[80];
      parseMetrics(glyphWidthsSmall, 2);
      glyphOffsetsSmall = new int[80];
      parseMetrics(glyphOffsetsSmall, 3);
   }

   private static Image loadImage(String s) throws Exception {
      return Image.createImage(s);
   }

   private void clearUnusedSprites() {
      for(int i = 0; i < 10; ++i) {
         this.sprites[46 + i] = null;
      }

   }

   public final void loadImages() {
      Game.stepProgress();
      this.smallImages = new Image[9];
      fontImages = new Image[9];

      try {
         fontImages[0] = loadImage("/p/fnt_a.png");
         fontImages[1] = loadImage("/p/fnt_b.png");
         fontImages[2] = loadImage("/p/fnt_n.png");
         fontImages[3] = loadImage("/p/fnta_a.png");
         fontImages[4] = loadImage("/p/fnta_b.png");
         fontImages[5] = loadImage("/p/fnta_n.png");
         fontImages[6] = loadImage("/p/fntb_a.png");
         fontImages[7] = loadImage("/p/fntb_b.png");
         fontImages[8] = loadImage("/p/fntb_n.png");
         this.hudBarTile = loadImage("/p/hb.png");
         this.topTile = loadImage("/p/tp.png");
         this.bottomTile = loadImage("/p/bt.png");
         this.sideTile = loadImage("/p/sd.png");
         this.backgroundImage = loadImage("/p/bg.png");
         this.wallImage = loadImage("/p/w.png");
         Game.stepProgress();

         int i;
         for(i = 0; i < 3; ++i) {
            this.smallImages[i] = loadImage("/p/r" + i + ".png");
         }

         for(i = 0; i < 2; ++i) {
            this.smallImages[3 + i] = loadImage("/p/sh" + i + ".png");
         }

         this.sprites = new Image[56];
         this.sprites[0] = loadImage("/p/und.png");
         this.sprites[1] = loadImage("/p/hp.png");
         this.sprites[2] = loadImage("/p/hpg.png");
         Game.stepProgress();
         this.sprites[3] = loadImage("/p/fl.png");
         this.sprites[4] = loadImage("/p/hs.png");
         this.sprites[5] = loadImage("/p/w1.png");
         this.sprites[8] = loadImage("/p/dw.png");
         this.sprites[6] = loadImage("/p/td.png");
         this.sprites[7] = loadImage("/p/tn.png");
         Game.stepProgress();
         this.sprites[9] = loadImage("/p/rg.png");
         this.sprites[10] = loadImage("/p/m.png");
         this.sprites[11] = loadImage("/p/tsb.png");
         this.sprites[12] = loadImage("/p/bn.png");

         for(i = 0; i < 4; ++i) {
            this.sprites[13 + i] = loadImage("/p/d" + i + ".png");
         }

         this.sprites[17] = loadImage("/p/hero.png");
         this.sprites[18] = loadImage("/p/tca.png");
         this.sprites[19] = loadImage("/p/ba.png");
         this.sprites[20] = loadImage("/p/hdat.png");
         Game.stepProgress();
         this.sprites[21] = loadImage("/p/shr.png");
         this.sprites[22] = loadImage("/p/shr1.png");
         this.sprites[23] = loadImage("/p/anim.png");
         this.sprites[24] = loadImage("/p/combo.png");
         this.sprites[25] = loadImage("/p/check0.png");
         this.sprites[26] = loadImage("/p/check1.png");
         this.sprites[27] = loadImage("/p/q.png");
         this.sprites[28] = loadImage("/p/l.png");
         this.sprites[29] = loadImage("/p/p.png");
         this.sprites[30] = loadImage("/p/rod.png");
         this.sprites[31] = loadImage("/p/riv.png");
         Game.stepProgress();
         this.sprites[32] = loadImage("/p/trck.png");
         this.sprites[33] = loadImage("/p/cr.png");
         this.sprites[34] = loadImage("/p/e.png");
         this.sprites[35] = loadImage("/p/tr.png");
         Game.stepProgress();
         this.sprites[36] = loadImage("/p/tec.png");
         this.sprites[37] = loadImage("/p/tdw.png");
         Game.stepProgress();
         this.sprites[39] = loadImage("/p/crno.png");
         this.sprites[40] = loadImage("/p/ok.png");
         this.sprites[41] = loadImage("/p/cl.png");
         this.sprites[42] = loadImage("/p/okp.png");
         this.sprites[43] = loadImage("/p/logo2.png");
         this.sprites[44] = loadImage("/p/t1.png");
         this.sprites[45] = loadImage("/p/t2.png");
         this.clearUnusedSprites();
      } catch (Exception ex) {
         Game.showError(null, new Throwable("Cannot Load Graphics"));
      }

      Game.stepProgress();
   }

   public final void drawUnit(int type, int level, int variant, int flags, Graphics graphics, int x, int y) {
      int frame;
      switch(type) {
      case 0: {
         int index;
         if ((index = level * 4 + variant) < 20) {
            this.drawSpriteCell(index, graphics, x - 12, y - 12, 14, 14, 4, 13);
         } else if (index < 40) {
            this.drawSpriteCell(index - 20, graphics, x - 24, y - 12, 28, 14, 4, 14);
         } else if (index < 56) {
            this.drawSpriteCell(index - 40, graphics, x - 31, y - 21, 32, 23, 4, 15);
         } else {
            this.drawSpriteCell(index - 56, graphics, x - 46, y - 35, 52, 42, 2, 16);
         }

         return;
      }
      case 1: {
         int index;
         if ((flags & 1) != 0) {
            index = level;
         } else {
            index = 0;
         }

         this.drawSpriteCell(index, graphics, x - 35, y - 25, 40, 30, 2, 7);
         if (index > 0) {
            this.drawExtraImage(index - 1, graphics, x - 30, y);
         }

         return;
      }
      case 2:
         if ((flags & 1) == 0) {
            return;
         }

         this.drawSpriteCell(level, graphics, x - 15, y - 15, 20, 20, 5, 18);
         return;
      case 3:
         this.drawSpriteCell(level - 5, graphics, x - 35, y - 25, 40, 30, 4, 8);
         return;
      case 4:
         if ((flags & 1) != 0) {
            frame = level;
            break;
         }

         return;
      case 5: {
         int index;
         if ((flags & 1) != 0) {
            index = level;
         } else {
            index = level / 5 * 5;
         }

         this.drawSpriteCell(index, graphics, x - 35, y - 25, 40, 30, 3, 9);
         if (index % 5 > 0) {
            this.drawExtraImage(index % 5 - 1, graphics, x - 30, y);
         }

         return;
      }
      case 6:
         frame = 3 + level;
         break;
      case 7:
         if ((flags & 1) == 0) {
            return;
         }

         this.drawSpriteCell(level, graphics, x - 15, y - 15, 20, 20, 7, 12);
         return;
      case 8:
      default:
         return;
      case 9:
         this.drawSpriteCell(level, graphics, x - 35, y - 25, 40, 30, 2, 10);
         return;
      }

      graphics.drawImage(this.smallImages[frame], x + 5, y + 5, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public final void drawSpriteCell(int cell, Graphics graphics, int x, int y, int cellWidth, int cellHeight, int columns, int spriteIndex) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      graphics.clipRect(x, y, cellWidth, cellHeight);
      graphics.drawImage(this.sprites[spriteIndex], x - cell % columns * cellWidth, y - cell / columns * cellHeight, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void drawRiverIcon(int index, Graphics graphics, int x, int y) {
      graphics.setClip(x, y, 10, 10);
      graphics.drawImage(this.sprites[31], x - index * 10, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawRodIcon(int index, Graphics graphics, int x, int y) {
      graphics.setClip(x, y, 10, 10);
      graphics.drawImage(this.sprites[30], x - index * 10, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawTrackWithFlags(int track, int flags, Graphics graphics, int x, int y) {
      graphics.setClip(x, y, 10, 10);
      graphics.drawImage(this.sprites[35], x - track % 4 * 10, y - track / 4 * 10, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(x - 1, y - 1, 12, 12);
      graphics.setColor(128, 128, 128);
      if ((flags & 1) != 0) {
         graphics.fillRect(x, y + 10, 1, 1);
         graphics.fillRect(x, y + 9, 1, 1);
         graphics.fillRect(x, y + 7, 1, 1);
         graphics.fillRect(x, y + 4, 1, 1);
         graphics.fillRect(x, y + 1, 1, 1);
      }

      if ((flags & 2) != 0) {
         graphics.fillRect(x + 10, y, 1, 1);
         graphics.fillRect(x + 9, y, 1, 1);
         graphics.fillRect(x + 7, y, 1, 1);
         graphics.fillRect(x + 4, y, 1, 1);
         graphics.fillRect(x + 1, y, 1, 1);
      }

      if ((flags & 4) != 0) {
         graphics.fillRect(x + 9, y + 8, 1, 1);
         graphics.fillRect(x + 9, y + 6, 1, 1);
         graphics.fillRect(x + 9, y + 5, 1, 1);
         graphics.fillRect(x + 9, y + 3, 1, 1);
         graphics.fillRect(x + 9, y + 2, 1, 1);
      }

      if ((flags & 8) != 0) {
         graphics.fillRect(x + 8, y + 9, 1, 1);
         graphics.fillRect(x + 6, y + 9, 1, 1);
         graphics.fillRect(x + 5, y + 9, 1, 1);
         graphics.fillRect(x + 3, y + 9, 1, 1);
         graphics.fillRect(x + 2, y + 9, 1, 1);
      }

   }

   public final void drawHudBar(Graphics graphics, int x, int right, int y, int step) {
      int count = (right - x) / step - 2;
      int cx = x;
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      graphics.setClip(cx, y, 10, 7);
      graphics.drawImage(this.hudBarTile, cx, y, Graphics.TOP | Graphics.LEFT);

      for(int k = count; k > 0; --k) {
         cx += step;
         graphics.setClip(cx, y, 10, 7);
         graphics.drawImage(this.hudBarTile, cx - 10, y, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(cx + step, y, 10, 7);
      graphics.drawImage(this.hudBarTile, cx + step - 20, y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   // Results of 100 and above index the second glyph table; negative results mark the third font column.
   private static int charToGlyph(char ch, boolean negate) {
      if (ch >= firstRangeStart && ch <= firstRangeEnd) {
         return ch - firstRangeStart + 100;
      } else if (ch >= secondRangeStart && ch <= secondRangeEnd) {
         return ch - secondRangeStart + 40 + 100;
      } else if (ch >= 'A' && ch <= 'Z') {
         return ch - 'A' + 32;
      } else if (ch >= 'a' && ch <= 'z') {
         return ch - 'a' + 64;
      } else if (ch >= '!' && ch <= '?') {
         if (negate) {
            return -(ch - '!') - 1;
         } else {
            return ch - '!';
         }
      } else if (ch >= '[' && ch <= '_') {
         if (negate) {
            return -(ch - '[' + 58) - 1;
         } else {
            return ch - '[' + 58;
         }
      } else {
         return 93;
      }
   }

   private static void drawTextInternal(boolean fixedWidth, String s, Graphics graphics, int x, int y, int style) {
      if (s == null) {
         return;
      }

      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      int clipRight = clipX + clipWidth;
      int clipBottom = clipY + clipHeight;
      int length = s.length();
      int startX = x;
      int defaultStyle = style;
      int index = 0;

      while(index < length) {
         char charAt;
         // Control codes switch the font style; style 3 restores the caller's style.
         if ((charAt = s.charAt(index)) < '\u0005' && charAt > 0) {
            style = charAt - 1;
            if (style == 3) {
               style = defaultStyle;
            }
         } else if (charAt <= styleCodeBase + 3 && charAt >= styleCodeBase) {
            style = charAt - styleCodeBase;
            if (style == 3) {
               style = defaultStyle;
            }
         } else if (charAt != '\u0005') {
            if (charAt == ' ') {
               if (fixedWidth) {
                  x += 7;
               } else {
                  x += 4;
               }
            } else if (charAt == '\n') {
               x = startX;
               y += 10;
               if (y > clipBottom) {
                  break;
               }
            } else if (charAt != '\r') {
               int glyph;
               int kind;
               if ((glyph = charToGlyph(charAt, true)) < 0) {
                  glyph = -glyph - 1;
                  kind = 2;
               } else if (glyph > 99) {
                  glyph -= 100;
                  kind = 1;
               } else {
                  kind = 0;
               }

               int offset;
               int width;
               if (kind != 1) {
                  offset = glyphOffsetsLarge[glyph];
                  width = glyphWidthsLarge[glyph];
               } else {
                  offset = glyphOffsetsSmall[glyph];
                  width = glyphWidthsSmall[glyph];
               }

               if (x <= clipRight && x + width >= clipX && y + 7 >= clipY) {
                  graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                  graphics.clipRect(x, y, width, 7);
                  graphics.drawImage(fontImages[style * 3 + kind], x - offset, y, Graphics.TOP | Graphics.LEFT);
               }

               if (fixedWidth) {
                  x += 7;
               } else {
                  x += width;
               }
            }
         }

         ++index;
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public static void drawText(StringBuffer buffer, Graphics graphics, int x, int y, int style) {
      drawTextInternal(false, buffer.toString(), graphics, x, y, style);
   }

   public static void drawText(String s, Graphics graphics, int x, int y, int style) {
      drawTextInternal(false, s, graphics, x, y, style);
   }

   private static int measureTextInternal(boolean singleLine, String s) {
      int length = s.length();
      int width = 0;
      int maxWidth = 0;

      for(int index = 0; index < length; ++index) {
         char charAt;
         if (((charAt = s.charAt(index)) < '\u0006' && charAt > 0) || charAt <= styleCodeBase + 3 && charAt >= styleCodeBase) {
            continue;
         }

         if (charAt == ' ') {
            width += 4;
         } else if (charAt == '\n') {
            if (width > maxWidth) {
               maxWidth = width;
            }

            width = 0;
         } else if (charAt != '\r') {
            int glyph;
            if ((glyph = charToGlyph(charAt, false)) < 100) {
               width += glyphWidthsLarge[glyph];
            } else {
               width += glyphWidthsSmall[glyph - 100];
            }
         }
      }

      if (singleLine) {
         return width;
      } else {
         if (width > maxWidth) {
            maxWidth = width;
         }

         return maxWidth;
      }
   }

   public static int measureText(StringBuffer buffer) {
      return measureTextInternal(false, buffer.toString());
   }

   public static int measureText(String s) {
      return measureTextInternal(false, s);
   }

   public static int textHeight(StringBuffer buffer) {
      int length = buffer.length();
      int height = 7;

      for(int index = 0; index < length; ++index) {
         if (buffer.charAt(index) == '\n') {
            height += 10;
         }
      }

      return height;
   }

   public static int textHeight(String s) {
      int length = s.length();
      int height = 7;

      for(int index = 0; index < length; ++index) {
         if (s.charAt(index) == '\n') {
            height += 10;
         }
      }

      return height;
   }

   public static int getLineHeight() {
      return 10;
   }

   public final Image createBackground(int width, int height) {
      Image image;
      Graphics graphics;
      int clipX = (graphics = (image = Image.createImage(width, height)).getGraphics()).getClipX();
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      int columns = (width + 15) / 16;
      int rows = (height + 15) / 16;

      int i4;
      int row;
      int col;
      for(row = 0; row < rows; ++row) {
         for(col = 0; col < columns; ++col) {
            graphics.drawImage(this.backgroundImage, col * 16, row * 16, Graphics.TOP | Graphics.LEFT);
         }
      }

      i4 = width - 21;

      while(i4 >= 21) {
         graphics.setClip(i4, 0, 1, 10);
         graphics.drawImage(this.topTile, i4 - 77, 0, Graphics.TOP | Graphics.LEFT);
         --i4;
      }

      i4 = width - 10;

      while(i4 >= 10) {
         graphics.setClip(i4, height - 17, 1, 17);
         graphics.drawImage(this.bottomTile, i4 - 20, height - 17, Graphics.TOP | Graphics.LEFT);
         --i4;
      }

      i4 = height - 17;

      while(i4 >= 10) {
         graphics.setClip(0, i4, 5, 1);
         graphics.drawImage(this.sideTile, 0, i4, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(width - 5, i4, 5, 1);
         graphics.drawImage(this.sideTile, width - 5, i4 - 1, Graphics.TOP | Graphics.LEFT);
         --i4;
      }

      graphics.setClip(0, 0, 21, 10);
      graphics.drawImage(this.topTile, 0, 0, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(width - 21, 0, 21, 10);
      graphics.drawImage(this.topTile, width - 21 - 56, 0, Graphics.TOP | Graphics.LEFT);
      if (width > 40) {
         i4 = (width >> 1) - 17;
         graphics.setClip(i4, 0, 35, 10);
         graphics.drawImage(this.topTile, i4 - 21, 0, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(0, height - 17, 10, 17);
      graphics.drawImage(this.bottomTile, 0, height - 17, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(width - 10, height - 17, 10, 17);
      graphics.drawImage(this.bottomTile, width - 10 - 10, height - 17, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      return image;
   }

   public final int getSpriteWidth(int index) {
      if (index < 0) {
         switch(index / 1000 * 1000) {
         default:
            return 10;
         case -13000:
            return 107;
         case -12000:
         case -11000:
         case -10000:
            return 40;
         case -9000:
         case -8000:
         case -7000:
         case -4000:
         case -3000:
         case -2000:
            return 20;
         case -5000:
            return 18;
         case -1000:
            return 30;
         }
      } else {
         return this.smallImages[index].getWidth();
      }
   }

   public final int getSpriteHeight(int index) {
      if (index < 0) {
         switch(index / 1000 * 1000) {
         default:
            return 10;
         case -13000:
            return 23;
         case -12000:
         case -11000:
         case -10000:
            return 30;
         case -9000:
         case -8000:
         case -7000:
         case -5000:
         case -4000:
         case -2000:
            return 20;
         case -3000:
            return 10;
         case -1000:
            return 22;
         }
      } else {
         return this.smallImages[index].getHeight();
      }
   }

   public final Image getSprite(int index) {
      Image sprite;
      if (index < 0) {
         if (index == -100000) {
            sprite = Game.board.minimap;
         } else if (index <= -1000) {
            sprite = null;
         } else {
            sprite = this.sprites[-index];
         }
      } else {
         sprite = this.smallImages[index];
      }

      return sprite;
   }

   // Indices of -1000 and below select a sheet by thousands and a cell by the remainder.
   public final void drawSprite(int index, Graphics graphics, int x, int y) {
      Image image;
      if (index < 9 && index > -56) {
         if (index < 0) {
            image = this.sprites[-index];
         } else {
            image = this.smallImages[index];
         }
      } else {
         switch(index / 1000 * 1000) {
         case -100000:
            image = Game.board.minimap;
            break;
         case -13000:
            this.drawSpriteCell(-index - 13000, graphics, x, y, 107, 23, 1, 6);
            return;
         case -12000:
            this.drawSpriteCell(-index - 12000, graphics, x, y, 40, 30, 2, 10);
            return;
         case -11000:
            this.drawSpriteCell(-index - 11000, graphics, x, y, 40, 30, 3, 9);
            return;
         case -10000:
            this.drawSpriteCell(-index - 10000, graphics, x, y, 40, 30, 4, 8);
            return;
         case -9000:
            this.drawSpriteCell(-index - 9000, graphics, x, y, 20, 20, 7, 12);
            return;
         case -8000:
            this.drawSpriteCell(-index - 8000, graphics, x, y, 20, 20, 4, 11);
            return;
         case -7000:
            this.drawSpriteCell(-index - 7000, graphics, x, y, 20, 20, 4, 4);
            return;
         case -6000:
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipHeight = graphics.getClipHeight();
            int clipWidth = graphics.getClipWidth();
            this.drawTrackWithFlags(-index - 6000, 0, graphics, x, y);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
         case -5000:
            int extra = -index - 5000;
            this.drawSpriteCell(extra, graphics, x, y, 18, 20, 100, 3);
            if (extra < 1) {
               return;
            }

            this.drawExtraImage(extra - 1, graphics, x, y + 20);
            return;
         case -4000:
            this.drawSpriteCell(-index - 4000, graphics, x, y, 20, 20, 4, 20);
            return;
         case -3000:
            this.drawSpriteCell(-index - 3000, graphics, x, y, 20, 10, 100, 19);
            return;
         case -2000:
            int cell;
            if ((cell = -index - 2000) < 25) {
               this.drawSpriteCell(cell, graphics, x, y, 20, 20, 5, 18);
            } else {
               this.drawSpriteCell(cell - 25, graphics, x, y, 100, 20, 1, 18);
            }

            return;
         case -1000:
            this.drawSpriteCell(-index - 1000, graphics, x, y, 30, 22, 4, 1);
            return;
         default:
            image = this.sprites[0];
         }
      }

      if (image == null) {
         image = this.sprites[0];
      }

      graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public static void drawTiled(Image image, int tileIndex, int tileDivisor, Graphics graphics, int x, int y) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      int tileWidth = image.getWidth() / tileDivisor;
      graphics.clipRect(x, y, tileWidth, image.getHeight());
      graphics.drawImage(image, x - tileWidth * tileIndex, y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void drawSpriteFrame(int index, int frame, int divisor, Graphics graphics, int x, int y) {
      Image image;
      if (index < 0) {
         image = this.sprites[-index];
      } else {
         image = this.smallImages[index];
      }

      drawTiled(image, frame, divisor, graphics, x, y);
   }

   public final void loadExtraImages(byte[][] data) {
      for(int i = 0; i < 4; ++i) {
         if (data[i] != null) {
            try {
               this.smallImages[5 + i] = Image.createImage(data[i], 0, data[i].length);
            } catch (Exception ex) {
               Game.showError(null, ex);
            }
         }
      }

   }

   public final void clearExtraImages() {
      for(int i = 0; i < 4; ++i) {
         this.smallImages[5 + i] = null;
      }

   }

   public final void drawExtraImage(int index, Graphics graphics, int x, int y) {
      if (this.smallImages[5 + index] != null) {
         graphics.drawImage(this.smallImages[5 + index], x, y, Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   static {
      firstRangeStart = markerChars.charAt(0);
      firstRangeEnd = markerChars.charAt(1);
      secondRangeStart = markerChars.charAt(2);
      secondRangeEnd = markerChars.charAt(3);
      styleCodeBase = markerChars.charAt(4);
   }
}
