package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import java.lang.reflect.Array;

/**
 * Each instance is one kind, chosen by kind2. The kind decides how stats is sized and laid out and
 * which placement routine runs. Static fields hold tables and state shared by all units.
 */
final class Unit {
    static int hp;
    static int levelId;
    public static Unit[] instances;
    static Animator animator;
    static int frameCount;
    static int moveSpeed;
    public static int capacity;
    static int hitCount;
    static int mode;
    static boolean isActive;
    static int actionCode;
    static int actionTime;
    public static int[][] attrTable;
    static int actionType;
    static int attackPower;
    static int defense;
    public static int[][] configTable;
    private static int defaultSpeed;
    public static int[][] animTable;
    public static int[][] behaviorTable;
    public static int[][] rangeTable;
    static int[] scratch = new int[20];
    static int drawCount = 0;
    static int dirtyRectCount = 0;
    static int[] bounds = new int[4];
    static int[][] clipRects;
    static int[] rectBuffer;
    private static int[] classSizes;
    public static Unit[][] actorGroups;
    public static int currentWorld;
    static Unit playerActor;
    static Unit queueTail;
    public static int[] bounds3;
    static String label;
    static int bonusPercent;
    private static int[][] jumpTable;
    static int gravity;
    static int maxHeight;
    static int jumpHeight;
    private static int[][] costTable;
    private static int screenWidthLimit;
    private static int borderMargin;
    private static int edgePadding;
    private static int maxLeft;
    private static int maxRight;
    private static int hitRadius;
    private static int leftBound;
    private static int rightBound;
    static int[][] hitBoxes;
    static Unit activeUnit;
    static Animator[] partPool;
    static int[] partIndices;
    static int focusIndex;
    static int score;
    static int attempts;
    static int counter;
    static int frameCounter;
    public static boolean soundOn;
    static int lastTarget;
    private static int maxHp;
    private static int boundLeft;
    private static int boundTop;
    private static int boundRight;
    private static int boundBottom;
    private static int damping;
    static int[] resultBuffer;
    static int[] tempRect;
    static Unit clickedUnit;
    static Unit focusSprite;
    static Unit active;
    static int activeX;
    static int activeY;
    static boolean paused;
    static int drawX;
    static int comboCount;
    private static int[] kindBase;
    private static int[] actionSounds;
    static final int[] actionDurations;
    private static int[][] actionTable2;
    static final int[][][] actionTable;
    private int anchorX;
    private int anchorY;
    private Sprite sprite;
    public int tileY;
    public int actionId;
    public int tileX;
    private int offsetX;
    private int offsetY;
    private int effectId;
    private int effectX;
    private int effectY;
    private String hintText;
    private int maxCooldown;
    private int cooldown2;
    private int[] anchorOffset;
    public int cellsWide;
    private int fadeSteps;
    /**
     * parts, partFrameIds, flags2 and partTimers are parallel arrays indexed by part number.
     */
    Animator[] parts;
    private int[] partFrameIds;
    private boolean[] flags2;
    private int[] partTimers;
    public int collisionFlag;
    boolean finished;
    private int state2;
    private int[] bounds2;
    private int animIndex;
    private int lastDepth;
    private Unit nextActor;
    private Unit nextInQueue;
    private Animator primarySprite;
    private Animator bottomPart;
    private int animTick;
    private int startX;
    private int startY;
    private int frame;
    private int facing;
    public int actionState;
    private int animIndex2;
    private boolean dying;
    private boolean flagged;
    private boolean visible;
    private int jumpCount;
    private int labelIndex;
    private int effectTimer;
    public int typeIndex;
    /**
     * Its length depends on kind2: 2 for 38 and 101, 42 for 39, 8 for 40 and 104, 6 for 41, 5 for
     * 42, 10 for 100 and 7 for 103.
     */
    int[] stats;
    public int kind2;
    private int slot;
    public int flags;
    public int posX;
    public int posY;
    int spriteIndex;
    int anchorOffsetY;
    int state;
    private int kind;
    int cooldown;
    private int extraIndex;

    static {
        // clipRects gets 410 rows of 4 ints, the same count as the first entry of classSizes.
        int[] dims = {410, 4};
        clipRects = (int[][]) Array.newInstance(int.class, dims);
        rectBuffer = new int[4];
        classSizes = new int[]{410, 20, 30, 30};
        actorGroups = new Unit[4][];
        currentWorld = -1;
        playerActor = null;
        queueTail = null;
        bounds3 = new int[4];
        label = null;
        bonusPercent = -1;
        jumpTable = new int[][]{{0}, {0, 100, 300, 800}, {0}};
        gravity = -60;
        maxHeight = 1000;
        jumpHeight = 30;
        costTable = new int[][]{{105, 2}, {106, 3}, {107, 3}};
        screenWidthLimit = 1200;
        borderMargin = 3;
        edgePadding = 20;
        // maxLeft, maxRight and damping are computed once, when this class initializes, from the
        // Layout and Game values at that moment. Later changes to those values do not reach them.
        maxLeft = Layout.kind - (edgePadding * 2);
        maxRight = Layout.menuMode + 40;
        hitRadius = 10;
        leftBound = -25;
        rightBound = -20;
        hitBoxes = null;
        activeUnit = null;
        partPool = null;
        partIndices = null;
        focusIndex = 0;
        score = 0;
        attempts = 0;
        counter = 0;
        frameCounter = 0;
        soundOn = true;
        lastTarget = -1;
        maxHp = 8;
        boundLeft = -50;
        boundTop = -50;
        boundRight = 50;
        boundBottom = 50;
        damping = Game.baseDamping;
        resultBuffer = new int[2];
        tempRect = new int[4];
        clickedUnit = null;
        focusSprite = null;
        active = null;
        activeX = -1;
        activeY = -1;
        paused = false;
        drawX = 0;
        comboCount = 0;
        // kindBase, actionSounds and actionDurations each have seven entries, matching the seven
        // groups of actionTable, so one index stays in range for all four.
        kindBase = new int[]{2, 1, 2, 1, 2, -1, 2};
        actionSounds = new int[]{47, 48, 49, 50, 51, 52, 53};
        actionDurations = new int[]{62, 64, 63, 65, 66, 68, 67};
        // The table has 13 rows of 11 entries. Rows 0, 2, 3, 5 and 8 are null, so reading a column
        // of those rows throws NullPointerException.
        actionTable2 = new int[][]{null, {25, 33, 34, 0, 0, 0, 10, 0, 0, 82, 1}, null, null,
                {25, 33, 34, 0, 0, 0, 10, 2, 0, 88, 1}, null, {25, 33, 34, 0, 0, 0, 10, 14, 0, 83, 1},
                {25, 33, 34, 0, 0, 0, 10, 0, 0, 84, 2}, null, {25, 33, 34, 0, 0, 0, 10, 6, 0, 90, 1},
                {25, 33, 34, 0, 0, 0, 10, 17, 0, 91, 1}, {25, 33, 34, 0, 0, 0, 10, 0, 0, 82, 1},
                {25, 33, 34, 0, 0, 0, 10, 40, 0, 92, 1}};
        // Group 5 holds a single empty array, so reading any element of it throws
        // ArrayIndexOutOfBoundsException. Rows in group 0 have three entries; rows in the other
        // groups have two.
        actionTable = new int[][][]{
                new int[][]{
                        new int[]{0, 8, 2}, new int[]{0, 8, 2}, new int[]{0, 8, 2},
                        new int[]{0, 8, 4}, new int[]{0, 8, 4}, new int[]{0, 8, 4},
                        new int[]{0, 8, 2}, new int[]{0, 8, 2}
                },
                new int[][]{new int[]{0, 8}},
                new int[][]{new int[]{0, 11}, new int[]{0, 4}, new int[]{0, 9}, new int[]{0, 12}, new int[]{0, -1}},
                new int[][]{new int[]{0, 8}},
                new int[][]{new int[]{0, 8}},
                new int[][]{new int[]{}},
                new int[][]{new int[]{0, 8}}
        };
    }

    /**
     * Every constructor repeats these defaults, so a changed default must be changed in all four.
     * startX and startY copy screenWidthLimit and borderMargin as they stand when the unit is
     * built.
     */
    private Unit() {
        this.cellsWide = 1;
        this.fadeSteps = 1;
        this.parts = null;
        this.partFrameIds = null;
        this.flags2 = null;
        this.partTimers = null;
        this.collisionFlag = 0;
        this.finished = false;
        this.state2 = 2;
        this.bounds2 = new int[4];
        this.animIndex = -1;
        this.lastDepth = -1;
        this.nextActor = null;
        this.nextInQueue = null;
        this.primarySprite = null;
        this.bottomPart = null;
        this.animTick = 0;
        this.startX = screenWidthLimit;
        this.startY = borderMargin;
        this.frame = 0;
        this.facing = -1;
        this.actionState = 0;
        this.animIndex2 = -1;
        this.dying = false;
        this.flagged = false;
        this.visible = true;
        this.jumpCount = 2;
        this.labelIndex = -1;
        this.effectTimer = -1;
    }

    // Creates a new unit of the given kind at the given position.
    private Unit(int kind2, int typeIndex, int slot, int flags, int posX, int posY) {
        this.cellsWide = 1;
        this.fadeSteps = 1;
        this.parts = null;
        this.partFrameIds = null;
        this.flags2 = null;
        this.partTimers = null;
        this.collisionFlag = 0;
        this.finished = false;
        this.state2 = 2;
        this.bounds2 = new int[4];
        this.animIndex = -1;
        this.lastDepth = -1;
        this.nextActor = null;
        this.nextInQueue = null;
        this.primarySprite = null;
        this.bottomPart = null;
        this.animTick = 0;
        this.startX = screenWidthLimit;
        this.startY = borderMargin;
        this.frame = 0;
        this.facing = -1;
        this.actionState = 0;
        this.animIndex2 = -1;
        this.dying = false;
        this.flagged = false;
        this.visible = true;
        this.jumpCount = 2;
        this.labelIndex = -1;
        this.effectTimer = -1;
        // resetState runs before the switch sets any field, so at that point stats is still null
        // and kind2, typeIndex and the position are all 0.
        resetState(false);
        // An unrecognised kind2 returns without storing anything, leaving stats null and kind2 0.
        switch (kind2) {
            case 38:
                this.typeIndex = typeIndex;
                this.stats = new int[2];
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                placeUnit(false);
                return;
            case 39:
                this.typeIndex = typeIndex;
                // stats[2] and stats[14] to stats[16] come from animTable, so typeIndex must be a
                // valid animTable row. stats[4] copies stats[3], so both start at 1. Entries 20 to
                // 41 stay 0.
                this.stats = new int[42];
                this.stats[0] = 1;
                this.stats[1] = 0;
                this.stats[2] = animTable[this.typeIndex][7];
                this.stats[8] = -1;
                this.stats[9] = 0;
                this.stats[10] = -1;
                this.stats[11] = -1;
                this.stats[5] = -1;
                this.stats[3] = 1;
                this.stats[4] = this.stats[3];
                this.stats[12] = 0;
                this.stats[13] = 0;
                this.stats[14] = animTable[this.typeIndex][36];
                this.stats[15] = animTable[this.typeIndex][37];
                this.stats[16] = animTable[this.typeIndex][38];
                this.stats[17] = Game.randomInt(5, 10);
                this.stats[18] = 0;
                this.stats[19] = 0;
                this.flags = flags;
                this.kind2 = kind2;
                this.slot = slot;
                this.posX = posX;
                this.posY = posY;
                placeLevelUnit(false);
                return;
            case 40:
                this.typeIndex = typeIndex;
                this.stats = new int[8];
                this.stats[2] = -1;
                // stats[5] starts at 0 here, whereas the level-data constructor fills it from
                // costTable.
                this.stats[4] = mapKeyToIndex(configTable[this.typeIndex][2]);
                this.stats[5] = 0;
                this.stats[6] = Game.randomInt(5, 10);
                this.stats[7] = 0;
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                placeAsTower(false);
                return;
            case 41: {
                this.typeIndex = typeIndex;
                this.stats = new int[6];
                this.stats[2] = -1;
                int teleIdA = behaviorTable[this.typeIndex][9];
                this.stats[4] = teleIdA;
                this.stats[5] = 0;
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                placeAsGate(false);
                return;
            }
            case 100:
                this.typeIndex = typeIndex;
                this.stats = new int[10];
                this.stats[0] = 0;
                this.stats[1] = 0;
                this.stats[2] = posX;
                this.stats[3] = posY;
                this.stats[6] = 0;
                this.stats[7] = -1;
                this.stats[8] = -1;
                this.stats[9] = 0;
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                // Kind 100 alone sets cellsWide and fadeSteps to 0. stats[2] and stats[3] keep the
                // position as given, before conversion.
                this.cellsWide = 0;
                this.fadeSteps = 0;
                this.spriteIndex = -1;
                this.anchorOffsetY = 0;
                this.collisionFlag = Game.currentCollisionFlag;
                // The converted position is read from Game.convertedX and Game.convertedY right
                // after convertCoords, before another call could change them.
                Game.convertCoords(this.posX, this.posY);
                setScreenPosition(Game.convertedX, Game.convertedY);
                allocateParts(1);
                registerActor(this);
                return;
            case 101:
                this.typeIndex = typeIndex;
                this.stats = new int[2];
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                initPlacement();
                return;
            case 103:
                this.stats = new int[7];
                this.kind2 = kind2;
                // Kinds 103 and 104 set typeIndex to -1, so nothing that looks up the per-type
                // tables by typeIndex may run for them.
                this.typeIndex = -1;
                this.slot = slot;
                this.flags = 0;
                this.posX = posX;
                this.posY = posY;
                this.stats[2] = 0;
                this.stats[3] = 0;
                this.stats[0] = -1;
                this.stats[1] = -1;
                this.stats[4] = 0;
                this.stats[5] = -1;
                this.stats[6] = 0;
                // initPart and setFrame index parts, partFrameIds, flags2 and partTimers, which
                // this constructor leaves null. allocateParts has to run before them.
                allocateParts(2);
                initPart(0, 110, true);
                initPart(1, 16, true);
                this.parts[1].setFrame(0, -1);
                setPendingTarget(0);
                return;
            case 104:
                this.stats = new int[8];
                this.kind2 = kind2;
                this.typeIndex = -1;
                this.slot = slot;
                this.flags = 0;
                this.posX = posX;
                this.posY = posY;
                this.stats[2] = 0;
                this.stats[0] = -1;
                this.stats[1] = -1;
                this.stats[7] = -1;
                this.stats[3] = 0;
                this.stats[4] = 0;
                allocateParts(1);
                initPart(0, 110, true);
                setPendingTarget(0);
                return;
            default:
                return;
        }
    }

    // Restores a unit from its serialized record starting at offset.
    private Unit(byte[] buf, int slot, int offset) {
        this.cellsWide = 1;
        this.fadeSteps = 1;
        this.parts = null;
        this.partFrameIds = null;
        this.flags2 = null;
        this.partTimers = null;
        this.collisionFlag = 0;
        this.finished = false;
        this.state2 = 2;
        this.bounds2 = new int[4];
        this.animIndex = -1;
        this.lastDepth = -1;
        this.nextActor = null;
        this.nextInQueue = null;
        this.primarySprite = null;
        this.bottomPart = null;
        this.animTick = 0;
        this.startX = screenWidthLimit;
        this.startY = borderMargin;
        this.frame = 0;
        this.facing = -1;
        this.actionState = 0;
        this.animIndex2 = -1;
        this.dying = false;
        this.flagged = false;
        this.visible = true;
        this.jumpCount = 2;
        this.labelIndex = -1;
        this.effectTimer = -1;
        // The kind id is the first short of the header. It is read again below as kind2, so kind2
        // always equals sid. An unknown id returns with stats null and kind2 left 0.
        short sid = Game.readShort(buf, offset);
        this.slot = slot;
        switch (sid) {
            // Kinds 38 and 101 store the header plus two shorts, 18 bytes. Kind 42 stores the
            // header plus one int at 14, also 18 bytes.
            case 38:
                this.stats = new int[2];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                this.stats[0] = Game.readShort(buf, offset + 14);
                this.stats[1] = Game.readShort(buf, offset + 16);
                placeUnit(true);
                return;
            // The kind 39 record has a 14-byte header of seven shorts, then kind at 14, ints at 15
            // and 19, bytes at 23 to 27, ints at 28 to 40, bytes at 44 to 47, ints at 48 to 56 and
            // a byte at 60. The record spans 61 bytes from offset. stats[4], stats[18] and
            // stats[19] are not restored and stay 0, whereas a new kind 39 unit starts with
            // stats[4] at 1.
            case 39:
                this.stats = new int[42];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                // Single bytes are read back through a signed byte, so a stored value above 127
                // comes back negative. Only values in -128..127 belong in these one-byte slots.
                this.kind = buf[offset + 14];
                this.cooldown = Game.readInt(buf, offset + 15);
                this.extraIndex = Game.readInt(buf, offset + 19);
                this.stats[0] = buf[offset + 23];
                this.stats[1] = buf[offset + 24];
                this.stats[2] = buf[offset + 25];
                this.stats[3] = buf[offset + 26];
                this.stats[5] = buf[offset + 27];
                this.stats[6] = Game.readInt(buf, offset + 28);
                this.stats[7] = Game.readInt(buf, offset + 32);
                this.stats[8] = Game.readInt(buf, offset + 36);
                this.stats[9] = Game.readInt(buf, offset + 40);
                this.stats[10] = buf[offset + 44];
                this.stats[11] = buf[offset + 45];
                this.stats[12] = buf[offset + 46];
                this.stats[13] = buf[offset + 47];
                this.stats[14] = Game.readInt(buf, offset + 48);
                this.stats[15] = Game.readInt(buf, offset + 52);
                this.stats[16] = Game.readInt(buf, offset + 56);
                this.stats[17] = buf[offset + 60];
                placeLevelUnit(true);
                return;
            // The kind 40 record uses the same header, then kind, cooldown and extraIndex at 14 to
            // 22, then stats[0] to stats[6] ending with the byte at 34, 35 bytes in all. stats[7]
            // is not stored and restores as 0.
            case 40:
                this.stats = new int[8];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                this.kind = buf[offset + 14];
                this.cooldown = Game.readInt(buf, offset + 15);
                this.extraIndex = Game.readInt(buf, offset + 19);
                this.stats[0] = Game.readShort(buf, offset + 23);
                this.stats[1] = Game.readShort(buf, offset + 25);
                this.stats[2] = buf[offset + 27];
                this.stats[3] = Game.readInt(buf, offset + 28);
                this.stats[4] = buf[offset + 32];
                this.stats[5] = buf[offset + 33];
                this.stats[6] = buf[offset + 34];
                placeAsTower(true);
                return;
            // Kind 41 uses the kind 40 layout without the byte at 34, 34 bytes in all.
            case 41:
                this.stats = new int[6];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                this.kind = buf[offset + 14];
                this.cooldown = Game.readInt(buf, offset + 15);
                this.extraIndex = Game.readInt(buf, offset + 19);
                this.stats[0] = Game.readShort(buf, offset + 23);
                this.stats[1] = Game.readShort(buf, offset + 25);
                this.stats[2] = buf[offset + 27];
                this.stats[3] = Game.readInt(buf, offset + 28);
                this.stats[4] = buf[offset + 32];
                this.stats[5] = buf[offset + 33];
                placeAsGate(true);
                return;
            case 42:
                this.stats = new int[5];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                this.stats[0] = Game.readInt(buf, offset + 14);
                placeAsLandmark(true);
                return;
            case 101:
                this.stats = new int[2];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                this.stats[0] = Game.readShort(buf, offset + 14);
                this.stats[1] = Game.readShort(buf, offset + 16);
                initPlacement();
                return;
            default:
                return;
        }
    }

    // Creates a unit from a level data record.
    private Unit(short[] values, int slot) {
        this.cellsWide = 1;
        this.fadeSteps = 1;
        this.parts = null;
        this.partFrameIds = null;
        this.flags2 = null;
        this.partTimers = null;
        this.collisionFlag = 0;
        this.finished = false;
        this.state2 = 2;
        this.bounds2 = new int[4];
        this.animIndex = -1;
        this.lastDepth = -1;
        this.nextActor = null;
        this.nextInQueue = null;
        this.primarySprite = null;
        this.bottomPart = null;
        this.animTick = 0;
        this.startX = screenWidthLimit;
        this.startY = borderMargin;
        this.frame = 0;
        this.facing = -1;
        this.actionState = 0;
        this.animIndex2 = -1;
        this.dying = false;
        this.flagged = false;
        this.visible = true;
        this.jumpCount = 2;
        this.labelIndex = -1;
        this.effectTimer = -1;
        // In the level record, values[0] is the kind, [2] and [3] the position, [4] the type index
        // and [5] the flags. Kind 39 is the exception: it forces flags to 0 and puts values[5]
        // into stats[0]. values[1] is never read.
        short sid = values[0];
        this.slot = slot;
        switch (sid) {
            case 38:
                this.typeIndex = values[4];
                this.stats = new int[2];
                this.stats[0] = 0;
                this.stats[1] = 0;
                this.kind2 = values[0];
                this.flags = values[5];
                this.posX = values[2];
                this.posY = values[3];
                placeUnit(false);
                return;
            case 39:
                this.flags = 0;
                this.kind2 = values[0];
                this.posX = values[2];
                this.posY = values[3];
                this.typeIndex = values[4];
                this.stats = new int[42];
                this.stats[0] = values[5];
                this.stats[2] = animTable[this.typeIndex][7];
                this.stats[8] = -1;
                this.stats[9] = 0;
                this.stats[10] = -1;
                this.stats[11] = -1;
                this.stats[5] = -1;
                this.stats[3] = 1;
                this.stats[4] = this.stats[3];
                this.stats[12] = 0;
                this.stats[13] = 0;
                this.stats[14] = animTable[this.typeIndex][36];
                this.stats[15] = animTable[this.typeIndex][37];
                this.stats[16] = animTable[this.typeIndex][38];
                this.stats[17] = Game.randomInt(5, 10);
                this.stats[18] = 0;
                this.stats[19] = 0;
                placeLevelUnit(false);
                return;
            case 40:
                this.typeIndex = values[4];
                this.stats = new int[8];
                this.stats[0] = 0;
                this.stats[1] = 0;
                this.stats[4] = mapKeyToIndex(configTable[this.typeIndex][2]);
                // stats[4] indexes costTable, which has three rows, so mapKeyToIndex must return
                // 0, 1 or 2 for this type's configTable key.
                this.stats[5] = costTable[this.stats[4]][1];
                this.stats[2] = -1;
                this.kind2 = values[0];
                this.flags = values[5];
                this.posX = values[2];
                this.posY = values[3];
                placeAsTower(false);
                return;
            case 41:
                this.typeIndex = values[4];
                this.stats = new int[6];
                this.stats[0] = 0;
                this.stats[1] = 0;
                this.stats[2] = -1;
                this.stats[4] = behaviorTable[this.typeIndex][9];
                this.stats[5] = 0;
                this.kind2 = values[0];
                this.flags = values[5];
                this.posX = values[2];
                this.posY = values[3];
                // stats[4] always ends as column 9 of behaviorTable. Only when values[6] is 1 does
                // stats[5] take column 10; otherwise it stays 0.
                int teleIdA = behaviorTable[this.typeIndex][9];
                int teleIdB = behaviorTable[this.typeIndex][10];
                this.stats[4] = teleIdA;
                if (values[6] == 1) {
                    this.stats[4] = teleIdA;
                    this.stats[5] = teleIdB;
                }
                placeAsGate(false);
                return;
            // Kind 42 from level data sets neither typeIndex nor flags, so both stay 0.
            case 42:
                this.stats = new int[5];
                this.kind2 = values[0];
                this.posX = values[2];
                this.posY = values[3];
                placeAsLandmark(false);
                return;
            default:
                return;
        }
    }

    // Creates the shared part animators, or rebinds the existing ones to their sources.
    private static void initParts(boolean first) {
        if (first) {
            partPool = new Animator[15];
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                int idx = (row * 3) + col;
                int srcId = idx + 166;
                if (first) {
                    partPool[idx] = new Animator(Game.partSources[srcId], 0, 0);
                } else if (partPool[idx] != null) {
                    // The stamp is read before setSource and passed back to setFrame after it, so
                    // the value from before the source swap is reapplied.
                    int sid = partPool[idx].cacheStamp;
                    partPool[idx].setSource(Game.partSources[srcId]);
                    partPool[idx].setFrame(sid, -1);
                }
            }
        }
    }

    /**
     * Both cooldown fields get the same value, so cooldown2 restarts at maxCooldown.
     */
    private void setCoords(int srcId, int seconds) {
        this.labelIndex = srcId;
        this.maxCooldown = seconds;
        this.cooldown2 = seconds;
    }

    /**
     * Writes the same index in all four part arrays, which must stay parallel and of equal length.
     */
    private void initPart(int partNo, int srcId, boolean visible) {
        this.parts[partNo] = new Animator(Game.partSources[srcId], 0, 0);
        this.partFrameIds[partNo] = srcId;
        this.flags2[partNo] = visible;
        this.partTimers[partNo] = 0;
    }

    /**
     * refreshLayout runs only when immediate is true. The constructor calls this with false.
     */
    private void resetState(boolean immediate) {
        this.facing = -1;
        this.animIndex2 = -1;
        setPendingTarget(0);
        if (immediate) {
            refreshLayout();
        }
    }

    /**
     * Reuses the animator already in parts[partNo], so initPart must have filled that slot first.
     * Like initPart, it resets the slot's timer to 0.
     */
    private void replacePart(int partNo, int srcId, boolean visible) {
        this.parts[partNo].setSource(Game.partSources[srcId]);
        this.partFrameIds[partNo] = srcId;
        this.flags2[partNo] = visible;
        this.partTimers[partNo] = 0;
    }

    /**
     * Returns column 12 of configTable for this type, optionally raised by stats[7] percent. It
     * multiplies before dividing, so small percentages still count, and the division truncates.
     * For example, base 40 with stats[7] 25 gives 40 + 1000/100 = 50, and base 30 with 5 gives 30
     * + 150/100 = 31. With scale set, stats needs at least 8 entries. That holds for kinds 39, 40,
     * 100 and 104, but kinds 38, 41, 42, 101 and 103 throw ArrayIndexOutOfBoundsException on
     * stats[7].
     */
    private int getScaledRange(boolean scale) {
        int base = configTable[this.typeIndex][12];
        if (scale) {
            return base + ((this.stats[7] * base) / 100);
        }
        return base;
    }

}
