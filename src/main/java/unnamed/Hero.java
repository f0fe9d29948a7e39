package unnamed;

import java.io.IOException;

public final class Hero
{
	// skill ids that give the whole battle group a bonus for stats 0..3
	public static final int[] teamSkills = {16, 4, 8, 12};

	public static String[] nameTable = null;
	public static String[] clanTable = null;
	public static String[] skillTable = null;


	private static final String[] statsTable = {
		"3,3,3,3,2,10,10,100,1,0,100", "5,5,5,5,4,22,22,300,2,0,200",
		"9,9,9,9,6,36,36,800,4,0,400", "12,12,12,12,8,52,52,2400,8,0,800", "15,15,15,15,10,70,70,5000,16,0,1600",
		"2,1,2,4,3,5,15,125,1,1,105", "5,3,3,3,4,27,3,368,1,0,190", "7,10,7,10,6,31,31,1080,5,2,400",
		"11,7,10,8,8,77,27,2010,8,3,850", "14,13,14,11,10,34,114,5900,16,4,1500", "3,3,1,1,2,20,1,115,1,5,100",
		"5,6,3,2,3,42,3,465,3,0,225", "8,6,8,6,6,26,46,900,4,6,375", "10,10,11,7,8,17,72,2130,8,7,900",
		"15,12,15,12,10,45,105,8000,17,8,2000", "3,2,1,1,2,25,1,85,1,9,85", "4,5,4,6,4,27,17,390,2,0,215",
		"8,6,7,7,7,51,31,800,4,10,350", "11,6,10,12,8,77,27,2160,8,11,700", "13,12,13,12,10,21,135,6500,16,12,1500",
		"3,3,1,2,1,11,1,195,1,13,110", "4,4,4,4,4,12,32,420,2,0,225", "7,6,9,6,6,21,71,780,4,14,425",
		"10,13,10,13,8,62,13,2340,8,15,725", "14,16,14,16,10,80,80,7000,17,16,1900"
	};
	
	private static final int HERO_FIGHT_COMMON_DIVISOR      = 0;
	private static final int HERO_FIGHT_ATTACK_DIVISOR      = 1;
	private static final int HERO_FIGHT_ATTACK_ANTI_DIVISOR = 2;
	private static final int HERO_FIGHT_DEFENCE_DIVISOR     = 3;
	private static final int HERO_FIGHT_DEFENCE_ANTI_DIVISOR= 4;
	private static final int HERO_FIGHT_MINIMUM             = 5;

	private static final int HERO_FIGHT_BUILDING_BONUS      = 6;
	private static final int HERO_FIGHT_Z_DIVISOR           = 7;

	private static final int[] fightMods = new int[8];

	public byte nameIndex;
	public IntTable stats;

	private static final int[] memoryBonuses = new int[6];
	private static final int[] attackBonuses = new int[6];

	public static void loadResources() throws IOException
	{
		nameTable = Game.loadResourceLines("/l/c.txt");
		clanTable = Game.loadResourceLines("/l/d.txt");
		skillTable = Game.loadResourceLines("/l/a.txt");

		IntBox iRef = new IntBox();
		int z = "0,10,25,45,70,100,0,1,2,4,6,8,3,10,1,3,10,1,5,2".length();
		for (int i = 0; i < 6; i++)
		{
			memoryBonuses[i] = (int)Game.parseNumber("0,10,25,45,70,100,0,1,2,4,6,8,3,10,1,3,10,1,5,2",iRef,z);
		}
		for (int i = 0; i < 6; i++)
		{
			attackBonuses[i] = (int)Game.parseNumber("0,10,25,45,70,100,0,1,2,4,6,8,3,10,1,3,10,1,5,2",iRef,z);
		}
		for (int i = 0; i < 8; i++)
		{
			fightMods[i] = (int)Game.parseNumber("0,10,25,45,70,100,0,1,2,4,6,8,3,10,1,3,10,1,5,2",iRef,z);
		}
	}

	public Hero(int index)
	{
		IntBox iRef = new IntBox();

		stats = new IntTable(11);

		this.nameIndex = (byte)index;
		String s = statsTable[index];
		int z = s.length();
		iRef.value = 0;

		for (int i = 0; i < 11; i++ )
		{
			stats.values[i] = (int)Game.parseNumber(s,iRef,z);
		}
	}

	public final int getWeight()
	{
		return stats.values[8];
	}

	public final boolean allowsRetaliation(boolean print)
	{
		if (stats.values[9] == 7)
		{
			if (print)
				BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[nameIndex]+'='+skillTable[7]));
			return false;
		}
		return true;
	}

	public final boolean canRetaliate(boolean print, int retaliations)
	{
		if (stats.values[9] == 14 && retaliations > 0)
		{
			if (print)
				BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[nameIndex]+'='+skillTable[14]));
			return true;
		}

		if (retaliations == 0)
			return true;

		return false;
	}

	public final long computeHeal(boolean print, long damage)
	{
		if (stats.values[9] == 15)
		{
			if (print)
				BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[nameIndex]+'='+skillTable[15]));
			long damage2 = damage*fightMods[HERO_FIGHT_COMMON_DIVISOR];
			damage = damage2/fightMods[HERO_FIGHT_ATTACK_DIVISOR];
			if (damage < fightMods[HERO_FIGHT_ATTACK_ANTI_DIVISOR])
				damage = fightMods[HERO_FIGHT_ATTACK_ANTI_DIVISOR];
			return damage;
		}

		return 0;
	}

	public final long computeDamage(boolean print, long hp, int attacker)
	{
		if (stats.values[9] == 11)
		{
			if (print)
				BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[nameIndex]+'='+skillTable[11]));
			long damage = hp*fightMods[HERO_FIGHT_DEFENCE_DIVISOR];
			damage = damage/fightMods[HERO_FIGHT_DEFENCE_ANTI_DIVISOR];
			if (damage < fightMods[HERO_FIGHT_MINIMUM])
				damage = fightMods[HERO_FIGHT_MINIMUM];
			long hpMax = stats.values[7]*fightMods[HERO_FIGHT_DEFENCE_DIVISOR]/fightMods[HERO_FIGHT_DEFENCE_ANTI_DIVISOR]*attacker;
			if (damage > hpMax)
				damage = hpMax;
			return damage;
		}
		return 0;
	}

	public static int totalBonus(int base, int flag)
	{
		base += Game.checksum(memoryBonuses, 6, flag);
		base += Game.checksum(attackBonuses, 6, flag+5);
		base += Game.checksum(fightMods, 8, flag+3);
		return base;
	}

	public final int statBonus(int base, int flag)
	{
		base += Game.checksum(stats.values, 11, flag+7);
		return base;
	}

	public final boolean strikesTwice(boolean print)
	{
		if (stats.values[9] == 3)
		{
			if (print)
				BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[nameIndex]+'='+skillTable[3]));
			return true;
		}
		return false;
	}

	public final int bonusFor(int bonus, Player p)
	{
		int i = 0;
		int z = 0;

		if ((bonus >= 0) && (bonus < 11))
			i = stats.values[bonus];

		if ((bonus == 5) || (bonus == 6))
		{
			i = (i*fightMods[HERO_FIGHT_DEFENCE_ANTI_DIVISOR]*fightMods[HERO_FIGHT_DEFENCE_ANTI_DIVISOR]);
			if ((nameIndex >= 10) && (nameIndex <= 14))
			{
				Level level = Game.board;
				int z2 = 0;
				int next = -1;
				while ((next = level.nextArmyIndex(2, next+1)) != -1)
				{
					if (level.armies[next].isExhausted())
						z2 += fightMods[HERO_FIGHT_BUILDING_BONUS];
				}
				i += ((z2*i)/fightMods[HERO_FIGHT_DEFENCE_ANTI_DIVISOR])/fightMods[HERO_FIGHT_DEFENCE_ANTI_DIVISOR];
			}
		}

		if (p != null)
		{
			boolean clanMatches = p.equipmentType == (nameIndex%5) + 15;

			z = 0;
			int[] stats = p.stats.values;
			if ((bonus >= 0) && (bonus <= 4))
				z = stats[bonus];

			switch (bonus)
			{
				case 0:
				case 1:
					if (clanMatches)
					{
						int mask = (6-(bonus-0));
						z += ((p.getLevel()+mask)/7);
					}
					if (p.equipmentType == 8)
					{
						z += p.getLevel()/fightMods[HERO_FIGHT_COMMON_DIVISOR];
					}
					break;
				case 2:
				case 3:
					if (clanMatches)
					{
						int mask = (4-(bonus-2));
						z += ((p.getLevel()+mask)/7);
					}
					if (p.equipmentType == 9)
					{
						z += (p.getLevel()/fightMods[HERO_FIGHT_DEFENCE_DIVISOR]);
					}
					break;
				case 4:
					z += attackBonuses[stats[35]];
					if (p.equipmentType == 4)
					{
						z += p.getLevel()/6;
					}
					if (clanMatches)
					{
						z++;
					}
					break;
				case 5:
					if (clanMatches)
					{
						z += (((2+p.getLevel())/7)*i)/10;
					}
					if (p.equipmentType == 5)
					{
						z += p.getLevel()*3*i/200;
					}
					z += (memoryBonuses[stats[36]]*i)/100;
					break;
				case 6:
					if (clanMatches)
					{
						z += (((1+p.getLevel())/7)*i)/10;
					}
					if (p.equipmentType == 6)
					{
						z += p.getLevel()*3*i/200;
					}
					z += (memoryBonuses[stats[37]]*i)/100;
					break;
				case 7:
					if (clanMatches)
					{
						z += p.getLevel()/7*i/10;
					}
					if (p.equipmentType == 10)
					{
						z += i/10;
					}
					break;
			}
		}
		return i+z;
	}
	
	public static boolean hasBonus(Battle count, int bonus)
	{
		Slot p;
		for (int i = 0; i < 5; i++)
		{
			p = count.slots[i];
			if (p.isAlive())
			{
				if (Game.board.heroTypes[p.type].stats.values[9] == bonus)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static int applyBonus(boolean print, int bonus, Battle count)
	{
		Level level = Game.board;

		Slot mine = count.slots[count.selectedIndex];
		Slot oth = count.opponent.slots[count.opponent.selectedIndex];
		Hero h = level.heroTypes[mine.type];
		int r = h.bonusFor(bonus, count.unit);

		switch(bonus)
		{
			case 0:
				if (Hero.hasBonus(count, 16))
				{
					r += fightMods[HERO_FIGHT_BUILDING_BONUS];
				}

				if (h.stats.values[9] == 2)
				{
					if ((oth.type%5) == 4)
					{
						if (print)
							BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[h.nameIndex]+'='+skillTable[2]));
						r += (h.stats.values[0]*fightMods[HERO_FIGHT_Z_DIVISOR]);
					}
				}
				else if (h.stats.values[9] == 10)
				{
					if ((mine.flags & 0x10000) == 0)
					{
						if (print)
						{
							BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[h.nameIndex]+'='+skillTable[10]));
							mine.flags |= 0x10000;
						}
						r += h.stats.values[0];
					}
				}
				break;
			case 1:
				if (Hero.hasBonus(count, 4))
				{
					r += fightMods[HERO_FIGHT_BUILDING_BONUS];
				}
				if ((count.flags & 2) != 0)
				{
					r += count.officer.getCount()*fightMods[6];
				}

				if (h.stats.values[9] == 6)
				{
					if ((mine.flags & 0x20000) == 0)
					{
						if (print)
						{
							BattleScreen.addLogLine(new StringBuffer(Game.strings[465]+nameTable[h.nameIndex]+'='+skillTable[6]));
							mine.flags |= 0x20000;
						}
						r += h.stats.values[1]*fightMods[HERO_FIGHT_Z_DIVISOR];
					}
				}
				break;

			case 2:
				if (Hero.hasBonus(count, 8))
				{
					r += fightMods[HERO_FIGHT_BUILDING_BONUS];
				}
				break;

			case 3:
				if (Hero.hasBonus(count, 12))
				{
					r += fightMods[HERO_FIGHT_BUILDING_BONUS];
				}
				if ((count.flags & 2) != 0)
				{
					r += count.officer.getCount()*fightMods[HERO_FIGHT_BUILDING_BONUS];
				}
				break;

			case 4:
				if ((count.flags & 1) != 0)
				{
					r += fightMods[HERO_FIGHT_Z_DIVISOR];
				}
				break;

		}

		return r;
	}

	public final int roll(int stock, int[] reserves, boolean oneTime)
	{

		int cost = (int)this.stats.values[10];
		if (!oneTime) cost = cost+cost;
		int heroHp = getWeight();
		int playerStock = (int)reserves[0];
		int heroes = reserves[2];
		boolean forAll = true;
		if (stock < 1) forAll = false;
		if (heroes < heroHp) forAll = forAll = false;
		if (playerStock < cost) forAll = forAll = false;

		CountEditor ce = new CountEditor(nameIndex,(stock),playerStock,heroes, oneTime);
		ce.buildForm(forAll);

		heroes = ce.count;
		reserves[0] -= heroes*cost;
		reserves[2] -= heroes*heroHp;
		return heroes;
	}

	public final void fillPanels(Player p, IconText[] items)
	{
		StringBuffer s;
		int[] ints = new int[5];
		int i;

		for (i = 0; i < 5; i++)
		{
			items[i].text = null;
		}
		items[0].text = new StringBuffer("\u0002"+nameTable[nameIndex]);
		ints[0] = (int)(nameIndex%5)+1;
		ints[1] = bonusFor(7,null);
		ints[2] = bonusFor(7,p);
		ints[3] = bonusFor(4,null);
		ints[4] = bonusFor(4,p);
		s = Game.format(Game.strings[468],ints);
		items[1].text = s;

		ints[0] = bonusFor(0,null);
		ints[1] = bonusFor(0,p);
		ints[2] = bonusFor(1,null);
		ints[3] = bonusFor(1,p);
		s = Game.format(Game.strings[469],ints);
		items[2].text = s;
		s = Game.formatArgs(Game.strings[470],new String[] {Game.formatScore(bonusFor(5,null)),Game.formatScore(bonusFor(5,p))});
		items[2].text.append((Object)s);

		ints[0] = bonusFor(2,null);
		ints[1] = bonusFor(2,p);
		ints[2] = bonusFor(3,null);
		ints[3] = bonusFor(3,p);
		s = Game.format(Game.strings[471],ints);
		items[3].text = s;

		s = Game.formatArgs(Game.strings[472],new String[] {Game.formatScore(bonusFor(6,null)),Game.formatScore(bonusFor(6,p))});
		items[3].text.append((Object)s);

		items[4].text = new StringBuffer(skillTable[stats.values[9]]);
	
		for (int i2 = 0; i2 <5; i2++)
		{
			items[i2].updateSize();
		}
	}
}
