/*
 * Runs a game's lifecycle on top of Display2 and restores a large body of static state between
 * runs. startApp builds the GameEngine when none exists, calling reset() first if destroyApp ran
 * before. On first setup, when Updatable.runState is below zero, it copies settings from Config,
 * allocates buffers, seeds the shared Random, and either registers the engine with ClassicControls
 * or starts it on its own thread. Every startApp ends by resuming the engine, and destroyApp stops
 * the loop through Updatable and clears the engine so the next startApp rebuilds it. reset()
 * reassigns static fields of Actor, GameEngine, Settings and SortedIndexList in one try block, so
 * the order of those assignments decides which fields keep old values when one of them throws.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Keeps a single GameEngine in a static field, so it is shared by every instance of this class.
 * destroyApp tears it down and marks the static state for reset. The next startApp then resets
 * that state, builds a new GameEngine and resumes it.
 */
public class GloftNYLF extends Display2
{
    /**
     * Static, so the flag outlives the instance that set it. Only destroyApp sets it and only
     * startApp clears it, so reset() runs at most once per destroyApp.
     */
    private static boolean needsReset = false;
    
    /**
     * Null means no GameEngine exists. The next startApp will create one, and while it is null
     * game.resume() cannot be reached.
     */
    private static GameEngine game;
    
	//==================================================================================================
	//--------------------------------------------------------------------------------------------------
    
    @Override
	protected final void startApp()
    {
        // Creation and the one-time setup happen only when no GameEngine exists. If one is already
        // present, startApp only resumes it.
        if( game == null)
        {
            // needsReset is true only between a destroyApp and the next startApp that creates an
            // engine. On the very first launch it is still false, so reset() is skipped and the
            // static fields keep whatever values they already hold.
            if( needsReset)
            {  
               // The flag is cleared before reset() runs. Because reset() catches every Exception
               // itself, the flag ends up false even when reset stops partway and leaves later
               // fields unreset.
               needsReset = false;              
               // This must come before the new GameEngine is constructed, so the new instance starts
               // from the initial static values rather than those the previous instance left
               // behind.
               reset();
            }
           	// The engine is stored in the static field before the setup block below. The cast
           	// passed to ClassicControls.setCallback and the new Thread therefore both receive this
           	// same non-null instance, and game.resume() at the end cannot see null.
           	game = new GameEngine( this, ClassicControls.getInstance( this));
           	// one-time engine setup on the first launch
           	if( Updatable.runState < 0)
           	{
           		// This block runs only while Updatable.runState is negative, and it sets runState
           		// to 0 near its end. reset() does not assign runState, so whether the block runs
           		// again after destroyApp depends on what runState holds at that point.
           		Updatable.primarySetting = Config.primarySetting;
           		// Both settings are copied at the same moment, so the two Updatable fields reflect
           		// Config as it stands when the block first runs. Later changes to Config are not
           		// picked up by this code.
           		Updatable.secondarySetting = Config.secondarySetting;
           		// When Config.useBuffers is false, both buffers keep whatever they already held.
           		// Otherwise both are allocated with the same length, Updatable.bufferSize.
           		if( Config.useBuffers)
           		{
           			// Updatable.bufferSize is read at allocation time. A size of 0 gives empty
           			// arrays. A negative size throws NegativeArraySizeException, which startApp
           			// does not catch, so runState would stay negative and the engine would not be
           			// resumed on that call.
           			Updatable.primaryBuffer = new byte[Updatable.bufferSize];
           			// The previous buffer contents are dropped here, since the fresh arrays start
           			// zero-filled.
           			Updatable.secondaryBuffer = new byte[Updatable.bufferSize];
           		}
           		// One timestamp feeds both branches below, so the seed is the same whether the
           		// Random is created or reused.
           		long currentTimeMillis = System.currentTimeMillis();
           		if( Updatable.random == null)
           		{
           			// The Random is created only when missing, and the constructor takes the
           			// millisecond timestamp directly as its seed.
           			Updatable.random = new Random( currentTimeMillis);
           		}
           		else
           		{
           			// Reseeding keeps the same Random object, so any code that already holds a
           			// reference to Updatable.random also sees the new sequence.
           			Updatable.random.setSeed( currentTimeMillis);
           		}
           		// Setting 0 here, before the engine is handed off, makes a later startApp skip
           		// this whole block while runState stays 0. That includes a rebuilt engine after
           		// destroyApp, which then gets no new thread from this method.
           		Updatable.runState = 0;
           		// In display mode the game is handed over only when Updatable.listener is
           		// non-null. When the handle is null, nothing is scheduled or started here.
           		if( Config.runOnDisplay)
           		{
           			// When runOnDisplay is true and listener is null, the engine is neither
           			// registered nor started in this method; only resume() below is called.
           			if( Updatable.listener != null)
           			{
           				// GameEngine is passed both here and to new Thread below, so it is a Runnable.
           				ClassicControls.setCallback( (Runnable) game);
           			}
           		}
           		else
           		{
           			// The thread is started before game.resume() runs below, so run() may begin
           			// before resume() has been called. No reference to the Thread is kept in this
           			// class.
           			new Thread( game).start();
           		}
           	}
        }         
    	// Called on every startApp, both right after creation and when the GameEngine already existed.
    	game.resume();
    }
    
	//--------------------------------------------------------------------------------------------------
    
    @Override
	protected final void pauseApp()
    {
    }
	
	//--------------------------------------------------------------------------------------------------
	
    @Override
	protected final void destroyApp()
	{
        // Set even when no GameEngine exists, so whichever startApp next creates a GameEngine will
        // reset the static state first.
        needsReset = true;    
        // Because of this check, a second destroyApp with no startApp in between only sets the
        // flag and does not call stopLoop again.
        if( game != null)
        {
        	// The loop is stopped before the reference is dropped. After this, startApp sees null and
        	// builds a fresh GameEngine.
        	Updatable.stopLoop();
        	// Once this field is cleared, the engine object is no longer reachable through this
        	// class, and the next startApp takes the creation path.
        	game = null;
        }
	}
	
	//==================================================================================================
	//--------------------------------------------------------------------------------------------------

	// Restores the static state left over from a previous run to its initial values.
	private void reset()
	{			
		// All assignments share one try block, and the catch only builds a string. The first
		// exception therefore ends reset() silently, and every field after the failing line keeps
		// the previous run's value. Moving a line that can throw further up would widen what it
		// can skip.
		try
		{
			// Actor
			Actor.initialized = true;
			Actor.animation = null;
			// A new six-slot array replaces the old one, so every slot starts null and no earlier
			// actor stays reachable through Actor.actors.
			Actor.actors = new Actor[6];
			Actor.step = 0;
			Actor.slotIndex = 0;
			Actor.savedSlot = 0;
			Actor.facing = 0;
			Actor.kindCode = -1;
			Actor.flagAbove = false;
			Actor.path = null;
			Actor.turns = 0;
			Actor.lookup = new int[4];
			// Not every field returns to 0 or null. For example, maxHp restarts at 10000 and timer
			// at 1, so check each line's value when adding a field rather than assuming zero.
			Actor.maxHp = 10000;
			Actor.startX = 0;
			Actor.startY = 0;
			Actor.endX = 0;
			Actor.endY = 0;
			Actor.velY = 0;
			Actor.angle = 0;
			Actor.lastAngle = 0;
			Actor.timer = 1;
			Actor.hint = 0;
			Actor.camX = 0;
			Actor.camY = 0;
			Actor.subState = 0;
			Actor.scrollOffset = 0;
			Actor.waypointCount = 0;
			Actor.entryKind = 0;
			Actor.phaseCode = 0;
			Actor.moveStartX = 0;
			Actor.moveStartY = 0;
			Actor.jitterTimer = 0;
			Actor.jitterDirX = 0;
			Actor.jitterDirY = 0;
			Actor.cursorX = 0;
			Actor.pendingFlag = false;
			Actor.attackReady = false;
			Actor.hintShown = false;
			// cursorY, grabTimer and swayStep restart at -1, while cursorX restarts at 0.
			Actor.cursorY = -1;
			Actor.grabTimer = -1;
			Actor.swayStep = -1;
			Actor.swayAngle = 0;
			Actor.orbitRadius = 0;
			Actor.orbitMax = 0;
			Actor.orbitSpeed = 0;
			Actor.healRate = 6;
			Actor.maxHealth = 16;
			Actor.spawnX = 18;
			Actor.spawnY = 340;
			Actor.pathX = 342;
			Actor.targetX = -1;
			Actor.targetY = -1;
			// Integer.MAX_VALUE is the largest int, so no int value is greater than this starting
			// bestDist.
			Actor.bestDist = Integer.MAX_VALUE;
			Actor.summonReady = false;
			Actor.spinning = false;
			Actor.pathNodes = null;
			Actor.visible = true;
			Actor.waypoints = null;
			Actor.frames = null;
			Actor.tiles = null;
			Actor.frameTable = null;
			Actor.radius = 15;
			Actor.hpBarY = 16;
			Actor.hpBarX = 17;
			Actor.hpBarW = 3;
			// new GridCell[5][5] allocates the five row arrays but leaves all 25 cells null. Only
			// tileCounts, on the next line, gets real int zeros.
			Actor.grid = new GridCell[5][5];
			Actor.tileCounts = new int[5][5];
			Actor.links = null;
			Actor.cells = null;
			Actor.route = null;
			Actor.targetId = -1;
			Actor.targetOffset = 0;
			Actor.hitFlag = false;
			Actor.dead = false;
			Actor.shadow = null;
			Actor.sound = null;
			Actor.stunned = false;
			Actor.blocked = false;
			Actor.ghost = false;
			// memo and slots each get a fresh four-element array of zeros. The old arrays are
			// replaced rather than cleared in place, so code still holding an old array keeps its
			// old contents.
			Actor.memo = new int[4];
			Actor.slots = new int[4];

			// GameEngine (static fields)
			GameEngine.sceneX = 0;
			// The GameEngine static fields that follow do not depend on the new engine instance,
			// because startApp constructs the engine only after reset() returns.
			GameEngine.sceneY = 0;
			// currentKey restarts at 11, not 0, while pendingKey and resultCode restart at -1.
			GameEngine.currentKey = 11;
			GameEngine.pendingKey = -1;
			GameEngine.resultCode = -1;
			GameEngine.dirty = false;
			GameEngine.tickHold = 0;
			GameEngine.tickRelease = 0;
			// Setting references such as spriteList and bufferA to null drops the previous run's
			// objects. Any code that reads one of them before it is assigned again gets null.
			GameEngine.spriteList = null;
			GameEngine.bufferA = null;
			GameEngine.tileMap = null;
			GameEngine.itemList = null;
			GameEngine.itemsBackup = null;
			GameEngine.memoBuffer = null;
			GameEngine.lastTimeMs = 0;
			GameEngine.ready = false;
			GameEngine.holdTicks = 0;
			GameEngine.pressTicks = 0;
			GameEngine.releaseTicks = 0;
			GameEngine.processingFlag = false;
			GameEngine.lockedFlag = false;
			GameEngine.loopCounter = 0;
			GameEngine.phaseTicks = 0;
			GameEngine.phaseTotal = 0;
			GameEngine.cursorStep = 0;
			GameEngine.cursorIndex2 = 0;
			GameEngine.finishedFlag = false;
			GameEngine.animationFrames = null;
			GameEngine.spriteTable = null;
			GameEngine.pageTable = null;
			// The three labels restart as empty strings rather than null, so calling String
			// methods on them does not throw NullPointerException.
			GameEngine.label1 = "";
			GameEngine.label2 = "";
			GameEngine.labelPath = "";
			GameEngine.scrollPos2 = 0;
			GameEngine.scrollDir = 0;
			GameEngine.fontName = "?---------";
			GameEngine.fontSize = 0;
			GameEngine.glyphTable = null;
			GameEngine.glyphMemo = null;
			GameEngine.itemCount2 = 0;
			GameEngine.visibleItems = 0;
			GameEngine.firstItem = 0;
			GameEngine.isBusy = false;
			GameEngine.selectedRow = -1;
			GameEngine.selectedCol = 0;
			GameEngine.menuTitles = null;
			GameEngine.selectedPage = 0;
			GameEngine.pageCount = 3;
			// menuTokens gets 11 ints and menuFlags2 gets 40, all zero. Since both are new arrays,
			// these lengths fix the valid index ranges for the fresh run: 0 to 10 and 0 to 39.
			GameEngine.menuTokens = new int[11];
			GameEngine.menuFlags2 = new int[40];
			GameEngine.tickCounter = 0;
			GameEngine.cmdState2 = 0;
			GameEngine.cmdTimer = 0;
			GameEngine.textFlagA = 0;
			GameEngine.textFlagB = 0;
			GameEngine.pendingMessage = null;
			// rangeA holds two ints, and rangeB and rangeC hold four each, all zero.
			GameEngine.rangeA = new int[2];
			GameEngine.rangeB = new int[4];
			GameEngine.rangeC = new int[4];
			GameEngine.extraState = 0;
			GameEngine.stepIndex = -1;
			GameEngine.pendingSprites = null;
			GameEngine.layerList = null;
			GameEngine.suspendFlag = false;
			GameEngine.pendingReturn2 = false;
			GameEngine.actionReady = false;
			GameEngine.inputSlot = -1;
			GameEngine.worldSprites2 = null;
			GameEngine.prevSlot = -1;
			GameEngine.dirFlag = 0;
			GameEngine.modeCode = 0;
			GameEngine.turnCount = 0;
			GameEngine.baseX = 0;
			// baseY, extX, extY, extW and deltaYMin restart at -1, while baseX restarts at 0.
			GameEngine.baseY = -1;
			GameEngine.extX = -1;
			GameEngine.extY = -1;
			GameEngine.extW = -1;
			GameEngine.deltaYMin = -1;
			GameEngine.aimX = 0;
			GameEngine.aimY = 0;
			GameEngine.timerA = 0;
			GameEngine.chunkSet = null;
			GameEngine.hintFlag = false;
			GameEngine.componentSlots = null;
			GameEngine.probTable = null;
			GameEngine.lastEvents = null;
			GameEngine.hintTicks = -1;
			GameEngine.camX2 = 0;
			GameEngine.camY2 = 0;
			GameEngine.subState2 = 0;
			GameEngine.scrollOff2 = 0;
			GameEngine.waypoints2 = 0;
			GameEngine.frameBuf = null;
			GameEngine.tempStr = null;
			GameEngine.summonFlag = false;
			GameEngine.entryKind2 = 0;
			GameEngine.phaseCode2 = 0;
			GameEngine.spinFlag = false;
			GameEngine.moveBaseX = 0;
			GameEngine.moveBuf = null;
			GameEngine.wasPlayingFlag = false;
			GameEngine.soundFlag = false;
			GameEngine.resumeFlag2 = false;
			GameEngine.moveBaseY = 0;
			GameEngine.idleFlag = false;
			GameEngine.jitterT = 0;
			GameEngine.jitterDx2 = 0;
			GameEngine.jitterBuf = null;
			GameEngine.jitterFlag = false;
			GameEngine.jitterDy = 1;
			GameEngine.jitterArr = new int[4];
			GameEngine.cursorX2 = 0;
			GameEngine.cursorY2 = 0;
			GameEngine.grabT = 0;
			GameEngine.swayStep2 = 0;
			GameEngine.resourceBuf = null;
			GameEngine.tileCounts2 = null;
			GameEngine.swayAngle2 = 0;
			GameEngine.orbitBuf = null;
			GameEngine.orbitR = 0;
			GameEngine.orbitMax2 = 0;
			// orbitSpeed2 and healRate2 restart at -1 and spawnX2 at 3, unlike the zero values
			// around them.
			GameEngine.orbitSpeed2 = -1;
			GameEngine.orbitFlag = false;
			GameEngine.orbitData = null;
			GameEngine.itemFlags2 = null;
			GameEngine.orbitCache = null;
			GameEngine.orbitTable = null;
			GameEngine.healRate2 = -1;
			GameEngine.rawStrings2 = null;
			GameEngine.maxHealth2 = 0;
			GameEngine.spawnX2 = 3;
			GameEngine.spawnFlag = false;
			GameEngine.spawnY2 = 0;
			GameEngine.pathX2 = 0;
			GameEngine.worldOffset2 = 0;
			GameEngine.langIndex2 = 0;
			GameEngine.spriteFlags2 = null;
			GameEngine.menuState3 = 0;
			GameEngine.animStart = 0;
			GameEngine.animFrame2 = 0;
			GameEngine.animEnd = 0;
			GameEngine.animSpeed = 0;
			GameEngine.chunkX = 0;
			GameEngine.currentChunk2 = 0;
			GameEngine.scaledHeight2 = 0;
			GameEngine.fieldPosition2 = 0;
			GameEngine.chunkBase = 0;
			GameEngine.chunkBounds = new int[4];
			GameEngine.chunkLoaded = false;
			GameEngine.chunkCount = 0;
			GameEngine.saveData2 = null;
			GameEngine.pendingData2 = null;
			GameEngine.pathNodes2 = null;
			GameEngine.radius2 = 0;
			GameEngine.hpBarY2 = 0;
			GameEngine.chunkOffsets2 = null;
			GameEngine.worldSpriteId2 = null;
			GameEngine.spriteCache = null;
			GameEngine.spriteBank = null;
			GameEngine.spriteState2 = null;
			GameEngine.spriteQueue = null;
			GameEngine.imageCache = null;
			GameEngine.imageBank = null;
			GameEngine.imageList = null;
			GameEngine.imageTable = null;
			GameEngine.imageData = null;
			GameEngine.imageSet = null;
			GameEngine.imagePool = null;
			GameEngine.imageStore = null;
			GameEngine.hpBarX2 = 0;
			GameEngine.hpBarW2 = 0;
			GameEngine.scrollDir2 = 0;
			GameEngine.scrollLocked = false;
			GameEngine.scrollLimit = 0;
			GameEngine.cells2 = null;
			GameEngine.cellIndex = -1;
			GameEngine.targetId2 = 0;
			GameEngine.targetOff2 = 0;
			GameEngine.targetList = null;
			GameEngine.targetData = null;
			GameEngine.targetCount = 0;
			GameEngine.loadQueue = null;
			GameEngine.loadBuf2 = null;
			GameEngine.loadTable = null;
			GameEngine.loadData = null;
			GameEngine.skipBuf2 = null;
			GameEngine.textBlock = null;
			GameEngine.textLines = null;
			GameEngine.textWidths = null;
			GameEngine.textOffsets = null;
			GameEngine.textStyles = null;
			GameEngine.textColors = null;
			GameEngine.textCache = null;
			GameEngine.textPool = null;
			GameEngine.textStore = null;
			GameEngine.targetIdx = -1;
			GameEngine.targetStep = 0;
			GameEngine.pathList = null;
			GameEngine.pathData = null;
			GameEngine.pathCount = 0;
			GameEngine.pathTable = null;
			GameEngine.pathCache = null;
			GameEngine.pathStore = null;
			GameEngine.nodeList = null;
			GameEngine.nodeData = null;
			GameEngine.nodeTable = null;
			GameEngine.nodeCache = null;
			GameEngine.nodeStore = null;
			GameEngine.defaultSteps2 = null;
			GameEngine.stepTable = null;
			GameEngine.stepCache = null;
			GameEngine.stepList = null;
			GameEngine.stepData = null;
			GameEngine.stepStore = null;
			GameEngine.activeStep = -1;
			// Three separate 128-entry short arrays are allocated, so the palettes do not share
			// storage after a reset and all entries start at 0.
			GameEngine.pal1 = new short[128];
			GameEngine.pal2 = new short[128];
			GameEngine.pal3 = new short[128];
			GameEngine.paletteDirty = false;
			GameEngine.paletteData = null;
			GameEngine.colorTable = null;
			GameEngine.colorCount = 0;
			GameEngine.colorCache = null;
			GameEngine.colorIndex = 0;
			GameEngine.colorShift = 0;
			GameEngine.colorMask = 0;
			GameEngine.fontData = null;
			GameEngine.fontWidth = 0;
			GameEngine.fontHeight = 0;
			GameEngine.fontSpacing = 0;
			GameEngine.fontImage = null;
			GameEngine.fontMap = null;
			GameEngine.fontWidths = null;
			GameEngine.fontOffsets = null;
			GameEngine.fontCache = null;
			GameEngine.fontGlyphs = null;
			GameEngine.fontBuffer = null;
			GameEngine.stringTable = null;
			GameEngine.stringCache = null;
			GameEngine.stringData = null;
			GameEngine.stringCount = 0;
			GameEngine.stringList = null;
			GameEngine.stringPool = null;
			GameEngine.stringStore = null;
			GameEngine.stringBuffer = null;
			GameEngine.stringsLoaded = false;
			GameEngine.dialogText = null;
			GameEngine.dialogIndex = -1;
			GameEngine.dialogTitle = null;
			GameEngine.dialogChoice = -1;
			GameEngine.text = "";
			GameEngine.dialogPage = 1;
			int[] sequence = { 0, 1, 2, 3, 3, 2, 1, 0 };
			GameEngine.dialogOpen = false;
			// labelIds and iconIds are both 21 rows of 4 ints. Only rows 0 to 4 and row 10 hold
			// values other than -1, and rows 4 and 10 of iconIds also end in two -1 entries.
			GameEngine.labelIds = new int[][]{ { 2801, 2802, 2803, 2804 }, { 2805, 2806, 2807, 2842 }, { 2809, 2848, 2838, 2844 },
					{ 2812, 2813, 2814, 2839 }, { 2818, 2819, 2816, 2817 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 2845, 2846, 2849, 2847 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
			GameEngine.iconIds = new int[][]{ { 250, 283, 264, 269 }, { 251, 253, 252, 254 }, { 265, 1, 258, 256 },
					{ 266, 267, 268, 389 }, { 273, 270, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 259, 262, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
			GameEngine.loadStage2 = -1;
			GameEngine.loadTarget = -1;
			GameEngine.loadSource = -1;
			GameEngine.chunkIndex2 = 53;
			GameEngine.readCount2 = 0;
			GameEngine.needRedraw2 = false;
			// table1 and table2 are separate 16-by-5 int arrays. slotA, bytesA, stringCounts2 and
			// slotB to slotE below use the same length, 16.
			GameEngine.table1 = new int[16][5];
			GameEngine.table2 = new int[16][5];
			GameEngine.slotA = new int[16];
			GameEngine.bytesA = new byte[16];
			GameEngine.spritePending2 = false;
			GameEngine.drawEnabled = true;
			GameEngine.drawCount = 0;
			GameEngine.paused2 = false;
			GameEngine.flagBits2 = 0;
			GameEngine.stringCounts2 = new int[16];
			GameEngine.slotB = new int[16];
			GameEngine.slotC = new int[16];
			GameEngine.slotD = new int[16];
			GameEngine.slotE = new int[16];
			GameEngine.slotsDirty = false;
			GameEngine.slotsLocked = false;
			GameEngine.extraCount2 = 0;
			GameEngine.hasHeader2 = false;
			GameEngine.headerRead = false;
			GameEngine.headerIndex = -1;
			GameEngine.headerSize = -1;
			GameEngine.headerOffset = 0;
			GameEngine.dataOffset = 0;
			GameEngine.dataLength = 0;
			GameEngine.dataIndex = -1;
			GameEngine.recordCount = 0;
			GameEngine.recordSize = 0;
			GameEngine.recordsEnabled = true;
			GameEngine.recordData = null;
			// table3 is 6 rows of 2 ints, all zero.
			GameEngine.table3 = new int[6][2];
			GameEngine.recordIndex = 0;
			// slotUsed, slotStates, slotIcons and slotLabels are four-entry arrays built from
			// literals, so index 0 to 3 is valid in all four.
			GameEngine.slotUsed = new boolean[]{ false, false, false, false };
			GameEngine.slotStates = new byte[]{ 0, 0, 0, 0 };
			GameEngine.slotIcons = new int[]{ 167, 169, 171, 173 };
			GameEngine.slotLabels = new int[]{ 370, 368, 371, 369 };
			GameEngine.slotCursor = 0;
			GameEngine.slotScroll = 0;
			GameEngine.slotTimer = 0;
			GameEngine.slotSelected = -1;
			GameEngine.slotHighlighted = -1;
			GameEngine.text2 = "";
			GameEngine.inputLength = 0;
			GameEngine.inputIndex = -1;
			GameEngine.inputTimer = 0;
			GameEngine.inputKey = 0;
			GameEngine.inputRepeat = 0;
			GameEngine.dataChunks2 = null;
			GameEngine.chunkNames = null;
			GameEngine.chunkFlags = null;
			GameEngine.chunkStart = 0;
			GameEngine.chunkEnd = 0;
			GameEngine.chunkSelected = -1;
			GameEngine.chunkPending = -1;
			GameEngine.effectTimer = 0;
			GameEngine.effectFrame = 0;
			GameEngine.effectType = -1;
			GameEngine.effectActive = false;
			// capacity is set first because eventTimes takes its length from it. eventQueue uses
			// the literal 128, so both arrays hold 128 entries now, but changing capacity alone
			// would change only eventTimes.
			GameEngine.capacity = 128;
			GameEngine.eventQueue = new int[128];
			GameEngine.eventTimes = new int[GameEngine.capacity];
			GameEngine.eventLimit = 30;
			// historyValues and historyTimes both hold 100 entries, the first as int and the
			// second as long.
			GameEngine.historyValues = new int[100];
			GameEngine.historyTimes = new long[100];
			GameEngine.headerValue2 = 0;
			GameEngine.scripts2 = null;
			GameEngine.scriptData = null;
			GameEngine.scriptIndex = 0;
			GameEngine.scriptLine = 0;
			GameEngine.scriptTimer = 0;
			GameEngine.scriptState = 0;
			GameEngine.scriptWait = 0;
			GameEngine.scriptArg = 0;
			GameEngine.scriptResult = 0;
			GameEngine.scriptCounter = 0;
			GameEngine.scriptJump = 0;
			GameEngine.scriptDepth = 0;
			GameEngine.scriptFlags = 0;
			GameEngine.scriptTarget = 0;
			GameEngine.scriptStackSize = 6;
			GameEngine.scriptStackTop = 0;
			GameEngine.scriptCaller = -1;
			GameEngine.scriptEvent = -1;
			// scriptStack holds 5 ints and scriptVars holds 10, all zero.
			GameEngine.scriptStack = new int[5];
			GameEngine.scriptVars = new int[10];
			GameEngine.varCount = 0;
			GameEngine.varNames = null;
			GameEngine.varTable = null;
			GameEngine.varSelected = -1;
			GameEngine.varCache = null;
			GameEngine.taskIndex = 0;
			GameEngine.taskSelected = -1;
			GameEngine.taskTimer = 0;
			GameEngine.taskState = 0;
			GameEngine.taskCount = 0;
			// taskValues holds 7 ints and taskIds holds 6 shorts.
			GameEngine.taskValues = new int[7];
			GameEngine.tasksEnabled = true;
			GameEngine.taskIds = new short[6];
			GameEngine.taskProgress = 0;
			GameEngine.taskGoal = 0;
			GameEngine.taskList = null;
			GameEngine.taskData = null;
			GameEngine.taskDone = false;
			GameEngine.taskCache = null;
			GameEngine.taskReward = 0;
			GameEngine.taskFailed = false;
			GameEngine.taskShown = false;
			GameEngine.popupText = null;
			GameEngine.popupTitle = null;
			GameEngine.popupIcons = null;
			GameEngine.popupItems = null;
			GameEngine.popupBytes = null;
			GameEngine.popupLines = null;
			GameEngine.popupImage = null;
			GameEngine.popupFrame = null;
			GameEngine.popupCache = null;
			GameEngine.popupTimer = 0;
			// popupGrid is 10 rows of 6 zeros, and popupPage restarts at 1, not 0.
			GameEngine.popupGrid = new int[10][6];
			GameEngine.popupSelected = -1;
			GameEngine.popupPage = 1;
			GameEngine.popupResult = -1;
			// keyBuffer gets 8 zero bytes, while keyPressed and keyReleased restart at -1.
			GameEngine.keyBuffer = new byte[8];
			GameEngine.keyLocked = false;
			GameEngine.keyPressed = -1;
			GameEngine.keyReleased = -1;
			GameEngine.keyMap = null;
			GameEngine.keyCodes = null;
			GameEngine.keyNames = null;
			GameEngine.keyStates = null;
			// randomCalls restarts at 0 just before seedTime takes the current time.
			GameEngine.randomCalls = 0;
			// The cast to int keeps only the low 32 bits of Updatable.now(), so the stored value
			// can wrap and become negative.
			GameEngine.seedTime = (int) Updatable.now();
			// nameChars holds 10 chars, each the zero char after allocation, and nameLength
			// restarts at 0.
			GameEngine.nameChars = new char[10];
			GameEngine.nameLength = 0;
			GameEngine.nameEntered = false;
			GameEngine.nameText = null;
			GameEngine.nameData = null;
			GameEngine.nameCache = null;
			GameEngine.menuX = 0;
			GameEngine.menuY = 0;
			GameEngine.menuWidth = 0;
			GameEngine.menuHeight = 0;
			GameEngine.menuScroll = 0;
			GameEngine.menuOffset = 0;
			GameEngine.menuData = null;
			GameEngine.menuOpen = false;
			GameEngine.menuCount = 0;
			GameEngine.menuItems = null;
			GameEngine.menuIcons = null;
			GameEngine.menuFocus = 0;
			GameEngine.menuLabels = null;
			GameEngine.menuCache = null;
			GameEngine.menuImages = null;
			GameEngine.menuParent = -1;
			GameEngine.menuChild = -1;
			GameEngine.menuReturn = -1;
			GameEngine.menuLast = -1;
			GameEngine.menuNext = -1;
			GameEngine.menuAnimating = false;
			GameEngine.menuWraps = true;
			GameEngine.menuClosing = false;
			GameEngine.menuChanged = false;
			GameEngine.menuHeader = null;
			GameEngine.menuFooter = null;
			GameEngine.menuHidden = false;
			GameEngine.listIndex = 0;
			GameEngine.listScroll = 0;
			GameEngine.listSize = 0;
			// listIds holds 15 shorts and listTypes holds 6.
			GameEngine.listIds = new short[15];
			GameEngine.listTypes = new short[6];
			GameEngine.listTimer = 0;
			GameEngine.listDirty = false;
			GameEngine.listCache = null;
			GameEngine.listData = null;
			GameEngine.mapLoaded = false;
			GameEngine.mapVisible = false;
			// mapData is a new 4005-byte array of zeros, so the previous run's map bytes are not
			// carried over.
			GameEngine.mapData = new byte[4005];
			GameEngine.mapDirty = false;
			GameEngine.mapLayers = null;
			GameEngine.mapObjects = null;
			GameEngine.mapWidth = 0;
			GameEngine.mapImage = null;
			GameEngine.mapHeight = 0;
			GameEngine.mapTiles = null;
			GameEngine.mapCache = null;
			GameEngine.mapScrollX = 0;
			GameEngine.mapScrollY = 0;
			GameEngine.mapScrolling = false;
			GameEngine.mapZoom = 0;
			GameEngine.viewX = 0;
			GameEngine.viewLocked = false;
			GameEngine.viewY = 0;
			GameEngine.viewWidth = 0;
			GameEngine.viewHeight = 0;
			GameEngine.viewTargetX = 0;
			GameEngine.viewTargetY = 0;
			GameEngine.viewSpeed = 0;
			GameEngine.viewShake = 0;
			GameEngine.viewTimer = 0;
			GameEngine.viewOffsetX = 0;
			GameEngine.viewOffsetY = 0;
			GameEngine.viewMoving = false;
			GameEngine.viewFollowing = false;
			GameEngine.viewShaking = false;
			GameEngine.viewData = null;
			GameEngine.viewMode = 0;
			GameEngine.storeIndex = 0;
			GameEngine.storeItems = null;
			GameEngine.storeCount = 0;
			GameEngine.storeSelected = -1;
			GameEngine.storeScroll = 0;
			GameEngine.storePage = 0;
			GameEngine.storeTimer = 0;
			GameEngine.storeOpen = false;
			GameEngine.storeTotal = 0;
			GameEngine.storeX = 0;
			GameEngine.storeY = 0;
			GameEngine.storeWidth = 0;
			GameEngine.storeHeight = 0;
			GameEngine.storeCursor = 0;
			GameEngine.storeCategory = 0;
			GameEngine.storeCategories = 0;
			GameEngine.storeFilter = 0;
			GameEngine.storeSort = 0;
			GameEngine.storeChanged = false;
			GameEngine.storeData = null;
			GameEngine.itemIndex = 0;
			GameEngine.itemX = 0;
			GameEngine.itemY = 0;
			GameEngine.itemAmount = 0;
			GameEngine.itemNames = null;
			GameEngine.itemPrices = null;
			GameEngine.itemIcons = null;
			GameEngine.itemTypes = null;
			GameEngine.itemStats = null;
			GameEngine.itemOwned = null;
			GameEngine.statIndex = 0;
			GameEngine.statValue = 0;
			GameEngine.statMax = 0;
			GameEngine.statMin = 0;
			GameEngine.statSelected = -1;
			GameEngine.statBonus = 0;
			GameEngine.statTimer = 0;
			GameEngine.statChanged = false;
			GameEngine.statShown = false;
			GameEngine.statCount = 0;
			GameEngine.statLocked = false;
			GameEngine.barX = 0;
			GameEngine.barY = 0;
			GameEngine.barWidth = 0;
			GameEngine.barHeight = 0;
			GameEngine.barValue = 0;
			GameEngine.barData = null;
			GameEngine.barTarget = 0;
			GameEngine.barFilling = false;
			GameEngine.barFull = false;
			GameEngine.barTimer = 0;
			GameEngine.barImages = null;
			GameEngine.barColors = null;
			GameEngine.barLabels = null;
			GameEngine.barIcons = null;
			GameEngine.barCache = null;
			GameEngine.clockHour = 0;
			GameEngine.clockMinute = 0;
			GameEngine.clockDay = 0;
			GameEngine.clockWeek = 0;
			GameEngine.clockSpeed = 0;
			GameEngine.clockData = null;
			GameEngine.clockImage = null;
			GameEngine.clockTimer = 0;
			GameEngine.clockTicks = 0;
			GameEngine.clockAlarm = 0;
			GameEngine.clockOffset = 0;
			GameEngine.clockDelta = 0;
			GameEngine.clockX = 0;
			GameEngine.clockY = 0;
			GameEngine.lastFreeMemory = 0;
			GameEngine.memoryData = null;
			GameEngine.memoryUsed = 0;
			GameEngine.memoryPeak = 0;
			GameEngine.memoryLow = false;
			GameEngine.memoryChecked = false;
			GameEngine.cleanupCount = 0;
			GameEngine.cleanupTimer = 0;
			GameEngine.cleanupPending = false;
			GameEngine.cleanupList = null;
			GameEngine.fadeLevel = 0;
			GameEngine.fadeSpeed = 0;
			GameEngine.fadeData = null;
			GameEngine.fadingIn = false;
			GameEngine.fadingOut = false;
			GameEngine.fadeTimer = 0;
			GameEngine.fadeDone = false;
			GameEngine.fadeHold = false;
			GameEngine.fadeColor = -1;
			GameEngine.fadeTarget = -1;
			GameEngine.fadeStart = -1;
			GameEngine.fadeEnd = -1;
			GameEngine.fadeFrom = -1;
			GameEngine.fadeTo = -1;
			GameEngine.fadeTable = null;
			GameEngine.scoreValue = 0;
			GameEngine.scoreChanged = false;
			GameEngine.scoreDelta = 0;
			// scoreLimit restarts at 10,000,000, while scoreRank restarts at -1.
			GameEngine.scoreLimit = 10000000;
			GameEngine.scoreLocked = false;
			GameEngine.scoreBonus = 0;
			GameEngine.scoreRank = -1;
			GameEngine.optionEnabled = true;
			GameEngine.optionChanged = false;
			GameEngine.optionIndex = 0;
			GameEngine.optionValue = 0;
			GameEngine.optionData = null;
			GameEngine.optionCount = 0;
			GameEngine.optionScroll = 0;
			GameEngine.optionTimer = 0;
			GameEngine.optionLabels = null;
			GameEngine.optionValues = null;
			GameEngine.tutorialStep = 0;
			GameEngine.tutorialTimer = 0;
			GameEngine.tutorialPage = 0;
			GameEngine.tutorialActive = false;
			GameEngine.tutorialIndex = 0;
			GameEngine.tutorialText = null;
			GameEngine.tutorialImage = null;
			GameEngine.tutorialLines = null;
			GameEngine.tutorialCache = null;
			GameEngine.tutorialCount = 0;
			GameEngine.tutorialDone = false;
			GameEngine.tutorialTarget = -1;
			// speedLevel and levelMin restart at 1, and speedLimit and levelMax at 2, so each pair
			// starts with the lower value below the upper.
			GameEngine.speedLevel = 1;
			GameEngine.speedLimit = 2;
			GameEngine.speedTimer = 0;
			GameEngine.speedValue = 0;
			GameEngine.speedBoost = false;
			GameEngine.speedLocked = false;
			GameEngine.speedCount = 0;
			GameEngine.speedTable = null;
			GameEngine.levelMin = 1;
			GameEngine.levelMax = 2;
			GameEngine.levelValue = 0;
			GameEngine.levelExp = 0;
			GameEngine.levelNext = 0;
			GameEngine.levelTimer = 0;
			GameEngine.levelBonus = 0;
			GameEngine.levelSelected = -1;
			GameEngine.levelCount = 0;
			GameEngine.levelProgress = 0;
			GameEngine.levelGoal = 0;
			GameEngine.levelUp = false;
			GameEngine.levelShown = false;
			GameEngine.levelNames = null;
			GameEngine.levelData = null;
			// levelGrid is 3 by 3 and levelStars holds 3 ints.
			GameEngine.levelGrid = new int[3][3];
			GameEngine.levelStars = new int[3];
			GameEngine.rewardIndex = 0;
			GameEngine.rewardValue = 0;
			GameEngine.rewardPending = false;
			GameEngine.rewardCount = 0;
			GameEngine.rewardShown = false;
			GameEngine.rewardTaken = false;
			GameEngine.rewardTimer = 0;
			GameEngine.rewardX = 0;
			GameEngine.rewardY = 0;
			GameEngine.rewardList = null;
			GameEngine.rewardData = null;
			GameEngine.rewardIcons = null;
			GameEngine.rewardNames = null;
			GameEngine.messageIndex = 0;
			GameEngine.messageCount = 0;
			GameEngine.messageList = null;
			GameEngine.messageTimer = 0;
			GameEngine.messageLines = 0;
			// messageTexts gets two String slots, both null.
			GameEngine.messageTexts = new String[2];
			GameEngine.messageData = null;
			GameEngine.messageScroll = 0;
			GameEngine.messagePage = 0;
			GameEngine.messageShown = false;
			GameEngine.messageCache = null;
			GameEngine.messageQueued = false;
			GameEngine.messageImage = null;
			GameEngine.entryIndex = 0;
			GameEngine.entryCount = 0;
			GameEngine.entryScroll = 0;
			GameEngine.entryTimer = 0;
			GameEngine.entryX = 0;
			GameEngine.entryY = 0;
			GameEngine.entryWidth = 0;
			// entryMin, entryMid and entryMax restart at 1, 2 and 3 in order. columnFirst to
			// columnThird and cardFirst to cardFourth below follow the same counting pattern.
			GameEngine.entryMin = 1;
			GameEngine.entryMid = 2;
			GameEngine.entryMax = 3;
			GameEngine.entryValue = 0;
			GameEngine.entryData = null;
			GameEngine.rowIndex = 0;
			GameEngine.rowCount = 0;
			GameEngine.rowScroll = 0;
			GameEngine.rowX = 0;
			GameEngine.rowY = 0;
			GameEngine.rowWidth = 0;
			GameEngine.rowHeight = 0;
			GameEngine.rowData = null;
			GameEngine.columnIndex = 0;
			GameEngine.columnCount = 0;
			GameEngine.columnScroll = 0;
			GameEngine.columnX = 0;
			GameEngine.columnY = 0;
			GameEngine.columnWidth = 0;
			GameEngine.columnHeight = 0;
			GameEngine.columnValue = 0;
			GameEngine.columnTimer = 0;
			GameEngine.columnFirst = 1;
			GameEngine.columnSecond = 2;
			GameEngine.columnThird = 3;
			GameEngine.columnSelected = 0;
			GameEngine.columnData = null;
			GameEngine.gridIndex = 0;
			GameEngine.gridCount = 0;
			GameEngine.gridScroll = 0;
			GameEngine.gridX = 0;
			GameEngine.gridY = 0;
			GameEngine.gridWidth = 0;
			GameEngine.gridHeight = 0;
			GameEngine.gridData = null;
			GameEngine.cardIndex = 0;
			GameEngine.cardCount = 0;
			GameEngine.cardScroll = 0;
			GameEngine.cardX = 0;
			GameEngine.cardY = 0;
			GameEngine.cardTimer = 0;
			GameEngine.cardValue = 0;
			GameEngine.cardFirst = 1;
			GameEngine.cardSecond = 2;
			GameEngine.cardThird = 3;
			GameEngine.cardFourth = 4;
			GameEngine.cardSelected = 0;
			GameEngine.cardData = null;
			GameEngine.panelIndex = 0;
			GameEngine.panelX = 0;
			GameEngine.panelY = 0;
			GameEngine.panelWidth = 0;
			int[] animIndexTable = GameEngine.animIndexTable;
			GameEngine.panelBounds = new int[4];
			GameEngine.panelText = null;
			GameEngine.panelImage = null;
			GameEngine.panelCache = null;
			GameEngine.panelTimer = 0;
			GameEngine.panelOpen = false;
			GameEngine.panelState = 0;
			GameEngine.panelChanged = false;
			GameEngine.panelScroll = 0;
			GameEngine.panelCount = 0;
			GameEngine.totalTime = 0;
			GameEngine.totalDays = 0;
			GameEngine.totalSteps = 0;
			GameEngine.totalScore = 0;
			GameEngine.totalItems = 0;
			GameEngine.totalVisits = 0;
			GameEngine.totalTasks = 0;
			GameEngine.totalRewards = 0;
			GameEngine.totalMessages = 0;
			GameEngine.totalEvents = 0;
			GameEngine.recordTime = 0;
			GameEngine.recordDays = 0;
			GameEngine.recordSteps = 0;
			GameEngine.recordScore = 0;
			GameEngine.recordItems = 0;
			GameEngine.recordVisits = 0;
			GameEngine.recordTasks = 0;
			GameEngine.recordRewards = 0;
			GameEngine.recordMessages = 0;
			GameEngine.recordEvents = 0;
			GameEngine.recordTotal = 0;
			GameEngine.recordBest = 0;
			GameEngine.recordLast = 0;
			GameEngine.recordNames = null;
			GameEngine.recordValues = null;
			GameEngine.trackIndex = 0;
			// trackLength restarts at 4, and trackRange below gets two zero ints.
			GameEngine.trackLength = 4;
			GameEngine.trackTimer = 0;
			GameEngine.trackPlaying = false;
			GameEngine.trackVolume = 0;
			GameEngine.trackPosition = 0;
			GameEngine.trackLoop = 0;
			GameEngine.trackData = null;
			GameEngine.trackNext = -1;
			GameEngine.trackCount = 0;
			GameEngine.trackFade = 0;
			GameEngine.trackPaused = false;
			GameEngine.trackMuted = false;
			GameEngine.trackDelay = 0;
			GameEngine.trackList = null;
			GameEngine.trackCurrent = -1;
			GameEngine.trackPrevious = -1;
			GameEngine.trackQueued = -1;
			GameEngine.trackNames = null;
			GameEngine.trackFiles = null;
			GameEngine.trackRepeat = 0;
			GameEngine.trackCache = null;
			GameEngine.trackBuffer = null;
			GameEngine.trackPlayer = null;
			GameEngine.trackStream = null;
			GameEngine.trackRange = new int[2];
			GameEngine.trackStart = 0;
			GameEngine.trackTable = null;
			GameEngine.cameraMode = 0;
			GameEngine.cameraX = 0;
			GameEngine.cameraY = 0;
			GameEngine.cameraMoving = false;
			GameEngine.cameraLocked = false;
			GameEngine.cameraShaking = false;
			GameEngine.cameraData = null;
			GameEngine.cameraPath = new byte[15];
			// Camera values restart at fixed amounts: range 400, step 50, speed 100 and delay 5.
			// cameraPath, just above, is a new 15-byte array.
			GameEngine.cameraRange = 400;
			GameEngine.cameraStep = 50;
			GameEngine.cameraSpeed = 100;
			GameEngine.cameraDelay = 5;
			GameEngine.cameraTarget = null;
			GameEngine.cameraFocus = null;
			GameEngine.cameraTrack = null;
			GameEngine.cameraImage = null;
			GameEngine.cameraBuffer = null;
			// This reads Settings.maxDelay before the Settings block further down resets it. It
			// therefore uses the value left by the previous run. The result is integer division:
			// with 25 it gives 1000 / 25 = 40, and with 30 it gives 33. If maxDelay is 0, this
			// throws ArithmeticException, and the catch skips every later assignment, including
			// Settings and SortedIndexList.
			GameEngine.framesPerSecond = 1000 / Settings.maxDelay;
			GameEngine.frameCount = 0;
			GameEngine.frameTime = 0;
			GameEngine.frameSkip = 0;
			GameEngine.frameTotal = 0;
			GameEngine.frameImages = null;
			GameEngine.frameData = null;
			GameEngine.frameCache = null;
			GameEngine.frameSelected = -1;
			GameEngine.frameOffset = 0;
			GameEngine.frameList = null;
			GameEngine.frameTable = null;
			GameEngine.actorIndex = 0;
			GameEngine.actorList = null;
			GameEngine.actorData = null;
			GameEngine.actorCache = null;
			GameEngine.actorTable = null;
			GameEngine.actorCount = 0;
			GameEngine.actorTimer = 0;
			GameEngine.actorFocus = 0;
			GameEngine.actorX = 0;
			GameEngine.actorY = 0;
			GameEngine.actorTarget = -1;
			GameEngine.actorLeader = -1;
			GameEngine.actorPartner = -1;
			GameEngine.actorFollower = -1;
			// The ten layer values assigned here are all distinct: 1 to 8, plus 26 and 27.
			GameEngine.layerTop = 26;
			GameEngine.layerOverlay = 27;
			GameEngine.layerActors = 6;
			GameEngine.layerGround = 2;
			GameEngine.layerObjects = 4;
			GameEngine.layerShadows = 3;
			GameEngine.layerItems = 5;
			GameEngine.layerEffects = 7;
			GameEngine.layerHud = 8;
			GameEngine.layerBackground = 1;
			GameEngine.layerCount = 0;
			GameEngine.layerFlags = 0;
			GameEngine.primaryPlaying = false;
			// soundA and soundB each get a new SoundManager. The previous managers are dropped
			// without this method calling anything on them.
			GameEngine.soundA = new SoundManager();
			GameEngine.secondaryPlaying = false;
			GameEngine.soundB = new SoundManager();
			GameEngine.soundData = null;
			GameEngine.soundCache = null;
			GameEngine.lastTime2 = 0;
			GameEngine.soundTimer = 0;
			GameEngine.soundVolume = 0;
			GameEngine.soundMuted = false;
			GameEngine.soundIndex = 0;
			GameEngine.soundQueued = false;
			GameEngine.soundLooping = false;
			GameEngine.soundCount = 0;
			// soundQueue holds 80 ints, all zero.
			GameEngine.soundQueue = new int[80];
			GameEngine.soundNames = null;
			GameEngine.soundFiles = null;
			GameEngine.soundStreams = null;
			GameEngine.soundPlayers = null;
			GameEngine.soundBuffers = null;
			GameEngine.soundFormats = null;
			GameEngine.soundLengths = null;
			GameEngine.soundPriorities = null;
			GameEngine.soundChannels = null;
			GameEngine.soundLoops = null;
			GameEngine.soundVolumes = null;
			GameEngine.soundDelays = null;
			GameEngine.soundStates = null;
			GameEngine.soundTable = null;
			GameEngine.soundList = null;
			GameEngine.pulseIndex = 0;
			GameEngine.pulseCount = 0;
			GameEngine.pulseData = null;
			GameEngine.pulseTimer = 0;
			GameEngine.pulseValue = 0;
			GameEngine.pulseStep = 1;
			GameEngine.pulseMin = 0;
			GameEngine.pulseMax = 0;
			GameEngine.pulseSpeed = 0;
			GameEngine.pulsePhase = 0;
			GameEngine.pulseDelay = 0;
			GameEngine.pulseTotal = 0;
			GameEngine.pulseOffset = 0;
			GameEngine.lastSelection = -1;
			GameEngine.finalIndex = 0;
			GameEngine.finalX = 0;
			GameEngine.finalY = 0;
			GameEngine.finalShown = false;
			GameEngine.finalTimer = 0;
			GameEngine.finalScore = 0;
			GameEngine.finalRank = 0;
			GameEngine.finalDone = false;

			// Settings
			Settings.fastMode = true;
			// Settings is reset after GameEngine, so fastMode, minDelay and vibrateEnabled return
			// to these values only when nothing above has thrown.
			Settings.minDelay = 5;
			// The framesPerSecond line above reads this value on the next reset: 1000 / 25 gives
			// 40, unless other code changes maxDelay before then.
			Settings.maxDelay = 25;
			Settings.vibrateEnabled = true;

			// SortedIndexList
			SortedIndexList.neighbourOffsets = new int[]{ 0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1 };
			// maxNodes, bucketCount and growMargin are restored to 1000, 100 and 10. The five
			// arrays below are set to null, dropping every node array the previous run built.
			SortedIndexList.maxNodes = 1000;
			SortedIndexList.bucketCount = 100;
			SortedIndexList.growMargin = 10;
			SortedIndexList.nodeSlots = null;
			SortedIndexList.prevLinks = null;
			SortedIndexList.nextLinks = null;
			SortedIndexList.keys = null;
			SortedIndexList.sizes = null;
		}
		catch (Exception ex)
		{		
			// the message is built but never logged
			new StringBuffer("#--------Exception reset: ").append(ex);
		}			
	}
}
