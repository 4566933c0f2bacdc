package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.compat.media.Player2;
import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import java.lang.reflect.Array;

public final class GameEngine extends GameCanvas
        implements android.support.v4.content.d, Runnable
{
  private static int cardCount;
  private static int[] deck;
  private static int[] screenStateD;
  private static int cardKinds;
  private static int altSlot;
  private static int levelBonus;
  private static int[] frameTableB;
  private static int[][] frameGridA;
  private static int scoreTotal;
  private static int[] backgroundPattern;
  private static int[][] dataTableB;
  private static int[] leftOffsets;
  private static int[] answerHistory;
  private static int maxPairIndex;
  private static int historyIndex;
  private static int animFrameCount;
  private static int[][] animPaths;
  public static String[] labels;
  public static int[] pixelBuffer2;
  public static SpriteSheetRenderer[] sprites;
  public static long startTimeMillis;
  private static int textColor;
  private static Player2[] effectSprites;
  public static int level2;
  public static int phase;
  public static int moveDirection;
  public static int columns;
  public static int layoutType;
  public static int hiddenSlot;
  public static int nextScoreIndex;
  public static int cursorRow3;
  public static int spriteBase;
  public static int gameMode3;
  public static int subMode;
  public static int actionCount;
  public static boolean boardReady;
  public static int lineHeight;
  public static int[] cardResults;
  public static int currentState;
  public static int screenMode;
  public static int frameIndex2;
  public static int[] cardTimers;
  public static int nextState;
  public static int commandArg;
  public static int[] rowMarks;
  private static int menuIndex;
  private static int categoryIndex;
  private static int cellSize3;
  private static int activeCount;
  public static long animTime;
  static long timeLimit;
  public static SpritePool board;
  public static SpritePool buttonSet;
  public static long idleTime;
  private static int[] resultSlots;
  private static boolean drawEnabled;
  private static int currentIndex;
  private static int[] hintCards;
  private static int correctIndex;
  private static int currentStep;
  private static boolean highlightFlag;
  private static int frameDuration;
  private static int[][] bonusData;
  private static int[] cardValues;
  private static int matchCount;
  private static int[] cardSlots;
  private static int[] cardFaces;
  private static int[] targetOrder;
  private static int matchGoal;
  public static int[][] enemyTable;
  private static long levelStartTime;
  private static int lastRoll;
  private static int cursorIndex2;
  private static int counter15;
  private static BitmapWrapper boardImageData;
  private static int orbX;
  private static int orbY;
  private static int missedSlot;
  private static boolean flipped;
  private static int extraOffset;
  private static int extraCount;
  public static int[][] boardLayouts;
  public static int[][] markGrid;
  private static int[] columnMarks;
  static CanvasPainter canvas = null;
  private static int difficulty;
  private static int[][] emptyIntGrid;
  private static int[] emptyIntListB;
  private static int[][] emptyIntGridB;
  private static int[][] cellTable;
  private static int[][] menuCItems;
  private static int[] emptyIntListD;
  private static boolean shapesDirty;
  public static int selectedIndex;
  private static int boardWidth3;
  private static int boardHeight2;
  private static int answerCard;
  private static int timerValue;
  private static int bgFlag;
  private static int[] pixelBuffer;
  private static int[] actionTable;
  private static int[] frameIds;
  private static long[] channelTimes;
  private static final short[][] codeTable2;
  private static boolean collecting;
  private static byte[] saveData;

  private static void resetLevel() {
    board.releaseAll();
    levelStartTime = 0L;
    timeLimit = enemyTable[level2][3];
    counter15 = 0;

    // Pick a new random index that differs from the previous one
    while ((lastRoll = FixedMath.randomBetween(0, enemyTable[level2][0] - 1)) == cursorIndex2) {
    }

    phase = 2;
  }

  private static void stopSoundThread(int index) {
    // A null table, null entry or any exception from the player all end quietly.
    if (effectSprites != null) {
      Player2 p = effectSprites[index];
      if (p != null) {
        try {
          if (p.getState() == 400) {
            p.stop();
          }
          Thread.yield();
          return;
        } catch (Exception ignored) {
          return;
        }
      }
    }
  }

  private static boolean isCooldownOver(int a) {
    // A zero or negative time counts as over.
    return channelTimes[a] <= 0L;
  }

  private static void initTable() {
    loadRecentScores();
    loadConfig(emptyIntGrid, emptyIntListB);
    resetLayout();
    boardReady = true;
    emptyIntGrid[1][2] = isFirstRun() ? 0 : 1;
    emptyIntGridB[0][2] = isFirstRun() ? 0 : 1;
    pressKey(4);
    menuIndex = 0;
    emptyIntListB[9] = 0;

  }

  private static void setSelectionFromInt(int arg) {
    nextState = 1;
    commandArg = arg;
  }

  private static void setHoverTarget(int arg) {
    nextState = 4;
    commandArg = arg;
  }

  private static void dealTableau() {
    cellTable[0][4] = cellTable[1][6] = cellTable[1][6] = cellTable[2][0] = cellTable[2][2] =
      cellTable[2][6] = cellTable[4][0] = cellTable[4][4] = cellTable[4][6] =
      mapSpriteId(difficulty);

    cellTable[0][0] = cellTable[1][8] = cellTable[2][8] = cellTable[4][8] =
      mapSoundId(difficulty);

    cellTable[0][2] = cellTable[0][6] = cellTable[0][8] = cellTable[1][0] = cellTable[1][2] =
      cellTable[1][4] = cellTable[2][4] = cellTable[3][0] = cellTable[3][2] = cellTable[3][4] =
      cellTable[3][6] = cellTable[3][8] = cellTable[4][2] = toKeyCode(difficulty);

    int i = 0;
    while (i < menuCItems.length) {
      menuCItems[i][8] = actionCount;
      menuCItems[i][10] = cellTable[actionCount][(i << 1)];
      menuCItems[i][11] = cellTable[actionCount][(i << 1) + 1];
      menuCItems[i][14] = cellTable[actionCount][(i << 1)];
      menuCItems[i][15] = cellTable[actionCount][(i << 1) + 1] + 1;
      i++;
    }
    loadConfig(menuCItems, emptyIntListD);
    resetLayout();
    categoryIndex = 0;
    emptyIntListD[9] = 0;
    // Uses five flags per actionCount, starting at actionCount * 5.
    for (int j = 0; j < 5; j++) {
      menuCItems[j][2] = isFlagSet2((actionCount * 5) + j) ? 1 : 0;
    }
  }

  private static void startSequence(int newState) {
    // Replaces the current frame of the state stack. pushSequence adds a new frame instead.
    currentState = newState;
    actionTable[frameIndex2] = currentState;
    frameIds[frameIndex2] = 0;
    onStateEnter();
    startTimeMillis = System.currentTimeMillis();
  }

  private static void handleKeys() {
    if (!updateKeyRepeat(512)) {
      // skip
    } else {
      // Adding currentIndex before the modulo keeps the result non-negative, so step 0 of 4 wraps
      // to 3. currentIndex must be above 0.
      currentStep = ((currentStep + currentIndex) - 1) % currentIndex;
      playSound(19);
    }
    if (!updateKeyRepeat(2048)) {
      // skip
    } else {
      currentStep = (currentStep + 1) % currentIndex;
      playSound(19);
    }
    if (!isKeyJustPressed(1040)) {
      // skip
    } else {
      if (correctIndex == currentStep) {
        moveDirection = 1;
      } else {
        moveDirection = -1;
      }
      if (moveDirection != 0) {
        setScrollOffset(11);
      }
      playSound(24);
    }
  }

  private static void pushSequence(int stateToPush) {
    currentState = stateToPush;
    // Depth is bounded by the length of actionTable and frameIds.
    frameIndex2++;
    actionTable[frameIndex2] = currentState;
    frameIds[frameIndex2] = 0;
    onStateEnter();
    startTimeMillis = System.currentTimeMillis();
  }

  private static void paintGame() {
    sprites[99].setFrame(1);
    drawSprite(99, 0, 120, 160);
    if (drawEnabled && screenMode != 12) {
      if (phase == 1) {
        canvas.setClipRegion(orbX - (boardWidth3 / 2), orbY - (boardWidth3 / 2), boardWidth3, boardWidth3);
        sprites[99].setFrame(0);
        drawSprite(99, 0, 120, 160);
        for (int i = 0; i < 3; i++) {
          for (int j = 0; j < board.actors.size(); j++) {
            ActorSprite tile = (ActorSprite) board.actors.elementAt(j);
            if (tile.level == i) {
              tile.paint();
            }
          }
        }
        CanvasPainter c = canvas;
        int centerX = orbX;
        int centerY = orbY;
        sprites[99].setFrame(1);
        // The frame is shifted so the screen patch at (centerX - r, centerY - r) lands at the
        // bitmap origin, where r is boardHeight2.
        sprites[99].drawFrame(boardImageData.getCanvas(), 0, 120 - (centerX - boardHeight2), 160 - (centerY - boardHeight2), 0);
        boardImageData.readPixels(pixelBuffer2, 0, boardWidth3, 0, 0, boardWidth3, boardWidth3);
        // Clear the pixels inside the circle so the board shows through
        int minDist = boardHeight2 * boardHeight2;
        // The loops assume each row is 2*boardHeight2 pixels wide, the same stride readPixels used
        // (boardWidth3), so boardWidth3 must equal boardHeight2 << 1. Pixels strictly inside
        // radius boardHeight2 are set to 0 so drawRgb with alpha leaves a round hole. For example,
        // with boardHeight2 = 30 the block is 60x60, and row 10, column 20 sits at offset 620 with
        // dist 400 + 100 = 500 < 900, so it is cleared.
        for (int i = 0; i < (boardHeight2 << 1); i++) {
          int offset = ((boardHeight2) * i) << 1;
          for (int j = 0; j < (boardHeight2 << 1); j++) {
            int dist = ((i - boardHeight2) * (i - boardHeight2)) + ((j - boardHeight2) * (j - boardHeight2));
            if (dist < minDist) pixelBuffer2[offset + j] = 0;
          }
        }
        c.drawRgb(pixelBuffer2, 0, boardHeight2 << 1, centerX - boardHeight2, centerY - boardHeight2, boardHeight2 << 1, boardHeight2 << 1, true);
        startReturnHome();
      }
      drawLabel(labels[515], 210);
      if (screenMode == 11) {
        highlightFlag = true;
      }
      drawCardRow(101, hintCards, correctIndex, currentStep, 50, frameDuration, 102, 25);
      highlightFlag = false;
    }
    refreshHud();
    drawTitle();
    drawTimer();
  }

  private static void finishSequence(int newState) {
    // Unwinds to frame 0, then replaces it with newState.
    while (frameIndex2 >= 0) {
      updateState();
      if (frameIndex2 == 0) {
        break;
      }
      popCallStack();
    }
    startSequence(newState);
  }

  // Binary search over codeTable2 sorted by column 1, returning column 0
  private static int lookupCode(int arg) {
    int code = 0;
    int lo = 0;
    // This assumes exactly 132 rows sorted ascending by column 1. A miss returns 0, which cannot
    // be told apart from a stored code of 0.
    int hi = 131;
    while (lo <= hi) {
      int mid = (lo + hi) >> 1;
      if (codeTable2[mid][1] == arg) {
        code = codeTable2[mid][0];
        break;
      }
      if (codeTable2[mid][1] < arg) {
        lo = mid + 1;
      } else {
        hi = mid - 1;
      }
    }
    return code;
  }

  private static void initDeck() {
    int leadingVal = 0;
    int pairCount = bonusData[level2][0];
    cardSlots = new int[pairCount];
    for (int i = 0; i < cardSlots.length; i++) {
      cardSlots[i] = -1;
    }
    // This builds a random permutation of 0..pairCount-1 by rejection, so every slot ends up
    // non-negative.
    for (int i = 0; i < pairCount; i++) {
      int idx;
      do {
        idx = FixedMath.randomBetween(0, pairCount - 1);
      } while (cardSlots[idx] >= 0);
      cardSlots[idx] = i;
    }
    cardValues = new int[bonusData[level2][0]];
    cardFaces = new int[bonusData[level2][0]];
    columns = bonusData[level2][0];
    layoutType = 1;
    targetOrder = new int[bonusData[level2][0]];
    phase = 2;
    // More than five cards use two rows with n/2 columns, so 7 cards give 3 columns.
    if (bonusData[level2][0] > 5) {
      columns = bonusData[level2][0] / 2;
      layoutType = 2;
    }
    // Values rise from the base by a random step in [col 2, col 3]. For example, base 10 with
    // steps 1..3 might give 12, 13, 16.
    int nextVal = bonusData[level2][1];
    for (int i = 0; i < cardValues.length; i++) {
      nextVal += FixedMath.randomBetween(bonusData[level2][2], bonusData[level2][3]);
      cardValues[i] = nextVal;
    }
    matchCount = 0;
    resultSlots = new int[10];
    cardResults = new int[bonusData[level2][0]];
    cardTimers = new int[bonusData[level2][0]];
    board.releaseAll();
    for (int i = 0; i < cardSlots.length; i++) {
      if (cardSlots[i] >= 0) {
        board.spawn(i, valueToX(cardValues[cardSlots[i]]), cardValues[cardSlots[i]], 0);
      }
    }
    int oddCount = 0;
    int evenCount = 0;
    if ((gameMode3 == 2) || ((gameMode3 == 1) && (subMode == 1))) {
      for (int i = 0; i < cardValues.length; i++) {
        if (cardValues[i] % 2 == 0) {
          evenCount++;
        }
        if (cardValues[i] % 2 == 1) {
          oddCount++;
        }
      }
      // Orders 0 and 1 are always allowed. The odd orders 2 and 3 need at least three odd values,
      // and not all of them odd. The even orders 4 and 5 need the same for even values.
      int[] flags = new int[]{1, 1, 0, 0, 0, 0};
      if ((oddCount >= 3) && (oddCount < cardValues.length)) {
        flags[2] = 1;
        flags[3] = 1;
      }
      if ((evenCount >= 3) && (evenCount < cardValues.length)) {
        flags[4] = 1;
        flags[5] = 1;
      }
      do {
        answerCard = FixedMath.randomBetween(0, 5);
      } while (flags[answerCard] == 0);
    } else {
      answerCard = -1;
    }
    matchGoal = bonusData[level2][0];
    // For -1 and 0 the target is the values in dealt order. Order 1 reverses that. Orders 2 and 3
    // take odd values forwards and backwards, and orders 4 and 5 take even values the same way.
    if (answerCard <= 0) {
      for (int i = 0; i < targetOrder.length; i++) {
        targetOrder[i] = cardValues[i];
      }
    }
    int j = 0;
    if (answerCard == 1) {
      for (int i = targetOrder.length - 1; i >= 0; i--) {
        targetOrder[j] = cardValues[i];
        j++;
      }
    }
    if (answerCard == 2) {
      matchGoal = oddCount;
      for (int i = 0; i < cardValues.length; i++) {
        if (cardValues[i] % 2 == 1) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    if (answerCard == 3) {
      matchGoal = oddCount;
      for (int i = cardValues.length - 1; i >= 0; i--) {
        if (cardValues[i] % 2 == 1) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    if (answerCard == 4) {
      matchGoal = evenCount;
      for (int i = 0; i < cardValues.length; i++) {
        if (cardValues[i] % 2 == 0) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    if (answerCard == 5) {
      matchGoal = evenCount;
      for (int i = cardValues.length - 1; i >= 0; i--) {
        if (cardValues[i] % 2 == 0) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    idleTime = 0L;
    // Card counts 5 and 10 start at 2, counts 3, 4, 6, 7 and 8 start at 1, and any other count
    // gives 0.
    int pc = bonusData[level2][0];
    switch (pc) {
      case 3:
      case 4:
        leadingVal = 1;
        break;
      case 5:
        leadingVal = 2;
        break;
      case 6:
        leadingVal = 1;
        break;
      case 7:
      case 8:
        leadingVal = 1;
        break;
      case 10:
        leadingVal = 2;
        break;
      default:
        break;
    }
    activeCount = leadingVal;

  }

  private static int readPackedAt(int index) {
    // Reads 16-bit entries packed from byte 317, two bytes per index, so index 5 starts at 327.
    return FixedMath.readShortAt(saveData, 317 + (index << 1));
  }

  private static void drawPlayState() {
    setupMenuSprites();
    drawTimer();
    drawTitle();
    // With answerCard -1 this reads labels[75].
    drawLabel(labels[answerCard + 76], 80);
    if (!drawEnabled) {
      // skip
    } else {
      int i = 0;
      while (i < board.actors.size()) {
        ActorSprite tile = (ActorSprite) board.actors.elementAt(i);
        if ((cardSlots[tile.countLeft] >= 0) && (cardResults[tile.countLeft] < 3)) {
          tile.paint();
        }
        i++;
      }
      if (moveDirection == 1) {
        placeSprite(102, 25, 0L, findTileById(activeCount).posX, findTileById(activeCount).posY);
      } else if (moveDirection == -1) {
        placeSprite(102, 27, 0L, findTileById(missedSlot).posX, findTileById(missedSlot).posY);
        int j = 0;
        while (j < board.actors.size()) {
          ActorSprite tile = (ActorSprite) board.actors.elementAt(j);
          if (targetOrder[matchCount] == tile.level) {
            placeSprite(102, 26, 0L, findTileById(tile.countLeft).posX, findTileById(tile.countLeft).posY);
          }
          j++;
        }
      } else {
        placeSprite(102, 25, animTime, findTileById(activeCount).posX, findTileById(activeCount).posY);
      }
    }
    canvas.setColor(16711680);
    // Cards with a result of 1 or 2 count draw calls. After five calls they become 3 and stop
    // being painted, so the delay follows frame rate.
    for (int j = 0; j < cardResults.length; j++) {
      if ((cardResults[j] > 0) && (cardResults[j] < 3)) {
        cardTimers[j]++;
        if (cardTimers[j] >= 5) {
          cardResults[j] = 3;
        }
      }
    }
  }

  private static boolean isFlagSet2(int index) {
    // Only the value 2 counts here, while hasFlag2 accepts any positive byte at the same offset.
    return saveData[index + 336] == 2;
  }

  private static void scrollWorld() {
    // The product 245760 * timerValue overflows int once timerValue exceeds 8738. Dividing before
    // multiplying truncates: timerValue = 1 gives 2457 * 50 / 1000 = 122, and timerValue = 100
    // gives 12288.
    int step = (((245760 * timerValue) / 100) * 50) / 1000;
    int i = 0;
    while (i < board.actors.size()) {
      ActorSprite tile = (ActorSprite) board.actors.elementAt(i);
      tile.level -= step;
      tile.setPos(FixedMath.fixedCeil(tile.level), tile.posY);
      i++;
    }
  }

  private static boolean hasFlag2(int index) {
    return saveData[index + 336] > 0;
  }

  private static void drawMenu() {
    setupMenuSprites();
    drawSprite(54, 7, 120, 200);
    drawSprite(54, cellSize3 + 37, 120, 200);
    drawSprite(54, 55, 120, 200);
    board.tickAll();
    if (flipped) {
      for (int i = 0; i < extraCount; i++) {
        drawSprite(54, i + 52, (i * 80) + 40, 206);
      }
    }
    if (drawEnabled) {
      highlightFlag = screenMode == 11;
      drawCardRow(54, hintCards, correctIndex, currentStep, 56, frameDuration, 54, 40);
      highlightFlag = false;
      drawBanner(labels[518], labels[511], 2, 220, 55, 0 + extraOffset, true, 32, 0, 0, true);
    }
    drawTitle();
    drawTimer();
  }

  private static void initButtons() {
    // Below level 33 there are two buttons, below 66 three, and from 66 on four, each bound to its
    // own key mask.
    if (level2 < 33) {
      (buttonSet = new SpritePool(8, 2, 0)).spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(185), 512);
      buttonSet.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(185), 2048);
    } else if (level2 < 66) {
      (buttonSet = new SpritePool(8, 3, 0)).spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(185), 512);
      buttonSet.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(185), 2048);
      buttonSet.spawn(2, FixedMath.toFixed(120), FixedMath.toFixed(255), 8192);
    } else {
      (buttonSet = new SpritePool(8, 4, 0)).spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(185), 512);
      buttonSet.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(185), 2048);
      buttonSet.spawn(2, FixedMath.toFixed(120), FixedMath.toFixed(255), 8192);
      buttonSet.spawn(3, FixedMath.toFixed(120), FixedMath.toFixed(120), 130);
    }
  }

  private static void initBoard() {
    phase = 2;
    board.releaseAll();
    int[] cellCount = new int[]{4, 5};
    markGrid = (int[][]) Array.newInstance(int.class, cellCount);
    rowMarks = new int[4];
    // -1 marks an empty cell.
    for (int i = 0; i < markGrid.length; i++) {
      for (int j = 0; j < markGrid[i].length; j++) {
        markGrid[i][j] = -1;
      }
    }
    cursorRow3 = 0;
    columnMarks = new int[5];
    // Exactly one of the boardLayouts[level2][1] cells gets flag 1, and its slot and index are
    // kept. That count must be at least 1.
    int safeCell = FixedMath.randomBetween(0, boardLayouts[level2][1] - 1);
    for (int i = 0; i < boardLayouts[level2][1]; i++) {
      if (safeCell == i) {
        spriteBase = pickSlot();
        hiddenSlot = i;
        board.spawn(spriteBase, 1, i, 0);
      } else {
        board.spawn(pickSlot(), 0, i, 0);
      }
    }
    for (int i = 0; i < buttonSet.actors.size(); i++) {
      buttonSet.getActive(i).setAnim(i);
    }
    selectedIndex = 0;
    nextScoreIndex = 0;

  }

  private static int measureText(String arg1, int arg2, int arg3) {
    // collecting is true after every call, whatever it was before.
    collecting = false;
    drawWrappedText(arg1, 0, 0, arg2, arg3);
    collecting = true;
    return lineHeight;
  }

  private static void drawLabel(String arg1, int arg2) {
    sprites[8].setFrame(textColor);
    sprites[8].drawFrame(canvas, 0, 120, arg2, 0);
    if (!drawEnabled) {
      // skip
    } else {
      drawText(arg1, 120, arg2 + 9, textColor | 4112);
    }
  }

  private static void storeRecord(int[] arg2) {
    // i counts (x, y) pairs. Copying starts at the middle pair, so 12 ints start at index 6.
    // Inputs with fewer than 5 pairs are ignored, and animFrameCount must stay below
    // animPaths.length.
    int i = arg2.length / 2;
    if (i >= 5) {
      System.arraycopy(arg2, (i / 2) << 1, animPaths[animFrameCount], 0, animPaths[animFrameCount].length);
      animFrameCount++;
    }

  }

  // Links records at random in pairs; slot 5 of each 6-int record holds its partner's index
  private static void shufflePairs(int[] arg2, int arg3) {
    int i;
    int j = 0;
    while (j < arg3) {
      arg2[(j * 6) + 5] = -1;
      j++;
    }
    // Each loop links exactly two free records, a and i with i != a, in both directions.
    int half = arg3 / 2;
    j = 0;
    while (j < half) {
      int a = FixedMath.randomRange(0, 100) % arg3;
      while (arg2[(a * 6) + 5] != -1) {
        a++;
        a %= arg3;
      }
      i = FixedMath.randomRange(0, 100) % arg3;
      while ((arg2[(i * 6) + 5] != -1) || (i == a)) {
        i++;
        i %= arg3;
      }
      arg2[(a * 6) + 5] = i;
      arg2[(i * 6) + 5] = a;
      j++;
    }
  }

  private static void drawGameOver() {
    setupMenuSprites();
    drawTimer();
    drawTitle();
    if (!drawEnabled) {
      // skip
    } else {
      drawPattern(backgroundPattern, 28, 43, 184, 184);
      canvas.setColor(18822);
      // Three outlines one pixel apart form a 3-pixel border.
      canvas.drawRectOutline(28, 43, 184, 184);
      canvas.drawRectOutline(27, 42, 184 + 2, 184 + 2);
      canvas.drawRectOutline(26, 41, 184 + 4, 184 + 4);
      // Each row of frameGridA names three vertices whose x and y sit in consecutive frameTableB
      // entries. The triangle is drawn offset by (120, 135).
      for (int i = 0; i < frameGridA.length; i++) {
        canvas.setColor(16777215);
        for (int j = 0; j < 3; j++) {
          int x1 = frameTableB[(frameGridA[i][j] << 1)] + 120;
          int y1 = frameTableB[(frameGridA[i][j] << 1) + 1] + 135;
          int x2 = frameTableB[(frameGridA[i][(j + 1) % 3] << 1)] + 120;
          int y2 = frameTableB[(frameGridA[i][(j + 1) % 3] << 1) + 1] + 135;
          canvas.drawLine(x1, y1, x2, y2);
        }
      }
      if (moveDirection == -1) {
        drawText(new StringBuffer().append(labels[524]).append(scoreTotal).toString(), 120, 170, 4121);
      }
      shapesDirty = false;
      loadFrames();
    }
  }

  private static void initGame() {
    deck = new int[cardCount = dataTableB[level2][8]];
    levelBonus = getLevelBonus(cardCount);
    cardKinds = 52;
    screenStateD = new int[52];
    leftOffsets = new int[4];
    answerHistory = new int[4];
    System.arraycopy(dataTableB[level2], 0, leftOffsets, 0, 4);
    System.arraycopy(dataTableB[level2], 4, answerHistory, 0, 4);
    int leftCount = 0;
    int rightCount = 0;
    for (int i = 0; i < 4; i++) {
      leftOffsets[i] = allocateSlot(leftOffsets[i]);
      answerHistory[i] = allocateSlot(answerHistory[i]);
      if (answerHistory[i] >= 0) {
        rightCount++;
      }
      if (leftOffsets[i] >= 0) {
        leftCount++;
      }
    }
    // The cards are perturbed unless the roll is under 20.
    if (FixedMath.randomBetween(0, 100) >= 20) {
      int sumDelta = 0;
      int stepResult = 0;
      int[] lTemp = new int[4];
      int[] rTemp = new int[4];
      System.arraycopy(leftOffsets, 0, lTemp, 0, 4);
      System.arraycopy(answerHistory, 0, rTemp, 0, 4);
      for (int i = 0; i < 4; i++) {
        // Only left cards with residue 1..7 within their block of 13 are nudged, each by exactly
        // -1 or +1.
        if ((lTemp[i] % 13 < 8) && (lTemp[i] % 13 > 0) && (lTemp[i] >= 0)) {
          do {
            stepResult = FixedMath.randomBetween(-1, 1);
          } while (stepResult == 0);
          lTemp[i] += stepResult;
          sumDelta += stepResult;
        }
      }
      new StringBuffer("l_add: ").append(sumDelta);
      int rDelta = -sumDelta;
      int selectedIdx = -1;
      int[] pickedFlags = new int[4];
      // Try random right-side cards until one can absorb the change
      while ((pickedFlags[0] + pickedFlags[1] + pickedFlags[2] + pickedFlags[3]) != 4) {
        selectedIdx = FixedMath.randomBetween(0, 3);
        pickedFlags[selectedIdx] = 1;
        if ((rTemp[selectedIdx] >= 0) && ((rTemp[selectedIdx] % 13) + sumDelta >= 0) && ((rTemp[selectedIdx] % 13) + sumDelta <= 9)) {
          break;
        }
        selectedIdx = -1;
      }
      if (selectedIdx >= 0) {
        new StringBuffer("Right Pos changed: ").append(selectedIdx);
        rTemp[selectedIdx] += sumDelta;
        rDelta = sumDelta + rDelta;
      }
      // The shifted cards are kept only when the left shift was fully absorbed on the right and
      // matchesAllSuits rejects the pair of hands. Otherwise the original offsets stand.
      if (!matchesAllSuits(lTemp, rTemp) && (rDelta == 0)) {
        System.arraycopy(lTemp, 0, leftOffsets, 0, 4);
        System.arraycopy(rTemp, 0, answerHistory, 0, 4);
      }
    }
    screenStateD = new int[cardKinds];
    for (int i = 0; i < 4; i++) {
      if (leftOffsets[i] >= 0) {
        screenStateD[leftOffsets[i]] = 1;
      }
      if (answerHistory[i] >= 0) {
        screenStateD[answerHistory[i]] = 1;
      }
    }
    // maxPairIndex is one less than the larger of the left and right counts.
    maxPairIndex = leftCount - 1;
    if (rightCount > leftCount) {
      maxPairIndex = rightCount - 1;
    }
    historyIndex = FixedMath.randomBetween(0, rightCount - 1);
    int offsetEx1 = answerHistory[historyIndex];
    // The chosen right card is replaced by 104, which lies outside 0..51, and its real value goes
    // into the deck at altSlot. rightCount must be at least 1.
    answerHistory[historyIndex] = 104;
    altSlot = FixedMath.randomBetween(0, deck.length - 1);
    for (int i = 0; i < 4; i++) {
      // Marks that residue in all four blocks of 13 out of the 52 entries.
      screenStateD[offsetEx1 % 13] = 1;
      screenStateD[(offsetEx1 % 13) + 13] = 1;
      screenStateD[(offsetEx1 % 13) + 26] = 1;
      screenStateD[(offsetEx1 % 13) + 39] = 1;
    }
    for (int i = 0; i < deck.length; i++) {
      if (i != altSlot) {
        deck[i] = pickTile();
      } else {
        deck[i] = offsetEx1;
      }
    }
    idleTime = 0L;
    bgFlag = -1;
  }
}
