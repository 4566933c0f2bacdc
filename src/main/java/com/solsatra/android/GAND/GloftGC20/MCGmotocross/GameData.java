package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;
import app.obrora.TextStyle;
import app.obrora.media.Player2;
import app.paging.Archive;
import app.paging.CursorException;
import com.solsatra.android.wrapper.AppContext;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Game-wide state lives in static fields, so a second instance shares and overwrites it. The
 * constructor wires the display and listener, builds the key maps, loads the shared tables once
 * and starts the game thread.
 */
public final class GameData extends GameCanvas implements Constants, Runnable {
    private static int eventCode;
    private static short[] textOffsets;
    private static boolean[] trackUnlocked;
    private static boolean[] trackCompleted;
    private static byte[][] packData;
    private static byte[][] frameData;
    private static boolean[] bikeUnlocked;
    private static byte[][] paletteData;
    private static int loadStep;
    private static String currentStreamName;
    private static int loadTotal;
    private static String[] menuLabels;
    private static int keyCode;
    private static int keyRepeat;
    private static int keyHeld;
    private static long pauseStart;
    private static long pauseTotal;
    private static int frameCount;
    private static long raceStart;
    private static long lapStart;
    private static long lastTime;
    private static InputStream bufferStream;
    private static String[] playerNames;
    private static String[] trackNames;
    static GloftMOTR midlet;
    public static Sprite[] sprites;
    private static byte[][][] spriteData;
    private static Sprite[] fonts;
    static GameObject camera;
    static GameObject playerBike;
    private static Sprite[] iconCaches;
    static int viewWidth;
    static int viewHeight;
    private static int viewTop;
    private static short currentTextId;
    public static int gameMode;
    private static byte[] saveData;
    public static boolean hasBlood;
    static int language;
    private static int menuSelection;
    private static short menuTitle;
    public static int[] playerStats;
    static int trackIndex;
    static int bikeIndex;
    public static int riderIndex;
    public static int lapCount;
    public static int racePosition;
    static int opponentCount;
    private static long raceTime;
   private static long bestTime;
    public static int bestLapTime;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static byte[] trackData;
    private static byte[] tileFlags;
    private static byte[] tileTypes;
    private static short[] tileIds;
    private static short[] blockIds;
    private static short[] blockOffsets;
    public static int money;
    private static int moneyShown;
    public static boolean soundEnabled;
    private static int camX;
    private static int camY;
    private static int camTargetX;
    private static int camTargetY;
    private static int camSpeed;
    private static int groundY;
    private static int horizonY;
    private static int trickId;
    static boolean trickActive;
    private static int trickTimer;
    private static int trickScore;
    private static int comboCount;
    private static int comboTimer;
    private static int comboScore;
    public static boolean vibrationEnabled;
    private static int bonusTimer;
    static boolean raceStarted;
    private static int countdown;
    private static int countdownTimer;
    private static int finishTimer;
    private static int finishRank;
    static int messageTimer;
    private static int messageId;
    private static int crashTimer;
    private static int popupTimer;
    private static String popupText;
    static long totalPlayTime;
    private static boolean pendingCommand;
    private static boolean repaintAll;
    private static boolean repaintHud;
    private static String statusText;
    private static int speed;
    private static boolean accelerating;
    private static int throttle;
    private static int brake;
    private static int lean;
    private static int wheelAngle;
    private static int suspension;
    private static int bikeX;
    private static int bikeY;
    private static int bikeVelX;
    private static int bikeVelY;
    private static int bikeAngle;
    private static int bikeSpin;
    static int airTime;
    private static boolean inAir;
    private static int landingTimer;
    private static int landingQuality;
    private static int jumpHeight;
    private static int boostTimer;
    private static int boostLevel;
    private static String resultText;
    private static boolean resultShown;
    private static int[] lapTimes;
    private static String timeText;
    private static boolean newRecord;
    private static int menuScroll;
    private static int menuItemCount;
    private static int menuFirstVisible;
    private static int menuAnim;
    private static boolean menuLocked;
    private static int[] menuStack;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean keyUp;
    private static boolean keyDown;
    private static boolean keyFire;
    private static boolean keyAnyPressed;
    private static int[] keyTimes;
    private static boolean keysLocked;
    private static int difficulty;
    static byte controlScheme;
    private static boolean tutorialShown;
    private static int opponentTimer;
    private static int opponentSpeed;
    private static int opponentGap;
    private static int lapProgress;
    private static int checkpointIndex;
    private static int checkpointCount;
    private static int trackLength;
    private static int trackProgress;
    private static int minimapX;
    private static int minimapY;
    private static int resultPage;
    private static boolean modeChanged;
    private static int resultTimer;
    private static boolean prevTouchActive;
    private static int touchX;
    private static boolean hudVisible;
    private static int touchY;
    private static int[] scoreTable;
    private static int[] timeTable;
    private static int[] rankTable;
    private static int unlockedCount;
    private static int selectedBike;
    private static boolean garageOpen;
    private static int garageCursor;
    private static int upgradeCursor;
    private static int upgradeLevel;
    private static int shopCursor;
    private static int shopItemCount;
    private static int loadingProgress;
    private static int fadeLevel;
    private static int fadeTarget;
    private static int[] commandBuffer;
    private static int[] cachedValues;
    private static int stateTimer;
    private static int nextState;
    private static int previousState;
    static int subState;
    private static int menuState;
    private static int menuTimer;
    private static int frameTimer;
    private static int[] bgLayerX;
    private static int[] bgLayerY;
    private static boolean bgScrolling;
    private static int[] sparkX;
    private static int[] sparkY;
    private static boolean inTick;
    private static int dustTimer;
    private static int dustX;
    private static int dustY;
    private static int shakeTimer;
    private static int shakeAmount;
    private static int flashTimer;
    private static int fadeTick;
    private static int fadeAlpha;
    private static int fadeMax;
    private static int textLineCount;
    private static int focusedId;
    private static int textIndex;
    private static int textScroll;
    private static int textPage;
    private static int hudBase;
    private static int arrowTimer;
    private static int arrowFrame;
    private static int blinkTimer;
    private static int activeSlot;
    private static int titleTimer;
    private static int soundTimer;
    private static int soundId;
    private static int musicId;
    private static int musicTimer;
    private static int volume;
    private static int volumeStep;
    private static int[][] tileMap;
    private static int[][] collisionMap;
    private static int[][] decorMap;
    private static int mapRows;
    private static String versionText;
    private static int dialogX;
    private static int dialogY;
    private static int loadPhase2;
    private static int loadCursor;
    private static int loadLength;
    private static int loadOffset;
    private static int loadFlags;
    private static int activeAmount;
    private static int softKeyLeft;
    private static int softKeyRight;
    static int pendingLevel;
    static long lastFreeMemory;
    private static int fpsCounter;
    private static int fpsValue;
    private static int heapValue;
    private static String banner;
    private static ClassicControls listenerHub;
    static long frameStart;
    public static long frameDuration;
    private static int distance;
    private static Hashtable primaryLookup;
    private static Hashtable secondaryLookup;
    private static Random random;
    private static long loadStart;
    private static long loadTime;
    private static String[][] textSections;
    private static Archive mediaPlayer;
    private static long lastKeyTime;
    private static long idleStart;
    private static long idleTime;
    private static int commandType;
    private static int currentLevel;
    private static int levelCount;
    public static CanvasPainter splashImage = null;
    private static int displayWidth = 240;
    private static int displayHeight = 320;
    private static int softKeyHeight = 40;
    private static int lastKey = -1;
    private static int tileSize = 24;
    private static int mapWidth = 256;
    private static int mapHeight = 256;
    /**
     * These initializers run in textual order before the static block. So the scaled angles exist
     * before needleMin and needleMax use scaleAngle there, and angleScale comes first.
     */
    static int angleScale = 256;
    static final int angle90 = scaleAngle(90);
    private static int angle180 = scaleAngle(180);
    private static int angle270 = scaleAngle(270);
    private static int angle360 = scaleAngle(360);
    private static int touchState = 0;
    private static String charset = "UTF-8";
    static final boolean dirty;
    private static int dirtyMask;
    private static int[][] effectParams;
    private static int inputMaskExtra;
    private static int lastMenuId;
    static int screenId;
    private static int[] slotValues;
    private static int cursor;
    private static int[][] trailPoints;
    private static int[][] particles;
    private static boolean musicEnabled;
    private static boolean sfxEnabled;
    private static short[] menuTextIds;
    private static short[] yesNoTextIds;
    private static short[] menuSpriteIds;
    private static int[][] statPresets;
    private static byte[][][] upgradeBonuses;
    private static int[] sortedIndices;
    private static short[] bikeFrameIds;
    private static short[] bikeNameIds;
    private static short[][] bikePartIds;
    private static byte[] bikeLevels;
    private static int[] trackStartIndices;
    private static int[] trackNameIds;
    private static int[][] trackLayoutIds;
    private static byte[] trackRanks;
    private static final int[] racerX;
    private static final int[] racerY;
    private static final int[] racerSpeed;
    private static final int[] racerLap;
    private static final int[] racerCheckpoint;
    private static final int[] racerState;
    private static final int[] racerTimer;
    private static final int[] racerFrame;
    private static final int[] racerScore;
    private static final String[] racerNames;
    private static final int[] racerBike;
    private static final int[] racerSkill;
    private static final int[] racerRank;
    static int selectedRacer;
    static int[] riderSpriteIds;
    private static int[] riderColors;
    private static final TextStyle smallFont;
    private static int lastSoundId;
    private static short[] optionValues;
    private static short[] optionTextIds;
    private static short[] pauseMenuIds;
    private static short[] confirmTextIds;
    private static boolean[] toggleStates;
    private static int tiltOffset;
    public static boolean demoMode;
    private static byte[] racerFlags;
    private static int maxMenuItems;
    private static int highlightRow;
    private static int highlightCol;
    private static int stepDelay;
    private static String[] debugLabels;
    private static int[] keyOrder;
    public static final int[] soundIds;
    public static boolean paused;
    private static boolean showHud;
    private static boolean showMinimap;
    private static int maxObjects;
    private static GameObject[] objectPool;
    private static int[] objectTypes;
    private static String inputText;
    private static boolean firstRun;
    private static int soundVolume;
    private static short[] tipTextIds;
    public static int[] pixelBuffer;
    private static String[] textTable;
    private static int lineSpacing;
    private static int[] charWidths;
    private static boolean textReady;
    private static int textScrollX;
    private static int textScrollY;
    private static int[] upgradePrices;
    private static int[][] partPrices;
    private static int[][] partStats;
    private static boolean shopOpen;
    private static byte[] saveBuffer;
    private static byte[][][] trackRecords;
    private static byte[][] cellFlagRows;
    private static int selectedTrack;
    private static boolean recordBeaten;
    private static boolean lapRecordBeaten;
    private static int cheatIndex;
    private static long[] timestamps;
    private static String[] entryNames;
    private static int[] entryScores;
    private static byte[] entryTracks;
    private static byte[] entryBikes;
    private static int[] entryTimes;
    private static int[] entryLaps;
    private static int[] entryDates;
    private static int[] entryRanks;
    private static int[] entryPoints;
    private static int[] entryFlags;
    private static Object[] entryTables;
    private static String[] dialogLines;
    private static short[][][] screenLayouts;
    private static short[] hudData;
    private static int[] commandArgs;
    private static int dialogTimer;
    private static int dialogStep;
    private static short[] okCancelTextIds;
    private long lastFrameTime;

    static {
        // The three text banners (initFrame, updateTicker).
        animState = new int[3];
        animOffset = new int[3];
        animX = new int[3];
        animTimer = new int[3];
        animBank = new int[3];
        animHeight = new int[3];
        animBankB = new int[3];
        animGap = new int[3];
        animSpeed = new int[3];
        animSpriteA = new int[3];
        animPeriod = new int[3];
        animTextWidth = new int[3];
        animY = new int[3];
        animImages = new String[3];
        hudPaint = TextStyle.getInstance();
        configFlag = false;
        // Two flag words for each of the 45 screens.
        cellFlags2 = new int[45][2];
        // The 16 hud timers: running flag and milliseconds.
        hudValues = new int[16][2];
        dirty = true;
        dirtyMask = 0;
        effectParams = null;
        inputMaskExtra = 0;
        lastMenuId = -1;
        screenId = -1;
        slotValues = new int[8];
        cursor = -1;
        // The pushed screens, one slot for each of the 45 screens; slot 0 stays unused.
        stackSlots = new int[45];
        int[] trailDims = {128, 2};
        // Same shape as new int[128][2]: every row is allocated, giving 128 points of two ints
        // each.
        trailPoints = (int[][]) Array.newInstance(int.class, trailDims);
        int[] particleDims = {16, 2};
        particles = (int[][]) Array.newInstance(int.class, particleDims);
        musicEnabled = true;
        sfxEnabled = true;
        menuTextIds = new short[]{1047, 1049, 1055, 1058, 1134, 1057};
        yesNoTextIds = new short[]{1060, 1061};
        modeItems = yesNoTextIds;
        menuSpriteIds = new short[]{16, 17, 18, 19, 20};
        // Each of the six rows is one arrangement of two 20s and two 30s. Every row sums to 100,
        // e.g. 20+30+20+30.
        statPresets = new int[][]{{20, 20, 30, 30}, {20, 30, 20, 30}, {20, 30, 30, 20}, {30, 30, 20, 20}, {30, 20, 30, 20},
                {30, 20, 20, 30}};
        bikeBaseStats = statPresets;
        // Indexed [row][level][stat], four levels per row. Level 0 always adds nothing, and row 1
        // adds nothing at any level. This matches partPrices, where level 0 and all of row 1 cost
        // 0.
        upgradeBonuses = new byte[][][]{{{0, 0, 0, 0}, {8, 5, 0, 0}, {16, 10, 0, 0}, {24, 15, 0, 0}},
                {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
                {{0, 0, 0, 0}, {5, 8, 0, 0}, {10, 16, 0, 0}, {15, 24, 0, 0}},
                {{0, 0, 0, 0}, {5, 5, 0, 0}, {10, 10, 0, 0}, {15, 15, 0, 0}},
                {{0, 0, 0, 0}, {5, 0, 5, 0}, {10, 0, 10, 0}, {15, 0, 15, 0}}};
        partStatBonus = upgradeBonuses;
        sortedIndices = null;
        // The five-entry arrays here are parallel and indexed the same way. bikeLevels must keep
        // the same length of 5.
        bikeFrameIds = new short[]{9, 17, 15, 11, 13};
        bikeNameIds = new short[]{1072, 1075, 1074, 1073, 1076};
        bikePartIds = new short[][]{{34, 35, 36, 37}, {46, 47, 48, 49}, {42, 43, 44, 45}, {38, 39, 40, 41}, {50, 51, 52, 53}};
        partIconFrames = bikeFrameIds;
        partNameIds = bikeNameIds;
        partOptionNames = bikePartIds;
        bikeLevels = new byte[5];
        partSelection = layoutOffsets = bikeLevels;
        inputBuffer = new int[14];
        count = 0;
        outputBuffer = new int[8];
        // Start indices step by 2 (0, 2, 4, 6, 8) for five tracks. They run parallel to
        // trackNameIds, the four-entry rows of trackLayoutIds, and trackRanks.
        trackStartIndices = new int[]{0, 2, 4, 6, 8};
        trackNameIds = new int[]{1079, 1080, 1081, 1082, 1083};
        trackLayoutIds = new int[][]{{58, 59, 60, 61}, {62, 63, 64, 65}, {66, 67, 68, 69}, {70, 71, 72, 73}, {74, 75, 76, 77}};
        trackRanks = new byte[5];
        // All racer arrays hold 8 slots indexed by racer. racerFlags uses the same size, so
        // resize them together.
        racerX = new int[8];
        racerY = new int[8];
        racerSpeed = new int[8];
        racerLap = new int[8];
        racerCheckpoint = new int[8];
        racerState = new int[8];
        racerTimer = new int[8];
        racerFrame = new int[8];
        racerScore = new int[8];
        racerNames = new String[8];
        racerBike = new int[8];
        racerSkill = new int[8];
        racerRank = new int[8];
        selectedRacer = -1;
        // Parallel to riderColors, one entry per rider index 0..4.
        riderSpriteIds = new int[]{89, 87, 91, 88, 90};
        riderColors = new int[]{4, 2, 6, 3, 5};
        smallFont = TextStyle.create(0, 0, 8);
        lastSoundId = -1;
        optionValues = new short[5];
        optionTextIds = new short[]{1085, 1096, 1087, 1097, 2049, 2050, 2136, 2137, 2138, 2139};
        pauseMenuIds = new short[]{1047, 1049, 1055, 1058};
        confirmTextIds = new short[]{1060, 1061};
        toggleStates = new boolean[]{true, false};
        tiltOffset = 0;
        demoMode = false;
        needleMin = scaleAngle(-130);
        needleMax = scaleAngle(50);
        needleRange = GameData.needleMax - GameData.needleMin;
        needleScale = GameObject.defaultState;
        layoutOffset = Integer.MIN_VALUE;
        racerFlags = new byte[8];
        maxMenuItems = 6;
        carList = new short[]{2071, 2072, 2073, 1062, 1053, 2074, 2076, 1063};
        highlightRow = -1;
        highlightCol = -1;
        scoreBreakdown = new int[8];
        scoreDisplay = new int[8];
        scoreFinalState = 1;
        scoreDoneState = 2;
        stepDelay = 20;
        debugLabels = new String[]{"HEAP", "FPS", "LOADING"};
        // Every value here is an action code produced by primaryLookup or secondaryLookup.
        keyOrder = new int[]{5, 1, 2, 3, 4, 7, 9, 13, 15, 6};
        soundIds = new int[]{32, 31, 26, 13, 23, 9};
        paused = false;
        showHud = true;
        showMinimap = true;
        maxObjects = 32;
        // Sized with a literal 32 while objectTypes uses maxObjects. Change both together, or
        // indexes will diverge.
        objectPool = new GameObject[32];
        objectTypes = new int[maxObjects];
        inputText = "";
        firstRun = true;
        soundVolume = 4;
        tipTextIds = new short[]{1135, 1136, 1137, 1138, 1139, 1140, 1141, 1142, 1143, 1144};
        // one int per pixel of the 240x320 screen
        pixelBuffer = new int[76800];
        messages = new String[64];
        textTable = new String[256];
        wrappedLines = new String[256];
        lineSpacing = 1;
        resourceIndex = new short[27][];
        charWidths = new int[256];
        textReady = false;
        textScrollX = 0;
        textScrollY = 0;
        // Six prices; the first entry is 0.
        upgradePrices = new int[]{0, 5500, 6200, 7000, 7500, 8900};
        bikePrices = upgradePrices;
        partPrices = new int[][]{{0, 1000, 1500, 2500}, {0, 0, 0, 0}, {0, 3000, 3500, 4100}, {0, 2000, 3500, 5000},
                {0, 1500, 2000, 2500}};
        partStats = new int[][]{{0, 900, 1000, 1250}, {0, 600, 850, 1060}, {0, 300, 420, 500}, {0, 280, 400, 550},
                {0, 500, 650, 1000}};
        shopOpen = false;
        saveBuffer = new byte[64];
        // Same as new byte[6][5][2], fully allocated. cellFlagRows is likewise byte[5][2], and
        // isFlagSet only reads column 0.
        int[] recordDims = {6, 5, 2};
        cellFlags = cupProgress = trackRecords = bikeParts = (byte[][][]) Array.newInstance(byte.class, recordDims);
        int[] flagDims = {5, 2};
        progressData = countBits = cupUnlocks = cellFlagRows = defaultStats = (byte[][]) Array.newInstance(byte.class, flagDims);
        trackMedals = trackResults = bestScores = raceResultBytes = new byte[26];
        selectedTrack = -1;
        recordBeaten = false;
        lapRecordBeaten = false;
        alphaData = new byte[3][][];
        alphaCache = new int[3];
        int[] cheatHashes = {2134982977, 2134982977, 1598112065, 1598112065, 2134982977, 2133535531, 2134982977, 2134982977,
                2134982977, 2134982977, 2134982977};
        String[] cheatCodes = {"*#*#", "*#4466", "*2288*", "*8822*", "*17*17", "*#*377"};
        cheatIndex = -1;
        timestamps = new long[10];
        entryLabels = itemNames = entryNames = new String[16];
        entryCounts = itemCounts = entryScores = new int[16];
        entryStates = itemStates = entryTracks = new byte[16];
        entryTypes = itemTypes = entryBikes = new byte[16];
        textTimes = entryTimes = new int[16];
        entryX = labelX = entryLaps = new int[16];
        entryIconOffset = labelRightOffset = entryDates = new int[16];
        entryPalette = labelColor = entryRanks = new int[16];
        itemValues = entryPoints = new int[16];
        entryY = alphaArr = entryFlags = new int[16];
        // The ten arrays here are columns of one 16-entry table. Index i across all of them forms
        // one entry, so their lengths must stay equal.
        entryTables = new Object[]{entryNames, entryScores, entryTracks, entryBikes, entryTimes, entryLaps, entryDates,
                entryRanks, entryPoints, entryFlags};
        dialogLines = new String[4];
        screenLayouts = new short[33][][];
        layoutItem = hudData = new short[17];
        commandArgs = new int[4];
        dialogTimer = 0;
        dialogStep = 0;
        yesNoItems = choiceTextIds = sortKeys = okCancelTextIds = new short[]{1027, 1026};
        settingsItems = new short[]{16, 17, 18, 19, 20};
        int[] delayTable = {200, 250, 100, 150, 100, 200};
    }

    /**
     * Order matters here. Both references are set before notifyListener. The key maps and effect
     * slots exist before startLevel and handleState, and the thread starts only after that state
     * is ready.
     */
    GameData(Object owner, Object screen) {
        pendingLevel = -1;
        inTick = true;
        midlet = (GloftMOTR) owner;
        listenerHub = (ClassicControls) screen;
        makeCurrent();
        secondaryLookup = new Hashtable();
        // key codes mapped to game actions
        primaryLookup = new Hashtable();
        // 48..57 are the key codes of '0'..'9', 35 is '#' and 42 is '*'.
        primaryLookup.put(new Integer(48), new Integer(6));
        primaryLookup.put(new Integer(49), new Integer(7));
        primaryLookup.put(new Integer(50), new Integer(1));
        primaryLookup.put(new Integer(51), new Integer(9));
        primaryLookup.put(new Integer(52), new Integer(3));
        primaryLookup.put(new Integer(53), new Integer(5));
        primaryLookup.put(new Integer(54), new Integer(4));
        primaryLookup.put(new Integer(55), new Integer(13));
        primaryLookup.put(new Integer(56), new Integer(2));
        primaryLookup.put(new Integer(57), new Integer(15));
        primaryLookup.put(new Integer(35), new Integer(17));
        primaryLookup.put(new Integer(42), new Integer(16));
        primaryLookup.put(new Integer(-6), new Integer(18));
        primaryLookup.put(new Integer(-7), new Integer(19));
        // Codes -1..-5 give actions 1..5, the same actions as digits 2, 8, 4, 6 and 5 in
        // primaryLookup. Direction keys and the keypad therefore act alike.
        secondaryLookup.put(new Integer(-5), new Integer(5));
        secondaryLookup.put(new Integer(-1), new Integer(1));
        secondaryLookup.put(new Integer(-2), new Integer(2));
        secondaryLookup.put(new Integer(-3), new Integer(3));
        secondaryLookup.put(new Integer(-4), new Integer(4));
        // Both timers start at the same instant, so the first frame delta counts from
        // construction.
        lastTime = System.currentTimeMillis();
        this.lastFrameTime = lastTime;
        sprites = new Sprite[130];
        fonts = new Sprite[3];
        iconCaches = new Sprite[8];
        counters = transitionInfo = commandBuffer = new int[4];
        cachedValues = new int[51];
        cacheValid = new boolean[51];
        conditionCounts = new int[51];
        // The tables are static and loaded only while still null, so later instances reuse them.
        // Any exception is dropped, and the field that failed stays null.
        try {
            if (resourceInfo == null) {
                loadResourceInfo();
            }
            if (conditionExprs == null) {
                loadConditions();
            }
        } catch (Exception ex) {
        }
        dirtyMask = 0;
        distance = 0;
        // Only slots 0, 1, 5, 6 and 9..14 get arrays, each sized before resetSlot touches it.
        // Slots 2, 3, 4, 7, 8 and 15 stay null.
        effectParams = new int[16][];
        effectParams[0] = new int[5];
        resetSlot(0);
        effectParams[1] = new int[6];
        resetSlot(1);
        effectParams[9] = new int[3];
        resetSlot(9);
        effectParams[10] = new int[6];
        resetSlot(10);
        effectParams[11] = new int[20];
        resetSlot(11);
        effectParams[12] = new int[2];
        resetSlot(12);
        effectParams[13] = new int[5];
        resetSlot(13);
        effectParams[14] = new int[1];
        resetSlot(14);
        effectParams[5] = new int[1];
        resetSlot(5);
        effectParams[6] = new int[1];
        resetSlot(6);
        inputMaskExtra = 0;
        // Queues level 40 so that the following handleState has a pending command to act on.
        startLevel(40);
        applyPendingCommand();
        startGameThread();
        // Blood is on only when the property exists and trims to exactly "1". A missing value, "0"
        // or "yes" leaves it off.
        String bloodSetting = midlet.getAppProperty("HAS-BLOOD");
        hasBlood = false;
        if (bloodSetting != null && bloodSetting.trim().equals("1")) {
            hasBlood = true;
        }

    }

    /**
     * A negative action does nothing. Otherwise resourceIndex[slot] must already hold an array long
     * enough for action.
     */
    private static void callSlot(int slot, int action) {
        if (action >= 0) {
            markLoaded(resourceIndex[slot][action]);
        }

    }

    /**
     * Reads the whole resource into screenLayouts[layoutIndex], one short array per record.
     * hudData is 17 shorts long, so a record's count may be at most 13.
     */
    private static void loadShortRecords(int resourceId, int layoutIndex) {
        Vector vector = new Vector(10);

        GameUtil.setBuffer(readCurrentPackEntry(resourceId));

        // each record: 4 header shorts, a count byte, then that many shorts
        while (!GameUtil.isBufferEnd()) {
            for (int m = 0; m < 4; ++m) {
                hudData[m] = (short) GameUtil.readShortLEBuf();
            }

            int count = GameUtil.readByteBuf();

            for (int m = 0; m < count; ++m) {
                hudData[m + 4] = (short) GameUtil.readShortLEBuf();
            }

            // Each stored record is trimmed to 4 + count shorts, so records differ in length.
            // hudData is only scratch and is reused for the next record.
            vector.addElement(GameUtil.resizeShorts(hudData, 4 + count));
        }

        // An empty resource leaves a zero-length array rather than null.
        screenLayouts[layoutIndex] = new short[vector.size()][];
        vector.copyInto(screenLayouts[layoutIndex]);
        vector.removeAllElements();
    }

    /**
     * Copies into the shared hudData scratch, which the next copy or load overwrites.
     */
    private static void copyLayoutRecord(int layoutIndex, int recordIndex) {
        GameUtil.copyShorts(screenLayouts[layoutIndex][recordIndex], hudData);
    }

    /**
     * Clears commandArgs[3] but leaves commandArgs[2] as it was.
     */
    private static void setPosition(int x, int y) {
        commandArgs[0] = x;
        commandArgs[1] = y;
        commandArgs[3] = 0;
    }

    /**
     * As setPosition(x, y), also storing the third value in commandArgs[2].
     */
    private static void setPosition(int x, int y, int extra) {
        commandArgs[0] = x;
        commandArgs[1] = y;
        commandArgs[2] = extra;
        commandArgs[3] = 0;
    }

    /**
     * 1027 is the first entry of okCancelTextIds.
     */
    private static void showMessage(int slot, int amount) {
        setActivePlayer(slot, amount, 1027);
    }

    /**
     * Loads only once, while frameData is null. readByteFromStream reads from bufferStream, so the
     * previous stream is saved and put back afterwards. The table count and each length are one
     * byte each.
     */
    private static void loadByteTables(String name) {
        if (frameData == null) {
            InputStream old = bufferStream;
            bufferStream = openResource(name);
            int count = readByteFromStream();
            frameData = new byte[count][];

            for (int m = 0; m < count; ++m) {
                int len = readByteFromStream();
                frameData[m] = new byte[len];
                readFully(frameData[m], len);
            }

            // A failed close is ignored; the tables are already read.
            try {
                bufferStream.close();
            } catch (Exception ex) {
            }

            bufferStream = old;
        }
    }

    /**
     * Keeps the text 4 px inside the 240-wide screen. For width 100 at x = 10, centerX 12 is too
     * far left and becomes 54. At x = 220, centerX 222 is too far right and becomes 186. The right
     * clamp runs last, so it wins for text wider than 232.
     */
    private static void drawCenteredText(int textId, int x, int y) {
        String text = getString(textId);
        setSlot(1, 0);
        int halfWidth = setWidgetText(1, text) / 2;
        int centerX = x + 2;
        if (centerX - halfWidth - 4 < 0) {
            centerX = halfWidth + 4;
        }

        if (centerX + halfWidth + 4 > 240) {
            centerX = 240 - halfWidth - 4;
        }

        drawStringInLayer(1, text, centerX, y + 2, 3);
    }

    private static void setSlot(int font, int palette) {
        fonts[font].setPalette(palette);
    }

    /**
     * Only column 0 of the row is tested. For a byte, bit must be 0..7.
     */
    private static boolean isFlagSet(int row, int bit) {
        return (cellFlagRows[row][0] & 1 << bit) != 0;
    }

    /**
     * Wraps the text to width 138 and restarts at the first line. The HUD stays hidden when a
     * touch was active. focusedId keeps the id as passed, not the remapped one.
     */
    public static void showTextById(int textId) {
        wrapText(0, getString(mapId(textId)), 138);
        textIndex = 0;
        prepareTextLines();
        hudVisible = true;
        hudBase = 0;
        if (prevTouchActive) {
            hudVisible = false;
        }

        focusedId = textId;
        modeChanged = false;
    }

    /**
     * fadeMax is half the text width plus 120, half the screen width. For example, a width of 80
     * gives 160.
     */
    public static void showText(String text) {
        banner = text;
        fadeTick = 0;
        fadeAlpha = 0;
        fadeMax = setWidgetText(2, banner) / 2 + 120;
    }

    /**
     * Only queues the level: commandType is reset and pendingCommand is left for the game loop to
     * pick up.
     */
    public static void startLevel(int level) {
        commandType = 0;
        currentLevel = level;
        pendingCommand = true;
        updateFlagY();
    }

    /**
     * Queues the screen on top of the current one, which stays set up underneath (command type 1).
     */
    public static void setScreen(int level) {
        commandType = 1;
        currentLevel = level;
        pendingCommand = true;
        updateFlagY();
    }

    /**
     * Reopens when there is no stream, the name is null or the name differs. The same name with an
     * open stream does nothing.
     */
    private static void loadResource(String name) {
        if (resource == null || name == null || name.compareTo(currentStreamName) != 0) {
            loadPhase2 = 1;
            loadStream(name, 0);
        }

    }

    /**
     * Runs the record's script only when its fifth short is non-zero, and reports whether it ran.
     */
    private static boolean processRecord(int layoutIndex, int recordIndex) {
        short[] record = screenLayouts[layoutIndex][recordIndex];
        boolean ran;
        if (record[4] == 0) {
            ran = false;
        } else {
            runScript(record);
            ran = true;
        }

        return ran;
    }

    /**
     * Linear search that returns the first match, or -1 when blockIds holds no such value.
     */
    public static int indexOfValue(int value) {
        int index = 0;

        while (true) {
            if (index < blockIds.length) {
                if (blockIds[index] != value) {
                    ++index;
                    continue;
                }
            } else {
                index = -1;
            }

            return index;
        }
    }

    private static InputStream openResource(String name) {
        InputStream stream;
        // Phase 1 opens the named resource, and phase 2 yields null.
        if (loadPhase2 == 3) {
            stream = new ByteArrayInputStream((byte[]) null, 0, ((byte[]) null).length);
        } else if (loadPhase2 == 2) {
            stream = null;
        } else {
            stream = null;
            if (loadPhase2 == 1) {
                "".getClass();
                stream = AppContext.getResourceAsStream(name);
            }
        }

        return stream;
    }

    /**
     * Several codes share a type, e.g. 201 and 202 both give 12. Any code not listed, such as 206
     * or 208, gives 0.
     */
    private static int mapCodeToType(int code) {
        int type = 0;
        switch (code) {
            case 201:
                type = 12;
                break;
            case 202:
                type = 12;
                break;
            case 203:
                type = 10;
                break;
            case 204:
                type = 14;
                break;
            case 205:
                type = 17;
                break;
            case 207:
                type = 11;
                break;
            case 209:
            case 210:
                type = 4;
                break;
            case 225:
            case 234:
            case 237:
            case 239:
                type = 10;
                break;
            case 228:
                type = 42;
                break;
            case 230:
            case 232:
            case 238:
                type = 3;
                break;
            case 233:
                type = 18;
                break;
            case 235:
                type = 14;
                break;
            case 236:
                type = 2;
                break;
            case 240:
                type = 17;
                break;
            case 241:
                type = 5;
                break;
            default:
                type = 0;
                break;
        }

        return type;
    }

    /**
     * The frame count is masked to 0..255, so a count stored as a negative byte still loops the
     * right number of times.
     */
    private static int sumCounts(Sprite sprite, int anim) {
        int total = 0;

        for (int frame = 0; frame < (sprite.getFrameCount(anim) & 255); ++frame) {
            total += sprite.getFrameDuration(anim, frame);
        }

        return total;
    }

    /**
     * Errors become -1, the same value as end of stream, so the caller cannot tell the two apart.
     */
    private static int readInto(InputStream stream, byte[] buffer, int offset, int length) {
        int read = -1;

        try {
            read = stream.read(buffer, offset, length);
        } catch (Exception ex) {
        }

        return read;
    }
    static int scrHeight;
    public static int frameCounter2;
    public static boolean dialogOpen;
    private static int currentState;
    private static int itemCount2;
    public static CanvasPainter graphics = null;
    private static int[][] cellFlags2;
    private static boolean flagB;
    private static final int[] animState;
    private static final int[] animOffset;
    private static final int[] animX;
    private static final int[] animTimer;
    private static final int[] animBank;
    private static final int[] animHeight;
    private static final int[] animBankB;
    private static final int[] animGap;
    private static final int[] animSpeed;
    private static final String[] animImages;
    private static final int[] animSpriteA;
    private static final int[] animPeriod;
    private static final int[] animTextWidth;
    static int[] levelSource;
    private static boolean flagA;
    private static boolean flagB2;
    private static String[] itemNames;
    private static int[] itemCounts;
    private static byte[] itemStates;
    private static byte[] itemTypes;
    private static int[] labelX;
    private static int[] labelRightOffset;
    private static int[] labelColor;
    private static int[] alphaArr;
    private static int[] textTimes;
    private static int[] itemValues;

    /**
     * Reads one unsigned byte followed by three two-byte values, and returns the offset just past
     * them. The offset always advances by 7, e.g. 10 becomes 17.
     */
    private static int readShortValues(byte[] data,
                                       int offset,
                                       int[] values)  {
        values[0] = (short) (data[offset] & 255);
        int offset2 = offset + 1;
        values[1] = readShortLE(data, offset2);
        offset = offset2 + 2;
        values[2] = readShortLE(data, offset);
        offset += 2;
        values[3] = readShortLE(data, offset);
        offset += 2;
        return offset;
    }

    public static final CanvasPainter getCanvas(BitmapWrapper image)  {
        return image.getCanvas();
    }

    static final BitmapWrapper createImage(int[] rgba, int offset, int stride, boolean hasAlpha)  {
        return BitmapWrapper.createFromPixels(rgba, offset, stride, hasAlpha);
    }

    /**
     * Both timers start at 0. Bits 1, 4 and 8 of oddOffset give the horizontal alignment and bits
     * 2, 16 and 32 the vertical alignment. A vertical offset inside cycleY is applied once here.
     */
    private static void initFrame(int index,
                                  int x, int y,
                                  int cycleX, int cycleY,
                                  int oddOffset, int evenOffset,
                                  int durationTicks,
                                  String frameBase,
                                  int frameCount,
                                  int framePeriod)  {
        animOffset[index] = 0;
        animX[index] = x;
        animTimer[index] = 0;
        animBank[index] = y;
        animBankB[index] = cycleX;
        animHeight[index] = oddOffset;
        animGap[index] = evenOffset;
        animSpeed[index] = durationTicks;
        animImages[index] = frameBase;
        animSpriteA[index] = frameCount;
        animPeriod[index] = framePeriod;
        animTextWidth[index] = setWidgetText(frameCount, frameBase);

        int dir = oddOffset & 13;
        int align = oddOffset & 50;
        if (align == 2)  {
            animBank[index] += cycleY / 2;
        } else if (align == 32)  {
            animBank[index] += cycleY;
        }

        // text that fits is aligned once, wider text is switched to left-anchored mode
        if (animTextWidth[index] <= cycleX)  {
            animState[index] = 1;
            if (dir == 1)  {
                animX[index] += cycleX / 2;
            } else if (dir == 8)  {
                animX[index] += cycleX;
            }
        } else  {
            animState[index] = 2;
            animHeight[index] = align | 4;
        }

    }

    private static void paintSpriteAt(int spriteId,
                                      int frameIndex,
                                      long phase,
                                      int x,
                                      int y,
                                      int flags)  {
        drawFrameSelected(sprites[spriteId], frameIndex, phase, x, y, flags);
    }

    private static void drawStringInLayer(int spriteId,
                                          String text,
                                          int x,
                                          int y,
                                          int flags)  {
        String text2 = text;
        // dialogOpen is one-shot: token expansion applies only to the next string drawn, and the
        // flag is then cleared.
        if (dialogOpen)  {
            text2 = expandTokens(text);
            dialogOpen = false;
        }
        fonts[spriteId].drawString(graphics, text2, x, y, flags);
    }

    /**
     * Wraps text to maxWidth and draws it one line at a time. Flag 32 moves the block up so its
     * last line sits at y, and flag 2 centers the block on y.
     */
    private static void drawMultilineText(int spriteId,
                                          String text,
                                          int x,
                                          int y,
                                          int maxWidth,
                                          int flags)  {

        String wrapped2 = text;
        if (dialogOpen)  {
            wrapped2 = expandTokens(text);
            dialogOpen = false;
        }

        String wrapped = fonts[spriteId].layoutText(wrapped2, maxWidth);
        Sprite s = fonts[spriteId];
        CanvasPainter g = graphics;
        int lineCount = 0;
        int charCount = wrapped.length();
        for (int i = 0; i < charCount; i = i + 1)  {
            if (wrapped.charAt(i) == '\n')  {
                lineCount++;
            }
        }
        // marks holds -1, then each newline position, then the length. For example, "ab\ncd" gives
        // {-1, 2, 5}, so the lines are [0, 2) and [3, 5).
        int[] marks = new int[lineCount + 2];
        int markIndex = 0;
        marks[markIndex] = -1;

        for (int i = 0; i < charCount; i++)  {
            if (wrapped.charAt(i) == '\n')  {
                markIndex++;
                marks[markIndex] = i;
            }
        }

        markIndex += 1;
        marks[markIndex] = charCount;
        int fontHeight = s.getFontHeight() + s.getLineSpacing();
        if ((flags & 32) != 0)  {
            y -= (markIndex - 1) * fontHeight;
        } else if ((flags & 2) != 0)  {
            y -= ((markIndex - 1) * fontHeight) >> 1;
        }

        for (int i = 0; i < markIndex; i++)  {
            Sprite.substringStart = marks[i] + 1;
            Sprite.substringEnd = marks[i + 1];
            s.drawTextLine(g, wrapped, x, y + i * fontHeight, flags, false);
        }
        // The static range is cleared so the range of the last line does not carry over into later
        // draws.
        Sprite.substringStart = -1;
        Sprite.substringEnd = -1;

    }

    private static void drawTextAnchored(int cellId,
                                         String text,
                                         int x,
                                         int y,
                                         int width,
                                         int height,
                                         int flags)  {
        if (text != null && text.length() != 0)  {
            drawTextLayered(cellId, text, x, y, width, height, flags, 0);
        }
    }

    /**
     * The upper bits of cellId select the font and the low 4 bits the slot. For example, 0x23 is
     * font 2, slot 3. Alignment bits 1 and 8 (horizontal) and 2 and 32 (vertical) move the anchor
     * inside the box. The same flags are then passed to the font so the text anchors at that
     * point.
     */
    private static void drawTextLayered(int cellId,
                                        String text,
                                        int x,
                                        int y,
                                        int width,
                                        int height,
                                        int flags,
                                        int layer)  {
        if (fonts == null)  {
            return;
        } else if (fonts[cellId >> 4] == null || text == null)  {
            return;
        }
        int alignmentHorizontal = flags & 9;
        int alignmentVertical = flags & 34;

        if (alignmentHorizontal == 1)  {
            x += width / 2;
        } else if (alignmentHorizontal == 8)  {
            x += width;
        }

        if (alignmentVertical == 2)  {
            y += height / 2;
        } else if (alignmentVertical == 32)  {
            y += height;
        }

        int spriteId = cellId >> 4;
        int frameIndex = cellId & 15;
        setSlot(spriteId, frameIndex);
        // Layer 0 draws a single line; any other layer wraps the text to the box width.
        if (layer == 0)  {
            drawStringInLayer(spriteId, text, x, y, flags);
        } else {
            drawMultilineText(spriteId, text, x, y, width, flags);
        }

    }

    private static void drawSpriteFromFrame(long frameTime,
                                            short[] frame)  {
        String label = GameUtil.formatLapTime(frameTime);
        // The frame table holds cell id at [7], x and y at [2] and [3], width and height at [5]
        // and [6], and flags at [9]. appendTextFromTable also reads the layer at [10].
        drawTextAnchored(frame[7], label, frame[2], frame[3], frame[5], frame[6], frame[9]);
    }

    /**
     * Each channel must be in 0 to 255; a larger value spills into the bits of the next channel.
     */
    private static void setColorRgb(CanvasPainter g,
                                    int red,
                                    int green,
                                    int blue)  {
        g.setColor(((red << 16) | (green << 8)) | blue);
    }

    /**
     * Only narrows the clip to the rectangle; nothing is painted.
     */
    static final void fillRectangle(CanvasPainter g,
                                    int x,
                                    int y,
                                    int width,
                                    int height)  {
        g.intersectClip(x, y, width, height);
    }

    /**
     * Draws the four edges of the rectangle. The alpha is taken from the top byte and is the same
     * along every edge. The color is cut to 24 bits because drawGouraudLine ORs its own alpha into
     * it.
     */
    static void drawBox3d(CanvasPainter g,
                          int x,
                          int y,
                          int width,
                          int height,
                          int argb)  {
        int alpha = argb >>> 24;
        int color = argb & 16777215;
        drawGouraudLine(g, x + 1, y, (x + width), y, color, alpha, alpha);
        drawGouraudLine(g, x, y, x, (y + height), color, alpha, alpha);
        drawGouraudLine(g, x + width, (y + height), x + width, y, color, alpha, alpha);
        drawGouraudLine(g, (x + width) + 1, (y + height), x, (y + height), color, alpha, alpha);
    }

    static final void drawPolygonEdges(CanvasPainter g,
                                       int x,
                                       int y,
                                       int width,
                                       int height,
                                       int startDeg,
                                       int sweepDeg)  {
        g.fillArc(x, y, width, height, startDeg, sweepDeg);
    }

    /**
     * Draws an anti-aliased line in 16.16 fixed point. Along the major axis each step writes two
     * pixels that split the alpha by the fractional minor coordinate. argb must hold only the 24
     * color bits, because the computed alpha is ORed into the top byte. A minor-axis span of 32768
     * or more overflows the << 16.
     */
    private static void drawGouraudLine(CanvasPainter g,
                                        int x1,
                                        int y1,
                                        int x2,
                                        int y2,
                                        int argb,
                                        int a1,
                                        int a2)  {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))  {
            int right;
            if (x2 < x1)  {
                right = x1;
            } else  {
                right = x2;
                x2 = x1;
                int swap = y2;
                y2 = y1;
                y1 = swap;
                swap = a2;
                a2 = a1;
                a1 = swap;
            }
            // x2, y2, a2 now describe the left end; y1, a1 the right end
            int dxSpan = right - x2;
            int rise = y1 - y2;
            // The start is one step in from the left end, matching the exclusive upper bound of
            // the scan loop below.
            int stepY = dxSpan != 0 ? (rise << 16) / dxSpan : 0;
            int startY = (y2 << 16) + stepY;
            int stepA = dxSpan != 0 ? ((a1 - a2) << 16) / dxSpan : 0;

            int palette[] = Sprite.getBuffer(null);

            int startA = a2 << 16;
            // The scan is clamped to the clip, and y and alpha are advanced by the number of
            // skipped columns so the clamped part stays on the same line.
            int scanX1 = x2 > g.getClipX() ? x2 : g.getClipX();
            int scanX2 = right < g.getClipX() + g.getClipWidth() ? right : g.getClipX() + g.getClipWidth();
            int sx = scanX1 - x2;
            int y = stepY * sx + startY;
            int a = sx * stepA + startA;
            int clipB = g.getClipY() + g.getClipHeight();
            int clipT = g.getClipY();
            boolean rendered = false;

            for (int x = scanX1; x < scanX2; x++)  {
                int py = y >> 16;
                if (py >= clipT && py < clipB)  {
                    int fy = y & 65535;
                    // The upper pixel gets (1 - fraction) of the alpha and the lower one gets the
                    // fraction. For example, with alpha 255 and fy = 0x4000 the upper byte is 191
                    // * 255 >> 8 = 190 and the lower byte is 64 * 255 >> 8 = 63.
                    palette[0] = ((65535 - fy) >> 8) * a & -16777216 | argb;
                    palette[1] = (fy >> 8) * a & -16777216 | argb;
                    drawRgbArray(g, palette, 0, 1, x, py, 1, 2, true);
                    y += stepY;
                    a += stepA;
                    rendered = true;
                } else  {
                    y += stepY;
                    a += stepA;
                    // The line is monotonic in y, so once it has been drawn and then leaves the
                    // clip it cannot come back, and the rest is skipped.
                    if (rendered)  {
                        return;
                    }
                }
            }

        } else   {
            int bottom;
            if (y2 < y1)  {
                bottom = y1;
            } else  {
                bottom = y2;
                y2 = y1;
                int swap = a2;
                a2 = a1;
                a1 = swap;
                swap = x2;
                x2 = x1;
                x1 = swap;
            }
            // x2, y2, a2 now describe the top end; x1, a1 the bottom end
            int dxSpan = x1 - x2;
            dy = bottom - y2;
            int stepX = dy != 0 ? (dxSpan << 16) / dy : 0;
            int startX = (x2 << 16) + stepX;
            int stepA = dy != 0 ? ((a1 - a2) << 16) / dy : 0;
            int startA = a2 << 16;

            int palette[] = Sprite.emptyInts;

            int scanY1 = y2 > g.getClipY() ? y2 : g.getClipY();
            int scanY2 = bottom < g.getClipY() + g.getClipHeight() ? bottom : g.getClipY() + g.getClipHeight();
            int sy = scanY1 - y2;
            int x = stepX * sy + startX;
            int a = sy * stepA + startA;
            int clipR = g.getClipX() + g.getClipWidth();
            int clipL = g.getClipX();
            boolean rendered = false;

            for (int y = scanY1; y < scanY2; y++)  {
                int px = x >> 16;
                if (px >= clipL && px < clipR)  {
                    int fx = x & 65535;
                    palette[0] = ((65535 - fx) >> 8) * a & -16777216 | argb;
                    palette[1] = (fx >> 8) * a & -16777216 | argb;
                    drawRgbArray(g, palette, 0, 2, px, y, 2, 1, true);
                    x += stepX;
                    a += stepA;
                    rendered = true;
                } else  {
                    x += stepX;
                    a += stepA;
                    if (rendered)  {
                        return;
                    }
                }
            }

        }

    }

    /**
     * The anchor is 20 (bits 16 and 4). Any exception is dropped, so a failed draw leaves the
     * image out and painting continues.
     */
    static final void drawImageSafe(CanvasPainter g, BitmapWrapper src, int x, int y)  {
        try  {
            g.drawImage(src, x, y, (1 << 4) | (1 << 2));
        } catch (Exception _e) {}

    }

    static final void drawRgbArray(CanvasPainter g,
                                   int[] rgba,
                                   int offset,
                                   int scanlength,
                                   int x,
                                   int y,
                                   int width,
                                   int height,
                                   boolean processAlpha)  {
        drawRgbArrayEx(g, rgba, 0, scanlength, x, y, width, height, processAlpha, true, 0);
    }

    static final void drawRgbArrayTransformed(CanvasPainter g,
                                              int[] rgba,
                                              int offset,
                                              int scanlength,
                                              int x,
                                              int y,
                                              int width,
                                              int height,
                                              boolean processAlpha,
                                              int transform)  {
        int[] pixels;
        int drawHeight;
        int drawScan;
        // after this block "height" holds the width that is drawn
        if (transform != 0)  {
            if ((transform & 4) != 0)  {
                drawScan = height;
            } else  {
                drawScan = scanlength;
                scanlength = height;
                height = width;
                width = 0;
            }
            pixels = Sprite.transformPixels(rgba, height, scanlength, transform);
            if ((transform & 4) != 0)  {
                drawHeight = width;
            } else  {
                drawHeight = scanlength;
            }
        } else  {
            drawHeight = height;
            height = width;
            drawScan = scanlength;
            pixels = rgba;
        }
        // The translation is taken out and added into the coordinates, so the draw position does
        // not change. It is restored afterwards so later calls see the same translation.
        int tmpTx = g.getTranslateX();
        int tmpTy = g.getTranslateY();
        g.translate(-tmpTx, -tmpTy);
        g.drawRgb(pixels, offset, drawScan, x + tmpTx, y + tmpTy, height, drawHeight, processAlpha);
        g.translate(tmpTx, tmpTy);
    }

    static final void drawRgbArrayEx(CanvasPainter g,
                                     int[] rgba,
                                     int offset,
                                     int scanlength,
                                     int x,
                                     int y,
                                     int width,
                                     int height,
                                     boolean processAlpha,
                                     boolean wrapY,
                                     int transform)  {
        drawRgbArrayTransformed(g, rgba, offset, scanlength, x, y, width, height, processAlpha, transform);
    }

    public static final void drawRgbImage(BitmapWrapper lockable,
                                          int[] pixels,
                                          int offset,
                                          int scanlength,
                                          int x,
                                          int y,
                                          int width,
                                          int height)  {
        // Reads the width by height block at the buffer's top-left corner into pixels, starting at
        // index 0.
        lockable.readPixels(pixels, 0, scanlength, 0, 0, width, height);
    }

    /**
     * The low byte of each entry in the last palette row becomes the alpha of the entry in the
     * same column of every other row. The last row must be at least as long as each other row.
     */
    private static void applyAlphaRows(Sprite sprite) {
        int alphaRow = sprite.paletteCount - 1;
        for (int r = 0; r < sprite.paletteCount - 1; r++) {
            for (int c = 0; c < sprite.palettes[r].length; c++) {
                int alpha = (sprite.palettes[alphaRow][c] & 255) << 24;
                sprite.palettes[r][c] = (sprite.palettes[r][c] & 0xFFFFFF) | alpha;
            }
        }
    }

    /**
     * Picks the frame whose time window contains phase modulo the total duration. For example,
     * with durations 3, 5, 2 and phase 27, time is 7, which selects frame 1 (window 3 to 8). A
     * total duration of 0 throws ArithmeticException. If no window matches, the index passed on
     * equals the frame count.
     */
    private static void drawFrameSelected(Sprite sprite,
                                          int paletteIndex,
                                          long frameIndex,
                                          int x,
                                          int y,
                                          int flags)  {
        int frame = 0;
        if (sprite != null)  {
            int time = (int) (frameIndex % sumCounts(sprite, paletteIndex));
            int duration = 0;
            int currentFrameDuration;
            for (frame = 0; frame < (sprite.getFrameCount(paletteIndex) & 255); frame++)  {
                currentFrameDuration = sprite.getFrameDuration(paletteIndex, frame);

                if (time >= duration && time < duration + currentFrameDuration)  {
                    break;
                }

                duration += currentFrameDuration;
            }

            sprite.paintFrame(graphics, paletteIndex, frame, x, y, flags);
        }
    }

    /**
     * Adds a counted message to a queue of at most 16. A message equal to the last one (same
     * label, type and value, both counts positive, state not 2) only raises that entry's count.
     */
    private static void appendText(String label, byte type, int value, int count)  {
        // Outside mode 3 the type is forced to 0, so it never stops otherwise equal messages from
        // merging.
        if (gameMode != 3) {
            type = 0;
        }

        int index = itemCount2 - 1;
        if (index >= 0 && itemStates[index] != 2 && count > 0 && itemCounts[index] > 0
                && itemTypes[index] == type && itemValues[index] == value && itemNames[index].equals(label)) {
            itemCounts[index]++;
            if (itemStates[index] == 1) {
                textTimes[index] = 25;
            }

            // The width is measured with the count appended directly, e.g. label "x" with count 2
            // is measured as "x2".
            labelRightOffset[index] = setWidgetText(1, label + itemCounts[index]);
        } else {
            // This blocks until updateParticles frees a slot; the arrays have room for 16 entries.
            while (itemCount2 == 16) {
                updateParticles();
            }

            itemNames[itemCount2] = label;
            itemCounts[itemCount2] = count;
            itemStates[itemCount2] = 0;
            itemTypes[itemCount2] = type;
            textTimes[itemCount2] = 14;
            itemValues[itemCount2] = value;
            labelX[itemCount2] = 238;
            labelRightOffset[itemCount2] = setWidgetText(1, count > 0 ? (label + count) : label);
            labelColor[itemCount2] = 105;
            alphaArr[itemCount2] = 0;
            // A new entry waits for the previous entry's remaining time while that one is still in
            // state 0, so queued messages show one after another.
            if (index >= 0 && itemStates[index] == 0) {
                textTimes[itemCount2] += textTimes[index];
            }

            itemCount2++;
        }

    }

    private static void appendTextFromTable(String text,
                                            short[] frame)  {
        drawTextLayered(frame[7], text, frame[2], frame[3], frame[5], frame[6], frame[9], frame[10]);
    }

    /**
     * Per-channel saturating add. For example, 0xC0 + 0x80 is clamped to 0xFF. The alpha is the
     * low byte of colorBits. The inner loop runs rows + 1 times, and the source index moves by
     * cols per pixel.
     */
    private static final void blendAdd(int[] src,
                                       int srcOffset,
                                       int srcX,
                                       int srcAdvanceY,
                                       int[] dst,
                                       int dstOffset,
                                       int dstAdvanceY,
                                       int dstEndOffset,
                                       int rows,
                                       int cols,
                                       int colorBits)  {

        int dstIndex = 0;
        colorBits = (colorBits & (255)) << 24;

        for (int i = dstOffset; i != dstEndOffset; i += dstAdvanceY)
        {
          for (int j = rows, index = srcOffset + srcX; j >= 0; --j, ++dstIndex, index += cols)
          {
            int pixel = src[index];
            int dstPixel = dst[dstIndex];
            int colorB = (0xFF0000 & dstPixel) + (0xFF0000 & pixel);
            colorB = ((colorB > 0xFF0000) ? 0xFF0000 : colorB);
            int colorG = (0xFF00 & pixel) + (0xFF00 & dstPixel);
            colorG = ((colorG > 0x00FF00) ? 0x00FF00 : colorG);
            int colorR = (0xFF & pixel) + (0xFF & dstPixel);
            colorR = ((colorR > 0x0000FF) ? 0x0000FF : colorR);
            dst[dstIndex] = ((colorB | colorG) | colorR) | colorBits;
          }
          srcOffset += srcAdvanceY;
        }

    }

    /**
     * Channels below 128 are multiplied and scaled by 2 (>> 7); the rest are screened. Mode 0
     * chooses the branch by the source channel, other modes by the destination channel. For
     * example, 64 and 200 give 64 * 200 >> 7 = 100, while 200 and 100 give 255 - (55 * 155 >> 7) =
     * 189. Only the low 8 bits of colorBits remain in the alpha.
     */
    private static final void blendMultiply(int[] src,
                                            int srcOffset,
                                            int srcX,
                                            int srcAdvanceY,
                                            int[] dst,
                                            int dstOffset,
                                            int dstAdvanceY,
                                            int dstEndOffset,
                                            int width,
                                            int height,
                                            int colorBits,
                                            int mode)  {

        int dstIndex = 0;

        if (mode == 0)  {
            for (int i = dstOffset; i != dstEndOffset; i += dstAdvanceY)
            {
                for (int j = width, index = srcOffset + srcX; j >= 0; --j, ++dstIndex, index += height)
                {
                    int dstPixel = dst[dstIndex];
                    int srcPixel = src[index];

                    int dstR = (dstPixel >> 16) & 255;
                    int dstG = (dstPixel >> 8) & 255;
                    int dstB = dstPixel & 255;
                    int srcR = (srcPixel >> 16) & 255;
                    int srcG = (srcPixel >> 8) & 255;
                    int srcB = srcPixel & 255;

                    int resultR = srcR < 128 ? (srcR * dstR >> 7) : (255 - ((255 - srcR) * (255 - dstR) >> 7));
                    int resultG = srcG < 128 ? (srcG * dstG >> 7) : (255 - ((255 - srcG) * (255 - dstG) >> 7));
                    int resultB = srcB < 128 ? (srcB * dstB >> 7) : (255 - ((255 - srcB) * (255 - dstB) >> 7));

                    dst[dstIndex] = resultB | (resultG << 8) | (resultR << 16) | (colorBits << 24);
                }
                srcOffset += srcAdvanceY;
            }
        }
        else
        {
            for (int i = dstOffset; i != dstEndOffset; i += dstAdvanceY)
            {
                for (int j = width, index = srcOffset + srcX; j >= 0; --j, ++dstIndex, index += height)
                {
                    int srcPixel = src[index];
                    int dstPixel = dst[dstIndex];

                    int srcR = (srcPixel >> 16) & 255;
                    int srcG = (srcPixel >> 8) & 255;
                    int srcB = srcPixel & 255;
                    int dstR = (dstPixel >> 16) & 255;
                    int dstG = (dstPixel >> 8) & 255;
                    int dstB = dstPixel & 255;

                    int resultR = dstR < 128 ? (dstR * srcR >> 7) : (255 - ((255 - dstR) * (255 - srcR) >> 7));
                    int resultG = dstG < 128 ? (dstG * srcG >> 7) : (255 - ((255 - dstG) * (255 - srcG) >> 7));
                    int resultB = dstB < 128 ? (dstB * srcB >> 7) : (255 - ((255 - dstB) * (255 - srcB) >> 7));

                    dst[dstIndex] = resultB | (resultG << 8) | (resultR << 16) | (colorBits << 24);
                }
                srcOffset += srcAdvanceY;
            }
        }

    }

    /**
     * Loads sprite id into cache and applies the palette flags. An entry that is already cached is
     * reused unchanged unless mId is -1; in that case the flags are applied to it again without
     * reloading.
     */
    private static void loadCache(Sprite[] cache,
                                  int mId,
                                  int id,
                                  int flags,
                                  int paletteIndex)  {
        if (cache[id] != null && mId != -1)  {
            return;
        }
        Sprite sprite;
        if (cache[id] == null) {
            sprite = new Sprite();
            byte[] data = readCurrentPackEntry(mId);
            if (data == null || data.length <= 0) {
                return;
            }
            int offset;
            String name = "";

            // the data may end with a "WithModuleMapping" marker
            for (offset = 1; offset <= 17; offset++) {
                name = new StringBuffer().append((char) data[data.length - offset]).append(name).toString();
            }

            boolean hasModuleMapping = false;
            if ("WithModuleMapping".equals(name)) {
                // When the marker is present, the 4 bytes just before it give the offset of the
                // mapping table. The table is a 2-byte count followed by entries, each a 2-byte
                // length and that many bytes.
                offset = GameUtil.readIntLE(data, data.length - 17 - 4);
                hasModuleMapping = true;
            }

            sprite.load(data, 0);
            if (!hasModuleMapping) {
                sprite.setModuleMapping(0, null);
                sprite.currentMapping = -1;
            } else {
                int count2 = GameUtil.readShortLE(data, offset);
                offset += 2;

                for (int i = 0; i < count2; i++) {
                    int length = GameUtil.readShortLE(data, offset);
                    offset += 2;
                    byte[] buffer = new byte[length];
                    System.arraycopy(data, offset, buffer, 0, length);
                    offset += length;
                    sprite.setModuleMapping(i, buffer);
                }
            }

            cache[id] = sprite;
        } else {
            sprite = cache[id];
        }

        // Bit 1 << 21: the last palette row supplies alpha for the other rows. That row is then
        // skipped when caches are built.
        boolean isEmissive = (flags & 2097152) != 0;
        if (isEmissive) {
            applyAlphaRows(sprite);
            sprite.hasPaletteAlpha = true;
        }

        int paletteMode = flags & 15;
        // Bits 4 to 19 select palettes, where palette i is selected by 16 << i. For example, 0x30
        // selects palettes 0 and 1. Mode 7 or an empty mask selects every palette.
        int paletteMask = flags & 1048560;
        boolean processMultipleExtent = paletteMode == 7 | paletteMask == 0;
        // Nothing below runs if uploadPalette reports true or flags is 0.
        if (!uploadPalette(sprite, paletteIndex) && flags != 0) {
            if (paletteMode == 1 || paletteMode == 5 || paletteMode == 2 || paletteMode == 3 || paletteMode == 7) {
                int count = sprite.paletteCount;

                for (int i = 0; i < count; i++) {
                    if (!isEmissive || i != count - 1) {
                        if (processMultipleExtent || (16 << i & paletteMask) != 0) {
                            if (paletteMode == 1 || paletteMode == 7) {
                                sprite.buildCache(i, 0, -1);
                            }

                            if (paletteMode == 5) {
                                sprite.prepareCache();
                                sprite.buildRgbCache(i);
                            }

                            if (paletteMode == 2) {
                                sprite.buildRgbCache(i);
                            }

                            if (paletteMode == 3) {
                                sprite.prepareCache();
                                sprite.buildCache(i, 0, -1);
                            }

                            sprite.finishPalette(i);
                        }
                    }
                }
            }

            // Mode 4 or bit 1 << 20 keeps the sprite data. Modes 6 and 7 keep the palettes array
            // across freeData.
            if (paletteMode != 4 && (flags & 1048576) == 0) {
                boolean remapPalettes = paletteMode == 6 | paletteMode == 7;
                if (remapPalettes) {
                    int[][] palettes = sprite.palettes;
                    sprite.freeData();
                    sprite.palettes = palettes;
                } else {
                    sprite.freeData();
                }
            }

        }
    }

    /**
     * Each pair of ids is collapsed to the member chosen by its flag, whichever member was stored.
     */
    private static void remapFlags(short[] data) {
        for (int i = 0; i < data.length; i++) {
            switch (data[i]) {
                case 1048:
                case 1047:
                    data[i] = flagB2 ? (short) 1047 : (short) 1048;
                    break;

                case 1050:
                case 1049:
                    data[i] = flagA ? (short) 1049 : (short) 1050;
                    break;

                case 1055:
                case 1056:
                    data[i] = flagB ? (short) 1055 : (short) 1056;
                    break;
            }
        }
    }

    private static void initElement(short[] element, int v0, int v1, int v2, int v3, int v4, int v5, int v6,
                                    int v7, int v8, int v9, int v10, int v11) {
        drawSpriteRow(element, null, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11);
    }

    private static int lastNumber;
    static int clipWidth;
    static int clipHeight;
    static boolean hasAlpha;
    private static boolean mirrored;
    private static int yOffset;

    /**
     * Draws one row of a screen layout: up to row[7] entries of frameIds, starting at index frame,
     * spaced evenly between the row's start point (row[5], row[6]) and the end point from row[8],
     * row[9]. The entry at index anchor uses leftCell, rightCell and markCell. Other entries use
     * leftAltCell and rightAltCell. A negative cell index skips that record.
     */
    private static void drawSpriteRow(short[] frameIds,
                                      boolean[] visible,
                                      int frame,
                                      int anchor,
                                      int opCode,
                                      int rowIndex,
                                      int leftCell,
                                      int rightCell,
                                      int leftAltCell,
                                      int rightAltCell,
                                      int prevCell,
                                      int nextCell,
                                      int markCell,
                                      int markMode) {
        short[][] rows = screenLayouts[opCode];
        short[] row = rows[rowIndex];
        short x0 = row[5];
        short y0 = row[6];
        short count = row[7];
        int dx = row[8];
        int dy = row[9];
        short align = row[10];
        // These keep bits 1 and 8 of the alignment for X and bits 2 and 32 for Y. When both bits
        // of a pair are set, the value matches no branch below and the row stays at its start.
        int anchorX = align & 9;
        int anchorY = align & 34;
        // The span is x0 minus |dx| carried with x0's sign, so the sign of dx never matters. For
        // example, x0 = 100 with dx = 40 or dx = -40 both give spanX = 60.
        int spanX = x0 - ((x0 ^ dx) < 0 ? -dx : dx);
        int spanY = y0 - ((y0 ^ dy) < 0 ? -dy : dy);
        int offsetX = 0;
        int offsetY = 0;
        // row[7] must be at least 2, because a count of 1 divides by zero and throws
        // ArithmeticException. With spanX = 200 and count = 5, stepX is 50.
        int stepX = spanX / (count - 1);
        int stepY = spanY / (count - 1);
        if (screenId == 44) {
            stepY += yOffset;
        }
        // fewer entries than slots: align the row inside its span
        if (frameIds.length < count) {
            if (anchorX == 1) {
                // Centres the used part of the span. With spanX = 200, stepX = 50 and 3 entries,
                // the used width is 100, so offsetX = 50.
                offsetX = (spanX - (frameIds.length - 1) * stepX) / 2;
            } else if ((anchorX == 8 && spanX > 0) || (anchorX == 4 && spanX < 0)) {
                offsetX = spanX - (frameIds.length - 1) * stepX;
            }
            if (anchorY == 2) {
                offsetY = (spanY - (frameIds.length - 1) * stepY) / 2;
            } else if ((anchorY == 32 && spanY > 0) || (anchorY == 16 && spanY < 0)) {
                offsetY = spanY - (frameIds.length - 1) * stepY;
            }
        }
        int drawY = screenId == 44 ? offsetY - (yOffset << 2) : offsetY;
        int cell = 0;
        // Stops at whichever runs out first, the slots or the entries. A frame at or beyond
        // frameIds.length draws nothing.
        while (cell < count && frame < frameIds.length) {
            short[] ref = null;
            if (frame == anchor && leftCell >= 0) {
                ref = rows[leftCell];
                copyLayoutRecord(opCode, leftCell);
            } else if (frame != anchor && leftAltCell >= 0) {
                ref = rows[leftAltCell];
                copyLayoutRecord(opCode, leftAltCell);
            }
            if (ref != null) {
                // The row offset is added to hudData after every decodeRecord call. Each extra
                // record drawn in this iteration repeats the addition, so each one lands on the
                // same slot.
                hudData[2] += offsetX;
                hudData[3] += drawY;
                runScript(hudData);
            }
            short[] reflection;
            if (frame == anchor && rightCell >= 0) {
                reflection = rows[rightCell];
                copyLayoutRecord(opCode, rightCell);
            } else if (frame != anchor && rightAltCell >= 0) {
                reflection = rows[rightAltCell];
                copyLayoutRecord(opCode, rightAltCell);
            } else {
                reflection = null;
            }
            if (reflection != null) {
                hudData[2] += offsetX;
                hudData[3] += drawY;
                // The entry's own id goes into hudData[8]. For opCode 11, ids 14 and 132 override
                // hudData[7] before the visible flag is checked.
                hudData[8] = frameIds[frame];
                if (opCode == 11 && (frameIds[frame] == 14 || frameIds[frame] == 132)) {
                    hudData[7] = 34;
                } else if (visible != null && !visible[frame]) {
                    hudData[7] = 17;
                }
                runScript(hudData);
                if (mirrored && opCode == 11 && frameIds[frame] == 14) {
                    copyLayoutRecord(opCode, 13);
                    hudData[2] += offsetX;
                    hudData[3] += drawY;
                    // The second copy for id 14 is shifted right by half of
                    // Sprite.getSpriteHeight().
                    hudData[2] += Sprite.getSpriteHeight() / 2;
                    runScript(hudData);
                }
                if (opCode == 11 && frameIds[frame] == 11) {
                    copyLayoutRecord(opCode, frame == anchor ? 10 : 11);
                    hudData[2] += offsetX;
                    hudData[3] += drawY;
                    // For id 11 with opCode 11, lastNumber is drawn as text, using record 10 on
                    // the anchor and record 11 elsewhere.
                    setMessage(String.valueOf(lastNumber));
                    runScript(hudData);
                }
            }
            if (frame == anchor && markCell >= 0) {
                copyLayoutRecord(opCode, markCell);
                hudData[2] += offsetX;
                hudData[3] += drawY;
                // The mark is nudged only when the right-hand record exists and its first field is
                // 5. markMode 4 moves it left and markMode 8 moves it right. The distance is half
                // or all of the sprite height, depending on bits 1, 4 and 8 of reflection[9].
                if (reflection != null && markMode != 0 && reflection[0] == 5) {
                    int spriteHeight = Sprite.getSpriteHeight();
                    int itemAlign = reflection[9] & 13;
                    if (markMode == 4) {
                        if (itemAlign == 1) {
                            hudData[2] -= spriteHeight / 2;
                        } else if (itemAlign == 8) {
                            hudData[2] -= spriteHeight;
                        }
                    } else if (markMode == 8) {
                        if (itemAlign == 1) {
                            hudData[2] += spriteHeight / 2;
                        } else if (itemAlign == 4) {
                            hudData[2] += spriteHeight;
                        }
                    }
                }
                runScript(hudData);
            }
            // The slot, the entry index and both offsets advance together, so entry frame + k is
            // drawn at offset k * step.
            frame++;
            cell++;
            offsetX += stepX;
            drawY += stepY;
        }
        // more entries than slots: draw the scroll markers
        if (frameIds.length > count) {
            if (prevCell >= 0) {
                runScript(screenLayouts[opCode][prevCell]);
            }
            if (nextCell >= 0) {
                runScript(screenLayouts[opCode][nextCell]);
            }
        }
    }

    /**
     * Rewrites only the alpha byte of every pixel in sprites[58]. maskPixels must have at least as
     * many rows and columns as that sprite.
     */
    private static void applyAlphaMask(byte[][] maskPixels,
                                       int opacity) {
        opacity = opacity < 0 ? 0 : (opacity > 255 ? 255 : opacity);
        Sprite mask = sprites[58];
        for (int i = 0; i < mask.paletteCount; i++) {
            int[] row = mask.palettes[i];
            for (int j = 0; j < row.length; j++) {
                // Keeps RGB and sets alpha to mask * opacity / 256. For example, mask 255 with
                // opacity 128 gives alpha 127.
                row[j] = row[j] & 16777215 | (maskPixels[i][j] & 255) * opacity
                        >> 8 << 24;
            }
        }
    }

    /**
     * Returns the pixels the caller should draw, or null when there is nothing left to draw.
     * clipWidth, clipHeight and hasAlpha are set as side outputs describing the returned buffer.
     */
    static final int[] applyEffects(CanvasPainter canvasPainter,
                                    int[] pixels,
                                    int x,
                                    int y,
                                    int width,
                                    int height,
                                    int flags,
                                    boolean useAlpha,
                                    boolean invert) {
        int[] workPixels;
        GameData.hasAlpha = useAlpha;
        GameData.clipWidth = width;
        GameData.clipHeight = height;
        // 22016 covers bits 512, 1024, 4096 and 16384. Those effects work on a buffer already
        // transformed by flags. Bit 4 swaps width and height first, so later loops see the
        // transformed size.
        if ((dirtyMask & 22016) != 0) {
            if ((flags & 4) != 0) {
                GameData.clipWidth = height;
                GameData.clipHeight = width;
                width = GameData.clipWidth;
                height = GameData.clipHeight;
            }
            workPixels = Sprite.transformPixels(pixels, width, height, flags);
        } else {
            workPixels = pixels;
        }
        // From here on, the effect loops read workPixels and write into pixels.
        pixels = Sprite.cloneBuffer(workPixels);
        if ((dirtyMask & 8192) != 0) {
            // scaled drawing, rendered in horizontal bands
            invert = resolveFlag(invert, effectParams[13][0]);
            int scaleX = getBarValue();
            int scaleY = getOtherBarValue();
            int alpha = effectParams[13][2];
            // Without bit 4, mirroring (bit 1) is moved out of flags and applied while sampling.
            // Only the remaining flags go through transformPixels.
            int noMirror = flags & -2;
            int mirror;
            if ((flags & 4) != 0) {
                mirror = 0;
            } else {
                mirror = flags;
                flags = noMirror;
            }
            if (flags != 0) {
                if ((flags & 4) != 0) {
                    GameData.clipWidth = height;
                    GameData.clipHeight = width;
                    width = GameData.clipWidth;
                    height = GameData.clipHeight;
                }
                workPixels = Sprite.transformPixels(workPixels, width, height, flags);
                pixels = Sprite.cloneBuffer(workPixels);
            }
            // Ceiling of width * scaleX / 100. With width 10 and scale 33, 330 / 100 = 3 with a
            // remainder, so scaledW = 4.
            int scaledW = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
            int scaledH = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);
            if (scaledW > 0 && scaledH > 0) {
                // Steps are 8.8 fixed point. With width 30 and scaledW 45, stepX = 7680 / 45 =
                // 170, which is about 0.66 source pixels per output pixel.
                int stepX = (width << 8) / scaledW;
                int stepY = (height << 8) / scaledH;
                int boundsW = Sprite.boundsWidth;
                int boundsH = Sprite.boundsHeight;
                draw: {
                    int startX;
                    int visibleW;
                    // Clips against the left and top edges by skipping startX columns and startY
                    // rows of output. The draw is abandoned if nothing remains.
                    if (x < 0) {
                        visibleW = scaledW + x;
                        if (visibleW <= 0) {
                            break draw;
                        }
                        startX = -x;
                        x = 0;
                    } else {
                        startX = 0;
                        visibleW = scaledW;
                    }
                    int startY;
                    if (y < 0) {
                        scaledH += y;
                        if (scaledH <= 0) {
                            break draw;
                        }
                        startY = -y;
                        y = 0;
                    } else {
                        startY = 0;
                    }
                    int endX;
                    if (x + visibleW > boundsW) {
                        visibleW = boundsW - x;
                        if (visibleW <= 0) {
                            break draw;
                        }
                        endX = startX + visibleW;
                    } else {
                        endX = scaledW;
                    }
                    // The assignment runs only when the image passes the bottom bound. It trims
                    // scaledH and abandons the draw if no rows remain.
                    if (y + scaledH <= boundsH || (scaledH = boundsH - y) > 0) {
                        // The scratch buffer holds bandRows full output rows, so output is drawn
                        // in bands of that height. If not even one row fits, nothing is drawn.
                        int bandRows = pixels.length / visibleW;
                        if (bandRows > 0) {
                            // A negative alpha means the copy is opaque and is filled bottom-up,
                            // right to left. The partial band is drawn first. For example, scaledH
                            // = 10 with bandRows = 4 gives bands of 2, 4 and 4 rows.
                            if (alpha < 0) {
                                // filled from the bottom band upwards
                                int bandSize = bandRows * visibleW;
                                int srcX;
                                if ((mirror & 1) != 0) {
                                    // This path walks columns backwards, so the unmirrored case
                                    // needs the negated step and the mirrored case keeps it
                                    // positive.
                                    srcX = (scaledW - endX) * stepX;
                                } else {
                                    srcX = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                int rowsLeft = scaledH - scaledH / bandRows * bandRows;
                                if (rowsLeft == 0) {
                                    rowsLeft = bandRows;
                                }
                                int bandY = y + scaledH - rowsLeft;
                                // Starts one row past the bottom, because srcY is decremented
                                // before each row is read.
                                int srcY = (scaledH + startY) * stepY;
                                int dst = rowsLeft * visibleW;
                                int bandHeight = rowsLeft;
                                while (--scaledH >= 0) {
                                    srcY -= stepY;
                                    int src = ((srcY >> 8) * width << 8) + srcX;
                                    int col = endX;
                                    while (--col >= startX) {
                                        dst--;
                                        pixels[dst] = workPixels[src >> 8];
                                        src += stepX;
                                    }
                                    rowsLeft--;
                                    if (rowsLeft == 0) {
                                        drawIntArray(canvasPainter, pixels, visibleW, x, bandY,
                                                visibleW, bandHeight, useAlpha);
                                        bandY -= bandRows;
                                        rowsLeft = bandRows;
                                        bandHeight = bandRows;
                                        dst = bandSize;
                                    }
                                }
                            } else {
                                int srcX;
                                if ((mirror & 1) != 0) {
                                    srcX = (scaledW - startX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    srcX = startX * stepX;
                                }
                                int rowsLeft;
                                // There are three sampling modes. The first applies a fixed alpha
                                // to every pixel. The second applies a fixed alpha but clears
                                // magenta key pixels. The third scales each source alpha by alpha
                                // / 256.
                                if (!invert && !useAlpha) {
                                    int alphaBits = (alpha & 255) << 24;
                                    int srcY = startY * stepY;
                                    int dst = 0;
                                    rowsLeft = bandRows;
                                    for (int row = 0; row < scaledH; row++) {
                                        int srcRow = (srcY >> 8) * width;
                                        int col = 0;
                                        int src = srcX;
                                        while (col < visibleW) {
                                            pixels[dst] = workPixels[srcRow + (src >> 8)] & 16777215 | alphaBits;
                                            col++;
                                            src += stepX;
                                            dst++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawIntArray(canvasPainter, pixels, visibleW, x, y,
                                                    visibleW, bandRows, true);
                                            y += bandRows;
                                            dst = 0;
                                            rowsLeft = bandRows;
                                        }
                                        srcY += stepY;
                                    }
                                } else if (!invert && useAlpha) {
                                    int alphaBits = (alpha & 255) << 24;
                                    rowsLeft = bandRows;
                                    int srcY = startY * stepY;
                                    int dst = 0;
                                    for (int row = 0; row < scaledH; row++) {
                                        int srcRow = (srcY >> 8) * width;
                                        int src = srcX;
                                        int col = 0;
                                        while (col < visibleW) {
                                            int color = 16777215 & workPixels[(src >> 8) + srcRow];
                                            // magenta is the transparent key colour
                                            if (color != 16711935) {
                                                pixels[dst++] = color | alphaBits;
                                            } else {
                                                pixels[dst++] = 0;
                                            }
                                            col++;
                                            src += stepX;
                                        }
                                        rowsLeft--;
                                        if (rowsLeft == 0) {
                                            drawIntArray(canvasPainter, pixels, visibleW, x, y,
                                                    visibleW, bandRows, true);
                                            y += bandRows;
                                            dst = 0;
                                            rowsLeft = bandRows;
                                        }
                                        srcY += stepY;
                                    }
                                } else {
                                    int srcY = startY * stepY;
                                    int dst = 0;
                                    rowsLeft = bandRows;
                                    for (int row = 0; row < scaledH; row++) {
                                        int srcRow = (srcY >> 8) * width;
                                        int col = 0;
                                        int src = srcX;
                                        while (col < visibleW) {
                                            int index = srcRow + (src >> 8);
                                            // With alpha 255 the result is (a * 255) >> 8, so a
                                            // full 255 source becomes 254.
                                            int alphaBits = ((workPixels[index] >>> 24) * alpha >> 8 & 255) << 24;
                                            pixels[dst] = workPixels[index] & 16777215 | alphaBits;
                                            col++;
                                            src += stepX;
                                            dst++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawIntArray(canvasPainter, pixels, visibleW, x, y,
                                                    visibleW, bandRows, true);
                                            y += bandRows;
                                            dst = 0;
                                            rowsLeft = bandRows;
                                        }
                                        srcY += stepY;
                                    }
                                }
                                // Flushes the last partial band. rowsLeft equals bandRows only
                                // when the final band was already drawn.
                                if (rowsLeft != bandRows) {
                                    drawIntArray(canvasPainter, pixels, visibleW, x, y,
                                            visibleW, bandRows - rowsLeft, true);
                                }
                            }
                        }
                    }
                }
                // This path has already drawn its output, so it returns null.
                pixels = null;
            } else {
                pixels = null;
            }
        } else if ((dirtyMask & 4096) != 0) {
            invert = resolveFlag(invert, effectParams[12][0]);
            int count = width * height;
            int opacity = effectParams[12][1];
            // Clamped to 0..255. Only the low byte is used as the alpha.
            if (opacity < 0) {
                opacity = 0;
            } else if (opacity > 255) {
                opacity = 255;
            }
            int alpha = opacity & 255;
            if (invert) {
                while (count > 0) {
                    count--;
                    int srcAlpha = workPixels[count] >>> 24;
                    // Fully transparent pixels stay 0 instead of picking up the new alpha.
                    if (srcAlpha != 0) {
                        pixels[count] = (srcAlpha * alpha >> 8 & 255) << 24 | workPixels[count] & 16777215;
                    } else {
                        pixels[count] = 0;
                    }
                }
            } else if (useAlpha) {
                int alphaBits = alpha << 24;
                while (count > 0) {
                    count--;
                    if ((workPixels[count] & -16777216) != 0) {
                        pixels[count] = workPixels[count] & 16777215 | alphaBits;
                    } else {
                        pixels[count] = 0;
                    }
                }
            } else {
                int alphaBits = alpha << 24;
                while (count > 0) {
                    count--;
                    pixels[count] = workPixels[count] & 16777215 | alphaBits;
                }
            }
            GameData.hasAlpha = true;
        } else if ((dirtyMask & 512) != 0) {
            // grey out using the red channel
            invert = resolveFlag(invert, effectParams[9][0]);
            int count = width * height;
            int amount = effectParams[9][2];
            int alpha = effectParams[9][1];
            if (alpha < 0) {
                // A negative alpha keeps each pixel's alpha and red bits and pulls green and blue
                // toward red. amount <= 0 gives full grey. amount >= 255 leaves the source as is
                // and returns workPixels itself.
                if (amount <= 0) {
                    while (count != 0) {
                        count--;
                        int color = workPixels[count];
                        int red = color >> 16 & 255;
                        pixels[count] = color & -65536 | red << 8 | red;
                    }
                } else if (amount < 255) {
                    while (count != 0) {
                        count--;
                        int color = workPixels[count];
                        int red = color >> 16 & 255;
                        pixels[count] = -65536 & color;
                        // Blends from red toward the original channel by amount / 256. For
                        // example, green 200, red 100 and amount 128 give 150.
                        pixels[count] = ((((color >> 8 & 255) - red) * amount >> 8) + red & 255) << 8 | pixels[count];
                        pixels[count] = (((color & 255) - red) * amount >> 8) + red & 255 | pixels[count];
                    }
                } else {
                    pixels = workPixels;
                }
            } else {
                GameData.hasAlpha = true;
                if (invert) {
                    while (count != 0) {
                        count--;
                        int red = workPixels[count] >> 16 & 255;
                        pixels[count] = red | (((workPixels[count] >>> 24) * alpha >> 8 & 255) << 24
                                | red << 16 | red << 8);
                    }
                } else if (useAlpha) {
                    int alphaBits = alpha << 24;
                    while (count != 0) {
                        count--;
                        int color = workPixels[count];
                        // Pixels whose red and blue bits are both full are cleared to transparent.
                        if ((16711935 & color) != 16711935) {
                            int red = color >> 16 & 255;
                            pixels[count] = red | (red << 16 | alphaBits | red << 8);
                        } else {
                            pixels[count] = 0;
                        }
                    }
                } else {
                    int alphaBits = alpha << 24;
                    while (count != 0) {
                        count--;
                        int red = workPixels[count] >> 16 & 255;
                        pixels[count] = red | (red << 16 | alphaBits | red << 8);
                    }
                }
            }
        } else if ((dirtyMask & 1024) != 0) {
            // vertical glow band over the opaque pixels
            invert = resolveFlag(invert, effectParams[10][0]);
            int bandX = effectParams[10][1];
            int bandWidth = effectParams[10][2];
            int color = effectParams[10][3] & 16777215;
            int shift = effectParams[10][5];
            // maxAlpha is the peak glow, 2^shift - 1. A shift of 8 gives 255.
            int maxAlpha = (1 << shift) - 1;
            int index = 0;
            // When [10][4] is nonzero, bandX is read as a screen position of the band's centre and
            // turned into a column inside this image.
            if (effectParams[10][4] != 0) {
                bandX = bandX - x - (bandWidth >> 1);
            }
            // The source is drawn here first. The returned buffer holds only the glow overlay in
            // one colour.
            drawIntArray(canvasPainter, workPixels, width, x, y, width, height, true);
            if (!invert) {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int glow = 0;
                        if (col > bandX && col < bandX + bandWidth && (workPixels[index] & -16777216) != 0) {
                            int distance = col - ((bandWidth >> 1) + bandX);
                            // The glow falls off linearly from the band's centre. For example,
                            // with bandWidth 20, shift 8 and distance 5: 255 - 1279 / 10 = 128.
                            glow = maxAlpha - (((distance < 0 ? -distance : distance) << shift) - 1) / (bandWidth >> 1);
                        }
                        pixels[index] = (glow & 255) << 24 | color;
                        index++;
                    }
                }
            } else {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int glow = 0;
                        if (col > bandX && col < bandX + bandWidth && (workPixels[index] & -16777216) != 0) {
                            int distance = col - ((bandWidth >> 1) + bandX);
                            // In this variant, distance 5 gives 255 - 1280 / 10 = 127, which is
                            // then scaled by the source alpha. bandWidth must be at least 2, or
                            // the division by bandWidth >> 1 throws.
                            glow = maxAlpha - ((distance < 0 ? -distance : distance) << shift) / (bandWidth >> 1);
                        }
                        pixels[index] = (glow * (workPixels[index] >>> 24) >> 8 & 255) << 24 | color;
                        index++;
                    }
                }
            }
            GameData.hasAlpha = true;
        } else if ((dirtyMask & 32) != 0) {
            // Bits 32 and 64 hand off to blitRegion. dirtyMask & 480 (bits 32, 64, 128, 256)
            // selects which blend passes run.
            pixels = blitRegion(canvasPainter, workPixels, pixels, x, y, width, height,
                    flags, dirtyMask & 480, effectParams[5][0], 0, true);
        } else if ((dirtyMask & 64) != 0) {
            pixels = blitRegion(canvasPainter, workPixels, pixels, x, y, width, height,
                    flags, dirtyMask & 480, effectParams[6][0], 0, true);
        } else if ((dirtyMask & 128) == 0 && (dirtyMask & 256) == 0 && (dirtyMask & 16384) != 0) {
            // paint every opaque pixel with one colour
            int count = width * height;
            int tint = effectParams[14][0];
            while (count > 0) {
                count--;
                if ((workPixels[count] & -16777216) != 0) {
                    pixels[count] = tint;
                } else {
                    pixels[count] = workPixels[count];
                }
            }
            // A tint without a full alpha byte makes the output translucent.
            if ((-16777216 & tint) != -16777216) {
                GameData.hasAlpha = true;
            }
        } else {
            // No effect bit is set, so there is nothing extra to draw.
            pixels = null;
        }
        return pixels;
    }

    /**
     * Blends source into pixels over the part of the image inside the canvas clip. bit 4 of flags
     * swaps the drawn width and height. Bits 1 and 2 choose the walk direction. Returns pixels on
     * success and the untouched source when nothing is visible.
     */
    private static int[] blitRegion(CanvasPainter canvasPainter,
                                    int[] source,
                                    int[] pixels,
                                    int x,
                                    int y,
                                    int width,
                                    int height,
                                    int flags,
                                    int opMask,
                                    int p4,
                                    int p5,
                                    boolean useAlpha) {
        int srcX = 0;
        int srcY = 0;
        int clipX = canvasPainter.getClipX();
        int clipY = canvasPainter.getClipY();
        int clipW = canvasPainter.getClipWidth();
        int clipH = canvasPainter.getClipHeight();
        int drawW;
        int drawH;
        if ((flags & 4) != 0) {
            drawW = height;
            drawH = width;
        } else {
            drawW = width;
            drawH = height;
        }
        int visibleH = y + drawH > clipH + clipY ? clipH + clipY - y : drawH;
        int visibleW = x + drawW > clipW + clipX ? clipW + clipX - x : drawW;
        if (x < clipX) {
            srcX = clipX - x;
            visibleW -= srcX;
        }
        if (y < clipY) {
            srcY = clipY - y;
            visibleH -= srcY;
        }
        if (drawW > 0 && visibleW > 0 && drawH > 0 && visibleH > 0) {
            // spread the clipped rows back to their full-width positions
            if (visibleW != drawW || visibleH != drawH) {
                // Rows are spread from the last one backwards. Each row's target lies at or after
                // its packed position, so copying from the end never overwrites a row before it is
                // moved.
                for (int row = visibleH - 1; row >= 0; row--) {
                    System.arraycopy(pixels, row * visibleW, pixels, (row + srcY) * drawW + srcX,
                            visibleW);
                }
            }
            if ((flags & 4) != 0) {
                int start = 0;
                int step = 1;
                int end;
                if ((flags & 1) != 0) {
                    start = drawH - 1;
                    end = -1;
                    step = -1;
                } else {
                    end = drawH;
                }
                int last = drawW - 1;
                int stride = -drawH;
                // With bit 4, each destination row is walked down a column. The stride is negated
                // unless bit 2 is set.
                int base = (drawW - 1) * drawH;
                if ((flags & 2) != 0) {
                    base = 0;
                    stride = drawH;
                }
                if ((opMask & 32) != 0) {
                    blendAdd(source, start, base, step, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 64) != 0) {
                    blendPixelRow(source, start, base, step, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 128) != 0) {
                    blendMultiply(source, start, base, step, pixels, start, step, end, last, stride, p4, 0);
                }
                if ((opMask & 256) != 0) {
                    blendPixels(source, start, base, step, pixels, start, step, end, last, stride, p4);
                }
            } else {
                int start = 0;
                int step = 1;
                int end;
                if ((flags & 2) != 0) {
                    start = drawH - 1;
                    end = -1;
                    step = -1;
                } else {
                    end = drawH;
                }
                int last = drawW - 1;
                int stride = 1;
                int base = 0;
                if ((flags & 1) != 0) {
                    stride = -1;
                    base = drawW - 1;
                }
                // Without bit 4, the source row index advances by a whole row of width pixels per
                // step.
                int rowStep = step * width;
                int rowStart = start * width;
                if ((opMask & 32) != 0) {
                    blendAdd(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 64) != 0) {
                    blendPixelRow(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 128) != 0) {
                    blendMultiply(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4, 0);
                }
                if ((opMask & 256) != 0) {
                    blendPixels(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4);
                }
            }
            clipWidth = drawW;
            clipHeight = drawH;
            // The result is translucent whenever p4 is below 255.
            hasAlpha = p4 < 255;
            source = pixels;
        }
        return source;
    }

    /**
     * Keys start at 100: key 100 reads entry 0. A key below 100 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int lookupEntry(int key) {
        return lookupTable[key - 100];
    }
    private static String[] labels;
    public static int[] thresholds;
    static int coinCount;

    private static int keyCount = 24;
    private static int gemCount;
    private static int outputPos;
    private static int cursorCol;
    private static int pageIndex;
    private static boolean actionsDisabled;
    private static int[] fileOffsets;
    private static int[] bonusTable;
    public static byte mode;
    private static byte choiceCursor;
    private static int[] sectionIndex;
    private static int lineHeight;
    private static int lineCount;
    private static int scrollOffset2;
    private static int bannerX;
    private static int bannerY;
    private static int drawY;
    static int[][] levelTable;
    /** Stars taken in this level, the hint GameObject last showed and its time, the levels whose bonus was collected, and the nitro the HUD shows. */
    static int starsCollected;
    static int hintId;
    static int hintTime;
    static long collectedMask;
    private static boolean cameraFrozen;
    static int displayedNitro;
    private static int fileChunkSize;

    private static int bytesRead = 0;
    private static int blobOffset;
    private static Archive archive;
    private static int tickCounter;
    /**
     * This must stay above the angle constants. Static fields are set in source order, so if it
     * moved below them, scaleAngle would see 0 and every angle would be 0.
     */
    private static int bytesRead2 = 0;
    private static byte[] layoutOffsets;
    private static int[] inputBuffer;
    private static int count;
    private static int[] outputBuffer;
    static int baseIndex;
    private static int lastPage;
    private static short[] itemStates2;
    private static String[] messages;
    private static byte[] bestScores;
    private static byte[][][] cellFlags;

    /**
     * Phase 0 rebuilds the page, 4 handles input and 5 draws. levelTable rows come in pages of
     * five, starting at baseIndex * 5. Column 0 is the game mode and column 7 is the score needed
     * to unlock the row.
     */
    private static void updateMainMenu(int n) {
        if (n == 0) {
            if (baseIndex < 0) {
                baseIndex = 0;
            }
            // Only on a page change, the cursor moves to the first row whose threshold totalMedals
            // reaches. If no row qualifies, it stays on 0.
            if (lastPage != baseIndex) {
                lastPage = baseIndex;
                cursorCol = 0;
                int n2 = baseIndex * 5 + 0;
                for (int i = 0; i < 5; ++i, ++n2) {
                    if (totalMedals < levelTable[n2][7]) continue;
                    cursorCol = i;
                    break;
                }
            }
            int n2 = baseIndex * 5 + 0;
            for (int i = 0; i < 5; ++i, ++n2) {
                // After the loop, thresholds points at the last row of the page unless the calls
                // below change it.
                thresholds = levelTable[n2];
                gameMode = thresholds[0];
                if (totalMedals < thresholds[7]) {
                    itemStates2[i] = 27;
                    continue;
                }
                // A mode other than 1 to 3 leaves itemStates2[i] at whatever it held before.
                switch (gameMode) {
                    case 1: {
                        itemStates2[i] = 25;
                        break;
                    }
                    case 2: {
                        itemStates2[i] = 21;
                        break;
                    }
                    case 3: {
                        itemStates2[i] = 23;
                    }
                }
            }
            GameData.applyLevel();
            clearFlags();
            GameData.initFrame(0, 31, 238, 75, 16, 3, 37, 2, GameData.getString(baseIndex + 1037), 1, 0);
        }

        if (n == 4) {
            if (GameData.isLeftHeld()) {
                // The cursor wraps within 0..4, one slot per row of the page.
                if (--cursorCol < 0) {
                    cursorCol = 4;
                }
                GameData.applyLevel();
                GameData.triggerAction(11);
            } else if (GameData.isRightHeld()) {
                if (++cursorCol == 5) {
                    cursorCol = 0;
                }
                GameData.applyLevel();
                GameData.triggerAction(11);
            } else if (GameData.isAnyActionHeld()) {
                // A locked row (27) ignores the action keys, and no sound plays.
                if (itemStates2[cursorCol] == 27) {
                    return;
                }
                GameData.loadLevelData();
                GameData.triggerAction(10);
            } else if (isSelected(19)) {
                GameData.startLevel(13);
                GameData.triggerAction(12);
            }
        }
        if (n == 5) {
            // state 27 marks a level whose score threshold is not reached yet
            boolean lockedFlag = itemStates2[cursorCol] == 27;
            short[][] arrs = screenLayouts[17];
            int n2 = arrs.length;
            for (int i = 0; i < n2; ++i) {
                // A record that processRecord handles is not drawn again by the checks below.
                if (GameData.processRecord(17, i)) continue;
                // Records 3-7 are cursor highlights, 8-12 row icons, 13-17 shown for bestScores of
                // -2 on unlocked rows, and 18-22 best scores above 0.
                if (i >= 3 && i <= 7) {
                    GameData.copyLayoutRecord(17, i);
                    hudData[7] = (short)(i - 3 == cursorCol ? 20 : 19);
                    GameData.runScript(hudData);
                }
                if (i >= 8 && i <= 12) {
                    GameData.copyLayoutRecord(17, i);
                    hudData[7] = itemStates2[i - 8];
                    GameData.runScript(hudData);
                }
                if (i >= 13 && i <= 17) {
                    int n3 = i - 13;
                    int n4 = baseIndex * 5 + 0 + n3;
                    if (bestScores[n4] == -2) {
                        if (itemStates2[n3] != 27) {
                            GameData.runScript(arrs[i]);
                        }
                    }
                }
                if (i >= 18 && i <= 22) {
                    int n5 = i - 18 + (baseIndex * 5 + 0);
                    byte by = bestScores[n5];
                    if (by > 0) {
                        GameData.copyLayoutRecord(17, i);
                        hudData[7] = by;
                        GameData.runScript(hudData);
                    }
                }
                if (i == 27) {
                    GameData.copyLayoutRecord(17, i);
                    hudData[8] = (short)(82 + trackIndex);
                    GameData.runScript(hudData);
                }
                // Records 28-31 draw only for an unlocked row, and 32 and 33 only for a locked
                // one. 33 shows the needed score from thresholds[7].
                if (i >= 28 && i <= 31 && !lockedFlag) {
                    if (i == 31) {
                        GameData.updateTextSlots();
                    } else {
                        GameData.runScript(arrs[i]);
                    }
                }
                if (i == 32 && lockedFlag) {
                    GameData.runScript(arrs[i]);
                }
                if (i == 33) {
                    if (!lockedFlag) continue;
                    GameData.setSlot(1, 0);
                    GameData.setMessage(new StringBuffer().append(thresholds[7]).toString());
                    GameData.showDialog(230);
                    continue;
                }
                if (i != 39) continue;
                GameData.copyLayoutRecord(17, i);
                if (lockedFlag) {
                    hudData[8] = -1;
                }
                GameData.runScript(hudData);
            }
        }
    }

    /**
     * Bits 0-4 are also collected in inputMaskExtra, which the group clear of 0x9ff (2559, bits
     * 0-8 and 11) does not touch.
     */
    static final void markDirty(int bit) {
        if ((1 << bit & 2559) != 0) {
            dirtyMask &= ~0x9ff;
        }
        dirtyMask |= 1 << bit;
        if ((1 << bit & 31) != 0) {
            inputMaskExtra |= 1 << bit;
        }
    }

    private static void updateOptionsMenu(int n) {
        if (n == 0) {
            // The edit starts from the stored mode, so leaving with 19 keeps mode unchanged.
            choiceCursor = mode;
            refreshOptionText();
        }
        if (n == 4) {
            // left/right cycle the choice; 18 keeps it and saves, 19 leaves it unchanged
            updateAutoScroll();
            triggerAction(0);
            if (GameData.isLeftHeld()) {
                GameData.triggerAction(11);
                if (--choiceCursor < 0) {
                    choiceCursor = 1;
                }
                refreshOptionText();
            } else if (GameData.isRightHeld()) {
                GameData.triggerAction(11);
                if (++choiceCursor >= 2) {
                    choiceCursor = 0;
                }
                refreshOptionText();
            } else if (isSelected(19)) {
                GameData.triggerAction(12);
                GameData.startLevel(4);
            } else if (isSelected(18)) {
                GameData.triggerAction(10);
                mode = choiceCursor;
                GameData.saveState(false);
                GameData.startLevel(4);
            }
        }
        if (n == 5) {
            short[][] arrs = screenLayouts[23];
            int n2 = arrs.length;
            for (int i = 0; i < n2; ++i) {
                if (GameData.processRecord(23, i)) continue;
                if (i == 10) {
                    GameData.copyLayoutRecord(23, i);
                    // Each choice owns two string ids: choice 0 shows 1098 and choice 1 shows
                    // 1100.
                    hudData[8] = (short)(1098 + (choiceCursor << 1));
                    GameData.runScript(hudData);
                }
                if (i == 11) {
                    drawRowsAt(5, 122, 120, 17);
                }
                if (i == 12) {
                    if (!isActive()) continue;
                    GameData.runScript(arrs[i]);
                    continue;
                }
                if (i != 13) continue;
                if (!isScrolling()) continue;
                GameData.runScript(arrs[i]);
            }
        }
    }

    private static void updatePageMenu(int n) {
        if (n == 0) {
            pageIndex = 0;
            markSelectedFlag();
        }
        if (n == 4) {
            // left/right turn the page, 19 leaves
            GameData.updateScrollSpeed();
            GameData.triggerAction(0);
            if (GameData.isLeftHeld()) {
                // pageIndex wraps within 0..5, shown as "1/6" to "6/6".
                if (--pageIndex < 0) {
                    pageIndex = 5;
                }
                GameData.triggerAction(11);
                markSelectedFlag();
            } else if (GameData.isRightHeld()) {
                if (++pageIndex >= 6) {
                    pageIndex = 0;
                }
                GameData.triggerAction(11);
                markSelectedFlag();
            } else if (isSelected(19)) {
                GameData.triggerAction(12);
                GameData.startLevel(5);
            }
        }
        if (n == 5) {
            short[][] arrs = screenLayouts[22];
            int n2 = arrs.length;
            for (int i = 0; i < n2; ++i) {
                if (GameData.processRecord(22, i)) continue;
                if (i == 10) {
                    GameData.copyLayoutRecord(22, i);
                    hudData[8] = readLevelShortA();
                    GameData.runScript(hudData);
                }
                if (i == 11) {
                    drawRowsAt(5, 107, 140, 3);
                }
                if (i == 12) {
                    appendTextFromTable(new StringBuffer().append(pageIndex + 1).append("/6").toString(), arrs[i]);
                    continue;
                }
                if (i == 13) {
                    if (!isActive()) continue;
                    GameData.runScript(arrs[i]);
                    continue;
                }
                if (i != 14) continue;
                if (!isScrolling()) continue;
                GameData.runScript(arrs[i]);
            }
        }
    }

    /**
     * This is false when sectionIndex is null, when n is 32 or more, or when the entry is
     * negative. n must not be negative.
     */
    private static boolean hasSlot(int n) {
        return sectionIndex != null && n < 32 && sectionIndex[n] >= 0;
    }

    /**
     * Ids not listed give 0.
     */
    private static int itemWidthFor(int id) {
        int n = 0;
        switch (id) {
            case 230:
            case 232:
            case 238: {
                n = 3;
                break;
            }
            case 203: {
                n = 6;
                break;
            }
            case 201: {
                n = 7;
                break;
            }
            case 228: {
                n = 22;
                break;
            }
            case 202: {
                n = 7;
                break;
            }
            case 235: {
                n = 8;
                break;
            }
            case 240: {
                n = 11;
                break;
            }
            case 239: {
                n = 6;
                break;
            }
            case 204: {
                n = 8;
                break;
            }
            case 237: {
                n = 6;
                break;
            }
            case 207: {
                n = 7;
                break;
            }
            case 234: {
                n = 7;
                break;
            }
            case 209: {
                n = 2;
                break;
            }
            case 241: {
                n = 4;
                break;
            }
            case 225: {
                n = 6;
                break;
            }
            case 210: {
                n = 2;
                break;
            }
            case 205: {
                n = 10;
                break;
            }
            case 236: {
                n = 1;
                break;
            }
            case 233: {
                n = 12;
            }
        }
        return n;
    }

    /**
     * With currentState -1 the block is drawn as one text area. Otherwise lineCount labels are
     * drawn one lineHeight apart.
     */
    private static void drawRowsAt(int x, int y, int w, int flags) {
        if (currentState == -1) {
            drawTextIfVisible((bannerY << 4) + drawY, bannerX, x, y, 230, w, flags, 0x01);
            return;
        }

        setSlot(bannerY, drawY);
        // offset x by 0, 115, or 230 pixels
        int n = flags & 0xd;
        if (n == 1)
            x += 115;
        else if (n == 8)
            x += 230;
        int n3 = 0x10 | n;
        // This is the first visible label. For example, scrollOffset2 -36 with lineHeight 12
        // starts at labels[3]. labels must hold lineCount entries from there, and lineHeight must
        // not be 0.
        int n4 = -scrollOffset2 / lineHeight;
        for (int i = 0; i < lineCount; ++i, ++n4, y += lineHeight) {
            drawStringInLayer(bannerY, labels[n4], x, y, n3);
        }
    }

    /**
     * With angleScale 256 a full turn is 256: 90 gives 64, 180 gives 128, 270 gives 192.
     */
    static int scaleAngle(int degrees) {
        return angleScale * degrees / 360;
    }

    /**
     * This divides the value at angle90 - angle by the value at angle, with 8 fraction bits. A
     * zero divisor returns Integer.MAX_VALUE instead of throwing.
     */
    private static int tangentFixed(int angle) {
        int sine = sineFixed(angle);
        if (sine == 0)
            return Integer.MAX_VALUE;
        int cosine = cosineFixed(angle);
        return (cosine << 8) / sine;
    }

    // Rounds a fixed-point value with 8 fraction bits to an integer.
    static final int roundFixed(int fixed) {
        // For example, 384 (1.5) gives 2 and -384 gives -1, so halves round toward positive.
        return (fixed + 128) >> 8;
    }

    /**
     * Returns null when the archive is empty or CursorException is thrown. resetAll runs in both
     * cases.
     */
    private static byte[] readArchiveBytes(String name) {
        byte[] data = null;
        try {
            GameData.openArchive(name);
            if (archive.getNumRecords() > 0) {
                data = archive.getRecord(1);
            }
        } catch (CursorException e) { // ignored, data will be null
        }
        GameData.resetAll();
        return data;
    }

    /**
     * This shifts the angle by a quarter turn, 64 with the default angleScale.
     */
    static final int cosineFixed(int angle) {
        return sineFixed(angle90 - angle);
    }

    private static int readChunkLength(int chunkIndex) {
        int sourceOffset = fileOffsets[chunkIndex];
        // length of the chunk without its first byte, which is read into blobOffset
        int blobLength = fileOffsets[chunkIndex + 1] - sourceOffset - 1;
        int cnt = 0;
        try {
            // find the file that holds the chunk and the offset inside it
            int absF = sourceOffset;
            // For example, with fileChunkSize 1000, offset 2500 is read from file 2 at offset 500.
            while (absF > fileChunkSize) {
                absF -= fileChunkSize;
                cnt++;
            }

            InputStream ins = GameData.loadStream(currentStreamName, cnt);
            ins.available();
            // A stream cannot move back, so a target before the current position reopens the file.
            // bytesRead is the current position in that stream.
            if (bytesRead > absF) {
                GameData.closePackStream();
                ins = GameData.loadStream(currentStreamName, cnt);
            }
            ins.skip(absF - bytesRead);
            blobOffset = (byte) ins.read() & 0xff;
            // Values 127..255 become 0..128.
            if (blobOffset >= 127) {
                blobOffset -= 127;
            }
            // This is the position just after the byte read, so the next skip is relative to it.
            bytesRead = absF + 1;
        } catch (Throwable th) {
        }
        return blobLength;
    }

    // Replaces $0-$9, $A-$Z and $a-$z with entries of messages; $$ gives a single $.
    public static String expandTokens(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if ('$' != text.charAt(i)) {
                buffer.append(text.charAt(i));
                continue;
            }
            // A '$' as the last character is dropped.
            if (!(i < length - 1)) {
                break;
            }
            int nextChar = text.charAt(i + 1);
            if (nextChar == 36) {
                buffer.append('$');
                i++;
                continue;
            }
            if (nextChar >= '0' && nextChar <= '9') {
                String[] parray = messages;
                buffer
                        .append(parray[nextChar - '0']);
            } else {
                if (nextChar >= 'A' && nextChar <= 'Z') {
                    buffer.append(messages[nextChar - 65 + 10]);
                } else {
                    // Lowercase letters use the same entries as uppercase, 10-35.
                    if (nextChar >= 97 && nextChar <= 122) {
                        buffer.append(messages[nextChar - 97 + 10]);
                    }
                }
            }
            // The character after '$' is always consumed, so an unknown pair such as "$!" produces
            // nothing.
            i++;
        }
        return buffer.toString();
    }

    /**
     * This looks up a quarter-turn table: bonusTable needs angle90 + 1 entries. The masking needs
     * angle360 to be a power of two. The result is the same for angle and -angle, and it is
     * negated past angle90 up to angle270.
     */
    static int sineFixed(int angle) {
        int n = 0;
        if (angle < 0) {
            n = -angle;
        } else {
            n = angle;
        }
        n &= angle360 - 1;

        if (n <= angle90) {
            return bonusTable[n];
        } else if (n < angle180) {
            return -bonusTable[angle180 - n];
        } else if (n <= angle270) {
            return -bonusTable[n - angle180];
        }
        return bonusTable[angle360 - n];
    }

    static final int absValue(int value) {
        return Math.abs(value);
    }

    static final int defaultColor(int color) {
        return CanvasPainter.identity(0x00ff00ff);
    }

    /**
     * This copies the byte at bits 16-23 into the two low bytes and keeps the top two bytes. For
     * example, 0xFF336699 gives 0xFF333333.
     */
    static final int blendRed(int color) {
        int g = (color >> 16) & 0xff;
        return (color & 0xffff0000) | ((g & 0xff) | (g << 8));
    }

    static int queryRecord(int u, int record) {
        return SpritePlayer.lookup(3, u, record);
    }

    public static void flushInput(int n) {
        // With difficulty 0 nothing is queued or saved.
        if (difficulty != 0) {
            int start = count;
            if (queueUnlock(n)) {
                // copies inputBuffer[start..count) to the end of outputBuffer
                System.arraycopy(
                        inputBuffer, start,
                        outputBuffer, outputPos,
                        count - start);
                // For example, count going from 3 to 5 with outputPos 10 copies two entries to
                // 10..11 and leaves outputPos at 12.
                outputPos = count - start + outputPos;
                saveState(true);
            }
        }
    }

    private static void openArchive(String name) throws CursorException {
        archive = Archive.open(name, true);
    }

    /**
     * Only ids 0..34 play, and none while actionsDisabled. soundInfo packs bits 24-27 as the value
     * passed to play, bits 8-15 as the kind, and bits 4-7 equal to 1 as "check whether busy".
     */
    public static void triggerAction(int actionId) {
        int channel = 1;
        if (!actionsDisabled && actionId >= 0 && actionId < 35) {
            int volume = soundInfo[actionId] >> 24 & 0xf;
            int kind = soundInfo[actionId] >> 8 & 0xff;

            // kind 0 needs flagA, kinds 1 and 2 need flagB2
            if (kind == 0 && !flagA) {
                return;
            }
            if ((kind == 1 || kind == 2) && !flagB2) {
                return;
            }

            boolean skip = false;

            // skip the action while its channel is busy
            if ((soundInfo[actionId] & 0xf0) == 16) {
                try {
                    skip = SpritePlayer.isChannelBusy(kind);
                } catch (Exception exc) {
                }
            }

            if (kind != 1 && kind != 2) {
                channel = kind;
            } else {
                // For kinds 1 and 2 the kind comes from detectDevice. A result of -1 suppresses
                // the sound.
                int detected = GameData.detectDevice();
                if (detected == -1) {
                    skip = true;
                } else {
                    kind = detected;
                }
                if (8 == actionId && kind == -1) {
                    GameData.stopPlayer(8);
                    SpritePlayer.releaseChannel(1);
                    SpritePlayer.resetAudio();
                    skip = false;
                } else {
                    channel = kind;
                }
                Player2 player2D = SpritePlayer.getPlayer(actionId);
                // A player already in state 400 for this action makes the call return without
                // playing.
                if (player2D != null && player2D.getState() == 400) {
                    return;
                }
            }
            if (!skip) {
                SpritePlayer.play(channel, actionId, volume);
            }
        }
    }

    /**
     * Every call counts a coin. A positive n also counts a gem and uses string 2086; otherwise a
     * key is counted and 2087 is used.
     */
    public static void recordResult(int n) {
        flushInput(9);
        triggerAction(30);
        GameObject.addNitro(15);
        ++coinCount;
        String text = n > 0 ? getString(2086) : getString(2087);
        if (n > 0) ++gemCount;
        else ++keyCount;
        GameObject.resultPending = true;
        appendText(text, (byte) 1, 100, 1);
    }

    private static void startCommand(int command) {
        clearCounters();
        commandBuffer[0] = 4;
        commandBuffer[3] = command;
        startLevel(0);
    }

    /**
     * Each id counts once in loadTotal. Records are 10 bytes. For example, id 2 starts at byte 20,
     * and its big-endian int sits at bytes 23..26.
     */
    public static void markLoaded(int id) {
        if (resourceNeeded != null && !resourceNeeded[id]) {
            resourceNeeded[id] = true;
            ++loadTotal;
            int fieldAbsBase = id * 10 + 3;
            int thirdByte = resourceInfo[fieldAbsBase + 3] & 255;
            int secondByte = resourceInfo[fieldAbsBase + 2] & 255;
            int firstByte = resourceInfo[fieldAbsBase + 1] & 255;
            int zerothByte = resourceInfo[fieldAbsBase] & 255;
            int peficeResult = (zerothByte << 24) + (firstByte << 16) + (secondByte << 8) + thirdByte;
            if (peficeResult == 0) {
                int loadedIndex = (id << 3) + (id << 1);
                // When that int is 0, only record types 1 and 17 get a 1 written.
                if (resourceInfo[loadedIndex] == 1 || resourceInfo[loadedIndex] == 17) {
                    writeIntBigEndian(id, 1);
                }
            }
        }
    }

    /**
     * This always returns length and adds it to bytesRead2, whatever was actually read. An
     * exception stops reading early.
     */
    /** Entry 0 of a bike's part is the mask of owned options: option n is bit n. */
    static boolean isPartOwned(int bike, int part, int option) {
        return (bikeParts[bike][part][0] & 1 << option) != 0;
    }

    /** Buying a bike gives each of its parts option 0, so an owned bike has a part mask set. */
    static boolean isBikeOwned(int bike) {
        return bikeParts[bike][0][0] != 0;
    }

    /** Races are numbered cup * 5 + race. */
    static boolean isRaceAvailable(int race) {
        return trackUnlocked[race];
    }

    /** A level script stops the camera following the bike (freezeCamera) and lets it go again. */
    static void freezeCamera() {
        cameraFrozen = true;
    }

    static void releaseCamera() {
        cameraFrozen = false;
    }

    /** A string section is loaded once loadSection has given it an index. */
    private static boolean isStringSectionLoaded(int section) {
        return sectionIndex != null && sectionIndex[section] >= 0;
    }

    /** Asks the view for a new frame now. */
    private static void repaintNow() {
        instance.invalidateView();
    }

    static int getLevelWidth() {
        return mapWidth;
    }

    static int getLevelHeight() {
        return mapHeight;
    }

    /** Tile at column x and row y of the level's main layer (20-pixel tiles). */
    static int getTile(int x, int y) {
        return SpritePlayer.getCell(1, x, y);
    }

    static boolean isPaused() {
        return isPaused;
    }

    private static int readFully(InputStream is, byte[] buffer, int length) {
        int offset = 0;
        int remaining = length;
        do {
            if (remaining <= 0) break;
            try {
                int count = is.read(buffer, offset, remaining);
                remaining = remaining - count;
                offset += count;
                continue;
            } catch (Exception exception) {
            }
            break;
        } while (true);
        bytesRead2 += length;
        return length;
    }

    private static void drawFrameFromTable(int x, int y, int frame) {
        // On screen 10, layoutOffsets keeps the values it already holds.
        if (screenId != 10) {
            for (int layer = 0; layer < 5; ++layer) {
                layoutOffsets[layer] = cellFlags[frame][layer][1];
            }
        }
        byte[] offsets = layoutOffsets;
        // SpritePlayer are painted back to front in the order 3, 0, fixed frame 8, 1, 2. Reordering
        // these calls changes what covers what.
        sprites[frame + 67].paintFrame(graphics, offsets[3] + 0, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, offsets[0] + 4, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, 8, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, offsets[1] + 9, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, offsets[2] + 13, x, y, 0);
    }

    static final void drawRegion(
            CanvasPainter g,
            int aX, int aY, int aWidth, int aHeight) {
        g.setClipRegion(aX, aY, aWidth, aHeight);
    }

    static final void drawScaledRegion(
            CanvasPainter g,
            int aX, int aY, int aWidth, int aHeight,
            int startAngle, int arcAngle) {
        g.strokeArc(aX, aY, aWidth, aHeight, startAngle, arcAngle);
    }

    // Fills the rectangle line by line, fading from startColor to endColor.
    // flags 4/8: vertical lines from the right/left, 16/32: horizontal lines from the bottom/top
    public static void drawGouraudSpan(
                          CanvasPainter g,
                          int x, int y, int w, int h,
                          int startColor, int endColor,
                          int flags) {
        int rs = startColor >> 16 & 255;
        int gs = startColor >> 8 & 255;
        int bs = startColor & 255;
        int rd = (endColor >> 16 & 255) - rs;
        int gd = (endColor >> 8 & 255) - gs;
        int bd = (endColor & 255) - bs;
        int RIGHT = x + w - 1;
        int BOTTOM = y + h - 1;

        int fr = rs << 16;
        int fg = gs << 16;
        int fb = bs << 16;
        int step_r;
        int step_g;
        int step_b;
        // Colours step in 16.16 fixed point. For example, red 0 to 255 across w 6 steps by 51 per
        // line: 0, 51, ..., 255. The step divides by w - 1 or h - 1, so that size must be at least
        // 2. Any other flags value draws nothing.
        if (flags == 4) {
            step_r = (rd << 16) / (RIGHT - x);
            step_g = (gd << 16) / (RIGHT - x);
            step_b = (bd << 16) / (RIGHT - x);

            for (int u = RIGHT; u >= x; u--) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, u, y, u, BOTTOM);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
            return;
        }

        if(flags == 8) {
            step_r = (rd << 16) / (RIGHT - x);
            step_g = (gd << 16) / (RIGHT - x);
            step_b = (bd << 16) / (RIGHT - x);

            for (int i = x; i <= RIGHT; i++) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, i, y, i, BOTTOM);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
            return;
        }

        if(flags == 16) {
            step_r = (rd << 16) / (BOTTOM - y);
            step_g = (gd << 16) / (BOTTOM - y);
            step_b = (bd << 16) / (BOTTOM - y);
            for (int i = BOTTOM; i >= y; i--) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, x, i, RIGHT, i);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
            return;
        }

        if(flags == 32) {
            step_r = (rd << 16) / (BOTTOM - y);
            step_g = (gd << 16) / (BOTTOM - y);
            step_b = (bd << 16) / (BOTTOM - y);
            for (int i = y; i <= BOTTOM; i++) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, x, i, RIGHT, i);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
        }
    }

    private static void drawString(String text, int x, int y, int anchor) {
        try {
            int flags = anchor;
            if ((anchor & 2) != 0) {
                // -3 is ~2: bit 2 of anchor is cleared and 64 set in its place.
                flags &= -3;
                flags |= 64;
            }
            graphics.drawString(text, x, y, flags);
        } catch (Exception th) {
        }
    }

    // Brightens each output pixel by the matching input pixel: channel += input * channel / 64, capped at 255.
    private static final void blendPixelRow(
            int[] input,
            int srcOffset,
            int srcBase,
            int srcStride,
            int[] output,
            int row,
            int rowStep,
            int rowEnd,
            int lastColumn,
            int columnStep,
            int alpha) {
        int outX = 0;
        int alpha256 = (alpha & 255) << 24;
        // The loop stops only when row equals rowEnd, so rowEnd - row must be a multiple of
        // rowStep. output is packed with lastColumn + 1 pixels per row, and columnStep may be
        // negative.
        for (; row != rowEnd; row += rowStep) {
            int column = lastColumn;
            int srcIndex = srcOffset + srcBase;

            while (column >= 0) {
                int src = input[srcIndex];
                int dst = output[outX];

                int dstR = dst >> 16 & 255;
                // For example, a channel of 128 with input 32 becomes 192, and with input 64 it
                // becomes 255 (256, capped).
                int r = dstR + ((src >> 16 & 255) * dstR >> 6);
                if (r > 255) {
                    r = 255;
                }

                int dstG = dst >> 8 & 255;
                int g = ((src >> 8 & 255) * dstG >> 6) + dstG;
                g = g > 255 ? 255 : g;

                int dstB = dst & 255;
                int b = ((src & 255) * dstB >> 6) + dstB;
                b = b > 255 ? 255 : b;
                // The output alpha is always the low byte of alpha, whatever output held before.
                output[outX] = alpha256 | (r << 16) | (g << 8) | b;

                column--;
                outX++;
                srcIndex += columnStep;
            }
            srcOffset += srcStride;
        }
    }

    /**
     * Indexes 0 and 2 bound one axis and 1 and 3 the other, both inclusive. Rectangles that only
     * share an edge count as overlapping.
     */
    static final boolean rectsOverlap(int[] rectA, int[] rectB) {
        return rectA[2] >= rectB[0]
                && rectA[0] <= rectB[2]
                && rectA[3] >= rectB[1]
                && rectA[1] <= rectB[3];
    }

    /**
     * Only mode 85 builds a table. Any other mode returns false and leaves spr unchanged.
     */
    private static boolean uploadPalette(Sprite spr, int mode) {
        boolean res = true;
        if (mode == 85) {
            // 126 entries of two little-endian shorts: from index, to index
            byte[] tbl = new byte[126 * 4];
            for (int idx = 0; idx < 126;) {
                tbl[(idx << 2) + 0] = (byte) (idx << 0);
                tbl[(idx << 2) + 1] = (byte) (idx >> 8);
                tbl[(idx << 2) + 2] = (byte) (idx << 0);
                tbl[(idx << 2) + 3] = (byte) (idx >> 8);
                ++idx;
            }
            for (int idx = 0; idx < 5; ++idx) {
                int startX = GameObject.hudTable[idx][0];
                int width = GameObject.hudTable[idx][1];
                int srcX = GameObject.hudTable[idx][3];
                int arrLen = GameObject.hudLayout[idx + 7][0];
                // A value of 0 keeps the identity mapping and only invalidates the target range.
                if (arrLen == 0) {
                    spr.invalidateRange(0, startX, startX + width - 1);
                    continue;
                }
                arrLen -= 1;
                // Entry k of hudLayout selects the k-th block of width colours after srcX. For
                // example, startX 10, width 4, srcX 40 and value 3 map 10..13 to 48..51. startX +
                // width must stay within the 126 entries.
                srcX = arrLen * width + srcX;
                for (int i = 0; i < width;) {
                    tbl[(startX + i << 2) + 0] = (byte) (startX + i << 0);
                    tbl[(startX + i << 2) + 1] = (byte) (startX + i >> 8);
                    tbl[(startX + i << 2) + 2] = (byte) (srcX + i << 0);
                    tbl[(startX + i << 2) + 3] = (byte) (srcX + i >> 8);
                    ++i;
                }
                spr.invalidateRange(0, srcX, srcX + width - 1);
            }
            spr.setRemapTable(0, tbl);
            spr.paletteIndex = 0;
            spr.rebuildCache();
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Mode 1 forces false and 2 forces true. Any other mode keeps current.
     */
    private static final boolean resolveFlag(
            boolean current, int mode) {
        boolean result = current;
        if (mode == 1) {
            result = false;
        } else if (mode == 2) {
            result = true;
        }
        return result;
    }

    static final int[] createSpriteBitmap(
            CanvasPainter painter, BitmapWrapper image,
            int scaleX, int scaleY, int width, int height, int rotationDeg,
            boolean flipX, boolean flipY) {
        int[] offsets = Sprite.allocateBuffer((int[]) null);
        drawRgbImage(image, offsets, 0, width, 0, 0, width, height);

        return applyEffects(
                painter,
                offsets, scaleX, scaleY, width, height, rotationDeg,
                flipX, flipY);
    }
    public static int hoverIndex;
    public static int pendingEvent;
    public static boolean forceRedraw;
    static int[] stateData;
    static boolean finished;
    private static boolean endFlag;
    private static boolean hasExtra;
    private static boolean pauseRequested;
    private static boolean replayFlag;
    private static boolean loadingFlag;
    private static boolean autoPlay;
    private static boolean dirtyFlag;
    private static boolean isPaused;
    private static int menuIndex2;
    private static int selectedItem;
    private static int frameWait;
    private static int fadeStep;
    private static int idleFrames;
    private static int scrollDX;
    private static int scrollDY;
    private static int lapsDone;
    private static int loadTotal2;
    private static int activeCount;
    private static int maxActive;
    private static int lastBlock;
    private static long elapsedMs2;
    private static long frameTimeMs;
    private static int auxValue;
    private static short[] blockStates;
    private static int[][] blockOffsetTable;
    private static int[] spriteKeys;
    private static GameObject[] activeSprites;
    private static byte[] itemState;
    private static int[] slotTable;
    private static long[] scoreValues;
    private static byte[][][] scriptBlocks;
    private static String[] menuLabels2;
    private static int clipX;
    private static int clipY;
    public static int bonusCount;
    private static int currentState2;
    public static int bonusLimit;
    public static int cameraY;
    private static final TextStyle hudPaint;

    static long splashStart;
    private static int screenWidth9 = 240;
    private static int screenHeight9 = 320;

    /**
     * Play intro: a countdown from 11 while the three records animate, then the level chosen in
     * menuIndex2 starts.
     */
    private static void runPlayState(int phase) {
        switch (phase) {
            case 0:
                countdown = 11;
                markSelectedFlag();
                break;
            case 4:
                // Above 10 the countdown holds until fire is pressed, and only after
                // getCurrentState passes 20. Dropping it to 10 starts the run-down.
                if (countdown > 10 && getCurrentState() > 20 && isFireHeld()) {
                    countdown = 10;
                }
                if (countdown == 0) {
                    startLevel(menuIndex2);
                    if (!isPaused)
                        triggerAction(frameWait);
                }
                break;
            case 5:
                handleState(menuIndex2, phase);
                if (screenId == 37) {
                    short[][] screen = screenLayouts[8];
                    // Above 10 the screen is drawn as is. Record 14 is drawn only after
                    // getCurrentState passes 20.
                    if (countdown > 10) {
                        for (int i6 = 0, len3 = screen.length; i6 < len3; i6++) {
                            if (!processRecord(8, i6)) {
                                if (i6 == 14 && getCurrentState() > 20) {
                                    runScript(screen[i6]);
                                }
                            }
                        }
                    } else if (countdown > 0) {
                        // The countdown only goes down in the draw phase, so its length is counted
                        // in drawn frames. On the frame it reaches 0, nothing is drawn here.
                        if (--countdown > 0) {
                            // The three records open up as the countdown runs out.
                            copyLayoutRecord(8, 0);
                            // The shift grows as the countdown falls. Example: hudData[6] of 100
                            // with countdown 5 gives temp2 50, so record 0 moves 25 and shrinks by
                            // 50, and records 1 and 2 move 25 each.
                            int temp2 = hudData[6] * (10 - countdown) / 10;
                            hudData[3] = (short) (hudData[3] + (temp2 / 2));
                            hudData[6] -= temp2;
                            runScript(hudData);
                            copyLayoutRecord(8, 1);
                            hudData[3] = (short) (hudData[3] + (temp2 / 2));
                            runScript(hudData);
                            copyLayoutRecord(8, 2);
                            hudData[3] = (short) (hudData[3] - (temp2 / 2));
                            runScript(hudData);
                        }
                    }
                }
                break;
        }
    }

    public static String getScreenName(int val) {
        return getString(val);
    }

    private static void runStatsScreen(int phase) {
        switch (phase) {
            case 0:
                selectedItem = 0;
                break;
            case 4:
                if (isLeftHeld()) {
                    // Selection wraps at both ends of menuLabels2.
                    if (--selectedItem < 0) {
                        selectedItem = menuLabels2.length - 1;
                    }
                } else if (isRightHeld()) {
                    if (++selectedItem == menuLabels2.length) {
                        selectedItem = 0;
                    }
                } else if (isSelected(19)) {
                    queueRedraw();
                }
                break;
            case 5:
                clearScreen2();
                graphics.setPaintConfig(hudPaint);
                graphics.setColor(0xff0000);
                // Shows the page count and the 1-based page number.
                drawString(new StringBuffer().append(menuLabels2.length).append("-").append(selectedItem + 1).toString(), 80, 30, 20);
                drawString(menuLabels2[selectedItem], 110, 30, 20);
                graphics.setColor(0xff00);
                switch (selectedItem) {
                    case 0:
                        drawString(new StringBuffer("CUR:  ").append(formatNumber(0)).toString(), 20, 50, 20);
                        drawString(new StringBuffer("MAX:  ").append(formatNumber(1)).toString(), 20, 70, 20);
                        break;
                    case 1:
                        drawString(new StringBuffer("AVG:  ").append(scoreValues[2]).toString(), 20, 50, 20);
                        drawString(new StringBuffer("MAX:  ").append(scoreValues[3]).toString(), 20, 70, 20);
                        drawString(new StringBuffer("MIN:  ").append(scoreValues[4]).toString(), 20, 90, 20);
                        break;
                    case 2:
                        drawString(new StringBuffer("LAST:  ").append(formatNumber(7)).append(" ms").toString(), 20, 50, 20);
                        drawString(new StringBuffer("MAX :  ").append(formatNumber(8)).append(" ms").toString(), 20, 70, 20);
                        break;
                }
                drawString("BACK", 239, 319, 40);
                graphics.setColor(0xffffff);
                drawString("Resume:", 20, 240, 20);
                drawString("Press RSK", 80, 240, 20);
                drawString("Switch:", 20, 260, 20);
                drawString("Press LEFT/RIGHT", 80, 260, 20);
                drawString("Reset:", 20, 280, 20);
                drawString("Press 0", 80, 280, 20);
                break;
        }
    }

    /**
     * Race screen: each frame it steps the script blocks, moves the camera and objects they drive,
     * and leaves for screen 27 once scripts have run out.
     */
    private static void runRaceStep(int phase) {
        switch (phase) {
            case 0:
                loadingFlag = false;
                idleFrames = 0;
                fadeStep = 0;
                prevTouchActive = false;
                markSelectedFlag();
                break;
            case 4:
                if (!finished && !isPaused)
                    triggerAction(frameWait);
                if (loadingFlag) {
                    updateTextScroll();
                    break;
                }
                scrollDX = 0;
                scrollDY = 0;
                if (autoPlay && isActive(19)) {
                    replayFlag = true;
                    enterStartPhase();
                }
                boolean boolFlag = true;
                // Each block steps its records by one frame. A negative blockStates entry marks a
                // block that is not running.
                for (int i = 0; i < blockIds.length; i++) {
                    if (blockStates[i] < 0)
                        continue;
                    boolFlag = true;
                    byte[][] scripts = scriptBlocks[i];
                    // state is the frame number before the increment, so a block's first frame
                    // after being set to 0 is frame 0.
                    short state = blockStates[i]++;
                    for (int j = 0; j < scripts.length; j++) {
                        byte[] record = scripts[j];
                        // The last two bytes of a record are not commands. A record whose read
                        // offset has reached them is finished.
                        if (blockOffsetTable[i][j] >= record.length - 2)
                            continue;
                        // Byte 0 of a record tells what it drives: 1 the camera, 2 an object by id, 3 a spawned object.
                        byte kind = record[0];
                        GameObject sprite;
                        findTarget: switch (kind) {
                            case 0:
                            case 1:
                                sprite = null;
                                break;
                            case 2:
                                // Object id is little-endian in bytes 2-3. If no object has that
                                // id, the record is skipped this frame: its offset does not move
                                // and it does not keep the block running.
                                sprite = GameObject.findById((record[2] & 0xff) + ((record[3] & 0xff) << 8));
                                if (sprite == null)
                                    continue;
                                break;
                            case 3: {
                                // The key packs the sign-extended id into the top 16 bits, the
                                // block index into bits 8-15 and the record index into the low 8
                                // bits. Example: id 5, block 2, record 3 gives 0x00050203. It
                                // matches params[1] of a spawned object.
                                int mask = ((short) ((record[2] & 0xff) + ((record[3] & 0xff) << 8)) << 16) + (i << 8) + j;
                                for (int i4 = 0; i4 < activeCount; i4++) {
                                    if (activeSprites[i4] != null && activeSprites[i4].params[1] == mask) {
                                        sprite = activeSprites[i4];
                                        break findTarget;
                                    }
                                }
                                sprite = null;
                                break;
                            }
                            default:
                                sprite = null;
                                break;
                        }
                        // A driven sprite is registered once per block and gets flag 4096 until
                        // the block ends. Once maxActive entries are used, further sprites are
                        // still driven but not registered.
                        registered: {
                            if (sprite != null) {
                                sprite.setFlag(4096);
                                for (int i4 = 0; i4 < activeCount; i4++) {
                                    if (activeSprites[i4] == sprite) {
                                        break registered;
                                    }
                                }
                                if (activeCount < maxActive) {
                                    // The record index is stored as the key that command 13 looks
                                    // up.
                                    spriteKeys[activeCount] = j;
                                    activeSprites[activeCount++] = sprite;
                                }
                            }
                        }
                        int pos = blockOffsetTable[i][j];
                        int targetX = 0;
                        int targetY = 0;
                        short finalState = -1;
                        // Each step starts with a little-endian start frame, then a count byte,
                        // then that many commands of one opcode byte plus arguments.
                        short begin = (short) ((record[pos] & 0xff) + ((record[pos + 1] & 0xff) << 8));
                        pos += 2;
                        byte count2 = record[pos];
                        pos++;
                        for (int i2 = 0; i2 < count2; i2++) {
                            int argPos = pos + 1;
                            byte targetBlock = record[pos];
                            // The opcode byte is signed, so this branch sees only 100 to 127.
                            if (targetBlock >= 100) {
                                // Commands of 100 and above run once, on their start frame.
                                int cmdLen = lookupEntry(targetBlock);
                                // One-shot commands fire only on exactly the start frame.
                                if (state == begin) {
                                    switch ((int) targetBlock) {
                                        case 101: {
                                            short track = (short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8));
                                            // While lastBlock is -2, command 101 only sets it to
                                            // -1. Otherwise it stores the track's index, which is
                                            // looped when the block ends.
                                            if (lastBlock != -2) {
                                                lastBlock = indexOfValue(track);
                                            } else {
                                                lastBlock = -1;
                                            }
                                            break;
                                        }
                                        case 102: {
                                            int bno = record[argPos] & 0xff;
                                            if (bno >= 0)
                                                triggerAction(soundIds[bno]);
                                            break;
                                        }
                                        case 103:
                                            SpritePlayer.stopAll();
                                            break;
                                        case 105: {
                                            int low = record[argPos] & 0xff;
                                            int textId = ((record[argPos + 1] & 0xff) << 8) + low;
                                            loadingFlag = true;
                                            showTextById(textId);
                                            bonusCount = -1;
                                            break;
                                        }
                                        case 106:
                                            switch ((short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8))) {
                                                case 0:
                                                    sprite.clearFlag(16);
                                                    break;
                                                case 1:
                                                    sprite.setFlag(16);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 107: {
                                            int index = record[argPos] & 0xff;
                                            int value = (record[argPos + 1] & 0xff) + ((record[argPos + 2] & 0xff) << 8);
                                            // Value 2141 leaves pendingEvent unchanged but still
                                            // sets hoverIndex.
                                            if (value == 2141) {
                                                value = -1;
                                            }
                                            if (value >= 0) {
                                                pendingEvent = value;
                                            }
                                            hoverIndex = index;
                                            break;
                                        }
                                        case 108:
                                            resetIndices();
                                            break;
                                        case 110:
                                            gameMode = record[argPos] & 0xff;
                                            break;
                                        case 111: {
                                            int value = record[argPos] & 0xff;
                                            int index = record[argPos + 1] & 0xff;
                                            itemState[index] = (byte) value;
                                            break;
                                        }
                                        case 114: {
                                            int slot = record[argPos] & 0xff;
                                            int textId = (record[argPos + 1] & 0xff) + ((record[argPos + 2] & 0xff) << 8);
                                            loadingFlag = true;
                                            showTextById(textId);
                                            bonusCount = slotTable[slot];
                                            break;
                                        }
                                        case 115: {
                                            int low = record[argPos] & 0xff;
                                            // A sign-extended 16-bit value is passed on times 256.
                                            // Example: 3 becomes 768.
                                            GameObject.setGlobalSpeed((short) (((record[argPos + 1] & 0xff) << 8) + low) << 8);
                                            break;
                                        }
                                        case 116: {
                                            int low = record[argPos] & 0xff;
                                            GameObject.setGlobalScale((short) (((record[argPos + 1] & 0xff) << 8) + low) << 8);
                                            break;
                                        }
                                        case 117: {
                                            int x = ((record[argPos + 1] & 0xff) << 8) + (record[argPos] & 0xff);
                                            int y = ((record[argPos + 3] & 0xff) << 8) + (record[argPos + 2] & 0xff);
                                            int speed = ((record[argPos + 5] & 0xff) << 8) + (record[argPos + 4] & 0xff);
                                            // Multiplying by 100 and dividing by 100 gives back x
                                            // and y unchanged, since both are at most 65535.
                                            camera.scrollTo(x * 100 / 100, y * 100 / 100, speed);
                                            break;
                                        }
                                        case 122:
                                            GameObject.onPause();
                                            break;
                                        case 123:
                                            GameObject.onResume();
                                            break;
                                        case 125:
                                            endFlag = true;
                                            break;
                                        case 126:
                                            elapsedMs2 = 0L;
                                            break;
                                        case 129:
                                            forceRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The position advances past the arguments whether or not the
                                // command fired, so the rest of the step stays aligned.
                                pos = argPos + cmdLen;
                            } else {
                                switch (targetBlock) {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: {
                                        short tx = (short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8));
                                        short ty = (short) ((record[argPos + 2] & 0xff) + ((record[argPos + 3] & 0xff) << 8));
                                        pos = argPos + 4;
                                        // The target is set on every frame up to the start frame.
                                        // The division below then spreads the remaining distance
                                        // over the frames left.
                                        if (state <= begin) {
                                            if (targetBlock == 21) {
                                                // Command 21 keeps the sprite's current coordinate
                                                // on any axis given as negative.
                                                targetX = (tx < 0 ? sprite.posX : tx);
                                                targetY = (ty < 0 ? sprite.posY : ty);
                                            } else {
                                                targetY = ty;
                                                targetX = tx;
                                            }
                                            if (targetBlock == 12) {
                                                // Subtracting half of the 240x320 view centres the
                                                // view on the point.
                                                targetX -= 120;
                                                targetY -= 160;
                                            }
                                            // Camera targets are clamped so the 240x320 view stays
                                            // inside clipX by clipY.
                                            if (targetBlock == 11 || targetBlock == 12) {
                                                if (targetX < 0) {
                                                    targetX = 0;
                                                } else if (targetX > clipX - 240) {
                                                    targetX = clipX - 240;
                                                }
                                                if (targetY < 0) {
                                                    targetY = 0;
                                                } else if (targetY > clipY - 320) {
                                                    targetY = clipY - 320;
                                                }
                                            }
                                            finalState = begin;
                                        }
                                        // A spawned object whose step starts at frame 0 is placed
                                        // at once on the block's first frame, not eased in.
                                        if (kind == 3 && state == 0 && begin == 0) {
                                            sprite.setPosition(tx, ty);
                                            sprite.getBounds();
                                        }
                                        break;
                                    }
                                    case 13: {
                                        // Camera target relative to another object of the block.
                                        int key = record[argPos] & 0xff;
                                        short dx = (short) ((record[argPos + 1] & 0xff) + ((record[argPos + 2] & 0xff) << 8));
                                        short dy = (short) (((record[argPos + 4] & 0xff) << 8) + (record[argPos + 3] & 0xff));
                                        pos = argPos + 5;
                                        GameObject anchor = null;
                                        for (int i4 = 0; i4 < activeCount; i4++) {
                                            if (spriteKeys[i4] == key) {
                                                anchor = activeSprites[i4];
                                                break;
                                            }
                                        }
                                        targetX = anchor.posX + dx - 120;
                                        targetY = anchor.posY + dy - 160;
                                        finalState = begin;
                                        break;
                                    }
                                    case 22:
                                    case 32:
                                    case 42:
                                        // These run once the start frame is reached. The offset
                                        // then moves past the step, so they normally fire once.
                                        if (begin <= state) {
                                            int anim = record[argPos];
                                            if (targetBlock == 22) {
                                                anim = (short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8));
                                            }
                                            // A negative value is brought back into 0..255 by
                                            // adding 256.
                                            if (anim < 0) {
                                                anim += 256;
                                            }
                                            sprite.setAnim(anim, -1);
                                            sprite.getBounds();
                                        }
                                        if (targetBlock == 22) {
                                            pos = argPos + 2;
                                        } else {
                                            pos = argPos + 1;
                                        }
                                        break;
                                    case 23:
                                    case 43:
                                        if (begin <= state) {
                                            // Commands 23/43 and 24/44 take a 32-bit little-endian
                                            // flag mask.
                                            sprite.setFlag((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8)
                                                    + ((record[argPos + 2] & 0xff) << 16) + ((record[argPos + 3] & 0xff) << 24));
                                        }
                                        pos = argPos + 4;
                                        break;
                                    case 24:
                                    case 44:
                                        if (begin <= state) {
                                            sprite.clearFlag((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8)
                                                    + ((record[argPos + 2] & 0xff) << 16) + ((record[argPos + 3] & 0xff) << 24));
                                        }
                                        pos = argPos + 4;
                                        break;
                                    default:
                                        pos = argPos;
                                        break;
                                }
                            }
                        }
                        // The offset moves past a step only once its start frame is reached.
                        // Before that the same step is read again every frame, which is what makes
                        // movements ease in over several frames.
                        if (begin == state) {
                            blockOffsetTable[i][j] = pos;
                        } else if (begin < state) {
                            blockOffsetTable[i][j] = pos;
                        }
                        if (blockOffsetTable[i][j] < record.length - 2) {
                            boolFlag = false;
                        }
                        if (finalState >= 0) {
                            if (kind == 1) {
                                // Dividing by the frames left makes the target land exactly on the
                                // start frame. Example: 90 pixels away with the start two frames
                                // ahead moves 30, then 30, then 30. bonusLimit and cameraY hold
                                // the position passed to setPosition.
                                scrollDX = (targetX - bonusLimit) / (finalState - state + 1);
                                bonusLimit += scrollDX;
                                scrollDY = (targetY - cameraY) / (finalState - state + 1);
                                cameraY += scrollDY;
                                setPosition(bonusLimit, cameraY, 0);
                            } else if (sprite != null) {
                                int newX = sprite.posX + (targetX - sprite.posX) / (finalState - state + 1);
                                int posY = sprite.posY;
                                sprite.setPosition(newX, (targetY - sprite.posY) / (finalState - state + 1) + posY);
                                sprite.getBounds();
                            }
                        }
                    }
                    if (!boolFlag)
                        continue;
                    // All records of this block are finished. Every sprite it registered is
                    // dropped and its 4096 flag cleared, with later entries shifted down to fill
                    // the gap.
                    blockStates[i] = -2;
                    while (activeCount > 0) {
                        int key = spriteKeys[activeCount - 1];
                        for (int i6 = 0; i6 < activeCount; i6++) {
                            if (spriteKeys[i6] == key) {
                                activeSprites[i6].clearFlag(4096);
                                for (; i6 < activeCount; i6++) {
                                    if (i6 == maxActive - 1) {
                                        activeSprites[i6] = null;
                                        spriteKeys[i6] = 0;
                                        break;
                                    }
                                    activeSprites[i6] = activeSprites[i6 + 1];
                                    spriteKeys[i6] = spriteKeys[i6 + 1];
                                }
                                activeSprites[--activeCount] = null;
                                break;
                            }
                        }
                    }
                    activeCount = 0;
                    // Unless dirtyFlag is set, the block is parked at -1 and each record's offset
                    // is rewound from its trailing two bytes.
                    if (!dirtyFlag) {
                        blockStates[i] = -1;
                        byte[][] blockScripts = scriptBlocks[i];
                        for (int j = 0; j < blockScripts.length; j++) {
                            byte[] script = blockScripts[j];
                            int low = script[script.length - 2] & 0xff;
                            blockOffsetTable[i][j] = (script[script.length - 1] << 8 & 0xff) + low;
                        }
                    }
                    // With a track chosen by command 101 and no replay requested, the track is set
                    // to loop and the offsets are rewound again. This happens even when dirtyFlag
                    // is set.
                    if (lastBlock < 0 || replayFlag)
                        continue;
                    setTrackLooping(lastBlock, true);
                    byte[][] blockScripts = scriptBlocks[i];
                    for (int j = 0; j < blockScripts.length; j++) {
                        byte[] script = blockScripts[j];
                        int low = script[script.length - 2] & 0xff;
                        blockOffsetTable[i][j] = (script[script.length - 1] << 8 & 0xff) + low;
                    }
                }
                // boolFlag reflects the last running block checked, or stays true if no block was
                // running. The race screen is left for 27, and then 31 when both hasExtra and
                // endFlag are set.
                if (boolFlag && !loadingFlag) {
                    if (27 != screenId) {
                        startLevel(27);
                        if (hasExtra && endFlag) {
                            startLevel(31);
                        }
                        commandArgs[3] = 1;
                    }
                    hasExtra = false;
                }
                // idleFrames counts frames in which a block was still running.
                if (!boolFlag) {
                    idleFrames++;
                }
                GameObject.updateAll();
                updateBanner();
                break;
            case 5:
                // The frame after the first unfinished update is not drawn unless text is loading.
                if (idleFrames == 1 && !loadingFlag)
                    break;
                drawLineAt(0, 0, screenWidth9, screenHeight9);
                GameObject.drawAll();
                drawRaceOverlay();
                if (screenId == 39) {
                    drawBanner();
                    // Progress as a percentage, for example 3 of 12 gives 25. The loadTotal2 check
                    // keeps it from dividing by zero.
                    if ((loadingFlag || prevTouchActive) && loadTotal2 > 0) {
                        drawLoadingScreen(lapsDone * 0x64 / loadTotal2);
                    }
                    graphics.setColor(0);
                    // Black bars top and bottom, each 30 high. At fadeStep 8 they cover 0-30 and
                    // 290-320. At 0 they sit just off screen, at -30 and 320.
                    fillRectAt(0, 0 - ((8 - fadeStep) * 30) / 8, 0xf0, 30);
                    fillRectAt(0, 290 + ((8 - fadeStep) * 30) / 8, 0xf0, 30);
                    if (--fadeStep < 0)
                        fadeStep = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splash: the logo is shown, and three seconds after it is first drawn the game moves on to
     * screen 0.
     */
    private static void runSplashStep(int phase) {
        switch (phase) {
            case 0:
                // Any exception in these steps is discarded, so the splash carries on.
                try {
                    loadResource(156);
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try {
                    frameTimeMs = System.currentTimeMillis();
                    // The timer starts on the first drawn frame, not on entry, because splashStart
                    // is set in phase 5.
                    if (splashStart > 0L && (frameTimeMs - splashStart) >= 3000L) {
                        clearCounters();
                        commandBuffer[0] = 4;
                        loadTrail();
                        // The value put in commandBuffer[3] depends on whether currentState2 is
                        // negative.
                        if (currentState2 < 0) {
                            commandBuffer[3] = 44;
                        } else {
                            commandBuffer[3] = 1;
                        }
                        startLevel(0);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 5:
                clearScreen2();
                drawFrameSelected(sprites[74], 0, 0L, 120, 160, 0);
                if (splashStart <= 0L) {
                    splashStart = System.currentTimeMillis();
                }
                break;
        }
    }

    private static void runPauseMenu(int phase) {
        switch (phase) {
            case 0:
                markSelectedFlag();
                break;
            case 4:
                GameObject.updateAll();
                // && binds tighter than ||: this triggers after more than 80, or from 4 on when
                // isSelected(5).
                if (getCurrentState() > 80 || getCurrentState() >= 4 && isSelected(5)) {
                    handleGameOver();
                }
                break;
            case 5:
                GameObject.drawAll();
                flashIndicator(0x29, 2070);
                break;
        }
    }

    private static void runResultStep(int phase) {
        switch (phase) {
            case 0:
                menuTimer = 0;
                break;
            case 4:
                menuTimer++;
                if (pauseRequested) {
                    // stopAll runs only on the sixth update. resetGame and the screen change run
                    // on every update until the screen changes.
                    if (6 == menuTimer) {
                        SpritePlayer.stopAll();
                    }
                    resetGame(true);
                    // With hasExtra the level's track from levelTable column 18 plays without
                    // looping. Otherwise screen 31 starts.
                    if (hasExtra) {
                        setTrackLooping(indexOfValue(levelTable[trackIndex][18]), false);
                    } else {
                        startLevel(31);
                    }
                    finishTransition();
                } else {
                    hasExtra = false;
                    resetGame(false);
                    startLevel(27);
                }
                break;
        }
    }

    private static void runExitPrompt(int phase) {
        switch (phase) {
            case 0:
                markSelectedFlag();
                break;
            case 4:
                GameObject.updateAll();
                if (getCurrentState() > 80 || getCurrentState() >= 4 && isSelected(5)) {
                    setLevelActive(false);
                }
                break;
            case 5:
                GameObject.drawAll();
                setSlot(2, 0);
                drawTextById(2, 0x815, 120, 80, 3);
                // The prompt blinks: shown 4 frames out of every 8.
                if (frameCounter2 % 8 < 4) {
                    if (screenId == 43) {
                        drawTextById(1, 0x40b, 120, 160, 3);
                    }
                }
                break;
        }
    }

    private static short[] colorMap;
    private static long savedRaceTime;
    private static Sprite[] hudSprites;
    private static byte[] levelData;
    static int raceLap;
    private static int tricksDone;
    private static int crashCount;
    private static int bestTrick;
    private static int baseScore;
    private static boolean screenChangePending;
    private static int savedPosition;
    private static int optionIndex;
    private static int savedLap;
    private static int savedTricks;
    private static int savedCrashCount;
    private static int savedBestTrick;
    private static int savedAirTime;
    private static int savedScore;
    private static int musicIndex;
    private static boolean commonDataLoaded;
    private static boolean specialTrackDone;
    private static int languageIndex;
    private static int historySize;
    private static int[] soundInfo;
    private static int scrollOffset;
    private static int itemCount;
    private static int totalMedals;
    private static int[][] trackTable;
    private static String trackName;
    private static int soundType;
    private static int confirmIndex;
    private static int transitionMode;
    private static int nextScreen;
    private static int transitionParam;
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static int activeTaskMask;
    private static int[][] taskTable;
    private static int shownTaskMask;
    private static boolean reloadRequested;
    private static int[] pageStack;
    private static int pageStackSize;
    static int[] paletteTable;
    private static short[] optionItems;
    private static String languageCode;
    private static boolean launchedBefore;
    private static short[] languageItems;
    public static int[] sharedColors;
    private static int[] history;
    private static boolean hudLoaded;
    private static int currentMode;
    private static byte[] trackMedals;
    private static int languageId;
    private static int[] itemMultipliers;
    private static byte[] itemKinds;
    private static int[] itemPoints;
    private static int[] pendingEvents;
    private static short[] confirmItems;

    // Menu handlers: phase 0 sets up, phase 4 handles input, phase 5 draws.
    private static void languageMenu(int phase) {
        if (phase == 0) {
            (languageItems = new short[11])[0] = 1135;
            languageItems[1] = 1136;
            languageItems[2] = 1137;
            languageItems[3] = 1138;
            languageItems[4] = 1139;
            languageItems[5] = 1140;
            languageItems[6] = 1141;
            languageItems[7] = 1142;
            languageItems[8] = 1143;
            languageItems[9] = 1144;
            languageItems = GameUtil.resizeShorts(languageItems, 10);
            languageIndex = 0;
        }
        if (phase == 4) {
            triggerAction(0);
            if (isSelectPressed()) {
                // The order of these cases must match the languageId switch in loadResource, ids 0
                // to 9.
                switch (languageItems[languageIndex]) {
                    case 1135:
                        languageCode = "EN";
                        languageId = 0;
                        break;
                    case 1136:
                        languageCode = "DE";
                        languageId = 1;
                        break;
                    case 1137:
                        languageCode = "FR";
                        languageId = 2;
                        break;
                    case 1138:
                        languageCode = "IT";
                        languageId = 3;
                        break;
                    case 1139:
                        languageCode = "ES";
                        languageId = 4;
                        break;
                    case 1140:
                        languageCode = "PT";
                        languageId = 5;
                        break;
                    case 1141:
                        languageCode = "BR";
                        languageId = 6;
                        break;
                    case 1142:
                        languageCode = "RU";
                        languageId = 7;
                        break;
                    case 1143:
                        languageCode = "PL";
                        languageId = 8;
                        break;
                    case 1144:
                        languageCode = "TR";
                        languageId = 9;
                        break;
                    default:
                        break;
                }
                triggerAction(10);
                // Loading and saving are skipped while languageCode is empty.
                if (!languageCode.equals("")) {
                    // String sections 1, 0 and 2 are all reloaded for the new language.
                    loadSection(new StringBuffer("/").append(languageCode).toString(), 1);
                    loadSection(new StringBuffer("/").append(languageCode).toString(), 0);
                    loadSection(new StringBuffer("/").append(languageCode).toString(), 2);
                    saveState(false);
                    // The next state is 1 if the game was launched before, and 4 otherwise.
                    if (launchedBefore) {
                        startLevel(1);
                    } else {
                        startLevel(4);
                    }
                }
            } else if (!isSelected(19)) {
                // Up and down are ignored while key 19 is pressed.
                if (isUpPressed()) {
                    triggerAction(11);
                    // Up and down wrap around the list.
                    if (--languageIndex < 0) {
                        languageIndex = languageItems.length - 1;
                    }
                } else if (isDownPressed()) {
                    triggerAction(11);
                    if (++languageIndex >= languageItems.length) {
                        languageIndex = 0;
                    }
                }
            }
        }
        if (phase == 5) {
            short[][] layout = screenLayouts[19];
            int length = layout.length;
            for (int row = 0; row < length; row++) {
                // While screen 44 is shown, the layout fields are patched in place on every drawn
                // row. The changes stay in screenLayouts[19].
                if (!processRecord(19, row) && screenId == 44) {
                    layout[2][8] = 1134;
                    layout[5][6] = 190;
                    layout[5][3] = 86;
                    layout[8][6] = 160;
                    layout[8][7] = 10;
                    layout[7][3] = 290;
                    layout[6][3] = 84;
                    layout[4][10] = -1;
                    // Only rows 3, 4 and 8 are drawn.
                    if (row == 4 || row == 3) {
                        runScript(layout[row]);
                    }
                    if (row == 8) {
                        initElement(languageItems, 0, languageIndex, 19, row, -1, 9, -1, 10, -1, -1, 11, 4);
                    }
                }
            }
        }
    }

    /**
     * The caller must keep historySize below history.length, because the array store throws once
     * it is full.
     */
    private static void pushHistory(int value) {
        history[historySize] = value;
        historySize++;
    }

    // Each resource entry is 10 bytes: type, slot, state, 4-byte parameter, pack id, 2-byte resource id.
    private static void loadResource(int index) {
        // The loop runs only once per call. Only entry type 22 goes round again: it processes the
        // load queue, then loads entry currentLevel + 157.
        while (true) {
            // Each entry is 10 bytes, so entry 3 starts at byte 30. Multi-byte fields are
            // big-endian.
            int offset = index * 10;
            byte type = resourceInfo[offset];
            int slot = resourceInfo[offset + 1] & 0xff;
            int packId = resourceInfo[offset + 7] & 0xff;
            int resourceId = (resourceInfo[offset + 8 + 1] & 0xff) + ((resourceInfo[offset + 8] & 0xff) << 8);
            int paramOffset = offset + 3;
            int paramLow = (resourceInfo[paramOffset + 3] & 0xff) + ((resourceInfo[paramOffset + 2] & 0xff) << 8) + ((resourceInfo[paramOffset + 1] & 0xff) << 16);
            // Parameter bytes 00 01 02 03 give 0x00010203, which is 66051.
            int param = ((resourceInfo[paramOffset] & 0xff) << 24) + paramLow;
            // An entry whose state byte is 2 is skipped entirely.
            if (resourceInfo[offset + 2] == 2) {
                return;
            }
            // Pack id 255 means no package is opened, so the resource is read from the package
            // already open.
            String currentStreamName = new StringBuffer("/").append(packId).toString();
            switch (type) {
                case 0:
                    Sprite.colorTable = sharedColors;
                    Sprite.pixelBuffer = new int[28056];
                    break;
                case 1:
                    if (sprites == null) {
                        // Sprite slots run from 0 to 129. Fonts have 3 slots and HUD sprites have
                        // 8.
                        sprites = new Sprite[130];
                    }
                    if (sprites[slot] == null) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        loadCache(sprites, resourceId, slot, param, index);
                    }
                    break;
                case 2:
                    if (fonts == null) {
                        fonts = new Sprite[3];
                    }
                    if (fonts[slot] == null) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        loadCache(fonts, resourceId, slot, param, index);
                        initLayerAlpha(fonts[slot], slot);
                        fonts[slot].setColorMap(colorMap);
                    }
                    break;
                case 3:
                    if (screenLayouts[slot] == null) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        loadShortRecords(resourceId, slot);
                    }
                    break;
                case 4:
                    if (!isStringSectionLoaded(resourceId)) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        // Failures while loading sectionLabels are swallowed, and the section stays
                        // unloaded.
                        try {
                            String code;
                            // This order must match the item order in languageMenu, ids 0 to 9.
                            // Any other id falls back to EN.
                            switch (languageId) {
                                case 0:
                                    code = "EN";
                                    break;
                                case 1:
                                    code = "DE";
                                    break;
                                case 2:
                                    code = "FR";
                                    break;
                                case 3:
                                    code = "IT";
                                    break;
                                case 4:
                                    code = "ES";
                                    break;
                                case 5:
                                    code = "PT";
                                    break;
                                case 6:
                                    code = "BR";
                                    break;
                                case 7:
                                    code = "RU";
                                    break;
                                case 8:
                                    code = "PL";
                                    break;
                                case 9:
                                    code = "TR";
                                    break;
                                default:
                                    code = "EN";
                                    break;
                            }
                            loadSection(code, resourceId);
                        } catch (Exception ignored) {}
                    }
                    break;
                case 5:
                    if (!commonDataLoaded) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        loadResource(currentStreamName);
                        bonusTable = (int[]) readObjectById(0);
                        readObjectById(1);
                        onLoadStep();
                        prepareTable(0, 1);
                        commonDataLoaded = true;
                    }
                    break;
                case 6:
                    if (packId != 255) {
                        loadResource(currentStreamName);
                    }
                    // levelData keeps the raw level bytes after parsing.
                    loadLevelData(levelData = readCurrentPackEntry(resourceId));
                    break;
                case 8:
                    if (!hudLoaded) {
                        hudLoaded = true;
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        SpritePlayer.setViewport(screenWidth, screenHeight);
                        // The HUD model takes its sprite from the rider chosen at load time. A
                        // later change of riderIndex needs this entry unloaded and loaded again.
                        SpritePlayer.loadModel(1, readCurrentPackEntry(0), readCurrentPackEntry(1), readCurrentPackEntry(2), hudSprites[riderColors[riderIndex]]);
                        SpritePlayer.loadModel(3, readCurrentPackEntry(3), readCurrentPackEntry(4), null, hudSprites[7]);
                    }
                    break;
                case 12:
                    if (packId != 255) {
                        loadResource(currentStreamName);
                    }
                    loadScripts(readCurrentPackEntry(resourceId));
                    break;
                case 16:
                    {
                        loadResource("/45");
                        trackTable = null;
                        // Every run of this entry rebuilds all 26 track rows, each with 24 fields.
                        levelTable = trackPoints = trackInfo = trackTable = new int[26][];
                        int track = 0;
                        while (track < 26) {
                            try {
                                byte[] data = readCurrentPackEntry(track);
                                trackTable[track] = new int[24];
                                int pos = 0;
                                while (pos < data.length) {
                                    int command = data[pos] & 0xff;
                                    if (command == 228) {
                                        // Track header: a run of 16-bit fields
                                        int[] info = trackTable[track];
                                        int fieldPos = pos + 7;
                                        info[0] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[1] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[2] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[3] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[4] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[5] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[6] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[7] = readShortLE(data, fieldPos);
                                        // The counters are zeroed when the header is read, so
                                        // value-0 and value-3 commands that come before the header
                                        // are not counted.
                                        info[8] = 0;
                                        info[19] = 0;
                                        // one field is skipped here
                                        fieldPos += 2 + 2;
                                        info[9] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[10] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[11] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[12] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[13] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[14] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[15] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[18] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[20] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[21] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[22] = readShortLE(data, fieldPos);
                                        fieldPos += 2;
                                        info[23] = readShortLE(data, fieldPos);
                                        int next = fieldPos + 2;
                                        // Fields 16 and 17 come from inside the 7-byte command
                                        // header. They are read only when field 15 is 1 and
                                        // otherwise stay 0.
                                        if (info[15] == 1) {
                                            info[16] = readShortLE(data, pos + 3);
                                            info[17] = readShortLE(data, pos + 5);
                                        }
                                        // For mode 2 tracks, field 4 is overwritten with field 3
                                        // plus 10, so 50 becomes 60. loadLevel uses field 4 as
                                        // the time limit in seconds for that mode.
                                        if (info[0] == 2) {
                                            info[4] = info[3];
                                            info[4] += 10;
                                        }
                                        pos = next;
                                        continue;
                                    }
                                    if (command == 234) {
                                        // Command 234 has a variable-length body. Its length is
                                        // stored right after the 7-byte header.
                                        pos += chunkSize(data, pos + 7) + 7;
                                        continue;
                                    }
                                    if (command == 203) {
                                        // The value is the last byte of the command.
                                        int valuePos = pos + (mapCodeToType(command) + 7 - 1);
                                        short value = (short) (data[valuePos] & 0xff);
                                        pos = valuePos + 1;
                                        if (value == 0) {
                                            trackTable[track][8]++;
                                            continue;
                                        }
                                        if (value == 3) {
                                            trackTable[track][19]++;
                                        }
                                        continue;
                                    }
                                    // Every command takes 7 header bytes plus mapCodeToType
                                    // bytes. Only commands 228, 234 and 203 are handled specially;
                                    // all others are stepped over.
                                    pos += mapCodeToType(command) + 7;
                                }
                                track++;
                                continue;
                            } catch (Exception ignored) {}
                            // A failed read ends the scan. That track and every later one keep a
                            // null row in trackTable.
                            break;
                        }
                        onLoadStep();
                        break;
                    }
                case 17:
                    if (hudSprites == null) {
                        hudSprites = new Sprite[8];
                    }
                    if (packId != 255) {
                        loadResource(currentStreamName);
                    }
                    if (hudSprites[slot] == null) {
                        loadCache(hudSprites, resourceId, slot, param, index);
                    }
                    break;
                case 18:
                    if (colorMap == null) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        colorMap = (short[]) readObjectById(resourceId);
                    }
                    break;
                case 20:
                    {
                        // Reloads the sprite named by another resource entry
                        int[] linked = new int[5];
                        int linkedOffset = resourceId * 10;
                        linked[0] = resourceInfo[linkedOffset];
                        linked[1] = resourceInfo[linkedOffset + 1] & 0xff;
                        linked[2] = resourceInfo[linkedOffset + 7] & 0xff;
                        linked[3] = (resourceInfo[linkedOffset + 8 + 1] & 0xff) + ((resourceInfo[linkedOffset + 8] & 0xff) << 8);
                        int linkedParamOffset = linkedOffset + 3;
                        int linkedParamLow = (resourceInfo[linkedParamOffset + 3] & 0xff) + ((resourceInfo[linkedParamOffset + 2] & 0xff) << 8) + ((resourceInfo[linkedParamOffset + 1] & 0xff) << 16);
                        linked[4] = ((resourceInfo[linkedParamOffset] & 0xff) << 24) + linkedParamLow;
                        // Only the type and slot of the linked entry are used. The sprite is
                        // rebuilt with id -1 and this entry's own parameter.
                        int linkedType = linked[0];
                        if (linkedType == 1) {
                            loadCache(sprites, -1, linked[1], param, index);
                        }
                        if (linkedType == 17) {
                            loadCache(hudSprites, -1, linked[1], param, index);
                        }
                        break;
                    }
                case 21:
                    // Whatever this entry holds is unloaded before anything is loaded.
                    unloadResource(index);
                    if (!SpritePlayer.isSoundLoaded(slot)) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        if (soundInfo == null) {
                            soundInfo = new int[35];
                        }
                        byte[] data = readCurrentPackEntry(resourceId);
                        // The flag is true when bit 16 of the parameter is clear. A parameter of
                        // 0x00010203 passes false.
                        boolean looping = (0x10000 & param) == 0;
                        SpritePlayer.loadSound(data, soundType, slot, looping);
                        soundInfo[resourceId] = param;
                        // Entries 48 to 52 set musicIndex to 1 through 5.
                        if (index >= 48 && index <= 52) {
                            musicIndex = index + 1 - 48;
                        }
                    }
                    break;
                case 22:
                    processLoadQueue();
                    if (reloadRequested) {
                        reloadRequested = false;
                        index = currentLevel + 157;
                        continue;
                    }
                    break;
                case 23:
                    if (packData == null) {
                        if (packId != 255) {
                            loadResource(currentStreamName);
                        }
                        // This runs only while packData is null.
                        try { openArchive("/0"); } catch (Exception ignored) {}
                        SpritePlayer.loadDefaults();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    private static void unloadResource(int index) {
        int offset = index * 10;
        byte type = resourceInfo[offset];
        int slot = resourceInfo[offset + 1] & 0xff;
        int idLow = resourceInfo[offset + 8 + 1] & 0xff;
        int resourceId = ((resourceInfo[offset + 8] & 0xff) << 8) + idLow;
        switch (type) {
            case 1:
                sprites[slot] = null;
                break;
            case 2:
                fonts[slot] = null;
                break;
            case 4:
                clearRecord(resourceId);
                break;
            case 6:
                GameObject.clearAll();
                GameObject.releaseSprites();
                objects = null;
                break;
            case 8:
                hudLoaded = false;
                SpritePlayer.freeModel(1);
                SpritePlayer.freeModel(3);
                break;
            case 17:
                if (hudSprites != null) {
                    hudSprites[slot] = null;
                }
                break;
            case 18:
                colorMap = null;
                break;
            case 21:
                // Exceptions from the sound engine are swallowed, so unloading a sound never
                // throws here.
                try {
                    if (SpritePlayer.isSoundLoaded(slot)) {
                        // The channel number is bits 8 to 15 of the stored parameter, so
                        // 0x00000300 gives channel 3.
                        int channel = soundInfo[slot] >> 8 & 0xff;
                        if (SpritePlayer.getChannelSound(channel) != slot) {
                            try {
                                if (SpritePlayer.isChannelPlaying(channel)) {
                                    SpritePlayer.stopChannel(channel);
                                }
                            } catch (Exception ignored) {}
                        }
                        SpritePlayer.unloadSound(slot);
                    }
                    break;
                } catch (Exception ignored) {
                    break;
                }
            default:
                break;
        }
    }

    private static void setTrackMedal(int medal) {
        if ((trackIndex != 25 || !specialTrackDone && medal == 0) && medal > trackMedals[trackIndex]) {
            // Medals only ever go up, and the total changes by the difference, so raising 1 to 3
            // adds 2 to totalMedals.
            if (trackMedals[trackIndex] > 0) {
                totalMedals -= trackMedals[trackIndex];
            }
            if (medal > 0) {
                totalMedals += medal;
            }
            trackMedals[trackIndex] = (byte) medal;
            saveState(false);
        }
    }

    private static void stopSound(int channel) {
        SpritePlayer.stopChannel(channel);
    }

    private static void stopPlayer(int id) {
        Player2 player = SpritePlayer.getPlayer(id);
        // 400 is the started state
        if (player != null && player.getState() == 400) {
            try {
                player.stop();
            } catch (Exception ignored) {}
        }
    }

    static final void clearTask(int task) {
        // Task 0 is tracked in taskTable rather than in the masks. Below state 2 it is raised to
        // 2, and in state 2 it stays. In state 3 its mask bits are cleared instead.
        if (task == 0 && taskTable[0][3] != 3) {
            if (taskTable[0][3] < 2) {
                taskTable[0][3] = 2;
            }
        } else {
            activeTaskMask &= ~(1 << task);
            // Only tasks 0 to 4 have a bit in shownTaskMask. For task 2 the bit cleared has value
            // 4.
            if ((1 << task & 0x1f) != 0) {
                shownTaskMask &= ~(1 << task);
            }
        }
    }

    public static void saveRaceStats() {
        savedPosition = racePosition;
        savedLap = raceLap;
        int score = baseScore;
        // Items in state 2 add nothing. Kind 1 is multiplied when its multiplier is positive, so
        // 50 points at 3 give 150; otherwise it adds its plain points. Kind 2 adds its points, and
        // any other kind adds nothing.
        for (int item = 0; item < itemCount; item++) {
            if (itemStates[item] != 2) {
                switch (itemKinds[item]) {
                    case 1:
                        if (itemMultipliers[item] > 0) {
                            score += itemPoints[item] * itemMultipliers[item];
                            break;
                        }
                        score += itemPoints[item];
                        break;
                    case 2:
                        score += itemPoints[item];
                        break;
                    default:
                        break;
                }
            }
        }
        savedScore = score;
        savedTricks = tricksDone;
        savedCrashCount = crashCount;
        savedBestTrick = bestTrick;
        savedAirTime = airTime;
        savedRaceTime = raceTime;
    }

    static final void updateHudRow(int value) {
        setGridCell(13, 1, value);
        setGridCell(13, 3, value);
        setGridCell(13, 4, value);
    }

    static int getCurrentMode() {
        return currentMode;
    }

    private static void loadStringSection(int section) {
        // A section with a count of zero is left untouched.
        if (chunkCounts[section] != 0) {
            String[] texts = new String[chunkCounts[section]];
            for (int entry = 0; entry < chunkCounts[section]; entry++) {
                // String ids keep the section in bits 10 and up, so a section holds at most 1024
                // entries. Section 2, entry 5 is id 2053.
                texts[entry] = getString((section << 10) + entry);
            }
            sectionLabels[section] = texts;
            // Offsets and raw data are released only after the loop, once every entry is held in
            // texts.
            chunkIndexes[section] = null;
            chunkData[section] = null;
        }
    }

    private static void setPendingEvent(int kind, int target, int value) {
        pendingEvents[0] = kind;
        pendingEvents[1] = target;
        pendingEvents[2] = value;
        // The fourth field is reset to 0 for every new event.
        pendingEvents[3] = 0;
    }

    private static void confirmMenu(int phase) {
        if (phase == 0) {
            setupMenu(2, 130);
        }
        if (phase == 5) {
            drawPanel(4, 5);
            int length = screenLayouts[28].length;
            for (int row = 0; row < length; row++) {
                // Only row 1 is drawn.
                if (!processRecord(28, row) && row == 1) {
                    initElement(confirmItems, 0, confirmIndex, 28, row, -1, 2, -1, 3, -1, -1, 4, 4);
                }
            }
        }
    }

    private static void changeScreen(int screen) {
        // The switch is deferred: this only sets flags and requests a repaint.
        transitionMode = 1;
        nextScreen = screen;
        screenChangePending = true;
        repaintNow();
    }

    // A negative page goes back to the previous page on the stack
    private static void openPage(int page) {
        // Opening a new page clears the back stack.
        if (page >= 0) {
            pageIndex = page;
            pageStackSize = 0;
        } else {
            // Going back with an empty stack throws.
            pageIndex = pageStack[--pageStackSize];
        }
        // Both paths end on screen 20.
        changeScreen(20);
    }

    private static void pageMenu(int phase) {
        if (phase == 4) {
            triggerAction(0);
            // Key 18 steps back one page, but only while the stack has entries.
            if (isSelected(18) && pageStackSize > 0) {
                pageIndex = pageStack[--pageStackSize];
                triggerAction(10);
            }
            if (isSelected(19)) {
                if (peekStack() == 11) {
                    pageStackSize = 14;
                }
                queueRedraw();
                queueRedraw();
                triggerAction(12);
            }
        }
        if (phase == 5) {
            drawBackground();
            short[][] layout = screenLayouts[31];
            int length = layout.length;
            for (int row = 0; row < length; row++) {
                if (!processRecord(31, row)) {
                    if (row == 3) {
                        copyLayoutRecord(31, row);
                        // Row 3 shows image 37 for an available page and 39 otherwise.
                        hudData[7] = (short) (isPageAvailable(pageIndex) ? 37 : 39);
                        runScript(hudData);
                    }
                    if (row == 4) {
                        copyLayoutRecord(31, row);
                        // Each page owns two consecutive sectionLabels. Page 3 uses 1108 for this row
                        // and 1109 for row 6.
                        hudData[8] = (short) ((pageIndex << 1) + 1102);
                        runScript(hudData);
                    }
                    // The extra text in row 5 appears only for a page that is not available.
                    if (row == 5 && !isPageAvailable(pageIndex)) {
                        appendTextFromTable(getString(78), layout[row]);
                    }
                    if (row == 6) {
                        copyLayoutRecord(31, row);
                        hudData[8] = (short) ((pageIndex << 1) + 1103);
                        runScript(hudData);
                    }
                    if (row == 8) {
                        // While there is a page to go back to, row 8 is drawn with field 8 set to
                        // 2.
                        if (pageStackSize == 0) {
                            runScript(layout[row]);
                        } else {
                            copyLayoutRecord(31, row);
                            hudData[8] = 2;
                            runScript(hudData);
                        }
                    }
                }
            }
        }
    }

    private static void loadLevel(int track) {
        trackIndex = track;
        // thresholds points at the row in trackTable itself, so writes to one show in the other.
        // Field 0 is the race mode.
        gameMode = difficulty = (thresholds = trackTable[trackIndex])[0];
        // 5999000 ms is 99 minutes 59 seconds, the default limit.
        levelTimeLimit = 5999000L;
        if (gameMode == 2) {
            // Mode 2 reads its limit from field 4 in seconds, so 60 gives 60000 ms.
            levelTimeLimit = thresholds[4] * 1000L;
        }
        // Mode n uses string n + 1028.
        trackName = getString(difficulty + 1029 - 1);
        // Track 25 always races with rider 0 and bike 0.
        if (trackIndex == 25) {
            riderIndex = 0;
            bikeIndex = 0;
        }
    }

    private static void optionsMenu(int phase) {
        boolean enable = true;
        if (phase == 0) {
            optionIndex = 0;
            refreshOptionLabels(optionItems);
        }
        if (phase == 4) {
            if (isSelectPressed()) {
                // Each option has two ids, and either id runs the same toggle.
                switch (optionItems[optionIndex]) {
                    case 1047:
                    case 1048:
                        {
                            boolean enabled;
                            if (!soundEnabled) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            soundEnabled = enabled;
                            if (!enabled) {
                                // Turning sound off stops channel 1. Music uses channel 0.
                                SpritePlayer.stopChannel(1);
                            }
                            refreshOptionLabels(optionItems);
                            saveState(false);
                            break;
                        }
                    case 1049:
                    case 1050:
                        {
                            boolean enabled;
                            if (!musicEnabled) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            musicEnabled = enabled;
                            if (!enabled) {
                                SpritePlayer.stopChannel(0);
                            }
                            refreshOptionLabels(optionItems);
                            saveState(false);
                            if (musicEnabled) {
                                // play a sample even while sound effects are off
                                boolean wasSoundEnabled = soundEnabled;
                                soundEnabled = true;
                                triggerAction(6);
                                soundEnabled = wasSoundEnabled;
                            }
                            // This returns early, so the select sound below is not played on this
                            // path.
                            return;
                        }
                    case 1055:
                    case 1056:
                        if (vibrationEnabled) {
                            enable = false;
                        }
                        vibrationEnabled = enable;
                        if (enable) {
                            // Turning vibration on gives one vibration as feedback.
                            stopMotor();
                        }
                        refreshOptionLabels(optionItems);
                        saveState(false);
                        break;
                    case 1058:
                        changeScreen(24);
                        break;
                    default:
                        break;
                }
                triggerAction(10);
            } else if (isSelected(19)) {
                // Leaving the menu stops channel 0, which may still be playing the music sample.
                SpritePlayer.stopChannel(0);
                queueRedraw();
                triggerAction(12);
            } else if (isUpPressed()) {
                triggerAction(11);
                if (--optionIndex < 0) {
                    optionIndex = optionItems.length - 1;
                }
            } else if (isDownPressed()) {
                triggerAction(11);
                if (++optionIndex >= optionItems.length) {
                    optionIndex = 0;
                }
            }
        }
        if (phase == 5) {
            drawMenuFrame(5);
            int length = screenLayouts[4].length;
            for (int row = 0; row < length; row++) {
                if (!processRecord(4, row) && row == 5) {
                    initElement(optionItems, 0, optionIndex, 4, row, -1, 7, -1, 8, -1, -1, 6, 4);
                }
            }
        }
    }
    private static byte[][] chunkData;
    private static int animCounter;
    private static int animPhase;
    private static long elapsedTimeMs;
    public static int statusValue;
    private static boolean dying;
    private static boolean busy;
    private static String musicName;
    private static int level2LevelIndex;
    private static boolean locked;
    private static int itemSpacing;
    private static int[] chunkCounts;
    private static int stackTop;
    private static int langIndex;
    private static int jumpTarget;
    private static int lastLevelIndex;
    private static int[][] chunkIndexes;
    private static String[][] sectionLabels;
    private static int[] stackSlots;
    private static int[][] screenTable;
    private static int[] bonusValues;
    private static int maxHp;
    private static int threshold;
    public static int[] levelSourceIds;
    private static int[] valueStack = new int[32];
    private static byte[][] defaultStats;
    private static byte[][][] alphaData;
    private static int[] alphaCache;

    // The header's low three bits give the type, bit 3 selects a 16-bit length,
    // and the high bits give the stored element width or the nesting depth.
    private static Object readTaggedValue(InputStream stream) {
        // Any exception makes this call return null, including a child whose type doesn't match
        // its parent array. A nested call that fails stores a null element and the parent keeps
        // reading.
        Object obj = null;
        try {
            int head = readByte(stream);
            int dimensions = head >> 4;
            int type = head & 7;
            // Bit 3 set reads the length as a 16-bit value; otherwise it is one byte, so at most
            // 255 elements.
            int size = (head & 8) != 0 ? readShort(stream) : readByte(stream);
            switch (type) {
                case 0:
                    obj = new byte[size];
                    for (int j = 0; j < size; j++) {
                        ((byte[]) obj)[j] = (byte) readByte(stream);
                    }
                    break;
                case 1:
                    obj = new short[size];
                    if (dimensions == 0) {
                        for (int k = 0; k < size; k++) {
                            ((short[]) obj)[k] = (byte) readByte(stream);
                        }
                    } else {
                        for (int k = 0; k < size; k++) {
                            ((short[]) obj)[k] = (short) readShort(stream);
                        }
                    }
                    break;
                case 2:
                    obj = new int[size];
                    // For int arrays, width 0 reads sign-extended bytes, 1 reads shorts, and
                    // anything higher reads full ints.
                    if (dimensions == 0) {
                        for (int k = 0; k < size; k++) {
                            ((int[]) obj)[k] = (byte) readByte(stream);
                        }
                    } else if (dimensions == 1) {
                        for (int k = 0; k < size; k++) {
                            ((int[]) obj)[k] = (short) readShort(stream);
                        }
                    } else {
                        for (int k = 0; k < size; k++) {
                            ((int[]) obj)[k] = readInt(stream);
                        }
                    }
                    break;
                default:
                    // Types 3 to 7 build nested arrays. The low two bits choose byte, short or int
                    // (both 2 and 3 give int). Depth 2 makes a 2D array and any other depth a 3D
                    // one.
                    switch (type & 3) {
                        case 0:
                            obj = dimensions == 2 ? (Object) new byte[size][] : (Object) new byte[size][][];
                            break;
                        case 1:
                            obj = dimensions == 2 ? (Object) new short[size][] : (Object) new short[size][][];
                            break;
                        default:
                            obj = dimensions == 2 ? (Object) new int[size][] : (Object) new int[size][][];
                            break;
                    }
                    // Each element is a full tagged value read recursively, so its own header must
                    // describe an array of the matching component type.
                    for (int i = 0; i < size; i++) {
                        ((Object[]) obj)[i] = readTaggedValue(stream);
                    }
                    break;
            }
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    private static void drawTextById(int layer, int textId, int x, int y, int align) {
        drawStringInLayer(layer, getString(textId), x, y, align);
    }

    private static void drawGauge(int color, int value, int x, int y, int width, int height) {
        // Five segments of 20 units each cover 0 to 100, and each extra segment starts width + 1
        // pixels to the right. For width 10 and value 50 this draws full bars at x and x+11, then
        // a 5-pixel bar at x+22.
        for (int i = 0; i < 5; i++) {
            int width2 = value >= 20 ? width : (width * value) / 20;
            graphics.setColor(color);
            fillRectAt(x, y, width2, height);
            value -= 20;
            if (value <= 0) {
                return;
            }
            x += width + 1;
        }
    }

    private static void drawTextIfVisible(int layer, int key, int x, int y, int width, int height, int anchor, int flags) {
        // Same key split as getString: the section is key >> 10.
        if (hasSlot(key >> 10)) {
            drawTextLayered(layer, getString(key), x, y, width, height, anchor, flags);
        }
    }

    private static void wrapText(int index, String text, int width) {
        // Lines go to wrappedLines[0..wrappedCount-1]; wrappedCount stays 0 for null or empty text.
        wrappedCount = 0;
        if (text != null && text.length() > 0) {
            // dialogOpen is a one-shot request to expand tokens and is cleared once used.
            if (dialogOpen) {
                text = expandTokens(text);
                dialogOpen = false;
            }
            String laidOut = fonts[index].layoutText(text, width);
            if (laidOut.length() == 0) {
                return;
            }
            wrappedCount = 0;
            wrappedLines[wrappedCount] = "";
            String escape = null;
            boolean caretToggle = false;
            boolean underscoreToggle = false;
            boolean lineEnded = false;
            for (int i = 0; i < laidOut.length(); i++) {
                char c = laidOut.charAt(i);
                // Escape pairs stay in the line text. They are tracked only so open styles can be
                // reopened after a break.
                if (c == '\\' && i + 1 < laidOut.length()) {
                    switch (laidOut.charAt(i + 1)) {
                        case '^':
                            caretToggle = !caretToggle;
                            break;
                        case '_':
                            underscoreToggle = !underscoreToggle;
                            break;
                        default:
                            // Only the most recent other escape is remembered.
                            escape = laidOut.substring(i, i + 2);
                            break;
                    }
                }
                if (c == '\n') {
                    wrappedCount++;
                    wrappedLines[wrappedCount] = "";
                    // Carry the open escapes over to the new line
                    if (underscoreToggle) {
                        wrappedLines[wrappedCount] = new StringBuffer().append(wrappedLines[wrappedCount]).append("\\_").toString();
                    }
                    if (caretToggle) {
                        wrappedLines[wrappedCount] = new StringBuffer().append(wrappedLines[wrappedCount]).append("\\^").toString();
                    }
                    if (escape != null) {
                        wrappedLines[wrappedCount] = new StringBuffer().append(wrappedLines[wrappedCount]).append(escape).toString();
                    }
                    lineEnded = true;
                } else {
                    wrappedLines[wrappedCount] = new StringBuffer().append(wrappedLines[wrappedCount]).append(c).toString();
                    lineEnded = false;
                }
            }
            // A trailing newline already counted its line, so only an unterminated last line is
            // added here.
            if (!lineEnded) {
                wrappedCount++;
            }
        }
    }

    public static void addPlayTime(long millis) {
        elapsedTimeMs += millis;
        // Time is always accumulated; mode 3 also posts a message.
        if (gameMode == 3) {
            setMessage(GameUtil.formatTimeShort(millis));
            String text = expandTokens(getString(2064));
            // Clearing dialogOpen after expanding here stops wrapText from expanding the same text
            // again.
            dialogOpen = false;
            // Seconds are truncated before scaling: 2500 ms gives 20.
            appendText(text, (byte) 1, (int) ((millis / 1000) * 10), 0);
        }
    }

    static final void drawRectRegion(CanvasPainter canvas, int x, int y, int width, int height) {
        canvas.drawLine(x, y, width, height);
    }

    private static void fillScreenRect(CanvasPainter canvas, int x, int y, int width, int height, int color) {
        // Clips to the 240x320 screen; levelSourceIds is reused as the pixel scratch buffer.
        int x2 = Math.max(x, 0);
        int y2 = Math.max(y, 0);
        int x3 = Math.min(x + width, 240);
        int y3 = Math.min(y + height, 320);
        int w = x3 - x2;
        int h = y3 - y2;
        if (w > 0 && h > 0) {
            int area = w * h;
            if (area <= levelSourceIds.length) {
                for (int i = 0; i < area; i++) {
                    levelSourceIds[i] = color;
                }
                drawRgbArray(canvas, levelSourceIds, 0, w, x2, y2, w, h, true);
                return;
            }
            // The buffer is too small for the whole area, so draw it in bands
            int rowsPerChunk = levelSourceIds.length / w;
            int chunks = h / rowsPerChunk;
            int lastRows = h % rowsPerChunk;
            // Only one band's worth is filled, since every band draws from the start of the
            // buffer.
            for (int i = 0; i < w * rowsPerChunk; i++) {
                levelSourceIds[i] = color;
            }
            for (int chunk = 0; chunk < chunks; chunk++) {
                drawRgbArray(canvas, levelSourceIds, 0, w, x2, y2 + (chunk * rowsPerChunk), w, rowsPerChunk, true);
            }
            drawRgbArray(canvas, levelSourceIds, 0, w, x2, y2 + (chunks * rowsPerChunk), w, lastRows, true);
        }
    }

    static final void drawRegion(CanvasPainter canvas, int x1, int y1, int x2, int y2, int x3, int y3) {
        canvas.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    private static final void drawIntArray(CanvasPainter canvas, int[] pixels, int scanLength, int x, int y, int width, int height, boolean flag) {
        drawRgbArray(canvas, pixels, 0, scanLength, x, y, width, height, flag);
    }

    private static void initLayerAlpha(Sprite sprite, int index) {
        // The cache is set to 255 even for a sprite without pixels.
        alphaCache[index] = 255;
        if (sprite.palettes != null) {
            // Keeps the top byte of each ARGB pixel, one row per frame. Every frame is assumed to
            // have the length of frame 0.
            alphaData[index] = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{sprite.paletteCount, sprite.palettes[0].length});
            for (int i = 0; i < sprite.paletteCount; i++) {
                for (int j = 0; j < sprite.palettes[0].length; j++) {
                    alphaData[index][i][j] = (byte) (sprite.palettes[i][j] >> 24);
                }
            }
        }
    }

    private static void saveRecord(String key, byte[] data) {
        try {
            openArchive(key);
            // An archive with entries has its block 1 overwritten; an empty one gets a new block.
            // Both calls pass 4096 bytes starting at 0.
            if (archive.getNumRecords() > 0) {
                archive.setRecord(1, data, 0, 4096);
            } else {
                archive.addRecord(data, 0, 4096);
            }
        } catch (CursorException e) {
        }
        // Runs even when the write threw a CursorException, which is ignored.
        resetAll();
    }

    private static final void blendPixels(int[] source, int srcRowStart, int srcColStart, int srcRowStep, int[] dest, int dstRowStart, int dstRowStep, int dstRowEnd, int cols, int srcColStep, int alpha) {
        // Colour-dodge blend: each channel becomes dest * 256 / (255 - src), capped at 255, and
        // the alpha byte is replaced by alpha. Example: dest 50 and src 155 give 12800 / 100 =
        // 128.
        int destIndex = 0;
        // dstRowStart only counts rows and must land exactly on dstRowEnd, or the loop never
        // stops. dest is written contiguously from index 0.
        while (dstRowStart != dstRowEnd) {
            int col = cols;
            int srcIndex = srcRowStart + srcColStart;
            // The inner loop runs cols + 1 times.
            while (col >= 0) {
                int destVal = dest[destIndex];
                int srcVal = source[srcIndex];
                int destR = (destVal >> 16) & 255;
                int destG = (destVal >> 8) & 255;
                int destB = destVal & 255;
                int srcR = (srcVal >> 16) & 255;
                int srcG = (srcVal >> 8) & 255;
                int srcB = srcVal & 255;
                // A source channel of 255 would divide by zero, so it saturates directly.
                if (srcR == 255) {
                    srcR = 255;
                } else {
                    srcR = (destR << 8) / (255 - srcR);
                    if (srcR > 255) {
                        srcR = 255;
                    }
                }
                if (srcG == 255) {
                    srcG = 255;
                } else {
                    srcG = (destG << 8) / (255 - srcG);
                    if (srcG > 255) {
                        srcG = 255;
                    }
                }
                if (srcB == 255) {
                    srcB = 255;
                } else {
                    srcB = (destB << 8) / (255 - srcB);
                    if (srcB > 255) {
                        srcB = 255;
                    }
                }
                dest[destIndex] = (((alpha << 24) | (srcR << 16)) | (srcG << 8)) | srcB;
                col--;
                destIndex++;
                srcIndex += srcColStep;
            }
            srcRowStart += srcRowStep;
            dstRowStart += dstRowStep;
        }
    }

    private static boolean isFireHeld() {
        return isSelected(11) || isSelected(5);
    }

    private static Object readObjectById(int id) {
        return readTaggedValue(new ByteArrayInputStream(readCurrentPackEntry(id)));
    }

    static final void clearFlags() {
        // Clears bits 5 to 10 and 12 to 15; bit 11 and the low five bits survive. getMaskedFlags
        // uses the same mask.
        dirtyMask &= ~0xf7e0;
    }

    static String getUtf8String(int index) {
        String str;
        // An out-of-range index or a decoding failure both give an empty string.
        if (index >= frameData.length) {
            str = "";
        } else {
            str = "";
            try {
                str = new String(frameData[index], "UTF-8");
            } catch (Exception e) {
            }
        }
        return str;
    }

    private static String formatNumber(int index) {
        StringBuffer str = new StringBuffer();
        str.append(scoreValues[index]);
        // Insert a thousands separator before every group of three digits
        int i = str.length() % 3;
        // Example: 1234567 has 7 digits, so the first comma goes at 1 and the next at 5, giving
        // "1,234,567". Six digits start at 3: "123,456".
        if (i == 0) {
            i = 3;
        }
        // Steps by 4 because each inserted comma lengthens the buffer by one.
        for (; i < str.length(); i += 4) {
            str.insert(i, ',');
        }
        return str.toString();
    }

    private static void tickCounterUp() {
        tickCounter++;
    }

    // The key holds the section in its upper bits and the index in its low ten bits.
    static String getString(int key) {
        String str = null;
        // Example: key 2064 is section 2, index 16.
        int section = key >> 10;
        int index = key & 1023;
        // Preloaded labels win. Otherwise the text is decoded from the bytes between this index's
        // offset and the next, so each offset table has one more entry than its section has
        // strings.
        if (sectionLabels != null && sectionLabels[section] != null) {
            str = sectionLabels[section][index];
        } else {
            try {
                int charSize = chunkIndexes[section][index + 1] - chunkIndexes[section][index];
                // An empty entry or a decode failure returns null.
                if (charSize != 0) {
                    str = new String(chunkData[section], chunkIndexes[section][index], charSize, charset);
                }
            } catch (Exception e) {
            }
        }
        return str;
    }

    private static void markSelectedFlag() {
        cellFlags2[screenId][1] |= 4;
    }

    private static int readByteFromStream() {
        int i = 0;
        try {
            // read() gives -1 at end of stream, and this returns 0 after an exception. bytesRead
            // still counts the attempt.
            i = bufferStream.read();
        } catch (Exception e) {
        }
        bytesRead++;
        return i;
    }

    private static void updateFlagY() {
        if (screenId >= 0) {
            // busy mirrors bit 2 of the screen's flags and holds back applyPendingCommand.
            busy = screenId >= 0 && (cellFlags2[screenId][1] & 2) == 2;
            tickCounter = 0;
        }
    }

    private static void processPending() {
        // Lowering cursor for these calls makes the layer under the top one current; cursor is
        // restored afterwards.
        int temp = cursor;
        int layer = peekStack();
        if (layer != -1) {
            cursor--;
            handleState(layer, 8);
            handleState(layer, 5);
            cursor = temp;
        }
    }

    private static boolean isFireKeyHeld() {
        return isSelected(14) || isSelected(2);
    }

    private static boolean isAnyActionHeld() {
        return isFireHeld() || isSelected(18);
    }

    private static void applyPendingCommand() {
        // A queued command waits while dying or busy is set; pendingCommand stays true, so it runs
        // on a later call.
        if (pendingCommand && !dying && !busy) {
            int level;
            // Type 0 clears the stack and switches screens, type 1 pushes the current screen and
            // enters the new one, and type 2 returns to the previous screen.
            if (commandType == 0) {
                level = currentLevel;
                if (screenId >= 0) {
                    // Leaving a screen calls state 3 then 1, and entering calls 0 then 2. A push
                    // only calls 3, so the covered screen is not torn down.
                    handleState(screenId, 3);
                    handleState(screenId, 1);
                }
                while (cursor > 0) {
                    popStack();
                }
                cursor = 0;
                screenId = level;
                handleState(screenId, 0);
                handleState(screenId, 2);
                cellFlags2[screenId][0] = 0;
            }
            if (commandType == 1) {
                level = currentLevel;
                handleState(screenId, 3);
                // stackSlots[0] is never written: cursor is raised before storing, and cursor 0
                // means the stack is empty.
                cursor++;
                stackSlots[cursor] = screenId;
                screenId = level;
                handleState(screenId, 0);
                handleState(screenId, 2);
                cellFlags2[screenId][0] = 0;
            }
            if (commandType == 2) {
                popStack();
            }
            if (screenId >= 0) {
                // dying mirrors bit 1 of the new screen's flags.
                dying = screenId >= 0 && (cellFlags2[screenId][1] & 1) == 1;
                tickCounter = 0;
            }
            pendingCommand = false;
        }
    }

    private static void updateMenu2(int index) {
        if (index == 0) {
            // Centres up to three 68-pixel items: 1 item gives 68, 2 give 34, 3 give 0.
            itemSpacing = ((3 - itemCount) * 68) / 2;
            clearFlags();
            // Item records start at row 11 and take seven rows each.
            int offset = 11;
            int i = 0;
            while (i < itemCount) {
                short[] srec = screenLayouts[9][offset];
                initFrame(i, srec[2], srec[3] + itemSpacing, srec[5], srec[6], srec[9], srec[5] / 2, 2, getString(srec[8]), srec[7] >> 4, srec[7] & 15);
                i++;
                offset += 7;
            }
        }
        // Input is ignored until the screen's state counter reaches threshold.
        if (index == 4 && getCurrentState() >= threshold) {
            if (count > 0) {
                if (isFireHeld()) {
                    triggerAction(10);
                    initSlots(inputBuffer);
                }
            } else if (isSelected(18)) {
                triggerAction(10);
                findNextSelectable();
            } else if (isSelected(19)) {
                triggerAction(12);
                startLevel(8);
            }
        }
        if (index == 5) {
            short[][] menu2 = screenLayouts[9];
            int size = menu2.length;
            int row = 0;
            while (true) {
                if (row < size) {
                    if (!processRecord(9, row)) {
                        if (row == 1) {
                            copyLayoutRecord(9, row);
                            setMessage(new StringBuffer().append(itemCount).toString());
                            if (itemCount > 1) {
                                hudData[8] = 126;
                            }
                            runScript(hudData);
                        }
                        if (row >= 5) {
                            // Rows from 5 on belong to items in groups of seven, and the first row
                            // past the last item ends drawing.
                            int selected = (row - 5) / 7;
                            if (selected >= itemCount) {
                                return;
                            }
                            // Rows 11, 18, 25 and so on hold each item's animation. Other item
                            // rows are shifted by itemSpacing, except row 5.
                            if ((row - 11) % 7 == 0) {
                                updateAnimation(selected);
                            } else {
                                copyLayoutRecord(9, row);
                                if (row != 5) {
                                    hudData[3] += itemSpacing;
                                }
                                runScript(hudData);
                            }
                        }
                        if (row == 3 && count == 0) {
                            runScript(menu2[row]);
                        }
                        if (row == 4 && count > 0) {
                            runScript(menu2[row]);
                        }
                    }
                    row++;
                } else {
                    return;
                }
            }
        }
    }

    private static void queueRedraw() {
        commandType = 2;
        pendingCommand = true;
        updateFlagY();
    }

    private static void popStack() {
        // Only state 2 runs on the restored screen, not state 0, so it resumes rather than
        // restarts. Requires cursor > 0.
        handleState(screenId, 3);
        handleState(screenId, 1);
        screenId = stackSlots[cursor];
        handleState(screenId, 2);
        cursor--;
    }

    private static void applyLevel() {
        // Five levels per baseIndex: baseIndex 2 and cursorCol 3 give level 13.
        trackIndex = (baseIndex * 5) + 0 + cursorCol;
        loadLevel(trackIndex);
    }

    private static int getCurrentState() {
        return cellFlags2[screenId][0];
    }

    private static void loadLevelData() {
        locked = false;
        switch (GameData.trackIndex) {
            case 1:
            case 2:
                // Levels 1 and 2 are locked once a best score of 0 or more is recorded.
                if (bestScores[trackIndex] >= 0) {
                    locked = true;
                    break;
                }
                break;
        }
        byte[][] set1 = cellFlags[langIndex];

        GameObject.hudLayout[7][0] = defaultStats[0][1];
        GameObject.hudLayout[8][0] = defaultStats[1][1];
        GameObject.hudLayout[9][0] = defaultStats[2][1];
        GameObject.hudLayout[10][0] = defaultStats[3][1];
        GameObject.hudLayout[11][0] = defaultStats[4][1];

        GameObject.hudLayout[1][0] = langIndex;
        GameObject.hudLayout[1][1] = set1[1][1];

        GameObject.hudLayout[4][0] = set1[3][1];
        // 0x27 has bits 0, 1, 2 and 5 set, so every other langIndex gets 4 added.
        if (((1 << langIndex) & 0x27) == 0) {
            GameObject.hudLayout[4][0] += 4;
        }
        GameObject.hudLayout[5][0] = -1;
        int other = set1[2][1];
        // Each langIndex owns three consecutive slots. A value of 1 to 3 in other picks one; 0 or
        // less leaves -1.
        if (other > 0) {
            GameObject.hudLayout[5][0] = (langIndex * 3) + other - 1;
        }
        GameObject.hudLayout[6][0] = set1[0][1];
        int[] vals = new int[5];
        // Only four bonuses are summed: the base stat plus the entry each of the five effect
        // tables gives for its selected option. vals[4] stays 0.
        for (int i = 0; i < 4; i++) {
            vals[i] = statPresets[langIndex][i];
            for (int j = 0; j < 5; j++) {
                vals[i] += upgradeBonuses[j][cellFlags[langIndex][j][1]][i];
            }
        }
        bonusValues = vals;
        clearCounters();
        commandBuffer[0] = 5;
        commandBuffer[1] = trackIndex;
        commandBuffer[3] = 31;
        startLevel(0);
        setTrackMedal(-1);

        // Groups of five levels, clamped to groups 0 to 4; level 13 gives 2.
        jumpTarget = trackIndex / 5;
        if (jumpTarget < 0 || jumpTarget > 4) {
            jumpTarget = 0;
        }

        // Level 25 is neither recorded as the last level nor saved.
        if (GameData.trackIndex != 25) {
            lastLevelIndex = trackIndex;
            saveState(false);
        }
        count = 0;
    }

    private static void updatePopupAnimation() {
        // Phase 0 opens over 10 ticks and 1 is fully open. Phase 2 closes back to 0, then -1 hides
        // the popup.
        switch (animPhase) {
            case 0:
                animCounter++;
                if (animCounter == 10) {
                    animPhase = 1;
                    break;
                }
                break;
            case 2:
                animCounter--;
                if (animCounter == 0) {
                    animPhase = -1;
                    break;
                }
                break;
        }
        if (animPhase != -1) {
            short[][] animation = screenLayouts[29];
            int size = animation.length;
            int sx = 0;
            int i = 0;
            while (i < size) {
                if (!processRecord(29, i)) {
                    if (i == 1) {
                        if (animPhase == 1) {
                            runScript(animation[i]);
                        } else {
                            // Grow or shrink the box around its centre
                            copyLayoutRecord(29, i);
                            // Example: width 200 at counter 5 gives 100, so sx is 50 and the box
                            // starts 50 pixels further right.
                            int center = hudData[6] / 2 + hudData[3];
                            int width = (hudData[6] * animCounter) / 10;
                            sx = (hudData[6] - width) / 2;
                            hudData[3] = (short) (center - (width / 2));
                            hudData[6] = (short) width;
                            runScript(hudData);
                        }
                    }
                    // Rows 5 and 6 move right and rows 7 and 8 move left by sx, tracking the
                    // resized edges. sx stays 0 when fully open, and row 1 sets it before these
                    // rows run.
                    if (i == 5 || i == 6) {
                        copyLayoutRecord(29, i);
                        hudData[3] += sx;
                        runScript(hudData);
                    }
                    if (i == 7 || i == 8) {
                        copyLayoutRecord(29, i);
                        hudData[3] -= sx;
                        runScript(hudData);
                    }
                    // Text appears only when fully open.
                    if (i == 9 && animPhase == 1) {
                        appendTextFromTable(musicName, animation[i]);
                    }
                }
                i++;
            }
        }
    }

    private static boolean isKeyNineHeld() {
        return isSelected(19);
    }

    private static void handleGameOver() {
        // A level2LevelIndex of 999 or more deactivates the level instead of starting state 42.
        if (level2LevelIndex >= 999) {
            setLevelActive(false);
            return;
        }
        pauseRequested = false;
        startLevel(42);
    }

    private static void sleepBriefly() {
        try {
            Thread.sleep(2);
        } catch (Exception e) {
        }
    }

    static int getTickTarget() {
        return clipX;
    }

    static final int getMaskedFlags() {
        return dirtyMask & 0xf7e0;
    }

    private static void clearRecord(int slot) {
        // Slots map to sections, with -1 meaning unloaded. Dropping the references releases the
        // section's text.
        if (sectionIndex != null) {
            int section = sectionIndex[slot];
            if (section != -1) {
                if (sectionLabels[section] != null) {
                    int i = 0;
                    while (i < chunkCounts[section]) {
                        sectionLabels[section][i] = null;
                        i++;
                    }
                    sectionLabels[section] = null;
                }
                chunkIndexes[section] = null;
                chunkData[section] = null;
                chunkCounts[section] = 0;
                sectionIndex[slot] = -1;
            }
        }
    }

    static final int getBarValue() {
        // 100 in slot 1 means no override, so the value at index 3 is returned; resetSlot sets all
        // three to 100.
        int i = effectParams[13][1];
        return i == 100 ? effectParams[13][3] : i;
    }

    private static void resetSlot(int slot) {
        // Restores one effect's defaults; slots without a case are left unchanged.
        switch (slot) {
            case 0:
                effectParams[0][4] = 250;
                return;
            case 1:
                effectParams[1][3] = 250;
                return;
            case 5:
                effectParams[5][0] = 255;
                return;
            case 6:
                effectParams[6][0] = 255;
                return;
            case 9:
                effectParams[9][1] = -1;
                effectParams[9][0] = -1;
                effectParams[9][2] = 0;
                return;
            case 10:
                effectParams[10][1] = 0;
                effectParams[10][2] = 40;
                effectParams[10][3] = 16777215;
                effectParams[10][4] = 0;
                effectParams[10][5] = 8;
                effectParams[10][0] = -1;
                return;
            case 11:
                effectParams[11][0] = 172;
                effectParams[11][1] = 104;
                effectParams[11][2] = 2;
                effectParams[11][3] = 0;
                effectParams[11][4] = 0;
                effectParams[11][5] = 0;
                effectParams[11][6] = 256;
                effectParams[11][7] = 512;
                effectParams[11][8] = 1 << 2;
                effectParams[11][9] = 1 << 2;
                effectParams[11][10] = 16;
                effectParams[11][11] = 112;
                effectParams[11][12] = 64;
                effectParams[11][13] = 72;
                effectParams[11][14] = 3;
                return;
            case 12:
                effectParams[12][1] = 255;
                effectParams[12][0] = -1;
                return;
            case 13:
                effectParams[13][1] = 100;
                effectParams[13][2] = -1;
                effectParams[13][0] = -1;
                effectParams[13][3] = 100;
                effectParams[13][4] = 100;
                return;
            case 14:
                effectParams[14][0] = -16777216;
                return;
            default:
                return;
        }
    }

    private static int peekStack() {
        // cursor 0 is the empty stack, reported as -1.
        return cursor == 0 ? -1 : stackSlots[cursor];
    }

    private static void pushValue(int value) {
        valueStack[stackTop] = value;
        stackTop++;
    }

    private static int popSnapshot() {
        // stackTop points one past the top value.
        stackTop--;
        return valueStack[stackTop];
    }

    static final int getOtherBarValue() {
        int i = effectParams[13][1];
        return i == 100 ? effectParams[13][4] : i;
    }

    private static int detectDevice() {
        try {
            // Returns 1 when key 1 is up and 2 when only key 1 is held. It returns -1 when both
            // are held or the check throws.
            if (!SpritePlayer.isChannelBusy(1)) {
                return 1;
            }
            return !SpritePlayer.isChannelBusy(2) ? 2 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void resetIndices() {
        pendingEvent = -1;
        hoverIndex = -1;
    }

    public static void resetAll() {
        SpritePlayer.resetState();
    }

    private static boolean isMarked4() {
        return screenId >= 0 && (cellFlags2[screenId][1] & 4) == 4;
    }

    private static boolean isMarked8() {
        return screenId >= 0 && (cellFlags2[screenId][1] & 8) == 8;
    }

    private static void applyConfig() {
        GameObject.levelFinished = false;
        resetBlockStates();
        // Values are 8.8 fixed point: a route speed of 12 becomes 120 << 8 = 30720.
        GameObject.maxFrameMove = thresholds[9] << 8;
        GameObject.maxSpeed = (thresholds[10] * 10) << 8;
        GameObject.nitroSpeed = thresholds[11] << 8;
        GameObject.nitroAccel = (((thresholds[14] << 8) / 20));
        // Bonuses from loadLevelData are in tenths of a percent: a bonus of 50 adds 5%.
        GameObject.nitroAccel += (GameObject.nitroAccel * bonusValues[0]) / 1000;
        GameObject.maxSpeed += (GameObject.maxSpeed * bonusValues[1]) / 1000;
        GameObject.nitroSpeed += (GameObject.nitroSpeed * bonusValues[2]) / 1000;
        // maxHp takes nitroAccel after its bonus is applied.
        maxHp = GameObject.nitroAccel;
    }

    private static boolean isActive() {
        return currentState != -1 && scrollOffset2 < 0;
    }
    private static boolean[] resourceNeeded;

    private static byte[][] paletteAlphas;

    private static boolean[] conditionDone;


    private static String[] scrollLines;

    private static InputStream packDataStream;

    private static byte[][][] scripts;


    private static byte[] resourceInfo;

    public static int[] goalValues;

    public static int pointerX;

    public static int pointerY;

    public static int skipKey;

    public static int cameraX;

    private static byte[] keyHeldFlags;

    private static byte[] keyPressed;

    private static byte[] cachedData;

    private static short[] scriptIds;

    private static short[] scriptFrames;

    public static boolean altLayout;

    private static int score;

    private static int raceInCup;

    private static int refreshPending;

    private static int goalType;


    private static boolean refreshing;

    private static boolean dialogActive;

    public static byte mappingColumn;

    private static int savedScreen;

    private static int activeScript;

    private static boolean dialogWasActive;

    private static boolean dialogOpening;

    private static boolean saveNeeded;

    private static int visibleLines;

    private static int[] counters;

    private static int[] conditionCounts;

    private static int scrollLimit;

    private static int loadProgress;

    private static int resourceCursor;

    private static int lastRandomPick;

    private static int pageCount;

    private static int fontId;

    private static int fontPalette;

    private static int scrollState;

    private static int scrollDelay;


    private static int pageCursor;

    private static int textLength;

    private static int shownChars;

    private static int dialogFrame;

    private static int shakeTicks;

    private static int shakeAmplitude;

    private static int shakeDuration;

    private static int statPoints;

    private static byte[][] conditionExprs;

    private static int statRaces;

    private static int statCups;

    private static int selectedVehicle;

    private static int pendingChoice;

    private static int statStage;

    private static int statBonus;

    private static int[][] trackInfo;

    private static int[][] scriptOffsets;

    private static int statExtra;

    private static int cacheMode;

    public static long playTime;




    private static int currentScreen;

    private static boolean selectionFixed;

    static int cupIndex;


    private static int lastCup;

    private static short[] idMapping;

    private static int preferredCup;

    public static boolean messageActive;

    private static String[] textPages;

    private static short[][] resourceIndex;

    private static byte[] raceResultBytes;

    private static byte[][][] cupProgress;

    private static byte[][] cupUnlocks;

    private static int lastResult;

    private static String[] entryLabels;

    private static int[] entryCounts;

    private static byte[] entryStates;

    private static byte[] entryTypes;

    private static int[] entryX;

    private static int[] entryIconOffset;

    private static int[] entryY;

    private static int[] entryPalette;

    private static String[] textLines;



    private static int cameraLeadX;

    private static int cameraLeadY;

    /** Fills the four visible dialog lines from the next non-empty pages. */
    private static int fillTextLines()
    {
        for (int i = 0; i < 4; i++)
        {
            textLines[i] = "";

            // Empty pages are skipped. pageCursor advances once per line even after the pages run
            // out, so it can pass pageCount; callers compare with >=.
            while (pageCursor < pageCount && textPages[pageCursor].length() == 0)
                pageCursor++;

            if (pageCursor < pageCount)
                textLines[i] = textPages[pageCursor];

            pageCursor++;
        }

        int total = 0;

        for (int i = 0; i < 4; i++)
            total += textLines[i].length();

        // Resetting shownChars restarts the character reveal for the new lines.
        textLength = total;
        shownChars = 0;

        return total;
    }

    private static boolean isScrollPastLimit()
    {
        return scrollState != -1 && scrollOffset > scrollLimit;
    }

    private static void drawMenuItems()
    {
        boolean complete = getCurrentState() >= 10;

        short[][] elements = screenLayouts[7];
        int length = elements.length;

        for (int i = 0; i < length; i++)
        {
            if (!processRecord(7, i))
            {
                if (i >= 3 && i <= 7)
                {
                    if (complete)
                    {
                        runScript(elements[i]);
                    }
                    else
                    {
                        copyLayoutRecord(7, i);
                        // Below step 10, index 2 of the copied element grows by (10 - step) * 24.
                        // For example, step 4 adds 144 and step 9 adds 24.
                        hudData[2] += (10 - getCurrentState()) * 240 / 10;
                        runScript(hudData);
                    }
                }

                if (i == 8 && complete)
                {
                    if (scrollState == -1)
                    {
                        drawTextIfVisible((fontId << 4) + fontPalette, messageTextId, 10, 87, 132, 72, 3, 1);
                    }
                    else
                    {
                        setSlot(fontId, fontPalette);
                        graphics.setClipRegion(0, 87, 240, lineHeight * visibleLines);

                        int y = scrollOffset + 87;

                        for (int line = 0; line < lineCount; line++)
                        {
                            drawStringInLayer(fontId, scrollLines[line], 76, y, 17);
                            y += lineHeight;
                        }

                        clearScreen();
                    }
                }

                if (i == 10)
                    drawLayers();

                if (i == 13 && !altLayout)
                    runScript(elements[i]);

                // Element 14 needs altLayout and a load step above 20. Element 13 shows only
                // without altLayout.
                if (i == 14 && altLayout && getCurrentState() > 20)
                    runScript(elements[i]);
            }
        }
    }

    /**
     * Picks the next available race: first in the preferred cup, then after
     * the current one in its cup, then the rest of that cup, then later cups,
     * then earlier cups.
     */
    private static void selectNextAvailableRace()
    {
        // Races are numbered cup * 5 + race, 0 to 24. The own-cup scans skip the current track,
        // but the preferred-cup scan may return it.
        int found = -1;

        if (preferredCup >= 0)
        {
            int start = preferredCup * 5 + 0;
            int end = start + 5 - 1;

            for (; start <= end && found < 0; start++)
            {
                if (isRaceAvailable(start))
                    found = start;
            }
        }

        int first = cupIndex * 5 + 0;
        int last = first + 5 - 1;

        for (int race = trackIndex + 1; race <= last && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        for (int race = first; race < trackIndex && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        for (int race = last + 1; race < 25 && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        for (int race = 0; race < first && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        // When nothing is available, cup and race stay unchanged, but event 14 still fires.
        if (found >= 0)
        {
            lastCup = cupIndex = found / 5;
            raceInCup = found % 5;
        }

        flushInput(14);
    }

    /** Looks the key up in the override table first, then in the base table. */
    private static byte lookupValue(int key)
    {
        Integer boxedKey = new Integer(key);
        byte value;

        // With no override table the result is 0, even if the base table has the key. The base
        // table is read only when the override table lacks the key, and must then exist. Values
        // are narrowed to a byte, so 300 comes back as 44.
        if (primaryLookup == null)
        {
            value = 0;
        }
        else
        {
            Integer found = (Integer) primaryLookup.get(boxedKey);

            if (found != null)
            {
                value = found.byteValue();
            }
            else
            {
                Integer fallback = (Integer) secondaryLookup.get(boxedKey);
                value = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }

        return value;
    }

    private static boolean isScrollUpPressed()
    {
        return isSelected(8) || isSelected(1);
    }

    private static boolean isScrollDownPressed()
    {
        return isSelected(14) || isSelected(2);
    }

    private static void refreshScreen()
    {
        if (refreshPending != 0)
        {
            refreshing = true;
            // The screen is saved first so both events go to the same screen, even if a handler
            // changes currentScreen.
            savedScreen = currentScreen;
            repaintNow();
            handleState(savedScreen, 4);
            handleState(savedScreen, 0);
            flushInput(37);
            repaintNow();
            refreshing = false;
        }
    }

    private static void resetScripts()
    {
        activeScript = -1;

        if (scriptFrames != null)
        {
            for (int i = 0; i < scriptFrames.length; i++)
                scriptFrames[i] = -1;
        }

        if (scriptIds != null)
        {
            for (int i = 0; i < scriptIds.length; i++)
            {
                // Scripts, scriptIds and scriptOffsets share one length, set together in
                // loadScripts.
                byte[][] blocks = scripts[i];

                for (int j = 0; j < blocks.length; j++)
                {
                    byte[] block = blocks[j];
                    int[] offsets = scriptOffsets[i];
                    // The frame offset is stored little-endian in the block's last two bytes.
                    int low = block[block.length - 2] & 0xff;
                    offsets[j] = ((block[block.length - 1] & 0xff) << 8) + low;
                }
            }
        }
    }

    /** Positions the camera, either fixed or following the player with look-ahead and shake. */
    public static void updateCamera()
    {
        int targetLeadY = 0;

        // commandArgs[3] picks the mode: 0 uses the fixed position in commandArgs[0] and [1],
        // and 1 follows the player. Any other value leaves the position as it was, apart from the
        // clamp below.
        switch (commandArgs[3])
        {
            case 0:
                cameraX = commandArgs[0];
                cameraY = commandArgs[1];
                cameraLeadX = 0;
                cameraLeadY = 0;
                break;

            case 1:
                // Without a player, while frozen, or in state 41, the camera keeps its last
                // position apart from the clamp.
                if (playerBike != null && !cameraFrozen && screenId != 41)
                {
                    int speedX = GameObject.getBikeVelocityX();
                    int speedY = GameObject.getBikeVelocityY();
                    // Positions and speeds carry 8 fractional bits. The lead is ten times the
                    // horizontal speed and about seven times the vertical one, capped at 17920 and
                    // 12800, which are 70 and 50 pixels.
                    int leadX = Math.abs(speedX * 70 / 7);
                    int leadY = Math.abs(speedY * 50 / 7);

                    if (leadX > 17920)
                        leadX = 17920;

                    if (leadY > 12800)
                        leadY = 12800;

                    // Speeds of magnitude 256 or less give no lead.
                    if (speedX < -256)
                        leadX = -leadX;
                    else if (speedX <= 256)
                        leadX = 0;

                    if (speedY < -256)
                        targetLeadY = -leadY;
                    else if (speedY > 256)
                        targetLeadY = leadY;

                    // The step is a third of the gap, capped at 512. Gaps under 768 give steps
                    // under 256, which are skipped, so the lead settles. For example, a gap of
                    // 17920 gives 5973, capped to 512.
                    int stepX = Math.abs(leadX - cameraLeadX) / 3;

                    if (stepX > 512)
                        stepX = 512;

                    if (stepX >= 256)
                        cameraLeadX = GameUtil.clampStep(cameraLeadX, stepX, leadX);

                    // Same easing vertically with a fifth of the gap, so gaps under 1280 leave the
                    // lead unchanged.
                    int stepY = Math.abs(targetLeadY - cameraLeadY) / 5;

                    if (stepY > 512)
                        stepY = 512;

                    if (stepY >= 256)
                        cameraLeadY = GameUtil.clampStep(cameraLeadY, stepY, targetLeadY);

                    // 120 centres the player in the 240-pixel width, and 190 places it 190 pixels
                    // down the 320-pixel height, before the lead is added.
                    cameraX = (GameObject.centerX >> 8) - 120 + (cameraLeadX >> 8);
                    cameraY = (GameObject.centerY >> 8) - 190 + (cameraLeadY >> 8);

                    if (shakeTicks > 0)
                    {
                        int amplitude;

                        // A zero duration keeps full amplitude and avoids dividing by zero.
                        // Otherwise the shake fades linearly; for example, amplitude 8 over 8
                        // ticks gives 4 with 4 ticks left.
                        if (shakeDuration == 0)
                            amplitude = shakeAmplitude;
                        else
                            amplitude = shakeAmplitude * shakeTicks / shakeDuration;

                        // The sign flips every tick, so the view alternates up and down.
                        cameraY = ((shakeTicks & 1) != 0 ? -amplitude : amplitude) + cameraY;
                        shakeTicks--;
                    }
                }
                break;

            default:
                break;
        }

        // trackInfo entries 20 to 23 are left, right, top and bottom margins that the 240 by 320
        // view may not cross.
        if (cameraX < trackInfo[trackIndex][20])
            cameraX = trackInfo[trackIndex][20];
        else if (cameraX > mapWidth - 240 - trackInfo[trackIndex][21])
            cameraX = mapWidth - 240 - trackInfo[trackIndex][21];

        if (cameraY < trackInfo[trackIndex][22])
            cameraY = trackInfo[trackIndex][22];
        else if (cameraY > mapHeight - 320 - trackInfo[trackIndex][23])
            cameraY = mapHeight - 320 - trackInfo[trackIndex][23];

        SpritePlayer.setViewPosition(1, cameraX, cameraY);
        SpritePlayer.setViewPosition(3, cameraX, cameraY);
    }

    protected static final void clearSelectedItem()
    {
        selectedItem = -1;
    }

    static final void idleHook()
    {
    }

    private static int readByte(InputStream stream) throws IOException
    {
        int read = stream.read();

        // Only successful reads are counted; -1 at the end of the stream is not.
        if (read >= 0)
            bytesRead++;

        return read;
    }

    /** Adds the pending entries to the score and ends the race with the goal result. */
    public static void tallyScore()
    {
        boolean passed = true;

        if (itemCount2 != 0)
        {
            for (int i = 0; i < itemCount2; i++)
            {
                // Entries in state 2 add nothing.
                if (entryStates[i] != 2)
                {
                    switch (entryTypes[i])
                    {
                        case 1:
                            // Type 1 pays points times count when the count is positive, otherwise
                            // points once; for example, 50 points with count 3 adds 150. Type 2
                            // always pays once.
                            if (entryCounts[i] > 0)
                            {
                                score += entryPoints[i] * entryCounts[i];
                                break;
                            }

                            score += entryPoints[i];
                            break;

                        case 2:
                            score += entryPoints[i];
                            break;

                        default:
                            break;
                    }
                }
            }

            // Clearing itemCount2 stops a second call from adding the same entries again. The 9999
            // cap applies only when entries were tallied.
            itemCount2 = 0;
            score = Math.min(9999, score);
        }

        // Only goal type 3 can fail here, when the score is below goalValues[4]. Every other goal
        // type passes.
        switch (goalType)
        {
            case 3:
                passed = score >= goalValues[4];
                break;

            default:
                break;
        }

        setLevelActive(passed);
    }

    /**
     * Splits the script data into blocks; each block gets its frame offset
     * appended as two extra bytes.
     */
    private static void loadScripts(byte[] data)
    {
        if (data != null)
        {
            int pos = 1;
            short scriptCount = (short) data[0];
            scripts = new byte[scriptCount][][];
            scriptIds = new short[scriptCount];
            scriptOffsets = new int[scriptCount][];

            for (int script = 0; script < scriptCount; script++)
            {
                scriptIds[script] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                int countPos = pos + 2;
                byte blockCount = data[countPos];
                scripts[script] = new byte[blockCount][];
                scriptOffsets[script] = new int[blockCount];
                int block = 0;
                // Script header: a two-byte little-endian id, a block-count byte, then two bytes
                // that are skipped.
                pos = countPos + 1 + 2;

                while (block < blockCount)
                {
                    byte blockType = data[pos];
                    // A block starts with its type byte and one more byte. Types 2 and 3 carry two
                    // further bytes before the little-endian frame count.
                    int framePos = pos + 1 + 1;

                    switch (blockType)
                    {
                        case 2:
                            framePos += 2;
                            break;

                        case 3:
                            framePos += 2;
                            break;

                        default:
                            break;
                    }

                    short frameCount = (short) ((data[framePos] & 0xff) + ((data[framePos + 1] & 0xff) << 8));
                    int framesStart = framePos + 2;
                    int cursor = framesStart;

                    for (int frame = 0; frame < frameCount; frame++)
                    {
                        // Each frame starts with two bytes, then a command-count byte, then the
                        // commands.
                        int countAt = cursor + 2;
                        byte commandCount = data[countAt];
                        int command = 0;
                        cursor = countAt + 1;

                        while (command < commandCount)
                        {
                            int next = cursor + 1;
                            int opcode = data[cursor];

                            // Opcode is read as a signed byte, so this branch covers 100 to 127.
                            // Opcodes below 100 that are not listed take no argument bytes.
                            if (opcode >= 100)
                            {
                                next += lookupEntry(opcode);
                            }
                            else
                            {
                                switch (opcode)
                                {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41:
                                        next += 2;
                                        next += 2;
                                        break;

                                    case 13:
                                        next += 5;
                                        break;

                                    case 22:
                                    case 105:
                                    case 111:
                                        next += 2;
                                        break;

                                    case 23:
                                    case 24:
                                    case 43:
                                    case 44:
                                        next += 4;
                                        break;

                                    case 32:
                                    case 42:
                                    case 110:
                                        next++;
                                        break;

                                    case 34:
                                    case 35:
                                    case 36:
                                        // Opcodes 34, 35 and 36 become 0, 1 and 2, so they take 4,
                                        // 6 and 8 bytes: (n % 3 + 1) * 2, plus 2.
                                        opcode -= 34;
                                        next += (opcode % 3 + 1 << 1) + 2;
                                        break;

                                    case 37:
                                    case 38:
                                    case 39:
                                        // Opcodes 37, 38 and 39 become 3, 4 and 5, so they take 2,
                                        // 4 and 6 bytes: (n % 3 + 1) * 2, with no extra pair.
                                        opcode -= 34;
                                        next += opcode % 3 + 1 << 1;
                                        break;

                                    case 107:
                                    case 114:
                                        next += 3;
                                        break;

                                    default:
                                        break;
                                }
                            }

                            command++;
                            cursor = next;
                        }
                    }

                    // The copied block runs from its type byte to the end of its last command. The
                    // next block starts right after it.
                    int length = cursor - pos;
                    scripts[script][block] = new byte[length + 2];
                    scriptOffsets[script][block] = framesStart - pos;
                    System.arraycopy(data, pos, scripts[script][block], 0, length);
                    // The frame offset is appended little-endian so resetScripts can rebuild
                    // scriptOffsets from the block alone. For example, a type 2 block has its
                    // frames 6 bytes in, so it ends with 6 and 0.
                    scripts[script][block][length] = (byte) scriptOffsets[script][block];
                    scripts[script][block][length + 1] = (byte) (scriptOffsets[script][block] >> 8);
                    block++;
                    pos = cursor;
                }
            }

            scriptFrames = new short[scriptCount];
            // Runs only after scripts, scriptIds and scriptOffsets are all sized scriptCount,
            // which resetScripts relies on.
            resetScripts();
        }
    }

    private static byte[] readCurrentPackEntry(int entry)
    {
        return readFileBytes(currentStreamName, entry);
    }

    public static final BitmapWrapper createBuffer(int width, int height)
    {
        return BitmapWrapper.createEmpty(width, height);
    }

    private static void drawEntries()
    {
        // The alpha bytes of sprite 58's palettes are extracted once and cached. Every palette is
        // taken to be as long as palette 0.
        if (paletteAlphas == null)
        {
            int[] dimensions = new int[2];
            Sprite sprite = sprites[58];
            dimensions[0] = sprite.paletteCount;
            dimensions[1] = sprite.palettes[0].length;
            byte[][] alphas = (byte[][]) Array.newInstance(byte.class, dimensions);

            for (int p = 0; p < sprite.paletteCount; p++)
            {
                for (int color = 0; color < sprite.palettes[0].length; color++)
                    alphas[p][color] = (byte) (sprite.palettes[p][color] >> 24);
            }

            paletteAlphas = alphas;
        }

        updateEntryList();
        setSlot(1, 0);

        // 255 is also the value restored after the loop, so the first entry with a positive
        // palette always switches.
        int palette = 255;

        for (int i = 0; i < itemCount2; i++)
        {
            // Entries with a palette of 0 or less are not drawn.
            if (entryPalette[i] > 0)
            {
                if (entryPalette[i] != palette)
                {
                    palette = entryPalette[i];
                    setSlot(1, palette);
                    applyAlphaMask(paletteAlphas, palette);
                }

                paintSpriteAt(58, 0, 0L, 302 - entryIconOffset[i], entryY[i] + 0, 0);
                drawNumber(String.valueOf(entryCounts[i]));
                drawStringInLayer(1, entryLabels[i], entryX[i], entryY[i], 10);
            }
        }

        setSlot(1, 255);
        applyAlphaMask(paletteAlphas, 255);
    }

    private static void updateDialog()
    {
        // Keeps the previous frame's state before this update can change dialogActive.
        dialogWasActive = dialogActive;

        if (pageCount != 0 && textLength > 0)
        {
            if (dialogOpening)
            {
                // The opening animation runs four frames before input is read.
                if (++dialogFrame >= 4)
                {
                    dialogFrame = 4;
                    dialogOpening = false;
                }
            }
            else
            {
                if (isSelected(5) || skipKey != -1 && (isSelected(skipKey) || isActive(skipKey)))
                {
                    triggerAction(11);

                    // A press while text is still revealing shows all of it instead of turning the
                    // page.
                    if (shownChars < textLength)
                    {
                        shownChars = textLength;
                    }
                    else if (pageCursor >= pageCount)
                    {
                        // On the last page with a skip key set, only that key closes the dialog;
                        // key 5 alone does nothing.
                        if (skipKey == -1)
                        {
                            dialogActive = false;
                            messageActive = false;
                        }
                        else if (isSelected(skipKey) || isActive(skipKey))
                        {
                            dialogActive = false;
                            messageActive = false;
                        }
                    }
                    else
                    {
                        fillTextLines();
                    }
                }

                // Four more characters appear each frame, capped at the total.
                if ((shownChars += 4) > textLength)
                    shownChars = textLength;
            }
        }
        else
        {
            // With no pages or no text the dialog closes, but messageActive is left as it is.
            dialogActive = false;
        }
    }

    /** Maps an id through the pair table using the current mapping column. */
    private static short mapId(int id)
    {
        // idMapping holds pairs of an id and its replacement. Column 0 turns mapping off, and
        // unmatched ids come back unchanged, narrowed to short.
        if (mappingColumn != 0)
        {
            for (int i = 0; i < idMapping.length; i += 2)
            {
                if (idMapping[i] == id)
                    return idMapping[i + mappingColumn];
            }
        }

        return (short) id;
    }

    void makeCurrent()
    {
        // setCurrent is called only when another screen is current.
        if (listenerHub != null && ClassicControls.getGameView() != this)
            listenerHub.setGameView((Screen) this);
    }

    private static void clearKeys()
    {
        if (keyHeldFlags != null && keyPressed != null)
        {
            // keyHeldFlags and keyPressed must hold at least keyCount entries.
            for (int i = 0; i < keyCount; i++)
            {
                keyHeldFlags[i] = 0;
                keyPressed[i] = 0;
            }
        }
    }

    private static void closePackStream()
    {
        try
        {
            if (resource != null)
            {
                try
                {
                    resource.close();
                }
                catch (Throwable ignored)
                {
                }

                // Both stream fields are cleared even when close throws.
                resource = null;
                packDataStream = null;
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void closePack()
    {
        closePackStream();
        currentStreamName = null;
        fileOffsets = null;
    }

    private static void releasePack()
    {
        closePack();

        // Cached data is kept unless cacheMode is 3.
        if (cacheMode == 3)
            cachedData = null;
    }

    private static void closeArchive()
    {
        if (archive != null)
        {
            try
            {
                if (false)
                    throw (CursorException) null;

                Archive.closeAll();
            }
            catch (CursorException ignored)
            {
            }

            archive = null;
        }
    }

    static void clearScreen()
    {
        graphics.setClipRegion(0, 0, 240, 320);
    }

    private static void handleScrollInput()
    {
        if (scrollState != -1)
        {
            // Manual scrolling moves by one visible page toward the top or toward scrollLimit.
            if (isScrollUpPressed())
                scrollOffset = GameUtil.clampStep(scrollOffset, lineHeight * visibleLines, 0);
            else if (isScrollDownPressed())
                scrollOffset = GameUtil.clampStep(scrollOffset, lineHeight * visibleLines, scrollLimit);
        }
    }

    /** Auto-scroll: wait, scroll to the limit, wait again, then jump back to the top. */
    private static void updateAutoScroll()
    {
        // The delay counts down on every call, including while scrolling, where it is not read.
        scrollDelay--;

        switch (scrollState)
        {
            case 0:
                if (scrollDelay < 0)
                {
                    // Leaving state 0 breaks out, so the first scroll step happens in the same
                    // call.
                    scrollState = 1;
                    break;
                }

                return;

            case 1:
                break;

            case 2:
                if (scrollDelay < 0)
                {
                    // After the pause at the limit, the text jumps back to the top and waits
                    // before scrolling again.
                    scrollState = 0;
                    scrollDelay = 20;
                    scrollOffset = 0;
                }

                return;

            default:
                return;
        }

        if ((scrollOffset = GameUtil.clampStep(scrollOffset, scrollSpeed, scrollLimit)) == scrollLimit)
        {
            scrollState = 2;
            scrollDelay = 40;
        }
    }

    private static void clearSlotValues()
    {
        for (int i = 0; i < 8; i++)
            slotValues[i] = 0;
    }

    /** Reads the 10-byte resource records and indexes them by type. */
    private static void loadResourceInfo() throws IOException
    {
        int pos = 0;
        InputStream in = AppContext.getResourceAsStream("/ResInfo.bin");
        // 4020 bytes are 402 records of 10 bytes, matching the 402 resource flags used while
        // loading.
        resourceInfo = new byte[4020];
        in.read(resourceInfo);
        in.close();

        int[] typeCounts = new int[27];

        // Byte 0 of a record is its type, below 27. Counting first lets each type's index array be
        // sized exactly.
        for (int i = 0; i < resourceInfo.length; i += 10)
            typeCounts[resourceInfo[i]]++;

        for (; pos < resourceInfo.length; pos += 10)
        {
            byte type = resourceInfo[pos];
            int index = resourceInfo[pos + 1] & 0xff;
            int id = pos / 10;

            if (resourceIndex[type] == null)
                resourceIndex[type] = new short[typeCounts[type]];

            // Byte 1 is the position within the type; it must be unique and below that type's
            // count. The stored value is the record number.
            resourceIndex[type][index] = (short) id;
        }
    }

    private static void loadConditions() throws IOException
    {
        GameUtil.input = AppContext.getResourceAsStream("/ConditionExpr.bin");
        conditionExprs = new byte[51][];
        // The leading value is skipped.
        GameUtil.readStreamInt();

        for (int i = 0; i < 51; i++)
        {
            int size = GameUtil.readStreamInt();
            conditionExprs[i] = new byte[size];
            GameUtil.readStream(conditionExprs[i]);
        }

        GameUtil.input.close();
        GameUtil.input = null;
    }

    private static void clearCounters()
    {
        for (int i = 0; i < counters.length; i++)
            counters[i] = 0;
    }

    /** Runs one step of the loading sequence. */
    private static void loadStep() throws IOException
    {
        int pos = 0;

        // -2 shows the loading screen first. -1 works out what is needed and starts loading. From
        // 0 up, each call loads the next batch.
        if (loadProgress == -2)
        {
            loadProgress = -1;
            loadTotal = 100;
            repaintNow();
        }
        else
        {
            if (loadProgress != -1)
            {
                int group = -1;

                // Load up to four resources of the same group per step.
                for (int step = 0; step < 4; step++)
                {
                    if (loadProgress < loadTotal)
                    {
                        // Relies on loadTotal not exceeding the number of set flags; a larger
                        // total would run this scan past the last of the 402 records.
                        while (!resourceNeeded[resourceCursor])
                            resourceCursor++;

                        int record = resourceCursor * 10;
                        // Byte 7 of a record is its group. A batch stops at the first resource of
                        // another group, which then opens the next batch.
                        int resourceGroup = resourceInfo[record + 7] & 0xff;

                        if (group == -1)
                            group = resourceGroup;

                        if (group != resourceGroup)
                            break;

                        loadResource(resourceCursor);
                        loadProgress++;
                        resourceCursor++;
                    }
                    else
                    {
                        loadProgress++;
                    }

                    // Near the end, the batch is cut to one resource per call.
                    if (loadProgress >= loadTotal - 2)
                        break;
                }

                if (loadProgress >= loadTotal)
                {
                    GameUtil.closeInput();
                    releasePack();
                    GameUtil.buffer = null;
                    resultsReady = true;
                }

                repaintNow();

                return;
            }

            loadTotal = 0;
            loadProgress = 0;
            resourceCursor = 0;
            resourceNeeded = new boolean[402];
            conditionDone = new boolean[51];

            for (int i = 0; i < 51; i++)
            {
                conditionCounts[i] = 0;
                conditionDone[i] = false;
            }

            for (int i = 0; i < 51; i++)
                evaluateCondition(i);

            for (int i = 0; i < 402; i++)
            {
                // A resource is needed when the condition named by byte 2 of its record counted
                // above zero.
                resourceNeeded[i] = conditionCounts[resourceInfo[i * 10 + 2]] > 0;

                if (resourceNeeded[i])
                    loadTotal++;
            }

            if (!selectionFixed)
                markLoaded(selectedVehicle + 157);

            if (counters[0] == 5)
                markLoaded(cupIndex + 163);

            // Unneeded resources are unloaded before anything new is loaded.
            for (int i = 0; i < 402; i++)
            {
                if (!resourceNeeded[i])
                    unloadResource(i);
            }

            if (counters[0] == 5)
            {
                // Any exception ends the level setup silently, and the five fixed resources below
                // still load.
                try
                {
                    int race = cupIndex * 5 + raceInCup;

                    // Track 25 uses fixed resources instead of the cup's.
                    if (trackIndex != 25)
                    {
                        callSlot(1, riderSpriteIds[cupIndex]);
                        callSlot(17, riderColors[cupIndex]);
                    }
                    else
                    {
                        race = trackIndex;
                        callSlot(1, 89);
                        callSlot(17, 4);
                    }

                    callSlot(8, race * 5 + 0);
                    callSlot(6, race);
                    callSlot(12, race);
                    GameObject.loadBikeSprites();

                    // Never pick the same random variant twice in a row.
                    int pick = GameUtil.nextRandom(0, 4);

                    // A repeat moves to the next value, wrapping 4 to 0. For example, 2 right
                    // after 2 becomes 3.
                    if (lastRandomPick == pick)
                    {
                        pick++;
                        pick %= 5;
                    }

                    callSlot(21, pick + 1);
                    lastRandomPick = pick;
                    loadResource("/45");
                    levelData = readCurrentPackEntry(race);

                    while (pos < levelData.length)
                    {
                        // Each level command is one byte plus six fixed bytes, then its arguments.
                        // Command 230 names its resource in the second argument byte and the
                        // listed commands in the first. Command 234 has a variable length.
                        int command = levelData[pos] & 0xff;
                        int argsPos = pos + 1 + 6;

                        if (command == 230)
                        {
                            callSlot(1, levelData[argsPos + 1]);
                        }
                        else if (command == 203 || command == 204 || command == 207 || command == 202 || command == 233
                                || command == 205 || command == 235 || command == 237 || command == 238 || command == 239
                                || command == 240 || command == 241 || command == 201)
                        {
                            callSlot(1, levelData[argsPos]);
                        }

                        if (command == 234)
                        {
                            pos = argsPos + chunkSize(levelData, argsPos);
                            continue;
                        }

                        pos = argsPos + mapCodeToType(command);
                    }

                    releasePack();
                }
                catch (Exception ignored)
                {
                }
            }

            try
            {
                loadResource(7);
                loadResource(4);
                loadResource(9);
                loadResource(12);
                loadResource(11);
            }
            catch (Exception ignored)
            {
            }

            repaintNow();
        }
    }

    private static void drawLayers()
    {
        for (int i = 0; i < 8; i++)
            drawLayer(i);
    }

    private static void drawCupTitle()
    {
        initFrame(0, 79, 230, 75, 20, 3, 37, 2, getString(cupIndex + 1037), 1, 0);
    }

    private static void switchToMenu()
    {
        startLevel(25);
        setMenuSelection(0);
    }

    private static void resetProgress()
    {
        firstRun = true;
        mappingColumn = 0;
        saveNeeded = true;
        lastResult = -1;
        clearProgress();
    }

    private static void clearProgress()
    {
        for (int i = 0; i < raceResultBytes.length; i++)
            raceResultBytes[i] = -2;

        statPoints = 0;
        statRaces = 0;

        // Only the first cup starts unlocked; its second race is marked -1.
        for (int cup = 0; cup < 6; cup++)
        {
            for (int race = 0; race < 5; race++)
            {
                cupProgress[cup][race][0] = (byte) (cup == 0 ? 1 : 0);
                cupProgress[cup][race][1] = 0;
            }

            // This runs for every cup, so race 1 of each cup holds -1 whatever was set just above.
            cupProgress[cup][1][0] = -1;
        }

        statCups = 0;

        for (int i = 0; i < 5; i++)
        {
            cupUnlocks[i][0] = 1;
            cupUnlocks[i][1] = 0;
        }

        selectedVehicle = 0;
        pendingChoice = -1;
        statStage = 0;
        playTime = 0L;
        statBonus = 0;
        statExtra = 0;
    }
	private static GameObject[] objects;

	private static int idleTicks;
	private static int actionCount;

	private static boolean trailLoaded;

	/**
	 * Trail2D 读存档
	 */
	private static void loadTrail() {
		// The flag is set before reading, so a failed or reset load is never retried by a later
		// call.
		if (!trailLoaded) {
			trailLoaded = true;
			byte[] buf = readArchiveBytes("Trail2D");
			// The record must be exactly 4096 bytes. Any other size is replaced by a zero-filled
			// record and the game restarts.
			if (buf == null || buf.length != 1 << 12) {
				saveRecord("Trail2D", new byte[1 << 12]);
				restartGame();
				return;
			}

			GameUtil.setBuffer(buf);
			int g = GameUtil.readShortBuf();
			// A version of 0, as a zero-filled record reads, restarts without rewriting the
			// record. Any version other than 11 is overwritten with a blank record.
			if (g == 0) {
				GameUtil.setBuffer(null);
				restartGame();
				return;
			}

			if (11 != g) {
				GameUtil.setBuffer(null);
				saveRecord("Trail2D", new byte[1 << 12]);
				restartGame();
				return;
			}

			// The fields below must stay in this exact order and width. A change to one, or to an
			// array length, shifts every field after it.
			totalMedals = 0;
			for (int x = 0; x < bestScores.length; ++x) {
				// Bytes above 127 come back negative and are left out of totalMedals.
				bestScores[x] = (byte) GameUtil.readByteBuf();
				if (bestScores[x] > 0) {
					totalMedals += bestScores[x];
				}
			}

			actionCount = GameUtil.readIntBuf();
			for (int i = 0; i < 6; i++) {
				for (int x = 0; x < 5; ++x) {
					for (int j = 0; j < cellFlags[i][x].length; j++) {
						cellFlags[i][x][j] = (byte) GameUtil.readByteBuf();
					}
				}
			}

			langIndex = GameUtil.readByteBuf();
			for (int x = 0; x < 5; ++x) {
				for (int j = 0; j < countBits[x].length; ++j) {
					countBits[x][j] = (byte) GameUtil.readByteBuf();
				}
			}

			jumpTarget = GameUtil.readByteBuf();
			defaultSlot = GameUtil.readByteBuf();
			mode = (byte) GameUtil.readByteBuf();
			idleTicks = GameUtil.readIntBuf();
			// The high word is read first; both words are masked to 32 unsigned bits so a negative
			// low word cannot sign-extend over the high word. For example, high 1 and low -1 give
			// 0x1FFFFFFFF, which is 8589934591.
			elapsedMs = ((long) (GameUtil.readIntBuf() & 0xffffffffL) << 32) | (0xffffffffL & (long) GameUtil.readIntBuf());
			pathIndex = GameUtil.readIntBuf();
			// two bytes that are read and not used
			GameUtil.readByteBuf();
			GameUtil.readByteBuf();
			flagB = 0 != GameUtil.readByteBuf();
			failCount = GameUtil.readIntBuf();

			flagC = 0 != GameUtil.readByteBuf();

			currentState2 = GameUtil.readIntBuf();
		}
	}

	private static void autoSave() {
		saveState(false);
	}

	//呼吸灯渐变
	private static void updateBanner() {
		if (banner != null) {
			int i = fadeMax;
			// Ticks 0-4 fade in as fadeMax*tick/4; with fadeMax 255 and tick 2 that gives 127.
			// Ticks 5-24 hold at full value, and ticks 25-28 fade back out.
			if (fadeTick <= 4) {
				fadeAlpha = i * fadeTick / 4;
			} else if (fadeTick <= 24) {
				fadeAlpha = i;
			} else if (fadeTick <= 24 + 4) {
				int j = fadeTick - 4 - 20;
				// At the fourth fade-out tick the banner is cleared and the tick is reset. The
				// increment below still runs, so fadeTick ends at 1, not 0.
				if (4 == j) {
					banner = null;
					fadeTick = 0;
				}
				fadeAlpha = i * (4 - j) / 4;
			} else {
				banner = null;
			}
			fadeTick++;
		}
	}

	private static void drawBanner() {
		if (screenId != 27 && screenId != 39) {
			return;
		}
		if (null == banner) {
			return;
		}
		setSlot(2, 0);
		drawStringInLayer(2, banner, fadeAlpha, 320 >> 2, 24);
	}

	private static void drawOverlay() {
		CanvasPainter saved = graphics;
		graphics = null;

		if (screenId == 26) {
			processPending();
		}

		((CanvasPainter) null).drawImage(null, 0, 0, 0);
		fillScreenRect(null, 0, 0, 240, 320, -553648128);
		((CanvasPainter) null).drawImage(null, 0, 0, 0);

		graphics = saved;
	}

	//消息动画更新
	private static void updateParticles() {
		if (itemCount2 == 0) {
			return;
		}

		// Each timer drops by one per tick, by two when more than three items are queued, and by
		// three when more than six are queued, so a long queue drains faster.
		for (int i = 0; i < itemCount2; i++) {
			textTimes[i]--;
			if (itemCount2 > 3) {
				textTimes[i] -= 1;
			}
			if (itemCount2 > 6) {
				textTimes[i] -= 1;
			}
			int j = textTimes[i];
			switch (itemStates[i]) {
				case 0:
					if (j <= 0) {
						itemStates[i] = 1;
						textTimes[i] = 25;
						alphaArr[i] = 77;
						labelColor[i] = 255;
						// Only the last item keeps the 25-tick hold. Earlier items get a zero
						// timer and, through i--, are visited again in this same pass, so they
						// reach state 2 and add their score at once.
						if (i != itemCount2 - 1) {
							textTimes[i] = 0;
						}
						if (textTimes[i] <= 0) {
							// Stepping back makes the loop run this index again instead of moving
							// on to the next item.
							i--;
						}
						break;
					}
					alphaArr[i] = GameUtil.lerp(j, 14L, 77, 77 + 28);
					if (j <= 14) {
						labelColor[i] = 255;
					} else {
						labelColor[i] = 0;
					}
					break;
				case 1:
					if (j <= 0 || i != itemCount2 - 1) {
						itemStates[i] = 2;
						textTimes[i] = 14;
						switch (itemTypes[i]) {
							case 1:
								// Type 1 adds value times count when the count is positive and the
								// bare value otherwise. The score is added once, on entering state
								// 2.
								if (itemCounts[i] > 0) {
									score += itemValues[i] * itemCounts[i];
								} else {
									score += itemValues[i];
								}
								break;
							case 2:
								score += itemValues[i];
								break;
						}
					}
					break;
				case 2:
					if (j <= 0) {
						for (int k = 0; k < entryTables.length; k++) {
							GameUtil.removeElement(i, itemCount2, entryTables[k]);
						}
						itemCount2--;
						// The arrays in objects were shifted down over index i, so stepping back
						// keeps the next item from being skipped.
						i--;
						break;
					}
					alphaArr[i] = GameUtil.lerp(j, 14L, 49, 49 + 28);
					labelColor[i] = GameUtil.lerp(j, 14L, 0, 255);
					break;
			}
		}
		// The total is capped at 9999 after every pass.
		score = Math.min(9999, score);
		return;
	}

	public static int computeRatio(int dx, int dy) {
		int angle = computeAngle(dx, dy);
		int cosine = cosineFixed(angle);
		int sine = sineFixed(angle);
		if (Math.abs(cosine) >= Math.abs(sine)) {
			// sineFixed looks up a cosine table (the same for angle and -angle, negative between
			// angle90 and angle270), so cosine holds the angle's sine and sine its cosine: dy over
			// the one or dx over the other is the length of (dx, dy), with whichever divisor has
			// the larger magnitude. Its 8 fraction bits cancel the shift: 300, 400 give 497.
			return (dy << 8) / cosine;
		}
		return (dx << 8) / sine;
	}

	private static int readShort(InputStream inputStream) throws IOException {
		// This reads low byte first with no sign extension, giving 0..65535; the bytes 0x34, 0x12
		// give 4660.
		return (readByte(inputStream) & 255) | ((readByte(inputStream) & 255) << 8);
	}

	static final void drawRect(CanvasPainter g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	// Reads the level records; each starts with an opcode byte followed by a header and opcode-specific fields.
	private static void loadLevelData(byte[] bs) {
		try {
			// The three base entities are created before any record, each with a zeroed five-int
			// argument array.
			int[] base = new int[5];
			baseEntity = GameObject.spawn(13, base);
			commandArgs[3] = 1;
			GameObject.spawn(20, base);
			GameObject.spawn(21, base);
			int i = 0;
			while (i < bs.length) {
				int code = bs[i] & 0xff;
				int size;
				// Only code 234 has a variable size, taken from the byte data at offset i+7. Every
				// args array gets four slots beyond the entry size.
				if (code == 234) {
					size = mapCodeToType(code) + (chunkSize(bs, i + 7) - mapCodeToType(code));
				} else {
					size = mapCodeToType(code);
				}
				size += 4;
				int[] args = new int[size];
				switch (code) {
					case 201: {
						int p = readShortValues(bs, i, args);
						// Opcode 201 keeps args[4] and args[9] as signed bytes, while the other
						// opcodes mask bytes to 0..255.
						args[4] = (short) bs[p];
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) bs[p];
						p += 1;
						args[10] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 202: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						// This field is stored multiplied by 1000, as are the same fields of
						// opcodes 233 and 240.
						args[10] = readShortLE(bs, p) * 1000;
						i = p + 2;
						break;
					}
					case 203: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 204: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 205: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p);
						p += 2;
						args[12] = readShortLE(bs, p);
						p += 2;
						// The value is scaled by 256 and then divided by 20; 40 becomes 512.
						args[13] = (readShortLE(bs, p) << 8) / 20;
						i = p + 2;
						break;
					}
					case 207: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						args[10] = (short) (bs[p] & 0xff);
						i = p + 1;
						// A value of 1 in args[10] sets both GameObject.startRef and GameObject.lastRef to
						// this record's args[1].
						if (args[10] == 1) {
							GameObject.startRef = args[1];
							GameObject.lastRef = args[1];
						}
						break;
					}
					case 209: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						p += 2;
						args[5] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 210: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						p += 2;
						args[5] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 225: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 230: {
						int p = readShortValues(bs, i, args);
						// The first byte goes to args[6], and the next two go to args[4] and
						// args[5].
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 232:
						i = readShortValues(bs, i, args) + mapCodeToType(code);
						break;
					case 233: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = (short) (bs[p] & 0xff);
						p += 1;
						args[8] = (short) (bs[p] & 0xff);
						p += 1;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = (short) (bs[p] & 0xff);
						p += 1;
						args[12] = readShortLE(bs, p);
						p += 2;
						args[13] = readShortLE(bs, p);
						p += 2;
						args[14] = readShortLE(bs, p);
						p += 2;
						args[15] = readShortLE(bs, p) * 1000;
						i = p + 2;
						break;
					}
					case 234: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						p += 2;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = (short) (bs[p] & 0xff);
						p += 1;
						args[8] = (short) (bs[p] & 0xff);
						p += 1;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						args[10] = (short) (bs[p] & 0xff);
						int slot = 1;
						i = p + 1;
						// a list of sub-entries, each an id byte followed by its own bytes
						for (int n = 0; n < args[10]; n++) {
							int sub = bs[i] & 0xff;
							// Sub-entries fill args from index 11 on: an id, then itemWidthFor(id)
							// bytes. The size computed above must cover them all.
							args[slot + 10] = sub;
							i++;
							slot++;
							for (int m = 0; m < itemWidthFor(sub); m++) {
								args[slot + 10] = bs[i] & 0xff;
								i++;
								slot++;
							}
						}
						break;
					}
					case 235: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 236: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 237: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 238: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 239: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 240: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p) * 1000;
						p += 2;
						args[12] = readShortLE(bs, p) * 1000;
						p += 2;
						args[13] = (short) (bs[p] & 0xff);
						p += 1;
						args[14] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 241: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					default:
						// Unknown codes are skipped by mapCodeToType(code)+7 bytes, but are still
						// passed to Entity.create with all-zero args.
						i = mapCodeToType(code) + 7 + i;
						break;
				}
				// A failing record is dropped and parsing goes on. The outer catch stops parsing
				// at the first read error, and the finishing steps below still run.
				try {
					if (code == 232) {
						camera = playerBike = GameObject.spawn(232, args);
						continue;
					}
					GameObject.spawn(code, args);
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		GameObject.finishLoading();
		int x1 = GameObject.xOf(1);
		int x3 = GameObject.xOf(3);
		int y1 = GameObject.yOf(1);
		int y3 = GameObject.yOf(3);
		// The clip origin is the smaller x and the smaller y of waypoints 1 and 3.
		clipX = x3 >= x1 ? x1 : x3;
		clipY = y3 < y1 ? y3 : y1;
		extraActive = false;
		extraShown = false;
		levelLoaded = true;
		// The extra is enabled only when it isn't disabled and entry 18 of this level's row is not
		// -1.
		if (!extraDisabled && levelTable[trackIndex][18] != -1) {
			extraActive = true;
		}
		GameObject.loadFlag = false;
	}

	private static void initSlots(int[] collection) {
		int i = 0;
		// A null collection selects all 14 slots in order. A non-null one leaves count and
		// inputBuffer as they were.
		if (null == collection) {
			for (; i < 14; i++) {
				inputBuffer[i] = i;
			}
			trophySelectable = true;
			count = 14;
		} else {
			trophySelectable = false;
		}
		startLevel(11);
	}

	public static boolean hasActive() {
		// A null array, or one with no non-negative entry, reports false.
		if (blockStates != null) {
			for (int i = 0; i < blockStates.length; i++) {
				if (blockStates[i] >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	private static void showMessageA() {
		int h = fonts[1].getWidth() + fonts[1].getHeight();
		// The line count is the box height divided by the line height; with h=20 that is 7 lines.
		startMessage(1, 0, readLevelShortB(), 230, h, 140 / h);
	}

	private static void showMessageB() {
		int h = fonts[1].getWidth() + fonts[1].getHeight();
		startMessage(1, 0, readLevelShortB(), 230, h, 120 / h);
	}

	static int randomRange(int i, int j) {
		if (j == i) {
			return j;
		}
		int abs = Math.abs(random.nextInt());
		// The result lies from i up to j-1. Equal bounds return the bound, which avoids a modulus
		// by zero.
		return i + (abs % (j - i));
	}

	private static int readInt(InputStream inputStream) throws IOException {
		// This reads low byte first, and a top byte of 0x80 or more makes the result negative.
		return (readByte(inputStream) & 255) | ((readByte(inputStream) & 255) << 8) | ((readByte(inputStream) & 255) << 16) | ((readByte(inputStream) & 255) << 24);
	}

	static short readShortLE(byte[] bArr, int i) {
		// The cast to short sign-extends, so the bytes 0xFF, 0xFF give -1.
		return (short) ((bArr[i] & 255) | ((bArr[i + 1] & 255) << 8));
	}

	// Wraps the text into its own line list, keeping the shared wrap buffer as it was.
	private static void startMessage(int font, int style, int textId, int width, int height, int maxLines) {
		// The shared wrap buffer is saved and restored around wrapText, so other users of it see
		// no change.
		String[] savedLines = wrappedLines;
		int savedCount = wrappedCount;
		wrappedLines = new String[256];
		wrapText(font, getString(textId), width);
		scrollLines = wrappedLines;
		lineCount = wrappedCount;
		wrappedLines = savedLines;
		wrappedCount = savedCount;
		int visible = maxLines > lineCount ? lineCount : maxLines;
		fontId = font;
		fontPalette = style;
		messageTextId = textId;
		scrollState = 0;
		scrollDelay = 20;
		visibleLines = visible;
		scrollOffset = 0;
		scrollLimit = 0;
		lineHeight = height;
		// When all lines fit, scrolling is turned off. Otherwise the limit is minus the height of
		// the hidden lines; with 20-pixel lines, 10 lines and 6 visible, it is -80.
		if (lineCount <= visibleLines) {
			scrollState = -1;
		} else {
			scrollLimit = -lineHeight * (lineCount - visibleLines);
		}
	}

	private static boolean isTimeUp(long ms) {
		return elapsed >= 1500L;
	}

	private static void clearScreen2() {
		graphics.setColor(0);
		fillRectAt(0, 0, 240, 320);
	}

	private static boolean isLeftHeld() {
		return isSelected(10) || isSelected(3);
	}

	private static boolean isRightHeld() {
		return isSelected(12) || isSelected(4);
	}

	private static void resetFlags() {
		commandArgs[3] = 1;
	}

	/** Shows a text in font 1's box, as showMessageC does for the choice texts. */
	private static void setupMessage(int font, int textId) {
		int h = fonts[font].getWidth() + fonts[font].getHeight();
		startMessage(font, 0, textId, 230, h, 120 / h);
	}

	private static void showMessageC() {
		int h = fonts[1].getWidth() + fonts[1].getHeight();
		// Cursor 0 shows text 1099, and each cursor step moves up by two ids.
		startMessage(1, 0, (choiceCursor << 1) + 1099, 230, h, 120 / h);
	}

	static GameObject baseEntity;
	private static boolean levelLoaded;
	private static boolean extraActive;
	private static boolean extraShown;
	private static boolean extraDisabled;
	private static boolean flagC;
	private static int elapsed;
	private static int wrappedCount;
	private static int messageTextId;

	private static int defaultSlot;

	private static int pathIndex;

	private static String[] wrappedLines;
	private static int failCount;

	public static long elapsedMs;

	private static byte[][] countBits;
   private static int loadCounter;
    static int frameCounter;
   static int hudCounter;
   public static int gaugeLevel;
   private static int targetScore;
   private static int displayedScore;
   private static int needleTarget;
   private static int blinkCount;
   private static int needlePosition;
   private static String currentLabel;
   private static boolean stateRequested;
   private static int modeTwoOffset;
   private static int modeThreeOffset;
   private static boolean menuOpen;
   private static boolean menuClosing;
   private static int[] colorRamp;
   private static int[] clipBuffer;
   private static boolean timerActive;
   private static int stepCounter;
   private static int shakeAmp;
   private static int shakeTotal;
   private static int clock;
   private static int offsetY;
   private static int rampSize = 256;
   private static short[] listData;
   private static int needleMin;
   private static int needleMax;
   private static int needleRange;
   private static int needleScale;
   private static int layoutOffset;
   private static byte[][] progressData;
   private static String[] hudLabels;

   private static void drawRaceOverlay() {
      // Integer.MIN_VALUE marks the offsets as not yet measured. They are computed once, from the
      // width of a zero time and of 9999, to centre these widgets.
      if (layoutOffset == Integer.MIN_VALUE) {
         layoutOffset = 80 - setWidgetText(1, GameUtil.formatLapTime(0L));
         modeTwoOffset = 80 - setWidgetText(1, GameUtil.formatLapTime(0L));
         modeThreeOffset = 40 - setWidgetText(1, GameUtil.getNumberText(9999));
      }

      if ((!menuOpen || menuClosing) && (screenId == 27 || screenId == 39)) {
         short[][] layout = screenLayouts[5];
         int rank = 0;
         currentLabel = null;
         switch (gameMode) {
            case 1:
               if (isItemVisible(2)) {
                  copyLayoutRecord(5, 9);
                  hudData[2] += layoutOffset;
                  runScript(hudData);
                  drawSpriteFromFrame(elapsedMs2, layout[10]);
               }

               // Thresholds are in seconds and elapsedMs2 in milliseconds. The first limit passed
               // wins, so thresholds[1..3] must ascend. For example, thresholds[1] = 60 gives rank
               // 3 under 60000 ms.
               if (elapsedMs2 < thresholds[1] * 1000L) {
                  currentLabel = menuLabels[3];
                  rank = 3;
               } else if (elapsedMs2 < thresholds[2] * 1000L) {
                  currentLabel = menuLabels[2];
                  rank = 2;
               } else if (elapsedMs2 < thresholds[3] * 1000L) {
                  currentLabel = menuLabels[1];
                  rank = 1;
               }

               // The rank label is dropped when its widget is hidden, so nothing is drawn for it
               // below.
               if (!isItemVisible(2)) {
                  currentLabel = null;
               }
               break;
            case 2:
               if (isItemVisible(6)) {
                  copyLayoutRecord(5, 11);
                  hudData[2] += modeTwoOffset;
                  runScript(hudData);
                  drawSpriteFromFrame(elapsedMs2, layout[12]);
                  if (elapsedMs2 < thresholds[1] * 1000L) {
                     currentLabel = menuLabels[3];
                     rank = 3;
                  } else if (elapsedMs2 < thresholds[2] * 1000L) {
                     currentLabel = menuLabels[2];
                     rank = 2;
                  } else if (elapsedMs2 < thresholds[3] * 1000L) {
                     currentLabel = menuLabels[1];
                     rank = 1;
                  } else {
                     rank = 0;
                     currentLabel = GameUtil.formatLapTime(Math.max(0L, bestTime));
                  }
               }
               break;
            case 3:
               if (isItemVisible(3)) {
                  // Count the shown score up to the target, then blink a few times
                  if (displayedScore < targetScore) {
                     // The score climbs by up to 10 per frame. When it lands on the target, a
                     // blink of 4 cycles of 4 frames starts.
                     if ((displayedScore = GameUtil.clampStep(displayedScore, 10, targetScore)) == targetScore) {
                        blinkCount = 4;
                        blinkTimer = 0;
                     }
                  } else if (blinkCount > 0 && ++blinkTimer >= 4) {
                     blinkCount--;
                     blinkTimer = 0;
                  }

                  copyLayoutRecord(5, 13);
                  hudData[2] += modeThreeOffset;
                  runScript(hudData);
                  copyLayoutRecord(5, 14);
                  String scoreText = GameUtil.getNumberText(displayedScore);
                  // Style 19 is used in the last 2 frames of each 4-frame blink cycle.
                  if (blinkCount > 0 && blinkTimer >= 2) {
                     hudData[7] = 19;
                  }

                  appendTextFromTable(scoreText, hudData);
                  // In score mode a higher value is better: below thresholds[3] gives rank 1, at
                  // least thresholds[2] gives rank 3, anything between gives rank 2.
                  if (targetScore < thresholds[3]) {
                     currentLabel = menuLabels[1];
                     rank = 1;
                  } else {
                     if (targetScore >= thresholds[2]) {
                        currentLabel = menuLabels[3];
                        rank = 3;
                        break;
                     }

                     currentLabel = menuLabels[2];
                     rank = 2;
                  }
               }
               break;
            default:
               break;
         }

         if (currentLabel != null) {
            short[] labelEntry = layout[15];
            // This stores rank+6, so ranks 0..3 give 6..9. It is written into layout[15] itself,
            // so the value persists in the layout.
            rank += 9;
            labelEntry[7] = (short) (rank - 3);
            int labelX = 80 - (gameMode == 3 ? setWidgetText(1, currentLabel) : setWidgetText(1, currentLabel));
            copyLayoutRecord(5, 15);
            hudData[2] = (short) (labelX + hudData[2]);
            runScript(hudData);
            if (gameMode == 3) {
               runScript(layout[16]);
            } else {
               copyLayoutRecord(5, 16);
               drawTextAnchored(hudData[7], currentLabel, hudData[2], hudData[3], hudData[5], hudData[6], hudData[8]);
            }
         }

         // The counter drops one per frame, and layout[17] is drawn only once it is below 20.
         if (flashTimer > 0 && --flashTimer < 20) {
            runScript(layout[17]);
         }

         if (gameMode != 0 && (difficulty != 0 || isItemVisible(5))) {
            // The gauge moves at most 1 per frame toward the target.
            gaugeLevel = GameUtil.clampStep(gaugeLevel, 1, GameObject.nitroFuel);
            runScript(screenLayouts[5][24]);
            copyLayoutRecord(5, 26);
            hudData[7] = 12;
            runScript(hudData);
            // The gauge runs 0..100 over a bar of 45 px whose bottom is at y 46. For example,
            // level 60 gives 27 px starting at y 19.
            int barHeight = gaugeLevel * 45 / 100;
            if (barHeight > 0) {
               drawLineAt(31, 46 - barHeight, 35, barHeight);
               hudData[7] = 13;
               if (gaugeLevel < 30) {
                  hudData[7] = 14;
               }

               runScript(hudData);
            }

            clearScreen();
            hudData[7] = 10;
            runScript(hudData);
            if (gaugeLevel < 30) {
               hudData[7] = 11;
               runScript(hudData);
            }

            // A full gauge cycles the frames of sprites[54] animation 16. Any other level restarts
            // that animation at frame 0.
            if (gaugeLevel == 100) {
               hudData[7] = 16;
               hudData[8] = (short) frameCounter++;
               runScript(hudData);
               if (frameCounter >= sprites[54].getFrameCount(16)) {
                  frameCounter = 0;
               }
            } else {
               frameCounter = 0;
            }

            // Needle of the dial follows the speed, clamped to its range
            if ((needleTarget = computeRatio(GameObject.getBikeVelocityX(), GameObject.getBikeVelocityY()) * needleRange / needleScale + needleMin) < needleMin) {
               needleTarget = needleMin;
            }

            if (needleTarget >= needleMax) {
               needleTarget = needleMax;
            }

            // The needle covers a fifth of the remaining gap each frame, but never less than
            // GameUtil.minStep. For example, target 100 and position 40 give a step of 12.
            int distance = Math.abs((needleTarget - needlePosition) / 5);
            int step = distance < GameUtil.minStep ? GameUtil.minStep : distance;
            int cosValue = cosineFixed(needlePosition = GameUtil.clampStep(needlePosition, step, needleTarget));
            int sinValue = sineFixed(needlePosition);
            // The tip lies 22 px from the pivot at (15, 19). Sine is negated because screen y
            // grows downward.
            int tipX = GameData.roundFixed(cosValue * 22) + 15;
            int tipY = -GameData.roundFixed(sinValue * 22) + 19;
            graphics.setColor(16777215);
            drawRect(15, 19, tipX, tipY);
         }

         if (isItemVisible(1)) {
            runScript(layout[4]);
            runScript(layout[5]);
            appendTextFromTable(GameUtil.padThree(hudCounter), layout[6]);
         }
      }
   }

   private static void requestStateChange() {
      stateRequested = true;
      startLevel(42);
   }

   static final int paletteAt(int effectId, int paramIndex) {
      return effectParams[effectId][paramIndex];
   }

   /**
    * Reads one chunk: a slot byte, an item count capped at 1024, then one end offset per item,
    * then the data bytes. Any read error is swallowed, and the slot read so far is returned, which
    * is 0 if even the first byte failed.
    */
   private static int loadChunk(InputStream stream) {
      int index = 0;

      try {
         index = readByte(stream);
         chunkCounts[index] = readInt(stream);
         if (chunkCounts[index] > 1024) {
            chunkCounts[index] = 1024;
         }

         // The table has count+1 entries, so entry 0 stays 0 as the start of item 0 and item i
         // spans entries i to i+1. For example, count 3 with offsets 4, 10 and 25 gives item 1 the
         // bytes 4 to 9.
         chunkIndexes[index] = new int[chunkCounts[index] + 1];

         for (int i = 1; i < chunkCounts[index] + 1; ++i) {
            chunkIndexes[index][i] = readInt(stream);
         }

         // The last end offset is the total data length, so the offsets above must be ascending
         // and fit the stream.
         chunkData[index] = new byte[chunkIndexes[index][chunkCounts[index]]];
         readFully(stream, chunkData[index], chunkData[index].length);
      } catch (Exception e) {
      }

      return index;
   }

   /**
    * The entry has a 10-byte header whose last byte counts its properties. Each property adds 1 id
    * byte plus lookupEntry(id) bytes. For example, 2 properties of 4 bytes each give 10 + 2*(1+4)
    * = 20.
    */
   private static int chunkSize(byte[] data, int offset) {
      int pos = offset + 9;
      int property = data[pos] & 255;
      ++pos;
      int size = 10;

      for (int i = 0; i < property; ++i) {
         int propertyID = data[pos] & 255;
         ++pos;
         ++size;
         size += lookupEntry(propertyID);
         pos += lookupEntry(propertyID);
      }

      return size;
   }

   public static void setTrackLooping(int trackId, boolean looping) {
      // Negative ids are ignored. A stored block other than this track is reset to -2, unless it
      // is already negative.
      if (trackId >= 0) {
         autoPlay = looping;
         dirtyFlag = true;
         blockStates[trackId] = 0;
         if (lastBlock >= 0 && trackId != lastBlock) {
            lastBlock = -2;
         }

         startLevel(39);
         applyPendingCommand();
      }
   }

   static final void fillRect(CanvasPainter canvas, int x, int y, int w, int h) {
      canvas.drawRectOutline(x, y, w, h);
   }

   private static boolean testFlag(int screenIndex, int groupIndex, int flagBit) {
      // Only the first flag byte is tested, so flagBit is meaningful from 0 to 7.
      return (cellFlags[screenIndex][groupIndex][0] & 1 << flagBit) != 0;
   }

   private static void drawHud() {
      int index = fonts[1].getMaskedKeys() + fonts[1].findLastFlaggedCell();
      // The cell size here is a divisor, so font 1 must report a nonzero size.
      int cols = 120 / index;
      startMessage(1, 0, 1099 + (choiceCursor << 1), 230, index, cols);
   }

   private static int measureText(int id, int idx) {
      return setWidgetText(id, getString(idx));
   }

   static final int getClipX(CanvasPainter canvas) {
      return canvas.getClipX();
   }

   /**
    * Draws a band value*scale/4 px tall centred on y. For example, 4 and 68 give 68 px from 72 to
    * 140 at y 106. Light edge lines are drawn with black lines one pixel outside them.
    */
   private static void drawProgressBar(int value, int y, int scale) {
      int availWidth = 240;
      int middle = 120;
      int progress = value * scale / 4;
      int halfProgress = progress >> 1;
      int topY = y - halfProgress;
      int bottomY = topY + progress;
      drawLineAt(0, topY, availWidth, bottomY - topY);
      paintSpriteAt(62, 0, 0L, middle, y, 0);
      paintSpriteAt(75 + jumpTarget, 2, frameCounter2, 0, bottomY, 0);
      clearScreen();
      graphics.setColor(14671839);
      drawRect(0, topY, availWidth, topY);
      drawRect(0, bottomY, availWidth, bottomY);
      graphics.setColor(0);
      drawRect(0, topY - 1, availWidth, topY - 1);
      drawRect(0, bottomY + 1, availWidth, bottomY + 1);
   }

   private static void loadSection(String chunkUrl, int chunkId) {
      clearRecord(chunkId);
      // The 32-slot tables are made on first use, with -1 marking a section that isn't loaded, so
      // chunkId must be below 32.
      if (sectionIndex == null) {
         sectionIndex = new int[32];

         for (int i = 0; i < 32; ++i) {
            sectionIndex[i] = -1;
         }

         chunkData = new byte[32][];
         chunkIndexes = new int[32][];
         chunkCounts = new int[32];
         sectionLabels = new String[32][];
      }

      loadResource(chunkUrl);
      ByteArrayInputStream bais = new ByteArrayInputStream(readCurrentPackEntry(chunkId));
      sectionIndex[chunkId] = loadChunk(bais);
      loadStringSection(sectionIndex[chunkId]);
      releasePack();
   }

   /**
    * Interprets one layout command: arg[0] is the opcode and arg[2], arg[3] are x and y. Opcodes
    * without a case draw nothing.
    */
   private static void runScript(short[] arg) {
      int x = arg[2];
      int y = arg[3];
      switch (arg[0]) {
         case 0:
         case 8:
         case 14:
         case 25:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         default:
            return;
         case 1: {
            short width = arg[5];
            short height = arg[6];
            // arg[7..10] are packed one per byte, high byte first. With arg[11] zero, the shape is
            // drawn in the current colour through fillRect; otherwise the packed colour goes to
            // fillScreenRect.
            int highBits = arg[7] << 24 | arg[8] << 16 | arg[9] << 8;
            int clr2 = arg[10] | highBits;
            if (arg[11] == 0) {
               graphics.setColor(clr2);
               fillRect(graphics, x, y, width, height);
               return;
            }

            fillScreenRect(graphics, x, y, width, height, clr2);
            break;
         }
         case 2:
            drawLineAt(x, y, arg[5], arg[6]);
            break;
         case 3:
            clearScreen();
            break;
         case 4: {
            // Gradient fill in steps, horizontal (0) or vertical (1)
            short w = arg[5];
            short h = arg[6];
            short step = arg[8];
            short r1 = arg[9];
            short g1 = arg[10];
            short b1 = arg[11];
            short alpha1 = arg[12];
            short r2 = arg[13];
            short g2 = arg[14];
            short b2 = arg[15];
            short alpha2 = arg[16];
            int deltaR = r2 - r1;
            int deltaG = g2 - g1;
            int deltaB = b2 - b1;
            int deltaA = alpha2 - alpha1;
            switch (arg[7]) {
               case 0: {
                  // arg[8] is the band size and a divisor here, so screenLayouts must give it nonzero.
                  // (w-1)/step bands are stepped, and the last band stretches to the exact edge in
                  // the end colour. For example, w 50 and step 8 give 6 bands over 48 px plus a 2
                  // px end band.
                  int nStepsX = (w - 1) / step;
                  int totalRightX = x + w;

                  for (int i = 0; i < nStepsX; ++i) {
                     int rColor = r1 + deltaR * i / nStepsX;
                     int gColor = g1 + deltaG * i / nStepsX;
                     int bColor = b1 + deltaB * i / nStepsX;
                     int aColor = alpha1 + deltaA * i / nStepsX;
                     // Components are packed red, green, blue, alpha from high byte to low.
                     int color = rColor << 24 | gColor << 16 | bColor << 8 | aColor;
                     fillScreenRect(graphics, x, y, step, h, color);
                     x += step;
                  }

                  fillScreenRect(
                     graphics,
                     x,
                     y,
                     totalRightX - x,
                     h,
                     r2 << 24 | g2 << 16 | b2 << 8 | alpha2
                  );
                  return;
               }
               case 1: {
                  int nStepsY = (h - 1) / step;
                  int totalRightY = y + h;

                  for (int i = 0; i < nStepsY; ++i) {
                     int rColor = r1 + deltaR * i / nStepsY;
                     int gColor = g1 + deltaG * i / nStepsY;
                     int bColor = b1 + deltaB * i / nStepsY;
                     int aColor = alpha1 + deltaA * i / nStepsY;
                     int color = rColor << 24 | gColor << 16 | bColor << 8 | aColor;
                     fillScreenRect(graphics, x, y, w, step, color);
                     y += step;
                  }

                  fillScreenRect(
                     graphics,
                     x,
                     y,
                     w,
                     totalRightY - y,
                     r2 << 24 | g2 << 16 | b2 << 8 | alpha2
                  );
                  return;
               }
               default:
                  return;
            }
         }
         case 5:
            if (arg[8] >= 0) {
               drawTextIfVisible(arg[7], arg[8], x, y, arg[5], arg[6], arg[9], arg[10]);
            }
            break;
         case 6:
            if (arg[5] >= 0 && arg[7] >= 0) {
               short spriteId = arg[5];
               if (sprites != null && sprites[spriteId] != null) {
                  long aniTime = arg[8];
                  // A negative animation time means using the running clock, so the sprite
                  // animates on its own.
                  if (aniTime < 0L) {
                     aniTime = clock;
                  }

                  sprites[spriteId].selectPalette(arg[6]);
                  paintSpriteAt(spriteId, arg[7], aniTime, x, y, arg[9]);
               }
            }
            break;
         case 7: {
            // Up to three texts: left, right and centred
            short width = arg[5];
            short leftText = arg[8];
            short rightText = arg[10];
            short centerText = arg[12];
            int textY = y + arg[6];
            if (leftText >= 0) {
               short fontSpec = arg[7];
               // The font spec holds the font index above bit 4 and a 4-bit slot below it.
               int font = fontSpec >> 4;
               setSlot(font, fontSpec & 15);
               drawTextById(font, leftText, x, textY, 36);
            }

            if (rightText >= 0) {
               short fontSpec = arg[9];
               int font = fontSpec >> 4;
               setSlot(font, fontSpec & 15);
               drawTextById(font, rightText, x + width, textY, 40);
            }

            if (centerText >= 0) {
               short fontSpec = arg[11];
               int font = fontSpec >> 4;
               setSlot(font, fontSpec & 15);
               drawTextById(font, centerText, width / 2 + x, textY, 33);
            }
            break;
         }
         case 9:
            drawTextLayered(
               arg[7],
               GameUtil.getLabel(actionCount),
               x,
               y,
               arg[5],
               arg[6],
               arg[8],
               0
            );
            break;
         case 10:
            drawTextLayered(
               arg[7],
               GameUtil.getNumberText(actionCount),
               x,
               y,
               arg[5],
               arg[6],
               arg[8],
               0
            );
            break;
         case 11: {
            int textId = 1066 + langIndex;
            if (screenId == 9) {
               textId = 1066 + loadCounter;
            }

            drawTextIfVisible(arg[7], textId, x, y, arg[5], arg[6], arg[8], 0);
            break;
         }
         case 12:
            if (screenId == 9) {
               drawFrameFromTable(x, y, loadCounter);
            } else {
               drawFrameFromTable(x, y, langIndex);
            }
            break;
         case 13:
            // Opcodes 13, 15, 16, 17 and 19 rewrite hudData into a plain sprite (6) or text (5)
            // command and dispatch it again. Those opcodes don't recurse, so the recursion stops
            // after one level.
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 6;
            hudData[5] = (short)(75 + jumpTarget);
            runScript(hudData);
            return;
         case 15:
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 6;
            hudData[5] = (short)(81 + baseIndex);
            runScript(hudData);
            return;
         case 16:
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 5;
            hudData[8] = (short)(1043 + difficulty - 1);
            runScript(hudData);
            return;
         case 17:
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 5;
            hudData[8] = (short)(1029 + difficulty - 1);
            runScript(hudData);
            return;
         case 18: {
            short textIndex = arg[9];
            // Text index 0 selects the label picked in drawRaceOverlay instead of a table entry.
            String txt = textIndex == 0 ? currentLabel : textTable[textIndex];
            drawTextLayered(arg[7], txt, x, y, arg[5], arg[6], arg[8], 0);
            break;
         }
         case 19:
            // Shown for 5 of every 10 clock values, which makes it blink.
            if (clock % 10 < 5) {
               GameUtil.copyShorts(arg, hudData);
               hudData[0] = 5;
               runScript(hudData);
            }
      }
   }

   // Integer atan2 through a lookup table built on first use
   private static int computeAngle(int dx, int dy) {
      int angle = 0;
      if (colorRamp == null) {
         colorRamp = new int[rampSize + 1];

         for(int i = 0; i < rampSize + 1; ++i) {
            // rampSize*i/rampSize is just i. With rampSize at 256, only the first branch is taken:
            // entry 0 is 0 and entry i is searchIndex(0, angle90, i).
            colorRamp[i] = rampSize > 0
               ? (i > 0 ? searchIndex(0, angle90, rampSize * i / rampSize) : (i == 0 ? 0 : searchIndex(angle270, angle360, rampSize * i / rampSize)))
               : (
                  rampSize == 0
                     ? (i > 0 ? angle90 : (i == 0 ? 0 : angle270))
                     : (
                        i > 0
                           ? searchIndex(angle90, angle180, rampSize * i / rampSize)
                           : (i == 0 ? angle180 : searchIndex(angle180, angle270, rampSize * i / rampSize))
                     )
               );
         }
      }

      // Both deltas zero give angle 0. The axis cases are handled here so the divisions below
      // never see a zero divisor.
      if (dx == 0) {
         if (dy > 0) {
            angle = angle90;
         } else if (dy == 0) {
            angle = 0;
         } else {
            angle = angle270;
         }
      } else if (dx > 0) {
         if (dy >= 0) {
            if (dx >= dy) {
               // The smaller leg is divided by the larger, so the index stays in 0..rampSize. For
               // example, dx 100 and dy 50 give index 128, and dx == dy gives 256, the last entry.
               int i = rampSize * dy / dx;
               angle = colorRamp[i];
            } else {
               int i = rampSize * dx / dy;
               angle = angle90 - colorRamp[i];
            }
         } else {
            int negY = -dy;
            if (dx >= negY) {
               int i = rampSize * negY / dx;
               angle = angle360 - colorRamp[i];
            } else {
               int i = rampSize * dx / negY;
               angle = angle270 + colorRamp[i];
            }
         }
      } else {
         int negX = -dx;
         if (dy >= 0) {
            if (negX >= dy) {
               int i = rampSize * dy / negX;
               angle = angle180 - colorRamp[i];
            } else {
               int i = negX * rampSize / dy;
               angle = angle90 + colorRamp[i];
            }
         } else {
            int negY = -dy;
            if (negX >= negY) {
               int i = negY * rampSize / negX;
               angle = angle180 + colorRamp[i];
            } else {
               int i = negX * rampSize / negY;
               angle = angle270 - colorRamp[i];
            }
         }
      }

      return angle;
   }

   /**
    * Intersects the image rectangle with the current clip and fills only that part from
    * clipBuffer. The caller's clip is put back afterwards.
    */
   public static void drawClipped(CanvasPainter canvas, int x, int y, int imageW, int imageH) {
      int clipX = canvas.getClipX();
      int clipY = canvas.getClipY();
      int clipW = canvas.getClipWidth();
      int clipH = canvas.getClipHeight();
      int left = x > clipX ? x : clipX;
      int top = y > clipY ? y : clipY;
      // Despite their names, width and height hold the right and bottom edges until the
      // subtraction below.
      int width = x + imageW < clipX + clipW ? x + imageW : clipX + clipW;
      int height = y + imageH < clipY + clipH ? y + imageH : clipY + clipH;
      width -= left;
      height -= top;
      if (width > 0 && height > 0) {
         drawRegion(canvas, left, top, width, height);
         // Areas under 256 are sent as one block with the width as stride. Larger areas go out in
         // 16x16 tiles, so clipBuffer needs at least 256 entries.
         if (width * height < 256) {
            drawRgbArray(canvas, clipBuffer, 0, width, left, top, width, height, true);
         } else {
            int right = width + left;

            int bottom;
            for(bottom = top + height; left < right; left += 16) {
               for(int tileY = top; tileY < bottom; tileY += 16) {
                  drawRgbArray(canvas, clipBuffer, 0, 16, left, tileY, 16, 16, true);
               }
            }
         }

         // Restores the clip read on entry, so later drawing isn't limited to the image area.
         drawRegion(canvas, clipX, clipY, clipW, clipH);
      }
   }

   /**
    * The write order here is the record layout, so reading it back must follow the same order.
    * Passing true does nothing in this method.
    */
   public static void saveState(boolean load) {
      if (!load) {
         byte[] buffer = new byte[4096];
         GameUtil.setBuffer(buffer);
         GameUtil.writeHeader();

         for(int i = 0; i < bestScores.length; ++i) {
            GameUtil.writeByte(bestScores[i]);
         }

         GameUtil.writeInt(actionCount);

         for(int screen = 0; screen < 6; ++screen) {
            for(int group = 0; group < 5; ++group) {
               for(int cell = 0; cell < cellFlags[screen][group].length; ++cell) {
                  GameUtil.writeByte(cellFlags[screen][group][cell]);
               }
            }
         }

         // langIndex, jumpTarget and defaultSlot are cut to one byte each, so values outside a
         // byte do not survive a save.
         GameUtil.writeByte((byte)langIndex);

         for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < progressData[row].length; ++col) {
               GameUtil.writeByte(progressData[row][col]);
            }
         }

         GameUtil.writeByte((byte)jumpTarget);
         GameUtil.writeByte((byte)defaultSlot);
         GameUtil.writeByte(mode);
         GameUtil.writeInt(idleTicks);
         // The 64-bit time is stored as two ints, high word first.
         GameUtil.writeInt((int)(elapsedMs >>> 32));
         GameUtil.writeInt((int)elapsedMs);
         GameUtil.writeInt(pathIndex);
         GameUtil.writeByte((byte)(flagB2 ? 1 : 0));
         GameUtil.writeByte((byte)(flagA ? 1 : 0));
         GameUtil.writeByte((byte)(flagB ? 1 : 0));
         GameUtil.writeInt(failCount);
         GameUtil.writeByte((byte)(mirrored ? 1 : 0));
         GameUtil.writeInt(currentState2);
         saveRecord("Trail2D", buffer);
      }
   }

   private static void drawLoadingScreen(int percent) {
      if (modeChanged) {
         modeChanged = false;

         // listData holds pairs with the id at even indices. The check runs once per change of
         // mode.
         for (int i = 0; i < listData.length; i += 2) {
            if (listData[i] == focusedId) {
               startLevel(focusedId);
               return;
            }
         }
      }

      if (hudVisible) {
         drawProgressBar(hudBase, 106, 68);
      } else {
         drawProgressBar(4, 106, 68);
         paintSpriteAt(62, 1, frameCounter2, 234, 134, 0);
         int margin = (14 - fonts[0].getMaskedKeys()) / 2;
         int lineSpann = margin << 1;
         setSlot(0, 1);
         if (percent != 0) {
            String[] labels = hudLabels;
            int top = margin + 76;
            int sum = 0;

            for (int i = 0; i < 4; ++i) {
               sum += labels[i].length();
            }

            int fontHeight = fonts[0].getMaskedKeys();
            int spacing = lineSpann == -1 ? fonts[0].getMaskedKeys() : lineSpann;
            // Shows the share of all 4 lines given by percent. For example, 80 characters at 25
            // percent reveal 20.
            int visibleChars = percent * sum / 100;
            int counter = 0;

            // Reveal the lines character by character with the progress
            for (int line = 0; line < 4; ++line) {
               String text = labels[line];
               fonts[0].layoutText(text, null);
               if (text.length() + counter > visibleChars) {
                  int remaining = visibleChars - counter;
                  String part = text.substring(0, remaining);
                  // A cut that ends on a backslash takes one more character, so an escape pair is
                  // never split.
                  if (part.length() > 0 && part.charAt(part.length() - 1) == '\\') {
                     part = text.substring(0, remaining + 1);
                  }

                  text = part;
               }

               int lineY = top + (fontHeight + spacing) * line;
               fonts[0].drawString(graphics, text, 70, lineY, 20);
               counter += text.length();
               if (counter >= visibleChars) {
                  break;
               }
            }

            setSpriteAlpha(0, 255);
         }

         paintSpriteAt(75 + jumpTarget, 2, frameCounter2, 0, 139, 0);
      }
   }

   private static void stopMotor() {
      try {
         // Vibration only happens with flagB set. Errors from the control layer are ignored.
         if (flagB) {
            ClassicControls.getInstance(midlet);
            ClassicControls.vibrate(100);
         }
      } catch (Exception e) {
      }
   }

   public static boolean isFeatureAvailable() {
      boolean available = false;
      // The slot comes from bits 8..15 of soundInfo[33], and slot 2 is read as 1. Any exception
      // leaves the result false.
      int slot = soundInfo[33] >> 8 & 255;
      if (slot == 2) {
         slot = 1;
      }

      try {
         if (SpritePlayer.getChannelSound(slot) == 33) {
            available = SpritePlayer.isChannelPlaying(slot);
         }
      } catch (Exception e) {
      }

      return available;
   }

   static void resetTimers() {
      timerActive = false;
      shakeTicks = Math.abs(10);
      shakeAmp = 5;
      // shakeTotal keeps the starting tick count, so the shake can be scaled by ticks left over
      // total.
      shakeTotal = shakeTicks;
   }

   static final int getClipY(CanvasPainter canvas) {
      return canvas.getClipY();
   }

   /**
    * Any exception ends the loop. Both the return value and bytesRead count the requested length,
    * not the bytes that arrived.
    */
   private static int readFully(byte[] buff, int bytecount) {
      int offset = 0;
      int remaining = bytecount;

      while (remaining > 0) {
         try {
            int read = bufferStream.read(buff, offset, remaining);
            remaining -= read;
            offset += read;
            continue;
         } catch (Exception e) {
         }

         break;
      }

      bytesRead += bytecount;
      return bytecount;
   }

   private static void drawRect(int x, int y, int w, int h) {
      drawRectRegion(graphics, x, y, w, h);
   }
	private static int frameState;
	static int currentMenu;
	static int pickupCount;
	static int crankCount;
	public static int menuIndex;
	public static int menuTop;
	public static int menuCount;
	private static byte[] cellOwner;
	public static boolean bonusUnlocked;
	private static int bonusPoints;
	private static int currenttimescore;
	private static int levelProgress;
	private static int cameraY2;
	static long frameTicks;
	private static int comboLevel;
	private static int savedScoreBase;
	private static int savedScoreBonus;
	private static int savedLifeCount;
	private static int savedCoinCount;
	private static int playerWinCount;
	private static int savedKeyCount;
	private static int savedGemCount;
	private static int totalScore;
	private static int gameDifficulty;
	private static String pendingText;
	private static boolean restarting;
	private static int newUnlockCount;
	private static int medalCount;
	private static int[] viewRect;
	private static int scrollStep;
	private static int infoLabelId;
	private static int bsyy;
	private static int bsxx;
	private static int infoValueId;
	private static int currentPlayer;
	private static int initialPlayer;
	private static InputStream resource;
	private static long levelTimeLimit;
	static final boolean configFlag;
	private static int distanceUnit;
	static int currentGroup;
	static int[] levelParams;
	private static int cameraBase;
	private static int gameDistance;
	private static short[] sortKeys;

	private static void showDialog(final int rowY) {
		final String leftLabel = expandTokens(getString(79));
		final String rightLabel = expandTokens(getString(80));
		GameData.dialogOpen = false;
		final Sprite sprite = GameData.sprites[63];
		// The dialog frame is measured once, anchored at (120, 160). Entries 0 and 1 then hold the
		// frame's centre offset from that anchor, and entries 2 and 3 hold its width and height.
		if (GameData.viewRect == null) {
			GameData.viewRect = new int[4];
			sprite.measure(GameData.viewRect, 0, 0, 120, 160);
			final int frameWidth = GameData.viewRect[2] - GameData.viewRect[0];
			final int frameHeight = GameData.viewRect[3] - GameData.viewRect[1];
			GameData.viewRect[0] = (GameData.viewRect[2] + GameData.viewRect[0] - 240) / 2;
			GameData.viewRect[1] = (GameData.viewRect[3] + GameData.viewRect[1] - 320) / 2;
			GameData.viewRect[2] = frameWidth;
			GameData.viewRect[3] = frameHeight;
		}
		final Sprite sprite2 = GameData.fonts[1];
		int leftWidth;
		if (leftLabel != null && leftLabel.length() > 0) {
			sprite2.setText(leftLabel, null);
			leftWidth = Sprite.getSpacing() + (sprite2.getAdvance() << 1) + sprite2.getTrailing();
		} else {
			leftWidth = 0;
		}
		int rightWidth;
		if (rightLabel != null && rightLabel.length() > 0) {
			sprite2.setText(rightLabel, null);
			rightWidth = Sprite.getSpacing() + (sprite2.getAdvance() << 1) + sprite2.getTrailing();
		} else {
			rightWidth = 0;
		}
		final int labelsWidth = leftWidth + rightWidth;
		final int rowWidth = GameData.viewRect[2] + labelsWidth;
		int lineHeight;
		// A non-negative spreadOffset scales the line height by spreadOffset/256. For example, 20
		// * 128 >> 8 gives 10.
		if (sprite2.spreadOffset >= 0) {
			lineHeight = sprite2.boundsInitCount * sprite2.spreadOffset >> 8;
		} else {
			lineHeight = sprite2.boundsInitCount;
		}
		// The two labels and the frame are centred as one row on x = 120, half of the 240-pixel
		// width.
		int x = 120 - rowWidth / 2;
		final int y = rowY + (1 + lineHeight) / 2;
		if (leftLabel != null && leftLabel.length() > 0) {
			drawStringInLayer(1, leftLabel, x, y, 36);
			x += leftWidth;
		}
		sprite.paint(GameData.graphics, 0, 0, x + GameData.viewRect[2] / 2 - GameData.viewRect[0], y - (1 + GameData.viewRect[3]) / 2 - GameData.viewRect[1], 0);
		final int x2 = x + (GameData.viewRect[2] + (sprite2.getAdvance() << 1) + sprite2.getTrailing());
		if (rightLabel != null && rightLabel.length() > 0) {
			drawStringInLayer(1, rightLabel, x2, y, 36);
		}
	}

	// Formats the number with comma thousands separators (only from 1000 upwards).
	static String formatThousands(final int value) {
		if (value < 1000) {
			return new StringBuffer().append(value).toString();
		}
		String s = "";
		int group;
		// Worked example: 1234567 gives groups 567, 234 and 1, built as "567", ",567", "234,567"
		// and then "1,234,567". Inner groups are padded to three digits, so 1005000 becomes
		// "1,005,000". The top group is written without padding. Any negative value is caught by
		// the value < 1000 test above, so it comes back with no separators.
		if (value % 1000 < 0) {
			group = -(value % 1000);
		} else {
			group = value % 1000;
		}
		int rest = value / 1000;
		while (group != 0 || rest != 0) {
			if (group < 10) {
				s = new StringBuffer().append("00").append((group < 0) ? (-group) : group).append(s).toString();
			} else if (group < 100) {
				s = new StringBuffer().append("0").append((group < 0) ? (-group) : group).append(s).toString();
			} else {
				s = new StringBuffer().append("").append((group < 0) ? (-group) : group).append(s).toString();
			}
			group = rest % 1000;
			rest /= 1000;
			if (rest != 0) {
				s = new StringBuffer().append(",").append(s).toString();
			} else {
				if (group != 0) {
					s = new StringBuffer().append(group).append(",").append(s).toString();
					group = 0;
				}
			}
		}
		return s;
	}

	private static void fillRectAt(final int x, final int y, final int w, final int h) {
		drawRect(GameData.graphics, x, y, w, h);
	}

	static final int getGraphicsWidth(final CanvasPainter canvasPainter) {
		return canvasPainter.getClipWidth();
	}

	private static void setLevelActive(final boolean bonusUnlocked) {
		GameData.bonusUnlocked = bonusUnlocked;
		if (bonusUnlocked) {
			// With difficulty 0, medal ranking, unlocks and saving are skipped entirely.
			if (GameData.difficulty == 0) {
				setTrackMedal(0);
				startLevel(29);
				return;
			}
			medalCount = 0;
			switch (gameDifficulty) {
			case 1:
			// Modes 1 and 2 rank by elapsed time, where thresholds holds seconds and 1000L keeps
			// the product in long. Mode 3 ranks by score. Any other mode leaves medalCount at 0.
			case 2:
				if (elapsedMs2 <= thresholds[1] * 1000L) {
					medalCount = 3;
				} else if (elapsedMs2 <= thresholds[2] * 1000L) {
					medalCount = 2;
				} else if (elapsedMs2 <= thresholds[3] * 1000L) {
					medalCount = 1;
				}
				break;
			case 3:
				if (score >= thresholds[1]) {
					medalCount = 3;
				} else if (score >= thresholds[2]) {
					medalCount = 2;
				} else if (score >= thresholds[3]) {
					medalCount = 1;
				}
				break;
			default:
				break;
			}
			// A pending bonusCount overrides the computed medals. It is reset to -1 so that the
			// override is applied once only.
			if (GameData.bonusCount != -1) {
				medalCount = GameData.bonusCount;
			}
			GameData.bonusCount = -1;
			final int oldMedals = GameData.totalMedals;
			GameData.newUnlockCount = 0;
			setTrackMedal(medalCount);
			nextMessageIndex = -1;
			gameDistance = -1;
			// oldMedals is captured before setTrackMedal, so comparing old and new values finds the
			// levelTable entries whose column-7 threshold was crossed just now. The table is
			// walked as 5 groups of 5 entries.
			if (oldMedals < GameData.totalMedals) {
				final short[][] array = GameData.screenLayouts[9];
				int byte1 = 5;
				int n = 0;
				for (int i = 0; i < 5; ++i) {
					int n3 = 0;
					int n4 = 0;
					while (n3 < 5) {
						final int[] array2 = GameData.levelTable[n];
						final int n5 = array2[7];
						if (n5 <= oldMedals) {
							n4 = 1;
						} else if (n5 > oldMedals && n5 <= GameData.totalMedals) {
							if (n4 == 0) {
								n4 = 2;
							}
							switch (array2[0]) {
							case 1: {
								array[byte1 + 7 - 5][7] = 25;
								break;
							}
							case 2: {
								array[byte1 + 7 - 5][7] = 21;
								break;
							}
							case 3: {
								array[byte1 + 7 - 5][7] = 23;
								break;
							}
							default:
								break;
							}
							array[byte1 + 9 - 5][8] = (short)(n / 5 + 1037);
							array[byte1 + 11 - 5][8] = (short)(n + 82);
							array[byte1 + 10 - 5][8] = (short)(array2[0] + 1042);
							++GameData.newUnlockCount;
							// Each newly reached entry fills three rows of screenLayouts[9]
							// (byte1+2, byte1+4 and byte1+5), then the write position moves on by
							// 7 rows for the next entry.
							byte1 += 7;
						}
						++n3;
						++n;
					}
					// n4 ends as 2 only if this group had at least one entry reached now and no
					// entry reached before. Any entry already reached, earlier or later in the
					// group, resets it to 1.
					if (n4 == 2) {
						gameDistance = i;
						nextMessageIndex = i + 2101 - 1;
					}
				}
			}
			distanceUnit = 0;
			if (GameData.playerWinCount == 0) {
				queueUnlock(0);
			}
			int n8 = GameData.currentGroup * 5 + 0;
			int n9 = 0;
			for (int j = 0; j < 5; ++j, ++n8) {
				if (GameData.trackMedals[n8] > 0) {
					n9 += GameData.trackMedals[n8];
				}
			}
			// 15 is the sum of the positive trackMedals over the five entries of the current
			// group. For example, five entries of 3 each make 15.
			if (n9 == 15) {
				boolean b = queueUnlock(GameData.currentGroup + 4);
				if (b) {
					for (int k = 4; k <= 8; ++k) {
						if (!isQueued(k)) {
							b = false;
							break;
						}
					}
				}
				// The 2130 message shows only when queueUnlock succeeded and every slot from 4 to
				// 8 is queued.
				if (b) {
					nextMessageIndex = 2130;
				}
			}
			saveState(false);
		}
		startLevel(29);
	}

	private static void drawLineAt(final int n, final int n2, final int n3, final int n4) {
		drawRegion(GameData.graphics, n, n2, n3, n4);
	}

	static final int getGraphicsHeight(final CanvasPainter canvasPainter) {
		return canvasPainter.getClipHeight();
	}

	// Opens a resource chunk; the first chunk starts with the table of file offsets.
	private static InputStream loadStream(final String s, final int bsyy) {
		GameData.cellOwner = null;
		GameData.bsxx = 0;
		if (GameData.resource != null) {
			// The open stream is reused only for the same name and the same chunk number. Another
			// chunk of the same name is closed first, and a different name releases everything
			// held.
			if (s != null && s.compareTo(GameData.currentStreamName) == 0) {
				if (GameData.bsyy == bsyy) {
					return GameData.resource;
				}
				closePackStream();
			} else {
				releasePack();
			}
		}
		if (GameData.resource == null) {
			try {
				// Chunks after the first are opened as "<name>.<n>", for example "data.2".
				final String s2 = (bsyy > 0) ? new StringBuffer().append(s).append(".").append(bsyy).toString() : s;
				final InputStream resourceAsStream = openResource(s2);
				GameData.bsyy = bsyy;
				resourceAsStream.markSupported();
				if (bsyy == 0) {
					GameData.currentStreamName = s2;
					GameData.fileChunkSize = resourceAsStream.available();
					// The chunk-0 header is a 16-bit little-endian count followed by that many
					// 32-bit little-endian offsets. Offset 0 becomes the current read position.
					// Later chunks start at position 0.
					final int n = (resourceAsStream.read() & 0xFF) + ((resourceAsStream.read() & 0xFF) << 8);
					resourceAsStream.available();
					GameData.fileOffsets = new int[n];
					for (int i = 0; i < n; ++i) {
						final int n2 = (resourceAsStream.read() & 0xFF) + ((resourceAsStream.read() & 0xFF) << 8) + ((resourceAsStream.read() & 0xFF) << 16) + ((resourceAsStream.read() & 0xFF) << 24);
						GameData.fileOffsets[i] = n2;
					}
					GameData.bytesRead = GameData.fileOffsets[0];
				} else {
					GameData.bytesRead = 0;
				}
				GameData.resource = resourceAsStream;
			} catch (Throwable e) {
			}
		}
		return GameData.resource;
	}

	static final void setGridCell(final int n, final int n2, final int n3) {
		GameData.cellFlags2[n][n2] = n3;
	}

	private static int setWidgetText(final int n, final String text) {
		GameData.fonts[n].setText(text, null);
		return Sprite.getSpacing();
	}

	private static void setActivePlayer(final int infoLabelId, final int infoValueId, final int n) {
		GameData.currentPlayer = GameData.initialPlayer = GameUtil.indexOf(GameData.sortKeys, n);
		GameData.infoLabelId = infoLabelId;
		GameData.infoValueId = infoValueId;
		final int[] array = GameData.cellFlags2[GameData.screenId];
		array[1] |= 0x8;
	}

	// Reads a file's bytes, continuing into the next resource chunk when one runs out.
	private static byte[] readFileBytes(final String s, final int n) {
		byte[] array2 = null;
		loadResource(s);
		try {
			int readChunkLength = readChunkLength(n);
			InputStream inputStream = GameData.resource;
			int available = inputStream.available();
			int n4 = 0;
			array2 = new byte[readChunkLength];
			while (readChunkLength > 0) {
				// Each read is capped at what the current chunk reports as available. When the
				// file is not finished, reading continues in the next numbered chunk.
				// bytesRead advances by the same count to track the position.
				final int n3 = readInto(inputStream, array2, n4, Math.min(readChunkLength, available));
				n4 += n3;
				GameData.bytesRead += n3;
				readChunkLength -= n3;
				if (readChunkLength == 0 || n3 == -1) {
					break;
				}
				inputStream = loadStream(s, GameData.bsyy + 1);
				available = inputStream.available();
			}
		} catch (Throwable e) {
		}
		return array2;
	}

	private static short readLevelShortA() {
		// Each page uses an adjacent pair of keys: 1084 + 2*pageIndex here, and the next key in
		// readLevelShortB.
		return mapId((pageIndex << 1) + 1057 + 27);
	}

	private static short readLevelShortB() {
		return mapId((pageIndex << 1) + 1058 + 27);
	}

	public static void writeIntBigEndian(final int n, final int n2) {
		// Records are 10 bytes long and the int sits at offset 3, high byte first. For example, n
		// = 2 writes bytes 23 to 26.
		final int n3 = n * 10 + 3;
		GameData.resourceInfo[n3 + 3] = (byte)n2;
		GameData.resourceInfo[n3 + 2] = (byte)(n2 >> 8);
		GameData.resourceInfo[n3 + 1] = (byte)(n2 >> 16);
		GameData.resourceInfo[n3] = (byte)(n2 >> 24);
	}

	static final boolean isNotNull(final CanvasPainter canvasPainter) {
		return canvasPainter != null;
	}

	public static void unlockItem(final int n, final int n2) {
		// pathIndex is a bitmask. The first unlock of item n sets its bit, and flushInput(10) is
		// called once every bit below levelSelectData.length / 2 is set. The bonus points and the
		// message are added on every call, even repeats.
		if ((GameData.pathIndex & 1 << n) == 0x0) {
			GameData.pathIndex |= 1 << n;
			int n3 = 1;
			for (int i = 0; i < GameObject.levelSelectData.length / 2; ++i) {
				if ((GameData.pathIndex & 1 << i) == 0x0) {
					n3 = 0;
				}
			}
			if (n3 != 0) {
				flushInput(10);
			}
			saveState(true);
		}
		GameData.bonusPoints += n2;
		GameObject.pendingFlag = true;
		appendText(getString(n + 2001 + 77), (byte)1, n2, 1);
	}

	private static void resetGame(final boolean restarting) {
		GameObject.levelFinished = false;
		GameData.bonusUnlocked = false;
		GameData.restarting = restarting;
		for (int i = 0; i < GameData.itemCount2; ++i) {
			GameData.itemNames[i] = null;
		}
		GameData.itemCount2 = 0;
		GameData.banner = null;
		// restarting = true zeroes the whole run. Otherwise the counters are restored from the
		// saved* snapshot and the win count goes up.
		if (GameData.restarting) {
			GameData.forceRedraw = false;
			GameData.gameDifficulty = GameData.difficulty;
			GameData.levelProgress = 0;
			GameData.pendingText = null;
			GameData.elapsedMs2 = 0L;
			GameData.playerWinCount = 0;
			GameObject.frameDelta = -1;
			GameData.savedScoreBase = 0;
			GameData.pickupCount = 0;
			GameData.savedScoreBonus = 0;
			GameData.crankCount = 0;
			GameData.savedLifeCount = 0;
			GameData.bonusPoints = 0;
			GameData.totalScore = 0;
			GameData.score = 0;
			GameData.currenttimescore = 0;
			GameData.savedCoinCount = 0;
			GameData.coinCount = 0;
			GameData.savedKeyCount = 0;
			GameData.keyCount = 0;
			GameData.savedGemCount = 0;
			GameData.gemCount = 0;
			GameData.lastTime = 0L;
			GameData.elapsedTimeMs = 0L;
		} else {
			++GameData.playerWinCount;
			// After more than 100 retries the state is no longer saved; flushInput(1) is called
			// instead.
			if (++GameData.failCount > 100) {
				flushInput(1);
			} else {
				saveState(true);
			}
			GameData.pickupCount = GameData.savedScoreBase;
			GameData.crankCount = GameData.savedScoreBonus;
			GameData.bonusPoints = GameData.savedLifeCount;
			GameData.currenttimescore = (GameData.score = GameData.totalScore);
			GameData.coinCount = GameData.savedCoinCount;
			GameData.keyCount = GameData.savedKeyCount;
			GameData.gemCount = GameData.savedGemCount;
			GameData.elapsedTimeMs = GameData.lastTime;
		}
		GameData.frameTicks = 0L;
		GameData.comboLevel = 0;
		GameData.flashTimer = 0;
		if (GameData.gameDifficulty == 2) {
			// In mode 2, bestTime holds the time left: limit minus elapsed.
			GameData.bestTime = GameData.levelTimeLimit - GameData.elapsedMs2;
		}
		GameData.itemState = new byte[8];
		if (!GameData.restarting) {
			GameObject f6;
			for (GameObject a = GameObject.layers[1]; a != null; a = f6) {
				f6 = a.next;
				// Type 207 objects keep their state across a retry. Types 203 and 204 that were
				// hit at a checkpoint other than the current one get flag 16.
				if (a.type != 207) {
					a.flags = 0;
					a.init(a.type, a.params);
				}
				if ((a.type == 203 || a.type == 204) && a.lastHitTime >= 0 && a.lastHitTime != GameObject.frameDelta) {
					a.setFlag(16);
				}
			}
			// With no checkpoint recorded, the retry starts from the bikeTypeId object.
			if (GameObject.frameDelta == -1) {
				GameObject.frameDelta = GameObject.bikeTypeId;
			}
			final GameObject entity = GameObject.findById(GameObject.frameDelta);
			if (entity != null) {
				GameData.camera.setPosition(entity.posX, entity.posY + 64);
			}
			GameObject.tickLayer9();
			GameObject.clearLayer(2);
		} else {
			GameObject.clearAll();
			loadLevelData(GameData.levelData);
			GameObject.tickLayer0();
		}
		GameData.camera.getBounds();
		resetBlockStates();
		resetIndices();
		GameData.frameCounter = -1;
		GameData.cameraX = GameData.cameraY2 = GameData.cameraBase;
		// Column 15 of the level row chooses between following the camera object and a fixed start
		// taken from columns 16 and 17.
		if (GameData.levelTable[GameData.trackIndex][15] == 0) {
			setCameraPosition(GameData.camera.posX, GameData.camera.posY);
			GameObject.computeCenter();
			updateCamera();
			GameData.commandArgs[3] = 1;
		} else {
			setCameraPosition(GameData.levelTable[GameData.trackIndex][16], GameData.levelTable[GameData.trackIndex][17]);
			GameObject.computeCenter();
			updateCamera();
			GameData.commandArgs[3] = 1;
		}
		GameObject.computeCenter();
		updateCamera();
		GameObject.updateAll();
		GameObject.selectedLevel = -1;
		GameObject.overlayFrame = 0;
		clearSlotValues();
		GameObject.dirty = false;
	}

	private static void setCameraPosition(final int n, final int n2) {
		// This places the given point 120 pixels from the left edge and 190 pixels from the top of
		// the view.
		setPosition(n - 120, n2 - 190, -1);
	}
    private static long lastTime2;
    private static long lastTickTime;
    static int frameDelta;
    private static byte[] flags;
    /**
     * Key counters: 0 means idle, a positive value is the number of ticks held (capped at 126 to
     * fit a byte), and a negative value means released but not yet seen by a tick.
     */
    private static byte[] keyStates;
    static boolean started2;
    private static boolean actorPaused;
    private static boolean hasItem;
    private static int fadeA;
    private static int elapsedTotal;
    private static int timerLeft;
    private static long accumulator;
    private static int y;
    private static int z;
    private static int frameSleep = 40;
    private static int yieldMode = -1;
    private static int keyCount2 = 24;
    private static int[][] hudValues;
    private static short[] choiceTextIds;

    /* Binary search over the sorted values of tangentFixed between lo and hi. */
    private static int searchIndex(int lo, int hi, int target)
    {
        while (lo + 1 < hi)
        {
            int mid = (lo + hi) >> 1;
            int tangentValue = tangentFixed(mid);

            if (target > tangentValue)
            {
                lo = mid;
            }
            else
            {
                hi = mid;
            }
        }

        // Needs tangentFixed ascending from lo to hi; returns hi when target is at least its
        // value, otherwise lo.
        return target < tangentFixed(hi) ? lo : hi;
    }

    /* Rescales the alpha channel of every palette of the sprite in the slot
     * from its original alpha values. */
    private static void setSpriteAlpha(int slot, int alpha)
    {
        Sprite bank = fonts[slot];

        // Skips the pass when the slot already has this alpha; the cache is updated even for a
        // sprite with no palettes.
        if (alphaCache[slot] != alpha)
        {
            if (bank.palettes != null)
            {
                for (int j = 0; j < bank.paletteCount; j++)
                {
                    int[] tileBuffer = bank.palettes[j];

                    for (int i = 0; i < tileBuffer.length; i++)
                    {
                        int tileColor = tileBuffer[i];
                        // The colour bits are kept and only the top byte is replaced.
                        int rounded = tileColor & 0xFFFFFF;
                        int r = alphaData[slot][j][i] & 0xFF;
                        // Each value is scaled from its stored original, so repeated calls never
                        // compound rounding; 256 keeps the original, and 128 turns 0xFF into 0x7F.
                        int a = (r * alpha) >> 8;
                        tileBuffer[i] = rounded | (a << 24);
                    }
                }
            }

            alphaCache[slot] = alpha;
        }
    }

    /* Runs the hud script with the given frame and blinks a text while the
     * given screen is shown. */
    private static void flashIndicator(int mode, int targetFrame)
    {
        copyLayoutRecord(5, 22);
        // The target frame is written after the record is decoded and before the script runs.
        hudData[8] = (short) targetFrame;
        runScript(hudData);

        // The text shows for 4 ticks and hides for 4, and only on the given screen.
        if (((frameCounter2 % 8) < 4) && (screenId == mode))
        {
            setSlot(1, 2);
            drawTextById(1, 1035, 120, 160, 3);
        }
    }

    @Override
    protected final void onTouchDown(int x, int y) {}

    @Override
    protected final void onTouchUp(int x, int y) {}

    @Override
    protected final void onTouchMove(int x, int y) {}

    @Override
    protected final void onKeyDown(int keyCode)
    {
        byte key = lookupValue(keyCode);

        // Only a key that is not already held counts as a new press; the null check drops input
        // before the thread starts and after run has cleared the arrays.
        if ((keyStates != null) && (keyStates[key] <= 0))
        {
            // A release not yet seen by a tick is dropped, so a quick second press restarts the
            // count at 1.
            if (keyStates[key] < 0)
            {
                keyStates[key] = 0;
            }

            if (keyStates[key] < 126)
            {
                keyStates[key] += 1;
            }
        }
    }

    @Override
    protected final void onKeyUp(int keyCode)
    {
        byte key = lookupValue(keyCode);

        if ((keyStates != null) && (keyStates[key] > 0))
        {
            // Negating keeps the held count, so a press and release that both fall between two
            // ticks still reaches flags as one negative entry.
            keyStates[key] = (byte) (-keyStates[key]);
        }
    }

    /** Ends the game thread at its next pass; run then clears the key buffers. */
    static void shutdown()
    {
        pendingLevel = -1;
    }

    protected final void startGameThread()
    {
        // A new thread starts only when none is running; setting pendingLevel to 0 before the
        // start keeps a second call from starting another.
        if (pendingLevel < 0)
        {
            screenWidth9 = 240;
            screenHeight9 = 320;
            // Both key arrays hold keyCount2 entries, so lookupByte must give an index below that.
            flags = new byte[keyCount2];
            keyStates = new byte[keyCount2];

            long now = System.currentTimeMillis();

            if (random == null)
            {
                // The generator is reseeded with the current time on each start.
                random = new Random(now);
            }
            else
            {
                random.setSeed(now);
            }

            pendingLevel = 0;
            new Thread(this).start();
        }
    }

    @Override
    public final void onFocusLost()
    {
        isPaused = true;
        lastKey = -1;

        try
        {
            // The sound on channel 0 is stored in lastKey so the first tick after resume can start
            // it again; -1 means none.
            if (SpritePlayer.isPlaying(0))
            {
                lastKey = SpritePlayer.getCurrentSound(0);
            }
        }
        catch (Exception focusEx)
        {
            lastKey = -1;
        }

        // started2 makes g return at once and makes run poll every millisecond until fP clears it.
        if (!started2)
        {
            started2 = true;
            SpritePlayer.pauseAll();
        }

        SpritePlayer.stopAll();
        return;
    }

    @Override
    public final void onFocusGained()
    {
        isPaused = false;
        SpritePlayer.stopAll();

        if (started2)
        {
            // Resetting every time base to now keeps the first frameDelta after resume close to
            // zero instead of the whole pause.
            lastTime2 = System.currentTimeMillis();
            lastTickTime = lastTime2;
            lastFrameTime = lastTime2;
            started2 = false;
            makeCurrent();

            if (!inTick)
            {
                invalidateView();
            }

            clearSlotValues();
        }

        if (screenId != -1)
        {
            // The next tick uses this flag to replay the sound saved by fO or to open screen 30.
            actorPaused = true;

            if (isMarked8())
            {
                currentPlayer = fadeA;
            }
        }

        return;
    }

    @Override
    public final void drawFrame(CanvasPainter painter)
    {
        if ((started2) || inTick)
        {
            return;
        }

        // inTick blocks reentry and keeps fP from calling CI during a tick; every return path must
        // clear it again.
        inTick = true;

        int i = 0;

        // Latch the key states for this frame and age the held keys
        for (; i < keyCount2; i++)
        {
            flags[i] = keyStates[i];

            if (keyStates[i] != 0)
            {
                if (keyStates[i] < 0)
                {
                    keyStates[i] = 0;
                }
                else
                {
                    if (keyStates[i] < 126)
                    {
                        keyStates[i] += 1;

                        // Keys from index 18 up are flipped negative right after their first held
                        // tick, so each press reaches flags once and then clears on the next tick
                        // instead of repeating.
                        if (i >= 18)
                        {
                            keyStates[i] = (byte) (-keyStates[i]);
                        }
                    }
                }
            }
        }

        if (timerLeft > 0)
        {
            // Integer.MAX_VALUE holds the timer open; other values count down by the previous
            // tick's frameDelta, since it is recomputed below.
            if (timerLeft != Integer.MAX_VALUE)
            {
                timerLeft -= frameDelta;
            }

            clearSlotValues();
        }

        lastTime2 = System.currentTimeMillis();
        frameDelta = (int) (lastTime2 - lastTickTime);

        if (frameDelta < 0)
        {
            frameDelta = 0;
        }

        // frameDelta is kept in 0..1000 ms, so a backward clock or a long stall moves timers and
        // fades by at most one second.
        if (frameDelta > 1000)
        {
            frameDelta = 1000;
        }

        lastTickTime = lastTime2;
        elapsedTotal += frameDelta;
        clock += 1;

        try
        {
            graphics = painter;
            accumulator += frameDelta;

            // The accumulator wraps to 0 once it passes two seconds.
            if (accumulator > 2000L)
            {
                accumulator = 0L;
            }

            frameCounter2 += 1;

            // Without a screen only the clocks advance.
            if (screenId < 0)
            {
                inTick = false;
                return;
            }

            stateTimer -= 1;

            if (!isMarked4())
            {
                if ((actorPaused) && (lastKey >= -1))
                {
                    triggerAction(lastKey);
                }

                actorPaused = false;
            }

            if (isMarked4() && !dying && !busy && (stateTimer <= 0))
            {
                if (dying || busy)
                {
                    actorPaused = false;
                }

                if (isSelected(18) || actorPaused)
                {
                    switch (screenId)
                    {
                        case 26:
                        {
                            actorPaused = false;
                            break;
                        }

                        default:
                        {
                            clearSlotValues();
                            SpritePlayer.stop(0);

                            if (!actorPaused)
                            {
                                triggerAction(10);
                            }

                            setScreen(30);
                            actorPaused = false;
                            applyPendingCommand();

                            inTick = false;
                            return;
                        }
                    }
                }
            }

            if (dying)
            {
                handleState(screenId, 6);

                if (dying)
                {
                    tickCounterUp();
                }
            }
            else
            {
                if (busy)
                {
                    handleState(screenId, 7);

                    if (busy)
                    {
                        tickCounterUp();
                    }
                }
                else
                {
                    if (isMarked8())
                    {
                        if (!isScrollUpPressed() && !isFireKeyHeld())
                        {
                            if (isAnyActionHeld())
                            {
                                if (choiceTextIds[currentPlayer] == 1027)
                                {
                                    switch (infoLabelId)
                                    {
                                        case 0:
                                        {
                                            flagB2 = false;
                                            flagA = false;
                                            startLevel(2);
                                            break;
                                        }

                                        case 3:
                                        {
                                            resetLevelView();
                                            startLevel(13);
                                            break;
                                        }

                                        default:
                                        {
                                            queueRedraw();
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    switch (infoLabelId)
                                    {
                                        case 0:
                                        {
                                            flagB2 = true;
                                            flagA = true;
                                            startLevel(2);
                                            break;
                                        }

                                        case 1:
                                        {
                                            SpritePlayer.stopAll();
                                            saveState(false);
                                            // pendingLevel -1 makes run leave its loop, clear the
                                            // key and frame buffers and call display.Dx.
                                            pendingLevel = -1;
                                            break;
                                        }

                                        case 2:
                                        {
                                            // The test is taken before resetLevelState runs; a
                                            // failure in executeRecord is ignored so startLevel(4)
                                            // still runs.
                                            boolean endFrames = jumpTarget != 0;
                                            resetLevelState();
                                            saveState(false);

                                            if (endFrames)
                                            {
                                                try
                                                {
                                                    loadResource(jumpTarget + 157);
                                                }
                                                catch (Throwable t)
                                                {}
                                            }

                                            startLevel(4);
                                            break;
                                        }

                                        case 3:
                                        {
                                            loadLevel(25);
                                            loadLevelData();

                                            break;
                                        }

                                        case 4:
                                        {
                                            prepareQuit();
                                            SpritePlayer.stopAll();
                                            break;
                                        }

                                        case 5:
                                        {
                                            startCommand(8);
                                            break;
                                        }

                                        case 6:
                                        {
                                            resetLevelView();
                                            startCommand(3);
                                            break;
                                        }

                                        case 7:
                                        {
                                            if (hasItem)
                                            {
                                                startCommand(5);
                                            }
                                            else
                                            {
                                                resetLevelView();
                                                startCommand(8);
                                            }

                                            break;
                                        }

                                        case 8:
                                        {
                                            handleGameOver();
                                            break;
                                        }

                                        case 9:
                                        {
                                            resetLevelView();
                                            SpritePlayer.stopAll();
                                            saveState(false);
                                            pendingLevel = -1;
                                            break;
                                        }

                                        default:
                                        {
                                            break;
                                        }
                                    }
                                }

                                triggerAction(10);
                            }
                        }
                        else
                        {
                            // Switch between the two choices
                            currentPlayer = 1 - currentPlayer;
                            triggerAction(11);
                        }
                    }

                    handleState(screenId, 4);
                }
            }

            if (screenId >= 0)
            {
                // Counts the ticks spent on the current screen.
                cellFlags2[screenId][0] += 1;

                // Each of the 16 hud timers gathers milliseconds in [1] only while its [0] is
                // positive.
                for (int idx = 0; idx < 16; idx++)
                {
                    if (hudValues[idx][0] > 0)
                    {
                        hudValues[idx][1] += frameDelta;
                    }
                }
            }

            int currentIdx = frameDelta;

            // Fade in (mode 0) or out (mode 2) of the first effect
            if (hasUnlockBit(0))
            {
                int op0Current = effectParams[0][2];
                int op0Mode = effectParams[0][3];

                if (op0Mode == 0)
                {
                    if (op0Current < effectParams[0][1])
                    {
                        op0Current += effectParams[0][4] * currentIdx;

                        if (op0Current >= effectParams[0][1])
                        {
                            op0Current = effectParams[0][1];
                            effectParams[0][3] = 1;
                        }

                        effectParams[0][2] = op0Current;
                    }
                }
                else
                {
                    if ((op0Mode == 2) && (op0Current > 0))
                    {
                        op0Current -= effectParams[0][4] * currentIdx;

                        if (op0Current <= 0)
                        {
                            op0Current = 0;
                            effectParams[0][3] = 3;
                            // The effect flag is cleared only at the end of a fade out; a finished
                            // fade in stays active.
                            clearTask(0);
                        }

                        effectParams[0][2] = op0Current;
                    }
                }
            }

            // Same for the second effect, with its own countdown
            if (hasUnlockBit(1))
            {
                if ((effectParams[1][5] != 0) && (effectParams[1][5] > 0))
                {
                    effectParams[1][5]--;
                }

                int op1Current = effectParams[1][1];

                if (effectParams[1][2] == 0)
                {
                    if (op1Current < effectParams[1][0])
                    {
                        op1Current += effectParams[1][3] * currentIdx;

                        if (op1Current >= effectParams[1][0])
                        {
                            op1Current = effectParams[1][0];
                            effectParams[1][2] = 1;
                            clearTask(1);
                        }

                        effectParams[1][1] = op1Current;
                    }
                }
                else if ((effectParams[1][2] == 2) && (op1Current > 0))
                {
                    op1Current -= effectParams[1][3] * currentIdx;

                    if (op1Current <= 0)
                    {
                        op1Current = 0;
                        effectParams[1][2] = 3;
                        clearTask(1);
                    }

                    effectParams[1][1] = op1Current;
                }
            }

            distance += currentIdx;

            handleState(screenId, 5);

            if (isMarked4() && (stateTimer <= 0))
            {
                runScript(screenLayouts[5][18]);
            }

            applyPendingCommand();
        }
        catch (Exception tickEx)
        {
            pendingLevel = -1;
        }

        inTick = false;

        return;
    }

    @Override
    public final void run()
    {
        try
        {
            makeCurrent();
            inTick = false;

            while (pendingLevel >= 0)
            {
                if (!started2)
                {
                    invalidateView();

                    long now = System.currentTimeMillis();

                    // Clamping to now after a backward clock jump keeps the delay below from
                    // growing past frameSleep.
                    lastFrameTime = Math.min(lastFrameTime, now);

                    // A yieldMode of 0 only yields, a positive value sleeps that many
                    // milliseconds, and -1 uses the frame budget below.
                    if (yieldMode >= 0)
                    {
                        if (yieldMode == 0)
                        {
                            Thread.yield();
                        }
                        else
                        {
                            Thread.sleep(yieldMode);
                        }
                    }
                    else
                    {
                        // Sleeps whatever is left of the frameSleep budget, at least 1 ms; with 40
                        // ms, a frame that took 15 ms sleeps 25 ms, for about 25 ticks a second.
                        long delay = frameSleep - (now - lastFrameTime);
                        Thread.sleep(Math.max(1L, delay));
                    }

                    lastFrameTime = System.currentTimeMillis();
                }
                else
                {
                    lastFrameTime = Math.min(lastFrameTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
            }
        }
        catch (Exception threadEx)
        {
            pendingLevel = -1;
        }

        flags = null;
        keyStates = null;
        frameData = null;
        midlet.notifyDestroyed();

        return;
    }

	private static int selectedRow;

	private static int subState2;

	private static int cursorX;

	private static int cursorY;

	private static int[][] optionLists;

	private static byte[] selectedOptions;

	private static int fillColorMask;

	private static final int[] animY;

	private static boolean[] cacheValid;

	private static int scrollTop;

	static int baseScreen;

	private static int fillColor;

	private static int[] percentTotals;

	private static int[] thresholds2;

	private static int[] slotCosts;

	private static int[][] optionCosts2;

	private static int[] rowFrames;


	// Evaluates a compiled expression on the value stack and caches its result.
	/** The loader's count for a condition is its expression's value; a count above 0 keeps its resources. */
	private static void evaluateCondition(final int condition) {
		conditionCounts[condition] = evalScript(condition);
		conditionDone[condition] = true;
	}

	private static int evalScript(final int varnum)
	{
		// A cached result is returned until cacheValid[varnum] is cleared; the script is not run
		// again before then.
		if (cacheValid[varnum]) {
			return cachedValues[varnum];
		}

		int result = 0;
		final byte[] ip = conditionExprs[varnum];
		final int endIp = ip.length;
		// Opcodes 2, 4 and 6 carry a 4-byte big-endian operand after the opcode byte. Every other
		// opcode is one byte, and an unknown byte is skipped.
		for (int i = 0; i < endIp; ) {
			switch (ip[i++]) {
				case 2: {
					pushValue(GameUtil.readIntBE(ip, i));
					i += 4;
					continue;
				}
				case 4: {
					pushValue(commandBuffer[GameUtil.readIntBE(ip, i)]);
					i += 4;
					continue;
				}
				case 6: {
					// Evaluates another entry through this same method, so that entry's result is
					// cached as well.
					pushValue(evalScript(GameUtil.readIntBE(ip, i)));
					i += 4;
					continue;
				}
				case 25: {
					continue;
				}
				case 28: {
					// Logical not: only values above zero count as true, so zero and negatives
					// both give 1.
					pushValue((popSnapshot() > 0) ? 0 : 1);
					continue;
				}
				case 24: {
					// Multiply and add are commutative, so the pop order does not matter here.
					pushValue(popSnapshot() * popSnapshot());
					continue;
				}
				case 22: {
					pushValue(popSnapshot() + popSnapshot());
					continue;
				}
				case 23: {
					// For the non-commutative operators the right operand is popped first, because
					// it was pushed last.
					final int right = popSnapshot();
					pushValue(popSnapshot() - right);
					continue;
				}
				case 26: {
					final int right = popSnapshot();
					// A zero right operand throws ArithmeticException, as does % below.
					pushValue(popSnapshot() / right);
					continue;
				}
				case 27: {
					final int right = popSnapshot();
					pushValue(popSnapshot() % right);
					continue;
				}
				case 16: {
					final int right = popSnapshot();
					pushValue(popSnapshot() < right ? 1 : 0);
					continue;
				}
				case 14: {
					final int right = popSnapshot();
					pushValue((popSnapshot() == right) ? 1 : 0);
					continue;
				}
				case 15: {
					final int right = popSnapshot();
					pushValue((popSnapshot() != right) ? 1 : 0);
					continue;
				}
				case 17: {
					final int right = popSnapshot();
					pushValue(popSnapshot() > right ? 1 : 0);
					continue;
				}
				case 18: {
					final int right = popSnapshot();
					pushValue(popSnapshot() <= right ? 1 : 0);
					continue;
				}
				case 19: {
					final int right = popSnapshot();
					pushValue(popSnapshot() >= right ? 1 : 0);
					continue;
				}
				case 10: {
					final int right = popSnapshot();
					// Both operands are popped before the test, so no short-circuit skips a pop.
					pushValue((popSnapshot() > 0 && right > 0) ? 1 : 0);
					continue;
				}
				case 9: {
					final int right = popSnapshot();
					pushValue((popSnapshot() > 0 || right > 0) ? 1 : 0);
					continue;
				}
				case 12: {
					final int right = popSnapshot();
					pushValue(popSnapshot() ^ right);
					continue;
				}
				case 11: {
					final int right = popSnapshot();
					pushValue(popSnapshot() | right);
					continue;
				}
				case 13: {
					final int right = popSnapshot();
					pushValue(popSnapshot() & right);
					continue;
				}
				case 29: {
					pushValue(~popSnapshot());
					continue;
				}
				case 30: {
					pushValue(-popSnapshot());
					continue;
				}
				case 20: {
					final int right = popSnapshot();
					pushValue(popSnapshot() << right);
					continue;
				}
				case 21: {
					final int right = popSnapshot();
					pushValue(popSnapshot() >> right);
					continue;
				}
				case 7: {
					// Pop order means the script pushes the condition first, then the then-value,
					// then the else-value.
					final int elseValue = popSnapshot();
					final int thenValue = popSnapshot();
					final int condition = popSnapshot();
					pushValue((condition > 0) ? thenValue : elseValue);
					continue;
				}
				case 31: {
					pushValue(popSnapshot());
					continue;
				}
			}
		}
		result = popSnapshot();
		cacheValid[varnum] = true;
		cachedValues[varnum] = result;
		return result;
	}


	public static boolean isActive(final int objectnum) {
		return flags[objectnum] > 0;
	}

	public static boolean isSelected(final int objectnum) {
		return flags[objectnum] == 1;
	}

	// Actions as the key maps give them: 1 up, 2 down, 3 left, 4 right, 5 fire, 18 and 19 the
	// left and right soft keys.

	static boolean isUpPressed() {
		return isSelected(1);
	}

	static boolean isDownPressed() {
		return isSelected(2);
	}

	static boolean isLeftPressed() {
		return isSelected(3);
	}

	static boolean isRightPressed() {
		return isSelected(4);
	}

	static boolean isSelectPressed() {
		return isSelected(5) || isSelected(18);
	}

	static boolean isBackPressed() {
		return isSelected(19);
	}

	static boolean isAnyKeyPressed() {
		for (int i = 0; i < keyCount2; i++) {
			if (flags[i] == 1) {
				return true;
			}
		}
		return false;
	}

	private static boolean isItemVisible(final int i) {
		boolean b = true;
		if (screenId == 30) {
			if (itemState[i] != 0) {
				b = false;
			}
		}
		else if (itemState[i] != 0 && (itemState[i] != 1 || frameCounter2 % 8 >= 4)) {
			b = false;
		}
		return b;
	}


	// Marks an entry as unlocked; once entries 0..12 are all unlocked, entry 13 follows.
	private static boolean queueUnlock(final int menuindex)
	{
		// A duplicate unlock returns false and records nothing. Callers can compare count before
		// and after the call to see whether anything was added.
		if (isQueued(menuindex))
		{
			return false;
		}
		// Callers reset count first; see the purchase path in updateMenu.
		inputBuffer[count++] = menuindex;
		idleTicks |= (1 << menuindex);
		if (menuindex != 13)
		{
			for (int i = 0; i < 14; ++i)
			{
				if (i != 13)
				{
					if (!isQueued(i))
					{
						return true;
					}
				}
			}
			// For example, unlocking 12 when 0 to 11 are already set also queues 13, so count
			// rises by 2.
			queueUnlock(13);
		}
		return true;
	}


	static final boolean hasUnlockBit(int bit) {
		return (fillColorMask & 1 << bit) != 0x0;
	}

	private static boolean isQueued(final int menuindex) {
		return (idleTicks & 1 << menuindex) > 0;
	}

	private static boolean isItemReady(final int i) {
		return bestScores[i] == -2 && totalMedals >= levelTable[i][7];
	}

	private static boolean isCellFlagged(final int i) {
		return cellFlags[i][0][0] != 0;
	}


	public static void setFillColor(final int c) {
		// The refill is skipped only when the colour is unchanged and the buffer already exists.
		if (c == fillColor && clipBuffer != null) {
			return;
		}
		fillColor = c;
		if (clipBuffer == null) {
			clipBuffer = new int[256];
		}
		for (int i = 256; i > 0; --i) {
			clipBuffer[i - 1] = c;
		}
	}


	private static void resetText(final int s) {
		// Resets the animation counters so the new text starts from the beginning.
		animCounter = 0;
		animPhase = 0;
		musicName = expandTokens(getString(s));
	}


	// offset 0 initialises the screen, 4 handles input, 5 draws it.
	private static void updateMenu(final int offset) {
		if (offset == 0) {
			selectedRow = 0;
			scrollOffset = 0;
			subState2 = 0;
			for (int i = 0; i < 5; ++i) {
				// selectedOptions holds the option previewed for each of the 5 rows.
				// defaultStats[row][1] is the saved choice and defaultStats[row][0] is a bitmask
				// of owned options.
				selectedOptions[i] = defaultStats[i][1];
			}
			cursorX = screenLayouts[14][6][2];
			cursorY = screenLayouts[14][6][3];
		}
		if (offset == 4) {
			triggerAction(0);
			// The cursor follows the layout position of the selected row's record, selectedRow +
			// 6.
			cursorX = GameUtil.clampStep(cursorX, 5, screenLayouts[14][selectedRow + 6][2]);
			cursorY = GameUtil.clampStep(cursorY, 5, screenLayouts[14][selectedRow + 6][3]);
			switch (subState2) {
				case 0: {
					if (isLeftHeld()) {
						--selectedRow;
						if (selectedRow < 0) {
							selectedRow = 4;
						}
						else if (selectedRow < scrollOffset) {
							--scrollOffset;
						}
						triggerAction(11);
					}
					else if (isRightHeld()) {
						++selectedRow;
						if (selectedRow >= 5) {
							selectedRow = 0;
							scrollOffset = 0;
						}
						else if (selectedRow - scrollOffset >= 5) {
							++scrollOffset;
						}
						triggerAction(11);
					}
					else if (isAnyActionHeld()) {
						subState2 = 1;
						triggerAction(10);
					}
					else if (isSelected(19)) {
						triggerAction(12);
						startLevel(8);
						for (int i = 0; i < 5; ++i) {
							defaultStats[i][1] = selectedOptions[i];
						}
						saveState(false);
					}
					break;
				}
				case 1: {
					if (isAnyActionHeld()) {
						--selectedOptions[selectedRow];
						if (selectedOptions[selectedRow] < 0) {
							selectedOptions[selectedRow] = (byte)(optionLists[selectedRow].length - 1);
						}
						triggerAction(11);
					}
					else if (isFireKeyHeld()) {
						++selectedOptions[selectedRow];
						if (selectedOptions[selectedRow] >= optionLists[selectedRow].length) {
							selectedOptions[selectedRow] = 0;
						}
						triggerAction(11);
					}
					else if (isLeftHeld()) {
						// Leaving a row drops any unowned preview on it and restores the saved
						// choice.
						selectedOptions[selectedRow] = defaultStats[selectedRow][1];
						--selectedRow;
						if (selectedRow < 0) {
							selectedRow = 4;
						}
						else if (selectedRow < scrollOffset) {
							--scrollOffset;
						}
						triggerAction(11);
					}
					else if (isRightHeld()) {
						selectedOptions[selectedRow] = defaultStats[selectedRow][1];
						++selectedRow;
						if (selectedRow >= 5) {
							selectedRow = 0;
							scrollOffset = 0;
						}
						else if (selectedRow - scrollOffset >= 5) {
							++scrollOffset;
						}
						triggerAction(11);
					}
					else if (isAnyActionHeld()) {
						// An owned option is saved at once. An unowned one goes to the "not
						// enough" state 3 or to the purchase confirmation in state 2.
						if (isFlagSet(selectedRow, selectedOptions[selectedRow])) {
							subState2 = 0;
							defaultStats[selectedRow][1] = selectedOptions[selectedRow];
							return;
						}
						if (actionCount < optionCosts2[selectedRow][selectedOptions[selectedRow]]) {
							subState2 = 3;
							resetText(29);
						}
						else {
							subState2 = 2;
							setMessage(GameUtil.getLabel(optionCosts2[selectedRow][selectedOptions[selectedRow]]));
							resetText(32);
						}
						triggerAction(10);
					}
					else if (isSelected(19)) {
						subState2 = 0;
						if (!isFlagSet(selectedRow, selectedOptions[selectedRow])) {
							selectedOptions[selectedRow] = defaultStats[selectedRow][1];
						}
						triggerAction(12);
					}
					break;
				}
				case 2: {
					if (isSelected(18)) {
						final int rider = selectedRow;
						final int bike = selectedOptions[selectedRow];
						// Deducts the price, then sets bit `bike` in the owned mask.
						// defaultStats[rider][0] is a byte, so option indices must stay below 8.
						actionCount -= optionCosts2[rider][bike];
						final byte[] stats = defaultStats[rider];
						stats[0] |= (byte)(1 << bike);
						defaultStats[selectedRow][1] = selectedOptions[selectedRow];
						saveState(false);
						subState2 = 1;
						triggerAction(10);
						boolean complete = true;
						// The inner break leaves only the j loop; the outer loop ends through its
						// `complete` test.
						for (int k = 0; k < 5 && complete; ++k) {
							for (int j = 0; j < optionLists[k].length; ++j) {
								if ((defaultStats[k][0] & 1 << j) == 0x0) {
									complete = false;
									break;
								}
							}
						}
						if (complete) {
							// count is cleared so that count > 0 below means queueUnlock(12) added
							// something new.
							count = 0;
							queueUnlock(12);
							if (count > 0) {
								saveState(false);
								startLevel(-1);
							}
						}
					}
					else if (isSelected(19)) {
						subState2 = 1;
						triggerAction(12);
					}
					break;
				}
				case 3: {
					if (isAnyActionHeld()) {
						subState2 = 1;
						triggerAction(12);
					}
					break;
				}
			}
		}
		if (offset == 5) {
			final short[][] sd = screenLayouts[14];
			for (int l = 0, endl = sd.length; l < endl; ++l) {
				if (!processRecord(14, l)) {
					// Drawing stops as soon as screenId is no longer 12.
					if (screenId != 12) {
						return;
					}
					if (l == 3) {
						runScript(sd[l]);
					}
					if ((l == 44 || l == 45) && subState2 == 1) {
						runScript(sd[l]);
					}
					if (l == 4) {
						copyLayoutRecord(14, l);
						switch (subState2) {
							case 0: {
								hudData[8] = 1024;
								hudData[10] = 1025;
								break;
							}
							case 1: {
								hudData[8] = (short)(isFlagSet(selectedRow, selectedOptions[selectedRow]) ? 1024 : 4);
								hudData[10] = 1025;
								break;
							}
							case 2: {
								hudData[8] = 1026;
								hudData[10] = 1027;
								break;
							}
							case 3: {
								hudData[8] = 0;
								break;
							}
						}
						runScript(hudData);
					}
					if (l == selectedRow + 6) {
						final int x = cursorX;
						final int y = cursorY;
						final short spi = sd[l][5];
						// Each row owns a block of 4 sprite frames: row 4 at 16, row 3 at 12, row
						// 1 at 8, row 2 at 4 and row 0 at 0. Frames drawn later sit on top. An
						// option index of 4 or more would read the next row's block.
						sprites[spi].draw(graphics, 16 + selectedOptions[4], x, y, 0);
						sprites[spi].draw(graphics, 12 + selectedOptions[3], x, y, 0);
						sprites[spi].draw(graphics, 8 + selectedOptions[1], x, y, 0);
						sprites[spi].draw(graphics, 4 + selectedOptions[2], x, y, 0);
						sprites[spi].draw(graphics, 0 + selectedOptions[0], x, y, 0);
					}
					if (l >= 17 && l <= 21) {
						final int index = scrollOffset + l - 17;
						copyLayoutRecord(14, l);
						hudData[7] = (short)rowFrames[index];
						if (index != selectedRow) {
							// Rows other than the selected one use the next frame after
							// rowFrames[index].
							++hudData[7];
						}
						runScript(hudData);
					}
					if (l >= 22 && l <= 26) {
						final int index = scrollOffset + l - 22;
						boolean hasUnlocks = false;
						for (int j = 0; j < optionLists[index].length; ++j) {
							// The marker is drawn while the row still has at least one option that
							// is not owned.
							if ((defaultStats[index][0] & 1 << j) == 0x0) {
								hasUnlocks = true;
								break;
							}
						}
						if (hasUnlocks) {
							runScript(sd[l]);
						}
					}
					if (l == 28 && subState2 == 0) {
						copyLayoutRecord(14, l);
						// Shifts x by the measured width of the price minus 80.
						hudData[2] += measureText(1, slotCosts[selectedRow]) - 80;
						runScript(hudData);
					}
					if (l == 29 && subState2 == 0) {
						copyLayoutRecord(14, l);
						hudData[8] = (short)slotCosts[selectedRow];
						runScript(hudData);
					}
					if (l == 31 && subState2 == 1) {
						final int choice = selectedOptions[selectedRow];
						copyLayoutRecord(14, l);
						if (choice > 0) {
							// Moves the highlight by the offset of record choice + 32 from record
							// 32.
							hudData[2] += sd[choice + 32][2] - screenLayouts[14][32][2];
							hudData[3] += sd[choice + 32][3] - screenLayouts[14][32][3];
						}
						final int value = clock % 20;
						// clock % 20 folds into a 0..10..0 ramp over 20 ticks; for example 15
						// gives 5.
						hudData[7] = (short)GameUtil.lerp((value < 10) ? value : (20 - value), 10L, 128, 250);
						runScript(hudData);
					}
					if (l >= 32 && l <= 35 && subState2 == 1) {
						final int price = l - 32;
						if (price < optionLists[selectedRow].length) {
							copyLayoutRecord(14, l);
							if (price == defaultStats[selectedRow][1]) {
								// The saved choice uses frame 3 and every other option uses frame
								// 1.
								hudData[7] = 3;
							}
							else {
								hudData[7] = 1;
							}
							hudData[8] = (short)optionLists[selectedRow][price];
							runScript(hudData);
						}
					}
					if (l >= 36 && l <= 39 && subState2 == 1) {
						final int price = l - 36;
						if (price < optionLists[selectedRow].length && !isFlagSet(selectedRow, price)) {
							copyLayoutRecord(14, l);
							if (price == defaultStats[selectedRow][1]) {
								hudData[7] = 3;
							}
							else {
								hudData[7] = 1;
							}
							appendTextFromTable(GameUtil.getLabel(optionCosts2[selectedRow][price]), hudData);
						}
					}
					if (l >= 40 && l <= 43 && subState2 == 1) {
						final int price = l - 40;
						if (price < optionLists[selectedRow].length && !isFlagSet(selectedRow, price)) {
							runScript(sd[l]);
						}
					}
				}
			}
			if (subState2 == 2 || subState2 == 3) {
				updateAnimation();
			}
		}
	}


	public static void setMessage(final String m) {
		messages[0] = m;
		dialogOpen = true;
	}


	// Draws the scrolling text banner with the given index.
	private static void updateTicker(final int i) {
		setSlot(animBank[i], animBankB[i]);
		final int baseY = animOffset[i];
		switch (animState[i]) {
			case 1: {
				drawStringInLayer(animBank[i], animImages[i], animY[i], animX[i], animSpriteA[i]);
				break;
			}
			case 2: {
				// The timer rises by 2 per frame, so state 2 lasts 10 frames before scrolling
				// starts.
				++animTimer[i];
				++animTimer[i];
				if (animTimer[i] >= 20) {
					animState[i] = 3;
					animTimer[i] = 0;
				}
				drawLineAt(animY[i], 0, animHeight[i], 320);
				drawStringInLayer(animBank[i], animImages[i], animY[i], animX[i], animSpriteA[i]);
				break;
			}
			case 3: {
				boolean movedInY = true;
				if (animSpeed[i] > 0) {
					animOffset[i] -= animSpeed[i];
				}
				else if (animSpeed[i] < 0) {
					++animTimer[i];
					// A negative speed waits -speed frames, then moves one pixel per frame,
					// because the timer is not reset here.
					if (animTimer[i] >= -animSpeed[i]) {
						--animOffset[i];
					}
					else {
						movedInY = false;
					}
				}
				else {
					movedInY = false;
				}
				// Wrapping by period + gap keeps the offset inside one cycle.
				if (movedInY && animOffset[i] <= -animPeriod[i]) {
					animOffset[i] += animPeriod[i] + animGap[i];
				}
				drawLineAt(animY[i], 0, animHeight[i], 320);
				drawStringInLayer(animBank[i], animImages[i], animY[i] + baseY, animX[i], 6);
				final int nextY = animPeriod[i] + animGap[i] + baseY;
				// A second copy is drawn one period plus gap later so the loop shows no empty
				// stretch while it fits within animHeight.
				if (nextY < animHeight[i]) {
					drawStringInLayer(animBank[i], animImages[i], nextY + animY[i], animX[i], animSpriteA[i]);
					break;
				}
				break;
			}
		}
		clearScreen();
	}


	// offset 0 initialises the screen, 4 handles input, 5 draws it.
	private static void updateStats(final int offset) {
		if (offset == 0) {
			if (thresholds2 == null) {
				thresholds2 = new int[5];
				int tableIdx = 0;
				for (int i = 0; i < 5; ++i) {
					thresholds2[i] = 999;
					for (int j = 0; j < 5; ++j) {
						final int m = levelTable[tableIdx][7];
						// Each group threshold is the lowest levelTable[..][7] among its 5
						// entries. It is computed only once.
						thresholds2[i] = Math.min(thresholds2[i], m);
						++tableIdx;
					}
				}
			}
			if (percentTotals == null) {
				percentTotals = new int[5];
			}
			int tableIdx = 0;
			for (int i = 0; i < 5; ++i) {
				percentTotals[i] = 0;
				for (int j = 0; j < 5; ++j) {
					if (bestScores[tableIdx] > 0) {
						// Negative best scores, such as -2, are left out of the sum.
						percentTotals[i] += bestScores[tableIdx];
					}
					++tableIdx;
				}
				// The sum is scaled against 15. For example, scores 3, 3, 3, 2, 1 give 12 * 100 /
				// 15 = 80.
				percentTotals[i] = percentTotals[i] * 100 / 15;
			}
			if (baseScreen < 0) {
				baseScreen = 0;
				// Picks the first group whose threshold totalMedals meets; it stays 0 if none does.
				for (int k = 0; k < thresholds2.length; ++k) {
					if (totalMedals >= thresholds2[k]) {
						baseScreen = k;
						break;
					}
				}
			}
			clearFlags();
			drawCupTitle();
		}
		if (offset == 4) {
			if (isRightHeld()) {
				--baseScreen;
				if (baseScreen < 0) {
					baseScreen = thresholds2.length - 1;
				}
				drawCupTitle();
				triggerAction(11);
			}
			else if (isLeftHeld()) {
				++baseScreen;
				if (baseScreen >= thresholds2.length) {
					baseScreen = 0;
				}
				drawCupTitle();
				triggerAction(11);
			}
			else if (isAnyActionHeld()) {
				// A locked group cannot be entered.
				if (totalMedals < thresholds2[baseScreen]) {
					return;
				}
				startLevel(14);
				triggerAction(10);
			}
			else if (isSelected(19)) {
				startLevel(8);
				triggerAction(12);
			}
		}
		if (offset == 5) {
			final short[][] sd = screenLayouts[18];
			for (int l = 0, endl = sd.length; l < endl; ++l) {
				if (!processRecord(18, l)) {
					if (l >= 4 && l <= 8) {
						final int i = l - 4;
						// The selected group is skipped here and drawn after the others when l
						// reaches 8, so it appears on top.
						if (i != baseScreen) {
							copyLayoutRecord(18, l);
							if (totalMedals < thresholds2[i]) {
								hudData[7] = 30;
							}
							else {
								hudData[7] = 32;
							}
							runScript(hudData);
						}
						if (l == 8) {
							copyLayoutRecord(18, baseScreen + 4);
							if (totalMedals < thresholds2[baseScreen]) {
								hudData[7] = 31;
							}
							else {
								hudData[7] = 33;
							}
							runScript(hudData);
						}
					}
					if (l == 11) {
						updateTicker(0);
					}
					if (l == 15) {
						setSlot(1, 0);
						// A locked group shows its required score in dialog 282. An unlocked one
						// shows its completion percentage.
						if (totalMedals < thresholds2[baseScreen]) {
							setMessage(Integer.toString(thresholds2[baseScreen]));
							showDialog(282);
						}
						else {
							setMessage(Integer.toString(percentTotals[baseScreen]));
							runScript(sd[l]);
						}
					}
					if (l == 17) {
						copyLayoutRecord(18, l);
						if (totalMedals < thresholds2[baseScreen]) {
							hudData[8] = -1;
						}
						runScript(hudData);
					}
				}
			}
		}
	}
	private static boolean[] itemEnabled;
	static int baseLine;
	private static short slideTextX;
	static int jumpCount;
	static int trickCount;
	public static int resultTextIndex;
	private static int stylePoints;
	private static int landingCount;
	private static int penaltyLevel;
	private static int toastY;
	private static int toastHeight;
	private static int resultStep;
	private static int scoreTarget;
	private static int slideBikeX;
	private static int loadPhase;
	private static int scoreState;
	private static int scoreTimer;
	private static int selectedSlot;
	private static int loadingTotal;
	private static int loadingCount;
	private static String levelName;
	private static long raceFrames;
	private static int zoneIndex;
	private static short[] menuCommands;
	private static boolean[] menuButtonState;
	private static short[] carList;
	private static int nextMessageIndex;
	private static int[] scoreBreakdown;
	private static int[] scoreDisplay;
	private static int scoreFinalState;
	private static int scoreDoneState;
	public static boolean inputLocked;
	private static short[] infoRow;

	private static void runHelpScreen(int i) {
		if (i == 4 && !isUpPressed() && !isDownPressed()) {
			if (isSelectPressed()) {
				triggerAction(10);
				switch (menuCommands[0]) {
				case 1060:
					setScreen(23);
					break;

				default:
					break;
				}
			} else if (isSelected(19)) {
				queueRedraw();
				triggerAction(12);
			}
		}
		if (i == 5) {
			runRaceScreen(5);
			int j = screenLayouts[3].length;
			for (int k = 0; k < j; k++)
				if (!processRecord(3, k) && k == 5)
					drawSpriteRow(menuCommands, menuButtonState, 0,
							0, 3, k, -1, 7, -1, 8, -1, -1, 6, 4);
		}
	}

	private static void runTitleScreen(int i) {
		startLevel(i);
		nextScreen();
	}

	private static void runPageScreen(int i) {
		if (i == 0) {
			pageIndex = 0;
			refreshPage();
		}
		if (i == 4) {
			updateMenu();
			if (isLeftPressed()) {
				// Pages wrap through 0 to 5, shown as "1/6" to "6/6".
				pageIndex--;
				if (pageIndex < 0)
					pageIndex = 5;
				triggerAction(11);
				refreshPage();
			} else if (isRightPressed()) {
				pageIndex++;
				if (pageIndex >= 6)
					pageIndex = 0;
				triggerAction(11);
				refreshPage();
			} else if (isSelected(19)) {
				triggerAction(12);
				queueRedraw();
			}
		}
		if (i == 5) {
			handleState(27, 5);
			short rows[][] = screenLayouts[32];
			int k = rows.length;
			for (int l = 0; l < k; l++)
				if (!processRecord(32, l)) {
					if (l == 5) {
						copyLayoutRecord(32, l);
						hudData[8] = readLevelShortA();
						runScript(hudData);
					}
					if (l == 8)
						drawRowsAt(6, 121, 120, 3);
					if (l == 11)
						appendTextFromTable((new StringBuffer()).append(pageIndex + 1)
								.append("/6").toString(), rows[l]);
					if (l == 12 && isActive())
						runScript(rows[l]);
					if (l == 13 && isScrolling())
						runScript(rows[l]);
				}

		}
	}

	private static void runModeScreen(int i) {
		if (i == 0) {
			choiceCursor = mode;
			updateMenu2Helper();
		}
		if (i == 4) {
			updateMenu();
			if (isLeftPressed()) {
				triggerAction(11);
				choiceCursor--;
				if (choiceCursor < 0)
					choiceCursor = 1;
				updateMenu2Helper();
			} else if (isRightPressed()) {
				triggerAction(11);
				choiceCursor++;
				if (choiceCursor >= 2)
					choiceCursor = 0;
				updateMenu2Helper();
			} else if (isSelected(19)) {
				triggerAction(12);
				queueRedraw();
			} else if (isSelected(18)) {
				// modeChanged has to be computed before mode is overwritten with the choice.
				modeChanged = mode != choiceCursor;
				triggerAction(10);
				mode = choiceCursor;
				saveState(false);
				queueRedraw();
			}
		}
		if (i == 5) {
			handleState(27, 5);
			short rows[][] = screenLayouts[24];
			int k = rows.length;
			for (int l = 0; l < k; l++)
				if (!processRecord(24, l)) {
					if (l == 5) {
						copyLayoutRecord(24, l);
						// The two choices use text ids 1098 and 1100.
						hudData[8] = (short) ((choiceCursor << 1) + 1098);
						runScript(hudData);
					}
					if (l == 8)
						drawRowsAt(5, 125, 120, 3);
					if (l == 11 && isActive())
						runScript(rows[l]);
					if (l == 12 && isScrolling())
						runScript(rows[l]);
				}

		}
	}

	private static void runInfoScreen(int i) {
		if (i == 0)
			showMessage(infoLabelId, infoValueId);
		if (i == 5) {
			handleState(30, 5);
			int j = screenLayouts[26].length;
			for (int k = 0; k < j; k++)
				if (!processRecord(26, k)) {
					if (k == 0) {
						copyLayoutRecord(26, k);
						hudData[8] = (short) infoValueId;
						runScript(hudData);
					}
					if (k == 1)
						initElement(infoRow, 0, currentPlayer, 26, k, -1,
								2, -1, 3, -1, -1, 4, 4);
				}

		}
	}

	private static void runRaceScreen(int i) {
		if (i == 0)
			markSelectedFlag();
		if (i == 4) {
			GameObject.beginFrame();
			// While input is locked, this returns before raceFrames counts, so locked frames are
			// not race time.
			if (inputLocked) {
				handleGameOverHelper();
				return;
			}
			raceFrames++;
			boolean raceStopped;
			// The race clock only runs while forceRedraw is set; otherwise it stays at zero.
			if (!forceRedraw) {
				elapsedMs2 = 0L;
				raceStopped = false;
			} else {
				elapsedMs2 += frameDelta;
				switch (gameMode) {
				case 1:
					bestTime = levelTimeLimit - elapsedMs2;
					if (bestTime <= 0L) {
						startLevel(43);
						raceStopped = true;
					} else {
						raceStopped = false;
					}
					break;

				case 2:
					bestTime = levelTimeLimit - elapsedMs2;
					if (bestTime <= 0L) {
						setLevelActive(false);
						raceStopped = true;
					} else {
						// previous is the time left one frame later. Crossing a minute boundary
						// between the two gives one announcement. For example, 120010 ms left with
						// a 50 ms frame gives previous 119960, so "2:00" is announced.
						long previous = bestTime - frameDelta;
						if (bestTime >= 60000L) {
							long minutes = previous / 60000L;
							// announce each full minute left
							if (bestTime / 60000L > minutes) {
								triggerAction(30);
								showText((new StringBuffer(String
										.valueOf(getString(2066)))).append(" ")
										.append(GameUtil
												.formatLapTime((minutes + 1L) * 60000L))
										.toString());
							}
							raceStopped = false;
						} else if (bestTime >= 30000L && previous < 30000L) {
							triggerAction(30);
							showText((new StringBuffer(String
									.valueOf(getString(2066)))).append(" ")
									.append(GameUtil
											.formatLapTime(30000L))
									.toString());
							raceStopped = false;
						} else {
							raceStopped = false;
						}
					}
					break;

				default:
					raceStopped = false;
					break;
				}
			}
			if (raceStopped)
				return;
			if (!isPaused)
				triggerAction(frameWait);
			GameObject.updateAll();
			updateBanner();
			if (GameObject.isCrashed() && GameObject.gameLost)
				startLevel(28);
		}
		if (i == 5) {
			GameObject.noopStart();
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.drawAll();
			if (screenId == 27) {
				if (pendingEvent == 0 && GameObject.nitroFuel < 30)
					clearEvents();
				else {
					if (hoverIndex != -1) {
						drawProgressBar(4, 50, 50);
						drawMultilineText(0, getString(hoverIndex), 70, 50, 150, 6);
					}
					int j = camera.screenX;
					int k = camera.screenY;
					if (pendingEvent >= 0 && pendingEvent != 16) {
						// Outside mode 0, events 1 and 4 share frame 7 and event 2 uses frame 8.
						// Other events use their own number as the frame.
						if (mode != 0) {
							if (pendingEvent == 1 || pendingEvent == 4)
								paintSpriteAt(10, 7, frameCounter2, j, k, 0);
							else
							if (pendingEvent == 2)
								paintSpriteAt(10, 8, frameCounter2, j, k, 0);
							else
								paintSpriteAt(10, pendingEvent, frameCounter2,
										j, k, 0);
						} else
							paintSpriteAt(10, pendingEvent, frameCounter2, j, k, 0);
						switch (pendingEvent) {
						case 0:
							drawCenteredText(2094, j, k - 62);
							break;

						case 1:
							drawCenteredText(2092, j, k - 80);
							break;

						case 2:
							drawCenteredText(2088, j, k - 62);
							drawCenteredText(2089, j, k + 32);
							break;

						case 3:
							drawCenteredText(2091, j, k - 62);
							break;

						case 4:
							drawCenteredText(2093, j, k - 62);
							break;

						default:
							break;
						}
					}
				}
			}
			drawRaceOverlay();
			drawBanner();
			// The loadingTotal check keeps the percentage from dividing by zero.
			if (inputLocked && loadingTotal > 0)
				drawLoadingScreen(loadingCount * 100 / loadingTotal);
			if (screenId == 27) {
				if (pendingText != null) {
					// The toast rises 2 px per frame from y 240 and is dropped once it is fully
					// above the top edge.
					toastY -= 2;
					if (toastY < 0 - toastHeight)
						pendingText = null;
				}
				// outputBuffer is a queue read from index 0. Entry e picks string (e << 1) + 1102:
				// entry 3 gives 1108.
				if (pendingText == null && outputPos > 0) {
					setMessage(getString((outputBuffer[0] << 1) + 1102));
					pendingText = expandTokens(getString(1130));
					toastY = 240;
					toastHeight = setWidgetText(1, pendingText);

					GameUtil.removeElement(0, outputPos, outputBuffer);
					outputPos--;
				}
				if (pendingText != null) {
					runScript(screenLayouts[5][28]);
					setSlot(1, 0);
					drawStringInLayer(1, pendingText, toastY, 299, 6);
				}
			}
			if (screenId == 27 && !hasActive())
				drawScoreList();
		}
	}

	private static void runPauseScreen(int i) {
		if (i == 0) {
			triggerAction(17);
			stopMotor();

			markSelectedFlag();
		}
		if (i == 4) {
			GameObject.updateAll();
			if (getCurrentState() > 80 || getCurrentState() >= 4
					&& isSelected(5)) {
				handleGameOver();
				return;
			}
		}
		if (i == 5) {
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.drawAll();
			flashIndicator(28, 2068);
		}
	}

	private static void runStartScreen(int i) {
		if (i == 0) {
			SpritePlayer.clearEvents();
			if (bonusUnlocked) {
				triggerAction(6);
				if (getCurrentState() == 4)
					triggerAction(32);
			} else {
				triggerAction(7);
			}
			GameObject.nitroTimer = 0;
			GameObject.resetWheels();
			// Without the bonus, the race starts here and the slide setup below is never reached.
			if (!bonusUnlocked) {
				startLevel(33);
				resetGame(true);
				return;
			}
			GameObject.mainSprite.setAnim(20, -1);
			short textId = (short) (bonusUnlocked ? 1064 : 1065);
			short rows[][] = screenLayouts[6];
			rows[4][8] = textId;
			rows[5][8] = textId;
			// The offset starts at half the text width plus 120 and steps to 0 by 12 per tick,
			// sliding the text into place. A 100 px text starts at 170.
			scoreTarget = measureText(rows[4][7] >> 4, textId) / 2 + 120;
			slideTextX = -120;
			slideBikeX = -193;
		}
		if (i == 4) {
			if (bonusUnlocked && getCurrentState() == 4)
				triggerAction(32);
			scoreTarget = GameUtil.clampStep(scoreTarget, 12, 0);
			slideTextX = (short) GameUtil.clampStep(slideTextX,
					scrollSpeed, 375);
			slideBikeX = GameUtil.clampStep(slideBikeX, scrollSpeed, 302);
			if (getCurrentState() >= 20 && isSelected(5)) {
				triggerAction(10);
				if (difficulty == 0) {
					if (trainingMode)
						startCommand(5);
					else
						startCommand(8);
				} else
					startLevel(bonusUnlocked ? 34 : 33);
				GameObject.introPlaying = false;
			}
			GameObject.overlayFrame = 0;
			GameObject.selectedLevel = -1;
			GameObject.updateAll();
		}
		if (i == 5) {
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.drawAll();
			GameObject.nitroTimer = 0;
			GameObject.overlayFrame = 0;
			GameObject.selectedLevel = -1;
			short rows[][] = screenLayouts[6];
			int n = rows.length;
			for (int k = 0; k < n; k++)
				if (!processRecord(6, k)) {
					if (k == 2 || k == 3)
						if (getCurrentState() >= 10)
							runScript(rows[k]);
						else {
							// fade in during the first frames
							copyLayoutRecord(6, k);
							// Alpha ramps over the first 10 states: state 5 gives 127.
							hudData[7] = (short) ((getCurrentState() * 255) / 10);
							runScript(hudData);
						}
					if (k == 4) {
						copyLayoutRecord(6, k);
						hudData[2] += scoreTarget;
						runScript(hudData);
					}
					if (k == 8 && bonusUnlocked) {
						copyLayoutRecord(6, k);
						hudData[2] = slideTextX;
						runScript(hudData);
					}
					if (k == 9 && bonusUnlocked) {
						// GameObject.forceRedraw is set only around this one draw of the bike.
						GameObject.forceRedraw = true;
						camera.drawBike(slideBikeX, 280, true);
						GameObject.forceRedraw = false;
					}
					if (k == 10 && getCurrentState() >= 20)
						runScript(rows[k]);
				}

		}
	}

	private static void runCarScreen(int i) {
		if (i == 0) {
			// The enabled flags are built once, sized to carList, and kept between visits. Only
			// the three entries set below change on entry.
			if (itemEnabled == null) {
				itemEnabled = new boolean[carList.length];
				for (int k = 0; k < itemEnabled.length; k++)
					itemEnabled[k] = true;

			}
			// The two difficulty entries share one slot, whose id is switched to match the current
			// difficulty.
			for (int k = 0; k < carList.length; k++)
				switch (carList[k]) {
				case 2074:
				case 2075:
					carList[k] = (short) (difficulty != 0 ? 2074 : 2075);
					break;

				default:
					break;
				}
			boolean enabled;
			// These two entries can be picked only when the screen below on the stack is 27.
			if (peekStack() == 27)
				enabled = true;
			else
				enabled = false;
			itemEnabled[GameUtil.indexOf(carList, 2072)] = enabled;
			itemEnabled[GameUtil.indexOf(carList, 2073)] = enabled;
			itemEnabled[GameUtil.indexOf(carList, 1053)] = difficulty != 0;
			if (SpritePlayer.getState(1) != 10)
				SpritePlayer.stop(1);
			if (SpritePlayer.getState(2) != 10)
				SpritePlayer.stop(2);
			menuIndex = 0;
			String title = getString(difficulty == 0 ? 1036 : baseIndex + 1037);

			clearFlags();
			initFrame(
					0,
					112,
					47,
					128,
					20,
					6,
					64,
					2,
					(new StringBuffer()).append(getString(2077)).append(": ").append(levelName)
							.toString(), 1, 0);
			initFrame(1, 18, 52, 75, 20, 3, 37, -2, title, 1, 0);
		}
		if (i == 4)
			if (isUpPressed()) {
				// Moving skips disabled entries and wraps at both ends. At least one entry must be
				// enabled, or this loop never ends.
				do {
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = carList.length - 1;
				} while (!itemEnabled[menuIndex]);
				triggerAction(11);
			} else if (isDownPressed()) {
				do {
					menuIndex++;
					if (menuIndex == carList.length)
						menuIndex = 0;
				} while (!itemEnabled[menuIndex]);
				triggerAction(11);
			} else if (isSelected(19)) {
				queueRedraw();
				triggerAction(12);
			} else if (isSelectPressed() && itemEnabled[menuIndex]) {
				switch (carList[menuIndex]) {
				default:
					break;

				case 2072:
					infoLabelId = 8;
					infoValueId = 2135;
					setScreen(25);
					break;

				case 1053:
					setScreen(23);
					break;

				case 1063:
					infoLabelId = 9;
					infoValueId = 1059;
					setScreen(25);
					break;

				case 1062:
					setScreen(21);
					break;

				case 2074:
					infoLabelId = 5;
					infoValueId = 2132;
					setScreen(25);
					break;

				case 2075:
					infoLabelId = 7;
					infoValueId = 2134;
					setScreen(25);
					break;

				case 2076:
					infoLabelId = 6;
					infoValueId = 2133;
					setScreen(25);
					break;

				case 2073:
					infoLabelId = 4;
					infoValueId = 2131;
					setScreen(25);
					break;

				case 2071:
					queueRedraw();
					break;
				}
				triggerAction(10);
			}
		if (i == 5) {
			processPending();
			short rows[][] = screenLayouts[2];
			int n = rows.length;
			for (int k = 0; k < n; k++)
				if (!processRecord(2, k) && screenId == 30)
					switch (k) {
					default:
						break;

					case 4:
					case 6:
					case 12:
					case 13:
						runScript(rows[k]);
						break;

					case 5:
						updateAnimation(0);
						break;

					case 7:
						updateAnimation(1);
						break;

					case 8:
						drawSpriteRow(carList, itemEnabled, 0, menuIndex, 2, k,
								-1, 10, -1, 11, -1, -1, 9, 4);
						break;
					}

		}
	}

	private static void runLoadingScreen(int i) {
		if (i == 0) {
			applyConfig();
			stopPlayer(15);
			SpritePlayer.stop(1);
			SpritePlayer.stop(2);
			Thread.yield();
			markSelectedFlag();
			elapsed = 0;
			loadStep = -1;
			bonusUnlocked = false;
			camera.handleEvent(2);
		}
		if (i == 1)
			forceRedraw = true;
		if (i == 4) {
			if (finished)
				return;
			if (!isPaused)
				triggerAction(frameWait);
			elapsed += frameDelta;
			// The loader walks steps -1 to 3, resetting elapsed at each. Every step after -1 waits
			// 1500 ms, and loadPhase goes 2, 1, 0, 3. Step 3 starts level 27 and clears raceFrames
			// so the race counts from zero.
			switch (loadStep) {
			case -1:
				loadStep = 0;
				SpritePlayer.stop(1);
				SpritePlayer.stop(2);
				SpritePlayer.update();
				triggerAction(15);
				loadPhase = 2;
				elapsed = 0;
				Thread.yield();
				break;

			case 0:
				if (isTimeUp(1500L)) {
					loadStep = 1;
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					triggerAction(15);
					loadPhase = 1;
					elapsed = 0;
					Thread.yield();
				}
				break;

			case 1:
				if (isTimeUp(1500L)) {
					loadStep = 2;
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					triggerAction(15);
					loadPhase = 0;
					elapsed = 0;
					Thread.yield();
				}
				break;

			case 2:
				if (isTimeUp(1500L)) {
					loadStep = 3;
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					triggerAction(16);
					loadPhase = 3;
					elapsed = 0;
					Thread.yield();
				}
				break;

			case 3:
				if (isTimeUp(1500L)) {
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					startLevel(27);
					raceFrames = 0L;
					Thread.yield();
				}
				break;

			default:
				break;
			}
		}
		if (i == 5) {
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.drawAll();
			if (screenId == 31) {
				int x;
				// The loader sprite slides in from -50 to 120 over the first 100 ms and leaves
				// toward 290 after 500 ms.
				if (elapsed < 100)
					x = GameUtil.lerp(elapsed, 100L, -50, 120);
				else if (elapsed > 500)
					x = GameUtil.lerp(elapsed - 500, 100L, 120, 290);
				else if (elapsed > 600)
					return;
				else
					x = 120;
				paintSpriteAt(80, loadPhase, 0L, x, 120, 0);
			}
		}
	}

	private static void showStatusLine(int i) {
		int lineHeight = fonts[0].getLineHeight() + fonts[0].getLineSpacing();
		// The message area shows 72 / lineHeight lines: a 12 px line gives 6.
		startMessage(0, 1, i, 132, lineHeight, 72 / lineHeight);
	}

	private static void runOptionScreen(int i) {
		if (i == 0) {
			SpritePlayer.clearEvents();
			triggerAction(7);
			showStatusLine(randomRange(2059, 2064));
			clearFlags();
			initFrame(0, 47, 232, 75, 20, 3, 37, 2, getString(baseIndex + 1037), 1,
					0);
			// Layout 7 is shared with the result screen. Each screen writes its own text id into
			// row 2 on entry.
			screenLayouts[7][2][8] = 1065;
		}
		if (i == 4) {
			handleScrollInput();
			if (isSelected(18)) {
				triggerAction(10);
				loadFrames();
				return;
			}
			if (isSelected(19)) {
				triggerAction(12);
				if (trainingMode) {
					startCommand(5);
					return;
				}
				advancePhase();
				startCommand(8);
				return;
			}
		}
		if (i == 5)
			drawMenuItems();
	}

	private static void runResultScreen(int i) {
		if (i == 0) {
			SpritePlayer.clearEvents();
			triggerAction(6);
			showStatusLine(resultTextIndex + 2105);
			clearFlags();
			initFrame(0, 47, 232, 75, 20, 3, 37, 2, getString(baseIndex + 1037), 1, 0);
			screenLayouts[7][2][8] = 1064;
		}
		if (i == 4) {
			handleScrollInput();
			if (getCurrentState() > 20 && isAnyKeyPressed()) {
				triggerAction(10);
				// A second message shows once, then the index is cleared, so the next key press
				// ends with command 35.
				if (nextMessageIndex < 0)
					startCommand(35);
				else {
					showStatusLine(nextMessageIndex);
					nextMessageIndex = -1;
				}
			}
		}
		if (i == 5)
			drawMenuItems();
	}

	private static void runScoreScreen(int i) {
		if (i == 0) {
			scoreState = 0;
			scoreTimer = 0;
			resultStep = 1;
			long fastTime, slowTime;
			if (gameMode == 1 || gameMode == 2) {
				fastTime = 1000L * thresholds[1];
				slowTime = thresholds[3] * 1000L;
			} else {
				fastTime = 60000L;
				slowTime = 300000L;
			}
			// The time bonus is 2000 at or under fastTime, 200 at or over slowTime, and in between
			// it comes from GameUtil.lerp on the time past fastTime. Timed modes take the limits
			// from thresholds[1] and thresholds[3] in seconds; other modes use 60 s and 300 s.
			if (elapsedMs2 <= fastTime)
				scoreBreakdown[0] = 2000;
			else if (elapsedMs2 >= slowTime)
				scoreBreakdown[0] = 200;
			else
				scoreBreakdown[0] = GameUtil.lerp(elapsedMs2 - fastTime, slowTime - fastTime, 2000, 200);
			// Seconds are rounded to the nearest whole, then worth 10 each: 12499 ms gives 12 s
			// and 120 points, 12500 ms gives 13 s and 130 points.
			scoreBreakdown[1] = (int) (((elapsedTimeMs + 500L) / 1000L) * 10L);
			scoreBreakdown[2] = stylePoints;
			scoreBreakdown[3] = landingCount * 20;
			scoreBreakdown[4] = jumpCount * 10;
			scoreBreakdown[5] = trickCount * 20;
			scoreBreakdown[6] = penaltyLevel * -100;
			scoreBreakdown[7] = 0;
			// Entry 7 is the total of entries 0 to 6. It never goes below zero, even when
			// penalties at -100 each exceed the rest.
			for (int k = 0; k < 7; k++)
				scoreBreakdown[7] += scoreBreakdown[k];
			scoreBreakdown[7] = Math.max(0, scoreBreakdown[7]);

			for (int k = 0; k < 8; k++) {
				scoreDisplay[k] = 0;
			}

			// save with the new total, but keep the old one until the tally is shown
			int savedActionCount = actionCount;
			actionCount = Math.min(999999, actionCount + scoreBreakdown[7]);

			saveState(false);
			actionCount = savedActionCount;
		}
		if (i == 4) {
			triggerAction(0);
			scoreTimer++;
			if (scoreState != scoreDoneState) {
				if (isAnyKeyPressed()) {
					triggerAction(25);
					scoreState = scoreDoneState;
					resultStep = 8;
					for (int k = 0; k < 8; k++) {
						scoreDisplay[k] = scoreBreakdown[k];
					}
					actionCount = Math.min(999999, actionCount + scoreBreakdown[7]);
				}
			} else if (itemCount > 0 || count > 0) {
				if (isAnyKeyPressed()) {
					triggerAction(10);
					if (itemCount > 0)
						startLevel(36);
					else
						initSlots(inputBuffer);
				}
			} else if (isSelected(18)) {
				triggerAction(10);
				retryLevel();
			} else if (isSelected(19)) {
				triggerAction(12);
				startLevel(8);
			}
		}
		if (i == 5) {
			short rows[][] = screenLayouts[1];
			int n = rows.length;
			for (int k = 0; k < n; k++)
				if (!processRecord(1, k)) {
					if (k == 7 && medalCount > 0) {
						// Medals are 20 px apart and centred on x 118: three medals sit at 98, 118
						// and 138.
						int x = 118 - (((medalCount - 1) * 20) / 2);
						if (scoreState > 0) {
							for (int m = 0; m < medalCount; m++) {
								paintSpriteAt(63, 0, 0L, x, 74, 0);
								x += 20;
							}
						} else if (scoreState == 0) {
							Sprite medal = sprites[63];
							int m = 0;
							while (m < medalCount) {
								// Each medal starts 10 ticks after the one before it. Returning
								// here skips every later layout row for this frame.
								if (scoreTimer < m * 10)
									return;
								int age = scoreTimer - m * 10;
								if (age >= 10) {
									medal.paint(graphics, 0, 0, x, 74, 0);
									x += 20;
									m++;
									continue;
								}
								CanvasPainter g = graphics;
								// Show sprite with transparency. alpha is the percent
								int alpha = (age * 90) / 10 + 10;
								beginBlend(13);
								setAlpha(alpha);
								medal.paintBlended(g, 0, 0, x, 74, 0);
								endBlend(13);
								return;
							}
						}
					}
					if (k == 10 && medalCount <= 0)
						runScript(rows[k]);
					if (scoreState == 0) {
						scoreState = scoreFinalState;
						scoreTimer = 0;
					}
					// Layout rows 15 to 29 come in pairs for score rows 0 to 7: k 15 and 16 give
					// row 0, k 29 gives row 7, the total.
					if (k >= 15 && k <= 29) {
						int row = (k - 15) / 2;
						boolean settled;
						if (scoreState == scoreFinalState) {
							if (scoreBreakdown[row] == scoreDisplay[row]) {
								settled = true;
							} else {
								// A row that has not settled stops the draw for this frame. So
								// only the row in progress moves, with clampStep at 50 per tick
								// toward its breakdown value.
								scoreDisplay[row] = GameUtil.clampStep(scoreDisplay[row],
										50, scoreBreakdown[row]);
								settled = false;
							}
						} else {
							settled = true;
						}
						copyLayoutRecord(1, k);
						appendTextFromTable(GameUtil.getText(scoreDisplay[row], 1132), rows[k]);
						if (scoreState == scoreFinalState) {
							if (!settled)
								return;
							// resultStep starts at 1 and is one past the row being revealed. At k
							// 29 the total is reached, the tally is done and the total is added to
							// actionCount.
							if (row == resultStep - 1) {
								if (k == 29) {
									triggerAction(25);
									scoreState = scoreDoneState;
									scoreTimer = 0;
									int total = actionCount;
									actionCount = Math.min(999999,
											scoreBreakdown[row] + total);
								} else {
									triggerAction(28);
								}
								resultStep++;
								return;
							}
						}
					}
					if (k == 5 && scoreState == scoreDoneState
							&& itemCount == 0 && count == 0)
						runScript(rows[k]);
					if (k == 6
							&& (scoreState != scoreDoneState || itemCount > 0 || count > 0))
						runScript(rows[k]);
				}
		}
	}
    private static int completionPercent;
    private static int bikeCursor;
    private static int bikeScrollX;
    private static int bikeShopState;
    private static int trophyScrollTop;
    private static String[] resultValues;
    private static int loadBarWidth;
    private static int mainMenuCursor;
    private static int mainMenuTop;
    private static int optionsCursor;
    private static short[] mainMenuItems;
    private static int headerOffsetX;
    private static int settingsCursor;
    private static int settingsTop;
    private static int partCursor;
    private static int partShopState;
    private static int partTop;
    public static boolean highlightResult;
    private static int modeCursor;
    private static int aboutScroll;
    private static int aboutHeight;
    private static int trophyCursor;
    private static String aboutText;
    private static boolean stateBusy;
    private static boolean resultsReady;
    private static boolean trophySelectable;
    private static boolean trainingMode;
    private static boolean retryRequested;
    private static int[] transitionInfo;
    private static int stepCount;
    private static int playerPoints;
    private static int cash;
    private static int lastTrack;
    private static int[][] trackPoints;
    private static int depthLevel;
    private static boolean languageLoaded;
    private static short[] optionsItems;
    private static short[] modeItems;
    private static short[] settingsItems;
    private static int[][] bikeBaseStats;
    private static byte[][][] partStatBonus;
    private static short[] partIconFrames;
    private static short[] partNameIds;
    private static short[][] partOptionNames;
    private static byte[] partSelection;
    private static boolean soundPromptDone;
    private static int[] bikePrices;
    private static byte[] trackResults;
    private static byte[][][] bikeParts;
    private static short[] layoutItem;
    private static short[] yesNoItems;

    // eventCode 0: enter, 1: leave, 4: update/input, 5: draw, 7: release
    private static void handleState(int state, int eventCode) {
        // Each case is one screen. Event 4 reads input and event 5 draws the rows of that screen's
        // screenLayouts entry. A row is drawn by the code here only when processRecord returns false for
        // it.
        switch (state) {
            case 0:
                if (eventCode == 0) {
                    resultsReady = false;
                    loadBarWidth = 3;
                    loadProgress = -2;
                    if (transitionInfo[0] == 5) {
                        menuLabels = new String[4];
                        resultValues = new String[4];
                        switch (gameMode) {
                            case 0:
                            case 1:
                            case 2:
                                // Multiplying by 1000L does the arithmetic in long, so a large
                                // threshold cannot overflow int. Thresholds 1 to 4 are stored into
                                // rows 3 down to 0, so the order is reversed.
                                resultValues[3] = menuLabels[3] = GameUtil.formatLapTime(thresholds[1] * 1000L);
                                resultValues[2] = menuLabels[2] = GameUtil.formatLapTime(thresholds[2] * 1000L);
                                resultValues[1] = menuLabels[1] = GameUtil.formatLapTime(thresholds[3] * 1000L);
                                resultValues[0] = menuLabels[0] = GameUtil.formatLapTime(thresholds[4] * 1000L);
                                break;
                            case 3:
                                {
                                    resultValues[3] = GameUtil.getNumberText(thresholds[1]);
                                    resultValues[2] = GameUtil.getNumberText(thresholds[2]);
                                    resultValues[1] = GameUtil.getNumberText(thresholds[3]);
                                    String format = getScreenName(1078);
                                    // Each value is set as the message just before the format is
                                    // expanded, so each row's text is built from its own value.
                                    // Row 0 is not written in this branch and stays null.
                                    for (int row = 3; row > 0; row--) {
                                        setMessage(resultValues[row]);
                                        menuLabels[row] = expandTokens(format);
                                    }
                                    highlightResult = false;
                                    break;
                                }
                            default:
                                break;
                        }
                        // The header text id is 1036 for result type 0, otherwise 1037 plus the
                        // cup index.
                        screenLayouts[10][2][8] = (short) (gameMode == 0 ? 1036 : cupIndex + 1037);
                        // This offset is applied to row 6 when drawing. With a text width of 100
                        // it is -20, which moves that row 20 pixels left.
                        headerOffsetX = 80 - measureText(1, gameMode + 1043 - 1);
                    }
                    if (!languageLoaded) {
                        // Load failures are ignored here, so the screen keeps running even if the
                        // language or sprite resource did not load.
                        try {
                            loadResource(languageIndex + 157);
                        } catch (Throwable ignored) {}
                    }
                    if (sprites[1] == null) {
                        try {
                            loadResource(3);
                        } catch (Exception ignored) {}
                    }
                }
                if (eventCode == 4) {
                    // Until resultsReady is true, every update calls finishLoading. After that,
                    // the update acts on transitionInfo[0] instead.
                    if (resultsReady) {
                        if (transitionInfo[0] == 4) {
                            startLevel(transitionInfo[3]);
                        }
                        if (transitionInfo[0] == 5) {
                            setRaceActive(true);
                            // A retry rewinds the race and reloads the track named by column 18 of
                            // the current track's row, instead of starting a new level.
                            if (retryRequested) {
                                rewindRace();
                                setTrackLooping(indexOfValue(trackPoints[trackIndex][18]), false);
                            } else {
                                startLevel(transitionInfo[3]);
                            }
                            prepareRace();
                            // When column 15 is 0, the camera is focused on its own current
                            // position. Otherwise it is placed at columns 16 and 17. Both paths
                            // then reset and begin the race.
                            if (trackPoints[trackIndex][15] == 0) {
                                setCameraPosition(camera.posX, camera.posY);
                                resetGame(true);
                                beginRace();
                                break;
                            }
                            setCameraPosition(trackPoints[trackIndex][16], trackPoints[trackIndex][17]);
                            resetGame(true);
                            beginRace();
                        }
                        break;
                    }
                    try {
                        loadStep();
                    } catch (Exception ignored) {}
                }
                if (eventCode == 5) {
                    int progress;
                    // loadProgress starts at -2 on entry, and a negative value is drawn as an
                    // empty bar.
                    if (loadProgress < 0) {
                        progress = 0;
                    } else {
                        progress = loadProgress;
                    }
                    if (transitionInfo[0] == 5) {
                        short[][] rows = screenLayouts[10];
                        int length = rows.length;
                        for (int row = 0; row < length; row++) {
                            if (!processRecord(10, row)) {
                                if (row == 6) {
                                    copyLayoutRecord(10, row);
                                    layoutItem[2] += headerOffsetX;
                                    runScript(layoutItem);
                                }
                                if (row >= 9 && row <= 17 && gameMode != 0) {
                                    runScript(rows[row]);
                                }
                                if (row == 18) {
                                    copyLayoutRecord(10, row);
                                    // The bar scales progress to 240 pixels and never shrinks
                                    // below the width last drawn. With a total of 20, a progress
                                    // of 5 gives 60. loadTotal must not be zero when this runs.
                                    layoutItem[5] = (short) Math.max(progress * 240 / loadTotal, loadBarWidth);
                                    loadBarWidth = layoutItem[5];
                                    runScript(layoutItem);
                                }
                                if (row == 22) {
                                    runScript(rows[row]);
                                }
                            }
                        }
                        break;
                    }
                    drawLoadingBackground();
                    if (screenLayouts != null && screenLayouts[10] != null) {
                        int length = screenLayouts[10].length;
                        for (int row = 18; row < length; row++) {
                            if (!processRecord(10, row) && row == 18) {
                                copyLayoutRecord(10, row);
                                layoutItem[5] = (short) Math.max(progress * 240 / loadTotal, loadBarWidth);
                                loadBarWidth = layoutItem[5];
                                runScript(layoutItem);
                            }
                        }
                    }
                }
                break;
            case 1:
                // This runs for every event of the sound question, including draw and input, not
                // only on entry.
                stopSound(1);
                if (eventCode == 0) {
                    setActivePlayer(0, 129, 1026);
                    soundPromptDone = false;
                }
                if (eventCode == 4) {
                    int answered = 0;
                    // Only soft key 18 answers the question. Cursor 1 turns both music and sound
                    // on, and any other value turns both off.
                    if (isSelected(18)) {
                        if (currentPlayer == 1) {
                            musicEnabled = true;
                            soundEnabled = true;
                        } else {
                            musicEnabled = false;
                            soundEnabled = false;
                        }
                        answered = 1;
                    }
                    if (answered != 0) {
                        startLevel(2);
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[0].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(0, row) && row == 2) {
                            initElement(yesNoItems, 0, currentPlayer, 0, row, -1, 3, -1, 4, -1, -1, 5, 4);
                        }
                    }
                }
                break;
            case 2:
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isFireHeld()) {
                        startLevel(3);
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[21].length;
                    for (int row = 0; row < length; row++) {
                        processRecord(21, row);
                    }
                }
                break;
            case 3:
                if (eventCode == 0) {
                    if (mainMenuItems == null) {
                        (mainMenuItems = new short[8])[0] = 10;
                        mainMenuItems[1] = 11;
                        mainMenuItems[2] = 1062;
                        mainMenuItems[3] = 1053;
                        mainMenuItems[4] = 1054;
                        mainMenuItems = GameUtil.resizeShorts(mainMenuItems, 5);
                    }
                    mainMenuCursor = 0;
                    mainMenuTop = 0;
                    completionPercent = 0;
                    for (int track = 0; track < 25; track++) {
                        if (trackResults[track] > 0) {
                            completionPercent += trackResults[track];
                        }
                    }
                    // Only positive track results are counted, over tracks 0 to 24. A sum of 30
                    // gives 40 and a sum of 75 gives 100. A sum above 75 would give more than 100.
                    completionPercent = completionPercent * 100 / 75;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    // The list shows four rows starting at mainMenuTop. Moving up from the first
                    // item jumps to the last one. With 5 items, that makes the cursor 4 and the
                    // top 1.
                    if (isUpPressed()) {
                        if (--mainMenuCursor < 0) {
                            mainMenuCursor = mainMenuItems.length - 1;
                            if (mainMenuItems.length > 4) {
                                mainMenuTop = mainMenuItems.length - 4;
                            }
                        } else if (mainMenuTop > mainMenuCursor) {
                            mainMenuTop--;
                        }
                        triggerAction(11);
                    } else if (isDownPressed()) {
                        // Wrapping past the last item returns to the top. Otherwise the window
                        // scrolls down once the cursor reaches the fifth visible position.
                        if (++mainMenuCursor >= mainMenuItems.length) {
                            mainMenuCursor = 0;
                            mainMenuTop = 0;
                        } else if (mainMenuCursor - mainMenuTop >= 4) {
                            mainMenuTop++;
                        }
                        triggerAction(11);
                    } else if (isSelectPressed()) {
                        triggerAction(10);
                        switch (mainMenuItems[mainMenuCursor]) {
                            case 10:
                                {
                                    trainingMode = false;
                                    int track = 0;
                                    // first unlocked track that the player's points allow, else the last one
                                    while (true) {
                                        if (track >= 26) {
                                            track = -1;
                                            break;
                                        }
                                        if (trackResults[track] == -2 && playerPoints >= trackPoints[track][7]) {
                                            break;
                                        }
                                        track++;
                                    }
                                    if (track < 0) {
                                        track = lastTrack;
                                    }
                                    // Five tracks make a cup. Track 12 is cup 2, slot 2. Track 25
                                    // gives cup 5, slot 0.
                                    cupIndex = track / 5;
                                    raceInCup = track % 5;
                                    startRace(track);
                                    break;
                                }
                            case 11:
                                startLevel(8);
                                break;
                            case 15:
                                setScreen(18);
                                break;
                            case 1053:
                                startLevel(5);
                                break;
                            case 1054:
                                startLevel(6);
                                break;
                            case 1062:
                                startLevel(4);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[11].length;
                    for (int row = 0; row < length; row++) {
                        // The main menu list is drawn only while screenId is 3. So when state 18
                        // reuses this draw as its background, the menu frame appears without the
                        // list.
                        if (!processRecord(11, row) && row == 2 && screenId == 3) {
                            initElement(mainMenuItems, mainMenuTop, mainMenuCursor, 11, row, 3, 4, 5, 6, 9, 8, 7, 0);
                        }
                    }
                }
                break;
            case 4:
                if (eventCode == 0) {
                    optionsItems = new short[8];
                    optionsItems[0] = 1047;
                    optionsItems[1] = 1049;
                    optionsItems[2] = 1055;
                    optionsItems[3] = 1058;
                    optionsItems[4] = 1134;
                    int track = 0;
                    int anyPlayed;
                    while (true) {
                        // The extra item 1057 is added as the sixth entry only when some track's
                        // result differs from -2.
                        if (track >= trackResults.length) {
                            anyPlayed = 0;
                            break;
                        }
                        if (trackResults[track] != -2) {
                            anyPlayed = 1;
                            break;
                        }
                        track++;
                    }
                    int itemCount;
                    if (anyPlayed != 0) {
                        short[] items = optionsItems;
                        itemCount = 6;
                        items[5] = 1057;
                    } else {
                        itemCount = 5;
                    }
                    optionsItems = GameUtil.resizeShorts(optionsItems, itemCount);
                    optionsCursor = 0;
                    refreshOptionLabels(optionsItems);
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isSelectPressed()) {
                        // Both ids of each pair lead to the same toggle, so the item works
                        // whichever of its two labels is shown.
                        switch (optionsItems[optionsCursor]) {
                            case 1047:
                            case 1048:
                                {
                                    boolean enabled;
                                    if (!musicEnabled) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }
                                    musicEnabled = enabled;
                                    // Turning music off stops channel 1, and turning sound off
                                    // stops channel 0. Turning vibration on vibrates once.
                                    if (!enabled) {
                                        stopSound(1);
                                    }
                                    refreshOptionLabels(optionsItems);
                                    autoSave();
                                    break;
                                }
                            case 1049:
                            case 1050:
                                {
                                    boolean enabled;
                                    if (!soundEnabled) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }
                                    soundEnabled = enabled;
                                    if (!enabled) {
                                        stopSound(0);
                                    }
                                    refreshOptionLabels(optionsItems);
                                    autoSave();
                                    if (soundEnabled) {
                                        boolean savedMusic = musicEnabled;
                                        musicEnabled = true;
                                        musicEnabled = savedMusic;
                                    }
                                    // This returns instead of breaking, so toggling sound skips
                                    // the select action at the end of this block. The music flag
                                    // is put back to the value it had before.
                                    return;
                                }
                            case 1055:
                            case 1056:
                                {
                                    boolean enabled;
                                    if (!vibrationEnabled) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }
                                    vibrationEnabled = enabled;
                                    if (enabled) {
                                        stopMotor();
                                    }
                                    refreshOptionLabels(optionsItems);
                                    autoSave();
                                    break;
                                }
                            case 1057:
                                setScreen(19);
                                break;
                            case 1058:
                                startLevel(16);
                                break;
                            case 1134:
                                setScreen(44);
                                break;
                            default:
                                break;
                        }
                        triggerAction(10);
                    } else if (isBackPressed()) {
                        startLevel(3);
                        triggerAction(12);
                    } else if (isUpPressed()) {
                        triggerAction(11);
                        if (--optionsCursor < 0) {
                            optionsCursor = optionsItems.length - 1;
                        }
                    } else if (isDownPressed()) {
                        triggerAction(11);
                        if (++optionsCursor >= optionsItems.length) {
                            optionsCursor = 0;
                        }
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = screenLayouts[19];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(19, row) && screenId == 4) {
                            // These writes change the shared layout table in place. They repeat
                            // for every row of every draw while this screen is current.
                            rows[2][8] = 1062;
                            rows[5][6] = 112;
                            rows[8][6] = 100;
                            rows[8][7] = 6;
                            rows[7][3] = 214;
                            rows[4][10] = 1025;
                            if (row == 4 || row == 3) {
                                runScript(rows[row]);
                            }
                            if (row == 8) {
                                initElement(optionsItems, 0, optionsCursor, 19, row, -1, 9, -1, 10, -1, -1, 11, 4);
                            }
                        }
                    }
                }
                break;
            case 5:
                if (eventCode == 0) {
                    modeCursor = 0;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (!isUpPressed() && !isDownPressed()) {
                        if (isSelectPressed()) {
                            triggerAction(10);
                            switch (modeItems[modeCursor]) {
                                case 1060:
                                    startLevel(17);
                                    break;
                                case 1061:
                                    cupIndex = 0;
                                    trainingMode = true;
                                    // Training always runs on track 25 with the cup set to 0.
                                    startRace(25);
                                    break;
                                default:
                                    break;
                            }
                        } else if (isBackPressed()) {
                            triggerAction(12);
                            startLevel(3);
                        }
                    } else {
                        // The mode list is treated as having exactly two entries, so up or down
                        // just flips the cursor between 0 and 1.
                        modeCursor = 1 - modeCursor;
                        triggerAction(11);
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[16].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(16, row) && row == 8) {
                            initElement(modeItems, 0, modeCursor, 16, row, -1, 9, -1, 10, -1, -1, 11, 4);
                        }
                    }
                }
                break;
            case 6:
                if (eventCode == 0) {
                    setMessage(GloftMOTR.instance.getAppProperty("MIDlet-Version"));
                    aboutText = expandTokens(getScreenName(127));
                    setSlot(1, 0);
                    fonts[1].setLineSpacing(fonts[1].getLineSpacing() + 4);
                    // Element 0 of the wrap result is used as the line count. With 10 lines, a
                    // line height of 12 and spacing of 6, the height is 10 × 18 + 230 = 410.
                    // Scrolling starts there, so the text begins low and moves up.
                    aboutScroll = aboutHeight = fonts[1].wrapText(aboutText, 232)[0] * (fonts[1].getLineHeight() + fonts[1].getLineSpacing()) + 230;
                }
                if (eventCode == 1) {
                    aboutText = null;
                    fonts[1].clearWrap();
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isBackPressed()) {
                        startLevel(3);
                        triggerAction(12);
                        break;
                    }
                    if (isActive(8) || isActive(1)) {
                        // Keys 8 and 1 move the text back toward its start, 4 at a time, up to
                        // aboutHeight.
                        aboutScroll = GameUtil.clampStep(aboutScroll, 4, aboutHeight);
                        break;
                    }
                    // Without a key the text rises by 1 each update, and keys 14 and 2 make it
                    // rise by 4. Going below zero wraps it back to the start.
                    if (!isActive(14) && !isActive(2)) {
                        aboutScroll--;
                    } else {
                        aboutScroll -= 4;
                    }
                    if (aboutScroll < 0) {
                        aboutScroll = aboutHeight;
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[12].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(12, row) && row == 2) {
                            drawMultilineText(1, aboutText, 120, aboutScroll + 56, 232, 33);
                        }
                    }
                }
                break;
            case 8:
                if (eventCode == 0) {
                    settingsTop = 0;
                    // The cursor starts on item 20. If that item is at index 4 or later, the
                    // window is set so it is the last of four visible rows. Index 5 gives a top of
                    // 2.
                    if ((settingsCursor = GameUtil.indexOf(settingsItems, 20)) >= 4) {
                        settingsTop = settingsCursor - 3;
                    }
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isUpPressed()) {
                        if (--settingsCursor < 0) {
                            settingsCursor = settingsItems.length - 1;
                            if (settingsItems.length > 4) {
                                settingsTop = settingsItems.length - 4;
                            }
                        } else if (settingsTop > settingsCursor) {
                            settingsTop--;
                        }
                        triggerAction(11);
                    } else if (isDownPressed()) {
                        if (++settingsCursor >= settingsItems.length) {
                            settingsCursor = 0;
                            settingsTop = 0;
                        } else if (settingsCursor - settingsTop >= 4) {
                            settingsTop++;
                        }
                        triggerAction(11);
                    } else if (isSelectPressed()) {
                        triggerAction(10);
                        switch (settingsItems[settingsCursor]) {
                            case 16:
                                startLevel(9);
                                break;
                            case 17:
                                startLevel(10);
                                break;
                            case 18:
                                startLevel(12);
                                break;
                            case 19:
                                resetProgress((int[]) null);
                                break;
                            case 20:
                                startLevel(15);
                                break;
                            default:
                                break;
                        }
                    } else if (isSelected(19)) {
                        triggerAction(12);
                        startLevel(3);
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[13].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(13, row) && row == 6) {
                            initElement(settingsItems, settingsTop, settingsCursor, 13, row, 7, 8, 9, 10, 11, 12, -1, 0);
                        }
                    }
                }
                break;
            case 9:
                if (eventCode == 0) {
                    // 133 is the resting x of the bike preview, and each update moves bikeScrollX
                    // toward it by 10.
                    bikeScrollX = 133;
                    bikeCursor = selectedBike;
                    bikeShopState = 0;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    bikeScrollX = GameUtil.clampStep(bikeScrollX, 10, 133);
                    switch (bikeShopState) {
                        case 0:
                            if (isLeftPressed()) {
                                bikeScrollX = 133;
                                if (--bikeCursor < 0) {
                                    bikeCursor = 5;
                                }
                                // The new bike starts one slot (168 pixels) off to the side and
                                // slides back to 133. After a left press it starts at -35.
                                bikeScrollX -= 168;
                                triggerAction(11);
                                break;
                            }
                            if (isRightPressed()) {
                                bikeScrollX = 133;
                                if (++bikeCursor >= 6) {
                                    bikeCursor = 0;
                                }
                                bikeScrollX += 168;
                                triggerAction(11);
                                break;
                            }
                            if (isSelectPressed()) {
                                triggerAction(12);
                                // An owned bike is selected and saved at once. If cash is short,
                                // the bike goes to state 2 with dialog 29. Otherwise it goes to
                                // state 1, where dialog 30 asks for confirmation with the price
                                // set as the message.
                                if (isBikeOwned(bikeCursor)) {
                                    selectedBike = bikeCursor;
                                    startLevel(8);
                                    autoSave();
                                    break;
                                }
                                if (cash < bikePrices[bikeCursor]) {
                                    bikeShopState = 2;
                                    showDialog(29);
                                    break;
                                }
                                bikeShopState = 1;
                                setMessage(formatThousands(bikePrices[bikeCursor]));
                                showDialog(30);
                                break;
                            }
                            if (isSelected(19)) {
                                triggerAction(12);
                                startLevel(8);
                            }
                            break;
                        case 1:
                            if (isSelected(18)) {
                                int bike = bikeCursor;
                                // The price is taken from cash before the part entries of the new
                                // bike are initialised. The bought bike also becomes the selected
                                // one.
                                cash -= bikePrices[bike];
                                for (int part = 0; part < 5; part++) {
                                    bikeParts[bike][part][0] = 1;
                                    bikeParts[bike][part][1] = 0;
                                }
                                // As a byte, -1 has every bit set, so every option of part 1
                                // counts as owned on a new bike. The other four parts own only
                                // option 0 (mask 1), and each part's equipped option starts at 0.
                                bikeParts[bike][1][0] = -1;
                                selectedBike = bikeCursor;
                                autoSave();
                                bikeShopState = 0;
                                triggerAction(10);
                                break;
                            }
                            if (isBackPressed()) {
                                bikeShopState = 0;
                                triggerAction(12);
                            }
                            break;
                        case 2:
                            if (isSelectPressed()) {
                                bikeShopState = 0;
                                triggerAction(12);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = screenLayouts[15];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(15, row)) {
                            if (row >= 9 && row <= 14) {
                                int bike = row - 9;
                                copyLayoutRecord(15, row);
                                // Frames 0 to 3 mean, in order: not owned, not owned under the
                                // cursor, owned, and owned under the cursor.
                                int frame = isBikeOwned(bike) ? bike == bikeCursor ? 3 : 2 : bike == bikeCursor ? 1 : 0;
                                layoutItem[7] = (short) frame;
                                runScript(layoutItem);
                            }
                            if (row == 26) {
                                drawBikePreview(bikeScrollX, 262, bikeCursor);
                                if (bikeScrollX < 133) {
                                    // While sliding, the neighbouring bike is drawn one slot away.
                                    // Adding 6 before taking the remainder keeps the index
                                    // non-negative, so cursor 0 shows bike 5.
                                    drawBikePreview(bikeScrollX + 168, 262, (bikeCursor + 1) % 6);
                                } else if (bikeScrollX > 133) {
                                    drawBikePreview(bikeScrollX - 168, 262, (bikeCursor + 6 - 1) % 6);
                                }
                            }
                            if (row == 28 && !isBikeOwned(bikeCursor)) {
                                runScript(rows[row]);
                            }
                            if (row == 34 && !isBikeOwned(bikeCursor)) {
                                setMessage(formatThousands(bikePrices[bikeCursor]));
                                runScript(rows[row]);
                            }
                            if (row >= 22 && row <= 25) {
                                int stat = row - 22;
                                short x = rows[row][2];
                                short y = rows[row][3];
                                short width = rows[row][5];
                                short height = rows[row][6];
                                // The stat bar width is split into five units after a 4-pixel
                                // margin. A width of 104 gives 20. The value-100 bar is drawn
                                // first as the background.
                                int barWidth = (width - 4) / 5;
                                drawGauge(8421504, 100, x, y, barWidth, height);
                                // The reference value is the selected bike with its equipped
                                // parts. The compared bike gets part bonuses only if it is owned;
                                // otherwise its base stats are shown.
                                int currentValue = bikeBaseStats[selectedBike][stat];
                                for (int part = 0; part < 5; part++) {
                                    currentValue += partStatBonus[part][bikeParts[selectedBike][part][1]][stat];
                                }
                                int shownValue = bikeBaseStats[bikeCursor][stat];
                                if (isBikeOwned(bikeCursor)) {
                                    for (int part = 0; part < 5; part++) {
                                        shownValue += partStatBonus[part][bikeParts[bikeCursor][part][1]][stat];
                                    }
                                }
                                // The larger value is drawn first and the smaller drawn over it,
                                // so only the difference keeps the first bar's colour. When the
                                // values are equal, a single bar is drawn.
                                if (shownValue > currentValue) {
                                    drawGauge(65280, shownValue, x, y, barWidth, height);
                                    drawGauge(3444981, currentValue, x, y, barWidth, height);
                                } else if (shownValue < currentValue) {
                                    drawGauge(16711680, currentValue, x, y, barWidth, height);
                                    drawGauge(3444981, shownValue, x, y, barWidth, height);
                                } else {
                                    drawGauge(3444981, currentValue, x, y, barWidth, height);
                                }
                            }
                            if (row == 30 && screenId == 9) {
                                runScript(rows[row]);
                            }
                            if (row == 31 && screenId == 9) {
                                copyLayoutRecord(15, row);
                                switch (bikeShopState) {
                                    case 0:
                                        layoutItem[8] = (short) (isBikeOwned(bikeCursor) ? 1024 : 4);
                                        layoutItem[10] = 1025;
                                        break;
                                    case 1:
                                        layoutItem[8] = 1026;
                                        layoutItem[10] = 1027;
                                        break;
                                    case 2:
                                        layoutItem[8] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                runScript(layoutItem);
                            }
                        }
                    }
                    // The purchase and no-cash dialogs are drawn last, over the whole layout.
                    if (bikeShopState != 1 && bikeShopState != 2) {
                        break;
                    }
                    drawDialog();
                }
                break;
            case 10:
                if (eventCode == 0) {
                    partCursor = 0;
                    partTop = 0;
                    partShopState = 0;
                    for (int part = 0; part < 5; part++) {
                        // partSelection is a working copy of the equipped options. Going back from
                        // the part list writes it into the bike and saves.
                        partSelection[part] = bikeParts[selectedBike][part][1];
                    }
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    switch (partShopState) {
                        case 0:
                            if (isLeftPressed()) {
                                if (--partCursor < 0) {
                                    partCursor = 4;
                                } else if (partCursor < partTop) {
                                    partTop--;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isRightPressed()) {
                                if (++partCursor >= 5) {
                                    partCursor = 0;
                                    partTop = 0;
                                } else if (partCursor - partTop >= 5) {
                                    partTop++;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isSelectPressed()) {
                                partShopState = 1;
                                triggerAction(10);
                                break;
                            }
                            if (isBackPressed()) {
                                triggerAction(12);
                                startLevel(8);
                                for (int part = 0; part < 5; part++) {
                                    bikeParts[selectedBike][part][1] = partSelection[part];
                                }
                                autoSave();
                            }
                            break;
                        case 1:
                            if (isUpPressed()) {
                                // Browsing wraps in both directions over that part's option count.
                                if (--partSelection[partCursor] < 0) {
                                    partSelection[partCursor] = (byte) (partOptionNames[partCursor].length - 1);
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isDownPressed()) {
                                if (++partSelection[partCursor] >= partOptionNames[partCursor].length) {
                                    partSelection[partCursor] = 0;
                                }
                                triggerAction(11);
                                break;
                            }
                            // Leaving a part with left, right or back restores that part's preview
                            // to its equipped option. This keeps only the part under the cursor
                            // differing from what is equipped.
                            if (isLeftPressed()) {
                                partSelection[partCursor] = bikeParts[selectedBike][partCursor][1];
                                if (--partCursor < 0) {
                                    partCursor = 4;
                                } else if (partCursor < partTop) {
                                    partTop--;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isRightPressed()) {
                                partSelection[partCursor] = bikeParts[selectedBike][partCursor][1];
                                if (++partCursor >= 5) {
                                    partCursor = 0;
                                    partTop = 0;
                                } else if (partCursor - partTop >= 5) {
                                    partTop++;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isSelectPressed()) {
                                // Choosing an owned option equips it and returns to the part list.
                                // An unowned option leads to the purchase dialog, or to dialog 29
                                // if cash is short.
                                if (isPartOwned(selectedBike, partCursor, partSelection[partCursor])) {
                                    partShopState = 0;
                                    bikeParts[selectedBike][partCursor][1] = partSelection[partCursor];
                                    return;
                                }
                                if (cash < partPrices[partCursor][partSelection[partCursor]]) {
                                    partShopState = 3;
                                    showDialog(29);
                                } else {
                                    partShopState = 2;
                                    setMessage(formatThousands(partPrices[partCursor][partSelection[partCursor]]));
                                    showDialog(31);
                                }
                                triggerAction(10);
                                break;
                            }
                            if (isBackPressed()) {
                                partShopState = 0;
                                partSelection[partCursor] = bikeParts[selectedBike][partCursor][1];
                                triggerAction(12);
                            }
                            break;
                        case 2:
                            if (isSelected(18)) {
                                int bike = selectedBike;
                                int part = partCursor;
                                byte option = partSelection[partCursor];
                                // A purchase takes the price from cash, marks the option owned,
                                // equips it and saves, then goes back to browsing options.
                                cash -= partPrices[part][option];
                                byte[] partData = bikeParts[bike][part];
                                // byte 0 holds one owned bit per option
                                partData[0] = (byte) (1 << option | partData[0]);
                                bikeParts[selectedBike][partCursor][1] = partSelection[partCursor];
                                autoSave();
                                partShopState = 1;
                                triggerAction(10);
                                int checkedBike = 0;
                                int allOwned;
                                // The trophy check runs only when all six bikes are owned and
                                // every option of every part has its owned bit set on each of
                                // them.
                                scan: while (true) {
                                    if (checkedBike >= 6) {
                                        allOwned = 1;
                                        break;
                                    }
                                    if (!isBikeOwned(checkedBike)) {
                                        allOwned = 0;
                                        break;
                                    }
                                    for (int checkedPart = 0; checkedPart < 5; checkedPart++) {
                                        for (int checkedOption = 0; checkedOption < partOptionNames[checkedPart].length; checkedOption++) {
                                            if ((bikeParts[checkedBike][checkedPart][0] & 1 << checkedOption) == 0) {
                                                allOwned = 0;
                                                break scan;
                                            }
                                        }
                                    }
                                    checkedBike++;
                                }
                                if (allOwned != 0) {
                                    count = 0;
                                    checkTrophies(11);
                                    // The trophy is saved and shown only if checkTrophies raised
                                    // count above the zero set just before.
                                    if (count > 0) {
                                        autoSave();
                                        showTrophy(-1);
                                    }
                                }
                                break;
                            }
                            if (isBackPressed()) {
                                partShopState = 1;
                                triggerAction(12);
                            }
                            break;
                        case 3:
                            if (isSelectPressed()) {
                                partShopState = 1;
                                triggerAction(12);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = screenLayouts[20];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(20, row)) {
                            // When another screen is on top, drawing stops at the first row that
                            // processRecord does not handle. Any rows after it are left undrawn.
                            if (screenId != 10) {
                                return;
                            }
                            if (row == 3) {
                                runScript(rows[row]);
                            }
                            if ((row == 50 || row == 51) && partShopState == 1) {
                                runScript(rows[row]);
                            }
                            if (row == 4) {
                                copyLayoutRecord(20, row);
                                switch (partShopState) {
                                    case 0:
                                        layoutItem[8] = 1024;
                                        layoutItem[10] = 1025;
                                        break;
                                    case 1:
                                        layoutItem[8] = (short) (isPartOwned(selectedBike, partCursor, partSelection[partCursor]) ? 1024 : 4);
                                        layoutItem[10] = 1025;
                                        break;
                                    case 2:
                                        layoutItem[8] = 1026;
                                        layoutItem[10] = 1027;
                                        break;
                                    case 3:
                                        layoutItem[8] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                runScript(layoutItem);
                            }
                            if (row >= 22 && row <= 26) {
                                // Part rows map through partTop, so the part shown in row 22 is
                                // the one at index partTop.
                                int part = partTop + row - 22;
                                copyLayoutRecord(20, row);
                                layoutItem[7] = partIconFrames[part];
                                if (part != partCursor) {
                                    layoutItem[7]++;
                                }
                                runScript(layoutItem);
                            }
                            if (row >= 27 && row <= 31) {
                                int part = partTop + (row - 27);
                                int bike = selectedBike;
                                int option = 0;
                                // The marker row is drawn only when at least one option of that
                                // part has no owned bit.
                                while (true) {
                                    int hasUnowned;
                                    if (option < partOptionNames[part].length) {
                                        if ((bikeParts[bike][part][0] & 1 << option) != 0) {
                                            option++;
                                            continue;
                                        }
                                        hasUnowned = 1;
                                    } else {
                                        hasUnowned = 0;
                                    }
                                    if (hasUnowned != 0) {
                                        runScript(rows[row]);
                                    }
                                    break;
                                }
                            }
                            if (row == 33 && partShopState == 0) {
                                copyLayoutRecord(20, row);
                                layoutItem[2] += measureText(1, partNameIds[partCursor]) - 80;
                                runScript(layoutItem);
                            }
                            if (row == 34 && partShopState == 0) {
                                copyLayoutRecord(20, row);
                                layoutItem[8] = partNameIds[partCursor];
                                runScript(layoutItem);
                            }
                            if (row == 36 && partShopState == 1) {
                                int option = partSelection[partCursor];
                                copyLayoutRecord(20, row);
                                if (option > 0) {
                                    // The cursor item is moved by the offset between the chosen
                                    // option's row and option 0's row, 38. If row 38 sits at x 20
                                    // and row 40 at x 100, option 2 shifts the cursor by 80.
                                    layoutItem[2] += rows[option + 38][2] - screenLayouts[20][38][2];
                                    short[] item = layoutItem;
                                    short y = item[3];
                                    option += 38;
                                    item[3] = (short) (rows[option][3] - screenLayouts[20][38][3] + y);
                                }
                                // phase climbs 0 to 9 and the value passed falls back from 10 to
                                // 1, a 20-update cycle. That value out of 10 is mapped into
                                // 128..250 for layoutItem[7], so the highlight pulses.
                                int phase = frameCounter % 20;
                                layoutItem[7] = (short) GameUtil.lerp(phase < 10 ? (long) phase : 20 - phase, 10L, 128, 250);
                                runScript(layoutItem);
                            }
                            if (row >= 38 && row <= 41 && partShopState == 1) {
                                int option = row - 38;
                                if (option < partOptionNames[partCursor].length) {
                                    // Part 1 draws its options from the row 37 template. It moves
                                    // that template to each option slot and picks frame 2 for the
                                    // equipped option, 1 for the previewed one and 0 otherwise.
                                    if (partCursor == 1) {
                                        copyLayoutRecord(20, 37);
                                        if (option > 0) {
                                            layoutItem[2] += rows[option + 38][2] - screenLayouts[20][38][2];
                                            layoutItem[3] += rows[option + 38][3] - screenLayouts[20][38][3];
                                        }
                                        if (option == bikeParts[selectedBike][partCursor][1]) {
                                            layoutItem[7] = 2;
                                        } else if (option == partSelection[partCursor]) {
                                            layoutItem[7] = 1;
                                        } else {
                                            layoutItem[7] = 0;
                                        }
                                        // Each bike has four consecutive values here, one per
                                        // option. For example, bike 2 with option 1 gives 1 + 8 +
                                        // 1 = 10.
                                        layoutItem[6] = (short) (option + (selectedBike << 2) + 1);
                                        runScript(layoutItem);
                                    } else {
                                        copyLayoutRecord(20, row);
                                        if (option == bikeParts[selectedBike][partCursor][1]) {
                                            layoutItem[7] = 3;
                                        } else {
                                            layoutItem[7] = 1;
                                        }
                                        layoutItem[8] = partOptionNames[partCursor][option];
                                        runScript(layoutItem);
                                    }
                                }
                            }
                            if (row >= 42 && row <= 45 && partShopState == 1) {
                                int option = row - 42;
                                // Prices and their extra rows are shown only for options that are
                                // not owned.
                                if (option < partOptionNames[partCursor].length && !isPartOwned(selectedBike, partCursor, option)) {
                                    copyLayoutRecord(20, row);
                                    if (option == bikeParts[selectedBike][partCursor][1]) {
                                        layoutItem[7] = 3;
                                    } else {
                                        layoutItem[7] = 1;
                                    }
                                    appendTextFromTable(formatThousands(partPrices[partCursor][option]), layoutItem);
                                }
                            }
                            if (row >= 46 && row <= 49 && partShopState == 1) {
                                int option = row - 46;
                                if (option < partOptionNames[partCursor].length && !isPartOwned(selectedBike, partCursor, option)) {
                                    runScript(rows[row]);
                                }
                            }
                            if (row >= 12 && row <= 15) {
                                int stat = row - 12;
                                short x = rows[row][2];
                                short y = rows[row][3];
                                short width = rows[row][5];
                                short height = rows[row][6];
                                int barWidth = (width - 4) / 5;
                                drawGauge(8421504, 100, x, y, barWidth, height);
                                // Both totals start from the bike's base stat. One adds the
                                // equipped parts and the other adds the previewed selection.
                                int selectedValue = bikeBaseStats[selectedBike][stat];
                                int currentValue = selectedValue;
                                for (int part = 0; part < 5; part++) {
                                    currentValue += partStatBonus[part][bikeParts[selectedBike][part][1]][stat];
                                    selectedValue += partStatBonus[part][partSelection[part]][stat];
                                }
                                // If the preview is higher, the gain bar is drawn and then falls
                                // through to the common bar drawn over it, so only the gain stays
                                // visible. If it is lower, the common bar goes over the loss bar
                                // and continue skips that final draw.
                                if (selectedValue > currentValue) {
                                    drawGauge(65280, selectedValue, x, y, barWidth, height);
                                } else if (selectedValue < currentValue) {
                                    drawGauge(16711680, currentValue, x, y, barWidth, height);
                                    drawGauge(3444981, selectedValue, x, y, barWidth, height);
                                    continue;
                                }
                                drawGauge(3444981, currentValue, x, y, barWidth, height);
                            }
                        }
                    }
                    if (partShopState != 2 && partShopState != 3) {
                        break;
                    }
                    drawDialog();
                }
                break;
            case 11:
                if (eventCode == 0) {
                    trophyScrollTop = 0;
                    trophyCursor = 0;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    // In selectable mode the cursor moves and wraps, and the three-row window
                    // follows it. Otherwise only the window scrolls, wrapping when there are more
                    // than three trophies.
                    if (isUpPressed()) {
                        if (trophySelectable) {
                            triggerAction(11);
                            if (trophyCursor > 0) {
                                trophyCursor--;
                                if (trophyScrollTop > trophyCursor) {
                                    trophyScrollTop--;
                                }
                            } else {
                                // Moving up from the first entry goes to the last. With 5
                                // trophies, that makes the cursor 4 and the top 2.
                                trophyCursor = count - 1;
                                if (count > 3) {
                                    trophyScrollTop = count - 3;
                                }
                            }
                        } else if (trophyScrollTop > 0) {
                            trophyScrollTop--;
                            triggerAction(11);
                        } else if (count > 3) {
                            trophyScrollTop = count - 3;
                            triggerAction(11);
                        }
                    } else if (isDownPressed()) {
                        if (trophySelectable) {
                            triggerAction(11);
                            if (trophyCursor + 1 < count) {
                                if (++trophyCursor == trophyScrollTop + 3) {
                                    trophyScrollTop++;
                                }
                            } else {
                                trophyCursor = 0;
                                trophyScrollTop = 0;
                            }
                        } else if (trophyScrollTop + 3 < count) {
                            trophyScrollTop++;
                            triggerAction(11);
                        } else if (count > 3) {
                            trophyScrollTop = 0;
                            triggerAction(11);
                        }
                    } else if (isBackPressed()) {
                        startLevel(8);
                        triggerAction(12);
                    } else if (isFireHeld()) {
                        if (trophySelectable) {
                            showTrophy(inputBuffer[trophyCursor]);
                            triggerAction(10);
                        }
                    } else if (isSelected(18)) {
                        if (!trophySelectable) {
                            openTrophyList();
                            triggerAction(10);
                        } else {
                            showTrophy(inputBuffer[trophyCursor]);
                            triggerAction(10);
                        }
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = screenLayouts[30];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(30, row)) {
                            // This screen's own rows are drawn only while it is the current
                            // screen. Once screenId changes, the loop ends at the first row it
                            // would draw.
                            if (screenId != 11) {
                                break;
                            }
                            if (row >= 3 && row <= 5) {
                                int entry = trophyScrollTop + row - 3;
                                if (entry < count) {
                                    copyLayoutRecord(30, row);
                                    if (trophySelectable && entry == trophyCursor) {
                                        layoutItem[7] = 192;
                                    }
                                    runScript(layoutItem);
                                }
                            }
                            if (row >= 6 && row <= 9 && trophyScrollTop + row - 6 - 1 < count) {
                                runScript(rows[row]);
                            }
                            if (row >= 10 && row <= 12) {
                                int entry = trophyScrollTop + row - 10;
                                if (entry < count) {
                                    int highlighted;
                                    if (trophySelectable && entry == trophyCursor) {
                                        highlighted = 1;
                                    } else {
                                        highlighted = 0;
                                    }
                                    int trophy = inputBuffer[entry];
                                    copyLayoutRecord(30, row);
                                    // Frames 36 and 37 are an unlocked trophy, normal and
                                    // highlighted. Frames 38 and 39 are a locked one.
                                    int frame = isTrophyUnlocked(trophy) ? highlighted != 0 ? 37 : 36 : highlighted != 0 ? 39 : 38;
                                    layoutItem[7] = (short) frame;
                                    runScript(layoutItem);
                                }
                            }
                            if (row >= 13 && row <= 15) {
                                int entry = trophyScrollTop + row - 13;
                                if (entry < count) {
                                    // Each trophy has two consecutive text ids starting at 1102,
                                    // and the first one is the name. For example, trophy 3 uses
                                    // 1108.
                                    appendTextFromTable(getScreenName((inputBuffer[entry] << 1) + 1102), rows[row]);
                                }
                            }
                            // The scroll arrows are drawn only when there are more than three
                            // trophies.
                            if (row == 16 && count > 3) {
                                runScript(rows[row]);
                            }
                            if (row == 17 && count > 3) {
                                runScript(rows[row]);
                            }
                            if (row == 18) {
                                runScript(rows[row]);
                            }
                            if (row == 19) {
                                copyLayoutRecord(30, row);
                                if (trophySelectable) {
                                    layoutItem[8] = 1024;
                                    layoutItem[10] = 1025;
                                } else {
                                    layoutItem[8] = 8;
                                    layoutItem[10] = 9;
                                }
                                runScript(layoutItem);
                            }
                        }
                    }
                }
                break;
            case 12:
                updateState12(eventCode);
                break;
            case 13:
                updateState13(eventCode);
                break;
            case 14:
                updateState14(eventCode);
                break;
            case 15:
                if (eventCode == 0) {
                    trainingMode = false;
                    setActivePlayer(3, 33, 1026);
                    // When the track 25 result is 0, the question is skipped and training starts
                    // at once.
                    if (trackResults[25] == 0) {
                        startLevel(13);
                        startTraining();
                    }
                }
                if (eventCode == 5) {
                    int length = screenLayouts[25].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(25, row) && row == 2) {
                            initElement(yesNoItems, 0, currentPlayer, 25, row, -1, 3, -1, 4, -1, -1, 5, 4);
                        }
                    }
                }
                break;
            case 16:
                updateState16(eventCode);
                break;
            case 17:
                updateState17(eventCode);
                break;
            case 18:
                if (eventCode == 0) {
                    // This sets up the quit question, drawn over the main menu.
                    setupMessage(1, 1059);
                }
                if (eventCode == 5) {
                    // The main menu's draw pass is replayed first, so the quit question appears
                    // over it.
                    handleState(3, 5);
                    int length = screenLayouts[27].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(27, row) && row == 4) {
                            initElement(yesNoItems, 0, currentPlayer, 27, row, -1, 5, -1, 6, -1, -1, 7, 4);
                        }
                    }
                }
                break;
            case 19:
                updateState19(eventCode);
                break;
            case 20:
                updateState20(eventCode);
                break;
            case 21:
                updateState21(eventCode);
                break;
            case 22:
                updateState22(eventCode);
                break;
            case 23:
                updateState23(eventCode);
                break;
            case 24:
                updateState24(eventCode);
                break;
            case 25:
                updateState25(eventCode);
                break;
            case 26:
                if (eventCode == 0) {
                    openHelp();
                    // This sets bit 1 in the current screen's flags. The release event clears
                    // stateBusy.
                    cellFlags2[screenId][1] |= 1;
                }
                if (eventCode == 7) {
                    stateBusy = false;
                }
                break;
            case 27:
                runRaceScreen(eventCode);
                break;
            case 28:
                runPauseScreen(eventCode);
                break;
            case 29:
                runStartScreen(eventCode);
                break;
            case 30:
                runCarScreen(eventCode);
                break;
            case 31:
                runLoadingScreen(eventCode);
                break;
            case 33:
                runOptionScreen(eventCode);
                break;
            case 34:
                runResultScreen(eventCode);
                break;
            case 35:
                runScoreScreen(eventCode);
                break;
            case 36:
                updateState36(eventCode);
                break;
            case 37:
                runPlayState(eventCode);
                break;
            case 38:
                updateState38(eventCode);
                break;
            case 39:
                runRaceStep(eventCode);
                break;
            case 40:
                runSplashStep(eventCode);
                break;
            case 41:
                runPauseMenu(eventCode);
                break;
            case 42:
                runResultStep(eventCode);
                break;
            case 43:
                runExitPrompt(eventCode);
                break;
            case 44:
                languageMenu(eventCode);
                break;
            default:
                break;
        }
    }

    // Plain bodies for routines lost from this class: their callers are kept, their work is not known.
    static void advancePhase() {
    }

    static void beginRace() {
    }

    static void clearEvents() {
    }

    static void drawBackground() {
    }

    static void drawDialog() {
    }

    static void drawLoadingBackground() {
        clearScreen2();
    }

    static void drawScoreList() {
    }

    static void enterStartPhase() {
    }

    static void findNextSelectable() {
    }

    static void finishTransition() {
    }

    static void handleGameOverHelper() {
    }

    static void loadFrames() {
    }

    static void nextScreen() {
    }

    static void openHelp() {
    }

    static void openTrophyList() {
    }

    static void prepareQuit() {
    }

    static void prepareRace() {
    }

    static void prepareTextLines() {
    }

    static void processLoadQueue() {
    }

    static void refreshOptionText() {
    }

    static void refreshPage() {
    }

    static void resetBlockStates() {
    }

    static void resetLevelState() {
    }

    static void resetLevelView() {
    }

    static void onLoadStep() {
    }

    static void restartGame() {
        resetProgress();
    }

    static void retryLevel() {
    }

    static void rewindRace() {
    }

    static void startTraining() {
    }

    static void updateAnimation() {
    }

    static void updateEntryList() {
    }

    static void updateMenu2Helper() {
    }

    static void updateScript() {
    }

    static void updateScrollSpeed() {
    }

    static void updateTextScroll() {
    }

    static void updateTextSlots() {
    }

    static void updateMenu() {
    }

    static void addRotation(int degrees) {
    }

    static void awardAchievement(int id) {
    }

    static void beginBlend(int alpha) {
    }

    static void checkTrophies(int id) {
    }

    static void drawLayer(int layer) {
    }

    static void drawMenuFrame(int frame) {
    }

    static void endBlend(int alpha) {
    }

    static void notifyUnlock(boolean shown) {
    }

    static void refreshOptionLabels(short[] labels) {
    }

    static void setAlpha(int alpha) {
    }

    static void setMenuSelection(int index) {
    }

    static void setRaceActive(boolean active) {
    }

    static void showTrophy(int id) {
    }

    static void startRace(int track) {
        loadLevel(track);
        loadLevelData();
    }

    static void updateAnimation(int frame) {
    }

    static void drawNumber(String text) {
    }

    static void resetProgress(int[] progress) {
    }

    static void drawBikePreview(int x, int y, int bike) {
    }

    static void drawPanel(int x, int y) {
    }

    static void prepareTable(int table, int count) {
    }

    static void setupMenu(int menu, int selected) {
    }

    static boolean isScrolling() {
        return false;
    }

    static boolean isPageAvailable(int page) {
        return false;
    }

    static boolean isTrophyUnlocked(int trophy) {
        return false;
    }

    private static void updateState12(int eventCode) {
    }

    private static void updateState13(int eventCode) {
    }

    private static void updateState14(int eventCode) {
    }

    private static void updateState16(int eventCode) {
    }

    private static void updateState17(int eventCode) {
    }

    private static void updateState19(int eventCode) {
    }

    private static void updateState20(int eventCode) {
    }

    private static void updateState21(int eventCode) {
    }

    private static void updateState22(int eventCode) {
    }

    private static void updateState23(int eventCode) {
    }

    private static void updateState24(int eventCode) {
    }

    private static void updateState25(int eventCode) {
    }

    private static void updateState36(int eventCode) {
    }

    private static void updateState38(int eventCode) {
    }

    static final int[] eventSounds = new int[32];
    static final int[] backgroundIds = new int[32];
}
