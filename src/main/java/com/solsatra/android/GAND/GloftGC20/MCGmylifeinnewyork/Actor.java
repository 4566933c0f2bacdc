package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

/**
 * The static actor state that GloftNYLF resets, one line each with the type its value gives. The
 * class that used it is lost.
 */
final class Actor
{
    static Actor[] actors;
    static int step;
    static int slotIndex;
    static int savedSlot;
    static int facing;
    static int kindCode;
    static boolean flagAbove;
    static Object path;
    static int turns;
    static int[] lookup;
    static int maxHp;
    static int startX;
    static int startY;
    static int endX;
    static int endY;
    static int velY;
    static int angle;
    static int lastAngle;
    static int timer;
    static int hint;
    static int camX;
    static int camY;
    static int subState;
    static int scrollOffset;
    static int waypointCount;
    static int entryKind;
    static int phaseCode;
    static int moveStartX;
    static int moveStartY;
    static int jitterTimer;
    static int jitterDirX;
    static int jitterDirY;
    static int cursorX;
    static boolean pendingFlag;
    static boolean attackReady;
    static boolean hintShown;
    static int cursorY;
    static int grabTimer;
    static int swayStep;
    static int swayAngle;
    static int orbitRadius;
    static int orbitMax;
    static int orbitSpeed;
    static int healRate;
    static int maxHealth;
    static int spawnX;
    static int spawnY;
    static int pathX;
    static int targetX;
    static int targetY;
    static int bestDist;
    static boolean summonReady;
    static boolean spinning;
    static Object pathNodes;
    static boolean visible;
    static Object waypoints;
    static Object frames;
    static Object tiles;
    static Object frameTable;
    static int radius;
    static int hpBarY;
    static int hpBarX;
    static int hpBarW;
    static GridCell[][] grid;
    static int[][] tileCounts;
    static Object links;
    static Object cells;
    static Object route;
    static int targetId;
    static int targetOffset;
    static boolean hitFlag;
    static boolean dead;
    static Object shadow;
    static Object sound;
    static boolean stunned;
    static boolean blocked;
    static boolean ghost;
    static int[] memo;
    static int[] slots;
}
