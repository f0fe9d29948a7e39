package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An {@link Item} wrapping an editable text.  Flag bit 1 masks the
 * text, bit 2 pads an empty text with spaces, and bit 4 edits through
 * {@link Game#inputTextBox} instead of {@link Game#inputText}.  The
 * item is its own {@link #listener}; key {@code 8} opens the editor.
 */
public final class TextField2 extends Item implements KeyHandler {
   public StringBuffer text;
   public StringBuffer hint;
   public int flags;
   public int inputMode;

   {
      this.text = null;
      this.hint = null;
   }

   /**
    * @param x box x; negative gives the position of the right edge.
    * @param y box y
    * @param w box width; -1 sizes it from {@code caption}.
    * @param h box height; -1 sizes it from {@code caption}.
    * @param inputMode input mode passed to the editor.
    * @param dirty initial dirty flag.
    * @param flags display and edit flags.
    * @param caption the edited text.
    * @param hint the value returned by {@link #getValue}.
    */
   public TextField2(int x, int y, int w, int h, int inputMode, boolean dirty, int flags, StringBuffer caption, StringBuffer hint) {
      super(x, y, w, h);
      super.listener = this;
      this.text = caption;
      this.hint = hint;
      // The size is measured from the caption, with 2 added for the frame, before a negative x is
      // turned into a left edge.
      if (super.width == -1) {
         super.width = GameGraphics.measureText(this.text) + 2;
      }

      if (super.height == -1) {
         super.height = GameGraphics.measureHeight(this.text) + 2;
      }

      if (super.x < 0) {
         super.x = -super.x - super.width;
      }

      super.dirty = dirty;
      this.flags = flags;
      super.focusable = true;
      this.inputMode = inputMode;
   }

   /** Paint the box and the text inside it. */
   public final void paint(int dx, int dy, Graphics g, boolean selected, boolean active) {
      StringBuffer shown;
      // When masked, the display always shows eight asterisks, whatever the length of the text.
      if ((this.flags & 1) != 0) {
         shown = new StringBuffer("********");
      } else {
         shown = this.text;
         // Bit 2 keeps an empty field a visible size.
         if ((this.flags & 2) != 0 && this.text.length() == 0) {
            shown = new StringBuffer("        ");
         }
      }

      int mode;
      // A dirty field is re-measured on every paint so it follows its text; both branches of the
      // active test give 0.
      if (super.dirty) {
         mode = active ? 0 : 0;
         super.width = GameGraphics.measureText(shown) + 2;
      } else {
         mode = 1;
      }

      g.setStrokeStyle(0);
      g.setColor(8421376);
      g.drawRect(dx + super.x, dy + super.y, super.width - 1, super.height - 1);
      g.setColor(127);
      g.fillRect(dx + super.x + 1, dy + super.y + 1, super.width - 2, super.height - 2);
      GameGraphics.drawText(shown, g, dx + super.x + 1, dy + super.y + 1, mode);
   }

   /**
    * Key {@code 8} opens the editor, stores the result and resizes the
    * box.
    *
    * @param key the key code
    * @return 11 after editing, 1 otherwise
    */
   public final int handleKey(int key) {
      if (key == 8) {
         String edited;
         if ((this.flags & 4) == 0) {
            // Masked fields pass 65536 as the input constraint to the editor.
            edited = Game.inputText(this.text.toString(), this.inputMode, (this.flags & 1) != 0 ? 65536 : 0);
         } else {
            edited = Game.inputTextBox(this.text.toString(), this.inputMode, (this.flags & 1) != 0 ? 65536 : 0);
         }

         // The buffer is changed in place, so anyone holding the caption buffer sees the edit.
         this.text.setLength(0);
         this.text.append(edited);
         super.width = GameGraphics.measureText(this.text) + 2;
         super.height = GameGraphics.measureHeight(this.text) + 2;
         key = 11;
      } else {
         key = 1;
      }

      return key;
   }

   /** {@inheritDoc} returns the hint. */
   public final StringBuffer getValue() {
      return this.hint;
   }
}
