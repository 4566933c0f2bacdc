package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {
    public static int flags;
    public static int mapLevel;
    public static int[] slotCounts;
    public static Animator heroSprite;
    public static int[][] slotRefs;
    public static int[][] entityFlags;
    public static int[][] levelGrid;
    public static int[][] levelHeaders;
    public static int[][] actorStats;
    public static int[][] enemyTable;
    public static int[][] dropTable;
    public static byte activeSlot3;
    public static GameObject commandSlotA;
    public static GameObject commandSlotD;
    private static short[] overlayOffset;
    public static String dialogTextA;
    public static String dialogTextB;
    private static short[] dialogMetaA;
    private static short[] dialogMetaB;
    public static int[] memoryBallast;
    public static short[] tileFlags;
    public static CanvasPainter canvas;
    public static boolean needsRedraw;
    public static boolean battleStarted;
    public static byte[] saveBuffer;
    public static boolean isLoading;
    public static int viewX;
    public static int frameCount;
    public static int levelId;
    public static int level;
    public static int[][] animTable;
    public static int mode;
    public static int currentState2;
    public static int cursorY4;
    public static int currentScreen2;
    public static int[][] bannerTable;
    public static GameObject[] popups = new GameObject[4];
    public static boolean[] animating = {false, false, false, false};
    public static boolean needsRedraw2 = true;
    public static int idleTicks;
    public static boolean actionDone;
    public static long lastFreeMemory;
    public static int maxTicks;
    public static int currentState;
    public static int selectedIndex;
    public static int difficulty;
    public static boolean soundEnabled;
    public static int currentMapIndex;
    private static byte[] flagBytes;
    public static int actionMode;
    public static Font[] buttons;
    public static int delayFrames;
    public static boolean flagN;

    private static void drawHud(CanvasPainter painter) {
        int row = readTableEntry(currentState2, cursorY4, 4);
        int centerX = enemyTable[row][7];
        int centerY = enemyTable[row][8];
        int width = enemyTable[row][10];
        int height = enemyTable[row][9];
        needsRedraw2 = true;
        // Stored coordinates are centres. Halving the size gives the top-left corner.
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        // Rows 6, 7 and 8 draw commandSlotA instead of the button frame, and only while its posX
        // is not negative.
        if (row == 7 || row == 6 || row == 8) {
            if (commandSlotA.sequencer.posX >= 0) {
                GameObject cmd = commandSlotA;
                int nextId = cmd.sequencer.posX;
                int prevX = cmd.sequencer.posY;
                int cmdFlags = cmd.frameFlags;
                getFrameBounds(cmd.sequencer.animatedPart, nextId, prevX, cmdFlags);
                cmd.sequencer.animatedPart.setPalette(0);
                canvas.setClipRegion(0, 0, 240, 320);
                commandSlotA.drawAt(painter, centerX, centerY);
            }
        } else {
            boolean leftSide = row == 5;
            int bx = leftSide ? 10 : 0;
            buttons[3].drawFrame(painter, row == 4 ? 15 : 1, left - bx, top, 0, 0, 0);
        }
        if (commandSlotD.sequencer.posX >= 0) {
            painter.setClipRegion(0, 0, 240, 320);
            commandSlotD.setPosition(overlayOffset[0], overlayOffset[1]);
            commandSlotD.draw(painter);
        }
        // The label is drawn only when its position is non-zero and the string id is not -1.
        if (enemyTable[row][14] != 0 || enemyTable[row][15] != 0) {
            if (readTableEntry(currentState2, cursorY4, 5) != -1) {
                buttons[3].drawFrame(painter, 13, enemyTable[row][14], enemyTable[row][15], 0, 0, 0);
                String label = Camera.getString(readTableEntry(currentState2, cursorY4, 5));
                int dropRow = enemyTable[row][11];
                int textWidth = measureText(dropTable[dropRow][2], label);
                drawText(canvas, 0, label, enemyTable[row][14], enemyTable[row][15], 3, textWidth, 0, -1);
            }
        }
        int labelId = enemyTable[row][16];
        if (validateEntry(labelId, dialogTextB)) {
            if (row == 7 || row == 6 || row == 8) {
                int slot = readTableEntry(currentState2, cursorY4, 2);
                // Flag values 3 and 2 overwrite column 8 of the drop entry before it is drawn.
                // Other values leave it unchanged.
                byte flag = flagBytes[slot];
                if (flag == 3) {
                    dropTable[labelId][8] = 12;
                } else if (flag == 2) {
                    dropTable[labelId][8] = 11;
                }
            }
            resetUnitCounters(activeSlot3, cursorY4);
            drawLabelEntry(painter, row, labelId, dialogMetaB, dialogTextB);
        }
        int dialogRow = enemyTable[row][11];
        if (validateEntry(dialogRow, dialogTextA)) {
            resetUnitTimers(activeSlot3, cursorY4);
            drawLabelEntry(painter, row, dialogRow, dialogMetaA, dialogTextA);
        }
        int actionRow = enemyTable[row][11];
        if (row != 7 && row != 6 && row != 8 && validateEntry(actionRow, dialogTextA)) {
            if (actionMode == 1 && !isTurnOver()) {
                setRegs3(15, -1, -1);
                refreshTurnState();
            } else {
                // The hero icon is created once and reused on later frames.
                if (heroSprite == null) {
                    Font font = getSprite(0, 0x225);
                    (heroSprite = new Animator(font, left, (height >> 1) + centerY)).setAnimation(12, -1);
                }
                int textX = dialogMetaA[3] + (dialogMetaA[5] >> 1);
                heroSprite.animatedPart.getFrameWidth(heroSprite.animatedPart.getAnimFrame(heroSprite.posX, 0));
                int iconHeight = heroSprite.animatedPart.getFrameHeight(heroSprite.animatedPart.getAnimFrame(heroSprite.posX, 0));
                int iconWidth = heroSprite.animatedPart.getFrameOffsetX(heroSprite.animatedPart.getAnimFrame(heroSprite.posX, 0), 0);
                // Other rows keep the icon at its previous position.
                if (row == 5 || row == 3 || row == 10 || row == 0 || row == 1) {
                    heroSprite.moveTo(textX - iconWidth + 4, (height >> 1) + centerY - (iconHeight >> 1));
                }
                heroSprite.advance(Camera.frameDelta);
                heroSprite.render();
            }
        }
    }

    private static void loadLevelGrid(byte[] data) {
        int rows = readInt(data, 0);
        levelGrid = new int[rows][1];
        readIntGrid(data, 4, levelGrid, rows, 1);
    }

    static int allocSlot(int row, int bits, int value) {
        // low four bits hold bits, the rest holds value
        int packed = (value << 4 & 0xFFFFFFF0) | (bits & 0xF);
        if (entityFlags[row][0] != 0) {
            for (int i = 0; i < slotRefs[row].length; i++) {
                // 65535 marks a free slot. The first free slot is taken and its index returned; -1
                // means the row is full.
                if (slotRefs[row][i] == 65535) {
                    slotRefs[row][i] = packed;
                    slotCounts[row]++;
                    return i;
                }
            }
            return -1;
        }
        // Rows whose entityFlags[row][0] is zero skip the slot scan and hand the packed value to
        // removeLink.
        return removeLink(row, packed);
    }

    private static void drawProgressBar(int rowIndex, int valueA, int valueB, int total) {
        // Returning on a non-positive total keeps the divisions below from dividing by zero.
        if (total <= 0) {
            return;
        }
        Font sheet = getSprite(0, bannerTable[rowIndex][7]);
        if (sheet == null) {
            return;
        }
        int x = bannerTable[rowIndex][5];
        int y = bannerTable[rowIndex][6];
        int frameA = bannerTable[rowIndex][2];
        int frameB = bannerTable[rowIndex][4];
        int frameC = bannerTable[rowIndex][1];
        int[] bounds = getFrameBounds(sheet, frameA, 0, 0);
        int width = bounds[2] - bounds[0];
        int height = bounds[3] - bounds[1];
        int swap;
        // A gain (valueB above valueA) is drawn as is and, for row 2 only, arms the popup. A loss
        // is swapped so valueA is always the smaller. Equal values set valueB to -1, so no middle
        // segment is drawn.
        if (valueB > valueA) {
            if (rowIndex == 2) {
                animating[0] = true;
            }
        } else if (valueB < valueA) {
            swap = valueA;
            valueA = valueB;
            valueB = swap;
        } else {
            valueB = -1;
        }
        if (bannerTable[rowIndex][3] == 0) {
            // Horizontal bar, three clipped paints. Example: width 100, total 100, values 30 and
            // 50 give segment 30 with frameA, extra 20 with frameB and remaining 50 with frameC.
            int segment = (int) (((long) width * valueA) / total);
            canvas.setClipRegion(x, y, segment, height);
            sheet.paintFrame(canvas, frameA, 0, x, y, 0);
            int cursorX = x + segment;
            int remaining = width - segment;
            if (valueB > 0) {
                int extra = (width * valueB) / total - segment;
                canvas.setClipRegion(x + segment, y, extra, height);
                sheet.paintFrame(canvas, frameB, 0, x, y, 0);
                cursorX += extra;
                remaining -= extra;
            }
            canvas.setClipRegion(cursorX, y, remaining, height);
            sheet.paintFrame(canvas, frameC, 0, x, y, 0);
            // The popup is drawn and ticked once at the end of the first segment, then disarmed
            // until the next gain on row 2.
            if (animating[0]) {
                int spriteW = popups[0].sequencer.animatedPart.getFrameWidth(popups[0].sequencer.animatedPart.getAnimFrame(32, 0));
                int spriteH = popups[0].sequencer.animatedPart.getFrameHeight(popups[0].sequencer.animatedPart.getAnimFrame(32, 0));
                canvas.setClipRegion(0, 0, 240, 320);
                sheet.paintFrame(canvas, 31, 0, x, y, 0);
                popups[0].setPosition((x + segment) - (spriteW / 2), y - (spriteH / 2));
                popups[0].draw(canvas);
                popups[0].tick();
                animating[0] = false;
            }
        }
        if (bannerTable[rowIndex][3] == 1) {
            // Vertical bars fill from the bottom up.
            int segmentH = (height * valueA) / total;
            canvas.setClipRegion(x, ((height - segmentH) + y), width, segmentH);
            sheet.paintFrame(canvas, frameA, 0, x, y, 0);
            if (valueB > 0) {
                // 8-bit fixed point. Example: height 64, total 100, valueB 50 gives 16384 / 100 =
                // 163, and 163 * 50 >> 8 = 31.
                int segmentB = ((height << 8) / total) * valueB >> 8;
                canvas.setClipRegion(x, ((height - segmentB) + y), width, segmentH - segmentB);
                sheet.paintFrame(canvas, frameB, 0, x, y, 0);
            }
        }
    }

    private static void clearScreen(CanvasPainter painter) {
        painter.setClipRegion(0, 0, 320, 320);
        painter.setColor(0);
        painter.fillRect(0, 0, 320, 320);
    }

    private static void loadStageTables(byte[] data) {
        // Layout: int row count, actorStats rows of 7 ints, then a second count and levelHeaders
        // rows of 5 ints. readIntGrid returns the offset after the grid it read.
        int rows = readInt(data, 0);
        actorStats = new int[rows][7];
        int next = readIntGrid(data, 4, actorStats, rows, 7);
        int rows2 = readInt(data, next);
        levelHeaders = new int[rows2][5];
        readIntGrid(data, next + 4, levelHeaders, rows2, 5);
        // tileFlags has one entry per actorStats row, not per levelHeaders row.
        tileFlags = new short[rows];
        for (int i = 0; i < rows; i++) {
            tileFlags[i] = (short) tileAttrAt(i, 3);
        }
    }

    public static Actor getPanel(int panelId, boolean unused) {
        // The second argument is ignored.
        return findUnit(panelId, false, false);
    }

    private static void loadAnimTable(byte[] data) {
        int count = readInt(data, 0);
        int offset = 4;
        animTable = new int[count][];
        for (int i = 0; i < count; i++) {
            // Each entry stores a record count followed by 5 ints per record. A count of 2 reads
            // 10 ints, which is 40 bytes.
            int n = 5 * readInt(data, offset);
            animTable[i] = new int[n];
            offset += 4;
            for (int j = 0; j < n; j++) {
                animTable[i][j] = readInt(data, offset);
                offset += 4;
            }
        }
    }

    private static void handleSelect(int index, boolean select) {
        boolean owned = hasItem(index);
        if (select) {
            if (owned) {
                if (currentScreen2 == 7 && isLoading) {
                    isLoading = false;
                    // The save file is written only when mapLevel is 0. selectedIndex is cleared
                    // either way.
                    if (mapLevel == 0) {
                        writeSaveFile(index);
                        clearSlotState(index);
                    }
                    selectedIndex = -1;
                } else {
                    startCommand(7, 11, 13);
                }
            } else {
                selectedIndex = -1;
                clearSlotState(index);
            }
        } else if (owned) {
            initLevel(index);
            popScreen();
            resetCursor();
        } else if ((flags & 8) != 0) {
            initLevel(index);
            writeSlotName("aaaaaaa".getBytes(), difficulty);
            MapUnit.initSaveBuffer();
            popScreen();
            resetCursor();
        } else {
            popScreen();
        }
    }

    private static void applySave(byte[] data) {
        writeSlotName(data, difficulty);
    }

    private static void showDialog(int index, boolean flag) {
        drawStatusBar(120, flag ? 74 : 161, 0, 0, 240, 1, 10, 17);
        showMessageById(index);
    }

    private static void storeSaveBuffer(byte[] data) {
        // The slot occupies 74 bytes at offset 91. data must hold at least 74 bytes.
        System.arraycopy(data, 0, saveBuffer, 91, 74);
    }

    private static void readSaveBuffer(byte[] data) {
        System.arraycopy(saveBuffer, 91, data, 0, 74);
    }

    private static boolean isLessThan(int x1, int y1, int x2, int y2) {
        // Row-major order: y decides first, and x only breaks ties.
        return y1 < y2 || (y1 == y2 && x1 < x2);
    }

    @Override
    final void update() {
        // Counts down by frame time and restarts at 5000 once it reaches zero or below.
        if (maxTicks <= 0) {
            maxTicks = 5000;
        } else {
            maxTicks -= Camera.frameDelta;
        }
        try {
            int pending = delayFrames;
            // -1000 means no key is pending. A pending value indexes keyCodeMap and is injected
            // exactly once, then cleared.
            if (delayFrames != -1000) {
                injectKey(keyCodeMap[pending]);
                delayFrames = -1000;
                flagN = true;
            }
            // Post-increment with short-circuit: idleTicks only counts while actionDone is set.
            // From 0 the check passes on the 32nd frame.
            if (actionDone && idleTicks++ > 30) {
                if (currentState == 5 || currentState == 8) {
                    playMenuSound(47);
                } else if (currentState == 21 && stackContains(10)) {
                    playMenuSound(currentMapIndex);
                }
                actionDone = false;
            }
            handleAction(currentState, 0);
            if (soundEnabled) {
                Animator.tickAll();
            }
            frameCount++;
            // canvas is non-null only for the draw phase (1). A frame with battleStarted set skips
            // drawing once, and the flag is then cleared.
            if (!battleStarted) {
                canvas = Camera.mainPainter;
                handleAction(currentState, 1);
                canvas = null;
            }
            if (battleStarted) {
                battleStarted = false;
            }
            if (lastFreeMemory < 0L) {
                lastFreeMemory = Runtime.getRuntime().freeMemory();
            }
            long freeNow = Runtime.getRuntime().freeMemory();
            long delta = lastFreeMemory - freeNow;
            lastFreeMemory = freeNow;
            // Ballast is allocated only when free memory rose by less than 100000 bytes since the
            // last frame and none is held; any other frame drops it. lastFreeMemory is updated
            // every frame, so each check compares consecutive frames.
            if (delta < 0L && delta > -100000L && memoryBallast == null) {
                memoryBallast = new int[50000];
                memoryBallast[0] = 0;
                int step = 1;
                // The doubling copies write every element. Step runs 1, 2, 4 ... and stops at
                // 32768, the first power of two not below 25001. The last copy then fills the
                // remaining 50000 - 32768 = 17232 elements.
                int limit = (memoryBallast.length >> 1) + 1;
                while (step < limit) {
                    System.arraycopy(memoryBallast, 0, memoryBallast, step, step);
                    step <<= 1;
                }
                System.arraycopy(memoryBallast, 0, memoryBallast, step, memoryBallast.length - step);
            } else if (memoryBallast != null) {
                memoryBallast = null;
            }
        } catch (Exception e) {
            // errors during a frame are ignored
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Waits 30 ms after playSound(0) before the state handles pause (phase 4).
        playSound(0);
        try {
            Thread.sleep(30L);
        } catch (Exception e) {
            // ignore sleep exceptions
        }
        handleAction(currentState, 4);
    }

    @Override
    public final void onResume() {
        super.onResume();
        needsRedraw = true;
        needsRedraw2 = true;
        playSoundFor(-1);
        // Menu music is restarted only when none of stack screens 10, 15 or 13 is open.
        if (!stackContains(10) && !stackContains(15) && !stackContains(13)) {
            playMenuSound(currentMapIndex);
        }
        handleAction(currentState, 5);
        // Resetting idleTicks and setting actionDone makes update replay the menu sound about 31
        // frames later.
        idleTicks = 0;
        actionDone = true;
        Camera.afterResume();
    }

    // key codes of the digit keys '0' to '9'
    private int[] keyCodeMap = new int[]{-1, -1, -1, -1, -1, -1, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};

}
