/*
 * Builds and runs the modal menu for one Army and handles its keys as the panel's KeyHandler.
 * buildMenu lays out a 68-entry item array whose indices double as the ids that handleKey switches
 * on. The mode decides how many parts appear, and mode 11 makes controls selectable. handleKey
 * charges the kind's counters in Game.seedState, changes the army's packed stats through Army's
 * static wrappers, and refreshes labels and buttons cached in fields. Those fields must therefore
 * already be built for any item being handled. When the panel closes, the chosen follow-up menu is
 * posted to the midlet and its waiting thread is woken.
 */
package unnamed;

import game.azvs;

/**
 * Item indices used by handleKey: 0 is the leading button, 3 the cost row, 7 the action button, 8
 * the gauge and 21 the hire label. 29..33 are rank labels, 39..43 troop labels, 44 the hero
 * button, 45..49 army slots, 55..59 hero slots and 66 the move label.
 */
public final class GeneralMenu implements KeyHandler {
   private MenuPanel menu;
   private TextLabel costLabel;
   private TextLabel firstLabel;
   private TextLabel secondLabel;
   private TextLabel thirdLabel;
   private TextLabel healthLabel;
   private TextLabel powerLabel;
   private ProgressBar meter;
   private ProgressBar gauge;
   private ItemSlot actionButton;
   private int mode;
   private ItemSlot[] slotButtons;
   private TextLabel[] slotLabels;
   private ItemSlot[] unitSlotButtons;
   private TextLabel[] unitSlotLabels;
   private TextLabel[] rankLabels;
   private TextLabel[] troopLabels;
   private TextLabel[] rankCountLabels;
   /**
    * Index of the hero standing on the army's cell, or -1. It is set in buildMenu and again after
    * hiring, and a value below 0 is what permits hiring.
    */
   private int selectedIndex;
   /**
    * Menu id posted to the midlet after the panel closes: 3 by default, 5 after switching to
    * another army.
    */
   private int pendingMenu;
   public StringBuffer blankMessage;
   public StringBuffer emptyText;
   private final Army owner;

   private GeneralMenu(Army owner) {
      this.owner = owner;
      this.emptyText = new StringBuffer("");
      this.blankMessage = new StringBuffer(Game.strings[582]);
   }

   /**
    * Shows total against capacity as both bar progress and hint text; the bar's range was fixed
    * from maxOf when it was created.
    */
   private void updateMeter() {
      int total = Army.totalOf(this.owner);
      this.meter.progress = total;
      this.meter.hint = (new StringBuffer()).append(total).append(Game.strings[583]).append(Army.maxOf(this.owner));
   }

   /**
    * Rank labels are selectable only when enabled is true and the total is still below capacity.
    * canUse returns true for every slot, so each label shows its level. The lower label shows the
    * gain text for the current level.
    */
   private void updateRankRows(boolean enabled) {
      if (Army.totalOf(this.owner) >= Army.maxOf(this.owner)) {
         enabled = false;
      }

      for(int slot = 0; slot < 5; ++slot) {
         int level = this.owner.getSlot(slot);
         if (Army.canUse(this.owner, slot)) {
            this.rankLabels[slot].content = (new StringBuffer()).append(level);
            this.rankLabels[slot].label = this.blankMessage;
            this.rankLabels[slot].dirty = enabled;
         } else {
            this.rankLabels[slot].content = this.emptyText;
            this.rankLabels[slot].dirty = false;
         }

         this.rankCountLabels[slot].content = Army.describeOf(this.owner, slot, level);
      }

   }

   /**
    * The cost row is disabled once the total reaches capacity, and its width is remeasured so the
    * label fits the new text.
    */
   private void updateCostRow(boolean enabled) {
      if (Army.totalOf(this.owner) >= Army.maxOf(this.owner)) {
         enabled = false;
      }

      int count = this.owner.getCount();
      int cost = count * 5;
      this.costLabel.content = Game.format(Game.strings[371], new int[]{});
      this.costLabel.width = GameGraphics.measureText(this.costLabel.content);
      this.costLabel.label = Game.format(Game.strings[372], new int[]{});
      this.costLabel.dirty = enabled;
   }

   /**
    * Shows an army slot as an ability sprite with its amount, or as sprite -36 with no text when
    * the amount is 0 or less. The first call builds the button at 50 + 21*slot and a label centred
    * on 60 + 21*slot. Later calls only swap the sprite and text, so enabled matters only on the
    * first call.
    */
   private void updateSlotButton(int slot, boolean enabled) {
      int abilityId = this.owner.stats.values[11 + slot];
      int amount = this.owner.stats.values[16 + slot];
      int spriteId;
      StringBuffer text;
      if (amount <= 0) {
         spriteId = -36;
         text = new StringBuffer();
      } else {
         spriteId = -2000 - abilityId;
         text = (new StringBuffer()).append(amount);
      }

      if (this.slotButtons[slot] != null) {
         this.slotButtons[slot].spriteId = spriteId;
         this.slotLabels[slot].content = text;
      } else {
         this.slotButtons[slot] = new ItemSlot(50 + slot * 21, 141, -1, -1, spriteId, enabled ? 1 : 0, new StringBuffer(Game.strings[479]));
         this.slotButtons[slot].listener = this;
         int halfWidth = GameGraphics.measureText(text) / 2;
         this.slotLabels[slot] = new TextLabel(60 - halfWidth + slot * 21, 164, -1, -1, false, text, (StringBuffer)null);
      }
   }

   /**
    * Same as updateSlotButton, but for the hero's slots: id from values[14+slot], amount from
    * values[19+slot], one row lower. Slot 4 is handled only when the hero's values[33] is at least
    * 5; otherwise its button and label stay null.
    */
   private void updateUnitSlot(int heroIndex, int slot, boolean enabled) {
      int[] values = Game.seedState.heroes[heroIndex].stats.values;
      if (slot != 4 || values[33] >= 5) {
         int abilityId = values[14 + slot];
         int amount = values[19 + slot];
         int spriteId;
         StringBuffer text;
         if (amount <= 0) {
            spriteId = -36;
            text = new StringBuffer();
         } else {
            spriteId = -2000 - abilityId;
            text = (new StringBuffer()).append(amount);
         }

         if (this.unitSlotButtons[slot] != null) {
            this.unitSlotButtons[slot].spriteId = spriteId;
            this.unitSlotLabels[slot].content = text;
         } else {
            this.unitSlotButtons[slot] = new ItemSlot(50 + 21 * slot, 172, -1, -1, spriteId, enabled ? 1 : 0, new StringBuffer(Game.strings[479]));
            this.unitSlotButtons[slot].listener = this;
            int halfWidth = GameGraphics.measureText(text) / 2;
            this.unitSlotLabels[slot] = new TextLabel(50 + 21 * slot + 10 - halfWidth, 195, -1, -1, false, text, (StringBuffer)null);
         }
      }
   }

   /**
    * Needs firstLabel and thirdLabel, which buildMenu creates only in modes above 4 and above 5.
    * handleKey calls this only in editable mode 11.
    */
   private void updateResourceLabels() {
      Counter counter = Game.seedState.counters[this.owner.getKind()];
      this.firstLabel.content = (new StringBuffer()).append(counter.valueAt(0));
      this.secondLabel.content = (new StringBuffer()).append(counter.valueAt(1));
      this.thirdLabel.content = (new StringBuffer()).append(counter.valueAt(2));
   }

   /**
    * The gauge hint shows level*10, and its colour switches at level 3 (below, equal, above).
    * Health shows the value healthOf would set, and power shows the current product.
    */
   private void updateStatusLabels(int level) {
      this.gauge.hint = (new StringBuffer()).append(level * 10).append("");
      if (level < 3) {
         this.gauge.color = '\uff00';
      } else if (level == 3) {
         this.gauge.color = 255;
      } else {
         this.gauge.color = 16711680;
      }

      this.healthLabel.content = (new StringBuffer(Game.strings[584])).append(Army.healthOf(this.owner));
      this.powerLabel.content = (new StringBuffer(Game.strings[585])).append(this.owner.getPower());
   }

   /**
    * Confirms training one slot. It shows the current and next level with their gain texts and the
    * costs: table[6+slot] + level*100 of the first resource and table[11+slot] of the second. A
    * level 2 slot with base 300 shows 500. The confirm label at items[0] is selectable only when
    * both amounts are covered, and a result of 0 matches that label.
    */
   private boolean confirmTraining(int slot) {
      int kind = this.owner.getKind();
      int abilityIndex = kind * 5 + slot;
      Counter counter;
      int firstAmount = (counter = Game.seedState.counters[kind]).valueAt(0);
      int secondAmount = counter.valueAt(1);
      Item[] items = new Item[13];
      items[2] = new TextItem(10, 2, -1, 7, 586);
      items[3] = new ItemSlot(2, 12, -1, -1, -10000 - (abilityIndex - 5), 0, (StringBuffer)null);
      items[4] = new ItemSlot(45, 17, -1, -1, -2000 - abilityIndex, 0, (StringBuffer)null);
      items[5] = new ItemSlot(70, 10, -1, -1, 0, 0, (StringBuffer)null);
      int level = this.owner.getSlot(slot);
      int total = Army.totalOf(this.owner);
      int max = Army.maxOf(this.owner);
      int cost = Army.getTable()[6 + slot] + level * 100;
      int[] costArgs = new int[2];
      items[6] = new TextItem(95, 18, -1, 7, Game.format("", costArgs).toString());
      items[7] = new ItemSlot(70, 23, -1, -1, 1, 0, (StringBuffer)null);
      costArgs[0] = Army.getTable()[11 + slot];
      costArgs[1] = secondAmount;
      items[8] = new TextItem(95, 31, -1, 7, Game.format("", costArgs).toString());
      items[9] = new TextLabel(2, 45, -1, 7, false, (new StringBuffer(Ability.descriptions[abilityIndex])).append("").append(Ability.names[abilityIndex]).append(""), (StringBuffer)null);
      int[] levelArgs = new int[2];
      StringBuffer current = Game.format(Game.strings[587], levelArgs);
      items[11] = new TextLabel(2, 55, -1, 7, false, current.append((Object)Army.describeOf(this.owner, slot, level)), (StringBuffer)null);
      // From here level is the next level, used for the second line and its gain text.
      ++level;
      // The next total adds this slot's weight, so the panel shows where the meter would land.
      int nextTotal = total + Army.getTable()[20 + slot];
      levelArgs[0] = level;
      levelArgs[1] = nextTotal;
      StringBuffer next = Game.format(Game.strings[588], levelArgs);
      items[12] = new TextLabel(2, 65, -1, 7, false, next.append((Object)Army.describeOf(this.owner, slot, level)), (StringBuffer)null);
      boolean affordable = true;
      if (cost > firstAmount) {
         affordable = false;
      }

      if (Army.getTable()[11 + slot] > secondAmount) {
         affordable = false;
      }

      items[0] = new TextLabel(10, 75, -1, 7, affordable, new StringBuffer(Game.strings[589]), (StringBuffer)null);
      items[1] = new TextLabel(60, 75, -1, 7, true, new StringBuffer(Game.strings[5]), (StringBuffer)null);
      MenuPanel panel = (new MenuPanel()).configure(-1, -1, -2, -2, items);
      panel.text = Game.strings[400];
      return panel.run() == 0;
   }

   /**
    * Hiring confirmation that shows the hero, the price table[heroCount] and the current count.
    * Choosing item 3, the hero's portrait, opens the hero's train menu and then shows the panel
    * again, so only another choice ends the loop.
    */
   private boolean confirmAction(int heroIndex, int heroCount) {
      Item[] items = new Item[8];
      Hero hero = Game.seedState.heroes[heroIndex];
      items[2] = new TextItem(25, 2, -1, 7, 316);
      items[3] = new ItemSlot(2, 12, -1, -1, -heroIndex - 1000, 3, (StringBuffer)null);
      items[4] = new TextItem(40, 15, -1, 7, (new StringBuffer()).append(Game.strings[590]).append(hero.name).toString());
      items[5] = new TextItem(40, 25, -1, 7, (new StringBuffer()).append(Game.strings[591]).append(Army.getTable()[heroCount]).toString());
      items[6] = new TextItem(2, 40, -1, 7, (new StringBuffer()).append(Game.strings[592]).append(heroCount).toString());
      items[7] = new TextItem(2, 50, -1, 7, 593);
      items[0] = new TextLabel(10, 60, -1, 7, true, new StringBuffer(Game.strings[594]), (StringBuffer)null);
      items[1] = new TextLabel(50, 60, -1, 7, true, new StringBuffer(Game.strings[5]), (StringBuffer)null);
      MenuPanel panel;
      (panel = (new MenuPanel()).configure(-1, -1, -2, -2, items)).text = Game.strings[401];

      int result;
      while((result = panel.run()) == 3) {
         hero.openTrainMenu(0, 12);
      }

      return result == 0;
   }

   /**
    * Gate for the paid single-step changes. After showing a message, it returns -1 when a change
    * was already made since the last refresh or when the total equals capacity. Otherwise it
    * returns 1 when the kind's first two counter entries cover both costs, and 0 when they don't,
    * so the caller can still explain the price.
    */
   private int checkMove(int firstCost, int secondCost) {
      if (Army.hasExtended(this.owner)) {
         Game.showMessageId(601);
         return -1;
      } else if (Army.maxOf(this.owner) == Army.totalOf(this.owner)) {
         Game.showMessageId(602);
         return -1;
      } else {
         int kind = this.owner.getKind();
         Counter counter;
         int firstAmount = (counter = Game.seedState.counters[kind]).valueAt(0);
         int secondAmount = counter.valueAt(1);
         return firstCost <= firstAmount && secondCost <= secondAmount ? 1 : 0;
      }
   }

   /**
    * When affordable, asks the player and, on a yes, returns whether the count could be raised
    * (false at 15). Otherwise it only informs and returns false. The caller charges only when this
    * returns true.
    */
   private boolean confirmIncrement(boolean affordable) {
      int count = this.owner.getCount();
      int cost = count * 5;
      StringBuffer message = Game.format(Game.strings[373], new int[]{});
      if (affordable) {
         if (Game.showImageDialog(-5, message.append(Game.strings[374])) == 1) {
            return Army.tryIncrement(this.owner);
         }
      } else {
         Game.showInfo(-5, message.append(Game.strings[375]), null);
      }

      return false;
   }

   /**
    * The image id and rank name both come from kind - 1. The mark is set as soon as the player
    * agrees, and handleKey charges afterwards.
    */
   private boolean confirmMark(boolean affordable) {
      int kind = this.owner.getKind();
      StringBuffer message = new StringBuffer(Army.getRankNames()[kind - 1]);
      if (affordable) {
         if (Game.showImageDialog(-(kind - 1) - 8000, message.append((Object)Game.format(Game.strings[382], new int[]{}))) == 1) {
            Army.markFlag(this.owner);
            return true;
         }
      } else {
         Game.showInfo(-(kind - 1) - 8000, message.append(Game.strings[375]), null);
      }

      return false;
   }

   /**
    * Charges both costs, refreshes the resource and meter displays, and sets the Army flag that
    * blocks further paid changes until Army.refresh clears it.
    */
   private void applyChange(int firstCost, int secondCost) {
      int kind = this.owner.getKind();
      Counter counter;
      (counter = Game.seedState.counters[kind]).add(0, -firstCost);
      counter.add(1, -secondCost);
      this.updateResourceLabels();
      this.updateMeter();
      Army.setExtendedOf(this.owner, true);
   }

   /**
    * Returns 0 when nothing changed, 1 after a change, 2 on closing, and 10 or 11 in the cases
    * below. A change needs mode 11 and an army of the home kind. menu.highlighted is captured and
    * then cleared on every key, so a source picked in the slot area lasts only until the next key.
    */
   public final int handleKey(int key) {
      int kind = this.owner.getKind();
      boolean editable = this.mode == 11 && kind == Game.seedState.homeIndex;
      int previous = this.menu.highlighted;
      this.menu.highlighted = -1;
      // Key 35 closes whatever is selected.
      if (key == 35) {
         return 2;
      } else if (key == 57) {
         String message;
         switch(this.menu.selected) {
         case 0:
            message = Game.strings[595];
            break;
         case 3:
            message = Game.strings[376];
            break;
         case 7:
            // The help text for the action button depends on whether the mark is already bought.
            if (this.owner.isMarked()) {
               message = (new StringBuffer()).append(Army.getRankNames()[kind - 1]).append(Game.strings[380]).toString();
            } else {
               message = (new StringBuffer()).append(Army.getRankNames()[kind - 1]).append((Object)Game.format(Game.strings[381], new int[]{})).toString();
            }
            break;
         case 8:
            message = Game.strings[596];
            break;
         case 21:
            message = Game.strings[600];
            break;
         case 29:
         case 30:
         case 31:
         case 32:
         case 33: {
            int slot = this.menu.selected - 29;
            int level = this.owner.getSlot(slot);
            int wait = 0;
            int rate;
            int amount;
            int divisor;
            int capacity;
            if ((rate = Army.getTable()[25 + kind * 5 + slot]) > 20) {
               rate -= 20;
               amount = rate * level;
               divisor = 5;
               capacity = level * 10 * (slot + 1) * rate / 5;
            } else if (rate > 10) {
               rate -= 10;
               amount = rate * level;
               divisor = 3;
               capacity = level * 10 * (slot + 1) * rate / 3;
            } else if (rate > 0) {
               amount = rate * level;
               divisor = 1;
               capacity = rate * level * 10 * (slot + 1);
            } else {
               amount = level;
               divisor = -rate;
               capacity = level * 10 * (slot + 1) / (-rate);
               wait = -rate - Game.seedState.seedCounter % (-rate);
            }

            message = Game.format(Game.strings[597], new int[]{}).toString();
            break;
         }
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
            message = Game.strings[598];
            break;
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
            message = Game.strings[599];
            break;
         case 66:
            message = Game.strings[23];
            break;
         default:
            return 0;
         }

         Game.showMessage(message);
         return 0;
      } else {
         switch(this.menu.selected) {
         case 0: {
            // On the leading button, key 8 closes; key 51 in editable mode switches to the next
            // army of the same kind.
            int current = Game.seedState.currentMenu;
            switch(key) {
            case 8:
               return 2;
            case 51: {
               if (!editable) {
                  return 0;
               }

               int next;
               // wrap around to the start when nothing follows the current entry
               if ((next = Game.seedState.findNext(this.owner.getKind(), current + 1)) == -1) {
                  // next is -1 here, so next + 1 restarts the search from 0.
                  next = Game.seedState.findNext(this.owner.getKind(), next + 1);
               }

               if (next == -1) {
                  return 0;
               }

               // The new index and parameter go to the midlet before closing. After run returns,
               // buildMenu posts pendingMenu 5 and reloads the screen because currentMenu has
               // changed.
               azvs midlet = Game.midlet;
               Game.seedState.currentMenu = next;
               midlet.GoMenuInd = next;
               Game.midlet.GoMenuPar = 11;
               this.pendingMenu = 5;
               return 2;
            }
            default:
               return 0;
            }
         }
         case 44:
            // Opens the present hero's train menu in this menu's mode; without a hero, nothing
            // happens.
            if (this.selectedIndex < 0) {
               return 0;
            }

            Game.seedState.heroes[this.selectedIndex].openTrainMenu(2, this.mode);
            return 0;
         case 66: {
            int[] values = this.owner.stats.values;
            // Moves the view to the army's cell.
            Game.seedState.moveTo(values[0], values[1]);
            return 1;
         }
         default:
            // Every remaining action changes state, so a non-editable menu ignores it.
            if (!editable) {
               return 0;
            }

            switch(this.menu.selected) {
            case 3: {
               int affordable;
               // A count step costs table[16] and table[17]. Nothing is charged when the step is
               // blocked, declined, or the count is full.
               if ((affordable = this.checkMove(Army.getTable()[16], Army.getTable()[17])) < 0) {
                  return 0;
               }

               if (!this.confirmIncrement(affordable == 1)) {
                  return 0;
               }

               this.applyChange(Army.getTable()[16], Army.getTable()[17]);
               // Re-evaluated because the new total may reach capacity and disable the row.
               this.updateCostRow(editable);
               return 1;
            }
            case 7: {
               // An army already marked only gets the status message, before any cost check.
               if (this.owner.isMarked()) {
                  Game.showMessage(new StringBuffer().append(Army.getRankNames()[kind - 1]).append(Game.strings[380]).toString());
                  return 0;
               }

               int affordable;
               if ((affordable = this.checkMove(Army.getTable()[18], Army.getTable()[19])) < 0) {
                  return 0;
               }

               if (!this.confirmMark(affordable == 1)) {
                  return 0;
               }

               this.applyChange(Army.getTable()[18], Army.getTable()[19]);
               this.updateCostRow(editable);
               // Swaps in the caption that buildMenu picks for a marked army.
               this.actionButton.text = new StringBuffer(Game.strings[377]);
               return 1;
            }
            case 8: {
               int progress;
               // Key 8 sets the gauge from health: above 6 gives 20, 1..6 gives 10, otherwise 0.
               // Keys 49 and 51 step by 10 within 0..100.
               switch(key) {
               case 8: {
                  int health;
                  if ((health = this.owner.getHealth()) > 6) {
                     progress = 20;
                     break;
                  }

                  if (health > 0) {
                     progress = 10;
                     break;
                  }

                  progress = 0;
                  break;
               }
               case 49:
                  progress = this.gauge.progress;
                  progress -= 10;
                  if (progress < 0) {
                     progress = 0;
                  }
                  break;
               case 51:
                  progress = this.gauge.progress;
                  progress += 10;
                  if (progress > 100) {
                     progress = 100;
                  }
                  break;
               default:
                  return 0;
               }

               this.gauge.progress = progress;
               // The stored factor is the gauge value in tens, so 70 gives 7; getPower and
               // computeHealth clamp it to 0..10.
               int level = progress / 10;
               this.owner.stats.values[3] = level;
               this.updateStatusLabels(level);
               return 1;
            }
            case 21: {
               // Hiring is possible only when no hero stands on the army's cell.
               if (this.selectedIndex >= 0) {
                  return 0;
               }

               int armyKind;
               int heroCount;
               // At most 6 per kind. The current count also indexes the price table, so
               // table[0..5] are the prices of the first to the sixth hero.
               if ((heroCount = Hero.countInSlot(armyKind = this.owner.getKind())) >= 6) {
                  Game.showMessageId(605);
                  return 0;
               }

               int heroIndex;
               if ((heroIndex = Hero.findFreeHero()) < 0) {
                  Game.showMessageId(606);
                  return 0;
               }

               int[] resources;
               if ((resources = Game.seedState.counters[armyKind].stats.values)[0] < Army.getTable()[heroCount]) {
                  Game.showMessage(new StringBuffer().append(Game.strings[607]).append(Army.getTable()[heroCount]).toString());
                  return 0;
               }

               if (!this.confirmAction(heroIndex, heroCount)) {
                  return 0;
               }

               // Charges only after confirmation, then gives the hero this kind and places it on
               // the army's cell.
               resources[0] -= Army.getTable()[heroCount];
               this.updateResourceLabels();
               Hero hero;
               (hero = Game.seedState.heroes[heroIndex]).assignKind(armyKind);
               hero.placeAt(this.owner.stats.values[0], this.owner.stats.values[1], true);
               this.selectedIndex = heroIndex;
               // If no hero is selected at all, the game selects the next one.
               if (Game.seedState.selectedHero == -1) {
                  Game.seedState.selectNextHero();
               }

               // Replaces the hire label with the hero button and its five slot buttons inside the
               // open panel, and moves the selection onto the new button.
               this.menu.items[21] = null;
               this.menu.items[44] = new ItemSlot(5, 171, 32, 24, -heroIndex - 1000, editable ? 1 : 0, new StringBuffer(hero.name).append(Game.strings[608]));
               this.menu.items[44].listener = this;
               this.menu.selected = 44;
               this.unitSlotButtons = new ItemSlot[5];
               this.unitSlotLabels = new TextLabel[5];

               for(int slot = 0; slot < 5; ++slot) {
                  this.updateUnitSlot(heroIndex, slot, true);
                  this.menu.items[55 + slot] = this.unitSlotButtons[slot];
                  this.menu.items[60 + slot] = this.unitSlotLabels[slot];
               }

               return 11;
            }
            case 29:
            case 30:
            case 31:
            case 32:
            case 33: {
               // Training needs no change since the last refresh and a current level of 14 or
               // less, so the result stays within the 4-bit range. The slot's weight must also fit
               // the remaining capacity: capacity 15, total 13 and weight 3 are rejected.
               if (Army.hasExtended(this.owner)) {
                  Game.showMessageId(601);
                  return 0;
               }

               int slot = this.menu.selected - 29;
               int level;
               if ((level = this.owner.getSlot(slot)) > 14) {
                  Game.showMessageId(403);
                  return 0;
               }

               int total = Army.totalOf(this.owner);
               if (Army.getTable()[20 + slot] > Army.maxOf(this.owner) - total) {
                  Game.showMessageId(602);
                  return 0;
               }

               if (!this.confirmTraining(slot)) {
                  return 0;
               }

               int armyKind = this.owner.getKind();
               // Charges the amounts confirmTraining showed, computed from the level before the
               // step.
               Game.seedState.counters[armyKind].add(0, -(Army.getTable()[6 + slot] + level * 100));
               Game.seedState.counters[armyKind].add(1, -Army.getTable()[11 + slot]);
               this.updateResourceLabels();
               int current = this.owner.getSlot(slot);
               Army.setSlotOf(this.owner, slot, current + 1);
               this.updateMeter();
               this.updateRankRows(editable);
               // Flags the army so no further paid change happens until refresh.
               Army.setExtendedOf(this.owner, true);
               return 1;
            }
            case 39:
            case 40:
            case 41:
            case 42:
            case 43: {
               // The slot's troops buy the kind*5 + slot ability. The result goes into an army
               // slot already holding that ability, or else the first slot whose amount is 0 or
               // less.
               int slot = this.menu.selected - 39;
               int armyKind;
               int abilityIndex = (armyKind = this.owner.getKind()) * 5 + slot;
               int[] values = this.owner.stats.values;
               int[] resources = Game.seedState.counters[armyKind].stats.values;
               int troopSlot = slot;
               int target = -1;

               for(int i = 0; i < 5; ++i) {
                  if (values[11 + i] == abilityIndex) {
                     target = i;
                     break;
                  }
               }

               if (target == -1) {
                  for(int i = 0; i < 5; ++i) {
                     if (values[16 + i] <= 0) {
                        target = i;
                        break;
                     }
                  }
               }

               if (target == -1) {
                  Game.showMessageId(603);
                  return 0;
               }

               int paid;
               // payFor returns how many were bought; 0 or less stops with nothing changed. The
               // paid number is then added to the slot and taken from the troops.
               if ((paid = Game.seedState.abilities[abilityIndex].payFor(values[6 + troopSlot], resources, true)) <= 0) {
                  return 0;
               }

               values[11 + target] = abilityIndex;
               values[16 + target] += paid;
               this.updateSlotButton(target, true);
               values[6 + troopSlot] -= paid;
               this.troopLabels[troopSlot].content = (new StringBuffer()).append(values[6 + troopSlot]);
               this.updateResourceLabels();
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
               int target = this.menu.selected - 45;
               // In editable mode, key 49 pairs the previously highlighted slot with this one;
               // picking the same slot twice changes nothing.
               if (key == 49) {
                  if (!editable) {
                     return 0;
                  }

                  // With no earlier highlight, nothing moves and 10 is returned.
                  if (previous == -1) {
                     return 10;
                  }

                  int source = previous - 45;
                  if (target == source) {
                     return 1;
                  }

                  // indices above 4 refer to the hero's slots
                  boolean sourceOnHero = false;
                  // For example, item 57 gives 12, which becomes hero slot 2.
                  if (source > 4) {
                     source -= 10;
                     sourceOnHero = true;
                  }

                  boolean targetOnHero = false;
                  if (target > 4) {
                     target -= 10;
                     targetOnHero = true;
                  }

                  Hero hero = null;
                  int heroIndex;
                  // The hero is the one standing on the army's cell.
                  if ((heroIndex = Game.seedState.heroAt(this.owner.stats.values[0], this.owner.stats.values[1])) >= 0) {
                     hero = Game.seedState.heroes[heroIndex];
                  }

                  Tile sourceTile;
                  if (sourceOnHero) {
                     sourceTile = hero.getSlot(source);
                  } else {
                     sourceTile = Army.getTripleOf(this.owner, source);
                  }

                  Tile targetTile;
                  if (targetOnHero) {
                     targetTile = hero.getSlot(target);
                  } else {
                     targetTile = Army.getTripleOf(this.owner, target);
                  }

                  // arrange works on both tiles, so both are written back to their owners and
                  // redrawn.
                  sourceTile.arrange(targetTile);
                  if (sourceOnHero) {
                     hero.setSlot(sourceTile, source);
                     this.updateUnitSlot(heroIndex, source, true);
                  } else {
                     Army.setTripleOf(this.owner, sourceTile, source);
                     this.updateSlotButton(source, true);
                  }

                  if (targetOnHero) {
                     hero.setSlot(targetTile, target);
                     this.updateUnitSlot(heroIndex, target, true);
                  } else {
                     Army.setTripleOf(this.owner, targetTile, target);
                     this.updateSlotButton(target, true);
                  }

                  return 1;
               }

               // Any other key opens the tile's own dialog, with the hero for hero slots and null
               // for army slots, and stores the result back.
               if (target > 4) {
                  target -= 10;
                  Hero hero = null;
                  int heroIndex;
                  if ((heroIndex = Game.seedState.heroAt(this.owner.stats.values[0], this.owner.stats.values[1])) >= 0) {
                     hero = Game.seedState.heroes[heroIndex];
                  }

                  Tile tile;
                  (tile = hero.getSlot(target)).runDialog(hero, this.owner.getKind(), editable);
                  hero.setSlot(tile, target);
                  this.updateUnitSlot(heroIndex, target, true);
               } else {
                  Tile tile;
                  (tile = Army.getTripleOf(this.owner, target)).runDialog((Hero)null, this.owner.getKind(), editable);
                  Army.setTripleOf(this.owner, tile, target);
                  this.updateSlotButton(target, editable);
               }

               return 1;
            }
            default:
               return 0;
            }
         }
      }
   }

   /**
    * Builds the items, runs the panel until it closes, then posts pendingMenu to the midlet; modes
    * below 4 only show a hint. Each higher mode adds parts. Above 4 comes the first resource,
    * above 5 the third, and above 6 the meter and hero button. Above 7 come the slot buttons, and
    * above 8 their labels and the action button. Above 9 come the cost row, health, gauge, rank
    * rows and troop labels. editable here depends only on mode 11, whereas handleKey also requires
    * the home kind.
    */
   private void buildMenu(int mode) {
      if (mode < 4) {
         InputState.showHint(0, new StringBuffer(Game.strings[609]));
      } else {
         this.mode = mode;
         this.pendingMenu = 3;
         int kind = this.owner.getKind();
         int level = Army.levelOf(this.owner);
         Counter counter = Game.seedState.counters[kind];
         boolean editable = false;
         if (this.mode == 11) {
            editable = true;
         }

         Item[] items = new Item[68];
         // With other armies of this kind in mode 11, the leading button shows the variant whose
         // key 51 switches armies.
         if (this.mode == 11 && Army.countKindOf(this.owner, kind) > 1) {
            items[0] = new ItemSlot(5, 45, -1, -1, -39, 3, new StringBuffer(Game.strings[610]));
            ((ItemSlot)items[0]).listener = this;
         } else {
            items[0] = new ItemSlot(5, 45, -1, -1, -37, 3, new StringBuffer(Game.strings[7]));
            ((ItemSlot)items[0]).listener = this;
         }

         items[1] = new ItemSlot(6, 0, -1, -1, -5, 0, (StringBuffer)null);
         items[2] = new TextItem(23, 2, -1, -1, 369);
         if (this.mode > 9) {
            items[3] = this.costLabel = new TextLabel(23, 10, 0, 7, false, (StringBuffer)null, (StringBuffer)null);
            ((TextLabel)items[3]).listener = this;
            this.updateCostRow(editable);
         }

         // The action button exists only at a positive level, and its caption follows the mark
         // state.
         if (level > 0 && this.mode > 8) {
            items[7] = this.actionButton = new ItemSlot(55, 1, -1, -1, -(level - 1) - 8000, 3, new StringBuffer(Game.strings[this.owner.isMarked() ? 377 : 378]));
            this.actionButton.listener = this;
         }

         items[65] = new TextItem(80, 2, -1, -1, this.owner.title);
         items[9] = new TextItem(80, 10, -1, -1, Game.getRankName(kind));
         items[23] = new ItemSlot(0, 55, -1, -1, 0, 0, (StringBuffer)null);
         StringBuffer text;
         if (this.mode > 4) {
            if (kind == 0) {
               text = new StringBuffer("");
            } else {
               text = new StringBuffer().append(counter.valueAt(0));
            }

            items[24] = this.firstLabel = new TextLabel(20, 62, -1, -1, false, text, (StringBuffer)null);
         }

         items[25] = new ItemSlot(0, 75, -1, -1, 1, 0, (StringBuffer)null);
         if (kind == 0) {
            text = new StringBuffer("");
         } else {
            text = new StringBuffer().append(counter.valueAt(1));
         }

         items[26] = this.secondLabel = new TextLabel(20, 82, -1, -1, false, text, (StringBuffer)null);
         items[27] = new ItemSlot(0, 95, -1, -1, 2, 0, (StringBuffer)null);
         if (this.mode > 5) {
            if (kind == 0) {
               text = new StringBuffer("");
            } else {
               text = new StringBuffer().append(counter.valueAt(2));
            }

            items[28] = this.thirdLabel = new TextLabel(20, 102, -1, -1, false, text, (StringBuffer)null);
         }

         items[67] = null;
         items[12] = new TextItem(55, 45, -1, -1, 613);
         if (this.mode > 6) {
            // The meter's range is the capacity at the time it is built.
            this.meter = new ProgressBar(50, 55, 105, 10, false, Army.maxOf(this.owner), 0, (StringBuffer)null);
            this.updateMeter();
            this.meter.style = 2;
            items[13] = this.meter;
         }

         items[10] = new ItemSlot(0, 22, -1, -1, -33, 0, (StringBuffer)null);
         if (this.mode > 9) {
            StringBuffer healthText = new StringBuffer(Game.strings[614]).append(this.owner.getHealth());
            int width = GameGraphics.measureText(healthText);
            items[4] = new TextLabel(25, 25, -1, -1, false, healthText, (StringBuffer)null);
            // The health value, power and gauge are placed after the measured width of the health
            // text.
            items[5] = this.healthLabel = new TextLabel(29 + width, 25, width + 5, 7, false, (StringBuffer)null, (StringBuffer)null);
            items[6] = this.powerLabel = new TextLabel(25, 32, 18, 7, false, (StringBuffer)null, (StringBuffer)null);
            this.gauge = new ProgressBar(40 + width * 2, 27, 50, 10, editable, 100, 0, new StringBuffer(Game.strings[615]));
            this.gauge.listener = this;
            items[8] = this.gauge;
            int factor = this.owner.stats.values[3];
            // Starts at the stored factor times 10, the inverse of handleKey's progress/10.
            this.gauge.progress = factor * 10;
            this.updateStatusLabels(factor);
            this.gauge.style = 2;
         }

         items[14] = new TextItem(55, 67, -1, -1, 616);
         items[15] = new ItemSlot(49, 76, -1, -1, -13000 - (level - 1), 0, (StringBuffer)null);
         if (this.mode > 9) {
            this.rankLabels = new TextLabel[5];
            this.rankCountLabels = new TextLabel[5];

            for(int slot = 0; slot < 5; ++slot) {
               // Rank labels start empty; updateRankRows fills them.
               items[29 + slot] = this.rankLabels[slot] = new TextLabel(57 + slot * 21, 80, -1, -1, editable, this.emptyText, (StringBuffer)null);
               this.rankLabels[slot].listener = this;
               items[34 + slot] = this.rankCountLabels[slot] = new TextLabel(57 + slot * 21, 90, -1, -1, false, this.emptyText, (StringBuffer)null);
            }

            this.updateRankRows(editable);
         }

         items[16] = null;
         items[17] = null;
         items[20] = new TextItem(55, 132, -1, -1, 617);
         // The arrays exist in every mode, but the buttons are created and placed only above mode
         // 7.
         this.slotButtons = new ItemSlot[5];
         this.slotLabels = new TextLabel[5];
         if (this.mode > 7) {
            for(int slot = 0; slot < 5; ++slot) {
               this.updateSlotButton(slot, editable);
               items[45 + slot] = this.slotButtons[slot];
               if (this.mode > 8) {
                  items[50 + slot] = this.slotLabels[slot];
               }
            }
         }

         items[22] = null;
         // A hero on the army's cell replaces the hire label with the hero button and, from mode
         // 8, its slots.
         int heroIndex = Game.seedState.heroAt(this.owner.stats.values[0], this.owner.stats.values[1]);
         this.selectedIndex = heroIndex;
         if (heroIndex == -1) {
            items[21] = new TextLabel(5, 145, -1, -1, editable, new StringBuffer(Game.strings[618]), new StringBuffer(Game.strings[619]));
            ((TextLabel)items[21]).listener = this;
         } else if (this.mode > 6) {
            items[44] = new ItemSlot(5, 171, 32, 24, -heroIndex - 1000, 1, new StringBuffer(Game.seedState.heroes[heroIndex].name).append(Game.strings[608]));
            ((ItemSlot)items[44]).listener = this;
            if (this.mode > 7) {
               this.unitSlotButtons = new ItemSlot[5];
               this.unitSlotLabels = new TextLabel[5];

               for(int slot = 0; slot < 5; ++slot) {
                  this.updateUnitSlot(heroIndex, slot, editable);
                  items[55 + slot] = this.unitSlotButtons[slot];
                  if (this.mode > 8) {
                     items[60 + slot] = this.unitSlotLabels[slot];
                  }
               }
            }
         }

         items[18] = new TextItem(55, 100, -1, -1, 620);
         items[19] = new ItemSlot(53, 108, -1, -1, -2025 - level, 0, (StringBuffer)null);
         if (this.mode > 9) {
            StringBuffer troopHint = new StringBuffer(Game.strings[621]);
            this.troopLabels = new TextLabel[5];

            for(int slot = 0; slot < 5; ++slot) {
               int troops = this.owner.stats.values[6 + slot];
               StringBuffer troopText = new StringBuffer().append(troops);
               int halfWidth = GameGraphics.measureText(troopText) / 2;
               // A slot with no troops gets a label that isn't selectable and has no listener.
               if (troops == 0) {
                  items[39 + slot] = this.troopLabels[slot] = new TextLabel(63 - halfWidth + slot * 20, 116, -1, -1, false, troopText, (StringBuffer)null);
               } else {
                  items[39 + slot] = this.troopLabels[slot] = new TextLabel(60 - halfWidth + slot * 21, 116, -1, -1, editable, troopText, troopHint);
                  this.troopLabels[slot].listener = this;
               }
            }
         }

         // The move label appears only outside editable mode when the kind is ready, and it sits
         // lower when the hero rows are shown.
         if (!editable && Game.seedState.isReady(kind)) {
            items[66] = new TextLabel(50, heroIndex == -1 ? 177 : 207, -1, -1, true, new StringBuffer(Game.strings[21]), new StringBuffer(Game.strings[22]));
            items[66].listener = this;
         }

         this.menu = (new MenuPanel()).configure(-1, -1, -2, -2, items);
         this.menu.text = Game.strings[129];
         // Remembered to detect a switch made during run.
         int previousMenu = Game.seedState.currentMenu;
         this.menu.run();
         // Posts the follow-up menu under the CallMenu monitor and wakes every thread waiting on
         // it.
         synchronized(azvs.CallMenu) {
            Game.midlet.GoMenu = this.pendingMenu;
            azvs.CallMenu.notifyAll();
         }

         this.menu = null;
         // Reloads only when handleKey switched to another army.
         if (previousMenu != Game.seedState.currentMenu) {
            Game.seedState.reloadScreen();
         }

      }
   }

   /**
    * Delegates to the private constructor, which sets the owner and the shared label texts.
    */
   public GeneralMenu(Army owner, Token token) {
      this(owner);
   }

   /**
    * Runs the whole menu and returns once the panel has closed.
    */
   public static void open(GeneralMenu menu, int ignored, int mode) {
      menu.buildMenu(mode);
   }
}
