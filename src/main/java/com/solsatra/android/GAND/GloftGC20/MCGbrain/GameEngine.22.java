package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.paging.Archive;
import app.paging.IdCursor;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All state is static, so every instance shares one board, save buffer and set of timers.
 */
public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable
{
    private static int[] pathBuffer;
    private static int pathCount;
    private static int[] bestPath;
    private static int[][] ballPos;
    private static int[][] ballGrid;
    private static Vector menuItems;
    private static int cuCount;
    private static int[] answers;
    private static int compareMode;
    private static int compareValue;
    private static int level;
    private static long elapsedMillis;
    private static long sessionStartMillis;
    private static int startYear;
    private static int startMonth;
    private static int startDay;
    private static int clearCount;
    private static int[][] clearPositions;
    private static String infoText;
    private static int firstStep;
    private static int speedB;
    private static int scrollLimit;
    private static int[][] gridCells;
    private static int minCol;
    private static int minRow;
    private static int accumulatedTicks;
    private static int lastKey;
    private static int[][] boardGrid;
    private static int[][][] cellMap;
    private static int[] callQueue;
    public static String[] labels;
    public static SpriteSheetRenderer[] sprites;
    public static long startTimeMillis;
    private static int textColor;
    private static Archive recordStore;
    private static IdCursor recordStream;
    private static int animOffset2;
    public static int initialDelay;
    public static int phase;
    public static int moveDirection;
    public static int introDone;
    public static int lastPosition;
    public static int messageId;
    public static int subMode;
    public static int textWidth;
    public static int currentState;
    public static int nextState;
    private static int textLineA;
    public static boolean hardMode;
    private static int pointCount;
    public static long frameStart;
    public static long frameStartMs;
    public static long frameDelta;
    public static long animTime;
    private static int[] pointCoords;
    static long timeLimit;
    public static long idleTime;
    public static GloftBRC3 midlet;
    private static long idleMillis;
    private static boolean needsInit;
    private static boolean drawEnabled;
    static CanvasPainter canvas = null;
    public static int y;
    public static int boardCols;
    public static int boardRows3;
    public static BoardCell[][] cells;
    private static char[] costTable;
    private static int[][] bitmapGrid;
    private static int ballBaseX;
    private static int[] scores;
    private static int layoutY;
    private static int[] frameColors;
    private static int[][] dialogArrayA;
    private static int[] dialogArrayB;
    private static int clipX;
    private static int clipY;
    public static boolean menuActive;
    private static long[] channelTimes;
    private static byte[] saveData;
    private static int[][] emptyIntGridV;
    public static boolean achievementsChecked;

    private static void tickPhase() {
        // One-time setup on the first tick after needsInit is raised. The flag is cleared only
        // after both calls.
        if (GameEngine.needsInit) {
            updateScroll();
            initPhase();
            GameEngine.needsInit = false;
        }
        // Timer expiry changes state, but the rest of this tick still runs.
        if (isTimerExpired()) {
            setScrollOffset(12);
        }
        switch (GameEngine.phase) {
            case 0: {
                // Phase 0 adds up frame time. After one second the first step appears, then one
                // more every speedB ms. scrollLimit becomes k + 1 once timeLimit passes 1000 + k *
                // speedB, capped at the last index. With speedB 400, step 2 shows after 1400 ms.
                if ((GameEngine.timeLimit += GameEngine.frameDelta) > 1000L && GameEngine.scrollLimit == 0) {
                    GameEngine.scrollLimit = 1;
                }
                if (GameEngine.scrollLimit > 0 && GameEngine.timeLimit > 1000L + GameEngine.scrollLimit * GameEngine.speedB && GameEngine.scrollLimit < GameEngine.gridCells.length - 1) {
                    ++GameEngine.scrollLimit;
                }
                // While entry scrollLimit - firstStep is still visible (column 3 not -1), it is
                // switched to the third animation of its triple (index % 3 == 2). drawBoard2 sets
                // it to -1 when that animation ends.
                if (GameEngine.scrollLimit > GameEngine.firstStep && GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][3] >= 0) {
                    final int n = GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][3] / 3;
                    GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][3] = n * 3 + 2;
                    GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][4] = 0;
                }
                // Playback ends only when the last entry is on the first animation of its triple
                // and at frame 4. Every entry from 1 up then gets animation (value - 2) * 3 + 1,
                // where the value is column 2. Entry 0 is skipped.
                if (GameEngine.scrollLimit == GameEngine.gridCells.length - 1 && GameEngine.gridCells[GameEngine.scrollLimit][3] % 3 == 0 && GameEngine.gridCells[GameEngine.scrollLimit][4] == 4) {
                    GameEngine.phase = 1;
                    for (int i = 1; i < GameEngine.gridCells.length; ++i) {
                        GameEngine.gridCells[i][3] = (GameEngine.gridCells[i][2] - 2) * 3 + 1;
                        GameEngine.gridCells[i][4] = 0;
                    }
                    // Input starts from 0, so the first key must match gridCells[1][2].
                    GameEngine.scrollLimit = 0;
                    GameEngine.idleTime = 0L;
                    break;
                }
                break;
            }
            case 1: {
                accumulateTime();
                int n3 = -1;
                // Later checks overwrite earlier ones, so if several keys are pressed in the same
                // frame the last match in this order wins.
                if (isKeyJustPressed(8192)) {
                    n3 = 5;
                }
                if (isKeyJustPressed(512)) {
                    n3 = 2;
                }
                if (isKeyJustPressed(130)) {
                    n3 = 3;
                }
                if (isKeyJustPressed(2048)) {
                    n3 = 4;
                }
                if (n3 > 0) {
                    // A wrong key ends the round at once with moveDirection -1 and returns without
                    // advancing.
                    if (GameEngine.gridCells[GameEngine.scrollLimit + 1][2] != n3) {
                        GameEngine.moveDirection = -1;
                        setScrollOffset(11);
                        return;
                    }
                    // Matching the last entry (index length - 1) ends the round with moveDirection
                    // 1. scrollLimit still advances after this.
                    if (GameEngine.scrollLimit == GameEngine.gridCells.length - 2) {
                        GameEngine.moveDirection = 1;
                        setScrollOffset(11);
                    }
                    ++GameEngine.scrollLimit;
                    break;
                }
                break;
            }
            default: {}
        }
    }

    private static void drawBoard2() {
        setupMenuSprites();
        if (GameEngine.drawEnabled) {
            // While moveDirection is 0 the board is drawn under the label; after a result it is
            // drawn over it.
            if (GameEngine.moveDirection == 0) {
                for (int i = 0; i < 5; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        GameEngine.sprites[89].drawTile(GameEngine.canvas, 0, GameLayout.buttonRows[0][i], GameLayout.buttonRows[1][j], 0);
                        // Cell value 100 marks where entry 0 is drawn. Other positive values index
                        // gridCells and are drawn only up to scrollLimit.
                        if (GameEngine.boardGrid[i][j] == 100) {
                            final int findFrameIndex = GameEngine.sprites[89].findFrameIndex(GameEngine.gridCells[0][3], GameEngine.gridCells[0][4]);
                            GameEngine.sprites[89].drawFramePart(GameEngine.canvas, GameEngine.gridCells[0][3], findFrameIndex, GameLayout.buttonRows[0][i], GameLayout.buttonRows[1][j], SpriteSheetRenderer.transformMap[0]);
                            final int[] array = GameEngine.gridCells[0];
                            final int n = 4;
                            array[n] = (array[n] + 1) % GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[0][3]);
                        }
                        else if (GameEngine.boardGrid[i][j] > 0 && GameEngine.boardGrid[i][j] <= GameEngine.scrollLimit) {
                            final int n2 = GameEngine.boardGrid[i][j];
                            if (GameEngine.gridCells[n2][3] >= 0) {
                                final int findFrameIndex2 = GameEngine.sprites[89].findFrameIndex(GameEngine.gridCells[n2][3], GameEngine.gridCells[n2][4]);
                                GameEngine.sprites[89].drawFramePart(GameEngine.canvas, GameEngine.gridCells[n2][3], findFrameIndex2, GameLayout.buttonRows[0][i], GameLayout.buttonRows[1][j], SpriteSheetRenderer.transformMap[0]);
                                // Animations come in triples per value. An entry on % 3 == 1 drops
                                // to % 3 == 0 at its last frame. One on % 3 == 2 is hidden with
                                // -1. Anything else loops its frame counter.
                                if (GameEngine.gridCells[n2][3] % 3 == 1 && GameEngine.gridCells[n2][4] == GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[n2][3]) - 1) {
                                    final int[] array2 = GameEngine.gridCells[n2];
                                    final int n3 = 3;
                                    --array2[n3];
                                    GameEngine.gridCells[n2][4] = 0;
                                }
                                else if (GameEngine.gridCells[n2][3] % 3 == 2 && GameEngine.gridCells[n2][4] == GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[n2][3]) - 1) {
                                    GameEngine.gridCells[n2][3] = -1;
                                }
                                else {
                                    final int[] array3 = GameEngine.gridCells[n2];
                                    final int n4 = 4;
                                    array3[n4] = (array3[n4] + 1) % GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[n2][3]);
                                }
                            }
                        }
                    }
                }
            }
            switch (GameEngine.phase) {
                case 0: {
                    drawLabel(GameEngine.labels[554], 60);
                    break;
                }
                case 1: {
                    drawLabel(GameEngine.labels[555], 60);
                    break;
                }
                default: {}
            }
            if (GameEngine.moveDirection != 0) {
                for (int k = 0; k < 5; ++k) {
                    for (int l = 0; l < 4; ++l) {
                        GameEngine.sprites[89].drawTile(GameEngine.canvas, 0, GameLayout.buttonRows[0][k], GameLayout.buttonRows[1][l], 0);
                        if (GameEngine.boardGrid[k][l] == 100) {
                            final int findFrameIndex3 = GameEngine.sprites[89].findFrameIndex(GameEngine.gridCells[0][3], GameEngine.gridCells[0][4]);
                            GameEngine.sprites[89].drawFramePart(GameEngine.canvas, GameEngine.gridCells[0][3], findFrameIndex3, GameLayout.buttonRows[0][k], GameLayout.buttonRows[1][l], SpriteSheetRenderer.transformMap[0]);
                            final int[] array4 = GameEngine.gridCells[0];
                            final int n5 = 4;
                            array4[n5] = (array4[n5] + 1) % GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[0][3]);
                        }
                        else if (GameEngine.boardGrid[k][l] > 0) {
                            // After a result, each cell shows frame 0 of the first animation in
                            // its value's triple. The value comes from cellMap, offset by minCol
                            // and minRow.
                            final int n6 = (GameEngine.cellMap[GameEngine.minCol + k][GameEngine.minRow + l][1] - 2) * 3 + 0;
                            GameEngine.sprites[89].drawFramePart(GameEngine.canvas, n6, 0, GameLayout.buttonRows[0][k], GameLayout.buttonRows[1][l], SpriteSheetRenderer.transformMap[0]);
                        }
                    }
                }
            }
        }
        drawTitle();
        drawTimer();
    }

    private static void refreshOptions() {
        loadConfig(dialogArrayA, dialogArrayB);
        handleMenuInput();
        drawPanel2(GameEngine.textLineA + 415, 0);
        for (int i = 0; i < dialogArrayA.length; ++i) {
            dialogArrayA[i][8] = 7;
            dialogArrayA[i][11] = 4119;
        }
        // Every row gets the normal style first, then the selected row is highlighted. This must
        // come after loadConfig.
        dialogArrayA[GameEngine.textLineA][8] = 0;
        dialogArrayA[GameEngine.textLineA][11] = 4112;
        // Confirm on row 0 switches to state 49; on row 1 it calls setHoverTarget(2).
        if (isKeyJustPressed(263184)) {
            if (GameEngine.textLineA == 0) {
                setScrollOffset(49);
            }
            if (GameEngine.textLineA == 1) {
                setHoverTarget(2);
            }
        }
    }

    private static void showVersionInfo() {
        GameEngine.infoText = null;
        String s = "";
        for (int i = 399; i <= 405; ++i) {
            if (i == 399) {
                // "[V]" in label 399 is replaced by what startAttack returns for "MIDlet-Version".
                final String startAttack = GameEngine.midlet.startAttack("MIDlet-Version");
                s = new StringBuffer().append(s).append(replaceFirst(GameEngine.labels[i], "[V]", startAttack)).toString();
            }
            else {
                s = new StringBuffer().append(s).append(GameEngine.labels[i]).toString();
            }
            // "^^" goes between labels, never after the last one.
            if (i != 405) {
                s = new StringBuffer().append(s).append("^^").toString();
            }
        }
        setText(s, 10, 60, 220, 240, 16, -1);
    }

    private static void drawScoreScreen() {
        drawOverlay(0);
        drawStatus(true, 1434, 0);
        measureText(GameEngine.labels[GameEngine.level / 5 + 63], 120, GameLayout.leftMargin, GameEngine.layoutY + 4112);
        // Saved before the second measureText overwrites textWidth. The cursors sit either side of
        // the wider of the two texts.
        final int textWidth = GameEngine.textWidth;
        final int optionValue = getOptionValue(GameEngine.level);
        measureText(GameEngine.labels[optionValue], 120, GameLayout.topMargin, GameEngine.layoutY + 20496);
        final int max = Math.max(textWidth, GameEngine.textWidth);
        drawCursor(115, 2, GameEngine.animTime, 120 - max / 2 - GameLayout.tinyGap, GameLayout.itemHeight);
        drawCursor(115, 3, GameEngine.animTime, 120 + max / 2 + GameLayout.tinyGap, GameLayout.itemHeight);
        // The slide grows with the square of channelTimes[0]: 0 at 0, 30 at 150, 120 at 300. Long
        // arithmetic keeps the square from overflowing int. Phase 0 slides the rows outward and
        // phase 3 slides them back.
        final int n = (int)(GameEngine.channelTimes[0] * GameEngine.channelTimes[0] * 120L / 90000L);
        int n2 = 0;
        if (GameEngine.phase == 0) {
            n2 = n;
        }
        if (GameEngine.phase == 3) {
            n2 = 120 - n;
        }
        for (int i = 0; i < 3; ++i) {
            final int n3 = i * 30 + 110;
            measureText(GameEngine.labels[i + 49], 60 - n2, n3, 4096);
            // Each level keeps three bytes from offset 404, so level 2 reads bytes 410 to 412.
            // Each byte picks a label from 1470 up.
            final int i2 = GameEngine.saveData[GameEngine.level * 3 + 404 + i];
            measureText(GameEngine.labels[i2 + 1470], 160 + n2, n3, 4097);
        }
        drawProgressBar();
        drawHeaderBar(-1, 408);
    }

    // 16.16 fixed-point multiply
    private static int mulFixed(final int n, final int n2) {
        // The long cast keeps the whole 64-bit product before the 16 fraction bits are dropped.
        // For example, 1.5 * 2.0 = (98304 * 131072) >> 16 = 196608, which is 3.0.
        return (int)((long)n * n2 >> 16);
    }

    private static void drawFramedRect(final int n, final int n2, final int n3, final int n4) {
        final int n5 = n + n3;
        final int n6 = n2 + n4;
        fillRect(GameEngine.canvas, n, n2, n3, n4, GameEngine.frameColors[GameEngine.textColor]);
        GameEngine.canvas.setClipRegion(n, 0, n3, 320);
        GameEngine.sprites[40].setFrame(GameEngine.textColor);
        // Edges are tiled in 16-pixel steps, rounded up, so a width of 40 draws 3 tiles. The clip
        // keeps the last tile inside the box.
        for (int n7 = (n3 + 16 - 1) / 16, i = 0; i < n7; ++i) {
            final int n8 = (i << 4) + n;
            drawSprite(40, 6, n8, n2);
            drawSprite(40, 7, n8, n6);
        }
        // This clip limits the side tiles to the box height.
        GameEngine.canvas.setClipRegion(0, n2, 240, n4);
        for (int n9 = (n4 + 16 - 1) / 16, j = 0; j < n9; ++j) {
            final int n10 = (j << 4) + n2;
            drawSprite(40, 8, n, n10);
            drawSprite(40, 9, n5, n10);
        }
        clearScreen();
        // Corners are drawn only for a nonzero width.
        if (n3 != 0) {
            drawSprite(40, 2, n, n2);
            drawSprite(40, 3, n5, n2);
            drawSprite(40, 4, n, n6);
            drawSprite(40, 5, n5, n6);
        }
        // Frame 12 is used when the box centre is above y 200. Otherwise frame 11 is used in
        // states 49, 71 and 59, and frame 10 elsewhere.
        if (GameEngine.lastPosition == 0) {
            if (n2 + n4 / 2 < 200) {
                drawSprite(40, 12, n5 + 16, n6 - 16);
            }
            else if (GameEngine.currentState != 49 && GameEngine.currentState != 71 && GameEngine.currentState != 59) {
                drawSprite(40, 10, n5 - 16, n2 - 16);
            }
            else {
                drawSprite(40, 11, n5 + 16, n6 - 16);
            }
        }
    }

    static void persistState(final boolean b) {
        String s;
        if (b) {
            s = "BC3";
        }
        else {
            s = "BC3";
        }
        // Any exception here ends the method silently.
        try {
            GameEngine.recordStream = (GameEngine.recordStore = Archive.open(s, true)).openStream(null, null, false);
            // An empty store is seeded with newly initialised save data so the reads below have a
            // record.
            if (GameEngine.recordStore.size() <= 0) {
                initSaveData();
                GameEngine.recordStore.write(GameEngine.saveData, 0, GameEngine.saveData.length);
            }
            if (b) {
                writeDateToSave();
                // Stored play time is the total from earlier sessions plus the time since this
                // session began.
                FixedMath.writeLongBE(GameEngine.saveData, GameEngine.elapsedMillis + System.currentTimeMillis() - GameEngine.sessionStartMillis);
                if (GameEngine.recordStore.size() > 0) {
                    GameEngine.recordStore.writeAt(0, GameEngine.saveData, 0, GameEngine.saveData.length);
                }
            }
            else if (GameEngine.recordStore.size() > 0) {
                GameEngine.recordStore.read(0, GameEngine.saveData, 0);
                // The year is a short at byte 330; month and day are single bytes at 332 and 333.
                // Year 0 means no date was stored, so today's date is used. Calendar months count
                // from 0.
                GameEngine.startYear = FixedMath.readShortAt(GameEngine.saveData, 330);
                GameEngine.startMonth = GameEngine.saveData[332];
                GameEngine.startDay = GameEngine.saveData[333];
                if (GameEngine.startYear == 0) {
                    final Calendar instance = Calendar.getInstance(TimeZone.getDefault());
                    GameEngine.startYear = instance.get(1);
                    GameEngine.startMonth = instance.get(2);
                    GameEngine.startDay = instance.get(5);
                }
                writeDateToSave();
                loadRecentScores();
            }
            Archive.closeAll();
            GameEngine.recordStore = null;
            GameEngine.recordStream = null;
        }
        catch (Exception ex) {}
    }

    private static void setSequence(final int[] callQueue) {
        GameEngine.nextState = 5;
        GameEngine.callQueue = callQueue;
    }

    private static void unlockAchievements() {
        // Runs at most once while achievementsChecked stays true.
        if (!GameEngine.achievementsChecked) {
            GameEngine.achievementsChecked = true;
            if (GameEngine.subMode == 0) {
                // Counter byte 327 stops at 26; bytes 328 and 329 stop at 5. Flags live at byte
                // 336 + id. Grid cell (i, j) uses id i * 5 + j + 1, so i = 1, j = 2 gives id 8 at
                // byte 344. A cell is flagged when its grid value equals the count before this
                // increment.
                if (GameEngine.saveData[327] < 26) {
                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            if (GameEngine.emptyIntGridV[j][i] == GameEngine.saveData[327] && !hasFlag2(i * 5 + j + 1)) {
                                GameEngine.saveData[i * 5 + 336 + j + 1] = 1;
                            }
                        }
                    }
                }
                if (GameEngine.saveData[327] < 26) {
                    ++GameEngine.saveData[327];
                }
            }
            if (GameEngine.subMode == 1) {
                // Sub-modes 1 and 2 use ids 25 to 29 and 30 to 34, chosen by their counter c. Byte
                // 361 + c equals 336 + 25 + c.
                if (GameEngine.saveData[328] < 5 && !hasFlag2(GameEngine.saveData[328] + 25)) {
                    GameEngine.saveData[GameEngine.saveData[328] + 361] = 1;
                }
                if (GameEngine.saveData[328] < 5) {
                    ++GameEngine.saveData[328];
                }
            }
            if (GameEngine.subMode == 2) {
                if (GameEngine.saveData[329] < 5 && !hasFlag2(GameEngine.saveData[329] + 30)) {
                    GameEngine.saveData[GameEngine.saveData[329] + 366] = 1;
                }
                if (GameEngine.saveData[329] < 5) {
                    ++GameEngine.saveData[329];
                }
            }
            loadRecentScores();
            // Scores strictly above 250, 450, 650 and 850 set ids k * 5 + 1 to k * 5 + 4 for score
            // slot k.
            for (int k = 0; k < GameEngine.scores.length; ++k) {
                if (GameEngine.scores[k] > 250 && !hasFlag2(k * 5 + 1)) {
                    GameEngine.saveData[k * 5 + 336 + 1] = 1;
                }
                if (GameEngine.scores[k] > 450 && !hasFlag2(k * 5 + 2)) {
                    GameEngine.saveData[k * 5 + 336 + 2] = 1;
                }
                if (GameEngine.scores[k] > 650 && !hasFlag2(k * 5 + 3)) {
                    GameEngine.saveData[k * 5 + 336 + 3] = 1;
                }
                if (GameEngine.scores[k] > 850 && !hasFlag2(k * 5 + 4)) {
                    GameEngine.saveData[k * 5 + 336 + 4] = 1;
                }
            }
            // Saves the updated counters and flags.
            persistState(true);
        }
    }

    private static void drawSprite(final int n, final int n2, final int n3, final int n4) {
        if (GameEngine.sprites[n] != null) {
            GameEngine.sprites[n].drawTile(GameEngine.canvas, n2, n3, n4, SpriteSheetRenderer.transformMap[0]);
        }
    }

    public static boolean isInClip(final CanvasPainter canvasPainter, final int n, final int n2, final int n3, final int n4) {
        // Other painters always pass. For the main canvas, the rectangle must overlap (0, 0) to
        // (clipX, clipY).
        return GameEngine.canvas != canvasPainter || FixedMath.rectsOverlap(n, n2, n + n3, n2 + n4, 0, 0, GameEngine.clipX + 0, GameEngine.clipY + 0);
    }

    private static void drawGridLines(final boolean b) {
        for (int i = 0; i < GameEngine.clearCount; ++i) {
            final int n = GameEngine.clearPositions[i][1];
            final int n2 = GameEngine.clearPositions[i][2];
            final int n3 = GameEngine.clearPositions[i][0];
            // Rows sit 84 px below each entry's y offset. The bar runs from 4 px right of the
            // first column's x to 3 px left of the second's.
            final int n4 = columnX(n) - 3 + 7;
            final int n5 = columnX(n2) - 3;
            // true draws a thin tiled strip under the row. false draws a 4 px bar with white lines
            // along its top and bottom.
            if (b) {
                drawTiled(GameEngine.canvas, n4 + 3, n3 + 84 + 2 + 1, n5 - n4 + 1 - 3, 3, 2130706432);
            }
            else {
                fillRect(GameEngine.canvas, n4, n3 + 84 - 2, n5 - n4 + 1, 4, 57311);
                GameEngine.canvas.setColor(16777215);
                GameEngine.canvas.drawLine(n4, n3 + 84 - 2, n5, n3 + 84 - 2);
                GameEngine.canvas.drawLine(n4, n3 + 84 + 2, n5, n3 + 84 + 2);
            }
        }
    }

    // 16.16 fixed-point divide
    private static int divFixed(final int n, final int n2) {
        // Shifting left 32 and then right 16 leaves the dividend scaled by 2^16. So 3.0 / 2.0 = (3
        // << 48) / (2 << 16) >> 16 = 1.5 in 16.16. Any int shifted left 32 still fits in a long. A
        // zero divisor throws ArithmeticException.
        return (int)(((long)n << 32) / n2 >> 16);
    }

    private static int daysInMonth(final int n, final int n2) {
        int n3;
        // For n2 = 7 this gives 31, for 8 also 31, and for 9 gives 30. For 2 it gives 28 or 29,
        // depending on isLeapYear.
        if (n2 % 2 == 1) {
            n3 = 31;
        }
        else {
            n3 = 30;
        }
        int n4 = n3;
        if (n2 >= 8) {
            if (n2 % 2 == 0) {
                n4 = 31;
            }
            else {
                n4 = 30;
            }
        }
        int n5 = n4;
        if (n2 == 2) {
            if (isLeapYear(n)) {
                n5 = 29;
            }
            else {
                n5 = 28;
            }
        }
        return n5;
    }

    private static void drawPolygon(final int n, final int n2, final int n3) {
        int i;
        for (i = 0; i < GameEngine.ballPos.length - 1; ++i) {
            // Points are 16.16, so >> 16 keeps the whole pixel. The last line closes the shape
            // back to point 0, so at least one point is needed.
            drawLine((GameEngine.ballPos[i][0] >> 16) + n, (GameEngine.ballPos[i][1] >> 16) + n2, (GameEngine.ballPos[i + 1][0] >> 16) + n, (GameEngine.ballPos[i + 1][1] >> 16) + n2, n3);
        }
        drawLine((GameEngine.ballPos[i][0] >> 16) + n, (GameEngine.ballPos[i][1] >> 16) + n2, (GameEngine.ballPos[0][0] >> 16) + n, (GameEngine.ballPos[0][1] >> 16) + n2, n3);
    }

    private static void addPoint(final int n, final int n2) {
        // x and y are stored interleaved with no bound check, so pointCount must stay below half
        // of pointCoords.length.
        GameEngine.pointCoords[GameEngine.pointCount << 1] = n;
        GameEngine.pointCoords[(GameEngine.pointCount << 1) + 1] = n2;
        ++GameEngine.pointCount;
    }

    private static void drawOutline(final int n, final int n2, final int n3) {
        int i;
        for (i = 0; i < GameEngine.ballGrid.length - 1; ++i) {
            drawLine((GameEngine.ballGrid[i][0] >> 16) + n, (GameEngine.ballGrid[i][1] >> 16) + n2, (GameEngine.ballGrid[i + 1][0] >> 16) + n, (GameEngine.ballGrid[i + 1][1] >> 16) + n2, n3);
        }
        drawLine((GameEngine.ballGrid[i][0] >> 16) + n, (GameEngine.ballGrid[i][1] >> 16) + n2, (GameEngine.ballGrid[0][0] >> 16) + n, (GameEngine.ballGrid[0][1] >> 16) + n2, n3);
    }

    private static void showMessage(final int messageId, final boolean b) {
        // The id is recorded before the text is shown.
        GameEngine.messageId = messageId;
        setMessage(GameEngine.labels[messageId], b);
    }

    private static void transformPolygon(final int n, final int n2) {
        // The matrix must be set before any point is transformed.
        setRotation(n, n2);
        for (int i = 0; i < GameEngine.ballPos.length; ++i) {
            transformPoint(GameEngine.ballPos[i]);
        }
    }

    private static int[] findPathRange(final int n, final int n2, final int n3, final int n4) {
        // Each search needs a fresh 1024-entry buffer and cleared finished flags on every cell.
        // cells is indexed [row][col].
        GameEngine.pathBuffer = new int[1024];
        GameEngine.pathCount = 0;
        for (int i = 0; i < GameEngine.boardCols; ++i) {
            for (int j = 0; j < GameEngine.boardRows3; ++j) {
                GameEngine.cells[j][i].finished = false;
            }
        }
        // Stays null if findPath records no path, and that null is returned.
        GameEngine.bestPath = null;
        findPath(new int[] { n, n2 }, new int[] { n3, n4 });
        return GameEngine.bestPath;
    }

    private static void transformOutline(final int n, final int n2) {
        setRotation(n, n2);
        for (int i = 0; i < GameEngine.ballGrid.length; ++i) {
            transformPoint(GameEngine.ballGrid[i]);
        }
    }

    // Draws the equation bar; returns true when it is too wide to fit on screen.
    private static boolean drawMenuFrame(final boolean b) {
        boolean overflow = false;
        // turnIndex holds initialDelay only while the bar draws; it is restored to 255 at the end.
        GameEngine.sprites[18].turnIndex = GameEngine.initialDelay;
        final int n = b ? 1 : 0;
        final int n2 = (b ? 100 : 0) + 108;
        drawTiled(GameEngine.canvas, 0, n2, 240, 40, Integer.MAX_VALUE);
        fillRect2(GameEngine.canvas, -1, n2 - 1, 242, 42, 2146529457);
        int n3 = 0;
        int n4 = 0;
        // This first pass only measures. Operators take 16 px, -5 and -6 take 5 px. Numbers take
        // 32 px in hardMode and their text width otherwise. Every item is followed by a 4 px gap.
        // The last item always counts as a number. n4 records the x offset where the -7 item
        // begins.
        for (int i = 0; i < GameEngine.menuItems.size(); ++i) {
            final String s = (String)GameEngine.menuItems.elementAt(i);
            final int int1 = Integer.parseInt(s);
            if (int1 == -7) {
                n4 = n3;
            }
            int n6;
            if (int1 < 0 && i != GameEngine.menuItems.size() - 1) {
                if (int1 != -5 && int1 != -6) {
                    n6 = n3 + 16;
                }
                else {
                    n6 = n3 + 5;
                }
            }
            else if (GameEngine.hardMode) {
                n6 = n3 + 32;
            }
            else {
                n6 = findLength(s, 12304) + n3;
            }
            n3 = n6 + 4;
        }
        final int elementIndex2 = n3 - 4;
        // Past 220 px only the part before -7 is drawn, centred on its own width; otherwise the
        // full width is centred. A width of 180 starts at x 30 plus animOffset2.
        if (elementIndex2 > 220) {
            overflow = true;
        }
        else {
            n4 = elementIndex2;
        }
        int n7 = (240 - n4 >> 1) + GameEngine.animOffset2;
        final int n8 = (b ? 100 : 0) + 120;
        int n9 = 0;
        int n10 = 0;
        for (int j = 0; j < GameEngine.menuItems.size(); ++j) {
            String s2 = (String)GameEngine.menuItems.elementAt(j);
            final int intValue = Integer.parseInt(s2);
            if (intValue == -7 && overflow) {
                break;
            }
            if (intValue < 0 && j != GameEngine.menuItems.size() - 1) {
                if (intValue != -5 && intValue != -6 && intValue != -7) {
                    // Operator glyphs are read from even positions of costTable.
                    String s4 = new StringBuffer().append(GameEngine.costTable[-intValue << 1]).toString();
                    if (!GameEngine.hardMode && !b) {
                        // In normal mode each operator is an answer box. The box at cuCount is
                        // highlighted, and answer 4 shows as "#".
                        fillRect2(GameEngine.canvas, n7, n8 - 1, 16, 20, (n10 == GameEngine.cuCount) ? 2147418112 : 2146537922);
                        final int n12 = GameEngine.answers[n10];
                        String s5 = new StringBuffer().append(GameEngine.costTable[n12 << 1]).toString();
                        if (n12 == 4) {
                            s5 = "#";
                        }
                        measureText(s5, n7 + 8, n8, n | 0x3010);
                        ++n10;
                        n7 += 16;
                    }
                    else {
                        if (intValue == -4) {
                            s4 = "#";
                        }
                        measureText(s4, n7 + 8, n8, n | 0x3010);
                        n7 += 16;
                    }
                }
                else {
                    String s3 = new StringBuffer().append(GameEngine.costTable[-intValue << 1]).toString();
                    // -7 shows "<" when compareMode is -1 and ">" for any other nonzero mode.
                    if (GameEngine.compareMode != 0 && intValue == -7) {
                        if (GameEngine.compareMode == -1) {
                            s3 = "<";
                        }
                        else {
                            s3 = ">";
                        }
                    }
                    measureText(s3, n7, n8, n | 0x3000);
                    if (intValue == -7) {
                        n7 += 16;
                    }
                    else {
                        n7 += 5;
                    }
                }
            }
            else {
                if (!b && GameEngine.hardMode && j != GameEngine.menuItems.size() - 1) {
                    fillRect2(GameEngine.canvas, n7, n8 - 1, 32, 20, (n9 == GameEngine.cuCount) ? 2147418112 : 2146537922);
                    final int n13 = GameEngine.answers[n9];
                    // Hard mode shows number boxes; answer 0 leaves the box blank.
                    if (n13 > 0) {
                        measureText(new StringBuffer().append(n13).toString(), n7 + 16, n8, n | 0x3010);
                    }
                    n7 += 32;
                }
                else {
                    // With a comparison active, the last item shows compareValue instead of its
                    // own text.
                    if (j == GameEngine.menuItems.size() - 1 && GameEngine.compareMode != 0) {
                        s2 = new StringBuffer().append(GameEngine.compareValue).toString();
                    }
                    if (GameEngine.hardMode) {
                        measureText(s2, n7 + 16, n8, n | 0x3010);
                        n7 += 32;
                    }
                    else {
                        measureText(s2, n7, n8, n | 0x3000);
                        n7 = GameEngine.textWidth + n7;
                    }
                }
                ++n9;
            }
            n7 += 4;
        }
        GameEngine.sprites[18].turnIndex = 255;
        GameEngine.sprites[18].setFrame(0);
        return overflow;
    }

    // Builds a 2x2 rotation/scale matrix; angles are 16.16 fixed point, 411774 being a full turn.
    private static void setRotation(final int n, final int n2) {
        int n5 = -1;
        int n4;
        int n7;
        if (n == 0) {
            // Exact quarter turns skip the polynomial and use ballBaseX as the unit length.
            n4 = GameEngine.ballBaseX;
            n7 = 0;
        }
        else if (n == 102943) {
            n7 = GameEngine.ballBaseX;
            n4 = 0;
        }
        else if (n == 205887) {
            n4 = -GameEngine.ballBaseX;
            n7 = 0;
        }
        else if (n == 308829) {
            n7 = -GameEngine.ballBaseX;
            n4 = 0;
        }
        else {
            int n8;
            if (n > 102943 && n <= 205887) {
                n8 = 205887 - n;
            }
            else if (n > 102943 && n <= 308830) {
                n8 = n - 205887;
            }
            else if (n > 308830) {
                n8 = 411774 - n;
                n5 = 1;
            }
            else {
                n5 = 1;
                n8 = n;
            }
            // cosine from a polynomial in the squared angle
            final int mulFixed = mulFixed(n8, n8);
            // The angle is folded into the first quarter turn, with n5 holding the cosine sign
            // (negative in the second and third quarters). The polynomial in the squared angle
            // approximates cosine there.
            n4 = n5 * (mulFixed(mulFixed(2328, mulFixed) - 32551, mulFixed) + 65536);
            n7 = sinFixed(n);
        }
        // The result is [[c, -s], [s, c]] scaled by n2, in 16.16.
        final int mulFixed2 = mulFixed(n2, n4);
        final int mulFixed3 = mulFixed(n2, n7);
        GameEngine.bitmapGrid[0][0] = mulFixed2;
        GameEngine.bitmapGrid[1][0] = mulFixed3;
        GameEngine.bitmapGrid[0][1] = -mulFixed3;
        GameEngine.bitmapGrid[1][1] = mulFixed2;
    }

    @Override
    public final void onKeyDown(final int n) {
        GameEngine.idleMillis = 0L;
        // These key codes are ignored. Any key press still resets the idle timer.
        if (n != -37 && n != -36 && n != -11 && n != -8 && n != -25 && n != -36 && n != -20) {
            markFlag(true, keyToAction(n));
            // lastKey keeps the first held key until that same key is released.
            if (GameEngine.lastKey == 0) {
                GameEngine.lastKey = n;
            }
        }
    }

    @Override
    public final void onKeyUp(final int n) {
        markFlag(false, keyToAction(n));
        if (GameEngine.lastKey == n) {
            GameEngine.lastKey = 0;
        }
        // Any release resets the tick count, even for a key other than lastKey.
        GameEngine.accumulatedTicks = 0;
    }

    @Override
    public final void onFocusLost() {
        // Records when focus was lost; onFocusGained turns this into the pause length.
        GameEngine.frameStart = System.currentTimeMillis();
        if (GameEngine.currentState == 40) {
            GameEngine.introDone = 1;
        }
        initAllSlots();
        if (isInValidState() && GameEngine.menuActive) {
            setScrollOffset(13);
        }
    }

    @Override
    public final void onFocusGained() {
        // frameStart held the moment focus was lost and now becomes the pause length. Adding it to
        // startTimeMillis keeps the pause out of elapsed time. This must run before frameStart is
        // zeroed below.
        GameEngine.frameStart = System.currentTimeMillis() - GameEngine.frameStart;
        GameEngine.startTimeMillis += GameEngine.frameStart;
        GameEngine.frameStartMs = System.currentTimeMillis();
        // Zeroing the delta keeps the first frame after resuming from treating the whole pause as
        // one step.
        GameEngine.frameDelta = 0L;
        GameEngine.frameStart = 0L;
        if (GameEngine.currentState == 3 || GameEngine.currentState == 2) {
            pressKey(4);
        }
        if (GameEngine.currentState == 60) {
            releaseKey(getMenuKind());
        }
        resetPending();
    }
}
