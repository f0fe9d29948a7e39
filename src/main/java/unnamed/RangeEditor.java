package unnamed;

import game.azvs;

/**
 * Two-field range editor: splits a combined amount between two values,
 * each kept at or above its own minimum; changing one value moves the
 * other by the opposite amount.
 */
public final class RangeEditor implements KeyHandler {
   private int[] limits;
   public int[] values;
   private String title;
   private int base;
   private MenuPanel form;
   private TextLabel[] fields;
   private int returnMenu;

   {
      this.form = null;
      this.fields = null;
   }

   /**
    * @param base icon id shown above both fields.
    * @param value0 initial value of field 0.
    * @param min0 minimum of field 0.
    * @param value1 initial value of field 1.
    * @param min1 minimum of field 1.
    * @param title title string.
    */
   public RangeEditor(int base, int value0, int min0, int value1, int min1, String title) {
      this.base = base;
      this.title = title;
      this.limits = new int[2];
      this.limits[0] = min0;
      this.limits[1] = min1;
      this.values = new int[2];
      this.values[0] = value0;
      this.values[1] = value1;
   }

   /**
    * Change the focused field by a step, a large jump or an entered
    * number, move the other field the opposite way and keep both at
    * their minimums.  {@code #} returns {@code 2}.
    */
   public final int handleKey(int key) {
      // Menu item 1 is the first field's icon position, so focus there edits field 0 and anywhere
      // else edits field 1.
      int index = this.form.selected == 1 ? 0 : 1;
      int delta = 0;
      switch(key) {
      case 8:
         int entered;
         // The upper bound is the total minus the other field's minimum, so the entry never pushes
         // the other field below its minimum.
         delta = (entered = Game.inputNumber(this.values[index], this.limits[index], this.values[0] + this.values[1] - this.limits[1 - index])) - this.values[index];
         break;
      case 35:
         return 2;
      case 49:
         delta = -1;
         break;
      case 51:
         delta = 1;
         break;
      case 55:
         // A jump of 10000000 is brought back by the minimum checks below, which moves all of the
         // spare amount to one side.
         delta = -10000000;
         break;
      case 57:
         delta = 10000000;
         break;
      default:
         break;
      }

      this.values[index] += delta;
      this.values[1 - index] -= delta;
      // Field 1 is repaired first, then field 0; when the total is below the sum of both minimums,
      // field 0 wins and field 1 may stay short.
      if (this.values[1] < this.limits[1]) {
         int shortfall = this.limits[1] - this.values[1];
         this.values[1] += shortfall;
         this.values[0] -= shortfall;
      }

      if (this.values[0] < this.limits[0]) {
         int shortfall = this.limits[0] - this.values[0];
         this.values[0] += shortfall;
         this.values[1] -= shortfall;
      }

      this.fields[0].content = new StringBuffer().append(this.values[0]);
      this.fields[1].content = new StringBuffer().append(this.values[1]);
      return 1;
   }

   /** Modal entry point: runs the dialog, then signals the midlet's menu lock. */
   public final void open() {
      StringBuffer hint = new StringBuffer(Game.strings[562]);
      Item[] items;
      (items = new Item[6])[0] = new TextItem(2, 2, -1, -1, this.title);
      // The title height sets the icon row, and the icon height sets the field row below it.
      int rowY = 2 + (GameGraphics.measureHeightString(this.title) + 2);
      items[1] = new ImageItem2(2, rowY, -1, -1, this.base, 0, (StringBuffer)null);
      items[2] = new ImageItem2(52, rowY, -1, -1, this.base, 0, (StringBuffer)null);
      rowY += Game.imageLoader.getIconHeight(this.base) + 2;
      this.fields = new TextLabel[2];
      this.fields[0] = new TextLabel(2, rowY, 25, 7, true, new StringBuffer().append(this.values[0]), hint);
      ((Item)this.fields[0]).listener = this;
      items[3] = this.fields[0];
      this.fields[1] = new TextLabel(52, rowY, 25, 7, true, new StringBuffer().append(this.values[1]), hint);
      ((Item)this.fields[1]).listener = this;
      items[4] = this.fields[1];
      items[5] = new ImageItem2(30, rowY += 10, -1, -1, -37, 3, new StringBuffer(Game.strings[7]));
      this.form = new MenuPanel().configure(-1, -1, -2, -2, items);
      this.form.text = Game.strings[398];
      this.form.run();
      // CallMenu is notified while its lock is held; GoMenu is set to returnMenu, which this class
      // never assigns, so it stays 0.
      synchronized(azvs.CallMenu) {
         Game.midlet.GoMenu = this.returnMenu;
         azvs.CallMenu.notifyAll();
      }

      this.form = null;
      this.fields = null;
   }
}
