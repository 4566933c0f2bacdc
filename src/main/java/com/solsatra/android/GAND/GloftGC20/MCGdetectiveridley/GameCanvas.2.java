package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import engine.port.app.Display2;
import engine.port.ui.BaseCanvas;
import app.obrora.CanvasPainter;

// Game canvas: the game's static state fields and the message handler that drives each screen
// of the state machine.
public final class GameCanvas extends BaseCanvas implements FrameListener, Runnable {
    static int elapsedTicks;
    public static int cameraY;
    public static TileMapRenderer leftSprite;
    public static SpriteSheet[] sprites;
    public static TileMapRenderer bottomLayer;
    public static TileMapRenderer optionsPanel;
    public static TileMapRenderer backLayer;
    public static TileMapRenderer ammoPanel;
    public static TileMapRenderer leftArrowAnim;
    public static TileMapRenderer rightArrowAnim;
    public static GameActor[] entities;
    public static TileMapRenderer creditsPanel;
    public static int difficulty;
    public static int currentLevel;
    public static int selectedRow;
    public static int actionType;
    public static int pendingLevel;
    public static int currentState;
    static byte[] flagTable;
    static byte[] saveData;
    public static short[] animSeqA;
    public static short[] animSeqB;
    public static short[] textWidths;
    public static int loadingTip;
    public static int cursor;
    public static int cursorRow;
    public static int savedCursor;
    public static int resumeScreen;
    public static int[] activeMenu;
    public static int splashTimer;
    /**
     * State to open on the pending transition; -1 once used.
     */
    public static int hitCount;
    /**
     * Loading steps finished in state 4; the about text's y position in state 19.
     */
    public static int deathCount;
    public static int coinCount;
    /**
     * Number of loading steps (activeMenu.length), the divisor of the loading bar.
     */
    public static int checksum;
    public static int ammoCount;
    public static int bossHealth;
    static short[] scriptTable;
    public static boolean inputEnabled;
    public static int offsetX3;
    public static int offsetY4;
    public static boolean gameOver;
    public static boolean pauseRequested;
    public static boolean fireEnabled;
    public static boolean busy;
    public static String currentLabel;
    public static boolean hasPackA;
    public static boolean hasPackB;
    static boolean editorMode;
    public static boolean soundOn;
    public static boolean resumePending;
    public static String displayText;
    public static int selectedChapter;
    public static int gravity;
    public static int menuEntry;
    public static int dropCount;
    public static int language;
    public static int dirtyFlag;
    public static boolean dataReady;
    static int animTick;
    public static boolean flagC;
    public static boolean fastMode;
    static byte[] levelFlags;
    static int lastKey;
    public static boolean askLanguage;
    public static boolean isBoss;
    private static boolean isLocked;
    public static boolean inputLocked2;
    private static Display2 midletInfo;
    public static int actorX;
    public static int actorY;
    public static CanvasPainter graphics = null;
    private static int noSelection = -1;
    private static String charsetName = "UTF-8";
    private static int[] mainMenu;
    private static int[] defaultOrder;
    private static int[] startMenu;
    private static int[] defaultTiles;
    private static int[] ammoStates;
    private static int[] healthStates;
    public static int[] counters;
    public static int[] itemSlots;
    static int alphaLevel;
    static boolean refreshPending;
    /**
     * Time of the last flagged cell; 0 after 1500 ms without one.
     */
    public static long lastTouchTime;
    public static boolean flagT;
    public static boolean hasOverlay;
    public static boolean leftArrowActive;
    public static boolean rightArrowActive;
    public static boolean endingCredits;
    public static boolean resumeRequested;
    private static int animCounter;
    public static boolean editTens;
    static int coinsCollected;
    static int livesLeft;
    static boolean bossDefeated;
    static int offsetDown;
    static int offsetUp;
    static int countA;
    static int countB;
    static int countC;
    static int countD;
    public static int dispLanguage;

    /**
     * Handles one message for currentState: 0 sets the state up, 1 updates it, 2 paints it and 3
     * tears it down. States 1 and 15 also take 4 and 5, which unlock and lock inputLocked2. The
     * per-call defaults below matter: toggled stays 0 unless a branch sets it, and frameOffset
     * stays 3 unless a bar phase replaces it.
     */
    private void onStateMessage(int message) {
        try {
            int frameOffset = 3;
            int langIndex = 2;
            int toggled = 0;
            switch (currentState) {
                case 1: // allocates the tables and picks the language
                    if (message == 0) {
                        charsetName = "UTF-8";
                        // Every later state indexes sprites by fixed slots below 146.
                        sprites = new SpriteSheet[146];
                        entities = new GameActor[1000];
                        levelFlags = new byte[146];
                        scriptTable = new short[146];
                        flagTable = new byte[71];
                        soundOn = false;
                        inputLocked2 = false;
                        if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" != "EN") {
                            if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "DE") {
                                langIndex = 1;
                            } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" != "FR") {
                                if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "IT") {
                                    langIndex = 3;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "ES") {
                                    langIndex = 4;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "BR") {
                                    langIndex = 5;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "PT") {
                                    langIndex = 6;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "JP") {
                                    langIndex = 7;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "CN") {
                                    langIndex = 8;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "KR") {
                                    langIndex = 9;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "RU") {
                                    langIndex = 10;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "PL") {
                                    langIndex = 12;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "TR") {
                                    langIndex = 11;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "CZ") {
                                    langIndex = 13;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "NL") {
                                    langIndex = 14;
                                } else {
                                    langIndex = 0;
                                }
                            }
                        } else {
                            langIndex = 0;
                        }
                        // language is the index used by languageCode and by the dispLanguage
                        // mapping.
                        language = langIndex;
                    }
                    if (message == 1) {
                        requestState(2);
                    }
                    if (message == 4) {
                        inputLocked2 = false;
                    }
                    if (message == 5) {
                        inputLocked2 = true;
                    }
                    break;

                case 2: // splash screen while the resources load
                    if (message == 0) {
                        // Languages above 6 map three lower for sprite slots, so language 10 gives
                        // 7 and uses slots 121 and 131.
                        dispLanguage = language > 6 ? language - 3 : language;
                        // Drops the language art and sprite 124 so that message 1 reloads them for
                        // the current language.
                        sprites[dispLanguage + 114] = null;
                        sprites[124] = null;
                        loadLevel("/4");
                        sprites[135] = loadFrames(0, 1, true, true);
                        finishLoad();
                        loadSaveData(true, true, false);
                        isBoss = true;
                        dispLanguage = language > 6 ? language - 3 : language;
                    }
                    // Loading starts only once splashTimer has passed 2000.
                    if (message == 1 && splashTimer > 2000) {
                        loadString(new StringBuffer("/").append(languageCode(language)).toString(), 0);
                        loadLevel("/2");
                        sprites[141] = loadSprite(2, 4, true, false);
                        sprites[139] = loadSprite(0, 3, true, false);
                        sprites[140] = loadSprite(1, 7, false, false);
                        // Fonts 139, 140 and 141 share one frame table read from entry 3, so it is
                        // attached only after all three are loaded.
                        short[] frameData = (short[]) loadFrameData(3);
                        sprites[141].setFrames(frameData);
                        sprites[139].setFrames(frameData);
                        sprites[140].setFrames(frameData);
                        finishLoad();
                        // The language's MULTIPACK pack supplies sprite 136, the title art.
                        loadLevel(new StringBuffer("/MULTIPACK_").append(languageCode(language)).toString());
                        sprites[136] = loadSprite(0, 1, true, true);
                        finishLoad();
                        loadLevel("/4");
                        sprites[137] = loadSprite(1, 1, true, false);
                        sprites[137].fadeColor(1, 0, 2);
                        finishLoad();
                        loadLevel("/6");
                        // Each sprite is loaded only when its slot is empty, so slots kept from an
                        // earlier pass are reused.
                        if (sprites[124] == null) {
                            sprites[124] = loadSprite(dispLanguage + 124, 1, true, true);
                        }
                        if (sprites[0] == null) {
                            sprites[0] = loadSprite(0, 1, true, true);
                        }
                        if (sprites[74] == null) {
                            sprites[74] = loadSprite(74, 1, true, true);
                        }
                        dispLanguage = language > 6 ? language - 3 : language;
                        if (sprites[dispLanguage + 114] == null) {
                            sprites[dispLanguage + 114] = loadSprite(dispLanguage + 114, 1, true, true);
                        }
                        finishLoad();
                        if (backLayer == null) {
                            backLayer = new TileMapRenderer(sprites[0], 0, 0);
                        }
                        if (ammoPanel == null) {
                            ammoPanel = new TileMapRenderer(sprites[0], 0, 0);
                        }
                        // askLanguage sends the run through the language screen (13) once and then
                        // clears itself. Otherwise the sound prompt (3) follows.
                        if (askLanguage) {
                            requestState(13);
                            askLanguage = false;
                        } else {
                            requestState(3);
                        }
                    }
                    // isBoss acts as a repaint request. The splash is drawn once after message 0
                    // sets it, or whenever isLocked is set, and the request is then cleared.
                    if (message == 2 && (isBoss || isLocked)) {
                        graphics.setColor(-16777216);
                        paintText(0, 320);
                        sprites[135].drawFrame(graphics, 0, 120, 160, 0);
                        isBoss = false;
                    }
                    if (message == 3) {
                        // Leaving the splash drops the splash sprite.
                        sprites[135] = null;
                    }
                    break;

                case 3: // asks whether sound should be on
                    if (message == 0) {
                        setStageInfo(-1, -1, false);
                        showDialog(28, 0, false);
                        busy = true;
                        dirtyFlag = 1;
                    }
                    if (message == 1) {
                        // gameOver is set once a dialog closes. actorX is compared with the id
                        // passed to showDialog above (28), and actorY 0, the first choice, turns
                        // sound on; any other choice turns it off.
                        if (gameOver) {
                            gameOver = false;
                            if (actorX == 28) {
                                if (actorY == 0) {
                                    soundOn = true;
                                } else {
                                    soundOn = false;
                                }
                            }
                        }
                        activeMenu = mainMenu;
                        requestState(4);
                        loadSaveData(true, false, false);
                        // These values are what state 9 shows as "dropCount/gravity".
                        dropCount = GameWorld.progress;
                        gravity = GameWorld.progressMax;
                    }
                    if (message == 2) {
                        graphics.setColor(0);
                        paintText(0, 320);
                    }
                    break;

                case 4: // loading screen
                    if (message == 0) {
                        coinCount = 0;
                        sprites[124] = null;
                        try {
                            if (pendingLevel != 3) {
                                // Entering the loading screen waits 600 ms unless pendingLevel is
                                // 3. An interrupt just ends the wait early.
                                Thread.sleep(600L);
                            }
                        } catch (Exception interrupted) {}
                        setStageInfo(-1, -1, false);
                        pauseRequested = false;
                        inputEnabled = true;
                        deathCount = 0;
                        // checksum is the divisor of every bar length below. activeMenu must
                        // therefore be set (mainMenu, defaultOrder or startMenu) before each
                        // requestState(4); leaving this state sets it back to null.
                        checksum = activeMenu.length;
                        fireEnabled = false;
                        noSelection = 1;
                        currentLevel = 200;
                        alphaLevel = 255;
                        elapsedTicks = 0;
                        if (difficulty != 0) {
                            // cameraY takes difficulty only when it is non-zero; 0 keeps the
                            // previous value.
                            cameraY = difficulty;
                        }
                        dispLanguage = language > 6 ? language - 3 : language;
                        loadLevel("/6");
                        sprites[124] = loadSprite(dispLanguage + 124, 1, true, false);
                        if (sprites[1] == null) {
                            sprites[1] = loadSprite(1, 1, true, false);
                        }
                        offsetX3 = 0;
                        offsetY4 = 0;
                        finishLoad();
                        // The defaultOrder load shows a tip. loadingTip 0 shows text 105 under
                        // title 453; any other tip shows text loadingTip + 406 (tip 3 gives 409),
                        // wrapped at 225 px.
                        if (activeMenu == defaultOrder) {
                            if (loadingTip == 0) {
                                displayText = lookupText(105);
                            } else {
                                displayText = lookupText(loadingTip + 406);
                            }
                            textWidths = sprites[140].measureText(displayText, 225);
                            deathCount = 0;
                            DialogBox.activeMask = 0;
                        }
                        savedCursor = 0;
                        selectedRow = 0;
                        clearSelection();
                        animCounter = 0;
                    }
                    if (message == 3) {
                        // Leaving the loading screen clears the cell flags and sets activeMenu to
                        // null, so the next entry needs a fresh list.
                        clearCellFlags();
                        noSelection = -1;
                        activeMenu = null;
                    }
                    if (message == 1) {
                        if (musicInterrupted()) {
                            clearSelection();
                        }
                        // coinCount runs 0..131 and then wraps to 0.
                        if (coinCount > 130) {
                            coinCount = 0;
                        } else {
                            coinCount++;
                        }
                        updateLoading();
                        if (inputEnabled && pauseRequested) {
                            // hitCount holds the state to open once loading ends. It is acted on
                            // only when pauseRequested arrives while inputEnabled is still true,
                            // and is reset to -1 once used.
                            requestState(hitCount);
                            inputEnabled = false;
                            hitCount = -1;
                        }
                    }
                    if (message == 2) {
                        clipRegion(0, 0, 240, 320);
                        // The start-up load (mainMenu) draws the title art and puts the bar at y
                        // 307; the other loads put it at y 270.
                        if (activeMenu == mainMenu) {
                            sprites[136].drawFrame(graphics, 0, 120, 160, 0);
                        } else if (sprites[124] != null) {
                            sprites[124].drawFrame(graphics, 1, 0, 0, 0);
                            sprites[124].drawFrame(graphics, 0, 0, 0, 0);
                        }
                        // length of the loading bar in pixels, out of 180
                        int barLength;
                        // deathCount counts finished loading steps and checksum is the number of
                        // steps, so the bar covers (deathCount + 1) / checksum of 180 px. When a
                        // step is split into bossHealth parts, the bar also creeps ammoCount + 1
                        // parts toward the next step's mark, but never past it. Example: checksum
                        // 10, deathCount 4, bossHealth 3, ammoCount 1 gives stepStart 90, next
                        // mark 108 and part 6, so the bar is 90 + 12 = 102.
                        if (fireEnabled && bossHealth > 0) {
                            int nextStep = deathCount + 2 < checksum ? deathCount + 2 : checksum;
                            int stepStart = (deathCount + 1) * 180 / checksum;
                            barLength = nextStep * 180 / checksum;
                            int subStep = (barLength - stepStart) / bossHealth;
                            int stepBase = (deathCount + 1) * 180 / checksum;
                            int subLength = subStep * (ammoCount + 1) + stepBase;
                            if (subLength <= barLength) {
                                barLength = subLength;
                            }
                        } else {
                            barLength = (deathCount + 1) * 180 / checksum;
                        }
                        // animCounter advances only while the unclamped bar is 67..90 px or
                        // exactly 166 px. Elsewhere the bar's frame animation holds still.
                        if (barLength >= 67 && barLength <= 90 || barLength == 166) {
                            animCounter++;
                        }
                        if (barLength > 180) {
                            barLength = 180;
                        }
                        // There is one bar frame per 18 px, so 0..10 after the clamp. animPhase
                        // cycles 0..3, changing every 10 counts (25 at 166 px). For example,
                        // animCounter 25 at 10 per phase gives phase 2.
                        int barFrame = barLength / 18;
                        int animFreq = barLength == 166 ? 25 : 10;
                        int animPhase = animCounter / animFreq % 4;
                        if (animPhase <= 3) {
                            frameOffset = animPhase;
                        }
                        if (animCounter >= 0) {
                            barFrame += frameOffset;
                        }
                        if (sprites[124] != null) {
                            if (activeMenu != mainMenu) {
                                sprites[124].drawFrame(graphics, barFrame + 9, 30, 270, 0);
                            } else {
                                sprites[124].drawFrame(graphics, barFrame + 9, 30, 307, 0);
                            }
                        }
                        if (barFrame == 16 && activeMenu == defaultOrder) {
                            clipRegion(31, 0, barLength - 12, 320);
                            sprites[124].drawFrame(graphics, 24, 30, 307, 0);
                            clipRegion(0, 0, 240, 320);
                        }
                        if (activeMenu == defaultOrder) {
                            if (loadingTip == 0) {
                                String title = lookupText(453);
                                sprites[141].setFont(0);
                                sprites[141].jumpTo = 10;
                                sprites[141].drawLabel(graphics, title, sprites[141].measureText(title, 190), 120, 23, 2, 17);
                                sprites[1].drawFrame(graphics, 0, 120, 65, 0);
                            }
                            sprites[140].setFont(0);
                            sprites[140].jumpTo = 5;
                            textWidths = sprites[140].measureText(displayText, 225);
                            sprites[140].drawLabel(graphics, displayText, textWidths, 120, 155, 1000, 3);
                        }
                        if (activeMenu != mainMenu) {
                            runSpriteAction(140, 0, lookupText(36), 121, 283, 17);
                            runSpriteAction(140, 2, lookupText(36), 120, 282, 17);
                        }
                    }
                    break;

                case 5: // title screen, waits for a key
                    if (message == 0) {
                        setStageInfo(-1, -1, false);
                        dirtyFlag = 1;
                        sprites[136] = null;
                        // sprites[136] was cleared just above, so the language pack is always
                        // reloaded on entry.
                        if (sprites[136] == null) {
                            loadLevel(new StringBuffer("/MULTIPACK_").append(languageCode(language)).toString());
                            sprites[136] = loadSprite(0, 1, true, false);
                            finishLoad();
                        }
                        showScreen(0, true);
                    }
                    if (message == 1) {
                        int lastCell = findSpecialCell();
                        // Only keys 5 and 11 leave the title screen.
                        if (lastCell == 5 || lastCell == 11) {
                            requestState(6);
                        }
                    }
                    if (message == 2) {
                        sprites[136].drawFrame(graphics, 0, 120, 160, 0);
                        // Bit 9 of the clock flips every 512 ms, so the prompt blinks about once a
                        // second. It is drawn twice, the second copy one pixel up and left with
                        // style 2.
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            runSpriteAction(140, 0, lookupText(38), 121, 209, 1);
                            runSpriteAction(140, 2, lookupText(38), 120, 208, 1);
                        }
                    }
                    break;

                case 6: // main menu
                    if (message == 0) {
                        resetPending();
                        cursor = -1;
                        sprites[136] = null;
                        sprites[138] = null;
                        loadSaveData(false, false, false);
                        loadLevel(new StringBuffer("/MULTIPACK_").append(languageCode(language)).toString());
                        sprites[138] = loadSprite(1, 1, true, false);
                        finishLoad();
                        setSpriteFrames(0, defaultTiles, 3);
                        // Entries 95 and 70 are marked only when dataReady or hasPackA is false;
                        // 122 and 97 are always marked.
                        if (!dataReady) {
                            markItem(95, true);
                        }
                        if (!hasPackA) {
                            markItem(70, true);
                        }
                        markItem(122, true);
                        markItem(97, true);
                        setStageInfo(-1, 0, false);
                        dirtyFlag = 1;
                        isBoss = true;
                        showScreen(0, true);
                        coinsCollected = 0;
                        livesLeft = 0;
                        DialogBox.pathBuffer = null;
                        DialogBox.label = null;
                        DialogBox.sequenceB = null;
                        DialogBox.titleText = null;
                        // Restores the position kept from the last selection.
                        cursor = savedCursor;
                        cursorRow = selectedRow;
                    }
                    // On leaving, the row is stored in counters[0].
                    if (message == 3) {
                        counters[0] = cursorRow;
                    }
                    if (message == 1) {
                        if (gameOver) {
                            dirtyFlag = 1;
                            // Answers to dialogs 39 and 424 come back here. The break for 39 also
                            // skips consumeInput.
                            if (actorX == 39 && actorY == 0) {
                                lastKey = -1;
                                break;
                            }
                            // A confirmed new game clears the save flags, resets, saves and loads
                            // into state 18 with the defaultOrder step list.
                            if (actorX == 424 && actorY == 0) {
                                dataReady = false;
                                hasPackB = false;
                                resetGameState();
                                saveGame(false);
                                hitCount = 18;
                                activeMenu = defaultOrder;
                                requestState(4);
                                flagC = false;
                            }
                        } else {
                            commitPosition();
                            if (leftSprite != null) {
                                leftSprite.setPosition(120, 177);
                                leftSprite.advance(animTick);
                            }
                            if (bottomLayer != null) {
                                bottomLayer.setPosition(120, 305);
                                bottomLayer.advance(animTick);
                            }
                            int lastCell = findSpecialCell();
                            if (cursor >= 0 && (lastCell == 18 || lastCell == 11 || lastCell == 5)) {
                                // The low 28 bits of an item slot hold the entry's text id, and
                                // the branches below select on that id.
                                if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 64) {
                                    // With a save present, a new game asks first (dialog 424).
                                    // Without one it resets, saves and heads for state 18
                                    // directly.
                                    if (dataReady) {
                                        actionType = 2;
                                        counters[0] = cursorRow;
                                        showDialog(424, 1, true);
                                    } else {
                                        actionType = 1;
                                        hitCount = 18;
                                        activeMenu = defaultOrder;
                                        flagC = false;
                                        resetGameState();
                                        dataReady = false;
                                        hasPackB = false;
                                        saveGame(false);
                                    }
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 95) {
                                    actionType = 1;
                                    hitCount = 18;
                                    activeMenu = defaultOrder;
                                    flagC = false;
                                    resetGameState();
                                    editorMode = true;
                                    loadSaveData(false, true, false);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 122) {
                                    actionType = 4;
                                    hitCount = 11;
                                    fastMode = false;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 97) {
                                    actionType = 4;
                                    hitCount = 8;
                                    fastMode = true;
                                    flagC = false;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 70) {
                                    actionType = 4;
                                    hitCount = 12;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 78) {
                                    actionType = 4;
                                    hitCount = 10;
                                    inputLocked2 = false;
                                    counters[2] = 0;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 83) {
                                    actionType = 2;
                                    counters[0] = cursorRow;
                                    showDialog(39, 1, true);
                                }
                                // Keeping the position lets message 0 restore it on the next
                                // entry.
                                savedCursor = cursor;
                                selectedRow = cursorRow;
                                playSound(17);
                            }
                        }
                        consumeInput();
                    }
                    if (message == 2) {
                        if (gameOver) {
                            gameOver = false;
                            break;
                        }
                        if (!isBoss && !isLocked) {
                            break;
                        }
                        drawBackground(graphics);
                        if (!busy) {
                            drawMenu();
                            clipRegion(0, 0, 240, 320);
                        }
                    }
                    break;

                case 8:
                    handleScreen(message);
                    break;

                case 9:
                    if (message == 0) {
                        if (sprites[0] == null) {
                            loadLevel("/6");
                            sprites[0] = loadSprite(0, 1, true, false);
                            finishLoad();
                        }
                        setStageInfo(2, 0, false);
                        dirtyFlag = 1;
                        isBoss = true;
                    }
                    if (message == 1) {
                        if (findSpecialCell() != 19) {
                            if (flagT) {}
                        } else {
                            actionType = 4;
                            hitCount = 6;
                        }
                        consumeInput();
                    }
                    if (message == 2 && (isBoss || isLocked)) {
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                            drawTitle(70);
                        }
                        sprites[0].drawFrame(graphics, 171, 12, 100, 0);
                        runSpriteAction(141, 2, lookupText(66), 50, 123, 3);
                        if (dataReady) {
                            // The text id is twice saveData[11] plus 106, so 2 gives 110. It is
                            // shown only when a save exists.
                            runSpriteAction(140, 0, lookupText((saveData[11] << 1) + 106), 115, 123, 3);
                            runSpriteAction(140, 0, lookupText(68), 200, 115, 3);
                            runSpriteAction(140, 0, new StringBuffer().append(dropCount).append("/").append(gravity).toString(), 200, 128, 3);
                        }
                        isBoss = false;
                    }
                    break;

                case 10: // options
                    if (message == 0) {
                        setSpriteFrames(2, healthStates, 5);
                        if (!dataReady && !hasPackA) {
                            markItem(86, false);
                        }
                        setStageInfo(2, 0, false);
                        dirtyFlag = 1;
                        if (optionsPanel == null) {
                            optionsPanel = new TileMapRenderer(sprites[137], 0, 0);
                        }
                        isBoss = true;
                        showScreen(0, true);
                    }
                    // On leaving, the cursor is kept in counters[2].
                    if (message == 3) {
                        counters[2] = cursor;
                    }
                    if (message == 1) {
                        if (bossDefeated) {
                            creditsPanel.advance(animTick);
                            if (findSpecialCell() == 11 || findSpecialCell() == 5) {
                                // Re-running message 0 rebuilds the menu after the reset, before
                                // the panel is cleared.
                                onStateMessage(0);
                                bossDefeated = false;
                                creditsPanel = null;
                                clearCellFlags();
                            }
                        } else if (gameOver) {
                            gameOver = false;
                            dirtyFlag = 1;
                            // When dialog 89 is confirmed, the save data is dropped and the state
                            // reset. A notice panel then shows until key 11 or 5.
                            if (actorX == 89 && actorY == 0) {
                                saveData = null;
                                initState();
                                bossDefeated = true;
                                (creditsPanel = new TileMapRenderer(sprites[0], 0, 0)).selectFrame(32, -1);
                                creditsPanel.setPosition(205, 177);
                                clearEvents();
                                setStageInfo(-1, -1, false);
                                isBoss = true;
                                flagT = false;
                            }
                        } else {
                            commitPosition();
                            // skip entries whose top bit marks them as not selectable
                            if ((itemSlots[cursor] & 0x80000000) == Integer.MIN_VALUE) {
                                // Steps past the entry: back one when key 8 or 1 was counted,
                                // forward one otherwise.
                                if (!isCounted(8) && !isCounted(1)) {
                                    cursor++;
                                } else {
                                    cursor--;
                                }
                            }
                            if (leftSprite != null) {
                                leftSprite.setPosition(120, 60);
                                leftSprite.advance(animTick);
                            }
                            if (bottomLayer != null) {
                                bottomLayer.setPosition(120, 305);
                                bottomLayer.advance(animTick);
                            }
                            int lastCell = findSpecialCell();
                            if (hasOverlay) {
                                optionsPanel.advance(animTick);
                            }
                            if (cursor >= 0 && (lastCell == 18 || lastCell == 11 || lastCell == 5)) {
                                if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 86) {
                                    actionType = 2;
                                    showDialog(89, 1, true);
                                    playSound(17);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 29) {
                                    // toggled starts at 0, so this flips soundOn. Turning sound on
                                    // re-shows the screen; turning it off clears the selection.
                                    if (!soundOn) {
                                        toggled = 1;
                                    }
                                    soundOn = toggled != 0;
                                    if (toggled != 0) {
                                        showScreen(0, true);
                                    } else {
                                        clearSelection();
                                    }
                                    resetPending();
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 79) {
                                    actionType = 4;
                                    hitCount = 20;
                                    playSound(17);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 81) {
                                    actionType = 4;
                                    hitCount = 19;
                                    endingCredits = false;
                                    playSound(17);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 9) {
                                    // Stores readOffsetX for the current language in counters[6]
                                    // before the language screen opens.
                                    counters[6] = readOffsetX(language);
                                    actionType = 4;
                                    hitCount = 13;
                                }
                            } else if (lastCell == 19) {
                                hasOverlay = false;
                                optionsPanel = null;
                                actionType = 4;
                                hitCount = 6;
                                playSound(18);
                            }
                        }
                        consumeInput();
                    }
                    if (message == 2 && (isBoss || isLocked)) {
                        if (bossDefeated) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                            sprites[0].drawFrame(graphics, 194, 120, 160, 0);
                            runSpriteAction(141, 0, lookupText(90), 120, 160, 17);
                            sprites[137].drawFrame(graphics, 14, 120, 160 - offsetDown, 0);
                            sprites[137].drawFrame(graphics, 15, 120, offsetUp + 160, 0);
                            creditsPanel.render();
                            break;
                        }
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                            drawTitle(78);
                        }
                        drawMenu();
                        clipRegion(0, 0, 240, 320);
                    }
                    break;

                case 11: // chapter select, tens and units edited separately
                    if (message == 0) {
                        setStageInfo(2, 0, false);
                        clearEvents();
                        addWidget(0, 280, 67, 40, 202);
                        addWidget(173, 280, 67, 40, 201);
                        addWidget(175, 35, 37, 37, 0);
                        addWidget(220, 35, 37, 37, 1);
                        addWidget(175, 85, 37, 37, 2);
                        addWidget(220, 85, 37, 37, 3);
                        dirtyFlag = 1;
                        isBoss = true;
                        // Chapters are 1-based on screen. startChapter and the name lookup (texts
                        // from 287) use selectedChapter - 1.
                        selectedChapter = 1;
                        editTens = true;
                    }
                    if (message == 1) {
                        int lastCell = findSpecialCell();
                        if (lastCell == 10 || lastCell == 3 || lastCell == 12 || lastCell == 4) {
                            // toggled is still 0 here, so any of these keys flips between the tens
                            // digit and the units digit.
                            editTens = !editTens ? true : toggled != 0;
                        }
                        if (lastCell == 8 || lastCell == 1) {
                            if (editTens) {
                                // Tens go up only while (selectedChapter - 1) / 10 is below 6, so
                                // 56 becomes 66 and 61 stays. Units go up only while
                                // selectedChapter - 1 is below 65, so 66 is the last.
                                if ((selectedChapter - 1) / 10 < 6) {
                                    selectedChapter += 10;
                                }
                            } else if (selectedChapter - 1 < 65) {
                                selectedChapter++;
                            }
                        }
                        if (lastCell == 14 || lastCell == 2) {
                            if (editTens) {
                                // Tens go down only from 10 upward (15 becomes 5). Units stop at
                                // 1.
                                if (selectedChapter / 10 > 0) {
                                    selectedChapter -= 10;
                                }
                            } else if (selectedChapter - 1 > 0) {
                                selectedChapter--;
                            }
                        }
                        if (lastCell != 18 && lastCell != 11 && lastCell != 5) {
                            if (lastCell == 19) {
                                actionType = 4;
                                hitCount = 6;
                            }
                        } else {
                            actionType = 1;
                            hitCount = 18;
                            activeMenu = startMenu;
                            GameWorld.startChapter(selectedChapter - 1, null, null);
                            prepareLevel(102);
                        }
                        consumeInput();
                    }
                    if (message == 2) {
                        drawBackground(graphics);
                        sprites[141].drawAligned(graphics, lookupText(122), 120, 40, 3);
                        if (editTens) {
                            // The arrows sit over the tens digit at x 125 or over the units digit
                            // at x 153.
                            fillTriangle(125, 70, 120, 80, 130, 80);
                            fillTriangle(125, 132, 120, 122, 130, 122);
                        } else {
                            fillTriangle(153, 70, 148, 80, 158, 80);
                            fillTriangle(153, 132, 148, 122, 158, 122);
                        }
                        // The digits are drawn apart so the arrows can mark one of them; 37 shows
                        // as "3   7".
                        sprites[141].drawAligned(graphics,
                                new StringBuffer().append(lookupText(123)).append("  ").append(selectedChapter / 10).append("   ")
                                .append(selectedChapter % 10).toString(), 120, 106, 3);
                        sprites[141].drawAligned(graphics, lookupText(selectedChapter - 1 + 287), 120, 213, 3);
                        clipRegion(0, 0, 240, 320);
                    }
                    break;

                case 12:
                    onExtrasMessage(message);
                    break;

                case 13:
                    onLanguageMessage(message);
                    break;

                // States 14 and 17 take no messages here.
                case 14:
                case 17:
                    break;

                case 15: // pause menu
                    if (message == 0) {
                        setSpriteFrames(3, ammoStates, 4);
                        setStageInfo(-1, 0, false);
                        // menuEntry 1 opens on the second row. The value is consumed, so the next
                        // entry starts on the first row.
                        if (menuEntry == 1) {
                            cursor = 1;
                        } else {
                            cursor = 0;
                        }
                        menuEntry = 0;
                        dirtyFlag = 1;
                        isBoss = true;
                    }
                    if (message == 3) {
                        // On leaving, the cursor goes to counters[3] and GameWorld.optionsChanged
                        // is raised.
                        counters[3] = cursor;
                        GameWorld.optionsChanged = true;
                    }
                    if (message == 1) {
                        if (musicInterrupted()) {
                            clearSelection();
                        }
                        if (gameOver) {
                            dirtyFlag = 1;
                            break;
                        }
                        commitPosition();
                        if (leftSprite != null) {
                            leftSprite.setPosition(120, 60);
                            leftSprite.advance(animTick);
                        }
                        if (bottomLayer != null) {
                            bottomLayer.setPosition(120, 305);
                            bottomLayer.advance(animTick);
                        }
                        int lastCell = findSpecialCell();
                        if (cursor >= 0 && (lastCell == 18 || lastCell == 11 || lastCell == 5)) {
                            // Once a transition is pending, further selections are ignored. This
                            // break also skips consumeInput.
                            if (actionType == 4) {
                                break;
                            }
                            playSound(17);
                            if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 96) {
                                resumeRequested = true;
                                actionType = 4;
                                hitCount = 18;
                                // Resume reopens resumeScreen only when resumePending is set.
                                if (resumePending) {
                                    showScreen(resumeScreen, true);
                                }
                            } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 78) {
                                actionType = 4;
                                hitCount = 16;
                            } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 61) {
                                actionType = 2;
                                inputLocked2 = false;
                                showDialog(98, 1, true);
                            } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 83) {
                                actionType = 2;
                                inputLocked2 = false;
                                showDialog(39, 1, true);
                            }
                        }
                        consumeInput();
                    }
                    if (message == 2) {
                        if (gameOver) {
                            gameOver = false;
                            break;
                        }
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                        }
                        if (!busy) {
                            if (sprites[0] != null) {
                                drawTitle(94);
                            }
                            drawMenu();
                            clipRegion(0, 0, 240, 320);
                        }
                    }
                    if (message == 4) {
                        inputLocked2 = false;
                    }
                    if (message == 5) {
                        inputLocked2 = true;
                    }
                    break;

                case 16:
                    onIngameOptionsMessage(message);
                    break;

                case 18:
                    onGameMessage(message);
                    break;

                case 19: // about screen with scrolling text
                    if (message == 0) {
                        if (endingCredits) {
                            setStageInfo(-1, 4, false);
                        } else {
                            setStageInfo(2, -1, false);
                        }
                        sprites[124] = null;
                        clearEvents();
                        addWidget(0, 0, 240, 320, 213);
                        if (endingCredits) {
                            addWidget(175, 281, 67, 40, 303);
                        } else {
                            addWidget(0, 280, 67, 40, 202);
                        }
                        if (sprites[74] == null) {
                            loadLevel("/6");
                            sprites[74] = loadSprite(74, 1, true, true);
                            finishLoad();
                        }
                        // The about text is text 104 formatted with the MIDlet-Version property.
                        displayText = formatText(displayText = lookupText(104), midletInfo.getProperty("MIDlet-Version"));
                        textWidths = sprites[140].measureText(displayText, 210);
                        // deathCount is reused here as the text's y position. It starts at 290,
                        // the bottom of the clip band (30..290), so the text rises into view.
                        deathCount = 290;
                        dispLanguage = language > 6 ? language - 3 : language;
                    }
                    if (message == 3) {
                        endingCredits = false;
                        sprites[124] = null;
                    }
                    if (message == 1) {
                        int lastCell = findSpecialCell();
                        textWidths = sprites[140].measureText(displayText, 210);
                        if (GameWorld.overlayActive) {
                            GameWorld.overlayAnim.advance(animTick);
                        }
                        if (hasOverlay) {
                            optionsPanel.advance(animTick);
                        }
                        int scrollSpeed;
                        // Outside the ending credits, key 19 returns to options (pendingLevel 10)
                        // or the main menu. In the ending credits only key 18 acts: it clears the
                        // overlay, and returns to 6 only when pendingLevel is 18.
                        if (!endingCredits && lastCell == 19) {
                            hasOverlay = false;
                            optionsPanel = null;
                            playSound(18);
                            if (pendingLevel == 10) {
                                requestState(10);
                                scrollSpeed = 3;
                            } else {
                                requestState(6);
                                scrollSpeed = 3;
                            }
                        } else if (endingCredits && lastCell == 18) {
                            GameWorld.overlayActive = false;
                            GameWorld.overlayAnim = null;
                            if (pendingLevel == 18) {
                                endingCredits = false;
                                requestState(6);
                                scrollSpeed = 3;
                            } else {
                                scrollSpeed = 3;
                            }
                        } else if (isFastScroll()) {
                            scrollSpeed = 6;
                        } else {
                            scrollSpeed = 3;
                        }
                        // The text moves up 3 px per update, or 6 when fast scrolling. Once
                        // deathCount + 240 + textWidths[0] times the line height is no longer
                        // above 0, it restarts at 290. With 20 lines of 12 px, that happens once
                        // deathCount reaches -480.
                        if (deathCount + 240 + textWidths[0] * sprites[140].getLineHeight() > 0) {
                            deathCount -= scrollSpeed;
                        } else {
                            deathCount = 290;
                            if (pendingLevel == 18) {
                                requestState(6);
                            }
                        }
                    }
                    if (message == 2) {
                        graphics.setColor(0);
                        paintText(0, 320);
                        sprites[141].drawAligned(graphics, lookupText(81), 120, 20, 3);
                        setClipRect(graphics, 0, 30, 240, 260);
                        sprites[140].setFont(0);
                        sprites[140].drawLabel(graphics, displayText, textWidths, 120, deathCount, 999, 17);
                        setClipRect(graphics, 0, 0, 240, 320);
                        if (isFastScroll()) {
                            // The prompt bobs 2 px every 512 ms, using frame 5 while fast
                            // scrolling and frame 4 otherwise.
                            sprites[137].drawFrame(graphics, 5, 120, ((System.currentTimeMillis() & 0x200L) == 0L ? 2 : toggled) + 300, 0);
                            break;
                        }
                        sprites[137].drawFrame(graphics, 4, 120, ((System.currentTimeMillis() & 0x200L) == 0L ? 2 : toggled) + 300, 0);
                    }
                    break;

                case 20: // help pages
                    if (message == 0) {
                        countC = 437;
                        countD = 450;
                        // The pages are texts 437..450 plus two more, so countB is 16 and countA
                        // runs 0..15.
                        countB = 450 - countC + 1 + 2;
                        setStageInfo(2, -1, false);
                        clearEvents();
                        addWidget(0, 0, 240, 320, 213);
                        addWidget(0, 280, 67, 40, 202);
                        addWidget(25, 100, 75, 45, 205);
                        addWidget(345, 100, 75, 45, 206);
                        countA = 0;
                        sprites[140].clearEvents();
                        // Sprites 74 and 76 are loaded in one pack pass when either is missing.
                        if (sprites[74] == null || sprites[76] == null) {
                            loadLevel("/6");
                            if (sprites[74] == null) {
                                sprites[74] = loadSprite(74, 1, true, true);
                            }
                            if (sprites[76] == null) {
                                sprites[76] = loadSprite(76, 1, false, false);
                            }
                            finishLoad();
                        }
                    }
                    if (message == 1) {
                        int lastCell = findSpecialCell();
                        if (hasOverlay) {
                            optionsPanel.advance(animTick);
                        }
                        if (leftArrowActive && leftArrowAnim != null) {
                            leftArrowAnim.advance(animTick);
                        }
                        if (rightArrowActive && rightArrowAnim != null) {
                            rightArrowAnim.advance(animTick);
                        }
                        if (lastCell == 19) {
                            hasOverlay = false;
                            optionsPanel = null;
                            playSound(18);
                            // Back returns to options when entered from there (pendingLevel 10),
                            // otherwise to state 16, which then opens on entry 2.
                            requestState(pendingLevel == 10 ? 10 : 16);
                            currentLabel = null;
                            if (pendingLevel == 16) {
                                menuEntry = 2;
                            }
                        }
                        if (lastCell == 10 || lastCell == 3) {
                            // Left wraps from the first page to the last, and right wraps from the
                            // last back to the first.
                            if (--countA < 0) {
                                countA = countB - 1;
                            }
                            leftArrowActive = false;
                            leftArrowAnim = null;
                            playSound(60);
                        }
                        if (lastCell == 12 || lastCell == 4) {
                            if (++countA > countB - 1) {
                                countA = 0;
                            }
                            resetPending();
                            rightArrowActive = false;
                            rightArrowAnim = null;
                            playSound(60);
                        }
                    }
                    if (message == 2) {
                        graphics.setColor(0);
                        paintText(0, 320);
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                        }
                        int titleWidth = sprites[0].frameWidth(162);
                        // Centres the title. Shift binds looser than minus, so a 100 px frame
                        // lands at (240 - 100) >> 1 = 70.
                        sprites[0].drawFrame(graphics, 162, 240 - titleWidth >> 1, 0, 0);
                        sprites[141].drawAligned(graphics, lookupText(79), 120, 25, 3);
                        int textId = countC + countA;
                        int page = countA + 1;
                        // The two extra pages map to other texts: countA 14 gives 451 and shows
                        // 148, and countA 15 gives 452 and shows 149.
                        if (textId == countD + 1) {
                            textId = 148;
                        } else if (textId == countD + 2) {
                            textId = 149;
                        }
                        currentLabel = lookupText(textId);
                        textWidths = sprites[140].measureText(currentLabel, 180);
                        sprites[140].setFont(0);
                        // Pages 15 and 16 put the text higher, at y 118, and show image 37 or 38
                        // from sprite 76, centred on x 224.
                        if (page > 14) {
                            sprites[140].drawLabel(graphics, currentLabel, textWidths, 30, 118, 999, 6);
                        } else {
                            sprites[140].drawLabel(graphics, currentLabel, textWidths, 30, 170, 999, 6);
                        }
                        if (page == 11) {
                            sprites[0].drawFrame(graphics, 31, 120, 76, 0);
                        }
                        if (page == 12) {
                            sprites[74].drawFrame(graphics, 91, 90, 71, 0);
                        }
                        if (page == -1) {
                            sprites[74].drawFrame(graphics, 18, 120, 106, 0);
                        }
                        if (page == -1) {
                            sprites[74].drawFrame(graphics, 20, 120, 106, 0);
                        }
                        if (page == 14) {
                            sprites[74].drawFrame(graphics, 81, 72, 76, 0);
                        }
                        if (page > 14) {
                            int imageFrame = page - 15 + 37;
                            int imageWidth = sprites[76].frameWidth(imageFrame);
                            sprites[76].drawFrame(graphics, imageFrame, 41 - (imageWidth >> 1) + 183, 240, 0);
                        }
                        sprites[140].setFont(1);
                        sprites[140].drawAligned(graphics, new StringBuffer().append(countA + 1).append("/").append(countB).toString(), 120, 300, 17);
                        int arrowShift;
                        // The two arrows spread 2 px apart every 512 ms.
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            arrowShift = 2;
                        } else {
                            arrowShift = 0;
                        }
                        sprites[137].drawFrame(graphics, 20, 18 - arrowShift, 160, 0);
                        sprites[137].drawFrame(graphics, 18, arrowShift + 222, 160, 0);
                    }
                    break;

                default:
                    {
                        // An unknown state ignores the message.
                        new StringBuffer("State [").append(currentState).append("] is undefined. Message sent was: ").append(message);
                        break;
                    }
            }
            // Touch-time upkeep runs after every state's update. A flagged cell refreshes
            // lastTouchTime. After 1500 ms without one it drops to 0, and from then on the
            // difference always exceeds 1500, so it stays 0 until the next flagged cell.
            if (message == 1) {
                if (findLastFlaggedCell() != -1) {
                    lastTouchTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - lastTouchTime > 1500L) {
                    lastTouchTime = 0L;
                }
            }
        } catch (Exception e) {
            // Exceptions from any state end up here and never reach the caller. Fields changed
            // before the throw keep their new values.
            new StringBuffer("Exception from StateMachine messageID[").append(message).append("] and stateID[").append(currentState)
                    .append("]");
        }
    }
}
