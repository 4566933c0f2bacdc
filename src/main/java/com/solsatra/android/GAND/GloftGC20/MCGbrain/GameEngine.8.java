package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import java.lang.reflect.Array;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
    static final int KEY_UP = 512;
    static final int KEY_DOWN = 2048;
    static final int KEY_FIRE2 = 8192;
    private static final int SPRITE_TILE_GET = 54;
    private static final int SPRITE_TILE_RNG = 55;
    private static final int SFX_TIMER_DOWN = 27;
    private static final int MAX_NUMBER = 100;
    private static final int SLOT_FILLED = 1;
    private static final int SLOT_COUNT = 13;
    private static final int TURN_TIME = 350;
    private static int[] screenStateD;
    private static int gridWidth;
    private static int gridHeight;
    private static int bonusCount;
    private static int colorCount;
    private static int groupSize;
    private static int[][] animGrid;
    private static int cellCursor;
    private static int roundCount;
    private static int pairCount;
    private static int[][] boardStates;
    private static int startShift;
    private static int fadePos;
    private static String currentText;
    public static String[] labels;
    public static int[] pixelBuffer2;
    public static SpriteSheetRenderer[] sprites;
    private static Object[] resources;
    private static int rollScore;
    private static int textColor;
    public static int level2;
    public static int phase;
    public static int gameMode2;
    public static int columns;
    public static int layoutType;
    public static int listX;
    public static int listY;
    public static int listWidth;
    public static int listHeight;
    public static int linesPerPage;
    public static int pageCount2;
    public static int currentPage;
    public static int listVisible;
    public static int lastPosition;
    public static int gameMode3;
    public static int subMode;
    public static int textWidth;
    public static int nextState;
    public static int commandArg;
    public static boolean hideBackground;
    private static int coins;
    private static int categoryIndex;
    private static int scrollStart2;
    private static int itemEnd;
    private static int runState;
    private static int cellSize3;
    private static int activeCount;
    public static long frameDelta;
    static long timeLeft;
    public static SpritePool board;
    public static long idleTime;
    private static int pointsGained;
    private static int lastScrollX;
    private static int speedSetting;
    private static boolean drawEnabled;
    private static int columnCount2;
    private static int[] hintCards;
    private static int currentIndex;
    private static int currentStep;
    private static int frameDuration;
    private static int[][] bonusData;
    private static int[] cardFaces;
    private static int winCount2;
    private static int lossCount;
    private static boolean flipped;
    private static int tileTotal;
    private static int extraOffset;
    private static int pickedRow;
    private static int hintOffsetA;
    private static int hintOffsetB;
    private static int spriteBase2;
    private static int extraCount;
    private static ActorSprite[] items;
    private static int[] sequence;
    private static int playerIndexCursor;
    static CanvasPainter canvas = null;
    private static int rows;
    private static int cols;
    private static int fieldX;
    private static int cellSizeSmall;
    private static int cellSizeLarge;
    private static int maxLength2;
    private static int minLength2;
    private static int roundBase;
    private static int maxDepth;
    private static int[] bonusValues;

    /**
     * Moves activeCount to another card whose face is not 1. When every face is 1 (sum equals
     * length) nothing moves, which also keeps the skip loops below from spinning forever.
     */
    private static void moveCursor(int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < cardFaces.length; i3++) {
            i2 += cardFaces[i3];
        }

        if (i2 != cardFaces.length) {
            if (i == KEY_UP) {
                do {
                    // Adding count - 1 steps back one without going negative: with 6 cards, 0
                    // becomes 5.
                    activeCount = (activeCount + bonusData[level2][0] - 1) % bonusData[level2][0];
                } while (cardFaces[activeCount] == 1);
            } else {
                if (i == KEY_DOWN) {
                    do {
                        activeCount = (activeCount + 1) % bonusData[level2][0];
                    } while (cardFaces[activeCount] == 1);
                } else {
                    if ((i == 130 || i == KEY_FIRE2) && layoutType == 2) {
                        int i4;
                        int i5;
                        int i6;
                        // Cards form two rows of columns; i4..i5 is the row not holding
                        // activeCount.
                        if (activeCount > columns - 1) {
                            i4 = 0;
                        } else {
                            i4 = columns;
                        }

                        if (activeCount > columns - 1) {
                            i5 = columns - 1;
                        } else {
                            i5 = (columns << 1) - 1;
                        }

                        i6 = 0;
                        for (int i7 = i4; i7 <= i5; i7++) {
                            i6 += cardFaces[i7];
                        }

                        // A completely filled other row leaves the cursor where it is.
                        if (i6 != columns) {
                            // Keeps the column in the other row: with columns 4, activeCount 6
                            // gives (10 % 4) + 0 = 2.
                            activeCount = (activeCount + columns) % columns + i4;
                            if (cardFaces[activeCount] == 1) {
                                // From a filled card, searches rightward in the left half and
                                // leftward otherwise, wrapping inside the row.
                                if (activeCount % columns <= columns / 2) {
                                    do {
                                        activeCount = (activeCount - i4 + 1) % columns + i4;
                                    } while (cardFaces[activeCount] == 1);
                                } else {
                                    do {
                                        activeCount = (activeCount - i4 + columns - 1) % columns + i4;
                                    } while (cardFaces[activeCount] == 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void loadStage2(int i) {
        stopSoundThread(SFX_TIMER_DOWN);

        int[] data = ((int[][]) resources[8])[i];
        rows = data[1];
        cols = data[2];
        cellSizeSmall = data[3];
        cellSizeLarge = data[4];
        fieldX = data[0];
        extraCount = 3;
        spriteBase2 = (0 + (cellSize3 * 9));
        ActorSprite actorSprite;
        int i5;
        int i7;
        int i8;
        int i9;
        int i11;
        int i12;
        int i13;
        int i16;

        board.releaseAll();
        // Tiles sit 240 apart from x = 360. i6 is the x one step past the last tile, e.g. 1080 for
        // 3 tiles, and every sprite's second point is its x shifted left by i6.
        int i6 = ((tileTotal = FixedMath.randomRange(rows, cols)) * 240 + 360);
        boolean[] usedColors = new boolean[4];
        for (int i2 = 0; i2 < tileTotal; i2++) {
            actorSprite = board.spawn(1, 0, 0, 0);
            i5 = (i2 * 240 + 360);
            actorSprite.setPos(i5, 200);
            actorSprite.randomizeParams(i5, 200, (i5 - i6), 200);
            i7 = FixedMath.randomRange(0, 3);
            // Probes for a distinct color out of 4; more than 4 tiles would loop forever.
            while (usedColors[i7]) {
                i7 = (i7 + 1) % 4;
            }
            usedColors[i7] = true;
            actorSprite.setAnimation(SPRITE_TILE_GET, spriteBase2 + i7);
        }

        // Each of the i17 sprites needs its own symbol out of 12 and its own slot out of 4 per
        // tile, so i17 must not exceed 12 or tileTotal * 4.
        boolean[] usedSymbols = new boolean[12];
        boolean[] usedSlots = new boolean[tileTotal << 2];
        int i17 = FixedMath.randomRange(cellSizeSmall, cellSizeLarge);
        for (int i18 = 0; i18 < i17; i18++) {
            i8 = FixedMath.randomRange(0, 11);
            while (usedSymbols[i8]) {
                i8 = (i8 + 1) % 12;
            }
            usedSymbols[i8] = true;
            i9 = FixedMath.randomRange(0, (tileTotal << 2) - 1);
            while (usedSlots[i9]) {
                i9 = (i9 + 1) % (tileTotal << 2);
            }
            usedSlots[i9] = true;
            ActorSprite actorSprite2 = board.spawn(1, 0, 0, 0);
            // Slot i9 is position i13 on tile i12: i9 = 6 gives tile 1, position 2, x = 600 - 89 +
            // 96 = 607.
            i12 = i9 / 4;
            i13 = i9 % 4;
            i11 = (i12 * 240 + 360);
            i16 = (i11 - 89 + (i13 * 48)); // x
            actorSprite2.randomizeParams(i16, 131, (i16 - i6), 131); // y=131
            actorSprite2.setAnimation(SPRITE_TILE_RNG, i8 + 4);
            if (i18 == 0) {
                extraOffset = i8;
                pickedRow = i12;
                hintOffsetA = i13;
                // Adding 1..3 modulo 4 never lands back on hintOffsetA.
                hintOffsetB = (i13 + FixedMath.randomRange(1, 3)) % 4;
            }
        }

        // Every slot left free gets a filler sprite, so each tile ends with 4 slot sprites.
        for (int i18 = 0; i18 < (tileTotal << 2); i18++) {
            if (!usedSlots[i18]) {
                ActorSprite actorSprite3 = board.spawn(1, 0, 0, 0);
                i12 = i18 / 4;
                i13 = i18 % 4;
                i11 = (i12 * 240 + 360);
                i16 = (i11 - 89 + (i13 * 48)); // x
                actorSprite3.randomizeParams(i16, 131, (i16 - i6), 131); // y
                actorSprite3.setAnimation(SPRITE_TILE_GET, (cellSize3 * 9) + 4);
            }
        }

        actorSprite = board.spawn(1, 0, 0, 0);
        int i19 = 112;
        actorSprite.setPos(i19, 200);
        actorSprite.randomizeParams(i19, 200, (i19 - i6), 200);
        actorSprite.setAnimation(54, cellSize3 + 27);
        actorSprite = board.spawn(1, 0, 0, 0);
        // Equals i6 + 8, just past the last tile; the sprite at 112 caps the other end.
        i9 = ((tileTotal - 1) * 240 + 360 + 240 + 8);
        actorSprite.setPos(i9, 200);
        actorSprite.randomizeParams(i9, 200, (i9 - i6), 200);
        actorSprite.setAnimation(54, cellSize3 + 30);
        phase = 1;
        frameDuration = TURN_TIME;
        columnCount2 = tileTotal;
        if (flipped) {
            columnCount2 = 4;
        }

        hintCards = new int[columnCount2];
        for (int i2 = 0; i2 < columnCount2; i2++) {
            if (flipped) {
                // Relies on the first tileTotal active sprites being the tiles from the first
                // loop. With flipped, cards come in pairs from tiles pickedRow and pickedRow + 1.
                i12 = (int) ((pickedRow + i2 / 2) % tileTotal);
                ActorSprite actorSprite4 = board.getActive(i12);
                hintCards[i2] = actorSprite4.animId + 5;
            } else {
                i12 = (int) ((pickedRow + i2) % tileTotal);
                ActorSprite actorSprite4 = board.getActive(i12);
                hintCards[i2] = actorSprite4.animId + 5;
            }

        }
        currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
        // For an odd currentIndex, cards A A B B become A B B A.
        if (flipped && (currentIndex & 1) == 1) {
            int i3 = hintCards[1];
            hintCards[1] = hintCards[3];
            hintCards[3] = i3;
        }

        currentStep = getLevelBonus(tileTotal);
    }

    private static void loadRound(int i) {
        int[] data = ((int[][]) resources[11])[i];
        roundBase = data[0];
        minLength2 = data[1];
        maxLength2 = data[2];
        for (int i2 = 0; i2 < 4; i2++) {
            items[i2].setAnimation(SPRITE_TILE_RNG, i2 + 16);
        }

        int i3 = FixedMath.randomRange(minLength2, maxLength2);
        sequence = new int[i3];
        playerIndexCursor = 0;
        // Values are 0-3, and draws repeat until no two neighbours are equal.
        for (int i4 = 0; i4 < i3; i4++) {
            sequence[i4] = FixedMath.randomRange(0, MAX_NUMBER) % 4;
            while (i4 > 0 && sequence[i4] == sequence[i4 - 1]) {
                sequence[i4] = (FixedMath.randomRange(0, MAX_NUMBER) % 4);
            }
        }

        phase = 2;
        resetCooldowns();
        markTimer(0, roundBase);
        markTimer(1, 300);
    }

    private static void initTile(int i) {
        ActorSprite lutActor = items[i];
        lutActor.spriteSetId = 55;
        lutActor.animId = i;
        lutActor.frameIndex = 0;
        lutActor.frameTicks = 0;
        lutActor.animDone = false;
        playMusicTrack((int) (roundBase >> 1));
        // Stopping first makes sound i restart when it is already playing.
        stopSoundThread(i);
        playSound(i);
    }

    /**
     * Builds columnCount2 boards of 16 cells, in 4 rows of 4. A cell is 0 when empty. Otherwise
     * its low 8 bits hold the index of its partner cell. 256 marks an end cell, and 512 marks a
     * start cell, which also carries a value 0-7 from bit 16 up.
     */
    private static void loadPuzzle(int i) {
        int[] data = ((int[][]) resources[13])[i];
        roundCount = data[0];
        columnCount2 = data[1];
        pairCount = data[2];
        startShift = FixedMath.randomRange(0, 7);
        boardStates = (int[][]) Array.newInstance(Integer.TYPE, new int[]{columnCount2, 16});
        int[] firstState = boardStates[0];
        for (int i2 = 0; i2 < roundCount; i2++) {
            int length = firstState.length;
            int randomRange = FixedMath.randomRange(0, length - 1);
            while (firstState[randomRange] != 0) {
                randomRange = (randomRange + 1) % length;
            }
            // Reserves the start cell so the partner search below cannot pick it; its real value
            // is written at the end of the pass. Each pair takes two cells, so 2 * roundCount must
            // not exceed 16 or a probe never ends.
            firstState[randomRange] = 1;
            int i3 = randomRange / 4;
            // Candidate partners span the next three rows, wrapping past 16. For randomRange = 5
            // (row 1) this is 8..19, i.e. cells 8-15 and 0-3, so a partner is never in its own
            // row.
            int i4 = (i3 + 4) * 4 - 1;
            int randomRange2 = FixedMath.randomRange((i3 + 1) * 4, i4);
            int i5 = randomRange2;
            // Probes forward up to i4 first, and walks backward from there only if that finds
            // nothing free.
            while (firstState[i5 % length] != 0 && i5 != i4) {
                i5++;
            }
            if (firstState[i5 % length] == 0) {
                randomRange2 = i5;
            }
            while (firstState[randomRange2 % length] != 0 && randomRange2 >= 0) {
                randomRange2--;
            }
            randomRange2 %= length;
            firstState[randomRange2] = (randomRange | 256);
            firstState[randomRange] = (512 | randomRange2) | ((startShift + i2) % 8) << 16;
        }

        for (int i6 = 1; i6 < columnCount2; i6++) {
            boolean z;
            do {
                int[] state = boardStates[i6];
                int length2 = firstState.length;
                // Each retry starts again from the first board, so a board differs from it by at
                // most pairCount moves.
                System.arraycopy(firstState, 0, state, 0, length2);
                for (int i7 = 0; i7 < pairCount; i7++) {
                    int randomRange3 = FixedMath.randomRange(0, length2 - 1);
                    // Needs at least one filled cell, i.e. roundCount >= 1, or this probe never
                    // ends.
                    while (state[randomRange3] == 0) {
                        randomRange3 = (randomRange3 + 1) % length2;
                    }
                    // i8 is the chosen cell's partner. Its new spot i9 must be in another row and
                    // must differ from where it is now.
                    int i8 = state[randomRange3] & 255;
                    int i9 = i8;
                    while (i9 == i8) {
                        int length3 = state.length;
                        int i10 = randomRange3 / 4;
                        i9 = FixedMath.randomRange((i10 + 1) * 4, (i10 + 4) * 4 - 1) % length3;
                    }
                    // On a free target the partner moves and the chosen cell is repointed; the
                    // -256 mask keeps its flag and high bits.
                    if (state[i9] == 0) {
                        state[i9] = state[i8];
                        state[i8] = 0;
                        state[randomRange3] = (state[randomRange3] & -256) | i9;
                    } else {
                        // On an occupied target the two cells swap, and the occupant's own partner
                        // (low 8 bits of i11) is repointed to i8 so links stay two-way.
                        int i11 = state[i9];
                        state[i9] = state[i8];
                        state[randomRange3] = (state[randomRange3] & -256) | i9;
                        state[i8] = i11;
                        int i12 = i11 & 255;
                        state[i12] = (state[i12] & -256) | i8;
                    }
                }

                // regenerate while this state repeats an earlier one
                z = false;
                for (int i13 = 0; i13 < i6; i13++) {
                    int[] earlier = boardStates[i13];
                    int[] current = boardStates[i6];
                    boolean z2 = true;
                    // All 16 cells are compared. A match with any earlier board forces a new try,
                    // so pairCount 0 with more than one board never ends.
                    for (int i14 = 0; i14 < earlier.length; i14++) {
                        if (earlier[i14] != current[i14]) {
                            z2 = false;
                        }
                    }

                    if (z2) {
                        z = true;
                    }
                }

            } while (z);
        }

        frameDuration = TURN_TIME;
        fadePos = 360;
        hintCards = new int[columnCount2];
        currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
        currentStep = getLevelBonus(columnCount2);
        phase = 0;
    }

    /**
     * Replaces only the first match; without one, s comes back unchanged. "abcab", "ab", "x" gives
     * "xcab".
     */
    public static String replaceFirst(String s, String pattern, String repl) {
        String newStr = s;
        int index = s.indexOf(pattern);
        if (index >= 0) {
            String start = s.substring(0, index);
            String end = "";
            if ((index + pattern.length()) < s.length()) {
                end = s.substring((pattern.length() + index), s.length());
            }
            newStr = new StringBuffer().append(start).append(repl).append(end).toString();
        }
        return newStr;
    }

    private static void drawLine(int i, int i2, int i3, int i4, int i5) {
        if (i5 == 1) {
            canvas.drawLine(i, i2, i3, i4);
        } else {
            // After this swap i >= i3, so dy below is never negative.
            if (i <= i3) {
                int i6 = i2;
                i2 = i4;
                i4 = i6;
                i6 = i;
                i = i3;
                i3 = i6;
            }

            int dx = i2 - i4; // y axis
            int dy;
            int dz;

            // Both deltas are halved together until the squared length is at most 32767, so
            // shifting it left by 16 below still fits an int. The direction, which is all the
            // offsets need, is kept.
            for (dy = (i - i3); (dy * dy) + (dx * dx) > 32767; dy = dy / 2) {
                dx = dx / 2;
            }

            // fixed-point square root of the length
            dz = (65536 + (((dy * dy) + (dx * dx)) << 16)) >> 1;

            // Newton steps for the square root in 16.16, starting from (1 + L*L) / 2. For deltas 3
            // and 4 it settles near 5.0, i.e. 327680.
            for (int i7 = 0; i7 < 8; i7++) {
                dz = (dz + divFixed(((dy * dy) + (dx * dx)) << 16, dz)) >> 1;
            }

            int halfWidth = divFixed(i5 << 16, 131072);
            // halfWidth is i5 / 2 in 16.16 (131072 is 2.0). cosX and cosY scale it by each delta
            // over the length, giving an offset perpendicular to the line. A horizontal line of
            // width 4 gets corners 2 pixels above and below each end.
            int cosX = roundFixed(divFixed(mulFixed(halfWidth, dy << 16), dz));
            int cosY = (roundFixed(divFixed(mulFixed(halfWidth, dx << 16), dz)) >> 16);
            int sinY = -(cosX >> 16);
            int[] xs = new int[4];
            int[] ys = new int[4];
            xs[0] = (i3 + cosY);
            xs[1] = (i3 - cosY);
            xs[2] = (i + cosY);
            xs[3] = (i - cosY);
            ys[0] = (i4 + sinY);
            ys[1] = (i4 - sinY);
            ys[2] = (i2 + sinY);
            ys[3] = (i2 - sinY);
            // bubble sort the corners by y
            for (int pass = 0; pass < 3; pass++) {
                for (int i8 = 0; i8 < 3 - pass; i8++) {
                    if (ys[i8 + 1] < ys[i8]) {
                        int temp = ys[i8];
                        int t3 = xs[i8];
                        ys[i8] = ys[i8 + 1];
                        ys[i8 + 1] = temp;
                        xs[i8] = xs[i8 + 1];
                        xs[i8 + 1] = t3;
                    }
                }
            }

            canvas.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
            // Corners are sorted by y. This x-order test picks the second triangle so the two
            // together cover the quad.
            if ((xs[1] <= xs[0] && xs[3] <= xs[2]) || (xs[0] <= xs[1] && xs[2] <= xs[3])) {
                canvas.fillTriangle(xs[1], ys[1], xs[2], ys[2], xs[3], ys[3]);
            } else {
                canvas.fillTriangle(xs[0], ys[0], xs[2], ys[2], xs[3], ys[3]);
            }

            // Round caps of diameter i5 on both ends.
            canvas.fillArc((i3 - (i5 / 2)), (i4 - (i5 / 2)), i5, i5, 0, 360);
            canvas.fillArc((i - (i5 / 2)), (i2 - (i5 / 2)), i5, i5, 0, 360);
        }
    }

    /**
     * Fills the buffer once and blits it in strips as tall as it holds at width w. A w above the
     * buffer length makes the strip height 0, and the division below fails. With a 4800 buffer and
     * w 240, strips are 20 rows, and h 50 gives two strips plus a 10-row remainder.
     */
    private static void drawTiled(CanvasPainter painter, int x, int y, int w, int h, int color) {
        if (w != 0 && h != 0) {
            int i6 = pixelBuffer2.length / w;
            int i7 = h / i6;
            int i8 = h % i6;
            // With no full strip, only w * h entries are drawn.
            int i9 = i7 == 0 ? (w * h) : (w * i6);

            for (int i = 0; i < i9; i++) {
                pixelBuffer2[i] = color;
            }

            for (int i = 0; i < i7; i++) {
                painter.drawRgb(pixelBuffer2, 0, w, x, y, w, i6, true);
                y += i6;
            }

            if (i8 > 0) {
                painter.drawRgb(pixelBuffer2, 0, w, x, y, w, i8, true);
            }

        }
    }

    private static void setMessage(String s, boolean z) {
        listVisible = 0;
        lastPosition = 100;
        String buildLabel = buildLabel(s);
        // Layout is redone only when the text changes; the background flag and state apply on
        // every call.
        if (currentText == null || !currentText.equals(buildLabel)) {
            runState = 0;
            currentText = buildLabel;
            linesPerPage = 4;
            // Called for its effect on textWidth, which is read right after.
            measureText(buildLabel, 16, 128);
            int i = 154 - GameEngine.textWidth;
            int i4 = GameEngine.textWidth;
            int i2 = measureText(buildLabel, 16, i4);

            // Lines are 18 pixels. The box is capped at 72 (4 lines) at y 128; otherwise its
            // bottom sits at 200. A height of 90 is 5 lines, 2 pages.
            int i5 = i2 / 18;
            int i3;
            if (i2 < 72) {
                i3 = 200 - i2;
            } else {
                i2 = 72;
                i3 = 128;
            }

            pageCount2 = (i5 / linesPerPage);
            listX = i;
            listY = i3;
            listWidth = i4;
            listHeight = i2;
            if (i5 % linesPerPage != 0) {
                pageCount2++;
            }

            currentPage = 0;
        }

        hideBackground = z;
        if (z) {
            setScrollOffset(53);
        } else {
            setSelectionFromInt(53);
        }

    }

    private static void updateTimer() {
        timeLeft -= frameDelta;
        // Warnings are skipped only when nextState is nonzero and commandArg is 13. The 5000 check
        // comes first so the lower band wins, and both calls repeat every frame while in a band.
        if (nextState == 0 || commandArg != 13) {
            if (timeLeft < 5000L) {
                stopSoundThread(32);
                Thread.yield();
                pressKey(31);
            } else if (timeLeft < 15000L) {
                stopSoundThread(getMenuKind());
                Thread.yield();
                pressKey(32);
            }
        }

    }

    private static void drawTitle() {
        drawString(labels[categoryIndex + 0], 5, 8, textColor + 0);
        int i = GameEngine.textWidth;
        sprites[8].setFrame(textColor);
        sprites[8].drawTile(canvas, 1, ((i + 5 - 240) + 2), 0, 0);
    }

    private static void updateScroll() {
        int i;
        if (isFirstRun() && gameMode3 == 1) {
            if (gameMode2 == 1) {
                if (speedSetting == 1) {
                    level2 += 10;
                } else if (speedSetting == 0) {
                    level2 += 8;
                } else {
                    level2 += 5;
                }
            } else {
                // Moves halfway from the last value: lastScrollX 20 and level2 40 give 30.
                level2 = (lastScrollX + ((level2 - lastScrollX) / 2));
            }

            lastScrollX = level2;
            if (winCount2 + lossCount >= 3) {
                setScrollOffset(12);
            }

        } else {
            itemEnd = 99;
            if (gameMode3 != 0 && gameMode3 != 2 && gameMode3 != 3 && (gameMode3 != 2 || subMode != 0)) {
                level2 = (int) (scrollStart2 + (pointsGained));
            } else {
                i = cellSize3 * 33;
                level2 = (int) (pointsGained + i);
                // A negative pointsGained is floored at the base and coins are reset.
                if (level2 < i) {
                    level2 = i;
                    coins = 0;
                }
            }

            if (level2 < 0) {
                level2 = 0;
            }

            if (level2 > itemEnd) {
                level2 = itemEnd;
            }

            // This clamp runs after the 0..itemEnd one, so it can leave level2 outside that range.
            if (gameMode3 == 1) {
                if (level2 < rollScore - 10) {
                    level2 = rollScore - 10;
                }

                if (level2 > rollScore + 20) {
                    level2 = rollScore + 20;
                }
            }

        }
    }

    /**
     * Returns the first active sprite whose countLeft equals id, or null when none does.
     */
    private static ActorSprite findTileById(int id) {
        for (int i = 0; i < board.activeList.size(); i++) {
            ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
            if (id == sprite.countLeft) {
                return sprite;
            }
        }
        return null;
    }

    private static void accumulateTime() {
        if (drawEnabled) {
            idleTime += frameDelta;
        }
    }

    private static void loadLevel(int i) {
        int[] data = ((int[][]) resources[14])[i];
        gridWidth = data[0];
        gridHeight = data[1];
        columnCount2 = data[2];
        // data[3] counts from 1, while bonusValues is indexed from 0.
        bonusCount = data[3] - 1;
        maxDepth = bonusValues[bonusCount];
        colorCount = data[4];
        groupSize = data[5];
        boolean[] used = new boolean[maxDepth];
        GameEngine.hintCards = new int[columnCount2];
        int i2 = FixedMath.randomRange(0, MAX_NUMBER) % colorCount;
        int[] cards = GameEngine.hintCards;
        for (int i3 = 0; i3 < columnCount2; i3++) {
            // The first groupSize cards, or all of them when groupSize is 0, get distinct values
            // below maxDepth, so that count must not exceed maxDepth.
            if (groupSize == 0 || i3 < groupSize) {
                cards[i3] = FixedMath.randomRange(0, maxDepth - 1);
                while (used[cards[i3]]) {
                    cards[i3] = ((cards[i3] + 1) % maxDepth);
                }

                used[cards[i3]] = true;
                // color index goes in the high 16 bits
                cards[i3] = (((i2 + i3) % colorCount) << 16) + cards[i3];
            } else {
                // Later cards repeat card i3 % groupSize with its color moved on by i3 /
                // groupSize. With groupSize 2 and colorCount 3, card 0 with color 1 and value 7
                // makes card 2 color 2, value 7.
                int i4 = cards[i3 % groupSize];
                int color = ((i4 >> 16 & 65535) + i3 / groupSize) % colorCount;
                cards[i3] = (color << 16) + (i4 & 65535);
            }
        }

        animGrid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{gridWidth, gridHeight});
        for (int i5 = 0; i5 < columnCount2; i5++) {
            // Each card index goes once into a free random cell, stored plus one so 0 still means
            // empty. i8 caps the probe at one sweep when the grid is full.
            int randomRange = FixedMath.randomRange(0, (gridWidth * gridHeight) - 1);
            int i6 = randomRange % gridWidth;
            int i7 = randomRange / gridWidth;
            int i8 = gridWidth * gridHeight;
            while (animGrid[i6][i7] != 0 && i8 >= 0) {
                randomRange = (randomRange + 1) % (gridWidth * gridHeight);
                i6 = randomRange % gridWidth;
                i7 = randomRange / gridWidth;
                i8--;
            }

            animGrid[i6][i7] = i5 + 1;
        }

        for (int i9 = 0; i9 < gridWidth; i9++) {
            for (int i10 = 0; i10 < gridHeight; i10++) {
                // Empty cells get a random card and placed cells drop back to their index, so
                // every card appears at least once.
                if (animGrid[i9][i10] == 0) {
                    animGrid[i9][i10] = FixedMath.randomRange(0, columnCount2 - 1);
                } else {
                    int[] column;
                    int i11 = i9;
                    column = animGrid[i11];
                    int i12 = i10;
                    column[i12] = (column[i12] - 1);
                }

            }
        }

        currentStep = getLevelBonus(columnCount2);
        frameDuration = TURN_TIME;
        phase = 0;
        cellCursor = 0;
    }

    /**
     * screenStateD holds rows of 13 slots. Kind 1..13 picks the column and a random row picks the
     * row, e.g. kind 5 in row 2 is slot 30. Kind 0 returns -1 and marks nothing. If every row is
     * filled for that kind, the loop never ends.
     */
    private static int allocateSlot(int kind) {
        if (kind == 0) {
            return -1;
        }
        int slot;
        do {
            slot = (FixedMath.randomBetween(0, 3) * SLOT_COUNT) + kind - 1;
        } while (screenStateD[slot] == SLOT_FILLED);
        screenStateD[slot] = 1;
        return slot;
    }
}
