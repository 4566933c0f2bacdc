package com.solsatra.android.GAND.GloftGC20.MCGbrain;
import app.classic.control.BackBuffer;
import app.obrora.GameCanvas;
import java.util.Vector;

// Level setup routines (hit patterns, sequences, maps, bubbles, styles and layered boards)
// and the shared state they use.
public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {

    private static int animFrame;
    private static int boardWidth;
    private static int pieceMin;
    private static int pieceMax;
    private static int maxColumnIndex;
    private static int[][] hitGridA;
    private static int baseRowIndex;
    private static int[][] hitGridB;
    private static int[] hitListA;
    private static int stepCount;
    private static String sequenceText;
    private static Vector menuItems;
    private static int answerCount;
    private static int[] answers;
    private static int targetValue;
    private static int compareMode;
    private static int compareValue;
    private static int[] choiceValues;
    private static int lastRandom;
    public static SpriteSheetRenderer[] sprites;
    private static Object[] resources;
    private static int id;

    public static int effectCount;
    public static int level2;
    public static int phase;
    public static int moveDirection;
    public static int gameMode3;
    public static int subMode;
    public static int frameIndex2;
    public static boolean hardMode;
    public static boolean repeatingBackground;

    private static int mapWidth;
    private static int mapPieceCount;
    private static int selectedIndex2;
    private static int blockTotal;
    private static int winCount;
    private static int boardHeight;
    private static int boardWidth2;
    private static int fallbackTimer;
    private static int centerX;
    private static int centerY2;

    public static SpritePool board;
    public static SpritePool buttonSet;

    private static boolean needsInit;
    private static boolean animating;
    private static ActorSprite ballSprite;
    private static int delay2;
    private static ActorSprite[][] cells2;
    private static int[] cardSlots;
    private static int tickBudget;
    private static int stepTotal;
    private static int columnCount2;
    private static int startTile;
    private static int[] hintCards;
    private static int currentIndex;
    private static int currentStep;
    private static int styleIndex;
    private static int frameDuration;
    private static int[][] previousLayout;
    private static int flashTimer;
    private static int maxSize;
    private static int fastSpeed;
    private static int midSize;
    private static int pieceCount;
    private static int lastParam;
    private static int[] slotMasks;
    private static int floorY;
    private static BackBuffer boardImageData;
    private static int orbX;
    private static int orbY;
    private static int orbVelX;

    private static boolean[] buttonEnabled = new boolean[3];

    private static int baseTile;
    private static int focusIndex;
    private static int baseSize;
    private static int hashSeed;
    private static int angleLimit;
    private static int brushSize;
    private static int lineWidth2;
    private static int maxRetries;
    private static int boardWidth3;
    private static int boardHeight2;
    private static int[] styleSizeTable;
    private static int layers;
    private static int columnCount3;
    private static int colorCount2;
    private static int[] isoAxisOffsets;
    private static int lastRow;
    private static int maxLength2;

    private static char[] costTable;
    private static int answerBase;

    private static int[] frameIds;

    private static byte[] saveData;

    /**
     * Builds three hit-pattern rows in hitGridA, then three rows in hitGridB: row 0 is a copy of
     * one hitGridA row and rows 1 and 2 are that row with one recorded transform each. Empty slots
     * hold -1.
     */
    private static void initBoardPatterns(int level) {
            int[] params = ((int[][]) resources[19])[level];
            boardWidth = params[0];
            pieceMin = params[1];
            pieceMax = params[2];
            // Stored as params[3] minus one, so it is the largest usable index.
            maxColumnIndex = params[3] - 1;
            // Every slot starts at -1 (empty); the counts below rely on that marker.
            hitGridA = new int[3][4];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    hitGridA[i][j] = -1;
                }
            }
            // pieceMax must not exceed 4. Each entry needs a distinct value % 4 and a slot in a
            // 4-wide row, so a fifth entry could not be placed.
            int pieceTotal = FixedMath.randomRange(pieceMin, pieceMax);
            int idx = 0;
            // Each entry packs (column << 2) + row, with every row used at most once
            while (idx < pieceTotal) {
                int colX = FixedMath.randomRange(0, boardWidth - 1);
                int colY = FixedMath.randomRange(0, 3);
                // Probe upward from the random row value, wrapping 3 to 0, until it differs from
                // every earlier entry's value % 4.
                while (true) {
                    boolean taken = false;
                    for (int k = 0; k < idx; k++) {
                        if (colY == hitGridA[0][k] % 4) {
                            taken = true;
                            break;
                        }
                    }
                    if (taken) {
                        colY++;
                        colY %= 4;
                    }
                    if (!taken) {
                        break;
                    }
                }
                hitGridA[0][idx] = colY + (colX << 2);
                idx++;
            }
            // Row 1 gets entries [0, split) and row 2 gets [split, pieceTotal), each at the same
            // indices as in row 0. For example, with 4 entries and split 1, row 1 holds index 0
            // and row 2 holds indices 1 to 3.
            int split = FixedMath.randomRange(1, pieceTotal - 1);
            System.arraycopy(hitGridA[0], 0, hitGridA[1], 0, split);
            System.arraycopy(hitGridA[0], split, hitGridA[2], split, pieceTotal - split);
            // Picks one of the three rows. filled counts its non-empty slots, and the transform
            // rules below depend on that count.
            baseRowIndex = FixedMath.randomRange(0, 100) % 3;
            int filled = 0;
            for (int j = 0; j < 4; j++) {
                if (hitGridA[baseRowIndex][j] != -1) {
                    filled++;
                }
            }
            hitGridB = new int[3][4];
            hitListA = new int[3];
            boolean usedColorFlag = false;
            boolean usedFourFlag = false;
            boolean usedLeftFlag = false;
            boolean usedSplitFlag = false;
            boolean usedRightFlag = false;
            boolean usedWrapFlag = false;
            for (int row = 0; row < 3; row++) {
                for (int j = 0; j < 4; j++) {
                    hitGridB[row][j] = -1;
                }
                // Row 0 is the untouched base. hitListA stores -1 for it, meaning no transform.
                if (row == 0) {
                    System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[0], 0, 4);
                    hitListA[row] = -1;
                } else {
                    // A rejected kind advances modulo 6, so kind 6 can only come from the first
                    // draw. For example, a rejected 6 becomes 1. The used flags allow each
                    // transform at most once across rows 1 and 2.
                    int kind = FixedMath.randomRange(0, 6);
                    boolean ok;
                    do {
                        ok = true;
                        if (kind == 0 && (filled == 4 || usedWrapFlag)) {
                            ok = false;
                        }
                        if (kind == 2 && (filled <= 1 || usedColorFlag)) {
                            ok = false;
                        }
                        if (kind == 5 && (filled <= 2 || usedSplitFlag)) {
                            ok = false;
                        }
                        if (kind == 1 && (usedLeftFlag || filled >= 4)) {
                            ok = false;
                        }
                        // Kind 4 is always rejected here, so the kind 4 branch below is only
                        // reached when kind is 1.
                        if (kind == 4) {
                            ok = false;
                        }
                        if (kind == 3 && (boardWidth <= 1 || usedFourFlag)) {
                            ok = false;
                        }
                        if (kind == 6 && (filled < 2 || boardWidth <= 1 || usedRightFlag)) {
                            ok = false;
                        }
                        if (!ok) {
                            kind++;
                            kind %= 6;
                        }
                    } while (!ok);
                    hitListA[row] = kind;
                    // Keeps value / 4 and advances value % 4 by one, wrapping 3 to 0. For example,
                    // 9 becomes 10 and 11 becomes 8. Rejected when filled is 4, because then every
                    // % 4 value is already in use.
                    if (kind == 0) {
                        for (int k = 0; k < 4; k++) {
                            if (hitGridB[0][k] != -1) {
                                int rowPart = hitGridB[0][k] / 4;
                                int colPart = hitGridB[0][k] % 4;
                                hitGridB[row][k] = (rowPart << 2) + (colPart + 1) % 4;
                            }
                        }
                        usedWrapFlag = true;
                    }
                    // Copies the base row and fills its first empty slots, 1 for kind 1 and 2 for
                    // kind 4, with new entries. Kind 1 needs filled below 4 so that an empty slot
                    // and a free % 4 value both exist.
                    if (kind == 1 || kind == 4) {
                        int remaining = kind == 1 ? 1 : 2;
                        System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[row], 0, 4);
                        outer:
                        for (int k = 0; k < 4; k++) {
                            if (hitGridB[row][k] == -1) {
                                int slotCol = FixedMath.randomRange(0, boardWidth - 1);
                                int slotRow = FixedMath.randomRange(0, 3);
                                while (true) {
                                    boolean taken = false;
                                    for (int m = 0; m < 4; m++) {
                                        // Checks row 0 of hitGridB, which equals the base row, so
                                        // a new entry never reuses a % 4 value already on the
                                        // base.
                                        if (slotRow == hitGridB[0][m] % 4) {
                                            taken = true;
                                            break;
                                        }
                                    }
                                    if (taken) {
                                        slotRow++;
                                        slotRow %= 4;
                                    }
                                    if (!taken) {
                                        break;
                                    }
                                }
                                hitGridB[row][k] = slotRow + (slotCol << 2);
                                if (--remaining == 0) {
                                    break outer;
                                }
                            }
                        }
                        if (kind == 1) {
                            usedLeftFlag = true;
                        }
                    }
                    // Clears the first filled slot (kind 2) or the first two filled slots (kind
                    // 5). The filled limits checked above ensure at least one entry remains.
                    if (kind == 2 || kind == 5) {
                        int remaining = kind == 2 ? 1 : 2;
                        System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[row], 0, 4);
                        int k = 0;
                        while (true) {
                            if (k >= 4) {
                                break;
                            }
                            if (hitGridB[row][k] != -1) {
                                hitGridB[row][k] = -1;
                                if (--remaining == 0) {
                                    break;
                                }
                            }
                            k++;
                        }
                        if (kind == 2) {
                            usedColorFlag = true;
                        } else {
                            usedSplitFlag = true;
                        }
                    }
                    // Advances value / 4 by one, modulo boardWidth, on the first one or two filled
                    // entries. boardWidth must exceed 1 or the value would not change.
                    if (kind == 3 || kind == 6) {
                        System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[row], 0, 4);
                        int remaining = kind == 3 ? 1 : 2;
                        int k = 0;
                        while (true) {
                            if (k >= 4) {
                                break;
                            }
                            if (hitGridB[row][k] != -1) {
                                int rowPart = hitGridB[row][k] / 4;
                                int colPart = hitGridB[row][k] % 4;
                                // Example with boardWidth 3: 9 has 2 as value / 4 and 1 as value %
                                // 4. It wraps to 0 as value / 4 and becomes 1.
                                hitGridB[row][k] = ((rowPart + 1) % boardWidth << 2) + colPart;
                                if (--remaining == 0) {
                                    break;
                                }
                            }
                            k++;
                        }
                        if (kind == 3) {
                            usedFourFlag = true;
                        } else {
                            usedRightFlag = true;
                        }
                    }
                }
            }
            columnCount2 = 3;
            frameDuration = 350;
            hintCards = new int[columnCount2];
            currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
            currentStep = getLevelBonus(columnCount2);
            phase = 0;
    }

    /**
     * levelData holds, in order: the answerBase range, stepCount, the percent chance of hard mode,
     * and the percent chance of a comparison. The comparison is only possible in hard mode.
     */
    private static void setupSequenceLevel(int level) {
            int[] levelData = ((int[][]) resources[21])[level];
            answerBase = FixedMath.randomRange(levelData[0], levelData[1]);
            stepCount = levelData[2];
            boolean hard = false;
            if (FixedMath.randomRange(0, 100) <= levelData[3]) {
                hard = true;
            }
            hardMode = hard;
            boolean useCompare = false;
            if (hard && FixedMath.randomRange(0, 100) <= levelData[4]) {
                useCompare = true;
            }
            compareMode = 0;
            if (useCompare) {
                // compareMode is -1 or 1 only when useCompare is set, and 0 otherwise.
                compareMode = FixedMath.randomRange(0, 100) < 50 ? -1 : 1;
            }
            int startValue = FixedMath.randomRange(1, 100);
            // The start value is narrowed to 1..30 while level2 is below 33.
            if (level2 < 33) {
                startValue = FixedMath.randomRange(1, 30);
            }
            Vector items = new Vector();
            menuItems = items;
            items.addElement(new StringBuffer().append(startValue).toString());
            for (int k = 0; k < stepCount - 1; k++) {
                appendOperation(items, k == stepCount - 2);
            }
            sequenceText = "";
            for (int k = 0; k < items.size(); k++) {
                // Entries are numbers kept as strings. Negative entries are operator codes, shown
                // through costTable at even indices. For example, -3 reads costTable[6].
                int value = Integer.parseInt((String) items.elementAt(k));
                if (value < 0) {
                    sequenceText = new StringBuffer().append(sequenceText).append(costTable[-value << 1]).toString();
                } else {
                    sequenceText = new StringBuffer().append(sequenceText).append(value).toString();
                }
            }
            toPostfix(sequenceText);
            // -7 marks the end of the expression. The target value follows it, and the hard-mode
            // scan below stops at the marker.
            items.addElement("-7");
            targetValue = evaluateExpression();
            items.addElement(new StringBuffer().append(targetValue).toString());
            if (useCompare) {
                // delta is in [0, |targetValue| / 10] and is forced to at least 1. For example, a
                // target of 57 gives 0..5, and a target of 5 gives 0, which becomes 1. With
                // compareMode -1, compareValue is above the target; otherwise it is below.
                int delta = FixedMath.randomRange(0, Math.abs((targetValue * 10) / 100));
                if (delta == 0) {
                    delta = 1;
                }
                compareValue = compareMode == -1 ? delta + targetValue : targetValue - delta;
            }
            if (hardMode) {
                answers = new int[stepCount];
                answerCount = 0;
                columnCount2 = 4;
                // Four slots start as negative random decoys in -1..-100. Positive operands before
                // -7 then overwrite them from slot 0, stored negated. Zero values are skipped, and
                // at most four positive entries may come before the marker.
                hintCards = new int[4];
                choiceValues = new int[4];
                for (int k = 0; k < 4; k++) {
                    hintCards[k] = -FixedMath.randomRange(1, 100);
                }
                int found = 0;
                for (int k = 0; k < menuItems.size(); k++) {
                    int value = Integer.parseInt((String) menuItems.elementAt(k));
                    if (value == -7) {
                        break;
                    }
                    if (value > 0) {
                        hintCards[found] = -value;
                        found++;
                    }
                }
                // Four random pair swaps. A pair with a == b is left as it is, so the order can
                // stay unchanged.
                for (int k = 0; k < 4; k++) {
                    int a = FixedMath.randomRange(0, 3);
                    int b = FixedMath.randomRange(0, 3);
                    if (a != b) {
                        int tmp = hintCards[a];
                        hintCards[a] = hintCards[b];
                        hintCards[b] = tmp;
                    }
                }
                currentIndex = 0;
                currentStep = getLevelBonus(columnCount2);
            } else {
                // Hard mode keeps one more answer slot (stepCount) than normal mode (stepCount -
                // 1).
                answers = new int[stepCount - 1];
                answerCount = 0;
                hintCards = new int[]{0, 1, 2, 3};
                columnCount2 = 4;
                currentIndex = 0;
                currentStep = getLevelBonus(columnCount2);
            }
            frameDuration = GameSettings.sequenceDelay;
            effectCount = 0;
            phase = 0;
            id = 0;
    }

    public static void stopGame() {
            repeatingBackground = false;
    }

    /**
     * Shows frame 7 on the first run or when buttonEnabled[0] is off. Otherwise it picks frame 0,
     * 1 or 2 by comparing averageScore() with saveData[395].
     */
    private static void onPieceTouch(int pieceIndex) {
            sprites[110].setFrame(pieceIndex);
            if (!isFirstRun() && buttonEnabled[0]) {
                // Equal gives frame 0, lower gives frame 2, higher gives frame 1.
                if (averageScore() == saveData[395]) {
                    drawFrameSprite(110, 0, frameIds[frameIndex2], 0, 0);
                } else if (averageScore() <= saveData[395]) {
                    drawFrameSprite(110, 2, frameIds[frameIndex2], 0, 0);
                } else {
                    drawFrameSprite(110, 1, frameIds[frameIndex2], 0, 0);
                }
            } else {
                drawSprite(110, 7, 0, 0);
            }
    }

    /**
     * Fills a boardWidth2 x boardHeight grid of 40 px cells, indexed cells2[column][row].
     * mapPieceCount cells show baseTile and every other cell shows a different tile.
     */
    private static void setupMapLevel(int level) {
            board.releaseAll();
            buttonSet.releaseAll();
            int[] mapData = ((int[][]) resources[1])[level];
            mapWidth = mapData[0];
            mapPieceCount = mapData[1];
            selectedIndex2 = 0;
            boardHeight = mapData[3];
            boardWidth2 = mapData[2];
            fallbackTimer = mapData[4];
            baseTile = FixedMath.randomRange(0, 7);
            moveDirection = 0;
            clearCurrentSlot();
            for (int r = 0; r < boardWidth2; r++) {
                for (int c = 0; c < boardHeight; c++) {
                    cells2[r][c] = null;
                }
            }
            // Center the grid on the 240x320 screen
            int offX = ((240 - (boardWidth2 * 40)) - 4) >> 1;
            // Example: 5 columns give offX (240 - 200 - 4) >> 1 = 18. 6 rows give offY 38 + 40 =
            // 78.
            int offY = (((320 - (boardHeight * 40)) - 4) >> 1) + 40;
            for (int n = 0; n < mapPieceCount; n++) {
                int col = FixedMath.randomRange(0, 100) % boardWidth2;
                int row = FixedMath.randomRange(0, 100) % boardHeight;
                // Retries until it finds a free cell, so mapPieceCount must not exceed boardWidth2
                // * boardHeight.
                while (cells2[col][row] != null) {
                    col = FixedMath.randomRange(0, 100) % boardWidth2;
                    row = FixedMath.randomRange(0, 100) % boardHeight;
                }
                ActorSprite sprite = board.spawn(2, 0, 0, 0);
                sprite.setAnimation(30, baseTile);
                sprite.setPos((col * 40) + offX + 18, (row * 40) + offY + 18);
                cells2[col][row] = sprite;
            }
            for (int r = 0; r < boardWidth2; r++) {
                for (int c = 0; c < boardHeight; c++) {
                    if (cells2[r][c] == null) {
                        // The range baseTile+1 .. baseTile+7, taken mod 8, never yields baseTile.
                        // For example, baseTile 6 gives 7, 0, 1, 2, 3, 4 or 5.
                        int anim = FixedMath.randomRange(baseTile + 1, (baseTile + 8) - 1) % 8;
                        ActorSprite sprite = board.spawn(2, 0, 0, 0);
                        sprite.setAnimation(30, anim);
                        sprite.setPos((r * 40) + offX + 18, (c * 40) + offY + 18);
                        cells2[r][c] = sprite;
                    }
                }
            }
            effectCount = 0;
            needsInit = false;
            centerX = boardWidth2 / 2;
            centerY2 = boardHeight / 2;
            resetPending();
            phase = 2;
            resetCooldowns();
            markTimer(0, 100);
    }

    /**
     * Only mode 1 counts toward winCount. Every mode moves to phase 3.
     */
    private static void endLevel(int mode) {
            moveDirection = mode;
            if (mode == 1) {
                winCount++;
            }
            phase = 3;
            focusIndex = 30;
    }

    /**
     * Puts indices 0..count-1 into distinct random slots out of 9. Slots left over stay -1.
     */
    private static void shuffleTiles(int count) {
            cardSlots = new int[9];
            for (int k = 0; k < cardSlots.length; k++) {
                cardSlots[k] = -1;
            }
            for (int k = 0; k < count; k++) {
                int slot;
                // This loop never ends if count exceeds 9.
                do {
                    slot = FixedMath.randomBetween(0, 8);
                } while (cardSlots[slot] >= 0);
                cardSlots[slot] = k;
            }
    }

    /**
     * Sets animFrame to an odd frame from 3 to 13. In subModes 1 and 2 a larger size gives a lower
     * frame. In any other subMode, size is compared with lastRandom.
     */
    private static void updateCellSize(int size) {
            if (subMode == 2) {
                // Size 20 falls through to frame 13. A size above 70 returns and leaves animFrame
                // unchanged.
                if (size != 20) {
                    if (size <= 30) {
                        animFrame = 11;
                        return;
                    }
                    if (size <= 40) {
                        animFrame = 9;
                        return;
                    }
                    if (size <= 50) {
                        animFrame = 7;
                        return;
                    }
                    if (size <= 60) {
                        animFrame = 5;
                        return;
                    } else if (size <= 70) {
                        animFrame = 3;
                        return;
                    } else {
                        return;
                    }
                }
            } else if (subMode == 1) {
                // Example: size 55 gives frame 9. Sizes of 100 and above give 3. Sizes of 20 and
                // below fall through to 13.
                if (size > 20) {
                    if (size <= 40) {
                        animFrame = 11;
                        return;
                    }
                    if (size <= 60) {
                        animFrame = 9;
                        return;
                    }
                    if (size <= 80) {
                        animFrame = 7;
                        return;
                    }
                    if (size < 100) {
                        animFrame = 5;
                        return;
                    } else {
                        animFrame = 3;
                        return;
                    }
                }
            } else {
                // Example: size - lastRandom of -2 gives 5, 0 gives 7, and 6 or more gives 13.
                if (size - lastRandom <= -3) {
                    animFrame = 3;
                    return;
                } else if (size - lastRandom < 0) {
                    animFrame = 5;
                    return;
                } else if (size - lastRandom <= 1) {
                    animFrame = 7;
                    return;
                } else if (size - lastRandom <= 3) {
                    animFrame = 9;
                    return;
                } else if (size - lastRandom <= 5) {
                    animFrame = 11;
                    return;
                } else {
                    animFrame = 13;
                    return;
                }
            }
            animFrame = 13;
            return;
        }

    private static void setupBubbleLevel(int level) {
            int[] levelData = ((int[][]) resources[3])[level];
            floorY = 32874496;
            ballSprite = new ActorSprite();
            ballSprite.setState(6, 0, 0, 0, 0);
            int speedPercent = levelData[1];
            // Example: speedPercent 50 gives -524288. From that, maxSize is -786432, fastSpeed is
            // -367001, midSize is -629145 and hashSeed is -174762, because division truncates
            // toward zero.
            int pieceSpeed = (-1048576 * speedPercent) / 100;
            baseSize = pieceSpeed;
            maxSize = (pieceSpeed * 15) / 10;
            fastSpeed = (pieceSpeed * 7) / 10;
            midSize = (pieceSpeed * 12) / 10;
            hashSeed = pieceSpeed / 3;
            ballSprite.velocityY = pieceSpeed / 3;
            ballSprite.kind = Math.abs(hashSeed);
            ballSprite.level = fastSpeed;
            FixedMath.randomRange(1, 2);
            pieceCount = 0;
            angleLimit = levelData[2];
            brushSize = levelData[3];
            lineWidth2 = levelData[4];
            lastParam = levelData[5];
            flashTimer = levelData[0] * 1000;
            board.releaseAll();
            int rowY = 33570816;
            for (int r = 0; r < 8; r++) {
                // pieceCount is overwritten on every row and ends holding the last row's count.
                int count = pieceCount = FixedMath.randomRange(lineWidth2, brushSize);
                // Each row gets fresh masks, four bits per slot. A slot with value 15 has no free
                // bit left.
                slotMasks = new int[maxRetries];
                for (int k = 0; k < count; k++) {
                    // Non-negative draws are shifted up, so offset is never 0. Example with
                    // maxRetries 5: offsets -2, -1, 1, 2 map to slots 0, 1, 3, 4. Slot 2 is only
                    // reached by probing.
                    int offset = FixedMath.randomRange(-(maxRetries / 2), maxRetries / 2 - 1);
                    if (offset >= 0) {
                        offset++;
                    }
                    // offset + 2 is used as an index into slotMasks, so it must stay below
                    // maxRetries.
                    int slotIndex = offset + 2;
                    // Every slot has all four bits set: the board is full
                    boolean full = true;
                    for (int m = 0; m < maxRetries; m++) {
                        if (slotMasks[m] != 15) {
                            full = false;
                        }
                    }
                    // Stops placing as soon as every slot is full. Rows not yet built are skipped,
                    // but the same phase and delay are still set.
                    if (full) {
                        phase = 0;
                        delay2 = 500;
                        return;
                    }
                    // Probes to the next slot that is not full, wrapping. offset is recomputed so
                    // that posX matches the slot finally chosen.
                    while (slotMasks[slotIndex] == 15) {
                        slotIndex++;
                        slotIndex %= maxRetries;
                        offset = slotIndex - 2;
                    }
                    ActorSprite sprite = board.spawn(6, 0, 0, 0);
                    sprite.posX = (offset << 5) + 120;
                    // The slot is not full, so this probe always finds a free bit.
                    int bit = FixedMath.randomRange(0, 4 - 1);
                    while ((slotMasks[slotIndex] & (1 << bit)) != 0) {
                        bit++;
                        bit %= 4;
                    }
                    slotMasks[slotIndex] |= 1 << bit;
                    // The bit picks one of four vertical lanes 163840 apart. The jitter term is
                    // shifted by 12, like the other posY terms.
                    sprite.posY = (81920 + rowY + (bit * 163840)) + (FixedMath.randomRange(-8, 8) << 12);
                    sprite.velocityY = midSize;
                    sprite.level = midSize;
                }
                // A row step is 655360, which is 4 * 163840, plus angleLimit << 12. The four lanes
                // of one row therefore end before the next row begins.
                rowY += 655360 + (angleLimit << 12);
            }
            phase = 0;
            delay2 = 500;
    }

    private static void setupStyleLevel(int level) {
            byte[] levelData = ((byte[][]) resources[5])[level];
            stepTotal = levelData[0];
            columnCount2 = levelData[1];
            styleIndex = levelData[2];
            orbX = 120;
            orbY = 140;
            // styleSizeTable holds three ints per style: the board width, orbVelX and tickBudget.
            boardWidth3 = styleSizeTable[styleIndex * 3];
            orbVelX = styleSizeTable[(styleIndex * 3) + 1];
            tickBudget = styleSizeTable[(styleIndex * 3) + 2];
            boardHeight2 = boardWidth3 >> 1;
            startTile = FixedMath.randomRange(0, 5);
            board.releaseAll();
            boolean[] usedKinds = new boolean[6];
            boolean[] usedSlots = new boolean[12];
            hintCards = new int[columnCount2];
            // hintCards starts with startTile, followed by each placed kind until it holds
            // columnCount2 entries. Any slots beyond that stay 0.
            hintCards[0] = startTile + 0;
            usedKinds[startTile] = true;
            int placed = 1;
            for (int k = 0; k < stepTotal; k++) {
                int kind;
                // With six kinds and startTile already used, stepTotal must be at most 5 or this
                // probe never ends.
                for (kind = FixedMath.randomRange(0, 5); usedKinds[kind]; kind++, kind %= 6) {
                }
                if (placed < hintCards.length) {
                    hintCards[placed] = kind;
                    placed++;
                }
                usedKinds[kind] = true;
                ActorSprite sprite = board.spawn(1, 0, 0, 0);
                int slot;
                // The 12 slots form a grid of 4 columns by 3 rows. sprite.level stores the row.
                for (slot = FixedMath.randomRange(0, 11); usedSlots[slot]; slot++, slot %= 12) {
                }
                usedSlots[slot] = true;
                int row = slot / 4;
                // Example: slot 7 is row 1, column 3, which gives position (165, 139).
                sprite.posX = (slot % 4 * 30) + 75;
                sprite.posY = (row * 35) + 104;
                sprite.level = row;
                sprite.setAnimation(101, kind);
            }
            currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
            currentStep = getLevelBonus(columnCount2);
            boardImageData = BackBuffer.createEmpty(boardWidth3, boardWidth3);
            animating = false;
            needsInit = false;
            moveDirection = 0;
            phase = 0;
            frameDuration = 350;
    }

    /**
     * levelData has 3 header bytes (layers, columnCount3, colorCount2), followed by 4-byte
     * entries: layer, column, min count, max count.
     */
    private static void buildLayeredLevel(int level) {
            resetCooldowns();
            markTimer(0, 1000);
            byte[] levelData = ((byte[][]) resources[6])[level];
            layers = levelData[0];
            columnCount3 = levelData[1];
            colorCount2 = levelData[2];
            int entries = (levelData.length - 3) / 4;
            boolean same = true;
            int[][] layout;
            int[][][] volume;
            // Regenerate until the layout differs from the previous one
            do {
                layout = new int[entries][3];
                volume = new int[layers][columnCount3][colorCount2];
                blockTotal = 0;
                for (int k = 0; k < entries; k++) {
                    byte layer = levelData[3 + (k << 2)];
                    byte column = levelData[3 + (k << 2) + 1];
                    int count = FixedMath.randomRange(levelData[3 + (k << 2) + 2], levelData[3 + (k << 2) + 3]);
                    for (int m = 0; m < count; m++) {
                        // Fills cells 0..count-1 along the second axis at the entry's column on
                        // the third axis. count must not exceed columnCount3, and column must be
                        // below colorCount2.
                        volume[layer][m][column] = 1;
                    }
                    layout[k][0] = layer;
                    layout[k][1] = column;
                    layout[k][2] = count;
                    blockTotal += count;
                }
                // previousLayout survives between calls, and a different entry count counts as
                // different. A level with only one possible layout would loop here forever when it
                // is built twice in a row.
                if (previousLayout == null || previousLayout.length != layout.length) {
                    same = false;
                } else {
                    for (int k = 0; k < previousLayout.length; k++) {
                        if (previousLayout[k][0] != layout[k][0] || previousLayout[k][1] != layout[k][1] || previousLayout[k][2] != layout[k][2]) {
                            same = false;
                            break;
                        }
                    }
                }
            } while (same);
            previousLayout = layout;
            resetTimer();
            board.releaseAll();
            for (int l = 0; l < layers; l++) {
                for (int c = 0; c < columnCount3; c++) {
                    for (int r = 0; r < colorCount2; r++) {
                        ActorSprite sprite;
                        // Empty cells get a hidden sprite with the default blockState. Filled
                        // cells get blockState 1.
                        if (volume[l][c][r] == 0) {
                            sprite = board.spawn(1, 0, 0, 0);
                            sprite.visible = false;
                        } else {
                            // Filled cells are only spawned when they lie on a face through the
                            // origin; interior filled cells get no sprite.
                            if (l != 0 && c != 0 && r != 0) {
                                continue;
                            }
                            sprite = board.spawn(1, 0, 0, 0);
                            sprite.visible = false;
                            sprite.blockState = 1;
                        }
                        sprite.phase = l;
                        sprite.slotIndex = c;
                        sprite.targetIndex = r;
                        sprite.setAnimation(52, 0);
                        // isoAxisOffsets holds an x,y step for each axis: [0,1] for the layer,
                        // [2,3] for the column, [4,5] for r. The origin is at (120, 130).
                        sprite.posX = 120 + (isoAxisOffsets[0] * l) + (isoAxisOffsets[2] * c) + (isoAxisOffsets[4] * r);
                        sprite.posY = 130 + (isoAxisOffsets[1] * l) + (isoAxisOffsets[3] * c) + (isoAxisOffsets[5] * r);
                    }
                }
            }
            // Sort sprites by distance from the origin, farthest first
            Vector sorted = new Vector();
            int size = board.activeList.size();
            int[] scores = new int[size];
            for (int k = 0; k < size; k++) {
                ActorSprite sprite = (ActorSprite) board.activeList.elementAt(k);
                int d2 = sprite.slotIndex * sprite.slotIndex + sprite.targetIndex * sprite.targetIndex;
                scores[k] = sprite.phase * sprite.phase + d2;
            }
            // Selection sort by l² + c² + r², largest first. It takes O(n²) time. Taken entries
            // are set to -1 so they are never picked again. Among equal scores, the earlier sprite
            // comes first.
            for (int k = 0; k < size; k++) {
                int best = -1;
                long bestScore = -1L;
                for (int m = 0; m < size; m++) {
                    if (bestScore < scores[m]) {
                        bestScore = scores[m];
                        best = m;
                    }
                }
                sorted.addElement(board.activeList.elementAt(best));
                scores[best] = -1;
            }
            board.activeList = sorted;
            phase = 0;
            lastRow = columnCount3 - 1;
            // Rebuilds buttonSet with 3 or 4 sprites, each spawned with kind k and the layer
            // count.
            if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
                buttonSet.releaseAll();
                buttonSet = null;
                int poolSize = FixedMath.randomBetween(3, 4);
                buttonSet = new SpritePool(13, poolSize, 0);
                for (int k = 0; k < poolSize; k++) {
                    buttonSet.spawn(k, layers, 0, 0);
                }
            }
    }
}
