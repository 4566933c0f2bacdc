/*
 * Runs the app lifecycle for one game engine kept in static fields: startApp builds or resumes the
 * engine, pauseApp forwards to it, and destroyApp shuts it down and clears it. Call order matters.
 * destroyApp raises a flag, and the next startApp uses it to put a long list of Unit and Game
 * statics back to their starting values before it builds a new Game. Whenever Game.runState is
 * negative, startApp also allocates the shared byte buffers, seeds the shared Random and starts
 * the game thread. destroyApp sets runState to -1 whenever it clears an engine.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import app.obrora.display.Display2;
import app.obrora.ClassicControls;
import java.util.Random;

/**
 * Lifecycle entry point that owns one Game engine through static fields. Because the state lives
 * in statics of Game, Unit and this class, it outlives a destroyed instance for as long as the
 * classes stay loaded. startApp therefore resets that state itself before building a new engine.
 */
public class GloftWZMR extends Display2 {
    /**
     * Set only by destroy. It tells the next startApp that the statics still hold the previous
     * session's values and must be reset before a new Game is built.
     */
    private static boolean resetPending = false;
    /**
     * Set by the constructor and passed to the Game and ClassicControls built in startApp. If more
     * than one instance is constructed, the last one wins.
     */
    public static GloftWZMR instance = null;
    /**
     * Null before the first start and after destroy. startApp treats null as "build a new engine",
     * and pause skips its call while it is null.
     */
    public static Game engine = null;

    /**
     * Only records this object in the static instance, so startApp can hand it to the engine. No
     * other setup happens here.
     */
    public GloftWZMR() {
        GloftWZMR.instance = this;
    }

    /**
     * Has two paths. If an engine exists, as after pauseApp, it only calls resume. If there is no
     * engine, it first resets the statics when a destroy came before, then builds a Game and, when
     * runState is negative, sets up buffers and a thread. For example, start, pause, start gives
     * one Game and two resume calls. Start, destroy, start runs the reset and builds a second
     * Game.
     */
    @Override
    protected final void startApp() {
        // Null on the first call and after destroyApp. Every other call skips straight to the
        // resume at the end.
        if(GloftWZMR.engine == null) {
            // False on the first start because of its initializer, so the reset only runs on a
            // start that follows destroyApp.
            if(GloftWZMR.resetPending) {
                // Cleared before the try, so it is false afterwards even if one of the reset steps
                // below throws.
                GloftWZMR.resetPending = false;
                // Restart after destroy: put all static state back to its initial values.
                try {
                    // Fresh arrays replace the old ones instead of being zeroed in place, so any
                    // object still holding an old array keeps its contents. Here scratch gets 20
                    // zeroed ints.
                    Unit.scratch = new int[20];
                    Unit.drawCount = 0;
                    Unit.dirtyRectCount = 0;
                    Unit.dirtyRect = new int[4];
                    // 0x19A is 410 rows, each a separate four-int array of zeros.
                    Unit.clipRects = new int[0x19A][4];
                    Unit.rectBuffer = new int[4];
                    // The null check only skips a write, and the field ends up null either way.
                    // The same pattern repeats for many fields below.
                    if(Unit.instances != null) {
                        Unit.instances = null;
                    }

                    // Four rows, each left null. Indexing into a row before it is assigned throws
                    // NullPointerException.
                    Unit.actorGroups = new Unit[4][];
                    // Set to -1 rather than 0. The same goes for bonusPercent, lastTarget, activeX
                    // and activeY below.
                    Unit.currentWorld = -1;
                    Unit.capacity = 0;
                    Unit.playerActor = null;
                    Unit.queueTail = null;
                    Unit.bounds3 = new int[4];
                    Unit.label = null;
                    Unit.bonusPercent = -1;
                    if(Unit.attrTable != null) {
                        Unit.attrTable = null;
                    }

                    if(Unit.animTable != null) {
                        Unit.animTable = null;
                    }

                    // These four lines restore nonzero starting values. A plain zero reset would
                    // leave gravity at 0 instead of -60, and maxHeight and jumpHeight at 0 instead
                    // of 1000 and 30.
                    Unit.gravity = -60;
                    Unit.hitCount = 0;
                    Unit.maxHeight = 1000;
                    Unit.jumpHeight = 30;
                    Unit.frameCount = 0;
                    if(Unit.configTable != null) {
                        Unit.configTable = null;
                    }

                    if(Unit.behaviorTable != null) {
                        Unit.behaviorTable = null;
                    }

                    Unit.hitBoxes = null;
                    // Dropping these references means the previous session's objects can no longer
                    // be reached through these Unit fields.
                    Unit.activeUnit = null;
                    Unit.partPool = null;
                    Unit.partIndices = null;
                    Unit.focusIndex = 0;
                    Unit.moveSpeed = 0;
                    Unit.score = 0;
                    Unit.attempts = 0;
                    Unit.counter = 0;
                    Unit.frameCounter = 0;
                    // soundOn starts true, unlike most of the Unit flags around it, which start
                    // false.
                    Unit.soundOn = true;
                    Unit.lastTarget = -1;
                    if(Unit.rangeTable != null) {
                        Unit.rangeTable = null;
                    }

                    if(Unit.animator != null) {
                        Unit.animator = null;
                    }

                    Unit.mode = 0;
                    // resultBuffer gets two ints and bounds gets four. Both are new zeroed arrays.
                    Unit.resultBuffer = new int[2];
                    Unit.bounds = new int[4];
                    Unit.clickedUnit = null;
                    Unit.focusSprite = null;
                    Unit.active = null;
                    Unit.activeX = -1;
                    Unit.activeY = -1;
                    Unit.paused = false;
                    Unit.drawX = 0;
                    Unit.comboCount = 0;
                    Unit.actionType = 0;
                    Unit.actionCode = 0;
                    Unit.actionTime = 0;
                    Unit.levelId = 0;
                    Unit.activeIndex = 0;
                    Unit.isActive = false;
                    // The Game part of the reset starts here and runs up to the SpriteBatchHolder
                    // flag near the end. All Unit fields are reset before it.
                    Game.stopped = false;
                    Game.enabled = false;
                    Game.aborted = false;
                    // levelData is nulled directly. The image fields below use the checked form,
                    // with the same result.
                    Game.levelData = null;
                    if(Game.spriteSheet != null) {
                        Game.spriteSheet = null;
                    }

                    if(Game.fontImage != null) {
                        Game.fontImage = null;
                    }

                    if(Game.backgroundImage != null) {
                        Game.backgroundImage = null;
                    }

                    if(Game.menuImages != null) {
                        Game.menuImages = null;
                    }

                    Game.currentIndex = 0;
                    // Only the reference is dropped. No method is called on the old sound player
                    // here.
                    if(Game.soundPlayer != null) {
                        Game.soundPlayer = null;
                    }

                    Game.flushing = false;
                    Game.frameIndex = 0;
                    Game.noIndex = -1;
                    Game.pendingIndex = -1;
                    Game.accumulated = 0;
                    Game.redrawAll = false;
                    Game.redrawPending = false;
                    // repeatsLeft starts at 256 and ticksPerUnit at 39. These are starting values,
                    // not counters cleared to zero.
                    Game.repeatsLeft = 256;
                    // Five zeroed slots, written as an array literal.
                    Game.soundIds = new int[] {
                            0, 0, 0, 0, 0
                    };
                    Game.overlayB = 0;
                    Game.overlayA = 0;
                    Game.ticksPerUnit = 39;
                    Game.overlayVisible = false;
                    Game.overlayLocked = false;
                    Game.altIndex = -1;
                    Game.channelCount = -1;
                    Game.currentSound = -1;
                    Game.slotCount = 0;
                    Game.nextSound = -1;
                    // soundVolume starts at 1, while channelCount, currentSound and nextSound
                    // above and below start at -1.
                    Game.soundVolume = 1;
                    Game.loopMode = 0;
                    Game.soundDelay = 0;
                    Game.soundMuted = false;
                    Game.musicPaused = false;
                    Game.vibrationOn = false;
                    Game.keyLocked = false;
                    Game.gameState = 0;
                    Game.titleImage = null;
                    Game.logoImage = null;
                    Game.splashImage = null;
                    Game.loadingImage = null;
                    Game.menuBackground = null;
                    Game.pointerImage = null;
                    // A new empty StringBuffer, so text left from the previous session is not
                    // carried over.
                    Game.textBuffer = new StringBuffer();
                    Game.currentText = null;
                    // Set to a non-null string rather than null, so a read of errorMessage right
                    // after reset gets a String.
                    Game.errorMessage = "noerror";
                    Game.loadDelay = 1000;
                    Game.lastFrameTime = 0;
                    // pauseTime starts at -1, while lastFrameTime and elapsedTime start at 0.
                    Game.pauseTime = -1;
                    Game.elapsedTime = 0;
                    // Takes the current clock at reset time instead of 0, unlike the other time
                    // fields around it.
                    Game.startTime = System.currentTimeMillis();
                    // Five rows, each null until assigned.
                    Game.frameTables = new int[5][][];
                    if(Game.stringTable != null) {
                        Game.stringTable = null;
                    }

                    Game.textHeight = 0;
                    Game.scrollX = 0;
                    Game.scrollY = 0;
                    Game.scrollDx = 0;
                    Game.scrollDy = 0;
                    Game.scrollSpeed = 0;
                    if(Game.pendingData != null) {
                        Game.pendingData = null;
                    }

                    if(Game.mapLayer != null) {
                        Game.mapLayer = null;
                    }

                    Game.mapWidth = 0;
                    Game.selectedItem = -1;
                    Game.itemNames = null;
                    Game.itemIcons = null;
                    Game.currentIds = null;
                    Game.mapTiles = null;
                    Game.positions = null;
                    if(Game.tileFlags != null) {
                        Game.tileFlags = null;
                    }

                    if(Game.tileImages != null) {
                        Game.tileImages = null;
                    }

                    Game.collisionMap = null;
                    Game.mapHeight = 0;
                    Game.tileSize = 0;
                    Game.layerData = null;
                    Game.layerCount = 0;
                    Game.visibleColumns = 0;
                    // Arrays of 5, 15 and 15 ints. levels and loopCounts have the same length.
                    Game.states = new int[5];
                    Game.visibleRows = 0;
                    Game.levels = new int[15];
                    Game.levelCount = 0;
                    Game.loopCounts = new int[15];
                    Game.currentLevel = 0;
                    Game.lastLevel = -1;
                    Game.menuSelection = -1;
                    Game.menuHover = -1;
                    Game.menuOpen = false;
                    Game.menuScroll = 0;
                    Game.menuChanged = false;
                    // Sixteen slots, all null. No Unit objects are built here.
                    Game.units = new Unit[16];
                    if(Game.unitSprites != null) {
                        Game.unitSprites = null;
                    }

                    if(Game.unitAnims != null) {
                        Game.unitAnims = null;
                    }

                    if(Game.unitShadows != null) {
                        Game.unitShadows = null;
                    }

                    if(Game.unitFrames != null) {
                        Game.unitFrames = null;
                    }

                    if(Game.unitEffects != null) {
                        Game.unitEffects = null;
                    }

                    if(Game.queueData != null) {
                        Game.queueData = null;
                    }

                    if(Game.effectPool != null) {
                        Game.effectPool = null;
                    }

                    if(Game.effectData != null) {
                        Game.effectData = null;
                    }

                    if(Game.queueHeads != null) {
                        Game.queueHeads = null;
                    }

                    Game.effectCount = 0;
                    if(Game.particleData != null) {
                        Game.particleData = null;
                    }

                    if(Game.particleSprites != null) {
                        Game.particleSprites = null;
                    }

                    Game.selectedUnit = null;
                    Game.selectedIndex = -1;
                    if(Game.hudImages != null) {
                        Game.hudImages = null;
                    }

                    Game.hudLabels = null;
                    Game.hudX = 0;
                    Game.hudY = 0;
                    Game.hudOffset = 0;
                    Game.hudTimer = 0;
                    Game.hudVisible = true;
                    if(Game.iconSprite != null) {
                        Game.iconSprite = null;
                    }

                    if(Game.buttonSprite != null) {
                        Game.buttonSprite = null;
                    }

                    if(Game.arrowSprite != null) {
                        Game.arrowSprite = null;
                    }

                    if(Game.frameSprite != null) {
                        Game.frameSprite = null;
                    }

                    if(Game.numberSprite != null) {
                        Game.numberSprite = null;
                    }

                    if(Game.starSprite != null) {
                        Game.starSprite = null;
                    }

                    // zoomLevel starts at 1, not 0.
                    Game.zoomLevel = 1;
                    Game.money = 0;
                    Game.displayedMoney = 0;
                    Game.moneyChanged = false;
                    Game.visitors = 0;
                    Game.displayedVisitors = 0;
                    Game.visitorsChanged = false;
                    Game.happiness = 0;
                    Game.happinessChanged = false;
                    Game.dayChanged = false;
                    Game.day = 0;
                    Game.timeRunning = false;
                    Game.timeOfDay = 0;
                    Game.dayTimer = 0;
                    Game.weatherChanged = false;
                    Game.weather = 0;
                    // Four entries: 4, 6, 8 and 0, in that order.
                    Game.speedSteps = new int[] {
                            4, 6, 8, 0
                    };
                    Game.fastForward = false;
                    Game.gameSpeed = 0;
                    Game.speedIndex = 0;
                    Game.pathNodes = null;
                    // 0x28 is 40, so this is a 40 by 40 grid of zeros.
                    Game.pathGrid = new int[0x28][0x28];
                    Game.pathStart = 0;
                    Game.pathEnd = 0;
                    Game.pathLength = 0;
                    Game.pathStep = 0;
                    Game.pathCost = 0;
                    Game.cursorX = 0;
                    Game.cursorY = 0;
                    Game.cursorMode = 0;
                    Game.cursorBounds = new int[5];
                    Game.cursorImages = null;
                    Game.dragX = 0;
                    Game.dragRect = new int[4];
                    Game.dragY = 0;
                    Game.dragging = false;
                    Game.dragTimer = 0;
                    if(Game.dragSprite != null) {
                        Game.dragSprite = null;
                    }

                    if(Game.dropSprite != null) {
                        Game.dropSprite = null;
                    }

                    Game.placing = false;
                    Game.placedObject = null;
                    Game.placeX = 0;
                    Game.placeY = 0;
                    Game.placeValid = false;
                    Game.placeCost = 0;
                    Game.buildType = 0;
                    Game.buildRotation = 0;
                    Game.buildMode = false;
                    // Unlike the fields nulled around it, buildPreview gets a new holder at once,
                    // from the arguments 100 and 100. enclosurePreview below gets one from 70 and
                    // 70.
                    Game.buildPreview = SpriteBatchHolder.fromSize(100, 100);
                    Game.buildTarget = -1;
                    Game.buildArea = new int[4];
                    Game.buildCount = 0;
                    Game.demolishCount = 0;
                    Game.objectCount = 0;
                    // Five arrays of 60 entries each, all false or zero.
                    Game.objectUnlocked = new boolean[60];
                    Game.objectNew = new boolean[60];
                    Game.objectPrices = new int[60];
                    Game.objectCounts = new int[60];
                    Game.objectLevels = new int[60];
                    Game.selectedObject = -1;
                    Game.shopOpen = false;
                    Game.shopChanged = false;
                    Game.shopTabs = new int[4];
                    if(Game.shopSprite != null) {
                        Game.shopSprite = null;
                    }

                    Game.shopScroll = 0;
                    Game.shopUnits = new Unit[3];
                    Game.shopPage = 1;
                    // Nine arrays of 30 entries each, from entryX to entryState. The String and
                    // Animator arrays start with null elements.
                    Game.entryX = new int[30];
                    Game.entryY = new int[30];
                    Game.entryText = new String[30];
                    Game.entryType = new int[30];
                    Game.entryTimer = new int[30];
                    Game.entryColor = new int[30];
                    Game.entryValue = new int[30];
                    Game.entryAnims = new Animator[30];
                    Game.entryState = new int[30];
                    if(Game.entryFont != null) {
                        Game.entryFont = null;
                    }

                    Game.entryCount = 0;
                    Game.entryFirst = 0;
                    Game.entriesChanged = false;
                    Game.messageTimer = 0;
                    Game.messageDuration = 100;
                    Game.messageSpeed = 0x6400;
                    Game.messageOffset = 0;
                    // maxStaff is 8, while the staff arrays below have 10 slots each. staffCount
                    // starts at 2, not 0.
                    Game.maxAnimals = 10;
                    Game.animalTemplate = null;
                    Game.animalCount = 0;
                    Game.maxVisitors = 25;
                    Game.maxStaff = 8;
                    Game.staffCount = 2;
                    Game.staffActive = new boolean[10];
                    Game.staffX = new int[10];
                    Game.staffY = new int[10];
                    Game.staffType = new int[10];
                    Game.staffState = new int[10];
                    Game.staffTarget = new int[10];
                    Game.staffTimer = new int[10];
                    Game.staffSalary = new int[10];
                    Game.payday = 0;
                    // As an int, 0xfffff300 is negative: -3328. The next two are 1280 and 1024.
                    Game.minScrollX = 0xfffff300;
                    Game.maxScrollX = 0x500;
                    Game.maxScrollY = 0x400;
                    // In decimal these are 30720, 40960 and 38400.
                    Game.worldWidth = 0x7800;
                    Game.worldHeight = 0xa000;
                    Game.worldDepth = 0x9600;
                    Game.gridSize = 12;
                    if(Game.groundTiles != null) {
                        Game.groundTiles = null;
                    }

                    if(Game.groundFlags != null) {
                        Game.groundFlags = null;
                    }

                    if(Game.fenceTiles != null) {
                        Game.fenceTiles = null;
                    }

                    if(Game.fenceFlags != null) {
                        Game.fenceFlags = null;
                    }

                    if(Game.fenceImages != null) {
                        Game.fenceImages = null;
                    }

                    Game.fenceCount = 0;
                    if(Game.pathTiles != null) {
                        Game.pathTiles = null;
                    }

                    if(Game.pathFlags != null) {
                        Game.pathFlags = null;
                    }

                    if(Game.pathImages != null) {
                        Game.pathImages = null;
                    }

                    if(Game.decorTiles != null) {
                        Game.decorTiles = null;
                    }

                    if(Game.decorImages != null) {
                        Game.decorImages = null;
                    }

                    Game.decorCount = 0;
                    if(Game.enclosureData != null) {
                        Game.enclosureData = null;
                    }

                    if(Game.enclosureFlags != null) {
                        Game.enclosureFlags = null;
                    }

                    if(Game.enclosureImages != null) {
                        Game.enclosureImages = null;
                    }

                    if(Game.enclosureSprite != null) {
                        Game.enclosureSprite = null;
                    }

                    if(Game.enclosureNames != null) {
                        Game.enclosureNames = null;
                    }

                    Game.enclosureCount = 0;
                    Game.enclosureOpen = false;
                    Game.enclosureChanged = false;
                    Game.enclosureFull = false;
                    Game.enclosurePreview = SpriteBatchHolder.fromSize(70, 70);
                    Game.enclosureRect = new int[4];
                    Game.enclosureSelected = -1;
                    Game.enclosureHover = -1;
                    Game.enclosureTarget = -1;
                    Game.feedTimer = 0;
                    Game.cleanTimer = 0;
                    Game.breedTimer = 0;
                    if(Game.feedSprites != null) {
                        Game.feedSprites = null;
                    }

                    if(Game.bowlSprite != null) {
                        Game.bowlSprite = null;
                    }

                    if(Game.feedFlags != null) {
                        Game.feedFlags = null;
                    }

                    Game.feeding = false;
                    Game.cleaning = false;
                    Game.breeding = false;
                    Game.babyBorn = false;
                    if(Game.babyData != null) {
                        Game.babyData = null;
                    }

                    Game.babyCount = 0;
                    Game.babyTimer = 0;
                    Game.babyType = 0;
                    Game.questGoals = new int[5];
                    Game.questId = 0;
                    Game.questProgress = 0;
                    Game.questTarget = 0;
                    Game.questReward = 0;
                    Game.questTimer = 0;
                    Game.questValues = new int[5];
                    // questOrder starts as 0 through 4 in order, and questDone as five false
                    // values. Both are new arrays on each reset.
                    Game.questOrder = new int[] {
                            0, 1, 2, 3, 4
                    };
                    Game.questDone = new boolean[] {
                            false, false, false, false, false
                    };
                    Game.questBonuses = new int[5];
                    Game.questState = 0;
                    Game.questCount = 0;
                    Game.questPage = 0;
                    Game.questScroll = 0;
                    Game.questTexts = null;
                    Game.questChanged = false;
                    if(Game.questSprite != null) {
                        Game.questSprite = null;
                    }

                    Game.tutorialStep = 0;
                    Game.tutorialUnits = new Unit[3];
                    Game.tutorialPage = 1;
                    Game.tutorialActive = false;
                    // 0xB5 is 181 slots, all null.
                    Game.animations = new Animator[0xB5];
                    Game.animationCount = 0;
                    Game.animationFrame = 0;
                    Game.animationsLoaded = false;
                    Game.animationsPaused = false;
                    Game.showGrid = true;
                    Game.gridX = 0;
                    Game.gridY = 0;
                    Game.gridWidth = 0;
                    Game.gridHeight = 0;
                    Game.gridChanged = false;
                    if(Game.gridSprite != null) {
                        Game.gridSprite = null;
                    }

                    if(Game.gridColors != null) {
                        Game.gridColors = null;
                    }

                    Game.popupType = 0;
                    Game.popupTimer = 0;
                    Game.popupSpeed = 2;
                    Game.popupVisible = false;
                    Game.popupX = 0;
                    Game.popupUnit = null;
                    if(Game.popupSprite != null) {
                        Game.popupSprite = null;
                    }

                    Game.popupY = 0;
                    Game.popupClosing = false;
                    Game.popupWidth = 0;
                    Game.popupHeight = 0;
                    if(Game.popupLines != null) {
                        Game.popupLines = null;
                    }

                    // popupAnimated starts true, like hudVisible and showGrid above.
                    Game.popupAnimated = true;
                    Game.popupScroll = 0;
                    Game.scrolling = false;
                    Game.scrollPos = 0;
                    Game.clipRect = new int[4];
                    // lineHeight 32 and charWidth 16 are nonzero starting sizes.
                    Game.lineHeight = 32;
                    Game.charWidth = 16;
                    if(Game.textSprite != null) {
                        Game.textSprite = null;
                    }

                    Game.textX = 0;
                    Game.textY = 0;
                    Game.textWidth = 0;
                    Game.linesStart = new int[10];
                    Game.linesEnd = new int[10];
                    Game.lineCount = 0;
                    Game.pageIndex = 0;
                    Game.pageCount = 0;
                    Game.pageTimer = 0;
                    Game.pageOffset = 0;
                    Game.dialogType = 0;
                    if(Game.dialogImages != null) {
                        Game.dialogImages = null;
                    }

                    if(Game.dialogIcons != null) {
                        Game.dialogIcons = null;
                    }

                    if(Game.dialogOptions != null) {
                        Game.dialogOptions = null;
                    }

                    if(Game.dialogSprite != null) {
                        Game.dialogSprite = null;
                    }

                    Game.dialogX = 0;
                    Game.dialogY = 0;
                    Game.dialogWidth = 0;
                    Game.dialogHeight = 0;
                    Game.dialogSelection = 0;
                    if(Game.dialogValues != null) {
                        Game.dialogValues = null;
                    }

                    Game.infoType = 0;
                    Game.infoIndex = 0;
                    Game.infoX = 0;
                    Game.infoY = 0;
                    Game.infoUnits = new Unit[2];
                    Game.infoTimer = 0;
                    Game.infoScroll = 0;
                    if(Game.infoImages != null) {
                        Game.infoImages = null;
                    }

                    Game.infoVisible = false;
                    if(Game.infoValues != null) {
                        Game.infoValues = null;
                    }

                    Game.statsPage = 0;
                    Game.statsSelection = -1;
                    Game.statsScroll = 0;
                    if(Game.statsImages != null) {
                        Game.statsImages = null;
                    }

                    Game.chartSelection = -1;
                    Game.chartScroll = 0;
                    // The values are 0, 0, 240 and 320. The last two equal the screenWidth and
                    // screenHeight set on the first start below.
                    Game.screenRect = new int[] {
                            0, 0, 240, 320
                    };
                    Game.chartMax = 100;
                    Game.chartStep = 10;
                    Game.chartX = 0;
                    Game.chartY = 0;
                    Game.chartWidth = 0;
                    Game.chartHeight = 0;
                    Game.softkeyState = 0;
                    Game.softkeysVisible = false;
                    Game.softkeyWidth = 32;
                    Game.softkeyHeight = 10;
                    Game.softkeyMargin = 8;
                    Game.keyPressed = 0;
                    Game.keyReleased = 0;
                    Game.keyRepeat = 1;
                    Game.keyTimer = 0;
                    Game.touchX = 0;
                    Game.touchY = 0;
                    Game.touchStartX = 0;
                    Game.touchStartY = 0;
                    Game.touchDx = 0;
                    Game.touchDy = 0;
                    Game.touchTime = 0;
                    Game.touchState = 0;
                    Game.touchCount = 0;
                    Game.lastTouchX = 0;
                    Game.lastTouchY = 0;
                    Game.lastTouchTime = 0;
                    if(Game.touchZones != null) {
                        Game.touchZones = null;
                    }

                    if(Game.touchFlags != null) {
                        Game.touchFlags = null;
                    }

                    // Only the reference is cleared. No method is called on the old recordStore
                    // here.
                    Game.recordStore = null;
                    Game.saveSlot = 0;
                    Game.saveNames = new String[] {
                            "", "", "", "", "", "", "", "", "", ""
                    };
                    Game.saveEnabled = true;
                    Game.saveExists = new boolean[2];
                    // Sized by achievementCount, which this reset does not change, so the new
                    // arrays have the same length as in the previous session.
                    Game.achievementValues = new int[Game.achievementCount];
                    Game.achievementUnlocked = new boolean[Game.achievementCount];
                    Game.musicEnabled = true;
                    Game.effectsEnabled = true;
                    // Fixed sizes of 7000 bytes, 1752 ints and 2000 bytes, all zeroed.
                    Game.saveBuffer = new byte[7000];
                    Game.saveInts = new int[1752];
                    Game.optionsBuffer = new byte[2000];
                    Game.loadedSlot = -1;
                    Game.optionFlags = new boolean[13];
                    Game.optionIndex = 0;
                    Game.optionScroll = 0;
                    Game.optionsChanged = false;
                    // Clearing this lets destroyApp call Game.shutdown again in the next session.
                    Game.shutdownDone = false;
                    Game.settingsBytes = new byte[11];
                    if(Game.settingsData != null) {
                        Game.settingsData = null;
                    }

                    Game.language = 0;
                    Game.languageCount = 0;
                    Game.languageChosen = false;
                    Game.languageLoaded = false;
                    // Long fields, both set to -1L.
                    Game.saveTime = -1L;
                    Game.loadTime = -1L;
                    if(Game.timeText != null) {
                        Game.timeText = null;
                    }

                    Game.playTime = 0;
                    Game.undoStack = new int[2][];
                    // Two rows of 14 ints. Each row is 0 followed by thirteen -1 values.
                    Game.undoIndices = new int[][] {
                            {
                                    0, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                    -1, -1, -1, -1
                            }, {
                            0, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                            -1, -1, -1, -1
                    }
                    };
                    Game.undoCount = 0;
                    Game.redoCount = 0;
                    Game.historyIndex = 0;
                    Game.historyCount = 0;
                    Game.historyTimer = 0;
                    Game.statVisitors = 0;
                    Game.statIncome = 0;
                    Game.statExpenses = 0;
                    Game.statAnimals = 0;
                    Game.statBabies = 0;
                    Game.statDays = 0;
                    Game.sliderValue = 0;
                    Game.sliderStep = 16;
                    Game.sliderMin = 8;
                    Game.sliderMax = 177;
                    Game.sliderX = 0;
                    Game.sliderY = 0;
                    Game.nameLength = 0;
                    Game.nameChars = null;
                    Game.zooName = null;
                    Game.playerName = null;
                    Game.nameInput = null;
                    Game.nameCursor = null;
                    Game.nameIndex = -1;
                    Game.keyboardSprite = null;
                    Game.keyboardWidth = 40;
                    Game.keyboardRow = 0;
                    Game.keyboardRows = 3;
                    Game.keyboardRect = new int[4];
                    if(Game.keyboardKeys != null) {
                        Game.keyboardKeys = null;
                    }

                    Game.keyboardColumn = 0;
                    Game.keyboardMode = 0;
                    Game.awardX = new int[10];
                    Game.awardY = new int[10];
                    Game.awardTexts = new String[10];
                    Game.awardTypes = new int[10];
                    Game.awardTimers = new int[10];
                    Game.awardValues = new int[10];
                    Game.awardCount = 0;
                    Game.awardIndex = 0;
                    // Integer division of the length of packTable's first row by 4, so 12 entries
                    // give 3 and 14 also give 3. packTable is not reset here. If it or its first
                    // row is null, this line throws, the catch ends the reset, and the pack arrays
                    // below keep their old sizes.
                    Game.packCount = Game.packTable[0].length / 4;
                    // Three byte-array tables with packCount null rows each, and packSizes with
                    // packCount zeros.
                    Game.packData = new byte[Game.packCount][];
                    Game.packIndex = new byte[Game.packCount][];
                    Game.packNames = new byte[Game.packCount][];
                    Game.packSizes = new int[Game.packCount];
                    Game.loadStep = 1;
                    Game.loadProgress = 0;
                    Game.loading = false;
                    Game.loadingVisible = true;
                    Game.loadFinished = false;
                    Game.loadTimer = 0;
                    Game.loadTarget = 0;
                    Game.transitionType = 0;
                    Game.transitionTimer = 0;
                    Game.transitionStep = 0;
                    Game.fadeLevel = 0;
                    Game.fadeTarget = 0;
                    Game.fadeSpeed = 0;
                    // 0x13, 0x17 and 0x19 are 19, 23 and 25, so the list reads 19, 23, 25, 26, 38,
                    // 44.
                    Game.specialAnimals = new int[] {
                            0x13, 0x17, 0x19, 26, 38, 44
                    };
                    Game.eventActive = false;
                    Game.eventType = 0;
                    Game.eventTimer = 0;
                    Game.eventX = 0;
                    Game.eventY = 0;
                    Game.eventTarget = 0;
                    Game.eventValue = 0;
                    Game.eventCount = 0;
                    Game.eventDelay = 0;
                    Game.historyLength = 0;
                    // The history arrays have 15 entries, the same as levels and loopCounts.
                    Game.historyVisitors = new int[15];
                    Game.historyIncome = new int[15];
                    Game.historyExpenses = new int[15];
                    Game.salesTotal = 0;
                    Game.ticketsSold = 0;
                    Game.foodSold = 0;
                    Game.giftsSold = 0;
                    Game.donations = 0;
                    Game.bestDay = -1;
                    Game.rankChanged = false;
                    Game.rankVisible = true;
                    Game.rankUp = false;
                    Game.rankDown = false;
                    // Three zeros. rankVisible starts true, while the other rank flags start
                    // false.
                    Game.rankThresholds = new int[3];
                    Game.bonusActive = false;
                    Game.bonusType = -1;
                    if(Game.bonusData != null) {
                        Game.bonusData = null;
                    }

                    Game.bonusTarget = -1;
                    Game.bonusShown = false;
                    Game.bonusIndex = -1;
                    Game.hintsEnabled = true;
                    Game.hintIndex = 0;
                    Game.hintTimer = 0;
                    Game.hintVisible = false;
                    Game.hintX = 0;
                    Game.hintBlink = false;
                    Game.hintLocked = false;
                    Game.hintY = 0;
                    Game.hintWidth = 0;
                    Game.hintHeight = 0;
                    Game.hintArrow = 0;
                    Game.hintTarget = 0;
                    Game.hintDone = false;
                    Game.hintStep = 0;
                    Game.hintCount = 0;
                    Game.hintTexts = null;
                    Game.menuIndex = 0;
                    Game.menuCount = 0;
                    Game.menuTimer = 0;
                    Game.menuOffset = 0;
                    Game.menuDepth = 0;
                    Game.menuParent = -1;
                    Game.menuReturn = -1;
                    Game.menuLocked = false;
                    Game.menuAnimating = false;
                    Game.menuX = 0;
                    Game.menuY = 0;
                    Game.menuWidth = 0;
                    Game.confirmOpen = false;
                    Game.confirmType = 0;
                    Game.confirmChoice = 0;
                    Game.confirmTimer = 0;
                    Game.warningShown = false;
                    Game.warningType = 0;
                    Game.warningTimer = 0;
                    Game.alertShown = false;
                    Game.alertType = 0;
                    Game.alertBlink = false;
                    Game.alertSound = false;
                    // autoSave starts true, while the interrupt and resume fields after it start
                    // false or 0.
                    Game.autoSave = true;
                    Game.autoPaused = false;
                    Game.interrupted = false;
                    Game.interruptTime = 0;
                    Game.resumeState = 0;
                    Game.resumeTimer = 0;
                    Game.resumed = false;
                    Game.firstFrame = false;
                    if(Game.cachedImages != null) {
                        Game.cachedImages = null;
                    }

                    // The only SpriteBatchHolder field written here, set back to false.
                    SpriteBatchHolder.initialized = false;
                    GloftWZMR.engine = null;
                    GloftWZMR.resetPending = false;
                }
                catch(Exception e) {
                    // An exception ends the reset at the step that threw, leaving later fields
                    // with their old values. startApp still goes on to build the Game.
                    new StringBuffer("#----------Exception reset: ").append(e);
                }
            }

            // engine is assigned in the same expression that builds the Game, and the local game
            // is the same object. Both constructor arguments come from instance, which is null if
            // no GloftWZMR was ever constructed.
            Game game = GloftWZMR.engine = new Game(GloftWZMR.instance, ClassicControls.getInstance(GloftWZMR.instance));
            // First start: set up screen size, buffers, random source and the game thread.
            if(Game.runState < 0) {
                // The screen size is fixed at 240 by 320 here, not read from the display.
                Game.screenWidth = 240;
                Game.screenHeight = 320;
                // Both buffers take their length from Game.bufferSize, which nothing here sets,
                // and they replace any buffers from a previous session. bufferPos restarts at 0.
                Game.workBuffer = new byte[Game.bufferSize];
                Game.backBuffer = new byte[Game.bufferSize];
                Game.bufferPos = 0;
                // One clock reading serves as the seed on both paths below.
                long t = System.currentTimeMillis();
                // The reset leaves Game.random alone, so the same Random object survives destroy
                // and restart. A later start only reseeds it.
                if(Game.random == null) {
                    Game.random = new Random(t);
                }
                else {
                    Game.random.setSeed(t);
                }

                // Set to 0 before the thread starts, so this branch is skipped on later passes
                // until destroyApp sets -1 again.
                Game.runState = 0;
                // new Thread(game) requires Game to be Runnable. Its run method executes on the
                // new thread while startApp goes on. Only a Game built while runState is negative
                // gets a thread here.
                new Thread(game).start();
            }
        }

        // Runs on every startApp, both for a new engine and for one kept from a pause. engine is
        // never null here, because the branch above builds one whenever it was null.
        GloftWZMR.engine.resume();
    }

    /**
     * Only forwards to the engine. It changes neither engine nor resetPending, so the next
     * startApp takes the resume-only path.
     */
    @Override
    protected final void pauseApp() {
        // Null before the first start and after destroyApp, when there is nothing to pause.
        if(GloftWZMR.engine != null) {
            GloftWZMR.engine.pause();
        }
    }

    /**
     * Shuts down the current engine at most once per session, clears it, and then calls
     * notifyDestroyed. With no engine, it only raises resetPending and calls notifyDestroyed.
     */
    @Override
    protected final void destroyApp() {
        // Set before anything else and even when no engine exists, so the next startApp always
        // resets the statics first.
        GloftWZMR.resetPending = true;
        // With no engine, runState is left unchanged. The next startApp still runs the reset, but
        // it sets up buffers and a thread only if runState is already negative.
        if(GloftWZMR.engine != null) {
            // shutdownDone keeps Game.shutdown from running twice. Only the reset in startApp
            // clears it.
            if(!Game.shutdownDone) {
                Game.shutdown();
                // Set after the call. If shutdown throws, the flag stays false, engine stays set,
                // runState is unchanged and notifyDestroyed is not reached.
                Game.shutdownDone = true;
            }

            // -1 makes the next startApp allocate buffers and start a new game thread. Clearing
            // engine makes startApp build a new Game instead of resuming this one.
            Game.runState = -1;
            GloftWZMR.engine = null;
        }

        // Reached on both paths, with or without an engine, unless shutdown threw.
        notifyDestroyed();
    }
}
