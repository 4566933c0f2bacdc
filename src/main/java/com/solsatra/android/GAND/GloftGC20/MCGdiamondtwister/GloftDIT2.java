/*
 * Ties the platform's app lifecycle to one shared GameEngine kept in static fields. startApp
 * builds the engine when none exists and starts its thread only while GameEngine.runState is below
 * zero. It then calls update() on every call. destroyApp either marks a reset for the next
 * startApp or, with no engine, runs reset() at once. reset() writes a long list of GameEngine and
 * FrameTimer statics back to fixed starting values, then clears engine, instance and resetPending.
 * Because the state lives in statics, the lifecycle callbacks and the engine thread read and write
 * the same values.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Keeps the GameEngine in a static field, so it outlives any one GloftDIT2 object. startApp creates
 * and drives it, pauseApp forwards pause, and destroyApp puts every engine static back to its
 * starting value.
 */
public class GloftDIT2 extends Display2 {

    /**
     * Null means no engine exists yet, and the next startApp call builds one. reset() sets it back
     * to null.
     */
    private static GameEngine engine = null;
    /**
     * Only destroyApp sets this to true. On the next startApp call with no engine, it makes reset()
     * run once before the new engine is built.
     */
    private static boolean resetPending = false;
    /**
     * Holds the most recently constructed GloftDIT2, since each constructor call overwrites it.
     * reset() sets it to null and startApp never sets it back, so after a reset it stays null
     * until another object is constructed.
     */
    public static GloftDIT2 instance;

    public GloftDIT2() {
        // Set in the constructor, so instance already refers to this object before startApp can
        // run on it.
        instance = this;
    }

    // Puts every static field of the engine back to its initial value so the game can start again in the same process.
    private static void reset() {
        // Several fields below are sized from fields that reset() never assigns: soundCount,
        // gridSlotCount and touchHistorySize. Whatever those hold at call time decides the new
        // sizes. runState is not touched either, so a reset alone never makes startApp start
        // another thread.
        GameEngine.posX = 0;
        GameEngine.posY = 0;
        GameEngine.drawMode = 0;
        GameEngine.stopped = false;
        GameEngine.enabled = false;
        GameEngine.frameIndex = 0;
        GameEngine.noIndex = 0;
        GameEngine.extraIndex = 0;
        GameEngine.timeA = 0L;
        GameEngine.timeB = 0L;
        GameEngine.accumulated = 0;
        // Each guarded clear like this one leaves the field null whether or not it held a
        // reference beforehand.
        if (GameEngine.rowsA != null) GameEngine.rowsA = null;
        if (GameEngine.rowsB != null) GameEngine.rowsB = null;
        if (GameEngine.rowsC != null) GameEngine.rowsC = null;
        if (GameEngine.rowsD != null) GameEngine.rowsD = null;
        GameEngine.bufferA = null;
        GameEngine.bufferB = null;
        GameEngine.soundIds = null;
        GameEngine.mapData = null;
        GameEngine.sampleData = null;
        // Unlike most counters here, repeatsLeft restarts at 40 rather than 0.
        GameEngine.repeatsLeft = 40;
        GameEngine.flagA = false;
        // A new array literal is built on every reset, so in-place changes to the old flagsList do
        // not carry into the next run. Every entry starts true.
        GameEngine.flagsList = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true};
        GameEngine.overlayA = 0;
        GameEngine.ticksPerUnit = -1;
        GameEngine.altIndex = -1;
        GameEngine.channelCount = 0;
        GameEngine.tempoValue = 393;
        GameEngine.flushing = false;
        if (GameEngine.pendingResource != null) GameEngine.pendingResource = null;
        GameEngine.slotCount = 0;
        GameEngine.slotX = 0;
        GameEngine.slotY = 0;
        GameEngine.slotWidth = 0;
        GameEngine.slotHeight = 0;
        GameEngine.slotOffset = 0;
        GameEngine.slotActive = false;
        GameEngine.slotTimer = 0;
        GameEngine.slotFrame = 0;
        if (GameEngine.slotData != null) GameEngine.slotData = null;
        GameEngine.viewX = 0;
        GameEngine.viewY = 0;
        GameEngine.viewWidth = 0;
        GameEngine.viewHeight = 0;
        GameEngine.viewOffset = 0;
        GameEngine.viewDirty = false;
        GameEngine.scrollValue = 0;
        GameEngine.scrollX = 0;
        GameEngine.scrollY = 0;
        GameEngine.scrollStep = 0;
        GameEngine.scrollLocked = false;
        GameEngine.inputBlocked = false;
        if (GameEngine.inputHandler != null) GameEngine.inputHandler = null;
        GameEngine.keyHeld = false;
        // Same rule as flagsList: a fresh literal each time, so the six starting ids return even
        // if the previous array was edited in place.
        GameEngine.currentIds = new int[]{0, 1, 3, 5, 3, 1};
        GameEngine.animFrame = 0;
        GameEngine.animTimer = 0;
        GameEngine.animStep = 0;
        // Each reset builds a new Sprite, so nothing set on the previous one carries over. Any
        // code still holding the old object keeps that old object.
        GameEngine.primaryBuilding = new Sprite();
        GameEngine.animCounter = 0;
        GameEngine.animDone = false;
        GameEngine.menuIndex = 0;
        if (GameEngine.menuItems != null) GameEngine.menuItems = null;
        GameEngine.menuVisible = false;
        if (GameEngine.menuTitle != null) GameEngine.menuTitle = null;
        if (GameEngine.menuLabels != null) GameEngine.menuLabels = null;
        GameEngine.menuFont = null;
        GameEngine.menuSelection = 0;
        GameEngine.menuX = 0;
        GameEngine.menuY = 0;
        GameEngine.menuWidth = 0;
        GameEngine.menuHeight = 0;
        GameEngine.menuSpacing = 0;
        GameEngine.menuScroll = 0;
        GameEngine.menuCount = 0;
        if (GameEngine.menuIcons != null) GameEngine.menuIcons = null;
        GameEngine.menuTimer = 0;
        GameEngine.menuState = 0;
        GameEngine.menuPrevState = 0;
        GameEngine.menuClosing = false;
        GameEngine.menuEnabled = true;
        GameEngine.menuCaption = null;
        GameEngine.popupState = 0;
        GameEngine.popupX = 0;
        GameEngine.popupY = 0;
        GameEngine.popupTimer = 0;
        GameEngine.popupStartTime = 0L;
        GameEngine.positions = new int[10];
        GameEngine.positionCount = 0;
        GameEngine.positionsReady = false;
        GameEngine.loadStep = 0;
        GameEngine.loadTotal = 0;
        GameEngine.loadDone = false;
        GameEngine.soundFlags = new byte[GameEngine.soundCount];
        GameEngine.soundVolumes = new short[GameEngine.soundCount];
        GameEngine.soundEnabled = true;
        GameEngine.soundChannel = 0;
        GameEngine.soundCurrent = 0;
        GameEngine.soundNext = 0;
        GameEngine.soundPriority = 0;
        GameEngine.soundLoops = 1;
        GameEngine.soundVolumeLevel = 2;
        GameEngine.musicTrack = 0;
        GameEngine.musicPlaying = false;
        GameEngine.vibrateTime = 0;
        GameEngine.vibrateStrength = 0;
        GameEngine.shakeX = 0;
        GameEngine.shakeY = 0;
        GameEngine.shakeTimer = 0;
        GameEngine.shakeAmount = 0;
        GameEngine.shakePhase = 0;
        GameEngine.shakeActive = false;
        GameEngine.vibrateEnabled = false;
        GameEngine.effectsPaused = false;
        GameEngine.effectIndex = -1;
        GameEngine.effectVisible = false;
        GameEngine.effectDuration = 0;
        GameEngine.effectLooping = false;
        // Copies savedSelection before savedSelection is set to 0 near the end of reset(), so the
        // value saved before the reset survives into the new run. For example, if savedSelection
        // held 3, currentSelection becomes 3 and savedSelection then becomes 0. Moving this line
        // below that clear would always give 0.
        GameEngine.currentSelection = GameEngine.savedSelection;
        GameEngine.selectionTimer = 0;
        GameEngine.selectionX = 0;
        GameEngine.selectionY = 0;
        GameEngine.selectionLocked = false;
        GameEngine.selectionChanged = false;
        GameEngine.selectionConfirmed = false;
        GameEngine.selectionCancelled = false;
        GameEngine.selectionBlink = false;
        GameEngine.selectionVisible = true;
        GameEngine.hoverIndex = -1;
        GameEngine.hoverTimer = 0;
        GameEngine.hoverX = 0;
        GameEngine.hoverY = 0;
        GameEngine.hoverActive = false;
        GameEngine.hoverPressed = false;
        GameEngine.secondaryBuilding = new Sprite();
        // states, levels and loopCounts each get five fixed entries, rebuilt from literals on
        // every reset.
        GameEngine.states = new int[]{7, 39, 40, 63, 64};
        GameEngine.levels = new int[]{52, 53, 54, 63, 64};
        GameEngine.loopCounts = new int[]{75, 56, 57, 70, 64};
        GameEngine.loopActive = false;
        GameEngine.loopFinished = false;
        GameEngine.loopCounter = 0;
        GameEngine.loopIndex = 0;
        GameEngine.loopDelay = 0;
        // queueData and queueHeads are both seven entries long and differ only in their second
        // entry.
        GameEngine.queueData = new int[]{0, 131, 1, 10, 130, 5, 32};
        GameEngine.queueHeads = new int[]{0, 69, 1, 10, 130, 5, 32};
        GameEngine.queueCounts = new int[]{1, 42, 43};
        // pendingCommand has ten entries. Its first six equal helpMenuIds, and its last equals the
        // first entry of textIdTable.
        GameEngine.pendingCommand = new int[]{5, 20, 18, 22, 25, 28, 4, 15, 6, 405};
        GameEngine.textIdTable = new int[]{405, 406, 407, 408, 409, 414, 410, 411, 412, 413};
        // Several menu tables share contents but are separate arrays. confirmMenuIds, resetMenuIds
        // and restartMenuIds all hold 38, 39, 40, and exitMenuIds and quitMenuIds both hold 45,
        // 39, 40. Editing one in place never changes the others.
        GameEngine.mainMenuIds = new int[]{4, 123, 13};
        GameEngine.optionsMenuIds = new int[]{124, 16, 17};
        GameEngine.soundMenuIds = new int[]{125, 126, 127, 128};
        GameEngine.confirmMenuIds = new int[]{38, 39, 40};
        GameEngine.pauseMenuIds = new int[]{14, 42, 43};
        GameEngine.ingameMenuIds = new int[]{-1, 35, 32, 5, 48};
        GameEngine.exitMenuIds = new int[]{45, 39, 40};
        GameEngine.resetMenuIds = new int[]{38, 39, 40};
        GameEngine.helpMenuIds = new int[]{5, 20, 18, 22, 25, 28};
        GameEngine.gameOverMenuIds = new int[]{-1, 35, 33, 5, 32, 36, 48};
        // optionsBackIds and soundBackIds repeat optionsMenuIds and soundMenuIds, then add -1 and
        // 63.
        GameEngine.optionsBackIds = new int[]{124, 16, 17, -1, 63};
        GameEngine.soundBackIds = new int[]{125, 126, 127, 128, -1, 63};
        GameEngine.quitMenuIds = new int[]{45, 39, 40};
        GameEngine.difficultyMenuIds = new int[]{52, 53, 54};
        GameEngine.restartMenuIds = new int[]{38, 39, 40};
        GameEngine.modeMenuIds = new int[]{55, 56, 57};
        GameEngine.moreGamesIds = new int[]{72, 178, 175, 48};
        GameEngine.menuTextCache = null;
        GameEngine.menuTextWidths = null;
        GameEngine.menuFocus = -1;
        GameEngine.menuPrevFocus = -1;
        GameEngine.menuAnimTimer = 0;
        GameEngine.listTop = 0;
        GameEngine.listBottom = 0;
        GameEngine.listScroll = 0;
        GameEngine.listCount = 0;
        GameEngine.listSelected = 0;
        GameEngine.listTimer = 0;
        GameEngine.listState = 0;
        if (GameEngine.listEntries != null) GameEngine.listEntries = null;
        // Entry 4 and every entry from index 14 onward start true. Indexes 0 to 3 and 5 to 13
        // start false.
        GameEngine.featureFlags = new boolean[]{false, false, false, false, true, false, false, false, false, false, false, false, false,
                false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true};
        GameEngine.tutorialStep = -1;
        GameEngine.tutorialTimer = 0;
        GameEngine.tutorialPage = 0;
        GameEngine.tutorialShown = false;
        // gridColumnValues and each row of gridCells and gridTemplates are 21 ints wide. gridCells
        // has 225 rows, so it holds 225 × 21 = 4725 ints, all zero.
        GameEngine.gridColumnValues = new int[21];
        GameEngine.gridCells = new int[225][21];
        GameEngine.gridTemplates = new int[128][21];
        GameEngine.gridWidth = 0;
        GameEngine.gridHeight = 0;
        GameEngine.gridSize = 0;
        GameEngine.gridResult = new int[1];
        GameEngine.gridRow = new byte[40];
        GameEngine.gridSlots = new int[GameEngine.gridSlotCount];
        // actors gets a fresh two-slot array. Java fills both slots with null, so no Sprite2 is
        // held until other code stores one.
        GameEngine.actors = new Sprite2[2];
        if (GameEngine.actorImages != null) GameEngine.actorImages = null;
        if (GameEngine.actorFrames != null) GameEngine.actorFrames = null;
        if (GameEngine.actorModules != null) GameEngine.actorModules = null;
        // The backup set has the same shapes as the live grid: 225 by 21 cells, 128 by 21
        // templates, a one-entry result and a 40-byte row. The two sets therefore match entry for
        // entry.
        GameEngine.backupCells = new int[225][21];
        GameEngine.backupTemplates = new int[128][21];
        GameEngine.backupWidth = 0;
        GameEngine.backupHeight = 0;
        GameEngine.backupSize = 0;
        GameEngine.backupResult = new int[1];
        GameEngine.backupRow = new byte[40];
        GameEngine.tileCount = 0;
        GameEngine.tileX = 0;
        GameEngine.tileY = 0;
        GameEngine.tileWidth = 0;
        GameEngine.tileHeight = 0;
        if (GameEngine.tileImage != null) GameEngine.tileImage = null;
        if (GameEngine.tileMap != null) GameEngine.tileMap = null;
        GameEngine.cursorX = 0;
        GameEngine.cursorY = 0;
        GameEngine.cursorTargetX = 0;
        GameEngine.cursorTargetY = 0;
        GameEngine.cursorTimer = 0;
        GameEngine.cursorFrame = 0;
        if (GameEngine.cursorSprite != null) GameEngine.cursorSprite = null;
        GameEngine.swapState = 0;
        // sineTable is reallocated as 360 zeros. reset() itself writes no values into it.
        GameEngine.sineTable = new int[360];
        GameEngine.particleTypes = new byte[120];
        GameEngine.particleGroups = new byte[12];
        GameEngine.particleStates = new byte[120];
        GameEngine.particleGroupStates = new byte[12];
        GameEngine.particleCount = 0;
        GameEngine.particleGroupCount = 0;
        GameEngine.particleFrames = new byte[120];
        GameEngine.particleLife = new byte[120];
        GameEngine.particleTimer = 0;
        GameEngine.particleSpawn = 0;
        GameEngine.particlesActive = false;
        GameEngine.particlesPaused = false;
        GameEngine.comboCount = 0;
        GameEngine.comboTimer = 0;
        GameEngine.comboScore = 0;
        GameEngine.comboActive = false;
        GameEngine.matchCount = 0;
        // matchCells, matchScores and matchColors are parallel 64-entry arrays, and matchCount,
        // matchIndex and matchTotal restart at 0.
        GameEngine.matchCells = new int[64];
        GameEngine.matchScores = new short[64];
        GameEngine.matchColors = new int[64];
        if (GameEngine.matchSprite != null) GameEngine.matchSprite = null;
        if (GameEngine.matchFont != null) GameEngine.matchFont = null;
        GameEngine.matchIndex = 0;
        GameEngine.matchTotal = 0;
        GameEngine.firstPick = -1;
        GameEngine.secondPick = -1;
        GameEngine.pickTimer = 0;
        GameEngine.pickState = 0;
        if (GameEngine.pickSprite != null) GameEngine.pickSprite = null;
        GameEngine.levelScores = new short[15];
        if (GameEngine.levelImage != null) GameEngine.levelImage = null;
        if (GameEngine.levelBackground != null) GameEngine.levelBackground = null;
        if (GameEngine.levelOverlay != null) GameEngine.levelOverlay = null;
        GameEngine.levelFlags = new byte[32];
        GameEngine.levelIndex = -1;
        GameEngine.levelGoals = new int[16];
        if (GameEngine.levelData != null) GameEngine.levelData = null;
        GameEngine.scoreDigits = new int[10];
        GameEngine.bonusDigits = new int[10];
        // An 8 by 8 board gives 8 × 8 = 64 cells, the same length as every gem array allocated
        // below, from gemX to gemBonus.
        GameEngine.boardColumns = 8;
        GameEngine.boardRows = 8;
        GameEngine.boardOffsetX = 0;
        GameEngine.boardOffsetY = 0;
        GameEngine.boardShift = 0;
        GameEngine.boardFall = 0;
        GameEngine.boardSettle = 0;
        GameEngine.gemX = new int[64];
        GameEngine.gemY = new int[64];
        GameEngine.gemTargetX = new int[64];
        GameEngine.gemTargetY = new int[64];
        GameEngine.gemSpeed = new int[64];
        GameEngine.gemDelay = new int[64];
        GameEngine.gemType = new byte[64];
        GameEngine.gemState = new byte[64];
        GameEngine.gemFrame = new byte[64];
        GameEngine.gemSpecial = new byte[64];
        GameEngine.gemTimer = new int[64];
        GameEngine.gemScore = new int[64];
        GameEngine.gemNextType = new byte[64];
        GameEngine.gemMarked = new byte[64];
        GameEngine.gemLocked = new byte[64];
        GameEngine.gemFlags = new byte[64];
        GameEngine.gemBonus = new byte[64];
        // The column arrays have 12 entries each, more than the 8 boardColumns set above.
        GameEngine.columnHeights = new int[12];
        GameEngine.columnState = new byte[12];
        GameEngine.columnFill = new byte[12];
        GameEngine.columnDrop = new byte[12];
        GameEngine.columnTimer = new int[12];
        GameEngine.columnOffset = new int[12];
        GameEngine.effectX = new int[64];
        GameEngine.effectType = new byte[64];
        GameEngine.effectFrame = new byte[64];
        GameEngine.effectY = new int[64];
        GameEngine.effectState = new byte[64];
        GameEngine.effectTime = new int[64];
        GameEngine.effectLayer = new byte[64];
        GameEngine.effectValue = new int[64];
        GameEngine.effectFlags = new byte[64];
        GameEngine.effectDelay = new int[64];
        GameEngine.effectSlots = new byte[8];
        GameEngine.effectColor = new int[64];
        GameEngine.bonusX = new int[5];
        GameEngine.bonusY = new int[5];
        GameEngine.bonusType = new byte[5];
        GameEngine.floatingScores = new int[64];
        // maxEffects is 64, the length given to effectX, effectY and the other per-effect arrays
        // above. effectSlots has only 8 entries and the bonus arrays have 5.
        GameEngine.maxEffects = 64;
        GameEngine.effectCount = 0;
        GameEngine.effectHead = 0;
        if (GameEngine.effectSprite != null) GameEngine.effectSprite = null;
        if (GameEngine.effectFont != null) GameEngine.effectFont = null;
        // All four trail arrays (trailX, trailType, trailFrame and trailY) get 200 entries, and
        // trailCount and trailHead restart at 0.
        GameEngine.trailX = new int[200];
        GameEngine.trailBuilding = new Sprite();
        if (GameEngine.trailSprite != null) GameEngine.trailSprite = null;
        if (GameEngine.trailImage != null) GameEngine.trailImage = null;
        GameEngine.sparkleBuilding = new Sprite();
        GameEngine.flashBuilding = new Sprite();
        GameEngine.glowBuilding = new Sprite();
        GameEngine.trailType = new byte[200];
        GameEngine.trailFrame = new byte[200];
        GameEngine.trailY = new int[200];
        GameEngine.trailCount = 0;
        GameEngine.trailHead = 0;
        GameEngine.trailTimer = 0;
        GameEngine.trailLength = 0;
        GameEngine.trailSpeed = 0;
        GameEngine.hudScore = 0;
        GameEngine.hudTarget = 0;
        GameEngine.hudLevel = 0;
        GameEngine.hudTime = 0;
        GameEngine.hudBarValue = 0;
        GameEngine.hudBarTarget = 0;
        GameEngine.hudBarSpeed = 0;
        GameEngine.hudBarMax = 0;
        GameEngine.hudBlink = 0;
        GameEngine.hudFlash = 0;
        GameEngine.hintTimer = 0;
        GameEngine.hintVisible = false;
        GameEngine.hintX = 0;
        GameEngine.hintY = 0;
        GameEngine.hintFrame = 0;
        GameEngine.hintCell = -1;
        GameEngine.hintDelay = 0;
        GameEngine.hintUsed = false;
        // Hints start switched on, with hintCell at -1 rather than 0.
        GameEngine.hintsEnabled = true;
        GameEngine.autoHintEnabled = true;
        GameEngine.hintBuilding = new Sprite();
        GameEngine.arrowBuilding = new Sprite();
        // Each corner gets its own Sprite object, so changing one corner never affects another.
        GameEngine.cornerBuildings = new Sprite[]{new Sprite(), new Sprite(), new Sprite(), new Sprite()};
        GameEngine.levelWon = false;
        GameEngine.levelLost = false;
        GameEngine.resultType = -1;
        GameEngine.resultShown = false;
        GameEngine.resultSaved = false;
        GameEngine.resultAnimating = false;
        GameEngine.resultSkipped = false;
        GameEngine.bonusAwarded = false;
        GameEngine.recordBroken = false;
        // Player options are reset as well: music and sound effects on, vibration off. Whatever
        // the player chose before the reset is overwritten here.
        GameEngine.musicEnabled = true;
        GameEngine.soundFxEnabled = true;
        GameEngine.vibrationEnabled = false;
        GameEngine.optionIndex = 0;
        GameEngine.optionChanged = false;
        GameEngine.optionConfirm = false;
        GameEngine.powerUpType = 0;
        GameEngine.powerUpTimer = 0;
        GameEngine.powerUpCount = 0;
        // The six power-up arrays are parallel and 64 entries long, matching the gem and effect
        // arrays.
        GameEngine.powerUpX = new int[64];
        GameEngine.powerUpY = new int[64];
        GameEngine.powerUpState = new int[64];
        GameEngine.powerUpFrame = new int[64];
        GameEngine.powerUpTarget = new int[64];
        GameEngine.powerUpDelay = new int[64];
        GameEngine.bombCount = 0;
        GameEngine.bombTimer = 0;
        GameEngine.bombX = 0;
        GameEngine.bombY = 0;
        GameEngine.bombArmed = false;
        GameEngine.bombExploding = false;
        GameEngine.starX = new int[5];
        GameEngine.starY = new int[5];
        GameEngine.starFrame = new int[5];
        GameEngine.starCount = 0;
        GameEngine.starTimer = 0;
        GameEngine.tutorialMatchShown = false;
        GameEngine.tutorialSwapShown = false;
        GameEngine.tutorialComboShown = false;
        GameEngine.tutorialBombShown = false;
        GameEngine.tutorialHintShown = false;
        GameEngine.tutorialTimeShown = false;
        GameEngine.tutorialStarShown = false;
        GameEngine.tutorialPowerShown = false;
        GameEngine.tutorialLockShown = false;
        GameEngine.tutorialBonusShown = false;
        GameEngine.tutorialColorShown = false;
        GameEngine.tutorialRowShown = false;
        GameEngine.tutorialColumnShown = false;
        GameEngine.tutorialChainShown = false;
        GameEngine.tutorialFreezeShown = false;
        GameEngine.tutorialShuffleShown = false;
        GameEngine.tutorialGoalShown = false;
        GameEngine.tutorialEndShown = false;
        GameEngine.tutorialCompleteShown = false;
        GameEngine.timeLeft = 0;
        GameEngine.timeLimit = 0;
        GameEngine.timeBonus = 0;
        GameEngine.timeWarning = 0;
        GameEngine.scoreTotal = 0;
        GameEngine.scoreLevel = 0;
        GameEngine.scoreBest = 0;
        GameEngine.scoreDisplayed = 0;
        GameEngine.scoreStep = 0;
        GameEngine.scoreMultiplier = 0;
        GameEngine.scoreChanged = false;
        GameEngine.scoreParts = new int[4];
        GameEngine.chainCount = 0;
        GameEngine.chainMax = 0;
        GameEngine.chainLimit = 6;
        GameEngine.chainTimer = 0;
        GameEngine.chainX = 0;
        GameEngine.chainY = 0;
        GameEngine.chainBonus = 0;
        GameEngine.moveCount = 0;
        GameEngine.moveLimit = 0;
        GameEngine.moveMultiplier = 1;
        GameEngine.moveTimer = 0;
        GameEngine.moveX = 0;
        GameEngine.moveY = 0;
        GameEngine.moveDirection = 0;
        GameEngine.moveDistance = 0;
        GameEngine.moveSpeed = 0;
        // The path arrays are parallel and 32 entries long, the same length as dragPath further
        // down. pathIndex starts at -1, not 0.
        GameEngine.pathX = new int[32];
        GameEngine.pathY = new int[32];
        GameEngine.pathType = new byte[32];
        GameEngine.pathTime = new int[32];
        GameEngine.pathState = new byte[32];
        GameEngine.pathIndex = -1;
        GameEngine.pathLength = 0;
        GameEngine.pathTimer = 0;
        GameEngine.frameCounter = 0;
        GameEngine.frameDelta = 0;
        GameEngine.frameRate = 0;
        GameEngine.frameSkip = 0;
        GameEngine.frameTotal = 0;
        GameEngine.frameLast = 0;
        GameEngine.idleTimer = 0;
        GameEngine.idle = false;
        GameEngine.transitionType = 0;
        GameEngine.transitionTimer = 0;
        GameEngine.transitionStep = 0;
        GameEngine.transitionTarget = 0;
        GameEngine.transitionSpeed = 0;
        GameEngine.transitionState = 0;
        GameEngine.transitionActive = false;
        GameEngine.transitionReverse = false;
        // fadeLevels has 5 entries and fadeValues has 64, all zero.
        GameEngine.fadeLevels = new int[5];
        GameEngine.fadeValues = new int[64];
        GameEngine.fading = false;
        GameEngine.fadeColor = 0;
        GameEngine.fadeTimer = 0;
        GameEngine.fadeStep = 0;
        GameEngine.fadeStart = 0;
        GameEngine.fadeEnd = 0;
        GameEngine.loadingShown = false;
        GameEngine.loadingDone = false;
        GameEngine.firstLaunch = true;
        GameEngine.splashTimer = 0;
        GameEngine.splashFrame = 0;
        GameEngine.splashStep = 0;
        GameEngine.splashState = 0;
        GameEngine.splashSkipped = false;
        GameEngine.introTimer = 0;
        GameEngine.introFrame = 0;
        GameEngine.introStep = 0;
        GameEngine.introX = 0;
        GameEngine.introY = 0;
        GameEngine.introState = 0;
        // The text arrays are parallel and 64 entries long. textLines holds 64 null references,
        // not strings, and every textVisible entry starts false, so nothing is shown until other
        // code fills them.
        GameEngine.textX = new int[64];
        GameEngine.textY = new int[64];
        GameEngine.textLines = new String[64];
        GameEngine.textWidths = new int[64];
        GameEngine.textColors = new int[64];
        GameEngine.textFonts = new int[64];
        GameEngine.textAligns = new int[64];
        GameEngine.textVisible = new boolean[64];
        GameEngine.textDirty = false;
        GameEngine.textCount = 0;
        GameEngine.textBounds = new int[4];
        GameEngine.textScroll = 0;
        GameEngine.textSpeed = 0;
        GameEngine.textPage = 0;
        GameEngine.textPageCount = 0;
        GameEngine.textWrapped = false;
        GameEngine.textEnabled = true;
        GameEngine.textSelected = -1;
        GameEngine.dialogOpen = false;
        GameEngine.dialogConfirm = false;
        GameEngine.dialogType = 0;
        GameEngine.dialogX = 0;
        GameEngine.dialogY = 0;
        GameEngine.dialogTimer = 0;
        GameEngine.dialogStartTime = 0L;
        GameEngine.dialogModal = false;
        GameEngine.softkeyLeft = 0;
        GameEngine.softkeyRight = 0;
        GameEngine.softkeyState = 0;
        GameEngine.softkeyMode = 1;
        GameEngine.softkeysVisible = false;
        GameEngine.softkeyImage = null;
        GameEngine.softkeyFont = null;
        GameEngine.highscoreIndex = 0;
        // Six zeroed high-score slots, with highscoreRank and highscoreIndex back at 0.
        GameEngine.highscores = new int[6];
        GameEngine.highscoreRank = 0;
        GameEngine.highscoreTimer = 0;
        GameEngine.highscoreScroll = 0;
        GameEngine.statGemsCleared = 0;
        GameEngine.statCombos = 0;
        GameEngine.statBombs = 0;
        GameEngine.statStars = 0;
        GameEngine.statMoves = 0;
        GameEngine.statTime = 0;
        GameEngine.statLevels = 0;
        GameEngine.statHints = 0;
        GameEngine.statShuffles = 0;
        GameEngine.statPowerUps = 0;
        GameEngine.statChains = 0;
        GameEngine.statBest = 0;
        GameEngine.statGames = 0;
        GameEngine.statPlayTime = 0;
        GameEngine.statDailyCount = 0;
        if (GameEngine.statImage != null) GameEngine.statImage = null;
        if (GameEngine.statFont != null) GameEngine.statFont = null;
        if (GameEngine.statIcons != null) GameEngine.statIcons = null;
        if (GameEngine.statLabels != null) GameEngine.statLabels = null;
        GameEngine.statSelected = -1;
        if (GameEngine.statData != null) GameEngine.statData = null;
        GameEngine.achievementIndex = -1;
        GameEngine.achievementShown = false;
        GameEngine.achievementPending = false;
        // The six achievement arrays are parallel and 40 entries long, and achievementsLoaded is
        // false, so none of them holds loaded data after a reset.
        GameEngine.achievementProgress = new int[40];
        GameEngine.achievementGoals = new int[40];
        GameEngine.achievementRewards = new int[40];
        GameEngine.achievementIcons = new int[40];
        GameEngine.achievementTimes = new int[40];
        GameEngine.achievementStates = new int[40];
        GameEngine.achievementsLoaded = false;
        GameEngine.achievementCount = 0;
        // The collectible arrays, including collectibleOwned, are parallel and 6 entries long.
        GameEngine.collectibleX = new int[6];
        GameEngine.collectibleY = new int[6];
        GameEngine.collectibleType = new int[6];
        GameEngine.collectibleState = new int[6];
        GameEngine.collectibleCount = 0;
        GameEngine.collectibleTimer = 0;
        GameEngine.collectibleFrame = 0;
        GameEngine.collectibleTarget = 0;
        GameEngine.collectibleTotal = 0;
        GameEngine.collectibleOwned = new int[6];
        GameEngine.cutsceneIndex = 0;
        GameEngine.cutsceneTimer = 0;
        GameEngine.cutsceneFrame = 0;
        GameEngine.cutsceneX = 0;
        GameEngine.cutsceneY = 0;
        GameEngine.cutsceneStep = 0;
        GameEngine.cutsceneState = 0;
        GameEngine.cutsceneLength = 0;
        GameEngine.cutsceneSpeed = 0;
        GameEngine.mapX = 0;
        GameEngine.mapY = 0;
        GameEngine.mapWidth = 0;
        GameEngine.mapHeight = 0;
        GameEngine.mapScrollX = 0;
        GameEngine.mapScrollY = 0;
        GameEngine.mapTargetX = 0;
        GameEngine.mapTargetY = 0;
        GameEngine.mapSpeed = 0;
        GameEngine.mapState = 0;
        if (GameEngine.mapImage != null) GameEngine.mapImage = null;
        GameEngine.mapLevel = 0;
        GameEngine.mapMarker = 0;
        GameEngine.mapTimer = 0;
        GameEngine.mapNodes = new int[6];
        GameEngine.mapNodeCount = 0;
        GameEngine.mapSelected = 0;
        GameEngine.mapFocus = 0;
        GameEngine.mapPath = 0;
        GameEngine.mapProgress = 0;
        GameEngine.inputText = "";
        GameEngine.textBuilding = new Sprite();
        GameEngine.inputCursor = 0;
        // layoutTable holds 16 × 64 = 1024 ints and glyphTable holds 16 × 26 = 416, all zero, and
        // layoutIndex starts at -1.
        GameEngine.layoutTable = new int[16][64];
        GameEngine.glyphTable = new int[16][26];
        GameEngine.layoutX = 0;
        GameEngine.layoutY = 0;
        GameEngine.layoutDirty = false;
        GameEngine.layoutIndex = -1;
        GameEngine.cacheReady = false;
        // buildingCache and cacheKeys are parallel and 256 long. Every slot starts null with key
        // 0, and cacheCount and cacheHits restart at 0.
        GameEngine.buildingCache = new Sprite[256];
        GameEngine.cacheKeys = new int[256];
        GameEngine.cacheCount = 0;
        GameEngine.cacheHits = 0;
        GameEngine.cacheLocked = false;
        GameEngine.cacheEnabled = true;
        GameEngine.cacheFull = false;
        GameEngine.cacheValid = true;
        GameEngine.cacheSize = 0;
        GameEngine.cacheLimit = 0;
        GameEngine.drawEnabled = true;
        GameEngine.clipEnabled = true;
        GameEngine.drawLayer = 0;
        // This is a fresh generator seeded by the runtime. It is separate from seededRandom, which
        // startApp reseeds from the clock.
        GameEngine.random = new Random();
        GameEngine.randomSeeded = false;
        if (GameEngine.randomTable != null) GameEngine.randomTable = null;
        // Input starts cleared: no key is held, lastKey and lastKeyAction are -1, and
        // touchReleased is true below, as if the pointer were up.
        GameEngine.lastKey = -1;
        GameEngine.lastKeyAction = -1;
        GameEngine.keyUp = false;
        GameEngine.keyDown = false;
        GameEngine.keyLeft = false;
        GameEngine.keyRight = false;
        GameEngine.keyFire = false;
        GameEngine.keySoftLeft = false;
        GameEngine.keySoftRight = false;
        GameEngine.keyAny = false;
        GameEngine.pointerPosition = new int[2];
        GameEngine.pointerIndex = -1;
        if (GameEngine.pointerSprite != null) GameEngine.pointerSprite = null;
        GameEngine.pointerX = 0;
        GameEngine.pointerY = 0;
        GameEngine.pointerStartX = 0;
        GameEngine.pointerStartY = 0;
        GameEngine.pointerDeltaX = 0;
        GameEngine.pointerDeltaY = 0;
        GameEngine.dragX = 0;
        GameEngine.dragY = 0;
        GameEngine.dragging = false;
        GameEngine.dragTimer = 0;
        GameEngine.dragDistance = 0;
        GameEngine.dragDirection = 0;
        GameEngine.dragCell = 0;
        GameEngine.dragPath = new int[32];
        GameEngine.dragPathLength = 0;
        GameEngine.dragState = 0;
        // touchAreas has 20 rows of 10 ints, and touchAreaPressed starts at -1.
        GameEngine.touchAreas = new int[20][10];
        GameEngine.touchAreaCount = 0;
        GameEngine.touchAreaPressed = -1;
        GameEngine.touchEnabled = false;
        GameEngine.touchReleased = true;
        GameEngine.touchHistory = new int[GameEngine.touchHistorySize];
        GameEngine.gestureX = 0;
        GameEngine.gestureY = 0;
        GameEngine.gestureTime = 0;
        GameEngine.gestureSpeed = 0;
        GameEngine.gestureStartX = 0;
        GameEngine.gestureStartY = 0;
        GameEngine.gestureEndX = 0;
        GameEngine.gestureEndY = 0;
        GameEngine.gestureCount = 0;
        GameEngine.gestureState = 0;
        GameEngine.gestureTimer = 0;
        GameEngine.gestureTarget = -1;
        GameEngine.scrollBarX = 0;
        GameEngine.scrollBarY = 0;
        GameEngine.scrollBarHeight = 0;
        GameEngine.scrollBarPos = 0;
        GameEngine.scrollBarMax = 0;
        GameEngine.scrollBarTimer = 0;
        GameEngine.scrollBarState = 0;
        // scrollLimits is built by size and scrollMargins by literal, but both end up as four
        // zeros.
        GameEngine.scrollLimits = new int[4];
        GameEngine.scrollMargins = new int[]{0, 0, 0, 0};
        GameEngine.cheatsEnabled = false;
        GameEngine.cheatActive = false;
        GameEngine.cheatFreeze = false;
        GameEngine.cheatQuickWin = false;
        GameEngine.cheatCommands = new String[]{"unlockLevels", "addScore", "winQuick", "addPowUp", "InstantLose", "incTime", "decTime", "freezeTime", "allCollectibles", "allAchievements", "cutScene"};
        // debugTable has 30 rows of 9 ints, which is 270 zeros.
        GameEngine.debugTable = new int[30][9];
        GameEngine.debugX = 0;
        GameEngine.debugY = 0;
        GameEngine.debugLine = 0;
        GameEngine.debugPage = 0;
        GameEngine.debugValue = 0;
        GameEngine.debugMode = 0;
        GameEngine.debugIndex = 0;
        GameEngine.debugTimer = 0;
        GameEngine.debugCount = 0;
        GameEngine.debugVisible = false;
        GameEngine.debugState = 0;
        GameEngine.syncState = 0;
        GameEngine.syncTimer = 0;
        GameEngine.syncRetries = 0;
        GameEngine.syncMode = 2;
        // The six stage values are rewritten as the consecutive numbers 0 to 5, so they are
        // distinct again after every reset.
        GameEngine.stageIdle = 0;
        GameEngine.stageLoading = 1;
        GameEngine.stageReady = 2;
        GameEngine.stagePlaying = 3;
        GameEngine.stagePaused = 4;
        GameEngine.stageEnded = 5;
        GameEngine.checksumSeed = -1401355231;
        GameEngine.checksumTable = new int[]{-771724915, -505916774, -1674379024, -506379008, -1674379024, -763732224, -515309426, -766741248};
        // Copies the seed assigned just above. If these two lines were swapped, checksumValue
        // would take whatever seed was held before this reset.
        GameEngine.checksumValue = GameEngine.checksumSeed;
        if (GameEngine.saveBuffer != null) GameEngine.saveBuffer = null;
        if (GameEngine.loadBuffer != null) GameEngine.loadBuffer = null;
        GameEngine.saveVersion = 0;
        // Uses integer division, so the result is truncated. For example, a height of 320 gives 80
        // and 322 also gives 80. It reads FrameTimer.screenHeight as it is at reset time.
        GameEngine.bannerHeight = FrameTimer.screenHeight / 4;
        GameEngine.bannerState = 0;
        GameEngine.bannerVisible = false;
        GameEngine.bannerX = 0;
        GameEngine.bannerY = 0;
        if (GameEngine.promoImage != null) GameEngine.promoImage = null;
        if (GameEngine.promoText != null) GameEngine.promoText = null;
        if (GameEngine.promoLinks != null) GameEngine.promoLinks = null;
        if (GameEngine.promoIcons != null) GameEngine.promoIcons = null;
        if (GameEngine.promoTitles != null) GameEngine.promoTitles = null;
        if (GameEngine.promoData != null) GameEngine.promoData = null;
        GameEngine.promoShown = false;
        GameEngine.versionName = "x.x.x";
        GameEngine.versionKey = "MIDlet-Version";
        GameEngine.gameCode = "CasinoDQ";
        GameEngine.menuReturnState = -1;
        GameEngine.savedSelection = 0;
        GameEngine.pauseStartTime = 0L;
        GameEngine.pauseDuration = 0L;
        GameEngine.pausedByUser = false;
        // FrameTimer's screen size is written only after bannerHeight has been computed, so
        // bannerHeight used the height from before this reset. After this point, a later reset
        // sees 320 unless something changes it, which gives 320 / 4 = 80.
        FrameTimer.screenWidth = 240;
        FrameTimer.screenHeight = 320;
        FrameTimer.tileSize = 14;
        FrameTimer.rowCount = 25;
        // These are cleared last, after every other field. The next startApp call then finds no
        // engine and builds a new one. Setting resetPending to false means a reset started from
        // startApp does not run again on the following call.
        if (engine != null) engine = null;
        // instance is cleared even if this object stays alive. startApp never sets it back, so it
        // stays null until a new GloftDIT2 is constructed.
        if (instance != null) instance = null;
        resetPending = false;
    }

    @Override
    protected final void startApp() {
        // The build block runs only while engine is null: on the first call, and on the first call
        // after destroyApp or reset(). Any other call, such as a resume after pauseApp, goes
        // straight to update().
        if (engine == null) {
            // resetPending is cleared before reset() runs, so even a reset that throws part way is
            // not retried on the next call.
            if (resetPending) {
                resetPending = false;
                try {
                    reset();
                } catch (Exception ex) {
                    new StringBuffer("#--------Exception reset: ").append(ex);
                }
            }
            // The engine receives this object and the result of ClassicControls.getInstance(this). It
            // is stored in the static field before the thread starts, so update() below always has
            // an engine.
            engine = new GameEngine(this, ClassicControls.getInstance(this));
            GameEngine target = engine;
            // For an integer runState this is the same test as runState < 0. destroyApp sets it to
            // -1, so after a destroy the guard passes again and a new thread starts. reset()
            // leaves runState alone, so it is destroyApp's write that allows the restart.
            if (!(GameEngine.runState >= 0)) {
                // GameEngine's own screen size is set to 240 by 320, the same pair that reset()
                // writes into FrameTimer.
                GameEngine.screenWidth = 240;
                GameEngine.screenHeight = 320;
                // recordBuffer and recordBackup are two separate zero-filled arrays of recordSize
                // bytes, allocated fresh each time a thread is started.
                GameEngine.recordBuffer = new byte[GameEngine.recordSize];
                GameEngine.recordBackup = new byte[GameEngine.recordSize];
                // The clock in milliseconds seeds seededRandom. An existing object is reseeded
                // rather than replaced, so code already holding a reference to it sees the new
                // sequence.
                long time = System.currentTimeMillis();
                if (GameEngine.seededRandom == null) {
                    GameEngine.seededRandom = new java.util.Random(time);
                } else {
                    GameEngine.seededRandom.setSeed(time);
                }
                // runState is set to 0 before the thread starts. A startApp call that arrives while
                // the thread is starting cannot pass the guard again and launch a second thread.
                GameEngine.runState = 0;
                // From here on, the engine thread and the thread that calls startApp both run
                // engine code over the same static fields.
                new Thread(target).start();
            }
        }
        // Called on every startApp, including calls that found an engine already built. engine
        // cannot be null here, because the block above fills it whenever it was null.
        engine.update();
    }

    @Override
    protected final void pauseApp() {
        // onPause is static, so this runs even when no engine exists, for example after destroyApp
        // has cleared it.
        GameEngine.onPause();
    }

    /**
     * Pauses the engine and sets runState to -1, which ends its thread, then clears engine so the
     * next startApp call runs reset() before building a new engine. With no engine, every engine
     * static is reset at once through reset(), on the calling thread.
     */
    @Override
    protected final void destroyApp() {
        if (engine != null) {
            // The flag must be set together with clearing engine, because startApp checks
            // resetPending only after it finds engine null.
            resetPending = true;
            GameEngine.setPaused(true);
            // Besides ending the engine thread, -1 is the value that lets the runState guard in
            // startApp pass, so the next build starts a fresh thread.
            GameEngine.runState = -1;
            // The GameEngine object is dropped from the static field, but the statics it used keep
            // their current values until the next startApp runs reset().
            engine = null;
        } else {
            // reset() runs at once on the calling thread. It ends by setting resetPending to false
            // and instance to null, so this object is no longer reachable through instance.
            reset();
        }
    }
}
