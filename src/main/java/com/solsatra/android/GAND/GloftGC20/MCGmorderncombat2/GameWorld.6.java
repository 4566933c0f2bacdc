package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

public final class GameWorld extends GameCanvas {
    public static ScriptTrack scriptTrack;
    public static Sprite[] spriteList;
    public static Sprite gaugeSprite;
    // ui animation sets
    public static AnimSet[] uiSprites;
    static Player2 mainActor;
    static Actor linkedActor;
    public static CombatAi actorController;
    public static Sprite overlaySprite;
    // level animation sets
    public static AnimSet[] digitFonts;
    // tile layer animation sets
    public static AnimSet[] cacheSprites;
    public static int baseX;
    public static int stateFlags;
    // save buffer for the level state
    public static byte[] saveBuffer;
    static byte[] cachedData;
    public static int levelIndex;
    // loading sequence selector
    public static int animOffset;
    public static int nextScreen;
    // current loading step
    public static int killCount;
    // number of loading steps
    public static int bonusScore;
    // map size and scroll limits
    public static int[] clipBounds;
    private static byte[] levelBytes;
    private static byte[] levelData;
    public static short[] textWidths;
    public static int cellIndex;
    public static int selectedLanguage;
    static int killTotal;
    // loading finished
    public static boolean start;
    static int deathCount;
    static int shotCount;
    static int hitCount;
    static int pickupCount;
    // blur radius of the transition
    private static int keyLatch;
    // transition frame counter
    public static int bufferSize;
    public static boolean remindInput;
    public static String currentText;
    // blurred transition running
    public static boolean autoFire;
    public static boolean levelWon;
    // number of characters of the tip shown so far
    public static int cameraY3;
    private static int _flakeDirStep;
    private static int _flakeDirTimer;
    public static int posY;
    public static int phaseState = 0;
    public static boolean enableTips = false;
    public static int selectedSlot = -1;
    private static int[] menuItemIds = {303, 106, 73, 45, 79, 80, 82};
    private static int[] optionItemIds = {107, 108, 79, 80, 71, 84};
    // settings record
    public static byte[] languageData;
    static boolean levelLoaded;
    public static int baseY;
    private static int[] routeX;
    public static int[] routeY;
    public static int posX;
    private static int[][] timingTable;
    public static int[][] frameTable;
    static int optionIndex;
    static int ammoCount;
    static int lastLevel;
    static int[] levels;
    public static boolean[] unlockedLevels;
    public static int levelID;
    public static int difficulty2;
    public static boolean continueLatest;
    public static final int[] levels2;
    private static String[] levelNames;
    // camera x
    public static int cameraX;
    // camera y
    public static int cameraY;
    public static int[] statTable;
    // target set, index and chunk of each image
    private static int[][] imageMaps;
    public static int actorCount;
    public static Actor[] actorList;
    private static int shakePhase;
    private static int countdownFrames;
    private static final int[] snowSpawnIntervals;
    private static boolean snowActive;
    private static int _flakeNewInterval;
    private static int _flakeTicks;
    private static int _flakeActive;
    // particle x
    private static int[] particleX;
    // particle y
    private static int[] particleY;
    // particle vx
    private static int[] particleVx;
    // particle kind
    private static byte[] particleKind;
    private static boolean snowInitialized;
    public static int maxLevelID;
    public static boolean sequenceActive;
    public static int sequenceStep;

    /**
     * Zeroes the per-level shot, hit, kill, death and pickup counters.
     */
    public static void closeStream() {
        shotCount = 0;
        hitCount = 0;
        killTotal = 0;
        deathCount = 0;
        pickupCount = 0;
    }

    public static void closeRecordStore() {
        countdownFrames = 2;
        shakePhase = 0;
    }

    public static void setParticleModeLight() {
        countdownFrames = 1;
        shakePhase = 16;
    }

    /**
     * Draws up to 120 snow flakes in world coordinates, wrapped into the 240x320 window at the
     * camera. Every _flakeNewInterval frames snowActive flips, and the number drawn then moves by
     * one per frame toward 120 or 0, so snow fades in or out over 120 frames.
     */
    private static void drawSnowParticles(CanvasPainter g, int level) {
        int j = 0;
        if (++_flakeTicks >= _flakeNewInterval) {
            _flakeTicks = 0;
            _flakeNewInterval = snowSpawnIntervals[GameCanvas.randomRange(0, 3)];
            snowActive = !snowActive;
        }
        if (!snowInitialized) {
            for (int i = 0; i < 120; i++) {
                // nextInt() % 100 lies in -99..99, so flakes start up to 237 px either side of the
                // camera, and the wrap below brings them on screen. Example: -50 gives -50 * 240 /
                // 100 = -120.
                particleX[i] = GameCanvas.random.nextInt() % 100 * 240 / 100 + cameraX;
                particleY[i] = GameCanvas.random.nextInt() % 100 * 320 / 100 + cameraY;
                // Speeds are -9..-1, always leftward before wind. Kind is -1, 0 or 1; only kind 0
                // falls 2 px per frame and is drawn as a 1x1 outline, while the others fall 1 px
                // as a single point.
                particleVx[i] = GameCanvas.random.nextInt() % 5 - 5;
                particleKind[i] = (byte)(GameCanvas.random.nextInt() % 2);
            }
            snowInitialized = true;
        }
        if (snowActive) {
            if (++_flakeActive >= 120) {
                _flakeActive = 120;
            }
        } else {
            if (--_flakeActive <= 0) {
                _flakeActive = 0;
            }
        }
        g.setColor(-1);
        // wind drifts step by step towards zero, then a new gust is chosen
        if (_flakeDirTimer > 1) {
            _flakeDirTimer--;
        } else {
            if (_flakeDirStep != 0) {
                // The step moves one toward zero every 3 frames. Once calm is reached, the next
                // gust waits 80 + nextInt() % 30, that is 51..109 frames.
                _flakeDirStep += _flakeDirStep <= 0 ? 1 : -1;
                _flakeDirTimer = 3;
                if (_flakeDirStep == 0) {
                    _flakeDirTimer = GameCanvas.random.nextInt() % 30 + 80;
                }
            } else {
                _flakeDirTimer = GameCanvas.random.nextInt() % 30 + 80;
                _flakeDirStep = GameCanvas.randomRange(-3, 3);
            }
        }
        while (j < _flakeActive) {
            particleX[j] += particleVx[j] + _flakeDirStep;
            particleY[j]++;
            if (particleKind[j] == 0) {
                particleY[j]++;
            }
            // wrap the particle around the visible screen
            particleX[j] = ((particleX[j] + 240) - cameraX) % 240 + cameraX;
            particleY[j] = ((particleY[j] + 320) - cameraY) % 320 + cameraY;
            if (particleKind[j] != 0) {
                g.drawLine(particleX[j] - cameraX, particleY[j] - cameraY, particleX[j] - cameraX, particleY[j] - cameraY);
            } else {
                g.drawRectOutline(particleX[j] - cameraX, particleY[j] - cameraY, 1, 1);
            }
            j++;
        }
    }

    /**
     * actorList holds at most 1500 actors; further ones are dropped without notice.
     */
    static void addEntity(Actor item) {
        if (actorCount < 1500) {
            actorList[actorCount] = item;
            actorCount++;
        }
    }

    /**
     * Example: record bytes 02 05 00 10 01 give props {5, 272}, and props[0] is the type passed to
     * Actor.create. A zero count or a truncated record throws, and the catch ends parsing; the
     * actors created so far are kept.
     */
    private static void loadLevels(byte[] data) {
        // setParticleModeLight leaves countdownFrames at 1. shakePhase is then raised from its 16
        // to 32, and snow starts falling with a fresh spawn timer.
        setParticleModeLight();
        shakePhase = 32;
        snowActive = true;
        _flakeTicks = 0;
        // pos is a short. Past 32767 bytes the compound additions wrap it negative, and the
        // resulting index exception ends parsing.
        short pos = 0;
        try {
            // each record: property count, then that many little-endian shorts
            while (pos < data.length) {
                int type = data[pos] & 0xFF;
                short[] props = new short[type];
                pos++;
                for (int i = 0; i < type; i++) {
                    props[i] = (short)((data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8));
                    pos += 2;
                }
                Actor obj = Actor.create(props[0], props);
                if (obj.kind0 == 0) {
                    // If several kind 0 records exist, the last one becomes mainActor.
                    mainActor = (Player2)obj;
                }
                if (obj.kind0 == 8) {
                    // Only a kind 8 record with attrs[0] == 0 becomes actorController. Other kind
                    // 8 records get a script track when attrs[6] is not -1.
                    if (obj.attrs[0] == 0) {
                        actorController = (CombatAi)obj;
                        actorController.overlaySprite = null;
                        actorController.overlaySprite = new Sprite(digitFonts[8], actorController.baseX, actorController.baseY);
                        actorController.overlaySprite.setFrame(118, -1);
                        actorController.flags |= 4;
                    } else if (obj.attrs[6] != -1) {
                        obj.effect = null;
                        obj.effect = new ScriptTrack();
                        int scriptIndex = ScriptTrack.indexOfId(obj.attrs[6]);
                        obj.effect.load(scriptIndex, null);
                        obj.effect.resume();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Screen 0 starts the tip screen, 1 updates it and 2 draws it. Here killCount selects the tip
     * (string 211 + killCount) and bonusScore is cleared; loadPhase uses these same two fields as
     * its step counter and step count.
     */
    private static void runPhase(int screen) {
        if (screen == 0) {
            setSelection(-1, -1, false);
            bonusScore = 0;
            cameraY3 = 0;
            killCount = GameCanvas.randomRange(0, 20);
            notifyHint(7, 1);
        }
        if (screen == 1) {
            // The radius advances only while no redraw is pending, and a missing pixel buffer ends
            // the transition at once.
            if (autoFire && !GameCanvas.isRedrawPending()) {
                if (AnimSet.screenPixels == null) {
                    resetBuffer();
                } else if (AnimSet.backPixels == null) {
                    resetBuffer();
                } else {
                    // blur radius rises for 10 frames, then falls back
                    if (bufferSize < 10) {
                        // Example: frames 0 and 9 give radius 1 and 27, frame 10 gives 30 and
                        // frame 19 gives 3; frame 20 ends the transition.
                        keyLatch = ((bufferSize * 29) / 10) + 1;
                    } else {
                        keyLatch = (((20 - bufferSize) * 29) / 10) + 1;
                    }
                    bufferSize++;
                    if (bufferSize >= 20) {
                        resetBuffer();
                    }
                }
            }
            // Input counts only after the blur has finished. The first mask restarts the level
            // through state 17; the second queues the teardown sequence (animOffset 2) and then
            // screen 6 through state 4.
            if (!autoFire) {
                setSelection(7, 6, false);
                if (hasFlagA(49184)) {
                    clearSlots();
                    notifyHint(20, 1);
                    initLevel(false);
                    setNextState(17);
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                }
            }
        }
        if (screen == 2) {
            CanvasPainter g = GameCanvas.currentGraphics;
            if (autoFire) {
                // blurStep is how many 240-px rows the pixel buffer holds. A buffer shorter than
                // one row ends the transition instead of dividing by zero below. Example: 240*48
                // pixels give six 48-row bands (288 rows) and a 32-row remainder.
                int blurStep = (AnimSet.screenPixels.length / 240);
                if (blurStep <= 0) {
                    resetBuffer();
                } else {
                    // blur the screen in horizontal bands, horizontally then vertically
                    int nBlocks = 320 / blurStep;
                    for (int i = 0; i < nBlocks; i++) {
                        int y0 = i * blurStep;
                        GameCanvas.paintPixels(GameCanvas.offscreenImage, AnimSet.screenPixels, 0, 240, 0, y0, 240, blurStep);
                        // The second pass swaps width and height and reads the backPixels written
                        // by the first. Keep this order, since drawPixels shows screenPixels.
                        blurRows(AnimSet.screenPixels, AnimSet.backPixels, 240, 0, blurStep, keyLatch);
                        blurRows(AnimSet.backPixels, AnimSet.screenPixels, blurStep, 0, 240, keyLatch);
                        GameCanvas.drawPixels(g, AnimSet.screenPixels, 0, 240, 0, y0, 240, blurStep, true);
                    }
                    int remainderRows = 320 - (nBlocks * blurStep);
                    if (remainderRows != 0) {
                        int y0 = nBlocks * blurStep;
                        GameCanvas.paintPixels(GameCanvas.offscreenImage, AnimSet.screenPixels, 0, 240, 0, y0, 240, remainderRows);
                        blurRows(AnimSet.screenPixels, AnimSet.backPixels, 240, 0, remainderRows, keyLatch);
                        blurRows(AnimSet.backPixels, AnimSet.screenPixels, remainderRows, 0, 240, keyLatch);
                        GameCanvas.drawPixels(g, AnimSet.screenPixels, 0, 240, 0, y0, 240, remainderRows, true);
                    }
                }
            }
            if (!autoFire) {
                GameCanvas.currentGraphics.drawImage(GameCanvas.offscreenImage, 0, 0, 0);
                GameCanvas.fillScratch(0xA0000000);
                currentText = GameCanvas.getStringAt(killCount + 211);
                // The cursor grows by one, then runs on to the next space, comma, period or
                // hyphen, so the text shown always ends at a word boundary. Example: "Take cover"
                // with the cursor at 1 shows "Take".
                cameraY3++;
                if (cameraY3 < currentText.length()) {
                    // reveal the tip word by word
                    while ((cameraY3 < currentText.length()) && (currentText.charAt(cameraY3) != 32) && (currentText.charAt(cameraY3) != 44) && (currentText.charAt(cameraY3) != 46)
                        && (currentText.charAt(cameraY3) != '-')) {
                        cameraY3++;
                    }
                    currentText = currentText.substring(0, cameraY3);
                    textWidths = uiSprites[6].computeWidths(currentText, 220);
                    uiSprites[6].drawWrapped(GameCanvas.currentGraphics, currentText, textWidths, 120, 100, 0, 100, 3);
                } else {
                    // Once the whole tip is shown, the cursor is clamped and string 290 is drawn
                    // below it at y 210.
                    cameraY3 = currentText.length();
                    textWidths = uiSprites[6].computeWidths(currentText, 220);
                    uiSprites[6].drawWrapped(GameCanvas.currentGraphics, currentText, textWidths, 120, 100, 0, 100, 3);
                    currentText = GameCanvas.getStringAt(290);
                    textWidths = uiSprites[6].computeWidths(currentText, 220);
                    uiSprites[6].drawWrapped(GameCanvas.currentGraphics, currentText, textWidths, 120, 210, 0, 100, 3);
                }
                uiSprites[6].setFrame(0);
                GameCanvas.screenGraphics.setColor(0);
                // Blacks out the bottom 15 rows (305..319) of the 320-px screen.
                GameCanvas.drawAt(GameCanvas.screenGraphics, 0, 305, 240, 15);
            }
        }
    }

    /**
     * An existing array is reused only when it has at least 11 bytes and version byte 1. Either
     * way, the first 11 bytes are zeroed before saving.
     */
    private static void initLanguageData() {
        if (languageData == null) {
            languageData = new byte[11];
        } else if ((languageData.length < 11) || (languageData[0] != 1)) {
            languageData = null;
            languageData = new byte[11];
        }
        for (int i = 0; i < 11; i++) {
            languageData[i] = 0;
        }
        saveGameRecord(0);
    }

    /**
     * Record layout as read here: byte 0 must be 1, byte 2 is difficulty, bytes 3 and 4 are flags,
     * the short at 5 is levelID, the value at 7 is the highest index into levels to unlock, byte 8
     * is the language and byte 9 the tips flag. A missing, short or other-version record turns
     * tips on and writes a fresh zeroed one.
     */
    private static void loadLanguageSettings() {
        languageData = null;
        try {
            languageData = GameCanvas.loadBytes("MC2");
        } catch (Exception e) {
        }
        if ((languageData != null) && (languageData.length >= 11) && (languageData[0] == 1)) {
            levelID = GameCanvas.readShortAt(languageData, 5);
            lastLevel = levelID;
            // Example: a value of 2 at offset 7 unlocks levels[0], levels[1] and levels[2], and
            // sets maxLevelID to levels[2] + 1.
            for (int i = 0; i < levels.length && i <= GameCanvas.readShortAt(languageData, 7); i++) {
                unlockedLevels[levels[i]] = true;
            }
            selectedLanguage = languageData[8];
            enableTips = languageData[9] == 1;
            maxLevelID = 1 + levels[GameCanvas.readShortAt(languageData, 7)];
            difficulty2 = languageData[2];
            continueLatest = languageData[3] == 1;
            remindInput = languageData[4] == 1;
        } else {
            new StringBuffer().append("LOADING LANGUAGE curLanguage = ").append(selectedLanguage);
            new StringBuffer().append("LOADING LANGUAGE curLanguage = ").append(selectedLanguage);
            enableTips = true;
            initLanguageData();
        }
    }

    private static void resetGameState() {
        levelID = 0;
        levelIndex = 0;
        maxLevelID = 1;
        levelWon = false;
        difficulty2 = 0;
        // The loop starts at 1, so the first level always stays unlocked.
        for (int i = 1; i < unlockedLevels.length; i++) {
            unlockedLevels[i] = false;
        }
    }

    private static void drawPauseDialog() {
        String string;
        if (levelLoaded) {
            int textWidth;
            int panelWidth;
            int panelHeight;
            uiSprites[5].setFrame(0);
            string = GameCanvas.getStringAt(305);
            uiSprites[5].setText(string, null);
            textWidth = digitFonts[14].widthOf(85);
            panelWidth = AnimSet.frameWidth() + textWidth;
            panelHeight = AnimSet.frameHeight() << 1;
            GameCanvas.fillScratch(0xA0000000);
            // The panel is centred on (120, 160), the middle of the 240x320 screen. It is 6 px
            // wider on each side than the icon plus text, and twice AnimSet.frameHeight() tall.
            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, (120 - (panelWidth / 2)) - 6, 160 - (panelHeight / 2), panelWidth + 12, panelHeight);
            digitFonts[14].draw(GameCanvas.currentGraphics, 85, (120 - (panelWidth / 2)) + (digitFonts[14].widthOf(85) / 2), 160, 6);
            uiSprites[5].drawText(GameCanvas.currentGraphics, string, (120 - (panelWidth / 2)) + textWidth, 160, 6);
        }
    }

    /**
     * Rebuilds uiSprites[13] from source /6 if it was released, then binds it to stage slot 7 in
     * every case.
     */
    private static void ensureHudLoaded() {
        if (uiSprites[13] == null) {
            GameCanvas.loadSource("/6");
            uiSprites[13] = buildSprite(6, 1, 0, 0);
            GameCanvas.resetSource();
        }
        StageController.setSprite(7, uiSprites[13]);
    }

    public static void saveGameState() {
        // 16046 = 46 header bytes + 1000 actor slots of 16 bytes. A reused buffer is refilled with
        // -1, so actors that are skipped leave 0xFF bytes in their slot.
        if ((saveBuffer == null) || (saveBuffer.length != 16046)) {
            allocSaveBuffer();
        } else {
            for (int i = 0; i < saveBuffer.length; i++) {
                saveBuffer[i] = -1;
            }
        }
        new StringBuffer().append("Save Level Info:").append(actorCount);
        GameCanvas.writeShort(saveBuffer, 0, (short)cameraX);
        GameCanvas.writeShort(saveBuffer, 2, (short)cameraY);
        GameCanvas.writeShort(saveBuffer, 4, (short)actorCount);
        GameCanvas.writeShort(saveBuffer, 6, (short)mainActor.debugId);
        // Positions are stored as posX2 >> 8 and posY2 >> 8, so the low 8 bits are lost on save.
        GameCanvas.writeShort(saveBuffer, 8, (short)(mainActor.posX2 >> 8));
        GameCanvas.writeShort(saveBuffer, 10, (short)(mainActor.posY2 >> 8));
        // Header bytes 12 and 14 hold the player's gauge cell and state. They get real values when
        // something is attached, state 36 when busy, and otherwise state 1 with cell 0.
        if (mainActor.attachment != null) {
            GameCanvas.writeShort(saveBuffer, 14, (short)mainActor.state);
            GameCanvas.writeShort(saveBuffer, 12, (short)mainActor.gaugeAnim.cellX);
        } else if (mainActor.isBusy()) {
            GameCanvas.writeShort(saveBuffer, 14, (short)36);
            GameCanvas.writeShort(saveBuffer, 12, (short)mainActor.gaugeAnim.cellX);
        } else {
            GameCanvas.writeShort(saveBuffer, 14, (short)1);
            GameCanvas.writeShort(saveBuffer, 12, (short)0);
        }
        GameCanvas.writeInt(saveBuffer, 16, mainActor.flags);
        GameCanvas.writeShort(saveBuffer, 20, (short)mainActor.pendingAction);
        GameCanvas.writeShort(saveBuffer, 22, (short)mainActor.optionCount);
        GameCanvas.writeShort(saveBuffer, 24, (short)mainActor.attrs[9]);
        GameCanvas.writeShort(saveBuffer, 26, (short)mainActor.attrs[10]);
        GameCanvas.writeShort(saveBuffer, 28, (short)mainActor.attrs[11]);
        GameCanvas.writeShort(saveBuffer, 30, (short)mainActor.attrs[16]);
        GameCanvas.writeShort(saveBuffer, 32, (short)mainActor.attrs[17]);
        GameCanvas.writeShort(saveBuffer, 34, (short)mainActor.attrs[18]);
        GameCanvas.writeShort(saveBuffer, 36, (short)mainActor.ammo);
        GameCanvas.writeShort(saveBuffer, 38, (short)mainActor.attrs[19]);
        // 16 bytes per actor; slots after the player move up by one
        int playerIndex = actorCount;
        for (int i = 0; i < actorCount; i++) {
            Actor currentItem;
            // Actor i goes to 46 + 16*i. The test uses playerIndex before it is updated below, so
            // the player's own slot is never shifted. Every later actor moves back 16 bytes into
            // the slot the player leaves unwritten. Example: with the player at index 3, actor 4
            // lands at 46 + 64 - 16 = 94.
            int currentPos = 46 + (i << 4);
            if (i > playerIndex) {
                currentPos -= 16;
            }
            if ((actorList[i] != null) && (actorList[i].kind0 == 0)) {
                playerIndex = i;
            }
            // Null actors, actors with debugId -1 or flag 0x8000, and the player are not written;
            // their slot keeps its fill.
            if ((actorList[i] != null) && (actorList[i].debugId != -1) && ((actorList[i].flags & 0x8000) == 0) && (actorList[i].kind0 != 0)) {
                currentItem = actorList[i];
                GameCanvas.writeShort(saveBuffer, currentPos, (short)currentItem.debugId);
                // Saving changes the live actor: a kind 1 actor in state 10 is put back to state 0
                // before its state is stored.
                if ((currentItem.kind0 == 1) && (currentItem.state == 10)) {
                    currentItem.state = 0;
                }
                int pX = currentItem.posX2 >> 8;
                int pY = currentItem.posY2 >> 8;
                GameCanvas.writeShort(saveBuffer, currentPos + 2, (short)pX);
                GameCanvas.writeShort(saveBuffer, currentPos + 4, (short)pY);
                GameCanvas.writeShort(saveBuffer, currentPos + 6, (short)currentItem.getFrameIndex());
                GameCanvas.writeShort(saveBuffer, currentPos + 8, (short)currentItem.state);
                GameCanvas.writeInt(saveBuffer, currentPos + 10, currentItem.flags);
                // Slot layout is id, x, y, frame and state as shorts, then flags as a 4-byte int,
                // then pendingAction at +14, filling 16 bytes.
                currentPos += 14;
                GameCanvas.writeShort(saveBuffer, currentPos, (short)currentItem.pendingAction);
            }
        }
    }

    public static void clearLevelState() {
        spriteList = null;
        sequenceActive = false;
        sequenceStep = 0;
        Actor.lastCommand = 0;
    }

    public static void clearSlots() {
        for (int i = 0; i < 3; i++) {
            Sprite.clearLayer(i);
        }
    }

    private static void stopAllAudio() {
        StageController.drawEntry(3, 0, 0, 0);
        StageController.drawAll(2, 0, 0);
    }

    private static void stopAudioChannel() {
        StageController.drawAll(2, 0, 0);
    }

    /**
     * Runs one loading step per call. animOffset picks the sequence: 0 builds the UI sets, 1 loads
     * a level, 2 releases level data. killCount is the step and bonusScore the number of steps.
     */
    private static void loadPhase() {
        try {
            if (animOffset == 0) {
                // Each loadSource is closed by resetSource in a later step, and the steps in
                // between read from the open source, e.g. steps 2-3 read from /2.
                switch (killCount) {
                    case 0:
                        GameCanvas.loadResource(new StringBuffer().append("/").append(GameCanvas.getLanguageCode(selectedLanguage)).toString(), 0);
                        break;
                    case 1:
                        GameCanvas.loadSource("/2");
                        break;
                    case 2:
                        uiSprites[5] = createEntity(2, 7, false, false);
                        uiSprites[6] = createEntity(1, 7, false, false);
                        break;
                    case 3:
                        // Both text sets get the same object 0 from /2.
                        short[] tempData = (short[])GameCanvas.readObjectAt(0);
                        uiSprites[5].setData(tempData);
                        uiSprites[6].setData(tempData);
                        break;
                    case 4:
                        GameCanvas.resetSource();
                        break;
                    case 5:
                        GameCanvas.loadSource("/5");
                        break;
                    case 6:
                        if (uiSprites[1] == null) {
                            uiSprites[1] = createEntity(1, 1, true, true);
                        }
                        GameCanvas.resetSource();
                        break;
                    case 7:
                        GameCanvas.loadSource("/6");
                        uiSprites[3] = createEntity(0, 1, true, true);
                        break;
                    case 8:
                        uiSprites[3] = createEntity(0, 1, true, true);
                        break;
                    case 9:
                        uiSprites[4] = createEntity(1, 0, false, false);
                        uiSprites[9] = createEntity(3, 0, false, false);
                        uiSprites[10] = createEntity(4, 1, true, true);
                        uiSprites[11] = createEntity(5, 0, false, false);
                        uiSprites[13] = createEntity(6, 1, true, true);
                        uiSprites[15] = createEntity(8, 1, true, true);
                        break;
                    case 10:
                        uiSprites[8] = createEntity(2, 0, false, false);
                        break;
                    case 11:
                        GameCanvas.resetSource();
                        break;
                    case 12:
                        GameCanvas.loadSource("/4");
                        cachedData = (byte[])GameCanvas.readObjectAt(7);
                        GameCanvas.resetSource();
                        break;
                    case 13:
                        GameCanvas.loadSource("/3");
                        loadResources(0, 9, true);
                        loadResources(19, 22, false);
                        break;
                    case 14:
                        GameCanvas.resetSource();
                        break;
                    case 15:
                        GameCanvas.loadSource("/7");
                        StageController.reset();
                        StageController.loadStage(0);
                        StageController.loadStage(1);
                        StageController.loadStage(2);
                        StageController.loadStage(3);
                        StageController.loadStage(4);
                        StageController.loadStage(5);
                        StageController.loadStage(6);
                        StageController.loadStage(7);
                        StageController.loadStage(8);
                        StageController.loadStage(9);
                        StageController.loadStage(10);
                        GameCanvas.resetSource();
                        break;
                    case 16:
                        StageController.attachSprite(0, uiSprites[5]);
                        StageController.attachSprite(1, uiSprites[6]);
                        // Runs after step 15 has loaded stages 0-10 and all the sets bound here
                        // exist.
                        StageController.setSprite(0, uiSprites[3]);
                        StageController.setSprite(1, uiSprites[1]);
                        StageController.setSprite(2, uiSprites[9]);
                        StageController.setSprite(3, uiSprites[10]);
                        StageController.setSprite(4, uiSprites[11]);
                        StageController.setSprite(5, uiSprites[4]);
                        StageController.setSprite(7, uiSprites[13]);
                        StageController.setSprite(8, uiSprites[15]);
                        break;
                }
            } else if (animOffset == 1) {
                switch (killCount) {
                    case 0:
                        if (uiSprites != null) {
                            // Frees the set built at animOffset 0 step 7 and the one bound to
                            // stage slot 7. Teardown restores slot 7 through ensureHudLoaded.
                            if (uiSprites[3] != null) {
                                uiSprites[3].clear();
                                uiSprites[3] = null;
                            }
                            if (uiSprites[13] != null) {
                                StageController.releaseSprite(7);
                                uiSprites[13] = null;
                            }
                        }
                        break;
                    case 1:
                        GameCanvas.loadSource("/4");
                        CombatAi.stateTimings = (int[][])GameCanvas.readObjectAt(0);
                        CombatAi.difficultyDelays = (int[])GameCanvas.readObjectAt(1);
                        CombatAi.attackFrames = (int[][])GameCanvas.readObjectAt(2);
                        Actor.pathPoints = (int[][])GameCanvas.readObjectAt(3);
                        Actor.pathY = (int[])GameCanvas.readObjectAt(5);
                        Actor.pathX = (int[])GameCanvas.readObjectAt(6);
                        Player2.playerStats = (int[])GameCanvas.readObjectAt(4);
                        GameCanvas.resetSource();
                        break;
                    case 2:
                        loadTexts(new StringBuffer().append("/").append(GameCanvas.getLanguageCode(selectedLanguage)).toString(), (levelID + 1));
                        break;
                    case 3:
                        // Each level has two names: levelID*2 is the source for cacheSprites, and
                        // levelID*2+1 is the source for the layer and record chunks.
                        GameCanvas.loadSource(levelNames[levelID << 1]);
                        break;
                    case 4:
                        if (cacheSprites != null) {
                            cacheSprites = null;
                        }
                        cacheSprites = new AnimSet[2];
                        cacheSprites[0] = new AnimSet();
                        cacheSprites[1] = new AnimSet();
                        cacheSprites[0] = createEntity(0, 1, true, true);
                        cacheSprites[1] = createEntity(1, 1, true, true);
                        break;
                    case 5:
                        GameCanvas.resetSource();
                        break;
                    case 6:
                        GameCanvas.loadSource(levelNames[(levelID << 1) + 1]);
                        if (clipBounds != null) {
                            clipBounds = null;
                        }
                        if (levelData != null) {
                            levelData = null;
                        }
                        clipBounds = new int[11];
                        Sprite.setViewport(240, 320, 20, 20);
                        setState(0);
                        // Chunk 0 is the actor record stream read by loadLevels at step 71, chunk
                        // 1 goes to parseFrames, and chunk 2 is kept at step 7.
                        levelData = GameCanvas.decodeChunk(0);
                        parseFrames(GameCanvas.decodeChunk(1));
                        break;
                    case 7: {
                        int offsetB;
                        int offsetA;
                        int layerFlag;
                        if (levels2[levelID] == 1) {
                            offsetB = -5;
                            offsetA = -8;
                            layerFlag = 1;
                        } else {
                            offsetB = 50;
                            offsetA = -5;
                            layerFlag = 0;
                        }
                        if (isMenuState(levels2[levelID])) {
                            Sprite.setLayer(0, GameCanvas.decodeChunk(3), GameCanvas.decodeChunk(4), GameCanvas.decodeChunk(5), cacheSprites[0], true, 16, layerFlag, 0);
                            Sprite.setLayerOffset(0, 0, 0);
                            Sprite.setLayer(1, GameCanvas.decodeChunk(6), GameCanvas.decodeChunk(7), GameCanvas.decodeChunk(8), cacheSprites[1], false, 16, 0, 0);
                            Sprite.setLayerOffset(1, 0, 0);
                            sendCommand(200, offsetA);
                        } else {
                            Sprite.setLayerMode(0, GameCanvas.decodeChunk(3), GameCanvas.decodeChunk(4), GameCanvas.decodeChunk(5), cacheSprites[0], 0, 16, layerFlag, 0);
                            Sprite.setLayerOffset(0, 0, 0);
                            Sprite.setLayerMode(1, GameCanvas.decodeChunk(6), GameCanvas.decodeChunk(7), GameCanvas.decodeChunk(8), cacheSprites[1], 0, 16, 0, 0);
                            Sprite.setLayerOffset(1, 0, 0);
                            sendCommand(200, offsetA);
                        }
                        Sprite.setLayer(2, GameCanvas.decodeChunk(9), GameCanvas.decodeChunk(10), GameCanvas.decodeChunk(11), cacheSprites[1], false, 16, 0, 0);
                        Sprite.setLayerOffset(2, 0, 0);
                        sendCommand(201, offsetB);
                        clipBounds[2] = Sprite.getLayerWidth(1);
                        clipBounds[3] = Sprite.getLayerHeight(1);
                        clipBounds[5] = Sprite.getLayerWidth(0);
                        clipBounds[6] = Sprite.getLayerHeight(0);
                        // Cell counts use the 20-px cells set by setViewport, and sizes come from
                        // layer 1. Example: a 960x640 layer gives 48x32 cells, 1536 in all, and
                        // scroll limits 0..720 and 0..320.
                        clipBounds[0] = clipBounds[2] / 20;
                        clipBounds[1] = clipBounds[3] / 20;
                        clipBounds[4] = clipBounds[0] * clipBounds[1];
                        clipBounds[7] = 0;
                        clipBounds[9] = 0;
                        clipBounds[8] = clipBounds[2] - 240;
                        clipBounds[10] = clipBounds[3] - 320;
                        levelBytes = GameCanvas.decodeChunk(2);
                        break;
                    }
                    case 8:
                        GameCanvas.resetSource();
                        break;
                    case 9:
                        buildTriggerFlags();
                        break;
                    case 10:
                        GameCanvas.loadSource("/9");
                        if (digitFonts == null) {
                            digitFonts = new AnimSet[56];
                        }
                        break;
                    case 67:
                        GameCanvas.resetSource();
                        break;
                    case 68:
                        GameCanvas.loadSource("/10");
                        break;
                    case 69:
                        for (int i = 0; i < 8; i++) {
                            // Each imageMaps row names a digitFonts set, an index and a chunk.
                            // Rows whose set was not loaded in steps 11-66 are skipped, and only
                            // the first 8 rows are used.
                            if (digitFonts[imageMaps[i][0]] != null) {
                                digitFonts[imageMaps[i][0]].setData(imageMaps[i][1], GameCanvas.decodeChunk(imageMaps[i][2]));
                            }
                        }
                        break;
                    case 70:
                        GameCanvas.resetSource();
                        break;
                    case 71:
                        if (levelData != null) {
                            // Actors are created only after steps 11-66, because loadLevels reads
                            // digitFonts[8] for the controller's overlay.
                            loadLevels(levelData);
                            sortItemsByX(0);
                        }
                        allocSaveBuffer();
                        clearCounters();
                        break;
                    case 72:
                        GameCanvas.loadSource("/3");
                        loadResources(9, 43, false);
                        break;
                    case 73:
                        GameCanvas.resetSource();
                        break;
                    default:
                        // Steps 11 to 66 load the 56 sets of digitFonts (index = step - 11), one
                        // per call. Source /9, opened at step 10, stays open until step 67. A full
                        // level load runs through step 73, so it needs bonusScore of 74.
                        if (killCount >= 11 && killCount < 67) {
                            ensureSpriteLoaded(killCount - 11);
                        }
                        break;
                }
            } else if (animOffset == 2) {
                switch (killCount) {
                    case 0:
                        clearAll();
                        resetGame(true);
                        ensureHudLoaded();
                        // The AI and path tables loaded at animOffset 1 step 1 are dropped only
                        // after clearAll and resetGame have run.
                        CombatAi.stateTimings = null;
                        CombatAi.difficultyDelays = null;
                        CombatAi.attackFrames = null;
                        Actor.pathPoints = null;
                        Actor.pathY = null;
                        Actor.pathX = null;
                        Player2.playerStats = null;
                        break;
                    case 1:
                        if (digitFonts != null) {
                            for (int i = 0; i < 56; i++) {
                                if (digitFonts[i] != null) {
                                    digitFonts[i].release();
                                    digitFonts[i] = null;
                                }
                            }
                        }
                        digitFonts = null;
                        break;
                    case 2:
                        clearCaches();
                        StageController.setSprite(1, uiSprites[1]);
                        break;
                }
            }
        } catch (Exception e) {
        }
        // A step that throws is skipped, not retried: the exception is swallowed above and the
        // counter still advances. Once start is set the counter stops, so a later call runs step
        // bonusScore again.
        if (!start) {
            killCount++;
            if (killCount >= bonusScore) {
                start = true;
            }
        }
    }

}
