/*
 * Stands in for the lost main class of this game (its loop, rules, menus, levels and drawing),
 * which Sprite also calls by a second name. It keeps the members the folder calls and the statics
 * GloftDIT2's reset list names. Its loop starts Sprite's sound queue and drives one Sprite
 * animation over a Sprite2; it draws plain placeholders (a board of solid squares) with the game's
 * name and state. Keys move the state, and Back ends the game through the runtime's quit dialog.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;

import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.Random;

/**
 * Runnable so that run can serve as the body of a separate loop thread. That loop, the canvas's
 * key and draw callbacks, and the host's pause and resume hooks all meet in static fields (paused,
 * menuState, the cursor, gemType and gemMarked); canvas is the one instance field.
 */
final class GameEngine implements Runnable

{

  /**
   * Below 0 no loop thread runs; GloftDIT2 starts one and sets 0, destroyApp sets -1.
   */
  static volatile int runState = -1;

  /**
   * Declared for callers but not assigned in this class; paint measures the canvas on every frame
   * instead.
   */
  static int screenWidth;

  static int screenHeight;

  /**
   * The lost class's record buffers; the stand-in keeps no records, so they are empty.
   */
  static int recordSize;

  static byte[] recordBuffer;

  static byte[] recordBackup;

  /**
   * Must be set before run starts, because run draws the whole board from it at once and a null
   * here would throw at the first nextInt. The same seed gives the same board.
   */
  static Random seededRandom;

  /**
   * The graphics of the frame being drawn, which Sprite.render paints into.
   */
  static CanvasPainter drawTarget;

  /**
   * Read by Sprite's sound queue: while set, queueStopAll drains the queues at once and looping
   * plays are skipped. The stand-in never sets it.
   */
  static boolean engineStarted;

  /**
   * Size of the bytes loadResourceBytes gave last.
   */
  static int lastDataSize;

  /**
   * Set by the host hooks and read once per loop tick. It gates only stepping, since the loop
   * keeps posting redraws while it is true.
   */
  private static boolean paused;

  /**
   * Keeps Sprite.init to a single call even if run is entered more than once.
   */
  private static boolean soundQueueStarted;

  /**
   * Colours of the placeholders: background, cell, marked cell outline, text, then one per gem
   * type.
   */
  private static final int[] colors = {0x101830, 0x303850, 0xFFFFFF, 0xFFFFFF, 0xE03030, 0x30C040, 0x3070F0, 0xF0D020, 0xB040E0};

  /**
   * nextInt(gemTypes) yields 0..4, and paint draws type t with colors[4 + t], which reaches
   * indices 4..8, the last five colours; a larger value would index past the table.
   */
  private static final int gemTypes = 5;

  /**
   * The anonymous canvas made in the constructor. update, run and keyPressed all ask it to redraw,
   * and paint reads its size.
   */
  private GameCanvas canvas;

  // Statics restored by GloftDIT2.reset, one a line
  static int posX;
  static int posY;
  static int drawMode;
  static boolean stopped;
  static boolean enabled;
  static int frameIndex;
  static int noIndex;
  static int extraIndex;
  static long timeA;
  static long timeB;
  static int accumulated;
  static Object rowsA;
  static Object rowsB;
  static Object rowsC;
  static Object rowsD;
  static Object bufferA;
  static Object bufferB;
  static Object soundIds;
  static Object mapData;
  static Object sampleData;
  static int repeatsLeft;
  static boolean flagA;
  static boolean[] flagsList;
  static int overlayA;
  static int ticksPerUnit;
  static int altIndex;
  static int channelCount;
  static int tempoValue;
  static boolean flushing;
  static Object pendingResource;
  static int slotCount;
  static int slotX;
  static int slotY;
  static int slotWidth;
  static int slotHeight;
  static int slotOffset;
  static boolean slotActive;
  static int slotTimer;
  static int slotFrame;
  static Object slotData;
  static int viewX;
  static int viewY;
  static int viewWidth;
  static int viewHeight;
  static int viewOffset;
  static boolean viewDirty;
  static int scrollValue;
  static int scrollX;
  static int scrollY;
  static int scrollStep;
  static boolean scrollLocked;
  static boolean inputBlocked;
  static Object inputHandler;
  static boolean keyHeld;
  static int[] currentIds;
  static int animFrame;
  static int animTimer;
  static int animStep;
  /**
   * Made when the class loads, so the constructor can give it its sequence at once. It then serves
   * as the board's cursor marker, which run advances and paint places and renders.
   */
  static Sprite primaryBuilding = new Sprite();
  static int animCounter;
  static boolean animDone;
  static int menuIndex;
  static Object menuItems;
  static boolean menuVisible;
  static Object menuTitle;
  static Object menuLabels;
  static Object menuFont;
  static int menuSelection;
  static int menuX;
  static int menuY;
  static int menuWidth;
  static int menuHeight;
  static int menuSpacing;
  static int menuScroll;
  static int menuCount;
  static Object menuIcons;
  static int menuTimer;
  /**
   * paint and keyPressed treat 0 as the title and any other value as the board; keyPressed only
   * ever writes 0 or 1.
   */
  static int menuState;
  static int menuPrevState;
  static boolean menuClosing;
  static boolean menuEnabled;
  static Object menuCaption;
  static int popupState;
  static int popupX;
  static int popupY;
  static int popupTimer;
  static long popupStartTime;
  static int[] positions;
  static int positionCount;
  static boolean positionsReady;
  static int loadStep;
  static int loadTotal;
  static boolean loadDone;
  static int soundCount;
  static byte[] soundFlags;
  static short[] soundVolumes;
  static boolean soundEnabled;
  static int soundChannel;
  static int soundCurrent;
  static int soundNext;
  static int soundPriority;
  static int soundLoops;
  static int soundVolumeLevel;
  static int musicTrack;
  static boolean musicPlaying;
  static int vibrateTime;
  static int vibrateStrength;
  static int shakeX;
  static int shakeY;
  static int shakeTimer;
  static int shakeAmount;
  static int shakePhase;
  static boolean shakeActive;
  static boolean vibrateEnabled;
  static boolean effectsPaused;
  static int effectIndex;
  static boolean effectVisible;
  static int effectDuration;
  static boolean effectLooping;
  static int currentSelection;
  static int selectionTimer;
  static int selectionX;
  static int selectionY;
  static boolean selectionLocked;
  static boolean selectionChanged;
  static boolean selectionConfirmed;
  static boolean selectionCancelled;
  static boolean selectionBlink;
  static boolean selectionVisible;
  static int hoverIndex;
  static int hoverTimer;
  static int hoverX;
  static int hoverY;
  static boolean hoverActive;
  static boolean hoverPressed;
  static Sprite secondaryBuilding;
  static int[] states;
  static int[] levels;
  static int[] loopCounts;
  static boolean loopActive;
  static boolean loopFinished;
  static int loopCounter;
  static int loopIndex;
  static int loopDelay;
  static int[] queueData;
  static int[] queueHeads;
  static int[] queueCounts;
  static int[] pendingCommand;
  static int[] textIdTable;
  static int[] mainMenuIds;
  static int[] optionsMenuIds;
  static int[] soundMenuIds;
  static int[] confirmMenuIds;
  static int[] pauseMenuIds;
  static int[] ingameMenuIds;
  static int[] exitMenuIds;
  static int[] resetMenuIds;
  static int[] helpMenuIds;
  static int[] gameOverMenuIds;
  static int[] optionsBackIds;
  static int[] soundBackIds;
  static int[] quitMenuIds;
  static int[] difficultyMenuIds;
  static int[] restartMenuIds;
  static int[] modeMenuIds;
  static int[] moreGamesIds;
  static Object menuTextCache;
  static Object menuTextWidths;
  static int menuFocus;
  static int menuPrevFocus;
  static int menuAnimTimer;
  static int listTop;
  static int listBottom;
  static int listScroll;
  static int listCount;
  static int listSelected;
  static int listTimer;
  static int listState;
  static Object listEntries;
  static boolean[] featureFlags;
  static int tutorialStep;
  static int tutorialTimer;
  static int tutorialPage;
  static boolean tutorialShown;
  static int[] gridColumnValues;
  static int[][] gridCells;
  static int[][] gridTemplates;
  static int gridWidth;
  static int gridHeight;
  static int gridSize;
  static int[] gridResult;
  static byte[] gridRow;
  static int gridSlotCount;
  static int[] gridSlots;
  static Sprite2[] actors;
  static Object actorImages;
  static Object actorFrames;
  static Object actorModules;
  static int[][] backupCells;
  static int[][] backupTemplates;
  static int backupWidth;
  static int backupHeight;
  static int backupSize;
  static int[] backupResult;
  static byte[] backupRow;
  static int tileCount;
  static int tileX;
  static int tileY;
  static int tileWidth;
  static int tileHeight;
  static Object tileImage;
  static Object tileMap;
  /**
   * Cursor column, kept in 0..boardColumns-1 by keyPressed's wraparound; cursorY below does the
   * same for rows.
   */
  static int cursorX;
  static int cursorY;
  static int cursorTargetX;
  static int cursorTargetY;
  static int cursorTimer;
  static int cursorFrame;
  static Object cursorSprite;
  static int swapState;
  static int[] sineTable;
  static byte[] particleTypes;
  static byte[] particleGroups;
  static byte[] particleStates;
  static byte[] particleGroupStates;
  static int particleCount;
  static int particleGroupCount;
  static byte[] particleFrames;
  static byte[] particleLife;
  static int particleTimer;
  static int particleSpawn;
  static boolean particlesActive;
  static boolean particlesPaused;
  static int comboCount;
  static int comboTimer;
  static int comboScore;
  static boolean comboActive;
  static int matchCount;
  static int[] matchCells;
  static short[] matchScores;
  static int[] matchColors;
  static Object matchSprite;
  static Object matchFont;
  static int matchIndex;
  static int matchTotal;
  static int firstPick;
  static int secondPick;
  static int pickTimer;
  static int pickState;
  static Object pickSprite;
  static short[] levelScores;
  static Object levelImage;
  static Object levelBackground;
  static Object levelOverlay;
  static byte[] levelFlags;
  static int levelIndex;
  static int[] levelGoals;
  static Object levelData;
  static int[] scoreDigits;
  static int[] bonusDigits;
  /**
   * The board is boardColumns by boardRows, indexed y * boardColumns + x. With 8 by 8 the last
   * index is 7 * 8 + 7 = 63, which is why gemType and gemMarked hold 64 entries; growing the board
   * means growing those arrays too.
   */
  static int boardColumns = 8;
  static int boardRows = 8;
  static int boardOffsetX;
  static int boardOffsetY;
  static int boardShift;
  static int boardFall;
  static int boardSettle;
  static int[] gemX;
  static int[] gemY;
  static int[] gemTargetX;
  static int[] gemTargetY;
  static int[] gemSpeed;
  static int[] gemDelay;
  /**
   * One gem type per cell, filled by run; until then every cell is 0, which draws in the first gem
   * colour.
   */
  static byte[] gemType = new byte[64];
  static byte[] gemState;
  static byte[] gemFrame;
  static byte[] gemSpecial;
  static int[] gemTimer;
  static int[] gemScore;
  static byte[] gemNextType;
  /**
   * Per cell 0 or 1, toggled by fire on the board. Going to the title and back keeps the marks.
   */
  static byte[] gemMarked = new byte[64];
  static byte[] gemLocked;
  static byte[] gemFlags;
  static byte[] gemBonus;
  static int[] columnHeights;
  static byte[] columnState;
  static byte[] columnFill;
  static byte[] columnDrop;
  static int[] columnTimer;
  static int[] columnOffset;
  static int[] effectX;
  static byte[] effectType;
  static byte[] effectFrame;
  static int[] effectY;
  static byte[] effectState;
  static int[] effectTime;
  static byte[] effectLayer;
  static int[] effectValue;
  static byte[] effectFlags;
  static int[] effectDelay;
  static byte[] effectSlots;
  static int[] effectColor;
  static int[] bonusX;
  static int[] bonusY;
  static byte[] bonusType;
  static int[] floatingScores;
  static int maxEffects;
  static int effectCount;
  static int effectHead;
  static Object effectSprite;
  static Object effectFont;
  static int[] trailX;
  static Sprite trailBuilding;
  static Object trailSprite;
  static Object trailImage;
  static Sprite sparkleBuilding;
  static Sprite flashBuilding;
  static Sprite glowBuilding;
  static byte[] trailType;
  static byte[] trailFrame;
  static int[] trailY;
  static int trailCount;
  static int trailHead;
  static int trailTimer;
  static int trailLength;
  static int trailSpeed;
  static int hudScore;
  static int hudTarget;
  static int hudLevel;
  static int hudTime;
  static int hudBarValue;
  static int hudBarTarget;
  static int hudBarSpeed;
  static int hudBarMax;
  static int hudBlink;
  static int hudFlash;
  static int hintTimer;
  static boolean hintVisible;
  static int hintX;
  static int hintY;
  static int hintFrame;
  static int hintCell;
  static int hintDelay;
  static boolean hintUsed;
  static boolean hintsEnabled;
  static boolean autoHintEnabled;
  static Sprite hintBuilding;
  static Sprite arrowBuilding;
  static Sprite[] cornerBuildings;
  static boolean levelWon;
  static boolean levelLost;
  static int resultType;
  static boolean resultShown;
  static boolean resultSaved;
  static boolean resultAnimating;
  static boolean resultSkipped;
  static boolean bonusAwarded;
  static boolean recordBroken;
  static boolean musicEnabled;
  static boolean soundFxEnabled;
  static boolean vibrationEnabled;
  static int optionIndex;
  static boolean optionChanged;
  static boolean optionConfirm;
  static int powerUpType;
  static int powerUpTimer;
  static int powerUpCount;
  static int[] powerUpX;
  static int[] powerUpY;
  static int[] powerUpState;
  static int[] powerUpFrame;
  static int[] powerUpTarget;
  static int[] powerUpDelay;
  static int bombCount;
  static int bombTimer;
  static int bombX;
  static int bombY;
  static boolean bombArmed;
  static boolean bombExploding;
  static int[] starX;
  static int[] starY;
  static int[] starFrame;
  static int starCount;
  static int starTimer;
  static boolean tutorialMatchShown;
  static boolean tutorialSwapShown;
  static boolean tutorialComboShown;
  static boolean tutorialBombShown;
  static boolean tutorialHintShown;
  static boolean tutorialTimeShown;
  static boolean tutorialStarShown;
  static boolean tutorialPowerShown;
  static boolean tutorialLockShown;
  static boolean tutorialBonusShown;
  static boolean tutorialColorShown;
  static boolean tutorialRowShown;
  static boolean tutorialColumnShown;
  static boolean tutorialChainShown;
  static boolean tutorialFreezeShown;
  static boolean tutorialShuffleShown;
  static boolean tutorialGoalShown;
  static boolean tutorialEndShown;
  static boolean tutorialCompleteShown;
  static int timeLeft;
  static int timeLimit;
  static int timeBonus;
  static int timeWarning;
  static int scoreTotal;
  static int scoreLevel;
  static int scoreBest;
  static int scoreDisplayed;
  static int scoreStep;
  static int scoreMultiplier;
  static boolean scoreChanged;
  static int[] scoreParts;
  static int chainCount;
  static int chainMax;
  static int chainLimit;
  static int chainTimer;
  static int chainX;
  static int chainY;
  static int chainBonus;
  static int moveCount;
  static int moveLimit;
  static int moveMultiplier;
  static int moveTimer;
  static int moveX;
  static int moveY;
  static int moveDirection;
  static int moveDistance;
  static int moveSpeed;
  static int[] pathX;
  static int[] pathY;
  static byte[] pathType;
  static int[] pathTime;
  static byte[] pathState;
  static int pathIndex;
  static int pathLength;
  static int pathTimer;
  /**
   * Counts loop ticks that ran unpaused, at most about 20 a second given run's 50 ms sleep. The
   * board's status line shows it.
   */
  static int frameCounter;
  static int frameDelta;
  static int frameRate;
  static int frameSkip;
  static int frameTotal;
  static int frameLast;
  static int idleTimer;
  static boolean idle;
  static int transitionType;
  static int transitionTimer;
  static int transitionStep;
  static int transitionTarget;
  static int transitionSpeed;
  static int transitionState;
  static boolean transitionActive;
  static boolean transitionReverse;
  static int[] fadeLevels;
  static int[] fadeValues;
  static boolean fading;
  static int fadeColor;
  static int fadeTimer;
  static int fadeStep;
  static int fadeStart;
  static int fadeEnd;
  static boolean loadingShown;
  static boolean loadingDone;
  static boolean firstLaunch;
  static int splashTimer;
  static int splashFrame;
  static int splashStep;
  static int splashState;
  static boolean splashSkipped;
  static int introTimer;
  static int introFrame;
  static int introStep;
  static int introX;
  static int introY;
  static int introState;
  static int[] textX;
  static int[] textY;
  static String[] textLines;
  static int[] textWidths;
  static int[] textColors;
  static int[] textFonts;
  static int[] textAligns;
  static boolean[] textVisible;
  static boolean textDirty;
  static int textCount;
  static int[] textBounds;
  static int textScroll;
  static int textSpeed;
  static int textPage;
  static int textPageCount;
  static boolean textWrapped;
  static boolean textEnabled;
  static int textSelected;
  static boolean dialogOpen;
  static boolean dialogConfirm;
  static int dialogType;
  static int dialogX;
  static int dialogY;
  static int dialogTimer;
  static long dialogStartTime;
  static boolean dialogModal;
  static int softkeyLeft;
  static int softkeyRight;
  static int softkeyState;
  static int softkeyMode;
  static boolean softkeysVisible;
  static Object softkeyImage;
  static Object softkeyFont;
  static int highscoreIndex;
  static int[] highscores;
  static int highscoreRank;
  static int highscoreTimer;
  static int highscoreScroll;
  static int statGemsCleared;
  static int statCombos;
  static int statBombs;
  static int statStars;
  static int statMoves;
  static int statTime;
  static int statLevels;
  static int statHints;
  static int statShuffles;
  static int statPowerUps;
  static int statChains;
  static int statBest;
  static int statGames;
  static int statPlayTime;
  static int statDailyCount;
  static Object statImage;
  static Object statFont;
  static Object statIcons;
  static Object statLabels;
  static int statSelected;
  static Object statData;
  static int achievementIndex;
  static boolean achievementShown;
  static boolean achievementPending;
  static int[] achievementProgress;
  static int[] achievementGoals;
  static int[] achievementRewards;
  static int[] achievementIcons;
  static int[] achievementTimes;
  static int[] achievementStates;
  static boolean achievementsLoaded;
  static int achievementCount;
  static int[] collectibleX;
  static int[] collectibleY;
  static int[] collectibleType;
  static int[] collectibleState;
  static int collectibleCount;
  static int collectibleTimer;
  static int collectibleFrame;
  static int collectibleTarget;
  static int collectibleTotal;
  static int[] collectibleOwned;
  static int cutsceneIndex;
  static int cutsceneTimer;
  static int cutsceneFrame;
  static int cutsceneX;
  static int cutsceneY;
  static int cutsceneStep;
  static int cutsceneState;
  static int cutsceneLength;
  static int cutsceneSpeed;
  static int mapX;
  static int mapY;
  static int mapWidth;
  static int mapHeight;
  static int mapScrollX;
  static int mapScrollY;
  static int mapTargetX;
  static int mapTargetY;
  static int mapSpeed;
  static int mapState;
  static Object mapImage;
  static int mapLevel;
  static int mapMarker;
  static int mapTimer;
  static int[] mapNodes;
  static int mapNodeCount;
  static int mapSelected;
  static int mapFocus;
  static int mapPath;
  static int mapProgress;
  static String inputText;
  static Sprite textBuilding;
  static int inputCursor;
  static int[][] layoutTable;
  static int[][] glyphTable;
  static int layoutX;
  static int layoutY;
  static boolean layoutDirty;
  static int layoutIndex;
  static boolean cacheReady;
  static Sprite[] buildingCache;
  static int[] cacheKeys;
  static int cacheCount;
  static int cacheHits;
  static boolean cacheLocked;
  static boolean cacheEnabled;
  static boolean cacheFull;
  static boolean cacheValid;
  static int cacheSize;
  static int cacheLimit;
  static boolean drawEnabled;
  static boolean clipEnabled;
  static int drawLayer;
  static Random random;
  static boolean randomSeeded;
  static Object randomTable;
  /**
   * -1 until the first key arrives, since keyPressed stores every key code here before acting on
   * it.
   */
  static int lastKey = -1;
  static int lastKeyAction;
  static boolean keyUp;
  static boolean keyDown;
  static boolean keyLeft;
  static boolean keyRight;
  static boolean keyFire;
  static boolean keySoftLeft;
  static boolean keySoftRight;
  static boolean keyAny;
  static int[] pointerPosition;
  static int pointerIndex;
  static Object pointerSprite;
  static int pointerX;
  static int pointerY;
  static int pointerStartX;
  static int pointerStartY;
  static int pointerDeltaX;
  static int pointerDeltaY;
  static int dragX;
  static int dragY;
  static boolean dragging;
  static int dragTimer;
  static int dragDistance;
  static int dragDirection;
  static int dragCell;
  static int[] dragPath;
  static int dragPathLength;
  static int dragState;
  static int[][] touchAreas;
  static int touchAreaCount;
  static int touchAreaPressed;
  static boolean touchEnabled;
  static boolean touchReleased;
  static int touchHistorySize;
  static int[] touchHistory;
  static int gestureX;
  static int gestureY;
  static int gestureTime;
  static int gestureSpeed;
  static int gestureStartX;
  static int gestureStartY;
  static int gestureEndX;
  static int gestureEndY;
  static int gestureCount;
  static int gestureState;
  static int gestureTimer;
  static int gestureTarget;
  static int scrollBarX;
  static int scrollBarY;
  static int scrollBarHeight;
  static int scrollBarPos;
  static int scrollBarMax;
  static int scrollBarTimer;
  static int scrollBarState;
  static int[] scrollLimits;
  static int[] scrollMargins;
  static boolean cheatsEnabled;
  static boolean cheatActive;
  static boolean cheatFreeze;
  static boolean cheatQuickWin;
  static String[] cheatCommands;
  static int[][] debugTable;
  static int debugX;
  static int debugY;
  static int debugLine;
  static int debugPage;
  static int debugValue;
  static int debugMode;
  static int debugIndex;
  static int debugTimer;
  static int debugCount;
  static boolean debugVisible;
  static int debugState;
  static int syncState;
  static int syncTimer;
  static int syncRetries;
  static int syncMode;
  static int stageIdle;
  static int stageLoading;
  static int stageReady;
  static int stagePlaying;
  static int stagePaused;
  static int stageEnded;
  static int checksumSeed;
  static int[] checksumTable;
  static int checksumValue;
  static Object saveBuffer;
  static Object loadBuffer;
  static int saveVersion;
  static int bannerHeight;
  static int bannerState;
  static boolean bannerVisible;
  static int bannerX;
  static int bannerY;
  static Object promoImage;
  static Object promoText;
  static Object promoLinks;
  static Object promoIcons;
  static Object promoTitles;
  static Object promoData;
  static boolean promoShown;
  static String versionName;
  static String versionKey;
  static String gameCode;
  static int menuReturnState;
  static int savedSelection;
  static long pauseStartTime;
  static long pauseDuration;
  static boolean pausedByUser;

  /**
   * Runs on the caller's thread before any loop exists. It clears the pause, sets the cursor
   * animation going, then builds and installs the canvas.
   */
  GameEngine(GloftDIT2 midlet, ClassicControls display)
  {
    paused = false;
    // The cursor marker: animation 0 of four frames, one tick each, looping
    primaryBuilding.setSequence(new Sprite2(new int[][] {{1, 1, 1, 1}}, 8));
    // Starts animation 0 at frame 0, so that advance in run has a sequence to step.
    primaryBuilding.play(0, 0);
    // The canvas subclass only forwards calls: each frame draw goes to paint and each key down to
    // keyPressed, so all drawing and input handling stays in this class.
    this.canvas = new GameCanvas()
    {
      public void drawFrame(CanvasPainter g)
      {
        paint(g);
      }

      protected void onKeyDown(int keyCode)
      {
        keyPressed(keyCode);
      }
    };
    // The view is installed before run starts, so any early draw sees menuState 0 and draws the
    // title, which reads no board data.
    display.setGameView(this.canvas);
  }

  /**
   * The carousel's name of the game being played.
   */
  private static String gameName()
  {
    // Indexes the launcher's name table with its current game; an index outside the table throws
    // rather than giving a default.
    return GameScreenLauncher.gameNames[GameScreenLauncher.currentGame];
  }

  /**
   * The host's start hook calls it on every start and resume: the game goes on.
   */
  void update()
  {
    // Clearing the pause first means the next loop tick steps the animation again. The redraw then
    // shows the resumed state without waiting for that tick.
    setPaused(false);
    this.canvas.postInvalidate();
  }

  static void setPaused(boolean aPaused)
  {
    // run reads this each tick; while it is true, advance and frameCounter stop but the redraws go
    // on.
    paused = aPaused;
  }

  /**
   * The host's pause hook: the game stops stepping and the sound channels stop.
   */
  static void onPause()
  {
    // The game is paused before the channels stop, and the loop thread keeps running, so resuming
    // needs only update, not a new thread.
    setPaused(true);
    Sprite.queueStopAll();
  }

  /**
   * The lost class opened a level's resource pack here; the stand-in has none to open.
   */
  static void loadLevel(String levelName)
  {
  }

  /**
   * The lost class read a resource of the open pack here; the stand-in has none, so it gives null.
   */
  static byte[] loadResourceBytes(int resId)
  {
    // Cleared so that a caller reading the size after this null sees 0 bytes rather than the size
    // of an earlier read.
    lastDataSize = 0;
    return null;
  }

  /**
   * The lost class read a text here; the stand-in has no texts.
   */
  static String getUtf8String(int id)
  {
    // Every id gives the same empty string, never null.
    return "";
  }

  @Override
  public final void run()
  {
    if (!soundQueueStarted) {
      soundQueueStarted = true;
      Sprite.init();
    }
    // Placeholder board: a gem type per cell, from the generator GloftDIT2 seeded
    for (int _i = 0; _i < boardColumns * boardRows; _i++) {
      // Each of the 64 cells gets a type from 0 to 4. A second run draws a fresh board and keeps
      // none of the earlier types.
      gemType[_i] = (byte) seededRandom.nextInt(gemTypes);
    }

    // The loop steps by measured time, not by tick count: each pass gives advance the milliseconds
    // since the previous pass.
    long _last = System.currentTimeMillis();
    while (runState >= 0) {
      long _now = System.currentTimeMillis();
      if (!paused) {
        // The cast narrows only one tick's gap, normally near 50 ms.
        primaryBuilding.advance((int) (_now - _last));
        frameCounter++;
      }
      // Updated even while paused, so the length of a pause is never fed to advance. After a 3000
      // ms pause, the first resumed tick passes about 50 ms, not about 3050.
      _last = _now;
      // Redraws every tick, paused or not, so the screen keeps up with keys handled while paused.
      this.canvas.postInvalidate();
      try {
        // About 50 ms a tick. An interrupt is swallowed and the loop just checks runState again,
        // so only a negative runState ends it.
        Thread.sleep(50L);
      } catch (Exception _e) {
      }
    }
  }

  /**
   * State 0 is the title: fire opens the board. On the board (state 1) the pad moves the cursor,
   * fire marks or unmarks the cell under it, and 0 goes back to the title.
   */
  private void keyPressed(int keyCode)
  {
    lastKey = keyCode;
    // Fire is any of three codes. On the title it is the only key that acts. On the board it is
    // tested after the four directions, which use other codes, so the branch order does not change
    // which branch runs.
    boolean _fire = keyCode == 53 || keyCode == 23 || keyCode == 66;
    if (menuState == 0) {
      if (_fire) {
        menuState = 1;
        // Entering the board plays one sound through Sprite's queue; marking a cell below uses a
        // call that differs only in its second argument.
        Sprite.queuePlay(0, 0, 0, 100);
      }
    } else if (keyCode == 52 || keyCode == 21) {
      // Adding boardColumns - 1 instead of subtracting 1 keeps the operand non-negative, since
      // Java's % keeps the sign of the dividend. From column 0, (0 + 7) % 8 = 7, the right edge,
      // where 0 - 1 would give -1, an index off the board.
      cursorX = (cursorX + boardColumns - 1) % boardColumns;
    } else if (keyCode == 54 || keyCode == 22) {
      // From column 7, (7 + 1) % 8 = 0, so the cursor wraps to the left edge; the rows below wrap
      // the same way.
      cursorX = (cursorX + 1) % boardColumns;
    } else if (keyCode == 50 || keyCode == 19) {
      cursorY = (cursorY + boardRows - 1) % boardRows;
    } else if (keyCode == 56 || keyCode == 20) {
      cursorY = (cursorY + 1) % boardRows;
    } else if (_fire) {
      // XOR with 1 flips the mark between 0 and 1. For cursor column 3, row 2, the cell is 2 * 8 +
      // 3 = 19.
      gemMarked[cursorY * boardColumns + cursorX] ^= 1;
      Sprite.queuePlay(0, 1, 0, 100);
    } else if (keyCode == 48) {
      // Goes back to the title without clearing marks or moving the cursor, so fire returns to the
      // board as it was.
      menuState = 0;
    }
    // Redraws after every key, whether or not it was handled.
    this.canvas.postInvalidate();
  }

  private void paint(CanvasPainter g)
  {
    // Must come before primaryBuilding.render, which paints into drawTarget rather than taking g.
    drawTarget = g;
    int _w = this.canvas.getWidth();
    int _h = this.canvas.getHeight();
    // The whole canvas is cleared each frame, so nothing from the previous frame stays on either
    // screen.
    g.setColor(colors[0]);
    g.fillRect(0, 0, _w, _h);
    g.setColor(colors[3]);

    if (menuState == 0) {
      g.drawString(gameName(), _w / 2, _h / 2 - 24, 17);
      g.drawString("state 0: title, press 5", _w / 2, _h / 2, 17);
      // The title returns before the board is laid out, so it does not depend on gemType or the
      // cursor.
      return;
    }

    // Cells are square and sized to fit both the width and the height less 80 pixels. On a 480 by
    // 800 canvas that is min(480, 720) / 8 = 60. On 800 by 480 it is min(800, 400) / 8 = 50,
    // centred with _left = (800 - 400) / 2 = 200.
    int _cell = Math.min(_w, _h - 80) / boardColumns;
    int _left = (_w - _cell * boardColumns) / 2;
    // With the board starting at 24, its bottom is at most 24 + (h - 80) = h - 56, above the two
    // status lines drawn from h - 48.
    int _top = 24;
    for (int _y = 0; _y < boardRows; _y++) {
      for (int _x = 0; _x < boardColumns; _x++) {
        int _i = _y * boardColumns + _x;
        g.setColor(colors[1]);
        // Each cell's background is one pixel smaller than its pitch, which leaves a one-pixel
        // grid line. The gem square inside is inset by 2 pixels, for example 55 pixels wide in a
        // 60-pixel cell, leaving a 2-pixel border on each side.
        g.fillRect(_left + _x * _cell, _top + _y * _cell, _cell - 1, _cell - 1);
        g.setColor(colors[4 + gemType[_i]]);
        g.fillRect(_left + _x * _cell + 2, _top + _y * _cell + 2, _cell - 5, _cell - 5);
        if (gemMarked[_i] != 0) {
          g.setColor(colors[2]);
          // A marked cell gets an outline just inside its background, between the background and
          // the gem square.
          g.drawRectOutline(_left + _x * _cell + 1, _top + _y * _cell + 1, _cell - 3, _cell - 3);
        }
      }
    }
    // Centre of the cursor cell: with 60-pixel cells, _left at 0 and cursor column 3, this is 3 *
    // 60 + 30 = 210.
    primaryBuilding.posX = _left + cursorX * _cell + _cell / 2;
    primaryBuilding.posY = _top + cursorY * _cell + _cell / 2;
    // Passes the cell's mark, 0 or 1, to the marker on every frame, so a toggle shows on the next
    // draw.
    primaryBuilding.pendingIndex = gemMarked[cursorY * boardColumns + cursorX];
    primaryBuilding.render();

    g.setColor(colors[3]);
    g.drawString(gameName(), _w / 2, _h - 48, 17);
    // The status line shows the cursor cell and frameCounter, which stops rising while the game is
    // paused.
    g.drawString("state 1: board, cell " + cursorX + "," + cursorY + ", frame " + frameCounter, _w / 2, _h - 24, 17);
  }
}
