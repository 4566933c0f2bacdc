package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.classic.media.SoundPlayer;
import app.classic.media.control.VolumeSetting;

import com.solsatra.android.wrapper.AppContext;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Canvas and main loop for the whole game. run() owns the frame loop; drawFrame() does one tick of
 * update and drawing per frame. Every field is static, so all instances share one game state.
 */
public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
    private static int optionCount;
    private static int[] optionValues;
    private static int correctOption;
    private static int selectedOption;
    private static int gridColumns;
    private static int gridRows;
    private static int gridStep;
    private static int score;
    private static boolean promptAcknowledged;
    private static int panelSlideX;
    private static int resultSlideX;
    private static int targetOption;
    private static boolean moveLatched;
    private static int correctWordIndex;
    private static String[] wordChoices;
    private static int[] answerHistory;
    private static int historyIndex;
    private static int exitCount;
    private static int movesLeft;
    private static int toggleCount;
    private static int[] toggleCells;
    private static boolean mazeRebuildNeeded;
    private static int[] exitColumns;
    private static int[] exitRows;
    private static int ringSize;
    private static int ringMaxSize;
    private static int polygonSides;
    private static int angle;
    private static int angleStep;
    private static int barX;
    private static int barShape;
    private static int barSpeed;
    private static int barMaxX;
    private static int barMinX;
    private static boolean barMovingRight;
    private static boolean ringGrowing;
    private static boolean rotateBackward;
    private static int shapeStyle;
    private static int correctChoice;
    private static int[] choiceList;
    private static Vector expressionTokens;
    private static int answerCount;
    private static int[] answers;
    private static int targetResult;
    private static int compareMode;
    private static int compareValue;
    private static int[] chosenNumbers;
    private static int ballVelX;
    private static int ballVelY;
    private static int altImageId;
    private static int displayScore;
    private static int displayedScore;
    private static int finalScore;
    private static boolean exitRequested;
    private static String[][] statRows;
    private static long elapsedMillis;
    private static long sessionStartMillis;
    private static int startYear;
    private static int startMonth;
    private static int startDay;
    private static int dateIndex;
    private static int defaultImageId;
    private static String currentText;
    private static boolean pendingFlagA;
    private static int optionToggle;
    private static boolean pendingFlagB;
    private static int currentColumn;
    private static int dropY;
    private static int targetColumn;
    private static int targetDropY;
    private static boolean soundEffectsEnabled;
    private static boolean soundEnabled;
    private static boolean running;
    private static int keyState;
    private static int heldTime;
    private static int heldKeys;
    private static int moveDir;
    private static int restY;
    private static int dropSpeed;
    private static boolean overshot;
    private static int slideOffset;
    private static int[] leftLane;
    private static int[] rightLane;
    private static int leftLaneCount;
    private static int rightLaneCount;
    private static int currentMapIndex;
    private static int[] boundsDefault;
    public static String[] labels;
    public static String pendingMessage;
    private static int previousKeyState;
    public static int[] pixelBuffer;
    public static SpriteSheetRenderer[] sprites;
    private static Object[] resources;
    private static byte[] resInfo;
    private static byte[] conditionExprData;
    private static int[] playbackState;
    private static boolean[] flagTable;
    public static long startTimeMillis;
    private static int textColor;
    private static boolean busyFlag;
    private static SoundPlayer[] soundPlayers;
    private static int[] soundIds;
    private static VolumeSetting volumeControl;
    public static int cursorColumn;
    static int moveDelay;
    public static int confirmAction;
    private static int timeBonus;
    private static int ringMinSize;
    public static int fadeAlpha;
    public static int cardCount;
    public static int startMode;
    public static int level;
    public static int phase;
    public static int result;
    public static int hiddenSlot;
    public static int attemptStep;
    public static int cursorRow;
    static int prevColumn;
    static int prevRow;
    public static int pageCount;
    public static int pickedButton;
    public static boolean finished;
    public static int confirmChoice;
    public static int savedStyle;
    public static int galleryIndex;
    public static int currentPage;
    public static int pageOffset;
    public static int activeScreen;
    public static int panelState;
    public static int panelOffset;
    public static int messageId;
    public static int bonusStep;
    public static int panelImageId;
    public static int laneChoice;
    public static int expectedChoice;
    public static int shuffleInterval;
    public static int peekDelay;
    public static int playMode;
    public static int subMode;
    public static int categoryRow;
    public static boolean topRowFocused;
    public static int windY;
    public static int messageRepeats;
    public static int rewardCount;
    public static int[] cardResults;
    public static int currentState;
    public static int previousState;
    public static int stateDepth;
    public static int nextState;
    public static int pendingState;
    public static int windX;
    private static int scrollX;
    private static int selection;
    private static int pairCount;
    public static boolean hardMode;
    public static boolean restartRequested;
    private static int tutorialStage;
    private static int gameId;
    private static int scrollY;
    private static int blinkCounter;
    public static boolean peeked;
    private static int inputTimer;
    private static int pairsNeeded;
    private static int pairsFound;
    private static int difficulty;
    private static int answerValue;
    private static int enteredValue;
    private static int inputDigits;
    private static int digitCount;
    private static int currentSum;
    private static int activeCard;
    private static int targetSum;
    private static int boardHeight;
    private static int boardWidth;
    private static int previewTime;
    private static int cursorX;
    private static int cursorY;
    public static long frameStartMs;
    public static long frameDelta;
    private static boolean inUpdate;
    public static long frameCounter;
    private static boolean overlayActive;
    private static int[][] overlayLayout;
    static long timeLeft;
    public static SpritePool board;
    public static SpritePool buttonSet;
    private static SpritePool mapView;
    private static SpritePool ambientPool;
    public static long idleTime;
    public static GloftBRC3 midlet;
    private static long cycleTime;
    public static int answerSpriteIndex;
    private static int introTimer;
    private static boolean introSoundPlayed;
    private static int introStep;
    private static boolean needsInit;
    private static int resultIcon;
    private static int resultDuration;
    private static boolean retryAfterLoss;
    private static boolean returnPending;
    private static ActorSprite ballSprite;
    private static int phaseTimer;
    private static String titleText;
    private static ActorSprite[][] tileGrid;
    private static int[] cardFaceValues;
    private static int[] cardSlots;
    private static int[] cardUsed;
    private static int[][] playedCards;
    private static Vector playedSprites;
    private static boolean introFinished;
    private static boolean introSkipped;
    private static int orbVelY;
    private static int[] numberValues;
    private static int cursorIndex;
    private static int slideY;
    private static int[] cardValues;
    private static int matchCount;
    private static int[] cardOrder;
    private static int[] cardFlipped;
    private static int[] targetSequence;
    private static int matchGoal;
    private static int countdown;
    private static int riseSpeed;
    private static int fallSpeed;
    private static int hoverSpeed;
    private static int jumpThreshold;
    private static int wobblesLeft;
    private static int landingY;
    private static int cameraY;
    public static int[][] waveTable;
    private static long spawnTimer;
    private static int waveAnswer;
    private static int orbX;
    private static int orbY;
    private static int orbVelX;
    private static int[][] tiles;
    private static int[] startTiles;
    private static int targetCount;
    private static int hitCount;
    private static int boxX;
    private static int boxY;
    private static int wrongCard;
    private static int languageIndex;
    private static int ballDrawY;
    private static boolean musicEnabled;
    /**
     * Save bytes addressed by fixed offsets in this class: best scores from 102, trial scores from
     * 282, and single bytes at 327, 382, 394, 690 and 692.
     */
    private static byte[] saveData;

    /**
     * Runs only while running is set and not from inside itself, since inUpdate blocks re-entry.
     * Key queues are applied first, then the state update, drawing, the state change and the
     * overlay slide.
     */
    @Override
    public final void drawFrame(CanvasPainter graphics) {
        if (running && !inUpdate) {
            inUpdate = true;
            GameEngine.graphics = graphics;
            try {
                frameStartMs = System.currentTimeMillis();
                // Frames spent in the state at this stack depth. Many states compare it with fixed
                // frame counts.
                stateTicks[stateDepth]++;
                FixedMath.randomRange(0, 10000);
                // heldTime counts milliseconds while any key is held and restarts when none is.
                if (heldKeys == 0) {
                    heldTime = 0;
                }
                heldTime = (int) (heldTime + frameDelta);
                // Taken before this frame's queued key events are applied, so it holds the state
                // left by the previous frame.
                previousKeyState = keyState;
                // apply key events queued since the last frame
                for (int i = 0; i < 19; i++) {
                    if (keyPresses[i] == 1) {
                        pressKey(1 << i);
                        keyPresses[i] = 0;
                    } else if (keyPresses[i] == -1) {
                        releaseKey(1 << i);
                        keyPresses[i] = 0;
                    }
                }
                // Held markers are applied after the releases above. A key that is both released
                // and marked as held in the same frame therefore ends the frame pressed.
                for (int i = 0; i < 19; i++) {
                    if (keyHolds[i] == 1) {
                        pressKey(1 << i);
                        keyHolds[i] = 0;
                    }
                }
                boolean overlayOpening = overlayLayout != null && nextState == 0 && panelSlide < 0;
                // slide the overlay panel back in
                if ((overlayOpening || isOverlayOpen() && panelSlide < 0 && nextState == 0) && (panelSlide += 24) > 0) {
                    panelSlide = 0;
                    scrollX = 0;
                    scrollY = 0;
                }
                // Recorded before the update, so a change made during this frame can be detected
                // afterwards.
                previousState = currentState;
                // Every handled state leaves this block with "break update". States 48 and 71 end
                // with a plain break instead. They are therefore the only states that reach
                // handleSpecialInput() below the switch.
                update: {
                    // Game and menu updates are skipped while the overlay panel is shown, except
                    // on the frames it is sliding back in.
                    if (!overlayActive || overlayOpening) {
                        if (ambientPool != null && sprites[currentMapIndex] != null) {
                            ambientPool.recycleFinished();
                            int size = ambientPool.activeList.size();
                            for (int i = 0; i < size; i++) {
                                ActorSprite sprite = (ActorSprite) ambientPool.activeList.elementAt(i);
                                int value = sprite.value;
                                // The per-frame step is ten times larger when any wind is set.
                                sprite.value = (windX == 0 && windY == 0 ? 5825 : 58254) + value;
                                int x = FixedMath.fixedCeil(sprite.posX);
                                int y = FixedMath.fixedCeil(sprite.posY);
                                // Sprites from set 20 with animation 2 use basketBounds and keep
                                // their animation when wrapped. All others get a random animation
                                // from the current map's set.
                                boolean inBasket = 20 == sprite.spriteSetId && 2 == sprite.animId;
                                int[] bounds;
                                if (inBasket) {
                                    bounds = basketBounds;
                                } else {
                                    bounds = boundsDefault;
                                }
                                boolean outside = !(x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3]);
                                int animCount = sprites[currentMapIndex].frameCounts.length;
                                // wrap sprites that left the area back inside it
                                if (outside) {
                                    int width = bounds[2] - bounds[0];
                                    int wrappedX;
                                    // Adds the width until the coordinate is at least the left
                                    // edge, then takes it modulo the width. For example, with
                                    // bounds 0 to 240, x = -10 becomes 230 and x = 250 becomes 10.
                                    // Width and height must be positive, or these loops and the
                                    // modulo fail.
                                    for (wrappedX = x; wrappedX < bounds[0]; wrappedX += width) {}
                                    int height = bounds[3] - bounds[1];
                                    int wrappedY;
                                    for (wrappedY = y; wrappedY < bounds[1]; wrappedY += height) {}
                                    int newX = (wrappedX - bounds[0]) % width + bounds[0];
                                    int newY = (wrappedY - bounds[1]) % height + bounds[1];
                                    // A sprite that left through a side of boundsDefault comes
                                    // back at a random position along that side. These side tests
                                    // use boundsDefault even for basket sprites.
                                    if (x < boundsDefault[0]) {
                                        newY = FixedMath.randomRange(bounds[1], bounds[3]);
                                    }
                                    if (x > boundsDefault[2]) {
                                        newY = FixedMath.randomRange(bounds[1], bounds[3]);
                                    }
                                    if (y < boundsDefault[1]) {
                                        newX = FixedMath.randomRange(bounds[0], bounds[2]);
                                    }
                                    if (y > boundsDefault[3]) {
                                        newX = FixedMath.randomRange(bounds[0], bounds[2]);
                                    }
                                    if (!inBasket) {
                                        sprite.setAnimation(currentMapIndex, FixedMath.randomRange(0, animCount - 1));
                                    }
                                    sprite.posX = FixedMath.toFixed(newX);
                                    sprite.posY = FixedMath.toFixed(newY);
                                    // slotIndex restarts at 0 whenever a sprite is wrapped.
                                    sprite.slotIndex = 0;
                                }
                            }
                        }
                        // In busy mode, outside the listed states, this block can take over the
                        // frame. Until the menu is activated, input is cleared for 2000 ms after
                        // startTimeMillis. After that the intro is forced once, and a pending
                        // return either asks for the prompt (state 25) or finishes.
                        if (busyFlag && currentState != 10 && currentState != 7 && currentState != 11 && currentState != 12
                                && currentState != 13 && currentState != 25 && currentState != 0) {
                            if (!menuActive) {
                                if (System.currentTimeMillis() - startTimeMillis < 2000L) {
                                    clearInput();
                                }
                                if (isKeyPressed(1040)) {
                                    menuActive = true;
                                    clearInput();
                                }
                                break update;
                            }
                            if (!introFinished && !introSkipped) {
                                changeState(10);
                                break update;
                            }
                            if (returnPending) {
                                if (!promptAcknowledged && (playMode == 0 || playMode == 2 || playMode == 3)) {
                                    changeState(25);
                                    break update;
                                }
                                finished = true;
                                returnPending = false;
                                break update;
                            }
                        }
                        // When the tracked sound stops, volume goes back to 100; -1 means no sound
                        // is tracked.
                        if (busyFlag && playingSound >= 0 && !isSoundPlaying(playingSound)) {
                            playingSound = -1;
                            volumeControl.setLevel(100);
                        }
                        switch (currentState) {
                            case 0:
                                runLoading();
                                break update;
                            case 1:
                                // 50 frames of at least 33 ms each, so this screen lasts at least
                                // 1650 ms.
                                if (stateTicks[stateDepth] >= 50) {
                                    finished = true;
                                }
                                break update;
                            case 2:
                                // Reset on every frame the main menu runs, not only when it is
                                // entered.
                                subMode = 0;
                                textColor = 0;
                                categoryRow = 0;
                                playMode = 0;
                                // Items 1 and 2 get one style pair and all other items another.
                                // The selected item is restyled further down.
                                for (int i = 0; i < mainMenuItems.length; i++) {
                                    if (i != 1 && i != 2) {
                                        mainMenuItems[i][8] = 7;
                                        mainMenuItems[i][11] = 4103;
                                    } else {
                                        mainMenuItems[i][8] = 4;
                                        mainMenuItems[i][11] = 4100;
                                    }
                                }
                                // Tutorial messages advance the stage from 0 to 1 on a first run,
                                // and from 4 to 5. Both wait until the panel has fully slid in.
                                if (tutorialStage == 0 && isFirstRun() && panelSlide == 0) {
                                    tutorialStage = 1;
                                    showMessage(412, true);
                                }
                                if (tutorialStage == 4 && panelSlide == 0) {
                                    tutorialStage = 5;
                                    showMessage(417, true);
                                }
                                if (topRowFocused) {
                                    setupMenu(topMenuItems, topMenuLayout);
                                    int move = handleMenuInput();
                                    // A return of 1 or -1 hands focus to the other row. Slot 9 of
                                    // each layout is set together with selection when focus moves.
                                    if (move == 1) {
                                        topMenuLayout[9] = selection = topMenuItems.length - 1;
                                        mainMenuLayout[9] = 0;
                                        topRowFocused = false;
                                    }
                                    if (move == -1) {
                                        selection = 0;
                                        topMenuLayout[9] = 0;
                                        mainMenuLayout[9] = mainMenuItems.length - 1;
                                        topRowFocused = false;
                                    }
                                    if (topRowFocused) {
                                        topMenuItems[selection][8] = 0;
                                        topMenuItems[selection][11] = 4096;
                                        // A non-zero blinkCounter runs a short blink. Field 4 is
                                        // set to 3 when the counter reaches 2, and back to 0 at 4,
                                        // which also stops the counter.
                                        if (blinkCounter != 0) {
                                            if (++blinkCounter == 2) {
                                                topMenuItems[selection][4] = 3;
                                            }
                                            if (blinkCounter == 4) {
                                                topMenuItems[selection][4] = 0;
                                                blinkCounter = 0;
                                            }
                                        }
                                        if (blinkCounter == 0) {
                                            blinkCounter = 0;
                                        }
                                    }
                                    // Top row: item 0 enters playMode 1, showing message 105 first
                                    // on a first run. Item 1 enters playMode 0. Both lead to state
                                    // 41.
                                    if (isSelectConfirmed() && isUnlocked(selection)) {
                                        if (selection == 0) {
                                            achievementsChecked = false;
                                            playMode = 1;
                                            if (isFirstRun()) {
                                                showMessage(105, false);
                                            } else {
                                                changeState(41);
                                            }
                                        }
                                        if (selection == 1) {
                                            playMode = 0;
                                            changeState(41);
                                        }
                                    }
                                } else {
                                    setupMenu(mainMenuItems, mainMenuLayout);
                                    int move = handleMenuInput();
                                    if (move == 1) {
                                        mainMenuLayout[9] = selection = mainMenuItems.length - 1;
                                        topMenuLayout[9] = 0;
                                        topRowFocused = true;
                                    }
                                    if (move == -1) {
                                        selection = 0;
                                        mainMenuLayout[9] = 0;
                                        topMenuLayout[9] = topMenuItems.length - 1;
                                        topRowFocused = true;
                                    }
                                    if (!topRowFocused) {
                                        if (selection != 1 && selection != 2) {
                                            mainMenuItems[selection][8] = 0;
                                            if (mainMenuItems[selection][2] != 0) {
                                                mainMenuItems[selection][11] = 4096;
                                            }
                                        }
                                        if (blinkCounter != 0) {
                                            if (++blinkCounter == 2) {
                                                mainMenuItems[selection][4] = 3;
                                            }
                                            if (blinkCounter == 4) {
                                                mainMenuItems[selection][4] = 0;
                                                blinkCounter = 0;
                                            }
                                        }
                                        if (blinkCounter == 0) {
                                            blinkCounter = 0;
                                        }
                                        // An item whose field 1 is 0 gets its own style,
                                        // overriding the highlight.
                                        if (mainMenuItems[selection][1] == 0) {
                                            mainMenuItems[selection][11] = 4135;
                                        }
                                    }
                                    if (isSelectConfirmed() && isUnlocked(selection)) {
                                        if (selection == 6) {
                                            openPopup(53, popupItems);
                                        }
                                        if (selection == 5) {
                                            changeState(69);
                                        }
                                        if (selection == 0) {
                                            changeState(46);
                                        }
                                        if (selection == 4) {
                                            changeState(50);
                                        }
                                        if (selection == 3) {
                                            changeState(52);
                                        }
                                    }
                                }
                                // 131072 opens the same popup as main item 6.
                                if (isKeyPressed(131072)) {
                                    openPopup(53, popupItems);
                                }
                                break update;
                            case 3:
                                if (isKeyPressed(1040)) {
                                    finished = true;
                                }
                                break update;
                            case 4: {
                                setupMenu(categoryMenuItems, categoryMenuLayout);
                                handleMenuInput();
                                boolean locked = !isUnlocked(selection);
                                if (!locked) {
                                    // Category rows store pairs, with the game id in the second
                                    // slot. The hint is that id plus 465.
                                    gameId = gameTable[categoryRow][(selection << 1) + 1];
                                    showHint(gameTable[categoryRow][(selection << 1) + 1] + 465, 0);
                                } else {
                                    showHint(235, 0);
                                }
                                if (isSelectConfirmed() && !locked) {
                                    finished = true;
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 5: {
                                textColor = 0;
                                setupMenu(gameMenuItems, gameMenuLayout);
                                handleMenuInput();
                                boolean allPerfect = true;
                                // Hint 232 appears only when every best score is exactly 100.
                                for (int i = 0; i < bestScores.length; i++) {
                                    if (bestScores[i] != 100) {
                                        allPerfect = false;
                                        break;
                                    }
                                }
                                if (allPerfect) {
                                    showHint(232, 0);
                                } else {
                                    showHint(231, 0);
                                }
                                if (isSelectConfirmed()) {
                                    categoryRow = selection;
                                    changeState(4);
                                    categoryMenuLayout[9] = 0;
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 6: {
                                setupMenu(difficultyMenuItems, difficultyMenuLayout);
                                handleMenuInput();
                                showHint(236, 0);
                                // Difficulty follows the cursor even before it is confirmed.
                                difficulty = selection;
                                if (isSelectConfirmed()) {
                                    finished = true;
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 7:
                                updateStep();
                                break update;
                            case 8:
                                if (needsInit) {
                                    resetLevelState();
                                    setupMemoryLevel(level);
                                    needsInit = false;
                                }
                                fadeAlpha = FixedMath.approachValue(fadeAlpha, 50, 255);
                                updateTimers();
                                // Phase 2 waits for timer 0, then covers the tiles and waits
                                // previewTime (phase 0). After that all board sprites are hidden
                                // and input begins (phase 1).
                                if (phase == 2 && isTimerDone(0)) {
                                    phase = 0;
                                    coverTiles();
                                    setTimer(0, previewTime);
                                    fadeAlpha = 0;
                                }
                                if (phase == 0) {
                                    if (isTimerDone(0)) {
                                        for (int i = 0; i < board.activeList.size(); i++) {
                                            ((ActorSprite) board.activeList.elementAt(i)).visible = false;
                                        }
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                } else if (phase == 1) {
                                    updateTimer();
                                    if (isKeyRepeated(512)) {
                                        // Left wraps within the row only. Right past the last
                                        // column also moves to the next row, wrapping to the top.
                                        cursorX = (cursorX + boardWidth - 1) % boardWidth;
                                    }
                                    if (isKeyRepeated(2048)) {
                                        if (cursorX + 1 >= boardWidth) {
                                            cursorY = (cursorY + 1) % boardHeight;
                                        }
                                        cursorX = (cursorX + 1) % boardWidth;
                                    }
                                    if (isKeyRepeated(130)) {
                                        cursorY = (cursorY + boardHeight - 1) % boardHeight;
                                    }
                                    if (isKeyRepeated(8192)) {
                                        cursorY = (cursorY + 1) % boardHeight;
                                    }
                                    // Only a tile that is still hidden can be picked.
                                    if (isKeyPressed(1040) && !tileGrid[cursorX][cursorY].visible) {
                                        phase = 3;
                                        playFeedback();
                                    }
                                }
                                // stateTicks is not reset by the phase change. A correct pick sets
                                // it to 30, so the next pick is judged on the frame after it is
                                // made.
                                if (phase == 3 && stateTicks[stateDepth] >= 4) {
                                    ActorSprite tile = tileGrid[cursorX][cursorY];
                                    if (tile.animId == targetTile) {
                                        if (!tile.visible) {
                                            // Each matching tile counts once, since it becomes
                                            // visible right after this check.
                                            if (++pairsFound >= pairsNeeded) {
                                                result = 1;
                                            } else {
                                                stateTicks[stateDepth] = 30;
                                                phase = 1;
                                            }
                                        }
                                    } else {
                                        playFeedback();
                                        phase = 4;
                                        setTimer(1, 2000);
                                    }
                                    tile.visible = true;
                                }
                                // A wrong pick reveals every target tile, then fails after 2000 ms
                                // on timer 1.
                                if (phase == 4 && stateTicks[stateDepth] >= 4) {
                                    for (int i = 0; i < boardWidth; i++) {
                                        for (int j = 0; j < boardHeight; j++) {
                                            ActorSprite tile = tileGrid[i][j];
                                            if (tile.animId == targetTile) {
                                                tile.visible = true;
                                            }
                                        }
                                    }
                                    updateTimers();
                                    if (isTimerDone(1)) {
                                        result = -1;
                                    }
                                }
                                board.recycleFinished();
                                buttonSet.recycleFinished();
                                if (result != 0) {
                                    changeState(11);
                                }
                                // Runs after the result check, so running out of time on the same
                                // frame as a result calls changeState(12) last.
                                if (isTimeUp()) {
                                    board.releaseAll();
                                    changeState(12);
                                }
                                break update;
                            case 9:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupSumLevel();
                                    mapView.releaseAll();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2:
                                        updateTimer();
                                        mapView.recycleFinished();
                                        if (isKeyRepeated(512)) {
                                            // Skips cards already used. At least one card must
                                            // still be unused, or this loop never ends.
                                            do {
                                                activeCard = (activeCard + cardCount - 1) % cardCount;
                                            } while (cardUsed[activeCard] == 1);
                                            break update;
                                        }
                                        if (isKeyRepeated(2048)) {
                                            do {
                                                activeCard = (activeCard + 1) % cardCount;
                                            } while (cardUsed[activeCard] == 1);
                                            break update;
                                        }
                                        // Only an unused card can be played. The sprites that
                                        // belong to it are recorded in playedCards and
                                        // playedSprites.
                                        if (isKeyPressed(1040) && cardUsed[activeCard] == 0) {
                                            playSound(25);
                                            cardUsed[activeCard] = 1;
                                            for (int i = 0; i < board.activeList.size(); i++) {
                                                ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                                if (sprite.countLeft == findActiveCard()) {
                                                    playedCards[0][pairCount] = sprite.kind;
                                                    playedSprites.addElement(sprite);
                                                }
                                            }
                                            int cardValue = cardFaceValues[cardSlots[findActiveCard()]];
                                            playedCards[1][pairCount] = cardValue;
                                            pairCount++;
                                            // Reaching the target exactly wins. Going over loses,
                                            // and so does a total from which the cards still on
                                            // the table cannot reach the target.
                                            if ((currentSum = cardValue + currentSum) == targetSum) {
                                                changeState(11);
                                                endRound(1);
                                            } else {
                                                if (currentSum > targetSum) {
                                                    changeState(11);
                                                    endRound(-1);
                                                    playedCards[1][pairCount] = -1;
                                                    cardResults[findActiveCard()] = 1;
                                                    break update;
                                                }
                                                boolean stuck;
                                                if (currentSum > targetSum) {
                                                    stuck = true;
                                                } else {
                                                    // can the cards still on the table reach the target sum?
                                                    int[] remaining = new int[cardCount - pairCount];
                                                    int count = 0;
                                                    for (int i = 0; i < cardSlots.length; i++) {
                                                        if (cardSlots[i] >= 0 && cardResults[i] == 0 && i != findActiveCard()) {
                                                            remaining[count] = cardFaceValues[cardSlots[i]];
                                                            count++;
                                                        }
                                                    }
                                                    stuck = !canReachTarget(0, remaining, currentSum);
                                                }
                                                if (stuck) {
                                                    changeState(11);
                                                    endRound(-1);
                                                    playedCards[1][pairCount] = -1;
                                                    cardResults[findActiveCard()] = 1;
                                                    break update;
                                                }
                                            }
                                            // -1 marks the end of the played list. The entry at
                                            // pairCount is always written after pairCount has been
                                            // incremented.
                                            playedCards[1][pairCount] = -1;
                                            // 2 marks a card that was accepted, 1 the card that
                                            // ended the round.
                                            cardResults[findActiveCard()] = 2;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 10:
                                // Sound 21 plays at frame 2 of step 0 and at frame 12 of steps 1
                                // and 2; sound 22 plays at frame 13 of step 3.
                                if (stateTicks[stateDepth] == 2 && introStep == 0 || stateTicks[stateDepth] == 12 && 1 == introStep
                                        || stateTicks[stateDepth] == 12 && 2 == introStep) {
                                    playSound(21);
                                    introSoundPlayed = true;
                                }
                                if (stateTicks[stateDepth] == 13 && 3 == introStep) {
                                    playSound(22);
                                    introSoundPlayed = true;
                                }
                                // 300 ms after a step's sound, the intro moves on. After step 3 it
                                // returns and marks the intro finished.
                                if (introSoundPlayed && (introTimer = (int) (introTimer + frameDelta)) >= 300) {
                                    if (3 == introStep) {
                                        nextState = 3;
                                        introFinished = true;
                                        introSkipped = false;
                                    } else {
                                        introStep++;
                                        introTimer = 0;
                                        introSoundPlayed = false;
                                        playFeedback();
                                    }
                                }
                                break update;
                            case 11:
                                // keep the state below the result screen updating
                                stateDepth--;
                                switch (currentState = stateStack[stateDepth]) {
                                    case 8:
                                        buttonSet.recycleFinished();
                                        break;
                                    case 22:
                                        updateArrows();
                                        break;
                                    case 36:
                                        // While the result is shown over state 36, timeBonus grows
                                        // by 60 per frame.
                                        timeBonus += 60;
                                        break;
                                    case 64:
                                        updateLaneAnimation();
                                        break;
                                    default:
                                        break;
                                }
                                stateDepth++;
                                currentState = stateStack[stateDepth];
                                // The clock keeps draining during the result screen and stops at
                                // 0.
                                if ((timeLeft -= frameDelta) <= 0L) {
                                    timeLeft = 0L;
                                }
                                // Icon 2 for a win, 3 otherwise.
                                resultIcon = result == 1 ? 2 : 3;
                                // After resultDuration frames, the screen returns and flags the
                                // game to rebuild its level. retryAfterLoss keeps result unchanged
                                // for one exit only.
                                if (stateTicks[stateDepth] >= resultDuration) {
                                    nextState = 3;
                                    if (!retryAfterLoss) {
                                        result = 0;
                                        needsInit = true;
                                    }
                                    retryAfterLoss = false;
                                }
                                break update;
                            case 12:
                                // playMode 1 submits the score through submitScore. Modes 0 and 3
                                // keep a per-game best and mode 2 a per-trial best, each written
                                // only when beaten.
                                if (playMode == 1) {
                                    if (!isFirstRun()) {
                                        if (stateTicks[stateDepth] < 50) {
                                            clearInput();
                                        }
                                        // Input is cleared for the first 50 frames. A confirm
                                        // before 3800 ms since startTimeMillis only moves
                                        // startTimeMillis back 4000 ms. The next confirm therefore
                                        // passes the time test at once.
                                        if (isKeyPressed(1040) && stateTicks[stateDepth] >= 50) {
                                            if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
                                                returnPending = true;
                                                submitScore(scoreSlot, score);
                                                nextState = 3;
                                            } else {
                                                startTimeMillis = System.currentTimeMillis() - 4000L;
                                            }
                                        }
                                        break update;
                                    }
                                    // On the first run this screen moves on by itself after 60
                                    // frames.
                                    if (stateTicks[stateDepth] >= 60) {
                                        returnPending = true;
                                        submitScore(scoreSlot, score);
                                        nextState = 3;
                                    }
                                    break update;
                                }
                                if (stateTicks[stateDepth] >= 60) {
                                    returnPending = true;
                                    if (playMode != 0 && playMode != 3) {
                                        if (playMode == 2) {
                                            int gameIndex = currentGameIndex();
                                            int best = bestTrialScore(gameIndex, difficulty);
                                            if (score > best) {
                                                // Trial best scores are two bytes each, three
                                                // difficulties per game, starting at offset 282. For
                                                // example game index 2 at difficulty 1 writes at 2 *
                                                // 6 + 282 + 2 = 296.
                                                FixedMath.writeShortBE(saveData, gameIndex * 6 + 282 + (difficulty << 1), score);
                                            }
                                        }
                                    } else {
                                        int best = bestScore(gameId, difficulty);
                                        if (score > best) {
                                            // Same layout starting at offset 102. For example
                                            // gameId 2 at difficulty 1 writes at 114.
                                            FixedMath.writeShortBE(saveData, gameId * 6 + 102 + (difficulty << 1), score);
                                        }
                                    }
                                    // Saved after every non-playMode-1 end screen, whether or not
                                    // a best was beaten.
                                    saveGame(true);
                                    nextState = 3;
                                }
                                break update;
                            case 13: {
                                setupMenu(pauseMenuItems, pauseMenuLayout);
                                handleMenuInput();
                                // Every item is restyled on each frame. The selected one then
                                // takes textColor with 0x1010 added, and items whose field 1 is 0
                                // take a fixed style instead.
                                for (int i = 0; i < pauseMenuItems.length; i++) {
                                    pauseMenuItems[i][8] = 7;
                                    pauseMenuItems[i][11] = 4119;
                                }
                                pauseMenuItems[selection][8] = textColor;
                                pauseMenuItems[selection][11] = textColor | 0x1010;
                                if (blinkCounter != 0) {
                                    if (++blinkCounter == 2) {
                                        pauseMenuItems[selection][4] = 3;
                                    }
                                    if (blinkCounter == 4) {
                                        pauseMenuItems[selection][4] = 0;
                                        blinkCounter = 0;
                                    }
                                }
                                if (blinkCounter == 0) {
                                    blinkCounter = 0;
                                }
                                if (pauseMenuItems[selection][1] == 0) {
                                    pauseMenuItems[selection][8] = 6;
                                    pauseMenuItems[selection][11] = 4117;
                                }
                                // 263184 equals 262144 | 1040.
                                if (isKeyPressed(263184)) {
                                    if (selection == 0) {
                                        // Music resumes only while more than 15000 ms remain.
                                        if (timeLeft > 15000L) {
                                            playMusic(currentMusic());
                                        }
                                        nextState = 3;
                                        clearInput();
                                    }
                                    if (selection == 5) {
                                        openPopup(52, popupItems);
                                    }
                                    if (selection == 1) {
                                        openPopup(54, popupItems);
                                    }
                                    if (selection == 3) {
                                        changeState(51);
                                    }
                                    if (selection == 4) {
                                        changeState(52);
                                    }
                                    if (selection == 2) {
                                        openPopup(58, popupItems);
                                    }
                                    if (selection == 6) {
                                        openPopup(53, popupItems);
                                    }
                                }
                                if (isKeyPressed(131072)) {
                                    if (timeLeft > 15000L) {
                                        playMusic(currentMusic());
                                    }
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 14:
                                // Phase order: 0 intro, 1 climb, then 3 (rise or hover) and 2
                                // (fall) alternating. Phase 4 is the final burst and 5 the
                                // landing.
                                if (needsInit) {
                                    resetLevelState();
                                    setupJumpLevel(level);
                                    stopSound(9);
                                    needsInit = false;
                                }
                                ballSprite.update();
                                // Phase 3 begins once passedCount() reaches jumpThreshold.
                                if (phase == 1 && passedCount() >= jumpThreshold) {
                                    phase = 3;
                                    phaseTimer = FixedMath.randomRange(2000, 4000);
                                    ballSprite.speed = hoverSpeed;
                                }
                                if (phase == 3) {
                                    phaseTimer = (int) (phaseTimer - frameDelta);
                                    if (wobblesLeft > 0) {
                                        ballSprite.speed = riseSpeed;
                                    } else {
                                        ballSprite.speed = hoverSpeed;
                                    }
                                    if (phaseTimer <= 0) {
                                        // Each return from phase 3 to the fall uses up one wobble.
                                        // With none left, phase 3 only hovers.
                                        wobblesLeft--;
                                        phase = 2;
                                        phaseTimer = FixedMath.randomRange(2000, 4000);
                                    }
                                }
                                if (phase == 2) {
                                    phaseTimer = (int) (phaseTimer - frameDelta);
                                    ballSprite.speed = fallSpeed;
                                    if (phaseTimer <= 0) {
                                        phase = 3;
                                        phaseTimer = FixedMath.randomRange(2000, 5000);
                                    }
                                }
                                if (4 == phase && (phaseTimer = (int) (phaseTimer - frameDelta)) <= 0) {
                                    phase = 5;
                                    // velocityY * 1000 / 500 is exactly twice velocityY.
                                    ballSprite.kind = ballSprite.velocityY * 1000 / 500;
                                    // velocityY * 500 / 2 / 1000 is velocityY / 4, truncated
                                    // toward zero. For example -4000 adds -1000 before the fixed
                                    // offset of 49152.
                                    landingY = ballSprite.velocityY * 500 / 2 / 1000 + ballSprite.posY + 49152;
                                    ballSprite.speed = 0;
                                }
                                if (5 == phase) {
                                    // Sprites at or below the ball stop moving while it lands.
                                    int size = board.activeList.size();
                                    for (int i = 0; i < size; i++) {
                                        ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                        if (sprite.posY >= ballSprite.posY) {
                                            sprite.velocityY = 0;
                                        }
                                    }
                                    // The landing ends once the ball stops or reaches landingY,
                                    // where it is clamped. The count passed plus one becomes the
                                    // answer for state 7.
                                    if (ballSprite.velocityY == 0 || ballSprite.posY <= landingY) {
                                        if (ballSprite.posY <= landingY) {
                                            ballSprite.posY = landingY;
                                        }
                                        answerValue = passedCount() + 1;
                                        titleText = labels[508];
                                        changeState(7);
                                    }
                                }
                                // Short-circuit: countdown only drains in phases 1 to 3. When it
                                // runs out, the ball speeds up, sprites above it rise, the others
                                // fall, and phase 4 lasts 1000 ms.
                                if (phase > 0 && phase <= 3 && (countdown = (int) (countdown - frameDelta)) <= 0) {
                                    int size = board.activeList.size();
                                    phase = 4;
                                    ballSprite.speed = fastRiseSpeed;
                                    for (int i = 0; i < size; i++) {
                                        ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                        if (sprite.posY < ballSprite.posY) {
                                            sprite.velocityY = riseSpeed;
                                        } else {
                                            sprite.velocityY = fallSpeed;
                                        }
                                    }
                                    phaseTimer = 1000;
                                }
                                if (phase != 0) {
                                    board.recycleFinished();
                                } else {
                                    playSound(26);
                                    // The ball is pinned at 33570816 until phaseTimer runs out.
                                    // Climbing starts once it is 819200 below that value.
                                    if ((phaseTimer = (int) (phaseTimer - frameDelta)) > 0) {
                                        ballSprite.posY = 33570816;
                                    }
                                    if (33570816 - ballSprite.posY >= 819200) {
                                        phase = 1;
                                    }
                                }
                                // Keeps posY - cameraY above 655360. During the landing this is
                                // followed by a clamp that keeps landingY - cameraY below 245760,
                                // and that clamp is applied last.
                                if (ballSprite.posY - cameraY <= 655360) {
                                    cameraY = ballSprite.posY - 655360;
                                }
                                if (phase == 5 && landingY - cameraY >= 245760) {
                                    cameraY = landingY - 245760;
                                }
                                if (isTimeUp()) {
                                    board.releaseAll();
                                    changeState(12);
                                }
                                break update;
                            case 15:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    buttonSet.releaseAll();
                                    setupRace();
                                    placeRacers();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2: {
                                        board.recycleFinished();
                                        // An empty list counts as all arrived. Once one sprite has
                                        // not arrived, every later sprite's check includes false,
                                        // so the flag stays false.
                                        boolean allArrived = true;
                                        int i = 0;
                                        while (i < board.activeList.size()) {
                                            ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                            boolean arrived = sprite.posX == sprite.targetX && sprite.posY == sprite.targetY
                                                    && sprite.countLeft <= 0 && allArrived;
                                            i++;
                                            allArrived = arrived;
                                        }
                                        if (allArrived) {
                                            phase = 3;
                                            idleTime = 0L;
                                        }
                                        break update;
                                    }
                                    case 3:
                                        updateTimer();
                                        pickedDirection = -1;
                                        if (isKeyPressed(130)) {
                                            pickedDirection = 2;
                                        } else if (isKeyPressed(8192)) {
                                            pickedDirection = 3;
                                        } else if (isKeyPressed(512)) {
                                            pickedDirection = 0;
                                        } else if (isKeyPressed(2048)) {
                                            pickedDirection = 1;
                                        }
                                        // Directions unlock with level: below 33 only 0 and 1,
                                        // from 33 to 65 also 2, from 66 all four. A key outside
                                        // the allowed range is ignored.
                                        if (pickedDirection >= 0 && (level < 33 && pickedDirection <= 1
                                                || level >= 33 && level < 66 && pickedDirection <= 2
                                                || level >= 66 && pickedDirection <= 3)) {
                                            phase = 4;
                                            resultTimer = 0;
                                        }
                                        break update;
                                    case 4:
                                        if ((timeLeft -= frameDelta) <= 0L) {
                                            timeLeft = 0L;
                                        }
                                        // The answer is judged on the 15th frame after the pick.
                                        // The level is rebuilt on the 30th, and the state never
                                        // changes.
                                        if (++resultTimer == 15) {
                                            if (board.getActive(answerSpriteIndex).value == pickedDirection) {
                                                result = 1;
                                            } else {
                                                result = -1;
                                            }
                                            resultIcon = result == 1 ? 2 : 3;
                                            showResult();
                                        }
                                        if (resultTimer >= 30) {
                                            result = 0;
                                            needsInit = true;
                                            phase = 2;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 16:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupCountingLevel();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2:
                                        if (countDown() > 0L) {
                                            // Spawns every waveTable[level][4] ms while
                                            // countDown() is positive. A column-5 value of 1 adds
                                            // an 80% chance of a second spawn.
                                            if ((spawnTimer -= frameDelta) <= 0L) {
                                                spawnTimer = 0L;
                                            }
                                            if (spawnTimer == 0L) {
                                                spawnTimer = waveTable[level][4];
                                                board.spawn(pickSpawnType(),
                                                        FixedMath.toFixed(GameLayout.levelSpacings[FixedMath.randomBetween(0, 6)]), 0, 0);
                                                if (waveTable[level][5] == 1 && FixedMath.randomBetween(0, 100) < 80) {
                                                    board.spawn(pickSpawnType(),
                                                            FixedMath.toFixed(GameLayout.levelSpacings[FixedMath.randomBetween(0, 6)]), 1, 0);
                                                }
                                            }
                                        }
                                        board.recycleFinished();
                                        // The wave ends as soon as the board is empty, and the
                                        // answer then goes to state 7. Phase -1 stops this phase
                                        // from running again.
                                        if (board.activeList.size() == 0) {
                                            phase = -1;
                                            answerValue = waveAnswer;
                                            titleText = " ";
                                            changeState(7);
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 17:
                                if (needsInit) {
                                    resetLevelState();
                                    setupOrbLevel(level);
                                    needsInit = false;
                                }
                                // The orb slides in to 270 at 8 per step before play starts.
                                if (phase == 0 && (slideY = FixedMath.approachValue(slideY, 8, 270)) == 270) {
                                    phase = 1;
                                    idleTime = 0L;
                                }
                                if (phase == 1) {
                                    orbX += FixedMath.fixedCeil(orbVelX * 5461);
                                    orbY += orbVelY;
                                    // The orb bounces inside x 0 to 240 and y 80 to 200, allowing
                                    // for its radius.
                                    if (orbX - orbRadius <= 0 || orbX + orbRadius >= 240) {
                                        orbVelX = -orbVelX;
                                    }
                                    if (orbY - orbRadius <= 80 || orbY + orbRadius >= 200) {
                                        orbVelY = -orbVelY;
                                    }
                                    handleGameInput();
                                    updateTimer();
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 18:
                                if (needsInit) {
                                    resetLevelState();
                                    setupBlinkLevel(level);
                                    // Rebuilds until the level has at least one sprite; the loop
                                    // never ends if setupBlinkLevel never adds one.
                                    while (board.activeList.size() <= 0) {
                                        setupBlinkLevel(level);
                                    }
                                    needsInit = false;
                                }
                                if ((playMode == 2 || playMode == 1 && subMode == 1) && buttonSet != null) {
                                    buttonSet.recycleFinished();
                                }
                                // Every 4 frames, the sprites of one row (except those with value
                                // 1) switch visibility, moving up one row each time. Input starts
                                // after row 0.
                                if (phase == 0 && stateTicks[stateDepth] % 4 == 0) {
                                    for (int i = 0; i < board.activeList.size(); i++) {
                                        ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                        if (blinkRow == sprite.row && sprite.value != 1) {
                                            sprite.visible = !sprite.visible;
                                        }
                                    }
                                    if (--blinkRow < 0) {
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    updateStep();
                                    if (result != 0) {
                                        nextState = 0;
                                        phase = 2;
                                    }
                                }
                                if (phase == 2) {
                                    // Reveals one hidden sprite every max(1, 5 - answerValue)
                                    // frames. For example an answer of 2 reveals every 3 frames,
                                    // and 4 or more every frame. The result screen follows once
                                    // nothing is hidden.
                                    int step = 5 - answerValue;
                                    int interval = step <= 0 ? 1 : step;
                                    if (stateTicks[stateDepth] % interval == 0) {
                                        // reveal one hidden sprite per interval
                                        boolean revealed = false;
                                        for (int i = 0; i < board.activeList.size(); i++) {
                                            ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                                            if (!sprite.visible) {
                                                sprite.visible = true;
                                                revealed = true;
                                                break;
                                            }
                                        }
                                        if (!revealed) {
                                            changeState(11);
                                        }
                                    }
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 19: {
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupCardLevel();
                                    needsInit = false;
                                }
                                updateTimer();
                                countDown();
                                // A cursor move ends the frame, so a move and a pick never happen
                                // on the same frame.
                                if (isKeyRepeated(512)) {
                                    moveCardCursor(512);
                                    break update;
                                }
                                if (isKeyRepeated(2048)) {
                                    moveCardCursor(2048);
                                    break update;
                                }
                                if (isKeyRepeated(130)) {
                                    moveCardCursor(130);
                                    break update;
                                }
                                if (isKeyRepeated(8192)) {
                                    moveCardCursor(8192);
                                    break update;
                                }
                                if (isKeyPressed(1040) && cardFlipped[activeCard] == 0) {
                                    playSound(25);
                                    cardFlipped[activeCard] = 1;
                                    // Cards must be picked in targetSequence order. The first
                                    // wrong card ends the round, and matchGoal correct cards win
                                    // it.
                                    if (targetSequence[matchCount] == cardValues[cardOrder[activeCard]]) {
                                        cardResults[activeCard] = 2;
                                        if (++matchCount >= matchGoal) {
                                            changeState(11);
                                            endRound(1);
                                        }
                                    } else {
                                        cardResults[activeCard] = 1;
                                        changeState(11);
                                        endRound(-1);
                                        wrongCard = activeCard;
                                    }
                                }
                                break update;
                            }
                            case 20:
                                if (needsInit) {
                                    resetLevelState();
                                    setupScrollLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    board.recycleFinished();
                                    updateScrolling();
                                    if ((slideY = FixedMath.approachValue(slideY, 8, 280)) == 280) {
                                        phase = 2;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 2) {
                                    board.recycleFinished();
                                    updateScrolling();
                                    if (isKeyPressed(1040)) {
                                        stopSound(27);
                                        Thread.yield();
                                    }
                                    handleGameInput();
                                    updateTimer();
                                }
                                // Phases run 1, then 0, then 2. Phase 1 plays sound 27 until the
                                // first sprite passes -trackLength * 240 + 480 (for example -240
                                // for a length of 3). The board must not be empty during that
                                // phase.
                                if (phase == 1) {
                                    board.recycleFinished();
                                    updateScrolling();
                                    playSound(27);
                                    if (((ActorSprite) board.activeList.elementAt(0)).posX <= -trackLength * 240 + 480) {
                                        phase = 0;
                                    }
                                }
                                if (isTimeUp()) {
                                    stopSound(27);
                                    changeState(12);
                                }
                                break update;
                            case 21:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    // The old button set is released and cleared before
                                    // setupButtons creates the new one.
                                    buttonSet.releaseAll();
                                    buttonSet = null;
                                    setupButtons();
                                    setupTargets();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 2: {
                                        board.recycleFinished();
                                        buttonSet.recycleFinished();
                                        boolean cleared;
                                        // Input opens only when the board is empty and no button
                                        // has an animation above 3.
                                        if (board.activeList.size() <= 0) {
                                            cleared = true;
                                            for (int i = 0; i < buttonSet.activeList.size(); i++) {
                                                if (((ActorSprite) buttonSet.activeList.elementAt(i)).animId > 3) {
                                                    cleared = false;
                                                    break;
                                                }
                                            }
                                        } else {
                                            cleared = false;
                                        }
                                        if (cleared) {
                                            phase = 3;
                                            idleTime = 0L;
                                        }
                                        break update;
                                    }
                                    case 3:
                                        if (result == 0) {
                                            updateTimer();
                                        }
                                        if (attemptStep == 0) {
                                            pickedDirection = -1;
                                            // The masks for directions 2 and 3 are the reverse of
                                            // those used in state 15.
                                            if (isKeyPressed(8192)) {
                                                pickedDirection = 2;
                                            } else if (isKeyPressed(130)) {
                                                pickedDirection = 3;
                                            } else if (isKeyPressed(512)) {
                                                pickedDirection = 0;
                                            } else if (isKeyPressed(2048)) {
                                                pickedDirection = 1;
                                            }
                                            if (pickedDirection >= 0 && (level < 33 && pickedDirection <= 1
                                                    || level >= 33 && level < 66 && pickedDirection <= 2
                                                    || level >= 66 && pickedDirection <= 3)) {
                                                result = -1;
                                                // Wins if any slot listed for the chosen direction
                                                // is the hidden one.
                                                for (int i = 0; i < directionSlots[pickedDirection].length; i++) {
                                                    if (directionSlots[pickedDirection][i] == hiddenSlot) {
                                                        result = 1;
                                                    }
                                                }
                                                buttonSet.getActive(pickedButton).setAnim(pickedButton + 22);
                                                attemptStep++;
                                            }
                                        }
                                        // attemptStep becomes 2 on the frame of the pick. It
                                        // therefore reaches 15 thirteen frames later, when the
                                        // result is shown.
                                        if (attemptStep > 0 && ++attemptStep == 15) {
                                            resultIcon = result == 1 ? 2 : 3;
                                            phase = 4;
                                            resultTimer = 0;
                                            showResult();
                                        }
                                        break update;
                                    case 4:
                                        // 15 frames after the result, the level is rebuilt in
                                        // place without leaving this state.
                                        if (++resultTimer >= 15) {
                                            result = 0;
                                            needsInit = true;
                                            phase = 2;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 22:
                                if (needsInit) {
                                    resetLevelState();
                                    setupArrowLevel(level);
                                    needsInit = false;
                                }
                                updateTimers();
                                // Phase 2 waits on timer 1, phase 0 plays each arrow for
                                // sequenceDelay, and phase 3 pauses 300 ms. Phase 1 takes the
                                // player's answer.
                                if (phase == 2 && isTimerDone(1)) {
                                    phase = 0;
                                }
                                if (phase == 3 && isTimerDone(1)) {
                                    phase = 1;
                                    idleTime = 0L;
                                }
                                if (phase == 0 && isTimerDone(0)) {
                                    if (sequenceIndex >= arrowSequence.length) {
                                        phase = 3;
                                        sequenceIndex = 0;
                                        setTimer(1, 300);
                                    } else {
                                        showArrow(arrowSequence[sequenceIndex]);
                                        sequenceIndex++;
                                        setTimer(0, sequenceDelay);
                                    }
                                }
                                if (phase == 1) {
                                    updateTimer();
                                    if (result != 0) {
                                        changeState(11);
                                    } else if (isKeyPressed(10882)) {
                                        // 10882 equals 8192 | 2048 | 512 | 130, the four masks
                                        // tested in this block. When no other mask matches, the
                                        // arrow is 0. If several keys match, the last test that
                                        // matches wins.
                                        int arrow = 0;
                                        if (isKeyPressed(8192)) {
                                            arrow = 1;
                                        }
                                        if (isKeyPressed(512)) {
                                            arrow = 2;
                                        }
                                        if (isKeyPressed(130)) {
                                            arrow = 3;
                                        }
                                        showArrow(arrow);
                                        // A single wrong arrow ends the round. A right one
                                        // advances until the whole sequence has been entered.
                                        if (arrow == arrowSequence[sequenceIndex]) {
                                            if (++sequenceIndex >= arrowSequence.length) {
                                                result = 1;
                                            }
                                        } else {
                                            result = -1;
                                        }
                                    }
                                }
                                updateArrows();
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 23:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupKeypad();
                                    needsInit = false;
                                }
                                // Input is ignored until keypadIntro reaches 25.
                                if (keypadIntro >= 25) {
                                    updateTimer();
                                    int digit = -1;
                                    if (isKeyPressed(2048)) {
                                        keypadCursor = keypadRight[keypadCursor];
                                    }
                                    if (isKeyPressed(512)) {
                                        keypadCursor = keypadLeft[keypadCursor];
                                    }
                                    if (isKeyPressed(130)) {
                                        keypadCursor = keypadUp[keypadCursor];
                                    }
                                    if (isKeyPressed(8192)) {
                                        keypadCursor = keypadDown[keypadCursor];
                                    }
                                    // The cursor index is used as the digit itself, so cursor
                                    // positions must match digit values.
                                    if (isKeyPressed(1040)) {
                                        digit = keypadCursor;
                                    }
                                    if (digit != -1) {
                                        // Digits are appended in decimal: 4 then 2 gives 42. A
                                        // leading 0 counts as a digit but adds no value, so 0 then
                                        // 7 gives 7 with two digits entered.
                                        enteredValue = digit + enteredValue * 10;
                                        digitCount++;
                                    }
                                    // 131076 equals 131072 | 4. It removes the last digit, and
                                    // only while at least one digit has been entered.
                                    if (isKeyPressed(131076) && digitCount > 0) {
                                        enteredValue /= 10;
                                        digitCount--;
                                    }
                                    if ((inputTimer = (int) (inputTimer - frameDelta)) <= 0) {
                                        inputTimer = 0;
                                    }
                                    // Judged as soon as the required number of digits has been
                                    // entered; there is no separate confirm.
                                    if (digitCount >= inputDigits) {
                                        if (answerValue == enteredValue) {
                                            result = 1;
                                        } else {
                                            result = -1;
                                        }
                                        changeState(11);
                                    }
                                }
                                break update;
                            case 24:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupChain();
                                    needsInit = false;
                                }
                                switch (phase) {
                                    case 0:
                                        updateTimer();
                                        // move the frame clockwise around the play area
                                        if (playMode == 2 || playMode == 1 && subMode == 1) {
                                            // Only in playMode 2, or sub-mode 1 of playMode 1, the
                                            // frame travels clockwise around the rectangle from x
                                            // 30 to 210 and y boxMinY to boxMaxY, 8 per step with
                                            // clamping at each corner.
                                            if (boxY == boxMinY && boxX + boxWidth < 210) {
                                                if ((boxX += 8) + boxWidth > 210) {
                                                    boxX = 210 - boxWidth;
                                                }
                                            } else if (boxX + boxWidth == 210 && boxY + boxHeight < boxMaxY) {
                                                if ((boxY += 8) + boxHeight > boxMaxY) {
                                                    boxY = boxMaxY - boxHeight;
                                                }
                                            } else if (boxY + boxHeight == boxMaxY && boxX > 30) {
                                                if ((boxX -= 8) < 30) {
                                                    boxX = 30;
                                                }
                                            } else if (boxX == 30 && boxY > boxMinY && (boxY -= 8) < boxMinY) {
                                                boxY = boxMinY;
                                            }
                                        }
                                        // startTiles must not be empty, or the modulo divides by
                                        // zero.
                                        if (isKeyRepeated(512)) {
                                            startCursor = (startCursor + startTiles.length - 1) % startTiles.length;
                                            break update;
                                        }
                                        if (isKeyRepeated(2048)) {
                                            startCursor = (startCursor + 1) % startTiles.length;
                                            break update;
                                        }
                                        if (isKeyPressed(1040)) {
                                            elapsedTicks = 0L;
                                            playSound(30);
                                            phase = 1;
                                            // Confirming lights the chosen start tile and begins
                                            // the chain.
                                            tiles[startTiles[startCursor]][8] = 1;
                                        }
                                        break update;
                                    case 1:
                                        // chainTimer drops to 0 on any change and counts up on
                                        // quiet frames. It reaches 5 after four frames in a row
                                        // with no change, and only then is the chain judged.
                                        if (chainTimer == 0) {
                                            chainTimer = 1;
                                        }
                                        // spread the chain reaction to linked tiles
                                        for (int i = 0; i < tiles.length; i++) {
                                            if (tiles[i][8] > 0 && tiles[i][8] < 4) {
                                                tiles[i][8]++;
                                                chainTimer = 0;
                                            }
                                            if (tiles[i][8] == 3) {
                                                if (tiles[i][6] > 0) {
                                                    int next = findTile(tiles[i][6]);
                                                    if (tiles[next][8] == 0) {
                                                        tiles[next][8] = 1;
                                                        if (tiles[next][5] == 1) {
                                                            hitCount++;
                                                        }
                                                        chainTimer = 0;
                                                    }
                                                }
                                                if (tiles[i][7] > 0) {
                                                    int next = findTile(tiles[i][7]);
                                                    if (tiles[next][8] == 0) {
                                                        tiles[next][8] = 1;
                                                        if (tiles[next][5] == 1) {
                                                            hitCount++;
                                                        }
                                                        chainTimer = 0;
                                                    }
                                                }
                                            }
                                        }
                                        if (chainTimer > 0) {
                                            chainTimer++;
                                        }
                                        if (chainTimer == 5) {
                                            if (hitCount == targetCount) {
                                                result = 1;
                                            } else {
                                                result = -1;
                                            }
                                            changeState(11);
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 25:
                                if (isKeyPressed(1040)) {
                                    // The first confirm within 4200 ms only back-dates the timer.
                                    // A confirm after that leaves; both count as acknowledging the
                                    // prompt.
                                    if (System.currentTimeMillis() - startTimeMillis < 4200L) {
                                        promptAcknowledged = true;
                                        startTimeMillis = System.currentTimeMillis() - 4200L;
                                    } else {
                                        promptAcknowledged = true;
                                        nextState = 3;
                                    }
                                }
                                break update;
                            case 26:
                                if (needsInit) {
                                    resetLevelState();
                                    setupPortraitLevel(level);
                                    needsInit = false;
                                }
                                // Phase 0 slides both panels in. Phase 1 plays, phase 2 shows the
                                // result panel sliding from -96, and phase 3 follows a loss.
                                if (phase == 0) {
                                    slideY = FixedMath.approachValue(slideY, 8, 268);
                                    panelSlideX = FixedMath.approachValue(panelSlideX, 20, 120);
                                    if (slideY == 268 && panelSlideX == 120) {
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    handleGameInput();
                                    updateTimer();
                                    if (result != 0) {
                                        nextState = 0;
                                        playFeedback();
                                        phase = 2;
                                        resultSlideX = -96;
                                        if (result == 1) {
                                            // The result panel is held 300 ms after a win and 50
                                            // ms after a loss.
                                            setTimer(0, 300);
                                        } else {
                                            setTimer(0, 50);
                                        }
                                    }
                                }
                                if (phase == 2) {
                                    if ((resultSlideX = FixedMath.approachValue(resultSlideX, 20, 120)) == 120) {
                                        updateTimers();
                                        if (isTimerDone(0)) {
                                            // A loss shows the result screen with retryAfterLoss
                                            // set, so result survives its exit. Phase 3 here then
                                            // rebuilds the level itself.
                                            if (result == -1) {
                                                setTimer(0, 500);
                                                phase = 3;
                                                playFeedback();
                                                resultSlideX = -96;
                                                setTimer(0, 1000);
                                                changeState(11);
                                                retryAfterLoss = true;
                                            } else {
                                                changeState(11);
                                            }
                                        }
                                    }
                                } else if (phase == 3) {
                                    // Raises the frame count to at least 6 on this state's frames.
                                    if (stateTicks[stateDepth] < 6) {
                                        stateTicks[stateDepth] = 6;
                                    }
                                    if ((resultSlideX = FixedMath.approachValue(resultSlideX, 20, 120)) == 120) {
                                        updateTimers();
                                        if (isTimerDone(0)) {
                                            result = 0;
                                            needsInit = true;
                                        }
                                    }
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 27:
                                if (needsInit) {
                                    resetLevelState();
                                    setupOptionLevel();
                                    needsInit = false;
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                switch (phase) {
                                    case 0:
                                        // Input opens once countDown() has run out.
                                        if (countDown() <= 0L) {
                                            phase = 1;
                                            idleTime = 0L;
                                        }
                                        break update;
                                    case 1:
                                        updateTimer();
                                        if (confirmTimer < 0) {
                                            // With up to three options, left and right wrap along
                                            // one line. With four, up or down adds 2 modulo 4, and
                                            // left or right toggles between 0 and 1 or between 2
                                            // and 3. For example 3 becomes 2 and 0 becomes 1. If a
                                            // sideways key is held, it wins over up and down.
                                            if (optionCount <= 3) {
                                                if (isKeyRepeated(512)) {
                                                    selectedOption = (selectedOption + optionCount - 1) % optionCount;
                                                } else if (isKeyRepeated(2048)) {
                                                    selectedOption = (selectedOption + 1) % optionCount;
                                                }
                                            } else if (!isKeyRepeated(512) && !isKeyRepeated(2048)) {
                                                if (isKeyRepeated(130) || isKeyRepeated(8192)) {
                                                    selectedOption = (selectedOption + 2) % 4;
                                                }
                                            } else if (selectedOption < 2) {
                                                selectedOption = (selectedOption + 1) % 2;
                                            } else {
                                                selectedOption = (selectedOption - 2 + 1) % 2 + 2;
                                            }
                                        }
                                        // A confirm starts a count from 0. The answer is judged
                                        // when the count reaches 10, and selection is frozen until
                                        // then.
                                        if (confirmTimer >= 0) {
                                            if (confirmTimer == 10) {
                                                // Compares the option's value, not its index, with
                                                // targetOption.
                                                if (optionValues[selectedOption] == targetOption) {
                                                    result = 1;
                                                } else {
                                                    result = -1;
                                                }
                                                changeState(11);
                                            } else {
                                                confirmTimer++;
                                            }
                                        }
                                        if (isKeyPressed(1040) && confirmTimer < 0) {
                                            confirmTimer = 0;
                                        }
                                        break update;
                                    default:
                                        break update;
                                }
                            case 28:
                                if (needsInit) {
                                    resetLevelState();
                                    setupGridLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    slideY = FixedMath.approachValue(slideY, 8, 280);
                                    panelSlideX = FixedMath.approachValue(panelSlideX, 20, 120);
                                    if (slideY == 280 && panelSlideX == 120) {
                                        phase = 1;
                                        gridStep = 0;
                                        nextGridTarget();
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    handleGameInput();
                                    updateTimer();
                                    // Only a correct pick advances gridStep, which is
                                    // short-circuited on a miss. On a miss or the final target,
                                    // result is left as it is.
                                    if (result != 0 && result != -1 && ++gridStep < gridRows * gridColumns) {
                                        result = 0;
                                        nextState = 0;
                                        nextGridTarget();
                                    }
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 29:
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                if (needsInit) {
                                    resetLevelState();
                                    setupReactionLevel(level);
                                    needsInit = false;
                                }
                                updateStep();
                                break update;
                            case 30:
                                if (needsInit) {
                                    resetLevelState();
                                    setupPairLevel();
                                    needsInit = false;
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                updateTimer();
                                // Selection and confirm are locked while the 10-frame delay runs.
                                if (isKeyRepeated(512) && confirmDelay < 0) {
                                    selectedOption = (selectedOption + optionCount - 1) % optionCount;
                                } else if (isKeyRepeated(2048) && confirmDelay < 0) {
                                    selectedOption = (selectedOption + 1) % optionCount;
                                } else if (isKeyPressed(1040) && confirmDelay < 0) {
                                    // The correct option's value is recorded when confirming,
                                    // whether or not the pick is right.
                                    answerHistory[historyIndex] = optionValues[correctOption];
                                    confirmDelay = 10;
                                }
                                if (confirmDelay > 0 && --confirmDelay == 0) {
                                    if (selectedOption == correctOption) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    changeState(11);
                                }
                                break update;
                            case 32:
                                if (needsInit) {
                                    resetLevelState();
                                    setupMazeLevel(level);
                                    // Regenerates until setupMazeLevel clears mazeRebuildNeeded;
                                    // the loop never ends if it never does.
                                    while (mazeRebuildNeeded) {
                                        setupMazeLevel(level);
                                    }
                                    needsInit = false;
                                }
                                // A move costs one of movesLeft only when its 4-frame delay runs
                                // out, not when the key is pressed.
                                if (moveDelay > 0 && --moveDelay <= 0) {
                                    movesLeft--;
                                }
                                if (moveDelay <= 0) {
                                    prevColumn = cursorColumn;
                                    prevRow = cursorRow;
                                    boolean atExit = false;
                                    for (int i = 0; i < exitCount; i++) {
                                        if (cursorColumn == exitColumns[i] && cursorRow == exitRows[i]) {
                                            atExit = true;
                                            break;
                                        }
                                    }
                                    if (!atExit) {
                                        // move only where neither cell has a wall between them
                                        boolean moved = false;
                                        if (isKeyHeld(2048)) {
                                            if (cursorColumn < mazeWidth - 1 && mazeCells[cursorColumn + 1][cursorRow].openSides[0] != 1
                                                    && mazeCells[cursorColumn][cursorRow].openSides[2] == 0) {
                                                cursorColumn++;
                                                moved = true;
                                            }
                                        } else if (isKeyHeld(512)) {
                                            if (cursorColumn > 0 && mazeCells[cursorColumn - 1][cursorRow].openSides[2] != 1
                                                    && mazeCells[cursorColumn][cursorRow].openSides[0] == 0) {
                                                cursorColumn--;
                                                moved = true;
                                            }
                                        } else if (isKeyHeld(130)) {
                                            if (cursorRow > 0 && mazeCells[cursorColumn][cursorRow - 1].openSides[3] != 1
                                                    && mazeCells[cursorColumn][cursorRow].openSides[1] == 0) {
                                                cursorRow--;
                                                moved = true;
                                            }
                                        } else if (isKeyHeld(8192) && cursorRow < mazeHeight - 1
                                                && mazeCells[cursorColumn][cursorRow + 1].openSides[1] != 1
                                                && mazeCells[cursorColumn][cursorRow].openSides[3] == 0) {
                                            cursorRow++;
                                            moved = true;
                                        }
                                        if (moved) {
                                            moveDelay = 4;
                                            moveLatched = false;
                                        }
                                    }
                                }
                                if (isTimerDone(0)) {
                                    // flip the switching walls
                                    for (int i = 0; i < toggleCount; i++) {
                                        int column = toggleCells[i << 1];
                                        int row = toggleCells[(i << 1) + 1];
                                        MazeWalker cell = mazeCells[column][row];
                                        if (cell.hasNext) {
                                            if (cell.openSides[cell.chosenDirection] == 0) {
                                                cell.openSides[cell.chosenDirection] = 1;
                                                cell.openSides[cell.nextDirection] = 0;
                                            } else {
                                                cell.openSides[cell.chosenDirection] = 0;
                                                cell.openSides[cell.nextDirection] = 1;
                                            }
                                        }
                                    }
                                    setTimer(0, 2000);
                                }
                                for (int i = 0; i < exitCount; i++) {
                                    // The exit only counts once the move delay has reached 0. A
                                    // move that ends on an exit therefore wins on the frame its
                                    // delay expires.
                                    if (cursorColumn == exitColumns[i] && cursorRow == exitRows[i] && moveDelay == 0) {
                                        result = 1;
                                        changeState(11);
                                    }
                                }
                                updateTimer();
                                updateTimers();
                                board.recycleFinished();
                                // If the last move lands on an exit, result is already 1 on that
                                // frame, so running out of moves does not also count as a loss.
                                if (movesLeft <= 0 && result != 1) {
                                    result = -1;
                                    changeState(11);
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 33:
                                if (needsInit) {
                                    resetLevelState();
                                    setupCatchLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0 && (slideY = FixedMath.approachValue(slideY, 8, 278)) == 278) {
                                    phase = 1;
                                    idleTime = 0L;
                                }
                                if (phase == 1) {
                                    handleGameInput();
                                    updateTimer();
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 34:
                                if (needsInit) {
                                    resetLevelState();
                                    setupWordLevel();
                                    needsInit = false;
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                updateTimer();
                                // Input is ignored for two frames per word choice while the
                                // choices appear.
                                if (revealStep < wordChoices.length << 1) {
                                    revealStep++;
                                    break update;
                                }
                                if (isKeyRepeated(130)) {
                                    selectedOption = (selectedOption + wordChoices.length - 1) % wordChoices.length;
                                    break update;
                                }
                                if (isKeyRepeated(8192)) {
                                    selectedOption = (selectedOption + 1) % wordChoices.length;
                                    break update;
                                }
                                if (isKeyPressed(1040)) {
                                    if (selectedOption == correctWordIndex) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    changeState(11);
                                }
                                break update;
                            case 35:
                                if (needsInit) {
                                    resetLevelState();
                                    setupPictureLevel();
                                    needsInit = false;
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                updateTimer();
                                board.recycleFinished();
                                // The same selection rules as state 27 apply here; this state
                                // compares the index with correctChoice.
                                if (confirmDelay < 0) {
                                    if (choiceList.length <= 3) {
                                        if (isKeyRepeated(512)) {
                                            selectedOption = (selectedOption + choiceList.length - 1) % choiceList.length;
                                        } else if (isKeyRepeated(2048)) {
                                            selectedOption = (selectedOption + 1) % choiceList.length;
                                        }
                                    } else if (!isKeyRepeated(512) && !isKeyRepeated(2048)) {
                                        if (isKeyRepeated(130) || isKeyRepeated(8192)) {
                                            selectedOption = (selectedOption + 2) % 4;
                                        }
                                    } else if (selectedOption < 2) {
                                        selectedOption = (selectedOption + 1) % 2;
                                    } else {
                                        selectedOption = (selectedOption - 2 + 1) % 2 + 2;
                                    }
                                }
                                if (isKeyPressed(1040) && confirmDelay < 0) {
                                    confirmDelay = 10;
                                }
                                if (confirmDelay > 0 && --confirmDelay == 0) {
                                    if (selectedOption == correctChoice) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    changeState(11);
                                }
                                break update;
                            case 36:
                                if (needsInit) {
                                    resetLevelState();
                                    setupMathLevel(level);
                                    // Below level 20, rebuilds until targetResult is not negative.
                                    while (targetResult < 0 && level < 20) {
                                        setupMathLevel(level);
                                    }
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    // Fades in by 15 per frame once introFinished is set, starting
                                    // play at 255.
                                    if (introFinished) {
                                        fadeAlpha += 15;
                                    }
                                    if (fadeAlpha >= 255) {
                                        fadeAlpha = 255;
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                }
                                if (phase == 1) {
                                    handleGameInput();
                                    nextState = 0;
                                    // result is cleared on every frame of this phase. A loss is
                                    // set and acted upon within the same frame, by the check at
                                    // the end of this phase.
                                    result = 0;
                                    updateTimer();
                                    if (isKeyPressed(1040)) {
                                        if (hardMode) {
                                            // Hard mode accepts each number index once and stores
                                            // its value negated. Normal mode stores the cursor
                                            // position plus one, used below as a symbol index.
                                            boolean alreadyChosen = false;
                                            for (int i = 0; i < answerCount; i++) {
                                                if (chosenNumbers[i] == cursorIndex) {
                                                    alreadyChosen = true;
                                                }
                                            }
                                            if (!alreadyChosen) {
                                                answers[answerCount] = -numberValues[cursorIndex];
                                                chosenNumbers[answerCount] = cursorIndex;
                                                answerCount++;
                                            }
                                        } else {
                                            answers[answerCount] = cursorIndex + 1;
                                            answerCount++;
                                        }
                                        if (answerCount >= answers.length) {
                                            // fill the chosen answers into the expression template
                                            int answerIndex = 0;
                                            String expression = "";
                                            // Tokens are parsed as integers, and -7 ends the
                                            // template. In hard mode every non-negative token
                                            // takes the next stored answer as text. In normal mode
                                            // tokens -4 to -1 are blanks filled in order with the
                                            // symbol for the stored answer. Other negative tokens
                                            // always insert symbolTexts at twice their magnitude.
                                            for (int i = 0; i < expressionTokens.size(); i++) {
                                                int token = Integer.parseInt((String) expressionTokens.elementAt(i));
                                                if (token == -7) {
                                                    break;
                                                }
                                                if (hardMode) {
                                                    if (token < 0) {
                                                        expression = new StringBuffer().append(expression)
                                                                .append(symbolTexts[-token << 1]).toString();
                                                    } else {
                                                        expression = new StringBuffer().append(expression)
                                                                .append(answers[answerIndex]).toString();
                                                        answerIndex++;
                                                    }
                                                } else if (token < 0) {
                                                    if (token >= -4 && token < 0) {
                                                        int answer = answers[answerIndex];
                                                        answerIndex++;
                                                        expression = new StringBuffer().append(expression)
                                                                .append(symbolTexts[answer << 1]).toString();
                                                    } else {
                                                        expression = new StringBuffer().append(expression)
                                                                .append(symbolTexts[-token << 1]).toString();
                                                    }
                                                } else {
                                                    expression = new StringBuffer().append(expression).append(token)
                                                            .toString();
                                                }
                                            }
                                            parseExpression(expression);
                                            boolean correct;
                                            // compareMode 0 needs an exact match with
                                            // targetResult. -1 needs the value to be below
                                            // compareValue; any other mode needs it to be above.
                                            if (compareMode == 0) {
                                                correct = targetResult == evaluateExpression();
                                            } else if (compareMode == -1) {
                                                correct = compareValue > evaluateExpression();
                                            } else {
                                                correct = compareValue < evaluateExpression();
                                            }
                                            int outcome;
                                            if (correct) {
                                                outcome = 1;
                                            } else {
                                                outcome = -1;
                                            }
                                            result = outcome;
                                            if (outcome == 1) {
                                                setTimer(0, 1000);
                                                phase = 2;
                                            }
                                            resultColumns = GameLayout.mazeColumns;
                                        }
                                    }
                                    // Removes the last entry and clamps the count at 0, so the
                                    // slot at index 0 is cleared even when nothing was entered.
                                    if (isKeyPressed(131072)) {
                                        if (--answerCount < 0) {
                                            answerCount = 0;
                                        }
                                        answers[answerCount] = 0;
                                    }
                                    if (result == -1) {
                                        phase = 2;
                                        setTimer(0, 1000);
                                    }
                                }
                                if (phase == 2) {
                                    updateTimers();
                                    if (isTimerDone(0)) {
                                        changeState(11);
                                    }
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 37:
                                if (needsInit) {
                                    resetLevelState();
                                    setupRingLevel();
                                    needsInit = false;
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                updateTimer();
                                if (isKeyPressed(1040)) {
                                    // the bar must lie within the ring's inner and outer edge
                                    int ratio = divFixed(mulFixed(polygonSides - 2 << 16, 102943), polygonSides << 16);
                                    // ringSize divided by the sine of that half angle. A triangle
                                    // (sine 0.5) gives twice ringSize; a square gives about 1.41
                                    // times, so ringSize 10 yields 14.
                                    int innerSize = divFixed(ringSize << 16, sinFixed(ratio)) >> 16;
                                    int outerEdge = polygonRadius + ringSize / 2;
                                    int innerEdge = polygonRadius - innerSize / 2;
                                    // Both ends of the bar must fall between polygonRadius -
                                    // innerSize / 2 and polygonRadius + ringSize / 2.
                                    if (barX - barWidth / 2 >= innerEdge && barX + barWidth / 2 <= outerEdge) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    changeState(11);
                                    ringActive = false;
                                }
                                if (ringActive) {
                                    // ringGrowing turns at ringMaxSize and ringMinSize; a size of
                                    // 0 leaves the direction unchanged.
                                    if (ringSize != 0) {
                                        boolean wasGrowing = ringGrowing;
                                        if (ringSize >= ringMaxSize) {
                                            ringGrowing = false;
                                        }
                                        if (ringSize <= ringMinSize) {
                                            ringGrowing = true;
                                        }
                                    }
                                    // The bar reverses at barMaxX and barMinX.
                                    if (barMovingRight) {
                                        barX += barSpeed;
                                    } else {
                                        barX -= barSpeed;
                                    }
                                    if (barX >= barMaxX) {
                                        barMovingRight = false;
                                    }
                                    if (barX <= barMinX) {
                                        barMovingRight = true;
                                    }
                                    // 411774 is a full turn in 16.16 fixed point
                                    if (rotateBackward) {
                                        if ((angle -= toRadians(angleStep << 16)) <= 0) {
                                            angle = 411774;
                                        }
                                    } else if ((angle += toRadians(angleStep << 16)) >= 411774) {
                                        angle = 0;
                                    }
                                    buildBar(barShape, barX, shapeStyle);
                                    buildPolygon(polygonSides, polygonRadius, shapeStyle);
                                    rotateShape(angle, outlineStyle);
                                    rotateOutline(angle, outlineStyle);
                                    // The ball is kept inside x 0 to 240 and y 20 to 265, with a
                                    // margin of polygonRadius + ringSize / 2. For example radius
                                    // 40 and ringSize 10 keep ballX within 45 to 195.
                                    if (ballX + polygonRadius + ringSize / 2 > 240) {
                                        ballX = 240 - polygonRadius - ringSize / 2;
                                        ballVelX = -ballVelX;
                                    }
                                    if (ballX - polygonRadius - ringSize / 2 < 0) {
                                        ballX = polygonRadius + ringSize / 2;
                                        ballVelX = -ballVelX;
                                    }
                                    if (ballY + polygonRadius + ringSize / 2 > 265) {
                                        ballY = 265 - polygonRadius - ringSize / 2;
                                        ballVelY = -ballVelY;
                                    }
                                    if (ballY - polygonRadius - ringSize / 2 < 20) {
                                        ballY = polygonRadius + 20 + ringSize / 2;
                                        ballVelY = -ballVelY;
                                    }
                                    ballDrawX = ballX;
                                    ballDrawY = ballY;
                                }
                                break update;
                            case 38:
                                updateRoutes();
                                break update;
                            case 39:
                                updateSelection();
                                break update;
                            case 40:
                                updateConfirm();
                                // For every action, choice 0 carries it out and choice 1 returns.
                                // Sound 24 plays on every confirm.
                                if (isKeyPressed(1040)) {
                                    if (confirmAction == 52) {
                                        if (confirmChoice == 0) {
                                            resetProgress();
                                            startMode = 2;
                                            enterMenu(0);
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    if (confirmAction == 58) {
                                        if (confirmChoice == 0) {
                                            enterMenu(menuTargets[gameId << 1]);
                                            resetGameState();
                                            panelSlide = -200;
                                            menuActive = true;
                                            playMusic(currentMusic());
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    if (confirmAction == 54) {
                                        if (confirmChoice == 0) {
                                            restartRequested = true;
                                            savedStyle = textColor;
                                            startMode = 2;
                                            enterMenu(0);
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    // Clearing running ends the loop in run(), which saves and
                                    // quits.
                                    if (confirmAction == 53) {
                                        if (confirmChoice == 0) {
                                            running = false;
                                        }
                                        if (confirmChoice == 1) {
                                            nextState = 3;
                                        }
                                    }
                                    // Sets both sound flags together, then returns to menu state 3
                                    // whichever choice was made.
                                    if (confirmAction == 55) {
                                        if (confirmChoice == 0) {
                                            soundEnabled = true;
                                            soundEffectsEnabled = true;
                                        }
                                        if (confirmChoice == 1) {
                                            soundEnabled = false;
                                            soundEffectsEnabled = false;
                                        }
                                        setMenuState(3);
                                        clearInput();
                                    }
                                    if (confirmAction == 59) {
                                        if (confirmChoice == 0) {
                                            clearSaveData();
                                            resetUnlocks();
                                            tutorialStage = 0;
                                            showMessage(104, false);
                                            saveGame(true);
                                        } else {
                                            nextState = 3;
                                        }
                                    }
                                    if (confirmAction == 464) {
                                        if (confirmChoice == 0) {
                                            changeState(54);
                                        } else {
                                            nextState = 3;
                                        }
                                    }
                                    playSound(24);
                                }
                                break update;
                            case 41: {
                                textColor = 0;
                                setupMenu(modeMenuItems, modeMenuLayout);
                                handleMenuInput();
                                categoryRow = 0;
                                // The hint is (225 or 228) plus the selection. Items after the
                                // first whose field 2 is 0 use (1409 or 1411) plus the selection
                                // minus one instead.
                                int hintId = (playMode == 1 ? 225 : 228) + selection;
                                showHint(selection > 0 && modeMenuItems[selection][2] == 0
                                        ? (playMode == 1 ? 1409 : 1411) + selection - 1 : hintId, 0);
                                if (isSelectConfirmed() && isUnlocked(selection)) {
                                    // In playMode 1, item 0 opens state 57 and items 1 and 2 start
                                    // a game. Otherwise the items choose playMode 0, 2 or 3.
                                    if (playMode == 1) {
                                        playMode = 1;
                                        subMode = selection;
                                        if (selection == 0) {
                                            changeState(57);
                                        }
                                        if (selection == 1) {
                                            prepareGame();
                                            startGame();
                                        }
                                        if (selection == 2) {
                                            prepareGame();
                                            startGame();
                                        }
                                    } else {
                                        if (selection == 0) {
                                            playMode = 0;
                                            changeState(5);
                                        }
                                        if (selection == 1) {
                                            playMode = 2;
                                            changeState(42);
                                        }
                                        if (selection == 2) {
                                            playMode = 3;
                                            changeState(43);
                                        }
                                    }
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 42: {
                                setupMenu(trialMenuItems, trialMenuLayout);
                                handleMenuInput();
                                // Row 5 stores triples, with the game id in the second slot. For
                                // example selection 2 reads index 7.
                                gameId = gameTable[5][selection * 3 + 1];
                                if (isUnlocked(selection)) {
                                    showHint(selection + 495, 0);
                                } else {
                                    showHint(233, 0);
                                }
                                previewGame(gameId);
                                if (isSelectConfirmed() && isUnlocked(selection)) {
                                    changeState(6);
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 43: {
                                setupMenu(challengeMenuItems, challengeMenuLayout);
                                handleMenuInput();
                                // Row 6 stores triples as well.
                                gameId = gameTable[6][selection * 3 + 1];
                                if (isUnlocked(selection)) {
                                    showHint(gameId + 465, 0);
                                } else {
                                    showHint(234, 0);
                                }
                                previewGame(gameId);
                                if (isSelectConfirmed() && isUnlocked(selection)) {
                                    changeState(6);
                                }
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            }
                            case 44:
                                if (isKeyPressed(1040)) {
                                    // In phase 1, an early confirm jumps to 520 and shows the full
                                    // score times 10, and one between 580 and 710 jumps to 710.
                                    // After three taps, a confirm restarts the sequence.
                                    if (phase == 1) {
                                        if (elapsedTicks < 500L) {
                                            elapsedTicks = 520L;
                                            displayedScore = computeScore() * 10;
                                            stopSound(40);
                                            playSound(35);
                                        } else if (elapsedTicks > 580L && elapsedTicks < 710L) {
                                            elapsedTicks = 710L;
                                        } else if (tapCount >= 3) {
                                            phase = 0;
                                            tapCount = 0;
                                            elapsedTicks = 0L;
                                            startTimeMillis = System.currentTimeMillis();
                                            releaseSprites();
                                            SpriteSheetRenderer.screenSource = null;
                                            SpriteSheetRenderer.screenTarget = null;
                                        }
                                    } else if (tapCount < 3) {
                                        elapsedTicks = 249L;
                                        stopSound(40);
                                        playSound(34);
                                        tapCount = 3;
                                    } else {
                                        startMode = 2;
                                        setMenuState(0);
                                        tutorialStage = 1;
                                        pendingFlagB = false;
                                        if (isFirstRun()) {
                                            pendingFlagA = true;
                                        }
                                        if (playMode == 1 && subMode == 0 && !isFirstRun()) {
                                            pendingFlagB = true;
                                        }
                                    }
                                }
                                break update;
                            case 45:
                                // Incremented before the tests: input is cleared while the count
                                // is 1 to 19. A confirm at 21 to 40 jumps to 41, and one at 80 or
                                // later leaves.
                                if ((elapsedTicks += 1L) < 20L) {
                                    clearInput();
                                }
                                if (isKeyPressed(1040)) {
                                    if (elapsedTicks >= 80L) {
                                        exitRequested = true;
                                        startMode = 2;
                                        setMenuState(0);
                                    } else if (elapsedTicks <= 40L && elapsedTicks > 20L) {
                                        elapsedTicks = 41L;
                                        shownScore = finalScore;
                                    }
                                }
                                // Hit once, whether by the jump or by counting up, because the
                                // next frame moves the count to 42.
                                if (elapsedTicks == 41L) {
                                    stopSound(40);
                                    playSound(35);
                                }
                                break update;
                            case 46: {
                                setupMenu(infoMenuItems, infoMenuLayout);
                                handleMenuInput();
                                showHint(selection + 418, 0);
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (isSelectConfirmed()) {
                                    if (selection == 0) {
                                        changeState(47);
                                    }
                                    if (2 == selection) {
                                        changeState(48);
                                    }
                                    if (selection == 1) {
                                        changeState(49);
                                    }
                                    if (3 == selection) {
                                        changeState(71);
                                    }
                                }
                                break update;
                            }
                            case 47:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                break update;
                            case 48: {
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                // total play time as h:mm:ss
                                long playTime = elapsedMillis + System.currentTimeMillis() - sessionStartMillis;
                                String[] row = statRows[2];
                                // For example 3,725,000 ms gives 3725 s, which shows as 1:02:05.
                                // Hours are not padded.
                                long totalSeconds = playTime / 1000L;
                                long seconds = totalSeconds % 60L;
                                long totalMinutes = totalSeconds / 60L;
                                long minutes = totalMinutes % 60L;
                                long hours = totalMinutes / 60L;
                                row[1] = new StringBuffer().append(hours).append(":").append(minutes < 10L ? "0" : "")
                                        .append(minutes).append(":").append(seconds < 10L ? "0" : "").append(seconds)
                                        .toString();
                                // A plain break, so this state also runs handleSpecialInput().
                                break;
                            }
                            case 49:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (isKeyPressed(512)) {
                                    // The gallery has 9 entries and wraps at both ends.
                                    galleryIndex = (galleryIndex + 9 - 1) % 9;
                                    showPanel(galleryImageId(), 0, 70, 13, 242, 155, 56, 0, 3);
                                }
                                if (isKeyPressed(2048)) {
                                    galleryIndex = (galleryIndex + 1) % 9;
                                    showPanel(galleryImageId(), 0, 70, 13, 242, 155, 56, 0, 3);
                                }
                                break update;
                            case 50:
                                handlePageInput();
                                break update;
                            case 51:
                                updateLevelMenu();
                                break update;
                            case 52:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (galleryMode != 1) {
                                    if (isKeyPressed(130) || isKeyPressed(8192)) {
                                        galleryView = (galleryView + 1) % 2;
                                    }
                                    // Left from item 0 goes to the last item of the previous
                                    // category, wrapping over 7 categories. Each category must
                                    // hold at least one item, or the modulo divides by zero.
                                    if (isKeyPressed(512)) {
                                        if (galleryItem > 0) {
                                            galleryItem--;
                                        } else {
                                            galleryCategory = (galleryCategory + 6) % 7;
                                            int itemCount = gameTable[galleryCategory].length / 3;
                                            if (galleryCategory < 5) {
                                                itemCount = gameTable[galleryCategory].length / 2;
                                            }
                                            galleryItem = (galleryItem + itemCount - 1) % itemCount;
                                        }
                                    }
                                    if (isKeyPressed(2048)) {
                                        int itemCount = gameTable[galleryCategory].length / 3;
                                        if (galleryCategory < 5) {
                                            itemCount = gameTable[galleryCategory].length / 2;
                                        }
                                        // itemCount becomes the last index. Moving right from it
                                        // goes to item 0 of the next category.
                                        if (galleryItem < --itemCount) {
                                            galleryItem++;
                                        } else {
                                            galleryItem = 0;
                                            galleryCategory = (galleryCategory + 1) % 7;
                                        }
                                    }
                                    // the first five categories store pairs, the others triples
                                    if (galleryCategory < 5) {
                                        galleryImage = gameTable[galleryCategory][(galleryItem << 1) + 1];
                                    } else {
                                        galleryImage = gameTable[galleryCategory][galleryItem * 3 + 1];
                                    }
                                }
                                break update;
                            case 53: {
                                // Slides in by 32 per frame to 0, then waits for input (state 1).
                                // State 2 slides out by 32 to 100 and acts on the message.
                                if (panelState == 0) {
                                    if ((panelOffset -= 32) <= 0) {
                                        panelOffset = 0;
                                        panelState = 1;
                                    }
                                    break update;
                                }
                                if (panelState == 2) {
                                    if ((panelOffset += 32) >= 100) {
                                        panelOffset = 100;
                                        currentText = null;
                                        // When closing, message 105 starts the game, 412 returns,
                                        // and -1 shows pendingMessage again messageRepeats more
                                        // times. Every other message goes to menu state 2.
                                        if (105 == messageId) {
                                            displayScore = computeScore();
                                            prepareGame();
                                            startGame();
                                        } else if (412 == messageId) {
                                            nextState = 3;
                                        } else if (-1 == messageId) {
                                            if (messageRepeats > 0) {
                                                showText(pendingMessage, false);
                                                messageRepeats--;
                                            } else {
                                                enterMenu(2);
                                            }
                                        } else {
                                            enterMenu(2);
                                        }
                                    }
                                    break update;
                                }
                                int pageBefore = currentPage;
                                // 9232 equals 8192 | 1040. It pages forward, stopping at the last
                                // page; 130 pages back, stopping at 0.
                                if (isKeyPressed(9232) && ++currentPage >= pageCount) {
                                    currentPage = pageCount - 1;
                                }
                                if (isKeyPressed(130) && --currentPage <= 0) {
                                    currentPage = 0;
                                }
                                // 262144 closes the panel from any page.
                                if (panelState == 1 && isKeyPressed(262144)) {
                                    panelState = 2;
                                }
                                // pageBefore is taken before this frame's paging. A press that
                                // turns to the last page therefore does not also close the panel;
                                // only a later press does.
                                if (panelState == 1 && isKeyPressed(1040) && pageBefore == pageCount - 1) {
                                    panelState = 2;
                                }
                                break update;
                            }
                            case 54:
                                handleCodeInput();
                                break update;
                            case 55:
                                // 2560 equals 2048 | 512, and toggles between the two options.
                                if (isKeyPressed(2560)) {
                                    optionToggle = (optionToggle + 1) % 2;
                                    playSound(19);
                                }
                                if (isKeyPressed(263184)) {
                                    playSound(24);
                                    // Sets the bit with value 2 in byte 394 and stores the option
                                    // in byte 382. On a first run nothing is saved here.
                                    saveData[394] |= 2;
                                    saveData[382] = (byte) optionToggle;
                                    if (!isFirstRun()) {
                                        saveGame(true);
                                    }
                                    setMenuState(56);
                                }
                                if (isKeyPressed(131072)) {
                                    setMenuState(54);
                                }
                                break update;
                            case 56:
                                handleDateInput();
                                break update;
                            case 57:
                                updatePanel();
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                if (isKeyPressed(263184)) {
                                    // Screens run 0, then rules, then start. Confirming on the
                                    // start screen begins the game.
                                    if (activeScreen == 0) {
                                        activeScreen = rulesScreen;
                                        showPanel(panelImageId, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else if (activeScreen == startScreen) {
                                        displayScore = computeScore();
                                        prepareGame();
                                        startGame();
                                    } else if (activeScreen == rulesScreen) {
                                        activeScreen = startScreen;
                                        showPanel(123, 0, 0, 15, 40, 135, 160, 0, 8);
                                    }
                                }
                                // bonusStep follows the confirm choice while the rules screen is
                                // shown.
                                if (activeScreen == rulesScreen) {
                                    updateConfirm();
                                    bonusStep = confirmChoice;
                                }
                                break update;
                            case 58:
                                updatePanel();
                                if (isKeyPressed(263184)) {
                                    if (activeScreen == 0) {
                                        activeScreen = introScreen;
                                        showPanel(panelImageId, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else if (activeScreen == introScreen) {
                                        activeScreen = startScreen;
                                        showPanel(panelImageId + 1, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else if (activeScreen == startScreen) {
                                        unlockAchievements();
                                        // Goes to state 59 when grantNewItems() returns true, or
                                        // when byte 327 is 5 in sub-mode 0; otherwise to 67.
                                        if (!grantNewItems() && (saveData[327] != 5 || subMode != 0)) {
                                            setMenuState(67);
                                        } else {
                                            setMenuState(59);
                                        }
                                    }
                                }
                                break update;
                            case 59:
                                elapsedTicks += 1L;
                                // Page 0 accepts a confirm only after 50 frames and moves to page
                                // 1 if there are rewards. Page 1 waits 50 frames for one reward
                                // and 70 for more, and ignores confirm on a first run. Input is
                                // cleared while waiting.
                                if (rewardPage == 0) {
                                    updatePanel();
                                    if (elapsedTicks > 50L && isKeyPressed(1040)) {
                                        if (rewardCount > 0) {
                                            elapsedTicks = 0L;
                                            showHint(110, 40);
                                            rewardPage = 1;
                                            break update;
                                        }
                                        setMenuState(67);
                                        break update;
                                    }
                                    clearInput();
                                    break update;
                                }
                                if (rewardCount == 1 && elapsedTicks > 50L || rewardCount > 1 && elapsedTicks > 70L) {
                                    if (isKeyPressed(1040) && !isFirstRun()) {
                                        setMenuState(67);
                                    }
                                    break update;
                                }
                                clearInput();
                                break update;
                            case 60:
                                if (isKeyPressed(1040)) {
                                    setMenuState(menuTargets[gameId << 1]);
                                    resetGameState();
                                    panelSlide = -200;
                                    menuActive = true;
                                }
                                break update;
                            case 61:
                                if (isKeyPressed(1040)) {
                                    startMode = 4;
                                    setMenuState(0);
                                }
                                break update;
                            case 62:
                                if (needsInit) {
                                    resetLevelState();
                                    setupBubbleLevel(level);
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    if (isKeyPressed(512)) {
                                        moveDir = -1;
                                        phase = 1;
                                        playFeedback();
                                    }
                                    if (isKeyPressed(2048)) {
                                        moveDir = 1;
                                        phase = 1;
                                        playFeedback();
                                    }
                                }
                                if (phase == 1) {
                                    int ticks = stateTicks[stateDepth];
                                    // Over four frames the offset grows to moveDir * 524288. The
                                    // segments rotate on the fourth frame.
                                    slideOffset = moveDir * 524288 * ticks / 4;
                                    if (ticks == 4) {
                                        rotateSegments();
                                        computeScrollLimit();
                                        phase = 2;
                                    }
                                }
                                if (phase == 2) {
                                    boolean wasAbove = dropY < restY;
                                    dropSpeed += 5;
                                    boolean wasBeforeTarget = dropY <= targetDropY;
                                    dropY += dropSpeed;
                                    // bounce off the resting line, losing speed each time
                                    if (dropSpeed > 0 && dropY >= restY) {
                                        if (wasAbove) {
                                            overshot = true;
                                        }
                                        playFeedback();
                                        dropY = restY;
                                        // Each bounce reverses the speed and divides it by 4 with
                                        // an arithmetic shift, which rounds toward negative
                                        // infinity: 40 becomes -10, while 5 becomes -2. The drop
                                        // settles back to phase 0 once the speed is at most 1 in
                                        // size.
                                        if (Math.abs(dropSpeed = -dropSpeed >> 2) <= 1) {
                                            phase = 0;
                                        }
                                    }
                                    // Caught only on the frame it crosses targetDropY in the
                                    // target column. A drop that starts already below the target
                                    // is not caught.
                                    if (currentColumn == targetColumn && dropY >= targetDropY && wasBeforeTarget) {
                                        dropY = targetDropY;
                                        phase = 3;
                                        playFeedback();
                                    }
                                }
                                updateTimer();
                                // The win is confirmed once the state has run at least 12 frames.
                                if (phase == 3 && stateTicks[stateDepth] >= 12) {
                                    result = 1;
                                    changeState(11);
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 63:
                                updateGame();
                                break update;
                            case 64:
                                if (needsInit) {
                                    resetLevelState();
                                    initLanes();
                                    needsInit = false;
                                }
                                if (phase == 0) {
                                    // 120 - 16 * ticks first reaches 0 or below at tick 8, which
                                    // ends the intro.
                                    if (Math.max(0, 120 - (stateTicks[stateDepth] << 4)) <= 0) {
                                        phase = 1;
                                        idleTime = 0L;
                                    }
                                    // Re-armed on every intro frame, so both timers start counting
                                    // when phase 1 begins.
                                    setTimer(0, shuffleInterval);
                                    setTimer(1, peekDelay);
                                }
                                if (phase == 1) {
                                    updateTimers();
                                    // A shuffleInterval of 0 disables shuffling; peekDelay of 0
                                    // disables the peek.
                                    if (shuffleInterval > 0 && isTimerDone(0)) {
                                        shufflePairs(leftLane, leftLaneCount);
                                        shufflePairs(rightLane, rightLaneCount);
                                        phase = 3;
                                        setTimer(0, 500);
                                    }
                                }
                                if (phase == 3) {
                                    updateTimers();
                                    if (isTimerDone(0)) {
                                        swapPairs(leftLane, leftLaneCount);
                                        swapPairs(rightLane, rightLaneCount);
                                        setTimer(0, shuffleInterval);
                                        phase = 1;
                                    }
                                }
                                if (phase == 3 || phase == 1) {
                                    // The peek happens once per level and then holds timer 1 for
                                    // 3000 ms.
                                    if (peekDelay > 0 && isTimerDone(1) && !peeked) {
                                        peeked = true;
                                        setTimer(1, 3000);
                                    }
                                    if (isKeyPressed(512)) {
                                        laneChoice = 0;
                                        phase = 2;
                                    }
                                    // Tested after left, so if both are pressed on one frame the
                                    // right lane is chosen.
                                    if (isKeyPressed(2048)) {
                                        laneChoice = 1;
                                        phase = 2;
                                    }
                                    updateTimer();
                                }
                                if (phase == 2) {
                                    updateLaneAnimation();
                                    if (laneChoice == expectedChoice) {
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                    changeState(11);
                                }
                                if (isTimeUp()) {
                                    changeState(12);
                                }
                                break update;
                            case 65:
                                tickPhase();
                                break update;
                            case 66:
                                if (stateTicks[stateDepth] >= 120) {
                                    openPopup(55, popupItems);
                                }
                                break update;
                            case 67:
                                refreshOptions();
                                break update;
                            case 68:
                                if (isKeyPressed(263184)) {
                                    if (phase == 0) {
                                        // Picks phase 1 or 2 at random; phase 2 shows altImageId.
                                        phase = FixedMath.randomRange(0, 100) > 50 ? 1 : 2;
                                        int imageId = defaultImageId;
                                        showPanel(phase == 2 ? altImageId : imageId, 0, 0, 15, 40, 135, 160, 0, 8);
                                    } else {
                                        setMenuState(58);
                                    }
                                }
                                break update;
                            case 69:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                updatePanel();
                                break update;
                            case 71:
                                if (isKeyPressed(131072)) {
                                    nextState = 3;
                                }
                                // A plain break, so this state also runs handleSpecialInput().
                                break;
                            case 73:
                                handleNavigation();
                                break update;
                            default:
                                break update;
                        }
                        handleSpecialInput();
                    }
                }
                // Nothing is drawn on the frame a state finishes. In busy mode with a return
                // pending, only state 25 draws.
                if (!finished && (!busyFlag || !returnPending || currentState == 25)) {
                    drawScreen();
                }
                // The pause key stops the current music and sounds 32 and 31 before entering state
                // 13.
                if (canPause() && menuActive && !returnPending && !finished) {
                    if (isKeyPressed(262144)) {
                        stopSound(currentMusic());
                        stopSound(32);
                        stopSound(31);
                        changeState(13);
                    }
                    drawHeaderBar(409, -1);
                }
                if (finished) {
                    // In busy mode outside the listed states, playMode 1 starts the next game,
                    // while modes 0, 2 and 3 return to the main menu.
                    if (busyFlag && currentState != 10 && currentState != 7 && currentState != 11 && currentState != 12
                            && currentState != 13) {
                        if (playMode != 0 && playMode != 2 && playMode != 3) {
                            if (playMode == 1) {
                                startGame();
                            }
                        } else {
                            startMode = 2;
                            setMenuState(0);
                        }
                    }
                    applyStateChange();
                    finished = false;
                }
                // the overlay panel holds the game while it slides out
                boolean overlay = overlayLayout != null && nextState != 0 && panelSlide > -200 && currentState != 53;
                overlayActive = overlay;
                if (!overlay && !(isOverlayOpen() && panelSlide > -200 && nextState != 0) || pendingState == 53) {
                    if (nextState != 0) {
                        overlayLayout = null;
                    }
                    applyTransition();
                } else {
                    // Slides 24 per frame and clamps at -200, so from 0 the slide takes 9 frames.
                    // panelOffset moves 16 per frame to 100 at the same time.
                    if ((panelSlide -= 24) < -200) {
                        panelSlide = -200;
                    }
                    panelState = 2;
                    if ((panelOffset += 16) >= 100) {
                        panelOffset = 100;
                        scrollX = 0;
                        scrollY = 0;
                    }
                }
                flushPending();
                // Every 30 frames, yields when less than 204800 bytes are free.
                if ((frameCounter += 1L) % 30L == 0L && Runtime.getRuntime().freeMemory() < 204800L) {
                    Thread.yield();
                }
            } catch (Exception e) {
            } catch (Throwable e) {
                throw e;
            }
            // Reached after a normal frame or after one cut short by an Exception, which is
            // dropped. Anything else that is thrown has already been rethrown.
            inUpdate = false;
        }
    }

    @Override
    public final void run() {
        // Buffers are allocated on every call. The two data tables are read only while still null,
        // and errors while reading them are dropped.
        pixelBuffer = new int[153600];
        sprites = new SpriteSheetRenderer[132];
        resources = new Object[29];
        soundPlayers = new SoundPlayer[41];
        soundIds = new int[41];
        playbackState = new int[4];
        flagTable = new boolean[68];
        try {
            if (resInfo == null) {
                InputStream stream = AppContext.getResourceAsStream("/ResInfo.bin");
                resInfo = new byte[2079];
                stream.read(resInfo);
                stream.close();
            }
            if (conditionExprData == null) {
                InputStream stream = AppContext.getResourceAsStream("/ConditionExpr.bin");
                conditionExprData = new byte[471];
                stream.read(conditionExprData);
                stream.close();
            }
        } catch (Exception e) {}
        Thread.yield();
        // saveData is indexed right after this call, so it must be filled by then.
        saveGame(false);
        musicEnabled = saveData[692] == 1;
        languageIndex = saveData[690];
        if (startYear == 0) {
            // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH. They are
            // read only while startYear is still 0.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            startYear = calendar.get(1);
            startMonth = calendar.get(2);
            startDay = calendar.get(5);
        }
        checkDateChange();
        // Stored play time; state 48 adds the time since sessionStartMillis to it.
        elapsedMillis = FixedMath.readLongBE(saveData);
        sessionStartMillis = System.currentTimeMillis();
        loadName();
        // Loads the language set, then set 2. A failure in either is ignored and startup
        // continues.
        try {
            loadResources(languageResource(languageIndex));
            loadResources(2);
        } catch (Exception e) {}
        startMode = 1;
        setMenuState(0);
        applyTransition();
        // Set only after the first transition, so drawFrame does nothing until startup has
        // finished.
        running = true;
        // main loop, about 30 frames per second
        while (running) {
            try {
                frameStartMs = System.currentTimeMillis();
                repaintFrame();
                // Frames are paced to 33 ms. A faster frame sleeps the rest and still reports
                // frameDelta as 33; for example a 10 ms frame sleeps 23 ms. A slower frame reports
                // its real duration and does not sleep, so frameDelta is never below 33 after the
                // first frame.
                if ((frameDelta = System.currentTimeMillis() - frameStartMs) < 33L) {
                    long elapsed = frameDelta;
                    frameDelta = 33L;
                    Thread.sleep(Math.min(50L, 33L - elapsed));
                }
            } catch (Exception e) {}
            // Wraps to 0 once more than 1000 ms have accumulated.
            if ((cycleTime += frameDelta) > 1000L) {
                cycleTime = 0L;
            }
        }
        // Reached after running is cleared, for example by confirm action 53. The game is saved
        // before the host is told to stop and quit.
        saveGame(true);
        midlet.stopAll();
        midlet.quit();
    }
}
