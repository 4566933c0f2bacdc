package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import lcdui.port.gfx.GraphicsContext;

import java.io.ByteArrayInputStream;

public final class Engine extends Camera {
    public static int entryCount;
    public static int[] textArgs;
    public static int[] layoutOffsets;
    public static int selectionValue;
    public static MapUnit currentUnit;
    public static Font[] sprites;
    public static GraphicsContext graphics;
    public static Font[][] cachedSprites;
    public static int[][] cachedSpriteX;
    public static int[][] cachedSpriteY;
    public static int[][] cachedSpriteFrames;
    public static int[][] unitItemIds;
    public static int[] unitItemCounts;
    public static MapUnit player;
    public static int[] entryGroups;
    public static int[] pageSizes;
    public static String[] textLines;
    public static int[] textBoxParams;
    public static int languageIndex;
    public static boolean optionEnabled;
    public static int stateCounter;
    public static int[] spriteHeader;
    public static Animation[] animations = new Animation[4];
    public static boolean[] animationActive = {false, false, false, false};
    public static boolean scrolling;
    public static int[] scrollParams;
    public static int scrollDelay;
    public static boolean scrollPaused;
    private static int[][] cacheFlags;
    public static int listCursor;
    public static int listScroll;
    public static int listMode;
    public static int pageIndex;
    public static int selectedSlot;
    public static int pairedSlot;
    public static MapUnit targetUnit;
    public static int slotHighlight;
    public static int highlightX;
    public static int highlightY;
    public static int selectedItem;
    public static int menuCursor;
    public static int menuScroll;
    public static boolean confirmMode;
    public static int savedCursor;
    public static int tableColumn;
    private static short[][] currentTable;
    public static int highlightedRow;
    public static int firstVisibleRow;
    public static boolean needsRedraw;
    public static int softkeyMode;
    public static boolean extraOptionEnabled;
    public static int[][] spriteSlots;

    private static void resetList() {
        listCursor = -1;
        listScroll = -1;
        needsRedraw = true;
        listMode = 0;
    }

    private static void advanceList() {
        if (listMode == 0) {
            // In mode 0 the key flips between the two pages instead of moving the cursor.
            if (++pageIndex >= 2) {
                pageIndex = 0;
            }
            needsRedraw = true;
            playSound(30);
        } else if (listCursor < entryCount - 1) {
            listCursor++;
            if (listCursor > 0) {
                int previousGroup = entryGroups[listCursor - 1];
                int currentGroup = entryGroups[listCursor];
                // The visible window is 4 rows. An offset of 5 sets listScroll to 2, so the cursor
                // lands on the last visible row.
                int offset = getVisibleOffset();
                if (previousGroup != currentGroup) {
                    // Crossing into another group wraps back to the start of the page.
                    listCursor -= pageSizes[pageIndex];
                    listScroll = 0;
                } else if (offset == 0 && listCursor != 0) {
                    listScroll = 0;
                } else if (offset >= 4) {
                    listScroll = offset - 4 + 1;
                }
            }
            // The sound is skipped only when a single-entry page is moved in mode 1.
            if (pageSizes[pageIndex] > 1 || listMode != 1) {
                playSound(30);
            }
            scrolling = false;
            needsRedraw = true;
        } else {
            // At the last entry the cursor wraps to the page's first entry. For example, with a
            // page size of 5 and the cursor at 4, it moves to 0.
            listCursor = listCursor - pageSizes[pageIndex] + 1;
            if (pageSizes[pageIndex] > 1 || listMode != 1) {
                playSound(30);
            }
            listScroll = 0;
            scrolling = false;
            needsRedraw = true;
        }
    }

    private static void drawStatsPage() {
        setTextBox(25, 94, 0, 14, 240, 1, 0, 20);
        drawStatRow(7280, 22, 40);
        drawStatRow(7281, 29, 39);
        drawBar(7282, 25, 20, 29, 210, 24, MapUnit.getRatio(player, targetUnit, 0), true);
        MapUnit unit = player;
        int stat59 = unit.stats[59];
        int stat64 = unit.stats[64];
        int stat58 = unit.stats[58];
        int stat63 = unit.stats[63];
        setTextBox(25, 136, 0, 15, 240, 1, 0, 4116);
        setTextAttribute(8, 0);
        drawText(7189);
        nextLine();
        if (MapUnit.isModeActive(1)) {
            drawText(7190);
        }
        setTextAttribute(8, 0);
        resetTextCursor();
        setTextAttribute(2, 110);
        applyTextAttributes();
        int baseMin = unit.stats[55];
        int baseMax = unit.stats[56];
        int unitClass = unit.stats[128];
        int damageMax;
        int damageMin;
        // Classes 6, 4 and 8 use stats 69/70 while in special stance. Every other case uses 67/68.
        if (unitClass != 6 && unitClass != 4 && unitClass != 8 || !unit.isSpecialStance()) {
            damageMin = unit.stats[67] + baseMin;
            damageMax = unit.stats[68] + baseMax;
        } else {
            damageMin = unit.stats[69] + baseMin;
            damageMax = unit.stats[70] + baseMax;
        }
        // Values are 8.8 fixed point; never show less than 1.
        int shownMin = damageMin >> 8 <= 0 ? 1 : damageMin >> 8;
        int shownMax = damageMax >> 8 <= 0 ? 1 : damageMax >> 8;
        textArgs[0] = shownMin;
        textArgs[1] = shownMax;
        drawText(7196);
        nextLine();
        if (MapUnit.isModeActive(1)) {
            int extraMin = unit.stats[60] >> 8;
            textArgs[0] = extraMin;
            int extraMax = unit.stats[61] >> 8;
            textArgs[1] = extraMax;
            drawText(7196);
        }
    }

    private static void drawExperiencePage() {
        MapUnit unit = player;
        setTextBox(25, 181, 0, 14, 240, 1, 0, 20);
        drawStatRow(7284, 22, 42);
        drawStatRow(7285, 22, 65);
        // The product is shifted by 16 in total. For example, stats[65] = 8192 gives 8192 * 25 =
        // 204800, and 204800 >> 16 = 3.
        drawBar(7286, 25, 20, 22, 210, 24, unit.stats[65] * 25 >> 8 >> 8, true);
        drawStatRow(7187, 29, 37);
        drawStatRow(7188, 29, 38);
    }

    private static void drawSlotsPage() {
        MapUnit unit = player;
        setTextBox(layoutOffsets[32], getRegionY(8), 0, 18, 240, 1, 0, 4116);
        Font slotFrame = getSprite(0, 560);
        Font pointsIcon = getSprite(0, 566);
        for (int slot = 0; slot < 4; slot++) {
            int rowY = getTextCursor(3);
            int frame;
            if (slot != selectedSlot && slot != pairedSlot) {
                setTextAttribute(7, 1);
                setTextAttribute(8, 0);
                frame = 36;
            } else {
                setTextAttribute(7, 1);
                setTextAttribute(8, 10);
                // The cursor is recorded at the selected or paired row before the label moves it.
                highlightX = getTextCursor(2);
                highlightY = getTextCursor(3);
                frame = 35;
            }
            int rowX = layoutOffsets[32];
            Font plusIcon = getSprite(0, 549);
            if (unit.getUnspentPoints() > 0) {
                plusIcon.paintFrame(graphics, 23, rowX + 95, rowY + 14, 0);
            }
            slotFrame.paintFrame(graphics, frame, rowX, rowY, 0);
            drawText(slot + 7179);
            nextLine();
            nextLine();
        }
        // The second pass restarts at the top and also advances two lines per slot, so each value
        // lines up with its label from the first pass.
        resetTextCursor();
        setTextAttribute(2, layoutOffsets[36]);
        applyTextAttributes();
        for (int slot = 0; slot < 4; slot++) {
            if (slot != selectedSlot && slot != pairedSlot) {
                setTextAttribute(7, 1);
                setTextAttribute(8, 0);
            } else {
                setTextAttribute(7, 1);
                setTextAttribute(8, 10);
            }
            int statIndex = slot + 122;
            // stats[122..125] are 8.8 fixed point and are shown as whole numbers.
            int value = unit.stats[statIndex] >> 8;
            textArgs[0] = value;
            drawText(22);
            nextLine();
            nextLine();
        }
        // The animation draws over the whole screen and stops being drawn once it reports
        // finished.
        if (animationActive[3]) {
            graphics.setClip(0, 0, 240, 320);
            animations[3].update();
            animations[3].paint(graphics);
            if (animations[3].isFinished()) {
                animationActive[3] = false;
            }
        }
        int points = unit.getUnspentPoints();
        if (points > 0) {
            pointsIcon.paintFrame(graphics, 10, layoutOffsets[12], getRegionY(3), 0);
            setTextBox(layoutOffsets[40] + (getRegionWidth(10) >> 1), getRegionY(10) + (getRegionHeight(10) >> 1), 0, 0, 240, 1, 0, 4116);
            applyTextAttributes();
            prepareNumber(textBoxParams[7], points, 0);
            sprites[textBoxParams[7]].setPalette(0);
            drawString(graphics, textBoxParams[7], Camera.getText(7183), textBoxParams[2], textBoxParams[3], 3, getRegionWidth(10), 0, -1);
        }
    }

    private static void resetSlots() {
        slotHighlight = -1;
        selectedSlot = -1;
        pairedSlot = -1;
        needsRedraw = true;
    }

    private static void nextSlot() {
        // The slot cycles 0 to 3. From -1 it goes to 0, and a value of 4 or more restarts at 0 and
        // clears the pairing.
        if (selectedSlot < 4) {
            if (++selectedSlot == 4) {
                selectedSlot = 0;
            }
        } else {
            selectedSlot = 0;
            pairedSlot = -1;
        }
        needsRedraw = true;
    }

    private static void applyTableSelection() {
        applySelection(selectedItem, currentTable, tableColumn);
    }

    private static void updateSoftkeys() {
        int rightKey = 7311;
        int middleKey = 7277;
        int leftKey;
        if (softkeyMode == 0) {
            leftKey = 14;
            middleKey = -1;
            setSoftkeys(15, leftKey, middleKey);
        } else if (selectedItem < 0) {
            leftKey = -1;
            middleKey = -1;
            setSoftkeys(15, leftKey, middleKey);
        } else if (getMenuType() == 7) {
            // Item 8 never gets a middle key. Other items get 7311 only when the extra option is
            // on and feature 24 is unlocked.
            if (selectedItem != 8) {
                if (extraOptionEnabled && isFeatureUnlocked(24)) {
                    middleKey = 7311;
                }
            } else {
                middleKey = -1;
            }
            setSoftkeys(15, 7202, middleKey);
        } else if (getMenuType() == 0) {
            if (selectedItem != 8) {
                if (extraOptionEnabled && isFeatureUnlocked(24)) {
                    middleKey = 7311;
                }
            } else {
                middleKey = -1;
            }
            setSoftkeys(15, 14, middleKey);
        } else {
            if (getMenuType() == 5) {
                leftKey = 1100;
                middleKey = -1;
            } else {
                leftKey = getSelectionValue() > 0 && !confirmMode ? 7265 : -1;
                if (selectedItem != 8) {
                    if (extraOptionEnabled && isFeatureUnlocked(24)) {
                        middleKey = 7311;
                    }
                } else {
                    middleKey = -1;
                }
            }
            setSoftkeys(15, leftKey, middleKey);
        }
        // In confirm mode the right key shows 7310 unless the extra option is on and feature 24 is
        // unlocked.
        if (confirmMode) {
            if (extraOptionEnabled) {
                if (!isFeatureUnlocked(24)) {
                    rightKey = 7310;
                }
            } else {
                rightKey = 7310;
            }
            setSoftkeys(-1, -1, rightKey);
        }
    }

    private static void resetMenuCursor() {
        menuCursor = savedCursor < 0 ? 0 : savedCursor;
        menuScroll = 0;
        needsRedraw = true;
    }

    private static int getSelectionValue() {
        // -2 maps to -1, -1 maps to 10, and any other item returns selectionValue.
        return selectedItem != -2 ? selectedItem == -1 ? 10 : selectionValue : -1;
    }

    private static void findHighlightedRow() {
        int visibleRows = 12;
        int row = 0;
        firstVisibleRow = 0;
        int unitClass = currentUnit.stats[128];
        if (firstVisibleRow != -1) {
            row = firstVisibleRow;
        }
        int remaining = unitItemCounts[unitClass] - row;
        // At most 12 rows are scanned. For example, 20 items from row 0 give end = 12, and 5 items
        // give end = 5.
        int end = (12 >= remaining ? remaining : visibleRows) + row;
        for (; row < end; row++) {
            int itemId = unitItemIds[unitClass][row];
            // Only the first match is kept, and only if highlightedRow is -1 on entry.
            if (resolveItemId(currentUnit.stats[149]) == itemId && highlightedRow == -1) {
                highlightedRow = row;
            }
        }
    }

    private static void toggleOption() {
        optionEnabled = !optionEnabled;
    }

    private static void resetScroller() {
        // All 11 scroller parameters are cleared, including the text id at index 0.
        for (int index = 0; index < 11; index++) {
            scrollParams[index] = 0;
        }
        scrolling = false;
        scrollDelay = 0;
        scrollPaused = false;
    }

    // Scrolls a text line that is wider than its box, pausing at the end before restarting.
    private static void updateScroller() {
        if (scrolling) {
            // A nonzero delay holds the text still before it moves. After an end pause,
            // scrollDelay stays at scrollParams[9], so it also counts down again before the next
            // pass.
            if (scrollDelay > 0 && !scrollPaused) {
                scrollDelay--;
            } else {
                String text = Camera.getText(scrollParams[0]);
                // Once the text's right edge passes scrollParams[2] + scrollParams[4], the
                // scroller waits scrollParams[9] frames, then jumps back to scrollParams[2].
                if (getStringWidth(scrollParams[1], text) + scrollParams[6] < scrollParams[2] + scrollParams[4]) {
                    scrollPaused = true;
                    if (scrollDelay < scrollParams[9]) {
                        scrollDelay++;
                    } else {
                        scrollParams[6] = scrollParams[2];
                        scrollPaused = false;
                    }
                } else {
                    scrollParams[6] -= scrollParams[8];
                }
            }
        }
    }

    private static void finishUpdate() {
        endFrame();
    }

    private static void clearFooter() {
        Camera.setClip(0, 0, 240, 320);
        Camera.screenGraphics.setColor(0);
        // Blanks the bottom 17 pixel rows, 303 to 319, of the 240x320 screen.
        Camera.fillRect(0, 303, 240, 17);
    }

    private static void loadSprites() {
        try {
            sprites = new Font[2];
            // Indices 15 and 16 are the values detectLanguage assigns for TH and VI, so that
            // method must run first for their packs to be chosen.
            if (languageIndex == 16) {
                Camera.openPack("/17");
            } else if (languageIndex == 15) {
                Camera.openPack("/16");
            } else {
                Camera.openPack("/3");
            }
            byte[] header = Camera.readPackEntry(2);
            // Header layout: an int count at offset 0, then count records of 5 shorts from offset
            // 4. For example, count 2 gives 10 shorts in bytes 4 to 23.
            int count = readInt(header, 0);
            int size = count * 5;
            spriteHeader = new int[size];
            // Entry 3 is read from the stream position after skipping, and packBytesRead is zeroed
            // so that only this read is added to totalBytesRead.
            Camera.skipPackEntries(3);
            Camera.packBytesRead = 0;
            Object data;
            if (PackSettings.inMemoryPacks && Camera.entryCached) {
                byte[] entry = Camera.readPackEntry(3);
                data = Camera.readArray(new ByteArrayInputStream(entry));
            } else {
                data = Camera.readArray(Camera.packStream);
                Camera.totalBytesRead += Camera.packBytesRead;
            }
            short[] modules = (short[]) data;
            int offset = 4;
            for (int index = 0; index < size; index++) {
                spriteHeader[index] = readShort(header, offset);
                offset += 2;
            }
            // Each sprite record holds 5 values: slot at +1, resource id at +2.
            for (int index = 0; index < count; index++) {
                int slot = spriteHeader[index * 5 + 1];
                // sprites has room for 2, so every record's slot must be 0 or 1.
                sprites[slot] = loadSprite(spriteHeader[index * 5 + 2], true, true);
                sprites[slot].loadModules(modules);
            }
            Camera.closePack();
            for (int index = 0; index < count; index++) {
                int slot = spriteHeader[index * 5 + 1];
                spriteSlots[slot] = new int[6];
                textLines = new String[4];
            }
        } catch (Exception ignored) {}
    }

    private static void initSpriteCache() {
        // Allocated once. Each group's arrays take their length from cacheFlags[group][1].
        if (cachedSprites == null) {
            cachedSprites = new Font[3][];
            cachedSpriteX = new int[3][];
            cachedSpriteY = new int[3][];
            cachedSpriteFrames = new int[3][];
            for (int group = 0; group < 3; group++) {
                int length = cacheFlags[group][1];
                cachedSprites[group] = new Font[length];
                cachedSpriteX[group] = new int[length];
                cachedSpriteY[group] = new int[length];
                cachedSpriteFrames[group] = new int[length];
                initSpriteCacheRow(group);
            }
        }
    }

    private static void releaseSpriteCaches() {
        for (int group = 0; group < 3; group++) {
            releaseSpriteCache(group);
        }
    }

    private static void detectLanguage() {
        // Text banks are loaded with the language index held before detection, because the code
        // string at text 197 comes from those banks.
        for (int bank = 0; bank < 9; bank++) {
            loadTextBank(bank, languageIndex);
        }
        String code = Camera.getText(197);
        // The loaded code is tested as a suffix of each literal, and the first match in this order
        // wins. A code matching none of them leaves languageIndex at its previous value.
        if ("UK".endsWith(code)) {
            languageIndex = 0;
        } else if ("DE".endsWith(code)) {
            languageIndex = 1;
        } else if ("FR".endsWith(code)) {
            languageIndex = 2;
        } else if ("IT".endsWith(code)) {
            languageIndex = 3;
        } else if ("ES".endsWith(code)) {
            languageIndex = 4;
        } else if ("BR".endsWith(code)) {
            languageIndex = 5;
        } else if ("PT".endsWith(code)) {
            languageIndex = 6;
        } else if ("RU".endsWith(code)) {
            languageIndex = 10;
        } else if ("TR".endsWith(code)) {
            languageIndex = 11;
        } else if ("PL".endsWith(code)) {
            languageIndex = 12;
        } else if ("TH".endsWith(code)) {
            languageIndex = 15;
        } else if ("VI".endsWith(code)) {
            languageIndex = 16;
        }
    }
}
