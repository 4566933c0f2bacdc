/*
 * Connects the Display2 lifecycle callbacks to a GameEngine that runs on its own thread. When no
 * engine exists and a teardown is pending, startApp first restores hundreds of static BaseUnit,
 * BubbleEntity and GameEngine fields. It then builds an engine from this display and the
 * ClassicControls instance. If GameEngine.launchState is negative, it also fixes the screen size,
 * allocates the key buffers, seeds the shared Random from the clock and starts the engine thread.
 * pauseApp hands off to GameEngine.processAll. destroyApp stops SoundManager, calls clearPending
 * unless stateSaved is set, and leaves resetPending, launchState and a null engine for the next
 * startApp to act on.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.lang.reflect.Array;
import java.util.Random;

/**
 * The engine is created in startApp, run through pauseApp and released in destroyApp. Game state lives in static
 * fields of GameEngine and BaseUnit, so it outlives each engine object, and startApp resets it all after a
 * teardown.
 */
public class GloftBUB2 extends Display2 {
    /**
     * This is set only by destroyApp and cleared by startApp once it has been used. The reset below therefore
     * runs at most once per teardown and never before destroyApp has run.
     */
    private static boolean resetPending = false;
    /**
     * This is non-null from the time startApp creates an engine until destroyApp drops it. startApp builds a new
     * engine only while this is null, so repeated startApp calls reuse the same one.
     */
    private static GameEngine engine;
    /**
     * Code outside this class writes this flag. destroyApp reads it once per teardown and then clears it,
     * so it must be set again before each teardown to skip clearPending.
     */
    public static boolean stateSaved = false;

    /**
     * Creates the engine on the first call, or on the first call after destroyApp. After a teardown it
     * first restores every static field to its launch value. It calls resume on every call,
     * including those that reuse an existing engine.
     */
    @Override
    protected final void startApp() {
        // True on the first call, because the static field starts null, and after destroyApp has
        // dropped the engine. Otherwise everything up to the resume call is skipped and the
        // existing engine is kept as it is.
        if (engine == null) {
            if (resetPending) {
                // Cleared before the assignments rather than after them. If the reset throws
                // partway, later startApp calls do not retry it; only another destroyApp sets the
                // flag again.
                resetPending = false;
                try {
                    // New all-null arrays replace the old pool and buckets, so BubbleEntity objects from
                    // the previous run can no longer be reached through them.
                    BubbleEntity.pool = new BubbleEntity[300];
                    // The bucket table gets 8 slots and the pool gets 300, and every slot in both
                    // starts null.
                    BubbleEntity.buckets = new BubbleEntity[8];
                    // From here each BaseUnit field goes back to its launch value. Counters and
                    // flags become zero or false, resource references become null, and fixed-size
                    // buffers get new zero-filled arrays of their launch length.
                    BaseUnit.unitCount = 0;
                    BaseUnit.activeCount = 0;
                    // The sheet references are set to null rather than replaced, so nothing from
                    // the previous run is reachable through these three fields afterwards.
                    BaseUnit.unitSheet = null;
                    BaseUnit.effectSheet = null;
                    BaseUnit.iconSheet = null;
                    // A new array is assigned instead of clearing the old one. A reference to the
                    // previous array held somewhere else keeps its old counts, while this field
                    // starts with seven zeros.
                    BaseUnit.typeCounts = new int[7];
                    BaseUnit.typeMask = 0;
                    BaseUnit.hasSpecial = false;
                    BaseUnit.bonusActive = false;
                    BaseUnit.hitPending = false;
                    BaseUnit.extendPending = false;
                    BaseUnit.extendCounter = 0;
                    BaseUnit.prevTarget = 0;
                    BaseUnit.backfireTimer = 0;
                    BaseUnit.ghostData = null;
                    BaseUnit.burstX = 0;
                    BaseUnit.burstY = 0;
                    BaseUnit.burstWidth = 0;
                    BaseUnit.burstHeight = 0;
                    BaseUnit.chainCounter = 0;
                    BaseUnit.healAmount = 0;
                    BaseUnit.freezeTimer = 0;
                    BaseUnit.enraged = false;
                    BaseUnit.quakeTimer = 0;
                    BaseUnit.hitStreak = 0;
                    BaseUnit.starCounter = 0;
                    BaseUnit.starSource = 0;
                    BaseUnit.lastHitIndex = 0;
                    BaseUnit.toolCounter = 0;
                    BaseUnit.rainTargets = 0;
                    BaseUnit.tempItemCount = 0;
                    BaseUnit.boundLeft = 0;
                    BaseUnit.boundTop = 0;
                    BaseUnit.boundRight = 0;
                    BaseUnit.boundBottom = 0;
                    BaseUnit.seekCount = 0;
                    BaseUnit.dropCounter = 0;
                    BaseUnit.coinDrop = false;
                    BaseUnit.reachedTarget = false;
                    BaseUnit.lastHitX = 0;
                    BaseUnit.lastHitY = 0;
                    BaseUnit.cellHits = null;
                    BaseUnit.cellValues = null;
                    // Rebuilt from a literal rather than zeroed. It is a 3 by 3 table with -1 on
                    // the diagonal, and the values 0 to 5 each appear exactly once off it. For
                    // example, turnTable[0][1] is 3 but turnTable[1][0] is 2, so the order of the
                    // two indices matters.
                    BaseUnit.turnTable = new byte[][]{{-1, 3, 4}, {2, -1, 5}, {1, 0, -1}};
                    BaseUnit.cellTypes = null;
                    // one grid cell per 8x8 pixel block of the screen
                    int[] gridDimensions = new int[2];
                    // The size comes from GameEngine.screenWidth and screenHeight as they stand
                    // now. The startup branch further down assigns them only after this grid
                    // exists, so a reset grid uses the size left by the previous run. With 240 by
                    // 320, this gives (240 >> 3) + 1 = 31 columns and (320 >> 3) + 1 = 41 rows.
                    // The +1 adds one column and one row beyond the full 8-pixel blocks.
                    gridDimensions[0] = (GameEngine.screenWidth >> 3) + 1;
                    gridDimensions[1] = (GameEngine.screenHeight >> 3) + 1;
                    // Array.newInstance with a two-entry dimension array returns a rectangular
                    // BaseUnit[columns][rows] array with every cell null. The first index
                    // therefore runs along the screen width.
                    BaseUnit.grid = (BaseUnit[][]) Array.newInstance(BaseUnit.class, gridDimensions);
                    // Fixed capacity of 25 entries. nearbyCount is reset right after it, so the
                    // buffer starts with nothing counted in it.
                    BaseUnit.nearbyBuffer = new BaseUnit[25];
                    BaseUnit.nearbyCount = 0;
                    BaseUnit.taskList = null;
                    BaseUnit.taskPriority = 0;
                    BaseUnit.taskTargetX = 0;
                    BaseUnit.taskTargetY = 0;
                    BaseUnit.bounceCount = 0;
                    BaseUnit.touchDown = false;
                    // Three separate arrays of 170 slots each, all null. Units from the old run
                    // are dropped from all three at once.
                    BaseUnit.unitPool = new BaseUnit[170];
                    BaseUnit.activeUnits = new BaseUnit[170];
                    BaseUnit.spareUnits = new BaseUnit[170];
                    BaseUnit.colorIndex = 0;
                    BaseUnit.effectItem = null;
                    BaseUnit.winnerCount = 0;
                    BaseUnit.iconStatus = 0;
                    BaseUnit.tempValue = 0;
                    BaseUnit.nextId = 0;
                    BaseUnit.spawnTimer = 0;
                    // GameEngine fields follow. Most return to zero, false or null, but some
                    // launch values differ: lastKey, heldKey, selectedItem and previousItem go to
                    // -1; redrawAll, firstRun, soundOn, showIntro and running go to true;
                    // currentLevel goes to 1. Screen size, key buffers, random and launchState are
                    // not in this list. The startup branch below sets them when launchState is
                    // negative.
                    GameEngine.paused = false;
                    GameEngine.gameState = 0;
                    GameEngine.nextState = 0;
                    GameEngine.prevState = 0;
                    GameEngine.stateChanged = false;
                    GameEngine.stateInitialized = false;
                    GameEngine.stateTimer = 0;
                    GameEngine.frameCounter = 0;
                    GameEngine.tickCounter = 0;
                    GameEngine.keyPressed = 0;
                    GameEngine.keyReleased = 0;
                    // Both key fields restart at -1, not 0, unlike keyPressed and keyReleased just
                    // above them.
                    GameEngine.lastKey = -1;
                    GameEngine.heldKey = -1;
                    GameEngine.keyRepeatTimer = 0;
                    // redrawAll starts true, while the other flags in this group start false.
                    GameEngine.redrawAll = true;
                    GameEngine.menuIndex = 0;
                    GameEngine.menuCount = 0;
                    GameEngine.menuOpen = false;
                    GameEngine.dialogOpen = false;
                    GameEngine.scrollX = 0;
                    GameEngine.scrollY = 0;
                    GameEngine.loading = false;
                    GameEngine.loadStep = 0;
                    // firstRun goes back to true, so after a teardown the engine sees the same
                    // firstRun value as it does on a first launch.
                    GameEngine.firstRun = true;
                    GameEngine.cameraX = 0;
                    GameEngine.cameraY = 0;
                    GameEngine.cameraSpeed = 0;
                    GameEngine.backgroundImage = null;
                    GameEngine.fontImage = null;
                    GameEngine.textData = null;
                    GameEngine.menuItems = null;
                    GameEngine.menuLabels = null;
                    // Both item selections restart at -1 rather than 0.
                    GameEngine.selectedItem = -1;
                    GameEngine.previousItem = -1;
                    GameEngine.popupVisible = false;
                    // A new zeroed array of 21 entries, so no setting value from the previous run
                    // survives in this field.
                    GameEngine.settings = new int[21];
                    GameEngine.saveData = null;
                    // A 50-entry array, reset together with scratchCount at zero.
                    GameEngine.scratchValues = new int[50];
                    GameEngine.scratchCount = 0;
                    GameEngine.areaX = 0;
                    GameEngine.areaY = 0;
                    GameEngine.areaWidth = 0;
                    GameEngine.areaHeight = 0;
                    GameEngine.levelIndex = 0;
                    GameEngine.levelLoaded = false;
                    GameEngine.worldIndex = 0;
                    GameEngine.stageIndex = 0;
                    GameEngine.bossLevel = false;
                    GameEngine.bonusLevel = false;
                    GameEngine.levelTimer = 0;
                    GameEngine.score = 0;
                    GameEngine.scoreText = null;
                    GameEngine.highScore = 0;
                    GameEngine.newHighScore = false;
                    GameEngine.lives = 0;
                    GameEngine.continues = 0;
                    // playerData is a separate 4-entry array and is not sized like the 6-entry
                    // per-player arrays further down.
                    GameEngine.playerData = new int[4];
                    GameEngine.playerSprite = null;
                    GameEngine.enemySprite = null;
                    GameEngine.bubbleSprite = null;
                    GameEngine.itemSprite = null;
                    GameEngine.effectSprite = null;
                    GameEngine.hudSprite = null;
                    GameEngine.spriteCount = 0;
                    GameEngine.tileImages = null;
                    GameEngine.tileMap = null;
                    GameEngine.mapData = null;
                    GameEngine.mapLayer = null;
                    GameEngine.mapLoaded = false;
                    GameEngine.mapScrolling = false;
                    GameEngine.palette = null;
                    GameEngine.colorTable = null;
                    GameEngine.shadeTable = null;
                    GameEngine.mapWidth = 0;
                    GameEngine.mapHeight = 0;
                    GameEngine.mapWrap = false;
                    GameEngine.viewLeft = 0;
                    GameEngine.viewTop = 0;
                    GameEngine.viewRight = 0;
                    GameEngine.viewBottom = 0;
                    GameEngine.viewScale = 0;
                    GameEngine.viewLocked = false;
                    GameEngine.shakeTimer = 0;
                    GameEngine.shakeX = 0;
                    GameEngine.shakeY = 0;
                    GameEngine.enemyCount = 0;
                    GameEngine.enemyAlive = 0;
                    GameEngine.enemyKilled = 0;
                    GameEngine.enemySpawnTimer = 0;
                    // enemyTypes gets 13 zeroed ints, while the enemy counters and spawn timer
                    // above go back to 0.
                    GameEngine.enemyTypes = new int[13];
                    GameEngine.playerCount = 0;
                    // Each per-player array from playerX to playerInvincible gets 6 entries, in
                    // int, short or byte types. All of them start at zero, and the scalar player
                    // fields between them are reset in the same pass.
                    GameEngine.playerX = new int[6];
                    GameEngine.playerY = new int[6];
                    GameEngine.playerState = new int[6];
                    GameEngine.playerDirection = new byte[6];
                    GameEngine.playerFrame = new byte[6];
                    GameEngine.playerLives = new byte[6];
                    GameEngine.activePlayer = 0;
                    GameEngine.playerTimer = new short[6];
                    GameEngine.playerSpeed = new short[6];
                    GameEngine.playerPower = new byte[6];
                    GameEngine.playerShots = new byte[6];
                    GameEngine.playerBonus = new byte[6];
                    GameEngine.playerIndex = 0;
                    GameEngine.playerVelocityX = new short[6];
                    GameEngine.playerVelocityY = new short[6];
                    GameEngine.playerJump = new byte[6];
                    GameEngine.playerFlags = new byte[6];
                    GameEngine.playerInvincible = new byte[6];
                    GameEngine.playerDead = false;
                    GameEngine.playerRespawning = false;
                    GameEngine.playerWon = false;
                    // currentLevel restarts at 1, while levelProgress, levelBonus and levelTime
                    // restart at 0.
                    GameEngine.currentLevel = 1;
                    GameEngine.levelProgress = 0;
                    GameEngine.levelBonus = 0;
                    GameEngine.levelTime = 0;
                    // levelFlags gets 20 zeroed bytes.
                    GameEngine.levelFlags = new byte[20];
                    GameEngine.bubbleCount = 0;
                    GameEngine.bubbleSpeed = 0;
                    GameEngine.bubbleTimer = 0;
                    GameEngine.bubbleLife = 0;
                    GameEngine.bubbleRange = 0;
                    GameEngine.itemCount = 0;
                    GameEngine.itemTimer = 0;
                    GameEngine.itemType = 0;
                    GameEngine.itemX = 0;
                    GameEngine.itemY = 0;
                    GameEngine.itemValue = 0;
                    GameEngine.fruitCount = 0;
                    GameEngine.fruitTimer = 0;
                    GameEngine.fruitType = 0;
                    GameEngine.comboCount = 0;
                    GameEngine.comboTimer = 0;
                    GameEngine.comboScore = 0;
                    GameEngine.chainCount = 0;
                    GameEngine.chainTimer = 0;
                    GameEngine.extendLetters = 0;
                    GameEngine.extendTimer = 0;
                    GameEngine.extendIndex = 0;
                    GameEngine.extendComplete = false;
                    GameEngine.hurryUp = false;
                    GameEngine.hurryTimer = 0;
                    GameEngine.hurryLevel = 0;
                    GameEngine.ghostTimer = 0;
                    GameEngine.ghostSprite = null;
                    GameEngine.ghostData = null;
                    GameEngine.waterX = 0;
                    GameEngine.waterY = 0;
                    GameEngine.waterTimer = 0;
                    GameEngine.waterTiles = null;
                    GameEngine.fireTiles = null;
                    GameEngine.thunderSprite = null;
                    GameEngine.rainbowSprite = null;
                    GameEngine.specialTimer = 0;
                    GameEngine.specialType = 0;
                    GameEngine.specialData = null;
                    GameEngine.specialFlags = null;
                    int[] objectTableSize = {3000, 11};
                    // Array.newInstance builds a rectangular int[3000][11] table. That is 3000 ×
                    // 11 = 33,000 ints, about 132,000 bytes of element data, all zero, allocated
                    // again on every reset.
                    GameEngine.objectTable = (int[][]) Array.newInstance(int.class, objectTableSize);
                    int[] eventTableSize = {50, 11};
                    // The event table has the same row width of 11 as objectTable but only 50
                    // rows, so 550 ints. objectCount, eventCount and eventIndex restart at 0 right
                    // after it.
                    GameEngine.eventTable = (int[][]) Array.newInstance(int.class, eventTableSize);
                    GameEngine.objectCount = 0;
                    GameEngine.eventCount = 0;
                    GameEngine.eventIndex = 0;
                    GameEngine.objectTypes = null;
                    GameEngine.objectStates = null;
                    GameEngine.objectIndex = 0;
                    GameEngine.objectNames = null;
                    GameEngine.spawnCount = 0;
                    GameEngine.spawnTimer = 0;
                    GameEngine.spawnIndex = 0;
                    GameEngine.spawnDelay = 0;
                    GameEngine.waveIndex = 0;
                    GameEngine.waveCount = 0;
                    GameEngine.waveTimer = 0;
                    GameEngine.waveDelay = 0;
                    GameEngine.bossHealth = 0;
                    GameEngine.bossMaxHealth = 0;
                    GameEngine.bossState = 0;
                    GameEngine.bossTimer = 0;
                    GameEngine.bossX = 0;
                    GameEngine.bossY = 0;
                    GameEngine.bossPhase = 0;
                    GameEngine.bossAttack = 0;
                    GameEngine.bossHitTimer = 0;
                    GameEngine.bossSpeed = 0;
                    GameEngine.bossDirection = 0;
                    GameEngine.bossFrame = 0;
                    GameEngine.bossPattern = 0;
                    // bossParts gets 8 entries and bossHitbox gets 4, both zero-filled. The scalar
                    // boss fields above return to 0.
                    GameEngine.bossParts = new int[8];
                    GameEngine.bossHitbox = new int[4];
                    // Four separate 2-entry int arrays for the score, lives, level and bonus
                    // pairs, each starting as {0, 0}.
                    GameEngine.scorePair = new int[2];
                    GameEngine.livesPair = new int[2];
                    GameEngine.levelPair = new int[2];
                    GameEngine.bonusPair = new int[2];
                    GameEngine.bonusCount = 0;
                    GameEngine.bonusTimer = 0;
                    GameEngine.bonusType = 0;
                    GameEngine.bonusScore = 0;
                    GameEngine.bonusX = 0;
                    GameEngine.bonusY = 0;
                    GameEngine.bonusIndex = 0;
                    GameEngine.bonusDelay = 0;
                    GameEngine.menuBackground = null;
                    GameEngine.menuTitle = null;
                    GameEngine.menuArrows = null;
                    GameEngine.menuFrame = null;
                    GameEngine.menuIcons = null;
                    GameEngine.menuButtons = null;
                    GameEngine.menuAnimating = false;
                    GameEngine.menuAnimTimer = 0;
                    GameEngine.menuScrolling = false;
                    GameEngine.menuScrollOffset = 0;
                    GameEngine.menuScrollTarget = 0;
                    GameEngine.menuScrollSpeed = 0;
                    GameEngine.menuFirstVisible = 0;
                    GameEngine.menuVisibleCount = 0;
                    GameEngine.helpImage = null;
                    GameEngine.helpText = null;
                    GameEngine.helpPage = 0;
                    GameEngine.helpPageCount = 0;
                    GameEngine.helpScroll = 0;
                    GameEngine.optionIndex = 0;
                    GameEngine.optionCount = 0;
                    GameEngine.optionChanged = false;
                    GameEngine.languageSelection = 0;
                    GameEngine.languageChoices = 0;
                    GameEngine.volumeLevel = 0;
                    GameEngine.vibrationLevel = 0;
                    GameEngine.brightnessLevel = 0;
                    GameEngine.difficulty = 0;
                    GameEngine.controlScheme = 0;
                    GameEngine.soundIndex = 0;
                    GameEngine.musicIndex = 0;
                    GameEngine.musicTimer = 0;
                    GameEngine.creditsOffset = 0;
                    GameEngine.creditsImage = null;
                    GameEngine.creditsTimer = 0;
                    GameEngine.creditsLine = 0;
                    GameEngine.creditsCount = 0;
                    GameEngine.aboutPage = 0;
                    GameEngine.aboutVisible = false;
                    GameEngine.aboutText = null;
                    GameEngine.confirmVisible = false;
                    GameEngine.confirmImage = null;
                    GameEngine.confirmText = null;
                    GameEngine.confirmIndex = 0;
                    GameEngine.confirmResult = 0;
                    GameEngine.confirmTimer = 0;
                    GameEngine.messageText = null;
                    GameEngine.messageLines = null;
                    GameEngine.messageTimer = 0;
                    GameEngine.messageIndex = 0;
                    GameEngine.stringTable = null;
                    GameEngine.stringOffsets = null;
                    GameEngine.stringData = null;
                    GameEngine.fontSmall = null;
                    GameEngine.fontLarge = null;
                    GameEngine.fontHeight = 0;
                    GameEngine.fontSpacing = 0;
                    GameEngine.textX = 0;
                    GameEngine.textY = 0;
                    GameEngine.textCentered = false;
                    GameEngine.loadingImage = null;
                    GameEngine.loadingProgress = 0;
                    GameEngine.splashImage = null;
                    GameEngine.logoImage = null;
                    GameEngine.splashTimer = 0;
                    GameEngine.splashState = 0;
                    GameEngine.logoTimer = 0;
                    GameEngine.logoAlpha = 0;
                    GameEngine.fadeLevel = 0;
                    GameEngine.fadeTarget = 0;
                    GameEngine.fadeSpeed = 0;
                    GameEngine.fadeColor = 0;
                    GameEngine.transitionTimer = 0;
                    GameEngine.transitionType = 0;
                    GameEngine.resourceData = null;
                    GameEngine.resourceOffsets = null;
                    GameEngine.resourceIndex = 0;
                    GameEngine.resourceCount = 0;
                    GameEngine.animFrame = 0;
                    GameEngine.animTimer = 0;
                    GameEngine.animSpeed = 0;
                    GameEngine.animIndex = 0;
                    GameEngine.blinkTimer = 0;
                    GameEngine.blinkState = 0;
                    GameEngine.cursorImage = null;
                    GameEngine.cursorX = 0;
                    GameEngine.cursorY = 0;
                    GameEngine.cursorFrame = 0;
                    GameEngine.cursorTimer = 0;
                    GameEngine.cursorTarget = 0;
                    // cursorBounds gets 4 zeroed ints, while cursorVisible below starts false.
                    GameEngine.cursorBounds = new int[4];
                    GameEngine.cursorVisible = false;
                    // Only the 10-slot array of BubbleEntity references is made here. No
                    // BubbleEntity is created, so every slot starts null.
                    GameEngine.sceneGrids = new BubbleEntity[10];
                    int[] tileMatrixSize = {10, 10};
                    // A rectangular byte[10][10], which is 100 zero bytes.
                    GameEngine.tileMatrix = (byte[][]) Array.newInstance(byte.class, tileMatrixSize);
                    GameEngine.tileCount = 0;
                    GameEngine.tileIndex = 0;
                    GameEngine.tileX = 0;
                    GameEngine.tileY = 0;
                    // rowStarts and rowEnds each get 16 entries, with rowCount and rowIndex back
                    // at 0.
                    GameEngine.rowStarts = new int[16];
                    GameEngine.rowEnds = new int[16];
                    GameEngine.rowCount = 0;
                    GameEngine.rowIndex = 0;
                    // columnCounts has 7 entries, and each of the four column tables below is a
                    // rectangular 7 by 20 array. That gives 140 entries per table, bytes for three
                    // of them and ints for columnValues.
                    GameEngine.columnCounts = new int[7];
                    int[] columnTypesSize = {7, 20};
                    GameEngine.columnTypes = (byte[][]) Array.newInstance(byte.class, columnTypesSize);
                    int[] columnColorsSize = {7, 20};
                    GameEngine.columnColors = (byte[][]) Array.newInstance(byte.class, columnColorsSize);
                    int[] columnStatesSize = {7, 20};
                    GameEngine.columnStates = (byte[][]) Array.newInstance(byte.class, columnStatesSize);
                    int[] columnValuesSize = {7, 20};
                    GameEngine.columnValues = (int[][]) Array.newInstance(int.class, columnValuesSize);
                    GameEngine.columnIndex = 0;
                    // A 3-slot array of BubbleEntity references, all null.
                    GameEngine.arrowGrids = new BubbleEntity[3];
                    GameEngine.arrowIndex = 0;
                    GameEngine.arrowData = null;
                    GameEngine.aimAngle = 0;
                    GameEngine.aimSpeed = 0;
                    GameEngine.aimTimer = 0;
                    GameEngine.shotPath = null;
                    GameEngine.shotPathX = null;
                    GameEngine.shotPathY = null;
                    GameEngine.shotX = 0;
                    GameEngine.shotY = 0;
                    GameEngine.shotDx = 0;
                    GameEngine.shotDy = 0;
                    GameEngine.shotColor = 0;
                    GameEngine.shotState = 0;
                    GameEngine.nextBubble = null;
                    GameEngine.nextColor = 0;
                    GameEngine.launchTimer = 0;
                    GameEngine.launchCount = 0;
                    GameEngine.launchDelay = 0;
                    GameEngine.dropRows = 0;
                    GameEngine.dropTimer = 0;
                    GameEngine.dropData = null;
                    GameEngine.dropCount = 0;
                    GameEngine.fallCount = 0;
                    GameEngine.fallTimer = 0;
                    GameEngine.fallSpeed = 0;
                    GameEngine.fallX = 0;
                    GameEngine.fallY = 0;
                    GameEngine.fallIndex = 0;
                    GameEngine.popCount = 0;
                    GameEngine.popTimer = 0;
                    GameEngine.popIndex = 0;
                    GameEngine.popScore = 0;
                    GameEngine.popCombo = 0;
                    GameEngine.popList = null;
                    GameEngine.popDelay = 0;
                    GameEngine.matchCount = 0;
                    GameEngine.matchColor = 0;
                    GameEngine.matchIndex = 0;
                    GameEngine.floatCount = 0;
                    GameEngine.floatTimer = 0;
                    GameEngine.floatIndex = 0;
                    GameEngine.ceilingLevel = 0;
                    GameEngine.ceilingTimer = 0;
                    GameEngine.ceilingDelay = 0;
                    GameEngine.ceilingOffset = 0;
                    GameEngine.warningTimer = 0;
                    GameEngine.warningLevel = 0;
                    GameEngine.warningBlink = 0;
                    GameEngine.warningActive = false;
                    GameEngine.roundNumber = 0;
                    GameEngine.roundTimer = 0;
                    GameEngine.roundScore = 0;
                    GameEngine.roundBonus = 0;
                    GameEngine.roundShots = 0;
                    GameEngine.roundTime = 0;
                    GameEngine.roundState = 0;
                    GameEngine.clearTimer = 0;
                    GameEngine.clearBonus = 0;
                    GameEngine.clearState = 0;
                    GameEngine.clearIndex = 0;
                    GameEngine.clearShown = false;
                    GameEngine.gameOver = false;
                    GameEngine.gameWon = false;
                    GameEngine.resultData = null;
                    GameEngine.resultTimer = 0;
                    GameEngine.resultState = 0;
                    GameEngine.resultIndex = 0;
                    GameEngine.resultShown = false;
                    GameEngine.rankIndex = 0;
                    GameEngine.rankScore = 0;
                    GameEngine.rankTimer = 0;
                    GameEngine.rankState = 0;
                    GameEngine.rankEntered = false;
                    GameEngine.nameIndex = 0;
                    GameEngine.nameChars = null;
                    GameEngine.rankNames = null;
                    GameEngine.recordsLoaded = false;
                    GameEngine.recordIndex = 0;
                    GameEngine.recordCount = 0;
                    GameEngine.recordScore = 0;
                    GameEngine.recordLevel = 0;
                    GameEngine.recordTimer = 0;
                    GameEngine.pageIndex = 0;
                    GameEngine.pageCount = 0;
                    GameEngine.pageTimer = 0;
                    GameEngine.pageOffset = 0;
                    GameEngine.powerSprite = null;
                    GameEngine.powerData = null;
                    // Every array in this power group has 10 entries. powerGrids and powerIcons
                    // hold null references, the numeric arrays hold zeros, and powerActive and
                    // powerUnlocked hold false.
                    GameEngine.powerGrids = new BubbleEntity[10];
                    GameEngine.powerIcons = new BubbleEntity[10];
                    GameEngine.powerX = new int[10];
                    GameEngine.powerY = new int[10];
                    GameEngine.powerType = new byte[10];
                    GameEngine.powerState = new byte[10];
                    GameEngine.powerTimer = new int[10];
                    GameEngine.powerActive = new boolean[10];
                    GameEngine.powerLevel = new byte[10];
                    GameEngine.powerUnlocked = new boolean[10];
                    GameEngine.stageFlags = new byte[16];
                    int[] stageLayoutsSize = {16, 12};
                    // stageLayouts and stageValues are both 16 by 12, which is 192 entries each,
                    // bytes for one and ints for the other.
                    GameEngine.stageLayouts = (byte[][]) Array.newInstance(byte.class, stageLayoutsSize);
                    int[] stageValuesSize = {16, 12};
                    GameEngine.stageValues = (int[][]) Array.newInstance(int.class, stageValuesSize);
                    // stageScores is a flat 48-byte array, zero-filled, and stageCount,
                    // stageCursor and stageUnlocked all restart at 0.
                    GameEngine.stageScores = new byte[48];
                    GameEngine.stageCount = 0;
                    GameEngine.stageCursor = 0;
                    GameEngine.stageTimer = 0;
                    GameEngine.stageUnlocked = 0;
                    GameEngine.stageStars = 0;
                    GameEngine.stageImage = null;
                    GameEngine.stageIcons = null;
                    GameEngine.mapCursorX = 0;
                    GameEngine.mapCursorY = 0;
                    GameEngine.mapOffsetX = 0;
                    GameEngine.mapOffsetY = 0;
                    GameEngine.mapZoom = 0;
                    GameEngine.mapTimer = 0;
                    GameEngine.mapState = 0;
                    GameEngine.mapTarget = 0;
                    GameEngine.mapPath = 0;
                    GameEngine.mapNodes = null;
                    GameEngine.mapNodeCount = 0;
                    GameEngine.mapNodeIndex = 0;
                    GameEngine.mapMoving = false;
                    GameEngine.mapMoveTimer = 0;
                    GameEngine.mapImage = null;
                    GameEngine.avatarX = 0;
                    GameEngine.avatarY = 0;
                    GameEngine.avatarVisible = false;
                    GameEngine.avatarSprite = null;
                    GameEngine.tutorialShown = false;
                    GameEngine.tutorialStep = 0;
                    GameEngine.tutorialText = null;
                    GameEngine.tutorialTimer = 0;
                    GameEngine.hintIndex = 0;
                    GameEngine.hintTimer = 0;
                    GameEngine.hintX = 0;
                    GameEngine.hintY = 0;
                    GameEngine.hintState = 0;
                    GameEngine.arrowX = 0;
                    GameEngine.arrowY = 0;
                    GameEngine.arrowFrame = 0;
                    GameEngine.arrowTimer = 0;
                    GameEngine.arrowDirection = 0;
                    GameEngine.pointerX = 0;
                    GameEngine.pointerY = 0;
                    GameEngine.pointerState = 0;
                    GameEngine.pointerTimer = 0;
                    GameEngine.pointerData = null;
                    GameEngine.touchCount = 0;
                    GameEngine.touchX = null;
                    GameEngine.touchY = null;
                    GameEngine.touchState = null;
                    GameEngine.dragX = 0;
                    GameEngine.dragY = 0;
                    GameEngine.dragStartX = 0;
                    GameEngine.dragStartY = 0;
                    GameEngine.dragState = 0;
                    // achievementFlags and achievementShown each get 22 zeroed bytes, and
                    // achievementPopup starts false.
                    GameEngine.achievementFlags = new byte[22];
                    GameEngine.achievementShown = new byte[22];
                    GameEngine.achievementIndex = 0;
                    GameEngine.achievementTimer = 0;
                    GameEngine.achievementCount = 0;
                    GameEngine.achievementText = null;
                    GameEngine.achievementIcons = null;
                    GameEngine.achievementPopup = false;
                    GameEngine.trophyImage = null;
                    GameEngine.trophyNames = null;
                    GameEngine.trophyTexts = null;
                    GameEngine.trophyValues = null;
                    GameEngine.trophyStates = null;
                    GameEngine.trophyIcons = null;
                    GameEngine.trophyFrame = null;
                    GameEngine.trophyIndex = 0;
                    GameEngine.trophyCount = 0;
                    GameEngine.trophyTimer = 0;
                    GameEngine.trophyScroll = 0;
                    GameEngine.shopItems = null;
                    GameEngine.shopPrices = null;
                    GameEngine.shopImage = null;
                    GameEngine.shopIcons = null;
                    GameEngine.soundFiles = null;
                    GameEngine.soundTypes = null;
                    GameEngine.soundData = null;
                    GameEngine.soundPlayers = null;
                    GameEngine.musicPlayer = null;
                    GameEngine.musicData = null;
                    GameEngine.sampleNames = null;
                    GameEngine.sampleData = null;
                    GameEngine.samplePlayers = null;
                    GameEngine.sampleTypes = null;
                    GameEngine.sampleFlags = null;
                    GameEngine.soundVolume = 0;
                    GameEngine.musicVolume = 0;
                    GameEngine.soundQueueCount = 0;
                    // The sound queue uses five parallel arrays of 20 entries: soundQueue,
                    // soundQueueTimes, soundQueueDelays, soundQueuePriority and soundQueueIds.
                    // Together with soundQueueCount, soundQueueIndex and soundQueueTimer at 0, the
                    // queue starts empty.
                    GameEngine.soundQueue = new byte[20];
                    GameEngine.soundQueueTimes = new int[20];
                    GameEngine.soundQueueDelays = new short[20];
                    GameEngine.soundQueuePriority = new byte[20];
                    GameEngine.soundQueueIndex = 0;
                    GameEngine.soundQueueTimer = 0;
                    GameEngine.soundQueueIds = new int[20];
                    GameEngine.vibrateTime = 0;
                    GameEngine.vibrateTimer = 0;
                    GameEngine.particleCount = 0;
                    GameEngine.particleTimer = 0;
                    GameEngine.particleIndex = 0;
                    GameEngine.particleColor = 0;
                    GameEngine.particleSpeed = 0;
                    GameEngine.particleLife = 0;
                    GameEngine.particleType = 0;
                    GameEngine.particleData = null;
                    GameEngine.explosionX = 0;
                    GameEngine.explosionY = 0;
                    GameEngine.explosionTimer = 0;
                    GameEngine.explosionFrame = 0;
                    GameEngine.explosionList = null;
                    GameEngine.explosionTypes = null;
                    GameEngine.sparkleX = 0;
                    GameEngine.sparkleY = 0;
                    GameEngine.sparkleTimer = 0;
                    GameEngine.sparkleFrame = 0;
                    GameEngine.sparkleActive = false;
                    // modeUnlocked gets 6 entries, all false.
                    GameEngine.modeUnlocked = new boolean[6];
                    GameEngine.modeIndex = 0;
                    GameEngine.modeCount = 0;
                    GameEngine.modeNames = null;
                    GameEngine.modeIcons = null;
                    GameEngine.modeImage = null;
                    GameEngine.modeData = null;
                    GameEngine.modeTimer = 0;
                    GameEngine.modeSelected = false;
                    GameEngine.puzzleIndex = 0;
                    GameEngine.puzzleCount = 0;
                    GameEngine.puzzleTimer = 0;
                    GameEngine.puzzleData = null;
                    // puzzleScores gets 40 zeroed ints.
                    GameEngine.puzzleScores = new int[40];
                    GameEngine.puzzleMoves = 0;
                    GameEngine.puzzleLayout = null;
                    GameEngine.timeAttackTime = 0;
                    GameEngine.timeAttackBest = 0;
                    GameEngine.timeAttackScore = 0;
                    GameEngine.timeAttackLevel = 0;
                    GameEngine.timeAttackTimer = 0;
                    GameEngine.timeAttackState = 0;
                    // colorCounts and colorWeights both have 7 entries, the same length as
                    // typeCounts and columnCounts, and colorTotal restarts at 0.
                    GameEngine.colorCounts = new int[7];
                    GameEngine.colorWeights = new int[7];
                    GameEngine.colorTotal = 0;
                    GameEngine.colorIndex = 0;
                    GameEngine.colorsChanged = false;
                    GameEngine.dangerLevel = 0;
                    GameEngine.dangerTimer = 0;
                    // dangerGrids gets 10 null BubbleEntity slots.
                    GameEngine.dangerGrids = new BubbleEntity[10];
                    GameEngine.dangerIndex = 0;
                    GameEngine.characterSprite = null;
                    GameEngine.characterData = null;
                    GameEngine.characterImage = null;
                    GameEngine.characterFrames = null;
                    GameEngine.characterNames = null;
                    GameEngine.characterTexts = null;
                    GameEngine.dragonSprite = null;
                    GameEngine.dragonData = null;
                    GameEngine.dragonFrames = null;
                    GameEngine.launcherSprite = null;
                    GameEngine.launcherData = null;
                    GameEngine.launcherFrames = null;
                    GameEngine.launcherImage = null;
                    GameEngine.launcherAngle = 0;
                    GameEngine.launcherFrame = 0;
                    GameEngine.launcherTimer = 0;
                    GameEngine.launcherState = 0;
                    GameEngine.launcherX = 0;
                    GameEngine.launcherY = 0;
                    GameEngine.chainData = null;
                    GameEngine.chainLength = 0;
                    GameEngine.chainColor = 0;
                    GameEngine.chainX = 0;
                    GameEngine.chainY = 0;
                    GameEngine.chainState = 0;
                    GameEngine.bounceCount = 0;
                    GameEngine.bounceX = 0;
                    GameEngine.bounceY = 0;
                    GameEngine.bounceTimer = 0;
                    GameEngine.bounceActive = false;
                    GameEngine.trailCount = 0;
                    GameEngine.trailTimer = 0;
                    GameEngine.trailX = null;
                    GameEngine.trailY = null;
                    GameEngine.trailIndex = 0;
                    GameEngine.trailLength = 0;
                    // Seven parallel 50-entry int arrays, from fxX to fxColor, with fxCount and
                    // fxIndex back at 0.
                    GameEngine.fxX = new int[50];
                    GameEngine.fxY = new int[50];
                    GameEngine.fxDx = new int[50];
                    GameEngine.fxDy = new int[50];
                    GameEngine.fxTimer = new int[50];
                    GameEngine.fxType = new int[50];
                    GameEngine.fxColor = new int[50];
                    GameEngine.fxCount = 0;
                    GameEngine.fxIndex = 0;
                    GameEngine.fxDelay = 0;
                    GameEngine.fxSpeed = 0;
                    GameEngine.fxLife = 0;
                    GameEngine.fxFrame = 0;
                    GameEngine.fxSprite = null;
                    GameEngine.fxImage = null;
                    GameEngine.bannerTimer = 0;
                    GameEngine.bannerX = 0;
                    GameEngine.bannerY = 0;
                    GameEngine.bannerText = null;
                    GameEngine.bannerImage = null;
                    GameEngine.bannerState = 0;
                    GameEngine.popupTimer = 0;
                    GameEngine.popupState = 0;
                    GameEngine.popupText = null;
                    GameEngine.popupImage = null;
                    GameEngine.popupX = 0;
                    GameEngine.popupY = 0;
                    GameEngine.softkeyLeft = null;
                    GameEngine.softkeyRight = null;
                    GameEngine.softkeyTimer = 0;
                    GameEngine.softkeyState = 0;
                    GameEngine.headerImage = null;
                    GameEngine.footerImage = null;
                    GameEngine.frameImage = null;
                    GameEngine.borderImage = null;
                    GameEngine.arrowImage = null;
                    GameEngine.iconImage = null;
                    GameEngine.buttonImage = null;
                    GameEngine.buttonIndex = 0;
                    GameEngine.digitImage = null;
                    GameEngine.digitSmallImage = null;
                    GameEngine.starImage = null;
                    GameEngine.lockImage = null;
                    // digitGrids gets 3 null BubbleEntity slots, and digitBuffer gets 5 zeroed
                    // bytes.
                    GameEngine.digitGrids = new BubbleEntity[3];
                    GameEngine.digitBuffer = new byte[5];
                    GameEngine.numberText = null;
                    GameEngine.numberX = 0;
                    GameEngine.numberY = 0;
                    GameEngine.numberValue = 0;
                    GameEngine.numberTimer = 0;
                    GameEngine.demoData = null;
                    GameEngine.demoMode = false;
                    GameEngine.demoInput = null;
                    GameEngine.demoTimer = 0;
                    GameEngine.demoIndex = 0;
                    GameEngine.demoLength = 0;
                    GameEngine.demoFinished = false;
                    GameEngine.saveRequested = false;
                    GameEngine.loadRequested = false;
                    // soundOn restarts true, while vibrationOn and musicOn further down restart
                    // false.
                    GameEngine.soundOn = true;
                    GameEngine.saveSlot = 0;
                    GameEngine.saveVersion = 0;
                    GameEngine.saveSize = 0;
                    GameEngine.saveBuffer = null;
                    GameEngine.saveOffset = 0;
                    GameEngine.recordStore = null;
                    GameEngine.recordData = null;
                    GameEngine.recordId = 0;
                    GameEngine.langStrings = null;
                    GameEngine.langNames = null;
                    GameEngine.langFlags = null;
                    GameEngine.langData = null;
                    GameEngine.langFonts = null;
                    GameEngine.langImages = null;
                    GameEngine.langLoaded = false;
                    GameEngine.langIndex = 0;
                    GameEngine.langCount = 0;
                    GameEngine.vibrationOn = false;
                    GameEngine.musicOn = false;
                    GameEngine.musicTrack = 0;
                    // showIntro goes back to true, so the restarted run sees the same value as a
                    // fresh launch.
                    GameEngine.showIntro = true;
                    GameEngine.introData = null;
                    GameEngine.introImage = null;
                    GameEngine.introText = null;
                    GameEngine.introTimer = 0;
                    GameEngine.outroData = null;
                    GameEngine.outroImage = null;
                    GameEngine.outroTimer = 0;
                    GameEngine.outroState = 0;
                    // lastFrameTime is a long and restarts at 0L, and frameTimes becomes null.
                    GameEngine.lastFrameTime = 0L;
                    GameEngine.frameTimes = null;
                    // The last assignment of the reset. If anything above throws, running keeps
                    // whatever value the previous run left.
                    GameEngine.running = true;
                } catch (Exception e) {
                    // Reached only when an assignment above throws. The remaining assignments are
                    // skipped, and execution still goes on to build the engine below. Because
                    // resetPending was already cleared, the reset is not attempted again.
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("#--------Exception reset: ");
                    stringBuffer.append(e);
                }
            }
            // engine and createdEngine refer to the same new object. The local copy is what the
            // startup branch hands to the thread.
            GameEngine createdEngine = engine = new GameEngine(this, ClassicControls.getInstance(this));
            // The worker thread is started only when launchState is negative, which destroyApp sets on
            // teardown. When launchState is 0 or above, a new engine is built but this method
            // starts no thread for it.
            if (GameEngine.launchState < 0) {
                // The size is fixed at 240 by 320 and is not read from the display. These values
                // then feed the grid sizing on the next reset.
                GameEngine.screenWidth = 240;
                GameEngine.screenHeight = 320;
                // The key buffers are replaced on every startup with 20 zeroed bytes each.
                GameEngine.keyStates = new byte[20];
                GameEngine.keyEvents = new byte[20];
                // The existing Random object is reseeded rather than replaced, so any reference to
                // it held elsewhere sees the new clock-based sequence. A new Random is created
                // only when none exists yet.
                long currentTimeMillis = System.currentTimeMillis();
                if (GameEngine.random == null) {
                    GameEngine.random = new Random(currentTimeMillis);
                } else {
                    GameEngine.random.setSeed(currentTimeMillis);
                }
                // Set to 0 before the thread starts, so this branch stays closed for later engines
                // until destroyApp writes -1 again.
                GameEngine.launchState = 0;
                // The engine is passed as the Runnable. The Thread object is not stored in any
                // field of this class.
                new Thread(createdEngine).start();
            }
        }
        // Runs for new and reused engines alike. When the startup branch was skipped, resume is
        // called on an engine whose thread this call did not start.
        engine.resume();
    }

    @Override
    protected final void pauseApp() {
        // Pausing only calls GameEngine.processAll and changes no field of this class. A later
        // startApp therefore finds the engine still set and only calls resume.
        GameEngine.processAll();
    }

    /**
     * Stops sound, marks static state for reset on the next startApp and drops the engine. A second call
     * with no engine only repeats the sound shutdown and sets the flag again.
     */
    @Override
    protected final void destroyApp() {
        // The sound shutdown is wrapped so that an exception from it still lets the reset flag,
        // the save check and the engine release below run.
        try {
            SoundManager.shutdown();
        } catch (Exception e) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("#--InGame-Exception-destroyApp: ");
            stringBuffer.append(e);
        }
        // This is set even when no engine exists, so any call here makes the next startApp reset static
        // state.
        resetPending = true;
        // The save check, the launchState change and the engine release apply only when an engine
        // exists. The reset flag above is set either way.
        if (engine != null) {
            // clearPending is skipped only when stateSaved was set after the previous teardown
            // cleared it.
            if (!stateSaved) {
                GameEngine.clearPending();
            }
            stateSaved = false;
            // -1 makes the next startApp take the startup branch, which fixes the screen size and starts
            // a new thread.
            GameEngine.launchState = -1;
            // Dropping the reference is what lets the next startApp pass its null check and build
            // a new engine. The old engine can no longer be reached through this field.
            engine = null;
        }
    }
}
