package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import ext.api.base.Handle;
import java.util.Vector;

public final class World extends GLLib implements GameConfig {
    static int hudPosX;
    static int hudPosY;
    static Actor focusActor;
    static Area activeArea;
    static AnimPlayer hudAnim;
    static boolean hudVisible;
    static GameImage backgroundImage;
    static Area spawnArea;
    static GameImage foregroundImage;
    static boolean backgroundLoaded;
    static GameImage overlayImage;
    static boolean inputLocked;
    static boolean softKeysVisible;
    static GameImage splashImage;
    static int splashTimer;
    static int splashStep;
    static boolean splashDone;
    static boolean loadingDone;
    static boolean resourcesReady;
    public static Actor playerActor;
    static short[] menuItems;
    static int menuItemCount;
    static int menuSelection;
    static int menuFirstVisible;
    static int menuVisibleCount;
    static int menuPosX;
    static int menuPosY;
    public static int menuState;
    static AnimPlayer menuCursorAnim;
    static AnimPlayer menuArrowAnim;
    static int checkpointId;
    static int checkpointTimer;
    static TileLayer mainLayer;
    static int[][] layerData;
    static Handle[] handles;
    static String titleText;
    static String subtitleText;
    static short[] textPages;
    static int textPageIndex;
    static int textPosX;
    static int textPosY;
    static boolean textScrolling;
    public static boolean instanceCreated;
    private static int frameCounter;
    public static boolean paused;
    public static boolean interrupted;
    public static int viewWidth;
    public static int viewHeight;
    public static String messageText;
    public static int messageType;
    public static boolean messageModal;
    public static int messageTimer;
    public static int messageResult;
    public static short[] messageLines;
    public static int messageLineCount;
    public static int messageScroll;
    public static int messagePosX;
    public static int messagePosY;
    static int messageWidth;
    static int messageHeight;
    static int messageColor;
    static int messageFont;
    static int[] messageOptions;
    static int dialogPosX;
    static int dialogPosY;
    static boolean dialogOpen;
    static boolean dialogClosing;
    static int dialogTimer;
    public static int dialogResult;
    static int dialogAreaWidth;
    static int dialogAreaHeight;
    static int dialogStyle;
    static boolean dialogModal;
    static int dialogSelection;
    static String dialogTitle;
    static String dialogBody;
    static int dialogBoxWidth;
    static byte[] dialogBuffer;
    public static boolean dialogSkippable;
    public static boolean dialogAnimated;
    static int dialogLineIndex;
    static int dialogLineCount;
    static int dialogCharCount;
    public static boolean debugGhostMode;
    public static boolean debugShowPhysMap;
    public static boolean debugUnlockWeapons;
    public static boolean debugSaveCheckpoint;
    public static boolean debugShowActorInfo;
    public static boolean debugGameOver;
    public static boolean debugFinalMission;
    public static boolean debugDrawFps;
    public static boolean debugShowTimeExpense;
    public static boolean debugTimeReset;
    static int[] debugKeyBuffer;
    private static long lastFrameTime;
    static long frameTime;
    static boolean fpsVisible;
    static int[] fpsSamples;
    static TileLayer effectLayer;
    static boolean effectsEnabled;
    static boolean hudDirty;
    static int hudScore;
    static AnimPlayer hudScoreAnim;
    static int hudAmmo;
    static int hudHealth;
    static int hudLives;
    static int hudWeapon;
    static int hudTimer;
    static int hudBonus;
    static AnimPlayer hudHealthAnim;
    static AnimPlayer hudAmmoAnim;
    static AnimPlayer hudWeaponAnim;
    static String hudLabel;
    public static boolean debugShowMonkey;
    public static boolean debugInvincible;
    public static int cameraMode;
    public static int cameraTarget;
    static int cameraX;
    static int cameraY;
    static int cameraDestX;
    static int cameraDestY;
    static boolean cameraLocked;
    public static int cameraSpeedX;
    public static int cameraSpeedY;
    static boolean cameraShaking;
    public static int shakeX;
    public static int shakeY;
    public static int shakeTimer;
    public static int shakePower;
    public static int scrollMinX;
    public static int scrollMaxX;
    public static int scrollMinY;
    public static int scrollMaxY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    static Sprite[] tileSprites;
    static boolean mapLoaded;
    static int mapId;
    static byte[] mapData;
    static boolean cinematicSkippable;
    static int cinematicFrame;
    static short[] cinematicIds;
    static short[] cinematicTypes;
    static short[][][] cinematicTracks;
    static Actor[][] cinematicActors;
    static short[][][] cinematicKeys;
    static int[][][][] cinematicFrames;
    static TileLayer cinematicLayer;
    static int[] trackTimers;
    static int[] trackKeyIndices;
    static boolean[] trackActive;
    static int[] trackValues;
    static boolean cinematicResumed;
    static boolean cinematicOver;
    static AnimPlayer hintAnim;
    static AnimPlayer iconAnim;
    static int languageId;
    private static int touchX;
    private static int touchY;
    static int touchStartX;
    static int touchStartY;
    static int touchState;
    static int popupTextId;
    public static int worldWidth;
    public static int worldHeight;
    public static int tileCountX;
    public static int tileCountY;
    public static GameImage weaponImage;
    private static GameImage crosshairImage;
    public static int crosshairX;
    public static int crosshairY;
    public static int crosshairSize;
    public static int crosshairColor;
    public static int crosshairTimer;
    static int reloadTimer;
    static boolean reloading;
    static ScreenOverlay screenOverlay;
    static Actor targetActor;
    static Sprite[][] enemySprites;
    static boolean[][] enemySpriteLoaded;
    static Actor[] targetActors;
    static int targetCount;
    static int shopItem;
    static int shopPage;
    static int shopCount;
    public static int shopMoney;
    static GameImage shopImage;
    static Sprite shopFont;
    static int[] shopPrices;
    static int[][] shopStock;
    static DataPack[] shopPacks;
    static Sprite menuFont;
    static int menuTitleId;
    static int menuScroll;
    static int menuScrollTarget;
    static int menuTimer;
    static Handle activeHandle;
    static int handleState;
    static int shopSelection;
    public static int killCount;
    public static int bonusCount;
    static AnimPlayer bonusAnim;
    static short[] bonusList;
    static int levelWidth;
    static int levelHeight;
    public static Sprite[][] actorSprites;
    public static boolean[][] actorSpritesLoaded;
    public static Actor[] actors;
    static int actorCount;
    public static int actorLimit;
    public static Area[] areas;
    public static int areaCount;
    public static Actor[] enemies;
    public static int enemyCount;
    public static Actor[] allies;
    public static int allyCount;
    public static Effect[] effects;
    public static int effectListCount;
    public static Actor[] pickups;
    public static int pickupCount;
    public static Actor[] projectiles;
    public static int projectileCount;
    public static GameImage[] images;
    public static int imageCount;
    public static GameImage[] iconImages;
    public static int iconCount;
    public static Decoration[] decorations;
    static int currentLevel;
    static int levelProgress;
    static int checkpointIndex;
    static boolean levelStarted;
    static AnimPlayer introAnim;
    static AnimPlayer popupAnim;
    static AnimPlayer titleAnim;
    private static GameImage cursorImage;
    private static GameImage pointerImage;
    static GameImage loadingImage;
    private static GameImage arrowImage;
    private static GameImage frameImage;
    public static int decorationCount;
    public static Actor[] obstacles;
    public static int obstacleCount;
    public static Actor[] covers;
    public static int coverCount;
    public static Actor[] hostages;
    public static int hostageCount;
    public static Area[] zones;
    public static int zoneCount;
    static PlayerProfile profile;
    static DataPack mainPack;
    public static int levelTime;
    public static int levelKills;
    public static int levelShots;
    public static int levelHits;
    public static int levelHeadshots;
    public static int levelBonus;
    static int[] keyStates = new int[4];
    static int lastKey = -1;
    static int keyHoldTime = 0;
    static int musicVolume = 0;
    static int currentMusic = -1;
    static int pendingMusic = -1;
    /**
     * fonts and fontHeights are parallel with 2 entries each, so a fontIndex given to drawText
     * must be 0 or 1.
     */
    public static Sprite[] fonts = new Sprite[2];
    static int[] fontHeights = new int[2];
    static int[] softKeys = new int[4];
    public static Vector actorQueue;
    public static Vector renderList;
    public static Vector spawnQueue;
    public static Vector removeQueue;
    public static Vector eventQueue;
    static int layerCount;
    static int selectedIndex;
    static int hoveredIndex;
    static int popupSelection;
    static int pressedIndex;
    static int selectionTimer;
    static int targetX;
    static int targetY;
    static int targetTimer;
    static int targetType;
    static Vector bulletList;
    static Vector sparkList;
    static Vector smokeList;
    static Vector bloodList;
    static Vector debrisList;
    static Vector shellList;
    static Vector textList;
    static Vector scoreList;
    static Vector hitList;
    static Vector soundList;
    static Vector triggerList;
    static Vector timerList;
    static Vector messageList;
    static boolean needsRefresh;
    static Effect[] weaponEffects;
    static Vector effectQueue;
    static int spawnTimer;
    static int spawnIndex;
    static boolean spawnPaused;
    static boolean spawnDone;
    static boolean spawnForced;
    static int spawnCount;
    static boolean spawnEnabled;
    public static int[] weaponIds;
    public static int[] weaponClips;
    static int selectedWeapon;
    static int previousWeapon;
    static int pendingWeapon;
    static int primaryWeapon;
    static int secondaryWeapon;
    static int specialWeapon;
    static int meleeWeapon;
    static boolean weaponReady;
    static int fireTimer;
    static int fireCount;
    static int fireRate;
    static AnimPlayer fireAnim;
    static GameImage fireImage;
    static AnimPlayer reloadAnim;
    static int hitActor;
    static int hitZone;
    static int hitTimer;
    static int difficultyLevel;
    static boolean soundEnabled;
    static boolean vibrationEnabled;
    static int soundTimer;
    static boolean pendingResume;
    public static String pendingMessage;
    public static boolean firstLaunch;
    static byte[] saveData;
    static boolean saveDirty;
    static int saveSlot;
    public static int saveSize;
    static int loadStep;
    static boolean wrapEnabled;
    static int wrapWidth;
    static int wrapLines;
    static int wrapBreak;
    static int wrapOffset;
    static DataPack textPack;
    private static char[] sentenceMarks;
    private static int lineSpacing;
    private static byte[] charWidths;
    static int progressMax;
    private static int[] gradientColors;
    static int gradientIndex;
    static int fadeColor;
    static boolean fading;
    static int fadeTimer;
    static boolean fadeIn;
    private static int fadeSpeed;
    static int fadeAlpha;
    static boolean flashActive;
    static boolean flashWhite;
    static int[] particleX;
    static int[] particleY;
    static byte[] particleTypes;
    static byte[] particleLife;
    static boolean particlesActive;
    static int particleLimit;
    public static int particleCount;
    static int touchedButton;
    static int releasedButton;
    static int heldButton;
    static int lastButton;
    static int focusButton;
    private static int[] vibrationDurations;
    static int hudFlashTimer;
    static int hudFlashColor;
    static int hudIcon;
    static int hudIconFrame;
    static short hudValue;
    static int[] hudSlots;
    static int hudSlotCount;
    public static int hudMode;
    static int hudOffsetX;
    static int hudOffsetY;
    static boolean debugMenuEnabled;
    static final int[][] debugKeySequences;
    static final String[] debugOptionNames;
    static int[] debugOptionValues;
    static int debugSelection;
    private static String[] profileLabels;
    static long[] profileStartTimes;
    static long[] profileDurations;
    static byte[] scratchBuffer;
    static int currentCinematic;
    static boolean cinematicPaused;
    static boolean cinematicInputEnabled;
    static int letterboxHeight;
    static int letterboxTarget;
    static int letterboxSpeed;
    public static boolean hudEnabled;
    public static GameImage fadeImage;
    public static int fadeStep;
    public static int boxLeft;
    public static int boxTop;
    public static int boxRight;
    public static int boxBottom;
    public static int[] boxColors;
    static int pointerX;
    static int pointerY;
    static int dragStartX;
    static int dragStartY;
    static int dragX;
    static int dragY;
    static int dragTime;
    static int dragDistance;
    static String inputText;
    static String inputHint;
    private static int keyRepeatDelay;
    private static int keyRepeatRate;
    static int buttonWidth;
    static int buttonHeight;
    static int buttonX;
    static int buttonY;
    static AnimPlayer buttonAnim;
    static int buttonState;
    static boolean buttonHeld;
    static int buttonTimer;
    static final int buttonSize;
    static AnimPlayer buttonPressAnim;
    static int buttonBarY;
    static int menuTransition;
    private static boolean menuFirstFrame;
    static GameImage menuBackground;
    static GameImage menuFrame;
    static GameImage menuLogo;
    static GameImage menuArrow;
    static Actor menuActor;
    static AnimPlayer[] effectAnims;
    static int[] effectX;
    static int[] effectY;
    static int[] effectVx;
    static int[] effectVy;
    static byte[] effectTypes;
    static int[] effectTimers;
    static boolean[] effectActive;
    static int effectCount;
    static AnimPlayer impactAnim;
    static AnimPlayer muzzleAnim;
    static int lastEffect;
    static int[] weaponAmmo;
    static DataPack weaponPack;
    private static int[] trailPoints;
    static int trailIndex;
    static int pathIndex;
    static int[][] pathStates;
    static int pathX;
    static int pathY;
    static int pathStart;
    static int pathEnd;
    static boolean pathDone;
    static int waveId;
    static int waveTrigger;
    static int waveTimer;
    static int waveKills;
    static int waveSpawned;
    static int waveTotal;
    static DataPack wavePack;
    static int comboCount;
    static boolean comboActive;
    static boolean comboEnabled;
    static int comboTimer;
    private static int comboDuration;
    static int comboLevel;
    static int[] comboThresholds;
    static short[][][] levelSpawns;
    static short[][][] levelWaypoints;
    static Sprite[] levelSprites;
    static short[][] levelObjects;
    static short[][] levelTriggers;
    static AnimPlayer[] levelAnims;
    static int bossId;
    static int bossState;
    static int bossPhase;
    static int bossTimer;
    static int bossHealth;
    static int bossTarget;
    static boolean bossActive;
    public static int[] statValues;
    public static boolean[] statUnlocked;
    private static int[][] timingTable;
    static final int[][] scoreRules;
    static final int achievementCount;
    static byte[] achievements;
    static int achievementIndex;
    static int achievementStep;
    private static int[][] rankTable;
    public static int rankId;
    static int bonusX;
    static int bonusY;
    static int bonusType;
    static int bonusTimer;
    static int bonusValue;
    static int bonusFrame;
    static boolean bonusVisible;
    static short[] bonusItems;
    static short bonusId;
    static int bonusTotal;

    static {
        new Vector<>(10);
        actorQueue = new Vector<>(10);
        renderList = new Vector<>(20);
        spawnQueue = new Vector<>(10);
        removeQueue = new Vector<>(10);
        eventQueue = new Vector<>(10);
        new Vector<>(10);
        layerCount = 4;
        // These indices start at -1, meaning nothing is selected, hovered or pressed yet.
        selectedIndex = -1;
        hoveredIndex = -1;
        popupSelection = -1;
        pressedIndex = -1;
        selectionTimer = 0;
        targetX = -1;
        targetY = -1;
        targetTimer = 0;
        targetType = -1;
        bulletList = new Vector<>(5);
        sparkList = new Vector<>(5);
        smokeList = new Vector<>(5);
        bloodList = new Vector<>(5);
        debrisList = new Vector<>(5);
        shellList = new Vector<>(5);
        textList = new Vector<>(5);
        scoreList = new Vector<>(5);
        hitList = new Vector<>(5);
        soundList = new Vector<>(5);
        triggerList = new Vector<>(5);
        timerList = new Vector<>(5);
        messageList = new Vector<>(5);
        needsRefresh = true;
        weaponEffects = new Effect[4];
        effectQueue = new Vector<>(5);
        spawnTimer = 0;
        spawnIndex = 0;
        spawnPaused = false;
        spawnDone = false;
        spawnForced = false;
        spawnCount = 0;
        spawnEnabled = true;
        // Weapon ids and clips hold 4 slots each, the same size as weaponAmmo and weaponEffects.
        weaponIds = new int[4];
        weaponClips = new int[4];
        // All weapon slots start at -1, the same value resetGame restores for the four named
        // slots.
        selectedWeapon = -1;
        previousWeapon = -1;
        pendingWeapon = -1;
        primaryWeapon = -1;
        secondaryWeapon = -1;
        specialWeapon = -1;
        meleeWeapon = -1;
        weaponReady = true;
        fireTimer = 0;
        fireCount = 0;
        fireRate = 1;
        fireAnim = null;
        fireImage = null;
        reloadAnim = null;
        hitActor = -1;
        hitZone = -1;
        hitTimer = 0;
        difficultyLevel = 0;
        soundEnabled = true;
        vibrationEnabled = true;
        soundTimer = 0;
        pendingResume = false;
        pendingMessage = null;
        firstLaunch = true;
        // 154 bytes covers every offset resetGame writes, the highest being 151.
        saveData = new byte[154];
        saveDirty = true;
        saveSlot = -1;
        saveSize = 0;
        loadStep = 0;
        wrapEnabled = true;
        wrapWidth = 0;
        wrapLines = 0;
        wrapBreak = -1;
        wrapOffset = 0;
        textPack = null;
        sentenceMarks = new char[]{'.', '!', '?', ',', ':'};
        char[] cs = {'\uff1a', '\uff0c', '\u3002', '\uff1b', '\uff1f', '\uff01', '\uff09', '\u3001', '\uff1f', '\u201d'};
        char[] cs1 = {':', ',', '.', ';', '?', '!', ')'};
        lineSpacing = 2;
        charWidths = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 2, 2, 2, 2, 3, 5, 2, 2, 2, 2, 4, 3, 3, 5, 2,
                3, 2, 3, 3, 2, 2, 3, 3, 3, 5, 4, 3, 4};
        int baseValue = Tuning.baseValue;
        progressMax = 100;
        gradientColors = new int[240];
        gradientIndex = 0;
        // -16777216 is 0xFF000000.
        fadeColor = -16777216;
        fading = false;
        fadeTimer = 0;
        fadeIn = false;
        fadeSpeed = 4;
        fadeAlpha = 0;
        flashActive = false;
        flashWhite = false;
        // The particle arrays hold 30 slots, while particleLimit starts at 20.
        particleX = new int[30];
        particleY = new int[30];
        particleTypes = new byte[30];
        particleLife = new byte[30];
        particlesActive = false;
        particleLimit = 20;
        particleCount = 0;
        touchedButton = -1;
        releasedButton = -1;
        heldButton = -1;
        lastButton = -1;
        focusButton = -1;
        vibrationDurations = new int[]{4000, 2000};
        hudFlashTimer = 0;
        hudFlashColor = 0;
        hudIcon = -1;
        hudIconFrame = 19;
        hudValue = 0;
        hudSlots = new int[24];
        hudSlotCount = 4;
        hudMode = 0;
        hudOffsetX = 0;
        hudOffsetY = 0;
        debugMenuEnabled = true;
        debugKeySequences = new int[][]{{16, 7, 15, 13, 9}};
        debugOptionNames = new String[]{"Show me the Monkey", "Invincible", "Ghost Mode", "Show Phy Map", "Unlock Weapons",
                "Save Checkpoint", "Show BasicActor Info", "Game Over", "Goto Final Mission", "Draw FPS",
                "Show Time Expense", "Time Reset", "IGP END"};
        // There is one value per entry in debugOptionNames, and both have 13 entries.
        debugOptionValues = new int[13];
        debugSelection = 0;
        profileLabels = new String[]{"U_DRAW: ", "P_ACTORS: ", "P_STATIC: ", "P_OTHER: ", "U_OTHER: ", "U_AI: ", "U_LIST: ",
                "U_SOUND: "};
        // Start times and durations are sized to match the 8 profileLabels.
        profileStartTimes = new long[8];
        profileDurations = new long[8];
        int[] is = {2644, 1451, 1559, 373};
        // 20480 bytes is 20 KiB.
        scratchBuffer = new byte[20480];
        currentCinematic = -1;
        cinematicPaused = false;
        cinematicInputEnabled = true;
        letterboxHeight = 0;
        letterboxTarget = 0;
        letterboxSpeed = 0;
        hudEnabled = true;
        fadeImage = null;
        fadeStep = 1;
        // The default box spans 110 by 120 pixels, that is 150 - 40 by 180 - 60.
        boxLeft = 40;
        boxTop = 60;
        boxRight = 150;
        boxBottom = 180;
        boxColors = new int[4];
        pointerX = -1;
        pointerY = -1;
        dragStartX = 0;
        dragStartY = 0;
        dragX = 0;
        dragY = 0;
        dragTime = 0;
        dragDistance = 0;
        inputText = "";
        inputHint = "";
        keyRepeatDelay = 16;
        keyRepeatRate = 32;
        buttonWidth = 60;
        buttonHeight = 18;
        buttonX = 0;
        buttonY = 0;
        buttonAnim = null;
        buttonState = 0;
        buttonHeld = false;
        buttonTimer = 0;
        // buttonSize is static final, so it must be assigned exactly once, here.
        buttonSize = 64;
        buttonPressAnim = null;
        buttonBarY = 190;
        menuTransition = 0;
        menuFirstFrame = true;
        menuBackground = null;
        menuFrame = null;
        menuLogo = null;
        menuArrow = null;
        menuActor = null;
        // The effect arrays are parallel and all hold 15 slots, so an index valid in one is valid
        // in all.
        effectAnims = new AnimPlayer[15];
        effectX = new int[15];
        effectY = new int[15];
        effectVx = new int[15];
        effectVy = new int[15];
        effectTypes = new byte[15];
        effectTimers = new int[15];
        effectActive = new boolean[15];
        effectCount = 0;
        impactAnim = null;
        muzzleAnim = null;
        lastEffect = -1;
        weaponAmmo = new int[4];
        weaponPack = null;
        trailPoints = new int[]{15, 150, 15, 180, 30, 220, 70, 270, 95, 255, 120, 250, 140, 240, 120, 278, 135, 196, 115, 140};
        trailIndex = -1;
        int[] is1 = {0, 1, 2};
        int[] is2 = {10, 20, 30};
        pathIndex = -1;
        pathStates = new int[][]{{0, 0, 0, -1}, {0, 0, 0, -1}};
        pathX = 0;
        pathY = 0;
        pathStart = -1;
        pathEnd = -1;
        pathDone = false;
        waveId = -1;
        waveTrigger = -1;
        waveTimer = 0;
        waveKills = 0;
        waveSpawned = 0;
        waveTotal = 0;
        wavePack = null;
        comboCount = 0;
        comboActive = false;
        comboEnabled = true;
        comboTimer = 0;
        comboDuration = 240;
        comboLevel = 0;
        // The thresholds rise strictly: 1, 3, 6, 9, 12.
        comboThresholds = new int[]{1, 3, 6, 9, 12};
        levelSpawns = null;
        levelWaypoints = null;
        levelSprites = null;
        levelObjects = null;
        levelTriggers = null;
        levelAnims = null;
        bossId = -1;
        bossState = -1;
        bossPhase = -1;
        bossTimer = -1;
        bossHealth = -1;
        bossTarget = -1;
        bossActive = false;
        statValues = new int[20];
        statUnlocked = new boolean[20];
        // The first entry of each row equals its row index, 0 to 11, and rows carry different
        // numbers of values after it.
        timingTable = new int[][]{{0}, {1}, {2, 1000, 500, 1500, 4000}, {3, 2000, 1500, 3500, 5500},
                {4, 3000, 2000, 3500, 4500}, {5, 1000, 1000, 3000, 4500}, {6, 20000}, {7, 700}, {8, 800}, {9, 200},
                {10, 400}, {11, 500}};
        scoreRules = new int[][]{{2, 25, 25, 0, 0, 10, 15}, {3, 25, 25, 2, 3, 10, 20}, {4, 10, 10, 0, 0, 5, 5},
                {5, 15, 15, 0, 0, 5, 10}};
        // This matches the length of achievements and the 16 bytes resetGame clears from offset
        // 18.
        achievementCount = 16;
        achievements = new byte[16];
        achievementIndex = 0;
        achievementStep = 1;
        // The first entry of each row equals its row index, and the middle values rise: 800, 1000,
        // 1500.
        rankTable = new int[][]{{0, 800, 1}, {1, 1000, 2}, {2, 1500, 3}};
        rankId = -1;
        bonusX = 0;
        bonusY = 0;
        bonusType = 0;
        bonusTimer = 0;
        bonusValue = 0;
        bonusFrame = 0;
        bonusVisible = false;
        bonusItems = new short[4];
        bonusId = 0;
        bonusTotal = 0;
    }

    public World(Object owner, Object display) {
        super(owner, display);
        // This is set only after the superclass constructor returns, so it stays false if that
        // constructor throws.
        instanceCreated = true;
    }

    // Text in language 14 is wrapped to 100 pixels and lifted when it spans more than one line.
    private static void drawText(int fontIndex, int textId, int x, int y, int anchor) {
        // Only language 14 goes through wrapping. Every other language draws the string as a
        // single call at y.
        if (languageId == 14) {
            String s = getString(textId);
            // lines[0] holds the line count, which is also the count passed to drawPage.
            short[] lines = wrapText(fonts[fontIndex], s, 100);
            // Example: a string wrapped to 2 lines at y = 120 is drawn from y = 115, while a
            // single line stays at 120.
            int drawY = lines[0] > 1 ? y - 5 : y;
            fonts[fontIndex].drawPage(GLLib.graphics, s, lines, x, drawY, 0, lines[0], anchor);
        } else {
            drawString(fontIndex, getString(textId), x, y, anchor);
        }
    }

    private static void toggleObject(int objectId, boolean z) {
        // An id with no match gives a negative index and the call is ignored.
        int index = findObjectIndex(objectId);
        if (index >= 0) {
            // The flag passed is 8192, which is bit 13.
            setObjectFlag(index, 8192, z);
        }
    }

    public static void playMusic(int musicId, boolean loop) {
        // A musicId of -1 plays nothing and leaves currentMusic at its last value.
        if (musicId != -1) {
            playSound(0, musicId, loop);
            currentMusic = musicId;
        }
    }

    public static void startCinematic(int cinematicId, boolean z) {
        // This is cleared before the lookup, so an unknown id still leaves cinematicResumed false.
        cinematicResumed = false;
        short[] ids = cinematicIds;
        int index = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == cinematicId) {
                index = i;
                break;
            }
        }
        // An id not found in cinematicIds does nothing more, and a cinematic already running keeps
        // running.
        if (index >= 0) {
            // A cinematic still running is advanced and stopped first.
            if (!isCinematicDone()) {
                // The running cinematic gets one more frame before it is stopped.
                cinematicFrame++;
                stopCinematic();
            }
            currentCinematic = index;
            // Per-track state is reallocated to this cinematic's track count, so arrays from the
            // previous cinematic are never reused.
            cinematicFrame = 0;
            int length = cinematicTracks[currentCinematic].length;
            trackTimers = new int[length];
            trackKeyIndices = new int[length];
            trackActive = new boolean[length];
            for (int i = 0; i < length; i++) {
                short[] track = cinematicTracks[currentCinematic][i];
                // A track starts active only if track[0] is nonzero and bit 0 of track[1] is set.
                // A track with track[0] of 0 never starts active, whatever its flags.
                trackActive[i] = track[0] != 0 && (track[1] & 1) != 0;
                if (track[0] == 1) {
                    // A track with track[0] of 1 switches the camera to mode 3.
                    cameraMode = 3;
                } else if (track[0] == 2) {
                    // A track with track[0] of 2 needs a non-null actor in cinematicActors at the
                    // same index, or setState throws a NullPointerException.
                    cinematicActors[currentCinematic][i].setState(12);
                }
            }
            // Skipping needs both the caller's flag and a cinematic type above 1, so types 0 and 1
            // can never be skipped.
            cinematicSkippable = z && cinematicTypes[currentCinematic] > 1;
            if (cinematicSkippable) {
                setCinematicMode(1);
            }
            // pendingResume is consumed here, so it carries over into only one started cinematic.
            if (pendingResume) {
                pendingResume = false;
                cinematicResumed = true;
            }
        }
    }

    private static void showPopup(int textId, boolean z) {
        popupTextId = textId;
        // The dialog is opened before popupSelection is reset to GameConfig.POPUP_DEFAULT.
        openDialog(0, popupTextId, 160, 160, false);
        popupSelection = GameConfig.POPUP_DEFAULT;
        // z picks animation 0, otherwise animation 1.
        if (z) {
            popupAnim.setAnim(0, 1, true);
        } else {
            popupAnim.setAnim(1, 1, true);
        }
        popupAnim.setPosition(120, 172);
        // The global animation mode is set after the popup animation is placed at 120, 172.
        AnimPlayer.setGlobalMode(0);
        // Music 5 is played without looping and becomes currentMusic, replacing whatever id was
        // recorded there.
        playMusic(5, false);
    }

    // Resets the saved progress; a full reset also clears level, money, stats and achievements.
    private static void resetGame(boolean full) {
        // Bytes 3 and 4 are set to 1 on every reset, full or partial.
        saveData[3] = 1;
        saveData[4] = 1;
        // A partial reset keeps level, progress, money, kill and bonus counts and achievements. It
        // still clears the checkpoint, difficulty, weapon slots, loadout and inventory below.
        if (full) {
            saveData[7] = 1;
            currentLevel = 1;
            saveData[9] = 0;
            levelProgress = 0;
            saveData[14] = 0;
            PlayerProfile.money = 0;
            saveData[38] = 0;
            killCount = 0;
            saveData[42] = 0;
            bonusCount = 0;
            // Achievement bytes start at offset 18, one per achievement. With 16 entries they fill
            // offsets 18 to 33, so the array length has to stay in step with this save layout.
            for (int i = 0; i < achievements.length; i++) {
                saveData[i + 18] = 0;
                achievements[i] = 0;
            }
        }
        needsRefresh = true;
        saveData[8] = 1;
        saveData[11] = -1;
        checkpointIndex = -1;
        difficultyLevel = 0;
        saveData[10] = 1;
        checkpointId = 0;
        primaryWeapon = -1;
        secondaryWeapon = -1;
        specialWeapon = -1;
        meleeWeapon = -1;
        // refreshStatus runs after the fields above are reset but before the save writes below, so
        // it sees the reset values.
        refreshStatus(false);
        saveByte(13, (byte) difficultyLevel);
        // Bytes 46 to 53, eight in all, are zeroed one at a time.
        for (int i = 0; i < 8; i++) {
            saveByte(i + 46, (byte) 0);
        }
        // The writes that follow use fixed offsets 56, 100, 102, 140, 142 and 151 inside the
        // 154-byte saveData. Moving any of them changes the save layout.
        saveObject(56, new short[22]);
        // The loadout comes from DataPack.initialValue(0) and is written at offset 100, so the
        // profile and the save start from the same value.
        PlayerProfile.loadout = DataPack.initialValue(0);
        saveShort(100, PlayerProfile.loadout);
        // A fresh 9 by 2 inventory replaces the old one before it is saved at offset 102.
        PlayerProfile.inventory = new short[9][2];
        saveObject(102, PlayerProfile.inventory);
        saveShort(140, (short) 0);
        saveByte(142, (byte) 0);
        // These run on every reset, partial or full, and write 0 at offsets 14, 38 and 42, where a
        // full reset has also set single bytes above.
        saveInt(14, 0);
        saveInt(38, 0);
        saveInt(42, 0);
        // Offset 151 gets -1 rather than 0.
        saveShort(151, (short) -1);
    }
}
