package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.bn;
import app.obrora.bo;
import java.util.Stack;
import java.util.Vector;

/**
 * All state in this class is static, so every instance shares one copy of the game. Values survive
 * any single instance and are cleared only when the class is unloaded or the fields are
 * reassigned. The class also implements Runnable, so these fields can be read both from whatever
 * thread calls run() and from the thread that created the object. The fields use no locking or
 * volatile.
 */
public final class GameEngine extends a.a.b.c implements android.support.v4.content.d, Runnable {
    /**
     * Fields declared without an initializer start at 0, false or null when the class loads.
     * Arrays and objects stay null until something assigns them, so code that reads them first
     * must run after that assignment.
     */
    private static int cardCount;
    private static int[] screenStateA;
    private static int[] wallsB;
    private static int[] deck;
    private static int[] layerOffsets;
    private static int cardKinds;
    private static int altSlot;
    private static int selectedIndex;
    private static int gridWidth;
    private static int gridHeight;
    private static int bonusCount;
    private static int colorCount;
    private static int groupSize;
    private static int[][] animGrid;
    private static int cellCursor;
    private static byte[] dataBytes;
    private static int[] frameTableA;
    private static byte[] saveBytesB;
    private static int[] frameTableB;
    private static int[][] frameGridA;
    private static int scoreTotal;
    private static int dataPos;
    private static int accuracy;
    private static int finalMark;
    private static int bestSerie;
    private static int difficultyLevel;
    private static int levelIndex;
    private static int[] comments;
    private static int score;
    private static int oldMark;
    private static int animFrame;
    private static boolean finishPending;
    private static int roundCount;
    private static int pairCount;
    private static int[][] boardStates;
    private static int startShift;
    private static int fadePos;
    private static int portraitCenterX;
    private static int[][] dataTableA;
    private static int itemCount;
    private static int targetIndex;
    private static int[] pathBuffer;
    private static int pathCount;
    private static int[] bestPath;
    private static int animFrame2;
    private static int animOffset;
    private static int animStep;
    private static boolean moveLatched;
    private static int boardWidth;
    private static int pieceMin;
    private static int pieceMax;
    private static int maxColumnIndex;
    private static int[][] hitGridA;
    private static int baseRowIndex;
    private static int[][] hitGridB;
    private static int[] hitListA;
    private static int defaultIndex;
    private static String[] labelTexts;
    private static int[][] cellGridA;
    private static int[][] cellGridB;
    private static int[] cellIndexA;
    private static int[] cellIndexB;
    private static int[][] cellGridC;
    private static int[] bitmaskTable;
    private static int[][] dataTableB;
    private static int[] leftOffsets;
    private static int[] answerHistory;
    private static int maxPairIndex;
    private static int historyIndex;
    private static int walkerCount;
    private static int bestLength;
    private static int extraSteps;
    private static int gridSpan;
    private static int[][] spanCells;
    private static int targetCount;
    private static int blockerCount;
    private static int blockedTotal;
    private static int[] blockedCells;
    private static boolean symmetric;
    private static int[] walkerX;
    private static int[] walkerY;
    private static int startX;
    private static int startY;
    private static int ballDelay;
    private static int ballStep;
    private static int ballCount;
    private static int angle;
    private static int angleStep;
    private static int[][] ballPos;
    private static int ballX;
    private static int ballTotal;
    private static int ballRows;
    private static int ballMinY;
    private static int ballMaxY;
    private static int[][] ballGrid;
    private static boolean movingDown;
    private static boolean sizeGrowing;
    private static boolean ballFlip;
    private static int ballAngle;
    private static int columnCount;
    private static int routeMode;
    private static int minLength;
    private static int correctIndex;
    private static int[] choices;
    private static int[][] dataTableC;
    private static int scrambleWordIndex;
    private static int stepCount;
    private static String sequenceText;
    private static Vector menuItems;
    private static int answerCount;
    private static int[] answers;
    private static int targetValue;
    private static int compareMode;
    private static int compareValue;
    private static int[] choiceValues;
    private static int[][] ballParams;
    private static int ballVelX;
    private static int ballVelY;
    private static int altImageId;
    private static int pageTimer;
    private static int lastRandom;
    private static int displayScore;
    private static int lastCount;
    private static int finalScore;
    private static boolean exitRequested;
    private static String[][] statRows;
    private static int level;
    private static int nextPageIndex;
    private static int pageCount;
    private static long elapsedMillis;
    private static long sessionStartMillis;
    private static int startYear;
    private static int startMonth;
    private static int startDay;
    private static int maxLength;
    private static int clearCount;
    private static int cellSize;
    private static int startCell;
    private static int hintX;
    private static int hintY;
    private static int targetCell;
    private static int[][] clearPositions;
    private static int lastRouteCount;
    private static int[][] routeGrid;
    private static int[][] choiceRows;
    private static int[][] dataTableE;
    private static int[] pickList;
    private static int pickCount;
    private static int[] activeSprites;
    private static int rankCounter;
    private static int bonusFrame;
    private static int defaultImageId;
    private static int scrollStart;
    private static int lineWidth;
    private static String currentText;
    private static String enteredCode;
    private static int cursorRow;
    private static int cursorCol;
    private static boolean pendingFlagA;
    private static int nameFlag;
    private static int[] dateDigits;
    private static int fieldIndex;
    private static boolean pendingFlagB;
    private static byte[][] blockData;
    private static int[][] lineGrid;
    private static int gridLineCount;
    private static int cursorX;
    private static int cursorY;
    private static int targetX;
    private static int targetY;
    private static boolean soundEnabled;
    private static boolean extraUnlocked;
    private static String infoText;
    private static int infoOffsetX;
    private static int infoOffsetY;
    private static int frameScale;
    private static int maxWidth;
    private static int boxWidth;
    private static int scrollOffset;
    private static int drawFlags;
    private static int frameCount;
    private static int frameIndex;
    private static boolean scrolling;
    private static long scrollTimer;
    private static int firstStep;
    private static int scrollLimit;
    private static int scrollEnd;
    private static int[][] gridCells;
    private static int cursorCol2;
    private static int cursorRow2;
    private static int minCol;
    private static int minRow;
    private static int maxCol;
    private static int maxRow;
    private static boolean running;
    private static int scrollX;
    private static int scrollY;
    private static int flags;
    private static int accumulatedTicks;
    private static int lastKey;
    private static int repeatTimer;
    private static int moveDir;
    private static int restY;
    private static int scrollStep;
    private static boolean pulseActive;
    private static int moveCount;
    private static int[][] dataTableF;
    private static int[][] moveGridA;
    private static int[][] moveGridB;
    private static int mode;
    private static int lastMover;
    private static int targetMover;
    private static int moveTimer;
    private static int inputKey;
    private static int[] buttonArrayA;
    private static int[] buttonArrayB;
    private static int buttonAOffset;
    private static int buttonBOffset;
    private static int[][] boardGrid;
    private static int[][][] cellMap;
    private static int boardRows2;
    private static int[] callQueue;
    private static int spriteX;
    private static int spriteY;
    private static int currentMapIndex;
    private static int[] boundsDefault;
    /**
     * Public static fields like this one can be read and written from any class in the program, so
     * their values may change outside this class.
     */
    public static boolean enabledFlag;
    public static String[] labels;
    public static boolean textPending;
    private static int clipStart;
    public static String messageA;
    public static String messageB;
    private static int messageTimer;
    public static int[] pixelBuffer2;
    public static SpriteSheetRenderer[] sprites;
    private static Object[] resources;
    private static byte[] dataBytesA;
    private static byte[] conditionExprData;
    private static int[] bitmask;
    private static boolean[] flagTable;
    private static boolean[] enabledTable;
    private static int[] workBufferA;
    private static int[] workBufferB;
    /**
     * Holds a time in milliseconds as a long. Differences between two such values must also be
     * kept in long to avoid overflow.
     */
    public static long startTimeMillis;
    private static int[] chosenCards;
    private static int rollScore;
    private static int[] roundScores;
    private static int textColor;
    private static boolean busyFlag;
    private static a.a.c.d[] effectSprites;
    private static int[] effectTimers;
    private static a.a.c.a.c renderer;
    private static a.a.e.c recordStore;
    private static a.a.e.b recordStream;
    public static int baseScale;
    static int bannerIndex;
    public static int animPhase;
    private static int animOffset2;
    private static int inputState;
    public static int effectCount;
    public static int cardCount2;
    public static int phase;
    public static int moveDirection;
    public static int columns;
    public static int hiddenSlot;
    public static int bonus;
    public static int attemptStep;
    public static int mapEndY;
    public static int mapStartY;
    public static int mapOffsetX;
    public static int mapOffsetY;
    static int mapStartX;
    static int mapEndX;
    public static int listX;
    public static int listY;
    public static int listWidth;
    public static int listHeight;
    public static int linesPerPage;
    public static int pageCount2;
    public static int cursorRow3;
    public static boolean finished;
    public static int spriteBase;
    public static int introDone;
    public static int menuChoice;
    public static int modeIndex;
    public static int currentPage;
    public static int lastSpawn;
    public static int activeScreenId;
    public static int listVisible;
    public static int boxX;
    public static int boxY;
    public static int lastPosition;
    public static int frameCounter2;
    public static int messageId;
    public static int bonusStep;
    public static int slotImageId;
    public static int nextStateB;
    public static int altChoice;
    public static int expectedChoice;
    public static int hintTimer;
    public static int loadPhase;
    public static int loadIndex;
    public static int frameDelay;
    public static int subMode;
    public static int actionCount;
    public static int retryLimit;
    public static int waitTicks;
    public static boolean boardReady;
    public static int retryCount;
    public static int textWidth;
    public static int lineHeight;
    public static int extraWidth;
    public static int glyphOffsetX;
    public static int drawY;
    public static int lineHeightScale;
    public static int pendingRetries;
    public static int jumpCount;
    public static int[] stateStack;
    public static int currentState;
    public static int screenMode;
    public static int frameIndex2;
    public static int[] frameSequence;
    public static int animIndex;
    public static int nextState;
    public static int difficultyMod;
    public static int previousState;
    public static boolean hideBackground;
    public static int[] layoutValues;
    private static int cursorX2;
    private static int selection;
    private static int minAlpha;
    private static int pairCount2;
    public static boolean pendingPurchase;
    public static boolean purchaseDone;
    private static int flowStage;
    private static int coins;
    private static int categoryIndex;
    private static int scrollAccum;
    private static int pointCount;
    private static int blinkCounter;
    private static int scrollStart2;
    private static int itemEnd;
    public static boolean flashEnabled;
    public static boolean iconVisible;
    private static int idleTimer;
    public static boolean repeatingBackground;
    private static int mapWidth;
    private static int mapPieceCount;
    private static int selectedIndex2;
    private static int runState;
    private static int cellSize3;
    private static int targetValue2;
    private static int currentValue;
    private static int inputDigits;
    private static int digitCount;
    private static int keyPressed;
    private static int winCount;
    private static int currentValue2;
    private static int activeCount;
    private static int rowCount;
    private static int targetSum;
    public static long frameStart;
    private static int boardHeight;
    private static int boardWidth2;
    private static int fallbackTimer;
    private static int centerX;
    private static int centerY2;
    public static long frameStartMs;
    public static long frameDelta;
    private static boolean timingReset;
    public static long cycleTime;
    private static boolean cyclePaused;
    private static int[][] cycleTable;
    private static int[] cycleOffsets;
    private static boolean needsInit;
    private static boolean layoutDirty;
    private static int[] layoutCache;
    static long lastFrameTime;
    static long lastUpdateTime;
    public static GraphicAsset primaryAsset;
    public static GraphicAsset secondaryAsset;
    private static GraphicAsset titleAsset;
    private static GraphicAsset hudAsset;
    public static long pauseTime;
    public static int[][] animTables;
    public static GloftBRC3 midlet;
    private static long loadStartTime;
    public static int posX;
    private static int fadeStep;
    private static boolean fadeIn;
    private static int lastScrollX;
    private static boolean scrollLocked;
    private static int bestScore;
    private static int speedSetting;
    private static int headerY;
    private static int headerX;
    private static int footerY;
    private static int footerX;
    private static int promptIndex;
    private static boolean promptVisible;
    private static int promptX;
    private static int promptY;
    private static int promptWidth;
    private static boolean retryAfterLoss;
    private static byte[] saveBytes;
    private static boolean saveDirty;
    private static BoardItem ballSprite;
    private static int ballSpriteFrame;
    private static String titleText;
    private static BoardItem[][] itemGrid;
    private static byte[][] levelData;
    private static int[] cardFaceIds;
    private static int[] cardSlots;
    private static int[] comboCounts;
    private static int[] cardUsed;
    private static int[][] comboTable;
    private static String sequenceText2;
    private static Vector eventQueue;
    private static boolean queueBusy;
    private static boolean queueDirty;
    private static int tickBudget;
    private static int stepTotal;
    private static int columnCount2;
    private static int startTile;
    private static int[] hintCards;
    private static int styleIndex;
    private static int styleVariant;
    private static boolean hintShown;
    private static boolean hintEnabled;
    private static int hintColumn;
    private static int hintRow;
    private static int[][] layers;
    private static int[][] bonusData;
    private static int[] cardValues;
    private static int cardValueCount;
    private static int[] cardOrder;
    private static int[] cardFaces;
    private static int[] cardBacks;
    private static int fastSpeed;
    private static int slowSpeed;
    private static int speedIndex;
    private static int speedTimer;
    private static int baseX2;
    private static int baseY2;
    private static int baseWidth;
    private static int baseHeight;
    private static int[] baseOffsets;
    private static int enemyCount;
    public static int[][] enemyTable;
    private static long levelStartTime;
    private static int cursorIndex2;
    private static int cursorLimit;
    private static int cursorStep;
    private static bo boardImageData;
    private static int boardImageX;
    private static int boardImageY;
    private static int boardImageFrame;
    private static int[] tileIds;
    private static int selectedIndex3;
    private static String[] labels3;
    private static byte[] tileFlags;
    private static int[] tileValues;
    private static byte[] tileStates;
    private static int[][] tileGrid;
    private static int[] tileOrder;
    private static int resetCounter;
    private static int tileCount;
    private static int tileRows;
    private static int tileCols;
    private static int tileWidth;
    private static int tileHeight;
    private static int tileOriginX;
    private static int tileOriginY;
    private static int tileSpacing;
    private static int tileFrame;
    private static int tileTimer;
    private static int tileSelection;
    private static int tileTarget;
    private static int boxHeight;
    private static boolean hardMode;
    private static int minY;
    private static int maxY;
    private static int highlightRow;
    private static int scrollTop;
    private static int lossCount;
    private static int answerCard;
    private static int tileTotal;
    public static int[][] boardLayouts;
    public static int[][] boardVariants;
    private static int[] layoutOrder;
    private static BoardItem[] items;
    private static int[] itemFrames;
    private static int itemCursor;
    private static int[][] animData;
    private static int delayTimer;
    /**
     * Starts null. Any use before an assignment must handle the null case.
     */
    static bn cachedImage = null;
    /**
     * 262144 is 2^18, which is exactly 64 times unitFactor (4096 = 2^12). Multiplying two values
     * at this scale can exceed int range, because 2^18 * 2^18 = 2^36.
     */
    private static int fixedScale = 262144;
    /**
     * With zoomStep 40 and zoomMax 140, one step from this base reaches 120 and stays within the
     * maximum. A second step would reach 160 and exceed it, so the base, step and maximum must be
     * changed together.
     */
    private static int zoomBase = 80;
    private static int shrinkFactor = 3276;
    private static int zoomStep = 40;
    private static int zoomMax = 140;
    /**
     * This is the lower bound that factorRange is measured from. factorRange depends on this value
     * only through its initializer on the later line.
     */
    private static int minFactor = 2457;
    /**
     * The other factors below are measured against this value. For example, 3276 / 4096 is about
     * 0.80 and 2457 / 4096 is about 0.60. Changing this without scaling them changes every such
     * ratio.
     */
    private static int unitFactor = 4096;
    /**
     * Both zoom flags start false, so no zoom is in progress at class load. They are separate
     * booleans, so nothing in their declaration prevents both from being true at once.
     */
    private static boolean zoomingIn = false;
    private static boolean zoomingOut = false;
    /**
     * Static fields are initialized in the order they appear, so unitFactor and minFactor must
     * stay above this line. The qualified GameEngine.unitFactor form is exempt from the
     * forward-reference error, so moving this line higher would silently read 0 for both fields.
     * The difference is computed once at class load: 4096 - 2457 = 1639. Later writes to
     * unitFactor or minFactor do not update it.
     */
    private static int factorRange = GameEngine.unitFactor - GameEngine.minFactor;
    /**
     * Three flags, indices 0 to 2, all false at class load. Any index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean[] keyStates = new boolean[3];
    /**
     * Starts true and is never reset by class loading again. Because it is static, it stays false
     * for every later instance once any code clears it.
     */
    private static boolean firstFrame = true;
    /**
     * Starts at a negative x, so anything positioned from this value begins left of the origin
     * until it is moved.
     */
    private static int offscreenX = -200;
    /**
     * Holds 60 values. Several numbers appear more than once (for example 33, 34, 38, 62 and 63),
     * so searching for a value can match more than one position. Editing the list changes its
     * length, and the length stays even only if entries are added or removed two at a time.
     */
    private static int[] indexPairs = {9, 33, 8, 34, 15, 35, 14, 36, 16, 37, 17, 38, 18, 39, 19, 40, 20, 41, 21, 42, 22, 43, 23,
            44, 24, 45, 26, 46, 27, 47, 28, 48, 29, 49, 38, 58, 30, 50, 32, 52, 33, 53, 34, 54, 35, 55, 36, 56, 37, 57,
            39, 59, 62, 60, 65, 61, 63, 62, 64, 63};
    /**
     * Starts false and stays false until assigned, so code that checks it sees "not loaded" on
     * first use.
     */
    private static boolean pairsLoaded;
    private static int pairIndex;
    private static int pairCursor;
    private static int pairLimit;
    private static int[] stripOffsets;
    private static int[][] stripFrames;
    private static int[] rowOffsets;
    private static int[][] rowFrames;
    private static int[] colOffsets;
    private static int[][] colFrames;
    private static int[][] cornerFrames;
    private static int[] cornerOffsets;
    private static int[][] edgeFrames;
    private static int[] edgeOffsets;
    private static int[][] centerFrames;
    private static int[] centerOffsets;
    private static int[] lineStarts;
    private static int[] lineEnds;
    private static int[] lineColors;
    private static int[] lineWidths;
    private static int[] lineTypes;
    private static boolean linesReady;
    private static int lineCount;
    private static int lineCursor;
    private static int[] lineOrder;
    private static int lineLimit;
    private static int[][] pathTable;
    private static int pathLength;
    private static int pathIndex;
    private static int[] pathOrder;
    private static int[][] pathCells;
    private static int[] pathFlags;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int gridCellW;
    private static int gridCellH;
    private static int gridCols;
    private static int gridRows;
    public static int posY;
    public static int posZ;
    public static int nextX;
    private static int dragX;
    private static int dragY;
    private static int[] dragHistory;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragTime;
    private static int[] dragPoints;
    private static int touchX;
    private static int touchY;
    private static int touchState;
    private static int touchTimer;
    private static int releaseX;
    private static int releaseY;
    private static int tapCount;
    private static int swipeDir;
    private static int swipeDistance;
    private static int swipeTimer;
    private static int[] touchHistoryX;
    private static int[] touchHistoryY;
    private static int[] touchTimes;
    private static int[] touchStates;
    private static int touchIndex;
    private static int touchCount;
    private static int[] keyMap;
    private static byte[] keyBytes;
    private static byte[] softKeyBytes;
    private static boolean keysLocked;
    private static boolean keysReleased;
    private static int[] keyCodes;
    private static int[] keyTimes;
    private static int keyCount;
    private static int keyRepeat;
    private static int[] bonusValues;
    private static int[] bonusSlots;
    private static int bonusFlag;
    public static int boardCols;
    public static int boardRows3;
    public static int cellSize2;
    private static MazeWalker[] walkers;
    private static int spriteFrame;
    private static int spriteStep;
    private static int revealCount;
    public static MazeWalker[][] cells;
    private static int[] walkerOrder;
    private static int[][] walkerPaths;
    private static int[][] walkerTargets;
    private static int[] walkerFlags;
    private static int bobOffset;
    private static int bobDir;
    private static int bobTimer;
    private static int[][] bobTable;
    /**
     * Both undo collections start null and must be created before items are pushed or added. Stack
     * and Vector are synchronized per call, but a sequence of calls on them is not atomic.
     */
    private static Stack undoStack;
    private static Vector redoList;
    private static char[] costTable;
    private static int answerBase;
    private static int ballStartX;
    private static int ballStartY;
    private static int ballBaseY;
    private static int ballDrawX;
    private static int ballDrawY;
    private static int ballDir;
    private static int[][] bitmapGrid;
    private static boolean ballActive;
    private static int ballBaseX;
    private static int[] bitmapOffsets;
    private static int[] dialogTextIdsAlt;
    private static int[][] choiceGridA;
    private static int[] choiceGridAOffsets;
    private static int[][] choiceGridB;
    private static int[] choiceGridBOffsets;
    private static int[][] choiceGridC;
    private static int[] choiceGridCOffsets;
    private static boolean newRecord;
    private static int slideX;
    private static int displayedScore;
    private static int[][] bannerGrid;
    private static int[] bannerGridOffsets;
    private static int[] scores;
    private static int[] scoreDeltas;
    private static int[] scoreRanks;
    public static int keyPressCount;
    public static long elapsedTicks;
    private static int[] rowLengths;
    private static int[][] boardRows;
    private static int[] boardSizes;
    private static boolean rowsReady;
    private static int[][] rowTable;
    private static int[] rowStarts;
    private static int pageA;
    private static int loadSlot;
    private static int downloadProgress;
    private static int layoutY;
    private static int layoutX;
    private static int layoutStep;
    private static int[] layoutSizes;
    public static boolean inDraw;
    private static char[] codeChars;
    private static int[] dateValues;
    public static int playerOne;
    public static int playerTwo;
    private static int maxPlayers;
    private static int[] defaultOrder;
    private static int currentSet;
    private static int[] denominations;
    private static int[] dialogIds;
    private static int[] dialogOffsets;
    private static int clipX;
    private static int[] codeTable;
    private static int[] digitTable;
    private static int[] letterTable;
    private static int[] symbolTable;
    private static int[] glyphWidths;
    private static int[][] cardTable;
    private static int[] cardIndex;
    private static int[][] dealTable;
    private static int[][] handTable;
    private static int dealCount;
    private static int handCount;
    private static int[] handCards;
    private static byte[] handBytes;
    private static byte[] dealBytes;
    public static boolean menuActive;
    public static int bestIndex;
    private static int[][] roundTable;
    private static int[] roundOrder;
    public static int bestRound;
    public static int bestLimit;
    public static int bestStep;
    public static int lastCommand;
    public static int lastRank;
    private static int lastPick;
    private static int[] actionTable;
    private static int[] frameIds;
    private static long[] channelTimes;
    private static boolean[] channelActive;
    private static int channelIndex;
    private static int[] channelIds;
    /**
     * Declared final without an initializer, so the language requires exactly one assignment
     * during class initialization, before any use. After that the array reference cannot be
     * replaced, but the inner short arrays and their elements can still be written.
     */
    private static final short[][] codeTable2;
    private static int[] tableKeys;
    private static int[] tableValues;
    private static int[] tableLengths;
    private static String[] labels2;
    private static boolean collecting;
    private static boolean collectDone;
    private static int bufferScale;
    public static int[] pixelBuffer;
    private static int clipEnd;
    private static int[][] dateTable;
    private static int[] defaultCards;
    private static int[][] grantTable;
    private static byte[] saveData;
    private static int[] grantedItems;
    private static int[] grantedSlots;
    private static int[][] achievementTable;
    public static boolean achievementsChecked;
}
