/*
 * An icon widget whose listener flips the toggled state on Canvas.FIRE and switches the image
 * id to -26 when toggled or -25 when not. The listener returns 1 after a flip and 0 for any other
 * key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Toggle extends IconWidget {

	public boolean toggled;
	
	public Toggle(int x_, int y_, boolean toggled_, 
			boolean selectable_, StringBuffer text_)
	{
		super(x_, y_, -1, -1, 
				toggled_ ? -26 : -25, selectable_ ? 1 : 0, text_);
		toggled = toggled_;
		Action listener = new Action() {

			@Override
			public int onSelect(int key) {
				if(key == Canvas.FIRE) {
					if (toggled) {
						toggled = false;
						imageId = toggled ? -26 : -25;
					} else {
						toggled = true;
						imageId = toggled ? -26 : -25;
					}
					return 1;
				}
				return 0;
			}
			
		};
		this.listener = listener;
	}

}
