/*
 * Builds and runs a modal panel showing an officer's stats, skill levels, reserves, garrison slots
 * and the slots of any unit on its cell, and carries out what the player picks there. buildDialog
 * fills a 68-entry widget array whose indexes double as selection ids: 29..33 are skill amounts,
 * 39..43 reserves, 45..49 garrison slots and 55..59 the unit's slots. It then blocks in
 * ListPanel.run. ListPanel calls back onSelect, which changes the officer's packed stats and the
 * owning player's stats, then calls the refresh helpers to update widget text in place. When the
 * panel closes, the result is published to Game.midlet.state under azvs.lock.
 */
package unnamed;

import zvs.azvs;

public final class ActionDialog implements Action {
  private ListPanel dialog;
  private IconText incomeLabel;
  private IconText yieldLabel;
  private IconText moveLabel;
  private IconText valueLabel;
  private IconText baseLabel;
  private IconText titleLabel;
  private ProgressBar levelBar;
  private ProgressBar countBar;
  /**
   * Detail level passed to buildDialog: higher values add more widgets, and 11 is the only value
   * that makes them selectable and lets purchase actions run.
   */
  private int mode;
  /**
   * Board unit index standing on the officer's cell, or -1 when the cell is empty; set when the
   * panel is built and again after a hire.
   */
  private int unitIndex;
  private IconWidget[] garrisonButtons;
  private IconWidget[] unitButtons;
  private IconWidget moveWidget;
  private IconText[] garrisonLabels;
  private IconText[] unitLabels;
  private IconText[] slotLabels;
  private IconText[] amountLabels;
  private IconText[] countLabels;
  /**
   * State handed to the midlet when the panel closes: 3 by default, 5 after the player jumps to
   * another army.
   */
  private int result;
  /**
   * Shared buffer shown in place of an amount for skills that are not available.
   */
  public StringBuffer emptyText;
  public StringBuffer defaultText;
  private final Officer owner;

  ActionDialog(Officer officer) {
    this.owner = officer;
    this.emptyText = new StringBuffer("");
    this.defaultText = new StringBuffer(Game.strings[582]);
  }

  /**
   * The bar value comes from computeTotal, which is capped at the max level, so the bar never runs
   * past its maximum.
   */
  private void refreshCountBar() {
    int total = Officer.getTotal(this.owner);
    this.countBar.value = total;
    this.countBar.label = new StringBuffer().append(total).append(Game.strings[583])
            .append(Officer.getMaxLevelOf(this.owner));
  }

  /**
   * Once the total reaches the max level, amounts are made unselectable whatever draw says, so no
   * further skill can be bought from the panel.
   */
  private void refreshAmounts(boolean draw) {
    if (Officer.getTotal(this.owner) >= Officer.getMaxLevelOf(this.owner))
      draw = false;
    for (int i = 0; i < 5; i++) {
      int level = this.owner.getSkillLevel(i);
      if (Officer.isAvailableFor(this.owner, i)) {
        this.amountLabels[i].text = new StringBuffer().append(level);
        this.amountLabels[i].detail = this.defaultText;
        this.amountLabels[i].selectable = draw;
      } else {
        this.amountLabels[i].text = this.emptyText;
        this.amountLabels[i].selectable = false;
      }
      // The gain text is refreshed even for unavailable skills, so it always matches the current
      // level.
      this.countLabels[i].text = Officer.describeGainOf(this.owner, i, level);
    }
  }

  /**
   * Uses the same cap as refreshAmounts; the width is measured so the label's area matches its new
   * text.
   */
  private void refreshTitleLabel(boolean draw) {
    if (Officer.getTotal(this.owner) >= Officer.getMaxLevelOf(this.owner))
      draw = false;
    this.titleLabel.text = Game.format(Game.strings[371], new int[0]);
    this.titleLabel.width = UiGraphics.measureText(this.titleLabel.text);
    this.titleLabel.detail = Game.format(Game.strings[372], new int[0]);
    this.titleLabel.selectable = draw;
  }

  /**
   * Reads the slot's type from word 11+index and its amount from word 16+index. An amount of zero
   * or less shows image -39 with a blank count; otherwise the image is -2000-type. The first call
   * creates the button at x=50+21*index with its count label centred on 60+21*index, for example
   * index 2 with text width 8 gives x=60-4+42=98. Later calls only swap the image and text, so the
   * label keeps its first position. buildDialog therefore resets the arrays before building.
   */
  private void refreshGarrisonButton(int index, boolean visible) {
    int imageId = this.owner.stats.values[11 + index];
    int value;
    StringBuffer count;
    int imageId2;
    if ((value = this.owner.stats.values[16 + index]) <= 0) {
      imageId2 = -39;
      count = new StringBuffer();
    } else {
      imageId2 = -2000 - imageId;
      count = new StringBuffer().append(value);
    }
    if (this.garrisonButtons[index] != null) {
      this.garrisonButtons[index].imageId = imageId2;
      this.garrisonLabels[index].text = count;
      return;
    }
    this.garrisonButtons[index] = new IconWidget(50 + index * 21, 141, -1, -1, imageId2, visible ? 1 : 0,
            new StringBuffer(Game.strings[479]));
    this.garrisonButtons[index].listener = this;
    int n2 = UiGraphics.measureText(count) / 2;
    this.garrisonLabels[index] = new IconText(60 - n2 + index * 21, 164, -1, -1, false, count, null);
  }

  /**
   * Same layout as the garrison row, one row lower, reading words 14+slot and 19+slot of the unit.
   * Slot 4 is skipped entirely while the unit's word 33 is below 5, so unitButtons[4] and
   * unitLabels[4] can stay null.
   */
  private void refreshUnitButton(int playerIndex, int unitSlot, boolean visible) {
    if (unitSlot == 4 && Game.board.units[playerIndex].stats.values[33] < 5)
      return;
    int imageId = Game.board.units[playerIndex].stats.values[14 + unitSlot];
    int imageId2;
    int value;
    StringBuffer count;
    if ((value = Game.board.units[playerIndex].stats.values[19 + unitSlot]) <= 0) {
      imageId2 = -39;
      count = new StringBuffer();
    } else {
      imageId2 = -2000 - imageId;
      count = new StringBuffer().append(value);
    }
    if (this.unitButtons[unitSlot] != null) {
      this.unitButtons[unitSlot].imageId = imageId2;
      this.unitLabels[unitSlot].text = count;
      return;
    }
    this.unitButtons[unitSlot] = new IconWidget(50 + 21 * unitSlot, 172, -1, -1, imageId2,
            visible ? 1 : 0, new StringBuffer(Game.strings[479]));
    this.unitButtons[unitSlot].listener = this;
    int n2 = UiGraphics.measureText(count) / 2;
    this.unitLabels[unitSlot] = new IconText(50 + 21 * unitSlot + 10 - n2, 195, -1, -1,
            false, count, null);
  }

  /**
   * Re-reads the owning player's stats 0, 1 and 2 after any payment, so the panel shows the new
   * balances.
   */
  private void refreshLabels() {
    int jobType = this.owner.getOwner();
    Unit unit = Game.board.players[jobType];
    this.moveLabel.text = new StringBuffer().append(unit.getStat(0));
    this.valueLabel.text = new StringBuffer().append(unit.getStat(1));
    this.baseLabel.text = new StringBuffer().append(unit.getStat(2));
  }

  /**
   * value is the 0..10 setting; the label shows it times 10 and the colour is picked by below 3,
   * exactly 3, or above 3. The income and yield texts are read from the officer, so word 3 must
   * already hold the new value when this runs.
   */
  private void refreshLevel(int value) {
    this.levelBar.label = new StringBuffer().append(value * 10).append("");
    if (value < 3) {
      this.levelBar.barColor = 65280;
    } else if (value == 3) {
      this.levelBar.barColor = 255;
    } else {
      this.levelBar.barColor = 16711680;
    }
    this.incomeLabel.text = new StringBuffer(Game.strings[584]).append(Officer.computeYieldOf(this.owner));
    this.yieldLabel.text = new StringBuffer(Game.strings[585]).append(this.owner.getIncome());
  }

  /**
   * Opens a 13-item confirmation for raising skill slot. The price is levelTable[6+slot] plus 100
   * per current level, so level 2 on a base of 300 costs 500. A second amount levelTable[11+slot]
   * is checked against the player's stat 1. Item 0, the buy button, is selectable only when both
   * amounts are covered, and the method returns true only when run reports that item.
   */
  private boolean confirmBuy(int slot) {
    int jobType = this.owner.getOwner();
    int skillIndex = jobType * 5 + slot;
    Unit unit = Game.board.players[jobType];
    int stat = unit.getStat(0);
    int stat2 = unit.getStat(1);
    Widget[] items = new Widget[13];
    items[2] = new TextItem(10, 2, -1, 7, 586);
    items[3] = new IconWidget(2, 12, -1, -1, -10000 - (skillIndex - 5), 0, null);
    items[4] = new IconWidget(45, 17, -1, -1, -2000 - skillIndex, 0, null);
    items[5] = new IconWidget(70, 10, -1, -1, 0, 0, null);
    int level = this.owner.getSkillLevel(slot);
    int total = Officer.getTotal(this.owner);
    int maxLevel = Officer.getMaxLevelOf(this.owner);
    int cost = Officer.getLevelTable()[6 + slot] + level * 100;
    int[] params = new int[2];
    items[6] = new TextItem(95, 18, -1, 7, Game.format("", params).toString());
    items[7] = new IconWidget(70, 23, -1, -1, 1, 0, null);
    params[0] = Officer.getLevelTable()[11 + slot];
    params[1] = stat2;
    items[8] = new TextItem(95, 31, -1, 7, Game.format(""
            , params).toString());
    // skillIndex = jobType*5+slot picks this job's entry in the per-skill clan and name tables.
    items[9] = new IconText(2, 45, -1, 7, false, new StringBuffer(Hero.clanTable[skillIndex])
            .append("").append(Hero.nameTable[skillIndex]).append(""), null);
    params = new int[2];
    StringBuffer message = Game.format(Game.strings[587], params);
    items[11] = new IconText(2, 55, -1, 7, false, message.append(Officer.describeGainOf(this.owner, slot, level)), null);
    int nextLevel = level + 1;
    // Shows what the total becomes after one more level, adding this slot's weight
    // levelTable[20+slot].
    int nextTotal = total + Officer.getLevelTable()[20 + slot];
    params[0] = nextLevel;
    params[1] = nextTotal;
    StringBuffer nextMessage = Game.format(Game.strings[588], params);
    items[12] = new IconText(2, 65, -1, 7, false, nextMessage.append(Officer.describeGainOf(this.owner, slot, nextLevel)), null);
    boolean afford = true;
    if (cost > stat)
      afford = false;
    if (Officer.getLevelTable()[11 + slot] > stat2)
      afford = false;
    items[0] = new IconText(10, 75, -1, 7, afford, new StringBuffer(Game.strings[589]), null);
    items[1] = new IconText(60, 75, -1, 7, true, new StringBuffer(Game.strings[5]), null);
    ListPanel modal;
    (modal = new ListPanel().layout(-1, -1, -2, -2, items)).text = Game.strings[400];
    if (modal.run() == 0) {
      return true;
    }
    return false;
  }

  /**
   * cost is the current hero count: it indexes the hire price in the level table and is also shown
   * as a number.
   */
  private boolean confirmHire(int playerIndex, int cost) {
    Widget[] items = new Widget[8];
    Player player = Game.board.units[playerIndex];
    items[2] = new TextItem(25, 2, -1, 7, 316);
    items[3] = new IconWidget(2, 12, -1, -1, -playerIndex - 1000, 3, null);
    items[4] = new TextItem(40, 15, -1, 7, new StringBuffer().append(Game.strings[590])
            .append(player.name).toString());
    items[5] = new TextItem(40, 25, -1, 7, new StringBuffer().append(Game.strings[591])
            .append(Officer.getLevelTable()[cost]).toString());
    items[6] = new TextItem(2, 40, -1, 7, new StringBuffer().append(Game.strings[592])
            .append(cost).toString());
    items[7] = new TextItem(2, 50, -1, 7, 593);
    items[0] = new IconText(10, 60, -1, 7, true, new StringBuffer(Game.strings[594]), null);
    items[1] = new IconText(50, 60, -1, 7, true, new StringBuffer(Game.strings[5]), null);
    ListPanel modal;
    (modal = new ListPanel().layout(-1, -1, -2, -2, items)).text = Game.strings[401];
    int choice;
    // Choice 3 is the unit icon; it opens the hero screen and then reopens the same modal, so only
    // 0 (confirm) or another button ends the loop.
    while ((choice = modal.run()) == 3) {
      player.openHeroScreen(0, 12);
    }
    if (choice == 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns -1 after showing a message when the officer has already acted this round or its total
   * equals the max level. Otherwise it returns 1 when the player's stat 0 covers cost and stat 1
   * covers alt, and 0 when not, so the caller can show the unaffordable variant.
   */
  private int checkPurchase(int cost, int alt) {
    if (Officer.hasFlagOf(this.owner)) {
      Game.showMessage(601);
      return -1;
    }
    if (Officer.getMaxLevelOf(this.owner) == Officer.getTotal(this.owner)) {
      Game.showMessage(602);
      return -1;
    }
    int jobType = this.owner.getOwner();
    Unit unit = Game.board.players[jobType];
    int stat = unit.getStat(0);
    int stat2 = unit.getStat(1);
    if (cost <= stat && alt <= stat2) {
      return 1;
    }
    return 0;
  }

  /**
   * When affordable, a confirm dialog answered with 1 increments the officer's count.
   * incrementCount returns false once the count would pass 15, and the caller then charges
   * nothing. When not affordable, only an information box is shown.
   */
  private boolean confirmRaiseRank(boolean affordable) {
    StringBuffer message = null;
    message = Game.format(Game.strings[373], new int[0]);
    if (affordable) {
      if (Game.showImageDialog(-5, message.append(Game.strings[374])) == 1) {
        return Officer.incrementCountOf(this.owner);
      }
    } else {
      Game.showInfo(-5, message.append(Game.strings[375]), null);
    }
    return false;
  }

  /**
   * Rank names and image ids are indexed by jobType-1, so the owner must be at least 1 here.
   * Confirming sets the exhausted bit before the caller charges the price.
   */
  private boolean confirmRelease(boolean affordable) {
    int jobType = this.owner.getOwner();
    StringBuffer name = new StringBuffer(Officer.getRankNames()[jobType - 1]);
    if (affordable) {
      if (Game.showImageDialog(-(jobType - 1) - 8000, name.append(Game.format(Game.strings[382],
                      new int[0]))) == 1) {
        Officer.setExhaustedOf(this.owner);
        return true;
      }
    } else {
      Game.showInfo(-(jobType - 1) - 8000, name.append(Game.strings[375]), null);
    }
    return false;
  }

  /**
   * Setting the flag makes checkPurchase and the skill purchase refuse further actions until
   * runRound clears it.
   */
  private void payCost(int cost, int alt) {
    int jobType = this.owner.getOwner();
    Unit unit = Game.board.players[jobType];
    unit.addStat(0, -cost);
    unit.addStat(1, -alt);
    this.refreshLabels();
    this.refreshCountBar();
    Officer.setFlagOf(this.owner, true);
  }

  /**
   * Handles a key on the focused item and returns a code to ListPanel: 2 closes the panel, 0
   * leaves it unchanged, 1 follows a change, 10 starts a slot swap and 11 follows a hire. Key 57
   * only shows help text. Every other key runs the item's action, and most actions need cursor.
   */
  public final int onSelect(int key) {
    int jobType = this.owner.getOwner();
    int cursor = 0;
    // Actions that change state are allowed only in mode 11 and only when the officer belongs to
    // the player whose turn it is.
    if (this.mode == 11) {
      if (jobType == Game.board.currentPlayer)
        cursor = 1;
    }
    // activeIndex holds the first item of a two-step slot swap; it is captured and then cleared,
    // so any key ends a pending swap.
    int selected = this.dialog.activeIndex;
    this.dialog.activeIndex = -1;
    if (key == 35)
      return 2;
    if (key == 57) {
      String text = null;
      switch (this.dialog.selected) {
        case 0:
          text = Game.strings[595];
          break;
        case 3:
          text = Game.strings[376];
          break;
        case 7:
          if (this.owner.isExhausted()) {
            text = new StringBuffer().append(Officer.getRankNames()[jobType - 1]).append(Game.strings[380]).toString();
            break;
          }
          text = new StringBuffer().append(Officer.getRankNames()[jobType - 1]).append(Game.format(Game.strings[381], new int[0])).toString();
          break;
        case 8:
          text = Game.strings[596];
          break;
        case 21:
          text = Game.strings[600];
          break;
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43: {
          int n2 = 0;
          int n3;
          // Items 39..43 and 29..33 both map to skill slots 0..4; n2 only selects which help
          // string is shown.
          if (this.dialog.selected >= 39) {
            n3 = this.dialog.selected - 39;
            n2 = 1;
          } else {
            n3 = this.dialog.selected - 29;
          }
          int n4 = this.owner.getSkillLevel(n3);
          int waitTurns = 0;
          int n5 = 0;
          int n6 = 0;
          int n7 = 0;
          int n8;
          if ((n8 = Officer.getLevelTable()[25 + jobType * 5 + n3]) > 20) {
            n8 -= 20;
            n6 = n4 * n8;
            n7 = 5;
            n5 = n4 * 10 * (n3 + 1) * n8 / 5;
          } else if (n8 > 10) {
            n8 -= 10;
            n6 = n4 * n8;
            n7 = 3;
            n5 = n4 * 10 * (n3 + 1) * n8 / 3;
          } else if (n8 > 0) {
            n6 = n8 * n4;
            n7 = 1;
            n5 = n8 * n4 * 10 * (n3 + 1);
          } else {
            n6 = n4;
            n7 = -n8;
            n5 = n4 * 10 * (n3 + 1) / -n8;
            waitTurns = -n8 - Game.board.turn % -n8;
          }
          if (n2 == 0) {
            text = Game.format(Game.strings[597],
                    new int[0]).toString();
            break;
          }
          text = Game.format(Game.strings[598],
                  new int[0]).toString();
          break;
        }
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
          text = Game.strings[599];
          break;
        case 66:
          text = Game.strings[23];
          break;
        default:
          return 0;
      }
      Game.showMessage(text);
      return 0;
    }
    switch (this.dialog.selected) {
      case 0: {
        int moveCount = Game.board.selectedArmy;
        switch (key) {
          case 8:
            return 2;
          // Cycles to the officer owner's next army. When no army follows the current one, the
          // search restarts from index 0: -1 from the first call gives -1+1. For example, with the
          // last army selected the first call returns -1 and the second finds the first army.
          case 51:
            if (cursor == 0) {
              return 0;
            }
            int cellIndex;
            if ((cellIndex = Game.board.nextArmyIndex(this.owner.getOwner(), moveCount + 1)) == -1) {
              cellIndex = Game.board.nextArmyIndex(this.owner.getOwner(), cellIndex + 1);
            }
            if (cellIndex == -1) {
              return 0;
            }
            // Closing with result 5 hands the new army to the midlet; buildDialog also recenters,
            // because selectedArmy changed while the panel ran.
            Game.board.selectedArmy = cellIndex;
            Game.midlet.selectedSlot = cellIndex;
            Game.midlet.argA = 11;
            this.result = 5;
            return 2;
          default:
            return 0;
        }
      }
      case 44:
        if (this.unitIndex < 0) {
          return 0;
        }
        Game.board.units[this.unitIndex].openHeroScreen(2, this.mode);
        return 0;
      case 66: {
        int[] values = this.owner.stats.values;
        // Simulates a battle at the officer's cell coordinates (words 0 and 1).
        Game.board.simulateBattle(values[0], values[1]);
        return 1;
      }
      default:
        if (cursor == 0) {
          return 0;
        }
        switch (this.dialog.selected) {
          case 3: {
            int check;
            // Raising rank costs levelTable[16] of stat 0 and levelTable[17] of stat 1;
            // refreshTitleLabel(true) then reapplies the max-level cap to the title.
            if ((check = this.checkPurchase(Officer.getLevelTable()[16], Officer.getLevelTable()[17])) < 0) {
              return 0;
            }
            if (!this.confirmRaiseRank(check == 1)) {
              return 0;
            }
            this.payCost(Officer.getLevelTable()[16], Officer.getLevelTable()[17]);
            this.refreshTitleLabel(true);
            return 1;
          }
          case 7: {
            if (this.owner.isExhausted()) {
              Game.showMessage(new StringBuffer().append(Officer.getRankNames()[jobType - 1]).append(Game.strings[380]).toString());
              return 0;
            }
            int check;
            // Release is refused up front when the officer is already exhausted. Otherwise it
            // costs levelTable[18] and [19], and the button text changes afterwards.
            if ((check = this.checkPurchase(Officer.getLevelTable()[18], Officer.getLevelTable()[19])) < 0) {
              return 0;
            }
            if (!this.confirmRelease(check == 1)) {
              return 0;
            }
            this.payCost(Officer.getLevelTable()[18], Officer.getLevelTable()[19]);
            this.refreshTitleLabel(true);
            this.moveWidget.text = new StringBuffer(Game.strings[377]);
            return 1;
          }
          // Key 8 resets the bar from experience: above 6 gives 20, 1..6 gives 10, otherwise 0.
          // Keys 49 and 51 step it by 10 within 0..100. The stored setting is the bar value over
          // 10: a bar at 70 with key 51 becomes 80, and word 3 becomes 8.
          case 8: {
            int level;
            switch (key) {
              case 8:
                if ((level = this.owner.getExperience()) > 6) {
                  level = 20;
                  break;
                }
                if (level > 0) {
                  level = 10;
                  break;
                }
                level = 0;
                break;
              case 49:
                level = this.levelBar.value;
                if ((level -= 10) < 0) {
                  level = 0;
                  break;
                }
                break;
              case 51:
                level = this.levelBar.value;
                if ((level += 10) > 100) {
                  level = 100;
                  break;
                }
                break;
              default:
                return 0;
            }
            this.levelBar.value = level;
            this.owner.stats.values[3] = level / 10;
            this.refreshLevel(level / 10);
            return 1;
          }
          // Hiring needs an empty cell, fewer than 6 heroes for the owner, a free hero index, and
          // stat 0 of at least levelTable[heroCount]. The hero enters play for the owner and is
          // placed on the officer's cell.
          case 21: {
            if (this.unitIndex >= 0) {
              return 0;
            }
            int jobType2 = this.owner.getOwner();
            int heroCount;
            if ((heroCount = Player.countHeroesOf(jobType2)) >= 6) {
              Game.showMessage(605);
              return 0;
            }
            int heroIndex;
            if ((heroIndex = Player.freeHeroIndex()) < 0) {
              Game.showMessage(606);
              return 0;
            }
            int[] values;
            if ((values = Game.board.players[jobType2].stats.values)[0]
                    < Officer.getLevelTable()[heroCount]) {
              Game.showMessage(new StringBuffer().append(Game.strings[607]).append(Officer.getLevelTable()[heroCount]).toString());
              return 0;
            }
            if (!this.confirmHire(heroIndex, heroCount)) {
              return 0;
            }
            values[0] -= Officer.getLevelTable()[heroCount];
            this.refreshLabels();
            Game.board.units[heroIndex].enterPlay(jobType2);
            Game.board.units[heroIndex].place(this.owner.stats.values[0], this.owner.stats.values[1], true);
            this.unitIndex = heroIndex;
            // Starts unit selection if none was active, so the new hero can be selected.
            if (Game.board.selectedUnit == -1)
              Game.board.cycleUnitSelection();
            // The hire item is replaced by the hero's button, and focus moves to it so the hire
            // cannot be repeated from this panel.
            this.dialog.items[21] = null;
            this.dialog.items[44] = new IconWidget(5, 171, 32, 24, -heroIndex - 1000, 1, new StringBuffer(Game.board.units[heroIndex].name).append(Game.strings[608]));
            this.dialog.items[44].listener = this;
            this.dialog.selected = 44;
            // New arrays make refreshUnitButton create fresh widgets instead of updating ones from
            // a previous build.
            this.unitButtons = new IconWidget[5];
            this.unitLabels = new IconText[5];
            for (int i = 0; i < 5; ++i) {
              this.refreshUnitButton(heroIndex, i, true);
              this.dialog.items[55 + i] = this.unitButtons[i];
              this.dialog.items[60 + i] = this.unitLabels[i];
            }
            return 11;
          }
          case 29:
          case 30:
          case 31:
          case 32:
          case 33: {
            int n11;
            if (Officer.hasFlagOf(this.owner)) {
              Game.showMessage(601);
              return 0;
            }
            // Levels live in four bits, so 15 is the highest storable level and a slot already
            // above 14 is refused.
            if ((n11 = this.owner.getSkillLevel(this.dialog.selected - 29)) > 14) {
              Game.showMessage(403);
              return 0;
            }
            final int n12 = this.dialog.selected - 29;
            final int n13 = Officer.getTotal(this.owner);
            // The slot's weight must fit in the room left under the max level, or computeTotal
            // would cap the purchase away.
            if (Officer.getLevelTable()[20 + n12] > Officer.getMaxLevelOf(this.owner) - n13) {
              Game.showMessage(602);
              return 0;
            }
            if (!this.confirmBuy(n12)) {
              return 0;
            }
            int jobType3 = this.owner.getOwner();
            // Same price formula as confirmBuy, with n11 read before the level is increased.
            Game.board.players[jobType3].addStat(0, -(Officer.getLevelTable()[6 + n12] + n11 * 100));
            Game.board.players[jobType3].addStat(1, -Officer.getLevelTable()[11 + n12]);
            this.refreshLabels();
            int n14 = this.owner.getSkillLevel(n12);
            Officer.setSkillLevelOf(this.owner, n12, n14 + 1);
            this.refreshCountBar();
            this.refreshAmounts(true);
            Officer.setFlagOf(this.owner, true);
            return 1;
          }
          // Moves part of reserve n15 into the garrison. It first looks for a slot that already
          // holds this type (owner*5+n15) with a positive amount, then for the first empty slot,
          // and refuses with message 603 when all five are taken.
          case 39:
          case 40:
          case 41:
          case 42:
          case 43: {
            final int n15 = this.dialog.selected - 39;
            final int n16 = this.owner.getOwner() * 5 + n15;
            final int[] values2 = this.owner.stats.values;
            final int[] values3 = Game.board.players[this.owner.getOwner()].stats.values;
            int n11 = n15;
            int n17 = -1;
            for (int j = 0; j < 5; ++j) {
              if (values2[11 + j] == n16 && values2[16 + j] > 0) {
                n17 = j;
                break;
              }
            }
            if (n17 == -1) {
              for (int k = 0; k < 5; ++k) {
                if (values2[16 + k] <= 0) {
                  n17 = k;
                  break;
                }
              }
            }
            if (n17 == -1) {
              Game.showMessage(603);
              return 0;
            }
            final Hero hero = Game.board.heroTypes[n16];
            final int n18 = values2[6 + n11];
            int n3;
            // roll decides how many of the n18 reserve units move; zero or less aborts with
            // nothing written.
            if ((n3 = hero.roll(n18, values3, true)) <= 0) {
              return 0;
            }
            // The same amount is added to the garrison slot and taken from the reserve, so the
            // total across both stays the same.
            values2[11 + n17] = n16;
            values2[16 + n17] += n3;
            this.refreshGarrisonButton(n17, true);
            values2[6 + n11] -= n3;
            this.slotLabels[n11].text = new StringBuffer().append(values2[6 + n11]);
            this.refreshLabels();
            return 1;
          }
          case 45:
          case 46:
          case 47:
          case 48:
          case 49:
          case 55:
          case 56:
          case 57:
          case 58:
          case 59: {
            // items 45..49 are the officer's slots, 55..59 the slots of the player on this cell
            int n21 = this.dialog.selected - 45;
            Duel duel;
            Duel duel2;
            // With no item held, returns 10 to begin a swap. Picking the held item again returns 1
            // with no change; otherwise the held and current slots are exchanged.
            if (key == 49) {
              if (selected == -1) {
                return 10;
              }
              int n22 = selected - 45;
              if (n21 == n22) {
                return 1;
              }
              int n23 = 0;
              // After subtracting 45, indexes above 4 are unit slots offset by 10: item 57 gives
              // 12, which becomes slot 2 of the unit.
              if (n22 > 4) {
                n22 -= 10;
                n23 = 1;
              }
              int n25 = 0;
              if (n21 > 4) {
                n21 -= 10;
                n25 = 1;
              }
              Player player2 = null;
              final int n26;
              if ((n26 = Game.board.getUnitAt(this.owner.stats.values[0], this.owner.stats.values[1])) >= 0) {
                player2 = Game.board.units[n26];
              }
              if (n23 != 0) {
                duel = player2.getSlot(n22);
              } else {
                duel = Officer.getSlotOf(this.owner, n22);
              }
              if (n25 != 0) {
                duel2 = player2.getSlot(n21);
              } else {
                duel2 = Officer.getSlotOf(this.owner, n21);
              }
              // Duels are copies of the packed slot words, so both sides must be written back and
              // their buttons refreshed.
              duel.exchangeWith(duel2);
              if (n23 != 0) {
                player2.putSlot(duel, n22);
                this.refreshUnitButton(n26, n22, true);
              } else {
                Officer.setSlotOf(this.owner, duel, n22);
                this.refreshGarrisonButton(n22, true);
              }
              if (n25 != 0) {
                player2.putSlot(duel2, n21);
                this.refreshUnitButton(n26, n21, true);
              } else {
                Officer.setSlotOf(this.owner, duel2, n21);
                this.refreshGarrisonButton(n21, true);
              }
              return 1;
            }
            // Any other key runs the focused slot's duel on its own, then writes the slot back; a
            // unit slot passes the unit, a garrison slot passes null.
            if (n21 > 4) {
              n21 -= 10;
              Player player3 = null;
              final int n27;
              if ((n27 = Game.board.getUnitAt(this.owner.stats.values[0], this.owner.stats.values[1])) >= 0) {
                player3 = Game.board.units[n27];
              }
              (duel = player3.getSlot(n21)).run(player3, this.owner.getOwner(), true);
              player3.putSlot(duel, n21);
              this.refreshUnitButton(n27, n21, true);
            } else {
              (duel = Officer.getSlotOf(this.owner, n21)).run(null, this.owner.getOwner(), true);
              Officer.setSlotOf(this.owner, duel, n21);
              this.refreshGarrisonButton(n21, true);
            }
            return 1;
          }
          default:
            return 0;
        }
    }
  }

  /**
   * Resets the result to 3 and builds widgets by mode thresholds: amounts and reserves above 7,
   * garrison above 8, rank items above 6, and unit slots above 3 with counts above 4. It then runs
   * the panel to completion and publishes the result.
   */
  private void buildDialog(int mode) {
    StringBuffer text;
    this.mode = mode;
    this.result = 3;
    int jobType = this.owner.getOwner();
    int status = Officer.getStatusOf(this.owner);
    Unit unit = Game.board.players[jobType];
    boolean disabled = false;
    if (this.mode == 11)
      disabled = true;
    Widget[] items = new Widget[68];
    // In mode 11 with more than one army for the owner, item 0 gets the icon and text of the
    // army-cycling action that onSelect handles with key 51.
    if (this.mode == 11 && Officer.countUnitsOfTypeOf(this.owner, jobType) > 1) {
      items[0] = new IconWidget(5, 45, -1, -1, -42, 3, new StringBuffer(Game.strings[610]));
      items[0].listener = this;
    } else {
      items[0] = new IconWidget(5, 45, -1, -1, -40, 3, new StringBuffer(Game.strings[7]));
      items[0].listener = this;
    }
    int n = 0;
    items[1] = new IconWidget(6, 0, -1, -1, -5, 0, null);
    items[2] = new TextItem(23, 2, -1, -1, 369);
    if (this.mode > 6) {
      items[3] = this.titleLabel = new IconText(23, 10, 0, 7, false, null, null);
      items[3].listener = this;
      this.refreshTitleLabel(disabled);
    }
    if (status > 0 && this.mode > 6) {
      items[7] = this.moveWidget = new IconWidget(55, 1, -1, -1, -(status - 1) - 8000, 3,
              new StringBuffer(Game.strings[this.owner.isExhausted() ? 377 : 378]));
      items[7].listener = this;
    }
    items[65] = new TextItem(80, 2, -1, -1, this.owner.name);
    items[9] = new TextItem(80, 10, -1, -1, Game.getNameOf(jobType));
    items[23] = new IconWidget(0, 55, -1, -1, 0, 0, null);
    // A cell owned by 0 shows blank stat texts.
    if (this.mode > 4) {
      if (jobType == 0) {
        text = new StringBuffer("");
      } else {
        text = new StringBuffer().append(unit.getStat(0));
      }
      items[24] = this.moveLabel = new IconText(20, 62, -1, -1, false, text, null);
    }
    items[25] = new IconWidget(0, 75, -1, -1, 1, 0, null);
    if (this.mode > 3) {
      if (jobType == 0) {
        text = new StringBuffer("");
      } else {
        text = new StringBuffer().append(unit.getStat(1));
      }
      items[26] = this.valueLabel = new IconText(20, 82, -1, -1, false, text, null);
    }
    items[27] = new IconWidget(0, 95, -1, -1, 2, 0, null);
    if (this.mode > 5) {
      if (jobType == 0) {
        text = new StringBuffer("");
      } else {
        text = new StringBuffer().append(unit.getStat(2));
      }
      items[28] = this.baseLabel = new IconText(20, 102, -1, -1, false, text, null);
    }
    items[67] = null;
    items[12] = new TextItem(55, 45, -1, -1, 613);
    if (this.mode > 2) {
      // The count bar's maximum is the officer's max level, matching the cap inside computeTotal.
      this.countBar = new ProgressBar(50, 55, 105, 10, false, Officer.getMaxLevelOf(this.owner), 0, null);
      this.refreshCountBar();
      this.countBar.displayMode = 2;
      items[13] = this.countBar;
    }
    items[10] = new IconWidget(0, 22, -1, -1, -36, 0, null);
    if (this.mode > 6) {
      // The following items are placed after the measured experience text, so their x positions
      // shift with its width.
      int textWidth = UiGraphics.measureText(text = new StringBuffer(Game.strings[614]).append(this.owner.getExperience()));
      items[4] = new IconText(25, 25, -1, -1, false, text, null);
      items[5] = this.incomeLabel = new IconText(29 + textWidth, 25, textWidth + 5, 7, false, null, null);
      items[6] = this.yieldLabel = new IconText(25, 32, 18, 7, false, null, null);
      items[8] = this.levelBar = new ProgressBar(40 + textWidth * 2, 27, 50, 10, disabled, 100, 0, new StringBuffer(Game.strings[615]));
      this.levelBar.listener = this;
      // Word 3 holds the 0..10 setting; the bar works in tens.
      int n2 = this.owner.stats.values[3];
      this.levelBar.value = n2 * 10;
      this.refreshLevel(n2);
      this.levelBar.displayMode = 2;
    }
    items[14] = new TextItem(55, 67, -1, -1, 616);
    items[15] = new IconWidget(49, 76, -1, -1, -13000 - (status - 1), 0, null);
    if (this.mode > 7) {
      this.amountLabels = new IconText[5];
      this.countLabels = new IconText[5];
      for (int i = 0; i < 5; ++i) {
        items[29 + i] = this.amountLabels[i] = new IconText(57 + i * 21, 80, -1, -1, disabled, this.emptyText, null);
        this.amountLabels[i].listener = this;
        items[34 + i] = this.countLabels[i] = new IconText(57 + i * 21, 90, -1, -1, false, this.emptyText, null);
      }
      this.refreshAmounts(disabled);
    }
    items[16] = null;
    items[17] = null;
    items[20] = new TextItem(55, 132, -1, -1, 617);
    // The arrays are always reset, but the buttons are created only above mode 8; below that, item
    // slots 45..54 stay empty.
    this.garrisonButtons = new IconWidget[5];
    this.garrisonLabels = new IconText[5];
    if (this.mode > 8) {
      for (int slot = 0; slot < 5; ++slot) {
        this.refreshGarrisonButton(slot, disabled);
        items[45 + slot] = this.garrisonButtons[slot];
        items[50 + slot] = this.garrisonLabels[slot];
      }
    }
    items[22] = null;
    // An empty cell offers the hire item 21; an occupied one shows the unit button 44 and its
    // slots.
    int playerIndex = Game.board.getUnitAt(this.owner.stats.values[0], this.owner.stats.values[1]);
    this.unitIndex = playerIndex;
    if (playerIndex == -1) {
      items[21] = new IconText(5, 145, -1, -1, disabled, new StringBuffer(Game.strings[618]), new StringBuffer(Game.strings[619]));
      items[21].listener = this;
    } else if (this.mode > 1) {
      items[44] = new IconWidget(5, 171, 32, 24, -playerIndex - 1000, 1,
              new StringBuffer(Game.board.units[playerIndex].name).append(Game.strings[608]));
      items[44].listener = this;
      if (this.mode > 3) {
        this.unitButtons = new IconWidget[5];
        this.unitLabels = new IconText[5];
        for (int k = 0; k < 5; ++k) {
          this.refreshUnitButton(playerIndex, k, disabled);
          items[55 + k] = this.unitButtons[k];
          if (this.mode > 4) {
            items[60 + k] = this.unitLabels[k];
          }
        }
      }
    }
    items[18] = new TextItem(55, 100, -1, -1, 620);
    items[19] = new IconWidget(53, 108, -1, -1, -2025 - status, 0, null);
    if (this.mode > 7) {
      StringBuffer slotSuffix = new StringBuffer(Game.strings[621]);
      this.slotLabels = new IconText[5];
      for (int l = 0; l < 5; ++l) {
        int n3 = this.owner.stats.values[6 + l];
        StringBuffer slotLabel;
        int halfWidth = UiGraphics.measureText(slotLabel = new StringBuffer().append(n3)) / 2;
        // Each reserve label is centred on 60+21*l using half its measured width.
        items[39 + l] = this.slotLabels[l] = new IconText(60 - halfWidth + l * 21, 116, -1, -1, disabled, slotLabel, slotSuffix);
        this.slotLabels[l].listener = this;
      }
    }
    // The battle item appears only outside mode 11, and its row moves down when a unit row is
    // present.
    if (!disabled && Game.board.isSelectedSpecial(jobType)) {
      items[66] = new IconText(50, (playerIndex == -1) ? 177 : 207, -1, -1, true, new StringBuffer(Game.strings[21]), new StringBuffer(Game.strings[22]));
      items[66].listener = this;
    }
    (this.dialog = new ListPanel().layout(-1, -1, -2, -2, items)).text = Game.strings[129];
    // Recorded so that an army switch made during run can be detected afterwards.
    int previousArmy = Game.board.selectedArmy;
    this.dialog.run();
    // Another thread is expected to wait on this lock for the result, so the state is written and
    // notified while holding it.
    synchronized (azvs.lock) {
      Game.midlet.state = this.result;
      azvs.lock.notifyAll();
    }
    this.dialog = null;
    if (previousArmy != Game.board.selectedArmy) {
      Game.board.centerOnSelectedArmy();
    }
  }

  /**
   * Entry point used by Officer.showMenu; it returns only after the panel has closed.
   */
  public static void openDialog(ActionDialog dialog, int index, int mode) {
    dialog.buildDialog(mode);
  }

}
