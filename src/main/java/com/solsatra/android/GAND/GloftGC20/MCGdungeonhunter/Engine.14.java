package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * Holds the static level state that loadLevel builds from the resource files.
 */
public final class Engine extends Camera {
    /**
     * TLD_BYTE marks one-byte fields and GA_AM_FL is the first table-sized script opcode.
     * ATM_EFF_NR is the number of effect slots, and ocaTimer is the column that marks a slot free.
     */
    public final static int TLD_BYTE = 0, GA_AM_FL = 70, ATM_EFF_NR = 32, ocaTimer = 0;
    public static byte[] cmdA, cmdB, cmdC;
    private static int[][] labelIds;
    public static GameObject[] entities2;
    public static int activeEntityCount, activeCount2, entityCount, boundsCount, menuState2;
    public static byte[] cellObjKinds;
    public static int[][] effectSlots;
    public static int[] itemSlots;
    public static short[] activeFlags;
    public static short[] itemCounts;
    public static int[][] reachTable;
    public static int[] bounds, entryFlags;
    public static int curSlot;
    public static int[] activeRecords;
    private static byte[] cellFlagsA, cellFlagsB;
    private static int mapWidth, mapHeight;
    public static int[] tileState;
    public static int[] rxFlags;
    public static byte[] dirtyFlags;
    public static int[] animTimers;
    public static short[] objTypes;
    public static short[] objParams;
    public static short moveCost;
    public static short[] objLinks;
    public static byte[] indexMap;
    public static int[] opCounts;
    public static short[] sectionRanges;
    public static int[][] levelHeaders;
    public static int[][] heroStats;
    public static int[][] entryTable;
    public static int[][] adjacency;
    public static int[] rowEnds;
    public static short[][] slotRecords;
    public static short[] objectIndex;
    public static short[] objectData;
    public static byte[] objectFlags;
    public static byte[] counterBytes;
    public static int[][] edgeTable;
    public static int[] edgeCounts;
    public static boolean active;
    public static int[][] monsterRows;
    public static byte[] zoneFlags;
    public static byte[][][] cinematicScripts;
    public static int[] layerSizes;
    public static int globalState;
    public static int[][] tileInfo;
    public static int[][] menuSlots;
    public static int rxCount;
    public static int[] bounds2;
    public static int[] pathB;
    public static int curTile;
    public static int stepCount;
    public static int[] hero;
    public static int[][] layerTiles;
    public static int counterA2;
    public static int counterB;
    public static int cursorIndex2;
    public static int[] pathBuffer;
    public static short[] paramWide;
    public static byte[] paramMask;
    public static int scriptCursor;
    /**
     * dirtyFlags must already be allocated.
     */
    private static void clearTileData() {
        for (int u = 0; u < dirtyFlags.length; u++) {
            dirtyFlags[u] = 0;
        }
        cmdA = null;
        cmdB = null;
        cmdC = null;
        menuState2 = 0;
    }
    /**
     * There are 80 fixed slots, where kind -1 means unused. Used slots are released and replaced
     * by fresh objects. The first call allocates everything.
     */
    private static void resetCellObjects() {
        if (entities2 != null) {
            for (int u = 0; u < 80; u++) {
                if (cellObjKinds[u] != -1) {
                    entities2[u].release();
                    entities2[u] = null;
                    entities2[u] = new GameObject();
                    cellObjKinds[u] = -1;
                }
            }
        } else {
            entities2 = new GameObject[80];
            cellObjKinds = new byte[80];
            for (int u = 0; u < 80; u++) {
                cellObjKinds[u] = -1;
            }
            for (int u = 0; u < entities2.length; u++) {
                entities2[u] = new GameObject();
            }
        }
        activeEntityCount = 0;
    }
    /**
     * -1 means no tile. Only kinds 14 and 15 count.
     */
    static boolean isSpecialTile(int tileId) {
        return tileId != -1 && (tileInfo[tileId][4] == 14 || tileInfo[tileId][4] == 15);
    }
    /**
     * A negative tileId changes nothing. A zone lookup of -1 falls back to pickIndex(12).
     */
    private static void prepareTile(int tileId) {
        if (tileId >= 0) {
            int v = lookupZone(tileId, 0);
            if (v == -1) {
                v = 0 + pickIndex(12);
            }
            curTile = labelIds[v][0];
            enterZone(tileId);
            cursorIndex2 = 0 + pickIndex(12);
        }
    }
    private static void clearTileState(int i) {
        applyActorState((Actor) null, i, 6);
        updateActorState((Actor) null, i, 32);
    }
    /**
     * Builds the level from files 12, 9, 10 and 11 in turn. Each later step relies on counts and
     * maps set by the earlier ones.
     */
    private static void loadLevel(int levelId) {
        curSlot = levelId;
        // entryTable and hero are allocated once with 126 rows and reused on every later load.
        if (entryTable == null) {
            entryTable = new int[126][10];
            hero = new int[5];
        }
        boundsCount = 0;
        hero[0] = 0;
        int rootNode = lookupZone(levelId, 2);
        hero[1] = -1;
        layoutNode(rootNode, 0, 10000, 10000);
        // bubble sort of the sections by their tile position
        for (int n = boundsCount; n > 1; n--) {
            for (int k = 1; k < n; k++) {
                int kN0 = computeTileDistance(entryTable[k - 1][5], entryTable[k - 1][6]);
                int kN1 = screenToTile(entryTable[k - 1][5], entryTable[k - 1][6]);
                int aN0 = computeTileDistance(entryTable[k][5], entryTable[k][6]);
                int aN1 = screenToTile(entryTable[k][5], entryTable[k][6]);
                // A swap happens when entry k orders before entry k - 1, so the list ends in
                // ascending order.
                if (isLessThan(aN0, aN1, kN0, kN1)) {
                    int[] t = entryTable[k - 1];
                    entryTable[k - 1] = entryTable[k];
                    entryTable[k] = t;
                }
            }
        }
        slotRecords = new short[boundsCount][];
        // Each kept record takes 16 ints, the same stride as tileState. hero[0] = 3 gives 48 ints.
        activeRecords = new int[hero[0] << 4];
        entityCount = 0;
        if (tileState == null) {
            tileState = new int[16];
        }
        loadFile(12);
        for (int u = 0; u < boundsCount; u++) {
            int i = entryTable[u][4];
            int k = entryTable[u][5];
            int l = entryTable[u][6];
            int m = levelHeaders[i][0];
            try {
                byte[] t0 = readResource(m);
                int n = 0;
                int t0sz = 0;
                short n_records = readUnsignedShort(t0, n);
                n += 2;
                slotRecords[u] = new short[n_records];
                t0sz = n_records;
                int kept = 0;
                int q = 0;
                for (; q < t0sz; q++) {
                    int flags = t0[n++];
                    // Fields outside 4, 5, 6, 12 and 13 are not reset, so a field absent from this
                    // record keeps the value from the previous record.
                    tileState[4] = 0;
                    tileState[5] = 1;
                    tileState[6] = 1;
                    tileState[13] = -1;
                    tileState[12] = 0;
                    // a field is present when its mask is zero or matches the record's flags
                    for (int a = 0; a < 14; a++) {
                        boolean b = ((paramMask[a] == 0) || ((paramMask[a] & flags) != 0));
                        if (b) {
                            // A field with width TLD_BYTE is read as one signed byte, otherwise as
                            // two bytes.
                            if (paramWide[a] == TLD_BYTE) {
                                tileState[a] = t0[n++];
                            } else {
                                tileState[a] = readUnsignedShort(t0, n);
                                n += 2;
                            }
                        }
                    }
                    // Fields 14 and 15 are never read from the file.
                    tileState[14] = 0;
                    tileState[15] = -1;
                    // Record positions are stored relative to their section and shifted here to
                    // the section origin.
                    tileState[1] += k;
                    tileState[2] += l;
                    // A condition of -1 keeps the record unconditionally.
                    if ((tileState[13] == -1) || (evaluateCondition(tileState[13]))) {
                        System.arraycopy(tileState, 0, activeRecords, entityCount << 4, 16);
                        entityCount++;
                        // slotRecords maps a record's place in the file to its place among this
                        // section's kept records. The item pass relies on -1 here to drop
                        // positions.
                        slotRecords[u][q] = (short) kept;
                        kept++;
                    } else {
                        slotRecords[u][q] = -1;
                    }
                }
                setSlotLink(u, 7, kept);
            } catch (Exception e) {
            }
        }
        try {
            closeResource();
        } catch (Exception e) {
        }
        int lvl = hero[1];
        int vlt = hero[2];
        int wdt = hero[3];
        int hgt = hero[4];
        setPointer(lvl, vlt);
        mapWidth = wdt;
        mapHeight = hgt;
        cellFlagsA = new byte[mapHeight * mapWidth];
        cellFlagsB = new byte[mapHeight * mapWidth];
        // Total object bytes are the sum of each section's declared size. rowEnds keeps each
        // section's exclusive end.
        int total_so_far = 0;
        {
            for (int u = 0; u < boundsCount; u++) {
                int idx = entryTable[u][4];
                int seq = levelHeaders[idx][0];
                total_so_far += heroStats[seq][13];
            }
        }
        byte[] tt_dat = new byte[total_so_far];
        int copy_p = 0;
        rowEnds = new int[boundsCount];
        loadFile(9);
        for (int u = 0; u < boundsCount; u++) {
            int idx = entryTable[u][4];
            int seq = levelHeaders[idx][0];
            int smx = entryTable[u][5];
            int smy = entryTable[u][6];
            int k = 0;
            int m = levelHeaders[idx][0];
            try {
                byte[] t3 = readResource(m);
                int animation_frames;
                // shift each record's position by the section offset
                for (k = 0; k < t3.length; k += animation_frames * 2) {
                    animation_frames = t3[k++];
                    int loc_x = k + 4;
                    int loc_y = k + 6;
                    short wx = (short) ((t3[loc_x++] & 0xFF) | ((t3[loc_x] & 0xFF) << 8));
                    short wy = (short) ((t3[loc_y++] & 0xFF) | ((t3[loc_y] & 0xFF) << 8));
                    writeShort(t3, k + 4, wx + smx);
                    writeShort(t3, k + 6, wy + smy);
                }
                System.arraycopy(t3, 0, tt_dat, copy_p, t3.length);
            } catch (Exception e) {}
            // This advances by the declared size, not by t3.length, so a short or failed read
            // leaves zeros and later sections still start where rowEnds says.
            copy_p += heroStats[seq][13];
            rowEnds[u] = copy_p;
        }
        try {
            closeResource();
        } catch (Exception e) {}
        int p = 0;
        int cnts = 0;
        int ttot = 0;
        opCounts = new int[87];
        byte recLen;
        // first pass: count records per opcode and the plain objects
        for (p = 0; p < tt_dat.length; p += (recLen - 1) * 2) {
            recLen = tt_dat[p++];
            short s = (short) ((tt_dat[p++] & 0xFF) + (tt_dat[p++] << 8));
            int op = s;
            // Every opcode at or above 1000 is counted at s - 1000, and every other opcode at its
            // own value. Both must stay below 87 to fit opCounts. Only the plain ones add to cnts
            // and ttot.
            if (s == 1031 || s == 1032 || s == 1030 || s >= 1000) {
                op = s - 1000;
            }
            opCounts[op]++;
            if (!((s == 1031 || s == 1032 || s == 1030 || s >= 1000))) {
                cnts++;
                ttot += recLen;
            }
        }
        objectFlags = new byte[cnts];
        counterBytes = new byte[cnts];
        // This holds one extra entry, so object i's words run from objectIndex[i] up to
        // objectIndex[i + 1] - 1. The closing entry is set after the loop.
        objectIndex = new short[cnts + 1];
        objectData = new short[ttot];
        objTypes = new short[cnts];
        objLinks = new short[cnts];
        objParams = new short[opCounts[13] + opCounts[14]];
        moveCost = 0;
        sectionRanges = new short[boundsCount << 1];
        animTimers = new int[cnts];
        indexMap = new byte[cnts];
        // Space is reserved from the first-pass counts before the second pass parses. Counts and
        // parsed opcodes must agree.
        Actor.reserveOp31(opCounts[31]);
        Actor.reserveOp32(opCounts[32]);
        Actor.reserveOp33(opCounts[33]);
        Actor.reserveOp30(opCounts[30]);
        Actor.reserveOp(1045, opCounts[45]);
        Actor.reserveOp(1046, opCounts[46]);
        Actor.reserveOp(1047, opCounts[47]);
        Actor.reserveOp(1048, opCounts[48]);
        Actor.reserveOp(1049, opCounts[49]);
        Actor.reserveOp44(opCounts[44]);
        Actor.reserveOp34(opCounts[34]);
        Actor.reserveOp35Group(opCounts[35] + opCounts[36] + opCounts[37] + opCounts[43] + opCounts[38] + opCounts[39]);
        Actor.reserveOp40Group(opCounts[40] + opCounts[42] + opCounts[41]);
        int actorSec = 0;
        int slot = 0;
        // Entry 8 of the current section's row is passed as context to every record of that
        // section.
        int svalMap = entryTable[0][8];
        int dataPos = 0;
        // sectionRanges holds an inclusive (first slot, last slot) pair per section. A section
        // with no plain objects gets last = first - 1.
        sectionRanges[0] = 0;
        int gouyi1 = 1;
        // second pass: build the objects and hand the special records on
        for (p = 0; p < tt_dat.length; ) {
            // This is a while and not an if, so that an empty section, whose end equals the
            // previous one, still writes its pair of range entries.
            while ((actorSec < rowEnds.length) && (p >= rowEnds[actorSec])) {
                sectionRanges[gouyi1++] = (short) (slot - 1);
                sectionRanges[gouyi1++] = (short) slot;
                actorSec++;
                svalMap = entryTable[actorSec][8];
            }
            byte n = tt_dat[p++];
            short s = (short) ((tt_dat[p++] & 0xFF) + (tt_dat[p++] << 8));
            if ((s == 1031 || s == 1032 || s == 1030 || s >= 1000)) {
                boolean b = false;
                int condition = -1;
                boolean c = false;
                if (s == 1031) {
                    Actor.parseOp1031(tt_dat, p, svalMap);
                } else {
                    if (s == 1032) {
                        Actor.parseOp1032(tt_dat, p, svalMap);
                    } else {
                        if (s == 1033) {
                            Actor.parseOp1033(tt_dat, p, svalMap);
                        } else {
                            if (s == 1030) {
                                Actor.parseOp1030(tt_dat, p, svalMap);
                            } else {
                                // 1002 fills tiles, 1003 first checks a condition word, and 1004
                                // reads its own lut word. After the opcode come a skipped word,
                                // then x, y, tile, width and height.
                                if ((s == 1002 || s == 1003 || s == 1004)) {
                                    b = (s == 1003);
                                    c = (s == 1004);
                                    int at = p + 2;
                                    short qx = readUnsignedShort(tt_dat, at);
                                    at += 2;
                                    int qy = readUnsignedShort(tt_dat, at);
                                    at += 2;
                                    short tile = readUnsignedShort(tt_dat, at);
                                    at += 2;
                                    short sx = readUnsignedShort(tt_dat, at);
                                    at += 2;
                                    short sy = readUnsignedShort(tt_dat, at);
                                    at += 2;
                                    if (b) {
                                        condition = readUnsignedShort(tt_dat, at);
                                        at += 2;
                                        if (condition != -1 && !evaluateCondition(condition)) {
                                            p += (n - 1) * 2;
                                            continue;
                                        }
                                    }
                                    short lut;
                                    if (c) {
                                        lut = readUnsignedShort(tt_dat, at);
                                    } else {
                                        lut = 0x0F;
                                    }
                                    qy -= 11;
                                    int tx0 = computeTileDistance(qx, qy);
                                    int ty0 = screenToTile(qx, qy);
                                    for (int tx = 0; tx < sx; tx++) {
                                        for (int ty = 0; ty < sy; ty++) {
                                            setMapTile(tx0 + tx, ty0 + ty, tile, lut);
                                        }
                                    }
                                } else {
                                    if (s == 1044) {
                                        Actor.parseOp1044(tt_dat, p, svalMap);
                                    } else {
                                        if ((s == 1045 || s == 1046 || s == 1047 || s == 1048 || s == 1049)) {
                                            Actor.parseOp1045Group(s, tt_dat, p, svalMap);
                                        } else {
                                            if (s == 1034) {
                                                Actor.parseOp1034(tt_dat, p, svalMap);
                                            } else {
                                                if ((s == 1035 || s == 1036 || s == 1037 || s == 1043 || s == 1038 || s == 1039)) {
                                                    Actor.parseOp1035Group(tt_dat, p, n, s, svalMap);
                                                } else {
                                                    if (((s == 1040 || s == 1041) || s == 1042)) {
                                                        Actor.parseOp1040Group(tt_dat, p, s, svalMap);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The Actor parsers get p but do not move it, so the record is skipped here by its
                // declared length.
                p += (n - 1) * 2;
            } else {
                // A plain object keeps its opcode and the n - 1 words that follow, with no index
                // mapping.
                indexMap[slot] = -1;
                objTypes[slot] = (short) svalMap;
                objectIndex[slot] = (short) dataPos;
                objectData[dataPos++] = s;
                for (int i = 1; i < n; i++) {
                    objectData[dataPos++] = (short) ((tt_dat[p++] & 0xFF) + (tt_dat[p++] << 8));
                }
                // A plain object needs at least two words, since the second is resolved as its id.
                short s1 = objectData[objectIndex[slot] + 1];
                animTimers[slot] = Actor.resolveId(svalMap, s1);
                // Objects with a sprite slot are marked. The others draw their frame only when
                // frame data is non-negative.
                int fo = findSpriteSlot(slot);
                if ((fo != -1)) {
                    GameObject.oSetT(fo, 29, 11);
                } else {
                    int[] dat = getFrameData(slot);
                    if (dat[0] >= 0) {
                        drawSpriteAt(0, dat[0], 1 << dat[1], 3);
                    }
                }
                slot++;
            }
        }
        // Closes the last section's range.
        sectionRanges[gouyi1] = (short) (slot - 1);
        objectIndex[slot] = (short) dataPos;
        GameObject.oSetT(78, 29, 11);
        spawnAt(548);
        int o_nr = 0;
        {
            for (int u = 0; u < boundsCount; u++) {
                int tn = entryTable[u][4];
                int seq = levelHeaders[tn][0];
                o_nr += heroStats[seq][15];
            }
        }
        // The number of scripts is the sum of each section's entry 15.
        cinematicScripts = new byte[o_nr][][];
        layerSizes = new int[o_nr];
        layerTiles = new int[o_nr][];
        monsterRows = new int[o_nr][];
        activeFlags = new short[o_nr];
        itemSlots = new int[8];
        counterA2 = 0;
        counterB = 0;
        loadFile(10);
        int offset = 0;
        for (int u = 0; u < boundsCount; u++) {
            int tn = entryTable[u][4];
            int td = levelHeaders[tn][0];
            try {
                byte[] t4 = readResource(td);
                int actorSec2 = 0;
                actorSec2 = entryTable[u][8];
                scriptCursor = -1;
                // File 10 layout: a script-count byte, then per script an id word, a layer-count
                // byte and two skipped bytes before the layers.
                int pos = 1;
                short s = (short) t4[pos - 1];
                short n = 0;
                // This section's scripts fill indices offset to offset + s - 1. offset then
                // advances by heroStats[td][15], not by s.
                for (int i = offset; i < (s + offset); i++) {
                    short raw = (short) ((t4[pos++] & 0xFF) + ((t4[pos++] & 0xFF) << 8));
                    layerSizes[i] = Actor.resolveId(actorSec2, raw);
                    byte numLayers = t4[pos++];
                    pos += 2;
                    cinematicScripts[i] = new byte[numLayers][];
                    layerTiles[i] = new int[numLayers];
                    monsterRows[i] = new int[numLayers];
                    for (int j = 0; j < numLayers; j++) {
                        int p0 = pos;
                        // A layer is a type byte and one skipped byte. Type 2 adds a word for
                        // monsterRows. A command-count word follows.
                        byte layerType = t4[pos++];
                        pos += 1;
                        switch(layerType) {
                            case 2:
                            {
                                int imi = (t4[pos++] & 0xFF) + ((t4[pos++] & 0xFF) << 8);
                                monsterRows[i][j] = imi;
                                break;
                            }
                        }
                        n = (short) ((t4[pos++] & 0xFF) + ((t4[pos++] & 0xFF) << 8));
                        int dataStart = pos;
                        // skip over the commands to find the end of this layer
                        for (int k = 0; k < n; k++) {
                            pos += 2;
                            byte sn = t4[pos++];
                            int l = 0;
                            while (l < sn) {
                                int dsflz = t4[pos++] & 0xFF;
                                // Opcodes from GA_AM_FL upward take their payload length from
                                // lookupTableValue. GA_AM_FL itself also carries a 4-byte
                                // little-endian index whose edges set terrain flags.
                                if (dsflz >= GA_AM_FL) {
                                    int qx = lookupTableValue(dsflz);
                                    if (dsflz == GA_AM_FL) {
                                        int o_anim = (t4[pos] & 0xFF) | ((t4[pos + 1] & 0xFF) << 8) | ((t4[pos + 2] & 0xFF) << 16) | ((t4[pos + 3] & 0xFF) << 24);
                                        int sprenr = edgeCounts[o_anim];
                                        for (int q = 0; q < sprenr; q++) {
                                            int abl = readTableEntry(o_anim, q, 1);
                                            if (abl >= 0) {
                                                setTerrainFlags(0, edgeTable[abl][1], 1, 3, edgeTable[abl][2]);
                                            }
                                        }
                                    }
                                    pos += qx;
                                } else {
                                    // Payload sizes below GA_AM_FL: 11, 12 and 21 take 8 bytes, 13
                                    // takes 5, 22 to 24 take 4, and the rest take none.
                                    switch(dsflz) {
                                        case 11:
                                        case 12:
                                        case 21:
                                            pos += 4;
                                            pos += 4;
                                            break;
                                        case 13:
                                            pos++;
                                            pos += 4;
                                            break;
                                        case 22:
                                            pos += 4;
                                            break;
                                        case 23:
                                        case 24:
                                            pos += 4;
                                            break;
                                        default:
                                    }
                                }
                                l++;
                            }
                        }
                        int psize = pos - p0;
                        // Two bytes are added to hold, little-endian, the offset of the command
                        // data from the layer start. That is 4 for most layer types and 6 for type
                        // 2.
                        cinematicScripts[i][j] = new byte[psize + 2];
                        layerTiles[i][j] = dataStart - p0;
                        System.arraycopy(t4, p0, cinematicScripts[i][j], 0, psize);
                        cinematicScripts[i][j][psize++] = (byte) layerTiles[i][j];
                        cinematicScripts[i][j][psize++] = (byte) (layerTiles[i][j] >> 8);
                    }
                }
            } catch (Exception e) {}
            offset += heroStats[td][15];
        }
        try {
            closeResource();
        } catch (Exception e) {}
        active = false;
        {
            for (int u = 0; u < activeFlags.length; u++) {
                activeFlags[u] = -1;
            }
        }
        {
            for (int u = 0; u < layerSizes.length; u++) {
                int k = 0;
                byte[][] csin = cinematicScripts[u];
                for (k = 0; k < csin.length; k++) {
                    byte[] sck = csin[k];
                    int[] lt = layerTiles[u];
                    lt[k] = (sck[sck.length - 2] & 0xFF) + ((sck[sck.length - 1] << 8) & 0xFF);
                }
            }
        }
        if (effectSlots == null) {
            effectSlots = new int[ATM_EFF_NR][6];
            rxFlags = new int[ATM_EFF_NR];
        }
        // Two shorts (tile x, tile y) per kept record.
        itemCounts = new short[entityCount << 1];
        for (int u = 0; u < ATM_EFF_NR; u++) {
            // -1 in the ocaTimer column marks an effect slot as free.
            effectSlots[u][ocaTimer] = -1;
        }
        activeCount2 = 0;
        rxCount = 0;
        loadFile(11);
        int itp = 0;
        {
            for (int u = 0; u < boundsCount; u++) {
                int idx = entryTable[u][4];
                int seq = levelHeaders[idx][0];
                int smx = entryTable[u][5];
                int smy = entryTable[u][6];
                try {
                    byte[] t5 = readResource(seq);
                    int pos = 0;
                    int n_items = readUnsignedShort(t5, pos);
                    pos += 2;
                    for (int k = 0; k < n_items; k++) {
                        int ix = readUnsignedShort(t5, pos) + smx;
                        pos += 2;
                        int iy = smy - 11 + readUnsignedShort(t5, pos);
                        pos += 2;
                        int tx = computeTileDistance(ix, iy);
                        int ty = screenToTile(ix, iy);
                        int n_obj = readUnsignedShort(t5, pos);
                        pos += 2;
                        for (int l = 0; l < n_obj; l++) {
                            // Record indices map through slotRecords to kept indices. Dropped
                            // records (-1) get no position. itp turns the index into a global one
                            // matching the order of activeRecords.
                            int index = slotRecords[u][readUnsignedShort(t5, pos)];
                            pos += 2;
                            if (index != -1) {
                                index = itp + index;
                                itemCounts[(index << 1) + 0] = (short) tx;
                                itemCounts[(index << 1) + 1] = (short) ty;
                            }
                        }
                    }
                } catch (Exception e) {}
                itp += entryTable[u][7];
            }
        }
        // Released here, since the item pass was its only reader.
        slotRecords = null;
        try {
            closeResource();
        } catch (Exception e) {}
        adjacency = null;
        adjacency = new int[boundsCount][];
        pathBuffer = new int[boundsCount];
        // collect the sections whose bounds, grown by one, touch this one
        for (int u = 0; u < boundsCount; u++) {
            int idx = 0;
            pathBuffer[idx++] = u;
            // Each section lists itself first, then every other section, visited cyclically from u
            // + 1, whose grown bounds overlap its own.
            int a = wrapIndex(u + 1, 0, boundsCount - 1);
            while (a != u) {
                // bounds2 and pathB are not allocated here and must already hold at least 4 ints.
                computeBounds(u, bounds2);
                computeBounds(a, pathB);
                bounds2[0] -= 1;
                bounds2[1] -= 1;
                bounds2[2] += 1;
                bounds2[3] += 1;
                pathB[0] -= 1;
                pathB[1] -= 1;
                pathB[2] += 1;
                pathB[3] += 1;
                if (boundsOverlap(bounds2, pathB)) {
                    pathBuffer[idx++] = a;
                }
                a = wrapIndex(a + 1, 0, boundsCount - 1);
            }
            adjacency[u] = new int[idx];
            System.arraycopy(pathBuffer, 0, adjacency[u], 0, idx);
            {
                // The list is sorted ascending, so the section itself is not necessarily first.
                for (int i = 0; i < idx; i++) {
                    for (int j = i + 1; j < idx; j++) {
                        if ((adjacency[u][j] < adjacency[u][i])) {
                            int tmp = adjacency[u][i];
                            adjacency[u][i] = adjacency[u][j];
                            adjacency[u][j] = tmp;
                        }
                    }
                }
            }
        }
        itp = 0;
        // Slot link 9 gets the first global kept index of each section. Kept counts 3 and 5 give
        // starts 0 and 3.
        for (int u = 0; u < boundsCount; u++) {
            setSlotLink(u, 9, itp);
            itp += entryTable[u][7];
        }
    }
    /**
     * The tables are allocated once with 126 rows.
     */
    private static void computeReachable(int ix) {
        if (reachTable == null) {
            reachTable = new int[126][6];
            entryFlags = new int[126];
            bounds = new int[5];
        }
        if (entryFlags == null) {
            entryFlags = new int[126];
        }
        bounds[4] = 0;
        // Starts at Integer.MAX_VALUE, so any smaller value replaces it.
        bounds[0] = 2147483647;
        {
            int b = lookupZone(ix, 2);
            layoutSpriteNode(b, 0, 0, 0);
        }
        // Only indices 0 to 23 are checked, using bit 0x40 of byte 15 in 16-byte rows starting at
        // 769. ix = 2 reads byte 816.
        boolean snd_stop = ((ix >= 0) && (ix < 24) ? (zoneFlags[(ix << 4) + 769 + 15] & 0x40) != 0 : false);
        if (snd_stop) {
            loadFlags(ix, entryFlags);
        }
    }
    private static void initWalls() {
        int n = slotToIndex(0x4000);
        menuSlots[n][3] = 157;
        n = slotToIndex(0x2000);
        menuSlots[n][3] = 189;
        n = slotToIndex(0x0000);
        menuSlots[n][3] = 221;
    }
}
