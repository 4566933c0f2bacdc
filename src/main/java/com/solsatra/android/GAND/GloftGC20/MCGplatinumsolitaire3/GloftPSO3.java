/*
 * Connects the Display2 lifecycle callbacks to a GameRunner whose shared state sits in static
 * fields, so the result depends on the order in which the constructor, startApp, pauseApp and
 * destroyApp run. The constructor clears this class's static handles. startApp then either resumes
 * an existing runner or builds a new one. Only when runState is negative does it fix a 240 by 320
 * screen, allocate the two data buffers, seed the shared Random and start the runner's thread.
 * pauseApp may raise exitRequested before advancing one frame through GameRunner.stepFrame.
 * destroyApp sets runState to -1, runs resetGameState to write fixed initial values, fresh arrays
 * or null into a long list of GameRunner statics, and drops the runner so that a later startApp
 * rebuilds it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Static state lives in GameRunner and in the statics here, not in the instance. startApp creates
 * or resumes the runner, pauseApp calls GameRunner.stepFrame, and destroyApp stops the runner and
 * resets GameRunner's statics.
 */
public class GloftPSO3 extends Display2 {
   /**
    * needsReset is set only by destroyApp and consumed only by startApp. The constructor clears it.
    */
   private static boolean needsReset = false;
   /**
    * Because the field is static, it is shared across every GloftPSO3 object. In this class only
    * the constructor, startApp and destroyApp assign it, and its null or non-null value is what
    * chooses between building and resuming in startApp.
    */
   private static GameRunner gameRunner;
   /**
    * The constructor reassigns this field on each construction, so after a constructor runs it
    * refers to the newly built object rather than any earlier one.
    */
   public static GloftPSO3 instance;
   public static boolean isActive;
   /**
    * exitRequested is raised in pauseApp and cleared in the constructor.
    */
   public static boolean exitRequested = false;

   /**
    * startApp ends in one of two states. In the first, a newly built runner is stored, gameState
    * and pendingKey are 10 and startPending is true. In the second, the existing runner is resumed
    * and those three statics keep whatever values they already had.
    */
   @Override
   protected final void startApp() {
      // gameRunner is null on the first startApp after construction and after a destroyApp that got past
      // resetGameState. In every other case the existing runner is resumed.
      if(gameRunner == null) {
         // With needsReset false, as on the first start after construction, no reset happens and
         // the new runner is built on top of whatever GameRunner statics are already in place.
         if(needsReset) {
            // The flag is cleared before the reset is attempted, so a reset that throws is not
            // retried on the next startApp. The runner below is still created on top of whatever state
            // the failed reset left.
            needsReset = false;

            try {
               // Only Exception is caught. An Error thrown from the reset propagates out of
               // startApp before any runner is built, and needsReset has already been cleared
               // above.
               resetGameState();
            } catch (Exception e) {
               // the message is built but never logged
               (new StringBuffer("#--------------Exception reset: ")).append(e);
            }
         }

         // The runner is stored in the static field before the runState check, so the thread
         // started below runs this same object and a later startApp finds it non-null and resumes
         // it.
         gameRunner = new GameRunner(this, ClassicControls.getInstance(this));
         // runState < 0 means no thread has been started, either on first use or after destroyApp set it
         // to -1. When runState is already 0 or more, the new GameRunner is created but no thread
         // is started for it here. The screen size, buffers and Random are also left as they were.
         if(GameRunner.runState < 0) {
            // The screen dimensions are written as fixed constants and are not read from the
            // display. This branch is the only place in this class that assigns them.
            GameRunner.screenWidth = 240;
            GameRunner.screenHeight = 320;
            // Both arrays have the length dataBufferSize and start zero-filled, so any contents
            // from an earlier run are dropped rather than carried into the new thread.
            GameRunner.dataBuffer = new byte[GameRunner.dataBufferSize];
            GameRunner.dataBufferCopy = new byte[GameRunner.dataBufferSize];
            // One timestamp feeds both branches. Constructing a Random with a seed and calling
            // setSeed with that seed give the same sequence, so the outcome does not depend on
            // whether a Random already existed.
            long currentTimeMillis = System.currentTimeMillis();
            // Reseeding the existing object instead of replacing it keeps the same Random
            // reference in GameRunner.random.
            if(GameRunner.random == null) {
               GameRunner.random = new Random(currentTimeMillis);
            } else {
               GameRunner.random.setSeed(currentTimeMillis);
            }

            // runState becomes 0 before the thread starts, so another startApp that creates a runner
            // will not pass the check above and start a second thread.
            GameRunner.runState = 0;
            (new Thread(gameRunner)).start();
         }

         // These writes come after any reset above, so they override the 0 and false that
         // resetGameState leaves. With gameState at 10, the gameState 32 test in pauseApp is false
         // until other code changes gameState, so a pause right after this start does not raise
         // exitRequested.
         GameRunner.gameState = 10;
         GameRunner.pendingKey = 10;
         GameRunner.startPending = true;
      } else {
         // This branch is taken when a runner already exists, including after a destroyApp whose reset
         // threw.
         gameRunner.resumeGame();
      }

   }

   /**
    * Each construction puts this class's statics into a known starting point for startApp: no
    * runner, no pending reset, no exit request, and instance pointing at the new object.
    * GameRunner's own statics, runState included, are left untouched. So if a runner thread
    * started earlier and no destroyApp followed, the next startApp builds a runner without
    * starting a thread for it.
    */
   public GloftPSO3() {
      // gameRunner and instance are static and outlive the instance that set them. Clearing
      // gameRunner forces the next startApp to build a new runner rather than resume one from an earlier
      // instance.
      if(gameRunner != null) {
         gameRunner = null;
      }

      if(instance != null) {
         instance = null;
      }

      // needsReset is cleared, so the first startApp of a new instance never calls resetGameState. Any
      // runner left by an earlier instance is dropped above without its statics being reset; only
      // destroyApp resets them.
      needsReset = false;
      // Clearing exitRequested stops a true value raised by pauseApp under an earlier object from
      // carrying over to this one.
      exitRequested = false;
      // instance is assigned last, after all the flags are cleared, so by the time it points at
      // this object the other static fields of this class are already at their start values.
      instance = this;
   }

   // Restores the static state of GameRunner to its initial values.
   private static void resetGameState() {
      // resetGameState does not touch runState, screenWidth, screenHeight, dataBuffer,
      // dataBufferCopy or random. Those are written in startApp's runState < 0 branch, which
      // destroyApp enables by setting runState to -1 before calling this method. Each reference
      // field guarded by a null check ends up null either way, and the previous object is no
      // longer referenced through that field.
      if(GameRunner.cachedBitmapA != null) {
         GameRunner.cachedBitmapA = null;
      }

      if(GameRunner.cachedBitmapB != null) {
         GameRunner.cachedBitmapB = null;
      }

      // Of all the booleans assigned in this method, exitFlag is the only one set to true; every
      // other boolean field here is set to false.
      GameRunner.exitFlag = true;
      // These eight int arrays are replaced with new zero-filled arrays of length 4 instead of
      // being nulled, so after a reset each is non-null and indices 0 to 3 can be read without a
      // null check.
      GameRunner.slotArray = new int[4];
      GameRunner.menuItems = new int[4];
      GameRunner.menuMemo = new int[4];
      GameRunner.bufferA = new int[4];
      GameRunner.menuFlags = new int[4];
      GameRunner.cardData = new int[4];
      GameRunner.pileData = new int[4];
      GameRunner.deckData = new int[4];
      GameRunner.stockActive = false;
      GameRunner.wasteActive = false;
      GameRunner.tableauActive = false;
      GameRunner.gameMode = 0;
      GameRunner.modeAlt = 0;
      GameRunner.lastKey = 0;
      GameRunner.keyAlt = 0;
      GameRunner.stepResult = 0;
      // topHint through requestTotal receive the consecutive values 1 through 8 rather than zero.
      // A reset therefore restores these exact constants, not whatever values they held before.
      GameRunner.topHint = 1;
      GameRunner.bottomHint = 2;
      GameRunner.actionTimer = 3;
      GameRunner.saveSlot = 4;
      GameRunner.stepSub = 5;
      GameRunner.stepCount = 6;
      GameRunner.idleFrames = 7;
      GameRunner.requestTotal = 8;
      GameRunner.currentWorld = 12;
      GameRunner.cursorIndex = 0;
      GameRunner.foundationActive = false;
      GameRunner.moveActive = false;
      GameRunner.finished = false;
      GameRunner.busy = false;
      GameRunner.pageOffset = 10;
      GameRunner.undoIndex = 0;
      GameRunner.hintIndex = 0;
      GameRunner.itemCount = 0;
      GameRunner.visibleCount = 0;
      GameRunner.menuIndex = 0;
      GameRunner.suspended = false;
      GameRunner.timeStamp = 0L;
      GameRunner.selectedIndex = 0;
      // Reference fields here end in one of three ways: nulled behind a null check, nulled
      // directly as musicPool is further down, or replaced with a newly allocated array. Only the
      // last group is non-null once the method returns.
      if(GameRunner.componentFlags != null) {
         GameRunner.componentFlags = null;
      }

      GameRunner.pendingReturn = false;
      GameRunner.selected = 0;
      // Several fields are reset to -1 rather than 0: currentIndex, fontIndex, scrollY,
      // tableauOffset, moveState, undoState, cardStep, softkeyWidth, effectWidth, dealWidth,
      // fontTotal and touchTotal. Any check of these against zero sees them as negative straight
      // after a reset.
      GameRunner.currentIndex = -1;
      GameRunner.lastTime = 0;
      GameRunner.frameCounter = 0;
      if(GameRunner.resourceState != null) {
         GameRunner.resourceState = null;
      }

      GameRunner.cmdState = 0;
      GameRunner.lastCommand = 0;
      GameRunner.wordBuffer = 0;
      // shortBuffer becomes a fresh zeroed short array of length 5. Like the int arrays above, it
      // is non-null after the reset.
      GameRunner.shortBuffer = new short[5];
      GameRunner.slotCount = 0;
      GameRunner.eventCode = 0;
      GameRunner.scoreIndex = 0;
      GameRunner.clockIndex = 0;
      GameRunner.animIndex = 1;
      if(GameRunner.worldSprites != null) {
         GameRunner.worldSprites = null;
      }

      if(GameRunner.memoryBallast != null) {
         GameRunner.memoryBallast = null;
      }

      if(GameRunner.itemFlags != null) {
         GameRunner.itemFlags = null;
      }

      GameRunner.soundActive = false;
      GameRunner.musicIndex = 0;
      GameRunner.textIndex = 0;
      GameRunner.entryCount = 0;
      GameRunner.baseLevel = 0;
      GameRunner.menuState = 0;
      // fontIndex is one of the -1 values, so it starts below zero, unlike the neighbouring
      // indices that start at 0.
      GameRunner.fontIndex = -1;
      // When called from startApp, gameState, pendingKey and startPending are overwritten right after
      // this method returns. When called from destroyApp they keep 0 and false until the next startApp.
      GameRunner.gameState = 0;
      GameRunner.pendingKey = 0;
      GameRunner.touchIndex = 0;
      GameRunner.startPending = false;
      GameRunner.dragActive = false;
      GameRunner.scrollX = 0;
      GameRunner.scrollY = -1;
      GameRunner.popupIndex = 0;
      if(GameRunner.dialogData != null) {
         GameRunner.dialogData = null;
      }

      GameRunner.scrollIndex = 0;
      GameRunner.fadeIndex = 0;
      GameRunner.layoutActive = false;
      GameRunner.wasPlaying = false;
      if(GameRunner.imageData != null) {
         GameRunner.imageData = null;
      }

      // spriteIndex and phase are restored to these fixed nonzero values on every reset, not to
      // zero like most of the surrounding fields.
      GameRunner.spriteIndex = 127;
      GameRunner.phase = 32767;
      GameRunner.soundEnabled = false;
      GameRunner.saveIndex = 0;
      GameRunner.optionIndex = 0;
      GameRunner.bonusIndex = 0;
      GameRunner.levelIndex = 0;
      GameRunner.progressBase = 0;
      if(GameRunner.tutorialData != null) {
         GameRunner.tutorialData = null;
      }

      if(GameRunner.softkeyData != null) {
         GameRunner.softkeyData = null;
      }

      if(GameRunner.effectData != null) {
         GameRunner.effectData = null;
      }

      if(GameRunner.particleData != null) {
         GameRunner.particleData = null;
      }

      GameRunner.resumeFlag = false;
      // timesA and timesB are replaced with new long arrays of 21 zeroed entries each, so both are
      // non-null after the reset, with valid indices 0 to 20.
      GameRunner.timesA = new long[21];
      GameRunner.timesB = new long[21];
      GameRunner.introIndex = 0;
      GameRunner.loadingIndex = 0;
      GameRunner.recordIndex = 0;
      GameRunner.awardIndex = 0;
      GameRunner.themeIndex = 0;
      GameRunner.ruleIndex = 0;
      GameRunner.dealIndex = 0;
      GameRunner.shuffleIndex = 0;
      GameRunner.bannerIndex = 0;
      GameRunner.resultIndex = 0;
      GameRunner.pauseIndex = 0;
      GameRunner.titleActive = false;
      GameRunner.helpActive = false;
      if(GameRunner.statsData != null) {
         GameRunner.statsData = null;
      }

      if(GameRunner.cardCache != null) {
         GameRunner.cardCache = null;
      }

      GameRunner.pileCount = 0;
      GameRunner.deckCount = 0;
      GameRunner.stockCount = 0;
      if(GameRunner.wasteCache != null) {
         GameRunner.wasteCache = null;
      }

      GameRunner.tableauCount = 0;
      GameRunner.foundationCount = 0;
      GameRunner.moveCount = 0;
      GameRunner.undoCount = 0;
      GameRunner.hintPending = false;
      GameRunner.scoreCount = 0;
      GameRunner.clockCount = 0;
      GameRunner.animCount = 0;
      GameRunner.soundCount = 0;
      if(GameRunner.musicCache != null) {
         GameRunner.musicCache = null;
      }

      if(GameRunner.textCache != null) {
         GameRunner.textCache = null;
      }

      GameRunner.fontCount = 0;
      if(GameRunner.touchCache != null) {
         GameRunner.touchCache = null;
      }

      if(GameRunner.dragCache != null) {
         GameRunner.dragCache = null;
      }

      if(GameRunner.popupCache != null) {
         GameRunner.popupCache = null;
      }

      if(GameRunner.dialogCache != null) {
         GameRunner.dialogCache = null;
      }

      if(GameRunner.scrollCache != null) {
         GameRunner.scrollCache = null;
      }

      if(GameRunner.fadeCache != null) {
         GameRunner.fadeCache = null;
      }

      if(GameRunner.layoutCache != null) {
         GameRunner.layoutCache = null;
      }

      if(GameRunner.imageCache != null) {
         GameRunner.imageCache = null;
      }

      if(GameRunner.spriteCache != null) {
         GameRunner.spriteCache = null;
      }

      if(GameRunner.saveCache != null) {
         GameRunner.saveCache = null;
      }

      if(GameRunner.optionCache != null) {
         GameRunner.optionCache = null;
      }

      if(GameRunner.bonusCache != null) {
         GameRunner.bonusCache = null;
      }

      GameRunner.levelCount = 0;
      GameRunner.tutorialCount = 0;
      GameRunner.softkeyCount = 0;
      GameRunner.effectCount = 0;
      GameRunner.particleCount = 0;
      GameRunner.introCount = 0;
      GameRunner.loadingCount = 0;
      GameRunner.recordCount = 0;
      if(GameRunner.awardCache != null) {
         GameRunner.awardCache = null;
      }

      GameRunner.themePending = false;
      GameRunner.ruleCount = 0;
      GameRunner.dealCount = 0;
      GameRunner.shuffleCount = 0;
      GameRunner.bannerCount = 0;
      GameRunner.resultCount = 0;
      GameRunner.pauseCount = 0;
      GameRunner.titleCount = 0;
      if(GameRunner.helpCache != null) {
         GameRunner.helpCache = null;
      }

      GameRunner.statsCount = 0;
      GameRunner.cardOffset = 0;
      GameRunner.pileOffset = 0;
      GameRunner.deckOffset = 0;
      GameRunner.stockVisible = false;
      GameRunner.wasteVisible = false;
      // tableauOffset is the one Offset field in this run reset to -1, while the other Offset
      // fields around it are reset to 0.
      GameRunner.tableauOffset = -1;
      GameRunner.foundationOffset = 0;
      GameRunner.moveVisible = false;
      GameRunner.undoVisible = false;
      GameRunner.hintOffset = 0;
      GameRunner.scoreOffset = 0;
      if(GameRunner.clockTable != null) {
         GameRunner.clockTable = null;
      }

      if(GameRunner.animTable != null) {
         GameRunner.animTable = null;
      }

      if(GameRunner.soundTable != null) {
         GameRunner.soundTable = null;
      }

      GameRunner.musicOffset = 0;
      if(GameRunner.textTable != null) {
         GameRunner.textTable = null;
      }

      if(GameRunner.fontTable != null) {
         GameRunner.fontTable = null;
      }

      GameRunner.touchOffset = 0;
      GameRunner.dragOffset = 0;
      GameRunner.popupOffset = 0;
      GameRunner.dialogOffset = 0;
      GameRunner.halfWidth = 0;
      GameRunner.scrollOffset = 0;
      GameRunner.fadeOffset = 0;
      GameRunner.layoutVisible = false;
      GameRunner.imageVisible = false;
      GameRunner.loadStage = 0;
      GameRunner.spriteOffset = 0;
      GameRunner.saveVisible = false;
      // optionTable is replaced with a new zeroed int array of length 7 rather than nulled, so it
      // stays usable with indices 0 to 6 after a reset.
      GameRunner.optionTable = new int[7];
      GameRunner.readTotal = 0;
      GameRunner.chunkIndex = 0;
      GameRunner.bonusVisible = false;
      GameRunner.readCount = 0;
      if(GameRunner.levelTable != null) {
         GameRunner.levelTable = null;
      }

      GameRunner.tutorialOffset = 0;
      GameRunner.flagBits = 0;
      GameRunner.extraCount = 0;
      GameRunner.softkeyVisible = false;
      GameRunner.effectVisible = false;
      GameRunner.particleOffset = 0;
      GameRunner.introOffset = 0;
      GameRunner.loadingOffset = 0;
      GameRunner.recordOffset = 0;
      GameRunner.awardOffset = 0;
      GameRunner.themeOffset = 0;
      if(GameRunner.ruleTable != null) {
         GameRunner.ruleTable = null;
      }

      if(GameRunner.dealTable != null) {
         GameRunner.dealTable = null;
      }

      if(GameRunner.shuffleTable != null) {
         GameRunner.shuffleTable = null;
      }

      if(GameRunner.bannerTable != null) {
         GameRunner.bannerTable = null;
      }

      if(GameRunner.resultTable != null) {
         GameRunner.resultTable = null;
      }

      GameRunner.pauseOffset = 0;
      GameRunner.titleOffset = 0;
      if(GameRunner.helpTable != null) {
         GameRunner.helpTable = null;
      }

      if(GameRunner.statsTable != null) {
         GameRunner.statsTable = null;
      }

      GameRunner.cardTimer = 0;
      GameRunner.pileTimer = 0;
      GameRunner.deckTimer = 0;
      GameRunner.stockTimer = 0;
      GameRunner.wasteTimer = 0;
      GameRunner.tableauTimer = 0;
      GameRunner.foundationTimer = 0;
      GameRunner.moveDone = false;
      GameRunner.undoDone = false;
      GameRunner.hintTimer = 0;
      GameRunner.scoreTimer = 0;
      GameRunner.clockDone = false;
      GameRunner.animTimer = 0;
      GameRunner.soundTimer = 0;
      GameRunner.musicTimer = 0;
      GameRunner.textTimer = 0;
      GameRunner.fontDone = false;
      GameRunner.touchDone = false;
      GameRunner.dragTimer = 0;
      GameRunner.popupTimer = 0;
      GameRunner.dialogDone = false;
      GameRunner.scrollDone = false;
      GameRunner.fadeDone = false;
      if(GameRunner.layoutBuffer != null) {
         GameRunner.layoutBuffer = null;
      }

      GameRunner.imageTimer = 0;
      GameRunner.spriteTimer = 0;
      GameRunner.saveTimer = 0;
      GameRunner.optionTimer = 0;
      GameRunner.bonusTimer = 0;
      GameRunner.levelTimer = 0;
      GameRunner.tutorialTimer = 0;
      GameRunner.softkeyTimer = 0;
      GameRunner.effectTimer = 0;
      GameRunner.particleTimer = 0;
      GameRunner.introTimer = 0;
      GameRunner.loadingTimer = 0;
      if(GameRunner.recordBuffer != null) {
         GameRunner.recordBuffer = null;
      }

      if(GameRunner.awardBuffer != null) {
         GameRunner.awardBuffer = null;
      }

      GameRunner.themeDone = false;
      // ruleTimer is reset to 9 while the other Timer fields in this group are reset to 0.
      GameRunner.ruleTimer = 9;
      if(GameRunner.dealBuffer != null) {
         GameRunner.dealBuffer = null;
      }

      GameRunner.shuffleTimer = 0;
      if(GameRunner.bannerBuffer != null) {
         GameRunner.bannerBuffer = null;
      }

      if(GameRunner.resultBuffer != null) {
         GameRunner.resultBuffer = null;
      }

      GameRunner.pauseTimer = 0;
      GameRunner.titleTimer = 0;
      GameRunner.helpTimer = 0;
      GameRunner.statsTimer = 0;
      GameRunner.cardState = 0;
      GameRunner.pileLocked = false;
      if(GameRunner.deckStore != null) {
         GameRunner.deckStore = null;
      }

      if(GameRunner.stockStore != null) {
         GameRunner.stockStore = null;
      }

      GameRunner.wasteState = 0;
      GameRunner.tableauLocked = false;
      GameRunner.foundationLocked = false;
      // moveState and undoState both start at -1 after a reset, while the other State fields near
      // them start at 0.
      GameRunner.moveState = -1;
      GameRunner.undoState = -1;
      GameRunner.hintLocked = false;
      GameRunner.scoreState = 0;
      GameRunner.clockLocked = false;
      GameRunner.animLocked = false;
      if(GameRunner.soundStore != null) {
         GameRunner.soundStore = null;
      }

      if(GameRunner.musicStore != null) {
         GameRunner.musicStore = null;
      }

      GameRunner.textState = 0;
      GameRunner.fontState = 0;
      GameRunner.touchState = 0;
      GameRunner.dragState = 0;
      GameRunner.popupState = 0;
      GameRunner.dialogState = 0;
      GameRunner.scrollState = 0;
      GameRunner.fadeState = 0;
      GameRunner.layoutState = 0;
      if(GameRunner.imageStore != null) {
         GameRunner.imageStore = null;
      }

      GameRunner.spriteState = 0;
      GameRunner.saveState = 0;
      GameRunner.optionState = 0;
      GameRunner.bonusLocked = false;
      GameRunner.levelLocked = false;
      GameRunner.tutorialLocked = false;
      GameRunner.softkeyLocked = false;
      GameRunner.effectLocked = false;
      GameRunner.particleState = 0;
      GameRunner.introState = 0;
      GameRunner.loadingLocked = false;
      GameRunner.recordLocked = false;
      GameRunner.awardLocked = false;
      GameRunner.themeState = 0;
      GameRunner.ruleState = 0;
      GameRunner.dealState = 0;
      GameRunner.shuffleState = 0;
      if(GameRunner.bannerStore != null) {
         GameRunner.bannerStore = null;
      }

      if(GameRunner.resultStore != null) {
         GameRunner.resultStore = null;
      }

      if(GameRunner.pauseStore != null) {
         GameRunner.pauseStore = null;
      }

      GameRunner.titleState = 0;
      GameRunner.helpState = 0;
      GameRunner.statsState = 0;
      // cardStep is reset to -1 while pileStep, deckStep and stockStep beside it are reset to 0.
      GameRunner.cardStep = -1;
      GameRunner.pileStep = 0;
      GameRunner.deckStep = 0;
      GameRunner.stockStep = 0;
      if(GameRunner.wasteInfo != null) {
         GameRunner.wasteInfo = null;
      }

      if(GameRunner.tableauInfo != null) {
         GameRunner.tableauInfo = null;
      }

      GameRunner.foundationStep = 0;
      GameRunner.moveStep = 0;
      GameRunner.undoDirty = false;
      GameRunner.hintDirty = false;
      GameRunner.scoreStep = 0;
      GameRunner.clockDirty = false;
      GameRunner.animDirty = false;
      GameRunner.soundStep = 0;
      GameRunner.musicStep = 0;
      if(GameRunner.textInfo != null) {
         GameRunner.textInfo = null;
      }

      if(GameRunner.fontInfo != null) {
         GameRunner.fontInfo = null;
      }

      GameRunner.touchStep = 0;
      GameRunner.dragStep = 0;
      GameRunner.popupStep = 0;
      GameRunner.dialogStep = 0;
      if(GameRunner.scrollInfo != null) {
         GameRunner.scrollInfo = null;
      }

      GameRunner.fadeStep = 0;
      GameRunner.layoutDirty = false;
      GameRunner.imageDirty = false;
      GameRunner.spriteDirty = false;
      GameRunner.saveDirty = false;
      if(GameRunner.optionInfo != null) {
         GameRunner.optionInfo = null;
      }

      if(GameRunner.bonusInfo != null) {
         GameRunner.bonusInfo = null;
      }

      if(GameRunner.levelInfo != null) {
         GameRunner.levelInfo = null;
      }

      if(GameRunner.tutorialInfo != null) {
         GameRunner.tutorialInfo = null;
      }

      GameRunner.softkeyStep = 0;
      GameRunner.effectStep = 0;
      GameRunner.particleStep = 0;
      if(GameRunner.introInfo != null) {
         GameRunner.introInfo = null;
      }

      GameRunner.loadingStep = 0;
      GameRunner.recordDirty = false;
      GameRunner.awardDirty = false;
      GameRunner.themeStep = 0;
      GameRunner.ruleStep = 0;
      GameRunner.dealStep = 0;
      GameRunner.shuffleDirty = false;
      if(GameRunner.bannerInfo != null) {
         GameRunner.bannerInfo = null;
      }

      GameRunner.resultStep = 0;
      GameRunner.pauseStep = 0;
      if(GameRunner.titleInfo != null) {
         GameRunner.titleInfo = null;
      }

      if(GameRunner.helpInfo != null) {
         GameRunner.helpInfo = null;
      }

      if(GameRunner.statsInfo != null) {
         GameRunner.statsInfo = null;
      }

      if(GameRunner.cardValues != null) {
         GameRunner.cardValues = null;
      }

      if(GameRunner.pileValues != null) {
         GameRunner.pileValues = null;
      }

      if(GameRunner.deckValues != null) {
         GameRunner.deckValues = null;
      }

      if(GameRunner.stockValues != null) {
         GameRunner.stockValues = null;
      }

      if(GameRunner.wasteValues != null) {
         GameRunner.wasteValues = null;
      }

      if(GameRunner.tableauValues != null) {
         GameRunner.tableauValues = null;
      }

      GameRunner.foundationFrame = 0;
      GameRunner.moveFrame = 0;
      GameRunner.undoFrame = 0;
      GameRunner.hintFrame = 0;
      GameRunner.scoreFrame = 0;
      GameRunner.clockFrame = 0;
      GameRunner.animFrame = 0;
      GameRunner.soundFrame = 0;
      GameRunner.musicFrame = 0;
      GameRunner.textFrame = 0;
      GameRunner.fontFrame = 0;
      GameRunner.touchFrame = 0;
      GameRunner.dragFrame = 0;
      GameRunner.popupFrame = 0;
      GameRunner.dialogFrame = 0;
      GameRunner.scrollFrame = 0;
      GameRunner.fadeFrame = 0;
      GameRunner.layoutFrame = 0;
      GameRunner.imageReady = false;
      GameRunner.spriteReady = false;
      GameRunner.saveReady = false;
      GameRunner.optionReady = false;
      GameRunner.bonusReady = false;
      GameRunner.levelReady = false;
      GameRunner.tutorialFrame = 0;
      GameRunner.softkeyFrame = 0;
      GameRunner.effectFrame = 0;
      GameRunner.particleFrame = 0;
      GameRunner.introFrame = 0;
      GameRunner.loadingReady = false;
      GameRunner.recordReady = false;
      GameRunner.awardFrame = 0;
      // themeFrame is reset to 7; the other Frame fields assigned in this method are reset to 0.
      GameRunner.themeFrame = 7;
      GameRunner.ruleReady = false;
      GameRunner.dealFrame = 0;
      if(GameRunner.shuffleValues != null) {
         GameRunner.shuffleValues = null;
      }

      GameRunner.bannerReady = false;
      GameRunner.resultReady = false;
      GameRunner.pauseReady = false;
      GameRunner.titleReady = false;
      if(GameRunner.helpValues != null) {
         GameRunner.helpValues = null;
      }

      if(GameRunner.statsValues != null) {
         GameRunner.statsValues = null;
      }

      GameRunner.cardShown = false;
      GameRunner.pileWidth = 0;
      GameRunner.deckWidth = 0;
      GameRunner.stockWidth = 0;
      GameRunner.wasteWidth = 0;
      GameRunner.tableauWidth = 0;
      GameRunner.foundationWidth = 0;
      GameRunner.moveWidth = 0;
      if(GameRunner.undoEntries != null) {
         GameRunner.undoEntries = null;
      }

      if(GameRunner.hintEntries != null) {
         GameRunner.hintEntries = null;
      }

      if(GameRunner.scoreEntries != null) {
         GameRunner.scoreEntries = null;
      }

      if(GameRunner.clockEntries != null) {
         GameRunner.clockEntries = null;
      }

      if(GameRunner.animEntries != null) {
         GameRunner.animEntries = null;
      }

      GameRunner.soundWidth = 0;
      GameRunner.musicWidth = 0;
      GameRunner.textWidth = 0;
      GameRunner.fontWidth = 0;
      GameRunner.touchWidth = 0;
      GameRunner.dragShown = false;
      GameRunner.popupWidth = 0;
      GameRunner.dialogWidth = 0;
      GameRunner.scrollWidth = 0;
      GameRunner.fadeWidth = 0;
      GameRunner.layoutWidth = 0;
      GameRunner.imageWidth = 0;
      GameRunner.spriteWidth = 0;
      GameRunner.saveWidth = 0;
      GameRunner.optionShown = false;
      GameRunner.bonusShown = false;
      GameRunner.levelWidth = 0;
      GameRunner.tutorialShown = false;
      // softkeyWidth and effectWidth are reset to -1 while most Width fields are reset to 0, so
      // code that tests them against zero sees a different result after a reset.
      GameRunner.softkeyWidth = -1;
      GameRunner.effectWidth = -1;
      GameRunner.particleShown = false;
      GameRunner.introShown = false;
      GameRunner.loadingShown = false;
      GameRunner.recordShown = false;
      if(GameRunner.awardEntries != null) {
         GameRunner.awardEntries = null;
      }

      if(GameRunner.themeEntries != null) {
         GameRunner.themeEntries = null;
      }

      GameRunner.ruleShown = false;
      GameRunner.dealWidth = -1;
      if(GameRunner.shuffleEntries != null) {
         GameRunner.shuffleEntries = null;
      }

      if(GameRunner.bannerEntries != null) {
         GameRunner.bannerEntries = null;
      }

      GameRunner.resultWidth = 0;
      GameRunner.pauseWidth = 0;
      GameRunner.titleWidth = 0;
      GameRunner.helpWidth = 0;
      GameRunner.statsWidth = 0;
      GameRunner.cardHeight = 0;
      if(GameRunner.pileList != null) {
         GameRunner.pileList = null;
      }

      GameRunner.deckBlocked = false;
      GameRunner.stockBlocked = false;
      GameRunner.wasteBlocked = false;
      if(GameRunner.tableauList != null) {
         GameRunner.tableauList = null;
      }

      GameRunner.foundationHeight = 0;
      if(GameRunner.moveList != null) {
         GameRunner.moveList = null;
      }

      if(GameRunner.undoList != null) {
         GameRunner.undoList = null;
      }

      if(GameRunner.hintList != null) {
         GameRunner.hintList = null;
      }

      if(GameRunner.scoreList != null) {
         GameRunner.scoreList = null;
      }

      if(GameRunner.clockList != null) {
         GameRunner.clockList = null;
      }

      GameRunner.animHeight = 0;
      // The Height fields take a mix of starting constants, including the negative imageHeight.
      // They are restored to exactly these values on each reset, and none of them is derived from
      // screenWidth or screenHeight, which this method does not touch.
      GameRunner.soundHeight = 150;
      GameRunner.musicHeight = 7;
      GameRunner.textHeight = 0;
      GameRunner.fontHeight = 1;
      GameRunner.touchHeight = 2;
      GameRunner.dragHeight = 6;
      GameRunner.popupHeight = 7;
      GameRunner.dialogHeight = 8;
      GameRunner.scrollHeight = 5;
      GameRunner.fadeHeight = 6;
      GameRunner.layoutHeight = 11;
      GameRunner.imageHeight = -50;
      GameRunner.spriteHeight = 3;
      GameRunner.saveHeight = 0;
      GameRunner.optionHeight = 0;
      GameRunner.bonusHeight = 0;
      GameRunner.levelHeight = 0;
      GameRunner.tutorialHeight = 0;
      GameRunner.softkeyHeight = 0;
      GameRunner.effectHeight = 8;
      if(GameRunner.particleList != null) {
         GameRunner.particleList = null;
      }

      GameRunner.introHeight = 0;
      GameRunner.loadingHeight = 0;
      GameRunner.recordHeight = 0;
      GameRunner.awardHeight = 0;
      GameRunner.themeHeight = 0;
      GameRunner.ruleHeight = 0;
      GameRunner.dealHeight = 0;
      GameRunner.shuffleHeight = 0;
      GameRunner.bannerHeight = 0;
      GameRunner.resultHeight = 31;
      GameRunner.pauseHeight = 0;
      GameRunner.titleHeight = 0;
      GameRunner.helpHeight = 3;
      GameRunner.statsHeight = 0;
      GameRunner.cardDelay = 0;
      if(GameRunner.pileItems != null) {
         GameRunner.pileItems = null;
      }

      if(GameRunner.deckItems != null) {
         GameRunner.deckItems = null;
      }

      if(GameRunner.stockItems != null) {
         GameRunner.stockItems = null;
      }

      if(GameRunner.wasteItems != null) {
         GameRunner.wasteItems = null;
      }

      if(GameRunner.tableauItems != null) {
         GameRunner.tableauItems = null;
      }

      GameRunner.foundationDelay = 0;
      GameRunner.moveDelay = 0;
      GameRunner.undoStarted = false;
      GameRunner.hintDelay = 0;
      if(GameRunner.scoreItems != null) {
         GameRunner.scoreItems = null;
      }

      if(GameRunner.clockItems != null) {
         GameRunner.clockItems = null;
      }

      GameRunner.animDelay = 0;
      GameRunner.soundDelay = 0;
      GameRunner.musicDelay = 0;
      GameRunner.textDelay = 0;
      GameRunner.fontDelay = 0;
      GameRunner.touchDelay = 0;
      GameRunner.dragDelay = 0;
      GameRunner.popupDelay = 0;
      GameRunner.dialogDelay = 0;
      GameRunner.scrollDelay = 0;
      GameRunner.fadeDelay = 0;
      GameRunner.layoutDelay = 0;
      GameRunner.imageDelay = 0;
      GameRunner.spriteStarted = false;
      GameRunner.saveStarted = false;
      if(GameRunner.optionItems != null) {
         GameRunner.optionItems = null;
      }

      if(GameRunner.bonusItems != null) {
         GameRunner.bonusItems = null;
      }

      // levelItems gets a zero-length array rather than null, so reading levelItems.length after a
      // reset gives 0 instead of throwing NullPointerException.
      GameRunner.levelItems = new int[0];
      GameRunner.tutorialDelay = 0;
      GameRunner.softkeyDelay = 0;
      GameRunner.effectDelay = 0;
      GameRunner.particleDelay = 0;
      GameRunner.introDelay = 0;
      GameRunner.loadingDelay = 0;
      GameRunner.recordDelay = 0;
      GameRunner.awardDelay = 0;
      GameRunner.themeStarted = false;
      GameRunner.ruleStarted = false;
      GameRunner.dealStarted = false;
      GameRunner.shuffleStarted = false;
      GameRunner.bannerDelay = 0;
      GameRunner.resultDelay = 0;
      if(GameRunner.pauseItems != null) {
         GameRunner.pauseItems = null;
      }

      if(GameRunner.titleItems != null) {
         GameRunner.titleItems = null;
      }

      GameRunner.helpDelay = 0;
      GameRunner.statsDelay = 0;
      GameRunner.cardChanged = false;
      GameRunner.pileTotal = 0;
      GameRunner.deckChanged = false;
      GameRunner.stockTotal = 0;
      GameRunner.wasteChanged = false;
      GameRunner.tableauTotal = 0;
      if(GameRunner.foundationPool != null) {
         GameRunner.foundationPool = null;
      }

      if(GameRunner.movePool != null) {
         GameRunner.movePool = null;
      }

      GameRunner.undoTotal = 0;
      GameRunner.hintChanged = false;
      GameRunner.scoreTotal = 0;
      GameRunner.clockChanged = false;
      GameRunner.animChanged = false;
      GameRunner.soundChanged = false;
      // musicPool is set to null without a prior check, unlike the fields nulled above. Assigning
      // null to a field that is already null changes nothing, so both forms leave the field null.
      GameRunner.musicPool = null;
      // textPool is replaced with a new zeroed short array of length 16. With shortBuffer, it is
      // one of the short arrays that stay non-null after a reset.
      GameRunner.textPool = new short[16];
      GameRunner.fontTotal = -1;
      GameRunner.touchTotal = -1;
      // dragTotal is reset to 2 while the Total fields beside it are reset to 0 or -1.
      GameRunner.dragTotal = 2;
      GameRunner.popupTotal = 0;
      GameRunner.dialogTotal = 0;
      GameRunner.scrollChanged = false;
      GameRunner.fadeTotal = 0;
      GameRunner.layoutChanged = false;
      GameRunner.imageTotal = 0;
      GameRunner.spriteTotal = 0;
      GameRunner.saveChanged = false;
      GameRunner.optionChanged = false;
      GameRunner.bonusTotal = 0;
      GameRunner.levelTotal = 0;
      GameRunner.tutorialTotal = 0;
      GameRunner.softkeyTotal = 0;
      GameRunner.effectTotal = 0;
      GameRunner.particleChanged = false;
      GameRunner.introChanged = false;
      if(GameRunner.loadingPool != null) {
         GameRunner.loadingPool = null;
      }

      GameRunner.recordTotal = 0;
      if(GameRunner.awardPool != null) {
         GameRunner.awardPool = null;
      }

      GameRunner.themeTotal = 0;
      GameRunner.ruleTotal = 0;
      if(GameRunner.dealPool != null) {
         GameRunner.dealPool = null;
      }

      if(GameRunner.shufflePool != null) {
         GameRunner.shufflePool = null;
      }

      GameRunner.bannerTotal = 0;
      // resultTotal is reset to 9 while the other Total fields in this block are reset to 0.
      GameRunner.resultTotal = 9;
      GameRunner.pauseTotal = 0;
      GameRunner.titleTotal = 0;
      GameRunner.helpTotal = 0;
      GameRunner.statsTotal = 0;
      GameRunner.cardMillis = 0L;
      GameRunner.pileMillis = 0L;
      GameRunner.deckLimit = 0;
      GameRunner.stockLimit = 0;
      GameRunner.wasteMillis = 0L;
      GameRunner.tableauHeld = false;
      GameRunner.foundationHeld = false;
      if(GameRunner.moveBlock != null) {
         GameRunner.moveBlock = null;
      }

      GameRunner.undoLimit = 0;
      if(GameRunner.hintBlock != null) {
         GameRunner.hintBlock = null;
      }

      if(GameRunner.scoreBlock != null) {
         GameRunner.scoreBlock = null;
      }

      if(GameRunner.clockBlock != null) {
         GameRunner.clockBlock = null;
      }

      if(GameRunner.animBlock != null) {
         GameRunner.animBlock = null;
      }

      GameRunner.soundLimit = 0;
      if(GameRunner.musicBlock != null) {
         GameRunner.musicBlock = null;
      }

      GameRunner.textLimit = 0;
      GameRunner.fontLimit = 0;
      GameRunner.touchHeld = false;
      GameRunner.dragLimit = 0;
      GameRunner.popupLimit = 0;
      if(GameRunner.dialogBlock != null) {
         GameRunner.dialogBlock = null;
      }

      if(GameRunner.scrollBlock != null) {
         GameRunner.scrollBlock = null;
      }

      if(GameRunner.fadeBlock != null) {
         GameRunner.fadeBlock = null;
      }

      if(GameRunner.layoutBlock != null) {
         GameRunner.layoutBlock = null;
      }

      if(GameRunner.imageBlock != null) {
         GameRunner.imageBlock = null;
      }

      if(GameRunner.spriteBlock != null) {
         GameRunner.spriteBlock = null;
      }

      if(GameRunner.saveBlock != null) {
         GameRunner.saveBlock = null;
      }

      if(GameRunner.optionBlock != null) {
         GameRunner.optionBlock = null;
      }

      GameRunner.bonusHeld = false;
      GameRunner.levelLimit = 0;
      if(GameRunner.tutorialBlock != null) {
         GameRunner.tutorialBlock = null;
      }

      GameRunner.softkeyHeld = false;
      GameRunner.effectHeld = false;
      GameRunner.particleLimit = 0;
      GameRunner.introLimit = 0;
      GameRunner.loadingLimit = 0;
      if(GameRunner.recordBlock != null) {
         GameRunner.recordBlock = null;
      }

      GameRunner.awardLimit = 0;
      GameRunner.themeLimit = 0;
      GameRunner.ruleMillis = 0L;
      GameRunner.dealLimit = 0;
      GameRunner.shuffleLimit = 0;
      GameRunner.bannerLimit = 0;
      GameRunner.resultLimit = 0;
      GameRunner.pauseHeld = false;
      GameRunner.titleLimit = 0;
      GameRunner.helpLimit = 0;
      GameRunner.statsHeld = false;
      GameRunner.cardQueued = false;
      GameRunner.pileMargin = 0;
      GameRunner.deckMargin = 0;
      GameRunner.stockMargin = 0;
      GameRunner.wasteMargin = 0;
      GameRunner.tableauMargin = 0;
      GameRunner.foundationMargin = 0;
      GameRunner.moveMargin = 0;
      if(GameRunner.undoAssets != null) {
         GameRunner.undoAssets = null;
      }

      if(GameRunner.hintAssets != null) {
         GameRunner.hintAssets = null;
      }

      GameRunner.scoreMargin = 0;
      GameRunner.clockMargin = 0;
      GameRunner.animMargin = 0;
      GameRunner.soundMargin = 0;
      GameRunner.musicMargin = 0;
      GameRunner.textMargin = 0;
      GameRunner.fontMargin = 0;
      GameRunner.touchMargin = 0;
      GameRunner.dragMargin = 0;
      GameRunner.popupMargin = 0;
      GameRunner.dialogMargin = 0;
      if(GameRunner.scrollAssets != null) {
         GameRunner.scrollAssets = null;
      }

      if(GameRunner.fadeAssets != null) {
         GameRunner.fadeAssets = null;
      }

      if(GameRunner.layoutAssets != null) {
         GameRunner.layoutAssets = null;
      }

      if(GameRunner.imageAssets != null) {
         GameRunner.imageAssets = null;
      }

      if(GameRunner.spriteAssets != null) {
         GameRunner.spriteAssets = null;
      }

      if(GameRunner.saveAssets != null) {
         GameRunner.saveAssets = null;
      }

      if(GameRunner.optionAssets != null) {
         GameRunner.optionAssets = null;
      }

      if(GameRunner.bonusAssets != null) {
         GameRunner.bonusAssets = null;
      }

      if(GameRunner.levelAssets != null) {
         GameRunner.levelAssets = null;
      }

      if(GameRunner.tutorialAssets != null) {
         GameRunner.tutorialAssets = null;
      }

      if(GameRunner.softkeyAssets != null) {
         GameRunner.softkeyAssets = null;
      }

      GameRunner.effectMargin = 0;
      GameRunner.particleMargin = 0;
      GameRunner.introMargin = 0;
      GameRunner.loadingMargin = 0;
      GameRunner.recordMargin = 0;
   }

   /**
    * pauseApp does not suspend the runner. It first may raise exitRequested, then advances the
    * game with one GameRunner.stepFrame call, which runs on whatever thread invoked pauseApp.
    */
   @Override
   protected final void pauseApp() {
      // Both conditions must hold. With gameState 32 and lastCommand 113, or with any gameState
      // other than 32, the flag is left as it was. This class never clears the flag here, so a
      // true value stays true until a new object is constructed.
      if(GameRunner.gameState == 32 && GameRunner.lastCommand != 113) {
         exitRequested = true;
      }

      // stepFrame is called after the flag update, so anything it reads of exitRequested already
      // reflects this pause. It is called whether or not the flag changed.
      GameRunner.stepFrame();
   }

   /**
    * When no runner exists, destroyApp changes only needsReset, and runState and all other
    * GameRunner statics keep their values. When a runner exists and the reset completes, it leaves
    * needsReset true, runState -1 and gameRunner null.
    */
   @Override
   protected final void destroyApp() {
      // needsReset is set before the try, so it holds even when the reset below throws or when no
      // runner exists yet. After a successful reset here, the next startApp finds gameRunner null with
      // needsReset true and runs resetGameState a second time.
      needsReset = true;

      // The catch takes Throwable, which is wider than the Exception caught in startApp, so even
      // an Error raised during the reset does not leave destroyApp.
      try {
         if(gameRunner != null) {
            // Setting runState to -1 before the reset is what makes the runState < 0 branch of startApp
            // run again, so the next start reallocates both data buffers, reseeds the Random and
            // starts a new thread. If resetGameState then throws, the Throwable is swallowed and
            // gameRunner stays non-null. The next startApp on this instance then calls resumeGame
            // instead of building a fresh runner.
            GameRunner.runState = -1;
            resetGameState();
            // Nulling the runner after the reset makes the next startApp take the creation path.
            gameRunner = null;
         }
      } catch (Throwable e) {
      }

   }
}
