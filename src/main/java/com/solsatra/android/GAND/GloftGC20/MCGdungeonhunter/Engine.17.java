package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;
import com.solsatra.keyboard.SoftKeyboard;

public final class Engine extends Camera {
    public static int activeSlot;
    private static int[][] itemTable;
    public static int[] layoutOffsets;
    public static int[] activeRecords;
    public static int[] tileState;
    public static int[] scratch;
    public static int phase;
    public static MapUnit player;
    public static Actor[] entities;
    public static byte fadeState2;
    public static byte frameStart;
    public static short currentScreen;
    public static short[][] boxes;
    public static int[][] cellTable2;
    public static Font[] sprites2;
    public static int[] idTable;
    public static byte[] indexMap;
    public static int[][] entryTable;
    public static int[][] adjacency;
    public static WorldObject[] entities2;
    public static byte[] cellObjKinds;
    public static short[][] pathTables;
    public static int[][] members;
    private static int[][] labelIds;
    public static short[] objectIndex;
    public static short[] objectData;
    public static CanvasPainter canvas;
    public static short[] effectKinds;
    public static boolean needsRedraw;
    public static short[] slotStates;
    public static Font[][] cachedSprites;
    public static int[][] cacheFlags;
    public static int[][] itemPrices;
    public static int[][] itemLevels;
    public static int stateValue;
    public static int[][] directionTable;
    public static int[][] menuIcons;
    public static int textMode;
    public static int entityCount;
    public static boolean showAll;
    public static int eventTick;
    public static int eventColor;
    public static int colorState;
    public static int eventIndex;
    public static int fadeRed;
    public static int fadeGreen;
    public static int rowLabel;
    public static int effectTarget;
    public static int textY;
    public static int boundsCount;
    public static int flagMask;
    public static int currentStep;
    public static int[][] scriptTable;
    public static boolean forceDraw;
    public static int actionTimer;
    public static int levelId2;
    public static int popupResult;
    public static boolean needsRedraw2 = true;
    public static int[] scratchRect = new int[4];
    public static int rowIndex;
    public static int currentSection;
    public static int[] levelCounts;
    public static int currentState;
    public static int selectedIndex;
    public static int nestingDepth;
    public static int cursorY3;
    public static boolean flagZ;
    private static int lineOffset;
    public static int lineCount;
    public static int maxScroll;
    public static int scrollLine;
    public static int textWidth;
    public static int helpIndex;
    public static int anchorA;
    public static int anchorB;
    public static int anchorC;
    public static int anchorD;
    public static String inputText2;
    public static long dialogDelay;
    public static boolean enabledA;
    private static int[][] itemTable2;
    private static int bitLength;
    public static short[] nameList;

    private static void runStage(final int action) {
        if (action == 0) {
            if (handleBackKey()) {
                needsRedraw = true;
            } else {
                updateFadeTimer();
                processInput();
            }
        } else if (action == 1) {
            if (findStackValue(currentState) == 15) {
                if (needsRedraw) {
                    ++nestingDepth;
                    canvas.setClipRegion(0, 0, 240, 320);
                    needsRedraw2 = true;
                    drawBackground();
                    drawScreen();
                    --nestingDepth;
                    runScript2(19);
                    if (flagZ) {
                        drawTopBottomBars();
                    }
                    runScript2(1);
                    runScript2(13);
                }
            } else {
                drawIfNeeded();
                if (needsRedraw) {
                    runScript2(1);
                    runScript2(13);
                }
            }
            // Whichever branch drew, the frame is then marked clean. drawHud still runs every
            // frame.
            needsRedraw = false;
            drawHud();
        } else if (action == 2) {
            Camera.clearKeys();
            setHeaderMode(10);
            sprites2[0].setPalette(sprites2[0].palette, -1);
        }
    }

    /**
     * True only with bit 0x10 of currentScreen set and frameStart exactly one below fadeState2.
     */
    private static boolean isLastFrame() {
        return (currentScreen & 0x10) != 0x0 && Engine.frameStart + 1 == Engine.fadeState2;
    }

    /**
     * action 0 reads keys, 1 draws, 2 sets up and 3 resets; the other screen handlers use the same
     * numbering. The visible window is lineOffset+13 lines, so 10 lines for textMode 15, 12 for 16
     * and 13 otherwise.
     */
    private static void updateTextScroll(final int action) {
        int unused = 1;
        if (action == 0) {
            final int inside;
            // Scrolling is enabled only when the text has more lines than the window holds.
            if (Engine.lineCount > Engine.lineOffset + 13) {
                inside = 1;
            } else {
                inside = 0;
            }
            if ((Camera.isKeyHeld(14) || Camera.isKeyHeld(2)) && inside != 0) {
                if (++Engine.scrollLine >= Engine.maxScroll) {
                    Engine.scrollLine = Engine.maxScroll;
                }
                needsRedraw = true;
            } else if ((Camera.isKeyHeld(8) || Camera.isKeyHeld(1)) && inside != 0) {
                if (--Engine.scrollLine < 0) {
                    Engine.scrollLine = 0;
                }
                needsRedraw = true;
            } else if (Camera.isKeyPressed(18)) {
                popScreen();
                playMenuSound(27);
                Camera.clearKeys();
            }
        } else if (action == 1) {
            if (needsRedraw) {
                runScript2(16);
                drawHud();
                final int leftX = Engine.layoutOffsets[24];
                final int topY = Engine.layoutOffsets[25];
                if (Engine.lineCount > Engine.lineOffset + 13) {
                    drawPanel(Engine.scrollLine, Engine.maxScroll, leftX, topY, 230);
                } else {
                    canvas.setClipRegion(0, 0, 240, 320);
                }
                final int textX = Engine.layoutOffsets[20];
                final int textYPos = Engine.layoutOffsets[21];
                if (Engine.textMode == 15 && Engine.itemTable[Engine.helpIndex][1] == -1) {
                    // The label list in textMode 15 draws with a widened line gap, reset after the
                    // loop. lineH must be computed after this, so the clip and the row spacing
                    // agree.
                    Engine.sprites2[0].lineGap = Engine.sprites2[0].getFontHeight() + 1;
                }
                final int lineH = Engine.sprites2[0].getFontHeight() + Engine.sprites2[0].getLineGap();
                if (Engine.itemTable[Engine.helpIndex][1] == -1) {
                    Camera.setClip(0, Engine.layoutOffsets[21], 240, lineH * (Engine.lineOffset + 13) - Engine.sprites2[0].getLineGap() - 10);
                    final int rowHeight = Engine.textWidth;
                    // Converts the scroll position from lines to pixels. With font height 10 and
                    // gap 2, scrollLine 3 moves the text up 36 pixels.
                    final int scrollPos = Engine.scrollLine * (Engine.sprites2[0].getFontHeight() + Engine.sprites2[0].getLineGap());
                    Engine.sprites2[0].setColor(0);
                    int yPos = -scrollPos + Engine.layoutOffsets[21];
                    for (int row = 0; row < 12; ++row) {
                        final String s = Camera.lookupString(Engine.labelIds[row][0]);
                        stringLength(s);
                        final int wrapped = measureText(0, s, rowHeight);
                        Engine.sprites2[0].setColor(0);
                        drawText(Engine.canvas, 0, s, 15, yPos, 4116, Engine.textWidth, 0, -1);
                        // Each label advances by its wrapped lines plus one blank line. Three
                        // wrapped lines at height 10 and gap 2 move y by 48.
                        yPos = Engine.sprites2[0].getFontHeight() * wrapped + yPos + Engine.sprites2[0].getLineGap() * wrapped + Engine.sprites2[0].getFontHeight() * 1 + Engine.sprites2[0].getLineGap() * 1;
                        // Rows starting at y 290 or lower on screen are not drawn.
                        if (yPos >= 290) {
                            break;
                        }
                    }
                    if (Engine.textMode == 15) {
                        Engine.sprites2[0].resetLineGap();
                    }
                } else {
                    if (Engine.textMode == 16) {
                        // textMode 16 opens the clip one font height higher and makes it taller by
                        // the same amount, so the window height is unchanged.
                        Camera.setClip(0, Engine.layoutOffsets[21] - Engine.sprites2[0].getFontHeight(), 240, lineH * (Engine.lineOffset + 13) + Engine.sprites2[0].getFontHeight());
                    } else {
                        Camera.setClip(0, Engine.layoutOffsets[21], 240, lineH * (Engine.lineOffset + 13));
                    }
                    final String s = Camera.lookupString(Engine.itemTable[Engine.helpIndex][1]);
                    Engine.sprites2[0].setColor(0);
                    drawText(Engine.canvas, 0, s, textX, textYPos, 4116, Engine.textWidth, Engine.scrollLine, Engine.lineOffset + 13);
                }
                needsRedraw = false;
            }
        } else if (action == 2) {
            if (Engine.textMode == 15) {
                Engine.lineOffset = -3;
            } else if (Engine.textMode == 16) {
                Engine.lineOffset = -1;
            } else {
                Engine.lineOffset = 0;
            }
            Camera.clearKeys();
            Engine.scrollLine = 0;
            setSoftKeys(15, -1, -1);
            runScript2(16);
            Engine.textWidth = Engine.layoutOffsets[22];
            needsRedraw = true;
            needsRedraw = true;
            if (Engine.itemTable[Engine.helpIndex][1] == -1) {
                final int rowHeight = Engine.textWidth;
                int total = 0;
                for (int row = 0; row < 12; ++row) {
                    final String s = Camera.lookupString(Engine.labelIds[row][0]);
                    stringLength(s);
                    total += measureText(0, s, rowHeight) + 1;
                }
                // The list total counts one blank line after each label, drops the last one, and
                // adds 2. Twelve labels of two lines each give 36 - 1 + 2 = 37.
                Engine.lineCount = total - 1 + 2;
            } else {
                final String s = Camera.lookupString(Engine.itemTable[Engine.helpIndex][1]);
                stringLength(s);
                Engine.lineCount = measureText(0, s, Engine.textWidth) + 2;
            }
            // With 20 lines in textMode 15, maxScroll is 20 - 13 - 3 = 4. Any result of zero or
            // less becomes 1.
            Engine.maxScroll = Engine.lineCount - 13 + Engine.lineOffset;
            if (Engine.maxScroll <= 0) {
                Engine.maxScroll = unused;
            }
        } else if (action == 3) {
            Engine.helpIndex = -1;
            Engine.scrollLine = 0;
            Engine.textWidth = 0;
            Engine.maxScroll = 0;
            Engine.lineCount = 0;
        }
    }

    /**
     * anchorD is the maximum name length, and action 3 sets it to -1. The keyboard text is
     * re-read, trimmed and cut to anchorD every frame. An exception there keeps the previous
     * inputText2.
     */
    private static void updateNameInput(final int action) {
        int idx = 0;
        if (action == 0) {
            if (Camera.isKeyPressed(17)) {
                SoftKeyboard.showInput(1, Engine.anchorD);
            }
            try {
                Engine.inputText2 = SoftKeyboard.getText().trim();
                if (Engine.inputText2.length() > Engine.anchorD) {
                    Engine.inputText2 = Engine.inputText2.substring(0, Engine.anchorD);
                }
            } catch (Exception ex) {}
            if (SoftKeyboard.isRunning()) {
                updateHelpText();
            }
            // enabledA is true only once dialogDelay has passed. It controls the trailing "_"
            // cursor drawn below.
            Engine.enabledA = false;
            if (0L + Engine.dialogDelay < System.currentTimeMillis() && !Engine.enabledA) {
                needsRedraw = true;
                Engine.enabledA = true;
            }
            if (Camera.isKeyPressed(18)) {
                Engine.inputText2 = "";
                selectedIndex = -1;
                popScreen();
                playMenuSound(27);
                if (SoftKeyboard.isRunning()) {
                    SoftKeyboard.hide();
                }
            } else if (Camera.isKeyPressed(19) && hasInput()) {
                Engine.inputText2 = Engine.inputText2.trim();
                playMenuSound(29);
                while (idx < Engine.nameList.length) {
                    // The slot being renamed is skipped, so keeping its own name is not a
                    // duplicate. The compare is exact and case-sensitive, and a match shows
                    // message 1268 and stops before startCommand.
                    if (idx != selectedIndex && hasItem(idx)) {
                        final String s = MapUnit.readSavedName(idx).trim();
                        if (Engine.inputText2.compareTo(s) == 0) {
                            showMessage(1268);
                            return;
                        }
                    }
                    ++idx;
                }
                startCommand(7478, 11, 13);
            }
        } else if (action == 1) {
            if (needsRedraw) {
                runScript2(1);
                runScript2(9);
                clearScreen(canvas);
                drawIfNeeded();
                runScript2(1);
                runScript2(9);
                canvas.setClipRegion(0, 0, 240, 320);
                drawStatusBar(120, 130, 0, getSpriteSize(0), 240, 0, 0, 17);
                setHudPosition(3, 190);
                setHudPosition(7, 0);
                setHudPosition(8, 11);
                setHudPosition(9, 33);
                // The cursor is appended only while there is room for another character.
                if (Engine.inputText2.length() < Engine.anchorD && Engine.enabledA) {
                    startLoadedScene(new StringBuffer().append(Engine.inputText2).append("_").toString());
                } else {
                    startLoadedScene(Engine.inputText2);
                }
                drawHud();
                needsRedraw = false;
            }
        } else if (action == 2) {
            setHeaderMode(4);
            updateHelpText();
            needsRedraw = true;
            // Clearing the keyboard text keeps an earlier entry from reappearing on the next read.
            SoftKeyboard.clearText();
        } else if (action == 3) {
            Engine.anchorA = -1;
            Engine.anchorB = -1;
            Engine.anchorC = -1;
            Engine.anchorD = -1;
        }
    }

    private static void updateScrolling(final int action) {
        if (action == 0) {
            if (Engine.forceDraw) {
                final int span = Engine.sprites2[0].getFontHeight() + Engine.sprites2[0].getLineGap();
                // The scroll screen closes on key 18 in stacked states 13 or 8. It also closes
                // once the text has moved popupResult lines above its start, except for levelId2
                // 1081, which loops instead.
                if ((findStackValue(currentState) == 13 && Camera.isKeyPressed(18)) || (findStackValue(currentState) == 8 && Camera.isKeyPressed(18)) || (Engine.textY + Engine.actionTimer <= -span * Engine.popupResult && Engine.levelId2 != 1081)) {
                    popScreen();
                    playMenuSound(27);
                }
                // For 1081, the text restarts from y 290 once it passes 50 - cursorY3.
                if (Engine.levelId2 == 1081 && Engine.textY + Engine.actionTimer <= 50 - Engine.cursorY3) {
                    Engine.textY = 290;
                    Engine.actionTimer = 0;
                }
                if (Camera.isKeyHeld(14) || Camera.isKeyHeld(2)) {
                    Engine.actionTimer -= 2;
                }
                if (Engine.actionTimer < 0 && (Camera.isKeyHeld(8) || Camera.isKeyHeld(1))) {
                    Engine.actionTimer += 2;
                }
                // The text drifts up 2 pixels every frame. Holding keys 14 or 2 makes it 4.
                // Holding 8 or 1 cancels the drift, but only while actionTimer is below 0.
                Engine.actionTimer += -2;
                needsRedraw = true;
            } else if (Camera.isKeyPressed(10) || Camera.isKeyPressed(3)) {
                --Engine.currentStep;
                needsRedraw = true;
                // Stepping before the first effectKinds entry wraps to the last.
                if (Engine.currentStep == -1) {
                    Engine.currentStep = Engine.effectKinds.length - 1;
                }
            } else if (Camera.isKeyPressed(12) || Camera.isKeyPressed(11)) {
                ++Engine.currentStep;
                needsRedraw = true;
                // Past the last entry, key 11 closes the screen and key 12 wraps to the first.
                if (Engine.currentStep == Engine.effectKinds.length) {
                    if (Camera.isKeyPressed(11)) {
                        popScreen();
                    } else {
                        Engine.currentStep = 0;
                    }
                }
            } else if (Camera.isKeyPressed(18)) {
                popScreen();
                playMenuSound(27);
            }
        } else if (action == 1) {
            drawIfNeeded();
            runScript2(1);
            drawDialog();
        } else if (action == 2) {
            setHeaderMode(7);
            Engine.actionTimer = 0;
            Engine.phase = 1;
            if (Engine.levelId2 == 1081) {
                playMenuSound(47);
            }
        } else if (action == 3) {
            Engine.forceDraw = false;
            clearBuffers();
        }
    }

    public static Font getHero(final int index) {
        return getSprite(0, index);
    }

    private static void spawnAt(final int index) {
        setTerrainFlags(0, index, -1, 5, -1);
    }

    /**
     * The boxes of each entry are stored one after another, and entryTable[i][7] is their count.
     * With counts 3 and 2, entry 0 uses boxes 0-2 and entry 1 uses boxes 3-4.
     */
    private static void computeBounds() {
        int maxX = 0;
        int pos = 0;
        // Minimums start at Integer.MAX_VALUE and maximums at 0, so a maximum below 0 is never
        // recorded.
        for (int i = 0; i < Engine.boundsCount; ++i) {
            setBound(i, 0, Integer.MAX_VALUE);
            setBound(i, 1, Integer.MAX_VALUE);
            setBound(i, 2, 0);
            setBound(i, 3, 0);
            maxX += Engine.entryTable[i][7];
            while (pos < maxX) {
                final short minX = Engine.boxes[pos][0];
                final short minY = Engine.boxes[pos][1];
                final short maxXB = Engine.boxes[pos][2];
                final short maxYB = Engine.boxes[pos][3];
                if (minX < Engine.entryTable[i][0]) {
                    setBound(i, 0, minX);
                }
                if (minY < Engine.entryTable[i][1]) {
                    setBound(i, 1, minY);
                }
                if (maxXB > Engine.entryTable[i][2]) {
                    setBound(i, 2, maxXB);
                }
                if (maxYB > Engine.entryTable[i][3]) {
                    setBound(i, 3, maxYB);
                }
                ++pos;
            }
        }
    }

    private static void resetFlags(final int index) {
        for (int i = 0; i < Engine.cachedSprites[index].length; ++i) {
            // Entries with bit 0x8 keep only that bit, along with their price and level. All other
            // entries are zeroed. The cacheFlags, itemPrices and itemLevels rows must be at least
            // as long as cachedSprites[index].
            if ((Engine.cacheFlags[index][i] & 0x8) != 0x0) {
                Engine.cacheFlags[index][i] = 0;
                final int[] array = Engine.cacheFlags[index];
                final int n = i;
                array[n] |= 0x8;
            } else {
                Engine.cacheFlags[index][i] = 0;
                Engine.itemPrices[index][i] = 0;
                Engine.itemLevels[index][i] = 0;
            }
        }
    }

    /**
     * activeRecords holds 16 ints per box: field 7 is the tile number and field 15 the allocated
     * slot, or -1. Boxes overlapping scratchRect get a slot; others give theirs back. Entries
     * whose bounds miss scratchRect are skipped whole and keep their slots.
     */
    private static void updateTileFlags() {
        for (int k = 0; k < Engine.adjacency[Engine.currentSection].length; ++k) {
            final int entry = Engine.adjacency[Engine.currentSection][k];
            final int start = Engine.entryTable[entry][9];
            int end = Engine.entryTable[entry][7] + start;
            if (boundsOverlap(Engine.entryTable[entry], Engine.scratchRect)) {
                --end;
                // off is the box index times 16, kept in step with i.
                int off = start << 4;
                int i = start;
                while (i <= end) {
                    final int tileNo = Engine.activeRecords[off + 7];
                    if (intersectsRect(Engine.boxes[i], Engine.scratchRect)) {
                        copyRegisters(i, Engine.tileState, Engine.activeRecords);
                        if (Engine.tileState[15] == -1) {
                            Engine.tileState[15] = allocSlot(tileNo, 0, i);
                            copyIntoSlot(i, Engine.tileState, Engine.activeRecords);
                        }
                    } else if (Engine.activeRecords[off + 15] != -1) {
                        copyRegisters(i, Engine.tileState, Engine.activeRecords);
                        releaseCell(tileNo, Engine.tileState[15]);
                        Engine.tileState[15] = -1;
                        copyIntoSlot(i, Engine.tileState, Engine.activeRecords);
                    }
                    ++i;
                    off += 16;
                }
            }
        }
    }

    private static void releaseRegion(final int index) {
        loadFile(Engine.itemTable2[index][0]);
    }

    /**
     * A failed reload is ignored, and the flags for index 0 are reset either way.
     */
    private static void resetSaveData(final int index) {
        try {
            Camera.reloadData();
        } catch (Exception ex) {}
        resetFlags(0);
    }

    static String getString(final int id) {
        return Camera.lookupString(id);
    }

    private static void clearState(final int index) {
        resetUiFlags();
        Engine.slotStates[index] = -2;
        if (Engine.currentState != 3) {
            if (Engine.player.canAfford()) {
                Engine.player.checkLevelUp();
            }
            Engine.bitLength |= 0x1;
        }
    }

    private static int slotToIndex(final int slot) {
        int result = 0;
        int i = 0;
        while (i < 3) {
            if (MapUnit.resistTable[MapUnit.difficulty][i] == slot) {
                break;
            }
            ++i;
        }
        // The slot's position in the difficulty's resistTable row maps 0 to 0, 1 to 1 and 2 to 3.
        // A slot not found in the first three positions also gives 0.
        switch (i) {
            default: {
                result = 0;
                break;
            }
            case 1: {
                result = 1;
                break;
            }
            case 2: {
                result = 3;
                break;
            }
        }
        return result;
    }

    private static int getHighWord(final int value) {
        return value >> 16 & 0xFFFF;
    }

    /**
     * The low 4 bits pick the object kind and the upper 28 bits hold its id; 0x123 means kind 3,
     * id 0x12. The result packs x in the low 16 bits and y in the high 16 bits. When nothing is
     * found, both halves are 0xFFFF, so the whole int is -1.
     */
    private static int decodeObjectPos(final int value) {
        final int id = value >> 4 & 0xFFFFFFF;
        Engine.scratch[0] = -1;
        Engine.scratch[1] = -1;
        switch (value & 0xF) {
            default: {
                return Engine.scratch[0] & 0xFFFF | (Engine.scratch[1] & 0xFFFF) << 16;
            }
            case 2: {
                final Actor actor = findSpriteById(id);
                if (actor != null) {
                    // A boss in state spriteIndex(6, facing) reports position 0,0 instead of its
                    // front point.
                    if (actor.isBoss() && actor.mainPart.currentState == MapUnit.spriteIndex(6, ((MapUnit) actor).facing)) {
                        Engine.scratch[0] = 0;
                        Engine.scratch[1] = 0;
                        break;
                    }
                    Engine.scratch[0] = actor.frontX();
                    Engine.scratch[1] = actor.frontY();
                }
                break;
            }
            case 3: {
                final byte idx = Engine.cellObjKinds[id];
                // Only cellObjKinds values 1 to 79 are used as indexes into entities2; anything
                // else leaves the -1 result.
                if (idx > 0 && idx < 80) {
                    int px = Engine.entities2[idx].posX;
                    int py = Engine.entities2[idx].posY - 11;
                    // Flag 0x8000 shifts y down by 41. Flag 0x4 takes the parent's anchor instead,
                    // and the x slot then gets one added below.
                    if ((Engine.entities2[idx].flags & 0x8000) != 0x0) {
                        py += 41;
                    } else if ((Engine.entities2[idx].flags & 0x4) != 0x0) {
                        px = Engine.entities2[idx].parent.anchorX;
                        py = Engine.entities2[idx].parent.anchorY;
                    }
                    Engine.scratch[0] = computeTileDistance(px, py);
                    Engine.scratch[1] = screenToTile(px, py);
                    if ((Engine.entities2[idx].flags & 0x4) != 0x0) {
                        final int[] scratch = Engine.scratch;
                        final int n = 0;
                        ++scratch[n];
                        break;
                    }
                    break;
                } else {
                    break;
                }
            }
        }
        return Engine.scratch[0] & 0xFFFF | (Engine.scratch[1] & 0xFFFF) << 16;
    }

    private static void clearPending() {
        Engine.effectTarget = -1;
    }

    /**
     * Uses the same kind and id encoding as decodeObjectPos but returns only y. It returns -1 for
     * an unknown kind, a missing actor or an out-of-range cell index.
     */
    private static int getObjectLevel(final int value) {
        final int id = value >> 4 & 0xFFFFFFF;
        switch (value & 0xF) {
            case 2: {
                final Actor actor = findSpriteById(id);
                if (actor != null) {
                    return actor.posY;
                }
                break;
            }
            case 3: {
                final byte idx = Engine.cellObjKinds[id];
                if (idx > 0 && idx < 80) {
                    return Engine.entities2[idx].posY - 11;
                }
                break;
            }
        }
        return -1;
    }

    /**
     * effectTarget kind 0 fades the top byte of colorState, keeping the low 24 bits. Kind 1 only
     * counts ticks. Kind 2 copies colours from members[eventIndex]. eventColor is the tick count,
     * so advanceStep ends the effect after eventColor frames.
     */
    private static void applyPending() {
        if (Engine.effectTarget != -1) {
            if (Engine.effectTarget == 0) {
                needsRedraw2 = true;
                // Alpha runs linearly from fadeRed at tick 0 to fadeGreen at tick eventColor-1.
                // With fadeRed 255, fadeGreen 0 and eventColor 6, tick 5 gives 255 - 255*5/5 = 0.
                // eventColor must be at least 2 here, or the division is by zero.
                final int diff = Engine.fadeRed - Engine.fadeGreen;
                Engine.colorState = ((Engine.fadeRed - diff * Engine.eventTick / (Engine.eventColor - 1) & 0xFF) << 24 | (Engine.colorState & 0xFFFFFF));
                advanceStep();
            } else if (Engine.effectTarget == 1) {
                needsRedraw2 = true;
                if (Engine.eventColor > 0) {
                    advanceStep();
                }
            } else if (Engine.effectTarget == 2) {
                final int idx = Engine.eventIndex;
                final int tick = Engine.eventTick;
                Engine.colorState = Engine.members[idx][tick];
                advanceStep();
            }
        }
    }

    private static boolean isSlotUsed(final int i) {
        return Engine.cellTable2[i][0] != -1;
    }

    public static void initSlotValues() {
        Engine.menuIcons[4][0] = Engine.player.stats[23] >> 8;
        Engine.menuIcons[5][0] = 0;
        Engine.menuIcons[0][0] = 0;
        Engine.menuIcons[1][0] = 0;
        Engine.menuIcons[3][0] = 0;
        Engine.menuIcons[2][0] = pickSlot();
    }

    static short[] getShortTable(final int index) {
        return Engine.pathTables[6];
    }

    /**
     * A positive value is looked up first. On a miss, a random starting cell and direction are
     * chosen, and the five cells of activeSlot are scanned in a ring. Starting at 4 and stepping
     * up visits 4, 0, 1, 2, 3.
     */
    private static int resolveDirection(final int value) {
        int result;
        if (value > 0) {
            result = lookupValue(value, 5);
        } else {
            result = -1;
        }
        if (result == -1) {
            final int cur = Engine.activeSlot;
            int slot;
            if (cur != -1) {
                final int start = randomTo(5) + 0;
                final int step = (randomTo(2) + 0 == 0) ? -1 : 1;
                int k = start;
                while (true) {
                    if (getCellValue(cur, k, 4) != 0) {
                        slot = getCellValue(cur, k, 1);
                        break;
                    }
                    k += step;
                    if (k == -1) {
                        k = 4;
                    } else if (k == 5) {
                        k = 0;
                    }
                    // If no cell has a nonzero field 4, or no slot is active, slot 3 is used.
                    if (k == start) {
                        slot = 3;
                        break;
                    }
                }
            } else {
                slot = 3;
            }
            result = Engine.directionTable[slot][3];
        }
        return result;
    }

    /**
     * Returns a unit only when it exists and is not visible.
     */
    private static MapUnit getPlayer(final int index) {
        final Actor actor = findUnit(index, true, false);
        return (actor == null || actor.visible) ? null : ((MapUnit) actor);
    }

    /**
     * The next unused entry of the preallocated entities array is reused, so the array must have a
     * spare entry. indexMap maps a template index to its entity position.
     */
    private static Actor allocSprite(final int templateIndex) {
        Engine.entities[entityCount].templateIndex = templateIndex;
        Engine.entities[entityCount].loadSprite();
        if (templateIndex >= 0) {
            Engine.indexMap[templateIndex] = (byte) entityCount;
        }
        ++entityCount;
        Engine.entities[entityCount - 1].stateMachine = 0;
        Engine.entities[entityCount - 1].updateActor();
        return Engine.entities[entityCount - 1];
    }

    /**
     * Removal swaps the last entity into the freed position, so entity order is not kept. The
     * template mapping is cleared first, while templateIndex is still readable.
     */
    private static void freeSprite(final int index) {
        if (Engine.entities[index].templateIndex >= 0) {
            Engine.indexMap[Engine.entities[index].templateIndex] = -1;
        }
        Engine.entities[index].stateMachine = 1;
        Engine.entities[index].updateActor();
        Engine.entities[index].reset();
        if (index != entityCount - 1) {
            moveEntity(entityCount - 1, index);
        }
        --entityCount;
    }

    /**
     * A linked actor id stands in for the given id. The result is -1 when idTable lacks it.
     */
    private static int findIdIndex(int id) {
        final int linked = Actor.findLinkedActorId(id);
        if (linked != -1) {
            id = linked;
        }
        for (int i = 0; i < Engine.idTable.length; ++i) {
            if (Engine.idTable[i] == id) {
                return i;
            }
        }
        int index = -1;
        return index;
    }

    private static boolean hasPendingAction() {
        return Engine.effectTarget != -1;
    }

    /**
     * This is a linear search over live entities only, and the first match wins. The result is
     * null when none matches.
     */
    public static Actor findSpriteById(final int id) {
        Actor result;
        for (int i = 0; i < entityCount; ++i) {
            if (Engine.entities[i].actorId == id) {
                result = Engine.entities[i];
                return result;
            }
        }
        result = null;
        return result;
    }

    public static int[] getFrameData(final int index) {
        int unused = -1;
        final short s = Engine.objectData[Engine.objectIndex[index]];
        final int fieldVal = Actor.getFieldValue(s, 6);
        final int frame = Actor.usesFrames(s) ? readDataValue(index) : -1;
        if (Actor.isMoverKind(fieldVal)) {
            final short s2 = Engine.objectData[Engine.objectIndex[index] + 8];
            resetMenu();
            final int row = Actor.adjustRow(fieldVal);
            Engine.levelCounts[5] = row;
            Engine.levelCounts[4] = s2;
            refreshText();
            // levelCounts[4] is read back only after refreshText, so any rewrite made there is
            // what spawnBounds receives.
            unused = Engine.levelCounts[4];
        }
        return spawnBounds(s, frame, unused);
    }

    /**
     * showAll lets entries flagged 0x8 through.
     */
    private static boolean canUse(final int flags) {
        return Engine.showAll || (flags & 0x8) == 0;
    }

    private static int getSpriteType(final int index) {
        final int type = getObjectType(index, 0);
        int fieldVal = Actor.getFieldValue(type, 6);
        if (Actor.usesFrames(type)) {
            final int frame = readDataValue(index);
            if (frame != -1) {
                fieldVal = MapUnit.statAt(frame, 0);
            }
        }
        return fieldVal;
    }

    private static void advanceStep() {
        if (++Engine.eventTick >= Engine.eventColor) {
            Engine.effectTarget = -1;
        }
    }

    private static boolean hasFlag(final int mask) {
        return (Engine.flagMask & mask) != 0x0;
    }

    // Each script entry is 5 ints; the first one selects the rule kind.
    private static boolean runScript(final int index) {
        final int[] data = Engine.scriptTable[index];
        final int count = data.length / 5;
        int n = 0;
        int pos = 0;
        while (n < count) {
            // A rule returns true as soon as one entry applies, so entries later in the table
            // never run in that call. Trailing ints that don't fill a full 5-int entry are
            // ignored.
            switch (data[pos]) {
                case 0: {
                    // A negative data[pos+2] matches any levelCounts[1], and a negative new x or y
                    // keeps the old value. Nothing matches while either count is -1.
                    if (Engine.levelCounts[0] != -1 && Engine.levelCounts[1] != -1 && data[pos + 1] == Engine.levelCounts[0] && (data[pos + 2] == Engine.levelCounts[1] || data[pos + 2] < 0)) {
                        final int newX = data[pos + 3];
                        final int newY = data[pos + 4];
                        Engine.levelCounts[0] = ((newX < 0) ? Engine.levelCounts[0] : newX);
                        Engine.levelCounts[1] = ((newY >= 0) ? newY : Engine.levelCounts[1]);
                        return true;
                    }
                    break;
                }
                case 1: {
                    // Kind 1 runs another script and ignores its result, so scanning continues
                    // even after the nested script applied a rule. A script that reaches itself
                    // through kind 1 recurses without end.
                    runScript(data[pos + 1]);
                    break;
                }
                case 2: {
                    if (Engine.levelCounts[3] != -1 && Engine.levelCounts[3] == data[pos + 1]) {
                        Engine.levelCounts[3] = data[pos + 2];
                        return true;
                    }
                    break;
                }
                case 3: {
                    // The kind 3 rule matches on both levelCounts[5] and levelCounts[4].
                    // getFrameData fills both before refreshText runs.
                    if (Engine.levelCounts[4] != -1 && Engine.levelCounts[5] == data[pos + 3] && Engine.levelCounts[4] == data[pos + 1]) {
                        Engine.levelCounts[4] = data[pos + 2];
                        return true;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            ++n;
            pos += 5;
        }
        return false;
    }

    private static void resetRowCursor() {
        resolveDirection(-1);
        Engine.rowLabel = Engine.labelIds[Engine.rowIndex][0];
    }
}
