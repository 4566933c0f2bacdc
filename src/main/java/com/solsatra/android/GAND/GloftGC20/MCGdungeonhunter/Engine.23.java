package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

public final class Engine extends Sprite {
  public static int activeSlot;
  public static int itemCount2;
  public static int drawFrame;
  public static MapUnit player;
  public static short[] objectIndex;
  public static short[] objectData;
  public static int[] bounds;
  public static short[][] cellShorts;
  public static int[][] cellIndex;
  public static int[] groupCounts;
  public static int[] pathSlots;
  public static short[] pathBuffer3;
  public static int[] portraitIds;
  public static int cursorRow;
  public static int cursorCol;
  public static MapUnit battleItem;
  public static int[] blockStarts;
  public static int[][] cellTable3;
  private static byte[][] cellTypes2;
  private static int[][] cellInfo;
  public static short[][] shortTable;
  public static short[] altSortKeys;
  public static short[] boardCopy;
  public static int cameraX2;
  public static int cameraY2;
  public static int flagMask;
  private static int[] boundsCopy;
  private static int[] itemCounts2;
  public static int activeSlot2;
  public static int activeUnit;
  public static int focusIndex;
  public static int focusSecondary;
  public static MapUnit activeFrame;
  public static boolean frameReady;
  public static int frameRate;
  public static long flags2;
  public static int commandA;
  public static int cachedRow;
  public static int commandC;
  public static int commandD;
  public static boolean confirmPending;
  public static int lastChoice;
  public static int lastPick;
  public static int currentTableId;
  private static short[][] currentTable;
  public static int activeSlotIndex;
  public static int actionPoints;
  public static int cursorTop;
  public static boolean actionPending2;
  public static int idA;
  public static int idB;
  // 9x9 grid of cell values, read row by row
  private static final int[] deckValues;
  public static int[] extraPoints;
  public static int extraCount;
  public static boolean battleWon;
  public static int countA;
  public static int countB;
  public static boolean flagA;
  public static boolean dirty;
  public static int actionMode;


  private static void spendActionPoints(int paramInt)
  {
    int cost = paramInt;
    if (actionPoints - cost >= 0) {
      actionPoints -= cost;
      playMenuSound(30);
    } else if (cost > 1) {
      clearPending2();
      if (frameReady) {
        flagA = true;
        startCommand(7496, 7274, 7275);
      }
      actionMode = 0;
      closeBoard();
      playMenuSound(27);
    }
    // actionPoints can be -1 after a lost battle, so the cursor is clamped only to a non-negative
    // count.
    if ((actionPoints < cursorTop) && (actionPoints >= 0)) {
      cursorTop = actionPoints;
    }
    actionPending2 = false;
    dirty = true;
  }


  private static int findEntryByType(int paramInt)
  {
    int group = battleItem.stats[128];
    if (group != -1) {
      for (int i = 0; i < groupCounts[group]; i++) {
        int j = cellIndex[group][i];
        if (cellTable3[j][5] == paramInt) {
          return j;
        }
      }
    }
    return -1;
  }


  /**
   * Returns the slot of the paramInt-th (0-based) entry in slots 0 to 4 whose lock mask has bit 0
   * set. When there are too few, it returns 0, which looks the same as a real match in slot 0.
   */
  private static int findNthUnlocked(int paramInt)
  {
    int row = activeSlot;

    int slot;
    for (slot = 0; slot <= 4; slot++) {
      int lockMask = getCellValue(row, slot, 4);
      if ((lockMask & 0x1) != 0) {
        if (paramInt != 0) {
          paramInt--;
        } else {
          return slot;
        }
      }
    }
    slot = 0;
    return slot;
  }


  /**
   * The grid holds ids as negative values, and the first match wins. Index 40 gives column 4 here
   * and row 4 in findGridRow. An absent id gives -1.
   */
  private static int findGridColumn(int paramInt)
  {
    for (int i = 0; i < 81; i++) {
      if (deckValues[i] == -paramInt) {
        return i % 9;
      }
    }
    return -1;
  }


  private static int findGridRow(int paramInt)
  {
    for (int i = 0; i < 81; i++) {
      if (deckValues[i] == -paramInt) {
        return i / 9;
      }
    }
    return -1;
  }


  private static void applyMode(int paramInt)
  {

    // Only mode 1 copies stat 23 from the battle item to the active frame.
    if ((paramInt != 2) && (paramInt == 1) && (activeFrame != null) && (battleItem != null)) {
      MapUnit localMapUnit = activeFrame;
      int stat = battleItem.stats[23];
      localMapUnit.stats[23] = stat;


      if (activeFrame.hasTrigger()) {
        activeFrame.setRouteTarget(activeFrame.stats[24]);
      }
    }

    currentTableId = -1;
    currentTable = null;
    enterState(getCellType());
  }


  private static void enterState(int paramInt)
  {
    int j = cursorRow;
    for (int k = 0; k < cellTypes2[j].length; k++) {
      int m = cellTypes2[j][k];
      // The selected column reads cellInfo entry 2 and the other columns read entry 0.
      int n = cursorCol == k ? 2 : 0;
      int i1 = cellInfo[m][n];
      int i2 = getUnitTrait(i1, 1);
      int i3 = getUnitTrait(i1, 0);
      setSpriteWidthPair(i2, i3);
    }
    switch (paramInt) {
      case 0:
        currentTableId = 0;
        currentTable = cellShorts;
        drawFrame = 281;

        loadState(drawFrame);


        // The sort keys are copied before refreshBoard, so the board is rebuilt from the current
        // keys.
        System.arraycopy(altSortKeys, 0, boardCopy, 0, boardCopy.length);
        refreshBoard();
        activeSlotIndex = commandC - commandD;
        frameRate = 4;

        // A key of -1 means an empty entry, so the cursor goes to index 0 and findWorldIndex is
        // not called.
        drawCursor(0, altSortKeys[commandC] != -1 ? findWorldIndex(altSortKeys[commandC], 0, currentTable, currentTableId, false) : 0, commandC);

        actionMode = 0;

        break;


      case 1:
        drawFrame = 0;
        focusIndex = -1;
        focusSecondary = -1;
        break;
      case 2:
        drawFrame = 0;
        idA = 0;
        idB = -1;
        itemCount2 = countBits(activeSlot);

        if (actionMode == 0) {
          j = findActiveSlot(activeSlot);
          int i = idB != -1 ? idB : 0;
          // look at no more than five entries from the start
          int limit = Math.min(5, itemCount2 - i) + i;
          for (; i < limit; i++) {
            if (findNthUnlocked(i) == j) {
              idA = i;
              break;
            }
          }
        }

        break;


      case 3:
        currentTableId = 2;
        currentTable = shortTable;
        drawFrame = 17;

        loadState(drawFrame);


        System.arraycopy(altSortKeys, 0, boardCopy, 0, boardCopy.length);
        flags2 = 0L;
        cachedRow = -2;
        lastChoice = -2;
        lastPick = -1;
        refreshBoard();
        actionMode = 0;
        setRegs3(15, 14, -1);
        dirty = true;

        break;


      case 4:
        if (hasFreeSlot()) {
          int x1 = bounds[0];
          int y1 = bounds[1];
          int w1 = bounds[2];
          int h1 = bounds[3];
          boundsCopy[0] = x1;
          boundsCopy[1] = y1;
          boundsCopy[2] = w1;
          boundsCopy[3] = h1;
          // Centre of the bounds, for example x 10 and width 20 give 20.
          cameraX2 = (x1 + (w1 >> 1));
          cameraY2 = ((h1 >> 1) + y1);
          flagMask = 0;
          flagMask = 3;
          // The last object entry is never scanned. pathSlots is sized to the scan so it can hold
          // every match.
          int len = objectIndex.length - 1;
          pathSlots = new int[len];
          int count = 0;
          // collect the objects whose type is 11
          for (int it1 = 0; it1 < len; it1++) {
            int n = objectIndex[it1];
            short s2 = objectData[n];
            getSpriteType(it1);

            if (s2 == 11) {
              pathSlots[count++] = it1;
            }
          }
          extraPoints = new int[90];
          extraCount = 0;

          // With no active unit there is no path to build, so only the item lists are rebuilt.
          if (activeUnit == -1) {
            buildItemLists();
            break;
          }

          pathBuffer3 = null;

          buildPath();

        }

        break;


      case 6:
        buildItemLists();

        break;


      case 7:
        currentTableId = 2;
        currentTable = shortTable;
        drawFrame = 277;

        loadState(drawFrame);


        System.arraycopy(altSortKeys, 0, boardCopy, 0, boardCopy.length);


        refreshBoard();
        commandC = 0;
        activeSlotIndex = commandC - commandD;
        frameRate = 4;

        drawCursor(0, altSortKeys[commandC] != -1 ? findWorldIndex(altSortKeys[commandC], 0, currentTable, currentTableId, false) : 0, commandC);

        actionMode = 0;

        break;


      case 8:
        if (battleWon) {
          countB = (countA = 0);
          int enemies = player.stats[179];
          // count the bits set in the mask
          for (int b = 0; enemies >> b != 0; b++)
            if ((enemies & 1 << b) != 0) {
              countB++;
            }
          portraitIds = new int[countB << 1];
          // Each pass fills one pair, and e / 2 is the index handed to resetGoldState.
          for (int e = 0; e / 2 < countB; e += 2) {
            portraitIds[e] = MapUnit.statAt(player.resetGoldState(e / 2), 9);
            portraitIds[(e + 1)] = MapUnit.statAt(player.resetGoldState(e / 2), 10);
          }
          drawPanel(29, 4, 6, 27);
        }
        else {
          drawFrame = 0;
          actionPoints = -1;
          closeBoard();
        }

        break;
      default:
        return;
    }
  }


  private static void resetState(int paramInt)
  {
    // Cases 0, 3 and 7 clear the same three selection values before the board is rebuilt.
    switch (paramInt) {
      case 0:
        cachedRow = -2;
        lastChoice = -2;
        lastPick = -1;
        refreshBoard();
        break;
      case 3:
        cachedRow = -2;
        lastChoice = -2;
        lastPick = -1;
        refreshBoard();
        confirmPending = false;
        commandA = -1;
        setActionMode(2, commandA);
        break;

      case 6:
        blockStarts = null;
        break;
      case 7:
        cachedRow = -2;
        lastChoice = -2;
        lastPick = -1;
        refreshBoard();
    }
  }

  /**
   * Claims the first of 32 slots whose count is zero. Returns false if a slot is already active or
   * if all slots are in use.
   */
  public static boolean allocSlot()
  {
    if (activeSlot2 == -1) {
      int i;
      for (i = 0; i < 32; i++) {
        if (itemCounts2[i] == 0) {
          break;
        }
      }
      if (i == 32) {
        i = -1;
      }
      activeSlot2 = i;
      return activeSlot2 != -1;
    }
    return false;
  }
}
