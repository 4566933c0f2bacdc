package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import java.lang.reflect.Array;

/**
 * All state is held in static fields, so each loading command reads whatever earlier commands left
 * behind, and the order of the loadSteps list matters.
 */
public final class Engine extends com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter.Sprite {
    public static int linkedItemId;
    public static int[][] areaTable;
    public static byte[] byteListLengths;
    public static int savedTimeStamp;
    public static int listOffset;
    public static int eventStep;
    private static int[][] slotDetails;
    private static int[] slotFlags;
    private static int[][] groupDataWide;
    private static int[][] groupDataNarrow;
    public static int hudCounter;
    public static int[] workPixels;
    public static int[] layerIds;
    public static int activeAreaIndex;
    public static int stateParam;
    public static int[] sequenceLengths;
    public static Creature player;
    public static Creature companion;
    public static Actor[] actorPool;
    public static byte loadState;
    public static byte loadStep;
    public static Creature focusCharacter;
    public static int[][] statusRows;
    public static int[][] recordTable;
    public static BitmapWrapper offscreenImage;
    public static CanvasPainter offscreenGraphics;
    public static int[][] layerPixels;
    public static SpriteBank[] spriteBanks;
    public static int[] objectIds;
    public static short[][] objectBounds;
    public static int[][] storedTable;
    public static int[][] roomData;
    public static short[][][] scriptBlocks;
    public static short[][] commandRows;
    public static short[][] sequences;
    public static Actor cameraTarget;
    public static short[] objectOffsets;
    public static short[] objectData;
    public static byte[] objectFlags;
    public static int[][] linkTriples;
    public static int[][] pathPoints;
    public static int[] pathCounts;
    public static int[][] wideRows;
    public static int[][] shortRows;
    public static int[][] entryTriples;
    private static short[] trailXs;
    private static short[] trailYs;
    private static int[][] effectSlots;
    private static int[][] effectSlotsBack;
    private static int[][] effectSlotsFront;
    private static int[][] effectSlotsTop;
    public static Animator hudAnimTop;
    public static Animator hudAnimBottom;
    public static Animator hudAnimLeft;
    public static Animator hudAnimRight;
    private static short[] timerValues;
    private static short[] timerStarts;
    private static short[] timerEnds;
    public static long timeStamp;
    public static BitmapWrapper[][] iconImages;
    public static CanvasPainter screenGraphics;
    public static Animator transitionAnim;
    public static byte[] optionBytes;
    public static byte[] saveBytes;
    public static byte[][] levelStates;
    public static int[][] levelRecords;
    public static boolean mapRevealed;
    public static SpriteBank[][] spriteGroups;
    public static short[][] questSlots;
    public static int[][] intRows;
    public static short[][] quadRows;
    public static short[][] tripletRows;
    public static int[][] eventDefs;
    public static short[][] pairLists;
    public static short[][] idLists;
    public static short[][] sectionLists;
    public static short[][] pointPairs;
    public static short[][] singleValues;
    public static byte[][] byteLists;
    public static boolean[] pairFlags;
    public static short[][] coordLists;
    public static short[] coordScratch;
    public static short[][] areaSlots;
    public static Grid grid;
    public static Creature lastCharacter;
    public static int[] hudValues;
    public static int[] hudTargets;
    public static short[][] entrySingles;
    public static short[][] slotPairs;
    private static int[][] slotHistory;
    private static int[] groupCounts;
    public static int[][] choiceTable;
    public static short[][] journalSlots;
    public static short[] journalHeads;
    public static short[] journalTails;
    public static short[] noteList;
    public static int selectedIndex;
    public static int activeActorCount;
    public static int[] statusValues;
    public static int[] statusMaxima;
    public static int[] statusDeltas;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int bufferSize;
    public static int lastEvent;
    public static int pendingTarget;
    public static int stepSize;
    public static int progressTotal;
    public static int spriteGroupCursor;
    public static int progressValue;
    public static int worldMode;
    public static int levelIndex;
    public static int[] selectionCounts;
    public static Animator[] cursorAnims = new Animator[4];
    public static byte[] loadSteps = new byte[64];
    public static int[] loadArgs = new int[64];
    public static boolean optionEnabled = false;
    public static boolean viewDirty = true;
    public static boolean buffersReady;
    public static int menuCursor;
    private static int[] spawnParams;
    public static int currentLevel;
    public static int trackedId;
    private static int[] thresholds;
    public static int gameMode;
    public static boolean transitionPending;
    public static boolean transitionActive;
    public static int cameraMode;
    public static boolean recordsDirty;
    public static int activeLayer;
    public static int[] boundsOut;
    public static int[] pathBuffer;
    public static int selectedSlot;
    public static Animator[] propAnims;
    public static Creature dummyCharacter;
    public static int slotCount;
    private static final int[] defaultGrid;
    public static byte[] gridBytes;
    public static boolean playerSpecial;
    public static short[][][] layerShapes;
    public static short[][][] layerMasks;
    public static SpriteBank[] cachedBanks;
    public static short[][] cachedShapes;
    public static short[][] cachedMasks;
    public static Display[] displayList;
    public static boolean cacheValid;
    public static byte[] stateBytes;
    public static int pickedColumn;
    public static int pickedRow;
    public static boolean pickedActive;
    public static boolean pickedLocked;
    public static int pickTimer;

    // Phase 0 runs the loading command at loadStep; phases 1-3 draw, restart or reset the loader.
    private static void runLoadStep(int phase) {
        if (phase == 0) {
            byte step = loadSteps[loadStep];
            int arg = loadArgs[loadStep];
            // While the loading menu is shown, the command at loadStep runs only on key 11 or 5.
            // Keys 12/3 and 10/4 just move menuCursor, and with no key pressed the call returns
            // without loading anything.
            if (isLoadingMenuActive()) {
                if (!Sprite.isKeyPressed(11) && !Sprite.isKeyPressed(5)) {
                    if (!Sprite.isKeyPressed(12) && !Sprite.isKeyPressed(3)) {
                        if (!Sprite.isKeyPressed(10) && !Sprite.isKeyPressed(4)) {
                            return;
                        }
                        playSound(28);
                        // menuCursor wraps within 0 to 11 in both directions.
                        if (--menuCursor < 0) {
                            menuCursor = 11;
                        }
                        applyMenuCursor();
                        return;
                    }
                    playSound(28);
                    if (++menuCursor >= 12) {
                        menuCursor = 0;
                    }
                    applyMenuCursor();
                    return;
                }
                confirmSelection();
            }
            // Each command sits in its own try block and any exception is dropped, so one failing
            // load never stops the sequence; it only leaves that command's work partly done.
            switch (step) {
                case 1:
                    try {
                        if (statusValues == null) {
                            statusValues = new int[4];
                            // The status arrays are created only once and reused, but initStatus
                            // runs on every load.
                            int[] statusDims = {3, 4};
                            statusRows = (int[][]) Array.newInstance(int.class, statusDims);
                            statusMaxima = new int[4];
                            statusDeltas = new int[4];
                        }
                        initStatus();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 2:
                    try {
                        openPack(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 3:
                    try {
                        spriteBanks[0].freeModule(spriteBanks[0].currentModule(), -1);
                        spriteBanks[0].loadFrames(0, 0, -1, -1);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 6:
                    try {
                        initTexts();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 7:
                    try {
                        loadSprites(0, 4, 6215);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 8:
                    try {
                        loadSprites(0, 4, 6215);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 9:
                    try {
                        loadSprites(4, 4, 8192);
                        loadSprites(1, 1, 8193);
                        buildDigitFont(1, 5, 5, "1234567890");
                        buildDigitFont(1, 9, 9, "1234567890");
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 11:
                    try {
                        initMenus();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 12:
                    try {
                        // Only the low 32 bits of timeStamp are kept.
                        savedTimeStamp = (int) timeStamp;
                        // The 64 actors are created once and reused; only activeActorCount is
                        // reset on each load.
                        if (actorPool == null) {
                            actorPool = new Actor[64];
                            for (int n = 0; n < actorPool.length; n++) {
                                actorPool[n] = new Actor();
                            }
                        }
                        activeActorCount = 0;
                        resetWorld();
                        resetCamera(0);
                        resetEffects();
                        pathBuffer = new int[450];
                        hudAnimTop = createAnimator();
                        hudAnimBottom = createAnimator();
                        hudAnimLeft = createAnimator();
                        hudAnimRight = createAnimator();
                        timerValues = new short[4];
                        timerStarts = new short[8];
                        timerEnds = new short[8];
                        trailXs = new short[16];
                        trailYs = new short[16];
                        int[] slotDims = {16, 3};
                        effectSlots = (int[][]) Array.newInstance(int.class, slotDims);
                        int[] backDims = {16, 3};
                        effectSlotsBack = (int[][]) Array.newInstance(int.class, backDims);
                        int[] frontDims = {16, 3};
                        effectSlotsFront = (int[][]) Array.newInstance(int.class, frontDims);
                        int[] topDims = {16, 3};
                        effectSlotsTop = (int[][]) Array.newInstance(int.class, topDims);
                        resetHud();
                        areaSlots = null;
                        activeAreaIndex = -1;
                        journalSlots = null;
                        journalHeads = null;
                        journalTails = null;
                        noteList = null;
                        eventStep = 0;
                        mapRevealed = false;
                        dummyCharacter = new Creature();
                        // spawnParams and thresholds are not allocated here, so they must already
                        // hold at least 8 and 4 entries.
                        for (int n = 0; n < 8; n++) {
                            spawnParams[n] = 0;
                        }
                        spawnParams[1] = 29;
                        dummyCharacter.setup(spawnParams, 3);
                        Creature.register(dummyCharacter);
                        // These tables are sized from slotCount and entryCount() as they stand at
                        // this step, so both must be set before command 12 runs.
                        int[] entryDims = {entryCount(), 1};
                        entrySingles = (short[][]) Array.newInstance(short.class, entryDims);
                        int[] pairDims = {slotCount, 2};
                        slotPairs = (short[][]) Array.newInstance(short.class, pairDims);
                        int[] historyDims = {slotCount, 30};
                        slotHistory = (int[][]) Array.newInstance(int.class, historyDims);
                        int[] detailDims = {slotCount, 12};
                        slotDetails = (int[][]) Array.newInstance(int.class, detailDims);
                        slotFlags = new int[slotCount];
                        int[] wideDims = {8, 40};
                        groupDataWide = (int[][]) Array.newInstance(int.class, wideDims);
                        int[] narrowDims = {8, 16};
                        groupDataNarrow = (int[][]) Array.newInstance(int.class, narrowDims);
                        groupCounts = new int[8];
                        for (int n = 0; n < slotCount; n++) {
                            slotFlags[n] = 1;
                        }
                        listOffset = 0;
                        hudValues = new int[2];
                        hudCounter = 0;
                        hudTargets = new int[2];
                        thresholds[0] = 20;
                        thresholds[1] = 80;
                        thresholds[2] = 200;
                        thresholds[3] = 181;
                        resetTimers();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 13:
                    try {
                        Creature.clearCache();
                        Creature.resetPools();
                        // The 150x150 offscreen buffer, 22500 pixels, is created only once. Later
                        // loads keep it and leave buffersReady alone.
                        if (workPixels == null) {
                            bufferWidth = 150;
                            bufferHeight = 150;
                            bufferSize = bufferWidth * bufferHeight;
                            offscreenGraphics = (offscreenImage = BitmapWrapper.createBlank(bufferWidth, bufferHeight)).getPainter();
                            workPixels = new int[bufferSize];
                            layerPixels = new int[4][];
                            layerIds = new int[4];
                            buffersReady = true;
                        }
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 14:
                    try {
                        // Commands 14 to 17 fill this 209-room by 17-column table in turn, and
                        // only this command allocates it, so it must run first.
                        int[] roomDims = {209, 17};
                        roomData = (int[][]) Array.newInstance(int.class, roomDims);
                        openPack(12);
                        for (int room = 0; room < 209; room++) {
                            setRoomValue(room, 8, readShort(Sprite.getChunk(room), 0));
                        }
                        closePack();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 15:
                    try {
                        openPack(10);
                        for (int room = 0; room < 209; room++) {
                            byte[] data = Sprite.getChunk(room);
                            int length = data.length;
                            setRoomValue(room, 14, length);
                            // data[0] is a signed byte, so first bytes above 127 are stored as
                            // negative values. An empty chunk stores 0.
                            setRoomValue(room, 15, length > 0 ? (int) data[0] : 0);
                        }
                        closePack();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 16:
                    try {
                        openPack(9);
                        for (int room = 0; room < 209; room++) {
                            byte[] data = Sprite.getChunk(room);
                            setRoomValue(room, 13, data.length);
                            int count;
                            int dataStart;
                            // Each record is one count byte followed by count shorts, the first of
                            // which is the type. count is decremented at the end of the body,
                            // before the loop update reads it, so the next record starts at offset
                            // + 1 + 2*count. For example, count 4 at offset 0 puts the type at 1,
                            // further shorts at 3, 5 and 7, and the next record at 9.
                            for (int offset = 0; offset < data.length; offset = (count << 1) + dataStart) {
                                int typePos = offset + 1;
                                count = data[offset];
                                short type = readShort(data, typePos);
                                dataStart = typePos + 2;
                                // The short at dataStart is never read. first and second always
                                // come from the two shorts after it, whatever the type, so a
                                // record needs a count of at least 4 for these reads to stay
                                // inside it.
                                int firstPos = dataStart + 2;
                                short first = readShort(data, firstPos);
                                int secondPos = firstPos + 2;
                                short second = readShort(data, secondPos);
                                int extraPos = secondPos + 2;
                                // Type 1001 fills columns 9 to 12; its third and fourth shorts sit
                                // at offset + 9 and + 11, so it needs count 6. Types 1020 to 1023
                                // fill the four x,y pairs in columns 0 to 7, which command 17
                                // later converts to screen space.
                                switch (type) {
                                    case 1001:
                                        {
                                            setRoomValue(room, 9, first);
                                            setRoomValue(room, 10, second);
                                            short third = readShort(data, extraPos);
                                            extraPos += 2;
                                            short fourth = readShort(data, extraPos);
                                            setRoomValue(room, 11, third);
                                            setRoomValue(room, 12, fourth);
                                            break;
                                        }
                                    case 1020:
                                        setRoomValue(room, 0, first);
                                        setRoomValue(room, 1, second);
                                        break;
                                    case 1021:
                                        setRoomValue(room, 2, first);
                                        setRoomValue(room, 3, second);
                                        break;
                                    case 1022:
                                        setRoomValue(room, 4, first);
                                        setRoomValue(room, 5, second);
                                        break;
                                    case 1023:
                                        setRoomValue(room, 6, first);
                                        setRoomValue(room, 7, second);
                                        break;
                                    default:
                                        break;
                                }
                                count--;
                            }
                        }
                        closePack();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 17:
                    {
                        int room = 0;
                        while (room < 209) {
                            // A failure in any room ends the whole loop, leaving that room and
                            // every later one with unconverted values.
                            try {
                                // Columns 0 to 7 hold four x,y pairs relative to the origin in
                                // columns 9 and 10. Each pair goes through tile column/row into
                                // screen space, with 11 added to y.
                                setOrigin(getRoomValue(room, 9), getRoomValue(room, 10));
                                for (int corner = 0; corner <= 7; corner += 2) {
                                    int x = getRoomValue(room, corner);
                                    int y = getRoomValue(room, corner + 1);
                                    int column = tileColumn(x, y);
                                    int row = tileRow(x, y);
                                    setRoomValue(room, corner, screenX(column, row));
                                    setRoomValue(room, corner + 1, screenY(column, row) + 11);
                                }
                                room++;
                            } catch (Exception ignored) {
                                break;
                            }
                        }
                        break;
                    }
                case 18:
                    try {
                        // Layers 0 to 19 load here and layers 20 to 30 in command 21. Command 48
                        // clears only 20 to 30, so the first range stays loaded between levels.
                        layerShapes = new short[40][][];
                        layerMasks = new short[40][][];
                        for (int layer = 0; layer < 40; layer++) {
                            layerShapes[layer] = null;
                            layerMasks[layer] = null;
                        }
                        cachedBanks = new SpriteBank[5];
                        for (int n = 0; n < 5; n++) {
                            cachedBanks[n] = null;
                        }
                        cachedShapes = null;
                        cachedMasks = null;
                        displayList = null;
                        cacheValid = false;
                        resetLayers();
                        Sprite.openArchive("/6");
                        for (int layer = 0; layer < 20; layer++) {
                            loadLayer(layer);
                        }
                        Sprite.closeArchive();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 19:
                    try {
                        resetWorld();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 21:
                    try {
                        Sprite.openArchive("/6");
                        for (int layer = 20; layer < 31; layer++) {
                            loadLayer(layer);
                        }
                        Sprite.closeArchive();
                        trackedId = -1;
                        cachedBanks[0] = null;
                        Sprite.clearKeys();
                        Display.init(Sprite.screenWidth(), Sprite.screenHeight());
                        Display.reset();
                        Actor.resetAll();
                        selectedSlot = -1;
                        for (int flag = 0; flag < 32; flag++) {
                            resetFlag(flag);
                        }
                        clearRows(questSlots, 64);
                        resetHud();
                        for (int anim = 0; anim < propAnims.length; anim++) {
                            propAnims[anim].setBank(getBank(551));
                        }
                        Creature.clearSelection();
                        Creature.clearTargets();
                        pickedColumn = -1;
                        pickedRow = -1;
                        pickedActive = false;
                        pickedLocked = false;
                        pickTimer = 0;
                        // objectOffsets holds one more entry than there are objects, so the object
                        // count is its length minus one. The same count is used in command 22 and
                        // in the counter loop below.
                        int objectCount = objectOffsets.length - 1;
                        int portalObject = 0;
                        // This finds the first object of kind 7. When there is none, portalObject
                        // becomes -1 and no area is activated.
                        while (true) {
                            if (portalObject >= objectCount) {
                                portalObject = -1;
                                break;
                            }
                            if (objectKind(portalObject) == 7) {
                                break;
                            }
                            portalObject++;
                        }
                        if (portalObject != -1) {
                            int area = Creature.find(objectArea(portalObject), 14);
                            if (area != -1) {
                                if (areaSlots == null) {
                                    // areaSlots is allocated once, with rowCount(0) rows of 9
                                    // shorts, and reused across loads.
                                    int[] areaDims = {rowCount(0), 9};
                                    areaSlots = (short[][]) Array.newInstance(short.class, areaDims);
                                }
                                if (areaSlots != null) {
                                    resetRows(areaSlots, 0);
                                }
                                activeAreaIndex = area;
                                // Entries are scanned from last to first. The first one whose
                                // requirement is -1 or a set flag, and whose value is not -1,
                                // wins. With no match, slot 0 of areaSlots stays as it was reset.
                                int entry = areaTable[area][2] - 1;
                                int value = -1;
                                for (; entry >= 0; entry--) {
                                    int requirement = areaEntry(area, entry, 0);
                                    if (requirement == -1 || isFlagSet(requirement)) {
                                        value = areaEntry(area, entry, 1);
                                        if (value != -1) {
                                            break;
                                        }
                                    }
                                }
                                if (value != -1) {
                                    setRowValue(areaSlots, 0, 1, value);
                                }
                            }
                        }
                        resetDialogs();
                        setDirty(268435456);
                        setFocus(-1, -1);
                        cameraMode = 12;
                        pendingTarget = -1;
                        resetScroll();
                        prepareBank(getBank(549), 0, 4);
                        clearRegion();
                        SpriteBank iconBank = getBank(565);
                        // Icon images are built only the first time and kept for later loads. Only
                        // rows 0 and 1 of the table are filled here.
                        if (iconImages == null) {
                            int[] iconDims = {3, iconBank.moduleCount()};
                            iconImages = (BitmapWrapper[][]) Array.newInstance(BitmapWrapper.class, iconDims);
                            for (int module = 0; module < iconBank.moduleCount(); module++) {
                                iconImages[0][module] = iconBank.moduleImage(module, 0);
                                int width = iconImages[0][module].getWidth();
                                int height = iconImages[0][module].getHeight();
                                int[] strongPixels = new int[width * height];
                                int[] faintPixels = new int[width * height];
                                Sprite.readPixels(iconImages[0][module], strongPixels, 0, width, 0, 0, width, height);
                                System.arraycopy(strongPixels, 0, faintPixels, 0, width * height);
                                // Build two translucent copies of each icon with reduced alpha.
                                for (int p = 0; p < strongPixels.length; p++) {
                                    // Fully opaque pixels get the fixed alphas 0xB0 and 0x80.
                                    // Partial alphas are scaled by shifts, strong to about 19/32
                                    // and faint to about 19/64, so alpha 128 becomes 76 and 38.
                                    // Alpha 0 stays untouched.
                                    int alpha = strongPixels[p] >>> 24;
                                    if (alpha != 0) {
                                        if (alpha == 255) {
                                            strongPixels[p] &= 0xb0ffffff;
                                            faintPixels[p] &= 0x80ffffff;
                                        } else {
                                            strongPixels[p] &= 0xffffff;
                                            faintPixels[p] &= 0xffffff;
                                            strongPixels[p] = ((alpha >> 1) + (alpha >> 4) + (alpha >> 5) & 0xff) << 24 | strongPixels[p];
                                            faintPixels[p] = ((alpha >> 6) + ((alpha >> 2) + (alpha >> 5)) & 0xff) << 24 | faintPixels[p];
                                        }
                                    }
                                }
                                iconImages[0][module] = BitmapWrapper.createFromRgb(strongPixels, width, height, true);
                                iconImages[1][module] = BitmapWrapper.createFromRgb(faintPixels, width, height, true);
                                iconBank.freeModule(0, module);
                            }
                            for (int set = 0; set < 2; set++) {
                                for (int frame = 1; frame < iconBank.frameCount(0); frame++) {
                                    BitmapWrapper base = iconImages[set][0];
                                    int width = base.getWidth();
                                    int height = base.getHeight();
                                    iconBank.selectFrame(0, frame);
                                    int[] transform = SpriteBank.transformBuffer;
                                    BitmapWrapper copy = BitmapWrapper.createRegion(base, 0, 0, width, height);
                                    iconImages[set][frame] = copy;
                                }
                            }
                        }
                        Actor.prepareSpawns();
                        Actor.resetSpawns();
                        int startY = 0;
                        int spawnEntry = Actor.spawnRecord(levelIndex);
                        int facing;
                        int startX;
                        // A spawn record index of 0 or less counts as none, and the player then
                        // starts at 0,0 facing 1.
                        if (spawnEntry > 0) {
                            // A saved position wins when the short at byte 3 of saveBytes is not
                            // -1. The player's x and y are at bytes 3 and 5, the companion's at 7
                            // and 9.
                            if (-1 != readSavedShort(saveBytes, 3)) {
                                startX = readSavedShort(saveBytes, 3);
                                startY = readSavedShort(saveBytes, 5);
                            } else {
                                startX = Actor.recordValue(spawnEntry, 1);
                                startY = Actor.recordValue(spawnEntry, 2);
                            }
                            facing = Actor.recordValue(spawnEntry, 6);
                            // Facing must be one of 8 directions, 0 to 7; anything else falls back
                            // to 1.
                            if (facing < 0 || facing >= 8) {
                                facing = 1;
                            }
                        } else {
                            startX = 0;
                            facing = 1;
                        }
                        // spawnParams is cleared before the spawn. Its slot 1 carries the
                        // character type: the player's default here, and the companion type
                        // further down.
                        for (int n = 0; n < 8; n++) {
                            spawnParams[n] = 0;
                        }
                        spawnParams[1] = defaultCharacterType();
                        player = (Creature) spawn(13, startX, startY, Creature.resolve(12, facing), 6, 3, true);
                        short companionType = readSavedShort(saveBytes, 12);
                        // A companion exists only when the saved type at byte 12 is 0 or more.
                        // Without a saved position it is placed at the spawn record's offsets 7
                        // and 8 from the player.
                        if (companionType >= 0) {
                            int companionX;
                            int companionY;
                            if (-1 != readSavedShort(saveBytes, 3)) {
                                companionX = readSavedShort(saveBytes, 7);
                                companionY = readSavedShort(saveBytes, 9);
                            } else {
                                companionX = player.posX + Actor.recordValue(spawnEntry, 7);
                                companionY = player.posY + Actor.recordValue(spawnEntry, 8);
                            }
                            int companionFacing = Creature.resolve(12, Actor.recordValue(spawnEntry, 9));
                            spawnParams[1] = companionType;
                            setCompanionType(Creature.find(companionType, 11));
                            loadStage(0);
                            companion = (Creature) spawn(13, companionX, companionY, companionFacing, 6, 3, true);
                        }
                        Actor target = player;
                        cameraTarget = target;
                        // This first placement uses plain coordinates; the one further down
                        // repeats it scaled by 256.
                        setCameraPosition(target.posX, target.posY - 40);
                        setDirty(65544);
                        // The journal and note arrays are allocated once and reset on every load,
                        // then filled from the save when there is one.
                        if (journalSlots == null) {
                            int[] journalDims = {rowCount(2), 9};
                            journalSlots = (short[][]) Array.newInstance(short.class, journalDims);
                            journalHeads = new short[10];
                            journalTails = new short[10];
                        }
                        resetJournal();
                        if (hasSave()) {
                            readJournal(journalSlots);
                            readJournalHeads(journalHeads);
                        }
                        if (noteList == null) {
                            noteList = new short[36];
                        }
                        resetNotes();
                        if (hasSave()) {
                            readNotes(noteList);
                        }
                        Creature.setPlayer(player);
                        // linkedItemId is stored from attribute 129 even when there is no save,
                        // but the item is applied only when a save exists.
                        if ((linkedItemId = player.getAttribute(129)) != -1 && hasSave()) {
                            applyItem(itemEntry(linkedItemId));
                        }
                        focusCharacter = player;
                        viewDirty = true;
                        updateView();
                        lastCharacter = player;
                        Creature.queuedTarget = null;
                        int region = regionAt(tileColumn(player.posX, player.posY), tileRow(player.posX, player.posY));
                        if (region != -1) {
                            enterRegion(region);
                        }
                        player.updateBounds();
                        player.updateFacing();
                        player.updateState();
                        transitionActive = false;
                        // With a transition pending, the attribute 149 chosen earlier drives the
                        // transition and the current selection count is zeroed. Otherwise any
                        // previous transition animation is dropped.
                        if (transitionPending) {
                            int transitionId = player.getAttribute(149);
                            player.setAttribute(127, 256);
                            startTransition(transitionFor(transitionId), 1);
                            int selected = Engine.selectedIndex;
                            selectionCounts[selected] = 0;
                        } else {
                            transitionActive = false;
                            transitionAnim = null;
                        }
                        initHud();
                        restoreState(stateBytes);
                        syncState();
                        // A quest in state 2 spawns its group when it has no progress yet or when
                        // the first member's flag bit 0 is set. Groups with no members are
                        // skipped.
                        for (int quest = 0; quest < 74; quest++) {
                            if (questState(quest) == 2) {
                                int size = Actor.groupSize(quest);
                                if (size > 0) {
                                    int[] members = Actor.groupMembers(quest);
                                    int memberFlags = Actor.memberFlags(members[0], 1);
                                    if (questProgress(quest) == 0 || (memberFlags & 1) != 0) {
                                        spawnGroup(quest, members, size);
                                    }
                                }
                            }
                        }
                        int counters = Actor.counterCount();
                        // For each counter, this counts objects that are active, lack object flag
                        // 0x20, are visible and have their requirement met, and whose actor is
                        // missing or is neither in state 2 nor carrying state flag 0x20. A wanted
                        // area of -1 counts objects in any area. The result goes into value 7.
                        for (int counter = 0; counter < counters; counter++) {
                            int wanted = Actor.getValue(1046, counter, 3);
                            int matches = 0;
                            int total = objectOffsets.length - 1;
                            for (int obj = 0; obj < total; obj++) {
                                int base = objectOffsets[obj];
                                if (Actor.isActive(objectData[base]) && (objectFlags[obj] & 0x20) == 0 && isVisible(objectData[base + 4])) {
                                    short[] data = objectData;
                                    base += 7;
                                    short requirement = data[base];
                                    int id = objectIds[obj];
                                    if (requirement == -1 || isFlagSet(requirement)) {
                                        Creature found = (Creature) findActor(id, false);
                                        if (found == null || !found.hasState(2) && (found.stateFlags & 0x20) == 0) {
                                            if (wanted == -1) {
                                                matches++;
                                            } else if (objectArea(obj) == wanted) {
                                                matches++;
                                            }
                                        }
                                    }
                                }
                            }
                            Actor.setValue(1046, counter, 7, matches);
                        }
                        Actor.commit(levelIndex);
                        Actor.refresh();
                        setPhase(1);
                        grid = new Grid();
                        // The 9x9 grid takes its defaults from defaultGrid, with negative entries
                        // stored as 0. gridBytes must hold at least 81 bytes.
                        for (int cell = 0; cell < 81; cell++) {
                            if (defaultGrid[cell] < 0) {
                                gridBytes[cell] = 0;
                            } else {
                                gridBytes[cell] = (byte) defaultGrid[cell];
                            }
                        }
                        grid.setup(9, 9, gridBytes, -1);
                        // At most one hint is shown per load: the first match in this order, and
                        // only while that hint has been shown fewer than 2 times.
                        if (questState(5) == 2 && hintCount(1) < 2) {
                            showHint(1);
                        } else if (questState(6) == 2 && hintCount(3) < 2) {
                            showHint(3);
                        } else if (questState(10) == 3 && hintCount(2) < 2) {
                            showHint(2);
                        }
                        if (player.isSpecial()) {
                            playerSpecial = true;
                        }
                        if (cameraTarget != null) {
                            // Both coordinates are multiplied by 256. The subtraction binds before
                            // the shift, so posY 100 gives (100 - 40) << 8 = 15360.
                            setCameraPosition(cameraTarget.posX << 8, cameraTarget.posY - 40 << 8);
                        }
                        // Four cursor animators are created, but only the first three get an
                        // animation here.
                        for (int anim = 0; anim < 4; anim++) {
                            cursorAnims[anim] = new Animator();
                            cursorAnims[anim].setBank(getBank(535));
                        }
                        cursorAnims[0].setAnimation(32);
                        cursorAnims[1].setAnimation(33);
                        cursorAnims[2].setAnimation(35);
                        // Only when no transition is pending is attribute 149 taken from column 5
                        // of the selected choice.
                        if (!transitionPending && selectedChoice() >= 0) {
                            player.setAttribute(149, choiceTable[selectedChoice()][5]);
                        }
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 22:
                    try {
                        int[] boundsDims = new int[2];
                        int objectCount = boundsDims[0] = objectOffsets.length - 1;
                        boundsDims[1] = 4;
                        objectBounds = (short[][]) Array.newInstance(short.class, boundsDims);
                        Actor.resetBounds();
                        for (int obj = 0; obj < objectCount; obj++) {
                            // Object data from each offset holds the type at 0, x and y at 2 and
                            // 3, the frame at 5 and the flags at 6, with explicit sizes from 8.
                            // Slots 4 and 7 feed the visibility and requirement checks in command
                            // 21.
                            short base = objectOffsets[obj];
                            short[] bounds = objectBounds[obj];
                            short type = objectData[base];
                            int variant = Actor.typeValue(type, 6);
                            short x = objectData[base + 2];
                            short y = objectData[base + 3];
                            int boxWidth = Actor.typeValue(type, 7);
                            int boxHeight = Actor.typeValue(type, 8);
                            int px;
                            int py;
                            // Type bit 0x200000 marks tile coordinates. These are converted to
                            // screen space with the same +11 on y as the room corners.
                            if ((Actor.typeValue(type, 1) & 0x200000) != 0) {
                                int column = tileColumn(x, y);
                                int row = tileRow(x, y);
                                px = screenX(column, row);
                                py = screenY(column, row) + 11;
                            } else {
                                px = x;
                                py = y;
                            }
                            // Bounds are left, top, right and bottom. A negative width selects a
                            // mode: -2 sizes the box from the object data, shifted one slot for
                            // alternate variants; -3 makes a 1x1 box; -1 uses the frame's measured
                            // box, or a 64x64 box when the object has an actor; -4 uses the
                            // measured animation.
                            if (boxWidth < 0) {
                                if (boxWidth == -2) {
                                    short sizeX = objectData[base + 8];
                                    short sizeY = objectData[base + 9];
                                    if (Actor.isAlternate(variant)) {
                                        sizeX = objectData[base + 8 + 1];
                                        sizeY = objectData[base + 8 + 2];
                                    }
                                    Actor.setBounds(bounds, px, py, sizeX, sizeY);
                                } else if (boxWidth == -3) {
                                    Actor.setBounds(bounds, px, py, 1, 1);
                                } else if (boxWidth == -1) {
                                    short frame = objectData[base + 5];
                                    int actorIndex = objectActorIndex(obj);
                                    int[] banks = objectBanks(obj);
                                    if (actorIndex == -1 && getBank(banks[0]) != null) {
                                        measureFrame(getBank(banks[0]), frame);
                                        // measureFrame's output is an offset plus a size: the
                                        // right and bottom edges add boundsOut[2] and [3] to the
                                        // left and top.
                                        bounds[0] = (short) (boundsOut[0] + px);
                                        bounds[1] = (short) (boundsOut[1] + py);
                                        bounds[2] = (short) (bounds[0] + boundsOut[2]);
                                        bounds[3] = (short) (bounds[1] + boundsOut[3]);
                                    } else if (actorIndex != -1) {
                                        // Objects with an actor get a fixed box 64 wide and 64
                                        // tall, standing on their position.
                                        bounds[0] = (short) (px - 32);
                                        bounds[1] = (short) (py - 64);
                                        bounds[2] = (short) (px + 32);
                                        bounds[3] = (short) py;
                                    }
                                } else if (boxWidth == -4) {
                                    measureAnimation(getBank(objectBanks(obj)[0]), -1, -1, 0);
                                    // Here all four outputs are offsets from the object's
                                    // position.
                                    bounds[0] = (short) (boundsOut[0] + px);
                                    bounds[1] = (short) (boundsOut[1] + py);
                                    bounds[2] = (short) (boundsOut[2] + px);
                                    bounds[3] = (short) (boundsOut[3] + py);
                                }
                            } else {
                                // Fixed sizes center the box on x and put its bottom at y, so
                                // width 40 and height 30 at (100, 200) give 80, 170, 120, 200. An
                                // odd width loses one pixel because >> 1 rounds down. Every edge
                                // is narrowed to short.
                                bounds[0] = (short) (px - (boxWidth >> 1));
                                bounds[1] = (short) (py - boxHeight);
                                bounds[2] = (short) ((boxWidth >> 1) + px);
                                bounds[3] = (short) py;
                            }
                            // Flags are copied from slot 6 of the object data on every load,
                            // replacing whatever objectFlags held before.
                            objectFlags[obj] = (byte) objectData[base + 6];
                        }
                        int level = Engine.currentLevel;
                        // A nonzero first state byte marks the level as completed and takes the
                        // other entry path.
                        if ((levelStates[level][0] != 0 ? 1 : 0) != 0) {
                            enterCompletedLevel(Engine.currentLevel);
                            break;
                        }
                        enterNewLevel(Engine.currentLevel);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 26:
                    try {
                        parseChunk1(Sprite.getChunk(1));
                        parseChunk0(Sprite.getChunk(0));
                        byte[] recordData = Sprite.getChunk(21);
                        // The record count is a little-endian 32-bit value assembled by hand from
                        // the first four bytes.
                        int low24 = recordData[0] & 0xff | (recordData[1] & 0xff) << 8 | (recordData[2] & 0xff) << 16;
                        int recordPos = 4;
                        int recordCount = low24 | (recordData[3] & 0xff) << 24;
                        levelRecords = new int[recordCount][];
                        for (int r = 0; r < recordCount; r++) {
                            int[] values = new int[6];
                            // Each record is 6 little-endian ints, 24 bytes, starting right after
                            // the count.
                            for (int v = 0; v < 6; v++) {
                                int secondPos = recordPos + 1;
                                int byte0 = recordData[recordPos] & 0xff;
                                int thirdPos = secondPos + 1;
                                int low16 = byte0 | (recordData[secondPos] & 0xff) << 8;
                                int fourthPos = thirdPos + 1;
                                int partial = (recordData[thirdPos] & 0xff) << 16 | low16;
                                recordPos = fourthPos + 1;
                                values[v] = (recordData[fourthPos] & 0xff) << 24 | partial;
                            }
                            levelRecords[r] = values;
                        }
                        recordsDirty = false;
                        Creature.parseChunk25(Sprite.getChunk(25));
                        // Chunk 2 is read the same way through entry triples, link triples, 18-int
                        // rows, 12-short rows and paths, each table preceded by a 4-byte count.
                        byte[] tableData = Sprite.getChunk(2);
                        int entryCount = readInt(tableData, 0);
                        int tablePos = 4;
                        entryTriples = new int[entryCount][];
                        for (int n = 0; n < entryCount; n++) {
                            entryTriples[n] = new int[3];
                            for (int k = 0; k < 3; k++) {
                                entryTriples[n][k] = readInt(tableData, tablePos);
                                tablePos += 4;
                            }
                        }
                        int linkCount = readInt(tableData, tablePos);
                        tablePos += 4;
                        linkTriples = new int[linkCount][];
                        for (int n = 0; n < linkCount; n++) {
                            linkTriples[n] = new int[3];
                            for (int k = 0; k < 3; k++) {
                                linkTriples[n][k] = readInt(tableData, tablePos);
                                tablePos += 4;
                            }
                        }
                        int wideCount = readInt(tableData, tablePos);
                        tablePos += 4;
                        wideRows = new int[wideCount][];
                        for (int n = 0; n < wideCount; n++) {
                            wideRows[n] = new int[18];
                            for (int k = 0; k < 18; k++) {
                                wideRows[n][k] = readInt(tableData, tablePos);
                                tablePos += 4;
                            }
                        }
                        int shortCount = readInt(tableData, tablePos);
                        int rowPos = tablePos + 4;
                        shortRows = new int[shortCount][];
                        for (int n = 0; n < shortCount; n++) {
                            shortRows[n] = new int[12];
                            for (int k = 0; k < 12; k++) {
                                // The twelve values are 2-byte shorts in the file, widened to int
                                // here.
                                shortRows[n][k] = readShort(tableData, rowPos);
                                rowPos += 2;
                            }
                        }
                        int pathCount = readInt(tableData, rowPos);
                        rowPos += 4;
                        // Sixteen spare path slots follow the file's paths. Each is empty, with
                        // room for 28 ints, which is 4 points of 7 values.
                        pathPoints = new int[pathCount + 16][];
                        pathCounts = new int[pathCount + 16];
                        for (int n = 0; n < pathCount; n++) {
                            pathCounts[n] = readInt(tableData, rowPos);
                            rowPos += 4;
                            // Each path point takes 7 ints.
                            int valueCount = pathCounts[n] * 7;
                            pathPoints[n] = new int[valueCount];
                            for (int k = 0; k < valueCount; k++) {
                                pathPoints[n][k] = readInt(tableData, rowPos);
                                rowPos += 4;
                            }
                        }
                        for (int n = pathCount; n < pathCount + 16; n++) {
                            pathCounts[n] = 0;
                            pathPoints[n] = new int[28];
                        }
                        byte[] recordBytes = Sprite.getChunk(10);
                        int tableRecordCount = readInt(recordBytes, 0);
                        int tableRecordPos = 4;
                        recordTable = new int[tableRecordCount][];
                        for (int n = 0; n < tableRecordCount; n++) {
                            int[] row = new int[4];
                            int k = 0;
                            while (k < 4) {
                                row[k] = readShort(recordBytes, tableRecordPos);
                                k++;
                                tableRecordPos += 2;
                            }
                            // Rows are placed by their own column 1, not by read order. Every
                            // row[1] must be below the record count; a repeated index overwrites
                            // an earlier row and an unused index stays null.
                            int slot = row[1];
                            recordTable[slot] = row;
                        }
                        byte[] scriptData = Sprite.getChunk(3);
                        int blockCount = readInt(scriptData, 0);
                        int scriptPos = 4;
                        scriptBlocks = new short[blockCount][][];
                        // Every script row has 9 columns. Column 1 is read as a 4-byte int and
                        // narrowed to short, the others as 2-byte shorts, so a row spans 20 bytes.
                        for (int block = 0; block < blockCount; block++) {
                            int[] blockDims = new int[2];
                            int rows = blockDims[0] = readInt(scriptData, scriptPos);
                            blockDims[1] = 9;
                            scriptPos += 4;
                            scriptBlocks[block] = (short[][]) Array.newInstance(short.class, blockDims);
                            for (int row = 0; row < rows; row++) {
                                for (int column = 0; column < 9; column++) {
                                    if (column == 1) {
                                        scriptBlocks[block][row][column] = (short) readInt(scriptData, scriptPos);
                                        scriptPos += 4;
                                    } else {
                                        scriptBlocks[block][row][column] = readShort(scriptData, scriptPos);
                                        scriptPos += 2;
                                    }
                                }
                            }
                        }
                        byte[] sequenceData = Sprite.getChunk(4);
                        int sequenceCount = readInt(sequenceData, 0);
                        int sequencePos = 4;
                        sequences = new short[sequenceCount][];
                        sequenceLengths = new int[sequenceCount];
                        for (int n = 0; n < sequenceCount; n++) {
                            int length = readInt(sequenceData, sequencePos);
                            sequencePos += 4;
                            sequences[n] = new short[length];
                            sequenceLengths[n] = length;
                            for (int k = 0; k < length; k++) {
                                // Sequence entries take 4 bytes each in the file but are kept as
                                // short, so values outside the short range wrap.
                                sequences[n][k] = (short) readInt(sequenceData, sequencePos);
                                sequencePos += 4;
                            }
                        }
                        int[] commandDims = new int[2];
                        int commandCount = commandDims[0] = readInt(sequenceData, sequencePos);
                        commandDims[1] = 8;
                        sequencePos += 4;
                        commandRows = (short[][]) Array.newInstance(short.class, commandDims);
                        // This uses the same scheme with 8 columns: column 1 takes 4 bytes and the
                        // rest take 2, giving 18 bytes per row.
                        for (int row = 0; row < commandCount; row++) {
                            for (int column = 0; column < 8; column++) {
                                if (column == 1) {
                                    commandRows[row][column] = (short) readInt(sequenceData, sequencePos);
                                    sequencePos += 4;
                                } else {
                                    commandRows[row][column] = readShort(sequenceData, sequencePos);
                                    sequencePos += 2;
                                }
                            }
                        }
                        // Chunk 5 is read with one cursor through consecutive tables: coordinate
                        // lists, singles, triples, int rows, byte lists, quad rows, sections,
                        // areas and point lists. Each table starts with a 4-byte count, and any
                        // change in one table's size shifts every table after it.
                        byte[] levelData = Sprite.getChunk(5);
                        int coordCount = readInt(levelData, 0);
                        int levelPos = 4;
                        coordLists = new short[coordCount][];
                        for (int n = 0; n < coordCount; n++) {
                            int points = readInt(levelData, levelPos);
                            levelPos += 4;
                            int length = points << 1;
                            coordLists[n] = new short[length];
                            for (int k = 0; k < length; k++) {
                                coordLists[n][k] = readShort(levelData, levelPos);
                                levelPos += 2;
                            }
                        }
                        int[] singleDims = new int[2];
                        int singleCount = singleDims[0] = readInt(levelData, levelPos);
                        singleDims[1] = 1;
                        levelPos += 4;
                        singleValues = (short[][]) Array.newInstance(short.class, singleDims);
                        short[][] singles = singleValues;
                        for (int n = 0; n < singleCount; n++) {
                            for (int k = 0; k <= 0; k++) {
                                singles[n][k] = readShort(levelData, levelPos);
                                levelPos += 2;
                            }
                        }
                        int tripletCount = readInt(levelData, levelPos);
                        levelPos += 4;
                        tripletRows = new short[tripletCount][];
                        for (int n = 0; n < tripletCount; n++) {
                            int entries = readInt(levelData, levelPos);
                            levelPos += 4;
                            int length = entries * 3;
                            tripletRows[n] = new short[length];
                            int k = 0;
                            while (k < length) {
                                // Each triple is a 4-byte int narrowed to short, a 2-byte short
                                // and one signed byte, giving 7 bytes per entry.
                                int column = k % 3;
                                int nextPos;
                                if (column == 2) {
                                    short[] row = tripletRows[n];
                                    nextPos = levelPos + 1;
                                    row[k] = levelData[levelPos];
                                } else if (column == 1) {
                                    tripletRows[n][k] = readShort(levelData, levelPos);
                                    nextPos = levelPos + 2;
                                } else {
                                    tripletRows[n][k] = (short) readInt(levelData, levelPos);
                                    nextPos = levelPos + 4;
                                }
                                k++;
                                levelPos = nextPos;
                            }
                        }
                        int[] intRowDims = new int[2];
                        int intRowCount = intRowDims[0] = readInt(levelData, levelPos);
                        intRowDims[1] = 16;
                        int dataPos = levelPos + 4;
                        intRows = (int[][]) Array.newInstance(int.class, intRowDims);
                        for (int n = 0; n < intRowCount; n++) {
                            for (int k = 0; k < 16; k++) {
                                intRows[n][k] = readInt(levelData, dataPos);
                                dataPos += 4;
                            }
                        }
                        int byteListCount = readInt(levelData, dataPos);
                        dataPos += 4;
                        byteLists = new byte[byteListCount][];
                        byteListLengths = new byte[byteListCount];
                        for (int n = 0; n < byteListCount; n++) {
                            // The length is stored as an int but kept as a byte, so only lengths 0
                            // to 127 survive. Larger values turn negative, the allocation throws,
                            // and the rest of this command is abandoned.
                            byteListLengths[n] = (byte) readInt(levelData, dataPos);
                            dataPos += 4;
                            byteLists[n] = new byte[byteListLengths[n]];
                            int k = 0;
                            while (k < byteListLengths[n]) {
                                byteLists[n][k] = levelData[dataPos];
                                k++;
                                dataPos++;
                            }
                        }
                        int[] quadDims = new int[2];
                        int quadCount = quadDims[0] = readInt(levelData, dataPos);
                        quadDims[1] = 4;
                        dataPos += 4;
                        quadRows = (short[][]) Array.newInstance(short.class, quadDims);
                        for (int n = 0; n < quadCount; n++) {
                            for (int k = 0; k < 4; k++) {
                                quadRows[n][k] = readShort(levelData, dataPos);
                                dataPos += 2;
                            }
                        }
                        int sectionCount = readInt(levelData, dataPos);
                        dataPos += 4;
                        sectionLists = new short[sectionCount][];
                        for (int n = 0; n < sectionCount; n++) {
                            int header = readInt(levelData, dataPos);
                            dataPos += 4;
                            int firstCount = readInt(levelData, dataPos);
                            dataPos += 4;
                            int firstValues = firstCount << 2;
                            // secondCount is peeked before the first run is copied. It sits
                            // firstValues ints past dataPos, which at this point is just after
                            // firstCount.
                            int secondCount = levelData[(firstValues << 2) + dataPos] & 0xff | (levelData[(firstValues << 2) + dataPos + 1] & 0xff) << 8
                                    | (levelData[(firstValues << 2) + dataPos + 2] & 0xff) << 16
                                    | (levelData[(firstValues << 2) + dataPos + 3] & 0xff) << 24;
                            int secondValues = secondCount << 2;
                            // thirdValues is stored as a plain count of ints, not multiplied by 4
                            // like the other two counts. It sits past both int runs and the 4-byte
                            // secondCount.
                            int thirdValues = levelData[(firstValues + secondValues << 2) + dataPos + 4] & 0xff
                                    | (levelData[(firstValues + secondValues << 2) + dataPos + 4 + 1] & 0xff) << 8
                                    | (levelData[(firstValues + secondValues << 2) + dataPos + 4 + 2] & 0xff) << 16
                                    | (levelData[(firstValues + secondValues << 2) + dataPos + 4 + 3] & 0xff) << 24;
                            // The row holds header, firstCount, secondCount and thirdValues, then
                            // the three int runs narrowed to short. Counts 1, 2 and 3 give 4 + 4 +
                            // 8 + 3 = 19 shorts.
                            int total = secondValues + firstValues + thirdValues + 4;
                            sectionLists[n] = new short[total];
                            sectionLists[n][0] = (short) header;
                            sectionLists[n][1] = (short) firstCount;
                            sectionLists[n][2] = (short) secondCount;
                            sectionLists[n][3] = (short) thirdValues;
                            int k;
                            for (k = 4; k < firstValues + 4; k++) {
                                sectionLists[n][k] = (short) readInt(levelData, dataPos);
                                dataPos += 4;
                            }
                            // This skips the secondCount field that was already peeked above.
                            dataPos += 4;
                            for (; k < total - thirdValues; k++) {
                                sectionLists[n][k] = (short) readInt(levelData, dataPos);
                                dataPos += 4;
                            }
                            // This skips the thirdValues field.
                            dataPos += 4;
                            for (; k < total; k++) {
                                sectionLists[n][k] = (short) readInt(levelData, dataPos);
                                dataPos += 4;
                            }
                        }
                        int areaCount = readInt(levelData, dataPos);
                        dataPos += 4;
                        areaTable = new int[areaCount][];
                        for (int n = 0; n < areaCount; n++) {
                            int id = readInt(levelData, dataPos);
                            dataPos += 4;
                            int kind = readInt(levelData, dataPos);
                            int countPos = dataPos + 4;
                            int entries = readInt(levelData, countPos);
                            dataPos = countPos + 4;
                            // An area row holds the id, the kind and the entry count, then two
                            // ints per entry, so 3 entries give 9 ints. Command 21 walks these
                            // entries through areaEntry.
                            int length = (entries << 1) + 3;
                            areaTable[n] = new int[length];
                            areaTable[n][0] = id;
                            areaTable[n][1] = kind;
                            areaTable[n][2] = entries;
                            for (int k = 3; k < length; k++) {
                                areaTable[n][k] = readInt(levelData, dataPos);
                                dataPos += 4;
                            }
                        }
                        int pointListCount = readInt(levelData, dataPos);
                        dataPos += 4;
                        pointPairs = new short[pointListCount][];
                        for (int n = 0; n < pointListCount; n++) {
                            int points = readInt(levelData, dataPos);
                            dataPos += 4;
                            int length = points << 1;
                            pointPairs[n] = new short[length];
                            for (int k = 0; k < length; k++) {
                                pointPairs[n][k] = readShort(levelData, dataPos);
                                dataPos += 2;
                            }
                        }
                        // There is one scratch short per point of the first coordinate list, so
                        // coordLists must not be empty.
                        coordScratch = new short[coordLists[0].length >> 1];
                        int[] questDims = {64, 9};
                        questSlots = (short[][]) Array.newInstance(short.class, questDims);
                        byte[] eventData = Sprite.getChunk(6);
                        int idListCount = readInt(eventData, 0);
                        int eventPos = 4;
                        idLists = new short[idListCount][];
                        for (int n = 0; n < idListCount; n++) {
                            int length = readInt(eventData, eventPos);
                            eventPos += 4;
                            idLists[n] = new short[length];
                            for (int k = 0; k < length; k++) {
                                idLists[n][k] = (short) readInt(eventData, eventPos);
                                eventPos += 4;
                            }
                        }
                        int maxPairs = 0;
                        int pairListCount = readInt(eventData, eventPos);
                        eventPos += 4;
                        pairLists = new short[pairListCount][];
                        for (int n = 0; n < pairListCount; n++) {
                            int pairs = readInt(eventData, eventPos);
                            eventPos += 4;
                            maxPairs = pairs > maxPairs ? pairs : maxPairs;
                            int length = pairs << 1;
                            pairLists[n] = new short[length];
                            int k = 0;
                            while (k < length) {
                                int nextPos;
                                // Pairs alternate a 4-byte int narrowed to short with a single
                                // signed byte, giving 5 bytes per pair.
                                if (k % 2 == 1) {
                                    short[] row = pairLists[n];
                                    nextPos = eventPos + 1;
                                    row[k] = eventData[eventPos];
                                } else {
                                    pairLists[n][k] = (short) readInt(eventData, eventPos);
                                    nextPos = eventPos + 4;
                                }
                                k++;
                                eventPos = nextPos;
                            }
                        }
                        // This is sized by the longest pair list, so one flag per pair fits any
                        // list.
                        pairFlags = new boolean[maxPairs];
                        int eventCount = readInt(eventData, eventPos);
                        eventPos += 4;
                        eventDefs = new int[eventCount][];
                        for (int n = 0; n < eventCount; n++) {
                            // Each event starts with a 1-byte type followed by a 4-byte id and a
                            // 4-byte entry count; row slots 0 to 2 hold these three.
                            int idPos = eventPos + 1;
                            byte type = eventData[eventPos];
                            int id = readInt(eventData, idPos);
                            int countPos = idPos + 4;
                            int entries = readInt(eventData, countPos);
                            eventPos = countPos + 4;
                            int valueCount = entries * 3;
                            eventDefs[n] = new int[valueCount + 7];
                            eventDefs[n][0] = type;
                            eventDefs[n][1] = id;
                            eventDefs[n][2] = entries;
                            // The file stores the 3*entries values before the four fixed ints, but
                            // the row keeps the fixed ints at indices 3 to 6 and the values from
                            // index 7. These two loops must therefore read in this order.
                            for (int k = 7; k < valueCount + 7; k++) {
                                eventDefs[n][k] = readInt(eventData, eventPos);
                                eventPos += 4;
                            }
                            for (int k = 3; k < 7; k++) {
                                eventDefs[n][k] = readInt(eventData, eventPos);
                                eventPos += 4;
                            }
                        }
                        parseChunk7(Sprite.getChunk(7));
                        parseChunk26(Sprite.getChunk(26));
                        parseChunk27(Sprite.getChunk(27));
                        Creature.parseChunk8(Sprite.getChunk(8));
                        Creature.parseChunk9(Sprite.getChunk(9));
                        parseChunk22(Sprite.getChunk(22));
                        parseChunk23(Sprite.getChunk(23));
                        Creature.parseChunk24(Sprite.getChunk(24));
                        parseChunk12(Sprite.getChunk(12));
                        parseChunk11(Sprite.getChunk(11));
                        parseChunk14(Sprite.getChunk(14));
                        parseChunk13(Sprite.getChunk(13));
                        parseChunk15(Sprite.getChunk(15));
                        parseChunk16(Sprite.getChunk(16));
                        parseChunk17(Sprite.getChunk(17));
                        Actor.parseChunk18(Sprite.getChunk(18));
                        parseChunk19(Sprite.getChunk(19));
                        parseChunk29(Sprite.getChunk(29));
                        Animator.parseChunk20(Sprite.getChunk(20));
                        parseChunk30(Sprite.getChunk(30));
                        parseChunk31(Sprite.getChunk(31));
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 28:
                    try {
                        // This re-parses chunks 23, 1 and 0 without the full table load of command
                        // 26, then rebuilds spawns from storedTable.
                        parseChunk23(Sprite.getChunk(23));
                        parseChunk1(Sprite.getChunk(1));
                        parseChunk0(Sprite.getChunk(0));
                        rebuildSpawns(storedTable);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 29:
                    try {
                        enterStage(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 30:
                    try {
                        resetRound();
                        resetScore();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 31:
                    try {
                        loadMap(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 32:
                    try {
                        loadMusic(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 33:
                    try {
                        initShop();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 34:
                    try {
                        beginGroup(0);
                        spriteGroupCursor = 0;
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 35:
                    try {
                        // spriteGroupCursor advances before loadGroupEntry runs, so an entry that
                        // throws is still passed over and the loop moves on to the next command.
                        loadGroupEntry(0, spriteGroupCursor++);
                        if (spriteGroupCursor < spriteGroups[0].length) {
                            // Stepping loadStep back before advanceLoadStep keeps this command
                            // current while entries remain, so exactly one group entry loads per
                            // call.
                            loadStep--;
                        }
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 36:
                    try {
                        endGroup(0);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 37:
                    try {
                        loadStage(0);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 38:
                    try {
                        loadStage(1);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 39:
                    try {
                        loadStage(2);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 40:
                    try {
                        initPaths();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 42:
                    try {
                        loadScene(arg, false, false);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 43:
                    try {
                        loadCutscene(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 44:
                    try {
                        Creature.resetStatus();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 45:
                    try {
                        // Option byte 0 acts as a boolean switch; byte 1 is passed on as it is.
                        optionEnabled = optionBytes[0] != 0;
                        Creature.optionLevel = optionBytes[1];
                        Engine.worldMode = currentMode();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 47:
                    try {
                        loadDialog(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 48:
                    try {
                        // This drops only layers 20 to 30, which command 21 loaded; layers 0 to 19
                        // from command 18 stay.
                        activeLayer = -1;
                        for (int layer = 20; layer < 31; layer++) {
                            layerShapes[layer] = null;
                            layerMasks[layer] = null;
                        }
                        resetLayers();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 49:
                    try {
                        unloadPacks();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 51:
                    try {
                        Sprite.openArchive("/1");
                        Sprite.closeArchive();
                        Sprite.loadArchive("/0");
                        Display.prepare();
                        Display.start();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 52:
                    try {
                        initInterface();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 53:
                    try {
                        finishLoad(arg);
                        // Sound 29 is skipped in gameMode 5. Clearing transitionPending makes the
                        // next command 21 take the non-transition path.
                        if (gameMode != 5) {
                            playSound(29);
                        }
                        transitionPending = false;
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 54:
                    try {
                        closePack();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 55:
                    try {
                        loadBackground(arg);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 56:
                    try {
                        // startLoad is skipped while paused, but the command still counts as done.
                        if (!isPaused()) {
                            startLoad(arg);
                        }
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 57:
                    try {
                        initOptions();
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                case 58:
                    try {
                        enterStage(2);
                        break;
                    } catch (Exception ignored) {
                        break;
                    }
                default:
                    break;
            }
            // This runs after every command, including unknown ones and ones whose exception was
            // swallowed, so a failing step is skipped rather than retried. The menu-key paths
            // above return before reaching it and leave loadStep where it was.
            advanceLoadStep();
        } else if (phase == 1) {
            drawLoading(screenGraphics);
        } else if (phase == 2) {
            // This restarts the command list at step 0 with progress reset, then starts the load
            // for the first command's argument.
            loadStep = 0;
            progressValue = 0;
            progressTotal = 1;
            lastEvent = -1;
            startLoad(loadArgs[loadStep]);
        } else if (phase == 3) {
            loadState = 0;
        }
    }
}
