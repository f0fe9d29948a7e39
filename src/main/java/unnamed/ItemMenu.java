package unnamed;

import javax.microedition.lcdui.Canvas;

import zvs.azvs;

/**
 * Shown when an added item finds no free slot: rows 0..4 are the unit's slots, rows 5..9 the
 * static popup slots from Player.getSlots().
 */
public final class ItemMenu implements Action {
  private ListPanel menu;
  private Player unit;
  private Widget[] buttons;
  private IconWidget[] slotButtons;
  private TextItem[] labels;
  private int stage;
  private String title;
  private final Player owner;

  ItemMenu(Player owner) {
    this.owner = owner;
    unit = null;
    menu = null;
    buttons = null;
    slotButtons = null;
    labels = null;
    title = Game.strings[479];
  }

  private void refreshRow(int i) {
    int[] v = owner.stats.values;
    // Hidden until v[33] reaches 5, matching Player.setStat.
    if (i == 4 && (v[33] < 5)) {
      return; // fifth slot not available
    }
    int item;
    int charge;
    if (i < 5) { // [regular slots]
      item = v[14 + i];
      charge = v[19 + i];
    } else { // [temporary slots]
      // Needs Player.getSlots() to be non-null for the whole time this menu is open.
      item = Player.getSlots()[i - 5].type;
      charge = Player.getSlots()[i - 5].amount;
    }
    String text;
    int image;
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
    // Row 0 is at y 40 and row 1 at y 90; each amount label sits 23 below its icon.
    int y = 40 + (i / 5) * 50;
    slotButtons[i] = new IconWidget(x, y, -1, -1, image, 1, new StringBuffer(title));
    slotButtons[i].listener = this;
    int w = UiGraphics.measureText(text);
    labels[i] = new TextItem(x + 10 - w / 2, y + 23, -1, -1, text);
  }

  public int onSelect(int key) {
    int p;
    int index2 = menu.activeIndex;
    menu.activeIndex = -1;
    int[] v = owner.stats.values;
    int index = menu.selected;
    if (key == Canvas.KEY_POUND) {
      return 2;
    }
    if (key == Canvas.KEY_NUM9) {
      // Indices 3..12 cover all ten slots.
      if (index >= 0 + 3 && index <= 4 + 8) {
        Game.showMessage(482);
        return 0;
      }
      return 0;
    }

    switch (index) {
      case 0: // index "Back"
        return 2;

      default: // 3..12 (own slots 0..4, then loot slots)
        if (index < 0 + 3 || index > 4 + 8) {
          return 0;
        }
        // p 0..4 maps to unit slots; for p 5..9, getSlot returns the popup Slot object itself.
        p = index - 3;
        if (key == Canvas.KEY_NUM1) { // 1: change slot order
          if (index2 == -1) {
            return (10);
          }
          index2 -= 3;
          if (p == index2) {
            return 1;
          }
          Duel slot1 = owner.getSlot(index2);
          Duel slot2 = owner.getSlot(p);
          slot1.exchangeWith(slot2);
          // putSlot stores only p < 5, so popup positions are not written back through it.
          owner.putSlot(slot1, index2);
          owner.putSlot(slot2, p);
          refreshRow(p);
          refreshRow(index2);
          return 1;
        }
        Duel slot = owner.getSlot(p);
        // The third argument here is always true.
        slot.run(unit, v[11], true);
        owner.putSlot(slot, p);
        refreshRow(p);
        return 1;
    }
  }

  public void open(Player unit) {
    this.unit = unit;
    int unitType = -owner.equipmentType - 1000;
    stage = 3;
    buttons = new Widget[40];

    // index "Back"
    buttons[0] = new IconWidget(5, 3, -1, -1, -40, 3,
        new StringBuffer(Game.strings[7]));
    buttons[0].listener = this;
    buttons[1] = new TextItem(5, 15, -1, -1, owner.name);
    // 2 : unit icon
    buttons[2] = new IconWidget(45, 5, -1, -1, unitType, 0, null);

    // create slots and their amounts
    slotButtons = new IconWidget[10];
    labels = new TextItem[10];
    for (int i = 0; i < 10; i++) {
      refreshRow(i);
      buttons[3 + i] = slotButtons[i];
      buttons[13 + i] = labels[i];
    }

    buttons[30] = new TextItem(80, 5, -1, -1, Game.strings[485]);
    buttons[31] = new TextItem(10, 30, -1, -1, Game.strings[486]);
    buttons[32] = new TextItem(10, 80, -1, -1, Game.strings[487]);

    menu = new ListPanel().layout(-1, -1, -2, -2, buttons);
    menu.text = Game.strings[129];
    menu.run();

    // Once the modal loop ends, stage is published under the MIDlet lock and any waiters are
    // woken.
    synchronized (azvs.lock) {
      Game.midlet.state = stage;
      azvs.lock.notifyAll();
    }
    menu = null;
    buttons = null;
    slotButtons = null;
    labels = null;
    // Drops the popup slots, so a later open needs new ones.
    Player.setSlots(null);
  }
}
