/*
 * Keeps each building, pickup and arena item as a Unit in per-world slot arrays, and runs its
 * creation, per-frame events, drawing and saving. Units come from create, spawn, readShort or
 * spawn(short[]). Each constructor fills a kind-specific stats array, and most then link the unit
 * into a draw list sorted by posY. Frame drivers such as updateSprites, setMusic and renderLayer
 * send events to handleEvent2, which branches on kind2 and then on actionState; setPendingTarget
 * and updatePending change that state. enterWorld must run before any slot lookup, and findFirst
 * and findNext share one static cursor. saveAll writes the records that the byte constructor reads
 * back.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import java.lang.reflect.Array;

/**
 * Units are built only through the private constructors, which are reached from the static
 * factories create, spawn, readShort, allocSlot and spawn(short[]). Static fields hold what all
 * units share: the data tables, both ends of the draw list, the current world's slot array, and
 * the popup and arena state.
 */
final class Unit {
    static int hp;
    static int levelId;
    /**
     * Slot array of the current world; it is the same array object as actorGroups[currentWorld],
     * and enterWorld sets it. A unit's slot field is its index here, and destroy empties that
     * index.
     */
    public static Unit[] instances;
    /**
     * Shared animator bound to Game.sprites[14]. The first enterWorld call creates it, and later
     * calls keep it.
     */
    static Animator animator;
    static int frameCount;
    static int moveSpeed;
    /**
     * Number of slots in the current world, copied from classSizes. allocSlot2 searches only below
     * this value. handleInput, updateSprites and setMusic loop up to it instead of
     * instances.length, so the two are expected to match.
     */
    public static int capacity;
    static int hitCount;
    static int mode;
    static boolean isActive;
    static int actionCode;
    static int actionTime;
    /**
     * Per-type rows for kind 38, indexed by typeIndex. Column 1 offsets the sprite index, columns
     * 3 to 6 feed clampInt and getAltValue, columns 7 and 8 give the footprint, column 9 is a
     * pickup value, and column 10 is the neighbour bonus percentage.
     */
    public static int[][] attrTable;
    static int actionType;
    static int attackPower;
    static int defense;
    /**
     * Per-type rows for kind 40. Column 2 is both the footprint width and the key that
     * mapKeyToIndex turns into a costTable row. Column 8 is the value the timed state 3 starts
     * from, and columns 10 and 11 are pickup values passed to spawnUnit.
     */
    public static int[][] configTable;
    private static int defaultSpeed;
    /**
     * Per-type rows for kind 39, the widest table. It gives the footprint in columns 21 and 22,
     * the three timer reloads in columns 36 to 38, and the limit compared with stats[1] in column
     * 7. It also holds the columns behind costs, drop chances and menu sounds.
     */
    public static int[][] animTable;
    /**
     * Per-type rows for kind 41. Column 9 is the count that stats[4] must reach, column 10 the
     * stage count and second limit, and column 11 the length of the timed state. Columns 13, 15
     * and 16 are pickup values passed to spawnUnit.
     */
    public static int[][] behaviorTable;
    /**
     * Rows for kind 101, indexed by typeIndex. Column 1 picks the sprite, and columns 2 and 3 are
     * read by clampInt and getAltValue.
     */
    public static int[][] kind101Table;
    /**
     * Arena settings, loaded from a resource on the first createSettings call and kept for later
     * calls; only row 0 is read.
     */
    public static int[][] rangeTable;
    /**
     * Receives the anchor values that init38 copies into stats[0] and stats[1].
     */
    static int[] scratch = new int[20];
    /**
     * Number of rectangles stored in clipRects during the current renderLayer pass. renderLayer
     * resets it to 0, and addEntry raises it.
     */
    static int drawCount = 0;
    static int dirtyRectCount = 0;
    /**
     * Shared four-value rectangle. clearChildren grows it into a union of unit areas, while the
     * arena code overwrites it with layout bounds and touch boxes. Its content is therefore valid
     * only right after the code that wrote it.
     */
    static int[] bounds = new int[4];
    /**
     * Left, top, right and bottom of each unit drawn in full during the current pass, filled by
     * addEntry. Units drawn later in mode 1 are redrawn clipped to each of these rectangles that
     * they overlap.
     */
    static int[][] clipRects;
    static int[] rectBuffer;
    /**
     * Slot count per world index. enterWorld copies the entry for the chosen world into capacity
     * before it creates that world's array.
     */
    private static int[] classSizes;
    /**
     * One slot array per world. Each is created on the first entry and kept across world changes,
     * so the units of a world survive while another world is shown. clearAll2 drops them all.
     */
    public static Unit[][] actorGroups;
    public static int currentWorld;
    /**
     * Head of the draw list, the linked unit with the largest posY. Walking nextInQueue from here
     * goes toward smaller posY. renderLayer and clearAll walk the other way, from queueTail
     * through nextActor.
     */
    static Unit playerActor;
    /**
     * Last unit of the draw list, the one with the smallest posY; null when the list is empty.
     */
    static Unit queueTail;
    /**
     * Frame rectangle of the mode-1 unit being drawn in renderLayer, tested against each stored
     * clip rectangle.
     */
    public static int[] bounds3;
    /**
     * Text drawn beside a unit that carries flag 0x10000, by drawLabel and drawFlaggedLabel.
     */
    static String label;
    /**
     * Last attrTable column 10 value used to build bonusLabel. The start value -1 forces the first
     * build, and after that the label is rebuilt only when the value changes.
     */
    static int bonusPercent;
    /**
     * Tier thresholds per pickup type, read by spawnUnit. The row for type 1 gives tier 0 from 0,
     * tier 1 from 100, tier 2 from 300 and tier 3 from 800; rows 0 and 2 have a single tier.
     */
    private static int[][] jumpTable;
    /**
     * Added to the second velocity component on every applyMotion call, after the position has
     * moved.
     */
    static int gravity;
    static int maxHeight;
    static int jumpHeight;
    /**
     * Rows indexed by a kind-40 unit's stats[4]. Column 1 is the count stats[5] must reach before
     * the unit is complete. animRanges names the same array.
     */
    private static int[][] costTable;
    /**
     * Reload period of the arena spawn timer, and the value each unit's startX begins with.
     * Game.frameTime is subtracted every tick, and a new item appears each time the timer runs
     * out.
     */
    private static int screenWidthLimit;
    /**
     * Cycle length of the arena frame counter. Every third spawn, at frame 0, is the type the
     * player needs next.
     */
    private static int borderMargin;
    private static int edgePadding;
    /**
     * Width of the band in which arena items start. It is computed once when the class loads, so
     * it follows Game.screenWidth as it was at that moment.
     */
    private static int maxLeft;
    /**
     * Start height of arena items, also fixed at class load from Game.screenHeight.
     */
    private static int maxRight;
    private static int hitRadius;
    /**
     * leftBound and rightBound are the range of a new arena item's second step value, -25 to -20,
     * before it is shifted into fixed point.
     */
    private static int leftBound;
    private static int rightBound;
    static int[][] hitBoxes;
    static Unit activeUnit;
    /**
     * Fifteen animators shared by all arena items, three per item type, at index type * 3 + piece.
     * Every item of one type uses the same three animator objects.
     */
    static Animator[] partPool;
    static int[] partIndices;
    /**
     * Position in previewArray of the type the player must cut next. It returns to 0 after a miss
     * or when a sequence is completed.
     */
    static int focusIndex;
    static int score;
    static int attempts;
    static int counter;
    static int frameCounter;
    public static boolean soundOn;
    /**
     * Reward tier chosen when the arena ends, from 0 (best) to 3 (none). It selects which of
     * stats[10] to stats[13] is paid.
     */
    static int lastTarget;
    /**
     * Divisor that turns an arena swipe vector into the step values of the two halves. An 8-pixel
     * swipe becomes 1 pixel in 8-bit fixed point, which is 256.
     */
    private static int maxHp;
    /**
     * boundLeft to boundBottom give the hit box around an arena item's centre, 50 pixels in each
     * direction.
     */
    private static int boundLeft;
    private static int boundTop;
    private static int boundRight;
    private static int boundBottom;
    private static int damping;
    /**
     * Two-value buffer. spawn writes the chosen cell here, and initWithSprite writes the frame
     * info it reads back.
     */
    static int[] resultBuffer;
    static int[] tempRect;
    /**
     * Unit whose popup menu is open. handleButton and refreshDisplay read it, and resetGame clears
     * it.
     */
    static Unit clickedUnit;
    static Unit focusSprite;
    static Unit active;
    static int activeX;
    static int activeY;
    /**
     * True while a unit's popup is up; handleButton ignores presses otherwise. resetGame clears
     * it.
     */
    static boolean paused;
    static int drawX;
    static int comboCount;
    /**
     * First menu item index for each menu type 0 to 6. drawKindItems and getSlotIndex count items
     * up from this value. Types 1 and 3 start at 1, type 5 has -1, and the others start at 2.
     */
    private static int[] kindBase;
    /**
     * Menu animation id per menu type; openMenu loads the entry for the type.
     */
    private static int[] actionSounds;
    /**
     * Menu option id per menu type. openMenu copies the entry into menuOption, and handleButton
     * treats 62 (type 0) specially for button 1.
     */
    static final int[] actionDurations;
    /**
     * Attribute rows per action index 0 to 12, null where an action has no row; column 9 is the
     * text id. attackTable2 and tipTable name this same array.
     */
    private static int[][] actionTable2;
    /**
     * Action index lists per menu type and actionCode. Item i of a list sits at menu position
     * kindBase[type] + i, and an entry of -1 hides that position.
     */
    static final int[][][] actionTable;
    /**
     * anchorX and anchorY are the screen position of a kind-100 pickup while it flies toward the
     * HUD in action state 1.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Sprite of the floating effect drawn by updateEffects.
     */
    private Sprite sprite;
    public int tileY;
    public int actionId;
    public int tileX;
    private int offsetX;
    private int offsetY;
    private int effectId;
    /**
     * effectX and effectY are the world point where the floating effect is drawn.
     */
    private int effectX;
    private int effectY;
    /**
     * Text that drawLabel flashes until Game.currentTime passes stats[19].
     */
    private String hintText;
    /**
     * maxCooldown and cooldown2 are the total and remaining time of the bar drawn by
     * drawCooldownBar; tickCooldown counts cooldown2 down to 0.
     */
    private int maxCooldown;
    private int cooldown2;
    /**
     * Offset from posX and posY to the unit's anchor: [0] is x and [1] is y. updateOffset uses it
     * for kinds that keep no offset in stats, so it must be set for them before updateOffset runs.
     */
    private int[] anchorOffset;
    /**
     * Footprint width in tiles. hitTest, isOnPlayer, the placement checks and the bounds
     * rectangles all use it.
     */
    public int cellsWide;
    private int cellsTall;
    /**
     * Animated pieces of the unit. allocParts sizes this array and the three parallel arrays
     * below, so every initPart or replacePart index must be below that size.
     */
    Animator[] parts;
    /**
     * Sequence id last given to each part, or -1 for an unused slot; restoreParts rebinds parts
     * from it.
     */
    private int[] partFrameIds;
    private boolean[] flags2;
    private int[] partTimers;
    /**
     * Index of the map the unit belongs to. tickAll, canAdvance and similar checks act only when
     * it equals Game.currentMap. A new building whose value is not 0 starts in state 15.
     */
    public int collisionFlag;
    boolean finished;
    /**
     * Draw mode read by renderLayer: 2 draws the unit in full and records its rectangle, 1 redraws
     * it clipped to earlier rectangles, and any other value skips it.
     */
    private int state2;
    /**
     * Screen rectangle recorded by renderLayer for a unit drawn in full.
     */
    private int[] bounds2;
    private int animIndex;
    /**
     * posY at the time the unit entered the draw list. flushQueue re-sorts the units whose posY no
     * longer matches it.
     */
    private int lastDepth;
    /**
     * nextActor points toward the head of the list (larger posY) and nextInQueue toward the tail.
     * Both are null when the unit is not linked.
     */
    private Unit nextActor;
    private Unit nextInQueue;
    private Animator primarySprite;
    private Animator bottomPart;
    private int animTick;
    /**
     * Time left until the arena controller spawns its next item.
     */
    private int startX;
    private int startY;
    /**
     * Spawn counter modulo borderMargin; a value of 0 marks a spawn of the expected type.
     */
    private int frame;
    private int facing;
    /**
     * Current action state; handleEvent2 branches on it after kind2. It changes in updatePending,
     * after setPendingTarget has recorded the next state.
     */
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
     * Per-kind working values. The constructor sets the length: 2 for kind 38, 42 for kind 39, 8
     * for kind 40 and 6 for kind 41. Each kind gives the indexes its own meaning.
     */
    int[] stats;
    /**
     * Object kind. It selects the behaviour in handleEvent2 and the record layout in serialize.
     */
    public int kind2;
    private int slot;
    /**
     * Bit flags. 0x20 is set while the unit is in the draw list, and 0x2000 makes tickAll call
     * updateFlagged. 0x800 is a one-time animation switch for pickups, and 0x10000 a one-time
     * label request.
     */
    public int flags;
    /**
     * World position in pixels; posY also sets the unit's place in the draw list.
     */
    public int posX;
    public int posY;
    int spriteIndex;
    int spriteFrame;
    /**
     * Building sub-state, kept apart from actionState. handleEvent2 uses it to choose what a tap
     * or an expiry does.
     */
    int state;
    private int kind;
    /**
     * Remaining wait of a unit of kind 39, 40 or 41 in action state 1; decayDrain lowers it by 50
     * per call.
     */
    int cooldown;
    /**
     * Divisor of the bar fill in cancelAction. setLink sets it together with cooldown and kind.
     */
    private int extraIndex;

    static {
        // Array.newInstance with dimensions 410 and 4 builds the same int[410][4] that a plain new
        // expression would.
        int[] dims = {410, 4};
        clipRects = (int[][]) Array.newInstance(int.class, dims);
        rectBuffer = new int[4];
        // World 0 holds 410 slots, which matches the 410 rows of clipRects. Worlds 1 to 3 hold 20,
        // 30 and 30.
        classSizes = new int[]{410, 20, 30, 30};
        actorGroups = new Unit[4][];
        currentWorld = -1;
        playerActor = null;
        queueTail = null;
        bounds3 = new int[4];
        label = null;
        bonusPercent = -1;
        // spawnUnit keeps the last index whose threshold its value reaches. With row 1, a value of
        // 350 reaches 0, 100 and 300 but not 800, which gives tier 2.
        jumpTable = new int[][]{{0}, {0, 100, 300, 800}, {0}};
        gravity = -60;
        maxHeight = 1000;
        jumpHeight = 30;
        // Each row is one tier of a kind-40 unit, chosen through mapKeyToIndex. Key 2 gives row 0
        // with limit 2, key 4 row 1 with limit 3, and key 6 row 2 with limit 3.
        costTable = new int[][]{{105, 2}, {106, 3}, {107, 3}};
        screenWidthLimit = 1200;
        borderMargin = 3;
        edgePadding = 20;
        // maxLeft is the screen width less twice edgePadding. Adding edgePadding to a value below
        // maxLeft gives a start column between 20 pixels from the left and 21 from the right.
        maxLeft = Game.screenWidth - (edgePadding * 2);
        // maxRight places new arena items 40 pixels below the bottom of the screen.
        maxRight = Game.screenHeight + 40;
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
        // damping is read from Game once, at class load.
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
        // Types 1 and 3 start their items at position 1, type 5 uses -1, and the others start at
        // 2.
        kindBase = new int[]{2, 1, 2, 1, 2, -1, 2};
        actionSounds = new int[]{47, 48, 49, 50, 51, 52, 53};
        actionDurations = new int[]{62, 64, 63, 65, 66, 68, 67};
        // Thirteen rows indexed by action index. Rows 0, 2, 3, 5 and 8 are null, so drawKindItems
        // skips configureSprite for those actions.
        actionTable2 = new int[][]{null, {25, 33, 34, 0, 0, 0, 10, 0, 0, 82, 1}, null, null,
                {25, 33, 34, 0, 0, 0, 10, 2, 0, 88, 1}, null, {25, 33, 34, 0, 0, 0, 10, 14, 0, 83, 1},
                {25, 33, 34, 0, 0, 0, 10, 0, 0, 84, 2}, null, {25, 33, 34, 0, 0, 0, 10, 6, 0, 90, 1},
                {25, 33, 34, 0, 0, 0, 10, 17, 0, 91, 1}, {25, 33, 34, 0, 0, 0, 10, 0, 0, 82, 1},
                {25, 33, 34, 0, 0, 0, 10, 40, 0, 92, 1}};
        // Indexed [menu type][actionCode][item]. Type 0 has eight lists, type 2 has five one-item
        // lists with a -1 in the last, and type 5 has a single empty list, so it shows no items.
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
     * Blank unit used by allocSlot; the caller sets kind2, slot and stats itself. Field
     * initialisers written at the declarations run before this body.
     */
    private Unit() {
        this.cellsWide = 1;
        this.cellsTall = 1;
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
        this.cellsTall = 1;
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
        // resetState runs before the kind is known. It requests action state 0, which
        // updatePending applies later, so each unit built here starts by asking for state 0.
        resetState(false);
        // Each case creates the stats array before its init method, because init reads and writes
        // entries of it. An unknown kind leaves stats null and the unit unlinked.
        switch (kind2) {
            case 38:
                this.typeIndex = typeIndex;
                // Kind 38 needs only the two anchor values that init38 fills.
                this.stats = new int[2];
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                init38(false);
                return;
            case 39:
                this.typeIndex = typeIndex;
                this.stats = new int[42];
                this.stats[0] = 1;
                this.stats[1] = 0;
                // stats[2] starts at the animTable column 7 limit for the type.
                this.stats[2] = animTable[this.typeIndex][7];
                this.stats[8] = -1;
                this.stats[9] = 0;
                this.stats[10] = -1;
                this.stats[11] = -1;
                this.stats[5] = -1;
                this.stats[3] = 1;
                // stats[4] copies stats[3], so the change effect in handleEvent2 does not fire on
                // the first tick.
                this.stats[4] = this.stats[3];
                this.stats[12] = 0;
                this.stats[13] = 0;
                this.stats[14] = animTable[this.typeIndex][36];
                this.stats[15] = animTable[this.typeIndex][37];
                this.stats[16] = animTable[this.typeIndex][38];
                // Random countdown. handleEvent2 lowers it each time a reward pickup is made and
                // sets state 11 when it reaches 0.
                this.stats[17] = Game.randomInt(5, 10);
                this.stats[18] = 0;
                this.stats[19] = 0;
                this.flags = flags;
                this.kind2 = kind2;
                this.slot = slot;
                this.posX = posX;
                this.posY = posY;
                init39(false);
                return;
            case 40:
                this.typeIndex = typeIndex;
                this.stats = new int[8];
                this.stats[2] = -1;
                // configTable column 2 must be 2, 4 or 6, so that stats[4] indexes a costTable
                // row; mapKeyToIndex gives -1 for any other key.
                this.stats[4] = mapKeyToIndex(configTable[this.typeIndex][2]);
                this.stats[5] = 0;
                this.stats[6] = Game.randomInt(5, 10);
                this.stats[7] = 0;
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                init40(false);
                return;
            case 41: {
                this.typeIndex = typeIndex;
                this.stats = new int[6];
                this.stats[2] = -1;
                // stats[4] starts at behaviorTable column 9, the limit init41 compares it with, so
                // a new unit of this kind skips the build-up state 8.
                int teleIdA = behaviorTable[this.typeIndex][9];
                this.stats[4] = teleIdA;
                this.stats[5] = 0;
                this.kind2 = kind2;
                this.slot = slot;
                this.flags = flags;
                this.posX = posX;
                this.posY = posY;
                init41(false);
                return;
            }
            // Kind 100 is the pickup that spawnUnit creates; spawnUnit overwrites typeIndex and
            // stats[0] right after this constructor.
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
                // Kind 100 alone sets cellsWide and cellsTall to 0. stats[2] and stats[3] keep the
                // position as given, before conversion.
                this.cellsWide = 0;
                this.cellsTall = 0;
                this.spriteIndex = -1;
                this.spriteFrame = 0;
                this.collisionFlag = Game.currentCollisionFlag;
                // convertCoords writes Game.convertedX and Game.convertedY, which the next line
                // reads, so the two calls must stay in this order.
                Game.convertCoords(this.posX, this.posY);
                setScreenPosition(Game.convertedX, Game.convertedY);
                // One part slot is enough here; spawnUnit creates or rebinds parts[0] next.
                allocParts(1);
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
                // Kinds 103 and 104 have no type row. typeIndex is -1, flags start at 0, and the
                // position is kept as given.
                this.stats = new int[7];
                this.kind2 = kind2;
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
                // this constructor leaves null. allocParts has to run before them.
                allocParts(2);
                initPart(0, 110, true);
                initPart(1, 16, true);
                this.parts[1].setAnimation(0, -1);
                setPendingTarget(0);
                return;
            case 104:
                // Kind 104 keeps eight stats. handleEvent2 uses stats[2] as its fade timer,
                // stats[3] and stats[4] as icon switches, and stats[6] as the alpha percentage
                // drawn by drawIcon.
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
                allocParts(1);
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
        this.cellsTall = 1;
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
        // The first short of a record is the kind; it is read here for the switch and again into
        // kind2. The shorts at offsets 2 to 12 hold typeIndex, actionState, state, flags, posX and
        // posY, in the order serialize writes them.
        short sid = Game.readShort(buf, offset);
        this.slot = slot;
        switch (sid) {
            case 38:
                this.stats = new int[2];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                // Kind 38 adds two shorts, which makes an 18-byte record.
                this.stats[0] = Game.readShort(buf, offset + 14);
                this.stats[1] = Game.readShort(buf, offset + 16);
                init38(true);
                return;
            case 39:
                this.stats = new int[42];
                this.kind2 = Game.readShort(buf, offset);
                this.typeIndex = Game.readShort(buf, offset + 2);
                this.actionState = Game.readShort(buf, offset + 4);
                this.state = Game.readShort(buf, offset + 6);
                this.flags = Game.readShort(buf, offset + 8);
                this.posX = Game.readShort(buf, offset + 10);
                this.posY = Game.readShort(buf, offset + 12);
                // Single bytes are sign-extended, so values saved in the range -128 to 127 come
                // back intact, including the -1 markers in stats[5], stats[10] and stats[11].
                this.kind = buf[offset + 14];
                this.cooldown = Game.readInt(buf, offset + 15);
                this.extraIndex = Game.readInt(buf, offset + 19);
                this.stats[0] = buf[offset + 23];
                this.stats[1] = buf[offset + 24];
                this.stats[2] = buf[offset + 25];
                this.stats[3] = buf[offset + 26];
                // stats[4] is not stored and stays 0 here. If the restored stats[3] is not 0, the
                // first tick therefore sees a change and starts the change effect.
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
                // Offset 60 is the last byte of the 61-byte record.
                this.stats[17] = buf[offset + 60];
                init39(true);
                return;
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
                // Kind 40 keeps stats[0] and stats[1] as shorts and stats[3] as an int, which
                // makes a 35-byte record.
                this.stats[0] = Game.readShort(buf, offset + 23);
                this.stats[1] = Game.readShort(buf, offset + 25);
                this.stats[2] = buf[offset + 27];
                this.stats[3] = Game.readInt(buf, offset + 28);
                this.stats[4] = buf[offset + 32];
                this.stats[5] = buf[offset + 33];
                this.stats[6] = buf[offset + 34];
                init40(true);
                return;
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
                // Kind 41 uses the kind-40 layout without stats[6], 34 bytes.
                this.stats[0] = Game.readShort(buf, offset + 23);
                this.stats[1] = Game.readShort(buf, offset + 25);
                this.stats[2] = buf[offset + 27];
                this.stats[3] = Game.readInt(buf, offset + 28);
                this.stats[4] = buf[offset + 32];
                this.stats[5] = buf[offset + 33];
                init41(true);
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
                // Kind 42 stores only stats[0], as an int; init42 recomputes the rest from the
                // position.
                this.stats[0] = Game.readInt(buf, offset + 14);
                init42(true);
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
            // Unknown kinds leave stats null and the unit unlinked.
            default:
                return;
        }
    }

    // Creates a unit from a level data record.
    private Unit(short[] values, int slot) {
        this.cellsWide = 1;
        this.cellsTall = 1;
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
        // values[0] is the kind, [2] and [3] the position, and [4] the type. [5] is the flags or a
        // start value, depending on the kind.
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
                init38(false);
                return;
            case 39:
                this.flags = 0;
                this.kind2 = values[0];
                this.posX = values[2];
                this.posY = values[3];
                this.typeIndex = values[4];
                this.stats = new int[42];
                // For kind 39, values[5] becomes stats[0] instead of flags, and flags start at 0.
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
                init39(false);
                return;
            case 40:
                this.typeIndex = values[4];
                this.stats = new int[8];
                this.stats[0] = 0;
                this.stats[1] = 0;
                this.stats[4] = mapKeyToIndex(configTable[this.typeIndex][2]);
                // stats[5] starts at the tier limit, so init40 treats the unit as complete and
                // skips state 7.
                this.stats[5] = costTable[this.stats[4]][1];
                this.stats[2] = -1;
                this.kind2 = values[0];
                this.flags = values[5];
                this.posX = values[2];
                this.posY = values[3];
                init40(false);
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
                int teleIdA = behaviorTable[this.typeIndex][9];
                int teleIdB = behaviorTable[this.typeIndex][10];
                this.stats[4] = teleIdA;
                // values[6] of 1 also fills stats[5] with column 10, so init41 puts the unit
                // straight into state 4.
                if (values[6] == 1) {
                    this.stats[4] = teleIdA;
                    this.stats[5] = teleIdB;
                }
                init41(false);
                return;
            // Kind 42 reads only its position; typeIndex keeps its default of 0.
            case 42:
                this.stats = new int[5];
                this.kind2 = values[0];
                this.posX = values[2];
                this.posY = values[3];
                init42(false);
                return;
            default:
                return;
        }
    }

    // Creates the shared part animators, or rebinds the existing ones to their sources.
    private static void initParts(boolean first) {
        // partPool is created only on the first call. Later calls rebind the existing animators to
        // their sources and keep each one's current animation.
        if (first) {
            partPool = new Animator[15];
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                int idx = (row * 3) + col;
                // Sources 166 to 180 map to pool entries 0 to 14, row by row, so item type t uses
                // sources 166 + 3t to 168 + 3t.
                int srcId = idx + 166;
                if (first) {
                    partPool[idx] = new Animator(Game.partSources[srcId], 0, 0);
                } else if (partPool[idx] != null) {
                    int sid = partPool[idx].currentAnim;
                    partPool[idx].setSprite(Game.partSources[srcId]);
                    partPool[idx].setAnimation(sid, -1);
                }
            }
        }
    }

    /**
     * Sets the label of the cooldown bar (drawCooldownBar shows text srcId + 227) and starts the
     * bar with seconds remaining out of seconds.
     */
    private void setCoords(int srcId, int seconds) {
        this.labelIndex = srcId;
        this.maxCooldown = seconds;
        this.cooldown2 = seconds;
    }

    /**
     * Creates a new animator for slot partNo. allocParts must already have sized the arrays, or
     * this indexes null arrays.
     */
    private void initPart(int partNo, int srcId, boolean visible) {
        this.parts[partNo] = new Animator(Game.partSources[srcId], 0, 0);
        this.partFrameIds[partNo] = srcId;
        this.flags2[partNo] = visible;
        this.partTimers[partNo] = 0;
    }

    /**
     * Clears facing and animIndex2 and requests action state 0. With immediate set, refreshLayout
     * also runs at once.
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
     * Keeps the slot's animator and swaps only its sprite, so parts[partNo] must already exist.
     */
    private void replacePart(int partNo, int srcId, boolean visible) {
        this.parts[partNo].setSprite(Game.partSources[srcId]);
        this.partFrameIds[partNo] = srcId;
        this.flags2[partNo] = visible;
        this.partTimers[partNo] = 0;
    }

    /**
     * With scale set, adds stats[7] percent of configTable column 12 to it. A base of 200 with
     * stats[7] at 15 gives 200 + 3000 / 100 = 230.
     */
    private int getScaledRange(boolean scale) {
        int base = configTable[this.typeIndex][12];
        if (scale) {
            return base + ((this.stats[7] * base) / 100);
        }
        return base;
    }





    /**
     * Menu type of the open popup. handleButton uses it to index kindBase, actionTable and
     * actionDurations.
     */
    static int optionMax;


    static int optionNumber;


    /**
     * Sequence of item types the player must cut in order. Its length is the controller's
     * stats[1], and items 0 to 4 are valid.
     */
    static int[] previewArray;


    /**
     * Maps a pressed popup button to an action index and carries out the action for the current
     * menu type. resetGame then closes the popup.
     */
    public static void handleButton(int menuMode) {

        if (!paused || menuMode < 0) {
            return;
        }

        Game.trackEvent(3, actionTime, menuMode, -1);

        new StringBuffer(" < placeable_popup_Update > _iPressedButtonIdx = ").append(menuMode);
        Game.debugLog();

        Game.closeMenu();

        int reloadId = -1;
        // Buttons from kindBase up to kindBase plus the list length map straight into the list.
        // With menu type 0 (kindBase 2), actionCode 3 and button 4, the action is
        // actionTable[0][3][2], which is 4.
        int len = actionTable[optionMax][actionCode].length;
        if (menuMode >= kindBase[optionMax] && menuMode < kindBase[optionMax] + len) {
            reloadId = actionTable[optionMax][actionCode][menuMode - kindBase[optionMax]];
        } else {
            // Buttons outside the list: in menu type 0, button 1 becomes one of four actions
            // chosen from the unit's counts, and any other case becomes 13.
            switch (actionDurations[optionMax]) {
                case 62:
                    switch (menuMode) {
                        case 1:
                            // stats[0] of 1 or less gives 6. Otherwise stats[0] + stats[1]
                            // reaching stats[2] + 2 gives 10, then a positive stats[8] gives 7,
                            // and anything else gives 1.
                            if (clickedUnit.stats[0] <= 1) {
                                reloadId = 6;
                            } else if (clickedUnit.stats[0] + clickedUnit.stats[1] >= clickedUnit.stats[2] + 2) {
                                reloadId = 10;
                            } else if (clickedUnit.stats[8] > 0) {
                                reloadId = 7;
                            } else {
                                reloadId = 1;
                            }
                            break;
                        default:
                            reloadId = 13;
                            break;
                    }
                    break;
                default:
                    reloadId = 13;
                    break;
            }
        }
        // Action 13 only resets; every other action runs its menu-type branch below. resetGame
        // also runs at the end in every case.
        if (reloadId >= 0) {
            Game.trackEvent(12, reloadId, -1, -1);
            if (reloadId == 13) {
                resetGame();
            } else {
                switch (optionMax) {
                    case 0:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 1:
                                focusSprite = clickedUnit;
                                Game.openUnitAction(Unit.focusSprite);
                                break;
                            case 2:
                            case 3:
                                selectUnit(clickedUnit);
                                break;
                            case 5:
                                focusSprite = clickedUnit;
                                Game.showDialog(2, Game.getText(101), 4, true);
                                break;
                            case 6:
                                focusSprite = clickedUnit;
                                Game.openUnitDialog(Unit.focusSprite);
                                break;
                            case 7:
                                // Needs at least one credit; with none, the store opens instead.
                                if (Game.credits >= 1) {
                                    Game.pendingUnit = clickedUnit;
                                    Game.showDialog(2, Game.formatText(Game.getText(99), Unit.animTable[Game.pendingUnit.typeIndex][41], 1), 1, true);
                                } else {
                                    Game.openStore(1);
                                }
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            case 10:
                                // Action 10 needs a complete kind-40 unit of type 0 in action
                                // group 0, that is, one whose stats[5] has reached its tier limit.
                                Unit child = findFirst(40, 0, 0, -1);
                                if (child != null && (child.stats[5] >= costTable[child.stats[4]][1])) {
                                    focusSprite = clickedUnit;
                                    Game.showDialog(2, Game.getText(97), 20, true);
                                } else {
                                    Game.showMessage(0, Game.getText(272));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 5:
                                focusSprite = clickedUnit;
                                Game.showDialog(2, Game.getText(101), 3, true);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 4:
                                Game.openScreen(32, true, true);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            case 9:
                                Game.openScreen(26, true, true);
                                break;
                            case 11:
                                Game.openOptions();
                                break;
                            case 12:
                                // Screen 33 opens only while Game.isBusy is false; otherwise
                                // message 166 shows.
                                if (Game.isBusy()) {
                                    Game.showMessage(0, Game.getText(166));
                                } else {
                                    Game.openScreen(33, true, true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 5:
                                focusSprite = clickedUnit;
                                Game.showDialog(2, Game.getText(100), 2, true);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }

        resetGame();
    }


    /** Switches to the unit array of the given world, creating it when missing. */
    public static void enterWorld(int worldId) {

        // Set world parameters.
        currentWorld = worldId;
        // capacity is set before the array is created, so a new world gets its own slot count.
        capacity = classSizes[currentWorld];

        // Init actor groups data.
        if (actorGroups[currentWorld] == null) {
            actorGroups[currentWorld] = new Unit[capacity];
        }
        instances = actorGroups[currentWorld];

        // setupWorld runs only for world 0.
        if (isUnlocked()) {
            setupWorld(Game.currentMap);
        }

        if (animator == null) {
            animator = new Animator();
            animator.setSprite(Game.sprites[14]);
        }
    }


    /** Maps key codes 2, 4 and 6 to 0, 1 and 2; any other code gives -1. */
    private static int mapKeyToIndex(int key) {

        int index = 0;

        if (key == 2) {
            index = 0;
        } else if (key == 4) {
            index = 1;
        } else if (key != 6) {
            index = -1;
        } else {
            index = 2;
        }

        return index;
    }


    /** Write the sprite's rectangle 1 as left, top, right, bottom into the caller-supplied array. */
    private static void readBounds(Sprite sprite, int[] rect) {

        // Get sprite data.
        int y = sprite.getRectHeight(1);
        int w = sprite.getRectWidth(1);
        int x = sprite.getRectX(1);
        int t = sprite.getRectY(1);

        // Normalize bounds.
        rect[0] = x - 0;
        rect[1] = t - 0;
        rect[2] = x + w - 0;
        rect[3] = t + y - 0;
    }


    /** Marks the unit as focused in the game and opens screen 16. */
    public static void selectUnit(Unit unit) {

        // Set selected unit.
        Game.focusedUnit = unit;

        Game.openScreen(16, true, true);
    }


    /**
     * Creates a unit of type objId at the parent's position and stores the
     * parent's kind and type in its stats 7 and 8.
     */
    static void spawnUnit(Unit parent, int objId, int worldId) {

        // Update origin position.
        parent.updateOffset();

        // The pickup starts at the parent's anchor, found by updateOffset just above. create
        // returns the slot index, and flags start at 0.
        int index = create(100, objId, 0, parent.posX + parent.offsetX, parent.posY + parent.offsetY);
        Unit unit = instances[index];

        // Set type information; stats[6] becomes the last tier whose threshold stats[0] reaches.
        unit.typeIndex = objId;
        // The value passed in is the pickup's amount; collecting it adds stats[0] to a resource.
        unit.stats[0] = worldId;
        unit.stats[6] = 0;
        // The loop stops at the first threshold above the value, so stats[6] ends as the highest
        // tier reached. objId must be 0, 1 or 2, the rows of jumpTable.
        for (int i = 0; i < jumpTable[unit.typeIndex].length; i++) {
            if (unit.stats[0] < jumpTable[unit.typeIndex][i]) {
                break;
            }
            unit.stats[6] = i;
        }

        // Set sprite for its parts.
        if (unit.parts[0] == null) {
            unit.initPart(0, unit.typeIndex + 27, true);
        } else {
            unit.parts[0].setSprite(Game.sprites[unit.typeIndex + 27]);
        }

        // Set the initial animation.
        unit.parts[0].setAnimation(unit.stats[6] * 4, 1);

        unit.parts[0].setMode(0);

        // 0x800 asks handleEvent2 to switch to the tier's second animation once this one finishes.
        unit.flags |= 0x800;

        // The parent's kind and type are kept in stats[7] and stats[8] and passed to
        // Game.logAction when the pickup is collected.
        int t = parent.kind2;
        int v = parent.typeIndex;
        unit.stats[7] = t;
        unit.stats[8] = v;
    }


    /** Return true if a's posY is greater than b's. */
    private static boolean isAbove(Unit a, Unit b) {
        return a.posY > b.posY;
    }


    /**
     * Returns false if any unit of kind 39 in the current world mode has a
     * stats[3] other than type, else true.
     */
    static boolean canAdvance(int type) {

        boolean advance = false;
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                if (instances[i].kind2 == 39) {
                    if (instances[i].collisionFlag == Game.currentMap) {
                        // One mismatch ends the scan with false. A world with no kind-39 unit on
                        // the current map gives true.
                        if (instances[i].stats[3] != type) {
                            return advance;
                        }
                    }
                }
            }
        }

        return true;
    }


    /** Return true unless objId is 0, 13, 6, 8 or 2. */
    public static boolean isNormalKind(int objId) {
        return objId != 0 && objId != 13 && objId != 6 && objId != 8 && objId != 2;
    }


    /** Stores v in stats[7]. */
    private void setTargetX(int v) {
        this.stats[7] = v;
    }


    public static boolean isSpecialKind(int objId) {
        return !isNormalKind(objId);
    }


    public static boolean isBuildKind(int objId) {
        return isNormalKind(objId);
    }


    /** Return true for kinds 41, 38 and 101. */
    public static boolean isTrackedKind(int objId) {
        return (objId == 41
                || objId == 38
                || objId == 101);
    }


    /** Checks whether the neighbouring tile in direction dir (0 up, 1 right, 2 down, 3 left) is free. */
    private boolean isDirectionFree(int dir) {

        // Get target direction.
        int x = tileX;
        int y = tileY;
        // Direction 0 lowers y by one, 1 raises x, 2 raises y and 3 lowers x. Tiles outside the
        // map are left to Game.isTileFree to judge.
        switch (dir) {
            case 0:
                y--;
                break;
            case 1:
                x++;
                break;
            case 2:
                y++;
                break;
            case 3:
                x--;
                break;
        }

        return Game.isTileFree(x, y);
    }


    /** Handles the events of the arena controller for its current state. */
    private void onStateEvent(int event) {

        int time;
        // Arena controller, kind 105. In the branches below, event 0 sets up a state, 4 advances
        // it, 9 draws and 1 pays out. The states run 1, 2 (countdown), 3 (battle), then 4 or 5,
        // and finally 6 (reward).
        switch (this.actionState) {
            case 1:

                if (event == 0) {

                    Game.debugLog();
                    // activeUnit lets arena items read this controller's actionState and sequence
                    // length.
                    activeUnit = this;

                    Game.hideOverlay();

                    Game.prepareLayout(44);
                    Game.openScreen(44, true, false);
                    Game.initLayout(46);
                    Game.resetInput();
                    // defaultSpeed remembers Game.stateValue, so the draw event can notice a
                    // change, lower pendingCount and show the dialog again.
                    defaultSpeed = Game.stateValue;

                    Game.showDialog(6, Game.getText(138), -1, true);
                    // stats[0] is the battle length; 999 is added before formatting, as it is when
                    // the battle starts.
                    String str = Game.formatTime(this.stats[0] + 999, true);
                    str = new StringBuffer("0:").append(str).toString();
                    Game.setLayoutText(46, 3, str);
                }

                if (event == 4) {
                    Game.debugLog();
                    if (!Game.isWaiting()) {
                        setPendingTarget(2);
                    }
                }

                if (event == 9) {
                    if (Game.stateValue != defaultSpeed) {
                        Game.pendingCount--;
                        defaultSpeed = Game.stateValue;
                        Game.showDialog(6, Game.getText(138), -1, true);
                    }
                }

                break;

            case 2:

                if (event == 0) {

                    Game.debugLog();
                    // A 4000 countdown before the battle; the sounds below mark each whole second.
                    this.stats[14] = 4000;
                }

                if (event == 4) {

                    // Update timer.
                    time = this.stats[14] / 1000;
                    decayStat(14, false);

                    // Play a sound each time the whole seconds change.
                    int timer = this.stats[14] / 1000;
                    // time holds the whole seconds before the decay and timer the seconds after
                    // it. With 3010 left and a frame of 50, the value goes from 3 to 2 and sound
                    // 39 plays; reaching 0 plays sound 42 instead.
                    if (timer != time || this.stats[14] == 0) {
                        if (timer == 0) {
                            Game.playSound(42, false);
                        } else {
                            Game.playSound(39, false);
                        }
                    }

                    // When the countdown reaches 0, the state is saved, resultState becomes 3 and
                    // the battle state 3 begins.
                    if (canSpawn(14)) {
                        Game.saveState(true);
                        Game.resultState = 3;
                        setPendingTarget(3);
                    }

                    // Show timer.
                    String time_txt = null;
                    timer = this.stats[14] / 1000;
                    if (timer == 0) {
                        time_txt = "\n\n\n\n\n\n" + Game.getText(140);
                    } else {
                        time_txt = "\n\n\n\n\n\n" + timer;
                    }

                    Game.setLayoutText(46, 4, time_txt);
                }

                break;

            case 3:

                if (event == 0) {

                    // Init timer and spawn data.
                    Game.debugLog();
                    // The battle runs for stats[0] + 999 and counts down in stats[14].
                    this.stats[14] = this.stats[0] + 999;
                    Game.initLayout(46);

                    Game.getElementBounds(bounds, 46, 5);
                    // Doubling and then halving leaves the element width plus 21. A
                    // right-minus-left difference of 30 therefore shifts the element left by 51.
                    int length = (bounds[2] - bounds[0] + 1 + 20) * 2;
                    length /= 2;
                    Game.setLayoutValue(46, 5, 2,
                            Game.layoutData[46][5][2] - length);

                    score = 0;
                    attempts = 0;
                    counter = 0;
                    frameCounter = 0;
                    // The part pool is created on the first battle and only rebound afterwards.
                    initParts(partPool == null);
                }

                if (event == 4) {

                    // Spawn a new item each time the spawn timer runs out.
                    this.startX -= Game.frameTime;
                    if (this.startX <= 0) {
                        // Adding the period back keeps the leftover time, so spawns stay evenly
                        // spaced even when a frame overshoots.
                        this.startX += screenWidthLimit;
                        this.frame++;
                        this.frame %= borderMargin;

                        int line = previewArray[focusIndex];
                        if (this.frame != 0) {
                            line = Game.randomRange(line + 1, line + 5 - 1) % 5;
                        }

                        // mask picks the start column, and the range for the first step value
                        // moves with it. At mask 0 the range is 0 to 20, and as mask nears maxLeft
                        // it moves toward -20 to 0.
                        int mask = Math.abs(Game.random.nextInt() % maxLeft);
                        int y = Game.randomRange(-(hitRadius * 2 * mask) / maxLeft, (hitRadius * 2 * (maxLeft - mask)) / maxLeft);
                        int x = Game.randomRange(leftBound, rightBound);
                        int depth = (mask + edgePadding);
                        int coin = (maxRight);
                        // allocSlot returns -1 when the world is full, and then no item is spawned
                        // this time.
                        int i = allocSlot();
                        if (i >= 0) {
                            Unit part = instances[i];
                            part.kind2 = 106;
                            part.typeIndex = line;
                            part.slot = i;
                            // initParts sizes stats, binds the three pooled animators for the type
                            // and requests state 1. The position and step values below are written
                            // after it, shifted into 8-bit fixed point.
                            part.initParts();
                            part.stats[0] = (depth << 8);
                            part.stats[1] = (coin << 8);
                            part.stats[2] = (y << 8);
                            part.stats[3] = (x << 8);
                        }
                    }

                    decayStat(14, false);

                    // The battle ends when stats[14] reaches 0: resultState becomes 4, the state
                    // is saved, and state 4 plays the end sound.
                    if (canSpawn(14)) {

                        // Battle finished.
                        Game.resultState = 4;
                        Game.saveState(false);
                        setPendingTarget(4);
                    }

                    // Show timer.
                    String time_txt = null;
                    int timer = this.stats[14];
                    timer /= 1;
                    time_txt = Game.formatTime(timer, true);
                    time_txt = new StringBuffer("0:").append(time_txt).toString();
                    Game.setLayoutText(46, 3, time_txt);

                    // Show score.
                    String score_txt = new StringBuffer().append(score).toString();
                    Game.setLayoutText(46, 2, score_txt);
                }

                if (event == 9) {
                    drawItemList();
                }

                if (event == 1) {

                    // Take care of coin add.
                    int coins_near = this.stats[lastTarget + 10];
                    // lastTarget is the tier set in state 6, so stats[10] to stats[13] give the
                    // coin reward. stats[6] adds more coins, and stats[7] to stats[9] go to the
                    // other three currencies.
                    int coins_far = this.stats[6];
                    int iFood = this.stats[7];
                    int iDiamons = this.stats[8];
                    int iXp = this.stats[9];
                    coins_near += coins_far;
                    Game.addCurrency(0, coins_near);
                    Game.addCurrency(2, iFood);
                    Game.addCurrency(1, iDiamons);
                    Game.addCurrency(3, iXp);

                    Game.debugLog();
                    new StringBuffer(" iCoins:   ").append(coins_near);
                    Game.debugLog();
                    new StringBuffer(" iFood:    ").append(iFood);
                    Game.debugLog();
                    new StringBuffer(" iDiamons: ").append(iDiamons);
                    Game.debugLog();
                    new StringBuffer(" iXp:      ").append(iXp);
                    Game.debugLog();

                    Game.showResult(4);
                }
                break;

            case 4:

                if (event == 0) {

                    Game.debugLog();
                    // States 4 and 5 both wait 4000 and then move to reward state 6; they differ
                    // only in the text they show.
                    this.stats[14] = 4000;

                    // Play sound.
                    Game.playSound(36, false);
                }

                if (event == 4) {

                    // Update timer.
                    decayStat(14, false);

                    if (canSpawn(14)) {
                        setPendingTarget(6);
                    }

                    String time_txt = null;
                    time_txt = Game.getText(141);
                    Game.setLayoutText(46, 4, time_txt);
                }
                break;

            case 5:

                if (event == 0) {

                    Game.debugLog();
                    this.stats[14] = 4000;
                }

                if (event == 4) {

                    // Update timer.
                    decayStat(14, false);

                    if (canSpawn(14)) {
                        setPendingTarget(6);
                    }

                    String time_txt = null;
                    time_txt = Game.getText(60);
                    Game.setLayoutText(46, 4, time_txt);
                }

                break;

            case 6: // Battle reward.

                if (event == 0) {

                    // Calc reward tier.
                    int tier = 3;
                    lastTarget = tier;
                    // score is compared with three thresholds, best first. With stats[2] 30,
                    // stats[3] 20, stats[4] 10 and a score of 25, the tier is 1; a score below 10
                    // keeps tier 3.
                    if (this.score >= this.stats[2]) {
                        tier = 0;
                    } else if (this.score >= this.stats[3]) {
                        tier = 1;
                    } else if (this.score >= this.stats[4]) {
                        tier = 2;
                    }

                    lastTarget = tier;

                    // Setup dialog box.
                    Game.hideOverlay();
                    Game.showDialog(12, null, -1, true);
                    Game.setLayoutFrame(47, 2, lastTarget);
                    Game.selectButton(0);

                    // .. set title.
                    Game.setLayoutText(47, 6, "");

                    // Reward coins.
                    int reward;
                    // Tier 3 reads stats[13]. A reward of 0 or less hides the amount and shows
                    // element 4 instead.
                    reward = this.stats[tier + 10];
                    if (reward > 0) {
                        Game.setLayoutVisible(47, 5, true);
                        Game.setLayoutText(47, 5,
                                Game.formatAmount(reward, Game.stateValue));
                        Game.setLayoutEnabled(47, 3, true);
                        Game.setLayoutVisible(47, 4, false);
                    } else {
                        Game.setLayoutVisible(47, 5, false);
                        Game.setLayoutEnabled(47, 3, false);
                        Game.setLayoutVisible(47, 4, true);
                    }

                    // Element 13 shows when the shared focusIndex has reached the controller's
                    // stats[1].
                    Game.setLayoutVisible(47, 13, isTickDue());
                    Game.setLayoutText(47, 10, new StringBuffer().append(this.attempts).toString());
                    Game.setLayoutText(47, 11, new StringBuffer().append(this.score).toString());

                    Game.playSound(6, false);
                }
                break;
        }
    }


    /** Handles the events of a spawned arena item for its current state. */
    private void onStateTick(int event) {

        int time = 0;
        int percent;
        // Arena item, kind 106. State 1 moves the whole item and watches for a swipe through it,
        // and state 2 moves the two halves after the cut.
        switch (this.actionState) {
            case 1:

                // Set start frame.
                if (event == 0) {
                    Animator animator = this.parts[0];
                    // Math.abs of the remainder keeps the start frame between 0 and the cell count
                    // minus one.
                    int value = Math.abs(Game.random.nextInt() % animator.sprite.getCellCount());
                    animator.setAnimation(value, -1);
                }

                if (event == 4) {

                    // stats[1] is in 8-bit fixed point, so the screen bottom plus 50 is shifted
                    // too. The item is dropped once it is that low and stats[3] is positive.
                    if (this.stats[1] > (Game.screenHeight + 50) << 8) {
                        if (this.stats[3] > 0) {
                            this.finished = true;
                        }
                    }
                    this.parts[0].advance(Game.frameTime);
                    accumulateStats(0, 1, 2, 3);

                    // Check touches while the arena battle runs.
                    if (Unit.activeUnit.actionState == 3) {
                        // Touches count only while the controller is in its battle state 3.
                        if (Game.touchState != -1) {
                            if (Game.isTouchDown()) {
                                this.stats[12] = 0;
                                this.stats[15] = (Game.touchX);
                                this.stats[16] = (Game.touchY);
                            }
                            // Touch actions 16 and 17 and -1 are ignored. Any other action builds
                            // a box 50 pixels in each direction around the item's pixel position
                            // and cuts the item if the touch point lies inside it.
                            if (Game.getTouchAction() != -1 && Game.getTouchAction() != 17 && Game.getTouchAction() != 16) {
                                short x = Game.touchX;
                                short y = Game.touchY;
                                int i = (Game.fromFixed(this.stats[0]));
                                int j = (Game.fromFixed(this.stats[1]));
                                // bounds is the shared static array, so each item rewrites it
                                // every tick.
                                this.bounds[0] = this.boundLeft + i;
                                this.bounds[1] = this.boundTop + j;
                                this.bounds[2] = this.boundRight + i;
                                this.bounds[3] = this.boundBottom + j;
                                // stats[13] and stats[14] keep the item centre, and stats[15] and
                                // stats[16] the touch point. State 2 turns their difference into
                                // the direction of the halves.
                                this.stats[13] = i;
                                this.stats[14] = j;
                                this.stats[15] = x;
                                this.stats[16] = y;

                                if (Game.pointInRect(this.bounds[0], this.bounds[1],
                                        this.bounds[2], this.bounds[3], x, y)) {
                                    setPendingTarget(2);
                                }
                            }
                        }
                    }
                }

                if (event == 9) {
                    setAnchor(0, 0, 1);
                }
                break;

            case 2:

                if (event == 0) {

                    Game.debugLog();

                    // Update score.
                    int frame = this.typeIndex;
                    // Counted only while the controller's sequence is unfinished. A matching type
                    // advances focusIndex; a wrong one resets it and counts a miss in
                    // frameCounter.
                    if (!Unit.activeUnit.isTickDue()) {
                        this.attempts++;
                        if (frame == previewArray[this.focusIndex]) {
                            this.focusIndex++;
                            this.counter++;
                            // Cutting the last item of the sequence raises score, adds a point
                            // through Game.addScore and draws a new random sequence of the
                            // controller's length.
                            if (Unit.activeUnit.isTickDue()) {
                                this.score++;
                                Game.addScore(1, 0);

                                Unit unit = Unit.activeUnit;
                                Game.initLayout(46);
                                int arena = unit.stats[1];
                                this.focusIndex = 0;
                                if (previewArray == null || previewArray.length < arena) {
                                    previewArray = new int[arena];
                                }
                                for (int i = 0; i < arena; i++) {
                                    int value = Math.abs(Game.random.nextInt() % (5));
                                    previewArray[i] = value;
                                }

                                Game.getElementBounds(bounds, 46, 5);
                                int length = bounds[2] - bounds[0] + 1;
                                arena--;
                                // Shifts the icon row left by half its total spacing. A width of
                                // 30 with 4 icons moves it (30 + 20) * 3 / 2 = 75 pixels.
                                length = (length + 20) * arena / 2;
                                Game.setLayoutValue(46, 5, 2, Game.layoutData[46][5][2] - length);
                            }
                        } else {
                            this.focusIndex = 0;
                            this.frameCounter++;
                        }
                    }

                    // Save stats.
                    this.stats[4] = this.stats[0];
                    // Both halves start at the item's position: one in stats[4] and stats[5], the
                    // other in stats[8] and stats[9].
                    this.stats[5] = this.stats[1];
                    this.stats[8] = this.stats[0];
                    this.stats[9] = this.stats[1];

                    // Init animate slots.
                    Animator animator = this.parts[1];
                    int value = Math.abs(Game.random.nextInt() % animator.sprite.getCellCount());
                    animator.setAnimation(value, -1);
                    animator = this.parts[2];
                    value = Math.abs(Game.random.nextInt() % animator.sprite.getCellCount());
                    animator.setAnimation(value, -1);

                    // Spawn dir.
                    int x = (this.stats[15] - this.stats[13]) << 8;
                    // The swipe vector, in fixed point and divided by maxHp, is turned 45 degrees
                    // each way for the two halves. An 8-pixel swipe to the right gives x 256 and y
                    // 0, so half one moves (256, 256) and half two (256, -256).
                    int y = (this.stats[16] - this.stats[14]) << 8;
                    x /= maxHp;
                    y /= maxHp;
                    this.stats[6] = x - y;
                    this.stats[7] = y + x;
                    this.stats[10] = x;
                    this.stats[11] = -x;
                    this.stats[10] += y;
                    this.stats[11] += y;

                    // Play sound.
                    int snd = Game.randomRange(0, 100);

                    if (snd <= 50) {
                        Game.playSound(25, false);
                    } else {
                        Game.playSound(26, false);
                    }
                }

                if (event == 4) {

                    // Check end.
                    if (this.stats[5] > (Game.screenHeight + 50) << 8 && this.stats[9] > (Game.screenHeight + 50) << 8) {
                        // The item finishes only when both halves are below the bottom of the
                        // screen plus 50.
                        this.finished = true;
                    }

                    accumulateStats(4, 5, 6, 7);
                    accumulateStats(8, 9, 10, 11);
                }

                if (event == 9) {
                    setAnchor(1, 4, 5);
                    setAnchor(2, 8, 9);
                }

                break;

            default:
                break;
        }
    }


    /** Handles update and drawing events while actionState is 0. */
    private void onEvent(int event) {

        // Kind 101 in action state 0. Event 3 updates the unit and may finish an action, event 4
        // updates sprites, and event 9 draws the sprite in game state 2.
        switch (this.actionState) {
            case 0:

                if (event == 3) {
                    updateState();
                    // finishAction runs only when no popup owns input, no other scripted unit is
                    // active, and the attack point lies inside the footprint.
                    if (canControl()) {
                        if (isOnPlayer()) {
                            finishAction(true);
                        }
                    }
                }

                if (event == 4) {

                    updateSprites();
                    if (Game.gameState == 2 && Game.draggedUnit == this) {
                        return;
                    }
                }

                if (event == 9) {
                    // The sprite is drawn here only in game state 2.
                    if (Game.gameState == 2) {
                        int stat = this.spriteFrame;
                        int layer = Game.sprites[this.spriteIndex].currentPalette;
                        // Draw with this unit's palette, then restore the previous one.
                        Game.sprites[this.spriteIndex].setPalette(this.animIndex);
                        Game.sprites[this.spriteIndex].drawCell(Game.graphics, stat,
                                Game.toScreenX(this.posX),
                                Game.toScreenY(this.posY), 0);
                        Game.sprites[this.spriteIndex].setPalette(layer);
                    }
                }
                break;

            default:
                break;
        }
    }
    /**
     * Cursor shared by findFirst and findNext. A search started in between overwrites it, so code
     * that nests searches saves and restores it, as resolveCollisions does.
     */
    static int actorGroupsCursor;

    /**
     * Menu id written by configureSprite.
     */
    static int actionTable2Id;



    static int[] dirtyRect = new int[4];

    /**
     * Rectangle filled by hitsPart and by the kind-100 flight setup in handleEvent2.
     */
    public static int[] partBounds;

    /**
     * Same array as actionTable2, under another name.
     */
    private static int[][] attackTable2 = actionTable2;

    /**
     * When set, hitsPart reads its target value from [2] instead of the per-kind stats entry.
     */
    private int[] customStats;


    /**
     * Handler for a three-state timed object. State 0 draws and asks for state 2. State 1 shows a
     * cooldown bar started from stats[3] and returns to 0 when the bar is done. State 2 counts
     * stats[2] down by frame time and finishes the unit at 0.
     */
    private void animActions(int action) {
        switch (actionState) {
            case 0:
                if (action == 0) {
                    setPendingTarget(2);
                }
                if (action == 9) {
                    drawAtScreen();
                }
                if (action == 10) {
                    drawAt2();
                }
                if (action == 11) {
                    updateFirstPart();
                }
                break;

            case 1:
                if (action == 0) {
                    setTarget(-1);
                    setCoords(12, stats[3]);
                }
                if (action == 4) {

                    tickCooldown();
                    if (isReady()) {
                        setPendingTarget(0);
                    }
                }

                if (action == 9) {
                    drawAtScreen();
                }
                if (action == 10) {
                    drawAt2();
                }
                if (action == 11) {
                    updateFirstPart();

                    drawCooldownBar();
                }
                if (action == 1) {
                    int posX = stats[1];
                    spawnUnit(this, 0, posX);
                    Game.onFinished();
                    finished = true;
                }
                break;

            case 2:
                if (action == 0) {
                    setTarget(16);
                }
                if (action == 3) {
                    switch (getActionType()) {
                        case 1:
                        case 2:
                            // computeRange halves stats[0] when a type-8 kind-40 unit is found,
                            // and the energy check uses the result.
                            int range = computeRange();
                            if (Game.energy >= range) {
                                setPendingTarget(1);
                                Game.showMessage(41, false);
                            } else {
                                Game.setMode(0);
                            }
                            Game.resetInput();
                            break;

                        default:
                            break;
                    }
                }

                if (action == 4) {
                    stats[2] -= Game.frameTime;
                    if (stats[2] <= 0) {
                        Game.onFinished();
                        finished = true;
                    }
                }

                if (action == 9) {
                    drawAtScreen();
                }
                if (action == 10) {
                    drawAt2();
                }
                if (action == 11) {
                    updateFirstPart();

                }
                if (action == 1) {
                    int range = computeRange();
                    Game.ready = false;
                    Game.setValue(0, range);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Replaces all four part arrays, dropping any earlier animators. Ids start at -1, flags at
     * false and timers at 0.
     */
    private void allocParts(int count) {
        this.parts = new Animator[count];
        this.partFrameIds = new int[count];
        this.flags2 = new boolean[count];
        this.partTimers = new int[count];
        for (int i = 0; i < count; i++) {
            this.parts[i] = null;
            this.partFrameIds[i] = -1;
            this.flags2[i] = false;
            this.partTimers[i] = 0;
        }
    }


    /**
     * From mode 0 or 1, only a change to 2 grows the redraw area; from any other mode, every
     * change does. For example, 1 to 0 changes nothing, while 1 to 2 and 2 to 1 both call
     * clearChildren.
     */
    private void setState(int newState) {
        if ((this.state2 == 0) || (this.state2 == 1)) {
            if (newState == 2) {
                clearChildren();
            }
        }
        else if (this.state2 != newState) {
            clearChildren();
        }

        this.state2 = newState;
    }


    private void renderAt(int flags) {
        // updatePending calls this with 1 for the old state and 0 for the new one.
        Game.drawTile(this.tileX, this.tileY, this.cellsWide, this.cellsTall, flags);
    }


    /**
     * Tests whether the attack point, converted to local coordinates, lies inside the bounds of
     * frame 0 of the part. A target value of -1 gives false without looking at the part.
     */
    private boolean hitsPart(int partIndex)
    {
        int targetValue;
        if (this.customStats == null) {
            switch (this.kind2) {
            case 38:
                targetValue = -1;
                break;
            case 39:
                targetValue = this.stats[5];
                break;
            case 40:
                targetValue = this.stats[2];
                break;
            case 41:
                targetValue = this.stats[2];
                break;
            default:
                targetValue = -1;
                break;
            }
        } else {
            targetValue = customStats[2];
        }

        if (Game.isScreenActive() && (targetValue != -1)) {
            Animator part = this.parts[partIndex];
            if (part != null) {
                int i = part.offsetX;
                int j = part.offsetY;
                if (Game.isScreenActive()) {
                    // In double scale, the part offsets are doubled before the bounds are taken.
                    if (Game.doubleScale) {
                        i <<= 1;
                        j <<= 1;
                    }
                    part.sprite.getFrameBoundsNoFlip(Unit.partBounds, 0, i, j);

                    int[] box = Unit.partBounds;
                    int k = Game.toLocalX(Game.getAttackRange());
                    int m = Game.toLocalY(Game.getScreenHeight());
                    return (box[0] <= k) && (box[2] >= k) && (box[1] <= m) && (box[3] >= m);
                }
            }
        }
        return false;
    }


    /**
     * Empties the draw list, then links only the units whose actionId equals i. Each dequeue of
     * the head moves playerActor to the next unit, so the loop ends when the list is empty.
     */
    static void removeStage(int i) {
        while (playerActor != null) {
            dequeue(Unit.playerActor);
        }
        for (int j = 0; j < instances.length; j++) {
            if ((instances[j] != null) && (instances[j].actionId == i)) {
                enqueue(instances[j]);
            }
        }
    }


    /**
     * Creates a timed unit of kind 107 on a random free cell of the current level map. With no
     * free cell it is marked finished, so flushQueue removes it.
     */
    public static Unit spawn(int type, int posY, int cd, int state) {
        int i = allocSlot();
        Unit unit = instances[i];
        unit.slot = i;
        unit.stats = new int[4];
        unit.kind2 = 107;
        unit.stats[0] = type;
        unit.stats[1] = posY;
        unit.stats[2] = cd;
        unit.stats[3] = state;
        unit.setState(1);
        unit.setSpriteIndex(30);
        unit.setTarget(16);
        unit.cellsWide = 1;
        unit.cellsTall = 1;
        enqueue(unit);
        unit.actionId = Game.levelIndex;
        int numFree = 0;
        int y, x;
        // The first pass counts cells with a value of 0 or more. The second takes the i4-th of
        // them in row-major order, so with three such cells and i4 equal to 1, the second one is
        // chosen.
        for (y = 0; y < Game.levelMap[Game.levelIndex].length; y++) {
            for (x = 0; x < Game.levelMap[Game.levelIndex][y].length; x++) {
                if (Game.levelMap[Game.levelIndex][y][x] >= 0) {
                    numFree++;
                }
            }
        }
        boolean foundFree = false;
        if (numFree > 0) {
            int i4 = Math.abs(Game.random.nextInt() % numFree);
            for (y = 0; y < Game.levelMap[Game.levelIndex].length; y++) {
                for (x = 0; x < Game.levelMap[Game.levelIndex][y].length; x++) {
                    if (Game.levelMap[Game.levelIndex][y][x] >= 0) {
                        if (i4 == 0) {
                            Unit.resultBuffer[0] = y;
                            Unit.resultBuffer[1] = x;
                            foundFree = true;
                            break;
                        }
                        i4--;
                    }
                }

                if (foundFree) {
                    break;
                }
            }
        }
        if (foundFree) {
            // tileX receives the row index and tileY the column index of the chosen cell.
            unit.tileX = resultBuffer[0];
            unit.tileY = resultBuffer[1];
            Game.setCursor(unit.tileX, unit.tileY);
            unit.posX = Game.cellOriginX;
            unit.posY = Game.cellOriginY;
            Game.markDirty();
            Game.updateView();
        } else {
            unit.finished = true;
        }
        return instances[i];
    }


    /**
     * Restarts the shared cursor at slot 0 and returns the first match. The filters compare kind2,
     * typeIndex and actionId, and the state filter is always -1 here.
     */
    private static Unit findFirst(int i, int j, int k, int l)
    {
        Unit.actorGroupsCursor = 0;
        return findNext(i, j, k, -1);
    }


    /**
     * Continues from the shared cursor and leaves it one past the match, so repeated calls walk
     * every match in slot order.
     */
    private static Unit findNext(int i, int j, int k, int l)
    {
        while (Unit.actorGroupsCursor < Unit.instances.length) {
            Unit unit = Unit.instances[Unit.actorGroupsCursor];
            // A negative filter matches anything. Null entries, finished units and
            // Game.focusUnit are always skipped.
            if ((unit != null) && (!unit.finished) && (unit != Game.focusUnit) && ((i < 0) || (unit.kind2 == i)) && ((j < 0) || (unit.typeIndex == j)) && ((k < 0) || (unit.actionId == k)) && ((l < 0) || (unit.state == l))) {
                Unit.actorGroupsCursor += 1;
                return unit;
            }
            Unit.actorGroupsCursor += 1;
        }

        return null;
    }


    /**
     * True once stats[action] is 0 or below; the countdowns use it to test for expiry.
     */
    private boolean canSpawn(int action) {
        return stats[action] <= 0;
    }


    private void setCountdown(int i2) {
        stats[5] = i2;
    }


    /**
     * Positions part index from two fixed-point stats entries. x is clamped to the range -30 to
     * 270, and y is used as it is.
     */
    private void setAnchor(int index, int offsetXIdx, int offsetYIdx) {
        int x = Game.readOffsetY(stats[offsetXIdx]);
        int y = Game.readOffsetY(stats[offsetYIdx]);
        Animator part = parts[index];
        if (x > -30) {
            int px = Game.posX;
            x = (x < 270) ? x : 270;
        } else {
            x = -30;
        }
        part.offsetX = x;
        part.offsetY = y;
        part.refresh();
    }


    // Inserts the unit into the depth-sorted draw list (flag 0x20 marks membership).
    private static void enqueue(Unit unit) {
        // A unit with an equal posY goes after those already linked, because isAbove needs a
        // strictly larger value. With 200, 150 and 100 linked, a unit at 120 lands between 150 and
        // 100, and one at 150 lands after the existing 150.
        if ((unit.flags & 0x20) == 0) {
            unit.flags |= 0x20;
            unit.nextInQueue = null;
            unit.nextActor = null;
            unit.lastDepth = unit.posY;
            if (Unit.playerActor == null) {
                Unit.playerActor = unit;
                Unit.queueTail = unit;
                return;
            }
            if (isAbove(unit, Unit.playerActor)) {
                Unit.playerActor.nextActor = unit;
                unit.nextInQueue = Unit.playerActor;
                Unit.playerActor = unit;
                return;
            }
            Unit otherUnit = Unit.playerActor.nextInQueue;
            if (otherUnit != null) {
                while (otherUnit != null) {
                    if (isAbove(unit, otherUnit)) {
                        unit.nextActor = otherUnit.nextActor;
                        unit.nextInQueue = otherUnit;
                        otherUnit.nextActor.nextInQueue = unit;
                        otherUnit.nextActor = unit;
                        break;
                    }
                    otherUnit = otherUnit.nextInQueue;
                }
            }
            if (otherUnit == null) {
                Unit.queueTail.nextInQueue = unit;
                unit.nextActor = Unit.queueTail;
                Unit.queueTail = unit;
            }
        }
    }


    /**
     * True when the footprint overlaps the k by l rectangle at (i, j). Shared edges do not count,
     * so a 1 by 1 unit at (5, 5) against a 2 by 2 rectangle at (3, 3) gives false.
     */
    private boolean hitTest(int i, int j, int k, int l) {
        int i1 = tileX;
        int j1 = tileY;
        int k1 = cellsWide;
        int l1 = cellsTall;
        return (i1 < i + k) && (j1 < j + l) && (i1 + k1 > i) && (j1 + l1 > j);
    }


    static Unit findFirstAt(int i, int j, int type) {
        return findFirst(i, j, type, -1);
    }


    static Unit findNextAt(int i, int j, int type) {
        return findNext(i, j, type, -1);
    }


    /**
     * Destroys every unit of the current world, unlinking each from the draw list and emptying its
     * slot.
     */
    public static void clearSelection() {
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                instances[i].destroy();
            }
        }
    }


    /**
     * A frame of -1 stores -1 in stats[2] without touching part 1. The draw and hit code read -1
     * as nothing shown.
     */
    private void setTarget2(int frame) {
        if (frame != -1) {
            if (parts[1] == null) {
                initPart(1, 8, true);
            }
            parts[1].setAnimation(frame, -1);
            parts[1].enter(0);
        }
        stats[2] = frame;
    }


    /**
     * Stores the new stage in stats[5] and grows the redraw area.
     */
    private void resetCountdown(int type) {
        stats[5] = type;
        clearChildren();
    }


    /**
     * Copies columns of row indexes of actionTable2 onto menu item index. Columns 1 and 8 each go
     * to two attributes, and text replaces the item label.
     */
    private static void configureSprite(int index, int indexes, String text) {
        Game.setAttr(actionTable2Id, index, 5, attackTable2[indexes][0]);
        Game.setAttr(actionTable2Id, index, 6, attackTable2[indexes][1]);
        Game.setAttr(actionTable2Id, index, 8, attackTable2[indexes][2]);
        Game.setAttr(actionTable2Id, index, 13, attackTable2[indexes][1]);
        Game.setAttr(actionTable2Id, index, 7, attackTable2[indexes][3]);
        Game.setAttr(actionTable2Id, index, 9, attackTable2[indexes][4]);
        Game.setAttr(actionTable2Id, index, 18, attackTable2[indexes][6]);
        Game.setAttr(actionTable2Id, index, 19, attackTable2[indexes][7]);
        Game.setAttr(actionTable2Id, index, 20, attackTable2[indexes][8]);
        Game.setAttr(actionTable2Id, index, 21, attackTable2[indexes][8]);
        Game.setText(actionTable2Id, index, text);
        Game.setAttr(actionTable2Id, index, 14, attackTable2[indexes][10]);
    }


    /**
     * Only units of kinds 39 to 42 in world 0 whose actionId is exactly 0 receive l. Afterwards
     * their actionId is no longer 0, so later calls skip them until resetTimers sets it back. The
     * long is cast to int.
     */
    public static void addTime(long l) {
        Unit units[] = actorGroups[0];
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                continue;
            }
            int j = units[i].kind2;
            if (((j == 39) || (j == 40) || (j == 41) || (j == 42)) && (units[i].actionId == 0)) {
                units[i].actionId = (int) (units[i].actionId + l);
            }
        }
    }


    /**
     * Covers three linked cases (head, tail and middle) and one unlinked case, in which a lone
     * head clears both ends. An unlinked unit that is not the head only loses flag 0x20.
     */
    private static void dequeue(Unit unit) {
        unit.flags &= ~0x20;
        if ((unit.nextActor != null) || (unit.nextInQueue != null))
        {
            if (unit.nextActor == null)
            {
                Unit.playerActor = unit.nextInQueue;
                Unit.playerActor.nextActor = null;
            } else if (unit.nextInQueue == null) {
                Unit.queueTail = unit.nextActor;
                Unit.queueTail.nextInQueue = null;
            } else {
                unit.nextActor.nextInQueue = unit.nextInQueue;
                unit.nextInQueue.nextActor = unit.nextActor;
            }
            unit.nextInQueue = null;
            unit.nextActor = null;
        } else if (Unit.playerActor == unit) {
            Unit.playerActor = null;
            Unit.queueTail = null;
            return;
        }
    }


    /**
     * Gives the first kind-41 unit of type i in action group k the state j, asks for action state
     * 0 and sets its indicator: 1 for state 4, 11 for state 6, hidden otherwise. Returns false
     * when no unit matches.
     */
    static boolean assignVariant(int i, int j, int k) {
        boolean flag = true;
        Unit unit = findFirst(41, i, k, -1);
        if (unit != null) {
            unit.state = j;
            unit.setPendingTarget(0);
            if (unit.state == 4) {
                unit.setTarget2(1);
            } else if (unit.state == 6) {
                unit.setTarget2(11);
            } else {
                unit.setTarget2(-1);
            }
        } else {
            flag = false;
        }
        return flag;
    }


    public static void resetTimers() {
        Unit units[] = actorGroups[0];
        // Stops at the first empty slot or at the first unit of another kind, so only a leading
        // run of kinds 39 to 42 is reset. With kinds 39, 40, an empty slot and 41, the kind-41
        // unit keeps its value.
        for (int i = 0; (i < units.length) && (units[i] != null); i++) {
            int j = units[i].kind2;
            if ((j == 39) || (j == 40) || (j == 41) || (j == 42)) {
                units[i].actionId = 0;
            } else {
                break;
            }
        }

    }


    public static void addFrameTime() {
        long l = Game.frameTime;
        addTime(l);
    }


    public static void clearAll() {
        // Game mode 2 skips event 11 but still walks the list. Both passes go from queueTail
        // toward the head.
        int flags = 1;
        if (Game.gameMode == 2)
            flags = 0;
        for (Unit unit = Unit.queueTail; unit != null; unit = unit.nextActor) {
            Game.beginClip();
            if (flags != 0) {
                unit.handleEvent2(11);
            }
            Game.endClip();
        }
        for (Unit unit1 = Unit.queueTail; unit1 != null; unit1 = unit1.nextActor) {
            unit1.handleEvent2(13);
        }
    }


    public static void endTurn() {
        for (int i = 0; i < Unit.instances.length; i++) {
            Unit unit = Unit.instances[i];
            if (unit == null) {
                continue;
            }
            // Event 9 goes to every unit in slot order, not in draw order.
            unit.handleEvent2(9);

        }
    }


    private int firstFreeDirection() {
        // Opposite of the current direction: 3 gives 1, and 0 gives 2.
        return (stats[2] + 2) % 4;
    }


    public static void flushQueue() {
        // Only world 0 is re-sorted. Units whose posY changed since they were linked are unlinked
        // and chained through nextInQueue, and each is then linked again at its new place.
        if (isUnlocked()) {
            // Units whose depth changed are taken out and re-inserted in sorted order.
            Unit moved = null;
            Unit next;
            for (Unit unit = Unit.playerActor; unit != null; unit = next) {
                next = unit.nextInQueue;
                if (unit.lastDepth != unit.posY) {
                    dequeue(unit);
                    if (moved != null) {
                        unit.nextInQueue = moved;
                    }
                } else {
                    unit = moved;
                }
                moved = unit;
            }

            Unit following;
            for (; moved != null; moved = following) {
                following = moved.nextInQueue;
                enqueue(moved);
            }
        }
        // Finished units of the current world are destroyed last, after the sort.
        if (Unit.instances != null) {
            for (int i = 0; i < Unit.instances.length; i++) {
                if (Unit.instances[i] == null || !Unit.instances[i].finished) {
                    continue;
                }
                Unit.instances[i].destroy();
            }

        }
    }


    /**
     * Empties and drops every world array. instances still points at the old array until the next
     * enterWorld.
     */
    public static void clearAll2() {
        if (Unit.actorGroups != null) {
            for (int i = 0; i < Unit.actorGroups.length; i++) {
                if (Unit.actorGroups[i] != null) {
                    for (int j = 0; j < actorGroups[i].length; j++) {
                        actorGroups[i][j] = null;
                    }

                    actorGroups[i] = null;
                }
            }

        }
    }


    public static boolean isPaused() {
        return Unit.paused;
    }


    private static boolean isUnlocked() {
        return Unit.currentWorld == 0;
    }


    /**
     * Walks the list back to front. A unit in mode 2 is drawn and its rectangle stored. A unit in
     * mode 1 is redrawn once for each stored rectangle it overlaps, clipped to that rectangle, and
     * then receives event 12; the clip is saved and restored around each redraw.
     */
    static void renderLayer() {
        Unit.drawCount = 0;
        for (Unit unit = queueTail; unit != null; unit = unit.nextActor) {
            // In game mode 2 the focus unit is left out of this pass.
            if (Game.gameMode == 2 && unit == Game.focusUnit)
                continue;

            if (unit.state2 == 2) {
                Game.beginClip();
                unit.handleEvent2(9);
                Game.endClip();

                if (unit.bounds2 != null) {
                    unit.addEntry(unit.bounds2);
                }
                continue;
            } else if (unit.state2 != 1)
                continue;

            Sprite sprite = Game.sprites[unit.spriteIndex];
            sprite.getFrameBoundsNoFlip(Unit.bounds3, unit.spriteFrame, Game.toScreenX(unit.posX), Game.toScreenY(unit.posY));
            int k = 0;
            while (k < Unit.drawCount) {
                if (Game.intersects(Unit.clipRects[k], Unit.bounds3)) {
                    int l = Game.getClipX(Game.clipState);
                    int i1 = Game.getClipY(Game.clipState);
                    int j1 = Game.getClipW(Game.clipState);
                    int k1 = Game.getClipH(Game.clipState);
                    int l1 = Unit.clipRects[k][0];
                    int i2 = Unit.clipRects[k][1];
                    int j2 = ((Unit.clipRects[k][2] - Unit.clipRects[k][0]) + 1);
                    int k2 = ((Unit.clipRects[k][3] - Unit.clipRects[k][1]) + 1);
                    Game.setClip(Game.clipState, l1, i2, j2, k2);
                    Game.beginClip();
                    unit.handleEvent2(9);
                    Game.endClip();
                    Game.setClip(Game.clipState, l, i1, j1, k1);
                }
                k++;
            }
            Game.beginClip();
            unit.handleEvent2(12);
            Game.endClip();
        }
    }


    /**
     * Rebuilds the neighbour bonuses for units found with the current map as their action group.
     * stats[18] of kind-39 units and stats[7] of kind-40 units are cleared first. Each kind-38
     * unit then adds its bonus to every such unit that overlaps its footprint grown by one tile on
     * each side.
     */
    public static void resolveCollisions() {
        Unit unit = findNearby(39, -1);
        int type = 39;
        while (unit != null) {
            // The walk covers kind 39 first and switches to kind 40 when kind 39 runs out.
            if (type == 39) {
                unit.stats[18] = 0;
            } else {
                unit.stats[7] = 0;
            }
            unit = findNextInCurrentZone(type);
            if (unit == null && type == 39) {
                unit = findNearby(40, -1);
                type = 40;
            }
        }
        for (Unit unit1 = findNearby(38, -1); unit1 != null; unit1 = findNextInCurrentZone(38)) {
            // The nested search moves the shared cursor, so it is restored afterwards.
            int i = Unit.actorGroupsCursor;

            // A 1 by 1 kind-38 unit at (4, 4) covers (3, 3) to (5, 5). Two such units giving 10
            // and 5 to the same neighbour leave 15.
            int j = unit1.tileX - 1;
            int k = unit1.tileY - 1;
            int l = unit1.cellsWide + 2;
            int i1 = unit1.cellsTall + 2;
            // Each kind-38 unit adds its attrTable column 10 value. The totals are rebuilt from
            // zero on every call.
            int k1 = Unit.attrTable[unit1.typeIndex][10];
            Unit unit2 = findNearby(39, -1);
            type = 39;
            while (unit2 != null) {
                if (unit2.hitTest(j, k, l, i1)) {
                    if (type == 39) {
                        unit2.stats[18] += k1;
                    } else {
                        unit2.stats[7] += k1;
                    }
                }
                unit2 = findNextInCurrentZone(type);
                if (unit2 == null && type == 39) {
                    unit2 = findNearby(40, -1);
                    type = 40;
                }
            }

            Unit.actorGroupsCursor = i;
        }
    }


    /**
     * Fills the first free slot with a blank unit and returns its index, or returns -1 without
     * creating anything.
     */
    private static int allocSlot() {
        int slot = allocSlot2();
        if (slot >= 0) {
            Unit.instances[slot] = new Unit();
        }
        return slot;
    }


    private boolean isTypeFlagged() {
        return isNormalKind(typeIndex);
    }


    private boolean isIdle() {
        // True when all four neighbouring tiles are taken.
        return !isDirectionFree(0) && !isDirectionFree(1) && !isDirectionFree(2) && !isDirectionFree(3);
    }


    private boolean isTickDue() {
        // True once the shared focusIndex has reached this unit's stats[1]. On the arena
        // controller, that is the sequence length.
        return Unit.focusIndex >= stats[1];
    }


    /**
     * Starts a new three-item sequence of random types 0 to 4 and puts focusIndex back to 0.
     */
    static void resetRandom() {
        focusIndex = 0;
        if (partIndices == null || partIndices.length < 3) {
            partIndices = new int[3];
        }
        for (int i = 0; i < 3; i++) {
            partIndices[i] = Math.abs(Game.random.nextInt() % 5);
        }
    }


    /**
     * True when the screen is active and the attack point lies inside the footprint.
     */
    private boolean isOnPlayer() {
        if (Game.isScreenActive()) {
            int i = Game.getAttackRange();
            int j = Game.getScreenHeight();
            if (Game.containsPoint(tileX, tileY, cellsWide, cellsTall, i, j)) {
                return true;
            }
        }
        return false;
    }


    private static int allocSlot2() {
        int i;
        for (i = 0; i < Unit.capacity; i++) {
            if ((Unit.instances[i] == null)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Adds animTable column 11 + count for the part count and column 15 + n for n flagged parts.
     * With a count of 2 and one flagged part, it returns column 13 plus column 16; a count of 0
     * adds nothing.
     */
    private int computeSlotOffset() {
        int i = 0;
        int j = 0;
        for (int k = 0; k < getCount(); k++) {
            if (hasFlag(k)) {
                j++;
            }
        }

        int count = getCount();
        if (count > 0) {
            i = animTable[typeIndex][(12 + count) - 1];
        }
        if (j > 0) {
            i += animTable[typeIndex][(16 + j) - 1];
        }
        return i;
    }


    private int getCost() {
        // Integer division of column 8 by 5000: 12000 gives 2, and anything under 5000 gives 0.
        return configTable[typeIndex][8] / 5000;
    }


    /**
     * Sends event 10, back to front, to the linked units that are not in draw mode 2.
     */
    static void processInactive() {
        for (Unit unit = Unit.queueTail; unit != null; unit = unit.nextActor) {
            if (unit.state2 != 2) {
                unit.handleEvent2(10);
            }
        }

    }


    static void flushDirtyRect() {
        if (Unit.dirtyRectCount <= 0) {
            return;
        }
        // The count is cleared even when dirty flushing is disabled, so the rectangle is then
        // dropped.
        Unit.dirtyRectCount = 0;
        if (Game.isDirtyEnabled()) {
            int x = Unit.dirtyRect[0];
            int y = Unit.dirtyRect[1];
            int w = (Unit.dirtyRect[2] - Unit.dirtyRect[0]) + 1;
            int h = (Unit.dirtyRect[3] - Unit.dirtyRect[1]) + 1;
            Game.flushRect(x, y, w, h);
        }
    }


    /**
     * Alt modes 5 and 6 send event 3 to the unit in the polled slot, or reset input when nothing
     * is polled and the input state is 2. Mode 7 does the same for fire. In other modes a left,
     * right or fire key sends event 3 to every unit.
     */
    public static void handleInput() {
        switch (Game.altIndex) {
            case 5:
            case 6:
                byte action = Game.pollAction();
                if (action >= 0) {
                    instances[action].handleEvent2(3);
                } else if (Game.inputState == 2) {
                    if (Game.altIndex == 5) {
                        Game.setInput(0);
                    } else {
                        Game.resetAction(0);
                    }
                }
                break;
            case 7:
                byte fireAction = Game.pollFireAction();
                if (fireAction >= 0) {
                    instances[fireAction].handleEvent2(3);
                } else if (Game.inputState == 2) {
                    Game.setPhase(0);
                }
                break;

            default:
                if (Game.hasKey(Game.keyLeft | Game.keyRight | Game.keyFire)) {
                    for (int i = 0; i < Unit.capacity; i++) {
                        if (Unit.instances[i] != null) {
                            Unit.instances[i].handleEvent2(3);
                        }
                    }
                }
        }
    }


    public static void updateSprites() {
        if (Game.hasKey(Game.keyLeft | Game.keyRight | Game.keyFire)) {
            // A pending scroll blocks event 3 for the pickups in this frame.
            if (Game.pendingX != 0 || Game.pendingY != 0) {
                return;
            }
            for (int i = 0; i < Unit.capacity; i++) {
                if (Unit.instances[i] != null && Unit.instances[i].isActive() && Unit.instances[i].kind2 == 100) {
                    Unit.instances[i].handleEvent2(3);
                }
            }
        }
        // The focus actor gets event 3 first and is skipped in the list walk, so it runs once.
        // Game.paused stops only the list units.
        if (Game.focusUnit != null) {
            Game.focusUnit.handleEvent2(3);
        }
        for (Unit unit = Unit.playerActor; unit != null; unit = unit.nextInQueue) {
            if (Game.focusUnit != null && Game.focusUnit == unit) {
                continue;
            }
            if (Game.paused)
                continue;
            unit.handleEvent2(3);
        }

        // The idle check runs only on an active screen that is not busy, in level 0, and outside
        // game mode 2.
        if (!Game.isScreenActive()) {
            return;
        }
        if (Game.isBusy()) {
            return;
        }
        if (Game.levelIndex != 0) {
            return;
        }
        if (Game.gameMode == 2) {
            return;
        }
        if (Game.isPointInside(Game.getAttackRange(), Game.getScreenHeight())) {
            Game.onIdle();
        }
    }
  static int activeIndex;


  private static int[][] tipTable = actionTable2;


  private int extraValue;


  /**
   * Remembers the unit with its kind and type in the active fields, then shows message 3.
   */
  private static void select(Unit unit) {
    String message = Game.formatText(Game.getText(114),
        unit.kind2, unit.typeIndex);
    active = unit;
    activeX = unit.kind2;
    activeY = unit.typeIndex;
    Game.showMessage(3, message, 14, true);
  }


  private boolean isReady() {
    return cooldown2 <= 0;
  }


  /**
   * True when no popup is open and either no script runs or this unit is the scripted one.
   */
  private boolean canControl() {
    return Game.activePopup == null && (!Game.isScripted() || Game.scriptedUnit == this);
  }


  private int nextDirection() {
    // Next direction in the order up, right, down, left; 3 wraps to 0.
    return (stats[2] + 1) % 4;
  }


  /**
   * Places each part at posX and posY plus a stored pair read from stats[20] on. Only non-null
   * parts take a pair, so the parts must be packed from index 0, as rebuildParts leaves them.
   */
  private void layoutChildren() {
    for (int i = 20, j = 0; j < 10; j++) {
      Animator part = parts[j];
      if (part == null) {
        continue;
      }
      if (Game.showFlags) {
        if (hasFlag(j)) {
          part.posX = 1;
        } else {
          part.posX = 0;
        }
      }
      int ex = posX + stats[i];
      int ey = posY + stats[i + 1];

      part.posX = 0;
      part.posY = 0;
      Game.drawAnimatorAt(part, ex, ey);
      i += 2;
    }
  }


  /**
   * Chooses part 10's indicator. A stats[8] of 0 gives 14, or 12 when stats[9] is set. Otherwise
   * states 13, 11, 2 and 4 give 18, 3, 15 and 0, and any other case hides an indicator that is
   * shown.
   */
  private void chooseAction() {
    if (stats[8] == 0) {
      if (stats[9] == 0) {
        setStateValue(14);
      } else {
        setStateValue(12);
      }
    } else if (state == 13) {
      setStateValue(18);
    } else if (state == 11) {
      setStateValue(3);
    } else if (state == 2) {
      setStateValue(15);
    } else if (state == 4) {
      setStateValue(0);
    } else if (stats[5] != -1) {
      setStateValue(-1);
    }
  }


  /**
   * Sum of getCount over the kind-39 units of the given type in action group 0. It moves the
   * shared cursor.
   */
  static int sumCount(int kind) {
    int count = 0;
    Unit next = findFirst(39, kind, 0, -1);
    while (next != null) {
      count += next.getCount();
      next = findNext(39, kind, 0, -1);
    }
    return count;
  }


  private void initLevelStats() {
    // State 1 starts stats[6] at 100 and state 3 at animTable column 20; other states keep it.
    // stats[7] copies it as the starting total.
    if (state == 1) {
      stats[6] = 100;
    } else if (state == 3) {
      stats[6] = animTable[typeIndex][20];
    }
    stats[7] = stats[6];
  }


  private void loadUnitStats() {
    // Steps stats[3] down (2 to 1, 1 to 0, 0 stays), then reloads the three timers from columns 36
    // to 38.
    switch (stats[3]) {
    case 1:
      stats[3] = 0;
      break;
    case 2:
      stats[3] = 1;
      break;
    default:
    }

    stats[14] = animTable[typeIndex][36];
    stats[15] = animTable[typeIndex][37];
    stats[16] = animTable[typeIndex][38];
  }


  private void drawMainSprite() {
    if (parts[0] == null) {
      return;
    }
    // In action state 0 the pickup is drawn at its world position, and in state 1 at the anchor
    // point it is flying along.
    if (actionState == 0) {
      if (stats[1] > 0 || (stats[1] % 500) <= 300) {
        Animator part = parts[0];
        int screenX = Game.toScreenX(posX);
        int screenY = Game.toScreenY(posY);
        part.posX = screenX;
        part.posY = screenY;
        Game.beginDraw();
        Game.drawAnimator(parts[0]);
        Game.endDraw();
      }
    } else {
      Animator part = parts[0];
      int ex = anchorX;
      int ey = anchorY;
      part.posX = ex;
      part.posY = ey;
      Game.beginDraw();
      Game.drawAnimator(parts[0]);
      Game.endDraw();
    }
  }


  private void drawAnim() {
    // Swaps this unit's palette into the shared sprite for the draw and puts the old one back
    // afterwards.
    int oldSlot = Game.sprites[spriteIndex].currentPalette;
    Game.sprites[spriteIndex].setPalette(animIndex);

    int idxCell = spriteFrame;
    Game.sprites[spriteIndex].drawCell(Game.graphics, idxCell, Game
        .toScreenX(posX), Game.toScreenY(posY), 0);
    Game.sprites[spriteIndex].setPalette(oldSlot);
  }


  private void drawAt() {
    Game.drawSpriteFrame(Game.sprites[spriteIndex], spriteFrame, posX, posY);
  }


  /**
   * Part 0 sits at posX and posY plus stats[0] and stats[1]. In action state 1 the cooldown bar is
   * drawn instead; otherwise part 0 is drawn unless stats[2] is -1.
   */
  private void drawPrimaryPart() {
    if (parts[0] != null) {
      Animator part = parts[0];
      int ex = Game.toScreenX(posX + stats[0]);
      int ey = Game.toScreenY(posY + stats[1]);
      part.posX = ex;
      part.posY = ey;
    }
    if (actionState == 1) {
      cancelAction();
    } else if (stats[2] != -1) {
      Game.beginDraw();
      Game.drawAnimator(parts[0]);
      Game.endDraw();
    }
  }


  /**
   * Calls updateFlagged on units of the current map that carry flag 0x2000.
   */
  public static void tickAll() {
    for (int i = 0; i < instances.length; i++) {
      if (instances[i] == null) {
        continue;
      }
      if (instances[i].collisionFlag != Game.currentMap) {
        continue;
      }
      if ((instances[i].flags & 0x2000) != 0) {
        instances[i].updateFlagged();
      }
    }
  }


  /**
   * Closes the popup: clears paused and clickedUnit, reloads level levelId and sets flag 34 once.
   * The call to setMode(2) is skipped while a script runs.
   */
  public static void resetGame() {
    Game.setOption(48, false);
    Game.refreshPending = true;
    if (!Game.isFlagSet(16) && Game.currentMenu != 6
        && !Game.isScripted()) {
      Game.setMenuItemVisible(2, 4, true);
    }
    paused = false;
    clickedUnit = null;
    if (!Game.isScripted()) {
      Game.setMode(2);
    }

    Game.loadLevel(levelId, false, false, 0);
    if (!Game.isFlagSet(34)) {
      Game.setFlag(34, true, false);
    }

    Game.refreshAll();
  }


  /**
   * Fills the popup of clickedUnit for menu type optionMax, using the unit's stats and the data
   * tables.
   */
  public static void refreshDisplay() {
    switch (optionMax) {
    case 0:
    {
      int cageIndex = clickedUnit.stats[3];

      Game.setMenuText(62, 14, Game.getCoopName(clickedUnit.typeIndex));

      Game.setMenuItemProperty(62, 10, 5, 66);
      Game.setMenuItemProperty(62, 10, 6, 0);
      int pos = clickedUnit.getAttack(false, true);
      Game.setMenuText(62, 12, new StringBuffer("+").append(
          Game.formatGrouped(pos, Game.numberFormat, "\u00a0")).append("%").toString());

      int count = clickedUnit.getAttack(true, false);
      String rawText = Game.getText(1001);
      Game.textArgs[0] = new StringBuffer().append(count)
          .toString();
      Game.setMenuText(62, 11, Game.fillTemplate(rawText,
          Game.textArgs, '#'));

      // Price
      int prc = clickedUnit.computeCost(false);
      // With no bonus both prices match and one number is shown. Otherwise the base and the bonus
      // part are shown, for example 24+6 for a base of 24 with a 25 percent bonus.
      int monenyPrice = clickedUnit.computeCost(true);
      if (prc == monenyPrice) {
        Game.setMenuText(62, 15, Game.formatGrouped(prc, Game.numberFormat, "\u00a0"));
      } else {
        Game.setMenuText(62, 15, new StringBuffer().append(Game.formatGrouped(prc, Game.numberFormat, "\u00a0")).append("+").append(Game.formatGrouped((monenyPrice - prc), Game.numberFormat, "\u00a0")).toString());
      }

      // States 1, 2 and 4 show 0; other states show stats[6].
      int totalCapacity = clickedUnit.state == 2
          || clickedUnit.state == 1 ? 0 : (clickedUnit.state == 4 ? 0 : clickedUnit.stats[6]);
      Game.setMenuText(62, 17, new StringBuffer().append(Game.formatCount(totalCapacity, false)).toString());

      totalCapacity = clickedUnit.computeSlotOffset();
      Game.setMenuText(62, 19, Game.formatAmount((totalCapacity), Game.numberFormat));

      int current = clickedUnit.stats[0] + clickedUnit.stats[1];
      Game.setMenuText(62, 13, new StringBuffer().append(current).append("/4").toString());

      current = clickedUnit.stats[0] + clickedUnit.stats[1];
      String tipText = null;
      int tipType;

      // Chooses the tip for item 1 from the part total. With -1 the menu drops item 1 and uses a
      // shorter button list.
      if (current <= 1) {
        if (Game.isUnlocked(clickedUnit.kind2, clickedUnit.typeIndex)) {
          tipText = Game.getText(tipTable[6][9]);
          tipType = 6;
        } else {
          tipType = -1;
        }
      } else if (current >= clickedUnit.stats[2] + 2) {
        tipType = 10;
        tipText = Game.getText(tipTable[10][9]);
      } else if (clickedUnit.stats[8] > 0) {
        tipType = 7;
        tipText = new StringBuffer().append(Game.getText(tipTable[7][9])).append("\n")
            .append(Game.formatCount(clickedUnit.stats[8] - clickedUnit.actionId, false)).toString();
      } else {
        tipText = Game.getText(tipTable[1][9]);
        tipType = 1;
      }

      if (tipType == -1) {
        Game.menuButtons = (new int[] { 4, 3, 2 });
        Game.setMenuItemVisible(62, 1, false);
      } else {
        Game.setMenuItemVisible(actionTime, 1, true);
        configureSprite(1, tipType, tipText);
      }

      // The items are rebuilt only when the unit's stats[3] differs from the last value shown.
      if (cageIndex != activeIndex) {
        activeIndex = cageIndex;
        actionCode = cageIndex;
        Game.setMenuItemEnabled(62, 8, true);
        Game.setMenuItemProperty(62, 8, 6, cageIndex + 25);
        drawKindItems();
      }

      break;
    }
    case 1:
    {
      Game.setMenuText(64, 8, Game
          .getCageName(clickedUnit.typeIndex));

      int ova = clickedUnit.getCost();
      // States 5 and 6 show 0, state 4 shows the full cost, and other states the part already
      // done. With column 8 at 10000, a cost of 2 and stats[3] at 5000, that is 2 - 5000 * 2 /
      // 10000 = 1.
      int previousCost = clickedUnit.state == 6 || clickedUnit.state == 5 ? 0
          : (clickedUnit.state == 4 ? ova : (ova - (clickedUnit.stats[3] * ova / configTable[clickedUnit.typeIndex][8])));
      Game.setMenuText(64, 6, new StringBuffer().append(previousCost)
          .append("/").append(clickedUnit.getCost()).toString());

      int bonus = clickedUnit.stats[7];
      if (bonus == 0) {
        Game.setMenuText(64, 9, Game.formatAmount(clickedUnit
            .displayValue(false), Game.numberFormat));
      } else {
        String rawText = Game.getText(1001);
        Game.textArgs[0] = new StringBuffer().append(bonus)
            .toString();
        String bst = Game.fillTemplate(rawText, Game.textArgs, '#');
        Game.setMenuText(64, 9, new StringBuffer().append(Game.formatAmount(clickedUnit
            .displayValue(false), Game.numberFormat)).append(bst).toString());
      }

      drawKindItems();
      break;
    }

    case 2:
    {
      Game.setMenuText(63, 6, Game
          .getCageName(clickedUnit.typeIndex));

      drawKindItems();
      break;
    }
    case 3:
    {
      Game.setMenuText(65, 9, Game
          .getStableName(clickedUnit.typeIndex));

      // Until stats[4] reaches column 9, both values show as --.
      int limit = behaviorTable[clickedUnit.typeIndex][9];
      if (clickedUnit.stats[4] < limit) {
        Game.setMenuText(65, 7, "--");
        Game.setMenuText(65, 3, "--");
      } else {
        limit = behaviorTable[clickedUnit.typeIndex][9];
        int nextLimit = behaviorTable[clickedUnit.typeIndex][10];
        int value = clickedUnit.stats[4] < limit ? -1 : (clickedUnit.stats[5] >= nextLimit ? 0
            : clickedUnit.stats[3]);
        Game.setMenuText(65, 7, Game.formatCount(value, false));
        Game.setMenuText(65, 3, Game.formatAmount(behaviorTable[clickedUnit.typeIndex][16], Game.numberFormat));
      }

      drawKindItems();
      break;
    }

    case 4:
    {
      Game.setMenuText(66, 7, Game
          .getFieldName(clickedUnit.typeIndex));
      Game.setMenuText(66, 8, new StringBuffer("+").append(
          attrTable[clickedUnit.typeIndex][10]).append("%").toString());

      drawKindItems();
      break;
    }

    case 5:
    {
      Unit it = clickedUnit;
      Game.currentMenu = 68;
      String staminaText = Game.getText(991);
      Game.textArgs[0] = new StringBuffer().append(
          Game.getEnergy()).toString();
      Game.textArgs[1] = new StringBuffer().append(
          Game.getMaxEnergy()).toString();
      Game.setMenuText(68, 17, Game.fillTemplate(staminaText,
          Game.textArgs, '%'));
      Game.setMenuItemProperty(68, 4, 6, Game.slotStates[0] ? 20 : 21);
      Game.setMenuItemProperty(68, 5, 6, Game.slotStates[1] ? 20 : 21);
      Game.setMenuItemProperty(68, 6, 6, Game.slotStates[2] ? 20 : 21);
      Game.setMenuItemProperty(68, 7, 6, Game.slotStates[3] ? 20 : 21);
      Game.setMenuItemProperty(68, 8, 6, Game.slotStates[4] ? 20 : 21);

      String moneyText = Game.getText(996);
      Game.textArgs[0] = Game.formatAmount(Game.money,
          Game.numberFormat);
      Game.textArgs[1] = Game.formatCount(it.stats[0], false);
      Game.setMenuText(68, 15, Game.fillTemplate(moneyText,
          Game.textArgs, '%'));
      break;
    }

    case 6:
    {
      Game.setMenuText(67, 6, Game.getHouseName(
          clickedUnit.typeIndex));

      drawKindItems();

      break;
    }
    default:
      new StringBuffer(" WARNING: invalid type ").append(optionMax);
    }
  }


  private void destroy() {
    // Children are cleared only when state2 is not 2. The unit is dequeued before its slot is
    // emptied, so the slot index is still valid during dequeue.
    if (state2 != 2) {
      clearChildren();
    }
    dequeue(this);
    instances[slot] = null;
  }


  /**
   * Advances each existing part by the frame time.
   */
  private void updateSprites2() {
    if (parts == null)
      return;

    for (int i = 0; i < parts.length; i++) {
      if (parts[i] == null) {
        continue;
      }
      parts[i].advance(Game.frameTime);
    }
  }


  /**
   * Stores a rectangle cellsWide * 32 wide, reaching cellsTall * 8 below posY and cellsTall * 8 +
   * 48 above it. A 2 by 2 unit at screen (100, 200) gives 100, 136, 164 and 216. The sprite is
   * then drawn with the unit's palette.
   */
  private void updateBounds() {
    int ex = Game.toScreenX(posX);
    int ey = Game.toScreenY(posY);
    int w = cellsWide << 5;
    int h = cellsTall << 3;

    bounds2[0] = ex;
    bounds2[1] = ey - h - 48;
    bounds2[2] = ex + w;
    bounds2[3] = ey + h;

    int oldAnim = Game.sprites[spriteIndex].currentPalette;
    Game.sprites[spriteIndex].setPalette(animIndex);
    int idxCell = spriteFrame;
    Game.sprites[spriteIndex].drawCell(Game.graphics, idxCell, Game
        .toScreenX(posX), Game.toScreenY(posY), 0);
    Game.sprites[spriteIndex].setPalette(oldAnim);
  }


  /**
   * Part 10 is the indicator, placed at the root point in stats[40] and stats[41].
   */
  private void updateEffects() {
    if (parts[10] != null) {
      Animator part = parts[10];

      int ex = Game.toScreenX(posX + stats[40]);
      int ey = Game.toScreenY(posY + stats[41]);

      part.posX = ex;
      part.posY = ey;
    }
    if (actionState == 1) {
      cancelAction();
    } else if (stats[5] != -1) {
      Game.beginDraw();
      Game.drawAnimator(parts[10]);
      Game.endDraw();
    }

    if (effectTimer > 0) {
      effectTimer -= Game.frameTime;
      if (effectTimer <= 0) {
        effectTimer = 0;
      }

      // Over the effect's 3000, the image offset texY falls from 100 to 0, and the image fades out
      // in the last 1000. With 500 left, texY is 16 and alpha is 127.
      int texY = effectTimer * 100 / 3000;
      int alpha = effectTimer < 1000 ? (effectTimer * 255 / 1000) : 255;
      if (alpha < 255) {
        Game.beginLayer(12);
        Game.layerParams[12][1] = alpha;
      }
      Game.beginDraw();
      if (sprite != null && sprite.getRegionTotal() > 0) {
        sprite.drawCell(Game.graphics, effectId, Game
            .toScreenX(effectX), (texY + Game.toScreenY(effectY)), 0);
      }
      Game.endDraw();
      if (alpha < 255) {
        Game.endLayer(12);
      }
    }
  }


  private void drawLabel() {
    String caption = null;
    boolean force = false;

    // Flag 0x10000 shows label once in font palette 3 and is then cleared. Otherwise hintText
    // blinks until stats[19], showing while currentTime modulo 1000 is 250 or more.
    if ((flags & 0x10000) != 0) {
      caption = label;
      force = true;
      flags &= ~0x10000;
    } else {
      if (stats[19] > Game.currentTime) {
        int t = 1000;
        if (Game.currentTime % t >= (t / 2 / 2)) {
          caption = hintText;
        }
      }
    }

    if (caption != null) {
      if (force) {
        int texX = cellsWide << 4;
        Game.font.setPalette(3);
        Game.font.drawString(Game.graphics, caption, texX + Game.toScreenX(posX),
            Game.toScreenY(posY), 3);
      } else {
        Game.drawCaption(caption, 2, 18);
      }
    }
  }


  private void updateChildren() {
    // Restarts finished animations. Part 0 picks from 0 to 4, part 1 from 4 to 8, and parts 2 and
    // 3 from 8 to 15; each takes either the first value of its range or a random one from it.
    for (int i = 0; i < 10; i++) {
      if (parts[i] != null && parts[i].isFinished()) {
        if (i == 0) {
          if (Game.randomRange(0, 4) > 0) {
            parts[i].setAnimation(0, 1);
          } else {
            parts[i].setAnimation(Game.randomRange(0, 4), 1);
          }
        } else if (i == 1) {
          if (Game.randomRange(0, 4) > 0) {
            parts[i].setAnimation(4, 1);
          } else {
            parts[i].setAnimation(Game.randomRange(4, 8), 1);
          }
        } else if (i == 2 || i == 3) {
          if (Game.randomRange(0, 2) > 0) {
            parts[i].setAnimation(8, 1);
          } else {
            parts[i].setAnimation(Game.randomRange(8, 15), 1);
          }
        }
      }
    }

    // Parts take position pairs from stats[20] on, and addEntry stores the bounds of each drawn
    // part for clipping.
    for (int i = 20, j = 0; j < 10; j++) {
      if (parts[j] != null) {
        int ex = Game.toScreenX(posX + stats[i]);
        int ey = Game.toScreenY(posY + stats[i + 1]);
        Animator part = parts[j];
        part.posX = ex;
        part.posY = ey;
        i += 2;

        if (hasFlag(j)) {
          parts[j].posX = 1;
        } else {
          parts[j].posX = 0;
        }

        Game.drawAnimator(parts[j]);

        bounds2 = Game.getBounds(parts[j], parts[j].posX,
            parts[j].posY);
        addEntry(bounds2);
      }
    }
  }


  private void drawFrame() {
    Game.drawSpriteFrame(Game.sprites[spriteIndex], spriteFrame, posX, posY);
  }


  /**
   * Reserves the first free slot and builds the unit there; the caller gets the slot index.
   */
  public static int create(int kind, int typ, int flags, int x, int y) {
    int slot = allocSlot2();
    instances[slot] = new Unit(kind, typ, slot, flags,
                             x, y);

    return slot;
  }


  /**
   * A rectangle is stored only for units with a sprite, and only while fewer than 410 are held.
   */
  private void addEntry(int[] bounds) {
    if (spriteIndex != -1 && drawCount < clipRects.length) {
      clipRects[drawCount][0] = bounds[0];
      clipRects[drawCount][1] = bounds[1];
      clipRects[drawCount][2] = bounds[2];
      clipRects[drawCount][3] = bounds[3];

      drawCount++;
    }
  }


  private void refreshFirstPart() {
    updateFirstPart();
  }


  private int previousDirection() {
    // Previous direction in the same order; 0 wraps to 3.
    return stats[2] > 0 ? stats[2] - 1 : 3;
  }


  private int computeRange() {
    // stats[0] is halved when a type-8 kind-40 unit is found, so 30 becomes 15.
    return findNearby(40, 8) == null ? stats[0] : stats[0] / 2;
  }


  /**
   * Returns 2 when the tap hits part 0, 1 when it hits only the footprint, and 0 otherwise or when
   * input belongs elsewhere.
   */
  private int getActionType() {
    int action = 0;
    updateState();
    if (canControl()) {
      if (hitsPart(0)) {
        action = 2;
      } else if (isOnPlayer()) {
        action = 1;
      }
    }
    return action;
  }


  private void performAction() {
    if (getActionType() == 2) {
      Game.clearSelection();
      Game.selectTarget(stats[9]);
      Game.setOption(43, false);
      Game.commitSelection();
    }
  }


  private void chooseDirection() {
    // A new direction is drawn unless the way ahead is open and both sides are blocked. One of
    // three random rules then picks: turn only when blocked, prefer the next direction, or prefer
    // the previous one, each falling back to the other choices.
    if (!isDirectionFree(stats[2])
        || isDirectionFree(previousDirection())
        || isDirectionFree(nextDirection())) {
      switch (Math.abs(Game.random.nextInt()) % 3) {
      case 0: {
        if (!isDirectionFree(stats[2])) {
          if (isDirectionFree(firstFreeDirection())) {
            stats[2] = firstFreeDirection();
          } else if (isDirectionFree(nextDirection())) {
            stats[2] = nextDirection();
          } else {
            stats[2] = previousDirection();
          }
        }
        break;
      }
      case 1:
        if (isDirectionFree(nextDirection())) {
          stats[2] = nextDirection();
        } else if (isDirectionFree(previousDirection())) {
          stats[2] = previousDirection();
        } else {
          stats[2] = firstFreeDirection();
        }
        break;
      default:
        if (isDirectionFree(previousDirection())) {
          stats[2] = previousDirection();
        } else if (isDirectionFree(nextDirection())) {
          stats[2] = nextDirection();
        } else {
          stats[2] = firstFreeDirection();
        }
      }
    }

    int dir = stats[2];
    // position and speed in 8-bit fixed point
    stats[3] = posX << 8;
    stats[4] = posY << 8;
    stats[6] = 16 << 8;
    stats[7] = 8 << 8;

    // Each move covers 16 pixels across and 8 down in 8-bit fixed point. Direction 0 makes both
    // negative, 1 only y, 3 only x, and 2 neither.
    if (dir == 0 || dir == 3) {
      stats[6] = -stats[6];
    }

    if (dir == 0 || dir == 1) {
      stats[7] = -stats[7];
    }

    // stats[5] becomes the span of the move, a random value scaled from 80 << 10.
    stats[5] = Game.randomScaled(80 << 10);
    parts[1].setAnimation(dir, -1);
  }


  private void toggleSpawn() {
    // While world flag 2 is set, the spawner shows frame 0 and drops kind-102 items; otherwise it
    // shows frame 1. A change of frame invalidates the screen.
    boolean canSpawn = (Game.worldFlags & 2) != 0;
    int oldAnim = spriteFrame;
    if (canSpawn) {
      spriteFrame = 0;

      if (canSpawn(1)) {
        int map = Game.currentMap;
        Unit found = findFirst(102, -1, map, -1);
        int count = 0;
        while (found != null) {
          count++;
          found = findNext(102, -1, map, -1);
        }

        // Existing kind-102 units are counted with the current map as the action-group filter; no
        // new one is made once there are 16.
        animTick = count;

        // at most 16 spawned items per map
        if (animTick < 16) {
          int x = stats[2];
          int y = stats[3];
          int m = collisionFlag;

          Unit child = null;

          // The item appears at the tile held in stats[2] and stats[3], and only when that tile is
          // free.
          if (Game.isTileFree(x, y)) {
            int ci = allocSlot();
            child = Unit.instances[ci];

            child.stats = new int[10];

            child.stats[0] = 0;
            child.stats[1] = 2000;
            child.stats[9] = -1;

            child.kind2 = 102;
            child.typeIndex = 0;
            child.slot = ci;
            child.flags = 0;
            child.collisionFlag = m;
            child.tileX = x;
            child.tileY = y;

            Game.tileToWorld(child.collisionFlag, child.tileX,
                child.tileY);
            child.posX = Game.resultX;
            child.posY = Game.resultY;

            child.cellsWide = 1;
            child.cellsTall = 1;
            child.spriteIndex = Math.abs(Game.random
                .nextInt()) % 5 + 100;
            child.spriteFrame = 0;

            child.allocParts(2);
            child.initPart(1, child.spriteIndex, false);

            child.anchorOffset = new int[3];
            child.anchorOffset[0] = 16;
            child.anchorOffset[1] = -40;
            child.anchorOffset[2] = -1;
            child.initPart(0, 23, true);

            child.setTarget(-1);

            enqueue(child);

            child.resetState(true);

            int animId = Game.getFirstWidth();
            if (animId != -1) {
              child.setFrame(animId, (Game.animTable[animId][8] - 1));
            }
          }
          if (child != null) {
            animTick++;
          }
        }

        // nextInt modulo 5000 lies between -4999 and 4999, so the next spawn waits between 5001
        // and 14999.
        int timer = Game.random.nextInt() % 5000 + 10000;
        stats[1] = timer;
      } else {
        decayStat(1, false);
      }
    } else {
      spriteFrame = 1;
    }
    if (spriteFrame != oldAnim) {
      Game.invalidate();
    }
  }


  /**
   * Draws label once in palette 3 when 0x10000 is set and typeIndex is a normal kind, then clears
   * the flag.
   */
  private void drawFlaggedLabel() {
    if ((flags & 0x10000) != 0 && isNormalKind(typeIndex)) {
      int texX = cellsWide << 4;
      Game.font.setPalette(3);
      Game.font.drawString(Game.graphics, label, texX + Game.toScreenX(posX),
          Game.toScreenY(posY), 3);
      flags &= ~0x10000;
    }
  }




    static int[] scratchBuffer = new int[20];

    static int sharedValue;

    static int[] regionBounds = new int[4];

    static Unit selectedUnit;


    /**
     * Extra amount that decayStat subtracts when nullBuffer is set, after which it is cleared;
     * decayDrain also clears it.
     */
    public int speed;

    private int[] screenBounds = new int[4];

    /**
     * Palette used by the kind-38 and kind-41 draws; the start value is -1.
     */
    private int palette = -1;

    /**
     * A value of 1 makes drawSecondPart show the cooldown bar, and 5 makes drawByQuadrant blink
     * its marker.
     */
    public int displayMode = 0;


    /**
     * Stores the same rectangle as updateBounds in screenBounds and draws the sprite with palette.
     */
    private void drawWithBounds() {
        int screenX = Game.toScreenX(posX);
        int screenY = Game.toScreenY(posY);
        int width = cellsWide << 5;
        int height = cellsTall << 3;
        screenBounds[0] = screenX;
        screenBounds[1] = screenY - height - 48;
        screenBounds[2] = screenX + width;
        screenBounds[3] = screenY + height;
        int oldPalette = Game.sprites[spriteIndex].currentPalette;
        Game.sprites[spriteIndex].setPalette(palette);
        Game.sprites[spriteIndex].drawCell(Game.graphics, spriteFrame, Game.toScreenX(posX), Game.toScreenY(posY), 0);
        Game.sprites[spriteIndex].setPalette(oldPalette);
        // The overlay sprite, at behaviorTable column 4 plus 149, is drawn only once stats[4] reaches
        // the threshold in column 9.
        int threshold = behaviorTable[typeIndex][9];
        if (stats[4] >= threshold) {
            Game.sprites[behaviorTable[typeIndex][4] + 149].drawCell(Game.graphics, stats[5], Game.toScreenX(posX), Game.toScreenY(posY), 0);
        }
    }


    private void drawWorldSprites() {
        Game.drawSpriteAt(Game.sprites[spriteIndex], spriteFrame, posX, posY);
        Game.drawSpriteAt(Game.sprites[behaviorTable[typeIndex][4] + 149], stats[5], posX, posY);
    }


    private void drawFirstPart() {
        if (parts[0].currentAnim != -1) {
            Animator part = parts[0];
            int x0 = Game.toScreenX(posX);
            int y0 = Game.toScreenY(posY);
            part.posX = x0;
            part.posY = y0;
            Game.drawPart(parts[0]);
        }
    }


    /**
     * Part 1 sits at the stats[0] and stats[1] offset and is drawn unless stats[2] is -1.
     */
    private void drawSecondPart() {
        if (parts[1] != null) {
            Animator part = parts[1];
            int x0 = Game.toScreenX(posX + stats[0]);
            int y0 = Game.toScreenY(posY + stats[1]);
            part.posX = x0;
            part.posY = y0;
        }
        if (displayMode == 1) {
            cancelAction();
        } else if (stats[2] != -1) {
            Game.pushState();
            Game.drawPart(parts[1]);
            Game.popState();
        }
    }


    private void drawPartAndUpdateBounds() {
        Animator part = parts[1];
        int x0 = Game.toScreenX(posX);
        int y0 = Game.toScreenY(posY);
        part.posX = x0;
        part.posY = y0;
        Game.drawPart(part);
        Animator drawn = parts[1];
        if (drawn.currentAnim >= 0) {
            screenBounds = Game.getPartBounds(drawn, drawn.posX, drawn.posY);
        }
    }


    /**
     * Chooses between two columns of the kind's table: the alternative column applies when the
     * flag column is 0 or more and that game flag is set. Kinds without a table give -1.
     */
    static final int clampInt(int n, int idx) {
        int ret = -1;

        switch (n) {
        case 101:
            ret = kind101Table[idx][2];
            break;
        case 41:
            ret = behaviorTable[idx][7] >= 0 &&
                Game.isFlagSet(behaviorTable[idx][7]) ?
                behaviorTable[idx][8] : behaviorTable[idx][5];
            break;
        case 40:
            ret = configTable[idx][6] >= 0 &&
                Game.isFlagSet(configTable[idx][6]) ?
                configTable[idx][7] : configTable[idx][4];
            break;
        case 39:
            ret = animTable[idx][5] >= 0 &&
                Game.isFlagSet(animTable[idx][5]) ?
                animTable[idx][6] : animTable[idx][3];
            break;
        case 38:
            ret = attrTable[idx][5] >= 0 &&
                Game.isFlagSet(attrTable[idx][5]) ?
                attrTable[idx][6] : attrTable[idx][3];
            break;
        }
        return ret;
    }


    /**
     * Lowers stats[idx] by the frame time. With nullBuffer set, speed is subtracted too and then
     * cleared, so it counts only once.
     */
    private void decayStat(int idx, boolean nullBuffer) {
        stats[idx] -= Game.frameTime;
        if (nullBuffer) {
            stats[idx] -= speed;
            speed = 0;
        }
    }


    /**
     * The third filter is Game.currentMap, matched against actionId; y filters typeIndex.
     */
    static Unit findNearby(int x, int y) {
        return findFirst(x, y, Game.currentMap, -1);
    }


    /**
     * Kind 103. When stats[6] is 1, part 0 is cleared inside a clip ending at posY, raised by 12
     * plus stats[4]. Then part 1 is cleared and a marker frame from 11 to 20 is drawn, chosen by
     * the screen band the unit stands in.
     */
    private void drawByQuadrant() {
        int states = 0;

        if (stats[6] == 1) {

            final int cx = Game.clipX(Game.graphics);
            final int cy = Game.clipY(Game.graphics);
            final int cw = Game.clipWidth(Game.graphics);
            final int ch = Game.clipHeight(Game.graphics);

            Game.setClip(Game.graphics, 0, 0, 240, posY);
            parts[0].posX = posX;
            parts[0].posY = posY - 12 - stats[4];
            parts[0].clear();
            Game.setClip(Game.graphics, cx, cy, cw, ch);

        }

        parts[1].posX = posX;
        parts[1].posY = posY;
        parts[1].clear();

        // marker frame depends on the screen region the unit stands in
        quadrant: {
            if (posY < 80) {
                if (posX <= 80) {
                    Game.sprites[6].drawCell(Game.graphics, 11, posX, posY, states);
                } else if (posX >= 80) {
                    if (posX <= 160) {
                        Game.sprites[6].drawCell(Game.graphics, 12, posX, posY, states);
                    } else {
                        Game.sprites[6].drawCell(Game.graphics, 13, posX, posY, states);
                    }
                } else {
                    Game.sprites[6].drawCell(Game.graphics, 13, posX, posY, states);
                }
            } else {
                // A posY of exactly 80 matches neither band and falls through to frame 20.
                if (posY > 80 && posY <= 160) {
                    if (posX < 80) {
                        Game.sprites[6].drawCell(Game.graphics, 14, posX, posY, states);
                        break quadrant;
                    }
                    if (posX >= 80 && posX <= 160) {
                        Game.sprites[6].drawCell(Game.graphics, 15, posX, posY, states);
                        break quadrant;
                    }
                    Game.sprites[6].drawCell(Game.graphics, 16, posX, posY, states);
                    break quadrant;
                }
                if (posY > 160) {
                    if (posY <= 213) {
                        if (posX < 80) {
                            Game.sprites[6].drawCell(Game.graphics, 17, posX, posY, states);
                        } else if (posX >= 80) {
                            if (posX <= 160) {
                                Game.sprites[6].drawCell(Game.graphics, 18, posX, posY, states);
                            } else {
                                Game.sprites[6].drawCell(Game.graphics, 19, posX, posY, states);
                            }
                        } else {
                            Game.sprites[6].drawCell(Game.graphics, 19, posX, posY, states);
                        }
                    } else {
                        Game.sprites[6].drawCell(Game.graphics, 20, posX, posY, states);
                    }
                } else {
                    Game.sprites[6].drawCell(Game.graphics, 20, posX, posY, states);
                }
            }
        }

        // In display mode 5 the marker blinks, showing while stats[2] modulo 300 is 200 or more.
        if (displayMode == 5 && stats[2] % 300 >= 200) {

            Game.sprites[17].drawCell(Game.graphics, 0, posX, posY - 12, states);
        }
    }


    private void drawIcon() {
        // Frame 2 when stats[4] is 1, 1 when stats[3] is 1, otherwise 0; the unit sprite is drawn
        // over it only in the first two cases. When stats[6] is not 100, slot 13 is pushed with
        // that value for the draw and popped afterwards.
        int itemIndex = stats[4] == 1 ? 2 : stats[3] == 1 ? 1 : 0;

        if (stats[6] != 100) {
            Game.pushSlot(13);
            Game.slotTable[13][1] = stats[6];
        }

        Game.sprites[19].drawCell(Game.graphics, itemIndex, posX, posY, 0);
        if (stats[3] == 1 || stats[4] == 1) {
            Game.sprites[spriteIndex].drawCell(Game.graphics, spriteFrame, posX, posY, 0);
        }

        if (stats[6] != 100) {
            Game.popSlot(13);
        }

        if (Game.mode == 2) {
            Game.sprites[19].drawCell(Game.graphics, 4, Game.hudX, Game.hudY, 0);
        }
    }


    /**
     * Draws one icon per sequence entry, spaced by the element width plus 21 and flagged 2 for
     * done, 0 for current and 1 for pending. previewArray must hold stats[1] entries, and partPool
     * must exist.
     */
    private void drawItemList() {
        Game.loadRegion(regionBounds, 46, 5);

        int y = regionBounds[2] - regionBounds[0] + 1 + 20;
        int itemQuantity = stats[1];

        for (int i = 0; i < itemQuantity; i++) {
            int x = i * y;
            Game.setRegionFlag(46, 5, i < focusIndex ? 2 : i == focusIndex ? 0 : 1);
            Game.setRegionPos(46, 5, x, 0);
            int idx = previewArray[i] * 3;
            partPool[idx].sprite.drawCell(Game.graphics, 0, x + Game.regionTable[46][5][2], Game.regionTable[46][5][3], 0);
        }
    }


    /**
     * The item's parts are the pooled animators for its type, which every other item of that type
     * also uses.
     */
    private void initParts() {
        if (stats == null || stats.length < 17) {
            stats = new int[17];
        }
        allocParts(3);
        for (int j = 0; j < 3; j++) {
            int idx = typeIndex * 3 + j;
            parts[j] = partPool[idx];
        }

        stats[12] = 0;
        setPendingTarget(1);
    }


    /**
     * Kind 101 places itself on the tile under its position on the current map, reads its anchor
     * into stats[0] and stats[1], joins the draw list and sets flag 0x2000.
     */
    private void initPlacement() {
        cellsWide = cellsTall = 1;
        spriteIndex = kind101Table[typeIndex][1] + 108;
        spriteFrame = 15;
        collisionFlag = Game.currentMap;
        Game.locate(collisionFlag, posX, posY);
        initPosition(collisionFlag, Game.locateX, Game.locateY);
        Game.fillFrameInfo(Game.sprites[spriteIndex], spriteFrame, scratchBuffer, 0, 0, 0, true);
        stats[0] = scratchBuffer[0];
        stats[1] = scratchBuffer[1];
        enqueue(this);
        flags |= 0x2000;
        state = 0;
    }


    /**
     * Kinds 38, 40 and 41 keep their anchor in stats[0] and stats[1], and kind 39 in stats[40] and
     * stats[41]; every other kind needs anchorOffset.
     */
    private void updateOffset() {
        switch (kind2) {
            case 40:
            case 41:
            case 38:
                offsetX = stats[0];
                offsetY = stats[1];
                break;
            case 39:
                offsetX = stats[40];
                offsetY = stats[41];
                break;
            default:
                offsetX = anchorOffset[0];
                offsetY = anchorOffset[1];
                break;

        }
    }


    /**
     * cooldown falls by 50 per call and stops at 0, whatever the frame time.
     */
    private void decayDrain() {
        if (cooldown > 0) {
            cooldown -= 50;
            if (cooldown <= 0) {
                cooldown = 0;
            }
        }
        speed = 0;
    }


    /**
     * Draws the cooldown bar: frame 0 as the track, frame 1 clipped to the filled width and frame
     * 2 at the end of the fill. With a width of 40, cooldown 30 and extraIndex 120, the fill is 40
     * - 30 * 40 / 120 = 30. extraIndex must not be 0.
     */
    private void cancelAction() {
        Sprite satelite = Game.sprites[33];
        updateOffset();

        final int x0 = Game.toScreenX(posX + offsetX);
        final int y0 = Game.toScreenY(posY + offsetY);

        readBounds(satelite, Game.boundsScratch);

        int val = Game.boundsScratch[2] - Game.boundsScratch[0];
        int alt = val - cooldown * val / extraIndex;

        int others = Game.boundsScratch[3] - Game.boundsScratch[1];

        Game.pushState();
        satelite.drawCell(Game.graphics, 0, x0, y0, 0);
        // Afterwards the clip is reset to the full 240 by 320 screen.
        Game.setClip(Game.graphics, x0 + Game.boundsScratch[0], 0, alt, 320);
        satelite.drawCell(Game.graphics, 1, x0, y0, 0);
        Game.setClip(Game.graphics, 0, 0, 240, 320);
        satelite.drawCell(Game.graphics, 2, alt + (Game.boundsScratch[0] + x0), y0, 0);
        int lastid = Game.font.currentPalette;
        Game.font.setPalette(0);
        Game.font.drawString(Game.graphics, Game.getText(kind + 227), x0, y0 - others - 1, 33);
        Game.font.setPalette(lastid);

        Game.popState();
    }


    static Unit findAttackable(int team, int depth) {
        Unit entity = findFirst(39, team, depth, -1);
        // Returns null when nothing is found, when the unit is the focus unit with flag 0x200 set,
        // when stats[0] is 2 or more, or when stats[1] exceeds animTable column 7.
        return entity == null || Game.focusUnit == entity && ((Game.focusUnit.flags & 0x200) != 0x00) || (2 - entity.stats[0]) <= 0 || animTable[entity.typeIndex][7] - entity.stats[1] < 0 ? null : entity;
    }


    /**
     * Clears the game flag for the kind, shows subtype 11 for 3000, asks for action state 1 and
     * sets state 14, whose expiry calls respawn.
     */
    private void startDying() {
        dispatchUpdate(-1);

        switch (kind2) {
        case 40:
            Game.setFlag(20, false);
            break;
        case 39:
            Game.setFlag(23, false);
            break;
        case 41:
            Game.setFlag(44, false);
        break;
        }
        setSubtype(11, 3000);
        setPendingTarget(1);
        state = 14;
    }


    static Unit findAlive(int team, int depth) {
        // Also null when the unit found has no draw flags.
        Unit c = findFirst(39, team, depth, -1);
        return c == null || !c.hasDrawFlags() ? null : c;
    }


    /**
     * Costs a life; at 0 lives, the next scene is queued and message 13 shown. The unit is then
     * reset to the stage values and set to state 15.
     */
    private void respawn() {
        Game.clearSlot(0);
        Game.clearSlot(4);
        Game.setSlotRange(29, -1, -1, -1);
        if (--Game.lives <= 0) {
            Game.lives = 0;
            Game.nextScene = Game.stage[4];
            Game.showMessage(13, Game.getText(161), 19, true);
        }

        dispatchUpdate(-1);
        setStat(this, 1, Game.stage[6]);
        setStat(this, 0, Game.stage[5]);
        setPendingTarget(0);
        state = 15;
        Game.clearSlot(0);
        Game.clearSlot(4);
    }


    static Unit findReadyAt(int team, int depth) {
        Unit entity = findFirst(39, team, depth, -1);
        // Only a kind-39 unit in state 11 counts.
        return entity == null || !(entity.kind2 == 39 && entity.state == 11) ? null : entity;
    }


    /**
     * Gives 1 when the flag column is 0 or more and that flag is set, otherwise the table column;
     * kinds without a table give -1.
     */
    static final int getAltValue(int n, int idx) {
        int value = 1;

        switch (n) {
        case 101:
            value = kind101Table[idx][3];
            break;
        case 41:
            value = behaviorTable[idx][7] >= 0 &&
                Game.isFlagSet(behaviorTable[idx][7]) ? 1 : behaviorTable[idx][6];
            break;
        case 40:
            value = configTable[idx][6] >= 0 &&
                Game.isFlagSet(configTable[idx][6]) ? 1 : configTable[idx][5];
            break;
        case 39:
            value = animTable[idx][5] >= 0 &&
                Game.isFlagSet(animTable[idx][5]) ? 1 : animTable[idx][4];
            break;
        case 38:
            value = attrTable[idx][5] >= 0 &&
                Game.isFlagSet(attrTable[idx][5]) ? 1 : attrTable[idx][4];
            break;
        default:
            value = -1;
            break;
        }
        return value;
    }


    /**
     * Returns the first of maps 0 and 1 that holds the whole footprint, or -1. Both axes are
     * checked against worldSize column 1, so at (10, 4) a 3 by 2 unit needs that column to be
     * above 12.
     */
    public static int computeDamage(int x, int y, int w, int h) {
        for (int i = 0; i < 0x02; i++) {
            Game.locate(i, x, y);
            if (Game.locateX >= 0 && Game.locateX + w - 1 < Game.worldSize[i][1] &&
                    Game.locateY >= 0 && Game.locateY + h - 1 < Game.worldSize[i][1]) {
                return i;
            }
        }
        return -1;
    }


    private int getAttack(boolean hasDec, boolean hasSprite) {

        int altValue = 0;
        // stats[18] holds the neighbour bonus written by resolveCollisions.
        if (hasSprite) {
            altValue += stats[18];
        }

        // stats[3] of 1 adds 15 and 2 adds 25. A stats[0] + stats[1] total of 2, 3 or 4 then adds
        // animTable column 29, 30 or 31; other totals add nothing.
        if (hasDec && stats[3] != 0) {
            if (stats[3] == 1) {
                altValue += 15;
            } else if (stats[3] == 2) {
                altValue += 25;
            }

            int sum2 = stats[0] + stats[1];
            if (sum2 == 2) {
                altValue += animTable[typeIndex][29];
            } else if (sum2 == 3) {
                altValue += animTable[typeIndex][30];
            } else if (sum2 == 4) {
                altValue += animTable[typeIndex][31];
            }
        }
        return altValue;
    }


    /**
     * Restores one unit from the saved record at ofs into the first free slot and returns that
     * slot.
     */
    public static int readShort(byte[] src, int ofs) {
        int slot = allocSlot2();
        instances[slot] = new Unit(src, slot, ofs);
        return slot;
    }


    /**
     * Sets the state of the first kind-39 unit of type x in group sidx, asks for action state 0
     * and refreshes its indicator. Returns false when no unit matches.
     */
    static boolean isBlocked(int x, int y, int sidx) {
        Unit entity = findFirst(39, x, sidx, -1);
        if (entity != null) {
            entity.state = y;
            entity.setPendingTarget(0);
            entity.chooseAction();
            return true;
        }
        return false;
    }


    private void drawAtScreen() {
        int val = spriteFrame;
        Game.sprites[spriteIndex].drawCell(Game.graphics, val, Game.toScreenX(posX), Game.toScreenY(posY), 0);
    }


    private void drawAt2() {
        Game.drawSpriteAt(Game.sprites[spriteIndex], spriteFrame, posX, posY);
    }


    /**
     * Part 0 moves to the anchor, advances by the frame time and is drawn, but only while it has
     * an animation.
     */
    private void updateFirstPart() {
        Animator firstPart = parts[0];
        if (firstPart != null && firstPart.currentAnim >= 0) {
            int x0 = Game.toScreenX(posX + anchorOffset[0]);
            int y0 = Game.toScreenY(posY + anchorOffset[1]);
            firstPart.posX = x0;
            firstPart.posY = y0;
            firstPart.advance(Game.frameTime);
            Game.pushState();
            Game.drawPart(firstPart);
            Game.popState();
        }
    }


    private void tickCooldown() {
        if (cooldown2 > 0) {
            cooldown2 -= Game.frameTime;
            if (cooldown2 <= 0) {
                cooldown2 = 0;
            }
        }
    }


    private void drawCooldownBar() {
        Game.pushState();
        Sprite satelite = Game.sprites[33];
        int offX = anchorOffset[0];
        int offY = anchorOffset[1];
        int x0 = Game.toScreenX(offX + posX);
        int y0 = Game.toScreenY(posY + offY);

        readBounds(satelite, regionBounds);

        int val = regionBounds[2] - regionBounds[0];
        // maxCooldown is kept at 1 or more for the division. With 1000 left of 2000 and a width of
        // 40, the fill is 20.
        maxCooldown = Math.max(1, maxCooldown);
        int alt = val - cooldown2 * val / maxCooldown;
        int others = regionBounds[3] - regionBounds[1];
        satelite.drawCell(Game.graphics, 0, x0, y0, 0);
        Game.setClip(Game.graphics, regionBounds[0] + x0, 0, alt, 320);
        satelite.drawCell(Game.graphics, 1, x0, y0, 0);
        Game.setClip(Game.graphics, 0, 0, 240, 320);
        satelite.drawCell(Game.graphics, 2, alt + (regionBounds[0] + x0), y0, 0);

        int val2 = Game.font.currentPalette;
        Game.font.setPalette(0);
        // The label is text labelIndex + 227, drawn just above the bar.
        Game.font.drawString(Game.graphics, Game.getText(labelIndex + 227), x0, y0 - others - 1, 33);
        Game.font.setPalette(val2);

        Game.popState();
    }


    private static void drawKindItems() {
        int itemIndex = kindBase[actionType];

        // itemIndex advances for every entry, including -1 ones, so menu positions stay aligned
        // with the actionTable list. A -1 entry hides its item.
        for (int i = 0; i < actionTable[actionType][actionCode].length; i++) {
            int actionIndex = actionTable[actionType][actionCode][i];

            if (actionIndex == -1) {
                Game.setActionFlag(actionTime, itemIndex, false);
            } else if (actionType == 2) {
                Game.setCursor(clickedUnit.kind2, clickedUnit.typeIndex);
                Game.setSlotFlag(actionTime, 1, true);
                Game.setSlotValue(actionTime, 1, Game.pickIndex(Game.cursorIndex, Game.cursorTarget));
            } else if (actionType == 4) {
                Game.setCursor(clickedUnit.kind2, clickedUnit.typeIndex);
                Game.setSlotFlag(actionTime, 1, true);
                Game.setSlotValue(actionTime, 1, Game.pickIndex(Game.cursorIndex, Game.cursorTarget));
            } else if (actionType == 6) {
                Game.setCursor(clickedUnit.kind2, clickedUnit.typeIndex);
                Game.setSlotFlag(actionTime, 1, true);
                Game.setSlotValue(actionTime, 1, Game.pickIndex(Game.cursorIndex, Game.cursorTarget));
            }

            if (actionIndex != -1) {

                if (actionTable2[actionIndex] != null) {
                    configureSprite(itemIndex, actionIndex, Game.getText(actionTable2[actionIndex][9]));
                }
                boolean flag = false;

                // Only action 6 is enabled, and only for a kind-39 unit whose stats[0] is not 1.
                switch (actionIndex) {
                    case 6:
                        flag = clickedUnit.kind2 == 39 && clickedUnit.stats[0] != 1;
                        break;
                }

                Game.setActionEnabled(actionTime, itemIndex, flag);
                Game.setActionState(actionTime, itemIndex, flag);
                Game.setActionFlag(actionTime, itemIndex, true);
            }
            itemIndex++;
        }
    }


    /**
     * Menu position of action idx. Actions 1, 6, 7 and 10 sit at position 1 in menu type 0 and
     * nowhere else. Other actions are looked up in the list for the current actionType and
     * actionCode, counting up from kindBase[nX].
     */
    static int getSlotIndex(int nX, int idx) {
        if (idx != 1 && idx != 6 && idx != 7 && idx != 10) {
            int itemIndex = kindBase[nX];

            int[] list = actionTable[actionType][actionCode];

            for (int i = 0; i < list.length; i++) {
                if (list[i] == idx) {
                    return itemIndex;
                }
                itemIndex++;
            }
            return -1;
        }

        if (nX != 0) {
            return -1;
        }

        return 1;
    }


    /**
     * Uses frame 1 of the given sprite, reads its anchor into anchorOffset, builds part 0 on
     * sequence 8 and clears its animation.
     */
    private void initWithSprite(int n) {
        flags |= 0x2000;
        spriteIndex = n;
        spriteFrame = 1;
        anchorOffset = new int[3];
        Game.fillFrameInfo(Game.sprites[spriteIndex], spriteFrame, resultBuffer, 0, 0, 0, true);
        anchorOffset[0] = resultBuffer[0];
        anchorOffset[1] = resultBuffer[1];
        allocParts(1);
        initPart(0, 8, true);
        initPart(0, 8, true);
        setTarget(-1);
    }


    /**
     * With b false every unit ticks; with b true only units reporting isDone do. The slot is
     * checked again after tick before event 4 is sent.
     */
    public static void setMusic(boolean b) {
        for (int i = 0; i < capacity; i++) {
            if (instances[i] != null && (instances[i].isDone() || !b)) {
                instances[i].tick();
                if (instances[i] != null) {
                    instances[i].handleEvent2(4);
                }
            }
        }
    }


    /**
     * True when the first kind-39 unit of this type in group 0 has a stats[0] of 2 or more.
     */
    static boolean hasStack(int nInstances) {
        Unit entity = findFirst(39, nInstances, 0, -1);
        return entity != null && entity.stats[0] >= 2;
    }
    static Animator sharedPart;

    static String bonusLabel;

    static int popupTiming;

    static int popupStyle;

    static int popupOffsetX;

    static int x;

    static int y;

    static Unit focusUnit;

    /**
     * Per-unit table, cleared by kind 102 on the draw event while up input is held.
     */
    private int[] dynamicTable = new int[4];

    /**
     * rewardIcon and rewardBurst are HUD animators taken from Game for the length of a pickup's
     * flight.
     */
    private Animator rewardIcon = null;

    private Animator rewardBurst = null;


    // Dispatches an event to the behaviour of this unit's kind and current action state.
    public final void handleEvent2(int eventId)
    {
        int i;

        // Event 3 comes from the input and update walks, 4 from setMusic, 9 and 12 from
        // renderLayer and endTurn, 10 from processInactive, and 11 and 13 from clearAll. Each kind
        // handles only some of these.
        switch (kind2)
        {
        case 38:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                    updateState();
                    if (!canInteract())
                    {
                        break;
                    }
                    // Placement is not offered in state 15.
                    if (state != 15 && isOnPlayer())
                    {
                        setPlaced(true);
                    }
                    break;

                case 4:
                    handleWaitTimeout();
                    if (Game.gameMode == 2 && Game.focusUnit == this)
                    {
                        // bonusLabel is rebuilt only when the bonus value changes.
                        if (bonusPercent != attrTable[typeIndex][10])
                        {
                            bonusPercent = attrTable[typeIndex][10];
                            bonusLabel = Game.getString(146) + " +" + bonusPercent + "%";
                        }

                        // Mark neighbouring units of kinds 39 and 40 that touch the surrounding area
                        int searchKind = 39;
                        // Grows the footprint by one tile on each side and marks touching kind-39
                        // units, then kind-40 units, with 0x10000, so each draws the bonus label
                        // once.
                        Unit other = findByKind(39);
                        int left = tileX - 1;
                        int top = tileY - 1;
                        int width = cellsWide + 2;
                        int height = cellsTall + 2;
                        while (other != null)
                        {
                            if (other.hitTest(left, top, width, height))
                            {
                                other.flags |= 0x10000;
                            }

                            other = findNextInCurrentZone(searchKind);
                            if (other == null && searchKind == 39)
                            {
                                searchKind = 40;
                                other = findByKind(40);
                            }
                        }
                    }
                    break;

                case 9:
                    // The sprite comes from the shared Game.sprites array. Its palette is
                    // saved and restored around the draw so other units keep theirs.
                    int savedPal = Game.sprites[spriteIndex].getPalette();
                    Game.sprites[spriteIndex].setPalette(palette);
                    int frame = this.spriteFrame;
                    // Draws into Game.buffer, where the other kinds draw into Game.graphics.
                    Game.sprites[spriteIndex].drawCell(
                        Game.buffer, frame,
                        Game.toScreenX(posX),
                        Game.toScreenY(posY), 0);
                    Game.sprites[spriteIndex].setPalette(savedPal);
                    break;

                case 10:
                    Game.drawSpriteAt(Game.sprites[spriteIndex], this.spriteFrame, posX, posY);
                    break;
                }
                break;
            }
            break;

        case 39:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    // Event 0 releases every part.
                    if (parts != null)
                    {
                        for (int i2 = 0; i2 < parts.length; i2++)
                        {
                            if (parts[i2] != null)
                            {
                                parts[i2].release();
                            }
                        }
                    }
                    break;

                case 3:
                    // Skipped while this unit is the one being selected.
                    if (!isSelecting() || getSelectedUnit() != this)
                    {
                        updateState();
                        if (canInteract())
                        {
                            boolean touched = isOnPlayer() || hitsPart(10);
                            boolean handled;
                            if (touched)
                            {
                                setOrientation(true);
                                handled = true;
                            }
                            else
                            {
                                handled = false;
                            }

                            // With no indicator, 0x400 is cleared, and the tap counts as handled
                            // only when it touched the unit.
                            if (stats[5] == -1)
                            {
                                flags &= ~0x400;
                            }
                            else if (touched)
                            {
                                // A touch on a unit showing an indicator acts by state. State 13
                                // starts dying. A stats[8] of 0 opens a dialog, or finishes the
                                // turn when stats[9] is set. State 2 pays getCost, state 4 starts
                                // a phase, and state 11 opens the collect dialog.
                                if (state == 13)
                                {
                                    startDying();
                                }
                                else if (stats[8] == 0)
                                {
                                    if (stats[9] == 0)
                                    {
                                        Game.activeUnit = this;
                                        Game.openDialog(2, Game.formatMessage(Game.getString(128), kind2, typeIndex, animTable[typeIndex][35], 1), 10, true);
                                    }
                                    else
                                    {
                                        finishTurn();
                                    }
                                }
                                else if (state == 2)
                                {
                                    Game.showMessage(23, false);
                                    if (Game.tryPay(2, getCost()))
                                    {
                                        setSubtype(3, 1500);
                                        state = 3;
                                        resetPhase();
                                        setPendingTarget(1);
                                        Game.logAction(14, typeIndex, -1, -1);
                                    }
                                    else
                                    {
                                        hintText = Game.getString(257);
                                        // After a failed payment the hint shows for 3000.
                                        stats[19] = (int) Game.clock + 3000;
                                        startAction(stats[3]);
                                    }
                                }
                                else if (state == 4)
                                {
                                    enterStartPhase();
                                }
                                else if (state == 11)
                                {
                                    String s = Game.formatMessage(Game.getString(113), kind2, typeIndex, animTable[typeIndex][10], 0);
                                    Unit.active = this;
                                    Unit.activeX = kind2;
                                    Unit.activeY = typeIndex;
                                    Game.openDialog(3, s, 15, true);
                                    Game.showMessage(45, false);
                                }

                                Game.logAction(2, kind2, typeIndex, -1);
                                handled = true;
                            }

                            if (handled)
                            {
                                Game.clearAll2();
                            }
                        }
                    }
                    break;

                case 4:
                    if (stats[5] == -1)
                    {
                        flags &= ~0x400;
                    }

                    handleWaitTimeout();
                    if (Game.gameMode == 2 && Game.focusUnit == this)
                    {
                        break;
                    }

                    if (!isOnPlayer())
                    {
                        hitsPart(10);
                    }

                    tickTimers();

                    if ((Game.keyState & 1) != 0 && (state == 1 || state == 3))
                    {
                        // stats[6] counts down by the frame delta plus actionId. At 0, state 1
                        // moves to 2 and state 3 moves to 4.
                        stats[6] -= Game.frameDelta + actionId;
                        if (stats[6] <= 0)
                        {
                            if (state == 1)
                            {
                                state = 2;
                            }
                            else if (state == 3)
                            {
                                state = 4;
                            }
                        }
                    }

                    clearCellFlags();

                    if (collisionFlag == 0 && (Game.keyState & 1) != 0)
                    {
                        // Each of the three timers runs on its own, reloads unit stats when it
                        // expires, and is reset from animTable columns 36, 37 and 38. Overshoot is
                        // dropped. Example: 30 left with a frameDelta of 50 reaches -20, then
                        // restarts at the full value.
                        stats[14] -= Game.frameDelta;
                        if (stats[14] <= 0)
                        {
                            loadUnitStats();
                            stats[14] = animTable[typeIndex][36];
                        }
                        stats[15] -= Game.frameDelta;
                        if (stats[15] <= 0)
                        {
                            loadUnitStats();
                            stats[15] = animTable[typeIndex][37];
                        }
                        stats[16] -= Game.frameDelta;
                        if (stats[16] <= 0)
                        {
                            loadUnitStats();
                            stats[16] = animTable[typeIndex][38];
                        }
                    }

                    // Show an effect when the value changed since last time
                    if (stats[3] != stats[4])
                    {
                        // A change of stats[3] starts a 3000 floating effect, frame stats[3] + 25
                        // of sprite 8, at the root point.
                        int stateValue = stats[3] + 25;
                        int ax = posX + stats[40];
                        int ay = posY + stats[41];
                        sprite = Game.sprites[8];
                        effectId = stateValue;
                        effectTimer = 3000;
                        effectX = ax;
                        effectY = ay;
                        stats[4] = stats[3];
                    }

                    chooseAction();
                    break;

                case 9:
                    handleRecoverTimeout();
                    break;

                case 10:
                    handleBlockedTarget();
                    if (Game.checkUpInput())
                    {
                        onCooldownEnd();
                    }
                    break;

                case 11:
                    checkRetreatRange();
                    break;

                case 12:
                    if (!Game.checkUpInput())
                    {
                        getRecordHeight();
                    }
                    break;

                case 13:
                    checkCooldownRetreat();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 4:
                    handleWaitTimeout();
                    tickTimers();
                    decayDrain();
                    // When the wait ends, kind (set by setLink) picks the result: 11 respawns, 4
                    // ends the encounter, 1 makes a type-1 pickup and may lower stats[17], and 3
                    // makes a type-0 pickup. Action state 0 is then requested.
                    if (cooldown <= 0)
                    {
                        if (kind == 11)
                        {
                            respawn();
                        }
                        else if (kind == 4)
                        {
                            finishEncounter();
                        }
                        else if (kind == 1)
                        {
                            spawnUnit(this, 1, computeCost(true));
                            Unit unit = findFirstAt(40, 6, 0);
                            // stats[17] falls only while the first type-6 kind-40 unit in group 0
                            // is complete. At 0 it sets state 11 and draws a new count from 5 to
                            // 10.
                            if (unit != null && unit.stats[5] >= costTable[unit.stats[4]][1])
                            {
                                stats[17]--;
                                if (stats[17] <= 0)
                                {
                                    state = 11;
                                    stats[17] = Game.random(5, 10);
                                }
                            }
                        }
                        else if (kind == 3)
                        {
                            spawnUnit(this, 0, animTable[typeIndex][25]);
                        }
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    handleRecoverTimeout();
                    break;

                case 10:
                    handleBlockedTarget();
                    if (Game.checkUpInput())
                    {
                        onCooldownEnd();
                    }
                    break;

                case 11:
                    checkRetreatRange();
                    break;

                case 12:
                    if (!Game.checkUpInput())
                    {
                        getRecordHeight();
                    }
                    break;

                case 13:
                    checkCooldownRetreat();
                    break;
                }
                break;
            }
            break;

        case 40:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                    updateState();
                    if (!canInteract())
                    {
                        break;
                    }

                    // i is the tier limit; while stats[5] is below it, the unit is still being
                    // built.
                    i = costTable[stats[4]][1];
                    // A complete unit in state 9 opens the collect dialog when tapped.
                    if (state == 9 && stats[5] >= i)
                    {
                        flags &= ~0x400;
                        if (isOnPlayer() || hitsPart(0))
                        {
                            String dialogStr = Game.formatMessage(Game.getString(112), kind2, typeIndex, configTable[typeIndex][13], 0);
                            active = this;
                            activeX = kind2;
                            activeY = typeIndex;
                            Game.openDialog(3, dialogStr, 13, true);
                            Game.showMessage(45, false);
                            Game.clearAll2();
                        }
                    }
                    else if (state != 4 && state != 6 && state != 9 && state != 15 && state != 14 && state != 13 && stats[5] >= i)
                    {
                        // A complete unit that is not in state 4, 6, 9, 13, 14 or 15 starts a
                        // cycle when tapped.
                        flags &= ~0x400;
                        if (isOnPlayer() || hitsPart(0))
                        {
                            startCycle(true);
                            Game.logAction(2, kind2, typeIndex, -1);
                        }
                    }
                    else if (isOnPlayer() || hitsPart(0))
                    {
                        // On an unfinished unit, a tap starts a build step (subtype 2 for 2000) in
                        // action state 1.
                        if (stats[5] < i)
                        {
                            setPendingTarget(1);
                            setSubtype(2, 2000);
                            Game.showMessage(40, false);
                            setTarget(-1);
                            Game.logAction(2, kind2, typeIndex, -1);
                        }
                        else
                        {
                            boolean openDialog;
                            if (state == 13)
                            {
                                startDying();
                                openDialog = true;
                            }
                            else if (state == 4)
                            {
                                enterIdle();
                                openDialog = true;
                            }
                            else if (state == 6)
                            {
                                setSubtype(7, 1500);
                                setTarget(-1);
                                if (!Game.tryPay(2, configTable[typeIndex][9]))
                                {
                                    Game.showHint(0, Game.getString(257));
                                }
                                Game.showMessage(20, false);
                                openDialog = true;
                            }
                            else
                            {
                                openDialog = false;
                            }

                            if (openDialog)
                            {
                                Game.logAction(2, kind2, typeIndex, -1);
                                setPendingTarget(1);
                            }
                        }
                        Game.clearAll2();
                    }
                    break;

                case 4:
                    handleWaitTimeout();
                    if (Game.gameMode == 2 && Game.focusUnit == this)
                    {
                        break;
                    }
                    i = costTable[stats[4]][1];
                    // The countdown runs only for normal types with the tier complete, in states 3
                    // and 5; it ends in state 4 or 6.
                    if ((Game.keyState & 1) != 0 && stats[5] >= i && isTypeFlagged() && (state == 3 || state == 5))
                    {
                        stats[3] -= Game.frameDelta + actionId;
                        if (stats[3] <= 0)
                        {
                            if (state == 3)
                            {
                                setTarget(0);
                                state = 4;
                            }
                            else if (state == 5)
                            {
                                setTarget(13);
                                state = 6;
                            }
                        }
                        clearCellFlags();
                    }
                    break;

                case 9:
                    drawAnim();
                    break;

                case 10:
                    drawAt();
                    break;

                case 11:
                    updatePosition();
                    break;

                case 13:
                    updateAuto();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 4:
                    handleWaitTimeout();
                    decayDrain();
                    // Each expiry gives a unit under construction one step and a type-0 pickup
                    // worth 10. Reaching the limit instead makes a pickup worth column 10 + 10 and
                    // starts state 3 for normal types, or state 0 for the others.
                    if (cooldown <= 0)
                    {
                        int requiredCost = costTable[stats[4]][1];
                        if (stats[5] < requiredCost)
                        {
                            stats[5]++;
                            loadAnim();
                            if (stats[5] >= requiredCost)
                            {
                                Game.showMessage(22, false);
                                spawnUnit(this, 0, configTable[typeIndex][10] + 10);
                                Game.logAction(7, typeIndex, -1, -1);
                                setTarget(-1);
                                if (isTypeFlagged())
                                {
                                    stats[3] = configTable[typeIndex][8];
                                    state = 3;
                                }
                                else
                                {
                                    state = 0;
                                }
                            }
                            else
                            {
                                spawnUnit(this, 0, 10);
                                Game.showMessage(33, false);
                                setTarget(10);
                            }
                            Game.setAuxValue(0);
                        }
                        else if (state == 14)
                        {
                            respawn();
                        }
                        else if (state == 10)
                        {
                            Game.showMessage(33, false);
                            stats[3] = 3000;
                            state = 5;
                        }
                        else if (state == 4)
                        {
                            // State 4 makes a type-1 pickup and lowers stats[6]. At 0 the unit
                            // waits in state 9 with a new count of 5 to 10; otherwise it runs
                            // again from state 5.
                            spawnUnit(this, 1, computeReward(true));
                            stats[3] = 3000;
                            stats[6]--;
                            if (stats[6] <= 0)
                            {
                                state = 9;
                                stats[6] = Game.random(5, 10);
                                setTarget(10);
                            }
                            else
                            {
                                state = 5;
                            }
                        }
                        else if (state == 6)
                        {
                            Game.showMessage(33, false);
                            spawnUnit(this, 0, configTable[typeIndex][11]);
                            state = 3;
                            stats[3] = configTable[typeIndex][8];
                        }
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawAnim();
                    break;

                case 10:
                    drawAt();
                    break;

                case 11:
                    updatePosition();
                    break;

                case 13:
                    updateAuto();
                    break;
                }
                break;
            }
            break;

        case 41:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                {
                    updateState();
                    if (!canInteract())
                    {
                        break;
                    }

                    i = behaviorTable[typeIndex][9];
                    // Follows the same pattern as kind 40, with behaviorTable column 9 as the
                    // limit and stats[4] as the progress.
                    if (state != 4 && state != 6 && state != 15 && state != 14 && state != 13 && stats[4] >= i)
                    {
                        flags &= ~0x400;
                        if (isOnPlayer() || hitsPart(1))
                        {
                            spawnNext(true);
                        }
                    }
                    else if (isOnPlayer() || hitsPart(1))
                    {
                        if (stats[4] < i)
                        {
                            setPendingTarget(1);
                            setSubtype(0, 5000);
                            Game.showMessage(44, false);
                            setTarget2(-1);
                        }
                        else
                        {
                            boolean openDialog;
                            if (state == 13)
                            {
                                startDying();
                                openDialog = true;
                            }
                            else if (state == 4)
                            {
                                initAsNew();
                                openDialog = true;
                            }
                            else if (state == 6)
                            {
                                setSubtype(0, 1500);
                                setTarget2(-1);
                                Game.showMessage(44, false);
                                openDialog = true;
                            }
                            else
                            {
                                openDialog = false;
                            }

                            if (openDialog)
                            {
                                Game.logAction(2, kind2, typeIndex, -1);
                                // Flag 0 records the type only when nothing is pending.
                                if (Game.pendingCount == 0)
                                {
                                    Game.setFlag(0, typeIndex);
                                }
                                setPendingTarget(1);
                            }
                        }
                        Game.clearAll2();
                    }
                    break;
                }

                case 4:
                    handleWaitTimeout();
                    if (Game.gameMode == 2 && Game.focusUnit == this)
                    {
                        break;
                    }

                    i = behaviorTable[typeIndex][9];
                    int multiplier = behaviorTable[typeIndex][10];
                    if (stats[4] >= i)
                    {
                        if ((Game.keyState & 1) != 0 && (state == 3 || state == 5))
                        {
                            stats[3] -= Game.frameDelta + actionId;

                            // Growth stage from elapsed duration, capped at 2
                            if (state == 3)
                            {
                                int initialDuration = behaviorTable[typeIndex][11];
                                // behaviorTable[typeIndex][10] must be non-zero for this division. It
                                // must also be no greater than column 11; otherwise stageWidth is
                                // 0 and the next line throws ArithmeticException. Example:
                                // duration 9000 and multiplier 3 give a width of 3000, and with
                                // 4000 left, (9000 - 4000) / 3000 is stage 1. Once stats[3] goes
                                // negative the quotient can reach 3, hence the cap at 2.
                                int stageWidth = initialDuration / multiplier;
                                int elapsedStage = (initialDuration - stats[3]) / stageWidth;
                                int left2 = (elapsedStage > 2) ? 2 : elapsedStage;
                                if (left2 != stats[5])
                                {
                                    resetCountdown(left2);
                                }
                            }

                            if (stats[3] <= 0)
                            {
                                if (state == 3)
                                {
                                    setTarget2(1);
                                    state = 4;
                                }
                                else if (state == 5)
                                {
                                    setTarget2(11);
                                    state = 6;
                                }
                            }
                            clearCellFlags();
                        }

                        // Part 0 plays animation 0 only in state 4 and is stopped in every other
                        // state.
                        if (state == 4)
                        {
                            parts[0].setAnimation(0, -1);
                        }
                        else
                        {
                            parts[0].setAnimation(-1, -1);
                        }
                    }
                    break;

                case 9:
                    drawSprite();
                    break;

                case 10:
                    drawSprites();
                    break;

                case 11:
                    placeSecondPart();
                    break;

                case 12:
                    if (!Game.checkUpInput())
                    {
                        placeFirstPart();
                    }
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 4:
                    handleWaitTimeout();
                    decayDrain();
                    if (cooldown <= 0)
                    {
                        i = behaviorTable[typeIndex][9];
                        if (stats[4] < i)
                        {
                            // stats[4] rises by one per expiry until it reaches behaviorTable column
                            // 9. Only the expiry that reaches it starts the timed state 3.
                            stats[4]++;
                            fadeFrames();
                            spawnUnit(this, 0, 10);

                            if (stats[4] >= i)
                            {
                                Game.showMessage(33, false);
                                stats[3] = behaviorTable[typeIndex][11];
                                state = 3;
                                spawnUnit(this, 0, behaviorTable[typeIndex][13]);
                            }
                            else
                            {
                                Game.showMessage(33, false);
                                setTarget2(11);
                            }
                        }
                        else if (state == 14)
                        {
                            respawn();
                        }
                        else if (state == 4)
                        {
                            // State 4 makes a type-2 pickup worth column 16, drops the stage to 0
                            // and starts state 5 with 100 left. State 6 makes a pickup worth
                            // column 15 and returns to the timed state 3.
                            spawnUnit(this, 2, behaviorTable[typeIndex][16]);
                            resetCountdown(0);
                            state = 5;
                            stats[3] = 100;
                        }
                        else if (state == 6)
                        {
                            spawnUnit(this, 0, behaviorTable[typeIndex][15]);
                            state = 3;
                            stats[3] = behaviorTable[typeIndex][11];
                            Game.logAction(18, typeIndex, -1, -1);
                        }
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawSprite();
                    break;

                case 10:
                    drawSprites();
                    break;

                case 11:
                    placeSecondPart();
                    break;

                case 12:
                    placeFirstPart();
                    break;
                }
                break;
            }
            break;

        case 42:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    // Indicator 17 shows only on map 0.
                    if (collisionFlag == 0)
                    {
                        setIndicator(17);
                    }
                    else
                    {
                        setIndicator(-1);
                    }
                    break;

                case 3:
                    // i is 1 while key bit 2 is held. Taps and the countdown need it, and they
                    // also need pendingCount at 0.
                    i = ((Game.keyState & 2) != 0) ? 1 : 0;
                    if (Game.pendingCount == 0 && i != 0)
                    {
                        if (getActionType() == 2)
                        {
                            performAction();
                        }
                    }
                    break;

                case 4:
                    toggleSpawn();
                    i = ((Game.keyState & 2) != 0) ? 1 : 0;
                    if (Game.pendingCount == 0 && i != 0)
                    {
                        // stats[0] counts down with speed added; at 0 the unit moves to action
                        // state 2.
                        decayStat(0, true);
                        if (canSpawn(0))
                        {
                            setPendingTarget(2);
                        }
                    }
                    break;

                case 9:
                    drawAtScreen();
                    break;
                case 10:
                    drawAt2();
                    break;
                case 11:
                    updateFirstPart();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    setIndicator(-1);
                    // State 1 shows a 2000 cooldown bar labelled with text 1 + 227. When it ends,
                    // stats[0] takes Game.rewardValue and state 0 returns.
                    setCoords(1, 2000);
                    break;

                case 4:
                    toggleSpawn();
                    tickCooldown();
                    if (isReady())
                    {
                        setFirstValue(0, Game.rewardValue);
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawAtScreen();
                    break;
                case 10:
                    drawAt2();
                    break;
                case 11:
                    updateFirstPart();
                    drawCooldownBar();
                    break;

                case 1:
                    // Event 1 makes a type-1 pickup worth Game.rewardKind.
                    spawnUnit(this, 1, Game.rewardKind);
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    setIndicator(0);
                    break;

                case 3:
                    if (getActionType() == 2)
                    {
                        Game.showMessage(19, false);
                        setPendingTarget(1);
                    }
                    break;

                case 4:
                    toggleSpawn();
                    break;

                case 9:
                    drawAtScreen();
                    break;
                case 10:
                    drawAt2();
                    break;
                case 11:
                    updateFirstPart();
                    break;
                }
                break;
            }
            break;

        case 100:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                    // A tap collects the pickup at once: it asks for action state 1 and shows a
                    // message for its type.
                    setPendingTarget(1);
                    switch (typeIndex)
                    {
                    case 0:
                        Game.showMessage(38, false);
                        break;
                    case 1:
                        Game.showMessage(20, false);
                        break;
                    case 2:
                        Game.showMessage(24, false);
                        break;
                    }
                    Game.clearAll2();
                    break;

                case 4:
                    // posX and posY are restored from stats[2] and stats[3], the position given at
                    // creation.
                    posX = stats[2];
                    posY = stats[3];
                    handleWaitTimeout();
                    // When the drop animation ends, 0x800 switches once to the tier's next
                    // animation, stats[6] * 4 + 1.
                    if (parts[0].isFinished() && (flags & 0x800) != 0)
                    {
                        flags &= ~0x800;
                        parts[0].setAnimation((stats[6] << 2) + 1, -1);
                    }
                    // Once stats[1] is 0 or less, state 1 is requested and the pickup is
                    // collected.
                    stats[1] -= Game.frameDelta;
                    if (stats[1] <= 0)
                    {
                        setPendingTarget(1);
                    }
                    break;

                case 11:
                    drawMainSprite();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                {
                    // The flight starts at the centre of part 0's bounds and aims at the HUD
                    // element for the type, whose position is read from hudLayout into stats[4]
                    // and stats[5].
                    partBounds = Game.getBounds(parts[0]);
                    Animator icon;
                    switch (typeIndex)
                    {
                    case 0:
                        icon = Game.firstRewardIcon;
                        break;
                    case 1:
                        icon = Game.secondRewardIcon;
                        break;
                    case 2:
                        icon = Game.thirdRewardIcon;
                        break;
                    default:
                        icon = null;
                        break;
                    }
                    this.rewardIcon = icon;
                    this.rewardIcon.setAnimation(-1, 1);
                    anchorX = (partBounds[2] + partBounds[0]) / 2;
                    anchorY = (partBounds[3] + partBounds[1]) / 2;
                    parts[0].setAnimation((stats[6] << 2) + 2, -1);
                    int layoutIndex = -1;
                    switch (typeIndex)
                    {
                    case 0:
                        layoutIndex = 21;
                        break;
                    case 1:
                        layoutIndex = 19;
                        break;
                    case 2:
                        layoutIndex = 22;
                        break;
                    }
                    stats[4] = Game.hudLayout[2][layoutIndex][2];
                    stats[5] = Game.hudLayout[2][layoutIndex][3];
                    break;
                }

                case 4:
                {
                    // Move the icon 20% of the remaining distance towards its target each update
                    int dx = anchorX - stats[4];
                    int dy = anchorY - stats[5];
                    // Integer division stops the move once the gap is under 5: a gap of 100 moves
                    // 20, but a gap of 4 gives 80 / 100, which is 0.
                    anchorX -= dx * 20 / 100;
                    anchorY -= dy * 20 / 100;
                    handleWaitTimeout();
                    if (stats[9] == 0)
                    {
                        int restX = anchorX - stats[4];
                        int restY = anchorY - stats[5];
                        // Within 5 pixels the icon snaps to the target and the burst for the type
                        // starts; stats[9] keeps this from running twice.
                        if (Math.abs(restX) < 5 && Math.abs(restY) < 5)
                        {
                            stats[9] = 1;
                            this.rewardIcon.setAnimation(1, 1);
                            Animator icon = this.rewardIcon;
                            icon.posX = stats[4];
                            icon.posY = stats[5];
                            switch (typeIndex)
                            {
                            case 0:
                                rewardBurst = Game.firstRewardBurst;
                                rewardBurst.setAnimation(8, 1);
                                break;
                            case 1:
                                rewardBurst = Game.secondRewardBurst;
                                rewardBurst.setAnimation(2, 1);
                                break;
                            case 2:
                                rewardBurst = Game.thirdRewardBurst;
                                rewardBurst.setAnimation(6, 1);
                                break;
                            }
                        }
                    }
                    if (this.rewardIcon.currentAnim >= 0)
                    {
                        this.rewardIcon.advance(Game.frameDelta);
                        if (rewardBurst == null)
                        {
                            rewardBurst = this.rewardIcon;
                        }
                        rewardBurst.advance(Game.frameDelta);
                        // When both animations have ended, the amount goes to the type's resource,
                        // a floating text shows it, and free locks the unit's input.
                        if (this.rewardIcon.isFinished() && rewardBurst.isFinished())
                        {
                            Game.logAction(6, stats[7], stats[8], typeIndex);
                            int amount = stats[0];
                            int iconType;
                            switch (typeIndex)
                            {
                            case 0:
                                Game.addResource(3, amount, false);
                                Game.applyBonusReward();
                                iconType = 3;
                                break;
                            case 1:
                                Game.addResource(0, amount, false);
                                iconType = 1;
                                break;
                            case 2:
                                Game.addResource(2, amount, false);
                                iconType = 2;
                                break;
                            default:
                                iconType = 0;
                                break;
                            }
                            String s = "+ " + amount;
                            int style = Unit.popupStyle;
                            int centerX = anchorX;
                            Game.showFloatingText(s, style, 0, popupOffsetX + centerX, anchorY, popupTiming, Game.font, iconType);
                            free();
                        }
                    }
                    break;
                }

                case 11:
                {
                    // Alpha follows the remaining vertical distance, capped at 255, so the sprite
                    // fades as it nears the target.
                    int min = Math.min(255, Math.abs(anchorY - stats[5]));
                    Game.beginLayer(12);
                    Game.layerParams[12][1] = min;
                    drawMainSprite();
                    Game.endLayer(12);
                    int pal = 3;
                    switch (typeIndex)
                    {
                    case 0:
                        pal = 1;
                        break;
                    case 1:
                        break;
                    case 2:
                        pal = 2;
                        break;
                    default:
                        pal = -1;
                        break;
                    }
                    // Palette for sprite 32: 1 for type 0, 3 for type 1, 2 for type 2, and -1
                    // otherwise.
                    Game.sprites[32].setPalette(pal);
                    break;
                }
                }
                break;
            }
            break;

        case 101:
            onEvent(eventId);
            break;

        case 102:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    stats[0] = 0;
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    // In state 0, stats[0] counts down and then state 1 starts.
                    if (stats[0] > 0)
                    {
                        stats[0] -= Game.frameDelta;
                    }
                    else
                    {
                        setPendingTarget(1);
                    }
                    handleWaitTimeout();
                    break;

                case 9:
                    if (Game.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    if (isIdle())
                    {
                        setPendingTarget(3);
                    }
                    else
                    {
                        chooseDirection();
                        // Each wait doubles, 2000, 4000, 8000, 16000, and then goes back to 2000.
                        stats[1] <<= 1;
                        if (stats[1] > 16000)
                        {
                            stats[1] = 2000;
                        }
                        stats[0] = stats[1];
                    }
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= Game.frameDelta;
                    }

                    if (isIdle())
                    {
                        setPendingTarget(3);
                    }
                    else
                    {
                        int anchorX = stats[3];
                        int anchorY = stats[4];
                        int radius  = stats[5];
                        int ampX    = stats[6];
                        int ampY    = stats[7];
                        i = 1;

                        // Advance the path position by a slightly random step scaled by frame time
                        int deltaAngle = ((Game.random(-5, 5) + 13) * Game.frameDelta << 8) / 1000;

                        // deltaAngle multiplies before it shifts: a random offset of 0 and a frame
                        // delta of 50 give (13 * 50 << 8) / 1000 = 166. Passing radius sets i to
                        // 1, so the unit snaps back to its cell and picks a new direction.
                        int overflow = stats[8] + deltaAngle;
                        if (overflow < radius)
                        {
                            i = 0;
                        }
                        int angle = overflow % radius;
                        stats[8] = angle;

                        // A full span was passed: restart from the current cell
                        if (i != 0)
                        {
                            Game.locate(collisionFlag, tileX, tileY);
                            posX = Game.resultX;
                            posY = Game.resultY;
                            chooseDirection();
                            anchorX = stats[3];
                            anchorY = stats[4];
                        }

                        // The position follows the current direction by angle out of radius, and
                        // the tile is recomputed from the new position.
                        posX = Game.wrapIndex(anchorX + Game.modSpan(Game.scaled(ampX, angle), radius));
                        posY = Game.wrapIndex(anchorY + Game.modSpan(Game.scaled(ampY, angle), radius));

                        Game.placeAt(collisionFlag, posX + Game.baseOffset, posY);
                        tileX = Game.resultCellX;
                        tileY = Game.resultCellY;

                        // At the end of a span, after the wait and when Game.random(0, 100) is
                        // below 50, the unit turns toward a kind-39 unit one or two tiles away. It
                        // tries the next direction, then the previous one, and moves to state 2.
                        if (i != 0 && stats[0] <= 0 && Game.random(0, 100) < 50)
                        {
                            int sx = nextDirection();
                            int distance = stepsToward(sx);
                            if (distance <= 0)
                            {
                                sx = previousDirection();
                                distance = stepsToward(sx);
                            }
                            if (distance > 0)
                            {
                                stats[2] = sx;
                                setPendingTarget(2);
                            }
                        }
                    }

                    handleWaitTimeout();
                    break;

                case 9:
                    if (Game.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    // Animation row: a random 0 to 3 times 4, plus the direction, plus 4.
                    i = (Game.random(0, 3) << 2) + (stats[2] + 4);
                    parts[1].setAnimation(i, 1);
                    stats[0] = 2000;
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= Game.frameDelta;
                    }
                    else if (parts[1].isFinished())
                    {
                        // State 2 ends only after the 2000 ms have passed and
                        // parts[1].isFinished() is true.
                        setPendingTarget(1);
                    }
                    handleWaitTimeout();
                    break;

                case 9:
                    if (Game.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;

            case 3:
                switch (eventId)
                {
                case 0:
                    // State 3 locks input and plays the direction's animation stats[2] + 8 for
                    // 5000.
                    free();
                    i = stats[2] + 8;
                    parts[1].setAnimation(i, 1);
                    stats[0] = 5000;
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= Game.frameDelta;
                    }
                    else
                    {
                        free();
                        if (parts[1].isFinished())
                        {
                            setPendingTarget(1);
                        }
                    }
                    handleWaitTimeout();
                    break;

                case 9:
                    if (Game.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;
            }
            break;

        case 103:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    parts[1].setAnimation(0, -1);
                    stats[6] = 0;
                    break;

                case 3:
                    Game.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    parts[1].setAnimation(1, -1);
                    stats[2] = Game.timings[5] + Game.random(-Game.timings[6], Game.timings[6]);
                    stats[6] = 0;
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= Game.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(2);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    parts[1].setAnimation(2, 1);
                    stats[2] = Game.timings[7] + Game.random(-Game.timings[8], Game.timings[8]);
                    stats[3] = 0;
                    stats[6] = 1;
                    break;

                case 3:
                    if (Game.gameMode == 2)
                    {
                        Game.clearAll2();
                        // In game mode 2 a tap applies the effect when stats[0] is 1 (countdown 1
                        // for stats[1] 0, otherwise 2). It removes the unit when stats[1] is
                        // Game.emptySlot, and otherwise goes to state 5.
                        if (stats[0] == 1)
                        {
                            Game.applyEffect(this, stats[1]);
                            if (stats[1] == 0)
                            {
                                setCountdown(1);
                            }
                            else
                            {
                                setCountdown(2);
                            }
                            setPendingTarget(4);
                        }
                        else if (stats[1] == Game.emptySlot)
                        {
                            setPendingTarget(4);
                            Game.removeUnit(this);
                            setCountdown(0);
                        }
                        else
                        {
                            setPendingTarget(5);
                        }
                    }
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= Game.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(3);
                    }
                    // Slide in over 250 ms
                    stats[3] += Game.frameDelta;
                    if (stats[3] >= 250)
                    {
                        stats[4] = 0;
                    }
                    else
                    {
                        // The offset rises from -50 toward 0: 0 gives -50, and 125 gives -25.
                        stats[4] = -(50 - stats[3] * 50 / 250);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 3:
                switch (eventId)
                {
                case 0:
                    parts[1].setAnimation(4, 1);
                    stats[3] = 0;
                    break;

                case 4:
                    handleWaitTimeout();
                    // Slide out over 250 ms
                    stats[3] += Game.frameDelta;
                    if (stats[3] >= 250)
                    {
                        stats[4] = -50;
                    }
                    else
                    {
                        // This mirrors the slide in: 0 gives 0, 125 gives -25, and 250 or more
                        // gives -50. The state ends only when parts[1].isFinished() is true,
                        // whatever the slide has reached.
                        stats[4] = -(stats[3] * 50 / 250);
                    }
                    if (parts[1].isFinished())
                    {
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 4:
                switch (eventId)
                {
                case 0:
                    stats[2] = 1000;
                    if (stats[0] == 1)
                    {
                        stats[3] = 0;
                    }
                    stats[6] = 1;
                    stats[4] = 0;
                    Game.showMessage(14, false);
                    break;

                case 4:
                    handleWaitTimeout();
                    // Blink while the timer runs
                    if (stats[2] % 300 >= 200)
                    {
                        stats[6] = 1;
                    }
                    else
                    {
                        stats[6] = 0;
                    }
                    stats[2] -= Game.frameDelta;
                    if (stats[2] <= 0)
                    {
                        stats[6] = 0;
                        setPendingTarget(3);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 5:
                switch (eventId)
                {
                case 0:
                    stats[2] = 1000;
                    stats[6] = 1;
                    stats[4] = 0;
                    Game.showMessage(31, false);
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= Game.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(3);
                        stats[6] = 1;
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;
            }
            break;

        case 104:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    stats[6] = 100;
                    break;

                case 3:
                    Game.clearAll2();
                    Game.queueUnit(this);
                    break;

                case 4:
                    handleWaitTimeout();
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    stats[2] = 150;
                    stats[5] = 1;
                    stats[6] = 100;
                    break;

                case 3:
                    Game.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    if (stats[5] == 1)
                    {
                        // Fading out
                        stats[2] -= Game.frameDelta;
                        // At the bottom the fade turns around, and stats[3] flips between 0 and 1.
                        if (stats[2] <= 0)
                        {
                            stats[2] = 1;
                            stats[5] = 0;
                            stats[3] = 1 - stats[3];
                        }
                    }
                    else
                    {
                        // Fading in
                        stats[2] += Game.frameDelta;
                        if (stats[2] >= 150)
                        {
                            stats[2] = 150;
                            // A facing of 0 leads to state 2 and Game.endTurn; any other value
                            // leads to state 0 and Game.flushQueue. The constructors start facing
                            // at -1.
                            if (facing == 0)
                            {
                                setPendingTarget(2);
                                Game.endTurn();
                            }
                            else
                            {
                                setPendingTarget(0);
                                Game.flushQueue();
                            }
                        }
                    }
                    // stats[6] is the alpha percentage: 75 out of 150 gives 50.
                    stats[6] = (stats[2] * 100) / 150;
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    stats[6] = 100;
                    break;

                case 3:
                    Game.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 3:
                switch (eventId)
                {
                case 0:
                    stats[4] = 1;
                    stats[2] = 1000;
                    stats[6] = 100;
                    // stats[7] records which of stats[0] and stats[1] is 0, checking stats[0]
                    // first.
                    if (stats[0] == 0)
                    {
                        setTargetX(0);
                    }
                    else if (stats[1] == 0)
                    {
                        setTargetX(1);
                    }
                    Game.showMessage(30, false);
                    break;

                case 4:
                    handleWaitTimeout();
                    // Blink while the timer runs
                    if (stats[2] % 300 >= 200)
                    {
                        stats[3] = 1;
                    }
                    else
                    {
                        stats[3] = 0;
                    }

                    stats[2] -= Game.frameDelta;
                    if (stats[2] <= 0)
                    {
                        stats[3] = 1;
                        setPendingTarget(2);
                    }
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 4:
                switch (eventId)
                {
                case 0:
                    stats[2] = 800;
                    stats[6] = 100;
                    Game.showMessage(31, false);
                    break;

                case 3:
                    Game.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= Game.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(1);
                    }
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;
            }
            break;

        case 105:
            onStateEvent(eventId);
            break;

        case 106:
            onStateTick(eventId);
            break;

        case 107:
            handleEvent(eventId);
            break;
        }
    }

    /**
     * Names for the stats indexes used by the kind-39 and kind-40 helpers below.
     */
    static final int VAR_TIER_INDEX = 4,   VAR_LEVEL_VAL = 5;

    static final int VAR_BUSY_CTR = 8,     VAR_BUSY_END = 9,       VAR_HIT_FLAGS = 12;

    private int[] slotValues = new int[3];

    int animFrame;


    // -- Flags, owner and tile size ----------------------------------
    public int cacheStamp;

    boolean inputLocked;


    // -- State transitions -------------------------------------------
    private int prevState = -1, nextState = -1;


    private boolean flagOpen, pending, dirty = true;


    // -- Saved while hidden ------------------------------------------
    static int savedX, savedY;

    /**
     * Draw mode saved by setHidden. savedX and savedY above are static, so they hold the tile of
     * only one hidden unit at a time.
     */
    private int savedState = 2;


    // -- Centre point written by storeCenter -------------------------
    static int[] levelOrder;


    // -- Animation frame range table ---------------------------------
    // animRanges[tierIndex][0 = animation index, 1 = maximum level]: costTable's rows
    private static int[][] animRanges = costTable;


    // -- Bounding box accumulator ---------------------------------
    static int boundsInitCount = 0;


    // -- Auto-play / camera cursor -----------------------------------
    static boolean autoPlay;

    static int z;

    int cursorIndex;

    static int[] activeRoute = new int[20];



    // ===================================================================
    // Initialization
    // ===================================================================

    public final void setupUnit()
    {
        // Hides the indicator, shows subtype 9 for 1500, plays effect 23 and asks for action state
        // 1.
        setTarget2(-1);
        setSubtype(9, 1500);
        Game.playEffect(23, false);
        // The countdown starts from behaviorTable column 10 for this row.
        resetCountdown(behaviorTable[typeIndex][10]);
        requestState(1);
    }


    void setupMove()
    {
        setTarget1(-1);
        Game.playEffect(19, false);
        setSubtype(1, 500);
        requestState(1);
    }


    void initOnSpawn()
    {
        setSubtype(1, 500);
        Game.playEffect(19, false);
        // Sets cursorIndex to 1 and fresh stats[6] and stats[7] from initLevelStats before asking
        // for action state 1.
        cursorIndex = 1;
        initLevelStats();
        requestState(1);
    }


    public final void onStart()
    {
        // A value of -1 in stats[11] marks that no timer is held.
        Game.releaseTimer(stats[11]);
        stats[11] = -1;
        Game.playEffect(33, false);
        Game.notifyEvent(30, typeIndex, -1, -1);
        requestState(0);
        cursorIndex = 1;
        initLevelStats();
        Game.refreshPanel(10);
        Game.refreshPanel(0);
    }


    public final void resetSpeed()
    {
        speed = 0;
    }


    /**
     * Only sets inputLocked; the slot stays occupied.
     */
    public final void free()
    {
        inputLocked = true;
    }


    public final boolean canPlace()
    {
        // Both checks cover the full cellsWide × cellsTall footprint at the cell.
        return Game.isAreaFree(tileX, tileY, cellsWide, cellsTall)
                && Game.isAreaBuildable(tileX, tileY, cellsWide, cellsTall);
    }


    public final void placeOnMap()
    {
        // Marks the footprint on the current map's grid.
        Game.placeOnGrid(Game.currentMap, tileX, tileY, cellsWide, cellsTall);
    }


    // Store the horizontal centre of the unit and its y position
    public final void storeCenter()
    {
        // Adds half the width, which is cellsWide * 32 pixels. With cellsWide 2 the offset is 32.
        levelOrder[0] = posX + (cellsWide << 5 >> 1);
        levelOrder[1] = posY;
    }


    /**
     * True when the unit belongs to the map being shown.
     */
    boolean isOwnerTurn()
    {
        return collisionFlag == Game.currentMap;
    }


    // ===================================================================
    // Computed properties
    // ===================================================================

    public final int getCount()
    {
        // Part count: stats[0] plus stats[1].
        return stats[1] + stats[0];
    }


    /**
     * Fixed value per kind; every other kind gives 0.
     */
    public final int getRange()
    {
        switch (kind2)
        {
            case 38: return 18;
            case 39: return 61;
            case 40: return 35;
            case 41: return 34;
            case 42: return 18;
            case 101:return 18;
            default: return 0;
        }
    }


    public final boolean isSpecialAttack()
    {
        // True for a kind-39 unit whose cursorIndex is 11 or 12.
        return kind2 == 39 && (cursorIndex == 11 || cursorIndex == 12);
    }


    boolean isAtMax()
    {
        // With tier row 1 (limit 3), a level of 3 counts as the maximum.
        return stats[VAR_LEVEL_VAL] >= animRanges[stats[VAR_TIER_INDEX]][1];
    }


    // Sets the status code and returns true only when it is 0
    public final boolean checkReady()
    {
        boolean ready = false;
        // Checks run in order and the first failure sets the code: 4 wrong kind2, 1 stats[0] below
        // 2, 2 stats[8] still set, 3 stats[1] at the column 7 limit.
        if (kind2 != 39)
            Game.statusCode = 4;
        else if (stats[0] < 2)
            Game.statusCode = 1;
        else if (stats[8] >= 0)
            Game.statusCode = 2;
        else if (stats[1] >= animTable[typeIndex][7])
            Game.statusCode = 3;
        else
        {
            Game.statusCode = 0;
            ready = true;
        }
        return ready;
    }


    // ===================================================================
    // Behaviors & Actions
    // ===================================================================

    public final void tickTimers()
    {
        // Runs on odd frame counts only, so each counter moves every other frame.
        if ((Game.frameCounter & 1) == 0)
            return;

        // The busy counter falls by the time step plus speed. When it drops below 0, the end timer
        // is loaded from column 34 and the parts are rebuilt.
        if (stats[VAR_BUSY_CTR] > 0)
        {
            stats[VAR_BUSY_CTR] -= Game.timeStep + speed;
            if (stats[VAR_BUSY_CTR] < 0)
            {
                stats[VAR_BUSY_CTR] = 0;
                stats[VAR_BUSY_END] = animTable[typeIndex][34];
                // Clear an odd animation counter before rebuilding
                if (Game.animCounter % 2 == 1)
                    Game.animCounter = 0;
                rebuildParts();
            }
        }

        // The end timer counts down only once busy is 0 and the game is not paused, and it stops
        // at 0.
        if (stats[VAR_BUSY_CTR] == 0 && !Game.isPaused())
        {
            stats[VAR_BUSY_END] -= Game.timeStep + speed;
            if (stats[VAR_BUSY_END] < 0)
                stats[VAR_BUSY_END] = 0;
        }
    }


    public final void reloadAnim()
    {
        int tier = stats[VAR_TIER_INDEX];
        int start = animRanges[tier][0];
        int end = animRanges[tier][1];

        // Past the tier's last level, or while 0x200 is set, it uses the configTable animation at
        // frame 1.
        if ((cacheStamp & 0x200) == 0 && stats[VAR_LEVEL_VAL] < end)
        {
            animIndex = start;
            animFrame = stats[VAR_LEVEL_VAL];
        }
        else
        {
            animIndex = configTable[typeIndex][1] + 52;
            animFrame = 1;
        }

        // Frame points of the chosen animation give the anchor in stats[0] and stats[1], which
        // menus and pickups reach through updateOffset.
        Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 0, 0, 0, true);
        stats[0] = activeRoute[0];
        stats[1] = activeRoute[1];
        clearChildren();
    }


    public final void reloadMoves()
    {
        int subtype = behaviorTable[typeIndex][9];
        animFrame = stats[VAR_TIER_INDEX];

        // The frame is capped at behaviorTable column 9.
        if ((cacheStamp & 0x200) == 0 && stats[VAR_TIER_INDEX] < subtype)
            animFrame = stats[VAR_TIER_INDEX];
        else
            animFrame = subtype;

        // Uses the current animIndex, which this method does not change.
        Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 0, 0, 0, true);
        stats[0] = activeRoute[0];
        stats[1] = activeRoute[1];
    }


    public final void rebuildParts()
    {
        clearChildren();

        // Sequence for every generated part: animTable column 2 plus 109.
        int groundAnim = animTable[typeIndex][2] + 109;
        // Each placed part writes one X,Y pair from stats[20] on. Ten parts fill stats[20..39], so
        // stats[40] and stats[41] stay free for the root point.
        int ptr = 20;
        animFrame = 0;
        // idx runs across all groups, so groups 2 and 3 together place at most stats[0] parts.
        // Attachable parts follow them in the same slots.
        int idx = 0;

        // Parts placed at the points of group 2
        int total = Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 2, 0, 0, false);
        for (int i = 0; i < total && idx < stats[0]; i++, idx++)
        {
            stats[ptr++] = activeRoute[i * 2];
            stats[ptr++] = activeRoute[i * 2 + 1];
            boolean created = false;

            // A new part gets a random start animation. An existing part on another sequence is
            // rebound but keeps its animation.
            if (parts[idx] == null) { created = true; initPart(idx, groundAnim, false); }
            if (parts[idx].sequence != Game.sequences[groundAnim])
                replacePart(idx, groundAnim, false);
            if (created)
            {
                parts[idx].setAnimation(Game.random(0, 4), 1);
                if (hasFlag(idx)) parts[idx].mirrored = 1;
                else parts[idx].mirrored = 0;
            }
            parts[idx].setMode(0);
        }

        // Parts placed at the points of group 3
        total = Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 3, 0, 0, false);
        for (int i = 0; i < total && idx < stats[0]; i++, idx++)
        {
            stats[ptr++] = activeRoute[i * 2];
            stats[ptr++] = activeRoute[i * 2 + 1];
            boolean created = false;

            if (parts[idx] == null) { created = true; initPart(idx, groundAnim, false); }
            if (parts[idx].sequence != Game.sequences[groundAnim])
                replacePart(idx, groundAnim, false);
            if (created)
                parts[idx].setAnimation(Game.random(4, 8), 1);
            // Group 3 parts refresh their mirroring on every rebuild; group 2 parts set it only
            // when they are created.
            if (hasFlag(idx)) parts[idx].mirrored = 1;
            else parts[idx].mirrored = 0;
            parts[idx].setMode(2);
        }

        // Attachable parts (groups 1, 4) — show stats[1] items, plus one more while stats[8] >= 0
        int attach = stats[1];
        // One extra slot while stats[8] >= 0. For example, stats[1] = 3 and stats[8] = 0 give 4
        // slots, and the fourth shows sequence 13 at animation 1.
        if (stats[8] >= 0) attach++;

        int attachIdx = 0;
        // Attach points come from group 1 and then group 4. Group 1 parts use mode 2 and group 4
        // parts mode 0.
        for (int i = 0; i < 2; i++)
        {
            int attachFrame = (i == 0) ? 1 : 4;

            total = Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, attachFrame, 0, 0, false);
            for (int j = 0; j < total && attachIdx < attach; attachIdx++, j++)
            {
                stats[ptr++] = activeRoute[j * 2];
                stats[ptr++] = activeRoute[j * 2 + 1];
                boolean created = false;
                if (parts[idx] == null) { created = true; initPart(idx, groundAnim, false); }

                // Last attachable while stats[8] >= 0: use distinct icon (13)
                if (attachIdx >= attach - 1 && stats[8] >= 0)
                {
                    replacePart(idx, 13, true);
                    if (stats[8] == 0) parts[idx].setAnimation(1, -1);
                    else parts[idx].setAnimation(0, -1);
                    parts[idx].setMode(2);
                    parts[idx].mirrored = 0;
                }
                else
                {
                    if (created || parts[idx].sequence != Game.sequences[groundAnim])
                    {
                        replacePart(idx, groundAnim, false);
                        parts[idx].setAnimation(Game.random(8, 15), 1);
                    }

                    if (attachFrame == 1) parts[idx].setMode(2);
                    else parts[idx].setMode(0);

                    if (hasFlag(idx)) parts[idx].mirrored = 1;
                    else parts[idx].mirrored = 0;
                }
                idx++;
            }
        }

        // Null out unused slots
        for (; idx < 10; idx++)
        {
            // Slots after the last placed part are cleared up to index 9, so parts must hold at
            // least 10 entries.
            parts[idx] = null;
            partFrameIds[idx] = -1;
            partTimers[idx] = -1;
            flags2[idx] = false;
        }

        // Read anchor X,Y from the root point group (0)
        Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 0, 0, 0, false);
        // Root point group 0 gives stats[40] and stats[41], which the indicator, the change effect
        // and the menu use.
        stats[40] = activeRoute[0];
        stats[41] = activeRoute[1];
    }


    // Put the stored sequences, mirroring and animations back on the parts
    public final void restoreParts()
    {
        // Only slots with a stored sequence id are touched; mirroring comes back from partTimers.
        if (parts != null)
        {
            for (int i = 0; i < parts.length; i++)
            {
                if (partFrameIds[i] != -1)
                {
                    // Keeps the current animation index across the sequence change. flags2
                    // chooses -1 or 1 as the second argument.
                    int animation = parts[i].currentAnim;
                    parts[i].setSequence(Game.sequences[partFrameIds[i]]);
                    parts[i].mirrored = partTimers[i];
                    parts[i].setAnimation(animation, flags2[i] ? -1 : 1);
                }
            }
        }
    }


    // Move the map cursor with the keys while flag 0x80 is set and keep the camera on the unit
    public final void moveCursor()
    {
        int dCol = -1;
        // Runs only while flag 0x80 is set and input is not blocked.
        if ((cacheStamp & 0x80) != 0 && !Game.inputBlocked)
        {
            int key = Game.getPressedKey();
            // Key repeat: holdCounter counts held frames up to 6. From the fourth frame on, the
            // held key repeats and moves on every second frame, as repeatCounter cycles 1, 0.
            if (Game.getHeldKey() != -1)
            {
                if (Game.holdCounter <= 5)
                    Game.holdCounter++;
                if (Game.holdCounter > 3)
                {
                    key = Game.getHeldKey();
                    if (++Game.repeatCounter < 2)
                        return;
                    Game.repeatCounter = 0;
                }
            }
            else
            {
                Game.holdCounter = 0;
                Game.repeatCounter = 0;
            }
            // Keys 16, 18 and 19, or no key, are ignored unless a touch is active.
            if (key != -1 && key != 18 && key != 19 && key != 16 || Game.touchActive)
            {
                Game.focusOn(posX, posY);
                // Pairs of pressed keys combine into the diagonals 7, 13, 9 and 15; the last
                // matching test wins.
                int direction = (Game.isKeyDown(10) || Game.isKeyDown(3)) && (Game.isKeyDown(8) || Game.isKeyDown(1)) ? 7 : key;
                direction = (Game.isKeyDown(10) || Game.isKeyDown(3)) && (Game.isKeyDown(14) || Game.isKeyDown(2)) ? 13 : direction;
                direction = (Game.isKeyDown(12) || Game.isKeyDown(4)) && (Game.isKeyDown(8) || Game.isKeyDown(1)) ? 9 : direction;
                int dRow;
                switch ((Game.isKeyDown(12) || Game.isKeyDown(4)) && (Game.isKeyDown(14) || Game.isKeyDown(2)) ? 15 : direction)
                {
                    // dCol starts at -1, and cases that do not set it keep -1. Keys 3 and 10 give
                    // row -1 and column -1. With altControls, keys 2 and 14 give row +1 and column
                    // -1, and key 13 gives row 0 and column -1.
                    case 1:
                    case 8:
                        dRow = -1;
                        dCol = 1;
                        break;
                    case 2:
                    case 14:
                        if (Game.altControls)
                        {
                            dRow = 1;
                            break;
                        }
                        dRow = 0;
                        dCol = 0;
                        break;
                    case 3:
                    case 10:
                        dRow = -1;
                        break;
                    case 4:
                    case 12:
                        dRow = 1;
                        dCol = 1;
                        break;
                    case 7:
                        dRow = -1;
                        dCol = 0;
                        break;
                    case 9:
                        dRow = 0;
                        dCol = 1;
                        break;
                    case 13:
                        if (Game.altControls)
                        {
                            dRow = 0;
                            break;
                        }
                        dRow = 0;
                        dCol = 0;
                        break;
                    case 15:
                        if (Game.altControls)
                        {
                            dRow = 1;
                            dCol = 0;
                            break;
                        }
                        dRow = 0;
                        dCol = 0;
                        break;
                    default:
                        dRow = 0;
                        dCol = 0;
                        break;
                }
                Game.cursorCol = dCol + Game.cursorCol;
                Game.cursorRow = dRow + Game.cursorRow;
                // Row count is looked up through the map's size entry. The column is clamped so
                // the cellsWide-wide footprint stays inside the width, and the row so the
                // cellsTall-tall footprint stays within rows.
                int rows = Game.mapHeights[Game.currentMap][Game.mapSizes[Game.currentMap][0]];
                // The clamps run in this order: lower column bound, lower row bound, upper column
                // bound for the width, then upper row bound for the height.
                if (Game.cursorCol < Game.mapSizes[Game.currentMap][1] - rows)
                    Game.cursorCol = Game.mapSizes[Game.currentMap][1] - rows;
                if (Game.cursorRow < 0)
                    Game.cursorRow = 0;
                if (Game.cursorCol + cellsWide >= Game.mapSizes[Game.currentMap][1])
                    Game.cursorCol = Game.mapSizes[Game.currentMap][1] - cellsWide;
                if (Game.cursorRow + cellsTall > rows)
                    Game.cursorRow = rows - cellsTall;
                setCursor(Game.cursorCol, Game.cursorRow);
                // When zoomed out, positions are halved. The camera steps 32 across or 16 down
                // whenever the unit comes near an edge.
                if (Game.isZoomedOut())
                {
                    if (posX / 2 < Game.cameraX)
                        Game.cameraX -= 32;
                    if (posY / 2 < Game.cameraY + (cellsTall << 4) + 5)
                        Game.cameraY -= 16;
                    if (posX / 2 + (cellsWide / 2 << 4 << 1) > Game.cameraX + Game.screenWidth)
                        Game.cameraX += 32;
                    if (posY / 2 + (cellsTall / 2 << 4) + 5 > Game.cameraY + Game.screenHeight)
                        Game.cameraY += 16;
                }
                else
                {
                    if (posX < Game.cameraX)
                        Game.cameraX -= 32;
                    if (posY < Game.cameraY + (cellsTall << 4) + 10)
                        Game.cameraY -= 16;
                    if (posX + (cellsWide << 4 << 1) > Game.cameraX + Game.screenWidth)
                        Game.cameraX += 32;
                    if (posY + (cellsTall << 4) + 10 > Game.cameraY + Game.screenHeight)
                        Game.cameraY += 16;
                }
            }
        }
    }


    public final void onUpdate()
    {
        // Commits placement. It marks the footprint with kind2, registers the kind once, and on a
        // purchase (0x200) charges the price, refreshes the animation and makes the kind's build
        // pickup.
        setPlacement(2);
        Game.markArea(tileX, tileY, cellsWide, cellsTall, 2, kind2);

        // 0x4000 is a one-time request: the kind2 is registered, then the flag is cleared.
        if ((cacheStamp & 0x4000) != 0)
        {
            Game.registerKind(kind2, typeIndex);
            cacheStamp &= ~0x4000;
        }

        if ((cacheStamp & 0x200) != 0)
        {
            // With 0x8000 set, the selected shop item is charged; otherwise the kind's own table
            // values are.
            if ((cacheStamp & 0x8000) != 0)
            {
                int amount = Game.amountOf(Game.selectedKind, Game.selectedIndex);
                Game.charge(Game.priceOf(Game.selectedKind, Game.selectedIndex), amount);
            }
            else
                Game.charge(getAltValue(kind2, typeIndex), clampInt(kind2, typeIndex));

            cacheStamp &= ~0x200;

            if (kind2 == 40)
                reloadAnim();
            else if (kind2 == 41)
                reloadMoves();

            Game.notifyEvent(1, kind2, typeIndex, -1);
            Game.recordBuild(kind2, typeIndex);

            if (kind2 == 39)     spawnUnit(this, 0, animTable[typeIndex][23]);
            else if (kind2 == 40) spawnUnit(this, 0, configTable[typeIndex][10]);
            else if (kind2 == 41) spawnUnit(this, 0, behaviorTable[typeIndex][13]);
            else if (kind2 == 38) spawnUnit(this, 0, attrTable[typeIndex][9]);
        }

        // A kind-101 unit becomes a map object, and its input is locked.
        if (kind2 == 101)
        {
            Game.addObject(Game.currentMap, tileX, tileY, typeIndex);
            Game.refresh();
            Game.refreshPanel(1);
            inputLocked = true;
        }
    }


    public final void onReset()
    {
        // Undoes placement: clears the marked footprint and grows the redraw area.
        setPlacement(0);
        Game.markArea(tileX, tileY, cellsWide, cellsTall, 2, 0);
        clearChildren();
    }


    public final void onLevelUp()
    {
        clearChildren();
        // Adds one part; rebuildParts places it.
        stats[0]++;
        rebuildParts();
        Game.notifyEvent(13, typeIndex, -1, -1);
        applyStatTable();
    }


    public final void onDeath()
    {
        // Set stats[8] to -1 before rebuilding so the extra icon part is not placed.
        stats[8] = -1;
        bumpCounter(1);
        rebuildParts();
        // A value of -1 in stats[10] marks that no handle is held.
        Game.releaseHandle(stats[10]);
        stats[10] = -1;
        Game.notifyEvent(8, typeIndex, -1, -1);

        // A stats[13] of 1 selects column 33 instead of 32 for this roll only, then it is reset.
        int dropChance = (stats[13] == 1) ? animTable[typeIndex][33] : animTable[typeIndex][32];
        if (stats[13] == 1) stats[13] = 0;

        int total = stats[0] + stats[1];
        // A roll at or below the chance marks the newest part, bit total - 1 of stats[12]. With 3
        // parts and a chance of 40, a roll of 25 sets bit 2.
        if (Game.random(0, 100) <= dropChance)
        {
            Game.notifyEvent(17, typeIndex, -1, -1);
            setFlag(total - 1, true);
        }

        switch (animTable[typeIndex][39])
        {
            case 0:  Game.playEffect(11, false); break;
            case 2:  Game.playEffect(11, false); break;
            case 3:  Game.playEffect(11, false); break;
            default: Game.playEffect(11, false); break;
        }

        spawnUnit(this, 0, animTable[typeIndex][23]);
        applyStatTable();
        Game.refreshPanel(7);
        Game.refreshPanel(0);
    }


    // ===================================================================
    // Handlers
    // ===================================================================

    void handleTick()
    {
        // With autoPlay set, the game resets when it is not paused; otherwise action 0 starts.
        if (autoPlay)
        {
            if (!Game.isPaused())
                resetGame();
        }
        else
            startAction(0);
    }


    void handleIdle(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else
            startAction(0);
        Game.updateMenu();
    }


    void handleAlt(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else if (!doStop || stats[8] != 0 && (cursorIndex == 1 || cursorIndex == 3))
            startAction(stats[3]);
    }


    void handleType(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else
        {
            if (typeIndex == 2)
                startAction(0);
            else if (typeIndex == 6)
                startAction(1);
            else if (typeIndex == 13)
                startAction(2);
            else if (typeIndex == 0)
                startAction(3);
            else if (typeIndex == 8)
                startAction(4);
            else
                startAction(0);
        }
        Game.updateMenu();
    }


    void handleSimple(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else
            startAction(0);
        Game.updateMenu();
    }


    // ===================================================================
    // Private helpers
    // ===================================================================

    // Add to the count in stats[1] and rebuild the parts
    void bumpCounter(int pressed)
    {
        clearChildren();
        stats[1] += pressed;
        rebuildParts();
        Game.notifyEvent(13, typeIndex, -1, -1);
    }


    final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }


    void setCursor(int x, int y)
    {
        initPosition(Game.currentMap, x, y);
    }


    // Set the animation of part 0 while collisionFlag is 0
    void setTarget(int fd)
    {
        if (collisionFlag == 0)
        {
                slotValues[2] = fd;
                Animator part = parts[0];
                part.setAnimation(fd, -1);
                part.setMode(0);
        }
    }


    // Show the given animation on part 0 and remember it in stats[2]
    void setTarget1(int value)
    {
        if (value != -1)
        {
            if (parts[0] == null) initPart(0, 8, true);
            parts[0].setAnimation(value, -1);
            parts[0].setMode(0);
        }
        stats[2] = value;
    }


    // Same for part 10, remembered in stats[5]
    void setStateValue(int value)
    {
        if (value != -1)
        {
            if (parts[10] == null) initPart(10, 8, true);
            parts[10].setAnimation(value, -1);
            parts[10].setMode(0);
        }
        stats[5] = value;
    }


    // Store stats[9] and set the animation of part 0
    final void setFrame(int counter, int size)
    {
        stats[9] = counter;
        setTarget(size);
    }


    // Advance stats[3] and load values 36-38 of the stat table
    final void applyStatTable()
    {
        int step = stats[3];
        // stats[3] moves from 0 to 1 to 2 and then stays. Other values are left unchanged.
        if (step == 1)       stats[3] = 2;
        else if (step == 0)  stats[3] = 1;
        stats[14] = animTable[typeIndex][36];
        stats[15] = animTable[typeIndex][37];
        stats[16] = animTable[typeIndex][38];
    }


    // Set or clear a bit in stats[12]
    void setFlag(int slot, boolean set)
    {
        if (set)
            stats[VAR_HIT_FLAGS] |= 1 << slot;
        else
            stats[VAR_HIT_FLAGS] &= ~(1 << slot);
    }


    // Set or clear flag 0x80, saving position and base state while it is set
    public final void setHidden(boolean hide)
    {
        if (hide)
        {
            cacheStamp |= 0x80;
            cacheStamp &= ~0x100;
            savedX = tileX;
            savedY = tileY;
            savedState = state2;
            setState(2);
        }
        else
        {
            cacheStamp &= ~0x80;
            setState(savedState);
            Game.setInputMode(2);
        }
    }


    // Confirm pending animation state transition
    void updatePending()
    {
        // Shifts the states: nextState becomes actionState, and the old actionState becomes
        // prevState. renderAt(1) runs only if prevState was already set before the shift.
        if (pending)
        {
            if (prevState != -1) renderAt(1);
            pending = false;
            dirty = true;
            prevState = actionState;
            actionState = nextState;
            nextState = -1;
            flagOpen = false;
        }
        if (dirty)
        {
            dirty = false;
            renderAt(0);
        }
    }


    // Grow the shared bounding box by this unit's area
    final void clearChildren()
    {
        int x0, y0, x1, y1;

        {
            x0 = posX;
            y0 = posY - 100;
            x1 = (cellsWide << 5) + x0 - 1;
            y1 = (cellsTall << 3) + 100 + y0 - 1;
        }
        x0 = Game.getSequenceLength(x0);
        y0 = Game.readOffsetX(y0);
        x1 = Game.getSequenceLength(x1);
        y1 = Game.readOffsetX(y1);
        if (boundsInitCount == 0)
        {
            bounds[0] = x0;
            bounds[1] = y0 ;
            bounds[2] = x1;
            bounds[3] = y1;
        }
        else
        {
            bounds[0] = Math.min(x0, bounds[0]);
            bounds[1] = Math.min(y0, bounds[1]);
            bounds[2] = Math.max(x1, bounds[2]);
            bounds[3] = Math.max(y1, bounds[3]);
        }

        boundsInitCount++;
    }

    static int menuAnimId;

    static int menuSelection;

    static int menuParam;

    static int menuOption;


    static int menuType;

    static int dragTileX;

    static int dragTileY;




    static int w;

    static int[] tmpResult;

    static Unit menuTarget;

    static int sharedCounter;

    static boolean menuOpen;

    static int menuX;

    static int menuY;



    private int phase = 0;

    private int pendingAction = -1;

    private boolean actionActive = false;

    private boolean actionPending = false;

    private boolean enabled = true;


    // Only the first velocity component is clamped; gravity is added to the second one.
    private void applyMotion(int xIndex, int yIndex, int vxIndex, int vyIndex) {
        if (stats[vxIndex] > 1000) {
            stats[vxIndex] = 1000;
        } else if (stats[vxIndex] < -1000) {
            stats[vxIndex] = -1000;
        }
        stats[xIndex] += stats[vxIndex];
        stats[yIndex] += stats[vyIndex];
        stats[vyIndex] += gravity;
    }


    private void setTilePosition(int collisionFlag, int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        Game.tileToPixel(collisionFlag, tileX, tileY);
        posX = Game.outX;
        posY = Game.outY;
    }


    private void init38(boolean restored) {
        resetPlacement(1);
        cellsWide = attrTable[typeIndex][7];
        cellsTall = attrTable[typeIndex][8];
        spriteIndex = attrTable[typeIndex][1] + 66;
        spriteFrame = 1;
        // Width and height must be set first because they feed the collisionFlag calculation, and the
        // pixel-to-tile conversion below depends on that collisionFlag.
        collisionFlag = computeDamage(posX, posY, cellsWide, cellsTall);
        Game.pixelToTile(collisionFlag, posX, posY);
        setTilePosition(collisionFlag, Game.outTileX, Game.outTileY);
        Game.getAnchorPoints(Game.sprites[spriteIndex], spriteFrame, scratch, 0, 0, 0, true);
        stats[0] = scratch[0];
        stats[1] = scratch[1];
        enqueue(this);
        // A restored object keeps its saved state and flags. Only a new one gets 0x2000 and a
        // start state, which is 15 outside collisionFlag 0.
        if (!restored) {
            flags |= 0x2000;
            if (collisionFlag != 0) {
                state = 15;
            } else {
                state = 0;
            }
        }
    }


    // Returns the kind-39 object of the given type with the highest count.
    static Unit findMaxCount(int type) {
        Unit best = null;
        Unit current = findFirst(39, type, 0, -1);
        int bestCount = -1;
        Unit next;
        for (; current != null; current = next) {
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
            int found = Game.kindAt(tx, ty);
            if (found == 39) {
                return step;
            }
            if (found == -1) {
                return -1;
            }
        }
        return -1;
    }


    static Unit findByKind(int kind2) {
        return findNearby(kind2, -1);
    }


    static Unit findNextInCurrentZone(int kind2) {
        return findNext(kind2, -1, Game.currentMap, -1);
    }


    private void init39(boolean restored) {
        resetPlacement(1);
        cellsWide = animTable[typeIndex][21];
        cellsTall = animTable[typeIndex][22];
        collisionFlag = computeDamage(posX, posY, cellsWide, cellsTall);
        Game.pixelToTile(collisionFlag, posX, posY);
        setTilePosition(collisionFlag, Game.outTileX, Game.outTileY);
        spriteIndex = animTable[typeIndex][1] + 90;
        setAnimMode(11);
        refreshAppearance();
        enqueue(this);
        // Restored instances reuse the indicator saved in stats[5]. New ones start without one and
        // run onPlaced.
        if (restored) {
            setIndicator39(stats[5]);
        } else {
            flags |= 0x2000;
            setIndicator39(-1);
            if (collisionFlag != 0) {
                state = 15;
            } else {
                state = 3;
            }
            onPlaced();
        }
    }


    private int computeCost(boolean withBonus) {
        int cost = 0;
        int first = stats[0];
        // This walks bits 0 to stats[0] + stats[1] - 1 of stats[12]. Set bits cost column 28 and
        // clear bits cost column 26. For example, a total of 3 with bits 0 and 2 set, column 28 =
        // 10 and column 26 = 4 gives 24.
        int total = stats[1] + first;
        for (int bit = 0; bit < total; bit++) {
            if (hasFlag(bit)) {
                cost += animTable[typeIndex][28];
            } else {
                cost += animTable[typeIndex][26];
            }
        }
        return withBonus ? cost + getAttack(true, true) * cost / 100 : cost;
    }


    public static int spawn(short[] values) {
        int slot = nextFreeIndex();
        instances[slot] = new Unit(values, slot);
        return slot;
    }


    // Layout: a short with the number of saved instances, then each object's serialized stats.
    public static byte[] saveAll() {
        Game.beginAlloc();
        // The size counts every non-null entry, including removed ones and kind 101, which are
        // skipped below. The buffer can therefore be longer than the written stats, and the
        // trailing bytes stay as allocated.
        int size = 0;
        for (int i = 0; i < actorGroups[0].length; i++) {
            if (actorGroups[0][i] != null) {
                size += actorGroups[0][i].getSaveSize();
            }
        }
        byte[] bs = Game.allocBytes(size + 2);
        int count = 0;
        int offset = 2;
        for (int i = 0; i < actorGroups[0].length; i++) {
            if (actorGroups[0][i] != null && !actorGroups[0][i].removed && actorGroups[0][i].kind2 != 101
                    && actorGroups[0][i].serialize(bs, offset) != null) {
                count++;
                count = (short) count;
                offset += actorGroups[0][i].getSaveSize();
            }
        }
        Game.writeShort(bs, 0, (short) count);
        Game.endAlloc();
        return bs;
    }


    static boolean hasReadyInCurrentZone() {
        boolean found = false;
        for (int i = 0; i < instances.length; i++) {
            // A kind-39 object counts as ready when stats[3] is 4, and the scan stops at the first
            // one.
            if (instances[i] != null && instances[i].kind2 == 39 && instances[i].collisionFlag == Game.currentMap
                    && instances[i].stats[3] == 4) {
                found = true;
                break;
            }
        }
        return found;
    }


    static Unit createSettings() {
        if (rangeTable == null) {
            Game.openResource("/7");
            rangeTable = Game.unpackTable(rangeTable = (int[][]) Game.loadData(25));
            Game.closeResource();
        }
        int value0 = rangeTable[0][0] * 1000;
        int value1 = rangeTable[0][1];
        int value2 = rangeTable[0][2];
        int value3 = rangeTable[0][3];
        int value4 = rangeTable[0][4];
        int value5 = rangeTable[0][5];
        int value6 = rangeTable[0][6];
        int value7 = rangeTable[0][7];
        int value8 = rangeTable[0][8];
        int value9 = rangeTable[0][9];
        int value10 = rangeTable[0][10];
        int value11 = rangeTable[0][11];
        int value12 = rangeTable[0][12];
        int value13 = rangeTable[0][13];
        int slot = nextPooledIndex();
        Unit created = instances[slot];
        created.kind2 = 105;
        created.slot = slot;
        // A pooled object keeps its stats array when it is long enough, so entries from index 14
        // onward keep old values.
        if (created.stats == null || created.stats.length < 15) {
            created.stats = new int[15];
        }
        created.setPendingTarget(1);
        created.stats[0] = value0;
        created.stats[1] = value1;
        created.stats[2] = value2;
        created.stats[3] = value3;
        created.stats[4] = value4;
        created.stats[5] = value5;
        created.stats[6] = value6;
        created.stats[7] = value7;
        created.stats[8] = value8;
        created.stats[9] = value9;
        created.stats[10] = value10;
        created.stats[11] = value11;
        created.stats[12] = value12;
        created.stats[13] = value13;
        return created;
    }


    private static Unit getMenuTarget() {
        return menuTarget;
    }


    private void init40(boolean restored) {
        resetPlacement(1);
        cellsWide = configTable[typeIndex][2];
        cellsTall = configTable[typeIndex][3];
        spriteIndex = -1;
        spriteFrame = 0;
        prepare40();
        collisionFlag = computeDamage(posX, posY, cellsWide, cellsTall);
        Game.pixelToTile(collisionFlag, posX, posY);
        setTilePosition(collisionFlag, Game.outTileX, Game.outTileY);
        setAnimMode(1);
        enqueue(this);
        // stats[4] must already index a row of costTable.
        int threshold = costTable[stats[4]][1];
        if (restored) {
            setIndicator40(stats[2]);
        } else {
            flags |= 0x2000;
            if (collisionFlag != 0) {
                state = 15;
            } else if (stats[5] < threshold) {
                setIndicator40(10);
                state = 7;
            } else {
                setIndicator40(-1);
                if (usesAltMenu(typeIndex)) {
                    stats[3] = configTable[typeIndex][8];
                    state = 3;
                } else {
                    state = 0;
                }
            }
        }
    }


    private void setPrimaryValue(int unused, int value) {
        stats[0] = value;
    }


    private void init41(boolean restored) {
        resetPlacement(1);
        cellsWide = behaviorTable[typeIndex][1];
        cellsTall = behaviorTable[typeIndex][2];
        spriteIndex = behaviorTable[typeIndex][3] + 36;
        prepare41();
        collisionFlag = computeDamage(posX, posY, cellsWide, cellsTall);
        Game.pixelToTile(collisionFlag, posX, posY);
        setTilePosition(collisionFlag, Game.outTileX, Game.outTileY);
        setAnimMode(2);
        setFlagRange(0, 31, true);
        enqueue(this);
        if (restored) {
            setIndicator41(stats[2]);
        } else {
            flags |= 0x2000;
            setIndicator41(-1);
            if (collisionFlag != 0) {
                state = 15;
            } else {
                int minFirst = behaviorTable[typeIndex][9];
                int minSecond = behaviorTable[typeIndex][10];
                // There are three outcomes. If stats[4] is below column 9, the state is 8. If
                // stats[4] is enough but stats[5] is below column 10, the state is 3 with stats[3]
                // from column 11. If both are met, the state is 4 with stats[3] cleared.
                if (stats[4] >= minFirst) {
                    if (stats[5] >= minSecond) {
                        setIndicator41(1);
                        state = 4;
                        stats[3] = 0;
                    } else {
                        setIndicator41(-1);
                        state = 3;
                        stats[3] = behaviorTable[typeIndex][11];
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
        cellsWide = 0;
        cellsTall = 0;
        enqueue(this);
        int[] points = Unit.tmpResult;
        int anchorY;
        // Without an anchor point, the collisionFlag is computed from (-1, -1).
        if (Game.getAnchorPoints(Game.sprites[spriteIndex], 0, points, 1, posX, posY, true) > 0) {
            anchorX = points[0];
            anchorY = points[1];
        } else {
            anchorY = -1;
        }
        collisionFlag = computeDamage(anchorX, anchorY, 1, 1);
        Game.pixelToTile(collisionFlag, posX, posY);
        setTilePosition(collisionFlag, Game.outTileX, Game.outTileY);
        Game.pixelToTile(collisionFlag, anchorX, anchorY);
        stats[2] = Game.outTileX;
        stats[3] = Game.outTileY;
        Game.setTileValue(collisionFlag, Game.outTileX, Game.outTileY, 1);
        Game.setTileValue(collisionFlag, Game.outTileX + 1, Game.outTileY, 1);
        phase = 0;
        // stats[1] is reset on every init, but stats[0] keeps its saved start time when restored.
        stats[1] = 5000;
        if (!restored) {
            int now = Game.gameTime;
            stats[0] = now;
        }
    }


    void toggleMenu(boolean close) {
        if (menuOpen) {
            if (close) {
                closeMenu();
            }
        } else {
            openMenu(0);
        }
        Game.invalidate();
    }


    // Writes this object's save record; returns null when the object is not saved.
    public final byte[] serialize(byte[] bs, int offset) {
        byte[] result = null;
        switch (kind2) {
            case 38:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (Game.gameMode == 2 && Game.focusUnit == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        Game.tileToPixel(collisionFlag, dragTileX, dragTileY);
                        savedX = Game.outX;
                        savedY = Game.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    if (bs == null) {
                        bs = new byte[18];
                        offset = 0;
                    }
                    int pos = Game.writeShort(bs, offset, (short) kind2);
                    pos = Game.writeShort(bs, pos, (short) typeIndex);
                    pos = Game.writeShort(bs, pos, (short) actionState);
                    pos = Game.writeShort(bs, pos, (short) state);
                    pos = Game.writeShort(bs, pos, (short) savedFlags);
                    pos = Game.writeShort(bs, pos, (short) savedX);
                    pos = Game.writeShort(bs, pos, (short) savedY);
                    pos = Game.writeShort(bs, pos, (short) stats[0]);
                    Game.writeShort(bs, pos, (short) stats[1]);
                    result = bs;
                    break;
                }
            case 39:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (Game.gameMode == 2 && Game.focusUnit == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        Game.tileToPixel(collisionFlag, dragTileX, dragTileY);
                        savedX = Game.outX;
                        savedY = Game.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    if (bs == null) {
                        bs = new byte[61];
                        offset = 0;
                    }
                    int pos = Game.writeShort(bs, offset, (short) kind2);
                    pos = Game.writeShort(bs, pos, (short) typeIndex);
                    pos = Game.writeShort(bs, pos, (short) actionState);
                    pos = Game.writeShort(bs, pos, (short) state);
                    pos = Game.writeShort(bs, pos, (short) savedFlags);
                    pos = Game.writeShort(bs, pos, (short) savedX);
                    pos = Game.writeShort(bs, pos, (short) savedY);
                    bs[pos++] = (byte) kind;
                    pos = Game.writeInt(bs, pos, cooldown);
                    pos = Game.writeInt(bs, pos, extraIndex);
                    bs[pos++] = (byte) stats[0];
                    bs[pos++] = (byte) stats[1];
                    bs[pos++] = (byte) stats[2];
                    bs[pos++] = (byte) stats[3];
                    // stats[4] is not part of this record.
                    bs[pos++] = (byte) stats[5];
                    pos = Game.writeInt(bs, pos, stats[6]);
                    pos = Game.writeInt(bs, pos, stats[7]);
                    pos = Game.writeInt(bs, pos, stats[8]);
                    pos = Game.writeInt(bs, pos, stats[9]);
                    bs[pos++] = (byte) stats[10];
                    bs[pos++] = (byte) stats[11];
                    bs[pos++] = (byte) stats[12];
                    bs[pos++] = (byte) stats[13];
                    pos = Game.writeInt(bs, pos, stats[14]);
                    pos = Game.writeInt(bs, pos, stats[15]);
                    pos = Game.writeInt(bs, pos, stats[16]);
                    bs[pos] = (byte) stats[17];
                    result = bs;
                    break;
                }
            case 40:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (Game.gameMode == 2 && Game.focusUnit == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        Game.tileToPixel(collisionFlag, dragTileX, dragTileY);
                        savedX = Game.outX;
                        savedY = Game.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    if (bs == null) {
                        bs = new byte[35];
                        offset = 0;
                    }
                    int pos = Game.writeShort(bs, offset, (short) kind2);
                    pos = Game.writeShort(bs, pos, (short) typeIndex);
                    pos = Game.writeShort(bs, pos, (short) actionState);
                    pos = Game.writeShort(bs, pos, (short) state);
                    pos = Game.writeShort(bs, pos, (short) savedFlags);
                    pos = Game.writeShort(bs, pos, (short) savedX);
                    pos = Game.writeShort(bs, pos, (short) savedY);
                    bs[pos++] = (byte) kind;
                    pos = Game.writeInt(bs, pos, cooldown);
                    pos = Game.writeInt(bs, pos, extraIndex);
                    pos = Game.writeShort(bs, pos, (short) stats[0]);
                    pos = Game.writeShort(bs, pos, (short) stats[1]);
                    bs[pos++] = (byte) stats[2];
                    pos = Game.writeInt(bs, pos, stats[3]);
                    bs[pos++] = (byte) stats[4];
                    bs[pos++] = (byte) stats[5];
                    bs[pos] = (byte) stats[6];
                    result = bs;
                    break;
                }
            case 41:
                {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int savedFlags = flags & ~0x20;
                    if (Game.gameMode == 2 && Game.focusUnit == this) {
                        if ((flags & 0x4200) != 0) {
                            break;
                        }
                        Game.tileToPixel(collisionFlag, dragTileX, dragTileY);
                        savedX = Game.outX;
                        savedY = Game.outY;
                        savedFlags = savedFlags & ~0x200 & ~0x4000 & ~0x100 & ~0x80;
                    }
                    // A fresh record is 34 bytes, the kind-40 layout without stats[6].
                    if (bs == null) {
                        bs = new byte[34];
                        offset = 0;
                    }
                    int pos = Game.writeShort(bs, offset, (short) kind2);
                    pos = Game.writeShort(bs, pos, (short) typeIndex);
                    pos = Game.writeShort(bs, pos, (short) actionState);
                    pos = Game.writeShort(bs, pos, (short) state);
                    pos = Game.writeShort(bs, pos, (short) savedFlags);
                    pos = Game.writeShort(bs, pos, (short) savedX);
                    pos = Game.writeShort(bs, pos, (short) savedY);
                    bs[pos++] = (byte) kind;
                    pos = Game.writeInt(bs, pos, cooldown);
                    pos = Game.writeInt(bs, pos, extraIndex);
                    pos = Game.writeShort(bs, pos, (short) stats[0]);
                    pos = Game.writeShort(bs, pos, (short) stats[1]);
                    bs[pos++] = (byte) stats[2];
                    pos = Game.writeInt(bs, pos, stats[3]);
                    bs[pos++] = (byte) stats[4];
                    bs[pos] = (byte) stats[5];
                    result = bs;
                    break;
                }
            case 42:
                {
                    // Kind 42 and 101 records ignore any drag position. Kind 42 keeps stats[0], its
                    // start time, as a full int.
                    if (bs == null) {
                        bs = new byte[18];
                        offset = 0;
                    }
                    int pos = Game.writeShort(bs, offset, (short) kind2);
                    pos = Game.writeShort(bs, pos, (short) typeIndex);
                    pos = Game.writeShort(bs, pos, (short) actionState);
                    pos = Game.writeShort(bs, pos, (short) state);
                    pos = Game.writeShort(bs, pos, (short) (flags & ~0x20));
                    pos = Game.writeShort(bs, pos, (short) this.posX);
                    pos = Game.writeShort(bs, pos, (short) this.posY);
                    Game.writeInt(bs, pos, stats[0]);
                    result = bs;
                    break;
                }
            case 101:
                {
                    if (bs == null) {
                        bs = new byte[18];
                        offset = 0;
                    }
                    int pos = Game.writeShort(bs, offset, (short) kind2);
                    pos = Game.writeShort(bs, pos, (short) typeIndex);
                    pos = Game.writeShort(bs, pos, (short) actionState);
                    pos = Game.writeShort(bs, pos, (short) state);
                    pos = Game.writeShort(bs, pos, (short) (flags & ~0x20));
                    pos = Game.writeShort(bs, pos, (short) this.posX);
                    pos = Game.writeShort(bs, pos, (short) this.posY);
                    pos = Game.writeShort(bs, pos, (short) stats[0]);
                    Game.writeShort(bs, pos, (short) stats[1]);
                    result = bs;
                    break;
                }
            default:
                break;
        }
        return result;
    }


    void setLink(int type, int id) {
        kind = type;
        extraIndex = id;
        cooldown = id;
    }


    boolean hasFlag(int bit) {
        return (stats[12] & 1 << bit) != 0;
    }


    public final void openMenu(int param) {
        if (Game.gameState != 3 && !Game.flags[17] && !Game.flags[23] && Game.gameState != 4) {
            Game.changeState(2, 4, false);
            menuOpen = true;
            menuTarget = this;
            menuSelection = -1;
            int type;
            switch (kind2) {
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
                // Any other kind yields -1, which is not a valid index into actionDurations, so only
                // kinds 38 to 42 and 101 may open a menu.
                default:
                    type = -1;
                    break;
            }
            menuType = type;
            menuParam = param;
            menuOption = actionDurations[menuType];
            Game.loadMenu(menuAnimId = actionSounds[menuType], true, true);
            Game.setMenuItemState(34, false, false, 0);
            Game.setMenuItemState(35, false, false, 0);
            Game.setMenuItemState(36, false, false, 0);
            switch (menuType) {
                case 0:
                    // Kind 39 keeps its menu offset in stats[40] and stats[41], so its stats array
                    // needs at least 42 entries.
                    menuX = posX + stats[40];
                    menuY = posY + stats[41];
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    menuX = posX + stats[0];
                    menuY = posY + stats[1];
                    break;
                case 5:
                    {
                        menuX = posX + anchorOffset[0];
                        menuY = posY + anchorOffset[1];
                        String text = "";
                        int slot = Game.getSelectedSlot();
                        if (slot != -1) {
                            int item = Game.getSlotItem(slot);
                            if (item != -1) {
                                text = Game.getString(Game.getItemTextId(slot, item));
                            }
                            Game.setItemEnabled(68, 3, true);
                            Game.setItemVisible(68, 16, true);
                        } else {
                            Game.setItemEnabled(68, 3, false);
                            Game.setItemVisible(68, 16, false);
                        }
                        Game.setItemText(68, 16, text);
                        break;
                    }
                default:
                    break;
            }
            refreshMenu();
            Game.selectMenuItem(0);
            int animIndex = Game.getAnimIndex(menuAnimId);
            Game.setAnimation(Game.mainSprite, animIndex, 0);
            short width = Game.frameRects[animIndex][0][2];
            Game.setMenuPosition(width / 2 + menuX, menuY);
            Game.postEvent(15, kind2, typeIndex, -1);
            int sound;
            switch (menuType) {
                case 0:
                    switch (animTable[typeIndex][39]) {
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
                Game.playSound(sound, false);
            }
        }
    }


    void setIndicator(int value) {
        switch (kind2) {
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
        this.pendingAction = action;
        actionPending = true;
        actionActive = false;
        return -1;
    }

    // Stand-ins for lost members of Unit that the merged pieces call: the lost bodies are not
    // known, so where no reader in Unit fixes what they set, these do nothing and answer the
    // plainest value.
    boolean removed;

    void registerActor(final Unit a) {
    }

    /**
     * Asks for action state a; updatePending moves to it.
     */
    void setPendingTarget(final int a) {
        this.nextState = a;
        this.pending = true;
    }

    void refreshLayout() {
    }

    void setupParts() {
    }

    void accumulateStats(final int a, final int b, final int c, final int d) {
    }

    void updateState() {
    }

    void finishAction(final boolean a) {
    }

    void setSpriteIndex(final int a) {
    }


    boolean isActive() {
        return false;
    }

    int updateFlagged() {
        return 0;
    }

    int displayValue(final boolean a) {
        return 0;
    }

    void dispatchUpdate(final int a) {
    }

    void setSubtype(final int a, final int b) {
    }

    boolean hasDrawFlags() {
        return false;
    }

    boolean isDone() {
        return false;
    }

    int tick() {
        return 0;
    }

    boolean canInteract() {
        return false;
    }

    void setPlaced(final boolean a) {
    }

    void handleWaitTimeout() {
    }

    boolean isSelecting() {
        return false;
    }

    Unit getSelectedUnit() {
        return null;
    }

    void setOrientation(final boolean a) {
    }

    void finishTurn() {
    }

    void resetPhase() {
    }

    void startAction(final int a) {
    }

    void enterStartPhase() {
    }

    void clearCellFlags() {
    }

    void handleRecoverTimeout() {
    }

    void handleBlockedTarget() {
    }

    void onCooldownEnd() {
    }

    void checkRetreatRange() {
    }

    void getRecordHeight() {
    }

    void checkCooldownRetreat() {
    }

    void finishEncounter() {
    }

    void startCycle(final boolean a) {
    }

    void enterIdle() {
    }

    void updatePosition() {
    }

    void updateAuto() {
    }

    void loadAnim() {
    }

    int computeReward(final boolean a) {
        return 0;
    }

    void spawnNext(final boolean a) {
    }

    void initAsNew() {
    }

    void drawSprite() {
    }

    void drawSprites() {
    }

    void placeSecondPart() {
    }

    void placeFirstPart() {
    }

    void fadeFrames() {
    }

    void onTapped() {
    }

    void handleEvent2Sub() {
    }

    void refresh() {
    }

    void handleEvent(final int a) {
    }

    void requestState(final int a) {
    }

    void setPlacement(final int a) {
    }

    void resetPlacement(final int a) {
    }

    void setAnimMode(final int a) {
    }

    void refreshAppearance() {
    }

    void setIndicator39(final int a) {
    }

    void onPlaced() {
    }

    static int nextFreeIndex() {
        return 0;
    }

    int getSaveSize() {
        return 0;
    }

    static int nextPooledIndex() {
        return 0;
    }

    void prepare40() {
    }

    void setIndicator40(final int a) {
    }

    boolean usesAltMenu(final int a) {
        return false;
    }

    void prepare41() {
    }

    void setFlagRange(final int a, final int b, final boolean c) {
    }

    void setIndicator41(final int a) {
    }

    void setSpriteId(final int a) {
    }

    void setIndicator42(final int a) {
    }

    void closeMenu() {
    }

    void refreshMenu() {
    }

    void setScreenPosition(final int a, final int b) {
    }

    static void setupWorld(final int a) {
}

    void initPosition(final int a, final int b, final int c) {
    }

    void setStat(final Unit a, final int b, final int c) {
    }

    void setFirstValue(final int a, final int b) {
    }
}
