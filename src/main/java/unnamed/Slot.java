package unnamed;

/**
 * One troop of a battle side: a unit type (index into Game.board.heroTypes), the number of
 * creatures, the enemy slot it targets first, and flags. The low 16 bits of flags hold what the
 * troop did in the current round; 0x10000 and 0x20000 mark the one-time bonuses of Hero.applyBonus
 * and last the whole battle.
 */
public final class Slot
{
	public int type;
	public int amount;
	public int target;
	public int flags;

	public Slot(int type, int amount, int target)
	{
		set(type, amount, target);
	}

	public final void set(int type, int amount, int target)
	{
		this.type = type;
		this.amount = amount;
		this.target = target;
	}

	public final boolean isAlive()
	{
		return amount > 0;
	}

	// A new round clears the round bits and keeps the one-time bonus marks.
	public final void tick()
	{
		flags &= ~0xFFFF;
	}

	// Bit 1: its turn is used this round (Battle.selectNext skips it).
	public final void markMoved()
	{
		flags |= 1;
	}

	// Bit 2: it attacked this round.
	public final void markAttacked()
	{
		flags |= 2;
	}

	// Bit 4: it was hit this round.
	public final void markHit()
	{
		flags |= 4;
	}

	// Bits 8..15 count the retaliations it made this round.
	public final void addRetaliation()
	{
		flags += 0x100;
	}

	public final int retaliations()
	{
		return (flags & 0xFF00) >> 8;
	}
}
