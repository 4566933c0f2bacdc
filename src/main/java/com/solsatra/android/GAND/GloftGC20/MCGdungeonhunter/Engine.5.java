package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class Engine extends Camera {

    public static final int STATE_BONUS = 8192;

    public static int[] blendBuffer;
    public static int[] spriteIds;
    public static BitmapWrapper blendImage;
    public static CanvasPainter blendSource;
    public static Font[] sprites2;
    public static byte[] objectFlags;
    public static int[][] enemyTable;
    public static int[][] bonusTable;
    public static byte activeSlot3;
    public static byte queueTail;
    public static GameObject commandSlotA;
    public static CanvasPainter canvas;
    public static byte[] headerA;
    public static byte[] saveBuffer;
    public static short[][] spawnTable;
    public static int playerLevel;
    public static short[][] unitTable;
    public static int blendWidth;
    public static int blendHeight;
    public static int blendPixelCount;
    public static int scratchValue;
    public static int currentState2;
    public static int cursorY4;
    public static boolean fullRedraw;
    private static int[] pendingSlots;
    private static int[] pendingValues;
    public static boolean animating2;
    public static int rowIndex;
    public static int[] boundsBuffer;
    public static int pendingCount;
    public static int selectedIndex;
    public static int firstVisibleIndex;
    public static int scrollOffset;
    public static boolean isDrawingQueue;
    public static int listStyle;
    public static boolean dragging;
    public static boolean halfWidth;
    public static int dragAccum;
    public static int fadeState;

    static void applyFlags(Actor slot, int id, int flags) {
        int idx = -1;
        if (slot != null) {
            idx = slot.templateIndex;
        } else {
            // With no slot, the unit and the template index are both looked up by id, and either
            // may be missing.
            slot = findUnit(id, true, false);
            idx = findIdIndex(id);
        }
        if (slot != null) {
            slot.flags |= flags;
        }
        if (idx >= 0) {
            // Only the low 8 bits of flags are kept in objectFlags.
            objectFlags[idx] = (byte) (flags & 255 | objectFlags[idx]);
        }
    }

    private static void setSpriteFrame(GameObject obj, int spriteId) {
        if (spriteId != -1) {
            obj.setTextFont(getSprite(0, spriteId));
        } else {
            obj.setTextFont((Font) null);
        }
    }

    /** Looks up a state value from the role table and applies it to the object. */
    private static void applyTableState(GameObject obj, int pose, int slot) {
        int stateValue = -1;
        if (slot == -1) {
            obj.init();
        } else {
            int role = readTableEntry(currentState2, cursorY4, 4);
            // Only poses 4, 6 and 17 look up a state. Every other pose just resets the object.
            if (pose == 4 || pose == 6 || pose == 17) {
                int roleIdx = enemyTable[role][pose];
                if (roleIdx >= 0) {
                    stateValue = bonusTable[roleIdx][slot];
                }
            }
            obj.init();
            if (stateValue != -1) {
                // Slot 2 of commandSlotA switches with true and is not marked STATE_BONUS.
                if (obj == commandSlotA && slot == 2) {
                    obj.switchState(stateValue, true);
                } else {
                    obj.switchState(stateValue, false);
                    obj.addFlags(STATE_BONUS);
                }
            }
        }
    }


    public static void pruneSlots(MapUnit unit, short[] slots) {
        boolean batonReacquired = false;
        // slots must have at least 10 entries. finishAction runs once after the loop and only if a
        // slot was released.
        for (int i = 0; i < 10; i++) {
            if (slots[i] != -1) {
                short hitIndex = unitTable[slots[i]][0];
                if (hitIndex == -1 || !Engine.meetsRequirements(unit, hitIndex)) {
                    Engine.releaseSlot(i);
                    batonReacquired = true;
                }
            }
        }

        if (batonReacquired) {
            unit.finishAction();
        }

    }

    private static void rebuildPending(Font font) {
        int nibble = 0;
        int count = countEntries(font);
        // Unused MIN_VALUE entries are skipped, so live entries are packed, for example [MIN, 5,
        // MIN, 7] puts 5 at index 0 and 7 at index 1.
        for (int i = 0; i < 4; ++i) {
            if (pendingValues[i] != Integer.MIN_VALUE) {
                int value = pendingValues[i];
                setPendingCount(count, value, nibble);
                nibble++;
            }
        }

        int slotIndex = 0;
        for (int j = 0; j < 4; ++j) {
            if (pendingSlots[j] != -1) {
                int slot = pendingSlots[j];
                loadText(slot, slotIndex);
                slotIndex++;
            }
        }
    }

    static void measureBounds(Font font, int idAny) {
        int i = 0;
        int right = 0;
        int bottom = 0;
        int height = 0;
        // -1 measures every glyph, and otherwise only the lines of idAny. Left and top start at 0,
        // so the box always includes the origin. The result is x, y, width, height, for example
        // left -3 and right 10 give width 13.
        int name = idAny == -1 ? font.glyphCount() : font.countFor(idAny);

        for (int n = 0; n < name; ++n) {
            if (idAny == -1) {
                font.measureInto(boundsBuffer, n, 0);
            } else {
                font.measureLine(boundsBuffer, idAny, n, (int) 0);
            }

            if (right < boundsBuffer[2]) {
                right = boundsBuffer[2];
            }

            if (bottom < boundsBuffer[3]) {
                bottom = boundsBuffer[3];
            }

            if (i > boundsBuffer[0]) {
                i = boundsBuffer[0];
            }

            if (height > boundsBuffer[1]) {
                height = boundsBuffer[1];
            }
        }

        boundsBuffer[0] = i;
        boundsBuffer[1] = height;
        boundsBuffer[2] = right - i;
        boundsBuffer[3] = bottom - height;
    }

    private static void buildFrames(Font font, int idAny, int i) {
        int numGlyphs = font.countFor(i);

        for (int frameIdx = 0; frameIdx < numGlyphs; ++frameIdx) {
            int first2 = font.getValue(i, frameIdx);
            int second = font.glyphCount();
            int last;
            // An out-of-range frame value extends the range to the last glyph.
            if (first2 != -1 && first2 < second) {
                last = first2;
            } else {
                last = second - 1;
            }

            if (DeviceConfig.useCompass && (font.styleFlags & 1) != 0) {
                if (font.alphaCache == null) {
                    font.alphaCache = new int[font.slotCount][][];
                }

                if (font.alphaCache[idAny] == null) {
                    font.alphaCache[idAny] = new int[second][];
                }

                while (first2 <= last) {
                    font.alphaCache[idAny][first2] = font.buildPixels(first2, idAny, (int) 0);
                    ++first2;
                }

                // The alpha path fills only alphaCache and skips the bitmap cache for this frame.
                continue;
            }

            if (font.imageCache == null) {
                font.imageCache = new BitmapWrapper[font.slotCount][][];
            }

            // Bitmap row 0 is used unless microphone mode is on, in which case it is lastIndex +
            // 1.
            int slot = (DeviceConfig.useMicrophone ? font.lastIndex : -1) + 1;
            if (font.imageCache[idAny] == null) {
                int second3 = 0;
                if (DeviceConfig.useMicrophone && font.cacheSlots != null) {
                    // The row count is the highest non-null cacheSlots index plus 2, for example
                    // index 2 gives 4 rows. With no non-null slot, or without microphone mode, it
                    // is 1.
                    for (second3 = DeviceConfig.vertexBatchSize - 1; second3 >= 0; --second3) {
                        if (font.cacheSlots[second3] != null) {
                            break;
                        }
                    }

                    ++second3;
                }

                ++second3;
                font.imageCache[idAny] = new BitmapWrapper[second3][];
            }

            if (font.imageCache[idAny][slot] == null) {
                font.imageCache[idAny][slot] = new BitmapWrapper[second];
            }

            while (first2 <= last) {
                BitmapWrapper img = null;
                BitmapWrapper[] imgTable = font.imageCache[idAny][slot];
                int scaleX = font.widthOf(first2);
                int scaleY = font.heightOf(first2);
                if (DeviceConfig.useSafeArea && Camera.hasFlag(13)) {
                    int nibble2 = Camera.getScaleX();
                    int max = Camera.getScaleY();
                    // Scales are percentages, for example width 40 at 150 gives 60. A zero size
                    // stores null for that glyph.
                    scaleX = scaleX * nibble2 / 100;
                    scaleY = scaleY * max / 100;
                }

                if (scaleX != 0 && scaleY != 0) {
                    int[] frame = font.buildPixels(first2, idAny, (int) 0);
                    if (frame != null) {
                        img = BitmapWrapper.createFromPixels(frame, scaleX, scaleY, Font.defaultFlags);
                    }
                }

                imgTable[first2] = img;
                ++first2;
            }
        }
    }

    /** Draws a frame into the off-screen buffer and reads its pixels back. */
    static void renderBlended(Font f, int id, int dim, int transform) {
        // The key colour 0xFF00FF marks untouched pixels so copyWithAlpha can leave them
        // transparent.
        for (int i = 0; i < blendPixelCount; i++) {
            blendBuffer[i] = 0xFF00FF;
        }
        fullRedraw = true;
        blendSource.setColor(0xFF00FF);
        blendSource.setClipRegion(0, 0, blendWidth, blendHeight);
        blendSource.fillRect(0, 0, blendWidth, blendHeight);
        drawFontRegion(f, id, dim, transform);
        int x = boundsBuffer[0];
        int y = boundsBuffer[1];
        // A horizontal flip mirrors the box, for example x = -5 and width 20 gives -15.
        if ((transform & 1) != 0) {
            x = -(x + boundsBuffer[2]);
        }
        spriteIds[0] = x;
        spriteIds[1] = y;
        spriteIds[2] = boundsBuffer[2];
        spriteIds[3] = boundsBuffer[3];
        // Drawing at minus the box origin puts its top-left at 0,0, which is where readPixels
        // starts.
        f.drawTo(blendSource, id, dim, -spriteIds[0], -spriteIds[1], transform);
        blendImage.readPixels(blendBuffer, 0, blendWidth, 0, 0, spriteIds[2], spriteIds[3]);
        fullRedraw = true;
    }

    private static void drawStatLine(String text, short[] layout, int offsetX, int offsetY, int variant) {
        int dim = layout[12];
        int what = layout[13];
        int dropLow = layout[14];
        // Offsets the text according to playerLevel and the layout's shift values.
        if (fadeState == 0 || fadeState == 2 || playerLevel == 0) {
            // The shift fades with playerLevel: v20Scaled is (400 - playerLevel - dim) / 20. At 20
            // or more the full layout shift applies (for example 20 gives dirY 210 and dirX 20, so
            // 190/210 of it). At 0 only the -5% reward shift is left. Below -5 both are 0.
            int v20 = 400 - playerLevel - dim;
            // The reward shift is -5% of the layout value, for example what = 100 gives -5.
            int rewardLow = -(what * 5) / 100;
            int rewardHigh = -(dropLow * 5) / 100;
            int v20Scaled = v20 * 50 / 1000;
            int dirX = 0;
            int dirY = 0;
            if (v20Scaled >= 0) {
                for (int i = 1; i <= 20; ++i) {
                    dirY += i;
                    if (i >= v20Scaled) {
                        dirX += i;
                    }
                }

                // offsetX is replaced here while offsetY is added to, so a caller's X offset is
                // lost whenever this block runs.
                offsetX = (dirY - dirX) * what / dirY + rewardLow;
                offsetY += (dirY - dirX) * dropLow / dirY + rewardHigh;
            } else {
                for (int i = 1; i <= 5; ++i) {
                    dirY += i;
                    if (i >= -v20Scaled) {
                        dirX += i;
                    }
                }

                offsetX = rewardLow * dirX / dirY;
                offsetY += dirX * rewardHigh / dirY;
            }
        }

        int nibble = layout[9];
        int width = layout[2] + offsetX;
        int height = layout[3] + offsetY;
        int grade = layout[5];
        int mList = layout[6];
        int mLine = layout[10];
        int what2 = layout[7];
        if (variant < 0) {
            variant = layout[8];
        }

        int mPage = 0;
        switch (mLine) {
            // These are vertical anchor bits for the top, middle or bottom edge, and the Y
            // position moves by half or all of the box height to match. An unknown value zeroes
            // the Y position.
            case 0:
                mPage = 16;
                break;
            case 1:
                mPage = 2;
                height += mList >> 1;
                break;
            case 2:
                mPage = 32;
                height += mList;
                break;
            default:
                height = 0;
                break;
        }

        // These are horizontal anchor bits for left, centre and right, and the X position moves by
        // half or all of the box width to match. An unknown value zeroes the X position.
        switch (nibble) {
            case 0:
                mPage |= 4;
                break;
            case 1:
                mPage |= 1;
                width += grade >> 1;
                break;
            case 2:
                mPage |= 8;
                width += grade;
                break;
            default:
                width = 0;
                break;
        }
        int v34 = sprites2[what2].ascent;
        if (variant >= 0) {
            sprites2[what2].setVariant(variant);
        }
        // A null text fills a red box of the layout size instead of drawing.
        if (text == null) {
            Camera.outCanvas.setColor(0xFF0000);
            Camera.fillRegion(width, height, grade, mList);
        } else {
            text.length();
            String s = expandTokens(what2, text, (int) 0);
            short[] lines = sprites2[what2].wrapText(s, grade);
            sprites2[what2].drawWrapped(Camera.outCanvas, s, lines, width, height, 0, -1, mPage);
        }

        sprites2[what2].setVariant(v34);
    }

    private static void writeIndexed(int[] values, int row, int col, int value) {
        // Rows are 5 ints wide.
        int offset = row * 5 + col;
        values[offset] = value;
    }

    /** Copies a w x h block, adding the alpha to every pixel except the 0xFF00FF key colour. */
    static void copyWithAlpha(int[] out, int[] argb, int w, int h, int alpha) {
        int width = blendWidth * 0 + w;
        int height = width + (h - 1) * blendWidth;
        int x = (alpha & 255) << 24;
        int y = blendWidth * 0;
        int s = y + w;
        int i = y;

        while (i < height) {
            int px = argb[i] & 16777215;
            if (px != 0xFF00FF) {
                px |= x;
            }
            out[i] = px;
            ++i;
            if (i == s) {
                y += blendWidth;
                s += blendWidth;
                i = y;
            }
        }
    }

    static void resetSlots(short[] data) {
        // The first 9 entries become -1, except entries 5 and 6, which are set to 0.
        for (int i = 0; i < 9; ++i) {
            data[i] = -1;
        }

        data[5] = 0;
        data[6] = 0;
    }

    public static void loadHeaderTable(byte[][] out) {
        // Reads 28 bytes, offsets 3 to 30, into 4 rows of 7. The rows must already be allocated.
        int pos = 3;
        if (out != null) {
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 7; ++j) {
                    out[i][j] = headerA[pos];
                    ++pos;
                }
            }
        }
    }

    private static void saveIntGrid(int[][] grid) {
        if (grid != null) {
            int pos = 535;
            // The 4-byte count goes at 535 and the rows at 539, 12 bytes each, so a count of 2
            // ends at 563. A null grid writes nothing, not even the count.
            writeInt(saveBuffer, pos, pendingCount);
            int pnFolderPathPrefix = 539;

            for (int i = 0; i < pendingCount; ++i) {

                for (int j = 0; j < 3; ++j) {
                    writeInt(saveBuffer, pnFolderPathPrefix, grid[i][j]);
                    pnFolderPathPrefix += 4;
                }
            }
        }
    }

    private static void advanceQueue(int[][] table, int a, int b) {
        int role = queueTail;
        int thisRow = isMoving(role);
        if (thisRow != activeSlot3) {
            int row = countMatches(table, role, 0);
            if (row == Integer.MIN_VALUE) {
                row = countMatches(table, role, Integer.MIN_VALUE);
            }
            if (row != Integer.MIN_VALUE) {
                int idx = 2;
                int pos = indexOfSlot(table, role, row);
                // Rows hold 3 entries per column, so a match at index 2 has no next entry to
                // advance to.
                if (pos == idx) {
                    pos = Integer.MIN_VALUE;
                }

                if (pos != Integer.MIN_VALUE) {
                    // The old entry 0 is cleared before b is written one place further on.
                    setEntry3(table, role, row, 0, 0);
                    ++pos;
                    setEntry3(table, role, row, pos, b);
                }
            }
        }
    }

    private static void setEntry3(int[][] table, int row, int col, int idx, int value) {
        int offset = col * 3 + idx;
        table[row][offset] = value;
    }

    private static void setRowValues(int[][] table, int v0, int index, int v1, int v2, int v3, int v4) {
        int row = index;
        setTableValue(table, v0, row, 0, v1);
        setTableValue(table, v0, row, 1, 1);
        setTableValue(table, v0, row, 2, v3);
        setTableValue(table, v0, row, 3, -1);
        setTableValue(table, v0, row, 4, v4);
    }

    private static void drawItemList(int[][] itemIds, int[] flags, int[][] colors, int firstItem, int x, int y,
                                     int maxRowWidth, int maxHeight, boolean clear) {
        if (itemIds == null) {
            return;
        }
        int bottom = y + maxHeight;
        int totalRows = countValidRows(itemIds);
        // A start past the end falls back to scrollOffset.
        if (firstItem > totalRows) {
            firstItem = scrollOffset;
        }

        if (clear) {
            canvas.setClipRegion(0, 0, 240, 320);
        }

        for (int row = firstItem; row < totalRows && y < bottom; row++) {
            int colCount = countRows(itemIds, row);
            // A missing flags array uses 32. That value has neither bit 1 nor bit 0x10 set, so the
            // row is laid out left to right from x.
            int hitFlags = flags != null ? flags[row] : 32;

            int cw;
            int column;
            if ((hitFlags & 1) != 0 || (hitFlags & 0x10) == 0) {
                cw = 0;
                column = x;
            } else {
                // Centred row: measure the whole row first.
                int cellCount = countRows(itemIds, row);
                int totalW = 0;
                for (int col = 0; col < cellCount; col++) {

                    int styleRow = getEntry5(itemIds, row, col, 0);
                    int style = getEntry5(itemIds, row, col, 1);
                    int pad0 = getEntry5(itemIds, row, col, 4);

                    if (col > 0) {
                        totalW += pad0;
                    }

                    if (colors != null && colors[row] != null) {
                        applyRecordPair(colors, row, col, style);
                    }

                    totalW = measureText(style, Camera.drawStringFor(styleRow)) + totalW;
                }

                // In half-width mode a row wider than maxRowWidth + 5 is centred on half the limit
                // and takes two line heights further down.
                if (totalW > maxRowWidth + 5 && halfWidth) {
                    column = x - (maxRowWidth >> 1);
                } else {
                    column = x - (totalW >> 1);
                }
                cw = totalW;
            }

            int maxRowHeight = 0;

            for (int col2 = 0; col2 < colCount; col2++) {

                int styleRow = getEntry5(itemIds, row, col2, 0);
                int pad0 = getEntry5(itemIds, row, col2, 4);

                // With bit 1 set, each cell's entry 4 is an absolute column. Otherwise it is a gap
                // added before every cell but the first.
                if ((hitFlags & 1) != 0) {
                    column = pad0;
                } else if (col2 > 0) {
                    column += pad0;
                }

                String textStr = Camera.drawStringFor(styleRow);
                int tileIndex = getEntry5(itemIds, row, col2, 1);
                if (colors != null && colors[row] != null) {
                    applyRecordPair(colors, row, col2, tileIndex);
                }

                int entryId = getEntry5(itemIds, row, col2, 3);
                // Cells hold 5 values: text id, font, variant, anchor and padding. An anchor of 0
                // or less falls back to 20.
                int entryVariant = entryId > 0 ? entryId : 20;

                int colId = getEntry5(itemIds, row, col2, 2);

                sprites2[tileIndex].setVariant(colId);
                int drawWidth = measureText(tileIndex, textStr);

                // Only the selected row is checked, and only when no animation is running and its
                // text runs past x = 224.
                if (listStyle != 0 && !isDrawingQueue && row == selectedIndex - firstVisibleIndex && !animating2
                        && column + drawWidth > 224) {
                    startAnimation(styleRow, tileIndex, column, y, 116, rowIndex);
                }

                if (halfWidth && getEntry5(itemIds, row, 0, 0) != 6189) {
                    drawText(canvas, tileIndex, textStr, 120, y, 4113, maxRowWidth - pad0, 0, -1);
                } else if (listStyle == 6) {
                    drawText(canvas, tileIndex, textStr, column, y, entryVariant, drawWidth, 0, -1);
                } else {
                    drawText(canvas, tileIndex, textStr, column, y, entryVariant, maxRowWidth - pad0, 0, -1);
                }

                if ((hitFlags & 1) == 0) {
                    if (colors != null && colors[row] != null) {
                        applyRecordPair(colors, row, col2, tileIndex);
                    }
                    drawWidth = measureText(tileIndex, textStr);
                    column += drawWidth;
                }

                int lineHeight = sprites2[tileIndex].getPadding() + sprites2[tileIndex].getSpacing();
                maxRowHeight = maxRowHeight < lineHeight ? lineHeight : (int) maxRowHeight;
            }

            y += maxRowHeight;
            if (cw > maxRowWidth + 5 && halfWidth) {
                y += maxRowHeight;
            }

            // When rows remain below the visible area, dragging is set and dragAccum holds the
            // first hidden row.
            if (y >= bottom && row + 1 < totalRows) {
                dragging = true;
                dragAccum = row + 1;
            }
        }
    }

    private static void loadShortGrid(short[][] grid) {
        if (grid != null) {
            // Rows of 9 shorts, 18 bytes each, are read from 1157, with as many rows as
            // getPartyCount(2).
            int pos = 1157;
            int count = getPartyCount(2);

            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 9; ++j) {
                    grid[i][j] = readShort(saveBuffer, pos);
                    pos += 2;
                }
            }
        }
    }

    /**
     * spawnTable rows hold the roll chance, the roll count, the fixed trigger count and the nested
     * row count. Fixed triggers spawn once per animation frame index. Nested rows recurse, so a
     * row must not lead back to itself.
     */
    static void applyUnitSlots(short[][] iunartbuf, int actorX, int actorY, int role) {
        int triggerCount = spawnTable[role][2];

        for (int i = 0; i < triggerCount; ++i) {
            int kind = Engine.getRelativeUnitField(role, i, 0);
            int id = Engine.getRelativeUnitField(role, i, 2);
            int area = Engine.getRelativeUnitField(role, i, 1);
            int frameCount = Engine.getAnimFrameCount(kind);

            for (int j = 0; j < frameCount; j++) {
                Engine.trySpawn(kind, j, id, area, iunartbuf, actorX, actorY);
            }
        }
        int rollChance = spawnTable[role][0];
        int rollCount = spawnTable[role][1];
        if (rollChance >= 0 && rollCount > 0) {
            // A negative roll count means no rolls.
            int rolls = Engine.pickWeightedAction(rollChance);
            if (rolls >= 0) {
                int totalW = Engine.sumWeights(role);
                for (int i = 0; i < rolls; i++) {
                    int slot = Engine.findSlotIndex(role, totalW);
                    if (slot != -1) {
                        int kind2 = Engine.getUnitField(role, slot, 0);
                        int id2 = Engine.getUnitField(role, slot, 2);
                        int area2 = Engine.getUnitField(role, slot, 1);
                        int idx = Engine.pickWeightedIndex(kind2);
                        if (idx != -1) {
                            Engine.trySpawn(kind2, idx, id2, area2, iunartbuf, actorX, actorY);
                        }
                    }
                }
            }
        }
        int triggerCount2 = spawnTable[role][3];
        for (int i = 0; i < triggerCount2; i++) {
            int tile = Engine.getTileValue(role, i);
            Engine.applyUnitSlots(iunartbuf, actorX, actorY, tile);
        }
    }
}
