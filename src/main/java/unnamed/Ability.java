/*
 * Holds one ability's eleven stats, parsed from a built-in comma-separated row chosen by index,
 * and turns them into combat values, point costs and summary text. The static name, description
 * and message tables must be filled by loadData before anything that builds a message runs. Column
 * 9 of a row is an effect id that the check and recovery methods, hasSkill and applyEffect compare
 * against fixed ids. computeStat combines a base column with hero bonuses, and applyEffect adds
 * slot and skill bonuses on top of it. Messages are queued only when the caller passes true for
 * bk.
 */
package unnamed;

import java.io.IOException;

public final class Ability {
  /**
   * Four public weights; nothing in the shown code reads them.
   */
  public static final int[] weights = new int[] { 16, 4, 8, 12 };
  
  public static String[] names = null;
  
  public static String[] descriptions = null;
  
  public static String[] messages = null;
  
  public byte kind;
  
  public ScoreTable stats;
  
  /**
   * Twenty-five rows of eleven integers, one per index passed to the constructor. Column 8 is the
   * gold cost, column 9 the effect id and column 10 the point cost per unit; columns 5 and 6 are
   * scaled by 100 in computeStat.
   */
  private static final String[] statRows = new String[] { "3,3,3,3,2,10,10,100,1,0,100", "5,5,5,5,4,22,22,300,2,0,200", "9,9,9,9,6,36,36,800,4,0,400", "12,12,12,12,8,52,52,2400,8,0,800", "15,15,15,15,10,70,70,5000,16,0,1600", 
      "2,1,2,4,3,5,15,125,1,1,105", "5,3,3,3,4,27,3,368,1,0,190", "7,10,7,10,6,31,31,1080,5,2,400", "11,7,10,8,8,77,27,2010,8,3,850", "14,13,14,11,10,34,114,5900,16,4,1500", 
      "3,3,1,1,2,20,1,115,1,5,100", "5,6,3,2,3,42,3,465,3,0,225", "8,6,8,6,6,26,46,900,4,6,375", "10,10,11,7,8,27,77,2130,8,7,900", "15,12,15,12,10,45,105,8000,17,8,2000", 
      "3,2,1,1,2,25,1,85,1,9,85", "4,5,4,6,4,27,17,390,2,0,215", "8,6,7,7,7,51,31,800,4,10,350", "11,6,10,12,8,77,27,2160,8,11,700", "13,12,13,12,10,21,135,6500,16,12,1500", 
      "3,3,1,2,1,11,1,300,1,13,110", "4,4,4,4,4,12,32,420,2,0,225", "7,6,9,6,6,21,71,780,4,14,425", "10,13,10,13,8,62,13,2340,8,15,725", "14,16,14,16,10,80,80,7000,17,16,1900" };
  
  /**
   * Percent damage bonus, indexed by hero stat 36 or 37 (0 to 5).
   */
  private static final int[] damageBonus = new int[] { 0, 10, 25, 45, 70, 100 };
  
  /**
   * Flat dodge bonus, indexed by hero stat 35 (0 to 5).
   */
  private static final int[] dodgeBonus = new int[] { 0, 1, 2, 4, 6, 8 };
  
  public static void loadData() throws IOException {
    names = Game.loadResourceLines("/l/c.txt");
    descriptions = Game.loadResourceLines("/l/d.txt");
    messages = Game.loadResourceLines("/l/a.txt");
    new IntHolder();
    // Each table's checksum is folded into the shared load status, as is each parsed stat row in
    // the constructor.
    Game.loadStatus += Game.checksum(damageBonus, 6);
    Game.loadStatus += Game.checksum(dodgeBonus, 6);
  }
  
  public Ability(int index) {
    IntHolder o = new IntHolder();
    this.stats = new ScoreTable(11);
    this.kind = (byte)index;
    // The shared holder o carries the parse position across the eleven parseNumber calls, so each
    // call resumes after the previous number.
    int n = statRows[index].length();
    o.value = 0;
    for (int i = 0; i < 11; i++)
      this.stats.values[i] = (int)Game.parseNumber(statRows[index], o, n); 
    Game.loadStatus += Game.checksum(this.stats.values, 11);
  }
  
  public final int getCost() {
    return this.stats.values[8];
  }
  
  /**
   * Returns false, and optionally queues the effect-7 message, only for abilities with effect id
   * 7; every other ability passes.
   */
  public final boolean checkRestricted(boolean bk) {
    if (this.stats.values[9] == 7) {
      if (bk)
        ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[this.kind] + "=" + messages[7])); 
      return false;
    } 
    return true;
  }
  
  /**
   * Passes when count is 0, or when count is positive and the effect id is 14; any other positive
   * count fails.
   */
  public final boolean checkCount(boolean bk, int count) {
    if (this.stats.values[9] == 14 && count > 0) {
      if (bk)
        ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[this.kind] + "=" + messages[14])); 
      return true;
    } 
    if (count == 0)
      return true; 
    return false;
  }
  
  /**
   * With effect id 15 this recovers 30% of n, rounded down but at least 1. For example, n = 25
   * gives 7 and n = 2 gives 1. Any other ability returns 0.
   */
  public final long calcRecovery(boolean bk, long n) {
    if (this.stats.values[9] == 15) {
      if (bk)
        ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[this.kind] + "=" + messages[15])); 
      long t = n * 3L / 10L;
      if (t < 1L)
        t = 1L; 
      return t;
    } 
    return 0L;
  }
  
  public final long calcRecoveryCapped(boolean bk, long n, int i) {
    if (this.stats.values[9] == 11) {
      if (bk)
        ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[this.kind] + "=" + messages[11])); 
      long t = n * 3L / 10L;
      if (t < 1L)
        t = 1L; 
      // Effect id 11 limits recovery to (column 5 + column 6) times i. For row 0 with i = 1 the
      // limit is 20, so n = 100 yields 30 and is cut to 20.
      long max = (this.stats.values[5] + this.stats.values[6]) * i;
      if (t > max)
        t = max; 
      return t;
    } 
    return 0L;
  }
  
  public final boolean checkMarked(boolean bk) {
    if (this.stats.values[9] == 3) {
      if (bk)
        ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[this.kind] + "=" + messages[3])); 
      return true;
    } 
    return false;
  }
  
  /**
   * Returns base column s, plus hero bonuses when hero is non-null; a null hero gives the bare
   * value that buildSummary shows next to the boosted one.
   */
  public final int computeStat(int s, Hero hero) {
    int v = 0;
    int b = 0;
    if (s >= 0 && s < 11)
      v = this.stats.values[s]; 
    if (s == 5 || s == 6) {
      v *= 100;
      // Kinds 10 to 14 gain 5% per active army in group 2. For kind 10, s = 5, the base is 20 *
      // 100 = 2000; two active armies add 10% of that, giving 2200.
      if (this.kind >= 10 && this.kind <= 14) {
        BattleMap m = Game.seedState;
        int n = 0;
        int j = -1;
        while ((j = m.nextArmyIndex(2, j + 1)) != -1) {
          if (m.armies[j].isActive())
            n += 5; 
        } 
        v += n * v / 100;
      } 
    } 
    if (hero != null) {
      // True when the hero's type matches this ability's position in its group of five (kind % 5 +
      // 15).
      boolean b1 = (this.kind % 5 + 15 == hero.type);
      int[] hv = hero.stats.values;
      if (s >= 0 && s <= 4)
        b = hv[s]; 
      switch (s) {
        case 0:
        case 1:
          if (b1)
            b += (6 - (s - 0) + hero.getLevel()) / 7; 
          if (hero.type == 8)
            b += hero.getLevel() / 3; 
          break;
        case 2:
        case 3:
          if (b1)
            b += (4 - (s - 2) + hero.getLevel()) / 7; 
          if (hero.type == 9)
            b += hero.getLevel() / 3; 
          break;
        case 4:
          b += dodgeBonus[hv[35]];
          if (hero.type == 4)
            b += hero.getLevel() / 4; 
          if (b1)
            b++; 
          break;
        case 5:
          if (b1)
            b += (2 + hero.getLevel()) / 7 * v / 10; 
          if (hero.type == 5)
            b += hero.getLevel() * 3 * v / 200; 
          // With hv[36] = 2 this adds 25% of the scaled damage value.
          b += damageBonus[hv[36]] * v / 100;
          break;
        case 6:
          if (b1)
            b += (1 + hero.getLevel()) / 7 * v / 10; 
          if (hero.type == 6)
            b += hero.getLevel() * 3 * v / 200; 
          b += damageBonus[hv[37]] * v / 100;
          break;
        case 7:
          if (b1)
            b += hero.getLevel() / 7 * v / 10; 
          if (hero.type == 10)
            b += v / 10; 
          break;
      } 
    } 
    return v + b;
  }
  
  /**
   * Scans all five slots; only usable slots count, and each slot's ability is looked up in the
   * shared tileTypes table.
   */
  public static boolean hasSkill(Calc ca, int skillId) {
    for (int i = 0; i < 5; i++) {
      if (ca.slots[i].isUsable() && 
        (Game.seedState.tileTypes[(ca.slots[i]).ability]).stats.values[9] == skillId)
        return true; 
    } 
    return false;
  }
  
  /**
   * Builds on computeStat for stat index with the active slot and the selected card, adding +5
   * when any usable slot carries the given skill id.
   */
  public static int applyEffect(boolean bk, int index, Calc ca) {
    Slot s = ca.slots[ca.index];
    Card cd = ca.selection.entries[ca.selection.index];
    Ability ab = Game.seedState.tileTypes[s.ability];
    int ret = ab.computeStat(index, ca.hero);
    switch (index) {
      case 0:
        if (hasSkill(ca, 16))
          ret += 5; 
        switch (ab.stats.values[9]) {
          case 2:
            if (cd.index % 5 == 4) {
              if (bk)
                ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[ab.kind] + "=" + messages[2])); 
              ret += (ab.stats.values[0] * 2);
            } 
            break;
          case 10:
            // Slot flag 0x10000 is set only when bk is true, so silent preview calls keep granting
            // the bonus until a reported call consumes it; 0x20000 works the same way for stat 1.
            if ((s.flags & 0x10000) == 0) {
              if (bk) {
                ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[ab.kind] + "=" + messages[10]));
                s.flags |= 0x10000;
              } 
              ret += ab.stats.values[0];
            } 
            break;
        } 
        break;
      case 1:
        if (hasSkill(ca, 4))
          ret += 5; 
        // Calc flag 0x2 adds 5 per unit count to stats 1 and 3.
        if ((ca.flags & 0x2) != 0)
          ret += (ca.unit.getCount() * 5); 
        switch (ab.stats.values[9]) {
          case 6:
            if ((s.flags & 0x20000) == 0) {
              if (bk) {
                ActionRunner.addMessage(new StringBuffer(String.valueOf(Game.strings[465]) + names[ab.kind] + "=" + messages[6]));
                s.flags |= 0x20000;
              } 
              ret += (ab.stats.values[1] * 2);
            } 
            break;
        } 
        break;
      case 2:
        if (hasSkill(ca, 8))
          ret += 5; 
        break;
      case 3:
        if (hasSkill(ca, 12))
          ret += 5; 
        if ((ca.flags & 0x2) != 0)
          ret += (ca.unit.getCount() * 5); 
        break;
      case 4:
        if ((ca.flags & 0x1) != 0)
          ret += 2; 
        break;
    } 
    return ret;
  }
  
  /**
   * Doubles the point cost per unit when this is not a reward, then deducts the count chosen in
   * the editor. For row 0 and a count of 3, a non-reward takes 600 points and 3 gold. rowValues[0]
   * holds points and rowValues[2] gold.
   */
  public final int spendPoints(int cap, int[] rowValues, boolean isReward) {
    int unitCost = this.stats.values[10];
    if (!isReward)
      unitCost *= 2; 
    int n = getCost();
    int pointsAvailable = rowValues[0];
    int goldAvailable = rowValues[2];
    boolean affordable = true;
    if (goldAvailable < n)
      affordable = false; 
    if (pointsAvailable < unitCost)
      affordable = false; 
    ValueEditor ca = new ValueEditor(this.kind, cap, pointsAvailable, goldAvailable, isReward);
    ca.show(affordable);
    int v = ca.count;
    rowValues[0] = rowValues[0] - (v * unitCost);
    rowValues[2] = rowValues[2] - (v * n);
    return v;
  }
  
  public final void buildSummary(Hero hero, TextLabel[] display) {
    // lv is reused for each line; every format call pairs a bare value (null hero) with the hero's
    // value.
    int[] lv = new int[5];
    for (int i = 0; i < 5; i++)
      display[i].content = null; 
    display[0].content = (new StringBuffer("\002")).append(names[this.kind]);
    lv[0] = this.kind % 5 + 1;
    lv[1] = computeStat(7, null);
    lv[2] = computeStat(7, hero);
    lv[3] = computeStat(4, null);
    lv[4] = computeStat(4, hero);
    (display[1]).content = Game.format(Game.strings[468], lv);
    lv[0] = computeStat(0, null);
    lv[1] = computeStat(0, hero);
    lv[2] = computeStat(1, null);
    lv[3] = computeStat(1, hero);
    (display[2]).content = Game.format(Game.strings[469], lv);
    (display[2]).content.append(Game.format(Game.strings[470], new String[] { Game.formatValue(computeStat(5, null)), Game.formatValue(computeStat(5, hero)) }));
    lv[0] = computeStat(2, null);
    lv[1] = computeStat(2, hero);
    lv[2] = computeStat(3, null);
    lv[3] = computeStat(3, hero);
    (display[3]).content = Game.format(Game.strings[471], lv);
    (display[3]).content.append(Game.format(Game.strings[472], new String[] { Game.formatValue(computeStat(6, null)), Game.formatValue(computeStat(6, hero)) }));
    (display[4]).content = new StringBuffer(messages[this.stats.values[9]]);
    // Every label's content was replaced, so each one re-measures its size.
    for (int i = 0; i < 5; i++)
      display[i].refreshSize(); 
  }
}
