/*
 * Builds a modal trade screen with the owner's five item slots in the top row and the target
 * unit's five in the bottom row, then runs a ListPanel loop that sends key presses to onSelect.
 * open fills a fixed 40-entry widget array whose indices onSelect depends on: 3 and 4 are the unit
 * icons, 5..14 the slots, 15..24 their amounts and 25..29 the description lines. Swaps go through
 * owner.getSlotFrom and putSlotIn with unitB, and refreshRow redraws both touched rows. When the
 * loop ends, stage is published and the per-open fields are cleared.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import zvs.azvs;

/**
 * Trade screen between the caller's slots (rows 0..4) and the target's slots (rows 5..9); key
 * presses come back through onSelect.
 */
public final class TradeMenu implements Action {
  private ListPanel menu;
  private Player unitA;  // caller
  private Player unitB;  // target

  private Widget[] buttons;
  private IconWidget[] slotButtons;
  private TextItem[] labels;
  private IconText[] infoLines;
  private int stage;
  private String titlePrefix;
  private final Player owner;

  TradeMenu(Player owner) {
    this.owner = owner;
    unitA = null;
    unitB = null;
    menu = null;
    buttons = null;
    slotButtons = null;
    labels = null;
    titlePrefix = Game.strings[479];
  }

  /**
   * Rows 0..4 read the owner's values and rows 5..9 unitB's, with the item id at 14+slot and the
   * count at 19+slot. For example, i=7 reads v2[16] and v2[21] and is placed at x=3+21*2=45,
   * y=30+40=70. The first call creates the icon and label, and later calls only update them.
   */
  private void refreshRow(int i) {
    int[] v = owner.stats.values;
    int[] v2 = unitB.stats.values;
    // Slot 4 of either unit is shown only once that unit's v[33] reaches 5, the same rule as
    // Player.setStat.
    if (i == 4 && (v[33] < 5)) {
      return;
    }
    if (i == 9 && (v2[33] < 5)) {
      return;
    }
    int item;
    int charge;
    int image;
    if (i < 5) { // [caller item slots]
      item = v[14 + i];
      charge = v[19 + i];
    } else { // [target item slots]
      item = v2[14 + i - 5];
      charge = v2[19 + i - 5];
    }
    String text;
    // A zero or negative count shows image -39 with a blank label.
    if (charge <= 0) {
      image = -39;
      text = new String(); // blank
    } else {
      image = -2000 - item;
      text = Integer.toString(charge);
    }
    if (slotButtons[i] != null) {
      slotButtons[i].imageId = image;
      labels[i].setText(text);
      return;
    }
    int x = 3 + 21 * (i % 5);
    int y = 30 + (i / 5) * 40;
    slotButtons[i] = new IconWidget(x, y, -1, -1, image, 1, new StringBuffer(titlePrefix));
    slotButtons[i].listener = this;
    // Centres the amount on a point 10 pixels right of the icon's left edge.
    int w = UiGraphics.measureText(text);
    labels[i] = null;
    labels[i] = new TextItem(x + 10 - w / 2, y + 23, -1, -1, text);
  }

  public int onSelect(int key) {
    int i;
    // The marked index is read and then cleared, so a mark from an earlier press is used once.
    int index2 = menu.activeIndex;
    menu.activeIndex = -1;
    int[] v = owner.stats.values;
    i = menu.selected;
    if (key == Canvas.KEY_POUND) {
      return 2;
    }
    if (key == Canvas.KEY_NUM9) {
      switch (i) {
        case 0 + 3:
        case 1 + 3:
          i = 481;
          break;
        default:
          if (i >= 0 + 5 && i <= 4 + 10) {
            i = 482;
            break;
          }
          return 0;  // no description
      }
      Game.showMessage(i);
      return 0;
    }

    switch (menu.selected) {
      case 0: // index "Back"
        return 2;

      case 0 + 3: // index (caller)
        unitA.openHeroScreen(2, 11);
        return 1;

      case 1 + 3: // index (target)
        unitB.openHeroScreen(2, 11);
        return 1;

      default: // 5-14 (slot 0..4 * 2)
        if (i < 0 + 5 || i > 4 + 10) {
          return 0;
        }
        i -= 5;
        // Both indices become row numbers 0..9. For example, marking index 6 and then pressing 1
        // on index 12 swaps row 1 (owner slot 1) with row 7 (target slot 2). With no mark yet, 10
        // is returned.
        if (key == Canvas.KEY_NUM1) { // 1: change slot order
          if (index2 == -1) {
            return (10);
          }
          index2 -= 5;
          if (i == index2) {
            return 1;
          }
          Duel slot1 = owner.getSlotFrom(index2, unitB);
          Duel slot2 = owner.getSlotFrom(i, unitB);
          slot1.exchangeWith(slot2);
          owner.putSlotIn(slot1, index2, unitB);
          owner.putSlotIn(slot2, i, unitB);
          refreshRow(i);
          refreshRow(index2);
          return 1;
        }
        // show the item's description lines
        if (i < 5) {
          Game.board.heroTypes[v[14 + i]].fillPanels(unitA, infoLines);
        } else {
          Game.board.heroTypes[unitB.stats.values[14 + i - 5]].fillPanels(unitB, infoLines);
        }
        return 1;
    }
  }

  public void open(Player unit, int index2) {
    // A negative target index returns before any field or the MIDlet state is touched.
    if (index2 < 0) {
      return;
    }
    unitA = unit;
    unitB = Game.board.units[index2];
    int unitType1 = -owner.equipmentType - 1000;
    int unitType2 = -unitB.equipmentType - 1000;
    stage = 3;
    buttons = new Widget[40];

    // index "Back"
    buttons[0] = new IconWidget(5, 5, -1, -1, -40, 3, new StringBuffer(Game.strings[7]));
    buttons[0].listener = this;
    // 1: unit (caller) name
    buttons[1] = new TextItem(110, 20, -1, -1, new StringBuffer().append("\003").append(owner.name).toString());
    // 2: unit (target) name
    buttons[2] = new TextItem(110, 60, -1, -1, new StringBuffer().append("\003").append(unitB.name).toString());

    // 3, 4: unit icons
    buttons[3] = new IconWidget(110, 30, -1, -1, unitType1, 3, null);
    buttons[4] = new IconWidget(110, 70, -1, -1, unitType2, 3, null);
    // Giving both icons a listener lets selecting them reach onSelect's cases 3 and 4.
    buttons[3].listener = buttons[4].listener = this;

    slotButtons = new IconWidget[10];
    labels = new TextItem[10];
    // 5+/15+: create slots and their amounts
    for (int i = 0; i < 10; i++) {
      refreshRow(i);
      buttons[5 + i] = slotButtons[i];
    }
    // Labels are copied only after the first loop, once refreshRow has created all of them.
    for (int i = 0; i < 10; i++) {
      buttons[15 + i] = labels[i];
    }
    // 25..29: item description lines
    infoLines = new IconText[5];
    for (int i = 0; i < 5; i++) {
      infoLines[i] = new IconText(5, 105 + i * 7, 120, 7, false, null, null);
      buttons[25 + i] = infoLines[i];
    }
    buttons[30] = new TextItem(50, 5, -1, -1, Game.strings[483]);

    //titles
    buttons[31] = new TextItem(10, 20, -1, -1, new StringBuffer().append(owner.name).append(Game.strings[484]).toString());
    buttons[32] = new TextItem(10, 60, -1, -1, new StringBuffer().append(unitB.name).append(Game.strings[484]).toString());

    menu = new ListPanel().layout(-1, -1, -2, -2, buttons);
    menu.text = Game.strings[129];
    menu.run();

    // Once the modal loop ends, stage is published under the MIDlet lock and any waiters are
    // woken.
    synchronized (azvs.lock) {
      Game.midlet.state = stage;
      azvs.lock.notifyAll();
    }
    // The static popup slots are also cleared here, so they do not outlive this screen.
    menu = null;
    buttons = null;
    slotButtons = null;
    labels = null;
    Player.setSlots(null);
    infoLines = null;
  }
}
