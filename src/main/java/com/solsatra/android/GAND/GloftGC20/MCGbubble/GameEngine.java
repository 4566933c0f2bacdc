package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

import java.util.Random;

/**
 * PLAIN STAND-IN for the lost main class of this game (its loop, states, menus, aiming input, HUD
 * and loading). It keeps the members the folder calls: those whose meaning the callers fix (the
 * byte reader, random numbers, fixed-point angles, keys, the event queue, sounds, the draw effects
 * of SpriteSheet, placing units in an entity's slots) work; the game rules the callers leave open
 * do nothing. It loads a plain sheet and level (assets/bubble, written by the scripts beside them);
 * its loop drives the surviving sound queue, entity pool and bubble units, which fly, bounce, attach
 * and draw through SpriteSheet, and it draws plain shapes with the game's name and its current
 * state. Keys move between the menu and the play screen and aim and fire; a shot that makes a
 * same-coloured group of three or more pops it and scores, and an empty board ends the level and
 * goes back to the menu. Back or Quit ends it.
 */
public class GameEngine extends GameCanvas implements Runnable, ScreenBounds {

    /** The engine whose thread runs; an older thread stops once a newer engine is built. */
    private static GameEngine current;
    private final Display2 midlet;

    // Set by the carousel before the game starts
    public static boolean soundOff;
    public static boolean oreoOrAbove;

    // Set by GloftBUB2.startApp; -1 until the thread is started, and again after destroyApp
    static int launchState = -1;
    static int screenWidth = 240;
    static int screenHeight = 320;
    static byte[] keyStates = new byte[20];
    static byte[] keyEvents = new byte[20];
    private static final byte[] pendingKeyEvents = new byte[20];
    static Random random;

    // Drawing
    static CanvasPainter graphics;
    static SpriteSheet[] sprites = new SpriteSheet[50];
    static SpriteSheet[] fonts = new SpriteSheet[3];
    static int effectFlags;
    static int[][] effectParams = new int[16][3];
    static boolean effectHasAlpha;
    static int effectWidth;
    static int effectHeight;
    private static int blendColor;
    static int fieldPosition;
    static boolean needsRedraw;
    static boolean gameReady;
    static int loadState;
    static int defaultValueA;
    static int defaultValueB;
    static int[][] tables;

    // Angles have 1024 steps per turn; positions are 16.16 fixed point
    static int fullTurn = 1024;
    static int halfTurn = 512;
    static int quarterTurn = 256;
    static int curveResultX;
    static int curveResultY;

    // Play field and round state read and written by the units
    static int frameTime;
    static EntityData[] units = new EntityData[16];
    static int entityCount;
    static int currentPalette;
    static int currentWave;
    static int highWave;
    static int tickCount;
    static int worldOffset;
    static int[] rewards = new int[8];
    static boolean rewardPending;
    static boolean[] questDone = new boolean[3];
    static int questType;
    static int questActive;
    static boolean[] featureFlags = new boolean[7];
    static int[] timings = new int[8];
    static int[] counterStates = new int[16];
    static int rowNear;
    static int rowMid;
    static int rowFar;
    static int rowHigh;
    static int topLimit;
    static int dangerLine;
    static boolean warnBottom;
    static boolean shotHit;
    static int shotSpeed;
    static int goalX;
    static int goalY;
    static int bombCount;
    static boolean tutorialOn;
    static boolean tutorialDone;
    static int specialId = -1;
    static int hookState;
    static int leftWallWidth = 10;
    static int rightWallWidth = 10;
    static int totalBubbles;
    static int loadedBubbles;

    // Byte reader cursor of readByte/readShort/readInt
    static int readOffset;
    // Events posted by clearPending(id) and taken by hasEvent(id)
    private static int[] events = new int[32];
    private static int eventsQueued;

    // Fields reset by GloftBUB2.startApp, one a line
    static boolean paused;
    static int gameState;
    static int nextState;
    static int prevState;
    static boolean stateChanged;
    static boolean stateInitialized;
    static int stateTimer;
    static int frameCounter;
    static int tickCounter;
    static int keyPressed;
    static int keyReleased;
    static int lastKey = -1;
    static int heldKey = -1;
    static int keyRepeatTimer;
    static boolean redrawAll = true;
    static int menuIndex;
    static int menuCount;
    static boolean menuOpen;
    static boolean dialogOpen;
    static int scrollX;
    static int scrollY;
    static boolean loading;
    static int loadStep;
    static boolean firstRun = true;
    static int cameraX;
    static int cameraY;
    static int cameraSpeed;
    static Object backgroundImage;
    static Object fontImage;
    static Object textData;
    static Object menuItems;
    static Object menuLabels;
    static int selectedItem = -1;
    static int previousItem = -1;
    static boolean popupVisible;
    static int[] settings = new int[21];
    static Object saveData;
    static int[] scratchValues = new int[50];
    static int scratchCount;
    static int areaX;
    static int areaY;
    static int areaWidth;
    static int areaHeight;
    static int levelIndex;
    static boolean levelLoaded;
    static int worldIndex;
    static int stageIndex;
    static boolean bossLevel;
    static boolean bonusLevel;
    static int levelTimer;
    static int score;
    static Object scoreText;
    static int highScore;
    static boolean newHighScore;
    static int lives;
    static int continues;
    static int[] playerData = new int[4];
    static Object playerSprite;
    static Object enemySprite;
    static Object bubbleSprite;
    static Object itemSprite;
    static Object effectSprite;
    static Object hudSprite;
    static int spriteCount;
    static Object tileImages;
    static Object tileMap;
    static Object mapData;
    static Object mapLayer;
    static boolean mapLoaded;
    static boolean mapScrolling;
    static Object palette;
    static Object colorTable;
    static Object shadeTable;
    static int mapWidth;
    static int mapHeight;
    static boolean mapWrap;
    static int viewLeft;
    static int viewTop;
    static int viewRight;
    static int viewBottom;
    static int viewScale;
    static boolean viewLocked;
    static int shakeTimer;
    static int shakeX;
    static int shakeY;
    static int enemyCount;
    static int enemyAlive;
    static int enemyKilled;
    static int enemySpawnTimer;
    static int[] enemyTypes = new int[13];
    static int playerCount;
    static int[] playerX = new int[6];
    static int[] playerY = new int[6];
    static int[] playerState = new int[6];
    static byte[] playerDirection = new byte[6];
    static byte[] playerFrame = new byte[6];
    static byte[] playerLives = new byte[6];
    static int activePlayer;
    static short[] playerTimer = new short[6];
    static short[] playerSpeed = new short[6];
    static byte[] playerPower = new byte[6];
    static byte[] playerShots = new byte[6];
    static byte[] playerBonus = new byte[6];
    static int playerIndex;
    static short[] playerVelocityX = new short[6];
    static short[] playerVelocityY = new short[6];
    static byte[] playerJump = new byte[6];
    static byte[] playerFlags = new byte[6];
    static byte[] playerInvincible = new byte[6];
    static boolean playerDead;
    static boolean playerRespawning;
    static boolean playerWon;
    static int currentLevel = 1;
    static int levelProgress;
    static int levelBonus;
    static int levelTime;
    static byte[] levelFlags = new byte[20];
    static int bubbleCount;
    static int bubbleSpeed;
    static int bubbleTimer;
    static int bubbleLife;
    static int bubbleRange;
    static int itemCount;
    static int itemTimer;
    static int itemType;
    static int itemX;
    static int itemY;
    static int itemValue;
    static int fruitCount;
    static int fruitTimer;
    static int fruitType;
    static int comboCount;
    static int comboTimer;
    static int comboScore;
    static int chainCount;
    static int chainTimer;
    static int extendLetters;
    static int extendTimer;
    static int extendIndex;
    static boolean extendComplete;
    static boolean hurryUp;
    static int hurryTimer;
    static int hurryLevel;
    static int ghostTimer;
    static Object ghostSprite;
    static Object ghostData;
    static int waterX;
    static int waterY;
    static int waterTimer;
    static Object waterTiles;
    static Object fireTiles;
    static Object thunderSprite;
    static Object rainbowSprite;
    static int specialTimer;
    static int specialType;
    static Object specialData;
    static Object specialFlags;
    static int[][] objectTable = new int[3000][11];
    static int[][] eventTable = new int[50][11];
    static int objectCount;
    static int eventCount;
    static int eventIndex;
    static Object objectTypes;
    static Object objectStates;
    static int objectIndex;
    static Object objectNames;
    static int spawnCount;
    static int spawnTimer;
    static int spawnIndex;
    static int spawnDelay;
    static int waveIndex;
    static int waveCount;
    static int waveTimer;
    static int waveDelay;
    static int bossHealth;
    static int bossMaxHealth;
    static int bossState;
    static int bossTimer;
    static int bossX;
    static int bossY;
    static int bossPhase;
    static int bossAttack;
    static int bossHitTimer;
    static int bossSpeed;
    static int bossDirection;
    static int bossFrame;
    static int bossPattern;
    static int[] bossParts = new int[8];
    static int[] bossHitbox = new int[4];
    static int[] scorePair = new int[2];
    static int[] livesPair = new int[2];
    static int[] levelPair = new int[2];
    static int[] bonusPair = new int[2];
    static int bonusCount;
    static int bonusTimer;
    static int bonusType;
    static int bonusScore;
    static int bonusX;
    static int bonusY;
    static int bonusIndex;
    static int bonusDelay;
    static Object menuBackground;
    static Object menuTitle;
    static Object menuArrows;
    static Object menuFrame;
    static Object menuIcons;
    static Object menuButtons;
    static boolean menuAnimating;
    static int menuAnimTimer;
    static boolean menuScrolling;
    static int menuScrollOffset;
    static int menuScrollTarget;
    static int menuScrollSpeed;
    static int menuFirstVisible;
    static int menuVisibleCount;
    static Object helpImage;
    static Object helpText;
    static int helpPage;
    static int helpPageCount;
    static int helpScroll;
    static int optionIndex;
    static int optionCount;
    static boolean optionChanged;
    static int languageSelection;
    static int languageChoices;
    static int volumeLevel;
    static int vibrationLevel;
    static int brightnessLevel;
    static int difficulty;
    static int controlScheme;
    static int soundIndex;
    static int musicIndex;
    static int musicTimer;
    static int creditsOffset;
    static Object creditsImage;
    static int creditsTimer;
    static int creditsLine;
    static int creditsCount;
    static int aboutPage;
    static boolean aboutVisible;
    static Object aboutText;
    static boolean confirmVisible;
    static Object confirmImage;
    static Object confirmText;
    static int confirmIndex;
    static int confirmResult;
    static int confirmTimer;
    static Object messageText;
    static Object messageLines;
    static int messageTimer;
    static int messageIndex;
    static Object stringTable;
    static Object stringOffsets;
    static Object stringData;
    static Object fontSmall;
    static Object fontLarge;
    static int fontHeight;
    static int fontSpacing;
    static int textX;
    static int textY;
    static boolean textCentered;
    static Object loadingImage;
    static int loadingProgress;
    static Object splashImage;
    static Object logoImage;
    static int splashTimer;
    static int splashState;
    static int logoTimer;
    static int logoAlpha;
    static int fadeLevel;
    static int fadeTarget;
    static int fadeSpeed;
    static int fadeColor;
    static int transitionTimer;
    static int transitionType;
    static Object resourceData;
    static Object resourceOffsets;
    static int resourceIndex;
    static int resourceCount;
    static int animFrame;
    static int animTimer;
    static int animSpeed;
    static int animIndex;
    static int blinkTimer;
    static int blinkState;
    static Object cursorImage;
    static int cursorX;
    static int cursorY;
    static int cursorFrame;
    static int cursorTimer;
    static int cursorTarget;
    static int[] cursorBounds = new int[4];
    static boolean cursorVisible;
    static BubbleEntity[] sceneGrids = new BubbleEntity[10];
    static byte[][] tileMatrix = new byte[10][10];
    static int tileCount;
    static int tileIndex;
    static int tileX;
    static int tileY;
    static int[] rowStarts = new int[16];
    static int[] rowEnds = new int[16];
    static int rowCount;
    static int rowIndex;
    static int[] columnCounts = new int[7];
    static byte[][] columnTypes = new byte[7][20];
    static byte[][] columnColors = new byte[7][20];
    static byte[][] columnStates = new byte[7][20];
    static int[][] columnValues = new int[7][20];
    static int columnIndex;
    static BubbleEntity[] arrowGrids = new BubbleEntity[3];
    static int arrowIndex;
    static Object arrowData;
    static int aimAngle;
    static int aimSpeed;
    static int aimTimer;
    static Object shotPath;
    static Object shotPathX;
    static Object shotPathY;
    static int shotX;
    static int shotY;
    static int shotDx;
    static int shotDy;
    static int shotColor;
    static int shotState;
    static Object nextBubble;
    static int nextColor;
    static int launchTimer;
    static int launchCount;
    static int launchDelay;
    static int dropRows;
    static int dropTimer;
    static Object dropData;
    static int dropCount;
    static int fallCount;
    static int fallTimer;
    static int fallSpeed;
    static int fallX;
    static int fallY;
    static int fallIndex;
    static int popCount;
    static int popTimer;
    static int popIndex;
    static int popScore;
    static int popCombo;
    static Object popList;
    static int popDelay;
    static int matchCount;
    static int matchColor;
    static int matchIndex;
    static int floatCount;
    static int floatTimer;
    static int floatIndex;
    static int ceilingLevel;
    static int ceilingTimer;
    static int ceilingDelay;
    static int ceilingOffset;
    static int warningTimer;
    static int warningLevel;
    static int warningBlink;
    static boolean warningActive;
    static int roundNumber;
    static int roundTimer;
    static int roundScore;
    static int roundBonus;
    static int roundShots;
    static int roundTime;
    static int roundState;
    static int clearTimer;
    static int clearBonus;
    static int clearState;
    static int clearIndex;
    static boolean clearShown;
    static boolean gameOver;
    static boolean gameWon;
    static Object resultData;
    static int resultTimer;
    static int resultState;
    static int resultIndex;
    static boolean resultShown;
    static int rankIndex;
    static int rankScore;
    static int rankTimer;
    static int rankState;
    static boolean rankEntered;
    static int nameIndex;
    static Object nameChars;
    static Object rankNames;
    static boolean recordsLoaded;
    static int recordIndex;
    static int recordCount;
    static int recordScore;
    static int recordLevel;
    static int recordTimer;
    static int pageIndex;
    static int pageCount;
    static int pageTimer;
    static int pageOffset;
    static Object powerSprite;
    static Object powerData;
    static BubbleEntity[] powerGrids = new BubbleEntity[10];
    static BubbleEntity[] powerIcons = new BubbleEntity[10];
    static int[] powerX = new int[10];
    static int[] powerY = new int[10];
    static byte[] powerType = new byte[10];
    static byte[] powerState = new byte[10];
    static int[] powerTimer = new int[10];
    static boolean[] powerActive = new boolean[10];
    static byte[] powerLevel = new byte[10];
    static boolean[] powerUnlocked = new boolean[10];
    static byte[] stageFlags = new byte[16];
    static byte[][] stageLayouts = new byte[16][12];
    static int[][] stageValues = new int[16][12];
    static byte[] stageScores = new byte[48];
    static int stageCount;
    static int stageCursor;
    static int stageTimer;
    static int stageUnlocked;
    static int stageStars;
    static Object stageImage;
    static Object stageIcons;
    static int mapCursorX;
    static int mapCursorY;
    static int mapOffsetX;
    static int mapOffsetY;
    static int mapZoom;
    static int mapTimer;
    static int mapState;
    static int mapTarget;
    static int mapPath;
    static Object mapNodes;
    static int mapNodeCount;
    static int mapNodeIndex;
    static boolean mapMoving;
    static int mapMoveTimer;
    static Object mapImage;
    static int avatarX;
    static int avatarY;
    static boolean avatarVisible;
    static Object avatarSprite;
    static boolean tutorialShown;
    static int tutorialStep;
    static Object tutorialText;
    static int tutorialTimer;
    static int hintIndex;
    static int hintTimer;
    static int hintX;
    static int hintY;
    static int hintState;
    static int arrowX;
    static int arrowY;
    static int arrowFrame;
    static int arrowTimer;
    static int arrowDirection;
    static int pointerX;
    static int pointerY;
    static int pointerState;
    static int pointerTimer;
    static Object pointerData;
    static int touchCount;
    static Object touchX;
    static Object touchY;
    static Object touchState;
    static int dragX;
    static int dragY;
    static int dragStartX;
    static int dragStartY;
    static int dragState;
    static byte[] achievementFlags = new byte[22];
    static byte[] achievementShown = new byte[22];
    static int achievementIndex;
    static int achievementTimer;
    static int achievementCount;
    static Object achievementText;
    static Object achievementIcons;
    static boolean achievementPopup;
    static Object trophyImage;
    static Object trophyNames;
    static Object trophyTexts;
    static Object trophyValues;
    static Object trophyStates;
    static Object trophyIcons;
    static Object trophyFrame;
    static int trophyIndex;
    static int trophyCount;
    static int trophyTimer;
    static int trophyScroll;
    static Object shopItems;
    static Object shopPrices;
    static Object shopImage;
    static Object shopIcons;
    static Object soundFiles;
    static Object soundTypes;
    static Object soundData;
    static Object soundPlayers;
    static Object musicPlayer;
    static Object musicData;
    static Object sampleNames;
    static Object sampleData;
    static Object samplePlayers;
    static Object sampleTypes;
    static Object sampleFlags;
    static int soundVolume;
    static int musicVolume;
    static int soundQueueCount;
    static byte[] soundQueue = new byte[20];
    static int[] soundQueueTimes = new int[20];
    static short[] soundQueueDelays = new short[20];
    static byte[] soundQueuePriority = new byte[20];
    static int soundQueueIndex;
    static int soundQueueTimer;
    static int[] soundQueueIds = new int[20];
    static int vibrateTime;
    static int vibrateTimer;
    static int particleCount;
    static int particleTimer;
    static int particleIndex;
    static int particleColor;
    static int particleSpeed;
    static int particleLife;
    static int particleType;
    static Object particleData;
    static int explosionX;
    static int explosionY;
    static int explosionTimer;
    static int explosionFrame;
    static Object explosionList;
    static Object explosionTypes;
    static int sparkleX;
    static int sparkleY;
    static int sparkleTimer;
    static int sparkleFrame;
    static boolean sparkleActive;
    static boolean[] modeUnlocked = new boolean[6];
    static int modeIndex;
    static int modeCount;
    static Object modeNames;
    static Object modeIcons;
    static Object modeImage;
    static Object modeData;
    static int modeTimer;
    static boolean modeSelected;
    static int puzzleIndex;
    static int puzzleCount;
    static int puzzleTimer;
    static Object puzzleData;
    static int[] puzzleScores = new int[40];
    static int puzzleMoves;
    static Object puzzleLayout;
    static int timeAttackTime;
    static int timeAttackBest;
    static int timeAttackScore;
    static int timeAttackLevel;
    static int timeAttackTimer;
    static int timeAttackState;
    static int[] colorCounts = new int[7];
    static int[] colorWeights = new int[7];
    static int colorTotal;
    static int colorIndex;
    static boolean colorsChanged;
    static int dangerLevel;
    static int dangerTimer;
    static BubbleEntity[] dangerGrids = new BubbleEntity[10];
    static int dangerIndex;
    static Object characterSprite;
    static Object characterData;
    static Object characterImage;
    static Object characterFrames;
    static Object characterNames;
    static Object characterTexts;
    static Object dragonSprite;
    static Object dragonData;
    static Object dragonFrames;
    static Object launcherSprite;
    static Object launcherData;
    static Object launcherFrames;
    static Object launcherImage;
    static int launcherAngle;
    static int launcherFrame;
    static int launcherTimer;
    static int launcherState;
    static int launcherX;
    static int launcherY;
    static Object chainData;
    static int chainLength;
    static int chainColor;
    static int chainX;
    static int chainY;
    static int chainState;
    static int bounceCount;
    static int bounceX;
    static int bounceY;
    static int bounceTimer;
    static boolean bounceActive;
    static int trailCount;
    static int trailTimer;
    static Object trailX;
    static Object trailY;
    static int trailIndex;
    static int trailLength;
    static int[] fxX = new int[50];
    static int[] fxY = new int[50];
    static int[] fxDx = new int[50];
    static int[] fxDy = new int[50];
    static int[] fxTimer = new int[50];
    static int[] fxType = new int[50];
    static int[] fxColor = new int[50];
    static int fxCount;
    static int fxIndex;
    static int fxDelay;
    static int fxSpeed;
    static int fxLife;
    static int fxFrame;
    static Object fxSprite;
    static Object fxImage;
    static int bannerTimer;
    static int bannerX;
    static int bannerY;
    static Object bannerText;
    static Object bannerImage;
    static int bannerState;
    static int popupTimer;
    static int popupState;
    static Object popupText;
    static Object popupImage;
    static int popupX;
    static int popupY;
    static Object softkeyLeft;
    static Object softkeyRight;
    static int softkeyTimer;
    static int softkeyState;
    static Object headerImage;
    static Object footerImage;
    static Object frameImage;
    static Object borderImage;
    static Object arrowImage;
    static Object iconImage;
    static Object buttonImage;
    static int buttonIndex;
    static Object digitImage;
    static Object digitSmallImage;
    static Object starImage;
    static Object lockImage;
    static BubbleEntity[] digitGrids = new BubbleEntity[3];
    static byte[] digitBuffer = new byte[5];
    static Object numberText;
    static int numberX;
    static int numberY;
    static int numberValue;
    static int numberTimer;
    static Object demoData;
    static boolean demoMode;
    static Object demoInput;
    static int demoTimer;
    static int demoIndex;
    static int demoLength;
    static boolean demoFinished;
    static boolean saveRequested;
    static boolean loadRequested;
    static boolean soundOn = true;
    static int saveSlot;
    static int saveVersion;
    static int saveSize;
    static Object saveBuffer;
    static int saveOffset;
    static Object recordStore;
    static Object recordData;
    static int recordId;
    static Object langStrings;
    static Object langNames;
    static Object langFlags;
    static Object langData;
    static Object langFonts;
    static Object langImages;
    static boolean langLoaded;
    static int langIndex;
    static int langCount;
    static boolean vibrationOn;
    static boolean musicOn;
    static int musicTrack;
    static boolean showIntro = true;
    static Object introData;
    static Object introImage;
    static Object introText;
    static int introTimer;
    static Object outroData;
    static Object outroImage;
    static int outroTimer;
    static int outroState;
    static long lastFrameTime;
    static Object frameTimes;
    static boolean running = true;

    GameEngine(Display2 midlet, ClassicControls controls) {
        this.midlet = midlet;
        current = this;
        controls.setGameView(this);
    }

    /** Called on every start and resume of the game activity. */
    final void resume() {
        paused = false;
    }

    /** The game activity pauses: the loop stops moving the game until resume. */
    static void processAll() {
        paused = true;
    }

    /** Queued events are dropped: the game ends without a saved state, or a new round starts. */
    static void clearPending() {
        eventsQueued = 0;
    }

    /** Posts event id (an effect, shot or wave that ended) for hasEvent to take. */
    static void clearPending(int id) {
        if (eventsQueued < events.length) {
            events[eventsQueued++] = id;
        }
    }

    /** Takes one posted event id; true when there was one. */
    static boolean hasEvent(int id) {
        for (int i = 0; i < eventsQueued; i++) {
            if (events[i] == id) {
                System.arraycopy(events, i + 1, events, i, eventsQueued - i - 1);
                eventsQueued--;
                return true;
            }
        }
        return false;
    }

    public final void run() {
        SoundManager.init();
        BubbleEntity.initPool();
        lastFrameTime = System.currentTimeMillis();
        while (current == this && launchState >= 0) {
            long now = System.currentTimeMillis();
            frameTime = (int) Math.min(now - lastFrameTime, 100L);
            lastFrameTime = now;
            if (!paused) {
                tick();
            }
            postInvalidate();
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One step: state 0 is the menu (Play, Quit: up and down choose, fire takes), state 1 the play
     * screen (left and right aim, fire shoots, 0 or the end of the level's last wave, event 50, goes
     * back to the menu).
     */
    private void tick() {
        frameCounter++;
        synchronized (pendingKeyEvents) {
            for (int i = 0; i < keyEvents.length; i++) {
                keyEvents[i] |= pendingKeyEvents[i];
                pendingKeyEvents[i] = 0;
            }
        }
        if (gameState == 0) {
            if (keyEvents[1] != 0 || keyEvents[8] != 0 || keyEvents[2] != 0 || keyEvents[14] != 0) {
                menuIndex ^= 1;
            }
            if (keyEvents[5] != 0 || keyEvents[11] != 0) {
                if (menuIndex == 0) {
                    startLevel();
                    gameState = 1;
                } else {
                    midlet.notifyDestroyed();
                }
            }
        } else {
            if (isKeyDown(3) || isKeyDown(10)) {
                aimAngle = Math.max(aimAngle - frameTime / 4, -200);
            }
            if (isKeyDown(4) || isKeyDown(12)) {
                aimAngle = Math.min(aimAngle + frameTime / 4, 200);
            }
            if (keyEvents[5] != 0 || keyEvents[11] != 0) {
                fire();
            }
            BaseUnit.update();
            BubbleEntity.updateAll();
            if (keyEvents[6] != 0 || hasEvent(50)) {
                BaseUnit.release();
                gameState = 0;
            }
        }
        for (int i = 0; i < keyEvents.length; i++) {
            keyEvents[i] = 0;
        }
    }

    /**
     * Loads the plain sheet that stands in for every sprite the units draw, sets the units up and
     * loads the plain level. A round starts clean: no events or shots are left from the last one,
     * and resetAll resets every unit, the grid and the hook (init makes the units the first time
     * and resets none of them).
     */
    private static void startLevel() {
        SpriteSheet sheet = new SpriteSheet();
        sheet.load(readData("/sprites.bin"));
        sprites[23] = sprites[24] = sprites[34] = sprites[37] = sprites[38] = sprites[48] = sheet;
        currentWave = 0;
        waveCount = 0;
        roundShots = 0;
        clearPending();
        BaseUnit.init();
        BaseUnit.resetAll();
        BaseUnit.updateBounds();
        readOffset = 0;
        BaseUnit.loadLevel(readData("/level.bin"));
    }

    /** The bytes of a file of this game's data, or null. */
    static byte[] readData(String name) {
        return AppContext.readResource(name);
    }

    public final void drawFrame(CanvasPainter g) {
        graphics = g;
        g.setColor(0x102040);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString(gameName(), screenWidth >> 1, 20, 17);
        if (gameState == 0) {
            g.drawString("MENU", screenWidth >> 1, 60, 17);
            for (int i = 0; i < 2; i++) {
                g.setColor(i == menuIndex ? 0xFFCC00 : 0x808080);
                g.fillRect(60, 110 + i * 50, 120, 36);
                g.setColor(0x000000);
                g.drawString(i == 0 ? "PLAY" : "QUIT", screenWidth >> 1, 120 + i * 50, 17);
            }
            return;
        }
        g.drawString("PLAYING  shots " + roundShots + "  score " + score, screenWidth >> 1, 40, 17);
        // walls, the units and effects, and the launcher
        g.setColor(0x606060);
        g.fillRect(0, 60, leftWallWidth, screenHeight - 60);
        g.fillRect(screenWidth - rightWallWidth, 60, rightWallWidth, screenHeight - 60);
        BaseUnit.drawAll();
        for (int bucket = 0; bucket < 8; bucket++) {
            BubbleEntity.renderBucket(bucket);
        }
        int x = launcherX();
        int y = launcherY();
        g.setColor(0xFFFFFF);
        g.drawLine(x, y, x + (sinAngle(aimAngle) * 60 >> 8), y - (sinAngle(quarterTurn - aimAngle) * 60 >> 8));
        g.setColor(0x00C0FF);
        g.fillArc(x - 14, y - 14, 28, 28, 0, 360);
    }

    /** The launcher's point, in pixels. */
    private static int launcherX() {
        return screenWidth >> 1;
    }

    private static int launcherY() {
        return screenHeight - 40;
    }

    /**
     * A shot leaves the launcher along the aim, at 300 px a second, in a random colour of those on
     * the board that can still match (BaseUnit.typeMask), or of all seven when there are none.
     */
    private static void fire() {
        BaseUnit shot = BaseUnit.allocate();
        if (shot != null) {
            roundShots++;
            do {
                shot.kind = random(7);
            } while (BaseUnit.typeMask != 0 && (BaseUnit.typeMask & 1 << shot.kind) == 0);
            shot.setPosition(launcherX(), launcherY());
            shot.velX = sinAngle(aimAngle) * 300 << 8;
            shot.velY = -sinAngle(quarterTurn - aimAngle) * 300 << 8;
            playSound(16);
        }
    }

    /** The carousel's title of this game. */
    private static String gameName() {
        for (int i = 0; i < GameScreenLauncher.gameList.size() && i < GameScreenLauncher.gameNames.length; i++) {
            if (((ScaleParams) GameScreenLauncher.gameList.get(i)).name.equals(GloftBUB2.class.getName())) {
                return GameScreenLauncher.gameNames[i];
            }
        }
        return "";
    }

    /**
     * Key codes to the game's keys: 1..5 up, down, left, right, fire; 6..15 digits 0..9, from the
     * keypad (7..16) or the on-screen pad (48..57).
     */
    private static int gameKey(int keyCode) {
        switch (keyCode) {
        case 19:
            return 1;
        case 20:
            return 2;
        case 21:
            return 3;
        case 22:
            return 4;
        case 23:
        case 66:
            return 5;
        }
        if (keyCode >= 7 && keyCode <= 16) {
            return keyCode - 7 + 6;
        }
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 48 + 6;
        }
        return -1;
    }

    protected final void onKeyDown(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            keyStates[key] = 1;
            synchronized (pendingKeyEvents) {
                pendingKeyEvents[key] = 1;
            }
        }
    }

    protected final void onKeyUp(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            keyStates[key] = 0;
        }
    }

    /** A tap is the fire key. */
    protected final void onTouchDown(int x, int y) {
        keyStates[5] = 1;
        synchronized (pendingKeyEvents) {
            pendingKeyEvents[5] = 1;
        }
    }

    protected final void onTouchUp(int x, int y) {
        keyStates[5] = 0;
    }

    static boolean isKeyDown(int key) {
        return keyStates[key] != 0;
    }

    // Reading level data: a cursor over the bytes, little-endian

    static byte readByte(byte[] data) {
        return data[readOffset++];
    }

    static short readShort(byte[] data) {
        int value = data[readOffset] & 0xFF | data[readOffset + 1] << 8;
        readOffset += 2;
        return (short) value;
    }

    static int readInt(byte[] data) {
        int value = data[readOffset] & 0xFF | (data[readOffset + 1] & 0xFF) << 8 | (data[readOffset + 2] & 0xFF) << 16 | data[readOffset + 3] << 24;
        readOffset += 4;
        return value;
    }

    // Numbers

    /** 0 to n - 1. */
    static int random(int n) {
        return n <= 0 ? 0 : random.nextInt(n);
    }

    /** min to max, both included. */
    static int randomRange(int min, int max) {
        return min + random(max - min + 1);
    }

    /** 16.16 product. */
    static int fixedMul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    /** 16.16 to whole units. */
    static int toPixels(int value) {
        return value >> 16;
    }

    /** Sine of angle (1024 a turn) in 16.16. */
    static int sinFixed(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 512) * 65536);
    }

    /** Sine of angle (1024 a turn), 256 for one. */
    static int sinAngle(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 512) * 256);
    }

    /** Angle of the vector (dx, dy), 0 to 1024 a turn. */
    static int vectorAngle(int dx, int dy) {
        int angle = (int) Math.round(Math.atan2(dy, dx) * 512 / Math.PI);
        return angle < 0 ? angle + fullTurn : angle;
    }

    /** Angle of the vector (dx, dy), given y first. */
    static int atan2Deg(int dy, int dx) {
        return vectorAngle(dx, dy);
    }

    /** a - b, turned into -512..511. */
    static int angleDiff(int a, int b) {
        int diff = (a - b) % fullTurn;
        if (diff >= halfTurn) {
            diff -= fullTurn;
        } else if (diff < -halfTurn) {
            diff += fullTurn;
        }
        return diff;
    }

    /** Point t/256 along the curve from (x0, y0) through control (cx, cy) to (x1, y1). */
    static void interpolateCurve(int x0, int y0, int cx, int cy, int x1, int y1, int t) {
        int u = 256 - t;
        curveResultX = (u * u * x0 + 2 * u * t * cx + t * t * x1) >> 16;
        curveResultY = (u * u * y0 + 2 * u * t * cy + t * t * y1) >> 16;
    }

    /** A coordinate as a 10-bit draw-order key. */
    static int sortCoordinate(int value) {
        return Math.max(0, Math.min(1023, value));
    }

    // Sound

    static void playSound(int soundId) {
        if (!soundOff) {
            SoundManager.queuePlay(0, soundId, 1, 0);
        }
    }

    /** The type of the next sound's bytes; the player takes its format from the bytes. */
    static void selectData(int type) {
    }

    // Draw effects of SpriteSheet: bit n of effectFlags, parameters in effectParams[n]

    static void enableEffect(int n) {
        effectFlags |= 1 << n;
    }

    static void disableEffect(int n) {
        effectFlags &= ~(1 << n);
    }

    static boolean isEffectEnabled(int n) {
        return (effectFlags & 1 << n) != 0;
    }

    static BitmapWrapper createImage(int[] pixels, int width, int height, boolean alpha) {
        return BitmapWrapper.createFromPixels(pixels, width, height, alpha);
    }

    static void drawRgb(CanvasPainter g, int[] pixels, int scanLength, int x, int y, int width, int height, boolean alpha) {
        g.drawRgb(pixels, 0, scanLength, x, y, width, height, alpha);
    }

    static void setBlendColor(int argb) {
        blendColor = argb;
    }

    static void fillBlendedRect(CanvasPainter g, int x, int y, int width, int height) {
        int color = g.getColor();
        g.setColorArgb(blendColor);
        g.fillRect(x, y, width, height);
        g.setColor(color);
    }

    /**
     * Turns the pixels as transform says, then scales them by effectParams[11][1] percent when
     * effect 11 is on. The size of the result is left in effectWidth and effectHeight.
     */
    static int[] applyPixelEffects(CanvasPainter g, int[] pixels, int x, int y, int width, int height, int transform, boolean alpha, boolean translucent) {
        if (transform != 0) {
            pixels = SpriteSheet.transformPixels(pixels, width, height, transform);
        }
        if ((transform & 4) != 0) {
            int swap = width;
            width = height;
            height = swap;
        }
        effectHasAlpha = alpha;
        effectWidth = width;
        effectHeight = height;
        if (isEffectEnabled(11) && effectParams[11][1] > 0) {
            effectWidth = width * effectParams[11][1] / 100;
            effectHeight = height * effectParams[11][1] / 100;
            if (effectWidth <= 0 || effectHeight <= 0) {
                return null;
            }
            int[] scaled = new int[effectWidth * effectHeight];
            for (int j = 0; j < effectHeight; j++) {
                for (int i = 0; i < effectWidth; i++) {
                    scaled[j * effectWidth + i] = pixels[j * height / effectHeight * width + i * width / effectWidth];
                }
            }
            pixels = scaled;
        }
        return pixels;
    }

    static int[] applyImageEffects(CanvasPainter g, BitmapWrapper image, int x, int y, int width, int height, int transform, boolean alpha, boolean translucent) {
        int[] pixels = new int[width * height];
        image.readPixels(pixels, 0, width, 0, 0, width, height);
        return applyPixelEffects(g, pixels, x, y, width, height, transform, alpha, translucent);
    }

    /** The text with this id; the text pack is lost, so the id itself. */
    static String getText(int id) {
        return String.valueOf(id);
    }

    // Game rules of the lost class that the units call; those the callers leave open do nothing

    static void addScore(int points, boolean silent) {
        score += points;
    }

    static boolean isLevelActive() {
        return gameState == 1;
    }

    static void unlockReward(int id) {
    }

    static boolean isUnlocked(int id) {
        return false;
    }

    static boolean isAnimating() {
        return false;
    }

    /** Palette 8's count of the group joined to unit; the group is counted as by countAdjacent. */
    static int countNeighbors(BaseUnit unit) {
        return countAdjacent(unit, 1);
    }

    /** The size of unit's same-colour group; the marks of an earlier count are cleared first. */
    static int countAdjacent(BaseUnit unit, int depth) {
        BaseUnit.clearSinkingFlags();
        return countAt(unit, depth, 0, unit.kind);
    }

    /** The number of entities that still hold units; the callers pass false for all. */
    static int countActive(boolean all) {
        int count = 0;
        for (int i = 0; i < entityCount; i++) {
            if (units[i].unitCount > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The size of the group of unit and the units of colour kind linked to it, one slot after
     * another, that can still match (enabled, no pop timer). Each member is flagged 0x8000, which
     * awardCombo pops, with its delay in baseOffsetY: depth for unit, one more for each link away
     * from it. Members flagged by an earlier call are not counted again. The callers pass 0 for
     * from, which the stand-in does not read.
     */
    static int countAt(BaseUnit unit, int depth, int from, int kind) {
        BaseUnit[] group = new BaseUnit[BaseUnit.unitPool.length];
        int count = 1;
        group[0] = unit;
        unit.flags |= 0x8000;
        unit.baseOffsetY = depth;
        for (int i = 0; i < count; i++) {
            for (int slot = 0; slot < 6; slot++) {
                BaseUnit neighbour = group[i].children[slot];
                if (neighbour != null && neighbour.kind == kind && !neighbour.isDisabled() && neighbour.cooldown < 0 && (neighbour.flags & 0x8000) == 0) {
                    neighbour.flags |= 0x8000;
                    neighbour.baseOffsetY = group[i].baseOffsetY + 1;
                    group[count++] = neighbour;
                }
            }
        }
        return count;
    }

    static void applyImpulse(int owner, int x, int z, int y) {
    }

    static void preUpdate() {
    }

    /** Takes the unit out of its entity's members, where attachToEntity put it. */
    static void unlinkUnit(BaseUnit unit) {
        if (unit.ownerSlot >= 0) {
            EntityData entity = units[unit.ownerSlot];
            for (int i = 0; i < entity.unitCount; i++) {
                if (entity.children[i] == unit) {
                    entity.children[i] = entity.children[--entity.unitCount];
                }
            }
        }
    }

    /** The unit leaves its entity's slot. */
    static void releaseUnit(BaseUnit unit) {
        unit.ownerSlot = -1;
    }

    /**
     * Puts the unit in slot (col, row) of entity owner, as one of its members, and links it with
     * the members in the six slots around it.
     */
    static void attachToEntity(BaseUnit unit, int owner, int col, int row) {
        EntityData entity = units[owner];
        unit.ownerSlot = owner;
        unit.slotCol = col;
        unit.slotRow = row;
        entity.children[entity.unitCount++] = unit;
        unit.placeInSlot();
        linkNeighbours(unit);
    }

    /** Puts the unit in the slot next to other in direction slot (0..5). */
    static void attachToUnit(BaseUnit unit, BaseUnit other, int slot) {
        attachToEntity(unit, other.ownerSlot, other.slotCol + BaseUnit.dirOffsetX[slot], other.slotRow + BaseUnit.dirOffsetY[slot]);
    }

    private static void linkNeighbours(BaseUnit unit) {
        for (int slot = 0; slot < 6; slot++) {
            BaseUnit neighbour = unitAt(unit.ownerSlot, unit.slotCol + BaseUnit.dirOffsetX[slot], unit.slotRow + BaseUnit.dirOffsetY[slot]);
            unit.children[slot] = neighbour;
            if (neighbour != null) {
                neighbour.children[BaseUnit.oppositeSlot[slot]] = unit;
            }
        }
    }

    /** The member of entity owner in slot (col, row), or null. */
    static BaseUnit unitAt(int owner, int col, int row) {
        EntityData entity = units[owner];
        for (int i = 0; i < entity.unitCount; i++) {
            if (entity.children[i].slotCol == col && entity.children[i].slotRow == row) {
                return entity.children[i];
            }
        }
        return null;
    }

    static void popUnit(BaseUnit unit) {
    }

    static void markBlasted(BaseUnit unit) {
    }

    static void onUnitPopped(BaseUnit unit) {
    }

    static void onUnitOverflow(BaseUnit unit) {
    }

    static void registerCounter(BaseUnit unit) {
    }

    static void triggerCounter(int counter) {
    }

    static void collectItem(BaseUnit unit, int slot) {
    }

    static void checkSpecialHit(BaseUnit unit) {
    }

    static void checkSpecialCollect(BaseUnit unit) {
    }

    static void checkModeUnit(BaseUnit unit) {
    }

    static void updateUnitHazards(BaseUnit unit) {
    }

    static void updateUnitPickups(BaseUnit unit) {
    }

    static void pushEntity(int owner, int x, int y, int velX, int velY) {
    }

    static void refreshEntity(int owner) {
    }

    /** The entity's position, 16.16; its slots are placed from it. */
    static void setEntityPosition(int owner, int x, int y) {
        units[owner].cursorX = x;
        units[owner].cursorY = y;
    }

    static void setupEntity(int owner, int type, int a, int b, int c, int d, int e) {
        units[owner].kind = type;
    }

    static void finishEntity(int owner) {
    }

    static void setGateCount(int count) {
    }

    static boolean checkGoalHit(int x, int y) {
        return false;
    }

    static void spawnGoalEffect(int x, int y, int kind) {
    }

    static boolean isBlocked(int x, int y) {
        return false;
    }

    static void handleStageOverflow() {
    }

    static void shakeScreen(int time) {
    }

    static void explodeAt(int x, int y, boolean big) {
    }

    static void nextWave() {
    }

    static void updateEntities() {
    }

    static void updateEffects() {
    }

    static void updateHud() {
    }

    static void beginDraw() {
    }

    static void resetEntities() {
    }

    static void initEntities() {
    }

    /**
     * Empty entities, each with room for every unit, and the slot tables: slot n lies at (col,
     * row) offset (dirOffsetX[n], dirOffsetY[n]), the inverse of BaseUnit.turnTable, and faces
     * oppositeSlot[n].
     */
    static void initWorld() {
        BaseUnit.dirOffsetX = new byte[] {1, 1, 0, -1, -1, 0};
        BaseUnit.dirOffsetY = new byte[] {0, -1, -1, 0, 1, 1};
        BaseUnit.oppositeSlot = new byte[] {3, 4, 5, 0, 1, 2};
        for (int i = 0; i < units.length; i++) {
            units[i] = new EntityData();
            units[i].children = new BaseUnit[170];
        }
    }

    static void releaseWorld() {
    }

    static BubbleEntity findConflicting(BubbleEntity entity) {
        return null;
    }

    static int startEffect(int x, int y, int id, int loops, int layer) {
        return -1;
    }

    static void stopEffect(int handle) {
    }

    static void freeEffect(int handle) {
    }

    static boolean isEffectRunning(int handle) {
        return false;
    }

    static void drawEffect(int handle, int layer) {
    }

    static void drawParticle(int x, int y, int curveX, int curveY, int layer, int extra, int time) {
    }
}
