/*
 * Builds 25 job types from fixed rows of eleven comma-separated numbers, one Stats per Job. Most
 * methods test stats.values[9], the special-ability code, to decide whether an effect applies.
 * When their flag is set, they log "texts[465] name=ability" through Log. The static helpers
 * combine a team's current-slot job, its unit and team-wide abilities into an effective stat.
 * loadTexts must run before any logging or describe, because those index names and abilityNames.
 */
package unnamed;

import java.io.IOException;

public final class Job
{
    /**
     * Ability codes matching those in calcModifier that give stats 0 to 3 a +2 when any used
     * slot's job has them (16, 4, 8, 12 in order).
     */
    public static final int statAbilities[] = {16, 4, 8, 12};
    public static String names[] = null;
    public static String details[] = null;
    public static String abilityNames[] = null;
    // eleven comma-separated stats per job; index 9 is the special ability
    private static final String data[] = {"2,2,2,2,2,10,10,100,1,0,100", "3,3,3,3,4,20,20,300,2,0,200", "5,5,5,5,6,30,30,800,4,0,400", "7,7,7,7,8,40,40,2400,8,0,800", "9,9,9,9,10,50,50,5000,16,0,1600", "1,0,1,3,3,5,15,125,1,1,110", "2,1,2,1,4,25,1,368,1,0,190", "4,6,4,6,6,25,25,1080,5,2,400", "6,3,6,4,8,65,15,2010,8,3,800", "8,7,8,5,10,14,94,5900,16,4,1600", "1,2,1,0,2,20,1,115,1,5,90", "2,4,2,0,3,40,1,465,3,0,225", "4,3,4,3,6,20,40,900,4,6,400", "6,5,6,3,8,15,65,2130,8,7,600", "8,7,8,7,10,25,85,8000,17,8,2000", "1,1,1,2,2,25,1,75,1,9,85", "2,3,2,4,4,25,15,390,2,0,215", "4,3,4,3,7,45,25,800,4,10,385", "6,2,6,7,8,65,15,2160,8,11,625", "8,5,8,5,10,1,115,6500,16,12,1175", "1,2,1,1,1,11,1,300,1,13,110", "2,2,2,2,4,10,30,420,2,0,225", "4,3,4,3,6,15,65,780,4,14,350", "6,8,6,8,8,50,1,2340,8,15,725", "8,10,8,10,10,60,60,7000,17,16,1900"};
    public byte id;
    public Stats stats;
    /**
     * Indexed by level * 5 + id % 5, so the level runs 0..5 and level 0 always gives 0. For
     * example, level 2 with job 7 reads entry 12, which is 18 (percent).
     */
    private static final int percentBonus[] = {0, 0, 0, 0, 0, 10, 9, 7, 5, 3, 25, 22, 18, 13, 9, 45, 34, 28, 21, 14, 75, 58, 49, 38, 25, 100, 85, 72, 58, 38};
    
    public static void loadTexts()
        throws IOException
    {
        names = App.loadLines("/l/c.txt");
        details = App.loadLines("/l/d.txt");
        abilityNames = App.loadLines("/l/a.txt");
    }
    
    public Job(int i)
    {
        // One Counter is reused so each parseNumber call continues where the previous one stopped;
        // pos is reset to 0 before the first number.
        Counter counter = new Counter();
        stats = new Stats(11);
        id = (byte)i;
        int j = data[i].length();
        counter.pos = 0;
        for(int k = 0; k < 11; k++)
            stats.values[k] = (int)App.parseNumber(data[i], counter, j);

    }
    
    public final int getSlotCost()
    {
        return stats.values[8];
    }
    
    public final boolean allowsAction(boolean flag)
    {
        // Ability 7 forbids the action; every other job allows it.
        if(stats.values[9] == 7)
        {
            if(flag)
                Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[id]).append("=").append(abilityNames[7]).toString()));
            return false;
        } else
        {
            return true;
        }
    }
    
    public final boolean canActWith(boolean flag, int i)
    {
        // Ability 14 also permits a positive i; every other job only accepts i == 0.
        if(stats.values[9] == 14 && i > 0)
        {
            if(flag)
                Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[id]).append("=").append(abilityNames[14]).toString()));
            return true;
        }
        return i == 0;
    }
    
    public final long bonusFromAmount(boolean flag, long l)
    {
        if(stats.values[9] == 15)
        {
            if(flag)
                Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[id]).append("=").append(abilityNames[15]).toString()));
            long l1;
            // 20% of l, at least 1: l = 37 gives 7, l = 3 gives 0 and is raised to 1.
            if((l1 = l * (long)2 / (long)10) < 1L)
                l1 = 1L;
            return l1;
        } else
        {
            return 0L;
        }
    }
    
    public final long cappedBonus(boolean flag, long l, int i)
    {
        if(stats.values[9] == 11)
        {
            if(flag)
                Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[id]).append("=").append(abilityNames[11]).toString()));
            long l1;
            if((l1 = l * (long)2 / (long)10) < 1L)
                l1 = 1L;
            int j;
            // The cap is (stat 5 + stat 6) * i. Job 18 with ability 11 has 65 + 15 = 80, so l =
            // 1000 and i = 1 gives 200, which is capped to 80. With i = 0 the result is 0, because
            // the minimum of 1 is applied before the cap.
            if(l1 > (long)(j = (stats.values[5] + stats.values[6]) * i))
                l1 = j;
            return l1;
        } else
        {
            return 0L;
        }
    }
    
    public final boolean hasSpecial(boolean flag)
    {
        if(stats.values[9] == 3)
        {
            if(flag)
                Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[id]).append("=").append(abilityNames[3]).toString()));
            return true;
        } else
        {
            return false;
        }
    }
    
    public final int getStat(int i, Unit unit)
    {
        // An index outside 0..10 leaves both parts 0, so the result is 0. A null unit returns the
        // bare table value, which describe uses for the base figures.
        int j = 0;
        int i1 = 0;
        if(i >= 0 && i < 11)
            j = stats.values[i];
        if(unit != null)
        {
            if(i >= 0 && i <= 4)
                i1 = unit.state.values[i];
        } else
        {
            i1 = 0;
        }
        if(unit != null)
        {
            int ai[] = unit.state.values;
            switch(i)
            {
            default:
                break;

            case 5:
                // Adds a percentage of the base value. For job 7 at level 2: 18 * 25 / 100 = 4,
                // with integer division dropping the .5.
                i1 += percentBonus[ai[36] * 5 + id % 5] * j / 100;
                break;

            case 6:
                i1 += percentBonus[ai[37] * 5 + id % 5] * j / 100;
                break;

            case 4:
                // Stat 4 gets both unit.state.values[4] from above and ai[35].
                i1 += ai[35];
                break;
            }
        }
        return j + i1;
    }
    
    public static boolean hasStatus(Team team, int i)
    {
        // Checks all five slots, skipping unused ones; true as soon as any job carries ability i.
        for(int j = 0; j < 5; j++)
            if(team.slots[j].isUsed())
            {
                Job job = App.game.jobs[team.slots[j].job];
                if(job.stats.values[9] == i)
                    return true;
            }

        return false;
    }
    
    public static int calcModifier(boolean flag, int i, Team team)
    {
        // Works on the team's current slot and the enemy's current slot; team.unit feeds the
        // unit-based part of getStat.
        Slot slot = team.slots[team.current];
        Slot enemySlot = team.enemy.slots[team.enemy.current];
        Job job = App.game.jobs[slot.job];
        int j = job.getStat(i, team.unit);
        switch(i)
        {
        case 0:
            if(hasStatus(team, 16))
                j += 2;
            // Team flag bit 1 helps stats 0 and 2; bit 2 helps stats 1 and 3.
            if((team.flags & 1) != 0)
                j++;
            if(job.stats.values[9] == 2)
            {
                // Ability 2 gives +5 only against an enemy whose job is the last of its group of
                // five (job % 5 == 4).
                if(enemySlot.job % 5 == 4)
                {
                    if(flag)
                        Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[job.id]).append("=").append(abilityNames[2]).toString()));
                    j += 5;
                }
            } else
            if(job.stats.values[9] == 10 && (slot.flags & 0x10000) == 0)
            {
                if(flag)
                {
                    Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[job.id]).append("=").append(abilityNames[10]).toString()));
                    // The once-per-slot mark is set only when logging. A call with flag false
                    // still gets the +4 and leaves the bonus unused.
                    slot.flags |= 0x10000;
                }
                j += 4;
            }
            break;

        case 1:
            if(hasStatus(team, 4))
                j += 2;
            if((team.flags & 2) != 0)
                j++;
            if(job.stats.values[9] == 6 && (slot.flags & 0x20000) == 0)
            {
                if(flag)
                {
                    Log.write(new StringBuffer(new StringBuffer().append(App.texts[465]).append(names[job.id]).append("=").append(abilityNames[6]).toString()));
                    slot.flags |= 0x20000;
                }
                // Ability 6 doubles base stat 1 on top of the current value, with the same
                // once-per-slot marking as ability 10.
                j += job.stats.values[1] * 2;
            }
            break;

        case 2:
            if(hasStatus(team, 8))
                j += 2;
            if((team.flags & 1) != 0)
                j++;
            break;

        case 3:
            if(hasStatus(team, 12))
                j += 2;
            if((team.flags & 2) != 0)
                j++;
            break;
        }
        return j;
    }
    
    public final int recruit(int i, int ai[], boolean flag)
    {
        // The price per unit is stat 10, doubled when flag is false.
        int j = stats.values[10];
        if(!flag)
            j *= 2;
        int k = getSlotCost();
        int l = ai[0];
        int i1;
        // ai[2] must cover at least one slot cost (message 466), and ai[0] must cover at least one
        // unit's price (message 467).
        if((i1 = ai[2]) < k)
        {
            App.showMessage(466);
            return 0;
        }
        if(l < j)
        {
            App.showMessage(467);
            return 0;
        }
        Exchange exchange;
        (exchange = new Exchange(id, i, l, i1, flag)).run();
        int j1 = exchange.quantity;
        // Exchange picks the quantity from the two balances. For example, price 200, cost 1,
        // quantity 3 turns ai[0] 1000 and ai[2] 5 into 400 and 2.
        ai[0] -= j1 * j;
        ai[2] -= j1 * k;
        return j1;
    }
    
    public final void describe(Unit unit, TextWidget widgets[])
    {
        // Needs at least five widgets; all five labels are cleared first, and each line is rebuilt
        // from scratch.
        for(int i = 0; i < 5; i++)
            widgets[i].label = null;

        widgets[0].label = new StringBuffer("\002").append(names[id]);
        int j = id % 5 + 1;
        // Shows id % 5 + 1, so jobs 0..4 show 1..5 and the numbering restarts every five jobs.
        widgets[1].label = new StringBuffer(App.texts[468]).append(j);
        int k = getStat(7, null);
        int l = getStat(7, unit);
        widgets[1].label.append(App.texts[469]).append(k);
        // Each stat shows its table value, then the unit-adjusted value in parentheses only when
        // the two differ.
        if(l != k)
            widgets[1].label.append("\001(\003").append(l).append("\001)");
        int i1 = getStat(4, null);
        int j1 = getStat(4, unit);
        widgets[1].label.append(App.texts[470]).append(i1);
        if(j1 != i1)
            widgets[1].label.append("\001(\003").append(j1).append("\001)");
        k = getStat(0, null);
        l = getStat(0, unit);
        widgets[2].label = new StringBuffer(App.texts[471]).append(k);
        if(l != k)
            widgets[2].label.append("\001(\003").append(l).append("\001)");
        i1 = getStat(1, null);
        j1 = getStat(1, unit);
        widgets[2].label.append(App.texts[472]).append(i1);
        if(j1 != i1)
            widgets[2].label.append("\001(\003").append(j1).append("\001)");
        k = getStat(5, null);
        l = getStat(5, unit);
        widgets[2].label.append(App.texts[473]).append(k);
        if(l != k)
            widgets[2].label.append("\001(\003").append(l).append("\001)");
        i1 = getStat(2, null);
        j1 = getStat(2, unit);
        widgets[3].label = new StringBuffer(App.texts[474]).append(i1);
        if(j1 != i1)
            widgets[3].label.append("\001(\003").append(j1).append("\001)");
        k = getStat(3, null);
        l = getStat(3, unit);
        widgets[3].label.append(App.texts[475]).append(k);
        if(l != k)
            widgets[3].label.append("\001(\003").append(l).append("\001)");
        j1 = getStat(6, null);
        int k1 = getStat(6, unit);
        widgets[3].label.append(App.texts[476]).append(j1);
        if(k1 != j1)
            widgets[3].label.append("\001(\003").append(k1).append("\001)");
        j1 = stats.values[9];
        widgets[4].label = new StringBuffer(abilityNames[j1]);
    }
}
