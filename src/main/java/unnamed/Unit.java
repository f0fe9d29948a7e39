/*
 * Per-player record that holds a stats table and counts the player's armies and units on the
 * current board. It also adds per-turn income and opens the info and build menus for its player
 * type.
 */
package unnamed;

public final class Unit
{
	public IntTable stats;
	
	private int type;
	private UnitInfoMenu menu = null;
	
	public Unit (int t)
	{
		type = t;
		stats = new IntTable (3);
	}
	
	public final int countCastles ()
	{
		Level l = Game.board;
		int total, i;
		for (total = 0, i = 0; i < l.armyCount; i ++)
			if (l.armies[i].getOwner() == type)
				total ++;
		return total;
	}
	
	public final int countHeroes ()
	{
		Level l = Game.board;
		int total, i;
		for (total = 0, i = 0; i < l.unitCount; i ++)
			if (l.units[i].stats.values [11] == type)
				total ++;
		return total;
	}

	public static int computeLevelCost (int n)
	{
		// The result is 10 × (1 + floor(log2(n/7 + 1))): n = 20 gives mul 3, one halving, so 20;
		// any n below 7 gives 10.
		int i = 1, mul = (n / 7) + 1, sqr;
		while (mul > 1) { i ++; mul >>= 1; }
		sqr = i;
		return sqr * 10;
	}
	
	public final void updateTurn (int turn)
	{
		int[] data = stats.values;
		data [2] += computeLevelCost (turn);
		
		// player 4: bonus to its units for each exhausted building
		
		if (type == 4)
		{
			final int bonus = 50;
			Level l = Game.board;
			int bank, i;
			// Only player 4 gets this: 50 per exhausted army, and every one of its units receives
			// the full total rather than a share.
			for (bank = 0, i = -1; (i = l.nextArmyIndex (4, i + 1)) != -1; )
				if (l.armies[i].isExhausted())
					bank += bonus;
			if (bank > 0)
				for (i = -1; (i = l.nextUnitIndex (4, i + 1)) != -1; )
					l.units[i].addExperience (bank);
		}
	}
	
	public final void addStat (int n, int i) { stats.values[n] += i; }
	public final int getStat (int n) { return stats.values[n]; }
	public final void setStat (int n, int v) { stats.values[n] = v; }
	 
	public final void openMenu ()
	{
		// showUnit runs the screen before returning, so the field holds the menu only during that
		// call.
		menu = new UnitInfoMenu (this);
		menu.showUnit (type);
		menu = null;
	}
	
	public final void upgrade (int n)
	{
		new UnitBuildMenu (this).open (type, n);
	}
	
	public static int typeOf (Unit u) { return u.type; }
}
