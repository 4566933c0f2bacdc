package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.classicmedia.Player2;
import java.lang.reflect.Array;
import java.util.Stack;
import java.util.Vector;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {

    private static int[]   usedTiles;
    private static int     cardKinds;
    private static int     selectedIndex;
    private static int     columnCount;
    private static int[][] sequenceDigits;
    private static int[][] choiceRows;
    private static int[][] levelParams;
    private static int[]   pickedDigits;
    private static int     pickCount;      // number of picked entries
    private static int[]   activeSprites;
    private static int     scrollStart;
    private static int     lineWidth;
    private static String  enteredCode;    // entered text
    private static boolean soundEnabled;
    private static boolean extraUnlocked;
    private static String  infoText;
    private static int     xOffset4;
    private static int     yOffset5;
    private static int     frameScale;
    private static int     maxWidth;       // wrap width
    private static int     boxWidth;
    private static int     scrollOffset;
    private static int     drawFlags;      // current draw flags (alignment/style)
    private static int     frameCount;     // page count
    private static int     frameIndex;     // current page
    private static boolean scrolling;      // auto-scroll toggle
    private static long    scrollTimer;
    private static int     flags;
    public  static String[] labels;
    private static int     clipStart;      // visible clip start
    public  static Sprite[] sprites;
    private static int[]   bitmask;
    private static int[]   choices;
    private static int     rollScore;
    private static int[]   roundScores;
    private static int     textColor;      // colour applied when drawing text
    private static Player2[] effectSprites;
    public  static int     level2;
    public  static int     phase;
    public  static int     moveDirection;
    public  static int     introDone;
    public  static int     layoutY;
    public  static int     boxX;
    public  static int     boxY;
    public  static int     lastPosition;
    public  static int     gameMode3;
    public  static int     subMode;
    public  static int     selectedPalette;
    public  static int     lineHeight;
    public  static int     frameIndex2;
    public  static int     nextState;
    private static int     selection;
    private static int     chosenGame;
    private static int     actionCount;
    public  static long    frameDelta;
    public  static long    animTime;
    static long timeLeft;
    static long timeLimit;
    public  static long    idleTime;
    private static boolean needsInit;
    private static boolean boardVisible;
    public  static int[][] enemyTable;
    private static int     lastRoll;
    private static int     repeatCount;
    private static int[]   usedSlots;
    static CanvasPainter graphics = null;
    private static int     bufferCapacity = 262144;
    private static int     difficulty;
    private static int[][] statsRows;
    private static int[]   statsLayout;
    public  static int     zOrder;
    private static Vector  messageQueue;
    private static int[]   subMenuLayout;
    private static int[][] choiceGridA;
    private static int[]   choiceGridAOffsets;
    private static int[][] optionRows;
    private static int[]   optionLayout;
    private static boolean musicEnabled;
    private static int[][] boardRows;
    private static int[]   boardSizes;
    private static int     categoryIndex;
    private static int     selectedGame;
    private static int     gameRow;
    private static int     selectionState;
    private static int     selectionTicks;
    private static int     categoryPalette;
    public  static boolean inDraw;
    private static byte[]  pendingHeld;
    private static byte[]  pendingRelease;
    public  static int     bestIndex;
    private static int[][] cardTable;
    public  static int     screenHeight;
    public  static int     bestLimit;
    public  static int     bestStep;
    public  static int     targetScore;
    private static int     lastPick;
    private static int[]   gameKinds;
    private static int[]   frameIds;
    private static long[]  timerValues;
    private static int[]   fontWidthTable;
    private static int     clipEnd;        // visible clip end
    private static int[]   defaultCards;
    private static int[][] presetCards;
    private static byte[]  saveData;

  private static void updateMainMenu()
  {
    optionRows[4][1] = (isFirstRun() ? 0 : 1);

    loadConfig(optionRows, optionLayout);

    if (isKeyJustPressed(263184)) {
      if (0 == selection) {
        extraUnlocked = (!extraUnlocked);
        if (!extraUnlocked)
          initAllSlots();
        if (extraUnlocked) {
          pressKey(4);
        }
      }
      if (1 == selection) {
        soundEnabled = (!soundEnabled);
      }
      if (2 == selection) {
        musicEnabled = (!musicEnabled);
        // The music setting is written into the save bytes and persisted before any track starts.
        saveData[692] = (byte)(musicEnabled ? 1 : 0);
        persistState(true);
        if (musicEnabled) {
          playMusicTrack(300);
        }
      }
      
      if ((3 == selection) && (0 != optionRows[selection][2])) {
        showItems(464, subMenuLayout);
      }
      
      if (5 == selection) {
        setState(69);
      }
      
      if (4 == selection) {
        showItems(59, subMenuLayout);
      }
      
      if (6 == selection) {
        setState(73);
      }
    }

    // Row styles are rebuilt after input is handled, so the highlight follows the new selection in
    // the same frame.
    handleMenuInput();

    for (int i = 0; i < optionRows.length; i++) {
      optionRows[i][8] = 7;
      optionRows[i][11] = 4103;
    }

    optionRows[selection][8] = 0;
    if (0 != optionRows[selection][2]) {
      optionRows[selection][11] = 4096;
    }

    if (isKeyJustPressed(131072))
      nextState = 3;
  }

  private static void updateLevelMenu()
  {
    int i = selectedPalette;
    // Mode 2 or sub-mode 1 selects palette 5, and mode 3 or sub-mode 2 selects palette 6. The
    // later check wins if both apply.
    int j = 2 == gameMode3 ? 1 : subMode == 1 ? 1 : 0;
    int k = 3 == gameMode3 ? 1 : subMode == 2 ? 1 : 0;
    if (j != 0)
      i = 5;
    if (k != 0) {
      i = 6;
    }

    for (int f = 0; f < boardRows.length; f++) {
      boardRows[f][8] = 7;
      boardRows[f][11] = 4119;
    }

    boardRows[selection][8] = i;
    boardRows[selection][11] = (i | 0x1010);

    loadConfig(boardRows, boardSizes);

    if (isKeyJustPressed(263184)) {
      if (0 == selection) {
        extraUnlocked = (!extraUnlocked);
        if (!extraUnlocked)
          initAllSlots();
        if (extraUnlocked) {
          // Any exception from executeOp is ignored, so the toggle still goes on to pressKey.
          try {
            if (effectSprites[5] == null)
              executeOp(182);
          } catch (Exception localException) {
          }
          pressKey(5);
        }
      }
      if (1 == selection) {
        soundEnabled = (!soundEnabled);
      }
      if (2 == selection) {
        musicEnabled = (!musicEnabled);
        saveData[692] = (byte)(musicEnabled ? 1 : 0);

        persistState(true);
        playMusicTrack(300);
      }

      if (3 == selection) {
        setState(73);
      }
    }
    handleMenuInput();
    if (isKeyJustPressed(131072)) {
      initAllSlots();
      nextState = 3;
    }
  }

  private static void initCategorySelection()
  {
    // frameIndex2 must be at least 1.
    if (gameKinds[frameIndex2 - 1] == 2) {
      categoryIndex = 0;
      gameRow = 0;
      selectionState = 0;
      categoryPalette = 0;
    } else {
      selectedGame = chosenGame;
      categoryPalette = selectedPalette;
      if ((gameMode3 != 2) && ((gameMode3 != 1) || (subMode != 1))) {
        categoryIndex = -1;
        for (int i = 0; i < cardTable.length; i++) {
          if (i != 5) {
            // rows below 5 hold pairs, the others hold triples
            int step = 3;
            if (i < 5)
              step = 2;
            for (int j = 0; j < cardTable[i].length; j += step) {
              if (cardTable[i][j + 1] == chosenGame) {
                categoryIndex = i;
                break;
              }
            }
            if (categoryIndex >= 0)
              break;
          }
        }
        // Falls back to category 0 when chosenGame is in no row.
        if (categoryIndex == -1)
          categoryIndex = 0;
      } else {
        categoryIndex = 5;
      }
      selectionState = 1;
    }
    selectionTicks = 0;
  }

  private static void drawBanner()
  {
    inDraw = false;
    drawProgressBar();
    inDraw = true;
  }

  private static void drawProgressBar()
  {
    if (layoutY == 0) {
      // lastPosition moves in steps of 16 and is clamped to 0..100, where 0 is fully open. Layout
      // 0 opens the box, and layout 2 closes it and drops the text once it is shut.
      lastPosition -= 16;
      if (lastPosition <= 0)
        lastPosition = 0;
    }
    if (layoutY == 2) {
      lastPosition += 16;
      if (lastPosition >= 100) {
        lastPosition = 100;
        infoText = null;
      }
    }
    int startX2 = maxWidth - 4;
    int startY2 = (boxWidth - 4) * (100 - lastPosition) / 100;
    // Size scales by the part still open. For example, maxWidth 204 at lastPosition 50 gives 200 *
    // 50 / 100 = 100.
    int currentSize = startX2 * (100 - lastPosition) / 100;
    int boxXStart = maxWidth / 2 + xOffset4;
    int boxYStart = boxWidth / 2 + yOffset5;
    int startX = boxXStart - (currentSize >> 1);
    int startY = boxYStart - (startY2 >> 1);
    if (inDraw) {
      drawBlink(true, boxX, boxY);
    }

    drawFramedRect(startX, startY, currentSize, startY2);
    // Text is scrolled and drawn only when the box is fully open.
    if (lastPosition == 0) {
      updateScroll2();
      drawMessage();
    }
  }

  private static void updateScroll2() {
    if (lineWidth <= boxWidth) {
      scrollOffset = 0;
    } else if (scrolling) {
      scrollTimer += frameDelta;
      // The cast binds before the division, so the offset grows by one for every 50 of accumulated
      // frameDelta.
      scrollOffset = scrollStart + (int) scrollTimer / 50;
      if (scrollOffset >= lineWidth) {
        // Wraps to -boxWidth so the text re-enters from the bottom of the box.
        scrollStart = (-boxWidth);
        scrollTimer = 0L;
      }
    } else {
      if (isKeyJustPressed(2048)) {
        frameIndex += 1;
        if (frameIndex >= frameCount)
          frameIndex = (frameCount - 1);
      }
      if (isKeyJustPressed(512)) {
        frameIndex -= 1;
        if (frameIndex < 0)
          frameIndex = 0;
      }
      int align = drawFlags & 0xF000;
      // The alignment nibble picks the line step. For example, a step of 10 with frameScale 3 on
      // page 2 gives an offset of 60.
      scrollOffset = fontWidthTable[(align >> 12)] * frameScale * frameIndex;
    }
  }

  private static void drawMessage() {
    graphics.setClip(0, yOffset5 - 4, 240, boxWidth + 2);
    int alignY = xOffset4;
    if ((drawFlags & 0x10) == 16)
      alignY = xOffset4 + maxWidth / 2;
    if (!scrolling) {
      // Limits drawing to the lines of the current page, from frameIndex * frameScale to
      // frameIndex * frameScale + frameScale - 1.
      clipEnd = (clipStart = frameIndex * frameScale);
      clipEnd += frameScale - 1;
    }
    drawWrappedText(infoText, alignY, yOffset5 - scrollOffset, drawFlags | textColor, maxWidth);

    // The line range and the clip must be reset right after the text, or later drawing stays
    // restricted.
    clipStart = 0;
    clipEnd = Integer.MAX_VALUE;
    clearScreen();

    int y = yOffset5 + boxWidth / 2;
    if ((lineHeight > boxWidth) && (!scrolling)) {
      if (frameIndex > 0) {
        drawArrow(115, 2, frameIds[frameIndex2], xOffset4, y);
      }
      if (frameIndex < frameCount - 1)
        drawArrow(115, 3, frameIds[frameIndex2], xOffset4 + maxWidth, y);
    }
  }

  private static void loadName()
  {
    enteredCode = "";
    // Bit 0 of byte 394 flags a stored name. The name is up to 8 characters in bytes 373 to 380,
    // ended by -1.
    if ((saveData[394] & 0x1) != 1)
      return;
    for (int i = 0; (i < 8) && (saveData[(i + 373)] != -1); i++)
      enteredCode = new StringBuffer().append(enteredCode).append((char)saveData[(i + 373)]).toString();
  }

  private static void trimName()
  {
    String name = "";
    // Drops the last character. An empty string stays empty.
    for (int i = 0; i < enteredCode.length() - 1; i++) {
      name = new StringBuffer().append(name).append(enteredCode.charAt(i)).toString();
    }
    enteredCode = name;
  }

  private static void saveName()
  {
    saveData[394] = ((byte)(saveData[394] | 0x1));
    for (int i = 0; i < 8; i++) {
      if (i < enteredCode.length())
        saveData[(i + 373)] = ((byte)enteredCode.charAt(i));
      else {
        saveData[(i + 373)] = -1;
      }
    }

    // During the first run the name is kept in memory only.
    if (!isFirstRun())
      persistState(true);
  }

  private static void initStats()
  {
    loadConfig(statsRows, statsLayout);
    resetLayout();
    gameMode3 = 0;
    statsLayout[9] = 0;
    for (int i = 0; i < 5; i++) {
      statsRows[i][10] = getPaletteId(difficulty);
    }

    statsRows[0][11] = getDelay(difficulty);
    statsRows[1][11] = getSpriteFrame(difficulty);
    statsRows[2][11] = spriteRowFor(difficulty);
    statsRows[3][11] = spriteColFor(difficulty);
    statsRows[4][11] = spriteFrameFor(difficulty);
  }

  private static long decayTimer()
  {
    timeLimit -= frameDelta;
    // Clamped so the remaining time never goes below zero.
    if (timeLimit <= 0L)
      timeLimit = 0L;
    return timeLimit;
  }

  private static void drawTimer() {
    // the remaining time blinks faster as it runs out
    if (((!isFirstRun()) || (gameMode3 != 1))
        && ((timeLeft > 10000L)
            || ((timeLeft > 5000L) && (timeLeft <= 10000L) && (animTime % 20L < 10L))
            || ((timeLeft < 5000L) && (animTime % 10L < 5L)))) {
      sprites[10].paint(graphics, 0, 200, 0, 0);
      drawText(new StringBuffer().append(timeLeft / 1000L).toString(), 219, 14, 24);
    }
  }

  private static int pickLevel() {
    int l = lastRoll;
    // With 60% odds, rerolls to a value different from lastRoll within the table's range.
    // Otherwise lastRoll is kept and counted as a repeat. The reroll needs at least two entries to
    // end. lastRoll itself is not updated here.
    if (FixedMath.randomBetween(0, 100) < 60) {
      do {
        l = FixedMath.randomBetween(0, enemyTable[level2][0] - 1);
      }
      while (l == lastRoll);
    }
    if (l == lastRoll) {
      repeatCount += 1;
    }
    return l;
  }

  private static int pickSlot() {
    int idx2;
    do {
      // The bound is inclusive, so this covers slots 0 to 4. At least one slot must still be free,
      // or the loop never ends.
      idx2 = FixedMath.randomBetween(0, 4);
    }
    while (usedSlots[idx2] > 0);

    usedSlots[idx2] = 1;
    return idx2;
  }

  private static int pickTile() {
    int idx3;
    do {
      idx3 = FixedMath.randomBetween(0, cardKinds - 1);
    }
    while ((usedTiles[idx3] > 0) || (idx3 % 13 > 9));

    usedTiles[idx3] = 1;
    return idx3;
  }

  private static int evaluateExpression()
  {
    // Evaluates messageQueue as a postfix expression and empties the queue. Cells that are not
    // open are operands and are pushed. An open cell is an operator that pops two values and
    // pushes its result. For example, 3 4 + 2 * gives 14.
    Stack result = new Stack();

    while (!messageQueue.isEmpty()) {
      TileCell current = (TileCell)messageQueue.elementAt(0);
      messageQueue.removeElementAt(0);

      if (!current.isOpen) {
        result.push(current);
      }
      else
      {
        // The first pop is the right operand, so for '-' and '/' the order of these two pops
        // matters.
        TileCell operand = (TileCell)result.pop();
        int rhsValue = operand.columnIndex;
        operand = (TileCell)result.pop();
        int lhsValue = operand.columnIndex;

        TileCell opResult = new TileCell();
        opResult.isOpen = true;

        switch (current.symbol) {
        case '+':
          opResult.columnIndex = (lhsValue + rhsValue);
          break;
        case '-':
          opResult.columnIndex = (lhsValue - rhsValue);
          break;
        case '*':
          opResult.columnIndex = (lhsValue * rhsValue);
          break;
        case '/':
          // This is integer division, truncating toward zero. A zero right operand throws
          // ArithmeticException.
          opResult.columnIndex = (lhsValue / rhsValue);
        }
        result.push(opResult);
      }

    }

    // An empty queue or a malformed expression makes pop throw EmptyStackException.
    TileCell finalResult = (TileCell)result.pop();
    return finalResult.columnIndex;
  }

  private static void drawColumns() {
    for (int col = 0; col < columnCount; col++) {
      int left = columnX(col) - 3;
      int top = 84;

      fillTranslucentRect(graphics, left + 3, top + 3, 7, 160, 2130706432);
      fillRect(graphics, left, top, 7, 160, 57311);

      graphics.setColor(0);
      graphics.drawLine(left, top, left, top + 159);
      graphics.setColor(16777215);
      graphics.drawLine(left + 7, top, left + 7, top + 159);
    }

    drawGridLines(true);
    drawGridLines(false);
  }

  private static void setupBoard()
  {
    sequenceDigits = new int[levelParams[level2][0]][2];
    choiceRows = new int[levelParams[level2][0]][2];
    pickedDigits = new int[levelParams[level2][0]];
    selectedIndex = getLevelBonus(levelParams[level2][0]);

    pickCount = 0;

    // Holds 0 for an unused digit, 1 for a digit placed in the sequence, and 2 for a digit also
    // placed in the choices. With ten digits, the level count must not exceed 10.
    int[] tmpDigitList = new int[10];

    for (int i = 0; i < sequenceDigits.length; i++) {
      int d;
      do {
        d = FixedMath.randomBetween(0, 9);
      }
      while (tmpDigitList[d] == 1);
      tmpDigitList[d] = 1;
      sequenceDigits[i][0] = d;
      // Column 1 keeps the true digit. Column 0 is the frame shown, which is later replaced by 10
      // to hide it.
      sequenceDigits[i][1] = d;
    }

    for (int j = 0; j < choiceRows.length; j++) {
      int d;
      do {
        d = FixedMath.randomBetween(0, 9);
      }
      while (tmpDigitList[d] != 1);
      tmpDigitList[d] = 2;
      choiceRows[j][0] = d;
    }

    phase = 0;
    resetCooldowns();
    markTimer(0, levelParams[level2][1]);
  }

  private static void updateSelection() {
    if (needsInit) {
      prepareBoard();
      setupBoard();
      needsInit = false;
    }

    if (phase == 0) {
      decayCooldowns();
      if (isCooldownOver(0)) {
        // The memorise countdown is over, so every digit is hidden by switching it to frame 10.
        phase = 1;
        for (int i = 0; i < sequenceDigits.length; i++) {
          sequenceDigits[i][0] = 10;
        }
        idleTime = 0L;
      }

    }

    if (phase == 1) {
      accumulateTime();
      if (updateKeyRepeat(512)) {
        do {
          selectedIndex = ((selectedIndex + levelParams[level2][0] - 1) % levelParams[level2][0]);
        }
        while (choiceRows[selectedIndex][1] == 1);
      }
      else if (updateKeyRepeat(2048)) {
        do {
          selectedIndex = ((selectedIndex + 1) % levelParams[level2][0]);
        }
        while (choiceRows[selectedIndex][1] == 1);

      }
      else if (isKeyJustPressed(1040))
      {
        if (choiceRows[selectedIndex][1] == 0) {
          choiceRows[selectedIndex][1] = 1;
          pickedDigits[pickCount] = choiceRows[selectedIndex][0];
          // Reveals the true digit at this step whether or not the pick was right.
          sequenceDigits[pickCount][0] = sequenceDigits[pickCount][1];
          if (sequenceDigits[pickCount][1] == choiceRows[selectedIndex][0]) {
            pickCount += 1;
            if (pickCount >= levelParams[level2][0]) {
              moveDirection = 1;
              setState(11);
              return;
            }
          } else {
            // pickCount is advanced on a miss too, so the missed slot is pickCount - 1, which
            // drawSelection relies on.
            pickCount += 1;
            moveDirection = -1;
            setState(11);
          }
        }
      }
    }
    if (isTimerExpired())
      setState(12);
  }

  private static void drawSelection() {
    setupMenuSprites();
    if (boardVisible) {
      // Layouts are indexed from a count of 2, so the digit count must be at least 2.
      int[] positions = GameLayout.levelLayoutsA[(levelParams[level2][0] - 2)];
      if (phase == 0) {
        drawCountdown(timerValues[0], levelParams[level2][1], 100);
        drawLabel(labels[542], 60);
        for (int i = 0; i < sequenceDigits.length; i++) {
          sprites[91].setFrame(sequenceDigits[i][0]);
          sprites[91].paint(graphics, 0, positions[i], 160, 0);
        }
      }
      if (phase == 1) {
        drawLabel(labels[543], 60);
        for (int i = 0; i < sequenceDigits.length; i++) {
          sprites[91].setFrame(sequenceDigits[i][0]);
          sprites[91].paint(graphics, 0, positions[i], 160, 0);
          if (choiceRows[i][1] == 0) {
            sprites[91].setFrame(choiceRows[i][0]);
            sprites[91].paint(graphics, 0, positions[i], 280, 0);
          }
          if (i == selectedIndex) {
            drawTimeIndicator(102, 6, animTime, positions[i], 280);
          }
          if (i == pickCount) {
            drawText("?", positions[i], 152, 12304);
          } else if (i < pickCount) {
            sprites[91].setFrame(pickedDigits[i]);
            sprites[91].paint(graphics, 0, positions[i], 160, 0);
          }
        }

        // After a miss, the correct digit is shown above the slot that was missed.
        if (moveDirection == -1) {
          sprites[91].setFrame(sequenceDigits[(pickCount - 1)][0]);
          sprites[91].paint(graphics, 0, positions[(pickCount - 1)], 110, 0);
        }
      }

    }

    drawTitle();
    drawTimer();
  }

  private static void changePage() {
    int len = activeSprites.length;
    if (isKeyJustPressed(130)) {
      // Adding len before the modulo keeps the index non-negative when stepping back from 0.
      introDone = (introDone - 1 + len) % len;
      playSound(19);
      clearCurrentSlot();
    }
    if (isKeyJustPressed(8192)) {
      introDone = ((introDone + 1) % len);
      playSound(19);
      clearCurrentSlot();
    }
  }

  private static void initButtons2() {
    loadConfig(choiceGridA, choiceGridAOffsets);
    resetLayout();
    choiceGridAOffsets[9] = 0;
    int base = gameMode3 == 1 ? 34 : 22;
    for (int i = 0; i < 3; i++) {
      // Each row gets a consecutive pair of ids. In mode 1, with base 34, this gives 34/35, 36/37
      // and 38/39.
      choiceGridA[i][11] = ((i << 1) + base);
      choiceGridA[i][15] = ((i << 1) + base + 1);
      choiceGridA[i][10] = mapSpriteId(difficulty);
      choiceGridA[i][14] = mapSpriteId(difficulty);
    }
    for (int i = 1; i < 3; i++)
      choiceGridA[i][2] = ((saveData[327] < 5 ? 1 : 0) != 0 ? 0 : 1);
  }

  // Reads a (possibly nested) array from the resource stream; the header byte gives element type and width.
  private static Object readObject(byte[] data)
  {
    // The header byte packs three fields: the high nibble selects the nested depth or stored
    // element width, the low three bits the element type, and bit 3 a 16-bit little-endian size
    // instead of a one-byte size. For example, 0x12 gives an int array whose size is the next byte
    // and whose elements are signed 16-bit values.
    int type1 = FixedMath.nextByte();
    int countCode_innerFlags = type1 >> 4;
    int type2 = type1 & 0x7;

    int size = (type1 & 0x8) != 0 ? FixedMath.readShortLE() : FixedMath.nextByte();

    Object obj = null;
    switch (type2) {
    default:
      // Types 3 to 7 are nested arrays. The low two bits pick byte, short or int, and a high
      // nibble of 2 gives a two-level array (any other value gives three levels). Each element is
      // read by recursion in stream order.
      switch (type2 & 0x3) {
      case 0:
        obj = countCode_innerFlags == 2 ? new byte[size][] : new byte[size][][];
        break;
      case 1:
        obj = countCode_innerFlags == 2 ? new short[size][] : new short[size][][];
        break;
      default:
        obj = countCode_innerFlags == 2 ? new int[size][] : new int[size][][];
      }
      for (int i = 0; i < size; i++) {
        Array.set(obj, i, readObject(data));
      }
      break;
    case 0:
      obj = new byte[size];
      for (int i = 0; i < size; i++)
        Array.setByte(obj, i, (byte)FixedMath.nextByte());
      break;
    case 1:
      obj = new short[size];
      if (countCode_innerFlags == 0) {
        for (int i = 0; i < size; i++)
          Array.setShort(obj, i, (byte)FixedMath.nextByte());
      }
      else {
        for (int i = 0; i < size; i++)
          Array.setShort(obj, i, (short)FixedMath.readShortLE());
      }
      break;
    case 2:
      obj = new int[size];
      if (countCode_innerFlags == 0) {
        for (int i = 0; i < size; i++)
          Array.setInt(obj, i, (byte)FixedMath.nextByte());
      }
      else if (countCode_innerFlags == 1) {
        for (int i = 0; i < size; i++)
          Array.setInt(obj, i, (short)FixedMath.readShortLE());
      }
      else {
        for (int i = 0; i < size; i++) {
          Array.setInt(obj, i, FixedMath.readIntLEBytes());
        }
      }

    }

    return obj;
  }

  // Sets the bit for the first id of the list.
  private static void markBit(int[] dataIdx)
  {
    for (int i = 0; i <= 0; i++) {
      // The loop body runs once. Words start at index 2 of bitmask, so id 37 sets bit 5 of
      // bitmask[3].
      int value = dataIdx[0];
      int arrayIndex = value / 32;
      int bitIndex = value % 32;
      bitmask[(arrayIndex + 2)] = (bitmask[(arrayIndex + 2)] | 1 << bitIndex);
    }
  }

  private static void clearScreen()
  {
    graphics.setClip(0, 0, 240, 320);
  }

  private static void resetPending()
  {
    flags = 0;
    for (int i = 0; i < 19; i++) {
      pendingRelease[i] = 0;
      pendingHeld[i] = 0;
    }
  }

  private static void flushPending() {
    for (int i = 0; i < 19; i++) {
      // Clears only keys marked released that are not still held, across all 19 key slots.
      if ((pendingRelease[i] == -1) && 
        (pendingHeld[i] != 1)) {
        clearFlag(1 << i);
        pendingRelease[i] = 0;
      }
    }
  }

  private static void loadChoices()
  {
    screenHeight = 0;
    bestLimit = 100000;
    bestIndex = -1;
    bestStep = 1;
    rollScore = averageScore();
    roundScores = new int[5];

    if (subMode == 0) {
      targetScore = averageScore();
    }
    if (subMode == 1) {
      // A stored index above zero is used minus one, and zero is used as it is.
      targetScore = saveData[(94 + (saveData[84] > 0 ? saveData[84] - 1 : saveData[84]))];
    }

    if (subMode == 2) {
      targetScore = saveData[(86 + (saveData[85] > 0 ? saveData[85] - 1 : saveData[85]))];
    }

    if (subMode == 0) {
      choices = new int[5];
      int i;
      // Byte 327 below 5 selects fixed cards: the defaults at 0, otherwise that column of
      // presetCards. From 5 on, each row picks a random odd index 1, 3, 5, 7 or 9.
      if (saveData[327] < 5)
      {
        if (saveData[327] == 0) {
          for (i = 0; i < 5; i++) {
            choices[i] = defaultCards[i];
            saveData[(i + 312)] = ((byte)choices[i]);
          }
        } else {
          for (i = 0; i < 5; i++) {
            choices[i] = presetCards[i][saveData[327]];
            saveData[(i + 312)] = ((byte)choices[i]);
          }
        }

      }
      else
      {
        for (i = 0; i < 5; i++) {
          choices[i] = cardTable[i][(1 + (FixedMath.randomBetween(0, 4) << 1))];
          saveData[(i + 312)] = ((byte)choices[i]);
        }

      }

      lastPick = -1;
    }
    else {
      int category;
      if (subMode == 1)
        category = 5;
      else {
        category = 6;
      }

      choices = new int[3];
      int[] selected = new int[5];

      // While byte 328 or 329 is below 2 for its category, preset cards are used instead of random
      // ones.
      if ((category == 5) && (saveData[328] < 2)) {
        if (saveData[328] == 0) {
          choices[0] = presetCards[5][0];
          choices[1] = presetCards[5][1];
          choices[2] = presetCards[5][2];
        } else {
          choices[0] = presetCards[5][3];
          choices[1] = presetCards[5][4];
          choices[2] = presetCards[5][FixedMath.randomBetween(0, 2)];
        }
        for (int i = 0; i < 3; i++) {
          saveData[(i + 312)] = ((byte)choices[i]);
        }
      } else if ((category == 6) && (saveData[329] < 2)) {
        if (saveData[329] == 0) {
          choices[0] = presetCards[6][0];
          choices[1] = presetCards[6][1];
          choices[2] = presetCards[6][2];
        } else {
          choices[0] = presetCards[6][3];
          choices[1] = presetCards[6][4];
          choices[2] = presetCards[6][FixedMath.randomBetween(0, 2)];
        }
        for (int i = 0; i < 3; i++) {
          saveData[(i + 312)] = ((byte)choices[i]);
        }
      } else {
        int index;
        if (lastPick >= 0) {
          // The previous third choice is excluded, so it cannot come up again in the next round.
          for (index = 0; index < 5; index++)
            if (lastPick == presetCards[category][index]) {
              selected[index] = 1;
              break;
            }
        }
        for (int i = 0; i < 3; i++) {
          do {
            index = FixedMath.randomBetween(0, 4);
          }
          while (selected[index] == 1);
          selected[index] = 1;

          // Rows 5 and 6 hold triples, so index * 3 + 1 reads the second field of entry index.
          choices[i] = cardTable[category][(index * 3 + 1)];
          saveData[(i + 312)] = ((byte)choices[i]);
        }
      }

      // Byte 314 holds the third choice just written.
      lastPick = saveData[314];
    }

    actionCount = 0;
  }

}
