package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One side of a battle: the hero and the castle it belongs to (either may be null) and its five
 * troops. BattleScreen copies both sides of a Command2, links them through opponent and lets them
 * act in turn. Damage is counted in health points: a troop of amount creatures of a type with
 * health h (Hero stat 7) holds amount * h points, less the wound its last creature carries.
 */
public final class Battle
{
	public Player unit;
	public Officer officer;
	public Slot[] slots;
	public int selectedIndex;
	public Battle opponent;
	public int flags;

	// health points missing from the last creature of each troop
	private int[] wounds = new int[5];

	private static String[] targets = null;

	public static void loadTable() throws IOException
	{
		targets = Game.loadResourceLines("/l/b.txt");
	}

	/**
	 * Takes the hero's troops (stats 14..28), or else the castle's (stats 11..25); with neither,
	 * the five troops are empty.
	 */
	public Battle(Player unit, Officer officer)
	{
		this.unit = unit;
		this.officer = officer;
		slots = new Slot[5];
		for (int i = 0; i < 5; i++)
		{
			if (unit != null)
				slots[i] = new Slot(unit.stats.values[14 + i], unit.stats.values[19 + i], unit.stats.values[24 + i]);
			else if (officer != null)
				slots[i] = new Slot(officer.stats.values[11 + i], officer.stats.values[16 + i], officer.stats.values[21 + i]);
			else
				slots[i] = new Slot(0, 0, 0);
		}
	}

	public Battle(Battle other)
	{
		unit = other.unit;
		officer = other.officer;
		flags = other.flags;
		slots = new Slot[5];
		for (int i = 0; i < 5; i++)
		{
			slots[i] = new Slot(other.slots[i].type, other.slots[i].amount, other.slots[i].target);
			slots[i].flags = other.slots[i].flags;
			wounds[i] = other.wounds[i];
		}
	}

	/**
	 * A stack with no hero or castle, such as creatures met on the map: all of it in the first
	 * troop.
	 */
	public Battle(int type, int amount)
	{
		this(null, null);
		slots[0].set(type, amount, 0);
	}

	/**
	 * Lets the player pick which enemy troop (0..4) a troop attacks first. The list comes from
	 * /l/b.txt in Game.choose's layout; a troop that may not be changed keeps its target.
	 */
	public static int chooseTarget(int target, int owner, boolean editable)
	{
		if (!editable)
			return target;
		int choice = Game.choose(true, targets, target + 1);
		if (choice != 999)
			target = choice - 1;
		return target;
	}

	/**
	 * Picks the living troop that has not had its turn this round with the highest initiative
	 * (stat 4); a tie goes to the lower index. The initiative goes to roll.value. Returns -1, with
	 * roll.value -1, when no troop can act.
	 */
	public final int selectNext(IntBox roll)
	{
		int best = -1;
		roll.value = -1;
		for (int i = 0; i < 5; i++)
		{
			if (!slots[i].isAlive() || (slots[i].flags & 1) != 0)
				continue;
			selectedIndex = i;
			int initiative = Hero.applyBonus(false, 4, this);
			if (best < 0 || initiative > roll.value)
			{
				best = i;
				roll.value = initiative;
			}
		}
		if (best >= 0)
			selectedIndex = best;
		return best;
	}

	/**
	 * The selected troop attacks its target troop while that one lives, else the first living
	 * enemy troop. -100 when no enemy troop lives. It never waits (-200) or changes places (-k-1).
	 */
	public final int nextAction()
	{
		if (!slots[selectedIndex].isAlive())
			return -100;
		int target = slots[selectedIndex].target;
		if (target >= 0 && target < 5 && opponent.slots[target].isAlive())
			return target;
		for (int i = 0; i < 5; i++)
			if (opponent.slots[i].isAlive())
				return i;
		return -100;
	}

	/**
	 * The selected troop changes places with troop k and has had its turn.
	 */
	public final void swapPlaces(int k)
	{
		Slot moved = slots[selectedIndex];
		slots[selectedIndex] = slots[k];
		slots[k] = moved;
		int wound = wounds[selectedIndex];
		wounds[selectedIndex] = wounds[k];
		wounds[k] = wound;
		moved.markMoved();
		selectedIndex = k;
	}

	/**
	 * Health points the selected troop takes from the opponent's selected troop with its first
	 * strike (damage stat 5, attack stat 0 against defence stat 1).
	 */
	public final long attackPower(boolean log)
	{
		return strike(log, 5, 0, 1);
	}

	/**
	 * The same for the second strike (damage stat 6, attack stat 2 against defence stat 3).
	 */
	public final long defensePower(boolean log)
	{
		return strike(log, 6, 2, 3);
	}

	// amount * damage * attack / defence; Hero.applyBonus gives damage stats scaled by 100.
	private long strike(boolean log, int damage, int attack, int defence)
	{
		long points = (long) slots[selectedIndex].amount * Hero.applyBonus(log, damage, this) * Hero.applyBonus(log, attack, this);
		return points / (100L * Math.max(1, Hero.applyBonus(log, defence, opponent)));
	}

	/**
	 * Takes points of health from target, a troop of this side, and returns them. A hit (mode 0)
	 * takes no more than the troop has; other modes take the full value, so a negative one heals.
	 */
	public final long applyHit(boolean log, Slot target, long points, int mode)
	{
		int i = 0;
		while (slots[i] != target)
			i++;
		long health = Math.max(1, Game.board.heroTypes[target.type].bonusFor(7, unit));
		long total = target.amount * health - wounds[i];
		if (mode == 0 && points > total)
			points = total;
		total -= points;
		target.amount = (int) ((total + health - 1) / health);
		wounds[i] = (int) (target.amount * health - total);
		return points;
	}

	/**
	 * Writes the hero (index and stats, or -1), the castle (the same) and the five troops.
	 */
	public final void save(DataOutputStream output) throws IOException
	{
		if (unit != null)
		{
			output.writeInt(unit.equipmentType);
			unit.stats.writeValues(output);
		}
		else
			output.writeInt(-1);
		if (officer != null)
		{
			output.writeInt(officer.index);
			officer.stats.writeValues(output);
		}
		else
			output.writeInt(-1);
		for (int i = 0; i < 5; i++)
		{
			output.writeInt(slots[i].type);
			output.writeInt(slots[i].amount);
			output.writeInt(slots[i].target);
		}
	}

	/**
	 * Reads a side. mode tells what the stream holds before the five troops: 2 the hero and the
	 * castle, as save writes them; 1 the hero only and 0 neither, as Command2's writeFields writes
	 * its first and chosen sides.
	 */
	public final void load(DataInputStream input, int mode) throws IOException
	{
		int index;
		unit = null;
		if (mode > 0 && (index = input.readInt()) >= 0)
		{
			unit = new Player(index, 0, 0, 0);
			unit.stats.readValues(input);
		}
		officer = null;
		if (mode > 1 && (index = input.readInt()) >= 0)
		{
			officer = new Officer(index);
			officer.stats.readValues(input);
		}
		for (int i = 0; i < 5; i++)
		{
			int type = input.readInt();
			int amount = input.readInt();
			slots[i].set(type, amount, input.readInt());
		}
	}
}
