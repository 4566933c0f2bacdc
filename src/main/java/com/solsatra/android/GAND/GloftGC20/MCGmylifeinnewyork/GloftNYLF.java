package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import app.obrora.o;

import java.util.Random;

/**
 * Keeps a single Game in a static field, so it is shared by every instance of this class. bX tears
 * it down and marks the static state for reset. The next bV then resets that state, builds a new
 * Game and resumes it.
 */
public class GloftNYLF extends a.a.d.f
{
    /**
     * Static, so the flag outlives the instance that set it. Only bX sets it and only bV clears
     * it, so reset() runs at most once per bX.
     */
    private static boolean needsReset = false;
    
    /**
     * Null means no Game exists. The next bV will create one, and while it is null game.resume()
     * cannot be reached.
     */
    private static Game game;
    
	//==================================================================================================
	//--------------------------------------------------------------------------------------------------
    
    @Override
	public final void bV()
    {
        // Creation and the one-time setup happen only when no Game exists. If one is already
        // present, bV only resumes it.
        if( game == null)
        {
            if( needsReset)
            {  
               // The flag is cleared before reset() runs. reset() catches its own exceptions, so a
               // failure inside it cannot leave the flag set and trigger a second reset.
               needsReset = false;              
               // This must come before the new Game is constructed, so the new instance starts
               // from the initial static values rather than those the previous instance left
               // behind.
               reset();
            }
           	// The field is assigned before the setup block below, so the thread or Runnable
           	// started there gets this new instance.
           	game = new Game( this, o.a( this));
           	// one-time engine setup on the first launch
           	if( GameLoop.state < 0)
           	{
           		GameLoop.primarySetting = Config.primarySetting;
           		GameLoop.secondarySetting = Config.secondarySetting;
           		// When Config.useBuffers is false, both buffers keep whatever they already held.
           		// Otherwise both are allocated with the same length, GameLoop.bufferSize.
           		if( Config.useBuffers)
           		{
           			GameLoop.primaryBuffer = new byte[GameLoop.bufferSize];
           			GameLoop.secondaryBuffer = new byte[GameLoop.bufferSize];
           		}
           		// The time is read once and used as the seed. Two setups in the same millisecond
           		// therefore produce the same random sequence.
           		long currentTimeMillis = System.currentTimeMillis();
           		// An existing Random is reseeded rather than replaced, so anything that already
           		// holds a reference to it sees the new sequence.
           		if( GameLoop.random == null)
           		{
           			GameLoop.random = new Random( currentTimeMillis);
           		}
           		else
           		{
           			GameLoop.random.setSeed( currentTimeMillis);
           		}
           		GameLoop.state = 0;
           		// In display mode the game is handed over only when GameLoop.displayHandle is
           		// non-null. When the handle is null, nothing is scheduled or started here.
           		if( Config.runOnDisplay)
           		{
           			if( GameLoop.displayHandle != null)
           			{
           				// Game is passed both here and to new Thread below, so it is a Runnable.
           				o.a( (Runnable) game);
           			}
           		}
           		else
           		{
           			new Thread( game).start();
           		}
           	}
        }         
    	// Called on every bV, both right after creation and when the Game already existed.
    	game.resume();
    }
    
	//--------------------------------------------------------------------------------------------------
    
    @Override
	public final void bW()
    {
    }
	
	//--------------------------------------------------------------------------------------------------
	
    @Override
	public final void bX()
	{
        // Set even when no Game exists, so whichever bV next creates a Game will reset the static
        // state first.
        needsReset = true;    
        if( game != null)
        {
        	// The loop is stopped before the reference is dropped. After this, bV sees null and
        	// builds a fresh Game.
        	GameLoop.stop();
        	game = null;
        }
	}
	
	//==================================================================================================
	//--------------------------------------------------------------------------------------------------

	// Restores the static state left over from a previous run to its initial values.
	private void reset()
	{			
		// The assignments run strictly in order. An exception at any point skips everything after
		// it, and those fields keep the values from the previous run. The catch below only builds
		// a message and discards it.
		try
		{
			// Actor
			Actor.initialized = true;
			Actor.animation = null;
			// Fresh arrays are allocated rather than cleared. Code still holding a previous array
			// keeps the old contents. This array's six entries all start null.
			Actor.actors = new Actor[6];
			Actor.step = 0;
			Actor.slotIndex = 0;
			Actor.savedSlot = 0;
			Actor.facing = 0;
			Actor.kindCode = -1;
			Actor.flagAbove = false;
			Actor.path = null;
			Actor.turns = 0;
			// lookup, memo and slots are each new four-element arrays filled with zeros.
			Actor.lookup = new int[4];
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
			// targetX and targetY start at -1, while cursorY and grabTimer above also start at -1
			// rather than 0.
			Actor.targetX = -1;
			Actor.targetY = -1;
			// Starts at the largest int value.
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
			// Twenty-five null cells. tileCounts below has the same 5 by 5 shape, filled with
			// zeros.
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
			Actor.memo = new int[4];
			Actor.slots = new int[4];

			// Game (static fields)
			Game.sceneX = 0;
			Game.sceneY = 0;
			Game.currentKey = 11;
			Game.pendingKey = -1;
			Game.resultCode = -1;
			Game.dirty = false;
			Game.tickHold = 0;
			Game.tickRelease = 0;
			Game.spriteList = null;
			Game.bufferA = null;
			Game.tileMap = null;
			Game.itemList = null;
			Game.itemsBackup = null;
			Game.memoBuffer = null;
			Game.lastTimeMs = 0;
			Game.ready = false;
			Game.holdTicks = 0;
			Game.pressTicks = 0;
			Game.releaseTicks = 0;
			Game.processingFlag = false;
			Game.lockedFlag = false;
			Game.loopCounter = 0;
			Game.phaseTicks = 0;
			Game.phaseTotal = 0;
			Game.cursorStep = 0;
			Game.cursorIndex2 = 0;
			Game.finishedFlag = false;
			Game.animationFrames = null;
			Game.spriteTable = null;
			Game.pageTable = null;
			Game.label1 = "";
			Game.label2 = "";
			Game.labelPath = "";
			Game.scrollPos2 = 0;
			Game.scrollDir = 0;
			Game.fontName = "?---------";
			Game.fontSize = 0;
			Game.glyphTable = null;
			Game.glyphMemo = null;
			Game.itemCount2 = 0;
			Game.visibleItems = 0;
			Game.firstItem = 0;
			Game.isBusy = false;
			Game.selectedRow = -1;
			Game.selectedCol = 0;
			Game.menuTitles = null;
			Game.selectedPage = 0;
			Game.pageCount = 3;
			Game.menuTokens = new int[11];
			Game.menuFlags2 = new int[40];
			Game.tickCounter = 0;
			Game.cmdState2 = 0;
			Game.cmdTimer = 0;
			Game.textFlagA = 0;
			Game.textFlagB = 0;
			Game.pendingMessage = null;
			Game.rangeA = new int[2];
			Game.rangeB = new int[4];
			Game.rangeC = new int[4];
			Game.extraState = 0;
			Game.stepIndex = -1;
			Game.pendingSprites = null;
			Game.layerList = null;
			Game.suspendFlag = false;
			Game.pendingReturn2 = false;
			Game.actionReady = false;
			Game.inputSlot = -1;
			Game.worldSprites2 = null;
			Game.prevSlot = -1;
			Game.dirFlag = 0;
			Game.modeCode = 0;
			Game.turnCount = 0;
			Game.baseX = 0;
			Game.baseY = -1;
			Game.extX = -1;
			Game.extY = -1;
			Game.extW = -1;
			Game.deltaYMin = -1;
			Game.aimX = 0;
			Game.aimY = 0;
			Game.timerA = 0;
			Game.chunkSet = null;
			Game.hintFlag = false;
			Game.componentSlots = null;
			Game.probTable = null;
			Game.lastEvents = null;
			Game.hintTicks = -1;
			Game.camX2 = 0;
			Game.camY2 = 0;
			Game.subState2 = 0;
			Game.scrollOff2 = 0;
			Game.waypoints2 = 0;
			Game.frameBuf = null;
			Game.tempStr = null;
			Game.summonFlag = false;
			Game.entryKind2 = 0;
			Game.phaseCode2 = 0;
			Game.spinFlag = false;
			Game.moveBaseX = 0;
			Game.moveBuf = null;
			Game.wasPlayingFlag = false;
			Game.soundFlag = false;
			Game.resumeFlag2 = false;
			Game.moveBaseY = 0;
			Game.idleFlag = false;
			Game.jitterT = 0;
			Game.jitterDx2 = 0;
			Game.jitterBuf = null;
			Game.jitterFlag = false;
			Game.jitterDy = 1;
			Game.jitterArr = new int[4];
			Game.cursorX2 = 0;
			Game.cursorY2 = 0;
			Game.grabT = 0;
			Game.swayStep2 = 0;
			Game.resourceBuf = null;
			Game.tileCounts2 = null;
			Game.swayAngle2 = 0;
			Game.orbitBuf = null;
			Game.orbitR = 0;
			Game.orbitMax2 = 0;
			Game.orbitSpeed2 = -1;
			Game.orbitFlag = false;
			Game.orbitData = null;
			Game.itemFlags2 = null;
			Game.orbitCache = null;
			Game.orbitTable = null;
			Game.healRate2 = -1;
			Game.rawStrings2 = null;
			Game.maxHealth2 = 0;
			Game.spawnX2 = 3;
			Game.spawnFlag = false;
			Game.spawnY2 = 0;
			Game.pathX2 = 0;
			Game.worldOffset2 = 0;
			Game.langIndex2 = 0;
			Game.spriteFlags2 = null;
			Game.menuState3 = 0;
			Game.animStart = 0;
			Game.animFrame2 = 0;
			Game.animEnd = 0;
			Game.animSpeed = 0;
			Game.chunkX = 0;
			Game.currentChunk2 = 0;
			Game.scaledHeight2 = 0;
			Game.fieldPosition2 = 0;
			Game.chunkBase = 0;
			Game.chunkBounds = new int[4];
			Game.chunkLoaded = false;
			Game.chunkCount = 0;
			Game.saveData2 = null;
			Game.pendingData2 = null;
			Game.pathNodes2 = null;
			Game.radius2 = 0;
			Game.hpBarY2 = 0;
			Game.chunkOffsets2 = null;
			Game.worldSpriteId2 = null;
			Game.spriteCache = null;
			Game.spriteBank = null;
			Game.spriteState2 = null;
			Game.spriteQueue = null;
			Game.imageCache = null;
			Game.imageBank = null;
			Game.imageList = null;
			Game.imageTable = null;
			Game.imageData = null;
			Game.imageSet = null;
			Game.imagePool = null;
			Game.imageStore = null;
			Game.hpBarX2 = 0;
			Game.hpBarW2 = 0;
			Game.scrollDir2 = 0;
			Game.scrollLocked = false;
			Game.scrollLimit = 0;
			Game.cells2 = null;
			Game.cellIndex = -1;
			Game.targetId2 = 0;
			Game.targetOff2 = 0;
			Game.targetList = null;
			Game.targetData = null;
			Game.targetCount = 0;
			Game.loadQueue = null;
			Game.loadBuf2 = null;
			Game.loadTable = null;
			Game.loadData = null;
			Game.skipBuf2 = null;
			Game.textBlock = null;
			Game.textLines = null;
			Game.textWidths = null;
			Game.textOffsets = null;
			Game.textStyles = null;
			Game.textColors = null;
			Game.textCache = null;
			Game.textPool = null;
			Game.textStore = null;
			Game.targetIdx = -1;
			Game.targetStep = 0;
			Game.pathList = null;
			Game.pathData = null;
			Game.pathCount = 0;
			Game.pathTable = null;
			Game.pathCache = null;
			Game.pathStore = null;
			Game.nodeList = null;
			Game.nodeData = null;
			Game.nodeTable = null;
			Game.nodeCache = null;
			Game.nodeStore = null;
			Game.defaultSteps2 = null;
			Game.stepTable = null;
			Game.stepCache = null;
			Game.stepList = null;
			Game.stepData = null;
			Game.stepStore = null;
			Game.activeStep = -1;
			// Three separate 128-entry palettes, each a fresh zero-filled array.
			Game.pal1 = new short[128];
			Game.pal2 = new short[128];
			Game.pal3 = new short[128];
			Game.paletteDirty = false;
			Game.paletteData = null;
			Game.colorTable = null;
			Game.colorCount = 0;
			Game.colorCache = null;
			Game.colorIndex = 0;
			Game.colorShift = 0;
			Game.colorMask = 0;
			Game.fontData = null;
			Game.fontWidth = 0;
			Game.fontHeight = 0;
			Game.fontSpacing = 0;
			Game.fontImage = null;
			Game.fontMap = null;
			Game.fontWidths = null;
			Game.fontOffsets = null;
			Game.fontCache = null;
			Game.fontGlyphs = null;
			Game.fontBuffer = null;
			Game.stringTable = null;
			Game.stringCache = null;
			Game.stringData = null;
			Game.stringCount = 0;
			Game.stringList = null;
			Game.stringPool = null;
			Game.stringStore = null;
			Game.stringBuffer = null;
			Game.stringsLoaded = false;
			Game.dialogText = null;
			Game.dialogIndex = -1;
			Game.dialogTitle = null;
			Game.dialogChoice = -1;
			Game.text = "";
			Game.dialogPage = 1;
			int[] sequence = { 0, 1, 2, 3, 3, 2, 1, 0 };
			Game.dialogOpen = false;
			// labelIds and iconIds both have 21 rows of 4 entries. A -1 fills every unused slot.
			Game.labelIds = new int[][]{ { 2801, 2802, 2803, 2804 }, { 2805, 2806, 2807, 2842 }, { 2809, 2848, 2838, 2844 },
					{ 2812, 2813, 2814, 2839 }, { 2818, 2819, 2816, 2817 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 2845, 2846, 2849, 2847 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
			// Same 21 by 4 shape as labelIds. Some rows mix ids with -1, so not every slot in a
			// used row holds an id.
			Game.iconIds = new int[][]{ { 250, 283, 264, 269 }, { 251, 253, 252, 254 }, { 265, 1, 258, 256 },
					{ 266, 267, 268, 389 }, { 273, 270, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 259, 262, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
					{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
			Game.loadStage2 = -1;
			Game.loadTarget = -1;
			Game.loadSource = -1;
			Game.chunkIndex2 = 53;
			Game.readCount2 = 0;
			Game.needRedraw2 = false;
			// table1 and table2 are 16 by 5. The slot arrays, bytesA and stringCounts2 below are
			// all allocated with length 16.
			Game.table1 = new int[16][5];
			Game.table2 = new int[16][5];
			Game.slotA = new int[16];
			Game.bytesA = new byte[16];
			Game.spritePending2 = false;
			Game.drawEnabled = true;
			Game.drawCount = 0;
			Game.paused2 = false;
			Game.flagBits2 = 0;
			Game.stringCounts2 = new int[16];
			Game.slotB = new int[16];
			Game.slotC = new int[16];
			Game.slotD = new int[16];
			Game.slotE = new int[16];
			Game.slotsDirty = false;
			Game.slotsLocked = false;
			Game.extraCount2 = 0;
			Game.hasHeader2 = false;
			Game.headerRead = false;
			Game.headerIndex = -1;
			Game.headerSize = -1;
			Game.headerOffset = 0;
			Game.dataOffset = 0;
			Game.dataLength = 0;
			Game.dataIndex = -1;
			Game.recordCount = 0;
			Game.recordSize = 0;
			Game.recordsEnabled = true;
			Game.recordData = null;
			Game.table3 = new int[6][2];
			Game.recordIndex = 0;
			// slotUsed, slotStates, slotIcons and slotLabels each hold exactly four entries.
			Game.slotUsed = new boolean[]{ false, false, false, false };
			Game.slotStates = new byte[]{ 0, 0, 0, 0 };
			Game.slotIcons = new int[]{ 167, 169, 171, 173 };
			Game.slotLabels = new int[]{ 370, 368, 371, 369 };
			Game.slotCursor = 0;
			Game.slotScroll = 0;
			Game.slotTimer = 0;
			Game.slotSelected = -1;
			Game.slotHighlighted = -1;
			Game.text2 = "";
			Game.inputLength = 0;
			Game.inputIndex = -1;
			Game.inputTimer = 0;
			Game.inputKey = 0;
			Game.inputRepeat = 0;
			Game.dataChunks2 = null;
			Game.chunkNames = null;
			Game.chunkFlags = null;
			Game.chunkStart = 0;
			Game.chunkEnd = 0;
			Game.chunkSelected = -1;
			Game.chunkPending = -1;
			Game.effectTimer = 0;
			Game.effectFrame = 0;
			Game.effectType = -1;
			Game.effectActive = false;
			// capacity must be assigned before eventTimes, which is sized from it. eventQueue uses
			// the literal 128, so changing capacity alone makes the two arrays differ in length.
			Game.capacity = 128;
			Game.eventQueue = new int[128];
			Game.eventTimes = new int[Game.capacity];
			Game.eventLimit = 30;
			// historyValues and historyTimes are allocated with the same length, 100. Change both
			// together.
			Game.historyValues = new int[100];
			Game.historyTimes = new long[100];
			Game.headerValue2 = 0;
			Game.scripts2 = null;
			Game.scriptData = null;
			Game.scriptIndex = 0;
			Game.scriptLine = 0;
			Game.scriptTimer = 0;
			Game.scriptState = 0;
			Game.scriptWait = 0;
			Game.scriptArg = 0;
			Game.scriptResult = 0;
			Game.scriptCounter = 0;
			Game.scriptJump = 0;
			Game.scriptDepth = 0;
			Game.scriptFlags = 0;
			Game.scriptTarget = 0;
			Game.scriptStackSize = 6;
			Game.scriptStackTop = 0;
			Game.scriptCaller = -1;
			Game.scriptEvent = -1;
			// scriptStack holds five entries and scriptVars ten, all zero after this.
			Game.scriptStack = new int[5];
			Game.scriptVars = new int[10];
			Game.varCount = 0;
			Game.varNames = null;
			Game.varTable = null;
			Game.varSelected = -1;
			Game.varCache = null;
			Game.taskIndex = 0;
			Game.taskSelected = -1;
			Game.taskTimer = 0;
			Game.taskState = 0;
			Game.taskCount = 0;
			Game.taskValues = new int[7];
			Game.tasksEnabled = true;
			Game.taskIds = new short[6];
			Game.taskProgress = 0;
			Game.taskGoal = 0;
			Game.taskList = null;
			Game.taskData = null;
			Game.taskDone = false;
			Game.taskCache = null;
			Game.taskReward = 0;
			Game.taskFailed = false;
			Game.taskShown = false;
			Game.popupText = null;
			Game.popupTitle = null;
			Game.popupIcons = null;
			Game.popupItems = null;
			Game.popupBytes = null;
			Game.popupLines = null;
			Game.popupImage = null;
			Game.popupFrame = null;
			Game.popupCache = null;
			Game.popupTimer = 0;
			Game.popupGrid = new int[10][6];
			Game.popupSelected = -1;
			Game.popupPage = 1;
			Game.popupResult = -1;
			// keyBuffer holds eight zero bytes after the reset.
			Game.keyBuffer = new byte[8];
			Game.keyLocked = false;
			Game.keyPressed = -1;
			Game.keyReleased = -1;
			Game.keyMap = null;
			Game.keyCodes = null;
			Game.keyNames = null;
			Game.keyStates = null;
			Game.randomCalls = 0;
			// The cast to int keeps only the low 32 bits of GameLoop.now(), so the stored value
			// can wrap and become negative.
			Game.seedTime = (int) GameLoop.now();
			// nameChars is ten zero chars, and nameLength 0 marks it empty.
			Game.nameChars = new char[10];
			Game.nameLength = 0;
			Game.nameEntered = false;
			Game.nameText = null;
			Game.nameData = null;
			Game.nameCache = null;
			Game.menuX = 0;
			Game.menuY = 0;
			Game.menuWidth = 0;
			Game.menuHeight = 0;
			Game.menuScroll = 0;
			Game.menuOffset = 0;
			Game.menuData = null;
			Game.menuOpen = false;
			Game.menuCount = 0;
			Game.menuItems = null;
			Game.menuIcons = null;
			Game.menuFocus = 0;
			Game.menuLabels = null;
			Game.menuCache = null;
			Game.menuImages = null;
			Game.menuParent = -1;
			Game.menuChild = -1;
			Game.menuReturn = -1;
			Game.menuLast = -1;
			Game.menuNext = -1;
			Game.menuAnimating = false;
			Game.menuWraps = true;
			Game.menuClosing = false;
			Game.menuChanged = false;
			Game.menuHeader = null;
			Game.menuFooter = null;
			Game.menuHidden = false;
			Game.listIndex = 0;
			Game.listScroll = 0;
			Game.listSize = 0;
			Game.listIds = new short[15];
			Game.listTypes = new short[6];
			Game.listTimer = 0;
			Game.listDirty = false;
			Game.listCache = null;
			Game.listData = null;
			Game.mapLoaded = false;
			Game.mapVisible = false;
			// mapData is a fresh, zero-filled 4005-byte array on every reset.
			Game.mapData = new byte[4005];
			Game.mapDirty = false;
			Game.mapLayers = null;
			Game.mapObjects = null;
			Game.mapWidth = 0;
			Game.mapImage = null;
			Game.mapHeight = 0;
			Game.mapTiles = null;
			Game.mapCache = null;
			Game.mapScrollX = 0;
			Game.mapScrollY = 0;
			Game.mapScrolling = false;
			Game.mapZoom = 0;
			Game.viewX = 0;
			Game.viewLocked = false;
			Game.viewY = 0;
			Game.viewWidth = 0;
			Game.viewHeight = 0;
			Game.viewTargetX = 0;
			Game.viewTargetY = 0;
			Game.viewSpeed = 0;
			Game.viewShake = 0;
			Game.viewTimer = 0;
			Game.viewOffsetX = 0;
			Game.viewOffsetY = 0;
			Game.viewMoving = false;
			Game.viewFollowing = false;
			Game.viewShaking = false;
			Game.viewData = null;
			Game.viewMode = 0;
			Game.storeIndex = 0;
			Game.storeItems = null;
			Game.storeCount = 0;
			Game.storeSelected = -1;
			Game.storeScroll = 0;
			Game.storePage = 0;
			Game.storeTimer = 0;
			Game.storeOpen = false;
			Game.storeTotal = 0;
			Game.storeX = 0;
			Game.storeY = 0;
			Game.storeWidth = 0;
			Game.storeHeight = 0;
			Game.storeCursor = 0;
			Game.storeCategory = 0;
			Game.storeCategories = 0;
			Game.storeFilter = 0;
			Game.storeSort = 0;
			Game.storeChanged = false;
			Game.storeData = null;
			Game.itemIndex = 0;
			Game.itemX = 0;
			Game.itemY = 0;
			Game.itemAmount = 0;
			Game.itemNames = null;
			Game.itemPrices = null;
			Game.itemIcons = null;
			Game.itemTypes = null;
			Game.itemStats = null;
			Game.itemOwned = null;
			Game.statIndex = 0;
			Game.statValue = 0;
			Game.statMax = 0;
			Game.statMin = 0;
			Game.statSelected = -1;
			Game.statBonus = 0;
			Game.statTimer = 0;
			Game.statChanged = false;
			Game.statShown = false;
			Game.statCount = 0;
			Game.statLocked = false;
			Game.barX = 0;
			Game.barY = 0;
			Game.barWidth = 0;
			Game.barHeight = 0;
			Game.barValue = 0;
			Game.barData = null;
			Game.barTarget = 0;
			Game.barFilling = false;
			Game.barFull = false;
			Game.barTimer = 0;
			Game.barImages = null;
			Game.barColors = null;
			Game.barLabels = null;
			Game.barIcons = null;
			Game.barCache = null;
			Game.clockHour = 0;
			Game.clockMinute = 0;
			Game.clockDay = 0;
			Game.clockWeek = 0;
			Game.clockSpeed = 0;
			Game.clockData = null;
			Game.clockImage = null;
			Game.clockTimer = 0;
			Game.clockTicks = 0;
			Game.clockAlarm = 0;
			Game.clockOffset = 0;
			Game.clockDelta = 0;
			Game.clockX = 0;
			Game.clockY = 0;
			Game.lastFreeMemory = 0;
			Game.memoryData = null;
			Game.memoryUsed = 0;
			Game.memoryPeak = 0;
			Game.memoryLow = false;
			Game.memoryChecked = false;
			Game.cleanupCount = 0;
			Game.cleanupTimer = 0;
			Game.cleanupPending = false;
			Game.cleanupList = null;
			Game.fadeLevel = 0;
			Game.fadeSpeed = 0;
			Game.fadeData = null;
			Game.fadingIn = false;
			Game.fadingOut = false;
			Game.fadeTimer = 0;
			Game.fadeDone = false;
			Game.fadeHold = false;
			Game.fadeColor = -1;
			Game.fadeTarget = -1;
			Game.fadeStart = -1;
			Game.fadeEnd = -1;
			Game.fadeFrom = -1;
			Game.fadeTo = -1;
			Game.fadeTable = null;
			Game.scoreValue = 0;
			Game.scoreChanged = false;
			Game.scoreDelta = 0;
			Game.scoreLimit = 10000000;
			Game.scoreLocked = false;
			Game.scoreBonus = 0;
			Game.scoreRank = -1;
			Game.optionEnabled = true;
			Game.optionChanged = false;
			Game.optionIndex = 0;
			Game.optionValue = 0;
			Game.optionData = null;
			Game.optionCount = 0;
			Game.optionScroll = 0;
			Game.optionTimer = 0;
			Game.optionLabels = null;
			Game.optionValues = null;
			Game.tutorialStep = 0;
			Game.tutorialTimer = 0;
			Game.tutorialPage = 0;
			Game.tutorialActive = false;
			Game.tutorialIndex = 0;
			Game.tutorialText = null;
			Game.tutorialImage = null;
			Game.tutorialLines = null;
			Game.tutorialCache = null;
			Game.tutorialCount = 0;
			Game.tutorialDone = false;
			Game.tutorialTarget = -1;
			Game.speedLevel = 1;
			Game.speedLimit = 2;
			Game.speedTimer = 0;
			Game.speedValue = 0;
			Game.speedBoost = false;
			Game.speedLocked = false;
			Game.speedCount = 0;
			Game.speedTable = null;
			Game.levelMin = 1;
			Game.levelMax = 2;
			Game.levelValue = 0;
			Game.levelExp = 0;
			Game.levelNext = 0;
			Game.levelTimer = 0;
			Game.levelBonus = 0;
			Game.levelSelected = -1;
			Game.levelCount = 0;
			Game.levelProgress = 0;
			Game.levelGoal = 0;
			Game.levelUp = false;
			Game.levelShown = false;
			Game.levelNames = null;
			Game.levelData = null;
			Game.levelGrid = new int[3][3];
			Game.levelStars = new int[3];
			Game.rewardIndex = 0;
			Game.rewardValue = 0;
			Game.rewardPending = false;
			Game.rewardCount = 0;
			Game.rewardShown = false;
			Game.rewardTaken = false;
			Game.rewardTimer = 0;
			Game.rewardX = 0;
			Game.rewardY = 0;
			Game.rewardList = null;
			Game.rewardData = null;
			Game.rewardIcons = null;
			Game.rewardNames = null;
			Game.messageIndex = 0;
			Game.messageCount = 0;
			Game.messageList = null;
			Game.messageTimer = 0;
			Game.messageLines = 0;
			// Both message strings start null.
			Game.messageTexts = new String[2];
			Game.messageData = null;
			Game.messageScroll = 0;
			Game.messagePage = 0;
			Game.messageShown = false;
			Game.messageCache = null;
			Game.messageQueued = false;
			Game.messageImage = null;
			Game.entryIndex = 0;
			Game.entryCount = 0;
			Game.entryScroll = 0;
			Game.entryTimer = 0;
			Game.entryX = 0;
			Game.entryY = 0;
			Game.entryWidth = 0;
			Game.entryMin = 1;
			Game.entryMid = 2;
			Game.entryMax = 3;
			Game.entryValue = 0;
			Game.entryData = null;
			Game.rowIndex = 0;
			Game.rowCount = 0;
			Game.rowScroll = 0;
			Game.rowX = 0;
			Game.rowY = 0;
			Game.rowWidth = 0;
			Game.rowHeight = 0;
			Game.rowData = null;
			Game.columnIndex = 0;
			Game.columnCount = 0;
			Game.columnScroll = 0;
			Game.columnX = 0;
			Game.columnY = 0;
			Game.columnWidth = 0;
			Game.columnHeight = 0;
			Game.columnValue = 0;
			Game.columnTimer = 0;
			Game.columnFirst = 1;
			Game.columnSecond = 2;
			Game.columnThird = 3;
			Game.columnSelected = 0;
			Game.columnData = null;
			Game.gridIndex = 0;
			Game.gridCount = 0;
			Game.gridScroll = 0;
			Game.gridX = 0;
			Game.gridY = 0;
			Game.gridWidth = 0;
			Game.gridHeight = 0;
			Game.gridData = null;
			Game.cardIndex = 0;
			Game.cardCount = 0;
			Game.cardScroll = 0;
			Game.cardX = 0;
			Game.cardY = 0;
			Game.cardTimer = 0;
			Game.cardValue = 0;
			Game.cardFirst = 1;
			Game.cardSecond = 2;
			Game.cardThird = 3;
			Game.cardFourth = 4;
			Game.cardSelected = 0;
			Game.cardData = null;
			Game.panelIndex = 0;
			Game.panelX = 0;
			Game.panelY = 0;
			Game.panelWidth = 0;
			int[] animIndexTable = Game.animIndexTable;
			Game.panelBounds = new int[4];
			Game.panelText = null;
			Game.panelImage = null;
			Game.panelCache = null;
			Game.panelTimer = 0;
			Game.panelOpen = false;
			Game.panelState = 0;
			Game.panelChanged = false;
			Game.panelScroll = 0;
			Game.panelCount = 0;
			Game.totalTime = 0;
			Game.totalDays = 0;
			Game.totalSteps = 0;
			Game.totalScore = 0;
			Game.totalItems = 0;
			Game.totalVisits = 0;
			Game.totalTasks = 0;
			Game.totalRewards = 0;
			Game.totalMessages = 0;
			Game.totalEvents = 0;
			Game.recordTime = 0;
			Game.recordDays = 0;
			Game.recordSteps = 0;
			Game.recordScore = 0;
			Game.recordItems = 0;
			Game.recordVisits = 0;
			Game.recordTasks = 0;
			Game.recordRewards = 0;
			Game.recordMessages = 0;
			Game.recordEvents = 0;
			Game.recordTotal = 0;
			Game.recordBest = 0;
			Game.recordLast = 0;
			Game.recordNames = null;
			Game.recordValues = null;
			Game.trackIndex = 0;
			Game.trackLength = 4;
			Game.trackTimer = 0;
			Game.trackPlaying = false;
			Game.trackVolume = 0;
			Game.trackPosition = 0;
			Game.trackLoop = 0;
			Game.trackData = null;
			Game.trackNext = -1;
			Game.trackCount = 0;
			Game.trackFade = 0;
			Game.trackPaused = false;
			Game.trackMuted = false;
			Game.trackDelay = 0;
			Game.trackList = null;
			Game.trackCurrent = -1;
			Game.trackPrevious = -1;
			Game.trackQueued = -1;
			Game.trackNames = null;
			Game.trackFiles = null;
			Game.trackRepeat = 0;
			Game.trackCache = null;
			Game.trackBuffer = null;
			Game.trackPlayer = null;
			Game.trackStream = null;
			Game.trackRange = new int[2];
			Game.trackStart = 0;
			Game.trackTable = null;
			Game.cameraMode = 0;
			Game.cameraX = 0;
			Game.cameraY = 0;
			Game.cameraMoving = false;
			Game.cameraLocked = false;
			Game.cameraShaking = false;
			Game.cameraData = null;
			// cameraPath is a fresh, zero-filled 15-byte array.
			Game.cameraPath = new byte[15];
			Game.cameraRange = 400;
			Game.cameraStep = 50;
			Game.cameraSpeed = 100;
			Game.cameraDelay = 5;
			Game.cameraTarget = null;
			Game.cameraFocus = null;
			Game.cameraTrack = null;
			Game.cameraImage = null;
			Game.cameraBuffer = null;
			// This reads Settings.maxDelay before the Settings block further down resets it. It
			// therefore uses the value left by the previous run. The result is integer division:
			// with 25 it gives 1000 / 25 = 40, and with 30 it gives 33. If maxDelay is 0, this
			// throws ArithmeticException, and the catch skips every later assignment, including
			// Settings and PathFinder.
			Game.framesPerSecond = 1000 / Settings.maxDelay;
			Game.frameCount = 0;
			Game.frameTime = 0;
			Game.frameSkip = 0;
			Game.frameTotal = 0;
			Game.frameImages = null;
			Game.frameData = null;
			Game.frameCache = null;
			Game.frameSelected = -1;
			Game.frameOffset = 0;
			Game.frameList = null;
			Game.frameTable = null;
			Game.actorIndex = 0;
			Game.actorList = null;
			Game.actorData = null;
			Game.actorCache = null;
			Game.actorTable = null;
			Game.actorCount = 0;
			Game.actorTimer = 0;
			Game.actorFocus = 0;
			Game.actorX = 0;
			Game.actorY = 0;
			Game.actorTarget = -1;
			Game.actorLeader = -1;
			Game.actorPartner = -1;
			Game.actorFollower = -1;
			Game.layerTop = 26;
			Game.layerOverlay = 27;
			Game.layerActors = 6;
			Game.layerGround = 2;
			Game.layerObjects = 4;
			Game.layerShadows = 3;
			Game.layerItems = 5;
			Game.layerEffects = 7;
			Game.layerHud = 8;
			Game.layerBackground = 1;
			Game.layerCount = 0;
			Game.layerFlags = 0;
			Game.primaryPlaying = false;
			// New channel objects replace the previous ones. Any code still holding the old
			// channels keeps a reference that these fields no longer point to.
			Game.soundA = new SoundChannel();
			Game.secondaryPlaying = false;
			Game.soundB = new SoundChannel();
			Game.soundData = null;
			Game.soundCache = null;
			Game.lastTime2 = 0;
			Game.soundTimer = 0;
			Game.soundVolume = 0;
			Game.soundMuted = false;
			Game.soundIndex = 0;
			Game.soundQueued = false;
			Game.soundLooping = false;
			Game.soundCount = 0;
			Game.soundQueue = new int[80];
			Game.soundNames = null;
			Game.soundFiles = null;
			Game.soundStreams = null;
			Game.soundPlayers = null;
			Game.soundBuffers = null;
			Game.soundFormats = null;
			Game.soundLengths = null;
			Game.soundPriorities = null;
			Game.soundChannels = null;
			Game.soundLoops = null;
			Game.soundVolumes = null;
			Game.soundDelays = null;
			Game.soundStates = null;
			Game.soundTable = null;
			Game.soundList = null;
			Game.pulseIndex = 0;
			Game.pulseCount = 0;
			Game.pulseData = null;
			Game.pulseTimer = 0;
			Game.pulseValue = 0;
			Game.pulseStep = 1;
			Game.pulseMin = 0;
			Game.pulseMax = 0;
			Game.pulseSpeed = 0;
			Game.pulsePhase = 0;
			Game.pulseDelay = 0;
			Game.pulseTotal = 0;
			Game.pulseOffset = 0;
			Game.lastSelection = -1;
			Game.finalIndex = 0;
			Game.finalX = 0;
			Game.finalY = 0;
			Game.finalShown = false;
			Game.finalTimer = 0;
			Game.finalScore = 0;
			Game.finalRank = 0;
			Game.finalDone = false;

			// Settings
			Settings.fastMode = true;
			// The delay range starts at 5 to 25.
			Settings.minDelay = 5;
			// framesPerSecond above was computed from the value held before this line. A change
			// here only reaches it on the next reset.
			Settings.maxDelay = 25;
			Settings.vibrateEnabled = true;

			// PathFinder
			PathFinder.neighbourOffsets = new int[]{ 0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1 };
			// The neighbourOffsets array just above holds eight pairs in sixteen ints. The first
			// four pairs, (0,-1), (0,1), (-1,0) and (1,0), step in a straight line. The last four,
			// (-1,-1), (1,-1), (-1,1) and (1,1), step diagonally.
			PathFinder.maxNodes = 1000;
			PathFinder.bucketCount = 100;
			PathFinder.growMargin = 10;
			// The node and link arrays are dropped rather than cleared, so nothing from the
			// previous run's search survives the reset.
			PathFinder.nodeSlots = null;
			PathFinder.prevLinks = null;
			PathFinder.nextLinks = null;
			PathFinder.keys = null;
			PathFinder.sizes = null;
		}
		catch (Exception ex)
		{		
			// the message is built but never logged
			new StringBuffer("#--------Exception reset: ").append(ex);
		}			
	}
}
