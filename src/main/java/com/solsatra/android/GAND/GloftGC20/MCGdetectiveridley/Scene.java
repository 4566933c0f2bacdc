/*
 * Gathers the detective scene's state as static fields, so every caller shares one copy: actors,
 * view and scroll positions, dialog and choice state, fades and shakes, grid and puzzle boards,
 * and item and clue lists. Nothing here enforces an order of use. Apart from the two actor objects
 * made when the class loads, every field starts as null, zero or false until other code assigns
 * it, so code reading the arrays and objects must expect null before then.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

// Scene state: the fields GloftARTW's reset clears, one each, typed by the value it is given.
final class Scene {
    static Actor hero;
    static Actor partner;
    static Actor cursor;
    static Actor marker;
    static int mode;
    static int subMode;
    static int step;
    static int tick;
    static int elapsed;
    static boolean paused;
    static Object background;
    static boolean loaded;
    static int scrollX;
    static int scrollY;
    static Object tileMap;
    static Object tileImages;
    static Object layerData;
    static Object objectData;
    static Object triggerData;
    static Object textData;
    static Object dialogData;
    static Object pathData;
    static int viewX;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    static int targetX;
    static int targetY;
    static Object overlay;
    static boolean dialogOpen;
    static int dialogIndex;
    static Object choices;
    static int choiceCount;
    static int choiceIndex;
    static int choiceOffset;
    static Object message;
    static int messageLength;
    static boolean fading;
    static boolean fadeIn;
    static Object caption;
    static Actor pointer;
    static int fadeLevel;
    static int fadeStep;
    static int shakeTimer;
    static int shakeAmount;
    static int frameCounter;
    static int gridState;
    static int[][] grid;
    static int gridMoves;
    static int gridCursor;
    static int gridTimer;
    static int[][] gridTarget;
    static int selectedRow;
    static int selectedColumn;
    static int heldItem;
    static int itemCount;
    static int itemScroll;
    static Object itemNames;
    static Object itemActors;
    static Object itemIds;
    static Object itemIcons;
    static int clueCount;
    static int clueIndex;
    static int clueScroll;
    static int[] clueSlots;
    static int puzzleState;
    static int[][] puzzlePieces;
    static int puzzleMoves;
    static int puzzleSelection;
    static int hintTimer;
    static int hintCount;
    static byte[] gridLayout;
    static byte[] puzzleLayout;

    // Read and written by the canvas's scene code.
    static GameActor activeActor;
    /**
     * targetActor and prevActor are the only fields given an object when the class loads, so they
     * hold one before any scene code runs; activeActor, by contrast, starts null.
     */
    static GameActor targetActor = new GameActor();
    static GameActor prevActor = new GameActor();
    static boolean flagOpen;
    static int sightRadius;
    static int initialDelay;
    static boolean inputLocked;
    static int cellY;

    // Lost members: plain bodies written from their callers.
    static void refresh() { }
}
