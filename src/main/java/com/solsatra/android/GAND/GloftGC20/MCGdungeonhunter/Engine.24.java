package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;

public final class Engine extends Camera {
    public static int activeSlot;
    public static int cursorX;
    public static int cursorY;
    public static int itemCount2;
    public static int drawFrame;
    public static int[] layoutOffsets;
    public static int mapLevel;
    public static int auxValue;
    public static MapUnit player;
    public static int[][] equipSlots;
    public static Font[] sprites2;
    public static BitmapWrapper canvas;
    public static byte[] saveBuffer;
    public static boolean refreshPending;
    public static short[][] iconTable;
    public static short[][] menuLayout;
    public static int[][] cellIndex;
    public static int cursorRow;
    public static int cursorCol;
    public static MapUnit battleItem;
    public static int[] blockStarts;
    public static int[] blockSizes;
    public static int[][] cellTable3;
    private static byte[][] cellTypes2;
    private static int[][] cellInfo;
    private static short[][] frameTable;
    public static short[][] shortTable;
    public static short[] altSortKeys;
    public static short[] boardCopy;
    public static short[] slotCounts2;
    public static int[] textColors;
    public static boolean[] enabledFlags;
    public static int gameMode;
    public static int[] palette;
    public static int subState;
    public static int x;
    public static int y;
    /**
     * popups and animating are parallel, with four entries each; entry 3 is the popup started
     * after a skill upgrade.
     */
    public static Popup[] popups = new Popup[4];
    public static boolean[] animating = {false, false, false, false};
    public static boolean autoSell = false;
    public static boolean needsRedraw2 = true;
    private static int[] scratch2;
    public static int screenId;
    public static boolean isLoading;
    public static int selectedHeroId;
    public static int currentMapIndex;
    private static byte[] flagBytes;
    public static int[] listAIds;
    public static int indexA;
    public static int indexB;
    public static int activeUnit;
    public static int listMode;
    public static int activeList;
    public static int focusIndex;
    public static int focusSecondary;
    public static int[] frameSizes;
    public static boolean frameReady;
    public static int popupPage;
    public static int frameRate;
    public static long blinkTime;
    public static int commandA;
    public static int cachedRow;
    public static int commandC;
    public static boolean sellPending;
    public static boolean confirmPending;
    public static int currentTableId;
    private static short[][] currentTable;
    public static int activeSlotIndex;
    public static int actionPoints;
    public static boolean showDetails;
    public static int idA;
    public static int idB;
    public static boolean battleWon;
    public static int countA;
    public static int countB;
    public static boolean flagA;
    public static boolean dirty;
    public static boolean drawCursorPending;
    public static boolean backgroundDirty;
    public static int actionMode;
    public static int cursorOffset;
    public static int[][] scriptTable;
    public static byte[] scriptStates;
    public static int activeIndex;
    public static boolean deferredEffect;
    public static int countD;
    public static boolean flagN;

    /**
     * Runs one step of this screen for the given state. State 2 sets the screen up and opens tab
     * 0. State 3 restores it after returning from elsewhere. State 0 handles input and updates for
     * the current cell type. State 1 draws. State 5 forces a full redraw. The flags dirty, flagA
     * and backgroundDirty carry redraw requests from state 0 to state 1, which clears them at the
     * end.
     */
    private static void dispatchState(int state) {
        if (state == 2) {
            initScreen();
            refreshSelection();
            initTab(0);
        } else if (state == 3) {
            Actor.clearCache();
            restoreGame();
            needsRedraw2 = true;
            setInputMode(1);
            // A currentMapIndex of -1 means no sound is played on restore.
            if (currentMapIndex != -1) {
                playMenuSound(currentMapIndex);
            }
        } else if (state == 0) {
            runSection(state);
            input:
            {
                // Input is read only when there is no target, or when actionMode is 1 and no
                // scripted step is running.
                if (!hasTarget() || actionMode == 1 && !isPendingAction()) {
                    // a scripted step waits for one particular key
                    if (isPendingAction() && scriptTable[activeIndex][countD] < 0) {
                        // A negative script entry above -1000 is a key code stored negated, so -14
                        // waits for key 14. An entry at or below -1000 never matches a key and
                        // keeps input blocked. Leaving the labelled block skips all other input
                        // this frame, but refreshPending below is still handled.
                        if (scriptTable[activeIndex][countD] <= -1000 || !Camera.isKeyPressed(scriptTable[activeIndex][countD] * -1)) {
                            break input;
                        }
                        flagN = false;
                        // Moving past the step leaves its key at countD - 1, where it is consumed
                        // after the cell update.
                        countD++;
                    }
                    // Moving between cells of the row is allowed only in actionMode 0 and outside
                    // a script.
                    if (actionMode == 0 && !isPendingAction()) {
                        advanceTick();
                        // Key 18 leaves the screen. A deferred effect is applied exactly once here
                        // and then cleared, so it does not repeat on the next exit.
                        if (Camera.isKeyPressed(18)) {
                            resetAction();
                            needsRedraw2 = true;
                            player.controller.reset();
                            if (deferredEffect) {
                                MapUnit.applyDeferredEffect();
                                deferredEffect = false;
                                updateEntities();
                            }
                            if (Actor.debugFlag) {
                                Actor.debugFlag = false;
                            }
                            Camera.clearKey(18);
                            playMenuSound(27);
                            // The frame rate is set back to 10 when the screen is left.
                            frameRate = 10;
                            break input;
                        }
                        if (Camera.isKeyPressed(12) || Camera.isKeyPressed(4)) {
                            playMenuSound(30);
                            clearCursorForType(getCellType());
                            // Stepping right wraps at the row end: with 4 cells, column 3 goes to
                            // 4 and then back to 0.
                            int nextP = ++cursorCol;
                            int nextO = cursorRow;
                            if (nextP >= cellTypes2[nextO].length) {
                                cursorCol = 0;
                            }
                            // Disabled cell types are skipped. The row must hold at least one
                            // enabled type, or this loop never ends.
                            while (!enabledFlags[getCellType()]) {
                                int nextP2 = ++cursorCol;
                                int nextO2 = cursorRow;
                                if (nextP2 >= cellTypes2[nextO2].length) {
                                    cursorCol = 0;
                                }
                            }
                            updateCursorForType(getCellType());
                            refreshSelection();
                            dirty = true;
                            Camera.clearKey(12);
                            break input;
                        }
                        if (Camera.isKeyPressed(10) || Camera.isKeyPressed(3)) {
                            playMenuSound(30);
                            clearCursorForType(getCellType());
                            // Stepping left from column 0 wraps to the last cell of the row.
                            if (--cursorCol < 0) {
                                int rowIdx = cursorRow;
                                cursorCol = cellTypes2[rowIdx].length - 1;
                            }
                            // The same skip as in the right step applies here, with the same need
                            // for at least one enabled type.
                            while (!enabledFlags[getCellType()]) {
                                if (--cursorCol < 0) {
                                    int rowIdx = cursorRow;
                                    cursorCol = cellTypes2[rowIdx].length - 1;
                                }
                            }
                            updateCursorForType(getCellType());
                            refreshSelection();
                            dirty = true;
                            Camera.clearKey(10);
                            break input;
                        }
                        // This branch and the next both select and then enter the current cell.
                        // They differ only in the sound played and in clearing key 14.
                        if (Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                            playMenuSound(30);
                            selectCell(getCellType());
                            enterCell(getCellType());
                            Camera.clearKey(14);
                            break input;
                        }
                        if (Camera.isKeyPressed(19) || Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                            playMenuSound(31);
                            selectCell(getCellType());
                            enterCell(getCellType());
                            break input;
                        }
                    }
                    // A script entry whose state is 3 releases activeIndex, which goes back to -1.
                    if (activeIndex >= 0) {
                        int eqIdx = activeIndex;
                        if (scriptStates[eqIdx] == 3) {
                            activeIndex = -1;
                        }
                    }

                    // Per-cell-type updates run even after a key branch above has left early
                    // through the labelled block.
                    switch (getCellType()) {
                        case 0:
                            updateMenu();
                            break;
                        case 1:
                            // While a target exists outside a script, the action phase runs in
                            // place of key handling.
                            if (hasTarget() && !isPendingAction()) {
                                updateActionPhase();
                                flagA = true;
                                dirty = true;
                                drawCursorPending = true;
                                break;
                            }
                            focusKeys:
                            {
                                if (Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                                    // popupPage above 0 means a popup page is open. Keys 14/2, 8/1
                                    // and 11/5 are ignored while it is open, and keys 12/4 and
                                    // 10/3 act only while it is open.
                                    if (popupPage > 0) {
                                        break focusKeys;
                                    }
                                    playMenuSound(30);
                                    nextFocus();
                                    Camera.clearKey(14);
                                    dirty = true;
                                } else if ((Camera.isKeyPressed(12) || Camera.isKeyPressed(4)) && popupPage > 0) {
                                    playMenuSound(30);
                                    nextCursor();
                                    Camera.clearKey(12);
                                    dirty = true;
                                } else if ((Camera.isKeyPressed(10) || Camera.isKeyPressed(3)) && popupPage > 0) {
                                    playMenuSound(30);
                                    nextCursor();
                                    Camera.clearKey(10);
                                    dirty = true;
                                } else if (Camera.isKeyPressed(8) || Camera.isKeyPressed(1)) {
                                    if (popupPage > 0) {
                                        break focusKeys;
                                    }
                                    // focusIndex stops at -1. Reaching -1 in actionMode 1 leaves
                                    // that mode, and when frameReady is set a confirmation command
                                    // is started first.
                                    if (focusIndex >= 0) {
                                        focusIndex--;
                                        focusSecondary = -1;
                                    }
                                    dirty = true;
                                    Camera.clearKey(8);
                                    if (actionMode == 1 && focusIndex == -1) {
                                        if (frameReady) {
                                            flagA = true;
                                            startCommand(7317, 7274, 7275);
                                        }
                                        resetFocus();
                                        actionMode = 0;
                                        playMenuSound(27);
                                    } else if (focusIndex != -1) {
                                        playMenuSound(30);
                                    }
                                    dirty = true;
                                } else if (Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                                    if (popupPage > 0) {
                                        break focusKeys;
                                    }
                                    // Focus 4 works through a sub-selection in focusSecondary
                                    // rather than upgrading focusIndex itself.
                                    if (focusIndex == 4) {
                                        if (focusSecondary != -1) {
                                            upgradeSkill(focusSecondary);
                                            // With no points left, focus returns to entry 0.
                                            // Otherwise the next sub-entry is chosen
                                            // automatically.
                                            if (battleItem.remainingPoints() == 0) {
                                                focusIndex = 0;
                                                focusSecondary = -1;
                                            } else {
                                                int slotRef = battleItem.getSlotFor(126);
                                                int entryCount = MapUnit.groupSize(slotRef);
                                                int sumA = 0;
                                                int sumB = 0;
                                                // sumA totals the current weights and sumB totals
                                                // the target shares. sumB must not be zero, since it
                                                // divides below.
                                                for (int k = 0; k < entryCount; k++) {
                                                    int tileVal = MapUnit.tileRule(slotRef, k, 1);
                                                    sumA = MapUnit.gridWeight(battleItem, tileVal) + sumA;
                                                    sumB = MapUnit.tileRule(slotRef, k, 2) + sumB;
                                                }
                                                // pick the entry that lags furthest behind its share of the total
                                                int bestIdx = 0;
                                                int bestScore = Integer.MIN_VALUE;
                                                for (int k = 0; k < entryCount; k++) {
                                                    int tileVal = MapUnit.tileRule(slotRef, k, 1);
                                                    // The score is the share scaled to the current
                                                    // total, minus the current weight. With shares 1 and
                                                    // 3 (sumB 4) and weights 2 and 2 (sumA 4), the
                                                    // scores are 1*4/4-2 = -1 and 3*4/4-2 = 1, so entry
                                                    // 1 wins. Integer division truncates, and an empty
                                                    // group leaves bestIdx at 0.
                                                    int score = MapUnit.tileRule(slotRef, k, 2) * sumA / sumB - MapUnit.gridWeight(battleItem, tileVal);
                                                    if (score > bestScore) {
                                                        bestIdx = k;
                                                        bestScore = score;
                                                    }
                                                }
                                                focusSecondary = MapUnit.tileRule(slotRef, bestIdx, 0) - 114;
                                            }
                                            dirty = true;
                                        }
                                    } else {
                                        upgradeSkill(focusIndex);
                                    }
                                    Camera.clearKey(11);
                                    dirty = true;
                                } else if (Camera.isKeyPressed(6) && focusIndex >= 0) {
                                    if (popupPage > 0) {
                                        popupPage = -1;
                                        flagA = true;
                                        playMenuSound(27);
                                    } else {
                                        playMenuSound(31);
                                        popupPage = 1;
                                        dirty = true;
                                    }
                                    Camera.clearKey(6);
                                }
                                // Key 18 while a popup is open is swallowed without leaving.
                                if (Camera.isKeyPressed(18)) {
                                    if (popupPage > 0) {
                                        Camera.clearKey(18);
                                    } else {
                                        playMenuSound(27);
                                        // Leaving with frameReady set asks for confirmation
                                        // through a command instead of leaving at once.
                                        if (frameReady) {
                                            flagA = true;
                                            startCommand(7317, 7274, 7275);
                                        } else if (actionMode == 1) {
                                            resetFocus();
                                            actionMode = 0;
                                        }
                                    }
                                } else if (Camera.isKeyPressed(19) && actionMode == 1 && focusIndex != -1 && popupPage <= 0) {
                                    popupPage = -1;
                                    flagA = true;
                                    playMenuSound(29);
                                    enqueueEvent(focusIndex + 0, 0);
                                    Camera.clearKey(19);
                                    dirty = true;
                                }
                            }
                            jumpText();
                            break;
                        case 2:
                            if (Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                                playMenuSound(30);
                                Camera.clearKey(14);
                                dirty = true;
                            } else if (Camera.isKeyPressed(8) || Camera.isKeyPressed(1)) {
                                Camera.clearKey(8);
                                // actionMode 3 is item picking. Backing out of it moves idA back
                                // to the equipped item, searching only the visible window of up to
                                // 5 items that starts at idB, or at 0 when idB is -1.
                                if (actionMode == 3) {
                                    actionMode = 0;
                                    itemCount2 = getItemCountFor(activeSlot);
                                    if (actionMode == 0) {
                                        int itemAt = getFlagAttr(activeSlot);
                                        int startI;
                                        if (idB == -1) {
                                            startI = 0;
                                        } else {
                                            startI = idB;
                                        }
                                        // The window end is the start plus at most 5. With 3 items
                                        // and idB at -1 the search covers indices 0 to 2. If the
                                        // equipped item is outside the window, idA keeps its old
                                        // value.
                                        int left = itemCount2 - startI;
                                        int endI = (5 < left ? 5 : left) + startI;
                                        for (; startI < endI; startI++) {
                                            if (getItemAtIndex(startI) == itemAt) {
                                                idA = startI;
                                                break;
                                            }
                                        }
                                    }
                                    playMenuSound(27);
                                }
                                dirty = true;
                            } else if (Camera.isKeyPressed(10) || Camera.isKeyPressed(3)) {
                                if (itemCount2 > 1) {
                                    playMenuSound(30);
                                }
                                // idA stops at 0, and idB follows it down so the cursor stays
                                // inside the window.
                                if (idA > 0) {
                                    idA--;
                                }
                                if (idA < idB) {
                                    idB = idA;
                                }
                                dirty = true;
                                Camera.clearKey(10);
                                dirty = true;
                            } else if (Camera.isKeyPressed(12) || Camera.isKeyPressed(4)) {
                                if (itemCount2 > 1) {
                                    playMenuSound(30);
                                }
                                // idA is capped at min(5, itemCount2) - 1, so with 8 items it goes
                                // no higher than 4. idB moves up only when idA passes the last
                                // visible slot.
                                int max = Math.min(5, itemCount2);
                                if (idA < max - 1) {
                                    idA++;
                                }
                                if (idA >= idB + max) {
                                    idB = idA - max + 1;
                                }
                                dirty = true;
                                Camera.clearKey(12);
                                dirty = true;
                            } else if ((Camera.isKeyPressed(11) || Camera.isKeyPressed(5) || Camera.isKeyPressed(19)) && idA >= 0 && getFlagAttr(activeSlot) != idA) {
                                int item = getItemAtIndex(idA);
                                setEntryAt(activeSlot, item);
                                Camera.clearKey(11);
                                dirty = true;
                                playMenuSound(29);
                            }
                            // Cancelling item picking resets the window to the start before
                            // searching for the equipped item.
                            if (Camera.isKeyPressed(18)) {
                                playMenuSound(27);
                                if (actionMode == 3) {
                                    dirty = true;
                                    idB = -1;
                                    itemCount2 = getItemCountFor(activeSlot);
                                    int itemAt = getFlagAttr(activeSlot);
                                    int startI;
                                    if (idB == -1) {
                                        startI = 0;
                                    } else {
                                        startI = idB;
                                    }
                                    int left = itemCount2 - startI;
                                    int endI = (5 < left ? 5 : left) + startI;
                                    for (; startI < endI; startI++) {
                                        if (getItemAtIndex(startI) == itemAt) {
                                            idA = startI;
                                            break;
                                        }
                                    }
                                    actionMode = 0;
                                }
                            }
                            handleSelect2();
                            break;
                        case 3:
                            // a confirmed sale is carried out here
                            if (actionMode == 6 && sellPending) {
                                flagA = false;
                                sellPending = false;
                                if (mapLevel == 0) {
                                    int unitStat = getUnitStat(getCursorUnit(), 0);
                                    int gold = costOf(currentTable, unitStat) / 15;
                                    setSlotValue(shortTable, unitStat, 2);
                                    clearCommand();
                                    MapUnit.addGold(gold);
                                    playMenuSound(46);
                                    dirty = true;
                                }
                                isLoading = false;
                            }
                            updateScroll();
                            // Keys are read only when handleInput did not consume this frame and
                            // no confirmation is waiting.
                            if (!handleInput(drawFrame) && !confirmPending) {
                                if (Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                                    resetScroll();
                                    playMenuSound(31);
                                    if (actionMode == 6 && getChoiceLevel() > 0) {
                                        // A cachedRow of -1 means no row is picked yet, so the
                                        // cursor opens on the unit. Otherwise the unit's value is
                                        // released if altSortKeys already holds it, or a free
                                        // value is picked for it.
                                        if (cachedRow == -1) {
                                            int mapped = mapKeyToIndex(getCursorUnit());
                                            activeSlotIndex = getCursorUnit();
                                            frameRate = 4;
                                            drawCursor(mapped, altSortKeys[commandC] != -1 ? findSlotFor(altSortKeys[commandC], mapped, currentTable, currentTableId, false) : 0, commandC);
                                        } else {
                                            int foundIndex = findSlotByValue(altSortKeys, getUnitStat(getCursorUnit(), 0));
                                            if (foundIndex >= 0) {
                                                releaseSlot(foundIndex);
                                                player.completeAction();
                                                drawTable();
                                                computeScrollWindowStart(getChoiceLevel());
                                                rebuildQueue();
                                                dirty = true;
                                            } else {
                                                int picked = pickValue();
                                                if (picked != -1) {
                                                    drawTable();
                                                    short sortKey = altSortKeys[picked];
                                                    short[][] table = currentTable;
                                                    int tableId = currentTableId;
                                                    commandC = findSlotFor(sortKey, cachedRow, table, tableId, false);
                                                    computeScrollWindowStart(getChoiceLevel());
                                                    rebuildQueue();
                                                }
                                            }
                                        }
                                        // boardCopy is refreshed from altSortKeys after each
                                        // change. The copy length follows boardCopy, so
                                        // altSortKeys must be at least that long.
                                        System.arraycopy(altSortKeys, 0, boardCopy, 0, boardCopy.length);
                                    }
                                    commitSelection();
                                } else if (Camera.isKeyPressed(19)) {
                                    resetScroll();
                                    if (actionMode == 6 && getChoiceLevel() > 0 && cachedRow >= 0) {
                                        playMenuSound(29);
                                        int unitStat = getUnitStat(getCursorUnit(), 0);
                                        int slotValue = getSlotValue(shortTable, unitStat, 0);
                                        // With autoSell the sale happens at once. Otherwise the
                                        // price, cost / 15, is shown and a confirmation command is
                                        // started; sellPending carries the answer to the next
                                        // frame.
                                        if (autoSell) {
                                            setSlotFromEntry(shortTable, unitStat);
                                            clearCommand();
                                            playMenuSound(46);
                                        } else {
                                            int equipPart = getEquip(slotValue, 0);
                                            int cost = costOf(currentTable, unitStat);
                                            dirty = true;
                                            int price = cost / 15;
                                            setEquipPart(equipPart);
                                            setEquipCost(price);
                                            flagA = true;
                                            sellPending = true;
                                            startCommand(7273, 7274, 7275);
                                        }
                                    }
                                    consumeKey(19);
                                }
                            }
                            // alternate the hint text every 2.5 seconds
                            if (blinkTime + 2500L < System.currentTimeMillis()) {
                                blinkTime = System.currentTimeMillis();
                                if (commandA != 7277) {
                                    commandA = 7277;
                                } else {
                                    commandA = 7276;
                                }
                            }
                            break;
                        case 4:
                            // actionMode 5 reads held keys rather than fresh presses.
                            if (actionMode == 5) {
                                if (Camera.isKeyHeld(14) || Camera.isKeyHeld(2)) {
                                    playMenuSound(30);
                                } else if (Camera.isKeyHeld(8) || Camera.isKeyHeld(1)) {
                                    if (focusIndex == -1) {
                                        actionMode = 0;
                                        playMenuSound(27);
                                    } else {
                                        playMenuSound(30);
                                    }
                                    dirty = true;
                                } else if (!Camera.isKeyHeld(12) && !Camera.isKeyHeld(4) && !Camera.isKeyHeld(10) && !Camera.isKeyHeld(3) && Camera.isKeyPressed(18)) {
                                    if (focusIndex == -1) {
                                        actionMode = 0;
                                    }
                                    playMenuSound(27);
                                    dirty = true;
                                }
                            }
                            updateMap();
                            break;
                        case 6:
                            updateScroll();
                            if (Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                                advanceStep2();
                                Camera.clearKey(14);
                            } else if (Camera.isKeyPressed(8) || Camera.isKeyPressed(1)) {
                                if (listMode == 0) {
                                    if (--activeList < 0) {
                                        if (activeList == -1) {
                                            playMenuSound(27);
                                        }
                                        resetSelection();
                                        actionMode = 0;
                                        activeList = -1;
                                    } else {
                                        playMenuSound(30);
                                        dirty = true;
                                    }
                                } else {
                                    if (indexA >= 0) {
                                        indexA--;
                                    }
                                    if (indexA != -1) {
                                        int nextStart = blockStarts[indexA + 1];
                                        int start = blockStarts[indexA];
                                        int tail = countEqualTail();
                                        if (nextStart != start) {
                                            // When the step crosses into another block, indexA is
                                            // moved by the block size and indexB becomes the first
                                            // row of a 4-row window, never below 0.
                                            indexB = (indexA += blockSizes[activeList]) - tail - 4 < 0 ? 0 : indexA - tail - 4;
                                        } else if (tail < indexB) {
                                            indexB = tail;
                                        }
                                    }
                                    if (indexA == -1) {
                                        // Stepping back from the first entry wraps to the last
                                        // one. With a block of 6, indexA becomes 5 and indexB
                                        // becomes 2, so rows 2 to 5 show.
                                        indexB = (indexA = blockSizes[activeList] - 1) - 4 + 1 < 0 ? 0 : indexA - 4 + 1;
                                    }
                                    isLoading = false;
                                    dirty = true;
                                    if (blockSizes[activeList] > 1 || listMode != 1) {
                                        playMenuSound(30);
                                    }
                                }
                                Camera.clearKey(8);
                            } else if (Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                                // Entering a list turns the block position into a flat index by
                                // adding the sizes of the blocks before it. With sizes {2, 3} and
                                // activeList 1, indexA starts at 2.
                                if (blockSizes[activeList] > 0 && listMode == 0) {
                                    listMode = 1;
                                    indexA = 0;
                                    indexB = 0;
                                    if (activeList > 0) {
                                        for (int k = 0; k < activeList; k++) {
                                            indexA += blockSizes[k];
                                        }
                                    }
                                    isLoading = false;
                                    dirty = true;
                                } else if (listMode == 1 && activeUnit != listAIds[indexA]) {
                                    int unitId = listAIds[indexA];
                                    // Units whose flag byte is 3 cannot be made active.
                                    if (flagBytes[unitId] != 3) {
                                        activeUnit = listAIds[indexA];
                                        clearPath();
                                        buildPath();
                                        isLoading = false;
                                        dirty = true;
                                    }
                                }
                                playMenuSound(29);
                                if (listMode != 1 || activeUnit != listAIds[indexA] && getUnitState(listAIds[indexA]) != 3) {
                                    dirty = true;
                                }
                                consumeKey(11);
                            } else if (Camera.isKeyPressed(18)) {
                                playMenuSound(27);
                                consumeKey(18);
                                dirty = true;
                                if (listMode == 1) {
                                    listMode = 0;
                                    isLoading = false;
                                } else {
                                    actionMode = 0;
                                    indexA = -1;
                                    indexB = -1;
                                    activeList = -1;
                                }
                                resetScroll();
                            } else if (Camera.isKeyPressed(18)) {
                                playMenuSound(31);
                                if (actionMode == 4) {
                                    if (listMode == 1) {
                                        listMode = 0;
                                    } else {
                                        resetSelection();
                                        actionMode = 0;
                                        activeList = -1;
                                    }
                                }
                            }
                            handleConfirm();
                            break;
                        case 7:
                            updateMenu();
                            break;
                        case 8:
                            if (battleWon) {
                                if (Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                                    playMenuSound(30);
                                    // After a won battle, countA cycles through countB heroes and
                                    // wraps at both ends.
                                    if (++countA > countB - 1) {
                                        countA = 0;
                                    }
                                    Camera.clearKey(14);
                                    dirty = true;
                                    // The two arrow frames swap depending on whether the first
                                    // hero is shown.
                                    setSpriteFrame(29, 4, 6, countA == 0 ? 27 : 26);
                                    setSpriteFrame(29, 5, 6, countA == 0 ? 26 : 27);
                                } else if (Camera.isKeyPressed(8) || Camera.isKeyPressed(1)) {
                                    playMenuSound(30);
                                    if (--countA < 0) {
                                        countA = countB - 1;
                                    }
                                    Camera.clearKey(8);
                                    dirty = true;
                                    setSpriteFrame(29, 4, 6, countA == 0 ? 27 : 26);
                                    setSpriteFrame(29, 5, 6, countA == 0 ? 26 : 27);
                                    if (actionMode == 2 && actionPoints < 0) {
                                        actionPoints = 0;
                                    }
                                } else if (!Camera.isKeyPressed(12) && !Camera.isKeyPressed(4) && !Camera.isKeyPressed(10) && !Camera.isKeyPressed(3) && (Camera.isKeyPressed(11) || Camera.isKeyPressed(5))) {
                                    selectedHeroId = toHeroId(player.getItemAt(countA));
                                    // The first 8 scratch entries are zeroed, so scratch2 must
                                    // hold at least 8. Entry 1 carries the chosen hero id. The 11
                                    // listed registers are then copied from the source action to
                                    // the player.
                                    int[] registers = {2, 6, 128, 9, 8, 7, 126, 24, 12, 149, 179};
                                    for (int k = 0; k < 8; k++) {
                                        scratch2[k] = 0;
                                    }
                                    scratch2[1] = selectedHeroId;
                                    player.setParams(scratch2, 3);
                                    int source = player.getActionIndex();
                                    for (int k = 0; k < 11; k++) {
                                        player.setRegister(registers[k], MapUnit.getRegister(source, registers[k]));
                                    }
                                    player.setRouteTarget(player.getSlotFor(24));
                                    resetAction();
                                    needsRedraw2 = true;
                                    player.controller.reset();
                                    dirty = true;
                                    battleWon = false;
                                    playMenuSound(29);
                                }
                                clearActive2();
                                break;
                            }
                            if (actionMode != 0) {
                                if (Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                                    playMenuSound(30);
                                    advanceSelection(2);
                                    Camera.clearKey(14);
                                    dirty = true;
                                } else if (Camera.isKeyPressed(8) || Camera.isKeyPressed(1)) {
                                    retreatSelection(2);
                                    Camera.clearKey(8);
                                    dirty = true;
                                } else if (Camera.isKeyPressed(12) || Camera.isKeyPressed(4)) {
                                    playMenuSound(30);
                                    advanceSelection(1);
                                    Camera.clearKey(14);
                                    dirty = true;
                                } else if (Camera.isKeyPressed(10) || Camera.isKeyPressed(3)) {
                                    playMenuSound(30);
                                    retreatSelection(1);
                                    Camera.clearKey(8);
                                    dirty = true;
                                    if (actionMode == 2 && actionPoints < 0) {
                                        actionPoints = 0;
                                    }
                                } else if (Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                                    if (actionMode == 2) {
                                        int skillSet = battleItem.getSlotFor(128);
                                        if (skillSet != -1) {
                                            // actionPoints indexes the skill list of the skill
                                            // set. In mode 2 it is clamped to at least 0 after
                                            // stepping back.
                                            int skill = cellIndex[skillSet][actionPoints];
                                            int[] entry = cellTable3[skill];
                                            if (slotCounts2[skill] > 0 && actionMode == 2) {
                                                // A skill is assigned only if it has at least one
                                                // level and its entry[5] is not -1. The chosen skill
                                                // is also written to saveBuffer[11] and reflected in
                                                // equipSlots[1][0].
                                                if (entry[5] != -1) {
                                                    player.setRegister(149, entry[5]);
                                                    saveBuffer[11] = (byte) skill;
                                                    int equipValue = cellTable3[findSkillIndex(player.getSlotFor(149))][2];
                                                    equipSlots[1][0] = equipValue;
                                                    playMenuSound(29);
                                                    dirty = true;
                                                }
                                            } else {
                                                dirty = true;
                                            }
                                        }
                                    }
                                } else if (Camera.isKeyPressed(19)) {
                                    // An upgrade needs a selection, a true canUpgrade() and a
                                    // positive getCountOfTargets(). The level stops at entry[1].
                                    // Setting frameReady makes leaving ask for confirmation.
                                    if (actionPoints >= 0 && canUpgrade()) {
                                        int skillSet = battleItem.getSlotFor(128);
                                        int skill = cellIndex[skillSet][actionPoints];
                                        boolean upgraded;
                                        if (getCountOfTargets() <= 0) {
                                            upgraded = false;
                                        } else {
                                            int[] entry = cellTable3[skill];
                                            short level = slotCounts2[skill];
                                            if (level >= entry[1]) {
                                                upgraded = false;
                                            } else {
                                                slotCounts2[skill] = (short) (level + 1);
                                                player.completeAction();
                                                frameReady = true;
                                                frameSizes[actionPoints]++;
                                                upgraded = true;
                                            }
                                        }
                                        if (upgraded) {
                                            playMenuSound(29);
                                            Camera.clearKey(19);
                                            // The upgrade popup animates at the cursor. While it
                                            // runs, dirty is kept set so drawing continues.
                                            animating[3] = true;
                                            popups[3].switchState(41, true);
                                            popups[3].setPosition(cursorX, cursorY);
                                            dirty = true;
                                        }
                                    }
                                } else if (Camera.isKeyPressed(18)) {
                                    playMenuSound(27);
                                    Camera.clearKey(18);
                                    dirty = true;
                                    cancelSkillPanel();
                                    // Leaving with frameReady set starts the confirmation command
                                    // before the mode is reset.
                                    if (frameReady) {
                                        flagA = true;
                                        startCommand(7496, 7274, 7275);
                                    }
                                    actionMode = 0;
                                    clearPending();
                                    showDetails = false;
                                } else if (Camera.isKeyPressed(6)) {
                                    if (actionMode == 2) {
                                        showDetails = !showDetails;
                                        playMenuSound(31);
                                    }
                                    Camera.clearKey(6);
                                    dirty = true;
                                }
                            }
                            updateSkillPanel();
                            break;
                        default:
                            break;
                    }

                    // The key of the script step just passed is consumed, so it does not fire
                    // again next frame. This reads entry countD - 1, which exists once a step has
                    // been passed.
                    if (isPendingAction() && scriptTable[activeIndex][countD - 1] < 0 && scriptTable[activeIndex][countD - 1] > -1000 && Camera.isKeyPressed(scriptTable[activeIndex][countD - 1] * -1)) {
                        consumeKey(scriptTable[activeIndex][countD - 1] * -1);
                    }
                }
            }
            // A pending refresh becomes a full redraw for the next draw.
            if (refreshPending) {
                refreshPending = false;
                flagA = true;
            }
        } else if (state == 1) {
            // During a script, the panel is redrawn every frame.
            if (isPendingAction()) {
                dirty = true;
            }
            if (dirty || flagA) {
                drawHeader();
            }
            if (dirty || backgroundDirty || flagA) {
                int oldDe = drawFrame;
                if (Actor.debugFlag) {
                    drawLayer(30);
                } else {
                    drawLayer(20);
                }
                // The two side frames shift by cursorOffset in opposite directions.
                drawFrameRegion(1282, 1, layoutOffsets[4] - cursorOffset, layoutOffsets[5], -1, -1, false, false, false, true);
                drawFrameRegion(1282, 2, layoutOffsets[8] + cursorOffset, layoutOffsets[9], -1, -1, false, false, true, true);
                int rowX = layoutOffsets[12];
                int count = getChunkLength(cursorRow);
                int cellType = getCellType();
                int infoId = cellInfo[cellType][5];
                // Bit 0x100 of drawFrame chooses between one header label for the current cell
                // (bit clear) and labels under every cell (bit set).
                if ((oldDe & 0x100) == 0 && infoId != -1) {
                    getString(infoId);
                    canvas.setClip(68, -15, 104, 14);
                    drawRoundedFrame(canvas, 68, -15, 104, 14, 5275551, 200, 1, 7380927);
                    drawStatusBar(120, -12, 104, 14, 104, 1, 10, 17);
                    showMessageById(infoId);
                }
                int selIcon = 0;
                int selX = 0;
                int selY = 0;
                // positions of the locked cells, drawn over afterwards
                int[] locked = new int[count << 1];
                for (int i = 0; i < count; i++) {
                    int rowY = layoutOffsets[13];
                    int unitSlot = getUnitSlot(cursorRow, i);
                    int shadowIcon = getUnitAttr(unitSlot, 3);
                    if (cursorCol != i) {
                        drawCellIcon(shadowIcon, rowX, rowY + 4, false);
                    }
                    int frame;
                    if (cursorCol == i) {
                        frame = 2;
                    } else {
                        frame = 0;
                    }
                    if (frame == 0) {
                        int type = getCellType();
                        // Cells not under the cursor use frame 1 while a mode is active, except in
                        // types 0 and 7, where they keep frame 0.
                        int idleFrame = (type == 0 || type == 7 ? 1 : 0) != 0 ? frame : 1;
                        if (actionMode != 0) {
                            frame = idleFrame;
                        }
                    }
                    drawCellIcon(getUnitAttr(unitSlot, frame), rowX, rowY, false);
                    int icon = getUnitAttr(unitSlot, 3);
                    if (cursorCol == i) {
                        selIcon = icon;
                        selY = rowY;
                        selX = rowX;
                    }
                    if ((oldDe & 0x100) != 0) {
                        int label = getUnitAttr(unitSlot, 5);
                        if (label != -1) {
                            int height = getSpriteHeight(getShort(frameTable, icon, 1), getShort(frameTable, icon, 0));
                            sprites2[1].setSecondaryValue(0);
                            drawText(canvas, 1, getString(label), getSpriteWidth(getShort(frameTable, icon, 1), getShort(frameTable, icon, 0)) / 2 + rowX, height / 2 + rowY, 3, 60, 0, -1);
                        }
                    }
                    if (!enabledFlags[getUnitSlot(cursorRow, i)]) {
                        locked[i << 1] = rowX;
                        locked[(i << 1) + 1] = rowY;
                    }
                    // Cells are spaced 75 pixels apart when Actor.debugFlag is set, and 36 apart
                    // otherwise.
                    rowX += Actor.debugFlag ? 75 : 36;
                }
                if (!Actor.debugFlag) {
                    int slotX = getSlotX(7);
                    int slotY = getSlotY(7);
                    int slotWidth = getSlotWidth(7);
                    int slotHeight = getSlotHeight(7);
                    Camera.setAlpha(-2013265920);
                    Camera.clipFill(canvas, slotX, slotY, slotWidth, slotHeight);
                    // The selected cell's shadow is drawn last, over the shaded slot, and only
                    // when debugFlag is off.
                    drawCellIcon(selIcon, selX, selY + 4, true);
                }
                for (int i = 0; i < count; i++) {
                    if (locked[i << 1] != 0) {
                        drawFrameRegion(1282, 33, locked[i << 1], locked[(i << 1) + 1], -1, -1, false, false, true, true);
                    }
                }
                if (actionMode > 0 && (backgroundDirty || dirty || flagA)) {
                    getSprite(535).draw(canvas, Actor.debugFlag ? 70 : 52, selX, selY, 0);
                }
                if (!Actor.debugFlag && actionMode == 0) {
                    getSprite(535).draw(canvas, 53, getSlotX(5), getSlotY(5), 0);
                }
                backgroundDirty = false;
            }
            if (dirty || flagA) {
                Camera.setScreenClip(0, 0, Camera.getFrameWidth(), Camera.getFrameHeight());
                drawLayer(21);
            }
            int cellType = getCellType();
            int markerY;
            int markerX;
            // The marker position is taken here but drawn after the panel, so it stays on top.
            if (actionMode > 0 && (dirty || flagA)) {
                drawCursorPending = true;
                markerX = getSlotX(1);
                markerY = getSlotY(1);
            } else {
                markerY = 0;
                markerX = 0;
            }
            switch (cellType) {
                case 0:
                    drawMenuPanel(menuLayout, null, drawFrame);
                    break;
                case 1:
                    // Animation of popup 3 keeps this panel redrawing even when nothing else
                    // changed.
                    if (dirty || flagA || animating[3]) {
                        canvas.setClip(8, 0, 224, 322);
                        drawLayer(22);
                        if (popupPage == -1) {
                            MapUnit hero = battleItem;
                            drawStatusBar(layoutOffsets[16], layoutOffsets[17], 0, 12, 240, 1, 6, 4116);
                            drawName(MapUnit.getStoredName());
                            nextLine();
                            nextLine();
                            setHudPosition(8, 0);
                            showMessageById(7177);
                            nextLine();
                            nextLine();
                            setHudPosition(8, 0);
                            showMessageById(7178);
                            setHudPosition(8, 6);
                            newColumn();
                            setHudPosition(2, layoutOffsets[24]);
                            setHudPosition(8, 6);
                            showMessageById(hero.getSlotFor(9));
                            nextLine();
                            nextLine();
                            setHudPosition(8, 0);
                            int progress = hero.getSlotFor(25);
                            int progressMax = hero.getSlotFor(26);
                            Font hudSprite = getSprite(535);
                            int barWidth = hudSprite.getWidth(63);
                            hudSprite.draw(canvas, 63, getLinePos(2), getLinePos(3), 0);
                            // The bar fill uses 1/256 steps. With progress 50, max 200 and width
                            // 80: (50<<8)/200 = 64, and 64*80 >> 8 = 20 pixels. progressMax must
                            // not be zero.
                            int filledWidth = (progress << 8) / progressMax * barWidth >> 8;
                            Camera.setScreenClip(getLinePos(2), getLinePos(3), filledWidth, hudSprite.getHeight(63));
                            hudSprite.draw(canvas, 64, getLinePos(2), getLinePos(3), 0);
                            Camera.setScreenClip(0, 0, Camera.getFrameWidth(), Camera.getFrameHeight());
                            hudSprite.draw(canvas, 65, getSlotX(0), getSlotY(0), 0);
                            // Hero values are held with 8 fraction bits, so shifting right by 8
                            // keeps the whole part; 1280 reads as 5.
                            int level = hero.getSlotFor(23) >> 8;
                            resetLine();
                            setPendingCount(1, level, 0);
                            String levelText = Camera.loadText(7197);
                            drawText(canvas, 1, levelText, getSlotX(0), getSlotY(0), textColors[9], textColors[6], 0, -1);
                            nextLine();
                            nextLine();
                            setHudPosition(8, 0);
                            showMessageById(7318);
                            drawStatusBar(layoutOffsets[20], layoutOffsets[21], 0, 12, 240, 1, 0, 4116);
                            nextLine();
                            nextLine();
                            resetLine();
                            int firstValue = hero.getSlotFor(29) >> 8;
                            int firstMax = hero.getSlotFor(32) >> 8;
                            drawValueText(new StringBuffer().append(Camera.formatNumber(firstValue, gameMode)).append("/").append(Camera.formatNumber(firstMax, gameMode)).toString());
                            nextLine();
                            nextLine();
                            int secondValue = hero.getSlotFor(33) >> 8;
                            int secondMax = hero.getSlotFor(36) >> 8;
                            drawValueText(new StringBuffer().append(Camera.formatNumber(secondValue, gameMode)).append("/").append(Camera.formatNumber(secondMax, gameMode)).toString());
                            setHudPosition(8, 0);
                            newColumn();
                            setHudPosition(2, layoutOffsets[28]);
                            setHudPosition(8, 6);
                            nextLine();
                            nextLine();
                            setHudPosition(8, 0);
                            nextLine();
                            nextLine();
                            setHudPosition(8, 0);
                            // The amount still needed is max minus progress, in whole units.
                            setTempValue(progressMax - progress >> 8, 0);
                            showMessageById(7330);
                            drawItemGrid();
                        }
                        canvas.setClip(0, 0, 240, 320);
                        if (popupPage != -1) {
                            switch (popupPage) {
                                case 0:
                                    break;
                                case 1:
                                    drawPageHeader();
                                    showDialog(7279, true);
                                    drawTitle();
                                    showDialog(7283, false);
                                    break;
                                case 2: {
                                    drawStatusBar(25, 94, 0, 14, 240, 1, 0, 20);
                                    drawPanel(7293, 7298, 134);
                                    drawPanel(7294, 29, 137);
                                    drawPanel(7295, 29, 135);
                                    drawPanel(7296, 7297, 133);
                                    showDialog(7292, true);
                                    drawStatusBar(25, 181, 0, 14, 240, 1, 0, 20);
                                    drawPanel(7288, 22, 31);
                                    drawPanel(7289, 22, 35);
                                    drawPanel(7290, 29, 103);
                                    drawPanel(7291, 29, 104);
                                    setHudPosition(2, 120);
                                    setHudPosition(9, 17);
                                    showMessageById(7192);
                                    setHudPosition(9, 20);
                                    nextLine();
                                    MapUnit hero = battleItem;
                                    int lineY = getLinePos(3);
                                    canvas.setClip(0, 0, 240, 320);
                                    drawIconAt(560, 25, 28, lineY);
                                    setTempValue(hero.getSlotFor(49) >> 8, 0);
                                    setHudPosition(2, 48);
                                    showMessageById(22);
                                    drawIconAt(560, 26, 65, lineY);
                                    setTempValue(hero.getSlotFor(50) >> 8, 0);
                                    setHudPosition(2, 85);
                                    showMessageById(22);
                                    drawIconAt(560, 27, 102, lineY);
                                    setTempValue(hero.getSlotFor(51) >> 8, 0);
                                    setHudPosition(2, 122);
                                    showMessageById(22);
                                    drawIconAt(560, 28, 139, lineY);
                                    setTempValue(hero.getSlotFor(52) >> 8, 0);
                                    setHudPosition(2, 159);
                                    showMessageById(22);
                                    drawIconAt(560, 29, 176, lineY);
                                    setTempValue(hero.getSlotFor(53) >> 8, 0);
                                    setHudPosition(2, 196);
                                    showMessageById(22);
                                    showDialog(7287, false);
                                    break;
                                }
                                default:
                                    // An unknown page number falls back to page 1 and draws it.
                                    popupPage = 1;
                                    drawPageHeader();
                                    showDialog(7279, true);
                                    drawTitle();
                                    showDialog(7283, false);
                                    break;
                            }
                            drawFrameRegion(1282, 31, layoutOffsets[4], layoutOffsets[5], -1, -1, false, true, false, true);
                            drawFrameRegion(1282, 32, layoutOffsets[8], layoutOffsets[9], -1, -1, false, true, false, true);
                        }
                        // dirty survives while popup 3 animates, so the next frame redraws it.
                        if (!animating[3]) {
                            dirty = false;
                        }
                    }
                    if (hasTarget() && !isPendingAction()) {
                        drawCursorPending = false;
                        if (dirty || flagA || animating[3]) {
                            // A dimming layer is laid over the panel before the HUD when a target
                            // exists.
                            Camera.setAlpha(-1157627904);
                            Camera.clipFill(canvas, 0, 0, 240, 320);
                        }
                        drawHud(canvas);
                    }
                    break;
                case 2:
                    if (dirty) {
                        drawLayer(25);
                        if (itemCount2 > 0) {
                            canvas.setClip(8, 0, 224, 322);
                            resetLine();
                            int first;
                            if (idB == -1) {
                                first = 0;
                            } else {
                                first = idB;
                            }
                            int shown = itemCount2 - first;
                            int last = first + (5 < shown ? 5 : shown);
                            int detailX = getSlotX(9);
                            int equipped = getFlagAttr(activeSlot);
                            drawStatusBar(getSlotX(8), getSlotY(8), 0, 24, 192, 1, 0, 17);
                            // All five frames are drawn every time, and slots past the number
                            // shown get the empty sprite.
                            for (int slot = 0; slot < 5; slot++) {
                                getSprite(537);
                                Font frameSprite = getSprite(560);
                                Font emptySprite = getSprite(566);
                                frameSprite.draw(Camera.backBuffer, slot + 29, getSlotX(2) + slot * 40, getSlotY(2) + 2, 0);
                                if (slot >= shown) {
                                    emptySprite.drawAnim(Camera.backBuffer, 1, 0, slot * 40 + getSlotX(2), getSlotY(2) + 2, 0);
                                }
                            }
                            for (; first < last; first++) {
                                int item = getItemAtIndex(first);
                                int itemId = getItemId(activeSlot, item, 1);
                                // The equipped item gets one marker, and the cursor item in
                                // picking mode gets another.
                                if (item == equipped || first == idA) {
                                    Font hudSprite = getSprite(535);
                                    if (item == equipped) {
                                        hudSprite.draw(Camera.backBuffer, 71, getSlotX(2) + first * 40 - 1, getSlotY(2), 0);
                                    }
                                    if (first == idA && actionMode == 3) {
                                        hudSprite.draw(Camera.backBuffer, 17, getSlotX(2) + first * 40 - 1, getSlotY(2), 0);
                                    }
                                }
                                // Details are shown for the cursor item while picking, and for the
                                // equipped item otherwise.
                                if (first == idA && actionMode == 3 || item == equipped && actionMode == 0) {
                                    int iconRow = getItemInfo(itemId, 3);
                                    Font itemSprite = getSprite(iconTable[iconRow][3]);
                                    itemSprite.setPalette(palette, iconTable[iconRow][0], 0, 0);
                                    itemSprite.setSecondaryValue(getItemInfo(itemId, 0));
                                    itemSprite.drawAnim(canvas, iconTable[iconRow][0], 0, getSlotX(1), getSlotY(1), 0);
                                    int nameText = getItemInfo(itemId, 4);
                                    int descText = getItemInfo(itemId, 1);
                                    if (first == idA) {
                                        setHudPosition(8, 10);
                                    } else if (item == equipped) {
                                        setHudPosition(8, 4);
                                    } else {
                                        setHudPosition(8, 0);
                                    }
                                    startTextBlock();
                                    setHudPosition(9, 17);
                                    showMessageById(nameText);
                                    nextLine();
                                    setHudPosition(2, detailX);
                                    setHudPosition(9, 17);
                                    showMessageById(descText);
                                    nextLine();
                                }
                            }
                            if (idA != -1 || equipped != -1) {
                                int entry = getItemSlot(activeSlot, idA != -1 ? idA : equipped);
                                if (entry != -1) {
                                    int descId = getItemAttr(entry, 21);
                                    // Both bonuses are attribute times hero value with 8 fraction
                                    // bits, and they are shifted again when shown.
                                    int firstBonus = getItemAttr(entry, 7) * battleItem.getSlotFor(131) >> 8;
                                    int secondBonus = getItemAttr(entry, 6) * battleItem.getSlotFor(132) >> 8;
                                    int itemValue = battleItem.getItemValue(entry);
                                    if (descId != -1) {
                                        drawStatusBar(getSlotX(10), getSlotY(10), 0, 20, 224, 1, 4, 4113);
                                        showMessageById(descId);
                                        setHudPosition(7, 1);
                                        setHudPosition(8, 0);
                                        nextLine();
                                        setTempValue(itemValue >> 8, 0);
                                        showMessageById(7221);
                                        nextLine();
                                        setTempValue(firstBonus >> 8, 0);
                                        setTempValue(secondBonus >> 8, 1);
                                        showMessageById(7222);
                                    }
                                }
                            }
                        }
                        dirty = false;
                    }
                    break;
                case 3:
                    drawMenuPanel(shortTable, altSortKeys, drawFrame);
                    break;
                case 4:
                    drawMapSprites();
                    break;
                case 6:
                    drawUnitList();
                    break;
                case 7:
                    drawMenuPanel(shortTable, altSortKeys, drawFrame);
                    break;
                case 8:
                    drawSkillPanel();
                    break;
                default:
                    break;
            }
            canvas.setClip(0, 0, 240, 320);
            // The marker is drawn after every panel and only in frames that asked for it.
            if (actionMode > 0 && drawCursorPending) {
                getSprite(535).draw(canvas, 54, markerX, markerY, 0);
                drawCursorPending = false;
            }
            if (!hasTarget() && screenId != 21) {
                drawSoftKeys();
            }
            // Frame flags are cleared only after drawing, except dirty while popup 3 animates.
            runSection(state);
            flagA = false;
            if (!animating[3]) {
                dirty = false;
            }
            backgroundDirty = false;
        } else if (state == 5) {
            flagA = true;
            dirty = true;
            backgroundDirty = true;
            isLoading = false;
            if (!isFlagSet(16)) {
                reloadScreen();
            }
        }
    }
}
