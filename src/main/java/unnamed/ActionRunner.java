/*
 * Runs and shows a battle between two sides of units on a MIDP canvas. showBattleScreen builds a
 * dialog whose items sit at fixed indices, and registers this object as their KeyHandler.
 * handleKey acts on the selected index: key 8 on the message box runs runBattle within that same
 * call. runBattle settles initiative, attacks, counters and recovery between Calc objects built
 * from both sides, then writes the winner flag, the surviving team and the reward into the shared
 * ActionRecord. pauseForAnimation paces each step by Game.rank, and addLog feeds a five-line
 * scrolling log. finishTurn offers the battle screen, shows the summary from showRoundResult, then
 * grants experience.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import game.GameMidlet;

/**
 * Its UI references are set only while showBattleScreen is open; handleKey, runBattle's display
 * steps and the log all depend on them.
 */
public final class ActionRunner implements KeyHandler {
    /**
     * running is true while runBattle executes inside handleKey; finished turns true once a battle
     * has ended, after which key 8 returns 2.
     */
    private boolean running = false;
    private boolean finished = false;
    /**
     * These two flags form a handshake: pauseForAnimation sets awaitingAdvance and polls
     * advanceAcknowledged, which handleKey sets when key 8 arrives.
     */
    private boolean awaitingAdvance = false;
    private boolean advanceAcknowledged = false;

    /**
     * Shared with the caller: runBattle reads both sides from it and writes type, active and cost
     * back for showRoundResult and finishTurn.
     */
    public ActionRecord state;
    /**
     * Static so addLog can be called without an instance; its entries are created in
     * showBattleScreen and the array is set to null when that method ends, so the log only exists
     * while the screen is open.
     */
    private static TextLabel[] logLines;
    private Dialog menu = null;
    private TextItem[] valueLabels = null;
    private TextItem statusLabel = null;
    private TextLabel messageBox = null;
    private StringBuffer activeMessage = null;
    private StringBuffer idleMessage = null;
    private StringBuffer activeHint = null;
    private StringBuffer idleHint = null;
    /**
     * Handed to Game.midlet.GoMenu after the battle dialog closes; this class only ever sets it to
     * 3.
     */
    private int menuResult;

    public ActionRunner(ActionRecord state) {
        this.state = state;
        // Only the array is allocated here; showBattleScreen fills in the TextLabel entries.
        logLines = new TextLabel[5];
    }

    public final void showRoundResult() {
        Calc side;
        int hero;
        int level;
        // A nonzero type means the first side won (see the end of runBattle), so its units, hero
        // and mode are shown; otherwise the second side's, with kind. Icon ids are negative codes:
        // -1000 minus the hero type, -2 with no hero, -5000 minus mode or kind.
        if (state.type != 0) {
            side = state.first;
            hero = state.first.hero != null ? -state.first.hero.type - 1000 : -2;
            level = -state.mode - 5000;
        }
        else {
            side = state.second;
            hero = state.second.hero != null ? -state.second.hero.type - 1000 : -2;
            level = -state.kind - 5000;
        }
        // Slots 0-4 hold unit icons and 5-9 their numbers; each stays at index i, but shown
        // entries are packed left through col so unchanged units leave no gaps.
        Item[] items = new Item[10];
        int col = 0;
        for (int i = 0; i < 5; i++) {
            // A unit is listed only if alive and its count differs from the same slot in
            // state.active; the number shown is side count minus active count, e.g. 12 before and
            // 7 after shows 5.
            if (side.units[i].isAlive() && side.units[i].count != this.state.active.units[i].count) {
                items[i] = new ItemSlot(5 + col * 21, 60, -1, -1, -2000 - side.units[i].typeId, 0, null);
                String t = Integer.toString(side.units[i].count - this.state.active.units[i].count);
                int w = GameGraphics.measureString(t);
                // Centers the number under its icon: col 1 with an 8-pixel-wide text gives x = 15
                // - 4 + 21 = 32, the icon being at 5 + 21 = 26.
                items[i + 5] = new TextItem(15 - w / 2 + col * 21, 85, -1, -1, t);
                col++;
            }
            else {
                items[i + 5] = null;
                items[i] = null;
            }
        }
        // Units that were not listed are passed as null items.
        Dialog dialog = new Dialog().configure(-1, -1, -2, -2, new Item[]{new TextLabel(5, 5, -1, 7, true, new StringBuffer(Game.strings[4]), new StringBuffer(Game.strings[7])), new TextItem(25, 5, -1, -1, 80), new ItemSlot(5, 15, -1, -1, level, 0, null), new ItemSlot(25, 15, -1, -1, hero, 0, null), new TextItem(5, 40, -1, -1, 81), new TextItem(35, 40, -1, -1, Integer.toString(state.cost)), new TextItem(5, 50, -1, -1, 82), items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7], items[8], items[9], null});
        dialog.run();
    }

    public final void finishTurn() {
        int firstHeroIcon = state.first.hero != null ? -state.first.hero.type - 1000 : -2;
        int secondHeroIcon = state.second.hero != null ? -state.second.hero.type - 1000 : -2;
        // Both sides' mode/kind and hero icons use the same negative id codes as showRoundResult;
        // a result of 1 opens the interactive battle screen first.
        int choice = (new Dialog()).configure(-1, -1, -2, -2, new Item[]{new TextItem(29, 10, -1, -1, 83), new TextLabel(5, 55, -1, 7, true, new StringBuffer(Game.strings[84]), new StringBuffer(Game.strings[85])), new TextLabel(52, 55, -1, 7, true, new StringBuffer(Game.strings[86]), new StringBuffer(Game.strings[87])), new ItemSlot(5, 2, -1, -1, -5000 - state.mode, 0, null), new ItemSlot(63, 2, -1, -1, -5000 - state.kind, 0, null), new ItemSlot(5, 25, -1, -1, firstHeroIcon, 0, null), new ItemSlot(51, 25, -1, -1, secondHeroIcon, 0, null), new TextItem(39, 30, -1, -1, 88)}).run();
        if (choice == 1) {
            showBattleScreen();
        }
        // The summary is shown for any choice, so state.type, state.active and state.cost must
        // already describe a finished battle when the battle screen is not opened.
        showRoundResult();
        // Experience goes only to the winning side's hero, only when that side belongs to the
        // current player (mode for the first side, kind for the second), and only if the hero's
        // stat 11 also equals the current player; otherwise winner stays -1.
        byte winner = -1;
        if (state.type != 0) {
            if (state.mode == Game.seedState.currentPlayer && state.first.hero != null) {
                winner = state.first.hero.type;
            }
        }
        else if (state.kind == Game.seedState.currentPlayer && state.second.hero != null) {
            winner = state.second.hero.type;
        }
        if (winner >= 0) {
            Hero h = Game.seedState.heroes[winner];
            if (h.stats.values[11] == Game.seedState.currentPlayer) {
                // The reward is state.cost as computed at the end of runBattle.
                h.addExperience(state.cost);
            }
        }
    }

    public static void addLog(StringBuffer buf) {
        if (buf == null) return;
        // With rank 0 nothing is logged at all.
        if (Game.rank == 0) return;
        int idx = -1;
        for (int i = 0; i < 5; i++) {
            if (logLines[i].content == null) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            for (int i = 0; i < 4; i++) {
                logLines[i].content = logLines[i + 1].content;
            }
            idx = 4;
        }
        logLines[idx].content = buf;
    }

    private void pauseForAnimation() {
        // Rank 0 returns at once, so the battle runs with no intermediate text or waiting.
        if (Game.rank == 0) return;
        messageBox.content = activeMessage;
        messageBox.label = activeHint;
        ((Canvas)Game.canvas).repaint();
        // The acknowledgement is cleared before awaitingAdvance is set, so a key press from an
        // earlier pause cannot end this one.
        advanceAcknowledged = false;
        awaitingAdvance = true;
        // Above rank 1 this waits for the player, checking every 200 ms until handleKey sees key
        // 8; rank 1 just pauses 100 ms. An interrupt returns early and leaves the active text on
        // screen.
        if (Game.rank > 1) {
            do {
                try { Thread.sleep(200); }
                catch (InterruptedException ignored) { return; }
            } while (!advanceAcknowledged);
        } else if (Game.rank == 1) {
            try { Thread.sleep(100); }
            catch (InterruptedException ignored) { return; }
        }
        messageBox.content = idleMessage;
        messageBox.label = idleHint;
        ((Canvas)Game.canvas).repaint();
    }

    /**
     * Index i spans both sides: i / 5 picks the team and i % 5 the slot, so i = 7 updates team 1
     * slot 2. Dead slots have no label and are skipped; updates run under InputState.lock like
     * every other item change here.
     */
    private void refreshValueLabels(Calc[] teams) {
        synchronized (InputState.lock) {
            for (int i = 0; i < 10; i++) {
                Unit u = teams[i / 5].units[i % 5];
                if (valueLabels[i] != null) {
                    valueLabels[i].setText(Integer.toString(u.count));
                }
            }
        }
    }

    /**
     * Resolves a battle until no unit can act. With autoResolve true no log text, marker or label
     * is touched, but pauseForAnimation is still called, and it uses messageBox unless Game.rank
     * is 0.
     */
    public final void runBattle(boolean autoResolve) {
        // Tie-break turn: 0 means the first side wins the next tied roll, 1 the second.
        int lastInitiative = 0;
        int[] rolls = new int[2];
        IntHolder selectedUnit = new IntHolder();

        // Flag bit 1 is set on the second side when kind equals direction + 1, and bit 2 when it
        // has a guard; both are set before the teams are built from the sides.
        if (state.kind == state.direction + 1) {
            state.second.flags |= 1;
        }
        if (state.second.guard != null) {
            state.second.flags |= 2;
        }

        // The fight runs on Calc objects built from the two sides and linked to each other as
        // opponents; state.first and state.second are read again at the end for the loser and the
        // reward.
        Calc[] teams = new Calc[2];
        teams[0] = new Calc(state.first);
        teams[1] = new Calc(state.second);
        teams[0].opponent = teams[1];
        teams[1].opponent = teams[0];
        String[] teamNames = new String[]{Game.strings[89], Game.strings[90]};

        if ((state.second.flags & 1) != 0 && !autoResolve) {
            addLog((new StringBuffer(Game.strings[90])).append(Game.strings[703]));
        }
        if ((state.second.flags & 2) != 0) {
            // The guard bonus is reported times 5, e.g. a bonus of 3 appears as 15 in both format
            // slots.
            int bonus = state.second.guard.getBonus() * 5;
            if (!autoResolve) {
                addLog((new StringBuffer(Game.strings[90])).append(Game.format(Game.strings[704], new int[]{bonus, bonus})));
            }
        }

        // Logs each skill listed in Ability.weights that a team has, prefixed with that team's
        // name.
        for (int t = 0; t < 2; t++) {
            for (int b = 0; b < Ability.weights.length; b++) {
                if (Ability.hasSkill(teams[t], Ability.weights[b]) && !autoResolve) {
                    addLog((new StringBuffer(teamNames[t])).append(Ability.messages[Ability.weights[b]]));
                }
            }
        }

        boolean anotherPass;
        // Outer loop: one pass per status reset; a new pass starts whenever any unit acted during
        // the previous one.
        do {
            int i;
            for (i = 0; i < 5; i++) {
                if (teams[0].units[i] != null) {
                    teams[0].units[i].resetStatus();
                }
                if (teams[1].units[i] != null) {
                    teams[1].units[i].resetStatus();
                }
            }
            anotherPass = false;
            if (!autoResolve) {
                synchronized (InputState.lock) {
                    statusLabel.setText(Game.strings[116]);
                    statusLabel.visible = true;
                    addLog(new StringBuffer(Game.strings[116]));
                }
            }
            // The pass banner stays visible during this pause and is hidden before the rolls
            // begin.
            pauseForAnimation();
            if (!autoResolve) {
                synchronized (InputState.lock) {
                    statusLabel.visible = false;
                }
            }
            if (Game.rank > 0) {
                ((Canvas)Game.canvas).repaint();
            }
            // Inner loop: each round both teams roll; it ends when neither has a unit to act or
            // the chosen team's action is -100.
            do {
                boolean continueRounds = false;
                // rollFor returns the acting slot, negative when none, and leaves the roll in
                // selectedUnit, which both calls share, so rolls[0] is copied before the second
                // call.
                int s0 = teams[0].rollFor(selectedUnit);
                rolls[0] = selectedUnit.value;
                int s1 = teams[1].rollFor(selectedUnit);
                rolls[1] = selectedUnit.value;
                // The higher roll acts, and a first side with no slot yields. On a tie with
                // lastInitiative 0 the first side acts and passes the next tie to the second; with
                // 1 the second side acts if it has a slot and passes it back. Two ties of 4 and 4
                // give first side, then second.
                if (s0 >= 0 || s1 >= 0) {
                    boolean defenderFirst = false;
                    if (rolls[0] == rolls[1]) {
                        if (lastInitiative == 0) {
                            if (s0 < 0) defenderFirst = true; else lastInitiative = 1;
                        } else if (s1 >= 0) {
                            defenderFirst = true;
                            lastInitiative = 0;
                        }
                    } else if (s0 < 0 || rolls[0] < rolls[1]) {
                        defenderFirst = true;
                    }

                    int actor;
                    int selected;
                    int mirror;
                    // actor is the team that acts, selected its slot, and mirror the index of the
                    // other team.
                    if (!defenderFirst) { actor = 0; selected = s0; mirror = 1; }
                    else                { actor = 1; selected = s1; mirror = 0; }

                    teams[actor].selected = selected;
                    // The action code: -100 does nothing, -200 prepares the unit, other negatives
                    // remove a unit of the acting team, and zero or more is the enemy slot to
                    // attack.
                    int action = teams[actor].nextAction();
                    // continueRounds stays false here, so the inner loop ends after this round.
                    if (action == -100) {
                        // skip
                    } else {
                        Unit actorCard = teams[actor].units[selected];
                        String actorKey = (actor == 0) ? Game.strings[91] : Game.strings[92];
                        continueRounds = true;
                        anotherPass = true;

                        if (action == -200) {
                            teams[actor].units[selected].prepareTurn();
                            if (!autoResolve) {
                                synchronized (InputState.lock) {
                                    // Marker x uses the same column grid as the unit icons: 5 plus
                                    // 21 pixels per slot.
                                    menu.items[30 + mirror].x = 5 + selected * 21;
                                    menu.items[30 + mirror].visible = true;
                                }
                            }
                            if (!autoResolve) {
                                addLog((new StringBuffer(Ability.names[actorCard.typeId])).append(actorKey).append(Game.strings[93]).append(rolls[actor]).append(Game.strings[94]));
                            }
                            pauseForAnimation();
                        } else if (action < 0) {
                            // Decodes the slot from the negative code: -1 is slot 0, -3 is slot 2.
                            // The card is read before removeUnit so its name can still be logged.
                            int targetIdx = -action - 1;
                            Unit targetCard = teams[actor].units[targetIdx];
                            teams[actor].removeUnit(targetIdx);
                            if (!autoResolve) {
                                synchronized (InputState.lock) {
                                    // All six markers are hidden first, so only this step's
                                    // markers show.
                                    for (int k = 0; k < 6; k++) {
                                        menu.items[26 + k].visible = false;
                                    }
                                    menu.items[26 + mirror].x = 5 + selected * 21;
                                    menu.items[26 + mirror].visible = true;
                                    menu.items[30 + mirror].x = 5 + targetIdx * 21;
                                    menu.items[30 + mirror].visible = true;
                                }
                            }
                            if (!autoResolve) {
                                addLog((new StringBuffer(Ability.names[actorCard.typeId])).append(actorKey).append(Game.strings[95]).append(rolls[actor]).append(Game.strings[96]).append(Ability.names[targetCard.typeId]));
                            }
                            pauseForAnimation();
                        } else {
                            // Attack on enemy slot action; the enemy team records that slot as its
                            // selected unit.
                            teams[mirror].selected = action;
                            Unit targetCard = teams[mirror].units[action];
                            if (!autoResolve) {
                                synchronized (InputState.lock) {
                                    for (int k = 0; k < 6; k++) {
                                        menu.items[26 + k].visible = false;
                                    }
                                    menu.items[26 + mirror].x = 5 + selected * 21;
                                    menu.items[26 + mirror].visible = true;
                                    menu.items[28 + actor].x = 5 + action * 21;
                                    menu.items[28 + actor].visible = true;
                                }
                            }
                            if (!autoResolve) {
                                addLog((new StringBuffer(Ability.names[actorCard.typeId])).append(actorKey).append(Game.strings[97]).append(rolls[actor]).append(Game.strings[98]).append(Ability.names[targetCard.typeId]));
                            }

                            // Damage is the sum of the acting team's attack and defense power, at
                            // least 1: 12 and -15 give -3, raised to 1.
                            long attackPower = teams[actor].attackPower(true);
                            long defensePower = teams[actor].defensePower(true);
                            long damage = attackPower + defensePower;
                            if (damage < 1) damage = 1;
                            if (!autoResolve) {
                                addLog(Game.format(Game.strings[99], new int[]{(int)damage, (int)attackPower, (int)defensePower}));
                            }

                            // The count before the hit, used to cap the target ability's recovery
                            // below.
                            int prevCount = targetCard.count;
                            // applyDamage returns the amount dealt, which feeds both recovery
                            // steps.
                            long dealt = teams[mirror].applyDamage(true, targetCard, damage, 0);
                            actorCard.prepareTurn();
                            actorCard.markActed();
                            targetCard.endTurn();
                            if (!autoResolve) {
                                refreshValueLabels(teams);
                            }
                            pauseForAnimation();

                            // The actor's ability turns the dealt amount into a value that, sign
                            // flipped, is applied to the actor with mode 5; a zero result skips
                            // the step and its pause.
                            long back = -Game.seedState.abilities[actorCard.typeId].calcRecovery(true, dealt);
                            if (back != 0) {
                                teams[actor].applyDamage(true, actorCard, back, 5);
                                if (!autoResolve) {
                                    refreshValueLabels(teams);
                                }
                                pauseForAnimation();
                            }

                            // The target's ability may return recoil, capped using its pre-hit
                            // count, which is applied to the actor with mode 0.
                            long recoil = Game.seedState.abilities[targetCard.typeId].calcRecoveryCapped(true, dealt, prevCount);
                            if (recoil != 0) {
                                teams[actor].applyDamage(true, actorCard, recoil, 0);
                                if (!autoResolve) {
                                    refreshValueLabels(teams);
                                }
                                pauseForAnimation();
                            }

                            // A counter needs the target to still have at least one unit, its
                            // ability's checkCount to pass for its current power, and the actor
                            // ability's checkRestricted(false) to pass.
                            if (targetCard.count >= 1 && Game.seedState.abilities[targetCard.typeId].checkCount(false, targetCard.getPower()) && Game.seedState.abilities[actorCard.typeId].checkRestricted(false)) {
                                if (!autoResolve) {
                                    synchronized (InputState.lock) {
                                        for (int k = 0; k < 6; k++) {
                                            menu.items[26 + k].visible = false;
                                        }
                                        // For the counter the marker roles swap: 26 + actor marks
                                        // the defender's column and 28 + mirror the original
                                        // attacker.
                                        menu.items[26 + actor].x = 5 + action * 21;
                                        menu.items[26 + actor].visible = true;
                                        menu.items[28 + mirror].x = 5 + selected * 21;
                                        menu.items[28 + mirror].visible = true;
                                    }
                                }
                                // Counter damage uses the defending team's powers, with the same
                                // floor of 1.
                                long counterAttack = teams[mirror].attackPower(true);
                                long counterDefense = teams[mirror].defensePower(true);
                                damage = counterAttack + counterDefense;
                                if (damage < 1) damage = 1;
                                if (!autoResolve) {
                                    addLog(Game.format(Game.strings[100], new int[]{(int)damage, (int)counterAttack, (int)counterDefense}));
                                }

                                // The attacker's count before the counter, used to cap the actor
                                // ability's recovery below.
                                int prevActor = actorCard.count;
                                long dmg = teams[actor].applyDamage(true, actorCard, damage, 0);
                                targetCard.resetCounters();
                                actorCard.endTurn();
                                if (!autoResolve) {
                                    refreshValueLabels(teams);
                                }
                                pauseForAnimation();

                                // Mirrors the recovery after the first hit with roles swapped;
                                // both results land on the target card, with modes 5 and 0.
                                long counterRecoil = -Game.seedState.abilities[targetCard.typeId].calcRecovery(true, dmg);
                                if (counterRecoil != 0) {
                                    teams[mirror].applyDamage(true, targetCard, counterRecoil, 5);
                                    if (!autoResolve) {
                                        refreshValueLabels(teams);
                                    }
                                    pauseForAnimation();
                                }

                                counterRecoil = Game.seedState.abilities[actorCard.typeId].calcRecoveryCapped(true, dmg, prevActor);
                                if (counterRecoil != 0) {
                                    teams[mirror].applyDamage(true, targetCard, counterRecoil, 0);
                                    if (!autoResolve) {
                                        refreshValueLabels(teams);
                                    }
                                    pauseForAnimation();
                                }
                            }

                            // A marked ability gives the attacker a second strike with the same
                            // damage formula; unlike the first hit it applies no mode 5 recovery
                            // to the attacker.
                            if (Game.seedState.abilities[actorCard.typeId].checkMarked(true)) {
                                // a fallen unit ends the exchange without clearing the markers
                                if (actorCard.count < 1 || targetCard.count < 1) {
                                    // continue jumps to the inner loop's always-true condition, so
                                    // the next round starts without the marker hiding and repaint
                                    // below.
                                    continue;
                                }
                                if (!autoResolve) {
                                    synchronized (InputState.lock) {
                                        for (int k = 0; k < 6; k++) {
                                            menu.items[26 + k].visible = false;
                                        }
                                        menu.items[26 + mirror].x = 5 + selected * 21;
                                        menu.items[26 + mirror].visible = true;
                                        menu.items[28 + actor].x = 5 + action * 21;
                                        menu.items[28 + actor].visible = true;
                                    }
                                }
                                long attackPower2 = teams[actor].attackPower(true);
                                long defensePower2 = teams[actor].defensePower(true);
                                damage = attackPower2 + defensePower2;
                                if (damage < 1) damage = 1;
                                if (!autoResolve) {
                                    addLog(Game.format(Game.strings[99], new int[]{(int)damage, (int)attackPower2, (int)defensePower2}));
                                }

                                prevCount = targetCard.count;
                                dealt = teams[mirror].applyDamage(true, targetCard, damage, 0);
                                if (!autoResolve) {
                                    refreshValueLabels(teams);
                                }
                                pauseForAnimation();

                                recoil = Game.seedState.abilities[targetCard.typeId].calcRecoveryCapped(true, dealt, prevCount);
                                if (recoil != 0) {
                                    teams[actor].applyDamage(true, actorCard, recoil, 0);
                                    if (!autoResolve) {
                                        refreshValueLabels(teams);
                                    }
                                    pauseForAnimation();
                                }
                            }
                        }

                        // After each action that is not -100, the markers are hidden and the
                        // canvas repainted before the next round.
                        if (!autoResolve) {
                            synchronized (InputState.lock) {
                                for (int k = 0; k < 6; k++) {
                                    menu.items[26 + k].visible = false;
                                }
                            }
                        }
                        if (Game.rank > 0) {
                            ((Canvas)Game.canvas).repaint();
                        }
                    }
                }
                // A -100 action or no unit able to act ends the rounds of this pass.
                if (!continueRounds) break;
            } while (true);
        } while (anotherPass);

        if (!autoResolve) {
            synchronized (InputState.lock) {
                statusLabel.setText(Game.strings[117]);
                statusLabel.visible = true;
            }
        }
        if (!autoResolve) {
            ((Canvas)Game.canvas).repaint();
        }

        // The first side wins if any of its units has a count above zero; otherwise the second
        // side wins, including when both are wiped out.
        finished = true;
        state.type = 0;
        for (int i = 0; i < 5; i++) {
            if (teams[0].units[i].count > 0) {
                state.type = 1;
                break;
            }
        }
        Calc loser;
        // state.active becomes the winner's battle team, and loser the other side as held in
        // state.
        if (state.type != 0) {
            state.active = teams[0];
            loser = state.second;
        } else {
            state.active = teams[1];
            loser = state.first;
        }

        // The reward needs a hero on the winner: each loser slot's count times its ability's stat
        // 7, summed, then divided by 10 with integer division; 10 × 30 + 4 × 50 = 500 gives 50.
        state.cost = 0;
        if (state.active.hero != null) {
            for (int i = 0; i < 5; i++) {
                state.cost += loser.units[i].count * Game.seedState.abilities[loser.units[i].typeId].stats.values[7];
            }
            state.cost /= 10;
        }
    }

    private static void clearLog() {
        for (int i = 0; i < 5; i++) {
            logLines[i].content = null;
        }
    }

    private void describeSide(Calc side) {
        clearLog();
        if (side.hero != null) {
            Hero h = side.hero;
            int[] v = h.stats.values;
            logLines[0].content = (new StringBuffer(Game.strings[101])).append(h.getLevel());
            logLines[1].content = Game.format(Game.strings[102], new int[]{v[0], v[1], v[2], v[3]});
            int pct = v[4];
            logLines[2].content = (new StringBuffer(Game.strings[103])).append(pct);
        } else {
            logLines[0].content = new StringBuffer(Game.strings[104]);
        }
        if (side.guard != null) {
            logLines[3].content = new StringBuffer(Game.strings[105]);
        } else {
            logLines[3].content = new StringBuffer(Game.strings[106]);
        }
    }

    /**
     * Dispatches on the dialog's selected item index, which follows showBattleScreen's layout: 0-2
     * the buttons, 4 and 15 the heroes, 5-9 and 16-20 the units. The 0, 1 or 2 returned goes back
     * to Dialog.
     */
    public final int handleKey(int key) {
        Item[] items = menu.items;
        switch (menu.selected) {
            case 0: {
                // Item 0 switches views: items 1 and 2 take the inverse of item 1's old flag,
                // while the hero and unit icons (4-9 and 15-20) take the old value. When that old
                // flag was false, the log is also cleared.
                boolean flip = items[1].dirty;
                items[1].dirty = !flip;
                items[2].dirty = !flip;
                for (int i = 4; i < 10; i++) {
                    if (items[i] != null) items[i].dirty = flip;
                }
                for (int i = 15; i < 21; i++) {
                    if (items[i] != null) items[i].dirty = flip;
                }
                if (!flip) {
                    for (int i = 0; i < 5; i++) {
                        logLines[i].content = null;
                    }
                }
                return 1;
            }
            case 1: {
                // While a battle runs, key codes 49 and 51 set Game.rank to 0 or 1, so the
                // remaining steps run without waiting for the player.
                if (running && (key == 49 || key == 51)) {
                    if (key == 49) {
                        Game.rank = 0;
                    } else {
                        Game.rank = 1;
                    }
                    messageBox.content = idleMessage;
                    ((Canvas)Game.canvas).repaint();
                } else if (key == 8) {
                    // Key 8 first releases a pending pauseForAnimation wait, then returns 2 if the
                    // battle is over or starts it if idle.
                    if (awaitingAdvance) {
                        advanceAcknowledged = true;
                        awaitingAdvance = false;
                    }
                    if (finished) return 2;
                    // runBattle runs inside this call; running blocks a second start and makes
                    // item 3 return 0 instead of 2. The flags of buttons 0 and 2 are cleared for
                    // the duration and set again after.
                    if (!running) {
                        running = true;
                        items[0].dirty = false;
                        items[2].dirty = false;
                        awaitingAdvance = false;
                        advanceAcknowledged = false;
                        menu.directInput = true;
                        // The rank is saved because keys 49 and 51 may change it during the
                        // battle.
                        int saved = Game.rank;
                        runBattle(false);
                        Game.rank = saved;
                        messageBox.content = new StringBuffer(Game.strings[107]);
                        messageBox.label = new StringBuffer(Game.strings[108]);
                        items[0].dirty = true;
                        items[2].dirty = true;
                        running = false;
                        menu.directInput = false;
                    }
                }
                break;
            }
            case 2: {
                // List positions equal rank + 1, so picking entry 3 sets rank 2; position 1 is a
                // null entry.
                int choice = Game.showMultiChoice(true, new String[]{Game.strings[109], null, Game.strings[110], Game.strings[111], Game.strings[112], Game.strings[113], Game.strings[114], Game.strings[115]}, Game.rank + 1);
                Game.rank = choice - 1;
                break;
            }
            case 3: {
                if (running) return 0;
                return 2;
            }
            case 4: {
                describeSide(state.first);
                return 1;
            }
            case 5: case 6: case 7: case 8: case 9: {
                // Unit icons 5-9 map to first-side slots 0-4; that unit's ability writes its
                // summary into the log lines, using the side's hero.
                Game.seedState.abilities[state.first.units[menu.selected - 5].typeId].buildSummary(state.first.hero, logLines);
                return 1;
            }
            case 15: {
                describeSide(state.second);
                return 1;
            }
            case 16: case 17: case 18: case 19: case 20: {
                // Icons 16-20 map to second-side slots 0-4 the same way.
                Game.seedState.abilities[state.second.units[menu.selected - 16].typeId].buildSummary(state.second.hero, logLines);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Builds the battle dialog, runs it until it closes, then notifies the midlet and drops every
     * screen reference, the static log lines included.
     */
    public final void showBattleScreen() {
        Dialog waiting = Game.createWaitDialog();
        menuResult = 3;

        // Index layout: 0-2 buttons, 4 first hero, 5-9 first units with counts at 10-14, 15 second
        // hero, 16-20 second units with counts at 21-25, 26-31 action markers, 32 status label,
        // 35-39 log; the rest stay null. handleKey and runBattle depend on these indices.
        Item[] menuItems = new Item[50];
        int[] actionIndicators = new int[6];
        valueLabels = new TextItem[10];

        StringBuffer resume = new StringBuffer(Game.strings[118]);
        menuItems[0] = new TextLabel(2, 5, -1, -1, true, resume, new StringBuffer(Game.strings[119]));
        menuItems[0].listener = this;
        // Buttons run left to right, each 5 pixels after the previous text width: a 30-pixel first
        // label puts the message box at x = 37.
        int runX = 2 + (GameGraphics.measureText(resume) + 5);

        StringBuffer runBtn = new StringBuffer(Game.strings[120]);
        messageBox = new TextLabel(runX, 5, -1, -1, true, runBtn, new StringBuffer(Game.strings[121]));
        messageBox.listener = this;
        messageBox.focusable = true;
        menuItems[1] = messageBox;
        // The message box shows the active text and hint during pauseForAnimation and the idle
        // pair otherwise.
        activeMessage = new StringBuffer(Game.strings[122]);
        idleMessage = new StringBuffer(Game.strings[123]);
        activeHint = new StringBuffer(Game.strings[124]);
        idleHint = new StringBuffer(Game.strings[6]);
        int exitX = runX + (GameGraphics.measureText(runBtn) + 5);

        StringBuffer exitBtn = new StringBuffer(Game.strings[125]);
        menuItems[2] = new TextLabel(exitX, 5, -1, -1, true, exitBtn, new StringBuffer(Game.strings[126]));
        menuItems[2].listener = this;
        GameGraphics.measureText(exitBtn);

        int label;
        // Slot 4 gets an icon only when the first side has a hero.
        if (state.first.hero != null) {
            label = -state.first.hero.type - 1000;
            menuItems[4] = new ItemSlot(110, 26, 32, 24, label, 0, new StringBuffer(Game.strings[127]).append(Game.seedState.heroes[state.first.hero.type].name));
            menuItems[4].listener = this;
        } else if (state.first.guard != null) {
            menuItems[4] = null;
        } else {
            menuItems[4] = null;
        }
        for (int i = 0; i < 5; i++) {
            if (state.first.units[i].isAlive()) {
                label = state.first.units[i].typeId;
                menuItems[5 + i] = new ItemSlot(5 + i * 21, 26, -1, -1, -2000 - label, 0, new StringBuffer(Ability.names[label]));
                menuItems[5 + i].listener = this;
                String t = Integer.toString(state.first.units[i].count);
                int w = GameGraphics.measureString(t);
                // Centers the count over the column: a 10-pixel text in slot 2 gives x = 15 - 5 +
                // 42 = 52.
                valueLabels[i] = new TextItem(15 - w / 2 + i * 21, 16, -1, -1, t);
                menuItems[5 + 5 + i] = valueLabels[i];
            } else {
                menuItems[5 + 5 + i] = null;
                menuItems[5 + i] = null;
            }
        }

        // Six marker icons with ids -3000 to -3005; even indices sit at y 57 and odd ones at y 47,
        // between the unit rows at 26 and 68. All start hidden, and runBattle sets their x when it
        // shows them.
        actionIndicators[0] = -3000;
        actionIndicators[1] = actionIndicators[0] - 1;
        actionIndicators[2] = actionIndicators[0] - 2;
        actionIndicators[3] = actionIndicators[0] - 3;
        actionIndicators[4] = actionIndicators[0] - 4;
        actionIndicators[5] = actionIndicators[0] - 5;
        for (int i = 0; i < 6; i++) {
            int y = 47;
            if (i % 2 == 0) y += 10;
            label = actionIndicators[i];
            menuItems[26 + i] = new ItemSlot(0, y, -1, -1, label, 0, null);
            menuItems[26 + i].visible = false;
        }

        statusLabel = new TextItem(28, 55, -1, -1, 116);
        menuItems[32] = statusLabel;
        menuItems[32].visible = false;

        if (state.second.hero != null) {
            label = -state.second.hero.type - 1000;
            menuItems[15] = new ItemSlot(110, 66, 32, 24, label, 0, new StringBuffer(Game.strings[128]).append(Game.seedState.heroes[state.second.hero.type].name));
            menuItems[15].listener = this;
        } else {
            menuItems[15] = null;
        }
        for (int i = 0; i < 5; i++) {
            if (state.second.units[i].isAlive()) {
                label = state.second.units[i].typeId;
                menuItems[16 + i] = new ItemSlot(5 + i * 21, 68, -1, -1, -2000 - label, 0, new StringBuffer(Ability.names[label]));
                menuItems[16 + i].listener = this;
                String t = Integer.toString(state.second.units[i].count);
                int w = GameGraphics.measureString(t);
                valueLabels[5 + i] = new TextItem(15 - w / 2 + i * 21, 91, -1, -1, t);
                menuItems[16 + 5 + i] = valueLabels[5 + i];
            } else {
                menuItems[16 + 5 + i] = null;
                menuItems[16 + i] = null;
            }
        }

        for (int i = 0; i < 5; i++) {
            // The log lines are recreated for each battle screen, 7 pixels apart from y 100.
            logLines[i] = new TextLabel(5, 100 + i * 7, 200, 7, false, null, null);
            menuItems[35 + i] = logLines[i];
        }

        // The wait dialog closes only once every item is built.
        waiting.close();
        menu = (new Dialog()).configure(-1, -1, -2, -2, menuItems);
        menu.text = Game.strings[395];
        menu.flags |= 2;
        // Blocks until the dialog ends; all battle interaction, runBattle included, happens inside
        // it through handleKey.
        menu.run();

        // Hands menuResult to the midlet and wakes any thread waiting on CallMenu.
        synchronized (GameMidlet.CallMenu) {
            Game.midlet.GoMenu = menuResult;
            GameMidlet.CallMenu.notifyAll();
        }

        // logLines is reset as well, so the log exists only while this screen is open.
        menu = null;
        valueLabels = null;
        statusLabel = null;
        messageBox = null;
        activeMessage = null;
        idleMessage = null;
        activeHint = null;
        idleHint = null;
        logLines = null;
    }
}
