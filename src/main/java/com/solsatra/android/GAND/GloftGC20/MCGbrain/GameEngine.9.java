package com.solsatra.android.GAND.GloftGC20.MCGbrain;
import app.obrora.GameCanvas;
import java.util.Vector;

/**
 * All game state is held in static fields, so every instance shares it, and handleState rebuilds
 * the parts each state needs when it is entered.
 */
public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
    private static int scoreAccuracy;
    private static int finalMark;
    private static int score;
    private static int rank;
    private static int animFrame;
    private static int[][] levelTables;
    private static int[][] gameData;
    private static int[][] scrambleData;
    private static int[][] ballParams;
    private static int finalScore;
    private static int infoPage;
    private static int infoScroll;
    private static int infoDelay;
    private static int[][] boardData;
    private static int bonusFrame;
    private static String enteredCode;
    private static int cursorRow;
    private static int cursorCol;
    private static int nameFlag;
    private static int scrollX;
    private static int scrollY;
    private static int[][] moverData;
    public static SpriteList[] bitmapGrid;
    private static Object[] resources;
    private static int[] sessionParams;
    public static long sessionStartTime;
    private static int[] roundMarks;
    private static int selectedFrame;
    private static boolean dragging;
    private static int[] soundStates;
    public static int gameMode;
    public static int difficulty;
    public static int subState;
    public static int introDone;
    public static int modeIndex;
    public static int panelIndex;
    public static int lastPosition;
    public static int gameEngineMode;
    public static int frameDelay;
    public static int playMode;
    public static int playVariant;
    public static int profileIndex;
    public static int currentState;
    private static int version;
    public static SpriteGroup primarySprites;
    public static SpriteGroup secondarySprites;
    private static SpriteGroup overlaySprites;
    private static SpriteGroup extraSprites;
    public static long elapsedTimeMilliSeconds;
    public static int[][] choiceGrid;
    private static int blinkFrame;
    private static boolean slotLocked;
    private static int pulseState;
    private static boolean layoutReady;
    private static int bestScore;
    private static int holdTime;
    private static int stepDelay;
    private static byte[] markHistory;
    private static SpriteMover[][] tiles;
    private static byte[][] levelBytes;
    private static Vector pendingItems;
    private static boolean usbConnected;
    private static boolean layoutChanged;
    private static int[][] bonusTable;
    public static int[][] boardLayouts;
    private static int numberOfElement;
    private static int goodAnswerCount;
    private static int badAnswerCount;
    private static boolean versusMode;
    public static int[][] stageData;
    private static int[][] levelChoices;
    private static int choiceCount;
    private static int currentStage;
    private static int requestedSize;
    private static int[] boardSizes;
    private static int stepLength;
    private static int[][] configTable;
    private static int[] configValues;
    private static boolean resultShown;
    private static boolean resultSaved;
    public static int mirrorOffset;
    public static int mirrorCount;
    private static int[][] ballState;
    private static int markLimit;
    private static int[] playerRatings;
    public static long elapsedTicks;
    private static int[][] resultTable;
    private static int[] resultValues;
    private static int[][] statsTable;
    private static int[] statsValues;
    private static int[][] moverTable;
    private static int[] moverValues;
    private static int gridOffsetX;
    private static int gridOffsetY;
    public static int roundIndex;
    public static int bestResultOwner;
    public static int bestResult;
    public static int worstResult;
    public static int worstResultOwner;
    public static int resultRecord;
    private static byte[] saveData;

    // Runs the setup work for the state held in currentState.
    private static void handleState() {
        // States without a case here, such as 1, 31, 47, 53, 61, 70, 72 and anything above 73, do
        // nothing on entry.
        int i;
        switch (currentState) {
            case 0:
                for (i = 0; i < 41; i++) {
                    // Only sound slots whose low four bits equal 2 are stopped; slots in any other
                    // state are left alone.
                    if ((soundStates[i] & 15) == 2) {
                        stopSoundThread(i);
                    }
                }
                dragging = false;
                for (i = 0; i < sessionParams.length; i++) {
                    sessionParams[i] = 0;
                }
                scrollX = 0;
                scrollY = 0;
                gridOffsetX = 240;
                gridOffsetY = 320;
                // sessionParams is zeroed first, so index 1 holding the mode and index 3 holding
                // the mode-4 bit are the only entries set here.
                int gm = gameMode;
                sessionParams[1] = gm;
                if (gameMode == 1) {
                    markBit(new int[]{0});
                    markBit(new int[]{1});
                }
                if (gameMode == 4) {
                    // The % 32 keeps the shift count in 0..31 for a non-negative table entry, so
                    // exactly one bit is set; for example an entry of 37 gives 1 << 5 = 32.
                    int bitVal = 1 << (gameInfo[(version << 1) + 1] % 32);
                    sessionParams[3] = bitVal;
                    usbConnected = false;
                    extraSprites = null;
                    drawSelectedGame();
                    lastPosition = 0;
                    int opCode = getMenuKind() + 182 - 5;
                    // A failing op is swallowed so the rest of the state setup, frameDelay and
                    // gameEngineMode, still runs.
                    try {
                        executeOp(opCode);
                    } catch (Exception e) {
                    }
                }
                if (gameMode == 2) {
                    markBit(new int[]{1});
                    bitmapGrid[11] = null;
                    bitmapGrid[2] = null;
                }
                frameDelay = 100;
                gameEngineMode = -2;
                flushCanvasB();
                break;
            case 2:
                initTable();
                break;
            case 3:
                pressKey(4);
                break;
            case 4:
                dealTableau();
                break;
            case 5:
                initStats();
                break;
            case 6:
                resetScores();
                break;
            case 7:
                resetTimer();
                break;
            case 8:
                primarySprites = new SpriteGroup(2, 16, 0);
                secondarySprites = new SpriteGroup(1, 16, 1);
                tiles = new SpriteMover[5][6];
                setupMapLevel(difficulty);
                break;
            case 9:
                // The resources slots must already hold the cast type; a different object there
                // throws ClassCastException before any group is built.
                levelBytes = (byte[][]) resources[0];
                primarySprites = new SpriteGroup(3, 6, 0);
                startLevel();
                subState = 2;
                overlaySprites = new SpriteGroup(1, 8, 2);
                stepDelay = 30;
                elapsedTimeMilliSeconds = 0;
                pendingItems = new Vector();
                break;
            case 10:
                blinkFrame = 0;
                pulseState = -1;
                layoutChanged = true;
                flushCanvasB();
                // flushCanvasB runs while pulseState is -1; it is set to 0 only after the flush
                // and the frame selection.
                bitmapGrid[7].setFrame(selectedFrame);
                pulseState = 0;
                clearCurrentSlot();
                slotLocked = false;
                break;
            case 11:
                updateScore();
                break;
            case 12:
                stopSoundThread(31);
                stopSoundThread(32);
                resultShown = false;
                resultSaved = false;
                // This guard also covers the case with no answers at all, which would otherwise
                // divide by zero; 3 good and 1 bad give 75.
                if (goodAnswerCount == 0) {
                    scoreAccuracy = 0;
                } else {
                    scoreAccuracy = (goodAnswerCount * 100) / (goodAnswerCount + badAnswerCount);
                }
                if (holdTime > bestScore) {
                    bestScore = holdTime;
                }
                computeSpeed();
                computeComments();
                computeFinalMark();
                if (markHistory == null) {
                    markHistory = new byte[5];
                }
                // markHistory holds five entries, so roundIndex must stay within 0..4 here;
                // roundMarks is indexed the same way below.
                markHistory[roundIndex] = (byte) finalMark;

                // The thresholds run from high to low and each later match overwrites the earlier
                // one, so the smallest bound reached decides. A result of 350 ends at rank 4 with
                // animFrame 7, and a result above 1000 gives rank 0 with animFrame 13.
                int result = score;
                animFrame = 13;
                int newRank;
                if (result <= 1000) {
                    animFrame = 13;
                    newRank = 1;
                } else {
                    newRank = 0;
                }
                if (result <= 800) {
                    animFrame = 11;
                    newRank = 2;
                }
                if (result <= 600) {
                    animFrame = 9;
                    newRank = 3;
                }
                if (result <= 400) {
                    newRank = 4;
                    animFrame = 7;
                }
                if (result <= 200) {
                    newRank = 5;
                    animFrame = 5;
                }
                if (result <= 100) {
                    newRank = 6;
                    animFrame = 3;
                }
                if (playMode == 1 && playVariant == 0) {
                    if (isFirstRun()) {
                        playerRatings[profileIndex] += difficulty * 10 / 3;
                    } else {
                        // A result above 1000 adds a flat 60 without using the average.
                        if (result > 1000) {
                            playerRatings[profileIndex] += 60;
                        } else {
                            // Ratings 0..1000 map the expected result onto 200..500; a rating of
                            // 500 gives 350.
                            int avg = (playerRatings[profileIndex] * 300) / 1000 + 200;
                            if (result != avg) {
                                // Below the average the rating drops by up to 30 in proportion to
                                // the gap, and above it rises by up to 60. With an average of 350,
                                // a result of 250 gives (-100*30)/350 = -8, truncated toward zero,
                                // and a result of 700 gives (350*60)/650 = 32.
                                int delta1 = (result < avg) ? ((result - avg) * 30) / avg : 0;
                                int delta2 = (result > avg) ? ((result - avg) * 60) / (1000 - avg) : delta1;
                                playerRatings[profileIndex] += delta2;
                            }
                        }
                        // The rating is kept within 0..1000 after this adjustment.
                        if (playerRatings[profileIndex] > 1000) {
                            playerRatings[profileIndex] = 1000;
                        }
                        if (playerRatings[profileIndex] < 0) {
                            playerRatings[profileIndex] = 0;
                        }
                    }
                }
                rank = newRank;
                stopSoundThread(getMenuKind());
                showScreen(33);
                if (playMode == 1) {
                    roundMarks[roundIndex] = finalMark;
                    // A lower score counts as the best result and a higher one as the worst.
                    // Outside variant 0 the best owner is taken from version, not from the
                    // profile.
                    if (score < bestResult) {
                        bestResult = score;
                        if (playVariant == 0) {
                            bestResultOwner = profileIndex;
                        } else {
                            bestResultOwner = version;
                        }
                    }
                    if (score > worstResult) {
                        worstResult = score;
                        worstResultOwner = profileIndex;
                    }
                }
                // elapsedTicks restarts from zero so the result screen is timed from this point.
                elapsedTicks = 0L;
                break;
            case 13:
                loadConfig(configTable, configValues);
                resetLayout();
                configValues[9] = 0;
                if (playMode == 1) {
                    // configTable[1][1] is 0 in play mode 1 and 1 in every other mode.
                    configTable[1][1] = 0;
                } else {
                    configTable[1][1] = 1;
                }
                stopSoundThread(getMenuKind());
                stopSoundThread(32);
                stopSoundThread(31);
                break;
            case 14:
                primarySprites = new SpriteGroup(6, 128, 0);
                setupBubbleLevel(difficulty);
                break;
            case 15:
                choiceGrid = (int[][]) resources[2];
                createChoiceBoard();
                primarySprites = new SpriteGroup(4, 4, 0);
                startRound();
                break;
            case 16:
                boardLayouts = (int[][]) resources[4];
                primarySprites = new SpriteGroup(7, 20, 0);
                numberOfElement = -1;
                resetLevel();
                break;
            case 17:
                primarySprites = new SpriteGroup(1, 6, 0);
                setupStyleLevel(difficulty);
                drawLayer10(27, 0x1000, 0, 1024, 0, 0, 0, 240, 320, 8);
                break;
            case 18:
                primarySprites = new SpriteGroup(1, 256, 0);
                if (playMode == 2 || (playMode == 1 && playVariant == 1)) {
                    // The second group is built only in the versus setup. Otherwise
                    // secondarySprites keeps whatever it held before, which may be a group from an
                    // earlier state.
                    secondarySprites = new SpriteGroup(13, 4, 0);
                }
                buildLayeredLevel(difficulty);
                break;
            case 19:
                bonusTable = (int[][]) resources[7];
                primarySprites = new SpriteGroup(10, 10, 0);
                initDeck();
                overlaySprites = new SpriteGroup(1, 10, 2);
                break;
            case 20:
                // This is the same versus test used for state 18.
                versusMode = playMode == 2 || (playMode == 1 && playVariant == 1);
                primarySprites = new SpriteGroup(1, 32, 0);
                loadStage2(difficulty);
                break;
            case 21:
                stageData = (int[][]) resources[9];
                prepareStage1();
                primarySprites = new SpriteGroup(9, 5, 0);
                initBoard();
                break;
            case 22:
                initButtons();
                break;
            case 23:
                levelChoices = (int[][]) resources[10];
                layoutReady = false;
                buildLevelChoices();
                stepLength = 40;
                stepDelay = 30;
                choiceCount = 5;
                break;
            case 24:
                loadMap();
                break;
            case 25:
                resultShown = false;
                resultSaved = false;
                computeSpeed();
                computeComments();
                computeFinalMark();
                // Each nonzero mark has three consecutive panels, picked with randomBetween(0, 2);
                // mark 2 starts at panel 303, and mark 0 always uses 299.
                if (finalMark == 0) {
                    drawPanel2(299, 40);
                } else {
                    drawPanel2((finalMark - 1) * 3 + 300 + FixedMath.randomBetween(0, 2), 40);
                }
                flushCanvasB();
                elapsedTicks = 0L;
                break;
            case 26:
                loadPuzzle(difficulty);
                drawLayer10(27, 0x1000, 0, 1024, 0, 0, 0, 240, 320, 8);
                break;
            case 27:
                levelTables = (int[][]) resources[12];
                layoutReady = false;
                initLevelTables();
                break;
            case 28:
                loadLevel(difficulty);
                break;
            case 29:
                loadData();
                break;
            case 30:
                gameData = (int[][]) resources[17];
                layoutReady = false;
                initGame();
                break;
            case 32:
                runLoop();
                break;
            case 33:
                initBoardPatterns(difficulty);
                break;
            case 34:
                initTable2();
                break;
            case 35:
                scrambleData = (int[][]) resources[20];
                layoutReady = false;
                setupScramble();
                break;
            case 36:
                setupSequenceLevel(difficulty);
                break;
            case 37:
                ballParams = (int[][]) resources[23];
                ballState = new int[2][2];
                setupBall();
                break;
            case 38:
                setupRoutes();
                break;
            case 39:
                boardData = (int[][]) resources[25];
                setupBoard();
                break;
            case 40:
                introDone = 1;
                flushCanvasB();
                break;
            case 41:
                initButtons2();
                break;
            case 42:
                resetTables();
                break;
            case 43:
                initStageTables();
                break;
            case 44:
                startRound2();
                break;
            case 45:
                elapsedTicks = 0L;
                profileIndex = 0;
                if (playVariant == 2) {
                    subState = 0;
                    markLimit = 70;
                    // The three round marks are summed and treated as 0..18, with the ends mapped
                    // exactly and without jitter.
                    int sum = roundMarks[0] + roundMarks[1] + roundMarks[2];
                    int mappedScore;
                    if (sum == 0) {
                        mappedScore = 20;
                    } else if (sum == 18) {
                        mappedScore = 70;
                    } else {
                        // This maps 0..18 onto 20..70 with a jitter of ±1, so a sum of 9 gives 45
                        // ± 1. The clamps below keep the jitter from leaving 20..70.
                        mappedScore = sum * 50 / 18 + 20 + FixedMath.randomRange(-1, 1);
                    }
                    if (mappedScore < 20) {
                        mappedScore = 20;
                    }
                    if (mappedScore > 70) {
                        mappedScore = 70;
                    }
                    finalScore = mappedScore;
                    pushTile(86, 85, (byte) finalScore);
                    if (finalScore == 20) {
                        drawPanel2(318, 40);
                    } else {
                        // Each band of ten scores shares a panel: 21..30 uses 319 and 61..70 uses
                        // 323.
                        drawPanel2((finalScore - 21) / 10 + 319, 40);
                    }
                    updateCellSize(finalScore);
                    // Variant 2 writes its owner and record to saveData 402 and 397, and the other
                    // variants use 401 and 396.
                    saveData[402] = (byte) bestResultOwner;
                    saveData[397] = (byte) resultRecord;
                } else {
                    subState = 1;
                    markLimit = 100;
                    int sum = roundMarks[0] + roundMarks[1] + roundMarks[2];
                    int mappedScore;
                    if (sum == 0) {
                        mappedScore = 0;
                    } else if (sum == 18) {
                        mappedScore = 100;
                    } else {
                        // This maps 0..18 onto 0..100 with a jitter of ±2, so a sum of 9 gives 50
                        // ± 2 before clamping.
                        mappedScore = sum * 100 / 18 + FixedMath.randomRange(-2, 2);
                    }
                    if (mappedScore < 0) {
                        mappedScore = 0;
                    }
                    if (mappedScore > 100) {
                        mappedScore = 100;
                    }
                    finalScore = mappedScore;
                    pushTile(94, 84, (byte) finalScore);
                    if (finalScore == 0) {
                        drawPanel2(324, 40);
                    } else if (finalScore < 15) {
                        drawPanel2(325, 40);
                    } else if (finalScore < 30) {
                        drawPanel2(326, 40);
                    } else if (finalScore < 50) {
                        drawPanel2(327, 40);
                    } else if (finalScore < 60) {
                        drawPanel2(328, 40);
                    } else if (finalScore < 70) {
                        drawPanel2(329, 40);
                    } else if (finalScore < 80) {
                        drawPanel2(330, 40);
                    } else if (finalScore < 90) {
                        drawPanel2(331, 40);
                    } else if (finalScore < 100) {
                        drawPanel2(332, 40);
                    } else {
                        drawPanel2(333, 40);
                    }
                    updateCellSize(finalScore);
                    saveData[401] = (byte) bestResultOwner;
                    saveData[396] = (byte) resultRecord;
                }
                // The saveData bytes written above are stored only by this call.
                persistState(true);
                break;
            case 46:
                showRanking();
                break;
            case 48:
                showHistory();
                break;
            case 49:
                modeIndex = 0;
                loadRecentScores();
                drawLayer9(548, 0, 70, 13, 242, 155, 56, 0, 3);
                break;
            case 50:
                loadConfig(resultTable, resultValues);
                resetLayout();
                resultValues[9] = 0;
                // resultTable[3][2] is 1 except on the first run.
                resultTable[3][2] = !isFirstRun() ? 1 : 0;
                break;
            case 51:
                loadConfig(statsTable, statsValues);
                resetLayout();
                statsValues[9] = 0;
                break;
            case 52:
                initRound();
                break;
            case 54:
                enteredCode = "";
                cursorRow = 0;
                cursorCol = 0;
                loadName();
                drawPanel2(115, 40);
                break;
            case 55:
                if ((saveData[394] & 2) == 2) {
                    // nameFlag changes only when bit 2 of saveData[394] is set; otherwise it keeps
                    // its earlier value.
                    nameFlag = saveData[382] != 0 ? 1 : 0;
                }
                drawPanel2(120, 40);
                break;
            case 56:
                loadDateDigits();
                break;
            case 57:
                initPositionRandom();
                break;
            case 58:
                panelIndex = 0;
                drawLayer9(124, 0, 0, 15, 40, 135, 160, 0, 8);
                break;
            case 59:
                initParticles();
                break;
            case 60:
                flushCanvasB();
                // The session clock starts before the pending items are reset and the selected
                // game is drawn.
                sessionStartTime = System.currentTimeMillis();
                resetPending();
                drawSelectedGame();
                releaseKey(getMenuKind());
                break;
            case 62:
                buildLevel(difficulty);
                break;
            case 63:
                moverData = (int[][]) resources[26];
                initMovers();
                break;
            case 64:
                initLanes();
                break;
            case 65:
                initTrack();
                break;
            case 66:
                clearCurrentSlot();
                break;
            case 67:
                loadConfig(moverTable, moverValues);
                resetLayout();
                configValues[9] = 0;
                selectedFrame = 0;
                break;
            case 68:
                subState = 0;
                computeBonusFrames();
                drawLayer9(bonusFrame, 0, 0, 15, 40, 135, 160, 0, 8);
                break;
            case 69:
                showVersionInfo();
                break;
            case 71:
                infoPage = 0;
                infoScroll = 0;
                infoDelay = 35;
                subState = 0;
                markTimer(0, 300);
                drawLayer9(1435, 0, 70, 10, 242, 155, 56, 0, 3);
                break;
            case 73:
                if (bitmapGrid[12] == null) {
                    try {
                        executeOp(12);
                    } catch (Exception e) {
                        new StringBuffer("#----Exception: ").append(e);
                    }
                }
                // The loop has no break, so the last size that matches decides the stage. If
                // requestedSize is -1, or no size matches, currentStage is left unchanged.
                for (int i3 = 0; i3 < boardSizes.length && requestedSize != -1; i3++) {
                    if (requestedSize == boardSizes[i3]) {
                        currentStage = i3;
                    }
                }
                break;
            default:
                break;
        }
    }

    // Maps an index onto a range that is mirrored back at its end.
    private static int mirrorIndex(int var0) {
        // var1 is twice the full span, which is where the mirrored side ends.
        int var1 = (mirrorCount + mirrorOffset) << 1;
        // Indices below mirrorOffset give 0, the next mirrorCount indices count up from 0, the
        // next mirrorOffset indices hold at mirrorCount - 1, and after that the index runs back
        // down. With offset 2 and count 5 (var1 = 14), inputs 1, 4, 8, 10 and 13 give 0, 2, 4, 3
        // and 0, and inputs of 14 or more give negative results.
        return var0 < mirrorOffset ? 0 : (var0 >= mirrorCount + mirrorOffset && var0 < mirrorCount + (mirrorOffset << 1) ? mirrorCount - 1 : (var0 < mirrorCount + mirrorOffset ? var0 - mirrorOffset : var1 - var0 - 1));
    }
}
