/*
 * Holds the shared world state for actors in static fields (input flags, actor pools, pixel and
 * work buffers, camera and scroll values, bullet and debris settings), and for each actor its
 * position, bounds, stats and an Animation. resetAll reallocates every buffer and restores every
 * default. resetGame clears only per-game values and rewinds each pooled actor's animation without
 * removing it. releaseBoards drops actor references and releaseSounds drops cached images.
 * resetAll must run before clearSlots or releaseBoards, because boardSlots and pool2 stay null
 * until it allocates them, and buildOffsetTables must run before byteTable or byteTable2 are read.
 * Instance helpers test the sprite's frames and the tiles from Game.tileAt on a 20-pixel grid.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;

final class Actor implements LayoutConstants, StateMachineTable {
    private static BitmapWrapper cachedSprites;
    private static int viewOffsetY;
    private static int attackPower;
    private static Actor rightGuard;
    private static Actor focusActor;
    static Actor player;
    private static Actor auxBoard;
    private static Actor currentTarget;
    public static short[] shortFrames;
    public static byte[] byteFrames;
    private static byte[] byteTable;
    private static byte[] byteTable2;
    private static int[] extents;
    public static short[] floorPoints;
    private static int lastActionId;
    private static int cameraX;
    private static int cameraY;
    private static int viewOffsetX;
    private static boolean flagPaused;
    private static int viewWidth;
    private static boolean fireHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean inputPaused;
    private static boolean fireHeld2;
    private static boolean actionReady;
    private static boolean firePressed;
    private static int dropSpeed;
    private static int queuedCount;
    private static boolean altLeftHeld;
    private static boolean altRightHeld;
    private static boolean blocked;
    private static boolean blockedAlt;
    private static boolean backLeftHeld;
    private static boolean backRightHeld;
    private static boolean downPressed;
    private static boolean actionPressed;
    private static boolean altUpHeld;
    private static boolean altDownHeld;
    private static boolean alertA;
    private static boolean alertB;
    private static boolean boostReady;
    private static boolean flagLocked;
    private static boolean flagDirty;
    private static boolean flagReady;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapOffset;
    private static int[] paletteIndex;
    private static int blinkTimer;
    private static int blinkPhase;
    private static int cameraX2;
    private static int cameraY2;
    private static int flashTimer;
    private static int flashPhase;
    private static int[] columnHeights;
    private static BitmapWrapper overlayImage;
    private static BitmapWrapper[] soundBank;
    /**
     * Three entries, paired with the three in bucketTails; resetAll replaces both arrays with
     * fresh empty ones.
     */
    static Actor[] activeLists = new Actor[3];
    private static Actor[] bucketTails = new Actor[3];
    private static int[] scratchRect = new int[4];
    /**
     * Fixed at 200 entries; releaseBoards nulls every entry, and resetAll allocates a new array
     * rather than clearing the old one.
     */
    private static Actor[] pool = new Actor[200];
    private static boolean paused = false;
    private static int level = 7;
    private static int frameLimit = 13;
    private static int maxRows = 15;
    private static int maxCols = 9;
    private static int levelNum = 1;
    private static int minCol = 2;
    private static int maxLives = 6;
    private static int lastAction = -1;
    private static int actionTimer = 0;
    /**
     * The same constant is also the start and reset value of lastTickA, angleCycle, moveDirection,
     * elapsedTime and the three last-time fields; resetGame and resetAll both restore it.
     */
    private static int noValue = -86065491;
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Fifteen rows that start out null and may keep null entries; resetGame and releaseBoards skip
     * nulls at both levels.
     */
    private static Actor[][] actorPool = new Actor[15][];
    private static int[] scratch = new int[4];
    private static int[] counterB = new int[4];
    /**
     * tileFlags and tileStates both hold 297 entries, and resetAll reallocates them at that size.
     */
    private static int[] tileFlags = new int[297];
    private static int[] tileStates = new int[297];
    private static int[] attrTable = null;
    private static int[] scratchRect2 = new int[4];
    private static int[] boundsBuffer = new int[4];
    private static int[] queueC = new int[4];
    private static int[] pixelBuffer = new int[4096];
    private static int[] workBuffer = new int[12000];
    private static int[] lookupTable = new int[256];
    static boolean suspended = false;
    public static int scrollX = 0;
    public static int scrollY = 0;
    private static int lastTickA = -86065491;
    private static int angleCycle = -86065491;
    public static boolean enabled = true;
    public static boolean alerted = false;
    public static boolean autoTarget = false;
    public static int moveDirection = -86065491;
    public static long elapsedTime = -86065491L;
    public static boolean paused2 = false;
    public static int screenWidth4 = 1280;
    private static boolean canFollow = false;
    private static int lastHitTime = -86065491;
    private static int lastMoveTime = -86065491;
    private static int lastFireTime = -86065491;
    private static boolean altMode = false;
    public static boolean bossActive = false;
    private static boolean drawDebug = false;
    private static int pendingDelay = 0;
    private static short[] particleX = new short[30];
    private static byte[] byteSprites = new byte[30];
    private static short[] particleY = new short[30];
    private static byte[] byteFrames2 = new byte[30];
    private static byte[] byteSlots = new byte[30];
    private static boolean isNew = false;
    private static int gridSize = 20;
    private static boolean flagFocus = false;
    private static boolean flagLoop = false;
    private static int bulletLimit;
    private static int bulletMinSpeed;
    private static int bulletMaxSpeed;
    private static int bulletMinY;
    private static int bulletMaxY;
    private static int bulletMinX;
    private static int bulletMaxX;
    private static int[] bulletData;
    private static boolean bulletDirFlip;
    private static boolean bulletVertical;
    private static int[] debrisX;
    private static int[] debrisY;
    private static int[] dustDrift;
    private static byte[] byteFlags;
    private static int[] debrisSizes;
    static int mode;
    private static boolean flagCollide;
    private static boolean actionPending;
    private static boolean attacked;
    private static boolean dashing;
    private static boolean endRequested;
    private static boolean climbing;
    private static boolean bumped;
    static int cooldown;
    private static boolean busy;
    private static int maxHealth;
    private static boolean ammoEmpty;
    private static Item activePath;
    private static int direction;
    private static boolean dimmed;
    private static boolean flagAlarm;
    private static int pulseScale;
    private static int pan;
    private static int flags4;
    private static int flags5;
    private static Actor target2;
    private static Actor lastTarget;
    /**
     * Null until resetAll allocates 32 entries; releaseBoards indexes it without a null check.
     */
    private static Actor[] pool2;
    private static Actor anchorEntity;
    public static byte[] saveBuffer;
    private static int[] rectBuf;
    private static int dirMask;
    private static int dirValue;
    private static int[] shadowPixels;
    private static Actor[] leftPool;
    private static int leftCount;
    private static Actor[] nodes;
    private static int nodeCount;
    static Actor focusActor2;
    /**
     * Null until resetAll allocates 224 entries; clearSlots and releaseBoards index it directly,
     * so either one fails if it runs first.
     */
    private static Actor[] boardSlots;
    private static int slotCount;
    private static Actor effectA;
    private static Actor bottomBoard;
    private static int[][] effectTable;
    private static Actor anchor;
    private int posX;
    private int posY;
    Animation sprite;
    int[] stats;
    int[] bounds;
    int posX2;
    int variant;
    int kind;

    private boolean canMove(int x, int y, int speed) {
        // The tolerance grows with the magnitude of speed as |speed|/2 + |speed|/8 + 1, so speed
        // 16 or -16 gives 8 + 2 + 1 = 11 and speed 0 gives 1. The move starts from the actor's
        // current posX and posY.
        return moveTowards(x, y, speed, (Math.abs(speed) >> 1) + (Math.abs(speed) >> 3) + 1, true, true, posX, posY);
    }

    // Returns whether any of the selected flags is set; clears the selected flags when flag is true
    private static boolean setEnabled(int flags, boolean flag) {
        // Bits 0x1 to 0x100 each select one static flag. With flag false the call only reads them;
        // with flag true each selected flag that is read is also cleared. For example, flags 3
        // with blocked true and flagPaused false returns true, and both flags end false.
        boolean changed = false;
        if ((flags & 1) != 0) {
            changed |= blocked;
            blocked &= !flag;
        }
        if ((flags & 2) != 0) {
            changed |= flagPaused;
            flagPaused &= !flag;
        }
        if ((flags & 4) != 0) {
            changed |= blockedAlt;
            blockedAlt &= !flag;
        }
        if ((flags & 8) != 0) {
            changed |= altLeftHeld;
            altLeftHeld &= !flag;
        }
        if ((flags & 0x10) != 0) {
            changed |= alertA;
            alertA &= !flag;
        }
        if ((flags & 0x20) != 0) {
            changed |= altRightHeld;
            altRightHeld &= !flag;
        }
        if ((flags & 0x40) != 0) {
            changed |= altUpHeld;
            altUpHeld &= !flag;
        }
        if ((flags & 0x80) != 0) {
            changed |= actionReady;
            actionReady &= !flag;
        }
        if ((flags & 0x100) != 0) {
            changed |= altDownHeld;
            altDownHeld &= !flag;
        }
        // Bits 0x400 and 0x200 only query Game.isReady with 16 and 6 and are never cleared here,
        // whatever flag is.
        if ((flags & 0x400) != 0) {
            changed |= Game.isReady(16);
        }
        if ((flags & 0x200) != 0) {
            changed |= Game.isReady(6);
        }
        return changed;
    }

    private boolean canTurnAhead() {
        // The sign of direction picks which side is probed: non-negative probes one past
        // bounds[3], negative probes one before bounds[1], both at column posX2.
        return direction >= 0 ? isHighTier(posX2, bounds[3] + 1) : isHighTier(posX2, bounds[1] - 1);
    }

    // Reset all game entities and state for new game
    static void resetGame() {
        Game.active = false;
        // Game.active is cleared before the save and the remaining fields are cleared after it, so
        // the save sees the inactive flag together with the old counters.
        Game.saveState();
        Game.entityHelper = null;
        Game.entityAnimation = null;
        Game.dirty2 = 0;
        Game.selectedIndex = 0;
        Game.countD = 0;
        Game.dirty = false;
        Game.posX = 0;
        Game.countE = 0;
        Game.flashX = -86065491;
        Game.bonusDuration = 0L;
        Game.bonusRemaining = 0L;
        // clearSlots indexes boardSlots, so resetAll must already have allocated it.
        clearSlots();
        cooldown = 0;
        Game.refreshMusicState();
        flagAlarm = false;
        dimmed = false;
        // pulseScale 256 and direction 768 are the same values resetAll sets, so either reset
        // leaves these two fields alike.
        pulseScale = 256;
        pan = 0;
        noValue = -86065491;
        enabled = true;
        alerted = false;
        autoTarget = false;
        paused2 = false;
        screenWidth4 = 1280;
        scrollY = 0;
        scrollX = 0;
        canFollow = false;
        altMode = false;
        bossActive = false;
        drawDebug = false;
        pendingDelay = 0;
        activePath = null;
        Game.setOverlay(null);
        // Pooled actors stay in actorPool; only their animations are rewound, so they can be
        // reused in the next game.
        for (int guard = 0; guard < actorPool.length; guard++) {
            if (actorPool[guard] != null) {
                for (int j = 0; j < actorPool[guard].length; j++) {
                    if (actorPool[guard][j] != null) {
                        actorPool[guard][j].resetAnimation();
                    }
                }
            }
        }
        flags5 = 0;
        direction = 768;
        Game.frameCounter = 0;
    }

    // Release actor references, pools and the actors' animation state
    static void releaseBoards() {
        nodeCount = 0;
        nodes = null;
        leftPool = null;
        leftCount = 0;
        focusActor2 = null;
        // pool2, pool and boardSlots are emptied in place rather than replaced, so they must be
        // non-null, which holds once resetAll has run.
        for (int i = 0; i < pool2.length; i++) {
            pool2[i] = null;
        }
        for (int i = 0; i < pool.length; i++) {
            pool[i] = null;
        }
        for (int i = 0; i < boardSlots.length; i++) {
            boardSlots[i] = null;
        }
        anchorEntity = null;
        player = null;
        auxBoard = null;
        currentTarget = null;
        // Game.entityHelper and Game.currentScreen2 are nulled here, so clearBonus, which uses
        // both, cannot run again until they are set.
        Game.flushCommands();
        Game.currentScreen2 = null;
        Game.entityHelper = null;
        for (int i = 0; i < actorPool.length; i++) {
            if (actorPool[i] != null) {
                for (int j = 0; j < actorPool[i].length; j++) {
                    if (actorPool[i][j] != null) {
                        actorPool[i][j].resetAnimation();
                        // clampSpeed is applied after the animation reset for every non-null actor
                        // in every non-null row.
                        clampSpeed(actorPool[i][j]);
                    }
                }
            }
        }
    }

    // Release the shadow buffer and cached images
    static void releaseSounds() {
        shadowPixels = null;
        overlayImage = null;
        cachedSprites = null;
    }

    // Builds the X (byteTable) and Y (byteTable2) offset tables, 16 entries per state
    public static void buildOffsetTables() {
        // There are 106 rows, one per state from -14 to 91, each 16 bytes wide: 106 * 16 = 1696.
        byteTable = new byte[1696];
        byteTable2 = new byte[1696];
        for (int state = -14; state < 92; state++) {
            // Non-negative states keep their own row and negative ones go after row 91, so -1 maps
            // to 92 and -14 to 105.
            int row = state >= 0 ? state : -state + 92 - 1;
            int total = 0;
            // baseOffsets is read as 58 triples (state, x base, y base) across its 174 entries;
            // the first triple matching the state wins, and a state with no triple gets base 0.
            for (int k = 0; k < 174; k += 3) {
                if (state == StateMachineTable.baseOffsets[k]) {
                    total = StateMachineTable.baseOffsets[k + 1];
                    break;
                }
            }
            // The row total is the base plus the x size (even index of groupSizes) of every group
            // from 1 to 15 that lists the state. Each group counts at most once because of the
            // break.
            for (int groupIndex = 0; groupIndex < 15; groupIndex++) {
                int group = groupIndex + 1;
                if (group < 16) {
                    for (int m = 0; m < StateMachineTable.groupMembers[group].length; m++) {
                        if (StateMachineTable.groupMembers[group][m] == state) {
                            total = StateMachineTable.groupSizes[groupIndex << 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < 174; k += 3) {
                if (state == StateMachineTable.baseOffsets[k]) {
                    base = StateMachineTable.baseOffsets[k + 1];
                    break;
                }
            }
            int running = 0;
            for (int groupIndex = 0; groupIndex < 15; groupIndex++) {
                int group = groupIndex + 1;
                // Slots 0 to 14 stand for groups 1 to 15. A slot stays -1 when the state is not in
                // that group; otherwise it holds the base plus the sizes of earlier member groups.
                // For example, base 3 with membership in groups 2 (size 4) and 5 (size 6) gives
                // slot 1 = 3, slot 4 = 7 and total 13.
                byteTable[(row << 4) + group - 1] = -1;
                for (int m = 0; m < StateMachineTable.groupMembers[group].length; m++) {
                    if (StateMachineTable.groupMembers[group][m] == state) {
                        byteTable[group + (row << 4) - 1] = (byte) (base + running);
                        running = StateMachineTable.groupSizes[groupIndex << 1] + running;
                        break;
                    }
                }
            }
            // Slot 15 holds the row total. The byte cast wraps any value above 127.
            byteTable[(row << 4) + 16 - 1] = (byte) total;
        }
        // This second pass mirrors the first for byteTable2, using the third field of each triple
        // and the odd-indexed (y) sizes in groupSizes.
        for (int state = -14; state < 92; state++) {
            int row = state >= 0 ? state : -state + 92 - 1;
            int total = 0;
            for (int k = 0; k < 174; k += 3) {
                if (state == StateMachineTable.baseOffsets[k]) {
                    total = StateMachineTable.baseOffsets[k + 2];
                    break;
                }
            }
            for (int groupIndex = 0; groupIndex < 15; groupIndex++) {
                int group = groupIndex + 1;
                if (group < 16) {
                    for (int m = 0; m < StateMachineTable.groupMembers[group].length; m++) {
                        if (StateMachineTable.groupMembers[group][m] == state) {
                            total = StateMachineTable.groupSizes[(groupIndex << 1) + 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < 174; k += 3) {
                if (state == StateMachineTable.baseOffsets[k]) {
                    base = StateMachineTable.baseOffsets[k + 2];
                    break;
                }
            }
            int running = 0;
            for (int groupIndex = 0; groupIndex < 15; groupIndex++) {
                int group = groupIndex + 1;
                byteTable2[(row << 4) + group - 1] = -1;
                for (int m = 0; m < StateMachineTable.groupMembers[group].length; m++) {
                    if (StateMachineTable.groupMembers[group][m] == state) {
                        byteTable2[group + (row << 4) - 1] = (byte) (base + running);
                        running = StateMachineTable.groupSizes[(groupIndex << 1) + 1] + running;
                        break;
                    }
                }
            }
            byteTable2[(row << 4) + 16 - 1] = (byte) total;
        }
    }

    private int currentCellType() {
        // The stats index comes from getDistance(kind, 11), so the cell value read depends on the
        // actor's kind.
        return stats[getDistance(kind, 11) + 0];
    }

    // Configures the actor at (-6, 0, 0) according to the current level's flag
    public static void spawnBonus() {
        // The level flag and the level number make the three branches exclusive, so at most one
        // runs. Flag 4 gives hit value 10 and also sets the pending position (-7, 8), except on
        // level 5, where it gives 16. Flag 1 gives 15, except on level 2.
        if (Game.levelFlags[Game.currentLevel2] == 4 && Game.currentLevel2 != 5) {
            Actor actor = findActorAt(-6, 0, 0);
            actor.hitTest(10, 0);
            actor.checkHit(-1, -1, -1);
            setPendingPos(-7, 8);
        }
        if (Game.levelFlags[Game.currentLevel2] == 1 && Game.currentLevel2 != 2) {
            Actor actor = findActorAt(-6, 0, 0);
            actor.hitTest(15, 0);
            actor.checkHit(-1, -1, -1);
        }
        if (Game.levelFlags[Game.currentLevel2] == 4 && Game.currentLevel2 == 5) {
            Actor actor = findActorAt(-6, 0, 0);
            actor.hitTest(16, 0);
            actor.checkHit(-1, -1, -1);
        }
    }

    private boolean atEdge() {
        return sprite.isFinished();
    }

    private boolean isReady() {
        // True only on the last frame index, so an animation that is still advancing returns false
        // until it reaches its final frame.
        return sprite.frameIndex == sprite.getFrameCount() - 1;
    }

    public static void clearSlots() {
        for (int i = 0; i < boardSlots.length; i++) {
            // The array is emptied in place and slotCount is reset, so later slot filling starts
            // again from index 0.
            boardSlots[i] = null;
        }
        slotCount = 0;
    }

    // Calculate scaled direction vector components
    private static int[] scaledVector(int magnitude, int angle) {
        // The result goes into the shared scratch array, so the next call overwrites it; read both
        // values before calling again. Entries 2 and 3 are not touched.
        int[] scaledNormal = scratch;
        int dx = Game.sineTableValue(angle) * magnitude >> 8;
        // The sine values are fixed point with 8 fractional bits, hence the shift by 8. The minus
        // applies to the product before the arithmetic shift, so a product of 300 gives -300 >> 8
        // = -2, rounded toward negative infinity rather than -1.
        int dy = -(Game.sineTableValue(Game.halfLimit - angle) * magnitude) >> 8;
        scaledNormal[0] = dx;
        scaledNormal[1] = dy;
        return scaledNormal;
    }

    // Complete game state reset
    public static void resetAll() {
        // Arrays are replaced rather than cleared, so any code still holding an old array keeps
        // its old contents.
        activeLists = new Actor[3];
        bucketTails = new Actor[3];
        if (player != null) {
            player = null;
        }
        if (auxBoard != null) {
            auxBoard = null;
        }
        scratchRect = new int[4];
        pool = new Actor[200];
        paused = false;
        level = 7;
        frameLimit = 13;
        maxRows = 15;
        maxCols = 9;
        levelNum = 1;
        minCol = 2;
        maxLives = 6;
        flagPaused = false;
        actionReady = false;
        firePressed = false;
        fireHeld = false;
        leftHeld = false;
        rightHeld = false;
        inputPaused = false;
        fireHeld2 = false;
        altLeftHeld = false;
        altRightHeld = false;
        blocked = false;
        blockedAlt = false;
        backLeftHeld = false;
        backRightHeld = false;
        downPressed = false;
        actionPressed = false;
        altUpHeld = false;
        altDownHeld = false;
        alertA = false;
        alertB = false;
        boostReady = false;
        lastAction = -1;
        actionTimer = 0;
        noValue = -86065491;
        lastActionId = 0;
        nextId = 0;
        animPhase = 0;
        actorPool = new Actor[15][];
        scratch = new int[4];
        counterB = new int[4];
        tileFlags = new int[297];
        tileStates = new int[297];
        attrTable = null;
        if (byteTable != null) {
            // The offset tables are dropped here, so buildOffsetTables must run again before any
            // lookup in them.
            byteTable = null;
        }
        if (byteTable2 != null) {
            byteTable2 = null;
        }
        scratchRect2 = new int[4];
        boundsBuffer = new int[4];
        queueC = new int[4];
        pixelBuffer = new int[4096];
        workBuffer = new int[12000];
        lookupTable = new int[256];
        cameraX = 0;
        cameraY = 0;
        viewOffsetX = 0;
        viewOffsetY = 0;
        viewWidth = 0;
        attackPower = 0;
        flagLocked = false;
        flagDirty = false;
        flagReady = false;
        suspended = false;
        scrollX = 0;
        scrollY = 0;
        lastTickA = -86065491;
        angleCycle = -86065491;
        enabled = true;
        alerted = false;
        autoTarget = false;
        moveDirection = -86065491;
        elapsedTime = -86065491L;
        paused2 = false;
        screenWidth4 = 1280;
        canFollow = false;
        lastHitTime = -86065491;
        lastMoveTime = -86065491;
        lastFireTime = -86065491;
        altMode = false;
        bossActive = false;
        drawDebug = false;
        pendingDelay = 0;
        if (soundBank != null) {
            soundBank = null;
        }
        if (columnHeights != null) {
            columnHeights = null;
        }
        if (paletteIndex != null) {
            paletteIndex = null;
        }
        particleX = new short[30];
        byteSprites = new byte[30];
        particleY = new short[30];
        byteFrames2 = new byte[30];
        byteSlots = new byte[30];
        isNew = false;
        gridSize = 20;
        flagFocus = false;
        dropSpeed = 0;
        flagLoop = false;
        // bulletLimit is set first because bulletData is sized from it: 16 * 6 = 96 ints, six per
        // bullet.
        bulletLimit = 16;
        bulletMinSpeed = 15;
        bulletMaxSpeed = 30;
        bulletMinY = 145;
        bulletMaxY = 240;
        bulletMinX = 0;
        // The bullet spawn area spans the full screen width horizontally and y values 145 to 240,
        // with speeds from 15 to 30.
        bulletMaxX = LayoutConstants.screenWidth;
        bulletData = new int[bulletLimit * 6];
        bulletDirFlip = true;
        bulletVertical = true;
        debrisX = new int[80];
        debrisY = new int[80];
        dustDrift = new int[80];
        byteFlags = new byte[80];
        debrisSizes = new int[2];
        if (overlayImage != null) {
            overlayImage = null;
        }
        if (cachedSprites != null) {
            cachedSprites = null;
        }
        mode = 0;
        flagCollide = false;
        actionPending = false;
        attacked = false;
        dashing = false;
        endRequested = false;
        climbing = false;
        bumped = false;
        cooldown = 0;
        busy = false;
        maxHealth = 256;
        ammoEmpty = false;
        activePath = null;
        direction = 768;
        if (currentTarget != null) {
            currentTarget = null;
        }
        queuedCount = 0;
        dimmed = false;
        flagAlarm = false;
        pulseScale = 256;
        pan = 0;
        flags4 = 0;
        flags5 = 0;
        target2 = null;
        lastTarget = null;
        // pool2 (32 entries) and boardSlots (224 entries) are allocated only here, which makes
        // resetAll a precondition for releaseBoards and clearSlots.
        pool2 = new Actor[32];
        anchorEntity = null;
        blinkTimer = 0;
        blinkPhase = 0;
        cameraX2 = 0;
        cameraY2 = 0;
        saveBuffer = new byte[64];
        rectBuf = new int[4];
        dirMask = -1;
        dirValue = -1;
        shadowPixels = null;
        flashTimer = 0;
        flashPhase = 0;
        leftPool = null;
        leftCount = 0;
        nodes = null;
        nodeCount = 0;
        if (extents != null) {
            extents = null;
        }
        focusActor2 = null;
        if (rightGuard != null) {
            rightGuard = null;
        }
        if (focusActor != null) {
            focusActor = null;
        }
        if (byteFrames != null) {
            byteFrames = null;
        }
        boardSlots = new Actor[224];
        slotCount = 0;
        effectA = null;
        bottomBoard = null;
        mapWidth = 0;
        mapHeight = 0;
        mapOffset = 0;
        effectTable = null;
        anchor = null;
        if (floorPoints != null) {
            floorPoints = null;
        }
        if (shortFrames != null) {
            shortFrames = null;
        }
    }

    private void tryLock() {
        // Flag 1024 is added only while the actor is alive.
        if (hasFlag(1024) && isAlive()) {
            addFlags(1024);
        }
    }

    // Resets status flags 2 and 4 of the current screen and the related game state
    private static void clearBonus() {
        // Game.entityHelper and Game.currentScreen2 must be non-null here, so this cannot run
        // after releaseBoards until both are set again.
        if (Game.entityHelper.hasFlag2(4)) {
            findActorAt(-6, 0, 0).flags2 = 0;
        }
        // Status flag 2 is applied before flag 4, and only then are the drag, position and active
        // state reset.
        Game.currentScreen2.applyStatusFlag(2);
        Game.currentScreen2.applyStatusFlag(4);
        Game.dragStep = 0;
        Game.posX = 0;
        Game.active = false;
    }

    // Snaps the actor onto the edge of tile 21, 23 or 25 beside it when the neighbouring tiles allow it
    private boolean tryDropPiece() {
        int actualDropDir = -1;
        boolean dropping = true;
        // dir is one row in the vertical direction and oppositeDir is two rows that way; both are
        // -1 and -2 when direction is negative.
        int dir = direction >= 0 ? 1 : -1;
        int oppositeDir = direction >= 0 ? 2 : -2;
        // Tiles are 20 pixels. With direction non-negative and bounds[1] = 65, the row is (65 -
        // 10) / 20 + 1 = 3. Java division truncates toward zero, so any numerator from -19 to 19
        // gives 0.
        int newRow = direction >= 0 ? (bounds[1] - 10) / 20 + 1 : (bounds[3] + 10) / 20 - 1;
        int actualDropCol, leadCol, trailCol;
        // The drop column is found 10 pixels inside the leading bound, and lead and trail are its
        // neighbours in the facing direction. For example, bounds[0] = 50 facing right gives
        // column 2, lead 3 and trail 1.
        if (isFacingRight()) {
            actualDropCol = (bounds[0] - 10) / 20;
            leadCol  = actualDropCol + 1;
            trailCol = actualDropCol - 1;
        } else {
            actualDropCol = (bounds[2] + 10) / 20;
            leadCol  = actualDropCol - 1;
            trailCol = actualDropCol + 1;
        }
        // A tile below 18 at the first guess moves the probe one more row in the vertical
        // direction, upward when direction is negative.
        if (Game.tileAt(actualDropCol, newRow) < 18) {
            newRow += direction >= 0 ? 1 : actualDropDir;
        }
        int gt = Game.tileAt(actualDropCol, newRow);
        // The snap happens only when the target tile is 21, 23 or 25 and the nearby tiles are low
        // enough: below 12 for the lead column and the tile behind the target, and below 18 for
        // the trailing tile.
        if ((gt == 21 || gt == 25 || gt == 23)
                && (Game.tileAt(actualDropCol, newRow - dir)  < 12
                   && Game.tileAt(leadCol, newRow)               < 12
                   && Game.tileAt(leadCol, newRow - dir)        < 12
                   && Game.tileAt(trailCol, newRow - dir)        < 18
                   && Game.tileAt(leadCol, dir + newRow)        < 12
                   && Game.tileAt(leadCol, newRow + oppositeDir) < 12)) {

            // Facing right, column 2 gives anchor x 2 * 20 + 20 - 6 = 54, six pixels short of the
            // tile's far edge; otherwise it gives 2 * 20 + 6 = 46.
            setAnchorX(isFacingRight() ? actualDropCol * 20 + 20 - 6 : actualDropCol * 20 + 6);
            // With direction non-negative, row 3 gives anchor y 59, one pixel above the tile;
            // otherwise 3 * 20 + 21 = 81, one pixel below it.
            setAnchorY(direction >= 0 ? newRow * 20 - 1 : newRow * 20 + 20 + 1);

            // hitTest runs before halt, so the anchored position is already set when the actor
            // stops.
            hitTest(65536, 6);
            halt();

        } else {
            dropping = false;
        }
        return dropping;
    }
}
