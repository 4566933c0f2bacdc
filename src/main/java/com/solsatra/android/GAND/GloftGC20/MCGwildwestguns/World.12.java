package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import java.lang.reflect.Array;
import java.util.Vector;

// Game logic: option and save handling, menu actions, sound and music control,
// result tallies and level flow.
public final class World extends GLLib implements GameConfig {
    static int levelStartScore;
    static int savedMoney;
    static boolean standardLevel;
    static boolean progressFlag;
    static short[] menuItems;
    static int optionSlot12;
    static int optionSlot2;
    static short[] tallyLimits;
    static int tallyStep;
    static int tallyPrevious;
    public static boolean dialogActive;
    static int menuId;
    static int menuSelection;
    static boolean inputHeld;
    static boolean inputFlag;
    static int tallyValue;
    static int tallyDisplayed;
    static int tallyTarget;
    static boolean tallyAnimated;
    static int tallyFrame;
    static byte[] gameFlags;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    static int cooldownA;
    static int cooldownB;
    static int cooldownC;
    private static long pauseTime;
    static Stream secondaryReader;
    static boolean loadingInProgress;
    static Zone[] levelSprites;
    static int elapsedFrames;
    static short[] mapData;
    static short[][][] mapLayers;
    static Entity[][] mapEntities;
    static short[][][] mapCollision;
    static int[][][][] mapZones;
    static Stream mapStream;
    static int[] mapColumns;
    static int[] mapRows;
    static boolean skipUpdate;
    static boolean catchUpPending;
    static int sceneType;
    static int bonusCount;
    public static int highScore;
    public static int playTime;
    static short[] shopItemNames;
    public static Zone[][] spriteCache;
    public static boolean[][] spriteLoaded;
    public static Entity[] allEntities;
    public static int entityCount;
    public static Entity[] bodies;
    public static int bodyCount;
    public static ScriptObject[] scriptObjects;
    public static int scriptObjectCount;
    public static int enemyCount;
    public static Unit[] units;
    public static int unitCount;
    public static int deadCount;
    static int optionSlot7;
    static int optionSlot9;
    static int currentLevel;
    public static int pickupCount;
    static Player engine;
    /**
     * -1 means no track is recorded, so updateMusic treats any track it picks as a change.
     */
    static int currentMusic = -1;
    static int savedMusic = -1;
    public static Zone[] fonts = new Zone[2];
    public static Vector activeUnits;
    static int tallyPage;
    static int pauseTimer;
    static int idleTimer;
    static int tallySelection;
    static boolean vibrationEnabled;
    static ScriptObject[] markedObjects;
    static Vector activeObjects;
    static boolean overlayPending;
    static int pendingAction;
    static int respawnEntityId;
    static int levelScore;
    static int checkpointId;
    public static String loadingText;
    static boolean levelEnding;
    public static int languageIndex;
    private static byte[] soundPriorities;
    static int musicVolume;
    static int gameState;
    static int previousState;
    static int pauseOrigin;
    static int mapId;
    static int catchUpFrames;
    static int catchUpIndex;
    static int skipThreshold;
    static int challengeReward;
    static int[][] challenges;
    static int challengeIndex;
    static int promptId;
    static boolean promptAccepted;
    static int promptObjectId;
    static int unlockCount;
    static byte[] unlocks;
    static int itemPrice;

    // Channel 0 is music; effects move to the next free channel while one is busy.
    private static void playSound(int channel, int soundId, boolean loop) {
        int repeat = 1;
        new StringBuffer("Debug play SOUND_ID ").append(soundId);
        // Sounds 31, 32 and 33 play only with menu sounds on. Effects need soundEnabled, and
        // channel 0 needs musicEnabled.
        if ((GloftWWGU.menuSoundsEnabled || soundId != 32 && soundId != 33 && soundId != 31) && (soundEnabled || channel <= 0) && (musicEnabled || channel != 0)) {
            // Every effect starts on channel 1 and falls through to 2, then 3, while a channel's
            // cooldown is above 0. With all three busy the sound is dropped.
            if (channel != 0) {
                channel = 1;
            }
            if (channel == 1 && cooldownA > 0) {
                channel = 2;
            }
            if (channel == 2 && cooldownB > 0) {
                channel = 3;
            }
            if (channel != 3 || cooldownC <= 0) {
                switch (channel) {
                    case 1:
                        cooldownA = 5;
                        break;
                    case 2:
                        cooldownB = 5;
                        break;
                    case 3:
                        cooldownC = 5;
                        break;
                    default:
                        break;
                }
                // A loop passes 0 as the repeat count, otherwise 1. soundId must be a valid index
                // into soundPriorities.
                Route.play(channel, soundId, loop ? 0 : repeat, 100, soundPriorities[soundId]);
            }
        }
    }

    private static void onMenuSelect() {
        boolean enabled = true;
        switch (menuId) {
            case 0:
                closeMenu(3);
                break;
            case 1:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 22:
                            showConfirm(57, 0, true);
                            dialogActive = true;
                            setSoftKeys(0, 2);
                            break;
                        case 30:
                            changeState(7);
                            break;
                        case 31:
                            changeState(6);
                            break;
                        case 39:
                            showConfirm(17, 0, true);
                            dialogActive = true;
                            setSoftKeys(0, 2);
                            break;
                        case 52:
                            changeState(22);
                            break;
                        case 55:
                            if (pauseOrigin == 20) {
                                changeState(20);
                                break;
                            }
                            if (pauseOrigin == 19) {
                                changeState(19);
                            }
                            break;
                        case 59:
                            changeState(21);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
            case 3:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 10:
                            soundEnabled = !soundEnabled;
                            playSound(1, 33, false);
                            break;
                        case 11:
                            if (musicEnabled) {
                                enabled = false;
                            }
                            musicEnabled = enabled;
                            if (!enabled) {
                                Route.stop(0);
                                break;
                            }
                            if (previousState == 4) {
                                Route.resume(0);
                                break;
                            }
                            switch (currentLevel) {
                                case 0:
                                    playMusic(13, false);
                                    break;
                                case 1:
                                    playMusic(12, false);
                                    break;
                                default:
                                    playMusic(14, false);
                                    break;
                            }
                            // Leaves currentMusic at -1 so the next updateMusic pass does not
                            // match it to its chosen track.
                            currentMusic = -1;
                            break;
                        case 34:
                            changeState(9);
                            break;
                        case 48:
                            showConfirm(49, 0, true);
                            setSoftKeys(0, 2);
                            dialogActive = true;
                            break;
                        case 217:
                            changeState(24);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 4:
                if (World.menuSelection == 1) {
                    applyChoice(true);
                } else {
                    applyChoice(false);
                }
                switchMenu(3, -1);
                break;
            case 5:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 12:
                            soundEnabled = true;
                            playSound(1, 33, false);
                            break;
                        case 13:
                            Route.pause(0);
                            soundEnabled = false;
                            break;
                        default:
                            break;
                    }
                    changeState(7);
                    break;
                }
            case 6:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 35:
                            vibrationEnabled = true;
                            break;
                        case 36:
                            vibrationEnabled = false;
                            break;
                        default:
                            break;
                    }
                    // The vibration choice is written to the save file immediately.
                    saveOptions();
                    writeSaveFile(true);
                    changeState(7);
                    break;
                }
            case 7:
                {
                    int selection = World.menuSelection;
                    // level entries follow the menu text ids from 138 on
                    currentLevel = menuItems[selection] - 138;
                    switchMenu(19, -1);
                    break;
                }
            case 12:
                {
                    int selected = challengeIndex = World.menuSelection;
                    // Column 0 of the chosen challenge row is its reward.
                    challengeReward = challenges[selected][0];
                    changeState(19);
                    break;
                }
            case 14:
                // The purchase prompt only appears when the player can afford the item.
                if (Player.money < itemPrice) {
                    showMessage(165);
                    setSoftKeys(0, -1);
                    dialogActive = true;
                    break;
                }
                showDialog(new StringBuffer().append(getText(215)).append(" ").append(getText(shopItemNames[World.menuSelection])).append("?").toString(), 0,
                        true);
                setSoftKeys(0, 2);
                dialogActive = true;
                break;
            default:
                break;
        }
    }

    static int getHeldKeys() {
        int keys = 0;
        if (isKeyDown(14)) {
            keys = 4;
        }
        // Key 10 wins over key 12 when both are held.
        if (isKeyDown(10)) {
            keys |= 0x10;
        } else if (isKeyDown(12)) {
            keys |= 1;
        }
        return keys;
    }

    static boolean isActiveKeyPressed() {
        return isKeyPressed(GLLib.activeKey);
    }

    static void resetInputTime() {
        GLLib.lastInputTime = System.currentTimeMillis();
    }

    /**
     * Each value is cast to a byte, so anything outside -128 to 127 wraps.
     */
    private static void saveOptions() {
        writeSaveByte(2, (byte) optionSlot2);
        writeSaveByte(7, (byte) optionSlot7);
        writeSaveByte(9, (byte) optionSlot9);
        writeSaveByte(11, (byte) currentLevel);
        writeSaveByte(12, (byte) optionSlot12);
        writeSaveByte(8, (byte) (vibrationEnabled ? 1 : 0));
        writeSaveByte(153, (byte) languageIndex);
    }

    private static void saveAll() {
        saveOptions();
        saveProgress();
        writeSaveFile(true);
    }

    static void saveProgress() {
        int flagOn = 1;
        int index = 0;
        // Nothing is written without a player.
        if (World.engine != null) {
            if (Player.companion == null) {
                Player.companion = (Unit) findEntity(World.engine.params[7]);
            }
            if (Player.companion != null) {
                // Param 17 is stored as 0 and restored at once, so the live companion keeps its
                // state. loadGame sets it back to 2 when the player is mounted on the companion.
                short state = Player.companion.params[17];
                Player.companion.params[17] = 0;
                writeSaveObject(56, Player.companion.params);
                Player.companion.params[17] = state;
            }
            Player.lives = World.engine.params[5];
            writeSaveShort(100, Player.lives);
            // Created as 9 by 2 so a save always holds an ammo table, and loadGame can copy 2
            // values per row.
            if (World.engine.weaponAmmo == null) {
                EnemyUnit player = World.engine;
                int[] dimensions = {9, 2};
                player.weaponAmmo = (short[][]) Array.newInstance(short.class, dimensions);
            }
            writeSaveObject(102, World.engine.weaponAmmo);
            writeSaveByte(142, (byte) (standardLevel ? 1 : 0));
            writeSaveShort(140, (short) (!progressFlag ? 0 : flagOn));
            writeSaveInt(14, savedMoney);
            writeSaveInt(38, highScore);
            writeSaveInt(42, playTime);
            writeSaveShort(151, (short) EnemyUnit.killCount);
            // Unlock i goes to key 18 plus i, for example unlock 3 to key 21.
            for (; index < unlockCount; index++) {
                writeSaveByte(index + 18, unlocks[index]);
            }
        }
    }

    static void updateTally() {
        if (!tallyDone) {
            if (tallyAnimated) {
                if (tallyDisplayed < tallyTarget) {
                    // The count advances 30/16 per frame, for example 15 after 8 frames, capped at
                    // the target.
                    tallyDisplayed = Math.min(tallyTarget, ++tallyFrame * 30 / 16);
                }
                if (isKeyPressed(11)) {
                    playSound(1, 32, false);
                    // the first press finishes the count, the next one moves on
                    if (tallyDisplayed < tallyTarget) {
                        tallyDisplayed = tallyTarget;
                    } else {
                        advanceTally();
                    }
                }
            } else if (isKeyPressed(11)) {
                advanceTally();
            }
        }
    }

    private static void advanceTally() {
        short limit = tallyLimits[0];
        // Steps by tallyStep, capped at tallyLimits[0]. For example value 90, step 25, limit 100
        // gives 100, and the next press sets tallyDone.
        if (tallyValue >= limit) {
            tallyDone = true;
        } else {
            tallyPrevious = tallyValue;
            tallyValue = Math.min(tallyValue + tallyStep, limit);
            if (tallyAnimated) {
                resetTallyAnimation();
            }
        }
    }

    private static void resetTallyAnimation() {
        tallyDisplayed = 0;
        tallyFrame = 0;
        // Only the newly added width animates, for example widths 60 and 40 give a target of 20.
        tallyTarget = progressWidth(tallyValue) - progressWidth(tallyPrevious);
    }

    static boolean isTallyDone() {
        return tallyDone;
    }

    static void resetTally() {
        tallyPage = -1;
        // advanceTally reads tallyLimits[0], so it must be set again before the tally is next
        // advanced.
        tallyLimits = null;
        tallySelection = -1;
    }

    public static void stopAllSounds() {
        Route.stop(0);
        Route.stop(1);
        Route.stop(2);
        Route.stop(3);
    }

    // Picks the track for the current situation and fades between tracks.
    private static void updateMusic() {
        if (19 == gameState && sceneType != 21) {
            int track;
            if (engine.mount != null) {
                track = 1;
            } else if (activeUnits.size() > 0 && ((Unit) activeUnits.elementAt(activeUnits.size() - 1)).type == 9) {
                // A random 2 or 3 is picked once. Keeping it while either is playing stops the
                // music flipping every frame.
                if (currentMusic != 2 && currentMusic != 3) {
                    track = Math.abs(GLLib.random.nextInt() % 2) + 2;
                } else {
                    track = currentMusic;
                }
            } else {
                switch (currentLevel) {
                    case 0:
                        track = 13;
                        break;
                    case 1:
                        track = 12;
                        break;
                    default:
                        track = 14;
                        break;
                }
            }
            try {
                // Fade in by 10 every other frame while the wanted track plays. From 0 this
                // reaches 100 in 20 frames, and only stops at exactly 100.
                if (musicVolume != 100 && currentMusic == track && GLLib.frameCounter % 2 == 0) {
                    musicVolume += 10;
                    Route.setVolume(0, musicVolume);
                }
                if (currentMusic != track || !Route.isPlaying(0)) {
                    if (Route.isPlaying(0)) {
                        // Tracks 4 and 5 are never faded out. A change waits until they stop
                        // playing.
                        if (currentMusic != 4 && currentMusic != 5) {
                            // Fade out by 10 every other frame. The new track starts once the
                            // volume reaches 0, 20 frames from 100.
                            if (GLLib.frameCounter % 2 == 0) {
                                musicVolume -= 10;
                                Route.setVolume(0, musicVolume);
                            }
                            if (musicVolume <= 0) {
                                playMusic(track, false);
                            }
                        }
                    } else {
                        musicVolume = 100;
                        playMusic(track, false);
                    }
                }
            } catch (Exception e) {}
        }
    }

    private static void clearInputFlags() {
        inputFlag = false;
        inputHeld = false;
        overlayPending = false;
    }

    private static void drawBlinkingPrompt() {
        // Bit 0x200 of the millisecond clock flips every 512 ms, giving the blink.
        if ((System.currentTimeMillis() & 0x200L) != 0L) {
            setFont(1, 1);
            drawText(1, 16, 120, 270, 3);
        }
    }

    private static void loadPackTables() {
        try {
            GLLib.openPack("/1");
            GLLib.packTable = (int[]) GLLib.readPackItem(0);
            GLLib.readPackItem(1);
            GLLib.closePack();
        } catch (Exception e) {}
    }

    private static void openPauseMenu() {
        if (previousState == 20) {
            pauseOrigin = 20;
        } else if (previousState == 19) {
            pauseOrigin = 19;
            // The track is remembered for closePauseMenu and cleared, so music is picked again
            // afterwards.
            savedMusic = currentMusic;
            currentMusic = -1;
        }
        Route.pause(0);
        openMenuList(1, 1, false, null);
        setSoftKeys(0, 2);
        int hasChallenge;
        search: {
            // The challenge entry stays enabled only on a finished level that has a challenge row
            // whose column 3 equals the current level.
            if (isLevelFinished()) {
                for (int row = 0; row < challenges.length; row++) {
                    if (challenges[row][3] == currentLevel) {
                        hasChallenge = 1;
                        break search;
                    }
                }
            }
            hasChallenge = 0;
        }
        // 0x4000 marks a menu entry as disabled
        if (hasChallenge == 0) {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 59) {
                    menuItems[item] |= 0x4000;
                }
            }
        } else {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 16443) {
                    menuItems[item] &= ~0x4000;
                }
            }
        }
        // With no bonus the entry with id 52 is disabled.
        if (bonusCount <= 0) {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 52) {
                    menuItems[item] |= 0x4000;
                }
            }
        } else {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 16436) {
                    menuItems[item] &= ~0x4000;
                }
            }
        }
        setMenuLayout(1, 3, 0, 2, 0, 3);
        refreshMenu();
        openOverlay(0);
        if (previousState == 20 && dialogActive) {
            dialogActive = false;
        }
    }

    private static void closePauseMenu() {
        switch (previousState) {
            case 5:
                currentMusic = savedMusic;
                restoreView(0);
                playMusic(currentMusic, false);
                if (17 == sceneType) {
                    resetCamera(0, 0, 0);
                }
                break;
            case 18:
                {
                    boolean standard;
                    switch (currentLevel) {
                        // Levels 5, 6 and 7 are the only ones marked as not standard.
                        case 5:
                        case 6:
                        case 7:
                            standard = false;
                            break;
                        default:
                            standard = true;
                            break;
                    }
                    standardLevel = standard;
                    levelEnding = false;
                    pendingAction = -1;
                    if (respawnEntityId != -1) {
                        Entity target = findEntity(respawnEntityId);
                        if (target != null) {
                            (engine.mount == null ? engine : engine.mount).moveTo(target.x, target.y);
                        }
                        respawnEntityId = -1;
                    }
                    resetLevelState();
                    updateCamera();
                    Player.inCutscene = false;
                    tallyDone = true;
                    idleTimer = 0;
                    break;
                }
            default:
                break;
        }
        pauseTimer = 0;
        skipUpdate = false;
        setSoftKeys(-2, -1);
        // With a pending challenge reward the overlay stays open and overlayPending is set
        // instead.
        if (challengeReward <= 0) {
            closeOverlay(0);
        } else {
            overlayPending = true;
        }
    }

    private static void markPauseTime() {
        pauseTime = System.currentTimeMillis();
    }

    private static boolean loadGame() {
        boolean loaded = false;
        short[] companionParams = (short[]) readSaveArray(56, 1, 22, 0);
        // A saved companion with param 2 at 0 is ignored. Values are copied only onto a companion
        // whose param 11 is above 0.
        if (companionParams != null && companionParams[2] != 0) {
            if (Player.companion == null) {
                Player.companion = (Unit) findEntity(World.engine.params[7]);
            }
            if (Player.companion != null && Player.companion.params[11] > 0) {
                System.arraycopy(companionParams, 0, Player.companion.params, 0, companionParams.length);
                if (World.engine != null && World.engine.mount == Player.companion) {
                    Player.companion.params[17] = 2;
                }
            }
        }
        Player.lives = readSaveShort(100);
        Player.savedWeaponAmmo = (short[][]) readSaveArray(102, 4, 9, 2);
        standardLevel = readSaveByte(142) == 1;
        progressFlag = readSaveShort(140) == 1;
        Player.money = savedMoney = readSaveInt(14);
        highScore = readSaveInt(38);
        playTime = readSaveInt(42);
        EnemyUnit.killCount = readSaveShort(151);
        for (int index = 0; index < unlockCount; index++) {
            unlocks[index] = readSaveByte(index + 18);
        }
        Player player = World.engine;
        player.params[5] = Player.lives;
        if (player.weaponAmmo == null) {
            int[] dimensions = {9, 2};
            player.weaponAmmo = (short[][]) Array.newInstance(short.class, dimensions);
        }
        for (int row = 0; row < player.weaponAmmo.length; row++) {
            System.arraycopy(Player.savedWeaponAmmo[row], 0, player.weaponAmmo[row], 0, 2);
        }
        // Full level state is rebuilt only when saveGame has marked this level, at key 46 plus the
        // level, for example key 48 for level 2. Otherwise the level score starts at 0 and the
        // method returns false.
        if (readSaveByte(currentLevel + 46) != 1) {
            levelScore = 0;
            levelStartScore = 0;
        } else if (!loadingInProgress) {
            // Set before any reading so a nested call does nothing, and so saveGame is skipped
            // while the level is rebuilt. It is cleared once the camera is placed.
            loadingInProgress = true;
            try {
                readSaveFile(true);
            } catch (Exception e) {}
            initLevel(true);
            prepareLevel();
            enemyCount = 0;
            World.unitCount = 0;
            deadCount = 0;
            pickupCount = 0;
            activeUnits.removeAllElements();
            activeObjects.removeAllElements();
            for (int index = 0; index < bodyCount; index++) {
                bodies[index].setActive(false);
            }
            World.secondaryReader.cursor = 0;
            Stream reader = World.secondaryReader;
            // These reads mirror saveGame's writes one for one, two bytes each. Values above 32767
            // were cut to 16 bits on the way out.
            Unit.nextId = (short) reader.readPacked(2);
            Unit.spawnedTotal = (short) reader.readPacked(2);
            bonusCount = (short) reader.readPacked(2);
            levelScore = levelStartScore = (short) reader.readPacked(2);
            ScriptObject.activeCount = (short) reader.readPacked(2);
            Stream entityReader = World.secondaryReader;
            short savedEntities = (short) entityReader.readPacked(2);
            for (int index = 0; index < savedEntities; index++) {
                Entity entity = findEntity((short) entityReader.readPacked(2));
                if (entity != null) {
                    entity.load(entityReader);
                }
            }
            short savedObjects = (short) entityReader.readPacked(2);
            for (int index = 0; index < savedObjects; index++) {
                ScriptObject object = ScriptObject.find((short) entityReader.readPacked(2));
                if (object != null) {
                    object.load(entityReader);
                }
            }
            Stream activeReader = World.secondaryReader;
            activeObjects.removeAllElements();
            short activeTotal = (short) activeReader.readPacked(2);
            for (int index = 0; index < activeTotal; index++) {
                addActiveObject((short) activeReader.readPacked(2));
            }
            Stream markedReader = World.secondaryReader;
            int triggered = 0;
            // All four slot ids are always read, to stay in step with the four written. Only the
            // first found object whose param 22 is not 2 gets trigger 1001.
            for (int slot = 0; slot < 4; slot++) {
                markedObjects[slot] = null;
                ScriptObject object = ScriptObject.find((short) markedReader.readPacked(2));
                if (triggered == 0 && object != null && object.params[22] != 2) {
                    object.trigger(1001);
                    triggered = 1;
                }
            }
            // In state 18 the state and checkpoint are left unchanged.
            if (gameState != 18) {
                changeState(19);
                setCheckpoint(readSaveByte(13));
            }
            Unit[] unitList = World.units;
            int total = World.unitCount;
            int[] playerCell = World.engine.cell;
            for (int index = 0; index < total; index++) {
                Unit unit = unitList[index];
                // After loading, the player follows any type 5 unit in its own cell.
                if (unit != World.engine && unit.type == 5 && isSameCell(playerCell, unit.cell)) {
                    World.engine.follow(unit);
                }
            }
            loadingInProgress = false;
            updateCamera();
            loaded = true;
        }
        return loaded;
    }

    /**
     * Each record is written in the order loadGame reads it back: five header values, persistent
     * entities as a count then id and data pairs, script objects the same way, active object ids,
     * then four marked slots. Changing one side without the other misreads every later record.
     */
    private static void saveGame() {
        if (!loadingInProgress) {
            saveOptions();
            saveProgress();
            World.secondaryReader.cursor = 0;
            Stream writer = World.secondaryReader;
            writer.writePacked((short) Unit.nextId, 2);
            writer.writePacked((short) Unit.spawnedTotal, 2);
            writer.writePacked((short) bonusCount, 2);
            writer.writePacked((short) levelStartScore, 2);
            writer.writePacked((short) ScriptObject.activeCount, 2);
            Stream entityWriter = World.secondaryReader;
            // Counted first because the count must come before the entries it describes.
            int persistent = 0;
            for (int index = 0; index < entityCount; index++) {
                if (allEntities[index].isPersistent()) {
                    persistent++;
                }
            }
            entityWriter.writePacked((short) persistent, 2);
            for (int index = 0; index < entityCount; index++) {
                Entity entity = allEntities[index];
                if (entity.isPersistent()) {
                    entityWriter.writePacked((short) entity.id, 2);
                    entity.save(entityWriter);
                }
            }
            entityWriter.writePacked((short) scriptObjectCount, 2);
            for (int index = 0; index < scriptObjectCount; index++) {
                ScriptObject object = scriptObjects[index];
                entityWriter.writePacked((short) object.id, 2);
                object.save(entityWriter);
            }
            Stream activeWriter = World.secondaryReader;
            int size = activeObjects.size();
            activeWriter.writePacked((short) size, 2);
            for (int index = 0; index < size; index++) {
                activeWriter.writePacked((short) ((Entity) activeObjects.elementAt(index)).id, 2);
            }
            Stream markedWriter = World.secondaryReader;
            for (int slot = 0; slot < 4; slot++) {
                // An empty slot is written as -1, which ScriptObject.find then has to return null
                // for on load.
                markedWriter.writePacked((short) (markedObjects[slot] != null ? markedObjects[slot].id : -1), 2);
            }
            // Marks this level's state as saved so the next loadGame restores it, for example key
            // 47 for level 1.
            writeSaveByte(currentLevel + 46, (byte) 1);
            writeSaveByte(13, (byte) checkpointId);
            writeSaveFile(false);
        }
    }

    private static void loadLevelSprites() {
        int[] spriteIds = LevelDataTables.levelSpriteIds[currentLevel];
        loadPack("/38");
        if (levelSprites == null) {
            // Room is made for 3 sprites but only the first 2 are loaded here. An existing sprite
            // keeps its object and only gets new image data.
            levelSprites = new Zone[3];
        }
        for (int index = 0; index < 2; index++) {
            if (levelSprites[index] == null) {
                levelSprites[index] = loadSprite(spriteIds[index]);
            } else {
                levelSprites[index].setImageData(GLLib.readPackImage(spriteIds[index]), 0);
            }
            Zone sprite = levelSprites[index];
            switch (currentLevel) {
                case 4:
                    // Level 4 uses palette 1 at checkpoint 1.
                    setSpritePalette(sprite, checkpointId == 1 ? 1 : 0);
                    break;
                default:
                    setSpritePalette(sprite, 0);
                    break;
            }
        }
        loadingText = null;
        GLLib.closePack();
    }

    private static void releaseSounds() {
        // Only channels 0 and 1 are released.
        for (int channel = 0; channel < 2; channel++) {
            Route.release(channel);
        }
    }

    private static void clearMap() {
        mapId = -1;
        mapData = null;
        mapLayers = null;
        mapEntities = null;
        mapCollision = null;
        mapZones = null;
        mapStream = null;
        mapColumns = null;
        mapRows = null;
    }

    private static void updateGame() {
        if (!isLevelFinished()) {
            if (skipUpdate) {
                skipFrame();
            } else if (catchUpPending && skipThreshold <= elapsedFrames) {
                catchUpPending = false;
                catchUpIndex = 0;
                // Pre-incrementing runs catchUpFrames minus 1 updates. For example 4 gives 3
                // calls, and no regular update is run that frame.
                while (++catchUpIndex < catchUpFrames) {
                    updateFrame();
                }
                catchUpPending = false;
            } else {
                updateFrame();
            }
        }
        if (promptId != -1 && !promptAccepted) {
            int key;
            switch (promptId) {
                // Prompt 32 waits for key 11. Every other prompt waits for key 0.
                case 32:
                    key = 11;
                    break;
                default:
                    key = 0;
                    break;
            }
            if (isKeyPressed(key)) {
                promptAccepted = true;
                promptId = -1;
                onPromptConfirmed();
                ScriptObject object = null;
                if (promptObjectId != -1) {
                    object = ScriptObject.find(promptObjectId);
                }
                if (promptAccepted && object != null) {
                    object.trigger(1007);
                }
            }
        }
        // Cleared every call, so one skipUpdate skips only a single frame.
        skipUpdate = false;
    }

    private static void initGame() {
        spriteCache = new Zone[3][];
        spriteLoaded = new boolean[3][];
        for (int group = 0; group < spriteCache.length; group++) {
            int size;
            // Cache group sizes are fixed at 33, 22 and 2, and spriteLoaded mirrors them.
            switch (group) {
                case 0:
                    size = 33;
                    break;
                case 1:
                    size = 22;
                    break;
                case 2:
                    size = 2;
                    break;
                default:
                    size = 0;
                    break;
            }
            spriteCache[group] = new Zone[size];
            spriteLoaded[group] = new boolean[size];
        }
        gameFlags = new byte[46];
        GLLib.textEncoding = "UTF-8";
        // The save is read before setLanguage so the stored language index applies. A failed read
        // leaves the defaults.
        try {
            readSaveFile(false);
        } catch (Exception e) {}
        new StringBuffer("s_gameLanguage Init Game ===: ").append(languageIndex);
        setLanguage(languageIndex);
        loadPack("/11");
        fonts[0] = loadSprite(0);
        fonts[1] = loadSprite(1);
        fonts[0].setFrame(0);
        // Both fonts share the one character map.
        short[] charMap = (short[]) GLLib.readPackItem(3);
        fonts[0].setCharMap(charMap);
        fonts[1].setCharMap(charMap);
        loadingText = null;
        GLLib.closePack();
    }

    private static void finishLoading() {
        loadingText = null;
        GLLib.closePack();
    }
}
