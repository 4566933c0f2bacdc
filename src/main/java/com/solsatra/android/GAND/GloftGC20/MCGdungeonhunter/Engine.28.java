package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Sprite {
    public static int activeSlot;
    public static int flags;
    public static int cursorX;
    public static int cursorY;
    public static int[][] frameIndexTable;
    public static int[] countBuffer;
    public static int[] layoutOffsets;
    public static int[] blendBuffer;
    public static int[] auxValues;
    public static MapUnit player;
    public static MapUnit companionActor;
    public static MapUnit lastActor;
    public static int[][] moveTable;
    public static Font[] fonts;
    public static int[] shortTable2;
    public static int[][] actorStats;
    public static GameObject[] entities2;
    public static byte[] cellObjKinds;
    public static int[] edgeCounts;
    public static byte activeSlot3;
    public static byte queueTail;
    public static int[] bounds;
    public static CanvasPainter canvas;
    public static boolean needsRedraw;
    public static boolean resetFlag;
    public static byte[] headerA;
    public static byte[][] saveFlags;
    public static int[][] cellTable;
    public static int[][] variantTable;
    public static int[][] cellIndex;
    public static int[] groupCounts;
    public static int[] pathSlots;
    public static Painter battleDeck;
    public static short[] pathBuffer3;
    public static int cursorRow;
    public static int cursorCol;
    public static MapUnit battleItem;
    public static int[][] cellTable3;
    private static byte[][] cellTypes2;
    private static int[][] cellInfo;
    public static short[][] shortTable;
    public static short[] altSortKeys;
    public static short[] slotCounts2;
    public static int[] colorPalette;
    public static int gameMode;
    public static int currentLevel;
    public static int[] clearBuffer;
    public static int[] offsets;
    public static int originX;
    public static int originY;
    public static int activeEntityCount;
    public static int subState;
    public static int cameraX2;
    public static int cameraY2;
    public static int[][] mapNodes;
    public static int[] entryFlags;
    public static boolean forceDraw;
    public static int counterA2;
    public static int counterB;
    public static GameObject[] popups = new GameObject[4];
    public static boolean[] animating = {false, false, false, false};
    public static boolean optionEnabled = false;
    public static boolean boundsChanged = false;
    public static int[] scratchRect = new int[4];
    private static int[] scratch2;
    public static int curSlot;
    private static int[] bounds2;
    public static boolean animating2;
    public static int[] animParams;
    public static int animTime;
    public static int radiusValue;
    public static int currentMapIndex;
    public static int screenId;
    private static int[][] gridA;
    private static byte[] flagBytes;
    private static byte[][] categoryTable;
    private static int[][] extraTable;
    public static int pendingCount;
    public static GameObject[] actors;
    public static byte[] dataBytes;
    public static int targetIndex;
    public static int actionPoints;
    public static int cursorTop;
    public static boolean actionPending2;
    public static int chosenSlot;
    private static int[] deckValues;
    public static int[] extraPoints;
    public static int extraCount;
    public static boolean battleWon;
    public static boolean flagA;
    public static boolean dirty;
    public static boolean backgroundDirty;
    public static int actionMode;
    public static int cursorOffset;
    public static int levelC;
    public static int levelD;
    public static Font[] buttons;
    public static byte[] bytesA;

    private static void resetCounters() {
        radiusValue = 12;
        resetFlag = false;
    }

    private static void loadLayout() {
        loadGoldState(MapUnit.goldState);

        currentMapIndex = getSavedLevel();

        loadShortTable(shortTable);
        loadAltSortKeys(altSortKeys);
        loadSlotCounts(slotCounts2);

        if (activeSlot != -1){
            int slot = activeSlot;
            decodeTable(cellTable[slot]);
        }

        readSaveBuffer(flagBytes);
        loadPalettes(categoryTable);
        loadItems(extraTable);
        loadSettings(dataBytes);
        fillSlotFlags(actorStats);
        loadFlags(currentLevel, entryFlags);
        readBlocks(saveFlags);
        popSnapshot(curSlot);
        initEnabledFlags(bytesA);

        // Runs only after flagBytes and bytesA are loaded above. Entries 5, 6 and 10 are tried in
        // that order, and at most one unit is selected.
        if (flagBytes[5] == 2 && bytesA[1] < 2) {
            selectUnit(1);
        } else if (flagBytes[6] == 2 && bytesA[3] < 2) {
            selectUnit(3);
        } else if (flagBytes[10] == 3 && bytesA[2] < 2) {
            selectUnit(2);
        }
    }

    private static void saveSettings() {
        headerA[0] = (byte) (optionEnabled ? 1 : 0);
        // The cast keeps only the low 8 bits, so the difficulty must fit in a byte.
        headerA[1] = (byte) MapUnit.difficulty;
        writeSlot(1);
    }

    private static void reloadData() {
        Sprite.reloadResources();
    }

    private static void selectIcon() {
        // Screen 8 plays no sound. Levels not listed use sound 5, and levels 8 and 22 share sound
        // 3.
        if (screenId != 8) {
            int icon = 5;
            switch (currentLevel) {
                case 7:
                    icon = 1;
                    break;
                case 19:
                    icon = 2;
                    break;
                case 8:
                case 22:
                    icon = 3;
                    break;
                case 4:
                    icon = 4;
                    break;
            }
            playMenuSound(icon);
        }
    }

    private static void tryReload() {
        // Any failure while restoring is ignored, and the game continues with whatever resources
        // are loaded.
        try {
            Sprite.restoreResources();
        } catch (Exception ignored) {
        }
    }

    // 初始化各种Buffer
    private static void allocBuffers() {
        // flagBytes and categoryTable are kept across calls once allocated, and clearBuffers2
        // zeroes them below. extraTable is always replaced.
        if (flagBytes == null) {
            flagBytes = new byte[74];
        }
        if (categoryTable == null) {
            categoryTable = new byte[74][5];
        }
        extraTable = new int[16][3];

        clearBuffers2();

        // Actors are created only once, each starting with flags 3.
        if (actors == null) {
            actors = new GameObject[16];
            for(int i = 0; i < actors.length; i++) {
                actors[i] = new GameObject();
                actors[i].addFlags(3);
            }
        }
    }

    private static void clearBuffers2() {
        for (int i = 0; i < flagBytes.length; i++)
            flagBytes[i] = 0;

        for (int i = 0; i < categoryTable.length; i++) {
            for (int j = 0; j < categoryTable[i].length; j++)
                categoryTable[i][j] = 0;
        }

        pendingCount = 0;

        // dataBytes must already be allocated before this runs.
        for (int i = 0; i < dataBytes.length; i++)
            dataBytes[i] = 0;
    }

    public static int screenToTile(int x, int y) {
        // Converts a screen point to a tile row in 8.8 fixed point, as (dy - dx/2) / 22, since
        // 5632 is 22 << 8. For example, dx = 44 and dy = 44 give (11264 - 5632) / 5632 = 1. The
        // division truncates toward zero, so points above or left of the origin round toward row
        // 0.
        return (((y - originY) << 8) - (((x - originX) << 8) >> 1)) / 5632;
    }

    // 小端序读取32位整数
    public static int readInt(byte[] bs, int pos) {
        // The & 0xFF masks stop negative bytes from sign-extending into the higher bytes. For
        // example, 01 02 00 00 reads as 513. The caller must leave at least four bytes from pos.
        return (bs[pos++] & 0xFF) | ((bs[pos++] & 0xFF) << 8) | ((bs[pos++] & 0xFF) << 16)
                | ((bs[pos++] & 0xFF) << 24);
    }

    private static void advanceFrame(boolean first) {
        if (first)
            counterA2 = (++counterA2) % 8;
        else
            counterB = (++counterB) % 8;
    }

    private static void clearArray(int[] arr) {
        for (int i = 0; i < arr.length; i++)
            arr[i] = 0;
    }

    public static int pickSlot() {
        return sumWeights(shortTable, getPartyCount(2), 4, 12, 4);
    }

    static int[] getBlendBuffer() {
        return blendBuffer;
    }

    public static GameObject acquireCell() {
        int i = 0;
        // Takes the first entry whose kind is -1 among the first 80. The slot then marks itself
        // used by storing its own index as its kind.
        while (i < 80) {
            if (cellObjKinds[i] == -1)
                break;

            i++;
        }
        entities2[i].layer = i;
        cellObjKinds[i] = (byte) i;
        activeEntityCount++;
        return entities2[i];
    }

    public static MapUnit getSelectedItem() {
        return player;
    }

    private static void clearSelectedItem() {
        player = null;
    }

    public static MapUnit getPreviewItem() {
        return lastActor;
    }

    public static MapUnit getHoverItem() {
        return companionActor;
    }

    private static MapUnit buildPreview() {
        int slot = findActiveSlot(activeSlot);
        MapUnit result;
        if (player != null && slot != -1) {
            for (int i = 0; i < 8; i++) {
                scratch2[i] = 0;
            }

            scratch2[1] = 111;

            // The preview is placed 22 px right of and 11 px above the selected unit and reuses
            // its sprite.
            lastActor = (MapUnit) createActor(13, player.posX + 22, player.posY - 11, player.spriteId, 6, 3, true);
            int row = getCellValue(activeSlot, slot, 1);
            lastActor.slotNo = variantTable[row][0];

            result = lastActor;
        } else {
            result = null;
        }

        return result;
    }

    private static int getRowCount() {
        return actorStats.length;
    }

    private static boolean handleBackKey() {
        boolean handled;
        if (Sprite.isKeyPressed(18)) {
            popScreen();
            playMenuSound(27);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    private static boolean drawIfNeeded() {
        boolean draw;
        if (!needsRedraw && !forceDraw) {
            draw = false;
        } else {
            draw = true;
        }
        if (draw) {
            canvas.setClipRegion(0, 0, 240, 320);
            drawFallback(canvas);
        }
        return draw;
    }

    private static void selectCommand() {
        if (chosenSlot >= 0 && actionMode != 0) {
            // Command 1108 is offered only when the chosen slot is not the active one.
            if (findActiveSlot(activeSlot) != chosenSlot)
                setRegs3(15, 1108, -1);
            else
                setRegs3(15, -1, -1);
        } else {
            setRegs3(15, 14, -1);
        }
    }

    private static void updateScrollBounds() {
        // These offsets are taken against the alignment from the previous change, before
        // clearBuffer is updated below.
        offsets[0] = scratchRect[0] - clearBuffer[0];
        offsets[1] = scratchRect[1] - clearBuffer[1];
        offsets[2] = scratchRect[2] - clearBuffer[2];
        offsets[3] = scratchRect[3] - clearBuffer[3];
        Camera.fillViewRect(moveTable[0]);
        // && binds tighter than ||, so the -1 test only guards the first comparison. A change in
        // any other edge still counts as changed even when the current left value is -1.
        if (moveTable[0][0] != -1 && moveTable[1][0] != moveTable[0][0] || moveTable[1][2] != moveTable[0][2] || moveTable[1][1] != moveTable[0][1] || moveTable[1][3] != moveTable[0][3]) {
            // Stores the current rectangle so the next frame compares against it.
            moveTable[1][0] = moveTable[0][0];
            moveTable[1][2] = moveTable[0][2];
            moveTable[1][1] = moveTable[0][1];
            moveTable[1][3] = moveTable[0][3];

            boundsChanged = true;
        } else {
            boundsChanged = false;
        }

        drawLayers(canvas, 0, 0, 3);
        drawLayers(canvas, 0, 4, 4);
        drawLayers(canvas, 0, 8, 9);

        if (boundsChanged) {
            // 对齐到16像素边界
            clearBuffer[0] = scratchRect[0] / 16 << 4;
            clearBuffer[1] = scratchRect[1] / 16 << 4;
            // Left and top round down, while right and bottom round up, so the aligned rectangle
            // covers the original. For example, 37 gives 32 on the left and 48 on the right.
            clearBuffer[2] = (scratchRect[2] + 16 - 1) / 16 << 4;
            clearBuffer[3] = (scratchRect[3] + 16 - 1) / 16 << 4;
            clearLinks();
        }
    }

    private static void resetBytes() {
        activeSlot3 = 0;
        queueTail = 0;
    }

    public static int computeDepth(int x, int y) {
        // This equals 11 * (x + y) + originY, so one step along either grid axis adds 11. For
        // example, x = 2 and y = 1 give 33 + originY.
        return y * 22 + (x - y) * 11 + originY;
    }

    private static void recordEntry(int slot, int first, int second, int third, int fourth) {
        // Only row 0 of the slot is written. The edge count for the slot rises by one on every
        // call.
        setTileValue(slot, 0, 0, 5);
        setTileValue(slot, 0, 1, -1);
        setTileValue(slot, 0, 3, first);
        setTileValue(slot, 0, 6, second);
        setTileValue(slot, 0, 4, third);
        setTileValue(slot, 0, 2, fourth);
        int count = edgeCounts[slot] + 1;
        edgeCounts[slot] = count;
    }

    private static void startAnimation(int kind, int target, int x, int y, int value, int extra) {
        animParams[0] = kind;
        animParams[1] = target;
        animParams[2] = x;
        animParams[3] = y;
        animParams[4] = value;
        animParams[5] = 20;
        // The animation's current position (6, 7) starts at the start point. Its duration (9)
        // matches the 40-tick timer set below.
        animParams[6] = x;
        animParams[7] = y;
        animParams[8] = 1;
        animParams[9] = 40;
        animParams[10] = extra;
        animTime = 40;
        animating2 = true;
    }

    /**
     * 从flagBytes里面筛出所有与value相等的下标并按顺序存入out数组，其余位置填-1
     * @param out
     * @param value
     * @return
     */
    private static int[] collectIndices(int[] out, int value) {
        // out must hold at least 74 entries. Matching indices are packed at the front in ascending
        // order, so n is also the number of matches.
        int n = 0;

        for(int i = 0; i < 74; i++) {
            out[i] = -1;
        }

        for(int i = 0; i < 74; i++) {
            if (flagBytes[i]==value) {
                out[n++] = i;
            }
        }

        return out;
    }

    private static void updateCursor() {
        int none = -1;

        if (battleWon) {
            setRegs3(-1, -1, -1);
        } else {
            // The cell is looked up before the actionPoints check below, so actionPoints must
            // already index the group.
            int group = player.stats[128];
            int cell = cellIndex[group][actionPoints];
            int[] data1 = cellTable3[cell];

            if (actionPoints < 0 || actionMode == 0) {
                setRegs3(15, 14, -1);
            } else if (getSkillPoints() > 0) {
                if (slotCounts2[cell] > 0 && actionMode == 2 && data1[5] != -1) {
                    setRegs3(15, canUpgrade() ? 7315 : none, hasFlag(24) ? 7314 : 7278);
                } else {
                    setRegs3(15, canUpgrade() ? 7315 : none, 7278);
                }

            } else if (slotCounts2[cell] > 0 && actionMode == 2 && data1[5] != -1) {
                setRegs3(15, -1, hasFlag(24) ? 7314 : 7278);
            } else {
                setRegs3(15, -1, 7278);
            }

        }
    }

    private static boolean canUpgrade() {
        int points = player.stats[23] >> 8;
        int group = player.stats[128];
        int cell = cellIndex[group][actionPoints];
        int count = slotCounts2[cell];

        // The level is checked first, so the cost table is only indexed for a level below the
        // maximum. The upper byte of stat 23 is compared with the cost, so 0x0500 counts as 5.
        return count < cellTable3[cell][1] && points >= frameIndexTable[cell][count];
    }

    private static void drawSkillPanel() {
        if (dirty || flagA) {
            if (battleWon) {
                runScript2(29);
                dirty = false;
                return;
            }

            runScript2(24);

            canvas.setClipRegion(8, 0, 224, 322);

            resetTextParams();

            MapUnit battle = battleItem;
            int count = getSkillPoints();
            int group = battle.stats[128];

            if (group != -1) {
                int x = layoutOffsets[52];
                int slotY = getSlotY(13);
                int slot;

                // 技能列表的当前页
                if (cursorTop == -1) {
                    slot = 0;
                } else {
                    slot = cursorTop;
                }

                // At most 12 skills are drawn, starting at the page top. For example, 15 skills
                // with cursorTop 4 give end 11 and limit 15.
                int end = groupCounts[group] - slot;
                int limit = slot + (12 < end ? 12 : end);

                Font skillIcon = getSprite(0, 537);
                int heldW = skillIcon.getModuleWidth(skillIcon.getFrameModule(10, 0));
                int heldH = skillIcon.getModuleHeight(skillIcon.getFrameModule(10, 0));

                Font skillFrame = getSprite(0, 535);
                int sprW = skillFrame.getModuleWidth(17);
                int sprH = skillFrame.getModuleHeight(17);

                Font lockIcon = buttons[3];

                for (; slot < limit; slot++) {
                    if (slot == 4) {
                        x = layoutOffsets[56];
                        slotY = getSlotY(14);
                    }

                    int cell = cellIndex[group][slot];
                    int[] data1 = cellTable3[cell];
                    short level = slotCounts2[cell];
                    int frame = data1[2];

                    // The first skill of a group is never left at level 0. This write to
                    // slotCounts2 persists beyond drawing.
                    if (level == 0 && slot == 0) {
                        slotCounts2[cell] = 1;
                        level = 1;
                    }

                    if (getSkillIndex(player.stats[149]) == cell) {
                        lockIcon.drawFrame(Sprite.screenGraphics, 2, 0, x - sprW / 5, slotY - sprH / 5, 0);
                    }

                    skillIcon.setPalette(0);
                    skillIcon.drawFrame(canvas, frame, 0, x, slotY, 0);

                    if (slot == actionPoints && actionMode == 2) {
                        cursorX = x - sprW / 5;
                        cursorY = slotY - sprH / 5;
                        skillFrame.drawModule(Sprite.screenGraphics, 17, x - sprW / 5, slotY - sprH / 5, 0);
                    }

                    drawStatusBarText(9, 24);
                    drawStatusBarText(2, x + heldW);
                    drawStatusBarText(3, (heldH >> 1) + slotY);
                    drawStatusBarText(7, 1);

                    if (slotCounts2[cell] == 0) {
                        lockIcon.drawModule(Sprite.screenGraphics, 11, x - sprW / 5, slotY - sprH / 5, 0);
                    }

                    // Colour 1 marks a skill that can still be raised with spare points. Colour 10
                    // marks the cursor, and 0 is used otherwise.
                    if (count > 0 && level < data1[1]) {
                        drawStatusBarText(8, 1);
                    } else if (slot == actionPoints) {
                        drawStatusBarText(8, 10);
                    } else {
                        drawStatusBarText(8, 0);
                    }

                    countBuffer[0] = level;

                    showMessageById(22);

                    // 每行两个，第4个起换到第二列
                    if ((slot + 1) % 2 == 0 && slot > 0) {
                        if (slot >= 4) {
                            x = layoutOffsets[56];
                        } else {
                            x = layoutOffsets[52];
                        }
                        slotY = heldH + 8 + slotY;
                    } else {
                        x = heldW + 8 + x;
                    }
                }

                drawStatusBar(layoutOffsets[68], getSlotY(17), 0, 0, 224, 1, 0, 20);
                fonts[colorPalette[7]].setPalette(colorPalette[8]);
                resetTextParams();

                setNumberText(colorPalette[7], count, 0);

                drawText(canvas, colorPalette[7], Sprite.getString(7486), colorPalette[2], colorPalette[3], colorPalette[9],
                        colorPalette[6], 0, -1);

                // While an action is pending, only the popup is animated and the detail text is
                // skipped.
                if (actionPending2) {
                    if (animating[3]) {
                        canvas.setClipRegion(0, 0, 240, 320);
                        popups[3].update();
                        popups[3].draw(canvas);
                        if (popups[3].isIdle()) {
                            animating[3] = false;
                        }
                    }
                } else {
                    if (actionPoints != -1) {
                        int cell = cellIndex[group][actionPoints];
                        int[] data1 = cellTable3[cell];
                        short level = slotCounts2[cell];
                        int maxLevel = data1[1];

                        drawStatusBar(layoutOffsets[72], getSlotY(18), 0, 36, getSlotWidth(18), 1, 0, 4116);

                        drawStatusBarText(8, 0);
                        showMessageById(7258);
                        finishText();

                        if (gameMode == 15) {
                            // Mode 15 moves the text 5 px further down.
                            drawStatusBarText(3, getStat(3) + 13 + 5);
                        } else {
                            drawStatusBarText(3, getStat(3) + 13);
                        }

                        // A locked skill shows message 44 instead of its current effect. At the
                        // maximum level, the next-level line shows the same message.
                        if (level > 0) {
                            applySceneEffects(level, cell);
                        } else {
                            showMessageById(44);
                        }

                        drawStatusBarText(8, 0);

                        drawStatusBar(layoutOffsets[76], getSlotY(19), 0, 36, getSlotWidth(19), 1, 0, 4116);

                        showMessageById(7259);

                        drawStatusBarText(7, 1);

                        drawStatusBarText(8, 6);
                        if (gameMode == 15) {
                            drawStatusBarText(3, getStat(3) + 13 + 5);
                        } else {
                            drawStatusBarText(3, getStat(3) + 13);
                        }

                        if (level < maxLevel) {
                            applySceneEffects(level + 1, cell);
                        } else {
                            showMessageById(44);
                        }

                        int upCell = cellIndex[group][actionPoints];
                        short upLevel = slotCounts2[upCell];

                        if (upLevel < cellTable3[upCell][1]) {
                            int upitemId = frameIndexTable[upCell][upLevel];

                            resetTextParams();
                            drawStatusBarText(2, layoutOffsets[88] + (getSlotSpan(22) >> 1));
                            drawStatusBarText(3, getSlotY(22));
                            drawStatusBarText(6, getSlotSpan(22));

                            drawStatusBarText(9, 1);

                            drawStatusBarText(8, 6);

                            countBuffer[0] = upitemId;
                            showMessageById(7485);
                        }
                    }

                    if (animating[3]) {
                        canvas.setClipRegion(0, 0, 240, 320);
                        popups[3].update();
                        popups[3].draw(canvas);
                        if (popups[3].isIdle()) {
                            animating[3] = false;
                        }
                    }
                }
            }

            // dirty stays set while popup 3 is still animating, so the panel keeps being redrawn
            // until the popup is idle.
            if (!animating[3]) {
                dirty = false;
            }
        }
        if (!battleWon)
        {
            drawBackground();
        }
    }

    private static void clearPending2() {
        actionPoints = -1;
        cursorTop = -1;
        dirty = true;
    }

    private static void setIdleCommand() {
        if (actionMode == 0) {
            setRegs3(15, 14, -1);
        } else {
            setRegs3(15, -1, -1);
        }
    }

    private static void drawMapSprites() {
        int i;
        if (dirty || flagA) {
            runScript2(27);

            int nodeCount = bounds[4];
            canvas.setClipRegion(bounds2[0], bounds2[1], bounds2[2], bounds2[3]);
            int nearest = findBoundsIndex(battleItem.gridX, battleItem.gridY, 8);
            int markerIndex = 0;

            for (int node = 0; node < nodeCount; node++) {
                int spriteId = mapNodes[node][4];

                if (spriteId >= 0) {
                    int pixelX = tileToPixelX(battleItem.gridX, battleItem.gridY);
                    int depth = computeDepth(battleItem.gridX, battleItem.gridY);
                    // Node position minus its anchor, shifted to the centre of the map rectangle
                    // and then by the camera. For example, a node at 100 with anchor 10, a rect
                    // starting at 0 with width 200, and camera 40 gives 150.
                    int screenX = mapNodes[node][0] - mapNodes[node][2] + (bounds2[0] + (bounds2[2] >> 1)) - cameraX2;
                    int screenY = mapNodes[node][1] - mapNodes[node][3] + (bounds2[1] + (bounds2[3] >> 1)) - cameraY2;

                    boolean showAll = (flags & 2048) != 0;
                    // Flag bit 2048 shows every node; otherwise bit 0 of the node's entry flags
                    // must be set.
                    if (showAll || (entryFlags[node] & 1) != 0) {
                        int[] point = toScreenPoint(screenX, screenY, spriteId, pixelX, depth);
                        drawSpriteInRect(539, spriteId, 0, screenX, screenY, -1, -1, false, false, true, true, true);

                        if (nearest == node) {
                            // Each marker gets the next index, so markers drawn in one pass never
                            // share an index.
                            addWiEntry(96, point[0], point[1], markerIndex);
                            markerIndex++;
                        }
                    }

                    if (Actor.findRewardId(node) != -1) {
                        loadGroupArray(spriteId);
                        loadGroupArray(76);
                        int[] reward = toScreenPoint(screenX, screenY, spriteId,
                                Actor.findTriggerValue(Actor.findRewardId(node), 1),
                                Actor.findTriggerValue(Actor.findRewardId(node), 2));
                        addWiEntry(76, reward[0], reward[1], markerIndex);
                        markerIndex++;
                    }

                    int slot = 0;
                    int condition;
                    while (true) {
                        if (slot >= pathSlots.length) {
                            break;
                        }

                        // 连续两个0为结束标记
                        if (pathSlots[slot] == 0 && pathSlots.length > 1
                                && pathSlots[slot + 1] == 0) {
                            break;
                        }

                        if (getTriggerField(pathSlots[slot], 1) != -1 && node == Actor.objectIdOf(shortTable2[pathSlots[slot]])) {
                            condition = getTriggerField(pathSlots[slot], 7);
                            if (condition == -1 || evaluateCondition(condition)) {
                                int[] target = toScreenPoint(screenX, screenY, spriteId,
                                        getTriggerField(pathSlots[slot], 2), getTriggerField(pathSlots[slot], 3));
                                int pathEnd = -1;
                                if (pathBuffer3 != null) {
                                    // Scans the stored path backwards from its second-to-last step
                                    // to find the last step with a negative deck value or an id of
                                    // 65. The negated value becomes pathEnd.
                                    int j = pathBuffer3.length - 2;

                                    // When the final step's value is -7, zero-valued steps are
                                    // passed over. Otherwise, a zero value stops the scan with
                                    // pathEnd 7.
                                    if (deckValues[pathBuffer3[pathBuffer3.length - 1]] == -7) {
                                        while (true) {
                                            if (j < 0) {
                                                break;
                                            }

                                            if (deckValues[pathBuffer3[j]] < 0 || pathBuffer3[j] == 65) {

                                                pathEnd = -deckValues[pathBuffer3[j]];
                                                break;
                                            }
                                            --j;
                                        }
                                    } else {
                                        while (true) {
                                            if (j < 0) {
                                                break;
                                            }

                                            if (deckValues[pathBuffer3[j]] < 0 || pathBuffer3[j] == 65) {

                                                pathEnd = -deckValues[pathBuffer3[j]];
                                                break;
                                            }
                                            if (deckValues[pathBuffer3[j]] == 0) {
                                                pathEnd = 7;
                                                break;
                                            }
                                            --j;
                                        }
                                    }
                                }

                                // Marker 95 is shown when the path ends at the trigger's field 13,
                                // and 94 otherwise.
                                if (pathEnd == getTriggerField(pathSlots[slot], 13)) {
                                    addWiEntry(95, target[0], target[1], markerIndex);
                                } else {
                                    addWiEntry(94, target[0], target[1], markerIndex);
                                }
                                ++markerIndex;
                            }
                        }
                        ++slot;
                    }
                }
            }
            canvas.setClipRegion(0, 0, 240, 320);

            // extraPoints holds triples of sprite, x and y. A trailing partial triple is ignored.
            for (i = 0; i < extraCount / 3; i++) {
                drawSpriteInRect(539, extraPoints[i * 3], 0, extraPoints[i * 3 + 1], extraPoints[i * 3 + 2], -1, -1, false,
                        false, true, true, true);
            }

            runScript2(28);
        }

        // This is cleared even when nothing was drawn, so a flagA-only redraw does not repeat.
        dirty = false;
    }

    private static void clearPath() {
        pathBuffer3 = (short[]) null;
    }

    private static void buildPath() {
        int startX = findGridColumn(currentLevel);
        int startY = findGridRow(currentLevel);
        int target = gridA[targetIndex][6];
        int endX = findGridColumn(target);
        int endY = findGridRow(target);

        battleDeck.findPath(startX, startY, 0, endX, endY);

        // pathLen + 1 is the number of path entries. When it is 0 or less, pathBuffer3 keeps its
        // previous contents.
        if (battleDeck.pathLen + 1 > 0) {
            short[] path = battleDeck.pathData;
            int length = battleDeck.pathLen + 1;
            if (path != null && length > 0) {
                pathBuffer3 = new short[length];
                // The path is copied so that a later findPath cannot change the stored route.
                System.arraycopy(path, 0, pathBuffer3, 0, length);
            }
        }
    }

    private static void clearCommand() {
        setRegs3(-1, -1, -1);
    }

    private static void selectCommandAt() {
        int row = cursorRow;
        int col = cursorCol;
        byte type = cellTypes2[row][col];
        setRegs3(cellInfo[type][4], cellInfo[type][6], -1);
    }

    private static void advanceTick() {
        // levelD cycles through 0..levelC-1, and levelC must not be 0.
        if (++levelD >= levelC) {
            levelD = 0;
        }
        // The 1024-step cycle is scaled down by 256. For example, levelC 8 and levelD 3 give 384
        // >> 8 = 1, so the offset stays within 0..3.
        cursorOffset = 1024 / levelC * levelD;
        cursorOffset >>= 8;
        backgroundDirty = true;
    }

    private static int getCellType() {
        int row = cursorRow;
        int col = cursorCol;
        // The byte is widened to int with its sign kept.
        return cellTypes2[row][col];
    }
}
