package unnamed;

/**
 * Dialog for choosing a count for an ability: the count is limited by
 * {@code max} and by two budgets, and a summary line shows how much of
 * each budget the current count uses.
 */
public final class ValueEditor implements KeyHandler {
   private int maxHeight;
   private int max;
   private int maxWidth;
   private Ability menu;
   private int menuIndex;
   public int itemWidth;
   public int itemHeight;
   public int count;
   private MenuPanel popup;
   private TextLabel countItem;
   private TextLabel sumItem;

   {
      this.popup = null;
      this.countItem = null;
      this.sumItem = null;
   }

   /**
    * @param menuIndex index into {@code Game.seedState.gameMode}.
    * @param max highest count allowed.
    * @param maxHeight budget for {@code count * itemWidth}.
    * @param maxWidth budget for {@code count * itemHeight}; above 999999 it is not shown.
    * @param normalRate false doubles {@code itemWidth}.
    */
   public ValueEditor(int menuIndex, int max, int maxHeight, int maxWidth, boolean normalRate) {
      this.menuIndex = menuIndex;
      this.menu = Game.seedState.gameMode[this.menuIndex];
      // itemWidth is the per-unit cost charged against maxHeight, and itemHeight the one charged
      // against maxWidth.
      this.itemWidth = this.menu.stats.values[10];
      if (!normalRate) {
         this.itemWidth *= 2;
      }

      this.maxWidth = maxWidth;
      this.itemHeight = this.menu.getCost();
      this.max = max;
      this.count = 0;
      this.maxHeight = maxHeight;
   }

   /**
    * Keys 49 and 51 step the count, 55 and 57 jump to zero or max,
    * 8 asks for a number, and 35 resets the count and returns 2.  The
    * count is then clamped and the summary refreshed.
    */
   public final int handleKey(int key) {
      // delta is subtracted from count, so 49 (delta 1) lowers it and 51 raises it; 55 goes to
      // zero and 57 to max.
      int delta = 0;
      if (key == 35) {
         this.count = 0;
         // Key 35 returns before the summary is refreshed, so the labels keep their old text.
         return 2;
      } else {
         if (key == 49) {
            delta = 1;
         }

         if (key == 51) {
            delta = -1;
         }

         if (key == 55) {
            delta = this.count;
         }

         if (key == 57) {
            delta = this.count - this.max;
         }

         if (key == 8) {
            // The entered number is turned into a delta, so it goes through the same clamping as
            // the other keys.
            int entered = Game.inputNumber(this.count, 0, this.max);
            delta = this.count - entered;
         }

         this.count -= delta;
         if (this.count < 0) {
            this.count = 0;
         }

         if (this.count > this.max) {
            this.count = this.max;
         }

         // The budget checks come after the max clamp and can only lower the count, e.g. cost 30
         // with budget 100 limits it to 3. A cost of 0 gets past this check because 0 is never
         // above the budget, and a positive cost never divides by zero.
         if (this.count * this.itemHeight > this.maxWidth) {
            this.count = this.maxWidth / this.itemHeight;
         }

         if (this.count * this.itemWidth > this.maxHeight) {
            this.count = this.maxHeight / this.itemWidth;
         }

         // The 999999 threshold hides the second budget; show uses the same check, so both
         // summaries match.
         if (this.maxWidth <= 999999) {
            this.sumItem.content = Game.format(Game.strings[496], new int[]{this.count * this.itemWidth, this.maxHeight, this.count * this.itemHeight, this.maxWidth});
         } else {
            this.sumItem.content = Game.format(Game.strings[497], new int[]{this.count * this.itemWidth, this.maxHeight});
         }

         // handleKey writes to countItem and sumItem, which exist only while show runs.
         this.countItem.content = new StringBuffer().append(this.count);
         return 1;
      }
   }

   /**
    * Modal entry point: builds and runs the dialog.
    *
    * @param editable whether the count field is enabled
    */
   public final void show(boolean editable) {
      TextLabel[] summary = new TextLabel[5];
      summary[0] = new TextLabel(35, 2, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
      summary[1] = new TextLabel(35, 9, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
      summary[2] = new TextLabel(35, 16, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
      summary[3] = new TextLabel(35, 23, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
      summary[4] = new TextLabel(35, 30, 130, 7, false, (StringBuffer)null, (StringBuffer)null);
      Ability ability;
      (ability = Game.seedState.gameMode[this.menuIndex]).buildSummary((Hero)null, summary);
      Item[] items;
      (items = new Item[12])[0] = new TextItem(2, 2, -1, -1, 498);
      items[1] = new ImageItem2(2, 12, -1, -1, -2000 - this.menuIndex, 0, (StringBuffer)null);
      if (this.maxWidth <= 999999) {
         items[2] = new TextItem(2, 40, -1, -1, Game.format(Game.strings[499], new int[]{this.itemWidth, this.itemHeight}).toString());
      } else {
         items[2] = new TextItem(2, 40, -1, -1, (new StringBuffer(Game.strings[500])).append(this.itemWidth).toString());
      }

      items[3] = new TextItem(2, 50, 25, 7, (new StringBuffer(Game.strings[501])).append(this.max).toString());
      // The count field is the only item with this editor as listener; its keys reach handleKey.
      this.countItem = new TextLabel(2, 60, 25, 7, editable, new StringBuffer().append(this.count), new StringBuffer(Game.strings[495]));
      ((Item)this.countItem).listener = this;
      items[4] = this.countItem;
      if (this.maxWidth <= 999999) {
         this.sumItem = new TextLabel(30, 60, -1, -1, false, Game.format(Game.strings[496], new int[]{0, this.maxHeight, 0, this.maxWidth}), (StringBuffer)null);
      } else {
         this.sumItem = new TextLabel(30, 60, -1, -1, false, Game.format(Game.strings[497], new int[]{0, this.maxHeight}), (StringBuffer)null);
      }

      items[5] = this.sumItem;
      items[6] = new TextLabel(2, 70, -1, 7, true, new StringBuffer(Game.strings[4]), new StringBuffer(Game.strings[7]));
      items[7] = summary[0];
      items[8] = summary[1];
      items[9] = summary[2];
      items[10] = summary[3];
      items[11] = summary[4];
      this.popup = new MenuPanel().configure(-1, -1, -2, -2, items);
      this.popup.text = Game.strings[383];
      this.popup.run();
      // The references are released after the modal run, so a later handleKey call would fail with
      // a null pointer.
      this.popup = null;
      this.countItem = null;
      this.sumItem = null;
   }
}
