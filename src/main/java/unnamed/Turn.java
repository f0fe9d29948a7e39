/*
 * Holds one combat exchange: attacker, target and resulting team, together with tile position,
 * side, lane, kind, power and hasAction. readFrom parses a Turn from a MenuScreen2 with range
 * checks and negative error codes; save and load use the Teams' own write and read. execute
 * applies the outcome to App.game and returns the game state. result must be assigned, by
 * readFrom, load or the no-argument constructor, before execute or save.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Turn {
  public Team attacker;
  public Team target;
  public Team result;
  private int tileX;
  private int tileY;
  public int kind;
  public int side;
  public int lane;
  public int power;
  public int hasAction;
  public Turn next = null;

  /**
   * Fills all three teams with empty Teams so load can read into them.
   */
  public Turn() {
    attacker = new Team(null, null);
    target = new Team(null, null);
    result = new Team(null, null);
  }

  public Turn(
      int tileX,
      int tileY,
      int kind,
      int side,
      int lane,
      Team attacker,
      Team target) {
    this.tileX = tileX;
    this.tileY = tileY;
    this.kind = kind;
    this.side = side;
    this.lane = lane;
    this.attacker = attacker;
    this.target = target;
    result = null;
    hasAction = 0;
    power = 0;
    mode = 0;
  }

  public final int execute() {
    boolean killed = false;
    GameState game = App.game;
    Unit unit = null;
    int[] vars = null;

    // A result without a unit counts as killed; vars stays null, and every later step using unit
    // is guarded by !killed.
    if (result.unit == null) {
      killed = true;
    } else {
      unit = game.units[result.unit.kind];
      vars = unit.state.values;

      for (int i = 0; i < 5; i++) {
        Slot slot = result.slots[i];
        // Result slots are copied into the unit's state: job to 14..18, count to 19..23 and hp to
        // 24..28.
        vars[14 + i] = slot.job;
        vars[19 + i] = slot.count;
        vars[24 + i] = slot.hp;
      }
    }

    if (hasAction != 0) {
      if (target.unit != null) {
        game.units[target.unit.kind].clearStats();
      }

      if (target.loader != null) {
        DataLoader loader = game.loaders[target.loader.id];

        if (!killed) {
          loader.assign(vars[11]);
        }

        loader.apply();
        game.currentLoader = loader.id;
        // Marks the loader's tile on layer 4; addRecord ignores repeats.
        TileMark.addRecord(tileX, tileY, 4);
      } else {
        if ((mode & 1) != 0) {
          int tileIndex = game.tileIndex(tileX, tileY);
          byte[] gridFlags = game.tiles;
          // Mode bit 1 keeps only the tile byte's low two bits, clearing the stored count.
          gridFlags[tileIndex] = (byte) (gridFlags[tileIndex] & 3);
        } else {
          game.setTile(-1, tileX, tileY);
        }
      }
    } else {
      if (attacker.unit != null) {
        game.units[attacker.unit.kind].clearStats();
        game.activeUnit = -1;
        // Picks the next unit; if none remains, activeUnit stays -1 and the turn ends.
        game.selectNextUnit();

        if (game.activeUnit == -1) {
          game.turnDone = true;
        }
      }

      if (target.loader == null) {
        if ((mode & 1) != 0) {
          int total1 = 0;

          for (int i = 0; i < 5; i++) {
            total1 += result.slots[i].count;
          }

          int tileIndex = game.tileIndex(tileX, tileY);
          byte[] gridFlags = game.tiles;
          // Stores the total in bits 2 and up: low bits 01 with a total of 5 give 1 | 20 = 21.
          // Only the low six bits of the total survive the byte cast.
          gridFlags[tileIndex] =
              (byte) ((gridFlags[tileIndex] & 3) | total1 << 2);
        } else {
          int total1 = 0;

          for (int i = 0; i < 5; i++) {
            total1 += result.slots[i].count;
          }

          if (total1 == 0) {
            game.setTile(-1, tileX, tileY);
          } else {
            // bucket the total by powers of two
            int id;
            int item = 1;

            // item doubles before each test. A total of 1 gives 0; 5 or 8 gives 2; 9 gives 3. The
            // value is capped at 16.
            for (id = 0; id < 16 && (item *= 2) < total1; id++) {
            }

            int tileIndex = game.tileIndex(tileX, tileY);
            byte[] gridFlags = game.tiles;
            gridFlags[tileIndex] = (byte) id;
          }
        }
      }
    }

    if (!killed) {
      unit.markTile(tileX, tileY, false);
      game.updateTile(tileX, tileY);
    }

    if (hasAction != 0 && !killed) {
      // Only after an action with a surviving unit: refresh range from its speed, update fog and
      // award power as experience.
      game.updateRange(tileX, tileY, unit.computeSpeed(), true, true);
      game.updateFog(tileX, tileY);
      unit.addExperience(power);
    }

    // Loss is checked first (-1); a winner of 1 gives -2, a winner of 2 gives 2, and otherwise 3.
    if (game.checkLoss(true)) {
      return -1;
    }

    int winner;
    if ((winner = game.checkWinner(true)) == 1) {
      return -2;
    }
    if (winner == 2) {
      return 2;
    }

    return 3;
  }

  public final int readFrom(MenuScreen2 reader) {
    int verify_side;
    // Each field is checked as it is read. On failure the matching negative code is returned, and
    // fields stored earlier keep their new values.
    if ((verify_side = (int) reader.readNumber(0)) < 0 || verify_side >= 5) {
      return -206;
    }

    side = verify_side;
    int verify_lane;
    if ((verify_lane = (int) reader.readNumber(0)) < 0 || verify_lane >= 5) {
      return -207;
    }

    lane = verify_lane;
    int verify_tile_x;
    if (
        (verify_tile_x = (int) reader.readNumber(0)) < 0
            || verify_tile_x >= App.game.mapWidth) {
      return -204;
    }

    tileX = verify_tile_x;
    int verify_tile_y;
    if (
        (verify_tile_y = (int) reader.readNumber(0)) < 0
            || verify_tile_y >= App.game.mapHeight) {
      return -205;
    }

    tileY = verify_tile_y;
    int verify_kind;
    if ((verify_kind = (int) reader.readNumber(0)) < 0 || verify_kind >= 4) {
      return -208;
    }

    kind = verify_kind;
    int verify_power;
    if ((verify_power = (int) reader.readNumber(0)) < 0) {
      return -209;
    }

    power = verify_power;
    attacker = null;
    attacker = new Team(null, null);
    int sentinel;
    // -1 means no attacker unit; otherwise the index must be below unitCount and the unit's state
    // follows in the stream.
    if (
        (sentinel = (int) reader.readNumber(0)) < -1 || sentinel >= App.game.unitCount) {
      return -201;
    }

    if (sentinel >= 0) {
      attacker.unit = new Unit(sentinel, 0, 0, 0);

      if (attacker.unit != null) {
        attacker.unit.state.read(reader);
      }
    }

    for (int i = 0; i < 5; i++) {
      int count = (int) reader.readNumber(0);
      int hp = (int) reader.readNumber(0);
      int flags = (int) reader.readNumber(0);
      attacker.slots[i].set(count, hp, flags);
    }

    target = null;
    target = new Team(null, null);
    int verify_target_unit;
    if (
        (verify_target_unit = (int) reader.readNumber(0)) < -1
            || verify_target_unit >= App.game.unitCount) {
      return -202;
    }

    if (verify_target_unit >= 0) {
      target.unit = new Unit(verify_target_unit, 0, 0, 0);

      if (target.unit != null) {
        target.unit.state.read(reader);
      }
    }

    int verify_target_loader;
    if (
        (verify_target_loader = (int) reader.readNumber(0)) < -1
            || verify_target_loader >= App.game.loaderCount) {
      return -203;
    }

    if (verify_target_loader >= 0) {
      target.loader = new DataLoader(verify_target_loader);

      if (target.loader != null) {
        target.loader.state.read(reader);
      }
    }

    for (int i = 0; i < 5; ++i) {
      int count = (int) reader.readNumber(0);
      int hp = (int) reader.readNumber(0);
      int flags = (int) reader.readNumber(0);
      target.slots[i].set(count, hp, flags);
    }

    hasAction = (int) reader.readNumber(0);
    result = null;

    // Only hasAction == 1 copies the attacker; any other value copies the target. The next slot
    // triplets then overwrite the result's slots.
    if (hasAction == 1) {
      result = new Team(attacker);
    } else {
      result = new Team(target);
    }

    for (int i = 0; i < 5; ++i) {
      int count = (int) reader.readNumber(0);
      int hp = (int) reader.readNumber(0);
      int flags = (int) reader.readNumber(0);
      result.slots[i].set(count, hp, flags);
    }

    return 0;
  }

  private int writeAll(DataOutputStream os) throws IOException {
    os.writeInt(side);
    os.writeInt(lane);
    os.writeInt(tileX);
    os.writeInt(tileY);
    os.writeInt(kind);
    os.writeInt(power);

    if (attacker.unit != null) {
      os.writeInt(attacker.unit.kind);
      attacker.unit.state.write(os);
    } else {
      os.writeInt(-1);
    }

    for (int i = 0; i < 5; ++i) {
      os.writeInt(attacker.slots[i].job);
      os.writeInt(attacker.slots[i].count);
      os.writeInt(attacker.slots[i].hp);
    }

    if (target.unit != null) {
      os.writeInt(target.unit.kind);
      target.unit.state.write(os);
    } else {
      os.writeInt(-1);
    }

    if (target.loader != null) {
      os.writeInt(target.loader.id);
      target.loader.state.write(os);
    } else {
      os.writeInt(-1);
    }

    for (int j = 0; j < 5; ++j) {
      os.writeInt(target.slots[j].job);
      os.writeInt(target.slots[j].count);
      os.writeInt(target.slots[j].hp);
    }

    os.writeInt(hasAction);

    for (int k = 0; k < 5; ++k) {
      os.writeInt(result.slots[k].job);
      os.writeInt(result.slots[k].count);
      os.writeInt(result.slots[k].hp);
    }

    return 0;
  }

  public final void save(DataOutputStream out) throws IOException {
    out.writeInt(side);
    out.writeInt(lane);
    out.writeInt(tileX);
    out.writeInt(tileY);
    out.writeInt(kind);
    out.writeInt(power);
    attacker.write(out);
    target.write(out);
    out.writeInt(hasAction);
    result.write(out);
  }

  public final void load(DataInputStream in, boolean flag)
      throws IOException {
    side = in.readInt();
    lane = in.readInt();
    tileX = in.readInt();
    tileY = in.readInt();
    kind = in.readInt();
    power = in.readInt();
    // flag selects read mode 2 or 1 for the attacker and 2 or 0 for the result; the target always
    // uses 2.
    attacker.read(in, flag ? 2 : 1);
    target.read(in, 2);
    hasAction = in.readInt();
    result.read(in, flag ? 2 : 0);
  }

  public final void write(DataOutputStream dataoutputstream)
      throws IOException {
    writeAll(dataoutputstream);
  }

  public final int read(MenuScreen2 menuscreen2) {
    return readFrom(menuscreen2);
  }

  /**
   * Bit 1 selects, in execute, the tile encoding that keeps the low two bits and packs the unit
   * count above them.
   */
  public byte mode;
}
