/*
 * Runs the life cycle of one Game held in static fields: construction reloads the tile map,
 * startApp builds a Game and hands it to a thread or to the controls callback, and destroyApp
 * shuts it down. The two calls pair through core and resetRequested, so a startApp after a
 * destroyApp first restores the Actor, TextScroller, Game and PlayerActor statics and only then
 * builds the next Game. MathUtil setup and the hand-off run only while MathUtil.initState is
 * negative; once they set it to 0, a later startApp builds a Game but skips both unless initState
 * is lowered again.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.ClassicControls;

import app.obrora.display.Display2;

import java.lang.reflect.Array;
import java.util.Random;

/**
 * Entry point that owns the running Game. The Game and most game state are held in static fields,
 * so they outlive this object and are only reset by startApp after a destroyApp.
 */
public class GloftSPHO extends Display2 {
   /**
    * Public and static, and not among the fields restored in startApp, so its value carries over
    * from one Game to the next; this class never writes it.
    */
   public static boolean paused = false;
   /**
    * This is static, so it survives a new GloftSPHO instance. Non-null means a Game has been built
    * and destroyApp has not yet torn it down.
    */
   private static Game core;
   /**
    * destroyApp sets this and the next startApp clears it. While it is set, that startApp resets
    * the static game state before building a new Game.
    */
   private static boolean resetRequested = false;
   /**
    * Assigned in every constructor, so it refers to the most recently built object; neither the
    * reset in startApp nor destroyApp clears it.
    */
   public static GloftSPHO instance;

   /**
    * Sets instance before touching TileMap, then clears and reloads the tiles for every new
    * instance, even while a Game from an earlier instance is still held in the static core.
    */
   public GloftSPHO() {
      instance = this;
      TileMap.clearTiles();
      TileMap.loadTiles();
   }

   /**
    * Builds and starts the Game only when none exists, so calls made while a game runs do nothing.
    * After a destroyApp, the statics of Actor, TextScroller, Game and PlayerActor are first put
    * back to their starting values, because they persist in the process.
    */
   @Override
   protected final void startApp() {
      // core is cleared only in destroyApp, so all startApp calls between two destroys share one
      // Game.
      if (core == null) {
         // Restore the static state left over from a previous session before starting again
         if (resetRequested) {
            // Cleared before the resets start, so this block runs once per destroyApp even if one
            // of the assignments below throws.
            resetRequested = false;
            try {
               // Each array field gets a new array instead of having its elements cleared, so any
               // caller that kept a reference to the old array still sees its old contents.
               Actor.actorList2 = new Position[1000];
               Actor.actorCount = 0;
               Actor.chargeTimer = 0;
               Actor.levelOffset = 0;
               // Guarded assignments like this one leave the field null whether or not it was set,
               // so every guarded field in this block ends the reset as null.
               if (Actor.pathBuffer != null) {
                  Actor.pathBuffer = null;
               }

               // The count goes to 0 together with a new 500-entry buffer, so neither the count
               // nor the buffer contents carry anything from the previous session.
               Actor.commandCount = 0;
               Actor.commandBuffer = new short[500];
               Actor.frameRect = new int[4];
               Actor.needsReset = false;
               // Array.newInstance(int.class, 30, 4) gives the same 30 by 4 array as new
               // int[30][4], with every cell 0 and each row its own array; Game.stageTable below
               // is rebuilt with the same shape.
               Actor.boundsHistory = (int[][])Array.newInstance(int.class, 30, 4);
               Actor.pathCount = 0;
               Actor.cooldown = 0;
               Actor.attackTimer = 0;
               Actor.cursorX = 0;
               Actor.cursorY = 0;
               Actor.effectCount = 0;
               Actor.attackDir = 0;
               Actor.spawnGap = 0;
               Actor.activeCount2 = 0;
               Actor.gameMode = 0;
               if (Actor.pathNodes != null) {
                  Actor.pathNodes = null;
               }

               Actor.activeCount = 0;
               Actor.actionTimer = 0;
               Actor.srcX = 0;
               Actor.srcY = 0;
               Actor.dstX = 0;
               Actor.cameraTop = 0;
               Actor.midX = 0;
               Actor.midY = 0;
               Actor.animSteps = 0;
               Actor.offsetX = 0;
               Actor.offsetY = 0;
               Actor.offsetStep = 0;
               if (Actor.squadGroups != null) {
                  Actor.squadGroups = null;
               }

               // The 50 slots all start null; Game.actorList later gets 60 slots, so the two actor
               // lists differ in capacity after every reset.
               Actor.actorList = new Actor[50];
               Actor.lastSlot = 0;
               Actor.costWeights = new int[7];
               if (Actor.focusActor != null) {
                  Actor.focusActor = null;
               }

               Actor.score = 0;
               // Not zeroed like its neighbours: the cap returns to 10000 while score goes to 0.
               Actor.scoreCap = 10000;
               Actor.messageTimer = 0;
               if (Actor.attackTable != null) {
                  Actor.attackTable = null;
               }

               Actor.trailBuffer = new int[20];
               // Of TextScroller, this reset touches only the spacing, set to 4, and both layers,
               // set to null.
               TextScroller.frameSpacing = 4;
               TextScroller.activeLayer = null;
               TextScroller.backLayer = null;
               // Both flags are set before the new Game is constructed further down, so that
               // constructor sees stateReset true and running false together.
               Game.stateReset = true;
               Game.running = false;
               if (Game.mapCache != null) {
                  Game.mapCache = null;
               }

               if (Game.spriteA != null) {
                  Game.spriteA = null;
               }

               if (Game.spriteB != null) {
                  Game.spriteB = null;
               }

               if (Game.spriteC != null) {
                  Game.spriteC = null;
               }

               if (Game.spriteD != null) {
                  Game.spriteD = null;
               }

               if (Game.targetSprite != null) {
                  Game.targetSprite = null;
               }

               if (Game.focusSprite != null) {
                  Game.focusSprite = null;
               }

               Game.showHud = false;
               Game.showMenu = false;
               Game.levelState = 0;
               // stageCounts has 4 entries, matching the 4 columns of the 30 by 4 stageTable
               // rebuilt here.
               Game.stageTable = (int[][])Array.newInstance(int.class, 30, 4);
               Game.stageCounts = new int[4];
               if (Game.stageNames != null) {
                  Game.stageNames = null;
               }

               Game.stageIndex = 0;
               if (Game.dialogText != null) {
                  Game.dialogText = null;
               }

               Game.scrollIndex = 0;
               Game.scrollSpeed = 0;
               Game.cursorRow = 0;
               // Game.isPaused goes back to false here, while GloftSPHO.paused is left untouched
               // by the reset.
               Game.isPaused = false;
               Game.isBusy = false;
               Game.cursorCol = 0;
               Game.selectedRow = 0;
               if (Game.selectedItem != null) {
                  Game.selectedItem = null;
               }

               Game.menuTimer = 0;
               Game.isSuspended = false;
               Game.pendingReturn = false;
               if (Game.pageTitle != null) {
                  Game.pageTitle = null;
               }

               if (Game.pageBody != null) {
                  Game.pageBody = null;
               }

               if (Game.pageFooter != null) {
                  Game.pageFooter = null;
               }

               Game.saveSlot = 0;
               // Game.seed returns to 0; MathUtil.random is reseeded separately from the clock
               // later in startApp, and only when MathUtil.initState is negative.
               Game.seed = 0L;
               if (Game.inputBuffer != null) {
                  Game.inputBuffer = null;
               }

               Game.fadeIn = false;
               Game.fadeStep = 0;
               Game.shakeOn = false;
               Game.shakeTime = 0;
               Game.shakeAmount = 0;
               Game.shakeOffset = 0;
               Game.levelCount = 0;
               Game.hasBoss = false;
               Game.hasCheckpoint = false;
               if (Game.scriptTable != null) {
                  Game.scriptTable = null;
               }

               if (Game.textTable != null) {
                  Game.textTable = null;
               }

               if (Game.fontData != null) {
                  Game.fontData = null;
               }

               // Starts at -1 rather than 0, as do markerY, lastSpriteId, lastSpriteId2,
               // selectedSlot, dragIndex, dragSlot, cacheKey, PlayerActor.pathLock and many tap
               // and flip indices below, so zeroing every int field would not reproduce this
               // starting state.
               Game.markerX = -1;
               Game.markerY = -1;
               Game.isNewGame = false;
               Game.itemList = new int[14];
               if (Game.keyMap != null) {
                  Game.keyMap = null;
               }

               Game.tileLayer = new int[20];
               Game.gridW = 0;
               Game.gridH = 0;
               Game.gridX = 0;
               Game.gridY = 0;
               Game.gridCount = 0;
               Game.gridStep = 0;
               Game.isMuted = false;
               Game.isLooping = false;
               Game.gameTime = 0;
               Game.gameTick = 0;
               if (Game.hudText != null) {
                  Game.hudText = null;
               }

               Game.elapsed = 0;
               Game.hasEnded = false;
               Game.frameCount = 0;
               Game.actorLayer = null;
               Game.effectLayer = null;
               Game.spawnTable = null;
               // Integer division of 1000 by GameSettings.bufferSize drops the remainder, e.g. 15
               // gives 66. If bufferSize were 0 this throws ArithmeticException, the catch below
               // absorbs it, and every field assigned after this line keeps its value from the
               // previous session.
               Game.frameInterval = 1000 / GameSettings.bufferSize;
               Game.maxEnemies = 500;
               Game.spawnLimit = 50;
               Game.spawnCap = 100;
               Game.difficulty = 5;
               Game.charBuffer = new char[200];
               Game.resourceState = null;
               Game.fontWidths = null;
               Game.flagG = false;
               int[] colors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255, 255, 255, 255, 255, 8323072, 8323072, 8343552, 8355584, 5243007, 8323168};
               Game.flagH = false;
               Game.waitTimer = 0;
               Game.scrollStartX = 0;
               Game.scrollStartY = 0;
               Game.flagI = false;
               Game.flagJ = false;
               Game.camX = 0;
               Game.camY = 0;
               Game.camZ = 0;
               Game.levelIndex = 0;
               Game.menuDepth = 0;
               Game.flagK = false;
               Game.flagL = false;
               Game.rowIndex = 0;
               Game.colIndex = 2;
               Game.flagM = false;
               Game.flagN = false;
               if (Game.progressTable != null) {
                  Game.progressTable = null;
               }

               Game.pageIndex = 0;
               Game.hitCount = 0;
               Game.deathCount = 0;
               Game.retryLimit = 0;
               Game.maxLives = 0;
               Game.prevCamX = 0;
               Game.chunkSize = 0;
               Game.queueIndex = 0;
               Game.lastDir = 0;
               Game.needsDraw = false;
               Game.flashTimer = 0;
               Game.lastEvent = 0;
               if (Game.hudLayout != null) {
                  Game.hudLayout = null;
               }

               Game.hudScale = 0;
               if (Game.dialogLayer != null) {
                  Game.dialogLayer = null;
               }

               Game.dialogWidth = 0;
               Game.pageScale = 100;
               Game.needsRefresh = false;
               Game.pageHeight = 0;
               Game.musicOn = false;
               Game.sfxOn = false;
               if (Game.spriteSheet != null) {
                  Game.spriteSheet = null;
               }

               Game.shadowLevel = 0;
               // palette, palettePresent and palette2 all come back at length 84, filled with 0 or
               // false, so the three arrays stay the same size after the reset.
               Game.palette = new byte[84];
               Game.palettePresent = new boolean[84];
               if (Game.pathBuffer != null) {
                  Game.pathBuffer = null;
               }

               Game.palette2 = new byte[84];
               if (Game.queueEntries != null) {
                  Game.queueEntries = null;
               }

               if (Game.memoryBallast != null) {
                  Game.memoryBallast = null;
               }

               if (Game.tileSet != null) {
                  Game.tileSet = null;
               }

               if (Game.tileNames != null) {
                  Game.tileNames = null;
               }

               if (Game.tileRows != null) {
                  Game.tileRows = null;
               }

               Game.tileFlags = new byte[6];
               Game.lastSpriteId = -1;
               Game.lastSpriteId2 = -1;
               Game.rewardCount = 0;
               Game.rewardTimer = 0;
               Game.flagX = false;
               Game.flagY = false;
               Game.hasHeader = false;
               Game.menuItems2 = new String[8];
               Game.menuWidths = new int[8];
               if (Game.basePath != null) {
                  Game.basePath = null;
               }

               Game.layerStep = 0;
               if (Game.trailBuffer2 != null) {
                  Game.trailBuffer2 = null;
               }

               Game.pauseTimer = 0;
               Game.hoverIndex = 0;
               Game.flagC = false;
               Game.lineCount = 0;
               Game.lineIndex = 0;
               Game.flagD = false;
               if (Game.scrollBuffer != null) {
                  Game.scrollBuffer = null;
               }

               if (Game.loadBuffer != null) {
                  Game.loadBuffer = null;
               }

               if (Game.skipBuffer != null) {
                  Game.skipBuffer = null;
               }

               if (Game.extraBuffer != null) {
                  Game.extraBuffer = null;
               }

               if (Game.extraBuffer2 != null) {
                  Game.extraBuffer2 = null;
               }

               if (Game.soundBuffer != null) {
                  Game.soundBuffer = null;
               }

               if (Game.itemSlots != null) {
                  Game.itemSlots = null;
               }

               Game.charsetName = null;
               Game.flagI2 = false;
               // One of the few booleans that reset to true; flagT and itemVisible further down do
               // the same, so a blanket reset to false would change their starting state.
               Game.flagJ2 = true;
               Game.pixelX = 0;
               Game.pixelY = 1;
               Game.pixelZ = 0;
               Game.phase = 0;
               Game.phase2 = 0;
               Game.phase3 = 0;
               Game.speedX = 0;
               Game.speedY = 0;
               Game.speedZ = 0;
               Game.languageIndex = 0;
               Game.menuState2 = 0;
               Game.volume = 0;
               Game.animFrame = 0;
               Game.animSpeed = 0;
               Game.animTimer = 0;
               Game.currentChunk = 0;
               Game.scaledHeight = 0;
               Game.listA = new int[4];
               Game.listB = new int[4];
               Game.listC = new int[4];
               Game.fieldPosition = 13;
               Game.mainTable = null;
               Game.fieldSize = 7;
               Game.fieldX = 0;
               Game.fieldY = 0;
               Game.count1 = 0;
               Game.count2 = 0;
               Game.scrollPosition = 0;
               Game.scrollDirection = 0;
               Game.scrollSpeed2 = 0;
               Game.flagS = false;
               Game.flagT = true;
               Game.delayTicks = 0;
               // Game's own actor buffers come back with capacities 60, 1500, 200 and 400, every
               // slot null.
               Game.actorList = new Actor[60];
               Game.flagV = false;
               Game.codeTable = new int[69];
               Game.entryCount2 = 0;
               Game.entryBuffer = new Actor[1500];
               Game.offsetX = 0;
               Game.entryBuffer2 = new Actor[200];
               Game.entryIndex = 0;
               Game.entryBuffer3 = new Actor[400];
               Game.flagRL = false;
               Game.flagRM = false;
               Game.offsetY = 0;
               Game.offsetZ = 0;
               Game.timerP = 0;
               Game.screenWidth = 0;
               Game.screenHeight = 0;
               Game.viewX = 0;
               Game.viewY = 0;
               Game.viewZ = 0;
               Game.viewTable = new int[20];
               int[] cheatKeyCodes = new int[]{
                  524288, 2, 8, 128, 512, 524288
               };
               String[] cheatNames = new String[]{
                  "Fast Move",
                  "invincible",
                  "more credits/cash",
                  "pause time limit",
                  "kill all enemy",
                  "unlock all level",
                  "Level Complete",
                  "Show Rect",
                  "Show Phy",
                  "Show Fps",
                  "unLock weapon,# switch",
                  "Level Failed",
                  "chapter all stars(used Challenge screen)"
               };
               boolean[] cheatEnabled = new boolean[]{
                  true, true, false, true, false, false, false, true, true, true, true, false, false
               };
               boolean[] cheatToggles = new boolean[]{
                  true, false, false, false, true, false, true, true, true, false, true, true, false
               };
               Game.cheatIndex = 0;
               Game.cheatCount = 0;
               Game.cheatSum = 0;
               Game.cheatMask = 0;
               Game.halfWidth = 60;
               Game.cheatA = 0;
               Game.cheatB = 0;
               Game.loadStage = 0;
               Game.cheatC = 0;
               Game.readTotal = 0;
               Game.chunkIndex = 0;
               Game.readCount = 0;
               Game.cheatFlag = false;
               Game.cheatLevel = 1;
               Game.flagBits = 0;
               Game.extraCount = 0;
               if (Game.scripts != null) {
                  Game.scripts = null;
               }

               if (Game.statBuffer != null) {
                  Game.statBuffer = null;
               }

               if (Game.statTable != null) {
                  Game.statTable = null;
               }

               Game.cheatD = 0;
               Game.dialogOpen = false;
               Game.popupOpen = false;
               Game.cheatE = 0;
               Game.cheatF = 0;
               Game.dragFlag = false;
               Game.dragIndex = -1;
               Game.dragActive = false;
               Game.dragSlot = -1;
               Game.dragTimer = 0;
               // The four slot arrays share length 120, so a slot index valid in one of them is
               // valid in all four.
               Game.slotX = new int[120];
               Game.slotY = new int[120];
               Game.slotZ = new int[120];
               Game.slotFlags = new byte[120];
               Game.slotsActive = false;
               // Ten empty sprite slots plus eight single sprite fields set to null, so no sprite
               // from the old session stays reachable through these fields.
               Game.spriteArray = new Sprite[10];
               Game.spriteA2 = null;
               Game.spriteB2 = null;
               Game.spriteC2 = null;
               Game.spriteD2 = null;
               Game.spriteE = null;
               Game.spriteF = null;
               Game.spriteG = null;
               Game.spriteH = null;
               Game.itemsDirty = false;
               Game.itemsLocked = false;
               Game.itemCursor = 0;
               Game.itemPage = 0;
               Game.itemCount2 = 0;
               Game.itemSpan = 0;
               Game.itemOffset = 0;
               Game.itemSelected = false;
               Game.itemHover = false;
               Game.itemVisible = true;
               if (Game.itemCache != null) {
                  Game.itemCache = null;
               }

               Game.cacheIndex = 0;
               Game.cacheKey = -1;
               if (Game.cacheValue != null) {
                  Game.cacheValue = null;
               }

               Game.cacheSize = 0;
               if (Game.cacheTable != null) {
                  Game.cacheTable = null;
               }

               if (Game.cacheList != null) {
                  Game.cacheList = null;
               }

               Game.cacheCount = 0;
               Game.colorTable = new int[72];
               Game.colorSet = new int[8];
               Game.colorDirty = false;
               if (Game.colorCache != null) {
                  Game.colorCache = null;
               }

               Game.colorIndex = 0;
               Game.colorFlag1 = false;
               Game.colorFlag2 = false;
               Game.colorA = 0;
               Game.colorB = 0;
               Game.colorC = 0;
               Game.colorFlag3 = false;
               Game.colorD = 0;
               Game.colorFlag4 = false;
               if (Game.colorTable2 != null) {
                  Game.colorTable2 = null;
               }

               Game.colorE = 0;
               Game.colorF = 0;
               Game.colorFlag5 = false;
               Game.colorG = 0;
               Game.colorFlag6 = false;
               if (Game.effectTable != null) {
                  Game.effectTable = null;
               }

               if (Game.effectTable2 != null) {
                  Game.effectTable2 = null;
               }

               if (Game.effectList != null) {
                  Game.effectList = null;
               }

               Game.isFrozen = false;
               if (Game.frozenData != null) {
                  Game.frozenData = null;
               }

               Game.freezeTimer = 0;
               Game.freezeCount = 0;
               Game.clearColor = 16777215;
               Game.clearIndex = 0;
               Game.flagTi = false;
               Game.flagTj = false;
               Game.flagTk = false;
               Game.selectedSlot = -1;
               Game.slotOffset = 0;
               Game.slotCount2 = 0;
               Game.slotTotal = 0;
               Game.busy2 = false;
               Game.timeLimit = 3500;
               Game.speedScale = 1;
               if (Game.textBuffer != null) {
                  Game.textBuffer = null;
               }

               if (Game.textBuffer2 != null) {
                  Game.textBuffer2 = null;
               }

               if (Game.textBuffer3 != null) {
                  Game.textBuffer3 = null;
               }

               if (Game.textBuffer4 != null) {
                  Game.textBuffer4 = null;
               }

               if (Game.textBuffer5 != null) {
                  Game.textBuffer5 = null;
               }

               if (Game.textTable2 != null) {
                  Game.textTable2 = null;
               }

               Game.noiseBuffer = new byte[135];
               Game.noiseBuffer2 = new byte[30];
               Game.tapIndex = -1;
               Game.tapIndex2 = -1;
               Game.tapCounts = new int[14];
               Game.tapStep = 0;
               Game.tapDelay = 0;
               Game.tapA = 0;
               Game.tapB = 0;
               Game.tapC = 0;
               Game.tapD = -1;
               Game.tapE = -1;
               Game.tapF = -1;
               Game.tapG = -1;
               Game.tapFlag = false;
               Game.tapH = -1;
               Game.tapI = 0;
               if (Game.tapList != null) {
                  Game.tapList = null;
               }

               if (Game.tapList2 != null) {
                  Game.tapList2 = null;
               }

               Game.tapFlag2 = false;
               Game.tapJ = 0;
               Game.needsRedraw = false;
               Game.tapK = 0;
               Game.tapFlag3 = false;
               Game.tapL = 0;
               Game.inLoad = false;
               Game.tapM = 0;
               Game.tapFlag4 = false;
               if (Game.tapList3 != null) {
                  Game.tapList3 = null;
               }

               Game.flipX = false;
               Game.pendingRefresh = false;
               Game.flipIndex = -1;
               Game.flipIndex2 = -1;
               Game.flipA = 0;
               Game.flipB = 0;
               Game.flipFlag1 = false;
               Game.flipFlag2 = false;
               Game.flipFlag3 = false;
               Game.flipFlag4 = false;
               Game.flipC = -1;
               Game.flipD = -1;
               Game.flipFlag5 = false;
               Game.flipFlag6 = false;
               Game.flipE = 0;
               Game.flipF = 0;
               Game.flipFlag7 = false;
               if (Game.flipList != null) {
                  Game.flipList = null;
               }

               Game.flipG = 0;
               Game.flipH = 0;
               Game.flipI = -1;
               if (Game.flipTable != null) {
                  Game.flipTable = null;
               }

               Game.flipJ = 0;
               Game.flipFlag8 = false;
               Game.flipK = 0;
               Game.flipL = 0;
               Game.flipM = 0;
               Game.flipN = 0;
               Game.flipO = 0;
               Game.flipP = -1;
               Game.localeTag = null;
               Game.flipQ = -1;
               Game.flipFlag9 = false;
               Game.flipFlag10 = false;
               if (Game.flipTable2 != null) {
                  Game.flipTable2 = null;
               }

               Game.flipR = 0;
               Game.flipS = 0;
               Game.flipFlag11 = false;
               Game.flipT = 0;
               Game.flipU = 0;
               Game.flipV = 0;
               Game.flipW = 0;
               Game.indexTable = new short[30];
               Game.indexTable2 = new int[30];
               Game.indexA = 0;
               Game.indexB = 8;
               Game.indexC = 0;
               if (Game.indexList != null) {
                  Game.indexList = null;
               }

               Game.indexFlag1 = false;
               Game.indexFlag2 = false;
               Game.indexFlag3 = false;
               Game.indexD = 0;
               Game.indexE = 5;
               Game.indexArray = new Actor[5];
               Game.indexF = 0;
               Game.indexArray2 = new Actor[15];
               int[] thresholds = new int[]{
                  200, 400, 400
               };
               // PlayerActor is reset last, so if any earlier assignment throws, all of these
               // fields keep the values from the previous session.
               PlayerActor.scrollBounds = new int[4];
               PlayerActor.stuckCounter = 0;
               PlayerActor.autoFire = false;
               PlayerActor.godMode = false;
               if (PlayerActor.healEffect != null) {
                  PlayerActor.healEffect = null;
               }

               if (PlayerActor.shieldEffect != null) {
                  PlayerActor.shieldEffect = null;
               }

               PlayerActor.maxHealth = 0;
               PlayerActor.maxMana = 0;
               PlayerActor.rageScale = 0;
               PlayerActor.speedBonus = 0;
               PlayerActor.boostTimer = 0;
               PlayerActor.invulnTimer = 0;
               PlayerActor.slowTimer = 0;
               PlayerActor.pathLock = -1;
            } catch (Exception e) {
               // The message is built and then dropped: nothing is logged or rethrown, so startApp
               // goes on to build a Game even after a failed reset, with only the fields assigned
               // before the failure restored.
               new StringBuffer("#--------Exception reset: ").append(e);
            }
         }

         // Built before the MathUtil setup below, so the Game constructor runs with MathUtil as
         // the previous session left it; ClassicControls.getInstance receives this object.
         Game game = new Game(this, ClassicControls.getInstance(this));
         // Stored before any thread is started. destroyApp runs its teardown only while this is
         // non-null.
         core = game;
         // A negative initState is the only gate for screen size, buffers, seeding and the
         // hand-off; setting it to 0 inside means those steps run at most once until initState is
         // made negative again.
         if (MathUtil.initState < 0) {
            // Screen size is copied from GameSettings into MathUtil only in this setup, so later
            // changes to GameSettings are not picked up here while initState stays 0 or above.
            MathUtil.screenWidth = GameSettings.screenW;
            MathUtil.screenHeight = GameSettings.screenH;
            // Both buffers get the same length, MathUtil.bufferLength, and are made only when
            // timerEnabled is set; otherwise they keep whatever they already held.
            if (GameSettings.timerEnabled) {
               MathUtil.bufferA = new byte[MathUtil.bufferLength];
               MathUtil.bufferB = new byte[MathUtil.bufferLength];
            }

            // Seeds from the wall clock, so runs started in different milliseconds draw different
            // sequences; an existing Random is reseeded rather than replaced, so any code holding
            // that object sees the new sequence too.
            long now = System.currentTimeMillis();
            if (MathUtil.random == null) {
               MathUtil.random = new Random(now);
            } else {
               MathUtil.random.setSeed(now);
            }

            // Set before the hand-off below, so the thread or callback begins with initState
            // already at 0.
            MathUtil.initState = 0;
            // With tutorialEnabled set, no thread starts here; the Game is registered with
            // ClassicControls only when callbackReady is non-null, and when it is null the Game is
            // built and stored in core but handed to neither.
            if (GameSettings.tutorialEnabled) {
               if (MathUtil.callbackReady != null) {
                  ClassicControls.setCallback(game);
               }
            } else {
               // Game must be a Runnable for this call; the Thread object is not kept, so nothing
               // in this class can join or interrupt it later.
               new Thread(game).start();
            }
         }
      }
   }

   /**
    * Empty: it changes neither core nor the paused flag.
    */
   @Override
   protected final void pauseApp() {
   }

   /**
    * Repeated calls only set resetRequested again; teardown runs just once, for the Game currently
    * held in core.
    */
   @Override
   protected final void destroyApp() {
      // Set even when no Game exists, so the next startApp always resets the statics after a
      // destroy.
      resetRequested = true;
      // Teardown runs in this order: shut the game down and set its state, then release MathUtil
      // resources. Clearing core last lets the next startApp build a new Game.
      if (core != null) {
         // shutdown and setState are static calls, so they act on Game's shared state and not on
         // the object stored in core.
         Game.shutdown();
         Game.setState(2);
         MathUtil.releaseResources();
         core = null;
      }
   }
}
