package unnamed;

import javax.microedition.lcdui.Canvas;

import zvs.azvs;

public final class UpgradeMenu implements Action {
  private ListPanel menu;
  private Player unit;
  private Widget[] buttons;

  private IconText[] toggles;
  private IconText[] statToggles;
  private IconWidget[] slotButtons;
  private TextItem[] slotLabels;
  private int mode;
  private int stage;
  private String titlePrefix;
  private int menuKind;

  private final Player owner;

  UpgradeMenu(Player owner) {
    this.owner = owner;
    unit = null;
    menu = null;
    buttons = null;
    toggles = null;
    statToggles = null;
    slotButtons = null;
    slotLabels = null;
    mode = 0;
    menuKind = 0;
    titlePrefix = Game.strings[479];
  }

  // item slot icons and amounts
  private void refreshSlot(int slot, boolean selectable) {
    if (slot == 4 && (owner.stats.values[33] < 5)) {
      return;
    }
    int[] v = owner.stats.values;
    int itemId = v[14 + slot];
    int amount = v[19 + slot];
    int image;
    String text;
    if (amount <= 0) {
      image = -39;
      text = new String(); // blank
    } else {
      image = -2000 - itemId;
      text = Integer.toString(amount);
    }
    if (slotButtons[slot] != null) {
      slotButtons[slot].imageId = image;
      slotLabels[slot].setText(text);
      return;
    }
    slotButtons[slot] = new IconWidget(3 + 21 * slot, 120, -1, -1, image,
        (mode != 1) ? 1 : 0, new StringBuffer(titlePrefix));
    slotButtons[slot].listener = selectable ? this : null;
    int w = UiGraphics.measureText(text);
    slotLabels[slot] = new TextItem(3 + 21 * slot + 10 - w / 2, 143, -1, -1, text);
  }

  public int onSelect(int key) {
    int index2 = menu.activeIndex;
    menu.activeIndex = -1;
    int t;
    int[] v = owner.stats.values;
    if (key == Canvas.KEY_POUND) {
      if (mode == 1) {  // can't cancel selection
        ;
      } else {
        return 2;
      }
    }
    if (key == Canvas.KEY_NUM9) {
      String text = null;
      switch (menu.selected) {
        case 1:
          text = Game.strings[488];
          break;
        case 0 + 3:
        case 1 + 3:
        case 2 + 3:
        case 3 + 3:
        case 4 + 3:
        case 5 + 3:
        case 6 + 3:
        case 7 + 3:
        case 8 + 3:
        case 9 + 3:
        case 10 + 3:
        case 11 + 3:
        case 12 + 3:
          t = menu.selected - 3;
          text = Player.getItemLabels()[t];
          break;
        case 0 + 25:  // (slot 0..4)
        case 1 + 25:
        case 2 + 25:
        case 3 + 25:
        case 4 + 25:
          text = Game.strings[482];
          break;
        default:
          return 0;  // no description
      }
      Game.showMessage(text);
      return 0;
    }

    switch (menu.selected) {
      case 0:
        // index "Back"
        if (key == Canvas.KEY_NUM3) {
          int i = Game.board.selectedUnit;
          t = Game.board.nextUnitIndex(-1, i + 1);  // next index (wrap-around)
          if (t == -1) {
            t = Game.board.nextUnitIndex(-1, 0);
          }
          Game.midlet.selectedSlot = Game.board.selectedUnit = t;
          Game.midlet.argA = 11;
          stage = 4;
        }
        return 2;
      case 0 + 3:  // 3..7: stats, 8..15: jobs
      case 1 + 3:
      case 2 + 3:
      case 3 + 3:
      case 4 + 3:
      case 5 + 3:
      case 6 + 3:
      case 7 + 3:
      case 8 + 3:
      case 9 + 3:
      case 10 + 3:
      case 11 + 3:
      case 12 + 3:
        t = menu.selected - 3;
        if (mode == 1) {
          buttons[0] = new IconWidget(5, 3, -1, -1, -40, 3,
              new StringBuffer(Game.strings[7]));
          buttons[0].listener = this;
          buttons[0].selectable = true;  // as in mode 0
          if (buttons[25] != null) {
            buttons[25].selectable = true; // slots selectable again, as in mode 0
          }
          if (buttons[26] != null) {
            buttons[26].selectable = true;
          }
          if (buttons[27] != null) {
            buttons[27].selectable = true;
          }
          if (buttons[28] != null) {
            buttons[28].selectable = true;
          }
          if (buttons[29] != null) {
            buttons[29].selectable = true;
          }
          if (t > 4) {
            t -= 5;
            v[31 + t]++;
            statToggles[t].text = new StringBuffer("\u0003").append(v[31 + t]);
          } else {
            v[0 + t]++;
            this.toggles[t].text =
                new StringBuffer(Player.getStatPrefixes()[t]).append(v[0 + t]);
            t += 8;
          }
          v[30] &= ~0xFF0000;
          v[30] |= ((t + 1) << 16);  // remember the chosen upgrade
          menu.selected = 0;
          mode = 0;
        } else {
          Game.showMessage(Player.getItemLabels()[t]);  // show description
        }
        return 1;

      // 25+..29+ (slot 0..4)
      case 0 + 25:
      case 1 + 25:
      case 2 + 25:
      case 3 + 25:
      case 4 + 25:
        t = menu.selected - 25;
        if (key == Canvas.KEY_NUM1) {  // 1: change slot order
          if (index2 == -1) {
            return (10);
          }
          index2 -= 25;
          if (t == index2) {
            return 1;
          }
          Duel slot1 = owner.getSlot(index2);
          Duel slot2 = owner.getSlot(t);
          slot1.exchangeWith(slot2);
          owner.putSlot(slot1, index2);
          owner.putSlot(slot2, t);
          refreshSlot(t, true);
          refreshSlot(index2, true);
          return 1;
        }
        Duel slot = owner.getSlot(t);
        slot.run(unit, v[11], (menuKind == 11));
        owner.putSlot(slot, t);
        refreshSlot(t, true);
        return 1;
    }
    return 2;
  }

  public void open(Player unitParam, int mode, int menuKindParam) {
    menuKind = menuKindParam;
    unit = unitParam;
    if (menuKind < 7) {
      Game.showInfoNoTitle(0, new StringBuffer(Game.strings[489]));
      return;
    }
    int unitType = -owner.equipmentType - 1000;
    int team, level;

    this.mode = mode;
    stage = 3;
    int[] v = owner.stats.values;
    team = v[11];  // 11: team
    level = v[30] & 0xFFFF;  // 30: level
    boolean wit = true;
    if (this.mode == 1) {
      wit = false;  // an upgrade has to be chosen
    }

    buttons = new Widget[40];
    toggles = new IconText[5];
    statToggles = new IconText[8];

    if (this.mode == 0 && menuKind == 11 && Player.countHeroesOf(team) > 1) {
      buttons[0] = new IconWidget(5, 3, -1, -1, -42, wit ? 3 : 2,
          new StringBuffer(Game.strings[490]));
      buttons[0].listener = this;
    } else if (this.mode == 1) {
      buttons[0] = new TextItem(5, 5, -1, -1, Game.strings[700]);
    } else {
      buttons[0] = new IconWidget(5, 3, -1, -1, -40, wit ? 3 : 2,
          new StringBuffer(Game.strings[7]));
      buttons[0].listener = this;
    }
    // index 2 : display unit name
    buttons[2] = new TextItem(30, 5, -1, -1, owner.name);

    int value1 = v[13];  // 13: attack power
    int value2 = unit.getFullMovement();
    if (value1 > value2) {
      value2 = value1;
    }
    ProgressBar sc = new ProgressBar(4, 41, 100, 7, false, value2, 0, null);
    buttons[24] = sc;
    sc.label = Game.format(Game.strings[491], new int[]{value1, value2});
    sc.value = value1;
    sc.displayMode = 2;

    if (menuKind > 8) {
      // index 3-7 : 5 stats
      buttons[0 + 3] = toggles[0] = new IconText(5, 51, -1, -1, (!wit) ? Player.canUpgradeUnit(owner, 8) : (true),
          new StringBuffer(Player.getStatPrefixes()[0]).append(v[0 + 0]), new StringBuffer(Player.getMenuLabels()[0]));
      buttons[1 + 3] = toggles[1] = new IconText(26, 51, -1, -1, (!wit) ? Player.canUpgradeUnit(owner, 9) : (true),
          new StringBuffer(Player.getStatPrefixes()[1]).append(v[1 + 0]), new StringBuffer(Player.getMenuLabels()[1]));
      buttons[2 + 3] = toggles[2] = new IconText(47, 51, -1, -1, (!wit) ? Player.canUpgradeUnit(owner, 10) : (true),
          new StringBuffer(Player.getStatPrefixes()[2]).append(v[2 + 0]), new StringBuffer(Player.getMenuLabels()[2]));
      buttons[3 + 3] = toggles[3] = new IconText(68, 51, -1, -1, (!wit) ? Player.canUpgradeUnit(owner, 11) : (true),
          new StringBuffer(Player.getStatPrefixes()[3]).append(v[3 + 0]), new StringBuffer(Player.getMenuLabels()[3]));
      buttons[4 + 3] = toggles[4] = new IconText(89, 51, -1, -1, (!wit) ? false : true,
          new StringBuffer(Player.getStatPrefixes()[4]).append(v[4 + 0]), new StringBuffer(Player.getMenuLabels()[4]));
      for (int i = 0; i < 5; i++) {
        toggles[i].listener = this;
      }

      // index 8-15: 8 job buttons, 16-23: their levels
      if (menuKind > 9) {
        for (int i = 0; i < 8; i++) {
          int y = 60 + 30 * (i / 4);
          buttons[8 + i] = new IconWidget(4 + 26 * (i % 4), y, -1, -1, -4000 - i,
              (!wit) ? (Player.canUpgradeUnit(owner, i) ? 1 : 0) : 1,
              new StringBuffer(Player.getMenuLabels()[5 + i]));
          buttons[8 + i].listener = this;
          StringBuffer l2 = new StringBuffer("\003").append(v[31 + i]);
          int w = UiGraphics.measureText(l2);
          buttons[8 + 8 + i] = statToggles[i] =
              new IconText(4 + 26 * (i % 4) + 10 - w / 2, 82 + 30 * (i / 4), -1, -1, false, l2, null);
        }
      }

    }

    // index 25..29 : slots, 30..34 : their amounts
    slotButtons = new IconWidget[5];
    slotLabels = new TextItem[5];

    if (menuKind > 7) {
      for (int i = 0; i < 5; i++) {
        refreshSlot(i, (menuKind > 9));  // update displayed item slots
        buttons[25 + i] = slotButtons[i];
        if (menuKind > 8) {
          buttons[30 + i] = slotLabels[i];
        }
      }
    }

    // index 35, 36 : team and unit icons
    buttons[35] = new IconWidget(5, 15, -1, -1, -5000 - team, 0, null);
    buttons[36] = new IconWidget(25, 15, -1, -1, unitType, 0, null);

    if (menuKind > 7) {
      buttons[37] = new TextItem(58, 15, -1, -1,
          new StringBuffer().append(Game.strings[492]).append(level).toString());
      buttons[38] = new TextItem(58, 23, -1, -1,
          new StringBuffer().append(Game.strings[493]).append((wit) ? v[29]
              : Player.getLevelThresholds()[level]).toString());
      buttons[39] = new TextItem(58, 31, -1, -1,
          new StringBuffer().append(Game.strings[494]).append(Player.getLevelThresholds()[level + 1]).toString());
    }

    menu = new ListPanel().layout(-1, -1, -2, -2, buttons);
    int firstHighlight = Game.board.selectedUnit;
    menu.text = Game.strings[129];
    menu.run();

    synchronized (azvs.lock) {
      Game.midlet.state = stage;
      azvs.lock.notifyAll();
    }
    menu = null;
    buttons = null;
    toggles = null;
    statToggles = null;
    slotButtons = null;
    slotLabels = null;
    if (firstHighlight != Game.board.selectedUnit) {
      Game.board.centerOnSelectedUnit();
    }
  }
}
