/*
 * Sets up a small pool table from Unit objects, steps their physics on key input and paints the
 * table, balls and a status line each frame. The constructor makes this instance current, builds
 * the table and the ball shading tables, then creates a SpriteRenderer centred on the table. tick
 * starts run once per instance. run measures each frame's time into FixedMath.baseSpeed, wakes
 * GloftMPMP.gameThread and asks for a repaint about every 40 ms. processFrame uses the keys
 * latched by onKeyDown and onKeyUp to turn the aim and fire the cue ball, then advances every unit
 * until all balls stop. drawFrame reads the same static state, and the static hooks at the end are
 * called back by Unit and SpriteRenderer.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

import java.util.Arrays;

/**
 * PLAIN STAND-IN for the lost main class of this game (its loop, turns, aiming, rules, menus, HUD
 * and loading). It keeps the members the folder calls: the collision, sound and effect hooks of
 * Unit and the shading and sprite-rectangle helpers of SpriteRenderer. It sets up a table with
 * balls and pockets from the surviving Unit types, runs the surviving physics on a shot, draws the
 * table as plain shapes and the balls through the surviving ball shader (SpriteRenderer), with the
 * game's name and its current state. Keys aim and shoot; Back ends the game.
 */
final class GameState extends GameCanvas implements Runnable {

    /** The stand-in whose loop runs; an older loop stops once a newer one is built. */
    private static GameState current;
    /**
     * Kept for the life of the view; the constructor also hands it to FixedMath.resources before
     * any table setup runs.
     */
    private final Display2 midlet;
    /**
     * Null until the first tick, and set once, so the frame and GameLoop threads start only once
     * per instance.
     */
    private Thread loop;
    /** Draws the balls through the surviving ball shader. */
    private final SpriteRenderer renderer;

    // Read and written by Unit and SpriteRenderer
    static Unit[] units = new Unit[2];
    /**
     * The head of Unit's type-one list after setUpTable.
     */
    static Unit firstUnit;
    /**
     * The cue ball: the only unit processFrame fires, the one the aim line is drawn from, and the
     * one whose death makes processFrame rebuild the table.
     */
    static Unit player;
    static Unit hero;
    static Unit pointer;
    static Unit group;
    static Unit leftTarget;
    static Unit rightTarget;
    /**
     * Entries 0 to 5 hold the six pockets in PathConstants.POCKETS order, and drawFrame draws
     * exactly those six.
     */
    static Unit[] spawnList = new Unit[6];
    static Unit[] visibleUnits = new Unit[16];
    static int[] slotMap = {-1, -1};
    static int[] alertFlags = new int[6];
    static int[][] spriteRects = new int[18][5];
    static int[][] palettes;
    static int[] paletteKeys = new int[2];
    static int[][] fallbackPalettes = new int[18][];
    /**
     * Sixteen textures, one per ball number; buildBallTables fills each with one solid colour.
     */
    static int[][] textures = new int[16][];
    /**
     * Indexed by sprite size minus 2, so entry 0 is size 2 and entry 12 is size 14; each entry
     * holds size * size vertices in row-major order.
     */
    static SpriteVertex[][] vertexTable;
    /**
     * Same indexing as vertexTable; each row gives the first column inside the ball and one past
     * the last, or {0, 0} when no pixel of that row is inside.
     */
    static int[][][] maskTable;
    static boolean[] effectSlots = new boolean[8];
    static SpriteMapRenderer trailSprite;
    static SpriteMapRenderer burstSprite;
    static int aimOffsetX;
    static int aimOffsetY;
    static int aimRadius;
    static int playerX;
    static int playerY;
    static int playerWidth;
    static int playerHeight;
    static int targetOffsetX;
    static int targetOffsetY;
    static int targetWidth;
    static int targetHeight;
    static boolean showMarker;
    /**
     * drawFrame sets this to true before every render call.
     */
    static boolean drawDeferred;
    static boolean updateFlag;
    static boolean physicsOn = true;
    static boolean cursorSnapped;
    static boolean pinnedByUser;
    /**
     * Horizontal world-to-screen offset, recomputed on every setUpTable so the table's centre
     * lands at half the screen width.
     */
    static int originX;
    static int screenOffset;
    static int levelWidth;
    static int levelId;
    static int side;
    static int phase;
    static int inputKey;
    /**
     * The aim angle. It is reset to HALF_ANGLE on each rack and passed through
     * FixedMath.lookupAngle after every key turn.
     */
    static int angleInput;
    static int screenMode;
    static int ammoStep;

    // Fields reset by GloftMPMP.startApp, one a line
    static boolean stopped;
    static boolean enabled;
    static int posX;
    static int posY;
    static int[] soundIds;
    static int[] currentIds;
    static int currentIndex;
    static int frameIndex;
    static int noIndex;
    static int pendingIndex;
    static int accumulated;
    static int repeatsLeft;
    /**
     * tick clears this. While it is true, run still repaints but no longer wakes the worker.
     */
    static boolean paused;
    static boolean flushing;
    static boolean rebuilding;
    static int overlayB;
    static boolean dirty;
    static int overlayA;
    static int ticksPerUnit;
    static int altIndex;
    static int channelCount;
    static boolean ready;
    static boolean active;
    static int delay;
    static int slotCount;
    static int minIndex;
    static int maxIndex;
    static Object positions;
    static int lastIndex;
    static int radiusA;
    static int radiusB;
    static boolean slowed;
    static boolean pinned;
    static boolean flagPending;
    static boolean locked;
    static int radiusC;
    static int hitFlags;
    static long seedTime;
    static Object levelData;
    static Object mapBytes;
    static Object mapSprites;
    static Object states;
    static Object levels;
    static Object loopCounts;
    static int sectorMask;
    static int activeMask;
    static int candidateCount;
    static int resetCounter;
    static int velX;
    static int velY;
    static boolean scrolling;
    static Object ticketList;
    static Object menuBuffer;
    static Object tileMap;
    static Object spawnQueue;
    static Object waypoints;
    static Object slotItems;
    static AnimationPlayer[] itemActors;
    static int turnRate;
    static int scoreA;
    static int scoreB;
    static int cursorIndex;
    static int lastCursor;
    static int hoverIndex;
    static int pressIndex;
    static int releaseIndex;
    static int dragIndex;
    static int offsetX;
    static int depth;
    static boolean paused2;
    static Object bgImage;
    static Object fgImage;
    static Object hudImage;
    static Object iconImage;
    static Object fontData;
    static Object frameTable;
    static Object spriteSheet;
    static Object soundTable;
    static Object textBuffer;
    static Object menuTable;
    static Object mapTable;
    static Object hudTable;
    static Object animTable;
    static Object effectTable;
    static Object shakeTable;
    static Object cameraTable;
    static Object shopTable;
    static Object zoneTable;
    static Object eventTable;
    static Object tickets;
    static Object bonusTable;
    static Object rankTable;
    static Object dropTable;
    static Object currentAnim;
    static int menuIndex;
    static int menuOffset;
    static Object chatBuffer;
    static int lives;
    static int coins;
    static int stars;
    static int comboCount;
    static boolean hasCombo;
    static int shakeTime;
    static boolean muted;
    static boolean vibrateOn;
    static boolean soundOn;
    static byte[] saveA;
    static byte[] saveB;
    static byte[] saveC;
    static Object pendingData;
    static Object replayData;
    static int bestScore;
    static int level;
    static int progress;
    static boolean showHelp;
    static byte[] configA;
    static byte[] configB;
    static byte[] configC;
    static boolean loaded;
    static boolean inputEnabled;
    static boolean bossAlive;
    static boolean timerRunning;
    static int stage;
    static int stageBonus;
    static String playerName;
    static String lastMessage;
    static int hintCount;
    static int failCount;
    static int scrollOffset;
    static int viewWidth;
    static int viewHeight;
    static int baseY;
    static int offsetYBase;
    static int startX;
    static int startY;
    static int targetX;
    static int targetY;
    static int speedBase;
    static int wobble;
    static int xTrail;
    static int yTrail;
    static int xSpeed;
    static int ySpeed;
    static int xAccel;
    static int yAccel;
    static int xOrigin;
    static int yOrigin;
    static int mapX;
    static int mapY;
    static int mapZ;
    static int maxHealth;
    static int health;
    static int energy;
    static int mana;
    static int gold;
    static int xp;
    static int xpNext;
    static int kills;
    static int deaths;
    static int ammo;
    static int reload;
    static int cooldown;
    static boolean spawning;
    static int spawnCount;
    static int[] queueData;
    static int[] queueHeads;
    static int queueTail;
    static int queueLen;
    static int queueSeq;
    static int timeoutA;
    static int timeoutB;
    static int timeoutC;
    static boolean hostile;
    static int rowCount;
    static int colCount;
    static int focusIndex;
    static int focusRow;
    static int focusCol;
    static boolean[] flags;
    static int[] queueCounts;
    static int selectedSlot;
    static boolean built;
    static boolean dirtyUi;
    static boolean redraw;
    static Object groupList;
    static Object groupMeta;
    static boolean cachedA;
    static boolean cachedB;
    static int cacheCount;
    static int cacheIndex;
    static boolean hasCache;
    static int cacheStep;
    static int[] pendingCommand;
    static int pendingTarget;
    static int rangeMin;
    static int rangeMax;
    static int rangeStep;
    static Object labelA;
    static Object labelB;
    static Object labelC;
    static Object labelD;
    static Object labelE;
    static int timerA;
    static int timerB;
    static int timerC;
    static int timerD;
    static int timerE;
    static int timerF;
    static int timerG;
    static int timerH;
    static boolean resetPending;
    static boolean lockInput;
    static int comboTimer;
    static boolean wasDown;
    static long lastTime;
    static int pressCount;
    static int releaseCount;
    static int holdCount;
    static int holdTime;
    static Object bufferA;
    static Object bufferB;
    static boolean scrolled;
    static int ringIndex;
    static Object ringBuffer;
    static Object ringA;
    static Object ringB;
    static Object ringC;
    static Object ringD;
    static int dropCount;
    static int dropTime;
    static int dropLimit;
    static int dropOffset;
    static int rollA;
    static int rollB;
    static int rollC;
    static int rollD;
    static int rollE;
    static int rollF;
    static int rollG;
    static int rollH;
    static int rollI;
    static int rollJ;
    static int rollK;
    static int rollL;
    static int rollM;
    static int rollN;
    static long elapsedMillis;
    static int elapsedSeconds;
    static long startMillis;
    static int frameCount;
    static int frameStep;
    static int animFrame;
    static int animTimer;
    static int animSpeed;
    static int animLoop;
    static int tweenStart;
    static int tweenEnd;
    static int tweenStep;
    static int tweenTime;
    static int fadeLevel;
    static int fadeStep;
    static int blinkTimer;
    static int blinkCount;
    static int popupX;
    static int popupY;
    static int popupWidth;
    static int popupHeight;
    static int popupTimer;
    static long pauseStart;
    static long pauseTotal;
    static long idleSince;
    static int hintX;
    static int hintY;
    static int hintTimer;
    static long roundStart;
    static long roundEnd;
    static long lastInputTime;
    static int[] sidePoints;
    static int[] sideFouls;
    static boolean gameOver;
    static long turnStartTime;
    static int maxPower;
    static int minPower;
    static int powerRange;
    static int powerBarX;
    static int powerLevel;
    static int powerStep;
    static int powerDelay;
    static int matchTimeLimit;
    static int matchTimer;
    static int matchRound;
    static int matchResult;
    static boolean matchStarted;
    static int[] sideTurns;
    static int turnIndex;
    static int turnCount;
    static boolean turnEnded;
    static boolean foulCalled;
    static boolean ballInHand;
    static Object groupSlots;
    static int pottedCount;
    static int pottedMask;
    static int pottedLast;
    static Unit[][] candidatePairs;
    static int pairCount;
    static int pairIndex;
    static int pairStep;
    static int pairFirst;
    static int pairSecond;
    static Object nextInList;
    static Object twin;
    static int[] contactHolder;
    static Object contactList;
    static Object contactTimes;
    static Unit[] unitsA;
    static Unit[] unitsB;
    static Unit[] anchors;
    static Object collisionBuffer;
    static Object collisionResult;
    static int collisionCount;
    static int collisionIndex;
    static boolean collided;
    static Object cushionTable;
    static int cushionCount;
    static Object spriteBalls;
    static Object spriteCue;
    static Object spriteTable;
    static Object spritePockets;
    static Object spriteShadow;
    static Object spriteHud;
    static Object spriteFont;
    static Object spriteIcons;
    static int aimX;
    static int aimY;
    static int aimAngle;
    static int aimLength;
    static boolean aiming;
    static boolean aimLocked;
    static int[] trajectory;
    static int spinX;
    static int spinY;
    static int spinPower;
    static int spinStep;
    static int guideLength;
    static int guideWidth;
    static int guideMargin;
    static int guideSpacing;
    static int[][] pathLists;
    static int bestDistance;
    static Object pathBuffer;
    static Object pathPoints;
    static int pathLength;
    static Object pathCache;
    static int pathCount;
    static boolean pathValid;
    static boolean pathBlocked;
    static int aiLevel;
    static boolean aiThinking;
    static boolean aiReady;
    static boolean aiShooting;
    static boolean aiSafety;
    static boolean aiBreak;
    static boolean aiPlaced;
    static boolean aiRetry;
    static boolean aiDone;
    static int aiTimer;
    static boolean aiEnabled;
    static int aiTarget;
    static int aiPocket;
    static int aiScore;
    static int aiTimeLimit;
    static int aiAngle;
    static int aiPower;
    static boolean aiUseSpin;
    static int aiSearchSteps;
    static int aiAngleSteps;
    static int aiAttempt;
    static int aiPowerLow;
    static int aiPowerHigh;
    static int difficultyEasy;
    static int difficultyNormal;
    static int difficultyHard;
    static int difficulty;
    static boolean practiceMode;
    static int selectedTable;
    static Object tableData;
    static int tableIndex;
    static int shotTimeout;
    static boolean shotTimerOn;
    static int shotTimer;
    static int shotCount;
    static long shotStartTime;
    static long shotEndTime;
    static boolean replaying;
    static long replayStart;
    static long replayEnd;
    static int replayFrame;
    static int replaySpeed;
    static int[] clipRect;
    static boolean clipEnabled;
    static int[] dragStart;
    static int dragX;
    static int dragY;
    static Object touchBuffer;
    static Object touchPoints;
    static int touchX;
    static int touchY;
    static int touchStartX;
    static int touchStartY;
    static int touchDeltaX;
    static int touchDeltaY;
    static int touchTime;
    static int touchState;
    static int releaseX;
    static int releaseY;
    static boolean touching;
    static boolean touchMoved;
    static int tapCount;
    static int longPressDelay;
    static int pressTimer;
    static boolean longPressed;
    static int sliderValue;
    static int sliderMin;
    static int sliderMax;
    static int sliderX;
    static int sliderY;
    static int sliderWidth;
    static boolean sliderActive;
    static Object popupText;
    static Object popupLines;
    static boolean showPower;
    static boolean showSpin;
    static boolean showGuide;
    static boolean showPocketHint;
    static boolean showScore;
    static boolean showTimer;
    static boolean showFoul;
    static boolean showTurn;
    static boolean showReplay;
    static boolean showMenu;
    static boolean showPause;
    static boolean showHelpOverlay;
    static boolean showTutorial;
    static boolean showMessage;
    static boolean showResult;
    static boolean showCredits;
    static boolean showOptions;
    static boolean showConfirm;
    static boolean showLoading;
    static boolean showTable;
    static boolean showBalls;
    static boolean showCue;
    static int messageTimer;
    static int[] messageQueue;
    static int messageCount;
    static int messageIndex;
    static boolean soundLoaded;
    static boolean musicLoaded;
    static boolean musicPlaying;
    static boolean soundPlaying;
    static boolean vibrating;
    static boolean backlightOn;
    static boolean keyRepeat;
    static boolean softKeysSwapped;
    static boolean fullScreen;
    static boolean lowMemory;
    static boolean interrupted;
    static boolean resumed;
    static int cameraY;
    static int cameraTargetX;
    static int cameraTargetY;
    static int cameraSpeed;
    static int cameraZoom;
    static int[] cameraMin;
    static int[] cameraMax;
    static int[] cameraShake;
    static int scrollX;
    static int scrollY;
    static int scrollTargetX;
    static int scrollTargetY;
    static int scrollSpeed;
    static int scrollLimitX;
    static int scrollLimitY;
    static int scrollTimer;
    static int[] rackOrigin;
    static int[] rackSpacing;
    static int[] cueBallStart;
    static int[] cueBallSpot;
    static int[][] ballPositions;
    static int ballCount;
    static int ballsLeft;
    static int[][] playerBalls;
    static int[] groupCounts;
    static int[] railBounds;
    static int[] eventLog;
    static int eventCount;
    static boolean eventPending;
    static int[] lastPocketed;
    static Unit[] firstContacts;
    static int firstContactIndex;
    static boolean firstContactMade;
    static int[] foulTypes;
    static int foulCount;
    static boolean foulPending;
    static int[] ruleFlags;
    static boolean rulesLoaded;
    static int ruleSet;
    static boolean scratch;
    static int breakCount;
    static int breakPower;
    static int breakResult;
    static int[][] pottedByPlayer;
    static int[] pottedTotals;
    static int[][] pocketHistory;
    static int[] streaks;
    static int[] statsTotals;
    static boolean statsLoaded;
    static Object statsBuffer;
    static boolean statsDirty;
    static boolean statsSaved;
    static int statsSlot;
    static boolean statsShown;
    static int statsPage;
    static int statsRow;
    static int statsScroll;
    static int[][] leaderboard;
    static int leaderboardCount;
    static Object leaderboardNames;
    static int[][] menuRanges;
    static Object[][] eventSlots;
    static int eventSlotCount;
    static Object textCache;
    static Object textWidths;
    static int lineHeight;
    static Object stringTable;
    static Object stringOffsets;
    static RouteSegment[] routesA;
    static int routeCountA;
    static RouteSegment[] routesB;
    static int routeCountB;
    static int routeIndexB;
    static RouteSegment[] routesC;
    static int routeCountC;
    static RouteSegment[] routesD;
    static int routeCountD;
    static int routeIndexD;
    static int routeStepD;
    static RouteSegment[] routesE;
    static int routeCountE;
    static int routeIndexE;
    static int routeStepE;
    static Object routeCache;
    static int routeTotal;
    static int routeSelected;
    static boolean routeReady;
    static int routeTimer;
    static int routeDelay;
    static boolean routeDone;
    static int[] routeOrder;
    static int[] routeResult;
    static int menuSelection;
    static boolean menuOpen;
    static boolean menuAnimating;
    static int menuAnim;
    static boolean menuLocked;
    static int menuTimer;
    static boolean menuClosing;
    static int menuScroll;
    static int menuFirst;
    static int menuLast;
    static int menuItemCount;
    static int menuItemHeight;
    static boolean menuDirty;
    static Object menuSprite;
    static Object menuSpriteFrames;
    static int menuFrame;
    static Object titleSprite;
    static Object titleSpriteFrames;
    static int[] optionValues;
    static String[] optionLabels;
    static int[] optionMin;
    static int[] optionMax;
    static int[] optionStep;
    static int optionCount;
    static int optionIndex;
    static int optionTop;
    static int optionX;
    static int optionY;
    static int optionChanged;
    static boolean optionsOpen;
    static boolean optionsDirty;
    static boolean optionsSaved;
    static Object dialogImage;
    static Object dialogText;
    static Object dialogLines;
    static Object dialogButtons;
    static Object dialogIcon;
    static int[] dialogChoices;
    static Object fontImage;
    static Unit[] extraUnits;
    static Object glyphWidths;
    static Object textLines;
    static Object textColors;
    static int highlightIndex;
    static int highlightX;
    static int highlightY;
    static int highlightTimer;
    static int scoreDisplay;
    static int scoreTarget;
    static int scoreX;
    static int scoreY;
    static int scoreTimer;
    static boolean scoreChanged;
    static int bonusValue;
    static int bonusTimer;
    static boolean bonusShown;
    static int comboValue;
    static int comboDisplay;
    static int rankValue;
    static int rankIndex;
    static int rankTimer;
    static boolean rankChanged;
    static int levelValue;
    static int levelTarget;
    static int unlockedLevel;
    static int unlockTimer;
    static boolean unlockShown;
    static int achievementIndex;
    static boolean achievementShown;
    static boolean achievementPending;
    static boolean achievementsLoaded;
    static boolean achievementsDirty;
    static int trophyCount;
    static int trophyIndex;
    static int trophyTimer;
    static int trophyX;
    static int trophyY;
    static int[][] trophyData;
    static boolean trophyShown;
    static boolean trophyPending;
    static boolean trophyUnlocked;
    static boolean trophySaved;
    static boolean trophyAnimating;
    static int statIndex;
    static int statValue;
    static int shotsTaken;
    static int shotsPotted;
    static int shotsMissed;
    static int foulsCommitted;
    static int framesWon;
    static int framesLost;
    static int breaksMade;
    static int longestRun;
    static int currentRun;
    static int totalPoints;
    static int bestBreak;
    static int safetyShots;
    static int jumpShots;
    static int bankShots;
    static int comboShots;
    static int cleanSweeps;
    static int timePlayed;
    static int gamesPlayed;
    static int careerWins;
    static int careerLosses;
    static int careerPoints;
    static int[] dailyStats;
    static int[] ballFlags;
    static int[] ballStates;
    static int[] ballTimers;
    static int[] ballOwners;
    static int[] ballOrder;
    static Object ballImages;
    static int cueX;
    static int cueY;
    static int cueAngle;
    static int cueDistance;
    static int cuePower;
    static int cueSpin;
    static int cueFrame;
    static int cueTimer;
    static int cueOffset;
    static int cueState;
    static boolean cueVisible;
    static boolean cueLocked;
    static boolean cueMoving;
    static int tipX;
    static int tipY;
    static int tipOffsetX;
    static int tipOffsetY;
    static int tipState;
    static boolean tipVisible;
    static Object shadowImage;
    static Object shadowFrames;
    static Object shadowOffsets;
    static int pocketAnimFrame;
    static int pocketAnimTimer;
    static int pocketAnimIndex;
    static int pocketAnimCount;
    static boolean pocketAnimOn;
    static boolean pocketAnimDone;
    static boolean pocketSoundPlayed;
    static int feedbackDelay;
    static int feedbackTimer;
    static int feedbackType;
    static boolean feedbackShown;
    static boolean feedbackPending;
    static boolean feedbackBlink;
    static int[][] buttonRects;
    static int[][] buttonStates;
    static int buttonPressed;
    static Object tableImage;
    static Object clothImage;
    static Object railImage;
    static Object pocketImage;
    static Object ballImage;
    static Object cueImage;
    static Object guideImage;
    static Object powerImage;
    static Object spinImage;
    static Object hudBackground;
    static Object menuBackground;
    static Object titleBackground;
    static Object arrowImage;
    static Object cursorImage;
    static int[][] animationFrames;
    static int[] soundVolumes;
    static Object soundClips;
    static Object musicClips;
    static Object soundNames;
    static Object musicNames;
    static Object soundQueue;
    static Object musicQueue;
    static int[] softKeyIds;
    static int softKeyState;
    static int[] keyCodes;
    static boolean keysLocked;
    static int[] keyMap;
    static int keyPressed;
    static int keyReleased;
    static int keyHeld;
    static int keyRepeatTimer;
    static int lastKey;
    static int keyCount;
    static int keyDelay;
    static int keyTimer;
    static int keyFrame;
    static boolean keyDown;
    static boolean keyUp;
    static boolean keyFire;
    static int keyState;
    static boolean keyBlocked;
    static int inputMode;
    static int[] inputHistory;
    static byte[] inputBytes;
    static int[] inputMap;
    static int inputIndex;
    static int inputTimer;
    static int inputStep;
    static int inputCount;
    static boolean inputDirty;
    static boolean inputFlushed;
    static int pointerX;
    static int pointerY;
    static boolean pointerDown;
    static boolean pointerDragged;
    static boolean pointerReleased;
    static int pointerStartX;
    static int pointerStartY;
    static boolean pointerMoved;
    static int swipeX;
    static int swipeY;
    static int swipeDirection;
    static int[] powerThresholds;
    static int powerValue;
    static int powerIndex;
    static int powerMin;
    static int powerMax;
    static boolean powerCharging;
    static boolean powerReleased;
    static boolean powerFull;
    static int powerTimer;
    static int transitionLength;
    static boolean transitionActive;
    static boolean transitionIn;
    static boolean transitionOut;
    static boolean transitionDone;
    static boolean screenChanged;
    static boolean screenLoaded;
    static boolean screenPainted;
    static boolean screenCleared;
    static boolean screenLocked;
    static int backgroundAlpha;
    static int foregroundAlpha;
    static int nextScreen;
    static Object screenBuffer;
    static int[] screenSize;
    static Object screenImage;
    static Object screenGraphics;
    static int loadingTotal;
    static int loadingStep;
    static boolean loadingDone;
    static Object loadingImage;
    static Object loadingFrames;
    static Object loadingText;
    static int loadingX;
    static int loadingY;
    static Object loadingData;
    static boolean loadingStarted;
    static boolean loadingFailed;
    static int savedScreen;
    static int savedState;
    static long saveTime;

    // Stand-in play state: 0 aiming, 1 balls rolling
    static int playState;
    /**
     * Neither counter is reset by setUpTable, so both keep counting across re-racks.
     */
    static int shots;
    static int potted;
    /**
     * Indexed by gameKey's result 1..5. An entry is 1 while that key is down and 0 once it is
     * released.
     */
    private static int[] keysHeld = new int[6];
    /**
     * Latches presses between frames. A key pressed and released before the next frame still
     * leaves 1 here until processFrame clears it.
     */
    private static int[] keysHit = new int[6];

    /**
     * Order matters: current is claimed first so an older instance's run loop exits, and
     * setUpTable runs before the renderer is built because it computes the centre passed to
     * SpriteRenderer.
     */
    GameState(Display2 midlet, ClassicControls controls) {
        this.midlet = midlet;
        // Any earlier GameState's run loop sees current != this on its next pass and ends.
        current = this;
        FixedMath.resources = midlet;
        controls.setGameView(this);
        // Needs FixedMath.screenWidth to place originX, and it sets Table.centerX and centerY,
        // which the renderer is built with below.
        setUpTable();
        buildBallTables();
        // Lit and seen from above the table's centre, with no turn of the view
        renderer = new SpriteRenderer(Table.centerX, Table.centerY, 0, new Quaternion(0, 0, 0, 16384));
    }

    /** Called on every start and resume of the game activity: starts the loop once. */
    final void tick() {
        // Clearing pause on every call lets a resume wake the worker again without starting new
        // threads.
        paused = false;
        FixedMath.running = true;
        // On a second or later call the threads already exist, so only the flags above change.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
            new Thread(new GameLoop()).start();
        }
    }

    /**
     * Runs until a newer GameState takes over current or FixedMath.initState drops below zero.
     */
    public final void run() {
        long last = System.currentTimeMillis();
        while (current == this && FixedMath.initState >= 0) {
            long now = System.currentTimeMillis();
            // The frame time is capped at 100 ms, so a long stall cannot push the physics through
            // one huge step: a 250 ms gap gives baseSpeed 100 and a 40 ms gap gives 40.
            FixedMath.baseSpeed = (int) Math.min(now - last, 100L);
            last = now;
            // One frame runs on GloftMPMP's worker, which wakes on each notify of its thread.
            Thread worker = GloftMPMP.gameThread;
            // Before the worker thread exists, or while paused, only the repaint below happens.
            if (worker != null && !paused) {
                // Object.notify must be called while holding the worker's monitor; without the
                // lock it throws IllegalMonitorStateException.
                synchronized (worker) {
                    worker.notify();
                }
            }
            // Asks for a redraw from this non-UI thread; drawFrame then paints the state the
            // worker left.
            postInvalidate();
            try {
                // Sets the pace at roughly 25 passes a second; an interrupt is swallowed and the
                // loop simply continues.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The six pockets where PathConstants.tableSize puts them, the six cushions joining neighbouring
     * pockets, the cue ball and a rack of six balls, from the surviving Unit types (2 pocket, 8
     * cushion, 1 ball), in Q14 world units. Unit reads 24 cushion segments from its slots and 12
     * anchors, pruned by sector: the cushions stand in slots 0, 1, 2, 15, 16 and 17, whose sectors
     * (0 and 5) no direction prunes, and the other slots and the anchors lie far off the table.
     */
    private static void setUpTable() {
        // Clears the type-list heads so that only units built after this point are listed. On a
        // re-rack the previous balls, pockets and cushions drop out of the lists walked below and
        // by Unit.advanceAll.
        Unit.firstTypeOne = Unit.lastTypeOne = Unit.firstTypeTwo = Unit.firstTypeEight = null;
        int[][] pockets = PathConstants.POCKETS;
        Table.centerX = 0;
        Table.centerY = 0;
        // Each coordinate is divided by 6 before it is summed. This keeps the sum within int range
        // at the cost of under six units of truncation in total.
        for (int i = 0; i < 6; i++) {
            Table.centerX += pockets[i][0] / 6;
            Table.centerY += pockets[i][1] / 6;
        }
        // The view: the world-to-screen offset that Unit.update and SpriteRenderer add puts the
        // table's centre in the middle of the screen.
        originX = (FixedMath.screenWidth >> 1) - ((int) (Table.centerX * 7373L + 8192L >> 14) + 8192 >> 14);
        // Half the distance between the top pockets (0, 1) and the bottom ones (4, 5)
        int halfHeight = (pockets[0][1] + pockets[1][1] - pockets[4][1] - pockets[5][1]) / 4;
        // 1 << 28 is 268435456, that is 16384 world units in Q14, which puts unused walls and
        // anchors far beyond any pocket.
        int far = 1 << 28;
        for (int i = 0; i < 6; i++) {
            // onCollide treats a unit whose typeCode is 2 as a pocket when a ball hits it.
            Unit pocket = new Unit(2);
            pocket.typeIndex = 25;
            pocket.setPosition(pockets[i][0], pockets[i][1]);
            spawnList[i] = pocket;
        }
        // All 24 wall slots first get a one-unit segment far off the table, so no slot is left
        // null. The loop below then overwrites six of them.
        for (int i = 0; i < 24; i++) {
            Unit wall = new Unit(8);
            FixedMath2.set(wall.boundsA, far, far);
            FixedMath2.set(wall.boundsB, far + 1, far);
            // (0, 16384) is a length-one vector along +y in Q14.
            FixedMath2.set(wall.targetPoint, 0, 16384);
            Unit.slots[i] = wall;
        }
        for (int i = 0; i < 6; i++) {
            // The i-th cushion joins RAIL[i] to RAIL[i + 1]. The modulo closes the loop, so for i
            // = 5 it runs from pocket 2, the left side, back to pocket 0, the top left.
            Unit cushion = Unit.slots[CUSHION_SLOTS[i]];
            int[] a = pockets[RAIL[i]];
            int[] b = pockets[RAIL[(i + 1) % 6]];
            FixedMath2.set(cushion.boundsA, a[0], a[1]);
            FixedMath2.set(cushion.boundsB, b[0], b[1]);
            // Unit normal pointing out of the table: the rail runs clockwise, so out is to its left
            int length = FixedMath.hypot(b[0] - a[0], b[1] - a[1]);
            // The normal is (a.y - b.y, b.x - a.x) / length in Q14. For a = (0, 0) and b = (1000,
            // 0) it gives (0, 16384), pointing +y, which is up on screen because toScreenY negates
            // y.
            FixedMath2.set(cushion.targetPoint, (int) (((long) a[1] - b[1] << 14) / length),
                    (int) (((long) b[0] - a[0] << 14) / length));
        }
        // Anchor 1 sits at (-far, -far), anchor 5 at (far, far) and the other ten at (far, -far),
        // all far from the table.
        for (int i = 0; i < 12; i++) {
            Unit anchor = new Unit(512);
            anchor.setPosition(i == 1 ? -far : far, i == 5 ? far : -far);
            Unit.anchors[i] = anchor;
        }
        // Rows hold 1, 2 and 3 balls: ball 0 is in row 0, balls 1 and 2 in row 1, and balls 3 to 5
        // in row 2. first is the index of each row's first ball.
        for (int i = 0; i < 6; i++) {
            int row = i < 1 ? 0 : i < 3 ? 1 : 2;
            int first = row == 0 ? 0 : row == 1 ? 1 : 3;
            Unit ball = new Unit(1);
            // The balls are numbered 1 to 6; the number is copied into massFactor below and picks
            // the ball's texture.
            ball.typeIndex = i + 1;
            // The x step is ((i - first) * 2 - row) times firstPerson * 2. Row 2 gives -2, 0 and
            // 2, row 1 gives -1 and 1, and row 0 gives 0, so the triangle is centred on centerX
            // and each row sits spriteSize * 2 further from the centre.
            ball.setPosition(Table.centerX + ((i - first) * 2 - row) * GameConfig.firstPerson * 2,
                    Table.centerY + halfHeight / 2 + row * GameConfig.spriteSize * 2);
        }
        // The cue ball sits on the other side of the centre from the rack, at a quarter of the
        // top-to-bottom pocket distance.
        player = new Unit(1);
        player.setPosition(Table.centerX, Table.centerY - halfHeight / 2);
        // The last ball's group becomes null, which ends SpriteRenderer's walk along group.
        for (Unit ball = Unit.firstTypeOne; ball != null; ball = ball.nextInList) {
            // SpriteRenderer's passes walk the balls along group; each is shaded with the
            // texture of its number.
            ball.group = ball.nextInList;
            ball.massFactor = ball.typeIndex;
        }
        firstUnit = Unit.firstTypeOne;
        units[1] = player;
        // Each rack starts in aiming state with the aim reset, so a rebuild after the cue ball
        // dies starts a fresh turn.
        angleInput = HALF_ANGLE;
        playState = 0;
    }

    /**
     * The tables SpriteRenderer.drawSprite reads. For each sprite size s = 2..14, the s * s
     * SpriteVertex of a ball of diameter s taken at the pixel centres, and each row's first pixel
     * inside the ball and the one past its last; for each ball number, a plain 32 * 32 texture of
     * its colour from GameConfig.ballColors (the stripes and numbers are lost).
     */
    private static void buildBallTables() {
        // 13 entries cover sizes 2 to 14.
        vertexTable = new SpriteVertex[13][];
        maskTable = new int[13][][];
        for (int s = 2; s <= 14; s++) {
            SpriteVertex[] vertices = new SpriteVertex[s * s];
            int[][] rows = new int[s][2];
            for (int r = 0; r < s; r++) {
                // Columns are scanned from right to left, so rows[r][0] ends on the leftmost
                // inside column, while rows[r][1] keeps the largest c + 1.
                for (int c = s - 1; c >= 0; c--) {
                    // The first two arguments are the pixel centre's offset from the ball's centre
                    // in Q14, where 1 << 13 is half a pixel. For s = 2, c = 0 gives -8192 and c =
                    // 1 gives 8192. The third is s / 2 in Q14, and the fourth works out to 32768 /
                    // s, which is 16384 * 2 / s, the reciprocal of s / 2 in Q14.
                    SpriteVertex v = new SpriteVertex((2 * c + 1 - s) << 13, (2 * r + 1 - s) << 13, s << 13, (1 << 28) / (s << 13));
                    vertices[r * s + c] = v;
                    // Only vertices with nonzero alpha count as inside the ball for the row
                    // bounds.
                    if (v.alpha != 0) {
                        rows[r][0] = c;
                        rows[r][1] = Math.max(rows[r][1], c + 1);
                    }
                }
            }
            vertexTable[s - 2] = vertices;
            maskTable[s - 2] = rows;
        }
        // Reads GameConfig.ballColors[0..15], so that array needs at least textures.length
        // entries.
        for (int i = 0; i < textures.length; i++) {
            textures[i] = new int[32 * 32];
            Arrays.fill(textures[i], GameConfig.ballColors[i]);
        }
    }

    /**
     * The aim angle every rack starts with.
     */
    private static final int HALF_ANGLE = 4096;
    /** The pockets in clockwise order round the table: top left, top right, the right side, bottom right, bottom left, the left side. */
    private static final int[] RAIL = {0, 1, 3, 5, 4, 2};
    /**
     * The i-th entry is the slot that receives the cushion from RAIL[i] to RAIL[i + 1].
     */
    private static final int[] CUSHION_SLOTS = {0, 1, 2, 15, 16, 17};

    /** One frame, on GloftMPMP's worker: keys, then the surviving physics. */
    static void processFrame() {
        // Until the constructor has run there is no table or cue ball, so the frame does nothing.
        if (current == null) {
            return;
        }
        // Hits are read and cleared every frame even while the balls roll, so a fire pressed
        // during a roll is dropped rather than saved for the next turn.
        boolean fire;
        // onKeyDown writes under the same lock, so a press cannot fall between reading fire and
        // clearing the array.
        synchronized (keysHit) {
            fire = keysHit[5] != 0;
            for (int i = 0; i < keysHit.length; i++) {
                keysHit[i] = 0;
            }
        }
        if (playState == 0) {
            // Key 3 turns the aim up and key 4 turns it down, by baseSpeed * 4 per frame: a 40 ms
            // frame turns it by 160.
            if (keysHeld[3] != 0) {
                angleInput += FixedMath.baseSpeed * 4;
            }
            if (keysHeld[4] != 0) {
                angleInput -= FixedMath.baseSpeed * 4;
            }
            angleInput = FixedMath.lookupAngle(angleInput);
            if (fire && !player.dead) {
                // The direction is the cosine and sine of the aim, each in Q14, and the magnitude
                // is set apart in speed.
                FixedMath2.set(player.velocity, FixedMath.cosine(angleInput), FixedMath.sin(angleInput));
                // 600 << 14 is 9830400, that is 600 in Q14.
                player.speed = 600 << 14;
                // The shot pins the cue ball: the ball it meets homes on a pocket (Unit.bounceApart).
                player.pinned = true;
                shots++;
                playState = 1;
                playSound(0);
            }
        } else {
            // Steps every unit by the capped frame time run last stored.
            Unit.advanceAll(FixedMath.baseSpeed);
            boolean moving = false;
            for (Unit ball = Unit.firstTypeOne; ball != null; ball = ball.nextInList) {
                // Balls flagged dead are ignored, so a potted ball still carrying speed does not
                // hold the turn open.
                moving |= ball.speed != 0 && !ball.dead;
            }
            if (!moving) {
                playState = 0;
                // The cue ball is gone, so the whole rack is rebuilt; shots and potted keep their
                // values.
                if (player.dead) {
                    setUpTable();
                }
            }
        }
    }

    public final void drawFrame(CanvasPainter g) {
        // Exposes this frame's painter through FixedMath for any code that draws during the frame.
        FixedMath.graphics = g;
        g.setColor(0x000000);
        g.fillRect(0, 0, FixedMath.screenWidth, FixedMath.screenHeight);
        int[][] pockets = PathConstants.POCKETS;
        int cx = toScreenX(Table.centerX);
        int cy = toScreenY(Table.centerY);
        g.setColor(0x106020);
        // Fills the box from pocket 0 (top left) to pocket 5 (bottom right). The width and height
        // come out positive because toScreenY flips y, putting the bottom pockets lower on screen.
        g.fillRect(toScreenX(pockets[0][0]), toScreenY(pockets[0][1]),
                toScreenX(pockets[5][0]) - toScreenX(pockets[0][0]), toScreenY(pockets[5][1]) - toScreenY(pockets[0][1]));
        // A fan of triangles from the centre fills the hexagon the rail outlines, which covers any
        // side pockets lying outside the rectangle. Each rail edge is then outlined.
        for (int i = 0; i < 6; i++) {
            int[] a = pockets[RAIL[i]];
            int[] b = pockets[RAIL[(i + 1) % 6]];
            g.setColor(0x106020);
            g.fillTriangle(cx, cy, toScreenX(a[0]), toScreenY(a[1]), toScreenX(b[0]), toScreenY(b[1]));
            g.setColor(0xa06020);
            g.drawLine(toScreenX(a[0]), toScreenY(a[1]), toScreenX(b[0]), toScreenY(b[1]));
        }
        g.setColor(0x202020);
        for (int i = 0; i < 6; i++) {
            // Each pocket is drawn as a filled circle of radius 10 pixels at its screen position.
            circle(g, spawnList[i], 10);
        }
        // The draw passes run only on frames that set drawDeferred
        drawDeferred = true;
        renderer.render(g);
        // The aim line is 40 pixels long. Its y term is subtracted because screen y grows downward
        // while world y grows upward.
        if (playState == 0 && !player.dead) {
            int x = toScreenX(player.x);
            int y = toScreenY(player.y);
            g.setColor(0xffffff);
            g.drawLine(x, y, x + (FixedMath.cosine(angleInput) * 40 >> 14), y - (FixedMath.sin(angleInput) * 40 >> 14));
        }
        g.setColor(0xffffff);
        g.drawString(gameName(), FixedMath.screenWidth >> 1, 284, 17);
        // The status line shows whether the player is aiming or the balls are rolling, with the
        // running shot and pot counts.
        g.drawString((playState == 0 ? "AIM" : "ROLLING") + "  shots " + shots + "  potted " + potted,
                FixedMath.screenWidth >> 1, 302, 17);
    }

    /** The carousel's title of this game. */
    private static String gameName() {
        // Stops at the shorter of the two lists, so a names array shorter than the game list never
        // indexes past its end.
        for (int i = 0; i < GameScreenLauncher.gameList.size() && i < GameScreenLauncher.gameNames.length; i++) {
            if (((ScaleParams) GameScreenLauncher.gameList.get(i)).name.equals(GloftMPMP.class.getName())) {
                return GameScreenLauncher.gameNames[i];
            }
        }
        // Returned when no entry matches GloftMPMP's class name, which draws an empty title.
        return "";
    }

    /**
     * Fills a full 360-degree arc in a square of side radius * 2, centred on the unit's screen
     * position.
     */
    private static void circle(CanvasPainter g, Unit unit, int radius) {
        g.fillArc(toScreenX(unit.x) - radius, toScreenY(unit.y) - radius, radius * 2, radius * 2, 0, 360);
    }

    /** World to screen, as Unit.update places its screenX and screenY. */
    private static int toScreenX(int x) {
        // Scales by 7373 / 16384 and drops the Q14 fraction, rounding at each step. For x = 100 <<
        // 14, the first step gives 737300 and the second gives 45, so 100 world units span 45
        // pixels.
        return ((int) (x * 7373L + 8192L >> 14) + 8192 >> 14) + originX;
    }

    private static int toScreenY(int y) {
        // Uses the same scale but negates it, so world y grows upward on screen. It has no originX
        // term, and the two constants add up to a fixed -5 pixel shift.
        return -((int) (y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
    }

    /** Key codes to keys: 1..5 up, down, left, right, fire; the pad's 2, 8, 4, 6 and 5 the same. */
    private static int gameKey(int keyCode) {
        // Both key codes of each pair map to the same key.
        switch (keyCode) {
        case 19:
        case 50:
            return 1;
        case 20:
        case 56:
            return 2;
        case 21:
        case 52:
            return 3;
        case 22:
        case 54:
            return 4;
        case 23:
        case 66:
        case 53:
            return 5;
        }
        // Any other code gives -1, which onKeyDown and onKeyUp ignore.
        return -1;
    }

    protected final void onKeyDown(int keyCode) {
        // Both arrays are written under the lock that processFrame takes, so this press is either
        // seen by the current frame or kept for the next.
        int key = gameKey(keyCode);
        if (key >= 0) {
            synchronized (keysHit) {
                keysHeld[key] = 1;
                keysHit[key] = 1;
            }
        }
    }

    protected final void onKeyUp(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            // Only the held flag clears; the latched hit stays until processFrame reads it, so a
            // tap shorter than one frame still counts.
            keysHeld[key] = 0;
        }
    }

    // Hooks of Unit

    /** A ball met another unit; a ball that meets a pocket counts as potted. */
    static void onCollide(Unit ball, Unit other) {
        // A pocket hit by the cue ball does not count. Each call counts once, so a ball reported
        // against a pocket twice counts twice.
        if (other != null && other.typeCode == 2 && ball != player) {
            potted++;
        }
    }

    /**
     * Does nothing, so the call made when a shot fires is silent.
     */
    static void playSound(int id) {
    }

    /** Stops the sound that plays; the stand-in plays none. */
    static void reset() {
    }

    /**
     * Does nothing with the id it is given.
     */
    static void playEvent(int id) {
    }

    /**
     * Always returns 100, whatever the game state.
     */
    static int getSpeedScale() {
        return 100;
    }

    // Hooks of SpriteRenderer

    static boolean spawnEffect(SpriteMapRenderer sprite, int anim, int x, int y, int layer, int time, int duration) {
        // Draws nothing and always returns true, so callers treat every effect as spawned.
        return true;
    }

    /**
     * Ignores the state it is given.
     */
    static void setRenderState(int state) {
    }

    /** The highlight of a lit value in [0, 16383], in [0, 65280]. */
    static int shade(int value) {
        // Computes value^4 / 16384^3, then scales it to 65280. For value 8192 the steps give 4096,
        // then 1024, then 4080; for 16383 the result is close to 65280.
        int s = (int) ((long) value * value >> 14);
        s = (int) ((long) s * s >> 14);
        return (int) ((long) s * 65280 >> 14);
    }

    /** The screen box of a sprite rect turned by the matrix (m00 m01; m10 m11), into rect. */
    static void computeSpriteRect(int[] rect, int m00, int m01, int m10, int m11) {
    }

    static int vectorLength(int dx, int dy, int dz) {
        // The squares are taken in double, so large components cannot overflow int. The root is
        // truncated toward zero: (3, 4, 0) gives 5 and (1, 1, 1) gives 1.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);
    }
}
