package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import java.lang.reflect.Array;

public final class Engine extends Camera {
    public static int activeSlot;
    public static int flags;
    private static int mapWidth;
    public static int[] blendBuffer;
    public static int subState;
    public static int mapLevel;
    public static int cinematicPhase;
    public static int frameIndex;
    public static int phase;
    public static boolean introDone;
    public static Font titleSprite;
    public static MapUnit player;
    public static Animator heroSprite;
    public static short currentScreen;
    public static int[][] equipSlots;
    private static int mapHeight;
    public static BitmapWrapper blendImage;
    public static CanvasPainter blendSource;
    public static int[][] blendCache;
    public static Font[] sprites;
    public static Font[] sprites2;
    public static GameObject[] entities2;
    public static BitmapWrapper[][] frameBitmaps;
    public static CanvasPainter canvas;
    public static boolean needsRedraw;
    public static GameObject menuScreen;
    public static boolean active;
    public static boolean battleStarted;
    public static int[] itemSlots;
    public static boolean isLoading;
    public static boolean refreshHud;
    public static int viewX;
    public static short[][] pathTable;
    public static int[][] tileInfo;
    public static short[][] animCounts;
    public static int[][] queueHead;
    public static int[][] queueItems;
    public static int[][] queueLinks;
    public static short[][] queue;
    public static int[][] cellTable3;
    public static short[][] shortTable;
    public static int lastIndex;
    public static Painter overlay;
    public static byte[] overlayColors;
    public static boolean[] enabledFlags;
    public static int gameMode;
    public static int currentLevel;
    public static int targetX;
    public static int menuCounter;
    public static int activeEntities;
    public static int cameraTargetY;
    public static int viewY;
    public static int cameraTargetX;
    public static int bufferWidth;
    public static int pausedEffectCount;
    public static int bufferHeight;
    public static int fadeRectIndex;
    public static int fadeColor;
    public static int fadeMode;
    public static int scrollStepY;
    public static int scrollStepX;
    public static int stateTimer;
    public static int redrawFrames;
    public static int[][] buttonSlots;
    public static int startParam;
    public static int entryPoint;
    public static int currentStep;
    public static boolean forceRedraw;
    public static int gameplayFrames;
    public static int targetTileX;
    public static int targetTileY;
    public static int dialogCursor;
    public static int selectedSlot;
    public static int nextState;
    public static boolean[] alertFlags = {false, false, false, false};
    public static boolean timerEventsEnabled = false;
    public static int timerEventStage = 0;
    public static int lastAreaId = -1;
    public static int blinkCounter = 0;
    public static int blinkValue = 0;
    public static int lastEquipKey = -1;
    public static boolean hudDirty = true;
    public static int lastViewPos = 0;
    public static int[] screenOffset = {0, 0, 0, 0};
    public static boolean lightDirty;
    public static int currentSection;
    public static boolean nameEntryOpen;
    public static String enteredName;
    public static int pendingMessage;
    public static boolean messageFlag;
    public static boolean skipRequested;
    public static byte[] slotStates;
    public static int menuScroll;
    public static boolean spawningEffect;
    public static int queuedState;
    public static int freezeFrames;
    public static int freezeAnimState;
    public static Animator freezeAnimator;
    public static int dialogTarget;
    public static boolean dialogLocked;
    public static boolean tutorialResumed;
    public static boolean tutorialShown;
    public static int nextSubState;
    private static boolean languageUnset;
    public static int promptTitle;
    public static int promptMessage;
    public static int promptLeftKey;
    public static int promptRightKey;
    public static String promptText;
    public static long promptDelay;
    public static int dialogType;
    private static int progressFlags;
    public static boolean soundEnabled;
    public static int exitSound;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static short[] pathBuffer2;
    public static boolean hintVisible;
    public static int hintStartTime;
    public static int hintType;
    public static boolean messageVisible;
    public static int messageStartTime;
    public static int messageTextId;
    public static boolean exitRequested;
    public static int menuIndex;
    public static boolean confirmed;
    public static Font[] hudSprites;
    public static int[] bitmapRect;
    public static int[] lastDirtyRect;
    public static int pendingPortal;
    public static boolean choiceMade;

    /**
     * Runs one event of the given game state: eventCode 0 updates the state,
     * 1 paints it, 2 enters it and 3 leaves it.
     */
    private static void handleAction(int state, int eventCode) {
        switch(state) {
        case 0:
            switch(eventCode) {
            case 0:
                if(isLoading) {
                    isLoading = false;
                    // A load at mapLevel 0 turns sound, music and vibration on and plays 47. Any
                    // other level stops music and turns all three off.
                    if(mapLevel == 0) {
                        soundEnabled = true;
                        musicEnabled = true;
                        vibrationEnabled = true;
                        playSound(47);
                    } else {
                        playMusic(-1);
                        soundEnabled = false;
                        musicEnabled = false;
                        vibrationEnabled = false;
                    }
                    setState(5);
                } else {
                    pushState(21);
                }
                break;
            case 1:
                if(needsRedraw) {
                    if(needsRedraw) {
                        canvas.setClip(0, 0, 240, 320);
                    }
                    canvas.setColor(0);
                    canvas.fillRect(0, 0, 240, 320);
                }
                break;
            case 2:
                cinematicPhase = 3;
                break;
            }
            break;

        case 1:
            switch(eventCode) {
            case 0:
                // Loading waits until stateTimer passes 72. A failed title paint resets
                // stateTimer, which delays this load.
                if(stateTimer > 72) {
                    initGame();
                    loadSprite(548);
                    initFont(0);
                    loadSprite(548);
                    currentScreen = 8;
                    loadPack(52, -1);
                    loadPack(6, -1);
                    loadPack(7, -1);
                    loadPack(8, -1);
                    loadPack(9, -1);
                    loadSprite(549);
                    loadPack(55, 1);
                    loadPack(43, 1);
                    loadPack(45, -1);
                    finishSpriteLoading();
                    currentScreen = 449;
                    loadPack(51, -1);
                    loadPack(1, -1);
                    loadPack(33, -1);
                    loadPack(37, -1);
                    loadPack(38, -1);
                    loadPack(39, -1);
                    loadPack(2, 4);
                    loadPack(26, -1);
                    loadPack(54, -1);
                    loadPack(57, -1);
                    finishPackLoading();
                    int followingState = 5;
                    byte[] languageRecord = Camera.loadRecord("LanguageFlag");
                    if(languageRecord == null) {
                        gameMode = -1;
                    } else {
                        gameMode = Camera.readInt(languageRecord, 0);
                    }

                    // No stored language yet: go to the language choice first
                    if(gameMode == -1) {
                        languageUnset = true;
                        followingState = 4;
                    }

                    soundEnabled = true;
                    musicEnabled = true;
                    vibrationEnabled = true;
                    loadPack(55, 2);
                    loadPack(12, -1);
                    loadPack(13, -1);
                    loadPack(14, -1);
                    loadPack(15, -1);
                    loadPack(16, -1);
                    loadPack(17, -1);
                    loadPack(18, -1);
                    loadPack(32, 0);
                    loadPack(44, -1);
                    nextState = 5;
                    loadPack(53, followingState);
                    setState(9);
                }
                break;
            case 1:
                try {
                    if(titleSprite == null) {
                        Camera.openResource("/7");
                        titleSprite = loadImageSprite(0, true, false);
                        Camera.closeResource();
                    }
                    if(needsRedraw) {
                        canvas.setColor(0);
                        canvas.setClip(0, 0, 240, 320);
                        canvas.fillRect(0, 0, 240, 320);
                        titleSprite.drawImage(canvas, 0, 0, 120, 160, 0);
                        needsRedraw = false;
                    }
                } catch (Exception e) {
                    stateTimer = 0;
                }
                break;
            case 2:
                Actor.initScrollBounds();
                break;
            case 3:
                titleSprite = null;
                break;
            }
            break;

        case 3:
            switch(eventCode) {
            case 0:
                // Outside a special state this screen falls back to state 5.
                if(isSpecialState()) {
                    runScriptStep();
                    flushScript();
                } else {
                    setState(5);
                }
                break;
            case 1:
                if(needsRedraw) {
                    if(needsRedraw) {
                        canvas.setClip(0, 0, 240, 320);
                    }

                    canvas.setColor(16777215);
                    canvas.fillRect(0, 0, 240, 320);
                    if(tutorialShown) {
                        paintTutorial();
                    }

                    paintOverlays(canvas);
                }
                break;
            case 2:
                setHudItem(0, false);
                break;
            }
            break;

        case 4:
            handleState4(eventCode);
            break;

        case 5:
            switch(eventCode) {
            case 0:
                if(Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                    playSound(29);
                    resetInput();
                    returnToMenu();
                }
                break;
            case 1:
                paintBackground(canvas);
                paintSoftKeys(canvas, 300, 0);
                hudSprites[0].drawFrame(canvas, 1, 0, 312, 0);
                if(refreshHud) {
                    refreshScreen();
                    refreshHud = false;
                }
                break;
            case 2:
                setSoftKeys(-1, -1, -1);
                refreshHud = true;
                resetInput();
                playSound(47);
            default:
                break;
            }
            break;

        case 6:
            switch(eventCode) {
            case 0:
                // After 60 frames this screen returns to state 0.
                if(stateTimer > 60) {
                    setState(0);
                }
                break;
            case 1:
                if(needsRedraw) {
                    canvas.setColor(0);
                    canvas.setClip(0, 0, 240, 320);
                    canvas.fillRect(0, 0, 240, 320);
                    sprites2[0].setPalette(0);
                    drawWrappedText(canvas, 0, getString(1082), 120, 160, 4099, 220, 0, -1);
                    needsRedraw = false;
                }
            }
            break;
        case 8:
            switch(eventCode) {
            case 0:
                updateMenu();
                handleMenuInput();
                break;
            case 1:
                if(paintMenuFrame()) {
                    canvas.setClip(0, 0, 240, 320);
                    paintMenuLayer(2);
                }
                paintMenuCursor();
                needsRedraw = false;
                break;
            case 2:
                resetInput();
                resetMenuState();
                openMenu(0);
                sprites2[0].resetPalette(sprites2[0].getDefaultPalette(), -1);
                playSound(47);
                break;
            case 3:
                playMusic(47);
                break;
            case 5:
                playSound(47);
                break;
            }
            break;
        case 9:
            try {
                handleState9(eventCode);
            } catch (Exception e) {
                // ignored: the state keeps running
            }
            break;
        case 10:
            switch(eventCode) {
            case 0:
                if(++gameplayFrames > 4) {
                    introDone = true;
                }

                if(Camera.isKeyPressed(19)) {
                    pauseGame();
                    clearKey(19);
                    playSound(27);
                } else if(freezeFrames != 0) {
                    if(freezeFrames > 0) {
                        --freezeFrames;
                    }

                    // Paused effects take priority. The freeze animator only advances when no
                    // effects are paused.
                    if(pausedEffectCount > 0) {
                        updateFreezeEffect();
                    } else if(freezeAnimState > 0) {
                        freezeAnimator.advance(Camera.frameTime);
                        if(freezeAnimator.isFinished()) {
                            freezeAnimator = null;
                            freezeAnimState = -1;
                            if(freezeFrames < 0) {
                                freezeFrames = 0;
                            }
                        }
                    }

                    if(scrollStepX != 0 || scrollStepY != 0) {
                        updateScrolling();
                    }

                    if(player.effectObject != null) {
                        player.effectObject.update();
                    }
                } else {
                    boolean specialState = isSpecialState();
                    int timerExpired = 0;
                    // frameIndex counts down once per update, and tickTimer runs when it reaches
                    // zero or below.
                    if(--frameIndex <= 0) {
                        tickTimer();
                        timerExpired = 1;
                    }

                    // After timer events are enabled, the first expiry only arms the stage, so
                    // onTimerExpired runs from the second expiry onward.
                    if(timerExpired != 0 && timerEventsEnabled) {
                        if(timerEventStage == 1) {
                            onTimerExpired();
                        } else {
                            timerEventStage = 1;
                        }
                    }

                    alertFlags[2] = false;
                    // Integer halving: a stat 32 of 101 gives 50, so a stat 29 of exactly 50
                    // raises no alert.
                    if(player != null && player.getStat(29) < player.getStat(32) / 2) {
                        alertFlags[2] = true;
                    }

                    int[][] slots = Engine.buttonSlots;
                    int firstSlot = slots[0][0];
                    // A blink starts from the first button slot's value only when no blink is
                    // running.
                    if(blinkValue == 0 && blinkCounter == 0) {
                        blinkValue = firstSlot;
                    }

                    int blinkLength = getSprite(slots[0][4]).getAnimLength(blinkValue, 0);
                    // After twice the animation length the highlight is cleared and the blink
                    // ends. Before that, the highlight is switched off on multiples of the length
                    // after the first cycle, or at length-1.
                    if(blinkCounter > blinkLength << 1) {
                        setHighlight(0);
                        blinkCounter = 0;
                        blinkValue = 0;
                    } else if(blinkValue != 0) {
                        if(blinkCounter > blinkLength && blinkCounter % blinkLength == 0 || blinkCounter == --blinkLength) {
                            setHighlight(0);
                        } else {
                            setHighlight(blinkValue);
                        }

                        ++blinkCounter;
                    }

                    for(int index = 0; index < 32; ++index) {
                        Actor effect = getEffect(index);
                        if(getEffectType(index) != 0 && effect != null) {
                            // Effect value 6 is 0 while the effect still follows its actor. When
                            // the actor finishes, the effect is detached once and the actor
                            // released. From then on the entry ages in value 4.
                            if(getEffectValue(index, 6) == 0) {
                                if(effect.isDone()) {
                                    setEffectValue(index, 6, 1);
                                    effect.release();
                                }
                            } else {
                                int age = getEffectValue(index, 4);
                                // From age 6 on, values 0, 1 and 3 are reset to the base values
                                // each frame. At age 24 the entry is removed, so a detached effect
                                // lives 24 updates.
                                if(age >= 6) {
                                    int baseValue1 = getEffectBase(index, 1);
                                    int baseValue3 = getEffectBase(index, 3);
                                    int baseValue5 = getEffectBase(index, 5);
                                    setEffectValue(index, 0, baseValue1);
                                    setEffectValue(index, 1, baseValue3);
                                    setEffectValue(index, 3, baseValue5);
                                }

                                if(age >= 24) {
                                    removeEffect(index);
                                } else {
                                    setEffectValue(index, 5, 255);
                                    if(age >= 24) {
                                        setEffectValue(index, 5, 0);
                                        if(age < 24) {
                                            setEffectValue(index, 5, age * -255 / 24);
                                        }
                                    }

                                    // Entries never pass age 23, so rise is always 3. For example,
                                    // at age 23, -46/100 truncates to 0, giving 3. Value 2
                                    // therefore drops by 3 each update.
                                    int rise = 1;
                                    if(age < 100) {
                                        rise = age * -2 / 100 + 3;
                                    }

                                    setEffectValue(index, 2, getEffectValue(index, 2) - rise);
                                    age++;
                                    setEffectValue(index, 4, age);
                                }
                            }
                        }
                    }

                    // Count down every queued entry, then pop the expired ones from the head
                    for(int queueIndex = 0; queueIndex < queueHead.length; ++queueIndex) {
                        // Each queue is circular: queueLinks[q][0] and [1] are the head and tail
                        // slots, queueHead[q][2] is the capacity, and slot entry+3 of an item is
                        // its remaining frame count.
                        int capacity = queueHead[queueIndex][2];
                        int entry = queueLinks[queueIndex][0];
                        int lastEntry = queueLinks[queueIndex][1];
                        if(entry != -1) {
                            int reachedEnd = 0;
                            do {
                                queueItems[queueIndex][entry + 3] = queueItems[queueIndex][entry + 3] - 1;
                                // Walk from head to tail inclusive, so every live entry loses
                                // exactly one frame per update.
                                if(entry == lastEntry) {
                                    reachedEnd = 1;
                                } else {
                                    entry = nextQueueIndex(entry, capacity);
                                }
                            } while(reachedEnd == 0);

                            int popped;
                            int head;
                            int tail;
                            // Pop from the head only while the head entry has run out. This stops
                            // at the first entry still counting, or after popping the entry that
                            // was both head and tail.
                            do {
                                popped = 0;
                                head = queueLinks[queueIndex][0];
                                tail = queueLinks[queueIndex][1];
                                if(queueItems[queueIndex][head + 3] <= 0) {
                                    popQueue(queueIndex);
                                    popped = 1;
                                }
                            } while(head != tail && popped != 0);
                        }
                    }

                    updateEnemies();
                    updateItems();
                    int area = getArea(activeSlot);
                    int areaId = getAreaId(activeSlot, area, 1);
                    // HUD slot 2 is rebuilt only when the area id changes. lastAreaId starts at -1
                    // so the first update always fills it.
                    if(areaId != lastAreaId) {
                        lastAreaId = areaId;
                        hudDirty = true;
                        int areaValue = getAreaValue(lastAreaId, 2);
                        equipSlots[2][3] = pathTable[areaValue][1];
                        equipSlots[2][0] = pathTable[areaValue][0];
                    }

                    int equipKey = getEquipKey();
                    // HUD slots 0 and 1 are rebuilt only when the equipment key changes.
                    // lastEquipKey starts at -1 so the first update fills them.
                    if(equipKey != lastEquipKey) {
                        lastEquipKey = equipKey;
                        hudDirty = true;
                        int secondStat = MapUnit.statAt(lastEquipKey, 8);
                        int firstStat = MapUnit.statAt(lastEquipKey, 6);
                        equipSlots[0][3] = MapUnit.iconTable[firstStat][1];
                        equipSlots[0][0] = MapUnit.iconTable[firstStat][0];
                        equipSlots[1][3] = MapUnit.iconTable[secondStat][1];
                        int cellValue = player.getStat(149);
                        equipSlots[1][0] = cellTable3[getCellIndex(cellValue)][2];
                    }

                    updateQuests();
                    int softKeyLeft = 19;
                    int softKeyCenter = -1;
                    // Soft key choice: during a special state before the battle starts, key 18 or
                    // a skip request starts it. After that, the centre key shows the dialog target
                    // only while a dialog is waiting and not locked.
                    if(specialState && !battleStarted) {
                        if(Camera.isKeyPressed(18) || skipRequested) {
                            playSound(29);
                            battleStarted = true;
                            lightDirty = true;
                            skipRequested = false;
                        }

                        softKeyLeft = 12;
                    } else if(specialState) {
                        softKeyLeft = 17;
                        if(isDialogWaiting() && !dialogLocked) {
                            softKeyCenter = dialogTarget;
                        }
                    } else if(!isCutscene() && getProgress(2) >= 3) {
                        if(isTraining() && (getTileValue(targetTileX, targetTileY, 4) == 7 || getTileValue(targetTileX, targetTileY, 4) == 6 || getTileValue(targetTileX, targetTileY, 4) == 8)) {
                            softKeyLeft = 12;
                        }
                    } else {
                        softKeyLeft = -1;
                    }

                    setSoftKeys(softKeyLeft, 18, softKeyCenter);
                    // While paused, the confirm keys (11 or 5) leave through setExitMode(2, 0),
                    // and break ends this update early.
                    if(Actor.pausedFlag) {
                        setSoftKeys(softKeyLeft, 18, 0);
                        if(Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                            player.animObject.setAnimation(4);
                            clearKey(11);
                            setExitMode(2, 0);
                            Actor.debugFlag = true;
                            playSound(29);
                            break;
                        }
                    }

                    // The level is left on an exit request outside a special state, on a pending
                    // portal outside training, or on key 18 at progress 3 outside special states
                    // and training.
                    if(exitRequested && !isSpecialState() || pendingPortal >= 0 && !isTraining() || getProgress(2) == 3 && Camera.isKeyPressed(18) && !isSpecialState() && !isTraining()) {
                        player.animObject.setAnimation(4);
                        // An exit request saves the checkpoint and respawn point before leaving,
                        // and skips the HUD clear below.
                        if(exitRequested) {
                            setExitMode(1, 8);
                            saveCheckpoint(getCurrentMap());
                            setRespawn(getCurrentMap());
                            leaveLevel();
                            break;
                        }

                        if(pendingPortal >= 0 && !isTraining()) {
                            enterPortal(2);
                        } else if(pendingPortal < 0) {
                            playSound(29);
                            setExitMode(1, 1);
                            menuIndex = 0;
                            setRespawn(getCurrentMap());
                            leaveLevel();
                        }

                        clearHud();
                        clearKey(18);
                        break;
                    }

                    updateCamera();
                    // Find the 30-pixel map cells around the view point that need repainting
                    int worldX = toWorldX(viewX, viewY);
                    int worldY = toWorldY(viewX, viewY);
                    // Cells are 30 pixels wide, plus one column for a partial last cell. For
                    // example, mapWidth 300 gives 11 columns, and cell index = row*11 + column.
                    int columns = mapWidth / 30 + 1;
                    int[] cells = new int[4];
                    // The four corners of a 20x20 box around the view point, clamped to the map,
                    // each pick one cell. The same cell may be picked more than once.
                    int leftX = clamp(worldX - 10, 0, mapWidth);
                    int topY = clamp(worldY - 10, 0, mapHeight);
                    int leftColumn = leftX / 30;
                    int topRow = topY / 30;
                    cells[0] = topRow * columns + leftColumn;
                    int mask = markCell(leftX, topY, leftColumn, topRow, 0, 5);
                    int leftX2 = clamp(worldX - 10, 0, mapWidth);
                    int bottomY = clamp(worldY + 10, 0, mapHeight);
                    int leftColumn2 = leftX2 / 30;
                    int bottomRow = bottomY / 30;
                    cells[1] = bottomRow * columns + leftColumn2;
                    int mask2 = markCell(leftX2, bottomY, leftColumn2, bottomRow, mask, 2);
                    int rightX = clamp(worldX + 10, 0, mapWidth);
                    int topY2 = clamp(worldY - 10, 0, mapHeight);
                    int rightColumn = rightX / 30;
                    int topRow2 = topY2 / 30;
                    cells[2] = topRow2 * columns + rightColumn;
                    int edgeMask = markCell(rightX, topY2, rightColumn, topRow2, mask2, 8);
                    int rightX2 = clamp(worldX + 10, 0, mapWidth);
                    int bottomY2 = clamp(worldY + 10, 0, mapHeight);
                    cells[3] = rightX2 / 30 + bottomY2 / 30 * columns;

                    // Sort the four cell indices so that equal ones sit together and cells[0] is
                    // the top-left one.
                    for(int first = 0; first < 4; ++first) {
                        for(int second = first + 1; second < 4; ++second) {
                            if(cells[second] < cells[first]) {
                                int swap = cells[first];
                                cells[first] = cells[second];
                                cells[second] = swap;
                            }
                        }
                    }

                    int previousCell = cells[0];
                    int distinctCells = 1;

                    // Count distinct cell indices: 1, 2 or 4 are possible, because a 20x20 box can
                    // span at most two cells in each direction.
                    for(int i = 0; i < 4; ++i) {
                        if(previousCell != cells[i]) {
                            previousCell = cells[i];
                            distinctCells++;
                        }
                    }

                    if(distinctCells == 1) {
                        bitmapRect[0] = cells[0] % columns * 30;
                        bitmapRect[1] = cells[0] / columns * 30;
                        bitmapRect[2] = 30;
                        bitmapRect[3] = 30;
                    } else if(distinctCells == 2) {
                        // With two distinct cells, adjacent indices mean side by side (60x30).
                        // Otherwise the second cell is one row below (30x60).
                        if(cells[3] - cells[0] == 1) {
                            bitmapRect[0] = cells[0] % columns * 30;
                            bitmapRect[1] = cells[0] / columns * 30;
                            bitmapRect[2] = 60;
                            bitmapRect[3] = 30;
                        } else {
                            bitmapRect[0] = cells[0] % columns * 30;
                            bitmapRect[1] = cells[0] / columns * 30;
                            bitmapRect[2] = 30;
                            bitmapRect[3] = 60;
                        }
                    } else if(distinctCells > 2) {
                        bitmapRect[0] = cells[0] % columns * 30;
                        bitmapRect[1] = cells[0] / columns * 30;
                        bitmapRect[2] = 60;
                        bitmapRect[3] = 60;
                    }

                    // Bits 1, 2, 4 and 8 of the mask returned by markCell grow the rectangle by
                    // one cell upward, downward, leftward and rightward. Upward and leftward
                    // growth happen only when the rectangle is not already at the map edge.
                    if((edgeMask & 1) != 0 && bitmapRect[1] >= 30) {
                        bitmapRect[1] -= 30;
                        bitmapRect[3] += 30;
                    }

                    if((edgeMask & 2) != 0) {
                        bitmapRect[3] += 30;
                    }

                    if((edgeMask & 4) != 0 && bitmapRect[0] >= 30) {
                        bitmapRect[0] -= 30;
                        bitmapRect[2] += 30;
                    }

                    if((edgeMask & 8) != 0) {
                        bitmapRect[2] += 30;
                    }

                    // Trim the rectangle so it never extends past the right or bottom edge of the
                    // map.
                    if(bitmapRect[0] + bitmapRect[2] > mapWidth) {
                        bitmapRect[2] = mapWidth - bitmapRect[0];
                    }

                    if(bitmapRect[1] + bitmapRect[3] > mapHeight) {
                        bitmapRect[3] = mapHeight - bitmapRect[1];
                    }

                    // A negative component keeps the value from the previous frame.
                    for(int i = 0; i < 4; ++i) {
                        if(bitmapRect[i] < 0) {
                            bitmapRect[i] = lastDirtyRect[i];
                        }
                    }

                    // The overlay is reset and resized only when the dirty rectangle differs from
                    // the previous frame's, so an unchanged view reuses the existing overlay.
                    if(bitmapRect[0] != lastDirtyRect[0] || bitmapRect[1] != lastDirtyRect[1] || bitmapRect[2] != lastDirtyRect[2] || bitmapRect[3] != lastDirtyRect[3]) {
                        if(overlay == null) {
                            overlay = new Painter();
                        }

                        resetOverlay();
                        overlay.resize(bitmapRect[2], bitmapRect[3], overlayColors, -3843);
                    }

                    for(int i = 0; i < 4; ++i) {
                        lastDirtyRect[i] = bitmapRect[i];
                    }

                    updateSections();
                    currentSection = findSection(toWorldX(viewX, viewY), toWorldY(viewX, viewY), -1);
                    // When the view point lies in no section, fall back to the section holding the
                    // player's home position.
                    if(currentSection == -1) {
                        currentSection = findSection(player.homeX, player.homeY, -1);
                    }

                    updateSpawns();
                    updateScrolling();
                    updateParticles();
                    updateFades();
                    if(isTraining()) {
                        updateTraining();
                    }

                    if(!isSpecialState()) {
                        // Flag 4 is consumed by skipping the rest of this update once.
                        if((flags & 4) != 0) {
                            flags &= ~4;
                            break;
                        }

                        // Flag 2 moves every quest still in state 0 of the 74 quests to state 1,
                        // then ends this update.
                        if((flags & 2) != 0) {
                            for(int quest = 0; quest < 74; ++quest) {
                                if(getQuestState(quest) == 0) {
                                    setQuestState(quest, 1);
                                }
                            }

                            flags &= ~2;
                            break;
                        }

                        if((flags & 0x40) != 0) {
                            player.addLevels(10);
                            flags &= ~0x40;
                        } else if((flags & 0x80) != 0) {
                            MapUnit.addGold(99999);
                            flags &= ~0x80;
                        } else if((flags & 0x100) != 0 && player != null) {
                            player.setStat(114, 65280);
                            player.setStat(115, 65280);
                            player.setStat(116, 65280);
                            player.setStat(117, 65280);
                            player.refreshStats();
                            player.refreshSkills();
                            player.refreshEquipment();
                            flags &= ~0x100;
                        } else if((flags & 0x400) != 0 && player != null) {
                            int slot = activeSlot;
                            if(slot != -1) {
                                for(int skill = 0; skill < 5; ++skill) {
                                    unlockSkill(slot, skill);
                                }
                            }

                            flags &= ~0x400;
                        } else if((flags & 8) != 0) {
                            giveItem(randomRange(1, 3));
                            showPopup(6150, 1, 1, 0);
                        } else if((flags & 0x800) == 0) {
                            if((flags & 0x20000) != 0) {
                                for(int i = 0; i < 4; ++i) {
                                    setSkillLevel(i, (byte)3);
                                }

                                for(int i = 0; i < 9; ++i) {
                                    enabledFlags[i] = true;
                                }
                            } else if((flags & 0x40000) != 0) {
                                // Rebuild the path tables as rectangular arrays: [getCount(2)][9]
                                // shorts and [getPathCount()][1] shorts. Then store one row per
                                // tileInfo entry before clearing the flag.
                                animCounts[2][0] = 500;
                                int[] tableSize = {getCount(2), 9};
                                shortTable = (short[][])Array.newInstance(short.class, tableSize);
                                resetPaths();
                                int[] queueSize = {getPathCount(), 1};
                                queue = (short[][])Array.newInstance(short.class, queueSize);
                                int length = tileInfo.length;

                                for(int i = 0; i < length; ++i) {
                                    putValue(pathBuffer2, 0, i);
                                    putValue(pathBuffer2, 5, 1);
                                    storeRow(shortTable, 2, pathBuffer2, 26);
                                }

                                flags &= ~0x40000;
                            }
                        }
                    }

                    // Only the 80 entities that have a font are updated.
                    for(int i = 0; i < 80; ++i) {
                        GameObject entity = entities2[i];
                        if(entity != null && entity.getFont() != null) {
                            entity.update();
                        }
                    }

                    if(specialState) {
                        if(battleStarted) {
                            // Run script steps until the special state ends. The loop stops early
                            // only when the target tile's value 4 is 6, 7 or 8 while dialogType is
                            // 0. Dialog type 12 keeps stepping without advancing.
                            while(isSpecialState()) {
                                runScriptStep();
                                if(!active) {
                                    continue;
                                }

                                if(dialogType != 0 || targetTileX == -1
                                        || getTileValue(targetTileX, targetTileY, 4) != 7 && getTileValue(targetTileX, targetTileY, 4) != 6 && getTileValue(targetTileX, targetTileY, 4) != 8) {
                                    if(dialogType != 12) {
                                        if(dialogType == 0) {
                                            closeTraining();
                                            restoreControls();
                                            if(!isTraining()) {
                                                advanceDialog();
                                            }
                                            continue;
                                        }
                                        if(dialogType == 1) {
                                            fadeMode = -1;
                                            advanceDialog();
                                            continue;
                                        }
                                        if(dialogType == 2) {
                                            advanceDialog();
                                            continue;
                                        }
                                        if(dialogType == 3) {
                                            advanceDialog();
                                            continue;
                                        }
                                        if(dialogType == 4) {
                                            advanceDialog();
                                            continue;
                                        }
                                        if(dialogType == 10) {
                                            advanceDialog();
                                            continue;
                                        }
                                        if(dialogType == 6) {
                                            dialogCursor = 0;
                                            advanceDialog();
                                            continue;
                                        }
                                        if(dialogType == 7) {
                                            advanceDialog();
                                        }
                                    }
                                    continue;
                                }

                                // Stopping on such a tile hides a shown tutorial and marks it for
                                // resuming.
                                if(tutorialShown) {
                                    tutorialShown = false;
                                    tutorialResumed = true;
                                }
                                break;
                            }

                            flushScript();
                            // Pending events restore the state saved before the script took over.
                            if(hasPendingEvents()) {
                                restoreState();
                            }
                        } else {
                            runScriptStep();
                            flushScript();
                        }
                    } else if(!isMenuOpen()) {
                        int item = -1;
                        if(!isMenuOpen()) {
                            item = itemSlots[selectedSlot];
                            consumeSelection(false);
                        }

                        setHudItem(item, false);
                    }

                    if(isSpecialState()) {
                        spawningEffect = false;
                    } else if(menuScreen != null && gameplayFrames > 4 && !spawningEffect) {
                        spawningEffect = true;
                        System.currentTimeMillis();
                        spawnEffect(549, 0, 14, player.posX, player.posY, 5, 24, 1);
                        menuScreen = null;
                        spawningEffect = false;
                    }

                    if(player.isDying()) {
                        playSound(26);
                    }

                    updateHud();
                    // Level changes and queued states are applied only before a battle starts. The
                    // queued state is used once, then reset to -1.
                    if(!battleStarted) {
                        if(targetX != currentLevel) {
                            loadLevel(targetX, entryPoint);
                        }

                        if(queuedState >= 0) {
                            setState(queuedState);
                            queuedState = -1;
                        }
                    }
                }
                break;
            case 1:
                // Nothing is painted in the first 4 gameplay frames after entering the state,
                // until introDone is set by the update.
                if(introDone) {
                    Animator.setScreenOffset(cameraTargetX - screenOffset[0] - 120, cameraTargetY - screenOffset[1] - 160);
                    Animator.beginFrame();
                    paintLevel();
                    Animator.drawAll(canvas);
                    Actor hero = player;
                    int lightWidth = sprites[18].getFrameWidth(3);
                    int lightHeight = sprites[18].getFrameHeight(3);
                    // The light is clipped to the blend buffer so the capture and the blend loop
                    // stay inside it.
                    if(lightWidth > bufferWidth) {
                        lightWidth = bufferWidth;
                    }

                    if(lightHeight > bufferHeight) {
                        lightHeight = bufferHeight;
                    }

                    // Render the light mask once and keep its pixels
                    if(blendCache[3] == null) {
                        // The cache holds bufferWidth*lightHeight strided pixels, then the light
                        // width and height in the last two slots. It is filled only while
                        // blendCache[3] is null, so a change in light size needs the entry cleared
                        // first.
                        blendCache[3] = new int[bufferWidth * lightHeight + 2];
                        blendCache[3][bufferWidth * lightHeight] = lightWidth;
                        blendCache[3][bufferWidth * lightHeight + 1] = lightHeight;
                        sprites[18].setPalette(6);
                        sprites[18].paintFrame(blendSource, 3, lightWidth >> 1, lightHeight >> 1, 0, 0, 0);
                        blendImage.readPixels(blendCache[3], 0, bufferWidth, 0, 0, lightWidth, lightHeight);
                    }

                    // The scene under the light is recaptured and reblended only when the hero
                    // moved, lightDirty is set, or a special state moved the view. Otherwise the
                    // blended pixels from an earlier frame are drawn again.
                    if(hero.prevX != hero.posX || hero.prevY != hero.posY || lightDirty || isSpecialState() && (lastViewPos != viewX || lastViewPos != viewY)) {
                        paintShadowMask(blendSource, hero.posX - (lightWidth >> 1), hero.posY - (lightHeight >> 1));
                        blendImage.readPixels(blendBuffer, 0, bufferWidth, 0, 0, lightWidth, lightHeight);
                        // lightDirty stays set while the last pixel of the first captured row is
                        // still 16711935 (0xFF00FF) in its low 24 bits, so the capture is retried
                        // on the next frame.
                        if((blendBuffer[bufferWidth - 1] & 0xffffff) != 16711935) {
                            lightDirty = false;
                        }

                        // Overlay-blend the cached light mask into the captured scene pixels
                        for(int pass = 0; pass <= 0; ++pass) {
                            int[] target = blendBuffer;
                            int[] mask = blendCache[3];
                            int start = bufferWidth * 0;
                            // Pixels are strided by bufferWidth but only lightWidth of each row is
                            // used, so end is one past the last used pixel of the last row. For
                            // example, bufferWidth 100, lightWidth 80 and lightHeight 3 give end
                            // 280, and the loop visits 0..79, 100..179 and 200..279.
                            int end = start + lightWidth + (lightHeight - 1) * bufferWidth;
                            int position;
                            if(start < 0) {
                                end -= start;
                                position = 0;
                            } else {
                                position = start;
                            }

                            int rowEnd = position + lightWidth;
                            int rowStart = position;
                            while(position < end) {
                                int scenePixel = target[position];
                                int maskPixel = mask[position - start];
                                int sceneBlue = scenePixel & 0xff;
                                int sceneGreen = scenePixel >> 8 & 0xff;
                                int sceneRed = scenePixel >> 16 & 0xff;
                                int maskBlue = maskPixel & 0xff;
                                int maskGreen = maskPixel >> 8 & 0xff;
                                int maskRed = maskPixel >> 16 & 0xff;
                                // Overlay blend per channel: below 128 the result is
                                // scene*mask/128, otherwise 255-(255-scene)*(255-mask)/128, with
                                // alpha forced to 0xff. For example, scene 64 and mask 200 give
                                // 12800>>7 = 100, and scene 200 and mask 100 give 255-(55*155>>7)
                                // = 255-66 = 189. The blue term lists its operands in the other
                                // order, which gives the same product.
                                target[position] = (sceneRed < 128 ? sceneRed * maskRed >> 7 : 255 - ((255 - sceneRed) * (255 - maskRed) >> 7)) << 16
                                        | 0xff000000
                                        | (sceneGreen < 128 ? sceneGreen * maskGreen >> 7 : 255 - ((255 - sceneGreen) * (255 - maskGreen) >> 7)) << 8
                                        | (sceneBlue < 128 ? maskBlue * sceneBlue >> 7 : 255 - ((255 - maskBlue) * (255 - sceneBlue) >> 7));
                                position++;
                                // At the end of a used row, jump to the same column in the next
                                // buffer row, skipping the bufferWidth-lightWidth unused pixels.
                                if(position == rowEnd) {
                                    position = bufferWidth + rowStart;
                                    rowEnd = bufferWidth + rowEnd;
                                    rowStart = position;
                                }
                            }
                        }
                    }

                    canvas.setClip(0, 0, 240, 320);
                    // Screen position is the light's top-left corner minus the view's top-left
                    // (camera minus half of 240x320). For example, camera X 500, hero X 510 and
                    // lightWidth 64 give 510-32-380 = 98.
                    canvas.drawRgb(blendBuffer, 0, bufferWidth, hero.posX - (lightWidth >> 1) - (cameraTargetX - 120), hero.posY - (lightHeight >> 1) - (cameraTargetY - 160), lightWidth, lightHeight, false);
                    if(MapUnit.focusTarget != null && MapUnit.focusTarget.state != 6 && MapUnit.focusTarget.state != 7) {
                        canvas.setClip(0, 0, 240, 320);
                        if(MapUnit.focusTarget.animObject != null && MapUnit.focusTarget.animObject.getFont() == getSprite(513)) {
                            getSprite(549).drawFrame(canvas, 26, MapUnit.focusTarget.posX - (cameraTargetX - 120), MapUnit.focusTarget.posY - (cameraTargetY - 160) - (MapUnit.focusTarget.isGrounded() ? 0 : 11), 0);
                        } else {
                            getSprite(549).drawFrame(canvas, 25, MapUnit.focusTarget.posX - (cameraTargetX - 120), MapUnit.focusTarget.posY - (cameraTargetY - 160) - (MapUnit.focusTarget.isGrounded() ? 0 : 11), 0);
                        }
                    }

                    paintOverlays(canvas);
                    if(MapUnit.questMarker != null) {
                        canvas.setClip(0, 0, 240, 320);
                        if(heroSprite == null) {
                            heroSprite = new Animator(getSprite(549), MapUnit.questMarker.posX - (cameraTargetX - 120), MapUnit.questMarker.posY - (cameraTargetY - 160) - 40);
                            heroSprite.setAnimation(12, -1);
                        }

                        heroSprite.setPosition(MapUnit.questMarker.posX - (cameraTargetX - 120), MapUnit.questMarker.posY - (cameraTargetY - 160) - 40);
                        heroSprite.advance(Camera.frameTime);
                        heroSprite.draw();
                    }

                    // Blinking screen corners while health is below half
                    if(player.getStat(29) < player.getStat(32) / 2) {
                        canvas.setClip(0, 0, 240, 320);
                        // Frame changes every 6 frames, alternating between the two prepared
                        // bitmap sets.
                        int blinkFrame = Camera.frameCount / 6 % 2;
                        Font corner = getSprite(565);
                        int cornerWidth = corner.getFrameWidth(0);
                        int cornerHeight = corner.getFrameHeight(0);

                        // Each module of frame 0 is drawn into all four screen corners with a
                        // different transform. Offsets are measured from the nearest screen edge.
                        for(int i = 0; i < corner.getModuleCount(0); i++) {
                            BitmapWrapper piece = frameBitmaps[blinkFrame][i];
                            int width = piece.getWidth();
                            int height = piece.getHeight();
                            int offsetX = corner.getModuleX(0, i);
                            int offsetY = corner.getModuleY(0, i);
                            Camera.drawRegion(piece, 0, 0, width, height, 3, cornerWidth - offsetX - width, cornerHeight - offsetY - height, 20);
                            Camera.drawRegion(piece, 0, 0, width, height, 1, 240 - cornerWidth + offsetX, cornerHeight - offsetY - height, 20);
                            Camera.drawRegion(piece, 0, 0, width, height, 2, cornerWidth - offsetX - width, 320 - cornerHeight + offsetY, 20);
                            Camera.drawRegion(piece, 0, 0, width, height, 0, 240 - cornerWidth + offsetX, 320 - cornerHeight + offsetY, 20);
                        }
                    }

                    paintEntities(canvas);
                    paintEffects();
                    if(fadeMode != -1) {
                        int color = fadeColor & 0xffffff;
                        // fadeColor packs alpha in the top byte and RGB in the low 24 bits. Rect
                        // values 1, 2, 3 and 0 give x, y, width and height.
                        int alpha = fadeColor >>> 24;
                        int fadeX = getRectValue(fadeRectIndex, 1);
                        int fadeY = getRectValue(fadeRectIndex, 2);
                        int fadeWidth = getRectValue(fadeRectIndex, 3);
                        int fadeHeight = getRectValue(fadeRectIndex, 0);
                        fillAlphaRect(canvas, fadeX, fadeY, fadeWidth, fadeHeight, color, alpha, true);
                    }

                    if(tutorialShown) {
                        paintTutorial();
                    }

                    if(isTraining()) {
                        paintTraining(canvas);
                    }

                    if(messageVisible) {
                        if(isOptionSet(6)) {
                            sprites2[0].setPalette(0);
                        } else {
                            sprites2[0].setPalette(12);
                        }

                        int textWidth = getTextWidth(0, getString(messageTextId));
                        // The text is right-aligned to x 214 (239-25), the same edge the hints
                        // use.
                        drawText(Camera.mainCanvas, 0, getString(messageTextId), 239 - textWidth - 25, 294, 0);
                        // A message stays 30 timer ticks. A negative difference, from a timer that
                        // went backwards, also ends it. A waiting hint then restarts its own 30
                        // ticks.
                        if(stateTimer - messageStartTime > 30 || stateTimer - messageStartTime < 0) {
                            messageVisible = false;
                            messageTextId = -1;
                            if(hintVisible) {
                                hintStartTime = stateTimer;
                            }
                        }
                    } else if(hintVisible) {
                        // During a special state the hint timer is held, so the hint is not used
                        // up while hidden.
                        if(isSpecialState()) {
                            hintStartTime = stateTimer;
                        } else {
                            if(isOptionSet(6)) {
                                sprites2[0].setPalette(0);
                            } else {
                                sprites2[0].setPalette(12);
                            }

                            if(hintType == 1 && enabledFlags != null && enabledFlags[6]) {
                                int textWidth = getTextWidth(0, getString(7489));
                                drawText(Camera.mainCanvas, 0, getString(7489), 214 - textWidth, 294, 0);
                            } else if(hintType == 0) {
                                int textWidth = getTextWidth(0, getString(7316));
                                drawText(Camera.mainCanvas, 0, getString(7316), 214 - textWidth, 294, 0);
                            }

                            if(stateTimer - hintStartTime > 30 || stateTimer - hintStartTime < 0) {
                                hintVisible = false;
                                hintType = -1;
                            }
                        }
                    }

                    if(isSpecialState()) {
                        paintDialog();
                    } else {
                        refreshScreen();
                    }
                }
                break;
            case 5:
                pauseGame();
                break;
            case 2:
                System.currentTimeMillis();
                gameplayFrames = 0;
                lightDirty = true;
                freezeAnimator = null;
                freezeFrames = 0;
                freezeAnimState = -1;
                resetLevelView();
                introDone = false;
                break;
            default:
                break;
            }
            break;
        case 11:
            Camera.pendingState = -1;
            break;
        case 13:
            // menuCounter counts every event delivered to this state, painting included.
            ++menuCounter;
            switch(eventCode) {
            case 0:
                setMenuKeys(12, -1);
                if(Camera.isKeyPressed(18)) {
                    subState = nextSubState;
                    playSound(29);
                }

                resetMenuState();
                break;
            case 1:
                // Substate 0 paints the prompt and arms 4 for key 18. Substate 4 switches to 3 and
                // starts loading chapter 4. Substate 3 returns to the menu.
                switch(subState) {
                case 0:
                    nextSubState = 4;
                    canvas.setColor(0);
                    canvas.setClip(0, 0, 240, 320);
                    canvas.fillRect(0, 0, 240, 320);
                    sprites2[0].setPalette(0);
                    drawText(canvas, 0, getString(27), 120, 160, 3);
                    break;
                case 3:
                    resetMenu();
                    returnToMenu();
                    break;
                case 4:
                    subState = 3;
                    startLoading();
                    loadChapter(4);
                    break;
                }

                refreshScreen();
                break;
            case 2:
                playMusic(-1);
                playSound(47);
                subState = 0;
                nextSubState = 0;
                menuCounter = 0;
                break;
            case 3:
                releaseMenu();
            }
            break;
        case 14:
            switch(eventCode) {
            case 0:
                updateFades();
                // When isLoading is set, mapLevel 0 reloads the current level and any other value
                // resets progress and returns to the menu.
                if(isLoading) {
                    restoreState();
                    isLoading = false;
                    closePopup();
                    if(mapLevel == 0) {
                        loadLevel(currentLevel, entryPoint);
                    } else {
                        resetProgress();
                        resetMenu();
                        returnToMenu();
                    }
                } else {
                    switch(mapLevel) {
                    case 0:
                        // Between 12 and 47 timer ticks sound 26 is requested on each update. At
                        // 48 the sequence moves to mapLevel 1 and fades.
                        if(stateTimer >= 48) {
                            mapLevel = 1;
                            startFade(0);
                        } else if(stateTimer >= 12) {
                            playSound(26);
                        }
                        break;
                    case 1:
                        // Stage 1 waits for the first fade to end before starting the second and
                        // pushing state 21.
                        if(fadeMode == -1) {
                            startFade(1);
                            needsRedraw = true;
                            pushState(21);
                        }
                    }
                }
                break;
            case 1:
                paintScene();
                if(!isLoading) {
                    String title = getString(1078);
                    canvas.setClip(0, 0, 240, 320);
                    sprites2[0].setPalette(12);
                    drawText(canvas, 0, title, 120, 80, 17);
                }
                break;
            case 2:
                progressFlags |= 1;
                setMenuKeys(-1, -1);
                nextState = 21;
                mapLevel = 0;
                isLoading = false;
                if(isTraining()) {
                    closeTraining();
                    restoreControls();
                }
            }
            break;
        case 15:
            switch(eventCode) {
            case 0:
                // Entering or resuming forces two repaints through redrawFrames.
                if(redrawFrames > 0) {
                    needsRedraw = true;
                    --redrawFrames;
                }

                updateMenu();
                handleMenuInput();
                break;
            case 1:
                if(needsRedraw || forceRedraw) {
                    canvas.setClip(0, 0, 240, 320);
                    paintInventory();
                    if(!isDialogWaiting()) {
                        redrawHud();
                        paintEffects();
                    }

                    if(tutorialShown) {
                        paintTutorial();
                    }

                    canvas.setClip(0, 0, 240, 320);
                    paintMenuLayer(10);
                    needsRedraw = false;
                }

                refreshScreen();
                break;
            case 2:
                initMenuLayers();
                redrawFrames = 2;
                menuScroll = 0;
                openMenu(1);
                playMusic(-1);
                resetMenuState();
                break;
            case 3:
                resetMenuState();
                redrawHud();
                if(exitSound != -1) {
                    playSound(exitSound);
                }
                break;
            case 4:
            default:
                break;
            case 5:
                menuScroll = 0;
                needsRedraw = true;
                redrawFrames = 2;
                // openMenu would change currentStep, so it is kept across the call to resume at
                // the same entry.
                int savedStep = Engine.currentStep;
                openMenu(1);
                Engine.currentStep = savedStep;
            }
            break;
        case 16:
            handleOptionsState(eventCode);
            break;
        case 17:
            if(eventCode == 0) {
                if(pendingMessage != -1) {
                    showMessage(pendingMessage, messageFlag);
                }
            } else if(eventCode == 2) {
                messageFlag = true;
                needsRedraw = true;
            }

            handleMessageState(eventCode);
            break;
        case 18:
            handleOptionsState(eventCode);
            break;
        case 19:
            if(eventCode == 0) {
                if(pendingMessage != -1) {
                    showMessage(pendingMessage, messageFlag);
                }
            } else if(eventCode == 2) {
                messageFlag = false;
                choiceMade = false;
                needsRedraw = true;
            }

            handleMessageState(eventCode);
            break;
        case 20:
            switch(eventCode) {
            case 0:
                prepareList();
                updateMenu();
                handleMenuInput();
                updateList();
                break;
            case 1:
                paintMenuFrame();
                paintMenuLayer(1);
                paintMenuLayer(8);
                paintMenuCursor();
                break;
            case 2:
                resetMenuState();
                openMenu(12);
            }
            break;
        case 21:
            handleState21(eventCode);
            break;
        case 22:
            switch(eventCode) {
            case 0:
                // The first update opens the name prompt (message 1274 when no name is entered
                // yet, 1099 otherwise) and pushes state 33. The next update reads promptText back.
                if(!nameEntryOpen) {
                    nameEntryOpen = true;
                    int messageId = enteredName.length() == 0 ? 1274 : 1099;
                    String name = enteredName;
                    promptTitle = 1025;
                    promptMessage = messageId;
                    promptLeftKey = 4;
                    promptRightKey = 7;
                    promptText = name;
                    promptDelay = 1000L;
                    pushState(33);
                } else {
                    String name = promptText;
                    // An empty name closes the popup without saving.
                    if(name.length() == 0) {
                        closePopup();
                    } else {
                        saveName(name.getBytes());
                        MapUnit.saveProfile();
                        confirmName();
                    }
                }
                break;
            case 1:
            default:
                break;
            case 2:
                enteredName = "";
                nameEntryOpen = false;
                needsRedraw = true;
                break;
            case 3:
                openMenu(11);
            }
            break;
        case 23:
            handleState23(eventCode);
            break;
        case 24:
            switch(eventCode) {
            case 0:
                updateMenu();
                // A confirmed selection uses currentStep as the level, then resets all world state
                // before loading it at entry 0.
                if(handleMenuInput()) {
                    currentLevel = Engine.currentStep;
                    closePopup();
                    setDifficulty(0);
                    setChapter(2);
                    MapUnit.resetAll();
                    resetPaths();
                    resetWorld();
                    resetCamera();
                    startGame(startParam);
                    loadLevel(currentLevel, 0);
                } else if(Camera.isKeyPressed(18)) {
                    closePopup();
                    playSound(27);
                }
                break;
            case 1:
                paintMenuFrame();
                break;
            case 2:
                openMenu(2);
                Engine.currentStep = 0;
                int slot = getSlotCount() - 1;

                // Every slot is marked 8. currentStep ends as the last slot index,
                // getSlotCount()-1, or 0 with a single slot.
                while(slot >= 0) {
                    slotStates[slot] = 8;
                    if(Engine.currentStep == 0) {
                        Engine.currentStep = slot;
                    }

                    --slot;
                }
            default:
                break;
            }
            break;
        case 27:
            handleState27(eventCode);
            break;
        case 28:
            handleState28(eventCode);
            break;
        case 30:
            if(eventCode == 0) {
                boolean handled = false;
                if(Camera.isKeyPressed(14) || Camera.isKeyPressed(2)) {
                    if(lastIndex < -1) {
                        ++lastIndex;
                    }

                    handled = true;
                } else if(Camera.isKeyPressed(8) || Camera.isKeyPressed(1)) {
                    if(lastIndex > 0) {
                        --lastIndex;
                    }

                    handled = true;
                } else if(Camera.isKeyPressed(11) || Camera.isKeyPressed(5)) {
                    handled = true;
                } else if(Camera.isKeyPressed(18)) {
                    // Key 18 closes the panel. Every handled key also sets confirmed.
                    closePanel(true);
                    handled = true;
                }

                if(handled) {
                    confirmed = true;
                }
            } else if(eventCode == 1) {
                paintPanel();
            } else if(eventCode == 5) {
                confirmed = true;
            }
            break;
        case 31:
            handleState31(eventCode);
            break;
        case 32:
            handleState32(eventCode);
            break;
        case 33:
            handleState33(eventCode);
            break;
        case 34:
            handleState34(eventCode);
            break;
        default:
            break;
        }

        // Entering a state while another one is pending forces a full repaint.
        if(eventCode == 2 && Camera.pendingState != -1) {
            needsRedraw = true;
        }
    }
}
