/*
 * Information screen for one player type that reveals more detail the higher its reveal level.
 * computeStats totals income, skills, tile values and unit bonuses from the board; refreshLabels
 * hides every detail widget, then shows the tiers the level allows. showUnit builds the widget
 * layout, fills it, and waits in screen.run() while onSelect cycles players, opens messages, or
 * runs a transfer dialog that queues a pending command. When the screen closes it sets the midlet
 * state, wakes threads on the shared lock, and drops its references.
 */
package unnamed;

import zvs.azvs;

public final class UnitInfoMenu implements Action
{	
	private int unitType;
	private ListPanel screen;
	private Widget[] widgets;
	private IconText[] labels;
	private IconWidget[] buttons;
	private BarItem gauge;
	private int maxLevel;
	private final Unit owner;
	
	/**
	 * Reveal level used when the relation to the owner is positive; it passes every threshold in
	 * refreshLabels, including 10.
	 */
	private static final int USER_RELATION = 11;
	
	UnitInfoMenu (Unit o) { owner = o; screen = null; widgets = null; labels = null; buttons = null; gauge = null; maxLevel = 0; }
	
	private int [] computeStats ()
	{
		Level l = Game.board;
		int i, j, x, y;
		int[] stats = new int [12];
		for (i = 0; i < 12; i ++)
			stats [i] = 0;
		// Slot 0 sums army income, slots 5–9 sum the five skill levels, and slot 11 keeps the
		// highest experience among the player's armies.
		for (i = 0; i < l.armyCount; i ++)
		{
			Officer b;
			if ((b = l.armies[i]).getOwner() != unitType)
				continue;
			int exp;
			if ((exp = b.getExperience()) > stats [11]) stats [11] = exp;
			int ca = b.getIncome ();
			stats [0] += ca;
			for (j = 0; j < 5; j ++)
				stats [j + 5] += b.getSkillLevel (j);
		}
		// Slot 1 starts from the income total, and the tile scan below adds to it.
		stats [1] = stats [0];
		
		int w = l.width, h = l.height;
		for (y = 0; y < h; y ++)
			for (x = 0; x < w; x ++)
			{
				i = l.cellIndex (x, y);
				// A cell counts only if bit 0x40 of byte 2 is set, the low three bits of byte 1
				// equal the player type, and the low five bits of byte 2 are 5.
				if ((l.cells [i+2] & 0x40) == 0 || (l.cells [i+1] & 7) != unitType)
					continue;
				if ((l.cells [i+2] & 0x1F) != 5)
					continue;
				int rv = l.getCellByte (i), type = (l.cells [i+3] & 0x1F) / 5;
				
				// High nibble 0 maps to 2, 1 to 1, 15 to 20, and any other n to n+1; for example
				// nibble 3 gives 4.
				switch ((rv & 0xF0) >> 4)
				{
					case 0: rv = 2; break;
					case 1: rv = 1; break;
					case 15: rv = 20; break;
					default: rv = ((rv & 0xF0)>>4) + 1; break;
				}
				// Category 0 is scaled by 100, so nibble 3 in category 0 adds 400 to slot 1;
				// categories 1 and 2 add to slots 2 and 3 unscaled.
				rv *= (type == 0 ? 100 : 1);
				stats [1 + type] += rv;
			}
		
		// The same curve as Unit.computeLevelCost, using turn + 1: turn 13 gives 3, one halving,
		// so slot 4 becomes 20.
		int turn = ((l.turn + 1) / 7) + 1, base = 1;
		i = turn;
		while (i > 1) { i >>= 1; base ++; }
		stats [4] = base * 10;	
		
		for (i = -1; (i = l.nextUnitIndex ((byte) unitType, i + 1)) != -1; )
		{
			// Only unit indices 12, 13 and 14 give power-based bonuses to slots 1–3. Every unit of
			// the player adds its cost to slot 10.
			if (i == 12) stats [1] += 200 + l.units[i].getPower() * 10;
			if (i == 13) stats [2] += 1 + l.units[i].getPower() / 5;
			if (i == 14) stats [3] += 3 + l.units[i].getPower() * 3 / 10;
			stats [10] += l.units[i].getCost();
		}
		return stats;
	}
	
	private void refreshLabels ()
	{
		int level = maxLevel;
		// Without a positive relation, the highest unit level of the player sets how much is
		// revealed.
		if (Game.board.getRelation (unitType, Unit.typeOf (owner)) > 0)
			level = USER_RELATION;
		
		buttons [0].imageId = -5000 - unitType;
		labels [0].text = Game.appendStatus (Game.getNameOf (unitType), Game.savedUserIds [unitType - 1], Game.savedTimes [unitType -1]);
		gauge.bars = Game.savedValues [unitType - 1];
		if (buttons [4] != null)
			buttons [4].imageId = -43 - Game.board.teamIds [unitType];
	
		Unit unit = Game.board.players [unitType];
		
		((IconText) labels [1]).visible = ((IconText) labels [2]).visible = false;
	
		// Everything tier-dependent is hidden first, so switching to a player with a lower level
		// leaves no stale details visible.
		for (int i = 6; i < 18; i ++)
			if (labels [i] != null) ((IconText) labels [i]).visible = false;
			
		for (int i = 1; i < 4; i ++)
			((IconWidget) buttons [i]).visible = false;	
			
		int[] stats = computeStats ();
		
		if (level >= 1)
		{
			labels [1].text = new StringBuffer (Game.strings [563]).append (unit.countCastles());
			((IconText) labels [1]).visible = true;
			
			if (level >= 2)
			{
				Player u = null, x;
				int t = -1, mp = 0;
				
				// Finds the unit with the highest power; on a tie the first one found is kept.
				while ((t = Game.board.nextUnitIndex (unitType, t + 1)) != -1)
					if (u == null) { u = Game.board.units [t]; mp = u.getPower(); }
					else if ((x = Game.board.units [t]).getPower() > mp) { u = x; mp = x.getPower(); }
				
				// With no units, label 15 gets a fixed message and label 16 is cleared.
				if (u == null)
				{
					labels [15].text = new StringBuffer (Game.strings [568]);
					labels [16].text = null;										
				}
				else
				{							
					buttons [2].imageId = -1000 - u.equipmentType;
					((IconWidget) buttons [2]).visible = true;
					buttons [3].imageId = -7000 - u.equipmentType;
					((IconWidget) buttons [3]).visible = true;				
					labels [15].text = new StringBuffer (u.name).append (Game.strings [569]).append (mp);
					int[] attribs = u.stats.values;
					labels [16].text = Game.format (Game.strings [570], new int[]{attribs [0], attribs [1], attribs [2], attribs [3]});
				}										
				((IconText) labels [15]).visible = true;
				((IconText) labels [16]).visible = true;
				
				if (level >= 3)
				{
					labels [2].text = new StringBuffer (Game.strings [567]).append (unit.countHeroes());
					((IconText) labels [2]).visible = true;
									
					if (level >= 4)
					{
						labels [7].text = Game.format ("", new int[]{unit.getStat (1), stats [2]});
						((IconText) labels [7]).visible = true;
						
						if (level >= 5)
						{
							// Levels above 7 add the income total to the line, and levels above 8
							// add the cost total to the third line.
							if (level > 7) labels [6].text = Game.format ("", new int[]{unit.getStat (0), stats [1], stats [0]});
							else labels [6].text = Game.format ("", new int[]{unit.getStat (0), stats [1]});
						
							((IconText) labels [6]).visible = true;
							
							if (level >= 6)
							{
								if (level > 8) labels [8].text = Game.format ("", new int[]{unit.getStat (2), stats [10], stats [3], stats [4]});
								else labels [8].text = Game.format ("", new int[]{unit.getStat (2), stats [3], stats [4]});
								((IconText) labels [8]).visible = true; 
								
								if (level >= 7)
								{
									labels [17].text = Game.format (Game.strings [406], new int[]{stats [11]});
									((IconText) labels [17]).visible = true;
									
									if (level >= 10)
									{											
										buttons [1].imageId = -13000 - (unitType - 1);
										((IconWidget) buttons [1]).visible = true;
										
										for (int i = 0; i < 5; i ++)
										{		
											labels [9 + i].text = new StringBuffer ().append (stats [5 + i]);
											((IconText) labels [9 + i]).visible = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}	
		
		// Sizes are recomputed after the texts change, and then the panel's content size, so
		// hidden and shown widgets lay out again. screen must already exist.
		for (int i = 0; i < 18; i ++)
			if (labels [i] != null) labels [i].updateSize();
		screen.computeContentSize (true);
	}
	
	private static boolean sendMessage ()
	{		
		// The buffer is shared with the TextField below. It outlives each pass of the loop, so
		// text the player typed stays when the form is rebuilt.
		StringBuffer pass = new StringBuffer ("");
		
		while (true)
		{				
			Toggle[] recipients = new Toggle [5]; 
			
			recipients [0] = new Toggle (5, 12, false, true, new StringBuffer (Game.strings [571]));
			recipients [1] = new Toggle (5, 24, false, true, new StringBuffer (Game.strings [572]));							
			recipients [2] = new Toggle (5, 36, false, true, new StringBuffer (Game.strings [573]));
			recipients [3] = new Toggle (5, 48, false, true, new StringBuffer (Game.strings [574]));
			recipients [4] = new Toggle (5, 60, false, true, new StringBuffer (Game.strings [575]));			
			final ListPanel lp = new ListPanel ().layout (-1, -1, -2, -2, new Widget[]{
					new IconText (2, 2, -1, 7, true, new StringBuffer (Game.strings [174]), new StringBuffer (Game.strings [175])),
					new IconText (42, 2, -1, 7, true, new StringBuffer (Game.strings [5]), new StringBuffer (Game.strings [176])),									
					recipients [0],
					new TextItem (20, 14, -1, 7, Game.getNameOf (1)),
					recipients [1],
					new TextItem (20, 26, -1, 7, Game.getNameOf (2)),
					recipients [2],
					new TextItem (20, 38, -1, 7, Game.getNameOf (3)),
					recipients [3],
					new TextItem (20, 50, -1, 7, Game.getNameOf (4)),
					recipients [4],

					new TextItem (20, 62, -1, 7, 576),
					new TextItem (2, 75, -1, -1, 179), new TextField (2, 85, -1, -1, 2048, true, 4, pass, new StringBuffer (Game.strings [180])), });
			lp.text = Game.strings [394];									   	
			int result = lp.run();
			String s;

			// On confirm (result 0) with text that fails the check, a message is shown and the
			// whole form is built again.
			if (!Game.isSafeText (s = pass.toString()) && result == 0)
			{
				Game.showMessage (577);
				continue;
			}
			if (result != 0)
				return false;

			Game.request = new RequestTask ();
			int x = 0;
			// Recipient toggle k adds 1 << k: ticking the first and third gives 5.
			if (recipients [0].toggled) { x += 1; }
			if (recipients [1].toggled) { x += 2; }
			if (recipients [2].toggled) { x += 4; }
			if (recipients [3].toggled) { x += 8; }
			if (recipients [4].toggled) { x += 16; }								
			Game.request.values [0] = Game.savedLevelId;
			Game.request.values [1] = x;
			Game.request.message = s;
			// The request is visible to the screen only while it runs and is cleared afterwards.
			Game.runScreen (183, 14, true);
			Game.request = null;
			return true;
		}	
	}

	public int onSelect (int id)
	{
		if (id == 35)
			return 2;
		
		// Cases match the index of the selected widget: 0 is the header icon, 1 the map-note item,
		// 2 the player name, and 8–10 the three stat labels.
		switch (screen.selected)
		{
			case 0:
				switch (id)
				{
					case 8: return 2;
					case 49: sendMessage(); return 0;
					// Cycles through player types 1 to 4 and wraps 4 back to 1, then refreshes the
					// labels for the new player.
					case 51:
						unitType ++;
						if (unitType > 4)
							unitType = 1;
						refreshLabels();
						return 1;
					default: return 0;
				}
			
			case 1:
				if (Game.board.mapNote != null)
					Game.showMessage (Game.board.mapNote);									
			break;
			
			case 2:
				// A zero saved user id shows a message instead of the dialog; otherwise the id is
				// offset by 1000000.
				if (Game.savedUserIds [unitType - 1] == 0)
					Game.showMessage ("");
				else
				{
					DialogStore ds = new DialogStore (0);
					ds.show (Game.savedUserIds [unitType - 1] + 1000000, new StringBuffer ().append ("").append (Game.savedLevelId).toString(), 1);
				}					
			break;
			
			case 8:
			case 9:
			case 10:
				int rel;
				// Relation 2 and relation 0 each stop the transfer with their own message before
				// any stat is read.
				if ((rel = Game.board.getRelation (unitType, Unit.typeOf(owner))) == 2) { Game.showMessage (346); break; }
				if (rel == 0) { Game.showMessage (347); break; }
				// Widgets 8, 9 and 10 map to stat slots 0, 1 and 2.
				final int type = screen.selected - 8;
				final Unit u = Game.board.players [unitType];
				int team, myAttrib;
				
				team = owner.getStat (type);
				myAttrib = u.getStat (type);
				
				int val;				
				
				// The owner must have a positive amount of the stat before the dialog opens.
				if (team <= 0) { Game.showMessage (349); break; }				
				
				// The dialog is seeded with the owner's amount and the other player's amount. Its
				// amounts[0] and amounts[1] are written back as the new values, and slot 0 moves
				// in steps of 100.
				PriceDialog pd = new PriceDialog (0 + type, team, 0, myAttrib, myAttrib, Game.strings [348]);
				if (type == 0)
					pd.step = 100;
				pd.show();
				
				// val is the other player's gain: 100 raised to 300 gives 200. With no change,
				// nothing is stored or queued.
				if ((val = pd.amounts [1] - myAttrib) == 0) { return 1; }
				owner.setStat (type, pd.amounts [0]);
				u.setStat (type, pd.amounts [1]);
				refreshLabels();
			
				// The queued command records the stat slot, the change and the owner's type, so
				// the transfer can be applied later.
				Command2 comm = new Command2 (0, 0, unitType); comm.actionType = -6;
				comm.stats [0] = type;
				comm.stats [1] = val;		
				comm.stats [2] = Unit.typeOf(owner);						
				Game.board.enqueuePending (comm);												
				return 1;
			
			default: break;
		}
		return 0;
	}	
	
	public void showUnit (int ut)
	{
		unitType = ut;
		int i = -1;
		int x;
		
		maxLevel = 0;
		// The reveal level is the highest unit level of this player, and 0 if it has none.
		while ((i = Game.board.nextUnitIndex (unitType, i + 1)) != -1)                        
			if ((x = Game.board.units [i].getLevel()) > maxLevel) maxLevel = x;																
		
		// Slots in the widget array are sparse and fixed. Some exist only conditionally: slot 1
		// needs a map note, and slot 30 (buttons[4]) needs a nonzero first team id, hence the null
		// check in refreshLabels.
		widgets = new Widget [40];
		labels = new IconText [20];
		buttons = new IconWidget [5];
		
		widgets [0] = new IconWidget (2, 3, -1, -1, -42, 3, new StringBuffer (Game.strings [578]));
		widgets [0].listener = this;
		
		if (Game.board.mapNote != null)
		{
			widgets [1] = new IconText (26, 5, -1, 7, true, new StringBuffer (Game.strings [404]), new StringBuffer (Game.strings [405]));
			widgets [1].listener = this;
		}
		
		widgets [2] = labels [0] = new IconText (60, 5, 90, 7, true, null, new StringBuffer (Game.strings [656]));
		widgets [2].listener = this;		
		widgets [29] = gauge = new BarItem (60, 14, 90, 2, 0);
		
		if (Game.board.teamIds[0] != 0)
			widgets [30] = buttons [4] = new IconWidget (46, 2, -1, 10, -44, 0, null);
					   		
		widgets [27] = buttons [0] = new IconWidget (57, 16, -1, -1, -5000 - unitType, 0, null);
							
		int turn = Game.board.turn;
		// Shows the turn, then turn/7 + 1 and turn%7 + 1: turn 15 gives 3 and 2.
		widgets [21] = new TextItem (79, 19, -1, 7, Game.format (Game.strings [516], new int[]{turn, (turn / 7) + 1, (turn % 7) + 1}).toString());
		
		widgets [3] = new IconWidget (0, 34, -1, -1, 0, 0, null);
		widgets [4] = new IconWidget (0, 44, -1, -1, 1, 0, null);
		widgets [5] = new IconWidget (2, 54, -1, -1, 2, 0, null);
		
		widgets [6] = labels [1] = new IconText (2, 19, 10, 7, false, null, null);
		
		widgets [8] = labels [3] = new IconText (20, 41, 10, 7, true, new StringBuffer (Game.strings [564]), new StringBuffer (Game.strings [697]));
		labels [3].listener = this;
		widgets [9] = labels [4] = new IconText (20, 51, 10, 7, true, new StringBuffer (Game.strings [565]), new StringBuffer (Game.strings [698]));
		labels [4].listener = this;
		widgets [10] = labels [5] = new IconText (20, 61, 10, 7, true, new StringBuffer (Game.strings [566]), new StringBuffer (Game.strings [699]));
		labels [5].listener = this;
		widgets [11] = labels [6] = new IconText (57, 41, 10, 7, false, null, null);
		widgets [12] = labels [7] = new IconText (57, 51, 10, 7, false, null, null);
		widgets [13] = labels [8] = new IconText (57, 61, 10, 7, false, null, null);
		
		widgets [7] = labels [2] = new IconText (2, 29, 10, 7, false, null, null);
		widgets [14] = new TextItem (10, 74, -1, -1, 579);
				
		widgets [15] = buttons [1] = new IconWidget (2, 81, -1, -1, -13000 - (unitType - 1), 0, null); 
		
		for (int k = 0; k < 5; k ++)
			(widgets [16 + k] = labels [9 + k] = new IconText (10 + (k * 21), 85, 10, 7, false, null, null)).listener = this;

		widgets [22] = new TextItem (10, 109, -1, -1, 580);
		widgets [23] = labels [15] = new IconText (5, 119, 20, 7, false, null, null);
		widgets [24] = labels [16] = new IconText (5, 139, 10, 7, false, null, null);
		widgets [25] = buttons [2] = new IconWidget (85, 109, -1, -1, -1000, 0, null);
		widgets [26] = buttons [3] = new IconWidget (116, 110, -1, -1, -7000, 0, null);
		widgets [28] = labels [17] = new IconText (5, 149, 10, 7, false, null, null);
		
		screen = new ListPanel ()
			.layout (-1, -1, -2, -2, widgets);
		screen.text = Game.strings [407];
		
		// Must run after the panel exists, because refreshLabels recomputes the panel's content
		// size.
		refreshLabels ();
		screen.run ();
		
		// Reached only after screen.run() returns; the state is set and waiting threads woken
		// under the shared lock.
		synchronized (azvs.lock)
		{
			Game.midlet.state = 3;
			azvs.lock.notifyAll();	   
		}	
		screen = null;
		widgets = null;
		labels = null;
		buttons = null;
	}	
}
