package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {
    public static int flags;
    public static int itemFlags;
    public static int[] countBuffer;
    public static int frameTime;
    public static int flagTimer;
    public static int mapLevel;
    public static int priceRate;
    public static short[] gridCounts;
    public static boolean introDone;
    public static MapUnit player;
    public static boolean dialogShown;
    public static boolean backgroundDirty;
    public static Font[] sprites2;
    public static int[] edgeCounts;
    public static int[][] enemyTable;
    public static byte activeSlot3;
    public static byte queueTail;
    public static GameObject dialogBox;
    private static short[] overlayOffset;
    public static String dialogTextA;
    public static String dialogTextB;
    private static short[] dialogMetaA;
    private static short[] dialogMetaB;
    public static CanvasPainter canvas;
    public static short[] effectKinds;
    public static boolean needsRedraw;
    public static int[][] actionTable;
    public static boolean isLoading;
    public static int[][] tileInfo;
    public static short[][] cellShorts;
    public static short[][] queueEntries;
    public static short[][] shortTable;
    public static short[] altSortKeys;
    public static short[] slotCounts2;
    public static int[] colorPalette;
    public static int[][] panelLayout;
    public static int cameraTargetY;
    public static int viewOriginX;
    public static int pageIndex;
    public static int delayMs;
    public static int textX;
    public static int scrollOffset;
    public static int lineSpacing;
    public static int lineHeight;
    public static int currentStep;
    public static int gameMode2;
    public static int delayCounter;
    public static int actionTimer;
    public static int cursorIndex3;
    public static int currentStateId;
    public static int currentState2;
    public static int cursorY4;
    public static int currentScreen2;
    public static boolean autoSell = false;
    public static int currentState;
    public static int selectedIndex;
    public static boolean optionsDirty;
    public static boolean profileDirty;
    public static int currentIndex;
    public static byte[] entryFlags;
    public static int focusMode;
    public static int focusPrevious;
    public static Animator activeGroup;
    public static int cooldownB2;
    public static boolean soundOn;
    public static int anchor;
    public static boolean animating2;
    public static int defaultEntry;
    public static int nameSlot;
    private static int[][] fallbackTable;
    public static int[] lookup;
    public static boolean soundEnabled;
    public static boolean musicOn;
    public static short[] shapeTable4;
    public static short[] saveSlots;
    public static short[] pathBuffer2;
    private static byte[] flagBytes;
    public static int frameRate;
    public static int cachedRow;
    public static int cursorPos;
    public static int listOffset;
    public static boolean confirmPending;
    public static int currentTableId;
    private static short[][] currentTable;
    public static int activeSlotIndex;
    public static boolean listChanged;
    public static boolean selectionMade;
    public static int actionMode;
    public static boolean panelsPending;
    public static short[][][] animFrames3;
    public static Font[] buttons;
    public static short[][] animOutput;
    public static int fadeState;
    public static boolean pendingConfirm;
    public static int skippedIndex;
    public static int bufferedY;
    public static int layoutSet;
    public static int layoutItem;
    public static boolean animLooping;
    public static int animEventCount;
    public static byte[] slotStates;
    public static int activeIndex;
    public static boolean newProfile;

    private static boolean handleActionInput() {
        updateScroll();
        // The load flag is consumed once, and only on screens 7273 and 7484. listChanged and
        // animating2 are then cleared whatever mapLevel and itemFlags hold.
        if (isLoading && (currentScreen2 == 7273 || currentScreen2 == 7484)) {
            isLoading = false;
            if (mapLevel == 0) {
                if ((itemFlags & 0x4) != 0) {
                    // queueEntries holds only the rows from listOffset on, so the cursor is made
                    // relative here. altSortKeys below is indexed by the absolute cursorPos.
                    finishBattleUnit(shortTable, queueEntries[cursorPos - listOffset][0]);
                    advanceCurrent();
                    playMenuSound(46);
                } else if ((itemFlags & 0x8) != 0) {
                    boolean bought = false;
                    short[] item = cellShorts[queueEntries[cursorPos - listOffset][0]];
                    short[][] party = shortTable;
                    int cost = computeCost(item);
                    // Gold is checked before anything is copied. A short balance leaves bought
                    // false and the list unchanged, with no message.
                    int price = getLevelAt(cost, 8);

                    if (MapUnit.getGold() >= price) {
                        copyNine(item, pathBuffer2);
                        // pathBuffer2 is shared scratch. This first copy serves only the capacity
                        // check; on failure message 7260 is shown and nothing is charged.
                        if (!canAttack(party, pathBuffer2, 24)) {
                            showMessage(7260);
                            bought = false;
                        } else {
                            short itemIndex = queueEntries[cursorPos - listOffset][0];
                            short[][] items = cellShorts;
                            int rate = priceRate;
                            // The item is copied again and element 5 is set to 1 before the charge
                            // is computed. The amount spent therefore comes from this copy and
                            // priceRate, not from price above. updateCooldown runs on the list
                            // entry before any gold is spent.
                            copyNine(items[itemIndex], pathBuffer2);
                            pathBuffer2[5] = 1;
                            updateCooldown(items, itemIndex, 0);
                            MapUnit.spendGold(scaledAmount(rate, computeCost(pathBuffer2), 8));
                            applyDamage(party, 2, pathBuffer2, 26);
                            bought = true;
                        }
                    }
                    if (bought) {
                        advanceCurrent();
                    }
                }
            }
            listChanged = true;
            animating2 = false;
        }
        // handleInput gets the first chance at the keys. The confirm keys below act only when it
        // did not consume them and no confirmation is pending.
        boolean handled = handleInput(0);
        if (!handled) {
            if (!confirmPending && (Camera.keyPressed(11) || Camera.keyPressed(5) || Camera.keyPressed(19))) {
                playMenuSound(31);
                if (actionMode == 6 && getChoiceLevel() > 0) {
                    // cachedRow -1 means no row is held, so the cursor opens on the current row.
                    // An altSortKeys value of -1 marks an empty slot and gives world index 0.
                    if (cachedRow == -1) {
                        int cursorIndex = mapKeyToIndex(cursorPos - listOffset);
                        activeSlotIndex = cursorPos - listOffset;
                        frameRate = 4;
                        int worldIndex = altSortKeys[cursorPos] != -1 ? findWorldIndex(altSortKeys[cursorPos], cursorIndex, currentTable, currentTableId, false) : 0;
                        drawCursor(cursorIndex, worldIndex, cursorPos);
                    } else if ((itemFlags & 0x4) != 0) {
                        short bestIndex = queueEntries[cursorPos - listOffset][0];
                        short entryId = queueEntries[cursorPos - listOffset][0];
                        boolean listed = containsId(altSortKeys, entryId);
                        // With autoSell on, an entry absent from altSortKeys is finished at once
                        // instead of being selected.
                        if (!autoSell || listed) {
                            updateBounds(shortTable, bestIndex, 4);
                            selectionMade = true;
                            if (listed) {
                                currentStep = 0;
                            } else {
                                currentStep = 0;
                            }
                        } else {
                            finishBattleUnit(shortTable, bestIndex);
                            advanceCurrent();
                            resetScroll();
                        }

                    } else if ((itemFlags & 0x8) != 0) {
                        updateBounds(cellShorts, queueEntries[cursorPos - listOffset][0], 8);
                        currentStep = 0;
                    }
                }
                // The confirm key counts as handled even when actionMode or the choice level lets
                // nothing happen.
                handled = true;
            }
        }
        return handled;
    }

    private static void resetShortTables() {
        if (shortTable != null) {
            rebuildBlocks(shortTable, 2);
        }
        if (altSortKeys != null) {
            // -1 marks an empty entry, which the cursor code treats as having no world index.
            // altSortKeys must hold at least 10 entries.
            for (int i = 0; i < 10; i++) {
                altSortKeys[i] = -1;
            }
        }
    }

    public static int findTileRow() {
        short[][] table = shortTable;
        int count = getPartyCount(2);
        for (int i = 0; i < count; i++) {
            short tile = table[i][0];
            // Rows whose tile is -1 are empty and skipped. Returns the first matching row, or -1
            // when none matches.
            if (tile != -1 && tileInfo[tile][4] == 12) {
                return i;
            }
        }
        return -1;
    }

    private static void resetSlotCounts() {
        if (slotCounts2 != null) {
            // -1 marks an unused slot, and computeFreeBudget adds only positive counts, so cleared
            // slots cost nothing. The array must hold at least 36 entries.
            for (int i = 0; i < 36; i++) {
                slotCounts2[i] = -1;
            }
        }
    }

    private static int computeFreeBudget() {
        // stats[127] is scaled by 256 and shifted to whole units before the positive slot counts
        // are subtracted. Example: 2816 >> 8 = 11, and with counts 3 and 2 the result is 6. The
        // result is negative when the slots use more than the budget.
        int budget = player.stats[127];
        int used = 0;
        for (int i = 0; i < slotCounts2.length; i++) {
            if (slotCounts2[i] > 0) {
                used += slotCounts2[i];
            }
        }
        budget >>= 8;
        used = budget - used;
        return used;
    }

    private static void copyPaletteSlot2() {
        colorPalette[2] = colorPalette[0];
    }

    private static void copyPaletteSlot3() {
        colorPalette[3] = colorPalette[1];
    }

    private static void addPaletteSlot() {
        colorPalette[3] += colorPalette[5];
    }

    private static void resetCountBuffer() {
        // A new array replaces the old one, so any other holder of the previous array keeps its
        // counts.
        countBuffer = null;
        countBuffer = new int[6];
        for (int i = 0; i < 6; i++) {
            countBuffer[i] = 0;
        }
    }

    private static void drawTextPanels() {
        if (panelsPending) {
            // Layout type 1 draws the button with its last argument false; every other type passes
            // true.
            switch (panelLayout[0][0]) {
                case 1:
                    drawButton(panelLayout[0][19], panelLayout[0][20], panelLayout[0][21], panelLayout[0][18], true, false);
                    break;
                default:
                    drawButton(panelLayout[0][19], panelLayout[0][20], panelLayout[0][21], panelLayout[0][18], true, true);
                    break;
            }
            drawTextPanel(null, null, null, 0, panelLayout[0][26], panelLayout[0][27], panelLayout[0][28], panelLayout[0][25], true);
            drawTextPanel(null, null, null, 0, panelLayout[0][11], panelLayout[0][12], panelLayout[0][17], panelLayout[0][10], true);
        }

        // Cleared even when nothing was pending, so the panels draw once per request.
        panelsPending = false;
    }

    private static void loadButtons() {
        // The resource is opened before the sprite lookups and flushed after. Only empty slots are
        // filled, so repeated calls keep sprites already loaded.
        Camera.loadResource("/5");
        if (buttons[0] == null) {
            buttons[0] = loadRecord(0, true, true);
        }
        if (buttons[1] == null) {
            buttons[1] = getSprite(0, 536);
        }
        if (buttons[2] == null) {
            buttons[2] = getSprite(0, 560);
        }
        if (buttons[3] == null) {
            buttons[3] = getSprite(0, 566);
        }
        Camera.flush();
    }

    private static void drawAnimatedItems() {
        if (animLooping) {
            short[] items = effectKinds;
            int set = layoutSet;
            int selected = currentStep;
            int count = effectKinds.length;
            for (int i = 0; i < count; i++) {
                // animOutput holds two arrays per entry: the frame at 2i and the label at 2i + 1.
                int frameIndex = i << 1;
                int labelIndex = (i << 1) + 1;
                if (animOutput[frameIndex] != null) {
                    short frameOverride = -1;
                    short labelOverride;
                    int row = (i << 1) + 1;
                    if (selected == i) {
                        frameOverride = animFrames3[set][row][10];
                        labelOverride = animFrames3[set][row][15];
                    } else {
                        labelOverride = animFrames3[set][row][14];
                    }
                    // Frames and labels are copied so the element 8 overrides do not alter the
                    // shared animOutput arrays. The selected entry takes columns 10 and 15 of its
                    // row, others only column 14; a negative value means no override.
                    short[] frame = new short[animOutput[frameIndex].length];
                    for (int k = 0; k < animOutput[frameIndex].length; k++) {
                        frame[k] = animOutput[frameIndex][k];
                    }
                    if (frameOverride >= 0) {
                        frame[8] = frameOverride;
                    }
                    updateSprite(frame, 0, 0);
                    // The entry at skippedIndex keeps its frame but gets no label.
                    if (skippedIndex != i) {
                        short[] label = new short[animOutput[labelIndex].length];
                        for (int k = 0; k < animOutput[labelIndex].length; k++) {
                            label[k] = animOutput[labelIndex][k];
                        }
                        if (labelOverride >= 0) {
                            label[8] = labelOverride;
                        }

                        drawFrame(items[i], label, 0);
                    }
                }
            }
        } else {
            short[] items = effectKinds;
            int set = layoutSet;
            int item = layoutItem;
            int selected = currentStep;
            int count = effectKinds.length;
            int first = bufferedY;
            int visibleCount = animEventCount;
            short itemHeight = animFrames3[set][item][9];
            short itemGap = animFrames3[set][item][10];
            // number of entries, hidden ones included, needed to fill the visible rows
            int span = 0;
            int shown = 0;
            // entryFlags is read here without wrapping, from first + 1 onward, so it must extend
            // to first + span.
            while (shown != visibleCount) {
                span++;
                if ((entryFlags[first + span] & 0x2) == 0) {
                    shown++;
                }
            }
            // Scroll markers show only in state 8, and only when entries lie beyond either end of
            // the window.
            if ((bufferedY + visibleCount < items.length || bufferedY > 0) && currentState == 8) {
                drawPanel(2, 6, 18, 0);
                drawPanel(2, 7, 18, 0);
            }
            int hiddenCount = 0;
            for (int i = 0; i < (count < span ? count : span); i++) {
                if ((entryFlags[(first + i) % count] & 0x2) != 0) {
                    hiddenCount++;
                } else {
                    int index = (first + i) % count;
                    // The whole list is shifted up by the rows scrolled past plus the hidden rows
                    // met so far. Example: first 3, one hidden, height 20 and gap 4 give -96.
                    int offsetY = -((first + hiddenCount) * (itemHeight + itemGap));
                    int labelIndex;
                    int frameIndex;
                    // animOutput holds blocks of count arrays. Frames for normal, selected and
                    // 0x4-flagged entries start at 0, count and 2 * count, and labels start at 4 *
                    // count, 5 * count and 6 * count. Example: with count 5, selected index 2 uses
                    // frame 7 and label 27.
                    if (selected == index) {
                        labelIndex = count * 5 + index;
                        frameIndex = index + count;
                    } else if ((entryFlags[index] & 0x4) != 0) {
                        labelIndex = count * 6 + index;
                        frameIndex = index + (count << 1);
                    } else {
                        labelIndex = (count << 2) + index;
                        frameIndex = index;
                    }
                    // Entries flagged 0x4 are not drawn in states 31 and 32.
                    if ((entryFlags[first + i] & 0x4) == 0 || currentState != 31 && currentState != 32) {
                        updateSprite(animOutput[frameIndex], 0, offsetY);
                        if (skippedIndex != index) {
                            String text = items[index] >= 0 ? Camera.getString(items[index]) : Camera.getString(26);
                            selectOnCursor(0, items[index]);
                            // Flag 0x10 draws a button row, and flag 0x8 draws centered text with
                            // sprite 549 only while that entry is selected. All other entries draw
                            // their stored label.
                            if ((entryFlags[first + i] & 0x10) != 0) {
                                drawButtonRow(items[index], 0, textX, animOutput[labelIndex][3] + offsetY, lineHeight, currentStep == i);
                            } else if ((entryFlags[first + i] & 0x8) != 0 && currentStep == i) {
                                drawCenteredWith(canvas, text, sprites2[0], textX, animOutput[labelIndex][3] + offsetY, lineHeight, lineSpacing, currentStep == i, getSprite(0, 549));
                            } else {
                                drawFrame(items[index], animOutput[labelIndex], offsetY);
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean hasActiveEntry() {
        return activeIndex >= 0;
    }

    private static boolean updateInputState() {
        boolean handled = false;

        // find the highest pressed key, -1 when none
        int pressedKey = -1;
        // Both scans walk down from jumpThreshold - 1, so pressedKey ends as the highest pressed
        // key index. With frame buffers, a key counts only when its state is exactly 1.
        if (DisplayConfig.useFrameBuffers) {
            pressedKey = Camera.jumpThreshold;
            while (--pressedKey >= 0 && Camera.keyStates[pressedKey] != 1) {
            }
        } else if (Camera.keyMask != 0) {
            pressedKey = Camera.jumpThreshold;
            while (--pressedKey >= 0 && (Camera.keyMask & 1 << pressedKey) == 0) {
            }
        }
        // key sequences that toggle bits of flags once fully entered
        if (pressedKey >= 0) {
            // lookup[code] is how far sequence code has been entered. A matching key advances it
            // and any other key restarts it from the first element. It is reset on completion, so
            // it is always below the sequence length when used as an index. Progress changes only
            // on frames where some key is down.
            for (int code = 0; code < fallbackTable.length; code++) {
                if (Camera.keyPressed(fallbackTable[code][lookup[code]])) {
                    lookup[code]++;
                } else {
                    lookup[code] = 0;
                }
                if (fallbackTable[code].length == lookup[code]) {
                    if (code == 20) {
                        // Completing sequence 20 clears every flag bit, including those set by the
                        // other sequences.
                        flags = 0;
                    } else if (code == 5 || code == 0 || code == 9 || code == 11) {
                        flags ^= 1 << code;
                    } else if (code == 13) {
                        // Turning bit 13 on also sets bits 0x100 and 0x400. Turning it off leaves
                        // those two set.
                        flags ^= 1 << code;
                        if ((flags & 1 << code) != 0) {
                            flags |= 0x100;
                            flags |= 0x400;
                        }
                    } else if (code == 16) {
                        if ((flags & 1 << code) != 0) {
                            flags &= ~(1 << code);
                        } else {
                            flags |= 1 << code;
                        }
                    } else if (code == 19) {
                        // flagTimer restarts from 0 each time this sequence is completed, even
                        // when the bit is already set.
                        flags |= 1 << code;
                        flagTimer = 0;
                    } else if (code != 14) {
                        // Sequence 14 changes nothing. All remaining sequences only ever set their
                        // bit.
                        flags |= 1 << code;
                    }
                    lookup[code] = 0;
                }
            }
        }
        if (fadeState != 0) {
            int length = effectKinds.length;
            if (length > 0) {
                int keyUp;
                int keyDown;
                // gameMode2 selects which pair of key codes moves the selection. Each direction
                // also accepts a second code: 1 and 2, or 3 and 4.
                if (gameMode2 == 0) {
                    keyUp = 8;
                    keyDown = 14;
                } else {
                    keyUp = 10;
                    keyDown = 12;
                }
                int oldStep = currentStep;
                int itemCount = 0;
                if (currentState == 11) {
                    for (int i = 0; i < effectKinds.length; i++) {
                        if (hasItem(i)) {
                            itemCount++;
                        }
                    }
                }

                boolean movedUp;
                if (keyUp == 8 ? !Camera.keyPressed(8) && !Camera.keyPressed(1)
                        : !Camera.keyPressed(10) && !Camera.keyPressed(3)) {
                    if (keyDown == 14 ? Camera.keyPressed(14) || Camera.keyPressed(2)
                            : Camera.keyPressed(12) || Camera.keyPressed(4)) {
                        // In state 11 the move sound plays only when more than one entry passes
                        // hasItem.
                        if (currentIndex != 5 && !soundOn && (currentState != 11 || itemCount > 1)) {
                            playMenuSound(28);
                        }
                        currentStep++;
                        Camera.moveFocus(keyDown);
                    }
                    movedUp = false;
                } else {
                    if (currentIndex != 5 && !soundOn && (currentState != 11 || itemCount > 1)) {
                        playMenuSound(28);
                    }
                    // Adding length - 1 before the modulo below steps back one entry with
                    // wrap-around. With 5 entries, 0 becomes 4.
                    currentStep += length - 1;
                    Camera.moveFocus(keyUp);
                    movedUp = true;
                }
                int startStep = currentStep %= length;
                // skip entries that cannot be selected
                while (((entryFlags[currentStep] & 0x6) != 0 || (entryFlags[currentStep] & 0x7) != 0)
                        && (currentStep = (currentStep + (movedUp ? length - 1 : 1)) % length) != startStep) {
                }
                int hidden = 0;
                if (currentStep <= bufferedY) {
                    bufferedY = currentStep;
                } else {
                    for (int i = 0; bufferedY + i != currentStep; i++) {
                        if ((entryFlags[bufferedY + i] & 0x6) != 0
                                || (entryFlags[bufferedY + i] & 0x7) != 0) {
                            hidden++;
                        }
                    }
                }

                // scroll so that the selected entry is the last visible one
                if (currentStep > hidden + (bufferedY + animEventCount) - 1) {
                    bufferedY = currentStep;
                    int visible = 0;
                    while (visible < animEventCount - 1) {
                        if ((entryFlags[bufferedY] & 0x6) == 0 && (entryFlags[bufferedY] & 0x7) == 0) {
                            visible++;
                        }
                        bufferedY--;
                    }
                }
                if (oldStep != currentStep) {
                    needsRedraw = true;
                }
            }
            // Keys 10, 3, 4 and 12 change option entries in place, but only while no confirm key
            // is down and fadeState is below 2.
            if (!Camera.keyPressed(11) && !Camera.keyPressed(5) && !Camera.keyPressed(19) && fadeState < 2) {
                if (Camera.keyPressed(10) || Camera.keyPressed(3) || Camera.keyPressed(4) || Camera.keyPressed(12)) {
                    switch (effectKinds[currentStep]) {
                        case -6:
                            needsRedraw = true;
                            toggleMirror();
                            break;
                        case -3:
                        case 50:
                            needsRedraw = true;
                            toggleConnection();
                            break;
                        case 51:
                            if (musicOn) {
                                playSound(0);
                                try {
                                    if (stackContains(15)) {
                                        // Track ids are masked to the low byte, giving 0 to 255
                                        // even for a negative stored value. Audio exceptions are
                                        // dropped so that musicOn still flips.
                                        Animator.playTrack(actionTable[26][1] & 0xff);
                                    } else {
                                        Animator.playTrack(actionTable[47][1] & 0xff);
                                    }
                                } catch (Exception ignored) {
                                }
                                musicOn = false;
                            } else {
                                if (!soundEnabled) {
                                    soundEnabled = true;
                                }
                                soundEnabled = true;
                                musicOn = true;
                                playSound(0);
                                if (stackContains(15)) {
                                    try {
                                        Animator.playTrackNamed("/15", actionTable[26][1] & 0xff);
                                    } catch (Exception ignored) {
                                    }
                                    playMenuSound(26);
                                } else {
                                    try {
                                        Animator.playTrackNamed("/15", actionTable[47][1] & 0xff);
                                    } catch (Exception ignored) {
                                    }
                                    playMenuSound(47);
                                }
                            }
                            needsRedraw = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if (currentState != 32 && (entryFlags[currentStep] & 0x7) == 0) {
                if (currentIndex != 5 && !soundOn) {
                    if (Camera.keyPressed(11) || Camera.keyPressed(5) || Camera.keyPressed(19)) {
                        if (effectKinds[currentStep] == 2) {
                            playMenuSound(27);
                        } else {
                            playMenuSound(29);
                        }
                    }

                    // A pending confirmation moves fadeState to 2. At 2 the entry's action is not
                    // run in this call, and handled stays false.
                    if (pendingConfirm && fadeState < 2) {
                        fadeState = 2;
                    }
                    if (fadeState != 2) {
                        // fadeState and pendingConfirm are reset before dispatch, so an action
                        // that pushes a new screen starts with both cleared.
                        fadeState = -1;
                        pendingConfirm = false;
                        switch (effectKinds[currentStep]) {
                            case 50:
                            case 51:
                            case 196:
                            case 10:
                                needsRedraw = true;
                                popScreen();
                                break;
                            case -9:
                                selectedIndex = 0;
                                break;
                            case -10:
                                selectedIndex = 1;
                                break;
                            case -11:
                                selectedIndex = 2;
                                break;
                            case -12:
                                selectedIndex = 3;
                                break;
                            case 2:
                                switchLevel(10);
                                introDone = true;
                                break;
                            case 52:
                                needsRedraw = true;
                                // difficulty cycles 0 through 5 and wraps to 0; walls are rebuilt
                                // for the new value.
                                if (++MapUnit.difficulty >= 6) {
                                    MapUnit.difficulty = 0;
                                }
                                initWalls();
                                break;
                            case -6:
                                needsRedraw = true;
                                toggleMirror();
                                break;
                            case 1083:
                                defaultEntry = writeLevel(137);
                                pushLevel(22);
                                break;
                            case 1084:
                                defaultEntry = writeLevel(176);
                                pushLevel(22);
                                break;
                            case 1085:
                                defaultEntry = writeLevel(152);
                                pushLevel(22);
                                break;
                            case 195:
                                needsRedraw = true;
                                pushLevel(32);
                                break;
                            case 1029:
                                pushLevel(27);
                                break;
                            case 1079:
                                currentScreen2 = 1080;
                                pushLevel(21);
                                break;
                            case 199:
                                needsRedraw = true;
                                pushLevel(4);
                                break;
                            case 1025:
                                pushLevel(17);
                                break;
                            case 1026:
                                pushLevel(19);
                                break;
                            case 1130:
                                currentScreen2 = 1131;
                                pushLevel(21);
                                break;
                            case 1107:
                                needsRedraw = true;
                                autoSell = !autoSell;
                                break;
                            case 1028:
                                effectKinds = shapeTable4;
                                pushLevel(31);
                                break;
                            case 1030:
                                initLevel();
                                break;
                            case 1031:
                                currentScreen2 = 4;
                                pushLevel(21);
                                break;
                            case 1024:
                                currentScreen2 = 6;
                                pushLevel(21);
                                break;
                            case 1256:
                                selectedIndex = 0;
                                loadSection(0);
                                if (MapUnit.readSavedName(selectedIndex) == null) {
                                    defaultEntry = writeLevel(137);
                                    // append "S" until the name differs from every other used slot
                                    String name = "EDGAR";
                                    // Each append restarts the scan from slot 0, because the
                                    // longer name may now match a slot already passed. The slot at
                                    // selectedIndex and slots failing hasItem are ignored.
                                    scan:
                                    while (true) {
                                        for (int slot = 0; slot < saveSlots.length; slot++) {
                                            if (slot != selectedIndex && hasItem(slot)
                                                    && name.compareTo(MapUnit.readSavedName(slot).trim()) == 0) {
                                                name = new StringBuffer().append(name).append("S").toString();
                                                continue scan;
                                            }
                                        }
                                        break;
                                    }
                                    setSlotName(name.getBytes(), nameSlot);
                                    MapUnit.resetProfile();
                                    newProfile = true;
                                    profileDirty = true;
                                    optionsDirty = true;
                                    for (int i = 0; i < 4; i++) {
                                        slotStates[i] = 3;
                                    }
                                    flagBytes[41] = 1;
                                    startGame();
                                    // This break leaves the switch, so resetCursor runs only when
                                    // the slot already holds a name.
                                    break;
                                }
                                resetCursor();
                                break;
                            default: {
                                short savedStep = effectKinds[currentStep];
                                int step = currentStep;
                                boolean matched = false;
                                if (gridCounts != null && step < gridCounts.length && gridCounts[step] == savedStep) {
                                    anchor = step;
                                    pushLevel(28);
                                    matched = true;
                                }
                                // A match returns at once, with anchor keeping the entry's
                                // position for level 28.
                                if (matched) {
                                    return true;
                                }
                                break;
                            }
                        }
                        handled = true;
                    }
                } else {
                    if (Camera.keyPressed(19)) {
                        playMenuSound(29);
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    public static void initTargetGroup() {
        focusMode = -1;
        delayMs = 20;
        focusPrevious = 1;
        // Converts the player's world position to screen space: subtract the view origin less 120
        // and 160, then add the painter translation. Example: posX 500, viewOriginX 450 and no
        // translation give 500 - 330 = 170.
        activeGroup = new Animator(getSprite(0, 558), player.posX
                - (viewOriginX - 120) + Camera.painter.getTranslateX(), player.posY
                - (cameraTargetY - 160) + Camera.painter.getTranslateY());

        activeGroup.start(1, 1);
    }

    private static GameObject createCanvasSprite() {
        GameObject object = new GameObject();
        object.addFlags(8192);
        object.addFlags(128);
        if (object.clipRect == null) {
            object.clipRect = new short[4];
        }
        if (object.savedClip == null) {
            object.savedClip = new short[4];
        }
        // The clip covers a 240 by 320 area from the origin. The clip arrays are created only when
        // absent and are set before init.
        RectUtil.setRect(object.clipRect, 0, 0, 240, 320);
        object.init();
        return object;
    }

    private static boolean isCooldownReady() {
        return hasTarget() && cooldownB2 != 0;
    }

    private static boolean isQueueEmpty() {
        // Head equal to tail means nothing is queued.
        return activeSlot3 == queueTail;
    }

    private static int nextCursorIndex() {
        // If the next id would equal cursorIndex3, currentStateId stays as it is, so this call
        // never moves onto cursorIndex3.
        int next = wrapIndex(currentStateId + 1, 208, 223);
        if (next == cursorIndex3) {
            next = currentStateId;
        }
        currentStateId = next;
        return next;
    }

    private static boolean advanceEnemy() {
        boolean finished = true;
        // The step is counted up first. Returns true once it reaches edgeCounts for group
        // currentState2.
        cursorY4++;
        actionTimer = 0;
        int step = cursorY4;
        int group = currentState2;
        if (step < edgeCounts[group]) {
            beginEncounter(0);
            dialogShown = false;
            backgroundDirty = false;
            // delayCounter records the frame time at which this step began.
            delayCounter = frameTime;
            int row = readTableEntry(Engine.currentState2, Engine.cursorY4, 4);

            int cx = enemyTable[row][7];
            int cy = enemyTable[row][8];
            int width = enemyTable[row][10];
            int height = enemyTable[row][9];
            // The box spans the center plus or minus half the size, with halves rounded down, so
            // an odd size loses one pixel. Example: center 100 and width 61 give 70 to 130.
            int w2 = width >> 1;
            int left = cx - w2;
            int right = cx + w2;
            int h2 = height >> 1;
            int top = cy - h2;
            int bottom = cy + h2;

            // While the dialog box has a state, the box is narrowed by enemyTable[row][1] plus
            // overlayOffset[2]. It narrows from the right when flipped and from the left
            // otherwise.
            if (dialogBox.currentState >= 0) {
                final boolean flip = enemyTable[row][0] != 0;
                if (flip) {
                    final int offset = enemyTable[row][1] + overlayOffset[2];
                    right -= offset;
                } else {
                    final int offset = enemyTable[row][1] + overlayOffset[2];
                    left += offset;
                }
            }
            dialogTextB = readDialogText(readTableEntry(Engine.currentState2, Engine.cursorY4, 6));
            int styleB = enemyTable[row][16];
            boolean fitsInHeight2 = validateEntry(styleB, dialogTextB);

            dialogTextA = readDialogText(readTableEntry(Engine.currentState2, Engine.cursorY4, 3));
            int styleA = enemyTable[row][11];
            boolean fitsInHeight1 = validateEntry(styleA, dialogTextA);

            // Text B goes above text A, and each is laid out only when validateEntry accepts it.
            // Counters are reset before B and timers before A. When neither passes nothing is laid
            // out, yet the step still reports not finished.
            if (fitsInHeight2 && fitsInHeight1) {
                int split = enemyTable[row][12];
                // split / (split + 256) of the height goes to text A below middleY. Example: split
                // 256 with height 80 puts middleY 40 above bottom. Split 0 gives the whole height
                // to text B.
                int middleY = bottom - split * height / (split + 256);
                resetUnitCounters(activeSlot3, Engine.cursorY4);
                layoutWidget(dialogTextB, dialogMetaB, styleB, top, middleY, left, right);
                resetUnitTimers(activeSlot3, Engine.cursorY4);
                layoutWidget(dialogTextA, dialogMetaA, styleA, middleY, bottom, left, right);
            } else if (fitsInHeight2) {
                resetUnitCounters(activeSlot3, Engine.cursorY4);
                layoutWidget(dialogTextB, dialogMetaB, styleB, top, bottom, left, right);
            } else if (fitsInHeight1) {
                resetUnitTimers(activeSlot3, Engine.cursorY4);
                layoutWidget(dialogTextA, dialogMetaA, styleA, top, bottom, left, right);
            }
            finished = false;
        }
        return finished;
    }

}
