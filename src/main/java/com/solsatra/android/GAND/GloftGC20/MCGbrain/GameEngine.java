package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VolumeControl;
import app.paging.Archive;
import app.paging.IdCursor;
import com.solsatra.android.wrapper.AppContext;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All state in this class is static, so every instance shares one copy of the game. Values survive
 * any single instance and are cleared only when the class is unloaded or the fields are
 * reassigned. The class also implements Runnable, so these fields can be read both from whatever
 * thread calls run() and from the thread that created the object. The fields use no locking or
 * volatile.
 */
public final class GameEngine extends GameCanvas implements Runnable {
    /**
    * Fields declared without an initializer start at 0, false or null when the class loads.
    * Arrays and objects stay null until something assigns them, so code that reads them first
    * must run after that assignment.
    */
    public static int cardCount;
    private static int[] screenStateA;
    private static int[] wallsB;
    private static int[] deck;
    private static int[] layerOffsets;
    private static int cardKinds;
    private static int altSlot;
    public static int selectedIndex;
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
    public static int difficultyLevel;
    public static int levelIndex;
    private static int[] comments;
    private static int score;
    private static int oldMark;
    static int animFrame;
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
    public static int startX;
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
    public static int pageTimer;
    private static int lastRandom;
    private static int displayScore;
    private static int lastCount;
    private static int finalScore;
    private static boolean exitRequested;
    private static String[][] statRows;
    public static int level;
    private static int nextPageIndex;
    public static int pageCount;
    private static long elapsedMillis;
    private static long sessionStartMillis;
    private static int startYear;
    private static int startMonth;
    private static int startDay;
    private static int maxLength;
    private static int clearCount;
    public static int cellSize;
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
    public static int cursorRow;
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
    public static int boxWidth;
    public static int scrollOffset;
    private static int drawFlags;
    static int frameCount;
    public static int frameIndex;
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
    public static int scrollX;
    public static int scrollY;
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
    private static byte[] conditionExprData;
    private static int[] bitmask = new int[8];
    private static boolean[] flagTable;
    private static boolean[] enabledTable;
    private static int[] workBufferA;
    private static int[] workBufferB;

    /**
    * Holds a time in milliseconds as a long. Differences between two such values must also be
    * kept in long to avoid overflow.
    */
    public static long startTimeMillis;
    private static int rollScore;
    private static int[] roundScores;
    private static int textColor;
    private static boolean busyFlag;
    private static int[] effectTimers;
    private static VolumeControl renderer;
    private static Archive recordStore;
    private static IdCursor recordStream;
    public static int baseScale;
    public static int bannerIndex;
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
    public static int cursorRow3;
    public static boolean finished;
    public static int spriteBase;
    public static int introDone;
    public static int menuChoice;
    public static int modeIndex;
    public static int currentPage;
    public static int lastSpawn;
    public static int activeScreenId;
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
    public static int[] stateStack = new int[16];
    public static int currentState;
    public static int screenMode;
    public static int[] frameSequence;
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
    public static SpriteSheetRenderer primaryAsset;
    public static SpriteSheetRenderer secondaryAsset;
    private static SpriteSheetRenderer titleAsset;
    private static SpriteSheetRenderer hudAsset;
    public static long pauseTime;
    public static int[][] animTables;
    public static GloftBRC3 activeMidlet;
    private static byte[] keyPresses = new byte[19];
    private static byte[] keyHolds = new byte[19];
    static final long ZERO_TIMER = 0L;
    static SpritePool actorList;
    static SpritePool enemyList;
    static long animationTime;
    private static int[] arrowSequence;
    private static int[] basketBounds;
    private static int[] bestScores;
    private static int blinkRow;
    static int boardColumns;
    private static int boxMaxY;
    private static int boxMinY;
    private static int[] categoryMenuLayout;
    private static int chainTimer;
    private static int[][] challengeMenuItems;
    private static int[] challengeMenuLayout;
    static int[][] chanceTable;
    private static int confirmDelay;
    private static int confirmTimer;
    static int currentPack;
    static int defaultFrame;
    static long deltaTime;
    static boolean directDraw;
    static int directOffset;
    static int directOriginY;
    static int directStride;
    static int[] directPixels;
    private static int[][] directionSlots;
    private static int fastRiseSpeed;
    static int focusSlot;
    private static int galleryCategory;
    private static int galleryImage;
    private static int galleryItem;
    private static int galleryMode;
    private static int galleryView;
    private static int[] gameInfo;
    static int globalFrame;
    static int[] hitCounts;
    static int[] hitLevels;
    private static int[][] infoMenuItems;
    private static int[] infoMenuLayout;
    private static int introScreen;
    private static int rulesScreen;
    private static int startScreen;
    private static int keypadIntro;
    private static int[][] mainMenuItems;
    private static int[] mainMenuLayout;
    static int maxScale = 4096;
    static int mazeColumnCount;
    static int mazeRowCount;
    static int mazeHeight;
    static int mazeWidth;
    private static int[] menuTargets;
    private static int orbRadius;
    private static int outlineStyle;
    static int[][] packSlots;
    private static int panelSlide = -200;
    static int pendingCount;
    private static int pickedDirection;
    static int playerX;
    static int playerY;
    private static int playingSound;
    private static int polygonRadius;
    private static int[] popupItems;
    private static int resultColumns;
    static boolean reuseBuffer;
    private static int rewardPage;
    private static boolean ringActive;
    static int scale;
    private static int scoreSlot;
    static int selectFrame;
    private static int sequenceDelay;
    private static int sequenceIndex;
    static int shieldFlag;
    static int shieldLevel;
    private static int shownScore;
    static int[] slotsUsed;
    static int spawnRate;
    static int[][] spawnTable;
    static int[][] speedTable;
    static int stageId;
    private static int startCursor;
    private static String[] symbolTexts;
    private static int targetTile;
    private static int[][] topMenuItems;
    private static int[] topMenuLayout;
    private static int trackLength;
    private static int[][] trialMenuItems;
    private static int[] trialMenuLayout;
    static int currentScore;
    static int bonusPoints;
    static int penaltyPoints;
    static int streakCount;
    static int gameStartTime;
    static int roundStartTime;
    static int lastTickTime;
    static int pauseStartTime;
    static int pausedDuration;
    static int menuSelection;
    static int menuScroll;
    static int stateEnterTime;
    static int gameState;
    static boolean soundLoaded;
    static boolean repaintNeeded;
    static int dialogType;
    static int dialogSelection;
    static int dialogScroll;
    static int dialogLineCount;
    static int tutorialStep;
    static int animTimer;
    static int transitionStep;
    static int transitionTimer;
    static int scrollOffsetX;
    static int scrollOffsetY;
    static boolean answerGiven;
    static int answerIndex;
    static int correctAnswers;
    static int wrongAnswers;
    static int answerTimer;
    static boolean timerRunning;
    static int timerStartTime;
    static int levelProgress;
    static int bestTime;
    static boolean resultsShown;
    static int resultTimer;
    static int firstSlotIndex;
    static int secondSlotIndex;
    static int thirdSlotIndex;
    static int pageIndex;
    static int sessionIndex;
    static boolean recordBroken;
    static int recordIndex;
    static Object cachedData;
    static Object cachedExtraData;
    static int popupTimer;
    static int hintCount;
    static int hintIndex;
    static boolean hintVisible;
    static boolean touchPressed;
    static boolean touchReleased;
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
    private static ActorSprite ballSprite;
    private static int ballSpriteFrame;
    private static String titleText;
    private static ActorSprite[][] itemGrid;
    private static byte[][] levelData;
    private static int[] cardFaceIds;
    public static int[] cardSlots;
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
    private static int layers;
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
    private static BitmapWrapper boardImageData;
    private static int boardImageX;
    private static int boardImageY;
    private static int boardImageFrame;
    private static int[] tileIds;
    private static int selectedIndex3;
    private static String[] labels3;
    private static byte[] tileFlags;
    private static int[] tileValues;
    private static byte[] tileStates;
    public static ActorSprite[][] tileGrid;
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
    public static int boxHeight;
    public static boolean hardMode;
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
    private static ActorSprite[] items;
    private static int[] itemFrames;
    private static int itemCursor;
    private static int[][] animData;
    private static int delayTimer;

    /**
    * Starts null. Any use before an assignment must handle the null case.
    */
    static CanvasPainter cachedImage = null;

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
    private static byte[] keyStates;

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
    public static int gridCols;
    public static int gridRows;
    public static int posY;
    public static int posZ;
    public static int nextX;
    static int dragX;
    static int dragY;
    private static int[] dragHistory;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragTime;
    private static int[] dragPoints;
    static int touchX;
    static int touchY;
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
    public static int layoutY;
    private static int layoutX;
    private static int layoutStep;
    private static int[] layoutSizes;
    public static boolean inDraw;
    private static char[] codeChars;
    private static int[] dateValues = new int[3];
    public static int playerOne;
    public static int playerTwo;
    public static int maxPlayers;
    private static int[] defaultOrder;
    private static int currentSet;
    private static int[] denominations;
    private static int[] dialogIds;
    private static int[] dialogOffsets;
    private static int clipX = 240;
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
    private static long[] channelTimes;
    private static boolean[] channelActive;
    private static int channelIndex;
    private static int[] channelIds;

    /**
    * Declared final without an initializer, so the language requires exactly one assignment
    * during class initialization, before any use. After that the array reference cannot be
    * replaced, but the inner short arrays and their elements can still be written.
    */
    private static short[][] codeTable2;
    private static int[] tableKeys;
    private static int[] tableValues;
    private static int[] tableLengths;
    private static boolean collecting = true;
    private static boolean collectDone;
    private static int bufferScale = 4096;
    public static int[] pixelBuffer;
    private static int clipEnd = Integer.MAX_VALUE;
    private static int[][] dateTable;
    private static int[] defaultCards;
    private static int[][] grantTable;
    private static byte[] saveData;
    private static int[] grantedItems;
    private static int[] grantedSlots;
    private static int[][] achievementTable;
    public static boolean achievementsChecked;
    static boolean firstRun;
    private static int lookupSeed;
    private static int[][] tileData;
    private static int[] spriteIds;
    private static int[][] spriteData;
    private static int[] animIds;
    private static int[][] iconLayout;
    private static int[][] menuItemLayout;
    private static int[] buttonIds;
    private static int[][] buttonData;
    private static int[][] frameData;
    private static int[] layerIds;
    private static int[] soundIds;
    private static int[] musicIds;
    private static int[] textIds;
    private static int[] fontIds;
    private static int[] timeLimits;
    private static int panelY;
    private static int panelBottomY;
    private static int[] progressSteps;
    private static int scrollSpeed;
    private static int[][] scoreTable;
    private static int selectedItem;
    private static int selectedRow;
    private static int[] puzzleIds;
    private static int[][] puzzleData;
    private static int[] puzzleOrder;
    private static int highlightColor;
    private static int shadeColor;
    private static int angleRange;
    private static int gridColumns;
    private static int maxAttempts;
    public static int scrollTarget;
    public static int scrollCount;
    private static int barWidth;
    private static int barHeight;
    private static int[][] rankThresholds;
    private static int maxLives;
    private static int maxHints;
    private static int maxChoices;
    private static int[] choiceIds;
    public static int roundIndex;
    static int roundScore;
    private static int minDigits;
    private static int maxDigits;
    private static int maxPercent;
    private static int cardColumns;
    private static int symbolCount;
    private static int symbolRows;
    private static int displayDelay;
    private static int[] cardStates;
    private static int[] cardPositionsX;
    private static int[] cardPositionsY;
    private static int matchedPairs;
    private static int flippedCount;
    private static int[] sequence;
    private static byte[] sequenceColors;
    private static byte[] sequenceInput;
    private static boolean inputLocked;
    private static boolean sequenceShown;
    private static int[] answerIds;
    private static int[] answerOrder;
    private static int selectedAnswer;
    static int questionCount;
    private static int[] questionIds;
    private static int[] questionOrder;
    static int questionIndex;
    public static int mazeColumns;
    public static int mazeRows;
    public static int mazeCellSize;
    private static int activeWalker;
    private static int walkerSpeed;
    public static MazeWalker[][] mazeCells;
    private static int[][] pathSegments;
    private static int[][] pathLinks;
    private static int[] pathLengths;
    private static int pathStart;
    private static int pathEnd;
    private static int pathStep;
    private static int[][] pathNodes;
    private static Stack searchStack;
    private static MazeWalker[] visitedCells;
    private static char[] inputChars;
    private static int maxInputLength;
    private static int centerY = 140;
    private static int radius;
    private static int pointerX;
    private static int pointerY;
    private static int pointerSpeed;
    private static int[][] pointerBounds;
    private static boolean pointerVisible;
    private static int fixedPointOne;
    private static int[] arrowSpriteIds;
    private static int[] arrowTextIds;
    private static int[][] shapeData;
    private static int[] shapeIds;
    private static int[][] colorData;
    private static int[] colorIds;
    private static int[][] wordData;
    private static int[] wordIds;
    private static boolean wordFound;
    private static int wordIndex;
    private static int letterIndex;
    private static int[][] letterGrid;
    private static int[] letterOrder;
    private static int[] statValues;
    private static int[] statBest;
    private static int[] statHistory;
    public static int resultValue;
    public static long startTime;
    private static int[] resultTextIds;
    private static int[][] graphPoints;
    private static int[] graphValues;
    private static boolean graphVisible;
    private static int[][] calendarData;
    private static int[] calendarDays;
    private static int calendarYear;
    private static int calendarMonth;
    private static int calendarDay;
    private static int calendarRow;
    private static int calendarColumn;
    private static int calendarOffset;
    private static int[] calendarMarks;
    public static boolean showIntro;
    private static char[] nameAlphabet;
    private static int[] nameLetters;
    public static int minPlayers;
    private static int profileCount;
    private static int[] profileIds;
    public static int profileIndex;
    private static int[] profileOrder;
    private static int[] profileSlots;
    private static int[] profileScores;
    private static int pendingProfile;
    private static int[] effectX;
    private static int[] effectY;
    private static int[] effectSpeedX;
    private static int[] effectSpeedY;
    private static int[][] effectFrames;
    private static int[] effectTypes;
    private static int[][] effectColors;
    private static int[][] effectPaths;
    private static int screenWidth;
    public static int screenHeight;
    private static int[] clipRect;
    private static byte[] keyPrevious;
    public static boolean paused;
    public static long frameCounter;
    private static int[][] timerData;
    private static long[] timerValues;
    public static int minScore;
    public static int maxScore;
    public static int lastScore;
    public static int bonusScore;
    public static int penaltyScore;
    private static int currentSound;
    private static int[] soundBuffer;
    private static int[] musicBuffer;
    private static int activeChannel;
    private static int[] soundLengths;
    private static final short[][] soundTables;
    private static int[] volumeLevels;
    private static int[] soundPriorities;
    private static int[] fontHeights;
    private static String[] placeholderTags;
    private static boolean textWrap;
    private static boolean textCentered;
    private static int textBufferSize;
    private static int noLimit;
    private static int[][] textLines;
    private static int[][] lineOffsets;
    private static byte[] textBytes;
    private static int[] touchStart;
    private static int[] touchEnd;
    private static int[][] touchAreas;
    public static boolean touchActive;
    private static int frameWidth;
    private static int frameHeight;
    private static int[][] cellValues;
    private static int[][] optionIcons;
    private static int[][] ballAnimationA;
    private static int[][] ballGridA;
    private static int choiceCount;
    public static String line1;
    public static String line2;
    private static SpritePool hudView;
    private static int currentIndex;
    private static int currentStep;
    private static boolean highlightFlag;
    private static int scrollOffset2;
    private static boolean flipped;
    private static int hintOffsetB;
    private static int hintOffsetA;
    public static int lineSpacing;
    public static int stateValue;
    private static int markerCount;
    private static int[] markerCols;
    private static int[] markerRows;
    private static int playerCol;
    private static int playerRow;
    public static MazeWalker[] spriteSheets;
    public static int level2;
    public static int themeIndex;
    private static int[][] configTable;
    private static int[] configValues;
    private static boolean configLoaded = true;
    private static int headerOffset = -200;
    private static int[] colors;
    public static int boardRowCount;
    private static int visitedCount;
    private static int cellTotal;
    private static Stack opStack = new Stack();
    private static Vector messageQueue = new Vector();
    private static int[] themeValues = new int[16];
    private static int[] fontWidthTable = {18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18};
    private static int[] bufferJ;
    public static int gameMode3;
    public static int rawLineWidth;
    public static int commandArg;
    private static int winCount2;
    public static int elemOffset;
    private static int[] emptyIntListS;
    private static byte[] emptyByteListA;
    private static boolean musicEnabled;
    private static int[] emptyIntListAu = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static int[] emptyIntListAv = {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    private static boolean asciiMode;
    private static final int CONST_CENTERING = 2;
    private static final int CONST_PARAM3 = 3;
    private static final int CONST_PARAM4 = 4;
    private static boolean redrawPending;
    private static int itemCount2;
    private static int gameScore;
    private static int animFrameCount;
    private static int[][] animPaths;
    private static int toggleCount;
    private static int[] toggleCells;
    private static boolean pathIsStraight;
    private static int[] exitRows;
    private static int[] exitCols;
    public static int levelStage;
    public static SpritePool actors;
    public static long idleTime;
    private static boolean forceDefaultScale = false;
    private static boolean[] buttonEnabled = new boolean[3];
    public static int difficulty;
    private static int[] stageBounds;
    private static int spriteIndex;
    private static boolean musicOn;
    private static int id;
    private static int blockTotal;
    public static SpritePool board;
    public static SpritePool buttonSet;
    private static boolean animating;
    private static int delay2;
    private static ActorSprite[][] cells2;
    private static int frameDuration;
    private static int[][] previousLayout;
    private static int flashTimer;
    private static int maxSize;
    private static int midSize;
    private static int pieceCount;
    private static int lastParam;
    private static int[] slotMasks;
    private static int floorY;
    private static int orbX;
    private static int orbY;
    private static int orbVelX;
    private static int baseTile;
    static int focusIndex;
    private static int baseSize;
    private static int hashSeed;
    private static int angleLimit;
    private static int brushSize;
    private static int lineWidth2;
    private static int maxRetries;
    private static int boardWidth3;
    private static int boardHeight2;
    private static int[] styleSizeTable;
    private static int columnCount3;
    private static int colorCount2;
    private static int[] isoAxisOffsets;
    private static int lastRow;
    private static int maxLength2;
    static final int KEY_UP = 512;
    static final int KEY_DOWN = 2048;
    static final int KEY_FIRE2 = 8192;
    private static final int SPRITE_TILE_GET = 54;
    private static final int SPRITE_TILE_RNG = 55;
    private static final int SFX_TIMER_DOWN = 27;
    private static final int MAX_NUMBER = 100;
    private static final int SLOT_FILLED = 1;
    private static final int SLOT_COUNT = 13;
    private static final int TURN_TIME = 350;
    private static int[] screenStateD;
    public static int layoutType;
    static long timeLeft;
    private static int pointsGained;
    private static boolean drawEnabled = true;
    private static int extraOffset;
    private static int pickedRow;
    private static int spriteBase2;
    private static int extraCount;
    private static int playerIndexCursor;
    private static int rows;
    private static int cols;
    private static int fieldX;
    private static int cellSizeSmall;
    private static int cellSizeLarge;
    private static int minLength2;
    private static int roundBase;
    private static int maxDepth;
    private static int scoreAccuracy;
    private static int rank;
    private static int[][] levelTables;
    private static int[][] gameData;
    private static int[][] scrambleData;
    private static int infoPage;
    private static int infoScroll;
    private static int infoDelay;
    private static int[][] boardData;
    private static int[][] moverData;
    public static long sessionStartTime;
    private static int[] roundMarks;
    private static int selectedFrame;
    private static boolean dragging;
    public static int gameMode;
    public static int subState;
    public static int panelIndex;
    public static int playMode;
    public static int playVariant;
    private static int version;
    private static SpritePool extraSprites;
    public static long elapsedTimeMilliSeconds;
    public static int[][] choiceGrid;
    private static boolean layoutReady;
    private static int holdTime;
    private static int stepDelay;
    private static byte[] markHistory;
    private static byte[][] levelBytes;
    private static Vector pendingItems;
    private static boolean usbConnected;
    private static boolean layoutChanged;
    private static int[][] bonusTable;
    private static int numberOfElement;
    private static int goodAnswerCount;
    private static int badAnswerCount;
    private static boolean versusMode;
    public static int[][] stageData;
    private static int[][] levelChoices;
    private static int currentStage;
    private static int requestedSize;
    private static int stepLength;
    private static boolean resultShown;
    private static boolean resultSaved;
    private static int[][] ballState;
    private static int markLimit;
    private static int[] playerRatings;
    private static int[][] resultTable;
    private static int[] resultValues;
    private static int[][] statsTable;
    private static int[] statsValues;
    private static int[][] moverTable;
    private static int[] moverValues;
    private static int gridOffsetX;
    private static int gridOffsetY;
    public static int bestResultOwner;
    public static int bestResult;
    public static int worstResult;
    public static int worstResultOwner;
    public static int resultRecord;
    private static int highlightedCell;
    private static int gradeIndex;
    private static int mascotAnim;
    private static boolean gradeAnnounced;
    private static int[][] cardRows;
    private static int cardRowX;
    private static int secondRowX;
    private static boolean showTargetHighlight;
    private static int shapeSize;
    private static int ballFrame;
    private static int remainingMoves;
    private static int equalValue;
    private static int compareSign;
    public static int targetScore;
    private static int columnsRowY;
    private static int ballY;
    private static int[] itemList;
    private static int[] leftChoices;
    private static int[] rightChoices;
    private static int leftChoiceCount;
    private static int rightChoiceCount;
    private static int firstVisibleLine;
    private static int[] panelFrames;
    private static int fontPalette;
    private static boolean overGameplay;
    public static int startCol;
    static int moveStep;
    public static int messageIndex;
    private static int compareOffsetX;
    public static int loadingStyle;
    public static int phaseCounter;
    public static int roundPhase;
    public static int answerState;
    public static int phaseParam;
    public static int startRow;
    static int targetCol;
    static int targetRow;
    public static int dialogRow;
    public static int quizStep;
    public static int correctAnswer;
    public static int questionId;
    public static int playerChoice;
    public static int correctChoice;
    public static int lastTextWidth;
    public static int lastTextHeight;
    public static int rewardCount;
    public static int stateDepth;
    public static int timerSlot;
    public static boolean overlayActive;
    private static int tutorialPage;
    public static boolean compactHints;
    private static int categoryTextBase;
    private static int blinkStyle;
    private static int countdown;
    public static long animTime;
    private static int introFrame;
    private static String inputText;
    private static int[] hintValues;
    private static int hintStart;
    private static int hintEnd;
    private static boolean revealHints;
    private static boolean showChoiceMarks;
    private static int hintSelection;
    private static int dialogY;
    private static int[] actorIds;
    private static int actorIndex;
    private static boolean[] rankFlags = new boolean[3];

    /**
    * Starts off screen; the main menu slides elements in as this rises.
    */
    private static int slideOffset = -200;
    private static int selectedSlot;
    private static int category;
    private static boolean inputDone;
    private static int entryLimit;
    private static int[][] pauseMenuItems;
    private static int[] pauseMenuIds;
    public static int auxCounter;
    private static boolean bonusShown;
    private static boolean bonusDone;
    private static int shapeX;
    private static int shapeY;
    private static int outlineX;
    private static int outlineY;
    private static int outlineSize;
    private static int[] itemListDefault;
    private static int[] itemListAlt;
    private static int[][] tutorialMenuItems;
    private static int[] tutorialMenuIds;
    private static int[][] helpMenuItems;
    private static int[] helpMenuIds;
    private static int entryGroup;
    private static int entryIndex;
    private static int entrySubIndex;
    private static int entryViewMode;
    private static int entryPalette;
    private static int[] progressColors;
    public static int resultStep;
    public static int listStep;
    private static int[] answerTable;
    private static int rewardMode;
    private static int[][] extraMenuItems;
    private static int[] extraMenuIds;
    private static int[] stateTicks;
    private static long[] sliderValues;
    private static boolean textVisible;
    private static boolean entryTextMode;
    private static int lastVisibleLine;
    private static int[] rewardItems;
    private static int[] rewardSlots;
    private static int bufferSize = 0x40000;
    private static int dialogStep;
    private static int currentState2;
    static int cursorIndex;
    public static int selectedMode;
    public static int borderWidth;
    public static int innerWidth;
    private static int[] screenStateB;
    private static int[] labelOrder;
    private static int[] labelSlots;
    private static int[] pathStarts;
    private static int[] pathEnds;
    private static int[] choiceList;
    private static int[] pointList;
    public static int[] cardTimers;
    private static int[] boardCells;
    private static int[] cardFlags;
    private static int[] ballData;
    private static int[] animLengths;
    private static int[] slotValues;
    private static int[] slotIndices;
    private static int[] boardOrder;
    private static int[] itemStates;
    private static int[] cursorMap;
    public static int[] cardResults;
    public static int[] boardScores;
    private static int[][] selectionGrid;
    private static int[][] labelRows;
    private static int[][] labelColumns;
    private static int[][] labelCells;
    private static int[][] choiceColumns;
    private static int[][] resultGrid;
    private static int[][] dataTableG;
    private static int[][] dataTableH;
    private static int[][] cardGrid;
    private static int[][] layoutGrid;
    private static int[][] slotGrid;
    public static int[][] boardPositions;
    private static boolean pendingCheck;
    private static boolean initialized;
    public static boolean levelPending;
    private static byte[] slotBytes;
    private static byte[] slotFlags;
    private static byte[][] byteGrid;
    private static SpritePool mapView;
    private static int scrollDir;
    static long timeLimit;
    private static int[][] lockedMenu;
    private static boolean flagH;
    private static int fastCount;
    private static int missCount;
    private static int comboCount;
    static int bestStreak;
    private static boolean busy;
    private static int resultFrame;
    private static ActorSprite[][] fillerGrid;
    private static byte[][] levelTable;
    private static int[][] selectionPairs;
    private static int bestScore2;
    private static int[][] itemTable;
    private static int[][] rewardTable;
    public static int pendingValue;
    private static boolean clampEnds;
    private static boolean circleLayout;
    private static int[] points;
    private static int[][] grid;
    private static int[] history;
    private static int listHeight2 = 80;
    private static int friction = 3276;
    private static int baseY = 40;
    private static int dragLimit = 2457;
    private static boolean mirrorY = false;
    private static boolean fadeItems = false;

    /**
    * Static fields initialise in declaration order, so dragLimit must stay declared above this
    * line or it would still read 0 here.
    */
    private static int scaleDelta = GameEngine.maxScale - GameEngine.dragLimit;
    private static int[] validStates = new int[0];
    private static byte[][] dataBlocks;
    private static boolean soundOn;
    private static int keyHoldTime;
    private static int[] tileStrip;
    public static int tableRow;
    public static int cursorOffset;
    public static int gameType;
    private static int inputValue;
    public static SpritePool slots;
    public static long roundTimer;
    public static int[][] gridWs;
    public static int targetItem;
    private static int secondPanelY;
    private static int hiddenIndex;
    private static String[] stepLabels;
    private static byte[] mapData;
    private static int[] mapOffsets;
    private static byte[] mapBlock;
    private static int[][] mapNodes;
    private static int stopCount;
    private static int lastMapIndex;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int mapTop;
    private static int mapBottom;
    private static int goalNode;
    private static int[][] sequenceTable;
    private static int pressedKey;
    private static int theme;
    public static int roundTime;
    public static int revealStep;
    public static int roundLimit;
    private static int revealCounter;
    public static long pathAnimFrame;
    private static int[] cardIds;
    private static int[] tickCounters;
    private static int roundTicks;
    private static int levelBonus;
    private static int[] backgroundPattern;
    public static int nextScoreIndex;
    public static int[] rowMarks;
    private static int menuIndex;
    private static int[] resultSlots;
    private static int matchCount;
    private static int[] targetOrder;
    private static int matchGoal;
    private static int lastRoll;
    private static int counter15;
    private static int missedSlot;
    public static int[][] markGrid;
    private static int[] columnMarks;
    private static int[][] cellTable;
    private static int[][] menuCItems;
    private static boolean shapesDirty;
    private static int timerValue;
    private static int bgFlag;
    private static int[] memorizeWords;
    private static int[] recallWords;
    private static int[] usedWordFlags;
    private static int[] frameTable;
    private static int answerLayoutIndex;
    private static int[][] sectionTable;
    private static int languageId2;
    private static int[][] slotConfigs;
    private static int[] slotState;
    private static int[] scoreThresholds;
    private static int textLeft;
    private static int baseX;
    private static int[][] levelThresholds;
    private static byte[] commentWeights;
    private static int[] wordGroupBase;
    private static int lastTouchIndex;
    private static int[] neighborOffsets;
    private static int layoutRowIndex;
    private static int[][] slotFrames;
    private static int highlightedSlot;
    private static int oddWordIndex;
    private static String[] words;
    private static int[][] wordPositions;
    private static int[][] wordStyles;
    private static int[] usedWords;
    private static int[] highlightBuffer;
    private static int[][] oddWordLevels;
    private static int shapeStepSetting;
    private static int shapeTargetSetting;
    private static int outerVertexCount;
    private static int shapeStage;
    private static int shapeLimitSetting;
    private static int[][] outerVertices;
    private static int innerRadius;
    private static int innerVertexCount;
    private static int innerShapeState;
    private static int outerRingRadius;
    private static int innerRingRadius;
    private static int[][] innerVertices;
    private static boolean shapeMirrored;
    private static int shapeAngle;
    private static int ladderColumnCount;
    private static int ladderTheme;
    private static int ladderMinRungs;
    private static int scrambleAnswer;
    private static int[] scrambleChoices;
    private static int[][] scrambleLevels;
    private static int scrambleGroup;
    private static int[][] shapeLevels;
    private static int shapeVelocityX;
    private static int shapeVelocityY;
    private static int ladderMaxRungs;
    private static int ladderRungCount;
    private static int ladderOption;
    private static int ladderColumn;
    private static int ladderCursorX;
    private static int ladderCursorY;
    private static int ladderTargetColumn;
    private static int[][] ladderRungs;
    private static int lastRungTotal;
    private static int textFlags;
    private static int shapeDurationSetting;
    public static int answerResult;
    public static int sharedIndex;
    public static boolean resetRequested;
    public static int boardMode;
    public static int state;
    public static int timerIndex;
    public static int lastKeyCode;
    public static boolean warningBlink;
    private static int inputTimeLeft;
    private static int targetNumber;
    private static int enteredNumber;
    private static int requiredDigits;
    private static int enteredDigits;
    private static int keypadCursor;
    private static int visibleSlotIndex;
    static long timeRemaining;
    public static LetterEffect letterEffect;
    public static long stateTime;
    private static boolean setupPending;
    private static String inputPrompt;
    private static int[] slotEntries;
    private static boolean contentVisible;
    private static int ladderSlotCount;
    private static int[] ladderSlotFrames;
    private static int ladderSlotOffset;
    private static int ladderAnswerSlot;
    private static int ladderIntroY;
    private static int dataBufferSize = 262144;
    private static int tileTheme;
    private static int[] keypadUp;
    private static int[] keypadDown;
    private static int[] keypadLeft;
    private static int[] keypadRight;
    private static boolean inputDrawn;
    private static int inputY;
    private static int scrambleMarker;
    private static int[][] layoutRows;
    private static int[][] wordGroups;
    private static int[] wordCountSteps;
    private static int pulseSize;
    private static int pulseStep;
    private static int[][] scrambleGroups;
    private static int shapeCenterX;
    private static int shapeCenterY;
    private static int outerRadius;
    private static int shapeStartX;
    private static int shapeStartY;
    private static int outerShapeState;
    private static int[][] transformMatrix;
    private static boolean shapeReady;
    private static int shapeVariant;
    private static int[][] tiles;
    private static int[] tileState;
    private static int[] timers;
    private static long[] effectTimes;
    private static boolean wordsReady;
    private static int resultAnimId;
    private static int adviceTextId;
    private static int launchCounter;
    private static int previousScore;
    private static int statPage;
    private static int nextStatPage;
    private static int statPageCount;
    private static int firstYear;
    private static int firstMonth;
    private static int firstDay;
    private static int rankTextId;
    private static int commentTextId;
    private static int[] panelColors;
    public static long resultStartTime;
    public static int graphType;
    public static int screenOffsetX;
    public static int roundState;
    public static int resultCounter;
    public static SpritePool effectPool;
    private static int currentGame;
    private static int[][] testTable;
    private static int[] testParams;
    private static int scanX;
    private static int[][] drillTable;
    private static int[] drillParams;
    private static int[] dotColors;
    public static int soundState;
    public static long resultTick;
    private static int[] graphTitleIds;
    public static int trainingType;
    public static int moodIndex;
    private static long[] pageTimers;
    private static boolean textDecorated;
    private static int textScale;
    private static int[] usedTiles;
    private static int[][] sequenceDigits;
    private static int[][] levelParams;
    private static int[] pickedDigits;
    private static int xOffset4;
    private static int yOffset5;
    public static int selectedPalette;
    private static int chosenGame;
    private static boolean boardVisible;
    private static int repeatCount;
    private static int[] usedSlots;
    static CanvasPainter graphics = null;
    private static int bufferCapacity = 262144;
    private static int[][] statsRows;
    private static int[] statsLayout;
    public static int zOrder;
    private static int[] subMenuLayout;
    private static int[][] optionRows;
    private static int[] optionLayout;
    static int selectedGame;
    private static int gameRow;
    private static int selectionState;
    private static int selectionTicks;
    private static int categoryPalette;
    private static int[] gameKinds;
    private static int[][] presetCards;
    private static int particleTimer;
    private static int lastReachedIndex;
    public static int pageCounter;
    public static int lastAnimIndex;
    private static int activePlayer;
    private static int delay;
    private static boolean defeat;
    private static int[] menuBounds;
    private static boolean enteredMusic;
    private static int introMode;
    private static int[] categoryInfo;
    private static int[][] emptyIntGridU;
    private static int[][] bytePool;
    private static int[][] segments;
    private static int stepsShown;
    private static int[][] movers;
    private static int[][] moverPaths;
    private static int[] groupA;
    private static int[] groupB;
    private static int groupACount;
    private static int groupBCount;
    private static int[] footerFrames;
    public static int roundResult;
    public static int groupStep;
    public static int extraTimer;
    static long stepTime;
    private static int[] altOrder;
    private static int[] navUp;
    private static int[] navDown;
    private static int[] navLeft;
    private static int[] navRight;
    private static int cuCount;
    private static int speedB;
    public static int initialDelay;
    private static int textLineA;
    private static long idleMillis;
    public static int y;
    private static int[] frameColors = {0x204080, 0x208040, 0x802040, 0x806020, 0x602080, 0x208080, 0x808020, 0x404040, 0x204080, 0x208040, 0x802040, 0x806020, 0x602080, 0x208080, 0x808020, 0x404040};
    private static int[][] dialogArrayA;
    private static int[] dialogArrayB;
    private static int clipY = 320;
    private static int[][] emptyIntGridV;
    private static int optionCount;
    private static int[] optionValues;
    private static int correctOption;
    private static int selectedOption;
    private static int gridStep;
    private static boolean promptAcknowledged;
    private static int panelSlideX;
    private static int resultSlideX;
    private static int targetOption;
    private static int correctWordIndex;
    private static String[] wordChoices;
    private static int exitCount;
    private static int movesLeft;
    private static boolean mazeRebuildNeeded;
    private static int[] exitColumns;
    private static int ringSize;
    private static int ringMaxSize;
    private static int polygonSides;
    private static int barX;
    private static int barShape;
    private static int barSpeed;
    private static int barMaxX;
    private static int barMinX;
    private static boolean barMovingRight;
    private static boolean ringGrowing;
    private static boolean rotateBackward;
    private static int shapeStyle;
    private static Vector expressionTokens;
    private static int targetResult;
    private static int[] chosenNumbers;
    private static int dateIndex;
    private static int optionToggle;
    private static boolean soundEffectsEnabled;
    private static int keyState;
    private static int heldTime;
    private static int heldKeys;
    private static int dropSpeed;
    private static boolean overshot;
    private static int[] leftLane;
    private static int[] rightLane;
    private static int leftLaneCount;
    private static int rightLaneCount;
    public static String pendingMessage;
    private static int previousKeyState;
    private static byte[] resInfo;
    private static int[] playbackState;
    private static Player2[] soundPlayers;
    public static int cursorColumn;
    static int moveDelay;
    public static int confirmAction;
    private static int timeBonus;
    private static int ringMinSize;
    public static int fadeAlpha;
    public static int result;
    static int prevColumn;
    static int prevRow;
    public static int pickedButton;
    public static int confirmChoice;
    public static int savedStyle;
    public static int galleryIndex;
    public static int pageOffset;
    public static int activeScreen;
    public static int panelState;
    public static int panelImageId;
    public static int laneChoice;
    public static int shuffleInterval;
    public static int peekDelay;
    public static int categoryRow;
    public static boolean topRowFocused;
    public static int windY;
    public static int messageRepeats;
    public static int windX;
    public static boolean restartRequested;
    private static int tutorialStage;
    public static boolean peeked;
    private static int inputTimer;
    private static int pairsNeeded;
    private static int pairsFound;
    private static int answerValue;
    private static int enteredValue;
    private static int currentSum;
    private static int activeCard;
    private static int previewTime;
    private static boolean inUpdate;
    private static SpritePool ambientPool;
    public static int answerSpriteIndex;
    private static int introTimer;
    private static boolean introSoundPlayed;
    private static int introStep;
    private static int resultIcon;
    private static int resultDuration;
    private static boolean returnPending;
    private static int phaseTimer;
    private static int[] cardFaceValues;
    private static int[][] playedCards;
    private static Vector playedSprites;
    private static boolean introFinished;
    private static boolean introSkipped;
    private static int orbVelY;
    private static int[] numberValues;
    private static int slideY;
    private static int[] cardFlipped;
    private static int[] targetSequence;
    private static int riseSpeed;
    private static int fallSpeed;
    private static int hoverSpeed;
    private static int jumpThreshold;
    private static int wobblesLeft;
    private static int landingY;
    private static int cameraY;
    public static int[][] waveTable;
    private static long spawnTimer;
    private static int waveAnswer;
    private static int[] startTiles;
    private static int hitCount;
    private static int wrongCard;
    private static int languageIndex;

    /** Plain rows in menuItemLayout's wider format: row i is item i, its label and two parts text 105. */
    private static int[][] wideMenuRows(int count) {
        int[][] rows = new int[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = new int[]{i, 1, 1, -20, 0, 1, 105, i, 7, 1, 105, i, 0, 1, 105, i, 0};
        }
        return rows;
    }

    static {
        (new int[1])[0] = 1;
        firstRun = true;
        currentState = 0;
        previousState = 0;
        lookupSeed = -1;
        tileIds = new int[]{};
        tileData = new int[][]{};
        spriteIds = new int[]{};
        spriteData = new int[][]{};
        animIds = new int[]{};
        iconLayout = new int[][]{{decodeIconLayer(lookupSeed), 22, decodeIconFrame(lookupSeed), 0, decodeIconGroup(lookupSeed), 10, decodeIconFrame(lookupSeed), 6, decodeIconFrame(lookupSeed), 8},
                {decodeIconFrame(lookupSeed), 14, decodeIconFrame(lookupSeed), 10, decodeIconFrame(lookupSeed), 16, decodeIconGroup(lookupSeed), 4, decodeIconLayer(lookupSeed), 24},
                {decodeIconGroup(lookupSeed), 0, decodeIconGroup(lookupSeed), 6, decodeIconFrame(lookupSeed), 18, decodeIconGroup(lookupSeed), 2, decodeIconLayer(lookupSeed), 18},
                {decodeIconFrame(lookupSeed), 4, decodeIconFrame(lookupSeed), 28, decodeIconFrame(lookupSeed), 20, decodeIconFrame(lookupSeed), 24, decodeIconFrame(lookupSeed), 26},
                {decodeIconGroup(lookupSeed), 12, decodeIconFrame(lookupSeed), 2, decodeIconGroup(lookupSeed), 18, decodeIconGroup(lookupSeed), 16, decodeIconLayer(lookupSeed), 20}};
        menuItemLayout = new int[][]{{0, 1, 0, -40, -30, 1, 105, 0, 0, 1, decodeItemAnchor(lookupSeed), decodeFirstItemOffset(lookupSeed), 0, 1, decodeItemAnchor(lookupSeed), decodeFirstItemOffset(lookupSeed), 0},
                {1, 1, 0, -40, -30, 1, 105, 0, 1, 1, decodeItemAnchor(lookupSeed), decodeSecondItemOffset(lookupSeed), 0, 1, decodeItemAnchor(lookupSeed), decodeSecondItemOffset(lookupSeed), 0},
                {2, 1, 0, -40, -30, 1, 105, 0, 2, 1, decodeItemAnchor(lookupSeed), decodeThirdItemOffset(lookupSeed), 0, 1, decodeItemAnchor(lookupSeed), decodeThirdItemOffset(lookupSeed), 0},
                {3, 1, 0, -40, -30, 1, 105, 0, 3, 1, decodeItemAnchor(lookupSeed), decodeFourthItemOffset(lookupSeed), 0, 1, decodeItemAnchor(lookupSeed), decodeFourthItemOffset(lookupSeed), 0},
                {3, 1, 0, -40, -30, 1, 105, 0, 3, 1, decodeItemAnchor(lookupSeed), decodeFourthItemOffset(lookupSeed), 0, 1, decodeItemAnchor(lookupSeed), decodeFourthItemOffset(lookupSeed), 0}};
        topMenuItems = new int[][]{{0, 1, 1, -20, 0, 1, 106, 0, 7, 3, 36, 4103, 0},
                {1, 1, 1, -20, 0, 1, 106, 1, 7, 3, 37, 4103, 0}};
        topMenuLayout = new int[]{0, 60, 2, 48, 80, 4096, 4096, 0, 0, 0, 255, 0, 0};
        mainMenuItems = new int[][]{{0, 1, 1, -20, 0, 1, 105, 0, 7, 3, 39, 4103, 0},
                {1, 1, 1, -20, 0, 1, 105, 1, 7, 3, 40, 4103, 0},
                {2, 1, 1, -20, 0, 1, 105, 2, 7, 3, 41, 4103, 0},
                {3, 1, 1, -20, 0, 1, 105, 3, 7, 3, 42, 4103, 0},
                {4, 1, 1, -20, 0, 1, 105, 4, 7, 3, 43, 4103, 0},
                {5, 1, 1, -20, 0, 1, 105, 5, 7, 3, 44, 4103, 0},
                {6, 1, 1, -20, 0, 1, 105, 6, 7, 3, 45, 4103, 0}};
        mainMenuLayout = new int[]{0, 100, 5, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        // The menus that the main menu's items open, plain rows: the play modes, the practice
        // categories, a category's five games and the difficulties in menuItemLayout's wider
        // format (an icon and two sprite parts, which their entry routines fill in), the two
        // trials' games, the records and the pause menu in mainMenuItems' format.
        choiceGridA = wideMenuRows(3);
        choiceGridAOffsets = new int[]{0, 100, 3, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        statsRows = wideMenuRows(5);
        statsLayout = new int[]{0, 100, 5, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        menuCItems = wideMenuRows(5);
        categoryMenuLayout = new int[]{0, 100, 5, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        cellTable = new int[5][10];
        slotConfigs = wideMenuRows(3);
        slotState = new int[]{0, 100, 3, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        trialMenuItems = new int[5][];
        challengeMenuItems = new int[5][];
        for (int i = 0; i < 5; i++) {
            trialMenuItems[i] = new int[]{i, 1, 1, -20, 0, 1, 105, i, 7, 3, 495 + i, 4103, 0};
            challengeMenuItems[i] = new int[]{i, 1, 1, -20, 0, 1, 105, i, 7, 3, 500 + i, 4103, 0};
        }
        trialMenuLayout = new int[]{0, 100, 5, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        challengeMenuLayout = new int[]{0, 100, 5, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        infoMenuItems = new int[][]{{0, 1, 1, -20, 0, 1, 105, 0, 7, 3, 418, 4103, 0},
                {1, 1, 1, -20, 0, 1, 105, 1, 7, 3, 419, 4103, 0},
                {2, 1, 1, -20, 0, 1, 105, 2, 7, 3, 420, 4103, 0},
                {3, 1, 1, -20, 0, 1, 105, 3, 7, 3, 421, 4103, 0}};
        infoMenuLayout = new int[]{0, 100, 4, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        pauseMenuItems = new int[6][];
        for (int i = 0; i < 6; i++) {
            pauseMenuItems[i] = new int[]{i, 1, 1, -20, 0, 1, 105, i, 7, 3, 409 + i, 4119, 0};
        }
        pauseMenuIds = new int[]{0, 100, 5, 92, 200, 4096, 4096, 0, 0, 0, 255, 0, 0};
        // The games: seven groups of five ids (pairs of icon and id in the five practice
        // categories, triples in the two trials), and per id the state
        // that plays it, its load bit, its level range and its score tables. Which id each state
        // plays is lost: the ids take the game states in order.
        int[] gameStates = {8, 9, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36,
                37, 38, 39, 62, 63, 64, 65};
        cardTable = new int[7][];
        presetCards = new int[7][5];
        for (int g = 0; g < 7; g++) {
            int stride = g < 5 ? 2 : 3;
            cardTable[g] = new int[5 * stride];
            for (int k = 0; k < 5; k++) {
                cardTable[g][k * stride + 1] = presetCards[g][k] = g * 5 + k;
            }
        }
        // A first day's five games: the one game whose data ship, the rotating walls, each time.
        defaultCards = new int[]{26, 26, 26, 26, 26};
        menuTargets = new int[70];
        gameInfo = new int[70];
        menuBounds = new int[70];
        rewardTable = new int[35][];
        levelThresholds = new int[35][];
        for (int i = 0; i < 35; i++) {
            menuTargets[i << 1] = gameStates[i % gameStates.length];
            menuBounds[(i << 1) + 1] = 100;
            rewardTable[i] = new int[]{100, 200, 100, 200};
            levelThresholds[i] = new int[]{100, 100, 100, 100, 100, 100, 100, 100, 100};
        }
        resultDuration = 30;
        // The loading bar's colour for each palette: plain green; the result panel's background
        // strip (ten rows of 240): plain translucent black.
        progressColors = new int[16];
        for (int i = 0; i < 16; i++) {
            progressColors[i] = 0x40C040;
        }
        bufferJ = new int[2400];
        for (int i = 0; i < 2400; i++) {
            bufferJ[i] = 0x80000000;
        }
        buttonIds = new int[]{};
        buttonData = new int[][]{};
        stateTicks = new int[16];
        frameData = new int[][]{};
        layerIds = new int[]{};
        soundIds = new int[]{};
        musicIds = new int[]{};
        textIds = new int[]{};
        fontIds = new int[]{};
        timeLimits = new int[]{6000, 5000, 4000};
        soundEnabled = true;
        panelY = 270;
        panelBottomY = 286;
        progressSteps = new int[]{0, 33, 66, 100};
        scrollSpeed = 2;
        scoreTable = new int[][]{};
        selectedItem = -1;
        selectedRow = 0;
        puzzleIds = new int[]{};
        puzzleData = new int[][]{};
        puzzleOrder = new int[]{};
        highlightColor = -1048576;
        shadeColor = -349525;
        angleRange = 180;
        gridColumns = 4;
        gridRows = 2;
        maxAttempts = 5;
        scrollOffset = 0;
        scrollTarget = 0;
        scrollCount = 0;
        barWidth = 80;
        barHeight = 40;
        // Per game: the first entry 0 (one band), then the answers needed for OK, GOOD and GREAT.
        rankThresholds = new int[35][];
        for (int i = 0; i < 35; i++) {
            rankThresholds[i] = new int[]{0, 5, 10, 15, 5, 10, 15, 5, 10, 15};
        }
        // The four comments' weights in the final mark, five in all.
        commentWeights = new byte[]{2, 1, 1, 1};
        // The result panel's text and colour for each comment level: -1 keeps the caller's colour.
        emptyIntListS = new int[]{0, 1, 2, 3};
        emptyByteListA = new byte[]{-1, -1, -1, -1};
        maxLives = 3;
        maxHints = 3;
        maxChoices = 4;
        choiceIds = new int[]{};
        byte[] levelFlags = {4, 4, 4, 0, 0, 0, 0, 0, 1};
        roundIndex = 0;
        roundScore = 0;
        minDigits = 2;
        maxDigits = 3;
        maxPercent = 100;
        cardColumns = 4;
        cardCount = 8;
        symbolCount = 4;
        symbolRows = 2;
        displayDelay = 1000;
        cardValues = new int[]{};
        cardStates = new int[]{};
        cardPositionsX = new int[]{};
        cardPositionsY = new int[]{};
        matchedPairs = 0;
        flippedCount = 0;
        sequence = new int[]{};
        sequenceColors = new byte[]{};
        sequenceInput = new byte[]{};
        inputLocked = false;
        sequenceShown = false;
        answerIds = new int[]{};
        answerOrder = new int[]{};
        selectedAnswer = -1;
        questionCount = 15;
        questionIds = new int[]{};
        questionOrder = new int[]{};
        questionIndex = 0;
        mazeColumns = 10;
        mazeRows = 12;
        mazeCellSize = 10;
        walkers = null;
        walkerCount = 0;
        activeWalker = 0;
        walkerSpeed = 2;
        mazeCells = null;
        pathCells = new int[][]{};
        pathSegments = new int[][]{};
        pathLinks = new int[][]{};
        pathLengths = new int[]{};
        pathStart = 0;
        pathEnd = 0;
        pathStep = 1;
        pathNodes = new int[][]{};
        searchStack = new Stack<>();
        visitedCells = new MazeWalker[]{};
        inputChars = new char[]{};
        maxInputLength = 10;
        centerX = 120;
        centerY = 147;
        radius = 60;
        pointerX = centerX;
        pointerY = centerY;
        pointerSpeed = 2;
        int[] dims = {2, 2};
        pointerBounds = (int[][]) Array.newInstance(int.class, dims);
        pointerVisible = true;
        fixedPointOne = 65536;
        arrowSpriteIds = new int[]{56, 57};
        arrowTextIds = new int[]{1414, 1415};
        shapeData = new int[][]{};
        shapeIds = new int[]{};
        colorData = new int[][]{};
        colorIds = new int[]{};
        wordData = new int[][]{};
        wordIds = new int[]{};
        wordFound = false;
        wordIndex = 0;
        letterIndex = 0;
        letterGrid = new int[][]{};
        letterOrder = new int[]{};
        statValues = new int[]{};
        statBest = new int[]{};
        statHistory = new int[5];
        resultValue = 0;
        startTime = 0L;
        resultTextIds = new int[]{546, 547, 63, 64, 65, 66, 67, 68, 69};
        graphPoints = new int[][]{};
        graphValues = new int[]{};
        graphVisible = true;
        calendarData = new int[][]{};
        calendarDays = new int[]{};
        calendarYear = 0;
        calendarMonth = 0;
        calendarDay = 0;
        calendarRow = 0;
        calendarColumn = 0;
        calendarOffset = 0;
        calendarMarks = new int[]{};
        showIntro = true;
        nameAlphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        nameLetters = new int[3];
        minPlayers = 1;
        maxPlayers = 2;
        profileCount = 5;
        profileIds = new int[]{};
        profileIndex = 0;
        profileOrder = new int[]{};
        profileSlots = new int[]{0, 1, 2, 3, 4};
        profileScores = new int[]{};
        pendingProfile = -1;
        effectX = new int[]{};
        effectY = new int[]{};
        effectSpeedX = new int[]{};
        effectSpeedY = new int[]{};
        effectTimers = new int[]{};
        effectFrames = new int[][]{};
        effectTypes = new int[]{};
        effectColors = new int[][]{};
        effectPaths = new int[][]{};
        ScreenUtil.scale(240);
        ScreenUtil.scale(320);
        screenWidth = 240;
        screenHeight = 320;
        clipRect = new int[]{};
        keyStates = new byte[19];
        keyPrevious = new byte[19];
        paused = false;
        frameCounter = 0;
        timerData = new int[][]{};
        timerValues = new long[]{};
        minScore = 0;
        maxScore = 100000;
        lastScore = -1;
        bonusScore = 0;
        penaltyScore = 0;
        currentSound = -1;
        soundBuffer = new int[512];
        musicBuffer = new int[512];
        channelTimes = new long[8];
        channelActive = new boolean[8];
        activeChannel = 0;
        soundLengths = new int[]{};
        soundTables = new short[][]{};
        volumeLevels = new int[]{};
        soundPriorities = new int[]{};
        fontHeights = new int[]{18, 18, 18, 18, 18, 26};
        placeholderTags = new String[]{"[player]", "[category]", "[stress game]", "[vision game]"};
        textWrap = true;
        textCentered = false;
        textBufferSize = 4096;
        pixelBuffer = new int[7680];
        noLimit = Integer.MAX_VALUE;
        textLines = new int[][]{};
        lineWidths = new int[]{};
        lineOffsets = new int[][]{};
        textBytes = new byte[1000];
        touchStart = new int[2];
        touchEnd = new int[2];
        touchAreas = new int[][]{};
        touchActive = false;
    }

    GameEngine() {
    }

    // False when a stored position shares or touches row y and lies less than 10 away from x.
    private static boolean isSpotClear(int x, int y) {
        if (clearCount == 0) {
            return true;
        }
        int n = y + 1;
        for (int i = 0; i < clearCount; i++) {
            int n2 = clearPositions[i][1];
            int n3 = clearPositions[i][2];
            int n4 = clearPositions[i][0];
            if ((y == n2 || n == n3 || n3 == y || n2 == n) && Math.abs(x - n4) < 10) {
                return false;
            }
        }
        return true;
    }

    private static void buildCurveA(int v1, int v2, int angle) {
        // 411774 is 2*pi in 16.16 fixed point
        int angleStep = 411774 / v1;
        ballAnimationA = new int[v1][2];
        ballAnimationA[0][0] = 0;
        // The start point is (0, -v2) in 16.16 fixed point, since the subtraction binds before the
        // shift. For example, v2 = 3 gives -196608. v1 must be at least 1, because it divides
        // 411774; v1 = 8 gives a step of 51471.
        ballAnimationA[0][1] = 0 - v2 << 16;
        for (int i = 1; i < ballAnimationA.length; i++) {
            setRotation(angleStep, ballBaseX);
            ballAnimationA[i - 1][0] = roundFixed(ballAnimationA[i - 1][0]);
            ballAnimationA[i - 1][1] = roundFixed(ballAnimationA[i - 1][1]);
            int n = ballAnimationA[i - 1][0];
            int n2 = ballAnimationA[i - 1][1];
            // The rounded coordinates are saved before transformPoint and written back after it.
            // Slot i then takes the transformed result while slot i-1 keeps its rounded,
            // untransformed values, so each point derives from the one before it.
            transformPoint(ballAnimationA[i - 1]);
            ballAnimationA[i][0] = ballAnimationA[i - 1][0];
            ballAnimationA[i][1] = ballAnimationA[i - 1][1];
            ballAnimationA[i - 1][0] = n;
            ballAnimationA[i - 1][1] = n2;
        }
        // The loop only rounds slot i-1, so the last point is rounded here.
        ballAnimationA[ballAnimationA.length - 1][0] = roundFixed(ballAnimationA[ballAnimationA.length - 1][0]);
        ballAnimationA[ballAnimationA.length - 1][1] = roundFixed(ballAnimationA[ballAnimationA.length - 1][1]);
        if (v1 == 5) {
            ballAnimationA[3][0] -= ballBaseX;
            ballAnimationA[3][1] += ballBaseX;
            ballAnimationA[4][0] += ballBaseX;
            ballAnimationA[4][1] -= ballBaseX;
        }
        // The angle is in whole degrees and is shifted into 16.16 before conversion. A zero angle
        // leaves the points unrotated.
        if (angle != 0) {
            setRotation(degreesToRadians(angle << 16), ballBaseX);
            for (int j = 0; j < ballAnimationA.length; ++j) {
                transformPoint(ballAnimationA[j]);
            }
        }
    }

    private static void buildCurveB(int v1, int v2, int angle) {
        // 411774 is 2*pi in 16.16 fixed point
        int angleStep = 411774 / v1;
        ballGridA = new int[v1][2];
        ballGridA[0][0] = 0;
        ballGridA[0][1] = 0 - v2 << 16;
        for (int i = 1; i < ballGridA.length; i++) {
            setRotation(angleStep, ballBaseX);
            ballGridA[i - 1][0] = roundFixed(ballGridA[i - 1][0]);
            ballGridA[i - 1][1] = roundFixed(ballGridA[i - 1][1]);
            int n = ballGridA[i - 1][0];
            int n2 = ballGridA[i - 1][1];
            transformPoint(ballGridA[i - 1]);
            ballGridA[i][0] = ballGridA[i - 1][0];
            ballGridA[i][1] = ballGridA[i - 1][1];
            ballGridA[i - 1][0] = n;
            ballGridA[i - 1][1] = n2;
        }
        ballGridA[ballGridA.length - 1][0] = roundFixed(ballGridA[ballGridA.length - 1][0]);
        ballGridA[ballGridA.length - 1][1] = roundFixed(ballGridA[ballGridA.length - 1][1]);
        if (v1 == 5) {
            ballGridA[3][0] -= ballBaseX;
            ballGridA[3][1] += ballBaseX;
            ballGridA[4][0] += ballBaseX;
            ballGridA[4][1] -= ballBaseX;
        }
        if (angle != 0) {
            setRotation(degreesToRadians(angle << 16), ballBaseX);
            for (int j = 0; j < ballGridA.length; ++j) {
                transformPoint(ballGridA[j]);
            }
        }
    }

    private static void drawItemList(int x, int y, int frame) {
        int n = activeSprites.length;
        int n2 = 9;
        for (int i = 0; i < n; i++) {
            // If any label is wider than 64, every row uses the wider frame 19.
            if (findLength(labels[activeSprites[i]], 20496) > 64) {
                n2 = 19;
                break;
            }
        }
        for (int j = 0; j < n; j++) {
            int n3 = FixedMath.longToFixedInt(FixedMath.cosFixed(stateTicks[stateDepth] * 174762) << 9) + 4608;
            int n4;
            // Only the selected row, introDone, takes the caller's frame and the pulsing scale.
            // The other rows use frame 7 at scale 4096.
            if (j != introDone) {
                n4 = 7;
                n3 = 4096;
            } else {
                n4 = frame;
            }
            // Rows are spaced 40 pixels apart.
            int n5 = j * 40 + y;
            sprites[107].setFrame(n4);
            sprites[107].setScale(n3, n3);
            drawSprite(107, n2, x, n5 + 9);
            measureText(labels[activeSprites[j]], x, n5, n4 | 0x5010);
        }
        // The scale is restored so later draws of sheet 107 are not left scaled.
        sprites[107].setScale(4096, 4096);
    }

    private static void drawHeaderBar(int n, int frame) {
        // The header draws only while screenMode matches currentState.
        if (screenMode != currentState) {
            return;
        }
        int n2 = textColor;
        sprites[111].setFrame(n2);
        if (frame != -1) {
            // Frame 6 is drawn as a sprite in a fixed 30-pixel panel at x 210. Other labels get a
            // right-aligned panel 8 pixels wider than the text.
            if (frame == 6) {
                drawPanel(210, 30);
                drawSprite(3, frame, 240, 302);
            } else {
                int n3 = findLength(labels[frame], 32) + 8;
                drawPanel(240 - n3, n3);
                measureText(labels[frame], 236, 306, n2 + 32);
            }
        }
        // -1 for either argument skips that side.
        if (n != -1) {
            drawPanel(0, findLength(labels[n], 0) + 8 + 1);
            measureText(labels[n], 4, 306, n2);
        }
    }

    private static void drawPanel(int n, int n2) {
        drawSprite(111, 16, n + 2, 320);
        drawSprite(111, 17, n + n2 - 2, 320);
        graphics.setClipRegion(n + 2, 0, n2 - 4, 320);
        // The tile count rounds up past the interior width, and the clip cuts off the overhang.
        // For example, n2 = 30 draws 4 tiles (32 pixels) clipped to 26.
        for (int i = 0, n3 = (n2 - 4) / 8 + 1; i < n3; i++) {
            drawSprite(111, 18, n + 2 + (i << 3), 320);
        }
        clearScreen();
    }

    private static void startWorker(int n, int loopCount) {
        if (soundPlayers[n] == null) {
            return;
        }
        // Nothing starts when the slot is empty or isPlayerLoaded reports true. Exceptions thrown
        // while starting are swallowed.
        if (isPlaying(n)) {
            return;
        }
        prepareVolume(n);
        try {
            soundPlayers[n].setLoopCount(loopCount);
            soundPlayers[n].start();
            Thread.yield();
        } catch (Exception ex) {
        }
    }

    private static void drawOptions(int n, int n2) {
        int length = optionIcons.length;
        // The row is 58 pixels per icon, centred on 240. For example, 3 icons start at 33, with
        // centres at 62, 120 and 178. n2 rotates which slot each icon takes.
        int n5 = 240 - length * 58 >> 1;
        for (int i = 0; i < length; ++i) {
            int n3 = n5 + 29 + (i + n2) % length * 58;
            drawSprite(34, 3, n3, n);
            drawConnections(optionIcons[i], n3, n, 48, false, false, true);
            fillColorRect(graphics, n3 - 24, n - 24, 50, 50, 0);
        }
    }

    private static void markTimer(final int n, final int obj) {
        channelActive[n] = true;
        channelTimes[n] = obj;
    }

    // 12 with flag 0 becomes 0; any other value with flag 1 gets 12 added.
    private static int adjustLevel(int n, final int n2) {
        // 12 with flag 1 stays 12. For example, 3 with flag 1 becomes 15.
        if (n == 12 && n2 == 1) {
            return n;
        }
        if (n == 12 && n2 == 0) {
            n = 0;
        } else if (n2 == 1) {
            n += 12;
        }
        return n;
    }

    private static int readTileA(int n, int n2) {
        // Records are 6 bytes each, starting at offset 102, and n2 picks one 16-bit field, so it
        // should stay within 0..2. For example, n = 2 and n2 = 1 read offset 116. Index 30 would
        // reach offset 282, where readTileB's table begins.
        return FixedMath.readShortAt(saveData, n * 6 + 102 + (n2 << 1));
    }

    private static int readTileB(int n, int n2) {
        return FixedMath.readShortAt(saveData, n * 6 + 282 + (n2 << 1));
    }

    public static int toScreenUnits(int n) {
        // The subtraction happens before the shift. For example, a difference of 8192 gives 2.
        // Negative differences round toward negative infinity.
        return n - scrollOffset2 >> 12;
    }

    private static int mapLevelOffset(final int n) {
        // n up to 2 maps to 2n, 3 to 9 map to 0, and 10 or more map to 2n - 20, so 12 gives 4.
        return (n <= 2) ? (n << 1) : ((n < 3 || n > 9) ? ((n << 1) - 20) : 0);
    }

    private static void queueLine(final String text) {
        // Only the first queued line goes to line1. Every later one overwrites line2, while the
        // counter keeps rising.
        if (pendingRetries == 0) {
            line1 = text;
        } else {
            line2 = text;
        }
        ++pendingRetries;
    }

    // Splits the amount greedily into the largest fitting denominations, one record per piece.
    private static int splitSteps(int n, int[] array, boolean b) {
        int n2 = 0;
        // The do-while writes at least one record even when n is already 0 or less.
        do {
            int n3 = 0;
            int n4 = 0;
            for (int i = 0; i < denominations.length; ++i) {
                if (n4 < denominations[i] && denominations[i] <= n) {
                    n4 = denominations[i];
                    n3 = i;
                }
            }
            writeVertexRecord(array, n2, n3, b);
            n2++;
            n -= n4;
        } while (n > 0);
        return n2;
    }

    public static int measureText(final String text, final int n, final int n2, final int n3) {
        return drawWrappedText(text, n, n2, n3, 1000);
    }

    private static int drawPair(final String text, final String text2, final int n, final int n2, final int n3, final int n4, final boolean b, final int n5, final int n6, final int n7, final boolean b2) {
        sprites[8].setFrame(textColor);
        final int n8 = findLength(text, 4112);
        final int n9 = findLength(text2, 4112);
        int n10 = 0;
        if (n3 != -1) {
            n10 = 8;
        }
        // text2 must be non-null. An extra 8-pixel gap is added only when text2 has characters.
        if (text2.length() > 0) {
            n10 += 8;
        }
        final int n11 = n8 + n9 + n5 + n10;
        if (b2) {
            sprites[8].drawTile(graphics, 0, 120, n2, 0);
        }
        final int n12 = 240 - n11 >> 1;
        measureText(text, n12, n2 + 9, n | 0x1000);
        measureText(text2, n12 + n8 + n5 + n10, n2 + 9, n | 0x1000);
        final int n13 = n12 + n8 + 8;
        if (n3 != -1) {
            if (b) {
                sprites[n3].drawTile(graphics, n4, n13 + n6, n2 + n7, 0);
            } else {
                drawSpriteFrame(n3, n4, stateTicks[stateDepth], n13 + n6, n2 + n7);
            }
        }
        // The result packs the start x into the high 16 bits and the two text widths into the low
        // bits. For example, a start of 50 and widths 60 + 40 give (50 << 16) + 100.
        return (n12 << 16) + n8 + n9;
    }

    // Breaks each of the first n pieces into smaller ones while fewer than 10 records are in use.
    private static int fillSteps(int[] array, int n, boolean b) {
        int n2 = n;
        for (int i = 0; i < n; i++) {
            int n3 = i * 6;
            // Records sit 6 ints apart and the first int of each holds a denomination index. Only
            // the original n pieces are visited, so pieces added here are never split again.
            switch (denominations[array[n3]]) {
                case 5:
                    // Each guard checks the record count against 10 before appending, so a piece
                    // is split only when its new records still fit.
                    if (n2 + 5 < 10) {
                        array[n3] = 6;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 6, b);
                            n2++;
                        }
                    }
                    break;
                case 10:
                    if (n2 + 6 < 10) {
                        array[n3] = 5;
                        for (int j = 0; j < 5; j++) {
                            writeVertexRecord(array, n2, 6, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 5;
                        writeVertexRecord(array, n2, 5, b);
                    }
                    break;
                case 25:
                    if (n2 + 5 < 10) {
                        array[n3] = 5;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 5, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 4;
                        for (int j = 0; j < 3; j++) {
                            writeVertexRecord(array, n2, 5, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 3 < 10) {
                        array[n3] = 4;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 5, b);
                        n2++;
                    }
                    break;
                case 50:
                    if (n2 + 5 < 10) {
                        array[n3] = 4;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 4, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 3 < 10) {
                        array[n3] = 3;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 5, b);
                        n2++;
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 3;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                    }
                    break;
                case 100:
                    if (n2 + 5 < 10) {
                        array[n3] = 2;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 4, b);
                        n2++;
                        writeVertexRecord(array, n2, 5, b);
                        n2++;
                        break;
                    }
                    if (n2 + 3 < 10) {
                        array[n3] = 2;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                        writeVertexRecord(array, n2, 3, b);
                        n2++;
                        break;
                    }
                    if (n2 + 2 < 10) {
                        array[n3] = 2;
                        writeVertexRecord(array, n2, 2, b);
                        n2++;
                    }
                    break;
                case 500:
                    if (n2 + 6 < 10) {
                        array[n3] = 1;
                        for (int j = 0; j < 3; j++) {
                            writeVertexRecord(array, n2, 1, b);
                            n2++;
                        }
                        for (int j = 0; j < 2; j++) {
                            writeVertexRecord(array, n2, 2, b);
                            n2++;
                        }
                        break;
                    }
                    if (n2 + 5 < 10) {
                        array[n3] = 1;
                        for (int j = 0; j < 4; j++) {
                            writeVertexRecord(array, n2, 2, b);
                            n2++;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return n2;
    }

    // Appends a byte to the 8-slot history at n; the count lives at n2 and the oldest entry drops out when full.
    private static void pushTile(final int n, final int n2, final byte b) {
        // The count is clamped to 8 in case the stored byte already exceeds it. The write below
        // then lands in the last slot, at n + 7.
        if (saveData[n2] >= 8) {
            saveData[n2] = 8;
            for (int i = 0; i < 7; ++i) {
                saveData[n + i] = saveData[n + i + 1];
            }
            saveData[saveData[n2] + n - 1] = b;
        } else {
            saveData[saveData[n2] + n] = b;
            ++saveData[n2];
        }
    }

    private static void showLabel(final int n, final int n2, final int boxY, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final String buildLabel = buildLabel(labels[n]);
        // GameLayout is redone only when the built label differs from infoText. Repeated calls with
        // the same label leave runState and the box position alone.
        if (infoText == null || !infoText.equals(buildLabel)) {
            runState = 0;
            measureText(buildLabel, n7, n5);
            setText(buildLabel, n3, n4, n5, n6, n7, n8);
            boxX = 0;
            // The parameter boxY shadows the static field, so the class prefix is required here.
            GameEngine.boxY = boxY;
            lastPosition = 100;
            panelState = 0;
            flushCanvasB();
        }
    }

    private static void initSprites(final int n, final int difficultyMod, final int retryCount, final int n2, final int spriteY, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // Only the first call builds the pool. Later calls ignore every argument until hudView is
        // null again.
        if (hudView == null) {
            hudView = new SpritePool(14, 64, 0);
            GameEngine.difficultyMod = difficultyMod;
            GameEngine.retryCount = retryCount;
            boundsDefault = new int[4];
            boundsDefault[0] = n3;
            boundsDefault[1] = n4;
            boundsDefault[2] = n5;
            // The spawn area reaches 40 pixels below the given bottom bound.
            boundsDefault[3] = n6 + 40;
            currentMapIndex = n;
            GameEngine.spriteY = spriteY;
            spriteX = n2;
            final int length = sprites[currentMapIndex].frameCounts.length;
            for (int i = 0; i < n7; ++i) {
                final ActorSprite entry = hudView.spawn(14, 0, 0, 0);
                entry.setAnimation(currentMapIndex, FixedMath.randomRange(0, length - 1));
                entry.posX = FixedMath.toFixed(FixedMath.randomRange(boundsDefault[0], boundsDefault[2]));
                entry.posY = FixedMath.toFixed(FixedMath.randomRange(boundsDefault[1], boundsDefault[3]));
                entry.kind = GameEngine.retryCount;
                entry.level = GameEngine.difficultyMod;
                entry.slotIndex = 0;
                entry.targetIndex = FixedMath.randomRange(0, 2097152);
            }
            // Sixteen extra actors are scattered over the whole 240x320 screen, using animation 2
            // of sheet 20 with random starting frames.
            for (int i = 0; i < 16; ++i) {
                final ActorSprite entry = hudView.spawn(14, 0, 0, 0);
                entry.setAnimation(20, 2);
                entry.posX = FixedMath.toFixed(FixedMath.randomRange(0, 240));
                entry.posY = FixedMath.toFixed(FixedMath.randomRange(0, 320));
                entry.frameIndex = FixedMath.randomRange(0, sprites[20].getFrameCount(2) - 1);
                entry.kind = GameEngine.spriteY;
                entry.level = spriteX;
                entry.slotIndex = 0;
                entry.targetIndex = FixedMath.randomRange(0, 2097152);
            }
        }
    }

    private static void drawCursor(final int n, final int n2, final int n3, final int n4, final boolean b) {
        graphics.drawLine(n, n2, n3, n4);
        graphics.drawLine(n + 1, n2, n3 + 1, n4);
        // When b is true, the line is thickened only to the right and downward.
        if (!b) {
            graphics.drawLine(n - 1, n2, n3 - 1, n4);
        }
        graphics.drawLine(n, n2 + 1, n3, n4 + 1);
        if (!b) {
            graphics.drawLine(n, n2 - 1, n3, n4 - 1);
        }
    }

    public static void drawSpriteFrame(final int n, final int n2, final long n3, final int n4, final int n5) {
        if (sprites[n] == null) {
            return;
        }
        // The time is wrapped by the animation's total duration so the animation loops. That
        // duration must be nonzero.
        final int n6 = (int) (n3 % sprites[n].getTotalDuration(n2));
        final int n7 = sprites[n].findFrameIndex(n2, n6);
        sprites[n].drawFramePart(graphics, n2, n7, n4, n5, SpriteSheetRenderer.transformMap[0]);
    }

    private static void drawIcons(final int n, final int n2, final int[] array, final boolean b) {
        drawSprite(15, 19, n, n2);
        // b draws frame 15 alone. Otherwise each entry other than -1 is layered over the base
        // frame.
        if (b) {
            drawSprite(15, 15, n, n2);
        } else {
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != -1) {
                    drawSprite(15, array[i] + 0, n, n2);
                }
            }
        }
    }

    private static void drawGrid(final int n, final boolean b, final int n2) {
        final int n3 = frameWidth * 26;
        final int n4 = frameHeight * 26;
        final int n5 = 120 - (n3 >> 1);
        final int n6 = n - (n4 >> 1);
        // The dark fill is offset by one pixel from the lighter fill drawn over it, which leaves
        // an edge along two sides.
        fillColorRect(graphics, n5, n6, n3 + 2, n4 + 2, 28976);
        fillColorRect(graphics, n5 - 1, n6 - 1, n3 + 2, n4 + 2, 2272312);
        int n7 = 0;
        // Cells are 26 pixels square, centred on x = 120 and on y = n. For example, a 4x3 grid
        // spans 104x78, starting at x = 68 and y = n - 39.
        for (int i = 0; i < frameHeight; ++i) {
            for (int j = 0; j < frameWidth; ++j) {
                // cellValues is indexed [column][row]. The low 16 bits of a hint card give the
                // frame and the high 16 bits give the value passed to setFrame. Every bonus value
                // shifts the frame.
                int n8 = 0xFFFF & hintCards[cellValues[j][i]];
                for (int k = 0; k < bonusCount; ++k) {
                    n8 = bonusValues[k] + n8;
                }
                final int n9 = hintCards[cellValues[j][i]] >> 16 & 0xFFFF;
                final int n10 = j * 26 + n5;
                final int n11 = i * 26 + n6;
                sprites[35].setFrame(n9);
                if (!b) {
                    drawSprite(35, n8, n10, n11);
                } else {
                    // Checkerboard colours for cells not yet revealed.
                    final int n12 = j % 2 == 1 ? 16775321 : 16299601;
                    // Odd rows swap the two colours to form the checkerboard.
                    final int n13 = i % 2 == 1 ? (j % 2 == 0 ? 16775321 : 16299601) : n12;
                    // In reveal mode, cells are counted row by row. The first n2 cells show their
                    // sprite, and cell number n2 gets frame 146 drawn over its checker square.
                    if (n7 < n2) {
                        drawSprite(35, n8, n10, n11);
                    } else {
                        fillColorRect(graphics, n10, n11, 26, 26, n13);
                    }
                    ++n7;
                    if (n7 == n2 + 1) {
                        drawSprite(35, 146, n10, n11);
                    }
                }
            }
        }
    }

    private static void showItems(final int bannerIndex, final int[] activeSprites) {
        GameEngine.bannerIndex = bannerIndex;
        GameEngine.activeSprites = activeSprites;
        setScrollOffset(40);
    }

    private static void drawRowItems(final int n, final int[] array, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        drawItemRow(n, array, false, n2, n3, n4, n5, 0, 0, n6, n7);
    }

    private static void drawItemRow(final int n, final int[] array, final boolean b, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, int n9) {
        final int length = array.length;
        // The slot width is n4, and the row is centred on a 240-pixel screen. The position of
        // entry i is rotated by n2.
        final int n10 = 240 - length * n4 >> 1;
        for (int i = 0; i < length; ++i) {
            final int n11 = (i + n2) % length;
            final int n13 = n4 / 2 + n10 + n11 * n4;
            if (35 == n) {
                fillColorRect(graphics, n13 + n6, n5 + n7, 28, 28, 28976);
                fillColorRect(graphics, n13 + n6 - 1, n5 + n7 - 1, 28, 28, 2272312);
            }
            if (n != -1) {
                if (b) {
                    if (35 == n) {
                        int n14 = 0xFFFF & array[i];
                        for (int j = 0; j < bonusCount; ++j) {
                            n14 += bonusValues[j];
                        }
                        final int n15 = array[i] >> 16 & 0xFFFF;
                        sprites[35].setFrame(n15);
                        drawSprite(n, n14, n13 + n6, n5 + n7);
                    } else if (array[i] < 0) {
                        int n16 = 0;
                        for (int k = 0; k < choiceCount; ++k) {
                            if (choiceValues[k] == i) {
                                n16 = 2;
                            }
                        }
                        measureText(new StringBuffer().append(-array[i]).toString(), n13 + n6, n5 + n7, n16 | 0x5010);
                    } else {
                        drawSprite(n, array[i], n13 + n6, n5 + n7);
                    }
                } else {
                    drawSpriteFrame(n, array[i], stateTicks[stateDepth], n13 + n6, n5 + n7);
                }
            }
            if (flipped && n == 54) {
                drawSpriteFrame(n, ((i & 0x1) == 0x1 ? hintOffsetA : hintOffsetB) + 36, 0L, n13 + n6, n5 + n7);
            }
        }
        int n17 = n4 / 2 + n10 + n3 * n4;
        // hintShown records whether the highlight was active on this draw.
        hintShown = highlightFlag;
        long time;
        // While the highlight runs, an extra frame (n9 + 2) stays at slot n3 and the cursor moves
        // to currentIndex. The frame index is bumped in both cases.
        if (highlightFlag && stateTicks[stateDepth] > 5) {
            if (currentIndex == currentStep) {
                ++n9;
            } else {
                drawSpriteFrame(n8, n9 + 2, stateTicks[stateDepth], n17, n5);
                n17 = n4 / 2 + n10 + currentIndex * n4;
                ++n9;
            }
            time = stateTicks[stateDepth];
        } else if (moveDirection != 0 || screenMode == 11) {
            time = 0L;
        } else {
            time = stateTicks[stateDepth];
        }
        drawSpriteFrame(n8, n9, time, n17, n5);
    }

    private static void drawProgressBar(final long n, final long n2, final int n3) {
        // The math is done in long to avoid overflow, and n2 must be nonzero. For example, 3 of 4
        // gives 120 pixels, so the clip covers x 40 to 160.
        final int n4 = (int) (160L * n / n2);
        flushCanvasB();
        sprites[9].setFrame(textColor);
        sprites[9].drawTile(graphics, 0, 120, n3, 0);
        graphics.setClipRegion(40, 0, n4, 320);
        // The filled tile shows only inside the clip. The clip is then reset to the full 240x320
        // screen.
        sprites[9].drawTile(graphics, 1, 120, n3, 0);
        graphics.setClipRegion(0, 0, 240, 320);
    }

    private static void drawMaze(CanvasPainter painter)
    {
        // Cells are indexed [col][row]. The board is centred on 240x320 and lowered by 12, so 6
        // columns of 30 give width 180 and left 30. The backdrop extends cellSize/10 beyond each
        // edge.
        int boardWidth = boardCols * cellSize;
        int boardHeight = boardRowCount * cellSize;
        int left = 240 - boardWidth >> 1;
        int top = (320 - boardHeight >> 1) + 12;
        drawTiled(graphics, left - cellSize / 10, top - cellSize / 10, boardWidth + cellSize / 5, boardHeight + cellSize / 5, 2130720103);
        for(int row = 0; row < boardRowCount; row++)
        {
            for(int col = 0; col < boardCols; col++)
            {
                MazeWalker cell = cells[col][row];
                int cellX = left + cellSize * col;
                int cellY = top + cellSize * row;
                int bottom = 0;
                int right = 0;
                int wallTop = 0;
                int wallLeft = 0;
                for(int side = 0; side < 4; side++)
                {
                    if(cell.openSides[side] != 0)
                    {
                        // Walls are cellSize/5 thick and centred on the cell edge, so neighbouring
                        // cells paint their shared wall over each other.
                        int half = cellSize / 5 / 2;
                        // sides: 0 left, 1 top, 2 right, 3 bottom
                        switch(side)
                        {
                            case 0:
                                wallLeft = cellX - half;
                                wallTop = cellY - half;
                                right = cellX + half;
                                bottom = cellSize + cellY + half;
                                break;
                            case 1:
                                wallLeft = cellX - half;
                                wallTop = cellY - half;
                                right = cellSize + cellX + half;
                                bottom = cellY + half;
                                break;
                            case 2:
                                wallLeft = cellSize + cellX - half;
                                wallTop = cellY - half;
                                right = cellSize + cellX + half;
                                bottom = cellSize + cellY + half;
                                break;
                            case 3:
                                wallLeft = cellX - half;
                                wallTop = cellSize + cellY - half;
                                right = cellSize + cellX + half;
                                bottom = cellSize + cellY + half;
                                break;
                            default:
                                break;
                        }
                        int color = 7142652;
                        // Walls on the path's entry and exit sides take the path colour.
                        if(cell.onPath && (side == cell.pathFrom || side == cell.pathTo))
                        {
                            color = 16579584;
                        }
                        painter.setColor(color);
                        painter.fillRect(wallLeft, wallTop, right - wallLeft, bottom - wallTop);
                    }
                }
            }
        }
        // The player is drawn first, so markers on the same cell are painted over it.
        drawSpriteFrame(14, 11, themeValues[themeIndex], playerCol * cellSize + left + cellSize / 2, playerRow * cellSize + top + cellSize / 2);
        for(int n = 0; n < markerCount; n++)
        {
            drawSpriteFrame(14, 11, themeValues[themeIndex], markerCols[n] * cellSize + left + cellSize / 2, markerRows[n] * cellSize + top + cellSize / 2);
            drawSpriteFrame(13, 0, themeValues[themeIndex], markerCols[n] * cellSize + left + cellSize / 2, markerRows[n] * cellSize + top + cellSize / 2);
        }
    }

    public static void fillColorRect(CanvasPainter painter, int x, int y, int width, int height, int color)
    {
        painter.setColor(color);
        painter.fillRect(x, y, width, height);
    }

    // Draws an RGB block clipped to the 240x320 screen
    private static void drawRgbClipped(CanvasPainter painter, int[] rgb, int offset, int scanLength, int x, int y, int width, int height)
    {
        int drawX;
        if(x < 0)
        {
            width += x;
            drawX = 0;
            offset = 0 - x;
        }
        else if(x + width > 240)
        {
            width -= x + width - 240;
            drawX = x;
        }
        else
        {
            drawX = x;
        }
        // Rows cut off at the top advance offset by whole scan lines: y = -5 with scanLength 40
        // adds 200 and drops 5 rows. Nothing is drawn if clipping leaves no width or height.
        if(y < 0)
        {
            offset += -y * scanLength;
            height += y;
            y = 0;
        }
        else if(y + height > 320)
        {
            height -= y + height - 320;
        }
        if(width > 0 && height > 0)
        {
            painter.drawRgb(rgb, offset, scanLength, drawX, y, width, height, true);
        }
    }

    // Randomized maze carving: walks to unvisited neighbours, jumping back to a visited cell at dead ends
    private static void carveMaze(MazeWalker cell)
    {
        // Runs until cellTotal cells are visited, so cellTotal must equal boardRows3 * boardCols
        // and visitedCells must hold that many entries. Wall indices are 0 left, 1 top, 2 right, 3
        // bottom, and each move clears the shared wall on both cells.
        while(visitedCount != cellTotal)
        {
            boolean known = false;
            // Scans linearly so a cell reached again after a jump is not recorded twice.
            for(int n = 0; n < visitedCount; n++)
            {
                if(visitedCells[n] == cell)
                {
                    known = true;
                    break;
                }
            }
            if(!known)
            {
                cell.finished = true;
                visitedCells[visitedCount++] = cell;
            }
            MazeWalker[] open = new MazeWalker[4];
            int openCount = 0;
            if(cell.column - 1 >= 0)
            {
                MazeWalker neighbour = cells[cell.row][cell.column - 1];
                if(!neighbour.finished)
                {
                    open[openCount] = neighbour;
                    openCount++;
                }
            }
            if(cell.row - 1 >= 0)
            {
                MazeWalker neighbour = cells[cell.row - 1][cell.column];
                if(!neighbour.finished)
                {
                    open[openCount] = neighbour;
                    openCount++;
                }
            }
            if(cell.column + 1 < boardCols)
            {
                MazeWalker neighbour = cells[cell.row][cell.column + 1];
                if(!neighbour.finished)
                {
                    open[openCount] = neighbour;
                    openCount++;
                }
            }
            if(cell.row + 1 < boardRows3)
            {
                MazeWalker neighbour = cells[cell.row + 1][cell.column];
                if(!neighbour.finished)
                {
                    open[openCount] = neighbour;
                    openCount++;
                }
            }
            // At a dead end it restarts from a random visited cell instead of backtracking along a
            // stack.
            if(openCount == 0)
            {
                cell = visitedCells[FixedMath.randomRange(0, visitedCount - 1)];
                continue;
            }
            // openCount becomes the index of the last filled slot, matching the inclusive bound
            // used in randomRange(0, visitedCount - 1).
            openCount--;
            MazeWalker next = open[FixedMath.randomRange(0, openCount)];
            if(next.row < cell.row)
            {
                next.openSides[2] = 0;
                cell.openSides[0] = 0;
            }
            else if(next.column < cell.column)
            {
                next.openSides[3] = 0;
                cell.openSides[1] = 0;
            }
            else if(next.row > cell.row)
            {
                next.openSides[0] = 0;
                cell.openSides[2] = 0;
            }
            else if(next.column > cell.column)
            {
                next.openSides[1] = 0;
                cell.openSides[3] = 0;
            }
            cell = next;
        }
    }

    private static void setText(String str, int x, int y, int width, int height, int flags, int lines)
    {
        // Does nothing when the same text is already set, so a layout change with an unchanged
        // string is ignored.
        if(infoText == null || !infoText.equals(str))
        {
            infoText = str;
            drawFlags = flags;
            // lines == -1 selects scrolling mode. In that mode height becomes boxWidth, and
            // scrolling starts half a box before the text.
            if(lines == -1)
            {
                xOffset4 = x;
                yOffset5 = y;
                maxWidth = width;
                boxWidth = height;
                scrollOffset = 0;
                scrolling = true;
                scrollTimer = 0L;
                scrollOffset = scrollStart = -boxWidth / 2;
                lineWidth = measureText(infoText, flags, maxWidth);
            }
            else
            {
                scrolling = false;
                measureText(infoText, flags, width);
                // textWidth is read right after the measure call, so it must reflect this text at
                // this width. The box is right-aligned to x + width.
                int left = x + width - textWidth;
                int wrapWidth = textWidth;
                frameScale = lines;
                int textHeight = measureText(infoText, flags, wrapWidth);
                int lineHeight = fontWidthTable[(0xf000 & flags) >> 12];
                int totalLines = textHeight / lineHeight;
                // Short text is always shrunk with its bottom kept at y + height. Long text is cut
                // to pages of frameScale lines only when the box centre lies above y 200.
                if(height / 2 + y < 200)
                {
                    if(textHeight < height)
                    {
                        y = y + height - textHeight;
                        frameScale = totalLines;
                        height = textHeight;
                    }
                    else if(textHeight > height)
                    {
                        int pageHeight = frameScale * lineHeight;
                        y = y + height - pageHeight;
                        height = pageHeight;
                    }
                }
                else if(textHeight < height)
                {
                    y = y + height - textHeight;
                    height = textHeight;
                }
                // The page count rounds up: 7 lines at 3 per page give 3 pages. frameScale must be
                // nonzero, including when it is reset to totalLines.
                frameCount = totalLines / frameScale;
                xOffset4 = left;
                yOffset5 = y;
                maxWidth = wrapWidth;
                boxWidth = height;
                lineWidth = measureText(infoText, flags, maxWidth);
                if(totalLines % frameScale != 0)
                {
                    frameCount++;
                }
                frameIndex = 0;
            }
        }
    }

    private static void appendOperator(StringBuffer stringBuffer, TileCell item)
    {
        // Pops operators whose precedence is not lower than the new one, stopping at '(', then
        // pushes the new operator.
        while (!opStack.isEmpty())
        {
            TileCell item2 = (TileCell)opStack.peek();
            if(item2.symbol == '(' || item2.value < item.value)
            {
                break;
            }
            messageQueue.addElement(item2);
            opStack.pop();
            stringBuffer.append(item2.symbol == 42 ? item2.symbol : item2.symbol == 47 ? item2.symbol : (item2.symbol == 43) ? item2.symbol : item2.symbol);
        }
        opStack.push(item);
    }

    /**
     * Replaces one number in the token list with "a op b". Entries that parse non-negative are
     * numbers, "-k" is operator code k, and "-5" and "-6" wrap the new triple. The list needs at
     * least one non-negative entry or the search below never ends.
     */
    private static void mutateSequence(Vector sequence, boolean param)
    {
        boolean sortFlag2 = false;
        int pos = sequence.size();
        int idx = FixedMath.randomRange(0, pos - 1);
        int leftVal = Integer.parseInt((String)sequence.elementAt(idx));
        // Steps forward circularly from the random index to the first number.
        while (leftVal < 0)
        {
            idx = (idx + 1) % pos;
            leftVal = Integer.parseInt((String)sequence.elementAt(idx));
        }
        // Each later rule overrides the earlier ones, so the last matching condition picks the
        // operator.
        int operator = FixedMath.randomRange(1, param ? 4 : 3 );
        if(level2 <= 10)
        {
            operator = FixedMath.randomRange(1, 2);
        }
        if((hardMode) && (level2 < 33))
        {
            operator = FixedMath.randomRange(1, 2);
        }
        if((compareMode == 1) && (level2 < 33))
        {
            operator = FixedMath.randomRange(0, 100) < 50 ? 1: 3;
        }
        if((compareMode == -1) && (level2 < 33))
        {
            operator = FixedMath.randomRange(0, 100) < 50 ? 2: 4;
        }
        if((stepCount >= 3)  && (level2 < 40))
        {
            int prevVal;
            if(idx > 0)
            {
                prevVal = Integer.parseInt((String)sequence.elementAt(idx - 1));
                operator = -prevVal;
            }
            else
            {
                operator = FixedMath.randomRange(0, 100) < 50 ? 1: 2;
            }
        }
        int firstOp;
        int secondOp;
        if(operator == 1)
        {
            firstOp = FixedMath.randomRange(1, answerBase);
            secondOp = FixedMath.randomRange(1, answerBase);
        }
        else
        {
            firstOp = 0;
            secondOp = 0;
        }
        if(operator == 2)
        {
            secondOp = FixedMath.randomRange(1, answerBase);
            firstOp = leftVal + firstOp;
        }
        if(operator == 3)
        {
            if(level2 < 33)
            {
                secondOp = FixedMath.randomRange(1, 8);
                firstOp = FixedMath.randomRange(1, 8);
            }
            else
            {
                secondOp = FixedMath.randomRange(1, answerBase);
                firstOp = FixedMath.randomRange(1, answerBase);
            }
        }
        // Both branches make firstOp a multiple of secondOp, so the division comes out whole, e.g.
        // factor 3 and secondOp 4 give 12 / 4.
        if(operator == 4)
        {
            if(level2 < 33)
            {
                int factor = FixedMath.randomRange(1, 5);
                secondOp = FixedMath.randomRange(1, 8);
                firstOp = factor * secondOp;
            }
            else
            {
                secondOp = FixedMath.randomRange(1, answerBase);
                firstOp = secondOp * leftVal;
            }
        }
        // When the new operator's costTable entry is lower than an adjacent operator's, the triple
        // is wrapped in the -5 and -6 markers.
        if(level2 < 66)
        {
            if(idx > 0)
            {
                int prevVal;
                if(costTable[(operator << 1) + 1] < costTable[(prevVal = -Integer.parseInt((String)sequence.elementAt(idx - 1)) << 1) + 1])
                {
                    sortFlag2 = true;
                }
            }
            if(idx < (sequence.size() - 1))
            {
                int nextVal;
                if(costTable[(operator << 1) + 1] < costTable[(nextVal = -Integer.parseInt((String)sequence.elementAt(idx + 1)) << 1) + 1])
                {
                    sortFlag2 = true;
                }
            }
        }
        // With operator 3 and no wrapping, ["7"] becomes [firstOp, "-3", secondOp]. With wrapping,
        // "-5" comes before those three entries and "-6" after them.
        sequence.removeElementAt(idx);
        int insertIdx = idx;
        if(sortFlag2)
        {
            sequence.insertElementAt("-5", idx);
            insertIdx = idx + 1;
        }
        sequence.insertElementAt(firstOp + "", insertIdx++);
        sequence.insertElementAt("-" + operator, insertIdx++);
        sequence.insertElementAt(secondOp + "", insertIdx++);

        if(sortFlag2)
        {
            sequence.insertElementAt("-6", insertIdx);
        }
    }

    private static void markFlag(boolean on, int idx)
    {
        // Each index has two slots, filled C first, then D. Once both are set, an on call stores C
        // -1 and D 1, and an off call stores C 1 and D -1.
        if(keyPresses[idx] == 0) {
            keyPresses[idx] = (byte)(on ? 1 : -1);
        }
        else if(keyHolds[idx] == 0) {
            keyHolds[idx] = (byte)(on ? 1 : -1);
        }
        else if(on){
            keyHolds[idx] = 1;
            keyPresses[idx] = -1;
        }
        else {
            keyPresses[idx] = 1;
            keyHolds[idx] = -1;
        }
    }

    private static void drawHeader(boolean showScore, int labelIndex, int palette)
    {
        sprites[107].setFrame(palette);
        drawSprite(107, 0, 120, 0);
        if(showScore)
        {
            applyPalette(palette);
            if(isScoreHidden())
            {
                measureText("?", 70, 4, palette | 0x1020);
            }
            else
            {
                measureText(replaceFirst(labels[1502], "[V]", new StringBuffer().append(getTotalScore()).toString()), 70, 4, palette | 0x1020);
            }
        }
        // -1 means no label, and 35 shows getTitleText() instead. The x is 237 - headerOffset, so
        // the default -200 puts it at 437, past the 240-pixel width.
        if(labelIndex != -1)
        {
            String label = labels[labelIndex];
            measureText(labelIndex == 35 ? getTitleText() : label, 237 - headerOffset, 4, palette | 0x1020);
        }
    }

    // Computes the edge anchor (out[0], out[1]) and the outer point (out[2], out[3]) of one of 16 slots around a square
    private static void computeEdgePoints(int[] out, int slot, int centerX, int centerY, int size)
    {
        // Slots run clockwise, four per side: left bottom-up, top left-to-right, right top-down,
        // bottom right-to-left. With size 40 (step 10), slot 0 sits at y 35 on the left edge, slot
        // 4 at x 5 on top, and slot 12 at x 35 on the bottom. The outer point lies 12 px outside
        // the edge.
        int step = size / 4;
        int halfStep = step >> 1;
        int side = slot / 4;
        if(side == 0)
        {
            out[0] = 0;
            out[1] = (4 - slot) * step - halfStep;
            out[2] = -12;
            out[3] = out[1];
        }
        if(side == 1)
        {
            out[0] = (slot - 4) * step + halfStep;
            out[1] = 0;
            out[2] = out[0];
            out[3] = -12;
        }
        if(side == 2)
        {
            out[0] = size;
            out[1] = (slot - 8) * step + halfStep;
            out[2] = size + 12;
            out[3] = out[1];
        }
        if(side == 3)
        {
            out[0] = step * (16 - slot) - halfStep;
            out[1] = size;
            out[2] = out[0];
            out[3] = size + 12;
        }
        // Moves the points from square-local to screen coordinates centred on (centerX, centerY).
        out[0] += centerX - (size >> 1);
        out[1] += centerY - (size >> 1);
        out[2] += centerX - (size >> 1);
        out[3] += centerY - (size >> 1);
    }

    private static void drawConnections(int[] links, int centerX, int centerY, int size, boolean drawEnds, boolean highlight, boolean thick)
    {
        // Each links entry belongs to one slot. Bit 0x200 marks it connected, the low byte is the
        // target slot, and bits 16-23 are the colour index. links should hold at most 16 entries
        // to match the slots computeEdgePoints lays out.
        int length = links.length;
        int[] from = new int[4];
        int[] to = new int[4];
        for(int slot = 0; slot < length; slot++)
        {
            if((links[slot] & 0x200) != 0)
            {
                computeEdgePoints(from, slot, centerX, centerY, size);
                computeEdgePoints(to, links[slot] & 0xff, centerX, centerY, size);
                int colorIndex = links[slot] >> 16 & 0xff;
                graphics.setColor(colors[colorIndex]);
                drawCursor(from[0], from[1], to[0], to[1], thick);
                if(drawEnds)
                {
                    drawCursor(to[0], to[1], to[2], to[3], thick);
                }
                if(drawEnds)
                {
                    SpriteSheetRenderer sheet = sprites[33];
                    if(!highlight)
                    {
                        // Ends that are not highlighted use the palette 8 above the line colour.
                        colorIndex += 8;
                    }
                    sheet.setFrame(colorIndex);
                    int side = slot / 4;
                    drawSprite(33, side, from[0], from[1]);
                    drawSprite(33, 4, to[2], to[3]);
                    if(highlight)
                    {
                        // The highlight frames are the side frames shifted by 5.
                        side += 5;
                        drawSprite(33, side, from[0], from[1]);
                    }
                }
            }
        }
    }

    private static void loadConfig(int[][] table, int[] values)
    {
        // values needs at least 13 entries. Entry 6 replaces maxScale, and scaleDelta is
        // recomputed from it; the defaults give 4096 - 2457 = 1639.
        GameEngine.configTable = table;
        GameEngine.configValues = values;
        bufferSize = values[0];
        listHeight2 = values[1];
        friction = values[2];
        baseY = values[3];
        centerY = values[4];
        dragLimit = values[5];
        scaleDelta = (maxScale = values[6]) - dragLimit;
        mirrorY = values[7] == 1;
        fadeItems = values[8] == 1;
        selection = values[9];
        minAlpha = values[10];
        circleLayout = values[11] == 1;
        clampEnds = values[12] == 1;
        configLoaded = true;
    }

    // Returns one entry of a packed block: a table of end offsets followed by the data
    private static byte[] extractChunk(int[] offsets, byte[] data, int index)
    {
        // The header is offsets.length * 2 + 2 bytes. With 3 offsets the header is 8 bytes, entry
        // 0 is offsets[0] bytes from 8, and entry 1 starts at offsets[0] + 8 with length
        // offsets[1] - offsets[0].
        int start = (offsets.length << 1) + 2;
        int size = offsets[index];
        if(index > 0)
        {
            int header = (offsets.length << 1) + 2;
            start = offsets[index - 1] + header;
            size = offsets[index] - offsets[index - 1];
        }
        byte[] chunk = new byte[size];
        System.arraycopy(data, start, chunk, 0, size);
        return chunk;
    }

    private static int mapIndexB(int index)
    {
        // An index up to 2 gives 122, 3 to 9 gives index + 121, and above 9 gives 123.
        return index > 2 ? index < 3 || index > 9 ? 123 : index + 124 - 3 : 122;
    }

    private static boolean isInRange(int value)
    {
        // With the default bufferSize the limit is 524288 + 262144 = 786432.
        return Math.abs(value) <= 524288 + bufferSize;
    }

    private static void drawOverlay(int palette)
    {
        if(sprites[104] != null)
        {
            sprites[104].setFrame(palette);
            drawSpriteFrame(104, 0, themeValues[themeIndex], 120, 160);
        }
    }

    private static int mapIndexA(int index) {
        // An index up to 2 gives 2 * index + 1, 3 to 9 gives 1, and above 9 gives 2 * index - 19
        // (10 gives 1).
        return (index > 2) ? (((index < 3) || (index > 9)) ? (index << 1) + 1 - 20: 1): (index << 1) + 1;
    }

    private static int mapKeyGroup(int key)
    {
        return (key == 5) || (key == 12) || (key == 10) || (key == 11) || (key == 6) ? 38 : 37;
    }

    private static int getFrameOffset(int code)
    {
        // Codes 2 and 12 keep 2, and unlisted codes give 0.
        int offset = 2;
        if(code != 2)
        {
            if(code == 1)
            {
                offset = 4;
            }
            else if(code == 3)
            {
                offset = 6;
            }
            else if(code == 4)
            {
                offset = 8;
            }
            else if(code == 5)
            {
                offset = 0;
            }
            else if(code == 10)
            {
                offset = 4;
            }
            else if(code != 12)
            {
                offset = code == 11 ? 6 : code == 6 ? 8 : 0;
            }
        }
        return offset;
    }

    private static int findCardIndex(int group, int id)
    {
        // Groups below 5 have 2-int records and the others 3, with the id as the second int.
        // Returns the record number rather than the array offset, or -1 when the id is absent.
        int stride;
        if(group < 5)
        {
            stride = 2;
        }
        else
        {
            stride = 3;
        }
        int count = cardTable[group].length / stride;
        for(int n = 0; n < count; n++)
        {
            if(cardTable[group][n * stride + 1] == id)
            {
                return n;
            }
        }
        return -1;
    }

    private static int getIconId(int code)
    {
        return code != 0 && code != 2 && code != 1 && code != 3 && code != 5 ? 121 : 116;
    }

    // Converts an infix expression to postfix (shunting-yard); tokens are also queued in messageQueue
    private static String toPostfix(String input)
    {
        // * and / have precedence 2, + and - have 1. Equal precedence pops first, so operators are
        // left-associative. The returned string has no separators: "12+3*4" gives "1234*+", so
        // messageQueue is the form that keeps numbers apart.
        opStack.removeAllElements();
        messageQueue.removeAllElements();
        char[] chars = input.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < chars.length; i++)
        {
            TileCell item = new TileCell();
            item.value = 1;
            item.isOpen = false;
            switch(chars[i])
            {
                case '(':
                {
                    item.isOpen = true;
                    item.symbol = '(';
                    opStack.push(item);
                    break;
                }
                case ')':
                {
                    boolean matched;
                    while(true)
                    {
                        if(opStack.isEmpty())
                        {
                            matched = false;
                            break;
                        }
                        TileCell top = (TileCell)opStack.peek();
                        if(top.isOpen && top.symbol != '(')
                        {
                            messageQueue.addElement(top);
                            opStack.pop();
                            buffer.append(top.symbol);
                            continue;
                        }
                        if(top.isOpen)
                        {
                            opStack.pop();
                            matched = true;
                            break;
                        }
                    }
                    if(!matched)
                    {
                        // A ')' with no '(' left on the stack throws.
                        throw new RuntimeException();
                    }
                    break;
                }
                case '*':
                    item.value = 2;
                    item.isOpen = true;
                    item.symbol = '*';
                    appendOperator(buffer, item);
                    break;
                case '+':
                    item.value = 1;
                    item.isOpen = true;
                    item.symbol = '+';
                    appendOperator(buffer, item);
                    break;
                case '-':
                    item.value = 1;
                    item.isOpen = true;
                    item.symbol = '-';
                    appendOperator(buffer, item);
                    break;
                case '/':
                    item.value = 2;
                    item.isOpen = true;
                    item.symbol = '/';
                    appendOperator(buffer, item);
                    break;
                default:
                {
                    int end;
                    // A run of digits becomes one number. Any other character, spaces included,
                    // throws "wrong input.".
                    for(end = i; end < chars.length && chars[end] >= '0' && chars[end] <= '9'; end++) {}
                    if(end == i)
                    {
                        throw new RuntimeException("wrong input.");
                    }
                    item.isOpen = false;
                    item.value = Integer.parseInt(new String(chars, i, end - i));
                    // evaluateExpression reads an operand's number from columnIndex.
                    item.columnIndex = item.value;
                    buffer.append(item.value);
                    messageQueue.addElement(item);
                    // Minus one because the for loop increments i.
                    i = end - 1;
                    break;
                }
            }
        }
        while(!opStack.isEmpty())
        {
            TileCell item = (TileCell)opStack.pop();
            messageQueue.addElement(item);
            buffer.append(item.symbol);
        }
        return buffer.toString();
    }

    private static int getDelay(int direction)
    {
        // Mapping: 2 gives 15, 1 gives 10, 3 gives 20, 4 gives 15, 5 gives 5, 10 gives 10, 12
        // gives 0, 11 gives 20, 6 gives 5, and anything else 0.
        return direction != 2 ? direction != 1 ? direction != 3 ? direction != 4 ? direction != 5 ? direction != 10 ? direction != 12 ? direction != 11 ? direction != 6 ? 0 : 5 : 20 : 0 : 10 : 5 : 15 : 20 : 10 : 15;
    }

    private static String buildLabel(String input)
    {
        String string = replaceFirst(input, placeholderTags[0], enteredCode);
        // The lowest score picks label 63 + its index, and the first index wins ties. An empty
        // scores array gives label 62. The bytes at saveData 401 and 402 index labels directly.
        int worstIndex = -1;
        int worstValue = 2147483647;
        for(int n = 0; n < scores.length; n++)
        {
            int n2;
            if(worstValue > (n2 = scores[n]))
            {
                worstValue = n2;
                worstIndex = n;
            }
        }
        byte tile1 = saveData[401];
        byte tile2 = saveData[402];
        String string2 = placeholderTags[1];
        String[] labels = GameEngine.labels;
        int score1 = worstIndex + 63;
        string = replaceFirst(string, string2, labels[score1]);
        string2 = placeholderTags[2];
        labels = GameEngine.labels;
        score1 = tile1;
        string = replaceFirst(string, string2, labels[score1]);
        string2 = placeholderTags[3];
        labels = GameEngine.labels;
        score1 = tile2;
        return replaceFirst(string, string2, labels[score1]);
    }

    private static int getTurnWeight(int code)
    {
        // 3 and 4 give 1, 5 and 6 give 2, 7 and 8 give 3, 9 gives 4, and 10 gives 2. Code 2 and
        // unlisted codes give 0.
        int weight = 0;
        if(code != 2)
        {
            if(code != 3 && code != 4)
            {
                if(code != 5 && code != 6)
                {
                    if(code != 7 && code != 8)
                    {
                        if(code == 9)
                        {
                            weight = 4;
                        }
                        else if(code == 10)
                        {
                            weight = 2;
                        }
                    }
                    else
                    {
                        weight = 3;
                    }
                }
                else
                {
                    weight = 2;
                }
            }
            else
            {
                weight = 1;
            }
        }
        return weight;
    }

    private static int getTileId(int tileValue) {
        return tileValue != 1 ? tileValue != 2 ? tileValue != 3 ? tileValue != 4 ? tileValue != 5 ? tileValue != 6 ? tileValue != 10 ? tileValue != 11 ? tileValue != 12 ? 126 : 132 : 140 : 136 : 134 : 142 : 138 : 130 : 128 : 144;
    }

    private static int getSpriteFrame(int group)
    {
        return group != 2 ? group != 1 ? group != 3 ? group != 4 ? group != 5 ? group != 10 ? group != 12 ? group != 11 ? group != 6 ? 1 : 6 : 21 : 1 : 11 : 6 : 16 : 21 : 11 : 16;
    }

    /**
     * spriteColFor always returns this value + 1 and spriteFrameFor this value + 2, for every
     * input including the default. Keep the three tables in step.
     */
    private static int spriteRowFor(int hr) {
        byte i = 2;
        if (hr == 2) {
            i = 17;
        } else if (hr == 1) {
            i = 12;
        } else if (hr == 3) {
            i = 22;
        } else if (hr == 4) {
            i = 17;
        } else if (hr == 5) {
            i = 7;
        } else if (hr == 10) {
            i = 12;
        } else if (hr == 12) {
            i = 2;
        } else if (hr == 11) {
            i = 22;
        } else if (hr == 6) {
            i = 7;
        }
        return i;
    }

    /**
     * Computes fixed*scale/50, rounded half up. For example, 8*10 = 80 gives 1 rem 30, so the
     * result is 2, while 7*10 = 70 gives 1 rem 20, so it stays 1. Java truncates toward zero, so a
     * negative product leaves a negative remainder and is never rounded.
     */
    private static int scaleRound(int fixed, int scale) {
        int raw = fixed * scale;
        int result = raw / 50;
        if (raw - result * 50 >= 25) {
            result++;
        }
        return result;
    }

    /**
     * Play a sound effect.
     */
    public static void playSound(int id) {
        // Muted sound skips everything, including the check below.
        if (!soundEnabled) return;
        // Ids 19 and 24 only play while GloftBRC3.enabled is set. Every other id plays whenever
        // sound is on.
        if ((GloftBRC3.enabled || (id != 19 && id != 24))) {
            startWorker(id, 1);
            new StringBuffer("Sound_________________ssssssssss ").append(id);
        }
    }

    private static void drawVersionInfo(int anim, int col) {
        drawHeader(false, anim, 0);
        onPieceTouch(0);
        // A negative col shows averageScore() in place of col.
        if (col < 0) {
            measureText(replaceFirst(labels[1502], "[V]", averageScore() + ""), 70, 4, 4128);
        } else
            measureText(replaceFirst(labels[1502], "[V]", col + ""), 70, 4, 4128);
    }

    /**
     * Draw the loading progress screen.
     */
    private static void drawLoadingProgress(int yOff, int color) {
        // Separator lines
        graphics.setColor(13684944);
        graphics.drawLine(0, yOff + 38, 240, yOff + 38);
        graphics.drawLine(0, yOff + 127, 240, yOff + 127);
        graphics.setColor(6034836);
        graphics.drawLine(0, yOff + 39, 240, yOff + 39);
        graphics.drawLine(0, yOff + 128, 240, yOff + 128);

        // Background strip
        drawImageStrip(bufferJ, 0, yOff + 40, 240, 87);
        // Rows are revealed by time since startTimeMillis, each value about 300 ms after its
        // label. The title and the wins/total count (for example 3 wins, 2 losses gives "3/5")
        // appear at 1 s.
        if (System.currentTimeMillis() - startTimeMillis >= 1000L) {
            measureText(labels[1431], 5, yOff + 48, color + 4096);

            measureText(new StringBuffer().append(winCount2).append("/").append(lossCount + winCount2).toString(), 180, yOff + 48, color + 4128);

        }

        // Separator line
        if (System.currentTimeMillis() - startTimeMillis >= 1400L) {
            graphics.setColor(16777215);

            graphics.drawLine(26, yOff + 69, 214, yOff + 69);


        }

        sprites[107].setFrame(color);

        // Stat rows (populated incrementally)
        if (System.currentTimeMillis() - startTimeMillis >= 1600L) {
            drawSprite(107, 13, 120, yOff + 78);
            measureText(labels[507], 26, (yOff + 78) - 3, (color));

            measureText(replaceFirst(labels[1502], "[V]", accuracy + ""), 180, (yOff + 78) - 3, (color + 32));
        }
        if (System.currentTimeMillis() - startTimeMillis >= 2200L) {
            drawSprite(107, 13, 120, yOff + 93);
            measureText(labels[1432], 26, (yOff + 93) - 3, (color));
            measureText(bestSerie + "", 180, (yOff + 93) - 3, (color + 32));

        }
        if (System.currentTimeMillis() - startTimeMillis >= 2800L) {
            drawSprite(107, 13, 120, yOff + 108);
            measureText(labels[1433], 26, (yOff + 108) - 3, (color));
            // Only levels 0, 1 and 2 have a label. Any other value shows "-".
            if (difficultyLevel == 2) {
                measureText(labels[1417], 180, (yOff + 108) - 3, (color + 32));
            } else if (difficultyLevel == 1) {
                measureText(labels[50], 180, (yOff + 108) - 3, (color + 32));

            } else if (difficultyLevel == 0) {
                measureText(labels[1418], 180, (yOff + 108) - 3, (color + 32));

            } else {
                measureText("-", 180, (yOff + 108) - 3, (color + 32));

            }

        }

        // Stat values
        if (System.currentTimeMillis() - startTimeMillis >= 1300L) {
            // comments[k] selects the row's text through emptyIntListS and its colour through
            // emptyByteListA. A colour of -1 keeps the caller's colour.
            int shaderMode = (emptyByteListA[comments[0]] != -1) ? (int) emptyByteListA[comments[0]] : color;
            measureText(labels[emptyIntListS[comments[0]]], 186, yOff + 49, (shaderMode));
        }

        if (System.currentTimeMillis() - startTimeMillis >= 1900L) {
            int shaderMode = (emptyByteListA[comments[1]] != -1) ? (int) emptyByteListA[comments[1]] : color;
            measureText(labels[emptyIntListS[comments[1]]], 186, (yOff + 78) - 3, (shaderMode));
        }
        if (System.currentTimeMillis() - startTimeMillis >= 2500L) {
            int shaderMode = (emptyByteListA[comments[2]] != -1) ? (int) emptyByteListA[comments[2]] : color;
            measureText(labels[emptyIntListS[comments[2]]], 186, (yOff + 93) - 3, (shaderMode));
        }
        if (System.currentTimeMillis() - startTimeMillis >= 3100L) {
            int shaderMode = (emptyByteListA[comments[3]] != -1) ? (int) emptyByteListA[comments[3]] : color;
            measureText(labels[emptyIntListS[comments[3]]], 186, (yOff + 108) - 3, (shaderMode));
        }
    }

    private static int spriteColFor(int hr) {
        byte col = 3;
        if (hr == 2)
            col = 18;
        else
        if (hr == 1)
            col = 13;
        else
        if (hr == 3)
            col = 23;
        else
        if (hr == 4)
            col = 18;
        else
        if (hr == 5)
            col = 8;
        else
        if (hr == 10)
            col = 13;
        else
        if (hr == 12)
            col = 3;
        else
        if (hr == 11)
            col = 23;
        else
        if (hr == 6)
            col = 8;
        return col;
    }

    /**
     * Row r is drawn in slot (r + rows) % 3, 58 px apart from x = 62. With rows = 1, rows 0, 1 and
     * 2 land at 120, 178 and 62. Java % keeps the sign, so rows must not be negative.
     */
    private static void drawRows(int y, int rows) {
        for (int r = 0; r < 3; ++r) {
            int[] items = hitGridB[r];
            drawIcons(((r + rows) % 3)
                    * 58 + 62, y, items, false);
        }
    }

    private static void drawPanel2(int labelIndex, int boxY) {
        showLabel(labelIndex, 0, boxY, 25, 234, 140, 54, 0, 3);
    }

    private static int spriteFrameFor(int hr) {
        byte frame = 4;
        if (hr == 2)
            frame = 19;
        else if (hr == 1)
            frame = 14;
        else if (hr == 3)
            frame = 24;
        else if (hr == 4)
            frame = 19;
        else if (hr == 5)
            frame = 9;
        else if (hr == 10)
            frame = 14;
        else if (hr == 12)
            frame = 4;
        else if (hr == 11)
            frame = 24;
        else if (hr == 6)
            frame = 9;
        return frame;
    }

    /**
     * Flag layout: bits 0-2 are the mode and bit 3 set means only palettes whose bit 4+i is set.
     * Bit 12 clear means the whole tile range; otherwise the range is bits 13-20 (first) to 21-28
     * (last). Bit 23 is the alpha mask, bit 24 is shared alpha, and bit 22 keeps the source data.
     */
    private static void setSpriteState(int idx, int flags) {
        int lo;
        int hi;

        // Sprites 93 and 94 use fixed flags in these modes
        if (idx == 93 || idx == 94) {
            if (((GameEngine.gameMode3 == 2 || (GameEngine.gameMode3 == 1 && GameEngine.subMode == 1)) || (GameEngine.gameMode3 == 3 || (GameEngine.gameMode3 == 1 && GameEngine.subMode == 2))) && GameEngine.categoryIndex != 5) {
                // 0x29 is mode 1 with the palette mask on and only bit 5 set. That caches palette
                // 1 alone, over all tiles.
                flags = 0x29; // Override flags for specific sprites
            }
        }

        // The low bits select the mode, bits 13 and 21 hold the tile range
        SpriteSheetRenderer[] engine = sprites;
        int mode = flags & 7;
        int e4 = (flags & 8) == 0 ? 1 : 0;
        int e5 = (flags & 4096) == 0 ? 1 : 0;
        lo = flags >> 13 & 255;
        hi = flags >> 21 & 255;

        // Caches are cleared before every mode so a sprite switched away from mode 4 or 1 keeps no
        // stale state. Mode 0 returns with them cleared and its source data left in place.
        engine[idx].cacheEnabled = false;
        engine[idx].imageCache = null;

        if (mode == 4) {
            // Mode 4 only turns caching on. It skips range, alpha and the source-data release
            // below.
            engine[idx].cacheEnabled = true;
        } else {
            if (mode == 0) {
                return; // No caching needed
            }

            if (e5 != 0) {
                lo = 0;
                hi = -1;
            }

            boolean doubleSpace = (flags & 8388608) == 8388608;
            engine[idx].hasAlphaMask = doubleSpace;
            engine[idx].sharedAlpha = (flags & 16777216) == 16777216;


            if (mode == 2) {
                engine[idx].prepareTiles(lo, hi);
                if (doubleSpace) {
                    engine[idx].remapIndices();
                }
            }

            if (mode == 3) {
                SpriteSheetRenderer sprite = engine[idx];
                // The whole sheet is prepared, but only tiles lo..hi are rendered. With hi = -1
                // the range runs to the last tile part.
                sprite.prepareTiles(0, -1);
                if (doubleSpace) {
                    sprite.remapIndices();
                }

                SpriteSheetRenderer e = engine[idx];
                if (e.tileCount != 0) {
                    int first = lo;
                    int last = hi;
                    if (hi == -1) {
                        last = e.tilePartCount.length - 1;
                    }

                    for (int i = first; i <= last; ++i) {
                        SpriteSheetRenderer engine2 = e;
                        if (engine2.hasAlphaMask) {
                            engine2.renderTileMask(i, false);
                            engine2.renderTileMask(i, true);
                        } else {
                            engine2.renderTileIndices(i, false);
                        }
                    }
                }

                // Indices are dropped once rendered, so mode 3 must run its rendering before this
                // line.
                engine[idx].tileIndices = null;
            }

            if (mode == 1) {
                for (int i = 0; i < engine[idx].paletteCount; ++i) {
                    // When bit 3 is clear (e4 != 0), every palette is cached. Otherwise palette i
                    // needs bit 4+i, and unselected palettes lose any cached images.
                    if (e4 != 0 || ((flags & 16 << i) != 0)) {
                        engine[idx].cacheImages(i, lo, hi, -1);
                        engine[idx].setFrame(i);
                    } else if (engine[idx].imageCache != null) {
                        engine[idx].imageCache[i] = null;
                    }
                }
            }

            if (mode == 5) {
                engine[idx].prepareTiles(lo, hi);
                if (doubleSpace) {
                    engine[idx].remapIndices();
                }

                for (int pal = 0; pal < engine[idx].paletteCount; ++pal) {
                    if (e4 != 0 || ((flags & 16 << pal) != 0)) {
                        engine[idx].setFrame(pal);
                        SpriteSheetRenderer e2 = engine[idx];
                        if (e2.tileCount == 0) {
                            continue;
                        }

                        // The per-palette ARGB cache is allocated lazily. Existing entries for
                        // other palettes survive a new call.
                        if (e2.argbCache == null) {
                            e2.argbCache = new int[e2.paletteCount][][];
                        }

                        if (e2.argbCache[pal] == null) {
                            e2.argbCache[pal] = new int[e2.tileCount][];
                        }

                        int first = lo;
                        int last = hi;
                        if (hi < 0) {
                            // Any negative hi means up to the last tile.
                            last = e2.tileCount - 1;
                        }

                        for (int i = first; i <= last; ++i) {
                            e2.preparePalette(pal, e2.alphaLevel);
                            e2.argbCache[pal][i] = e2.getTilePixels(i, true, false, false);
                        }
                    } else if (engine[idx].argbCache != null) {
                        engine[idx].argbCache[pal] = null;
                    }
                }

                engine[idx].tileIndices = null;
            }

            // When bit 22 is clear, packed pixels and offsets are released after caching. Palettes
            // are released too, but only in mode 1.
            boolean shouldUnloadImage = (flags & 4194304) == 4194304;
            if (!shouldUnloadImage) {
                SpriteSheetRenderer e = engine[idx];
                boolean keepPalettes = mode != 1;
                e.packedPixels = null;
                if (!keepPalettes) {
                    e.palettes = null;
                }
                e.packedOffsets = null;
                Thread.yield();
            }
        }
    }

    private static int spriteWidthFor(int arg0) {
        byte width = 1;
        if (arg0 == 2) {
            width = 3;
        } else if (arg0 == 1) {
            width = 5;
        } else if (arg0 == 3) {
            width = 7;
        } else if (arg0 == 4) {
            width = 9;
        } else if (arg0 == 5) {
            width = 11;
        } else if (arg0 == 10) {
            width = 15;
        } else if (arg0 == 12) {
            width = 13;
        } else if (arg0 == 11) {
            width = 17;
        } else if (arg0 == 6) {
            width = 19;
        }
        return width;
    }

    private static void setHeaderByte(int index, int value) {
        // Writes two bytes big-endian at 317 + 2*index. For example, index 3 fills bytes 323 and
        // 324.
        FixedMath.writeShortBE(saveData, (index << 1) + 317, value);
    }

    private static void playMusicTrack(int songId) {
        if (!musicEnabled) return;
        GloftBRC3.pluginHost.vibrate(songId);
    }

    public static void setScrollOffset(int offset) {
        // Only records the request as state 2 with its argument. Nothing scrolls until the next
        // state is applied.
        nextState = 2;
        commandArg = offset;
    }

    /**
     * Draws (when collecting) the text wrapped to the given width and returns the number of lines.
     */
    private static int drawWrappedText(String text, int screenX, int screenY, int anchor, int textWidth) {
        if (text == null) {
            return 0;
        }
        int textLen = text.length();
        int lineStart = 0;
        int pos = 0;
        int maxWidth = 0;
        int fontSel = anchor & 61440;
        int colorIdx = anchor & 15;
        int lineH = fontWidthTable[fontSel >> 12];
        lineHeight = 0;
        boolean withColor = bufferScale != 4096;
        int align = anchor & 240;
        int sprI = emptyIntListAv[fontSel >> 12];
        int lineCount = 0;
        int startX = 0;
        int lineIdx = 0;

        for (; lineStart < textLen; lineStart = pos) {
            int lineW = 0;
            int nextPos = pos + 1;
            int fitW = 0;
            // '^' and '$' end a line, '|' starts a two-character colour code
            while (true) {
                if (pos < textLen) {
                    char ch = text.charAt(pos);
                    if (ch == '^') {
                        ++pos;
                        fitW = lineW;
                        break;
                    }
                    if (ch == '|') {
                        pos += 2;
                        continue;
                    }
                    if (ch == '$') {
                        ++pos;
                        fitW = lineW;
                        break;
                    }

                    int charW;
                    if (ch >= '!' && ch <= 'z') {
                        charW = sprites[sprI].getRectWidth(ch - 33) + sprites[sprI].partData[(sprites[sprI].tilePartStart[ch - 33] << 2) + 1];
                    } else if (ch >= 161 && ch <= 1071) {
                        charW = sprites[sprI].getRectWidth(lookupCode(ch));
                    } else if (ch == '{') {
                        charW = sprites[sprI].getRectWidth(97);
                    } else if (lineW == 0)
                        charW = 0;
                    else
                        charW = 6;

                    lineW += ((ch == ' ') ? 0 : emptyIntListAu[fontSel >> 12]) + charW;

                    // A line still fits when only the trailing letter spacing, or a trailing 6 px
                    // space, runs past the width.
                    if (lineW <= textWidth || (ch == ' ' || lineW - emptyIntListAu[fontSel >> 12] <= textWidth) && (ch != ' ' || lineW - 6 <= textWidth)) {
                        // Remember the last place where the line may be broken
                        if (ch == ' ') {
                            // A space before '!' or ':' is no break point, so that punctuation
                            // never starts a new line. The space's 6 px is left out of the fitted
                            // width.
                            char nextCh = (pos + 1 < textLen) ? text.charAt(pos + 1) : (char) 0;
                            if (nextCh != '!' && nextCh != ':') {
                                fitW = lineW - 6;
                                nextPos = pos;
                            }
                        } else if (ch == '.') {
                            fitW = lineW;
                            nextPos = pos;
                        } else if (ch == '!') {
                            fitW = lineW;
                            nextPos = pos;
                        } else if (ch == ':') {
                            fitW = lineW;
                            nextPos = pos;
                        }
                        ++pos;
                        continue;
                    }
                    // When no break point was seen, the line is cut just after the character that
                    // overflowed.
                    if (pos > 0) {
                        ++pos;
                    }
                    // Resume right after the last break point, so the rest of the word moves to
                    // the next line.
                    if (fitW > 0) {
                        pos = nextPos + 1;
                        break;
                    }
                }
                fitW = lineW;
                break;
            }

            maxWidth = maxWidth < fitW ? fitW : maxWidth;

            if (withColor) {
                textPending = true;
                rawLineWidth = fitW;
                fitW = FixedMath.fixedCeil(fitW * bufferScale);
                int segPos = 0;
                // Clears 7680 entries, enough for a 240-px-wide, 32-row line, before each line is
                // rendered into the buffer.
                while (segPos < 7680) {
                    pixelBuffer[segPos] = 0;
                    ++segPos;
                }
            }

            if (collecting) {
                if (align == 32) {
                    startX = screenX - fitW;
                } else if (align == 16) {
                    startX = screenX - fitW / 2;
                } else {
                    startX = screenX;
                }
                drawY = screenY;

                int cursorX = startX;
                for (int pos2 = lineStart; pos2 < pos; ++pos2) {
                    char ch = text.charAt(pos2);

                    if (ch == '^') {
                        break;
                    }
                    if (ch == '|') {
                        // After '|' the next character is the colour. 'A' means 10 and a digit
                        // means its value. In ASCII mode the colour is kept and the code character
                        // is still skipped.
                        colorIdx = !asciiMode ? (text.charAt(pos2 + 1) == 'A' ? 10 : text.charAt(pos2 + 1) - 48) : colorIdx;
                        ++pos2;
                    } else if (ch == '$') {
                        ++pos2;
                    } else {
                        int charCode;

                        if (ch < 128) {
                            if (ch == '`') {
                                charCode = 1;
                            } else if (ch >= '!' && ch <= 'z') {
                                charCode = ch - 33;
                            } else {
                                if (ch != '{') {
                                    cursorX += pos2 != lineStart ? 6 : 0;
                                    continue;
                                }
                                charCode = 97;
                            }
                        } else {
                            if (ch < 161 || ch > 1071) {
                                cursorX += pos2 != lineStart ? 6 : emptyIntListAu[fontSel >> 12];
                                continue;
                            }
                            charCode = lookupCode(ch);
                        }
                        // Lines more than one line height above the top or below 320 are neither
                        // drawn nor advanced.
                        if (screenY >= -lineH && screenY <= lineH + 320) {
                            // Lines outside clipStart..clipEnd still advance the cursor, so
                            // clipped text keeps its layout.
                            if (lineIdx >= clipStart && lineIdx <= clipEnd) {
                                sprites[sprI].setFrame(colorIdx);
                                glyphOffsetX = cursorX - startX;
                                sprites[sprI].drawTile(graphics, charCode, cursorX, screenY, 0);
                            }
                            // Tiles 0..89 are '!'..'z'. These add their part x offset to the
                            // advance, as in the measuring pass.
                            if (charCode >= 0 && charCode <= 89) {
                                cursorX += sprites[sprI].getRectWidth(charCode) + emptyIntListAu[fontSel >> 12] + sprites[sprI].partData[(sprites[sprI].tilePartStart[charCode] << 2) + 1];
                            } else {
                                cursorX += sprites[sprI].getRectWidth(charCode) + emptyIntListAu[fontSel >> 12];
                            }
                        }
                    }
                }
            }

            if (withColor) {
                // Scale the rendered line by bufferScale and draw it
                int ratio = FixedMath.divFixed(4096, bufferScale);
                int scaledW = FixedMath.fixedCeil(rawLineWidth * bufferScale);
                int scaledH = FixedMath.fixedCeil(bufferScale * 32);
                int[] rowPixels = pixelBuffer2;


                for (int row = 0; row < scaledH; ++row) {
                    int srcRow = (row * ratio) >> 12;
                    for (int col = 0; col < scaledW; ++col) {
                        rowPixels[row * scaledW + col] = pixelBuffer[(col * ratio >> 12) + rawLineWidth * srcRow];
                    }
                }

                int dstW = FixedMath.fixedCeil(rawLineWidth * bufferScale);
                int dstH = FixedMath.fixedCeil(bufferScale * 32);
                // The line is raised by 6 scaled pixels, so taller glyphs keep their baseline.
                int offY = FixedMath.fixedCeil(bufferScale * 6);

                graphics.drawRgb(pixelBuffer2, 0, dstW, startX, screenY - offY, dstW, dstH, true);

                textPending = false;
                // The scale resets after the first line. withColor was fixed before the loop, so
                // later lines still pass through the buffer, at 1.0.
                bufferScale = 4096;
            }

            screenY += lineH;
            ++lineIdx;
            lineHeight += lineH;
            ++lineCount;
        }

        GameEngine.textWidth = maxWidth;
        // Colour is reset to frame 0 so the next text starts in the default colour.
        sprites[sprI].setFrame(0);
        return lineCount;
    }

    private static int writeVertexRecord(int[] vertexData, int idx, int x, boolean alternate) {
        // Records are 6 ints wide, and slot 3 is left untouched. For example, idx 3 writes 74 (210
        // if alternate) at 19 and 148 at 20. The next index is returned so calls can chain.
        int k = idx * 6;
        vertexData[k] = x;
        vertexData[k + 1] = alternate ? (idx % 2 == 0 ? 168 : 210) : (idx % 2 == 0 ? 32 : 74);
        vertexData[k + 2] = (idx / 2) * 38 + 110;
        vertexData[k + 4] = 4;
        vertexData[k + 5] = -1;
        return idx + 1;
    }

    /**
     * config[menu] holds the centring flag at 2, the start offsets at 3 and 4, and items from 5
     * on. Scale is fixed point with 0x1000 as the default. An unknown item type ends drawing of
     * the whole menu.
     */
    private static void drawMenu(final int menu, final int xpos, final int ypos, final int fixedScale, final int alpha) {
        int scale = fixedScale;
        int PARAM1 = 5;
        int y = 0;
        if (GameEngine.forceDefaultScale) {
            scale = 0x1000;
            y = 0;
            PARAM1 = 5;
        }
        // each item takes four entries: its type followed by three parameters
        do {
            final int ITEM_TYPE = GameEngine.configTable[menu][PARAM1];
            final boolean centered = GameEngine.configTable[menu][CONST_CENTERING] == 0;

            final int ITEM_STARTX = GameEngine.configTable[menu][CONST_PARAM3];
            final int ITEM_STARTY = GameEngine.configTable[menu][CONST_PARAM4];

            if (ITEM_TYPE == 1 || ITEM_TYPE == 2) {
                final int ITEM_ICONID = GameEngine.configTable[menu][PARAM1 + 1];
                final int ITEM_ICONTYPE = GameEngine.configTable[menu][PARAM1 + 2];
                final int ITEM_ICONORIENTATION = GameEngine.configTable[menu][PARAM1 + 3];
                PARAM1 += 4;
                GameEngine.sprites[ITEM_ICONID].setScale(scale, scale);
                GameEngine.sprites[ITEM_ICONID].setFrame(ITEM_ICONORIENTATION);
                GameEngine.sprites[ITEM_ICONID].alphaLevel = alpha;
                if (ITEM_TYPE == 2) {
                    drawSpriteFrame(ITEM_ICONID, ITEM_ICONTYPE, stateTicks[stateDepth], xpos + FixedMath.fixedCeil(ITEM_STARTX * scale), ypos + FixedMath.fixedCeil(ITEM_STARTY * scale));
                } else {
                    // y counts items drawn; a centred menu shows the difficulty-mapped sprite for
                    // its second item and frame 7 for its first.
                    if (y == 1 && centered) {
                        sprites[mapSpriteId(difficulty)].setScale(scale, scale);
                        sprites[mapSpriteId(difficulty)].setFrame(ITEM_ICONORIENTATION);
                        sprites[mapSpriteId(difficulty)].alphaLevel = alpha;
                        drawSprite(mapSpriteId(difficulty), 20, xpos + FixedMath.fixedCeil(ITEM_STARTX * scale), ypos + FixedMath.fixedCeil(ITEM_STARTY * scale));
                        sprites[mapSpriteId(difficulty)].activePalette = 0;
                    } else {
                        if (y == 0 && centered && configTable != topMenuItems)
                            sprites[ITEM_ICONID].setFrame(7);
                        drawSprite(ITEM_ICONID, ITEM_ICONTYPE, xpos + FixedMath.fixedCeil(ITEM_STARTX * scale), ypos + FixedMath.fixedCeil(ITEM_STARTY * scale));
                    }

                    if (mapSpriteId(difficulty) == ITEM_ICONID && !centered) {
                        bufferScale = scale;
                        if (34 == ITEM_ICONTYPE) {
                            final int AVG_SCORE = averageScore();
                            measureText(replaceFirst(labels[1502], "[V]", String.valueOf(AVG_SCORE)), xpos + 14, ypos, 20497);

                            final int RATING_INT = getRatingIndex();
                            if (buttonEnabled[0]) {
                                drawSprite(110, RATING_INT, xpos - 10, ypos);
                            }

                        }

                        if (36 == ITEM_ICONTYPE) {
                            // saveData[84] holds a 1-based id with 0 meaning none; 0 is kept as
                            // index 0 so the read stays in range, and "?" is shown instead.
                            final int gID = saveData[84] > 0 ? saveData[84] - 1 : saveData[84];
                            final byte score = saveData[94 + gID];
                            if (saveData[84] == 0) {
                                measureText("?", xpos + 14, ypos, 20497);
                            } else {
                                measureText(score + "&", xpos + 14, ypos, 20497);
                                int ICONID = 4;
                                // Below the stored value shows icon 6, above it icon 5, equal icon
                                // 4.
                                if (score < saveData[396]) {
                                    ICONID = 6;
                                }
                                if (score > saveData[396]) {
                                    ICONID = 5;
                                }
                                if (buttonEnabled[1])
                                    drawSprite(110, ICONID, xpos - 10, ypos);
                            }

                        }
                        if (38 == ITEM_ICONTYPE) {
                            final int gID = saveData[85] > 0 ? saveData[85] - 1 : saveData[85];
                            final byte score = saveData[86 + gID];
                            if (saveData[85] == 0)
                                measureText("?", xpos + 14, ypos, 20497);
                            else {
                                int ICONID = 4;
                                if (score < saveData[397]) {
                                    ICONID = 6;
                                }
                                if (score > saveData[397]) {
                                    ICONID = 5;
                                }
                                if (buttonEnabled[2])
                                    drawSprite(110, ICONID, xpos - 10, ypos);
                                measureText(score + "", xpos + 14, ypos, 20497);
                            }
                        }
                        bufferScale = 0x1000;
                    }
                }
                // Restore the shared sprite's palette, scale and alpha so the next caller starts
                // from defaults.
                sprites[ITEM_ICONID].activePalette = 0;
                sprites[ITEM_ICONID].resetScale();
                sprites[ITEM_ICONID].alphaLevel = 0xFF;

            } else if (ITEM_TYPE == 3) {
                final int TEXT_ID = GameEngine.configTable[menu][PARAM1 + 1];
                final int colour = GameEngine.configTable[menu][PARAM1 + 2];
                final int PARAM5 = GameEngine.configTable[menu][PARAM1 + 3];
                PARAM1 += 4;
                sprites[1].alphaLevel = alpha;
                String menuText;
                // Texts 49 to 51 add column 0 to 2 of the current category or game; other modes
                // show "-1".
                if (TEXT_ID >= 49 && TEXT_ID <= 51) {
                    menuText = "-1";
                    if (gameMode3 == 0 || gameMode3 == 3) {
                        menuText = labels[TEXT_ID] + "   |5" + readTileA(categoryIndex, TEXT_ID - 49);
                    } else if (gameMode3 == 2) {
                        menuText = labels[TEXT_ID] + "   |5" + readTileB(findGameIndex(), TEXT_ID - 49);
                    }
                    measureText(menuText, xpos, ypos + PARAM5 + ITEM_STARTY, colour);
                } else {
                    menuText = labels[TEXT_ID] + " ";
                    if (TEXT_ID == 272)
                        menuText += labels[soundEnabled ? 276 : 277];
                    if (TEXT_ID == 271)
                        menuText += labels[extraUnlocked ? 276 : 277];
                    if (TEXT_ID == 1503)
                        menuText += labels[musicOn ? 276 : 277];
                    // The language entry comes from this switch rather than from labels; values 4
                    // to 6 share one word and unlisted values use "Language".
                    if (TEXT_ID == 275) {
                        switch (difficulty) {
                        case 0:
                            menuText = "LANGUAGE";
                            break;
                        case 1:
                            menuText = "SPRACHE";
                            break;
                        case 2:
                            menuText = "LANGUE";
                            break;
                        case 3:
                            menuText = "LINGUA";
                            break;
                        case 4:
                            menuText = "IDIOMA";
                            break;
                        case 5:
                            menuText = "IDIOMA";
                            break;
                        case 6:
                            menuText = "IDIOMA";
                            break;
                        case 10:
                            menuText = "\u042f\u0417\u042b\u041a:";
                            break;
                        case 11:
                            menuText = "DIL";
                            break;
                        case 12:
                            menuText = "J\u0118ZYK";
                            break;
                        default:
                            menuText = "Language";
                            break;
                        }
                    }
                    measureText(menuText, xpos, ypos + PARAM5 + ITEM_STARTY, colour);
                }
                sprites[1].alphaLevel = 0xFF;

                if (GameEngine.configTable[menu][CONST_CENTERING] == 0) {
                    drawSprite(114, 56, textWidth + xpos, ypos);
                }

            } else if (ITEM_TYPE == 0) {
                PARAM1 += 4;
            } else {
                return;
            }
            y++;
        } while (PARAM1 <= GameEngine.configTable[menu].length - 1);
    }

    private static void drawLevelCount(final int levelCount, final boolean isUpdating, final int gpState) {

        // 0x1000 draws at default scale, 0x2000 uses the second tile set starting at 34, and any
        // other value is used as the scale itself.
        if (gpState == 0x1000) {
            sprites[114].drawTile(graphics, 0, 120, 160, 0);
            // One tile per five counts: 12 selects tile 3, or 37 in the 0x2000 state.
            sprites[114].drawTile(graphics, levelCount / 5 + 1, 120, 160, 0);

            collecting = false;
            measureText(replaceFirst(labels[1502], "[V]", String.valueOf(levelCount)), 0, 0, 20480);
            collecting = true;

            // The width from the measuring call above centres the number on x = 120.
            final int width = textWidth;
            measureText("%", width / 2 + 120, 160, 20512);

            // an unchanged value is drawn slightly lower than a changed one
            if (lastCount == levelCount) {
                measureText(String.valueOf(levelCount), 120 - width / 2, 160, 20480);
            } else {
                measureText(String.valueOf(levelCount), 120 - width / 2, 160 - 3, 20480);
            }

            if (isUpdating) {
                if (averageScore() == saveData[395])
                    sprites[110].drawTile(graphics, 4, 120 - width / 2 - 2, 160 + 2, 0);
                else if (averageScore() <= saveData[395])
                    sprites[110].drawTile(graphics, 5, 120 - width / 2 - 2, 160 + 2, 0);
                else
                    sprites[110].drawTile(graphics, 6, 120 - width / 2 - 2, 160 + 2, 0);
            }

        } else if (gpState == 0x2000) {
            sprites[114].resetScale();
            sprites[114].drawTile(graphics, 34, 120, 160, 0);
            sprites[114].drawTile(graphics, levelCount / 5 + 35, 120, 160, 0);
            measureText(replaceFirst(labels[1502], "[V]", String.valueOf(levelCount)), 120, 160, 20496);
        } else {
            sprites[114].setScale(gpState, gpState);
            sprites[114].drawTile(graphics, 0, 120, 160, 0);
            sprites[114].drawTile(graphics, levelCount / 5 + 1, 120, 160, 0);
            measureText(replaceFirst(labels[1502], "[V]", String.valueOf(levelCount)), 120, 160, 20496);
        }

        // Remembered so the next call can tell whether the count changed.
        lastCount = levelCount;

    }

    private static void drawBlink(final boolean isReversed, final int dx, final int dy) {
        // Frame 15 for the first 31 calls after runState is reset, frame 1 afterwards.
        final int state2 = runState > 30 ? 1 : 15;
        ++runState;
        drawSpriteFrame(109, state2, stateTicks[stateDepth], dx + 240, dy + 320);
    }

    private static void drawImageStrip(final int[] imageData, final int turnVal, int spriteSize, int priority, final int posVal) {
        int dx = turnVal;
        int dy = spriteSize;
        int w = priority;
        int h = posVal;

        // Clip the strip to the 240 by 320 screen; nothing is drawn once width or height drops to
        // zero.
        if (dx < 0) {
            dx = 0;
        }
        if (dy < 0) {
            h += dy;
            dy = 0;
        }
        if (dx + w > 240)
            w = 240 - dx;
        if (dy + h > 320)
            h = 320 - dy;
        if (w <= 0 || h <= 0)
            return;

        // imageData must hold at least one row of w entries. With 2400 entries and w = 240, rows
        // go out ten at a time, so h = 25 is drawn as 10, 10 and 5.
        final int chunkHeight = imageData.length / w; // rows that fit in the pixel buffer
        final int CHUNKX = 0;
        int effectiveChunkHeight; // rows drawn in this pass

        int rendered_lines = 0;

        while (rendered_lines < h) {
            // is it the end, are there less then the chunksize lines left
            if (rendered_lines + chunkHeight > h) {
                effectiveChunkHeight = h - rendered_lines;
            } else {
                effectiveChunkHeight = chunkHeight;
            }

            drawRgbClipped(graphics, imageData, CHUNKX, w, dx, dy + rendered_lines, w, effectiveChunkHeight);
            rendered_lines += chunkHeight; // increase number of lines already drawn
        }

    }

    private static boolean canReachTarget(int index, final int[] values, final int targetIndex) {
        boolean found = false;

        for (int i = 0; i < values.length; i++) {
            // Searches for values that, added to the running sum targetIndex, reach targetSum
            // exactly. Only sums below targetSum recurse, so the pruning relies on values not
            // being negative. For {3, 5, 7} and 12 it finds 5 + 7.
            if (values[index] + targetIndex == targetSum) {
                found = true;
                break;
            }
            if (values[index] + targetIndex < targetSum) {
                if (values.length <= 1) {
                    break;
                }
                final int[] remaining_values = new int[values.length - 1];
                int j = 0;
                for (int k = 0; k < values.length; k++) {
                    if (k != index) {
                        remaining_values[j] = values[k];
                        j++;
                    }
                }

                if (canReachTarget(0, remaining_values, values[index] + targetIndex)) {
                    found = true;
                    break;
                }
            }
            index++;
        }
        return found;
    }

    /**
     * True when the rank (value mod 13) of every card in arr2 also occurs in arr1; each arr2 card
     * is counted at most once. 27 and 14 share rank 1.
     */
    private static boolean matchesAllSuits(final int[] arr1, final int[] arr2) {
        int count = 0;
        final int cardNo = 4;
        final int[] used = new int[cardNo];
        for (int i = 0; i < cardNo; i++) {
            for (int j = 0; j < cardNo; j++) {
                if (used[j] == 0 && arr1[i] % 13 == arr2[j] % 13) {
                    used[j] = 1;
                    count++;
                }
            }
        }

        return count == cardNo;
    }

    private static void loadStage(final int index) {
        // Indexes fall in bands of eleven (0 to 11, 12 to 22, up to above 88), and stageBounds
        // holds the cumulative block limits of each band.
        int min = 0;
        int max = stageBounds[0];
        if (index > 11) {
            min = stageBounds[0];
            max = stageBounds[1];
        }
        if (index > 22) {
            min = stageBounds[1];
            max = stageBounds[2];
        }
        if (index > 33) {
            min = stageBounds[2];
            max = stageBounds[3];
        }
        if (index > 44) {
            min = stageBounds[3];
            max = stageBounds[4];
        }
        if (index > 55) {
            min = stageBounds[4];
            max = stageBounds[5];
        }
        if (index > 66) {
            min = stageBounds[5];
            max = stageBounds[6];
        }
        if (index > 77) {
            min = stageBounds[6];
            max = stageBounds[7];
        }
        if (index > 88) {
            min = stageBounds[7];
            max = stageBounds[8];
        }
        // never pick the same block twice in a row
        int rand_index;
        // A band with a single block would keep drawing the block just used.
        do {
            rand_index = FixedMath.randomRange(min, max);
        } while (dataPos == rand_index);
        dataPos = rand_index;
        saveBytesB = extractChunk(frameTableA, dataBytes, rand_index);
        // Block layout: a count n, then 2n 16-bit entries, then a count m and m triplets of
        // unsigned bytes; n = 3 puts the triplet count at offset 13.
        frameTableB = new int[(saveBytesB[0] & 0xFF) << 1];
        int value = 1;
        for (int i = 0; i < GameEngine.frameTableB.length; i++) {
            // Each entry is a big-endian 16-bit value whose high byte keeps its sign, so entries
            // range from -32768 to 32767.
            final int index_value = saveBytesB[value] << 8 | saveBytesB[value + 1] & 0xFF;
            value += 2;
            frameTableB[i] = index_value;
        }
        final int dataSize = saveBytesB[value] & 0xFF;
        // scoreTotal and targetValue2 both start as the triplet count.
        frameGridA = new int[GameEngine.scoreTotal = dataSize][3];
        value++;
        for (int j = 0; j < frameGridA.length; j++) {
            frameGridA[j][0] = saveBytesB[value++] & 0xFF;
            frameGridA[j][1] = saveBytesB[value++] & 0xFF;
            frameGridA[j][2] = saveBytesB[value++] & 0xFF;
        }
        targetValue2 = scoreTotal;
        titleText = labels[533];
        resetTimer();
    }

    private static void initLevel(final int level) {
        redrawPending = true;
        final int[] levelData4 = ((int[][]) GameEngine.resources[18])[level];
        boardRows3 = levelData4[0];
        boardCols = levelData4[1];
        itemCount2 = levelData4[4];
        extraSteps = levelData4[5];
        targetCount = levelData4[6];
        blockerCount = levelData4[7];
        animStep = levelData4[8];
        MazeWalker currentTile;
        toggleCount = blockerCount + targetCount;
        toggleCells = new int[toggleCount << 1];
        // Room for one exit path plus one path per random extra step, each stored by storeRecord.
        animPaths = new int[animFrameCount = extraSteps + 1][6];
        exitRows = new int[itemCount2];
        exitCols = new int[itemCount2];
        if (gameMode3 != 0 && (gameMode3 != 1 || subMode != 0)) {
            spriteStep = levelData4[3];
        } else {
            spriteStep = 0;
        }
        // Cells are square and the larger side fills 210 pixels; a 7 by 5 board gets 30-pixel
        // cells, a 210 by 150 board placed at x 15 and y 97.
        cellSize2 = 210 / Math.max(boardRows3, boardCols);
        spriteSheets = new MazeWalker[spriteFrame = boardRows3 * boardCols];
        spriteIndex = 0;
        cells = new MazeWalker[boardRows3][boardCols];
        for (int y = 0; y < boardCols; y++) {
            for (int x = 0; x < boardRows3; x++) {
                currentTile = new MazeWalker();
                currentTile.row = x;
                currentTile.column = y;
                currentTile.hasNext = false;
                cells[x][y] = currentTile;
            }
        }
        pathIsStraight = true;
        // start and exits lie on the border; positions are counted around the perimeter
        final int perimterPoint = boardRows3 + boardCols << 1;
        int randomStart;
        randomStart = FixedMath.randomRange(0, perimterPoint - 1);
        baseScale = mirrorIndex(randomStart);
        mapEndY = toSegment(randomStart);
        // The first exit is half the perimeter from the start, the second a quarter further and
        // the third three quarters further; only the first three exits get positions.
        int randomEnd = (randomStart + perimterPoint / 2) % perimterPoint;
        for (int sectorIndex = 0; sectorIndex < itemCount2; sectorIndex++) {
            if (sectorIndex == 0) {
                exitRows[sectorIndex] = mirrorIndex(randomEnd);
                exitCols[sectorIndex] = toSegment(randomEnd);
            }
            if (sectorIndex == 1) {
                exitRows[sectorIndex] = mirrorIndex((perimterPoint / 4 + randomEnd) % perimterPoint);
                exitCols[sectorIndex] = toSegment((perimterPoint / 4 + randomEnd) % perimterPoint);
            }
            if (sectorIndex == 2) {
                exitRows[sectorIndex] = mirrorIndex((perimterPoint * 3 / 4 + randomEnd) % perimterPoint);
                exitCols[sectorIndex] = toSegment((perimterPoint * 3 / 4 + randomEnd) % perimterPoint);
            }

            // Side indices: 0 faces the previous row, 1 the previous column, 2 the next row, 3 the
            // next column.
            if (exitRows[sectorIndex] == 0) {
                cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[0] = 0;
            } else if (exitRows[sectorIndex] == boardRows3 - 1) {
                cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[2] = 0;
            } else if (exitCols[sectorIndex] == 0) {
                cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[1] = 0;
            } else if (exitCols[sectorIndex] == boardCols - 1) {
                cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[3] = 0;
            }
        }

        carveMaze(cells[baseScale][mapEndY]);
        gameScore = Integer.MAX_VALUE;
        animFrameCount = 0;
        int maxSteps = Integer.MIN_VALUE;
        int bestExit = 0;
        for (int exit = 0; exit < itemCount2; exit++) {
            findPathRange(baseScale, mapEndY, exitRows[exit], exitCols[exit]);
            final int steps = bestPath.length / 2;
            // The path counts as straight only while every step after the first keeps the first
            // step's direction; paths of two cells or fewer never change it.
            if (steps > 2) {
                final int dx = bestPath[2] - bestPath[0];
                final int dy = bestPath[3] - bestPath[1];
                for (int step = 2; step < steps - 1; step++) {
                    final int dx2 = bestPath[(step + 1 << 1) + 0] - bestPath[(step << 1) + 0];
                    final int dy2 = bestPath[(step + 1 << 1) + 1] - bestPath[(step << 1) + 1];
                    if (dx != dx2 || dy != dy2) {
                        pathIsStraight = false;
                        break;
                    }
                }
            }
            gameScore = Math.min(gameScore, bestPath.length / 2);
            if (bestPath.length / 2 < gameScore) {
                gameScore = bestPath.length / 2;
                bestExit = exit;
            }
            if (bestPath.length / 2 > maxSteps) {
                maxSteps = bestPath.length / 2;
            }
        }
        // A maze whose exit paths all run straight is built again by runLoop.
        redrawPending = pathIsStraight;
        storeRecord(bestPath);
        for (int step = 0; step < extraSteps; step++) {
            final int sx = FixedMath.randomRange(0, boardRows3 - 1);
            final int sy = FixedMath.randomRange(0, boardCols - 1);
            findPathRange(baseScale, mapEndY, sx, sy);
            storeRecord(bestPath);
        }
        // Recompute so bestPath holds the path to exit bestExit before targets are placed along
        // it.
        findPathRange(baseScale, mapEndY, exitRows[bestExit], exitCols[bestExit]);
        // a side left open on one cell closes the facing side of its neighbour
        for (int cx = 0; cx < boardRows3; cx++) {
            for (int cy = 0; cy < boardCols; cy++) {
                if (cells[cx][cy].openSides[0] == 1) {
                    if (cx > 0 && cells[cx - 1][cy].openSides[2] == 1) {
                        cells[cx - 1][cy].openSides[2] = 0;
                    }
                }
                if (cells[cx][cy].openSides[1] == 1) {
                    if (cy > 0 && cells[cx][cy - 1].openSides[3] == 1) {
                        cells[cx][cy - 1].openSides[3] = 0;
                    }
                }
                if (cells[cx][cy].openSides[2] == 1) {
                    if (cx < boardRows3 - 1 && cells[cx + 1][cy].openSides[0] == 1) {
                        cells[cx + 1][cy].openSides[0] = 0;
                    }
                }

                if (cells[cx][cy].openSides[3] == 1) {
                    if (cy < boardCols - 1 && cells[cx][cy + 1].openSides[1] == 1) {
                        cells[cx][cy + 1].openSides[1] = 0;
                    }
                }
            }
        }
        toggleCount = 0;
        for (int target = 0; target < targetCount; target++) {
            // Targets sit at even spacing along the chosen path; 20 steps and 3 targets give steps
            // 5, 10 and 15. Targets on the border are skipped, so toggleCount can end below
            // targetCount.
            final int bpIndex = bestPath.length / 2 / (targetCount + 1) * (target + 1);
            final int tx = bestPath[(bpIndex << 1) + 0];
            final int ty = bestPath[(bpIndex << 1) + 1];
            if (tx != 0 && tx != boardRows3 - 1) {
                if (ty != 0 && ty != boardCols - 1) {
                    toggleCells[(toggleCount << 1) + 0] = tx;
                    toggleCells[(toggleCount << 1) + 1] = ty;
                    cells[tx][ty].chooseNextDirection();
                    toggleCount++;
                }
            }
        }
        for (int blocker = 0; blocker < blockerCount; blocker++) {
            // Blockers use interior cells only, which needs at least three rows and three columns;
            // a cell that already has a direction is not counted, and its slot is reused by the
            // next blocker.
            int blx = FixedMath.randomRange(1, boardRows3 - 2);
            int bly = FixedMath.randomRange(1, boardCols - 2);
            toggleCells[(toggleCount << 1) + 0] = blx;
            toggleCells[(toggleCount << 1) + 1] = bly;
            if (!cells[blx][bly].hasNext) {
                cells[blx][bly].chooseNextDirection();
                toggleCount++;
            }
        }
        // Adds a level-dependent share: 20 steps at level2 = 10 gain 50 percent and become 30.
        // Below level 33 the value is replaced by twice the longest exit path.
        gameScore += gameScore * (55 - level2 / 2) / 100;
        if (level2 < 33) {
            gameScore = maxSteps << 1;
        }

        playerCol = baseScale;
        playerRow = mapEndY;
        animFrame2 = 0;
        animOffset = cellSize2 / 2;
        actors.releaseAll();
        int spr;
        int boardW = boardRows3 * cellSize2;
        int boardH = boardCols * cellSize2;
        int gameXOffset = (240 - boardW) >> 1;
        int gameYOffset = 12 + ((320 - boardH) >> 1);
        // SpriteSheetRenderer size grows with the board, max(rows, cols) + 7, capped at 22.
        spr = Math.max(boardRows3, boardCols) + 12 - 5;
        if (spr > 22) {
            spr = 22;
        }
        for (int agent = 0; agent < spriteStep; agent++) {
            final ActorSprite enemy = actors.spawn(12, 0, 0, 0);
            enemy.setAnimation(14, spr);
            // Every enemy starts at the centre of the first exit cell.
            enemy.setPos(exitRows[0] * cellSize2 + gameXOffset + cellSize2 / 2, exitCols[0] * cellSize2 + gameYOffset + cellSize2 / 2);
        }
        markTimer(0, 2000);
        idleTime = 0L;
    }

    /**
     * Builds three hit-pattern rows in hitGridA, then three rows in hitGridB: row 0 is a copy of
     * one hitGridA row and rows 1 and 2 are that row with one recorded transform each. Empty slots
     * hold -1.
     */
    private static void initBoardPatterns(int level) {
            int[] params = ((int[][]) resources[19])[level];
            boardWidth = params[0];
            pieceMin = params[1];
            pieceMax = params[2];
            // Stored as params[3] minus one, so it is the largest usable index.
            maxColumnIndex = params[3] - 1;
            // Every slot starts at -1 (empty); the counts below rely on that marker.
            hitGridA = new int[3][4];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    hitGridA[i][j] = -1;
                }
            }
            // pieceMax must not exceed 4. Each entry needs a distinct value % 4 and a slot in a
            // 4-wide row, so a fifth entry could not be placed.
            int pieceTotal = FixedMath.randomRange(pieceMin, pieceMax);
            int idx = 0;
            // Each entry packs (column << 2) + row, with every row used at most once
            while (idx < pieceTotal) {
                int colX = FixedMath.randomRange(0, boardWidth - 1);
                int colY = FixedMath.randomRange(0, 3);
                // Probe upward from the random row value, wrapping 3 to 0, until it differs from
                // every earlier entry's value % 4.
                while (true) {
                    boolean taken = false;
                    for (int k = 0; k < idx; k++) {
                        if (colY == hitGridA[0][k] % 4) {
                            taken = true;
                            break;
                        }
                    }
                    if (taken) {
                        colY++;
                        colY %= 4;
                    }
                    if (!taken) {
                        break;
                    }
                }
                hitGridA[0][idx] = colY + (colX << 2);
                idx++;
            }
            // Row 1 gets entries [0, split) and row 2 gets [split, pieceTotal), each at the same
            // indices as in row 0. For example, with 4 entries and split 1, row 1 holds index 0
            // and row 2 holds indices 1 to 3.
            int split = FixedMath.randomRange(1, pieceTotal - 1);
            System.arraycopy(hitGridA[0], 0, hitGridA[1], 0, split);
            System.arraycopy(hitGridA[0], split, hitGridA[2], split, pieceTotal - split);
            // Picks one of the three rows. filled counts its non-empty slots, and the transform
            // rules below depend on that count.
            baseRowIndex = FixedMath.randomRange(0, 100) % 3;
            int filled = 0;
            for (int j = 0; j < 4; j++) {
                if (hitGridA[baseRowIndex][j] != -1) {
                    filled++;
                }
            }
            hitGridB = new int[3][4];
            hitListA = new int[3];
            boolean usedColorFlag = false;
            boolean usedFourFlag = false;
            boolean usedLeftFlag = false;
            boolean usedSplitFlag = false;
            boolean usedRightFlag = false;
            boolean usedWrapFlag = false;
            for (int row = 0; row < 3; row++) {
                for (int j = 0; j < 4; j++) {
                    hitGridB[row][j] = -1;
                }
                // Row 0 is the untouched base. hitListA stores -1 for it, meaning no transform.
                if (row == 0) {
                    System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[0], 0, 4);
                    hitListA[row] = -1;
                } else {
                    // A rejected kind advances modulo 6, so kind 6 can only come from the first
                    // draw. For example, a rejected 6 becomes 1. The used flags allow each
                    // transform at most once across rows 1 and 2.
                    int kind = FixedMath.randomRange(0, 6);
                    boolean ok;
                    do {
                        ok = true;
                        if (kind == 0 && (filled == 4 || usedWrapFlag)) {
                            ok = false;
                        }
                        if (kind == 2 && (filled <= 1 || usedColorFlag)) {
                            ok = false;
                        }
                        if (kind == 5 && (filled <= 2 || usedSplitFlag)) {
                            ok = false;
                        }
                        if (kind == 1 && (usedLeftFlag || filled >= 4)) {
                            ok = false;
                        }
                        // Kind 4 is always rejected here, so the kind 4 branch below is only
                        // reached when kind is 1.
                        if (kind == 4) {
                            ok = false;
                        }
                        if (kind == 3 && (boardWidth <= 1 || usedFourFlag)) {
                            ok = false;
                        }
                        if (kind == 6 && (filled < 2 || boardWidth <= 1 || usedRightFlag)) {
                            ok = false;
                        }
                        if (!ok) {
                            kind++;
                            kind %= 6;
                        }
                    } while (!ok);
                    hitListA[row] = kind;
                    // Keeps value / 4 and advances value % 4 by one, wrapping 3 to 0. For example,
                    // 9 becomes 10 and 11 becomes 8. Rejected when filled is 4, because then every
                    // % 4 value is already in use.
                    if (kind == 0) {
                        for (int k = 0; k < 4; k++) {
                            if (hitGridB[0][k] != -1) {
                                int rowPart = hitGridB[0][k] / 4;
                                int colPart = hitGridB[0][k] % 4;
                                hitGridB[row][k] = (rowPart << 2) + (colPart + 1) % 4;
                            }
                        }
                        usedWrapFlag = true;
                    }
                    // Copies the base row and fills its first empty slots, 1 for kind 1 and 2 for
                    // kind 4, with new entries. Kind 1 needs filled below 4 so that an empty slot
                    // and a free % 4 value both exist.
                    if (kind == 1 || kind == 4) {
                        int remaining = kind == 1 ? 1 : 2;
                        System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[row], 0, 4);
                        outer:
                        for (int k = 0; k < 4; k++) {
                            if (hitGridB[row][k] == -1) {
                                int slotCol = FixedMath.randomRange(0, boardWidth - 1);
                                int slotRow = FixedMath.randomRange(0, 3);
                                while (true) {
                                    boolean taken = false;
                                    for (int m = 0; m < 4; m++) {
                                        // Checks row 0 of hitGridB, which equals the base row, so
                                        // a new entry never reuses a % 4 value already on the
                                        // base.
                                        if (slotRow == hitGridB[0][m] % 4) {
                                            taken = true;
                                            break;
                                        }
                                    }
                                    if (taken) {
                                        slotRow++;
                                        slotRow %= 4;
                                    }
                                    if (!taken) {
                                        break;
                                    }
                                }
                                hitGridB[row][k] = slotRow + (slotCol << 2);
                                if (--remaining == 0) {
                                    break outer;
                                }
                            }
                        }
                        if (kind == 1) {
                            usedLeftFlag = true;
                        }
                    }
                    // Clears the first filled slot (kind 2) or the first two filled slots (kind
                    // 5). The filled limits checked above ensure at least one entry remains.
                    if (kind == 2 || kind == 5) {
                        int remaining = kind == 2 ? 1 : 2;
                        System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[row], 0, 4);
                        int k = 0;
                        while (true) {
                            if (k >= 4) {
                                break;
                            }
                            if (hitGridB[row][k] != -1) {
                                hitGridB[row][k] = -1;
                                if (--remaining == 0) {
                                    break;
                                }
                            }
                            k++;
                        }
                        if (kind == 2) {
                            usedColorFlag = true;
                        } else {
                            usedSplitFlag = true;
                        }
                    }
                    // Advances value / 4 by one, modulo boardWidth, on the first one or two filled
                    // entries. boardWidth must exceed 1 or the value would not change.
                    if (kind == 3 || kind == 6) {
                        System.arraycopy(hitGridA[baseRowIndex], 0, hitGridB[row], 0, 4);
                        int remaining = kind == 3 ? 1 : 2;
                        int k = 0;
                        while (true) {
                            if (k >= 4) {
                                break;
                            }
                            if (hitGridB[row][k] != -1) {
                                int rowPart = hitGridB[row][k] / 4;
                                int colPart = hitGridB[row][k] % 4;
                                // Example with boardWidth 3: 9 has 2 as value / 4 and 1 as value %
                                // 4. It wraps to 0 as value / 4 and becomes 1.
                                hitGridB[row][k] = ((rowPart + 1) % boardWidth << 2) + colPart;
                                if (--remaining == 0) {
                                    break;
                                }
                            }
                            k++;
                        }
                        if (kind == 3) {
                            usedFourFlag = true;
                        } else {
                            usedRightFlag = true;
                        }
                    }
                }
            }
            columnCount2 = 3;
            frameDuration = 350;
            hintCards = new int[columnCount2];
            currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
            currentStep = getLevelBonus(columnCount2);
            phase = 0;
    }

    /**
     * levelData holds, in order: the answerBase range, stepCount, the percent chance of hard mode,
     * and the percent chance of a comparison. The comparison is only possible in hard mode.
     */
    private static void setupSequenceLevel(int level) {
            int[] levelData = ((int[][]) resources[21])[level];
            answerBase = FixedMath.randomRange(levelData[0], levelData[1]);
            stepCount = levelData[2];
            boolean hard = false;
            if (FixedMath.randomRange(0, 100) <= levelData[3]) {
                hard = true;
            }
            hardMode = hard;
            boolean useCompare = false;
            if (hard && FixedMath.randomRange(0, 100) <= levelData[4]) {
                useCompare = true;
            }
            compareMode = 0;
            if (useCompare) {
                // compareMode is -1 or 1 only when useCompare is set, and 0 otherwise.
                compareMode = FixedMath.randomRange(0, 100) < 50 ? -1 : 1;
            }
            int startValue = FixedMath.randomRange(1, 100);
            // The start value is narrowed to 1..30 while level2 is below 33.
            if (level2 < 33) {
                startValue = FixedMath.randomRange(1, 30);
            }
            Vector items = new Vector();
            menuItems = items;
            items.addElement(new StringBuffer().append(startValue).toString());
            for (int k = 0; k < stepCount - 1; k++) {
                mutateSequence(items, k == stepCount - 2);
            }
            sequenceText = "";
            for (int k = 0; k < items.size(); k++) {
                // Entries are numbers kept as labels. Negative entries are operator codes, shown
                // through costTable at even indices. For example, -3 reads costTable[6].
                int value = Integer.parseInt((String) items.elementAt(k));
                if (value < 0) {
                    sequenceText = new StringBuffer().append(sequenceText).append(costTable[-value << 1]).toString();
                } else {
                    sequenceText = new StringBuffer().append(sequenceText).append(value).toString();
                }
            }
            toPostfix(sequenceText);
            // -7 marks the end of the expression. The target value follows it, and the hard-mode
            // scan below stops at the marker.
            items.addElement("-7");
            targetValue = evaluateExpression();
            items.addElement(new StringBuffer().append(targetValue).toString());
            if (useCompare) {
                // delta is in [0, |targetValue| / 10] and is forced to at least 1. For example, a
                // target of 57 gives 0..5, and a target of 5 gives 0, which becomes 1. With
                // compareMode -1, compareValue is above the target; otherwise it is below.
                int delta = FixedMath.randomRange(0, Math.abs((targetValue * 10) / 100));
                if (delta == 0) {
                    delta = 1;
                }
                compareValue = compareMode == -1 ? delta + targetValue : targetValue - delta;
            }
            if (hardMode) {
                answers = new int[stepCount];
                answerCount = 0;
                columnCount2 = 4;
                // Four slots start as negative random decoys in -1..-100. Positive operands before
                // -7 then overwrite them from slot 0, stored negated. Zero values are skipped, and
                // at most four positive entries may come before the marker.
                hintCards = new int[4];
                choiceValues = new int[4];
                for (int k = 0; k < 4; k++) {
                    hintCards[k] = -FixedMath.randomRange(1, 100);
                }
                int found = 0;
                for (int k = 0; k < menuItems.size(); k++) {
                    int value = Integer.parseInt((String) menuItems.elementAt(k));
                    if (value == -7) {
                        break;
                    }
                    if (value > 0) {
                        hintCards[found] = -value;
                        found++;
                    }
                }
                // Four random pair swaps. A pair with a == b is left as it is, so the order can
                // stay unchanged.
                for (int k = 0; k < 4; k++) {
                    int a = FixedMath.randomRange(0, 3);
                    int b = FixedMath.randomRange(0, 3);
                    if (a != b) {
                        int tmp = hintCards[a];
                        hintCards[a] = hintCards[b];
                        hintCards[b] = tmp;
                    }
                }
                currentIndex = 0;
                currentStep = getLevelBonus(columnCount2);
            } else {
                // Hard mode keeps one more answer slot (stepCount) than normal mode (stepCount -
                // 1).
                answers = new int[stepCount - 1];
                answerCount = 0;
                hintCards = new int[]{0, 1, 2, 3};
                columnCount2 = 4;
                currentIndex = 0;
                currentStep = getLevelBonus(columnCount2);
            }
            frameDuration = sequenceDelay;
            effectCount = 0;
            phase = 0;
            id = 0;
    }

    public static void stopGame() {
            repeatingBackground = false;
    }

    /**
     * Shows frame 7 on the first run or when buttonEnabled[0] is off. Otherwise it picks frame 0,
     * 1 or 2 by comparing averageScore() with saveData[395].
     */
    private static void onPieceTouch(int pieceIndex) {
            sprites[110].setFrame(pieceIndex);
            if (!isFirstRun() && buttonEnabled[0]) {
                // Equal gives frame 0, lower gives frame 2, higher gives frame 1.
                if (averageScore() == saveData[395]) {
                    drawSpriteFrame(110, 0, stateTicks[stateDepth], 0, 0);
                } else if (averageScore() <= saveData[395]) {
                    drawSpriteFrame(110, 2, stateTicks[stateDepth], 0, 0);
                } else {
                    drawSpriteFrame(110, 1, stateTicks[stateDepth], 0, 0);
                }
            } else {
                drawSprite(110, 7, 0, 0);
            }
    }

    /**
     * Fills a boardWidth2 x boardHeight grid of 40 px cells, indexed cells2[column][row].
     * mapPieceCount cells show baseTile and every other cell shows a different tile.
     */
    private static void setupMapLevel(int level) {
            board.releaseAll();
            buttonSet.releaseAll();
            int[] mapData = ((int[][]) resources[1])[level];
            mapWidth = mapData[0];
            mapPieceCount = mapData[1];
            selectedIndex2 = 0;
            boardHeight = mapData[3];
            boardWidth2 = mapData[2];
            fallbackTimer = mapData[4];
            baseTile = FixedMath.randomRange(0, 7);
            moveDirection = 0;
            clearCurrentSlot();
            for (int r = 0; r < boardWidth2; r++) {
                for (int c = 0; c < boardHeight; c++) {
                    cells2[r][c] = null;
                }
            }
            // Center the grid on the 240x320 screen
            int offX = ((240 - (boardWidth2 * 40)) - 4) >> 1;
            // Example: 5 columns give offX (240 - 200 - 4) >> 1 = 18. 6 rows give offY 38 + 40 =
            // 78.
            int offY = (((320 - (boardHeight * 40)) - 4) >> 1) + 40;
            for (int n = 0; n < mapPieceCount; n++) {
                int col = FixedMath.randomRange(0, 100) % boardWidth2;
                int row = FixedMath.randomRange(0, 100) % boardHeight;
                // Retries until it finds a free cell, so mapPieceCount must not exceed boardWidth2
                // * boardHeight.
                while (cells2[col][row] != null) {
                    col = FixedMath.randomRange(0, 100) % boardWidth2;
                    row = FixedMath.randomRange(0, 100) % boardHeight;
                }
                ActorSprite sprite = board.spawn(2, 0, 0, 0);
                sprite.setAnimation(30, baseTile);
                sprite.setPos((col * 40) + offX + 18, (row * 40) + offY + 18);
                cells2[col][row] = sprite;
            }
            for (int r = 0; r < boardWidth2; r++) {
                for (int c = 0; c < boardHeight; c++) {
                    if (cells2[r][c] == null) {
                        // The range baseTile+1 .. baseTile+7, taken mod 8, never yields baseTile.
                        // For example, baseTile 6 gives 7, 0, 1, 2, 3, 4 or 5.
                        int anim = FixedMath.randomRange(baseTile + 1, (baseTile + 8) - 1) % 8;
                        ActorSprite sprite = board.spawn(2, 0, 0, 0);
                        sprite.setAnimation(30, anim);
                        sprite.setPos((r * 40) + offX + 18, (c * 40) + offY + 18);
                        cells2[r][c] = sprite;
                    }
                }
            }
            effectCount = 0;
            needsInit = false;
            centerX = boardWidth2 / 2;
            centerY2 = boardHeight / 2;
            resetPending();
            phase = 2;
            resetCooldowns();
            markTimer(0, 100);
    }

    /**
     * Only mode 1 counts toward winCount. Every mode moves to phase 3.
     */
    private static void endLevel(int mode) {
            moveDirection = mode;
            if (mode == 1) {
                winCount++;
            }
            phase = 3;
            focusIndex = 30;
    }

    /**
     * Puts indices 0..count-1 into distinct random slots out of 9. Slots left over stay -1.
     */
    private static void shuffleTiles(int count) {
            cardSlots = new int[9];
            for (int k = 0; k < cardSlots.length; k++) {
                cardSlots[k] = -1;
            }
            for (int k = 0; k < count; k++) {
                int slot;
                // This loop never ends if count exceeds 9.
                do {
                    slot = FixedMath.randomBetween(0, 8);
                } while (cardSlots[slot] >= 0);
                cardSlots[slot] = k;
            }
    }

    /**
     * Sets animFrame to an odd frame from 3 to 13. In subModes 1 and 2 a larger size gives a lower
     * frame. In any other subMode, size is compared with lastRandom.
     */
    private static void updateCellSize(int size) {
            if (subMode == 2) {
                // Size 20 falls through to frame 13. A size above 70 returns and leaves animFrame
                // unchanged.
                if (size != 20) {
                    if (size <= 30) {
                        animFrame = 11;
                        return;
                    }
                    if (size <= 40) {
                        animFrame = 9;
                        return;
                    }
                    if (size <= 50) {
                        animFrame = 7;
                        return;
                    }
                    if (size <= 60) {
                        animFrame = 5;
                        return;
                    } else if (size <= 70) {
                        animFrame = 3;
                        return;
                    } else {
                        return;
                    }
                }
            } else if (subMode == 1) {
                // Example: size 55 gives frame 9. Sizes of 100 and above give 3. Sizes of 20 and
                // below fall through to 13.
                if (size > 20) {
                    if (size <= 40) {
                        animFrame = 11;
                        return;
                    }
                    if (size <= 60) {
                        animFrame = 9;
                        return;
                    }
                    if (size <= 80) {
                        animFrame = 7;
                        return;
                    }
                    if (size < 100) {
                        animFrame = 5;
                        return;
                    } else {
                        animFrame = 3;
                        return;
                    }
                }
            } else {
                // Example: size - lastRandom of -2 gives 5, 0 gives 7, and 6 or more gives 13.
                if (size - lastRandom <= -3) {
                    animFrame = 3;
                    return;
                } else if (size - lastRandom < 0) {
                    animFrame = 5;
                    return;
                } else if (size - lastRandom <= 1) {
                    animFrame = 7;
                    return;
                } else if (size - lastRandom <= 3) {
                    animFrame = 9;
                    return;
                } else if (size - lastRandom <= 5) {
                    animFrame = 11;
                    return;
                } else {
                    animFrame = 13;
                    return;
                }
            }
            animFrame = 13;
            return;
        }

    private static void setupBubbleLevel(int level) {
            int[] levelData = ((int[][]) resources[3])[level];
            floorY = 32874496;
            ballSprite = new ActorSprite();
            ballSprite.setState(6, 0, 0, 0, 0);
            int speedPercent = levelData[1];
            // Example: speedPercent 50 gives -524288. From that, maxSize is -786432, fastSpeed is
            // -367001, midSize is -629145 and hashSeed is -174762, because division truncates
            // toward zero.
            int pieceSpeed = (-1048576 * speedPercent) / 100;
            baseSize = pieceSpeed;
            maxSize = (pieceSpeed * 15) / 10;
            fastSpeed = (pieceSpeed * 7) / 10;
            midSize = (pieceSpeed * 12) / 10;
            hashSeed = pieceSpeed / 3;
            ballSprite.velocityY = pieceSpeed / 3;
            ballSprite.kind = Math.abs(hashSeed);
            ballSprite.level = fastSpeed;
            FixedMath.randomRange(1, 2);
            pieceCount = 0;
            angleLimit = levelData[2];
            brushSize = levelData[3];
            lineWidth2 = levelData[4];
            lastParam = levelData[5];
            flashTimer = levelData[0] * 1000;
            board.releaseAll();
            int rowY = 33570816;
            for (int r = 0; r < 8; r++) {
                // pieceCount is overwritten on every row and ends holding the last row's count.
                int count = pieceCount = FixedMath.randomRange(lineWidth2, brushSize);
                // Each row gets fresh masks, four bits per slot. A slot with value 15 has no free
                // bit left.
                slotMasks = new int[maxRetries];
                for (int k = 0; k < count; k++) {
                    // Non-negative draws are shifted up, so offset is never 0. Example with
                    // maxRetries 5: offsets -2, -1, 1, 2 map to slots 0, 1, 3, 4. Slot 2 is only
                    // reached by probing.
                    int offset = FixedMath.randomRange(-(maxRetries / 2), maxRetries / 2 - 1);
                    if (offset >= 0) {
                        offset++;
                    }
                    // offset + 2 is used as an index into slotMasks, so it must stay below
                    // maxRetries.
                    int slotIndex = offset + 2;
                    // Every slot has all four bits set: the board is full
                    boolean full = true;
                    for (int m = 0; m < maxRetries; m++) {
                        if (slotMasks[m] != 15) {
                            full = false;
                        }
                    }
                    // Stops placing as soon as every slot is full. Rows not yet built are skipped,
                    // but the same phase and delay are still set.
                    if (full) {
                        phase = 0;
                        delay2 = 500;
                        return;
                    }
                    // Probes to the next slot that is not full, wrapping. offset is recomputed so
                    // that posX matches the slot finally chosen.
                    while (slotMasks[slotIndex] == 15) {
                        slotIndex++;
                        slotIndex %= maxRetries;
                        offset = slotIndex - 2;
                    }
                    ActorSprite sprite = board.spawn(6, 0, 0, 0);
                    sprite.posX = (offset << 5) + 120;
                    // The slot is not full, so this probe always finds a free bit.
                    int bit = FixedMath.randomRange(0, 4 - 1);
                    while ((slotMasks[slotIndex] & (1 << bit)) != 0) {
                        bit++;
                        bit %= 4;
                    }
                    slotMasks[slotIndex] |= 1 << bit;
                    // The bit picks one of four vertical lanes 163840 apart. The jitter term is
                    // shifted by 12, like the other posY terms.
                    sprite.posY = (81920 + rowY + (bit * 163840)) + (FixedMath.randomRange(-8, 8) << 12);
                    sprite.velocityY = midSize;
                    sprite.level = midSize;
                }
                // A row step is 655360, which is 4 * 163840, plus angleLimit << 12. The four lanes
                // of one row therefore end before the next row begins.
                rowY += 655360 + (angleLimit << 12);
            }
            phase = 0;
            delay2 = 500;
    }

    private static void setupStyleLevel(int level) {
            byte[] levelData = ((byte[][]) resources[5])[level];
            stepTotal = levelData[0];
            columnCount2 = levelData[1];
            styleIndex = levelData[2];
            orbX = 120;
            orbY = 140;
            // styleSizeTable holds three ints per style: the board width, orbVelX and tickBudget.
            boardWidth3 = styleSizeTable[styleIndex * 3];
            orbVelX = styleSizeTable[(styleIndex * 3) + 1];
            tickBudget = styleSizeTable[(styleIndex * 3) + 2];
            boardHeight2 = boardWidth3 >> 1;
            startTile = FixedMath.randomRange(0, 5);
            board.releaseAll();
            boolean[] usedKinds = new boolean[6];
            boolean[] usedSlots = new boolean[12];
            hintCards = new int[columnCount2];
            // hintCards starts with startTile, followed by each placed kind until it holds
            // columnCount2 entries. Any slots beyond that stay 0.
            hintCards[0] = startTile + 0;
            usedKinds[startTile] = true;
            int placed = 1;
            for (int k = 0; k < stepTotal; k++) {
                int kind;
                // With six kinds and startTile already used, stepTotal must be at most 5 or this
                // probe never ends.
                for (kind = FixedMath.randomRange(0, 5); usedKinds[kind]; kind++, kind %= 6) {
                }
                if (placed < hintCards.length) {
                    hintCards[placed] = kind;
                    placed++;
                }
                usedKinds[kind] = true;
                ActorSprite sprite = board.spawn(1, 0, 0, 0);
                int slot;
                // The 12 slots form a grid of 4 columns by 3 rows. sprite.level stores the row.
                for (slot = FixedMath.randomRange(0, 11); usedSlots[slot]; slot++, slot %= 12) {
                }
                usedSlots[slot] = true;
                int row = slot / 4;
                // Example: slot 7 is row 1, column 3, which gives position (165, 139).
                sprite.posX = (slot % 4 * 30) + 75;
                sprite.posY = (row * 35) + 104;
                sprite.level = row;
                sprite.setAnimation(101, kind);
            }
            currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
            currentStep = getLevelBonus(columnCount2);
            boardImageData = BitmapWrapper.createEmpty(boardWidth3, boardWidth3);
            animating = false;
            needsInit = false;
            moveDirection = 0;
            phase = 0;
            frameDuration = 350;
    }

    /**
     * levelData has 3 header bytes (layers, columnCount3, colorCount2), followed by 4-byte
     * entries: layer, column, min count, max count.
     */
    private static void buildLayeredLevel(int level) {
            resetCooldowns();
            markTimer(0, 1000);
            byte[] levelData = ((byte[][]) resources[6])[level];
            layers = levelData[0];
            columnCount3 = levelData[1];
            colorCount2 = levelData[2];
            int entries = (levelData.length - 3) / 4;
            boolean same = true;
            int[][] layout;
            int[][][] volume;
            // Regenerate until the layout differs from the previous one
            do {
                layout = new int[entries][3];
                volume = new int[layers][columnCount3][colorCount2];
                blockTotal = 0;
                for (int k = 0; k < entries; k++) {
                    byte layer = levelData[3 + (k << 2)];
                    byte column = levelData[3 + (k << 2) + 1];
                    int count = FixedMath.randomRange(levelData[3 + (k << 2) + 2], levelData[3 + (k << 2) + 3]);
                    for (int m = 0; m < count; m++) {
                        // Fills cells 0..count-1 along the second axis at the entry's column on
                        // the third axis. count must not exceed columnCount3, and column must be
                        // below colorCount2.
                        volume[layer][m][column] = 1;
                    }
                    layout[k][0] = layer;
                    layout[k][1] = column;
                    layout[k][2] = count;
                    blockTotal += count;
                }
                // previousLayout survives between calls, and a different entry count counts as
                // different. A level with only one possible layout would loop here forever when it
                // is built twice in a row.
                if (previousLayout == null || previousLayout.length != layout.length) {
                    same = false;
                } else {
                    for (int k = 0; k < previousLayout.length; k++) {
                        if (previousLayout[k][0] != layout[k][0] || previousLayout[k][1] != layout[k][1] || previousLayout[k][2] != layout[k][2]) {
                            same = false;
                            break;
                        }
                    }
                }
            } while (same);
            previousLayout = layout;
            resetTimer();
            board.releaseAll();
            for (int l = 0; l < layers; l++) {
                for (int c = 0; c < columnCount3; c++) {
                    for (int r = 0; r < colorCount2; r++) {
                        ActorSprite sprite;
                        // Empty cells get a hidden sprite with the default blockState. Filled
                        // cells get blockState 1.
                        if (volume[l][c][r] == 0) {
                            sprite = board.spawn(1, 0, 0, 0);
                            sprite.visible = false;
                        } else {
                            // Filled cells are only spawned when they lie on a face through the
                            // origin; interior filled cells get no sprite.
                            if (l != 0 && c != 0 && r != 0) {
                                continue;
                            }
                            sprite = board.spawn(1, 0, 0, 0);
                            sprite.visible = false;
                            sprite.blockState = 1;
                        }
                        sprite.phase = l;
                        sprite.slotIndex = c;
                        sprite.targetIndex = r;
                        sprite.setAnimation(52, 0);
                        // isoAxisOffsets holds an x,y step for each axis: [0,1] for the layer,
                        // [2,3] for the column, [4,5] for r. The origin is at (120, 130).
                        sprite.posX = 120 + (isoAxisOffsets[0] * l) + (isoAxisOffsets[2] * c) + (isoAxisOffsets[4] * r);
                        sprite.posY = 130 + (isoAxisOffsets[1] * l) + (isoAxisOffsets[3] * c) + (isoAxisOffsets[5] * r);
                    }
                }
            }
            // Sort sprites by distance from the origin, farthest first
            Vector sorted = new Vector();
            int size = board.activeList.size();
            int[] scores = new int[size];
            for (int k = 0; k < size; k++) {
                ActorSprite sprite = (ActorSprite) board.activeList.elementAt(k);
                int d2 = sprite.slotIndex * sprite.slotIndex + sprite.targetIndex * sprite.targetIndex;
                scores[k] = sprite.phase * sprite.phase + d2;
            }
            // Selection sort by l² + c² + r², largest first. It takes O(n²) time. Taken entries
            // are set to -1 so they are never picked again. Among equal scores, the earlier sprite
            // comes first.
            for (int k = 0; k < size; k++) {
                int best = -1;
                long bestScore = -1L;
                for (int m = 0; m < size; m++) {
                    if (bestScore < scores[m]) {
                        bestScore = scores[m];
                        best = m;
                    }
                }
                sorted.addElement(board.activeList.elementAt(best));
                scores[best] = -1;
            }
            board.activeList = sorted;
            phase = 0;
            lastRow = columnCount3 - 1;
            // Rebuilds buttonSet with 3 or 4 sprites, each spawned with kind k and the layer
            // count.
            if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
                buttonSet.releaseAll();
                buttonSet = null;
                int poolSize = FixedMath.randomBetween(3, 4);
                buttonSet = new SpritePool(13, poolSize, 0);
                for (int k = 0; k < poolSize; k++) {
                    buttonSet.spawn(k, layers, 0, 0);
                }
            }
    }

    /**
     * Moves activeCount to another card whose face is not 1. When every face is 1 (sum equals
     * length) nothing moves, which also keeps the skip loops below from spinning forever.
     */
    private static void moveCursor(int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < cardFaces.length; i3++) {
            i2 += cardFaces[i3];
        }

        if (i2 != cardFaces.length) {
            if (i == KEY_UP) {
                do {
                    // Adding count - 1 steps back one without going negative: with 6 cards, 0
                    // becomes 5.
                    activeCount = (activeCount + bonusData[level2][0] - 1) % bonusData[level2][0];
                } while (cardFaces[activeCount] == 1);
            } else {
                if (i == KEY_DOWN) {
                    do {
                        activeCount = (activeCount + 1) % bonusData[level2][0];
                    } while (cardFaces[activeCount] == 1);
                } else {
                    if ((i == 130 || i == KEY_FIRE2) && layoutType == 2) {
                        int i4;
                        int i5;
                        int i6;
                        // Cards form two rows of columns; i4..i5 is the row not holding
                        // activeCount.
                        if (activeCount > columns - 1) {
                            i4 = 0;
                        } else {
                            i4 = columns;
                        }

                        if (activeCount > columns - 1) {
                            i5 = columns - 1;
                        } else {
                            i5 = (columns << 1) - 1;
                        }

                        i6 = 0;
                        for (int i7 = i4; i7 <= i5; i7++) {
                            i6 += cardFaces[i7];
                        }

                        // A completely filled other row leaves the cursor where it is.
                        if (i6 != columns) {
                            // Keeps the column in the other row: with columns 4, activeCount 6
                            // gives (10 % 4) + 0 = 2.
                            activeCount = (activeCount + columns) % columns + i4;
                            if (cardFaces[activeCount] == 1) {
                                // From a filled card, searches rightward in the left half and
                                // leftward otherwise, wrapping inside the row.
                                if (activeCount % columns <= columns / 2) {
                                    do {
                                        activeCount = (activeCount - i4 + 1) % columns + i4;
                                    } while (cardFaces[activeCount] == 1);
                                } else {
                                    do {
                                        activeCount = (activeCount - i4 + columns - 1) % columns + i4;
                                    } while (cardFaces[activeCount] == 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void loadStage2(int i) {
        stopSoundThread(SFX_TIMER_DOWN);

        int[] data = ((int[][]) resources[8])[i];
        rows = data[1];
        cols = data[2];
        cellSizeSmall = data[3];
        cellSizeLarge = data[4];
        fieldX = data[0];
        extraCount = 3;
        spriteBase2 = (0 + (cellSize3 * 9));
        ActorSprite actorSprite;
        int i5;
        int i7;
        int i8;
        int i9;
        int i11;
        int i12;
        int i13;
        int i16;

        board.releaseAll();
        // Tiles sit 240 apart from x = 360. i6 is the x one step past the last tile, e.g. 1080 for
        // 3 tiles, and every sprite's second point is its x shifted left by i6.
        int i6 = ((tileTotal = FixedMath.randomRange(rows, cols)) * 240 + 360);
        boolean[] usedColors = new boolean[4];
        for (int i2 = 0; i2 < tileTotal; i2++) {
            actorSprite = board.spawn(1, 0, 0, 0);
            i5 = (i2 * 240 + 360);
            actorSprite.setPos(i5, 200);
            actorSprite.randomizeParams(i5, 200, (i5 - i6), 200);
            i7 = FixedMath.randomRange(0, 3);
            // Probes for a distinct color out of 4; more than 4 tiles would loop forever.
            while (usedColors[i7]) {
                i7 = (i7 + 1) % 4;
            }
            usedColors[i7] = true;
            actorSprite.setAnimation(SPRITE_TILE_GET, spriteBase2 + i7);
        }

        // Each of the i17 sprites needs its own symbol out of 12 and its own slot out of 4 per
        // tile, so i17 must not exceed 12 or tileTotal * 4.
        boolean[] usedSymbols = new boolean[12];
        boolean[] usedSlots = new boolean[tileTotal << 2];
        int i17 = FixedMath.randomRange(cellSizeSmall, cellSizeLarge);
        for (int i18 = 0; i18 < i17; i18++) {
            i8 = FixedMath.randomRange(0, 11);
            while (usedSymbols[i8]) {
                i8 = (i8 + 1) % 12;
            }
            usedSymbols[i8] = true;
            i9 = FixedMath.randomRange(0, (tileTotal << 2) - 1);
            while (usedSlots[i9]) {
                i9 = (i9 + 1) % (tileTotal << 2);
            }
            usedSlots[i9] = true;
            ActorSprite actorSprite2 = board.spawn(1, 0, 0, 0);
            // Slot i9 is position i13 on tile i12: i9 = 6 gives tile 1, position 2, x = 600 - 89 +
            // 96 = 607.
            i12 = i9 / 4;
            i13 = i9 % 4;
            i11 = (i12 * 240 + 360);
            i16 = (i11 - 89 + (i13 * 48)); // x
            actorSprite2.randomizeParams(i16, 131, (i16 - i6), 131); // y=131
            actorSprite2.setAnimation(SPRITE_TILE_RNG, i8 + 4);
            if (i18 == 0) {
                extraOffset = i8;
                pickedRow = i12;
                hintOffsetA = i13;
                // Adding 1..3 modulo 4 never lands back on hintOffsetA.
                hintOffsetB = (i13 + FixedMath.randomRange(1, 3)) % 4;
            }
        }

        // Every slot left free gets a filler sprite, so each tile ends with 4 slot sprites.
        for (int i18 = 0; i18 < (tileTotal << 2); i18++) {
            if (!usedSlots[i18]) {
                ActorSprite actorSprite3 = board.spawn(1, 0, 0, 0);
                i12 = i18 / 4;
                i13 = i18 % 4;
                i11 = (i12 * 240 + 360);
                i16 = (i11 - 89 + (i13 * 48)); // x
                actorSprite3.randomizeParams(i16, 131, (i16 - i6), 131); // y
                actorSprite3.setAnimation(SPRITE_TILE_GET, (cellSize3 * 9) + 4);
            }
        }

        actorSprite = board.spawn(1, 0, 0, 0);
        int i19 = 112;
        actorSprite.setPos(i19, 200);
        actorSprite.randomizeParams(i19, 200, (i19 - i6), 200);
        actorSprite.setAnimation(54, cellSize3 + 27);
        actorSprite = board.spawn(1, 0, 0, 0);
        // Equals i6 + 8, just past the last tile; the sprite at 112 caps the other end.
        i9 = ((tileTotal - 1) * 240 + 360 + 240 + 8);
        actorSprite.setPos(i9, 200);
        actorSprite.randomizeParams(i9, 200, (i9 - i6), 200);
        actorSprite.setAnimation(54, cellSize3 + 30);
        phase = 1;
        frameDuration = TURN_TIME;
        columnCount2 = tileTotal;
        if (flipped) {
            columnCount2 = 4;
        }

        hintCards = new int[columnCount2];
        for (int i2 = 0; i2 < columnCount2; i2++) {
            if (flipped) {
                // Relies on the first tileTotal active sprites being the tiles from the first
                // loop. With flipped, cards come in pairs from tiles pickedRow and pickedRow + 1.
                i12 = (int) ((pickedRow + i2 / 2) % tileTotal);
                ActorSprite actorSprite4 = board.getActive(i12);
                hintCards[i2] = actorSprite4.animId + 5;
            } else {
                i12 = (int) ((pickedRow + i2) % tileTotal);
                ActorSprite actorSprite4 = board.getActive(i12);
                hintCards[i2] = actorSprite4.animId + 5;
            }

        }
        currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
        // For an odd currentIndex, cards A A B B become A B B A.
        if (flipped && (currentIndex & 1) == 1) {
            int i3 = hintCards[1];
            hintCards[1] = hintCards[3];
            hintCards[3] = i3;
        }

        currentStep = getLevelBonus(tileTotal);
    }

    private static void loadRound(int i) {
        int[] data = ((int[][]) resources[11])[i];
        roundBase = data[0];
        minLength2 = data[1];
        maxLength2 = data[2];
        for (int i2 = 0; i2 < 4; i2++) {
            items[i2].setAnimation(SPRITE_TILE_RNG, i2 + 16);
        }

        int i3 = FixedMath.randomRange(minLength2, maxLength2);
        sequence = new int[i3];
        playerIndexCursor = 0;
        // Values are 0-3, and draws repeat until no two neighbours are equal.
        for (int i4 = 0; i4 < i3; i4++) {
            sequence[i4] = FixedMath.randomRange(0, MAX_NUMBER) % 4;
            while (i4 > 0 && sequence[i4] == sequence[i4 - 1]) {
                sequence[i4] = (FixedMath.randomRange(0, MAX_NUMBER) % 4);
            }
        }

        phase = 2;
        resetCooldowns();
        markTimer(0, roundBase);
        markTimer(1, 300);
    }

    private static void initTile(int i) {
        ActorSprite lutActor = items[i];
        lutActor.spriteSetId = 55;
        lutActor.animId = i;
        lutActor.frameIndex = 0;
        lutActor.frameTicks = 0;
        lutActor.animDone = false;
        playMusicTrack((int) (roundBase >> 1));
        // Stopping first makes sound i restart when it is already playing.
        stopSoundThread(i);
        playSound(i);
    }

    /**
     * Builds columnCount2 boards of 16 cells, in 4 rows of 4. A cell is 0 when empty. Otherwise
     * its low 8 bits hold the index of its partner cell. 256 marks an end cell, and 512 marks a
     * start cell, which also carries a value 0-7 from bit 16 up.
     */
    private static void loadPuzzle(int i) {
        int[] data = ((int[][]) resources[13])[i];
        roundCount = data[0];
        columnCount2 = data[1];
        pairCount = data[2];
        startShift = FixedMath.randomRange(0, 7);
        boardStates = (int[][]) Array.newInstance(Integer.TYPE, new int[]{columnCount2, 16});
        int[] firstState = boardStates[0];
        for (int i2 = 0; i2 < roundCount; i2++) {
            int length = firstState.length;
            int randomRange = FixedMath.randomRange(0, length - 1);
            while (firstState[randomRange] != 0) {
                randomRange = (randomRange + 1) % length;
            }
            // Reserves the start cell so the partner search below cannot pick it; its real value
            // is written at the end of the pass. Each pair takes two cells, so 2 * roundCount must
            // not exceed 16 or a probe never ends.
            firstState[randomRange] = 1;
            int i3 = randomRange / 4;
            // Candidate partners span the next three rows, wrapping past 16. For randomRange = 5
            // (row 1) this is 8..19, i.e. cells 8-15 and 0-3, so a partner is never in its own
            // row.
            int i4 = (i3 + 4) * 4 - 1;
            int randomRange2 = FixedMath.randomRange((i3 + 1) * 4, i4);
            int i5 = randomRange2;
            // Probes forward up to i4 first, and walks backward from there only if that finds
            // nothing free.
            while (firstState[i5 % length] != 0 && i5 != i4) {
                i5++;
            }
            if (firstState[i5 % length] == 0) {
                randomRange2 = i5;
            }
            while (firstState[randomRange2 % length] != 0 && randomRange2 >= 0) {
                randomRange2--;
            }
            randomRange2 %= length;
            firstState[randomRange2] = (randomRange | 256);
            firstState[randomRange] = (512 | randomRange2) | ((startShift + i2) % 8) << 16;
        }

        for (int i6 = 1; i6 < columnCount2; i6++) {
            boolean z;
            do {
                int[] state = boardStates[i6];
                int length2 = firstState.length;
                // Each retry starts again from the first board, so a board differs from it by at
                // most pairCount moves.
                System.arraycopy(firstState, 0, state, 0, length2);
                for (int i7 = 0; i7 < pairCount; i7++) {
                    int randomRange3 = FixedMath.randomRange(0, length2 - 1);
                    // Needs at least one filled cell, i.e. roundCount >= 1, or this probe never
                    // ends.
                    while (state[randomRange3] == 0) {
                        randomRange3 = (randomRange3 + 1) % length2;
                    }
                    // i8 is the chosen cell's partner. Its new spot i9 must be in another row and
                    // must differ from where it is now.
                    int i8 = state[randomRange3] & 255;
                    int i9 = i8;
                    while (i9 == i8) {
                        int length3 = state.length;
                        int i10 = randomRange3 / 4;
                        i9 = FixedMath.randomRange((i10 + 1) * 4, (i10 + 4) * 4 - 1) % length3;
                    }
                    // On a free target the partner moves and the chosen cell is repointed; the
                    // -256 mask keeps its flag and high bits.
                    if (state[i9] == 0) {
                        state[i9] = state[i8];
                        state[i8] = 0;
                        state[randomRange3] = (state[randomRange3] & -256) | i9;
                    } else {
                        // On an occupied target the two cells swap, and the occupant's own partner
                        // (low 8 bits of i11) is repointed to i8 so links stay two-way.
                        int i11 = state[i9];
                        state[i9] = state[i8];
                        state[randomRange3] = (state[randomRange3] & -256) | i9;
                        state[i8] = i11;
                        int i12 = i11 & 255;
                        state[i12] = (state[i12] & -256) | i8;
                    }
                }

                // regenerate while this state repeats an earlier one
                z = false;
                for (int i13 = 0; i13 < i6; i13++) {
                    int[] earlier = boardStates[i13];
                    int[] current = boardStates[i6];
                    boolean z2 = true;
                    // All 16 cells are compared. A match with any earlier board forces a new try,
                    // so pairCount 0 with more than one board never ends.
                    for (int i14 = 0; i14 < earlier.length; i14++) {
                        if (earlier[i14] != current[i14]) {
                            z2 = false;
                        }
                    }

                    if (z2) {
                        z = true;
                    }
                }

            } while (z);
        }

        frameDuration = TURN_TIME;
        fadePos = 360;
        hintCards = new int[columnCount2];
        currentIndex = FixedMath.randomRange(0, columnCount2 - 1);
        currentStep = getLevelBonus(columnCount2);
        phase = 0;
    }

    /**
     * Replaces only the first match; without one, s comes back unchanged. "abcab", "ab", "x" gives
     * "xcab".
     */
    public static String replaceFirst(String s, String pattern, String repl) {
        String newStr = s;
        int index = s.indexOf(pattern);
        if (index >= 0) {
            String start = s.substring(0, index);
            String end = "";
            if ((index + pattern.length()) < s.length()) {
                end = s.substring((pattern.length() + index), s.length());
            }
            newStr = new StringBuffer().append(start).append(repl).append(end).toString();
        }
        return newStr;
    }

    private static void drawLine(int i, int i2, int i3, int i4, int i5) {
        if (i5 == 1) {
            graphics.drawLine(i, i2, i3, i4);
        } else {
            // After this swap i >= i3, so dy below is never negative.
            if (i <= i3) {
                int i6 = i2;
                i2 = i4;
                i4 = i6;
                i6 = i;
                i = i3;
                i3 = i6;
            }

            int dx = i2 - i4; // y axis
            int dy;
            int dz;

            // Both deltas are halved together until the squared length is at most 32767, so
            // shifting it left by 16 below still fits an int. The direction, which is all the
            // offsets need, is kept.
            for (dy = (i - i3); (dy * dy) + (dx * dx) > 32767; dy = dy / 2) {
                dx = dx / 2;
            }

            // fixed-point square root of the length
            dz = (65536 + (((dy * dy) + (dx * dx)) << 16)) >> 1;

            // Newton steps for the square root in 16.16, starting from (1 + L*L) / 2. For deltas 3
            // and 4 it settles near 5.0, i.e. 327680.
            for (int i7 = 0; i7 < 8; i7++) {
                dz = (dz + divFixed(((dy * dy) + (dx * dx)) << 16, dz)) >> 1;
            }

            int halfWidth = divFixed(i5 << 16, 131072);
            // halfWidth is i5 / 2 in 16.16 (131072 is 2.0). cosX and cosY scale it by each delta
            // over the length, giving an offset perpendicular to the line. A horizontal line of
            // width 4 gets corners 2 pixels above and below each end.
            int cosX = roundFixed(divFixed(mulFixed(halfWidth, dy << 16), dz));
            int cosY = (roundFixed(divFixed(mulFixed(halfWidth, dx << 16), dz)) >> 16);
            int sinY = -(cosX >> 16);
            int[] xs = new int[4];
            int[] ys = new int[4];
            xs[0] = (i3 + cosY);
            xs[1] = (i3 - cosY);
            xs[2] = (i + cosY);
            xs[3] = (i - cosY);
            ys[0] = (i4 + sinY);
            ys[1] = (i4 - sinY);
            ys[2] = (i2 + sinY);
            ys[3] = (i2 - sinY);
            // bubble sort the corners by y
            for (int pass = 0; pass < 3; pass++) {
                for (int i8 = 0; i8 < 3 - pass; i8++) {
                    if (ys[i8 + 1] < ys[i8]) {
                        int temp = ys[i8];
                        int t3 = xs[i8];
                        ys[i8] = ys[i8 + 1];
                        ys[i8 + 1] = temp;
                        xs[i8] = xs[i8 + 1];
                        xs[i8 + 1] = t3;
                    }
                }
            }

            graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
            // Corners are sorted by y. This x-order test picks the second triangle so the two
            // together cover the quad.
            if ((xs[1] <= xs[0] && xs[3] <= xs[2]) || (xs[0] <= xs[1] && xs[2] <= xs[3])) {
                graphics.fillTriangle(xs[1], ys[1], xs[2], ys[2], xs[3], ys[3]);
            } else {
                graphics.fillTriangle(xs[0], ys[0], xs[2], ys[2], xs[3], ys[3]);
            }

            // Round caps of diameter i5 on both ends.
            graphics.fillArc((i3 - (i5 / 2)), (i4 - (i5 / 2)), i5, i5, 0, 360);
            graphics.fillArc((i - (i5 / 2)), (i2 - (i5 / 2)), i5, i5, 0, 360);
        }
    }

    /**
     * Fills the buffer once and blits it in strips as tall as it holds at width w. A w above the
     * buffer length makes the strip height 0, and the division below fails. With a 4800 buffer and
     * w 240, strips are 20 rows, and h 50 gives two strips plus a 10-row remainder.
     */
    private static void drawTiled(CanvasPainter painter, int x, int y, int w, int h, int color) {
        if (w != 0 && h != 0) {
            int i6 = pixelBuffer2.length / w;
            int i7 = h / i6;
            int i8 = h % i6;
            // With no full strip, only w * h entries are drawn.
            int i9 = i7 == 0 ? (w * h) : (w * i6);

            for (int i = 0; i < i9; i++) {
                pixelBuffer2[i] = color;
            }

            for (int i = 0; i < i7; i++) {
                painter.drawRgb(pixelBuffer2, 0, w, x, y, w, i6, true);
                y += i6;
            }

            if (i8 > 0) {
                painter.drawRgb(pixelBuffer2, 0, w, x, y, w, i8, true);
            }

        }
    }

    private static void setMessage(String s, boolean z) {
        panelState = 0;
        lastPosition = 100;
        String buildLabel = buildLabel(s);
        // GameLayout is redone only when the text changes; the background flag and state apply on
        // every call.
        if (currentText == null || !currentText.equals(buildLabel)) {
            runState = 0;
            currentText = buildLabel;
            linesPerPage = 4;
            // Called for its effect on textWidth, which is read right after.
            measureText(buildLabel, 16, 128);
            int i = 154 - GameEngine.textWidth;
            int i4 = GameEngine.textWidth;
            int i2 = measureText(buildLabel, 16, i4);

            // Lines are 18 pixels. The box is capped at 72 (4 lines) at y 128; otherwise its
            // bottom sits at 200. A height of 90 is 5 lines, 2 pages.
            int i5 = i2 / 18;
            int i3;
            if (i2 < 72) {
                i3 = 200 - i2;
            } else {
                i2 = 72;
                i3 = 128;
            }

            pageCount = (i5 / linesPerPage);
            listX = i;
            listY = i3;
            listWidth = i4;
            listHeight = i2;
            if (i5 % linesPerPage != 0) {
                pageCount++;
            }

            currentPage = 0;
        }

        hideBackground = z;
        if (z) {
            setScrollOffset(53);
        } else {
            setSelectionFromInt(53);
        }

    }

    private static void updateTimer() {
        timeLeft -= frameDelta;
        // Warnings are skipped only when nextState is nonzero and commandArg is 13. The 5000 check
        // comes first so the lower band wins, and both calls repeat every frame while in a band.
        if (nextState == 0 || commandArg != 13) {
            if (timeLeft < 5000L) {
                stopSoundThread(32);
                Thread.yield();
                playMusic(31);
            } else if (timeLeft < 15000L) {
                stopSoundThread(getMenuKind());
                Thread.yield();
                playMusic(32);
            }
        }

    }

    private static void drawTitle(int textId, int y) {
        drawLabel(labels[textId], y);
    }

    private static void drawTitle() {
        measureText(labels[categoryIndex + 0], 5, 8, textColor + 0);
        int i = GameEngine.textWidth;
        sprites[8].setFrame(textColor);
        sprites[8].drawTile(graphics, 1, ((i + 5 - 240) + 2), 0, 0);
    }

    private static void updateScroll() {
        int i;
        if (isFirstRun() && gameMode3 == 1) {
            if (result == 1) {
                if (speedSetting == 1) {
                    level2 += 10;
                } else if (speedSetting == 0) {
                    level2 += 8;
                } else {
                    level2 += 5;
                }
            } else {
                // Moves halfway from the last value: lastScrollX 20 and level2 40 give 30.
                level2 = (lastScrollX + ((level2 - lastScrollX) / 2));
            }

            lastScrollX = level2;
            if (winCount2 + lossCount >= 3) {
                setScrollOffset(12);
            }

        } else {
            itemEnd = 99;
            if (gameMode3 != 0 && gameMode3 != 2 && gameMode3 != 3 && (gameMode3 != 2 || subMode != 0)) {
                level2 = (int) (scrollStart2 + (pointsGained));
            } else {
                i = cellSize3 * 33;
                level2 = (int) (pointsGained + i);
                // A negative pointsGained is floored at the base and coins are reset.
                if (level2 < i) {
                    level2 = i;
                    coins = 0;
                }
            }

            if (level2 < 0) {
                level2 = 0;
            }

            if (level2 > itemEnd) {
                level2 = itemEnd;
            }

            // This clamp runs after the 0..itemEnd one, so it can leave level2 outside that range.
            if (gameMode3 == 1) {
                if (level2 < rollScore - 10) {
                    level2 = rollScore - 10;
                }

                if (level2 > rollScore + 20) {
                    level2 = rollScore + 20;
                }
            }

        }
    }

    /**
     * Returns the first active sprite whose countLeft equals id, or null when none does.
     */
    private static ActorSprite findTileById(int id) {
        for (int i = 0; i < board.activeList.size(); i++) {
            ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
            if (id == sprite.countLeft) {
                return sprite;
            }
        }
        return null;
    }

    private static void accumulateTime() {
        if (drawEnabled) {
            idleTime += frameDelta;
        }
    }

    private static void loadLevel(int i) {
        int[] data = ((int[][]) resources[14])[i];
        gridWidth = data[0];
        gridHeight = data[1];
        columnCount2 = data[2];
        // data[3] counts from 1, while bonusValues is indexed from 0.
        bonusCount = data[3] - 1;
        maxDepth = bonusValues[bonusCount];
        colorCount = data[4];
        groupSize = data[5];
        boolean[] used = new boolean[maxDepth];
        GameEngine.hintCards = new int[columnCount2];
        int i2 = FixedMath.randomRange(0, MAX_NUMBER) % colorCount;
        int[] cards = GameEngine.hintCards;
        for (int i3 = 0; i3 < columnCount2; i3++) {
            // The first groupSize cards, or all of them when groupSize is 0, get distinct values
            // below maxDepth, so that count must not exceed maxDepth.
            if (groupSize == 0 || i3 < groupSize) {
                cards[i3] = FixedMath.randomRange(0, maxDepth - 1);
                while (used[cards[i3]]) {
                    cards[i3] = ((cards[i3] + 1) % maxDepth);
                }

                used[cards[i3]] = true;
                // color index goes in the high 16 bits
                cards[i3] = (((i2 + i3) % colorCount) << 16) + cards[i3];
            } else {
                // Later cards repeat card i3 % groupSize with its color moved on by i3 /
                // groupSize. With groupSize 2 and colorCount 3, card 0 with color 1 and value 7
                // makes card 2 color 2, value 7.
                int i4 = cards[i3 % groupSize];
                int color = ((i4 >> 16 & 65535) + i3 / groupSize) % colorCount;
                cards[i3] = (color << 16) + (i4 & 65535);
            }
        }

        animGrid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{gridWidth, gridHeight});
        for (int i5 = 0; i5 < columnCount2; i5++) {
            // Each card index goes once into a free random cell, stored plus one so 0 still means
            // empty. i8 caps the probe at one sweep when the grid is full.
            int randomRange = FixedMath.randomRange(0, (gridWidth * gridHeight) - 1);
            int i6 = randomRange % gridWidth;
            int i7 = randomRange / gridWidth;
            int i8 = gridWidth * gridHeight;
            while (animGrid[i6][i7] != 0 && i8 >= 0) {
                randomRange = (randomRange + 1) % (gridWidth * gridHeight);
                i6 = randomRange % gridWidth;
                i7 = randomRange / gridWidth;
                i8--;
            }

            animGrid[i6][i7] = i5 + 1;
        }

        for (int i9 = 0; i9 < gridWidth; i9++) {
            for (int i10 = 0; i10 < gridHeight; i10++) {
                // Empty cells get a random card and placed cells drop back to their index, so
                // every card appears at least once.
                if (animGrid[i9][i10] == 0) {
                    animGrid[i9][i10] = FixedMath.randomRange(0, columnCount2 - 1);
                } else {
                    int[] column;
                    int i11 = i9;
                    column = animGrid[i11];
                    int i12 = i10;
                    column[i12] = (column[i12] - 1);
                }

            }
        }

        currentStep = getLevelBonus(columnCount2);
        frameDuration = TURN_TIME;
        phase = 0;
        cellCursor = 0;
    }

    /**
     * screenStateD holds rows of 13 slots. Kind 1..13 picks the column and a random row picks the
     * row, e.g. kind 5 in row 2 is slot 30. Kind 0 returns -1 and marks nothing. If every row is
     * filled for that kind, the loop never ends.
     */
    private static int allocateSlot(int kind) {
        if (kind == 0) {
            return -1;
        }
        int slot;
        do {
            slot = (FixedMath.randomBetween(0, 3) * SLOT_COUNT) + kind - 1;
        } while (screenStateD[slot] == SLOT_FILLED);
        screenStateD[slot] = 1;
        return slot;
    }

    // Runs the setup work for the state held in currentState.
    private static void handleState() {
        // States without a case here, such as 1, 31, 47, 53, 61, 70, 72 and anything above 73, do
        // nothing on entry.
        int i;
        switch (currentState) {
            case 0:
                for (i = 0; i < 41; i++) {
                    // Only sound slots whose low four bits equal 2 are stopped; slots in any other
                    // state are left alone.
                    if ((soundIds[i] & 15) == 2) {
                        stopSoundThread(i);
                    }
                }
                dragging = false;
                for (i = 0; i < bitmask.length; i++) {
                    bitmask[i] = 0;
                }
                scrollX = 0;
                scrollY = 0;
                gridOffsetX = 240;
                gridOffsetY = 320;
                // bitmask is zeroed first, so index 1 holding the mode and index 3 holding
                // the mode-4 bit are the only entries set here.
                int gm = gameMode;
                bitmask[1] = gm;
                if (gameMode == 1) {
                    markBit(new int[]{0});
                    markBit(new int[]{1});
                }
                if (gameMode == 4) {
                    // The % 32 keeps the shift count in 0..31 for a non-negative table entry, so
                    // exactly one bit is set; for example an entry of 37 gives 1 << 5 = 32.
                    int bitVal = 1 << (gameInfo[(version << 1) + 1] % 32);
                    bitmask[3] = bitVal;
                    usbConnected = false;
                    extraSprites = null;
                    drawSelectedGame();
                    lastPosition = 0;
                    int opCode = getMenuKind() + 182 - 5;
                    // A failing op is swallowed so the rest of the state setup, frameDelay and
                    // loadPhase, still runs.
                    try {
                        executeOp(opCode);
                    } catch (Exception e) {
                    }
                }
                if (gameMode == 2) {
                    markBit(new int[]{1});
                    sprites[11] = null;
                    sprites[2] = null;
                }
                frameDelay = 100;
                loadPhase = -2;
                flushCanvasB();
                break;
            case 2:
                initTable();
                break;
            case 3:
                playMusic(4);
                break;
            case 4:
                dealTableau();
                break;
            case 5:
                initStats();
                break;
            case 6:
                resetScores();
                break;
            case 7:
                resetTimer();
                break;
            case 8:
                board = new SpritePool(2, 16, 0);
                buttonSet = new SpritePool(1, 16, 1);
                cells2 = new ActorSprite[5][6];
                setupMapLevel(difficulty);
                break;
            case 9:
                // The resources slots must already hold the cast type; a different object there
                // throws ClassCastException before any group is built.
                levelBytes = (byte[][]) resources[0];
                board = new SpritePool(3, 6, 0);
                startLevel();
                subState = 2;
                mapView = new SpritePool(1, 8, 2);
                stepDelay = 30;
                elapsedTimeMilliSeconds = 0;
                pendingItems = new Vector();
                break;
            case 10:
                introStep = 0;
                introTimer = -1;
                layoutChanged = true;
                flushCanvasB();
                // flushCanvasB runs while introTimer is -1; it is set to 0 only after the flush
                // and the frame selection.
                sprites[7].setFrame(selectedFrame);
                introTimer = 0;
                clearCurrentSlot();
                introSoundPlayed = false;
                break;
            case 11:
                updateScore();
                break;
            case 12:
                stopSoundThread(31);
                stopSoundThread(32);
                resultShown = false;
                resultSaved = false;
                // This guard also covers the case with no answers at all, which would otherwise
                // divide by zero; 3 good and 1 bad give 75.
                if (goodAnswerCount == 0) {
                    scoreAccuracy = 0;
                } else {
                    scoreAccuracy = (goodAnswerCount * 100) / (goodAnswerCount + badAnswerCount);
                }
                if (holdTime > bestScore) {
                    bestScore = holdTime;
                }
                computeSpeed();
                computeComments();
                computeFinalMark();
                if (markHistory == null) {
                    markHistory = new byte[5];
                }
                // markHistory holds five entries, so roundIndex must stay within 0..4 here;
                // roundMarks is indexed the same way below.
                markHistory[roundIndex] = (byte) finalMark;

                // The thresholds run from high to low and each later match overwrites the earlier
                // one, so the smallest bound reached decides. A result of 350 ends at rank 4 with
                // animFrame 7, and a result above 1000 gives rank 0 with animFrame 13.
                int result = score;
                animFrame = 13;
                int newRank;
                if (result <= 1000) {
                    animFrame = 13;
                    newRank = 1;
                } else {
                    newRank = 0;
                }
                if (result <= 800) {
                    animFrame = 11;
                    newRank = 2;
                }
                if (result <= 600) {
                    animFrame = 9;
                    newRank = 3;
                }
                if (result <= 400) {
                    newRank = 4;
                    animFrame = 7;
                }
                if (result <= 200) {
                    newRank = 5;
                    animFrame = 5;
                }
                if (result <= 100) {
                    newRank = 6;
                    animFrame = 3;
                }
                if (playMode == 1 && playVariant == 0) {
                    if (isFirstRun()) {
                        playerRatings[profileIndex] += difficulty * 10 / 3;
                    } else {
                        // A result above 1000 adds a flat 60 without using the average.
                        if (result > 1000) {
                            playerRatings[profileIndex] += 60;
                        } else {
                            // Ratings 0..1000 map the expected result onto 200..500; a rating of
                            // 500 gives 350.
                            int avg = (playerRatings[profileIndex] * 300) / 1000 + 200;
                            if (result != avg) {
                                // Below the average the rating drops by up to 30 in proportion to
                                // the gap, and above it rises by up to 60. With an average of 350,
                                // a result of 250 gives (-100*30)/350 = -8, truncated toward zero,
                                // and a result of 700 gives (350*60)/650 = 32.
                                int delta1 = (result < avg) ? ((result - avg) * 30) / avg : 0;
                                int delta2 = (result > avg) ? ((result - avg) * 60) / (1000 - avg) : delta1;
                                playerRatings[profileIndex] += delta2;
                            }
                        }
                        // The rating is kept within 0..1000 after this adjustment.
                        if (playerRatings[profileIndex] > 1000) {
                            playerRatings[profileIndex] = 1000;
                        }
                        if (playerRatings[profileIndex] < 0) {
                            playerRatings[profileIndex] = 0;
                        }
                    }
                }
                rank = newRank;
                stopSoundThread(getMenuKind());
                setScrollOffset(33);
                if (playMode == 1) {
                    roundMarks[roundIndex] = finalMark;
                    // A lower score counts as the best result and a higher one as the worst.
                    // Outside variant 0 the best owner is taken from version, not from the
                    // profile.
                    if (score < bestResult) {
                        bestResult = score;
                        if (playVariant == 0) {
                            bestResultOwner = profileIndex;
                        } else {
                            bestResultOwner = version;
                        }
                    }
                    if (score > worstResult) {
                        worstResult = score;
                        worstResultOwner = profileIndex;
                    }
                }
                // elapsedTicks restarts from zero so the result screen is timed from this point.
                elapsedTicks = 0L;
                break;
            case 13:
                loadConfig(pauseMenuItems, pauseMenuIds);
                resetLayout();
                configValues[9] = 0;
                if (playMode == 1) {
                    // configTable[1][1] is 0 in play mode 1 and 1 in every other mode.
                    configTable[1][1] = 0;
                } else {
                    configTable[1][1] = 1;
                }
                stopSoundThread(getMenuKind());
                stopSoundThread(32);
                stopSoundThread(31);
                break;
            case 14:
                board = new SpritePool(6, 128, 0);
                setupBubbleLevel(difficulty);
                break;
            case 15:
                choiceGrid = (int[][]) resources[2];
                createChoiceBoard();
                board = new SpritePool(4, 4, 0);
                startRound2();
                break;
            case 16:
                boardLayouts = (int[][]) resources[4];
                board = new SpritePool(7, 20, 0);
                numberOfElement = -1;
                resetLevel();
                break;
            case 17:
                board = new SpritePool(1, 6, 0);
                setupStyleLevel(difficulty);
                initSprites(27, 0x1000, 0, 1024, 0, 0, 0, 240, 320, 8);
                break;
            case 18:
                board = new SpritePool(1, 256, 0);
                if (playMode == 2 || (playMode == 1 && playVariant == 1)) {
                    // The second group is built only in the versus setup. Otherwise
                    // buttonSet keeps whatever it held before, which may be a group from an
                    // earlier state.
                    buttonSet = new SpritePool(13, 4, 0);
                }
                buildLayeredLevel(difficulty);
                break;
            case 19:
                bonusTable = (int[][]) resources[7];
                board = new SpritePool(10, 10, 0);
                initDeck();
                mapView = new SpritePool(1, 10, 2);
                break;
            case 20:
                // This is the same versus test used for state 18.
                versusMode = playMode == 2 || (playMode == 1 && playVariant == 1);
                board = new SpritePool(1, 32, 0);
                loadStage2(difficulty);
                break;
            case 21:
                stageData = (int[][]) resources[9];
                prepareStage1();
                board = new SpritePool(9, 5, 0);
                initBoard();
                break;
            case 22:
                initButtons();
                break;
            case 23:
                levelChoices = (int[][]) resources[10];
                layoutReady = false;
                buildLevelChoices();
                stepLength = 40;
                stepDelay = 30;
                choiceCount = 5;
                break;
            case 24:
                loadMapPuzzle();
                break;
            case 25:
                resultShown = false;
                resultSaved = false;
                computeSpeed();
                computeComments();
                computeFinalMark();
                // Each nonzero mark has three consecutive panels, picked with randomBetween(0, 2);
                // mark 2 starts at panel 303, and mark 0 always uses 299.
                if (finalMark == 0) {
                    drawPanel2(299, 40);
                } else {
                    drawPanel2((finalMark - 1) * 3 + 300 + FixedMath.randomBetween(0, 2), 40);
                }
                flushCanvasB();
                elapsedTicks = 0L;
                break;
            case 26:
                loadPuzzle(difficulty);
                initSprites(27, 0x1000, 0, 1024, 0, 0, 0, 240, 320, 8);
                break;
            case 27:
                levelTables = (int[][]) resources[12];
                layoutReady = false;
                initLevelTables();
                break;
            case 28:
                loadLevel(difficulty);
                break;
            case 29:
                loadData();
                break;
            case 30:
                gameData = (int[][]) resources[17];
                layoutReady = false;
                initGame();
                break;
            case 32:
                runLoop();
                break;
            case 33:
                initBoardPatterns(difficulty);
                break;
            case 34:
                initTable2();
                break;
            case 35:
                scrambleData = (int[][]) resources[20];
                layoutReady = false;
                setupScrambleRound();
                break;
            case 36:
                setupSequenceLevel(difficulty);
                break;
            case 37:
                ballParams = (int[][]) resources[23];
                ballState = new int[2][2];
                setupBall();
                break;
            case 38:
                setupRoutes();
                break;
            case 39:
                boardData = (int[][]) resources[25];
                setupBoard();
                break;
            case 40:
                introDone = 1;
                flushCanvasB();
                break;
            case 41:
                initButtons2();
                break;
            case 42:
                resetTables();
                break;
            case 43:
                initStageTables();
                break;
            case 44:
                startRound2();
                break;
            case 45:
                elapsedTicks = 0L;
                profileIndex = 0;
                if (playVariant == 2) {
                    subState = 0;
                    markLimit = 70;
                    // The three round marks are summed and treated as 0..18, with the ends mapped
                    // exactly and without jitter.
                    int sum = roundMarks[0] + roundMarks[1] + roundMarks[2];
                    int mappedScore;
                    if (sum == 0) {
                        mappedScore = 20;
                    } else if (sum == 18) {
                        mappedScore = 70;
                    } else {
                        // This maps 0..18 onto 20..70 with a jitter of ±1, so a sum of 9 gives 45
                        // ± 1. The clamps below keep the jitter from leaving 20..70.
                        mappedScore = sum * 50 / 18 + 20 + FixedMath.randomRange(-1, 1);
                    }
                    if (mappedScore < 20) {
                        mappedScore = 20;
                    }
                    if (mappedScore > 70) {
                        mappedScore = 70;
                    }
                    finalScore = mappedScore;
                    pushTile(86, 85, (byte) finalScore);
                    if (finalScore == 20) {
                        drawPanel2(318, 40);
                    } else {
                        // Each band of ten scores shares a panel: 21..30 uses 319 and 61..70 uses
                        // 323.
                        drawPanel2((finalScore - 21) / 10 + 319, 40);
                    }
                    updateCellSize(finalScore);
                    // Variant 2 writes its owner and record to saveData 402 and 397, and the other
                    // variants use 401 and 396.
                    saveData[402] = (byte) bestResultOwner;
                    saveData[397] = (byte) resultRecord;
                } else {
                    subState = 1;
                    markLimit = 100;
                    int sum = roundMarks[0] + roundMarks[1] + roundMarks[2];
                    int mappedScore;
                    if (sum == 0) {
                        mappedScore = 0;
                    } else if (sum == 18) {
                        mappedScore = 100;
                    } else {
                        // This maps 0..18 onto 0..100 with a jitter of ±2, so a sum of 9 gives 50
                        // ± 2 before clamping.
                        mappedScore = sum * 100 / 18 + FixedMath.randomRange(-2, 2);
                    }
                    if (mappedScore < 0) {
                        mappedScore = 0;
                    }
                    if (mappedScore > 100) {
                        mappedScore = 100;
                    }
                    finalScore = mappedScore;
                    pushTile(94, 84, (byte) finalScore);
                    if (finalScore == 0) {
                        drawPanel2(324, 40);
                    } else if (finalScore < 15) {
                        drawPanel2(325, 40);
                    } else if (finalScore < 30) {
                        drawPanel2(326, 40);
                    } else if (finalScore < 50) {
                        drawPanel2(327, 40);
                    } else if (finalScore < 60) {
                        drawPanel2(328, 40);
                    } else if (finalScore < 70) {
                        drawPanel2(329, 40);
                    } else if (finalScore < 80) {
                        drawPanel2(330, 40);
                    } else if (finalScore < 90) {
                        drawPanel2(331, 40);
                    } else if (finalScore < 100) {
                        drawPanel2(332, 40);
                    } else {
                        drawPanel2(333, 40);
                    }
                    updateCellSize(finalScore);
                    saveData[401] = (byte) bestResultOwner;
                    saveData[396] = (byte) resultRecord;
                }
                // The saveData bytes written above are stored only by this call.
                persistState(true);
                break;
            case 46:
                showRanking();
                break;
            case 48:
                showHistory();
                break;
            case 49:
                modeIndex = 0;
                loadRecentScores();
                showLabel(548, 0, 70, 13, 242, 155, 56, 0, 3);
                break;
            case 50:
                loadConfig(resultTable, resultValues);
                resetLayout();
                resultValues[9] = 0;
                // resultTable[3][2] is 1 except on the first run.
                resultTable[3][2] = !isFirstRun() ? 1 : 0;
                break;
            case 51:
                loadConfig(statsTable, statsValues);
                resetLayout();
                statsValues[9] = 0;
                break;
            case 52:
                initRound();
                break;
            case 54:
                enteredCode = "";
                cursorRow = 0;
                cursorCol = 0;
                loadName();
                drawPanel2(115, 40);
                break;
            case 55:
                if ((saveData[394] & 2) == 2) {
                    // nameFlag changes only when bit 2 of saveData[394] is set; otherwise it keeps
                    // its earlier value.
                    nameFlag = saveData[382] != 0 ? 1 : 0;
                }
                drawPanel2(120, 40);
                break;
            case 56:
                loadDateDigits();
                break;
            case 57:
                initPositionRandom();
                break;
            case 58:
                panelIndex = 0;
                showLabel(124, 0, 0, 15, 40, 135, 160, 0, 8);
                break;
            case 59:
                initParticles();
                break;
            case 60:
                flushCanvasB();
                // The session clock starts before the pending items are reset and the selected
                // game is drawn.
                sessionStartTime = System.currentTimeMillis();
                resetPending();
                drawSelectedGame();
                stopSoundThread(getMenuKind());
                break;
            case 62:
                buildLevel(difficulty);
                break;
            case 63:
                moverData = (int[][]) resources[26];
                initMovers();
                break;
            case 64:
                initLanes();
                break;
            case 65:
                initTrack();
                break;
            case 66:
                clearCurrentSlot();
                break;
            case 67:
                loadConfig(moverTable, moverValues);
                resetLayout();
                configValues[9] = 0;
                selectedFrame = 0;
                break;
            case 68:
                subState = 0;
                computeBonusFrames();
                showLabel(bonusFrame, 0, 0, 15, 40, 135, 160, 0, 8);
                break;
            case 69:
                showVersionInfo();
                break;
            case 71:
                infoPage = 0;
                infoScroll = 0;
                infoDelay = 35;
                subState = 0;
                markTimer(0, 300);
                showLabel(1435, 0, 70, 10, 242, 155, 56, 0, 3);
                break;
            case 73:
                if (sprites[12] == null) {
                    try {
                        executeOp(12);
                    } catch (Exception e) {
                        new StringBuffer("#----Exception: ").append(e);
                    }
                }
                // The loop has no break, so the last size that matches decides the stage. If
                // requestedSize is -1, or no size matches, currentStage is left unchanged.
                for (int i3 = 0; i3 < boardSizes.length && requestedSize != -1; i3++) {
                    if (requestedSize == boardSizes[i3]) {
                        currentStage = i3;
                    }
                }
                break;
            default:
                break;
        }
    }

    // Maps an index onto a range that is mirrored back at its end.
    private static int mirrorIndex(int index) {
        // end is twice the full span, which is where the mirrored side ends.
        int end = (boardRows3 + boardCols) << 1;
        // Indices below boardCols give 0, the next boardRows3 indices count up from 0, the
        // next boardCols indices hold at boardRows3 - 1, and after that the index runs back
        // down. With offset 2 and count 5 (end = 14), inputs 1, 4, 8, 10 and 13 give 0, 2, 4, 3
        // and 0, and inputs of 14 or more give negative results.
        return index < boardCols ? 0 : (index >= boardRows3 + boardCols && index < boardRows3 + (boardCols << 1) ? boardRows3 - 1 : (index < boardRows3 + boardCols ? index - boardCols : end - index - 1));
    }

  // Draws the screen belonging to the current state.
  private static void drawScreen() {
    // A game whose code or data are lost draws nothing.
    if (isLostGame()) {
      return;
    }
    // States without a case (31, 70, 72 and anything above 73) draw nothing here.
    switch (currentState) {
      case 0:
        {
          int palette = fontPalette;
          if (loadingStyle == 4) {
            drawOverlay(palette);
            sprites[104].drawTile(graphics, 0, 120, 160, 0);
            drawLoadingTips();
            // The frame is filled and outlined first so that the progress bar is drawn over it.
            fillColorRect(graphics, 78, 304, 84, 9, 16777215);
            drawRect(graphics, 78, 304, 84, 9, 16777215);
            // The inner bar is at most 80 pixels inside the 84-pixel frame. Half the load (30 of
            // 60) gives 40 pixels. frameDelay must be nonzero, and loadPhase must not exceed it
            // for the bar to stay inside the frame.
            int barWidth = loadPhase * 80 / frameDelay;
            fillColorRect(graphics, 80, 306, barWidth, 5, progressColors[palette]);
            break;
          }
          if (loadingStyle == 2) {
            drawOverlay(palette);
            sprites[104].drawTile(graphics, 0, 120, 160, 0);
            drawSpriteFrame(51, 0, animTime, 120, 140);
            measureText(
                replaceFirst(labels[1502], "[V]", new StringBuffer().append(averageScore()).toString()),
                120,
                80,
                fontPalette | 0x1010);
            if (rankFlags[0]) {
              // Relies on lastTextWidth from the drawText just above, so the badge sits left of
              // that text. It must stay after that call.
              drawSprite(110, getRankFrame(), 120 - GameEngine.lastTextWidth / 2 - 1, 80);
            }
            blinkStyle = 31;
            drawBlink(true, 0, 0);
            fillColorRect(graphics, 78, 168, 84, 9, 16777215);
            drawRect(graphics, 78, 168, 84, 9, 16777215);
            // Same 80-pixel scaling as the other loading bars, drawn higher on the screen.
            int barWidth = loadPhase * 80 / frameDelay;
            fillColorRect(graphics, 80, 170, barWidth, 5, progressColors[palette]);
            break;
          }
          drawBackground(0);
          drawSpriteFrame(2, 1, stateTicks[stateDepth], 0, 0);
          fillColorRect(graphics, 78, 268, 84, 9, 16777215);
          drawRect(graphics, 78, 268, 84, 9, 16777215);
          // Same 80-pixel scaling as the other loading bars.
          int barWidth = loadPhase * 80 / frameDelay;
          fillColorRect(graphics, 80, 270, barWidth, 5, progressColors[palette]);
          break;
        }
      case 1:
        drawBackground(16777215);
        drawSpriteFrame(2, 1, stateTicks[stateDepth], 0, 0);
        break;
      case 2:
        {
          drawOverlay(0);
          drawBlink(true, 0, 0);
          loadConfig(topMenuItems, topMenuLayout);
          // Each menu is loaded and its flag set before clearCellFlags. Only the focused menu gets
          // the header bar.
          configLoaded = topRowFocused;
          drawSlots();
          if (topRowFocused) {
            drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 43);
          }
          loadConfig(mainMenuItems, mainMenuLayout);
          configLoaded = !topRowFocused;
          drawSlots();
          if (!topRowFocused) {
            drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 43);
          }
          drawHeader(true, 35, 0);
          drawSprite(mapKeyGroup(GameEngine.category), getFrameOffset(GameEngine.category), 120, 23);
          // slideOffset starts at -200, so the badge begins off the left edge and slides in as the
          // offset rises to 0.
          drawSprite(114, 22, slideOffset + 160, 113);
          int score = averageScore();
          if (isFirstRun()) {
            measureText("?", slideOffset + 160, 113, 4112);
          } else {
            // One frame per 10 points from frame 23, capped at 10 steps: 87 gives frame 31, and
            // 100 or more gives 33.
            drawSprite(114, Math.min(score / 10, 10) + 23, slideOffset + 160, 113);
            measureText(
                replaceFirst(labels[1502], "[V]", new StringBuffer().append(score).toString()),
                slideOffset + 160,
                113,
                4112);
          }
          // The scroll arrows show only when the right menu has focus and its second entry's
          // second value is 1.
          if (!topRowFocused && mainMenuItems[1][1] == 1) {
            drawSpriteFrame(115, 0, stateTicks[stateDepth], slideOffset + 64, 188);
            drawSpriteFrame(115, 1, stateTicks[stateDepth], slideOffset + 64, 294);
          }
          break;
        }
      case 3:
        {
          sprites[11].drawTile(graphics, 0, 120, 160, 0);
          int spriteId = mapKeyGroup(GameEngine.category);
          int cat = GameEngine.category;
          int frame;
          // Categories map to frames; category 5 and any category not listed use frame 1.
          if (cat == 2) {
            frame = 3;
          } else if (cat == 1) {
            frame = 5;
          } else if (cat == 3) {
            frame = 7;
          } else if (cat == 4) {
            frame = 9;
          } else if (cat != 5) {
            if (cat == 10) {
              frame = 5;
            } else if (cat == 12) {
              frame = 3;
            } else if (cat == 11) {
              frame = 7;
            } else if (cat == 6) {
              frame = 9;
            } else {
              frame = 1;
            }
          } else {
            frame = 1;
          }
          drawSprite(spriteId, frame, 120, 160);
          // Blinks: the prompt is shown 5 ticks out of every 10.
          if (animTime % 10L < 5L) {
            measureText(labels[406], 120, 290, 16);
          }
          break;
        }
      case 4:
        drawOverlay(GameEngine.themeIndex);
        loadConfig(menuCItems, categoryMenuLayout);
        drawSlots();
        drawHeader(true, GameEngine.themeIndex + 63, GameEngine.themeIndex);
        sprites[108].setFrame(GameEngine.themeIndex);
        drawSprite(108, 0, 200, 80);
        drawSprite(106, GameEngine.themeIndex + 7, 200, 56);
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 5:
        drawOverlay(0);
        loadConfig(statsRows, statsLayout);
        drawSlots();
        drawHeader(true, 38, 0);
        drawProgressBar();
        drawHeaderBar(407, 408);
        break;
      case 6:
        {
          int theme = GameEngine.themeIndex;
          // Modes 2 and 3 override the chosen theme with themes 5 and 6.
          int isMode2 = gameMode == 2 ? 1 : 0;
          int isMode3 = gameMode == 3 ? 1 : 0;
          if (isMode2 != 0) {
            theme = 5;
          }
          if (isMode3 != 0) {
            theme = 6;
          }
          drawOverlay(theme);
          loadConfig(slotConfigs, slotState);
          drawSlots();
          drawHeader(true, 73, theme);
          // This moves opposite to slideOffset: at -200 the text is at x 437, off screen, and it
          // reaches x 237 at offset 0.
          measureText(labels[categoryTextBase + 0], 237 - slideOffset, 40, theme | 0x5020);
          drawProgressBar();
          drawHeaderBar(407, 408);
          break;
        }
      case 7:
        drawEntryScreen();
        break;
      case 8:
        drawBoard();
        break;
      case 9:
        drawResults();
        break;
      case 10:
        {
          drawPlayfield();
          drawSpriteFrame(7, introFrame, stateTicks[stateDepth], 120, 120);
          int textId = categoryTextBase + 465;
          // Mode 2, and mode 1 with sub-mode 1, take their text from a lookup instead of the fixed
          // offset.
          if ((gameMode != 2 && (gameMode != 1 || subMode != 1) ? 0 : 1) != 0) {
            textId = lookupTextIndex(5, categoryTextBase) + 495;
          }
          // The band is 20 pixels taller than the wrapped text.
          int textHeight = measureWrappedText(labels[textId], 4112, 228) + 20;
          // Translucent band framed by light and dark lines behind the text
          graphics.setColor(16777215);
          graphics.drawLine(0, 179, 240, 179);
          graphics.setColor(0);
          graphics.drawLine(0, 178, 240, 178);
          drawTiled(graphics, 0, 180, 240, textHeight, 2130706432);
          graphics.setColor(16777215);
          graphics.drawLine(0, textHeight + 180, 240, textHeight + 180);
          graphics.setColor(0);
          graphics.drawLine(0, textHeight + 181, 240, textHeight + 181);
          // The text is prefixed with "|" and the palette number, the same form used by other text
          // draws here.
          drawWrappedText(
              new StringBuffer("|").append(fontPalette).append(labels[textId]).toString(), 120, 190, 4112, 228);
          break;
        }
      case 11:
        {
          drawPlayfield();
          drawHud();
          break;
        }
      case 12:
        {
          drawSummaryBackground();
          sprites[6].setFrame(fontPalette);
          if (gameMode == 1 && !isFirstRun()) {
            setupMenuSprites();
            // During the first 50 ticks the start time keeps being reset, so the 3800 ms delays
            // below count from the end of the intro animation.
            if (stateTicks[stateDepth] < 50) {
              drawSpriteFrame(6, resultFrameFor(GameEngine.category), stateTicks[stateDepth], 120, 160);
              startTimeMillis = System.currentTimeMillis();
              break;
            }
            if (stateTicks[stateDepth] >= 50) {
              // Tick 55 is used to hold the animation on a fixed pose after the intro.
              drawSpriteFrame(6, resultFrameFor(GameEngine.category), 55L, 120, 160);
              // Only a 4-pixel strip of this sprite is drawn; the clip is then restored to the
              // full 240x320 screen.
              graphics.setClipRegion(0, 100, 240, 4);
              sprites[8].drawTile(graphics, 0, 120, 100, 0);
              graphics.setClipRegion(0, 0, 240, 320);
              drawLoadingProgress(75, fontPalette);
              if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
                // bonusShown makes the jingle start only once. bonusDone below makes the grade
                // sound play only once, after the jingle.
                if (!bonusShown) {
                  playSound(23);
                  bonusShown = true;
                }
                sprites[113].drawTile(graphics, gradeIndex, 97, 216, 0);
              }
              // Once the grade jingle has finished, announce the grade
              if (!isPlaying(23) && bonusShown && !bonusDone) {
                bonusDone = true;
                // Grades 0-1, 2-3 and 4 or more each get their own sound.
                if (gradeIndex <= 1) {
                  playSound(38);
                } else if (gradeIndex <= 3) {
                  playSound(37);
                } else {
                  playSound(36);
                }
                // The tick counter restarts at 3 once the grade has been announced.
                elapsedTicks = 3L;
                gradeAnnounced = true;
              }
              if (animTime % 10L < 5L && System.currentTimeMillis() - startTimeMillis >= 3800L) {
                measureText(labels[406], 120, 290, fontPalette | 0x1010);
              }
            }
            break;
          }
          setupMenuSprites();
          int cat = GameEngine.category;
          drawSpriteFrame(6, cat == 2 ? 2
                  : cat == 1 ? 4
                  : cat == 3 ? 6
                  : cat == 4 ? 8
                  : cat == 5 ? 10 : cat == 10 ? 14 : cat == 12 ? 12 : cat == 11 ? 16 : cat == 6 ? 18 : 0,
              stateTicks[stateDepth],
              120, 160);
          break;
        }
      case 13:
        setupMenuSprites();
        loadConfig(pauseMenuItems, pauseMenuIds);
        drawSlots();
        drawHeaderBar(407, 408);
        break;
      case 14:
        setupMenuSprites();
        drawSelectionScreen();
        if (answerState == -1) {
          measureText(
              new StringBuffer("|9").append(labels[1416]).append(getLevelIndex() + 1).toString(), 120, 190, 4112);
        }
        drawTimer();
        drawTitle();
        break;
      case 15:
        drawPhaseScreen();
        break;
      case 16:
        setupMenuSprites();
        drawTimer();
        drawTitle();
        if (drawEnabled) {
          board.tickAll();
          if (roundPhase == 2) {
            drawLabel(labels[514], 60);
          }
        }
        if (roundPhase < 0) {
          drawPair(labels[512], labels[513], 1, 60, 101, dialogY + 0, false, 30, 15, 15, true);
          promptX = 100;
          promptY = 245;
          if (answerState == -1) {
            measureText(new StringBuffer().append(labels[524]).append(countdown).toString(), 120, 180, 4121);
          }
        }
        break;
      case 17:
        paintGame();
        break;
      case 18:
        setupMenuSprites();
        drawTitle();
        drawTimer();
        if (subState == 11) {
          // Substate 11 raises the entry limit to 50 every frame it is drawn.
          entryLimit = 50;
        }
        if (board != null) {
          board.tickAll();
        }
        if ((gameMode == 2 || gameMode == 1 && subMode == 1) && buttonSet != null && drawEnabled) {
          buttonSet.tickAll();
        }
        if (subState == 11 && answerState == -1) {
          measureText(new StringBuffer().append(labels[505]).append(" ").append(countdown).toString(), 120, 250, 4112);
        }
        if (drawEnabled && subState != 11) {
          inputText = "";
          sprites[52].setFrame(0);
          drawPair(labels[516], labels[517], fontPalette, 230, 52, 0, true, 28, 14, 11, false);
          inputDone = false;
          drawEntryScreen();
        }
        break;
      case 19:
        drawPlayState();
        break;
      case 20:
        drawMenuScreen();
        break;
      case 21:
        setupMenuSprites();
        drawTimer();
        drawTitle();
        if (drawEnabled) {
          buttonSet.tickAll();
          switch (roundPhase) {
            case 2:
              board.tickAll();
              drawLabel(labels[509], 60);
              break;
            case 3:
              {
                drawPair(labels[519], labels[520], 2, 60, 103, (dialogRow << 1) + 12, false, 15, 10, 15, true);
                break;
              }
            case 4:
              {
                drawPair(labels[519], labels[520], 2, 60, 103, (dialogRow << 1) + 12, false, 15, 10, 15, true);
                drawHud();
                break;
              }
            default:
              break;
          }
        }
        break;
      case 22:
        setupMenuSprites();
        if (answerState == -1) {
          ActorSprite actor = board.getActive(actorIds[actorIndex]);
          drawSpriteFrame(102, 15, stateTicks[stateDepth], actor.posX, actor.posY - 22);
        }
        drawTimer();
        drawTitle();
        if (drawEnabled) {
          board.tickAll();
          // Maps a slider value of 0..300 onto x 120..290; a value of 150 puts the label at x 205.
          // Negative values move it left of centre.
          int markerX = (int) (sliderValues[1] * 170L / 300L) + 120;
          drawLabel("", 50);
          if (roundPhase == 0 || roundPhase == 2) {
            measureText(labels[521], markerX, 59, 4113);
          }
          // The second label and its animation appear only in phases 1 and 3.
          if (roundPhase != 1 && roundPhase != 3) {
            break;
          }
          measureText(labels[522], markerX, 59, 4113);
          drawSpriteFrame(102, 7, stateTicks[stateDepth], 120, 200);
        }
        break;
      case 23:
        drawChoiceScreen();
        break;
      case 24:
        drawMapPuzzle();
        break;
      case 25:
        {
          sprites[104].setFrame(fontPalette);
          sprites[104].drawTile(graphics, 0, 120, 160, 0);
          drawHeader(false, 74, fontPalette);
          drawLoadingProgress(0, fontPalette);
          System.currentTimeMillis();
          int anim = mascotAnim;
          // Before 3800 ms the mascot is held on its first frame. After that elapsedTicks advances
          // each draw, clamped to the animation's last frame.
          if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
            drawSpriteFrame(
                109, anim, Math.min(elapsedTicks, sprites[109].getTotalDuration(mascotAnim) - 1), scrollX + 240, 320);
            elapsedTicks += 1L;
          } else {
            drawSpriteFrame(109, anim, 0L, scrollX + 240, 320);
          }
          // The banner and the blinking prompt appear 400 ms after the mascot starts. Here the
          // blink uses elapsedTicks, not animTime.
          if (System.currentTimeMillis() - startTimeMillis >= 4200L) {
            drawBanner();
            if (elapsedTicks % 10L < 5L) {
              measureText(labels[406], 120, 305, fontPalette + 4112);
            }
          }
          if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
            if (!bonusShown) {
              playSound(23);
              bonusShown = true;
            }
            sprites[113].drawTile(graphics, gradeIndex, 97, 146, 0);
          }
          // Once the grade jingle has finished, announce the grade
          if (!isPlaying(23) && bonusShown && !bonusDone) {
            bonusDone = true;
            if (gradeIndex <= 1) {
              playSound(38);
            } else if (gradeIndex <= 3) {
              playSound(37);
            } else {
              playSound(36);
            }
            // The tick counter restarts at 3 once the grade has been announced.
            elapsedTicks = 3L;
            gradeAnnounced = true;
          }
          break;
        }
      case 26:
        sprites[99].setFrame(2);
        drawSprite(99, 0, 120, 160);
        drawQuizBoard();
        if (drawEnabled) {
          // The first row is only highlighted once the second row has come to rest at x 120.
          boolean highlight = (roundPhase == 3 || answerState == 1) && secondRowX == 120;
          int[] firstRow = cardRows[0];
          int rowX = cardRowX;
          drawConnections(firstRow, rowX, 118, 96, true, highlight, false);
          drawSprite(34, 1, rowX, 118);
          drawSprite(34, 0, rowX, 118);
          drawLabel(labels[530], 203);
          drawOptions(hintSelection, hintStart);
          // revealHints is true only around this one call and is cleared right after, so other
          // hint draws are not affected.
          revealHints = subState == 11 || roundPhase == 3;
          drawRowItems(101, hintValues, hintStart, hintEnd, 58, hintSelection, 102, 14);
          revealHints = false;
          if (roundPhase == 2 || subState == 11) {
            int currentX = secondRowX;
            int secondX = subState == 11 ? 120 : currentX;
            // Adding the length before the modulo keeps the index in range when hintEnd is below
            // hintStart. With 4 rows, hintEnd 1 and hintStart 3 select row 2.
            drawConnections(
                cardRows[(hintEnd - hintStart + cardRows.length) % cardRows.length],
                secondX, 118, 96, false, false, false);
          }
          if (roundPhase == 3) {
            drawConnections(cardRows[0], secondRowX, 118, 96, false, false, false);
          }
        }
        drawTitle();
        drawTimer();
        break;
      case 27:
        drawLevelResult();
        break;
      case 28:
        setupMenuSprites();
        if (drawEnabled) {
          // Each card is 26 pixels wide, and the two grids are placed symmetrically about x 125.
          // With 4 cards (104 pixels) they start at x 53 and x 197.
          int gridWidth = cardCount * 26;
          drawGrid(105 - gridWidth / 2, false, 0);
          drawGrid(gridWidth / 2 + 145, true, highlightedCell);
          drawSpriteFrame(102, 1, stateTicks[stateDepth], 120, 125);
          drawLabel(labels[532], 228);
          drawItemRow(35, hintValues, true, 0, hintEnd, 36, hintSelection, -13, -13, 102, 17);
        }
        drawTitle();
        drawTimer();
        break;
      case 29:
        drawGameOver();
        break;
      case 30:
        drawAnswers();
        break;
      case 32:
        setupMenuSprites();
        if (drawEnabled) {
          drawMaze(graphics);
          measureText(new StringBuffer().append(labels[1429]).append(" ").append(moveCount).toString(), 120, 288, 18);
          drawLabel(labels[535], 30);
          drawAnimation();
          int mazeWidth = gridCols * cellSize;
          int mazeHeight = gridRows * cellSize;
          // Shift binds looser than subtraction, so this is (240 - mazeWidth) / 2. A 6-column maze
          // with 30-pixel cells is 180 wide and starts at x 30; rows get the same centring plus 12
          // pixels.
          int originX = 240 - mazeWidth >> 1;
          int originY = (320 - mazeHeight >> 1) + 12;
          int targetX = targetCol * cellSize;
          int targetY = targetRow * cellSize;
          int startX = startCol * cellSize;
          int startY = startRow * cellSize;
          // Interpolate the marker between start and target cell
          int currentX = startX + (targetX - startX) * moveStep / 4;
          int currentY = startY + (targetY - startY) * moveStep / 4;
          // The marker frame is the larger grid side minus 5, capped at 11. An 8x6 maze gives
          // frame 3, and anything 16 or larger gives 11.
          int markerFrame = Math.max(gridCols, gridRows) + 0 - 5;
          drawSpriteFrame(14, markerFrame > 11 ? 11 : markerFrame, stateTicks[stateDepth],
              originX + currentX + cellSize / 2, originY + currentY + cellSize / 2);
          if (showTargetHighlight) {
            // The highlight frames sit 24 above the marker frames and are capped at 33 the same
            // way.
            int highlightFrame = Math.max(gridCols, gridRows) + 24 - 5;
            drawSpriteFrame(14, highlightFrame > 33 ? 33 : highlightFrame, stateTicks[stateDepth],
                originX + currentX + cellSize / 2, originY + currentY + cellSize / 2);
          }
          measureText(new StringBuffer(" ").append(moveCount).toString(),
              originX + currentX + cellSize / 2, originY + currentY - 18 + 5, 18);
          board.tickAll();
        }
        drawTitle();
        drawTimer();
        break;
      case 33:
        setupMenuSprites();
        if (drawEnabled) {
          drawLabel(labels[536], 210);
          drawMenuIcons();
          drawRows(hintSelection, hintStart);
          // revealHints is set just for the following draw and cleared after it.
          revealHints = subState == 11;
          drawRowItems(101, hintValues, hintStart, hintEnd, 58, hintSelection, 15, 0);
          revealHints = false;
        }
        drawTitle();
        drawTimer();
        break;
      case 34:
        drawOddWordGame();
        break;
      case 35:
        drawScrambleGame();
        break;
      case 36:
        setupMenuSprites();
        if (drawEnabled) {
          if (drawComparison(false)) {
            String equalText = new StringBuffer("=").append(equalValue).toString();
            // Sign -1 shows "<", any other non-zero sign shows ">", and 0 shows "=" with
            // equalValue.
            measureText(compareSign != 0
                    ? new StringBuffer().append(compareSign == -1 ? "<" : ">").append(compareValue).toString()
                    : equalText,
                compareOffsetX + 120,
                170, 20499);
          }
          if (roundPhase == 2 && answerState == -1) {
            drawComparison(true);
          }
          drawLabel(labels[539], 50);
          drawItemRow(16, hintValues, true, hintStart, hintEnd, 50, hintSelection, 0, compactHints ? -10 : 0, 102, 6);
        }
        drawTitle();
        drawTimer();
        // The header bar appears only in phase 1 while moves remain.
        if (remainingMoves > 0 && roundPhase == 1) {
          drawHeaderBar(-1, 6);
        }
        break;
      case 37:
        setupMenuSprites();
        drawTimer();
        drawTitle();
        if (drawEnabled) {
          drawLabel(labels[540], 60);
          graphics.setColor(0);
          drawPolygon(shapeX, shapeY + 30, shapeSize);
          graphics.setColor(6711039);
          drawOutline(outlineX, outlineY + 30, outlineSize);
        }
        break;
      case 38:
        setupMenuSprites();
        if (drawEnabled) {
          drawColumns();
          drawLabel(labels[541], 38);
          // revealHints is set just for the following draw and cleared after it.
          revealHints = subState == 11;
          drawItemRow(17, hintValues, true, hintStart, hintEnd, columnsRowY, hintSelection, 0, 0, 17, 7);
          revealHints = false;
          drawSprite(17, ballFrame + 20, ballX, ballY + 84);
        }
        drawTitle();
        drawTimer();
        break;
      case 39:
        drawSelection();
        break;
      case 40:
        {
          int palette = fontPalette;
          if (!overGameplay) {
            palette = 0;
            drawOverlay(0);
          } else {
            setupMenuSprites();
          }
          drawWrappedText(labels[messageIndex], 120, 80, palette | 0x5010, 220);
          drawItemList(120, 200, palette);
          break;
        }
      case 41:
        drawOverlay(0);
        loadConfig(choiceGridA, choiceGridAOffsets);
        drawSlots();
        if (gameMode == 1) {
          drawHeader(true, 37, 0);
        } else {
          drawHeader(true, 72, 0);
        }
        // This forces fontPalette to 0, which also affects every later screen that reads it.
        fontPalette = 0;
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 42:
        drawOverlay(5);
        loadConfig(trialMenuItems, trialMenuLayout);
        drawSlots();
        sprites[108].setFrame(5);
        drawSprite(108, 0, 200, 80);
        drawSprite(106, 12, 200, 56);
        drawHeader(true, 70, 5);
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 43:
        drawOverlay(6);
        loadConfig(challengeMenuItems, challengeMenuLayout);
        drawSlots();
        sprites[108].setFrame(6);
        drawSprite(108, 0, 200, 80);
        drawSprite(106, 13, 200, 56);
        drawHeader(true, 71, 6);
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 44:
        drawScoreScreen();
        break;
      case 45:
        sprites[104].setFrame(fontPalette);
        sprites[104].drawTile(graphics, 0, 120, 160, 0);
        drawHeader(true, 39, 0);
        if (roundPhase == 0) {
          sprites[47].setAlpha(143);
          sprites[50].setAlpha(143);
          sprites[50].drawTile(graphics, 2, 120, 130, 0);
          measureText(labels[544], 120, 50, 4112);
          int target = targetScore;
          // Count the displayed score up towards the target
          if (elapsedTicks <= 40L && elapsedTicks > 20L) {
            // Each tick from 21 to 40 moves the shown score by the remaining gap times (ticks -
            // 20) / 20. At tick 40 the factor is 1, so the value lands exactly on the target. From
            // 0 towards 60 it reads 3 at tick 21 and 8 at tick 22.
            displayedScore = (int) (displayedScore + (target - displayedScore) * (elapsedTicks - 20L) / 20L);
            playSound(40);
          }
          measureText(new StringBuffer().append(displayedScore).toString(), 120, 85, 16401);
          // Frames follow tens of the target: 30 gives 1, 50 gives 3, and both 60 and 70 give 4.
          sprites[48].setFrame(target == 70 ? 4 : target / 10 - 2);
          sprites[48].drawTile(graphics, 0, 75, 120, 0);
        } else {
          sprites[47].setAlpha(143);
          sprites[50].setAlpha(143);
          sprites[50].drawTile(graphics, 3, 120, 170, 0);
          sprites[47].setAlpha(255);
          sprites[50].setAlpha(255);
          sprites[50].drawTile(graphics, 0, 120, 170, 0);
          int target = targetScore;
          // Count the displayed score up towards the target
          if (elapsedTicks <= 40L && elapsedTicks > 20L) {
            long previous = displayedScore;
            // Same count-up as in phase 0. The product is computed in long because elapsedTicks is
            // a long.
            displayedScore = (int) ((target - displayedScore) * (elapsedTicks - 20L) / 20L + previous);
            playSound(40);
          }
          // Fill gauge clipped to the current score
          if (displayedScore <= 100) {
            // Moving the clip top up by the score shows more of the gauge: score 0 clips from y
            // 157, score 100 from y 57. Above 100 no clip is set and the whole gauge shows.
            graphics.setClipRegion(0, 157 - displayedScore, 240, 320);
          }
          sprites[50].drawTile(graphics, 1, 120, 170, 0);
          graphics.setClipRegion(0, 0, 240, 320);
          measureText(labels[545], 150, 70, 16);
          measureText(new StringBuffer().append(displayedScore).append("+").toString(), 150, 112, 16400);
          // One frame per 20 points, starting at frame 3; a shown score of 45 uses frame 5.
          sprites[47].drawTile(graphics, displayedScore / 20 + 3, 220, 65, 0);
        }
        drawSpriteFrame(109, mascotAnim,
            Math.min(stateTicks[stateDepth], sprites[109].getTotalDuration(mascotAnim) - 1), scrollX + 240, 320);
        drawBanner();
        if (animTime % 10L < 5L && elapsedTicks > 80L) {
          measureText(labels[406], 120, 305, 4112);
        }
        // Both sprites are left at alpha 0 when this screen is done, not at the values used above.
        sprites[47].setAlpha(0);
        sprites[50].setAlpha(0);
        break;
      case 46:
        drawOverlay(0);
        loadConfig(infoMenuItems, infoMenuLayout);
        drawSlots();
        drawHeader(true, 39, 0);
        drawProgressBar();
        drawHeaderBar(407, 408);
        break;
      case 47:
        {
          drawOverlay(0);
          drawHeader(true, 82, 0);
          drawAwardBackground();
          byte iconId = saveData[403];
          sprites[iconSpriteFor(iconId)].setFrame(0);
          drawSprite(iconSpriteFor(iconId), iconFrameFor(iconId), 120, 160);
          drawSprite(iconSpriteFor(iconId), iconOverlayFor(iconId), 120, 160);
          measureText(labels[83], 120, 240, 16);
          // One text per 5 points of average score: an average of 85 uses text 254.
          measureText(labels[averageScore() / 5 + 237], 120, 260, 4113);
          drawHeaderBar(-1, 408);
          break;
        }
      case 48:
        drawStatPage();
        break;
      case 49:
        drawPageFrame();
        break;
      case 50:
        drawOverlay(0);
        loadConfig(tutorialMenuItems, tutorialMenuIds);
        drawBlink(true, 0, 0);
        drawSlots();
        drawHeader(true, 32, 0);
        if (isSoftkeyHidden()) {
          drawHeaderBar(-1, 408);
          break;
        }
        if (tutorialPage < 3) {
          drawHeaderBar(1501, 408);
          break;
        }
        drawHeaderBar(407, 408);
        break;
      case 51:
        setupMenuSprites();
        loadConfig(helpMenuItems, helpMenuIds);
        drawHeaderBar(1501, 408);
        drawSlots();
        break;
      case 52:
        {
          if (entryViewMode == 0) {
            drawOverlay(0);
            drawHeader(false, 41, 0);
          } else {
            setupMenuSprites();
          }
          // entryTextMode is true only while this screen draws its labels.
          entryTextMode = true;
          if (entryViewMode == 1) {
            measureText(labels[41], 120, GameLayout.titleY, entryPalette + 4112);
          }
          drawPanel(panelFrames, GameLayout.headerY - GameLayout.panelTopMargin,
              320 - GameLayout.panelBottomMargin - (GameLayout.headerY - GameLayout.panelTopMargin));
          measureText(labels[entryGroup + 63], 120, GameLayout.headerY, entryPalette + 4112);
          // The arrows are spaced by the wider of the header and the name, so they clear both.
          int nameWidth = GameEngine.lastTextWidth;
          measureText(labels[entryIndex + 0], 120, GameLayout.nameY, entryPalette + 20496);
          if (GameEngine.lastTextWidth > nameWidth) {
            nameWidth = GameEngine.lastTextWidth;
          }
          if (entryViewMode == 0) {
            drawSpriteFrame(115, 2, animTime, 120 - nameWidth / 2 - GameLayout.arrowGapX, GameLayout.arrowY);
            drawSpriteFrame(115, 3, animTime, nameWidth / 2 + 120 + GameLayout.arrowGapX, GameLayout.arrowY);
          }
          measureText(labels[46], GameLayout.textX, GameLayout.firstLabelY, entryPalette + 4096);
          drawWrappedText(labels[entryIndex + 334], GameLayout.textX, GameLayout.firstTextY, entryPalette + 0,
              GameLayout.textWidth);
          measureText(labels[47], GameLayout.textX, GameLayout.secondLabelY, entryPalette + 4096);
          drawWrappedText(labels[entryIndex + 369], GameLayout.textX, GameLayout.secondTextY, entryPalette + 0,
              GameLayout.textWidth);
          if (entryViewMode == 0) {
            // Entries are counted in groups of five out of 35: group 2, sub-index 3 shows "14/35".
            measureText(new StringBuffer().append(entryGroup * 5 + entrySubIndex + 1).append("/35").toString(), 120,
                GameLayout.counterY, entryPalette + 16);
          }
          entryTextMode = false;
          drawHeaderBar(-1, 408);
          break;
        }
      case 53:
        {
          if (!overlayActive) {
            drawOverlay(0);
            drawSprite(mapKeyGroup(GameEngine.category), getFrameOffset(GameEngine.category), 120, 23);
          } else {
            drawPlayfield();
          }
          // Text box scaled down by lastPosition around its centre
          int innerWidth = listWidth - 4;
          // lastPosition 0 draws the full inner box and 100 collapses it to nothing. With
          // listWidth 204 and 25 percent, the inner width 200 becomes 150, centred on the box.
          int scaledHeight = (listHeight - 4) * (100 - lastPosition) / 100;
          int scaledWidth = innerWidth * (100 - lastPosition) / 100;
          int centerX = listWidth / 2 + listX;
          int centerY = listHeight / 2 + listY;
          int left = centerX - (scaledWidth >> 1);
          int top = centerY - (scaledHeight >> 1);
          if (!overlayActive) {
            drawBlink(true, scrollX, scrollY);
          }
          drawFramedRect(left, top, scaledWidth, scaledHeight);
          if (panelState == 1) {
            // The clip is 18 pixels per line plus 4, which matches the 18-pixel line step in
            // pageOffset.
            graphics.setClipRegion(listX, listY - 4, listWidth, linesPerPage * 18 + 4);
            int pageOffset = currentPage * linesPerPage * 18;
            lastVisibleLine = (firstVisibleLine = currentPage * linesPerPage) + linesPerPage - 1;
            drawWrappedText(currentText, listX, listY - pageOffset, fontPalette | 0, listWidth);
            // Reset so later text draws are not limited to this page's lines.
            firstVisibleLine = 0;
            lastVisibleLine = Integer.MAX_VALUE;
            drawPageIndicator();
            int arrowX = listX + listWidth / 2;
            // The up arrow shows when an earlier page exists and the down arrow when a later one
            // does.
            if (currentPage > 0) {
              drawSpriteFrame(115, 0, stateTicks[stateDepth], arrowX, listY - 7);
            }
            if (currentPage < pageCount - 1) {
              drawSpriteFrame(115, 1, stateTicks[stateDepth], arrowX, listY + listHeight + 7);
            }
          }
          drawHeaderBar(407, -1);
          break;
        }
      case 54:
        drawCodeEntry();
        break;
      case 55:
        drawConfirmScreen();
        break;
      case 56:
        drawDateScreen();
        break;
      case 57:
        drawOverlay(0);
        drawHeader(true, 36, 0);
        drawBlink(true, 0, 0);
        drawProgressBar();
        drawSprite(96, 2, 210, 51);
        if (quizStep == listStep) {
          // The answer stored one past the question's slot, counted from question 125, selects the
          // list: 0 picks the alternate list.
          itemList = (answerTable[questionId - 125 + 1] == 0 ? 1 : 0) != 0 ? itemListAlt : itemListDefault;
          // Each percent of shrink moves the list 2 pixels left of x 85.
          drawItemList(60 - (lastPosition << 1) + 25, 230, 0);
        }
        drawHeaderBar(407, 408);
        break;
      case 58:
        drawOverlay(0);
        drawHeader(true, 36, 0);
        drawBlink(true, 0, 0);
        drawProgressBar();
        if (quizStep == resultStep) {
          int correct;
          // The stored answer for this question, counted from question 125, is compared with the
          // correct answer.
          if (answerTable[questionId - 125] == correctAnswer) {
            correct = 1;
          } else {
            correct = 0;
          }
          drawSpriteFrame(5, correct != 0 ? 2 : 3, stateTicks[stateDepth], 80, 293);
          measureText(labels[correct != 0 ? 410 : 411], 80, 224, 4112);
          if (animTime % 10L < 5L) {
            measureText(labels[406], 80, 304, 4112);
          }
        }
        drawHeaderBar(407, -1);
        break;
      case 59:
        drawOverlay(0);
        // The sound starts only on the draw where the counter is exactly 10.
        if (elapsedTicks == 10L) {
          playSound(35);
        }
        if (rewardMode == 0) {
          drawHeader(true, 1500, 0);
          if (elapsedTicks >= 50L) {
            updateShots();
            drawProgressBar();
          }
          if (elapsedTicks > 10L) {
            measureText(labels[108], 120, 40, 20497);
          }
          if (elapsedTicks > 20L) {
            measureText(labels[109], 120, 65, 4112);
          }
          if (elapsedTicks > 40L) {
            // First pass only measures the text, the second draws it over the panel
            textVisible = false;
            drawWrappedText(labels[1425], 120, 110, 4112, 230);
            int firstHeight = lastTextHeight + 0;
            drawWrappedText(labels[1426], 120, 150, 4112, 230);
            int panelHeight = firstHeight + lastTextHeight;
            textVisible = true;
            // The panel height is the two measured blocks plus 11 pixels.
            drawPanel(panelFrames, 105, panelHeight + 11);
            drawWrappedText(labels[1425], 120, 110, 4112, 230);
            // The second block starts 5 pixels below the first one's measured height.
            drawWrappedText(labels[1426], 120, lastTextHeight + 110 + 5, 4112, 230);
          }
          if (elapsedTicks > 70L && animTime % 10L < 5L) {
            measureText(labels[406], 120, 304, 4112);
          }
          break;
        }
        drawHeader(true, 107, 0);
        // With two rewards the progress bar appears 20 ticks later, leaving room for the second
        // line.
        if (elapsedTicks >= 50L && rewardCount == 1 || elapsedTicks >= 70L && rewardCount > 1) {
          updateShots();
          drawProgressBar();
        }
        if (elapsedTicks > 10L) {
          measureText(labels[108], 120, 40, 20497);
        }
        if (elapsedTicks > 20L) {
          measureText(labels[109], 120, 65, 4112);
        }
        if (elapsedTicks > 40L) {
          // First pass only measures the text, the second draws it over the panel
          textVisible = false;
          drawWrappedText(new StringBuffer().append(labels[rewardItems[0] + 0]).append(" ").append(labels[111]).append(" ")
              .append(labels[rewardSlots[0] + 63]).toString(), 120, 110, 4112, 230);
          int panelHeight = lastTextHeight + 0;
          if (rewardCount > 1) {
            drawWrappedText(new StringBuffer().append(labels[rewardItems[1] + 0]).append(" ").append(labels[111]).append(" ")
                .append(labels[rewardSlots[1] + 63]).toString(), 120, 150, 4112, 230);
            panelHeight += lastTextHeight;
          }
          // A single reward shortens the panel by 5 pixels.
          if (rewardCount == 1) {
            panelHeight -= 5;
          }
          textVisible = true;
          int[] frames = panelFrames;
          panelHeight += 11;
          drawPanel(frames, 105, panelHeight);
          drawWrappedText(new StringBuffer().append(labels[rewardItems[0] + 0]).append(" ").append(labels[111]).append(" ")
              .append(labels[rewardSlots[0] + 63]).toString(), 120, 110, 4112, 230);
        }
        // Placed using lastTextHeight from the first line's redraw above, which has always run
        // once the tick count is past 60.
        if (elapsedTicks > 60L && rewardCount > 1) {
          drawWrappedText(new StringBuffer().append(labels[rewardItems[1] + 0]).append(" ").append(labels[111]).append(" ")
              .append(labels[rewardSlots[1] + 63]).toString(), 120, lastTextHeight + 110 + 5, 4112, 230);
        }
        if ((rewardCount == 1 && elapsedTicks > 70L || rewardCount > 1 && elapsedTicks > 90L) && animTime % 10L < 5L) {
          measureText(labels[406], 120, 304, 4112);
        }
        break;
      case 60:
        {
          sprites[104].setFrame(fontPalette);
          sprites[104].drawTile(graphics, 0, 120, 160, 0);
          drawLoadingTips();
          String palettePrefix = new StringBuffer("|").append(fontPalette + 0).toString();
          if (animTime % 10L < 5L) {
            measureText(new StringBuffer().append(palettePrefix).append(labels[406]).toString(), 120, 304, 4112);
          }
          break;
        }
      case 61:
        sprites[104].setFrame(GameEngine.themeIndex);
        sprites[104].drawTile(graphics, 0, 120, 160, 0);
        drawRewardInfo();
        if (animTime % 10L < 5L) {
          measureText(labels[406], 120, 304, GameEngine.themeIndex | 0x1010);
        }
        break;
      case 62:
        setupMenuSprites();
        if (drawEnabled) {
          drawSegments();
          drawSprite(118, 15, 0, 260);
          drawSprite(118, 16, 240, 260);
          drawLabel(labels[550], 50);
        }
        drawTitle();
        drawTimer();
        break;
      case 63:
        drawScrollingScene();
        break;
      case 64:
        setupMenuSprites();
        if (drawEnabled) {
          drawTiled(graphics, 6, 86, 91, 200, Integer.MAX_VALUE);
          drawTiled(graphics, 142, 86, 91, 200, Integer.MAX_VALUE);
          drawSprite(119, 0, 52, 180);
          drawSprite(119, 0, 188, 180);
          showChoiceMarks = false;
          if (subState == 11) {
            showChoiceMarks = true;
            // For the first 5 ticks only the player's pick is marked. After that the correct side
            // gets frame 3; the other side gets frame 2 only while answerState is -1.
            if (stateTicks[timerSlot] > 5) {
              int leftMark;
              if (correctChoice == 0) {
                leftMark = 3;
              } else {
                leftMark = 2;
              }
              if (leftMark == 3 || answerState == -1) {
                drawSpriteFrame(119, leftMark, stateTicks[stateDepth], 52, 180);
              }
              int rightMark;
              if (correctChoice == 1) {
                rightMark = 3;
              } else {
                rightMark = 2;
              }
              if (rightMark == 3 || answerState == -1) {
                drawSpriteFrame(119, rightMark, stateTicks[stateDepth], 188, 180);
              }
            } else {
              int markX = playerChoice == 0 ? 52 : 188;
              drawSpriteFrame(119, 1, stateTicks[stateDepth], markX, 180);
            }
          }
          // Frame 30 while answerState is 0; otherwise the frame follows the side the player
          // picked.
          drawSpriteFrame(102, answerState == 0 ? 30 : playerChoice == 0 ? 31 : 32, stateTicks[stateDepth], 120, 160);
          drawPieces(leftChoices, leftChoiceCount);
          drawPieces(rightChoices, rightChoiceCount);
          drawLabel(labels[553], 45);
        }
        drawTitle();
        drawTimer();
        break;
      case 65:
        drawBoard2();
        break;
      case 66:
        {
          drawBackground(0);
          int ticks = stateTicks[stateDepth];
          // Fade in the first message, then the second one after 80 ticks
          if (ticks <= 80) {
            // Opacity rises over 10 ticks: tick 5 gives 127. The second message repeats this from
            // tick 80, so tick 85 is again 127.
            sprites[36].alphaLevel = Math.min(ticks * 255 / 10, 255);
            drawWrappedText(labels[413], 120, 110, 20496, 220);
            break;
          }
          SpriteSheetRenderer font = sprites[36];
          ticks -= 80;
          font.alphaLevel = Math.min(ticks * 255 / 10, 255);
          measureText(labels[414], 120, 150, 20496);
          break;
        }
      case 67:
        drawOverlay(0);
        loadConfig(extraMenuItems, extraMenuIds);
        drawHeader(true, 500, 0);
        drawSlots();
        drawBlink(true, 0, 0);
        drawProgressBar();
        drawHeaderBar(407, -1);
        break;
      case 68:
        drawOverlay(0);
        drawHeader(true, 36, 0);
        drawBlink(true, 0, 0);
        drawProgressBar();
        drawHeaderBar(407, -1);
        break;
      case 69:
        drawOverlay(0);
        drawHeader(true, 42, 0);
        drawMessage();
        drawHeaderBar(-1, 408);
        break;
      case 71:
        drawInfoScreen();
        break;
      case 73:
        {
          sprites[104].drawTile(graphics, 0, 120, 160, 0);
          // Palette 0 marks the selected slot, palette 1 the others
          if (selectedSlot == 0) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 0, 10, 40, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 0, 10, 40, 0);
          }
          if (selectedSlot == 1) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 1, 88, 40, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 1, 88, 40, 0);
          }
          if (selectedSlot == 2) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 2, 165, 40, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 2, 165, 40, 0);
          }
          if (selectedSlot == 3) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 3, 10, 100, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 3, 10, 100, 0);
          }
          if (selectedSlot == 4) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 4, 88, 100, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 4, 88, 100, 0);
          }
          if (selectedSlot == 5) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 5, 165, 100, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 5, 165, 100, 0);
          }
          if (selectedSlot == 6) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 6, 10, 160, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 6, 10, 160, 0);
          }
          if (selectedSlot == 7) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 7, 88, 160, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 7, 88, 160, 0);
          }
          if (selectedSlot == 8) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 8, 165, 160, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 8, 165, 160, 0);
          }
          if (selectedSlot == 9) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(graphics, 9, 88, 220, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(graphics, 9, 88, 220, 0);
          }
          // The right softkey is only shown when coming from state 50 or 51
          int previousDepth = stateDepth - 1;
          // The index is clamped to 0 when the stack holds only this state.
          if (stateStack[previousDepth < 0 ? 0 : previousDepth] != 50
              && 51 != stateStack[previousDepth < 0 ? 0 : previousDepth]) {
            drawHeaderBar(407, -1);
            break;
          }
          drawHeaderBar(407, 408);
          break;
        }
      default:
        break;
    }
  }

    // Maps an index onto the border strips: the left strip is mirrored, the right strip is taken as is.
    private static int borderIndex(int index) {
        // Inner indices give 0 and indices past the right strip give borderWidth - 1. With
        // borderWidth 4 and innerWidth 10: 1 gives 2, 15 gives 1, 7 gives 0, 20 gives 3.
        return index < borderWidth ? borderWidth - 1 - index
                : index >= innerWidth + borderWidth && index < innerWidth + (borderWidth << 1) ? index - (innerWidth + borderWidth)
                : index < innerWidth + borderWidth ? 0 : borderWidth - 1;
    }

    private static void updateState() {
        // A lost game's exit would free what its entry never made.
        if (isLostGame()) {
            return;
        }
        switch (currentState) {
            case 0:
                busyFlag = false;
                if (gameMode == 1) {
                    if (saveData[690] != -1 && saveData[691] == 1 || !initialized) {
                        setSelectionFromInt(66);
                    } else {
                        setSelectionFromInt(73);
                    }
                    try {
                        persistState(true);
                    } catch (Exception ignored) {
                    }
                    panelSlide = -200;
                }
                if (gameMode == 2) {
                    dialogStep = 0;
                    actionCount = 0;
                    gameMode3 = 0;
                    currentText = null;
                    infoText = null;
                    // The checks run in priority order, and only the first pending one acts on
                    // each pass. Clearing pendingFlagA also drops pendingFlagB.
                    if (pendingCheck) {
                        // Read before runCheck, so the "not first run" branch uses the state from
                        // before the check.
                        boolean firstRun = isFirstRun();
                        runCheck();
                        if (hasCheckResult()) {
                            setSelectionFromInt(59);
                        } else if (!firstRun) {
                            setScrollOffset(67);
                        }
                        pendingCheck = false;
                    } else if (levelPending) {
                        if (selectedMode == 5) {
                            setSequence(new int[]{2, 41, 42});
                            gameMode3 = 2;
                        } else if (selectedMode == 6) {
                            setSequence(new int[]{2, 41, 43});
                            gameMode3 = 3;
                        } else {
                            setSequence(new int[]{2, 41, 5});
                        }
                        levelPending = false;
                    } else if (pendingFlagA) {
                        setScrollOffset(54);
                        pendingFlagA = false;
                        pendingFlagB = false;
                    } else if (pendingFlagB) {
                        setScrollOffset(68);
                        pendingFlagB = false;
                    } else if (flowStage == 0 && isFirstRun()) {
                        showMessage(104, false);
                    } else {
                        setScrollOffset(2);
                    }
                    panelSlide = -200;
                    actionCount = 0;
                }
                if (gameMode == 4) {
                    setSelectionFromInt(60);
                }
                break;
            case 1:
                setSelectionFromInt(66);
                break;
            case 3:
                if (flowStage != 0 || !isFirstRun()) {
                    pendingRetries = 0;
                    messageA = null;
                    messageB = null;
                    Calendar now = Calendar.getInstance(TimeZone.getDefault());
                    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is
                    // zero-based, so dateTable rows hold zero-based months.
                    int year = now.get(1);
                    int month = now.get(2);
                    int day = now.get(5);
                    int dateIndex = -1;

                    for (int index = 0; index < dateTable.length; ++index) {
                        if (dateTable[index][0] == month && dateTable[index][1] == day) {
                            dateIndex = index;
                            break;
                        }
                    }

                    boolean isSavedDate = false;
                    // Saved date bytes are single digit values with '.' (46) between them. 383/384
                    // are the month's tens and ones, stored one-based, and 386/387 are the day's.
                    if (saveData[383] * 10 + saveData[384] == month + 1
                            && saveData[386] * 10 + saveData[387] == day) {
                        isSavedDate = true;
                    }

                    if (!isSavedDate) {
                        // Byte 399 marks that today's saved-date text has been shown. It is
                        // cleared on any other day, so the text appears once per matching day.
                        saveData[399] = (byte) 0;
                    }

                    if (dateIndex >= 0) {
                        saveData[398] = (byte) 1;
                        queueLine(labels[439 + dateIndex]);
                    }

                    if (isSavedDate && saveData[399] == 0) {
                        saveData[399] = (byte) 1;
                        String savedDate = "";

                        for (int index = 0; index < 10; ++index) {
                            if (saveData[383 + index] == 46) {
                                savedDate = new StringBuffer().append(savedDate).append((char) saveData[383 + index]).toString();
                            } else {
                                savedDate = new StringBuffer().append(savedDate).append((char) ('0' + saveData[383 + index])).toString();
                            }
                        }
                        String greeting;
                        if (FixedMath.randomBetween(0, 100) < 50) {
                            greeting = labels[438];
                        } else {
                            greeting = labels[428];
                        }

                        queueLine(new StringBuffer().append(labels[437]).append(" ").append(greeting).toString());
                    }

                    if (pendingRetries <= 0) {
                        // Fields 10 and 9 are HOUR (0..11) and AM_PM.
                        int hour = adjustLevel(now.get(10), now.get(9));
                        int roll = FixedMath.randomBetween(0, 100);
                        if (roll <= 20) {
                            if (hour >= 6 && hour < 11) {
                                queueLine(labels[433]);
                            } else if (hour >= 13 && hour < 17) {
                                queueLine(labels[434]);
                            } else if (hour >= 18 && hour <= 23) {
                                queueLine(labels[435]);
                            }
                        } else if (roll <= 30) {
                            int minute = now.get(12);
                            int savedYear = FixedMath.readShortAt(saveData, 330);
                            byte savedMonth = saveData[332];
                            if (year == savedYear) {
                                String text = labels[429];
                                // Months count as 30 days, and only the same year is compared. For
                                // example, saved month 2, day 10, hour 8 against now month 2, day
                                // 11, hour 9 gives 25, so nothing is shown. Minutes appear only
                                // within the same hour, and hours only for 2..23.
                                int hoursSince = hour + (month * 30 * 24 + day * 24)
                                        - (savedMonth * 30 * 24 + saveData[333] * 24 + saveData[334]);
                                if (hoursSince == 0) {
                                    int minutesSince = minute - saveData[335];
                                    if (minutesSince > 1) {
                                        String withCount = new StringBuffer().append(text).append(minutesSince).toString();
                                        queueLine(new StringBuffer().append(withCount).append(labels[431])
                                                .append("^").append(labels[432]).toString());
                                    }
                                } else if (hoursSince < 24 && hoursSince > 1) {
                                    String withCount = new StringBuffer().append(text).append(hoursSince).toString();
                                    queueLine(new StringBuffer().append(withCount).append(labels[430])
                                            .append("^").append(labels[432]).toString());
                                }
                            }
                        }

                        // pendingRetries was zeroed above. This check fails only if something
                        // since the reset has raised it.
                        if (pendingRetries <= 0) {
                            roll = FixedMath.randomBetween(0, 100);
                            if (roll <= 16) {
                                queueLine(labels[423]);
                            } else if (roll < 32) {
                                queueLine(labels[424]);
                            } else if (roll < 48) {
                                queueLine(labels[425]);
                            } else if (roll < 64) {
                                queueLine(labels[426]);
                            } else if (roll < 80) {
                                queueLine(labels[436]);
                            } else {
                                queueLine(labels[427]);
                            }
                        }
                    }

                    persistState(true);
                    setMessage(messageA, false);
                    // Saved time bytes: year as a short at 330, then month 332, day 333, hour 334,
                    // minute 335.
                    --pendingRetries;
                } else {
                    showMessage(104, false);
                }
                panelSlide = -200;
                actionCount = 0;
                break;
            case 4:
                setScrollOffset(6);
                break;
            case 5:
                pointList = null;
                pointCount = 0;
                break;
            case 6:
                gameMode = 4;
                setSelectionFromInt(0);
                break;
            case 7:
                nextState = 3;
                break;
            case 8:
                board = null;
                buttonSet = null;
                cells2 = null;
                break;
            case 9:
                board = null;
                buttonSet = null;
                mapView = null;
                byteGrid = null;
                hintCards = null;
                cardFaceIds = null;
                cardSlots = null;
                cardResults = null;
                cardTimers = null;
                comboCounts = null;
                cardGrid = null;
                break;
            case 14:
                board = null;
                ballSprite = null;
                ballData = null;
                break;
            case 15:
                tileGrid = null;
                // The cases that call releaseAll need board (and buttonSet, where it is used) to
                // be non-null. Case 18 is the only one that checks.
                board.releaseAll();
                board = null;
                buttonSet.releaseAll();
                buttonSet = null;
                break;
            case 16:
                board.releaseAll();
                board = null;
                enemyTable = null;
                break;
            case 17:
                boardImageData = null;
                board.releaseAll();
                board = null;
                boardCells = null;
                break;
            case 18:
                if (board != null) {
                    board.releaseAll();
                    board = null;
                }
                if ((gameMode3 == 2 || gameMode3 == 1 && subMode == 1) && buttonSet != null) {
                    buttonSet.releaseAll();
                    buttonSet = null;
                }
                layoutGrid = null;
                break;
            case 19:
                bonusData = null;
                cardFaces = null;
                cardOrder = null;
                cardValues = null;
                cardFlags = null;
                board = null;
                buttonSet = null;
                mapView = null;
                break;
            case 20:
                board.releaseAll();
                board = null;
                break;
            case 21:
                board.releaseAll();
                board = null;
                buttonSet.releaseAll();
                buttonSet = null;
                boardPositions = null;
                boardOrder = null;
                boardScores = null;
                boardLayouts = null;
                break;
            case 22:
                board.releaseAll();
                board = null;
                items = null;
                itemStates = null;
                break;
            case 23:
                animData = null;
                animLengths = null;
                labels3 = null;
                break;
            case 24:
                slotBytes = null;
                slotValues = null;
                slotFlags = null;
                slotGrid = null;
                slotIndices = null;
                break;
            case 26:
                boardStates = null;
                break;
            case 27:
                screenStateA = null;
                screenStateB = null;
                deck = null;
                screenStateD = null;
                dataTableA = null;
                break;
            case 28:
                boardCells = null;
                selectionGrid = null;
                break;
            case 29:
                dataBytes = null;
                frameTableB = null;
                frameGridA = null;
                frameTableA = null;
                saveBytesB = null;
                bitmaskTable = null;
                break;
            case 30:
                dataTableB = null;
                leftOffsets = null;
                answerHistory = null;
                deck = null;
                screenStateD = null;
                break;
            case 32:
                cells = null;
                animPaths = null;
                pathStarts = null;
                pathEnds = null;
                break;
            case 33:
                hitGridA = null;
                hitGridB = null;
                hitListA = null;
                break;
            case 34:
                labelTexts = null;
                labelOrder = null;
                labelRows = null;
                labelSlots = null;
                labelColumns = null;
                labelCells = null;
                break;
            case 35:
                choices = null;
                dataTableC = null;
                board.releaseAll();
                board = null;
                break;
            case 37:
                ballParams = null;
                ballPos = null;
                ballGrid = null;
                bitmapGrid = null;
                break;
            case 38:
                clearPositions = null;
                break;
            case 39:
                dataTableE = null;
                choiceColumns = null;
                choiceRows = null;
                dataTableE = null;
                choiceList = null;
                break;
            case 62:
                resultGrid = null;
                break;
            case 63:
                dataTableF = null;
                dataTableG = null;
                dataTableH = null;
                break;
            case 64:
                buttonArrayA = null;
                buttonArrayB = null;
                break;
            case 73: {
                initialized = false;
                sprites[12] = null;
                // Same previous-action rule as handleNavigation: entries 50 and 51 return to state
                // 3, anything else goes to selection 66.
                int previousFrame = stateDepth - 1;
                if (previousFrame < 0) {
                    previousFrame = 0;
                }

                if (stateStack[previousFrame] != 50 && 51 != stateStack[previousFrame]) {
                    setSelectionFromInt(66);
                    break;
                }
                nextState = 3;
                break;
            }
            default:
                break;
        }
    }

    private static int roundFixed(int num){
        // Rounds a 16.16 value to the nearest whole number, with halves going away from zero
        // because the magnitude is rounded first. 0x18000 (1.5) gives 0x20000 and -0x18000 gives
        // -0x20000. Zero takes the negative branch and stays 0.
        int tmp = 0;
        if ( num > 0 ){
            if ( (num & (1<<15)) != 0){
                tmp = ((num + (1<<16)) >>16) << 16;
            } else {
                tmp = (num >>16) << 16;
            }
        } else {
            num = -num;
            if ( (num & (1<<15)) != 0 ) {
                tmp = (((num + (1<<16))>> 16) <<16);
            } else {
                tmp = (num >> 16)<< 16;
            }
            tmp  = -tmp;
        }

        return  tmp;
    }

    // Scales a 16.16 fixed-point value by pi / 180.
    private static int cosFixed(int value) {
        // 205887 is π in 16.16, so 90 << 16 comes out near 102943 (π/2). The result is meant for
        // sinFixed.
        return divFixed(mulFixed(value, 205887), 180 << 16);
    }

    // Polynomial sine approximation on a 16.16 fixed-point angle, folded into the first quadrant.
    private static int sinFixed(int angle) {
        int sign = 1;
        // The angle is 16.16 radians and must lie in 0..411774 (0..2π). 102943, 205887 and 308830
        // are π/2, π and 3π/2. Each quadrant is folded onto 0..π/2 with a sign, and a negative
        // angle is not folded.
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
        } else if (angle > 205887 && angle <= 308830) {
            angle -= 205887;
            sign = -1;
        } else if (angle > 308830) {
            angle = 411774 - angle;
            sign = -1;
        }

        int square = mulFixed(angle, angle);
        // Evaluated as x(1 - 10882·x²/65536 + 498·x⁴/65536), so the coefficients are close to 1/6
        // and 1/132. At x = 102943 (π/2) the result is near 65536, that is 1.0.
        return sign * mulFixed(mulFixed(mulFixed(498, square) - 10882, square) + 65536, angle);
    }

    private static void loadStep() {
        // Phase -2 only yields. Phase -1 builds the enable table and buffers. Each later call
        // loads one enabled entry until loadPhase reaches frameDelay.
        if (loadPhase == -2) {
            loadPhase = -1;
            Thread.yield();
        } else if (loadPhase == -1) {
            frameDelay = 0;
            loadPhase = 0;
            loadIndex = 0;
            enabledTable = new boolean[231];

            for (int group = 0; group < 68; ++group) {
                flagTable[group] = false;
            }

            // Terms (bit index + 32-bit mask) are ANDed; 254 sets the group's flag if all held, 255 starts the next group.
            boolean matches = true;
            int group = 0;
            int pos = 0;
            do {
                int op = conditionExprData[pos] & 0xff;
                if (op == 254) {
                    if (matches) {
                        flagTable[group] = true;
                    }

                    ++pos;
                    matches = true;
                } else if (op == 255) {
                    ++group;
                    ++pos;
                    matches = true;
                } else {
                    ++pos;
                    int mask = (conditionExprData[pos + 3] & 0xff) + ((conditionExprData[pos + 2] & 0xff) << 8)
                            + ((conditionExprData[pos + 1] & 0xff) << 16) + ((conditionExprData[pos] & 0xff) << 24);
                    pos += 4;
                    matches = matches && (bitmask[op] & mask) != 0;
                }
            } while (pos < conditionExprData.length);

            for (int index = 0; index < 231; ++index) {
                // Records in resInfo are 9 bytes each. Byte 2 picks the condition group, byte 0
                // is the type and byte 1 the id.
                enabledTable[index] = flagTable[resInfo[index * 9 + 2]];
            }

            // Entries 218..226 are always loaded, whatever their conditions say.
            for (int index = 218; index <= 226; ++index) {
                enabledTable[index] = true;
            }

            if (gameMode == 4) {
                for (int index = 182; index <= 188; ++index) {
                    enabledTable[index] = false;
                }

                int menuKind = getMenuKind();
                // Only one of entries 182..188 stays on, the one picked by the menu kind, so
                // getMenuKind must return 5..11.
                enabledTable[menuKind + 182 - 5] = true;
                boolean firstVariant = false;
                if (gameMode3 == 2 || subMode == 1) {
                    firstVariant = true;
                }

                boolean secondVariant = false;
                if (gameMode3 == 3 || subMode == 2) {
                    secondVariant = true;
                }

                if ((firstVariant || secondVariant) && categoryIndex != 5) {
                    enabledTable[31] = false;
                    enabledTable[32] = false;
                    enabledTable[94] = false;
                    enabledTable[95] = false;
                    enabledTable[98] = false;
                    enabledTable[99] = false;
                    enabledTable[42] = false;
                    enabledTable[43] = false;
                    enabledTable[92] = false;
                    enabledTable[93] = false;
                    if (firstVariant) {
                        enabledTable[93] = true;
                        enabledTable[29] = true;
                    }

                    if (secondVariant) {
                        enabledTable[99] = true;
                        enabledTable[27] = true;
                    }
                }
            }

            for (int index = 0; index < 231; ++index) {
                int offset = index * 9;
                byte type = resInfo[offset];
                int id = resInfo[offset + 1] & 0xff;
                if (type == 9 && id != getMenuKind()) {
                    unloadResource(index);
                }

                if (enabledTable[index]) {
                    // frameDelay becomes the number of enabled entries. The load phase relies on
                    // it to stop before loadIndex runs past 230.
                    ++frameDelay;
                } else {
                    unloadResource(index);
                }
            }

            pixelBuffer = new int[19200];

            for (int index = 0; index < pixelBuffer.length; ++index) {
                pixelBuffer[index] = 788529152;
            }

            pixelBuffer2 = new int[4800];

            for (int index = 0; index < pixelBuffer2.length; ++index) {
                pixelBuffer2[index] = 1610612735;
            }

            Thread.yield();
        } else {
            try {
                // Skips disabled entries. This ends only because loadPhase stops at frameDelay,
                // which equals the count of enabled entries.
                while (!enabledTable[loadIndex]) {
                    ++loadIndex;
                }

                // If this throws, loadPhase and loadIndex are left unchanged, so the next call
                // starts again at the same entry.
                executeOp(loadIndex);
                ++loadPhase;
                ++loadIndex;
                if (loadPhase >= frameDelay) {
                    FixedMath.closeResource();
                    finished = true;
                }
            } catch (Exception ignored) {
                // a failed load step is skipped
            }
        }

    }

    private static int columnX(int column) {
        // Subtraction binds tighter than the shift, so the whole free width is halved, which
        // centres the columns on a 240-wide screen. With columnCount 3 and cellSize 40: (240 - 80)
        // >> 1 = 80, so column 2 is at 160.
        return (240 - (columnCount - 1) * cellSize >> 1) + cellSize * column;
    }

    private static void handleNavigation() {
        int previousFrame = stateDepth - 1;
        if (previousFrame < 0) {
            previousFrame = 0;
        }

        // Back only acts when the previous action entry is 50 or 51. stateDepth - 1 is clamped so
        // that frame 0 reads entry 0.
        if (isKeyPressed(131072) && stateStack[previousFrame] == 50
                || isKeyPressed(131072) && 51 == stateStack[previousFrame]) {
            nextState = 3;
        } else if (isKeyPressed(263184)) {
            int selected = cursorMap[cursorIndex];
            initialized = false;
            // Byte 691 is set before the reload. Case 0 of updateState reads it together with byte
            // 690 to choose between selections 66 and 73.
            saveData[691] = (byte) 1;

            try {
                clearWorkers();
            } catch (Exception e) {
                (new StringBuffer()).append("#----Exception: ").append(e);
            }

            // The tile op is only rerun when the selection changes. Picking the current difficulty
            // just clears workers.
            if (selected != difficulty) {
                difficulty = selected;
                saveData[691] = (byte) 1;

                try {
                    clearWorkers();
                    executeOp(getTileId(difficulty));
                } catch (Exception e) {
                    (new StringBuffer()).append("#----Exception: ").append(e);
                }
            }

            previousFrame = stateDepth - 1;
            if (previousFrame < 0) {
                previousFrame = 0;
            }

            if (stateStack[previousFrame] == 50 || 51 == stateStack[previousFrame]) {
                nextState = 3;
            } else {
                setSelectionFromInt(66);
            }
        } else if (!isKeyPressed(130) && !hasFlag(130)) {
            if (!isKeyPressed(8192) && !hasFlag(8192)) {
                if (!isKeyPressed(512) && !hasFlag(512)) {
                    if (isKeyPressed(2048) || hasFlag(2048)) {
                        // A key acts on the press, then once every 12 calls while held, because
                        // currentState2 counts from 0 past 10 before each repeat.
                        if (currentState2 > 10 || isKeyPressed(2048)) {
                            currentState2 = 0;
                            ++cursorIndex;
                        } else {
                            ++currentState2;
                        }
                    }
                } else if (currentState2 > 10 || isKeyPressed(512)) {
                    currentState2 = 0;
                    --cursorIndex;
                } else {
                    ++currentState2;
                }
            } else if (currentState2 > 10 || isKeyPressed(8192)) {
                currentState2 = 0;
                if (cursorIndex == 6) {
                    cursorIndex = 0;
                } else if (cursorIndex == 9) {
                    cursorIndex = 1;
                } else if (cursorIndex == 8) {
                    cursorIndex = 2;
                } else if (cursorIndex == 7) {
                    cursorIndex = 9;
                } else {
                    cursorIndex += 3;
                }
            } else {
                ++currentState2;
            }
        } else if (currentState2 > 10 || isKeyPressed(130)) {
            currentState2 = 0;
            if (cursorIndex == 0) {
                cursorIndex = 6;
            } else if (cursorIndex == 1) {
                cursorIndex = 9;
            } else if (cursorIndex == 2) {
                cursorIndex = 8;
            } else if (cursorIndex == 9) {
                cursorIndex = 7;
            } else {
                cursorIndex -= 3;
            }
        } else {
            ++currentState2;
        }

        // Left and right wrap between 0 and 9. These clamps also catch any other step that leaves
        // the range.
        if (cursorIndex < 0) {
            cursorIndex = 9;
        }

        if (cursorIndex > 9) {
            cursorIndex = 0;
        }

    }

    private static boolean isTimerExpired() {
        boolean expired = false;
        // The countdown is skipped during the first run when gameMode3 is 1. Once it expires,
        // every call clamps timeLeft to 0 and stops sound 31 again.
        if (!isFirstRun() || gameMode3 != 1) {
            updateTimer();
            if (timeLeft <= 0L) {
                timeLeft = 0L;
                expired = true;
                stopSoundThread(31);
            }
        }

        return expired;
    }

    private static boolean isFlagSet(int index) {
        // A row counts as set only when its third column equals exactly 1.
        return configTable[index][2] == 1;
    }

    // The format label holds the minimum digit count, optionally followed by the group separator.
    private static String formatNumber(int value) {
        String format = labels[1497];
        // The first character is the minimum digit count as an ASCII digit. A shorter number is
        // returned without separators, and a missing second character means a space separator.
        int minDigits = format.charAt(0) - 48;
        char separator = ' ';
        if (format.length() >= 2) {
            separator = format.charAt(1);
        }

        String result;
        int digit;
        int groupCount;
        if ((result = (new StringBuffer().append(value)).toString()).length() >= minDigits) {
            result = "";
            groupCount = 0;

            // Groups of three are built from the right. With format "4," the value 12345 gives
            // "12,345", while 999 stays "999". A negative value never enters the loop, so it comes
            // back unseparated.
            while (value >= 10) {
                digit = value % 10;
                value /= 10;
                result = new StringBuffer().append(digit).append(result).toString();
                ++groupCount;
                if (groupCount == 3) {
                    result = new StringBuffer().append(separator).append(result).toString();
                    groupCount = 0;
                }
            }

            result = new StringBuffer().append(value).append(result).toString();
        }

        return result;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: a century year is a leap year only when it divides by 400.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
    }

    //-----------------------------------------------------------------------------
    //  Methods
    //-----------------------------------------------------------------------------

    // GameLayout data: columns, rows, one char per cell ('+', '-', '|'), then the
    // start and target cells.
    private static void buildLevel(int index)
    {
        int setIndex = index;
        // A set is only rerolled when it equals the one just played, so the same layout never
        // comes up twice in a row. The reroll repeats until the index differs.
        while (setIndex == currentSet)
        {
            setIndex = index + FixedMath.randomRange(0, 8);
        }
        byte[] data = blockData[setIndex];
        currentSet = setIndex;
        // There are 32 slots: 4 for the border and the rest for interior walls, so one layout may
        // hold at most 28 interior lines.
        segments = new int[32][4];

        gridLineCount = 0;
        int p = 2;
        int cols = data[0];
        int rows = data[1];
        int half = cols >> 1;
        int x0 = (-half) * 24;
        int x1 = half * 24;
        int y0 = (-half) * 24;
        int y1 = half * 24;

        // Outer border
        segments[0] = new int[]
        { x0, y0, x1, y0 };
        segments[1] = new int[]
        { x0, y0, x0, y1 };
        segments[2] = new int[]
        { x0, y1, x1, y1 };
        segments[3] = new int[]
        { x1, y0, x1, y1 };

        gridLineCount = 4;

        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                char c = (char) data[p++];
                boolean drawH = false;
                boolean drawV = false;
                if (c == '+')
                {
                    drawH = true;
                    drawV = true;
                }
                if (c == '-')
                    drawH = true;
                if (c == '|')
                    drawV = true;

                // Walls on the outer rows and columns are skipped because the border already draws
                // them.
                if (i == 0 || i == rows - 1)
                    drawH = false;
                if (j == 0 || j == cols - 1)
                    drawV = false;

                if (drawH)
                {
                    segments[gridLineCount++] = new int[]
                    { (j - half) * 24, (i - half) * 24, (j - half) * 24 + 24, (i - half) * 24 };
                }
                if (drawV)
                {
                    segments[gridLineCount++] = new int[]
                    { (j - half) * 24, (i - half) * 24, (j - half) * 24, (i - half) * 24 + 24 };
                }
            }
        }

        // Cells are 24 units wide and centred on the origin, so the +12 puts the point mid-cell.
        // With cols 8 (half 4), column 0 gives -84 and the border runs from -96 to 96.
        cursorX = (data[p++] - half) * 24 + 12;
        cursorY = (data[p++] - half) * 24 + 12;
        targetX = (data[p++] - half) * 24 + 12;
        targetY = (data[p++] - half) * 24 + 12;

        phase = 0;
        computeScrollLimit();
        // The start row from the data is replaced by the resting row that computeScrollLimit
        // finds.
        cursorY = restY;
        int shuffleCount = FixedMath.randomRange(0, 3);

        if (level2 != 37)
        {
            for (int i = 0; i < shuffleCount; i++)
            {
                moveDir = 1;
                rotateSegments();
                computeScrollLimit();
                cursorY = restY;
            }

            // Avoid starting on the target
            for (int i = 0; cursorY == targetY && cursorX == targetX && i < 5; i++)
            {
                moveDir = 1;
                rotateSegments();
                computeScrollLimit();
                cursorY = restY;
            }
        }
        // These are reset after the shuffle so the shuffle moves add no moves or time to the
        // player's total.
        moveCount = 0;
        moveDir = 0;
        idleTime = 0L;
    }

    private static void updateScore()
    {
        busy = false;
        moveDirection = result;
        int[][] tbl = (int[][]) resources[22];

        int thrFastStart = tbl[categoryIndex][0];
        int thrFastMax = tbl[categoryIndex][2];
        // The threshold moves linearly from start to max as level2 goes from 0 to 100. For
        // example, start 3000, max 1000 and level2 50 give 2000.
        int thrFast = thrFastStart + (thrFastMax - thrFastStart) * level2 / 100;
        int thrSlowStart = tbl[categoryIndex][1];
        int thrSlowMax = tbl[categoryIndex][3];
        int thrSlow = thrSlowStart + (thrSlowMax - thrSlowStart) * level2 / 100;

        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1))
        {
            thrFastStart = tbl[categoryIndex][4];
            thrFastMax = tbl[categoryIndex][6];
            thrFast = thrFastStart + (thrFastMax - thrFastStart) * level2 / 100;
            thrSlowStart = tbl[categoryIndex][5];
            thrSlowMax = tbl[categoryIndex][7];
            thrSlow = thrSlowStart + (thrSlowMax - thrSlowStart) * level2 / 100;
        }
        if (categoryIndex == 7)
        {
            if (bestScore2 >= 2)
            {
                thrFast = thrFast * 3 / 2;
                thrSlow = thrSlow * 3 / 2;
            }
        }
        int levelCount = FixedMath.readIntAt(saveData, 513);
        int timerCount = FixedMath.readIntAt(saveData, 517);
        int totalTime = FixedMath.readIntAt(saveData, 509);
        // The big-endian counters sit at 509 (total time, truncated to int), 513 (levels played)
        // and 517 (levels won).
        FixedMath.writeIntBE(saveData, 509, (int) (totalTime + idleTime));
        if (moveDirection == 1)
            FixedMath.writeIntBE(saveData, 517, timerCount + 1);
        FixedMath.writeIntBE(saveData, 513, levelCount + 1);
        speedSetting = 0;
        if (idleTime < thrFast)
            speedSetting = 1;
        // This test runs last, so if thrFast exceeds thrSlow and both tests hold, the slow result
        // wins.
        if (idleTime > thrSlow)
            speedSetting = -1;
        if (moveDirection == 1)
        {
            // Coins can go negative after losses. They are only raised back to 0 on a win at
            // level2 0.
            if (GameEngine.coins < 0 && level2 == 0)
            {
                GameEngine.coins = 0;
            }
            holdTime++;

            int baseCoins = 100;
            if (speedSetting == 1)
            {
                baseCoins = 120;
                fastCount++;
            }
            else if (speedSetting == -1)
            {
                baseCoins = 80;
                comboCount++;
            }
            else
            {
                missCount++;
            }

            int holdBonus = 100;
            if (holdTime >= 5)
                holdBonus = 105;
            if (holdTime >= 10)
                holdBonus = 115;
            if (holdTime >= 15)
                holdBonus = 130;

            int bet = getThreshold();

            // Both percentages are applied in integer steps. For example, base 120, bet 50 and
            // hold bonus 115 give 120*50*115/100 = 6900, then /100 = 69 coins.
            GameEngine.coins += (baseCoins * bet * holdBonus / 100) / 100;
            pointsGained = GameEngine.coins / 10;

            winCount2++;

            int speedScore = rewardTable[categoryIndex][0];
            if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1))
            {
                speedScore = rewardTable[categoryIndex][2];
                speedScore += (rewardTable[categoryIndex][3] - speedScore) * level2 / 100;
            }
            else
            {
                speedScore += (rewardTable[categoryIndex][1] - speedScore) * level2 / 100;
            }

            if (speedSetting == 1)
                speedScore = speedScore * 115 / 100;
            if (speedSetting == -1)
                speedScore = speedScore * 85 / 100;

            score += speedScore;
        }
        else if (moveDirection == -1)
        {
            if (holdTime > bestStreak)
                bestStreak = holdTime;
            holdTime = 0;

            // A loss ends the streak after recording it in bestStreak, and the stake comes off
            // with no floor.
            GameEngine.coins -= getThreshold();
            pointsGained = GameEngine.coins / 10;

            lossCount++;
            speedSetting = 0;
        }
    }

    // Greedy split of the amount into denominations; true if it takes at most 10 pieces.
    private static boolean canReachWithin(int target)
    {
        int steps = 0;
        int best;
        do
        {
            best = 0;
            for (int i = 0; i < denominations.length; i++)
            {
                if (best < denominations[i] && denominations[i] <= target)
                    best = denominations[i];
            }
            steps++;
            target -= best;
        } while (target > 0);
        return steps <= 10;
    }

    private static int findFrameIndex(int code)
    {
        // Only the first 19 entries are searched. A missing code returns 0, the same as a match at
        // index 0.
        for (int i = 0; i < 19; i++)
        {
            if (codeTable[i] == code)
                return i;
        }
        return 0;
    }

    private static void drawHud()
    {
        if (hintShown && stateTicks[stateDepth] <= 5)
            return;
        // busy stays true until updateScore clears it, so the result sound plays once per result
        // and not every frame.
        if ((hintShown && stateTicks[stateDepth] == 6 || !hintShown) && !busy)
        {
            busy = true;
            stopSoundThread(24);
            Thread.yield();
            if (result == 1)
            {
                if (holdTime != 0 && holdTime % 5 == 0 && holdTime <= 15)
                {
                    renderer.setLevel(50);
                    // For holdTime 5, 10 and 15, the max with 2 always yields 2, so this is 14.
                    hintRow = Math.max(holdTime / 5 - 1, 2) + 12;
                    playSound(Math.max(holdTime / 5 - 1, 2) + 12);
                }
                else
                {
                    if (speedSetting != 0)
                        playSound((speedSetting == 1) ? 16 : 17);
                    else
                        playSound(15);
                }
            }
            else
                playSound(18);
        }

        int yPos = headerY + 160;
        drawSpriteFrame(5, resultFrame, stateTicks[stateDepth], 120, yPos);
        yPos += 10;

        if (speedSetting == 1)
        {
            // Each difficulty has its own block of 6 frames. A fast result uses offset 0, a slow
            // result offset 1, and streak milestones offsets 3 to 5. Difficulties not listed fall
            // back to the first block.
            int idx = difficulty;
            int eAniIdx = 0;
            if (idx == 2)
                eAniIdx = 6;
            else if (idx == 1)
                eAniIdx = 12;
            else if (idx == 3)
                eAniIdx = 18;
            else if (idx == 4)
                eAniIdx = 24;
            else if (idx == 5)
                eAniIdx = 30;
            else if (idx == 10)
                eAniIdx = 42;
            else if (idx == 12)
                eAniIdx = 36;
            else if (idx == 11)
                eAniIdx = 48;
            else if (idx == 6)
                eAniIdx = 54;
            drawSprite(4, eAniIdx, 120, yPos);
        }
        if (speedSetting == -1)
        {
            int idx = difficulty;
            int eAniIdx = 1;
            if (idx == 2)
                eAniIdx = 7;
            else if (idx == 1)
                eAniIdx = 13;
            else if (idx == 3)
                eAniIdx = 19;
            else if (idx == 4)
                eAniIdx = 25;
            else if (idx == 5)
                eAniIdx = 31;
            else if (idx == 10)
                eAniIdx = 43;
            else if (idx == 12)
                eAniIdx = 37;
            else if (idx == 11)
                eAniIdx = 49;
            else if (idx == 6)
                eAniIdx = 55;
            drawSprite(4, eAniIdx, 120, yPos);
        }
        yPos += 40;
        if (holdTime != 0 && holdTime % 5 == 0 && holdTime <= 15)
        {
            int idx = difficulty;
            int eAniIdx = 3;
            if (idx == 2)
                eAniIdx = 9;
            else if (idx == 1)
                eAniIdx = 15;
            else if (idx == 3)
                eAniIdx = 21;
            else if (idx == 4)
                eAniIdx = 27;
            else if (idx == 5)
                eAniIdx = 33;
            else if (idx == 10)
                eAniIdx = 45;
            else if (idx == 12)
                eAniIdx = 39;
            else if (idx == 11)
                eAniIdx = 51;
            else if (idx == 6)
                eAniIdx = 57;
            drawSprite(4, eAniIdx + (holdTime / 5 - 1), 120, yPos);
        }
        if (categoryIndex == 11)
        {
            for (int i = 0; i < 4; i++)
            {
                measureText(labels3[i], 56 + i * 42, 100, 16);
            }
        }
    }

    private static boolean hasFlag(int bit)
    {
        return (keyState & bit) != 0;
    }

    public static int getColorIndex()
    {
        return stateTicks[stateDepth];
    }

    private static void drawBackground(int color)
    {
        fillColorRect(graphics, 0, 0, 240, 320, color);
    }

    private static void setFlag(int bit)
    {
        keyState |= bit;
    }

    private static int handleMenuInput()
    {
        int redraw = 0;
        int direction;
        // While this holds, no menu input is read and the result is 0.
        boolean flag = configTable != null && nextState == 0 && panelSlide < 0;
        if (!flag)
        {
            // A bufferSize of 0 selects instant stepping. Any other value selects animated
            // scrolling, with bufferSize as the distance per step.
            if (GameEngine.bufferSize == 0)
            {
                // Immediate stepping, skipping disabled entries
                if (isKeyTriggered(8192))
                {
                    // Wrapping around the end reports 1 (or -1 going up) so the caller can redraw.
                    // Stepping inside the list skips entries whose column 1 is 0, so at least one
                    // entry must be enabled.
                    if (selection >= GameEngine.configTable.length - 1)
                    {
                        selection = 0;
                        playSound(19);
                        redraw = 1;
                    }
                    else
                    {
                        do
                        {
                            selection = (selection + 1) % GameEngine.configTable.length;
                        }
                        while (GameEngine.configTable[selection][1] == 0);
                        playSound(19);
                    }
                    cursorX2 = 1;
                }
                if (isKeyTriggered(130))
                {
                    if (selection <= 0)
                    {
                        selection = GameEngine.configTable.length - 1;
                        playSound(19);
                        redraw = -1;
                    }
                    else
                    {
                        do
                        {
                            selection = (selection - 1 + GameEngine.configTable.length) % GameEngine.configTable.length;
                        }
                        while (GameEngine.configTable[selection][1] == 0);
                        playSound(19);
                    }
                    cursorX2 = 1;
                }
                GameEngine.configValues[9] = selection;
                if (isKeyPressed(263184) && GameEngine.configTable[selection][2] != 0)
                {
                    // Entry 0 of lockedMenu or boardRows gives no confirm sound until
                    // extraUnlocked. The arrays are compared by identity.
                    if ((GameEngine.configTable != GameEngine.lockedMenu || selection != 0 || extraUnlocked) && (GameEngine.configTable != GameEngine.boardRows || selection != 0 || extraUnlocked))
                        playSound(24);
                }
            }
            else
            {
                // Animated scrolling: the selection moves once the scroll has run its full distance
                if (scrollDir == 0)
                {
                    if (isKeyTriggered(8192))
                    {
                        scrollDir = 1;
                        // With flagH set, the list stops at its ends with sound 20 and does not
                        // wrap.
                        if (flagH && selection >= GameEngine.configTable.length - 1)
                        {
                            scrollDir = 0;
                            playSound(20);
                        }
                        else
                            playSound(19);
                    }
                    if (isKeyTriggered(130))
                    {
                        scrollDir = -1;
                        if (flagH && selection <= 0)
                        {
                            scrollDir = 0;
                            playSound(20);
                        }
                        else
                            playSound(19);
                    }
                }
                if (scrollDir != 0)
                {
                    // Each frame moves the scroll by 58254 units, so with bufferSize at 262144 the
                    // selection changes on the fifth frame (4 × 58254 = 233016 falls short, 5 ×
                    // 58254 = 291270 does not).
                    GameEngine.scrollAccum -= 58254 * scrollDir;
                    if (Math.abs(GameEngine.scrollAccum) >= GameEngine.bufferSize)
                    {
                        GameEngine.scrollAccum = 0;
                        clearCurrentSlot();
                        if (scrollDir == 1)
                        {
                            // The result is 1 or -1 only when the step wrapped past an end, and 0
                            // otherwise.
                            direction = selection < GameEngine.configTable.length - 1 ? 0 : 1;
                            if (flagH)
                                selection = Math.min(selection + 1, GameEngine.configTable.length - 1);
                            else
                                selection = (selection + 1) % GameEngine.configTable.length;
                        }
                        else
                        {
                            direction = selection > 0 ? 0 : -1;
                            if (flagH)
                                selection = Math.max(selection - 1, 0);
                            else
                                selection = (selection - 1 + GameEngine.configTable.length) % GameEngine.configTable.length;
                        }
                        GameEngine.configValues[9] = selection;
                        scrollDir = 0;
                        redraw = direction;
                        resetPending();
                    }
                }
                if (isKeyPressed(263184) && GameEngine.configTable[selection][2] != 0)
                    playSound(24);
            }
        }
        return redraw;
    }

    private static void clearFlag(int bit)
    {
        // XOR with all ones is the bitwise complement, so only the given bits are cleared.
        keyState &= (bit ^ 0xFFFFFFFF);
    }

    private static int mapSoundId(int idx)
    {
        // This uses the same difficulty order as drawHud and mapSpriteId. Any other value maps to
        // 78.
        return (idx == 2) ? 79 : (idx == 1) ? 80 : (idx == 3) ? 81 : (idx == 4) ? 82 : (idx == 5) ? 83 : (idx == 10) ? 85 : (idx == 12) ? 84 : (idx == 11) ? 86 : (idx == 6) ? 87 : 78;
    }

    private static void drawBoard()
    {
        setupMenuSprites();

        int bx;
        int by;
        if (phase != 2)
        {
            // The subtraction is done before the shift, so the grid is centred horizontally on the
            // 240-wide screen. For example, 5 columns give (240-200-4)>>1 = 18.
            bx = (240 - gridColumns * 40 - 4 >> 1);
            by = (320 - gridRows * 40 - 4 >> 1) + 40;

            for (int i = 0; i < gridColumns; i++)
            {
                for (int j = 0; j < gridRows; j++)
                {
                    int cx = bx + i * 40 + 18;
                    int cy = by + j * 40 + 18;
                    ActorSprite filler = GameEngine.fillerGrid[i][j];
                    if (phase == 3 && centerX == i && centerY2 == j)
                        drawSpriteFrame(30, 0, stateTicks[stateDepth], cx, cy);
                    else if (phase != 4 || filler.animId != baseTile || filler.visible)
                        sprites[30].drawTile(graphics, 10, cx, cy, 0);
                    else
                        drawSpriteFrame(30, 0, stateTicks[stateDepth], cx, cy);
                }
            }
            GameEngine.board.tickAll();
            GameEngine.buttonSet.tickAll();
            if (phase == 4 || screenMode == 11)
            {
                bx = (240 - gridColumns * 40 - 4 >> 1);
                by = (320 - gridRows * 40 - 4 >> 1) + 40;
                for (int i = 0; i < gridColumns; i++)
                {
                    for (int j = 0; j < gridRows; j++)
                    {
                        int cx = bx + i * 40 + 18;
                        int cy = by + j * 40 + 18;
                        ActorSprite filler = GameEngine.fillerGrid[i][j];
                        if (filler.visible)
                        {
                            if (filler.animId == baseTile)
                                drawSprite(102, 28, cx, cy);
                            else
                                drawSprite(102, 25, cx, cy);
                        }
                    }
                }
            }

            if (phase == 1)
            {
                bx = (240 - gridColumns * 40 - 4 >> 1);
                by = (320 - gridRows * 40 - 4 >> 1) + 40;
                int cx = bx + centerX * 40 + 18;
                int cy = by + centerY2 * 40 + 18;
                drawSpriteFrame(102, 17, stateTicks[stateDepth], cx, cy);
            }
            else if (channelTimes[0] > 0L)
            {
                drawProgressBar(channelTimes[0], fallbackTimer, 80);
            }
        }

        drawTimer();
        drawTitle();

        if (drawEnabled)
        {
            // The scale is applied only for frame ids 11 to 14 outside phase 3, and it is reset
            // after drawing.
            if (stateTicks[stateDepth] < 15 && phase != 3 && stateTicks[stateDepth] > 10)
                sprites[30].setScale(4096, 4096);
            sprites[30].alphaLevel = 255;
            int line2W = drawPair((labels[501]) + "   ", "", 1, 40, 30, baseTile, true, 34, 17, 17, true);
            // The returned int packs two 16-bit values. Their sum minus 10 is where the number is
            // drawn.
            measureText(mapWidth + "", (line2W & 0xFFFF) + (line2W >> 16) - 10, 47, 12290);
            sprites[30].resetScale();
        }
    }

    private static int mapSpriteId(int idx)
    {
        return (idx == 2) ? 69 : (idx == 1) ? 70 : (idx == 3) ? 71 : (idx == 4) ? 72 : (idx == 5) ? 73 : (idx == 10) ? 75 : (idx == 12) ? 74 : (idx == 11) ? 76 : (idx == 6) ? 77 : 68;
    }

    private static boolean isSpecialKey()
    {
        return currentState == 52 || currentState == 54 || currentState == 55 || currentState == 56 || currentState == 25 || currentState == 45 || currentState == 44 || currentState == 59 || currentState == 57 || currentState == 58 || 47 == currentState || 48 == currentState || 49 == currentState || 69 == currentState || 71 == currentState;
    }

    private static int findItemIndex(int code)
    {
        // A missing code returns 0, the same as a match in row 0.
        for (int i = 0; i < itemTable.length; i++)
        {
            if (itemTable[i][9] == code)
                return i;
        }
        return 0;
    }

    private static void startLevel()
    {
        idleTime = 0L;
        eventQueue = null;
        eventQueue = new Vector<Integer>();
        currentValue2 = 0;
        // With 6 slots, cardCount2 from the level table may not exceed 6.
        cardFaceIds = new int[6];
        selectionPairs = new int[2][6];
        selectionPairs[1][0] = -1;
        cardUsed = new int[6];
        cardResults = new int[9];
        cardTimers = new int[9];
        targetSum = FixedMath.randomBetween(levelTable[level2][0], levelTable[level2][1]);
        cardCount2 = levelTable[level2][2];
        rowCount = levelTable[level2][3];
        // The level table stores the time limit in units of 500.
        timeLimit = levelTable[level2][7] * 500;
        comboCounts = new int[10];
        pairCount2 = 0;
        activeCount = getLevelBonus(cardCount2);
        phase = 2;
        sequenceText2 = "";
        int remaining = targetSum;

        // The first rowCount cards add up to the target sum
        for (int i = 1; i <= rowCount; i++)
        {
            if (i < rowCount)
            {
                // Each earlier card leaves at least 1 for every later card, so the sum always
                // lands on targetSum. For example, target 10 with rowCount 3 draws the first card
                // from 1..8. targetSum must be at least rowCount.
                cardFaceIds[i - 1] = FixedMath.randomBetween(1, remaining - (rowCount - i));
                remaining -= cardFaceIds[i - 1];
                sequenceText2 += cardFaceIds[i - 1] + "+";
            }
            else
            {
                cardFaceIds[i - 1] = remaining;
                sequenceText2 += cardFaceIds[i - 1] + "=" + targetSum;
            }
        }

        // The remaining cards are decoys sized by the level table
        for (int i = rowCount; i < cardCount2; i++)
        {
            // Decoy controls start at column 4. 0 gives any value below the target, 1 to 5 give up
            // to ctrl/6 of the target, and 6 gives exactly the target. Any other control leaves
            // the card at 0.
            byte ctrl = levelTable[level2][i + 4 - rowCount];
            if (ctrl == 0)
                cardFaceIds[i] = FixedMath.randomBetween(1, targetSum - 1);
            else if (ctrl > 0 && ctrl < 6)
                cardFaceIds[i] = FixedMath.randomBetween(1, ctrl * targetSum / 6);
            else if (ctrl == 6)
                cardFaceIds[i] = targetSum;
        }

        shuffleTiles(cardCount2);
        GameEngine.board.releaseAll();

        for (int i = 0, s = 0; i < cardSlots.length; i++)
        {
            if (cardSlots[i] >= 0)
            {
                // Negative slots stay empty. s numbers only the filled slots, in order.
                GameEngine.board.spawn(i, allocateSlot2(cardFaceIds[cardSlots[i]]), cardFaceIds[cardSlots[i]], s);
                s++;
            }
        }
    }

    // Each command is 9 bytes: kind, slot, big-endian argument at 3..6, pack number, entry index.
    private static void executeOp(int op) {
        try {
            int idx = op * 9;
            byte kind = resInfo[idx];
            int arg1 = resInfo[idx + 1] & 0xFF;
            int arg3 = resInfo[idx + 7] & 0xFF;
            int arg4 = resInfo[idx + 8] & 0xFF;
            // The four bytes are added rather than ORed, which gives the same result because they
            // never overlap; a top byte of 0x80 or more makes arg2 negative.
            int arg2 = ((resInfo[idx + 3] & 0xFF) << 24)
                    + ((resInfo[idx + 4] & 0xFF) << 16)
                    + ((resInfo[idx + 5] & 0xFF) << 8)
                    + (resInfo[idx + 6] & 0xFF);
            switch (kind) {
                case 0:
                case 4: {
                    SpriteSheetRenderer[] ext = sprites;
                    if (ext[arg1] == null) {
                        FixedMath.openResource("/" + arg3);
                        ext[arg1] = new SpriteSheetRenderer();
                        ext[arg1].loadData(FixedMath.readEntry(arg4), 0);
                        boolean handled = false;
                        if (arg1 == 103) {
                            ext[arg1].offsetFrame(0, 0, -1, -1);
                            ext[arg1].offsetFrame(1, 0, 0, -1);
                            ext[arg1].offsetFrame(1, 1, -1, 0);
                            ext[arg1].offsetFrame(2, 0, 0, -1);
                            ext[arg1].offsetFrame(2, 1, -1, 0);
                            ext[arg1].offsetFrame(3, 0, 0, -1);
                            ext[arg1].offsetFrame(3, 1, -1, 0);
                            ext[arg1].offsetFrame(4, 0, 0, -1);
                            ext[arg1].offsetFrame(4, 1, -1, 0);
                            handled = true;
                        }
                        if (!handled) {
                            if (arg2 != 0) {
                                setSpriteState(arg1, arg2);
                            }
                            break;
                        }
                    }
                    // An already-loaded slot, and sprite 103 after its frame offsets, return here
                    // and skip both setSpriteState and the yield below.
                    return;
                }
                case 1: {
                    // string table: UTF-8 text plus a pack of 16-bit offsets
                    FixedMath.openResource("/" + arg3);
                    byte[] langData = FixedMath.readEntry(arg4);
                    FixedMath.closeResource();
                    FixedMath.openResource("/" + (arg3 + 1));
                    byte[] offsetsData = FixedMath.readEntry(0);
                    FixedMath.closeResource();
                    int langCount = (offsetsData[0] & 0xFF) + ((offsetsData[1] & 0xFF) << 8);
                    short[] offsets = new short[langCount + 1];
                    int offsetPos = 2;
                    // offsets[0] stays 0 and the file lists only the start of each later string,
                    // little-endian after a 2-byte count; langData.length closes the last one.
                    for (int k = 0; k < langCount - 1; k++) {
                        offsets[k + 1] = (short) ((offsetsData[offsetPos++] & 0xFF) + ((offsetsData[offsetPos++] & 0xFF) << 8));
                    }
                    offsets[langCount] = (short) langData.length;
                    labels = new String[langCount];
                    for (int k = 0; k < langCount; k++) {
                        int start = offsets[k] & 0xFFFF;
                        // The -1 drops one byte between labels. For example, offsets 0, 5, 12
                        // give string 0 as bytes 0..3 and string 1 as bytes 5..10.
                        int len = ((offsets[k + 1] & 0xFFFF) - (offsets[k] & 0xFFFF)) - 1;
                        StringBuffer sb = new StringBuffer((len / 2) + 2);
                        for (int p = start; p < start + len; ) {
                            if ((langData[p] & 0x80) == 0) {
                                sb.append((char) (langData[p] & 0xFF));
                                p++;
                            } else if ((langData[p] & 0xE0) == 0xC0) {
                                if (!(p + 1 < start + len && (langData[p + 1] & 0xC0) == 0x80)) {
                                    throw new Exception();
                                }
                                sb.append((char) (((langData[p++] & 0x1F) << 6) | (langData[p++] & 0x3F)));
                            } else if ((langData[p] & 0xF0) == 0xE0) {
                                if (!(p + 2 < start + len && (langData[p + 1] & 0xC0) == 0x80 && (langData[p + 2] & 0xC0) == 0x80)) {
                                    throw new Exception();
                                }
                                sb.append((char) (((langData[p++] & 0x0F) << 12) | ((langData[p++] & 0x3F) << 6) | (langData[p++] & 0x3F)));
                            } else {
                                // Only 1-, 2- and 3-byte UTF-8 forms are accepted; a 4-byte lead
                                // or a stray continuation byte fails the whole table.
                                throw new Exception();
                            }
                            // The assignment sits inside the byte loop, so a string whose length
                            // works out to zero or less leaves labels[k] null.
                            labels[k] = sb.toString();
                        }
                    }
                    break;
                }
                case 2: {
                    if (FixedMath.sinTable == null) {
                        FixedMath.openResource("/85");
                        FixedMath.loadTables();
                        break;
                    }
                    // The tables load only once; later commands of this kind return without
                    // yielding.
                    return;
                }
                case 7: {
                    // Slot 22 is not cleared first, but the assignment below replaces it anyway.
                    if (resources[arg1] != null && arg1 != 22) {
                        resources[arg1] = null;
                    }
                    FixedMath.openResource("/" + arg3);
                    byte[] buf = FixedMath.readEntry(arg4);
                    // Slot 15 keeps the raw bytes; every other slot is parsed through readObject
                    // after setData.
                    if (arg1 != 15) {
                        FixedMath.setData(buf);
                        resources[arg1] = readObject(buf);
                    } else {
                        resources[arg1] = buf;
                    }
                    break;
                }
                case 8: {
                    // arg4 names another command here, and that command's slot byte is passed
                    // without masking, so slot numbers above 127 arrive negative.
                    setSpriteState(resInfo[(arg4 * 9) + 1], arg2);
                    break;
                }
                case 9: {
                    FixedMath.openResource("/" + arg3);
                    byte[] sndData = FixedMath.readEntry(arg4);
                    // The player is created only once per slot, and a failure leaves the slot
                    // null, so a later command for that slot tries again.
                    if (soundPlayers[arg1] == null) {
                        ByteArrayInputStream stream = null;
                        try {
                            stream = new ByteArrayInputStream(sndData);
                            soundPlayers[arg1] = MediaManager.createPlayer(stream);
                            prepareVolume(arg1);
                            effectTimers[arg1] = arg2;
                            stream.close();
                        } catch (Exception pe) {
                            soundPlayers[arg1] = null;
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception ie) {
                                }
                            }
                        }
                    }
                    break;
                }
                case 10: {
                    FixedMath.openResource("/" + arg3);
                    resources[arg1] = FixedMath.readEntry(arg4);
                    break;
                }
                case 11: {
                    FixedMath.openResource("/" + arg3);
                    byte[] tileData = FixedMath.readEntry(arg4);
                    int pos = 0;
                    byte count = tileData[pos++];
                    // count and len are signed bytes, so a value above 127 reads as negative and
                    // the new byte[] throws; this format holds at most 127 blocks of at most 127
                    // bytes.
                    blockData = new byte[count][];
                    for (int c = 0; c < count; c++) {
                        byte len = tileData[pos++];
                        blockData[c] = new byte[len];
                        System.arraycopy(tileData, pos, blockData[c], 0, len);
                        pos += len;
                    }
                    break;
                }
                default:
                    break;
            }
            Thread.yield();
        } catch (Throwable thrown) {
            // Every failure passes through here, including the plain Exception thrown for bad
            // UTF-8 and an index out of range from short data.
            throw rethrow(thrown);
        }
    }

    private static int toKeyCode(int action) {
        int j;
        switch (action) {
            // Unlisted actions map to 58; the listed codes do not rise in step with the actions.
            default:
                j = 58;
                break;
            case 2:
                j = 59;
                break;
            case 1:
                j = 60;
                break;
            case 3:
                j = 61;
                break;
            case 4:
                j = 62;
                break;
            case 5:
                j = 63;
                break;
            case 6:
                j = 67;
                break;
            case 10:
                j = 65;
                break;
            case 11:
                j = 66;
                break;
            case 12:
                j = 64;
                break;
        }
        return j;
    }

    private static boolean isInValidState() {
        boolean ok = false;
        // An empty validStates always yields false.
        for (int i = 0; i < validStates.length; i++) {
            if (currentState == validStates[i]) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    private static void drawResultScreen() {
        setupMenuSprites();
        drawTimer();
        drawTitle();
        String targetLabel = "";
        for (int oid = 0; oid < grid[1].length; oid++) {
            // Only the first -1 in grid[1] builds the label; with none, the label stays empty.
            if (grid[1][oid] != -1) continue;
            if (phase == 3) {
                // A moveDirection of 0 or 1 always shows "=", and any other value compares
                // currentValue2 with targetSum.
                if (moveDirection == 1 || moveDirection == 0) {
                    targetLabel = targetLabel + "= " + targetSum;
                } else if (currentValue2 < targetSum) {
                    targetLabel = targetLabel + "< " + targetSum;
                } else {
                    targetLabel = targetLabel + "> " + targetSum;
                }
            } else if (oid == 0) {
                targetLabel = targetLabel + "|0?|4 = " + targetSum;
            } else {
                targetLabel = targetLabel + "+ |0?|4 = " + targetSum;
            }
            break;
        }
        if (drawEnabled) {
            if (phase == 3 && moveDirection == -1) {
                measureText(sequenceText2, 120, 200, 12308);
            }
            drawLabel(labels[502] + targetSum + "|4.", 220);
            for (int i = 0; i < board.activeList.size(); i++) {
                ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                if (cardSlots[sprite.countLeft] >= 0) {
                    if (cardResults[sprite.countLeft] < 3) {
                        sprite.paint();
                    }
                }
            }
            mapView.tickAll();
            if (eventQueue.size() == 0) {
                measureText(targetLabel, 120, 131, 20500);
            } else {
                // measure the label first without drawing it
                collecting = false;
                measureText(targetLabel, 0, 0, 20484);
                int labelWidth = textWidth + 6;
                collecting = true;
                int firstRowWidth;
                int secondRowWidth;
                // Up to three numbers share one row with the label. Beyond that, the first row is
                // a fixed 145 px and the rest go on a second row with the label.
                if (eventQueue.size() <= 3) {
                    // Each number sprite is 31 px wide and each "+" gap is 26 px. For example, 2
                    // numbers with a 40 px label give 40 + 62 + 26 = 128, starting at (240 - 128)
                    // / 2 = 56.
                    firstRowWidth = labelWidth + (eventQueue.size() * 31 + (eventQueue.size() - 1) * 26);
                    secondRowWidth = 0;
                } else {
                    secondRowWidth = labelWidth + ((eventQueue.size() - 3) * 31 + 20 + (eventQueue.size() - 3 - 1) * 26);
                    firstRowWidth = 145;
                }
                int displayCount = eventQueue.size() > 3 ? 3 : eventQueue.size();
                int startX = (240 - firstRowWidth) / 2;
                for (int row = 0; row < displayCount; row++) {
                    ActorSprite eventSprite = (ActorSprite) eventQueue.elementAt(row);
                    eventSprite.posY = 140;
                    eventSprite.posX = startX + 15 + 1;
                    eventSprite.drawNumberTile();
                    startX += 31;
                    if (row < displayCount - 1) {
                        measureText("+", startX + 13, 131, 20500);
                        startX += 26;
                    }
                }
                if (secondRowWidth == 0) {
                    measureText(targetLabel, startX + 6, 131, 20484);
                } else {
                    int overflowStartX = (240 - secondRowWidth) / 2;
                    for (int i = 3; i < eventQueue.size(); i++) {
                        // This always holds inside the loop, so every overflow number, including
                        // the first, gets a 20 px "+" in front.
                        if (i <= eventQueue.size() - 1) {
                            measureText("+", overflowStartX, 176, 20484);
                            overflowStartX += 20;
                        }
                        ActorSprite eventSprite = (ActorSprite) eventQueue.elementAt(i);
                        eventSprite.posY = 185;
                        eventSprite.posX = overflowStartX + 15 + 1;
                        eventSprite.drawNumberTile();
                        overflowStartX += 31;
                    }
                    overflowStartX += 6;
                    measureText(targetLabel, overflowStartX, 176, 20484);
                }
            }
            if (phase == 2) {
                int id = findActiveSlot();
                ActorSprite sprite = findTileById(id);
                drawSpriteFrame(102, 25, animTime, sprite.startX, 280);
            }
        }
        graphics.setColor(0xFF0000);
        for (int i = 0; i < cardResults.length; i++) {
            if (cardResults[i] <= 0 || cardResults[i] >= 3) continue;
            // Results 1 and 2 age one step per call and turn into 3 after five calls, after which
            // the sprite is no longer painted above.
            ++cardTimers[i];
            if (cardTimers[i] >= 5) {
                cardResults[i] = 3;
            }
        }
    }

    private static void resetLayout() {
        // Points are stored as (entry, offset) pairs read at 2*j and 2*j+1, so this holds ten
        // entries.
        points = new int[20];
        pointCount = 0;
        selection = 0;
        scrollAccum = 0;
        cursorX2 = 0;
        layoutSlots();
    }

    private static void layoutSlots() {
        if (bufferSize == 0) {
            // fixed rows around the selection, skipping disabled entries
            if (friction == 2) {
                int ss = selection - 1;
                while (ss >= 0 && configTable[ss][1] == 0) {
                    --ss;
                }
                if (ss < 0) {
                    ss = selection;
                }
                // Row spacing is listHeight2 / friction, for example 80 / 2 = 40.
                int iss = listHeight2 / friction;
                pointCount = 0;
                // The loop has no upper bound: from ss onward there must be at least friction
                // enabled entries, or configTable is indexed past its end.
                for (int i2 = 0; i2 < friction; ) {
                    if (configTable[ss][1] != 0) {
                        addPoint(ss, i2 * iss);
                        ++i2;
                    }
                    ++ss;
                }
            } else {
                int count = 0;
                for (int i = 0; i < configTable.length; i++) {
                    if (configTable[i][1] != 0) {
                        ++count;
                    }
                }
                int visibleCount = friction;
                int halfVisible = visibleCount >> 1;
                // This centres a window of friction entries on selection and slides it back inside
                // 0..count-1. For example, friction 5, count 8 and selection 7 give 5..9, which
                // slides to 3..7.
                int start = selection - halfVisible;
                int end = selection + halfVisible;
                if (end >= count) {
                    start += (count - 1) - end;
                    end = count - 1;
                }
                if (start < 0) {
                    end += 0 - start;
                    start = 0;
                }
                if (start > 0) {

                } else {
                    start = 0;
                }
                if (end >= count) {
                    end = count - 1;
                }
                int iss = listHeight2 / visibleCount;
                pointCount = 0;
                int i2 = 0;
                for (int i = end - start + 1; i2 < i; ) {
                    if (configTable[start][1] != 0) {
                        addPoint(start, i2 * iss);
                        ++i2;
                    }
                    ++start;
                }
            }
        } else if (circleLayout) {
            // entries from the selection onward
            pointCount = 0;
            int i2 = selection;
            while (i2 < configTable.length) {
                int offset = bufferSize * (i2 - selection);
                offset += scrollAccum;
                addPoint(i2, offset);
                ++i2;
            }
        } else {
            // entries on both sides of the selection, wrapping around unless clampEnds is set
            pointCount = 0;
            int offset = scrollAccum;
            addPoint(selection, offset);
            int i2 = 1;
            while (true) {
                offset = bufferSize * i2;
                offset += scrollAccum;
                if (isInRange(offset)) {
                    int ss;
                    if (clampEnds) {
                        ss = selection + i2;
                        if (ss < configTable.length) {
                            addPoint(ss, offset);
                        }
                    } else {
                        // The modulo wraps past either end. When the accepted range is wider than
                        // the list, the same entry can be added more than once.
                        ss = (selection + i2 + configTable.length) % configTable.length;
                        if (ss < configTable.length) {
                            addPoint(ss, offset);
                        }
                    }
                }
                ++i2;
                // Scanning stops at the first offset that inRange rejects, so no offset beyond it
                // is tried.
                if (isInRange(offset)) {
                } else {
                    break;
                }
            }

            i2 = 1;
            while (true) {
                offset = -i2 * bufferSize;
                offset += scrollAccum;
                if (isInRange(offset)) {
                    int ss;
                    if (clampEnds) {
                        ss = selection - i2;
                        if (ss >= 0) {
                            addPoint(ss, offset);
                        }
                    } else {
                        // Once i2 exceeds selection plus the list length, Java's % yields a
                        // negative index, and the check below skips it.
                        ss = (selection - i2 + configTable.length) % configTable.length;
                        if (ss >= 0) {
                            addPoint(ss, offset);
                        }
                    }
                }
                ++i2;
                if (isInRange(offset)) {
                } else {
                    break;
                }
            }

        }
    }

    private static int allocateSlot2(int value) {
        int i = 0;
        // A value already present reuses its slot, so equal values always share one index.
        while (i < comboCounts.length) {
            if (comboCounts[i] != value) {
                i = i + 1;
            } else {
                return i;
            }
        }
        // This loops forever unless some slot that randomInt(0, 9) can return holds a count of 0
        // or less.
        do {
            i = FixedMath.randomBetween(0, 9);
        } while (comboCounts[i] > 0);
        comboCounts[i] = value;
        return i;
    }

    private static void drawSlots() {
        if (bufferSize == 0) {
            layoutSlots();
            int i = 2;
            // Entries are drawn from last to first, so entry 0 is painted on top.
            for (int j = pointCount - 1; j >= 0; j--) {
                int scale = 4096;
                int cx = points[i * j];
                int cy = centerY + points[(i * j) + 1];
                int yy = (baseY - 8) + panelSlide;
                // In row mode the first point is not necessarily the selection, so the pulse is
                // matched by entry index instead.
                if ((scrollAccum == 0 && cx == selection) && configLoaded) {
                    scale = 4352 + FixedMath.longToFixedInt(FixedMath.sinFixed(stateTicks[stateDepth] * 174762) << 8);
                }
                if (scale <= 0) {
                    continue;
                }
                drawMenu(cx, yy, cy, scale, 255);
            }
        } else if (circleLayout) {
            layoutSlots();
            int i = 2;
            int j;
            for (j = pointCount - 1; j >= 0; j--) {
                int cx = points[i * j];
                int sx = points[(i * j) + 1];
                int radius = configTable.length * bufferSize;
                int cy = centerY - ((listHeight2 * sx) / radius);
                int f = baseY + ((((friction * listHeight2) >> 12) * sx) / radius);
                int alpha;
                if (fadeItems) {
                    alpha = minAlpha + (((255 - minAlpha) * (524288 - Math.abs(sx))) / 524288);
                } else {
                    alpha = 255;
                }
                // dm is 4096-based: sx = 0 gives 4096 and scale maxScale, and sx = radius gives 0
                // and scale dragLimit.
                int dm = FixedMath.divFixed(radius - sx, radius);
                int scale = dragLimit + ((scaleDelta * dm) / 4096);
                int yy = f;
                if (mirrorY) {
                    yy = 240 - yy;
                }
                int fy = 0;
                // In this mode and the next, point 0 is always the selection because it is added
                // first, so the pulse applies only to the selection while nothing scrolls.
                if ((scrollAccum == 0 && j == 0)) {
                    scale = 4352 + FixedMath.longToFixedInt(FixedMath.sinFixed(stateTicks[stateDepth] * 174762) << 8);
                    if (fadeItems) {
                        fy = FixedMath.longToFixedInt(FixedMath.cosFixed(stateTicks[stateDepth] * 87381) << 3);
                    }
                }
                if (scale <= 0 || alpha < 0) {
                    continue;
                }
                drawMenu(cx, yy + fy, cy, scale, alpha);
            }
        } else {
            layoutSlots();
            int i = 2;
            int j;
            for (j = pointCount - 1; j >= 0; j--) {
                int cx = points[i * j];
                int sx = points[(i * j) + 1];
                // horizontal position is clamped, depth and fading use the raw offset
                int clamped = (sx > 524288) && (sx < 1048576) ? 524288 : sx;
                if ((sx < -524288) && (sx > -1048576)) {
                    clamped = -524288;
                }
                int cy = centerY + ((clamped * listHeight2) / 524288);
                int angle = FixedMath.sinFixed(sx);
                // With the defaults, (3276 * 80) >> 12 = 63, so an entry at sx = 0 sits 63 below
                // baseY.
                int depth = (((friction * listHeight2) >> 12) * (524288 - Math.abs(sx))) / 524288;
                int f = baseY + depth;
                int alpha = 255;
                if (currentState != 5) {
                    // Alpha falls from 255 at sx = 0 to minAlpha at |sx| = 524288 and keeps
                    // falling past that; once it goes negative, the entry is skipped below.
                    alpha = minAlpha + (((255 - minAlpha) * (524288 - Math.abs(sx))) / 524288);
                }
                int scale = dragLimit + FixedMath.longToFixedInt(angle * scaleDelta);

                int yy = f;
                if (mirrorY) {
                    yy = 240 - yy;
                }
                int fy = 0;
                if ((scrollAccum == 0 && j == 0)) {
                    scale = 4352 + FixedMath.longToFixedInt(FixedMath.sinFixed(stateTicks[stateDepth] * 174762) << 8);
                    if (fadeItems) {
                        fy = FixedMath.longToFixedInt(FixedMath.cosFixed(stateTicks[stateDepth] * 87381) << 3);
                    }
                }
                if (scale <= 0 || alpha < 0) {
                    continue;
                }
                drawMenu(cx, yy + panelSlide + fy, cy, scale, alpha);
            }
        }
    }

    static void yieldThread() {
        Thread.yield();
    }

    private static void drawRect(CanvasPainter graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.drawRectOutline(x, y, width - 1, height - 1);
    }

    // Swaps the first value of random pairs of 6-int records whose flag is still -1.
    private static void shuffleRecords(int[] records, int count) {
        // Zero or one record means no swaps, so the modulo by count never runs.
        int j = count / 2;
        for (int k = 0; k < j; k++) {
            int l;
            // Linear probing, wrapping at count, finds a record still flagged -1. Both picks can
            // land on the same record, which swaps it with itself. Enough records must start at
            // -1, or a probe never ends.
            for (l = FixedMath.randomRange(0, 100) % count; records[(l * 6 + 5)] != -1; l++, l %= count) {}
            int i1;
            for (i1 = FixedMath.randomRange(0, 100) % count; records[(i1 * 6 + 5)] != -1; i1++, i1 %= count) {}
            int i2 = records[(l * 6)];
            records[(l * 6)] = records[(i1 * 6)];
            records[(i1 * 6)] = i2;
            records[(l * 6 + 5)] = 1;
            records[(i1 * 6 + 5)] = 1;
        }
    }

    private static void drawPanel(int[] strip, int y, int height) {
        drawImageStrip(strip, 0, y, 240, height);
        // Frames 10 and 11 of sprite 111 are drawn at the strip's top and bottom edges, centred at
        // x 120 on the 240 px width.
        sprites[111].drawTile(graphics, 10, 120, y, 0);
        sprites[111].drawTile(graphics, 11, 120, y + height, 0);
    }

    private static void initCircleItems() {
        board = new SpritePool(1, 8, 0);
        items = new ActorSprite[4];
        int i = 0;
        while (i < 4) {
            // The four items sit 60 px from (120, 220), with the angle stepped by 524288 for
            // sinFixed and cosFixed.
            int offsetX = FixedMath.longToFixedInt(FixedMath.sinFixed(i * 524288) * 60);
            int offsetY = FixedMath.longToFixedInt(FixedMath.cosFixed(i * 524288) * 60);
            ActorSprite s = board.spawn(1, 0, 0, 0);
            s.posX = 120 + offsetX;
            s.posY = 220 + offsetY;
            s.setAnimation(55, i + 16);
            items[i] = s;
            i++;
        }
        // loadRound runs after the pool and the items exist.
        loadRound(level2);
    }

    private static void refreshItems() {
        int i = 0;
        for (; i < 4; i++) {
            // Only items whose animId equals their index and whose animation has finished are
            // restarted.
            if (items[i].animId == i && items[i].animDone) {
                items[i].setAnimation(55, i + 16);
            }
        }
    }

    private static void reverseHistory() {
        // The copy is needed because reversing in place would overwrite values before they are
        // read; only the first five entries are reversed, so history needs at least five.
        int[] copy = new int[5];
        for (int k = 0; k < 5; k++) {
            copy[k] = history[k];
        }
        for (int j = 0; j < 5; j++) {
            history[j] = copy[4 - j];
        }
    }

    // Builds a five-number sequence for the current level and picks the entry to hide.
    private static void setupSequencePuzzle()
    {
        revealCounter = 0;
        sequence = new int[5];
        if (sequenceTable[levelIndex][3] == 0) {
            hiddenIndex = 0;
        } else {
            hiddenIndex = 4;
        }
        stepLabels = new String[4];
        int kind = sequenceTable[levelIndex][2];
        int start = FixedMath.randomBetween(sequenceTable[levelIndex][1], sequenceTable[levelIndex][0]);
        int step;
        switch (Math.abs(kind)) {
            case 1:
                if (levelIndex < 11) {
                    step = FixedMath.randomRange(1, 5);
                } else if (levelIndex < 27) {
                    step = FixedMath.randomRange(5, 15);
                } else {
                    step = FixedMath.randomRange(10, 30);
                }
                sequence[0] = start;
                for (int k = 1; k < 5; k++) {
                    sequence[k] = sequence[k - 1] + step;
                }
                if (kind == -1) {
                    reverseHistory();
                }
                break;
            case 2:
                step = FixedMath.randomBetween(2, 3);
                sequence[0] = start;
                for (int k = 1; k < 5; k++) {
                    sequence[k] = sequence[k - 1] * step;
                }
                if (kind == -2) {
                    reverseHistory();
                }
                break;
            case 3:
                {
                    int growth;
                    if (levelIndex < 66) {
                        step = FixedMath.randomBetween(2, 5);
                        growth = FixedMath.randomBetween(2, 5);
                    } else {
                        step = FixedMath.randomBetween(4, 10);
                        growth = FixedMath.randomBetween(3, 7);
                    }
                    sequence[0] = start;
                    if (kind == 3) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] + step + (k - 1) * growth;
                        }
                    } else if (kind == -3) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] - step - (k - 1) * growth;
                        }
                    }
                    break;
                }
            case 4:
                {
                    int growth;
                    if (levelIndex < 66) {
                        step = FixedMath.randomBetween(2, 5);
                        growth = FixedMath.randomBetween(2, 5);
                    } else {
                        step = FixedMath.randomBetween(4, 10);
                        growth = FixedMath.randomBetween(3, 7);
                    }
                    sequence[0] = start;
                    if (kind == 4) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] + step - (k - 1) * growth;
                        }
                    } else if (kind == -4) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] - step + (k - 1) * growth;
                        }
                    }
                    break;
                }
            case 5:
                {
                    step = FixedMath.randomBetween(2, 3);
                    int offset = FixedMath.randomBetween(2, 20);
                    sequence[0] = start;
                    for (int k = 1; k < 5; k++) {
                        sequence[k] = sequence[k - 1] * step + offset;
                    }
                    break;
                }
            default:
                step = 0;
                break;
        }
        if (Math.abs(kind) == 2) {
            if (kind == 2) {
                for (int k = 0; k < 4; k++) {
                    stepLabels[k] = "*" + step;
                }
            } else {
                for (int k = 0; k < 4; k++) {
                    stepLabels[k] = "/" + step;
                }
            }
        } else {
            for (int k = 0; k < 4; k++) {
                String sign = "+";
                if (sequence[k + 1] - sequence[k] < 0) {
                    sign = "";
                }
                stepLabels[k] = sign + (sequence[k + 1] - sequence[k]);
            }
        }
        targetValue = sequence[hiddenIndex];
        titleText = labels[523];
        resetTimer();
    }

    private static void drawSequencePuzzle()
    {
        drawTitle();
        drawHud();
        drawTimer();
        if (drawEnabled) {
            sprites[90].alphaLevel = 191;
            sprites[90].drawTile(graphics, 0, 120, 185, 0);
            sprites[90].alphaLevel = 255;
            sprites[90].drawTile(graphics, 1, 120, 185, 0);
            if (revealCounter < 25) {
                revealCounter++;
            }
            // Numbers appear one by one, every five frames.
            int textX = 36;
            for (int k = 0; k < 5; k++) {
                if (k * 5 <= revealCounter) {
                    if (hiddenIndex == k) {
                        if (digitCount != 0) {
                            if (digitCount >= maxDigits && answerState != 1 && answerState == -1) {
                                measureText(labels[524] + targetValue, 120, 210, 4121);
                            }
                            if (answerState == -1 && answerState == -1) {}
                        }
                    } else {
                        measureText(String.valueOf(sequence[k]), textX, 150, 12304);
                    }
                    textX += 42;
                }
            }
            hintShown = false;
            drawLabel(labels[523], 60);
            int inputX = hiddenIndex * 42 + 36;
            cursorOffset = 0;
            int color = 3;
            if (answerState == 1) {
                color = 1;
            } else if (answerState == -1) {
                color = 2;
            }
            if (digitCount != 0) {
                measureText(String.valueOf(inputValue), inputX, 150, color | 0x3010);
            }
            // Blinking input cursor while more digits may be typed.
            if (tickCounters[frameIndex] % 10 < 5 && digitCount < maxDigits) {
                measureText("_", inputX + cursorOffset / 2, 150, color | 0x3000);
            }
            if (digitCount != 0) {
                drawHeaderBar(-1, 6);
            }
            drawSpriteFrame(10, 1, 0L, 100, 260);
            drawSpriteFrame(10, 2, 0L, 120, 260);
            drawSpriteFrame(10, 3, 0L, 140, 260);
            drawSpriteFrame(10, 4, 0L, 100, 275);
            drawSpriteFrame(10, 5, 0L, 120, 275);
            drawSpriteFrame(10, 6, 0L, 140, 275);
            drawSpriteFrame(10, 7, 0L, 100, 290);
            drawSpriteFrame(10, 8, 0L, 120, 290);
            drawSpriteFrame(10, 9, 0L, 140, 290);
            drawSpriteFrame(10, 10, 0L, 120, 305);
            if (pressedKey == 0) {
                drawSpriteFrame(10, 20, 0L, 120, 305);
            } else if (pressedKey == 1) {
                drawSpriteFrame(10, 11, 0L, 100, 260);
            } else if (pressedKey == 2) {
                drawSpriteFrame(10, 12, 0L, 120, 260);
            } else if (pressedKey == 3) {
                drawSpriteFrame(10, 13, 0L, 140, 260);
            } else if (pressedKey == 4) {
                drawSpriteFrame(10, 14, 0L, 100, 275);
            } else if (pressedKey == 5) {
                drawSpriteFrame(10, 15, 0L, 120, 275);
            } else if (pressedKey == 6) {
                drawSpriteFrame(10, 16, 0L, 140, 275);
            } else if (pressedKey == 7) {
                drawSpriteFrame(10, 17, 0L, 100, 290);
            } else if (pressedKey == 8) {
                drawSpriteFrame(10, 18, 0L, 120, 290);
            } else if (pressedKey == 9) {
                drawSpriteFrame(10, 19, 0L, 140, 290);
            }
        }
    }

    private static void loadMapPuzzle()
    {
        mapData = (byte[]) resources[0];
        FixedMath.setData(mapData);
        mapOffsets = new int[FixedMath.readIntLEBytes()];
        for (int i = 0; i < mapOffsets.length; i++) {
            mapOffsets[i] = FixedMath.readIntLEBytes();
        }
        lastMapIndex = -1;
        setupMapRound();
    }

    private static void setupMapRound()
    {
        goalNode = 0;
        int first = levelIndex / 10 * 15;
        int last = first + 14;
        int mapIndex;
        // Never pick the same map twice in a row.
        do {
            mapIndex = FixedMath.randomRange(first, last);
        } while (mapIndex == lastMapIndex);
        lastMapIndex = mapIndex;
        mapBlock = extractChunk(mapOffsets, mapData, mapIndex);
        // Each node takes 14 bytes: seven 16-bit values.
        mapNodes = new int[mapBlock.length / 14][10];
        Vector<int[]> stops = new Vector<>();
        stopCount = 0;
        visitedCount = 0;
        pathStep = 0;
        moveCount = 0;
        mapTop = 320;
        int offset = 0;
        for (int node = 0; node < mapNodes.length; node++) {
            mapNodes[node][9] = readShortLE(mapBlock, offset);
            offset += 2;
            mapNodes[node][2] = readShortLE(mapBlock, offset);
            offset += 2;
            mapNodes[node][3] = readShortLE(mapBlock, offset) + 50;
            offset += 2;
            mapNodes[node][4] = readShortLE(mapBlock, offset);
            if (mapNodes[node][4] == 1) {
                goalNode = node;
            }
            offset += 2;
            mapNodes[node][0] = 1;
            mapNodes[node][5] = readShortLE(mapBlock, offset);
            if (mapNodes[node][5] == 2) {
                mapNodes[node][1] = 4;
                mapBottom = mapNodes[node][3] - 35;
            } else {
                mapNodes[node][1] = FixedMath.randomBetween(0, 3);
                if (mapNodes[node][5] == 1 && mapNodes[node][3] < mapTop) {
                    mapTop = mapNodes[node][3];
                }
            }
            offset += 2;
            if (mapNodes[node][5] == 2) {
                // Keep the stops sorted by their x position.
                int position;
                for (position = 0; position < stops.size(); position++) {
                    int stop[] = stops.elementAt(position);
                    if (mapNodes[node][2] < stop[1]) {
                        break;
                    }
                }
                stops.insertElementAt(new int[]{node, mapNodes[node][2]}, position);
            }
            if (mapNodes[node][5] == 1) {
                stopCount++;
            }
            mapNodes[node][6] = readShortLE(mapBlock, offset);
            offset += 2;
            mapNodes[node][7] = readShortLE(mapBlock, offset);
            mapNodes[node][8] = 0;
            offset += 2;
        }
        pathOrder = new int[stops.size()];
        for (int i = 0; i < pathOrder.length; i++) {
            pathOrder[i] = stops.elementAt(i)[0];
        }
        phase = 0;
        mapTop -= 50;
        viewWidth = FixedMath.randomBetween(40, 80);
        viewHeight = (mapBottom - mapTop) / 2 + 10;
        viewX = 30;
        viewY = mapTop;
        roundTimer = 0L;
        pathStep = getLevelBonus(pathOrder.length);
    }

    private static void drawMapPuzzle()
    {
        drawTitle();
        drawHud();
        drawTimer();
        if (drawEnabled) {
            drawLabel(labels[525], 50);
            switch (phase) {
                case 0:
                case 1:
                    if ((screenMode == 2 || screenMode == 1 && subMode == 1) && phase == 0) {
                        graphics.setClipRegion(viewX, viewY, viewWidth, viewHeight);
                    }
                    for (int i = 0; i < mapNodes.length; i++) {
                        if (mapNodes[i][0] != 0) {
                            sprites[56].setFrame(mapNodes[i][1]);
                            if (mapNodes[i][5] == 2) {
                                drawSprite(56, mapNodes[i][8] + 18, mapNodes[i][2], mapNodes[i][3]);
                            } else {
                                drawSprite(56, mapNodes[i][8], mapNodes[i][2], mapNodes[i][3]);
                            }
                            if (mapNodes[i][5] == 1) {
                                if (mapNodes[i][8] == 0) {
                                    drawSpriteFrame(56, 2, animTime, mapNodes[i][2], mapNodes[i][3]);
                                } else {
                                    drawSpriteFrame(56, 3, animTime, mapNodes[i][2], mapNodes[i][3]);
                                }
                            }
                        }
                    }
                    if ((screenMode == 2 || screenMode == 1 && subMode == 1) && phase == 0) {
                        graphics.setClipRegion(0, mapBottom + 15, 240, 320 - mapBottom);
                        for (int i = 0; i < mapNodes.length; i++) {
                            if (mapNodes[i][0] != 0) {
                                sprites[56].setFrame(mapNodes[i][1]);
                                if (mapNodes[i][5] == 2) {
                                    drawSprite(56, mapNodes[i][8] + 18, mapNodes[i][2], mapNodes[i][3]);
                                } else {
                                    drawSprite(56, mapNodes[i][8], mapNodes[i][2], mapNodes[i][3]);
                                }
                                if (mapNodes[i][5] == 1) {
                                    if (mapNodes[i][8] == 0) {
                                        drawSpriteFrame(56, 2, animTime, mapNodes[i][2], mapNodes[i][3]);
                                    } else {
                                        drawSpriteFrame(56, 3, animTime, mapNodes[i][2], mapNodes[i][3]);
                                    }
                                }
                            }
                        }
                        graphics.setClipRegion(0, 0, 240, 320);
                        // Cover the map around the visible window.
                        if (viewY > mapTop) {
                            drawImageStrip(tileStrip, 30, mapTop, 180, viewY - mapTop);
                        }
                        if (viewX > 30) {
                            drawImageStrip(tileStrip, 30, viewY, viewX - 30, viewHeight);
                        }
                        if (viewX + viewWidth < 210) {
                            drawImageStrip(tileStrip, viewX + viewWidth, viewY, 210 - (viewX + viewWidth), viewHeight);
                        }
                        if (viewY + viewHeight < mapBottom) {
                            drawImageStrip(tileStrip, 30, viewY + viewHeight, 180, mapBottom - (viewY + viewHeight));
                        }
                        drawImageStrip(tileStrip, 15, mapTop - 15, 210, 15);
                        drawImageStrip(tileStrip, 15, mapBottom, 210, 15);
                        drawImageStrip(tileStrip, 15, mapTop, 15, mapBottom - mapTop);
                        drawImageStrip(tileStrip, 210, mapTop, 15, mapBottom - mapTop);
                        graphics.setColor(0);
                        graphics.drawLine(15, mapTop - 15, 225, mapTop - 15);
                        graphics.drawLine(15, mapBottom + 15, 225, mapBottom + 15);
                        graphics.drawLine(15, mapTop - 15, 15, mapBottom + 15);
                        graphics.drawLine(225, mapTop - 15, 225, mapBottom + 15);
                    }
                    if (answerState == -1) {
                        drawSpriteFrame(102, 28, 0L, mapNodes[goalNode][2], mapNodes[goalNode][3]);
                    }
                    sprites[56].setFrame(0);
                    if (phase == 0) {
                        drawSpriteFrame(56, 4, animTime, mapNodes[pathOrder[pathStep]][2], mapNodes[pathOrder[pathStep]][3]);
                        break;
                    }
                    drawSpriteFrame(56, 1, pathAnimFrame, mapNodes[pathOrder[pathStep]][2], mapNodes[pathOrder[pathStep]][3]);
                    if (pathAnimFrame < sprites[56].getFrameCount(1) - 1) {
                        pathAnimFrame += 1L;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // True on a fresh press, and again every 500 ms once the key has been held past 500 ms.
    private static boolean isKeyTriggered(int key)
    {
        boolean triggered = true;
        if (isKeyPressed(key)) {
            repeatTimer = 500;
        } else if (!(hasFlag(key) && keyHoldTime > 500)) {
            triggered = false;
        } else if (repeatTimer <= 0) {
            repeatTimer = 500;
        } else {
            repeatTimer = (int) (repeatTimer - frameDelta);
            triggered = false;
        }
        return triggered;
    }

    private static boolean isKeyPressed(int key)
    {
        return (previousKeyState & key) == 0 && (keyState & key) != 0;
    }

    // Each resource table entry is 9 bytes: the resource type, then its slot.
    private static void unloadResource(int entry)
    {
        int offset = entry * 9;
        byte type = resInfo[offset];
        byte slot = resInfo[offset + 1];
        switch (type) {
            case 0:
                if (sprites[slot] != null) {
                    sprites[slot].tileIndices = null;
                    sprites[slot].partRecords = null;
                    sprites[slot].partData = null;
                    sprites[slot].imageCache = null;
                }
                sprites[slot] = null;
                break;
            case 7:
                resources[slot] = null;
                break;
            case 9:
                stopSoundThread(slot);
                if (soundPlayers[slot] != null) {
                    soundPlayers[slot].close();
                    soundPlayers[slot] = null;
                }
                break;
            case 11:
                dataBlocks = null;
                break;
            default:
                break;
        }
        Thread.yield();
    }

    // Rows below 5 hold pairs, the others triples.
    private static int lookupTableValue(int id)
    {
        int row = id / 5;
        int column = id % 5;
        int stride = row < 5 ? 2 : 3;
        return cardTable[row][stride * column + 1];
    }

    private static void drawScrollingScene()
    {
        GameEngine.graphics.setClipRegion(0, 0, 240, 320);
        int tileY = FixedMath.fromFixed(33570816 - scrollY) % 32 - 32;
        do {
            sprites[45].drawTile(GameEngine.graphics, 2, 120, tileY, 0);
            tileY += 32;
            repeatingBackground = true;
        } while (tileY < 320);
        repeatingBackground = false;
        int panelY = toScreenUnits(33570816);
        if (panelY < 346) {
            sprites[45].drawTile(GameEngine.graphics, theme == 2 ? 7
                    : theme == 1 ? 5
                    : theme == 3 ? 9
                    : theme == 4 ? 17 : theme == 5 ? 3 : theme == 10 ? 15 : theme == 12 ? 11 : theme == 11 ? 19 : theme == 6 ? 13 : 0,
                    120, panelY, 0);
        }
        int lowerY = toScreenUnits(secondPanelY) + 46;
        if (lowerY < 346 && phase == 5) {
            sprites[45].drawTile(GameEngine.graphics, theme == 2 ? 8
                    : theme == 1 ? 6
                    : theme == 3 ? 10
                    : theme == 4 ? 18 : theme == 5 ? 4 : theme == 10 ? 16 : theme == 12 ? 12 : theme == 11 ? 20 : theme == 6 ? 14 : 1,
                    120, lowerY, 0);
        }
        if (drawEnabled) {
            ballSprite.paint();
            if (gameType == 11) {
                // Stack the actors above and below the ball, column by column.
                int above[] = new int[5];
                int below[] = new int[5];
                int remaining = 3;
                for (int k = 0; k < actors.activeList.size(); k++) {
                    ActorSprite actor = (ActorSprite) actors.activeList.elementAt(k);
                    int column = (actor.posX - 56) / 32;
                    if (actor.posY < ballSprite.posY) {
                        actor.posY = ballSprite.posY - FixedMath.toFixed((above[column] << 5) + 50);
                        above[column]++;
                    } else {
                        actor.posY = ballSprite.posY + FixedMath.toFixed(below[column] * 40 + 40);
                        below[column]++;
                        remaining--;
                        if (remaining < 0) {
                            break;
                        }
                    }
                }
            }
            if (phase != 0 && gameType != 7) {
                actors.tickAll();
            } else {
                for (int row = 0; row <= 3; row++) {
                    for (int column = -2; column <= 2; column++) {
                        if (row != 0 || column != 0) {
                            drawSpriteFrame(44, 3, tickCounters[frameIndex], (column << 5) + 120, toScreenUnits(33570816) + row * 40);
                        }
                    }
                }
            }
            GameEngine.graphics.setClipRegion(0, 0, 240, 320);
        }
    }

    private static void findCardRow(int index)
    {
        int cardId = cardIds[index << 1];
        for (int row = 0; row < 5; row++) {
            for (int k = 0; k < cardTable[row].length / 2; k++) {
                if (cardId == cardTable[row][k << 1]) {
                    tableRow = row;
                    return;
                }
            }
        }
        for (int row = 5; row < 7; row++) {
            for (int k = 0; k < cardTable[row].length / 3; k++) {
                if (cardId == cardTable[row][k * 3]) {
                    tableRow = cardTable[row][k * 3 + 2];
                    return;
                }
            }
        }
    }

    private static void saveTheme()
    {
        try {
            saveData[690] = (byte) theme;
            persistState(true);
        } catch (Exception ignored) {}
    }

    // Waits for the player to be realized, then sets full volume on the music player.
    private static void prepareVolume(int index)
    {
        try {
            Player2 player = soundPlayers[index];
            if (soundPlayers[index] != null) {
                if (player.getState() == 100) {
                    while (player.getState() != 200) {
                        Thread.yield();
                    }
                }
                if (index == getMenuKind() && (renderer = (VolumeControl) ((Player2) soundPlayers[index]).getControl("VolumeControl")) != null) {
                    renderer.setLevel(100);
                }
            }
        } catch (Exception ignored) {}
    }

    private static void createSlots()
    {
        if (levelIndex < 33) {
            slots = new SpritePool(5, 2, 0);
            slots.spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(160), 512);
            slots.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(160), 2048);
        } else if (levelIndex < 66) {
            slots = new SpritePool(5, 3, 0);
            slots.spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(235), 512);
            slots.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(235), 2048);
            slots.spawn(2, FixedMath.toFixed(120), FixedMath.toFixed(135), 130);
        } else {
            slots = new SpritePool(5, 4, 0);
            slots.spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(200), 512);
            slots.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(200), 2048);
            slots.spawn(2, FixedMath.toFixed(120), FixedMath.toFixed(135), 130);
            slots.spawn(3, FixedMath.toFixed(120), FixedMath.toFixed(265), 8192);
        }
    }

    private static boolean isPlaying(int index)
    {
        return soundPlayers[index] != null && soundPlayers[index].getState() == 400;
    }

    private static void setupSortRound()
    {
        actors.releaseAll();
        targetItem = FixedMath.randomBetween(0, gridWs[levelIndex][2] - 1);
        int usedKinds[] = new int[4];
        int usedSlots[] = new int[slots.activeList.size()];
        ActorSprite.visitCounts = new int[4];
        roundTime = gridWs[levelIndex][3];
        for (int k = 0; k < gridWs[levelIndex][2]; k++) {
            int slot;
            do {
                slot = FixedMath.randomBetween(0, slots.activeList.size() - 1);
            } while (usedSlots[slot] == 1);
            usedSlots[slot] = 1;
            int kind;
            do {
                kind = FixedMath.randomBetween(0, 3);
            } while (usedKinds[kind] > 0);
            usedKinds[kind] = 1;
            if (targetItem == k) {
                actors.spawn(kind, slot, k, 1);
            } else {
                actors.spawn(kind, slot, k, 0);
            }
        }
        roundLimit = gridWs[levelIndex][4];
        phase = 2;
        revealStep = 0;
    }

    private static void stepForward(int value)
    {
        if (soundOn) {
            startWorker(value, 1);
        }
    }

    private static void drawSortRound()
    {
        drawTitle();
        drawHud();
        drawTimer();
        if (drawEnabled) {
            switch (phase) {
                case 2:
                    actors.tickAll();
                    slots.tickAll();
                    drawLabel(labels[509], 60);
                    break;
                case 3:
                    {
                        int frame = ((ActorSprite) actors.activeList.elementAt(targetItem)).animId;
                        slots.tickAll();
                        drawPair(labels[510], labels[511], 3, 60, 101, frame, false, 40, 20, 10, true);
                        break;
                    }
                case 4:
                    {
                        int frame = ((ActorSprite) actors.activeList.elementAt(targetItem)).animId;
                        drawPair(labels[510], labels[511], 3, 60, 101, frame, false, 40, 20, 10, true);
                        slots.tickAll();
                        if (revealStep >= 0) {
                            int slot = ((ActorSprite) actors.activeList.elementAt(targetItem)).targetIndex;
                            ActorSprite slotSprite = (ActorSprite) slots.activeList.elementAt(slot);
                            int rightX = FixedMath.fromFixed(slotSprite.posX) + 30;
                            // Slot 1 lays its actors out to the left, the others to the right.
                            int drawX = slot == 1 ? FixedMath.fromFixed(slotSprite.posX) - 30 : rightX;
                            for (int k = 0; k < actors.activeList.size(); k++) {
                                ActorSprite actor = (ActorSprite) actors.activeList.elementAt(k);
                                if (actor.targetIndex == slot) {
                                    drawSpriteFrame(101, actor.animId, animTime, drawX, FixedMath.fromFixed(actor.posY));
                                    if (slot == 1) {
                                        drawX -= 30;
                                    } else {
                                        drawX += 30;
                                    }
                                }
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
            if (phase == 4 && roundTicks > 15) {
                endRound();
            }
        }
    }

    private static void stepBack(int value)
    {
        if (soundOn) {
            startWorker(value, -1);
        }
    }

  private static void resetLevel() {
    board.releaseAll();
    levelStartTime = 0L;
    timeLimit = enemyTable[level2][3];
    counter15 = 0;

    // Pick a new random index that differs from the previous one
    while ((lastRoll = FixedMath.randomBetween(0, enemyTable[level2][0] - 1)) == cursorIndex2) {
    }

    phase = 2;
  }

  private static void stopSoundThread(int index) {
    // A null table, null entry or any exception from the player all end quietly.
    if (soundPlayers != null) {
      Player2 p = soundPlayers[index];
      if (p != null) {
        try {
          if (p.getState() == 400) {
            p.stop();
          }
          Thread.yield();
          return;
        } catch (Exception ignored) {
          return;
        }
      }
    }
  }

  private static boolean isCooldownOver(int a) {
    // A zero or negative time counts as over.
    return channelTimes[a] <= 0L;
  }

  private static void initTable() {
    loadRecentScores();
    loadConfig(topMenuItems, topMenuLayout);
    resetLayout();
    boardReady = true;
    topMenuItems[1][2] = isFirstRun() ? 0 : 1;
    mainMenuItems[0][2] = isFirstRun() ? 0 : 1;
    playMusic(4);
    menuIndex = 0;
    topMenuLayout[9] = 0;

  }

  static void setSelectionFromInt(int arg) {
    nextState = 1;
    commandArg = arg;
  }

  private static void setHoverTarget(int arg) {
    nextState = 4;
    commandArg = arg;
  }

  private static void dealTableau() {
    cellTable[0][4] = cellTable[1][6] = cellTable[1][6] = cellTable[2][0] = cellTable[2][2] =
      cellTable[2][6] = cellTable[4][0] = cellTable[4][4] = cellTable[4][6] =
      mapSpriteId(difficulty);

    cellTable[0][0] = cellTable[1][8] = cellTable[2][8] = cellTable[4][8] =
      mapSoundId(difficulty);

    cellTable[0][2] = cellTable[0][6] = cellTable[0][8] = cellTable[1][0] = cellTable[1][2] =
      cellTable[1][4] = cellTable[2][4] = cellTable[3][0] = cellTable[3][2] = cellTable[3][4] =
      cellTable[3][6] = cellTable[3][8] = cellTable[4][2] = toKeyCode(difficulty);

    int i = 0;
    while (i < menuCItems.length) {
      menuCItems[i][8] = actionCount;
      menuCItems[i][10] = cellTable[actionCount][(i << 1)];
      menuCItems[i][11] = cellTable[actionCount][(i << 1) + 1];
      menuCItems[i][14] = cellTable[actionCount][(i << 1)];
      menuCItems[i][15] = cellTable[actionCount][(i << 1) + 1] + 1;
      i++;
    }
    loadConfig(menuCItems, categoryMenuLayout);
    resetLayout();
    categoryIndex = 0;
    categoryMenuLayout[9] = 0;
    // Uses five flags per actionCount, starting at actionCount * 5.
    for (int j = 0; j < 5; j++) {
      menuCItems[j][2] = isFlagSet2((actionCount * 5) + j) ? 1 : 0;
    }
  }

  private static void startSequence(int newState) {
    // Replaces the current frame of the state stack. pushSequence adds a new frame instead.
    currentState = newState;
    stateStack[stateDepth] = currentState;
    stateTicks[stateDepth] = 0;
    handleState();
    startTimeMillis = System.currentTimeMillis();
  }

  private static void handleKeys() {
    if (!isKeyTriggered(512)) {
      // skip
    } else {
      // Adding currentIndex before the modulo keeps the result non-negative, so step 0 of 4 wraps
      // to 3. currentIndex must be above 0.
      currentStep = ((currentStep + currentIndex) - 1) % currentIndex;
      playSound(19);
    }
    if (!isKeyTriggered(2048)) {
      // skip
    } else {
      currentStep = (currentStep + 1) % currentIndex;
      playSound(19);
    }
    if (!isKeyPressed(1040)) {
      // skip
    } else {
      if (correctIndex == currentStep) {
        moveDirection = 1;
      } else {
        moveDirection = -1;
      }
      if (moveDirection != 0) {
        setScrollOffset(11);
      }
      playSound(24);
    }
  }

  private static void pushSequence(int stateToPush) {
    currentState = stateToPush;
    // Depth is bounded by the length of stateStack and stateTicks.
    stateDepth++;
    stateStack[stateDepth] = currentState;
    stateTicks[stateDepth] = 0;
    handleState();
    startTimeMillis = System.currentTimeMillis();
  }

  private static void paintGame() {
    sprites[99].setFrame(1);
    drawSprite(99, 0, 120, 160);
    if (drawEnabled && screenMode != 12) {
      if (phase == 1) {
        graphics.setClipRegion(orbX - (boardWidth3 / 2), orbY - (boardWidth3 / 2), boardWidth3, boardWidth3);
        sprites[99].setFrame(0);
        drawSprite(99, 0, 120, 160);
        for (int i = 0; i < 3; i++) {
          for (int j = 0; j < board.activeList.size(); j++) {
            ActorSprite tile = (ActorSprite) board.activeList.elementAt(j);
            if (tile.level == i) {
              tile.paint();
            }
          }
        }
        CanvasPainter c = graphics;
        int centerX = orbX;
        int centerY = orbY;
        sprites[99].setFrame(1);
        // The frame is shifted so the screen patch at (centerX - r, centerY - r) lands at the
        // bitmap origin, where r is boardHeight2.
        sprites[99].drawTile(boardImageData.getCanvas(), 0, 120 - (centerX - boardHeight2), 160 - (centerY - boardHeight2), 0);
        boardImageData.readPixels(pixelBuffer2, 0, boardWidth3, 0, 0, boardWidth3, boardWidth3);
        // Clear the pixels inside the circle so the board shows through
        int minDist = boardHeight2 * boardHeight2;
        // The loops assume each row is 2*boardHeight2 pixels wide, the same stride readPixels used
        // (boardWidth3), so boardWidth3 must equal boardHeight2 << 1. Pixels strictly inside
        // radius boardHeight2 are set to 0 so drawRgb with alpha leaves a round hole. For example,
        // with boardHeight2 = 30 the block is 60x60, and row 10, column 20 sits at offset 620 with
        // dist 400 + 100 = 500 < 900, so it is cleared.
        for (int i = 0; i < (boardHeight2 << 1); i++) {
          int offset = ((boardHeight2) * i) << 1;
          for (int j = 0; j < (boardHeight2 << 1); j++) {
            int dist = ((i - boardHeight2) * (i - boardHeight2)) + ((j - boardHeight2) * (j - boardHeight2));
            if (dist < minDist) pixelBuffer2[offset + j] = 0;
          }
        }
        c.drawRgb(pixelBuffer2, 0, boardHeight2 << 1, centerX - boardHeight2, centerY - boardHeight2, boardHeight2 << 1, boardHeight2 << 1, true);
        startReturnHome();
      }
      drawLabel(labels[515], 210);
      if (screenMode == 11) {
        highlightFlag = true;
      }
      drawRowItems(101, hintCards, correctIndex, currentStep, 50, frameDuration, 102, 25);
      highlightFlag = false;
    }
    refreshHud();
    drawTitle();
    drawTimer();
  }

  private static void finishSequence(int newState) {
    // Unwinds to frame 0, then replaces it with newState.
    while (stateDepth >= 0) {
      updateState();
      if (stateDepth == 0) {
        break;
      }
      popCallStack();
    }
    startSequence(newState);
  }

  // Binary search over codeTable2 sorted by column 1, returning column 0
  private static int lookupCode(int arg) {
    int code = 0;
    int lo = 0;
    // This assumes exactly 132 rows sorted ascending by column 1. A miss returns 0, which cannot
    // be told apart from a stored code of 0.
    int hi = 131;
    while (lo <= hi) {
      int mid = (lo + hi) >> 1;
      if (codeTable2[mid][1] == arg) {
        code = codeTable2[mid][0];
        break;
      }
      if (codeTable2[mid][1] < arg) {
        lo = mid + 1;
      } else {
        hi = mid - 1;
      }
    }
    return code;
  }

  private static void initDeck() {
    int leadingVal = 0;
    int pairCount = bonusData[level2][0];
    cardSlots = new int[pairCount];
    for (int i = 0; i < cardSlots.length; i++) {
      cardSlots[i] = -1;
    }
    // This builds a random permutation of 0..pairCount-1 by rejection, so every slot ends up
    // non-negative.
    for (int i = 0; i < pairCount; i++) {
      int idx;
      do {
        idx = FixedMath.randomBetween(0, pairCount - 1);
      } while (cardSlots[idx] >= 0);
      cardSlots[idx] = i;
    }
    cardValues = new int[bonusData[level2][0]];
    cardFaces = new int[bonusData[level2][0]];
    columns = bonusData[level2][0];
    layoutType = 1;
    targetOrder = new int[bonusData[level2][0]];
    phase = 2;
    // More than five cards use two rows with n/2 columns, so 7 cards give 3 columns.
    if (bonusData[level2][0] > 5) {
      columns = bonusData[level2][0] / 2;
      layoutType = 2;
    }
    // Values rise from the base by a random step in [col 2, col 3]. For example, base 10 with
    // steps 1..3 might give 12, 13, 16.
    int nextVal = bonusData[level2][1];
    for (int i = 0; i < cardValues.length; i++) {
      nextVal += FixedMath.randomBetween(bonusData[level2][2], bonusData[level2][3]);
      cardValues[i] = nextVal;
    }
    matchCount = 0;
    resultSlots = new int[10];
    cardResults = new int[bonusData[level2][0]];
    cardTimers = new int[bonusData[level2][0]];
    board.releaseAll();
    for (int i = 0; i < cardSlots.length; i++) {
      if (cardSlots[i] >= 0) {
        board.spawn(i, valueToX(cardValues[cardSlots[i]]), cardValues[cardSlots[i]], 0);
      }
    }
    int oddCount = 0;
    int evenCount = 0;
    if ((gameMode3 == 2) || ((gameMode3 == 1) && (subMode == 1))) {
      for (int i = 0; i < cardValues.length; i++) {
        if (cardValues[i] % 2 == 0) {
          evenCount++;
        }
        if (cardValues[i] % 2 == 1) {
          oddCount++;
        }
      }
      // Orders 0 and 1 are always allowed. The odd orders 2 and 3 need at least three odd values,
      // and not all of them odd. The even orders 4 and 5 need the same for even values.
      int[] flags = new int[]{1, 1, 0, 0, 0, 0};
      if ((oddCount >= 3) && (oddCount < cardValues.length)) {
        flags[2] = 1;
        flags[3] = 1;
      }
      if ((evenCount >= 3) && (evenCount < cardValues.length)) {
        flags[4] = 1;
        flags[5] = 1;
      }
      do {
        answerCard = FixedMath.randomBetween(0, 5);
      } while (flags[answerCard] == 0);
    } else {
      answerCard = -1;
    }
    matchGoal = bonusData[level2][0];
    // For -1 and 0 the target is the values in dealt order. Order 1 reverses that. Orders 2 and 3
    // take odd values forwards and backwards, and orders 4 and 5 take even values the same way.
    if (answerCard <= 0) {
      for (int i = 0; i < targetOrder.length; i++) {
        targetOrder[i] = cardValues[i];
      }
    }
    int j = 0;
    if (answerCard == 1) {
      for (int i = targetOrder.length - 1; i >= 0; i--) {
        targetOrder[j] = cardValues[i];
        j++;
      }
    }
    if (answerCard == 2) {
      matchGoal = oddCount;
      for (int i = 0; i < cardValues.length; i++) {
        if (cardValues[i] % 2 == 1) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    if (answerCard == 3) {
      matchGoal = oddCount;
      for (int i = cardValues.length - 1; i >= 0; i--) {
        if (cardValues[i] % 2 == 1) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    if (answerCard == 4) {
      matchGoal = evenCount;
      for (int i = 0; i < cardValues.length; i++) {
        if (cardValues[i] % 2 == 0) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    if (answerCard == 5) {
      matchGoal = evenCount;
      for (int i = cardValues.length - 1; i >= 0; i--) {
        if (cardValues[i] % 2 == 0) {
          targetOrder[j] = cardValues[i];
          j++;
        }
      }
    }
    idleTime = 0L;
    // Card counts 5 and 10 start at 2, counts 3, 4, 6, 7 and 8 start at 1, and any other count
    // gives 0.
    int pc = bonusData[level2][0];
    switch (pc) {
      case 3:
      case 4:
        leadingVal = 1;
        break;
      case 5:
        leadingVal = 2;
        break;
      case 6:
        leadingVal = 1;
        break;
      case 7:
      case 8:
        leadingVal = 1;
        break;
      case 10:
        leadingVal = 2;
        break;
      default:
        break;
    }
    activeCount = leadingVal;

  }

  private static int readPackedAt(int index) {
    // Reads 16-bit entries packed from byte 317, two bytes per index, so index 5 starts at 327.
    return FixedMath.readShortAt(saveData, 317 + (index << 1));
  }

  private static void drawPlayState() {
    setupMenuSprites();
    drawTimer();
    drawTitle();
    // With answerCard -1 this reads labels[75].
    drawLabel(labels[answerCard + 76], 80);
    if (!drawEnabled) {
      // skip
    } else {
      int i = 0;
      while (i < board.activeList.size()) {
        ActorSprite tile = (ActorSprite) board.activeList.elementAt(i);
        if ((cardSlots[tile.countLeft] >= 0) && (cardResults[tile.countLeft] < 3)) {
          tile.paint();
        }
        i++;
      }
      if (moveDirection == 1) {
        drawSpriteFrame(102, 25, 0L, findTileById(activeCount).posX, findTileById(activeCount).posY);
      } else if (moveDirection == -1) {
        drawSpriteFrame(102, 27, 0L, findTileById(missedSlot).posX, findTileById(missedSlot).posY);
        int j = 0;
        while (j < board.activeList.size()) {
          ActorSprite tile = (ActorSprite) board.activeList.elementAt(j);
          if (targetOrder[matchCount] == tile.level) {
            drawSpriteFrame(102, 26, 0L, findTileById(tile.countLeft).posX, findTileById(tile.countLeft).posY);
          }
          j++;
        }
      } else {
        drawSpriteFrame(102, 25, animTime, findTileById(activeCount).posX, findTileById(activeCount).posY);
      }
    }
    graphics.setColor(16711680);
    // Cards with a result of 1 or 2 count draw calls. After five calls they become 3 and stop
    // being painted, so the delay follows frame rate.
    for (int j = 0; j < cardResults.length; j++) {
      if ((cardResults[j] > 0) && (cardResults[j] < 3)) {
        cardTimers[j]++;
        if (cardTimers[j] >= 5) {
          cardResults[j] = 3;
        }
      }
    }
  }

  private static boolean isFlagSet2(int index) {
    // Only the value 2 counts here, while hasFlag2 accepts any positive byte at the same offset.
    return saveData[index + 336] == 2;
  }

  private static void scrollWorld() {
    // The product 245760 * timerValue overflows int once timerValue exceeds 8738. Dividing before
    // multiplying truncates: timerValue = 1 gives 2457 * 50 / 1000 = 122, and timerValue = 100
    // gives 12288.
    int step = (((245760 * timerValue) / 100) * 50) / 1000;
    int i = 0;
    while (i < board.activeList.size()) {
      ActorSprite tile = (ActorSprite) board.activeList.elementAt(i);
      tile.level -= step;
      tile.setPos(FixedMath.fixedCeil(tile.level), tile.posY);
      i++;
    }
  }

  private static boolean hasFlag2(int index) {
    return saveData[index + 336] > 0;
  }

  private static void drawMenu() {
    setupMenuSprites();
    drawSprite(54, 7, 120, 200);
    drawSprite(54, cellSize3 + 37, 120, 200);
    drawSprite(54, 55, 120, 200);
    board.tickAll();
    if (flipped) {
      for (int i = 0; i < extraCount; i++) {
        drawSprite(54, i + 52, (i * 80) + 40, 206);
      }
    }
    if (drawEnabled) {
      highlightFlag = screenMode == 11;
      drawRowItems(54, hintCards, correctIndex, currentStep, 56, frameDuration, 54, 40);
      highlightFlag = false;
      drawPair(labels[518], labels[511], 2, 220, 55, 0 + extraOffset, true, 32, 0, 0, true);
    }
    drawTitle();
    drawTimer();
  }

  private static void initButtons() {
    // Below level 33 there are two buttons, below 66 three, and from 66 on four, each bound to its
    // own key mask.
    if (level2 < 33) {
      (buttonSet = new SpritePool(8, 2, 0)).spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(185), 512);
      buttonSet.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(185), 2048);
    } else if (level2 < 66) {
      (buttonSet = new SpritePool(8, 3, 0)).spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(185), 512);
      buttonSet.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(185), 2048);
      buttonSet.spawn(2, FixedMath.toFixed(120), FixedMath.toFixed(255), 8192);
    } else {
      (buttonSet = new SpritePool(8, 4, 0)).spawn(0, FixedMath.toFixed(40), FixedMath.toFixed(185), 512);
      buttonSet.spawn(1, FixedMath.toFixed(200), FixedMath.toFixed(185), 2048);
      buttonSet.spawn(2, FixedMath.toFixed(120), FixedMath.toFixed(255), 8192);
      buttonSet.spawn(3, FixedMath.toFixed(120), FixedMath.toFixed(120), 130);
    }
  }

  private static void initBoard() {
    phase = 2;
    board.releaseAll();
    int[] cellCount = new int[]{4, 5};
    markGrid = (int[][]) Array.newInstance(int.class, cellCount);
    rowMarks = new int[4];
    // -1 marks an empty cell.
    for (int i = 0; i < markGrid.length; i++) {
      for (int j = 0; j < markGrid[i].length; j++) {
        markGrid[i][j] = -1;
      }
    }
    cursorRow3 = 0;
    columnMarks = new int[5];
    // Exactly one of the boardLayouts[level2][1] cells gets flag 1, and its slot and index are
    // kept. That count must be at least 1.
    int safeCell = FixedMath.randomBetween(0, boardLayouts[level2][1] - 1);
    for (int i = 0; i < boardLayouts[level2][1]; i++) {
      if (safeCell == i) {
        spriteBase = pickSlot();
        hiddenSlot = i;
        board.spawn(spriteBase, 1, i, 0);
      } else {
        board.spawn(pickSlot(), 0, i, 0);
      }
    }
    for (int i = 0; i < buttonSet.activeList.size(); i++) {
      buttonSet.getActive(i).setAnim(i);
    }
    selectedIndex = 0;
    nextScoreIndex = 0;

  }

  private static int measureText(String text, int anchor, int textWidth) {
    // collecting is true after every call, whatever it was before.
    collecting = false;
    drawWrappedText(text, 0, 0, anchor, textWidth);
    collecting = true;
    return lineHeight;
  }

  private static void drawLabel(String text, int y) {
    sprites[8].setFrame(textColor);
    sprites[8].drawTile(graphics, 0, 120, y, 0);
    if (!drawEnabled) {
      // skip
    } else {
      measureText(text, 120, y + 9, textColor | 4112);
    }
  }

  private static void storeRecord(int[] path) {
    // i counts (x, y) pairs. Copying starts at the middle pair, so 12 ints start at index 6.
    // Inputs with fewer than 5 pairs are ignored, and animFrameCount must stay below
    // animPaths.length.
    int i = path.length / 2;
    if (i >= 5) {
      System.arraycopy(path, (i / 2) << 1, animPaths[animFrameCount], 0, animPaths[animFrameCount].length);
      animFrameCount++;
    }

  }

  // Links records at random in pairs; slot 5 of each 6-int record holds its partner's index
  private static void shufflePairs(int[] records, int count) {
    int i;
    int j = 0;
    while (j < count) {
      records[(j * 6) + 5] = -1;
      j++;
    }
    // Each loop links exactly two free records, a and i with i != a, in both directions.
    int half = count / 2;
    j = 0;
    while (j < half) {
      int a = FixedMath.randomRange(0, 100) % count;
      while (records[(a * 6) + 5] != -1) {
        a++;
        a %= count;
      }
      i = FixedMath.randomRange(0, 100) % count;
      while ((records[(i * 6) + 5] != -1) || (i == a)) {
        i++;
        i %= count;
      }
      records[(a * 6) + 5] = i;
      records[(i * 6) + 5] = a;
      j++;
    }
  }

  private static void drawGameOver() {
    setupMenuSprites();
    drawTimer();
    drawTitle();
    if (!drawEnabled) {
      // skip
    } else {
      drawImageStrip(backgroundPattern, 28, 43, 184, 184);
      graphics.setColor(18822);
      // Three outlines one pixel apart form a 3-pixel border.
      graphics.drawRectOutline(28, 43, 184, 184);
      graphics.drawRectOutline(27, 42, 184 + 2, 184 + 2);
      graphics.drawRectOutline(26, 41, 184 + 4, 184 + 4);
      // Each row of frameGridA names three vertices whose x and y sit in consecutive frameTableB
      // entries. The triangle is drawn offset by (120, 135).
      for (int i = 0; i < frameGridA.length; i++) {
        graphics.setColor(16777215);
        for (int j = 0; j < 3; j++) {
          int x1 = frameTableB[(frameGridA[i][j] << 1)] + 120;
          int y1 = frameTableB[(frameGridA[i][j] << 1) + 1] + 135;
          int x2 = frameTableB[(frameGridA[i][(j + 1) % 3] << 1)] + 120;
          int y2 = frameTableB[(frameGridA[i][(j + 1) % 3] << 1) + 1] + 135;
          graphics.drawLine(x1, y1, x2, y2);
        }
      }
      if (moveDirection == -1) {
        measureText(new StringBuffer().append(labels[524]).append(scoreTotal).toString(), 120, 170, 4121);
      }
      shapesDirty = false;
      loadFrames();
    }
  }

  private static void initGame() {
    deck = new int[cardCount = dataTableB[level2][8]];
    levelBonus = getLevelBonus(cardCount);
    cardKinds = 52;
    screenStateD = new int[52];
    leftOffsets = new int[4];
    answerHistory = new int[4];
    System.arraycopy(dataTableB[level2], 0, leftOffsets, 0, 4);
    System.arraycopy(dataTableB[level2], 4, answerHistory, 0, 4);
    int leftCount = 0;
    int rightCount = 0;
    for (int i = 0; i < 4; i++) {
      leftOffsets[i] = allocateSlot(leftOffsets[i]);
      answerHistory[i] = allocateSlot(answerHistory[i]);
      if (answerHistory[i] >= 0) {
        rightCount++;
      }
      if (leftOffsets[i] >= 0) {
        leftCount++;
      }
    }
    // The cards are perturbed unless the roll is under 20.
    if (FixedMath.randomBetween(0, 100) >= 20) {
      int sumDelta = 0;
      int stepResult = 0;
      int[] lTemp = new int[4];
      int[] rTemp = new int[4];
      System.arraycopy(leftOffsets, 0, lTemp, 0, 4);
      System.arraycopy(answerHistory, 0, rTemp, 0, 4);
      for (int i = 0; i < 4; i++) {
        // Only left cards with residue 1..7 within their block of 13 are nudged, each by exactly
        // -1 or +1.
        if ((lTemp[i] % 13 < 8) && (lTemp[i] % 13 > 0) && (lTemp[i] >= 0)) {
          do {
            stepResult = FixedMath.randomBetween(-1, 1);
          } while (stepResult == 0);
          lTemp[i] += stepResult;
          sumDelta += stepResult;
        }
      }
      new StringBuffer("l_add: ").append(sumDelta);
      int rDelta = -sumDelta;
      int selectedIdx = -1;
      int[] pickedFlags = new int[4];
      // Try random right-side cards until one can absorb the change
      while ((pickedFlags[0] + pickedFlags[1] + pickedFlags[2] + pickedFlags[3]) != 4) {
        selectedIdx = FixedMath.randomBetween(0, 3);
        pickedFlags[selectedIdx] = 1;
        if ((rTemp[selectedIdx] >= 0) && ((rTemp[selectedIdx] % 13) + sumDelta >= 0) && ((rTemp[selectedIdx] % 13) + sumDelta <= 9)) {
          break;
        }
        selectedIdx = -1;
      }
      if (selectedIdx >= 0) {
        new StringBuffer("Right Pos changed: ").append(selectedIdx);
        rTemp[selectedIdx] += sumDelta;
        rDelta = sumDelta + rDelta;
      }
      // The shifted cards are kept only when the left shift was fully absorbed on the right and
      // matchesAllSuits rejects the pair of hands. Otherwise the original offsets stand.
      if (!matchesAllSuits(lTemp, rTemp) && (rDelta == 0)) {
        System.arraycopy(lTemp, 0, leftOffsets, 0, 4);
        System.arraycopy(rTemp, 0, answerHistory, 0, 4);
      }
    }
    screenStateD = new int[cardKinds];
    for (int i = 0; i < 4; i++) {
      if (leftOffsets[i] >= 0) {
        screenStateD[leftOffsets[i]] = 1;
      }
      if (answerHistory[i] >= 0) {
        screenStateD[answerHistory[i]] = 1;
      }
    }
    // maxPairIndex is one less than the larger of the left and right counts.
    maxPairIndex = leftCount - 1;
    if (rightCount > leftCount) {
      maxPairIndex = rightCount - 1;
    }
    historyIndex = FixedMath.randomBetween(0, rightCount - 1);
    int offsetEx1 = answerHistory[historyIndex];
    // The chosen right card is replaced by 104, which lies outside 0..51, and its real value goes
    // into the deck at altSlot. rightCount must be at least 1.
    answerHistory[historyIndex] = 104;
    altSlot = FixedMath.randomBetween(0, deck.length - 1);
    for (int i = 0; i < 4; i++) {
      // Marks that residue in all four blocks of 13 out of the 52 entries.
      screenStateD[offsetEx1 % 13] = 1;
      screenStateD[(offsetEx1 % 13) + 13] = 1;
      screenStateD[(offsetEx1 % 13) + 26] = 1;
      screenStateD[(offsetEx1 % 13) + 39] = 1;
    }
    for (int i = 0; i < deck.length; i++) {
      if (i != altSlot) {
        deck[i] = pickTile();
      } else {
        deck[i] = offsetEx1;
      }
    }
    idleTime = 0L;
    bgFlag = -1;
  }

    private static void drawAnswers() {
        GameEngine.setupMenuSprites();
        GameEngine.drawTimer();
        GameEngine.drawTitle();
        if (!drawEnabled) {
            return;
        }
        GameEngine.drawLabel(labels[534], 200);
        graphics.setColor(0xAF003C);
        graphics.drawLine(0x78, 0, 0x78, 200);
        // The first half of each layoutPositionsB row holds x,y pairs for leftOffsets and the
        // second half for answerHistory. Negative entries draw nothing.
        for (int i = 0; i < leftOffsets.length; ++i) {
            if (leftOffsets[i] >= 0) {
                sprites[117].drawTile(graphics, 0 + leftOffsets[i], GameLayout.layoutPositionsB[answerLayoutIndex][i << 1], GameLayout.layoutPositionsB[answerLayoutIndex][(i << 1) + 1], 0);
            }
            if (answerHistory[i] < 0) continue;
            sprites[117].drawTile(graphics, 0 + answerHistory[i], GameLayout.layoutPositionsB[answerLayoutIndex][GameLayout.layoutPositionsB[answerLayoutIndex].length / 2 + (i << 1)], GameLayout.layoutPositionsB[answerLayoutIndex][GameLayout.layoutPositionsB[answerLayoutIndex].length / 2 + (i << 1) + 1], 0);
        }
        // GameLayout follows the card count: 3 and 4 cards use rows 1 and 2, and any other count uses
        // row 0.
        int[] arrn = GameLayout.layoutPositionsC[0];
        if (cardCount == 3) {
            arrn = GameLayout.layoutPositionsC[1];
        } else if (cardCount == 4) {
            arrn = GameLayout.layoutPositionsC[2];
        }
        for (int i = 0; i < deck.length; ++i) {
            sprites[117].drawTile(graphics, 0x34 + deck[i], arrn[i << 1], arrn[(i << 1) + 1], 0);
            if (selectedIndex != i) continue;
            // Direction 1 marks the selected card with frame 21. Direction -1 marks it with frame
            // 22 and also marks the altSlot card, which holds the target, with frame 21.
            if (moveDirection == 1) {
                GameEngine.drawSpriteFrame(102, 21, 0L, arrn[i << 1], arrn[(i << 1) + 1]);
                continue;
            }
            if (moveDirection == -1) {
                GameEngine.drawSpriteFrame(102, 22, 0L, arrn[i << 1], arrn[(i << 1) + 1]);
                GameEngine.drawSpriteFrame(102, 21, 0L, arrn[altSlot << 1], arrn[(altSlot << 1) + 1]);
                continue;
            }
            // The highlight animates with animTime only while bonusFlag is negative; otherwise it
            // is drawn with time 0.
            if (bonusFlag < 0) {
                GameEngine.drawSpriteFrame(102, 20, animTime, arrn[i << 1], arrn[(i << 1) + 1]);
                continue;
            }
            GameEngine.drawSpriteFrame(102, 20, 0L, arrn[i << 1], arrn[(i << 1) + 1]);
        }
    }

    private static void runLoop() {
        board = new SpritePool(12, 16, 0);
        // initLevel runs once, then again for as long as redrawPending stays set. The loop ends
        // only when that call clears it.
        GameEngine.initLevel(level2);
        while (redrawPending) {
            GameEngine.initLevel(level2);
        }
    }

    private static void computeSpeed() {
        StringBuffer stringBuffer = new StringBuffer("\tANSWERS = ").append(winCount2).append("/").append(lossCount + winCount2);
        StringBuffer stringBuffer2 = new StringBuffer("\tACCURACY = ").append(accuracy);
        bestSerie = bestScore;
        StringBuffer stringBuffer3 = new StringBuffer("\tBEST SERIE = ").append(bestSerie);
        // With no correct answers the division would be by zero, so speed becomes -1, which the
        // speed comment later treats like 0.
        if (winCount2 == 0) {
            difficultyLevel = -1;
        } else {
            StringBuffer stringBuffer4 = new StringBuffer("\tSPEED : FAST = ").append(fastCount).append(", NORMAL = ").append(missCount).append(", SLOW = ").append(comboCount);
            // Weighted 8.8 fixed-point average: fast answers weigh 2, normal 1 and slow 0, so the
            // result is 256 times the mean weight. Example: 3 fast and 1 normal over 4 answers
            // give (6 + 1) * 256 / 4 = 448.
            difficultyLevel = ((fastCount << 1) + missCount << 8) / winCount2;
            StringBuffer stringBuffer5 = new StringBuffer("\t\ts_iSpeed = ").append(difficultyLevel).append(", number of answers = ").append(winCount2);
            // Rounds to the nearest of 0, 1 or 2, with 128 as half a step, so 448 lies within 128
            // of 512 and becomes 2. Anything from 640 up falls back to 1.
            if (difficultyLevel < 128) {
                difficultyLevel = 0;
            } else if (difficultyLevel - 256 < 128) {
                difficultyLevel = 1;
            } else if (difficultyLevel - 512 < 128) {
                difficultyLevel = 2;
            } else {
                StringBuffer stringBuffer6 = new StringBuffer("!!! CANNOT COMPUTE SPEED : ").append(difficultyLevel);
                difficultyLevel = 1;
            }
        }
        if (difficultyLevel == -1) {
        }
        if (difficultyLevel <= 0) {
        }
        if (difficultyLevel != 1) {
        }
    }

    private static void computeComments() {
        comments = new int[4];
        int n = GameEngine.winCount2;
        int n2 = lossCount;
        int n3 = n + n2;
        int n4 = 1;
        // Categories whose first entry is 3 hold one threshold triple per band of 33 levels: level
        // 40 uses entries 4 to 6 and level 70 uses 7 to 9. Other categories always use entries 1
        // to 3.
        if (rankThresholds[categoryIndex][0] == 3) {
            if (level2 < 33) {
                n4 = 1;
            } else if (level2 >= 33 && level2 < 0x42) {
                n4 = 4;
            } else {
                n4 = 7;
            }
        }
        // Entries n4, n4 + 1 and n4 + 2 are the answer counts needed for OK, GOOD and GREAT,
        // scaled by levelIndex.
        int n6 = GameEngine.scaleRound(rankThresholds[categoryIndex][n4 + 3 - 1], levelIndex);
        int n7 = GameEngine.scaleRound(rankThresholds[categoryIndex][n4 + 2 - 1], levelIndex);
        int n8 = GameEngine.scaleRound(rankThresholds[categoryIndex][n4 + 1 - 1], levelIndex);
        StringBuffer stringBuffer = new StringBuffer("\t\tnb answer need for BAD   = ").append(1).append(" (1)");
        StringBuffer stringBuffer2 = new StringBuffer("\t\tnb answer need for OK    = ").append(n8).append(" (").append(rankThresholds[categoryIndex][n4 + 1 - 1]).append(")");
        StringBuffer stringBuffer3 = new StringBuffer("\t\tnb answer need for GOOD  = ").append(n7).append(" (").append(rankThresholds[categoryIndex][n4 + 2 - 1]).append(")");
        StringBuffer stringBuffer4 = new StringBuffer("\t\tnb answer need for GREAT = ").append(n6).append(" (").append(rankThresholds[categoryIndex][n4 + 3 - 1]).append(")");
        if (n3 >= n6 && accuracy >= 90) {
            comments[0] = 3;
        } else if (n3 >= n7 && accuracy >= 75 || n3 < n6 && n3 >= n7 && accuracy >= 90) {
            comments[0] = 2;
        } else if (n3 >= n8 && accuracy >= 50 || n3 < n7 && n3 >= n8 && accuracy >= 65) {
            comments[0] = 1;
        } else {
            comments[0] = 0;
        }
        StringBuffer stringBuffer5 = new StringBuffer("\tANSWER COMMENT = ").append(comments[0]);
        if (accuracy >= 90) {
            comments[1] = 3;
        } else if (accuracy >= 75) {
            comments[1] = 2;
        } else if (accuracy >= 50) {
            comments[1] = 1;
        } else {
            comments[1] = 0;
        }
        // Without enough answers for GOOD, a top accuracy rating is capped at 2.
        if (n3 < n7 && comments[1] == 3) {
            comments[1] = 2;
        }
        StringBuffer stringBuffer6 = new StringBuffer("\tACCURACY COMMENT = ").append(comments[1]);
        // The series rating is 3 when the best run reaches 10, or when all correct answers came in
        // one run that reached the GREAT count. Otherwise it is 2 for 5 to 9, 1 for 2 to 4 and 0
        // for 1 or less.
        if (bestSerie < 10 && (bestSerie != GameEngine.winCount2 || bestSerie < n6)) {
            if (bestSerie >= 5) {
                comments[2] = 2;
            } else if (bestSerie <= 1) {
                comments[2] = 0;
            } else if (bestSerie < 5) {
                comments[2] = 1;
            }
        } else {
            comments[2] = 3;
        }
        StringBuffer stringBuffer7 = new StringBuffer("\tSERIE COMMENT = ").append(comments[2]);
        // Speed level 2 gives 3, but level 1 gives only 1; -1 and 0 give 0. The same GOOD-count
        // cap as for accuracy follows.
        if (difficultyLevel == 2) {
            comments[3] = 3;
        } else if (difficultyLevel == 1) {
            comments[3] = 1;
        } else if (difficultyLevel <= 0) {
            comments[3] = 0;
        }
        if (n3 < n7 && comments[3] == 3) {
            comments[3] = 2;
        }
        StringBuffer stringBuffer8 = new StringBuffer("\tSPEED COMMENT = ").append(comments[3]);
    }

    private static void computeFinalMark() {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        for (int i = 0; i < comments.length; ++i) {
            if (comments[i] == 3) {
                ++n;
            } else if (comments[i] == 2) {
                ++n2;
            } else if (comments[i] == 1) {
                ++n3;
            } else if (comments[i] == 0) {
                ++n4;
            }
            n5 += comments[i] * commentWeights[i];
        }
        // Weighted sum as 8.8 fixed point divided by 5, then rounded to the nearest of 0 to 3 as
        // in the speed step. A sum of 10 gives 2560 / 5 = 512, which rounds to 2. Values from 896
        // up fall back to 1.
        int n6 = (n5 << 8) / 5;
        StringBuffer stringBuffer = new StringBuffer("\tcomment average FLOAT = ").append(n6);
        int n7 = n6 < 128 ? 0 : (n6 - 256 < 128 ? 1 : (n6 - 512 < 128 ? 2 : (n6 - 768 < 128 ? 3 : 1)));
        if (n6 - 768 >= 128) {
            StringBuffer stringBuffer2 = new StringBuffer("!!! CANNOT COMPUTE COMMENT AVERAGE : ").append(n6);
        }
        StringBuffer stringBuffer3 = new StringBuffer("\tcomment average = ").append(n7);
        // Lower marks are better. Mark 0 needs all four ratings at 3, and the checks below never
        // leave 0 or 1 without at least one 3.
        if (n == 4) {
            finalMark = 0;
        } else if (n7 == 3) {
            finalMark = 1;
        } else if (n7 == 2 || n2 >= 3) {
            if (n == 0) {
                finalMark = 2;
            } else if (n == 1 && n4 == 0 || n > 1) {
                finalMark = 1;
            } else {
                finalMark = 2;
            }
        } else if (n7 == 1 || n3 >= 3) {
            if (n4 > 0) {
                finalMark = 4;
            } else if (n2 >= 2) {
                finalMark = 2;
            } else {
                finalMark = 3;
            }
        } else {
            if (n4 == 2) {
                finalMark = 5;
            } else {
                finalMark = 6;
            }
        }
        if (finalMark == 0 && n < 4) {
            finalMark = 1;
        }
        if ((finalMark == 1 || finalMark == 0) && n == 0) {
            finalMark = 2;
        }
        if (finalMark == 1 || finalMark == 0) {
            animFrame = 13;
        }
        if (finalMark == 2) {
            animFrame = 11;
        }
        if (finalMark == 3) {
            animFrame = 9;
        }
        if (finalMark == 4) {
            animFrame = 7;
        }
        if (finalMark == 5) {
            animFrame = 5;
        }
        if (finalMark == 6) {
            animFrame = 3;
        }
        StringBuffer stringBuffer4 = new StringBuffer("\t=> FINAL MARK = ").append(finalMark);
        StringBuffer stringBuffer5 = new StringBuffer("\t=> OLD MARK   = ").append(oldMark);
        int n11 = GameEngine.computeMenuType();
        // Five save slots per menu type. The mark byte sits at 404 + slot * 3 + cellSize3, so
        // cellSize3 must stay in 0..2 to remain inside the slot. The play counter is a 4-byte int
        // at 521 + slot * 4.
        int n12 = GameEngine.findCardIndex(n11, categoryIndex) + n11 * 5;
        // Keep the best (lowest) mark for this slot and count one more play
        if (gameMode3 != 1 && saveData[n12 * 3 + 404 + cellSize3] > finalMark) {
            saveData[n12 * 3 + 404 + cellSize3] = (byte)finalMark;
        }
        // The play counter goes up even when gameMode3 is 1 and no mark is stored.
        int n13 = FixedMath.readIntAt(saveData, 521 + (n12 << 2));
        FixedMath.writeIntBE(saveData, 521 + (n12 << 2), n13 + 1);
        GameEngine.persistState(true);
    }

    private static void resetScores() {
        cellSize3 = 0;
        GameEngine.loadConfig(slotConfigs, slotState);
        GameEngine.resetLayout();
        int n = GameEngine.actionCount;
        boolean bl = gameMode3 == 2;
        boolean bl2 = gameMode3 == 3;
        // Modes 2 and 3 override the action count with 5 and 6 in every slot config.
        if (bl) {
            n = 5;
        }
        if (bl2) {
            n = 6;
        }
        for (int i = 0; i < slotConfigs.length; ++i) {
            slotConfigs[i][8] = n;
            slotConfigs[i][10] = slotConfigs[i][14] = GameEngine.mapSpriteId(languageId2);
        }
        slotState[9] = 0;
        GameEngine.resetPending();
    }

    // Picks the words to memorize, the word to recall and the answer choices.
    private static void setupLevel() {
        timeLimit = configTable[level2][1];
        itemCount = configTable[level2][0];
        cardCount = configTable[level2][2];
        memorizeWords = new int[itemCount];
        recallWords = new int[itemCount];
        deck = new int[cardCount];
        selectedIndex = GameEngine.getLevelBonus(cardCount);
        phase = 0;
        // Each wordGroupBase entry starts a group of ten words. Flag index n stands for word
        // wordGroupBase[n / 10] + n % 10, so index 13 is the fourth word of the second group.
        usedWordFlags = new int[cardKinds = wordGroupBase.length * 10];
        for (int i = 0; i < memorizeWords.length; ++i) {
            int[] arrn = memorizeWords;
            int n = i;
            // Retries random picks until an unused word turns up. This never ends if itemCount
            // exceeds cardKinds.
            while (usedWordFlags[n = FixedMath.randomBetween(0, cardKinds - 1)] > 0) {
            }
            usedWordFlags[n] = 1;
            arrn[i] = wordGroupBase[n / 10] + n % 10;
        }
        // targetIndex is a position in memorizeWords here; further down it is replaced by the
        // chosen word itself.
        targetIndex = FixedMath.randomBetween(0, memorizeWords.length - 1);
        int[] arrn = new int[memorizeWords.length];
        // Fills all but the last recall slot with the other memorized words in random order.
        // Exactly itemCount - 1 positions are eligible, so each is used once.
        for (int i = 0; i < recallWords.length - 1; ++i) {
            int n = i;
            while (arrn[n = FixedMath.randomBetween(0, memorizeWords.length - 1)] > 0 || n == targetIndex) {
            }
            arrn[n] = 1;
            recallWords[i] = memorizeWords[n];
        }
        // The target goes last. The level result screen keeps the last recall line blank until a
        // card is touched.
        recallWords[recallWords.length - 1] = memorizeWords[targetIndex];
        // altSlot is the card that holds the target; every other card is a distractor.
        altSlot = FixedMath.randomBetween(0, deck.length - 1);
        targetIndex = memorizeWords[targetIndex];
        for (int i = 0; i < deck.length; ++i) {
            if (i != altSlot) {
                // Start of the target's group of ten in the flag array. This holds only while
                // groups are consecutive blocks of ten starting at wordGroupBase[0].
                int n = (targetIndex - wordGroupBase[0]) / 10 * 10;
                int n2 = n + 10;
                int n3 = n;
                do {
                    int n4 = 0;
                    for (int j = n; j < n2; ++j) {
                        n4 += usedWordFlags[j];
                    }
                    // Once all ten words of the group are taken, distractors come from the whole
                    // pool. At least one flag must stay free, or the loop never ends.
                    if (n4 == 10) {
                        n3 = FixedMath.randomBetween(0, cardKinds - 1);
                    } else {
                        n3 = FixedMath.randomBetween(n, n2 - 1);
                    }
                } while (usedWordFlags[n3] > 0);
                usedWordFlags[n3] = 1;
                deck[i] = wordGroupBase[n3 / 10] + n3 % 10;
                continue;
            }
            deck[i] = targetIndex;
        }
        lastTouchIndex = -1;
    }

    private static boolean isActive() {
        // panelSlide starts at -200, so this stays false until it reaches 0.
        return panelSlide == 0 && GameEngine.isKeyPressed(0x40410) && cursorX2 == 0;
    }

    private static void drawLevelResult() {
        GameEngine.setupMenuSprites();
        GameEngine.drawTimer();
        GameEngine.drawTitle();
        if (!drawEnabled) {
            return;
        }
        int n = 1;
        // Up to five items fit one column at x 120. More are split into two columns at x 65 and
        // 175, with rows 27 apart.
        if (itemCount <= 5) {
            n = 1;
        } else {
            n = 2;
        }
        sprites[57].alphaLevel = 143;
        int n3 = 0;
        if (n == 1) {
            sprites[57].drawTile(graphics, itemCount - 1, 120, 170, 0);
            n3 = GameLayout.layoutWidths[itemCount - 1];
        } else {
            // Tile index is the row count minus one, so 7 items need 7 / 2 + 1 = 4 rows and use
            // tile 3.
            sprites[57].drawTile(graphics, itemCount / 2 + itemCount % 2 - 1, 65, 170, 0);
            sprites[57].drawTile(graphics, itemCount / 2 + itemCount % 2 - 1, 175, 170, 0);
            n3 = GameLayout.layoutWidths[itemCount / 2 + itemCount % 2 - 1];
        }
        switch (phase) {
            case 0: {
                GameEngine.drawLabel(labels[1428], 40);
                GameEngine.drawProgressBar(timeLimit, configTable[level2][1], 80);
                // Text fades in over the first 500 units of the countdown and out over the last
                // 500. Alpha is half the distance from either end, 250 at most, before full 255.
                if (GameEngine.configTable[GameEngine.level2][1] - timeLimit < 500L) {
                    sprites[1].setAlpha((int)((GameEngine.configTable[GameEngine.level2][1] - timeLimit) / 2L));
                } else if (timeLimit < 500L) {
                    sprites[1].setAlpha((int)(timeLimit / 2L));
                } else {
                    sprites[1].setAlpha(255);
                }
                if (n == 1) {
                    for (int i = 0; i < memorizeWords.length; ++i) {
                        GameEngine.measureText(labels[memorizeWords[i]], 120, n3, 4112);
                        n3 += 27;
                    }
                } else {
                    for (int i = 0; i < memorizeWords.length; ++i) {
                        if (i % 2 == 0) {
                            GameEngine.measureText(labels[memorizeWords[i]], 65, n3, 4112);
                            continue;
                        }
                        GameEngine.measureText(labels[memorizeWords[i]], 175, n3, 4112);
                        n3 += 27;
                    }
                }
                // Alpha goes back to 255 so later drawing with sprites[1] is not faded.
                sprites[1].setAlpha(255);
                break;
            }
            case 1: {
                GameEngine.drawLabel(labels[531], 40);
                if (idleTime < 500L) {
                    sprites[1].setAlpha((int)(idleTime / 2L));
                } else {
                    sprites[1].setAlpha(255);
                }
                if (n == 1) {
                    for (int i = 0; i < recallWords.length; ++i) {
                        // The last line is the target. Once a card is touched it shows in the
                        // style of the result, or as the selected card's word while no result is
                        // set.
                        if (i == recallWords.length - 1) {
                            if (lastTouchIndex >= 0) {
                                if (moveDirection == 1) {
                                    GameEngine.measureText(labels[recallWords[i]], 120, n3, 4120);
                                } else if (moveDirection == -1) {
                                    GameEngine.measureText(labels[recallWords[i]], 120, n3, 4121);
                                } else {
                                    GameEngine.measureText(labels[deck[selectedIndex]], 120, n3, 4114);
                                }
                            }
                        } else {
                            GameEngine.measureText(labels[recallWords[i]], 120, n3, 4112);
                        }
                        n3 += 27;
                    }
                } else {
                    for (int i = 0; i < recallWords.length; ++i) {
                        if (i == recallWords.length - 1) {
                            if (lastTouchIndex >= 0) {
                                if (i % 2 == 0) {
                                    if (moveDirection == 1) {
                                        GameEngine.measureText(labels[recallWords[i]], 65, n3, 4120);
                                    } else if (moveDirection == -1) {
                                        GameEngine.measureText(labels[recallWords[i]], 65, n3, 4121);
                                    } else {
                                        GameEngine.measureText(labels[deck[selectedIndex]], 65, n3, 4114);
                                    }
                                } else {
                                    if (moveDirection == 1) {
                                        GameEngine.measureText(labels[recallWords[i]], 175, n3, 4120);
                                    } else if (moveDirection == -1) {
                                        GameEngine.measureText(labels[recallWords[i]], 175, n3, 4121);
                                    } else {
                                        GameEngine.measureText(labels[deck[selectedIndex]], 175, n3, 4114);
                                    }
                                    // In two columns the row advances only after a right-hand
                                    // entry.
                                    n3 += 27;
                                }
                            }
                        } else if (i % 2 == 0) {
                            GameEngine.measureText(labels[recallWords[i]], 65, n3, 4112);
                        } else {
                            GameEngine.measureText(labels[recallWords[i]], 175, n3, 4112);
                            n3 += 27;
                        }
                    }
                }
                sprites[1].setAlpha(255);
                int[] arrn = GameLayout.layoutPositionsA[0];
                if (cardCount == 3) {
                    arrn = GameLayout.layoutPositionsA[1];
                } else if (cardCount == 4) {
                    arrn = GameLayout.layoutPositionsA[2];
                }
                for (int i = 0; i < deck.length; ++i) {
                    GameEngine.measureText(labels[deck[i]], arrn[i << 1], arrn[(i << 1) + 1], 4112);
                    if (selectedIndex != i) continue;
                    if (moveDirection == 1) {
                        GameEngine.drawSpriteFrame(102, 13, 0L, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                        continue;
                    }
                    if (moveDirection == -1) {
                        GameEngine.drawSpriteFrame(102, 12, 0L, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                        GameEngine.drawSpriteFrame(102, 13, 0L, arrn[altSlot << 1], arrn[(altSlot << 1) + 1] + 7);
                        continue;
                    }
                    if (lastTouchIndex < 0) {
                        GameEngine.drawSpriteFrame(102, 11, animTime, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                        continue;
                    }
                    GameEngine.drawSpriteFrame(102, 11, 0L, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                }
                break;
            }
        }
    }

    private static void computeGridValue() {
        // cellCursor counts cells row by row, but animGrid is indexed column first. With gridWidth
        // 4, cursor 9 reads animGrid[1][2].
        int n = cellCursor / gridWidth;
        int n2 = cellCursor % gridWidth;
        currentIndex = animGrid[n2][n];
    }

    private static void loadData() {
        bitmaskTable = new int[0x2110];
        for (int i = 0; i < bitmaskTable.length; ++i) {
            GameEngine.bitmaskTable[i] = -822057985;
        }
        FixedMath.setData(dataBytes = (byte[])resources[15]);
        // resources[15] starts with the frame count, followed by that many ints, read in order.
        frameTable = new int[FixedMath.readIntLEBytes()];
        for (int i = 0; i < frameTable.length; ++i) {
            frameTable[i] = FixedMath.readIntLEBytes();
        }
        dataPos = -1;
        GameEngine.loadStage(level2);
    }

    private static int findLength(String string, int n) {
        // Runs the wrapped-text routine with collecting cleared and returns the textWidth it
        // leaves. collecting is true afterwards whatever it was before.
        collecting = false;
        GameEngine.drawWrappedText(string, 0, 0, n, Integer.MAX_VALUE);
        collecting = true;
        return textWidth;
    }

    // Swaps the first value of each 6-int record with the record it points to.
    private static void swapPairs(int[] arrn, int n) {
        for (int i = 0; i < n; ++i) {
            int n2 = arrn[i * 6 + 5];
            if (n2 == -1) continue;
            int n3 = arrn[i * 6];
            arrn[i * 6] = arrn[n2 * 6];
            arrn[n2 * 6] = n3;
            // Clearing both links stops the partner record from swapping the values back when the
            // loop reaches it.
            arrn[i * 6 + 5] = -1;
            arrn[n2 * 6 + 5] = -1;
        }
    }

    // Depth-first search that keeps the shortest path found to the target cell.
    private static void findPath(int[] arrn, int[] arrn2) {
        // pathBuffer holds the current route as row, column pairs, two ints per cell, and must fit
        // the longest route.
        GameEngine.pathBuffer[GameEngine.pathCount] = arrn[0];
        GameEngine.pathBuffer[GameEngine.pathCount + 1] = arrn[1];
        GameEngine.pathCount += 2;
        if (arrn[0] == arrn2[0] && arrn[1] == arrn2[1]) {
            // A route replaces bestPath only if it is strictly shorter; on ties the first one
            // found is kept.
            if (bestPath == null || pathCount < bestPath.length) {
                bestPath = new int[pathCount];
                System.arraycopy(pathBuffer, 0, bestPath, 0, pathCount);
            }
        } else {
            cells[arrn[0]][arrn[1]].finished = true;
            for (int i = 0; i < 4; ++i) {
                int n = GameEngine.neighborOffsets[i * 3] + arrn[0];
                int n2 = GameEngine.neighborOffsets[i * 3 + 1] + arrn[1];
                // neighborOffsets holds triples: row step, column step, and the wall index to test
                // on the neighbour cell. A wall value of 1 blocks the move.
                if (n < 0 || n >= boardRows3 || n2 < 0 || n2 >= boardCols || cells[n][n2].finished || cells[n][n2].openSides[GameEngine.neighborOffsets[i * 3 + 2]] == 1) continue;
                GameEngine.findPath(new int[]{n, n2}, arrn2);
            }
        }
        // Pops this cell, leaving pathBuffer as the caller had it.
        arrn[0] = GameEngine.pathBuffer[GameEngine.pathCount - 2];
        arrn[1] = GameEngine.pathBuffer[GameEngine.pathCount - 1];
        GameEngine.pathCount -= 2;
    }

    private static int getThreshold() {
        // Level band 0 to 2 in steps of 33 levels, shifted by 3 for gameMode3 2, or by 6 for
        // gameMode3 1 with a nonzero subMode. Each category row therefore needs nine entries;
        // level 70 in mode 2 reads entry 5.
        int n = level2 / 33;
        if (n >= 3) {
            n = 2;
        }
        boolean bl = gameMode3 == 2;
        boolean bl2 = gameMode3 == 1 && subMode != 0;
        if (bl) {
            n += 3;
        } else if (bl2) {
            n += 6;
        }
        return levelThresholds[categoryIndex][n];
    }

    private static int getRatingIndex() {
        // Compares the average with the stored byte at 395: equal gives 4, higher gives 6 and
        // lower gives 5.
        return GameEngine.averageScore() == saveData[395] ? 4 : (GameEngine.averageScore() > saveData[395] ? 6 : 5);
    }

    private static boolean isSectionDone() {
        return sectionTable[selection][2] == 0;
    }

    private static int countLowerScores() {
        int n = board.activeList.size();
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 = ((ActorSprite)board.activeList.elementAt(i)).posY < ballSprite.posY ? n2 + 1 : n2;
        }
        return n2;
    }

    private static void resetTimer() {
        currentValue = 0;
        digitCount = 0;
        // Character count of targetValue2 in decimal, so 345 gives 3; a minus sign counts as one.
        inputDigits = new StringBuffer().append(targetValue2).toString().length();
        textLeft = 270;
        baseX = 270;
        idleTimer = scoreThresholds[cellSize3];
        idleTime = 0L;
        keyPressed = 5;
    }

    private static void drawAnimation() {
        if (animFrameCount > 0) {
            int n = boardRows3 * cellSize2;
            int n2 = boardCols * cellSize2;
            // Centres the board in 240 by 320, 12 lower. Rows times cell size gives the width, so
            // the first value of each path pair maps to x. Example: 8 rows of 24 give an x offset
            // of (240 - 192) / 2 = 24.
            int n3 = 240 - n >> 1;
            int n4 = (320 - n2 >> 1) + 12;
            int n5 = cellSize2 * 4;
            int[] arrn = animPaths[animFrame2];
            int n6 = cellSize2 / 2;
            int n7 = animOffset;
            // Up to six pieces trail 5 pixels apart and stop once the offset drops below half a
            // cell.
            for (int i = 0; i < 6 && n7 >= n6; ++i) {
                int n9 = (n7 - n6) / cellSize2;
                // Only the first two path segments are drawn, so every path needs at least three
                // points (six ints).
                if (n9 >= 2) {
                    n7 -= 5;
                    continue;
                }
                int n10 = (n7 - n6) % cellSize2;
                int n11 = n9 + 1;
                int n12 = arrn[n9 << 1];
                int n13 = arrn[(n9 << 1) + 1];
                int n14 = arrn[n11 << 1];
                int n15 = arrn[(n11 << 1) + 1];
                int n16 = 0;
                int n17 = 0;
                // Steps linearly between two cell centres along the axis that changes. n10 is the
                // progress inside the segment, from 0 to cellSize2 - 1.
                if (n12 == n14) {
                    n16 = cellSize2 * n12 + n6;
                    int n18 = cellSize2 * n13 + n6;
                    n17 = n18 + (cellSize2 * n15 + n6 - n18) * n10 / cellSize2;
                }
                if (n13 == n15) {
                    n17 = cellSize2 * n13 + n6;
                    int n19 = cellSize2 * n12 + n6;
                    n16 = n19 + n10 * (cellSize2 * n14 + n6 - n19) / cellSize2;
                }
                int n8 = i + 71;
                // The leading piece picks its frame by direction; the trailing pieces use frames
                // 72 upward.
                if (i == 0) {
                    if (n12 > n14) {
                        n8 = 70;
                    } else if (n13 > n15) {
                        n8 = 68;
                    } else if (n13 < n15) {
                        n8 = 69;
                    }
                }
                GameEngine.drawSprite(14, n8, n16 + n3, n17 + n4);
                n7 -= 5;
            }
            // After four cells of travel the next path starts from zero, cycling through
            // animFrameCount paths.
            if ((animOffset += animStep) > n5) {
                animFrame2 = (animFrame2 + 1) % animFrameCount;
                animOffset = 0;
            }
        }
    }

    // Even entries of the row are slot graphics, odd entries are sprite frames drawn between them.
    private static void drawLayoutRow() {
        int[] row = layoutRows[layoutRowIndex];
        for (int i = 0; i < row.length; i++) {
            if (i % 2 == 0) {
                // The slot highlight is not drawn in state 11.
                drawIcons(GameLayout.columnOffsets[i], 100, slotFrames[row[i]], highlightedSlot == row[i] && state != 11);
            } else {
                // Odd entries are sprite frames offset by 12.
                drawSprite(15, row[i] + 12, GameLayout.columnOffsets[i], 100);
            }
        }
    }

    /**
     * Runs once per frame. While setup is pending it only asks for a reset and reads no keys, so
     * no digit can be entered before the round exists.
     */
    private static void updateNumberInput() {
        if (setupPending) {
            resetRequested = true;
        } else {
            pollKeys();
            if (state == 7) {
                updateChallengeTimer();
            }
            // When time runs out the round ends as state 12 without judging the digits. In state 7
            // it goes through the challenge path.
            if (timeRemaining <= 0L) {
                if (state == 7) {
                    setChallengeState(12);
                } else {
                    setState(12);
                }
            } else {
                // Move the cursor over the keypad
                if (isKeyPressed(2048)) {
                    keypadCursor = keypadUp[keypadCursor];
                }
                if (isKeyPressed(512)) {
                    keypadCursor = keypadDown[keypadCursor];
                }
                if (isKeyPressed(130)) {
                    keypadCursor = keypadLeft[keypadCursor];
                }
                if (isKeyPressed(8192)) {
                    keypadCursor = keypadRight[keypadCursor];
                }
                int digit;
                if (isKeyPressed(1040)) {
                    // The cursor index is the digit itself. Cursor 0 is the single bottom key, and
                    // keys 1 to 9 form the 3x3 grid.
                    digit = keypadCursor;
                } else {
                    digit = -1;
                }
                if (digit != -1) {
                    // Digits are appended in decimal: 4 then 2 gives 4 * 10 + 2 = 42.
                    enteredNumber = digit + enteredNumber * 10;
                    enteredDigits++;
                }
                // Delete the last digit
                if (isKeyPressed(131076) && enteredDigits > 0) {
                    // Integer division drops the last digit, so 42 becomes 4. The count check
                    // keeps an empty entry at zero digits.
                    enteredNumber /= 10;
                    enteredDigits--;
                }
                // Clamped so the remaining input time never goes below zero.
                if ((inputTimeLeft = (int) (inputTimeLeft - frameDelta)) <= 0) {
                    inputTimeLeft = 0;
                }
                // The answer is judged as soon as enough digits are typed, with no confirm step.
                // For a target of 42 with 2 required digits, entering 4 and 1 gives -1 at once.
                if (enteredDigits >= requiredDigits) {
                    if (targetNumber == enteredNumber) {
                        answerResult = 1;
                    } else {
                        answerResult = -1;
                    }
                    setState(11);
                }
            }
        }
    }

    private static void initOddWordGame() {
        oddWordLevels = (int[][]) resources[28];
        setupPending = false;
        highlightBuffer = new int[9600];
        // Translucent white (0x8FFFFFFF)
        for (int i = 0; i < highlightBuffer.length; i++) {
            highlightBuffer[i] = -1879048193;
        }
        setupOddWordRound();
    }

    private static void drawNumberInput() {
        if (inputDrawn) {
            restoreBackground();
        }
        // Clamped to the last frame of animation 0, so a timer running past the animation holds on
        // its final frame.
        int frame = Math.min(timers[timerIndex], sprites[10].getFrameCount(0) - 1);
        int baseY = promptY - 30;
        // A '^' in the prompt adds a second line, so it starts higher
        int textY = inputPrompt.indexOf(94) >= 0 ? baseY - 10 : baseY;
        measureText(inputPrompt, 120, textY, textFlags | 0x1010);
        // Half alpha applies only to this one draw. It is set back to 255 so the keypad below
        // draws opaque.
        sprites[10].alphaLevel = 127;
        drawSpriteFrame(10, 0, frame, 200, inputY + 16);
        sprites[10].alphaLevel = 255;
        drawSpriteFrame(10, 1, 0L, 100, 260);
        drawSpriteFrame(10, 2, 0L, 120, 260);
        drawSpriteFrame(10, 3, 0L, 140, 260);
        drawSpriteFrame(10, 4, 0L, 100, 275);
        drawSpriteFrame(10, 5, 0L, 120, 275);
        drawSpriteFrame(10, 6, 0L, 140, 275);
        drawSpriteFrame(10, 7, 0L, 100, 290);
        drawSpriteFrame(10, 8, 0L, 120, 290);
        drawSpriteFrame(10, 9, 0L, 140, 290);
        drawSpriteFrame(10, 10, 0L, 120, 305);
        // Highlight the key under the cursor
        if (keypadCursor == 0) {
            drawSpriteFrame(10, 20, 0L, 120, 305);
        } else if (keypadCursor == 1) {
            drawSpriteFrame(10, 11, 0L, 100, 260);
        } else if (keypadCursor == 2) {
            drawSpriteFrame(10, 12, 0L, 120, 260);
        } else if (keypadCursor == 3) {
            drawSpriteFrame(10, 13, 0L, 140, 260);
        } else if (keypadCursor == 4) {
            drawSpriteFrame(10, 14, 0L, 100, 275);
        } else if (keypadCursor == 5) {
            drawSpriteFrame(10, 15, 0L, 120, 275);
        } else if (keypadCursor == 6) {
            drawSpriteFrame(10, 16, 0L, 140, 275);
        } else if (keypadCursor == 7) {
            drawSpriteFrame(10, 17, 0L, 100, 290);
        } else if (keypadCursor == 8) {
            drawSpriteFrame(10, 18, 0L, 120, 290);
        } else if (keypadCursor == 9) {
            drawSpriteFrame(10, 19, 0L, 140, 290);
        }
        // textWidth is read for the cursor position below, so it is cleared first. With no digits
        // the cursor then sits at x 200.
        textWidth = 0;
        if (enteredDigits != 0) {
            measureText(new StringBuffer().append(enteredNumber).toString(), 200, inputY + 10, textFlags | 0x1010);
        }
        // Blinking cursor
        if (timers[timerIndex] % 10 < 5) {
            // Half the number's width past x 200 puts the underscore just right of the centred
            // number.
            measureText("_", textWidth / 2 + 120 + 80, inputY + 10, textFlags | 0x1000);
        }
        if (enteredDigits != 0 && targetNumber >= 10) {
            setSoftKeys(-1, 6);
        }
        inputDrawn = true;
    }

    private static void setupOddWordRound() {
        // Every ordinary word must be a different word from this group. The group therefore needs
        // at least wordCount - 1 words, or the pick loop below never ends.
        int group = FixedMath.randomRange(0, wordGroups.length - 1);
        usedWords = new int[wordGroups[group][1]];
        int step = 0;
        int wordCount;
        // The steps hold pairs of (level limit, word count)
        while (true) {
            if (step >= wordCountSteps.length) {
                wordCount = 0;
                break;
            }
            if (level < wordCountSteps[step]) {
                int[] steps = wordCountSteps;
                step++;
                wordCount = steps[step];
                break;
            }
            step += 2;
        }
        words = new String[wordCount];
        int[] positionDims = {wordCount, 3};
        wordPositions = (int[][]) Array.newInstance(int.class, positionDims);
        int[] styleDims = {wordCount, 2};
        wordStyles = (int[][]) Array.newInstance(int.class, styleDims);
        oddWordIndex = FixedMath.randomRange(0, wordCount - 1);
        // Colour values run from 1 up to the level's count, so slot 0 is never set. The loop ends
        // only when that many distinct colours are in use, so the count must be at most 6 and at
        // most wordCount.
        int[] colorUsed = new int[7];
        int[] colored = new int[wordCount];
        // Give distinct colors to as many words as the level asks for
        if (oddWordLevels[level][0] > 0) {
            while (true) {
                int pick = FixedMath.randomRange(0, colored.length - 1);
                if (colored[pick] != 1) {
                    colored[pick] = 1;
                    do {
                        wordStyles[pick][0] = FixedMath.randomRange(1, oddWordLevels[level][0]);
                    } while (colorUsed[wordStyles[pick][0]] == 1);
                    colorUsed[wordStyles[pick][0]] = 1;
                    if (colorUsed[0] + colorUsed[1] + colorUsed[2] + colorUsed[3] + colorUsed[4] + colorUsed[5] + colorUsed[6] >= oddWordLevels[level][0]) {
                        break;
                    }
                }
            }
        }
        int[] enlarged = new int[wordCount];
        // Exactly the level's number of distinct words get the large style. That number must not
        // exceed wordCount, or the loop never ends.
        if (oddWordLevels[level][1] > 0) {
            int count = 0;
            while (true) {
                int pick = FixedMath.randomRange(0, enlarged.length - 1);
                if (enlarged[pick] != 1) {
                    enlarged[pick] = 1;
                    wordStyles[pick][1] = 20480;
                    count++;
                    if (count >= oddWordLevels[level][1]) {
                        break;
                    }
                }
            }
        }
        // Stays false while the word arrays are being filled.
        wordsReady = false;
        for (int i = 0; i < words.length; i++) {
            if (i == oddWordIndex) {
                // The odd word comes from another group
                int otherGroup;
                // Needs at least two groups, or this loop never ends.
                do {
                    otherGroup = FixedMath.randomRange(0, wordGroups.length - 1);
                } while (otherGroup == group);
                int start = wordGroups[otherGroup][0];
                words[i] = labels[FixedMath.randomRange(0, wordGroups[otherGroup][1] - 1) + start];
            } else {
                int pick;
                do {
                    pick = FixedMath.randomRange(0, wordGroups[group][1] - 1);
                } while (usedWords[pick] == 1);
                usedWords[pick] = 1;
                words[i] = labels[pick + wordGroups[group][0]];
            }
            if (wordStyles[i][1] == 0) {
                wordStyles[i][1] = 4096;
            }
            // Large words of 15 or more characters fall back to the normal style.
            if (wordStyles[i][1] == 20480 && words[i].length() >= 15) {
                wordStyles[i][1] = 4096;
            }
            // Drawn at 0,0 only to get this word's width into textWidth for the x position below.
            measureText(words[i], 0, 0, wordStyles[i][1]);
            if (oddWordLevels[level][2] == 1) {
                // A random x keeps the whole word between 20 and 220.
                wordPositions[i][0] = FixedMath.randomRange(20, 220 - textWidth);
            } else {
                wordPositions[i][0] = 120 - textWidth / 2;
            }
            // With up to 5 words the rows use fixed spacing. With more words each row is stacked
            // under the one before it, and large rows take 12 more pixels.
            if (i == 0) {
                wordPositions[i][1] = GameLayout.listTop;
            } else if (wordCount <= 3) {
                wordPositions[i][1] = GameLayout.listTop + GameLayout.spacingShort * i;
            } else if (wordCount <= 5) {
                wordPositions[i][1] = GameLayout.listTop + GameLayout.spacingMedium * i;
            } else if (wordStyles[i][1] == 4096) {
                wordPositions[i][1] = wordPositions[i - 1][1] + GameLayout.lineSmall;
            } else {
                wordPositions[i][1] = wordPositions[i - 1][1] + GameLayout.lineLarge + 12;
            }
            // Some words slide sideways
            if (oddWordLevels[level][3] > 0 && FixedMath.randomRange(0, 100) < 50 || level >= 75) {
                if (level < 75) {
                    int[] position = wordPositions[i];
                    // Below level 75 the speed is 0 or 2, so some chosen words still stay still.
                    // From level 75 the speed is 1 or 2, so every word moves.
                    int speed = FixedMath.randomRange(0, 1) * 2;
                    position[2] = (FixedMath.randomRange(0, 100) < 50 ? -1 : 1) * speed;
                } else {
                    int[] position = wordPositions[i];
                    int speed = FixedMath.randomRange(1, 2);
                    position[2] = (FixedMath.randomRange(0, 100) < 50 ? -1 : 1) * speed;
                }
            }
        }
        wordsReady = true;
        correctIndex = pickRandomIndex(wordCount);
        stateTime = 0L;
        revealCount = 0;
    }

    private static void drawOddWordGame() {
        setupMenuSprites();
        drawTimer();
        drawTimeBar();
        if (contentVisible) {
            drawLabel(labels[537], GameLayout.oddWordTitleY);
            // Word i appears once revealCount reaches 2 * i. For example, the third word (i = 2)
            // appears at 4. Words are revealed in order and stop at the first one not yet due.
            for (int i = 0; i < words.length && revealCount >= i << 1; i++) {
                if (i == correctIndex) {
                    int boxHeight = GameLayout.highlightHeight;
                    if (wordStyles[i][1] == 20480) {
                        boxHeight = GameLayout.lineLarge;
                    }
                    // While unanswered, the box grows by pulseSize and its top moves up by half of
                    // that, so it pulses evenly around the word.
                    if (answerResult == 0) {
                        int[] buffer = highlightBuffer;
                        int top = wordPositions[i][1] - 1 - pulseSize / 2;
                        boxHeight += 2;
                        fillTranslucentRect(buffer, 0, top, 240, boxHeight + pulseSize);
                    } else {
                        int[] buffer = highlightBuffer;
                        int top = wordPositions[i][1] - 1;
                        boxHeight += 2;
                        fillTranslucentRect(buffer, 0, top, 240, boxHeight);
                    }
                    if (answerResult == 0) {
                        measureText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | wordStyles[i][0]);
                    } else if (answerResult == -1) {
                        measureText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | 9);
                    } else {
                        measureText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | 8);
                    }
                } else {
                    measureText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | wordStyles[i][0]);
                }
                // Slide the word and bounce it off the sides
                wordPositions[i][0] += wordPositions[i][2];
                if (wordPositions[i][0] < 20) {
                    wordPositions[i][0] = 20;
                    wordPositions[i][2] = -wordPositions[i][2];
                }
                // textWidth still holds this word's width from the drawText above.
                if (wordPositions[i][0] > 220 - textWidth) {
                    wordPositions[i][0] = 220 - textWidth;
                    wordPositions[i][2] = -wordPositions[i][2];
                }
            }
            // After a wrong answer, a hint naming the odd word is shown on a second line after the
            // '^'.
            if (answerResult == -1) {
                fillTranslucentRect(highlightBuffer, 0, GameLayout.hintY - GameLayout.hintPadding, 240, GameLayout.hintHeight);
                measureText(new StringBuffer().append(labels[524]).append("^").append(words[oddWordIndex]).toString(), 120, GameLayout.hintY, 4120);
            }
            // Pulse the highlight between 0 and 8
            if (frameCounter % 3L == 0L) {
                // Steps of 2 every third frame give 0, 2, 4, 6, 8 and back. pulseSize must start
                // even and within 0..8, or it never lands on 8 or 0 and never turns.
                if ((pulseSize += pulseStep << 1) == 8) {
                    pulseStep = -1;
                }
                if (pulseSize == 0) {
                    pulseStep = 1;
                }
            }
        }
    }

    private static void setupScrambleRound() {
        int letterIndex = 0;
        scrambleGroup = FixedMath.randomRange(scrambleLevels[level][0], scrambleLevels[level][1]);
        scrambleChoices = new int[scrambleLevels[level][3]];
        // The level's choice count must not exceed the group's word count, or the pick loop never
        // ends.
        int[] taken = new int[scrambleGroups[scrambleGroup][1]];
        for (int i = 0; i < scrambleChoices.length; i++) {
            int pick;
            do {
                pick = FixedMath.randomRange(0, taken.length - 1);
            } while (taken[pick] == 1);
            taken[pick] = 1;
            scrambleChoices[i] = pick;
        }
        scrambleAnswer = FixedMath.randomRange(0, scrambleChoices.length - 1);
        char[] letters = new char[labels[scrambleGroups[scrambleGroup][0] + scrambleChoices[scrambleAnswer]].length()];
        labels[scrambleGroups[scrambleGroup][0] + scrambleChoices[scrambleAnswer]].getChars(0, labels[scrambleGroups[scrambleGroup][0] + scrambleChoices[scrambleAnswer]].length(), letters, 0);
        letterEffect = new LetterEffect(11, letters.length, 0);
        // Shuffle the letter order
        int[] order = new int[letters.length];
        int[] placed = new int[letters.length];
        for (int i = 0; i < order.length; i++) {
            int pick;
            do {
                pick = FixedMath.randomRange(0, letters.length - 1);
            } while (placed[pick] == 1);
            order[i] = pick;
            placed[pick] = 1;
        }
        for (; letterIndex < letters.length; letterIndex++) {
            letterEffect.addLetter(letters[letterIndex], scrambleLevels[level][2], order[letterIndex], letters.length);
        }
        correctIndex = pickRandomIndex(scrambleChoices.length);
        stateTime = 0L;
        // A negative marker means the choice marker animates with frameCounter. Otherwise it is
        // drawn still.
        scrambleMarker = -1;
    }

    private static void drawScrambleGame() {
        setupMenuSprites();
        drawTimer();
        drawTimeBar();
        if (contentVisible) {
            drawLabel(labels[538], GameLayout.scrambleTitleY);
            letterEffect.draw();
            int[] positions = GameLayout.layoutPositionsC[0];
            // A layout is picked by choice count: 3 and 4 have their own, and any other count uses
            // the first. Each layout holds x,y pairs at 2i and 2i+1.
            if (scrambleChoices.length == 3) {
                positions = GameLayout.layoutPositionsC[1];
            } else if (scrambleChoices.length == 4) {
                positions = GameLayout.layoutPositionsC[2];
            }
            for (int i = 0; i < scrambleChoices.length; i++) {
                measureText(labels[scrambleGroups[scrambleGroup][0] + scrambleChoices[i]], positions[i << 1], positions[(i << 1) + 1], 4112);
                if (correctIndex == i) {
                    if (answerResult == 1) {
                        drawSpriteFrame(102, 13, 0L, positions[i << 1], positions[(i << 1) + 1] + GameLayout.markerOffset);
                    } else if (answerResult == -1) {
                        // On a wrong answer the picked choice gets frame 12 and the right choice
                        // gets frame 13.
                        drawSpriteFrame(102, 12, 0L, positions[i << 1], positions[(i << 1) + 1] + GameLayout.markerOffset);
                        drawSpriteFrame(102, 13, 0L, positions[scrambleAnswer << 1], positions[(scrambleAnswer << 1) + 1] + GameLayout.markerOffset);
                    } else if (scrambleMarker < 0) {
                        drawSpriteFrame(102, 11, frameCounter, positions[i << 1], positions[(i << 1) + 1] + GameLayout.markerOffset);
                    } else {
                        int markerX = positions[i << 1];
                        int markerY = positions[(i << 1) + 1];
                        drawSpriteFrame(102, 11, 0L, markerX, GameLayout.markerOffset + markerY);
                    }
                }
            }
        }
    }

    private static void setupShapeGame() {
        boolean mirrored = true;
        shapeReady = true;
        stateTime = 0L;
        shapeCenterX = 120;
        shapeCenterY = 147;
        shapeVelocityX = (FixedMath.randomRange(0, 1) == 0 ? 1 : -1) * shapeLevels[level][4];
        int direction = FixedMath.randomRange(0, 1) == 0 ? 1 : -1;
        shapeVelocityY = shapeLevels[level][4] * direction;
        outerRadius = 60;
        shapeStepSetting = shapeLevels[level][2];
        // Vertex counts run from 3 to 8, and the inner shape always has the same count as the
        // outer.
        int[] outerDims = {outerVertexCount = (byte) FixedMath.randomRange(3, 8), 2};
        outerVertices = (int[][]) Array.newInstance(int.class, outerDims);
        shapeLimitSetting = shapeLevels[level][3];
        shapeLimitSetting = shapeLevels[level][3];
        shapeTargetSetting = shapeLevels[level][1];
        shapeDurationSetting = shapeLevels[level][0];
        shapeStage = 0;
        shapeStartX = shapeCenterX;
        shapeStartY = shapeCenterY;
        innerRadius = (byte) FixedMath.randomRange(10, 60);
        outerShapeState = 2;
        int[] innerDims = {innerVertexCount = outerVertexCount, 2};
        innerVertices = (int[][]) Array.newInstance(int.class, innerDims);
        innerShapeState = 2;
        // With outerRadius 60, the outer ring radius falls in 65..70 and the inner ring radius in
        // 10..50.
        outerRingRadius = FixedMath.randomRange(outerRadius + 5, outerRadius + 10);
        innerRingRadius = FixedMath.randomRange(10, outerRadius - 10);
        shapeAngle = FixedMath.randomRange(0, 1) == 0 ? 0 : 45;
        shapeMirrored = FixedMath.randomRange(0, 1) != 0 ? false : mirrored;
        // Both shapes are built before they are placed and before the trail is reset.
        buildCurveB(innerVertexCount, innerRadius, shapeAngle);
        buildCurveA(outerVertexCount, outerRadius, shapeAngle);
        placeShapes(shapeStage, shapeVariant);
        resetShapeTrail(shapeStage, shapeVariant);
    }

    private static void setupLadderGame() {
        int[] config = ((int[][]) resources[24])[level];
        ladderColumnCount = config[0];
        ladderMinRungs = config[1];
        ladderMaxRungs = config[2];
        ladderOption = config[3];
        ladderTheme = FixedMath.randomBetween(0, 3);
        ladderRungCount = 0;
        int rungTotal = FixedMath.randomBetween(ladderMinRungs, ladderMaxRungs);
        // Never repeat the previous rung total
        if (lastRungTotal == rungTotal) {
            rungTotal++;
        }
        lastRungTotal = rungTotal;
        int[] rungDims = {rungTotal, 3};
        ladderRungs = (int[][]) Array.newInstance(int.class, rungDims);
        for (int i = 0; i < rungTotal; i++) {
            // The column is 0..count-2, and each rung joins column and column + 1. The level must
            // have at least 2 columns, or the modulo divides by zero.
            int column = FixedMath.randomBetween(0, 100) % (ladderColumnCount - 1);
            // Every gap between columns gets at least one rung
            if (i < ladderColumnCount - 1) {
                column = i;
            }
            int rungY = FixedMath.randomBetween(15, 145);
            int tries = 0;
            // Up to 64 random tries with a new y each time. The first gaps keep their fixed
            // column.
            for (; !canPlaceRung(rungY, column) && ++tries <= 64; rungY = FixedMath.randomBetween(15, 145)) {
                column = FixedMath.randomBetween(0, 100) % (ladderColumnCount - 1);
                if (i < ladderColumnCount - 1) {
                    column = i;
                }
            }
            // Random tries failed: take the first free place
            if (!canPlaceRung(rungY, column)) {
                boolean found = false;
                for (int col = 0; col < ladderColumnCount - 1; col++) {
                    for (int y = 15; y < 145; y++) {
                        if (canPlaceRung(y, col)) {
                            found = true;
                            rungY = y;
                            column = col;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            // If no place is free at all, rung building stops early. ladderRungCount can then be
            // below rungTotal, and the remaining rows stay unused.
            if (!canPlaceRung(rungY, column)) {
                break;
            }
            ladderRungs[ladderRungCount][0] = rungY;
            ladderRungs[ladderRungCount][1] = column;
            ladderRungs[ladderRungCount][2] = column + 1;
            ladderRungCount++;
        }
        ladderColumn = FixedMath.randomBetween(0, ladderColumnCount - 1);
        ladderCursorY = 0;
        ladderCursorX = ladderColumnX(ladderColumn);
        // One slot per column, with slot frames starting at 29.
        ladderSlotFrames = new int[ladderSlotCount = ladderColumnCount];
        for (int i = 0; i < ladderSlotCount; i++) {
            ladderSlotFrames[i] = i + 29;
        }
        ladderSlotOffset = 0;
        ladderAnswerSlot = pickRandomIndex(ladderSlotCount);
        phase = 0;
        ladderIntroY = 360;
    }

    private static void updateLadderGame() {
        int slot = 0;
        if (setupPending) {
            loadLadderResources();
            setupLadderGame();
            setupPending = false;
        }
        // The intro slides up from 360 to 272 in steps of 8, which takes 11 frames, before input
        // opens.
        if (phase == 0 && (ladderIntroY = FixedMath.approachValue(ladderIntroY, 8, 272)) == 272) {
            phase = 1;
            stateTime = 0L;
        }
        if (phase == 1) {
            updateLadderIdle();
            pollKeys();
            if (isKeyPressed(1040)) {
                // Cleared so the same press is not read again.
                lastKeyCode = 0;
                phase = 11;
            }
        }
        // Walk down the current column and turn at the nearest rung below
        if (phase == 11) {
            // The cursor descends 10 pixels per frame.
            int nextY = ladderCursorY + 10;
            int column = ladderColumn;
            int cursorY = ladderCursorY;
            int nearestY = Integer.MAX_VALUE;
            int nearestRung = -1;
            for (int i = 0; i < ladderRungCount; i++) {
                int left = ladderRungs[i][1];
                int right = ladderRungs[i][2];
                int rungY = ladderRungs[i][0];
                // Only rungs touching this column and strictly below the cursor count, and the
                // closest one is taken.
                if ((column == left || column == right) && cursorY < rungY && rungY < nearestY) {
                    nearestY = rungY;
                    nearestRung = i;
                }
            }
            boolean turned;
            if (nearestRung != -1) {
                int left = ladderRungs[nearestRung][1];
                int right = ladderRungs[nearestRung][2];
                int rungY = ladderRungs[nearestRung][0];
                // The cursor turns only if that rung falls within this frame's 10-pixel step.
                // Otherwise it keeps descending.
                if (FixedMath.inRange(rungY, ladderCursorY, nextY) && rungY != ladderCursorY) {
                    ladderCursorY = rungY;
                    // The cursor moves to the rung's other end.
                    ladderTargetColumn = left != ladderColumn ? left : right;
                    phase = 12;
                    turned = true;
                } else {
                    turned = false;
                }
            } else {
                turned = false;
            }
            if (!turned) {
                ladderCursorY = nextY;
                // At the bottom, the slot frames are rotated to start at the landing column. With
                // 4 columns landing in column 2, the frames become 31, 32, 29, 30.
                if (nextY >= 160) {
                    ladderCursorY = 160;
                    ladderSlotOffset = ladderColumn;
                    for (; slot < ladderSlotCount; slot++) {
                        ladderSlotFrames[slot] = (ladderSlotOffset + slot) % ladderSlotCount + 29;
                    }
                    if (ladderColumn == ladderAnswerSlot) {
                        answerResult = 1;
                    } else {
                        answerResult = -1;
                    }
                    // answerResult is always non-zero here.
                    if (answerResult != 0) {
                        setState(11);
                    }
                }
            }
            ladderCursorX = ladderColumnX(ladderColumn);
        }
        // Cross the rung to the next column
        if (phase == 12 && (ladderCursorX = FixedMath.approachValue(ladderCursorX, 10, ladderColumnX(ladderTargetColumn))) == ladderColumnX(ladderTargetColumn)) {
            ladderColumn = ladderTargetColumn;
            phase = 11;
        }
        // Checked every frame, after any movement.
        if (isTimerExpired()) {
            setState(12);
        }
    }

    // Maps the selected visible index to its slot among the non-empty slot entries.
    private static int findVisibleSlot() {
        // Example: with entries {-1, 5, -1, 7, ...} and visibleSlotIndex 1, the result is slot 3.
        // If the index is not reached within 9 slots, 0 is returned.
        int visible = -1;
        int slot;
        for (slot = 0; slot < 9; slot++) {
            if (slotEntries[slot] >= 0) {
                visible++;
            }
            if (visible == visibleSlotIndex) {
                return slot;
            }
        }
        slot = 0;
        return slot;
    }

    // Little-endian 16-bit value, sign taken from the high byte.
    private static int readShortLE(byte[] data, int offset) {
        // Example: bytes 0x34, 0x12 give 0x1234, and bytes 0xFE, 0xFF give -2.
        return data[offset + 1] << 8 | data[offset] & 0xff;
    }

    private static void transformPoint(int[] point) {
        // Both coordinates are read first, because the new y still needs the old x.
        int x = point[0];
        int y = point[1];
        // Column 0 of the matrix multiplies x and column 1 multiplies y.
        point[0] = mulFixed(transformMatrix[0][0], x) + mulFixed(transformMatrix[1][0], y);
        point[1] = mulFixed(transformMatrix[0][1], x) + mulFixed(transformMatrix[1][1], y);
    }

    // Each piece takes 6 ints: frame, x, y, ..., index of the linked piece.
    private static void drawPieces(int[] pieces, int count) {
        for (int i = 0; i < count; i++) {
            int base = i * 6;
            int frame = pieces[base];
            int x = pieces[base + 1];
            int y = pieces[base + 2];
            // In phase 3 a linked piece is placed between its link and its own spot, by progress
            // out of 500. For example, x 100 with link x 40 at progress 250 gives 70.
            if (phase == 3) {
                base += 5;
                int link = pieces[base];
                if (link != -1) {
                    int linkX = pieces[link * 6 + 1];
                    int linkY = pieces[link * 6 + 2];
                    int progress = (int) effectTimes[0];
                    x = (x - linkX) * progress / 500 + linkX;
                    y = (y - linkY) * progress / 500 + linkY;
                }
            }
            int shift = 0;
            if (phase == 0) {
                // During phase 0 pieces slide in by 120 - 16 * timer: 120 at timer 0, 40 at timer
                // 5, and 0 from timer 8 on. Pieces left of x 120 come from the left.
                shift = Math.max(0, 120 - (timers[timerIndex] << 4));
                if (x < 120) {
                    shift = -shift;
                }
            }
            // Blink faster as the time runs out
            boolean showOverlay = true;
            if (warningBlink) {
                int remaining = (int) effectTimes[1];
                // The overlay blinks every 8 frames above 1500, every 4 above 1000, and every 2
                // above 500. At 500 or less it stays hidden.
                showOverlay = remaining > 1500 ? frameCounter % 8L < 4L
                        : remaining > 1000 ? frameCounter % 4L < 2L : remaining > 500 ? frameCounter % 2L < 1L : false;
            }
            drawSprite(119, frame + 1, x + shift, y);
            if (showOverlay) {
                // The base image uses frame + 1 and the overlay uses frame + 20.
                frame += 20;
                drawSprite(119, frame, x + shift, y);
            }
        }
    }

    private static void setupTileBoard() {
        // Tiles are loaded first, so the values written below replace the loaded ones.
        loadConfig(tiles, tileState);
        resetTileSelection();
        tileState[9] = 0;
        int[] row0 = tiles[0];
        int[] row1 = tiles[1];
        int[] row4 = tiles[4];
        int primary = primaryTileColor(tileTheme);
        row4[14] = primary;
        row4[10] = primary;
        row1[14] = primary;
        row1[10] = primary;
        row0[14] = primary;
        row0[10] = primary;
        int[] row2 = tiles[2];
        int[] row3 = tiles[3];
        int secondary = secondaryTileColor(tileTheme);
        row3[14] = secondary;
        row3[10] = secondary;
        row2[14] = secondary;
        row2[10] = secondary;
        for (int i = 0; i < tiles.length; i++) {
            // Field 2 of tile i is 1 only when item i + 25 is unlocked.
            tiles[i][2] = hasFlag2(i + 25) ? 1 : 0;
        }
        boardMode = 2;
    }

    private static void initTestTable() {
        loadConfig(testTable, testParams);
        resetGameState();
        testParams[9] = 0;
        // Column 2 flags whether tests 30 onward are completed, one row each.
        for (int i = 0; i < testTable.length; i++) {
            testTable[i][2] = hasFlag2(i + 30) ? 1 : 0;
        }
        int speedLevel = getSpeedLevel(currentGame);
        // Columns 10 and 14 always get the same value. Rows 1 and 3 take the speed level, 0 and 2
        // the time level, and row 4 the sound id.
        testTable[3][14] = speedLevel;
        testTable[3][10] = speedLevel;
        testTable[1][14] = speedLevel;
        testTable[1][10] = speedLevel;
        testTable[4][10] = testTable[4][14] = mapSoundId(currentGame);
        int timeLevel = getTimeLevel(currentGame);
        testTable[2][14] = timeLevel;
        testTable[2][10] = timeLevel;
        testTable[0][14] = timeLevel;
        testTable[0][10] = timeLevel;
        roundState = 3;
    }

    private static void pickResultTexts() {
        int roll = FixedMath.randomBetween(0, 99);
        if (previousScore == getTotalScore()) {
            rankTextId = 445;
        } else if (previousScore < getTotalScore()) {
            // roll / 50 picks one of two ids from 446 for a rise. An equal score always gives 445.
            rankTextId = roll / 50 + 446;
        } else {
            rankTextId = roll / 33 + 448;
        }
        // A completed game never shows 446 and is moved to 447.
        if (is_game_complete() && rankTextId == 446) {
            rankTextId = 447;
        }
        commentTextId = moodIndex + 451;
        adviceTextId = trainingType + 456;
    }

    private static void startRound2() {
        soundState = 0;
        resultTick = 0L;
        animPhase = 1;
        // Both this and the target in drawResults are multiples of 10, so the steps of 2 there
        // always land exactly on the target. Example: previous 60, total 65 counts from 600 to 650
        // in 25 frames.
        displayedScore = previousScore * 10;
        resultStartTime = System.currentTimeMillis();
        resultCounter = 0;
        initPlayerSlots2Alt(getTotalScore() / 20 + 293, 78);
        changeTeam(getTotalScore());
        saveProgress();
        resultFrame = 0;
        saveData[400] = (byte) trainingType;
        pickResultTexts();
        newRecord = false;
        // The stored rank is the total divided by 5. It is compared as a signed byte, so a total
        // of 100 stores 20. It later indexes labels from 237.
        if (saveData[403] < getTotalScore() / 5) {
            saveData[403] = (byte) (getTotalScore() / 5);
            newRecord = true;
        }
        saveData[395] = (byte) difficultyLevel;
        if (!is_game_complete()) {
            // Progress is persisted only while the game is not complete.
            persistState(true);
        }
        // Pre-render the background into an off-screen buffer
        SpriteSheetRenderer.fadeLevel = 100;
        SpriteSheetRenderer.bufferGraphics = (SpriteSheetRenderer.bufferImage = BitmapWrapper.createEmpty(240, 320)).getCanvas();
        sprites[104].setFrame(0);
        sprites[104].drawTile(SpriteSheetRenderer.bufferGraphics, 0, 120, 160, 0);
        SpriteSheetRenderer.applyRippleEffect();
        SpriteSheetRenderer.fadeLevel = 0;
        effectPool = new SpritePool(15, 3, 0);
        for (int i = 0; i < 3; i++) {
            effectPool.spawn((FixedMath.randomBetween(0, 1800) >> 2) + 150 + 1, (FixedMath.randomBetween(0, 64) >> 1) + 32 + 1, 0, 0);
            ((ActorSprite) effectPool.activeList.elementAt(i)).setAnimation(41, i);
        }
        launchCounter = 0;
        scanX = 0;
    }

    private static void updateShots() {
        int launchX = (FixedMath.randomBetween(0, 1800) >> 2) + 150 + 1;
        int launchY = (FixedMath.randomBetween(0, 64) >> 1) + 32 + 1;
        launchCounter++;
        for (int i = 0; i < 3; i++) {
            ActorSprite sprite = (ActorSprite) effectPool.activeList.elementAt(i);
            // A launch needs an idle sprite and more than 4 frames since the last one. Resetting
            // the counter stops a second launch in the same frame.
            if (sprite.particlesDone && launchCounter > 4) {
                sprite.launch(launchX, launchY, FixedMath.randomBetween(0, 3) == 0 ? 1 : 0);
                launchCounter = 0;
            }
        }
        graphics.setClipRegion(0, 0, 240, 320);
        effectPool.recycleFinished();
    }

    // Phase 0 shows the category bars; otherwise the result sequence is driven by resultTick.
    private static void drawResults() {
        if (animPhase == 0) {
            sprites[104].setFrame(0);
            sprites[104].drawTile(graphics, 0, 120, 160, 0);
            drawVersionInfo(39, -1);
            sprites[112].setAlpha(255);
            sprites[112].drawTile(graphics, 0, 120, 240, 0);
            if (soundState == 0) {
                soundState = 1;
            }
            measureText(labels[1430], 120, 35, 4112);
            graphics.setColor(16777215);
            graphics.fillRect(120 - lastTextWidth / 2 - 20, 53, lastTextWidth + 40, 3);
            for (int i = 0; i < 5; i++) {
                int barHeight = getScore(i) / 10;
                // Bar heights above 100 are compressed to a third. Example: a score of 1600 gives
                // 160, which becomes 100 + 60 / 3 = 120.
                if (barHeight > 100) {
                    barHeight -= 100;
                    barHeight = barHeight / 3 + 100;
                }
                int shownScore = getScore(i);
                // Bars grow 2 px per tick. While a bar is clipped, its label shows the score in
                // proportion to its height. soundState is also held at 0 so the growth loop keeps
                // playing.
                int maxHeight = (int) resultTick << 1;
                if (barHeight > maxHeight) {
                    shownScore = getScore(i) * maxHeight / barHeight;
                    soundState = 0;
                    barHeight = maxHeight;
                }
                int barTop = 390 - barHeight;
                sprites[112].setFrame(i);
                sprites[112].drawTile(graphics, 1, i * 40 + 40, barTop, 0);
                sprites[112].drawTile(graphics, 2, i * 40 + 40, 240, 0);
                measureText(formatNumber(shownScore), i * 40 + 40, barTop - 150 - 20, 16);
            }
            // soundState stays 1 only on a frame where no bar was clipped. The loop is then
            // swapped for the end sound once, and 3 marks the end.
            if (soundState == 1) {
                stopSoundThread(40);
                playSound(34);
                soundState = 3;
            }
            if (soundState == 0 && !isPlaying(40)) {
                playSound(40);
            }
            graphics.setClipRegion(0, 247, 240, 73);
            sprites[104].drawTile(graphics, 0, 120, 160, 0);
            for (int i = 0; i < scores.length; i++) {
                sprites[106].drawTile(graphics, i + 7, i * 40 + 40, 245, 0);
            }
            graphics.setClipRegion(0, 0, 240, 320);
            // Growth starts only after one second from startRound2 and stops at tick 250.
            if (resultTick < 250L && System.currentTimeMillis() - resultStartTime > 1000L) {
                resultTick += 1L;
            }
        } else {
            if (resultTick < 40L) {
                sprites[104].setFrame(0);
                sprites[104].drawTile(graphics, 0, 120, 160, 0);
                drawLevelCount(displayedScore / 10, false, 4096);
                if (resultTick % 20L < 10L) {
                    measureText(labels[1488], 120, 45, 20496);
                }
            } else if (resultTick < 500L) {
                graphics.drawImage(SpriteSheetRenderer.bufferImage, 0, 0, 20);
                int targetScore = getTotalScore() * 10;
                if (targetScore > displayedScore) {
                    // When the target is reached, resultTick jumps to 500 and the increment at the
                    // end makes it 501. That is the first tick of the zoom stage.
                    displayedScore += 2;
                    if (!isPlaying(40)) {
                        playSound(40);
                    }
                } else if (targetScore < displayedScore) {
                    displayedScore -= 2;
                } else {
                    resultTick = 500L;
                    stopSoundThread(40);
                    playSound(35);
                }
                drawLevelCount(displayedScore / 10, true, 4096);
            } else if (resultTick > 500L && resultTick < 580L) {
                graphics.drawImage(SpriteSheetRenderer.bufferImage, 0, 0, 20);
                if (resultTick < 520L) {
                    drawLevelCount(displayedScore / 10, true, (int) (4096L + 983L * (resultTick - 500L) / 20L));
                } else {
                    drawLevelCount(displayedScore / 10, true, 8192);
                }
            } else {
                // The fade rises 5 per frame to 80, so 16 frames. Text alpha falls with it, from
                // 255 at fade 0 to 127 at fade 80.
                if (SpriteSheetRenderer.fadeLevel < 80) {
                    SpriteSheetRenderer.fadeLevel += 5;
                    SpriteSheetRenderer.drawingToBuffer = true;
                    sprites[114].drawTile(SpriteSheetRenderer.bufferGraphics, 34, 120, 160, 0);
                    sprites[114].drawTile(SpriteSheetRenderer.bufferGraphics, displayedScore / 10 / 5 + 35, 120, 160, 0);
                    SpriteSheetRenderer.drawingToBuffer = false;
                }
                graphics.drawImage(SpriteSheetRenderer.bufferImage, 0, 0, 20);
                sprites[36].setAlpha((80 - SpriteSheetRenderer.fadeLevel) * 128 / 80 + 127);
                measureText(replaceFirst(labels[1502], "[V]", new StringBuffer().append(displayedScore / 10).toString()), 120, 160, 20496);
                sprites[36].setAlpha(255);
            }
            drawVersionInfo(-1, displayedScore / 10);
            if (resultTick >= 500L && resultTick < 680L) {
                updateShots();
            }
            // Without a new record, the banner ticks 580 to 629 are skipped and the sequence goes
            // straight to the panel.
            if (!newRecord && resultTick == 580L) {
                resultTick = 630L;
            }
            if (newRecord) {
                if (resultTick < 585L) {
                    // The banner slides over ticks 580 to 584, giving slideX 0, 24, 48, 72 and 96.
                    // It is then held centred until 620.
                    int slideX = (int) (120L * (resultTick - 580L) / 5L);
                    measureText(labels[1489], slideX, 135, 20497);
                    measureText(labels[1490], 240 - slideX, 167, 20497);
                    sprites[111].drawTile(graphics, 10, slideX - 120, 130, 0);
                    sprites[111].drawTile(graphics, 11, slideX - 120, 190, 0);
                } else if (resultTick < 620L) {
                    measureText(labels[1489], 120, 135, 20497);
                    measureText(labels[1490], 120, 167, 20497);
                    sprites[111].drawTile(graphics, 10, 120, 130, 0);
                    sprites[111].drawTile(graphics, 11, 120, 190, 0);
                } else if (resultTick < 630L) {
                    int closing = (int) (resultTick - 620L) << 1;
                    sprites[111].drawTile(graphics, 10, 120, closing + 130, 0);
                    sprites[111].drawTile(graphics, 11, 120, 190 - closing, 0);
                    // Shift binds looser than minus, so the clip height is (30 - closing) * 2. At
                    // closing 10 the band is 40 px tall from y 140, matching the two bars as they
                    // close on the text.
                    graphics.setClipRegion(0, closing + 130, 240, 30 - closing << 1);
                    measureText(labels[1489], 120, 135, 20497);
                    measureText(labels[1490], 120, 167, 20497);
                    graphics.setClipRegion(0, 0, 240, 320);
                }
            }
            if (resultTick > 630L) {
                if (resultTick < 680L) {
                    // The panel opens 1.5 px per tick on each side of y 160 and reaches its full
                    // half height of 30 at tick 650.
                    int halfHeight = (int) (resultTick - 630L) * 3 / 2;
                    if (halfHeight < 30) {
                        drawPanel(panelColors, 160 - halfHeight, halfHeight << 1);
                    } else {
                        drawPanel(panelColors, 130, 60);
                    }
                    graphics.setClipRegion(0, 160 - halfHeight, 240, halfHeight << 1);
                    drawCharacterMeter();
                    graphics.setClipRegion(0, 0, 240, 320);
                } else {
                    // The scan strip starts moving only after tick 682 and advances 20 px per tick
                    // until it passes 300. At that point it is off the 240 px screen.
                    if (scanX < 300 && resultTick > 682L) {
                        scanX += 20;
                    }
                    drawPanel(panelColors, 130, 60);
                    sprites[114].setAlpha(207);
                    sprites[114].drawTile(graphics, 57, scanX, 160, 0);
                    sprites[114].setAlpha(255);
                    drawCharacterMeter();
                }
                if (resultTick > 700L) {
                    if (newRecord) {
                        measureText(labels[1413], 120, 35, 4112);
                    } else {
                        measureText(labels[83], 120, 35, 4112);
                    }
                    int titleWidth = lastTextWidth;
                    textDecorated = false;
                    measureText(labels[saveData[403] + 237], 120, 65, 4113);
                    textDecorated = true;
                    if (titleWidth < lastTextWidth) {
                        titleWidth = lastTextWidth;
                    }
                    graphics.setColor(16777215);
                    graphics.fillRect(120 - titleWidth / 2 - 20, 55, titleWidth + 40, 3);
                    // Over ticks 700 to 709 the rank text shrinks from scale 8192 toward 4096
                    // while dropping from 40 px above its place.
                    if (resultTick < 710L) {
                        textScale = (int) (8192L - 4096L * (resultTick - 700L) / 10L);
                        int dropOffset = (int) (40L * (710L - resultTick) / 10L);
                        measureText(labels[saveData[403] + 237], 120, 65 - dropOffset, 4113);
                    }
                }
                if (resultTick == 630L) {
                    playSound(23);
                }
            }
            if (resultTick >= 710L) {
                measureText(labels[saveData[403] + 237], 120, 65, 4113);
                // The frame index is clamped to the last frame, so the animation holds on it while
                // resultFrame keeps growing.
                drawSpriteFrame(109, resultAnimId, Math.min(resultFrame, sprites[109].getFrameCount(resultAnimId) - 1), screenOffsetX + 240, 320);
                drawResultOverlay();
                soundState = 3;
                resultFrame++;
            }
            resultTick += 1L;
        }
        // Reached once soundState is 3, either when all bars are full in phase 0 or from tick 710.
        // The prompt blinks 5 frames on and 5 off.
        if (soundState >= 3 && frameCounter % 10L < 5L) {
            measureText(labels[406], 120, 305, 16);
        }
    }

    private static void drawCharacterMeter() {
        byte rank = saveData[403];
        sprites[mapIndexB(rank)].setAlpha(255);
        sprites[mapIndexB(rank)].setFrame(0);
        drawSprite(mapIndexB(rank), mapIndexA(rank), 120, 140);
        drawSprite(mapIndexB(rank), mapLevelOffset(rank), 120, 140);
        sprites[mapIndexB(rank)].setAlpha(255);
        sprites[mapIndexB(rank)].setFrame(1);
        // Palette 1 is redrawn only inside two vertical strips, 3 px at scanX and 10 px at scanX +
        // 6. This makes a moving highlight band over the sprite.
        graphics.setClipRegion(scanX, 0, 3, 320);
        drawSprite(mapIndexB(rank), mapLevelOffset(rank), 120, 140);
        graphics.setClipRegion(scanX + 6, 0, 10, 320);
        drawSprite(mapIndexB(rank), mapLevelOffset(rank), 120, 140);
        sprites[mapIndexB(rank)].setAlpha(255);
        graphics.setClipRegion(0, 0, 240, 320);
    }

    private static void initLevelTables() {
        loadConfig(drillTable, drillParams);
        resetGameState();
        for (int i = 0; i <= 3; i++) {
            drillTable[i][10] = mapSoundId(currentGame);
            drillTable[i][14] = mapSoundId(currentGame);
        }
        drillParams[9] = 0;
    }

    private static String formatDate() {
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        String valueOf = String.valueOf(instance.get(1));
        // The month is 0-based, so the names are labels 84 onward. The day is zero-padded to two
        // digits.
        String str = labels[instance.get(2) + 84];
        String valueOf2 = String.valueOf(instance.get(5));
        if (valueOf2.length() < 2) {
            valueOf2 = new StringBuffer("0").append(valueOf2).toString();
        }
        return replaceFirst(replaceFirst(replaceFirst(labels[1478], "[D]", valueOf2), "[M]", str), "[Y]", valueOf);
    }

    // Calendar fields: 9 = AM_PM, 10 = HOUR, 12 = MINUTE
    private static void drawClock() {
        boolean isAm = true;
        drawTiled(graphics, 0, 40, 240, 18, Integer.MAX_VALUE);
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        int hour = instance.get(10);
        String hourText = String.valueOf(hour);
        int minute = instance.get(12);
        String minuteText = String.valueOf(minute);
        if (minuteText.length() == 1) {
            minuteText = new StringBuffer("0").append(minuteText).toString();
        }
        boolean onTheHour = minute == 0;
        String text = replaceFirst(labels[1479], "[H]", hourText);
        if (instance.get(9) != 0) {
            isAm = false;
        }
        // Calendar.HOUR is 0 to 11, so noon reads as 0 here and as 12 in the 24-hour field.
        int hour24 = isAm ? hour : hour + 12;
        String timeText = replaceFirst(replaceFirst(text, "[H24]", new StringBuffer().append(hour24).toString()), "[M]", minuteText);
        // On the hour, the minute placeholder that omits zeros is removed entirely.
        measureText(replaceFirst(onTheHour ? replaceFirst(timeText, "[M!0]", "") : replaceFirst(timeText, "[M!0]", minuteText), "[AP]", isAm ? "AM" : "PM"), 20, 44, 0);
        measureText(formatDate(), 236, 44, 32);
    }

    private static void buildStatRows() {
        statRows = (String[][]) Array.newInstance(String.class, new int[]{8, 2});
        for (int i = 0; i <= 7; i++) {
            statRows[i][0] = labels[i + 260];
        }
        int playCount = FixedMath.readIntAt(saveData, 513);
        int correctCount = FixedMath.readIntAt(saveData, 517);
        int totalTime = FixedMath.readIntAt(saveData, 509);
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        int year = instance.get(1);
        int month = instance.get(2);
        int day = instance.get(5);
        // The first-play date is kept only in these statics and is set on the first call with
        // firstYear still 0.
        if (firstYear == 0) {
            firstYear = year;
            firstMonth = month;
            firstDay = day;
        }
        int startYear = firstYear;
        int startMonth = firstMonth;
        int startDay = firstDay;
        // Day numbers of today and of the first play, counted from the earlier year
        int baseYear = Math.min(year, startYear);
        int todayDays = 0;
        for (int y = baseYear; y < year; y++) {
            todayDays += isLeapYear(baseYear) ? 366 : 365;
        }
        // Calendar months are 0-based, so m + 1 passes a 1-based month. Only the months before the
        // current one are summed.
        for (int m = 0; m < month; m++) {
            todayDays += daysInMonth(year, m + 1);
        }
        int todayNumber = todayDays + day;
        int startDays = 0;
        for (int y = baseYear; y < startYear; y++) {
            startDays += isLeapYear(baseYear) ? 366 : 365;
        }
        for (int m = 0; m < startMonth; m++) {
            startDays += daysInMonth(startYear, m + 1);
        }
        // Zero or a negative count shows the placeholder text instead of a number of days.
        int daysPlayed = todayNumber - (startDays + startDay);
        if (daysPlayed <= 0) {
            statRows[0][1] = labels[1480];
        } else {
            statRows[0][1] = new StringBuffer().append(daysPlayed).append(" ").append(labels[102]).toString();
        }
        statRows[3][1] = formatNumber(playCount);
        int correctRate = playCount != 0 ? FixedMath.divide(correctCount * 100, playCount) : 0;
        statRows[4][1] = replaceFirst(labels[1502], "[V]", new StringBuffer().append(FixedMath.formatFixed(correctRate)).toString());
        int averageTime = playCount != 0 ? FixedMath.divide(totalTime, playCount) : 0;
        statRows[5][1] = new StringBuffer().append(FixedMath.formatFixed(averageTime / 1000)).append(" ").append(labels[269]).toString();
        int bestValue = Integer.MIN_VALUE;
        int bestTest = 0;
        int[] categoryTotals = new int[7];
        int completedCount = 0;
        for (int i = 0; i < 35; i++) {
            if (hasFlag2(i)) {
                completedCount++;
            }
            // 35 int records, 4 bytes each from offset 521, grouped 5 per category into 7
            // categories. Ties keep the lowest index because the comparison is strict.
            int value = FixedMath.readIntAt(saveData, (i << 2) + 521);
            if (value > bestValue) {
                bestTest = i;
                bestValue = value;
            }
            categoryTotals[i / 5] += value;
        }
        statRows[1][1] = new StringBuffer().append(completedCount).toString();
        int bestTotal = Integer.MIN_VALUE;
        int bestCategory = 0;
        for (int i = 0; i < 7; i++) {
            if (categoryTotals[i] > bestTotal) {
                bestCategory = i;
                bestTotal = categoryTotals[i];
            }
        }
        statRows[6][1] = labels[bestCategory + 63];
        int testNameId = lookupTableValue(bestTest);
        statRows[7][1] = new StringBuffer().append(labels[testNameId]).append(" (").append(labels[bestTest / 5 + 63]).append(")").toString();
        statPageCount = 2;
        statPage = 0;
        animPhase = 0;
        markTimer(0, 300);
    }

    private static void handlePageInput() {
        decayCooldowns();
        if (animPhase == 0 && isCooldownOver(0)) {
            animPhase = 1;
        }
        // Phase 3 slides the rows out. The page changes only when it ends, then phase 0 slides the
        // new page in and phase 1 accepts keys.
        if (animPhase == 3 && isCooldownOver(0)) {
            animPhase = 0;
            markTimer(0, 300);
            statPage = nextStatPage;
        }
        if (animPhase == 1) {
            if (isKeyPressed(2048)) {
                nextStatPage = (statPage + 1) % statPageCount;
                animPhase = 3;
                markTimer(0, 300);
            }
            if (isKeyPressed(512)) {
                // Adding statPageCount before the modulo keeps the index non-negative. From page 0
                // this gives (0 - 1 + 2) % 2 = 1.
                nextStatPage = (statPage - 1 + statPageCount) % statPageCount;
                animPhase = 3;
                markTimer(0, 300);
            }
        }
    }

    private static void drawStatPage() {
        drawOverlay(0);
        drawHeader(true, 96, 0);
        drawClock();
        // Four rows per page, so two pages cover the eight rows built by buildStatRows.
        int firstRow = statPage << 2;
        int rowY = 70;
        // The slide is quadratic in the timer. A timer of 300 gives 240 px, a full screen width,
        // and 150 gives 60 px.
        int slide = (int) (pageTimers[0] * pageTimers[0] * 240L / 90000L);
        int offset;
        if (animPhase == 0) {
            offset = slide;
        } else {
            offset = 0;
        }
        if (animPhase == 3) {
            offset = 240 - slide;
        }
        for (int i = 0; i < 4; i++) {
            int row = i + firstRow;
            if (row >= statRows.length) {
                break;
            }
            measureText(statRows[row][0], 40 - offset, rowY, 0);
            measureText(statRows[row][1], offset + 56, rowY + 20, 1);
            rowY += 50;
        }
        measureText(new StringBuffer().append(statPage + 1).append("/").append(statPageCount).toString(), 120, 280, 16);
        drawSpriteFrame(115, 2, frameCounter, 90, 285);
        drawSpriteFrame(115, 3, frameCounter, 150, 285);
        drawHeaderBar(-1, 408);
    }

    static int getTotalScore() {
        // Five category scores summed and divided by 50. Example: all at 1000 gives 5000 / 50 =
        // 100.
        return (scores[0] + scores[1] + scores[2] + scores[3] + scores[4]) / 50;
    }

    private static int titleStringIndex() {
        return graphType == 7 ? 461 : graphType == 8 ? 463 : 462;
    }

    private static void drawPageFrame() {
        drawOverlay(0);
        drawHeader(true, 103, 0);
        if (graphType == 1) {
            sprites[112].setAlpha(255);
            sprites[112].drawTile(graphics, 0, 120, 170, 0);
            for (int i = 0; i < scores.length; i++) {
                int barHeight = scores[i] / 10;
                int barTop = 320 - barHeight;
                sprites[112].setFrame(i);
                sprites[112].drawTile(graphics, 1, i * 40 + 40, barTop, 0);
                sprites[112].drawTile(graphics, 2, i * 40 + 40, 170, 0);
                measureText(replaceFirst(labels[1502], "[V]", new StringBuffer().append(barHeight).toString()), i * 40 + 40, barTop - 150 - 20, 16);
            }
            graphics.setClipRegion(0, 177, 240, 143);
            sprites[104].drawTile(graphics, 0, 120, 160, 0);
            for (int i = 0; i < scores.length; i++) {
                sprites[106].drawTile(graphics, i + 7, i * 40 + 40, 175, 0);
            }
            graphics.setClipRegion(0, 0, 240, 320);
        } else {
            int[] points = new int[8];
            int lastPoint = 0;
            sprites[112].setAlpha(255);
            if (graphType == 7) {
                sprites[112].drawTile(graphics, 5, 120, 160, 0);
                for (int i = 0; i < 8; i++) {
                    points[i] = saveData[i + 94] * 120 / 100;
                }
                lastPoint = saveData[84] > 0 ? saveData[84] - 1 : 0;
                // With too few plays, lastPoint is -1 and no line or dot is drawn.
                if (!hasEnoughPlays()) {
                    lastPoint = -1;
                }
            } else if (graphType == 8) {
                int game = currentGame;
                sprites[112].drawTile(graphics, game == 2 ? 10
                        : game == 1 ? 9
                        : game == 3 ? 11
                        : game == 4 ? 15 : game == 5 ? 8 : game == 10 ? 14 : game == 12 ? 12 : game == 11 ? 16 : game == 6 ? 13 : 4,
                        120, 160, 0);
                for (int i = 0; i < 8; i++) {
                    // Values 20 to 70 map to 0 to 120 px above the baseline: 20 gives 0 and 70
                    // gives 120.
                    points[i] = (saveData[i + 86] - 20) * 120 / 50;
                }
                if (saveData[85] > 0) {
                    lastPoint = saveData[85] - 1;
                }
                if (!hasEnoughPlays()) {
                    lastPoint = -1;
                }
            } else {
                sprites[112].drawTile(graphics, 3, 120, 160, 0);
                int[][] history = (int[][]) Array.newInstance(int.class, new int[]{8, 5});
                for (int row = 0; row < history.length; row++) {
                    for (int column = 0; column < history[row].length; column++) {
                        // 8 rows of 5 shorts, 10 bytes per row starting at offset 3, which covers
                        // bytes 3 to 82.
                        history[row][column] = FixedMath.readShortAt(saveData, row * 10 + 3 + (column << 1));
                    }
                }
                if (graphType == 0) {
                    for (int i = 0; i < 8; i++) {
                        points[i] = (history[i][0] + history[i][1] + history[i][2] + history[i][3] + history[i][4]) / 50 * 120 / 100;
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        // graphType 2 to 6 selects category 0 to 4. A value of 1000 reaches the
                        // full 120 px.
                        points[i] = history[i][graphType - 2] * 120 / 1000;
                    }
                    sprites[106].drawTile(graphics, graphType + 7 - 2, 40, 185, 0);
                }
                // The stored count is 1-based, so the last drawn index is one less. A count of 0
                // draws only point 0.
                if (saveData[83] > 0) {
                    lastPoint = saveData[83] - 1;
                }
            }
            sprites[112].setAlpha(63);
            sprites[112].drawTile(graphics, 6, 120, 160, 0);
            sprites[112].setAlpha(127);
            sprites[112].drawTile(graphics, 7, 120, 160, 0);
            for (int i = 0; i <= lastPoint; i++) {
                if (i > 0) {
                    graphics.setColor(lineColors[graphType]);
                    graphics.drawLine(GameLayout.stepOffsets[i - 1], 171 - points[i - 1], GameLayout.stepOffsets[i], 171 - points[i]);
                }
            }
            // Dots are drawn after all the lines so they sit on top.
            for (int i = 0; i <= lastPoint; i++) {
                graphics.setColor(dotColors[graphType]);
                graphics.fillRect(GameLayout.stepOffsets[i] - 1, 171 - points[i], 3, 3);
            }
        }
        measureText(labels[graphTitleIds[graphType]], 140, 30, 4112);
        drawSpriteFrame(115, 2, frameCounter, 140 - lastTextWidth / 2 - GameLayout.arrowMargin, 38);
        drawSpriteFrame(115, 3, frameCounter, lastTextWidth / 2 + 140 + GameLayout.arrowMargin, 38);
        drawProgressBar();
        drawHeaderBar(-1, 408);
    }

  private static void updateMainMenu()
  {
    optionRows[4][1] = (isFirstRun() ? 0 : 1);

    loadConfig(optionRows, optionLayout);

    if (isKeyPressed(263184)) {
      if (0 == selection) {
        extraUnlocked = (!extraUnlocked);
        if (!extraUnlocked)
          initAllSlots();
        if (extraUnlocked) {
          playMusic(4);
        }
      }
      if (1 == selection) {
        soundEnabled = (!soundEnabled);
      }
      if (2 == selection) {
        musicEnabled = (!musicEnabled);
        // The music setting is written into the save bytes and persisted before any track starts.
        saveData[692] = (byte)(musicEnabled ? 1 : 0);
        persistState(true);
        if (musicEnabled) {
          playMusicTrack(300);
        }
      }
      
      if ((3 == selection) && (0 != optionRows[selection][2])) {
        showItems(464, subMenuLayout);
      }
      
      if (5 == selection) {
        setState(69);
      }
      
      if (4 == selection) {
        showItems(59, subMenuLayout);
      }
      
      if (6 == selection) {
        setState(73);
      }
    }

    // Row styles are rebuilt after input is handled, so the highlight follows the new selection in
    // the same frame.
    handleMenuInput();

    for (int i = 0; i < optionRows.length; i++) {
      optionRows[i][8] = 7;
      optionRows[i][11] = 4103;
    }

    optionRows[selection][8] = 0;
    if (0 != optionRows[selection][2]) {
      optionRows[selection][11] = 4096;
    }

    if (isKeyPressed(131072))
      nextState = 3;
  }

  private static void updateLevelMenu()
  {
    int i = selectedPalette;
    // Mode 2 or sub-mode 1 selects palette 5, and mode 3 or sub-mode 2 selects palette 6. The
    // later check wins if both apply.
    int j = 2 == gameMode3 ? 1 : subMode == 1 ? 1 : 0;
    int k = 3 == gameMode3 ? 1 : subMode == 2 ? 1 : 0;
    if (j != 0)
      i = 5;
    if (k != 0) {
      i = 6;
    }

    for (int f = 0; f < boardRows.length; f++) {
      boardRows[f][8] = 7;
      boardRows[f][11] = 4119;
    }

    boardRows[selection][8] = i;
    boardRows[selection][11] = (i | 0x1010);

    loadConfig(boardRows, boardSizes);

    if (isKeyPressed(263184)) {
      if (0 == selection) {
        extraUnlocked = (!extraUnlocked);
        if (!extraUnlocked)
          initAllSlots();
        if (extraUnlocked) {
          // Any exception from executeOp is ignored, so the toggle still goes on to pressKey.
          try {
            if (soundPlayers[5] == null)
              executeOp(182);
          } catch (Exception e) {
          }
          playMusic(5);
        }
      }
      if (1 == selection) {
        soundEnabled = (!soundEnabled);
      }
      if (2 == selection) {
        musicEnabled = (!musicEnabled);
        saveData[692] = (byte)(musicEnabled ? 1 : 0);

        persistState(true);
        playMusicTrack(300);
      }

      if (3 == selection) {
        setState(73);
      }
    }
    handleMenuInput();
    if (isKeyPressed(131072)) {
      initAllSlots();
      nextState = 3;
    }
  }

  private static void initCategorySelection()
  {
    // stateDepth must be at least 1.
    if (gameKinds[stateDepth - 1] == 2) {
      categoryIndex = 0;
      gameRow = 0;
      selectionState = 0;
      categoryPalette = 0;
    } else {
      selectedGame = chosenGame;
      categoryPalette = selectedPalette;
      if ((gameMode3 != 2) && ((gameMode3 != 1) || (subMode != 1))) {
        categoryIndex = -1;
        for (int i = 0; i < cardTable.length; i++) {
          if (i != 5) {
            // rows below 5 hold pairs, the others hold triples
            int step = 3;
            if (i < 5)
              step = 2;
            for (int j = 0; j < cardTable[i].length; j += step) {
              if (cardTable[i][j + 1] == chosenGame) {
                categoryIndex = i;
                break;
              }
            }
            if (categoryIndex >= 0)
              break;
          }
        }
        // Falls back to category 0 when chosenGame is in no row.
        if (categoryIndex == -1)
          categoryIndex = 0;
      } else {
        categoryIndex = 5;
      }
      selectionState = 1;
    }
    selectionTicks = 0;
  }

  private static void drawBanner()
  {
    inDraw = false;
    drawProgressBar();
    inDraw = true;
  }

  private static void drawProgressBar()
  {
    if (layoutY == 0) {
      // lastPosition moves in steps of 16 and is clamped to 0..100, where 0 is fully open. GameLayout
      // 0 opens the box, and layout 2 closes it and drops the text once it is shut.
      lastPosition -= 16;
      if (lastPosition <= 0)
        lastPosition = 0;
    }
    if (layoutY == 2) {
      lastPosition += 16;
      if (lastPosition >= 100) {
        lastPosition = 100;
        infoText = null;
      }
    }
    int startX2 = maxWidth - 4;
    int startY2 = (boxWidth - 4) * (100 - lastPosition) / 100;
    // Size scales by the part still open. For example, maxWidth 204 at lastPosition 50 gives 200 *
    // 50 / 100 = 100.
    int currentSize = startX2 * (100 - lastPosition) / 100;
    int boxXStart = maxWidth / 2 + xOffset4;
    int boxYStart = boxWidth / 2 + yOffset5;
    int startX = boxXStart - (currentSize >> 1);
    int startY = boxYStart - (startY2 >> 1);
    if (inDraw) {
      drawBlink(true, boxX, boxY);
    }

    drawFramedRect(startX, startY, currentSize, startY2);
    // Text is scrolled and drawn only when the box is fully open.
    if (lastPosition == 0) {
      updateScroll2();
      drawMessage();
    }
  }

  private static void updateScroll2() {
    if (lineWidth <= boxWidth) {
      scrollOffset = 0;
    } else if (scrolling) {
      scrollTimer += frameDelta;
      // The cast binds before the division, so the offset grows by one for every 50 of accumulated
      // frameDelta.
      scrollOffset = scrollStart + (int) scrollTimer / 50;
      if (scrollOffset >= lineWidth) {
        // Wraps to -boxWidth so the text re-enters from the bottom of the box.
        scrollStart = (-boxWidth);
        scrollTimer = 0L;
      }
    } else {
      if (isKeyPressed(2048)) {
        frameIndex += 1;
        if (frameIndex >= frameCount)
          frameIndex = (frameCount - 1);
      }
      if (isKeyPressed(512)) {
        frameIndex -= 1;
        if (frameIndex < 0)
          frameIndex = 0;
      }
      int align = drawFlags & 0xF000;
      // The alignment nibble picks the line step. For example, a step of 10 with frameScale 3 on
      // page 2 gives an offset of 60.
      scrollOffset = fontWidthTable[(align >> 12)] * frameScale * frameIndex;
    }
  }

  private static void drawMessage() {
    graphics.setClipRegion(0, yOffset5 - 4, 240, boxWidth + 2);
    int alignY = xOffset4;
    if ((drawFlags & 0x10) == 16)
      alignY = xOffset4 + maxWidth / 2;
    if (!scrolling) {
      // Limits drawing to the lines of the current page, from frameIndex * frameScale to
      // frameIndex * frameScale + frameScale - 1.
      clipEnd = (clipStart = frameIndex * frameScale);
      clipEnd += frameScale - 1;
    }
    drawWrappedText(infoText, alignY, yOffset5 - scrollOffset, drawFlags | textColor, maxWidth);

    // The line range and the clip must be reset right after the text, or later drawing stays
    // restricted.
    clipStart = 0;
    clipEnd = Integer.MAX_VALUE;
    clearScreen();

    int y = yOffset5 + boxWidth / 2;
    if ((lineHeight > boxWidth) && (!scrolling)) {
      if (frameIndex > 0) {
        drawSpriteFrame(115, 2, stateTicks[stateDepth], xOffset4, y);
      }
      if (frameIndex < frameCount - 1)
        drawSpriteFrame(115, 3, stateTicks[stateDepth], xOffset4 + maxWidth, y);
    }
  }

  private static void loadName()
  {
    enteredCode = "";
    // Bit 0 of byte 394 flags a stored name. The name is up to 8 characters in bytes 373 to 380,
    // ended by -1.
    if ((saveData[394] & 0x1) != 1)
      return;
    for (int i = 0; (i < 8) && (saveData[(i + 373)] != -1); i++)
      enteredCode = new StringBuffer().append(enteredCode).append((char)saveData[(i + 373)]).toString();
  }

  private static void trimName()
  {
    String name = "";
    // Drops the last character. An empty string stays empty.
    for (int i = 0; i < enteredCode.length() - 1; i++) {
      name = new StringBuffer().append(name).append(enteredCode.charAt(i)).toString();
    }
    enteredCode = name;
  }

  private static void saveName()
  {
    saveData[394] = ((byte)(saveData[394] | 0x1));
    for (int i = 0; i < 8; i++) {
      if (i < enteredCode.length())
        saveData[(i + 373)] = ((byte)enteredCode.charAt(i));
      else {
        saveData[(i + 373)] = -1;
      }
    }

    // During the first run the name is kept in memory only.
    if (!isFirstRun())
      persistState(true);
  }

  private static void initStats()
  {
    loadConfig(statsRows, statsLayout);
    resetLayout();
    gameMode3 = 0;
    statsLayout[9] = 0;
    for (int i = 0; i < 5; i++) {
      statsRows[i][10] = getPaletteId(difficulty);
    }

    statsRows[0][11] = getDelay(difficulty);
    statsRows[1][11] = getSpriteFrame(difficulty);
    statsRows[2][11] = spriteRowFor(difficulty);
    statsRows[3][11] = spriteColFor(difficulty);
    statsRows[4][11] = spriteFrameFor(difficulty);
  }

  private static long decayTimer()
  {
    timeLimit -= frameDelta;
    // Clamped so the remaining time never goes below zero.
    if (timeLimit <= 0L)
      timeLimit = 0L;
    return timeLimit;
  }

  private static void drawTimer() {
    // the remaining time blinks faster as it runs out
    if (((!isFirstRun()) || (gameMode3 != 1))
        && ((timeLeft > 10000L)
            || ((timeLeft > 5000L) && (timeLeft <= 10000L) && (animTime % 20L < 10L))
            || ((timeLeft < 5000L) && (animTime % 10L < 5L)))) {
      sprites[10].drawTile(graphics, 0, 200, 0, 0);
      measureText(new StringBuffer().append(timeLeft / 1000L).toString(), 219, 14, 24);
    }
  }

  private static int pickLevel() {
    int l = lastRoll;
    // With 60% odds, rerolls to a value different from lastRoll within the table's range.
    // Otherwise lastRoll is kept and counted as a repeat. The reroll needs at least two entries to
    // end. lastRoll itself is not updated here.
    if (FixedMath.randomBetween(0, 100) < 60) {
      do {
        l = FixedMath.randomBetween(0, enemyTable[level2][0] - 1);
      }
      while (l == lastRoll);
    }
    if (l == lastRoll) {
      repeatCount += 1;
    }
    return l;
  }

  private static int pickSlot() {
    int idx2;
    do {
      // The bound is inclusive, so this covers slots 0 to 4. At least one slot must still be free,
      // or the loop never ends.
      idx2 = FixedMath.randomBetween(0, 4);
    }
    while (usedSlots[idx2] > 0);

    usedSlots[idx2] = 1;
    return idx2;
  }

  private static int pickTile() {
    int idx3;
    do {
      idx3 = FixedMath.randomBetween(0, cardKinds - 1);
    }
    while ((usedTiles[idx3] > 0) || (idx3 % 13 > 9));

    usedTiles[idx3] = 1;
    return idx3;
  }

  private static int evaluateExpression()
  {
    // Evaluates messageQueue as a postfix expression and empties the queue. Cells that are not
    // open are operands and are pushed. An open cell is an operator that pops two values and
    // pushes its result. For example, 3 4 + 2 * gives 14.
    Stack result = new Stack();

    while (!messageQueue.isEmpty()) {
      TileCell current = (TileCell)messageQueue.elementAt(0);
      messageQueue.removeElementAt(0);

      if (!current.isOpen) {
        result.push(current);
      }
      else
      {
        // The first pop is the right operand, so for '-' and '/' the order of these two pops
        // matters.
        TileCell operand = (TileCell)result.pop();
        int rhsValue = operand.columnIndex;
        operand = (TileCell)result.pop();
        int lhsValue = operand.columnIndex;

        TileCell opResult = new TileCell();
        opResult.isOpen = true;

        switch (current.symbol) {
        case '+':
          opResult.columnIndex = (lhsValue + rhsValue);
          break;
        case '-':
          opResult.columnIndex = (lhsValue - rhsValue);
          break;
        case '*':
          opResult.columnIndex = (lhsValue * rhsValue);
          break;
        case '/':
          // This is integer division, truncating toward zero. A zero right operand throws
          // ArithmeticException.
          opResult.columnIndex = (lhsValue / rhsValue);
        }
        result.push(opResult);
      }

    }

    // An empty queue or a malformed expression makes pop throw EmptyStackException.
    TileCell finalResult = (TileCell)result.pop();
    return finalResult.columnIndex;
  }

  private static void drawColumns() {
    for (int col = 0; col < columnCount; col++) {
      int left = columnX(col) - 3;
      int top = 84;

      drawTiled(graphics, left + 3, top + 3, 7, 160, 2130706432);
      fillColorRect(graphics, left, top, 7, 160, 57311);

      graphics.setColor(0);
      graphics.drawLine(left, top, left, top + 159);
      graphics.setColor(16777215);
      graphics.drawLine(left + 7, top, left + 7, top + 159);
    }

    drawGridLines(true);
    drawGridLines(false);
  }

  private static void setupBoard()
  {
    sequenceDigits = new int[levelParams[level2][0]][2];
    choiceRows = new int[levelParams[level2][0]][2];
    pickedDigits = new int[levelParams[level2][0]];
    selectedIndex = getLevelBonus(levelParams[level2][0]);

    pickCount = 0;

    // Holds 0 for an unused digit, 1 for a digit placed in the sequence, and 2 for a digit also
    // placed in the choices. With ten digits, the level count must not exceed 10.
    int[] tmpDigitList = new int[10];

    for (int i = 0; i < sequenceDigits.length; i++) {
      int d;
      do {
        d = FixedMath.randomBetween(0, 9);
      }
      while (tmpDigitList[d] == 1);
      tmpDigitList[d] = 1;
      sequenceDigits[i][0] = d;
      // Column 1 keeps the true digit. Column 0 is the frame shown, which is later replaced by 10
      // to hide it.
      sequenceDigits[i][1] = d;
    }

    for (int j = 0; j < choiceRows.length; j++) {
      int d;
      do {
        d = FixedMath.randomBetween(0, 9);
      }
      while (tmpDigitList[d] != 1);
      tmpDigitList[d] = 2;
      choiceRows[j][0] = d;
    }

    phase = 0;
    resetCooldowns();
    markTimer(0, levelParams[level2][1]);
  }

  private static void updateSelection() {
    if (needsInit) {
      setupTileBoard();
      setupBoard();
      needsInit = false;
    }

    if (phase == 0) {
      decayCooldowns();
      if (isCooldownOver(0)) {
        // The memorise countdown is over, so every digit is hidden by switching it to frame 10.
        phase = 1;
        for (int i = 0; i < sequenceDigits.length; i++) {
          sequenceDigits[i][0] = 10;
        }
        idleTime = 0L;
      }

    }

    if (phase == 1) {
      accumulateTime();
      if (isKeyTriggered(512)) {
        do {
          selectedIndex = ((selectedIndex + levelParams[level2][0] - 1) % levelParams[level2][0]);
        }
        while (choiceRows[selectedIndex][1] == 1);
      }
      else if (isKeyTriggered(2048)) {
        do {
          selectedIndex = ((selectedIndex + 1) % levelParams[level2][0]);
        }
        while (choiceRows[selectedIndex][1] == 1);

      }
      else if (isKeyPressed(1040))
      {
        if (choiceRows[selectedIndex][1] == 0) {
          choiceRows[selectedIndex][1] = 1;
          pickedDigits[pickCount] = choiceRows[selectedIndex][0];
          // Reveals the true digit at this step whether or not the pick was right.
          sequenceDigits[pickCount][0] = sequenceDigits[pickCount][1];
          if (sequenceDigits[pickCount][1] == choiceRows[selectedIndex][0]) {
            pickCount += 1;
            if (pickCount >= levelParams[level2][0]) {
              moveDirection = 1;
              setState(11);
              return;
            }
          } else {
            // pickCount is advanced on a miss too, so the missed slot is pickCount - 1, which
            // drawSelection relies on.
            pickCount += 1;
            moveDirection = -1;
            setState(11);
          }
        }
      }
    }
    if (isTimerExpired())
      setState(12);
  }

  private static void drawSelection() {
    setupMenuSprites();
    if (boardVisible) {
      // Layouts are indexed from a count of 2, so the digit count must be at least 2.
      int[] positions = GameLayout.levelLayoutsA[(levelParams[level2][0] - 2)];
      if (phase == 0) {
        drawCountdown(timerValues[0], levelParams[level2][1], 100);
        drawLabel(labels[542], 60);
        for (int i = 0; i < sequenceDigits.length; i++) {
          sprites[91].setFrame(sequenceDigits[i][0]);
          sprites[91].drawTile(graphics, 0, positions[i], 160, 0);
        }
      }
      if (phase == 1) {
        drawLabel(labels[543], 60);
        for (int i = 0; i < sequenceDigits.length; i++) {
          sprites[91].setFrame(sequenceDigits[i][0]);
          sprites[91].drawTile(graphics, 0, positions[i], 160, 0);
          if (choiceRows[i][1] == 0) {
            sprites[91].setFrame(choiceRows[i][0]);
            sprites[91].drawTile(graphics, 0, positions[i], 280, 0);
          }
          if (i == selectedIndex) {
            drawSpriteFrame(102, 6, animTime, positions[i], 280);
          }
          if (i == pickCount) {
            measureText("?", positions[i], 152, 12304);
          } else if (i < pickCount) {
            sprites[91].setFrame(pickedDigits[i]);
            sprites[91].drawTile(graphics, 0, positions[i], 160, 0);
          }
        }

        // After a miss, the correct digit is shown above the slot that was missed.
        if (moveDirection == -1) {
          sprites[91].setFrame(sequenceDigits[(pickCount - 1)][0]);
          sprites[91].drawTile(graphics, 0, positions[(pickCount - 1)], 110, 0);
        }
      }

    }

    drawTitle();
    drawTimer();
  }

  private static void changePage() {
    int len = activeSprites.length;
    if (isKeyPressed(130)) {
      // Adding len before the modulo keeps the index non-negative when stepping back from 0.
      introDone = (introDone - 1 + len) % len;
      playSound(19);
      clearCurrentSlot();
    }
    if (isKeyPressed(8192)) {
      introDone = ((introDone + 1) % len);
      playSound(19);
      clearCurrentSlot();
    }
  }

  private static void initButtons2() {
    loadConfig(choiceGridA, choiceGridAOffsets);
    resetLayout();
    choiceGridAOffsets[9] = 0;
    int base = gameMode3 == 1 ? 34 : 22;
    for (int i = 0; i < 3; i++) {
      // Each row gets a consecutive pair of ids. In mode 1, with base 34, this gives 34/35, 36/37
      // and 38/39.
      choiceGridA[i][11] = ((i << 1) + base);
      choiceGridA[i][15] = ((i << 1) + base + 1);
      choiceGridA[i][10] = mapSpriteId(difficulty);
      choiceGridA[i][14] = mapSpriteId(difficulty);
    }
    for (int i = 1; i < 3; i++)
      choiceGridA[i][2] = ((saveData[327] < 5 ? 1 : 0) != 0 ? 0 : 1);
  }

  // Reads a (possibly nested) array from the resource stream; the header byte gives element type and width.
  private static Object readObject(byte[] data)
  {
    // The header byte packs three fields: the high nibble selects the nested depth or stored
    // element width, the low three bits the element type, and bit 3 a 16-bit little-endian size
    // instead of a one-byte size. For example, 0x12 gives an int array whose size is the next byte
    // and whose elements are signed 16-bit values.
    int type1 = FixedMath.nextByte();
    int countCode_innerFlags = type1 >> 4;
    int type2 = type1 & 0x7;

    int size = (type1 & 0x8) != 0 ? FixedMath.readShortLE() : FixedMath.nextByte();

    Object obj = null;
    switch (type2) {
    default:
      // Types 3 to 7 are nested arrays. The low two bits pick byte, short or int, and a high
      // nibble of 2 gives a two-level array (any other value gives three levels). Each element is
      // read by recursion in stream order.
      switch (type2 & 0x3) {
      case 0:
        obj = countCode_innerFlags == 2 ? new byte[size][] : new byte[size][][];
        break;
      case 1:
        obj = countCode_innerFlags == 2 ? new short[size][] : new short[size][][];
        break;
      default:
        obj = countCode_innerFlags == 2 ? new int[size][] : new int[size][][];
      }
      for (int i = 0; i < size; i++) {
        Array.set(obj, i, readObject(data));
      }
      break;
    case 0:
      obj = new byte[size];
      for (int i = 0; i < size; i++)
        Array.setByte(obj, i, (byte)FixedMath.nextByte());
      break;
    case 1:
      obj = new short[size];
      if (countCode_innerFlags == 0) {
        for (int i = 0; i < size; i++)
          Array.setShort(obj, i, (byte)FixedMath.nextByte());
      }
      else {
        for (int i = 0; i < size; i++)
          Array.setShort(obj, i, (short)FixedMath.readShortLE());
      }
      break;
    case 2:
      obj = new int[size];
      if (countCode_innerFlags == 0) {
        for (int i = 0; i < size; i++)
          Array.setInt(obj, i, (byte)FixedMath.nextByte());
      }
      else if (countCode_innerFlags == 1) {
        for (int i = 0; i < size; i++)
          Array.setInt(obj, i, (short)FixedMath.readShortLE());
      }
      else {
        for (int i = 0; i < size; i++) {
          Array.setInt(obj, i, FixedMath.readIntLEBytes());
        }
      }

    }

    return obj;
  }

  // Sets the bit for the first id of the list.
  private static void markBit(int[] dataIdx)
  {
    for (int i = 0; i <= 0; i++) {
      // The loop body runs once. Words start at index 2 of bitmask, so id 37 sets bit 5 of
      // bitmask[3].
      int value = dataIdx[0];
      int arrayIndex = value / 32;
      int bitIndex = value % 32;
      bitmask[(arrayIndex + 2)] = (bitmask[(arrayIndex + 2)] | 1 << bitIndex);
    }
  }

  private static void clearScreen()
  {
    graphics.setClipRegion(0, 0, 240, 320);
  }

  private static void resetPending()
  {
    keyState = 0;
    for (int i = 0; i < 19; i++) {
      keyPresses[i] = 0;
      keyHolds[i] = 0;
    }
  }

  private static void flushPending() {
    for (int i = 0; i < 19; i++) {
      // Clears only keys marked released that are not still held, across all 19 key slots.
      if ((keyHolds[i] == -1) && 
        (keyPresses[i] != 1)) {
        clearFlag(1 << i);
        keyHolds[i] = 0;
      }
    }
  }

  private static void prepareGame()
  {
    screenHeight = 0;
    bestLimit = 100000;
    bestIndex = -1;
    bestStep = 1;
    rollScore = averageScore();
    roundScores = new int[5];

    if (subMode == 0) {
      targetScore = averageScore();
    }
    if (subMode == 1) {
      // A stored index above zero is used minus one, and zero is used as it is.
      targetScore = saveData[(94 + (saveData[84] > 0 ? saveData[84] - 1 : saveData[84]))];
    }

    if (subMode == 2) {
      targetScore = saveData[(86 + (saveData[85] > 0 ? saveData[85] - 1 : saveData[85]))];
    }

    if (subMode == 0) {
      choices = new int[5];
      int i;
      // Byte 327 below 5 selects fixed cards: the defaults at 0, otherwise that column of
      // presetCards. From 5 on, each row picks a random odd index 1, 3, 5, 7 or 9.
      if (saveData[327] < 5)
      {
        if (saveData[327] == 0) {
          for (i = 0; i < 5; i++) {
            choices[i] = defaultCards[i];
            saveData[(i + 312)] = ((byte)choices[i]);
          }
        } else {
          for (i = 0; i < 5; i++) {
            choices[i] = presetCards[i][saveData[327]];
            saveData[(i + 312)] = ((byte)choices[i]);
          }
        }

      }
      else
      {
        for (i = 0; i < 5; i++) {
          choices[i] = cardTable[i][(1 + (FixedMath.randomBetween(0, 4) << 1))];
          saveData[(i + 312)] = ((byte)choices[i]);
        }

      }

      lastPick = -1;
    }
    else {
      int category;
      if (subMode == 1)
        category = 5;
      else {
        category = 6;
      }

      choices = new int[3];
      int[] selected = new int[5];

      // While byte 328 or 329 is below 2 for its category, preset cards are used instead of random
      // ones.
      if ((category == 5) && (saveData[328] < 2)) {
        if (saveData[328] == 0) {
          choices[0] = presetCards[5][0];
          choices[1] = presetCards[5][1];
          choices[2] = presetCards[5][2];
        } else {
          choices[0] = presetCards[5][3];
          choices[1] = presetCards[5][4];
          choices[2] = presetCards[5][FixedMath.randomBetween(0, 2)];
        }
        for (int i = 0; i < 3; i++) {
          saveData[(i + 312)] = ((byte)choices[i]);
        }
      } else if ((category == 6) && (saveData[329] < 2)) {
        if (saveData[329] == 0) {
          choices[0] = presetCards[6][0];
          choices[1] = presetCards[6][1];
          choices[2] = presetCards[6][2];
        } else {
          choices[0] = presetCards[6][3];
          choices[1] = presetCards[6][4];
          choices[2] = presetCards[6][FixedMath.randomBetween(0, 2)];
        }
        for (int i = 0; i < 3; i++) {
          saveData[(i + 312)] = ((byte)choices[i]);
        }
      } else {
        int index;
        if (lastPick >= 0) {
          // The previous third choice is excluded, so it cannot come up again in the next round.
          for (index = 0; index < 5; index++)
            if (lastPick == presetCards[category][index]) {
              selected[index] = 1;
              break;
            }
        }
        for (int i = 0; i < 3; i++) {
          do {
            index = FixedMath.randomBetween(0, 4);
          }
          while (selected[index] == 1);
          selected[index] = 1;

          // Rows 5 and 6 hold triples, so index * 3 + 1 reads the second field of entry index.
          choices[i] = cardTable[category][(index * 3 + 1)];
          saveData[(i + 312)] = ((byte)choices[i]);
        }
      }

      // Byte 314 holds the third choice just written.
      lastPick = saveData[314];
    }

    actionCount = 0;
  }

    private static void startGame() {
        // Mode 0 steps through choices up to index 4, five entries in all, and other modes up
        // to index 2, so the array must be at least that long.
        if (subMode == 0) {
            if (bestIndex < 4) {
                bestIndex++;
                categoryIndex = choices[bestIndex];
                findGroupOf(categoryIndex);
                busyFlag = false;
                setSelectionFromInt(61);
            } else {
                // On the first run the finished round is not stored in the score history.
                if (!isFirstRun()) {
                    pushScore();
                    persistState(true);
                }
                buttonEnabled[subMode] = true;
                setSelectionFromInt(44);
            }
        } else {
            if (bestIndex < 2) {
                bestIndex++;
                categoryIndex = choices[bestIndex];
                findGroupOf(categoryIndex);
                busyFlag = false;
                gameMode = 4;
                setSelectionFromInt(0);
            } else {
                buttonEnabled[subMode] = true;
                setSelectionFromInt(45);
            }
        }
        sprites[94] = null;
    }

    private static void flushCanvasB() {
        boolean isG9 = false;
        boolean isG10 = false;
        textColor = actionCount;
        // The two conditions can never both hold, so at most one of the colours 5 and 6 replaces
        // actionCount.
        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
            isG9 = true;
        }
        if (gameMode3 == 3 || (gameMode3 == 1 && subMode == 2)) {
            isG10 = true;
        }
        if (isG9) {
            textColor = 5;
        }
        if (isG10) {
            textColor = 6;
        }
    }

    private static int computeMenuType() {
        textColor = actionCount;
        int computedType = actionCount;
        boolean isG9orT2 = false;
        boolean isG10orT3 = false;
        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
            isG9orT2 = true;
        }
        if (gameMode3 == 3 || (gameMode3 == 1 && subMode == 2)) {
            isG10orT3 = true;
        }
        if (isG9orT2) {
            return 5;
        }
        if (isG10orT3) {
            return 6;
        }
        return computedType;
    }

    private static void resetGameState() {
        hintRow = -1;
        flushCanvasB();
        moveDirection = 0;
        if (gameMode3 == 1) {
            if (subMode == 0) {
                // The list starts five entries before the last one reached and is held to 0..89.
                // Index 3 gives 0 and index 50 gives 45.
                startX = lastReachedIndex - 5;
                if (startX < 0) startX = 0;
                if (startX > 89) startX = 89;
                scrollStart2 = startX;
            } else if (subMode == 1) {
                scrollStart2 = 0;
                startX = 0;
            } else {
                scrollStart2 = 0;
                startX = 0;
            }
        } else {
            scrollStart2 = menuBounds[cellSize3];
            startX = scrollStart2;
        }
        // The first run always starts the list at 0, overriding the branches above.
        if (isFirstRun() && gameMode3 == 1) startX = 0;
        lastScrollX = startX;
        // menuBounds holds a start and an exclusive end for each kind, so itemEnd is the last
        // index included.
        itemEnd = menuBounds[cellSize3 + 1] - 1;
        pointsGained = 0;
        holdTime = 0;
        fastCount = 0;
        missCount = 0;
        comboCount = 0;
        bestScore = 0;
        coins = 0;
        animating = false;
        drawEnabled = false;
        introFinished = false;
        defeat = false;
        needsInit = false;
        menuActive = false;
        delay = 15;
        int menuKind = computeMenuType();
        int menuIndex = menuKind * 5 + findCardIndex(menuKind, categoryIndex);
        // debug line that is built but never output
        new StringBuffer("#----------------- check game Type Infos , m_iGameType : ").append(menuKind)
                .append(" , m_iMenuIndex : ").append(menuIndex).append(" , s_iGameMode  : ").append(gameMode3)
                .append("  , s_selectGame :").append(categoryIndex);
        if (gameMode3 == 0 || gameMode3 == 2 || gameMode3 == 3) {
            // These six categories get the longer limit of 55000. Both mode branches set the same
            // values, and modes outside 0..3 leave timeLeft and levelIndex unchanged.
            if (categoryIndex == 6 || categoryIndex == 3 || categoryIndex == 28 || categoryIndex == 11 || categoryIndex == 16 || categoryIndex == 4) {
                timeLeft = 55000L;
            } else {
                timeLeft = 50000L;
            }
            levelIndex = 50;
        } else if (gameMode3 == 1) {
            if (categoryIndex == 6 || categoryIndex == 3 || categoryIndex == 28 || categoryIndex == 11 || categoryIndex == 16 || categoryIndex == 4) {
                timeLeft = 55000L;
            } else {
                timeLeft = 50000L;
            }
            levelIndex = 50;
        }
        finishPending = false;
        score = 0;
        focusIndex = 0;
        winCount2 = 0;
        lossCount = 0;
        accuracy = 0;
        oldMark = 0;
        busyFlag = true;
        // The old map pool is emptied and detached so the next round builds a new one.
        if (mapView != null) {
            mapView.releaseAll();
            mapView.freeList.removeAllElements();
            mapView.activeList.removeAllElements();
            mapView.freeList = null;
            mapView.activeList = null;
            mapView = null;
        }
    }

    private static void setupMenuSprites() {
        boolean hasImg11 = false;
        boolean hasImg12 = false;
        // Unlike flushCanvasB, here subMode 1 or 2 is enough whatever gameMode3 is, and category 5
        // falls through to the per-action choice.
        if (gameMode3 == 2 || subMode == 1) {
            hasImg11 = true;
        }
        if (gameMode3 == 3 || subMode == 2) {
            hasImg12 = true;
        }
        if (hasImg11) {
            sprites[93].setFrame(1);
            drawSprite(93, 0, 120, 160);
            initSprites(29, 0, 4096, 1024, 0, 0, 0, 240, 320, 8);
            refreshHud();
        } else if (hasImg12 && categoryIndex != 5) {
            sprites[99].setFrame(1);
            drawSprite(99, 0, 120, 160);
            initSprites(27, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
            refreshHud();
        } else {
            if (actionCount == 0) {
                if (categoryIndex == 20 || categoryIndex == 12 || categoryIndex == 26) {
                    drawSprite(32, 0, 120, 160);
                    initSprites(19, 0, 2048, 1024, 512, -80, 0, 320, 100, 4);
                } else {
                    drawSprite(31, 0, 120, 160);
                    initSprites(21, 2048, 0, 1024, 0, 0, 0, 240, 320, 8);
                }
            } else if (actionCount == 1) {
                if (categoryIndex == 10 || categoryIndex == 4) {
                    drawSprite(43, 0, 120, 160);
                    initSprites(23, 0, -4096, 0, 0, -100, 0, 340, 100, 1);
                } else {
                    drawSprite(42, 0, 120, 160);
                    initSprites(22, 4096, 2048, 1024, 0, 0, 0, 240, 320, 8);
                }
            } else if (actionCount == 2) {
                if (categoryIndex == 22 || categoryIndex == 8) {
                    drawSprite(95, 0, 120, 160);
                    initSprites(25, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
                } else {
                    drawSprite(94, 0, 120, 160);
                    initSprites(24, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
                }
            } else if (actionCount == 3) {
                if (categoryIndex == 5 || categoryIndex == 13) {
                    drawSprite(99, 0, 120, 160);
                    initSprites(27, 4096, 0, 1024, 0, 0, 0, 240, 320, 8);
                } else {
                    drawSprite(98, 0, 120, 160);
                    initSprites(26, 0, 0, 1024, 0, 0, 200, 240, 320, 8);
                }
            } else if (actionCount == 4) {
                if (categoryIndex == 23 || categoryIndex == 18) {
                    drawSprite(93, 0, 120, 160);
                    initSprites(29, 0, 4096, 1024, 0, 0, 0, 240, 320, 8);
                } else {
                    drawSprite(92, 0, 120, 160);
                    initSprites(28, 512, 4096, 1024, 0, 0, 0, 240, 320, 8);
                }
            }
            refreshHud();
        }
    }

    private static void initAllSlots() {
        int i = 0;
        // Sound slots 0 to 40 are stopped.
        while (i < 41) {
            stopSoundThread(i);
            i++;
        }
    }

    private static void resetCooldowns() {
        for (int i = 0; i < channelTimes.length; i++) {
            channelTimes[i] = 0L;
            channelActive[i] = false;
        }
    }

    private static void decayCooldowns() {
        for (int i = 0; i < channelTimes.length; i++) {
            if (channelActive[i]) {
                // Timers stop at zero instead of going negative.
                channelTimes[i] -= frameDelta;
                if (channelTimes[i] < 0L) channelTimes[i] = 0L;
            }
        }
    }

    private static void clearCurrentSlot() {
        stateTicks[stateDepth] = 0;
    }

    private static void processCommand() {
        if (nextState != 0) resetPending();
        if (nextState == 1) startSequence(commandArg);
        if (nextState == 2) pushSequence(commandArg);
        if (nextState == 3) popCallStack();
        if (nextState == 4) finishSequence(commandArg);
        // Case 5 finishes on the first queued entry and then pushes the rest in queue order.
        if (nextState == 5) {
            finishSequence(callQueue[0]);
            if (callQueue.length > 0) {
                int startIdx = 1;
                while (startIdx < callQueue.length) {
                    pushSequence(callQueue[startIdx]);
                    startIdx++;
                }
            }
        }
        nextState = 0;
        // This records the stack depth reached after the command.
        lastAnimIndex = stateDepth;
    }

    private static void popCallStack() {
        stateDepth -= 1;
        currentState = stateStack[stateDepth];
    }

    /** Of the games, only the rotating walls (62) have their code and data. */
    private static boolean isLostGame() {
        return busyFlag && currentState == menuTargets[categoryIndex << 1] && currentState != 62;
    }

    private static void drawPlayfield() {
        // The screen under the top of the stack: the game under its intro, result or message. A
        // message that replaced the bottom screen has none under it.
        if (stateDepth > 0) {
            popStackValue();
        }
    }

    /**
     * This returns the entry below the top of the stack. It steps down to draw the screen with
     * that state, then restores the top.
     */
    private static int popStackValue() {
        stateDepth -= 1;
        currentState = stateStack[stateDepth];
        int val = currentState;
        drawScreen();
        stateDepth += 1;
        currentState = stateStack[stateDepth];
        return val;
    }

    private static void refreshHud() {
        if (hudView != null) {
            hudView.tickAll();
        }
    }

    private static void initSaveData() {
        byte v398 = 0;
        byte v399 = 0;
        sessionStartMillis = 0L;
        elapsedMillis = System.currentTimeMillis();
        if (saveData != null) {
            v398 = saveData[398];
            v399 = saveData[399];
        }
        saveData = new byte[1000];
        // Items 0, 5, 10, 15 and 20 start in state 2, so grantNewItems skips them, and the
        // allowance at 372 starts at 2.
        saveData[336] = 2;
        saveData[341] = 2;
        saveData[346] = 2;
        saveData[351] = 2;
        saveData[356] = 2;
        saveData[372] = 2;
        saveData[86] = 70;
        saveData[94] = 100;
        saveData[395] = 0;
        // Bytes 398 and 399 are kept from the previous buffer and survive the reset; everything
        // else starts from fresh defaults.
        saveData[398] = v398;
        saveData[399] = v399;
        saveData[692] = (byte)(enteredMusic ? 1 : 0);
        for (int i = 0; i < 105; i++) {
            saveData[i + 404] = 7;
        }
        writeDateToSave();
        loadRecentScores();
    }

    private static void writeDateToSave() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int year = cal.get(1);
        int month = cal.get(2);
        int day = cal.get(5);
        int hour = adjustLevel(cal.get(10), cal.get(9));
        int minute = cal.get(12);
        // This runs before the new date is written, so it compares today with the previous save
        // and sets the allowance at byte 372; its return value is not used.
        checkDateChange();
        FixedMath.writeShortBE(saveData, 330, year);
        saveData[332] = (byte) month;
        saveData[333] = (byte) day;
        saveData[334] = (byte) hour;
        saveData[335] = (byte) minute;
    }

    private static int checkDateChange() {
        int result = 0;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int year = cal.get(1);
        int month = cal.get(2);
        int day = cal.get(5);
        // The day number is approximate, with 30-day months and 365-day years, so it only orders
        // dates; it is not a count of days. The month comes from Calendar.MONTH, which starts at
        // 0, matching the byte stored at 332.
        int totalDays = day + month * 30 + year * 365;
        int storedYear = FixedMath.readShortAt(saveData, 330);
        int storedMonth = saveData[332];
        int storedDay = saveData[333];
        int storedTotal = storedDay + storedMonth * 30 + storedYear * 365;
        // A clock earlier than the stored date clears the allowance at byte 372, a later day
        // resets it to 2, and the same day keeps what is left of it.
        if (totalDays < storedTotal) {
            saveData[372] = 0;
        } else if (totalDays > storedTotal) {
            saveData[372] = 2;
            result = 2;
        } else {
            result = saveData[372];
        }
        return result;
    }

    private static int findGameIndex() {
        // emptyIntGridU[5] holds triples matched on their middle value; a miss returns 0, the same
        // as a match on the first triple.
        for (int i = 0; i < emptyIntGridU[5].length / 3; i++) {
            if (categoryIndex == emptyIntGridU[5][(i * 3) + 1]) return i;
        }
        return 0;
    }

    /**
     * Bytes 3..82 hold up to eight score rows of 10 bytes, each five shorts, and byte 83 counts
     * the rows. Below eight the row at index count is written and the count grows; with count 3
     * the scores go to bytes 33..42 and the count becomes 4. At eight, rows 1..7 shift down one
     * row and the newest goes into row 7 at bytes 73..82.
     */
    private static void pushScore() {
        if (saveData[83] >= 8) {
            saveData[83] = 8;
            for (int i = 0; i < 7; i++) {
                System.arraycopy(saveData, ((i + 1) * 10) + 3, saveData, (i * 10) + 3, 10);
            }
            for (int i2 = 0; i2 < 5; i2++) {
                FixedMath.writeShortBE(saveData, ((saveData[83] - 1) * 10) + 3 + (i2 << 1), scores[i2]);
            }
            return;
        }
        for (int i3 = 0; i3 < 5; i3++) {
            FixedMath.writeShortBE(saveData, (saveData[83] * 10) + 3 + (i3 << 1), scores[i3]);
        }
        saveData[83] = (byte)(saveData[83] + 1);
    }

    private static boolean isFirstRun() {
        return saveData[327] == 0;
    }

    private static void loadRecentScores() {
        scores = new int[5];
        for (int i = 0; i < 5; i++) {
            if (saveData[83] == 0) {
                // With no stored row this reads row 0; otherwise it reads the newest row, at index
                // count minus one.
                scores[i] = FixedMath.readShortAt(saveData, (saveData[83] * 10) + 3 + (i << 1));
            } else {
                scores[i] = FixedMath.readShortAt(saveData, ((saveData[83] - 1) * 10) + 3 + (i << 1));
            }
        }
    }

    private static boolean hasEnoughPlays() {
        return saveData[327] >= 5;
    }

    private static boolean grantNewItems() {
        boolean hadItems = false;
        // The date check runs first so a new day can restore the allowance before any flag is
        // read.
        checkDateChange();
        if (saveData[372] != 0) {
            jumpCount = 0;
            // Flags at bytes 336..370 cover 35 items; an item in state 1 is moved to state 2 and
            // listed. Items 0..24 map five to a row onto bytePool rows 0..4, and 25..34 onto rows
            // 5..6, so item 27 gives row 5, column 2.
            for (int i = 0; i < 35; i++) {
                if (saveData[i + 336] == 1) {
                    saveData[i + 336] = 2;
                    if (i < 25) {
                        grantedItems[jumpCount] = bytePool[i / 5][i % 5];
                        grantedSlots[jumpCount] = i / 5;
                    } else {
                        grantedItems[jumpCount] = bytePool[5 + ((i - 25) / 5)][(i - 25) % 5];
                        grantedSlots[jumpCount] = 5 + ((i - 25) / 5);
                    }
                    jumpCount++;
                    saveData[372] = (byte)(saveData[372] - 1);
                    // Each grant uses one unit of the allowance, so jumpCount never exceeds the
                    // allowance held when the scan began.
                    if (saveData[372] == 0) break;
                }
            }
            // State is saved even when nothing was granted, because the date check may have
            // changed byte 372.
            persistState(true);
            if (jumpCount > 0) hadItems = true;
            return hadItems;
        }
        jumpCount = 0;
        return hadItems;
    }

    private static void handleCodeInput() {
        if (isKeyTriggered(512)) {
            do {
                // Adding 9 before the modulo keeps the column non-negative, so column 0 wraps to
                // 8. Cells holding a space are skipped, so every row and column needs a non-space
                // cell or this loop never ends.
                cursorCol = (cursorCol - 1 + 9) % 9;
            } while (nameAlphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (isKeyTriggered(2048)) {
            do {
                cursorCol = (cursorCol + 1) % 9;
            } while (nameAlphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (isKeyTriggered(130)) {
            do {
                cursorRow = (cursorRow - 1 + 4) % 4;
            } while (nameAlphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (isKeyTriggered(8192)) {
            do {
                cursorRow = (cursorRow + 1) % 4;
                if (cursorRow == 4) cursorCol = 1;
            } while (nameAlphabet[(cursorRow * 9) + cursorCol] == ' ');
            playSound(19);
        }
        if (isKeyTriggered(1040)) {
            if (cursorRow == 4) {
                if (cursorCol == 1) {
                    saveName();
                    setSelectionFromInt(55);
                    playSound(24);
                }
                if (cursorCol == 5) {
                    trimName();
                }
            } else {
                // Once eight characters are held, trimName runs before the append, matching the
                // eight 20-pixel boxes that drawCodeEntry draws.
                if (enteredCode.length() >= 8) trimName();
                enteredCode = new StringBuffer().append(enteredCode).append(nameAlphabet[(cursorRow * 9) + cursorCol]).toString();
                playSound(24);
            }
        }
        // A finish key saves only a non-empty code, matching the soft keys that drawCodeEntry
        // shows only when a code exists.
        if (isKeyTriggered(262144) && enteredCode.length() > 0) {
            saveName();
            setSelectionFromInt(55);
            playSound(24);
        }
        if (isKeyTriggered(131072)) {
            trimName();
        }
    }

    private static void drawCodeEntry() {
        drawOverlay(0);
        drawTitle(113, -1);
        drawTiled(graphics, 40, 70, 160, 25, 2130706432);
        for (int i = 0; i < enteredCode.length(); i++) {
            int x = 40 + 10 + (i * 20);
            measureText(new StringBuffer().append(enteredCode.charAt(i)).toString(), x, 72, 20497);
        }
        int cursorPos = enteredCode.length();
        // With all eight boxes filled the cursor stays under the last character instead of moving
        // past the 160-pixel field. Box 7 is at x 190.
        if (cursorPos >= 8) cursorPos = enteredCode.length() - 1;
        int cursorX = 40 + 10 + (cursorPos * 20);
        drawSpriteFrame(115, 6, stateTicks[stateDepth], cursorX, 92);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                int isHL = (row == cursorRow && col == cursorCol) ? 9 : 0;
                char ch = nameAlphabet[(row * 9) + col];
                int gx = 40 + (col * 20);
                int gy = 100 + (row * 22);
                if (row != 4) {
                    measureText(new StringBuffer().append(ch).toString(), gx, gy, isHL | 0x1010);
                } else {
                    String btnStr = "";
                    if (col == 1) btnStr = labels[407];
                    if (col == 5) btnStr = labels[549];
                    int btnIsHL = (row == cursorRow && col == cursorCol) ? 8 : 0;
                    measureText(btnStr, gx, gy, btnIsHL | 0x5010);
                }
            }
        }
        drawProgressBar();
        int leftBtn, cancelBtn;
        if (enteredCode.length() > 0) {
            leftBtn = 407;
            cancelBtn = 6;
        } else {
            leftBtn = -1;
            cancelBtn = -1;
        }
        drawHeaderBar(leftBtn, cancelBtn);
    }

    private static void drawConfirmScreen() {
        drawOverlay(0);
        drawTitle(116, -1);
        for (int i = 0; i < 2; i++) {
            int x = 70 + (i * 100);
            // The unselected option is drawn at alpha 63, and the level is put back to 255 so
            // later draws of sprite 96 are opaque.
            int alpha = (i != nameFlag) ? 63 : 255;
            sprites[96].alphaLevel = alpha;
            drawSprite(96, i, x, 130);
            sprites[96].alphaLevel = 255;
        }
        drawProgressBar();
        drawHeaderBar(407, 408);
    }

    private static void loadDateDigits() {
        drawPanel2(121, 40);
        if (dateDigits == null) {
            dateDigits = new int[10];
            dateDigits[0] = 0;
            dateDigits[1] = 1;
            dateDigits[2] = 46;
            dateDigits[3] = 0;
            dateDigits[4] = 1;
            dateDigits[5] = 46;
            dateDigits[6] = 1;
            dateDigits[7] = 9;
            dateDigits[8] = 8;
            dateDigits[9] = 0;
        }
        // Bit 4 of byte 394 marks a stored date at bytes 383..392, which replaces the defaults.
        if ((saveData[394] & 4) == 4) {
            for (int i = 0; i < 10; i++) {
                dateDigits[i] = (char) saveData[i + 383];
            }
        }
        // Slots 2 and 5 are not part of any value. The default digits give month 1, day 1 and year
        // 1980.
        dateValues[0] = (dateDigits[3] * 10) + dateDigits[4];
        dateValues[1] = (dateDigits[0] * 10) + dateDigits[1];
        dateValues[2] = (dateDigits[6] * 1000) + (dateDigits[7] * 100) + (dateDigits[8] * 10) + dateDigits[9];
        fieldIndex = 0;
    }

    private static void handleDateInput() {
        if (isKeyTriggered(8192)) {
            fieldIndex = (fieldIndex + 1) % 3;
            playSound(19);
        }
        if (isKeyTriggered(130)) {
            fieldIndex = ((fieldIndex + 3) - 1) % 3;
            playSound(19);
        }
        // The value changes once per press, without key repeat; the clamping below runs every
        // frame and corrects it.
        if (isKeyPressed(512)) {
            dateValues[fieldIndex]--;
            playSound(19);
        }
        if (isKeyPressed(2048)) {
            dateValues[fieldIndex]++;
            playSound(19);
        }
        if (isKeyTriggered(263184)) {
            if (isFirstRun()) pushScore();
            resetPending();
            playSound(19);
            activePlayer = 4;
            // activePlayer is 4 on the first confirm and 5 once a date was already stored; the bit
            // is set only after this test.
            if ((saveData[394] & 4) == 4) activePlayer = 5;
            saveData[394] = (byte)(saveData[394] | 4);
            for (int i = 0; i < 10; i++) {
                saveData[i + 383] = (byte)dateDigits[i];
            }
            persistState(true);
            setHoverTarget(2);
        }
        if (isKeyTriggered(131072)) {
            setSelectionFromInt(55);
        }
        int valDay = dateValues[0];
        int valMonth = dateValues[1];
        int valYear = dateValues[2];
        // The month here is made one-based to match dateValues, which holds months 1..12, unlike
        // checkDateChange.
        int curYear = Calendar.getInstance(TimeZone.getDefault()).get(1);
        int curMonth = Calendar.getInstance(TimeZone.getDefault()).get(2) + 1;
        int curDay = Calendar.getInstance(TimeZone.getDefault()).get(5);
        int outDay = valDay;
        int outMonth = valMonth;
        int outYear = valYear;
        // The year is held to at most 100 years back, and a future date becomes today's date.
        if (valYear < curYear - 100) outYear = curYear - 100;
        // a date in the future is replaced by today
        if (valYear > curYear || (valYear == curYear && valMonth > curMonth) || (valYear == curYear && valMonth == curMonth && valDay > curDay)) {
            outYear = curYear;
            outMonth = curMonth;
            outDay = curDay;
        }
        // Months wrap, 13 to 1 and 0 to 12. The day then wraps against that month's length, so day
        // 0 becomes the month's last day.
        if (outMonth > 12) outMonth = 1;
        if (outMonth <= 0) outMonth = 12;
        int dim = daysInMonth(outYear, outMonth);
        if (outDay > dim) outDay = 1;
        if (outDay <= 0) outDay = dim;
        dateValues[0] = outDay;
        dateValues[1] = outMonth;
        dateValues[2] = outYear;
        // The digits are rebuilt from the clamped values, so the next confirm stores the date as
        // shown. The layout is month in slots 0..1, day in 3..4 and year in 6..9.
        dateDigits[3] = dateValues[0] / 10;
        dateDigits[4] = dateValues[0] % 10;
        dateDigits[0] = dateValues[1] / 10;
        dateDigits[1] = dateValues[1] % 10;
        dateDigits[6] = dateValues[2] / 1000;
        dateDigits[7] = (dateValues[2] % 1000) / 100;
        dateDigits[8] = (dateValues[2] % 100) / 10;
        dateDigits[9] = dateValues[2] % 10;
    }

    private static void drawDateScreen() {
        drawOverlay(0);
        drawTitle(117, -1);
        int gap = 20;
        int boxW2 = 90;
        int maxLabelW = 0;
        for (int i = 0; i < 3; i++) {
            maxLabelW = Math.max(maxLabelW, findLength(labels[i + 1492], 0));
        }
        int arrowPad = maxLabelW + 4;
        int totalWidth = arrowPad + gap + boxW2;
        // Shift ranks below minus, so this centres the block on the 240-pixel width. A 40-pixel
        // label gives a width of 154, xStart 43 and xCaret 152.
        int xStart = 240 - totalWidth >> 1;
        int xField = xStart + arrowPad + gap;
        int xCaret = xField + (boxW2 >> 1);
        for (int j = 0; j < 3; j++) {
            int y = 80 + (j * 30);
            int yIn = y - 4;
            drawTiled(graphics, xStart, yIn, totalWidth, 26, 2130763743);
            graphics.setColor(16777215);
            graphics.drawLine(xStart, yIn, xStart + totalWidth, yIn);
            graphics.drawLine(xStart, yIn, xStart, yIn + 26);
            graphics.setColor(0);
            graphics.drawLine(xStart, yIn + 26, xStart + totalWidth, yIn + 26);
            graphics.drawLine(xStart + totalWidth, yIn, xStart + totalWidth, yIn + 26);
            String displayStr = new StringBuffer().append(dateValues[j]).toString();
            // The month is shown by name, so dateValues[1] must be within 1..12.
            if (j == 1) displayStr = labels[84 + dateValues[1] - 1];
            measureText(labels[j + 1492], xStart + 4, y + 2, 1);
            measureText(displayStr, xCaret, y, 20496);
            if (fieldIndex == j) {
                int caretY = 88 + (j * 30);
                drawSpriteFrame(115, 2, animTime, xCaret - 34, caretY);
                drawSpriteFrame(115, 3, animTime, xCaret + 34, caretY);
            }
        }
        int focusY = 148;
        if (1 == fieldIndex) focusY = 118;
        if (fieldIndex == 0) focusY = 88;
        drawSpriteFrame(115, 2, animTime, xCaret - 34, focusY);
        drawSpriteFrame(115, 3, animTime, xCaret + 34, focusY);
        drawProgressBar();
        drawHeaderBar(407, 408);
    }

    private static void initPositionRandom() {
        pageTimer = 0;
        pageCounter = 0;
        // Images are chosen in steps of 2 from 125 and never repeat the previous pick back to
        // back; this needs more than one possible value.
        slotImageId = 125 + (FixedMath.randomBetween(0, 49) << 1);
        while (lastSpawn == slotImageId) {
            slotImageId = 125 + (FixedMath.randomBetween(0, 49) << 1);
        }
        lastSpawn = slotImageId;
        introDone = 0;
        showLabel(122, 0, 0, 15, 40, 135, 160, 0, 8);
    }

    private static void initParticles() {
        elapsedTicks = 0L;
        board = new SpritePool(15, 3, 0);
        for (int i = 0; i < 3; i++) {
            board.spawn((FixedMath.randomRange(0, 1800) >> 2) + 150 + 1, (FixedMath.randomRange(0, 64) >> 1) + 32 + 1, 0, 0);
            ((ActorSprite) board.activeList.elementAt(i)).setAnimation(41, i);
        }
        particleTimer = 0;
        // The alternate intro text and introMode 0 apply only when byte 327 is exactly 5 and
        // subMode is 0.
        if (saveData[327] != 5 || subMode != 0) {
            drawPanel2(110, 40);
            introMode = 1;
        } else {
            introMode = 0;
            drawPanel2(1499, 40);
        }
    }

    private static void drawSelectedGame() {
        boolean hasMiniMap = false;
        if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1)) {
            hasMiniMap = true;
        }
        if (hasMiniMap) {
            int imgIdx = findCardIndex(5, categoryIndex) + 364;
            showLabel(imgIdx, 0, 0, 20, 80, 136, 120, 4096, 6);
        } else {
            int imgIdx2 = categoryIndex + 334;
            showLabel(imgIdx2, 0, 0, 20, 80, 136, 120, 4096, 6);
        }
    }

    /**
     * Mode 2 gives 10, mode 3 gives 11 and other cases give actionCount plus 5; unmatched
     * combinations return -1.
     */
    private static int getMenuKind() {
        int index = -1;
        if (gameMode3 == 2) index = 10;
        else if (gameMode3 == 3) index = 11;
        else if (gameMode3 == 0) index = actionCount + 5;
        else if (gameMode3 == 1) {
            if (subMode == 1) index = 10;
            else if (subMode == 2) index = 11;
            else if (subMode == 0) index = actionCount + 5;
        }
        return index;
    }

    private static void drawHud3() {
        int colorIdx = textColor;
        String colorStr = new StringBuffer("|").append(colorIdx).toString();
        sprites[108].setFrame(colorIdx);
        drawSprite(108, 0, 36, 36);
        drawSprite(106, colorIdx + 7, 36, 12);
        measureText(labels[categoryIndex], 70, 36, colorIdx + 20480);
        drawProgressBar();
        // categoryInfo holds pairs of a sprite frame and a label index for each category.
        drawSprite(120, categoryInfo[categoryIndex << 1], 80, 278);
        int titleWidth = findLength(labels[categoryInfo[(categoryIndex << 1) + 1]], 4112);
        // The title is centred at x 80 unless its left edge would fall within 4 pixels of the
        // border. A width of 160 gives x 84.
        int tx1 = 80 - titleWidth / 2 <= 4 ? titleWidth / 2 + 4 : 80;
        measureText(new StringBuffer().append(colorStr).append(labels[categoryInfo[(categoryIndex << 1) + 1]]).toString(), tx1, 284, 4112);
    }

    private static void drawLives()
    {
        int[] order = isFirstRun() ? altOrder : defaultOrder;
        sprites[97].setFrame(0);
        // Draw the markers between the icons up to the current one
        for (int i = 0; i < 5; i++)
        {
            int spriteY = 200 - i * 20;
            int spriteX = 24 + i * 48;
            if (i > 0)
            {
                // Markers sit halfway between neighboring icons. Icon 1 is at (72, 180) and its
                // marker at (48, 190).
                spriteX -= 24;
                spriteY += 10;
                if (order[i] == actionCount)
                    drawSpriteFrame(97, 0, stateTicks[stateDepth], spriteX, spriteY);
                else
                    drawSprite(97, 7, spriteX, spriteY);
            }
            // Markers stop at the current icon. If no icon matches actionCount, all four are drawn
            // with frame 7.
            if (order[i] == actionCount)
            {
                break;
            }
        }
        // Draw all icons, pulsing the current one
        for (int iHeart = 0; iHeart < 5; iHeart++)
        {
            int spriteY = 200 - iHeart * 20;
            int scaleVal = FixedMath.longToFixedInt(FixedMath.cosFixed(stateTicks[stateDepth] * 174762 / 2) << 9) + 0xe00;
            if (order[iHeart] == actionCount)
                sprites[97].setScale(scaleVal, scaleVal);
            drawSprite(97, order[iHeart] + 0, iHeart * 48 + 24, spriteY);
            // The scale is reset after each icon, so only the current one pulses.
            sprites[97].setScale(4096, 4096);
            if (order[iHeart] == actionCount)
            {
                measureText(labels[63 + actionCount], 120, 60, actionCount | 0x5010);
                sprites[97].setFrame(1);
            }
        }
    }

    private static void rotateSegments()
    {
        for (int idx = 0; idx < gridLineCount; idx++)
        {
            // A quarter turn each way. With moveDir 1, (3, 5) becomes (-5, 3); with -1 it becomes
            // (5, -3). moveCount is cleared afterwards, so drawing shows no extra rotation.
            if (moveDir == 1)
            {
                int xHold = segments[idx][0];
                int yHold = segments[idx][1];
                segments[idx][0] = -yHold;
                segments[idx][1] = xHold;
                xHold = segments[idx][2];
                yHold = segments[idx][3];
                segments[idx][2] = -yHold;
                segments[idx][3] = xHold;
            }
            if (moveDir == -1)
            {
                int xHold = segments[idx][0];
                int yHold = segments[idx][1];
                segments[idx][0] = yHold;
                segments[idx][1] = -xHold;
                xHold = segments[idx][2];
                yHold = segments[idx][3];
                segments[idx][2] = yHold;
                segments[idx][3] = -xHold;
            }
        }
        int xHold = cursorX;
        // targetX is saved here because it is overwritten before targetY takes its old value.
        int yHold = targetX;
        if (moveDir == 1)
        {
            cursorX = -cursorY;
            cursorY = xHold;
            targetX = -targetY;
            targetY = yHold;
        }
        if (moveDir == -1)
        {
            cursorX = cursorY;
            cursorY = -xHold;
            targetX = targetY;
            targetY = -yHold;
        }
        moveCount = 0;
    }

    private static void computeScrollLimit()
    {
        restY = 0x7fffffff;
        for (int idx = 0; idx < gridLineCount; idx++)
        {
            if (segments[idx][1] == segments[idx][3] && segments[idx][1] > cursorY && segments[idx][1] < restY
                && FixedMath.inRange(cursorX, segments[idx][0], segments[idx][2]))
            {
                restY = segments[idx][1];
            }
        }
        // The rest position sits 12 above the nearest horizontal segment below the cursor that
        // spans cursorX, snapped to a multiple of 12. A segment at y 100 gives 88, then 84.
        // Division truncates toward zero, so negative values snap upward.
        restY -= 12;
        restY = restY / 12 * 12 + 0;
        scrollStep = 0;
    }

    private static void drawSegments()
    {
        graphics.setColor(0x993F1);
        int[] rotated = new int[2];
        // Draw each segment three pixels wide
        for (int idx = 0; idx < gridLineCount; idx++)
        {
            int xHold = segments[idx][0];
            int yHold = segments[idx][1];
            if (moveCount != 0)
            {
                FixedMath.rotateVector(xHold, yHold, moveCount, rotated);
                xHold = rotated[0];
                yHold = rotated[1];
            }
            int px = segments[idx][2];
            int py = segments[idx][3];
            if (moveCount != 0)
            {
                FixedMath.rotateVector(px, py, moveCount, rotated);
                px = rotated[0];
                py = rotated[1];
            }
            // Orientation is tested on the unrotated coordinates. A zero-length segment passes
            // both tests and is drawn both ways.
            if (segments[idx][0] == segments[idx][2])
            {
                for (int iOffset = -1; iOffset <= 1; iOffset++)
                {
                    graphics.drawLine(xHold + 120 + iOffset, yHold + 170, px + 120 + iOffset, py + 170);
                }
            }
            if (segments[idx][1] == segments[idx][3])
            {
                for (int iOffset = -1; iOffset <= 1; iOffset++)
                {
                    graphics.drawLine(xHold + 120, yHold + 170 + iOffset, px + 120, py + 170 + iOffset);
                }
            }
        }

        // Draw the target marker
        int xHold = targetX;
        int yHold = targetY;
        if (moveCount != 0)
        {
            FixedMath.rotateVector(xHold, yHold, moveCount, rotated);
            xHold = rotated[0];
            yHold = rotated[1];
        }
        xHold += 120;
        yHold += 170;
        drawSprite(118, 0, xHold, yHold);

        // Draw the player cursor, rotated to match the screen
        xHold = cursorX;
        yHold = cursorY;
        if (moveCount != 0)
        {
            FixedMath.rotateVector(xHold, yHold, moveCount, rotated);
            xHold = rotated[0];
            yHold = rotated[1];
        }
        xHold += 120;
        yHold += 170;

        if (phase == 3)
        {
            int frame = stateTicks[stateDepth] + 9;
            if (frame >= 14)
                frame = 14;
            drawSprite(118, frame, xHold, yHold);
        }
        else if (pulseActive)
        {
            int frame = stateTicks[stateDepth] + 2;
            // The pulse ends by itself once its frame reaches 6.
            if (frame >= 6)
            {
                frame = 6;
                pulseActive = false;
            }
            drawSprite(118, frame, xHold, yHold);
        }
        else
        {
            drawSprite(118, 1, xHold, yHold);
        }
    }

    private static void initMovers()
    {
        movers = (int[][]) Array.newInstance(Integer.TYPE, new int[] { dataTableH[level2][0], 9 });
        moverPaths = new int[dataTableH[level2][0]][];
        mode = level2 >= 25 ? FixedMath.randomBetween(0, 1) : 0;
        int maxLength = dataTableH[level2][3];
        int minLength = dataTableH[level2][2];
        int maxSpeed = dataTableH[level2][1];
        int scrollStep2 = dataTableH[level2][4];
        int numSegments = dataTableH[level2][0];
        // Raising maxLength keeps the distance range minLength..maxLength wider than the number of
        // movers, so the unused-distance retry loop below can always finish. Example: numSegments
        // 4, minLength 5, maxLength 6 becomes 10.
        if (maxLength < numSegments + minLength + 1)
        {
            maxLength = numSegments + minLength + 1;
        }
        int[] startDist = new int[numSegments];
        int[] usedLength = new int[maxLength + 2 - minLength];
        int specialIdx = FixedMath.randomBetween(0, numSegments - 1);
        for (int iSeg = 0; iSeg < numSegments; iSeg++)
        {
            if (specialIdx == iSeg)
            {
                // Special segment spawns at max distance
                if (mode == 0)
                    startDist[iSeg] = maxLength + 2;
                else
                {
                    startDist[iSeg] = maxLength + 2;
                    startDist[iSeg] = -startDist[iSeg];
                }
                // Adding 130 keeps the stored distance positive even when it is negated, as long
                // as maxLength + 2 stays below 130. The path loop runs only while this value is
                // above zero.
                startDist[iSeg] = FixedMath.toFixed(startDist[iSeg] + 130);
            }
            else
            {
                // Normal segment spawns at an unused random distance
                int xHold;
                while (true)
                {
                    xHold = FixedMath.randomBetween(0, usedLength.length - 3);
                    if (usedLength[xHold] != 1)
                        break;
                }
                usedLength[xHold] = 1;
                startDist[iSeg] = xHold + minLength;
                if (FixedMath.randomBetween(0, 100) > 50)
                    startDist[iSeg] = -startDist[iSeg];
                startDist[iSeg] = FixedMath.toFixed(startDist[iSeg] + 130);
            }
        }
        for (int iSeg = 0; iSeg < numSegments; iSeg++)
            new StringBuffer().append(FixedMath.fixedCeil(startDist[iSeg])).append(",");
        int[] slotUsed = new int[9];
        for (int iSeg = 0; iSeg < numSegments; iSeg++)
        {
            movers[iSeg][0] = FixedMath.toFixed(FixedMath.randomBetween(23, 217));
            movers[iSeg][2] = FixedMath.randomBetween(0, 100) < 50 ? 0 : 1;
            movers[iSeg][3] = iSeg;
            // Unary minus binds before the shift, so the lower bound is -2 * maxSpeed. With
            // maxSpeed 3, the range is -6..4 before scaling.
            movers[iSeg][5] = FixedMath.toFixed(FixedMath.randomBetween(-maxSpeed << 1, maxSpeed + 1)) / 16;
            movers[iSeg][6] = 0;
            // Slots 0..8 must be unique, which caps a level at nine movers. With more, this loop
            // never ends. The keypad number of a mover is its slot + 1.
            do
            {
                movers[iSeg][8] = FixedMath.randomBetween(0, 8);
            }
            while (slotUsed[movers[iSeg][8]] == 1);
            slotUsed[movers[iSeg][8]] = 1;
        }
        int curr, compare;
        lastMover = 0;
        curr = mode == 1 ? -100 : 500;
        int iSeg = 0;
        while (iSeg < numSegments)
        {
            // Build the vertical path of this mover until its distance runs out
            int[] yArray = new int[300];
            int yPos;
            int count;
            if (movers[iSeg][2] == 0)
            {
                yPos = 277;
                count = 0;
            }
            else
            {
                yPos = 281;
                count = 0;
            }
            // Each step slows the climb by scrollStep2, so a larger starting distance gives a
            // longer path that rises higher. The path needs at least two steps, because both count
            // - 1 and count - 2 are used as sizes and indices below.
            do
            {
                yArray[count] = yPos;
                startDist[iSeg] -= FixedMath.toFixed(scrollStep2) / 16;
                yPos -= FixedMath.fixedCeil(startDist[iSeg] / 16);
                count++;
            }
            while (startDist[iSeg] > 0);
            moverPaths[iSeg] = new int[count - 1];
            System.arraycopy(yArray, 0, moverPaths[iSeg], 0, count - 1);
            compare = moverPaths[iSeg][count - 2] - (movers[iSeg][2] == 0 ? 23 : 19);
            // Mode 0 picks the mover whose path ends highest, starting from 500. Mode 1 picks the
            // lowest, starting from -100.
            if (mode == 0)
            {
                if (compare < curr)
                {
                    lastMover = iSeg;
                    curr = compare;
                }
            }
            else if (compare > curr)
            {
                lastMover = iSeg;
                curr = compare;
            }
            iSeg++;
        }
        // lastMover is stored 1-based, so later code reads movers[lastMover - 1].
        lastMover++;
        for (iSeg = 0; iSeg < numSegments; iSeg++)
        {
            movers[iSeg][4] = FixedMath.randomRange(0, moverPaths[iSeg].length - 1);
            movers[iSeg][1] = FixedMath.randomRange(0, 100) < 50 ? -1 : 1;
        }
        idleTime = 0L;
        moveTimer = 0;
        targetMover = -1;
        inputKey = 5;
    }

    private static void updateMovers()
    {
        // The movers are built on the first update rather than on entering the state, with keys
        // cleared first.
        if (needsInit)
        {
            resetPending();
            initMovers();
            needsInit = false;
        }
        updateKeys();
        updateTimer();
        if (roundResult == 0 && targetMover < 0)
        {
            targetMover = -1;
            // Move the selection on the keypad grid
            if (isKeyPressed(2048))
                inputKey = navUp[inputKey];
            if (isKeyPressed(512))
                inputKey = navDown[inputKey];
            if (isKeyPressed(130))
                inputKey = navLeft[inputKey];
            if (isKeyPressed(8192))
                inputKey = navRight[inputKey];
            if (isKeyPressed(1040))
                targetMover = inputKey;
            // Key 0 can never select, because every mover number is at least 1. A number that no
            // mover carries is also dropped.
            if (targetMover > 0)
            {
                inputKey = 5;
                boolean found = false;
                for (int i = 0; i < movers.length; i++)
                {
                    if (movers[i][8] + 1 == targetMover)
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    targetMover = -1;
            }
            else
            {
                targetMover = -1;
            }
        }
        if (targetMover > 0)
        {
            moveTimer = 100;
            if (targetMover != movers[lastMover - 1][8] + 1)
            {
                for (int i = 0; i < movers.length; i++)
                {
                    if (movers[i][8] + 1 == targetMover)
                    {
                        movers[i][6] = 3;
                        movers[i][7] = 0;
                        break;
                    }
                }
            }
            // The answer mover goes to state 2 and a wrongly chosen one to state 3. The send-away
            // loop skips both, along with states 8 and below 0.
            movers[lastMover - 1][6] = 2;
            movers[lastMover - 1][7] = 0;
        }
        if (moveTimer > 0)
        {
            // Every tenth tick the next remaining mover leaves
            for (int i = 0; i < movers.length; i++)
            {
                int state = movers[i][6];
                if (state == 2 || state == 3 || state == 8 || state < 0)
                {
                    if (i == movers.length - 1)
                        moveTimer = -1;
                    continue;
                }
                if ((moveTimer - 100) % 10 == 0)
                {
                    movers[i][6] = 8;
                    movers[i][7] = 0;
                }
                if (i == movers.length - 1)
                    moveTimer = -1;
                break;
            }
            if (moveTimer > 0)
                moveTimer++;
        }
        if (moveTimer < 0)
        {
            // The round is won only when the chosen number matches the mover picked in initMovers.
            if (targetMover == movers[lastMover - 1][8] + 1)
            {
                roundResult = 1;
                setState(11);
            }
            else
            {
                roundResult = -1;
                setState(11);
            }
        }
        if (isExitRequested())
            setState(12);
    }

    private static void drawMovers()
    {
        setupMenuSprites();
        sprites[88].setAlpha(70);
        if (mode == 0)
            sprites[88].drawTile(graphics, 37, 120, 160, SpriteSheetRenderer.transformMap[2]);
        else
            sprites[88].drawTile(graphics, 38, 120, 160, SpriteSheetRenderer.transformMap[2]);
        sprites[88].setAlpha(255);
        drawImageStrip(footerFrames, 0, 290, 240, 30);
        if (drawEnabled)
        {
            for (int i = 0; i < movers.length; i++)
            {
                if (movers[i][6] >= 0)
                {
                    // Bounce horizontally between the screen edges
                    movers[i][0] += movers[i][5];
                    if (movers[i][0] <= FixedMath.toFixed(23))
                    {
                        movers[i][0] = FixedMath.toFixed(23);
                        movers[i][5] = -movers[i][5];
                    }
                    if (movers[i][0] >= FixedMath.toFixed(217))
                    {
                        movers[i][0] = FixedMath.toFixed(217);
                        movers[i][5] = -movers[i][5];
                    }
                    int x = FixedMath.fixedCeil(movers[i][0]);
                    int y = moverPaths[i][movers[i][4]];
                    movers[i][4] += movers[i][1];
                    // The path index bounces between the ends. This needs a path of at least two
                    // entries, or the index goes out of range.
                    if (movers[i][4] < 0)
                    {
                        movers[i][1] = -movers[i][1];
                        movers[i][4] = 1;
                    }
                    if (movers[i][4] >= moverPaths[i].length)
                    {
                        movers[i][1] = -movers[i][1];
                        movers[i][4] = moverPaths[i].length - 2;
                    }
                    int anim = movers[i][6];
                    int label = movers[i][8] + 10;
                    if (movers[i][2] == 1 && movers[i][6] <= 3)
                    {
                        anim += 4;
                        label += 9;
                    }
                    int frame = sprites[88].findFrameIndex(anim, movers[i][7]);
                    sprites[88].setAlpha(255);
                    graphics.setClipRegion(0, 0, 240, 320);
                    sprites[88].drawFramePart(graphics, anim, frame, x, y, SpriteSheetRenderer.transformMap[0]);
                    if (movers[i][6] != 8)
                        sprites[88].drawTile(graphics, label, x, y, SpriteSheetRenderer.transformMap[0]);
                    // Faint mirrored copy below the line at y = 300
                    sprites[88].setAlpha(30);
                    graphics.setClipRegion(0, 300, 240, 70);
                    // The reflection is drawn at 600 - y, mirrored about y 300, and only for
                    // movers within 50 pixels above that line.
                    if (300 - y < 50)
                    {
                        sprites[88].drawFramePart(graphics, anim, frame, x, 600 - y, SpriteSheetRenderer.transformMap[2]);
                        if (movers[i][6] != 8)
                            sprites[88].drawTile(graphics, label, x, 600 - y, SpriteSheetRenderer.transformMap[2]);
                    }
                    graphics.setClipRegion(0, 0, 240, 320);
                    movers[i][7] = (movers[i][7] + 1) % sprites[88].getFrameCount(anim);
                    if (movers[i][6] <= 1)
                    {
                        // This state is reached as a mover leaves the path start going forward.
                        // Sound 39 is not restarted while it is still playing.
                        if (movers[i][4] == 1 && movers[i][1] == 1)
                        {
                            movers[i][6] = 1;
                            movers[i][7] = 0;
                            if (!isPlaying(39))
                                playSound(39);
                        }
                        if (movers[i][7] == 8 && movers[i][6] == 1)
                        {
                            movers[i][7] = 0;
                            movers[i][6] = 0;
                        }
                    }
                    // After the last frame of its leaving animation, a mover is set to -1. From
                    // then on it is neither drawn nor sent again.
                    if (movers[i][6] == 8 && movers[i][7] == sprites[88].getFrameCount(8) - 1)
                        movers[i][6] = -1;
                }
            }
            if (roundResult == -1)
                measureText(new StringBuffer().append(labels[524]).append(movers[lastMover - 1][8] + 1).toString(), 120, 210, 4121);
            if (mode == 0)
                drawLabel(labels[551], 45);
            else
                drawLabel(labels[552], 45);
            // Keypad buttons
            drawSpriteFrame(10, 1, 0L, 100, 260);
            drawSpriteFrame(10, 2, 0L, 120, 260);
            drawSpriteFrame(10, 3, 0L, 140, 260);
            drawSpriteFrame(10, 4, 0L, 100, 275);
            drawSpriteFrame(10, 5, 0L, 120, 275);
            drawSpriteFrame(10, 6, 0L, 140, 275);
            drawSpriteFrame(10, 7, 0L, 100, 290);
            drawSpriteFrame(10, 8, 0L, 120, 290);
            drawSpriteFrame(10, 9, 0L, 140, 290);
            drawSpriteFrame(10, 10, 0L, 120, 305);
            // Highlight of the selected button
            if (inputKey == 0)
                drawSpriteFrame(10, 20, 0L, 120, 305);
            else if (inputKey == 1)
                drawSpriteFrame(10, 11, 0L, 100, 260);
            else if (inputKey == 2)
                drawSpriteFrame(10, 12, 0L, 120, 260);
            else if (inputKey == 3)
                drawSpriteFrame(10, 13, 0L, 140, 260);
            else if (inputKey == 4)
                drawSpriteFrame(10, 14, 0L, 100, 275);
            else if (inputKey == 5)
                drawSpriteFrame(10, 15, 0L, 120, 275);
            else if (inputKey == 6)
                drawSpriteFrame(10, 16, 0L, 140, 275);
            else if (inputKey == 7)
                drawSpriteFrame(10, 17, 0L, 100, 290);
            else if (inputKey == 8)
                drawSpriteFrame(10, 18, 0L, 120, 290);
            else if (inputKey == 9)
                drawSpriteFrame(10, 19, 0L, 140, 290);
        }
        drawSoftKeys();
        endFrame();
    }

    private static void initGroups()
    {
        int[] config = ((int[][]) resources[27])[level2];
        int low = config[0];
        int high = low + config[1];
        // 60 ints hold up to ten items of six values each.
        groupA = new int[60];
        groupB = new int[60];
        // Two different valid item counts
        int countA;
        // The two counts always differ, so expectedChoice never ties. If fewer than two counts in
        // low..high are valid, these loops never end.
        do
        {
            countA = FixedMath.randomRange(low, high);
        }
        while (!isValidCount(countA));
        int countB;
        do
        {
            countB = FixedMath.randomRange(low, high);
        }
        while (countB == countA || !isValidCount(countB));
        groupACount = spawnItems(countA, groupA, false);
        groupBCount = spawnItems(countB, groupB, true);
        if (config[2] > 0)
        {
            if (FixedMath.randomRange(0, 100) < 50)
                groupACount = addItem(groupA, groupACount, false);
            else
                groupBCount = addItem(groupB, groupBCount, true);
        }
        if (config[3] > 0)
        {
            scatterItems(groupA, groupACount);
            scatterItems(groupB, groupBCount);
        }
        // The config gives seconds. For example, 3 becomes 3000.
        hintTimer = config[4] * 1000;
        extraTimer = config[5] * 1000;
        flashEnabled = false;
        // expectedChoice is 0 when group A drew more items.
        expectedChoice = countA > countB ? 0 : 1;
        groupStep = 0;
        phase = 0;
        startRound2();
    }

    private static void updateGroupItems()
    {
        // Only the group with fewer drawn items is animated.
        int[] items = expectedChoice == 0 ? groupB : groupA;
        int count = expectedChoice == 0 ? groupBCount : groupACount;
        // Each item holds six values: x at 1, y at 2, speed x at 3, speed y at 4
        for (int n = 0; n < count; n++)
        {
            int base = n * 6;
            items[base + 1] += items[base + 3];
            items[base + 2] += items[base + 4];
            // Gravity adds 5 to the fall speed each tick.
            items[base + 4] += 5;
            if (items[base + 2] > 270)
            {
                // Bounce on the floor and push away from the middle
                items[base + 2] = 270;
                // A bounce keeps two thirds of the speed, reversed. A fall speed of 30 becomes
                // -20; 4 becomes -2 through truncation.
                items[base + 4] = (-items[base + 4] << 1) / 3;
                int speedX = FixedMath.randomRange(8, 32);
                if (items[base + 1] < 120)
                    speedX = -speedX;
                items[base + 3] = speedX;
            }
        }
    }

    private static void initPathPuzzle()
    {
        boardGrid = (int[][]) Array.newInstance(Integer.TYPE, new int[] { 5, 4 });
        if (level2 < 12)
        {
            pathLength = 4;
            // level2 / 12 is 0 below 12, so four steps are always shown here. The delay falls from
            // 600 to 380 at level 11.
            stepsShown = 4 - level2 / 12;
            stepDelay = 600 - level2 * 20;
        }
        else if (level2 < 37)
        {
            pathLength = 5;
            if (level2 > 29)
            {
                stepsShown = 3;
                stepDelay = 260;
            }
            else
            {
                // One step fewer is shown every nine levels. Level 20 shows 5 steps with a 380
                // delay.
                stepsShown = pathLength - (level2 - 12) / 9;
                stepDelay = 500 - (level2 - 12) * 15;
            }
        }
        else if (level2 < 53)
        {
            pathLength = 6;
            stepsShown = 6 - (level2 - 37) / 6;
            stepDelay = 500 - (level2 - 37) * 10;
        }
        else if (level2 < 69)
        {
            pathLength = 7;
            stepsShown = 7 - (level2 - 53) / 4;
            stepDelay = 400 - (level2 - 53) * 10;
        }
        else if (level2 < 84)
        {
            pathLength = 8;
            stepsShown = 8 - (level2 - 69) / 3;
            stepDelay = 300 - (level2 - 69) * 5;
        }
        else
        {
            pathLength = 9;
            // One step fewer every two levels. Level 100 shows 1, and from level 102 the value is
            // zero or below.
            stepsShown = 9 - (level2 - 84) / 2;
            stepDelay = 200;
        }
        // Row 0 holds the start and row k holds step k, hence pathLength + 1 rows.
        pathCells = (int[][]) Array.newInstance(Integer.TYPE, new int[] { pathLength + 1, 5 });
        cellMap = (int[][][]) Array.newInstance(Integer.TYPE, new int[] { 9, 7, 2 });
        minCol = 0;
        minRow = 0;
        maxCol = 0;
        maxRow = 0;
        cursorCol = 4;
        maxCol = 4;
        minCol = 4;
        cursorRow = 3;
        maxRow = 3;
        minRow = 3;
        // 100 marks the start cell and cannot clash with step numbers 1..9.
        cellMap[cursorCol][cursorRow][0] = 100;
        // Random walk that stays inside a 5 x 4 window of the 9 x 7 map
        for (int step = 0; step < pathLength; step++)
        {
            int stepNumber = step + 1;
            // Pairs for dir 0..3: left, up, right, down.
            int[] directions = { -1, 0, 0, -1, 1, 0, 0, 1 };
            int dir;
            int col;
            int row;
            do
            {
                dir = FixedMath.randomBetween(0, 3);
                col = cursorCol + directions[dir << 1];
                row = cursorRow + directions[(dir << 1) + 1];
            }
            // A step is retried until it lands on an unvisited cell inside the map and keeps the
            // visited area at most 5 wide and 4 tall, so the whole walk fits boardGrid.
            while (col >= 9 || row >= 7 || col < 0 || row < 0 || col - minCol > 4 || row - minRow > 3 || maxCol - col > 4
                || maxRow - row > 3 || cellMap[col][row][0] > 0);
            if (minCol > col)
                minCol = col;
            if (minRow > row)
                minRow = row;
            if (col > maxCol)
                maxCol = col;
            if (row > maxRow)
                maxRow = row;
            int arrow = dir + 2;
            cursorCol = col;
            cursorRow = row;
            cellMap[cursorCol][cursorRow][0] = stepNumber;
            cellMap[cursorCol][cursorRow][1] = arrow;
        }
        for (int col = 0; col < 5; col++)
        {
            for (int row = 0; row < 4; row++)
            {
                boardGrid[col][row] = cellMap[minCol + col][minRow + row][0];
                if (boardGrid[col][row] > 0)
                {
                    if (boardGrid[col][row] == 100)
                    {
                        // Start cell
                        pathCells[0][0] = col;
                        pathCells[0][1] = row;
                        pathCells[0][2] = 1;
                        pathCells[0][3] = 12;
                    }
                    else
                    {
                        int arrow = cellMap[minCol + col][minRow + row][1];
                        pathCells[boardGrid[col][row]][0] = col;
                        pathCells[boardGrid[col][row]][1] = row;
                        pathCells[boardGrid[col][row]][2] = arrow;
                        // Step cells take frame dir * 3 + 1 (1, 4, 7, 10). The start uses arrow 1
                        // and frame 12.
                        pathCells[boardGrid[col][row]][3] = (arrow - 2) * 3 + 1;
                    }
                }
            }
        }
        for (int row = 0; row < 4; row++)
        {
            for (int col = 0; col < 5; col++)
            {
                if (boardGrid[col][row] != 100)
                    new StringBuffer().append(boardGrid[col][row]);
            }
        }
        currentStep = 0;
        stepTime = 0L;
        phase = 0;
    }

    private static void tickPhase() {
        // One-time setup on the first tick after needsInit is raised. The flag is cleared only
        // after both calls.
        if (GameEngine.needsInit) {
            updateScroll();
            initPhase();
            GameEngine.needsInit = false;
        }
        // Timer expiry changes state, but the rest of this tick still runs.
        if (isTimerExpired()) {
            setScrollOffset(12);
        }
        switch (GameEngine.phase) {
            case 0: {
                // Phase 0 adds up frame time. After one second the first step appears, then one
                // more every speedB ms. scrollLimit becomes k + 1 once timeLimit passes 1000 + k *
                // speedB, capped at the last index. With speedB 400, step 2 shows after 1400 ms.
                if ((GameEngine.timeLimit += GameEngine.frameDelta) > 1000L && GameEngine.scrollLimit == 0) {
                    GameEngine.scrollLimit = 1;
                }
                if (GameEngine.scrollLimit > 0 && GameEngine.timeLimit > 1000L + GameEngine.scrollLimit * GameEngine.speedB && GameEngine.scrollLimit < GameEngine.gridCells.length - 1) {
                    ++GameEngine.scrollLimit;
                }
                // While entry scrollLimit - firstStep is still visible (column 3 not -1), it is
                // switched to the third animation of its triple (index % 3 == 2). drawBoard2 sets
                // it to -1 when that animation ends.
                if (GameEngine.scrollLimit > GameEngine.firstStep && GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][3] >= 0) {
                    final int n = GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][3] / 3;
                    GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][3] = n * 3 + 2;
                    GameEngine.gridCells[GameEngine.scrollLimit - GameEngine.firstStep][4] = 0;
                }
                // Playback ends only when the last entry is on the first animation of its triple
                // and at frame 4. Every entry from 1 up then gets animation (value - 2) * 3 + 1,
                // where the value is column 2. Entry 0 is skipped.
                if (GameEngine.scrollLimit == GameEngine.gridCells.length - 1 && GameEngine.gridCells[GameEngine.scrollLimit][3] % 3 == 0 && GameEngine.gridCells[GameEngine.scrollLimit][4] == 4) {
                    GameEngine.phase = 1;
                    for (int i = 1; i < GameEngine.gridCells.length; ++i) {
                        GameEngine.gridCells[i][3] = (GameEngine.gridCells[i][2] - 2) * 3 + 1;
                        GameEngine.gridCells[i][4] = 0;
                    }
                    // Input starts from 0, so the first key must match gridCells[1][2].
                    GameEngine.scrollLimit = 0;
                    GameEngine.idleTime = 0L;
                    break;
                }
                break;
            }
            case 1: {
                accumulateTime();
                int n3 = -1;
                // Later checks overwrite earlier ones, so if several keys are pressed in the same
                // frame the last match in this order wins.
                if (isKeyPressed(8192)) {
                    n3 = 5;
                }
                if (isKeyPressed(512)) {
                    n3 = 2;
                }
                if (isKeyPressed(130)) {
                    n3 = 3;
                }
                if (isKeyPressed(2048)) {
                    n3 = 4;
                }
                if (n3 > 0) {
                    // A wrong key ends the round at once with moveDirection -1 and returns without
                    // advancing.
                    if (GameEngine.gridCells[GameEngine.scrollLimit + 1][2] != n3) {
                        GameEngine.moveDirection = -1;
                        setScrollOffset(11);
                        return;
                    }
                    // Matching the last entry (index length - 1) ends the round with moveDirection
                    // 1. scrollLimit still advances after this.
                    if (GameEngine.scrollLimit == GameEngine.gridCells.length - 2) {
                        GameEngine.moveDirection = 1;
                        setScrollOffset(11);
                    }
                    ++GameEngine.scrollLimit;
                    break;
                }
                break;
            }
            default: {}
        }
    }

    private static void drawBoard2() {
        setupMenuSprites();
        if (GameEngine.drawEnabled) {
            // While moveDirection is 0 the board is drawn under the label; after a result it is
            // drawn over it.
            if (GameEngine.moveDirection == 0) {
                for (int i = 0; i < 5; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        GameEngine.sprites[89].drawTile(GameEngine.graphics, 0, GameLayout.buttonRows[0][i], GameLayout.buttonRows[1][j], 0);
                        // Cell value 100 marks where entry 0 is drawn. Other positive values index
                        // gridCells and are drawn only up to scrollLimit.
                        if (GameEngine.boardGrid[i][j] == 100) {
                            final int findFrameIndex = GameEngine.sprites[89].findFrameIndex(GameEngine.gridCells[0][3], GameEngine.gridCells[0][4]);
                            GameEngine.sprites[89].drawFramePart(GameEngine.graphics, GameEngine.gridCells[0][3], findFrameIndex, GameLayout.buttonRows[0][i], GameLayout.buttonRows[1][j], SpriteSheetRenderer.transformMap[0]);
                            final int[] array = GameEngine.gridCells[0];
                            final int n = 4;
                            array[n] = (array[n] + 1) % GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[0][3]);
                        }
                        else if (GameEngine.boardGrid[i][j] > 0 && GameEngine.boardGrid[i][j] <= GameEngine.scrollLimit) {
                            final int n2 = GameEngine.boardGrid[i][j];
                            if (GameEngine.gridCells[n2][3] >= 0) {
                                final int findFrameIndex2 = GameEngine.sprites[89].findFrameIndex(GameEngine.gridCells[n2][3], GameEngine.gridCells[n2][4]);
                                GameEngine.sprites[89].drawFramePart(GameEngine.graphics, GameEngine.gridCells[n2][3], findFrameIndex2, GameLayout.buttonRows[0][i], GameLayout.buttonRows[1][j], SpriteSheetRenderer.transformMap[0]);
                                // Animations come in triples per value. An entry on % 3 == 1 drops
                                // to % 3 == 0 at its last frame. One on % 3 == 2 is hidden with
                                // -1. Anything else loops its frame counter.
                                if (GameEngine.gridCells[n2][3] % 3 == 1 && GameEngine.gridCells[n2][4] == GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[n2][3]) - 1) {
                                    final int[] array2 = GameEngine.gridCells[n2];
                                    final int n3 = 3;
                                    --array2[n3];
                                    GameEngine.gridCells[n2][4] = 0;
                                }
                                else if (GameEngine.gridCells[n2][3] % 3 == 2 && GameEngine.gridCells[n2][4] == GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[n2][3]) - 1) {
                                    GameEngine.gridCells[n2][3] = -1;
                                }
                                else {
                                    final int[] array3 = GameEngine.gridCells[n2];
                                    final int n4 = 4;
                                    array3[n4] = (array3[n4] + 1) % GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[n2][3]);
                                }
                            }
                        }
                    }
                }
            }
            switch (GameEngine.phase) {
                case 0: {
                    drawLabel(GameEngine.labels[554], 60);
                    break;
                }
                case 1: {
                    drawLabel(GameEngine.labels[555], 60);
                    break;
                }
                default: {}
            }
            if (GameEngine.moveDirection != 0) {
                for (int k = 0; k < 5; ++k) {
                    for (int l = 0; l < 4; ++l) {
                        GameEngine.sprites[89].drawTile(GameEngine.graphics, 0, GameLayout.buttonRows[0][k], GameLayout.buttonRows[1][l], 0);
                        if (GameEngine.boardGrid[k][l] == 100) {
                            final int findFrameIndex3 = GameEngine.sprites[89].findFrameIndex(GameEngine.gridCells[0][3], GameEngine.gridCells[0][4]);
                            GameEngine.sprites[89].drawFramePart(GameEngine.graphics, GameEngine.gridCells[0][3], findFrameIndex3, GameLayout.buttonRows[0][k], GameLayout.buttonRows[1][l], SpriteSheetRenderer.transformMap[0]);
                            final int[] array4 = GameEngine.gridCells[0];
                            final int n5 = 4;
                            array4[n5] = (array4[n5] + 1) % GameEngine.sprites[89].getTotalDuration(GameEngine.gridCells[0][3]);
                        }
                        else if (GameEngine.boardGrid[k][l] > 0) {
                            // After a result, each cell shows frame 0 of the first animation in
                            // its value's triple. The value comes from cellMap, offset by minCol
                            // and minRow.
                            final int n6 = (GameEngine.cellMap[GameEngine.minCol + k][GameEngine.minRow + l][1] - 2) * 3 + 0;
                            GameEngine.sprites[89].drawFramePart(GameEngine.graphics, n6, 0, GameLayout.buttonRows[0][k], GameLayout.buttonRows[1][l], SpriteSheetRenderer.transformMap[0]);
                        }
                    }
                }
            }
        }
        drawTitle();
        drawTimer();
    }

    private static void refreshOptions() {
        loadConfig(dialogArrayA, dialogArrayB);
        handleMenuInput();
        drawPanel2(GameEngine.textLineA + 415, 0);
        for (int i = 0; i < dialogArrayA.length; ++i) {
            dialogArrayA[i][8] = 7;
            dialogArrayA[i][11] = 4119;
        }
        // Every row gets the normal style first, then the selected row is highlighted. This must
        // come after loadConfig.
        dialogArrayA[GameEngine.textLineA][8] = 0;
        dialogArrayA[GameEngine.textLineA][11] = 4112;
        // Confirm on row 0 switches to state 49; on row 1 it calls setHoverTarget(2).
        if (isKeyPressed(263184)) {
            if (GameEngine.textLineA == 0) {
                setScrollOffset(49);
            }
            if (GameEngine.textLineA == 1) {
                setHoverTarget(2);
            }
        }
    }

    private static void showVersionInfo() {
        GameEngine.infoText = null;
        String s = "";
        for (int i = 399; i <= 405; ++i) {
            if (i == 399) {
                // "[V]" in label 399 is replaced by what startAttack returns for "MIDlet-Version".
                final String startAttack = GameEngine.activeMidlet.getAppProperty("MIDlet-Version");
                s = new StringBuffer().append(s).append(replaceFirst(GameEngine.labels[i], "[V]", startAttack)).toString();
            }
            else {
                s = new StringBuffer().append(s).append(GameEngine.labels[i]).toString();
            }
            // "^^" goes between labels, never after the last one.
            if (i != 405) {
                s = new StringBuffer().append(s).append("^^").toString();
            }
        }
        setText(s, 10, 60, 220, 240, 16, -1);
    }

    private static void drawScoreScreen() {
        drawOverlay(0);
        drawHeader(true, 1434, 0);
        measureText(GameEngine.labels[GameEngine.level / 5 + 63], 120, GameLayout.leftMargin, GameEngine.layoutY + 4112);
        // Saved before the second measureText overwrites textWidth. The cursors sit either side of
        // the wider of the two labels.
        final int textWidth = GameEngine.textWidth;
        final int optionValue = lookupTableValue(GameEngine.level);
        measureText(GameEngine.labels[optionValue], 120, GameLayout.topMargin, GameEngine.layoutY + 20496);
        final int max = Math.max(textWidth, GameEngine.textWidth);
        drawSpriteFrame(115, 2, GameEngine.animTime, 120 - max / 2 - GameLayout.tinyGap, GameLayout.itemHeight);
        drawSpriteFrame(115, 3, GameEngine.animTime, 120 + max / 2 + GameLayout.tinyGap, GameLayout.itemHeight);
        // The slide grows with the square of channelTimes[0]: 0 at 0, 30 at 150, 120 at 300. Long
        // arithmetic keeps the square from overflowing int. Phase 0 slides the rows outward and
        // phase 3 slides them back.
        final int n = (int)(GameEngine.channelTimes[0] * GameEngine.channelTimes[0] * 120L / 90000L);
        int n2 = 0;
        if (GameEngine.phase == 0) {
            n2 = n;
        }
        if (GameEngine.phase == 3) {
            n2 = 120 - n;
        }
        for (int i = 0; i < 3; ++i) {
            final int n3 = i * 30 + 110;
            measureText(GameEngine.labels[i + 49], 60 - n2, n3, 4096);
            // Each level keeps three bytes from offset 404, so level 2 reads bytes 410 to 412.
            // Each byte picks a label from 1470 up.
            final int i2 = GameEngine.saveData[GameEngine.level * 3 + 404 + i];
            measureText(GameEngine.labels[i2 + 1470], 160 + n2, n3, 4097);
        }
        drawProgressBar();
        drawHeaderBar(-1, 408);
    }

    // 16.16 fixed-point multiply
    private static int mulFixed(final int n, final int n2) {
        // The long cast keeps the whole 64-bit product before the 16 fraction bits are dropped.
        // For example, 1.5 * 2.0 = (98304 * 131072) >> 16 = 196608, which is 3.0.
        return (int)((long)n * n2 >> 16);
    }

    private static void drawFramedRect(final int n, final int n2, final int n3, final int n4) {
        final int n5 = n + n3;
        final int n6 = n2 + n4;
        fillColorRect(GameEngine.graphics, n, n2, n3, n4, GameEngine.frameColors[GameEngine.textColor]);
        GameEngine.graphics.setClipRegion(n, 0, n3, 320);
        GameEngine.sprites[40].setFrame(GameEngine.textColor);
        // Edges are tiled in 16-pixel steps, rounded up, so a width of 40 draws 3 tiles. The clip
        // keeps the last tile inside the box.
        for (int n7 = (n3 + 16 - 1) / 16, i = 0; i < n7; ++i) {
            final int n8 = (i << 4) + n;
            drawSprite(40, 6, n8, n2);
            drawSprite(40, 7, n8, n6);
        }
        // This clip limits the side tiles to the box height.
        GameEngine.graphics.setClipRegion(0, n2, 240, n4);
        for (int n9 = (n4 + 16 - 1) / 16, j = 0; j < n9; ++j) {
            final int n10 = (j << 4) + n2;
            drawSprite(40, 8, n, n10);
            drawSprite(40, 9, n5, n10);
        }
        clearScreen();
        // Corners are drawn only for a nonzero width.
        if (n3 != 0) {
            drawSprite(40, 2, n, n2);
            drawSprite(40, 3, n5, n2);
            drawSprite(40, 4, n, n6);
            drawSprite(40, 5, n5, n6);
        }
        // Frame 12 is used when the box centre is above y 200. Otherwise frame 11 is used in
        // states 49, 71 and 59, and frame 10 elsewhere.
        if (GameEngine.lastPosition == 0) {
            if (n2 + n4 / 2 < 200) {
                drawSprite(40, 12, n5 + 16, n6 - 16);
            }
            else if (GameEngine.currentState != 49 && GameEngine.currentState != 71 && GameEngine.currentState != 59) {
                drawSprite(40, 10, n5 - 16, n2 - 16);
            }
            else {
                drawSprite(40, 11, n5 + 16, n6 - 16);
            }
        }
    }

    static void persistState(final boolean b) {
        String s;
        if (b) {
            s = "BC3";
        }
        else {
            s = "BC3";
        }
        // Any exception here ends the method silently.
        try {
            GameEngine.recordStream = (GameEngine.recordStore = Archive.open(s, true)).enumerateRecords(null, null, false);
            // An empty store is seeded with newly initialised save data so the reads below have a
            // record.
            if (GameEngine.recordStore.getNumRecords() <= 0) {
                initSaveData();
                GameEngine.recordStore.addRecord(GameEngine.saveData, 0, GameEngine.saveData.length);
            }
            if (b) {
                writeDateToSave();
                // Stored play time is the total from earlier sessions plus the time since this
                // session began.
                FixedMath.writeLongBE(GameEngine.saveData, GameEngine.elapsedMillis + System.currentTimeMillis() - GameEngine.sessionStartMillis);
                if (GameEngine.recordStore.getNumRecords() > 0) {
                    GameEngine.recordStore.setRecord(1, GameEngine.saveData, 0, GameEngine.saveData.length);
                }
            }
            else if (GameEngine.recordStore.getNumRecords() > 0) {
                GameEngine.recordStore.getRecord(1, GameEngine.saveData, 0);
                // The year is a short at byte 330; month and day are single bytes at 332 and 333.
                // Year 0 means no date was stored, so today's date is used. Calendar months count
                // from 0.
                GameEngine.startYear = FixedMath.readShortAt(GameEngine.saveData, 330);
                GameEngine.startMonth = GameEngine.saveData[332];
                GameEngine.startDay = GameEngine.saveData[333];
                if (GameEngine.startYear == 0) {
                    final Calendar instance = Calendar.getInstance(TimeZone.getDefault());
                    GameEngine.startYear = instance.get(1);
                    GameEngine.startMonth = instance.get(2);
                    GameEngine.startDay = instance.get(5);
                }
                writeDateToSave();
                loadRecentScores();
            }
            Archive.closeAll();
            GameEngine.recordStore = null;
            GameEngine.recordStream = null;
        }
        catch (Exception ex) {}
    }

    private static void setSequence(final int[] callQueue) {
        GameEngine.nextState = 5;
        GameEngine.callQueue = callQueue;
    }

    private static void unlockAchievements() {
        // Runs at most once while achievementsChecked stays true.
        if (!GameEngine.achievementsChecked) {
            GameEngine.achievementsChecked = true;
            if (GameEngine.subMode == 0) {
                // Counter byte 327 stops at 26; bytes 328 and 329 stop at 5. Flags live at byte
                // 336 + id. Grid cell (i, j) uses id i * 5 + j + 1, so i = 1, j = 2 gives id 8 at
                // byte 344. A cell is flagged when its grid value equals the count before this
                // increment.
                if (GameEngine.saveData[327] < 26) {
                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            if (GameEngine.emptyIntGridV[j][i] == GameEngine.saveData[327] && !hasFlag2(i * 5 + j + 1)) {
                                GameEngine.saveData[i * 5 + 336 + j + 1] = 1;
                            }
                        }
                    }
                }
                if (GameEngine.saveData[327] < 26) {
                    ++GameEngine.saveData[327];
                }
            }
            if (GameEngine.subMode == 1) {
                // Sub-modes 1 and 2 use ids 25 to 29 and 30 to 34, chosen by their counter c. Byte
                // 361 + c equals 336 + 25 + c.
                if (GameEngine.saveData[328] < 5 && !hasFlag2(GameEngine.saveData[328] + 25)) {
                    GameEngine.saveData[GameEngine.saveData[328] + 361] = 1;
                }
                if (GameEngine.saveData[328] < 5) {
                    ++GameEngine.saveData[328];
                }
            }
            if (GameEngine.subMode == 2) {
                if (GameEngine.saveData[329] < 5 && !hasFlag2(GameEngine.saveData[329] + 30)) {
                    GameEngine.saveData[GameEngine.saveData[329] + 366] = 1;
                }
                if (GameEngine.saveData[329] < 5) {
                    ++GameEngine.saveData[329];
                }
            }
            loadRecentScores();
            // Scores strictly above 250, 450, 650 and 850 set ids k * 5 + 1 to k * 5 + 4 for score
            // slot k.
            for (int k = 0; k < GameEngine.scores.length; ++k) {
                if (GameEngine.scores[k] > 250 && !hasFlag2(k * 5 + 1)) {
                    GameEngine.saveData[k * 5 + 336 + 1] = 1;
                }
                if (GameEngine.scores[k] > 450 && !hasFlag2(k * 5 + 2)) {
                    GameEngine.saveData[k * 5 + 336 + 2] = 1;
                }
                if (GameEngine.scores[k] > 650 && !hasFlag2(k * 5 + 3)) {
                    GameEngine.saveData[k * 5 + 336 + 3] = 1;
                }
                if (GameEngine.scores[k] > 850 && !hasFlag2(k * 5 + 4)) {
                    GameEngine.saveData[k * 5 + 336 + 4] = 1;
                }
            }
            // Saves the updated counters and flags.
            persistState(true);
        }
    }

    private static void drawSprite(final int n, final int n2, final int n3, final int n4) {
        if (GameEngine.sprites[n] != null) {
            GameEngine.sprites[n].drawTile(GameEngine.graphics, n2, n3, n4, SpriteSheetRenderer.transformMap[0]);
        }
    }

    public static boolean isInClip(final CanvasPainter canvasPainter, final int n, final int n2, final int n3, final int n4) {
        // Other painters always pass. For the main graphics, the rectangle must overlap (0, 0) to
        // (clipX, clipY).
        return GameEngine.graphics != canvasPainter || FixedMath.rectsOverlap(n, n2, n + n3, n2 + n4, 0, 0, GameEngine.clipX + 0, GameEngine.clipY + 0);
    }

    private static void drawGridLines(final boolean b) {
        for (int i = 0; i < GameEngine.clearCount; ++i) {
            final int n = GameEngine.clearPositions[i][1];
            final int n2 = GameEngine.clearPositions[i][2];
            final int n3 = GameEngine.clearPositions[i][0];
            // Rows sit 84 px below each entry's y offset. The bar runs from 4 px right of the
            // first column's x to 3 px left of the second's.
            final int n4 = columnX(n) - 3 + 7;
            final int n5 = columnX(n2) - 3;
            // true draws a thin tiled strip under the row. false draws a 4 px bar with white lines
            // along its top and bottom.
            if (b) {
                drawTiled(GameEngine.graphics, n4 + 3, n3 + 84 + 2 + 1, n5 - n4 + 1 - 3, 3, 2130706432);
            }
            else {
                fillColorRect(GameEngine.graphics, n4, n3 + 84 - 2, n5 - n4 + 1, 4, 57311);
                GameEngine.graphics.setColor(16777215);
                GameEngine.graphics.drawLine(n4, n3 + 84 - 2, n5, n3 + 84 - 2);
                GameEngine.graphics.drawLine(n4, n3 + 84 + 2, n5, n3 + 84 + 2);
            }
        }
    }

    // 16.16 fixed-point divide
    private static int divFixed(final int n, final int n2) {
        // Shifting left 32 and then right 16 leaves the dividend scaled by 2^16. So 3.0 / 2.0 = (3
        // << 48) / (2 << 16) >> 16 = 1.5 in 16.16. Any int shifted left 32 still fits in a long. A
        // zero divisor throws ArithmeticException.
        return (int)(((long)n << 32) / n2 >> 16);
    }

    private static int daysInMonth(final int n, final int n2) {
        int n3;
        // For n2 = 7 this gives 31, for 8 also 31, and for 9 gives 30. For 2 it gives 28 or 29,
        // depending on isLeapYear.
        if (n2 % 2 == 1) {
            n3 = 31;
        }
        else {
            n3 = 30;
        }
        int n4 = n3;
        if (n2 >= 8) {
            if (n2 % 2 == 0) {
                n4 = 31;
            }
            else {
                n4 = 30;
            }
        }
        int n5 = n4;
        if (n2 == 2) {
            if (isLeapYear(n)) {
                n5 = 29;
            }
            else {
                n5 = 28;
            }
        }
        return n5;
    }

    private static void drawPolygon(final int n, final int n2, final int n3) {
        int i;
        for (i = 0; i < GameEngine.ballPos.length - 1; ++i) {
            // Points are 16.16, so >> 16 keeps the whole pixel. The last line closes the shape
            // back to point 0, so at least one point is needed.
            drawLine((GameEngine.ballPos[i][0] >> 16) + n, (GameEngine.ballPos[i][1] >> 16) + n2, (GameEngine.ballPos[i + 1][0] >> 16) + n, (GameEngine.ballPos[i + 1][1] >> 16) + n2, n3);
        }
        drawLine((GameEngine.ballPos[i][0] >> 16) + n, (GameEngine.ballPos[i][1] >> 16) + n2, (GameEngine.ballPos[0][0] >> 16) + n, (GameEngine.ballPos[0][1] >> 16) + n2, n3);
    }

    private static void addPoint(final int n, final int n2) {
        // x and y are stored interleaved with no bound check, so pointCount must stay below half
        // of points.length.
        GameEngine.points[GameEngine.pointCount << 1] = n;
        GameEngine.points[(GameEngine.pointCount << 1) + 1] = n2;
        ++GameEngine.pointCount;
    }

    private static void drawOutline(final int n, final int n2, final int n3) {
        int i;
        for (i = 0; i < GameEngine.ballGrid.length - 1; ++i) {
            drawLine((GameEngine.ballGrid[i][0] >> 16) + n, (GameEngine.ballGrid[i][1] >> 16) + n2, (GameEngine.ballGrid[i + 1][0] >> 16) + n, (GameEngine.ballGrid[i + 1][1] >> 16) + n2, n3);
        }
        drawLine((GameEngine.ballGrid[i][0] >> 16) + n, (GameEngine.ballGrid[i][1] >> 16) + n2, (GameEngine.ballGrid[0][0] >> 16) + n, (GameEngine.ballGrid[0][1] >> 16) + n2, n3);
    }

    private static void showMessage(final int messageId, final boolean b) {
        // The id is recorded before the text is shown.
        GameEngine.messageId = messageId;
        setMessage(GameEngine.labels[messageId], b);
    }

    private static void transformPolygon(final int n, final int n2) {
        // The matrix must be set before any point is transformed.
        setRotation(n, n2);
        for (int i = 0; i < GameEngine.ballPos.length; ++i) {
            transformPoint(GameEngine.ballPos[i]);
        }
    }

    private static int[] findPathRange(final int n, final int n2, final int n3, final int n4) {
        // Each search needs a fresh 1024-entry buffer and cleared finished flags on every cell.
        // cells is indexed [row][col].
        GameEngine.pathBuffer = new int[1024];
        GameEngine.pathCount = 0;
        for (int i = 0; i < GameEngine.boardCols; ++i) {
            for (int j = 0; j < GameEngine.boardRows3; ++j) {
                GameEngine.cells[j][i].finished = false;
            }
        }
        // Stays null if findPath records no path, and that null is returned.
        GameEngine.bestPath = null;
        findPath(new int[] { n, n2 }, new int[] { n3, n4 });
        return GameEngine.bestPath;
    }

    private static void transformOutline(final int n, final int n2) {
        setRotation(n, n2);
        for (int i = 0; i < GameEngine.ballGrid.length; ++i) {
            transformPoint(GameEngine.ballGrid[i]);
        }
    }

    // Draws the equation bar; returns true when it is too wide to fit on screen.
    private static boolean drawMenuFrame(final boolean b) {
        boolean overflow = false;
        // turnIndex holds initialDelay only while the bar draws; it is restored to 255 at the end.
        GameEngine.sprites[18].alphaLevel = GameEngine.initialDelay;
        final int n = b ? 1 : 0;
        final int n2 = (b ? 100 : 0) + 108;
        drawTiled(GameEngine.graphics, 0, n2, 240, 40, Integer.MAX_VALUE);
        fillColorRect(GameEngine.graphics, -1, n2 - 1, 242, 42, 2146529457);
        int n3 = 0;
        int n4 = 0;
        // This first pass only measures. Operators take 16 px, -5 and -6 take 5 px. Numbers take
        // 32 px in hardMode and their text width otherwise. Every item is followed by a 4 px gap.
        // The last item always counts as a number. n4 records the x offset where the -7 item
        // begins.
        for (int i = 0; i < GameEngine.menuItems.size(); ++i) {
            final String s = (String)GameEngine.menuItems.elementAt(i);
            final int int1 = Integer.parseInt(s);
            if (int1 == -7) {
                n4 = n3;
            }
            int n6;
            if (int1 < 0 && i != GameEngine.menuItems.size() - 1) {
                if (int1 != -5 && int1 != -6) {
                    n6 = n3 + 16;
                }
                else {
                    n6 = n3 + 5;
                }
            }
            else if (GameEngine.hardMode) {
                n6 = n3 + 32;
            }
            else {
                n6 = findLength(s, 12304) + n3;
            }
            n3 = n6 + 4;
        }
        final int elementIndex2 = n3 - 4;
        // Past 220 px only the part before -7 is drawn, centred on its own width; otherwise the
        // full width is centred. A width of 180 starts at x 30 plus animOffset2.
        if (elementIndex2 > 220) {
            overflow = true;
        }
        else {
            n4 = elementIndex2;
        }
        int n7 = (240 - n4 >> 1) + GameEngine.animOffset2;
        final int n8 = (b ? 100 : 0) + 120;
        int n9 = 0;
        int n10 = 0;
        for (int j = 0; j < GameEngine.menuItems.size(); ++j) {
            String s2 = (String)GameEngine.menuItems.elementAt(j);
            final int intValue = Integer.parseInt(s2);
            if (intValue == -7 && overflow) {
                break;
            }
            if (intValue < 0 && j != GameEngine.menuItems.size() - 1) {
                if (intValue != -5 && intValue != -6 && intValue != -7) {
                    // Operator glyphs are read from even positions of costTable.
                    String s4 = new StringBuffer().append(GameEngine.costTable[-intValue << 1]).toString();
                    if (!GameEngine.hardMode && !b) {
                        // In normal mode each operator is an answer box. The box at cuCount is
                        // highlighted, and answer 4 shows as "#".
                        fillColorRect(GameEngine.graphics, n7, n8 - 1, 16, 20, (n10 == GameEngine.cuCount) ? 2147418112 : 2146537922);
                        final int n12 = GameEngine.answers[n10];
                        String s5 = new StringBuffer().append(GameEngine.costTable[n12 << 1]).toString();
                        if (n12 == 4) {
                            s5 = "#";
                        }
                        measureText(s5, n7 + 8, n8, n | 0x3010);
                        ++n10;
                        n7 += 16;
                    }
                    else {
                        if (intValue == -4) {
                            s4 = "#";
                        }
                        measureText(s4, n7 + 8, n8, n | 0x3010);
                        n7 += 16;
                    }
                }
                else {
                    String s3 = new StringBuffer().append(GameEngine.costTable[-intValue << 1]).toString();
                    // -7 shows "<" when compareMode is -1 and ">" for any other nonzero mode.
                    if (GameEngine.compareMode != 0 && intValue == -7) {
                        if (GameEngine.compareMode == -1) {
                            s3 = "<";
                        }
                        else {
                            s3 = ">";
                        }
                    }
                    measureText(s3, n7, n8, n | 0x3000);
                    if (intValue == -7) {
                        n7 += 16;
                    }
                    else {
                        n7 += 5;
                    }
                }
            }
            else {
                if (!b && GameEngine.hardMode && j != GameEngine.menuItems.size() - 1) {
                    fillColorRect(GameEngine.graphics, n7, n8 - 1, 32, 20, (n9 == GameEngine.cuCount) ? 2147418112 : 2146537922);
                    final int n13 = GameEngine.answers[n9];
                    // Hard mode shows number boxes; answer 0 leaves the box blank.
                    if (n13 > 0) {
                        measureText(new StringBuffer().append(n13).toString(), n7 + 16, n8, n | 0x3010);
                    }
                    n7 += 32;
                }
                else {
                    // With a comparison active, the last item shows compareValue instead of its
                    // own text.
                    if (j == GameEngine.menuItems.size() - 1 && GameEngine.compareMode != 0) {
                        s2 = new StringBuffer().append(GameEngine.compareValue).toString();
                    }
                    if (GameEngine.hardMode) {
                        measureText(s2, n7 + 16, n8, n | 0x3010);
                        n7 += 32;
                    }
                    else {
                        measureText(s2, n7, n8, n | 0x3000);
                        n7 = GameEngine.textWidth + n7;
                    }
                }
                ++n9;
            }
            n7 += 4;
        }
        GameEngine.sprites[18].alphaLevel = 255;
        GameEngine.sprites[18].setFrame(0);
        return overflow;
    }

    // Builds a 2x2 rotation/scale matrix; angles are 16.16 fixed point, 411774 being a full turn.
    private static void setRotation(final int n, final int n2) {
        int n5 = -1;
        int n4;
        int n7;
        if (n == 0) {
            // Exact quarter turns skip the polynomial and use ballBaseX as the unit length.
            n4 = GameEngine.ballBaseX;
            n7 = 0;
        }
        else if (n == 102943) {
            n7 = GameEngine.ballBaseX;
            n4 = 0;
        }
        else if (n == 205887) {
            n4 = -GameEngine.ballBaseX;
            n7 = 0;
        }
        else if (n == 308829) {
            n7 = -GameEngine.ballBaseX;
            n4 = 0;
        }
        else {
            int n8;
            if (n > 102943 && n <= 205887) {
                n8 = 205887 - n;
            }
            else if (n > 102943 && n <= 308830) {
                n8 = n - 205887;
            }
            else if (n > 308830) {
                n8 = 411774 - n;
                n5 = 1;
            }
            else {
                n5 = 1;
                n8 = n;
            }
            // cosine from a polynomial in the squared angle
            final int mulFixed = mulFixed(n8, n8);
            // The angle is folded into the first quarter turn, with n5 holding the cosine sign
            // (negative in the second and third quarters). The polynomial in the squared angle
            // approximates cosine there.
            n4 = n5 * (mulFixed(mulFixed(2328, mulFixed) - 32551, mulFixed) + 65536);
            n7 = sinFixed(n);
        }
        // The result is [[c, -s], [s, c]] scaled by n2, in 16.16.
        final int mulFixed2 = mulFixed(n2, n4);
        final int mulFixed3 = mulFixed(n2, n7);
        GameEngine.bitmapGrid[0][0] = mulFixed2;
        GameEngine.bitmapGrid[1][0] = mulFixed3;
        GameEngine.bitmapGrid[0][1] = -mulFixed3;
        GameEngine.bitmapGrid[1][1] = mulFixed2;
    }

    @Override
    public final void onKeyDown(final int n) {
        GameEngine.idleMillis = 0L;
        // These key codes are ignored. Any key press still resets the idle timer.
        if (n != -37 && n != -36 && n != -11 && n != -8 && n != -25 && n != -36 && n != -20) {
            markFlag(true, keyToAction(n));
            // lastKey keeps the first held key until that same key is released.
            if (GameEngine.lastKey == 0) {
                GameEngine.lastKey = n;
            }
        }
    }

    @Override
    public final void onKeyUp(final int n) {
        markFlag(false, keyToAction(n));
        if (GameEngine.lastKey == n) {
            GameEngine.lastKey = 0;
        }
        // Any release resets the tick count, even for a key other than lastKey.
        GameEngine.accumulatedTicks = 0;
    }

    @Override
    public final void onFocusLost() {
        // Records when focus was lost; onFocusGained turns this into the pause length.
        GameEngine.frameStart = System.currentTimeMillis();
        if (GameEngine.currentState == 40) {
            GameEngine.introDone = 1;
        }
        initAllSlots();
        if (isInValidState() && GameEngine.menuActive) {
            setScrollOffset(13);
        }
    }

    @Override
    public final void onFocusGained() {
        // frameStart held the moment focus was lost and now becomes the pause length. Adding it to
        // startTimeMillis keeps the pause out of elapsed time. This must run before frameStart is
        // zeroed below.
        GameEngine.frameStart = System.currentTimeMillis() - GameEngine.frameStart;
        GameEngine.startTimeMillis += GameEngine.frameStart;
        GameEngine.frameStartMs = System.currentTimeMillis();
        // Zeroing the delta keeps the first frame after resuming from treating the whole pause as
        // one step.
        GameEngine.frameDelta = 0L;
        GameEngine.frameStart = 0L;
        if (GameEngine.currentState == 3 || GameEngine.currentState == 2) {
            playMusic(4);
        }
        if (GameEngine.currentState == 60) {
            stopSoundThread(getMenuKind());
        }
        resetPending();
    }

    /**
     * Runs only while running is set and not from inside itself, since inUpdate blocks re-entry.
     * Key queues are applied first, then the state update, drawing, the state change and the
     * overlay slide.
     */
    @Override
    public final void drawFrame(CanvasPainter graphics) {
        if (running && !inUpdate) {
            inUpdate = true;
            GameEngine.graphics = graphics;
            try {
                frameStartMs = System.currentTimeMillis();
                // Frames spent in the state at this stack depth. Many states compare it with fixed
                // frame counts.
                stateTicks[stateDepth]++;
                FixedMath.randomRange(0, 10000);
                // heldTime counts milliseconds while any key is held and restarts when none is.
                if (heldKeys == 0) {
                    heldTime = 0;
                }
                heldTime = (int) (heldTime + frameDelta);
                // Taken before this frame's queued key events are applied, so it holds the state
                // left by the previous frame.
                previousKeyState = keyState;
                // apply key events queued since the last frame
                for (int i = 0; i < 19; i++) {
                    if (keyPresses[i] == 1) {
                        setFlag(1 << i);
                        keyPresses[i] = 0;
                    } else if (keyPresses[i] == -1) {
                        clearFlag(1 << i);
                        keyPresses[i] = 0;
                    }
                }
                // Held markers are applied after the releases above. A key that is both released
                // and marked as held in the same frame therefore ends the frame pressed.
                for (int i = 0; i < 19; i++) {
                    if (keyHolds[i] == 1) {
                        setFlag(1 << i);
                        keyHolds[i] = 0;
                    }
                }
                boolean overlayOpening = configTable != null && nextState == 0 && panelSlide < 0;
                // slide the overlay panel back in
                if ((overlayOpening || isOverlayOpen() && panelSlide < 0 && nextState == 0) && (panelSlide += 24) > 0) {
                    panelSlide = 0;
                    scrollX = 0;
                    scrollY = 0;
                }
                // Recorded before the update, so a change made during this frame can be detected
                // afterwards.
                previousState = currentState;
                // Every handled state leaves this block with "break update". States 48 and 71 end
                // with a plain break instead. They are therefore the only states that reach
                // handleSpecialInput() below the switch.
                update: {
                    // Game and menu updates are skipped while the overlay panel is shown, except
                    // on the frames it is sliding back in.
                    if (!overlayActive || overlayOpening) {
                        if (ambientPool != null && sprites[currentMapIndex] != null) {
                            ambientPool.recycleFinished();
                            int size = ambientPool.activeList.size();
                            for (int i = 0; i < size; i++) {
                                ActorSprite sprite = (ActorSprite) ambientPool.activeList.elementAt(i);
                                int value = sprite.value;
                                // The per-frame step is ten times larger when any wind is set.
                                sprite.value = (windX == 0 && windY == 0 ? 5825 : 58254) + value;
                                int x = FixedMath.fixedCeil(sprite.posX);
                                int y = FixedMath.fixedCeil(sprite.posY);
                                // Sprites from set 20 with animation 2 use basketBounds and keep
                                // their animation when wrapped. All others get a random animation
                                // from the current map's set.
                                boolean inBasket = 20 == sprite.spriteSetId && 2 == sprite.animId;
                                int[] bounds;
                                if (inBasket) {
                                    bounds = basketBounds;
                                } else {
                                    bounds = boundsDefault;
                                }
                                boolean outside = !(x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3]);
                                int animCount = sprites[currentMapIndex].frameCounts.length;
                                // wrap sprites that left the area back inside it
                                if (outside) {
                                    int width = bounds[2] - bounds[0];
                                    int wrappedX;
                                    // Adds the width until the coordinate is at least the left
                                    // edge, then takes it modulo the width. For example, with
                                    // bounds 0 to 240, x = -10 becomes 230 and x = 250 becomes 10.
                                    // Width and height must be positive, or these loops and the
                                    // modulo fail.
                                    for (wrappedX = x; wrappedX < bounds[0]; wrappedX += width) {}
                                    int height = bounds[3] - bounds[1];
                                    int wrappedY;
                                    for (wrappedY = y; wrappedY < bounds[1]; wrappedY += height) {}
                                    int newX = (wrappedX - bounds[0]) % width + bounds[0];
                                    int newY = (wrappedY - bounds[1]) % height + bounds[1];
                                    // A sprite that left through a side of boundsDefault comes
                                    // back at a random position along that side. These side tests
                                    // use boundsDefault even for basket sprites.
                                    if (x < boundsDefault[0]) {
                                        newY = FixedMath.randomRange(bounds[1], bounds[3]);
                                    }
                                    if (x > boundsDefault[2]) {
                                        newY = FixedMath.randomRange(bounds[1], bounds[3]);
                                    }
                                    if (y < boundsDefault[1]) {
                                        newX = FixedMath.randomRange(bounds[0], bounds[2]);
                                    }
                                    if (y > boundsDefault[3]) {
                                        newX = FixedMath.randomRange(bounds[0], bounds[2]);
                                    }
                                    if (!inBasket) {
                                        sprite.setAnimation(currentMapIndex, FixedMath.randomRange(0, animCount - 1));
                                    }
                                    sprite.posX = FixedMath.toFixed(newX);
                                    sprite.posY = FixedMath.toFixed(newY);
                                    // slotIndex restarts at 0 whenever a sprite is wrapped.
                                    sprite.slotIndex = 0;
                                }
                            }
                        }
                        // In busy mode, outside the listed states, this block can take over the
                        // frame. Until the menu is activated, input is cleared for 2000 ms after
                        // startTimeMillis. After that the intro is forced once, and a pending
                        // return either asks for the prompt (state 25) or finishes.
                        if (busyFlag && currentState != 10 && currentState != 7 && currentState != 11 && currentState != 12
                                && currentState != 13 && currentState != 25 && currentState != 0) {
                            if (!menuActive) {
                                if (System.currentTimeMillis() - startTimeMillis < 2000L) {
                                    resetPending();
                                }
                                if (isKeyPressed(1040)) {
                                    menuActive = true;
                                    resetPending();
                                }
                                break update;
                            }
                            if (!introFinished && !introSkipped) {
                                setScrollOffset(10);
                                break update;
                            }
                            if (returnPending) {
                                if (!promptAcknowledged && (playMode == 0 || playMode == 2 || playMode == 3)) {
                                    setScrollOffset(25);
                                    break update;
                                }
                                finished = true;
                                returnPending = false;
                                break update;
                            }
                            // A game whose code or data are lost ends its round after its intro,
                            // and the final result, with no score, leads back.
                            if (isLostGame()) {
                                setScrollOffset(12);
                                break update;
                            }
                        }
                        // When the tracked sound stops, volume goes back to 100; -1 means no sound
                        // is tracked.
                        if (busyFlag && playingSound >= 0 && !isPlaying(playingSound)) {
                            playingSound = -1;
                            renderer.setLevel(100);
                        }
                        switch (currentState) {
                            case 0:
                                runLoading();
                                break update;
                            case 1:
                                // 50 frames of at least 33 ms each, so this screen lasts at least
                                // 1650 ms.
                                if (stateTicks[stateDepth] >= 50) {
                                    finished = true;
                                }
                                break update;
                            case 2:
                                // Reset on every frame the main menu runs, not only when it is
                                // entered.
                                subMode = 0;
                                textColor = 0;
                                categoryRow = 0;
                                playMode = 0;
                                // Items 1 and 2 get one style pair and all other items another.
                                // The selected item is restyled further down.
                                for (int i = 0; i < mainMenuItems.length; i++) {
                                    if (i != 1 && i != 2) {
                                        mainMenuItems[i][8] = 7;
                                        mainMenuItems[i][11] = 4103;
                                    } else {
                                        mainMenuItems[i][8] = 4;
                                        mainMenuItems[i][11] = 4100;
                                    }
                                }
                                // Tutorial messages advance the stage from 0 to 1 on a first run,
                                // and from 4 to 5. Both wait until the panel has fully slid in.
                                if (tutorialStage == 0 && isFirstRun() && panelSlide == 0) {
                                    tutorialStage = 1;
                                    showMessage(412, true);
                                }
                                if (tutorialStage == 4 && panelSlide == 0) {
                                    tutorialStage = 5;
                                    showMessage(417, true);
                                }
                                if (topRowFocused) {
                                    loadConfig(topMenuItems, topMenuLayout);
                                    int move = handleMenuInput();
                                    // A return of 1 or -1 hands focus to the other row. Slot 9 of
                                    // each layout is set together with selection when focus moves.
                                    if (move == 1) {
                                        topMenuLayout[9] = selection = topMenuItems.length - 1;
                                        mainMenuLayout[9] = 0;
                                        topRowFocused = false;
                                    }
                                    if (move == -1) {
                                        selection = 0;
                                        topMenuLayout[9] = 0;
                                        mainMenuLayout[9] = mainMenuItems.length - 1;
                                        topRowFocused = false;
                                    }
                                    if (topRowFocused) {
                                        topMenuItems[selection][8] = 0;
                                        topMenuItems[selection][11] = 4096;
                                        // A non-zero blinkCounter runs a short blink. Field 4 is
                                        // set to 3 when the counter reaches 2, and back to 0 at 4,
                                        // which also stops the counter.
                                        if (blinkCounter != 0) {
                                            if (++blinkCounter == 2) {
                                                topMenuItems[selection][4] = 3;
                                            }
                                            if (blinkCounter == 4) {
                                                topMenuItems[selection][4] = 0;
                                                blinkCounter = 0;
                                            }
                                        }
                                        if (blinkCounter == 0) {
                                            blinkCounter = 0;
                                        }
                                    }
                                    // Top row: item 0 enters playMode 1, showing message 105 first
                                    // on a first run. Item 1 enters playMode 0. Both lead to state
                                    // 41.
                                    if (isSelectConfirmed() && isUnlocked(selection)) {
                                        if (selection == 0) {
                                            achievementsChecked = false;
                                            playMode = 1;
                                            if (isFirstRun()) {
                                                showMessage(105, false);
                                            } else {
                                                setScrollOffset(41);
                                            }
                                        }
                                        if (selection == 1) {
                                            playMode = 0;
                                            setScrollOffset(41);
                                        }
                                    }
                                } else {
                                    loadConfig(mainMenuItems, mainMenuLayout);
                                    int move = handleMenuInput();
                                    if (move == 1) {
                                        mainMenuLayout[9] = selection = mainMenuItems.length - 1;
                                        topMenuLayout[9] = 0;
                                        topRowFocused = true;
                                    }
                                    if (move == -1) {
                                        selection = 0;
                                        mainMenuLayout[9] = 0;
                                        topMenuLayout[9] = topMenuItems.length - 1;
                                        topRowFocused = true;
                                    }
                                    if (!topRowFocused) {
                                        if (selection != 1 && selection != 2) {
                                            mainMenuItems[selection][8] = 0;
                                            if (mainMenuItems[selection][2] != 0) {
                                                mainMenuItems[selection][11] = 4096;
                                            }
                                        }
                                        if (blinkCounter != 0) {
                                            if (++blinkCounter == 2) {
                                                mainMenuItems[selection][4] = 3;
                                            }
                                            if (blinkCounter == 4) {
                                                mainMenuItems[selection][4] = 0;
                                                blinkCounter = 0;
                                            }
                                        }
                                        if (blinkCounter == 0) {
                                            blinkCounter = 0;
                                        }
                                        // An item whose field 1 is 0 gets its own style,
                                        // overriding the highlight.
                                        if (mainMenuItems[selection][1] == 0) {
                                            mainMenuItems[selection][11] = 4135;
                                        }
                                    }
                                    if (isSelectConfirmed() && isUnlocked(selection)) {
                                        if (selection == 6) {
                                            openPopup(53, popupItems);
                                        }
                                        if (selection == 5) {
                                            setScrollOffset(69);
                                        }
                                        if (selection == 0) {
                                            setScrollOffset(46);
                                        }
                                        if (selection == 4) {
                                            setScrollOffset(50);
                                        }
                                        if (selection == 3) {
                                            setScrollOffset(52);
                                        }
                                    }
                                }
                                // 131072 opens the same popup as main item 6.
                                if (isKeyPressed(131072)) {
                                    openPopup(53, popupItems);
                                }
                                break update;
                            case 3:
                                if (isKeyPressed(1040)) {
                                    finished = true;
                                }
                                break update;
                            case 4: {
                                loadConfig(menuCItems, categoryMenuLayout);
                                handleMenuInput();
                                boolean locked = !isUnlocked(selection);
                                if (!locked) {
                                    // Category rows store pairs, with the game id in the second
                                    // slot. The hint is that id plus 465.
                                    categoryIndex = cardTable[categoryRow][(selection << 1) + 1];
                                    drawPanel2(cardTable[categoryRow][(selection << 1) + 1] + 465, 0);
                                } else {
                                    drawPanel2(235, 0);
                                }
                                if (isSelectConfirmed() && !locked) {
                                    finished = true;
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 5: {
                                textColor = 0;
                                loadConfig(statsRows, statsLayout);
                                handleMenuInput();
                                boolean allPerfect = true;
                                // Hint 232 appears only when every best score is exactly 100.
                                for (int i = 0; i < bestScores.length; i++) {
                                    if (bestScores[i] != 100) {
                                        allPerfect = false;
                                        break;
                                    }
                                }
                                if (allPerfect) {
                                    drawPanel2(232, 0);
                                } else {
                                    drawPanel2(231, 0);
                                }
                                if (isSelectConfirmed()) {
                                    categoryRow = selection;
                                    setScrollOffset(4);
                                    categoryMenuLayout[9] = 0;
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 6: {
                                loadConfig(slotConfigs, slotState);
                                handleMenuInput();
                                drawPanel2(236, 0);
                                // Difficulty follows the cursor even before it is confirmed.
                                difficulty = selection;
                                if (isSelectConfirmed()) {
                                    finished = true;
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 7:
                                updateStep();
                                break update;
                            case 8:
                                if (needsInit) {
                                    resetLevelState();
                                    setupMemoryLevel(level);
                                    needsInit = false;
                                }
                                fadeAlpha = FixedMath.approachValue(fadeAlpha, 50, 255);
                                decayCooldowns();
                                // Phase 2 waits for timer 0, then covers the tiles and waits
                                // previewTime (phase 0). After that all board sprites are hidden
                                // and input begins (phase 1).
                                if (phase == 2 && isCooldownOver(0)) {
                                    phase = 0;
                                    coverTiles();
                                    markTimer(0, previewTime);
                                    fadeAlpha = 0;
                                }
                                if (phase == 0) {
                                    if (isCooldownOver(0)) {
                                        for (int i = 0; i < board.activeList.size(); i++) {
                                            ((ActorSprite) board.activeList.elementAt(i)).visible = false;
                                        }
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                } else if (phase == 1) {
                                    updateTimer();
                                    if (isKeyTriggered(512)) {
                                        // Left wraps within the row only. Right past the last
                                        // column also moves to the next row, wrapping to the top.
                                        cursorX = (cursorX + boardWidth - 1) % boardWidth;
                                    }
                                    if (isKeyTriggered(2048)) {
                                        if (cursorX + 1 >= boardWidth) {
                                            cursorY = (cursorY + 1) % boardHeight;
                                        }
                                        cursorX = (cursorX + 1) % boardWidth;
                                    }
                                    if (isKeyTriggered(130)) {
                                        cursorY = (cursorY + boardHeight - 1) % boardHeight;
                                    }
                                    if (isKeyTriggered(8192)) {
                                        cursorY = (cursorY + 1) % boardHeight;
                                    }
                                    // Only a tile that is still hidden can be picked.
                                    if (isKeyPressed(1040) && !tileGrid[cursorX][cursorY].visible) {
                                        phase = 3;
                                        playFeedback();
                                    }
                                }
                                // playFeedback restarts stateTicks with the pick, which is judged
                                // four frames later.
                                if (phase == 3 && stateTicks[stateDepth] >= 4) {
                                    ActorSprite tile = tileGrid[cursorX][cursorY];
                                    if (tile.animId == targetTile) {
                                        if (!tile.visible) {
                                            // Each matching tile counts once, since it becomes
                                            // visible right after this check.
                                            if (++pairsFound >= pairsNeeded) {
                                                result = 1;
                                            } else {
                                                stateTicks[stateDepth] = 30;
                                                phase = 1;
                                            }
                                        }
                                    } else {
                                        playFeedback();
                                        phase = 4;
                                        markTimer(1, 2000);
                                    }
                                    tile.visible = true;
                                }
                                // A wrong pick reveals every target tile, then fails after 2000 ms
                                // on timer 1.
                                if (phase == 4 && stateTicks[stateDepth] >= 4) {
                                    for (int i = 0; i < boardWidth; i++) {
                                        for (int j = 0; j < boardHeight; j++) {
                                            ActorSprite tile = tileGrid[i][j];
                                            if (tile.animId == targetTile) {
                                                tile.visible = true;
                                            }
                                        }
                                    }
                                    decayCooldowns();
                                    if (isCooldownOver(1)) {
                                        result = -1;
                                    }
                                }
                                board.recycleFinished();
                                buttonSet.recycleFinished();
                                if (result != 0) {
                                    setScrollOffset(11);
                                }
                                // Runs after the result check, so running out of time on the same
                                // frame as a result calls setScrollOffset(12) last.
                                if (isTimerExpired()) {
                                    board.releaseAll();
                                    setScrollOffset(12);
                                }
                                break update;
                            case 9:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupSumLevel();
                                    mapView.releaseAll();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2:
                                        updateTimer();
                                        mapView.recycleFinished();
                                        if (isKeyTriggered(512)) {
                                            // Skips cards already used. At least one card must
                                            // still be unused, or this loop never ends.
                                            do {
                                                activeCard = (activeCard + cardCount - 1) % cardCount;
                                            } while (cardUsed[activeCard] == 1);
                                            break update;
                                        }
                                        if (isKeyTriggered(2048)) {
                                            do {
                                                activeCard = (activeCard + 1) % cardCount;
                                            } while (cardUsed[activeCard] == 1);
                                            break update;
                                        }
                                        // Only an unused card can be played. The sprites that
                                        // belong to it are recorded in playedCards and
                                        // playedSprites.
                                        if (isKeyPressed(1040) && cardUsed[activeCard] == 0) {
                                            playSound(25);
                                            cardUsed[activeCard] = 1;
                                            for (int i = 0; i < board.activeList.size(); i++) {
                                                ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                                if (sprite.countLeft == findVisibleSlot()) {
                                                    playedCards[0][pairCount] = sprite.kind;
                                                    playedSprites.addElement(sprite);
                                                }
                                            }
                                            int cardValue = cardFaceValues[cardSlots[findVisibleSlot()]];
                                            playedCards[1][pairCount] = cardValue;
                                            pairCount++;
                                            // Reaching the target exactly wins. Going over loses,
                                            // and so does a total from which the cards still on
                                            // the table cannot reach the target.
                                            if ((currentSum = cardValue + currentSum) == targetSum) {
                                                setScrollOffset(11);
                                                endLevel(1);
                                            } else {
                                                if (currentSum > targetSum) {
                                                    setScrollOffset(11);
                                                    endLevel(-1);
                                                    playedCards[1][pairCount] = -1;
                                                    cardResults[findVisibleSlot()] = 1;
                                                    break update;
                                                }
                                                boolean stuck;
                                                if (currentSum > targetSum) {
                                                    stuck = true;
                                                } else {
                                                    // can the cards still on the table reach the target sum?
                                                    int[] remaining = new int[cardCount - pairCount];
                                                    int count = 0;
                                                    for (int i = 0; i < cardSlots.length; i++) {
                                                        if (cardSlots[i] >= 0 && cardResults[i] == 0 && i != findVisibleSlot()) {
                                                            remaining[count] = cardFaceValues[cardSlots[i]];
                                                            count++;
                                                        }
                                                    }
                                                    stuck = !canReachTarget(0, remaining, currentSum);
                                                }
                                                if (stuck) {
                                                    setScrollOffset(11);
                                                    endLevel(-1);
                                                    playedCards[1][pairCount] = -1;
                                                    cardResults[findVisibleSlot()] = 1;
                                                    break update;
                                                }
                                            }
                                            // -1 marks the end of the played list. The entry at
                                            // pairCount is always written after pairCount has been
                                            // incremented.
                                            playedCards[1][pairCount] = -1;
                                            // 2 marks a card that was accepted, 1 the card that
                                            // ended the round.
                                            cardResults[findVisibleSlot()] = 2;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 10:
                                // Sound 21 plays at frame 2 of step 0 and at frame 12 of steps 1
                                // and 2; sound 22 plays at frame 13 of step 3.
                                if (stateTicks[stateDepth] == 2 && introStep == 0 || stateTicks[stateDepth] == 12 && 1 == introStep
                                        || stateTicks[stateDepth] == 12 && 2 == introStep) {
                                    playSound(21);
                                    introSoundPlayed = true;
                                }
                                if (stateTicks[stateDepth] == 13 && 3 == introStep) {
                                    playSound(22);
                                    introSoundPlayed = true;
                                }
                                // 300 ms after a step's sound, the intro moves on. After step 3 it
                                // returns and marks the intro finished.
                                if (introSoundPlayed && (introTimer = (int) (introTimer + frameDelta)) >= 300) {
                                    if (3 == introStep) {
                                        nextState = 3;
                                        introFinished = true;
                                        introSkipped = false;
                                        drawEnabled = true;
                                    } else {
                                        introStep++;
                                        introTimer = 0;
                                        introSoundPlayed = false;
                                        playFeedback();
                                    }
                                }
                                break update;
                            case 11:
                                // keep the state below the result screen updating
                                stateDepth--;
                                switch (currentState = stateStack[stateDepth]) {
                                    case 8:
                                        buttonSet.recycleFinished();
                                        break;
                                    case 22:
                                        updateArrows();
                                        break;
                                    case 36:
                                        // While the result is shown over state 36, timeBonus grows
                                        // by 60 per frame.
                                        timeBonus += 60;
                                        break;
                                    case 64:
                                        updateLaneAnimation();
                                        break;
                                    default:
                                        break;
                                }
                                stateDepth++;
                                currentState = stateStack[stateDepth];
                                // The clock keeps draining during the result screen and stops at
                                // 0.
                                if ((timeLeft -= frameDelta) <= 0L) {
                                    timeLeft = 0L;
                                }
                                // Icon 2 for a win, 3 otherwise.
                                resultIcon = result == 1 ? 2 : 3;
                                // After resultDuration frames, the screen returns and flags the
                                // game to rebuild its level. retryAfterLoss keeps result unchanged
                                // for one exit only.
                                if (stateTicks[stateDepth] >= resultDuration) {
                                    nextState = 3;
                                    if (!retryAfterLoss) {
                                        result = 0;
                                        needsInit = true;
                                    }
                                    retryAfterLoss = false;
                                }
                                break update;
                            case 12:
                                // playMode 1 submits the score through submitScore. Modes 0 and 3
                                // keep a per-game best and mode 2 a per-trial best, each written
                                // only when beaten.
                                if (playMode == 1) {
                                    if (!isFirstRun()) {
                                        if (stateTicks[stateDepth] < 50) {
                                            resetPending();
                                        }
                                        // Input is cleared for the first 50 frames. A confirm
                                        // before 3800 ms since startTimeMillis only moves
                                        // startTimeMillis back 4000 ms. The next confirm therefore
                                        // passes the time test at once.
                                        if (isKeyPressed(1040) && stateTicks[stateDepth] >= 50) {
                                            if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
                                                returnPending = true;
                                                submitScore(scoreSlot, score);
                                                nextState = 3;
                                            } else {
                                                startTimeMillis = System.currentTimeMillis() - 4000L;
                                            }
                                        }
                                        break update;
                                    }
                                    // On the first run this screen moves on by itself after 60
                                    // frames.
                                    if (stateTicks[stateDepth] >= 60) {
                                        returnPending = true;
                                        submitScore(scoreSlot, score);
                                        nextState = 3;
                                    }
                                    break update;
                                }
                                if (stateTicks[stateDepth] >= 60) {
                                    returnPending = true;
                                    if (playMode != 0 && playMode != 3) {
                                        if (playMode == 2) {
                                            int gameIndex = currentGameIndex();
                                            int best = bestTrialScore(gameIndex, difficulty);
                                            if (score > best) {
                                                // Trial best scores are two bytes each, three
                                                // difficulties per game, starting at offset 282. For
                                                // example game index 2 at difficulty 1 writes at 2 *
                                                // 6 + 282 + 2 = 296.
                                                FixedMath.writeShortBE(saveData, gameIndex * 6 + 282 + (difficulty << 1), score);
                                            }
                                        }
                                    } else {
                                        int best = bestScore(categoryIndex, difficulty);
                                        if (score > best) {
                                            // Same layout starting at offset 102. For example
                                            // categoryIndex 2 at difficulty 1 writes at 114.
                                            FixedMath.writeShortBE(saveData, categoryIndex * 6 + 102 + (difficulty << 1), score);
                                        }
                                    }
                                    // Saved after every non-playMode-1 end screen, whether or not
                                    // a best was beaten.
                                    persistState(true);
                                    nextState = 3;
                                }
                                break update;
                            case 13: {
                                loadConfig(pauseMenuItems, pauseMenuIds);
                                handleMenuInput();
                                // Every item is restyled on each frame. The selected one then
                                // takes textColor with 0x1010 added, and items whose field 1 is 0
                                // take a fixed style instead.
                                for (int i = 0; i < pauseMenuItems.length; i++) {
                                    pauseMenuItems[i][8] = 7;
                                    pauseMenuItems[i][11] = 4119;
                                }
                                pauseMenuItems[selection][8] = textColor;
                                pauseMenuItems[selection][11] = textColor | 0x1010;
                                if (blinkCounter != 0) {
                                    if (++blinkCounter == 2) {
                                        pauseMenuItems[selection][4] = 3;
                                    }
                                    if (blinkCounter == 4) {
                                        pauseMenuItems[selection][4] = 0;
                                        blinkCounter = 0;
                                    }
                                }
                                if (blinkCounter == 0) {
                                    blinkCounter = 0;
                                }
                                if (pauseMenuItems[selection][1] == 0) {
                                    pauseMenuItems[selection][8] = 6;
                                    pauseMenuItems[selection][11] = 4117;
                                }
                                // 263184 equals 262144 | 1040.
                                if (isKeyPressed(263184)) {
                                    if (selection == 0) {
                                        // Music resumes only while more than 15000 ms remain.
                                        if (timeLeft > 15000L) {
                                            playMusic(getMenuKind());
                                        }
                                        nextState = 3;
                                        resetPending();
                                    }
                                    if (selection == 5) {
                                        openPopup(52, popupItems);
                                    }
                                    if (selection == 1) {
                                        openPopup(54, popupItems);
                                    }
                                    if (selection == 3) {
                                        setScrollOffset(51);
                                    }
                                    if (selection == 4) {
                                        setScrollOffset(52);
                                    }
                                    if (selection == 2) {
                                        openPopup(58, popupItems);
                                    }
                                    if (selection == 6) {
                                        openPopup(53, popupItems);
                                    }
                                }
                                if (isKeyPressed(131072)) {
                                    if (timeLeft > 15000L) {
                                        playMusic(getMenuKind());
                                    }
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 14:
                                // Phase order: 0 intro, 1 climb, then 3 (rise or hover) and 2
                                // (fall) alternating. Phase 4 is the final burst and 5 the
                                // landing.
                                if (needsInit) {
                                    resetLevelState();
                                    setupJumpLevel(level);
                                    stopSoundThread(9);
                                    needsInit = false;
                                }
                                ballSprite.update();
                                // Phase 3 begins once passedCount() reaches jumpThreshold.
                                if (phase == 1 && passedCount() >= jumpThreshold) {
                                    phase = 3;
                                    phaseTimer = FixedMath.randomRange(2000, 4000);
                                    ballSprite.speed = hoverSpeed;
                                }
                                if (phase == 3) {
                                    phaseTimer = (int) (phaseTimer - frameDelta);
                                    if (wobblesLeft > 0) {
                                        ballSprite.speed = riseSpeed;
                                    } else {
                                        ballSprite.speed = hoverSpeed;
                                    }
                                    if (phaseTimer <= 0) {
                                        // Each return from phase 3 to the fall uses up one wobble.
                                        // With none left, phase 3 only hovers.
                                        wobblesLeft--;
                                        phase = 2;
                                        phaseTimer = FixedMath.randomRange(2000, 4000);
                                    }
                                }
                                if (phase == 2) {
                                    phaseTimer = (int) (phaseTimer - frameDelta);
                                    ballSprite.speed = fallSpeed;
                                    if (phaseTimer <= 0) {
                                        phase = 3;
                                        phaseTimer = FixedMath.randomRange(2000, 5000);
                                    }
                                }
                                if (4 == phase && (phaseTimer = (int) (phaseTimer - frameDelta)) <= 0) {
                                    phase = 5;
                                    // velocityY * 1000 / 500 is exactly twice velocityY.
                                    ballSprite.kind = ballSprite.velocityY * 1000 / 500;
                                    // velocityY * 500 / 2 / 1000 is velocityY / 4, truncated
                                    // toward zero. For example -4000 adds -1000 before the fixed
                                    // offset of 49152.
                                    landingY = ballSprite.velocityY * 500 / 2 / 1000 + ballSprite.posY + 49152;
                                    ballSprite.speed = 0;
                                }
                                if (5 == phase) {
                                    // Sprites at or below the ball stop moving while it lands.
                                    int size = board.activeList.size();
                                    for (int i = 0; i < size; i++) {
                                        ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                        if (sprite.posY >= ballSprite.posY) {
                                            sprite.velocityY = 0;
                                        }
                                    }
                                    // The landing ends once the ball stops or reaches landingY,
                                    // where it is clamped. The count passed plus one becomes the
                                    // answer for state 7.
                                    if (ballSprite.velocityY == 0 || ballSprite.posY <= landingY) {
                                        if (ballSprite.posY <= landingY) {
                                            ballSprite.posY = landingY;
                                        }
                                        answerValue = passedCount() + 1;
                                        titleText = labels[508];
                                        setScrollOffset(7);
                                    }
                                }
                                // Short-circuit: countdown only drains in phases 1 to 3. When it
                                // runs out, the ball speeds up, sprites above it rise, the others
                                // fall, and phase 4 lasts 1000 ms.
                                if (phase > 0 && phase <= 3 && (countdown = (int) (countdown - frameDelta)) <= 0) {
                                    int size = board.activeList.size();
                                    phase = 4;
                                    ballSprite.speed = fastRiseSpeed;
                                    for (int i = 0; i < size; i++) {
                                        ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                        if (sprite.posY < ballSprite.posY) {
                                            sprite.velocityY = riseSpeed;
                                        } else {
                                            sprite.velocityY = fallSpeed;
                                        }
                                    }
                                    phaseTimer = 1000;
                                }
                                if (phase != 0) {
                                    board.recycleFinished();
                                } else {
                                    playSound(26);
                                    // The ball is pinned at 33570816 until phaseTimer runs out.
                                    // Climbing starts once it is 819200 below that value.
                                    if ((phaseTimer = (int) (phaseTimer - frameDelta)) > 0) {
                                        ballSprite.posY = 33570816;
                                    }
                                    if (33570816 - ballSprite.posY >= 819200) {
                                        phase = 1;
                                    }
                                }
                                // Keeps posY - cameraY above 655360. During the landing this is
                                // followed by a clamp that keeps landingY - cameraY below 245760,
                                // and that clamp is applied last.
                                if (ballSprite.posY - cameraY <= 655360) {
                                    cameraY = ballSprite.posY - 655360;
                                }
                                if (phase == 5 && landingY - cameraY >= 245760) {
                                    cameraY = landingY - 245760;
                                }
                                if (isTimerExpired()) {
                                    board.releaseAll();
                                    setScrollOffset(12);
                                }
                                break update;
                            case 15:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    buttonSet.releaseAll();
                                    setupRace();
                                    placeRacers();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2: {
                                        board.recycleFinished();
                                        // An empty list counts as all arrived. Once one sprite has
                                        // not arrived, every later sprite's check includes false,
                                        // so the flag stays false.
                                        boolean allArrived = true;
                                        int i = 0;
                                        while (i < board.activeList.size()) {
                                            ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                            boolean arrived = sprite.posX == sprite.targetX && sprite.posY == sprite.targetY
                                                    && sprite.countLeft <= 0 && allArrived;
                                            i++;
                                            allArrived = arrived;
                                        }
                                        if (allArrived) {
                                            phase = 3;
                                            idleTime = 0L;
                                        }
                                        break update;
                                    }
                                    case 3:
                                        updateTimer();
                                        pickedDirection = -1;
                                        if (isKeyPressed(130)) {
                                            pickedDirection = 2;
                                        } else if (isKeyPressed(8192)) {
                                            pickedDirection = 3;
                                        } else if (isKeyPressed(512)) {
                                            pickedDirection = 0;
                                        } else if (isKeyPressed(2048)) {
                                            pickedDirection = 1;
                                        }
                                        // Directions unlock with level: below 33 only 0 and 1,
                                        // from 33 to 65 also 2, from 66 all four. A key outside
                                        // the allowed range is ignored.
                                        if (pickedDirection >= 0 && (level < 33 && pickedDirection <= 1
                                                || level >= 33 && level < 66 && pickedDirection <= 2
                                                || level >= 66 && pickedDirection <= 3)) {
                                            phase = 4;
                                            resultTimer = 0;
                                        }
                                        break update;
                                    case 4:
                                        if ((timeLeft -= frameDelta) <= 0L) {
                                            timeLeft = 0L;
                                        }
                                        // The answer is judged on the 15th frame after the pick.
                                        // The level is rebuilt on the 30th, and the state never
                                        // changes.
                                        if (++resultTimer == 15) {
                                            if (board.getActive(answerSpriteIndex).value == pickedDirection) {
                                                result = 1;
                                            } else {
                                                result = -1;
                                            }
                                            resultIcon = result == 1 ? 2 : 3;
                                            showResult();
                                        }
                                        if (resultTimer >= 30) {
                                            result = 0;
                                            needsInit = true;
                                            phase = 2;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 16:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupCountingLevel();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2:
                                        if (countDown() > 0L) {
                                            // Spawns every waveTable[level][4] ms while
                                            // countDown() is positive. A column-5 value of 1 adds
                                            // an 80% chance of a second spawn.
                                            if ((spawnTimer -= frameDelta) <= 0L) {
                                                spawnTimer = 0L;
                                            }
                                            if (spawnTimer == 0L) {
                                                spawnTimer = waveTable[level][4];
                                                board.spawn(pickSpawnType(),
                                                        FixedMath.toFixed(GameLayout.levelSpacings[FixedMath.randomBetween(0, 6)]), 0, 0);
                                                if (waveTable[level][5] == 1 && FixedMath.randomBetween(0, 100) < 80) {
                                                    board.spawn(pickSpawnType(),
                                                            FixedMath.toFixed(GameLayout.levelSpacings[FixedMath.randomBetween(0, 6)]), 1, 0);
                                                }
                                            }
                                        }
                                        board.recycleFinished();
                                        // The wave ends as soon as the board is empty, and the
                                        // answer then goes to state 7. Phase -1 stops this phase
                                        // from running again.
                                        if (board.activeList.size() == 0) {
                                            phase = -1;
                                            answerValue = waveAnswer;
                                            titleText = " ";
                                            setScrollOffset(7);
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 17:
                                if (needsInit) {
                                    resetLevelState();
                                    setupOrbLevel(level);
                                    needsInit = false;
                                }
                                // The orb slides in to 270 at 8 per step before play starts.
                                if (phase == 0 && (slideY = FixedMath.approachValue(slideY, 8, 270)) == 270) {
                                    phase = 1;
                                    idleTime = 0L;
                                }
                                if (phase == 1) {
                                    orbX += FixedMath.fixedCeil(orbVelX * 5461);
                                    orbY += orbVelY;
                                    // The orb bounces inside x 0 to 240 and y 80 to 200, allowing
                                    // for its radius.
                                    if (orbX - orbRadius <= 0 || orbX + orbRadius >= 240) {
                                        orbVelX = -orbVelX;
                                    }
                                    if (orbY - orbRadius <= 80 || orbY + orbRadius >= 200) {
                                        orbVelY = -orbVelY;
                                    }
                                    handleKeys();
                                    updateTimer();
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 18:
                                if (needsInit) {
                                    resetLevelState();
                                    setupBlinkLevel(level);
                                    // Rebuilds until the level has at least one sprite; the loop
                                    // never ends if setupBlinkLevel never adds one.
                                    while (board.activeList.size() <= 0) {
                                        setupBlinkLevel(level);
                                    }
                                    needsInit = false;
                                }
                                if ((playMode == 2 || playMode == 1 && subMode == 1) && buttonSet != null) {
                                    buttonSet.recycleFinished();
                                }
                                // Every 4 frames, the sprites of one row (except those with value
                                // 1) switch visibility, moving up one row each time. Input starts
                                // after row 0.
                                if (phase == 0 && stateTicks[stateDepth] % 4 == 0) {
                                    for (int i = 0; i < board.activeList.size(); i++) {
                                        ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                        if (blinkRow == sprite.row && sprite.value != 1) {
                                            sprite.visible = !sprite.visible;
                                        }
                                    }
                                    if (--blinkRow < 0) {
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    updateStep();
                                    if (result != 0) {
                                        nextState = 0;
                                        phase = 2;
                                    }
                                }
                                if (phase == 2) {
                                    // Reveals one hidden sprite every max(1, 5 - answerValue)
                                    // frames. For example an answer of 2 reveals every 3 frames,
                                    // and 4 or more every frame. The result screen follows once
                                    // nothing is hidden.
                                    int step = 5 - answerValue;
                                    int interval = step <= 0 ? 1 : step;
                                    if (stateTicks[stateDepth] % interval == 0) {
                                        // reveal one hidden sprite per interval
                                        boolean revealed = false;
                                        for (int i = 0; i < board.activeList.size(); i++) {
                                            ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                            if (!sprite.visible) {
                                                sprite.visible = true;
                                                revealed = true;
                                                break;
                                            }
                                        }
                                        if (!revealed) {
                                            setScrollOffset(11);
                                        }
                                    }
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 19: {
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupCardLevel();
                                    needsInit = false;
                                }
                                updateTimer();
                                countDown();
                                // A cursor move ends the frame, so a move and a pick never happen
                                // on the same frame.
                                if (isKeyTriggered(512)) {
                                    moveCardCursor(512);
                                    break update;
                                }
                                if (isKeyTriggered(2048)) {
                                    moveCardCursor(2048);
                                    break update;
                                }
                                if (isKeyTriggered(130)) {
                                    moveCardCursor(130);
                                    break update;
                                }
                                if (isKeyTriggered(8192)) {
                                    moveCardCursor(8192);
                                    break update;
                                }
                                if (isKeyPressed(1040) && cardFlipped[activeCard] == 0) {
                                    playSound(25);
                                    cardFlipped[activeCard] = 1;
                                    // Cards must be picked in targetSequence order. The first
                                    // wrong card ends the round, and matchGoal correct cards win
                                    // it.
                                    if (targetSequence[matchCount] == cardValues[cardOrder[activeCard]]) {
                                        cardResults[activeCard] = 2;
                                        if (++matchCount >= matchGoal) {
                                            setScrollOffset(11);
                                            endLevel(1);
                                        }
                                    } else {
                                        cardResults[activeCard] = 1;
                                        setScrollOffset(11);
                                        endLevel(-1);
                                        wrongCard = activeCard;
                                    }
                                }
                                break update;
                            }
                            case 20:
                                if (needsInit) {
                                    resetLevelState();
                                    setupScrollLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    board.recycleFinished();
                                    scrollWorld();
                                    if ((slideY = FixedMath.approachValue(slideY, 8, 280)) == 280) {
                                        phase = 2;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 2) {
                                    board.recycleFinished();
                                    scrollWorld();
                                    if (isKeyPressed(1040)) {
                                        stopSoundThread(27);
                                        Thread.yield();
                                    }
                                    handleKeys();
                                    updateTimer();
                                }
                                // Phases run 1, then 0, then 2. Phase 1 plays sound 27 until the
                                // first sprite passes -trackLength * 240 + 480 (for example -240
                                // for a length of 3). The board must not be empty during that
                                // phase.
                                if (phase == 1) {
                                    board.recycleFinished();
                                    scrollWorld();
                                    playSound(27);
                                    if (((ActorSprite) board.activeList.elementAt(0)).posX <= -trackLength * 240 + 480) {
                                        phase = 0;
                                    }
                                }
                                if (isTimerExpired()) {
                                    stopSoundThread(27);
                                    setScrollOffset(12);
                                }
                                break update;
                            case 21:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    // The old button set is released and cleared before
                                    // setupButtons creates the new one.
                                    buttonSet.releaseAll();
                                    buttonSet = null;
                                    setupButtons();
                                    setupTargets();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2: {
                                        board.recycleFinished();
                                        buttonSet.recycleFinished();
                                        boolean cleared;
                                        // Input opens only when the board is empty and no button
                                        // has an animation above 3.
                                        if (board.activeList.size() <= 0) {
                                            cleared = true;
                                            for (int i = 0; i < buttonSet.activeList.size(); i++) {
                                                if (((ActorSprite) buttonSet.activeList.elementAt(i)).animId > 3) {
                                                    cleared = false;
                                                    break;
                                                }
                                            }
                                        } else {
                                            cleared = false;
                                        }
                                        if (cleared) {
                                            phase = 3;
                                            idleTime = 0L;
                                        }
                                        break update;
                                    }
                                    case 3:
                                        if (result == 0) {
                                            updateTimer();
                                        }
                                        if (attemptStep == 0) {
                                            pickedDirection = -1;
                                            // The masks for directions 2 and 3 are the reverse of
                                            // those used in state 15.
                                            if (isKeyPressed(8192)) {
                                                pickedDirection = 2;
                                            } else if (isKeyPressed(130)) {
                                                pickedDirection = 3;
                                            } else if (isKeyPressed(512)) {
                                                pickedDirection = 0;
                                            } else if (isKeyPressed(2048)) {
                                                pickedDirection = 1;
                                            }
                                            if (pickedDirection >= 0 && (level < 33 && pickedDirection <= 1
                                                    || level >= 33 && level < 66 && pickedDirection <= 2
                                                    || level >= 66 && pickedDirection <= 3)) {
                                                result = -1;
                                                // Wins if any slot listed for the chosen direction
                                                // is the hidden one.
                                                for (int i = 0; i < directionSlots[pickedDirection].length; i++) {
                                                    if (directionSlots[pickedDirection][i] == hiddenSlot) {
                                                        result = 1;
                                                    }
                                                }
                                                buttonSet.getActive(pickedButton).setAnim(pickedButton + 22);
                                                attemptStep++;
                                            }
                                        }
                                        // attemptStep becomes 2 on the frame of the pick. It
                                        // therefore reaches 15 thirteen frames later, when the
                                        // result is shown.
                                        if (attemptStep > 0 && ++attemptStep == 15) {
                                            resultIcon = result == 1 ? 2 : 3;
                                            phase = 4;
                                            resultTimer = 0;
                                            showResult();
                                        }
                                        break update;
                                    case 4:
                                        // 15 frames after the result, the level is rebuilt in
                                        // place without leaving this state.
                                        if (++resultTimer >= 15) {
                                            result = 0;
                                            needsInit = true;
                                            phase = 2;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 22:
                                if (needsInit) {
                                    resetLevelState();
                                    setupArrowLevel(level);
                                    needsInit = false;
                                }
                                decayCooldowns();
                                // Phase 2 waits on timer 1, phase 0 plays each arrow for
                                // sequenceDelay, and phase 3 pauses 300 ms. Phase 1 takes the
                                // player's answer.
                                if (phase == 2 && isCooldownOver(1)) {
                                    phase = 0;
                                }
                                if (phase == 3 && isCooldownOver(1)) {
                                    phase = 1;
                                    idleTime = 0L;
                                }
                                if (phase == 0 && isCooldownOver(0)) {
                                    if (sequenceIndex >= arrowSequence.length) {
                                        phase = 3;
                                        sequenceIndex = 0;
                                        markTimer(1, 300);
                                    } else {
                                        showArrow(arrowSequence[sequenceIndex]);
                                        sequenceIndex++;
                                        markTimer(0, sequenceDelay);
                                    }
                                }
                                if (phase == 1) {
                                    updateTimer();
                                    if (result != 0) {
                                        setScrollOffset(11);
                                    } else if (isKeyPressed(10882)) {
                                        // 10882 equals 8192 | 2048 | 512 | 130, the four masks
                                        // tested in this block. When no other mask matches, the
                                        // arrow is 0. If several keys match, the last test that
                                        // matches wins.
                                        int arrow = 0;
                                        if (isKeyPressed(8192)) {
                                            arrow = 1;
                                        }
                                        if (isKeyPressed(512)) {
                                            arrow = 2;
                                        }
                                        if (isKeyPressed(130)) {
                                            arrow = 3;
                                        }
                                        showArrow(arrow);
                                        // A single wrong arrow ends the round. A right one
                                        // advances until the whole sequence has been entered.
                                        if (arrow == arrowSequence[sequenceIndex]) {
                                            if (++sequenceIndex >= arrowSequence.length) {
                                                result = 1;
                                            }
                                        } else {
                                            result = -1;
                                        }
                                    }
                                }
                                updateArrows();
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 23:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupKeypad();
                                    needsInit = false;
                                }
                                // Input is ignored until keypadIntro reaches 25.
                                if (keypadIntro >= 25) {
                                    updateTimer();
                                    int digit = -1;
                                    if (isKeyPressed(2048)) {
                                        keypadCursor = keypadRight[keypadCursor];
                                    }
                                    if (isKeyPressed(512)) {
                                        keypadCursor = keypadLeft[keypadCursor];
                                    }
                                    if (isKeyPressed(130)) {
                                        keypadCursor = keypadUp[keypadCursor];
                                    }
                                    if (isKeyPressed(8192)) {
                                        keypadCursor = keypadDown[keypadCursor];
                                    }
                                    // The cursor index is used as the digit itself, so cursor
                                    // positions must match digit values.
                                    if (isKeyPressed(1040)) {
                                        digit = keypadCursor;
                                    }
                                    if (digit != -1) {
                                        // Digits are appended in decimal: 4 then 2 gives 42. A
                                        // leading 0 counts as a digit but adds no value, so 0 then
                                        // 7 gives 7 with two digits entered.
                                        enteredValue = digit + enteredValue * 10;
                                        digitCount++;
                                    }
                                    // 131076 equals 131072 | 4. It removes the last digit, and
                                    // only while at least one digit has been entered.
                                    if (isKeyPressed(131076) && digitCount > 0) {
                                        enteredValue /= 10;
                                        digitCount--;
                                    }
                                    if ((inputTimer = (int) (inputTimer - frameDelta)) <= 0) {
                                        inputTimer = 0;
                                    }
                                    // Judged as soon as the required number of digits has been
                                    // entered; there is no separate confirm.
                                    if (digitCount >= inputDigits) {
                                        if (answerValue == enteredValue) {
                                            result = 1;
                                        } else {
                                            result = -1;
                                        }
                                        setScrollOffset(11);
                                    }
                                }
                                break update;
                            case 24:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupChain();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 0:
                                        updateTimer();
                                        // move the frame clockwise around the play area
                                        if (playMode == 2 || playMode == 1 && subMode == 1) {
                                            // Only in playMode 2, or sub-mode 1 of playMode 1, the
                                            // frame travels clockwise around the rectangle from x
                                            // 30 to 210 and y boxMinY to boxMaxY, 8 per step with
                                            // clamping at each corner.
                                            if (boxY == boxMinY && boxX + boxWidth < 210) {
                                                if ((boxX += 8) + boxWidth > 210) {
                                                    boxX = 210 - boxWidth;
                                                }
                                            } else if (boxX + boxWidth == 210 && boxY + boxHeight < boxMaxY) {
                                                if ((boxY += 8) + boxHeight > boxMaxY) {
                                                    boxY = boxMaxY - boxHeight;
                                                }
                                            } else if (boxY + boxHeight == boxMaxY && boxX > 30) {
                                                if ((boxX -= 8) < 30) {
                                                    boxX = 30;
                                                }
                                            } else if (boxX == 30 && boxY > boxMinY && (boxY -= 8) < boxMinY) {
                                                boxY = boxMinY;
                                            }
                                        }
                                        // startTiles must not be empty, or the modulo divides by
                                        // zero.
                                        if (isKeyTriggered(512)) {
                                            startCursor = (startCursor + startTiles.length - 1) % startTiles.length;
                                            break update;
                                        }
                                        if (isKeyTriggered(2048)) {
                                            startCursor = (startCursor + 1) % startTiles.length;
                                            break update;
                                        }
                                        if (isKeyPressed(1040)) {
                                            elapsedTicks = 0L;
                                            playSound(30);
                                            phase = 1;
                                            // Confirming lights the chosen start tile and begins
                                            // the chain.
                                            tiles[startTiles[startCursor]][8] = 1;
                                        }
                                        break update;
                                    case 1:
                                        // chainTimer drops to 0 on any change and counts up on
                                        // quiet frames. It reaches 5 after four frames in a row
                                        // with no change, and only then is the chain judged.
                                        if (chainTimer == 0) {
                                            chainTimer = 1;
                                        }
                                        // spread the chain reaction to linked tiles
                                        for (int i = 0; i < tiles.length; i++) {
                                            if (tiles[i][8] > 0 && tiles[i][8] < 4) {
                                                tiles[i][8]++;
                                                chainTimer = 0;
                                            }
                                            if (tiles[i][8] == 3) {
                                                if (tiles[i][6] > 0) {
                                                    int next = findTile(tiles[i][6]);
                                                    if (tiles[next][8] == 0) {
                                                        tiles[next][8] = 1;
                                                        if (tiles[next][5] == 1) {
                                                            hitCount++;
                                                        }
                                                        chainTimer = 0;
                                                    }
                                                }
                                                if (tiles[i][7] > 0) {
                                                    int next = findTile(tiles[i][7]);
                                                    if (tiles[next][8] == 0) {
                                                        tiles[next][8] = 1;
                                                        if (tiles[next][5] == 1) {
                                                            hitCount++;
                                                        }
                                                        chainTimer = 0;
                                                    }
                                                }
                                            }
                                        }
                                        if (chainTimer > 0) {
                                            chainTimer++;
                                        }
                                        if (chainTimer == 5) {
                                            if (hitCount == targetCount) {
                                                result = 1;
                                            } else {
                                                result = -1;
                                            }
                                            setScrollOffset(11);
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 25:
                                if (isKeyPressed(1040)) {
                                    // The first confirm within 4200 ms only back-dates the timer.
                                    // A confirm after that leaves; both count as acknowledging the
                                    // prompt.
                                    if (System.currentTimeMillis() - startTimeMillis < 4200L) {
                                        promptAcknowledged = true;
                                        startTimeMillis = System.currentTimeMillis() - 4200L;
                                    } else {
                                        promptAcknowledged = true;
                                        nextState = 3;
                                    }
                                }
                                break update;
                            case 26:
                                if (needsInit) {
                                    resetLevelState();
                                    setupPortraitLevel(level);
                                    needsInit = false;
                                }
                                // Phase 0 slides both panels in. Phase 1 plays, phase 2 shows the
                                // result panel sliding from -96, and phase 3 follows a loss.
                                if (phase == 0) {
                                    slideY = FixedMath.approachValue(slideY, 8, 268);
                                    panelSlideX = FixedMath.approachValue(panelSlideX, 20, 120);
                                    if (slideY == 268 && panelSlideX == 120) {
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    handleKeys();
                                    updateTimer();
                                    if (result != 0) {
                                        nextState = 0;
                                        playFeedback();
                                        phase = 2;
                                        resultSlideX = -96;
                                        if (result == 1) {
                                            // The result panel is held 300 ms after a win and 50
                                            // ms after a loss.
                                            markTimer(0, 300);
                                        } else {
                                            markTimer(0, 50);
                                        }
                                    }
                                }
                                if (phase == 2) {
                                    if ((resultSlideX = FixedMath.approachValue(resultSlideX, 20, 120)) == 120) {
                                        decayCooldowns();
                                        if (isCooldownOver(0)) {
                                            // A loss shows the result screen with retryAfterLoss
                                            // set, so result survives its exit. Phase 3 here then
                                            // rebuilds the level itself.
                                            if (result == -1) {
                                                markTimer(0, 500);
                                                phase = 3;
                                                playFeedback();
                                                resultSlideX = -96;
                                                markTimer(0, 1000);
                                                setScrollOffset(11);
                                                retryAfterLoss = true;
                                            } else {
                                                setScrollOffset(11);
                                            }
                                        }
                                    }
                                } else if (phase == 3) {
                                    // Raises the frame count to at least 6 on this state's frames.
                                    if (stateTicks[stateDepth] < 6) {
                                        stateTicks[stateDepth] = 6;
                                    }
                                    if ((resultSlideX = FixedMath.approachValue(resultSlideX, 20, 120)) == 120) {
                                        decayCooldowns();
                                        if (isCooldownOver(0)) {
                                            result = 0;
                                            needsInit = true;
                                        }
                                    }
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 27:
                                if (needsInit) {
                                    resetLevelState();
                                    setupOptionLevel();
                                    needsInit = false;
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                switch (phase) {
                                    case 0:
                                        // Input opens once countDown() has run out.
                                        if (countDown() <= 0L) {
                                            phase = 1;
                                            idleTime = 0L;
                                        }
                                        break update;
                                    case 1:
                                        updateTimer();
                                        if (confirmTimer < 0) {
                                            // With up to three options, left and right wrap along
                                            // one line. With four, up or down adds 2 modulo 4, and
                                            // left or right toggles between 0 and 1 or between 2
                                            // and 3. For example 3 becomes 2 and 0 becomes 1. If a
                                            // sideways key is held, it wins over up and down.
                                            if (optionCount <= 3) {
                                                if (isKeyTriggered(512)) {
                                                    selectedOption = (selectedOption + optionCount - 1) % optionCount;
                                                } else if (isKeyTriggered(2048)) {
                                                    selectedOption = (selectedOption + 1) % optionCount;
                                                }
                                            } else if (!isKeyTriggered(512) && !isKeyTriggered(2048)) {
                                                if (isKeyTriggered(130) || isKeyTriggered(8192)) {
                                                    selectedOption = (selectedOption + 2) % 4;
                                                }
                                            } else if (selectedOption < 2) {
                                                selectedOption = (selectedOption + 1) % 2;
                                            } else {
                                                selectedOption = (selectedOption - 2 + 1) % 2 + 2;
                                            }
                                        }
                                        // A confirm starts a count from 0. The answer is judged
                                        // when the count reaches 10, and selection is frozen until
                                        // then.
                                        if (confirmTimer >= 0) {
                                            if (confirmTimer == 10) {
                                                // Compares the option's value, not its index, with
                                                // targetOption.
                                                if (optionValues[selectedOption] == targetOption) {
                                                    result = 1;
                                                } else {
                                                    result = -1;
                                                }
                                                setScrollOffset(11);
                                            } else {
                                                confirmTimer++;
                                            }
                                        }
                                        if (isKeyPressed(1040) && confirmTimer < 0) {
                                            confirmTimer = 0;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 28:
                                if (needsInit) {
                                    resetLevelState();
                                    setupGridLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    slideY = FixedMath.approachValue(slideY, 8, 280);
                                    panelSlideX = FixedMath.approachValue(panelSlideX, 20, 120);
                                    if (slideY == 280 && panelSlideX == 120) {
                                        phase = 1;
                                        gridStep = 0;
                                        nextGridTarget();
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    handleKeys();
                                    updateTimer();
                                    // Only a correct pick advances gridStep, which is
                                    // short-circuited on a miss. On a miss or the final target,
                                    // result is left as it is.
                                    if (result != 0 && result != -1 && ++gridStep < gridRows * gridColumns) {
                                        result = 0;
                                        nextState = 0;
                                        nextGridTarget();
                                    }
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 29:
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupReactionLevel(level);
                                    needsInit = false;
                                }
                                updateStep();
                                break update;
                            case 30:
                                if (needsInit) {
                                    resetLevelState();
                                    setupPairLevel();
                                    needsInit = false;
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                updateTimer();
                                // Selection and confirm are locked while the 10-frame delay runs.
                                if (isKeyTriggered(512) && confirmDelay < 0) {
                                    selectedOption = (selectedOption + optionCount - 1) % optionCount;
                                } else if (isKeyTriggered(2048) && confirmDelay < 0) {
                                    selectedOption = (selectedOption + 1) % optionCount;
                                } else if (isKeyPressed(1040) && confirmDelay < 0) {
                                    // The correct option's value is recorded when confirming,
                                    // whether or not the pick is right.
                                    answerHistory[historyIndex] = optionValues[correctOption];
                                    confirmDelay = 10;
                                }
                                if (confirmDelay > 0 && --confirmDelay == 0) {
                                    if (selectedOption == correctOption) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    setScrollOffset(11);
                                }
                                break update;
                            case 32:
                                if (needsInit) {
                                    resetLevelState();
                                    setupMazeLevel(level);
                                    // Regenerates until setupMazeLevel clears mazeRebuildNeeded;
                                    // the loop never ends if it never does.
                                    while (mazeRebuildNeeded) {
                                        setupMazeLevel(level);
                                    }
                                    needsInit = false;
                                }
                                // A move costs one of movesLeft only when its 4-frame delay runs
                                // out, not when the key is pressed.
                                if (moveDelay > 0 && --moveDelay <= 0) {
                                    movesLeft--;
                                }
                                if (moveDelay <= 0) {
                                    prevColumn = cursorColumn;
                                    prevRow = cursorRow;
                                    boolean atExit = false;
                                    for (int i = 0; i < exitCount; i++) {
                                        if (cursorColumn == exitColumns[i] && cursorRow == exitRows[i]) {
                                            atExit = true;
                                            break;
                                        }
                                    }
                                    if (!atExit) {
                                        // move only where neither cell has a wall between them
                                        boolean moved = false;
                                        if (hasFlag(2048)) {
                                            if (cursorColumn < mazeWidth - 1 && mazeCells[cursorColumn + 1][cursorRow].openSides[0] != 1
                                                    && mazeCells[cursorColumn][cursorRow].openSides[2] == 0) {
                                                cursorColumn++;
                                                moved = true;
                                            }
                                        } else if (hasFlag(512)) {
                                            if (cursorColumn > 0 && mazeCells[cursorColumn - 1][cursorRow].openSides[2] != 1
                                                    && mazeCells[cursorColumn][cursorRow].openSides[0] == 0) {
                                                cursorColumn--;
                                                moved = true;
                                            }
                                        } else if (hasFlag(130)) {
                                            if (cursorRow > 0 && mazeCells[cursorColumn][cursorRow - 1].openSides[3] != 1
                                                    && mazeCells[cursorColumn][cursorRow].openSides[1] == 0) {
                                                cursorRow--;
                                                moved = true;
                                            }
                                        } else if (hasFlag(8192) && cursorRow < mazeHeight - 1
                                                && mazeCells[cursorColumn][cursorRow + 1].openSides[1] != 1
                                                && mazeCells[cursorColumn][cursorRow].openSides[3] == 0) {
                                            cursorRow++;
                                            moved = true;
                                        }
                                        if (moved) {
                                            moveDelay = 4;
                                            moveLatched = false;
                                        }
                                    }
                                }
                                if (isCooldownOver(0)) {
                                    // flip the switching walls
                                    for (int i = 0; i < toggleCount; i++) {
                                        int column = toggleCells[i << 1];
                                        int row = toggleCells[(i << 1) + 1];
                                        MazeWalker cell = mazeCells[column][row];
                                        if (cell.hasNext) {
                                            if (cell.openSides[cell.chosenDirection] == 0) {
                                                cell.openSides[cell.chosenDirection] = 1;
                                                cell.openSides[cell.nextDirection] = 0;
                                            } else {
                                                cell.openSides[cell.chosenDirection] = 0;
                                                cell.openSides[cell.nextDirection] = 1;
                                            }
                                        }
                                    }
                                    markTimer(0, 2000);
                                }
                                for (int i = 0; i < exitCount; i++) {
                                    // The exit only counts once the move delay has reached 0. A
                                    // move that ends on an exit therefore wins on the frame its
                                    // delay expires.
                                    if (cursorColumn == exitColumns[i] && cursorRow == exitRows[i] && moveDelay == 0) {
                                        result = 1;
                                        setScrollOffset(11);
                                    }
                                }
                                updateTimer();
                                decayCooldowns();
                                board.recycleFinished();
                                // If the last move lands on an exit, result is already 1 on that
                                // frame, so running out of moves does not also count as a loss.
                                if (movesLeft <= 0 && result != 1) {
                                    result = -1;
                                    setScrollOffset(11);
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 33:
                                if (needsInit) {
                                    resetLevelState();
                                    setupCatchLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0 && (slideY = FixedMath.approachValue(slideY, 8, 278)) == 278) {
                                    phase = 1;
                                    idleTime = 0L;
                                }
                                if (phase == 1) {
                                    handleKeys();
                                    updateTimer();
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 34:
                                if (needsInit) {
                                    resetLevelState();
                                    initOddWordGame();
                                    needsInit = false;
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                updateTimer();
                                // Input is ignored for two frames per word choice while the
                                // choices appear.
                                if (revealStep < wordChoices.length << 1) {
                                    revealStep++;
                                    break update;
                                }
                                if (isKeyTriggered(130)) {
                                    selectedOption = (selectedOption + wordChoices.length - 1) % wordChoices.length;
                                    break update;
                                }
                                if (isKeyTriggered(8192)) {
                                    selectedOption = (selectedOption + 1) % wordChoices.length;
                                    break update;
                                }
                                if (isKeyPressed(1040)) {
                                    if (selectedOption == correctWordIndex) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    setScrollOffset(11);
                                }
                                break update;
                            case 35:
                                if (needsInit) {
                                    resetLevelState();
                                    setupPictureLevel();
                                    needsInit = false;
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                updateTimer();
                                board.recycleFinished();
                                // The same selection rules as state 27 apply here; this state
                                // compares the index with correctChoice.
                                if (confirmDelay < 0) {
                                    if (choiceList.length <= 3) {
                                        if (isKeyTriggered(512)) {
                                            selectedOption = (selectedOption + choiceList.length - 1) % choiceList.length;
                                        } else if (isKeyTriggered(2048)) {
                                            selectedOption = (selectedOption + 1) % choiceList.length;
                                        }
                                    } else if (!isKeyTriggered(512) && !isKeyTriggered(2048)) {
                                        if (isKeyTriggered(130) || isKeyTriggered(8192)) {
                                            selectedOption = (selectedOption + 2) % 4;
                                        }
                                    } else if (selectedOption < 2) {
                                        selectedOption = (selectedOption + 1) % 2;
                                    } else {
                                        selectedOption = (selectedOption - 2 + 1) % 2 + 2;
                                    }
                                }
                                if (isKeyPressed(1040) && confirmDelay < 0) {
                                    confirmDelay = 10;
                                }
                                if (confirmDelay > 0 && --confirmDelay == 0) {
                                    if (selectedOption == correctChoice) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    setScrollOffset(11);
                                }
                                break update;
                            case 36:
                                if (needsInit) {
                                    resetLevelState();
                                    setupMathLevel(level);
                                    // Below level 20, rebuilds until targetResult is not negative.
                                    while (targetResult < 0 && level < 20) {
                                        setupMathLevel(level);
                                    }
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    // Fades in by 15 per frame once introFinished is set, starting
                                    // play at 255.
                                    if (introFinished) {
                                        fadeAlpha += 15;
                                    }
                                    if (fadeAlpha >= 255) {
                                        fadeAlpha = 255;
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    handleKeys();
                                    nextState = 0;
                                    // result is cleared on every frame of this phase. A loss is
                                    // set and acted upon within the same frame, by the check at
                                    // the end of this phase.
                                    result = 0;
                                    updateTimer();
                                    if (isKeyPressed(1040)) {
                                        if (hardMode) {
                                            // Hard mode accepts each number index once and stores
                                            // its value negated. Normal mode stores the cursor
                                            // position plus one, used below as a symbol index.
                                            boolean alreadyChosen = false;
                                            for (int i = 0; i < answerCount; i++) {
                                                if (chosenNumbers[i] == cursorIndex) {
                                                    alreadyChosen = true;
                                                }
                                            }
                                            if (!alreadyChosen) {
                                                answers[answerCount] = -numberValues[cursorIndex];
                                                chosenNumbers[answerCount] = cursorIndex;
                                                answerCount++;
                                            }
                                        } else {
                                            answers[answerCount] = cursorIndex + 1;
                                            answerCount++;
                                        }
                                        if (answerCount >= answers.length) {
                                            // fill the chosen answers into the expression template
                                            int answerIndex = 0;
                                            String expression = "";
                                            // Tokens are parsed as integers, and -7 ends the
                                            // template. In hard mode every non-negative token
                                            // takes the next stored answer as text. In normal mode
                                            // tokens -4 to -1 are blanks filled in order with the
                                            // symbol for the stored answer. Other negative tokens
                                            // always insert symbolTexts at twice their magnitude.
                                            for (int i = 0; i < expressionTokens.size(); i++) {
                                                int token = Integer.parseInt((String) expressionTokens.elementAt(i));
                                                if (token == -7) {
                                                    break;
                                                }
                                                if (hardMode) {
                                                    if (token < 0) {
                                                        expression = new StringBuffer().append(expression)
                                                                .append(symbolTexts[-token << 1]).toString();
                                                    } else {
                                                        expression = new StringBuffer().append(expression)
                                                                .append(answers[answerIndex]).toString();
                                                        answerIndex++;
                                                    }
                                                } else if (token < 0) {
                                                    if (token >= -4 && token < 0) {
                                                        int answer = answers[answerIndex];
                                                        answerIndex++;
                                                        expression = new StringBuffer().append(expression)
                                                                .append(symbolTexts[answer << 1]).toString();
                                                    } else {
                                                        expression = new StringBuffer().append(expression)
                                                                .append(symbolTexts[-token << 1]).toString();
                                                    }
                                                } else {
                                                    expression = new StringBuffer().append(expression).append(token)
                                                            .toString();
                                                }
                                            }
                                            parseExpression(expression);
                                            boolean correct;
                                            // compareMode 0 needs an exact match with
                                            // targetResult. -1 needs the value to be below
                                            // compareValue; any other mode needs it to be above.
                                            if (compareMode == 0) {
                                                correct = targetResult == evaluateExpression();
                                            } else if (compareMode == -1) {
                                                correct = compareValue > evaluateExpression();
                                            } else {
                                                correct = compareValue < evaluateExpression();
                                            }
                                            int outcome;
                                            if (correct) {
                                                outcome = 1;
                                            } else {
                                                outcome = -1;
                                            }
                                            result = outcome;
                                            if (outcome == 1) {
                                                markTimer(0, 1000);
                                                phase = 2;
                                            }
                                            resultColumns = GameLayout.mazeColumns;
                                        }
                                    }
                                    // Removes the last entry and clamps the count at 0, so the
                                    // slot at index 0 is cleared even when nothing was entered.
                                    if (isKeyPressed(131072)) {
                                        if (--answerCount < 0) {
                                            answerCount = 0;
                                        }
                                        answers[answerCount] = 0;
                                    }
                                    if (result == -1) {
                                        phase = 2;
                                        markTimer(0, 1000);
                                    }
                                }
                                if (phase == 2) {
                                    decayCooldowns();
                                    if (isCooldownOver(0)) {
                                        setScrollOffset(11);
                                    }
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 37:
                                if (needsInit) {
                                    resetLevelState();
                                    setupRingLevel();
                                    needsInit = false;
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                updateTimer();
                                if (isKeyPressed(1040)) {
                                    // the bar must lie within the ring's inner and outer edge
                                    int ratio = divFixed(mulFixed(polygonSides - 2 << 16, 102943), polygonSides << 16);
                                    // ringSize divided by the sine of that half angle. A triangle
                                    // (sine 0.5) gives twice ringSize; a square gives about 1.41
                                    // times, so ringSize 10 yields 14.
                                    int innerSize = divFixed(ringSize << 16, sinFixed(ratio)) >> 16;
                                    int outerEdge = polygonRadius + ringSize / 2;
                                    int innerEdge = polygonRadius - innerSize / 2;
                                    // Both ends of the bar must fall between polygonRadius -
                                    // innerSize / 2 and polygonRadius + ringSize / 2.
                                    if (barX - barWidth / 2 >= innerEdge && barX + barWidth / 2 <= outerEdge) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    setScrollOffset(11);
                                    ringActive = false;
                                }
                                if (ringActive) {
                                    // ringGrowing turns at ringMaxSize and ringMinSize; a size of
                                    // 0 leaves the direction unchanged.
                                    if (ringSize != 0) {
                                        boolean wasGrowing = ringGrowing;
                                        if (ringSize >= ringMaxSize) {
                                            ringGrowing = false;
                                        }
                                        if (ringSize <= ringMinSize) {
                                            ringGrowing = true;
                                        }
                                    }
                                    // The bar reverses at barMaxX and barMinX.
                                    if (barMovingRight) {
                                        barX += barSpeed;
                                    } else {
                                        barX -= barSpeed;
                                    }
                                    if (barX >= barMaxX) {
                                        barMovingRight = false;
                                    }
                                    if (barX <= barMinX) {
                                        barMovingRight = true;
                                    }
                                    // 411774 is a full turn in 16.16 fixed point
                                    if (rotateBackward) {
                                        if ((angle -= toRadians(angleStep << 16)) <= 0) {
                                            angle = 411774;
                                        }
                                    } else if ((angle += toRadians(angleStep << 16)) >= 411774) {
                                        angle = 0;
                                    }
                                    buildBar(barShape, barX, shapeStyle);
                                    buildPolygon(polygonSides, polygonRadius, shapeStyle);
                                    transformPolygon(angle, outlineStyle);
                                    transformOutline(angle, outlineStyle);
                                    // The ball is kept inside x 0 to 240 and y 20 to 265, with a
                                    // margin of polygonRadius + ringSize / 2. For example radius
                                    // 40 and ringSize 10 keep ballX within 45 to 195.
                                    if (ballX + polygonRadius + ringSize / 2 > 240) {
                                        ballX = 240 - polygonRadius - ringSize / 2;
                                        ballVelX = -ballVelX;
                                    }
                                    if (ballX - polygonRadius - ringSize / 2 < 0) {
                                        ballX = polygonRadius + ringSize / 2;
                                        ballVelX = -ballVelX;
                                    }
                                    if (ballY + polygonRadius + ringSize / 2 > 265) {
                                        ballY = 265 - polygonRadius - ringSize / 2;
                                        ballVelY = -ballVelY;
                                    }
                                    if (ballY - polygonRadius - ringSize / 2 < 20) {
                                        ballY = polygonRadius + 20 + ringSize / 2;
                                        ballVelY = -ballVelY;
                                    }
                                    ballDrawX = ballX;
                                    ballDrawY = ballY;
                                }
                                break update;
                            case 38:
                                updateRoutes();
                                break update;
                            case 39:
                                updateSelection();
                                break update;
                            case 40:
                                updateConfirm();
                                // For every action, choice 0 carries it out and choice 1 returns.
                                // Sound 24 plays on every confirm.
                                if (isKeyPressed(1040)) {
                                    if (confirmAction == 52) {
                                        if (confirmChoice == 0) {
                                            resetProgress();
                                            gameMode = 2;
                                            setHoverTarget(0);
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    if (confirmAction == 58) {
                                        if (confirmChoice == 0) {
                                            setHoverTarget(menuTargets[categoryIndex << 1]);
                                            resetGameState();
                                            panelSlide = -200;
                                            menuActive = true;
                                            playMusic(getMenuKind());
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    if (confirmAction == 54) {
                                        if (confirmChoice == 0) {
                                            restartRequested = true;
                                            savedStyle = textColor;
                                            gameMode = 2;
                                            setHoverTarget(0);
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    // Clearing running ends the loop in run(), which saves and
                                    // quits.
                                    if (confirmAction == 53) {
                                        if (confirmChoice == 0) {
                                            running = false;
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    // Sets both sound flags together, then returns to menu state 3
                                    // whichever choice was made.
                                    if (confirmAction == 55) {
                                        if (confirmChoice == 0) {
                                            soundEnabled = true;
                                            soundEffectsEnabled = true;
                                        }
                                        if (confirmChoice == 1) {
                                            soundEnabled = false;
                                            soundEffectsEnabled = false;
                                        }
                                        setHoverTarget(3);
                                        resetPending();
                                    }
                                    if (confirmAction == 59) {
                                        if (confirmChoice == 0) {
                                            clearSaveData();
                                            resetUnlocks();
                                            tutorialStage = 0;
                                            showMessage(104, false);
                                            persistState(true);
                                        } else {
                                            nextState = 3;
                                        }
                                    }
                                    if (confirmAction == 464) {
                                        if (confirmChoice == 0) {
                                            setScrollOffset(54);
                                        } else {
                                            nextState = 3;
                                        }
                                    }
                                    playSound(24);
                                }
                                break update;
                            case 41: {
                                textColor = 0;
                                loadConfig(choiceGridA, choiceGridAOffsets);
                                handleMenuInput();
                                categoryRow = 0;
                                // The hint is (225 or 228) plus the selection. Items after the
                                // first whose field 2 is 0 use (1409 or 1411) plus the selection
                                // minus one instead.
                                int hintId = (playMode == 1 ? 225 : 228) + selection;
                                drawPanel2(selection > 0 && choiceGridA[selection][2] == 0
                                        ? (playMode == 1 ? 1409 : 1411) + selection - 1 : hintId, 0);
                                if (isSelectConfirmed() && isUnlocked(selection)) {
                                    // In playMode 1, item 0 opens state 57 and items 1 and 2 start
                                    // a game. Otherwise the items choose playMode 0, 2 or 3.
                                    if (playMode == 1) {
                                        playMode = 1;
                                        subMode = selection;
                                        if (selection == 0) {
                                            setScrollOffset(57);
                                        }
                                        if (selection == 1) {
                                            prepareGame();
                                            startGame();
                                        }
                                        if (selection == 2) {
                                            prepareGame();
                                            startGame();
                                        }
                                    } else {
                                        if (selection == 0) {
                                            playMode = 0;
                                            setScrollOffset(5);
                                        }
                                        if (selection == 1) {
                                            playMode = 2;
                                            setScrollOffset(42);
                                        }
                                        if (selection == 2) {
                                            playMode = 3;
                                            setScrollOffset(43);
                                        }
                                    }
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 42: {
                                loadConfig(trialMenuItems, trialMenuLayout);
                                handleMenuInput();
                                // Row 5 stores triples, with the game id in the second slot. For
                                // example selection 2 reads index 7.
                                categoryIndex = cardTable[5][selection * 3 + 1];
                                if (isUnlocked(selection)) {
                                    drawPanel2(selection + 495, 0);
                                } else {
                                    drawPanel2(233, 0);
                                }
                                previewGame(categoryIndex);
                                if (isSelectConfirmed() && isUnlocked(selection)) {
                                    setScrollOffset(6);
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 43: {
                                loadConfig(challengeMenuItems, challengeMenuLayout);
                                handleMenuInput();
                                // Row 6 stores triples as well.
                                categoryIndex = cardTable[6][selection * 3 + 1];
                                if (isUnlocked(selection)) {
                                    drawPanel2(categoryIndex + 465, 0);
                                } else {
                                    drawPanel2(234, 0);
                                }
                                previewGame(categoryIndex);
                                if (isSelectConfirmed() && isUnlocked(selection)) {
                                    setScrollOffset(6);
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 44:
                                if (isKeyPressed(1040)) {
                                    // In phase 1, an early confirm jumps to 520 and shows the full
                                    // score times 10, and one between 580 and 710 jumps to 710.
                                    // After three taps, a confirm restarts the sequence.
                                    if (phase == 1) {
                                        if (elapsedTicks < 500L) {
                                            elapsedTicks = 520L;
                                            displayedScore = getTotalScore() * 10;
                                            stopSoundThread(40);
                                            playSound(35);
                                        } else if (elapsedTicks > 580L && elapsedTicks < 710L) {
                                            elapsedTicks = 710L;
                                        } else if (tapCount >= 3) {
                                            phase = 0;
                                            tapCount = 0;
                                            elapsedTicks = 0L;
                                            startTimeMillis = System.currentTimeMillis();
                                            releaseSprites();
                                            SpriteSheetRenderer.screenSource = null;
                                            SpriteSheetRenderer.screenTarget = null;
                                        }
                                    } else if (tapCount < 3) {
                                        elapsedTicks = 249L;
                                        stopSoundThread(40);
                                        playSound(34);
                                        tapCount = 3;
                                    } else {
                                        gameMode = 2;
                                        setHoverTarget(0);
                                        tutorialStage = 1;
                                        pendingFlagB = false;
                                        if (isFirstRun()) {
                                            pendingFlagA = true;
                                        }
                                        if (playMode == 1 && subMode == 0 && !isFirstRun()) {
                                            pendingFlagB = true;
                                        }
                                    }
                                }
                                break update;
                            case 45:
                                // Incremented before the tests: input is cleared while the count
                                // is 1 to 19. A confirm at 21 to 40 jumps to 41, and one at 80 or
                                // later leaves.
                                if ((elapsedTicks += 1L) < 20L) {
                                    resetPending();
                                }
                                if (isKeyPressed(1040)) {
                                    if (elapsedTicks >= 80L) {
                                        exitRequested = true;
                                        gameMode = 2;
                                        setHoverTarget(0);
                                    } else if (elapsedTicks <= 40L && elapsedTicks > 20L) {
                                        elapsedTicks = 41L;
                                        shownScore = finalScore;
                                    }
                                }
                                // Hit once, whether by the jump or by counting up, because the
                                // next frame moves the count to 42.
                                if (elapsedTicks == 41L) {
                                    stopSoundThread(40);
                                    playSound(35);
                                }
                                break update;
                            case 46: {
                                loadConfig(infoMenuItems, infoMenuLayout);
                                handleMenuInput();
                                drawPanel2(selection + 418, 0);
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (isSelectConfirmed()) {
                                    if (selection == 0) {
                                        setScrollOffset(47);
                                    }
                                    if (2 == selection) {
                                        setScrollOffset(48);
                                    }
                                    if (selection == 1) {
                                        setScrollOffset(49);
                                    }
                                    if (3 == selection) {
                                        setScrollOffset(71);
                                    }
                                }
                                break update;
                            }
                            case 47:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            case 48: {
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                // total play time as h:mm:ss
                                long playTime = elapsedMillis + System.currentTimeMillis() - sessionStartMillis;
                                String[] row = statRows[2];
                                // For example 3,725,000 ms gives 3725 s, which shows as 1:02:05.
                                // Hours are not padded.
                                long totalSeconds = playTime / 1000L;
                                long seconds = totalSeconds % 60L;
                                long totalMinutes = totalSeconds / 60L;
                                long minutes = totalMinutes % 60L;
                                long hours = totalMinutes / 60L;
                                row[1] = new StringBuffer().append(hours).append(":").append(minutes < 10L ? "0" : "")
                                        .append(minutes).append(":").append(seconds < 10L ? "0" : "").append(seconds)
                                        .toString();
                                // A plain break, so this state also runs handleSpecialInput().
                                break;
                            }
                            case 49:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (isKeyPressed(512)) {
                                    // The gallery has 9 entries and wraps at both ends.
                                    galleryIndex = (galleryIndex + 9 - 1) % 9;
                                    showLabel(galleryImageId(), 0, 70, 13, 242, 155, 56, 0, 3);
                                }
                                if (isKeyPressed(2048)) {
                                    galleryIndex = (galleryIndex + 1) % 9;
                                    showLabel(galleryImageId(), 0, 70, 13, 242, 155, 56, 0, 3);
                                }
                                break update;
                            case 50:
                                handlePageInput();
                                break update;
                            case 51:
                                updateLevelMenu();
                                break update;
                            case 52:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (galleryMode != 1) {
                                    if (isKeyPressed(130) || isKeyPressed(8192)) {
                                        galleryView = (galleryView + 1) % 2;
                                    }
                                    // Left from item 0 goes to the last item of the previous
                                    // category, wrapping over 7 categories. Each category must
                                    // hold at least one item, or the modulo divides by zero.
                                    if (isKeyPressed(512)) {
                                        if (galleryItem > 0) {
                                            galleryItem--;
                                        } else {
                                            galleryCategory = (galleryCategory + 6) % 7;
                                            int itemCount = cardTable[galleryCategory].length / 3;
                                            if (galleryCategory < 5) {
                                                itemCount = cardTable[galleryCategory].length / 2;
                                            }
                                            galleryItem = (galleryItem + itemCount - 1) % itemCount;
                                        }
                                    }
                                    if (isKeyPressed(2048)) {
                                        int itemCount = cardTable[galleryCategory].length / 3;
                                        if (galleryCategory < 5) {
                                            itemCount = cardTable[galleryCategory].length / 2;
                                        }
                                        // itemCount becomes the last index. Moving right from it
                                        // goes to item 0 of the next category.
                                        if (galleryItem < --itemCount) {
                                            galleryItem++;
                                        } else {
                                            galleryItem = 0;
                                            galleryCategory = (galleryCategory + 1) % 7;
                                        }
                                    }
                                    // the first five categories store pairs, the others triples
                                    if (galleryCategory < 5) {
                                        galleryImage = cardTable[galleryCategory][(galleryItem << 1) + 1];
                                    } else {
                                        galleryImage = cardTable[galleryCategory][galleryItem * 3 + 1];
                                    }
                                }
                                break update;
                            case 53: {
                                // Slides in by 32 per frame to 0, then waits for input (state 1).
                                // State 2 slides out by 32 to 100 and acts on the message.
                                if (panelState == 0) {
                                    if ((lastPosition -= 32) <= 0) {
                                        lastPosition = 0;
                                        panelState = 1;
                                    }
                                    break update;
                                }
                                if (panelState == 2) {
                                    if ((lastPosition += 32) >= 100) {
                                        lastPosition = 100;
                                        currentText = null;
                                        // When closing, message 105 starts the game, 412 returns,
                                        // and -1 shows pendingMessage again messageRepeats more
                                        // times. Every other message goes to menu state 2.
                                        if (105 == messageId) {
                                            displayScore = getTotalScore();
                                            prepareGame();
                                            startGame();
                                        } else if (412 == messageId) {
                                            nextState = 3;
                                        } else if (-1 == messageId) {
                                            if (messageRepeats > 0) {
                                                setMessage(pendingMessage, false);
                                                messageRepeats--;
                                            } else {
                                                setHoverTarget(2);
                                            }
                                        } else {
                                            setHoverTarget(2);
                                        }
                                    }
                                    break update;
                                }
                                int pageBefore = currentPage;
                                // 9232 equals 8192 | 1040. It pages forward, stopping at the last
                                // page; 130 pages back, stopping at 0.
                                if (isKeyPressed(9232) && ++currentPage >= pageCount) {
                                    currentPage = pageCount - 1;
                                }
                                if (isKeyPressed(130) && --currentPage <= 0) {
                                    currentPage = 0;
                                }
                                // 262144 closes the panel from any page.
                                if (panelState == 1 && isKeyPressed(262144)) {
                                    panelState = 2;
                                }
                                // pageBefore is taken before this frame's paging. A press that
                                // turns to the last page therefore does not also close the panel;
                                // only a later press does.
                                if (panelState == 1 && isKeyPressed(1040) && pageBefore == pageCount - 1) {
                                    panelState = 2;
                                }
                                break update;
                            }
                            case 54:
                                handleCodeInput();
                                break update;
                            case 55:
                                // 2560 equals 2048 | 512, and toggles between the two options.
                                if (isKeyPressed(2560)) {
                                    optionToggle = (optionToggle + 1) % 2;
                                    playSound(19);
                                }
                                if (isKeyPressed(263184)) {
                                    playSound(24);
                                    // Sets the bit with value 2 in byte 394 and stores the option
                                    // in byte 382. On a first run nothing is saved here.
                                    saveData[394] |= 2;
                                    saveData[382] = (byte) optionToggle;
                                    if (!isFirstRun()) {
                                        persistState(true);
                                    }
                                    setHoverTarget(56);
                                }
                                if (isKeyPressed(131072)) {
                                    setHoverTarget(54);
                                }
                                break update;
                            case 56:
                                handleDateInput();
                                break update;
                            case 57:
                                updatePanel();
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (isKeyPressed(263184)) {
                                    // Screens run 0, then rules, then start. Confirming on the
                                    // start screen begins the game.
                                    if (activeScreen == 0) {
                                        activeScreen = rulesScreen;
                                        showLabel(panelImageId, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else if (activeScreen == startScreen) {
                                        displayScore = getTotalScore();
                                        prepareGame();
                                        startGame();
                                    } else if (activeScreen == rulesScreen) {
                                        activeScreen = startScreen;
                                        showLabel(123, 0, 0, 15, 40, 135, 160, 0, 8);
                                    }
                                }
                                // bonusStep follows the confirm choice while the rules screen is
                                // shown.
                                if (activeScreen == rulesScreen) {
                                    updateConfirm();
                                    bonusStep = confirmChoice;
                                }
                                break update;
                            case 58:
                                updatePanel();
                                if (isKeyPressed(263184)) {
                                    if (activeScreen == 0) {
                                        activeScreen = introScreen;
                                        showLabel(panelImageId, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else if (activeScreen == introScreen) {
                                        activeScreen = startScreen;
                                        showLabel(panelImageId + 1, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else if (activeScreen == startScreen) {
                                        unlockAchievements();
                                        // Goes to state 59 when grantNewItems() returns true, or
                                        // when byte 327 is 5 in sub-mode 0; otherwise to 67.
                                        if (!grantNewItems() && (saveData[327] != 5 || subMode != 0)) {
                                            setHoverTarget(67);
                                        } else {
                                            setHoverTarget(59);
                                        }
                                    }
                                }
                                break update;
                            case 59:
                                elapsedTicks += 1L;
                                // Page 0 accepts a confirm only after 50 frames and moves to page
                                // 1 if there are rewards. Page 1 waits 50 frames for one reward
                                // and 70 for more, and ignores confirm on a first run. Input is
                                // cleared while waiting.
                                if (rewardPage == 0) {
                                    updatePanel();
                                    if (elapsedTicks > 50L && isKeyPressed(1040)) {
                                        if (rewardCount > 0) {
                                            elapsedTicks = 0L;
                                            drawPanel2(110, 40);
                                            rewardPage = 1;
                                            break update;
                                        }
                                        setHoverTarget(67);
                                        break update;
                                    }
                                    resetPending();
                                    break update;
                                }
                                if (rewardCount == 1 && elapsedTicks > 50L || rewardCount > 1 && elapsedTicks > 70L) {
                                    if (isKeyPressed(1040) && !isFirstRun()) {
                                        setHoverTarget(67);
                                    }
                                    break update;
                                }
                                resetPending();
                                break update;
                            case 60:
                                if (isKeyPressed(1040)) {
                                    setHoverTarget(menuTargets[categoryIndex << 1]);
                                    resetGameState();
                                    panelSlide = -200;
                                    menuActive = true;
                                }
                                break update;
                            case 61:
                                if (isKeyPressed(1040)) {
                                    gameMode = 4;
                                    setHoverTarget(0);
                                }
                                break update;
                            case 62:
                                if (needsInit) {
                                    resetLevelState();
                                    buildLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    if (isKeyPressed(512)) {
                                        moveDir = -1;
                                        phase = 1;
                                        playFeedback();
                                    }
                                    if (isKeyPressed(2048)) {
                                        moveDir = 1;
                                        phase = 1;
                                        playFeedback();
                                    }
                                }
                                if (phase == 1) {
                                    int ticks = stateTicks[stateDepth];
                                    // Over four frames the offset grows to moveDir * 524288. The
                                    // segments rotate on the fourth frame.
                                    moveCount = moveDir * 524288 * ticks / 4;
                                    if (ticks == 4) {
                                        rotateSegments();
                                        computeScrollLimit();
                                        phase = 2;
                                    }
                                }
                                if (phase == 2) {
                                    boolean wasAbove = cursorY < restY;
                                    dropSpeed += 5;
                                    boolean wasBeforeTarget = cursorY <= targetY;
                                    cursorY += dropSpeed;
                                    // bounce off the resting line, losing speed each time
                                    if (dropSpeed > 0 && cursorY >= restY) {
                                        if (wasAbove) {
                                            overshot = true;
                                        }
                                        playFeedback();
                                        cursorY = restY;
                                        // Each bounce reverses the speed and divides it by 4 with
                                        // an arithmetic shift, which rounds toward negative
                                        // infinity: 40 becomes -10, while 5 becomes -2. The drop
                                        // settles back to phase 0 once the speed is at most 1 in
                                        // size.
                                        if (Math.abs(dropSpeed = -dropSpeed >> 2) <= 1) {
                                            phase = 0;
                                        }
                                    }
                                    // Caught only on the frame it crosses targetY in the
                                    // target column. A drop that starts already below the target
                                    // is not caught.
                                    if (cursorX == targetX && cursorY >= targetY && wasBeforeTarget) {
                                        cursorY = targetY;
                                        phase = 3;
                                        playFeedback();
                                    }
                                }
                                updateTimer();
                                // The win is confirmed once the state has run at least 12 frames.
                                if (phase == 3 && stateTicks[stateDepth] >= 12) {
                                    result = 1;
                                    setScrollOffset(11);
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 63:
                                updateGame();
                                break update;
                            case 64:
                                if (needsInit) {
                                    resetLevelState();
                                    initLanes();
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    // 120 - 16 * ticks first reaches 0 or below at tick 8, which
                                    // ends the intro.
                                    if (Math.max(0, 120 - (stateTicks[stateDepth] << 4)) <= 0) {
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                    // Re-armed on every intro frame, so both timers start counting
                                    // when phase 1 begins.
                                    markTimer(0, shuffleInterval);
                                    markTimer(1, peekDelay);
                                }
                                if (phase == 1) {
                                    decayCooldowns();
                                    // A shuffleInterval of 0 disables shuffling; peekDelay of 0
                                    // disables the peek.
                                    if (shuffleInterval > 0 && isCooldownOver(0)) {
                                        shufflePairs(leftLane, leftLaneCount);
                                        shufflePairs(rightLane, rightLaneCount);
                                        phase = 3;
                                        markTimer(0, 500);
                                    }
                                }
                                if (phase == 3) {
                                    decayCooldowns();
                                    if (isCooldownOver(0)) {
                                        swapPairs(leftLane, leftLaneCount);
                                        swapPairs(rightLane, rightLaneCount);
                                        markTimer(0, shuffleInterval);
                                        phase = 1;
                                    }
                                }
                                if (phase == 3 || phase == 1) {
                                    // The peek happens once per level and then holds timer 1 for
                                    // 3000 ms.
                                    if (peekDelay > 0 && isCooldownOver(1) && !peeked) {
                                        peeked = true;
                                        markTimer(1, 3000);
                                    }
                                    if (isKeyPressed(512)) {
                                        laneChoice = 0;
                                        phase = 2;
                                    }
                                    // Tested after left, so if both are pressed on one frame the
                                    // right lane is chosen.
                                    if (isKeyPressed(2048)) {
                                        laneChoice = 1;
                                        phase = 2;
                                    }
                                    updateTimer();
                                }
                                if (phase == 2) {
                                    updateLaneAnimation();
                                    if (laneChoice == expectedChoice) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    setScrollOffset(11);
                                }
                                if (isTimerExpired()) {
                                    setScrollOffset(12);
                                }
                                break update;
                            case 65:
                                tickPhase();
                                break update;
                            case 66:
                                if (stateTicks[stateDepth] >= 120) {
                                    openPopup(55, popupItems);
                                }
                                break update;
                            case 67:
                                refreshOptions();
                                break update;
                            case 68:
                                if (isKeyPressed(263184)) {
                                    if (phase == 0) {
                                        // Picks phase 1 or 2 at random; phase 2 shows altImageId.
                                        phase = FixedMath.randomRange(0, 100) > 50 ? 1 : 2;
                                        int imageId = defaultImageId;
                                        showLabel(phase == 2 ? altImageId : imageId, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else {
                                        setHoverTarget(58);
                                    }
                                }
                                break update;
                            case 69:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                updatePanel();
                                break update;
                            case 71:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                // A plain break, so this state also runs handleSpecialInput().
                                break;
                            case 73:
                                handleNavigation();
                                break update;
                            default:
                                break update;
                        }
                        handleSpecialInput();
                    }
                }
                // Nothing is drawn on the frame a state finishes. In busy mode with a return
                // pending, only state 25 draws.
                if (!finished && (!busyFlag || !returnPending || currentState == 25)) {
                    drawScreen();
                }
                // The pause key stops the current music and sounds 32 and 31 before entering state
                // 13.
                if (canPause() && menuActive && !returnPending && !finished) {
                    if (isKeyPressed(262144)) {
                        stopSoundThread(getMenuKind());
                        stopSoundThread(32);
                        stopSoundThread(31);
                        setScrollOffset(13);
                    }
                    drawHeaderBar(409, -1);
                }
                if (finished) {
                    // In busy mode outside the listed states, playMode 1 starts the next game,
                    // while modes 0, 2 and 3 return to the main menu.
                    if (busyFlag && currentState != 10 && currentState != 7 && currentState != 11 && currentState != 12
                            && currentState != 13) {
                        if (playMode != 0 && playMode != 2 && playMode != 3) {
                            if (playMode == 1) {
                                startGame();
                            }
                        } else {
                            gameMode = 2;
                            setHoverTarget(0);
                        }
                    }
                    updateState();
                    finished = false;
                }
                // the overlay panel holds the game while it slides out
                boolean overlay = configTable != null && nextState != 0 && panelSlide > -200 && currentState != 53;
                overlayActive = overlay;
                if (!overlay && !(isOverlayOpen() && panelSlide > -200 && nextState != 0) || commandArg == 53) {
                    if (nextState != 0) {
                        configTable = null;
                    }
                    processCommand();
                } else {
                    // Slides 24 per frame and clamps at -200, so from 0 the slide takes 9 frames.
                    // lastPosition moves 16 per frame to 100 at the same time.
                    if ((panelSlide -= 24) < -200) {
                        panelSlide = -200;
                    }
                    panelState = 2;
                    if ((lastPosition += 16) >= 100) {
                        lastPosition = 100;
                        scrollX = 0;
                        scrollY = 0;
                    }
                }
                flushPending();
                // Every 30 frames, yields when less than 204800 bytes are free.
                if ((frameCounter += 1L) % 30L == 0L && Runtime.getRuntime().freeMemory() < 204800L) {
                    Thread.yield();
                }
            } catch (Exception e) {
            } catch (Throwable e) {
                throw e;
            }
            // Reached after a normal frame or after one cut short by an Exception, which is
            // dropped. Anything else that is thrown has already been rethrown.
            inUpdate = false;
        }
    }

    @Override
    public final void run() {
        // Buffers are allocated on every call. The two data tables are read only while still null,
        // and errors while reading them are dropped.
        pixelBuffer = new int[153600];
        sprites = new SpriteSheetRenderer[132];
        resources = new Object[29];
        soundPlayers = new Player2[41];
        soundIds = new int[41];
        playbackState = new int[4];
        flagTable = new boolean[68];
        try {
            if (resInfo == null) {
                InputStream stream = AppContext.getResourceAsStream("/ResInfo.bin");
                resInfo = new byte[2079];
                stream.read(resInfo);
                stream.close();
            }
            if (conditionExprData == null) {
                InputStream stream = AppContext.getResourceAsStream("/ConditionExpr.bin");
                conditionExprData = new byte[471];
                stream.read(conditionExprData);
                stream.close();
            }
        } catch (Exception e) {}
        Thread.yield();
        // saveData is indexed right after this call, so it must be filled by then.
        persistState(false);
        musicEnabled = saveData[692] == 1;
        languageIndex = saveData[690];
        if (startYear == 0) {
            // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH. They are
            // read only while startYear is still 0.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            startYear = calendar.get(1);
            startMonth = calendar.get(2);
            startDay = calendar.get(5);
        }
        checkDateChange();
        // Stored play time; state 48 adds the time since sessionStartMillis to it.
        elapsedMillis = FixedMath.readLongBE(saveData);
        sessionStartMillis = System.currentTimeMillis();
        loadName();
        // Loads the language set, then set 2. A failure in either is ignored and startup
        // continues.
        try {
            loadResources(languageResource(languageIndex));
            loadResources(2);
        } catch (Exception e) {}
        gameMode = 1;
        setHoverTarget(0);
        processCommand();
        // Set only after the first transition, so drawFrame does nothing until startup has
        // finished.
        running = true;
        // main loop, about 30 frames per second
        while (running) {
            try {
                frameStartMs = System.currentTimeMillis();
                repaintFrame();
                // Frames are paced to 33 ms. A faster frame sleeps the rest and still reports
                // frameDelta as 33; for example a 10 ms frame sleeps 23 ms. A slower frame reports
                // its real duration and does not sleep, so frameDelta is never below 33 after the
                // first frame.
                if ((frameDelta = System.currentTimeMillis() - frameStartMs) < 33L) {
                    long elapsed = frameDelta;
                    frameDelta = 33L;
                    Thread.sleep(Math.min(50L, 33L - elapsed));
                }
            } catch (Exception e) {}
            // Wraps to 0 once more than 1000 ms have accumulated.
            if ((cycleTime += frameDelta) > 1000L) {
                cycleTime = 0L;
            }
        }
        // Reached after running is cleared, for example by confirm action 53. The game is saved
        // before the host is told to stop and quit.
        persistState(true);
        activeMidlet.destroyApp();
        activeMidlet.notifyDestroyed();
    }

    static int toScreen(int y) {
        return y - scrollY;
    }

    static void shutdown(boolean save) {
        running = false;
        if (save) {
            persistState(true);
        }
    }

    private static int decodeIconLayer(int arg0) {
        return 0;
    }

    private static int decodeIconFrame(int arg0) {
        return 0;
    }

    private static int decodeIconGroup(int arg0) {
        return 0;
    }

    private static int decodeItemAnchor(int arg0) {
        return 0;
    }

    private static int decodeFirstItemOffset(int arg0) {
        return 0;
    }

    private static int decodeSecondItemOffset(int arg0) {
        return 0;
    }

    private static int decodeThirdItemOffset(int arg0) {
        return 0;
    }

    private static int decodeFourthItemOffset(int arg0) {
        return 0;
    }

    private static int degreesToRadians(int degrees) {
        // 1144 is pi / 180 in 16.16.
        return mulFixed(degrees, 1144);
    }

    private static void applyPalette(int palette) {
        sprites[8].setFrame(palette);
    }

    private static boolean isScoreHidden() {
        return isFirstRun() && gameMode3 == 1;
    }

    private static String getTitleText() {
        return enteredCode;
    }


    private static int averageScore() {
        if (scores.length == 0) {
            return 0;
        }
        int sum = 0;
        for (int i = 0; i < scores.length; i++) {
            sum += scores[i];
        }
        return sum / scores.length;
    }

    private static int toSegment(int point) {
        // Column of a point counted around the border, the counterpart of mirrorIndex: along the top,
        // down the right side, back along the bottom, up the left side.
        return point < boardCols ? point : point < boardCols + boardRows3 ? boardCols - 1
                : point < (boardCols << 1) + boardRows3 ? (boardCols << 1) + boardRows3 - 1 - point : 0;
    }

    private static int getLevelBonus(int count) {
        return FixedMath.randomRange(0, count - 1);
    }

    private static void playMusic(int id) {
        if (musicEnabled) {
            startWorker(id, -1);
        }
    }

    private static void createChoiceBoard() {
    }

    private static void prepareStage1() {
    }

    private static void buildLevelChoices() {
    }

    private static void initTable2() {
    }

    private static void setupBall() {
    }

    private static void setupRoutes() {
    }

    private static void resetTables() {
    }

    private static void initStageTables() {
    }

    private static void showRanking() {
    }

    private static void showHistory() {
    }

    private static void initRound() {
    }

    private static void initLanes() {
    }

    private static void initTrack() {
    }

    private static void computeBonusFrames() {
    }

    private static void drawLoadingTips() {
    }

    private static int getRankFrame() {
        return 0;
    }


    private static boolean isSoftkeyHidden() {
        return false;
    }


    private static void drawEntryScreen() {
    }

    private static int lookupTextIndex(int arg0, int arg1) {
        return 0;
    }

    private static int measureWrappedText(String arg0, int arg1, int arg2) {
        return 0;
    }

    private static void drawSummaryBackground() {
    }

    private static int resultFrameFor(int arg0) {
        return 0;
    }

    private static void drawSelectionScreen() {
    }

    private static int getLevelIndex() {
        return 0;
    }

    private static void drawPhaseScreen() {
    }

    private static void drawMenuScreen() {
    }

    private static void drawChoiceScreen() {
    }

    private static void drawQuizBoard() {
    }



    private static void drawMenuIcons() {
    }

    private static boolean drawComparison(boolean arg0) {
        return false;
    }


    private static void drawAwardBackground() {
    }

    private static int iconSpriteFor(byte arg0) {
        return 0;
    }

    private static int iconFrameFor(byte arg0) {
        return 0;
    }

    private static int iconOverlayFor(byte arg0) {
        return 0;
    }

    private static void drawPageIndicator() {
    }

    private static void drawRewardInfo() {
    }


    private static void drawInfoScreen() {
    }

    private static void runCheck() {
    }

    private static boolean hasCheckResult() {
        return false;
    }

    private static void clearWorkers() {
        for (int i = 0; i < soundPlayers.length; i++) {
            stopSoundThread(i);
        }
    }

    private static RuntimeException rethrow(Throwable thrown) {
        return thrown instanceof RuntimeException ? (RuntimeException) thrown : new RuntimeException(thrown);
    }


    private static int findActiveSlot() {
        return 0;
    }

    private static void endRound() {
    }

    private static void startReturnHome() {
    }

    private static int valueToX(int arg0) {
        return 0;
    }


    private static void loadFrames() {
    }



    private static void pollKeys() {
    }

    private static void updateChallengeTimer() {
    }

    private static void setChallengeState(int arg0) {
    }

    private static void setState(int newPhase) {
        phase = newPhase;
    }

    private static void restoreBackground() {
    }

    private static void setSoftKeys(int arg0, int arg1) {
    }

    private static int pickRandomIndex(int count) {
        return FixedMath.randomRange(0, count - 1);
    }

    private static void drawTimeBar() {
    }

    private static void fillTranslucentRect(int[] row, int x, int y, int width, int height) {
        // A scan length of 0 repeats the first row of the buffer down the rectangle.
        graphics.drawRgb(row, 0, 0, x, y, width, height, true);
    }



    private static void placeShapes(int arg0, int arg1) {
    }

    private static void resetShapeTrail(int arg0, int arg1) {
    }

    private static boolean canPlaceRung(int arg0, int arg1) {
        return false;
    }

    private static int ladderColumnX(int arg0) {
        return 0;
    }

    private static void loadLadderResources() {
    }

    private static void updateLadderIdle() {
    }


    private static void resetTileSelection() {
    }

    private static int primaryTileColor(int arg0) {
        return 0;
    }

    private static int secondaryTileColor(int arg0) {
        return 0;
    }


    private static int getSpeedLevel(int arg0) {
        return 0;
    }

    private static int getTimeLevel(int arg0) {
        return 0;
    }

    private static boolean is_game_complete() {
        return false;
    }

    private static void initPlayerSlots2Alt(int arg0, int arg1) {
    }

    private static void changeTeam(int arg0) {
    }

    private static void saveProgress() {
        persistState(true);
    }

    private static int getScore(int category) {
        return scores[category];
    }

    private static void drawResultOverlay() {
    }



    private static int getPaletteId(int arg0) {
        return 0;
    }


    private static void drawCountdown(long arg0, int arg1, int arg2) {
    }


    private static void findGroupOf(int arg0) {
    }

    private static void updateKeys() {
    }

    private static boolean isExitRequested() {
        return isKeyPressed(131072);
    }

    private static void drawSoftKeys() {
    }

    private static void endFrame() {
    }

    private static boolean isValidCount(int arg0) {
        return false;
    }

    private static int spawnItems(int arg0, int[] arg1, boolean arg2) {
        return 0;
    }

    private static int addItem(int[] arg0, int arg1, boolean arg2) {
        return 0;
    }

    private static void scatterItems(int[] arg0, int arg1) {
    }

    private static void initPhase() {
    }

    private static int keyToAction(int keyCode) {
        // Key bits: 1 up, 4 fire, 5..14 the digits 0..9 (2, 4, 6, 8 and 5 double as the arrows and
        // fire), 15 star, 16 pound, 17 right soft key, 18 left soft key; 0 for any other key.
        switch (keyCode) {
            case 19:
                return 1;
            case 23:
            case 66:
                return 4;
            case 20:
                return 13;
            case 21:
                return 9;
            case 22:
                return 11;
            case 17:
            case 42:
                return 15;
            case 18:
            case 35:
                return 16;
            case -7:
                return 17;
            case -6:
                return 18;
            default:
                // The digits come as Android's key codes (7..16) or as the pad's characters
                // '0'..'9' (48..57).
                return keyCode >= 7 && keyCode <= 16 ? keyCode - 2 : keyCode >= 48 && keyCode <= 57 ? keyCode - 43 : 0;
        }
    }

    private static boolean isOverlayOpen() {
        return configTable != null;
    }

    private static void runLoading() {
        // One loader step a frame; the state's own exit routine picks the next state once the
        // last entry is in, here, so the frame's end does not run it a second time.
        loadStep();
        if (finished) {
            updateState();
            finished = false;
        }
    }

    private static boolean isSelectConfirmed() {
        return isKeyPressed(263184);
    }

    private static boolean isUnlocked(int item) {
        return true;
    }

    private static void openPopup(int state, int[] items) {
        popupItems = items;
        setScrollOffset(state);
    }

    private static void updateStep() {
    }

    private static void resetLevelState() {
        phase = 0;
        resetCooldowns();
        resetPending();
    }

    private static void setupMemoryLevel(int arg0) {
    }

    private static void coverTiles() {
    }

    private static void playFeedback() {
        // The state's frame count restarts with the sound: the steps that follow count from it.
        playSound(24);
        clearCurrentSlot();
    }

    private static void setupSumLevel() {
    }



    private static void updateArrows() {
    }

    private static void updateLaneAnimation() {
    }

    private static void submitScore(int arg0, int arg1) {
    }

    private static int currentGameIndex() {
        return 0;
    }

    private static int bestTrialScore(int game, int difficulty) {
        // Two bytes each, three difficulties a game, from byte 282; the end screen writes them.
        return FixedMath.readShortAt(saveData, game * 6 + 282 + (difficulty << 1));
    }

    private static int bestScore(int game, int difficulty) {
        // The same layout from byte 102.
        return FixedMath.readShortAt(saveData, game * 6 + 102 + (difficulty << 1));
    }

    private static void setupJumpLevel(int arg0) {
    }

    private static int passedCount() {
        return 0;
    }

    private static void setupRace() {
    }

    private static void placeRacers() {
    }

    private static void showResult() {
    }

    private static void setupCountingLevel() {
    }

    private static long countDown() {
        timeRemaining -= frameDelta;
        return timeRemaining;
    }

    private static int pickSpawnType() {
        return 0;
    }

    private static void setupOrbLevel(int arg0) {
    }


    private static void setupBlinkLevel(int arg0) {
    }

    private static void setupCardLevel() {
    }

    private static void moveCardCursor(int arg0) {
    }

    private static void setupScrollLevel(int arg0) {
    }


    private static void setupButtons() {
    }

    private static void setupTargets() {
    }

    private static void setupArrowLevel(int arg0) {
    }

    private static void showArrow(int arg0) {
    }

    private static void setupKeypad() {
    }

    private static void setupChain() {
    }

    private static int findTile(int arg0) {
        return 0;
    }

    private static void setupPortraitLevel(int arg0) {
    }

    private static void setupOptionLevel() {
    }

    private static void setupGridLevel(int arg0) {
    }

    private static void nextGridTarget() {
    }

    private static void setupReactionLevel(int arg0) {
    }

    private static void setupPairLevel() {
    }

    private static void setupMazeLevel(int arg0) {
    }

    private static void setupCatchLevel(int arg0) {
    }


    private static void setupPictureLevel() {
    }

    private static void setupMathLevel(int arg0) {
    }

    private static void parseExpression(String arg0) {
    }

    private static void setupRingLevel() {
    }

    private static int toRadians(int degrees) {
        return degreesToRadians(degrees);
    }

    private static void buildBar(int arg0, int arg1, int arg2) {
    }

    private static void buildPolygon(int arg0, int arg1, int arg2) {
    }



    private static void updateRoutes() {
    }

    private static void updateConfirm() {
    }

    private static void resetProgress() {
    }

    private static void clearSaveData() {
    }

    private static void resetUnlocks() {
    }

    private static void previewGame(int arg0) {
    }

    private static void releaseSprites() {
    }

    private static int galleryImageId() {
        return 0;
    }


    private static void updatePanel() {
    }

    private static void updateGame() {
    }

    private static void handleSpecialInput() {
    }

    private static boolean canPause() {
        return isInValidState();
    }

    private static int languageResource(int language) {
        return language;
    }

    private static void loadResources(int set) {
        // Word 0 of bitmask names the set being loaded, for the condition terms to test.
        bitmask[0] = 1 << set;
        loadPhase = -1;
        finished = false;
        while (!finished) {
            loadStep();
        }
    }

    private void repaintFrame() {
        invalidateView();
    }

    static void drawPlaceholder(CanvasPainter painter, int x, int y, int width, int height, int color) {
        painter.setColor(color);
        painter.fillRect(x, y, width, height);
    }

    static void endSpriteDraw() {
    }

    static void freeMemory() {
        System.gc();
    }
}
