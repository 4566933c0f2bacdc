package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

/**
 * Shared world state for every game state is held in static fields, so it persists across
 * instances and across state changes; handleMessage() dispatches on currentKey.
 */
public final class GameWorld extends GameCanvas {
    private static BitmapWrapper screenImage;
    public static ScriptedDialog activeDialog;
    static Sprite ambientSprite;
    static Sprite ambientPlayer;
    static Sprite bossSprite;
    static Sprite effectPlayer;
    public static Sprite gaugeAnim;
    public static AnimSet[] uiSprites;
    static Actor focusActor;
    static Player2 player;
    public static Actor selectedActor;
    static Actor linkedActor;
    public static CombatAi companion;
    public static SpeechBubble activeBubble;
    public static Sprite markerSprite;
    public static Sprite overlaySprite;
    public static Sprite backdropLayer;
    public static AnimSet[] digitFonts;
    public static int viewWidth;
    public static int viewHeight;
    public static int stateFlags;
    static boolean isPaused;
    public static int levelIndex;
    public static int currentKey;
    public static int waitCounter;
    public static int menuScrollY;
    public static int menuScrollX;
    /**
     * Milliseconds compared against 5000 by state 2 before it moves on.
     */
    public static int elapsedMs;
    public static int animOffset;
    /**
     * State to switch to after state 4 finishes; -1 means none is pending, which also hides state
     * 4's progress bar.
     */
    public static int nextScreen;
    public static int killCount;
    public static int bonusScore;
    public static int menuIndex;
    public static short[] textWidths;
    public static int queuedState;
    public static int previousState;
    static boolean canAdvance;
    public static boolean dimmed;
    static int idleTimer;
    public static boolean confirmPressed;
    public static boolean autoSave;
    public static boolean dialogOpen;
    public static boolean paused;
    public static boolean pendingAction;
    public static String currentText;
    public static int flashDuration;
    public static boolean exitPending;
    public static boolean hudEnabled;
    public static boolean active;
    private static BitmapWrapper fontOutline;
    public static int baseDepth;
    static boolean firstLaunch = true;
    public static int gameMode = 0;
    public static boolean isSkipping = false;
    public static int cameraY2 = -1;
    private static int[] mainMenuItems = {303, 106, 73, 45, 79, 80, 82};
    private static int[] pauseMenuItems = {107, 108, 79, 80, 71, 84};
    private static int[] confirmKeys = {34, 35};
    private static int[] keyMap;
    static boolean wasPaused;
    public static int menuCursor;
    public static boolean reloading;
    public static int scrollX;
    private static int[][] mapData;
    static int waveIndex;
    public static int waveCount;
    static int objectiveIndex;
    static int bonusCount;
    static int lastLevel;
    public static int blinkTimer;
    public static int currentLevel;
    public static int difficulty;
    public static final int[] levelThemes;
    public static boolean weatherEnabled;
    private static int[] tileTypes;
    public static int cameraX;
    public static int cameraY;
    public static int[] blockerRects;
    private static int shakeTime;
    private static int shakeX;
    private static int shakeY;
    static int boundsMinX;
    static int boundsMinY;
    static int boundsMaxX;
    static int boundsMaxY;
    static int timerValue;
    public static int medkitCount;
    public static Actor[] activeEntities;
    public static int activeCount;
    public static Actor[] activeUnits;
    public static int effectCount;
    public static Actor[] effectPool;
    public static int actorCount;
    public static Actor[] actors;
    static boolean dialogOpen2;
    public static Sprite bannerAnim;
    /**
     * -1 means no target has been seen yet, so the next target restarts the banner's intro
     * animation.
     */
    public static int lastBannerIndex;
    /**
     * Decremented every painted frame in state 17, even on frames where no banner is drawn.
     */
    static int bannerTimer;
    static boolean bannerShown;
    public static boolean purgePending;
    private static int flashCounter;
    private static int flashMode;
    /**
     * Percentage that cycles 60, 50, 40, 30, 20, 10 while damageFlash runs; it sets the alpha of
     * the damage tint.
     */
    private static int fpsLimit;
    public static int damageFlash;
    public static boolean flashActive;
    public static boolean strobeActive;
    public static int flashStep;
    public static int strobeMask;
    /**
     * Indexed with flashStep values 1 to 7 during a strobe, so it needs at least 8 entries.
     */
    private static int[] strobePattern;
    public static boolean snowing;
    private static int snowTimer;
    /**
     * Kept between 0 and 32 by state 17's paint step; it is the height of each black bar at the
     * top and bottom.
     */
    public static int letterboxHeight;
    public static int letterboxSpeed;
    public static int fadeState;
    /**
     * counters[0] accumulates play time in state 17, at most 100 ms per frame and only while no
     * dialog runs.
     */
    static int[] counters;
    public static boolean slideActive;
    public static int moveDirX;
    public static int moveDirY;
    public static boolean isTouched;
    public static int tintColor;
    public static int tintAlpha;
    static int[] cursorIndexes;
    public static boolean hudVisible;
    private static int[] checkpointIds;
    static boolean hitFlashPending;

    // Runs the current state for one message: 0 enter, 1 update, 2 paint, 3 leave.
    private void handleMessage(int messageId) {
        // Any exception from a state ends the handling of that message and is not rethrown, so the
        // next message still runs.
        try {
            int index = 0;
            switch (currentKey) {
                case 1: {
                    if (messageId == 0) {
                        // Both entries are reset to -1, so cursorIndexes needs at least two
                        // entries.
                        for (; index < 2; index++) {
                            cursorIndexes[index] = -1;
                        }
                        selectPack("/1", 0, 1);
                        encoding = "UTF-8";
                        uiSprites = new AnimSet[16];
                        hudVisible = false;
                        pendingAction = false;
                        hudEnabled = false;
                        drawFlags = 0;
                        playTime = 0;
                        comboCount = 0;
                        spreadOffset = 0;
                        regionWidth = screenWidth3;
                        regionHeight = screenHeight3;
                        // Only indices 0, 1, 5, 6, 9, 10, 12 and 13 are allocated; every other
                        // index stays null. Effect 0 uses entries 1 to 4 and effect 1 uses entries
                        // 0 to 5, which fit the lengths 5 and 6.
                        effectParams = new int[16][];
                        effectParams[0] = new int[5];
                        resetEffect(0);
                        effectParams[1] = new int[6];
                        resetEffect(1);
                        effectParams[9] = new int[3];
                        resetEffect(9);
                        effectParams[10] = new int[6];
                        resetEffect(10);
                        effectParams[12] = new int[2];
                        resetEffect(12);
                        effectParams[13] = new int[5];
                        resetEffect(13);
                        effectParams[5] = new int[1];
                        resetEffect(5);
                        effectParams[6] = new int[1];
                        resetEffect(6);
                        // The back buffer is the canvas of this offscreen image; state 17 draws
                        // into it instead of the screen whenever a redraw is pending.
                        offscreenImage = BitmapWrapper.createImage(regionWidth, regionHeight);
                        backBuffer = offscreenImage.getCanvas();
                        dirtyMask = 0;
                        captureRequested = true;
                        initSlots();
                        // Cleared only after every buffer and slot above is set up.
                        firstLaunch = false;
                    }
                    if (messageId == 1) {
                        // The first update leaves for state 2 at once, so this state only does
                        // one-time setup.
                        setNextState(2);
                    }
                    // Messages 4 and 5 are handled as well as 0 to 3; they switch the HUD off and
                    // on.
                    if (messageId == 4) {
                        hudEnabled = false;
                    }
                    if (messageId == 5) {
                        hudEnabled = true;
                    }
                    break;
                }

                case 2: {
                    if (messageId == 0) {
                        // The splash sprite is loaded only if it is absent; leaving this state
                        // nulls it, so the next entry loads it again.
                        if (uiSprites[0] == null) {
                            openPack("/5");
                            uiSprites[0] = createEntity(0, 1, true, true);
                            resetSource();
                        }
                        active = true;

                        selectPack("/1", 0, 1);
                        currentLevel = 0;
                        difficulty = 0;
                        killCount = 0;
                        bonusScore = 0;
                        // A failure to load language settings is ignored, and the state continues
                        // with whatever settings are already in place.
                        try {
                            loadLanguageSettings();
                        } catch (Exception ignored) {
                        }
                    }
                    // Leaves after 5000 ms. Both paths go through state 4 with animOffset 0, and
                    // nextScreen holds the state that comes after it.
                    if (messageId == 1 && elapsedMs > 5000) {
                        if (isSkipping) {
                            nextScreen = 9;
                            animOffset = 0;
                            setNextState(4);
                            saveGameRecord(1);
                        } else {
                            nextScreen = 3;
                            animOffset = 0;
                            setNextState(4);
                        }
                    }
                    if (messageId == 2) {
                        setDrawColor(0);
                        drawAtScreen(0, 0, 240, 320);
                        // 120, 160 is the centre of the 240x320 screen used throughout.
                        uiSprites[0].drawFrame(currentGraphics, 0, 0, 120, 160, 0);
                        uiSprites[0].drawFrame(currentGraphics, 2, 0, 120, 160, 0);
                        ensureHudLoaded();
                    }
                    if (messageId == 3) {
                        killCount = 0;
                        uiSprites[0] = null;
                        currentLevel = 0;
                    }
                    break;
                }

                case 3: {
                    onEvent(messageId);
                    break;
                }

                // State 4 shows a progress bar and then moves on to nextScreen. Screen 17 also
                // shows level text and waits for a key press.
                case 4: {
                    if (messageId == 0) {
                        setSelection(-1, -1, false);
                        confirmPressed = false;
                        dialogOpen = true;
                        killCount = 0;
                        // bonusScore is the divisor of the progress bar: animOffset 0, 1 and 2
                        // give 17, 74 and 4. Any other value leaves bonusScore as it was.
                        switch (animOffset) {
                            case 0:
                                bonusScore = 17;
                                break;
                            case 1:
                                bonusScore = 74;
                                break;
                            case 2:
                                bonusScore = 4;
                                break;
                        }
                        stopAnimation();
                        if (uiSprites[5] != null) uiSprites[5].setPalette(0);
                        if (nextScreen == 17) {
                            // The string id depends on the level: level 0 reads string 238. A null
                            // string becomes empty, so wrapping and drawing always get a string.
                            if ((currentText = getString(237 + currentLevel + 1)) == null) currentText = "";
                            textWidths = uiSprites[5].wrapText(currentText, 210);
                            // 76800 = 240 * 320, one ARGB int per screen pixel. The image is built
                            // with alpha so it can sit over the background.
                            int[] pixels = new int[76800];
                            for (; index < 76800; index++) pixels[index] = -2011421623;
                            fontOutline = BitmapWrapper.createRGBImage(pixels, 240, 320, true);
                        }
                    }
                    if (messageId == 3) {
                        // On leaving, animOffset becomes 3, and the full-screen image is released.
                        animOffset = 3;
                        fontOutline = null;
                    }
                    if (messageId == 1) {
                        // Screen 17 switches only once loading has confirmed and the key is
                        // pressed. nextScreen is set to -1, so the generic switch below does not
                        // fire as well.
                        if (nextScreen == 17 && confirmPressed && isKeyPressed(16384 + 32)) {
                            showPanel(20);
                            setNextState(nextScreen);
                            nextScreen = -1;
                        }
                        loadPhase();
                        if (dialogOpen) {
                            if (confirmPressed) {
                                // Every target other than 17 switches as soon as confirmPressed is
                                // set, with no key press needed.
                                if (nextScreen != 17) {
                                    setNextState(nextScreen);
                                    nextScreen = -1;
                                }
                                dialogOpen = false;
                            }
                        }
                    }
                    if (messageId == 2) {
                        if (uiSprites[1] == null || animOffset == 0) {
                            setDrawColor(0);
                            drawAtScreen(0, 0, 240, 320);
                        } else {
                            uiSprites[1].drawFrame(currentGraphics, 1, 0, 120, 160, 0);
                            stopAudioChannel();
                        }
                        // Bar width is killCount out of bonusScore on a 180 px scale, capped at
                        // 180. For example, killCount 37 with bonusScore 74 gives 90 px.
                        int barWidthRaw = killCount * 180 / bonusScore;
                        int barWidth = barWidthRaw > 180 ? 180 : barWidthRaw;
                        if (uiSprites[6] != null) {
                            if (nextScreen == 17) {
                                if (fontOutline != null) currentGraphics.drawImage(fontOutline, 0, 0, 0);
                                uiSprites[5].drawWrapped(currentGraphics, currentText, textWidths, 120, 130, 0, 100, 3);
                                if (confirmPressed) {
                                    if (isBlinking()) HudOverlay.drawIcon(36 + 2, 0, 1, 0, 0);
                                    // This break leaves the whole case, so the progress bar below
                                    // is not drawn once screen 17 has confirmed.
                                    break;
                                }
                                uiSprites[6].drawString(currentGraphics, getString(36), 120, 270, 3);
                            } else {
                                if (getString(36) != null && !confirmPressed) {
                                    uiSprites[6].drawString(currentGraphics, getString(36), 120, 270, 3);
                                }
                            }
                        }
                        // The outline is 180x6 at (30, 280). The fill is inset by 1 px, and its
                        // width is barWidth - 1.
                        if (nextScreen != -1) {
                            setDrawColor(16777215);
                            drawDotOnScreen(30, 280, 180, 6);
                            setDrawColor(8553088 + 884096);
                            drawAtScreen(30 + 1, 280 + 1, barWidth - 1, 5);
                        }
                    }
                    break;
                }

                case 6: {
                    handleMainMenu(messageId);
                    break;
                }

                case 7: {
                    runLevelMapScreen(messageId);
                    break;
                }

                case 8: {
                    handleStageMenu(messageId);
                    break;
                }

                case 9: {
                    handleSlotSelect(messageId);
                    break;
                }

                case 10: {
                    handleOptionsScreen(messageId);
                    break;
                }

                case 11: {
                    handleContinueScreen(messageId);
                    break;
                }

                case 12: {
                    handleState(messageId);
                    break;
                }

                case 13: {
                    runMenuScreen(messageId);
                    break;
                }

                case 14: {
                    runModeSelectScreen(messageId);
                    break;
                }

                case 15: {
                    handleLoadingScreen(messageId);
                    break;
                }

                case 16: {
                    handleSplashScreen(messageId);
                    break;
                }

                case 17: {
                    if (messageId == 0) {
                        setSelection(-3, -2, false);
                        initSlots();
                        animOffset = 3;
                        // Checkpoint id lookup uses currentLevel as the index. The reloading flag
                        // is consumed here, so a reload notifies only once.
                        if (levelIndex == 4 || reloading) {
                            int slot = currentLevel;
                            notifyHint(checkpointIds[slot], 1);
                            clearText();
                        }
                        if (reloading) reloading = false;
                        lastLevel = currentLevel;
                        HudOverlay.state[0] = 0;
                    }
                    if (messageId == 1) {
                        // The labelled block lets a dialog skip end this frame's world update
                        // early. The key checks after the block still run.
                        cameraBlock: {
                            if (activeBubble != null) {
                                activeBubble.update();
                                if (isKeyPressed(65536) && activeDialog != null && activeDialog.skippable && activeDialog.skipped) {
                                    showPanel(20 - 1);
                                    // Teardown order is dialog first, then bubble, then shared
                                    // bubble sprites, and finally the bubble reference is dropped.
                                    activeDialog.skip();
                                    activeDialog.skipped = true;
                                    activeBubble.close();
                                    SpeechBubble.clearSprites();
                                    activeBubble = null;
                                    break cameraBlock;
                                }
                                // The bubble is dropped as soon as it stops being visible, so it
                                // is not updated again.
                                if (!activeBubble.visible) activeBubble = null;
                            }
                            // While shakeTime is positive, the offsets flip sign each frame and
                            // shake around the rest position. After that they are zeroed.
                            // shakeTime only counts down while an offset is nonzero.
                            if (shakeX != 0 || shakeY != 0) {
                                if (shakeTime > 0) {
                                    shakeX = -shakeX;
                                    shakeY = -shakeY;
                                } else {
                                    shakeX = 0;
                                    shakeY = 0;
                                }
                                shakeTime--;
                            }
                            updateCamera();
                            Player2.summonReady = true;
                            // Player sub-updates run in the order 1, 0, 2, and then the bounds are
                            // refreshed. That order must come before the zone test, which reads
                            // zoneRect.
                            if (player != null && player.isActive()) {
                                player.update(1);
                                player.update(0);
                                player.update(2);
                                player.updateBounds();
                                isPaused = contains(player.zoneRect, blockerRects);
                            }
                            if (companion != null && companion.isActive()) {
                                companion.update(0);
                                companion.update(1);
                                companion.updateBounds();
                                canAdvance = contains(companion.zoneRect, blockerRects);
                            }
                            // These per-frame lists are rebuilt from scratch below, so their
                            // counts start at zero every update.
                            effectCount = 0;
                            actorCount = 0;
                            medkitCount = 0;
                            Actor.resetCount();
                            // Compacts activeUnits in place. Units with flag 32768 are released
                            // and their slots nulled. Survivors move down and keep their order.
                            // Then activeCount shrinks to the number kept.
                            if (purgePending) {
                                int kept = 0;
                                for (int i = 0; i < activeCount; i++) {
                                    if ((activeUnits[i].flags & 32768) != 0) {
                                        activeUnits[i].release();
                                        activeUnits[i] = null;
                                    } else {
                                        if (kept != i) {
                                            activeUnits[kept] = activeUnits[i];
                                            activeUnits[i] = null;
                                        }
                                        kept++;
                                    }
                                }
                                activeCount = kept;
                            }
                            purgePending = false;
                            // Reused as a 0/1 flag that records whether some visible unit kept the
                            // phase alive this frame.
                            int kept = 0;
                            for (int i = 0; i < activeCount; i++) {
                                Actor unit = activeUnits[i];
                                unit.update(3);
                                // Kind-2 units are collected for ticking, up to 30 of them
                                // (indices 0 to 29).
                                if (unit.kind == 2 && medkitCount <= 29) {
                                    insertActor(activeEntities, unit, medkitCount, medkitCount);
                                    medkitCount++;
                                }
                                if (isVisible(unit)) {
                                    // Only the first qualifying unit per frame can detach its
                                    // ally. If none qualifies, Actor.phase decays by one per frame
                                    // down to 0.
                                    if (Actor.phase > 0 && kept == 0 && (unit.kind == 1 || unit.kind == 27) && unit.isActive() && !Actor.isInactive(unit)) {
                                        if (unit.kind == 1) {
                                            if (unit.isAggressive() && unit.ally != null && unit.ally.getAction() == 51) {
                                                unit.detach();
                                            }
                                        }
                                        kept = 1;
                                    }
                                    // effectPool is kept sorted by depth, then by posY, both
                                    // ascending, and holds at most 199 entries. A unit goes before
                                    // the first entry it sorts strictly below, so equal keys keep
                                    // their arrival order.
                                    if (effectCount < 199) {
                                        int j = 0;
                                        while (true) {
                                            if (j >= effectCount) {
                                                insertActor(effectPool, unit, effectCount, effectCount);
                                                effectCount++;
                                                break;
                                            }
                                            Actor other = effectPool[j];
                                            if ((unit.depth < other.depth ? 1 : unit.depth == other.depth && unit.posY < other.posY ? 1 : 0) != 0) {
                                                insertActor(effectPool, unit, j, effectCount);
                                                effectCount++;
                                                break;
                                            }
                                            j++;
                                        }
                                    }
                                } else if (unit.kind == 1 && unit.isActive() && !unit.isHidden() && unit.isAggressive()) {
                                    if (Actor.isInactive(unit)) {
                                        unit.detach();
                                    } else {
                                        int offset = Sprite.getLayerOffset(1);
                                        int posY = unit.posY;
                                        // Unit positions are fixed point with 8 fraction bits, so
                                        // the camera is shifted to match: cameraX 100 compares as
                                        // 25600.
                                        if (unit.posX < cameraX << 8) offset += 20; else offset += 180 + 40;
                                        unit.placeCompanion(51, offset << 8, posY);
                                        unit.activate();
                                    }
                                }
                                // The actors list is capped at 449. Kinds 103, 104 with attrs[2]
                                // 6, and 7 with attrs[1] 18 are inserted at the front; all others
                                // are appended.
                                if (canAutoAim(unit) && actorCount < 449) {
                                    if (unit.kind == 103 || (unit.kind == 104 && unit.attrs[2] == 6) || (unit.kind == 7 && unit.attrs[1] == 17 + 1))
                                        insertActor(actors, unit, 0, actorCount);
                                    else insertActor(actors, unit, actorCount, actorCount);
                                    actorCount++;
                                }
                            }
                            if (kept == 0) {
                                if (Actor.phase <= 0) Actor.phase = 0;
                                else Actor.phase--;
                            }
                            // True only while a playing dialog blocks input. Every tick below
                            // receives it.
                            dialogOpen2 = false;
                            if (activeDialog != null) {
                                if (activeDialog.isPlaying()) {
                                    activeDialog.step();
                                    if (!activeDialog.allowsInput) dialogOpen2 = true;
                                }
                                // A finished dialog just clears the flags. A skipped dialog is
                                // first stepped until it is done, so its side effects still
                                // happen, and then the display and scores are reset.
                                if (activeDialog.isDone()) {
                                    activeDialog = null;
                                    clearFlags(16384 + 32);
                                    clearFlags(32768);
                                    clearFlags(65536);
                                } else if (activeDialog.skipped) {
                                    while (!activeDialog.isDone()) {
                                        activeDialog.step();
                                    }
                                    resetDisplay();
                                    resetScores();
                                    activeDialog = null;
                                    clearFlags(16384 + 32);
                                    clearFlags(32768);
                                    clearFlags(65536);
                                }
                            }
                            for (int i = 0; i < medkitCount; i++) activeEntities[i].tick(dialogOpen2);
                            for (int i = 0; i < actorCount; i++) {
                                // Actors with flag 128 queue a command by their list index instead
                                // of ticking this frame.
                                if ((actors[i].flags & 128) != 0) Actor.pushCommand(i);
                                else actors[i].tick(dialogOpen2);
                            }
                            if (player != null) {
                                player.tick(dialogOpen2);
                                if (player.carriedUnit != null) player.carriedUnit.tick(dialogOpen2);
                            }
                            if (flashActive || strobeActive) {
                                // Effect 0 moves value [2] toward target [1] at [4] per ms. Its
                                // state [3] is 0 while rising, 1 once it reaches the target, 2
                                // while falling, and 3 when done. For example, a rate of 2 over a
                                // 16 ms frame adds 32. Its flag is cleared only when it finishes
                                // falling.
                                int frameTime = frameTimeMs;
                                if (isFlagSet(0)) {
                                    int value = effectParams[0][2];
                                    if (effectParams[0][3] == 0) {
                                        if (value < effectParams[0][1]) {
                                            int next = value + effectParams[0][4] * frameTime;
                                            if (next >= effectParams[0][1]) {
                                                next = effectParams[0][1];
                                                effectParams[0][3] = 1;
                                            }
                                            effectParams[0][2] = next;
                                        }
                                    } else if (effectParams[0][3] == 2) {
                                        if (value > 0) {
                                            int next = value - effectParams[0][4] * frameTime;
                                            if (next <= 0) {
                                                effectParams[0][3] = 3;
                                                clearFlag(0);
                                                next = 0;
                                            }
                                            effectParams[0][2] = next;
                                        }
                                    }
                                }
                                if (isFlagSet(1)) {
                                    // A positive [5] counts down frames that force a redraw. A
                                    // negative [5] forces a redraw every frame without counting.
                                    if (effectParams[1][5] != 0) {
                                        if (effectParams[1][5] > 0) effectParams[1][5]--;
                                        setRedrawPending();
                                    }
                                    // Effect 1 works like effect 0 with value [1], target [0],
                                    // state [2] and rate [3]. It clears its flag at both ends.
                                    int value = effectParams[1][1];
                                    if (effectParams[1][2] == 0) {
                                        if (value < effectParams[1][0]) {
                                            int next = value + effectParams[1][3] * frameTime;
                                            if (next >= effectParams[1][0]) {
                                                next = effectParams[1][0];
                                                effectParams[1][2] = 1;
                                                clearFlag(1);
                                            }
                                            effectParams[1][1] = next;
                                        }
                                    } else if (effectParams[1][2] == 2) {
                                        if (value > 0) {
                                            int next = value - effectParams[1][3] * frameTime;
                                            if (next <= 0) {
                                                effectParams[1][2] = 3;
                                                clearFlag(1);
                                                next = 0;
                                            }
                                            effectParams[1][1] = next;
                                        }
                                    }
                                }
                                // While a redraw is pending, drawing goes to the offscreen buffer
                                // instead of the screen.
                                if (isRedrawPending()) currentGraphics = backBuffer;
                                playTime += frameTime;
                            }
                            // Mode 1 counts flashCounter down to 0 and then returns to mode 0.
                            // Mode 2 counts up and holds at 16.
                            switch (flashMode) {
                                case 0:
                                    break;
                                case 1:
                                    if (--flashCounter <= 0) {
                                        flashCounter = 0;
                                        flashMode = 0;
                                    }
                                    break;
                                case 2:
                                    if (++flashCounter >= 16) flashCounter = 16;
                                    break;
                            }
                        }
                        // && binds tighter than ||, so this is the key press, or else frameReady
                        // together with the HUD being off. Either one opens state 12.
                        if (isKeyPressed(32768) || frameReady && !hudEnabled) {
                            showPanel(20);
                            hudEnabled = true;
                            setRedrawPending();
                            setNextState(12);
                        }
                        if (isKeyPressed(65536) && companion != null && companion.isActive() && companion.state != 4
                                && (companion.escort == null || companion.escort.ready) && activeBubble == null
                                && ambientPlayer != null && companion.mounted) {
                            if (companion.mounted) {
                                // Dismounting is started only once, with no order pending. Any
                                // escort is disposed before the companion is reset.
                                if (!companion.leaving && companion.pendingOrder == null) {
                                    if (companion.escort != null) {
                                        companion.escort.dispose();
                                        companion.escort = null;
                                    }
                                    companion.leaving = true;
                                    companion.pendingOrder = null;
                                    companion.state = 0;
                                    companion.following = false;
                                    ambientPlayer.setAnimation(22 + 1, 1);
                                }
                            } else if (companion.escort == null && !companion.leaving) {
                                companion.following = !companion.following;
                                companion.target = null;
                                if (companion.following) ambientPlayer.setAnimation(27, 1);
                                else ambientPlayer.setAnimation(27 - 5, 1);
                            }
                        }
                        if (activeDialog == null) {
                            // Capping each frame at 100 ms keeps a stall from adding a large jump
                            // to counters[0].
                            counters[0] += minOf(frameTimeMs, 100);
                        }
                    }
                    if (messageId == 2) {
                        setClip(0, 0, 240, 320);
                        // All three layers update before actors are sorted and drawn. Menu-themed
                        // levels draw layer 0 directly. Other levels pass layer 0 a null painter
                        // and then draw layer 1.
                        for (int i = 0; i < 3; i++) Sprite.updateLayer(i);
                        Actor.sortAndDraw();
                        if (isMenuState(levelThemes[currentLevel])) {
                            Sprite.drawLayer(currentGraphics, 0);
                        } else {
                            Sprite.drawLayer(null, 0);
                            Sprite.drawLayer(currentGraphics, 1);
                        }
                        // Drawn in the sorted order built during the update, so entries later in
                        // the list paint over earlier ones.
                        for (int i = 0; i < effectCount; i++) effectPool[i].paint(currentGraphics);
                        bannerBlock:
                        {
                            if (player.state == 11) {
                                if (player.carriedUnit != null && (player.carriedUnit.state == 2 || player.carriedUnit.state == 3)) {
                                    if (bannerAnim == null) {
                                        bannerAnim = new Sprite(digitFonts[14], decodeBit(player.carriedUnit.attrs[5]), scaledOffset(player.carriedUnit.attrs[6]));
                                        bannerAnim.setAnimation(9, 1);
                                        lastBannerIndex = -1;
                                    } else {
                                        bannerAnim.setAnimation(9, 1);
                                        bannerAnim.setPosition(decodeBit(player.carriedUnit.attrs[5]), scaledOffset(player.carriedUnit.attrs[6]));
                                    }
                                    bannerAnim.update(frameTimeMs);
                                    bannerAnim.draw();
                                }
                            } else {
                                Actor target = player.currentEntity;
                                // Decremented before the early exits below, so it keeps running
                                // down while the banner is hidden.
                                bannerTimer--;
                                if (activeDialog != null) break bannerBlock;
                                if (player.isInVehicle() && player.vehicleSlot != -1) break bannerBlock;
                                if (target == null) {
                                    lastBannerIndex = -1;
                                } else {
                                    if (bannerAnim == null) {
                                        bannerAnim = new Sprite(digitFonts[14], decodeBit(target.posX), scaledOffset(target.posY));
                                        bannerAnim.setAnimation(7, 1);
                                        lastBannerIndex = -1;
                                    }
                                    // A new target restarts the intro animation (7 for kind 11, 10
                                    // otherwise). Once that finishes, the matching loop animation
                                    // (8 or 11) plays.
                                    if (lastBannerIndex != target.debugId) {
                                        lastBannerIndex = target.debugId;
                                        if (target.kind == 11) bannerAnim.setAnimation(7, 1);
                                        else bannerAnim.setAnimation(10, 1);
                                    } else if (bannerAnim.isFinished()) {
                                        if (target.kind == 11) bannerAnim.setAnimation(8, -1);
                                        else bannerAnim.setAnimation(11, -1);
                                    }
                                    if (player.state != 3) {
                                        bannerAnim.update(frameTimeMs);
                                    }
                                    int textX = decodeBit(target.posX);
                                    int textY = scaledOffset(target.posY);
                                    if (target.kind == 11) {
                                        if (target.attrs[2] > 0 && target.attrs[2] != 100) {
                                            textY = target.attrs[2] * 0 / 100 + textY;
                                        }
                                    } else if (target.kind == 1) {
                                        if (target.state == 37 || target.state == 36 || target.state == 34 || target.state == 35) {
                                            break bannerBlock;
                                        }
                                        if (player.isInVehicle()) {
                                            bannerAnim.setAnimation(27, -1);
                                        } else if (player.isOnLadder()) {
                                            bannerAnim.setAnimation(11, -1);
                                        } else if (player.isArmed()) {
                                            bannerAnim.setAnimation(29, -1);
                                        } else {
                                            bannerAnim.setAnimation(28, -1);
                                        }
                                        // When animation 28 shows while bannerTimer is still
                                        // non-negative and the key is not held, it is held on its
                                        // middle frame.
                                        if (bannerAnim.currentAnim == 28 && bannerTimer >= 0 && !isKeyHeld(16384 + 32)) {
                                            bannerAnim.setFrame(bannerAnim.getFrameCount() / 2);
                                        }
                                        if (target.state == 40) {
                                            textX = target.facesLeft() ? textX + 45 : textX - 45;
                                            textY += 25;
                                        }
                                        // A scale in attrs[11] other than 0 or 100 scales the
                                        // offsets. For example, 50 gives 1 px sideways, and -22 px
                                        // vertically (-35 in a vehicle); Java division truncates
                                        // toward zero.
                                        if (target.attrs[11] > 0 && target.attrs[11] != 100) {
                                            if (target.facesLeft()) textX -= target.attrs[11] * 3 / 100;
                                            else textX = target.attrs[11] * 3 / 100 + textX;
                                            if (player.isInVehicle()) textY += target.attrs[11] * -70 / 100;
                                            else textY += target.attrs[11] * -45 / 100;
                                        } else {
                                            if (target.facesLeft()) textX -= 3;
                                            else textX += 3;
                                            if (target.isCrouching()) textX -= 45 * 2 / 5;
                                            if (player.isInVehicle()) textY -= 70;
                                            else if (player.isOnLadder()) textY = scaledOffset(target.hitBox[1]) + 15;
                                            else textY -= 45;
                                        }
                                    } else if (target.kind == 19) {
                                        textY -= 35;
                                    } else if (target.kind == 22) {
                                        if (target.getAction() != 6 && target.getAction() != 20 && !target.isDown()) {
                                            bannerAnim.setAnimation(12, -1);
                                            // For example, attrs[19] = 50 lifts the banner by 10
                                            // px; 0 or less uses a flat -20.
                                            textY = (target.attrs[19] > 0 ? target.attrs[19] * -20 / 100 : -20) + textY;
                                        } else {
                                            bannerAnim.setAnimation(11, -1);
                                            int fallback = target.isDown() ? -10 : -10;
                                            textY = (target.attrs[19] > 0 ? target.attrs[19] * -10 / 100 : fallback) + textY;
                                        }
                                    } else if (target.kind == 21) {
                                        textY -= 10;
                                    } else if (target.kind == 12) {
                                    } else {
                                        // Kinds 27 and 31 are lifted by 25 and 45 px. Any other
                                        // unlisted kind shows no banner this frame.
                                        if (target.kind == 27) textY -= 25;
                                        else if (target.kind == 31) textY -= 45;
                                        else break bannerBlock;
                                    }
                                    bannerAnim.setPosition(textX, textY);
                                    // A kind-11 target is drawn only once bannerShown is set.
                                    // Drawing clears bannerShown again.
                                    if (player.equippedItem != -1 && (target.kind != 11 || bannerShown)) {
                                        bannerShown = false;
                                        bannerAnim.draw();
                                    }
                                    // Recomputed on every frame that has a target. It is true only
                                    // while the banner shows frame 85 or 86.
                                    Actor.aimLocked = false;
                                    if (bannerAnim.getFrame() == 86 || bannerAnim.getFrame() == 85) {
                                        Actor.aimLocked = true;
                                    }
                                }
                            }
                        }
                        if (companion != null && companion.isActive()) {
                            CombatAi camera = companion;
                            if (camera.timer > 0) {
                                uiSprites[5].setPalette(3);
                                // The timer is in ms and shown as whole seconds: 2500 shows 2.
                                uiSprites[5].drawString(currentGraphics, Integer.toString(camera.timer / 1000), 211, 50, 3);
                            }
                        }
                        if (currentKey == 17) {
                            if (player != null) {
                                if (player.cursorSprite != null && player.cursorSprite.animSet == digitFonts[14]) {
                                    player.cursorSprite.draw();
                                }
                            }
                            if (player.state == 18) {
                                if (player.timerMode == 3) {
                                    Player2 player = GameWorld.player;
                                    CanvasPainter painter = currentGraphics;
                                    int j = player.countdown;
                                    int i = j / 1000;
                                    j = player.countdown / 100 % 10;
                                    int k2 = player.countdown / 10 % 10;
                                    // Countdown ms shown as seconds, tenths and hundredths: 12345
                                    // gives "12 . 34".
                                    String s = new StringBuffer().append(i).append(" . ").append(j).append(k2).toString();
                                    int x = decodeBit(player.markerX);
                                    int y = scaledOffset(player.markerY);
                                    uiSprites[6].drawString(painter, s, x, y - 45 + 5, 17);
                                }
                            }
                            if (flashActive) {
                                CanvasPainter painter = currentGraphics;
                                if ((drawFlags & 1) != 0) drawScreenFlash(painter, AnimSet.createFlashSet((int[]) null));
                            }
                            if (strobeActive) {
                                // A strobe lasts 8 steps and then resets. Each step uses
                                // strobePattern[flashStep] masked with strobeMask.
                                if (++flashStep >= 8) {
                                    resetMenu();
                                    resetFlags();
                                } else {
                                    CanvasPainter painter = currentGraphics;
                                    int i3 = strobePattern[flashStep] & strobeMask;
                                    if ((drawFlags & 16) != 0) drawScreenFlash(painter, i3, AnimSet.createFlashSet((int[]) null));
                                }
                            } else {
                                // A plain flash lasts flashDuration painted frames.
                                if (flashActive && ++flashStep >= flashDuration) {
                                    resetFlags();
                                }
                            }
                            CanvasPainter painter = currentGraphics;
                            // The slide moves 40 px per frame, left when touched and right
                            // otherwise. It stops once |x| exceeds 428: from 0 that takes 11
                            // frames (440).
                            if (player != null && slideActive) {
                                int dir, x;
                                if (isTouched) {
                                    dir = 1;
                                    x = moveDirX;
                                    x -= 40;
                                    moveDirX = x;
                                } else {
                                    dir = 0;
                                    x = moveDirX;
                                    x += 40;
                                    moveDirX = x;
                                }
                                int disX = absValue(x);
                                if (disX > 420 + 8) {
                                    slideActive = false;
                                }
                                if (digitFonts[24] != null) digitFonts[24].drawFrame(painter, 4, 0, x, moveDirY, dir);
                            }
                            if (weatherEnabled) {
                                if (tileTypes[currentLevel] == 1) {
                                    if (snowing || snowTimer > 0) drawSnowParticles(currentGraphics, -1);
                                } else if (tileTypes[currentLevel] == 3) {
                                    AnimSet fontA = digitFonts[52];
                                    if (ambientSprite == null) {
                                        ambientSprite = new Sprite(fontA, 0, 0);
                                        ambientSprite.setAnimation(0, -1);
                                    }
                                    ambientSprite.update(frameTimeMs);
                                    ambientSprite.draw();
                                }
                            }
                            // State 38 draws black bars 75 px tall at the top and from y 245 to
                            // the bottom (245 + 75 = 320).
                            if (player.state == 38) {
                                CanvasPainter panel = currentGraphics;
                                panel.setColor(0);
                                panel.fillRect(0, 0, 240, 75);
                                panel.fillRect(0, 240 + 5, 240, 75);

                                if (bossSprite == null) {
                                    bossSprite = new Sprite(digitFonts[37], 0, 0);
                                } else if (bossSprite.animSet != digitFonts[37]) {
                                    bossSprite.setAnimSet(digitFonts[37]);
                                }
                                bossSprite.setAnimation(1, -1);
                                bossSprite.update(frameTimeMs);
                                bossSprite.setPosition(240 / 2, 320 / 2);
                                bossSprite.draw();

                                if (effectPlayer == null) {
                                    effectPlayer = new Sprite(digitFonts[37], 0, 0);
                                }
                                int frame = 8;
                                // grabTimer picks the effect frame: 0 or below gives 8, 1 to 27
                                // gives 9, and 28 or more gives 10.
                                if (Player2.grabTimer > 0 && Player2.grabTimer < 28) {
                                    frame = 8 + 1;
                                } else if (Player2.grabTimer >= 28) {
                                    frame = 8 + 2;
                                }
                                effectPlayer.setAnimation(frame, -1);
                                effectPlayer.update(frameTimeMs);
                                effectPlayer.setPosition(240 / 2, 320 / 2);
                                effectPlayer.draw();

                                if ((!dialogOpen2 &&
                                        (activeBubble == null ||
                                                activeBubble != null && !activeBubble.isFinished()) &&
                                        getTextCursor() != 8)) {
                                    // Each arrow is drawn only while the camera can still move
                                    // that way within the bounds rectangle.
                                    if (cameraX > boundsMinX) {
                                        int fi = Player2.grabTimer >= 28 ? 13 : 3 + 1;
                                        bossSprite.animSet.drawFrame(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    if (cameraX < boundsMaxX) {
                                        int fi = Player2.grabTimer >= 28 ? 14 : 5;
                                        bossSprite.animSet.drawFrame(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    if (cameraY > boundsMinY) {
                                        int fi = Player2.grabTimer >= 28 ? 11 : 1 + 1;
                                        bossSprite.animSet.drawFrame(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    if (cameraY < boundsMaxY) {
                                        int fi = Player2.grabTimer >= 28 ? 12 : 2 + 1;
                                        bossSprite.animSet.drawFrame(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    // The hint shows while blinkTimer is below 32. Otherwise
                                    // blinkTimer is set back to 0; it is not advanced here.
                                    if (blinkTimer < 32) {
                                        if (player.vehicleSlot == -1 || Player2.grabTimer >= 28) {
                                            int fi;
                                            if (player.vehicleSlot != -1) fi = 234 + 2;
                                            else fi = 232 + 2;
                                            uiSprites[5].setPalette(0);
                                            if (player.vehicleSlot == -1) {
                                                digitFonts[8].drawFrame(
                                                        panel,
                                                        85 + 2,
                                                        0,
                                                        measureText(getString(233)) + 90 + 10,
                                                        320 - 65,
                                                        0);
                                                uiSprites[5].drawString(
                                                        panel,
                                                        getString(233),
                                                        90,
                                                        320 - 65,
                                                        20);
                                            }

                                            uiSprites[5].drawWrapped(
                                                    panel,
                                                    getString(fi),
                                                    uiSprites[5].wrapText(getString(fi), 150),
                                                    240 / 2,
                                                    320 - 45,
                                                    0,
                                                    3 + 1,
                                                    15 + 2);
                                        }
                                    } else blinkTimer = 0;
                                }
                            } else if (letterboxHeight <= 0 && flashMode == 0 && activeBubble == null) {
                                CanvasPainter panel = currentGraphics;
                                AnimSet fontA = digitFonts[19];
                                AnimSet fontB = digitFonts[54 + 1];

                                if (gaugeAnim == null) {
                                    gaugeAnim = new Sprite(fontA, 0, 0);
                                    gaugeAnim.setAnimation(30 + 1, -1);
                                }
                                fontB.drawFrame(panel, 0, 0, 240 / 2, 320 / 2, 0);

                                fontA.drawFrame(panel, 0, 0, 240 / 2, 320 / 2, 0);
                                gaugeAnim.setPosition(240 / 2, 320 / 2);
                                gaugeAnim.update(frameTimeMs);
                                gaugeAnim.draw();
                                // The clip's x follows attrs[2] / attrs[1] across 69 px starting
                                // at 31: a full ratio gives x 100, and 0 gives x 31. attrs[1] must
                                // be nonzero.
                                setClip(
                                        player.attrs[2] * 69 / player.attrs[1] + 31,
                                        9,
                                        69,
                                        13);
                                fontA.drawFrame(panel, 29 + 1, 0, 240 / 2, 320 / 2, 0);
                                setClip(0, 0, 240, 320);

                                uiSprites[5].setPalette(0);
                                fontB.drawFrame(panel, 1, 0, 240 / 2, 320 / 2, 0);
                                fontA.drawFrame(panel, 1, 0, 240 / 2, 320 / 2, 0);
                                fontA.drawFrame(panel, 8, 0, 240 / 2, 320 / 2, 0);

                                drawNumber(panel, player.attrs[11], 218, 26 + 1);

                                if (player.equippedItem != -1) {
                                    if (overlaySprite != null) {
                                        if (overlaySprite.isFinished()) {
                                            overlaySprite = null;
                                        } else {
                                            overlaySprite.setPosition(240 / 2, 320 / 2);
                                            overlaySprite.update(frameTimeMs);
                                            overlaySprite.draw();
                                        }
                                    }
                                    if (overlaySprite == null) {
                                        // itemIcons holds 7 entries per item, and this picks the
                                        // sixth: item 2 reads index 19.
                                        fontA.drawFrame(
                                                panel,
                                                Player2.itemIcons[player.equippedItem * 7 + 6 - 1],
                                                0,
                                                240 / 2,
                                                320 / 2,
                                                0);
                                        if (player.attrs[9] == 0) {
                                            if (player.attrs[10] == 0) {
                                                if (isBlinking()) {
                                                    fontA.drawFrame(panel, 65 + 2, 0, 240 / 2, 320 / 2, 0);
                                                }
                                            }
                                        }
                                    }
                                }
                                // When an item is equipped and both counts are 0, the counts blink
                                // with isBlinking(). An attrs[10] of -1 draws an icon instead of a
                                // number.
                                if (player.equippedItem == -1
                                        || player.attrs[9] != 0
                                        || player.attrs[10] != 0
                                        || isBlinking()) {
                                    drawNumber(panel, player.attrs[9], 160 + 2, 13 + 2);
                                    if (player.attrs[10] == -1) {
                                        fontA.drawFrame(panel, 9 + 1, 0, 175 + 2, 15, 0);
                                    } else {
                                        drawNumber(panel, player.attrs[10], 175 + 2, 13 + 2);
                                    }
                                }
                                fontA.drawFrame(panel, 20 + 1, 0, 171 + 1, 13 + 2, 0);
                                if (player.keyItem != -1) fontA.drawFrame(panel, 52 + 2, 0, 240 / 2, 320 / 2, 0);

                                Player2 player = GameWorld.player;
                                // summonReady is set true on every update, so the other four
                                // conditions decide whether the gauge is shown.
                                boolean entityB =
                                        Player2.summonReady
                                                && !player.isInVehicle()
                                                && !isSpecialMode()
                                                && currentLevel != 6
                                                && !player.isOnLadder();

                                if (entityB) {
                                    fontB.drawFrame(panel, 6 + 1, 0, 240 / 2, 320 / 2, 0);
                                    fontA.drawFrame(panel, 58 + 1, 0, 240 / 2, 320 / 2, 0);
                                    digitFonts[16].drawFrame(panel, 14, 0, 55, 314, 0);

                                    // The width scales attrs[19] on a 10-step range: 10 gives 99
                                    // px. At 10 or more the fill frame alternates on even frames.
                                    setClip(
                                            76,
                                            307 + 1,
                                            player.attrs[19] * 99 / 10,
                                            5);

                                    if (player.attrs[19] >= 10 && frameCount % 2 == 0) {
                                        fontA.drawFrame(panel, 60 + 1, 0, 240 / 2, 320 / 2, 0);
                                    } else {
                                        fontA.drawFrame(panel, 59 + 1, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    setClip(0, 0, 240, 320);
                                    // The backdrop sprite is created when attrs[19] reaches 10 and
                                    // dropped when it falls below 10.
                                    if (backdropLayer != null) {
                                        if (player.attrs[19] < 10) {
                                            backdropLayer = null;
                                        } else {
                                            backdropLayer.setPosition(240 / 2, 320 / 2);
                                            backdropLayer.update(frameTimeMs);
                                            backdropLayer.draw();
                                        }
                                    } else {
                                        if (player.attrs[19] >= 10) {
                                            backdropLayer = new Sprite(digitFonts[19], 0, 0);
                                            backdropLayer.setAnimation(65 + 1, -1);
                                        }
                                    }
                                }
                            }
                            CanvasPainter painter2 = currentGraphics;
                            if (tintAlpha > 0) {
                                // Alpha goes in the top byte, so tintAlpha must be 0 to 255 and
                                // tintColor must leave its top byte clear.
                                setAlphaColor(tintColor | tintAlpha << 24);
                                fillAlphaRect(painter2, 0, 0, 240, 320);
                            }
                            if (damageFlash > 0) {
                                currentGraphics.setClip(0, 0, 240, 320);

                                // Steps 60, 50, 40, 30, 20, 10 and then wraps back to 60. The
                                // alpha is fpsLimit * 255 / 100, so 60 gives 153.
                                if ((fpsLimit -= 10) <= 0) {
                                    fpsLimit = 60;
                                }
                                setAlphaColor(
                                        fpsLimit * 255 / 100 << 24
                                                | 16711680);

                                currentGraphics.setColor(16711680 - 5242880);
                                // Four 3 px border strips. The top and bottom strips are inset by
                                // 3 px so they do not overlap the side strips.
                                currentGraphics.fillRect(0 + 3, 0, 240 - 2 * 3, 3);
                                currentGraphics.fillRect(0 + 3, 320 - 3, 240 - 2 * 3, 3);
                                currentGraphics.fillRect(0, 0, 3, 320);
                                currentGraphics.fillRect(240 - 3, 0, 3, 320);

                                damageFlash--;
                            }
                            // letterboxSpeed is added every frame and the result is clamped to 0
                            // to 32. A negative speed retracts the bars.
                            if ((letterboxHeight += letterboxSpeed) <= 0) {
                                letterboxHeight = 0;
                            } else {
                                if (letterboxHeight >= 32) letterboxHeight = 32;

                                setDrawColor(0);
                                drawAtScreen(0, 0, 240, letterboxHeight);
                                drawAtScreen(0, 320 - letterboxHeight, 240, letterboxHeight);
                            }
                            drawLetterbox(currentGraphics);
                            if (activeBubble != null) activeBubble.draw();
                            drawMessage();
                        }
                        if (player != null && player.scoping) {
                            getOverlayGraphics().setColor(0);
                            getOverlayGraphics().fillRect(0, 0, 240, 320);
                            paintSightArea(getOverlayGraphics(), getOverlayImage(), 240 / 2, 320 / 2);
                            clearFlag(4);
                            if (player.vehicleSlot == -1) {
                                drawAnimatedSprite(1 - 1);
                                drawStatusText();
                            }
                        }
                        drawBanners(currentGraphics);
                        drawUnits();
                        drawSubtitle(currentGraphics);
                        if (activeDialog != null) {
                            CanvasPainter painter = currentGraphics;
                            activeDialog.draw(painter);
                        }
                        if (fadeState != 0) drawFade(currentGraphics);
                        // Waits until a redraw is pending, then finishes the capture before
                        // switching to queuedState.
                        if (exitPending && isRedrawPending()) {
                            finishCapture();
                            setNextState(queuedState);
                        }
                        // The flag is consumed every frame, so the overlay appears at most once,
                        // and only if that frame is in the blink phase.
                        if (hitFlashPending) {
                            if (isBlinking()) {
                                setAlphaColor(1157562368);
                                fillAlphaRect(currentGraphics, 0, 0, 240, 320);
                            }
                            hitFlashPending = false;
                        }
                        if (dimmed) {
                            // Integer.MIN_VALUE as ARGB is black with alpha 128, a half-strength
                            // dim over the whole screen.
                            setAlphaColor(Integer.MIN_VALUE);
                            fillAlphaRect(currentGraphics, 0, 0, 240, 320);
                        }
                        drawScorePopups(getOverlayGraphics());
                        drawLoadingBar();
                        drawPauseDialog();
                    }
                    // Messages 4 and 5 switch the HUD off and on, as they do in state 1.
                    if (messageId == 4) hudEnabled = false;
                    if (messageId == 5) hudEnabled = true;
                    break;
                }

                case 18: {
                    handleBriefingScreen(messageId);
                    break;
                }

                case 19: {
                    runSummaryScreen(messageId);
                    break;
                }

                case 20: {
                    runPhase(messageId);
                    break;
                }

                case 21: {
                    runResultsScreen(messageId);
                    break;
                }

                // An unknown state does nothing for any message.
                default: {
                    StringBuffer stringBuffer = new StringBuffer("State [");
                    stringBuffer.append(currentKey).append("] is undefined. Message sent was: ")
                            .append(messageId);
                    break;
                }
            }
        } catch (Exception exception) {
            StringBuffer stringbuffer = new StringBuffer("Exception from StateMachine messageID[");
            stringbuffer.append(messageId).append("] and stateID[").append(currentKey).append("]");
        }
    }
}
