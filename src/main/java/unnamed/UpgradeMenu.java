package unnamed;

import javax.microedition.lcdui.Canvas;

import app.azvs;

public final class UpgradeMenu implements KeyHandler {
  private MenuScreen menu;
  private Unit unit;
  private MenuItem[] buttons;

  private TextWidget[] toggles;
  private TextWidget[] statToggles;
  private IconItem[] levelButtons;
  private Label[] levelLabels;
  private int mode;
  private int stage;
  private String titlePrefix;
  private int menuKind;

  private final Unit owner;

  UpgradeMenu(Unit owher) {
    owner = owher;
    unit = null;
    menu = null;
    buttons = null;
    toggles = null;
    statToggles = null;
    levelButtons = null;
    levelLabels = null;
    mode = 0;
    menuKind = 0;
    titlePrefix = AppMain.texts[479];
  }

  // item slot icons and amounts
  private void refreshLevel(int slot, boolean selectable) {
    if (slot == 4 && (owner.state.values[33] < 5)) {
      return;
    }
    int[] v = owner.state.values;
    int itemId = v[14 + slot];
    int amount = v[19 + slot];
    int image;
    String text;
    if (amount <= 0) {
      image = -45;
      text = new String(); // blank
    } else {
      image = -2000 - itemId;
      text = Integer.toString(amount);
    }
    if (levelButtons[slot] != null) {
      levelButtons[slot].imageId = image;
      levelLabels[slot].setText(text);
      return;
    }
    levelButtons[slot] = new IconItem(3 + 21 * slot, 120, -1, -1, image,
        (mode != 1) ? 1 : 0, new StringBuffer(titlePrefix), selectable ? this : null);
    int w = GameArt.measureText(text);
    levelLabels[slot] = new Label(3 + 21 * slot + 10 - w / 2 / 2, 143, -1, -1, text);
  }

  public int handleKey(int key) {
    int index2 = menu.highlighted;
    menu.highlighted = -1;
    int t;
    int[] v = owner.state.values;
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
          text = AppMain.texts[488];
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
          text = Unit.getItemLabels()[t];
          break;
        case 0 + 25:  // (slot 0..4)
        case 1 + 25:
        case 2 + 25:
        case 3 + 25:
        case 4 + 25:
          text = AppMain.texts[482];
          break;
        default:
          return 0;  // no description
      }
      AppMain.showMessage(text);
      return 0;
    }

    switch (menu.selected) {
      case 0:
        // index "Back"
        if (key == Canvas.KEY_NUM3) {
          int i = AppMain.gameState.menuIndex;
          t = AppMain.gameState.findMenuIndex(-1, i + 1);  // next index (wrap-around)
          if (t == -1) {
            t = AppMain.gameState.findMenuIndex(-1, 0);
          }
          AppMain.midlet.GoMenuInd = AppMain.gameState.menuIndex = t;
          AppMain.midlet.GoMenuPar = 11;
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
          buttons[0] = new IconItem(5, 3, -1, -1, -46, 3,
              new StringBuffer(AppMain.texts[7]), this);
          buttons[0].dimmed = true;  // to make "go back" dark
          if (buttons[25] != null) {
            buttons[25].dimmed = true; // to make slots dark
          }
          if (buttons[26] != null) {
            buttons[26].dimmed = true;
          }
          if (buttons[27] != null) {
            buttons[27].dimmed = true;
          }
          if (buttons[28] != null) {
            buttons[28].dimmed = true;
          }
          if (buttons[29] != null) {
            buttons[29].dimmed = true;
          }
          if (t > 4) {
            t -= 5;
            v[31 + t]++;
            statToggles[t].label = new StringBuffer("\u0003").append(v[31 + t]);
          } else {
            v[0 + t]++;
            this.toggles[t].label =
                new StringBuffer(Unit.getStatPrefixes()[t]).append(v[0 + t]);
            t += 8;
          }
          v[30] &= ~0xFF0000;
          v[30] |= ((t + 1) << 16);  // remember the chosen upgrade
          menu.selected = 0;
          mode = 0;
        } else {
          AppMain.showMessage(Unit.getItemLabels()[t]);  // show description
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
          Slot slot1 = owner.getSlot(index2);
          Slot slot2 = owner.getSlot(t);
          slot1.moveFrom(slot2);
          owner.putSlot(slot1, index2);
          owner.putSlot(slot2, t);
          refreshLevel(t, true);
          refreshLevel(index2, true);
          return 1;
        }
        Slot slot = owner.getSlot(t);
        slot.useOn(unit, v[11], (menuKind == 11));
        owner.putSlot(slot, t);
        refreshLevel(t, true);
        return 1;
    }
    return 2;
  }

  public void open(Unit unitParam, int mode, int menuKindParam) {
    menuKind = menuKindParam;
    unit = unitParam;
    if (menuKind < 7) {
      AppMain.messageBox.show(0, new StringBuffer(AppMain.texts[489]));
      return;
    }
    int unitType = -owner.kind - 1000;
    int team, level;

    this.mode = mode;
    stage = 3;
    int[] v = owner.state.values;
    team = v[11];  // 11: team
    level = v[30] & 0xFFFF;  // 30: level
    boolean wit = true;
    if (this.mode == 1) {
      wit = false;  // an upgrade has to be chosen
    }

    buttons = new MenuItem[40];
    toggles = new TextWidget[5];
    statToggles = new TextWidget[8];

    if (this.mode == 0 && menuKind == 11 && Unit.countOfType(team) > 1) {
      buttons[0] = new IconItem(5, 3, -1, -1, -48, wit ? 3 : 2,
          new StringBuffer(AppMain.texts[490]), this);
    } else if (this.mode == 1) {
      buttons[0] = new Label(5, 5, -1, -1, AppMain.texts[700]);
    } else {
      buttons[0] = new IconItem(5, 3, -1, -1, -46, wit ? 3 : 2,
          new StringBuffer(AppMain.texts[7]), this);
    }
    // index 2 : display unit name
    buttons[2] = new Label(30, 5, -1, -1, owner.name);

    int value1 = v[13];  // 13: attack power
    int value2 = unit.computeAttack();
    if (value1 > value2) {
      value2 = value1;
    }
    ProgressBar sc = new ProgressBar(4, 41, 100, 7, false, value2, 0, null, null);
    buttons[24] = sc;
    sc.label = AppMain.formatText(AppMain.texts[491], new int[]{value1, value2});
    sc.value = value1;
    sc.style = 2;

    if (menuKind > 8) {
      // index 3-7 : 5 stats
      buttons[0 + 3] = toggles[0] = new TextWidget(5, 51, -1, -1, (!wit) ? Unit.canUpgradeUnit(owner, 8) : (true),
          new StringBuffer(Unit.getStatPrefixes()[0]).append(v[0 + 0]), new StringBuffer(Unit.getMenuLabels()[0]), this);
      buttons[1 + 3] = toggles[1] = new TextWidget(26, 51, -1, -1, (!wit) ? Unit.canUpgradeUnit(owner, 9) : (true),
          new StringBuffer(Unit.getStatPrefixes()[1]).append(v[1 + 0]), new StringBuffer(Unit.getMenuLabels()[1]), this);
      buttons[2 + 3] = toggles[2] = new TextWidget(47, 51, -1, -1, (!wit) ? Unit.canUpgradeUnit(owner, 10) : (true),
          new StringBuffer(Unit.getStatPrefixes()[2]).append(v[2 + 0]), new StringBuffer(Unit.getMenuLabels()[2]), this);
      buttons[3 + 3] = toggles[3] = new TextWidget(68, 51, -1, -1, (!wit) ? Unit.canUpgradeUnit(owner, 11) : (true),
          new StringBuffer(Unit.getStatPrefixes()[3]).append(v[3 + 0]), new StringBuffer(Unit.getMenuLabels()[3]), this);
      buttons[4 + 3] = toggles[4] = new TextWidget(89, 51, -1, -1, (!wit) ? false : true,
          new StringBuffer(Unit.getStatPrefixes()[4]).append(v[4 + 0]), new StringBuffer(Unit.getMenuLabels()[4]), this);

      // index 8-15: 8 job buttons, 16-23: their levels
      if (menuKind > 9) {
        for (int i = 0; i < 8; i++) {
          int y = 60 + 30 * (i / 4);
          buttons[8 + i] = new IconItem(4 + 26 * (i % 4), y, -1, -1, -4000 - i,
              (!wit) ? (Unit.canUpgradeUnit(owner, i) ? 1 : 0) : 1,
              new StringBuffer(Unit.getMenuLabels()[5 + i]), this);
          StringBuffer l2 = new StringBuffer("\003").append(v[31 + i]);
          int w = GameArt.measureBuffer(l2);
          buttons[8 + 8 + i] = statToggles[i] =
              new TextWidget(4 + 26 * (i % 4) + 10 - w / 2, 82 + 30 * (i / 4), -1, -1, false, l2, null, null);
        }
      }

    }

    // index 25..29 : slots, 30..34 : their amounts
    levelButtons = new IconItem[5];
    levelLabels = new Label[5];

    if (menuKind > 7) {
      for (int i = 0; i < 5; i++) {
        refreshLevel(i, (menuKind > 9));  // update displayed item slots
        buttons[25 + i] = levelButtons[i];
        if (menuKind > 8) {
          buttons[30 + i] = levelLabels[i];
        }
      }
    }

    // index 35, 36 : team and unit icons
    buttons[35] = new IconItem(5, 15, -1, -1, -5000 - team, 0, null, null);
    buttons[36] = new IconItem(25, 15, -1, -1, unitType, 0, null, null);

    if (menuKind > 7) {
      buttons[37] = new Label(58, 15, -1, -1,
          new StringBuffer().append(AppMain.texts[492]).append(level).toString());
      buttons[38] = new Label(58, 23, -1, -1,
          new StringBuffer().append(AppMain.texts[493]).append((wit) ? v[29]
              : Unit.getLevelThresholds()[level]).toString());
      buttons[39] = new Label(58, 31, -1, -1,
          new StringBuffer().append(AppMain.texts[494]).append(Unit.getLevelThresholds()[level + 1]).toString());
    }

    menu = new MenuScreen(-1, -1, -2, -2, buttons);
    int firstHighlight = AppMain.gameState.menuIndex;
    menu.title = AppMain.texts[129];
    menu.runModal(false);

    synchronized (azvs.CallMenu) {
      AppMain.midlet.GoMenu = stage;
      azvs.CallMenu.notifyAll();
    }
    menu = null;
    buttons = null;
    toggles = null;
    statToggles = null;
    levelButtons = null;
    levelLabels = null;
    if (firstHighlight != AppMain.gameState.menuIndex) {
      AppMain.gameState.redraw();
    }
  }
}
