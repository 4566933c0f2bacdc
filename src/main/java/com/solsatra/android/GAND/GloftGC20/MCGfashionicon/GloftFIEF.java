/*
 * Runs the game's application lifecycle around one GameEngine kept in a static field. startApp
 * builds an engine when none exists and then resumes it. pauseApp drops the engine and flags a
 * reset, and destroyApp hands shutdown to GameEngine.cleanup. Game state lives in static fields of
 * GameEngine and MapEntity, so after a pause the next startApp first puts those statics back to
 * starting values, reallocating arrays and clearing references, before it builds the new engine.
 * Because pauseApp also sets initState to -1, that start reruns the setup of screen size, random
 * seed and callback registration.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Lifecycle subclass of Display2 whose three overrides drive the shared engine; it declares only
 * three static fields: the engine reference, the reset flag and the instance handle.
 */
public class GloftFIEF extends Display2
{
    /**
     * The live engine. It is null on first launch and after pauseApp, and startApp builds a new
     * one whenever it finds null. A non-null value means the next startApp only resumes the
     * existing engine.
     */
    private static GameEngine gameEngine = null;
    /**
     * Set only by pauseApp and read by startApp. When it is true, the next start that finds no
     * engine first restores the GameEngine and MapEntity statics. It is cleared before the reset
     * begins, so a reset that throws is not retried until another pause sets it again.
     */
    private static boolean resetPending = false;
 
    /**
     * Refers to the most recently constructed GloftFIEF. It is assigned only in the constructor
     * and never cleared in this class, so it keeps its value across pauses and destroyApp.
     */
    public static GloftFIEF instance = null;
    

    /**
     * Publishes this object through the static instance field; constructing a second object
     * overwrites the reference with the newer one.
     */
    public GloftFIEF()
    {
        instance = this;
    }

    /**
     * Called on launch and on return from a pause. It builds an engine only when none exists, so a
     * start without an earlier pause keeps the running engine and its state. Every path then ends
     * by calling resumeGame on the engine held in the static field.
     */
    @Override
    public final void startApp()
    {
        // Null on first launch and after pauseApp. When an engine already exists, both the reset
        // and the construction are skipped and control goes straight to resumeGame.
        if (gameEngine == null)
        {
            // Becomes true only through pauseApp, so the first launch builds an engine from
            // whatever values the statics start with and skips this long reset.
            if (resetPending)
            {
                // Cleared before the try rather than after it. If an assignment below throws, the
                // next startApp does not attempt the reset again unless pauseApp runs first.
                resetPending = false;
                // Restore every static field to its initial value before a new engine is created
                try
                {
                    // MapEntity statics are reset first. The three four-element arrays are
                    // reallocated, so all four bucket head and tail slots start as null and the
                    // bounds scratch array holds four zeros.
                    MapEntity.scratchBounds = new int[4];
                    MapEntity.bucketHeads = new MapEntity[4];
                    MapEntity.bucketTails = new MapEntity[4];
                    // The bucket index goes back to 0 and the cursor reference is dropped, so it
                    // no longer refers to an entity left over from the previous run.
                    MapEntity.cursorBucket = 0;
                    if (MapEntity.cursor != null)
                    {
                        MapEntity.cursor = null;
                    }
                    // The record count and the three record arrays are reset together to zero and
                    // null, so neither side carries entries from before the pause.
                    MapEntity.recordCount = 0;
                    if (MapEntity.recordTypes != null)
                    {
                        MapEntity.recordTypes = null;
                    }
                    if (MapEntity.recordLeft != null)
                    {
                        MapEntity.recordLeft = null;
                    }
                    if (MapEntity.recordRight != null)
                    {
                        MapEntity.recordRight = null;
                    }
                    // GameEngine fields follow. The started and paused flags go false, the four
                    // state slots get -1 rather than 0, and the state timer and frame counter
                    // restart at 0.
                    GameEngine.gameStarted = false;
                    GameEngine.gamePaused = false;
                    GameEngine.currentState = -1;
                    GameEngine.previousState = -1;
                    GameEngine.nextState = -1;
                    GameEngine.pendingState = -1;
                    GameEngine.stateTimer = 0;
                    GameEngine.stateFrame = 0;
                    // The message text is set back to the string "noerror", not to null or an
                    // empty string.
                    GameEngine.msg = "noerror";
                    // firstFrame is set true while needsRepaint is set false, so these two flags
                    // start in opposite states.
                    GameEngine.firstFrame = true;
                    GameEngine.needsRepaint = false;
                    // The text buffer is replaced with a new empty StringBuffer instead of being
                    // truncated, so any holder of the old buffer keeps its old contents.
                    GameEngine.textBuffer = new StringBuffer();
                    // Sound starts enabled and vibration disabled. The number buffer below is
                    // replaced the same way as the text buffer.
                    GameEngine.soundEnabled = true;
                    GameEngine.vibrationEnabled = false;
                    GameEngine.numberBuffer = new StringBuffer();
                    // All seven key fields are zeroed together, so no press, release, held key,
                    // repeat or timer value from before the pause carries into the new engine.
                    GameEngine.keyPressed = 0;
                    GameEngine.keyReleased = 0;
                    GameEngine.keyHeld = 0;
                    GameEngine.lastKey = 0;
                    GameEngine.keyRepeat = 0;
                    GameEngine.keyTimer = 0;
                    GameEngine.keyState = 0;
                    // Pointer position and press flag are cleared together with the drag start,
                    // end, distance and time, so no drag measurement spans the pause.
                    GameEngine.pointerX = 0;
                    GameEngine.pointerY = 0;
                    GameEngine.pointerDown = false;
                    GameEngine.dragStartX = 0;
                    GameEngine.dragStartY = 0;
                    GameEngine.dragEndX = 0;
                    GameEngine.dragEndY = 0;
                    GameEngine.dragDistance = 0;
                    GameEngine.dragTime = 0;
                    // The screen image, back buffer and their two graphics references are dropped,
                    // so these statics no longer refer to drawing surfaces from the previous run.
                    if (GameEngine.screenImage != null)
                    {
                        GameEngine.screenImage = null;
                    }
                    if (GameEngine.screenGraphics != null)
                    {
                        GameEngine.screenGraphics = null;
                    }
                    if (GameEngine.backBuffer != null)
                    {
                        GameEngine.backBuffer = null;
                    }
                    if (GameEngine.backGraphics != null)
                    {
                        GameEngine.backGraphics = null;
                    }
                    // The four sprite references and the text data are dropped. textLoaded and
                    // resourcesLoaded are cleared just after, so the loaded flags do not report
                    // data that is now null.
                    if (GameEngine.fontSprite != null)
                    {
                        GameEngine.fontSprite = null;
                    }
                    if (GameEngine.smallFontSprite != null)
                    {
                        GameEngine.smallFontSprite = null;
                    }
                    if (GameEngine.interfaceSprite != null)
                    {
                        GameEngine.interfaceSprite = null;
                    }
                    if (GameEngine.buttonSprite != null)
                    {
                        GameEngine.buttonSprite = null;
                    }
                    if (GameEngine.textData != null)
                    {
                        GameEngine.textData = null;
                    }
                    GameEngine.textLoaded = false;
                    GameEngine.resourcesLoaded = false;
                    // The loading step returns to 0, the loading image is dropped, and both the
                    // done and the failed flags go false.
                    GameEngine.loadingStep = 0;
                    if (GameEngine.loadingImage != null)
                    {
                        GameEngine.loadingImage = null;
                    }
                    GameEngine.loadingDone = false;
                    GameEngine.loadingFailed = false;
                    // Dropping the string table here pairs with textLoaded having been cleared
                    // above.
                    if (GameEngine.stringTable != null)
                    {
                        GameEngine.stringTable = null;
                    }
                    // Menu index and offset restart at 0 while the highlight gets -1. softKeys
                    // below is replaced with a fresh four-slot array of zeros.
                    GameEngine.menuIndex = 0;
                    GameEngine.menuOffset = 0;
                    GameEngine.menuHighlight = -1;
                    if (GameEngine.menuItems != null)
                    {
                        GameEngine.menuItems = null;
                    }
                    GameEngine.softKeys = new int[4];
                    GameEngine.menuCount = 0;
                    // The menu closes, and the selected menu and option both return to -1, the
                    // same value used for the highlight.
                    GameEngine.menuOpen = false;
                    GameEngine.selectedMenu = -1;
                    GameEngine.selectedOption = -1;
                    GameEngine.optionCount = 0;
                    // The three option arrays are reallocated at seven entries each. Every entry
                    // starts false for optionEnabled and optionVisible and 0 for optionValues, and
                    // optionCount above is already 0.
                    GameEngine.optionEnabled = new boolean[7];
                    GameEngine.optionVisible = new boolean[7];
                    GameEngine.optionValues = new int[7];
                    // Scroll offset, target and speed, the frame counter and both animation
                    // counters restart at 0.
                    GameEngine.scrollOffset = 0;
                    GameEngine.scrollTarget = 0;
                    GameEngine.scrollSpeed = 0;
                    GameEngine.frameCounter = 0;
                    GameEngine.animFrame = 0;
                    GameEngine.animTimer = 0;
                    // The popup type gets -1 and its visible flag goes false. Its text and lines
                    // are dropped so nothing from the old popup remains.
                    GameEngine.popupType = -1;
                    GameEngine.popupVisible = false;
                    if (GameEngine.popupText != null)
                    {
                        GameEngine.popupText = null;
                    }
                    if (GameEngine.popupLines != null)
                    {
                        GameEngine.popupLines = null;
                    }
                    // Dialog text and lines are dropped. The dialog is marked closed with
                    // selection, timer, width and height back at 0.
                    if (GameEngine.dialogText != null)
                    {
                        GameEngine.dialogText = null;
                    }
                    if (GameEngine.dialogLines != null)
                    {
                        GameEngine.dialogLines = null;
                    }
                    GameEngine.dialogOpen = false;
                    GameEngine.dialogSelection = 0;
                    GameEngine.dialogTimer = 0;
                    GameEngine.dialogWidth = 0;
                    GameEngine.dialogHeight = 0;
                    // Both confirmation flags go false, so no confirmation requested before the
                    // pause is still pending.
                    GameEngine.confirmPending = false;
                    GameEngine.confirmResult = false;
                    // Music is enabled at volume level 1 but not playing. The current and pending
                    // music and the current sound get -1, and the sound player array is dropped.
                    GameEngine.musicEnabled = true;
                    GameEngine.volumeLevel = 1;
                    GameEngine.musicPlaying = false;
                    GameEngine.currentMusic = -1;
                    GameEngine.pendingMusic = -1;
                    GameEngine.currentSound = -1;
                    if (GameEngine.soundPlayers != null)
                    {
                        GameEngine.soundPlayers = null;
                    }
                    // Language choice, tutorial, hint, help, about and credits flags all return to
                    // false, with the language index at 0.
                    GameEngine.languageChosen = false;
                    GameEngine.languageIndex = 0;
                    GameEngine.tutorialShown = false;
                    GameEngine.tutorialActive = false;
                    GameEngine.hintShown = false;
                    GameEngine.helpShown = false;
                    GameEngine.aboutShown = false;
                    GameEngine.creditsShown = false;
                    // Credits offset, help pages and text layout sizes go to 0, while textSpeed
                    // and gameSpeed restart at 1, not 0.
                    GameEngine.creditsOffset = 0;
                    GameEngine.helpPage = 0;
                    GameEngine.helpPageCount = 0;
                    GameEngine.textScroll = 0;
                    GameEngine.textLineCount = 0;
                    GameEngine.textLineHeight = 0;
                    GameEngine.textAreaWidth = 0;
                    GameEngine.textAreaHeight = 0;
                    GameEngine.textSpeed = 1;
                    GameEngine.gameSpeed = 1;
                    // Save data is dropped and saveExists goes false. frameDelay returns to 30 and
                    // fast mode is turned off.
                    if (GameEngine.saveData != null)
                    {
                        GameEngine.saveData = null;
                    }
                    GameEngine.saveExists = false;
                    GameEngine.frameDelay = 30;
                    GameEngine.fastMode = false;
                    // The record store reference, record buffer and settings data are dropped, and
                    // the record size and offset are zeroed with them.
                    if (GameEngine.recordStore != null)
                    {
                        GameEngine.recordStore = null;
                    }
                    GameEngine.recordSize = 0;
                    if (GameEngine.recordBuffer != null)
                    {
                        GameEngine.recordBuffer = null;
                    }
                    GameEngine.recordOffset = 0;
                    if (GameEngine.settingsData != null)
                    {
                        GameEngine.settingsData = null;
                    }
                    // Money, fame, level and experience restart at 0, and the level-up flag is
                    // cleared.
                    GameEngine.playerMoney = 0;
                    GameEngine.playerFame = 0;
                    GameEngine.playerLevel = 0;
                    GameEngine.playerExperience = 0;
                    GameEngine.levelUp = false;
                    // Day and week counts, time of day, day timer and progress return to 0. The
                    // day, week and season ended flags below all go false.
                    GameEngine.dayCount = 0;
                    GameEngine.weekCount = 0;
                    GameEngine.timeOfDay = 0;
                    GameEngine.dayTimer = 0;
                    GameEngine.dayProgress = 0;
                    GameEngine.dayEnded = false;
                    GameEngine.weekEnded = false;
                    GameEngine.seasonEnded = false;
                    GameEngine.seasonIndex = 0;
                    // Career, goal and reward counters restart at 0. lastCombo gets -1 while
                    // comboCount and maxCombo are 0.
                    GameEngine.careerStage = 0;
                    GameEngine.careerGoal = 0;
                    GameEngine.goalProgress = 0;
                    GameEngine.goalTarget = 0;
                    GameEngine.rewardMoney = 0;
                    GameEngine.rewardFame = 0;
                    GameEngine.bonusPoints = 0;
                    GameEngine.comboCount = 0;
                    GameEngine.lastCombo = -1;
                    GameEngine.maxCombo = 0;
                    // clothingLayers and clothingColors are each reallocated as 5 rows of 200
                    // shorts. That gives 5 × 200 = 1,000 zeroed entries apiece, and clothingFlags
                    // below gets the same shape.
                    GameEngine.clothingLayers = new short[5][200];
                    GameEngine.clothingColors = new short[5][200];
                    // Model data and model frames are dropped. Nothing here reallocates them.
                    if (GameEngine.modelData != null)
                    {
                        GameEngine.modelData = null;
                    }
                    if (GameEngine.modelFrames != null)
                    {
                        GameEngine.modelFrames = null;
                    }
                    // The three layer arrays are reallocated with five zeroed entries, the same
                    // count as the rows of the clothing arrays.
                    GameEngine.layerCounts = new int[5];
                    GameEngine.layerOffsets = new int[5];
                    GameEngine.layerSelections = new int[5];
                    GameEngine.clothingFlags = new short[5][200];
                    // Seven selected-item fields and the three preview fields are set to -1.
                    GameEngine.selectedTop = -1;
                    GameEngine.selectedBottom = -1;
                    GameEngine.selectedShoes = -1;
                    GameEngine.selectedHair = -1;
                    GameEngine.selectedAccessory = -1;
                    GameEngine.selectedMakeup = -1;
                    GameEngine.selectedBag = -1;
                    GameEngine.previewItem = -1;
                    GameEngine.previewColor = -1;
                    GameEngine.previewCategory = -1;
                    GameEngine.categoryScroll = 0;
                    GameEngine.itemScroll = 0;
                    // wardrobeChanged is set true, unlike most flags in this reset. currentOutfit
                    // receives a newly constructed Outfit rather than null.
                    GameEngine.wardrobeChanged = true;
                    GameEngine.currentOutfit = new Outfit();
                    // The outfit cache is dropped, the outfit count is zeroed and the saved flag
                    // is cleared.
                    if (GameEngine.outfitCache != null)
                    {
                        GameEngine.outfitCache = null;
                    }
                    GameEngine.outfitCount = 0;
                    GameEngine.outfitSaved = false;
                    // fontSizes is replaced by a new three-element array holding 12, 14 and 16.
                    // Changes made to the old array do not carry over.
                    GameEngine.fontSizes = new int[] {12, 14, 16};
                    // All four shop flags go false, and the category and item indexes restart at
                    // 0.
                    GameEngine.shopOpen = false;
                    GameEngine.shopLoaded = false;
                    GameEngine.itemBought = false;
                    GameEngine.itemSold = false;
                    GameEngine.shopCategory = 0;
                    GameEngine.shopItem = 0;
                    // Shop layout values are restored to fixed constants: panel Y 237, three
                    // columns, item height 69, six rows and page size 6. The shop scroll, page and
                    // cursor are zeroed.
                    GameEngine.shopPanelY = 237;
                    if (GameEngine.shopItems != null)
                    {
                        GameEngine.shopItems = null;
                    }
                    GameEngine.priceVisible = false;
                    GameEngine.discountActive = false;
                    GameEngine.shopColumns = 3;
                    GameEngine.shopItemHeight = 69;
                    GameEngine.shopScroll = 0;
                    GameEngine.shopRows = 6;
                    GameEngine.shopPage = 0;
                    GameEngine.shopPageSize = 6;
                    GameEngine.shopCursorX = 0;
                    GameEngine.shopCursorY = 0;
                    // shopPrices is reallocated with 5 zeroed ints. shopInventory becomes 5 rows
                    // of 30 shorts, 150 zeroed entries in all.
                    GameEngine.shopPrices = new int[5];
                    GameEngine.shopInventory = new short[5][30];
                    // Shop icon data and icon images are both dropped.
                    if (GameEngine.shopIcons != null)
                    {
                        GameEngine.shopIcons = null;
                    }
                    if (GameEngine.shopIconImages != null)
                    {
                        GameEngine.shopIconImages = null;
                    }
                    // Fifteen show fields are set to -1, and only showTimer among this group
                    // restarts at 0.
                    GameEngine.showStage = -1;
                    GameEngine.showModel = -1;
                    GameEngine.showJudge = -1;
                    GameEngine.showTheme = -1;
                    GameEngine.showMusic = -1;
                    GameEngine.showLight = -1;
                    GameEngine.showPose = -1;
                    GameEngine.showWalk = -1;
                    GameEngine.showTurn = -1;
                    GameEngine.showScore = -1;
                    GameEngine.showRank = -1;
                    GameEngine.showResult = -1;
                    GameEngine.showRival = -1;
                    GameEngine.showWinner = -1;
                    GameEngine.showPrize = -1;
                    GameEngine.showTimer = 0;
                    // The judge index, comment and mood get -1, matching the show fields above.
                    GameEngine.judgeIndex = -1;
                    GameEngine.judgeComment = -1;
                    GameEngine.judgeMood = -1;
                    // showStarted goes false while showAllowed and judgingEnabled are set true,
                    // and applause restarts at 0.
                    GameEngine.showStarted = false;
                    GameEngine.showAllowed = true;
                    GameEngine.judgingEnabled = true;
                    GameEngine.applause = 0;
                    // scoreTable is reallocated as 5 rows of 200 ints, 1,000 zeroed entries, and
                    // scoreTotals gets five zeroed totals.
                    GameEngine.scoreTable = new int[5][200];
                    GameEngine.scoreTotals = new int[5];
                    // walkPath becomes a new array of 1,000 zeroed shorts, with step and position
                    // at 0 and runwayLength restored to 270.
                    GameEngine.walkPath = new short[1000];
                    GameEngine.walkStep = 0;
                    GameEngine.walkPosition = 0;
                    GameEngine.runwayLength = 270;
                    // The walk and pose finished flags go false, and camera X, Y and zoom all
                    // return to 0.
                    GameEngine.walkFinished = false;
                    GameEngine.poseFinished = false;
                    GameEngine.cameraX = 0;
                    GameEngine.cameraY = 0;
                    GameEngine.cameraZoom = 0;
                    // The flash count and timer restart at 0. crowdReaction gets -1 while crowd
                    // level, frame and count are 0.
                    GameEngine.flashCount = 0;
                    GameEngine.flashTimer = 0;
                    GameEngine.crowdReaction = -1;
                    GameEngine.crowdLevel = 0;
                    GameEngine.crowdCheering = false;
                    if (GameEngine.crowdSprites != null)
                    {
                        GameEngine.crowdSprites = null;
                    }
                    GameEngine.crowdFrame = 0;
                    GameEngine.crowdCount = 0;
                    // The background image and layers are dropped. backgroundOffsets is replaced
                    // by a two-entry zeroed array, and the index and scroll go to 0.
                    if (GameEngine.backgroundImage != null)
                    {
                        GameEngine.backgroundImage = null;
                    }
                    GameEngine.backgroundIndex = 0;
                    GameEngine.backgroundOffsets = new int[2];
                    if (GameEngine.backgroundLayers != null)
                    {
                        GameEngine.backgroundLayers = null;
                    }
                    GameEngine.backgroundScroll = 0;
                    // Effect sprites, frames and image are dropped, and the effect type and timer
                    // restart at 0 with the target at -1.
                    if (GameEngine.effectSprites != null)
                    {
                        GameEngine.effectSprites = null;
                    }
                    if (GameEngine.effectFrames != null)
                    {
                        GameEngine.effectFrames = null;
                    }
                    if (GameEngine.effectImage != null)
                    {
                        GameEngine.effectImage = null;
                    }
                    GameEngine.effectType = 0;
                    GameEngine.effectTimer = 0;
                    GameEngine.effectTarget = -1;
                    // Particle data and both coordinate arrays are dropped, particles are marked
                    // inactive and the count is 0.
                    if (GameEngine.particleData != null)
                    {
                        GameEngine.particleData = null;
                    }
                    if (GameEngine.particleX != null)
                    {
                        GameEngine.particleX = null;
                    }
                    if (GameEngine.particleY != null)
                    {
                        GameEngine.particleY = null;
                    }
                    GameEngine.particlesActive = false;
                    GameEngine.particleCount = 0;
                    // colorPalette becomes four zeroed entries, while the color names, values and
                    // indices are dropped rather than reallocated.
                    GameEngine.colorPalette = new int[4];
                    if (GameEngine.colorNames != null)
                    {
                        GameEngine.colorNames = null;
                    }
                    if (GameEngine.colorValues != null)
                    {
                        GameEngine.colorValues = null;
                    }
                    if (GameEngine.colorIndices != null)
                    {
                        GameEngine.colorIndices = null;
                    }
                    GameEngine.colorSelection = 0;
                    // The palette image and the colors, shades and tones arrays are all dropped.
                    if (GameEngine.paletteImage != null)
                    {
                        GameEngine.paletteImage = null;
                    }
                    if (GameEngine.paletteColors != null)
                    {
                        GameEngine.paletteColors = null;
                    }
                    if (GameEngine.paletteShades != null)
                    {
                        GameEngine.paletteShades = null;
                    }
                    if (GameEngine.paletteTones != null)
                    {
                        GameEngine.paletteTones = null;
                    }
                    // The dye target gets -1, and the applied and preview flags go false.
                    GameEngine.dyeTarget = -1;
                    GameEngine.dyeApplied = false;
                    GameEngine.dyePreview = false;
                    // unlockedItems and newItems become zero-length arrays, not null, so reading
                    // their length gives 0 instead of throwing. unlockDelay returns to 90.
                    GameEngine.unlockedItems = new int[0];
                    GameEngine.newItems = new int[0];
                    GameEngine.unlockCount = 0;
                    GameEngine.unlockDelay = 90;
                    // listItemHeight is restored to 69, the same value given to shopItemHeight.
                    // List scroll, selection and size return to 0.
                    GameEngine.listItemHeight = 69;
                    GameEngine.listScroll = 0;
                    GameEngine.listSelection = 0;
                    GameEngine.listSize = 0;
                    if (GameEngine.listEntries != null)
                    {
                        GameEngine.listEntries = null;
                    }
                    // The input text is set to an empty string rather than null, input is allowed
                    // again, and the cursor is marked visible.
                    GameEngine.inputText = "";
                    GameEngine.inputAllowed = true;
                    GameEngine.inputTime = 0L;
                    GameEngine.cursorVisible = true;
                    GameEngine.inputDone = false;
                    // The player and brand names are empty strings with length and cursor 0.
                    // nameCharIndex gets -1.
                    GameEngine.playerName = "";
                    GameEngine.brandName = "";
                    GameEngine.nameLength = 0;
                    GameEngine.nameCursor = 0;
                    GameEngine.nameCharIndex = -1;
                    // The start, elapsed, pause and last-frame times are zeroed as longs, fps is 0
                    // and targetFps is restored to 15.
                    GameEngine.startTime = 0L;
                    GameEngine.elapsedTime = 0L;
                    GameEngine.pauseTime = 0L;
                    GameEngine.fps = 0;
                    GameEngine.lastFrameTime = 0L;
                    GameEngine.targetFps = 15;
                    // The interrupted and resumed flags both go false, and nextScreen is dropped.
                    GameEngine.interrupted = false;
                    GameEngine.resumed = false;
                    GameEngine.nextScreen = null;
                    // The transition type and timer go to 0, the transition image and mask are
                    // dropped, and the target gets -1 with the transition inactive.
                    GameEngine.transitionType = 0;
                    GameEngine.transitionTimer = 0;
                    if (GameEngine.transitionImage != null)
                    {
                        GameEngine.transitionImage = null;
                    }
                    if (GameEngine.transitionMask != null)
                    {
                        GameEngine.transitionMask = null;
                    }
                    GameEngine.transitionTarget = -1;
                    GameEngine.transitionActive = false;
                    // Fade level, speed and color go to 0, while fadeIn is set true.
                    GameEngine.fadeLevel = 0;
                    GameEngine.fadeSpeed = 0;
                    GameEngine.fadeColor = 0;
                    GameEngine.fadeIn = true;
                    // characterSprite is dropped only when set. The image, palette and data are
                    // set to null directly, the flags go false and the pose gets -1.
                    if (GameEngine.characterSprite != null)
                    {
                        GameEngine.characterSprite = null;
                    }
                    GameEngine.characterImage = null;
                    GameEngine.characterPalette = null;
                    GameEngine.characterData = null;
                    GameEngine.characterLoaded = false;
                    GameEngine.characterVisible = false;
                    GameEngine.characterPose = -1;
                    // NPC sprites, data and names are dropped, and the NPC count and index return
                    // to 0.
                    if (GameEngine.npcSprites != null)
                    {
                        GameEngine.npcSprites = null;
                    }
                    GameEngine.npcCount = 0;
                    if (GameEngine.npcData != null)
                    {
                        GameEngine.npcData = null;
                    }
                    if (GameEngine.npcNames != null)
                    {
                        GameEngine.npcNames = null;
                    }
                    GameEngine.npcIndex = 0;
                    // Dialogue data, lines, speakers and faces are dropped, while dialogueWidth is
                    // restored to 80.
                    if (GameEngine.dialogueData != null)
                    {
                        GameEngine.dialogueData = null;
                    }
                    GameEngine.dialogueWidth = 80;
                    if (GameEngine.dialogueLines != null)
                    {
                        GameEngine.dialogueLines = null;
                    }
                    if (GameEngine.dialogueSpeakers != null)
                    {
                        GameEngine.dialogueSpeakers = null;
                    }
                    if (GameEngine.dialogueFaces != null)
                    {
                        GameEngine.dialogueFaces = null;
                    }
                    // eventFlags becomes a fresh array of 100 zeroed bytes. Event data and the
                    // queue are dropped, and the event is marked not running.
                    GameEngine.eventFlags = new byte[100];
                    if (GameEngine.eventData != null)
                    {
                        GameEngine.eventData = null;
                    }
                    if (GameEngine.eventQueue != null)
                    {
                        GameEngine.eventQueue = null;
                    }
                    GameEngine.eventRunning = false;
                    GameEngine.eventIndex = 0;
                    GameEngine.eventTimer = 0;
                    // Mission state returns to inactive and incomplete, with every mission counter
                    // and amount at 0.
                    GameEngine.missionActive = false;
                    GameEngine.missionIndex = 0;
                    GameEngine.missionTimer = 0;
                    GameEngine.missionComplete = false;
                    GameEngine.missionScore = 0;
                    GameEngine.missionTarget = 0;
                    GameEngine.missionReward = 0;
                    GameEngine.missionStep = 0;
                    GameEngine.missionCount = 0;
                    GameEngine.missionBonus = 0;
                    // Contract counters return to 0, and all four contract outcome flags go false.
                    GameEngine.contractIndex = 0;
                    GameEngine.contractCount = 0;
                    GameEngine.contractFee = 0;
                    GameEngine.contractTimer = 0;
                    GameEngine.contractSigned = false;
                    GameEngine.contractOffered = false;
                    GameEngine.contractRefused = false;
                    GameEngine.contractExpired = false;
                    // Agency level, money and staff go to 0. The agency names, data and logos are
                    // dropped, and logoSize is restored to 68.
                    GameEngine.agencyLevel = 0;
                    GameEngine.agencyMoney = 0;
                    GameEngine.agencyStaff = 0;
                    if (GameEngine.agencyNames != null)
                    {
                        GameEngine.agencyNames = null;
                    }
                    if (GameEngine.agencyData != null)
                    {
                        GameEngine.agencyData = null;
                    }
                    if (GameEngine.agencyLogos != null)
                    {
                        GameEngine.agencyLogos = null;
                    }
                    GameEngine.logoSize = 68;
                    // Magazine data, covers, titles and images are all dropped.
                    if (GameEngine.magazineData != null)
                    {
                        GameEngine.magazineData = null;
                    }
                    if (GameEngine.magazineCovers != null)
                    {
                        GameEngine.magazineCovers = null;
                    }
                    if (GameEngine.magazineTitles != null)
                    {
                        GameEngine.magazineTitles = null;
                    }
                    if (GameEngine.magazineImages != null)
                    {
                        GameEngine.magazineImages = null;
                    }
                    // Photo data, images, frames and filters are dropped. The index and count go
                    // to 0, zoom to 1, shots to 3, and the taken flag is cleared.
                    if (GameEngine.photoData != null)
                    {
                        GameEngine.photoData = null;
                    }
                    if (GameEngine.photoImages != null)
                    {
                        GameEngine.photoImages = null;
                    }
                    if (GameEngine.photoFrames != null)
                    {
                        GameEngine.photoFrames = null;
                    }
                    if (GameEngine.photoFilters != null)
                    {
                        GameEngine.photoFilters = null;
                    }
                    GameEngine.photoIndex = 0;
                    GameEngine.photoCount = 0;
                    GameEngine.photoZoom = 1;
                    GameEngine.photoShots = 3;
                    GameEngine.photoTaken = false;
                    // firstCharCode must be assigned before charCodeCount, because the count reads
                    // it. The count is computed from the literal 66, not from lastCharCode: 66 -
                    // 64 + 1 = 3.
                    GameEngine.firstCharCode = 64;
                    GameEngine.lastCharCode = 66;
                    GameEngine.charCodeCount = 66 - GameEngine.firstCharCode + 1;
                    GameEngine.charTimer = 0;
                    // Glyph widths and offsets are dropped and glyphCount is zeroed with them.
                    if (GameEngine.glyphWidths != null)
                    {
                        GameEngine.glyphWidths = null;
                    }
                    if (GameEngine.glyphOffsets != null)
                    {
                        GameEngine.glyphOffsets = null;
                    }
                    GameEngine.glyphCount = 0;
                    // Centering, wrapping, bold and shadow all go false, and the text color is 0.
                    GameEngine.textCentered = false;
                    GameEngine.textWrapped = false;
                    GameEngine.textBold = false;
                    GameEngine.textShadow = false;
                    GameEngine.textColor = 0;
                    // The title, logo, splash, arrow and cursor images are dropped.
                    if (GameEngine.titleImage != null)
                    {
                        GameEngine.titleImage = null;
                    }
                    if (GameEngine.logoImage != null)
                    {
                        GameEngine.logoImage = null;
                    }
                    if (GameEngine.splashImage != null)
                    {
                        GameEngine.splashImage = null;
                    }
                    if (GameEngine.arrowImage != null)
                    {
                        GameEngine.arrowImage = null;
                    }
                    if (GameEngine.cursorImage != null)
                    {
                        GameEngine.cursorImage = null;
                    }
                    // Splash, logo and title timers, the animation frames, and the blink, pulse
                    // and shake values all restart at 0, with pulse inactive.
                    GameEngine.splashTimer = 0;
                    GameEngine.logoTimer = 0;
                    GameEngine.titleTimer = 0;
                    GameEngine.titleFrame = 0;
                    GameEngine.arrowFrame = 0;
                    GameEngine.cursorFrame = 0;
                    GameEngine.blinkTimer = 0;
                    GameEngine.blinkState = 0;
                    GameEngine.pulseTimer = 0;
                    GameEngine.pulseScale = 0;
                    GameEngine.pulseActive = false;
                    GameEngine.shakeTimer = 0;
                    GameEngine.shakeOffset = 0;
                    GameEngine.shakeStrength = 0;
                    // Achievement data and names are dropped, the unlocked flag goes false, and
                    // the index and timer go to 0.
                    if (GameEngine.achievementData != null)
                    {
                        GameEngine.achievementData = null;
                    }
                    GameEngine.achievementUnlocked = false;
                    GameEngine.achievementIndex = 0;
                    GameEngine.achievementTimer = 0;
                    if (GameEngine.achievementNames != null)
                    {
                        GameEngine.achievementNames = null;
                    }
                    // The trophy is hidden, and its index, timer and screen position are zeroed.
                    GameEngine.trophyShown = false;
                    GameEngine.trophyIndex = 0;
                    GameEngine.trophyTimer = 0;
                    GameEngine.trophyX = 0;
                    GameEngine.trophyY = 0;
                    // Every stat value, points, bonus and total restarts at 0.
                    GameEngine.statStyle = 0;
                    GameEngine.statGrace = 0;
                    GameEngine.statCharm = 0;
                    GameEngine.statTrend = 0;
                    GameEngine.statBeauty = 0;
                    GameEngine.statTalent = 0;
                    GameEngine.statPoints = 0;
                    GameEngine.statBonus = 0;
                    GameEngine.statTotal = 0;
                    // Stat icons and bars are dropped and statsChanged goes false.
                    if (GameEngine.statIcons != null)
                    {
                        GameEngine.statIcons = null;
                    }
                    if (GameEngine.statBars != null)
                    {
                        GameEngine.statBars = null;
                    }
                    GameEngine.statsChanged = false;
                    // Training type and timer go to 0, while trainingSessions is restored to 3.
                    // The active and done flags go false.
                    GameEngine.trainingType = 0;
                    GameEngine.trainingSessions = 3;
                    GameEngine.trainingTimer = 0;
                    GameEngine.trainingActive = false;
                    GameEngine.trainingDone = false;
                    // The training image is dropped.
                    if (GameEngine.trainingImage != null)
                    {
                        GameEngine.trainingImage = null;
                    }
                    // The mini game is inactive and not won. Its start, end and time longs are
                    // zeroed, along with score, level, lives, target, step and combo.
                    GameEngine.miniGameActive = false;
                    GameEngine.miniGameWon = false;
                    GameEngine.miniGameStart = 0L;
                    GameEngine.miniGameEnd = 0L;
                    GameEngine.miniGameScore = 0;
                    GameEngine.miniGameLevel = 0;
                    GameEngine.miniGameLives = 0;
                    GameEngine.miniGameTime = 0L;
                    GameEngine.miniGameTarget = 0;
                    GameEngine.miniGameStep = 0;
                    GameEngine.miniGameCombo = 0;
                    // The mini game image and sprite are dropped.
                    if (GameEngine.miniGameImage != null)
                    {
                        GameEngine.miniGameImage = null;
                    }
                    if (GameEngine.miniGameSprite != null)
                    {
                        GameEngine.miniGameSprite = null;
                    }
                    // Rhythm state goes inactive, and beat, tempo, hits and misses return to 0.
                    // The notes array is dropped.
                    GameEngine.rhythmActive = false;
                    GameEngine.rhythmBeat = 0;
                    GameEngine.rhythmTempo = 0;
                    GameEngine.rhythmHits = 0;
                    GameEngine.rhythmMisses = 0;
                    if (GameEngine.rhythmNotes != null)
                    {
                        GameEngine.rhythmNotes = null;
                    }
                    GameEngine.rhythmPerfect = false;
                    GameEngine.rhythmTimer = 0;
                    // Note position, lane, speed and timer are zeroed, along with every hit tally
                    // and the streak.
                    GameEngine.noteIndex = 0;
                    GameEngine.noteCount = 0;
                    GameEngine.noteSpeed = 0;
                    GameEngine.noteY = 0;
                    GameEngine.noteLane = 0;
                    GameEngine.noteTimer = 0;
                    GameEngine.hitPerfect = 0;
                    GameEngine.hitGreat = 0;
                    GameEngine.hitGood = 0;
                    GameEngine.hitBad = 0;
                    GameEngine.hitMiss = 0;
                    GameEngine.hitStreak = 0;
                    // Gauge values restart at 0 with both the full and empty flags false, and the
                    // gauge image is dropped.
                    GameEngine.gaugeLevel = 0;
                    GameEngine.gaugeMax = 0;
                    GameEngine.gaugeTimer = 0;
                    GameEngine.gaugeSpeed = 0;
                    GameEngine.gaugeTarget = 0;
                    GameEngine.gaugeFull = false;
                    GameEngine.gaugeEmpty = false;
                    if (GameEngine.gaugeImage != null)
                    {
                        GameEngine.gaugeImage = null;
                    }
                    // All puzzle counters and its three time longs are zeroed, and the active and
                    // complete flags go false.
                    GameEngine.puzzleRow = 0;
                    GameEngine.puzzleColumn = 0;
                    GameEngine.puzzleMoves = 0;
                    GameEngine.puzzleTimer = 0;
                    GameEngine.puzzleScore = 0;
                    GameEngine.puzzleLevel = 0;
                    GameEngine.puzzleSize = 0;
                    GameEngine.puzzleSelection = 0;
                    GameEngine.puzzlePieces = 0;
                    GameEngine.puzzleProgress = 0;
                    GameEngine.puzzleHints = 0;
                    GameEngine.puzzleActive = false;
                    GameEngine.puzzleComplete = false;
                    GameEngine.puzzleStartTime = 0L;
                    GameEngine.puzzleBestTime = 0L;
                    GameEngine.puzzleElapsed = 0L;
                    // The quiz counters go to 0 while quizChoice gets -1. quizAvailable is set
                    // true and quizFinished false.
                    GameEngine.quizQuestion = 0;
                    GameEngine.quizAnswer = 0;
                    GameEngine.quizScore = 0;
                    GameEngine.quizTimer = 0;
                    GameEngine.quizChoice = -1;
                    GameEngine.quizCount = 0;
                    GameEngine.quizCorrect = 0;
                    GameEngine.quizWrong = 0;
                    GameEngine.quizStreak = 0;
                    GameEngine.quizBonus = 0;
                    GameEngine.quizLevel = 0;
                    GameEngine.quizTopic = 0;
                    GameEngine.quizRound = 0;
                    GameEngine.quizTotal = 0;
                    GameEngine.quizAvailable = true;
                    GameEngine.quizFinished = false;
                    // The quiz image and question data are dropped.
                    if (GameEngine.quizImage != null)
                    {
                        GameEngine.quizImage = null;
                    }
                    if (GameEngine.quizQuestions != null)
                    {
                        GameEngine.quizQuestions = null;
                    }
                    // The gallery is closed, its index, count and scroll are zeroed, and its eight
                    // image, text and frame references are dropped.
                    GameEngine.galleryOpen = false;
                    GameEngine.galleryIndex = 0;
                    GameEngine.galleryCount = 0;
                    GameEngine.galleryScroll = 0;
                    if (GameEngine.galleryImages != null)
                    {
                        GameEngine.galleryImages = null;
                    }
                    if (GameEngine.galleryTitles != null)
                    {
                        GameEngine.galleryTitles = null;
                    }
                    if (GameEngine.galleryDates != null)
                    {
                        GameEngine.galleryDates = null;
                    }
                    if (GameEngine.galleryScores != null)
                    {
                        GameEngine.galleryScores = null;
                    }
                    if (GameEngine.galleryThumbnails != null)
                    {
                        GameEngine.galleryThumbnails = null;
                    }
                    if (GameEngine.galleryFrames != null)
                    {
                        GameEngine.galleryFrames = null;
                    }
                    if (GameEngine.galleryBackground != null)
                    {
                        GameEngine.galleryBackground = null;
                    }
                    if (GameEngine.galleryBorder != null)
                    {
                        GameEngine.galleryBorder = null;
                    }
                    // The album page and count return to 0, and the album data and names are
                    // dropped.
                    GameEngine.albumPage = 0;
                    GameEngine.albumCount = 0;
                    if (GameEngine.albumData != null)
                    {
                        GameEngine.albumData = null;
                    }
                    if (GameEngine.albumNames != null)
                    {
                        GameEngine.albumNames = null;
                    }
                    // The two-dimensional room arrays are reallocated as 8 by 12, which is 96
                    // zeroed entries each. roomEntities and roomInfos get 12 null slots, and
                    // roomItemCounts gets 8 zeros.
                    GameEngine.roomItems = new int[8][12];
                    GameEngine.roomEntities = new MapEntity[12];
                    GameEngine.roomInfos = new EntityInfo[12];
                    GameEngine.roomItemX = new int[8][12];
                    GameEngine.roomItemY = new int[8][12];
                    GameEngine.roomItemTypes = new int[8][12];
                    GameEngine.roomItemStates = new int[8][12];
                    GameEngine.roomItemTimers = new int[8][12];
                    GameEngine.roomItemCounts = new int[8];
                    // roomVisible is set true, the room index and scroll return to 0, and the
                    // changed, locked and decorated flags go false.
                    GameEngine.roomVisible = true;
                    GameEngine.roomIndex = 0;
                    GameEngine.roomScroll = 0;
                    GameEngine.roomChanged = false;
                    GameEngine.roomLocked = false;
                    GameEngine.roomDecorated = false;
                    // Colors become 8 by 12 zeroed ints, and the entity grid 8 by 12 nulls. The
                    // visibility grid is all false, and the timestamps, levels and prices hold
                    // eight zeros each.
                    GameEngine.roomItemColors = new int[8][12];
                    GameEngine.roomEntityGrid = new MapEntity[8][12];
                    GameEngine.roomItemVisible = new boolean[8][12];
                    GameEngine.roomTimestamps = new long[8];
                    GameEngine.roomLevels = new int[8];
                    GameEngine.roomPrices = new int[8];
                    // All eight room status flags go false.
                    GameEngine.roomSelected = false;
                    GameEngine.roomBought = false;
                    GameEngine.roomUpgraded = false;
                    GameEngine.roomFurnished = false;
                    GameEngine.roomCleaned = false;
                    GameEngine.roomRented = false;
                    GameEngine.roomShared = false;
                    GameEngine.roomRewarded = false;
                    // Item rotations and layers get new 8 by 12 zeroed arrays, and the furniture
                    // index and count reset to 0.
                    GameEngine.roomItemRotations = new int[8][12];
                    GameEngine.roomItemLayers = new int[8][12];
                    GameEngine.furnitureIndex = 0;
                    GameEngine.furnitureCount = 0;
                    // The bonus times and active flags get three fresh entries each, zero and
                    // false. The bonus images are dropped.
                    GameEngine.bonusTimes = new long[3];
                    GameEngine.bonusActive = new boolean[3];
                    if (GameEngine.bonusImages != null)
                    {
                        GameEngine.bonusImages = null;
                    }
                    GameEngine.bonusIndex = 0;
                    GameEngine.bonusCollected = false;
                    // The gift index, count and timer go to 0, and the received flag is cleared.
                    GameEngine.giftIndex = 0;
                    GameEngine.giftCount = 0;
                    GameEngine.giftTimer = 0;
                    GameEngine.giftReceived = false;
                    // energyMax is restored to 25 and energyCost to 3, but energy itself starts at
                    // 0, not at the maximum.
                    GameEngine.energyMax = 25;
                    GameEngine.energyCost = 3;
                    GameEngine.energy = 0;
                    GameEngine.energyTimer = 0;
                    GameEngine.energyRegen = 0;
                    GameEngine.energyLow = false;
                    // Mood level, timer and change restart at 0, and moodStages is restored to 4.
                    GameEngine.moodLevel = 0;
                    GameEngine.moodTimer = 0;
                    GameEngine.moodChange = 0;
                    GameEngine.moodStages = 4;
                    // savedOutfits becomes 11 null slots. Unlike currentOutfit, none of these
                    // slots holds a constructed Outfit.
                    GameEngine.savedOutfits = new Outfit[11];
                    // Outfit names, scores and images are dropped.
                    if (GameEngine.outfitNames != null)
                    {
                        GameEngine.outfitNames = null;
                    }
                    if (GameEngine.outfitScores != null)
                    {
                        GameEngine.outfitScores = null;
                    }
                    if (GameEngine.outfitImages != null)
                    {
                        GameEngine.outfitImages = null;
                    }
                    // outfitSelection gets -1, scroll and page go to 0, and outfitSlots becomes
                    // nine zeroed ints.
                    GameEngine.outfitSelection = -1;
                    GameEngine.outfitScroll = 0;
                    GameEngine.outfitPage = 0;
                    GameEngine.outfitSlots = new int[9];
                    // Collection counters restart at 0, while collectionSize is restored to 10.
                    GameEngine.collectionIndex = 0;
                    GameEngine.collectionCount = 0;
                    GameEngine.collectionProgress = 0;
                    GameEngine.collectionReward = 0;
                    GameEngine.collectionTimer = 0;
                    GameEngine.collectionSize = 10;
                    GameEngine.collectionPage = 0;
                    // Collection data, items and image are dropped.
                    if (GameEngine.collectionData != null)
                    {
                        GameEngine.collectionData = null;
                    }
                    if (GameEngine.collectionItems != null)
                    {
                        GameEngine.collectionItems = null;
                    }
                    if (GameEngine.collectionImage != null)
                    {
                        GameEngine.collectionImage = null;
                    }
                    // Design mode is off, with every design counter at 0 and the saved and
                    // approved flags false.
                    GameEngine.designIndex = 0;
                    GameEngine.designMode = false;
                    GameEngine.designSaved = false;
                    GameEngine.designColor = 0;
                    GameEngine.designPattern = 0;
                    GameEngine.designShape = 0;
                    GameEngine.designCount = 0;
                    GameEngine.designScore = 0;
                    GameEngine.designTimer = 0;
                    GameEngine.designApproved = false;
                    // Design data and names are dropped.
                    if (GameEngine.designData != null)
                    {
                        GameEngine.designData = null;
                    }
                    if (GameEngine.designNames != null)
                    {
                        GameEngine.designNames = null;
                    }
                    // The fabric index is 0 and the selection -1. The eight design images and
                    // sewingSteps are set to null directly, and sewing progress and timer go to 0.
                    GameEngine.fabricIndex = 0;
                    GameEngine.fabricSelection = -1;
                    GameEngine.fabricImage = null;
                    GameEngine.patternImage = null;
                    GameEngine.shapeImage = null;
                    GameEngine.sketchImage = null;
                    GameEngine.mannequinImage = null;
                    GameEngine.sewingImage = null;
                    GameEngine.stitchImage = null;
                    GameEngine.labelImage = null;
                    GameEngine.sewingProgress = 0;
                    GameEngine.sewingSteps = null;
                    GameEngine.sewingTimer = 0;
                    // The currency index gets -1 and the currency name is restored to "Coin". The
                    // price text is an empty string.
                    GameEngine.currencyIndex = -1;
                    GameEngine.currencyName = "Coin";
                    GameEngine.priceText = "";
                    // Purchase flags return to not pending, not done and not failed, with
                    // purchases allowed. The item, type, result and state get -1, and the message
                    // is empty.
                    GameEngine.purchasePending = false;
                    GameEngine.purchaseDone = false;
                    GameEngine.purchaseItem = -1;
                    GameEngine.purchaseFailed = false;
                    GameEngine.purchaseAllowed = true;
                    GameEngine.purchaseType = -1;
                    GameEngine.purchaseResult = -1;
                    GameEngine.purchaseMessage = "";
                    GameEngine.purchaseState = -1;
                    GameEngine.purchaseTimer = 0;
                    GameEngine.purchaseConfirmed = false;
                    GameEngine.purchaseAmount = 0;
                    // Purchase options and labels are dropped.
                    if (GameEngine.purchaseOptions != null)
                    {
                        GameEngine.purchaseOptions = null;
                    }
                    if (GameEngine.purchaseLabels != null)
                    {
                        GameEngine.purchaseLabels = null;
                    }
                    // Online mode is disabled and disconnected, with state, timer and retries at
                    // 0. Its data is dropped.
                    GameEngine.onlineEnabled = false;
                    GameEngine.onlineState = 0;
                    if (GameEngine.onlineData != null)
                    {
                        GameEngine.onlineData = null;
                    }
                    GameEngine.onlineTimer = 0;
                    GameEngine.onlineConnected = false;
                    GameEngine.onlineRetries = 0;
                    // Ranking index, count, scroll and position go to 0, and the ranking names,
                    // scores, images and icons are dropped.
                    GameEngine.rankingIndex = 0;
                    GameEngine.rankingCount = 0;
                    GameEngine.rankingScroll = 0;
                    if (GameEngine.rankingNames != null)
                    {
                        GameEngine.rankingNames = null;
                    }
                    if (GameEngine.rankingScores != null)
                    {
                        GameEngine.rankingScores = null;
                    }
                    GameEngine.rankingPosition = 0;
                    if (GameEngine.rankingImages != null)
                    {
                        GameEngine.rankingImages = null;
                    }
                    if (GameEngine.rankingIcons != null)
                    {
                        GameEngine.rankingIcons = null;
                    }
                    // News titles, texts, images and data are dropped. newsFlags becomes four
                    // zeros and the count returns to 0.
                    GameEngine.newsIndex = 0;
                    if (GameEngine.newsTitles != null)
                    {
                        GameEngine.newsTitles = null;
                    }
                    if (GameEngine.newsTexts != null)
                    {
                        GameEngine.newsTexts = null;
                    }
                    if (GameEngine.newsImages != null)
                    {
                        GameEngine.newsImages = null;
                    }
                    GameEngine.newsCount = 0;
                    GameEngine.newsFlags = new int[4];
                    if (GameEngine.newsData != null)
                    {
                        GameEngine.newsData = null;
                    }
                    // Friend counters return to 0, both friend flags go false, and the names are
                    // dropped.
                    GameEngine.friendIndex = 0;
                    GameEngine.friendAdded = false;
                    GameEngine.friendCount = 0;
                    GameEngine.friendOnline = false;
                    GameEngine.friendScroll = 0;
                    if (GameEngine.friendNames != null)
                    {
                        GameEngine.friendNames = null;
                    }
                    // Message counters return to 0, the unread flag is cleared, and the texts and
                    // senders are dropped.
                    GameEngine.messageIndex = 0;
                    GameEngine.messageCount = 0;
                    GameEngine.messageUnread = false;
                    GameEngine.messageScroll = 0;
                    GameEngine.messageTimer = 0;
                    if (GameEngine.messageTexts != null)
                    {
                        GameEngine.messageTexts = null;
                    }
                    if (GameEngine.messageSenders != null)
                    {
                        GameEngine.messageSenders = null;
                    }
                    // The calendar day, month and year go to 0, and the calendar events and images
                    // are dropped.
                    GameEngine.calendarDay = 0;
                    if (GameEngine.calendarEvents != null)
                    {
                        GameEngine.calendarEvents = null;
                    }
                    if (GameEngine.calendarImages != null)
                    {
                        GameEngine.calendarImages = null;
                    }
                    GameEngine.calendarMonth = 0;
                    GameEngine.calendarYear = 0;
                    // Schedule data, names and times are dropped. The index, count and scroll
                    // return to 0, and the slot height is restored to 45.
                    if (GameEngine.scheduleData != null)
                    {
                        GameEngine.scheduleData = null;
                    }
                    if (GameEngine.scheduleNames != null)
                    {
                        GameEngine.scheduleNames = null;
                    }
                    if (GameEngine.scheduleTimes != null)
                    {
                        GameEngine.scheduleTimes = null;
                    }
                    GameEngine.scheduleIndex = 0;
                    GameEngine.scheduleCount = 0;
                    GameEngine.scheduleSlotHeight = 45;
                    GameEngine.scheduleScroll = 0;
                    // Travel is stopped and not arrived, with destination -1 and cost 0.
                    // travelDurations is replaced by a new array holding 15, 20 and 25.
                    GameEngine.travelIndex = 0;
                    GameEngine.travelTimer = 0;
                    GameEngine.travelling = false;
                    GameEngine.travelArrived = false;
                    GameEngine.destination = -1;
                    GameEngine.travelCost = 0;
                    GameEngine.travelDurations = new int[] {15, 20, 25};
                    // City counters return to 0 and cityAvailable is set true. The city names and
                    // images are dropped, and the four progress flags go false.
                    GameEngine.cityIndex = 0;
                    GameEngine.cityCount = 0;
                    GameEngine.cityScroll = 0;
                    GameEngine.cityReputation = 0;
                    GameEngine.cityAvailable = true;
                    GameEngine.cityEvent = 0;
                    if (GameEngine.cityNames != null)
                    {
                        GameEngine.cityNames = null;
                    }
                    if (GameEngine.cityImages != null)
                    {
                        GameEngine.cityImages = null;
                    }
                    GameEngine.cityUnlocked = false;
                    GameEngine.cityVisited = false;
                    GameEngine.cityCompleted = false;
                    GameEngine.cityRewarded = false;
                    // The separator character is returned to a space.
                    if (GameEngine.separatorChar != ' ')
                    {
                        GameEngine.separatorChar = ' ';
                    }
                    // The keyboard layout, keys and image are dropped, and row, column and timer
                    // go to 0. All three keyboard flags go false.
                    if (GameEngine.keyboardLayout != null)
                    {
                        GameEngine.keyboardLayout = null;
                    }
                    GameEngine.keyboardRow = 0;
                    GameEngine.keyboardColumn = 0;
                    GameEngine.keyboardOpen = false;
                    GameEngine.keyboardShift = false;
                    GameEngine.keyboardDone = false;
                    GameEngine.keyboardTimer = 0;
                    if (GameEngine.keyboardKeys != null)
                    {
                        GameEngine.keyboardKeys = null;
                    }
                    if (GameEngine.keyboardImage != null)
                    {
                        GameEngine.keyboardImage = null;
                    }
                    // Ending flags go false, and the index, timer, scroll and final score, rank,
                    // money and fame return to 0. The ending image is dropped.
                    GameEngine.endingReached = false;
                    GameEngine.endingShown = false;
                    GameEngine.endingIndex = 0;
                    GameEngine.endingTimer = 0;
                    GameEngine.endingScroll = 0;
                    GameEngine.finalScore = 0;
                    GameEngine.finalRank = 0;
                    GameEngine.finalMoney = 0;
                    GameEngine.finalFame = 0;
                    if (GameEngine.endingImage != null)
                    {
                        GameEngine.endingImage = null;
                    }
                    // highScoreIndex gets -1 with highScoreSet false, and the high score data is
                    // dropped.
                    GameEngine.highScoreIndex = -1;
                    GameEngine.highScoreSet = false;
                    if (GameEngine.highScores != null)
                    {
                        GameEngine.highScores = null;
                    }
                    // difficulty and gameSlot are restored to 1, while mode, progress, chapter and
                    // episode return to 0.
                    GameEngine.difficulty = 1;
                    GameEngine.gameMode = 0;
                    GameEngine.gameSlot = 1;
                    GameEngine.gameProgress = 0;
                    GameEngine.gameChapter = 0;
                    GameEngine.gameEpisode = 0;
                    // The game strings are dropped.
                    if (GameEngine.gameStrings != null)
                    {
                        GameEngine.gameStrings = null;
                    }
                    // Load progress, total, stage and start time are zeroed, while loadIncrement
                    // is restored to 1.
                    GameEngine.loadProgress = 0;
                    GameEngine.loadTotal = 0;
                    GameEngine.loadStartTime = 0L;
                    GameEngine.loadStage = 0;
                    GameEngine.loadIncrement = 1;
                    // The static engine reference is cleared as the last step of the reset, before
                    // a new engine is assigned below.
                    if (gameEngine != null)
                    {
                        gameEngine = null;
                    }
                    // The flag is cleared once more at the end of a reset that completes without
                    // an exception.
                    resetPending = false;
                }
                catch (Exception e)
                {
                    // When any assignment above throws, the reset stops at that point and the
                    // fields already assigned keep their new values. The exception is caught here,
                    // so startApp still goes on to build a new engine.
                    new StringBuffer(" ---------------------exception reset : ").append(e);
                }
            }
            // This is a chained assignment, so the local and the static field refer to the same
            // new engine. The local is the one handed to setCallback.
            GameEngine engine = gameEngine = new GameEngine(this, ClassicControls.getInstance(this));
            // Runs when initState is negative, the value pauseApp leaves it at. Setting it to 0 at
            // the end of this block means a later startApp skips this setup until another pause.
            if (GameEngine.initState < 0)
            {
                // The screen is fixed at 240 wide by 320 high with orientation 0, rather than
                // being read from the device.
                GameEngine.screenWidth = 240;
                GameEngine.screenHeight = 320;
                GameEngine.screenOrientation = 0;
                // The seed is the current time, so each run of this block starts a time-based
                // sequence. An existing Random is reseeded rather than replaced, so any code
                // already holding that object sees the new sequence.
                long currentTimeMillis = System.currentTimeMillis();
                if (GameEngine.random == null)
                {
                    GameEngine.random = new Random(currentTimeMillis);
                }
                else
                {
                    GameEngine.random.setSeed(currentTimeMillis);
                }
                GameEngine.initState = 0;
                // The callback is registered only when GameEngine.display is non-null. The new
                // engine is passed as the Runnable.
                if (GameEngine.display != null)
                {
                    ClassicControls.setCallback((Runnable) engine);
                }
            }
        }
        // Reached on every path: either the engine that already existed or the one just built is
        // resumed.
        gameEngine.resumeGame();
    }

    /**
     * Delegates shutdown to GameEngine.cleanup. It leaves gameEngine and resetPending unchanged.
     */
    @Override
    protected final void destroyApp()
    {
        GameEngine.cleanup();
    }

    /**
     * Flags a reset even when no engine exists, so the next startApp that has to build an engine
     * first restores the statics.
     */
    @Override
    public final void pauseApp()
    {
        resetPending = true;
        if (gameEngine != null)
        {
            // Setting initState to -1 makes the next startApp rerun the screen, random seed and
            // callback setup after the new engine is constructed.
            GameEngine.initState = -1;
            GameEngine.initState = -1;
            // Dropping the reference forces the next startApp to take its construction branch. For
            // example, after a pause gameEngine is null and resetPending is true, so that start
            // resets the statics, builds an engine, reruns the setup block and then resumes.
            gameEngine = null;
        }
    }
}
