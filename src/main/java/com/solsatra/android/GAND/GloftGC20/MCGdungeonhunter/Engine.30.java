package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {
    private static int[] scratch2;
    public static int[][] eventData;
    public static int commandC;
    public static Font[] sprites2;
    public static Animator[] effectObjects;
    public static short[] effectKinds;
    public static Painter overlay;
    public static int effectTarget;
    public static short[] paramWide;
    public static byte[] eventBytes;
    public static int focusIndex;
    public static byte[] byteBuffer;
    public static int[] ids;
    private static int mapWidth;
    public static int originX;
    public static int counterB;
    private static int[][] labelIds;
    public static String currentText;
    public static int commandD;
    public static boolean cameraSet;
    public static byte[] saveBuffer;
    public static int pendingIndex;
    public static int cursorIndex;
    public static int frameCount;
    public static short[][] frames;
    public static int[][] groups;
    public static int actionMode;
    public static int[] lengths;
    public static short[][] shortTable;
    public static int floatTextTime;
    public static int counterA2;
    public static byte frameStart;
    public static int[][] tileInfo;
    public static boolean active2;
    public static short[] pathBuffer2;
    public static boolean cameraDirty;
    public static int endTick;
    public static int[] indices;
    public static int[] animParams;
    private static int[][] itemTable;
    public static int indexA;
    private static short[][] currentTable;
    public static int[] animationFrames;
    public static int phase;
    private static byte[] flagBytes;
    public static byte fadeState2;
    public static short currentScreen;
    public static int anchorC;
    public static int[][] members;
    private static byte[] cellFlagsA;
    public static int counterA;
    public static String inputText2;
    public static short[] counters;
    public static boolean dirty;
    public static int[] blockStarts;
    public static Font[] sprites;
    public static Font[] buttons;
    public static int cursor;
    public static int eventTick;
    public static int[][] grid;
    public static short[][] queue;
    private static int[] angles;
    public static short[][] patterns;
    public static byte[][] entryBytes;
    private static byte[] cellFlagsB;
    public static short[] activeFlags;
    public static int activeCount;
    public static short[][] queueEntries;
    public static int[][] tables;
    public static int cameraWidth;
    public static byte[] headerA;
    public static int[] hitBoxes;
    public static int[] deltaTable;
    public static int lastIndex;
    public static short[] gridCounts;
    public static int[] bitmapRect;
    public static short[][] mapLayers;
    public static int lastIndex2;
    public static int[][] offsetTable;
    public static short[][] animOutput;
    public static int[] animationIds2;
    public static boolean backgroundDirty;
    public static int frameRate;
    public static CanvasPainter canvas;
    public static int cameraFlags;

    private static boolean hasInput() {
        return inputText2.length() >= anchorC;
    }

    private static void drawHud() {
        Camera.setViewport(0, 0, 240, 320);
        sprites2[1].setPalette(0);
        if (animationIds2[0] > 0) {
            int n = animationFrames[0];
            getSprite(0, 549).paintFrame(canvas, n, 1, 314, 0);
        }
        if (animationIds2[1] > 0) {
            int n2 = animationFrames[1];
            getSprite(0, 549).paintFrame(canvas, n2, 239, 314, 0);
        }
        if (animationIds2[2] > 0) {
            String string = Camera.getText(animationIds2[2]);
            drawText(canvas, 1, string, 120, 314, 33);
        }
    }

    private static void resetUiFlags() {
        // Bits change only when bit 4 or bit 3 is set, but lastIndex2 is reset either way.
        if ((cameraFlags & 16) != 0 || (cameraFlags & 8) != 0) {
            // clears bits 4 and 25, then sets bits 3 and 16
            cameraFlags = cameraFlags & 0xFDFFFFEF | 0x10008;
        }
        lastIndex2 = -1;
    }

    private static boolean flushPending() {
        int n = 0;
        if (!anyUnitAlive() && pendingIndex >= 0) {
            initLayerSprites(pendingIndex);
            releaseSlot(pendingIndex, false);
            n = 1;
            // Cleared so the pending slot is flushed at most once.
            pendingIndex = -1;
        }
        return n != 0;
    }

    private static boolean isTurnEnded() {
        return counterA2 == counterB;
    }

    private static boolean hasHeaderFlag() {
        // When present, saveBuffer must hold at least 668 bytes.
        return saveBuffer != null && saveBuffer[667] != -1;
    }

    private static int headerValueB() {
        return saveBuffer[11];
    }

    private static int headerValueA() {
        return headerA[2];
    }

    private static boolean anyPageSet() {
        boolean bl = false;
        int n = 0;
        while (!bl && n < 4) {
            bl |= hasItem(n);
            ++n;
        }
        return bl;
    }

    private static int maxLevel() {
        // Starts at -1, so the result is never below -1.
        int n = -1;
        int n2 = 0;
        while (n2 < 3) {
            int n3 = getPartyCount(n2);
            n = n < n3 ? n3 : n;
            ++n2;
        }
        return n;
    }

    public static int[] buildPoints() {
        if (cameraDirty) {
            activeCount = 0;
            int n = 0;
            // Rebuilds the visible-cell list ring by ring, radius 0 to cameraWidth inclusive. With
            // cameraSet the walk goes outward, otherwise inward from the widest ring. Nothing is
            // rebuilt unless cameraDirty is set, but hitBoxes is returned either way.
            while (n <= cameraWidth) {
                int n2 = cameraSet ? n : cameraWidth - n;
                // Radius 0 is the single centre cell, added once instead of once per direction.
                if (n2 == 0) {
                    addVisibleCell(0, 0);
                } else {
                    int n3 = 0;
                    while (n3 <= n2) {
                        int n4 = cameraSet ? n3 : n2 - n3;
                        int n5 = 4;
                        while (n5 <= 7) {
                            int n6 = n5 << 1;
                            // Directions 4..7 of deltaTable give the four ring corners, scaled by
                            // the radius. deltaTable stores x,y pairs, hence the index n5 << 1.
                            int n7 = deltaTable[n6] * n2;
                            int n8 = deltaTable[n6 + 1] * n2;
                            if (n4 == 0) {
                                addVisibleCell(n7, n8);
                            } else {
                                int n9 = offsetTable[n5][0] << 1;
                                int n10 = deltaTable[n9];
                                int n11 = deltaTable[n9 + 1];
                                int n12 = n7 + n4 * n10;
                                int n13 = n8 + n4 * n11;
                                addVisibleCell(n12, n13);
                                // The second walk from the corner stops one step short, so at n4
                                // == n2 only the first walk adds its end cell.
                                if (n4 < n2) {
                                    int n14 = offsetTable[n5][1] << 1;
                                    n10 = deltaTable[n14];
                                    n11 = deltaTable[n14 + 1];
                                    n12 = n7 + n4 * n10;
                                    n13 = n8 + n4 * n11;
                                    addVisibleCell(n12, n13);
                                }
                            }
                            ++n5;
                        }
                        ++n3;
                    }
                }
                ++n;
            }
        }
        return hitBoxes;
    }

    private static void startSession() {
        active2 = true;
        floatTextTime = frameCount;
        endTick = 6221;
    }

    private static int countEqualTail() {
        int n = 0;
        int n2 = blockStarts[indexA];
        int n3 = indexA - 1;
        // Counts equal starts just before indexA, not indexA itself. The result is 0 when indexA
        // is 0 or the previous start differs.
        while (n3 >= 0 && blockStarts[n3] == n2) {
            ++n;
            --n3;
        }
        return n;
    }

    private static void drawTimerHint() {
        int n = 7278;
        if (focusIndex >= 0 && actionMode != 0) {
            if (cursor == -1) {
                int n2 = 15;
                int n3 = 20;
                setState(n2, n3, n);
            } else {
                int n4 = -1;
                int n5 = -1;
                n = 7310;
                setState(n4, n5, n);
            }
        } else {
            int n6 = 15;
            int n7 = 14;
            int n8 = -1;
            setState(n6, n7, n8);
        }
    }

    private static int nextCursor() {
        ++cursor;
        // Cycles 1, 2, 1, 2. The value 0 is only reached from -1.
        if (cursor > 2) {
            cursor = 1;
        }
        return cursor;
    }

    private static int remaining() {
        return commandC - commandD;
    }

    private static void rebuildQueue() {
        int n = 0;
        while (n < frameRate) {
            int n2 = 0;
            while (n2 < 2) {
                queueEntries[n][n2] = -1;
                ++n2;
            }
            ++n;
        }
        int n3 = commandD;
        int n4 = 0;
        // Fills at most frameRate rows starting at commandD and stops at cursorIndex. Rows left
        // unfilled keep the -1 set above.
        while (n3 < cursorIndex && n3 < commandD + frameRate) {
            short s = queue[n3][0];
            short s2 = currentTable[s][5];
            setShort(n4, 0, s);
            setShort(n4, 1, s2);
            ++n4;
            ++n3;
        }
    }

    private static int pickValue() {
        int n = readTable(shortTable);
        int n2 = commandC;
        boolean bl = equipItem(queue[n2][0], n);
        // Once set, dirty stays set here, so a failed equip never clears it.
        dirty = dirty || bl;
        return bl ? n : -1;
    }

    private static void advanceCurrent() {
        drawTable();
        int n = getChoiceLevel();
        int n2 = n > 0 ? n - 1 : 0;
        // An empty list (n <= 0) clamps the position to 0.
        commandC = clampValue(commandC, 0, n2);
        computeScrollWindowStart(n);
        rebuildQueue();
        dirty = true;
        backgroundDirty = true;
    }

    private static int tryPlace(int n, int n2, int n3, int n4, int n5, int n6) {
        int n7 = getSpawnValue(n, n2, 0);
        // Returns -1 when the spawn value is -1 or 251 and above, when the level is invalid, or
        // when no pattern slot is free. activeFlags is marked only on success.
        if (n7 == -1 || n7 >= 251) {
            return -1;
        }
        int n8 = getSpawnValue(n, n2, 2);
        if (!Engine.isValidLevel(n8)) {
            return -1;
        }
        clearShorts(pathBuffer2);
        pathBuffer2[0] = (short)n7;
        pathBuffer2[5] = (short)n8;
        Engine.pickRandomItems(n3, n4, pathBuffer2);
        // Spawn point choice: a random index of kind 0 when findIndicesOf(3) finds something,
        // otherwise point 0. If that pick gives -1, kinds 1 and 3 are tried, then point 0.
        int n9 = Engine.findIndicesOf(3) == null ? 0 : Engine.pickRandomIndex(0);
        if (n9 == -1) {
            n9 = Engine.pickRandomIndex(1);
        }
        if (n9 == -1) {
            n9 = Engine.pickRandomIndex(3);
        }
        if (n9 == -1) {
            n9 = 0;
        }
        // mapLayers[0] holds x,y pairs, hence n9 << 1.
        n3 = mapLayers[0][n9 << 1];
        n4 = mapLayers[0][(n9 << 1) + 1];
        n3 += n5;
        n4 += n6;
        boolean bl = false;
        short n10 = pathBuffer2[0];
        int n11 = allocateSlot(patterns, n10);
        if (n11 != -1) {
            Engine.copyNine(pathBuffer2, patterns[n11]);
            int n12 = tileInfo[n10][2];
            short n13 = frames[n12][0];
            short n14 = frames[n12][2];
            prepareSprite(Engine.getSprite(0, 529), n14);
            int n15 = Engine.tileToPixelX(n3, n4);
            int n16 = Engine.computeDepth(n3, n4) + 10;
            int n17 = 0;
            // scratch2 is cleared before createActor, with the slot index in its first element.
            while (n17 < 8) {
                scratch2[n17] = 0;
                ++n17;
            }
            scratch2[0] = n11;
            createActor(12, n15, n16, n13, 0, 1, false);
            bl = true;
        }
        if (!bl) {
            return -1;
        }
        activeFlags[n9] = 3;
        return 0;
    }

    public static GameObject openPopup(int n, int n2, int n3, int n4, int n5) {
        return showPopup(n, n2, n3, 1, n4, n5);
    }

    private static Font spriteFromData(int[] nArray) {
        int n = nArray[0];
        int n2 = nArray[4];
        Font font = sprites[n];
        // The palette is set on the shared font, so it stays for later draws with that font.
        font.setPalette(n2);
        return font;
    }

    public static void drawSpriteAt(int n, int n2, int n3, int n4) {
        setTerrainFlags(n, n2, n3, n4, -1);
    }

    private static int[] convertFixed(int[] nArray, int n) {
        int n2 = 0;
        while (n2 < n) {
            // Shared buffer: only the first n entries are written, and the same array is returned
            // on every call.
            angles[n2] = Actor.scaleValue(nArray[n2], 10);
            ++n2;
        }
        return angles;
    }

    public static GameObject showPopup(int n, int n2, int n3, int n4, int n5, int n6) {
        Engine.prepareLayout(n4, n2, 0);
        String string = Camera.getText(n);
        Engine.registerText(string);
        currentText = Engine.formatLabel(n4, string, 0);
        return Engine.expandTokens(currentText, n3, n4, 0, n5, n6);
    }

    private static void drawGauge(CanvasPainter canvasPainter, int n, int n2, int n3, int n4) {
        int n5 = 120;
        int n6 = 3;
        Font font = null;
        if ((currentScreen & 0x20) != 0 && hasTarget2()) {
            font = buttons[2];
            n5 = font.getFrameWidth(2);
            n6 = font.getFrameHeight(2);
        }
        // The value is clamped to 0..n, so the fill never exceeds the full width.
        n2 = n2 > n ? n : (n2 < 0 ? 0 : n2);
        // Fill width in 8.8 fixed point. For example, width n5=120, maximum n=10 and value n2=5
        // give (30720/10)*5 >> 8 = 60. n must be nonzero.
        int n7 = (n5 << 8) / n * n2 >> 8;
        if ((currentScreen & 0x20) != 0 && hasTarget2()) {
            // The height passed is 2 more than the button frame's, because n6 grows inside the
            // call.
            drawCentered(canvasPainter, 37, 258, n7, n6 += 2);
            font.paintFrameOffset(canvas, 2, 37, 258, 0, 0, 0);
        } else {
            n5 += 2;
            n6 += 2;
            drawCentered(canvasPainter, 60, 304, n5, n6);
            canvasPainter.setColor(0xFF0000);
            canvasPainter.strokeRoundRect(61, 304, n7, 3, 2, 2);
            canvasPainter.setColor(0xCCCCCC);
            canvasPainter.fillRoundRect(60, 304, 120, 3, 2, 2);
        }
        if ((currentScreen & 0x100) != 0 && getSprite(0, 548) != null) {
            canvas.setClipRegion(0, 0, 240, 320);
            // The marker frame wraps with the value. Its x is 60 plus the fill width.
            getSprite(0, 548).paintAnimFrame(canvas, 12, n2 % getSprite(0, 548).getAnimLength(12), n7 + 60, 337, 0);
        }
    }

    private static void drawLabel(String string, int n) {
        canvas.setClipRegion(animParams[2], animParams[3], animParams[4], animParams[5]);
        int n2 = measureText(n, string);
        sprites2[n].setPalette(animParams[10]);
        drawTextBox(canvas, n, string, animParams[6], animParams[7], 0, n2, 0, -1);
        // Restores the full 240x320 clip after the clipped label.
        canvas.setClipRegion(0, 0, 240, 320);
    }

    private static void allocGroups(boolean bl) {
        if (bl) {
            // With bl set, each kind gets 4 animators and 8 output rows, otherwise 1 and 2. For
            // example, 5 kinds give 20 and 40 instead of 5 and 10.
            int n = effectKinds.length << 2;
            int n2 = n + (effectKinds.length << 2);
            effectObjects = new Animator[n];
            animOutput = new short[n2][];
        } else {
            int n3 = effectKinds.length;
            int n4 = n3 + effectKinds.length;
            effectObjects = new Animator[n3];
            animOutput = new short[n4][];
        }
    }

    private static void writeInt(byte[] byArray, int n, int n2) {
        byArray[n] = (byte)(n2 >> 24);
        byArray[n + 1] = (byte)(n2 >> 16);
        byArray[n + 2] = (byte)(n2 >> 8);
        byArray[n + 3] = (byte)n2;
    }

    private static int[] toScreenPoint(int n, int n2, int n3, int n4, int n5) {
        int n6 = Engine.distanceX(n4, n5);
        int n7 = Engine.screenToTile(n4, n5);
        // Snaps both coordinates to the 30-unit grid, so 67 becomes 60. Integer division truncates
        // toward zero, so negative values snap upward.
        int n8 = n6 / 30 * 30;
        int n9 = n7 / 30 * 30;
        int n10 = Engine.tileToPixelX(n8, n9);
        int n11 = Engine.computeDepth(n8, n9);
        int[] nArray = Engine.loadGroupArray(n3);
        int n12 = nArray[2];
        int n13 = nArray[3];
        // The offset from the snapped cell is scaled by nArray[2]/1320 horizontally and
        // nArray[3]/660 vertically. 8 fractional bits are carried through each division.
        int n14 = (n4 - (n10 - 660) << 8) * n12 / 1320 >> 8;
        int n15 = ((n5 - n11 << 8) * n13 / 660 >> 8) + n2 + nArray[1];
        return new int[]{n14 + n + nArray[0], n15};
    }

    public static int tileToPixelX(int n, int n2) {
        // Isometric x: each step in n moves 22 pixels right and each step in n2 moves 22 left. For
        // example, (3, 1) lands 44 pixels right of originX.
        return n * 22 - n2 * 22 + originX;
    }

    /**
     * Returns n5 plus an edge bit for each edge enabled in mask n6 where point (n, n2) lies 1 to 4
     * units inside cell (n3, n4) of the 30-unit grid: 1 top, 2 bottom, 4 left, 8 right. For
     * example, n2=63 in row 2 (top at 60) is 3 inside, so bit 1 is set. A point exactly on an edge
     * sets nothing.
     */
    private static int mergeEdgeFlags(int n, int n2, int n3, int n4, int n5, int n6) {
        int n7 = n3 * 30;
        int n8 = n4 * 30;
        if ((n6 & 1) != 0 && n2 - n8 > 0 && n2 - n8 <= 4) {
            n5 |= 1;
        }
        if ((n6 & 2) != 0 && (n8 += 30) - n2 > 0 && n8 - n2 <= 4) {
            n5 |= 2;
        }
        if ((n6 & 4) != 0 && n - n7 > 0 && n - n7 <= 4) {
            n5 |= 4;
        }
        if ((n6 & 8) != 0 && (n7 += 30) - n > 0 && n7 - n <= 4) {
            n5 |= 8;
        }
        return n5;
    }

    public static void setMapTile(int n, int n2, int n3, int n4) {
        // Cells are row-major, at index mapWidth * row + column. n3 is truncated to a byte, and
        // cellFlagsB keeps only the low 4 bits of n4.
        cellFlagsA[mapWidth * n2 + n] = (byte)n3;
        cellFlagsB[mapWidth * n2 + n] = (byte)(n4 & 0xF);
        Engine.putPixel(n, n2, n3);
    }

    private static void drawPanel(int n, int n2, int n3, int n4, int n5) {
        int n6 = n < 0 ? 0 : n;
        Font font = Engine.getSprite(0, 536);
        int n7 = font.getFrameHeight(font.getFrameIndex(0, 0));
        int n8 = font.getFrameHeight(font.getFrameIndex(2, 0));
        canvas.setClipRegion(0, n4 - n7, 240, n5 + n8);
        Engine.drawFrameRegion(536, 1, n3, n4 - n7, -1, n5 + n7 + n8, true, true, true, true);
        int n9 = Engine.getSpriteWidth(536, 1);
        canvas.setClipRegion(0, n4, 240, n5);
        Engine.applyFlags(536, 0, n3, n4 - n7);
        Engine.drawFrameRegion(536, 2, n3, n4 + n5 + n8, -1, -1, false, false, true, false);
        // Shifts x left by half the width difference, so the thumb is centred on the track.
        n3 -= Engine.getSpriteWidth(536, 3) - n9 >> 1;
        // Thumb offset in 8.8 fixed point. For example, track n5=100, thumb 20, range n2=10 and
        // position 5 give ((80<<8)/10*5) >> 8 = 40 below n4. n2 must be nonzero, and a negative
        // position was already clamped to 0.
        int n10 = ((n5 - Engine.getSpriteWidth(536, 3) << 8) / n2 * n6 >> 8) + n4;
        Engine.applyFlags(536, 3, n3, n10);
    }

    public static int forwardDrag(int n, int n2, int n3, int n4, int n5) {
        // Both points must lie inside bitmapRect (x, y, width, height, with right and bottom
        // exclusive). Coordinates are passed on relative to its corner. Returns 0 when forwarded,
        // -1 otherwise.
        if (n >= bitmapRect[0] && n < bitmapRect[0] + bitmapRect[2] && n2 >= bitmapRect[1] && n2 < bitmapRect[1] + bitmapRect[3] && n4 >= bitmapRect[0] && n4 < bitmapRect[0] + bitmapRect[2] && n5 >= bitmapRect[1] && n5 < bitmapRect[1] + bitmapRect[3]) {
            overlay.handleDrag(n - bitmapRect[0], n2 - bitmapRect[1], n3, n4 - bitmapRect[0], n5 - bitmapRect[1]);
            return 0;
        }
        return -1;
    }

    static int gridAt(int n, int n2) {
        return grid[n][n2];
    }

    public static int chebyshevDistance(int n, int n2, int n3, int n4) {
        // For example, (0, 0) to (3, -5) gives 5.
        return Math.max(Math.abs(n - n3), Math.abs(n2 - n4));
    }

    private static short readShort(byte[] byArray, int n) {
        return (short)((byArray[n] & 0xFF) << 8 | byArray[n + 1] & 0xFF);
    }

    /**
     * Layout, with every count and value a 4-byte field read by readInt. First comes the group
     * count, then each group's length and that many values. Next come a table count and 26 values
     * per table, then an entry count and 4 raw bytes per entry. Fields must be read in this order.
     * Short data throws ArrayIndexOutOfBoundsException, and a negative count throws
     * NegativeArraySizeException.
     */
    private static void loadGroupTables(byte[] byArray) {
        int n = Engine.readInt(byArray, 0);
        groups = new int[n][];
        lengths = new int[n];
        int n2 = 4;
        int n3 = 0;
        while (n3 < n) {
            lengths[n3] = Engine.readInt(byArray, n2);
            groups[n3] = new int[lengths[n3]];
            n2 += 4;
            int n4 = 0;
            while (n4 < lengths[n3]) {
                groups[n3][n4] = Engine.readInt(byArray, n2);
                n2 += 4;
                ++n4;
            }
            ++n3;
        }
        int n5 = Engine.readInt(byArray, n2);
        n2 += 4;
        tables = new int[n5][];
        int n6 = 0;
        while (n6 < n5) {
            tables[n6] = new int[26];
            int n7 = 0;
            while (n7 < 26) {
                tables[n6][n7] = Engine.readInt(byArray, n2);
                n2 += 4;
                ++n7;
            }
            ++n6;
        }
        int n8 = Engine.readInt(byArray, n2);
        n2 += 4;
        entryBytes = new byte[n8][];
        int n9 = 0;
        while (n9 < n8) {
            entryBytes[n9] = new byte[4];
            int n10 = 0;
            while (n10 < 4) {
                entryBytes[n9][n10] = byArray[n2];
                ++n10;
                ++n2;
            }
            ++n9;
        }
    }

    private static int readInt2(byte[] byArray, int n) {
        return (byArray[n] & 0xFF) << 24 | (byArray[n + 1] & 0xFF) << 16 | (byArray[n + 2] & 0xFF) << 8 | byArray[n + 3] & 0xFF;
    }

    private static void loadLinkTables(byte[] byArray) {
        int n = Engine.readInt(byArray, 0);
        int n2 = 4;
        eventData = new int[n][];
        eventBytes = new byte[n];
        int n3 = 0;
        while (n3 < n) {
            int n4 = Engine.readInt(byArray, n2);
            // The length is also kept as a byte, which matches the real length only up to 127.
            eventBytes[n3] = (byte)n4;
            eventData[n3] = new int[n4];
            n2 += 4;
            int n5 = 0;
            while (n5 < n4) {
                eventData[n3][n5] = Engine.readInt(byArray, n2);
                n2 += 4;
                ++n5;
            }
            ++n3;
        }
        int n6 = Engine.readInt(byArray, n2);
        n2 += 4;
        members = new int[n6][];
        int n7 = 0;
        while (n7 < n6) {
            members[n7] = new int[6];
            int n8 = 0;
            while (n8 < 6) {
                members[n7][n8] = Engine.readInt(byArray, n2);
                n2 += 4;
                ++n8;
            }
            ++n7;
        }
        // Cleared after every load, so no target or tick carries over into the new tables.
        effectTarget = -1;
        eventTick = -1;
    }

    // 16-bit little-endian read
    public static short readUnsignedShort(byte[] byArray, int n) {
        int n2 = byArray[n] & 0xFF;
        // The result is signed, so bytes 0xFF 0xFF give -1.
        return (short)((byArray[n + 1] & 0xFF) << 8 | n2);
    }

    private static void resetIndices(boolean bl) {
        lastIndex = -1;
        lastIndex = -1;
        setState2(0);
    }

    private static void loadSingleTables(byte[] byArray) {
        // Fixed at 8 entries, so more than 8 items overflows here. Each item holds 2 values, and
        // its first becomes the grid count.
        gridCounts = new short[8];
        int n = Engine.readInt(byArray, 0);
        int n2 = 4;
        itemTable = new int[n][];
        int n3 = 0;
        while (n3 < n) {
            int[] nArray = new int[2];
            int n4 = 0;
            while (n4 < 2) {
                nArray[n4] = Engine.readInt(byArray, n2);
                n2 += 4;
                ++n4;
            }
            itemTable[n3] = nArray;
            gridCounts[n3] = (short)itemTable[n3][0];
            ++n3;
        }
        int n5 = Engine.readInt(byArray, n2);
        n2 += 4;
        labelIds = new int[n5][];
        int n6 = 0;
        while (n6 < n5) {
            int[] nArray = new int[1];
            int n7 = 0;
            while (n7 <= 0) {
                nArray[n7] = Engine.readInt(byArray, n2);
                ++n7;
                n2 += 4;
            }
            labelIds[n6] = nArray;
            ++n6;
        }
    }

    public static void refreshSlot(int n, boolean bl) {
        if (n >= 0 && n < 74) {
            byte by = flagBytes[n];
            if (by == 1 || by == 0) {
                // Marked 2 before the target pass, so a repeated call for the same slot does
                // nothing. Only slots 0..73 in state 0 or 1 are handled.
                flagBytes[n] = 2;
                int n2 = Actor.countActive(n);
                if (n2 > 0) {
                    applyTargetOp(n, Actor.collectActiveRows(n), n2);
                }
                if (bl) {
                    playUnitAnimation(n, 0);
                }
            }
        }
    }

    private static void drawBackdrop(CanvasPainter canvasPainter) {
        canvasPainter.setClipRegion(0, 0, 240, 320);
        if ((currentScreen & 1) != 0) {
            canvasPainter.setColor(0);
            canvasPainter.setClipRegion(0, 0, 240, 320);
            canvasPainter.fillRect(0, 0, 240, 320);
        } else if ((currentScreen & 2) != 0) {
            Camera.graphics.setColor(-16777216);
            Camera.fillScreenRect(0, 0, 240, 320);
        } else if ((currentScreen & 4) != 0) {
            drawFallback(canvasPainter);
        }
        if ((currentScreen & 0x20) != 0 && hasTarget2()) {
            runScript2(17);
        } else if ((currentScreen & 8) == 0) {
            // Without bit 8, the bottom strip from y 270 to 319 is cleared to black.
            canvasPainter.setColor(0);
            canvasPainter.setClipRegion(0, 270, 240, 50);
            canvasPainter.fillRect(0, 270, 240, 50);
        }
        if (sprites2 != null && sprites2[0] != null && (currentScreen & 0x80) != 0) {
            canvasPainter.setClipRegion(0, 0, 240, 320);
            sprites2[0].setPalette(0);
            sprites2[0].paintString(canvasPainter, Camera.getText(1034), 60, 270, 20, false);
        }
        if (isLastFrame()) {
            drawGauge(canvasPainter, fadeState2 - 1, frameStart, 0xFF0000, 0xCCCCCC);
            canvas.setClipRegion(0, 0, 240, 320);
            drawPromptIfPressed(canvasPainter, 295, 1);
        } else if ((currentScreen & 0x40) != 0) {
            drawGauge(canvasPainter, fadeState2 - 1, frameStart, 0xFF0000, 0xCCCCCC);
        }
    }

    private static void loadIds(byte[] byArray) {
        ids = null;
        // The first 4 bytes are skipped. The count sits at offset 4 and values start at 8.
        int n = Engine.readInt(byArray, 4);
        int n2 = 8;
        ids = new int[n];
        int n3 = 0;
        while (n3 < n) {
            Engine.ids[n3] = Engine.readInt(byArray, n2);
            n2 += 4;
            ++n3;
        }
    }

    private static void drawFallback(CanvasPainter canvasPainter) {
        switch (phase) {
            case 1: {
                runScript2(0);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                canvasPainter.setColor(0);
                canvasPainter.fillRect(0, 0, 240, 320);
                break;
            }
            default: {
                ((Font) null).paintFrameOffset(canvasPainter, 0, 120, 160, 0, 0, 0);
            }
        }
    }

    private static void loadIndices(byte[] byArray) {
        indices = null;
        int n = Engine.readInt(byArray, 4);
        int n2 = 8;
        indices = new int[n];
        int n3 = 0;
        while (n3 < n) {
            Engine.indices[n3] = Engine.readInt(byArray, n2);
            n2 += 4;
            ++n3;
        }
    }

    private static void drawFrame(CanvasPainter canvasPainter) {
        Engine.drawLayers(canvasPainter, 2, 5, 7);
    }

    private static void loadByteData(byte[] byArray) {
        // Runs only while paramWide is unset. It reads 16 raw bytes from offset 8, skips 4 bytes,
        // then reads 16 little-endian shorts from offset 28 to 59.
        if (paramWide == null) {
            int n2 = 8;
            byteBuffer = new byte[16];
            int n3 = 0;
            while (n3 < 16) {
                byteBuffer[n3] = byArray[n2];
                ++n3;
                ++n2;
            }
            paramWide = new short[16];
            n2 += 4;
            int n4 = 0;
            while (n4 < 16) {
                Engine.paramWide[n4] = Engine.readUnsignedShort(byArray, n2);
                ++n4;
                n2 += 2;
            }
        }
    }

    public static void releaseSlot(int n, boolean bl) {
        // Does nothing for a negative slot or while any unit is alive.
        if (n >= 0 && !anyUnitAlive()) {
            SlotState.activeData = null;
            SlotState.activeInfo = null;
            if (bl) {
                Engine.initLayerSprites(n);
            }
            counters[n] = 0;
        }
    }
}
