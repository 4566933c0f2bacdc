/*
 * Keeps the level's static record tables, read from little-endian 16-bit fields, and the
 * per-object state of placed map objects. The static loaders append one row per call at count
 * times stride, tagging ids with an owner through encodeWith, so each init method must size its
 * table before the matching loads run. Lookups scan the rows linearly. An object is configured by
 * init and setup, takes its sprite from loadSprite, is stepped by updateState, which dispatches on
 * actorKind and ends with updateDisplay and clearActionBits, and is painted by draw. Tile
 * occupancy links map cells to objects through slotOwner.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public class Actor {
    /**
     * Rows loaded into questTable; loadTrigger writes row questCount and then increments it, while
     * initTriggers and resetTriggers set it back to 0.
     */
    public static int questCount;

    /**
     * Rows loaded into skillTable, three ints each; findLinkIndex scans only this many rows.
     */
    public static int skillCount;

    /**
     * Left, top, right and bottom limits applied by moveBy when flag 0x8000000 is set;
     * initScrollBounds allocates it.
     */
    public static short[] clampBounds;

    /**
     * Kind 8 objects currently registered by updateState. initActive sizes it to 16, and when it
     * is full the entry with the smallest enterTime is evicted.
     */
    public static Actor[] activeActors;

    /**
     * Twelve stat tables filled by loadTables. Element 0 of each holds its column count, and
     * tableValue indexes rows after that header.
     */
    public static int[][] statTable;

    public static short[] scrollBounds;

    /**
     * Number of leading activeActors entries in use; removeActive keeps the list packed by moving
     * the last entry into the freed index.
     */
    public static int activeCount;

    /**
     * Rows of five ints stored in sequenceTable by loadStateRecord.
     */
    public static int sequenceCount;

    /**
     * Rows accepted into itemTable by loadMapRecord; a record whose column 5 key repeats an
     * earlier row is not counted.
     */
    public static int itemCount;

    /**
     * Rows in entryTable, twelve ints each; this count also bounds the scans that fill
     * entryResult.
     */
    public static int entryCount;

    /**
     * Rows in triggerTable, eight ints each, appended by loadSpawn.
     */
    public static int triggerCount;

    /**
     * Rows in rewardTable, seven ints each, appended by loadItem.
     */
    public static int rewardCount;

    /**
     * Number of (type, value) pairs in linkTable, appended by loadPair.
     */
    public static int timerCount;

    /**
     * Row count per frame type, indexed by type minus 1045, so types 1045 to 1049 use indexes 0 to
     * 4.
     */
    public static int[] animCounts;

    /**
     * Pairs of ints: element 2n holds a type code and element 2n+1 the owner-encoded value, both
     * read through pairField.
     */
    public static int[] linkTable;

    /**
     * Maps a 6-bit occupancy slot, stored in bits 2 to 7 of a tile value, to the id of the object
     * holding it; -1 marks a free slot. resetSlotOwners allocates 32 entries.
     */
    public static int[] slotOwner;

    /**
     * Next low part for ids made by nextUid. resetUid puts it back to 9999, which is the lower
     * limit isStaticObject checks.
     */
    public static int nextId = 9999;

    public static boolean debugFlag = false;

    public static boolean pausedFlag = false;

    /**
     * Five ints per row, filled by loadStateRecord with column 0 owner-encoded.
     */
    public static int[] sequenceTable = null;

    /**
     * Six ints per row. Column 0 is an owner-encoded id, and columns 1 and 2 are a pixel position
     * that loadTrigger snaps to a tile. Column 3 is rewritten to a row index by resolveQuestLinks,
     * and columns 4 and 5 are read by updateMode when a row is reached.
     */
    public static int[] questTable = null;

    /**
     * Scratch copy of one questTable row, filled by loadQuestRow. It is shared, so it must be
     * reread after any call that may load another row.
     */
    public static int[] questRow = new int[6];

    /**
     * Three ints per row: column 0 is an owner-encoded key, and columns 1 and 2 are a pixel
     * position read by linkX and linkY.
     */
    public static int[] skillTable = null;

    /**
     * Scratch copy of one skillTable row, filled by loadLinkBuffer.
     */
    public static int[] skillRow = new int[3];

    /**
     * Ten ints per row. Columns 0 and 4 are owner-encoded, column 3 is a condition checked at load
     * time, and column 5 is a key kept unique by loadMapRecord.
     */
    public static int[] itemTable = null;

    /**
     * Twelve ints per row: column 0 is the record type, column 2 the owner-encoded key, column 5 a
     * group key and column 9 a condition id or -1.
     */
    public static int[] entryTable = null;

    /**
     * Result buffer returned by collectActiveRows, with one slot per entry row; each call
     * overwrites it.
     */
    private static int[] entryResult = null;

    /**
     * Eight ints per row. Column 0 is an owner-encoded id, column 3 a flag index and column 4 the
     * object key. Columns 5 and 6 are scripts chosen by the flag's value, and column 7 is a
     * condition id or -1.
     */
    public static int[] triggerTable = null;

    /**
     * Seven ints per row, with columns 0, 3 and 4 owner-encoded. Column 3 is the key hasItemOfKind
     * matches, and column 6 is a condition id or -1.
     */
    public static int[] rewardTable = null;

    /**
     * Pairs (row stride, loaded field count) per frame type index. Types 1046 and 1049 have one
     * spare column past the loaded fields, column 7 and column 8 respectively, which fireTrigger
     * uses as a countdown and a progress counter.
     */
    private static int[] frameDims = {7, 7, 8, 7, 7, 7, 8, 8, 9, 8};

    /**
     * Column holding the condition id for each frame type index; conditionHolds reads it.
     */
    private static int[] conditionSlots = {6, 6, 6, 7, 7};

    /**
     * Column per frame type index that loadFrame owner-encodes. Every entry is 0, so column 0 is
     * encoded for each type.
     */
    private static int[] baseOffsets = {0, 0, 0, 0, 0};

    /**
     * Pairs (first, end) of further columns that loadFrame owner-encodes: columns 3 and 4 for
     * indexes 0 and 2, column 4 for index 1, and column 5 for indexes 3 and 4.
     */
    private static int[] loopRanges = {3, 5, 4, 5, 3, 5, 5, 6, 5, 6};

    /**
     * One int array per frame type index, sized stride times capacity by allocAnim; loadFrame
     * appends rows to it.
     */
    public static int[][] animData = null;

    /**
     * Per-object parameters copied from level data by init or setParams. Their meaning depends on
     * actorKind, as read in updateState.
     */
    int[] params;

    /**
     * GameObject cells acquired in setup; the first becomes mainPart, and reset hands each one
     * back to the engine.
     */
    private GameObject[] parts;

    protected GameObject mainPart;

    /**
     * Tiling for draw: rows, columns, then the pixel step between rows and the pixel step between
     * columns.
     */
    private short[] moveBox;

    public int actorType;

    public int actorKind;

    public int animState;

    public int stateMachine;

    public int flags;

    protected int spriteId;

    public int sheetIndex;

    public int actorId;

    public int targetCellX;

    public int prevX;

    public int prevY;

    public int posX;

    public int posY;

    public int targetCellY;

    /**
     * Ten ints. Indexes 0 and 1 are acceleration, 2 and 3 velocity, and 4 and 5 position, all in
     * 1/256 pixel. Indexes 6 to 9 are the minimum and maximum x and y velocity that applyMotion
     * clamps to.
     */
    public int[] motion;

    /**
     * Frame-derived rectangle computed by updateDisplay; getBounds and syncSprite prefer it over
     * bounds whenever it exists.
     */
    public short[] drawBounds;

    public int templateIndex;

    public int anchorX;

    /**
     * For kind 8, the game time of registration, used to pick the eviction victim. Kinds 9 and 15
     * reuse it as a 0/1 latch so an action fires once per entry.
     */
    private int enterTime;

    /**
     * Pending action bits, set by setActionBit and cleared by consumeAction. clearActionBits drops
     * all but 0x910000 at the end of every updateState.
     */
    private int actionBits;

    /**
     * Tile type saved by markTile and written back by restoreCell.
     */
    private int savedTile;

    private int partCount;

    /**
     * Current questTable row, read by the path states 9 and 10.
     */
    private int triggerIndex;

    /**
     * State that updateMode switches to once the animation started by waitThen reaches its last
     * frame.
     */
    private int nextMode;

    /**
     * Countdown in ticks shared by the per-kind logic; kind 8 uses it instead as a 0/1 latch for
     * the prompt.
     */
    public int timer;

    public int zOrder;

    public int lives = 3;

    /**
     * startHiding sets it to 12, and isIdle reports true only while it is 0.
     */
    int hideTimer = 0;

    /**
     * Left, top, right and bottom in pixels. moveBy shifts it along with the position, and
     * adjustHitRect resizes it.
     */
    public short[] bounds = new short[4];

    /**
     * Occupancy slot obtained from allocSlot, or -1 when the object marks no tiles.
     */
    protected int slotIndex = -1;

    protected boolean visible = true;

    /**
     * Animation handle from Engine.acquireAnim, or -1 when none is held; setAnimState changes the
     * state only while a handle is held.
     */
    public int animHandle = -1;

    public Actor() {
    }

    /**
     * Owner-encodes one column of an entity row in place; rows are twelve ints wide.
     */
    private static void encodeEntityField(int row, int owner, int column) {
        int encoded = encodeWith(owner, entityField(row, column));
        entryTable[row * 12 + column] = encoded;
    }

    /**
     * Allocates storage for count rows of one frame type, using the stride from frameDims. The
     * first call also creates the five-slot arrays with zeroed counts. Example: type 1049 maps to
     * index 4 with stride 9, so 10 rows take 90 ints.
     */
    public static void allocAnim(int type, int count) {
        if (animData == null) {
            animData = new int[5][];
            animCounts = new int[5];
        }
        int index = type - 1045;
        animData[index] = new int[frameDims[index << 1] * count];
    }

    /**
     * Scans the rows of one frame type in order and stops at the first row that yields a script id
     * above 0. That id is mapped to a slot with Engine.indexOfType; the slot is queued while any
     * unit is alive and released at once otherwise. Types 1046 and 1049 update their counters on
     * every matching row visited before the firing one, and rows after it are left untouched.
     */
    public static void fireTrigger(int type, int target) {
        int count = animCounts[type - 1045];
        int script = -1;
        for (int row = 0; row < count; row++) {
            switch (type) {
                case 1045:
                    // Types 1045 and 1047 fire when the key in column 3 equals target and the
                    // row's condition holds.
                    if (frameCell(type, row, 3) == target && conditionHolds(type, row)) {
                        script = frameCell(type, row, 4);
                    }
                    break;
                case 1046: {
                    int key = frameCell(type, row, 3);
                    // A key of -1 matches any target. The countdown in column 7 fires only on the
                    // event that brings it to exactly 0; later events drive it negative without
                    // firing again.
                    if (key != target && key != -1 || !conditionHolds(type, row)) {
                        break;
                    }
                    int remaining = frameCell(type, row, 7) - 1;
                    setFrameCell(type, row, 7, remaining);
                    if (remaining == 0) {
                        script = frameCell(type, row, 4);
                    }
                    break;
                }
                case 1047:
                    if (frameCell(type, row, 3) == target && conditionHolds(type, row)) {
                        script = frameCell(type, row, 4);
                    }
                    break;
                case 1048:
                    // Type 1048 also requires column 4 to equal the engine's message flag for
                    // target, and takes its script from column 5.
                    if (frameCell(type, row, 3) == target && frameCell(type, row, 4) == Engine.getMessageFlag(target) && conditionHolds(type, row)) {
                        script = frameCell(type, row, 5);
                    }
                    break;
                case 1049: {
                    int key = frameCell(type, row, 3);
                    if (key != target && key != -1 || !conditionHolds(type, row)) {
                        break;
                    }
                    // Column 8 counts matching events. Example: with goal 3 and progress 0, the
                    // third event stores 3 and fires the script in column 5.
                    int progress = frameCell(type, row, 8);
                    int goal = frameCell(type, row, 4);
                    int next = progress + 1;
                    setFrameCell(type, row, 8, next);
                    if (next == goal) {
                        script = frameCell(type, row, 5);
                    }
                    break;
                }
                default:
                    break;
            }
            // A script of 0 or below means no row has fired yet, so the scan continues.
            if (script > 0) {
                break;
            }
        }
        if (script > 0) {
            int slot = Engine.indexOfType(script);
            if (slot >= 0) {
                if (Engine.anyUnitAlive()) {
                    Engine.queueAction(slot);
                } else {
                    Engine.releaseSlot(slot, false);
                }
            }
        }
    }

    /**
     * Marks a footprint of i tiles along x by j tiles along y, starting at the object's cell, with
     * this object's slot. Cells that Engine.isOpenOrDone rejects are left unchanged.
     */
    private void paintSlots(int i, int j) {
        int k = cellX();
        int l = cellY();
        for (int i1 = 0; i1 < j; i1++) {
            for (int j1 = 0; j1 < i; j1++) {
                markTile(k + j1, l + i1, slotIndex);
            }
        }
    }

    /**
     * Clears the same footprint, touching only cells whose slot currently maps to this object, so
     * cells taken over by another object keep their marks.
     */
    private void releaseSlots(int i, int j) {
        int k = cellX();
        int l = cellY();
        for (int i1 = 0; i1 < j; i1++) {
            for (int j1 = 0; j1 < i; j1++) {
                if (objectAt(k + j1, l + i1) == this) {
                    restoreCell(k + j1, l + i1, slotIndex);
                }
            }
        }
    }

    private static int mapField(int i, int j) {
        return itemTable[i * 10 + j];
    }

    /**
     * Returns the low 24 bits when the top byte equals Engine.currentLevel, and -1 otherwise.
     */
    static int stripTag(int i) {
        return (i >> 24) == Engine.currentLevel ? i & 0xffffff : -1;
    }

    /**
     * Turns a kind in the mover range 11 to 19 into a stat table index from 0 to 8.
     */
    public static int adjustRow(int i) {
        return i - 11;
    }

    private static int entityField(int i, int j) {
        return entryTable[i * 12 + j];
    }

    /**
     * Reads a row count, then rows times columns ints, into statTable[table] behind a column-count
     * header. It returns the offset just past the table so the calls can be chained. A table with
     * 0 rows still gets its header.
     */
    private static int loadTable(int table, int columns, byte[] data, int offset) {
        int rows = Engine.readInt(data, offset);
        int pos = offset + 4;
        int size = rows * columns;
        statTable[table] = new int[size + 1];
        statTable[table][0] = columns;
        for (int i = 1; i <= size; i++) {
            statTable[table][i] = Engine.readInt(data, pos);
            pos += 4;
        }
        return pos;
    }

    // Rolls damage from the min/max columns of row and applies it to target.
    private static void hitTarget(int row, MapUnit target) {
        // Both bounds come from table 11, columns 2 and 1, shifted into 8.8 fixed point.
        // nextRandom receives the width of the range plus 1, and the minimum is added back.
        // Example: min 2 and max 5 give 512 plus nextRandom(769).
        int minDamage = tableValue(11, row, 2) << 8;
        target.applyDamage(Engine.nextRandom((tableValue(11, row, 1) << 8) - minDamage + 1) + minDamage, 131072, 0, 0, false, null);
    }

    /**
     * Appends one row of a frame type from sign-extended little-endian 16-bit fields, then
     * owner-encodes the columns chosen by baseOffsets and loopRanges. Spare columns past the
     * loaded fields keep whatever the array holds, which is zero after allocAnim; fireTrigger uses
     * them as counters.
     */
    public static void loadFrame(int type, byte[] data, int offset, int owner) {
        int index = type - 1045;
        int stride = frameDims[index << 1];
        int fieldCount = frameDims[(index << 1) + 1];
        int row = animCounts[index];
        int base = row * stride;
        for (int i = 0; i < fieldCount; i++) {
            animData[index][base + i] = (short) (data[(i << 1) + offset] & 0xff | (data[(i << 1) + offset + 1] & 0xff) << 8);
        }
        animData[index][baseOffsets[index] + base] = encodeWith(owner, animData[index][base + baseOffsets[index]]);
        int column = loopRanges[index << 1];
        int end = loopRanges[(index << 1) + 1];
        for (; column < end; column++) {
            setFrameCell(type, row, column, encodeWith(owner, frameCell(type, row, column)));
        }
        animCounts[index]++;
    }

    /**
     * Appends a (type, value) pair. The 16-bit value is sign-extended before encoding, so 0xFFFF
     * stays -1 because encodeWith leaves values at or below 0 unchanged.
     */
    public static void loadPair(byte[] data, int offset, int type, int owner) {
        int base = timerCount << 1;
        linkTable[base] = type;
        short value = (short) (data[offset] & 0xff | (data[offset + 1] & 0xff) << 8);
        linkTable[base + 1] = encodeWith(owner, value);
        timerCount++;
    }

    /**
     * Appends one entry row: column 0 gets the type, column 1 is cleared, then fieldCount minus 1
     * little-endian fields fill from column 2, with zeros after them. Column 2, columns 6 to 8
     * and, for types 1035, 1036 and 1038, column 10 are owner-encoded.
     */
    public static void loadEntity(byte[] data, int offset, int fieldCount, int type, int owner) {
        int base = entryCount * 12;
        entryTable[base] = type;
        entryTable[base + 1] = 0;
        int i;
        for (i = 0; i < fieldCount - 1; i++) {
            entryTable[base + 2 + i] = (short) (data[(i << 1) + offset] & 0xff | (data[(i << 1) + offset + 1] & 0xff) << 8);
        }
        entryTable[base + 2] = encodeWith(owner, entryTable[base + 2]);
        for (; i < 10; i++) {
            entryTable[base + 2 + i] = 0;
        }
        for (int column = 6; column < 9; column++) {
            encodeEntityField(entryCount, owner, column);
        }
        if (type == 1035) {
            encodeEntityField(entryCount, owner, 10);
        } else if (type == 1036) {
            encodeEntityField(entryCount, owner, 10);
        } else if (type == 1038) {
            encodeEntityField(entryCount, owner, 10);
        }
        entryCount++;
    }

    /**
     * Stores the four values as shorts, so anything outside the 16-bit range is truncated.
     */
    public static void setRect(short[] aword0, int i, int j, int k, int l) {
        aword0[0] = (short) i;
        aword0[1] = (short) j;
        aword0[2] = (short) k;
        aword0[3] = (short) l;
    }

    /**
     * Finds the object occupying a tile: bits 2 to 7 of the tile value select a slot, and
     * slotOwner gives the id to look up. Returns null off the map, when those bits are 0, or when
     * the slot is free.
     */
    protected static Actor objectAt(int i, int j) {
        Actor actor = null;
        if (Engine.inBounds(i, j)) {
            int k = Engine.getTileValue2(i, j);
            if ((k & 0xfc) != 0) {
                int l = slotOwner[(k >> 2) & 0x3f];
                if (l != -1) {
                    actor = Engine.findSpriteById(l);
                }
            }
        }
        return actor;
    }

    // Repeats the sprite over a rows x cols tile footprint when drawing.
    private void setupMoveBox(int rows, int cols) {
        // Sets steps of (22, 11) between rows and (-22, 11) between columns, and draw starts each
        // row from the previous row's start. Example: 2 by 2 at (100, 50) draws at (100, 50), (78,
        // 61), (122, 61) and (100, 72).
        if (moveBox == null) {
            moveBox = new short[6];
        }
        moveBox[0] = (short) rows;
        moveBox[1] = (short) cols;
        moveBox[2] = 22;
        moveBox[3] = 11;
        moveBox[4] = -22;
        moveBox[5] = 11;
    }

    // Hits every matching unit standing on this object's footprint; returns whether any was found.
    private boolean hitActorsInArea(int row, int cooldown) {
        // Scans the params[1] by params[2] footprint column by column. A unit counts only on its
        // own anchor cell, so a unit spanning several cells is found once. A faction of 4 in
        // column 0 of table 11 matches every non-zero team. After each find the scan resumes from
        // that unit's cell, skipping it, so each pass finds the next unit.
        int startX = cellX();
        int startY = cellY();
        int originY = startY;
        int width = params[1];
        int height = params[2];
        int endX = startX + width;
        int endY = startY + height;
        boolean hit = false;
        Actor found = null;
        do {
            int faction = tableValue(11, row, 0);
            int x = startX;
            search:
            while (true) {
                if (x >= endX) {
                    found = null;
                    break;
                }
                // Only the first column of a resumed scan starts at the found unit's row; later
                // columns start at the footprint's top row.
                for (int y = (x == startX ? startY : originY); y < endY; y++) {
                    Actor other = objectAt(x, y);
                    if (other != null && other != found) {
                        int otherFaction = other.teamId();
                        if ((faction == 4 || faction == otherFaction) && otherFaction != 0) {
                            if (other.cellX() == x && other.cellY() == y) {
                                found = other;
                                break search;
                            }
                        }
                    }
                }
                x++;
            }
            if (found != null) {
                MapUnit unit = (MapUnit) found;
                // A unit whose hitCooldown is above 0 still counts as found but takes no damage.
                if (unit.hitCooldown <= 0) {
                    unit.hitCooldown = cooldown;
                    hitTarget(row, unit);
                }
                hit = true;
                startX = found.cellX();
                startY = found.cellY();
            }
        } while (found != null);
        return hit;
    }

    static int itemField(int i, int j) {
        return rewardTable[i * 7 + j];
    }

    /**
     * True when column 11 of the engine row for this type is 2; setup and teamId then read MapUnit
     * stats for this object.
     */
    static boolean usesFrames(int i) {
        return Engine.rowValueAt(i, 11) == 2;
    }

    /**
     * Reads the condition column for this type; -1 means there is no condition.
     */
    private static boolean conditionHolds(int i, int j) {
        int k = frameCell(i, j, conditionSlots[i - 1045]);
        return k != -1 ? Engine.checkCondition(k) : true;
    }

    private static int pairField(int i, int j) {
        return linkTable[(i << 1) + j];
    }

    /**
     * Sizes sequenceTable for i rows of five ints and empties it; this must run before
     * loadStateRecord.
     */
    static void initStateTable(int i) {
        sequenceTable = new int[i * 5];
        sequenceCount = 0;
    }

    /**
     * Kinds 11 to 19 read stat tables through adjustRow and readActionIndex.
     */
    public static boolean isMoverKind(int i) {
        return (i >= 11) && (i <= 19);
    }

    /**
     * Sizes questTable for i rows of six ints and empties it.
     */
    static void initTriggers(int i) {
        questTable = new int[i * 6];
        questCount = 0;
    }

    /**
     * Sizes skillTable for i rows of three ints and empties it.
     */
    public static void initSkills(int i) {
        skillTable = new int[i * 3];
        skillCount = 0;
    }

    /**
     * Sizes itemTable for i rows of ten ints and empties it.
     */
    public static void initMapTable(int i) {
        itemTable = new int[i * 10];
        itemCount = 0;
    }

    /**
     * Finds the row whose column 5 equals i, then the row whose column 0 equals that row's column
     * 0, and releases the slot of its column 4 script. If either lookup fails, the result is -1
     * and nothing runs.
     */
    public static void runMapScript(int i) {
        int script = mapFieldByKey(mapValueByKey(i), 4);
        if (script > 0) {
            Engine.releaseSlot(Engine.indexOfType(script), false);
        }
    }

    private static int spawnField(int i, int j) {
        return triggerTable[(i << 3) + j];
    }

    /**
     * Widens bounds to width i, split evenly between both sides, and raises the top so the height
     * becomes j; the bottom edge stays where it is. Example: bounds (0, 0, 0, 0) with 64 and 64
     * become (-32, -64, 32, 0). An odd width difference loses one pixel.
     */
    private void adjustHitRect(int i, int j) {
        int k = i - boxWidth();
        int l = j - boxHeight();
        bounds[0] -= (short) (k >> 1);
        bounds[1] -= (short) l;
        bounds[2] += (short) (k >> 1);
    }

    /**
     * Extracts the 12-bit owner that encodeWith stores in bits 16 to 27.
     */
    static int objectIdOf(int i) {
        return (i >> 16) & 0xfff;
    }

    /**
     * Returns column j of the first triggerTable row whose column 0 equals i, or -1 when i is not
     * above 0 or no row matches.
     */
    public static int lookupSpawn(int i, int j) {
        int k = -1;
        if (i > 0) {
            int l = triggerCount * 8;
            for (int i1 = 0; i1 < l; i1 += 8) {
                if (spawnField(i1 / 8, 0) == i) {
                    k = i1 / 8;
                    break;
                }
            }
        }
        return k != -1 ? spawnField(k, j) : -1;
    }

    /**
     * Returns column 1 of the skillTable row keyed by i, or -1 when there is none.
     */
    public static int findQuestNext(int i) {
        int j = findLinkIndex(i);
        return j != -1 ? linkX(j) : -1;
    }

    /**
     * Returns column 2 of the skillTable row keyed by i, or -1 when there is none.
     */
    public static int findQuestPrev(int i) {
        int j = findLinkIndex(i);
        return j != -1 ? linkY(j) : -1;
    }

    /**
     * Appends a five-field row, owner-encodes column 0 and returns the new row's index.
     */
    static int loadStateRecord(byte[] data, int i, int j) {
        int k = sequenceCount * 5;
        for (int l = 0; l < 5; l++) {
            sequenceTable[k + l] = (short) ((data[i + (l << 1)] & 0xff) | ((data[i + (l << 1) + 1] & 0xff) << 8));
        }
        sequenceTable[k] = encodeWith(j, sequenceTable[k]);
        return sequenceCount++;
    }

    /**
     * Succeeds when nextRandom(25601) is at most chance. On success it damages the player through
     * table 9, but only when the player's last cell is within one tile, spawns the effect unless
     * it is -1, and queues state 15. Otherwise it plays sound and queues state 14. Either way anim
     * plays first, and the queued state applies once it ends.
     */
    private void onInteract(int chance, int row, int anim, int nextAnim, int sound) {
        MapUnit.pendingTarget = null;
        MapUnit.targetDirty = true;
        int roll = Engine.nextRandom(25601);
        int next = 14;
        if (roll <= chance) {
            int damageRow = tableValue(9, row, 2);
            int effect = tableValue(9, row, 1);
            if (Engine.chebyshevDistance(cellX(), cellY(), Engine.player.lastCellX, Engine.player.lastCellY) <= 1) {
                hitTarget(damageRow, Engine.player);
            }
            if (effect != -1) {
                Engine.spawnEffectAt(effect, posX, posY);
            }
            next = 15;
        } else {
            Engine.playMenuSound(sound);
        }
        waitThen(anim, nextAnim, next);
    }

    /**
     * Fills a rect covering k by l tiles from the tile under (i, j - 11). Left and right come from
     * the pixel x of the corner tiles with a 22-pixel margin; top comes from the first tile's
     * depth, and bottom from the far corner's depth plus 22.
     */
    public static void computeRect(short aword0[], int i, int j, int k, int l) {
        int i1 = Engine.computeTileDistance(i, j - 11);
        int j1 = Engine.screenToTile(i, j - 11);
        int k1 = (i1 + k) - 1;
        int l1 = (j1 + l) - 1;
        setRect(aword0, Engine.tileToPixelX(i1, l1) - 22, Engine.computeDepth(i1, j1), Engine.tileToPixelX(k1, j1) + 22, Engine.computeDepth(k1, l1) + 22);
    }

    private void applyEffect(int i) {
        Engine.updateRegion(i, posX, posY);
    }

    /**
     * Copies row i of questTable into questRow.
     */
    private static void loadQuestRow(int i) {
        int base = i * 6;
        for (int j = 0; j < 6; j++) {
            questRow[j] = questTable[base + j];
        }
    }

    private static void loadLinkBuffer(int i) {
        int base = i * 3;
        for (int j = 0; j < 3; j++) {
            skillRow[j] = skillTable[base + j];
        }
    }

    private void followPath(int index) {
        if (index >= 0) {
            this.triggerIndex = index;
            ((int[]) null)[2] = 0;
            ((int[]) null)[3] = 0;
            mainPart.switchState(((short[]) null)[2], true);
            int current = this.triggerIndex;
            short speed = ((short[]) null)[0];
            short spread = ((short[]) null)[1];
            loadQuestRow(current);
            int targetX = questRow[1];
            int targetY = questRow[2];
            int dx = targetX - posX;
            int dy = targetY - posY;
            int distSq = dx * dx + dy * dy;
            stopMotion();
            if (distSq != 0) {
                int dist = Engine.isqrt(distSq);
                int dirX = (dx << 8) / dist;
                int dirY = (dy << 8) / dist;
                motion[0] = speed * dirX >> 8;
                motion[1] = speed * dirY >> 8;
                int rangeX = Math.abs(dirX * spread >> 8);
                int rangeY = Math.abs(spread * dirY >> 8);
                motion[6] = -rangeX;
                motion[7] = rangeX;
                motion[8] = -rangeY;
                motion[9] = rangeY;
            }
            stateMachine = 9;
        } else {
            short anim = ((short[]) null)[4];
            short next = ((short[]) null)[5];
            if (anim >= 0) {
                mainPart.switchState(anim, true);
            }
            stateMachine = next;
        }
    }

    public static void resetUid() {
        nextId = 9999;
    }

    /**
     * Sizes entryTable and the entryResult buffer for i rows and empties the table.
     */
    public static void initEntities(int i) {
        entryTable = new int[i * 12];
        entryResult = new int[i];
        entryCount = 0;
    }

    /**
     * Rebuilds entryResult for group i only when i is a flag index from 0 to 73 and at least one
     * enabled row matches; otherwise the buffer is left as it was.
     */
    public static void rebuildMatches(int i) {
        if (i >= 0 && i < 74 && countActive(i) > 0) {
            collectActiveRows(i);
        }
    }

    /**
     * Sizes triggerTable for i rows of eight ints and empties it.
     */
    public static void initSpawns(int i) {
        triggerTable = new int[i << 3];
        triggerCount = 0;
    }

    /**
     * For each ready spawn row whose column 4 equals i and whose column 3 is a flag index from 0
     * to 73, acts on that flag's value. A value of 1 releases the column 5 script while no unit is
     * alive, or refreshes the flag's slot when column 5 is 0 or below. A value of 2 releases the
     * column 6 script while no unit is alive. Other values do nothing.
     */
    public static void runItemEffects(int i) {
        for (int j = 0; j < triggerCount; j++) {
            if (spawnField(j, 4) != i || !triggerReady(j)) {
                continue;
            }
            int k = spawnField(j, 3);
            if (k < 0 || k >= 74) {
                continue;
            }
            int l = Engine.getFlag(k);
            if (l == 1) {
                int i1 = spawnField(j, 5);
                if (i1 > 0) {
                    int j1 = Engine.indexOfType(i1);
                    if (j1 >= 0) {
                        if (!Engine.anyUnitAlive()) {
                            Engine.releaseSlot(j1, false);
                        }
                    }
                } else {
                    Engine.refreshSlot(k, true);
                }
            } else if (l == 2) {
                int j1 = spawnField(j, 6);
                if (j1 > 0) {
                    int k1 = Engine.indexOfType(j1);
                    if (k1 >= 0) {
                        if (!Engine.anyUnitAlive()) {
                            Engine.releaseSlot(k1, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes rewardTable for i rows of seven ints and empties it.
     */
    public static void initItems(int i) {
        rewardTable = new int[i * 7];
        rewardCount = 0;
    }

    /**
     * Sizes linkTable for i pairs and empties it.
     */
    public static void initPairs(int i) {
        linkTable = new int[i << 1];
        timerCount = 0;
    }

    /**
     * Allocates params only when none exist, so a later, larger count keeps using the smaller
     * array.
     */
    private void ensureParams(int i) {
        if (i > 0 && params == null) {
            params = new int[i];
        }
    }

    /**
     * Marks all 32 slots free; allocSlot never hands out slot 0.
     */
    public static void resetSlotOwners() {
        if (slotOwner == null) {
            slotOwner = new int[32];
        }
        for (int i = 0; i < 32; i++) {
            slotOwner[i] = -1;
        }
    }

    private static int linkY(int i) {
        loadLinkBuffer(i);
        return skillRow[2];
    }

    /**
     * Returns the index of the first skillTable row whose column 0 equals i, or -1. Keys at or
     * below 0 never match.
     */
    private static int findLinkIndex(int i) {
        int j = -1;
        if (i > 0) {
            int l = skillCount * 3;
            for (int i1 = 0; i1 < l; i1 += 3) {
                if (skillTable[i1 + 0] == i) {
                    j = i1 / 3;
                    break;
                }
            }
        }
        return j;
    }

    /**
     * A spawn row is ready when its column 7 condition is -1 or holds.
     */
    private static boolean triggerReady(int i) {
        int j = spawnField(i, 7);
        return j == -1 || Engine.checkCondition(j);
    }

    /**
     * Makes an id with owner 256 and the next counter value; the first id after resetUid is (256
     * << 16) | 9999.
     */
    public static int nextUid() {
        return encodeWith(256, nextId++);
    }

    /**
     * Returns column 0 of the first itemTable row whose column 5 equals i, or -1.
     */
    public static int mapValueByKey(int i) {
        for (int j = 0; j < itemCount; j++) {
            if (mapField(j, 5) == i) {
                return mapField(j, 0);
            }
        }
        return -1;
    }

    /**
     * Counts entry rows whose column 5 equals i and whose column 9 condition is -1 or holds.
     */
    public static int countActive(int i) {
        int j = 0;
        for (int k = 0; k < entryCount; k++)
            if (entityField(k, 5) == i && isEnabledEntity(k))
                j++;

        return j;
    }

    /**
     * Returns column 2 of the first enabled entry row in group i, or -1.
     */
    public static int firstActiveRow(int i) {
        for (int j = 0; j < entryCount; j++) {
            if (entityField(j, 5) != i || !isEnabledEntity(j)) {
                continue;
            }
            return entityField(j, 2);
        }

        return -1;
    }

    public static void resetGlobals() {
        MapUnit.saveRoster();
    }

    static void initScrollBounds() {
        scrollBounds = new short[4];
        clampBounds = new short[4];
    }

    /**
     * The nested calls run innermost first, so the data holds table 6 at offset 0, followed by
     * tables 3, 9, 11, 10, 5, 7, 2, 1, 4, 0 and 8, each with the column count given beside it.
     */
    static void loadTables(byte data[]) {
        statTable = new int[12][];
        loadTable(8, 1, data,
                loadTable(0, 3, data,
                        loadTable(4, 3, data,
                                loadTable(1, 4, data,
                                        loadTable(2, 6, data,
                                                loadTable(7, 2, data,
                                                        loadTable(5, 5, data,
                                                                loadTable(10, 7, data,
                                                                        loadTable(11, 4, data,
                                                                                loadTable(9, 3, data,
                                                                                        loadTable(3, 2, data,
                                                                                                loadTable(6, 12, data, 0))))))))))));
    }

    // Starts a dialog or runs the attached script when the player steps on this trigger.
    private void activateTrigger() {
        // Nothing happens while the player is removed. With type 11 and a negative script, it
        // opens a dialog: a speaker in params[7] gives mode 0, otherwise mode 1 uses params[5] and
        // params[6], and a params[8] at or below 0 picks a default dialog id. With a script and no
        // unit alive, it releases the script and then acts on params[3]: a negative value
        // deactivates, a positive one starts a cooldown. State 8 is entered whenever the player is
        // present.
        int dialogParam = -1;
        if (!Engine.player.isRemoved()) {
            int script = params[2];
            if (actorType == 11 && script < 0) {
                int speaker = params[7];
                int target;
                int mode;
                int extra;
                if (speaker != -1) {
                    target = speaker;
                    mode = 0;
                    extra = -1;
                } else {
                    mode = 1;
                    target = params[5];
                    extra = params[6];
                }
                int dialog = params[8];
                if (dialog <= 0) {
                    if (speaker != -1) {
                        dialog = 6151;
                    } else {
                        dialog = 6150;
                        dialogParam = Engine.lookupDialogValue(target, 3);
                    }
                }
                Engine.setDialogParam(dialogParam);
                Engine.openDialog(dialog, mode, target, extra);
            } else if (script >= 0 && !Engine.anyUnitAlive()) {
                Engine.releaseSlot(params[2], false);
                int delay = params[3];
                if (delay < 0) {
                    deactivate();
                } else if (delay > 0) {
                    flags |= 0x100;
                    // Scales params[3] by 24/1000 with rounding: 1000 gives 24 ticks, and 250
                    // gives 6.
                    timer = (delay * 24 + 500) / 1000;
                }
            }
            stateMachine = 8;
        }
    }

    /**
     * Claims the first free slot from 1 to 31 for owner. Slot 0 is skipped because its tile bits
     * would be 0, which objectAt treats as empty. Returns -1 when every slot is taken.
     */
    private static int allocSlot(int owner) {
        for (int i = 1; i < 32; i++) {
            if (slotOwner[i] == -1) {
                slotOwner[i] = owner;
                return i;
            }
        }
        return -1;
    }

    /**
     * Owner-encodes a script id with this object's owner and maps it to a slot; ids at or below 0
     * give -1.
     */
    private int resolveSlot(int i) {
        return i > 0 ? Engine.indexOfType(encodeForObject(i)) : -1;
    }

    private boolean hasMotion() {
        return (motion != null);
    }

    /**
     * While flag 0x10 is set, holds mainPart on anim and returns true so the caller skips its
     * logic for this update.
     */
    private boolean syncFrame(int anim) {
        boolean waiting = true;
        if ((flags & 0x10) != 0) {
            if (mainPart.sequencer.paletteIndex != anim) {
                mainPart.switchState(anim, true);
            }
        } else {
            waiting = false;
        }
        return waiting;
    }

    /**
     * Condition 2 holds when the player stands on this object's cell, and 65537 consumes a pending
     * 0x1000000 action bit. Any other value never holds.
     */
    private boolean checkCondition(int condition) {
        boolean met = false;
        switch (condition) {
            case 2: {
                int x = cellX();
                int y = cellY();
                int playerX = Engine.player.cellX();
                int playerY = Engine.player.cellY();
                if (x == playerX && y == playerY) {
                    met = true;
                }
                break;
            }
            case 65537:
                met = consumeAction(16777216);
                break;
            default:
                break;
        }
        return met;
    }

    private static int linkX(int i) {
        loadLinkBuffer(i);
        return skillRow[1];
    }

    /**
     * Runs the script in params[4], clears the timer, then plays table 10's column 1 animation
     * followed by column 3 with the row's sound. State 18 follows, and the object is locked.
     */
    private void collectItem() {
        int slot = resolveSlot(params[4]);
        if (slot >= 0) {
            Engine.freeSlot(slot);
            Engine.releaseSlot(slot, true);
        }
        timer = 0;
        int row = tableValue(adjustRow(actorKind), readActionIndex(), 0);
        int closedAnim = tableValue(10, row, 3);
        int closingAnim = tableValue(10, row, 1);
        Engine.playMenuSound(tableValue(10, row, 6));
        flags |= 0x100;
        waitThen(closingAnim, closedAnim, 18);
        Engine.lockActor(this, -1, 64);
    }

    /**
     * Sets flag 0x100, switches the animation state to 5 and frees the object's cell.
     */
    private void completeAction() {
        flags |= 0x100;
        setAnimState(5);
        clearOwnCell();
    }

    /**
     * An entry row is enabled when its column 9 condition is -1 or holds.
     */
    private static boolean isEnabledEntity(int i) {
        int j = entityField(i, 9);
        return (j == -1) || (Engine.checkCondition(j));
    }

    /**
     * Fades mainPart out and enters state 5, where updateMode deactivates the object once the fade
     * ends.
     */
    private void startRecovery() {
        flags |= 0x100;
        mainPart.fadeTo(255, 0, 24);
        stateMachine = 5;
        clearOwnCell();
    }

    /**
     * True when at least one enabled entry row has column 5 equal to i.
     */
    public static boolean hasActive(int i) {
        boolean flag = false;
        for (int j = 0; j < entryCount; j++)
            if (entityField(j, 5) == i && isEnabledEntity(j)) {
                flag = true;
                break;
            }

        return flag;
    }

    /**
     * Fills entryResult from the front with column 2 of every enabled row in group i, and marks
     * the remaining slots up to entryCount with -1. The shared array itself is returned, so
     * callers must copy it before the next call.
     */
    public static int[] collectActiveRows(int i) {
        for (int j = 0; j < entryCount; j++) {
            entryResult[j] = -1;
        }

        int count = 0;
        for (int j = 0; j < entryCount; j++) {
            if (entityField(j, 5) != i || !isEnabledEntity(j)) {
                continue;
            }
            entryResult[count++] = entityField(j, 2);
        }
        return entryResult;
    }

    /**
     * Returns column 0 of the first spawn row whose flag has value 1 and whose owner part equals
     * i, or -1.
     */
    public static int findObjectWithId(int i) {
        for (int j = 0; j < triggerCount; j++) {
            int k = spawnField(j, 3);
            if (k != -1 && Engine.getFlag(k) == 1) {
                int l = spawnField(j, 0);
                if (objectIdOf(l) == i) {
                    return l;
                }
            }
        }
        return -1;
    }

    private boolean placeSelf() {
        return markTile(cellX(), cellY(), slotIndex);
    }

    /**
     * True when some ready spawn row has column 4 equal to i.
     */
    public static boolean hasSpawn(int i) {
        boolean flag = false;
        for (int j = 0; j < triggerCount; j++) {
            if (spawnField(j, 4) != i || !triggerReady(j)) {
                continue;
            }
            flag = true;
            break;
        }

        return flag;
    }

    // Advances the shared wait/fade/path states; returns true while one of them is active.
    private boolean updateMode() {
        // States 3 and 4 always report busy, which keeps the per-kind logic idle. State 5 waits
        // for the fade, and state 6 waits for the last frame of the waitThen animation before
        // moving to nextMode. States 14 and 15 deactivate the object once its rect leaves the
        // visible area and otherwise let the caller run. Any other unlisted state is not busy.
        boolean busy = true;
        switch (stateMachine) {
            case 3:
            case 4:
                break;
            case 5:
                if (mainPart.isFaded()) {
                    deactivate();
                }
                break;
            case 6:
                if (mainPart.isLastFrame()) {
                    stateMachine = nextMode;
                }
                break;
            case 9:
                loadQuestRow(triggerIndex);
                if ((steerTo(questRow[1] << 8, questRow[2] << 8) & 3) != 0) {
                    loadQuestRow(triggerIndex);
                    int action = questRow[4];
                    int wait = questRow[5];
                    if (action == 1) {
                        mainPart.switchState(((short[]) null)[3], true);
                        timer = (wait * 24 + 500) / 1000;
                        stateMachine = 10;
                    } else {
                        followPath(questRow[3]);
                    }
                }
                break;
            case 10:
                loadQuestRow(triggerIndex);
                if (questRow[4] == 1) {
                    timer--;
                    if (timer <= 0) {
                        followPath(questRow[3]);
                    }
                }
                return busy;
            case 14:
            case 15: {
                int width = readField(2);
                int height = readField(3);
                // Visibility is tested on the template bounds with the width and height fields of
                // this type.
                if (!Engine.isRectVisible(Engine.boundsTable[templateIndex], width, height)) {
                    deactivate();
                    break;
                }
                busy = false;
                break;
            }
            default:
                busy = false;
                break;
        }
        return busy;
    }

    /**
     * Like hasSpawn, but the matching row must also have a flag index from 0 to 73 whose value is
     * 1; hasSpawn serves as a cheaper first pass.
     */
    public static boolean hasEnabledSpawn(int i) {
        if (hasSpawn(i)) {
            for (int j = 0; j < triggerCount; j++) {
                if (spawnField(j, 4) == i && triggerReady(j)) {
                    int flag = spawnField(j, 3);
                    if (flag >= 0 && flag < 74 && Engine.getFlag(flag) == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A reward row is enabled when its column 6 condition is -1 or holds.
     */
    static boolean isItemEnabled(int i) {
        int j = itemField(i, 6);
        return (j == -1) || (Engine.checkCondition(j));
    }

    /**
     * Creates the 16-entry list on first use and empties it.
     */
    public static void initActive() {
        if (activeActors == null) {
            activeActors = new Actor[16];
        }
        clearActive();
    }

    static void resetStateTable() {
        sequenceTable = null;
        sequenceCount = 0;
    }

    static void resetTriggers() {
        questTable = null;
        questCount = 0;
    }

    // Replaces each quest row's link key by the index of the row it points to.
    public static void resolveQuestLinks() {
        // Example: if the key in row 2's column 3 is found in column 0 of row 5, that column
        // becomes 5. Keys at or below 0, or with no match, become -1, and the first matching row
        // wins.
        int end = questCount * 6;
        for (int i = 3; i < end; i += 6) {
            int key = questTable[i];
            int index = -1;
            if (key > 0) {
                int row = 0;
                for (int j = 0; j < end; j += 6) {
                    if (questTable[j] == key) {
                        index = row;
                        break;
                    }
                    row++;
                }
            }
            questTable[i] = (short) index;
        }
    }

    public static void resetLinks() {
        skillTable = null;
        skillCount = 0;
    }

    /**
     * Clears the used entries so the removed objects are no longer referenced, then resets the
     * count.
     */
    public static void clearActive() {
        for (int i = 0; i < activeCount; i++) {
            activeActors[i] = null;
        }
        activeCount = 0;
    }

    public static void resetMap() {
        itemTable = null;
        itemCount = 0;
    }

    public static void resetEntities() {
        entryTable = null;
        entryCount = 0;
    }

    public static void resetSpawns() {
        triggerTable = null;
        triggerCount = 0;
    }

    public static void resetItems() {
        rewardTable = null;
        rewardCount = 0;
    }

    /**
     * Drops every frame table and the counts; allocAnim must run again before any frames load.
     */
    public static void releaseFrames() {
        if (animData != null) {
            for (int i = 0; i < animData.length; i++) {
                animData[i] = null;
            }
            animData = null;
        }
        animCounts = null;
    }

    /**
     * Sets the occupancy flag and, only when no slot is held, claims one and marks the current
     * cell, so a second call keeps the first slot.
     */
    private void assignSlot() {
        flags |= 0x1000000;
        if (slotIndex == -1) {
            slotIndex = allocSlot(actorId);
            placeSelf();
        }
    }

    /**
     * Replaces bits 16 and up of a positive value with the 12-bit owner, keeping the low 16 bits.
     * Values at or below 0, and values with bit 24 set, pass through unchanged. Example: owner 3
     * and 0x42 give 0x30042.
     */
    static int encodeWith(int i, int j) {
        return j > 0 && (j & 0x1000000) == 0 ? (j & 0xffff) | ((i & 0xfff) << 16) : j;
    }

    /**
     * Moves the last entry into index, so list order is not kept; a negative index does nothing.
     * With deactivate set, it clears flag 0x100 on the removed object and deactivates it.
     */
    private static void removeActive(int index, boolean deactivate) {
        if (index >= 0) {
            Actor actor = activeActors[index];
            activeActors[index] = activeActors[--activeCount];
            if (deactivate) {
                actor.flags &= ~0x100;
                actor.deactivate();
            }
        }
    }

    private boolean isPlayerMode() {
        return actorKind == 8;
    }

    /**
     * True when some enabled reward row has column 3 equal to i.
     */
    public static boolean hasItemOfKind(int i) {
        boolean flag = false;
        for (int j = 0; j < rewardCount; j++) {
            if (itemField(j, 3) != i || !isItemEnabled(j)) {
                continue;
            }
            flag = true;
            break;
        }

        return flag;
    }

    /**
     * Scans every pair whose value equals i, and for types 1040, 1042 and 1041 takes the id of the
     * engine's selected, hover or preview object. The scan does not stop at a match, so the last
     * match with an object wins; returns -1 when there is none.
     */
    public static int findObjectIdFor(int i) {
        int j = -1;
        for (int k = 0; k < timerCount; k++) {
            if (pairField(k, 1) == i) {
                int l = pairField(k, 0);
                Actor actor = null;
                if (l == 1040) {
                    actor = Engine.getSelectedItem();
                } else if (l == 1042) {
                    actor = Engine.getHoverItem();
                } else if (l == 1041) {
                    actor = Engine.getPreviewItem();
                }
                if (actor != null) {
                    j = actor.actorId;
                }
            }
        }
        return j;
    }

    static int getFieldValue(int i, int j) {
        return Engine.rowValueAt(i, j);
    }

    /**
     * Appends a six-field row and snaps columns 1 and 2, a pixel position, to the tile it falls
     * in: x becomes that tile's pixel x, and y its depth minus 11. Owner-encodes column 0 and
     * returns the row index.
     */
    static int loadTrigger(byte[] data, int i, int j) {
        int k = questCount * 6;
        for (int l = 0; l < 6; l++) {
            questTable[k + l] = (short) ((data[i + (l << 1)] & 0xff) | ((data[i + (l << 1) + 1] & 0xff) << 8));
        }
        int i1 = questTable[k + 1];
        int j1 = questTable[k + 2];
        int k1 = Engine.computeTileDistance(i1, j1);
        int l1 = Engine.screenToTile(i1, j1);
        int i2 = Engine.tileToPixelX(k1, l1);
        int j2 = Engine.computeDepth(k1, l1) - 11;
        questTable[k + 1] = i2;
        questTable[k + 2] = j2;
        questTable[k] = encodeWith(j, questTable[k]);
        return questCount++;
    }

    /**
     * Appends a three-field row, owner-encodes column 0 and returns the row index.
     */
    public static int loadLink(byte data[], int i, int j) {
        int k = skillCount * 3;
        for (int l = 0; l < 3; l++) {
            skillTable[k + l] = (short) ((data[i + (l << 1)] & 0xff) | ((data[i + (l << 1) + 1] & 0xff) << 8));
        }

        skillTable[k] = encodeWith(j, skillTable[k]);
        return skillCount++;
    }

    /**
     * Reads the condition at byte 6 of the record first and skips the record when that condition
     * is not -1 and fails. Otherwise it writes the row at itemCount, but counts it only when no
     * earlier row shares its column 5 key, so a duplicate is overwritten by the next load. Returns
     * the count, not a row index.
     */
    public static int loadMapRecord(byte data[], int i, int j) {
        boolean flag = false;
        short k = (short) ((data[i + 6] & 0xff) | ((data[i + 6 + 1] & 0xff) << 8));
        if (k == -1 || Engine.checkCondition(k)) {
            int l = itemCount * 10;
            for (int i1 = 0; i1 < 10; i1++) {
                itemTable[l + i1] = (short) ((data[i + (i1 << 1)] & 0xff) | ((data[i + (i1 << 1) + 1] & 0xff) << 8));
            }

            for (int i1 = 0; i1 < itemCount; i1++) {
                if (mapField(i1, 5) != itemTable[l + 5]) {
                    continue;
                }
                flag = true;
                break;
            }

            if (!flag) {
                itemTable[l + 0] = encodeWith(j, itemTable[l + 0]);
                itemTable[l + 4] = encodeWith(j, itemTable[l + 4]);
                itemCount++;
            }
        }
        return itemCount;
    }

    /**
     * Runs an engine query with slot 5 set to this kind's stat table and slot 4 set to the variant
     * in params[0], and returns slot 4's result, which callers use as the row in that table.
     */
    private int readActionIndex() {
        int variant = params[0];
        Engine.beginQuery();
        Engine.setSlotValue(5, adjustRow(actorKind));
        Engine.setSlotValue(4, variant);
        Engine.endQuery();
        return Engine.getSlotResult(4);
    }

    private int boxWidth() {
        return bounds[2] - bounds[0];
    }

    private int boxHeight() {
        return bounds[3] - bounds[1];
    }

    /**
     * Number of rows loaded for type 1046.
     */
    public static int frameCount() {
        return animCounts[1];
    }

    /**
     * Appends an eight-field row and owner-encodes column 0 and columns 4 to 6.
     */
    public static void loadSpawn(byte[] data, int i, int j) {
        int k = triggerCount << 3;
        for (int l = 0; l < 8; l++) {
            triggerTable[k + l] = (short) ((data[i + (l << 1)] & 0xff) | ((data[i + (l << 1) + 1] & 0xff) << 8));
        }
        triggerTable[k] = encodeWith(j, triggerTable[k]);
        for (int column = 4; column < 7; column++) {
            int encoded = encodeWith(j, spawnField(triggerCount, column));
            triggerTable[(triggerCount << 3) + column] = encoded;
        }
        triggerCount++;
    }

    /**
     * Returns column j of the first itemTable row whose column 0 equals i, or -1 when i is not
     * above 0 or no row matches.
     */
    public static int mapFieldByKey(int i, int j) {
        int k = -1;
        if (i > 0) {
            int l = itemCount * 10;
            for (int i1 = 0; i1 < l; i1 += 10) {
                if (mapField(i1 / 10, 0) != i) {
                    continue;
                }
                k = i1 / 10;
                break;
            }
        }
        return k != -1 ? mapField(k, j) : -1;
    }

    /**
     * Appends a seven-field row and owner-encodes columns 0, 3 and 4.
     */
    public static void loadItem(byte data[], int i, int j) {
        int k = rewardCount * 7;
        for (int l = 0; l < 7; l++) {
            rewardTable[k + l] = (short) ((data[i + (l << 1)] & 0xff) | ((data[i + (l << 1) + 1] & 0xff) << 8));
        }

        rewardTable[k] = encodeWith(j, rewardTable[k]);
        for (int i1 = 3; i1 < 5; i1++) {
            int encoded = encodeWith(j, itemField(rewardCount, i1));
            rewardTable[rewardCount * 7 + i1] = encoded;
        }

        rewardCount++;
    }

    /**
     * Returns the given column of the first entry row whose column 2 equals key, or -1.
     */
    public static int lookupEntity(int key, int column) {
        if (key > 0) {
            int end = entryCount * 12;
            int row = 0;
            for (int i = 2; i < end; i += 12) {
                if (entryTable[i] == key) {
                    return entityField(row, column);
                }
                row++;
            }
        }
        return -1;
    }

    /**
     * Writes one cell of a frame row, using that type's stride from frameDims.
     */
    public static void setFrameCell(int type, int row, int column, int value) {
        int index = type - 1045;
        int base = frameDims[index << 1] * row;
        animData[index][base + column] = value;
    }

    /**
     * Returns the given column of the first enabled row in group i whose value is acceptable for
     * that column. Columns 2 and 6 to 8 need a value above 0, columns 5 and 9 need 0 or more, and
     * every other column accepts anything. Rows with unacceptable values are passed over in favour
     * of later ones.
     */
    public static int activeEntityField(int i, int column) {
        for (int row = 0; row < entryCount; row++) {
            if (entityField(row, 5) == i && isEnabledEntity(row)) {
                int value = entityField(row, column);
                boolean valid;
                if (column == 3 || column == 4 || column == 0) {
                    valid = true;
                } else if (column == 2 || column == 6 || column == 7 || column == 8) {
                    valid = value > 0;
                } else {
                    valid = column != 5 && column != 9 || value >= 0;
                }
                if (valid) {
                    return value;
                }
            }
        }
        return -1;
    }

    /**
     * Plays anim and then next; updateMode's state 6 switches to mode once the last frame is
     * reached.
     */
    private void waitThen(int anim, int next, int mode) {
        mainPart.changeState(anim, next);
        this.nextMode = mode;
        stateMachine = 6;
    }

    /**
     * Column 0 of the kind's stat row gives a row of table 10, and column picks a value from it;
     * loadSprite takes column 3 as the mover's animation.
     */
    public static int animField(int kind, int variant, int column) {
        return tableValue(10, tableValue(adjustRow(kind), variant, 0), column);
    }

    /**
     * Reads one cell of a frame row, using that type's stride from frameDims.
     */
    public static int frameCell(int type, int row, int column) {
        int index = type - 1045;
        int base = frameDims[index << 1] * row;
        return animData[index][base + column];
    }

    /**
     * Row j, column k of stat table i is element 1 + columns * j + k. Example: with 4 columns, row
     * 2, column 1 is element 10.
     */
    private static int tableValue(int i, int j, int k) {
        return statTable[i][statTable[i][0] * j + 1 + k];
    }

    /**
     * Places the object for id at the link's position snapped to a tile, with y 11 below the tile
     * depth, in 8.8 fixed point. Does nothing when id is not above 0, the key has no row, or no
     * object is found.
     */
    public static void moveToLink(int id, int linkKey) {
        int link = findLinkIndex(linkKey);
        if (id > 0 && link != -1) {
            Actor actor = Engine.findActor(id, false);
            if (actor != null) {
                int x = linkX(link);
                int y = linkY(link);
                int tileX = Engine.computeTileDistance(x, y);
                int tileY = Engine.screenToTile(x, y);
                actor.setPosition(Engine.tileToPixelX(tileX, tileY) << 8, Engine.computeDepth(tileX, tileY) + 11 << 8);
            }
        }
    }

    /**
     * Flag 0x200 draws mainPart once at the position and stops. Flag 4 draws it tiled by moveBox
     * and then, while no unit is alive, one marker 5 pixels above drawBounds, chosen in order: an
     * active entry, an enabled spawn, an item for a MapUnit, or kind 7. Kinds 14 and 17 that are
     * not MapUnits also draw their box.
     */
    void draw(CanvasPainter canvaspainter) {
        if ((flags & 0x200) != 0) {
            if (mainPart != null && mainPart.sequencer.font != null) {
                mainPart.setPosition(posX, posY);
                mainPart.draw(canvaspainter);
            }
            return;
        }
        if ((flags & 4) != 0) {
            if (mainPart == null || mainPart.sequencer.font == null) {
                return;
            }
            mainPart.addFlags(3);
            mainPart.paletteIndex = sheetIndex;
            int x = posX;
            int y = posY;
            int x0 = x;
            int y0 = y;
            // Without moveBox the sprite is drawn once.
            int rows = moveBox == null ? 1 : moveBox[0];
            int cols = moveBox == null ? 1 : moveBox[1];
            int dx1 = moveBox == null ? 0 : moveBox[2];
            int dy1 = moveBox == null ? 0 : moveBox[3];
            int dx2 = moveBox == null ? 0 : moveBox[4];
            int dy2 = moveBox == null ? 0 : moveBox[5];
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    mainPart.setPosition(x, y);
                    mainPart.draw(canvaspainter);
                    x += dx2;
                    y += dy2;
                }
                x = x0 + dx1;
                y = y0 + dy1;
                y0 = y;
                x0 = x;
            }
            if (!Engine.anyUnitAlive()) {
                // The highlighted marker is used when the player targets this object; spawn and
                // item markers also need the attack target to be neither type 6 nor type 7.
                boolean flag = Engine.player.isTargetedBy(this);
                Font font = mainPart.sequencer.font;
                // Spawn and item markers are shifted by the first row offset of the current frame,
                // or by 0 when the font has none.
                int[] offsets = font.lookupRows(font.lookup(mainPart.sequencer.paletteIndex, 0));
                int i = 0;
                if (offsets != null) {
                    i = offsets[0];
                }
                boolean flag6 = (MapUnit.attackTarget != null) && ((MapUnit.attackTarget.actorType == 6) || (MapUnit.attackTarget.actorType == 7));
                if (Engine.hasActiveEntry(actorId)) {
                    if (flag) {
                        if (Engine.actors[5].sequencer.paletteIndex != 5) {
                            Engine.actors[5].switchState(5, true);
                        } else {
                            Engine.actors[5].update();
                        }
                        Engine.actors[5].setPosition(posX, drawBounds[1] - 5);
                        Engine.actors[5].draw(canvaspainter);
                    } else {
                        Engine.actors[4].switchState(4, true);
                        Engine.actors[4].setPosition(posX, drawBounds[1] - 5);
                        Engine.actors[4].draw(canvaspainter);
                    }
                } else if (hasEnabledSpawn(actorId)) {
                    if (flag && !flag6) {
                        if (Engine.actors[1].sequencer.paletteIndex != 1) {
                            Engine.actors[1].switchState(2, true);
                        } else {
                            Engine.actors[1].update();
                        }
                        Engine.actors[1].setPosition(i + posX, drawBounds[1] - 5);
                        Engine.actors[1].draw(canvaspainter);
                    } else {
                        Engine.actors[0].switchState(0, true);
                        Engine.actors[0].setPosition(i + posX, drawBounds[1] - 5);
                        Engine.actors[0].draw(canvaspainter);
                    }
                }
                else if ((this instanceof MapUnit) && hasItemOfKind(actorId)) {
                    if (flag && !flag6) {
                        if (Engine.actors[13].sequencer.paletteIndex != 13) {
                            Engine.actors[13].switchState(14, true);
                        } else {
                            Engine.actors[13].update();
                        }
                        Engine.actors[13].setPosition(i + posX, drawBounds[1] - 5);
                        Engine.actors[13].draw(canvaspainter);
                    } else {
                        Engine.actors[12].switchState(12, true);
                        Engine.actors[12].setPosition(i + posX, drawBounds[1] - 5);
                        Engine.actors[12].draw(canvaspainter);
                    }
                }
                else if (actorKind == 7) {
                    if (flag) {
                        if (Engine.actors[9].sequencer.paletteIndex != 10) {
                            Engine.actors[9].switchState(10, true);
                        } else {
                            Engine.actors[9].update();
                        }
                        Engine.actors[9].setPosition(posX, drawBounds[1] - 5);
                        Engine.actors[9].draw(canvaspainter);
                    } else {
                        Engine.actors[8].switchState(8, true);
                        Engine.actors[8].setPosition(posX, drawBounds[1] - 5);
                        Engine.actors[8].draw(canvaspainter);
                    }
                }
            }
        }
        if ((!(this instanceof MapUnit)) && (mainPart != null) && ((actorKind == 14) || (actorKind == 17))) {
            syncSprite();
            mainPart.drawBox(canvaspainter);
            mainPart.disableCollision();
        }
    }

    /**
     * Reads an eight-value header at offset, using values 0 to 3 as type, id, x and y and values 5
     * and 6 as sprite and flags, and copies the remaining length minus 8 values into params.
     * MapUnits owner-encode params[0]. For kind 8, params[0] is turned from a pattern id into its
     * index in Engine.patterns after setup has set actorKind.
     */
    void init(short[] data, int length, int offset, int owner) {
        int paramCount = length - 8;
        if (paramCount > 0) {
            int start = offset + 8;
            ensureParams(paramCount);
            if (paramCount > 0) {
                for (int i = 0; i < paramCount; i++) {
                    params[i] = data[start + i];
                }
                if (this instanceof MapUnit) {
                    int encoded = encodeWith(owner, params[0]);
                    params[0] = encoded;
                }
            }
        }
        setup(data[offset], data[offset + 1], data[offset + 2], data[offset + 3], data[offset + 5], data[offset + 6], owner);
        if (actorKind == 8) {
            int pattern = params[0];
            int index = Engine.indexOfPattern(Engine.patterns, pattern);
            params[0] = index;
        }
    }

    /**
     * True only for the player when this object has type 6 or 7 and is in state 13.
     */
    public boolean isPlayerTarget(MapUnit mapunit) {
        return (mapunit == Engine.player) && ((actorType == 7) || (actorType == 6)) && (stateMachine == 13);
    }

    /**
     * Returns whether bit was pending and clears it, so each pending action is handled once.
     */
    protected final boolean consumeAction(int bit) {
        boolean flag = ((actionBits & bit) != 0);
        actionBits &= ~bit;
        return flag;
    }

    /**
     * With motion, accumulates the 8.8 delta and rounds to the nearest pixel; 25728 gives 101.
     * Flags 0x8000000 and 0x4000000 then clamp the position inside clampBounds or
     * Engine.focusBounds, the former taking precedence. The side margin is half the box width, at
     * least 16, and the top margin is the box height; the clamped pixel is written back to the
     * accumulator. Without motion the delta is shifted down, so any part below 256 is lost.
     * Returns false when the pixel position did not change.
     */
    public boolean moveBy(int i, int j) {
        int k = posX;
        int l = posY;
        prevX = k;
        prevY = l;
        if (hasMotion()) {
            motion[4] += i;
            motion[5] += j;
            posX = motion[4] + 128 >> 8;
            posY = motion[5] + 128 >> 8;
            if (((flags & 0x4000000) != 0) || ((flags & 0x8000000) != 0)) {
                int i1 = boxWidth() >> 1;
                if (i1 < 16) {
                    i1 = 16;
                }
                int j1 = boxHeight();
                int k1 = posX;
                int l1 = posY;
                if ((flags & 0x8000000) != 0) {
                    k1 = Engine.clamp(posX, clampBounds[0] + i1, clampBounds[2] - i1);
                    l1 = Engine.clamp(posY, clampBounds[1] + j1, clampBounds[3]);
                } else if ((flags & 0x4000000) != 0) {
                    k1 = Engine.clamp(posX, Engine.focusBounds[0] + i1, Engine.focusBounds[2] - i1);
                    l1 = Engine.clamp(posY, Engine.focusBounds[1] + j1, Engine.focusBounds[3]);
                }
                if (k1 != posX) {
                    posX = k1;
                    motion[4] = (k1 << 8);
                }
                if (l1 != posY) {
                    posY = l1;
                    motion[5] = (l1 << 8);
                }
            }
        } else {
            posX += (i >> 8);
            posY += (j >> 8);
        }
        if (k == posX && l == posY) {
            return false;
        }
        // bounds moves by the same pixel delta, so it stays attached to the position.
        bounds[0] = (short) (bounds[0] + (short) (posX - k));
        bounds[1] = (short) (bounds[1] + (short) (posY - l));
        bounds[2] = (short) (bounds[2] + (short) (posX - k));
        bounds[3] = (short) (bounds[3] + (short) (posY - l));
        return true;
    }

    /**
     * Tags i with this object's own owner.
     */
    final int encodeForObject(int i) {
        return encodeWith(objectIdOf(actorId), i);
    }

    /**
     * Reads column i of the engine row for this object's type.
     */
    final int readField(int i) {
        return Engine.rowValueAt(actorType, i);
    }

    protected final void setActionBit(int bit) {
        actionBits |= bit;
    }

    /**
     * Sets the type and raw id, then builds flags from the low 16 bits of j1 OR'd with either
     * MapUnit stat column 4 or field 9 of the type. The id is owner-encoded before
     * Engine.getFlagWithMask may replace the flags, a step static ids skip. It creates motion for
     * flag 0x400000, sizes the hit box from fields 7 and 8, snaps the position for 0x200000,
     * acquires the first cell as mainPart and claims an occupancy slot for 0x1000000.
     */
    final void setup(int i, int j, int k, int l, int i1, int j1, int owner) {
        actorType = i;
        actorId = j;
        flags = 0;
        flags |= 0xffff & j1;
        int saved = flags;
        int extra;
        if (usesFrames(actorType)) {
            int action = getActionIndex();
            extra = action >= 0 ? MapUnit.statAt(action, 4) : 0;
        } else {
            extra = readField(9);
        }
        flags = extra | saved;
        actorId = encodeWith(owner, j);
        if (!isStaticObject()) {
            flags = Engine.getFlagWithMask(actorId, flags);
        }
        actorKind = readField(6);
        // motion must exist before setPosition, so that the position lands in the accumulator that
        // moveBy reads.
        if (((flags & 0x400000) != 0) && (!hasMotion())) {
            motion = new int[10];
        }
        // The box is sized before setPosition, so moveBy carries it to the position.
        adjustHitRect(readField(7), readField(8));
        if ((flags & 0x200000) != 0) {
            int k1 = Engine.computeTileDistance(k, l);
            int l1 = Engine.screenToTile(k, l);
            k = Engine.tileToPixelX(k1, l1);
            // Snaps to the tile under (k, l), with y set to the tile depth plus 11.
            l = Engine.computeDepth(k1, l1) + 11;
        }
        setPosition(k << 8, l << 8);
        spriteId = i1;
        int i2 = readField(0);
        parts = new GameObject[i2];
        if (i2 > 0) {
            GameObject gameobject = Engine.acquireCell();
            if (partCount == 0) {
                mainPart = gameobject;
            }
            parts[partCount++] = gameobject;
            gameobject.addFlags(16);
            mainPart.switchState(spriteId, true);
        }
        animState = readField(10);
        stateMachine = 0;
        slotIndex = -1;
        // This must follow setPosition and the reset of slotIndex, because assignSlot marks the
        // cell at the current position.
        if ((flags & 0x1000000) != 0) {
            assignSlot();
        }
        int j2 = readField(5);
        if (j2 >= 0) {
            mainPart.paletteIndex = j2;
        }
    }

    /**
     * Acts only when the state changes and a handle is held. It frees the old handle, lets
     * syncAnimHandles release the other parts, acquires a new handle for the new state with 2 and
     * actorId, and lets the parts follow. Without a handle, animState stays unchanged.
     */
    final void setAnimState(int state) {
        if (this.animState != state && animHandle != -1) {
            Engine.freeAnim(this.animState, animHandle);
            animHandle = -1;
            syncAnimHandles();
            this.animState = state;
            animHandle = Engine.acquireAnim(this.animState, 2, actorId);
            syncAnimHandles();
        }
    }

    /**
     * Works only on cells Engine.isOpenOrDone accepts: it saves the tile type and adds the slot,
     * shifted into bits 2 to 7, to the tile value.
     */
    protected final boolean markTile(int i, int j, int k) {
        if (Engine.isOpenOrDone(i, j)) {
            savedTile = Engine.getTileType(i, j);
            Engine.setTileCode(i, j, ((k & 0x3f) << 2) + Engine.getTileValue2(i, j));
            return true;
        }
        return false;
    }

    /**
     * When flag 0x80000 is set, adds acceleration to velocity and clamps each axis to its range in
     * motion[6] to motion[9], then moves by the velocity. Without the flag the velocity stays as
     * it was set.
     */
    protected final void applyMotion() {
        if (hasMotion()) {
            if ((flags & 0x80000) != 0) {
                motion[2] += motion[0];
                motion[2] = Engine.clamp(motion[2], motion[6], motion[7]);
                motion[3] += motion[1];
                motion[3] = Engine.clamp(motion[3], motion[8], motion[9]);
            }
            moveBy(motion[2], motion[3]);
        }
    }

    public final boolean isIdle() {
        return hideTimer == 0;
    }

    /**
     * Frees the current cell only when that cell's slot maps to this object.
     */
    public void clearOwnCell() {
        int i = cellX();
        int j = cellY();
        if (objectAt(i, j) == this) {
            restoreCell(i, j, slotIndex);
        }
    }

    /**
     * With flag 0x20000, rebuilds drawBounds from the current frame's box in Engine.boundsBuffer,
     * given as x, y, width and height. Bosses, kind 8, the engine's last actor and the attack
     * target widen it to include a second rect read as edges; width and height are turned into
     * edges for the min and max and back again. Mirrored frames flip x around the position, and
     * bosses get 5 extra pixels on every side.
     */
    protected void updateDisplay() {
        if ((flags & 0x20000) != 0) {
            if (drawBounds == null) {
                drawBounds = new short[4];
            }
            GameObject gameobject = mainPart;
            gameobject.loadFrameData();
            Engine.applyFontRow(gameobject.sequencer.font, gameobject.sequencer.paletteIndex, gameobject.sequencer.rowIndex, 0);
            if (isBoss() || isPlayerMode() || isSpecialActor() || this == MapUnit.attackTarget) {
                int rect[] = new int[4];
                if (isBoss()) {
                    Engine.sprites[18].setRect(rect, 3, 0, 0, 0);
                } else if (isSpecialActor()) {
                    Engine.getHero(553).setRect(rect, 0, 0, 0, 0);
                } else if (isPlayerMode()) {
                    Engine.sprites[18].setRect(rect, 1, 0, 0, 0);
                } else if (this == MapUnit.attackTarget) {
                    Engine.getHero(549).setRect(rect, 26, 0, 0, 0);
                }
                Engine.boundsBuffer[2] += Engine.boundsBuffer[0];
                Engine.boundsBuffer[3] += Engine.boundsBuffer[1];
                Engine.boundsBuffer[0] = (Engine.boundsBuffer[0] < rect[0] ? Engine.boundsBuffer[0] : rect[0]);
                Engine.boundsBuffer[1] = (Engine.boundsBuffer[1] < rect[1] ? Engine.boundsBuffer[1] : rect[1]);
                Engine.boundsBuffer[2] = (Engine.boundsBuffer[2] > rect[2] ? Engine.boundsBuffer[2] : rect[2]);
                Engine.boundsBuffer[3] = (Engine.boundsBuffer[3] > rect[3] ? Engine.boundsBuffer[3] : rect[3]);
                Engine.boundsBuffer[2] -= Engine.boundsBuffer[0];
                Engine.boundsBuffer[3] -= Engine.boundsBuffer[1];
            }
            int x = Engine.boundsBuffer[0];
            int y = Engine.boundsBuffer[1];
            if ((gameobject.sequencer.flipFlags() & 1) != 0) {
                x = -(x + Engine.boundsBuffer[2]);
            }
            drawBounds[0] = (short) (x + posX);
            drawBounds[1] = (short) (y + posY);
            drawBounds[2] = (short) (drawBounds[0] + Engine.boundsBuffer[2]);
            drawBounds[3] = (short) (drawBounds[1] + Engine.boundsBuffer[3]);
            if (isBoss()) {
                drawBounds[0] -= 5;
                drawBounds[1] -= 5;
                drawBounds[2] += 5;
                drawBounds[3] += 5;
            }
        }
        // An object in state 1 gives up its cell on each update.
        if (stateMachine == 1 && slotIndex != -1) {
            clearOwnCell();
        }
    }

    /**
     * Syncs secondary animation handles, runs the logic for actorKind, then refreshes the display
     * and drops the action bits that clearActionBits does not keep. Kind 9 in mode 2 returns early
     * but performs the same two final steps. Kinds without a case only get the display refresh.
     */
    void updateState() {
        int oldest = -1;
        syncAnimHandles();
        switch (actorKind) {
            case 8: {
                int pattern = params[0];
                int x = this.posX;
                int y = this.posY;
                int tileX = Engine.computeTileDistance(x, y);
                int tileY = Engine.screenToTile(x, y);
                if ((flags & 0x40000) != 0 && !mainPart.hasRect()) {
                    mainPart.setRect(bounds, tileX, tileY, 2);
                }
                // On the first update the object enters state 4 and registers in activeActors.
                // When all 16 entries are used, it evicts the earliest registered object, taking
                // the later index on equal times because of the <= comparison.
                if (stateMachine == 0) {
                    stateMachine = 4;
                    timer = 0;
                    enterTime = Engine.getGameTime();
                    if (activeCount >= activeActors.length) {
                        // Evict the entry that became active first.
                        int oldestTime = Integer.MAX_VALUE;
                        for (int i = 0; i < activeCount; i++) {
                            if (activeActors[i].enterTime <= oldestTime) {
                                oldestTime = activeActors[i].enterTime;
                                oldest = i;
                            }
                        }
                        removeActive(oldest, true);
                    }
                    activeActors[activeCount++] = this;
                    break;
                }
                // State 1 resets the pattern and unregisters without deactivating. If the object
                // is not in the list the index stays -1, which removeActive ignores.
                if (stateMachine == 1) {
                    Engine.resetPattern(Engine.patterns, pattern);
                    int slot = 0;
                    while (true) {
                        if (slot >= activeCount) {
                            slot = -1;
                            break;
                        }
                        if (activeActors[slot] == this) {
                            break;
                        }
                        slot++;
                    }
                    removeActive(slot, false);
                    break;
                }
                if (stateMachine == 8) {
                    stateMachine = 4;
                    timer = 0;
                    break;
                }
                // Unpacks the pattern's animation set: closed, open and idle animations and the
                // palette.
                if (stateMachine == 4) {
                    int equip = Engine.getEquip(Engine.getSlotValue(Engine.patterns, pattern, 0), 2);
                    int closedAnim = Engine.unpackField(equip, 0);
                    int idleAnim = Engine.unpackField(equip, 2);
                    int openAnim = Engine.unpackField(equip, 1);
                    int palette = Engine.unpackField(equip, 3);
                    mainPart.paletteIndex = palette;
                    if (this.spriteId == idleAnim) {
                        if ((flags & 0x20) == 0) {
                            // Both the player's target cell and last cell must be within one tile,
                            // measured as the larger of the two axis distances.
                            int playerDist = Math.max(Math.abs(tileX - Engine.player.targetCellX), Math.abs(tileY - Engine.player.targetCellY));
                            int lastDist = Math.max(Math.abs(tileX - Engine.player.lastCellX), Math.abs(tileY - Engine.player.lastCellY));
                            Engine.copyNine(Engine.patterns[pattern], Engine.pathBuffer2);
                            // A complete pattern opens as soon as the moving player is adjacent.
                            // Otherwise the prompt shows once per approach, with timer as the
                            // latch, which re-arms only when both cells are more than one tile
                            // away.
                            if (Engine.isPatternComplete(Engine.pathBuffer2)) {
                                if (playerDist <= 1 && lastDist <= 1 && Engine.player.isMoving()) {
                                    this.spriteId = openAnim;
                                    mainPart.switchState(openAnim, false);
                                    flags |= 0x100;
                                    useTarget();
                                }
                                break;
                            }
                            if (playerDist <= 1 && lastDist <= 1 && Engine.player.isMoving()) {
                                if (timer == 0) {
                                    Engine.showPrompt();
                                    timer = 1;
                                }
                                break;
                            }
                            if (playerDist > 1 && lastDist > 1) {
                                timer = 0;
                            }
                        }
                        break;
                    }
                    if (this.spriteId == closedAnim) {
                        // A closed object turns idle when its animation ends or the player targets
                        // its tile.
                        if (tileX == Engine.player.targetCellX && tileY == Engine.player.targetCellY || mainPart.animationDone()) {
                            this.spriteId = idleAnim;
                            mainPart.switchState(idleAnim, true);
                        }
                        break;
                    }
                    if (this.spriteId == openAnim && mainPart.animationDone()) {
                        deactivate();
                    }
                }
                break;
            }
            case 9: {
                int mode = this.spriteId;
                flags &= ~4;
                // An object whose params[4] is not -1 is dropped while the engine is aborting.
                if (params[4] != -1 && Engine.aborting) {
                    deactivate();
                    break;
                }
                // On the first update it fixes the area rect, lifts posY by 11 and replaces the
                // script in params[2] with its resolved slot or -1, which activateTrigger uses
                // afterwards. Mode 4 fires at once if no unit is alive.
                if (stateMachine == 0) {
                    computeRect(bounds, this.posX, this.posY, params[0], params[1]);
                    this.posY -= 11;
                    int script = params[2];
                    int slot;
                    if (script > 0) {
                        slot = resolveSlot(script);
                        Engine.freeSlot(slot);
                    } else {
                        slot = -1;
                    }
                    params[2] = slot;
                    stateMachine = 4;
                    if (mode == 4 && !Engine.anyUnitAlive()) {
                        flags &= ~0x100;
                        activateTrigger();
                    }
                    break;
                }
                // State 8 waits out the cooldown and re-arms only while no unit is alive, freeing
                // the slot first.
                if (stateMachine == 8) {
                    if (--timer <= 0 && !Engine.anyUnitAlive()) {
                        if (params[2] >= 0) {
                            Engine.freeSlot(params[2]);
                        }
                        stateMachine = 4;
                        flags &= ~0x100;
                    }
                    break;
                }
                if (Engine.player != null && (flags & 0x20) == 0 && !Engine.anyUnitAlive()) {
                    boolean triggered;
                    // Mode 0 fires while the player's target cell is inside the params[0] by
                    // params[1] tiles starting at this tile. Mode 2 fires when no MapUnit of kind
                    // 4 is among the entities. Other modes never fire.
                    if (mode != 0) {
                        if (mode != 2) {
                            triggered = false;
                        } else {
                            for (int i = 0; i < Engine.activeEntities; i++) {
                                if (Engine.entities[i] instanceof MapUnit && Engine.entities[i].actorKind == 4) {
                                    updateDisplay();
                                    clearActionBits();
                                    return;
                                }
                            }
                            triggered = true;
                        }
                    } else {
                        int width = params[0];
                        int height = params[1];
                        int tileX = Engine.computeTileDistance(this.posX, this.posY);
                        int tileY = Engine.screenToTile(this.posX, this.posY);
                        triggered = false;
                        for (int dx = 0; dx < width; dx++) {
                            if (tileX + dx == Engine.player.targetCellX) {
                                for (int dy = 0; dy < height; dy++) {
                                    if (tileY + dy == Engine.player.targetCellY) {
                                        triggered = true;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // enterTime latches the entry, so the trigger fires once until the player
                    // leaves.
                    if (triggered) {
                        if (enterTime == 0) {
                            flags &= ~0x100;
                            activateTrigger();
                        }
                        enterTime = 1;
                        break;
                    }
                    enterTime = 0;
                }
                break;
            }
            case 11: {
                int table = adjustRow(actorKind);
                int variant = readActionIndex();
                int row = tableValue(table, variant, 0);
                int idleAnim = tableValue(10, row, 3);
                int activeAnim = tableValue(10, row, 0);
                int activeNext = tableValue(10, row, 2);
                int resetAnim = tableValue(10, row, 1);
                int damageRow = tableValue(table, variant, 2);
                int sound = tableValue(10, row, 6);
                // Setup takes the footprint rect and tiling from params[1] and params[2], then
                // waits in state 11.
                if (stateMachine == 0) {
                    computeRect(bounds, this.posX, this.posY, params[1], params[2]);
                    setupMoveBox(params[1], params[2]);
                    mainPart.switchState(idleAnim, true);
                    stateMachine = 11;
                }
                // State 11 arms when a unit is found in the footprint. State 12 then runs 36 ticks
                // of the active animation, hitting each update with a 36-tick cooldown per unit,
                // and finally plays the sound and the reset animation on the way back to 11.
                if (!syncFrame(idleAnim) && !updateMode()) {
                    if (stateMachine == 11) {
                        if (hitActorsInArea(damageRow, 36)) {
                            timer = 36;
                            waitThen(activeAnim, activeNext, 12);
                        }
                        break;
                    }
                    if (stateMachine == 12) {
                        hitActorsInArea(damageRow, 36);
                        timer--;
                        if (timer <= 0) {
                            Engine.playMenuSound(sound);
                            waitThen(resetAnim, idleAnim, 11);
                        }
                    }
                }
                break;
            }
            case 12: {
                int table = adjustRow(actorKind);
                int variant = readActionIndex();
                int row = tableValue(table, variant, 0);
                int idleAnim = tableValue(10, row, 3);
                int activeAnim = tableValue(10, row, 0);
                int activeNext = tableValue(10, row, 2);
                int resetAnim = tableValue(10, row, 1);
                int damageRow = tableValue(table, variant, 2);
                int sound = tableValue(10, row, 6);
                if (stateMachine == 0) {
                    computeRect(bounds, this.posX, this.posY, params[1], params[2]);
                    setupMoveBox(params[1], params[2]);
                    // The first idle period comes from params[3] scaled by 24/1000; later periods
                    // use column 3 of the stat row, unscaled.
                    timer = (params[3] * 24 + 500) / 1000;
                    mainPart.switchState(idleAnim, true);
                    stateMachine = 11;
                }
                if (!syncFrame(idleAnim)) {
                    if (!updateMode()) {
                        if (stateMachine == 11) {
                            timer--;
                            if (timer <= 0) {
                                timer = 24;
                                Engine.playMenuSound(sound);
                                waitThen(activeAnim, activeNext, 12);
                            }
                        } else if (stateMachine == 12) {
                            timer--;
                            if (timer <= 0) {
                                timer = tableValue(table, variant, 3);
                                waitThen(resetAnim, idleAnim, 11);
                            }
                        }
                    }
                    // Hits happen in every state except 11, including while a waitThen animation
                    // plays, with a 12-tick cooldown per unit.
                    if (stateMachine != 11) {
                        hitActorsInArea(damageRow, 12);
                    }
                }
                break;
            }
            case 14: {
                int row = tableValue(adjustRow(actorKind), readActionIndex(), 0);
                int closedAnim = tableValue(10, row, 3);
                int openAnim = tableValue(10, row, 2);
                int width = params[1];
                int height = params[2];
                // Setup copies the template bounds, sets up tiling only for type 4 and claims a
                // slot. Flag 0x40 starts the object open in state 14; otherwise it starts closed
                // in state 13 with its footprint marked.
                if (stateMachine == 0) {
                    System.arraycopy(Engine.boundsTable[templateIndex], 0, bounds, 0, 4);
                    if (actorType == 4) {
                        setupMoveBox(width, height);
                    }
                    this.slotIndex = allocSlot(actorId);
                    if ((flags & 0x40) != 0) {
                        mainPart.switchState(openAnim, true);
                        stateMachine = 14;
                    } else {
                        flags |= 0x1000000;
                        paintSlots(width, height);
                        mainPart.switchState(closedAnim, true);
                        stateMachine = 13;
                    }
                }
                if (!updateMode()) {
                    // In state 13, flag 0x40 set from outside locks the object and is cleared
                    // again. In state 14, flag 0x40 found clear unlocks the object, sets 0x40
                    // again and frees the footprint; toggleState drives the animations between
                    // these states.
                    if (stateMachine == 13) {
                        if ((flags & 0x40) != 0) {
                            flags |= 0x1000000;
                            flags &= ~0x40;
                            flags &= ~0x100;
                            Engine.lockActor(this, -1, 64);
                        }
                        break;
                    }
                    if (stateMachine == 14) {
                        if ((flags & 0x40) == 0) {
                            flags &= 0xfeffffff;
                            flags |= 0x40;
                            flags &= ~0x100;
                            Engine.unlockActor(this, -1, 64);
                            releaseSlots(width, height);
                        }
                        break;
                    }
                    // State 1 frees the footprint and the slot.
                    if (stateMachine == 1 && this.slotIndex != -1) {
                        releaseSlots(width, height);
                        slotOwner[this.slotIndex] = -1;
                        this.slotIndex = -1;
                    }
                }
                break;
            }
            case 15: {
                int table = adjustRow(actorKind);
                int variant = readActionIndex();
                int row = tableValue(table, variant, 0);
                int closedAnim = tableValue(10, row, 3);
                int anim = tableValue(10, row, 2);
                int condition = tableValue(table, variant, 2);
                // Flag 0x40 selects the opened animation from column 2; otherwise the closed
                // animation from column 3 is used.
                if ((flags & 0x40) == 0) {
                    anim = closedAnim;
                }
                if (stateMachine == 0) {
                    int state = (flags & 0x40) != 0 ? 19 : 18;
                    mainPart.switchState(anim, true);
                    stateMachine = state;
                    timer = 0;
                    enterTime = 0;
                    // A condition value with bit 0x10000 set, such as 65537, also claims an
                    // occupancy slot.
                    if ((0x10000 & condition) != 0) {
                        assignSlot();
                    }
                }
                if (!syncFrame(anim) && !updateMode()) {
                    // State 19 is open: a running timer closes the object when it runs out, and
                    // the condition together with a holding params[2] flag closes it at once.
                    if (stateMachine == 19) {
                        flags &= ~0x100;
                        if (timer > 0) {
                            timer--;
                            if (timer <= 0) {
                                collectItem();
                            }
                        }
                        if (checkCondition(condition)) {
                            int closeFlag = params[2];
                            if (closeFlag >= 0 && Engine.checkCondition(closeFlag)) {
                                collectItem();
                            }
                        }
                        break;
                    }
                    // State 18 is closed. Once the condition holds, a negative params[1] or a
                    // holding flag opens the object: it runs the params[3] script, sets the
                    // auto-close timer from params[5] and unlocks. Otherwise the params[3] script
                    // runs once each time the condition starts holding.
                    if (stateMachine == 18) {
                        flags &= ~0x100;
                        if (checkCondition(condition)) {
                            int openFlag = params[1];
                            if (openFlag < 0 ? true : Engine.checkCondition(openFlag)) {
                                int slot = resolveSlot(params[3]);
                                if (slot >= 0) {
                                    Engine.freeSlot(slot);
                                    Engine.releaseSlot(slot, true);
                                }
                                timer = (params[5] * 24 + 500) / 1000;
                                int openRow = tableValue(adjustRow(actorKind), readActionIndex(), 0);
                                int openingAnim = tableValue(10, openRow, 0);
                                int openedAnim = tableValue(10, openRow, 2);
                                Engine.playMenuSound(tableValue(10, openRow, 6));
                                flags |= 0x100;
                                waitThen(openingAnim, openedAnim, 19);
                                Engine.unlockActor(this, -1, 64);
                            } else if (enterTime == 0) {
                                int slot = resolveSlot(params[3]);
                                if (slot >= 0) {
                                    Engine.freeSlot(slot);
                                    Engine.releaseSlot(slot, true);
                                }
                            }
                            enterTime = 1;
                            break;
                        }
                        enterTime = 0;
                    }
                }
                break;
            }
            case 16: {
                int table = adjustRow(actorKind);
                int variant = readActionIndex();
                int row = tableValue(table, variant, 0);
                int idleAnim = tableValue(10, row, 3);
                int hitAnim = tableValue(10, row, 0);
                int hitNext = tableValue(10, row, 2);
                int effect = tableValue(table, variant, 2);
                int chance = tableValue(table, variant, 3);
                int damageRow = tableValue(table, variant, 4);
                int sound = tableValue(10, row, 6);
                if (stateMachine == 0) {
                    mainPart.switchState(idleAnim, true);
                    stateMachine = 13;
                }
                if (!syncFrame(idleAnim) && !updateMode()) {
                    if (stateMachine == 13) {
                        // A pending use action applies the effect, rolls the interaction and
                        // unlocks; fireTrigger then advances the type 1047 rows keyed by this id.
                        if (consumeAction(16777216)) {
                            applyEffect(effect);
                            onInteract(chance, damageRow, hitAnim, hitNext, sound);
                            Engine.unlockActor(this, -1, 8);
                            fireTrigger(1047, actorId);
                        }
                        break;
                    }
                    // Either outcome state ends the object: it unlocks and fades out.
                    if (stateMachine == 14) {
                        flags |= 0x100;
                        Engine.unlockActor(this, -1, 8);
                        startRecovery();
                        break;
                    }
                    if (stateMachine == 15) {
                        flags |= 0x100;
                        Engine.unlockActor(this, -1, 8);
                        startRecovery();
                    }
                }
                break;
            }
            case 17: {
                int table = adjustRow(actorKind);
                int variant = readActionIndex();
                int row = tableValue(table, variant, 0);
                int idleAnim = tableValue(10, row, 3);
                int hitAnim = tableValue(10, row, 0);
                int hitNext = tableValue(10, row, 2);
                int retryAnim = tableValue(10, row, 1);
                int effect = tableValue(table, variant, 2);
                int chance = tableValue(table, variant, 3);
                int damageRow = tableValue(table, variant, 4);
                int slotType = tableValue(table, variant, 5);
                int sound = tableValue(10, row, 6);
                if (stateMachine == 0) {
                    Engine.setSlotType(this, slotType);
                    mainPart.switchState(idleAnim, true);
                    stateMachine = 13;
                } else if (stateMachine == 1) {
                    break;
                }
                if (!syncFrame(idleAnim) && !updateMode()) {
                    if (stateMachine == 13) {
                        if (consumeAction(16777216)) {
                            // When the engine allows the use, the effect is applied and the
                            // interaction rolled. Otherwise the retry animation plays once from
                            // idle, if the row has one.
                            if (Engine.canOccupy(this, -1)) {
                                applyEffect(effect);
                                onInteract(chance, damageRow, hitAnim, hitNext, sound);
                                Engine.onObjectUsed(1036, actorId);
                                break;
                            }
                            if (retryAnim > 0 && mainPart.sequencer.paletteIndex == idleAnim) {
                                mainPart.changeState(retryAnim, idleAnim);
                            }
                        }
                        break;
                    }
                    // Either outcome ends with completeAction.
                    if (stateMachine == 14) {
                        completeAction();
                        break;
                    }
                    if (stateMachine == 15) {
                        completeAction();
                    }
                }
                break;
            }
            case 19: {
                int row = tableValue(adjustRow(actorKind), readActionIndex(), 0);
                int closedAnim = tableValue(10, row, 3);
                int openAnim = tableValue(10, row, 0);
                // params[1] is 1 for open and 0 for closed, and the matching animation is
                // reapplied on every update.
                int state = params[1];
                int width = params[2];
                int height = params[3];
                if (stateMachine == 0) {
                    if (state == 1) {
                        mainPart.switchState(openAnim, true);
                    } else if (state == 0) {
                        mainPart.switchState(closedAnim, true);
                    }
                    this.slotIndex = allocSlot(actorId);
                    flags |= 0x1000000;
                    paintSlots(width, height);
                    stateMachine = 4;
                } else if (stateMachine == 1 && this.slotIndex != -1) {
                    releaseSlots(width, height);
                    slotOwner[this.slotIndex] = -1;
                    this.slotIndex = -1;
                }
                if (state == 0 && mainPart.sequencer.paletteIndex != closedAnim) {
                    mainPart.switchState(closedAnim, true);
                } else if (state == 1 && mainPart.sequencer.paletteIndex != openAnim) {
                    mainPart.switchState(openAnim, true);
                }
                // A use action runs the spawn rows keyed by this id.
                if (consumeAction(16777216)) {
                    runItemEffects(actorId);
                }
                break;
            }
            default:
                break;
        }
        updateDisplay();
        clearActionBits();
    }

    /**
     * Gives mainPart the frame-derived rect when there is one, otherwise bounds, at the object's
     * cell.
     */
    void syncSprite() {
        short[] box = drawBounds != null ? drawBounds : bounds;
        mainPart.setRect(box, cellX(), cellY(), 0);
    }

    /**
     * Matches ids built by nextUid: owner 256 with a low part of at least 9999.
     */
    public final boolean isStaticObject() {
        return (actorId & 0xffff) >= 9999 && objectIdOf(actorId) == 256;
    }

    /**
     * Static objects are only flagged 0x20, which isRemoved reports; others are unlocked through
     * the engine with 32.
     */
    protected void deactivate() {
        flags &= ~0x100;
        if (isStaticObject()) {
            flags |= 0x20;
        } else {
            Engine.unlockActor(this, -1, 32);
        }
    }

    /**
     * Returns the object to its defaults for reuse: it frees its slot and cells, clears bounds,
     * motion, params and state, and sets lives back to 3.
     */
    void reset() {
        moveBox = null;
        if (this.slotIndex != -1) {
            slotOwner[this.slotIndex] = -1;
            this.slotIndex = -1;
        }
        lives = 3;
        posX = 0;
        posY = 0;
        bounds[3] = 0;
        bounds[2] = 0;
        bounds[1] = 0;
        bounds[0] = 0;
        drawBounds = null;
        motion = null;
        flags = 0;
        params = null;
        timer = 0;
        enterTime = 0;
        stateMachine = 0;
        nextMode = 0;
        actionBits = 0;
        templateIndex = -1;
        animHandle = -1;
        for (int i = 0; i < partCount; i++) {
            Engine.releaseCell(parts[i].cellId);
            parts[i] = null;
        }
        mainPart = null;
        parts = null;
        partCount = 0;
    }

    /**
     * Takes box and sprite from the template when templateIndex is set; otherwise it resolves them
     * from the type and indices, taking the sprite from MapUnit stat column 5. A sprite index
     * switches drawing to sheet 2 with a 64 by 64 hit box. Otherwise the hero sprite in box[0] is
     * used, and a width or height of -1 is filled from the current frame. Movers then take their
     * animation from column 3.
     */
    void loadSprite() {
        int[] box;
        int k;
        if (templateIndex == -1) {
            int i = usesFrames(actorType) ? getActionIndex() : -1;
            int l = isMoverKind(actorKind) ? readActionIndex() : -1;
            box = Engine.resolveBox(actorType, i, l);
            k = i != -1 ? MapUnit.statAt(i, 5) : -1;
        } else {
            box = Engine.getTemplateBox(templateIndex);
            k = Engine.getTemplateSprite(templateIndex);
        }

        if (k != -1) {
            if (k == 78) {
                k = 95;
            }

            int i1 = GameObject.getTable(k, 0, 0);
            sheetIndex = 0;
            mainPart.frameIndex = k;
            mainPart.setSprite(Engine.getSprite(2, i1));
            adjustHitRect(64, 64);
        } else {
            sheetIndex = box[1];
            int j1 = box[0];
            if (j1 >= 0) {
                mainPart.setSprite(Engine.getHero(j1));
                mainPart.switchState(spriteId, true);
            }
            if (boxWidth() == -1 || boxHeight() == -1) {
                Engine.applyFontFrame(mainPart.sequencer.font, mainPart.sequencer.paletteIndex);
                bounds[0] = (short) (bounds[0] + Engine.boundsBuffer[0]);
                bounds[1] = (short) (bounds[1] + Engine.boundsBuffer[1]);
                bounds[2] = (short) (bounds[0] + Engine.boundsBuffer[2]);
                bounds[3] = (short) (bounds[1] + Engine.boundsBuffer[3]);
            }
        }
        if (isMoverKind(actorKind)) {
            spriteId = animField(actorKind, readActionIndex(), 3);
        }
    }

    /**
     * Zeros acceleration and velocity but keeps the position accumulator and the velocity ranges.
     */
    protected final void stopMotion() {
        if (hasMotion()) {
            motion[1] = 0;
            motion[3] = 0;
            motion[2] = 0;
            motion[0] = 0;
        }
    }

    /**
     * Copies count values into params, allocating it first when none exists.
     */
    final void setParams(int[] values, int count) {
        ensureParams(count);
        if (count > 0) {
            for (int j = 0; j < count; j++) {
                params[j] = values[j];
            }
        }
    }

    /**
     * Flag 0x40000000 takes the cell 11 pixels above posY.
     */
    protected final int cellX() {
        return Engine.computeTileDistance(posX, (flags & 0x40000000) != 0 ? posY - 11 : posY);
    }

    public final void startHiding() {
        hideTimer = 12;
    }

    /**
     * Keeps only bits 0x800000, 0x100000 and 0x10000, so every other pending action, 0x1000000
     * included, lasts one update unless consumed.
     */
    protected final void clearActionBits() {
        actionBits &= 0x910000;
    }

    /**
     * Uses the equipment of the pattern in params[0]. Type 11 grants gold between equipment
     * columns 6 and 7, multiplied by the selected item's stat 167 divided by 100, shifted down by
     * 8 and shown in a popup that replaces the player's previous one. Other types activate a set
     * of entities and consume the item; type 12 then resets slot values and enables rendering,
     * while the rest select unit 0. Player flag 128 is set once, and an entity is created the
     * first time.
     */
    public final void useTarget() {
        int i = params[0];
        int j = Engine.getSlotValue(Engine.patterns, i, 0);
        int k = Engine.getEquip(j, 0);
        int l = Engine.getEquip(j, 1);
        int i1 = Engine.getEquip(j, 4);
        Engine.copyNine(Engine.patterns[i], Engine.pathBuffer2);
        if (i1 == 11) {
            int j1 = Engine.getEquip(j, 6);
            int l2 = (j1 + Engine.nextRandom(Engine.getEquip(j, 7) - j1 + 1)) * (Engine.getSelectedItem().stats[167] / 100) >> 8;
            if (Engine.player.floatingText != null) {
                Engine.player.floatingText.release();
            }
            Engine.player.floatingText = Engine.openPopup(k, l2, 4, posX, bounds[1]);
            MapUnit.addGold(l2);
        } else {
            if (k >= 0) {
                int l1 = Engine.rowSum(Engine.patterns, i);
                MapUnit player1 = Engine.player;
                int i3 = Engine.clamp(l1, 0, 4);
                int j3 = i3 + 6216;
                Engine.allocSlot();
                Engine.activateEntity(i3 + 6211);
                if (l >= 0) {
                    Engine.activateEntity(l);
                }
                Engine.activateEntity(k);
                Engine.activateEntity(j3);
                Engine.releaseUnit((Actor) player1);
            }
            Engine.consumeItem(Engine.shortTable, 2, Engine.pathBuffer2, 26);
            if (i1 == 12) {
                Engine.initSlotValues();
                Engine.enableRender();
            } else {
                Engine.selectUnit(0);
            }
        }
        if (!Engine.player.hasFlag(128)) {
            Engine.player.setFlagBit(128);
            Engine.createEntity(558, 0, 0, Engine.player.posX, Engine.player.posY, 7, -1, 1);
        }
        if (i1 == 11) {
            Engine.playMenuSound(34);
        } else {
            Engine.playMenuSound(35);
        }
    }

    /**
     * Flag 0x40000000 takes the cell 11 pixels above posY.
     */
    protected final int cellY() {
        return Engine.screenToTile(posX, (flags & 0x40000000) != 0 ? posY - 11 : posY);
    }

    /**
     * A type 4 footprint reports its far column, cellX plus params[1] minus 1.
     */
    protected final int frontX() {
        int i = cellX();
        return (actorType == 4 ? i + (params[1] - 1) : i);
    }

    /**
     * True while either velocity axis is non-zero; motion must exist.
     */
    protected final boolean isMoving() {
        return (motion[2] != 0) || (motion[3] != 0);
    }

    boolean canAct() {
        return true;
    }

    public boolean isBoss() {
        return false;
    }

    public boolean isSpecialActor() {
        return this == Engine.lastActor;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public final boolean isUnit() {
        return this instanceof MapUnit;
    }

    /**
     * Removed means flagged 0x20 by deactivate, or reported by Engine.canOccupy with 0.
     */
    boolean isRemoved() {
        return (flags & 0x20) != 0 || Engine.canOccupy(this, 0);
    }

    /**
     * A type 4 footprint reports its far row, cellY plus params[2] minus 1.
     */
    protected final int frontY() {
        int i = cellY();
        return (actorType == 4 ? i + (params[2] - 1) : i);
    }

    /**
     * Secondary parts follow mainPart's handle: theirs are freed when it holds none and acquired
     * with 3 and their cell id when it does. Objects with a single part are not touched.
     */
    void syncAnimHandles() {
        int i = 1;
        if (parts != null && parts.length > 1) {
            if (animHandle == -1) {
                for (; i < partCount; i++) {
                    if (parts[i] != null && parts[i].animHandle != -1) {
                        Engine.freeAnim(parts[i].animType, parts[i].animHandle);
                    }
                    parts[i].animHandle = -1;
                }
            } else if (animHandle != -1) {
                for (; i < partCount; i++) {
                    if (parts[i] != null && parts[i].animHandle == -1) {
                        parts[i].animHandle = Engine.acquireAnim(parts[i].animType, 3, parts[i].cellId);
                    }
                }
            }
        }
    }

    /**
     * Reads stats[1] for objects that use frames and field 12 of the type otherwise.
     */
    public final int teamId() {
        return usesFrames(actorType) ? ((MapUnit) this).stats[1] : readField(12);
    }

    /**
     * Works only when bits 2 to 7 hold this slot: it keeps the low two bits, writes back savedTile
     * and returns true.
     */
    protected final boolean restoreCell(int i, int j, int k) {
        if ((Engine.getTileValue2(i, j) & 0xfc) == ((k & 0x3f) << 2)) {
            Engine.setMapTile(i, j, Engine.getTileValue2(i, j) & 0x3, savedTile);
            return true;
        }
        return false;
    }

    // Reports which axes reached the target (bits 0..3) and reverses the velocity on overshoot.
    public final int steerTo(int targetX, int targetY) {
        // dx and dy are measured from where the next step would land. Only the axis with the
        // larger gap is checked for a velocity pointing away from the target. On that overshoot,
        // the velocity is set to the remaining gap minus acceleration and capped at 1536, 6
        // pixels, per axis. Example: motion[4] at 1000 with velocity 300 and target 1200 gives dx
        // of -100 and bit 4.
        int dx = targetX - (motion[4] + motion[2]);
        int dy = targetY - (motion[5] + motion[3]);
        int overshoot;
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (motion[2] > 0 && dx < 0 || motion[2] < 0 && dx > 0) {
                overshoot = 4;
            } else {
                overshoot = 0;
            }
        } else if (motion[3] > 0 && dy < 0 || motion[3] < 0 && dy > 0) {
            overshoot = 8;
        } else {
            overshoot = 0;
        }
        if ((overshoot & 0xc) != 0) {
            motion[2] = targetX - motion[4] - motion[0];
            motion[3] = targetY - motion[5] - motion[1];
            if (motion[2] > 1536) {
                motion[2] = 1536;
            } else if (motion[2] < -1536) {
                motion[2] = -1536;
            }
            if (motion[3] > 1536) {
                motion[3] = 1536;
            } else if (motion[3] < -1536) {
                motion[3] = -1536;
            }
        }
        // Value 5, bits 1 and 4, means x is on target, and value 10, bits 2 and 8, means y is; a
        // pixel match therefore also sets that axis's overshoot bit.
        return (posX << 8 == targetX ? 5 : 0) | overshoot | (posY << 8 == targetY ? 10 : 0);
    }

    /**
     * Requesting the state already settled, open in 14 with 0x40 or closed in 13 without it, only
     * clears 0x100. Otherwise it plays the opening or closing animation with its sound and, when
     * closing, marks the footprint at once; the kind 14 logic then syncs the flags and locking.
     */
    final void toggleState(boolean open) {
        if (open && stateMachine == 14 && (flags & 0x40) != 0 || !open && stateMachine == 13 && (flags & 0x40) == 0) {
            flags &= ~0x100;
        } else {
            int row = tableValue(adjustRow(actorKind), readActionIndex(), 0);
            int closingAnim = tableValue(10, row, 1);
            int closedAnim = tableValue(10, row, 3);
            int openingAnim = tableValue(10, row, 0);
            int openedAnim = tableValue(10, row, 2);
            int sound = tableValue(10, row, 6);
            if (open) {
                Engine.playMenuSound(sound);
                waitThen(openingAnim, openedAnim, 14);
            } else {
                int width = params[1];
                int height = params[2];
                Engine.playMenuSound(sound);
                waitThen(closingAnim, closedAnim, 13);
                paintSlots(width, height);
            }
            flags |= 0x100;
        }
    }

    int getActionIndex() {
        return (-1);
    }

    /**
     * Prefers the frame-derived rect once updateDisplay has built it.
     */
    public final short[] getBounds() {
        return drawBounds == null ? bounds : drawBounds;
    }

    public final void setPartVisible(boolean flag) {
        mainPart.setVisible(flag);
    }

    /**
     * Arguments are in 8.8 fixed point. The occupied cell is freed first, because clearing uses
     * the current cell. The object then moves to the origin and on to the target through moveBy so
     * bounds follow, and finally marks the new cell.
     */
    protected void setPosition(int i, int j) {
        if (slotIndex != -1) {
            clearOwnCell();
        }
        moveBy(-(hasMotion() ? motion[4] : posX << 8), -(hasMotion() ? motion[5] : posY << 8));
        moveBy(i, j);
        if (slotIndex != -1) {
            placeSelf();
        }
    }

    // Lost members, written from their callers; plain bodies where no caller fixes what they do.
    int state;
    int index;
    boolean isUnit;
    int paramValue;
    int destX;
    int destY;
    byte ownerIndex;
    int stateBase;
    int stateMode;
    int anchorY;
    int currentLevel;
    int gameMode;
    static int actorCount;
    static Actor[] actors;
    int[] customValues;
    int jumpThreshold;
    int attackSpeed;

    static int lookupRowField(int value, int value2, int value3) {
        return 0;
    }

    static int entityFieldByKey(int value, int value2) {
        return 0;
    }

    boolean isDone() {
        return false;
    }

    void release() {
    }

    static int getTriggerIndex(int value) {
        return 0;
    }

    static int getField(int value, int value2) {
        return 0;
    }

    static int getConditionCount(int value) {
        return 0;
    }

    static int[] getConditionIds(int value) {
        return null;
    }

    static int getProperty(int value, int value2) {
        return 0;
    }

    static void registerPending(int value) {
    }

    static boolean isActive(int value) {
        return false;
    }

    static int getAttribute(int value, int value2) {
        return 0;
    }

    int fail() {
        return 0;
    }

    static int findLinkedActorId(int value) {
        return 0;
    }

    static void reserveOp31(int value) {
    }

    static void reserveOp32(int value) {
    }

    static void reserveOp33(int value) {
    }

    static void reserveOp30(int value) {
    }

    static void reserveOp(int value, int value2) {
    }

    static void reserveOp44(int value) {
    }

    static void reserveOp34(int value) {
    }

    static void reserveOp35Group(int value) {
    }

    static void reserveOp40Group(int value) {
    }

    static void parseOp1031(byte[] data, int value, int value2) {
    }

    static void parseOp1032(byte[] data, int value, int value2) {
    }

    static void parseOp1033(byte[] data, int value, int value2) {
    }

    static void parseOp1030(byte[] data, int value, int value2) {
    }

    static void parseOp1044(byte[] data, int value, int value2) {
    }

    static void parseOp1045Group(short value, byte[] data, int value2, int value3) {
    }

    static void parseOp1034(byte[] data, int value, int value2) {
    }

    static void parseOp1035Group(byte[] data, int value, byte value2, short value3, int value4) {
    }

    static void parseOp1040Group(byte[] data, int value, short value2, int value3) {
    }

    static int resolveId(int value, short value2) {
        return 0;
    }

    void updateActor() {
    }

    static void resetAll() {
    }

    static void prepareSpawns() {
    }

    static int spawnRecord(int value) {
        return 0;
    }

    static int recordValue(int value, int value2) {
        return 0;
    }

    static int groupSize(int value) {
        return 0;
    }

    static int[] groupMembers(int value) {
        return null;
    }

    static int memberFlags(int value, int value2) {
        return 0;
    }

    static int counterCount() {
        return 0;
    }

    static int getValue(int value, int value2, int value3) {
        return 0;
    }

    static void setValue(int value, int value2, int value3, int value4) {
    }

    static void commit(int value) {
    }

    static void refresh() {
    }

    static void resetBounds() {
    }

    static int typeValue(short value, int value2) {
        return 0;
    }

    static boolean isAlternate(int value) {
        return false;
    }

    static void setBounds(short[] values, int value, int value2, int value3, int value4) {
    }

    static void parseChunk18(byte[] data) {
    }

    static void clearCache() {
    }

    static int[] collectEntries(int value) {
        return null;
    }

    static void placeOnTile(int value, int value2) {
    }

    void switchMode(boolean flag) {
    }

    void setHighlight(boolean flag) {
    }

    static int findRewardId(int value) {
        return 0;
    }

    static int scaleValue(int value, int value2) {
        return 0;
    }

    boolean canReach(MapUnit unit) {
        return false;
    }

    void setFlag(int value) {
    }

    static Actor readOffsetY(int value, int value2) {
        return null;
    }

    static int findTriggerValue(int value, int value2) {
        return 0;
    }

    void setup(int[] values, int value) {
    }
}
