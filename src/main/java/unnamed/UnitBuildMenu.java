/*
 * Purchase screen for one player. It shows the player's stat 0 as a balance and lets two
 * selectable labels spend it to add one to stat 1 or stat 2, refreshing the counts after each buy.
 * open() builds the widgets and waits in screen.run() while onSelect handles input. It then sets
 * the midlet state, wakes threads waiting on the shared lock, and drops its references.
 */
package unnamed;

import zvs.azvs;

public final class UnitBuildMenu implements Action
{
	private int unitIndex;
	private int level;	
	private ListPanel screen;
	private Widget[] widgets;
	private IconText[] labels;	
	private final Unit owner;
	
	UnitBuildMenu (Unit o) { owner = o; screen = null; widgets = null; labels = null; }
	
	public int onSelect (int id)
	{			
		screen.activeIndex = -1;
		// Id 35 and the header icon both return 2. Any id other than 8 returns 0 before the player
		// is looked up.
		if (id == 35)
			return 2;
			
		if (id != 8)
			return 0;
		
		Unit u = Game.board.players [unitIndex];
		// Cases match the index of the chosen widget: 0 is the header icon, and 9 and 12 are the
		// labels for stats 1 and 2.
		switch (screen.selected)
		{
			case 0: 
				return 2;
			
			case 9:								
			{
				int cost = 150;
				// Level type 23 halves the price. A balance below the cost changes nothing and
				// returns 0.
				if (level == 23) cost = 75;
				if (u.getStat (0) < cost)
					return 0;
				u.addStat (0, -cost);
				u.addStat (1, 1);
				refreshLabels();
			}
			break;
		
			case 12:			
			{
				int cost = 30;
				if (level == 23) cost = 15;
				if (u.getStat (0) < cost)
					return 0;					
				u.addStat (0, -cost);
				u.addStat (2, 1);
				refreshLabels();
			}
			break;
						
			default: 
				return 0;				
		}
		return 1;
	}
	
	private void refreshLabels ()
	{
		// Reads the player through the stored index on each call, so the labels show the stats
		// just changed in onSelect.
		Unit u = Game.board.players [unitIndex];
		labels [0].text = new StringBuffer ().append (u.getStat (0));
		labels [1].text = new StringBuffer ().append (u.getStat (1)).append (level == 23 ? "" : "");
		labels [2].text = new StringBuffer ().append (u.getStat (2)).append (level == 23 ? "" : "");
		labels [0].updateSize ();
		labels [1].updateSize ();
		labels [2].updateSize ();
	}
	
	public void open (int objectType, int levelType)
	{						
		// The object type given by the caller is used both as the player index and as the name
		// shown in the title.
		unitIndex = objectType;
		level = levelType;		
		
		widgets = new Widget [15];
		labels = new IconText [3];
		
		widgets [0] = new IconWidget (2, 1, -1, -1, -40, 3, new StringBuffer (Game.strings [12]));
		widgets [0].listener = this;
		widgets [1] = new TextItem (30, 3, -1, -1, 370);
		widgets [2] = new TextItem (30, 12, 90, 7, Game.getNameOf (unitIndex));
									
		widgets [4] = new IconWidget (5, 20, -1, -1, 0, 0, null);
		widgets [5] = new TextItem (25, 27, -1, -1, 564);
		widgets [6] = labels [0] = new IconText (65, 27, 20, 7, false, null, null);
		
		widgets [7] = new IconWidget (5, 40, -1, -1, 1, 0, null);
		widgets [8] = new TextItem (25, 47, -1, -1, 565);
		widgets [9] = labels [1] = new IconText (65, 47, 20, 7, true, null, new StringBuffer (Game.strings [19]));
		labels [1].listener = this;
		
		widgets [10] = new IconWidget (7, 60, -1, -1, 2, 0, null);
		widgets [11] = new TextItem (25, 67, -1, -1, 566);
		widgets [12] = labels [2] = new IconText (65, 67, 20, 7, true, null, new StringBuffer (Game.strings [20])); 
		labels [2].listener = this;
						
		// Filled before the panel is built, so the labels start with the current values.
		refreshLabels ();
						
		screen = new ListPanel ()
			.layout (-1, -1, -2, -2, widgets);
		screen.text = Game.strings [129];	
		
		screen.run ();		
		
		// Reached only after screen.run() returns; the state change and notifyAll happen under the
		// shared lock so waiting threads see state 3.
		synchronized (azvs.lock)
		{
			Game.midlet.state = 3;
			azvs.lock.notifyAll();	   
		}	
		screen = null;
		widgets = null;
		labels = null;
	}
}
