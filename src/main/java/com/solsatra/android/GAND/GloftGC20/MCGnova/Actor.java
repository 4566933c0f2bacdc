/*
 * Keeps the state shared by the game's moving objects in static fields: input flags, camera
 * values, object pools, and spawn, effect and timing tables that the static block fills. Each
 * instance adds its own position, velocity, timers and indexed stats arrays. angleToIndex folds a
 * vector into one half-plane, gets an angle from atan2Index, rounds it to a multiple of step and
 * restores the sign. spawnUnit reads the layer height at a cell, takes a launch point from the
 * player's scaled rectangle and an aim offset from the cell, then builds a projectile or effect.
 * Both methods read the sign of the static direction field, so changing it changes both.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;
import app.obrora.BitmapWrapper;

/**
 * The static block reads DEFAULT_MAX_X from LayoutConstants to set bulletMaxX.
 */
final class Actor implements LayoutConstants, StateMachineTable {
    private static BitmapWrapper bitmap;
    public static int[][][] spawnTable;
    private static int tick;
    private static int viewWidth;
    private static Actor focusActor;
    private static Actor rightGuard;
    static Actor player;
    private static Actor auxBoard;
    private static Actor currentTarget;
    public static short[] shortFrames;
    public static byte[] byteFrames;
    private static byte[] byteTable2;
    private static byte[] byteTable3;
    private static int[] extents;
    public static short[] floorPoints;
    public static int[][][] layerTable;
    private static int lastActionId;
    private static int keyUp;
    private static int cameraX;
    private static int cameraY;
    private static boolean pendingFlag;
    private static int attackPower;
    private static boolean fireHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean flagPaused;
    private static boolean fireHeld2;
    private static boolean actionReady;
    private static boolean firePressed;
    private static int dropSpeed;
    private static int spawnIndex;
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
    private static int mapDepth;
    private static int[] columnHeights;
    private static int cmdId;
    private static int cameraX2;
    private static int cameraY2;
    private static int blinkTimer;
    private static int blinkPhase;
    private static int blinkCount;
    private static int[] paletteIndex;
    private static int slotCount;
    private static boolean flagVisible;
    private static BitmapWrapper spareBitmap;
    private static BitmapWrapper[] bitmapSet;
    /**
     * Both slot arrays hold three entries, and every entry is null until something assigns it.
     */
    static Actor[] activeSlots = new Actor[3];
    private static Actor[] reserveSlots = new Actor[3];
    private static int[] quadValues = new int[4];
    /**
     * Pool capacity is fixed at 200, and unfilled entries stay null, so code that walks the pool
     * has to skip nulls.
     */
    private static Actor[] actorPool = new Actor[200];
    private static boolean poolReady = false;
    private static int stepLimit = 7;
    private static int turnSpeed = 13;
    private static int dirMask = 15;
    private static int dirValue = 9;
    private static int stepSmall = 1;
    private static int stepLarge = 2;
    private static int layerCount = 6;
    private static int selectedIndex = -1;
    private static int selectedOffset = 0;
    /**
     * lastTickA, angleCycle, moveDirection, elapsedTime, lastHitTime, lastMoveTime, lastFireTime
     * and each instance's lastX all start from this same value.
     */
    private static int lastEventTime = -86065491;
    private static int originX = 0;
    private static int originY = 0;
    /**
     * Fifteen row slots whose inner arrays start null, so each row must be allocated before any
     * element in it is read.
     */
    private static Actor[][] actorRows = new Actor[15][];
    private static int[] rowStart = new int[4];
    private static int[] rowEnd = new int[4];
    /**
     * cellValues and cellStates are both 297 long, so one index addresses the same cell in each.
     */
    private static int[] cellValues = new int[297];
    private static int[] cellStates = new int[297];
    private static int[] touchList = null;
    private static int[] scratchRect2 = new int[4];
    private static int[] scratchRect = new int[4];
    private static int[] boundsBuffer = new int[4];
    private static int[] cellFlags = new int[4096];
    // 12000 - elem tömb
    private static int[] buffer12000 = new int[12000];
    private static int[] byteLookup = new int[256];
    static boolean paused = false;
    public static int scrollX = 0;
    public static int scrollY = 0;
    private static int lastTickA = -86065491;
    private static int angleCycle = -86065491;
    public static boolean enabled = true;
    public static boolean alerted = false;
    public static boolean alertedAlt = false;
    public static int moveDirection = -86065491;
    public static long elapsedTime = -86065491L;
    public static boolean paused2 = false;
    public static int mapPixelWidth = 1280;
    private static boolean zoomed = false;
    private static int lastHitTime = -86065491;
    private static int lastMoveTime = -86065491;
    private static int lastFireTime = -86065491;
    private static boolean hitFlag = false;
    public static boolean bossActive = false;
    private static boolean bossPending = false;
    private static int eventCount = 0;
    private static int[] delayTable = {30, 10, 4};
    private static int screenHeight4 = 768;
    private static int scaleLimit = 2048;
    private static int[] colorPatterns = {-1428431909, -1145324613, 2004318071};
    /**
     * particleX, byteSprites, particleY, byteFrames2 and byteSlots are parallel arrays of 30, so
     * one index describes one particle across all five.
     */
    private static short[] particleX = new short[30];
    private static byte[] byteSprites = new byte[30];
    private static short[] particleY = new short[30];
    private static byte[] byteFrames2 = new byte[30];
    private static byte[] byteSlots = new byte[30];
    private static boolean particlesOn = false;
    private static int gridSize = 20;
    private static boolean flagFocus = false;
    private static boolean flagLoop = false;
    static int[] fadeColors = {-1996488705, -1426063361};
    /**
     * The static block sets these: bulletLimit 16, speeds 15 to 30, Y 145 to 240, and X from 0 to
     * LayoutConstants.DEFAULT_MAX_X.
     */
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
    private static int[] dustCounts;
    static int ticker;
    private static int[] speedScale;
    private static int[] speedOffset;
    static final int[] sineTable;
    private static boolean flagCollide;
    private static boolean actionPending;
    private static boolean attacked;
    private static boolean dashing;
    private static boolean endRequested;
    private static boolean climbing;
    private static boolean busy;
    static int maxHealth;
    private static boolean healthShown;
    private static int power;
    private static boolean powerLocked;
    private static MathUtil activePath;
    /**
     * Only its sign matters to the methods shown. A negative value flips the Y sense in
     * angleToIndex and negates the aim offset in spawnUnit. It starts at 768, which is positive.
     */
    private static int direction;
    private static boolean dimmed;
    private static boolean flagAlarm;
    private static int pulseScale;
    private static int pan;
    private static int flags4;
    private static int flags5;
    private static Actor target2;
    private static Actor lastTarget;
    private static Actor[] pool2;
    private static Actor anchorEntity;
    public static byte[] saveBuffer;
    private static int[] rectBuf;
    private static int dirX;
    private static int dirY;
    private static int[] shadowPixels;
    private static int aimScale;
    private static int[] weaponTable;
    private static int attackRange;
    private static int[] weaponRanges;
    private static Actor[] leftPool;
    private static int leftCount;
    private static Actor[] nodes;
    private static int nodeCount;
    static Actor focusActor2;
    private static int[] lineColors;
    private static int[] ringColors;
    private static int[] spawnOffsets;
    private static int[] spawnTriples;
    private static int[] stageTriples;
    private static int[] stageKinds;
    private static int[] waveTriples;
    private static int[] waveKinds;
    private static int[] eventTriples;
    private static int[] moveScript;
    private static int[] bonusTriples;
    private static Actor[] effectPool;
    private static int effectCount;
    private static Actor effectHead;
    private static Actor effectTail;
    private static int[] effectRanges;
    private static int[] fadeScript;
    private static int maxSpeed;
    private static int halfSpeed;
    private static int[] idleScript;
    private static int[][] effectTable;
    private static Actor anchor;
    private static final int[] frameMap;
    private int posX;
    private int posY;
    private int depth;
    Actor owner;
    Actor target;
    SoundEngine sprite;
    private Actor nextInAlt;
    private Actor nextInList;
    public int timer;
    int prevX;
    int prevY;
    /**
     * spawnUnit reads and writes this by index. Entry 40 picks the projectile branch, entry 43
     * receives the frame counter on each launch, and a spawned object gets entries 4, 5 and 7. It
     * must be allocated before spawnUnit runs on this object.
     */
    int[] stats;
    int[] auxStats;
    int angle;
    int speed;
    int flags;
    /**
     * On the player, the kind-68 path goes ahead only when this is 0, or when it is 1 and
     * stats[46] % 3 equals 1.
     */
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    /**
     * A projectile from spawnUnit branches 1 to 3 takes the player's value minus one.
     */
    int nextState;
    int index;
    int posX3;
    /**
     * velX and velY2 get the two components returned by computeDirection, or zero for the branch-1
     * projectile.
     */
    int velX;
    int velY2;
    int posY4;
    private int offsetX;
    int kind;
    private int offsetY;
    int lastX = -86065491;
    int[] stats2 = null;
    Actor[] children = null;

    static {
        int[] fadeRamp = {16317688, 16317688, 16317504, 16294936, 16252928};
        bulletLimit = 16;
        bulletMinSpeed = 15;
        bulletMaxSpeed = 30;
        bulletMinY = 145;
        bulletMaxY = 240;
        bulletMinX = 0;
        bulletMaxX = LayoutConstants.DEFAULT_MAX_X;
        // Six ints per bullet: 16 × 6 = 96 slots.
        bulletData = new int[bulletLimit * 6];
        bulletDirFlip = true;
        bulletVertical = true;
        // debrisX, debrisY, dustDrift and byteFlags are parallel arrays of 80 entries each.
        debrisX = new int[80];
        debrisY = new int[80];
        dustDrift = new int[80];
        byteFlags = new byte[80];
        dustCounts = new int[2];
        ticker = 0;
        // speedScale and speedOffset pair by index: entry 1, for example, combines 256 with -80.
        speedScale = new int[]{256, 256, 1024};
        speedOffset = new int[]{0, -80, 0};
        sineTable = new int[]{-86065491, -86065491, 5};
        flagCollide = false;
        actionPending = false;
        attacked = false;
        dashing = false;
        endRequested = false;
        climbing = false;
        busy = false;
        maxHealth = 0;
        healthShown = false;
        power = 256;
        powerLocked = false;
        activePath = null;
        direction = 768;
        dimmed = false;
        flagAlarm = false;
        pulseScale = 256;
        pan = 0;
        flags4 = 0;
        flags5 = 0;
        target2 = null;
        lastTarget = null;
        pool2 = new Actor[32];
        anchorEntity = null;
        saveBuffer = new byte[64];
        rectBuf = new int[4];
        dirX = -1;
        dirY = -1;
        shadowPixels = null;
        int panelX = Game.panelX;
        aimScale = 85;
        // Reads as four triples. Their second and third values form the contiguous ranges 0–30,
        // 30–100, 100–160 and 160–200, led by 3, 2, 1 and 0.
        weaponTable = new int[]{3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
        attackRange = 30;
        // Holds the same three values as effectRanges, and attackRange starts at the first of
        // them.
        weaponRanges = new int[]{30, 24, 18};
        leftPool = null;
        leftCount = 0;
        nodes = null;
        nodeCount = 0;
        focusActor2 = null;
        lineColors = new int[]{-2220771, -500901, -2904, -2904, -500901, -2220771};
        ringColors = new int[]{-9359105, -6195457, -17934, -17934, -6195457, -9359105};
        int[] moveTemplate = {3, 0, 0, 1, 0, 160};
        spawnOffsets = new int[]{0, 0, 150};
        // Five triples whose third value is always 0.
        spawnTriples = new int[]{1, 0, 0, 5, 4, 0, 110, 33, 0, 112, 24, 0, 114, 25, 0};
        // Four triples. stageKinds repeats the first values of the first three (2, 3, 4).
        stageTriples = new int[]{2, 1, 0, 3, 3, 0, 4, 1, 0, 1, 0, 0};
        stageKinds = new int[]{2, 3, 4};
        // Eight triples. waveKinds lists the first values of the first four (6, 7, 3, 4).
        waveTriples = new int[]{6, 8, 0, 7, 7, 0, 3, 7, 0, 4, 7, 0, 115, 2, 0, 116, 2, 0, 112, 2, 0, 114, 2, 0};
        waveKinds = new int[]{6, 7, 3, 4};
        int[] kindTemplate = {115, 116, 114};
        eventTriples = new int[]{1001, 1, 0, 1002, 0, 0};
        // Same six-int layout as moveTemplate and fadeScript; only the third and sixth values
        // differ.
        moveScript = new int[]{3, 0, 38, 1, 0, 160};
        bonusTriples = new int[]{1, 69, 0, 111, 69, 0, 106, 69, 0};
        effectPool = new Actor[224];
        effectCount = 0;
        effectHead = null;
        effectTail = null;
        effectRanges = new int[]{30, 24, 18};
        fadeScript = new int[]{3, 0, 50, 1, 0, 240};
        // halfSpeed is exactly half of maxSpeed: 3072 / 2 = 1536.
        maxSpeed = 3072;
        halfSpeed = 1536;
        idleScript = new int[]{1, 0, 160};
        effectTable = null;
        anchor = null;
        // Eight pairs, whose first values rise 0, 10, 21, 35 and then 36 to 39.
        frameMap = new int[]{0, 0, 10, 1, 21, 5, 35, 8, 36, 9, 37, 10, 38, 11, 39, 12};
    }

    public Actor() {}

    // Turns the vector (dx, dy) into a direction index counted in steps of "step", offset by "base".
    private static int angleToIndex(int dx, int dy, int base, int step) {
        int result = 0;
        // Negates dy, then negates it back when direction is negative, so the sign of direction
        // decides which way Y counts.
        int gameY = -dy;
        if (direction < 0) {
            gameY = -gameY;
        }
        boolean reversedY;
        // Folds Y to non-negative so atan2Index only sees one half-plane; reversedY brings the
        // sign back at the end.
        if (gameY < 0) {
            gameY = -gameY;
            reversedY = true;
        } else {
            reversedY = false;
        }
        // When dx is non-zero and Y is zero the result stays 0. Because Y is already folded
        // non-negative, a zero dx takes Game.halfLimit.
        if (dx != 0) {
            if (gameY > 0) {
                result = atan2Index(dx, gameY);
            }
        } else if (gameY >= 0) {
            result = Game.halfLimit;
        } else {
            result = Game.lowerLimit;
        }
        // Angles past halfLimit by at least one step are mirrored as centerValue minus the angle.
        if (result >= Game.halfLimit + step) {
            result = Game.centerValue - result;
        }
        int height;
        // Adds half a step with the result's sign before dividing. Java division truncates toward
        // zero, so this rounds to the nearest step: with step 4, 7 becomes (7+2)/4 = 2 and 5
        // becomes 7/4 = 1.
        if (result > 0) {
            height = step >> 1;
        } else {
            height = -step >> 1;
        }
        result = (result + height) / step;
        // Rounding can land one step past halfLimit / step; this pulls that case back onto the
        // limit.
        if (result == Game.halfLimit / step + 1) {
            result = Game.halfLimit / step;
        }
        if (reversedY) {
            result = -result;
        }
        return result + base;
    }

    // Fires the weapon selected by stats[40] from the given tile, unless a hit on target2 is handled instead.
    private Actor spawnUnit(int threshold, int code, int col, int row, int range) {
        Actor spawned;
        // With flagAlarm set and alertA clear, every odd frame returns null, so launches can
        // happen only on even frames.
        if (flagAlarm && (Game.frameCounter & 1) == 1 && !alertA) {
            spawned = null;
        } else {
            spawned = null;
            // Columns 86 to 91 are all treated as code 92, which sets their aim offset below.
            if (col >= 86 && col <= 91) {
                code = 92;
            }
            // Nothing launches unless the layer height at this cell exceeds threshold; otherwise
            // the method returns null.
            if (sprite.layer.heightAt(sprite.layer.cellIndex(col, row)) > threshold) {
                // scratchRect2 is a shared static buffer that every call overwrites, so the
                // returned array must not be kept.
                int[] rect = player.scaleRect(scratchRect2, col, row, threshold);
                // Here + binds tighter than >>, so this is the midpoint. A rect of 10, 20, 30, 40
                // gives midX 20 and midY 30.
                int midX = rect[0] + rect[2] >> 1;
                int top = rect[1];
                int midY = rect[3] + top >> 1;
                int gameX = Game.panelX;
                // Example: code 92 at column 88 gives (92 - 88) × 42 = 168.
                int spriteOffset = (code - col) * 42;
                if (direction < 0) {
                    spriteOffset = -spriteOffset;
                }
                // When the launch point lies left of this object's centre, the offset is mirrored
                // around Game.centerValue.
                if ((midX >= getCenterX() ? 1 : 0) == 0) {
                    spriteOffset = Game.centerValue - spriteOffset;
                }
                // A target2 of kind 68 takes a separate path that always returns null and skips
                // the stats[43] stamp.
                if (target2 != null) {
                    switch (target2.kind) {
                        case 68:
                            {
                                if (player.stateTimer != 0 && (player.stateTimer != 1 || player.stats[46] % 3 != 1)) {
                                    return null;
                                }
                                // 9216 is the largest speed passed to computeDirection here,
                                // against 7168 and 5120 in the branches below.
                                int[] dir = computeDirection(9216, spriteOffset);
                                Actor effect = createEffect(26, midX, midY, dir[0], dir[1]);
                                effect.stats[7] = 1;
                                int tempX = Game.panelX;
                                effect.alignPosition(49, spriteOffset, 42);
                                Game.playSound(45);
                                return null;
                            }
                        default:
                            break;
                    }
                }
                // Stamped before the switch so every projectile branch records its launch frame.
                stats[43] = Game.frameCounter;
                switch (stats[40]) {
                    case 1:
                        {
                            Game.randomRange(spriteOffset - range, spriteOffset + range);
                            // Branch 1 starts with zero velocity at the launch point and takes
                            // sprite 20, stats 800 and 4, and the player's nextState minus one.
                            spawned = createActor(-8, midX, midY, 0, 0, Game.sprites[20]);
                            spawned.stats[4] = -8;
                            spawned.stats[5] = 800;
                            spawned.stats[7] = 4;
                            spawned.velX = 0;
                            spawned.velY2 = 0;
                            spawned.nextState = player.nextState - 1;
                            int tempX = Game.panelX;
                            spawned.alignPosition(41, spriteOffset, 128);
                            spawned.changeAction(spawned.sprite.sequenceId, -1);
                            tickPlayerTimer();
                            Game.playSound(49);
                            break;
                        }
                    case 2:
                        {
                            // Branch 2 moves along the unjittered offset at speed 7168 and
                            // reorders itself through resetAndOrder instead of changeAction.
                            int[] dir = computeDirection(7168, spriteOffset);
                            int dx = dir[0];
                            int dy = dir[1];
                            spawned = createActor(-8, midX, midY, 0, 0, Game.sprites[20]);
                            spawned.stats[4] = -8;
                            spawned.stats[5] = 600;
                            spawned.stats[7] = 7;
                            spawned.velX = dx;
                            spawned.velY2 = dy;
                            spawned.nextState = player.nextState - 1;
                            int tempX = Game.panelX;
                            spawned.alignPosition(52, spriteOffset, 42);
                            spawned.resetAndOrder(spawned.sprite.sequenceId, -1);
                            tickPlayerTimer();
                            Game.playSoundEffect(40);
                            break;
                        }
                    case 3:
                        {
                            // Branch 3 jitters the aim by up to range either side before computing
                            // a 5120-speed velocity.
                            int[] dir = computeDirection(5120, Game.randomRange(spriteOffset - range, spriteOffset + range));
                            int dx = dir[0];
                            int dy = dir[1];
                            spawned = createActor(-8, midX, midY, 0, 0, Game.sprites[67]);
                            spawned.stats[4] = -8;
                            spawned.stats[5] = 900;
                            spawned.stats[7] = 5;
                            spawned.velX = dx;
                            spawned.velY2 = dy;
                            spawned.nextState = player.nextState - 1;
                            int tempX = Game.panelX;
                            spawned.alignPosition(6, spriteOffset, 42);
                            tickPlayerTimer();
                            // prevX and prevY are set to this object's centre X and the launch Y
                            // before updateInteractions, so that call sees those values.
                            spawned.prevX = getCenterX();
                            spawned.prevY = midY;
                            spawned.updateInteractions();
                            Game.playSoundEffect(52);
                            break;
                        }
                    default:
                        {
                            // Any other stats[40] value goes through spawnAt with the unjittered
                            // offset and range, and does not call tickPlayerTimer.
                            spawned = spawnAt(midX, midY, spriteOffset, range);
                            int tempX = Game.panelX;
                            spawned.alignPosition(6, spriteOffset, 42);
                            spawned.prevX = getCenterX();
                            spawned.prevY = midY;
                            spawned.updateInteractions();
                            Game.playSound(13);
                            break;
                        }
                }
            }
        }
        return spawned;
    }
}
