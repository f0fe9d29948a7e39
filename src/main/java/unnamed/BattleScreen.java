/*
 * Runs one battle screen. announce shows the two sides; choice 1 opens buildMenu, which lays out
 * the hero icons, amount labels, marker icons, a status label and five log lines, with this object
 * as listener. Pressing key 8 on the middle item makes onSelect call playTurns, which fights on
 * new Battle objects built from state.primary and state.secondary, updating widgets under
 * ResourceLoader.lock and pausing through flashAndWait. playTurns writes state.mode, state.chosen
 * and state.experience, which showStatus and announce then read. The static logLines array is
 * shared by addLogLine, clearLog, showSideInfo and the hero info panels.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import zvs.azvs;

/**
 * Listener for the battle menu: onSelect reacts to its items, and playTurns changes the widgets
 * that buildMenu created.
 */
final public class BattleScreen implements Action
{
	/**
	 * Battle record shared with the caller: the two sides, the actionType and subtype ids used for
	 * icons, and the mode, chosen and experience results written by playTurns.
	 */
	public Command2 state;
	/**
	 * Five log widgets, static so the static addLogLine can reach them; the constructor makes the
	 * empty array and buildMenu fills it.
	 */
	private static IconText[] logLines; 
	private ListPanel menu = null;
	/**
	 * Amount labels for both sides: 0 to 4 for primary slots, 5 to 9 for secondary slots, null
	 * where a slot was not alive when the menu was built.
	 */
	private TextItem[]  valueLabels = null;
	private TextItem statusLabel = null;
	private IconText messageBox = null;
	/**
	 * busyText and busyDetail are shown while flashAndWait pauses; idleText and idleDetail are put
	 * back afterwards.
	 */
	private StringBuffer busyText = null;
	private StringBuffer idleText = null;
	private StringBuffer busyDetail = null;
	private StringBuffer idleDetail = null;
	/**
	 * playing is true while onSelect is inside playTurns; done is set once playTurns finishes,
	 * after which key 8 closes the screen.
	 */
	private boolean playing = false;
	private boolean done = false;
	/**
	 * volatile because flashAndWait polls ackReceived in a sleep loop while a key press sets it
	 * through onSelect, so the write must be visible to the polling thread.
	 */
	private volatile boolean awaitingAck = false;
	private volatile boolean ackReceived = false;
	/**
	 * Scene number that buildMenu publishes to Game.midlet.state once the menu has finished
	 * running.
	 */
	private int nextScene;
	
	/**
	 * Only the five empty log slots are allocated here; the widgets are created later by
	 * buildMenu.
	 */
	public BattleScreen(Command2 state)
	{
		this.state = state;
		logLines = new IconText[5];
	}
	
	// Shows the outcome of the battle and the hit points lost by the winning side.
	public final void showStatus()
	{
		// mode is non-zero when playTurns found a surviving primary slot, so side is the winning
		// Battle as it was passed in.
		Battle side;
		int maskIcon;
		int extraIcon;
		if (state.mode != 0)
		{
			side = state.primary;
			// Player icon id is -index - 1000 (index 2 gives -1002), or -2 with no player; announce
			// and buildMenu use the same rule.
			if (state.primary.unit != null)
				maskIcon = -state.primary.unit.equipmentType - 1000;
			else
				maskIcon = -2;
			// Side ids map to icons as -5000 minus the id, so actionType 3 gives -5003, the same
			// rule announce uses.
			extraIcon = -5000 - state.actionType;
		}
		else
		{
			side = state.secondary;
			if (state.secondary.unit != null)
				maskIcon = -state.secondary.unit.equipmentType - 1000;
			else
				maskIcon = -2;
			extraIcon = -5000 - state.subtype;
		}
		// Indices 0 to 4 hold loss icons and 5 to 9 the matching numbers; unchanged or dead slots
		// stay null.
		Widget[] entries = new Widget[10];
		int count = 0;
		for (int i = 0; i < 5; i++)
		{
			// side holds the amounts passed in, and state.chosen is the Battle played by
			// playTurns, so the difference is what the slot lost. For example, 12 before and 7
			// after shows "5".
			if (side.slots[i].isAlive() && side.slots[i].amount != state.chosen.slots[i].amount)
			{
				// Hero icon ids are -2000 minus the slot type, as in buildMenu; count packs the
				// changed slots leftwards in 21-pixel columns.
				entries[i] = new IconWidget(5 + 21 * count, 60, -1, -1, -2000 - side.slots[i].type, 0, null);
				String value = Integer.toString(side.slots[i].amount - state.chosen.slots[i].amount);
				int width = UiGraphics.measureText(value);
				// Centres the number on the column: a value 8 pixels wide in the first column
				// starts at x = 15 - 4 = 11.
				entries[i + 5] = new TextItem(15 - width / 2 + 21 * count, 85, -1, -1, value);
				count++;
			}
			else
				entries[i + 5] = entries[i] = null;
		}
		(new ListPanel()).layout(-1, -1, -2, -2, new Widget[]
			{
				(new IconText(5, 5, -1, 7, true, new StringBuffer(Game.strings[4]), new StringBuffer(Game.strings[7]))),
				new TextItem(25, 5, -1, -1, 80),
				new IconWidget(5, 15, -1, -1, extraIcon, 0, null),
				new IconWidget(25, 15, -1, -1, maskIcon, 0, null),
				new TextItem(5, 40, -1, -1, 81),
				new TextItem(35, 40, -1, -1, Integer.toString(state.experience)),
				new TextItem(5, 50, -1, -1, 82),
				entries[0], entries[1], entries[2], entries[3], entries[4], entries[5], entries[6], entries[7], entries[8], entries[9],
				null
			}).run();
	}

	// Announces the battle, optionally plays it and applies the gained experience.
	public final void announce()
	{
		// Each side's icon uses the owner-index rule from showStatus, or -2 when the side has no
		// unit.
		int leftIcon, rightIcon;
		if (state.primary.unit != null)
			leftIcon = -state.primary.unit.equipmentType - 1000;
		else
			leftIcon = -2;
		if (state.secondary.unit != null)
			rightIcon = -state.secondary.unit.equipmentType - 1000;
		else
			rightIcon = -2;
		// choice is whatever run returns; only 1 leads to the playable battle menu.
		int choice = (new ListPanel()).layout(-1, -1, -2, -2, new Widget[]
			{
				(new TextItem(29, 10, -1, -1, 83)),
				(new IconText(5, 55, -1, 7, true, new StringBuffer(Game.strings[84]), new StringBuffer(Game.strings[85]))),
				(new IconText(52, 55, -1, 7, true, new StringBuffer(Game.strings[86]), new StringBuffer(Game.strings[87]))),
				(new IconWidget(5, 2, -1, -1, -5000 - state.actionType, 0, null)),
				(new IconWidget(63, 2, -1, -1, -5000 - state.subtype, 0, null)),
				(new IconWidget(5, 25, -1, -1, leftIcon, 0, null)),
				(new IconWidget(51, 25, -1, -1, rightIcon, 0, null)),
				(new TextItem(39, 30, -1, -1, 88))
			}).run();
		// Any other choice skips buildMenu, so showStatus and the experience step use the state as
		// it already stands.
		if (choice == 1)
			buildMenu();
		showStatus();
		// byte because it holds the unit's equipmentType, which also indexes Game.board.units.
		byte index = -1;
		if (state.mode != 0)
		{
			if (state.actionType == Game.board.currentPlayer && state.primary.unit != null)
				index = state.primary.unit.equipmentType;
		}
		else
		{
			if (state.subtype == Game.board.currentPlayer && state.secondary.unit != null)
				index = state.secondary.unit.equipmentType;
		}
		// index stays -1 unless the winning side is the current player and has a hero. The experience
		// also requires that hero's owner, stats.values[11], to be the current player.
		if (index >= 0)
		{
			Player player = Game.board.units[index];
			if (player.stats.values[11] == Game.board.currentPlayer)
				player.addExperience(state.experience);
		}
	}
	
	/**
	 * Appends to the five-line log: the text goes into the first empty line, or, when all five are
	 * full, each line moves up one and the new text goes last. For example, with lines A to E
	 * full, adding F leaves B, C, D, E, F. Null text and speed 0 are ignored.
	 */
	public static void addLogLine(StringBuffer line)
	{
		if (line == null)
			return;
		if (Game.speed == 0)
			return;
		int i, insertIndex = -1;
		for (i = 0; i < 5; i++)
		{
			if (logLines[i].text == null)
			{
				insertIndex = i;
				break;
			}
		}
		// No empty line was found, so the oldest line at index 0 is dropped by the shift.
		if (insertIndex == -1)
		{
			for (i = 0; i < 4; i++)
				logLines[i].text = logLines[i + 1].text; // Scroll all lines up
			insertIndex = 4;
		}
		logLines[insertIndex].text = line;
	}

	/**
	 * Shows the busy text, then pauses according to Game.speed: 0 returns at once, 1 sleeps 100
	 * ms, and anything higher polls every 200 ms until onSelect reports key 8. An interrupt
	 * returns early without restoring the idle text.
	 */
	private void flashAndWait()
	{
		if (Game.speed == 0)
			return;
		messageBox.text = busyText;
		messageBox.detail = busyDetail;
		Game.canvas.repaint();
		// ackReceived is cleared before awaitingAck is raised, and onSelect only sets it while
		// awaitingAck is true, so a key pressed before this wait cannot end it.
		ackReceived = false;
		awaitingAck = true;
		if (Game.speed > 1)
		{
			// Raised only for the polling mode; nothing in this method lowers it again.
			ResourceLoader.waitMode = true;
			do
				try { Thread.sleep(200); } catch(InterruptedException e) { return; }
			while (!ackReceived);
		}
                else if (Game.speed == 1)
                    try { Thread.sleep(100); } catch(InterruptedException e) { return; }
		// Restores the idle text once the pause is over, so the message box shows busy text only
		// during a wait.
		messageBox.text = idleText;
		messageBox.detail = idleDetail;
		Game.canvas.repaint();
	}

	/**
	 * Copies every live amount into its label under ResourceLoader.lock, the lock used for the
	 * other widget changes. Index i picks side i / 5 and slot i % 5, so i = 7 updates side 1, slot
	 * 2, into valueLabels[7].
	 */
	private void refreshValues(Battle[] sides)
	{
		synchronized(ResourceLoader.lock)
		{
			for (int i = 0; i < 10; i++)
			{
				Slot hero = sides[i / 5].slots[i % 5];
				if (valueLabels[i] != null)
					valueLabels[i].setText(Integer.toString(hero.amount));
			}
		}
	}

	/**
	 * Plays the whole battle. Rounds repeat while any hero acted in the previous one; inside a
	 * round, heroes act one at a time until nextAction gives -100. When instant is true, nothing
	 * is logged and no widget is touched, but flashAndWait is still called and pauses according to
	 * Game.speed.
	 */
	public final void playTurns(boolean instant)
	{
		// Tie-breaker for equal turn numbers: after side 0 wins a tie it is set to 1, so side 1 is
		// preferred at the next tie.
		int lastSide = 0;
		int[] turns = new int[2];
		// Output box reused by both selectNext calls, which is why each result is copied into
		// turns right away.
		IntBox turnNumber = new IntBox();
		
		if (state.subtype == state.terrain + 1)
			state.secondary.flags |= 1; // Reinforcements
		if (state.secondary.officer != null)
			state.secondary.flags |= 2; // Sentinel
		
		// Initialize the two sides fighting.
		Battle[] sides = new Battle[2];
		sides[0] = new Battle(state.primary);
		sides[1] = new Battle(state.secondary);
		sides[0].opponent = sides[1];
		sides[1].opponent = sides[0];
		
		// Side names for the bonus notices, indexed by side number.
		final String[] sideNames = new String[] { Game.strings[89], Game.strings[90] };
		
		// Print some notes about special rules of the battle.
		if ((state.secondary.flags & 1) != 0)
		{
			if (!instant)
			{
				StringBuffer notice = new StringBuffer(Game.strings[90]);
				notice.append(Game.strings[703]);
				addLogLine(notice);
			}
		}

		if ((state.secondary.flags & 2) != 0)
		{
			// Sentinel strength is the officer count times 5; a count of 3 gives 15, passed twice
			// into the format.
			int power = state.secondary.officer.getCount() * 5;
			if (!instant)
			{
				StringBuffer notice = new StringBuffer(Game.strings[90]);
				notice.append(Game.format(Game.strings[704], new int[] { power, power }));
				addLogLine(notice);
			}
		}
		
		// Print some notes about which bonus rules apply for the two sides.
		for (int side = 0; side < 2; side++)
		{
			// Logs one notice for each team skill that Hero.hasBonus reports for that side.
			for (int i = 0; i < Hero.teamSkills.length; i++)
			{
				if (Hero.hasBonus(sides[side], Hero.teamSkills[i]))
				{
					if (!instant)
					{
						StringBuffer notice = new StringBuffer(sideNames[side]);
						notice.append(Hero.skillTable[Hero.teamSkills[i]]);
						addLogLine(notice);
					}
				}
			}
		}

		// Set when any hero acts; a round in which nobody acts ends the battle.
		boolean newRound;
		do
		{
			// Prepare all heroes for the upcoming round.
			for (int i = 0; i < 5; i++)
			{
				// Each slot is ticked once at the start of every round, before any hero is chosen.
				if (sides[0].slots[i] != null)
					sides[0].slots[i].tick();
				if (sides[1].slots[i] != null)
					sides[1].slots[i].tick();
			}
			newRound = false;

			// Print a newline in the log.
			if (!instant)
			{
				synchronized(ResourceLoader.lock)
				{
					statusLabel.setText(Game.strings[116]);
					statusLabel.visible = true;
					addLogLine(new StringBuffer(Game.strings[116]));
				}
			}
			// Pauses between rounds, and also before the first one.
			flashAndWait();
			if (!instant)
				synchronized(ResourceLoader.lock){ statusLabel.visible = false; }
			if (Game.speed > 0)
				Game.canvas.repaint();

			// Let the two sides move their heroes until no move is left in the round.
			boolean moved;
			do
			{
				moved = false;
				// selectNext returns the index of the next hero or a negative value when that side
				// has nobody left to move, and stores its turn number in turnNumber.
				int heroIndex1 = sides[0].selectNext(turnNumber);
				turns[0] = turnNumber.value;
				int heroIndex2 = sides[1].selectNext(turnNumber);
				turns[1] = turnNumber.value;

				if (heroIndex1 >= 0 || heroIndex2 >= 0)
				{
					// Find which one of the two heroes shall come first.
					boolean fail = false;
					// On a tie the preferred side acts if it has a hero. With lastSide 0 and a
					// side 0 hero, side 0 acts and lastSide becomes 1; at the next tie a side 1
					// hero acts and lastSide returns to 0. If the preferred side has no hero, the
					// other acts and lastSide stays as it was.
					if (turns[0] == turns[1])
					{
						if (lastSide != 0)
						{
							if (heroIndex2 >= 0)
							{
								fail = true;
								lastSide = 0;
							}
						}
						else
						{
							if (heroIndex1 >= 0)
								lastSide = 1;
							else
								fail = true;
						}
					}
					else if (heroIndex1 < 0 || turns[0] < turns[1])
						fail = true;

					// This hero shall play during the round.
					int side1, side2;
					int heroIndex;
					if (!fail)
					{
						side1 = 0;
						heroIndex = heroIndex1;
						side2 = 1;
					}
					else
					{
						side1 = 1;
						heroIndex = heroIndex2;
						side2 = 0;
					}
					sides[side1].selectedIndex = heroIndex;

					// Let the side decide on the move of the hero.
					int action;
					// nextAction gives -100 for no action, which leaves moved false and ends the
					// round; -200 for skipping; -(k + 1) for swapping with own slot k; or a
					// non-negative target slot on the other side.
					if ((action = sides[side1].nextAction()) != -100)
					{
						Slot hero1 = sides[side1].slots[heroIndex];
						Slot hero2;
						int indexInList;
						String name1 = Game.strings[91];
						if (side1 != 0)
							name1 = Game.strings[92];
						moved = true;
						newRound = true;

						if (action == -200)
						{
							// The hero skips the move.
							sides[side1].slots[heroIndex].markMoved();

							if (!instant)
							{
								// Marker items 30 and 31 show a skip; side2 + 30 picks the one for
								// the acting side, placed at that hero's 21-pixel column.
								indexInList = side2 + 30;

								synchronized(ResourceLoader.lock)
								{
									Widget item = menu.items[indexInList];
									item.x = heroIndex * 21 + 5;
									item.visible = true;
								}
							}

							// Announce the hero which skips.
							if (!instant)
							{
								StringBuffer notice = new StringBuffer(Hero.nameTable[hero1.type]);
								notice.append(name1);
								notice.append(Game.strings[93]);
								notice.append(turns[side1]);
								notice.append(Game.strings[94]);
								addLogLine(notice);
							}
							flashAndWait();
						}
						// If the hero decides to switch places with another hero of the side.
						else if (action < 0)
						{
							// Decodes the swap target: action -3 becomes slot 2.
							action = -action - 1;
							// hero2 is read before swapPlaces runs, and the log names it as the
							// hero switched with.
							hero2 = sides[side1].slots[action];
							sides[side1].swapPlaces(action);

							if (!instant)
							{
								synchronized(ResourceLoader.lock)
								{
									// Hide prior mask.
									for (int i = 0; i < 6; i++)
										menu.items[i + 26].visible = false;

									// Mark the moving hero.
									indexInList = side2 + 26;
									// A swap lights marker 26 + side2 on the mover and marker 30 +
									// side2 on the partner, both in the acting side's row.
									Widget item = menu.items[indexInList];
									item.x = heroIndex * 21 + 5;
									item.visible = true;

									// Mark the hero it switches with.
									item = menu.items[indexInList + 4];
									item.x = action * 21 + 5;
									item.visible = true;

								}
							}

							// Announce the switch, e.g. "A changes with B".
							if (!instant)
							{
								StringBuffer changeLog = new StringBuffer(Hero.nameTable[hero1.type]);
								changeLog.append(name1);
								changeLog.append(Game.strings[95]);
								changeLog.append(turns[side1]);
								changeLog.append(Game.strings[96]);
								changeLog.append(Hero.nameTable[hero2.type]);
								addLogLine(changeLog);
							}
							flashAndWait();
						}
						// If the hero decides to attack instead, let the attack be resolved.
						else
						{
							// A non-negative action is the target slot on the opposing side, which
							// becomes that side's selected hero.
							heroIndex2 = action;
							sides[side2].selectedIndex = heroIndex2;
							hero2 = sides[side2].slots[heroIndex2];

							if (!instant)
							{
								synchronized(ResourceLoader.lock)
								{
									// Hide prior mask.
									for (int i = 0; i < 6; i++)
										menu.items[i + 26].visible = false;

									// Mark the attacking hero.
									indexInList = side2 + 26;
									Widget item = menu.items[indexInList];
									item.x = heroIndex * 21 + 5;
									item.visible = true;
									// Mark the hero being attacked.
									indexInList = side1 + 28;
									item = menu.items[indexInList];
									item.x = heroIndex2 * 21 + 5;
									item.visible = true;
								}

								// Announce the attacker and defender, e.g. "A attacks B".
								StringBuffer attackLog = new StringBuffer(Hero.nameTable[hero1.type]);
								attackLog.append(name1);
								attackLog.append(Game.strings[97]);
								attackLog.append(turns[side1]);
								attackLog.append(Game.strings[98]);
								attackLog.append(Hero.nameTable[hero2.type]);
								addLogLine(attackLog);
							}

							// Print the attack power respectively.
							long attack = sides[side1].attackPower(true);
							long defense = sides[side1].defensePower(true);
							long power1 = attack + defense;
							if (power1 < 1)
								power1 = 1;
							if (!instant)
								addLogLine(Game.format(Game.strings[99], new int[] { (int)power1, (int)attack, (int)defense }));

							// Apply the strength to the defending hero.
							int prevHP = hero2.amount;
							// The value returned by applyHit drives the computeHeal and
							// computeDamage effects that follow.
							long dmg = sides[side2].applyHit(true, hero2, power1, 0);
							long value;

							// Apply effects of the outcome of the battle to both parties.
							hero1.markMoved();
							hero1.markAttacked();
							hero2.markHit();

							if (!instant)
							{
								refreshValues(sides);
							}
							flashAndWait();

							// Apply hero-type specific effects of the hit to the attacking hero.
							if ((value = -Game.board.heroTypes[hero1.type].computeHeal(true, dmg)) != 0)
							{
								sides[side1].applyHit(true, hero1, value, 5);
								if (!instant)
								{
									refreshValues(sides);
								}
								flashAndWait();
							}
							// The defender's type may return damage to the attacker, based on the
							// hit and the defender's HP before it.
							if ((value = Game.board.heroTypes[hero2.type].computeDamage(true, dmg, prevHP)) != 0)
							{
								sides[side1].applyHit(true, hero1, value, 0);
								if (!instant)
								{
									refreshValues(sides);
								}
								flashAndWait();
							}

							// If the defending hero survived and may respond, it retaliates.
							if (hero2.amount >= 1 && Game.board.heroTypes[hero2.type].canRetaliate(false, hero2.retaliations())
									&& Game.board.heroTypes[hero1.type].allowsRetaliation(false))
							{

								if (!instant)
								{
									synchronized(ResourceLoader.lock)
									{
										// Hide prior mask.
										for (int i = 0; i < 6; i++)
											menu.items[i + 26].visible = false;

										// Mark the retaliating hero.
										indexInList = side1 + 26;
										Widget item = menu.items[indexInList];
										item.x = heroIndex2 * 21 + 5;
										item.visible = true;
										// Mark the hero being attacked.
										indexInList = side2 + 28;
										item = menu.items[indexInList];
										item.x = heroIndex * 21 + 5;
										item.visible = true;
									}
								}

								// Retaliation power is computed from the defending side the same
								// way, again clamped to at least 1.
								attack = sides[side2].attackPower(true);
								defense = sides[side2].defensePower(true);
								power1 = attack + defense;
								if (power1 < 1)
									power1 = 1;

								if (!instant)
									addLogLine(Game.format(Game.strings[100], new int[]
									{
										(int)power1,
										(int)attack,
										(int)defense
									}));

								// Apply the strength to the first hero.
								prevHP = hero1.amount;
								long dmg3 = sides[side1].applyHit(true, hero1, power1, 0);

								// Apply effects of the outcome of the battle to both parties.
								hero2.addRetaliation();
								hero1.markHit();

								if (!instant)
								{
									refreshValues(sides);
								}
								flashAndWait();

								// Apply hero-type specific effects of the hit to the second hero.
								if ((value = -Game.board.heroTypes[hero2.type].computeHeal(true, dmg3)) != 0)
								{
									sides[side2].applyHit(true, hero2, value, 5);
									if (!instant)
									{
										refreshValues(sides);
									}
									flashAndWait();
								}
								if ((value = Game.board.heroTypes[hero1.type].computeDamage(true, dmg3, prevHP)) != 0)
								{
									sides[side2].applyHit(true, hero2, value, 0);
									if (!instant)
									{
										refreshValues(sides);
									}
									flashAndWait();
								}
							}

							// Some hero types strike a second time.
							if (Game.board.heroTypes[hero1.type].strikesTwice(true))
							{
								// continue in this do-while goes straight to the while (moved)
								// test, skipping the marker reset and repaint; moved is already
								// true, so the round goes on.
								if (hero1.amount < 1 || hero2.amount < 1)
									continue;

								if (!instant)
								{
									synchronized(ResourceLoader.lock)
									{
										// Hide prior mask.
										for (int i = 0; i < 6; i++)
											menu.items[i + 26].visible = false;

										// Mark the attacking hero.
										indexInList = side2 + 26;
										Widget item = menu.items[indexInList];
										item.x = heroIndex * 21 + 5;
										item.visible = true;
										// Mark the hero being attacked.
										indexInList = side1 + 28;
										item = menu.items[indexInList];
										item.x = heroIndex2 * 21 + 5;
										item.visible = true;
									}
								}

								attack = sides[side1].attackPower(true);
								defense = sides[side1].defensePower(true);
								power1 = attack + defense;
								if (power1 < 1)
									power1 = 1;

								if (!instant)
									addLogLine(Game.format(Game.strings[99], new int[]
								{
									(int)power1,
									(int)attack,
									(int)defense
								}));

								// Apply the strength to the defending hero.
								prevHP = hero2.amount;
								dmg = sides[side2].applyHit(true, hero2, power1, 0);

								if (!instant)
								{
									refreshValues(sides);
								}

								flashAndWait();

								// Apply hero-type specific effects of the hit to the attacking hero.
								if ((value = Game.board.heroTypes[hero2.type].computeDamage(true, dmg, prevHP)) != 0)
								{
									sides[side1].applyHit(true, hero1, value, 0);
									if (!instant)
									{
										refreshValues(sides);
									}
									flashAndWait();
								}
							}
						}

						// Reset the stance flag.
						if (!instant)
							synchronized(ResourceLoader.lock)
							{
								for (int i = 0; i < 6; i++)
									menu.items[i + 26].visible = false;
							}
						if (Game.speed > 0)
							Game.canvas.repaint();
					}
				}
			}
			while (moved);
		}
		while (newRound);
		
		// Status label changes to the end-of-battle text.
		if (!instant)
			synchronized(ResourceLoader.lock)
			{
				statusLabel.setText(Game.strings[117]);
				statusLabel.visible = true;
			}
		if (!instant)
			Game.canvas.repaint();
		
		// Determine the result of the battle.
		done = true;
		// mode becomes 1 when any primary slot still has an amount above 0, otherwise 0.
		state.mode = 0;
		for (int i = 0; i < 5; i++)
			if (sides[0].slots[i].amount > 0)
			{
				state.mode = 1;
				break;
			}
		
		Battle loser;
		if (state.mode != 0)
		{
			// chosen is the played Battle of the winning side, while loser is the Battle that was
			// passed in for the other side.
			state.chosen = sides[0];
			loser = state.secondary;
		}
		else
		{
			state.chosen = sides[1];
			loser = state.primary;
		}
		
		// Determine how much experience was gained.
		state.experience = 0;
		// Without a unit on the winning side, experience stays 0.
		if (state.chosen.unit == null)
			return;
		// Sums the loser's amount times the stat at index 7 of its hero type, then divides by 10
		// with truncation: 10 × 30 plus 5 × 20 is 400, giving 40.
		for (int i = 0; i < 5; i++)
			state.experience += loser.slots[i].amount * Game.board.heroTypes[loser.slots[i].type].stats.values[7];
		state.experience /= 10;
	}
	
	/**
	 * Empties the text of all five log widgets without removing them.
	 */
	private static void clearLog()
	{
		for (int i = 0; i < 5; i++)
			logLines[i].text = null;
	}
	
	private void showSideInfo(Battle side)
	{
		clearLog();
		if (side.unit != null)
		{
			Player player = side.unit;
			int[] values = player.stats.values;

			logLines[0].text = new StringBuffer(Game.strings[101]);
			logLines[0].text.append(player.name);
			logLines[1].text = Game.format(Game.strings[102], new int[] {
					values[0], values[1],
					values[2],  values[3] });
			int retreat = values[4];
			logLines[2].text = new StringBuffer(Game.strings[103]);
			logLines[2].text.append(retreat);
		}
		else
			logLines[0].text = new StringBuffer(Game.strings[104]);
		if (side.officer != null)
			logLines[3].text = new StringBuffer(Game.strings[105]);
		else
			logLines[3].text = new StringBuffer(Game.strings[106]);
	}
	
    /**
     * Handles the menu item in menu.selected, with i as the key code. It returns 2 from the quit
     * item and from key 8 after the battle, 1 after a toggle or an info display, and 0 otherwise.
     */
    final public int onSelect(int i)
    {
        int indexInList;
        Widget[] items = menu.items;

        switch (menu.selected)
        {
        // History button: toggle between the heroes and the log
        case 0:
        	// enable records whether items 1 and 2 were selectable; the toggle swaps selectability
        	// between those two and the hero items 4 to 9 and 15 to 20.
        	boolean enable = items[1].selectable;
        	items[1].selectable = !enable;
        	items[2].selectable = !enable;
        	for (indexInList = 4; indexInList < 10; indexInList++)
        	{
        		if (items[indexInList] != null)
        			items[indexInList].selectable = enable;
        	}
        	for (indexInList = 15; indexInList < 21; indexInList++)
        	{
        		if (items[indexInList] != null)
            		items[indexInList].selectable = enable;
        	}
        	// When the hero items are switched off, the info text they put in the log is wiped.
        	if (!enable)
        		for (indexInList = 0; indexInList < 5; indexInList++)
        			logLines[indexInList].text = null;
        	return 1;

        // Status text in middle
        case 1:
        	// Keys 1 and 3 during playback switch speed to 0 or 1, which stops flashAndWait from
        	// entering its acknowledge loop on later calls.
        	if (playing && (i == Canvas.KEY_NUM1 || i == Canvas.KEY_NUM3))
        	{
        		if (i == Canvas.KEY_NUM1)
        			Game.speed = 0;
        		else
        			Game.speed = 1;
        		messageBox.text = idleText;
    			Game.canvas.repaint();
    			break;
        	}
        	// Only key code 8 goes on to acknowledge, close or start playback.
        	if (i != 8)
        		break;

        	// Acknowledge a pending wait
        	if (awaitingAck)
        	{
        		ackReceived = true;
        		awaitingAck = false;
        	}
        	if (done)
        		return 2;

        	// Ignore while the battle is being played
        	if (playing)
        		break;

        	// Playback blocks the history and speed items and clears any leftover acknowledge
        	// state before playTurns starts.
        	playing = true;
    		items[0].selectable = false;
    		items[2].selectable = false;
            awaitingAck = false;
            ackReceived = false;
            menu.fireOnKey = true;
        	// Speed is saved and restored because keys 1 and 3 may change it during playback.
        	int prevSpeed = Game.speed;
        	playTurns(false);
        	Game.speed = prevSpeed;
        	messageBox.text = new StringBuffer(Game.strings[107]);
        	messageBox.detail = new StringBuffer(Game.strings[108]);
    		items[0].selectable = true;
    		items[2].selectable = true;
    		playing = false;
    		menu.fireOnKey = false;
        	break;

        // Request to change speed
        case 2:
			// The current speed is passed as entry speed + 1, and the chosen entry minus 1 becomes
			// the new speed; for example, entry 3 gives speed 2. 999 leaves the speed unchanged.
			int value = Game.choose(true, new String[]
			                     {
			                    	Game.strings[109], null, Game.strings[110],
			                    	Game.strings[111], Game.strings[112],
			                    	Game.strings[113], Game.strings[114],
			                    	Game.strings[115]
			                     }, Game.speed + 1);
			if (value != 999)
				Game.speed = value - 1;
			break;
			
        // Quit menu
        case 3:
        	// Quitting is refused while the battle is playing.
        	if (playing)
        		break;
       		return 2;

       	// Information on players
        case 4:
        	showSideInfo(state.primary);
        	return 1;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        	// Items 5 to 9 map to primary slots 0 to 4, so item 7 shows slot 2; the hero type
        	// fills the log panels.
        	Game.board.heroTypes[state.primary.slots[menu.selected - 5].type].fillPanels(state.primary.unit, logLines);
        	return 1;

        case 15:
        	showSideInfo(state.secondary);
        	return 1;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        	// Items 16 to 20 map to secondary slots 0 to 4 in the same way.
        	Game.board.heroTypes[state.secondary.slots[menu.selected - 16].type].fillPanels(state.secondary.unit, logLines);
        	return 1;

        default: return 0;
        }
        return 0;
    }

    /**
     * Builds and runs the battle menu, then hands nextScene to the waiting thread. Entry indices
     * are fixed because onSelect and playTurns use them: 0 history, 1 message box, 2 speed, 4 and
     * 15 side units, 5 to 9 and 16 to 20 hero icons, 10 to 14 and 21 to 25 amounts, 26 to 31
     * markers, 32 status, 35 to 39 log.
     */
    final public void buildMenu()
    {
    	ListPanel panel = Game.createEmptyForm();
    	nextScene = 3;

    	Widget[] entries = new Widget[50];
    	int[] stances = new int[6];
    	int wLeft = 0, iRight = 0;
    	valueLabels = new TextItem[10];

    	final String showHistoryString =  Game.strings[118];
    	final String busyString =  Game.strings[120];

    	StringBuffer buffer = new StringBuffer(showHistoryString);
    	entries[0] = new IconText(2, 5, -1, -1, true, buffer, new StringBuffer(Game.strings[119]));
    	entries[0].listener = this;
    	// The top buttons are placed left to right with 5-pixel gaps: x = 2, then 2 + width + 5,
    	// and so on.
    	wLeft = 2 + (UiGraphics.measureText(buffer) + 5);
    	
    	buffer = new StringBuffer(busyString);
    	messageBox = new IconText(wLeft, 5, -1, -1, true, buffer, new StringBuffer(Game.strings[121]));
    	messageBox.listener = this;
    	messageBox.interactive = true;
    	entries[1] = messageBox;
    	busyText = new StringBuffer(Game.strings[122]);
    	idleText = new StringBuffer(Game.strings[123]);
    	busyDetail = new StringBuffer(Game.strings[124]);
    	idleDetail = new StringBuffer(Game.strings[6]);
    	wLeft += UiGraphics.measureText(buffer) + 5;

    	buffer = new StringBuffer(Game.strings[125]);
    	entries[2] = new IconText(wLeft, 5, -1, -1, true, buffer, new StringBuffer(Game.strings[126]));
    	entries[2].listener = this;
    	UiGraphics.measureText(buffer);

    	if (state.primary.unit != null)
    	{
    		iRight = -state.primary.unit.equipmentType - 1000;
    		StringBuffer description = new StringBuffer(Game.strings[127]);
    		description.append(Game.board.units[state.primary.unit.equipmentType].name);
    		entries[4] = new IconWidget(110, 26, 32, 24, iRight, 0, description);
    		entries[4].listener = this;
    	}
    	else
    	{
    		if (state.primary.officer != null) {}
    		entries[4] = null;
    	}

    	for (int i = 0; i < 5; i++)
    	{
    		// Dead slots leave null icon and label entries, and a null valueLabels entry that
    		// refreshValues skips.
    		if (!state.primary.slots[i].isAlive())
    		{
        		entries[i + 10] = entries[i + 5] = null;
    			continue;
    		}
    		int typeIndex = state.primary.slots[i].type; 
        	entries[i + 5] = new IconWidget(5 + 21 * i, 26, -1, -1, -2000 - typeIndex, 0, new StringBuffer(Hero.nameTable[typeIndex]));
        	entries[i + 5].listener = this;
    		String value = Integer.toString(state.primary.slots[i].amount);
    		int width = UiGraphics.measureText(value);
    		// Primary amounts sit at y 16 above their icons at y 26; secondary icons use y 68 and
    		// their amounts y 91.
    		valueLabels[i] = new TextItem(15 - width / 2 + 21 * i, 16, -1, -1, value);
        	entries[i + 10] = valueLabels[i];
    	}
    	
    	// Marker icons use ids -3000 to -3005, in the same order as entries 26 to 31.
    	stances[0] = -3000;
    	stances[1] = stances[0] - 1; stances[2] = stances[0] - 2; stances[3] = stances[0] - 3;
    	stances[4] = stances[0] - 4; stances[5] = stances[0] - 5;
    	for (int i = 0; i < 6; i++)
    	{
    		// Even marker indices go at y 57 and odd ones at y 47; all start hidden until
    		// playTurns places them.
    		int y = 47 + ((i % 2 == 0) ? 10 : 0);
    		entries[i + 26] = new IconWidget(0, y, -1, -1, stances[i], 0, null);
    		entries[i + 26].visible = false;
    	}
    	
    	entries[32] = statusLabel = new TextItem(28, 55, -1, -1, 116);
    	entries[32].visible = false;
		if (state.secondary.unit != null)
		{
			iRight = -state.secondary.unit.equipmentType - 1000;
			StringBuffer description = new StringBuffer(Game.strings[128]);
			description.append(Game.board.units[state.secondary.unit.equipmentType].name);
			entries[15] = new IconWidget(110, 66, 32, 24, iRight, 0, description);
    		entries[15].listener = this;
		}
		else
			entries[15] = null;

		for (int i = 0; i < 5; i++)
		{
			if (!state.secondary.slots[i].isAlive())
			{
        		entries[i + 21] = entries[i + 16] = null;
				continue;
			}
    		int typeIndex = state.secondary.slots[i].type; 
        	entries[i + 16] = new IconWidget(5 + 21 * i, 68, -1, -1, -2000 - typeIndex, 0, new StringBuffer(Hero.nameTable[typeIndex]));
        	entries[i + 16].listener = this;
    		String value = Integer.toString(state.secondary.slots[i].amount);
    		int width = UiGraphics.measureText(value);
    		valueLabels[i + 5] = new TextItem(15 - width / 2 + 21 * i, 91, -1, -1, value);
        	entries[i + 21] = valueLabels[i + 5];
		}

		for (int i = 0; i < 5; i++)
			entries[i + 35] = logLines[i] = new IconText(5, 100 + 7 * i, 200, 7, false, null, null);

    	// The empty form is closed before the real menu is laid out and run.
    	panel.close();
    	menu = (new ListPanel()).layout(-1, -1, -2, -2, entries);
        menu.text = Game.strings[395];
        menu.flags |= 2;
        menu.run();

        // Hand the next scene over to the waiting thread
		synchronized(azvs.lock)
		{
			// nextScene is published under azvs.lock, and notifyAll wakes every
			// waiting thread.
			Game.midlet.state = nextScene;
			azvs.lock.notifyAll();
		}

		// Help the garbage collector
    	menu = null;
    	valueLabels = null;
		statusLabel = null;
    	messageBox = null;
    	busyText = null;
    	idleText = null;
    	busyDetail = null;
    	idleDetail = null;
    	logLines = null;
   }
}
