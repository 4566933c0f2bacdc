package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.media.Player2;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
    private static int frameWidth;
    private static int frameHeight;
    private static int bonusCount;
    private static int[][] cellValues;
    private static int[][] optionIcons;
    private static int[][] ballAnimationA;
    private static int[][] ballGridA;
    private static int choiceCount;
    private static int[] choiceValues;
    private static int clearCount;
    private static int[][] clearPositions;
    private static int[] activeSprites;
    private static String infoText;
    private static int spriteX;
    private static int spriteY;
    private static int currentMapIndex;
    private static int[] boundsDefault;
    public static String[] labels;
    public static String line1;
    public static String line2;
    public static SpriteSheetRenderer[] sprites;
    private static int textColor;
    private static Player2[] effectEngines;
    public static int bannerIndex;
    public static int effectCount;
    public static int phase;
    public static int moveDirection;
    public static int introDone;
    public static int listVisible;
    public static int boxX;
    public static int boxY;
    public static int lastPosition;
    public static int retryCount;
    public static int pendingRetries;
    public static int currentState;
    public static int screenMode;
    public static int frameIndex2;
    public static int animIndex;
    public static int difficultyMod;
    private static int runState;
    private static SpritePool hudView;
    private static int[] hintCards;
    private static int currentIndex;
    private static int currentStep;
    private static boolean highlightFlag;
    private static boolean hintShown;
    private static int scrollOffset2;
    private static boolean flipped;
    private static int hintOffsetB;
    private static int hintOffsetA;
    static CanvasPainter canvas = null;
    public static int lineSpacing;
    private static int[] bonusValues;
    public static int stateValue;
    private static int ballBaseX;
    private static int[] denominations;
    private static int[] frameIds;
    private static long[] channelTimes;
    private static boolean[] channelActive;
    private static byte[] saveData;

    GameEngine() {
    }

    // False when a stored position shares or touches row y and lies less than 10 away from x.
    private static boolean isSpotClear(int x, int y) {
        if (clearCount == 0) {
            return true;
        }
        int n = y + 1;
        for (int i = 0; i < clearCount; i++) {
            int n2 = clearPositions[i][1];
            int n3 = clearPositions[i][2];
            int n4 = clearPositions[i][0];
            if ((y == n2 || n == n3 || n3 == y || n2 == n) && Math.abs(x - n4) < 10) {
                return false;
            }
        }
        return true;
    }

    private static void buildCurveA(int v1, int v2, int angle) {
        // 411774 is 2*pi in 16.16 fixed point
        int angleStep = 411774 / v1;
        ballAnimationA = new int[v1][2];
        ballAnimationA[0][0] = 0;
        // The start point is (0, -v2) in 16.16 fixed point, since the subtraction binds before the
        // shift. For example, v2 = 3 gives -196608. v1 must be at least 1, because it divides
        // 411774; v1 = 8 gives a step of 51471.
        ballAnimationA[0][1] = 0 - v2 << 16;
        for (int i = 1; i < ballAnimationA.length; i++) {
            setRotation(angleStep, ballBaseX);
            ballAnimationA[i - 1][0] = roundFixed(ballAnimationA[i - 1][0]);
            ballAnimationA[i - 1][1] = roundFixed(ballAnimationA[i - 1][1]);
            int n = ballAnimationA[i - 1][0];
            int n2 = ballAnimationA[i - 1][1];
            // The rounded coordinates are saved before transformPoint and written back after it.
            // Slot i then takes the transformed result while slot i-1 keeps its rounded,
            // untransformed values, so each point derives from the one before it.
            transformPoint(ballAnimationA[i - 1]);
            ballAnimationA[i][0] = ballAnimationA[i - 1][0];
            ballAnimationA[i][1] = ballAnimationA[i - 1][1];
            ballAnimationA[i - 1][0] = n;
            ballAnimationA[i - 1][1] = n2;
        }
        // The loop only rounds slot i-1, so the last point is rounded here.
        ballAnimationA[ballAnimationA.length - 1][0] = roundFixed(ballAnimationA[ballAnimationA.length - 1][0]);
        ballAnimationA[ballAnimationA.length - 1][1] = roundFixed(ballAnimationA[ballAnimationA.length - 1][1]);
        if (v1 == 5) {
            ballAnimationA[3][0] -= ballBaseX;
            ballAnimationA[3][1] += ballBaseX;
            ballAnimationA[4][0] += ballBaseX;
            ballAnimationA[4][1] -= ballBaseX;
        }
        // The angle is in whole degrees and is shifted into 16.16 before conversion. A zero angle
        // leaves the points unrotated.
        if (angle != 0) {
            setRotation(degreesToRadians(angle << 16), ballBaseX);
            for (int j = 0; j < ballAnimationA.length; ++j) {
                transformPoint(ballAnimationA[j]);
            }
        }
    }

    private static void buildCurveB(int v1, int v2, int angle) {
        // 411774 is 2*pi in 16.16 fixed point
        int angleStep = 411774 / v1;
        ballGridA = new int[v1][2];
        ballGridA[0][0] = 0;
        ballGridA[0][1] = 0 - v2 << 16;
        for (int i = 1; i < ballGridA.length; i++) {
            setRotation(angleStep, ballBaseX);
            ballGridA[i - 1][0] = roundFixed(ballGridA[i - 1][0]);
            ballGridA[i - 1][1] = roundFixed(ballGridA[i - 1][1]);
            int n = ballGridA[i - 1][0];
            int n2 = ballGridA[i - 1][1];
            transformPoint(ballGridA[i - 1]);
            ballGridA[i][0] = ballGridA[i - 1][0];
            ballGridA[i][1] = ballGridA[i - 1][1];
            ballGridA[i - 1][0] = n;
            ballGridA[i - 1][1] = n2;
        }
        ballGridA[ballGridA.length - 1][0] = roundFixed(ballGridA[ballGridA.length - 1][0]);
        ballGridA[ballGridA.length - 1][1] = roundFixed(ballGridA[ballGridA.length - 1][1]);
        if (v1 == 5) {
            ballGridA[3][0] -= ballBaseX;
            ballGridA[3][1] += ballBaseX;
            ballGridA[4][0] += ballBaseX;
            ballGridA[4][1] -= ballBaseX;
        }
        if (angle != 0) {
            setRotation(degreesToRadians(angle << 16), ballBaseX);
            for (int j = 0; j < ballGridA.length; ++j) {
                transformPoint(ballGridA[j]);
            }
        }
    }

    private static void drawItemList(int x, int y, int frame) {
        int n = activeSprites.length;
        int n2 = 9;
        for (int i = 0; i < n; i++) {
            // If any label is wider than 64, every row uses the wider frame 19.
            if (findLength(labels[activeSprites[i]], 20496) > 64) {
                n2 = 19;
                break;
            }
        }
        for (int j = 0; j < n; j++) {
            int n3 = FixedMath.longToFixedInt(FixedMath.cosFixed(frameIds[frameIndex2] * 174762) << 9) + 4608;
            int n4;
            // Only the selected row, introDone, takes the caller's frame and the pulsing scale.
            // The other rows use frame 7 at scale 4096.
            if (j != introDone) {
                n4 = 7;
                n3 = 4096;
            } else {
                n4 = frame;
            }
            // Rows are spaced 40 pixels apart.
            int n5 = j * 40 + y;
            sprites[107].setFrame(n4);
            sprites[107].setScale(n3, n3);
            drawSprite(107, n2, x, n5 + 9);
            measureText(labels[activeSprites[j]], x, n5, n4 | 0x5010);
        }
        // The scale is restored so later draws of sheet 107 are not left scaled.
        sprites[107].setScale(4096, 4096);
    }

    private static void drawHeaderBar(int n, int frame) {
        // The header draws only while screenMode matches currentState.
        if (screenMode != currentState) {
            return;
        }
        int n2 = textColor;
        sprites[111].setFrame(n2);
        if (frame != -1) {
            // Frame 6 is drawn as a sprite in a fixed 30-pixel panel at x 210. Other labels get a
            // right-aligned panel 8 pixels wider than the text.
            if (frame == 6) {
                drawPanel(210, 30);
                drawSprite(3, frame, 240, 302);
            } else {
                int n3 = findLength(labels[frame], 32) + 8;
                drawPanel(240 - n3, n3);
                measureText(labels[frame], 236, 306, n2 + 32);
            }
        }
        // -1 for either argument skips that side.
        if (n != -1) {
            drawPanel(0, findLength(labels[n], 0) + 8 + 1);
            measureText(labels[n], 4, 306, n2);
        }
    }

    private static void drawPanel(int n, int n2) {
        drawSprite(111, 16, n + 2, 320);
        drawSprite(111, 17, n + n2 - 2, 320);
        canvas.setClipRegion(n + 2, 0, n2 - 4, 320);
        // The tile count rounds up past the interior width, and the clip cuts off the overhang.
        // For example, n2 = 30 draws 4 tiles (32 pixels) clipped to 26.
        for (int i = 0, n3 = (n2 - 4) / 8 + 1; i < n3; i++) {
            drawSprite(111, 18, n + 2 + (i << 3), 320);
        }
        clearScreen();
    }

    private static void startWorker(int n, int loopCount) {
        if (effectEngines[n] == null) {
            return;
        }
        // Nothing starts when the slot is empty or isPlayerLoaded reports true. Exceptions thrown
        // while starting are swallowed.
        if (isPlayerLoaded(n)) {
            return;
        }
        applyVolume(n);
        try {
            effectEngines[n].setLoopCount(loopCount);
            effectEngines[n].start();
            Thread.yield();
        } catch (Exception ex) {
        }
    }

    private static void drawOptions(int n, int n2) {
        int length = optionIcons.length;
        // The row is 58 pixels per icon, centred on 240. For example, 3 icons start at 33, with
        // centres at 62, 120 and 178. n2 rotates which slot each icon takes.
        int n5 = 240 - length * 58 >> 1;
        for (int i = 0; i < length; ++i) {
            int n3 = n5 + 29 + (i + n2) % length * 58;
            drawSprite(34, 3, n3, n);
            drawSprites(optionIcons[i], n3, n, 48, false, false, true);
            fillRect2(canvas, n3 - 24, n - 24, 50, 50, 0);
        }
    }

    private static void markTimer(final int n, final int obj) {
        channelActive[n] = true;
        channelTimes[n] = obj;
    }

    // 12 with flag 0 becomes 0; any other value with flag 1 gets 12 added.
    private static int adjustLevel(int n, final int n2) {
        // 12 with flag 1 stays 12. For example, 3 with flag 1 becomes 15.
        if (n == 12 && n2 == 1) {
            return n;
        }
        if (n == 12 && n2 == 0) {
            n = 0;
        } else if (n2 == 1) {
            n += 12;
        }
        return n;
    }

    private static int readTileA(int n, int n2) {
        // Records are 6 bytes each, starting at offset 102, and n2 picks one 16-bit field, so it
        // should stay within 0..2. For example, n = 2 and n2 = 1 read offset 116. Index 30 would
        // reach offset 282, where readTileB's table begins.
        return FixedMath.readShortAt(saveData, n * 6 + 102 + (n2 << 1));
    }

    private static int readTileB(int n, int n2) {
        return FixedMath.readShortAt(saveData, n * 6 + 282 + (n2 << 1));
    }

    public static int toScreenUnits(int n) {
        // The subtraction happens before the shift. For example, a difference of 8192 gives 2.
        // Negative differences round toward negative infinity.
        return n - scrollOffset2 >> 12;
    }

    private static int mapLevelOffset(final int n) {
        // n up to 2 maps to 2n, 3 to 9 map to 0, and 10 or more map to 2n - 20, so 12 gives 4.
        return (n <= 2) ? (n << 1) : ((n < 3 || n > 9) ? ((n << 1) - 20) : 0);
    }

    private static void queueLine(final String text) {
        // Only the first queued line goes to line1. Every later one overwrites line2, while the
        // counter keeps rising.
        if (pendingRetries == 0) {
            line1 = text;
        } else {
            line2 = text;
        }
        ++pendingRetries;
    }

    // Splits the amount greedily into the largest fitting denominations, one record per piece.
    private static int splitSteps(int n, int[] array, boolean b) {
        int n2 = 0;
        // The do-while writes at least one record even when n is already 0 or less.
        do {
            int n3 = 0;
            int n4 = 0;
            for (int i = 0; i < denominations.length; ++i) {
                if (n4 < denominations[i] && denominations[i] <= n) {
                    n4 = denominations[i];
                    n3 = i;
                }
            }
            writeVertexRecord(array, n2, n3, b);
            n2++;
            n -= n4;
        } while (n > 0);
        return n2;
    }

    public static int measureText(final String text, final int n, final int n2, final int n3) {
        return drawWrappedText(text, n, n2, n3, 1000);
    }

    private static int drawPair(final String text, final String text2, final int n, final int n2, final int n3, final int n4, final boolean b, final int n5, final int n6, final int n7, final boolean b2) {
        sprites[8].setFrame(textColor);
        final int n8 = findLength(text, 4112);
        final int n9 = findLength(text2, 4112);
        int n10 = 0;
        if (n3 != -1) {
            n10 = 8;
        }
        // text2 must be non-null. An extra 8-pixel gap is added only when text2 has characters.
        if (text2.length() > 0) {
            n10 += 8;
        }
        final int n11 = n8 + n9 + n5 + n10;
        if (b2) {
            sprites[8].drawTile(canvas, 0, 120, n2, 0);
        }
        final int n12 = 240 - n11 >> 1;
        measureText(text, n12, n2 + 9, n | 0x1000);
        measureText(text2, n12 + n8 + n5 + n10, n2 + 9, n | 0x1000);
        final int n13 = n12 + n8 + 8;
        if (n3 != -1) {
            if (b) {
                sprites[n3].drawTile(canvas, n4, n13 + n6, n2 + n7, 0);
            } else {
                drawSpriteFrame(n3, n4, frameIds[frameIndex2], n13 + n6, n2 + n7);
            }
        }
        // The result packs the start x into the high 16 bits and the two text widths into the low
        // bits. For example, a start of 50 and widths 60 + 40 give (50 << 16) + 100.
        return (n12 << 16) + n8 + n9;
    }

    // Breaks each of the first n pieces into smaller ones while fewer than 10 records are in use.
    private static int fillSteps(int[] array, int n, boolean b) {
        int n2 = n;
        for (int i = 0; i < n; i++) {
            int n3 = i * 6;
            // Records sit 6 ints apart and the first int of each holds a denomination index. Only
            // the original n pieces are visited, so pieces added here are never split again.
            switch (denominations[array[n3]]) {
                case 5:
                    // Each guard checks the record count against 10 before appending, so a piece
                    // is split only when its new records still fit.
                    if (n2 + 5 < 10) {
                        array[n3] = 6;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 6, b);
                            n2++;
                        }
                    }
                    break;
                case 10:
                    if (n2 + 6 < 10) {
                        array[n3] = 5;
                        for (int j = 0; j < 5; j++) {
                            writeVertexRecord(array, n2, 6, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 5;
                        writeVertexRecord(array, n2, 5, b);
                    }
                    break;
                case 25:
                    if (n2 + 5 < 10) {
                        array[n3] = 5;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 5, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 4;
                        for (int j = 0; j < 3; j++) {
                            writeVertexRecord(array, n2, 5, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 3 < 10) {
                        array[n3] = 4;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 5, b);
                        n2++;
                    }
                    break;
                case 50:
                    if (n2 + 5 < 10) {
                        array[n3] = 4;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 4, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 3 < 10) {
                        array[n3] = 3;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 5, b);
                        n2++;
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 3;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                    }
                    break;
                case 100:
                    if (n2 + 5 < 10) {
                        array[n3] = 2;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 5, b);
                        n2++;
                        break;
                    }
                    if (n2 + 3 < 10) {
                        array[n3] = 2;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 2;
                        writeVertexRecord(array, n2, 2, b);
                        n2++;
                    }
                    break;
                case 500:
                    if (n2 + 6 < 10) {
                        array[n3] = 1;
                        for (int j = 0; j < 3; j++) {
                            writeVertexRecord(array, n2, 1, b);
                            n2++;
                        }
                        for (int j = 0; j < 2; j++) {
                            writeVertexRecord(array, n2, 2, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 5 < 10) {
                        array[n3] = 1;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 2, b);
                            n2++;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return n2;
    }

    // Appends a byte to the 8-slot history at n; the count lives at n2 and the oldest entry drops out when full.
    private static void pushTile(final int n, final int n2, final byte b) {
        // The count is clamped to 8 in case the stored byte already exceeds it. The write below
        // then lands in the last slot, at n + 7.
        if (saveData[n2] >= 8) {
            saveData[n2] = 8;
            for (int i = 0; i < 7; ++i) {
                saveData[n + i] = saveData[n + i + 1];
            }
            saveData[saveData[n2] + n - 1] = b;
        } else {
            saveData[saveData[n2] + n] = b;
            ++saveData[n2];
        }
    }

    private static void showLabel(final int n, final int n2, final int boxY, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final String buildLabel = buildLabel(labels[n]);
        // Layout is redone only when the built label differs from infoText. Repeated calls with
        // the same label leave runState and the box position alone.
        if (infoText == null || !infoText.equals(buildLabel)) {
            runState = 0;
            prepareText(buildLabel, n7, n5);
            setText(buildLabel, n3, n4, n5, n6, n7, n8);
            boxX = 0;
            // The parameter boxY shadows the static field, so the class prefix is required here.
            GameEngine.boxY = boxY;
            lastPosition = 100;
            listVisible = 0;
            flushCanvasB();
        }
    }

    private static void initSprites(final int n, final int difficultyMod, final int retryCount, final int n2, final int spriteY, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // Only the first call builds the pool. Later calls ignore every argument until hudView is
        // null again.
        if (hudView == null) {
            hudView = new SpritePool(14, 64, 0);
            GameEngine.difficultyMod = difficultyMod;
            GameEngine.retryCount = retryCount;
            boundsDefault = new int[4];
            boundsDefault[0] = n3;
            boundsDefault[1] = n4;
            boundsDefault[2] = n5;
            // The spawn area reaches 40 pixels below the given bottom bound.
            boundsDefault[3] = n6 + 40;
            currentMapIndex = n;
            GameEngine.spriteY = spriteY;
            spriteX = n2;
            final int length = sprites[currentMapIndex].frameCounts.length;
            for (int i = 0; i < n7; ++i) {
                final ActorSprite entry = hudView.spawn(14, 0, 0, 0);
                entry.setAnimation(currentMapIndex, FixedMath.randomRange(0, length - 1));
                entry.posX = FixedMath.toFixed(FixedMath.randomRange(boundsDefault[0], boundsDefault[2]));
                entry.posY = FixedMath.toFixed(FixedMath.randomRange(boundsDefault[1], boundsDefault[3]));
                entry.kind = GameEngine.retryCount;
                entry.level = GameEngine.difficultyMod;
                entry.slotIndex = 0;
                entry.targetIndex = FixedMath.randomRange(0, 2097152);
            }
            // Sixteen extra actors are scattered over the whole 240x320 screen, using animation 2
            // of sheet 20 with random starting frames.
            for (int i = 0; i < 16; ++i) {
                final ActorSprite entry = hudView.spawn(14, 0, 0, 0);
                entry.setAnimation(20, 2);
                entry.posX = FixedMath.toFixed(FixedMath.randomRange(0, 240));
                entry.posY = FixedMath.toFixed(FixedMath.randomRange(0, 320));
                entry.frameIndex = FixedMath.randomRange(0, sprites[20].getFrameCount(2) - 1);
                entry.kind = GameEngine.spriteY;
                entry.level = spriteX;
                entry.slotIndex = 0;
                entry.targetIndex = FixedMath.randomRange(0, 2097152);
            }
        }
    }

    private static void drawCursor(final int n, final int n2, final int n3, final int n4, final boolean b) {
        canvas.drawLine(n, n2, n3, n4);
        canvas.drawLine(n + 1, n2, n3 + 1, n4);
        // When b is true, the line is thickened only to the right and downward.
        if (!b) {
            canvas.drawLine(n - 1, n2, n3 - 1, n4);
        }
        canvas.drawLine(n, n2 + 1, n3, n4 + 1);
        if (!b) {
            canvas.drawLine(n, n2 - 1, n3, n4 - 1);
        }
    }

    public static void drawSpriteFrame(final int n, final int n2, final long n3, final int n4, final int n5) {
        if (sprites[n] == null) {
            return;
        }
        // The time is wrapped by the animation's total duration so the animation loops. That
        // duration must be nonzero.
        final int n6 = (int) (n3 % sprites[n].getTotalDuration(n2));
        final int n7 = sprites[n].findFrameIndex(n2, n6);
        sprites[n].drawFramePart(canvas, n2, n7, n4, n5, SpriteSheetRenderer.paletteMap[0]);
    }

    private static void drawIcons(final int n, final int n2, final int[] array, final boolean b) {
        drawSprite(15, 19, n, n2);
        // b draws frame 15 alone. Otherwise each entry other than -1 is layered over the base
        // frame.
        if (b) {
            drawSprite(15, 15, n, n2);
        } else {
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != -1) {
                    drawSprite(15, array[i] + 0, n, n2);
                }
            }
        }
    }

    private static void drawGrid(final int n, final boolean b, final int n2) {
        final int n3 = frameWidth * 26;
        final int n4 = frameHeight * 26;
        final int n5 = 120 - (n3 >> 1);
        final int n6 = n - (n4 >> 1);
        // The dark fill is offset by one pixel from the lighter fill drawn over it, which leaves
        // an edge along two sides.
        fillRect2(canvas, n5, n6, n3 + 2, n4 + 2, 28976);
        fillRect2(canvas, n5 - 1, n6 - 1, n3 + 2, n4 + 2, 2272312);
        int n7 = 0;
        // Cells are 26 pixels square, centred on x = 120 and on y = n. For example, a 4x3 grid
        // spans 104x78, starting at x = 68 and y = n - 39.
        for (int i = 0; i < frameHeight; ++i) {
            for (int j = 0; j < frameWidth; ++j) {
                // cellValues is indexed [column][row]. The low 16 bits of a hint card give the
                // frame and the high 16 bits give the value passed to setFrame. Every bonus value
                // shifts the frame.
                int n8 = 0xFFFF & hintCards[cellValues[j][i]];
                for (int k = 0; k < bonusCount; ++k) {
                    n8 = bonusValues[k] + n8;
                }
                final int n9 = hintCards[cellValues[j][i]] >> 16 & 0xFFFF;
                final int n10 = j * 26 + n5;
                final int n11 = i * 26 + n6;
                sprites[35].setFrame(n9);
                if (!b) {
                    drawSprite(35, n8, n10, n11);
                } else {
                    // Checkerboard colours for cells not yet revealed.
                    final int n12 = j % 2 == 1 ? 16775321 : 16299601;
                    // Odd rows swap the two colours to form the checkerboard.
                    final int n13 = i % 2 == 1 ? (j % 2 == 0 ? 16775321 : 16299601) : n12;
                    // In reveal mode, cells are counted row by row. The first n2 cells show their
                    // sprite, and cell number n2 gets frame 146 drawn over its checker square.
                    if (n7 < n2) {
                        drawSprite(35, n8, n10, n11);
                    } else {
                        fillRect(canvas, n10, n11, 26, 26, n13);
                    }
                    ++n7;
                    if (n7 == n2 + 1) {
                        drawSprite(35, 146, n10, n11);
                    }
                }
            }
        }
    }

    private static void showItems(final int bannerIndex, final int[] activeSprites) {
        GameEngine.bannerIndex = bannerIndex;
        GameEngine.activeSprites = activeSprites;
        setScrollOffset(40);
    }

    private static void drawRowItems(final int n, final int[] array, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        drawItemRow(n, array, false, n2, n3, n4, n5, 0, 0, n6, n7);
    }

    private static void drawItemRow(final int n, final int[] array, final boolean b, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, int n9) {
        final int length = array.length;
        // The slot width is n4, and the row is centred on a 240-pixel screen. The position of
        // entry i is rotated by n2.
        final int n10 = 240 - length * n4 >> 1;
        for (int i = 0; i < length; ++i) {
            final int n11 = (i + n2) % length;
            final int n13 = n4 / 2 + n10 + n11 * n4;
            if (35 == n) {
                fillRect2(canvas, n13 + n6, n5 + n7, 28, 28, 28976);
                fillRect2(canvas, n13 + n6 - 1, n5 + n7 - 1, 28, 28, 2272312);
            }
            if (n != -1) {
                if (b) {
                    if (35 == n) {
                        int n14 = 0xFFFF & array[i];
                        for (int j = 0; j < bonusCount; ++j) {
                            n14 += bonusValues[j];
                        }
                        final int n15 = array[i] >> 16 & 0xFFFF;
                        sprites[35].setFrame(n15);
                        drawSprite(n, n14, n13 + n6, n5 + n7);
                    } else if (array[i] < 0) {
                        int n16 = 0;
                        for (int k = 0; k < choiceCount; ++k) {
                            if (choiceValues[k] == i) {
                                n16 = 2;
                            }
                        }
                        measureText(new StringBuffer().append(-array[i]).toString(), n13 + n6, n5 + n7, n16 | 0x5010);
                    } else {
                        drawSprite(n, array[i], n13 + n6, n5 + n7);
                    }
                } else {
                    drawSpriteFrame(n, array[i], frameIds[frameIndex2], n13 + n6, n5 + n7);
                }
            }
            if (flipped && n == 54) {
                drawSpriteFrame(n, ((i & 0x1) == 0x1 ? hintOffsetA : hintOffsetB) + 36, 0L, n13 + n6, n5 + n7);
            }
        }
        int n17 = n4 / 2 + n10 + n3 * n4;
        // hintShown records whether the highlight was active on this draw.
        hintShown = highlightFlag;
        long time;
        // While the highlight runs, an extra frame (n9 + 2) stays at slot n3 and the cursor moves
        // to currentIndex. The frame index is bumped in both cases.
        if (highlightFlag && frameIds[animIndex] > 5) {
            if (currentIndex == currentStep) {
                ++n9;
            } else {
                drawSpriteFrame(n8, n9 + 2, frameIds[frameIndex2], n17, n5);
                n17 = n4 / 2 + n10 + currentIndex * n4;
                ++n9;
            }
            time = frameIds[frameIndex2];
        } else if (moveDirection != 0 || screenMode == 11) {
            time = 0L;
        } else {
            time = frameIds[frameIndex2];
        }
        drawSpriteFrame(n8, n9, time, n17, n5);
    }

    private static void drawProgressBar(final long n, final long n2, final int n3) {
        // The math is done in long to avoid overflow, and n2 must be nonzero. For example, 3 of 4
        // gives 120 pixels, so the clip covers x 40 to 160.
        final int n4 = (int) (160L * n / n2);
        flushCanvasB();
        sprites[9].setFrame(textColor);
        sprites[9].drawTile(canvas, 0, 120, n3, 0);
        canvas.setClipRegion(40, 0, n4, 320);
        // The filled tile shows only inside the clip. The clip is then reset to the full 240x320
        // screen.
        sprites[9].drawTile(canvas, 1, 120, n3, 0);
        canvas.setClipRegion(0, 0, 240, 320);
    }
}
