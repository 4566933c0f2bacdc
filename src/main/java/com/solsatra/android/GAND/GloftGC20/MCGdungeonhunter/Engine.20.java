package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.bn;
import java.lang.reflect.Array;

public final class Engine extends Sprite {
    public static int activeSlot;
    private static int mapWidth;
    public static int mapLevel;
    public static int[] activeRecords;
    public static int[] statBlock;
    public static MapUnit player;
    public static MapUnit companionActor;
    public static MapUnit lastActor;
    public static byte frameStart;
    public static short currentScreen;
    private static byte[] cellFlagsA;
    public static short[][] boxes;
    public static short[] itemIds;
    public static Font[] sprites;
    public static int[] animTimers;
    public static short[] objParams;
    public static short moveCost;
    public static short[] objLinks;
    public static short[][] animFrames;
    public static byte[] indexMap;
    public static int[][] actorStats;
    public static short[] objectIndex;
    public static short[] objectData;
    public static byte[] objectFlags;
    public static bn canvas;
    public static boolean needsRedraw;
    public static GameObject menuScreen;
    public static short[] activeFlags;
    public static int[][] monsterRows;
    public static byte[] headerA;
    public static byte[] saveBuffer;
    public static byte[][] saveFlags;
    public static int[][] actionTable;
    public static int[][] cacheFlags;
    public static int[][] itemPrices;
    public static int[][] itemLevels;
    public static byte[][][] cinematicScripts;
    public static int[] layerSizes;
    public static int[][] cellTable;
    public static short[][] animRanges;
    public static short[][] animCounts;
    public static int cursorRow;
    public static MapUnit battleItem;
    public static int[][] queueHead;
    public static int[][] queueItems;
    public static int[][] queueLinks;
    public static short[][] queueEntries;
    private static byte[][] cellTypes2;
    private static short[][] pageIndex;
    public static short[][] shortTable;
    public static short[] altSortKeys;
    public static short[] boardCopy;
    public static short[] slotCounts2;
    public static Painter overlay;
    public static byte[] overlayColors;
    public static int currentLevel;
    public static int activeEntities;
    public static int entityCount;
    public static int extraCount;
    public static int turnLength;
    public static int frameCount;
    public static int turnCounter;
    public static int levelId;
    public static int currentStep;
    public static int[] entryFlags;
    public static int mode;
    public static int gameTimer;
    public static int fileMode;
    public static int[][] layerTiles;
    public static int bufferSize;
    public static int blockBase;
    public static int currentScreen2;
    public static GameObject[] popups = new GameObject[4];
    public static boolean[] animatingFlags = {false, false, false, false};
    public static boolean pendingAction;
    public static int[] stateStack;
    public static int[] indexStack;
    public static int[] stepStack;
    public static int[] offsetStack;
    public static int stackTop;
    public static int currentState;
    public static int previousState;
    public static int currentIndex;
    public static boolean dirtyA;
    public static boolean actionDone;
    private static byte[] codeTable;
    public static int defaultEntry;
    public static int difficulty;
    private static int bitLength;
    public static boolean soundEnabled;
    public static boolean alertShown;
    public static int currentMapIndex;
    private static byte[] flagBytes;
    private static byte[][] categoryTable;
    private static int[][] extraTable;
    public static GameObject[] actors;
    public static byte[] dataBytes;
    public static int[] skillLevels;
    public static boolean frameReady;
    public static int cursorX2;
    public static int cursorY2;
    public static int menuMode;
    public static int cachedRow;
    public static int commandC;
    public static int commandD;
    public static boolean confirmPending;
    public static int lastChoice;
    public static int firstChoice;
    public static int currentTableId;
    private static short[][] currentTable;
    public static int activeSlotIndex;
    public static int dragOffset;
    public static int dragStart;
    public static int menuPage;
    public static boolean dirty;
    public static int actionMode;
    public static boolean isDragging;
    public static int dragAccum;
    public static int bufferedY;
    public static int[] bitmapRect;
    public static byte[] bytesA;

    // Appends a four-int event record to queue 1; when the ring is full the oldest record is dropped.
    public static void enqueueEvent(int i) {
        int i2 = queueHead[1][0];
        int i3 = queueHead[1][2];
        int i4 = queueLinks[1][0];
        int i5 = queueLinks[1][1];
        int i6;
        // A tail of -1 marks an empty ring. The first record then goes at offset 0 and becomes
        // both head and tail.
        if (i5 == -1) {
            i4 = i6 = 0;
        } else {
            i6 = nextOffset(i5, i3);
            // Landing on the head means the ring is full.
            if (i6 == i4) {
                dequeueEvent(1);
            }
        }
        // Each record is four consecutive ints: a fixed tag, the argument, a constant 1 and the
        // current queueHead[1][0].
        queueItems[1][i6] = 8193;
        queueItems[1][i6 + 1] = i;
        queueItems[1][i6 + 2] = 1;
        queueItems[1][i6 + 3] = i2;
        queueLinks[1][0] = i4;
        queueLinks[1][1] = i6;
    }

    private static void dequeueEvent(int i) {
        int i2;
        int i7 = -1;
        // Must run only on a non-empty ring; with a head of -1 the clearing loop would index -1.
        int i3 = queueLinks[i][0];
        int i4 = queueLinks[i][1];
        int i5 = queueHead[i][2];
        for (int i6 = 0; i6 < 4; i6++) {
            queueItems[i][i3 + i6] = -1;
        }
        // Removing the only record leaves head and tail both -1, the empty marker that
        // enqueueEvent checks for.
        if (i3 == i4) {
            i2 = -1;
        } else {
            i2 = nextOffset(i3, i5);
            i7 = i4;
        }
        queueLinks[i][0] = i2;
        queueLinks[i][1] = i7;
    }

    private static void upgradeSkill(int i) {
        // -1 means no skill was chosen, and units with no remaining hp get no upgrade.
        if (i != -1) {
            MapUnit u = battleItem;
            if (u.remainingHp() <= 0) {
                return;
            }
            int i2 = i + 114;
            int[] c = u.stats;
            // Skill i lives in stat i + 114, with its level stored above bit 8. The level rises by
            // one and the low eight bits are cleared, so 0x2A5 becomes 0x300.
            int i3 = 1 + (c[i2] >> 8);
            c[i2] = i3 << 8;
            // Derived stats must be recomputed after the raw stat changes.
            u.recomputeStats();
            dirty = true;
            frameReady = true;
            skillLevels[i]++;
            animatingFlags[3] = true;
            popups[3].setPosition(cursorX2, cursorY2);
            popups[3].switchState(45, true);
            dirty = true;
            playMenuSound(31);
        }
    }

    private static boolean handleInput(int i) {
        int i2 = 1;
        int i3 = 0;
        buildMenu();
        if (Sprite.isKeyDown(18) && !confirmPending) {
            if ((actionMode == 6 && cachedRow == -1) || getCellType() == 7 || getCellType() == 0) {
                cachedRow = -2;
                lastChoice = -2;
                firstChoice = -1;
                refreshBoard();
                actionMode = 0;
                setRegs3(15, 14, -1);
                dirty = true;
                if (getCellType() == 7 || getCellType() == 0) {
                    int i4 = 0;
                    commandC = 0;
                    activeSlotIndex = commandC - commandD;
                    menuMode = 4;
                    if (altSortKeys[commandC] != -1) {
                        i4 = findWorldIndex(altSortKeys[commandC], 0, currentTable, currentTableId, false);
                    }
                    drawCursor(0, i4, commandC);
                    actionMode = 0;
                    playMenuSound(27);
                    confirmPending = false;
                    buildMenu();
                    resetScroll();
                    menuPage = 0;
                    return i2 != 0;
                }
            } else if (cachedRow != -1) {
                cachedRow = -1;
                refreshBoard();
                System.arraycopy(altSortKeys, 0, boardCopy, 0, boardCopy.length);
                dirty = true;
            }
            playMenuSound(27);
            confirmPending = false;
            menuMode = 10;
            buildMenu();
            resetScroll();
            menuPage = 0;
            isDragging = false;
            dragAccum = 0;
            dragOffset = 0;
            dragStart = 0;
            i3 = 1;
        } else if (Sprite.isKeyDown(16) && cachedRow >= 0 && isDragging) {
            dragStart = dragOffset;
            if (dragOffset != dragAccum) {
                // Toggle: an offset already equal to dragAccum snaps back to 0; otherwise it jumps
                // to dragAccum.
                i3 = dragAccum;
            }
            dragOffset = i3;
            resetScroll();
            Sprite.clearKey(6);
            buildMenu();
            dirty = true;
            i3 = 1;
        } else if (Sprite.isKeyDown(6)) {
            if (actionMode == 6 && cachedRow == -1) {
                playMenuSound(31);
                int i6 = commandC;
                int i7 = 0;
                while (i7 < 9) {
                    // Page 3 is skipped while it is hidden, so the sweep visits only the remaining
                    // keys below 9.
                    if (i7 == 3 && MapUnit.isPageHidden()) {
                        i7++;
                    }
                    int i8 = mapKeyToIndex(i7);
                    commandC = 0;
                    cachedRow = i8;
                    firstChoice = -1;
                    drawTable();
                    if (getChoiceLevel() > 0) {
                        short[] sArr = altSortKeys;
                        int i9 = commandC;
                        if (findSlotByValue(sArr, queueEntries[i9 - commandD][0]) < 0) {
                            // Moves commandC past entries for which pickValue returns -1, taking
                            // at most getChoiceLevel() steps.
                            for (int i10 = 0; i10 < getChoiceLevel() && pickValue() == -1; i10++) {
                                commandC++;
                            }
                        }
                    }
                    i7++;
                }
                cachedRow = -1;
                cachedRow = -1;
                refreshBoard();
                // Restores commandC, which the sweep over all pages changed.
                commandC = i6;
                dirty = true;
                System.arraycopy(altSortKeys, 0, boardCopy, 0, boardCopy.length);
                confirmPending = false;
                menuMode = 10;
            } else if (actionMode != 0 && cachedRow != 8) {
                if (confirmPending) {
                    confirmPending = false;
                    playMenuSound(27);
                } else if (cachedRow >= 0 && getChoiceLevel() > 0) {
                    confirmPending = true;
                    playMenuSound(29);
                }
                dirty = true;
            }
            resetScroll();
            Sprite.clearKey(6);
            buildMenu();
            isDragging = false;
            dragAccum = 0;
            dragOffset = 0;
            dragStart = 0;
            i3 = 1;
        } else if (!confirmPending) {
            if ((Sprite.isKeyDown(14) || Sprite.isKeyDown(2)) && actionMode != 0) {
                scrollSelection(1);
                Sprite.clearKey(14);
                i3 = 1;
            } else if ((Sprite.isKeyDown(8) || Sprite.isKeyDown(1)) && actionMode != 0) {
                scrollSelection(-1);
                Sprite.clearKey(8);
                i3 = 1;
            } else if (Sprite.isKeyDown(12) || Sprite.isKeyDown(4)) {
                // Paging works only when the cell type is 0 or 7, but the key is cleared either
                // way.
                if (getCellType() == 7 || getCellType() == 0) {
                    lastChoice = -2;
                    menuPage++;
                    // Pages wrap over 0..9 in both directions.
                    if (menuPage >= 10) {
                        menuPage = 0;
                    }
                    int i12 = menuPage;
                    activeSlotIndex = i12;
                    firstChoice = i12;
                    refreshBoard();
                    int i13 = mapKeyToIndex(menuPage);
                    menuMode = 4;
                    cachedRow = i13;
                    drawTable();
                    dirty = true;
                    dragAccum = 0;
                    dragOffset = 0;
                    dragStart = 0;
                    isDragging = false;
                    playMenuSound(30);
                    actionDone = false;
                }
                Sprite.clearKey(12);
            } else if (Sprite.isKeyDown(10) || Sprite.isKeyDown(3)) {
                if (getCellType() == 7 || getCellType() == 0) {
                    lastChoice = -2;
                    menuPage--;
                    if (menuPage < 0) {
                        menuPage = 9;
                    }
                    int i14 = menuPage;
                    activeSlotIndex = i14;
                    firstChoice = i14;
                    refreshBoard();
                    int i15 = mapKeyToIndex(menuPage);
                    menuMode = 4;
                    cachedRow = i15;
                    drawTable();
                    dirty = true;
                    dragAccum = 0;
                    dragOffset = 0;
                    dragStart = 0;
                    isDragging = false;
                    playMenuSound(30);
                    actionDone = false;
                }
                Sprite.clearKey(10);
            }
        }
        // True when the key press was handled this frame.
        i2 = i3;
        return i2 != 0;
    }

    private static int lookupTableValue(int i) {
        // codeTable starts at id 70, so i must be at least 70.
        return codeTable[i - 70];
    }

    private static void initLevel(int i) {
        difficulty = i;
        // There is no active slot until a save provides one. Tables are restored only when the
        // read yields a loaded save.
        activeSlot = -1;
        clearBuffers2();
        MapUnit.resetGoldState();
        readSlot(2);
        if (isSaveLoaded()) {
            loadFlagBytes(flagBytes);
            loadTable(categoryTable);
            loadExtraTable(extraTable);
            loadSettings(dataBytes);
            restoreStatBytes(actorStats);
            loadSaveFlags(saveFlags);
        }
    }

    private static int slotSize(int i) {
        int i2 = -1;
        // Slot 1 is the 32-byte header and slot 2 the save buffer; any other id gives -1.
        if (i == 1) {
            i2 = 32;
        } else if (i == 2) {
            i2 = bufferSize;
        }
        return i2;
    }

    private static void advanceTurn() {
        int i = turnCounter + 1;
        turnCounter = i;
        // Once turnLength turns pass, frameStart steps and turnLength drops to 1. From then on,
        // every call steps frameStart.
        if (i >= turnLength) {
            frameStart++;
            turnCounter = 0;
            turnLength = 1;
        }
    }

    private static byte[] getSlotBuffer(int i) {
        if (i == 1) {
            return headerA;
        }
        if (i == 2) {
            return saveBuffer;
        }
        return null;
    }

    public static void extractTileBlock() {
        if (cellFlagsA != null && bitmapRect != null) {
            // bitmapRect is x, y, width, height, and rows are copied from the row-major map with
            // stride mapWidth. For x 2, y 3, width 4 and mapWidth 10, row 0 is read from offset 32
            // and row 1 from 42. The rectangle must lie inside the map.
            overlayColors = new byte[(bitmapRect[2] * bitmapRect[3])];
            for (int i = 0; i < bitmapRect[3]; i++) {
                System.arraycopy(cellFlagsA, (bitmapRect[1] + i) * mapWidth + bitmapRect[0], overlayColors, bitmapRect[2] * i, bitmapRect[2]);
            }
        }
    }

    private static void allocateSlot(int i) {
        if (i == 1) {
            headerA = new byte[32];
        } else if (i == 2) {
            if (saveFlags == null) {
                int[] iArr = {24, 500};
                // The 24 x 500 flag rows are created once and kept when the buffer is reallocated.
                saveFlags = (byte[][]) Array.newInstance(byte.class, iArr);
            }
            // Each party member takes nine shorts (18 bytes) from offset 1157, and 12000 bytes
            // follow for the flag rows. With four members, blockBase is 72 and bufferSize is
            // 13229.
            blockBase = (getPartyCount(2) * 9) << 1;
            bufferSize = blockBase + 1157 + 12000;
            saveBuffer = new byte[bufferSize];
        }
        // The store is opened only once both the header and the save buffer exist, so allocating
        // slot 1 alone does nothing here.
        if (saveBuffer != null && headerA != null) {
            try {
                a.a.e.c m = a.a.e.c.h("Diablo", true);
                int c = m.DF();
                // The store is expected to hold five records; missing ones are filled with blank saves.
                if (c < 5) {
                    clearSlot(2);
                    while (c < 5) {
                        m.v(getSlotBuffer(2), 0, slotSize(2));
                        c++;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private static void writeSlot(int i) {
        saveRecord(i, slotSize(i), getSlotBuffer(i));
    }

    public static int getTimer() {
        return gameTimer;
    }

    private static void writeSaveFile(int i) {
        MapUnit.clearSaved(i);
        try {
            a.a.e.c m = a.a.e.c.h("Diablo", true);
            // The buffer is cleared before being handed over at index i + 2, so what is passed is
            // a blank save. Exceptions are ignored.
            clearSlot(2);
            m.e(i + 2, getSlotBuffer(2), 0, bufferSize);
            a.a.e.c.DE();
        } catch (Exception e) {
        }
    }

    private static void readSlot(int i) {
        loadRecord(i, slotSize(i), getSlotBuffer(i));
    }

    private static boolean resetDefaults() {
        setGameVar(2, 7);
        setGameVar(40, -1);
        setGameVar(54, -1);
        return true;
    }

    private static int adjustStage(int i) {
        // Only stage 2 is shifted by difficulty; a negative difficulty leaves it at 2.
        if (i == 2) {
            if (difficulty < 0) {
                i = 2;
            } else {
                i += difficulty;
            }
        }
        return i;
    }

    private static void loadDefaultTable() {
        drawSpriteAt(0, 556, -1, 13);
        setTerrainFlags(0, 555, 1, 3, 2);
        spawnAt(555);

        spawnAt(536);

        spawnAt(537);
        spawnAt(538);
        spawnAt(535);
        spawnAt(539);

        spawnAt(521);
        spawnAt(522);
        spawnAt(523);
        spawnAt(552);
        spawnAt(553);

        drawSpriteAt(0, 524, 1, 5);
        drawSpriteAt(0, 525, 1, 5);
        drawSpriteAt(0, 526, 1, 5);
        drawSpriteAt(0, 527, 1, 5);
        drawSpriteAt(0, 558, 1, 5);

        spawnAt(529);

        spawnAt(549);
        spawnAt(550);
        spawnAt(551);

        spawnAt(559);
        spawnAt(560);
        spawnAt(565);
        spawnAt(566);
    }

    private static void clearSlot(int i) {
        // Ids other than 1 and 2 give size -1 and a null buffer, so this fill loop does nothing
        // for them. Otherwise every byte starts at -1.
        for (int i2 = 0; i2 < slotSize(i) + 0; i2++) {
            getSlotBuffer(i)[i2] = -1;
        }
        if (i == 1) {
            headerA[2] = 1;
            headerA[0] = 0;
            headerA[1] = 2;
        }
        if (i == 2) {
            // Zeroes 1157 bytes from 769. This covers the 24 level flag blocks, the four bytesA
            // bytes at 1153 and the start of the party block.
            for (int i3 = 769; i3 < 1926; i3++) {
                saveBuffer[i3] = 0;
            }
            for (int i4 = 0; i4 < saveFlags.length; i4++) {
                // Byte 0 of each flag row is its push counter; only the counters are reset here,
                // not the stored flags.
                saveFlags[i4][0] = 0;
            }
        }
    }

    private static void resetPlayerState() {
        currentScreen = 76;
        resetDefaults();
        setGameVar(48, -1);
        setGameVar(53, 8);
        switchLevel(9);
    }

    // Serializes the current game state into the save buffer and, for mode 1, writes both slots out.
    private static void buildSaveData(int i) {
        int i2;
        // fileMode 1 skips building and writing. Bit 1 of bitLength gates building, and bit 2
        // gates writing, which happens only when i is 1.
        if (fileMode != 1) {
            if ((bitLength & 1) != 0) {
                // Buffer layout written below: companion short at 12, level int at 14, thirteen
                // stat ints at 19..70, ten sort keys at 71..90, 36 slot counts at 687..758, five
                // byte pairs at 759..768, 16-byte level flag blocks from 769, bytesA at
                // 1153..1156, party shorts from 1157, then the 24 flag rows at blockBase + 1157.
                MapUnit.captureState(player);
                int[] stats = MapUnit.statSnapshot;
                if (stats != null) {
                    int i21 = 19;
                    for (int i22 = 0; i22 < 13; i22++) {
                        writeInt(saveBuffer, i21, stats[i22]);
                        i21 += 4;
                    }
                }
                writeLevel(defaultEntry);
                if (shortTable != null) {
                    int i3 = 1157;
                    int partyCount = getPartyCount(2);
                    for (int i4 = 0; i4 < partyCount; i4++) {
                        for (int i5 = 0; i5 < 9; i5++) {
                            writeShort(saveBuffer, i3, shortTable[i4][i5]);
                            i3 += 2;
                        }
                    }
                }
                if (altSortKeys != null) {
                    int i6 = 71;
                    for (int i7 = 0; i7 < 10; i7++) {
                        writeShort(saveBuffer, i6, altSortKeys[i7]);
                        i6 += 2;
                    }
                }
                if (slotCounts2 != null) {
                    int i8 = 687;
                    for (int i9 = 0; i9 < 36; i9++) {
                        writeShort(saveBuffer, i8, slotCounts2[i9]);
                        i8 += 2;
                    }
                }
                MapUnit companion = companionActor;
                // The companion's params[1] is saved only when flag bit 2 or 4 is set; otherwise
                // -1 is stored.
                if (companion == null || (companion.flags & 6) == 0) {
                    i2 = -1;
                } else {
                    i2 = companion.params[1];
                }
                writeShort(saveBuffer, 12, (short) i2);
                if (activeSlot != -1) {
                    int[] iArr = cellTable[activeSlot];
                    int i10 = 759;
                    if (iArr != null) {
                        int i11 = 0;
                        while (i11 < 5) {
                            byte[] bArr = saveBuffer;
                            int i12 = i10 + 1;
                            // Each cellTable row is read as five groups of five ints. Element 4,
                            // then element 0, of each group is stored as one byte each, keeping
                            // only the low eight bits.
                            bArr[i10] = (byte) iArr[(i11 * 5) + 4];
                            bArr[i12] = (byte) iArr[i11 * 5];
                            i11++;
                            i10 = i12 + 1;
                        }
                    }
                }
                loadStatBytes(actorStats);
                int i13 = currentLevel;
                int[] flags = entryFlags;
                // Levels outside 0..23 have no block and are skipped; 24 blocks of 16 bytes end at
                // 1153, where bytesA is stored.
                if (flags != null && i13 >= 0 && i13 < 24) {
                    // Each level keeps 126 entry flags packed as bits in a 16-byte block.
                    int i14 = (i13 << 4) + 769;
                    // Flag n goes to byte n / 8, bit n % 8 of the level's block. For level 3 the
                    // block starts at 817, so flag 10 lands in byte 818, bit 2.
                    for (int i15 = 0; i15 < 126; i15++) {
                        int i16 = i15 / 8;
                        int i17 = i16 + i14;
                        byte b = saveBuffer[i17];
                        int i18 = i15 % 8;
                        byte b2 = (byte) (1 << i18);
                        saveBuffer[i17] = (flags[i15] & 1) != 0 ? (byte) (b2 | b) : (byte) (b & (~b2));
                    }
                    // Bit 6 of byte 15 is position 126, one past the last stored flag, so setting
                    // it never overwrites a real flag.
                    saveBuffer[i14 + 15] |= 0x40;
                }
                byte[][] bArr2 = saveFlags;
                // The flag rows follow the party block: 24 rows of 500 bytes fill exactly the
                // 12000 bytes reserved in allocateSlot.
                int i19 = blockBase + 1157;
                for (int i20 = 0; i20 < 24; i20++) {
                    System.arraycopy(bArr2[i20], 0, saveBuffer, i19, 500);
                    i19 += 500;
                }
                System.arraycopy(bytesA, 0, saveBuffer, 1153, 4);
            }
            if (i == 1 && (bitLength & 2) != 0) {
                writeSlot(1);
                writeSlot(2);
            }
        }
    }

    private static void setSaveSlot(int i) {
        headerA[2] = (byte) i;
    }

    private static void resetGame2() {
        dirtyA = false;
        currentMapIndex = -1;
        resetLevelState();
        int i = 0;
        if (cinematicScripts != null) {
            for (int i2 = 0; i2 < layerSizes.length; i2++) {
                // Only layers with a non-negative activeFlags entry hold state to clear. These
                // arrays are dropped at the end of the reset.
                if (activeFlags[i2] >= 0) {
                    clearState(i2);
                }
            }
        }
        playSoundFor(-1);
        if (player != null) {
            // Player state is captured here because player is cleared further down.
            MapUnit.captureState(player);
        }
        while (activeEntities > 0) {
            // Relies on freeSprite lowering activeEntities; otherwise this loop never ends.
            // Sprites are freed from the highest index down.
            freeSprite(activeEntities - 1);
        }
        Actor.clearActive();
        Actor.resetTriggers();
        Actor.resetLinks();
        Actor.resetMap();
        Actor.resetStateTable();
        Actor.resetItems();
        Actor.releaseFrames();
        Actor.resetSpawns();
        Actor.resetEntities();
        allocateBuffers();
        mode = 1;
        computeViewBounds();
        resetOffsets();
        player = null;
        lastActor = null;
        companionActor = null;
        objectIndex = null;
        objectData = null;
        objectFlags = null;
        animTimers = null;
        objLinks = null;
        objParams = null;
        moveCost = 0;
        animFrames = null;
        objectIndex = null;
        indexMap = null;
        for (int i3 = 0; i3 < actors.length; i3++) {
            actors[i3].setTextFont((Font) null);
        }
        refreshSlots();
        itemIds = null;
        boxes = null;
        activeRecords = null;
        entityCount = 0;
        while (true) {
            Font[] fontArr = sprites;
            if (i >= fontArr.length) {
                break;
            }
            fontArr[i] = null;
            i++;
        }
        loadDefaultTable();
        clearSpriteFlags(1, 8);
        clearSpriteFlags(2, 8);
        initItems();
        cinematicScripts = null;
        layerSizes = null;
        activeFlags = null;
        layerTiles = null;
        monsterRows = null;
        overlay = null;
    }

    private static boolean hasItem(int i) {
        return MapUnit.readSavedName(i) != null;
    }

    private static int writeLevel(int i) {
        writeInt(saveBuffer, 14, i);
        return i;
    }

    private static void pushSnapshot(int i) {
        // Row layout: byte 0 counts pushes and bytes 1.. hold a copy of objectFlags, so
        // objectFlags may be at most 499 bytes long.
        System.arraycopy(objectFlags, 0, saveFlags[i], 1, objectFlags.length);
        byte[] bArr = saveFlags[i];
        // The counter is a byte and wraps from 127 to -128.
        bArr[0] = (byte) (bArr[0] + 1);
    }

    private static void popSnapshot(int i) {
        // Restores the flags without changing the push counter.
        System.arraycopy(saveFlags[i], 1, objectFlags, 0, objectFlags.length);
    }

    private static void consumeKey(int i) {
        Sprite.clearKey(i);
    }

    private static void playSoundFor(int i) {
        if (soundEnabled) {
            // A negative id stops all sounds. Other ids play only when below 51 and when column 5
            // of their row is not -1.
            if (i < 0) {
                SoundPlayer.stopAll();
            } else if (i < 51 && actionTable[i][5] != -1) {
                playSound(actionTable[i][0]);
            }
        }
    }

    private static void playSound(int i) {
        // Only sound ids 0..2 are played.
        if (soundEnabled && i >= 0 && i < 3) {
            SoundPlayer.play(i);
        }
    }

    private static void restartSession() {
        clearSlot(2);
        entryFlags = null;
        MapUnit.resetGoldState();
        resetProgress();
        resetProgressFlags();
        int i = 0;
        while (true) {
            byte[] bArr = bytesA;
            if (i >= bArr.length) {
                break;
            }
            bArr[i] = 0;
            i++;
        }
        clearBuffers2();
        if (saveBuffer != null) {
            storeSaveBuffer(flagBytes);
            saveTable(categoryTable);
            transformSprite(extraTable);
            saveSettings(dataBytes);
        }
        int i2 = levelId;
        headerA[2] = (byte) i2;
        drainStack();
        setVisual(4, 0);
        menuScreen = new GameObject();
        menuScreen.setTextFont(getSprite(0, 549));
        menuScreen.addFlags(3);
        menuScreen.switchState(14, true);
        // Runs last, so the cleared buffers, tables and header level are what gets saved.
        buildSaveData(1);
    }

    private static void playMessageSound(int i) {
        try {
            // Once a call passes 1, alertShown stays set and every later call loads nothing.
            if (!alertShown) {
                if (i == 1) {
                    alertShown = true;
                }
                for (int i2 = 0; i2 < 51; i2++) {
                    if (!(i2 == 29 || i2 == 33 || i2 == 7 || i2 == 46 || i2 == 28) && i2 != 49 && actionTable[i2][4] == i) {
                        // The low byte of column 1 selects what is loaded; rows 7, 28, 29, 33, 46
                        // and 49 are never loaded.
                        SoundPlayer.load("/15", actionTable[i2][1] & 255);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private static void popScreen() {
        // The state being left gets action 3 before the stack entry replaces it.
        handleAction(currentState, 3);
        int i = currentState;
        previousState = i;
        currentState = stateStack[stackTop];
        currentIndex = indexStack[stackTop];
        int i2 = stepStack[stackTop];
        int i3 = offsetStack[stackTop];
        stackTop--;
        frameCount = 0;
        loadStateIndex(currentIndex);
        currentStep = i2;
        bufferedY = i3;
        needsRedraw = true;
        pendingAction = false;
        if (previousState == 31 && currentState == 8) {
            playMenuSound(47);
        }
        if (previousState == 21 && currentScreen2 == 7 && mapLevel == 0) {
            needsRedraw = false;
        }
    }

    private static void loadFile(int i) {
        byte[] data;
        String stringBuffer = new StringBuffer("/").append(i).toString();
        try {
            Sprite.openResource(stringBuffer);
            // Only resources 9 to 12 are played as media; the others are only opened. Failures are
            // ignored.
            if (i == 9 || i == 10 || i == 11 || i == 12) {
                data = Sprite.readResource(0);
                Sprite.mediaType = 3;
                Sprite.playMedia(null, data, 0);
            }
        } catch (Exception e) {
        }
    }

    private static void drainStack() {
        // Stops at stackTop 0, so the entry at index 0 is never restored by this loop.
        while (stackTop > 0) {
            popScreen();
        }
    }

    private static void handleTextAction(int i) {
        if (i == 0) {
            if (Sprite.isKeyDown(11) || Sprite.isKeyDown(5)) {
                Sprite.clearKey(11);
                popScreen();
            }
        } else if (i == 1) {
            if (needsRedraw) {
                clearScreen(canvas);
                canvas.setColor(16776960);
                String str = null;
                int i2 = 0;
                while (str.length() > 25) {
                    String substring = str.substring(0, 25);
                    canvas.e(substring, 0, i2, 0);
                    str = str.substring(25);
                    i2 += 15;
                }
                canvas.e(str, 0, i2, 0);
                needsRedraw = false;
            }
        } else if (i == 2) {
            needsRedraw = true;
        }
    }

    private static int countBits(int i) {
        int i2 = 0;
        // Counts the five columns 0..4 whose value has bit 0 set, so the result is 0..5.
        for (int i3 = 0; i3 <= 4; i3++) {
            if ((getCellValue(i, i3, 4) & 1) != 0) {
                i2++;
            }
        }
        return i2;
    }

    private static void ensureMenu() {
        // Re-entering state 15 is skipped so its step is not reset.
        if (currentState != 15) {
            currentStep = 0;
            switchLevel(15);
        }
    }

    private static int[] getUnitStats(int i) {
        return cellTable[i];
    }

    private static int getPartyCount(int i) {
        return animCounts[i][0];
    }

    private static int getAnimFrameCount(int i) {
        // Each frame takes three shorts.
        return animRanges[i].length / 3;
    }

    public static int getTileValue2(int i, int i2) {
        // Positions outside the map read as 1. Inside, bytes are returned unsigned, 0..255.
        return !inBounds(i, i2) ? 1 : cellFlagsA[(mapWidth * i2) + i] & 255;
    }

    private static int countValidRows(int[][] iArr) {
        int i = 0;
        // Stops at the first row whose first entry is -1.
        while (i < iArr.length && getEntry5(iArr, i, 0, 0) != -1) {
            i++;
        }
        return i;
    }

    private static int getShort(short[][] sArr, int i, int i2) {
        return sArr[i][i2];
    }

    private static void setTerrainFlags(int i, int i2, int i3, int i4, int i5) {
        // Only the low byte of the id is used, so 555 addresses entry 43.
        int i6 = i2 & 255;
        // Entries with bit 8 set in cacheFlags are locked and left unchanged.
        if ((cacheFlags[i][i6] & 8) == 0) {
            cacheFlags[i][i6] = i4;
            int[] iArr = itemPrices[i];
            iArr[i6] = iArr[i6] | i3;
            // A negative level marks the entry -1, and once it is -1 no level bits are added.
            // Level 2 ORs in 4.
            if (i5 < 0) {
                itemLevels[i][i6] = -1;
            } else if (itemLevels[i][i6] != -1) {
                itemLevels[i][i6] = itemLevels[i][i6] | (1 << i5);
            }
        }
    }

    private static void spawnFromTable(int i, int i2, int i3, boolean z) {
        short[][] sArr = pageIndex;
        short s = sArr[i][1];
        int i4 = sArr[i][0];
        if (z) {
            // With z set, the column moves past the length of the row cellTypes2[cursorRow].
            i4 += cellTypes2[cursorRow].length;
        }
        drawFrameRegion(s, i4, i2, i3, -1, -1, false, false, true, true);
    }
}
