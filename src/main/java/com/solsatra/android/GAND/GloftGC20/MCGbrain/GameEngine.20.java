package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.GameCanvas;
import app.midp.lcdui.GraphicsContext;
import java.util.Calendar;
import java.util.TimeZone;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
    private static int accuracy;
    private static int levelIndex;
    private static int score;
    private static int oldMark;
    private static boolean finishPending;
    private static int particleTimer;
    private static long sessionStartMillis;
    private static long elapsedMillis;
    private static String enteredCode;
    private static int cursorRow;
    private static int cursorCol;
    private static int nameFlag;
    private static int[] dateDigits;
    private static int fieldIndex;
    private static int[] callQueue;
    public static String[] labels;
    public static Sprite[] sprites;
    private static int[] chosenCards;
    private static int lastReachedIndex;
    private static int textColor;
    private static boolean busyFlag;
    public static int gameMode;
    public static int startX;
    public static int moveDirection;
    public static int introDone;
    public static int lastSpawn;
    public static int pageTimer;
    public static int pageCounter;
    public static int slotImageId;
    public static int gameMode3;
    public static int subMode;
    public static int actionCount;
    public static int jumpCount;
    public static int currentState;
    public static int animIndex;
    public static int lastAnimIndex;
    public static int nextState;
    public static int commandArg;
    private static int activePlayer;
    private static int coins;
    private static int categoryIndex;
    private static int scrollStart2;
    private static int itemEnd;
    private static int cellSize3;
    public static long frameDelta;
    public static long animTime;
    static long timeLeft;
    public static SpritePool board;
    private static SpritePool mapView;
    private static SpritePool hudView;
    private static boolean needsInit;
    private static int pointsGained;
    private static int lastScrollX;
    private static int fastCount;
    private static int missCount;
    private static int comboCount;
    private static int bestScore;
    private static int holdTime;
    private static int delay;
    private static boolean animating;
    private static boolean drawEnabled;
    private static boolean defeat;
    private static int winCount2;
    private static int lossCount;
    static GraphicsContext canvas = null;
    private static boolean[] buttonEnabled = new boolean[3];
    private static int[] menuBounds;
    private static int hintRow;
    private static int focusIndex;
    private static int[] scores;
    public static long elapsedTicks;
    private static boolean enteredMusic;
    private static char[] base32Alphabet;
    private static int[] dateValues;
    private static int introMode;
    private static int[] categoryInfo;
    public static boolean menuActive;
    public static int bestIndex;
    private static int[][] emptyIntGridU;
    private static int[] actionTable;
    private static int[] frameIds;
    private static long[] channelTimes;
    private static boolean[] channelActive;
    private static int[][] bytePool;
    private static byte[] saveData;
    private static int[] grantedItems;
    private static int[] grantedSlots;

    private static void drawCharNext() {
        // Mode 0 steps through chosenCards up to index 4, five entries in all, and other modes up
        // to index 2, so the array must be at least that long.
        if (subMode == 0) {
            if (bestIndex < 4) {
                bestIndex++;
                categoryIndex = chosenCards[bestIndex];
                findGroupOf(categoryIndex);
                busyFlag = false;
                setSelectionFromInt(61);
            } else {
                // On the first run the finished round is not stored in the score history.
                if (!isFirstRun()) {
                    pushScore();
                    persistState(true);
                }
                buttonEnabled[subMode] = true;
                setSelectionFromInt(44);
            }
        } else {
            if (bestIndex < 2) {
                bestIndex++;
                categoryIndex = chosenCards[bestIndex];
                findGroupOf(categoryIndex);
                busyFlag = false;
                gameMode = 4;
                setSelectionFromInt(0);
            } else {
                buttonEnabled[subMode] = true;
                setSelectionFromInt(45);
            }
        }
        sprites[94] = null;
    }

    private static void flushCanvasB() {
        boolean isG9 = false;
        boolean isG10 = false;
        textColor = actionCount;
        // The two conditions can never both hold, so at most one of the colours 5 and 6 replaces
        // actionCount.
        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
            isG9 = true;
        }
        if (gameMode3 == 3 || (gameMode3 == 1 && subMode == 2)) {
            isG10 = true;
        }
        if (isG9) {
            textColor = 5;
        }
        if (isG10) {
            textColor = 6;
        }
    }

    private static int computeMenuType() {
        textColor = actionCount;
        int computedType = actionCount;
        boolean isG9orT2 = false;
        boolean isG10orT3 = false;
        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
            isG9orT2 = true;
        }
        if (gameMode3 == 3 || (gameMode3 == 1 && subMode == 2)) {
            isG10orT3 = true;
        }
        if (isG9orT2) {
            return 5;
        }
        if (isG10orT3) {
            return 6;
        }
        return computedType;
    }

    private static void resetGameState() {
        hintRow = -1;
        flushCanvasB();
        moveDirection = 0;
        if (gameMode3 == 1) {
            if (subMode == 0) {
                // The list starts five entries before the last one reached and is held to 0..89.
                // Index 3 gives 0 and index 50 gives 45.
                startX = lastReachedIndex - 5;
                if (startX < 0) startX = 0;
                if (startX > 89) startX = 89;
                scrollStart2 = startX;
            } else if (subMode == 1) {
                scrollStart2 = 0;
                startX = 0;
            } else {
                scrollStart2 = 0;
                startX = 0;
            }
        } else {
            scrollStart2 = menuBounds[cellSize3];
            startX = scrollStart2;
        }
        // The first run always starts the list at 0, overriding the branches above.
        if (isFirstRun() && gameMode3 == 1) startX = 0;
        lastScrollX = startX;
        // menuBounds holds a start and an exclusive end for each kind, so itemEnd is the last
        // index included.
        itemEnd = menuBounds[cellSize3 + 1] - 1;
        pointsGained = 0;
        holdTime = 0;
        fastCount = 0;
        missCount = 0;
        comboCount = 0;
        bestScore = 0;
        coins = 0;
        animating = false;
        drawEnabled = false;
        defeat = false;
        needsInit = false;
        menuActive = false;
        delay = 15;
        int menuKind = computeMenuType();
        int menuIndex = menuKind * 5 + findIndex(menuKind, categoryIndex);
        // debug line that is built but never output
        new StringBuffer("#----------------- check game Type Infos , m_iGameType : ").append(menuKind)
                .append(" , m_iMenuIndex : ").append(menuIndex).append(" , s_iGameMode  : ").append(gameMode3)
                .append("  , s_selectGame :").append(categoryIndex);
        if (gameMode3 == 0 || gameMode3 == 2 || gameMode3 == 3) {
            // These six categories get the longer limit of 55000. Both mode branches set the same
            // values, and modes outside 0..3 leave timeLeft and levelIndex unchanged.
            if (categoryIndex == 6 || categoryIndex == 3 || categoryIndex == 28 || categoryIndex == 11 || categoryIndex == 16 || categoryIndex == 4) {
                timeLeft = 55000L;
            } else {
                timeLeft = 50000L;
            }
            levelIndex = 50;
        } else if (gameMode3 == 1) {
            if (categoryIndex == 6 || categoryIndex == 3 || categoryIndex == 28 || categoryIndex == 11 || categoryIndex == 16 || categoryIndex == 4) {
                timeLeft = 55000L;
            } else {
                timeLeft = 50000L;
            }
            levelIndex = 50;
        }
        finishPending = false;
        score = 0;
        focusIndex = 0;
        winCount2 = 0;
        lossCount = 0;
        accuracy = 0;
        oldMark = 0;
        busyFlag = true;
        // The old map pool is emptied and detached so the next round builds a new one.
        if (mapView != null) {
            mapView.releaseAll();
            mapView.freeList.removeAllElements();
            mapView.activeList.removeAllElements();
            mapView.freeList = null;
            mapView.activeList = null;
            mapView = null;
        }
    }

    private static void setupMenuSprites() {
        boolean hasImg11 = false;
        boolean hasImg12 = false;
        // Unlike flushCanvasB, here subMode 1 or 2 is enough whatever gameMode3 is, and category 5
        // falls through to the per-action choice.
        if (gameMode3 == 2 || subMode == 1) {
            hasImg11 = true;
        }
        if (gameMode3 == 3 || subMode == 2) {
            hasImg12 = true;
        }
        if (hasImg11) {
            sprites[93].setFrame(1);
            drawSprite(93, 0, 120, 160);
            startBackground(29, 0, 4096, 1024, 0, 0, 0, 240, 320, 8);
            refreshHud();
        } else if (hasImg12 && categoryIndex != 5) {
            sprites[99].setFrame(1);
            drawSprite(99, 0, 120, 160);
            startBackground(27, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
            refreshHud();
        } else {
            if (actionCount == 0) {
                if (categoryIndex == 20 || categoryIndex == 12 || categoryIndex == 26) {
                    drawSprite(32, 0, 120, 160);
                    startBackground(19, 0, 2048, 1024, 512, -80, 0, 320, 100, 4);
                } else {
                    drawSprite(31, 0, 120, 160);
                    startBackground(21, 2048, 0, 1024, 0, 0, 0, 240, 320, 8);
                }
            } else if (actionCount == 1) {
                if (categoryIndex == 10 || categoryIndex == 4) {
                    drawSprite(43, 0, 120, 160);
                    startBackground(23, 0, -4096, 0, 0, -100, 0, 340, 100, 1);
                } else {
                    drawSprite(42, 0, 120, 160);
                    startBackground(22, 4096, 2048, 1024, 0, 0, 0, 240, 320, 8);
                }
            } else if (actionCount == 2) {
                if (categoryIndex == 22 || categoryIndex == 8) {
                    drawSprite(95, 0, 120, 160);
                    startBackground(25, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
                } else {
                    drawSprite(94, 0, 120, 160);
                    startBackground(24, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
                }
            } else if (actionCount == 3) {
                if (categoryIndex == 5 || categoryIndex == 13) {
                    drawSprite(99, 0, 120, 160);
                    startBackground(27, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
                } else {
                    drawSprite(98, 0, 120, 160);
                    startBackground(26, 0, 0, 1024, 0, 0, 200, 240, 320, 8);
                }
            } else if (actionCount == 4) {
                if (categoryIndex == 23 || categoryIndex == 18) {
                    drawSprite(93, 0, 120, 160);
                    startBackground(29, 0, 4096, 1024, 0, 0, 0, 240, 320, 8);
                } else {
                    drawSprite(92, 0, 120, 160);
                    startBackground(28, 512, 4096, 1024, 0, 0, 0, 240, 320, 8);
                }
            }
            refreshHud();
        }
    }

    private static void initAllSlots() {
        int i = 0;
        // Sound slots 0 to 40 are stopped.
        while (i < 41) {
            stopSoundThread(i);
            i++;
        }
    }

    private static void resetCooldowns() {
        for (int i = 0; i < channelTimes.length; i++) {
            channelTimes[i] = 0L;
            channelActive[i] = false;
        }
    }

    private static void decayCooldowns() {
        for (int i = 0; i < channelTimes.length; i++) {
            if (channelActive[i]) {
                // Timers stop at zero instead of going negative.
                channelTimes[i] -= frameDelta;
                if (channelTimes[i] < 0L) channelTimes[i] = 0L;
            }
        }
    }

    private static void clearCurrentSlot() {
        frameIds[animIndex] = 0;
    }

    private static void processCommand() {
        if (nextState != 0) resetPending();
        if (nextState == 1) startSequence(commandArg);
        if (nextState == 2) pushSequence(commandArg);
        if (nextState == 3) popCallStack();
        if (nextState == 4) finishSequence(commandArg);
        // Case 5 finishes on the first queued entry and then pushes the rest in queue order.
        if (nextState == 5) {
            finishSequence(callQueue[0]);
            if (callQueue.length > 0) {
                int startIdx = 1;
                while (startIdx < callQueue.length) {
                    pushSequence(callQueue[startIdx]);
                    startIdx++;
                }
            }
        }
        nextState = 0;
        // This records the stack depth reached after the command.
        lastAnimIndex = animIndex;
    }

    private static void popCallStack() {
        animIndex -= 1;
        currentState = actionTable[animIndex];
    }

    /**
     * This returns the entry below the top of the stack. It steps down to draw the screen with
     * that state, then restores the top.
     */
    private static int popStackValue() {
        animIndex -= 1;
        currentState = actionTable[animIndex];
        int val = currentState;
        drawScreen();
        animIndex += 1;
        currentState = actionTable[animIndex];
        return val;
    }

    private static void refreshHud() {
        if (hudView != null) {
            hudView.tickAll();
        }
    }

    private static void initSaveData() {
        byte v398 = 0;
        byte v399 = 0;
        sessionStartMillis = 0L;
        elapsedMillis = System.currentTimeMillis();
        if (saveData != null) {
            v398 = saveData[398];
            v399 = saveData[399];
        }
        saveData = new byte[1000];
        // Items 0, 5, 10, 15 and 20 start in state 2, so grantNewItems skips them, and the
        // allowance at 372 starts at 2.
        saveData[336] = 2;
        saveData[341] = 2;
        saveData[346] = 2;
        saveData[351] = 2;
        saveData[356] = 2;
        saveData[372] = 2;
        saveData[86] = 70;
        saveData[94] = 100;
        saveData[395] = 0;
        // Bytes 398 and 399 are kept from the previous buffer and survive the reset; everything
        // else starts from fresh defaults.
        saveData[398] = v398;
        saveData[399] = v399;
        saveData[692] = (byte)(enteredMusic ? 1 : 0);
        for (int i = 0; i < 105; i++) {
            saveData[i + 404] = 7;
        }
        writeDateToSave();
        loadRecentScores();
    }

    private static void writeDateToSave() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int year = cal.get(1);
        int month = cal.get(2);
        int day = cal.get(5);
        int hour = adjustLevel(cal.get(10), cal.get(9));
        int minute = cal.get(12);
        // This runs before the new date is written, so it compares today with the previous save
        // and sets the allowance at byte 372; its return value is not used.
        checkDateChange();
        GameUtils.writeShort(saveData, 330, year);
        saveData[332] = (byte) month;
        saveData[333] = (byte) day;
        saveData[334] = (byte) hour;
        saveData[335] = (byte) minute;
    }

    private static int checkDateChange() {
        int result = 0;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int year = cal.get(1);
        int month = cal.get(2);
        int day = cal.get(5);
        // The day number is approximate, with 30-day months and 365-day years, so it only orders
        // dates; it is not a count of days. The month comes from Calendar.MONTH, which starts at
        // 0, matching the byte stored at 332.
        int totalDays = day + month * 30 + year * 365;
        int storedYear = GameUtils.readShort(saveData, 330);
        int storedMonth = saveData[332];
        int storedDay = saveData[333];
        int storedTotal = storedDay + storedMonth * 30 + storedYear * 365;
        // A clock earlier than the stored date clears the allowance at byte 372, a later day
        // resets it to 2, and the same day keeps what is left of it.
        if (totalDays < storedTotal) {
            saveData[372] = 0;
        } else if (totalDays > storedTotal) {
            saveData[372] = 2;
            result = 2;
        } else {
            result = saveData[372];
        }
        return result;
    }

    private static int findGameIndex() {
        // emptyIntGridU[5] holds triples matched on their middle value; a miss returns 0, the same
        // as a match on the first triple.
        for (int i = 0; i < emptyIntGridU[5].length / 3; i++) {
            if (categoryIndex == emptyIntGridU[5][(i * 3) + 1]) return i;
        }
        return 0;
    }

    /**
     * Bytes 3..82 hold up to eight score rows of 10 bytes, each five shorts, and byte 83 counts
     * the rows. Below eight the row at index count is written and the count grows; with count 3
     * the scores go to bytes 33..42 and the count becomes 4. At eight, rows 1..7 shift down one
     * row and the newest goes into row 7 at bytes 73..82.
     */
    private static void pushScore() {
        if (saveData[83] >= 8) {
            saveData[83] = 8;
            for (int i = 0; i < 7; i++) {
                System.arraycopy(saveData, ((i + 1) * 10) + 3, saveData, (i * 10) + 3, 10);
            }
            for (int i2 = 0; i2 < 5; i2++) {
                GameUtils.writeShort(saveData, ((saveData[83] - 1) * 10) + 3 + (i2 << 1), scores[i2]);
            }
            return;
        }
        for (int i3 = 0; i3 < 5; i3++) {
            GameUtils.writeShort(saveData, (saveData[83] * 10) + 3 + (i3 << 1), scores[i3]);
        }
        saveData[83] = (byte)(saveData[83] + 1);
    }

    private static boolean isFirstRun() {
        return saveData[327] == 0;
    }

    private static void loadRecentScores() {
        scores = new int[5];
        for (int i = 0; i < 5; i++) {
            if (saveData[83] == 0) {
                // With no stored row this reads row 0; otherwise it reads the newest row, at index
                // count minus one.
                scores[i] = GameUtils.readShort(saveData, (saveData[83] * 10) + 3 + (i << 1));
            } else {
                scores[i] = GameUtils.readShort(saveData, ((saveData[83] - 1) * 10) + 3 + (i << 1));
            }
        }
    }

    private static boolean hasEnoughPlays() {
        return saveData[327] >= 5;
    }

    private static boolean grantNewItems() {
        boolean hadItems = false;
        // The date check runs first so a new day can restore the allowance before any flag is
        // read.
        checkDateChange();
        if (saveData[372] != 0) {
            jumpCount = 0;
            // Flags at bytes 336..370 cover 35 items; an item in state 1 is moved to state 2 and
            // listed. Items 0..24 map five to a row onto bytePool rows 0..4, and 25..34 onto rows
            // 5..6, so item 27 gives row 5, column 2.
            for (int i = 0; i < 35; i++) {
                if (saveData[i + 336] == 1) {
                    saveData[i + 336] = 2;
                    if (i < 25) {
                        grantedItems[jumpCount] = bytePool[i / 5][i % 5];
                        grantedSlots[jumpCount] = i / 5;
                    } else {
                        grantedItems[jumpCount] = bytePool[5 + ((i - 25) / 5)][(i - 25) % 5];
                        grantedSlots[jumpCount] = 5 + ((i - 25) / 5);
                    }
                    jumpCount++;
                    saveData[372] = (byte)(saveData[372] - 1);
                    // Each grant uses one unit of the allowance, so jumpCount never exceeds the
                    // allowance held when the scan began.
                    if (saveData[372] == 0) break;
                }
            }
            // State is saved even when nothing was granted, because the date check may have
            // changed byte 372.
            persistState(true);
            if (jumpCount > 0) hadItems = true;
            return hadItems;
        }
        jumpCount = 0;
        return hadItems;
    }

    private static void handleCodeInput() {
        if (updateKeyRepeat(512)) {
            do {
                // Adding 9 before the modulo keeps the column non-negative, so column 0 wraps to
                // 8. Cells holding a space are skipped, so every row and column needs a non-space
                // cell or this loop never ends.
                cursorCol = (cursorCol - 1 + 9) % 9;
            } while (base32Alphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (updateKeyRepeat(2048)) {
            do {
                cursorCol = (cursorCol + 1) % 9;
            } while (base32Alphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (updateKeyRepeat(130)) {
            do {
                cursorRow = (cursorRow - 1 + 4) % 4;
            } while (base32Alphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (updateKeyRepeat(8192)) {
            do {
                cursorRow = (cursorRow + 1) % 4;
                if (cursorRow == 4) cursorCol = 1;
            } while (base32Alphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (updateKeyRepeat(1040)) {
            if (cursorRow == 4) {
                if (cursorCol == 1) {
                    saveName();
                    setSelectionFromInt(55);
                    playSound(24);
                }
                if (cursorCol == 5) {
                    trimName();
                }
            } else {
                // Once eight characters are held, trimName runs before the append, matching the
                // eight 20-pixel boxes that drawCodeEntry draws.
                if (enteredCode.length() >= 8) trimName();
                enteredCode = new StringBuffer().append(enteredCode).append(base32Alphabet[(cursorRow * 9) + cursorCol]).toString();
                playSound(24);
            }
        }
        // A finish key saves only a non-empty code, matching the soft keys that drawCodeEntry
        // shows only when a code exists.
        if (updateKeyRepeat(262144) && enteredCode.length() > 0) {
            saveName();
            setSelectionFromInt(55);
            playSound(24);
        }
        if (updateKeyRepeat(131072)) {
            trimName();
        }
    }

    private static void drawCodeEntry() {
        drawOverlay(0);
        drawTitle(113, -1);
        drawTiled(canvas, 40, 70, 160, 25, 2130706432);
        for (int i = 0; i < enteredCode.length(); i++) {
            int x = 40 + 10 + (i * 20);
            measureText(new StringBuffer().append(enteredCode.charAt(i)).toString(), x, 72, 20497);
        }
        int cursorPos = enteredCode.length();
        // With all eight boxes filled the cursor stays under the last character instead of moving
        // past the 160-pixel field. Box 7 is at x 190.
        if (cursorPos >= 8) cursorPos = enteredCode.length() - 1;
        int cursorX = 40 + 10 + (cursorPos * 20);
        drawFrame(115, 6, frameIds[animIndex], cursorX, 92);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                int isHL = (row == cursorRow && col == cursorCol) ? 9 : 0;
                char ch = base32Alphabet[(row * 9) + col];
                int gx = 40 + (col * 20);
                int gy = 100 + (row * 22);
                if (row != 4) {
                    measureText(new StringBuffer().append(ch).toString(), gx, gy, isHL | 0x1010);
                } else {
                    String btnStr = "";
                    if (col == 1) btnStr = labels[407];
                    if (col == 5) btnStr = labels[549];
                    int btnIsHL = (row == cursorRow && col == cursorCol) ? 8 : 0;
                    measureText(btnStr, gx, gy, btnIsHL | 0x5010);
                }
            }
        }
        drawProgressBar();
        int leftBtn, cancelBtn;
        if (enteredCode.length() > 0) {
            leftBtn = 407;
            cancelBtn = 6;
        } else {
            leftBtn = -1;
            cancelBtn = -1;
        }
        drawHeaderBar(leftBtn, cancelBtn);
    }

    private static void drawConfirmScreen() {
        drawOverlay(0);
        drawTitle(116, -1);
        for (int i = 0; i < 2; i++) {
            int x = 70 + (i * 100);
            // The unselected option is drawn at alpha 63, and the level is put back to 255 so
            // later draws of sprite 96 are opaque.
            int alpha = (i != nameFlag) ? 63 : 255;
            sprites[96].alphaLevel = alpha;
            drawSprite(96, i, x, 130);
            sprites[96].alphaLevel = 255;
        }
        drawProgressBar();
        drawHeaderBar(407, 408);
    }

    private static void loadDateDigits() {
        drawPanel2(121, 40);
        if (dateDigits == null) {
            dateDigits = new int[10];
            dateDigits[0] = 0;
            dateDigits[1] = 1;
            dateDigits[2] = 46;
            dateDigits[3] = 0;
            dateDigits[4] = 1;
            dateDigits[5] = 46;
            dateDigits[6] = 1;
            dateDigits[7] = 9;
            dateDigits[8] = 8;
            dateDigits[9] = 0;
        }
        // Bit 4 of byte 394 marks a stored date at bytes 383..392, which replaces the defaults.
        if ((saveData[394] & 4) == 4) {
            for (int i = 0; i < 10; i++) {
                dateDigits[i] = (char) saveData[i + 383];
            }
        }
        // Slots 2 and 5 are not part of any value. The default digits give month 1, day 1 and year
        // 1980.
        dateValues[0] = (dateDigits[3] * 10) + dateDigits[4];
        dateValues[1] = (dateDigits[0] * 10) + dateDigits[1];
        dateValues[2] = (dateDigits[6] * 1000) + (dateDigits[7] * 100) + (dateDigits[8] * 10) + dateDigits[9];
        fieldIndex = 0;
    }

    private static void handleDateInput() {
        if (updateKeyRepeat(8192)) {
            fieldIndex = (fieldIndex + 1) % 3;
            playSound(19);
        }
        if (updateKeyRepeat(130)) {
            fieldIndex = ((fieldIndex + 3) - 1) % 3;
            playSound(19);
        }
        // The value changes once per press, without key repeat; the clamping below runs every
        // frame and corrects it.
        if (isKeyJustPressed(512)) {
            dateValues[fieldIndex]--;
            playSound(19);
        }
        if (isKeyJustPressed(2048)) {
            dateValues[fieldIndex]++;
            playSound(19);
        }
        if (updateKeyRepeat(263184)) {
            if (isFirstRun()) pushScore();
            resetPending2();
            playSound(19);
            activePlayer = 4;
            // activePlayer is 4 on the first confirm and 5 once a date was already stored; the bit
            // is set only after this test.
            if ((saveData[394] & 4) == 4) activePlayer = 5;
            saveData[394] = (byte)(saveData[394] | 4);
            for (int i = 0; i < 10; i++) {
                saveData[i + 383] = (byte)dateDigits[i];
            }
            persistState(true);
            setHoverTarget(2);
        }
        if (updateKeyRepeat(131072)) {
            setSelectionFromInt(55);
        }
        int valDay = dateValues[0];
        int valMonth = dateValues[1];
        int valYear = dateValues[2];
        // The month here is made one-based to match dateValues, which holds months 1..12, unlike
        // checkDateChange.
        int curYear = Calendar.getInstance(TimeZone.getDefault()).get(1);
        int curMonth = Calendar.getInstance(TimeZone.getDefault()).get(2) + 1;
        int curDay = Calendar.getInstance(TimeZone.getDefault()).get(5);
        int outDay = valDay;
        int outMonth = valMonth;
        int outYear = valYear;
        // The year is held to at most 100 years back, and a future date becomes today's date.
        if (valYear < curYear - 100) outYear = curYear - 100;
        // a date in the future is replaced by today
        if (valYear > curYear || (valYear == curYear && valMonth > curMonth) || (valYear == curYear && valMonth == curMonth && valDay > curDay)) {
            outYear = curYear;
            outMonth = curMonth;
            outDay = curDay;
        }
        // Months wrap, 13 to 1 and 0 to 12. The day then wraps against that month's length, so day
        // 0 becomes the month's last day.
        if (outMonth > 12) outMonth = 1;
        if (outMonth <= 0) outMonth = 12;
        int dim = daysInMonth(outYear, outMonth);
        if (outDay > dim) outDay = 1;
        if (outDay <= 0) outDay = dim;
        dateValues[0] = outDay;
        dateValues[1] = outMonth;
        dateValues[2] = outYear;
        // The digits are rebuilt from the clamped values, so the next confirm stores the date as
        // shown. The layout is month in slots 0..1, day in 3..4 and year in 6..9.
        dateDigits[3] = dateValues[0] / 10;
        dateDigits[4] = dateValues[0] % 10;
        dateDigits[0] = dateValues[1] / 10;
        dateDigits[1] = dateValues[1] % 10;
        dateDigits[6] = dateValues[2] / 1000;
        dateDigits[7] = (dateValues[2] % 1000) / 100;
        dateDigits[8] = (dateValues[2] % 100) / 10;
        dateDigits[9] = dateValues[2] % 10;
    }

    private static void drawDateScreen() {
        drawOverlay(0);
        drawTitle(117, -1);
        int gap = 20;
        int boxW2 = 90;
        int maxLabelW = 0;
        for (int i = 0; i < 3; i++) {
            maxLabelW = Math.max(maxLabelW, findLength(labels[i + 1492], 0));
        }
        int arrowPad = maxLabelW + 4;
        int totalWidth = arrowPad + gap + boxW2;
        // Shift ranks below minus, so this centres the block on the 240-pixel width. A 40-pixel
        // label gives a width of 154, xStart 43 and xCaret 152.
        int xStart = 240 - totalWidth >> 1;
        int xField = xStart + arrowPad + gap;
        int xCaret = xField + (boxW2 >> 1);
        for (int j = 0; j < 3; j++) {
            int y = 80 + (j * 30);
            int yIn = y - 4;
            drawTiled(canvas, xStart, yIn, totalWidth, 26, 2130763743);
            canvas.setColor(16777215);
            canvas.drawLine(xStart, yIn, xStart + totalWidth, yIn);
            canvas.drawLine(xStart, yIn, xStart, yIn + 26);
            canvas.setColor(0);
            canvas.drawLine(xStart, yIn + 26, xStart + totalWidth, yIn + 26);
            canvas.drawLine(xStart + totalWidth, yIn, xStart + totalWidth, yIn + 26);
            String displayStr = new StringBuffer().append(dateValues[j]).toString();
            // The month is shown by name, so dateValues[1] must be within 1..12.
            if (j == 1) displayStr = labels[84 + dateValues[1] - 1];
            measureText(labels[j + 1492], xStart + 4, y + 2, 1);
            measureText(displayStr, xCaret, y, 20496);
            if (fieldIndex == j) {
                int caretY = 88 + (j * 30);
                drawFrame(115, 2, animTime, xCaret - 34, caretY);
                drawFrame(115, 3, animTime, xCaret + 34, caretY);
            }
        }
        int focusY = 148;
        if (1 == fieldIndex) focusY = 118;
        if (fieldIndex == 0) focusY = 88;
        drawFrame(115, 2, animTime, xCaret - 34, focusY);
        drawFrame(115, 3, animTime, xCaret + 34, focusY);
        drawProgressBar();
        drawHeaderBar(407, 408);
    }

    private static void initPositionRandom() {
        pageTimer = 0;
        pageCounter = 0;
        // Images are chosen in steps of 2 from 125 and never repeat the previous pick back to
        // back; this needs more than one possible value.
        slotImageId = 125 + (GameUtils.randomInt(0, 49) << 1);
        while (lastSpawn == slotImageId) {
            slotImageId = 125 + (GameUtils.randomInt(0, 49) << 1);
        }
        lastSpawn = slotImageId;
        introDone = 0;
        startPage(122, 0, 0, 15, 40, 135, 160, 0, 8);
    }

    private static void initParticles() {
        elapsedTicks = 0L;
        board = new SpritePool(15, 3, 0);
        for (int i = 0; i < 3; i++) {
            board.spawn((GameUtils.randomRange(0, 1800) >> 2) + 150 + 1, (GameUtils.randomRange(0, 64) >> 1) + 32 + 1, 0, 0);
            ((ActorSprite) board.activeList.elementAt(i)).setAnimation(41, i);
        }
        particleTimer = 0;
        // The alternate intro text and introMode 0 apply only when byte 327 is exactly 5 and
        // subMode is 0.
        if (saveData[327] != 5 || subMode != 0) {
            drawPanel2(110, 40);
            introMode = 1;
        } else {
            introMode = 0;
            drawPanel2(1499, 40);
        }
    }

    private static void drawSelectedGame() {
        boolean hasMiniMap = false;
        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
            hasMiniMap = true;
        }
        if (hasMiniMap) {
            int imgIdx = findIndex(5, categoryIndex) + 364;
            startPage(imgIdx, 0, 0, 20, 80, 136, 120, 4096, 6);
        } else {
            int imgIdx2 = categoryIndex + 334;
            startPage(imgIdx2, 0, 0, 20, 80, 136, 120, 4096, 6);
        }
    }

    /**
     * Mode 2 gives 10, mode 3 gives 11 and other cases give actionCount plus 5; unmatched
     * combinations return -1.
     */
    private static int getMenuKind() {
        int index = -1;
        if (gameMode3 == 2) index = 10;
        else if (gameMode3 == 3) index = 11;
        else if (gameMode3 == 0) index = actionCount + 5;
        else if (gameMode3 == 1) {
            if (subMode == 1) index = 10;
            else if (subMode == 2) index = 11;
            else if (subMode == 0) index = actionCount + 5;
        }
        return index;
    }

    private static void drawHud3() {
        int colorIdx = textColor;
        String colorStr = new StringBuffer("|").append(colorIdx).toString();
        sprites[108].setFrame(colorIdx);
        drawSprite(108, 0, 36, 36);
        drawSprite(106, colorIdx + 7, 36, 12);
        measureText(labels[categoryIndex], 70, 36, colorIdx + 20480);
        drawProgressBar();
        // categoryInfo holds pairs of a sprite frame and a label index for each category.
        drawSprite(120, categoryInfo[categoryIndex << 1], 80, 278);
        int titleWidth = findLength(labels[categoryInfo[(categoryIndex << 1) + 1]], 4112);
        // The title is centred at x 80 unless its left edge would fall within 4 pixels of the
        // border. A width of 160 gives x 84.
        int tx1 = 80 - titleWidth / 2 <= 4 ? titleWidth / 2 + 4 : 80;
        measureText(new StringBuffer().append(colorStr).append(labels[categoryInfo[(categoryIndex << 1) + 1]]).toString(), tx1, 284, 4112);
    }
}
