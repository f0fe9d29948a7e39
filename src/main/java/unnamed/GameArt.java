/*
 * Loads the game's images and draws them: numbered sprites and tiles, cells cut from sheet images
 * by clipping, bitmap text with inline colour codes, and composed frame images. Font state is
 * static and filled in three steps: the static block reads code ranges from AppMain.texts[0], the
 * constructor parses the glyph width and offset tables, and loadImages loads the nine font sheets
 * and all other images. So an instance must be built and loadImages called before any text or
 * sprite is drawn. Most icon helpers save the caller's clip, narrow it to one cell, shift the
 * sheet so that cell lands at (x, y), then restore the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameArt
{
    /**
     * 74 slots addressed by non-negative sprite ids; loadImages fills them in labelled ranges
     * (hero 0-3, alive target 4-8, dead target 9-28, 29-31, and so on).
     */
    public Image [] sprites;
    /**
     * Addressed by negated sprite ids in getSprite, drawSprite and drawFrameSprite, so id -15
     * means tiles[15]; several entries are sheets that the icon helpers cut by clipping.
     */
    public Image [] tiles;

    /**
     * Nine sheets indexed by color * 3 + fontStyle, so color must stay 0..2 and style 0 (letters
     * and fallback), 1 (code-range glyphs) or 2 (punctuation).
     */
    public static Image [] fontImages;
    private static final String fontCodes;
    /**
     * The first two ranges map to wide glyphs from 0 and from 40; codeMarker up to codeMarker + 3
     * are inline colour codes, the same as characters 1 to 4.
     */
    private static final char codeStart, codeEnd, codeSecondStart, codeSecondEnd, codeMarker;

    /**
     * Advance width of each narrow glyph id 0..99; drawTextInternal also clips each glyph to this
     * width.
     */
    public static int [] glyphWidths;
    /**
     * Left x of each glyph inside its sheet; the sheet is drawn at pen x minus this value so the
     * glyph lands at the pen.
     */
    public static int [] glyphLeft;

	/**
	 * Tables for glyph ids of 100 and up, indexed after subtracting 100.
	 */
	public static int [] glyphWidthsWide;
	public static int [] glyphLeftWide;

    private Image barLeft, barMiddle, barRight;
    private Image frameCornerTopLeft;
    private Image frameTopMiddle;
	private Image frameCornerTopRight;
    private Image frameTopEdge;
	private Image frameBottomLeft, frameBottomRight, frameBottomEdge;
	private Image frameLeftEdge, frameRightEdge;
    private Image background;	

    /**
     * Runs once when the class loads, so AppMain.texts must be filled by then and texts[0] must
     * hold at least five characters or charAt throws.
     */
    static
    {
        fontCodes = AppMain.texts [0];

        codeStart = fontCodes.charAt( 0 );
        codeEnd = fontCodes.charAt( 1 );

        codeSecondStart = fontCodes.charAt( 2 );
        codeSecondEnd = fontCodes.charAt( 3 );

        codeMarker = fontCodes.charAt( 4 );
    }

    /**
     * Parses a string of integers into a pre-allocated array.
     *
     * @param table Destination.
     * @param textIndex Which string to parse.
     */
    private static void parseIntTable( int [] table, int textIndex )
    {
        int v;
        int tableIndex = 0;

        String s = AppMain.texts [textIndex];
        int sl = s.length();

        Cursor cursor = new Cursor();
        cursor.index = 0;

        // readToken advances the shared cursor; parsing stops at the first negative value or when
        // the cursor reaches the string's end, and a string with more values than the table holds
        // throws ArrayIndexOutOfBoundsException.
        for( ; ; )
        {
            v = ( int )AppMain.readToken( s, cursor, sl );

            if( v < 0 )
                break;

            table [tableIndex++] = v;

            if( cursor.index >= sl )
                break;
        }
    }

    /**
     * Builds fresh static tables on each construction: 100 narrow entries from texts 13 and 14, 80
     * wide entries from texts 39 and 40; entries past the parsed values stay zero.
     */
    public GameArt()
    {
        // Glyph metric tables are parsed from the text resources.
        {
            glyphWidths = new int [100];
            parseIntTable( glyphWidths, 13 );

            glyphLeft = new int [100];
            parseIntTable( glyphLeft, 14 );
        }

        {
            glyphWidthsWide = new int [80];
            parseIntTable( glyphWidthsWide, 39 );

            glyphLeftWide = new int [80];
            parseIntTable( glyphLeftWide, 40 );
        }
    }

    /**
     * Image.createImage throws when the resource cannot be read; the exception reaches the single
     * catch in loadImages.
     */
    private static Image loadImage( String path ) throws Exception
    {
        Image result = null;

        {
            result = Image.createImage( path );
        }

        return result;
    }

    /**
     * Clears tile slots 52 to 61, asks for garbage collection, and pauses 100 ms; an interrupt
     * during the pause is ignored.
     */
    public final void releaseTiles()
    {
        for( int i = 0; i < 10; ++i )
            tiles [52 + i] = null;

        System.gc();

        try
        {
            Thread.sleep( 100 );
        }
        catch( InterruptedException ignored )
        {
        }
    }

    /**
     * Any failed load jumps straight to the catch, so every slot after the failing image stays
     * null; tiles is allocated partway through and stays null if an earlier image fails.
     */
    public final void loadImages()
    {
        AppMain.checkpoint();

        sprites = new Image [74];
        fontImages = new Image [9];

        try
        {
            fontImages [0] = loadImage( "/p/fnt_a.png" );
            fontImages [1] = loadImage( "/p/fnt_b.png" );
            fontImages [2] = loadImage( "/p/fnt_n.png" );

            fontImages [3] = loadImage( "/p/fnta_a.png" );
            fontImages [4] = loadImage( "/p/fnta_b.png" );
            fontImages [5] = loadImage( "/p/fnta_n.png" );

            fontImages [6] = loadImage( "/p/fntb_a.png" );
            fontImages [7] = loadImage( "/p/fntb_b.png" );
            fontImages [8] = loadImage( "/p/fntb_n.png" );

            barLeft = loadImage( "/p/hbackl.png" );
            barMiddle = loadImage( "/p/hbackm.png" );
            barRight = loadImage( "/p/hbackr.png" );

            frameCornerTopLeft = loadImage( "/p/ul_21_10.png" );
            frameTopMiddle = loadImage( "/p/um_35_10.png" );
            frameCornerTopRight = loadImage( "/p/ur_21_10.png" );
			frameTopEdge = loadImage( "/p/up_1_10.png" );

            frameBottomLeft = loadImage( "/p/bl_10_17.png" );
            frameBottomRight = loadImage( "/p/br_10_17.png" );
            frameBottomEdge = loadImage( "/p/bt_1_17.png" );

            frameLeftEdge = loadImage( "/p/lt_5_1.png" );
            frameRightEdge = loadImage( "/p/rt_5_1.png" );
			background = loadImage( "/p/bg.png" );

            // 0 - Hero.
            for( int i = 0; i < 4; ++i )
                sprites [0 + i] = loadImage( "/p/hero" + ( i + 1 ) + ".png" );

			// 4 - Alive target.
			for( int i = 0; i < 5; ++i )
				sprites [4 + i] = loadImage( "/p/tn" + i + ".png" );

			// 9 - Dead target.
			for( int i = 5; i < 25; ++i )
				sprites [9 + i - 5] = loadImage( "/p/dw" + ( i / 5 ) + ( i % 5 ) + ".png" );

            AppMain.checkpoint();

			// Sprites 29-31 are the goblin frames that drawTypedSprite type 4 picks with 29 +
			// level.
			for( int i = 0; i < 3; ++i )
    			sprites [29 + i] = loadImage( "/p/r" + i + ".png" );

			// 32 - Goblin reflection.
            for( int i = 0; i < 3 * 5; ++i )
                sprites [32 + i] = loadImage( "/p/rg" + ( i % 5 ) + ( i / 5 ) + ".png" );

            // 47 - Monster with shield.
			for( int i = 0; i < 2; ++i )
				sprites [47 + i] = loadImage( "/p/sh" + i + ".png" );

            // 49 - Physical.
			for( int i = 0; i < 13; ++i )
				sprites [49 + i] = loadImage( "/p/b" + i + ".png" );

            // 62 - Magic.
			for( int i = 0; i < 8; ++i )
				sprites [62 + i] = loadImage( "/p/m" + i + ".png" );

            // 70 - Tiled group sprites.
			for( int i = 0; i < 4; ++i )
				sprites [70 + i] = loadImage( "/p/d0" + ( 12 + i ) + ".png" );

            AppMain.checkpoint();

            // Slots 36, 44 and 52-61 are not assigned below and stay null.
            tiles = new Image[62];

            // tiles[0] is the image drawSprite falls back to for null images and unmatched ids.
            tiles [0] = loadImage( "/p/und.png" );

            // tiles[1] is the health sheet of 30x22 cells, four per row; tiles[3] is a strip of
            // 18x20 flag cells.
            tiles [1] = loadImage( "/p/hp.png" );
            tiles [2] = loadImage( "/p/hpg.png" );
            tiles [3] = loadImage( "/p/fl.png" );

			for( int i = 0; i < 4; ++i )
    	        tiles [4 + i] = loadImage( "/p/tel" + i + ".png" );

			for( int i = 0; i < 4; ++i )
	            tiles [8 + i] = loadImage( "/p/tdw" + i + ".png" );

            AppMain.checkpoint();

            // Card sheet of 20x20 cells five per row, badge strip of 20x10 cells, and data sheet
            // of 20x20 cells four per row.
            tiles [12] = loadImage( "/p/tca.png" );
            tiles [13] = loadImage( "/p/ba.png" );
            tiles [14] = loadImage( "/p/hdat.png" );

			AppMain.checkpoint();

            // 15 and 16 serve drawShrine and drawShrineGlow; 21 and 22 are strips of 10x10 frames
            // for drawRod and drawRiver.
            tiles [15] = loadImage( "/p/shr.png" );
            tiles [16] = loadImage( "/p/shr1.png" );
            tiles [17] = loadImage( "/p/anim.png" );
            tiles [18] = loadImage( "/p/combo.png" );
            tiles [19] = loadImage( "/p/check0.png" );
            tiles [20] = loadImage( "/p/check1.png" );
            tiles [21] = loadImage( "/p/rod.png" );
            tiles [22] = loadImage( "/p/riv.png" );

			AppMain.checkpoint();

			// Frames 23-26 for drawTrack; 27-35 are cursor images for drawCursor and 37-40 effect
			// images for drawEffect.
			for( int i = 0; i < 4; ++i )
    	        tiles [23 + i] = loadImage( "/p/track0" + i + ".png" );

			for( int i = 0; i < 9; ++i )
    	        tiles [27 + i] = loadImage( "/p/_c" + i + ".png" );

            for( int i = 0; i < 4; ++i )
                tiles [37 + i] = loadImage( "/p/e" + i + ".png" );

            // Sheet of 10x10 marker cells four per row, cut by drawTargetMarker.
            tiles [41] = loadImage( "/p/tr.png" );

            AppMain.checkpoint();

            tiles [42] = loadImage( "/p/tec.png" );
            tiles [43] = loadImage( "/p/tdw.png" );

            AppMain.checkpoint();

			tiles [45] = loadImage( "/p/crno.png" );
			tiles [46] = loadImage( "/p/ok.png" );
			tiles [47] = loadImage( "/p/cl.png" );
			tiles [48] = loadImage( "/p/okp.png" );
            tiles [49] = loadImage( "/p/logo2.png" );

        	tiles [50] = loadImage( "/p/t1.png" );
	   	    tiles [51] = loadImage( "/p/t2.png" );

            releaseTiles();
        }
        catch( Exception exc )
        {
            // Reports the failure through AppMain; images loaded before the failure stay in place.
            AppMain.showError( null, "Cannot Load Graphics" );
        }

        AppMain.checkpoint();
    }

    /**
     * Picks one sprite from type, level and status bit 0, which selects the shown or active
     * variant; type 0 draws a block of repeated item sprites and type 2 draws a card icon instead.
     */
    public final void drawTypedSprite( int type, int level, int itemType, int status, Graphics gc, int x, int y )
    {
        int frame = 0;
        int rows, columns;

        switch( type )
        {
            case 0: // warrior

                // The block size grows with level * 4 + itemType; for level 5 and itemType 2 the
                // value is 22, giving 2 columns and 1 row.
                if( (level * 4) + itemType < 20 )
                {
                    columns = 1;
                    rows = 1;
                }
                else if( (level * 4) + itemType < 40 )
                {
                    columns = 2;
                    rows = 1;
                }
                else if( (level * 4) + itemType < 56 )
                {
                    columns = 3;
                    rows = 2;
                }
                else
                {
                    columns = 4;
                    rows = 3;
                }

                // Each copy is anchored bottom-right and shifted 10 px left per column and 10 px
                // up per row from (x + 2, y + 2).
                for( int j = 0; j < rows; j++ )
                for( int i = 0; i < columns; i++ )
                    gc.drawImage( sprites [ 70 + itemType ], x - ( i * 10 ) + 2, y - ( j * 10 ) + 2, Graphics.BOTTOM | Graphics.RIGHT );
                return;


            case 1: // target

                // With bit 0 clear every level shows sprite 4.
                if( (status & 1) != 0 )
                    frame = 4 + level;
                else
                    frame = 4;
                break;

            case 2: // card

                // Nothing is drawn when bit 0 is clear; the card is offset 15 px up and left.
                if( (status & 1) != 0 )
                    drawCardIcon( level, gc, x - 15, y - 15 );
                return;

            case 3: // destroyed target

                // Level is expected to be 5..24, matching the loader's loop variable; level 7
                // gives sprite 11.
                frame = 9 + level - 5;
                break;

            case 4: // goblin

                if( (status & 1) != 0 )
                    frame = 29 + level;
                else
                    return;
                break;

            case 5: // goblin reflection

                // With bit 0 clear the level is rounded down to the first frame of its group of
                // five: level 7 gives 32 + 5 = 37.
                if( (status & 1) != 0 )
                    frame = 32 + level;
                else
                    frame = 32 + ( ( level/5 ) * 5 );
                break;

            case 6: // monster with shield

                frame = 47 + level;
                break;

            case 7: // physical

                if( (status & 1) != 0 )
                    frame = 49 + level;
                else
                    return;
                break;

            case 9: // magic

                frame = 62 + level;
                break;

            default:
                return;
        }

        // Every case that breaks instead of returning draws here, anchored bottom-right 5 px past
        // (x, y).
        gc.drawImage( sprites [frame], x + 5, y + 5, Graphics.BOTTOM | Graphics.RIGHT );
    }

    public final void drawShrine( Graphics gc, int x, int y )
    {
        gc.drawImage( tiles [15], x, y, Graphics.TOP | Graphics.LEFT );
    }

    public final void drawShrineGlow( Graphics gc, int x, int y )
    {
        gc.drawImage( tiles [16], x, y, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * heroId is 1-based: hero 1 draws sprites[0].
     */
    public final void drawHero( int heroId, Graphics gc, int x, int y )
    {
        gc.drawImage( sprites [ 0 + heroId - 1 ], x, y, Graphics.HCENTER | Graphics.VCENTER );
    }

    /**
     * Values above 23 are reduced by 23 and then mapped to a 4-column grid: hp 30 becomes 7,
     * column 3 and row 1, so the sheet is drawn at x - 90, y - 22.
     */
    private void drawHealthIcon( int hp, Graphics gc, int x, int y )
    {
        int clipX, clipY, clipWidth, clipHeight;

        clipX = gc.getClipX();
        clipY = gc.getClipY();
        clipHeight = gc.getClipHeight();
        clipWidth = gc.getClipWidth();

        // clipRect intersects with the caller's clip, so the cell never draws outside it.
        gc.clipRect( x, y, 30, 22 );

        if( hp > 23 )
			hp -= 23;

        gc.drawImage( tiles [1], x - ( ( hp % 4 ) * 30 ), y - ( ( hp/4 ) * 22 ), Graphics.TOP | Graphics.LEFT );

        gc.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    /**
     * Ids under 25 pick one 20x20 cell in a 5x5 grid: card 12 is column 2, row 2, drawn from x -
     * 40, y - 40. From 25 on, id 27 shows row 2 at full width.
     */
    private void drawCardIcon( int card, Graphics gc, int x, int y )
    {
        int clipX, clipY, clipWidth, clipHeight;

        clipX = gc.getClipX();
        clipY = gc.getClipY();
        clipHeight = gc.getClipHeight();
        clipWidth = gc.getClipWidth();

        if( card < 25 )
        {
            gc.clipRect( x, y, 20, 20 );
            gc.drawImage( tiles [12], x - ( ( card % 5 ) * 20 ), y - ( ( card/5 ) * 20 ), Graphics.TOP | Graphics.LEFT );
        }
        else
        {
            // Cards from 25 on show a whole 100 pixel wide row.
            card -= 25;
            gc.clipRect( x, y, 100, 20 );
            gc.drawImage( tiles [12], x, y - ( (card % 5) * 20 ), Graphics.TOP | Graphics.LEFT );
        }

        gc.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    /**
     * Ids above 3 show cell 0; cells sit side by side, 20 px apart.
     */
    private void drawBadgeIcon( int badge, Graphics gc, int x, int y )
    {
        int clipX, clipY, clipWidth, clipHeight;

        clipX = gc.getClipX();
        clipY = gc.getClipY();
        clipHeight = gc.getClipHeight();
        clipWidth = gc.getClipWidth();

        gc.clipRect( x, y, 20, 10 );
        if( badge > 3 )
            badge = 0;
        gc.drawImage( tiles [13], x - ( badge * 20 ), y, Graphics.TOP | Graphics.LEFT );

        gc.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    /**
     * Eight cells in a 4x2 grid; data 5 is column 1, row 1, and ids above 7 show cell 0.
     */
    private void drawDataIcon( int data, Graphics gc, int x, int y )
    {
        int clipX, clipY, clipWidth, clipHeight;

        clipX = gc.getClipX();
        clipY = gc.getClipY();
        clipHeight = gc.getClipHeight();
        clipWidth = gc.getClipWidth();

        gc.clipRect( x, y, 20, 20 );
        if( data > 7 )
			data = 0;
        gc.drawImage( tiles [14], x - ( ( data%4 ) * 20 ) , y - ( ( data/4 ) * 20 ), Graphics.TOP | Graphics.LEFT );

        gc.setClip( clipX, clipY, clipWidth, clipHeight );
    }	
	
    /**
     * Flags sit in one row of 18 px cells; ids above 4 show flag 0.
     */
    private void drawFlagIcon( int langFlag, Graphics gc, int x, int y )
    {
        int clipX, clipY, clipWidth, clipHeight;

        clipX = gc.getClipX();
        clipY = gc.getClipY();
        clipHeight = gc.getClipHeight();
        clipWidth = gc.getClipWidth();

    	gc.clipRect( x, y, 18, 20 );
        if( langFlag > 4 )
            langFlag = 0;
        gc.drawImage( tiles [3], x - ( langFlag * 18 ), y, Graphics.TOP | Graphics.LEFT );

        gc.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    public final void drawEffect( int effectId, Graphics gc, int x, int y )
    {
        gc.drawImage( tiles [ 37 + effectId ], x, y, Graphics.HCENTER | Graphics.VCENTER );
    }

    public final void drawCursor( int cursorId, Graphics gc, int x, int y )
    {
        gc.drawImage( tiles [ 27 + cursorId ], x, y, Graphics.HCENTER | Graphics.VCENTER );
    }

    public final void drawTrack( int frameId, Graphics gc, int x, int y )
    {
        gc.drawImage( tiles [23 + frameId], x, y, Graphics.HCENTER | Graphics.VCENTER );
    }
	
    /**
     * Replaces the clip instead of intersecting it and leaves it set to the 10x10 cell on return;
     * drawRod and drawTargetMarker do the same.
     */
    public final void drawRiver( int frameId, Graphics gc, int x, int y )
    {
        gc.setClip( x, y, 10, 10 );
        gc.drawImage( tiles [22], x - ( frameId * 10 ), y, Graphics.TOP | Graphics.LEFT );
    }	

    public final void drawRod( int frame, Graphics gc, int x, int y )
    {
        gc.setClip( x, y, 10, 10 );
        gc.drawImage( tiles [21], x - ( frame * 10 ), y, Graphics.TOP | Graphics.LEFT );
    }
	
    /**
     * direction picks a 10x10 cell in a 4-column grid, and each bit of edges adds a dotted grey
     * line of five pixels: bit 1 left column, bit 2 top row, bit 4 column x + 9, bit 8 row y + 9.
     */
    public final void drawTargetMarker( int direction, int edges, Graphics gc, int x, int y )
    {
        gc.setClip( x, y, 10, 10 );
        gc.drawImage( tiles [41], x - ( ( direction % 4 ) * 10 ), y - ( ( direction / 4 ) * 10 ), Graphics.TOP | Graphics.LEFT );

        // Widened to 12x12 around the cell so the dots at x + 10 and y + 10 still show.
        gc.setClip( x - 1, y - 1, 12, 12 );

        gc.setColor( 128, 128, 128 );

		if( ( edges & 1 ) != 0 )
		{
			gc.fillRect( x, y+10, 1, 1 );
			gc.fillRect( x, y+9, 1, 1 );
			gc.fillRect( x, y+7, 1, 1 );
			gc.fillRect( x, y+4, 1, 1 );
			gc.fillRect( x, y+1, 1, 1 );
		}

		if( ( edges & 2 ) != 0 )
		{
			gc.fillRect( x+10, y, 1, 1 );
			gc.fillRect( x+9, y, 1, 1 );
			gc.fillRect( x+7, y, 1, 1 );
			gc.fillRect( x+4, y, 1, 1 );
			gc.fillRect( x+1, y, 1, 1 );
		}

		if( ( edges & 4 ) != 0 )
		{
			gc.fillRect( x+9, y+8, 1, 1 );
			gc.fillRect( x+9, y+6, 1, 1 );
			gc.fillRect( x+9, y+5, 1, 1 );
			gc.fillRect( x+9, y+3, 1, 1 );
			gc.fillRect( x+9, y+2, 1, 1 );
		}

		if( ( edges & 8 ) != 0 )
		{
			gc.fillRect( x+8, y+9, 1, 1 );
			gc.fillRect( x+6, y+9, 1, 1 );
			gc.fillRect( x+5, y+9, 1, 1 );
			gc.fillRect( x+3, y+9, 1, 1 );
			gc.fillRect( x+2, y+9, 1, 1 );
		}
    }

    /**
     * Four bands of four levels: 0-3 get texts[15], and 12 and up get texts[18]; negative levels
     * fall in the first band.
     */
    public static String levelLabel( int level )
    {
        String result;

        if( level < 4 ) result = AppMain.texts [15];
        else if( level < 8 ) result = AppMain.texts [16];
        else if( level < 12 ) result = AppMain.texts [17];
		else result = AppMain.texts [18];

        return result;
    }

    /**
     * Fits (x2 - x1) / lw - 2 middle pieces between the ends, each lw apart: x1 = 0, x2 = 50, lw =
     * 10 gives middles at 10, 20 and 30 and the right end at 40. A span under 2 * lw draws no
     * middle piece, and the right end sits at x1 + lw.
     */
    public final void drawBar( Graphics gc, int x1, int x2, int y, int lw )
    {
        int segments = ( x2 - x1 ) / lw;

        segments -= 2;

        gc.drawImage( barLeft, x1, y, Graphics.TOP | Graphics.LEFT );

        for( ; segments > 0; --segments )
        {
            x1 += lw;

            gc.drawImage( barMiddle, x1, y, Graphics.TOP | Graphics.LEFT );
        }

        x1 += lw;

        gc.drawImage( barRight, x1, y, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Code ranges are tested first, so they win over any ASCII range they overlap; '!' to '?' map
     * to 0..30, capitals from 32, lower case from 64, and anything else to 93. When imageId is
     * set, punctuation comes back negated minus one ('#' gives -3) so drawTextInternal can tell it
     * uses sheet style 2.
     */
    private static int charToGlyph( char ch, boolean imageId )
    {
        int result;

        if( ch >= codeStart && ch <= codeEnd )
        {
            result = ch - codeStart + 0 + 100;
        }
        else if( ch >= codeSecondStart && ch <= codeSecondEnd )
        {
            result = ch - codeSecondStart + 40 + 100;
        }
        else if( ch >= '!' && ch <= '?' )
        {
            if( imageId )
            {
                result = -( ch - '!' + 0 ) - 1;
            }
            else
            {
                result = ch - '!' + 0;
            }
        }
        else if( ch >= 'A' && ch <= 'Z' )
        {
            result = ch - 'A' + 32;
        }
        else if( ch >= 'a' && ch <= 'z' )
        {
            result = ch - 'a' + 64;
        }
        else
        {
            result = 93;
        }

        return result;
    }

	/**
	 * Walks the text with a pen at (textWidth, textHeight); colour codes switch sheets, spaces and
	 * glyphs advance the pen, and each newline moves it down 10 px and back to x.
	 */
	private static void drawTextInternal( boolean wideMode, String text, Graphics gc, int x, int y, int color )
    {
        if( text == null ) return;

        int clipX, clipY, clipWidth, clipHeight;
        int clipRight, clipBottom;

        {
            clipX = gc.getClipX();
            clipY = gc.getClipY();
            clipHeight = gc.getClipHeight();
            clipWidth = gc.getClipWidth();

            clipRight = clipX + clipWidth;
            clipBottom = clipY + clipHeight;
        }

        int textWidth = x;
        // Never updated, so code 4 or codeMarker + 3 always returns to the colour passed in, not
        // to the one used just before.
        int lastColor = color;

        int textHeight = y;

        int textLength = text.length();

        for (int i = 0; i < textLength; ++i)
        {
            char ch = text.charAt(i);

            if (ch < 5 && ch > 0)
            {
                color = ch - 1;

                if (color == 3)
                	color = lastColor;
            }
            else if (ch <= codeMarker + 3 && ch >= codeMarker)
            {
                color = ch - codeMarker;

                if (color == 3)
                	color = lastColor;
            }
            else if (ch == ' ')
            {
                // In wide mode every character advances a fixed 7 px, spaces included.
                textWidth += wideMode ? 7 : 4;
            }
            else if( ch == '\n' )
            {
                textWidth = x;
                textHeight += 10;
                // Stops once a line starts below the clip, since later lines would not show.
                if( textHeight > clipBottom )
                    break;
            }
            else if( ch == '\r' )
            {
                // Carriage returns are skipped.
            }
            else
            {
                int w, l, glyphId;

                int fontStyle;

                if( ( glyphId = charToGlyph( ch, true ) ) < 0 )
                {
                    // Undoes the negation from charToGlyph: -3 gives glyph 2 in style 2.
                    glyphId = -glyphId - 1;
                    fontStyle = 2;
                }
                else if( glyphId > 99 )
                {
                    glyphId -= 100;
                    fontStyle = 1;
                } else {
                	fontStyle = 0;
                }
                
                if (fontStyle != 1) {
                	l = glyphLeft[glyphId];
                    w = glyphWidths[glyphId];
                } else {
                	l = glyphLeftWide[glyphId];
                    w = glyphWidthsWide[glyphId];
                }

                // Skips glyphs wholly left or right of the clip or above its top, but still
                // advances the pen.
                if( ( textWidth <= clipRight && ( textWidth + w ) >= clipX ) && ( textHeight + 7 ) >= clipY )
                {
                    // The previous glyph narrowed the clip, so the saved clip is restored before
                    // cutting the next 7 px high glyph box.
                    gc.setClip( clipX, clipY, clipWidth, clipHeight );
                    gc.clipRect( textWidth, textHeight, w, 7 );

                    gc.drawImage( fontImages [ color * 3 + fontStyle ], textWidth - l, textHeight, Graphics.TOP | Graphics.LEFT );
                }

                if (wideMode)
                	textWidth += 7;
                else 
                	textWidth += w;
            }
        }

        gc.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    public static void drawText( StringBuffer sb, Graphics gc, int x, int y, int color )
    {
        drawTextInternal( false, sb.toString(), gc, x, y, color );
    }

    public static void drawText( String text, Graphics gc, int x, int y, int color )
    {
        drawTextInternal( false, text, gc, x, y, color );
    }

    /**
     * Uses the same glyph tables as drawing, but spaces always count 4 px and glyphs their table
     * width even in wide mode, so its result can differ from what wide drawing covers; a null text
     * throws NullPointerException.
     */
    public static int measureTextInternal( boolean wideMode, String text ) 
    {
        int textWidth, maxWidth;
        textWidth = maxWidth = 0;
        int textLength = text.length();

        for( int i = 0; i < textLength; ++i )
        {
            char ch = text.charAt( i );

            if( ( ch < 5 && ch > 0 ) || ( ch <= codeMarker + 3 && ch >= codeMarker ) )
                continue;

            if( ch == ' ' ) textWidth += 4;
            else if( ch == '\n' )
            {
                if( textWidth > maxWidth )
                    maxWidth = textWidth;

                textWidth = 0;
            }
            else if( ch == '\r' )
            {
                // Carriage returns are skipped.
            }
            else
            {
                // With imageId false, punctuation maps directly to 0..30 in the narrow table.
                int glyphId = charToGlyph( ch, false );

                if ( glyphId < 100 ) {
                	textWidth += glyphWidths[ glyphId ];
                } else {
                	textWidth += glyphWidthsWide[ glyphId - 100 ];
                }
            }
        }
		
		// Wide mode returns only the last line's width, not the widest.
		if (wideMode) {
			return textWidth;
		}

        // The last line has no trailing newline, so it is compared here: "ab\nc" returns the wider
        // of the two lines.
        if( textWidth > maxWidth )
            maxWidth = textWidth;

        return maxWidth;
    }

    public static int measureText( StringBuffer sb )
    {
		return measureTextInternal( false, sb.toString() );
    }

    public static int measureText( String s )
    {
		return measureTextInternal( false, s );
    }
	
	/**
	 * 7 px for the first line plus 10 per newline, matching drawTextInternal's glyph height and
	 * line step: "a\nb" gives 17.
	 */
	public static int measureHeight( StringBuffer sb ) 
	{
        int textHeight = 7;
        int textLength = sb.length();

        for( int i = 0; i < textLength; ++i )
        {
            char ch = sb.charAt( i );

			if( ch == '\n' )
				textHeight += 10;
		}
		
		return textHeight;
	}
	
	public static int measureHeight( String s ) 
	{
        int textHeight = 7;
        int textLength = s.length();

        for( int i = 0; i < textLength; ++i )
        {
            char ch = s.charAt( i );

			if( ch == '\n' )
				textHeight += 10;
		}
		
		return textHeight;
	}
	
    /**
     * Returns a new mutable image; its background is tiled in 16x16 steps, and the edges and
     * corners are drawn over it.
     */
    public final Image createFrameImage( int width, int height )
    {
        Image image = Image.createImage( width, height );
        Graphics g = image.getGraphics();

        final int textureWidth = 16;
        final int textureHeight = 16;

        int startX, endX, startY, endY;

        // Tile the background texture over the whole image.
        {
            startX = startY = 0;
            // Rounds up so a partial tile covers the remainder: width 40 needs 3 columns.
            endX = ( width + ( textureWidth - 1 ) ) / ( textureWidth );
            endY = ( height + ( textureHeight - 1 ) ) / ( textureHeight );
        }

        for( int y = startY; y < endY; ++y )
        for( int x = startX; x < endX; ++x )
            g.drawImage( background, x * textureWidth, y * textureHeight, Graphics.TOP | Graphics.LEFT );

        // Place the top edge as many times as needed.
        for( int i = width - 21; i >= 21; --i )
            g.drawImage( frameTopEdge, i, 0, Graphics.TOP | Graphics.LEFT );

        // Edge pieces are stamped once per pixel between the corner areas; the corners are drawn
        // last and cover the edge ends.
        for( int i = width - 10; i >= 10; --i )
            g.drawImage( frameBottomEdge, i, height, Graphics.BOTTOM | Graphics.LEFT );

        for( int i = height - 17; i >= 10; --i )
        {
            g.drawImage( frameLeftEdge, 0, i, Graphics.TOP | Graphics.LEFT );
            g.drawImage( frameRightEdge, width, i, Graphics.TOP | Graphics.RIGHT );
        }

        g.drawImage( frameCornerTopLeft, 0, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( frameCornerTopRight, width, 0, Graphics.TOP | Graphics.RIGHT );

        // The top middle piece is drawn only on frames wider than 40 px, centred at width / 2.
        if( width > 40 )
            g.drawImage( frameTopMiddle, width >> 1, 0, Graphics.TOP | Graphics.HCENTER );

        g.drawImage( frameBottomLeft, 0, height, Graphics.BOTTOM | Graphics.LEFT );
        g.drawImage( frameBottomRight, width, height, Graphics.BOTTOM | Graphics.RIGHT );

		g = null;

		return image;
	}

    /**
     * Integer division truncates toward zero, so ids -1000 to -1999 fall in group -1000 and ids
     * -999 to 999 use the default; the sizes match the icon cells the helpers clip to, e.g. -1012
     * gives 30.
     */
    public static int getGroupWidth( int spriteId )
    {
		switch( ( spriteId / 1000 ) * 1000 )
		{
			case -1000:
				return 30;
				
			case -2000:
			case -3000:
			case -4000:
				return 20;

			case -5000:
				return 18;
				
			default:
				return 10;
		}
	}

    public static int getGroupHeight(int spriteId)
    {
		// Same grouping as getGroupWidth; group -3000 is the 10 px tall badge strip.
		switch( ( spriteId / 1000 ) * 1000 )
		{
			case -1000:
				return 22;

			case -2000:
			case -4000:
			case -5000:
				return 20;
				
			case -3000:
				return 10;

			default:
				return 10;
		}
	}

    /**
     * -10000 returns the UI cursor, -1 to -61 return tiles, and other negatives return null;
     * non-negative ids index sprites directly.
     */
    public final Image getSprite( int spriteId ) 
    {
        final Image result;
        
        if( spriteId < 0 )
        {
            if( spriteId == -10000 )
                result = AppMain.ui.cursor;
            else if( spriteId > -1000 )
                result = tiles[-spriteId];
            else
                result = null;
        }
        else
        {
            result = sprites[spriteId];
        }
        
        return result;
    }

	public final void drawSprite( int spriteId, Graphics g, int x, int y ) {
	    Image image;

	    // Ids inside -61..73 index the arrays directly; anything else is decoded by its thousand
	    // group, and the remainder picks a cell, e.g. -2012 draws card 12.
	    if( spriteId >= 74 || spriteId <= -62 ) {
	        switch( ( spriteId / 1000 ) * 1000 ) {
				case -1000:
					drawHealthIcon( -spriteId - 1000, g, x, y );
					return;

				case -2000:
					drawCardIcon( -spriteId - 2000, g, x, y );
					return;

				case -3000:
					drawBadgeIcon( -spriteId - 3000, g, x, y );
					return;

				case -4000:
					drawDataIcon( -spriteId - 4000, g, x, y );
					return;

				case -5000:
					drawFlagIcon( -spriteId - 5000, g, x, y );
					return;

				case -6000:
				{
					int clipX, clipY, clipHeight, clipWidth;

					clipX = g.getClipX();
					clipY = g.getClipY();
					clipHeight = g.getClipHeight();
					clipWidth = g.getClipWidth();

					// drawTargetMarker replaces the clip, so the caller's clip is saved and
					// restored around it.
					drawTargetMarker( -spriteId - 6000, 0, g, x, y );

					g.setClip( clipX, clipY, clipWidth, clipHeight );
				    return;
				}

	            case -10000:
	                image = AppMain.ui.cursor;
	                break;
	                
	            default:
	                // Ids from 74 to 999 and from -62 to -999 fall in group 0 and draw tiles[0].
	                image = tiles[0];
	                break;
			}
		}else{
	        if( spriteId < 0 )
	            image = tiles[ -spriteId ];
	        else
	            image = sprites[ spriteId ];
		}

	    if( image == null )
	        image = tiles[0];

	    g.drawImage( image, x, y, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Treats the image as a horizontal strip of frameCount equal frames; a frameCount of zero
	 * throws ArithmeticException.
	 */
	public final void drawFrameSprite( int spriteId, int frame, int frameCount, Graphics g, int x, int y ) {

	    Image image;
		if( spriteId < 0 ) {
			image = tiles[ -spriteId ];
		} else {
			image = sprites[ spriteId ];
		}

		int clipX, clipY, clipHeight, clipWidth;

		clipX = g.getClipX();
		clipY = g.getClipY();
		clipHeight = g.getClipHeight();
		clipWidth = g.getClipWidth();

		// A 40 px strip with frameCount 4 gives 10 px frames, so frame 2 is drawn from x - 20.
		int frameWidth = image.getWidth() / frameCount;

		g.clipRect( x, y, frameWidth, image.getHeight() );
		g.drawImage( image, ( x - ( frameWidth * frame ) ), y, Graphics.TOP | Graphics.LEFT );

		g.setClip( clipX, clipY, clipWidth, clipHeight );

		return;
	}
}
