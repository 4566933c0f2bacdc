/*
 * Brings up the game's single World engine and tears it down again, keeping it in a static field
 * so it outlives any one instance of this Display2 subclass. startApp builds the engine only when
 * none exists. destroyApp releases World's sounds, resets GLLib, drops the engine and flags the
 * static state as stale. On the next startApp that flag puts static fields in World, Actor,
 * GameScene, EnemyUnit, SpawnManager, Entity, Mission, Unit and GLLib back to fixed starting
 * values, and rebuilds the LevelDataTables arrays through initTables, all before a new World is
 * constructed. A clean restart therefore needs destroyApp first, then startApp.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;
import java.util.Vector;

/**
 * Every field here is static, so all instances of this class share one engine and one reset flag,
 * and the lifecycle methods act on that shared state.
 */
public class GloftWWGU extends Display2 {
    /**
     * The one live engine. startApp treats null as the signal to build a new World, and destroyApp
     * sets it back to null after its cleanup, so a second startApp with no destroyApp in between
     * leaves the current engine running.
     */
    private static World engine = null;
    /**
     * Set by every destroyApp call, even one made when no engine exists, and cleared by the first
     * startApp that sees it. On a first start it is false, so the reset block is skipped and every
     * static keeps the value its own declaration gives it.
     */
    private static boolean needsReset = false;
    /**
     * Public and static, so any class can read or change it; the restart reset in startApp does
     * not touch it, so its value survives a destroy followed by a restart.
     */
    public static boolean touchLocked = false;
    /**
     * Starts false from the language default and, like touchLocked, is left alone by the restart
     * reset.
     */
    public static boolean menuVisible;
    
    /**
     * Builds the engine at most once per destroy cycle. With engine non-null the method does
     * nothing. With engine null it first runs the static reset if needsReset is set, then
     * constructs World with this display and the ClassicControls instance obtained for it, stores
     * it, and calls initOnce on it.
     */
    @Override
    protected final void startApp() {
	// This null check keeps repeated startApp calls from building a second World while one exists;
	// only destroyApp clears the field.
	if (engine == null) {
	    // After onStop all static game state is put back to its initial values before the engine is rebuilt.
	    if (needsReset) {
	        // Cleared before the reset begins, so even if an exception cuts the reset short, the
	        // next startApp does not try it again unless another destroyApp sets the flag.
	        needsReset = false;
	        // An Exception thrown partway through abandons the remaining assignments. The catch
	        // below swallows it, and control still goes on to build the new World, which then
	        // starts from a partly reset state.
	        try {
	            // The fade arrays below are replaced with fresh ten-element arrays rather than
	            // cleared in place, so any other holder of the old arrays still sees their old
	            // contents.
	            GLLib.totalTicks = 0;
	            Actor.fadeCount = 0;
	            Actor.fadeIds = new short[10];
	            Actor.fadeModes = new short[10];
	            Actor.fadeAlphas = new short[10];
	            // slotCounts is rebuilt at length four and slotOwner goes to -1 while its
	            // neighbours go to 0 or false; these are the values the next World sees when it is
	            // constructed.
	            World.slotCounts = new int[4];
	            World.slotCursor = 0;
	            World.slotDelay = 0;
	            World.slotMode = 0;
	            World.slotLocked = false;
	            World.slotOwner = -1;
	            World.slotStep = 0;
	            // Each "if not null, set null" pair ends with the field null whichever branch
	            // runs, so it has the same effect as a plain null assignment.
	            if (World.slotCache != null) {
	                World.slotCache = null;
	            }
	            World.frameCounter = 0;
	            World.focusIndex = -1;
	            World.focusTarget = -1;
	            // zoneList gets a new two-element Animation2 array whose slots stay null until
	            // something fills them.
	            World.zoneList = new Animation2[2];
	            if (World.zoneCache != null) {
	                World.zoneCache = null;
	            }
	            if (World.zoneRef != null) {
	                World.zoneRef = null;
	            }
	            // pairBuffer and targetBox become fresh zeroed arrays of two and four ints.
	            World.pairBuffer = new int[2];
	            World.targetBox = new int[4];
	            if (World.tileSprites != null) {
	                World.tileSprites = null;
	            }
	            World.spriteX = 0;
	            World.spriteY = 0;
	            if (World.spriteRef != null) {
	                World.spriteRef = null;
	            }
	            World.lastCount = 0;
	            if (World.routeRef != null) {
	                World.routeRef = null;
	            }
	            World.routeCount = 0;
	            if (World.routeCache != null) {
	                World.routeCache = null;
	            }
	            World.routeIndex = 0;
	            if (World.pathRef != null) {
	                World.pathRef = null;
	            }
	            World.pathCount = 0;
	            if (World.pathCache != null) {
	                World.pathCache = null;
	            }
	            World.pathIndex = 0;
	            if (World.pointRef != null) {
	                World.pointRef = null;
	            }
	            World.pointCount = 0;
	            if (World.pointCache != null) {
	                World.pointCache = null;
	            }
	            World.pointIndex = 0;
	            if (World.actorRef != null) {
	                World.actorRef = null;
	            }
	            World.actorCount = 0;
	            if (World.actorCache != null) {
	                World.actorCache = null;
	            }
	            World.actorIndex = 0;
	            // Fresh Vectors replace the event lists. The 10 and 20 are only starting
	            // capacities, and a Vector grows past them when elements are added.
	            World.pendingEvents = new Vector(10);
	            World.eventQueue = new Vector(20);
	            if (World.eventRef != null) {
	                World.eventRef = null;
	            }
	            World.eventCount = 0;
	            if (World.soundRef != null) {
	                World.soundRef = null;
	            }
	            World.soundCount = 0;
	            if (World.soundCache != null) {
	                World.soundCache = null;
	            }
	            World.soundIndex = 0;
	            if (World.musicRef != null) {
	                World.musicRef = null;
	            }
	            World.musicIndex = 0;
	            // The effect, spawn and hit lists also start empty, each with starting capacity
	            // ten.
	            World.effectVector = new Vector(10);
	            World.spawnList = new Vector(10);
	            World.hitList = new Vector(10);
	            if (World.hitRef != null) {
	                World.hitRef = null;
	            }
	            World.hitCount = 0;
	            World.hitIndex = 0;
	            World.scoreValue = 0;
	            World.comboCount = 0;
	            World.bonusValue = 0;
	            World.timeLeft = 0;
	            // maxLives is set to 4 while livesLeft, weaponSlot, weaponTarget and aimIndex go
	            // to -1 and the timers and recoil go to 0.
	            World.maxLives = 4;
	            World.livesLeft = -1;
	            World.weaponSlot = -1;
	            World.weaponAmmo = null;
	            World.weaponTarget = -1;
	            World.reloadTimer = 0;
	            World.aimIndex = -1;
	            World.aimTarget = null;
	            World.recoilValue = 0;
	            if (World.cursorRef != null) {
	                World.cursorRef = null;
	            }
	            World.cursorIndex = -1;
	            if (World.panelRef != null) {
	                World.panelRef = null;
	            }
	            // Thirteen hud Vectors are rebuilt, each empty with a starting capacity of five.
	            World.hudItems = new Vector(5);
	            World.hudLabels = new Vector(5);
	            World.hudIcons = new Vector(5);
	            World.hudBars = new Vector(5);
	            World.hudTexts = new Vector(5);
	            World.hudButtons = new Vector(5);
	            World.hudFrames = new Vector(5);
	            World.hudMarks = new Vector(5);
	            World.hudTimers = new Vector(5);
	            World.hudPopups = new Vector(5);
	            World.hudFlashes = new Vector(5);
	            World.hudTips = new Vector(5);
	            World.hudOverlays = new Vector(5);
	            if (World.menuRef != null) {
	                World.menuRef = null;
	            }
	            if (World.menuCache != null) {
	                World.menuCache = null;
	            }
	            if (World.menuItems != null) {
	                World.menuItems = null;
	            }
	            if (World.menuRoot != null) {
	                World.menuRoot = null;
	            }
	            // menuEnabled is one of the few flags here that is restored to true rather than
	            // false.
	            World.menuEnabled = true;
	            // playerSlots becomes four null Mission references, and missionQueue becomes a
	            // fresh empty Vector.
	            World.playerSlots = new Mission[4];
	            World.missionQueue = new Vector(5);
	            World.missionDone = false;
	            if (World.missionRef != null) {
	                World.missionRef = null;
	            }
	            World.missionIndex = 0;
	            World.missionCnt = 0;
	            // No cinematic runs or waits at a start (World's static block and field give -1).
	            World.cinematicCount = -1;
	            World.pendingCinematic = -1;
	            // bossVisible goes back to true while the other boss flags go to false; bossDamage
	            // and bossArmor become fresh zeroed four-int arrays.
	            World.bossActive = false;
	            World.bossDead = false;
	            World.bossWaiting = false;
	            World.bossPhase = 0;
	            World.bossEnraged = false;
	            World.bossVisible = true;
	            World.bossFinal = false;
	            World.bossDamage = new int[4];
	            World.bossArmor = new int[4];
	            if (World.bossRef != null) {
	                World.bossRef = null;
	            }
	            World.bossTimer = 0;
	            World.bossWave = 0;
	            World.gameOver = false;
	            World.gameWon = false;
	            World.gamePaused = false;
	            if (World.levelRef != null) {
	                World.levelRef = null;
	            }
	            // The level, checkpoint and respawn indices all restart at -1, while saveVersion
	            // is put at 1 and the save and load counters at 0.
	            World.levelIndex = -1;
	            World.levelNext = -1;
	            World.levelPrev = -1;
	            World.levelStart = -1;
	            World.levelEnd = -1;
	            World.checkpoint = -1;
	            World.respawnPoint = -1;
	            World.canSave = true;
	            World.saveSlot = 0;
	            World.saveCount = 0;
	            World.saveVersion = 1;
	            World.loadCount = 0;
	            World.loadSlot = 0;
	            // primaryData is a fresh zeroed array of 154 bytes; loadData and saveBuffer are
	            // set to null, so they hold no array until something assigns one.
	            World.primaryData = new byte[154];
	            World.loadData = null;
	            World.saveBuffer = null;
	            World.lastSaveIndex = -1;
	            World.lastLoadIndex = -1;
	            World.dirtyCount = 0;
	            World.dirtyMark = 0;
	            if (World.dirtyFlags != null) {
	                World.dirtyFlags = null;
	            }
	            if (World.settingsRef != null) {
	                World.settingsRef = null;
	            }
	            if (World.optionsRef != null) {
	                World.optionsRef = null;
	            }
	            // The sound and music flags return to true, vibration to false and volume to 0.
	            World.soundOn = true;
	            World.musicOn = true;
	            World.vibrateOn = false;
	            World.volume = 0;
	            World.langLoaded = false;
	            World.fontLoaded = false;
	            World.fontReady = false;
	            World.fontRef = null;
	            World.imageReady = false;
	            World.imageLoaded = false;
	            World.imageCount = 0;
	            World.imageIndex = 0;
	            if (World.imageCache != null) {
	                World.imageCache = null;
	            }
	            World.textureIndex = 0;
	            World.textureReady = false;
	            World.textureCount = 0;
	            World.textureSlot = 0;
	            if (World.textureRef != null) {
	                World.textureRef = null;
	            }
	            // frameReady is restored to true, while the other frame fields all restart at 0.
	            World.frameIndex = 0;
	            World.frameReady = true;
	            World.frameCount = 0;
	            World.frameDelay = 0;
	            World.frameTime = 0;
	            World.frameTotal = 0;
	            World.frameSkip = 0;
	            World.frameBase = 0;
	            World.frameOffset = 0;
	            if (World.spriteSheet != null) {
	                World.spriteSheet = null;
	            }
	            if (World.spriteMap != null) {
	                World.spriteMap = null;
	            }
	            World.tickCount = 0;
	            World.tickDelay = 0;
	            World.tickTotal = 0;
	            World.tickBase = 0;
	            World.tickOffset = 0;
	            World.tickLimit = 0;
	            World.tickRate = 0;
	            if (World.mapRef != null) {
	                World.mapRef = null;
	            }
	            if (World.mapCache != null) {
	                World.mapCache = null;
	            }
	            // mapData gets the same 154-byte length as primaryData but is a separate array.
	            // mapLoaded is set to true while mapWidth and mapHeight restart at 0.
	            World.mapData = new byte[154];
	            World.mapLoaded = true;
	            World.mapWidth = 0;
	            World.mapHeight = 0;
	            if (World.tileRef != null) {
	                World.tileRef = null;
	            }
	            if (World.tileCache != null) {
	                World.tileCache = null;
	            }
	            if (World.tileSheet != null) {
	                World.tileSheet = null;
	            }
	            // tileIndex restarts at -1 and tileCount at 0; the tile and entity references
	            // around it are all dropped.
	            World.tileIndex = -1;
	            World.tileCount = 0;
	            if (World.entityRef != null) {
	                World.entityRef = null;
	            }
	            if (World.entityCache != null) {
	                World.entityCache = null;
	            }
	            if (World.entityList != null) {
	                World.entityList = null;
	            }
	            // Scroll and camera fields restart at 0, cameraLocked at false and shakeEnabled at
	            // true.
	            World.scrollX = 0;
	            World.scrollY = 0;
	            World.cameraX = 0;
	            World.cameraY = 0;
	            World.cameraZ = 0;
	            World.cameraDelay = 0;
	            World.cameraRate = 0;
	            World.cameraLocked = false;
	            World.shakeTimer = 0;
	            World.shakeEnabled = true;
	            if (World.shakeRef != null) {
	                World.shakeRef = null;
	            }
	            if (World.flashRef != null) {
	                World.flashRef = null;
	            }
	            World.flashTimer = 0;
	            World.flashCount = 0;
	            World.flashIndex = 0;
	            World.flashTarget = -1;
	            World.flashPhase = 0;
	            World.flashData = null;
	            if (World.textRef != null) {
	                World.textRef = null;
	            }
	            World.textVisible = false;
	            World.textDone = false;
	            World.textX = 0;
	            World.textY = 0;
	            World.textTimer = 0;
	            // textSpeed restarts at 100 and textColor at the fixed int -16777216; every other
	            // text field goes to 0 or false.
	            World.textSpeed = 100;
	            World.textPos = 0;
	            World.textColor = -16777216;
	            World.textWidth = 0;
	            World.textHeight = 0;
	            World.textBold = false;
	            World.textItalic = false;
	            World.textAlign = 0;
	            World.textWrap = false;
	            World.textLines = 0;
	            World.textCenter = false;
	            World.textIndex = 0;
	            World.hudVisible = false;
	            World.hudFlash = false;
	            // The four unit arrays all get length 30, so an index valid in one is valid in the
	            // others. unitHealth restarts at 20 and the unit index fields at -1.
	            World.unitX = new int[30];
	            World.unitY = new int[30];
	            World.unitState = new byte[30];
	            World.unitKind = new byte[30];
	            World.unitDead = false;
	            World.unitHealth = 20;
	            World.unitLevel = 0;
	            World.unitXp = 0;
	            World.unitTarget = -1;
	            World.unitGoal = -1;
	            World.unitLast = -1;
	            World.unitNext = -1;
	            World.unitPrev = -1;
	            World.unitSpawned = false;
	            World.unitCount = 0;
	            if (World.unitRef != null) {
	                World.unitRef = null;
	            }
	            World.unitDelay = 0;
	            World.unitTime = 0;
	            World.unitSpeed = 0;
	            World.unitRange = 0;
	            World.unitPower = 0;
	            World.unitArmor = 0;
	            World.unitBonus = 0;
	            World.unitMult = 0;
	            World.unitFocus = -1;
	            if (World.unitCache != null) {
	                World.unitCache = null;
	            }
	            if (World.unitRoster != null) {
	                World.unitRoster = null;
	            }
	            if (World.unitPool != null) {
	                World.unitPool = null;
	            }
	            // ammoMax, ammoSlots and reloadMax get 19, a fresh 24-int array and 4; the running
	            // ammo and reload counters go to 0.
	            World.ammoMax = 19;
	            World.ammoCount = 0;
	            World.ammoSlots = new int[24];
	            if (World.ammoRef != null) {
	                World.ammoRef = null;
	            }
	            World.reloadMax = 4;
	            World.reloadCount = 0;
	            World.reloadTime = 0;
	            World.reloadDelay = 0;
	            // All thirteen numbered sound flags are cleared.
	            World.soundFlag1 = false;
	            World.soundFlag2 = false;
	            World.soundFlag3 = false;
	            World.soundFlag4 = false;
	            World.soundFlag5 = false;
	            World.soundFlag6 = false;
	            World.soundFlag7 = false;
	            World.soundFlag8 = false;
	            World.soundFlag9 = false;
	            World.soundFlag10 = false;
	            World.soundFlag11 = false;
	            World.soundFlag12 = false;
	            World.soundFlag13 = false;
	            int[][] linkTable = World.linkTable;
	            World.linkCounts = new int[1];
            	String[] labelTable = World.labelTable;
	            World.labelWidths = new int[13];
	            World.labelIndex = 0;
	            // timeStamps and timeDeltas are rebuilt as matching arrays of eight longs;
	            // totalTime restarts at 0L with timeRunning off.
	            World.timeStamps = new long[8];
	            World.timeDeltas = new long[8];
	            World.totalTime = 0L;
	            World.timeRunning = false;
	            // palette gets a new four-int array of fixed values, replacing any array that was
	            // changed since the last start.
	            World.palette = new int[] {2644, 1451, 1559, 373};
	            // buffer is a fresh zeroed array of 20480 bytes (20 × 1024), allocated again on
	            // every reset.
	            World.buffer = new byte[20480];
	            if (World.bufferRef != null) {
	                World.bufferRef = null;
	            }
	            World.bufferReady = false;
	            if (World.bufferCache != null) {
	                World.bufferCache = null;
	            }
	            World.streamOpen = false;
	            World.streamPos = 0;
	            if (World.streamRef != null) {
	                World.streamRef = null;
	            }
	            // streamId restarts at -1 while the other stream fields go to 0 or false.
	            World.streamId = -1;
	            World.streamDone = false;
	            World.streamBytes = 0;
	            // All ten numbered media references are dropped.
	            if (World.mediaRef1 != null) {
	                World.mediaRef1 = null;
	            }
	            if (World.mediaRef2 != null) {
	                World.mediaRef2 = null;
	            }
	            if (World.mediaRef3 != null) {
	                World.mediaRef3 = null;
	            }
	            if (World.mediaRef4 != null) {
	                World.mediaRef4 = null;
	            }
	            if (World.mediaRef5 != null) {
	                World.mediaRef5 = null;
	            }
	            if (World.mediaRef6 != null) {
	                World.mediaRef6 = null;
	            }
	            if (World.mediaRef7 != null) {
	                World.mediaRef7 = null;
	            }
	            if (World.mediaRef8 != null) {
	                World.mediaRef8 = null;
	            }
	            if (World.mediaRef9 != null) {
	                World.mediaRef9 = null;
	            }
	            if (World.mediaRef10 != null) {
	                World.mediaRef10 = null;
	            }
	            World.mediaReady = false;
	            if (World.mediaCache != null) {
	                World.mediaCache = null;
	            }
	            World.mediaLoop = false;
	            World.mediaPaused = false;
	            World.mediaEnabled = true;
	            World.mediaVolume = 0;
	            World.mediaPan = 0;
	            World.mediaPlaying = 0;
	            // mediaEnabled and mediaActive go back to true and mediaCount to 1, while the
	            // other media counters and flags restart at 0 or false.
	            World.mediaActive = true;
	            World.mediaList = null;
	            World.mediaCount = 1;
	            World.mediaIndex = 0;
	            World.mediaTimer = 0;
	            World.mediaStart = 0;
	            World.mediaEnd = 0;
	            World.mediaRepeat = 0;
	            World.mediaFade = 0;
	            World.mediaMuted = false;
	            World.gridX = 0;
	            World.gridY = 0;
	            // The grid sizes and edges take the fixed values 40, 60, 150 and 180, while the
	            // grid position and bookkeeping fields restart at 0.
	            World.gridWidth = 40;
	            World.gridHeight = 60;
	            World.gridLeft = 150;
	            World.gridRight = 180;
	            World.gridTop = 0;
	            World.gridBottom = 0;
	            World.gridCell = 0;
	            World.gridRow = 0;
	            World.gridCol = 0;
	            World.gridMin = 0;
	            World.gridMax = 0;
	            World.gridMark = 0;
	            World.gridDirty = false;
	            World.scoreBonus = 0;
	            World.scoreMulti = 0;
	            World.scoreLast = 0;
	            World.scoreBest = 0;
	            World.scoreTotal = 0;
	            World.scoreDelta = 0;
	            // scoreBreakdown becomes a fresh four-int array, and every score and combo counter
	            // restarts at 0.
	            World.scoreBreakdown = new int[4];
	            World.comboTimer = 0;
	            World.comboBonus = 0;
	            World.comboStreak = 0;
	            World.comboMax = 0;
	            World.comboLast = 0;
	            World.comboFlag = 0;
	            World.comboActive = false;
	            if (World.comboRef != null) {
	                World.comboRef = null;
	            }
	            if (World.comboCache != null) {
	                World.comboCache = null;
	            }
	            if (World.comboList != null) {
	                World.comboList = null;
	            }
	            if (World.comboItems != null) {
	                World.comboItems = null;
	            }
	            if (World.comboSlots != null) {
	                World.comboSlots = null;
	            }
	            World.ratingValue = 0;
	            World.ratingIndex = -1;
	            World.ratingLast = -1;
	            World.ratingCount = 0;
	            World.ratingTotal = 0;
	            World.ratingBonus = 0;
	            World.ratingMulti = 0;
	            World.ratingDelta = 0;
	            World.ratingBase = 0;
	            if (World.ratingRef != null) {
	                World.ratingRef = null;
	            }
	            World.titleText = "";
	            World.subtitleText = "";
	            // titleWidth and titleGap take 60 and 18; the other title fields restart empty,
	            // null or at 0.
	            World.titleWidth = 60;
	            World.titleGap = 18;
	            World.titleAlpha = 0;
	            World.titleTimer = 0;
	            World.titleRef = null;
	            World.titleIndex = 0;
	            World.titleDone = false;
	            World.infoSlot = 0;
	            if (World.infoRef != null) {
	                World.infoRef = null;
	            }
	            World.infoList = null;
	            // infoWidth is the only info field given a non-zero value, 190.
	            World.infoWidth = 190;
	            World.infoTimer = 0;
	            World.infoX = 0;
	            World.infoY = 0;
	            World.infoCount = 0;
	            World.infoFlag = 0;
	            if (World.infoCache != null) {
	                World.infoCache = null;
	            }
	            World.infoLeft = 0;
	            World.infoRight = 0;
	            World.infoTop = 0;
	            World.infoBottom = 0;
	            World.infoStep = 0;
	            if (World.infoItems != null) {
	                World.infoItems = null;
	            }
	            World.infoLength = 0;
	            World.briefingText = null;
	            World.briefingList = null;
	            World.briefingRef = null;
	            World.briefingCache = null;
	            World.briefingItems = null;
	            // The eight route arrays are all rebuilt at length 15, so an index below 15 is in
	            // range for each of them; routeTotal restarts at 0.
	            World.routes = new Route[15];
	            World.routeStartX = new int[15];
	            World.routeStartY = new int[15];
	            World.routeEndX = new int[15];
	            World.routeEndY = new int[15];
	            World.routeKind = new byte[15];
	            World.routeSpeed = new int[15];
	            World.routeActive = new boolean[15];
	            World.routeTotal = 0;
	            World.spawnRef = null;
	            World.spawnCache = null;
	            World.spawnIndex = 0;
	            World.spawnTarget = -1;
	            World.spawnDelay = 0;
	            World.spawnTimer = 0;
	            World.spawnRate = 0;
	            World.spawnTotal = 0;
	            World.spawnSlots = null;
	            World.spawnPoints = new int[4];
	            if (World.spawnPoolRef != null) {
	                World.spawnPoolRef = null;
	            }
	            if (World.spawnPoolCache != null) {
	                World.spawnPoolCache = null;
	            }
	            if (World.spawnPoolList != null) {
	                World.spawnPoolList = null;
	            }
	            if (World.spawnPoolItems != null) {
	                World.spawnPoolItems = null;
	            }
	            World.spawnPoolData = null;
	            // spawnPoolIndex and spawnPoolTarget restart at -1, as spawnTarget does above.
	            World.spawnPoolIndex = -1;
	            World.spawnPoolTarget = -1;
	            // spawnPoolBounds is rebuilt as two rows of four ints, each row ending in -1.
	            World.spawnPoolBounds = new int[][]{
	                {0, 0, 0, -1},
	                {0, 0, 0, -1}
	            };
	            World.boundsMin = 0;
	            World.boundsMax = 0;
	            World.boundsIndex = -1;
	            World.boundsTarget = -1;
	            World.boundsLocked = false;
	            // boundsStartX and boundsStartY restart at -1, not 0.
	            World.boundsStartX = -1;
	            World.boundsStartY = -1;
	            World.cursorX = 0;
	            World.cursorY = 0;
	            World.cursorZ = 0;
	            World.cursorDelay = 0;
	            World.cursorList = null;
	            World.cursorCount = 0;
	            World.cursorActive = false;
	            World.cursorVisible = true;
	            World.cursorTimer = 0;
	            World.cursorHint = 0;
            	// stepDelays gets a new five-entry array in rising order: 1, 3, 6, 9, 12.
            	World.stepDelays = new int[] {1, 3, 6, 9, 12};
	            World.stepRef = null;
	            World.stepCache = null;
	            World.stepList = null;
	            World.stepItems = null;
	            World.stepData = null;
	            World.stepRoster = null;
	            World.stepCount = 0;
	            World.stepIndex = 0;
	            World.stepTarget = -1;
	            World.stepLast = -1;
	            World.stepNext = -1;
	            World.stepPrev = -1;
	            World.stepFocus = -1;
	            World.stepGoal = -1;
	            World.stepDone = false;
	            World.stepTimes = new int[20];
	            World.stepFlags = new boolean[20];
	            // stepBuffer is sized from World.stepBufferSize, which this reset does not set, so
	            // it uses whatever value that field already holds. A negative size throws
	            // NegativeArraySizeException, which the catch absorbs, and every later field in
	            // this block is then left unreset.
	            World.stepBuffer = new byte[World.stepBufferSize];
	            World.stepPos = 0;
	            // stepScale restarts at 1 and stepStart at -1, while stepEnd and the other step
	            // counters restart at 0.
	            World.stepScale = 1;
	            World.stepStart = -1;
	            World.stepEnd = 0;
	            World.stepRate = 0;
	            World.stepBase = 0;
	            World.stepOffset = 0;
	            World.stepLimit = 0;
	            World.stepTotal = 0;
	            World.stepMode = 0;
	            World.stepKind = 0;
	            World.stepReady = false;
	            if (World.stepSheet != null) {
	                World.stepSheet = null;
	            }
	            World.stepShorts = new short[4];
	            if (World.stepMap != null) {
	                World.stepMap = null;
	            }
	            World.stepCounter = 0;
	            World.stepSpare = 0;
	            // GameScene's current scene, pending scene and tile map are dropped; moveDelay
	            // restarts at 25 and the other GameScene counters at 0.
	            if (GameScene.currentScene != null) {
	                GameScene.currentScene = null;
	            }
	            GameScene.paused = false;
	            GameScene.loaded = false;
	            GameScene.energy = 0;
	            GameScene.gold = 0;
	            GameScene.pendingScene = null;
	            GameScene.wasHit = false;
	            GameScene.timer = 0;
	            if (GameScene.tileMap != null) {
	                GameScene.tileMap = null;
	            }
	            GameScene.stage = 0;
	            GameScene.moveDelay = 25;
	            GameScene.heat = 0;

	            // directions holds four unit steps, in the order negative first axis, positive
	            // first axis, negative second axis, positive second axis. It is rebuilt as a new
	            // array, so any change made to the old one is discarded.
	            EnemyUnit.directions = new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
	            if (EnemyUnit.enemyRef != null) {
	                EnemyUnit.enemyRef = null;
	            }
	            if (EnemyUnit.enemyCache != null) {
	                EnemyUnit.enemyCache = null;
	            }
	            EnemyUnit.enemyList = new Vector(10);
	            EnemyUnit.enemyQueue = new Vector(10);
	            EnemyUnit.enemyTarget = -1;
	            // enemyDelay restarts at 500 while enemyTarget and enemyLast go to -1; the enemy
	            // lists become fresh empty Vectors.
	            EnemyUnit.enemyDelay = 500;
	            EnemyUnit.enemyIndex = 0;
	            if (EnemyUnit.enemyRoute != null) {
	                EnemyUnit.enemyRoute = null;
	            }
	            if (EnemyUnit.enemyPath != null) {
	                EnemyUnit.enemyPath = null;
	            }
	            EnemyUnit.enemyScore = 0;
	            EnemyUnit.enemyLast = -1;
	            EnemyUnit.enemyDead = false;
	            EnemyUnit.enemyCount = 0;
	            // SpawnManager loses its entity list, and all its counters restart at 0.
	            if (SpawnManager.allEntities != null) {
	                SpawnManager.allEntities = null;
	            }
	            SpawnManager.allEntityCount = 0;
	            SpawnManager.lastSpawnTick = 0;
	            SpawnManager.activeSpawnCount = 0;
	            SpawnManager.spawnCooldown = 0;


	            // The Entity scratch arrays are replaced with zeroed arrays of four, two and four
	            // ints.
	            Entity.tempQuad = new int[4];
	            Entity.tempPair = new int[2];
	            Entity.tempRect = new int[4];
	            // idleCounter is copied from idleLimit, which this reset does not change, so the
	            // counter starts from the limit's current value.
	            Entity.idleCounter = Entity.idleLimit;
	            Entity.savedGroup = -1;

	            // initTables runs only on this reset path; on a first start the LevelDataTables
	            // fields keep whatever values that class assigns them itself. It sits inside the
	            // try, so an exception earlier in the block skips it too.
	            initTables();
			        
			    
			    // Mission's shared counters and flags restart; label becomes an empty string and
			    // lastTarget and firstMission become null.
			    Mission.primaryDoneCount = 0;
			    Mission.busy = false;
			    Mission.label = "";
			    Mission.pendingReward = 0;
			    Mission.lastTarget = null;
			    Mission.firstMission = null;

			    // Unit's frame, sprite, sheet, palette and map references are dropped, and its
			    // counters and flags restart at 0 and false.
			    Unit.unitBase = 0;
			    Unit.unitActive = false;
			    if (Unit.unitFrames != null) Unit.unitFrames = null;
			    if (Unit.unitSprites != null) Unit.unitSprites = null;
			    if (Unit.unitSheet != null) Unit.unitSheet = null;
			    if (Unit.unitPalette != null) Unit.unitPalette = null;
			    if (Unit.unitMap != null) Unit.unitMap = null;
			    Unit.unitLocked = false;
			    Unit.unitTimer = 0;
			    // Each of the three offset tables holds three pairs. The first two pairs differ
			    // only in the sign of their first value, and the third has a zero first value and
			    // a negative second value. The magnitudes are 12 and 10 in A, 7 and 5 in B, and 4
			    // and 3 in C, written in hex.
			    Unit.unitOffsetsA = new short[][]{{-0xC,0},{0xC,0},{0,-0xA}};
			    Unit.unitOffsetsB = new short[][]{{-0x7,0},{0x7,0},{0,-0x5}};
			    Unit.unitOffsetsC = new short[][]{{-0x4,0},{0x4,0},{0,-0x3}};
			    // unitBoxes is three rows of six shorts, each value being 0, 4 or -4.
			    Unit.unitBoxes = new short[][]{{-0x4,-0x4,-0x4,0x4,0x0,0x0},{0x0,0x0,0x4,0x4,0x4,-0x4},{0x0,0x0,0x4,-0x4,-0x4,-0x4}};
			    Unit.unitReady = false;
			    Unit.unitIndex = 0;
			    Unit.unitCounter = 0;
	        } catch (Exception ex) {
	            // Catching here means a failed reset never stops the engine from being built on
	            // the lines below.
	            new StringBuffer(" # ----- Exception reset ").append(ex);
	        }
	    }
	    // The new World is stored in engine before initOnce runs, so if initOnce throws, engine
	    // stays non-null and later startApp calls do not retry the build.
	    engine = new World(this, ClassicControls.getInstance(this));
	    engine.initOnce();
	}
    }
    
    /**
     * Pausing does nothing here: the engine and all static state stay as they are.
     */
    @Override
    protected final void pauseApp() {
    }
    
    /**
     * Marks the static state for reset and, if an engine exists, releases World's sounds and
     * resets GLLib before dropping the engine, so the next startApp rebuilds both the statics and
     * the World.
     */
    @Override
    protected final void destroyApp() {
        // Set before the engine check, so even a destroy with no engine forces the reset on the
        // next start.
        needsReset = true;
	if (engine != null) {
		World.releaseSounds();
	    GLLib.resetState();
	    // Cleared last; until this line runs, startApp's null check still sees the old engine.
	    engine = null;
	}
    }
    
    /**
     * Assigns fresh arrays to every LevelDataTables definition table. Each row in every table here
     * holds five shorts, and each table's first row begins with 0. Many rows end in -1 or 0, and
     * in others the fifth value equals the first value of another row in the same table. For
     * example, in entityDefsA the row starting 1001 ends with 1002, and a row starting 1002
     * exists.
     */
    private static void initTables() {
        // Following the fifth values from the row starting 1027 gives 1028, then 1029, then 1000,
        // whose row ends in -1. Likewise the rows starting 1052, 1053, 1054 and 1056 all end with
        // 1055, and the 1055 row ends with -1.
        LevelDataTables.entityDefsA = new short[][] {
				{ 0, 0, 0, 0, -1 },
				{ 1, 4, 0, 6, -1 },
				{ 2, 4, 0, 6, -1 },
				{ 1057, 4, 0, 6, -1 },
				{ 6, 36, 0, 0, 0 },
				{ 1005, 0, 0, 0, -1 },
				{ 1006, 0, 0, 0, -1 },
				{ 1007, 40, 0, 0, 0 },
				{ 1009, 0, 0, 30, -1 },
				{ 7, 40, 0, 0, -1 },
				{ 1052, 396, 0, 0, 1055 },
				{ 1053, 398, 0, 0, 1055 },
				{ 1054, 533, 0, 0, 1055 },
				{ 1055, 535, 0, 0, -1 },
				{ 1056, 539, 0, 0, 1055 },
				{ 1001, 12, 0, 0, 1002 },
				{ 1002, 20, 0, 0, -1 },
				{ 1003, 20, 3, 0, -1 },
				{ 1004, 28, 0, 0, 1002 },
				{ 1018, 20, 0, 0, -1 },
				{ 1012, 408, 0, 0, 1013 },
				{ 1013, 416, 0, 0, -1 },
				{ 1014, 424, 0, 0, -1 },
				{ 1015, 400, 0, 0, -1 },
				{ 1016, 4, 0, 5, -1 },
				{ 1017, 36, 0, 0, 0 },
				{ 19, 44, 0, -8, 0 },
				{ 1000, 0, 0, 0, -1 },
				{ 1023, 0, 0, 0, -1 },
				{ 1024, 374, 0, 0, 1000 },
				{ 1025, 386, 0, 0, 1000 },
				{ 1026, 360, 0, 0, 1000 },
				{ 1027, 288, 0, 0, 1028 },
				{ 1028, 296, 0, 0, 1029 },
				{ 1029, 304, 0, 0, 1000 },
				{ 1032, 328, 0, 0, 1006 },
				{ 1047, 392, 0, 2, -1 },
				{ 1033, 72, 0, 6, 0 },
				{ 1034, 92, 0, 6, -1 },
				{ 1035, 52, 0, 0, 0 },
				{ 1037, 460, 0, 0, 1000 },
				{ 1038, 468, 0, 0, 1000 },
				{ 1039, 476, 0, 0, 1000 },
				{ 1040, 484, 0, 0, 1000 },
				{ 1043, 492, 0, 0, 1000 },
				{ 1044, 500, 0, 0, 1000 },
				{ 1049, 0, 0, 0, -1 },
				{ 1036, 541, 0, 0, 0 },
				{ 18, 44, 0, -8, 1045 },
				{ 1045, 56, 0, 0, 0 }};
		// The fourth value -32768 used in many rows is Short.MIN_VALUE, the smallest value a short
		// can hold. The first value 13 appears in two rows, one ending in 0 and one in -1, so
		// first values are not unique in this table. Following the fifth values from 1013 gives
		// 1014, then 1015, then 1000, which ends in -1.
		LevelDataTables.entityDefsB = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 1000, 0, 0, 0, -1 },
                { 1001, 24, 0, -32768, -1 },
                { 1002, 16, 0, -32768, -1 },
                { 1003, 8, 0, -32768, -1 },
                { 1004, 24, 30, -32768, -1 },
                { 1005, 0, 0, 0, 1000 },
                { 1006, 204, 0, 12, 1002 },
                { 1008, 120, 0, 0, 1000 },
                { 1010, 128, 0, 0, 1000 },
                { 1009, 144, 0, 0, 1000 },
                { 2, 16, 0, -32768, -1 },
                { 1011, 0, 0, 0, -1 },
                { 1012, 0, 0, 0, -1 },
                { 1013, 96, 0, 0, 1014 },
                { 1014, 104, 0, 0, 1015 },
                { 1015, 112, 0, 0, 1000 },
                { 1, 16, 0, 0, -1 },
                { 13, 0, 0, 0, 0 },
                { 1016, 96, 0, 0, -1 },
                { 1017, 48, 0, 0, -1 },
                { 1018, 96, 0, 0, -1 },
                { 1019, 24, 0, -32768, -1 },
                { 1020, 24, 0, -32768, -1 },
                { 1021, 0, 0, 0, -1 },
                { 13, 0, 0, 0, -1 },
                { 1024, 72, 0, -32768, 1001 },
                { 1025, 64, 0, -32768, 1001 },
                { 1026, 88, 0, -32768, 1002 },
                { 1027, 80, 0, -32768, 1002 },
                { 1028, 24, 0, 0, -1 }};
		// Three rows, those starting 1046, 1048 and 1051, end with their own first value.
		LevelDataTables.entityDefsC = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 2, 456, 0, 2, -1 },
                { 8, 0, 0, 0, -1 },
                { 16, 4, 0, 5, -1 },
                { 6, 36, 0, 0, 0 },
                { 7, 40, 0, 0, -1 },
                { 2001, 4, 30, 2, -1 },
                { 1007, 4, 0, 0, -1 },
                { 1008, 4, 0, 0, -1 },
                { 1046, 532, 0, 0, 1046 },
                { 1048, 532, 0, 0, 1048 },
                { 1051, 73, 0, 0, 1051 },
                { 1035, 52, 0, 0, 0 },
                { 1036, 541, 0, 0, 0 },
                { 13, 0, 0, 0, -1 }};
		// singleEntityDef holds exactly one row.
		LevelDataTables.singleEntityDef = new short[][] { { 0, 73, 0, 0, -1 } };
		// entityDefsD and defsS share most rows but differ in several. The row starting 2 has
		// second value 4 here and 456 in defsS. The row starting 19 reads 44, 0, -8 here against
		// 0, 0, 0 there. Only entityDefsD has the rows starting 18 and 1045.
		LevelDataTables.entityDefsD = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 3, 4, 0, 2, -1 },
                { 4, 4, 0, 5, -1 },
                { 2, 4, 0, 5, -1 },
                { 1005, 0, 0, 0, -1 },
                { 1001, 12, 0, 0, 1002 },
                { 1002, 20, 0, 0, -1 },
                { 1003, 20, 3, 0, -1 },
                { 1004, 28, 0, 0, 1002 },
                { 1006, 0, 0, 0, -1 },
                { 6, 36, 0, 0, 0 },
                { 7, 40, 0, 0, -1 },
                { 1007, 0, 0, 0, -1 },
                { 1008, 4, 0, 0, -1 },
                { 13, 0, 0, 0, -1 },
                { 16, 4, 0, 6, -1 },
                { 1010, 51, 0, 0, -1 },
                { 1011, 51, 0, 0, -1 },
                { 1042, 92, 0, 2, -1 },
                { 1000, 0, 0, 0, -1 },
                { 19, 44, 0, -8, 0 },
                { 1052, 396, 0, 0, 1055 },
                { 1055, 535, 0, 0, 0 },
                { 1032, 328, 0, 0, 13 },
                { 1047, 392, 0, 2, -1 },
                { 1050, 49, 0, 0, -1 },
                { 1035, 52, 0, 0, 0 },
                { 18, 44, 0, -8, 1045 },
                { 1045, 56, 0, 0, 0 },
                { 1036, 541, 0, 0, 0 }};
		// Following the fifth value from the 1000 row reaches 1001, whose row ends in -1.
		LevelDataTables.tinyEntityDefs = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 1000, 1, 0, 10, 1001 },
                { 1001, 2, 0, 10, -1 }};
		// The rows starting 1004 and 13 both end with 1003, and the 1003 row ends with -1.
		LevelDataTables.entityDefsE = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 1, 4, 0, 15, -1 },
                { 5, 8, 0, 0, -1 },
                { 6, 16, 0, 0, 0 },
                { 7, 20, 0, 0, -1 },
                { 17, 24, 0, 0, -1 },
                { 2, 4, 0, 15, -1 },
                { 1002, 4, 0, 15, -1 },
                { 1004, 12, 0, 12, 1003 },
                { 13, 48, 0, 0, 1003 },
                { 1005, 4, 0, 15, -1 },
                { 1006, 0, 0, 0, -1 },
                { 1003, 0, 0, 0, -1 },
                { 18, 16, 0, -3, 0 }};
		// defsF, and defsG below, carry -1 as the second value in every row, unlike most tables
		// here.
		LevelDataTables.defsF = new short[][] {
                { 0, -1, 0, 0, -1 },
                { 1, -1, 0, 1, -1 },
                { 7, -1, 0, 0, -1 }};
		LevelDataTables.defsG = new short[][] {
                { 0, -1, 0, 0, -1 },
                { 1000, -1, 0, 0, -1 },
                { 1001, -1, 0, 0, -1 }};
		// defsH, defsI and defsJ hold largely the same rows, but defsJ lists the rows starting 2,
		// 3 and 4 in a different order. In defsH the row starting 2 reads 456, 0, 2 where defsI
		// and defsJ read 4, 0, 5. The 1045 row ends in 4 in defsH and defsJ but in 0 in defsI.
		LevelDataTables.defsH = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 3, 4, 0, 5, -1 },
                { 4, 4, 0, 5, -1 },
                { 2, 456, 0, 2, -1 },
                { 1005, 0, 0, 0, -1 },
                { 1001, 12, 0, 0, 1002 },
                { 1002, 20, 0, 0, -1 },
                { 1003, 20, 3, 0, -1 },
                { 1004, 28, 0, 0, 1002 },
                { 6, 36, 0, 0, 0 },
                { 7, 40, 0, 0, -1 },
                { 13, 0, 0, 0, -1 },
                { 18, 44, 0, -8, 1045 },
                { 1019, 0, 0, 0, -1 },
                { 19, 44, 0, -8, 0 },
                { 8, 0, 0, 0, -1 },
                { 1045, 56, 0, 0, 4 },
                { 1047, 392, 0, 2, -1 },
                { 1036, 541, 0, 0, 0 }};
		LevelDataTables.defsI = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 3, 4, 0, 5, -1 },
                { 4, 4, 0, 5, -1 },
                { 2, 4, 0, 5, -1 },
                { 1005, 0, 0, 0, -1 },
                { 1001, 12, 0, 0, 1002 },
                { 1002, 20, 0, 0, -1 },
                { 1003, 20, 3, 0, -1 },
                { 1004, 28, 0, 0, 1002 },
                { 6, 36, 0, 0, 0 },
                { 7, 40, 0, 0, -1 },
                { 13, 0, 0, 0, -1 },
                { 18, 44, 0, -8, 1045 },
                { 1019, 0, 0, 0, -1 },
                { 19, 44, 0, -8, 0 },
                { 8, 0, 0, 0, -1 },
                { 1045, 56, 0, 0, 0 },
                { 1052, 396, 0, 0, 1055 },
                { 1055, 535, 0, 0, 0 },
                { 1047, 392, 0, 2, -1 },
                { 1036, 541, 0, 0, 0 }};
		LevelDataTables.defsJ = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 4, 4, 0, 5, -1 },
                { 2, 4, 0, 5, -1 },
                { 3, 4, 0, 5, -1 },
                { 1005, 0, 0, 0, -1 },
                { 1001, 12, 0, 0, 1002 },
                { 1002, 20, 0, 0, -1 },
                { 1003, 20, 3, 0, -1 },
                { 1004, 28, 0, 0, 1002 },
                { 6, 36, 0, 0, 0 },
                { 7, 40, 0, 0, -1 },
                { 13, 0, 0, 0, -1 },
                { 18, 36, 0, -8, 1045 },
                { 1045, 56, 0, 0, 4 },
                { 1006, 0, 0, 0, -1 },
                { 19, 44, 0, -8, 0 },
                { 1052, 396, 0, 0, 1055 },
                { 1055, 535, 0, 0, 0 },
                { 1047, 392, 0, 2, -1 },
                { 1036, 541, 0, 0, 0 }};
		// defsK and defsL below are identical except for the last row, whose fifth value is 0 here
		// and -1 in defsL.
		LevelDataTables.defsK = new short[][] {
                { 0, 8, 0, 0, -1 },
                { 3, 12, 0, 2, -1 },
                { 4, 12, 0, 5, -1 },
                { 2, 16, 0, 2, -1 },
                { 1005, 8, 0, 0, -1 },
                { 6, 8, 0, 0, 0 },
                { 7, 24, 0, 0, -1 },
                { 13, 8, 0, 0, -1 },
                { 18, 28, 0, -8, 1045 },
                { 19, 28, 0, -8, 0 },
                { 1045, 32, 0, 0, 4 },
                { 8, 8, 0, 0, 0 }};
		LevelDataTables.defsL = new short[][] {
                { 0, 8, 0, 0, -1 },
                { 3, 12, 0, 2, -1 },
                { 4, 12, 0, 5, -1 },
                { 2, 16, 0, 2, -1 },
                { 1005, 8, 0, 0, -1 },
                { 6, 8, 0, 0, 0 },
                { 7, 24, 0, 0, -1 },
                { 13, 8, 0, 0, -1 },
                { 18, 28, 0, -8, 1045 },
                { 19, 28, 0, -8, 0 },
                { 1045, 32, 0, 0, 4 },
                { 8, 8, 0, 0, -1 }};
		// Every row in defsM has 36 as its second value except the row starting 7, which has 48.
		LevelDataTables.defsM = new short[][] {
                { 0, 36, 0, 0, -1 },
                { 3, 36, 0, 5, -1 },
                { 4, 36, 0, 0, -1 },
                { 2, 36, 0, 2, -1 },
                { 1005, 36, 0, 0, -1 },
                { 6, 36, 0, 0, 0 },
                { 7, 48, 0, 0, -1 },
                { 13, 36, 0, 0, -1 },
                { 18, 36, 0, -8, 1045 },
                { 8, 36, 0, 0, -1 }};
		// Second values here are 61 or 65, except the row starting 4, which has 36.
		LevelDataTables.defsN = new short[][] {
                { 0, 61, 0, 0, -1 },
                { 8, 61, 0, 0, -1 },
                { 3, 61, 0, 5, -1 },
                { 4, 36, 0, 0, -1 },
                { 2, 61, 0, 2, -1 },
                { 1005, 65, 0, 0, -1 },
                { 6, 65, 0, 0, 0 },
                { 7, 65, 0, 0, -1 },
                { 13, 61, 0, 0, -1 },
                { 18, 65, 0, -8, 1045 }};
		LevelDataTables.defsO = new short[][] {
                { 0, 9, 0, 0, -1 },
                { 1, 13, 0, 4, -1 },
                { 4, 13, 0, 4, -1 }};
		// The row starting 7 ends with 17, and the 17 row ends with -1.
		LevelDataTables.defsP = new short[][] {
                { 0, 32, 0, 0, -1 },
                { 1, 28, 0, 4, -1 },
                { 4, 28, 0, 4, -1 },
                { 7, 36, 0, 0, 17 },
                { 17, 40, 0, 0, -1 }};
		// Only the row starting 2003 has -1 as its second value.
		LevelDataTables.defsQ = new short[][] {
                { 0, 7, 0, 0, -1 },
                { 2001, 7, 0, 8, -1 },
                { 2002, 12, 0, 0, -1 },
                { 2003, -1, 0, 0, -1 }};
		LevelDataTables.defsR = new short[][] {
                { 0, 13, 0, 0, -1 },
                { 10, 14, 0, 0, -1 }};
		// Beyond the differences from entityDefsD noted there, the row starting 16 has fourth
		// value 2 here and 6 in entityDefsD.
		LevelDataTables.defsS = new short[][] {
                { 0, 0, 0, 0, -1 },
                { 3, 4, 0, 2, -1 },
                { 4, 4, 0, 5, -1 },
                { 2, 456, 0, 5, -1 },
                { 1005, 0, 0, 0, -1 },
                { 1001, 12, 0, 0, 1002 },
                { 1002, 20, 0, 0, -1 },
                { 1003, 20, 3, 0, -1 },
                { 1004, 28, 0, 0, 1002 },
                { 1006, 0, 0, 0, -1 },
                { 6, 36, 0, 0, 0 },
                { 7, 40, 0, 0, -1 },
                { 1007, 0, 0, 0, -1 },
                { 1008, 4, 0, 0, -1 },
                { 13, 0, 0, 0, -1 },
                { 16, 4, 0, 2, -1 },
                { 1010, 51, 0, 0, -1 },
                { 1011, 51, 0, 0, -1 },
                { 1042, 92, 0, 2, -1 },
                { 1000, 0, 0, 0, -1 },
                { 19, 0, 0, 0, 0 },
                { 1052, 396, 0, 0, 1055 },
                { 1055, 535, 0, 0, 0 },
                { 1032, 328, 0, 0, 13 },
                { 1047, 392, 0, 2, -1 },
                { 1050, 49, 0, 0, -1 },
                { 1035, 52, 0, 0, 0 },
                { 1036, 541, 0, 0, 0 }};
		// defsT, like singleEntityDef, is a single row, but every value apart from the final -1 is
		// 0.
		LevelDataTables.defsT = new short[][] { { 0, 0, 0, 0, -1 } };
	}
}
