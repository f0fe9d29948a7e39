/*
 * Runs a modal form for picking how many units of one hero type to take, capped by a maximum
 * count, total price and total weight. buildForm builds the widgets, registers this object as the
 * count field's listener and blocks in form.run. While the form runs, onSelect gets key ids,
 * adjusts count and refreshes the count and total texts. countField and totalField are set only
 * during buildForm, and onSelect dereferences them.
 */
package unnamed;

public final class CountEditor implements Action
{

	public CountEditor(int hero, int maxAmount, int maxCost, int maxWeight, boolean itemMode)
	{
		index = hero;
		heroType = Game.board.heroTypes[index];
		// Unit price is stat slot 10 of the hero type, doubled outside item mode.
		unitPrice = heroType.stats.values[10];
		if (!itemMode)
		{
			unitPrice += unitPrice;
		}
		this.maxWeight = maxWeight;
		unitWeight = heroType.getWeight();
		this.maxCount = maxAmount;
		count = 0;
		this.maxPrice = maxCost;
	}

	public final int onSelect(int id)
	{
		int dx = 0;
		if (id == 35)
		{
			// Resets count and returns 2 without refreshing the texts; every other id falls
			// through and returns 1.
			return (count = 0) + 2;
		}
		if (id == 49)
		{
			dx = 1;
		}
		if (id == 51)
		{
			dx = -1;
		}
		if (id == 55)
		{
			dx = count;
		}
		if (id == 57)
		{
			dx = count - maxCount;
		}
		if (id == 8)
		{
			dx = count - Game.promptNumber(count, 0, maxCount);
		}
		// dx is subtracted, so id 49 adds one, 51 removes one, 55 sets count to zero and 57 sets
		// it to maxCount. For id 8 the subtraction leaves exactly the prompted number.
		count -= dx;
		if (count < 0)
		{
			count = 0;
		}
		if (count > maxCount)
		{
			count = maxCount;
		}
		// The weight clamp and then the price clamp round down: with maxWeight 10 and unitWeight
		// 3, a count of 5 becomes 3.
		if (count * unitWeight > maxWeight)
		{
			count = maxWeight / unitWeight;
		}
		if (count * unitPrice > maxPrice)
		{
			count = maxPrice / unitPrice;
		}
		// A maxWeight above 999999 hides the weight figures, here and in buildForm.
		if (maxWeight <= 999999)
		{
			totalField.text = Game.format(Game.strings[496], new int[]
				{ count * unitPrice, maxPrice, count * unitWeight, maxWeight });
		}
		else
		{
			totalField.text = Game.format(Game.strings[497], new int[]
				{ count * unitPrice, maxPrice });
		}
		countField.text = new StringBuffer().append(count);
		return 1;
	}

	public final void buildForm(boolean selectable)
	{
		IconText[] panels = new IconText[5];
		for (int i = 0; i < 5; i++)
		{
			panels[i] = new IconText(35, 2 + i * 7, 130, 7, false, null, null);
		}
		Game.board.heroTypes[index].fillPanels(null, panels);
		Widget[] widgets = new Widget[12];
		widgets[0] = new TextItem(2, 2, -1, -1, 498);
		widgets[1] = new IconWidget(2, 12, -1, -1, -2000 - index, 0, null);
		if (maxWeight <= 999999)
		{
			widgets[2] = new TextItem(2, 40, -1, -1, Game.format(Game.strings[499], new int[]
				{ unitPrice, unitWeight }).toString());
		}
		else
		{
			widgets[2] = new TextItem(2, 40, -1, -1, new StringBuffer(Game.strings[500]).append(unitPrice).toString());
		}
		widgets[3] = new TextItem(2, 50, 25, 7, new StringBuffer(Game.strings[501]).append(maxCount).toString());
		countField = new IconText(2, 60, 25, 7, selectable, new StringBuffer().append(count), new StringBuffer(Game.strings[495]));
		countField.listener = this;
		widgets[4] = countField;
		if (maxWeight <= 999999)
		{
			totalField = new IconText(30, 60, -1, -1, false, Game.format(Game.strings[496], new int[]
				{ 0, maxPrice, 0, maxWeight }), null);
		}
		else
		{
			totalField = new IconText(30, 60, -1, -1, false, Game.format(Game.strings[497], new int[]
				{ 0, maxPrice }), null);
		}
		widgets[5] = totalField;
		widgets[6] = new IconText(2, 70, -1, 7, true, new StringBuffer(Game.strings[4]), new StringBuffer(Game.strings[7]));
		for (int j = 0; j < 5; j++)
		{
			widgets[7 + j] = panels[j];
		}
		form = new ListPanel().layout(-1, -1, -2, -2, widgets);
		form.text = Game.strings[383];
		form.run();
		form = null;
		countField = null;
		totalField = null;
	}

	private ListPanel form = null;

	private IconText countField = null;

	private IconText totalField = null;

	private int index;

	private int maxCount;

	private int maxPrice;

	private int maxWeight;

	public int unitWeight;

	public int unitPrice;

	private Hero heroType;

	public int count;
}
