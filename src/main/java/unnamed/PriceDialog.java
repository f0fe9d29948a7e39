/*
 * Modal dialog that splits a fixed total between two amounts, each kept at or above its own lower
 * limit. show builds a form of two icons and two editable fields with this object as their
 * listener, and runs it until it closes. It then stores result in the midlet state and wakes
 * threads waiting on the shared lock. Callers read amounts after show returns.
 */
package unnamed;

import zvs.azvs;

public final class PriceDialog implements Action
{
	private int imageId;
	private String title;
	private int[] limits;
	public int[] amounts;
	public int step;
	private ListPanel form = null;

	private IconText[] fields = null;
	private int result;

	public PriceDialog(int imageId, int v1, int lower1, int v2, int lower2, String title)
	{
		this.imageId = imageId;
		this.title = title;

		this.limits = new int[2];
		this.limits[0] = lower1;
		this.limits[1] = lower2;

		this.amounts = new int[2];
		this.amounts[0] = v1;
		this.amounts[1] = v2;

		this.step = 1;
	}
	final public int onSelect(int index)
	{
		int z = form.selected;
		// A selection of 1 edits the first amount; any other selection edits the second.
		if (z == 1) z = 0; else z = 1;
		int value = amounts[z];
		int n = 0;
		switch (index)
		{
			// Key 35 leaves the amounts untouched and returns status 2 instead of 1.
			case 35:
				return 2;

			case 51:
				n = step;
				break;
			case 49:
				n = -step;
				break;
			// The huge moves push everything to one side and rely on the limit clamps below; e.g.
			// amounts {5,3}, limits {0,0}, key 57 on the first gives {10000005,-9999997}, which is
			// clamped to {8,0}.
			case 55:
				n = -10000000;
				break;

			case 57:
				n = 10000000;
				break;
			case 8:
				// The upper bound is the total minus the other side's limit, so a typed value
				// cannot push the other field below its limit.
				n = Game.promptNumber(amounts[z],limits[z],amounts[0]+amounts[1]-limits[1-z]);
				n = n-amounts[z];
				break;
			default:
				break;
		}
		// Whatever one side gains the other loses, and the clamps below also move amounts in
		// pairs, so the sum never changes.
		amounts[z] = value+n;
		amounts[1-z] = amounts[1-z]-n;
		if (amounts[1] < limits[1])
		{
			n = limits[1]-amounts[1];
			amounts[1] += n;
			amounts[0] -= n;
		}
		if (amounts[0] < limits[0])
		{
			n = limits[0]-amounts[0];
			amounts[0] += n;
			amounts[1] -= n;
		}
		fields[0].text = new StringBuffer().append(amounts[0]);
		fields[1].text = new StringBuffer().append(amounts[1]);

		return 1;
	}
	public final void show()
	{
		Widget[] items;

		int y = 0;

		StringBuffer suffix = new StringBuffer(Game.strings[562]);

		items = new Widget[6];
		items[0] = new TextItem(2,2,-1,-1,(title));

		y = 2+(UiGraphics.textHeight(title)+2);

		items[1] = new IconWidget(2,y,-1,-1,this.imageId,0, null);
		items[2] = new IconWidget(52,y,-1,-1,this.imageId,0, null);

		y += Game.resources.getSpriteHeight(this.imageId)+2;

		fields = new IconText[2];
		fields[0] = new IconText(2,y,25,7,true,new StringBuffer().append(amounts[0]),suffix);
		fields[0].listener = this;
		items[3] = fields[0];
		fields[1] = new IconText(52,y,25,7,true,new StringBuffer().append(amounts[1]),suffix);
		fields[1].listener = this;
		items[4] = fields[1];

		y += 10;

		items[5] = new IconWidget(30,y,-1,-1,-40,3, new StringBuffer(Game.strings[7]));

		form = new ListPanel().layout(-1,-1,-2,-2,items);
		form.text = Game.strings[398];

		form.run();

		synchronized (azvs.lock)
		{
			Game.midlet.state = result;
			azvs.lock.notifyAll();
		}

		form = null;
		fields = null;
	}
}
