package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

// One excerpt of a larger class: unit state, the event queue, scene effects,
// sprite caching and drawing of the battle panel. Members used here but not
// declared here belong to the other excerpts of this class or to Camera.
public final class Engine extends Camera {
  public static int[] countBuffer;

  private static int[][] cellIcons;

  private static int[][] cellMeta;

  public static int frameTime;

  public static MapUnit player;

  public static Font[] sprites2;

  private static short[] iconCodesA;

  private static short[] iconCodesB;

  public static byte activeSlot3;

  public static byte queueTail;

  private static int[][] cursorGridA;

  private static int[][] cursorGridB;

  private static int[][] cursorGridC;

  private static int[][] cursorGridD;

  public static CanvasPainter canvas;

  public static int[][] soundTable;

  public static Font[][] cachedSprites;

  public static int[][] cacheFlags;

  public static int[][] itemPrices;

  public static int[][] itemLevels;

  public static int[][] slotTable;

  public static int[][] tileInfo;

  public static short[] pathBuffer3;

  public static int cursorRow;

  public static int cursorCol;

  public static int[] blockSizes;

  public static short[][] queueEntries;

  private static int[] cellFlags;

  public static int[][][] sceneInputs;

  public static int[][] sceneOutputs;

  public static int[][] sceneStatIndices;

  public static short[] altSortKeys;

  public static int gameMode;

  public static int currentLevel;

  public static int skipCount;

  public static int moveTimer;

  public static int actionTimer;

  public static int currentStateId;

  public static int currentState2;

  public static int cursorY4;

  public static short[] pathBuffer2;

  public static int[] levelCosts;

  public static int pendingCount;

  public static byte[] bytesA;

  public static int activeIndex;

  public static boolean deferredEffect;

  public static boolean dialogDone;

  public static int countD;

  public static boolean aborting;

  public static int[] colorPalette;

  public static short[] slotCounts2;

  private static int[][] actionRules;

  private static short[][] pageIndex;

  public static int[][] actionTable;

  private static int[][] cellInfo;

  private static byte[][] cellTypes2;

  public static short[][] shortTable;

  private static int[][] cellLayoutA;

  private static int[][] cellLayoutB;

  private static int[][] gridA;

  private static int[] effectCounts;

  private static byte[] flagBytes;

  private static byte[][] categoryTable;

  private static int[][] extraTable;

  public static byte[] dataBytes;

  public static int activeUnit;

  public static int cachedRow;

  public static boolean dirty;

  public static boolean backgroundDirty;

  public static int[][] scriptTable;

  private static int getCellLayoutA(int row, int col) {
    return cellLayoutA[row][col];
  }

  private static int getCellLayoutB(int row, int col) {
    return cellLayoutB[row][col];
  }

  private static boolean checkActionRule(int row, int col) {
    boolean result = true;
    // Each column of a rule row takes five ints starting at offset 2: kind, comparison operand,
    // then up to three arguments whose meaning depends on the kind.
    int kind = actionRules[row][col * 5 + 2];
    int value = actionRules[row][col * 5 + 2 + 1];
    if (kind == 4 || kind == 5) {
      boolean met = evaluateCondition(actionRules[row][col * 5 + 2 + 2]);
      // Kind 4 passes only when the condition holds and kind 5 only when it does not. Kind 2
      // always passes, and any kind not handled here fails.
      if ((kind != 4 || !met) && (kind != 5 || met)) {
        result = false;
      }
    } else if (kind == 0) {
      int flagIndex = actionRules[row][col * 5 + 2 + 2];
      int flagValue = actionRules[row][col * 5 + 2 + 3];
      result = compareOp(value, flagBytes[flagIndex], flagValue);
    } else if (kind == 1) {
      int tableIndex = actionRules[row][col * 5 + 2 + 2];
      int bound = actionRules[row][col * 5 + 2 + 4];
      result = compareOp(value, categoryTable[tableIndex][0], bound);
    } else if (kind == 3) {
      int bound = actionRules[row][col * 5 + 2 + 2];
      result = compareOp(value, currentLevel, bound);
    } else if (kind != 2) {
      result = false;
    }
    return result;
  }

  private static void markUnitReady(int index, int unused) {
    // Marks the unit with state 1; the second argument is ignored.
    flagBytes[index] = 1;
  }

  private static void setUnitStateData(int index, int value) {
    categoryTable[index][0] = (byte)value;
  }

  private static int getUnitStateData(int index, int offset) {
    return categoryTable[index][offset + 1];
  }

  public static void selectUnit(int unit) {
    // Without aborting, only units whose byte is 0 or 1 can be selected; while aborting, a byte of
    // 2 is also accepted. The unit that is already active is never reselected.
    if (!(aborting || bytesA[unit] < 2) ||
      activeIndex == unit ||
      (bytesA[unit] > 2 || activeIndex == unit))
      return;
    activeIndex = unit;
    if (!aborting)
      bytesA[unit] = 1;
    if (hasTarget()) {
      dialogDone = true;
    } else {
      if (player.mode == 1) {
        MapUnit.refreshUnits(2);
        deferredEffect = true;
      }
      enqueueEvent(scriptTable[unit][countD], 0);
    }
  }

  private static void playUnitAnimation(int unit, int kind) {
    int menuSound = 32;
    // Only unit indices 0..73 exist. Kinds 0 and 1 use sound 32, kind 2 uses 37, and other kinds
    // play nothing.
    if (unit < 0 || unit >= 74)
      return;
    int spriteId = gridA[unit][1];
    int animId;
    switch (kind) {
      case 0:
        animId = 30;
        break;
      case 1:
        animId = 31;
        break;
      case 2:
        if (flagBytes[unit] == 3) {
          animId = 32;
          menuSound = 37;
        } else {
          animId = 33;
          menuSound = 37;
        }
        break;
      default:
        menuSound = -1;
        animId = -1;
    }
    // A unit without a sprite still plays its sound but records no entry.
    if (spriteId != -1) {
      int state = Engine.currentStateId;
      pushState(state);
      byte flag = flagBytes[unit];
      recordEntry((int)state, (int)spriteId, (int)animId, flag == 3 ? 6 : 7, (int)unit);
      if (flag == 2)
        queueAction(1);
      flushDraw();
      enqueueEvent((int)state, 0);
    }
    if (menuSound != -1)
      playMenuSound((int)menuSound);
  }

  public static void updateUnitStates(int code, int value) {
    for (int i = 0; i < 74; i++) {
      if (flagBytes[i] != 2 || categoryTable[i][0] != 1)
        continue;
      int spriteIndex = Actor.getTriggerIndex(i);
      if (spriteIndex == -1 || Actor.getField(spriteIndex, 0) != code)
        continue;
      int count = Actor.getConditionCount(i);
      int[] entry = Actor.getConditionIds(i);
      int kind = Actor.getField(entry[0], 0);
      int result;
      if (kind == 1035) {
        result = consumeItem(i, value, convertFixed(entry, count), count);
      } else if (kind == 1036) {
        result = consumeItem(i, value, convertFixed(entry, count), count);
      } else if (kind == 1037) {
        int field = Actor.getField(entry[0], 10);
        // A field of -1 matches any value. The remaining count sits in categoryTable[i][1] and
        // completes once it reaches zero or below.
        if (field == value || field == -1) {
          int left = getUnitStateData(i, 0) - 1;
          setPathFlag(i, 0, left);
          if (left <= 0) {
            result = 2;
          } else {
            result = 1;
          }
        } else {
          result = 1;
        }
      } else if (kind == 1043) {
        int field = Actor.getField(entry[0], 11);
        if (field == value || field == -1) {
          int left = getUnitStateData(i, 0) - 1;
          setPathFlag(i, 0, left);
          if (left <= 0) {
            result = 2;
          } else {
            result = 1;
            showPopup(6209, left, 0, 0, Engine.player.posX, Engine.player.coords[1] - 40);
          }
          // Runs on every matching hit, whether or not the counter finished.
          queueAction(0);
        } else {
          result = 1;
        }
      } else if (kind == 1038) {
        int field1 = Actor.getField(entry[0], 10);
        int field2 = Actor.getField(entry[0], 11);
        if (value == field1 && dataBytes[i] == field2) {
          resolvePendingEvent(i, value);
          result = 2;
        } else {
          result = 1;
        }
      } else if (kind == 1039) {
        result = 1;
      } else {
        result = -1;
      }
      // Storing 2 here makes categoryTable[i][0] differ from 1, so a finished unit is skipped by
      // the filter above on every later call.
      if (result != -1)
        setUnitStateData(i, result);
      if (result == 2 || result == 3) {
        int target;
        int mode;
        if (result == 2) {
          target = Actor.getProperty(i, 6);
          mode = 0;
        } else if (result == 3) {
          target = Actor.getProperty(i, 7);
          mode = 1;
        } else {
          target = -1;
          mode = -1;
        }
        // A positive target defers completion to the slot holding that type, or registers the unit
        // as pending when no slot has it yet. Without a target the action completes at once.
        if (target > 0) {
          int slot = indexOfType(target);
          if (slot >= 0)
            releaseSlot(slot, false);
          else
            Actor.registerPending(i);
        } else {
          completeUnitAction(i, mode);
        }
      }
    }
  }

  /**
   * Removes only the first entry matching both unit and value.
   */
  private static boolean resolvePendingEvent(int unit, int value) {
    boolean found = false;
    for (int i = 0; i < pendingCount; i++) {
      if (extraTable[i][0] == unit && extraTable[i][1] == value) {
        removeEntry((int)i);
        found = true;
        break;
      }
    }
    return found;
  }

  private static void completeUnitAction(int unit, int mode) {
    if (unit < 0 || unit >= 74 || flagBytes[unit] != 2 || !Actor.isActive(unit))
      return;
    int effectIndex = -1;
    if (mode == 0)
      effectIndex = gridA[unit][4];
    int flags = Actor.getProperty(unit, 8);
    if (mode == 0) {
      // State 3 marks success and drops the active path if this unit owned it; any other mode
      // leaves the unit in state 4.
      flagBytes[unit] = 3;
      if (activeUnit == unit) {
        activeUnit = -1;
        pathBuffer3 = null;
      }
    } else {
      flagBytes[unit] = 4;
    }
    // A positive flag chains to another unit, which gets animation kind 1 below instead of this
    // unit's completion animation.
    if (flags <= 0)
      playUnitAnimation(unit, 2);
    if (effectIndex >= 0) {
      int count = effectCounts[effectIndex];
      for (int step = 0; step < count; step++) {
        int op = getStatsValue(effectIndex, step, 1);
        int kind = getStatsValue(effectIndex, step, 0);
        if (kind == 0) {
          int itemId = getStatsValue((int)effectIndex, (int)step, (int)2);
          MapUnit.addGold((int)itemId);
          freeItemSlot((int)itemId);
        } else if (kind == 1) {
          int itemId = getStatsValue((int)effectIndex, (int)step, (int)2);
          applyShortEntry(shortTable, 2, 26, itemId);
          short first = pathBuffer2[0];
          int index = Engine.tileInfo[first][0];
          applyIntEntry(cursorGridB, 0, index);
        } else if (kind == 2) {
          int statIndex = getStatsValue((int)effectIndex, (int)step, (int)2);
          int amount = getStatsValue(effectIndex, step, 3);
          MapUnit p = player;
          int value = p.stats[statIndex] + amount;
          // Stat 25 changes only when canAfford() allows it; every other stat is applied
          // unconditionally.
          if (statIndex != 25 || p.canAfford()) {
            p.stats[statIndex] = value;
            p.updateStats();
            needsRedraw2 = true;
          }
          freeItemSlot(amount >> 8);
        } else if (kind == 3) {
          MapUnit p = player;
          if (p.canAfford()) {
            int value = p.stats[26] + p.stats[25];
            p.stats[25] = value;
          }
        } else if (kind == 5) {
          int itemId = getStatsValue((int)effectIndex, (int)step, (int)2);
          // The id is added as a whole 8.8 unit, so an id of 3 adds 768.
          int value = player.stats[25] + (itemId << 8);
          player.stats[25] = value;
          player.checkLevelUp();
          freeItemSlot((int)itemId);
        } else if (kind == 6) {
          int itemId = getStatsValue((int)effectIndex, (int)step, (int)2);
          MapUnit.addGold((int)itemId);
          freeItemSlot((int)itemId);
          int amount = getStatsValue(effectIndex, step, 3);
          int value = player.stats[25] + (amount << 8);
          player.stats[25] = value;
          player.checkLevelUp();
          freeItemSlot((int)amount);
        }
        // Every effect step records its own entry and queues an event, even when its kind is not
        // handled above.
        int state = Engine.currentStateId;
        pushState(state);
        recordEntry((int)state, (int)op, (int)7305, (int)8, (int)unit);
        flushDraw();
        enqueueEvent((int)state, 0);
      }
    }
    if (flags > 0) {
      int next = Actor.getAttribute(flags, 3);
      refreshSlot((int)next, false);
      playUnitAnimation((int)next, (int)1);
    }
  }

  private static int nextOffset(int offset, int length) {
    int next = offset + 4;
    // Steps through length records of 4 bytes and wraps to 0, so length 3 yields 0, 4, 8, 0.
    return next >= (length << 2) ? 0 : next;
  }

  private static void openStageScreen(int index, int value) {
    beginScreen();
    setHudPosition(9, 17);
    setHudPosition(7, 1);
    setHudPosition(8, 6);
    int size = blockSizes[index];
    countBuffer[0] = size;
    showMessageById(value);
    endScreen();
  }

  private static int getUnitStat(int index, int unused) {
    return queueEntries[index][0];
  }

  private static void applySceneEffects(int index, int scene) {
    int length = sceneInputs[scene].length;
    MapUnit p = player;
    int length1 = sceneOutputs[scene].length;
    int[] values = new int[length1];
    int mask = 0;
    for (int i = 0; i < length; i++) {
      int[] row = sceneInputs[scene][i];
      if (row[1] == 7) {
        int bit = 0;
        if (altSortKeys != null) {
          int itemRef = row[3];
          int limit = row[4];
          if (isSlotEmpty(itemRef)) {
            bit = 4;
          } else {
            int itemIndex = getItemFromSlot(itemRef);
            int slotLevel = tileInfo[itemIndex][4];
            // A limit of -1 accepts any slot level.
            if (limit != -1 && limit != slotLevel)
              bit = 4;
          }
        }
        // Type-7 rows gate the rows that follow: a failed slot check sets bit 4, and while the
        // mask is nonzero evaluation is skipped. With altSortKeys null the bit stays 0 and nothing
        // is skipped.
        if (mask == 0) {
          mask |= bit;
        } else {
          mask &= (bit ^ 0xFFFFFFFF);
        }
      }
      if (mask == 0) {
        int column = -1;
        for (int j = 0; j < length1; j++)
          column = (row[0] == sceneOutputs[scene][j]) ? j : column;
        if (column != -1)
          values[column] = evaluateStat(p, row[1], index, row[3], row[4], row[5]);
      }
    }
    int length2 = sceneStatIndices[scene].length;
    for (int i = 0; i < length2; i++) {
      int target = sceneStatIndices[scene][i];
      if (target >= 0) {
        int current = values[i];
        values[i] = p.stats[target] + current;
      }
    }
    for (int i = 0; i < length1; i++) {
      if (values[i] >> 8 == 0) {
        // Values are 8.8 fixed point. A value below 1.0 is shown as rounded hundredths, so 64
        // gives (6400 + 128) >> 8 = 25; otherwise only the whole part is shown, so 640 gives 2.
        // Negative values always take the whole-part branch.
        int scaled = values[i] * 100 + 128 >> 8;
        countBuffer[i] = scaled;
      } else {
        int whole = values[i] >> 8;
        countBuffer[i] = whole;
      }
    }
    // The palette is forced only in mode 15 and restored right after the message is drawn.
    int savedPalette = sprites2[1].getPalette();
    if (gameMode == 15)
      sprites2[1].currentPalette = 4;
    showMessageById(Engine.actionTable[scene][4]);
    if (gameMode == 15)
      sprites2[1].currentPalette = savedPalette;
  }

  public static void startScene(int scene, int target) {
    applyMode(16);
    dirty = true;
    backgroundDirty = true;
    // cursorCol is -1 when there is no target or the target is absent from the row.
    int targetSlot = (target != -1) ? findUnitSlot((int)scene, (int)target) : -1;
    cursorRow = scene;
    cursorCol = targetSlot;
    enterScene(scene);
  }

  private static int getUnitAttr(int index, int offset) {
    return cellInfo[index][offset];
  }

  public static int getLevelCost(int index) {
    return levelCosts[index];
  }

  private static void drawBattlePanel(int mode, int dir) {
    Engine.canvas.setClipRegion(0, 0, 240, 320);
    Font panel = getSprite(0, 560);
    int top;
    if (dir > 0) {
      top = 52;
    } else {
      top = 51;
    }
    int left, width;
    // Only a positive dir with no odd-mode cached row gets the wide layout; every other case uses
    // the narrow one.
    if ((mode & 0x1) != 0 && cachedRow < 0) {
      left = 155;
      width = 18;
    } else if (dir < 0) {
      left = 155;
      width = 18;
    } else {
      left = 277;
      width = 160;
    }
    clearMatrix(cellIcons);
    clearArray(cellFlags);
    clearIntGrid(cellMeta);
    cellFlags[0] |= 0x1;
    drawIconGrid(cellIcons, 0, 0, 7198, 1, 4, width + 2);
    // A negative dir shows the player's gold; otherwise dir itself is shown.
    int value = (dir < 0) ? MapUnit.getGold() : dir;
    int y = width + 78 - 40;
    setTileType(1, Camera.getString(7198));
    clearOverlay();
    drawStatusBar(y - 78, left, 6, 0, 78, 1, 4, 4);
    panel.paint(Engine.canvas, top, width, left, 0, 0, 0);
    int height = panel.getFrameHeight(top);
    setHudPosition(0, width + height);
    setHudPosition(2, width + height);
    sprites2[colorPalette[7]].setPalette(4);
    drawRoundedFrame(canvas, colorPalette[7],
                     Camera.formatValue(value, gameMode), width + height + 20, colorPalette[1], 1, 40, 0, -1);
  }

  private static int getSkill(int index, int level) {
    return pageIndex[index][level];
  }

  private static int getUnitSlot(int index, int level) {
    return cellTypes2[index][level];
  }

  private static int findUnitSlot(int index, int target) {
    int length = cellTypes2[index].length;
    int i;
    for (i = 0; i < length; i++) {
      if (cellTypes2[index][i] == target)
        return i;
    }
    // -1 means the target is not in the row; otherwise the first match is returned.
    i = -1;
    return i;
  }

  public static boolean equipItem(int slot, int item) {
    boolean result = false;
    if (slot != -1 && item != -1 && !containsId(altSortKeys, slot)) {
      short id = shortTable[slot][0];
      if (meetsRequirements(player, id)) {
        short id2 = shortTable[slot][0];
        int kind = tileInfo[id2][5];
        int itemSlot = getItemFromSlot(2);
        if (itemSlot >= 0 && itemSlot < 251)
          result = true;
        int itemKind = result ? tileInfo[itemSlot][5] : -1;
        // Equipping kind -4 empties slot 3, and equipping into slot 2 or 3 while slot 2 holds kind
        // -4 empties slot 2.
        if (kind == -4) {
          unequipSlot(3);
        } else if (itemKind == -4 && (item == 3 ||
                        item == 2)) {
          unequipSlot(2);
        }
        unequipSlot(item);
        short count = shortTable[slot][5];
        // A stacked entry (count above 1, or -2) is split: one copy with count 1 moves to a free
        // slot and that copy is what gets equipped.
        if (count > 1 || count == -2) {
          copyNine(shortTable[slot], pathBuffer2);
          int free = findFreeSlot(shortTable, 2, pathBuffer2, 18);
          copyNine(shortTable[slot], shortTable[free]);
          shortTable[free][5] = 1;
          releaseSlotData(shortTable, slot, 2);
          slot = free;
        }
        altSortKeys[item] = (short)slot;
        player.applyItem(altSortKeys[item], true);
        player.updateStats();
        result = true;
      }
    }
    return result;
  }

  private static void markSeen(int index, int unused) {
    slotCounts2[index] = 1;
  }

  private static int getSpriteWidth(int index, int value) {
    return computeSpriteMetrics(getSprite(0, index), value, 0, 0)[2];
  }

  private static int getSpriteHeight(int index, int value) {
    return computeSpriteMetrics(getSprite(0, index), value, 0, 0)[3];
  }

  public static void refreshScreen() {
    updateCamera();
  }

  private static void setHudPosition(int index, int value) {
    // Silently does nothing before the palette array exists.
    if (colorPalette != null)
      colorPalette[index] = value;
  }

  private static void setTempValue(int index, int value) {
    // Arguments are reversed relative to setHudPosition: the first is the value, the second the
    // index.
    countBuffer[value] = index;
  }

  private static void enqueueEvent(int value, int delay) {
    int next = nextQueueSlot((int)queueTail);
    // The ring is full when the tail would meet activeSlot3, and the event is then dropped. The
    // state reset below still runs whenever there is no target.
    if (next != activeSlot3) {
      iconCodesA[queueTail] = (short)value;
      iconCodesB[queueTail] = (short)delay;
      queueTail = (byte)next;
    }
    if (!hasTarget())
      resetBattleState(value, delay);
  }

  private static void resetBattleState(int state, int timer) {
    Engine.currentState2 = state;
    // Converts milliseconds to frames at 24 per second, rounded to nearest: 250 ms gives (6000 +
    // 500) / 1000 = 6, and 1000 ms gives 24.
    frameTime = (timer * 24 + 500) / 1000;
    moveTimer = 0;
    cursorY4 = -1;
    actionTimer = 0;
    scrollStep = 0;
    cooldownB2 = 0;
    bounced = false;
    resetTimers();
  }

  private static void resetUnitTimers(int a, int b) {
    applyRecords(cursorGridA, a, b);
    buildList(cursorGridB, a, b);
  }

  private static void resetUnitCounters(int a, int b) {
    applyRecords(cursorGridC, a, b);
    buildList(cursorGridD, a, b);
  }

  public static boolean needsRedraw2 = true;

  public static int scrollStep;

  public static int cooldownB2;

  public static boolean bounced;

  private static void setActionMode(int mode, int value) {
    // Modes 0 and 1 are swapped and any mode other than 2 maps to 0. Frames change only when the
    // id changes, and an unlisted id keeps the previous frame count.
    if (mode != 2) {
      if (mode == 0)
        mode = 1;
      else
        mode = 0;
    }
    if (animationIds[mode] != value) {
      animationIds[mode] = value;
      switch (value) {
        case 12:
          animationFrames[mode] = 15;
          break;
        case 13:
          animationFrames[mode] = 28;
          break;
        case 14:
          animationFrames[mode] = 21;
          break;
        case 15:
          animationFrames[mode] = 22;
          break;
        case 18:
          animationFrames[mode] = 10;
          break;
        case 19:
          animationFrames[mode] = 9;
          break;
        case 20:
          animationFrames[mode] = 27;
          break;
        case 1109:
          animationFrames[mode] = 20;
          break;
        case 7202:
        case 7265:
          animationFrames[mode] = 24;
          break;
        case 7266:
          animationFrames[mode] = 19;
          break;
        case 7315:
          animationFrames[mode] = 23;
          break;
      }
    }
  }

  public static int[] animationIds;

  public static int[] animationFrames;

  private static void playAnimation(int a, int b) {
    setRegs3(a, -1, -1);
  }

  public static boolean soundEnabled;

  static void playMenuSound(int index) {
    if (index < 0 || index >= 51)
      return;
    // With flagD set and flagC clear, index 8 plays as 17 and indices 1..6 as 18..23.
    if (flagD && !flagC) {
      if (index == 8)
        index = 17;
      if (index > 0 && index <= 6)
        index += 17;
    }
    int flags = soundTable[index][3];
    if (flagC &&
      index == 47)
      flags = 0;
    // Entries whose flags end up 0 become the current map index before any playback check.
    if (flags == 0)
      currentMapIndex = index;
    if (soundEnabled) {
      int sound = soundTable[index][0];
      // Without flagD, a sound plays only when flagC is set and its id is 0. An entry with -1 in
      // column 5 never plays.
      if (flagC || sound != 0 ||
        flagD && index >= 17 &&
        index <= 23)
        if (flagD || sound == 0)
          if (soundTable[index][5] != -1)
            Animator.playSound(sound, soundTable[index][1] & 0xFF, flags, soundTable[index][5],
                       soundTable[index][2]);
    }
  }

  public static int currentMapIndex;

  public static boolean flagC;

  public static boolean flagD;

  private static void clearSpriteFlags(int index, int unused) {
    // Clears only bit 0x8 and leaves the other cache flags intact.
    for (int i = 0; i < cachedSprites[index].length; i++)
      cacheFlags[index][i] &= 0xFFFFFFF7;
  }

  /**
   * Flag bits: 0x1 load, 0x10 skip remap and caching, 0x2 always build the cache, 0x4 build it
   * only when every frame in the price mask was remapped. With from >= 0 only the first flagged
   * entry at or after from is handled; with from < 0 all flagged entries are.
   */
  private static void updateSprites(int index, int from) {
    int i = 0;
    scan:
    while (i < cachedSprites[index].length) {
      if (from >= 0)
        i = from;
      do {
        if ((cacheFlags[index][i] & 0x1) != 0) {
          int total2, count;
          if ((cacheFlags[index][i] & 0x1) != 0 &&
            cachedSprites[index][i] == null) {
            cachedSprites[index][i] = loadRecord(i, false, true);
            if ((cacheFlags[index][i] & 0x10) == 0) {
              count = cachedSprites[index][i].playerX;
              Font font = cachedSprites[index][i];
              int total = font.variants == null ? 0 : font.variants.length;
              int mask = itemPrices[index][i];
              int bit = 0;
              total2 = 0;
              while (mask != 0 && bit < count) {
                int levelMask = itemLevels[index][i];
                if ((mask & 0x1) != 0) {
                  // A level mask of -1 remaps the whole frame; otherwise each set bit names one
                  // variant.
                  if (levelMask == -1) {
                    cachedSprites[index][i].remapFrame(bit, 0, -1, -1);
                  } else {
                    int sub = 0;
                    while (levelMask != 0 && sub < total) {
                      if ((levelMask & 0x1) != 0)
                        applyCellBit(cachedSprites[index][i], bit, sub);
                      levelMask >>= 1;
                      sub++;
                    }
                  }
                  total2++;
                }
                mask >>= 1;
                bit++;
              }
            } else {
              // An entry that was already loaded counts as zero frames, so 0x4 cannot trigger a
              // rebuild for it and only 0x2 can.
              count = 0;
              total2 = 0;
            }
          } else {
            count = 0;
            total2 = 0;
          }
          boolean full = (count == total2 && count != 0);
          if ((cacheFlags[index][i] & 0x10) == 0 &&
            ((cacheFlags[index][i] & 0x2) != 0 || (full &&
            (cacheFlags[index][i] & 0x4) != 0)))
            cachedSprites[index][i].buildCache();
          if (from < 0) {
            i++;
            continue scan;
          }
          return;
        }
        i++;
        // Counts unflagged entries passed over.
        skipCount++;
      } while (i < cachedSprites[index].length);
      break;
    }
  }

  public static Font getSprite(int index, int id) {
    Font font = null;
    // Only the low 8 bits of the id select the slot.
    int slot = id & 0xFF;
    if (slot < cachedSprites[index].length && slot >= 0) {
      font = cachedSprites[index][slot];
    } else {
      // An id outside the cache deliberately raises a NullPointerException.
      ((Actor)null).fail();
    }
    return font;
  }

  private static void loadAsset(int value, int kind) {
    try {
      switch (kind) {
        case 0:
          Camera.loadResource("/8", (int)value);
          break;
        case 1:
          Camera.loadResource("/19", (int)value);
          break;
        case 2:
          Camera.loadResource("/21", (int)value);
          break;
        case 3:
          Camera.loadResource("/22", (int)value);
          break;
        case 4:
          Camera.loadResource("/20", (int)value);
          break;
        case 5:
          Camera.loadResource("/18", (int)value);
          break;
        case 10:
          Camera.loadResource("/24", (int)value);
          break;
        case 11:
          Camera.loadResource("/26", (int)value);
          break;
        case 12:
          Camera.loadResource("/23", (int)value);
          break;
        case 15:
          Camera.loadResource("/25", (int)value);
          break;
        case 16:
          Camera.loadResource("/27", (int)value);
          break;
        default:
          Camera.loadResource("/8", (int)value);
          break;
      }
    } catch (Exception ignored) {}
  }

  private static int getSlotValue(int row, int col) {
    return slotTable[row][col];
  }
}
