package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.BitmapWrapper;
import app.obrora.GameCanvas;
import java.util.Calendar;
import java.util.TimeZone;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {

    private static int bufferSize = 0x40000;
    private static int idleTimeout = -200;
    private static int columnCount, cellSize, dialogStep, flowStage, categoryIndex, pointCount, currentState2, cursorIndex,
            difficulty;
    public static int gameMode, selectedMode, loadPhase, loadIndex, frameDelay, gameMode3, subMode, actionCount,
            pendingRetries, currentState, frameIndex2, nextState;
    public static int borderWidth, innerWidth;
    private static int[] screenStateA, screenStateB, deck, screenStateD, frameTableA, frameTableB, hitListA, labelOrder,
            labelSlots, bitmaskTable, leftOffsets, answerHistory, pathStarts, pathEnds, choices, choiceList, buttonArrayA,
            buttonArrayB, bitmask, pixelBuffer, lineBuffer, pointList, hintCards, cardFaceIds, cardTimers, comboCounts,
            boardCells, cardValues, cardOrder, cardFaces, cardFlags, ballData, animLengths, slotValues, slotIndices,
            boardOrder, itemStates, cursorMap, actionTable;
    public static int[] cardSlots, cardResults, boardScores;
    private static int[][] selectionGrid, frameGridA, boardStates, dataTableA, hitGridA, hitGridB, labelRows, labelColumns,
            labelCells, dataTableB, animPaths, ballPos, ballGrid, dataTableC, ballParams, clearPositions, choiceColumns,
            choiceRows, dataTableE, resultGrid, dataTableF, dataTableG, dataTableH, configTable, cardGrid, layoutGrid,
            bonusData, slotGrid, animData, bitmapGrid, dateTable;
    public static int[][] tileGrid, enemyTable, boardLayouts, boardPositions;
    private static boolean pendingCheck, pendingFlagA, pendingFlagB, busyFlag, initialized;
    public static boolean finished, levelPending;
    private static boolean[] flagTable, enabledTable;
    static long timeLeft;
    private static byte[] dataBytes, saveBytesB, dataBytesA, conditionExprData, slotBytes, slotFlags, activeSaveSlot;
    private static byte[][] byteGrid;
    private static String currentText, infoText;
    public static String[] labels;
    private static String[] labelTexts, labels3;
    public static String messageA;
    public static String messageB;
    public static SpriteSheetRenderer[] sprites;
    public static SpritePool canvas, buttonSet;
    private static SpritePool mapView;
    private static BitmapWrapper boardImageData;
    public static MazeWalker[][] cells;
    private static ActorSprite[][] cells2;
    private static ActorSprite[] items;
    private static ActorSprite ballSprite;

    // Maps an index onto the border strips: the left strip is mirrored, the right strip is taken as is.
    private static int mirrorIndex(int index) {
        // Inner indices give 0 and indices past the right strip give borderWidth - 1. With
        // borderWidth 4 and innerWidth 10: 1 gives 2, 15 gives 1, 7 gives 0, 20 gives 3.
        return index < borderWidth ? borderWidth - 1 - index
                : index >= innerWidth + borderWidth && index < innerWidth + (borderWidth << 1) ? index - (innerWidth + borderWidth)
                : index < innerWidth + borderWidth ? 0 : borderWidth - 1;
    }

    private static void updateState() {
        switch (currentState) {
            case 0:
                busyFlag = false;
                if (gameMode == 1) {
                    if (activeSaveSlot[690] != -1 && activeSaveSlot[691] == 1 || !initialized) {
                        setSelectionFromInt(66);
                    } else {
                        setSelectionFromInt(73);
                    }
                    try {
                        persistState(true);
                    } catch (Exception ignored) {
                    }
                    idleTimeout = -200;
                }
                if (gameMode == 2) {
                    dialogStep = 0;
                    actionCount = 0;
                    gameMode3 = 0;
                    currentText = null;
                    infoText = null;
                    // The checks run in priority order, and only the first pending one acts on
                    // each pass. Clearing pendingFlagA also drops pendingFlagB.
                    if (pendingCheck) {
                        // Read before runCheck, so the "not first run" branch uses the state from
                        // before the check.
                        boolean firstRun = isFirstRun();
                        runCheck();
                        if (hasCheckResult()) {
                            setSelectionFromInt(59);
                        } else if (!firstRun) {
                            openMenu(67);
                        }
                        pendingCheck = false;
                    } else if (levelPending) {
                        if (selectedMode == 5) {
                            pushMenuPath(new int[]{2, 41, 42});
                            gameMode3 = 2;
                        } else if (selectedMode == 6) {
                            pushMenuPath(new int[]{2, 41, 43});
                            gameMode3 = 3;
                        } else {
                            pushMenuPath(new int[]{2, 41, 5});
                        }
                        levelPending = false;
                    } else if (pendingFlagA) {
                        openMenu(54);
                        pendingFlagA = false;
                        pendingFlagB = false;
                    } else if (pendingFlagB) {
                        openMenu(68);
                        pendingFlagB = false;
                    } else if (flowStage == 0 && isFirstRun()) {
                        showMessage(104, false);
                    } else {
                        openMenu(2);
                    }
                    idleTimeout = -200;
                    actionCount = 0;
                }
                if (gameMode == 4) {
                    setSelectionFromInt(60);
                }
                break;
            case 1:
                setSelectionFromInt(66);
                break;
            case 3:
                if (flowStage != 0 || !isFirstRun()) {
                    pendingRetries = 0;
                    messageA = null;
                    messageB = null;
                    Calendar now = Calendar.getInstance(TimeZone.getDefault());
                    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is
                    // zero-based, so dateTable rows hold zero-based months.
                    int year = now.get(1);
                    int month = now.get(2);
                    int day = now.get(5);
                    int dateIndex = -1;

                    for (int index = 0; index < dateTable.length; ++index) {
                        if (dateTable[index][0] == month && dateTable[index][1] == day) {
                            dateIndex = index;
                            break;
                        }
                    }

                    boolean isSavedDate = false;
                    // Saved date bytes are single digit values with '.' (46) between them. 383/384
                    // are the month's tens and ones, stored one-based, and 386/387 are the day's.
                    if (activeSaveSlot[383] * 10 + activeSaveSlot[384] == month + 1
                            && activeSaveSlot[386] * 10 + activeSaveSlot[387] == day) {
                        isSavedDate = true;
                    }

                    if (!isSavedDate) {
                        // Byte 399 marks that today's saved-date text has been shown. It is
                        // cleared on any other day, so the text appears once per matching day.
                        activeSaveSlot[399] = (byte) 0;
                    }

                    if (dateIndex >= 0) {
                        activeSaveSlot[398] = (byte) 1;
                        setText(labels[439 + dateIndex]);
                    }

                    if (isSavedDate && activeSaveSlot[399] == 0) {
                        activeSaveSlot[399] = (byte) 1;
                        String savedDate = "";

                        for (int index = 0; index < 10; ++index) {
                            if (activeSaveSlot[383 + index] == 46) {
                                savedDate = new StringBuffer().append(savedDate).append((char) activeSaveSlot[383 + index]).toString();
                            } else {
                                savedDate = new StringBuffer().append(savedDate).append((char) ('0' + activeSaveSlot[383 + index])).toString();
                            }
                        }
                        String greeting;
                        if (FixedMath.randomBetween(0, 100) < 50) {
                            greeting = labels[438];
                        } else {
                            greeting = labels[428];
                        }

                        setText(new StringBuffer().append(labels[437]).append(" ").append(greeting).toString());
                    }

                    if (pendingRetries <= 0) {
                        // Fields 10 and 9 are HOUR (0..11) and AM_PM.
                        int hour = adjustLevel(now.get(10), now.get(9));
                        int roll = FixedMath.randomBetween(0, 100);
                        if (roll <= 20) {
                            if (hour >= 6 && hour < 11) {
                                setText(labels[433]);
                            } else if (hour >= 13 && hour < 17) {
                                setText(labels[434]);
                            } else if (hour >= 18 && hour <= 23) {
                                setText(labels[435]);
                            }
                        } else if (roll <= 30) {
                            int minute = now.get(12);
                            int savedYear = FixedMath.readShortAt(activeSaveSlot, 330);
                            byte savedMonth = activeSaveSlot[332];
                            if (year == savedYear) {
                                String text = labels[429];
                                // Months count as 30 days, and only the same year is compared. For
                                // example, saved month 2, day 10, hour 8 against now month 2, day
                                // 11, hour 9 gives 25, so nothing is shown. Minutes appear only
                                // within the same hour, and hours only for 2..23.
                                int hoursSince = hour + (month * 30 * 24 + day * 24)
                                        - (savedMonth * 30 * 24 + activeSaveSlot[333] * 24 + activeSaveSlot[334]);
                                if (hoursSince == 0) {
                                    int minutesSince = minute - activeSaveSlot[335];
                                    if (minutesSince > 1) {
                                        String withCount = new StringBuffer().append(text).append(minutesSince).toString();
                                        setText(new StringBuffer().append(withCount).append(labels[431])
                                                .append("^").append(labels[432]).toString());
                                    }
                                } else if (hoursSince < 24 && hoursSince > 1) {
                                    String withCount = new StringBuffer().append(text).append(hoursSince).toString();
                                    setText(new StringBuffer().append(withCount).append(labels[430])
                                            .append("^").append(labels[432]).toString());
                                }
                            }
                        }

                        // pendingRetries was zeroed above. This check fails only if something
                        // since the reset has raised it.
                        if (pendingRetries <= 0) {
                            roll = FixedMath.randomBetween(0, 100);
                            if (roll <= 16) {
                                setText(labels[423]);
                            } else if (roll < 32) {
                                setText(labels[424]);
                            } else if (roll < 48) {
                                setText(labels[425]);
                            } else if (roll < 64) {
                                setText(labels[426]);
                            } else if (roll < 80) {
                                setText(labels[436]);
                            } else {
                                setText(labels[427]);
                            }
                        }
                    }

                    persistState(true);
                    setMessage(messageA, false);
                    // Saved time bytes: year as a short at 330, then month 332, day 333, hour 334,
                    // minute 335.
                    --pendingRetries;
                } else {
                    showMessage(104, false);
                }
                idleTimeout = -200;
                actionCount = 0;
                break;
            case 4:
                setScrollOffset(6);
                break;
            case 5:
                pointList = null;
                pointCount = 0;
                break;
            case 6:
                gameMode = 4;
                setSelectionFromInt(0);
                break;
            case 7:
                nextState = 3;
                break;
            case 8:
                canvas = null;
                buttonSet = null;
                cells2 = null;
                break;
            case 9:
                canvas = null;
                buttonSet = null;
                mapView = null;
                byteGrid = null;
                hintCards = null;
                cardFaceIds = null;
                cardSlots = null;
                cardResults = null;
                cardTimers = null;
                comboCounts = null;
                cardGrid = null;
                break;
            case 14:
                canvas = null;
                ballSprite = null;
                ballData = null;
                break;
            case 15:
                tileGrid = null;
                // The cases that call releaseAll need canvas (and buttonSet, where it is used) to
                // be non-null. Case 18 is the only one that checks.
                canvas.releaseAll();
                canvas = null;
                buttonSet.releaseAll();
                buttonSet = null;
                break;
            case 16:
                canvas.releaseAll();
                canvas = null;
                enemyTable = null;
                break;
            case 17:
                boardImageData = null;
                canvas.releaseAll();
                canvas = null;
                boardCells = null;
                break;
            case 18:
                if (canvas != null) {
                    canvas.releaseAll();
                    canvas = null;
                }
                if ((gameMode3 == 2 || gameMode3 == 1 && subMode == 1) && buttonSet != null) {
                    buttonSet.releaseAll();
                    buttonSet = null;
                }
                layoutGrid = null;
                break;
            case 19:
                bonusData = null;
                cardFaces = null;
                cardOrder = null;
                cardValues = null;
                cardFlags = null;
                canvas = null;
                buttonSet = null;
                mapView = null;
                break;
            case 20:
                canvas.releaseAll();
                canvas = null;
                break;
            case 21:
                canvas.releaseAll();
                canvas = null;
                buttonSet.releaseAll();
                buttonSet = null;
                boardPositions = null;
                boardOrder = null;
                boardScores = null;
                boardLayouts = null;
                break;
            case 22:
                canvas.releaseAll();
                canvas = null;
                items = null;
                itemStates = null;
                break;
            case 23:
                animData = null;
                animLengths = null;
                labels3 = null;
                break;
            case 24:
                slotBytes = null;
                slotValues = null;
                slotFlags = null;
                slotGrid = null;
                slotIndices = null;
                break;
            case 26:
                boardStates = null;
                break;
            case 27:
                screenStateA = null;
                screenStateB = null;
                deck = null;
                screenStateD = null;
                dataTableA = null;
                break;
            case 28:
                boardCells = null;
                selectionGrid = null;
                break;
            case 29:
                dataBytes = null;
                frameTableB = null;
                frameGridA = null;
                frameTableA = null;
                saveBytesB = null;
                bitmaskTable = null;
                break;
            case 30:
                dataTableB = null;
                leftOffsets = null;
                answerHistory = null;
                deck = null;
                screenStateD = null;
                break;
            case 32:
                cells = null;
                animPaths = null;
                pathStarts = null;
                pathEnds = null;
                break;
            case 33:
                hitGridA = null;
                hitGridB = null;
                hitListA = null;
                break;
            case 34:
                labelTexts = null;
                labelOrder = null;
                labelRows = null;
                labelSlots = null;
                labelColumns = null;
                labelCells = null;
                break;
            case 35:
                choices = null;
                dataTableC = null;
                canvas.releaseAll();
                canvas = null;
                break;
            case 37:
                ballParams = null;
                ballPos = null;
                ballGrid = null;
                bitmapGrid = null;
                break;
            case 38:
                clearPositions = null;
                break;
            case 39:
                dataTableE = null;
                choiceColumns = null;
                choiceRows = null;
                dataTableE = null;
                choiceList = null;
                break;
            case 62:
                resultGrid = null;
                break;
            case 63:
                dataTableF = null;
                dataTableG = null;
                dataTableH = null;
                break;
            case 64:
                buttonArrayA = null;
                buttonArrayB = null;
                break;
            case 73: {
                initialized = false;
                sprites[12] = null;
                // Same previous-action rule as handleNavigation: entries 50 and 51 return to state
                // 3, anything else goes to selection 66.
                int previousFrame = frameIndex2 - 1;
                if (previousFrame < 0) {
                    previousFrame = 0;
                }

                if (actionTable[previousFrame] != 50 && 51 != actionTable[previousFrame]) {
                    setSelectionFromInt(66);
                    break;
                }
                nextState = 3;
                break;
            }
            default:
                break;
        }
    }

    private static int roundFixed(int num){
        // Rounds a 16.16 value to the nearest whole number, with halves going away from zero
        // because the magnitude is rounded first. 0x18000 (1.5) gives 0x20000 and -0x18000 gives
        // -0x20000. Zero takes the negative branch and stays 0.
        int tmp = 0;
        if ( num > 0 ){
            if ( (num & (1<<15)) != 0){
                tmp = ((num + (1<<16)) >>16) << 16;
            } else {
                tmp = (num >>16) << 16;
            }
        } else {
            num = -num;
            if ( (num & (1<<15)) != 0 ) {
                tmp = (((num + (1<<16))>> 16) <<16);
            } else {
                tmp = (num >> 16)<< 16;
            }
            tmp  = -tmp;
        }

        return  tmp;
    }

    // Scales a 16.16 fixed-point value by pi / 180.
    private static int cosFixed(int value) {
        // 205887 is π in 16.16, so 90 << 16 comes out near 102943 (π/2). The result is meant for
        // sinFixed.
        return divFixed(mulFixed(value, 205887), 180 << 16);
    }

    // Polynomial sine approximation on a 16.16 fixed-point angle, folded into the first quadrant.
    private static int sinFixed(int angle) {
        int sign = 1;
        // The angle is 16.16 radians and must lie in 0..411774 (0..2π). 102943, 205887 and 308830
        // are π/2, π and 3π/2. Each quadrant is folded onto 0..π/2 with a sign, and a negative
        // angle is not folded.
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
        } else if (angle > 205887 && angle <= 308830) {
            angle -= 205887;
            sign = -1;
        } else if (angle > 308830) {
            angle = 411774 - angle;
            sign = -1;
        }

        int square = mulFixed(angle, angle);
        // Evaluated as x(1 - 10882·x²/65536 + 498·x⁴/65536), so the coefficients are close to 1/6
        // and 1/132. At x = 102943 (π/2) the result is near 65536, that is 1.0.
        return sign * mulFixed(mulFixed(mulFixed(498, square) - 10882, square) + 65536, angle);
    }

    private static void loadStep() {
        // Phase -2 only yields. Phase -1 builds the enable table and buffers. Each later call
        // loads one enabled entry until loadPhase reaches frameDelay.
        if (loadPhase == -2) {
            loadPhase = -1;
            Thread.yield();
        } else if (loadPhase == -1) {
            frameDelay = 0;
            loadPhase = 0;
            loadIndex = 0;
            enabledTable = new boolean[231];

            for (int group = 0; group < 68; ++group) {
                flagTable[group] = false;
            }

            // Terms (bit index + 32-bit mask) are ANDed; 254 sets the group's flag if all held, 255 starts the next group.
            boolean matches = true;
            int group = 0;
            int pos = 0;
            do {
                int op = conditionExprData[pos] & 0xff;
                if (op == 254) {
                    if (matches) {
                        flagTable[group] = true;
                    }

                    ++pos;
                    matches = true;
                } else if (op == 255) {
                    ++group;
                    ++pos;
                    matches = true;
                } else {
                    ++pos;
                    int mask = (conditionExprData[pos + 3] & 0xff) + ((conditionExprData[pos + 2] & 0xff) << 8)
                            + ((conditionExprData[pos + 1] & 0xff) << 16) + ((conditionExprData[pos] & 0xff) << 24);
                    pos += 4;
                    matches = matches && (bitmask[op] & mask) != 0;
                }
            } while (pos < conditionExprData.length);

            for (int index = 0; index < 231; ++index) {
                // Records in dataBytesA are 9 bytes each. Byte 2 picks the condition group, byte 0
                // is the type and byte 1 the id.
                enabledTable[index] = flagTable[dataBytesA[index * 9 + 2]];
            }

            // Entries 218..226 are always loaded, whatever their conditions say.
            for (int index = 218; index <= 226; ++index) {
                enabledTable[index] = true;
            }

            if (gameMode == 4) {
                for (int index = 182; index <= 188; ++index) {
                    enabledTable[index] = false;
                }

                int menuKind = getMenuKind();
                // Only one of entries 182..188 stays on, the one picked by the menu kind, so
                // getMenuKind must return 5..11.
                enabledTable[menuKind + 182 - 5] = true;
                boolean firstVariant = false;
                if (gameMode3 == 2 || subMode == 1) {
                    firstVariant = true;
                }

                boolean secondVariant = false;
                if (gameMode3 == 3 || subMode == 2) {
                    secondVariant = true;
                }

                if ((firstVariant || secondVariant) && categoryIndex != 5) {
                    enabledTable[31] = false;
                    enabledTable[32] = false;
                    enabledTable[94] = false;
                    enabledTable[95] = false;
                    enabledTable[98] = false;
                    enabledTable[99] = false;
                    enabledTable[42] = false;
                    enabledTable[43] = false;
                    enabledTable[92] = false;
                    enabledTable[93] = false;
                    if (firstVariant) {
                        enabledTable[93] = true;
                        enabledTable[29] = true;
                    }

                    if (secondVariant) {
                        enabledTable[99] = true;
                        enabledTable[27] = true;
                    }
                }
            }

            for (int index = 0; index < 231; ++index) {
                int offset = index * 9;
                byte type = dataBytesA[offset];
                int id = dataBytesA[offset + 1] & 0xff;
                if (type == 9 && id != getMenuKind()) {
                    releaseResource(index);
                }

                if (enabledTable[index]) {
                    // frameDelay becomes the number of enabled entries. The load phase relies on
                    // it to stop before loadIndex runs past 230.
                    ++frameDelay;
                } else {
                    releaseResource(index);
                }
            }

            pixelBuffer = new int[19200];

            for (int index = 0; index < pixelBuffer.length; ++index) {
                pixelBuffer[index] = 788529152;
            }

            lineBuffer = new int[4800];

            for (int index = 0; index < lineBuffer.length; ++index) {
                lineBuffer[index] = 1610612735;
            }

            Thread.yield();
        } else {
            try {
                // Skips disabled entries. This ends only because loadPhase stops at frameDelay,
                // which equals the count of enabled entries.
                while (!enabledTable[loadIndex]) {
                    ++loadIndex;
                }

                // If this throws, loadPhase and loadIndex are left unchanged, so the next call
                // starts again at the same entry.
                executeOp(loadIndex);
                ++loadPhase;
                ++loadIndex;
                if (loadPhase >= frameDelay) {
                    FixedMath.closeResource();
                    finished = true;
                }
            } catch (Exception ignored) {
                // a failed load step is skipped
            }
        }

    }

    private static int columnX(int column) {
        // Subtraction binds tighter than the shift, so the whole free width is halved, which
        // centres the columns on a 240-wide screen. With columnCount 3 and cellSize 40: (240 - 80)
        // >> 1 = 80, so column 2 is at 160.
        return (240 - (columnCount - 1) * cellSize >> 1) + cellSize * column;
    }

    private static void handleNavigation() {
        int previousFrame = frameIndex2 - 1;
        if (previousFrame < 0) {
            previousFrame = 0;
        }

        // Back only acts when the previous action entry is 50 or 51. frameIndex2 - 1 is clamped so
        // that frame 0 reads entry 0.
        if (isKeyJustPressed(131072) && actionTable[previousFrame] == 50
                || isKeyJustPressed(131072) && 51 == actionTable[previousFrame]) {
            nextState = 3;
        } else if (isKeyJustPressed(263184)) {
            int selected = cursorMap[cursorIndex];
            initialized = false;
            // Byte 691 is set before the reload. Case 0 of updateState reads it together with byte
            // 690 to choose between selections 66 and 73.
            activeSaveSlot[691] = (byte) 1;

            try {
                clearWorkers();
            } catch (Exception e) {
                (new StringBuffer()).append("#----Exception: ").append(e);
            }

            // The tile op is only rerun when the selection changes. Picking the current difficulty
            // just clears workers.
            if (selected != difficulty) {
                difficulty = selected;
                activeSaveSlot[691] = (byte) 1;

                try {
                    clearWorkers();
                    executeOp(getTileId(difficulty));
                } catch (Exception e) {
                    (new StringBuffer()).append("#----Exception: ").append(e);
                }
            }

            previousFrame = frameIndex2 - 1;
            if (previousFrame < 0) {
                previousFrame = 0;
            }

            if (actionTable[previousFrame] == 50 || 51 == actionTable[previousFrame]) {
                nextState = 3;
            } else {
                setSelectionFromInt(66);
            }
        } else if (!isKeyJustPressed(130) && !hasFlag(130)) {
            if (!isKeyJustPressed(8192) && !hasFlag(8192)) {
                if (!isKeyJustPressed(512) && !hasFlag(512)) {
                    if (isKeyJustPressed(2048) || hasFlag(2048)) {
                        // A key acts on the press, then once every 12 calls while held, because
                        // currentState2 counts from 0 past 10 before each repeat.
                        if (currentState2 > 10 || isKeyJustPressed(2048)) {
                            currentState2 = 0;
                            ++cursorIndex;
                        } else {
                            ++currentState2;
                        }
                    }
                } else if (currentState2 > 10 || isKeyJustPressed(512)) {
                    currentState2 = 0;
                    --cursorIndex;
                } else {
                    ++currentState2;
                }
            } else if (currentState2 > 10 || isKeyJustPressed(8192)) {
                currentState2 = 0;
                if (cursorIndex == 6) {
                    cursorIndex = 0;
                } else if (cursorIndex == 9) {
                    cursorIndex = 1;
                } else if (cursorIndex == 8) {
                    cursorIndex = 2;
                } else if (cursorIndex == 7) {
                    cursorIndex = 9;
                } else {
                    cursorIndex += 3;
                }
            } else {
                ++currentState2;
            }
        } else if (currentState2 > 10 || isKeyJustPressed(130)) {
            currentState2 = 0;
            if (cursorIndex == 0) {
                cursorIndex = 6;
            } else if (cursorIndex == 1) {
                cursorIndex = 9;
            } else if (cursorIndex == 2) {
                cursorIndex = 8;
            } else if (cursorIndex == 9) {
                cursorIndex = 7;
            } else {
                cursorIndex -= 3;
            }
        } else {
            ++currentState2;
        }

        // Left and right wrap between 0 and 9. These clamps also catch any other step that leaves
        // the range.
        if (cursorIndex < 0) {
            cursorIndex = 9;
        }

        if (cursorIndex > 9) {
            cursorIndex = 0;
        }

    }

    private static boolean isTimerExpired() {
        boolean expired = false;
        // The countdown is skipped during the first run when gameMode3 is 1. Once it expires,
        // every call clamps timeLeft to 0 and stops sound 31 again.
        if (!isFirstRun() || gameMode3 != 1) {
            updateTimer();
            if (timeLeft <= 0L) {
                timeLeft = 0L;
                expired = true;
                stopSoundThread(31);
            }
        }

        return expired;
    }

    private static boolean isFlagSet(int index) {
        // A row counts as set only when its third column equals exactly 1.
        return configTable[index][2] == 1;
    }

    // The format label holds the minimum digit count, optionally followed by the group separator.
    private static String formatNumber(int value) {
        String format = labels[1497];
        // The first character is the minimum digit count as an ASCII digit. A shorter number is
        // returned without separators, and a missing second character means a space separator.
        int minDigits = format.charAt(0) - 48;
        char separator = ' ';
        if (format.length() >= 2) {
            separator = format.charAt(1);
        }

        String result;
        int digit;
        int groupCount;
        if ((result = (new StringBuffer().append(value)).toString()).length() >= minDigits) {
            result = "";
            groupCount = 0;

            // Groups of three are built from the right. With format "4," the value 12345 gives
            // "12,345", while 999 stays "999". A negative value never enters the loop, so it comes
            // back unseparated.
            while (value >= 10) {
                digit = value % 10;
                value /= 10;
                result = new StringBuffer().append(digit).append(result).toString();
                ++groupCount;
                if (groupCount == 3) {
                    result = new StringBuffer().append(separator).append(result).toString();
                    groupCount = 0;
                }
            }

            result = new StringBuffer().append(value).append(result).toString();
        }

        return result;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: a century year is a leap year only when it divides by 400.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
    }
}
