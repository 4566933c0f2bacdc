package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {
    private static int mapWidth;
    public static int queueSize;
    public static int[] listHeads;
    public static int[] levelCounts;
    public static Actor[] entities;
    private static int mapHeight;
    public static int[][] listInfo;
    public static int[][] entityIndexes;
    public static byte[] dirtyFlags;
    public static Font[] sprites2;
    public static short[] objParams;
    public static short moveCost;
    public static short[] objLinks;
    public static int[] rowOffsets;
    public static int[] rowValues;
    public static int[][] actorStats;
    public static int[][] slotTable;
    public static int[][] entryTable;
    public static byte[] cmdA;
    public static byte[] cmdB;
    public static byte[] cmdC;
    public static GameObject[] entities2;
    public static byte[] cellObjKinds;
    public static short[][] pathTables;
    public static short[][] frameRefs;
    public static short[] objectIndex;
    public static short[] objectData;
    public static int viewX;
    public static int[][] tileInfo;
    public static short[][] queue;
    public static short[][] lockedTable;
    public static short[] lockedSlots;
    public static int activeEntities;
    public static int viewY;
    public static int[] bounds2;
    public static int delayMs;
    public static int cmdCount;
    public static int scrollOffset;
    public static int boundsCount;
    public static int headIndex = -1;
    private static int[] scratch2;
    public static int[] pairBuffer;
    public static int[] boundsBuffer;
    public static int layoutMode;
    public static int[] zeroBox;
    public static short[] pathBuffer2;
    public static int cachedRow;

    /**
     * Stores value in a free node of list listId, linked after afterNode
     * (or at the head when afterNode is -1), and returns the new node.
     */
    private static int fixedInsertNode(int listId, int value, int afterNode) {
        // Nodes are triples: prev at j, next at j + 1, value at j + 2. A value of -1 marks a free
        // node, so a free node must exist among the count slots.
        int count = listInfo[listId][2];
        int newNode = -1;
        for (int i = 0, j = 0; i < count; i++, j += 3) {
            if (entityIndexes[listId][j + 2] == -1) {
                newNode = j;
                break;
            }
        }

        entityIndexes[listId][newNode + 2] = value;
        if (afterNode == -1) {
            entityIndexes[listId][newNode + 1] = listHeads[listId];
            if (listHeads[listId] != -1)
                entityIndexes[listId][listHeads[listId]] = newNode;
            listHeads[listId] = newNode;
        } else {
            // The old next link is read before afterNode's next is overwritten, so the new node
            // can be spliced in between.
            int nextNode = entityIndexes[listId][afterNode + 1];
            entityIndexes[listId][newNode] = afterNode;
            entityIndexes[listId][newNode + 1] = nextNode;
            entityIndexes[listId][afterNode + 1] = newNode;
            if (nextNode != -1)
                entityIndexes[listId][nextNode] = newNode;
        }
        return newNode;
    }

    public static void enqueue(int index, int flags) {
        objLinks[index] = (short) flags;
        // moveCost is the next free position in objParams, so each call appends one entry.
        objParams[moveCost++] = (short) index;
    }

    /**
     * Re-sorts the nodes from head to tail of a draw list around a pivot item,
     * by position and then by level.
     */
    private static void resortList(int listId, int head, int tail) {
        int pivot;
        int newTail;
        for (; head != tail && head != -1; head = entityIndexes[listId][pivot + 1], tail = newTail) {
            int insertBefore = head != -1 ? entityIndexes[listId][head] : -1;
            // first node in the range that holds an actor in state 4
            findPivot: {
                if (head != -1) {
                    boolean reachedTail = false;
                    pivot = head;
                    while (!reachedTail) {
                        reachedTail = pivot == tail;
                        int item = entityIndexes[listId][pivot + 2];
                        // Draw-list items pack the type in the low 4 bits and the id above them.
                        // For example, 0x53 is type 3 with id 5.
                        int itemId = item >> 4 & 0xFFFFFFF;
                        Actor actor;
                        if ((item & 0xF) == 2) {
                            actor = findActor(itemId);
                        } else {
                            actor = null;
                        }
                        if (actor != null && actor.state == 4) {
                            break findPivot;
                        }
                        pivot = entityIndexes[listId][pivot + 1];
                    }
                }
                pivot = -1;
            }

            boolean pivotFound;
            if (pivot == -1) {
                pivotFound = false;
                pivot = head;
            } else {
                pivotFound = true;
            }

            if (pivot == -1) {
                break;
            }

            int refItem = entityIndexes[listId][pivot + 2];
            boolean reachedTail = false;
            newTail = tail;
            int node = head;
            while (!reachedTail) {
                // reachedTail is taken before node changes, so the node equal to tail is the last
                // one handled.
                reachedTail = node == tail;
                if (node != pivot) {
                    int item = entityIndexes[listId][node + 2];
                    // Moving the current tail or head out of the range shifts that boundary to its
                    // neighbour.
                    if (node == newTail) {
                        newTail = entityIndexes[listId][node];
                    } else if (node == head) {
                        head = entityIndexes[listId][node + 1];
                    }

                    node = fixedUnlinkNode(listId, node);
                    int itemPos = decodeObjectPos(item);
                    int refPos = decodeObjectPos(refItem);
                    int newNode;
                    // Ties on position are broken by level. With a state-4 actor as pivot, an item
                    // goes ahead of it when both its row and its column are no greater. Otherwise
                    // isBehind decides. Items that go ahead are linked right after insertBefore,
                    // and the others after newTail.
                    if (itemPos == refPos ? getObjectLevel(item) < getObjectLevel(refItem)
                            : pivotFound ? decodeRow(itemPos) <= decodeRow(refPos)
                                    && (0xFFFF & itemPos) <= (0xFFFF & refPos)
                            : isBehind(0xFFFF & itemPos, decodeRow(itemPos), 0xFFFF & refPos, decodeRow(refPos))) {
                        head = fixedInsertNode(listId, item, insertBefore);
                        newNode = head;
                    } else {
                        newTail = fixedInsertNode(listId, item, newTail);
                        newNode = newTail;
                    }

                    int itemType = item & 0xF;
                    int itemId = item >> 4 & 0xFFFFFFF;
                    switch (itemType) {
                        case 2: {
                            Actor temp = findActor(itemId);
                            if (temp != null) {
                                // A moved item gets a new node index, so the owner's
                                // back-reference must follow it. Type 2 stores it in animHandle,
                                // type 3 in anchorX.
                                temp.animHandle = newNode;
                            }
                            // Every case continues, so the advance at the bottom of the loop runs
                            // only for the pivot. A moved node is followed by the value
                            // fixedUnlinkNode returned.
                            continue;
                        }
                        case 3: {
                            byte targetIndex = cellObjKinds[itemId];
                            if (targetIndex > 0 && targetIndex < 80) {
                                entities2[targetIndex].anchorX = newNode;
                            }
                            continue;
                        }
                        default: {
                            StringBuffer error = new StringBuffer("Unknown drawlistitem type ");
                            error.append(itemType).append(" in ResortActorList.");
                            continue;
                        }
                    }
                }
                node = entityIndexes[listId][node + 1];
            }

            // The part of the range ahead of the pivot is sorted again on its own. The outer loop
            // then carries on with the nodes after the pivot.
            if (head != pivot) {
                resortList(listId, head, entityIndexes[listId][pivot]);
            }
            if (pivot == newTail) {
                break;
            }
        }
    }

    private static void enqueueCommand(int row, int track, int point) {
        dirtyFlags[row] = 3;
        // Command fields are stored as bytes, so values above 127 read back negative.
        cmdA[cmdCount] = (byte) row;
        cmdB[cmdCount] = (byte) track;
        cmdC[cmdCount] = (byte) point;
        ++cmdCount;
    }

    private static int spriteAttr(int template, int variant, int attr) {
        short row = frameRefs[template][variant];
        return pathTables[row][attr];
    }

    public static boolean checkBounds(int index, int offset) {
        // Both ranges are half-open: 0 <= index < mapWidth and 0 <= offset < mapHeight.
        return index >= 0 && offset >= 0 && index < mapWidth && offset < mapHeight;
    }

    public static int getOffset(int type, int index) {
        int start = rowOffsets[type];
        return rowValues[start + index];
    }

    static GameObject createSpriteFromRow(int template, int dx, int dy) {
        return createSpriteWithOffset(template, dx, dy, false, 4115, null);
    }

    static int getStat(int index, int offset) {
        // Offset 4 keeps only the low 12 bits. For example, 0x5123 reads as 0x123.
        return offset == 4 ? actorStats[index][offset] & 4095 : actorStats[index][offset];
    }

    static GameObject createEntityForRow(int row, int x, int y) {
        short[] data = pathTables[row];
        return spawnSprite(data[7], data[6], data[2], data[4] + x, data[5] + y, data[3],
                data[1], data[0]);
    }

    static int findSlotAt(int itemId, int layerId) {
        return findBoundsIndex(itemId, layerId, 8);
    }

    public static int[] resolveBox(int actorType, int unitId, int row) {
        int type = Actor.getFieldValue(actorType, 6);
        if (Actor.usesFrames(actorType) && unitId != -1) {
            pairBuffer[0] = MapUnit.statAt(unitId, 11);
            pairBuffer[1] = MapUnit.statAt(unitId, 13);
        } else if (Actor.isMoverKind(type)) {
            pairBuffer[0] = Actor.lookupRowField(type, row, 5);
            pairBuffer[1] = Actor.lookupRowField(type, row, 4);
        } else {
            pairBuffer[0] = Actor.getFieldValue(actorType, 4);
            pairBuffer[1] = Actor.getFieldValue(actorType, 5);
        }

        // A negative second value is clamped to 0.
        if (pairBuffer[1] < 0) {
            pairBuffer[1] = 0;
        }

        if (pairBuffer[0] >= 0) {
            initDrawArea(pairBuffer[0], pairBuffer[1]);
            // The result lives in the shared pairBuffer, so callers must read it before the next
            // call. When the first value is non-negative, both values become those initDrawArea
            // leaves in boundsBuffer.
            pairBuffer[0] = boundsBuffer[0];
            pairBuffer[1] = boundsBuffer[1];
        }
        return pairBuffer;
    }

    public static void setPhase(int phase) {
        delayMs = phase;
    }

    private static void setSlot(int row, int col, int value) {
        slotTable[row][col] = value;
    }

    private static void setSlotLink(int row, int col, int value) {
        entryTable[row][col] = value;
    }

    public static int findSpriteSlot(int spriteId) {
        int spritePos = -1;
        if (Actor.usesFrames(objectData[objectIndex[spriteId]])) {
            int index = readDataValue(spriteId);
            if (index != -1) {
                spritePos = MapUnit.statAt(index, 5);
            }
        }
        return spritePos;
    }

    private static int findBoundsIndex(int currentItemId, int currentLayerId, int column) {
        for (int i = 0; i < boundsCount; i++) {
            computeBounds(i, bounds2);
            // Bounds are inclusive [x0, y0, x1, y1], and the first matching entry wins. With
            // column -1 the entry index is returned instead of an entryTable value.
            if (currentItemId >= bounds2[0] && currentItemId <= bounds2[2]
                    && currentLayerId >= bounds2[1] && currentLayerId <= bounds2[3]) {
                return column != -1 ? entryTable[i][column] : i;
            }
        }

        return -1;
    }

    /**
     * Fills the path buffer for the spawn at (itemId, layerId) and adds it to
     * the table. Returns 0 on success and -1 on failure.
     */
    private static int trySpawn(int itemId, int layerId, int currentItemId, int currentLayerId,
                                short[][] lastRow, int group, int currentCandidateCount) {
        int result = -1;
        int row = getSpawnValue(itemId, layerId, 0);
        // A row of -1, or of 251 and above, fails.
        if (row != -1 && row < 251) {
            int col = getSpawnValue(itemId, layerId, 2);
            if (isValidLevel(col)) {
                clearPathBuffer(pathBuffer2);
                pathBuffer2[0] = (short) row;
                pathBuffer2[5] = (short) col;
                setRect(currentItemId, currentLayerId, pathBuffer2);
                applyDamage(lastRow, group, pathBuffer2, currentCandidateCount);
                result = 0;
            }
        }

        return result;
    }

    private static int findWorldIndex(int searchId, int cachedGroup, short[][] lastRow,
                                      int group, boolean candidate) {
        int bestWorldIndex = 0;
        if (searchId >= 0) {
            int i;
            // The search runs against cachedGroup's table, and cachedRow's table is loaded back
            // afterwards.
            if (cachedRow != cachedGroup) {
                loadText(cachedGroup, lastRow, group);
            }

            for (i = 0; i < queueSize; i++) {
                if (queue[i][0] == searchId) {
                    bestWorldIndex = i;
                    break;
                }
            }

            if (cachedRow != cachedGroup) {
                loadText(cachedRow, lastRow, group);
            }

        }

        // Returns 0 both for a match at index 0 and for no match or a negative searchId.
        return bestWorldIndex;
    }

    private static int drawText(CanvasPainter g, int fontId, String text, int x, int y, int anchor,
                                int width, int offset, int limit) {
        // Returns 0 for null text, or else the smaller of limit and layout[0].
        if (text == null) {
            limit = 0;
        } else {
            text.length();
            String shown = measureTextFor(fontId, text, 0);
            short[] layout = sprites2[fontId].layoutText(shown, width);
            sprites2[fontId].drawText(g, shown, layout, x, y, offset, limit, anchor);
            if (layout[0] < limit) {
                limit = layout[0];
            }
        }
        return limit;
    }

    private static int drawCentered(CanvasPainter g, String text, Font font, int x, int y, int anchor,
                                    int width, boolean highlight) {
        return drawWithCursor(g, text, font, x, y, anchor, width, highlight, false);
    }

    private static int drawCenteredWith(CanvasPainter g, String text, Font font, int x, int y, int anchor,
                                        int width, boolean highlight, Font cursorFont) {
        int fontId = fontIndex(font);
        // Cursors sit 10 pixels outside half the text width. For example, text 80 wide at x 120
        // puts them at 70 and 170.
        int halfWidth = measureText(fontId, text) >> 1;
        halfWidth += 10;
        int result = drawCentered(g, text, font, x, y, anchor, width, highlight);
        // Anchor bit 2 centres vertically, so the cursors move up by half the font height.
        if ((anchor & 2) != 0) {
            y -= getSpriteSize(fontId) >> 1;
        }

        if (layoutMode == 4) {
            y += 4;
        }

        cursorFont.paintFrame(g, 5, 0, x - halfWidth, y, 0);
        cursorFont.paintFrame(g, 6, 0, x + halfWidth, y, 0);
        return result;
    }

    private static int drawWithCursor(CanvasPainter g, String text, Font font, int x, int y,
                                      int anchor, int width, boolean highlight, boolean alternate) {
        int fontId = fontIndex(font);
        // alternate wins over highlight. When both are false, the font keeps whatever palette it
        // last had.
        if (alternate) {
            font.setPalette(13);
        } else if (highlight) {
            font.setPalette(12);
        }

        return drawText(g, fontId, text, x, y, anchor, width, 0, -1);
    }

    private static int computeOffset(MapUnit unit, int mode, int scale, int statIndex, int value, int factor) {
        int base = 0;
        switch (mode) {
            case 0:
                // In mode 0 a negative statIndex counts as a base of 0.
                value = (statIndex >= 0 ? unit.statValues[statIndex] : base) + (scale * factor + value);
                break;
            case 1:
                if (statIndex >= 0) {
                    base = unit.statValues[statIndex];
                }
                // Mode 1 scales base in 1/256 steps. For example, base 200 with scale 2, factor 10
                // and value 12 gives 200 + (32 * 200 >> 8) = 225. Without a stat the base is 0, so
                // the result is 0.
                value = base + ((scale * factor + value) * base >> 8);
                break;
            case 2:
            case 3:
                // Modes 2 and 3 use statIndex as a plain number, not as an index.
                value = statIndex + scale * value;
                break;
            case 4:
                if (statIndex >= 0) {
                    // Mode 4 returns value unchanged when statIndex is negative.
                    value = unit.statValues[statIndex];
                }
                break;
            default:
                value = 0;
        }
        return value;
    }

    /**
     * A record spans 8 bytes: an unsigned byte, three shorts, then an unsigned byte.
     */
    private static int readSpriteRecord(byte[] runData, int index, short[] itemsData) {
        itemsData[0] = (short) (runData[index] & 255);
        index += 1;
        itemsData[1] = Camera.readShort(runData, index);
        index += 2;
        itemsData[2] = Camera.readShort(runData, index);
        index += 2;
        itemsData[3] = Camera.readShort(runData, index);
        index += 2;
        itemsData[4] = (short) (runData[index] & 255);
        index += 1;
        return index;
    }

    /**
     * Reads y rows of x ints into output and returns the offset after the last one.
     */
    static int readIntGrid(byte[] runData, int index, int[][] output, int y, int x) {
        // Each int takes 4 bytes. For example, 3 rows of 2 advance the offset by 24.
        for (int i = 0; i < y; ++i) {
            for (int j = 0; j < x; ++j) {
                output[i][j] = readInt(runData, index);
                index += 4;
            }
        }
        return index;
    }

    private static int readShortRecord(short[] out, byte[] data, int offset) {
        int i, bSpecial;
        for (i = 0,
             bSpecial = offset;
             i < 10;
             ++i) {
            // Fields 1, 3, 6 and 8 are single signed bytes, and the other six take 2 bytes, so a
            // record spans 16 bytes.
            if (i != 6
                    && i != 1
                    && i != 3
                    && i != 8) {
                out[i] = readUnsignedShort(data, bSpecial);
                bSpecial += 2;
            } else {
                out[i] = (short) data[bSpecial++];
            }
        }
        return bSpecial;
    }

    private static int countRows(int table[][], int listId) {
        int i;
        // Rows are 5 ints wide. Counting stops at the first row whose column 0 reads -1.
        for (i = 0; i < table[listId].length / 5 && readCell(table, listId, i, 0) != -1; i++) {
        }
        return i;
    }


    private static int getIntAt(int table[][], int list, int row, int offset) {
        // These rows are 3 ints wide.
        return table[list][row * 3 + offset];
    }

    private static int classifyDistance(short rect[], int actorType) {
        int itemHalfWidth = (rect[2] - rect[0]) >> 1;
        int itemHalfHeight = (rect[3] - rect[1]) >> 1;
        int itemMidX = rect[0] + itemHalfWidth;
        int itemMidY = rect[1] + itemHalfHeight;

        int xDiff = viewX - itemMidX;
        int yDiff = viewY - itemMidY;
        if (xDiff < 0) {
            xDiff = -xDiff;
        }
        if (yDiff < 0) {
            yDiff = -yDiff;
        }

        int itemWidth = Actor.getFieldValue(actorType, 2);
        int itemHeight = Actor.getFieldValue(actorType, 3);
        // (h << 4) / 16 leaves the height unchanged unless the shift overflows.
        itemHeight = (itemHeight << 4) / 16;
        // The distances become gaps from the view point to the rect's edges, and they are negative
        // when the point lies inside.
        xDiff -= itemHalfWidth;
        yDiff -= itemHalfHeight;

        if (((xDiff) < itemWidth + 60) && ((yDiff) < itemHeight + 80)) {
            // The near band is tested first, so any item within 120 by 160 is 0 even when 1 would
            // also fit.
            if (((xDiff) < 120) && ((yDiff) < 160)) {
                return 0;
            }

            if (((xDiff) < itemWidth) && ((yDiff) < itemHeight)) {
                return 1;
            }

            return 2;
        }

        return 3;
    }

    static int rowSum(short[][] candidates, int row) {
        return countFilled(candidates[row]);
    }

    static int getShortAt(short[][] candidates, int currentCandidateCount, int index) {
        return candidates[currentCandidateCount][index + 1];
    }

    private static int sumWeights(short[][] table, int count, int column, int kind, int flags) {
        int result = 0;
        int i = 0;

        while (i < count) {
            int tileId = table[i][0];
            // Only rows whose tile class is 12 count. Each weighs 1, or its column-5 value under
            // flag 4. A weight of -2 ends the sum and is returned as is.
            if (tileId != -1
                    && tileInfo[tileId][4] == 12) {
                int weight = 1;
                if ((flags & 4) != 0) {
                    weight = table[i][4 + 1];
                }

                if (weight == -2) {
                    return weight;
                }

                result += weight;
            }

            ++i;
        }

        return result;
    }

    private static int findFreeSlot(short[][] lastRow, int party,
                                    short[] item, int flags) {
        short thisTileX = item[0];
        int thisClass = tileInfo[thisTileX][4];

        int totalSize = getPartyCount(party);
        int partyCount = getPartyCount(party);
        int totalFree = 0;
        for (int i = 0; i < partyCount; i++) {
            if (lastRow[i][0] == -1) {
                totalFree++;
            }
        }

        // For party 2, flag 8 keeps 10 free slots in reserve. With 11 free the search proceeds,
        // with 10 it fails.
        int amt1 = ((flags & 8) != 0 && party == 2) ? 10 : 0;
        int amt2 = 0;
        if ((flags & 16) != 0 && party == 2) {
            // Flag 16 reserves one more slot while the party holds no class-12 tile. An item of
            // class 12 itself drops every reserve, including the flag-8 one.
            amt2 = clampValue(1 - sumWeights(lastRow, getPartyCount(party), 4, 12, 0), 0, 2147483647);
            if (amt2 > 0) {
                if (thisClass != 12) {
                    amt1 += amt2;
                } else {
                    amt1 = 0;
                }
            }
        }

        if (totalFree > amt1) {
            return findFreeSlot2(lastRow, 0, totalSize);
        } else {
            return -1;
        }
    }

    private static int findMatchingSlot(short[][] lastRow, short[] item, int party, int flags) {
        int blockRemaining;
        int partySize = blockRemaining = getPartyCount(party);
        int cursor = 0;
        int matchIndex;

        while (true) {
            if (blockRemaining > 0) {
                search: {
                    if (item == null) {
                        matchIndex = -1;
                    } else if (item[0] != -1) {
                        for (matchIndex = cursor; matchIndex < cursor + blockRemaining; matchIndex++) {
                            // In lockedTable, slots listed in lockedSlots are never matched.
                            if (canAttack(item, lastRow[matchIndex]) && (lastRow != lockedTable
                                    || !containsId(lockedSlots, matchIndex))) {
                                break search;
                            }
                        }
                        matchIndex = -1;
                    } else {
                        matchIndex = -1;
                    }
                }

                if (matchIndex != -1) {
                    // Column 5 holds the stack count. A match with 99 or more is full, so the
                    // search resumes after it. A count of -2 is never treated as full.
                    short stack = lastRow[matchIndex][4 + 1];
                    if (stack >= 99 && stack != -2) {
                        cursor = matchIndex + 1;
                        blockRemaining = partySize - cursor;
                        continue;
                    }
                    break;
                }
            }
            matchIndex = -1;
            break;
        }
        // Without a usable match, a free slot is used instead.
        return matchIndex == -1 ? findFreeSlot(lastRow, party, item, flags) : matchIndex;
    }

    private static Actor createActor(int actorType, int isFacingRight, int spriteId, int tileLayer,
                                     int extraFlags, int paramIndex, boolean allocateEvent) {
        // With allocateEvent a fresh MapUnit always replaces the slot. Otherwise a new Actor is
        // made only when the current one is not visible, and a visible one is set up again in
        // place.
        int nextActorId = Actor.nextUid();
        if (allocateEvent) {
            Engine.entities[activeEntities] = new MapUnit();
        } else if (!entities[activeEntities].visible) {
            Engine.entities[activeEntities] = new Actor();
        }

        // Bits 256, 4 and 2 are always set on the new actor.
        int drawFlags = 262 | extraFlags;
        Actor newActor = entities[activeEntities];
        newActor.setParams(scratch2, paramIndex);
        newActor.setup(actorType, nextActorId, isFacingRight, spriteId,
                tileLayer, drawFlags, 0);

        if (allocateEvent) {
            MapUnit.register((MapUnit) newActor);
        }

        setDrawLayer(-1);
        newActor.index = 0;
        // The actor's draw-list item is type 2 keyed by actorId, which resortList uses to update
        // animHandle.
        newActor.animHandle = allocSlot(newActor.animState, 2, newActor.actorId);
        return newActor;
    }

    static GameObject createSprite(int spriteId, int palette, int animId, int x, int y, int rowType,
                                   int resourceId, int depth, boolean looping, int flags) {
        return createSprite(spriteId, palette, animId, x, y, rowType, resourceId, depth, false, flags, null);
    }

    static GameObject createSprite(int spriteId, int palette, int animId, int x, int y, int rowType,
                                   int resourceId, int depth, boolean looping, int flags, GameObject parent) {
        if (resourceId != -1) {
            preloadResource(resourceId);
        }
        return buildSprite(spriteId, palette, animId, x, y, rowType, depth, looping, flags, parent);
    }

    private static GameObject buildSprite(int spriteId, int palette, int animId, int x, int y, int rowType,
                                          int depth, boolean looping, int flags, GameObject parent) {

        GameObject result = null;
        if (animId != -1 && spriteId != -1) {
            result = acquireCell();
            result.init();
            // && binds tighter than ||, so sprite 549 always gets flag 8. Sprite 558 gets it only
            // for anims 1 to 3.
            if (spriteId == 549 || spriteId == 558
                    && animId > 0 && animId <= 3) {
                result.addFlags(8);
            }

            if (spriteId == 535) {
                // Clears the two lowest flag bits, because -4 is ~3.
                flags &= -4;
            }

            if (looping) {
                result.setLooping(true);
            }

            if (spriteId >= 0) {
                result.setTextFont(getSprite(0, spriteId));
            }

            if ((flags & 262144) != 0) {
                result.switchState(animId, true);
            } else {
                result.switchState(animId, false);
            }

            result.addFlags(flags);
            result.setPosition(x, y);
            result.rowIndex = rowType;
            if (rowType == 6 && result.sequencer.boxes != null) {
                for (int i = 0; i < 4; i++) {
                    zeroBox[i] = 0;
                }
                int[] box = zeroBox;
                int w = computeTileDistance(x, y);
                int h = screenToTile(x, y);
                result.setCollisionBox(box[0], box[1], box[2], box[3], w, h, 2);
            }

            // Unparented sprites go on a draw list as type 3 keyed by layer, and the node is kept
            // in anchorX. A negative spriteId skips this.
            if (parent == null) {
                if (spriteId >= 0) {
                    result.anchorX = allocSlot(result.rowIndex, 3, result.layer);
                }
            } else {
                // Child links use column 0 for prev, 1 for next and 2 for depth.
                depth = clampValue(depth, -1, 32767);
                // Only a sprite without a parent is attached. The removeChild guards against it
                // already being in this parent's slots.
                if (result.prevNode == null) {
                    if (parent.indexOfChild(result) != -1) {
                        parent.removeChild(result);
                    }
                    int prevNode = -1;
                    int nextNode = parent.firstChild;

                    // children are kept sorted by depth
                    while (nextNode != -1 && parent.getChildLink(nextNode, 2) < depth) {

                        prevNode = nextNode;
                        nextNode = parent.getChildLink(nextNode, 1);
                    }


                    int newNode = -1;
                    for (int i = 0; i < 8; ++i) {
                        if (parent.getChild(i) == null) {
                            newNode = i;
                            break;
                        }
                    }

                    // A parent holds at most 8 children. When all are taken, the sprite is
                    // returned unattached.
                    if (newNode != -1) {
                        parent.setChildLink(newNode, 2, depth);
                        parent.setChild(newNode, result);
                        result.prevNode = parent;
                        if (prevNode == -1) {
                            parent.setChildLink(newNode, 1, parent.firstChild);
                            if (parent.firstChild != -1) {
                                parent.setChildLink(parent.firstChild, 0, newNode);
                            }

                            parent.firstChild = newNode;
                        } else {
                            int nextNode2 = parent.getChildLink(prevNode, 1);
                            parent.setChildLink(newNode, 0, prevNode);
                            parent.setChildLink(newNode, 1, nextNode2);
                            parent.setChildLink(prevNode, 1, newNode);
                            if (nextNode2 != -1) {
                                parent.setChildLink(nextNode2, 0, newNode);
                            }
                        }
                    }
                }
            }

            if (palette != -1) {
                result.paletteIndex = palette;
            } else {
                result.paletteIndex = 0;
            }
        }
        return result;
    }

    static GameObject createSpriteWithOffset(int template, int dx, int dy, boolean looping, int flags,
                                             GameObject parent) {

        int frameIndex = 0;
        int frameCount = levelCounts[template];
        // With a single variant, variant 0 is always used.
        if (frameCount > 1) {
            frameIndex += nextRandom(frameCount - 1 + 1);
        }

        return createSprite(spriteAttr(template, frameIndex, 7),
                spriteAttr(template, frameIndex, 6), spriteAttr(template, frameIndex, 2),
                spriteAttr(template, frameIndex, 4) + dx,
                spriteAttr(template, frameIndex, 5) + dy, spriteAttr(template, frameIndex, 3),
                spriteAttr(template, frameIndex, 1), spriteAttr(template, frameIndex, 0), false, flags, parent);
    }

    static GameObject createEntity(int row, int flags, GameObject parent) {
        GameObject result = null;
        short[] data = pathTables[row];
        // Row layout: 7 sprite, 6 palette, 2 anim, 4 x, 5 y, 3 row type, 1 resource, 0 depth.
        result = createSprite(data[7], data[6], data[2], data[4] + 0, data[5] + 0,
                data[3], data[1], data[0], false, flags, parent);

        return result;
    }

    public static GameObject createLabel(String text, int palette, int fontId, int extra,
                                         int x, int y) {

        GameObject result = null;
        Font font = sprites2[fontId];
        // Centres on x. For example, text 60 wide at x 100 starts at 70.
        x -= measureText(fontId, text) >> 1;
        initFont(font, 0, 0, 0);
        // A spriteId of -99 skips font lookup and draw-list allocation. The font is set right
        // after instead.
        result = buildSprite(-99, palette, 0, x, y - 10, 7, 32767, false, 4115,
                null);
        result.setTextFont(font);
        result.switchState(0, false);
        result.text = text;
        return result;
    }
}
