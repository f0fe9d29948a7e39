package unnamed;

/**
 * A mutable triple of row, column and value, with a dialog that edits
 * it ({@link #runDialog}) and a swap that may split the column amounts
 * between two instances ({@link #swapWith}).
 */
public final class Tile {
   /** Index into {@code Game.seedState.gameMode}. */
   public int row;
   /** Amount held; zero or less counts as empty. */
   public int col;
   /** Value changed from the dialog. */
   public int value;

   public Tile(int row, int col, int value) {
      this.row = row;
      this.col = col;
      this.value = value;
   }

   /**
    * Swap this tile with another.  When either side is empty, or both
    * share a row, a {@link RangeEditor} lets the player split the two
    * amounts instead.
    *
    * @param other the tile to swap with
    */
   public final void swapWith(Tile other) {
      // Nothing happens when both tiles are empty; otherwise exactly one of the four modes below
      // is chosen.
      if (this.col > 0 || other.col > 0) {
         int mode;
         // An empty tile first takes the other tile's row and value, then receives part of its
         // amount through the editor.
         if (this.col <= 0) {
            mode = 2;
         } else if (other.col <= 0) {
            mode = 3;
         } else if (this.row == other.row) {
            mode = 4;
         } else {
            mode = 1;
         }

         // Mode 1 is a plain full swap of all three fields and opens no dialog.
         switch(mode) {
         case 1: {
            int otherRow = other.row;
            int otherCol = other.col;
            int otherValue = other.value;
            other.row = this.row;
            other.col = this.col;
            other.value = this.value;
            this.row = otherRow;
            this.col = otherCol;
            this.value = otherValue;
            break;
         }
         case 2: {
            // The non-empty side is field 0 with minimum 0, so a split may leave either tile empty
            // again, e.g. amounts 10 and 0 split as 4 and 6.
            RangeEditor editor = new RangeEditor(-2000 - other.row, other.col, 0, this.col, 0, Game.strings[502]);
            editor.open();
            // These assignments run after the modal editor returns, so they use the amounts the
            // player chose.
            this.row = other.row;
            other.col = editor.values[0];
            this.col = editor.values[1];
            this.value = other.value;
            break;
         }
         case 3: {
            RangeEditor editor = new RangeEditor(-2000 - this.row, this.col, 0, other.col, 0, Game.strings[502]);
            editor.open();
            other.row = this.row;
            this.col = editor.values[0];
            other.col = editor.values[1];
            other.value = this.value;
            break;
         }
         case 4: {
            RangeEditor editor = new RangeEditor(-2000 - this.row, this.col, 0, other.col, 0, Game.strings[502]);
            editor.open();
            this.col = editor.values[0];
            other.col = editor.values[1];
            break;
         }
         default:
            break;
         }
      }

   }

   /**
    * Show the dialog for this tile, or message 503 when it is empty.
    * Choice 7 picks a new value, 8 clears the tile and 5 closes the
    * dialog.
    *
    * @param hero  the hero passed to the ability summary
    * @param area  passed on when picking a new value
    * @param force enables the value and clear buttons
    */
   public final void runDialog(Hero hero, int area, boolean force) {
      // An empty tile never reads gameMode, so a row left at 0 by clearing is not used here.
      if (this.col <= 0) {
         Game.showMessageId(503);
      } else {
         TextLabel[] labels;
         (labels = new TextLabel[5])[0] = new TextLabel(5, 27, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
         labels[1] = new TextLabel(5, 34, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
         labels[2] = new TextLabel(5, 41, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
         labels[3] = new TextLabel(5, 48, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
         labels[4] = new TextLabel(5, 55, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
         Ability ability;
         ability = Game.seedState.gameMode[this.row];
         ability.buildSummary(hero, labels);
         // Index 6 sits on the same row as 7 and is shifted down 7 pixels; slot order sets the
         // menu's item indices that the choice numbers below refer to.
         Item[] items = new Item[11];
         items[0] = labels[0];
         items[1] = labels[1];
         items[2] = labels[2];
         items[3] = labels[3];
         items[4] = labels[4];
         items[6] = new AnimatedImageBox(2, 65, -1, -1, -24, 7, false, (StringBuffer)null);
         items[6].offsetY = 7;
         items[7] = new TextLabel(14, 67, -1, 7, force, new StringBuffer(Game.strings[504]), new StringBuffer(Game.strings[505]));
         items[5] = new TextLabel(10, 79, -1, 7, true, new StringBuffer(Game.strings[4]), new StringBuffer(Game.strings[7]));
         items[8] = new TextLabel(30, 79, -1, 7, force, new StringBuffer(Game.strings[506]), new StringBuffer(Game.strings[507]));
         items[9] = new ImageItem2(5, 5, -1, -1, -2000 - this.row, 0, (StringBuffer)null);
         items[10] = new ImageItem2(30, 0, -1, -1, -10000 - (this.row - 5), 0, (StringBuffer)null);
         MenuPanel menu = new MenuPanel().configure(-1, -1, -2, -2, items);
         menu.text = Game.strings[399];
         // Item 5 is the close button, so the menu starts with it selected.
         menu.defaultIndex = 5;
         int choice;
         do {
            // Picking a value keeps the dialog open; only choice 5 (close) or 8 (clear) leaves the
            // loop.
            if ((choice = menu.run()) == 7) {
               this.value = ValuePicker.pick(this.value, area, force);
            }
         } while(choice != 5 && choice != 8);

         // Clearing zeroes all three fields, which makes the tile count as empty.
         if (choice == 8) {
            this.row = 0;
            this.col = 0;
            this.value = 0;
         }

      }
   }
}
