package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {
    public static int cachedRow;
    public static short[] altSortKeys;
    public static int viewOriginX;
    public static int cameraTargetY;

    public static int viewX;
    public static int viewY;
    public static int[] bounds2;
    public static int[] rxFlags;
    public static int rxCount;
    public static int[] tileState;
    public static int[] activeRecords;
    public static short[] itemCounts;
    public static int[][] effectSlots;
    public static GameObject[] entities2;
    public static byte[] cellObjKinds;
    public static short[][] boxes;
    public static int[] clipBounds = {0, 0, 0, 0};
    public static int[] cameraOffset = {0, 0, 0, 0};
    public static int frameIndex;
    public static int[] levelCounts;
    public static int entityCount;
    public static int blockBase;
    public static Animator activeGroup;
    public static int[] slotCounts;
    public static int[][] slotRefs;
    public static int[] listHeads;
    public static int[][] entityFlags;
    public static int[][] entityIndexes;
    public static int[] scratch;
    private static int[] pendingSlots;
    private static int[] pendingValues;
    public static boolean needsRedraw2 = true;
    public static Font[] sprites;
    public static byte[] dirtyFlags;
    public static byte[] cmdA;
    public static byte[] cmdB;
    public static byte[] cmdC;
    public static int cmdCount;
    public static int[][] tileInfo;
    public static int[][] buttonSlots;
    public static int[][] equipSlots;
    public static int[][] moveTable;
    public static int[][] queueHead;
    public static int[][] queueItems;
    public static int[][] queueLinks;
    public static boolean boundsChanged = false;
    public static int delayMs;
    public static int[] stackSlots;
    public static int[] currentValues;
    public static int[] pendingValues2;
    public static int[] animTimers2;
    public static int currentTarget;
    public static int statusValue;
    public static int activeCount2;
    public static short[] activeFlags;
    public static byte[] saveBuffer;
    public static byte[] headerA;
    public static int[][] menuSlots;
    public static int[][] menuIcons;
    public static int[][] bannerTable;

    public static void enableRender() {
        needsRedraw2 = true;
    }

    /**
     * Clamps the clip origin into the 240 by 320 screen. The width and height shrink by as much as
     * the origin moved, so the far edge stays put.
     */
    private static void drawCentered(CanvasPainter g, int x, int y, int w, int h) {
        // The two view-origin terms cancel, so s is just the painter's horizontal translation; the
        // same holds for t vertically.
        int s = viewOriginX - 120 - (viewOriginX - 120) + Camera.mainPainter.getTranslateX();
        int t = cameraTargetY - 160 - (cameraTargetY - 160) + Camera.mainPainter.getTranslateY();
        int a = clampValue(y, t, t + 320);
        int b = clampValue(x, s, s + 240);
        g.setClipRegion(b, a, w - (b - x), h - (a - y));
    }

    /**
     * Reads five tables in a fixed order, each a 4-byte count followed by fixed-width records. The
     * order must match the data. Example: a buttonSlots count of 3 takes 4 + 3 * 5 * 2 = 34 bytes.
     */
    private static void loadTables(byte[] src) {
        int pos = 0;
        int count = readInt(src, pos);
        pos += 4;
        buttonSlots = new int[count][];

        int i;
        int j;
        for (i = 0; i < count; ++i) {
            int[] entry = new int[5];
            for (j = 0; j < 5; ++j) {
                entry[j] = readUnsignedShort(src, pos);
                pos += 2;
            }
            buttonSlots[i] = entry;
        }

        count = readInt(src, pos);
        pos += 4;
        bannerTable = new int[count][];

        for (i = 0; i < count; ++i) {
            int[] entry = new int[8];
            for (j = 0; j < 8; ++j) {
                entry[j] = readUnsignedShort(src, pos);
                pos += 2;
            }
            bannerTable[i] = entry;
        }

        count = readInt(src, pos);
        pos += 4;
        equipSlots = new int[count][];

        for (i = 0; i < count; ++i) {
            int[] entry = new int[4];
            for (j = 0; j < 4; ++j) {
                entry[j] = readUnsignedShort(src, pos);
                pos += 2;
            }
            equipSlots[i] = entry;
        }

        count = readInt(src, pos);
        pos += 4;
        menuSlots = new int[count][];

        for (i = 0; i < count; ++i) {
            int[] entry = new int[6];
            for (j = 0; j < 6; ++j) {
                // menuSlots is the only table whose fields are 4-byte ints; the others use
                // unsigned shorts.
                entry[j] = readInt(src, pos);
                pos += 4;
            }
            menuSlots[i] = entry;
        }

        count = readInt(src, pos);
        pos += 4;
        queueHead = new int[count][];

        for (i = 0; i < count; ++i) {
            int[] entry = new int[10];
            for (j = 0; j < 10; ++j) {
                entry[j] = readUnsignedShort(src, pos);
                pos += 2;
            }
            queueHead[i] = entry;
        }

        // One icon per menu slot; -1 marks it unset.
        menuIcons = new int[menuSlots.length][1];

        for (i = 0; i < menuSlots.length; ++i) {
            for (j = 0; j <= 0; ++j) {
                menuIcons[i][j] = -1;
            }
        }

        stackSlots = new int[3];
        currentValues = new int[3];
        pendingValues2 = new int[3];
        animTimers2 = new int[3];
        frameIndex = 19;

        for (i = 0; i < 3; ++i) {
            stackSlots[i] = 0;
            currentValues[i] = 0;
            pendingValues2[i] = 0;
            animTimers2[i] = -1;
        }

        queueItems = new int[queueHead.length][];
        queueLinks = new int[queueHead.length][2];

        for (i = 0; i < queueHead.length; ++i) {
            // Four ints per queued item; a capacity of 5 in column 2 gives 20 ints.
            queueItems[i] = new int[queueHead[i][2] << 2];

            for (j = 0; j < 2; ++j) {
                queueLinks[i][j] = -1;
            }
        }

    }

    /**
     * Slot n takes the 7 bytes starting at n * 7 + 3, so slot 2 covers bytes 17 to 23. Longer
     * names are cut to 7 bytes. A null name changes and writes nothing.
     */
    public static void writeSlotName(byte[] name, int slot) {
        if (name != null) {
            int pos = slot * 7 + 3;
            int i;

            for (i = 0; i < name.length && i < 7; ++i) {
                headerA[pos] = name[i];
                ++pos;
            }

            // pad the rest of the seven-byte slot with zeros
            for (; i < 7; ++i) {
                headerA[pos] = 0;
                ++pos;
            }

            writeSlot(1);
        }

    }

    /**
     * Copies 24 blocks of 500 bytes, 12000 in all, starting at blockBase + 1157. dst needs 24 rows
     * of at least 500 bytes.
     */
    private static void readBlocks(byte[][] dst) {
        int pos = blockBase + 1157;

        for (int i = 0; i < 24; ++i) {
            System.arraycopy(saveBuffer, pos, dst[i], 0, 500);
            pos += 500;
        }

    }

    /**
     * One flag byte per row from offset 663. Bytes widen with their sign, so values above 127 read
     * as negative.
     */
    private static void fillSlotFlags(int[][] dst) {
        if (dst != null) {
            int pos = 663;

            for (int i = 0; i < 24; ++i) {
                dst[i][4] = saveBuffer[pos++];
            }

        }
    }

    /**
     * Integer.MIN_VALUE from countRows means no matching row, and nothing is applied.
     */
    private static void applyRecords(int[][] data, int slot, int count) {
        int index = countRows(data, slot, count);
        if (index != Integer.MIN_VALUE) {
            int n = countMatches(data, slot, index);

            for (int i = 0; i < n; ++i) {
                setPendingCount(0, checkMatch(data, slot, index, i), i);
            }
        }

    }

    /**
     * Reads the pair at count * 2 and count * 2 + 1, so count 3 reads indices 6 and 7.
     * Integer.MIN_VALUE ends the pair early.
     */
    private static void applyRecordPair(int[][] data, int slot, int count, int max) {
        for (int i = 0; i < 2; ++i) {
            int value = data[slot][(count << 1) + i];
            if (value == Integer.MIN_VALUE) {
                break;
            }

            setPendingCount(max, value, i);
        }

    }

    private static void clearBlocks(short[][] data, int count) {
        for (int i = 0; i < count; ++i) {
            computeCost(data[i]);
        }

    }

    private static void updateBounds(short[][] layers, int index, int type) {
        int j = adjustPrice(getItemCost(layers[index]), type);
        short slot = layers[index][0];
        int k = tileInfo[slot][0];
        pendingSlots[0] = k;
        pendingValues[0] = j;
        // Lack of money matters only with bit 8. When it applies it wins over bit 4, and bit 4 is
        // checked before bit 8.
        if (PlayerData.getMoney() < j && (type & 8) != 0) {
            showMessage(7495);
        } else if ((type & 4) != 0) {
            startCommand(7273, 7202, 7266);
        } else if ((type & 8) != 0) {
            startCommand(7484, 7201, 7266);
        }

    }

    /**
     * Draws one scene token: the low 4 bits pick the kind (0 tiled record, 2 actor, 3 cell object)
     * and the rest is the index, so token 0x52 is kind 2, index 5. Pass 0 draws normally; pass 1
     * only redraws record tiles over effect rectangles and returns true if any part was redrawn.
     */
    private static boolean drawTile(CanvasPainter g, int token, int flags) {
        boolean value = false;
        // The 28-bit mask keeps the index non-negative even when the token's sign bit is set,
        // since the arithmetic shift copies that bit down.
        int slot = 0xfffffff & (token >> 4);
        switch (token & 0xf) {
            case 0: {
                loadRecord(slot, tileState, activeRecords);
                if (flags == 1) {
                    rxCount = 0;
                    boolean ok;
                    if (itemCounts[slot << 1] != 0) {
                        int count = 0;

                        // Scans at most 32 effect slots and stops once activeCount2 used ones have
                        // been seen. A slot qualifies when both of its thresholds (columns 4 and
                        // 5) are within this record's item-count pair.
                        for (int i = 0; i < 32 && count < activeCount2; ++i) {
                            if (isSlotUsed(i)) {
                                ++count;
                                int a = effectSlots[i][4];
                                int b = effectSlots[i][5];
                                ok = itemCounts[slot << 1] != 0
                                        && a <= itemCounts[slot << 1]
                                        && b <= itemCounts[(slot << 1) + 1];
                                if (ok) {
                                    rxFlags[rxCount++] = i;
                                }
                            }
                        }

                        if (rxCount != 0) {
                            ok = true;
                        } else {
                            ok = false;
                        }
                    } else {
                        ok = false;
                    }

                    // nothing to redraw over this tile in the second pass
                    if (!ok) {
                        break;
                    }
                }

                Font cc = spriteFromData(tileState);
                int tileRef = tileState[3];
                int orig_layer = tileState[5];
                int orig_frame = tileState[6];
                int count_x = tileState[8];
                int count_y = tileState[9];
                int step_x = tileState[10];
                int step_y = tileState[11];
                int origin_x = tileState[1];
                int origin_y = tileState[2];
                int isAnchored = tileState[12];
                int seq;
                if (tileRef > 0) {
                    seq = cc.frameFlags[cc.animFirstFrame[tileRef]] & 15;
                } else {
                    seq = tileState[14];
                }

                if (isAnchored == 1 && flags == 0) {
                    Camera.resetLayer(7);
                    Camera.configureLayer(7, 1, 1);
                    Animator.drawTiled(cc, cc.getAnimFrame(tileRef, 0),
                            cc.getAnimFrameX(tileRef, 0) + origin_x - cameraOffset[0],
                            cc.getAnimFrameY(tileRef, 0) + origin_y - cameraOffset[1], seq,
                            count_x, count_y, step_x, step_y, orig_layer, orig_frame);
                    // The layer 7 setup above applies only to this anchored draw, so the pending
                    // layer count is cleared right after.
                    Camera.pendingLayerCount = 0;
                } else if (flags == 0) {
                    Animator.getPainter().setClipRegion(0, 0, Animator.getScreenWidth(), Animator.getScreenHeight());
                    Animator.drawTiled(cc, cc.getAnimFrame(tileRef, 0),
                            cc.getAnimFrameX(tileRef, 0) + origin_x - cameraOffset[0],
                            cc.getAnimFrameY(tileRef, 0) + origin_y - cameraOffset[1], seq,
                            count_x, count_y, step_x, step_y, orig_layer, orig_frame);
                } else if (flags == 1 && isAnchored == 0) {
                    int left = boxes[slot][0];
                    int top = boxes[slot][1];
                    int right = boxes[slot][2];
                    int bottom = boxes[slot][3];
                    boolean hit = false;
                    int frame = 0;

                    // Each column moves the tile and its box by (step_x, step_y). Each row starts
                    // (count_x, count_y) from the previous row's start, so the row start is saved
                    // before the column loop and restored after it.
                    for (int row = 0; row < orig_layer; ++row) {
                        int rowLeft = left + count_x;
                        int rowTop = top + count_y;
                        int rowRight = right + count_x;
                        int rowBottom = bottom + count_y;
                        int rowX = origin_x + count_x;
                        int rowY = origin_y + count_y;

                        for (int col = 0; col < orig_frame; ++col) {
                            for (int k = 0; k < rxCount; ++k) {
                                int[] rect = effectSlots[rxFlags[k]];
                                // bounds2 is narrowed to the intersection below, so it is reloaded
                                // with this tile's box for every effect rectangle.
                                bounds2[0] = left;
                                bounds2[1] = top;
                                bounds2[2] = right;
                                bounds2[3] = bottom;
                                if (rectsOverlap(bounds2, rect)) {
                                    bounds2[0] = Math.max(bounds2[0], rect[0]);
                                    bounds2[1] = Math.max(bounds2[1], rect[1]);
                                    bounds2[2] = Math.min(bounds2[2], rect[2]);
                                    bounds2[3] = Math.min(bounds2[3], rect[3]);
                                    hit = true;
                                    int width = bounds2[2] - bounds2[0];
                                    int height = bounds2[3] - bounds2[1];
                                    int x0 = bounds2[0];
                                    int y0 = bounds2[1];
                                    int clipY = getCenteredY(y0);
                                    int clipX = getCenteredX(x0);
                                    int clipBottom = getCenteredY(height + y0);
                                    g.setClipRegion(clipX, clipY, getCenteredX(width + x0) - clipX, clipBottom - clipY);
                                    // The view's left and top edges are 120 and 160 less than its
                                    // origin, half of the 240 by 320 view.
                                    int drawX = origin_x - (viewOriginX - 120) + Camera.mainPainter.getTranslateX();
                                    int drawY = origin_y - (cameraTargetY - 160) + Camera.mainPainter.getTranslateY();
                                    if (tileRef >= 0) {
                                        drawX += cc.getAnimFrameX(tileRef, 0);
                                        drawY += cc.getAnimFrameY(tileRef, 0);
                                        frame = cc.getAnimFrame(tileRef, 0);
                                    }

                                    cc.paintFrame(g, frame, drawX, drawY, seq, 0, 0);
                                }
                            }

                            left += step_x;
                            origin_y += step_y;
                            origin_x += step_x;
                            bottom += step_y;
                            right += step_x;
                            top += step_y;
                        }

                        origin_y = rowY;
                        origin_x = rowX;
                        bottom = rowBottom;
                        right = rowRight;
                        top = rowTop;
                        left = rowLeft;
                    }

                    value = hit;
                }
                break;
            }
            case 2: {
                Actor actor = findSpriteById(slot);
                if (actor != null) {
                    actor.draw(g);
                }
                break;
            }
            case 3: {
                byte kind = cellObjKinds[slot];
                // Only kinds 1 to 79 index entities2; 0 and other values draw nothing.
                if (kind > 0 && kind < 80) {
                    entities2[kind].draw(g);
                }
                break;
            }
            default:
                break;
        }

        return value;
    }

    /**
     * Draws layers first..last inclusive, and last == -1 means every layer. Only layers in slot
     * mode add to the returned flag.
     */
    private static boolean drawLayers(CanvasPainter g, int pass, int first, int last) {
        if (last == -1) {
            last = slotRefs.length - 1;
        }

        boolean drawn = false;

        for (int layer = first; layer <= last; ++layer) {
            if (layer == 6 && activeGroup != null) {
                activeGroup.prepareLayer();
            }

            // With entityFlags[layer][0] == 0 the layer is a linked list of three-int nodes: node
            // + 1 holds the next node (-1 ends it) and node + 2 holds the token.
            if (entityFlags[layer][0] == 0) {
                if (listHeads[layer] != -1) {
                    // Layers 5, 6 and 7 are re-sorted before every draw; the walk only finds the
                    // tail node that sortList needs.
                    if (layer == 6 || layer == 5 || layer == 7) {
                        int head = listHeads[layer];
                        int tail = -1;
                        for (int node = listHeads[layer]; node != -1; node = entityIndexes[layer][node + 1]) {
                            if (entityIndexes[layer][node + 1] == -1) {
                                tail = node;
                                break;
                            }
                        }

                        sortList(layer, head, tail);
                    }

                    for (int node = listHeads[layer]; node != -1; node = entityIndexes[layer][node + 1]) {
                        drawTile(g, entityIndexes[layer][node + 2], pass);
                    }
                }
            } else {
                int drawnCount = 0;

                for (int i = 0; i < slotRefs[layer].length && slotCounts[layer] != 0; ++i) {
                    int token = slotRefs[layer][i];
                    // 65535 marks an empty slot. The loop stops once slotCounts[layer] tokens have
                    // been drawn, so trailing empty slots are never visited.
                    if (token != 65535) {
                        drawn |= drawTile(g, token, pass);
                        ++drawnCount;
                        if (drawnCount == slotCounts[layer]) {
                            break;
                        }
                    }
                }
            }
        }

        return drawn;
    }

    /**
     * 34 sprite slots. The command arrays must hold one more than entityCount, because
     * rebuildScene queues one extra command after all the records.
     */
    private static void initArrays(int size) {
        sprites = new Font[34];
        dirtyFlags = new byte[34];
        cmdA = new byte[size];
        cmdB = new byte[size];
        cmdC = new byte[size];
        cmdCount = 0;
    }

    public static boolean hasTarget() {
        return currentTarget >= 0;
    }

    private static void resetView(final int n) {
        setRedraw(n, false);
    }


    /**
     * A non-negative entry counts as alive; a missing array gives false.
     */
    public static boolean anyUnitAlive() {
        boolean result = false;
        if (activeFlags != null) {
            for (int i = 0; i < activeFlags.length; i++) {
                if (activeFlags[i] >= 0) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * -1 in the int at offset 19 of the save buffer means no marker.
     */
    public static boolean hasMarker() {
        return readInt2(saveBuffer, 19) != -1;
    }

    private static void clearLinks() {
        // -1 in column 0 marks an entry as unlinked.
        for (int i = 0; i < moveTable.length; i++) {
            moveTable[i][0] = -1;
        }
        boundsChanged = false;
    }

    private static void recomputeView() {
        computeViewBounds();
        resetOffsets();
    }

    public static void setCurrentIndex(final int index) {
        buttonSlots[0][0] = index;
    }

    /**
     * Non-negative kinds are returned unchanged. -4 and the default give 2, -3 gives 3 only under
     * the key test, -2 picks 5 or 6, and any other negative gives -1.
     */
    public static int resolveSlot(final int tile) {
        int result = 2;
        final int kind = tileInfo[tile][5];

        if (kind < 0) {
            if (kind == -3) {
                if (Engine.altSortKeys[2] != -1 && (Engine.altSortKeys[3] == -1 || Engine.cachedRow == 3)) {
                    result = 3;
                }
            } else if (kind != -4) {
                if (kind == -2) {
                    result = (Engine.altSortKeys[5] != -1 && Engine.altSortKeys[6] == -1 ? 6 : 5);
                } else {
                    result = -1;
                }
            }
        } else {
            result = kind;
        }
        return result;
    }

    /**
     * Slots 2, 5 and 6, and a missing key table, always give 0.
     */
    public static int getSlotValue(final int slot) {
        int result;
        if (slot == 2 || slot == 5 || slot == 6 || altSortKeys == null) {
            result = 0;
        } else {
            final int item = getItemFromSlot(slot);
            int value;
            if (item == -1 || !isHazardTile(item)) {
                value = 0;
            } else {
                value = tileInfo[item][14];
            }
            result = value;
        }
        return result;
    }

    private static void computeViewBounds() {
        final int left = cameraOffset[0];
        final int top = cameraOffset[1];
        final int right = cameraOffset[2];
        final int bottom = cameraOffset[3];
        clipBounds[0] = clampValue(left, cameraOffset[0], cameraOffset[2]);
        clipBounds[1] = clampValue(top, cameraOffset[1], cameraOffset[3]);
        clipBounds[2] = clampValue(right, cameraOffset[0], cameraOffset[2]);
        clipBounds[3] = clampValue(bottom, cameraOffset[1], cameraOffset[3]);
        // The view is kept at least 240 by 320 by pushing the right or bottom edge out. A span
        // starting at 32 that is 100 wide ends at 272.
        if (clipBounds[2] - clipBounds[0] < 240) {
            clipBounds[2] = clipBounds[0] + 240;
        }
        if (clipBounds[3] - clipBounds[1] < 320) {
            clipBounds[3] = clipBounds[1] + 320;
        }
        // Shifting by 8 passes the view target as fixed point with 8 fractional bits.
        setViewTarget(viewX << 8, viewY << 8);
    }

    private static void resetOffsets() {
        delayMs = 0;
        viewOriginX = viewX;
        cameraTargetY = viewY;
    }

    /**
     * Records are 16 ints each; a record's cell is released only if field 15 holds one, and then
     * it is marked free with -1.
     */
    private static void refreshSlots() {
        int offset = 0;
        for (int i = 0; i < Engine.entityCount; ++i) {
            // each record takes 16 ints; index 15 holds the occupied cell
            if (Engine.activeRecords[offset + 15] != -1) {
                loadRecord(i, tileState, activeRecords);
                releaseCell(Engine.tileState[7], Engine.tileState[15]);
                Engine.tileState[15] = -1;
                saveRecord(i, Engine.tileState, Engine.activeRecords);
            }
            offset += 16;
        }
    }

    /**
     * Ten layers of 150 slots. 65535 is the same empty marker drawLayers skips. entityFlags must
     * be loaded first, because it sizes the list nodes at three ints each.
     */
    private static void allocateBuffers() {
        if (Engine.slotRefs == null) {
            Engine.slotRefs = new int[10][150];
            Engine.slotCounts = new int[10];
        }
        if (Engine.entityIndexes == null) {
            Engine.entityIndexes = new int[10][];
            Engine.listHeads = new int[10];
        }
        if (Engine.scratch == null) {
            Engine.scratch = new int[2];
        }
        for (int n = 0; n < Engine.slotRefs.length; ++n) {
            for (int j = 0; j < Engine.slotRefs[n].length; ++j) {
                Engine.slotRefs[n][j] = 65535;
            }
            Engine.slotCounts[n] = 0;
        }
        for (int n = 0; n < 10; ++n) {
            Engine.listHeads[n] = -1;
            final int size = Engine.entityFlags[n][2] * 3;
            if (Engine.entityIndexes[n] == null) {
                Engine.entityIndexes[n] = new int[size];
            }
            for (int i = 0; i < size; ++i) {
                Engine.entityIndexes[n][i] = -1;
            }
        }
    }

    /**
     * Each record is loaded, changed and saved back, so tileState is only a working copy. The
     * order matters: all sprites are queued and loaded before any bounds can be measured from
     * them.
     */
    private static void rebuildScene() {
        int i;
        for (i = 0; i < Engine.entityCount; ++i) {
            loadRecord(i, tileState, activeRecords);
            initLayerSprites(Engine.tileState[0] & 0xFF | 256, Engine.tileState[4]);
            // After initLayerSprites, fields 0 and 4 are replaced by the values it left in
            // levelCounts.
            Engine.tileState[0] = Engine.levelCounts[0] & 0xFF;
            Engine.tileState[4] = Engine.levelCounts[1];
            saveRecord(i, Engine.tileState, Engine.activeRecords);
        }

        initArrays(Engine.entityCount + 1);

        for (i = 0; i < Engine.entityCount; ++i) {
            loadRecord(i, tileState, activeRecords);
            addCommand(Engine.tileState[0], Engine.tileState[4], Engine.tileState[3]);
            Engine.tileState[15] = -1;
            saveRecord(i, Engine.tileState, Engine.activeRecords);
        }

        Font.beginBatchLoad();
        addCommand(18, 6, 3);
        loadFile(1);

        for (i = 0; i < Engine.sprites.length; ++i) {
            if ((Engine.dirtyFlags[i] & 1) != 0) {
                Engine.sprites[i] = spriteFromBase(i, false, true);
            }
        }

        for (i = 0; i < Engine.cmdCount; ++i) {
            byte spriteId = Engine.cmdA[i];
            byte palette = Engine.cmdB[i];
            byte anim = Engine.cmdC[i];
            // An out-of-range palette falls back to palette 0 instead of failing.
            if (palette >= Engine.sprites[spriteId].paletteCount) {
                palette = 0;
            }

            Font sprite = Engine.sprites[spriteId];
            // Cache building is switched off while frames are cached, unless tracing is on, and
            // the saved setting is restored afterwards.
            boolean savedCaches = Font.buildCaches;
            if (!DisplayConfig.useTrace && Font.buildCaches) {
                Font.buildCaches = false;
            }

            int frameCount = sprite.getAnimFrameCount(anim);

            for (int j = 0; j < frameCount; ++j) {
                sprite.cacheFrame(palette, sprite.getAnimFrame(anim, j), -1);
            }

            if (!DisplayConfig.useTrace) {
                Font.buildCaches = savedCaches;
            }
        }

        for (i = 0; i < sprites.length; ++i) {
            if (Engine.sprites[i] != null) {
                Engine.sprites[i].finishLoading();
            }
        }

        // A failed flush is ignored, so scene building still completes.
        try {
            Camera.flushResources();
        } catch (Exception ignored) {
        }

        clearTileData();
        Font.endBatchLoad();
        clearTileData();
        if (Engine.boxes == null) {
            Engine.boxes = new short[Engine.entityCount][4];
        }

        // Starts the world extent empty (min at MAX_VALUE, max at 0) and grows it to the union of
        // every record box.
        Engine.cameraOffset[0] = Integer.MAX_VALUE;
        Engine.cameraOffset[1] = Integer.MAX_VALUE;
        Engine.cameraOffset[2] = 0;
        Engine.cameraOffset[3] = 0;

        for (i = 0; i < Engine.entityCount; ++i) {
            loadRecord(i, tileState, activeRecords);
            short[] box = Engine.boxes[i];
            int[] record = Engine.tileState;
            Font sprite = spriteFromData(record);
            int anim = record[3];
            int cols = record[5] - 1;
            int rows = record[6] - 1;
            int flags = record[14];
            int offsetX = record[1];
            int offsetY = record[2];
            int[] rect = convertFixed(sprite, anim, 0, flags);
            rect[0] += offsetX;
            rect[1] += offsetY;
            rect[2] += rect[0];
            rect[3] += rect[1];
            int minX;
            int minY;
            int maxX;
            int maxY;
            if (cols == 0 && rows == 0) {
                minX = rect[0];
                minY = rect[1];
                maxX = rect[2];
                maxY = rect[3];
            } else {
                // bounding box of the four corners of the repeated tile grid
                int colDx = record[8];
                int colDy = record[9];
                int rowDx = record[10];
                int rowDy = record[11];
                int spanDx = colDx * cols;
                int spanDy = colDy * cols;
                int x0 = rect[0];
                int y0 = rect[1];
                int x1 = x0 + spanDx;
                int y1 = y0 + spanDy;
                int x2 = x0 + rowDx * rows;
                int y2 = rowDy * rows + y0;
                int x3 = spanDx + x2;
                int y3 = spanDy + y2;
                minX = Math.min(Math.min(Math.min(x0, x1), x2), x3);
                int cornerMaxX = Math.max(Math.max(Math.max(x0, x1), x2), x3);
                minY = Math.min(Math.min(Math.min(y0, y1), y2), y3);
                int cornerMaxY = Math.max(Math.max(Math.max(y0, y1), y2), y3);
                maxX = rect[2] - rect[0] + cornerMaxX;
                maxY = cornerMaxY + (rect[3] - rect[1]);
            }

            box[0] = (short) minX;
            box[1] = (short) minY;
            box[2] = (short) maxX;
            box[3] = (short) maxY;
            // Snaps the box outward to the 16-pixel grid: 37 becomes 32 as a minimum and 48 as a
            // maximum.
            box[0] = (short) (box[0] / 16 << 4);
            box[1] = (short) (box[1] / 16 << 4);
            box[2] = (short) ((box[2] + 16 - 1) / 16 << 4);
            box[3] = (short) ((box[3] + 16 - 1) / 16 << 4);
            int left = Engine.boxes[i][0];
            int top = Engine.boxes[i][1];
            int right = Engine.boxes[i][2];
            int bottom = Engine.boxes[i][3];
            if (left > Engine.cameraOffset[0]) {
                left = Engine.cameraOffset[0];
            }

            if (top > Engine.cameraOffset[1]) {
                top = Engine.cameraOffset[1];
            }

            if (right < Engine.cameraOffset[2]) {
                right = Engine.cameraOffset[2];
            }

            if (bottom < Engine.cameraOffset[3]) {
                bottom = Engine.cameraOffset[3];
            }

            Engine.cameraOffset[0] = left;
            Engine.cameraOffset[1] = top;
            Engine.cameraOffset[2] = right;
            Engine.cameraOffset[3] = bottom;
        }

    }

}
