package unnamed;

import java.io.IOException;

/**
 * A hero on the map, Game.board.units[equipmentType]. Its 39 stats, as the map data holds them:
 * 0..4 hero stats (added to its troops' stats 0..4), 5 and 12 the sites it has visited, 6 flags
 * (bit 0 in play, bit 3 on the map this turn), 7,8 position, 9,10 goal, 11 owner, 13 movement
 * points, 14..18 troop types, 19..23 troop amounts, 24..28 troop targets, 29 experience, 30 level
 * (bits 16..23 keep the upgrade chosen in the hero screen), 31..38 eight skill levels 0..5.
 * The skills: 0 sight, 1 detection, 2 the fifth troop at 5, 3 movement, 4 initiative, 5 and 6 the
 * damage of the two strikes, 7 map flags.
 */
public final class Player
{
	public byte equipmentType;
	public IntTable stats;
	public String name;

	private static String[] names = null;
	private static String[] itemLabels = null;
	private static String[] menuLabels = null;
	private static String[] statPrefixes = null;
	private static final int[] levelThresholds = new int[32];

	// troops that found no free slot, shown as rows 5..9 by ItemMenu
	private static Duel[] overflow = null;

	public static void loadTable() throws IOException
	{
		names = Game.loadResourceLines("/l/h.txt");
		itemLabels = Game.loadResourceLines("/l/s.txt");
		menuLabels = Game.loadResourceLines("/l/m.txt");
		statPrefixes = Game.loadResourceLines("/l/p.txt");
		// level n needs 100 * n * n experience; the level stops at 30
		for (int i = 0; i < 32; i++)
			levelThresholds[i] = 100 * i * i;
	}

	public Player(int index, int x, int y, int owner)
	{
		stats = new IntTable(39);
		equipmentType = (byte) index;
		name = names[index];
		stats.values[7] = x;
		stats.values[8] = y;
		stats.values[11] = owner;
	}

	public Player(Player other)
	{
		this(other.equipmentType, 0, 0, 0);
		for (int i = 0; i < 39; i++)
			stats.values[i] = other.stats.values[i];
	}

	/**
	 * Index of the hero in play that stands on (x, y), or -1.
	 */
	public static int heroAt(int x, int y)
	{
		Level level = Game.board;
		for (int i = 0; i < level.unitCount; i++)
		{
			int[] values = level.units[i].stats.values;
			if ((values[6] & 1) != 0 && values[7] == x && values[8] == y)
				return i;
		}
		return -1;
	}

	public final int getSightRange()
	{
		return 4 + stats.values[31];
	}

	public final int getDetection()
	{
		return 5 + stats.values[32];
	}

	public final int getStat(int skill)
	{
		return stats.values[31 + skill];
	}

	public final int getLevel()
	{
		return stats.values[30] & 0xFFFF;
	}

	public final int getPower()
	{
		return getLevel();
	}

	/**
	 * Upkeep in resource 2: what its troops would cost there.
	 */
	public final int getCost()
	{
		int[] values = stats.values;
		int cost = 0;
		for (int i = 0; i < 5; i++)
			if (values[19 + i] > 0)
				cost += values[19 + i] * Game.board.heroTypes[values[14 + i]].getWeight();
		return cost;
	}

	public final int getFullMovement()
	{
		return 15 + 3 * stats.values[34];
	}

	public final void leavePlay()
	{
		stats.values[6] &= ~1;
	}

	public final void restoreMovement()
	{
		stats.values[13] = getFullMovement();
	}

	/**
	 * Puts the hero on (x, y); a newly hired hero gets its full movement points.
	 */
	public final void place(int x, int y, boolean hired)
	{
		int[] values = stats.values;
		values[7] = x;
		values[8] = y;
		values[6] |= 8;
		Level level = Game.board;
		level.cells[level.cellIndex(x, y) + 1] |= 0x80;
		if (hired)
			values[13] = getFullMovement();
	}

	public final void removeFromMap()
	{
		Level level = Game.board;
		level.cells[level.cellIndex(stats.values[7], stats.values[8]) + 1] &= 0x7F;
	}

	public final void setGoal(int x, int y)
	{
		stats.values[9] = x;
		stats.values[10] = y;
	}

	// site ids 0..31 are kept in stats 5, 32..63 in stats 12
	public final boolean hasVisited(int site)
	{
		return (stats.values[(site & 32) != 0 ? 12 : 5] & (1 << (site & 31))) != 0;
	}

	public final void markVisited(int site)
	{
		stats.values[(site & 32) != 0 ? 12 : 5] |= 1 << (site & 31);
	}

	/**
	 * Item k raises skill k by one level; false when k is no skill or the skill is at 5.
	 */
	public final boolean tryUpgrade(int item)
	{
		if (item < 0 || item > 7 || !canUpgradeUnit(this, item))
			return false;
		stats.values[31 + item]++;
		return true;
	}

	/**
	 * Adds experience; every level reached lets the player choose an upgrade.
	 */
	public final void addExperience(int experience)
	{
		int[] values = stats.values;
		values[29] += experience;
		int level;
		while ((level = getLevel()) < 30 && values[29] >= levelThresholds[level + 1])
		{
			values[30] = (values[30] & ~0xFFFF) | (level + 1);
			openHeroScreen(1, 10);
		}
	}

	public final void enterPlay(int owner)
	{
		stats.values[11] = owner;
		stats.values[6] |= 1;
	}

	public static int countHeroesOf(int owner)
	{
		Level level = Game.board;
		int count = 0;
		for (int i = 0; i < level.unitCount; i++)
		{
			int[] values = level.units[i].stats.values;
			if ((values[6] & 1) != 0 && values[11] == owner)
				count++;
		}
		return count;
	}

	public static int freeHeroIndex()
	{
		Level level = Game.board;
		for (int i = 0; i < level.unitCount; i++)
			if ((level.units[i].stats.values[6] & 1) == 0)
				return i;
		return -1;
	}

	/**
	 * Troop pos (0..4) as a new Duel, or for 5..9 the overflow Duel itself.
	 */
	public final Duel getSlot(int pos)
	{
		if (pos > 4)
			return overflow[pos - 5];
		int[] values = stats.values;
		return new Duel(values[14 + pos], values[19 + pos], values[24 + pos]);
	}

	public final void putSlot(Duel slot, int pos)
	{
		if (pos > 4)
			return;
		int[] values = stats.values;
		values[14 + pos] = slot.type;
		values[19 + pos] = slot.amount;
		values[24 + pos] = slot.target;
	}

	public final Duel getSlotFrom(int pos, Player other)
	{
		if (pos > 4)
			return other.getSlot(pos - 5);
		return getSlot(pos);
	}

	public final void putSlotIn(Duel slot, int pos, Player other)
	{
		if (pos > 4)
			other.putSlot(slot, pos - 5);
		else
			putSlot(slot, pos);
	}

	public static Duel[] getSlots()
	{
		return overflow;
	}

	public static void setSlots(Duel[] slots)
	{
		overflow = slots;
	}

	/**
	 * Options 0..7 raise skill 0..7 up to 5; options 8..11 raise hero stat 0..3.
	 */
	public static boolean canUpgradeUnit(Player p, int option)
	{
		if (option < 8)
			return p.stats.values[31 + option] < 5;
		return true;
	}

	public static String[] getItemLabels()
	{
		return itemLabels;
	}

	public static String[] getMenuLabels()
	{
		return menuLabels;
	}

	public static String[] getStatPrefixes()
	{
		return statPrefixes;
	}

	public static int[] getLevelThresholds()
	{
		return levelThresholds;
	}

	/**
	 * The hero screen. It is left with state 3 unless the screen sets another one.
	 */
	public final void openHeroScreen(int mode, int kind)
	{
		Game.midlet.state = 3;
		new UpgradeMenu(this).open(this, mode, kind);
	}

	public final void openTrade(int other)
	{
		new TradeMenu(this).open(this, other);
	}

	/**
	 * Creatures join the hero: a troop of the same type takes them, else a free slot (the fifth
	 * only at skill 2 level 5), else they wait in the overflow slots of the full-slots screen.
	 */
	public final void addTroops(int type, int amount)
	{
		int[] values = stats.values;
		int free = -1;
		for (int i = 0; i < 5; i++)
		{
			if (i == 4 && values[33] < 5)
				break;
			if (values[19 + i] > 0 && values[14 + i] == type)
			{
				values[19 + i] += amount;
				return;
			}
			if (values[19 + i] <= 0 && free < 0)
				free = i;
		}
		if (free >= 0)
		{
			putSlot(new Duel(type, amount, 0), free);
			return;
		}
		Duel[] slots = new Duel[5];
		slots[0] = new Duel(type, amount, 0);
		for (int i = 1; i < 5; i++)
			slots[i] = new Duel(0, 0, 0);
		setSlots(slots);
		new ItemMenu(this).open(this);
	}

	/**
	 * Recruiting at a dwelling: the owner pays from its purse for the count chosen in the
	 * editor, and the creatures join. Returns the count.
	 */
	public final int recruit(int type, int available)
	{
		int count = Game.board.heroTypes[type].roll(available, Game.board.players[stats.values[11]].stats.values, true);
		if (count > 0)
			addTroops(type, count);
		return count;
	}

	/**
	 * The reward of a site each hero may visit once: an upgrade of the player's choice.
	 */
	public final void takeSiteReward()
	{
		openHeroScreen(1, 10);
	}
}
