package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class GameWorld extends GameCanvas {
    public static Actor[] activeUnits;
    public static int activeCount;

    static CanvasPainter graphicsContext;
    static BitmapWrapper backgroundImage;
    // translucent strips that sweep across the level map
    private static BitmapWrapper menuFont, fontOutline;

    public static int levelIndex, nextScreen;
    public static int hintIndex;
    private static boolean bonusFlag;
    public static boolean isDragging, bonusUnlocked, hudEnabled;

    public static boolean gameOver, active;

    static String pendingText;                   // text set by setTextById

    private static int[] pendingIndexes;

    public static int lastKey;
    public static int drawPhase, fadeDirection;
    public static long elapsedTime;

    public static Sprite hudSprite;

    public static boolean pendingAction, countingActive;

    private static int[] bounds = {34, 35}; // menu entry ids of the two choices
    public static int menuIndex, currentLevel;
    static int[] activeWeapons;
    public static String currentText; // level name shown on the results screen
    public static AnimSet[] uiSprites, digitFonts;

    public static int animOffset, lineOffset;

    static int animFrame2;
    public static int animFrame;
    /**
     * Values shown while counting up, one per entry of counters.
     */
    public static int[] paletteColors;
    static int[] counters;
    private static int cameraMode;
    /**
     * musicVolume holds the rank from the summary screen (0 best, 2 worst) and picks the rank
     * sprite's animation.
     */
    public static int difficulty2, musicVolume, rankIndex, rankTimer;

    /**
     * screenWidth is one past the highest reached level, capped at 11.
     */
    public static int goldCount, ammoCount, screenWidth, stateTicks;
    static int dirFlag, ammo, reachedLevel;
    static int[] levelIds;
    public static boolean[] levelUnlocked;
    private static String[] levelNames;
    /**
     * buildingMaps[g] lists the level ids of map group g. There are three groups, told apart by
     * their first id.
     */
    private static int[][] buildingMaps;
    static int[][][] rankLimits; // [rank][stat][level] limits used to grade a finished level

    private void runMenuScreen(int phase) {
        switch (phase) {
            case 0: {
                setSelection(2, 0, false);
                fadeDirection = 1;
                elapsedTime = 0;
                active = true;
                StageController.loadEntries(2, pendingIndexes, 5);
                StageController.activateStage(5, 0);
                StageController.removeEntry(97, true);
                StageController.removeEntry(57, true);
                setRowOffset(StageController.entryCount);
                StageController.cursor = 0;
                return;

            }
            case 3: {
                // Keeps the cursor so the list can come back at the same entry.
                StageController.stageStartIndex[2] = StageController.cursor;
                return;
            }
            case 1: {
                if (hasFlagA(3332)) {
                    notifyHint(21, 1);
                }
                StageController.moveCursorNoWrap();
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Entry ids are compared with their top four bits masked off.
                    if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 29) {
                        // Entries 29 and 98 open the mode-select screen with levelIndex 1 or 2.
                        // That value picks the setting it edits and the title it draws.
                        menuIndex = 4;
                        nextScreen = 14;
                        levelIndex = 1;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 98) {
                        menuIndex = 4;
                        nextScreen = 14;
                        levelIndex = 2;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 9) {
                        menuIndex = 4;
                        nextScreen = 9;
                        hintIndex = 13;
                    }
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    menuIndex = 4;
                    nextScreen = 12;
                }
                updateFade(true);
                return;
            }
            case 2: {
                // Nothing is drawn until the screen is active or ready.
                if (!active && !screenReady) {
                    return;
                }
                if (uiSprites[1] != null) {
                    uiSprites[1].drawFrame(currentGraphics, 0, 0, 0, 0);
                }
                uiSprites[6].setPalette(0);
                StageController.drawLabelById(79, 4, 1, 0, 0);
                StageController.renderStage(5);
                return;
            }
        }
    }

    private void runModeSelectScreen(int phase) {
        switch (phase) {
            case 0: {
                setSelection(2, 0, false);
                fadeDirection = 1;
                elapsedTime = 0;
                active = true;
                StageController.loadEntries(-1, bounds, 2);
                StageController.activateStage(5, 0);
                setRowOffset(StageController.entryCount);
                // The cursor starts on the current setting: entry 34 (index 0) when it is on, 35
                // when it is off.
                switch (levelIndex) {
                    case 1: {
                        if (hudEnabled) {
                            StageController.cursor = 0;
                            break;
                        } else {
                            StageController.cursor = 1;
                            break;
                        }
                    }
                    case 2: {
                        if (gameOver) {
                            StageController.cursor = 0;
                            break;
                        } else {
                            StageController.cursor = 1;
                            break;
                        }
                    }
                }
                return;
            }
            case 1: {
                if (hasFlagA(3332)) {
                    notifyHint(21, 1);
                }
                StageController.moveCursorNoWrap();
                if (hasFlagA(49184)) {
                    // Entry 34 turns the setting on, and 35 turns it off.
                    if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 34) {
                        switch (levelIndex) {
                            case 1: {
                                hudEnabled = true;
                                break;
                            }
                            case 2: {
                                gameOver = true;
                                throttleFrame(300);
                                break;
                            }
                        }
                    } else if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 35) {
                        switch (levelIndex) {
                            case 1: {
                                Sprite.stopAll(0);
                                hudEnabled = false;
                                break;
                            }
                            case 2: {
                                gameOver = false;
                                break;
                            }
                        }
                    }
                    notifyHint(20, 1);
                    // Only confirm saves the record. Back leaves without saving; both go to screen
                    // 13.
                    saveGameRecord(1);
                    menuIndex = 4;
                    nextScreen = 13;
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    menuIndex = 4;
                    nextScreen = 13;
                }
                updateFade(true);
                return;
            }
            case 2: {
                if (!active && !screenReady) {
                    return;
                }
                stopAllAudio();
                uiSprites[6].setPalette(0);
                switch (levelIndex) {
                    case 1: {
                        StageController.drawLabelById(29, 4, 1, 0, 0);
                        break;
                    }
                    case 2: {
                        StageController.drawLabelById(98, 4, 1, 0, 0);
                        break;
                    }
                }
                StageController.renderStage(5);
                return;
            }
        }
    }

    private void runLevelMapScreen(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0;
            active = true;
            lineOffset = 0;
            drawPhase = 0;
            goldCount = 60;
            ammoCount = 0;
            // The starting group is the highest one whose first level id is not above
            // currentLevel. buildingMaps[g][0] is group g's first level.
            if (currentLevel >= buildingMaps[2][0]) {
                ammoCount = 2;
            } else if (currentLevel >= buildingMaps[1][0]) {
                ammoCount = 1;
            }
            dirFlag = 0;
            if (fontOutline == null || menuFont == null) {
                // 6400 = 20 * 320 pixels, enough for the 20-wide strip. The 6-wide one uses the
                // first 1920 of the same array. Every pixel is white at alpha 0x25.
                int[] rgb = new int[6400];
                for (int i = 0; i < 6400; ++i) {
                    rgb[i] = 0x25FFFFFF;
                }
                fontOutline = BitmapWrapper.createFromPixels(rgb, 20, 320, true);
                menuFont = BitmapWrapper.createFromPixels(rgb, 6, 320, true);
            }
            animFrame2 = 120 * 2;
            // Off-screen 240x320 buffer. Phase 2 draws the group view into it, and the detail
            // panel reuses it as its backdrop.
            backgroundImage = BitmapWrapper.createEmpty(240, 320);
            graphicsContext = backgroundImage.getCanvas();
        }
        if (phase == 3) {
            // Phase 3 drops the buffer and both strips, so phase 0 builds them again.
            backgroundImage = null;
            graphicsContext = null;
            menuFont = null;
            fontOutline = null;
        }
        if (phase == 1) {
            if (pendingAction) {
                pendingAction = false;
                elapsedTime = 0;
                fadeDirection = 1;
            }
            if (dirFlag == 0) {
                if (hasFlagA(6416)) {
                    notifyHint(21, 1);
                    if (ammoCount > 0) {
                        --ammoCount;
                    } else {
                        ammoCount = 2;
                    }
                    // Skips groups whose first level has not been reached. This needs screenWidth
                    // above buildingMaps[0][0], or ammoCount goes below 0.
                    while (screenWidth <= buildingMaps[ammoCount][0]) {
                        --ammoCount;
                    }
                    currentLevel = findFlagged(ammoCount);
                }
                if (hasFlagA(9284)) {
                    notifyHint(21, 1);
                    // Moves right only when a level past this group's last one has been reached;
                    // otherwise wraps to group 0.
                    if (buildingMaps[ammoCount][buildingMaps[ammoCount].length - 1] + 1 < screenWidth) {
                        ++ammoCount;
                    } else {
                        ammoCount = 0;
                    }
                    currentLevel = findFlagged(ammoCount);
                }
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // A nonzero dirFlag switches to the detail panel. drawPhase 2 unfolds it, and
                    // input is read only once drawPhase is 3.
                    dirFlag = ammo;
                    drawPhase = 2;
                    lineOffset = 0;
                    goldCount = 32;
                    // A level outside the chosen group is replaced by that group's flagged level
                    // before the panel opens.
                    if (currentLevel < buildingMaps[ammoCount][0] || currentLevel > buildingMaps[ammoCount][buildingMaps[ammoCount].length - 1]) {
                        currentLevel = findFlagged(ammoCount);
                    }
                }
                if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    setNextState(6);
                }
            } else if (dirFlag == ammo && drawPhase == 3) {
                if (hasFlagA(1028)) {
                    notifyHint(21, 1);
                    --currentLevel;
                    if (currentLevel < findFlagged(ammoCount)) {
                        currentLevel = buildingMaps[ammoCount][0];
                    }
                }
                if (hasFlagA(2304)) {
                    notifyHint(21, 1);
                    // Locked levels are skipped. With no unlocked level further down, the
                    // selection stays put.
                    if (currentLevel < buildingMaps[ammoCount][buildingMaps[ammoCount].length - 1]) {
                        // jump to the next unlocked level of this group, if any
                        for (int inc = currentLevel; inc < buildingMaps[ammoCount][buildingMaps[ammoCount].length - 1]; ++inc) {
                            if (levelUnlocked[inc + 1]) {
                                currentLevel = inc + 1;
                                break;
                            }
                        }
                    }
                }
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    nextScreen = 17;
                    animOffset = 1;
                    setNextState(4);
                }
                if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    dirFlag = 0;
                    animFrame2 = 120 * 2;
                    // Back to the group view, re-deriving the group from the level the same way
                    // phase 0 does.
                    for (int i = 2; i > 0; --i) {
                        if (currentLevel >= buildingMaps[i][0]) {
                            ammoCount = i;
                            break;
                        }
                    }
                }
            }
        }
        if (phase == 2) {
            if (!active && !screenReady) {
                return;
            }
            if (dirFlag == 0) {
                CanvasPainter gBackup = currentGraphics;
                currentGraphics = graphicsContext;
                StageController.drawEntry(3, 0, 0, 0);
                // A group slot shows 7 when any of its levels is unlocked and 12 when none is. The
                // selected group's 11 is written last, so it wins.
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < buildingMaps[i].length; ++j) {
                        if (levelUnlocked[buildingMaps[i][j]]) {
                            StageController.setItemSlot(7, i + 1, 7);
                            break;
                        }
                        StageController.setItemSlot(7, i + 1, 12);
                    }
                    if (i == ammoCount) {
                        StageController.setItemSlot(7, i + 1, 11);
                    }
                }
                // Group markers are entries 4 to 6 of stage 7. The target id is set only for this
                // render and reset to -1 after.
                int cur = ammoCount + 1 + 3;
                StageController.setTargetId(7, cur, 0);
                StageController.renderStage(7);
                StageController.setTargetId(7, cur, -1);
                final int dx = StageController.getPosX(7, cur);
                final int dy = StageController.getPosY(7, cur);
                final int dw = StageController.getSpriteValue(7, cur);
                final int dh = StageController.getSpriteExtent(7, cur);
                // cross-hair lines around the selected group
                currentGraphics.setColor(0x00FF0000);
                // Each line stops half the marker's size from its centre, leaving the marker
                // clear. A 20x20 marker at (100, 150) keeps a gap from y 140 to 160.
                currentGraphics.drawLine(dx, 0, dx, dy - dh / 2);
                currentGraphics.drawLine(dx, dy + dh / 2, dx, 320);
                currentGraphics.drawLine(0, dy, dx - dw / 2, dy);
                currentGraphics.drawLine(dx + dw / 2, dy, 240, dy);
                final String name = getStringAt(ammoCount + 308).toUpperCase();
                // Label style 0 once group 0's first level is reached, otherwise 1.
                StageController.drawTextAt(name, 7, 7, 0, 0, buildingMaps[0][0] < screenWidth ? 0 : 1);
                if (dirFlag == 0) {
                    // The strips move left 8 px per frame and restart at x 240 after passing -50.
                    // The narrow one trails the wide one by 24 px.
                    if (animFrame2 <= -50) {
                        animFrame2 = 240;
                    }
                    animFrame2 -= 8;
                    currentGraphics.drawImage(fontOutline, animFrame2, 0, 0);
                    currentGraphics.drawImage(menuFont, animFrame2 + 4 + 20, 0, 0);
                    StageController.drawUpperLabel(45, 4, 1, 0, 0);
                }
                StageController.drawAll(2, 0, 0);
                // Drawing went to the buffer, so the screen graphics are restored before the
                // buffer is copied onto them.
                currentGraphics = gBackup;
                gBackup.drawImage(backgroundImage, 0, 0, 0);
            } else {
                currentGraphics.drawImage(backgroundImage, 0, 0, 0);
                int j = StageController.getCommandParam(9, 3) - StageController.getCommandParam(9, 2);
                final int headGap = StageController.getCommandParam(9, 2) - StageController.getCommandParam(9, 1);
                // Panel inner height is the header gap, 10 px, and one row pitch j per level. A
                // gap of 20, a pitch of 30 and 4 levels give 150.
                final int w = headGap + 10 + buildingMaps[ammoCount].length * j;
                final int header = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(9, 0));
                final int lower = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(10, 0));
                final int strip = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(11, 0));
                goldCount = header + lower;
                // temp is half the number of short strips in the inner height. The unfold draws
                // that many above and below the middle.
                int temp = w / strip / 2;
                final int x = (240 - uiSprites[10].getFrameWidth(uiSprites[10].getFrameIndex(11, 0))) >> 1;
                // Centres the panel, with its header and lower frames, on the 320 px screen
                // height.
                final int y = (320 - w - header - lower) / 2;
                switch (drawPhase) {
                    case 2: {
                        // the panel unfolds from its middle
                        final int stripY = (temp - lineOffset) * strip;
                        uiSprites[10].drawAnimFrame(currentGraphics, 9, 0, x, y + stripY, 0);
                        if (stripY > 0) {
                            uiSprites[10].drawAnimFrame(currentGraphics, 11, 0, x, y + header + stripY, 0);
                        }
                        uiSprites[10].drawAnimFrame(currentGraphics, 10, 0, x, goldCount + y + w - header - stripY, 0);
                        for (int i = 0; i < lineOffset; ++i) {
                            uiSprites[10].drawAnimFrame(currentGraphics, 11, 0, x, y + header + (temp - i) * strip, 0);
                            // Row 0 is the middle strip and is drawn once.
                            if (i != 0) {
                                uiSprites[10].drawAnimFrame(currentGraphics, 11, 0, x, y + header + (temp + i) * strip, 0);
                            }
                        }
                        // lineOffset grows by 32 a frame, so a half of fewer than 32 strips opens
                        // in one frame.
                        lineOffset += 32;
                        if (lineOffset >= temp) {
                            drawPhase = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        final int stripH = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(16, 0));
                        uiSprites[10].drawAnimFrame(currentGraphics, 9, 0, x, y, 0);
                        uiSprites[10].drawAnimFrame(currentGraphics, 10, 0, x, goldCount + y + w - header, 0);
                        int i;
                        // Whole tall strips fill as far as they fit, then short strips top up to w
                        // and may run up to one strip past it. With w 150, tall 40 and short 8,
                        // that gives three tall strips and short ones at 120 to 144.
                        for (i = 0; i * stripH <= w - stripH; ++i) {
                            uiSprites[10].drawAnimFrame(currentGraphics, 16, 0, x, y + header + stripH * i, 0);
                        }
                        int k = i * stripH;
                        while (k < w) {
                            uiSprites[10].drawAnimFrame(currentGraphics, 11, 0, x, y + header + k, 0);
                            k += strip;
                        }
                        final int top = (320 - w) / 2 + 10;
                        final int startY = top + headGap;
                        StageController.drawEntry(9, 1, 0, top - StageController.getCommandParam(9, 1));
                        for (int i2 = 0; i2 < buildingMaps[ammoCount].length; ++i2) {
                            final String level = getStringAt(buildingMaps[ammoCount][i2] + 46);
                            int frame;
                            if (currentLevel != buildingMaps[ammoCount][i2]) {
                                StageController.showFrame(9, 2, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                                // Row frame is 4 for the selection, 0 for an unlocked level and 2
                                // for a locked one.
                                frame = (levelUnlocked[buildingMaps[ammoCount][i2]] ? 0 : 2);
                            } else {
                                StageController.drawEntry(9, 4, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                                frame = 4;
                            }
                            StageController.drawTextAt(level, 9, 5, 0, startY - StageController.getCommandParam(9, 2) + i2 * j, frame);
                            StageController.showItem(9, 6, levelFromCode(levelNames[(buildingMaps[ammoCount][0] + i2) * 2]), 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                            StageController.drawEntry(9, 7, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                            StageController.drawEntry(9, 8, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                        }
                        break;
                    }
                }
            }
        }
    }

    // Reorders the active actors by their x position.
    private static void sortActors(int mode) {
        // Only the first activeCount slots are compared. Each pass swaps in any later actor with a
        // smaller x.
        for (int i = 0; i < activeCount - 1; ++i) {
            for (int j = i; j < activeCount; ++j) {
                if (activeUnits[i].x > activeUnits[j].x || activeUnits[i].x == -1) {
                    Actor swap = activeUnits[i];
                    activeUnits[i] = activeUnits[j];
                    activeUnits[j] = swap;
                }
            }
        }
    }

    private static void runSummaryScreen(int phase) {
        if (phase == 0) {
            unloadResources();
            dirtyMask = 0;
            drawFlags = 0;
            // counters[0] is divided by 1000 before every comparison, the same unit the results
            // screen shows as minutes and seconds. The time and counters[2] must be at most their
            // limits, and counters[1] and counters[3] at least theirs.
            int level = currentLevel;
            // 0 when the stats meet the best limits, 1 for the second ones, else 2
            musicVolume = counters[0] / 1000 <= rankLimits[1][0][level] && counters[1] >= rankLimits[1][1][level]
                    && counters[2] <= rankLimits[1][2][level] && counters[3] >= rankLimits[1][3][level]
                    ? counters[0] / 1000 <= rankLimits[0][0][level] && counters[1] >= rankLimits[0][1][level]
                    && counters[2] <= rankLimits[0][2][level] && counters[3] >= rankLimits[0][3][level] ? 0 : 1
                    : 2;
            int savedLevel = currentLevel;
            int savedMax = screenWidth;
            // Moves to the level after this one in levelIds. If it is not listed, currentLevel
            // stays the same.
            for (int i = 0; i < levelIds.length - 1; ++i) {
                if (currentLevel == levelIds[i]) {
                    currentLevel = levelIds[i + 1];
                    break;
                }
            }
            // screenWidth is one past the highest reached level, capped at 11. Reaching level 10
            // gives 11.
            if (currentLevel >= screenWidth) {
                screenWidth = currentLevel + 1;
                if (screenWidth > 11) {
                    screenWidth = 11;
                }
            }
            if (currentLevel >= 11 && difficulty2 == 1 && !bonusUnlocked) {
                bonusUnlocked = true;
                bonusFlag = true;
            }
            // saved with the next level, then the current values come back
            saveGameRecord(2);
            // reachedLevel keeps the advanced level even though currentLevel is restored below.
            reachedLevel = currentLevel;
            screenWidth = savedMax;
            currentLevel = savedLevel;
            notifyHint(6, 1);
        }
        // Leaves after 64 ticks, when stateTicks * 4 exceeds 255.
        if (phase == 1 && stateTicks << 2 > 255) {
            setNextState(21);
        }
        if (phase == 2) {
            currentGraphics.drawImage(GameCanvas.screenCopy, 0, 0, 0);
            // The black overlay gains 10 alpha per tick and is fully opaque from tick 26 on.
            int alpha = stateTicks * 10;
            GameCanvas.setFillColor((alpha > 255 ? 255 : alpha) << 24);
            GameCanvas.fillAlphaRect(currentGraphics, 0, 0, 240, 320);
            // Level 10 shows string 318; every other level shows 313.
            String message = currentLevel == 10 ? getStringAt(318) : getStringAt(313);
            String wrapped = uiSprites[6].wrapText(message, 180);
            uiSprites[6].drawString(currentGraphics, wrapped, 120, 160, 3);
        }
    }

    private static void runResultsScreen(int phase) {
        switch (phase) {
            case 0: {
                int next = currentLevel;
                for (int i = 0; i < levelIds.length - 1; ++i) {
                    if (next == levelIds[i]) {
                        next = levelIds[i + 1];
                        break;
                    }
                }
                // next only chooses the selection here. currentLevel itself is advanced later, on
                // confirm.
                if (next >= 11) {
                    setSelection(-1, 0, false);
                } else {
                    setSelection(2, 0, false);
                }
                unloadResources();
                dirtyMask = 0;
                drawFlags = 0;
                randomInRange(0, 20);
                lastKey = 0;
                // The two rank sprites are loaded from source "/6" only when missing and are kept
                // afterwards.
                if (uiSprites[13] == null || uiSprites[14] == null) {
                    loadSource("/6");
                    if (uiSprites[13] == null) {
                        uiSprites[13] = buildSprite(6, 1, 0, 0);
                    }
                    if (uiSprites[14] == null) {
                        uiSprites[14] = buildSprite(7, 1, 0, 0);
                    }
                    resetSource();
                }
                countingActive = false;
                currentText = getStringAt(currentLevel + 46);
                if (paletteColors == null) {
                    paletteColors = new int[4];
                }
                for (int i = 0; i < paletteColors.length; ++i) {
                    paletteColors[i] = 0;
                }
                rankTimer = 300;
                hudSprite = new Sprite(uiSprites[14], 0, -100);
                hudSprite.setAnim(musicVolume, 1);
                // levelNames holds two entries per level, and the even one is read here.
                rankIndex = levelFromCode(levelNames[currentLevel << 1]);
                break;
            }
            case 1: {
                if (currentLevel >= 10) {
                    // From level 10 on, the back key does not leave this screen; only confirm
                    // advances.
                    isDragging = false;
                } else {
                    isDragging = hasFlagA(65536);
                }
                // Input is ignored until the counters and the rank sprite have finished.
                if (!countingActive || (!hasFlagA(32768) && !isDragging)) {
                    break;
                }
                bonusFlag = false;
                for (int i = 0; i < levelIds.length - 1; ++i) {
                    if (currentLevel == levelIds[i]) {
                        currentLevel = levelIds[i + 1];
                        break;
                    }
                }
                // Advancing unlocks the next level in levelIds order. A level not found in
                // levelIds, or the last one listed, stays as it is.
                levelUnlocked[currentLevel] = true;
                if (currentLevel >= screenWidth) {
                    screenWidth = currentLevel + 1;
                    if (screenWidth > 11) {
                        screenWidth = 11;
                    }
                }
                // Past the last level, the level is clamped back to 10 and the screen moves on to
                // screen 6 without waiting for a key.
                if (currentLevel >= 11) {
                    currentLevel = 10;
                    ensureHudLoaded();
                    if (difficulty2 == 1 && !bonusUnlocked) {
                        bonusUnlocked = true;
                    }
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                    break;
                }
                if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                }
                if (hasFlagA(32768)) {
                    notifyHint(20, 1);
                    nextScreen = 17;
                    animOffset = 1;
                    setNextState(4);
                }
            }
            // Phase 1 has no break and falls into here. The blocks below test the phase
            // themselves, so phase 1 draws nothing.
            default: {
                if (phase == 2) {
                    uiSprites[6].setPalette(0);
                    if (uiSprites[1] != null) {
                        uiSprites[1].drawFrame(currentGraphics, 0, 0, 0, 0);
                    }
                    uiSprites[6].setPalette(0);
                    uiSprites[13].drawFrame(currentGraphics, rankIndex, 20, 40, 0);
                    uiSprites[6].drawString(currentGraphics, currentText, 20, 40, 36);
                    countingActive = true;
                    // the shown values count up to the level's results
                    for (int i = 0; i < paletteColors.length; ++i) {
                        int id = i + 304;
                        // Row 2 uses string 315 instead of 306 when its count is 0 or 1.
                        if (id == 306 && i == 2 && counters[i] <= 1) {
                            id = 315;
                        }
                        uiSprites[6].drawString(currentGraphics, getStringAt(id), 20, i * 20 + 90, 0);
                        if (i == 0) {
                            int seconds = paletteColors[i];
                            String time;
                            if (counters == null) {
                                time = null;
                            } else {
                                // Example: 65 seconds gives rest 5, shown as "1:05". Seconds are
                                // padded to two digits.
                                int minutes = (seconds - seconds / 60 / 60 * 60) / 60;
                                int rest = seconds % 60;
                                String secText = "" + rest;
                                if (rest < 10) {
                                    secText = "0" + secText;
                                }
                                time = minutes + ":" + secText;
                            }
                            uiSprites[6].drawString(currentGraphics, time, 200, i * 20 + 90, 24);
                            if (paletteColors[i] < counters[i] / 1000) {
                                if (counters[i] / 1000 > 20) {
                                    // Time rows step by a twentieth of the target once the target
                                    // exceeds 20 seconds, so the count ends in about 20 frames.
                                    // Shorter times step by one.
                                    paletteColors[i] += counters[i] / 1000 / 20;
                                } else {
                                    ++paletteColors[i];
                                }
                                if (paletteColors[i] > counters[i] / 1000) {
                                    paletteColors[i] = counters[i] / 1000;
                                }
                                // Any row still short of its target clears countingActive for this
                                // frame. It stays true only when every row has reached its value.
                                countingActive = false;
                            }
                        } else {
                            uiSprites[6].drawString(currentGraphics, "" + paletteColors[i], 200, i * 20 + 90, 24);
                            if (paletteColors[i] < counters[i]) {
                                // Other rows step by one until the shown value passes 20, then by
                                // a twentieth of the target. For a target of 100 that shows 1 to
                                // 21, then 26, 31 and so on, clamped to 100.
                                if (paletteColors[i] > 20) {
                                    paletteColors[i] += counters[i] / 20;
                                } else {
                                    ++paletteColors[i];
                                }
                                if (paletteColors[i] > counters[i]) {
                                    paletteColors[i] = counters[i];
                                }
                                countingActive = false;
                            }
                        }
                    }
                    String message = getStringAt(316);
                    String wrapped = uiSprites[6].wrapText(message, 180);
                    // Blinks only after level 10 on difficulty2 1, when the bonus was just
                    // unlocked and rankIndex is 2.
                    if (isBlinking() && currentLevel == 10 && difficulty2 == 1 && bonusFlag && rankIndex == 2) {
                        uiSprites[6].drawString(currentGraphics, wrapped, 120, 260, 3);
                    }
                    if (countingActive) {
                        countingActive = false;
                        hudSprite.setPosition(120, 210);
                        // The rank sprite moves 20 px per frame from 300 to 100, about ten frames.
                        // countingActive becomes true again only once it rests, and that is what
                        // lets phase 1 accept input.
                        rankTimer -= 20;
                        if (rankTimer <= 100) {
                            rankTimer = 100;
                            countingActive = true;
                        }
                        hudSprite.posY = rankTimer;
                        hudSprite.update(frameTimeMs);
                        hudSprite.render();
                    }
                }
                if (phase == 3) {
                    for (int i = 0; i < paletteColors.length; ++i) {
                        // Clears both the shown values and the level results, so the next level
                        // starts counting from zero.
                        paletteColors[i] = (counters[i] = 0);
                    }
                    hudSprite = null;
                }
            }
        }
    }

    private static void drawAnimatedSprite(int phase) {
        if (digitFonts[37] != null) {
            // Advances one frame every third game frame and wraps to 0 at the end of animation 0.
            if (frameCount % 3 == 0) {
                ++animFrame;
            }
            final int frameTotal = digitFonts[37].getFrameCount(0);
            if (animFrame >= frameTotal) {
                animFrame = 0;
            }
            digitFonts[37].drawAnimFrame(screenGraphics, 0, animFrame, 120, 160, 0);
        }
    }

    public static void setTextById(int id) {
        // A negative id clears the pending text and leaves activeWeapons as it is.
        if (id < 0) {
            pendingText = null;
            return;
        }
        // Reallocated when missing or shorter than 6. Slots 3 and 5 are not written here.
        if (activeWeapons == null || (activeWeapons != null && activeWeapons.length < 6)) {
            activeWeapons = null;
            activeWeapons = new int[6];
        }
        activeWeapons[0] = id;
        // Slot 1 holds the string length, slot 2 starts at 0 and slot 4 at 100.
        activeWeapons[1] = getStringAt(id).length();
        activeWeapons[2] = 0;
        activeWeapons[4] = 100;
        pendingText = getStringAt(id);
    }

    public static int getTextCursor() {
        return cameraMode;
    }

}
