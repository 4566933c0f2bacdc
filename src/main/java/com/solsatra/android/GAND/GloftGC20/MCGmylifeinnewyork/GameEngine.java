/*
 * Keeps the game's shared static state and runs a two-screen loop with a title and a scrollable
 * grid of map cells. The constructor maps Android key codes to game key numbers and starts sound
 * once per process. updateLogic only ticks sound; renderFrame calls handleKeys first, then clears
 * and redraws from gameState, cameraX and cameraY, so a key change shows in the same frame that
 * reads it. Cell coordinates become screen positions through cellToScreenX and cellToScreenY,
 * shifted by the camera. Nearly every static field has no initializer and keeps Java's default of
 * 0, false or null until other code assigns it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import android.view.KeyEvent;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import com.solsatra.android.wrapper.GameScreenLauncher;

/**
 * PLAIN STAND-IN for the lost main class of this game (its map, actors, menus, HUD, scripts,
 * loading and saving), which GloftNYLF builds and CellEventHandler reads. It keeps the members the
 * folder calls: the static state that GloftNYLF resets, and the camera, view and actor table that
 * CellEventHandler reads. Updatable's loop drives it: each update runs the surviving sound queue;
 * each frame reads the keys that drawFrame latched, moves its state, and draws plain shapes around
 * the camera with the game's name and its current state. Fire leaves the title for the city, the
 * arrows move the camera, a soft key goes back to the title, and a soft key on the title ends the
 * game through Updatable's loop.
 */
final class GameEngine extends Updatable
{
    /** 0 on the title, 1 in the city. */
    static int gameState;
    /**
     * Being static, this flag outlives any one GameEngine, so building the engine again in the
     * same process skips SoundManager.init.
     */
    private static boolean soundStarted;

    // Read by CellEventHandler
    static GameActor[] actors = new GameActor[0];
    /**
     * Built when the class loads, as a GameActor with all default fields. inactive starts false,
     * so isActive reports true, and cellX and cellY start at 0.
     */
    static GameActor mapOrigin = new GameActor();
    /**
     * Starts null and stays null until something assigns it, so any reader must allow for no
     * target.
     */
    static GameActor currentTarget;
    static int currentZone;
    static int visibleFlagMask;
    /**
     * With viewLeft and viewTop at 0, the view rectangle starts at the top-left corner and reaches
     * to viewRight and viewBottom.
     */
    static int viewLeft;
    static int viewTop;
    /**
     * Copied once, when GameEngine is first initialized. If GameSettings2.screenWidth changes
     * later, this field keeps the old value unless it is reassigned; renderFrame reads the screen
     * size fresh each frame instead.
     */
    static int viewRight = GameSettings2.screenWidth;
    /**
     * Like viewRight, this copies the screen height once at class initialization and does not
     * follow later changes.
     */
    static int viewBottom = GameSettings2.screenHeight;

    // Read by GloftNYLF after its reset
    static int[] animIndexTable;

    // Reset by GloftNYLF, one line each with the type its value gives
    static int sceneX;
    static int sceneY;
    static int currentKey;
    static int pendingKey;
    static int resultCode;
    static boolean dirty;
    static int tickHold;
    static int tickRelease;
    static Object spriteList;
    static Object bufferA;
    static Object tileMap;
    static Object itemList;
    static Object itemsBackup;
    static Object memoBuffer;
    static int lastTimeMs;
    static boolean ready;
    static int holdTicks;
    static int pressTicks;
    static int releaseTicks;
    static boolean processingFlag;
    static boolean lockedFlag;
    static int loopCounter;
    static int phaseTicks;
    static int phaseTotal;
    static int cursorStep;
    static int cursorIndex2;
    static boolean finishedFlag;
    static Object animationFrames;
    static Object spriteTable;
    static Object pageTable;
    static String label1;
    static String label2;
    static String labelPath;
    static int scrollPos2;
    static int scrollDir;
    static String fontName;
    static int fontSize;
    static Object glyphTable;
    static Object glyphMemo;
    static int itemCount2;
    static int visibleItems;
    static int firstItem;
    static boolean isBusy;
    static int selectedRow;
    static int selectedCol;
    static Object menuTitles;
    static int selectedPage;
    static int pageCount;
    static int[] menuTokens;
    static int[] menuFlags2;
    static int tickCounter;
    static int cmdState2;
    static int cmdTimer;
    static int textFlagA;
    static int textFlagB;
    static Object pendingMessage;
    static int[] rangeA;
    static int[] rangeB;
    static int[] rangeC;
    static int extraState;
    static int stepIndex;
    static Object pendingSprites;
    static Object layerList;
    static boolean suspendFlag;
    static boolean pendingReturn2;
    static boolean actionReady;
    static int inputSlot;
    static Object worldSprites2;
    static int prevSlot;
    static int dirFlag;
    static int modeCode;
    static int turnCount;
    static int baseX;
    static int baseY;
    static int extX;
    static int extY;
    static int extW;
    static int deltaYMin;
    static int aimX;
    static int aimY;
    static int timerA;
    static Object chunkSet;
    static boolean hintFlag;
    static Object componentSlots;
    static Object probTable;
    static Object lastEvents;
    static int hintTicks;
    static int camX2;
    static int camY2;
    static int subState2;
    static int scrollOff2;
    static int waypoints2;
    static Object frameBuf;
    static Object tempStr;
    static boolean summonFlag;
    static int entryKind2;
    static int phaseCode2;
    static boolean spinFlag;
    static int moveBaseX;
    static Object moveBuf;
    static boolean wasPlayingFlag;
    static boolean soundFlag;
    static boolean resumeFlag2;
    static int moveBaseY;
    static boolean idleFlag;
    static int jitterT;
    static int jitterDx2;
    static Object jitterBuf;
    static boolean jitterFlag;
    static int jitterDy;
    static int[] jitterArr;
    static int cursorX2;
    static int cursorY2;
    static int grabT;
    static int swayStep2;
    static Object resourceBuf;
    static Object tileCounts2;
    static int swayAngle2;
    static Object orbitBuf;
    static int orbitR;
    static int orbitMax2;
    static int orbitSpeed2;
    static boolean orbitFlag;
    static Object orbitData;
    static Object itemFlags2;
    static Object orbitCache;
    static Object orbitTable;
    static int healRate2;
    static Object rawStrings2;
    static int maxHealth2;
    static int spawnX2;
    static boolean spawnFlag;
    static int spawnY2;
    static int pathX2;
    static int worldOffset2;
    static int langIndex2;
    static Object spriteFlags2;
    static int menuState3;
    static int animStart;
    static int animFrame2;
    static int animEnd;
    static int animSpeed;
    static int chunkX;
    static int currentChunk2;
    static int scaledHeight2;
    static int fieldPosition2;
    static int chunkBase;
    static int[] chunkBounds;
    static boolean chunkLoaded;
    static int chunkCount;
    static Object saveData2;
    static Object pendingData2;
    static Object pathNodes2;
    static int radius2;
    static int hpBarY2;
    static Object chunkOffsets2;
    static Object worldSpriteId2;
    static Object spriteCache;
    static Object spriteBank;
    static Object spriteState2;
    static Object spriteQueue;
    static Object imageCache;
    static Object imageBank;
    static Object imageList;
    static Object imageTable;
    static Object imageData;
    static Object imageSet;
    static Object imagePool;
    static Object imageStore;
    static int hpBarX2;
    static int hpBarW2;
    static int scrollDir2;
    static boolean scrollLocked;
    static int scrollLimit;
    static Object cells2;
    static int cellIndex;
    static int targetId2;
    static int targetOff2;
    static Object targetList;
    static Object targetData;
    static int targetCount;
    static Object loadQueue;
    static Object loadBuf2;
    static Object loadTable;
    static Object loadData;
    static Object skipBuf2;
    static Object textBlock;
    static Object textLines;
    static Object textWidths;
    static Object textOffsets;
    static Object textStyles;
    static Object textColors;
    static Object textCache;
    static Object textPool;
    static Object textStore;
    static int targetIdx;
    static int targetStep;
    static Object pathList;
    static Object pathData;
    static int pathCount;
    static Object pathTable;
    static Object pathCache;
    static Object pathStore;
    static Object nodeList;
    static Object nodeData;
    static Object nodeTable;
    static Object nodeCache;
    static Object nodeStore;
    static Object defaultSteps2;
    static Object stepTable;
    static Object stepCache;
    static Object stepList;
    static Object stepData;
    static Object stepStore;
    static int activeStep;
    static short[] pal1;
    static short[] pal2;
    static short[] pal3;
    static boolean paletteDirty;
    static Object paletteData;
    static Object colorTable;
    static int colorCount;
    static Object colorCache;
    static int colorIndex;
    static int colorShift;
    static int colorMask;
    static Object fontData;
    static int fontWidth;
    static int fontHeight;
    static int fontSpacing;
    static Object fontImage;
    static Object fontMap;
    static Object fontWidths;
    static Object fontOffsets;
    static Object fontCache;
    static Object fontGlyphs;
    static Object fontBuffer;
    static Object stringTable;
    static Object stringCache;
    static Object stringData;
    static int stringCount;
    static Object stringList;
    static Object stringPool;
    static Object stringStore;
    static Object stringBuffer;
    static boolean stringsLoaded;
    static Object dialogText;
    static int dialogIndex;
    static Object dialogTitle;
    static int dialogChoice;
    static String text;
    static int dialogPage;
    static boolean dialogOpen;
    static int loadStage2;
    static int loadTarget;
    static int loadSource;
    static int chunkIndex2;
    static int readCount2;
    static boolean needRedraw2;
    static int[][] table1;
    static int[][] table2;
    static int[] slotA;
    static byte[] bytesA;
    static boolean spritePending2;
    static boolean drawEnabled;
    static int drawCount;
    static boolean paused2;
    static int flagBits2;
    static int[] stringCounts2;
    static int[] slotB;
    static int[] slotC;
    static int[] slotD;
    static int[] slotE;
    static boolean slotsDirty;
    static boolean slotsLocked;
    static int extraCount2;
    static boolean hasHeader2;
    static boolean headerRead;
    static int headerIndex;
    static int headerSize;
    static int headerOffset;
    static int dataOffset;
    static int dataLength;
    static int dataIndex;
    static int recordCount;
    static int recordSize;
    static boolean recordsEnabled;
    static Object recordData;
    static int[][] table3;
    static int recordIndex;
    static boolean[] slotUsed;
    static byte[] slotStates;
    static int[] slotIcons;
    static int[] slotLabels;
    static int slotCursor;
    static int slotScroll;
    static int slotTimer;
    static int slotSelected;
    static int slotHighlighted;
    static String text2;
    static int inputLength;
    static int inputIndex;
    static int inputTimer;
    static int inputKey;
    static int inputRepeat;
    static Object dataChunks2;
    static Object chunkNames;
    static Object chunkFlags;
    static int chunkStart;
    static int chunkEnd;
    static int chunkSelected;
    static int chunkPending;
    static int effectTimer;
    static int effectFrame;
    static int effectType;
    static boolean effectActive;
    static int capacity;
    static int[] eventQueue;
    static int[] eventTimes;
    static int eventLimit;
    static int[] historyValues;
    static long[] historyTimes;
    static int headerValue2;
    static Object scripts2;
    static Object scriptData;
    static int scriptIndex;
    static int scriptLine;
    static int scriptTimer;
    static int scriptState;
    static int scriptWait;
    static int scriptArg;
    static int scriptResult;
    static int scriptCounter;
    static int scriptJump;
    static int scriptDepth;
    static int scriptFlags;
    static int scriptTarget;
    static int scriptStackSize;
    static int scriptStackTop;
    static int scriptCaller;
    static int scriptEvent;
    static int[] scriptStack;
    static int[] scriptVars;
    static int varCount;
    static Object varNames;
    static Object varTable;
    static int varSelected;
    static Object varCache;
    static int taskIndex;
    static int taskSelected;
    static int taskTimer;
    static int taskState;
    static int taskCount;
    static int[] taskValues;
    static boolean tasksEnabled;
    static short[] taskIds;
    static int taskProgress;
    static int taskGoal;
    static Object taskList;
    static Object taskData;
    static boolean taskDone;
    static Object taskCache;
    static int taskReward;
    static boolean taskFailed;
    static boolean taskShown;
    static Object popupText;
    static Object popupTitle;
    static Object popupIcons;
    static Object popupItems;
    static Object popupBytes;
    static Object popupLines;
    static Object popupImage;
    static Object popupFrame;
    static Object popupCache;
    static int popupTimer;
    static int[][] popupGrid;
    static int popupSelected;
    static int popupPage;
    static int popupResult;
    static byte[] keyBuffer;
    static boolean keyLocked;
    static int keyPressed;
    static int keyReleased;
    static Object keyMap;
    static Object keyCodes;
    static Object keyNames;
    static int randomCalls;
    static int seedTime;
    static char[] nameChars;
    static int nameLength;
    static boolean nameEntered;
    static Object nameText;
    static Object nameData;
    static Object nameCache;
    static int menuX;
    static int menuY;
    static int menuWidth;
    static int menuHeight;
    static int menuScroll;
    static int menuOffset;
    static Object menuData;
    static boolean menuOpen;
    static int menuCount;
    static Object menuItems;
    static Object menuIcons;
    static int menuFocus;
    static Object menuLabels;
    static Object menuCache;
    static Object menuImages;
    static int menuParent;
    static int menuChild;
    static int menuReturn;
    static int menuLast;
    static int menuNext;
    static boolean menuAnimating;
    static boolean menuWraps;
    static boolean menuClosing;
    static boolean menuChanged;
    static Object menuHeader;
    static Object menuFooter;
    static boolean menuHidden;
    static int listIndex;
    static int listScroll;
    static int listSize;
    static short[] listIds;
    static short[] listTypes;
    static int listTimer;
    static boolean listDirty;
    static Object listCache;
    static Object listData;
    static boolean mapLoaded;
    static boolean mapVisible;
    static byte[] mapData;
    static boolean mapDirty;
    static Object mapLayers;
    static Object mapObjects;
    static int mapWidth;
    static Object mapImage;
    static int mapHeight;
    static Object mapTiles;
    static Object mapCache;
    static int mapScrollX;
    static int mapScrollY;
    static boolean mapScrolling;
    static int mapZoom;
    static int viewX;
    static boolean viewLocked;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    static int viewTargetX;
    static int viewTargetY;
    static int viewSpeed;
    static int viewShake;
    static int viewTimer;
    static int viewOffsetX;
    static int viewOffsetY;
    static boolean viewMoving;
    static boolean viewFollowing;
    static boolean viewShaking;
    static Object viewData;
    static int viewMode;
    static int storeIndex;
    static Object storeItems;
    static int storeCount;
    static int storeSelected;
    static int storeScroll;
    static int storePage;
    static int storeTimer;
    static boolean storeOpen;
    static int storeTotal;
    static int storeX;
    static int storeY;
    static int storeWidth;
    static int storeHeight;
    static int storeCursor;
    static int storeCategory;
    static int storeCategories;
    static int storeFilter;
    static int storeSort;
    static boolean storeChanged;
    static Object storeData;
    static int itemIndex;
    static int itemX;
    static int itemY;
    static int itemAmount;
    static Object itemNames;
    static Object itemPrices;
    static Object itemIcons;
    static Object itemTypes;
    static Object itemStats;
    static Object itemOwned;
    static int statIndex;
    static int statValue;
    static int statMax;
    static int statMin;
    static int statSelected;
    static int statBonus;
    static int statTimer;
    static boolean statChanged;
    static boolean statShown;
    static int statCount;
    static boolean statLocked;
    static int barX;
    static int barY;
    static int barWidth;
    static int barHeight;
    static int barValue;
    static Object barData;
    static int barTarget;
    static boolean barFilling;
    static boolean barFull;
    static int barTimer;
    static Object barImages;
    static Object barColors;
    static Object barLabels;
    static Object barIcons;
    static Object barCache;
    static int clockHour;
    static int clockMinute;
    static int clockDay;
    static int clockWeek;
    static int clockSpeed;
    static Object clockData;
    static Object clockImage;
    static int clockTimer;
    static int clockTicks;
    static int clockAlarm;
    static int clockOffset;
    static int clockDelta;
    static int clockX;
    static int clockY;
    static int lastFreeMemory;
    static Object memoryData;
    static int memoryUsed;
    static int memoryPeak;
    static boolean memoryLow;
    static boolean memoryChecked;
    static int cleanupCount;
    static int cleanupTimer;
    static boolean cleanupPending;
    static Object cleanupList;
    static int fadeLevel;
    static int fadeSpeed;
    static Object fadeData;
    static boolean fadingIn;
    static boolean fadingOut;
    static int fadeTimer;
    static boolean fadeDone;
    static boolean fadeHold;
    static int fadeColor;
    static int fadeTarget;
    static int fadeStart;
    static int fadeEnd;
    static int fadeFrom;
    static int fadeTo;
    static Object fadeTable;
    static int scoreValue;
    static boolean scoreChanged;
    static int scoreDelta;
    static int scoreLimit;
    static boolean scoreLocked;
    static int scoreBonus;
    static int scoreRank;
    static boolean optionEnabled;
    static boolean optionChanged;
    static int optionIndex;
    static int optionValue;
    static Object optionData;
    static int optionCount;
    static int optionScroll;
    static int optionTimer;
    static Object optionLabels;
    static Object optionValues;
    static int tutorialStep;
    static int tutorialTimer;
    static int tutorialPage;
    static boolean tutorialActive;
    static int tutorialIndex;
    static Object tutorialText;
    static Object tutorialImage;
    static Object tutorialLines;
    static Object tutorialCache;
    static int tutorialCount;
    static boolean tutorialDone;
    static int tutorialTarget;
    static int speedLevel;
    static int speedLimit;
    static int speedTimer;
    static int speedValue;
    static boolean speedBoost;
    static boolean speedLocked;
    static int speedCount;
    static Object speedTable;
    static int levelMin;
    static int levelMax;
    static int levelValue;
    static int levelExp;
    static int levelNext;
    static int levelTimer;
    static int levelBonus;
    static int levelSelected;
    static int levelCount;
    static int levelProgress;
    static int levelGoal;
    static boolean levelUp;
    static boolean levelShown;
    static Object levelNames;
    static Object levelData;
    static int[][] levelGrid;
    static int[] levelStars;
    static int rewardIndex;
    static int rewardValue;
    static boolean rewardPending;
    static int rewardCount;
    static boolean rewardShown;
    static boolean rewardTaken;
    static int rewardTimer;
    static int rewardX;
    static int rewardY;
    static Object rewardList;
    static Object rewardData;
    static Object rewardIcons;
    static Object rewardNames;
    static int messageIndex;
    static int messageCount;
    static Object messageList;
    static int messageTimer;
    static int messageLines;
    static String[] messageTexts;
    static Object messageData;
    static int messageScroll;
    static int messagePage;
    static boolean messageShown;
    static Object messageCache;
    static boolean messageQueued;
    static Object messageImage;
    static int entryIndex;
    static int entryCount;
    static int entryScroll;
    static int entryTimer;
    static int entryX;
    static int entryY;
    static int entryWidth;
    static int entryMin;
    static int entryMid;
    static int entryMax;
    static int entryValue;
    static Object entryData;
    static int rowIndex;
    static int rowCount;
    static int rowScroll;
    static int rowX;
    static int rowY;
    static int rowWidth;
    static int rowHeight;
    static Object rowData;
    static int columnIndex;
    static int columnCount;
    static int columnScroll;
    static int columnX;
    static int columnY;
    static int columnWidth;
    static int columnHeight;
    static int columnValue;
    static int columnTimer;
    static int columnFirst;
    static int columnSecond;
    static int columnThird;
    static int columnSelected;
    static Object columnData;
    static int gridIndex;
    static int gridCount;
    static int gridScroll;
    static int gridX;
    static int gridY;
    static int gridWidth;
    static int gridHeight;
    static Object gridData;
    static int cardIndex;
    static int cardCount;
    static int cardScroll;
    static int cardX;
    static int cardY;
    static int cardTimer;
    static int cardValue;
    static int cardFirst;
    static int cardSecond;
    static int cardThird;
    static int cardFourth;
    static int cardSelected;
    static Object cardData;
    static int panelIndex;
    static int panelX;
    static int panelY;
    static int panelWidth;
    static int[] panelBounds;
    static Object panelText;
    static Object panelImage;
    static Object panelCache;
    static int panelTimer;
    static boolean panelOpen;
    static int panelState;
    static boolean panelChanged;
    static int panelScroll;
    static int panelCount;
    static int totalTime;
    static int totalDays;
    static int totalSteps;
    static int totalScore;
    static int totalItems;
    static int totalVisits;
    static int totalTasks;
    static int totalRewards;
    static int totalMessages;
    static int totalEvents;
    static int recordTime;
    static int recordDays;
    static int recordSteps;
    static int recordScore;
    static int recordItems;
    static int recordVisits;
    static int recordTasks;
    static int recordRewards;
    static int recordMessages;
    static int recordEvents;
    static int recordTotal;
    static int recordBest;
    static int recordLast;
    static Object recordNames;
    static Object recordValues;
    static int trackIndex;
    static int trackLength;
    static int trackTimer;
    static boolean trackPlaying;
    static int trackVolume;
    static int trackPosition;
    static int trackLoop;
    static Object trackData;
    static int trackNext;
    static int trackCount;
    static int trackFade;
    static boolean trackPaused;
    static boolean trackMuted;
    static int trackDelay;
    static Object trackList;
    static int trackCurrent;
    static int trackPrevious;
    static int trackQueued;
    static Object trackNames;
    static Object trackFiles;
    static int trackRepeat;
    static Object trackCache;
    static Object trackBuffer;
    static Object trackPlayer;
    static Object trackStream;
    static int[] trackRange;
    static int trackStart;
    static Object trackTable;
    static int cameraMode;
    /**
     * cameraX and cameraY start at 0, so the first city frame puts cell (0,0) at (w/2, 40). Only
     * handleKeys changes them here, in steps of 4 pixels.
     */
    static int cameraX;
    static int cameraY;
    static boolean cameraMoving;
    static boolean cameraLocked;
    static boolean cameraShaking;
    static Object cameraData;
    static byte[] cameraPath;
    static int cameraRange;
    static int cameraStep;
    static int cameraSpeed;
    static int cameraDelay;
    static Object cameraTarget;
    static Object cameraFocus;
    static Object cameraTrack;
    static Object cameraImage;
    static Object cameraBuffer;
    static int framesPerSecond;
    static int frameTime;
    static int frameSkip;
    static int frameTotal;
    static Object frameImages;
    static Object frameData;
    static Object frameCache;
    static int frameSelected;
    static int frameOffset;
    static Object frameList;
    static Object frameTable;
    static int actorIndex;
    static Object actorList;
    static Object actorData;
    static Object actorCache;
    static Object actorTable;
    static int actorCount;
    static int actorTimer;
    static int actorFocus;
    static int actorX;
    static int actorY;
    static int actorTarget;
    static int actorLeader;
    static int actorPartner;
    static int actorFollower;
    static int layerTop;
    static int layerOverlay;
    static int layerActors;
    static int layerGround;
    static int layerObjects;
    static int layerShadows;
    static int layerItems;
    static int layerEffects;
    static int layerHud;
    static int layerBackground;
    static int layerCount;
    static int layerFlags;
    static boolean primaryPlaying;
    /**
     * soundA and soundB are typed as SoundManager but nothing here assigns them, so they stay null
     * until other code does.
     */
    static SoundManager soundA;
    static boolean secondaryPlaying;
    static SoundManager soundB;
    static Object soundData;
    static Object soundCache;
    static int lastTime2;
    static int soundTimer;
    static int soundVolume;
    static boolean soundMuted;
    static int soundIndex;
    static boolean soundQueued;
    static boolean soundLooping;
    static int soundCount;
    static int[] soundQueue;
    static Object soundNames;
    static Object soundFiles;
    static Object soundStreams;
    static Object soundPlayers;
    static Object soundBuffers;
    static Object soundFormats;
    static Object soundLengths;
    static Object soundPriorities;
    static Object soundChannels;
    static Object soundLoops;
    static Object soundVolumes;
    static Object soundDelays;
    static Object soundStates;
    static Object soundTable;
    static Object soundList;
    static int pulseIndex;
    static int pulseCount;
    static Object pulseData;
    static int pulseTimer;
    static int pulseValue;
    static int pulseStep;
    static int pulseMin;
    static int pulseMax;
    static int pulseSpeed;
    static int pulsePhase;
    static int pulseDelay;
    static int pulseTotal;
    static int pulseOffset;
    static int lastSelection;
    static int finalIndex;
    static int finalX;
    static int finalY;
    static boolean finalShown;
    static int finalTimer;
    static int finalScore;
    static int finalRank;
    static boolean finalDone;
    /**
     * labelIds and iconIds are arrays of arrays with no initializer, so they are null, and each
     * row must be allocated before it can be indexed.
     */
    static int[][] labelIds;
    static int[][] iconIds;

    GameEngine(Display2 midlet, ClassicControls controls)
    {
        // The Java language requires the superclass constructor to run first. The key arrays and
        // mappings below depend on the inherited fields and methods it prepares.
        super(midlet, controls);
        // Each construction assigns new arrays of keyCountMax entries, so key state held in
        // earlier arrays is no longer reached through these fields.
        keyStates = new byte[keyCountMax];
        keyCounts = new byte[keyCountMax];
        // The phone's own keys reach onKeyDown as Android key codes
        mapKey(KeyEvent.KEYCODE_DPAD_UP, 1);
        // Game keys 1 to 4 are up, down, left and right. handleKeys polls them with isKeyHeld to
        // move the camera while in the city.
        mapKey(KeyEvent.KEYCODE_DPAD_DOWN, 2);
        mapKey(KeyEvent.KEYCODE_DPAD_LEFT, 3);
        mapKey(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
        // Center and Enter both map to game key 5, so releasing either one on the title starts
        // play.
        mapKey(KeyEvent.KEYCODE_DPAD_CENTER, 5);
        mapKey(KeyEvent.KEYCODE_ENTER, 5);
        // The two soft keys get distinct numbers, 18 and 19, but handleKeys treats them alike:
        // either one leaves the city, and either one stops the loop from the title.
        mapKey(KeyEvent.KEYCODE_SOFT_LEFT, 18);
        mapKey(KeyEvent.KEYCODE_SOFT_RIGHT, 19);
        // Once a process: init starts the sound thread, which runs until the process ends
        if (!soundStarted)
        {
            // The flag is set before init is called, so a later construction skips init even if
            // this call throws.
            soundStarted = true;
            SoundManager.init();
        }
    }

    /** Screen position of a map cell: cells are 16 pixels wide and 8 high, drawn as diamonds. */
    static int cellToScreenX(int cellX, int cellY)
    {
        // Each step in cellX moves right 16 and each step in cellY moves left 16. For cell (3,1)
        // this gives (3-1)*16 = 32; for (0,5) it gives -80.
        return (cellX - cellY) * 16;
    }

    /**
     * Both coordinates move the cell down 8 per step, which gives the 2:1 diamond layout. For the
     * 12 by 12 grid that renderFrame draws, y runs from 0 at (0,0) to (11+11)*8 = 176 at (11,11),
     * and x runs from -176 to 176.
     */
    static int cellToScreenY(int cellX, int cellY)
    {
        return (cellX + cellY) * 8;
    }

    static void releaseOverlay(GameActor overlay)
    {
    }

    static void refreshOverlays()
    {
    }

    final void resume()
    {
        // resume changes no game state here; it only delegates to resetTimers, so gameState and
        // the camera carry over.
        resetTimers();
    }

    public void updateLogic()
    {
        // Only the sound advances per update. Camera movement happens per frame in handleKeys, so
        // it depends on frames drawn: an arrow held for 20 frames moves the camera 20*4 = 80
        // pixels.
        SoundManager.tick();
    }

    /**
     * Runs in renderFrame, right after drawFrame has latched the keys, so no key state is missed.
     * A key pressed and let go between two frames shows only as released.
     */
    private static void handleKeys()
    {
        // The title branch returns early, so arrows never move the camera on the title. Fire is
        // tested before the soft keys, so if fire and a soft key are both released in one frame,
        // play starts and stopLoop is not called.
        if (gameState == 0)
        {
            if (isKeyReleased(5))
            {
                gameState = 1;
            }
            else if (isKeyReleased(18) || isKeyReleased(19))
            {
                // This is reached only on the title. From the city, a soft key first returns to
                // the title, so quitting takes two soft-key releases in separate frames.
                stopLoop();
            }
            return;
        }
        // There is no return after going back to the title. The arrow checks below still run in
        // this frame and can move the camera one more time. The camera position is kept, so
        // entering the city again resumes at the same cameraX and cameraY.
        if (isKeyReleased(18) || isKeyReleased(19))
        {
            gameState = 0;
        }
        // Each held arrow adds its own 4-pixel step. Up and down together cancel to 0, and up plus
        // right gives (x+4, y-4). Nothing here clamps cameraX or cameraY, so they can take any int
        // value.
        if (isKeyHeld(1))
        {
            // renderFrame subtracts the camera from each cell's position, so lowering cameraY by 4
            // draws the whole grid 4 pixels lower on the screen.
            cameraY -= 4;
        }
        if (isKeyHeld(2))
        {
            cameraY += 4;
        }
        if (isKeyHeld(3))
        {
            cameraX -= 4;
        }
        if (isKeyHeld(4))
        {
            cameraX += 4;
        }
    }

    void renderFrame()
    {
        // Keys are handled before drawing. If fire is released on the title, gameState becomes 1
        // and this same call already paints the city background and grid.
        handleKeys();
        // The size is read from GameSettings2 on every frame, so drawing follows the current
        // values, unlike viewRight and viewBottom.
        int w = GameSettings2.screenWidth;
        int h = GameSettings2.screenHeight;
        setColor(gameState == 0 ? 0x203060 : 0x306030);
        // Filling the whole w by h area first covers everything drawn in the previous frame, so
        // nothing from the other state remains.
        fillBox(graphics, 0, 0, w, h);
        if (gameState == 1)
        {
            // The map: one diamond corner per cell, blocks in two colours, seen through the camera
            for (int cy = 0; cy < 12; cy++)
            {
                // The two loops draw 12*12 = 144 boxes in row-major order.
                for (int cx = 0; cx < 12; cx++)
                {
                    // The colour follows the parity of cx + cy. Cell (0,0) has an even sum and
                    // (1,0) an odd one, so neighbouring cells alternate like a checkerboard.
                    setColor(((cx + cy) & 1) == 0 ? 0x909090 : 0xc08040);
                    // The grid is centred horizontally and pushed 40 pixels down, then shifted by
                    // the camera. With w = 240, camera (0,0) and cell (3,1), the box starts at
                    // (120+32, 40+32) = (152, 72). Boxes are 14 by 6, smaller than the 16 by 8
                    // cell step, so neighbours stay apart.
                    fillBox(graphics, w / 2 + cellToScreenX(cx, cy) - cameraX, 40 + cellToScreenY(cx, cy) - cameraY, 14, 6);
                }
            }
            // The marker uses only the screen size and ignores the camera, so it stays at the
            // centre while the grid moves under it.
            setColor(0xffff00);
            // With w = 240 and h = 320, the marker covers x 116 to 124 and y 148 to 164. It sits
            // slightly above the vertical centre because of the -12 offset.
            fillBox(graphics, w / 2 - 4, h / 2 - 12, 8, 16);
        }
        setColor(0xffffff);
        // The game's name comes from GameScreenLauncher, indexed by currentGame, and is drawn near
        // the top in both states.
        graphics.drawString(GameScreenLauncher.gameNames[GameScreenLauncher.currentGame], w / 2, 24, 17);
        // In the city, the bottom line shows the live camera. After two frames with right held and
        // one with up held, starting at (0,0), it reads "CITY 8,-4".
        graphics.drawString(gameState == 0 ? "TITLE: FIRE TO PLAY" : "CITY " + cameraX + "," + cameraY, w / 2, h - 24, 17);
    }
}
