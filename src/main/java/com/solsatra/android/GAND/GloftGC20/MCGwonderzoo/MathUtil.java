package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

final class MathUtil {
    static int menuAnimId;
    static int menuSelection;
    public static MathUtil[] objects;
    static int menuParam;
    static int menuOption;
    public static int[][] kind38Table;
    static int menuType;
    static int dragTileX;
    static int dragTileY;
    public static int[][] kind40Table;
    public static int[][] kind39Table;
    public static int[][] kind41Table;
    static int[] tmpCoords = new int[20];
    public static MathUtil[][] objectLists;
    private static int[][] kind40Stages;
    static int[][] kind105Table;
    static int w;
    static int y;
    static int z;
    private static int gravity;
    static int[] tmpResult;
    static MathUtil menuTarget;
    static int sharedCounter;
    static boolean menuOpen;
    static int menuX;
    static int menuY;
    private static int[] menuAnimIds;
    static final int[] MENU_OPTIONS;
    public int tileY;
    public int tileX;
    private int[] menuOffset;
    public int tilesWide = 1;
    private int tilesHigh = 1;
    private boolean[] slotFlags = null;
    public int zone = 0;
    private int phase = 0;
    public int variant = 0;
    private int pendingAction = -1;
    private boolean actionActive = false;
    private boolean actionPending = false;
    private boolean enabled = true;
    public int typeIndex;
    int[] data;
    public int kind;
    private int index;
    public int flags;
    public int posX;
    public int posY;
    int spriteId;
    int spriteFrame;
    int state;
    private int linkType;
    int originalLinkId;
    private int linkId;

    // Only the first velocity component is clamped; gravity is added to the second one.
    private void applyMotion(int xIndex, int yIndex, int vxIndex, int vyIndex) {
        if (data[vxIndex] > 1000) {
            data[vxIndex] = 1000;
        } else if (data[vxIndex] < -1000) {
            data[vxIndex] = -1000;
        }
        data[xIndex] += data[vxIndex];
        data[yIndex] += data[vyIndex];
        // Gravity is added after the move, so it changes position only from the next call; vy
        // itself is never clamped.
        data[vyIndex] += gravity;
    }

    private void setTilePosition(int zone, int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        GameEngine.tileToPixel(zone, tileX, tileY);
        posX = GameEngine.outX;
        posY = GameEngine.outY;
    }

    private void init38(boolean restored) {
        resetPlacement(1);
        tilesWide = kind38Table[typeIndex][7];
        tilesHigh = kind38Table[typeIndex][8];
        spriteId = kind38Table[typeIndex][1] + 66;
        spriteFrame = 1;
        // Width and height must be set first because they feed the zone calculation, and the
        // pixel-to-tile conversion below depends on that zone.
        zone = computeDamage(posX, posY, tilesWide, tilesHigh);
        GameEngine.pixelToTile(zone, posX, posY);
        // This snaps posX and posY to the pixel position of the computed tile.
        setTilePosition(zone, GameEngine.outTileX, GameEngine.outTileY);
        GameEngine.getAnchorPoints(GameEngine.sprites[spriteId], spriteFrame, tmpCoords, 0, 0, 0, true);
        // The frame's anchor point becomes the offset that openMenu adds to posX and posY.
        data[0] = tmpCoords[0];
        data[1] = tmpCoords[1];
        enqueue(this);
        // A restored object keeps its saved state and flags. Only a new one gets 0x2000 and a
        // start state, which is 15 outside zone 0.
        if (!restored) {
            flags |= 0x2000;
            if (zone != 0) {
                state = 15;
            } else {
                state = 0;
            }
        }
    }

    // Returns the kind-39 object of the given type with the highest count.
    static MathUtil findMaxCount(int type) {
        MathUtil best = null;
        MathUtil current = findFirst(39, type, 0, -1);
        int bestCount = -1;
        MathUtil next;
        for (; current != null; current = next) {
            // The strict comparison keeps the earlier object on ties. Otherwise current is reset
            // to best, so the assignment below keeps the previous winner. With no match the result
            // is null.
            if (current.getCount() > bestCount) {
                bestCount = current.getCount();
            } else {
                current = best;
            }
            next = findNext(39, type, 0, -1);
            best = current;
        }
        return best;
    }

    // Distance (1 or 2 tiles) to a kind-39 object in the given direction, or -1.
    private int stepsToward(int direction) {
        int step;
        for (step = 1; step <= 2; step++) {
            int tx = this.tileX;
            int ty = this.tileY;
            // Direction 0 lowers tileY, 1 raises tileX, 2 raises tileY and 3 lowers tileX. Any
            // other value checks this object's own tile twice.
            switch (direction) {
                case 0:
                    ty -= step;
                    break;
                case 1:
                    tx += step;
                    break;
                case 2:
                    ty += step;
                    break;
                case 3:
                    tx -= step;
                    break;
                default:
                    break;
            }
            int found = GameEngine.kindAt(tx, ty);
            if (found == 39) {
                return step;
            }
            // A -1 result ends the search. Any other kind that is not 39 is stepped over.
            if (found == -1) {
                return -1;
            }
        }
        return -1;
    }

    static MathUtil findByKind(int kind) {
        return findByKind(kind, -1);
    }

    static MathUtil findNextInCurrentZone(int kind) {
        return findNext(kind, -1, GameEngine.currentZone, -1);
    }

    private void init39(boolean restored) {
        resetPlacement(1);
        tilesWide = kind39Table[typeIndex][21];
        tilesHigh = kind39Table[typeIndex][22];
        zone = computeDamage(posX, posY, tilesWide, tilesHigh);
        GameEngine.pixelToTile(zone, posX, posY);
        setTilePosition(zone, GameEngine.outTileX, GameEngine.outTileY);
        spriteId = kind39Table[typeIndex][1] + 90;
        setAnimMode(11);
        refreshAppearance();
        enqueue(this);
        // Restored objects reuse the indicator saved in data[5]. New ones start without one and
        // run onPlaced.
        if (restored) {
            setIndicator39(data[5]);
        } else {
            flags |= 0x2000;
            setIndicator39(-1);
            if (zone != 0) {
                state = 15;
            } else {
                state = 3;
            }
            onPlaced();
        }
    }

    private int computeCost(boolean withBonus) {
        int cost = 0;
        int first = data[0];
        // This walks bits 0 to data[0] + data[1] - 1 of data[12]. Set bits cost column 28 and
        // clear bits cost column 26. For example, a total of 3 with bits 0 and 2 set, column 28 =
        // 10 and column 26 = 4 gives 24.
        int total = data[1] + first;
        for (int bit = 0; bit < total; bit++) {
            if (hasFlag(bit)) {
                cost += kind39Table[typeIndex][28];
            } else {
                cost += kind39Table[typeIndex][26];
            }
        }
        // The bonus is a percentage, multiplied before dividing: cost 24 with 25 adds 600 / 100 =
        // 6, giving 30.
        return withBonus ? cost + getAttack_(true, true) * cost / 100 : cost;
    }

    public static int spawn(short[] values) {
        int slot = nextFreeIndex();
        // Each object records the slot it occupies.
        objects[slot] = new MathUtil(values, slot);
        return slot;
    }

    // Layout: a short with the number of saved objects, then each object's serialized data.
    public static byte[] saveAll() {
        GameEngine.beginAlloc();
        // The size counts every non-null entry, including removed ones and kind 101, which are
        // skipped below. The buffer can therefore be longer than the written data, and the
        // trailing bytes stay as allocated.
        int size = 0;
        for (int i = 0; i < objectLists[0].length; i++) {
            if (objectLists[0][i] != null) {
                size += objectLists[0][i].getSaveSize();
            }
        }
        byte[] bs = GameEngine.allocBytes(size + 2);
        int count = 0;
        // Records start after the two-byte count. The offset moves on only when a record was
        // written, and by getSaveSize, so getSaveSize must equal that kind's serialize length (18,
        // 61, 35 or 34 bytes) or the next record is placed wrongly.
        int offset = 2;
        for (int i = 0; i < objectLists[0].length; i++) {
            if (objectLists[0][i] != null && !objectLists[0][i].removed && objectLists[0][i].kind != 101
                    && objectLists[0][i].serialize(bs, offset) != null) {
                count++;
                // The count wraps to a negative value past 32767, matching the short written into
                // the header.
                count = (short) count;
                offset += objectLists[0][i].getSaveSize();
            }
        }
        GameEngine.writeShort(bs, 0, (short) count);
        GameEngine.endAlloc();
        return bs;
    }

    static boolean hasReadyInCurrentZone() {
        boolean found = false;
        for (int i = 0; i < objects.length; i++) {
            // A kind-39 object counts as ready when data[3] is 4, and the scan stops at the first
            // one.
            if (objects[i] != null && objects[i].kind == 39 && objects[i].zone == GameEngine.currentZone
                    && objects[i].data[3] == 4) {
                found = true;
                break;
            }
        }
        return found;
    }

    static MathUtil createSettings() {
        // The table is loaded on the first call and kept for later calls.
        if (kind105Table == null) {
            GameEngine.openResource("/7");
            kind105Table = GameEngine.unpackTable(kind105Table = (int[][]) GameEngine.loadData(25));
            GameEngine.closeResource();
        }
        // Column 0 is scaled by 1000, so a stored 3 becomes 3000.
        int value0 = kind105Table[0][0] * 1000;
        int value1 = kind105Table[0][1];
        int value2 = kind105Table[0][2];
        int value3 = kind105Table[0][3];
        int value4 = kind105Table[0][4];
        int value5 = kind105Table[0][5];
        int value6 = kind105Table[0][6];
        int value7 = kind105Table[0][7];
        int value8 = kind105Table[0][8];
        int value9 = kind105Table[0][9];
        int value10 = kind105Table[0][10];
        int value11 = kind105Table[0][11];
        int value12 = kind105Table[0][12];
        int value13 = kind105Table[0][13];
        int slot = nextPooledIndex();
        MathUtil created = objects[slot];
        created.kind = 105;
        created.index = slot;
        // A pooled object keeps its data array when it is long enough, so entries from index 14
        // onward keep old values.
        if (created.data == null || created.data.length < 15) {
            created.data = new int[15];
        }
        created.scheduleAction(1);
        created.data[0] = value0;
        created.data[1] = value1;
        created.data[2] = value2;
        created.data[3] = value3;
        created.data[4] = value4;
        created.data[5] = value5;
        created.data[6] = value6;
        created.data[7] = value7;
        created.data[8] = value8;
        created.data[9] = value9;
        created.data[10] = value10;
        created.data[11] = value11;
        created.data[12] = value12;
        created.data[13] = value13;
        return created;
    }

    private static MathUtil getMenuTarget() {
        return menuTarget;
    }

    private void init40(boolean restored) {
        resetPlacement(1);
        tilesWide = kind40Table[typeIndex][2];
        tilesHigh = kind40Table[typeIndex][3];
        spriteId = -1;
        spriteFrame = 0;
        prepare40();
        zone = computeDamage(posX, posY, tilesWide, tilesHigh);
        GameEngine.pixelToTile(zone, posX, posY);
        setTilePosition(zone, GameEngine.outTileX, GameEngine.outTileY);
        setAnimMode(1);
        enqueue(this);
        // data[4] must already index a row of kind40Stages.
        int threshold = kind40Stages[data[4]][1];
        if (restored) {
            setIndicator40(data[2]);
        } else {
            flags |= 0x2000;
            if (zone != 0) {
                state = 15;
            } else if (data[5] < threshold) {
                setIndicator40(10);
                state = 7;
            } else {
                setIndicator40(-1);
                if (usesAltMenu(typeIndex)) {
                    data[3] = kind40Table[typeIndex][8];
                    state = 3;
                } else {
                    state = 0;
                }
            }
        }
    }

    private void setPrimaryValue(int unused, int value) {
        // The first argument is ignored.
        data[0] = value;
    }

    private void init41(boolean restored) {
        resetPlacement(1);
        tilesWide = kind41Table[typeIndex][1];
        tilesHigh = kind41Table[typeIndex][2];
        spriteId = kind41Table[typeIndex][3] + 36;
        prepare41();
        zone = computeDamage(posX, posY, tilesWide, tilesHigh);
        GameEngine.pixelToTile(zone, posX, posY);
        setTilePosition(zone, GameEngine.outTileX, GameEngine.outTileY);
        setAnimMode(2);
        setFlagRange(0, 31, true);
        enqueue(this);
        if (restored) {
            setIndicator41(data[2]);
        } else {
            flags |= 0x2000;
            setIndicator41(-1);
            if (zone != 0) {
                state = 15;
            } else {
                int minFirst = kind41Table[typeIndex][9];
                int minSecond = kind41Table[typeIndex][10];
                // There are three outcomes. If data[4] is below column 9, the state is 8. If
                // data[4] is enough but data[5] is below column 10, the state is 3 with data[3]
                // from column 11. If both are met, the state is 4 with data[3] cleared.
                if (data[4] >= minFirst) {
                    if (data[5] >= minSecond) {
                        setIndicator41(1);
                        state = 4;
                        data[3] = 0;
                    } else {
                        setIndicator41(-1);
                        state = 3;
                        data[3] = kind41Table[typeIndex][11];
                    }
                } else {
                    setIndicator41(11);
                    state = 8;
                }
            }
        }
    }

    private void init42(boolean restored) {
        int anchorX = -1;
        resetPlacement(1);
        setSpriteId(34);
        setIndicator42(-1);
        // The footprint is zero; instead, the anchor tile and the tile to its right are marked
        // below.
        tilesWide = 0;
        tilesHigh = 0;
        enqueue(this);
        // tmpResult is a static array shared with other callers, so its contents are only valid
        // until the next use.
        int[] points = MathUtil.tmpResult;
        int anchorY;
        // Without an anchor point, the zone is computed from (-1, -1).
        if (GameEngine.getAnchorPoints(GameEngine.sprites[spriteId], 0, points, 1, posX, posY, true) > 0) {
            anchorX = points[0];
            anchorY = points[1];
        } else {
            anchorY = -1;
        }
        zone = computeDamage(anchorX, anchorY, 1, 1);
        GameEngine.pixelToTile(zone, posX, posY);
        setTilePosition(zone, GameEngine.outTileX, GameEngine.outTileY);
        GameEngine.pixelToTile(zone, anchorX, anchorY);
        data[2] = GameEngine.outTileX;
        data[3] = GameEngine.outTileY;
        GameEngine.setTileValue(zone, GameEngine.outTileX, GameEngine.outTileY, 1);
        GameEngine.setTileValue(zone, GameEngine.outTileX + 1, GameEngine.outTileY, 1);
        phase = 0;
        // data[1] is reset on every init, but data[0] keeps its saved start time when restored.
        data[1] = 5000;
        if (!restored) {
            int now = GameEngine.gameTime;
            data[0] = now;
        }
    }

    void toggleMenu(boolean close) {
        // An open menu is closed only when close is true; the screen is invalidated either way.
        if (menuOpen) {
            if (close) {
                closeMenu();
            }
        } else {
            openMenu(0);
        }
        GameEngine.invalidate();
    }

    // Writes this object's save record; returns null when the object is not saved.
    public final byte[] serialize(byte[] bs, int offset) {
        byte[] result = null;
        switch (kind) {
            case 38:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    // Bit 0x20 is never written to the save.
                    int savedFlags = flags & ~0x20;
                    // While this object is selected in mode 2, it is saved at the drag tile
                    // instead of its pixel position, with bits 0x200, 0x4000, 0x100 and 0x80
                    // cleared. If 0x4200 is set, result stays null and saveAll skips the object.
                    if (GameEngine.mode == 2 && GameEngine.selectedObject == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        GameEngine.tileToPixel(zone, dragTileX, dragTileY);
                        savedX = GameEngine.outX;
                        savedY = GameEngine.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    if (bs == null) {
                        bs = new byte[18];
                        offset = 0;
                    }
                    int pos = GameEngine.writeShort(bs, offset, (short) kind);
                    pos = GameEngine.writeShort(bs, pos, (short) typeIndex);
                    pos = GameEngine.writeShort(bs, pos, (short) variant);
                    pos = GameEngine.writeShort(bs, pos, (short) state);
                    pos = GameEngine.writeShort(bs, pos, (short) savedFlags);
                    pos = GameEngine.writeShort(bs, pos, (short) savedX);
                    pos = GameEngine.writeShort(bs, pos, (short) savedY);
                    pos = GameEngine.writeShort(bs, pos, (short) data[0]);
                    GameEngine.writeShort(bs, pos, (short) data[1]);
                    result = bs;
                    break;
                }
            case 39:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (GameEngine.mode == 2 && GameEngine.selectedObject == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        GameEngine.tileToPixel(zone, dragTileX, dragTileY);
                        savedX = GameEngine.outX;
                        savedY = GameEngine.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    // A fresh record is 61 bytes: seven shorts, a byte, two ints, five bytes, four
                    // ints, four bytes, three ints and a byte.
                    if (bs == null) {
                        bs = new byte[61];
                        offset = 0;
                    }
                    int pos = GameEngine.writeShort(bs, offset, (short) kind);
                    pos = GameEngine.writeShort(bs, pos, (short) typeIndex);
                    pos = GameEngine.writeShort(bs, pos, (short) variant);
                    pos = GameEngine.writeShort(bs, pos, (short) state);
                    pos = GameEngine.writeShort(bs, pos, (short) savedFlags);
                    pos = GameEngine.writeShort(bs, pos, (short) savedX);
                    pos = GameEngine.writeShort(bs, pos, (short) savedY);
                    bs[pos++] = (byte) linkType;
                    pos = GameEngine.writeInt(bs, pos, originalLinkId);
                    pos = GameEngine.writeInt(bs, pos, linkId);
                    // These fields are stored as single bytes and keep only their low eight bits,
                    // so values outside -128..127 do not survive a reload.
                    bs[pos++] = (byte) data[0];
                    bs[pos++] = (byte) data[1];
                    bs[pos++] = (byte) data[2];
                    bs[pos++] = (byte) data[3];
                    // data[4] is not part of this record.
                    bs[pos++] = (byte) data[5];
                    pos = GameEngine.writeInt(bs, pos, data[6]);
                    pos = GameEngine.writeInt(bs, pos, data[7]);
                    pos = GameEngine.writeInt(bs, pos, data[8]);
                    pos = GameEngine.writeInt(bs, pos, data[9]);
                    bs[pos++] = (byte) data[10];
                    bs[pos++] = (byte) data[11];
                    bs[pos++] = (byte) data[12];
                    bs[pos++] = (byte) data[13];
                    pos = GameEngine.writeInt(bs, pos, data[14]);
                    pos = GameEngine.writeInt(bs, pos, data[15]);
                    pos = GameEngine.writeInt(bs, pos, data[16]);
                    bs[pos] = (byte) data[17];
                    result = bs;
                    break;
                }
            case 40:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (GameEngine.mode == 2 && GameEngine.selectedObject == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        GameEngine.tileToPixel(zone, dragTileX, dragTileY);
                        savedX = GameEngine.outX;
                        savedY = GameEngine.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    // A fresh record is 35 bytes: seven shorts, a byte, two ints, two shorts, a
                    // byte, an int and three bytes.
                    if (bs == null) {
                        bs = new byte[35];
                        offset = 0;
                    }
                    int pos = GameEngine.writeShort(bs, offset, (short) kind);
                    pos = GameEngine.writeShort(bs, pos, (short) typeIndex);
                    pos = GameEngine.writeShort(bs, pos, (short) variant);
                    pos = GameEngine.writeShort(bs, pos, (short) state);
                    pos = GameEngine.writeShort(bs, pos, (short) savedFlags);
                    pos = GameEngine.writeShort(bs, pos, (short) savedX);
                    pos = GameEngine.writeShort(bs, pos, (short) savedY);
                    bs[pos++] = (byte) linkType;
                    pos = GameEngine.writeInt(bs, pos, originalLinkId);
                    pos = GameEngine.writeInt(bs, pos, linkId);
                    pos = GameEngine.writeShort(bs, pos, (short) data[0]);
                    pos = GameEngine.writeShort(bs, pos, (short) data[1]);
                    bs[pos++] = (byte) data[2];
                    pos = GameEngine.writeInt(bs, pos, data[3]);
                    bs[pos++] = (byte) data[4];
                    bs[pos++] = (byte) data[5];
                    bs[pos] = (byte) data[6];
                    result = bs;
                    break;
                }
            case 41:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (GameEngine.mode == 2 && GameEngine.selectedObject == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        GameEngine.tileToPixel(zone, dragTileX, dragTileY);
                        savedX = GameEngine.outX;
                        savedY = GameEngine.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    // A fresh record is 34 bytes, the kind-40 layout without data[6].
                    if (bs == null) {
                        bs = new byte[34];
                        offset = 0;
                    }
                    int pos = GameEngine.writeShort(bs, offset, (short) kind);
                    pos = GameEngine.writeShort(bs, pos, (short) typeIndex);
                    pos = GameEngine.writeShort(bs, pos, (short) variant);
                    pos = GameEngine.writeShort(bs, pos, (short) state);
                    pos = GameEngine.writeShort(bs, pos, (short) savedFlags);
                    pos = GameEngine.writeShort(bs, pos, (short) savedX);
                    pos = GameEngine.writeShort(bs, pos, (short) savedY);
                    bs[pos++] = (byte) linkType;
                    pos = GameEngine.writeInt(bs, pos, originalLinkId);
                    pos = GameEngine.writeInt(bs, pos, linkId);
                    pos = GameEngine.writeShort(bs, pos, (short) data[0]);
                    pos = GameEngine.writeShort(bs, pos, (short) data[1]);
                    bs[pos++] = (byte) data[2];
                    pos = GameEngine.writeInt(bs, pos, data[3]);
                    bs[pos++] = (byte) data[4];
                    bs[pos] = (byte) data[5];
                    result = bs;
                    break;
                }
            case 42:
                {
                    // Kind 42 and 101 records ignore any drag position. Kind 42 keeps data[0], its
                    // start time, as a full int.
                    if (bs == null) {
                        bs = new byte[18];
                        offset = 0;
                    }
                    int pos = GameEngine.writeShort(bs, offset, (short) kind);
                    pos = GameEngine.writeShort(bs, pos, (short) typeIndex);
                    pos = GameEngine.writeShort(bs, pos, (short) variant);
                    pos = GameEngine.writeShort(bs, pos, (short) state);
                    pos = GameEngine.writeShort(bs, pos, (short) (flags & ~0x20));
                    pos = GameEngine.writeShort(bs, pos, (short) this.posX);
                    pos = GameEngine.writeShort(bs, pos, (short) this.posY);
                    GameEngine.writeInt(bs, pos, data[0]);
                    result = bs;
                    break;
                }
            case 101:
                {
                    if (bs == null) {
                        bs = new byte[18];
                        offset = 0;
                    }
                    int pos = GameEngine.writeShort(bs, offset, (short) kind);
                    pos = GameEngine.writeShort(bs, pos, (short) typeIndex);
                    pos = GameEngine.writeShort(bs, pos, (short) variant);
                    pos = GameEngine.writeShort(bs, pos, (short) state);
                    pos = GameEngine.writeShort(bs, pos, (short) (flags & ~0x20));
                    pos = GameEngine.writeShort(bs, pos, (short) this.posX);
                    pos = GameEngine.writeShort(bs, pos, (short) this.posY);
                    pos = GameEngine.writeShort(bs, pos, (short) data[0]);
                    GameEngine.writeShort(bs, pos, (short) data[1]);
                    result = bs;
                    break;
                }
            default:
                break;
        }
        // When a buffer was passed in, the whole buffer is returned, not only this record.
        return result;
    }

    void setLink(int type, int id) {
        linkType = type;
        // Both ids start equal and are saved as separate fields.
        linkId = id;
        originalLinkId = id;
    }

    boolean hasFlag(int bit) {
        // Java uses only the low five bits of the shift count, so bit 32 tests bit 0 again.
        return (data[12] & 1 << bit) != 0;
    }

    public final void openMenu(int param) {
        // The menu cannot open in game states 3 or 4, or while flag 17 or 23 is set.
        if (GameEngine.gameState != 3 && !GameEngine.flags[17] && !GameEngine.flags[23] && GameEngine.gameState != 4) {
            GameEngine.changeState(2, 4, false);
            menuOpen = true;
            menuTarget = this;
            menuSelection = -1;
            int type;
            switch (kind) {
                case 38:
                    type = 4;
                    break;
                case 39:
                    type = 0;
                    break;
                case 40:
                    type = usesAltMenu(typeIndex) ? 1 : 2;
                    break;
                case 41:
                    type = 3;
                    break;
                case 42:
                    type = 5;
                    break;
                case 101:
                    type = 6;
                    break;
                // Any other kind yields -1, which is not a valid index into MENU_OPTIONS, so only
                // kinds 38 to 42 and 101 may open a menu.
                default:
                    type = -1;
                    break;
            }
            menuType = type;
            menuParam = param;
            menuOption = MENU_OPTIONS[menuType];
            GameEngine.loadMenu(menuAnimId = menuAnimIds[menuType], true, true);
            GameEngine.setMenuItemState(34, false, false, 0);
            GameEngine.setMenuItemState(35, false, false, 0);
            GameEngine.setMenuItemState(36, false, false, 0);
            switch (menuType) {
                case 0:
                    // Kind 39 keeps its menu offset in data[40] and data[41], so its data array
                    // needs at least 42 entries.
                    menuX = posX + data[40];
                    menuY = posY + data[41];
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    menuX = posX + data[0];
                    menuY = posY + data[1];
                    break;
                case 5:
                    {
                        menuX = posX + menuOffset[0];
                        menuY = posY + menuOffset[1];
                        String text = "";
                        int slot = GameEngine.getSelectedSlot();
                        // Without a selected slot, item 3 is disabled, item 16 is hidden and its
                        // text stays empty.
                        if (slot != -1) {
                            int item = GameEngine.getSlotItem(slot);
                            if (item != -1) {
                                text = GameEngine.getString(GameEngine.getItemTextId(slot, item));
                            }
                            GameEngine.setItemEnabled(68, 3, true);
                            GameEngine.setItemVisible(68, 16, true);
                        } else {
                            GameEngine.setItemEnabled(68, 3, false);
                            GameEngine.setItemVisible(68, 16, false);
                        }
                        GameEngine.setItemText(68, 16, text);
                        break;
                    }
                default:
                    break;
            }
            refreshMenu();
            GameEngine.selectMenuItem(0);
            int animIndex = GameEngine.getAnimIndex(menuAnimId);
            GameEngine.setAnimation(GameEngine.mainSprite, animIndex, 0);
            short width = GameEngine.frameRects[animIndex][0][2];
            // The x position adds half the width of the menu animation's first frame.
            GameEngine.setMenuPosition(width / 2 + menuX, menuY);
            GameEngine.postEvent(15, kind, typeIndex, -1);
            int sound;
            switch (menuType) {
                case 0:
                    // Kind 39 picks its sound from column 39 of its table; unlisted values fall
                    // back to 43.
                    switch (kind39Table[typeIndex][39]) {
                        case 0:
                            sound = 13;
                            break;
                        case 1:
                            sound = 12;
                            break;
                        case 2:
                            sound = 16;
                            break;
                        case 3:
                            sound = 15;
                            break;
                        default:
                            sound = 43;
                            break;
                    }
                    break;
                case 1:
                case 2:
                    sound = 22;
                    break;
                case 3:
                    sound = 37;
                    break;
                case 4:
                case 5:
                case 6:
                    sound = 43;
                    break;
                default:
                    sound = -1;
                    break;
            }
            if (sound != -1) {
                GameEngine.playSound(sound, false);
            }
        }
    }

    void setIndicator(int value) {
        switch (kind) {
            case 39:
                setIndicator39(value);
                break;
            case 40:
                setIndicator40(value);
                break;
            case 41:
                setIndicator41(value);
                break;
            default:
                break;
        }
    }

    int scheduleAction(int action) {
        // This marks the action as pending and not yet active. The return value is always -1.
        this.pendingAction = action;
        actionPending = true;
        actionActive = false;
        return -1;
    }
}
