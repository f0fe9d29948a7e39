package unnamed;

/**
 * A checkbox item: the on/off state is an {@link ImageItem2} icon that
 * flips between two sprites, and key {@code 8} toggles it.
 */
public final class ToggleItem extends ImageItem2 {
   /** Current on/off state. */
   public boolean checked;

   /** @param x x @param y y @param checked initial state @param styled passed to the image item as mode 1 or 0 @param label the label */
   public ToggleItem(int x, int y, boolean checked, boolean styled, StringBuffer label) {
      // Sprite -26 shows on and -25 off; the listener below keeps this mapping.
      super(x, y, -1, -1, checked ? -26 : -25, styled ? 1 : 0, label);
      this.checked = checked;
      ((Item)this).listener = new KeyHandler() {
         private final ToggleItem toggle;

         {
            this.toggle = ToggleItem.this;
         }

         /** Key 8 flips {@code checked} and swaps the sprite; other keys pass through. */
         public final int handleKey(int key) {
            if (key == 8) {
               if (this.toggle.checked) {
                  this.toggle.checked = false;
               } else {
                  this.toggle.checked = true;
               }

               // The sprite is updated together with checked so the icon never shows a stale
               // state.
               this.toggle.spriteId = this.toggle.checked ? -26 : -25;
               return 1;
            } else {
               return 0;
            }
         }
      };
   }
}
