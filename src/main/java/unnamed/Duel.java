/*
 * Holds one battle slot's type, amount and target, and changes them through two interactions.
 * exchangeWith moves or splits the contents of two slots, and opens a modal PriceDialog whenever
 * an amount must be divided. run shows the slot's hero details in a panel, where the user can pick
 * a new target or clear the slot.
 */
package unnamed;

public final class Duel
{
	public int type;
	public int amount;
	public int target;
	public Duel(int type, int amount, int target)
	{
		this.type = type;
		this.amount = amount;
		this.target = target;
	}
	public final void exchangeWith(Duel other)
	{
		int otherType = 0;
		int cr = -1;
		// Two empty slots have nothing to move, so neither is touched.
		if ((this.amount <= 0) && (other.amount <= 0))
			return;

		// Emptiness is checked before type equality, so case 4 only arises when both sides hold a
		// positive amount, and different types with amounts swap whole.
		if (this.amount <= 0)
			cr = 2;
		else
		if (other.amount <= 0)
			cr = 3;
		else
		if (this.type == other.type)
			cr = 4;
		else
			cr = 1;

		PriceDialog pd = null;

		switch (cr)
		{
			case 1: // swap both sides
				otherType = other.type;
				int otherAmount = other.amount;
				int otherTarget = other.target;

				other.type = this.type;
				other.amount = this.amount;
				other.target = this.target;

				this.type = otherType;
				this.amount = otherAmount;
				this.target = otherTarget;
				break;

			case 2:
				// Into an empty slot: the dialog splits the combined amount, and the empty slot takes
				// the other's type and target.
				pd = new PriceDialog(-2000-other.type,other.amount,0,this.amount,0, Game.strings[502]);
				pd.show();
				this.type = other.type;
				// show returns only after its form loop ends, and the dialog edits amounts in
				// place, so the split is read here; lower limits of 0 let either side end empty.
				other.amount = pd.amounts[0];
				this.amount = pd.amounts[1];
				this.target = other.target;
				break;

			case 3:
				pd = new PriceDialog(-2000-this.type,this.amount,0,other.amount,0, Game.strings[502]);
				pd.show();
				// Mirror of case 2, with this slot as the source and the other as the empty one.
				other.type = this.type;
				this.amount = pd.amounts[0];
				other.amount = pd.amounts[1];
				other.target = this.target;
				break;

			// Same type: only amount is redistributed; type and target stay.
			case 4:
				pd = new PriceDialog(-2000-this.type,this.amount,0,other.amount,0, Game.strings[502]);
				pd.show();
				this.amount = pd.amounts[0];
				other.amount = pd.amounts[1];
				break;
		}

	}

	public final void run(Player p, int owner, boolean editable)
	{
		// An empty slot only shows a message and opens no panel.
		if (amount <= 0)
		{
			Game.showMessage(503);
			return;
		}

		IconText[] items = new IconText[5];
		int i;
		for (i = 0; i < 5; i++)
		{
			items[i] = new IconText(5,27+i*7,130,7,false, null, null);
		}
		// The five text rows are filled from the hero type indexed by this slot's type.
		Game.board.heroTypes[type].fillPanels(p,items);

		Widget[] arr = new Widget[11];
		int i2;
		for (i = 0; i < 5; i++)
		{
			arr[i] = items[i];
		}
		arr[6] = new Frame(2,65,-1,-1,-24,7,false, null);
		arr[6].group = 7;
		arr[7] = new IconText(14,67,-1,7,editable, new StringBuffer(Game.strings[504]),new StringBuffer(Game.strings[505]));
		arr[5] = new IconText(10,79,-1,7,true, new StringBuffer(Game.strings[4]),new StringBuffer(Game.strings[7]));
		arr[8] = new IconText(30,79,-1,7,editable, new StringBuffer(Game.strings[506]),new StringBuffer(Game.strings[507]));
		arr[9] = new IconWidget(5,5,-1,-1,-2000-this.type,0, null);
		arr[10] = new IconWidget(30,0,-1,-1,-10000-(this.type-5),0, null);

		ListPanel lp = new ListPanel().layout(-1,-1,-2,-2,arr);
		lp.text = Game.strings[399];
		// Index 5 closes the panel and index 8 also ends the loop; index 7 picks a new target and
		// keeps the panel open.
		lp.returnIndex = 5;
		while (((i2 = lp.run()) != lp.returnIndex) && (i2 != 8))
		{
			if (i2 == 7)
			{
				this.target = Battle.chooseTarget(target,owner, editable);
			}
		}
		// Leaving through index 8 zeroes the slot, so exchangeWith and run then treat it as empty.
		if (i2 == 8)
		{
			this.type = 0;
			this.amount = 0;
			this.target = 0;
		}
	}
}
