/*
 * Runs a canvas game view with its own loop thread. run starts the GameEngine sound queue once per
 * process, then, while runState is at least 0, advances one GameEngine animation by the elapsed
 * milliseconds, counts frames and asks for a redraw about every 50 ms. onKeyDown moves between a
 * title state (10) and a board of boxes, moves a selection over the boxes, toggles their marks and
 * queues sounds through playSound; drawFrame paints whatever state these statics hold. stepFrame
 * and resumeGame flip the shared volatile paused flag, which both the loop and the GameEngine
 * sound queue read.
 */
package com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;

import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.Random;

/**
 * Stands in for the lost main class of this game (its canvas, loop, rules, menus and levels). It
 * keeps the members the folder calls and the statics GloftPSO3's reset list names, at the values
 * that list restores. Its loop drives the folder's surviving parts: the GameEngine sound queue and
 * one GameEngine animation over a Drawable2. It draws plain placeholders with the game's name and
 * state; keys move the state, and Back ends the game through the runtime's quit dialog.
 */
public class GameRunner extends GameCanvas implements Runnable
{
	/** Set by the carousel from its sound setting; playSound queues nothing while it is true. */
	public static boolean soundOff;

	/** Below 0 no loop thread runs; GloftPSO3 starts one and sets 0, destroyApp sets -1. */
	static volatile int runState = -1;
	static int screenWidth;
	static int screenHeight;
	/** The lost class's data buffers; the stand-in keeps none, so they are empty. */
	static int dataBufferSize;
	static byte[] dataBuffer;
	static byte[] dataBufferCopy;
	static Random random;

	/** Read by the GameEngine sound queue: while paused it drains the queue itself. */
	static volatile boolean paused;
	/** The graphics of the frame being drawn, which GameEngine.draw paints into. */
	static CanvasPainter graphics;
	/** One bit per render row that beginRow opened; GameEngine.draw clears its rows' bits. */
	static int renderFlags;
	static int[][] rowValues = new int[14][5];

	/**
	 * Static, so GameEngine.init runs at most once even if several runners or loop threads are
	 * started over the life of the process.
	 */
	private static boolean soundQueueStarted;

	// Colours of the placeholders: background, box, marked box, text
	private static final int[] colors = { 0x0B5A2A, 0xE8E8E8, 0xC03030, 0xFFFFFF };

	/**
	 * The animation drawn under the selected box; drawFrame writes the box's centre x into its
	 * kind field and a point 12 pixels below the box into menuMode just before each draw call.
	 */
	private GameEngine markerAnim;

	// Statics restored by GloftPSO3.resetGameState, one a line
	static Object cachedBitmapA;
	static Object cachedBitmapB;
	/**
	 * Fields with an initializer start at that value; the rest start at Java defaults (0, false,
	 * null).
	 */
	static boolean exitFlag = true;
	static int[] slotArray = new int[4];
	/**
	 * Only its length is read here: 4 is the number of boxes that onKeyDown cycles through and
	 * drawFrame lays out.
	 */
	static int[] menuItems = new int[4];
	static int[] menuMemo = new int[4];
	static int[] bufferA = new int[4];
	/**
	 * Entry i is non-zero when box i is marked; fire flips bit 0 with XOR. It is indexed by
	 * selected, so it must be at least as long as menuItems.
	 */
	static int[] menuFlags = new int[4];
	static int[] cardData = new int[4];
	static int[] pileData = new int[4];
	static int[] deckData = new int[4];
	static boolean stockActive;
	static boolean wasteActive;
	static boolean tableauActive;
	static int gameMode;
	static int modeAlt;
	/**
	 * onKeyDown stores every key code here before any other handling, including keys it then
	 * ignores.
	 */
	static int lastKey;
	static int keyAlt;
	static int stepResult;
	static int topHint = 1;
	static int bottomHint = 2;
	static int actionTimer = 3;
	static int saveSlot = 4;
	static int stepSub = 5;
	static int stepCount = 6;
	static int idleFrames = 7;
	static int requestTotal = 8;
	static int currentWorld = 12;
	static int cursorIndex;
	static boolean foundationActive;
	static boolean moveActive;
	static boolean finished;
	static boolean busy;
	static int pageOffset = 10;
	static int undoIndex;
	static int hintIndex;
	static int itemCount;
	static int visibleCount;
	static int menuIndex;
	static boolean suspended;
	static long timeStamp;
	static int selectedIndex;
	static Object componentFlags;
	static boolean pendingReturn;
	/**
	 * Index of the highlighted box, kept in 0 to count-1 by the modular steps in onKeyDown.
	 */
	static int selected;
	static int currentIndex = -1;
	static int lastTime;
	/**
	 * Incremented once per unpaused loop pass, about 20 times a second, and never reset in this
	 * class.
	 */
	static int frameCounter;
	static Object resourceState;
	static int cmdState;
	static int lastCommand;
	static int wordBuffer;
	static short[] shortBuffer = new short[5];
	static int slotCount;
	static int eventCode;
	static int scoreIndex;
	static int clockIndex;
	static int animIndex = 1;
	static Object worldSprites;
	static Object memoryBallast;
	static Object itemFlags;
	static boolean soundActive;
	static int musicIndex;
	static int textIndex;
	static int entryCount;
	static int baseLevel;
	static int menuState;
	static int fontIndex = -1;
	/**
	 * Starts at 0, and any value other than 10 is handled as the board, so the game opens on the
	 * board; key 0 then leads to the title and fire from there sets 11.
	 */
	static int gameState;
	static int pendingKey;
	static int touchIndex;
	static boolean startPending;
	static boolean dragActive;
	static int scrollX;
	static int scrollY = -1;
	static int popupIndex;
	static Object dialogData;
	static int scrollIndex;
	static int fadeIndex;
	static boolean layoutActive;
	static boolean wasPlaying;
	static Object imageData;
	static int spriteIndex = 127;
	static int phase = 32767;
	static boolean soundEnabled;
	static int saveIndex;
	static int optionIndex;
	static int bonusIndex;
	static int levelIndex;
	static int progressBase;
	static Object tutorialData;
	static Object softkeyData;
	static Object effectData;
	static Object particleData;
	static boolean resumeFlag;
	static long[] timesA = new long[21];
	static long[] timesB = new long[21];
	static int introIndex;
	static int loadingIndex;
	static int recordIndex;
	static int awardIndex;
	static int themeIndex;
	static int ruleIndex;
	static int dealIndex;
	static int shuffleIndex;
	static int bannerIndex;
	static int resultIndex;
	static int pauseIndex;
	static boolean titleActive;
	static boolean helpActive;
	static Object statsData;
	static Object cardCache;
	static int pileCount;
	static int deckCount;
	static int stockCount;
	static Object wasteCache;
	static int tableauCount;
	static int foundationCount;
	static int moveCount;
	static int undoCount;
	static boolean hintPending;
	static int scoreCount;
	static int clockCount;
	static int animCount;
	static int soundCount;
	static Object musicCache;
	static Object textCache;
	static int fontCount;
	static Object touchCache;
	static Object dragCache;
	static Object popupCache;
	static Object dialogCache;
	static Object scrollCache;
	static Object fadeCache;
	static Object layoutCache;
	static Object imageCache;
	static Object spriteCache;
	static Object saveCache;
	static Object optionCache;
	static Object bonusCache;
	static int levelCount;
	static int tutorialCount;
	static int softkeyCount;
	static int effectCount;
	static int particleCount;
	static int introCount;
	static int loadingCount;
	static int recordCount;
	static Object awardCache;
	static boolean themePending;
	static int ruleCount;
	static int dealCount;
	static int shuffleCount;
	static int bannerCount;
	static int resultCount;
	static int pauseCount;
	static int titleCount;
	static Object helpCache;
	static int statsCount;
	static int cardOffset;
	static int pileOffset;
	static int deckOffset;
	static boolean stockVisible;
	static boolean wasteVisible;
	static int tableauOffset = -1;
	static int foundationOffset;
	static boolean moveVisible;
	static boolean undoVisible;
	static int hintOffset;
	static int scoreOffset;
	static Object clockTable;
	static Object animTable;
	static Object soundTable;
	static int musicOffset;
	static Object textTable;
	static Object fontTable;
	static int touchOffset;
	static int dragOffset;
	static int popupOffset;
	static int dialogOffset;
	static int halfWidth;
	static int scrollOffset;
	static int fadeOffset;
	static boolean layoutVisible;
	static boolean imageVisible;
	static int loadStage;
	static int spriteOffset;
	static boolean saveVisible;
	static int[] optionTable = new int[7];
	static int readTotal;
	static int chunkIndex;
	static boolean bonusVisible;
	static int readCount;
	static Object levelTable;
	static int tutorialOffset;
	static int flagBits;
	static int extraCount;
	static boolean softkeyVisible;
	static boolean effectVisible;
	static int particleOffset;
	static int introOffset;
	static int loadingOffset;
	static int recordOffset;
	static int awardOffset;
	static int themeOffset;
	static Object ruleTable;
	static Object dealTable;
	static Object shuffleTable;
	static Object bannerTable;
	static Object resultTable;
	static int pauseOffset;
	static int titleOffset;
	static Object helpTable;
	static Object statsTable;
	static int cardTimer;
	static int pileTimer;
	static int deckTimer;
	static int stockTimer;
	static int wasteTimer;
	static int tableauTimer;
	static int foundationTimer;
	static boolean moveDone;
	static boolean undoDone;
	static int hintTimer;
	static int scoreTimer;
	static boolean clockDone;
	static int animTimer;
	static int soundTimer;
	static int musicTimer;
	static int textTimer;
	static boolean fontDone;
	static boolean touchDone;
	static int dragTimer;
	static int popupTimer;
	static boolean dialogDone;
	static boolean scrollDone;
	static boolean fadeDone;
	static Object layoutBuffer;
	static int imageTimer;
	static int spriteTimer;
	static int saveTimer;
	static int optionTimer;
	static int bonusTimer;
	static int levelTimer;
	static int tutorialTimer;
	static int softkeyTimer;
	static int effectTimer;
	static int particleTimer;
	static int introTimer;
	static int loadingTimer;
	static Object recordBuffer;
	static Object awardBuffer;
	static boolean themeDone;
	static int ruleTimer = 9;
	static Object dealBuffer;
	static int shuffleTimer;
	static Object bannerBuffer;
	static Object resultBuffer;
	static int pauseTimer;
	static int titleTimer;
	static int helpTimer;
	static int statsTimer;
	static int cardState;
	static boolean pileLocked;
	static Object deckStore;
	static Object stockStore;
	static int wasteState;
	static boolean tableauLocked;
	static boolean foundationLocked;
	static int moveState = -1;
	static int undoState = -1;
	static boolean hintLocked;
	static int scoreState;
	static boolean clockLocked;
	static boolean animLocked;
	static Object soundStore;
	static Object musicStore;
	static int textState;
	static int fontState;
	static int touchState;
	static int dragState;
	static int popupState;
	static int dialogState;
	static int scrollState;
	static int fadeState;
	static int layoutState;
	static Object imageStore;
	static int spriteState;
	static int saveState;
	static int optionState;
	static boolean bonusLocked;
	static boolean levelLocked;
	static boolean tutorialLocked;
	static boolean softkeyLocked;
	static boolean effectLocked;
	static int particleState;
	static int introState;
	static boolean loadingLocked;
	static boolean recordLocked;
	static boolean awardLocked;
	static int themeState;
	static int ruleState;
	static int dealState;
	static int shuffleState;
	static Object bannerStore;
	static Object resultStore;
	static Object pauseStore;
	static int titleState;
	static int helpState;
	static int statsState;
	static int cardStep = -1;
	static int pileStep;
	static int deckStep;
	static int stockStep;
	static Object wasteInfo;
	static Object tableauInfo;
	static int foundationStep;
	static int moveStep;
	static boolean undoDirty;
	static boolean hintDirty;
	static int scoreStep;
	static boolean clockDirty;
	static boolean animDirty;
	static int soundStep;
	static int musicStep;
	static Object textInfo;
	static Object fontInfo;
	static int touchStep;
	static int dragStep;
	static int popupStep;
	static int dialogStep;
	static Object scrollInfo;
	static int fadeStep;
	static boolean layoutDirty;
	static boolean imageDirty;
	static boolean spriteDirty;
	static boolean saveDirty;
	static Object optionInfo;
	static Object bonusInfo;
	static Object levelInfo;
	static Object tutorialInfo;
	static int softkeyStep;
	static int effectStep;
	static int particleStep;
	static Object introInfo;
	static int loadingStep;
	static boolean recordDirty;
	static boolean awardDirty;
	static int themeStep;
	static int ruleStep;
	static int dealStep;
	static boolean shuffleDirty;
	static Object bannerInfo;
	static int resultStep;
	static int pauseStep;
	static Object titleInfo;
	static Object helpInfo;
	static Object statsInfo;
	static Object cardValues;
	static Object pileValues;
	static Object deckValues;
	static Object stockValues;
	static Object wasteValues;
	static Object tableauValues;
	static int foundationFrame;
	static int moveFrame;
	static int undoFrame;
	static int hintFrame;
	static int scoreFrame;
	static int clockFrame;
	static int animFrame;
	static int soundFrame;
	static int musicFrame;
	static int textFrame;
	static int fontFrame;
	static int touchFrame;
	static int dragFrame;
	static int popupFrame;
	static int dialogFrame;
	static int scrollFrame;
	static int fadeFrame;
	static int layoutFrame;
	static boolean imageReady;
	static boolean spriteReady;
	static boolean saveReady;
	static boolean optionReady;
	static boolean bonusReady;
	static boolean levelReady;
	static int tutorialFrame;
	static int softkeyFrame;
	static int effectFrame;
	static int particleFrame;
	static int introFrame;
	static boolean loadingReady;
	static boolean recordReady;
	static int awardFrame;
	static int themeFrame = 7;
	static boolean ruleReady;
	static int dealFrame;
	static Object shuffleValues;
	static boolean bannerReady;
	static boolean resultReady;
	static boolean pauseReady;
	static boolean titleReady;
	static Object helpValues;
	static Object statsValues;
	static boolean cardShown;
	static int pileWidth;
	static int deckWidth;
	static int stockWidth;
	static int wasteWidth;
	static int tableauWidth;
	static int foundationWidth;
	static int moveWidth;
	static Object undoEntries;
	static Object hintEntries;
	static Object scoreEntries;
	static Object clockEntries;
	static Object animEntries;
	static int soundWidth;
	static int musicWidth;
	static int textWidth;
	static int fontWidth;
	static int touchWidth;
	static boolean dragShown;
	static int popupWidth;
	static int dialogWidth;
	static int scrollWidth;
	static int fadeWidth;
	static int layoutWidth;
	static int imageWidth;
	static int spriteWidth;
	static int saveWidth;
	static boolean optionShown;
	static boolean bonusShown;
	static int levelWidth;
	static boolean tutorialShown;
	static int softkeyWidth = -1;
	static int effectWidth = -1;
	static boolean particleShown;
	static boolean introShown;
	static boolean loadingShown;
	static boolean recordShown;
	static Object awardEntries;
	static Object themeEntries;
	static boolean ruleShown;
	static int dealWidth = -1;
	static Object shuffleEntries;
	static Object bannerEntries;
	static int resultWidth;
	static int pauseWidth;
	static int titleWidth;
	static int helpWidth;
	static int statsWidth;
	static int cardHeight;
	static Object pileList;
	static boolean deckBlocked;
	static boolean stockBlocked;
	static boolean wasteBlocked;
	static Object tableauList;
	static int foundationHeight;
	static Object moveList;
	static Object undoList;
	static Object hintList;
	static Object scoreList;
	static Object clockList;
	static int animHeight;
	static int soundHeight = 150;
	static int musicHeight = 7;
	static int textHeight;
	static int fontHeight = 1;
	static int touchHeight = 2;
	static int dragHeight = 6;
	static int popupHeight = 7;
	static int dialogHeight = 8;
	static int scrollHeight = 5;
	static int fadeHeight = 6;
	static int layoutHeight = 11;
	static int imageHeight = -50;
	static int spriteHeight = 3;
	static int saveHeight;
	static int optionHeight;
	static int bonusHeight;
	static int levelHeight;
	static int tutorialHeight;
	static int softkeyHeight;
	static int effectHeight = 8;
	static Object particleList;
	static int introHeight;
	static int loadingHeight;
	static int recordHeight;
	static int awardHeight;
	static int themeHeight;
	static int ruleHeight;
	static int dealHeight;
	static int shuffleHeight;
	static int bannerHeight;
	static int resultHeight = 31;
	static int pauseHeight;
	static int titleHeight;
	static int helpHeight = 3;
	static int statsHeight;
	static int cardDelay;
	static Object pileItems;
	static Object deckItems;
	static Object stockItems;
	static Object wasteItems;
	static Object tableauItems;
	static int foundationDelay;
	static int moveDelay;
	static boolean undoStarted;
	static int hintDelay;
	static Object scoreItems;
	static Object clockItems;
	static int animDelay;
	static int soundDelay;
	static int musicDelay;
	static int textDelay;
	static int fontDelay;
	static int touchDelay;
	static int dragDelay;
	static int popupDelay;
	static int dialogDelay;
	static int scrollDelay;
	static int fadeDelay;
	static int layoutDelay;
	static int imageDelay;
	static boolean spriteStarted;
	static boolean saveStarted;
	static Object optionItems;
	static Object bonusItems;
	static int[] levelItems = new int[0];
	static int tutorialDelay;
	static int softkeyDelay;
	static int effectDelay;
	static int particleDelay;
	static int introDelay;
	static int loadingDelay;
	static int recordDelay;
	static int awardDelay;
	static boolean themeStarted;
	static boolean ruleStarted;
	static boolean dealStarted;
	static boolean shuffleStarted;
	static int bannerDelay;
	static int resultDelay;
	static Object pauseItems;
	static Object titleItems;
	static int helpDelay;
	static int statsDelay;
	static boolean cardChanged;
	static int pileTotal;
	static boolean deckChanged;
	static int stockTotal;
	static boolean wasteChanged;
	static int tableauTotal;
	static Object foundationPool;
	static Object movePool;
	static int undoTotal;
	static boolean hintChanged;
	static int scoreTotal;
	static boolean clockChanged;
	static boolean animChanged;
	static boolean soundChanged;
	static Object musicPool;
	static short[] textPool = new short[16];
	static int fontTotal = -1;
	static int touchTotal = -1;
	static int dragTotal = 2;
	static int popupTotal;
	static int dialogTotal;
	static boolean scrollChanged;
	static int fadeTotal;
	static boolean layoutChanged;
	static int imageTotal;
	static int spriteTotal;
	static boolean saveChanged;
	static boolean optionChanged;
	static int bonusTotal;
	static int levelTotal;
	static int tutorialTotal;
	static int softkeyTotal;
	static int effectTotal;
	static boolean particleChanged;
	static boolean introChanged;
	static Object loadingPool;
	static int recordTotal;
	static Object awardPool;
	static int themeTotal;
	static int ruleTotal;
	static Object dealPool;
	static Object shufflePool;
	static int bannerTotal;
	static int resultTotal = 9;
	static int pauseTotal;
	static int titleTotal;
	static int helpTotal;
	static int statsTotal;
	static long cardMillis;
	static long pileMillis;
	static int deckLimit;
	static int stockLimit;
	static long wasteMillis;
	static boolean tableauHeld;
	static boolean foundationHeld;
	static Object moveBlock;
	static int undoLimit;
	static Object hintBlock;
	static Object scoreBlock;
	static Object clockBlock;
	static Object animBlock;
	static int soundLimit;
	static Object musicBlock;
	static int textLimit;
	static int fontLimit;
	static boolean touchHeld;
	static int dragLimit;
	static int popupLimit;
	static Object dialogBlock;
	static Object scrollBlock;
	static Object fadeBlock;
	static Object layoutBlock;
	static Object imageBlock;
	static Object spriteBlock;
	static Object saveBlock;
	static Object optionBlock;
	static boolean bonusHeld;
	static int levelLimit;
	static Object tutorialBlock;
	static boolean softkeyHeld;
	static boolean effectHeld;
	static int particleLimit;
	static int introLimit;
	static int loadingLimit;
	static Object recordBlock;
	static int awardLimit;
	static int themeLimit;
	static long ruleMillis;
	static int dealLimit;
	static int shuffleLimit;
	static int bannerLimit;
	static int resultLimit;
	static boolean pauseHeld;
	static int titleLimit;
	static int helpLimit;
	static boolean statsHeld;
	static boolean cardQueued;
	static int pileMargin;
	static int deckMargin;
	static int stockMargin;
	static int wasteMargin;
	static int tableauMargin;
	static int foundationMargin;
	static int moveMargin;
	static Object undoAssets;
	static Object hintAssets;
	static int scoreMargin;
	static int clockMargin;
	static int animMargin;
	static int soundMargin;
	static int musicMargin;
	static int textMargin;
	static int fontMargin;
	static int touchMargin;
	static int dragMargin;
	static int popupMargin;
	static int dialogMargin;
	static Object scrollAssets;
	static Object fadeAssets;
	static Object layoutAssets;
	static Object imageAssets;
	static Object spriteAssets;
	static Object saveAssets;
	static Object optionAssets;
	static Object bonusAssets;
	static Object levelAssets;
	static Object tutorialAssets;
	static Object softkeyAssets;
	static int effectMargin;
	static int particleMargin;
	static int introMargin;
	static int loadingMargin;
	static int recordMargin;

	GameRunner(GloftPSO3 midlet, ClassicControls display)
	{
		// paused is static, so a new runner clears any pause left by an earlier one's stepFrame.
		paused = false;
		// Sequence 0 of the marker: four frames of one time unit each, looping
		markerAnim = new GameEngine(new Drawable2(new int[][] { { 1, 1, 1, 1 } }), 0, 0);
		// Selects sequence 0 on the marker before the loop first advances it.
		markerAnim.setSequence(0, 0);
		// markerAnim is already built at this point, so it is ready whenever the display first
		// draws this view.
		display.setGameView(this);
	}

	/** The carousel's name of the game being played. */
	private static String gameName()
	{
		// Indexes the carousel's name table by its current game; an index outside the table throws
		// ArrayIndexOutOfBoundsException.
		return GameScreenLauncher.gameNames[GameScreenLauncher.currentGame];
	}

	@Override
	public void run()
	{
		// Only the first run call starts the sound queue; later loop threads reuse it.
		if (!soundQueueStarted)
		{
			soundQueueStarted = true;
			GameEngine.init();
		}

		// Baseline time, so the first advance gets only the time since the loop began.
		long last = System.currentTimeMillis();
		// runState is volatile, so a -1 written by another thread is seen at the next check; the
		// loop ends within one sleep of about 50 ms.
		while (runState >= 0)
		{
			long now = System.currentTimeMillis();
			// While paused, neither the animation nor frameCounter moves, but redraws are still
			// requested.
			if (!paused)
			{
				// Elapsed milliseconds since the last pass, usually a little over the 50 ms sleep.
				markerAnim.advance((int) (now - last));
				frameCounter++;
			}
			// last is updated even while paused, so resuming does not jump: after a 3000 ms pause
			// the next advance gets about 50, not 3050.
			last = now;
			postInvalidate();
			try
			{
				// Sets the pace at about 20 passes a second; any exception from the sleep, an
				// interrupt included, is swallowed and the loop goes on.
				Thread.sleep(50L);
			} catch (Exception e)
			{
			}
		}
	}

	/** The host's start hook found this runner already made: the game goes on. */
	void resumeGame()
	{
		// Both the loop and the sound queue read this flag, so clearing it resumes animation
		// stepping and normal sound handling together.
		paused = false;
		// Repaints at once rather than waiting for the loop's next pass.
		postInvalidate();
	}

	/**
	 * The host's pause hook calls it: the game stops stepping and its sound channels stop until
	 * resumeGame.
	 */
	static void stepFrame()
	{
		// The loop stops advancing the marker and frameCounter from its next pass, though it keeps
		// requesting redraws.
		paused = true;
		GameEngine.stopAll();
	}

	/** The lost class set up the media for a sound's variant here; the stand-in has none to set. */
	static void prepareTrack(int variant)
	{
	}

	static void beginRow(int row)
	{
		// Java masks an int shift count to its low five bits, so only rows 0 to 31 get distinct
		// bits: row 3 sets 8, while row 33 would set bit 1, the same bit as row 1.
		renderFlags |= 1 << row;
	}

	/** Queues a sound of SoundConfig's table on channel 0, at its priority, unless sound is off. */
	private static void playSound(int sound)
	{
		// The sound number must be a valid index into SoundConfig.bounds, or this throws; this
		// class plays only 0 and 1.
		if (!soundOff)
		{
			GameEngine.queueCommand(0, sound, 1, 1, SoundConfig.bounds[sound]);
		}
	}

	@Override
	protected void onKeyDown(int keyCode)
	{
		// Recorded first, so lastKey holds the last key pressed in either state.
		lastKey = keyCode;
		// In the title state only the fire keys do anything (53 is the character code of '5', as
		// the title text asks); every other key is dropped.
		if (gameState == 10)
		{
			// title: fire opens the board
			if (keyCode == 53 || keyCode == 23 || keyCode == 66)
			{
				gameState = 11;
				playSound(0);
			}
			// No postInvalidate here; the running loop repaints within about 50 ms.
			return;
		}

		// board: the pad moves the selection over the boxes, fire marks a box, 0 goes back
		int count = menuItems.length;
		// 50 and 52 are the character codes of '2' and '4'; these keys step the selection back.
		if (keyCode == 52 || keyCode == 21 || keyCode == 50 || keyCode == 19)
		{
			// count is added before subtracting because Java's % keeps the sign of the dividend;
			// from box 0 this gives (0 + 4 - 1) % 4 = 3, wrapping to the last box.
			selected = (selected + count - 1) % count;
		} else if (keyCode == 54 || keyCode == 22 || keyCode == 56 || keyCode == 20)
		{
			// From box 3 this gives (3 + 1) % 4 = 0, wrapping to the first box.
			selected = (selected + 1) % count;
		} else if (keyCode == 53 || keyCode == 23 || keyCode == 66)
		{
			// Toggles between 0 and 1; the sound is queued both when marking and when unmarking.
			menuFlags[selected] ^= 1;
			playSound(1);
		} else if (keyCode == 48)
		{
			// 48 is the character code of '0'. The selection and the marks are kept, so they are
			// still there when the board reopens.
			gameState = 10;
		}
		// Every key on the board repaints, even one that changed nothing.
		postInvalidate();
	}

	@Override
	public void drawFrame(CanvasPainter g)
	{
		// Published before anything is drawn, because markerAnim.draw below paints through
		// GameEngine.draw, which reads this field.
		graphics = g;
		// The size is read on each frame, so the layout follows any change of view size.
		int w = getWidth();
		int h = getHeight();
		g.setColor(colors[0]);
		g.fillRect(0, 0, w, h);
		g.setColor(colors[3]);
		g.drawString(gameName(), w / 2, 8, 17);

		// Only state 10 shows the title; every other value, the initial 0 included, falls through
		// to the board.
		if (gameState == 10)
		{
			g.drawString("state " + gameState + ": title, press 5", w / 2, h / 2, 17);
			return;
		}

		int count = menuItems.length;
		// Splits the width so that count boxes and count + 1 gaps fit. With w = 240 and 4 boxes,
		// boxW is 48 and gap is 9.
		int boxW = w / (count + 1);
		int gap = boxW / (count + 1);
		for (int i = 0; i < count; i++)
		{
			// With those numbers the boxes start at x = 9, 66, 123 and 180; the last ends at 228,
			// leaving 12 pixels on the right.
			int x = gap + i * (boxW + gap);
			// Marked boxes take colour 2 and unmarked boxes colour 1; each box is boxW wide and
			// 1.5 times as tall (72 for boxW 48), with its top a third of the way down.
			g.setColor(colors[menuFlags[i] != 0 ? 2 : 1]);
			g.fillRect(x, h / 3, boxW, boxW * 3 / 2);
			if (i == selected)
			{
				// For box 1 at x = 66 this is 90. With h = 320 the y below is 106 + 72 + 12 = 190,
				// just under the box.
				markerAnim.kind = x + boxW / 2;
				markerAnim.menuMode = h / 3 + boxW * 3 / 2 + 12;
				// Drawn only for the selected box, so exactly one marker shows per frame.
				markerAnim.draw();
			}
		}
		g.setColor(colors[3]);
		// The status line sits 24 pixels above the bottom edge and notes when sound is off, since
		// playSound then queues nothing.
		g.drawString("state " + gameState + ": board, box " + selected + (soundOff ? ", sound off" : ""), w / 2, h - 24, 17);
	}
}
