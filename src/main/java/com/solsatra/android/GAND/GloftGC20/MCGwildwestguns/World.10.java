package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;
import app.obrora.BitmapWrapper;

final public class World extends GLLib implements GameConfig {
    static int cash;
    static Route cinematicSprite;
    static boolean forceActorLoad;
    static short[] itemFlags;
    private static int actorFlip;
    public static boolean buyFailed;
    public static boolean actionPending;
    public static int loadPhase;
    public static int dialogId;
    public static String dialogText;
    public static int actionKind;
    public static int dialogWidth;
    public static short[] dialogLines;
    public static int actionMode;
    public static int actionStep;
    static int activeFontIndex;
    static int itemCount2;
    static int[] itemBits;
    static boolean pendingReset;
    static boolean stateChangePending;
    static int stageIndex;
    public static int cameraX;
    public static int cameraY;
    static Zone[] layerSprites;
    static boolean tilesEnabled;
    static int maxTileId;
    static byte[] fileBuffer;
    static int fireLock;
    static int timerValue;
    static int hudOffset;
    public static int reloadTimer;
    static Unit activeTimer;
    static Zone iconSprite;
    static int[] pathPoints;
    static int[][] iconSlots;
    static EnemyUnit[] crowdActors;
    static Zone background;
    static int levelWidth;
    static int levelHeight;
    static int scaleX;
    static int scaleY;
    static BitmapWrapper backgroundImage;
    static int backgroundColor;
    static Route menuSprite;
    public static Zone[][] tileSprites;
    public static boolean[][] activeFlags;
    public static Entity[] allEntities;
    public static int entityCount;
    public static Actor[] solidEntities;
    public static int solidEntityCount;
    public static Entity[] doorEntities;
    public static int doorEntityCount;
    static int currentLevel;
    static Route menuPanel;
    static GameScene engine;
    public static int mapOffsetX;
    public static int mapOffsetY;
    public static int screenWidth;
    public static int screenHeight;
    public static int mapWidth2;
    public static int mapHeight2;
    static int counterIndex = 0;
    static int turnCount = 0;
    static int currentAnim = -1;
    public static Zone[] fonts = new Zone[2];
    static int nextState;
    static Mission[] playerSlots;
    public static String currentLevelName;
    public static boolean bonusActive;
    static boolean bossFlag;
    public static int languageIndex;
    static boolean cursorVisible;
    static int pendingScreen;
    static int currentScreen;
    static int lastState;
    static Unit keyEntityD;
    static int lastEventId;
    static int[] targetBox;
    static EnemyUnit playerActor;
    public static int currentPage;
    static int menuScroll;
    static int menuCursor;
    static int scrollBase;
    static int scrollLimit;
    static int scrollSpeed;
    static int scrollOffset4;
    static boolean pickupFlag;

    static boolean isActionHeld(int key) {
        return isReadyAfterDelay(GLLib.lastKeyIndex, key);
    }

    /**
     * Tests bit 0x2000 of the item's bits.
     */
    private static boolean isNotStaticItem(int itemIndex) {
        return (itemBits[itemIndex] & 8192) == 0;
    }

    /**
     * Tests bit 0x8 of the item's bits.
     */
    private static boolean isNotHiddenItem(int itemIndex) {
        return (itemBits[itemIndex] & 8) == 0;
    }

    /**
     * Returns the first match among the first itemCount2 entries, or -1 if there is none.
     */
    private static int indexOfItemId(int itemId) {
        for (int i = 0; i < itemCount2; i++) {
            if (itemId != itemFlags[i])
                continue;
            return i;
        }
        return -1;
    }

    /**
     * Each of keys 8, 10, 11, 12 and 14 has a second code, so either one counts as held or tapped.
     * Any other key maps to itself.
     */
    private static int mapKeyToDirection(int key) {
        switch (key) {
            case 8:
                return 1;
            case 10:
                return 3;
            case 11:
                return 5;
            case 12:
                return 4;
            case 14:
                return 2;
        }
        return key;
    }

    static boolean isDirectionHeld(int key) {
        return GLLib.isKeyHeld(key) || GLLib.isKeyHeld(mapKeyToDirection(key));
    }

    static boolean isDirectionTapped(int key) {
        return GLLib.isKeyPressed(key) || GLLib.isKeyPressed(mapKeyToDirection(key));
    }

    static void setState(int newState) {
        new StringBuffer().append("@h -----------------------state: ").append(newState);
        // Does nothing if the requested state is already the current screen. Otherwise the change
        // is queued through lastState and stateChangePending.
        if (currentScreen != newState) {
            lastState = newState;
            stateChangePending = true;
        }
    }

    static void enterPlayState(int state) {
        resetPlayerInput();
        // Progress is reset only when not already in state 20, because setGameState below makes
        // fireLock 20 on every call.
        if (fireLock != 20) {
            turnCount = 0;
            setPendingState(-2, -1);
            resetProgress(0);
        }
        counterIndex = 1;
        releaseSprites();
        setGameState(20, 0, 0);
        startPlay();
    }


    private static void runLevelStep(int step) {
        switch (step) {
            case 1: {
                String path = "";
                switch (languageIndex) {
                    case 0:
                        path = "/2";
                        break;
                    case 1:
                        path = "/4";
                        break;
                    case 2:
                        path = "/3";
                        break;
                    case 3:
                        path = "/5";
                        break;
                    case 4:
                        path = "/10";
                        break;
                    case 6:
                        path = "/7";
                        break;
                    case 10:
                        path = "/9";
                        break;
                    case 11:
                        path = "/8";
                        break;
                    case 12:
                        path = "/6";
                        break;
                }

                // append the level's own string table to the common one
                int levelChunk = currentLevel + 1;
                clearStringCache();
                loadResource(path);
                seekChunk(0);
                dataPos += loadStringTable(dataStream);
                int baseCount = stringCount;
                int[] baseOffsets = stringOffsets;
                byte[] baseData = stringData;
                clearStringCache();
                seekChunk(levelChunk);
                dataPos += loadStringTable(dataStream);
                int levelCount = stringCount;
                int[] levelOffsets = stringOffsets;
                byte[] levelData = stringData;

                // Entry 0 of the level offsets is skipped because it marks the same seam as the
                // base table's last offset. Every other level offset is shifted by the base data
                // length. Example: base offsets [0,5,9,14] and level offsets [0,4,7] become level
                // [0,18,21], merged [0,5,9,14,18,21], data length 21.
                int j = 1;
                while (j < levelCount + 1) {
                    levelOffsets[j] += baseOffsets[baseCount];
                    ++j;
                }
                clearStringCache();
                closeChunk();
                stringCount = baseCount + levelCount;
                // This copy assumes each offsets array holds count + 1 entries. The merged size
                // and the start of the level part depend on that.
                stringOffsets = new int[stringCount + 1];
                System.arraycopy(baseOffsets, 0, stringOffsets, 0, baseOffsets.length);
                System.arraycopy(levelOffsets, 1, stringOffsets, baseOffsets.length, levelOffsets.length - 1);
                stringData = new byte[stringOffsets[stringCount]];
                System.arraycopy(baseData, 0, stringData, 0, baseData.length);
                System.arraycopy(levelData, 0, stringData, baseData.length, levelData.length);

                cacheStrings();
                return;
            }
            case 2:
                try {
                    reloadStrings();
                } catch (Exception ex) {
                }
                return;
            case 3:
                loadLevelEntities();
                return;
            case 4: {
                setCurrentTitle("/12");
                boolean[] actA1 = activeFlags[1];
                int i = 0;
                while (i < actA1.length) {
                    // Interface flags 0..3 start off and all later ones start on. Flag 15 then
                    // follows isSpecialLevel(), so this array needs at least 16 entries.
                    actA1[i] = i > 3;
                    ++i;
                }
                actA1[15] = isSpecialLevel();
                return;
            }
            case 6:
                currentLevelName = null;
                closeChunk();
                return;
            case 7:
                loadMapLayers();
                return;
            case 8: {
                Route.setViewport(240, 320, 20, 20);
                cameraX = cameraY = 0;

                setCurrentTitle(LevelDataTables.pathSuffixesA[currentLevel]);
                for (int layer = 0; layer < 2; ++layer) {
                    // Layer 0 reads chunks 0, 1 and 2, and layer 1 reads chunks 3, 4 and 5. Chunk
                    // 7 is read separately below.
                    int chunk = layer * 3;
                    byte[] tileData = readChunk(chunk + 1);
                    // On special levels only, layer 0 tile bytes of -1 are rewritten to -13 before
                    // the frame is built.
                    if (layer == 0 && isSpecialLevel()) {
                        int i = 0;
                        while (i < tileData.length) {
                            if (tileData[i] == -1) {
                                tileData[i] = -13;
                            }
                            ++i;
                        }
                    }
                    byte[] archive = readChunk(chunk);
                    byte[] extraData = readChunk(chunk + 2);
                    Route.buildFrame(layer, archive, tileData, extraData, layerSprites[layer], 0, 16, 0, 0);
                }

                fileBuffer = readChunk(7);
                currentLevelName = null;
                closeChunk();
                if (fileBuffer != null) {
                    int i = 0;
                    while (i < fileBuffer.length) {
                        // Each byte is repacked by moving its high part up one bit and keeping the
                        // low five bits. Example: 69 gives high 2 and low 5, and 2<<6|5 = 133 is
                        // stored as byte -123. For negative bytes, / and % truncate toward zero,
                        // so -1 stays -1.
                        int high = fileBuffer[i] / 32;
                        int low = fileBuffer[i] % 32;
                        fileBuffer[i] = (byte) (high << 6 | low);
                        ++i;
                    }
                }
                mapOffsetY = mapOffsetX = 0;
                screenWidth = Route.frameWidth(0);
                screenHeight = Route.frameHeight(0);
                // Map size in cells uses the same cell size of 20 that was passed to setViewport.
                // Example: a frame 480 wide gives 24 cells.
                mapWidth2 = screenWidth / 20;
                mapHeight2 = screenHeight / 20;
                if (isSpecialLevel()) {
                    tilesEnabled = true;
                    maxTileId = 24;
                } else {
                    tilesEnabled = false;
                    maxTileId = 255;
                }
                return;
            }
            case 9:
                setCurrentTitle(LevelDataTables.pathSuffixesB[currentLevel]);
                loadCinematics();
                return;
            case 10:
                activeFlags[0][9] = true;
                setCurrentTitle("/14");
                return;
            case 44:
                currentLevelName = null;
                closeChunk();
                applyLevelLayers();
                setCurrentTitle("/15");
                loadPalette(tileSprites[0][12], 0, 0);
                loadPalette(tileSprites[0][2], 0, 1);
                loadPalette(tileSprites[0][2], 1, 2);
                loadPalette(tileSprites[0][2], 2, 3);
                currentLevelName = null;
                closeChunk();
                return;
            case 45:
                setCurrentTitle(LevelDataTables.pathSuffixesB[currentLevel]);
                indexLevelEntities();
                currentLevelName = null;
                closeChunk();
                return;
            case 46:
                setCurrentTitle("/39");
                // The colour is forced opaque by replacing the top byte with 0xff. Example:
                // 0x12345678 becomes 0xff345678.
                backgroundImage = createFilledImage(64, 64, 0xff000000 | backgroundColor & 0xffffff);
                try {
                    background = loadImage(currentLevel);
                } catch (Exception exception) {
                }
                // Level extent is the offset plus the size of frame 0 of the loaded background.
                levelWidth = background.getOffsetX(0) + background.getWidth(0);
                levelHeight = background.getOffsetY(0) + background.getHeight(0);
                scaleY = 20;
                scaleX = 20;
                currentLevelName = null;
                closeChunk();
                return;
            case 47:
                setCurrentTitle("/16");
                initTileFlags();
                return;
            case 49:
                initMapCache();
                currentLevelName = null;
                closeChunk();
                return;
            case 50:
                stopAll(allEntities, entityCount);
                stopAll(doorEntities, doorEntityCount);
                stopSolid(solidEntities, solidEntityCount);
                // This guard stops the sort from being called with the range 0..-1 when there are
                // no solid entities.
                if (solidEntityCount > 0) {
                    sortSolid(solidEntities, 0, solidEntityCount - 1);
                }
                return;
            case 51:
                Unit.hudMarkerAnim = new Route(tileSprites[1][6], 0, 0);
                Unit.hudMarkerAnim.setFrame(1, -1);
                Unit.hudPointerAnim = new Route(tileSprites[1][6], 0, 0);
                Unit.hudPointerAnim.setFrame(28, -1);
                Unit.actorOverlayAnim = new Route(tileSprites[0][13], 0, 0);
                Unit.actorEffectAnim = new Route(tileSprites[0][19], 0, 0);
                if (tileSprites[0][19] != null) {
                    Unit.actorEffectAnim = new Route(tileSprites[0][19], 0, 0);
                    if (Unit.actorEffectAnim != null) {
                        Unit.actorEffectAnim.setFrame(0, -1);
                    }
                }
                cinematicSprite = new Route(tileSprites[1][4], 0, 0);
                menuPanel = new Route(tileSprites[1][8], 0, 0);
                EnemyUnit.hitEffectAnim = new Route(tileSprites[1][19], 0, 0);
                setCurrentTitle("/41");
                EnemyUnit.routeTable = (int[]) readObjectAt(0);
                EnemyUnit.routeOffsets = (int[]) readObjectAt(1);
                currentLevelName = null;
                closeChunk();
                return;
            case 52: {
                SpawnManager.allEntities = new Entity[60];
                SpawnManager.allEntityCount = 0;
                counterIndex = 0;
                pendingReset = false;
                int d = engine.weaponIndex;

                int j = 0;
                // This makes nine steps, each advancing d by one through wrap, starting after the
                // current weapon. Every owned weapon it reaches is refilled.
                while (j < 9) {
                    int next = j + 1;
                    d = wrap(d + 1, 0, 9);
                    if (engine.hasWeapon(d)) {
                        engine.refillWeapon(d);
                    }
                    j = next;
                }
                if (bossFlag) {
                    resetHudState();
                } else {
                    initHud();
                }
                // Levels 2 and 4 hide the cursor, and every other level shows it.
                switch (currentLevel) {
                    case 2:
                    case 4:
                        cursorVisible = false;
                        break;
                    default:
                        cursorVisible = true;
                }
                if (keyEntityD != null) {
                    keyEntityD.reset();
                }
                return;
            }
            // These ranges test stageIndex, not step. Stages 11..43 load actor sprite 0..32, stage
            // 48 loads all 72 hero skins, and stage 5 loads the interface sprites.
            default:
                if (stageIndex >= 11 && stageIndex < 44) {
                    loadActorSprite(stageIndex - 11);
                } else if (stageIndex >= 48 && stageIndex < 49) {
                    int i = 0;
                    while (i < 72) {
                        setHeroSkinSprite(i);
                        ++i;
                    }
                } else if (stageIndex >= 5 && stageIndex < 6) {
                    // interface sprites
                    for (int i = 0; i < 22; ++i) {
                        boolean[] flags = activeFlags[1];
                        new StringBuffer("INTERFACE_SPRITES: ").append(i);
                        if (flags[i]) {
                            // With a non-zero language, these slots are loaded from archive "/18"
                            // through frameIndex. The current archive name is saved first and
                            // restored afterwards, so later loads keep using it.
                            if (languageIndex != 0 && (i == 8 || i == 16 || i == 20 || i == 31)) {
                                String name = currentLevelName;
                                setCurrentTitle("/18");
                                if (i == 8) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 4));
                                }
                                if (i == 20) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 3));
                                }
                                if (i == 16) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 2));
                                }
                                if (i == 31) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 1));
                                }
                                currentLevelName = null;
                                closeChunk();
                                setCurrentTitle(name);
                            } else {
                                tileSprites[1][i] = loadImage(i);
                            }
                        } else {
                            // Slots whose flag is off are cleared, so a sprite from an earlier
                            // level is not kept.
                            tileSprites[1][i] = null;
                        }
                    }
                }
        }
    }

    private static void loadActorSprite(int actorIndex) {
        boolean[] flags = activeFlags[0];
        new StringBuffer("ACTOR_SPRITES: ").append(actorIndex);
        // A sprite loads only when its flag is set and it is either missing or forceActorLoad is
        // on. actorFlip is set before loadImage: -1 for the listed indices, 3 for all others.
        if (flags[actorIndex]) {
            if (forceActorLoad || tileSprites[0][actorIndex] == null) {
                switch (actorIndex) {
                    case 1:
                    case 3:
                    case 17:
                    case 20:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 28:
                    case 29:
                    case 31:
                        actorFlip = -1;
                        break;
                    default:
                        actorFlip = 3;
                }
                tileSprites[0][actorIndex] = loadImage(actorIndex);
            }
        }
    }


    /**
     * The parameter shadows the field, hence World.dialogId. The text is wrapped to width 180
     * before it is handed to the font, and the width comes from the first entry of dialogLines
     * times the unit width.
     */
    private static void showDialogId(int dialogId) {
        activeFontIndex = 1;
        loadPhase = 0;
        World.dialogId = dialogId;
        dialogText = getString(dialogId);
        dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
        fonts[activeFontIndex].setText(dialogText, null);
        dialogWidth = Zone.unitWidth() * dialogLines[0];
        bonusActive = true;
        actionKind = 2; // dialog kind
    }


    /**
     * Event -1 tears down the minigame and event 0 sets it up. lastEventId is recorded after
     * either, so the setup only runs on the first event or after teardown has cleared iconSprite.
     */
    private static void changeSceneState(int event) {
        switch (event) {
            case -1:
                activeTimer.destroy(true);
                activeTimer = null;
                iconSprite = null;
                nextState = 4;
                endMinigame();
                for (int i = 0; i < playerSlots.length; ++i) {
                    // Only slots whose data[1] is 18 take part. If reloadTimer has run out, the
                    // slot's actor finishes its task and command 1007 is sent. Otherwise the
                    // engine finishes its task and 1009 is sent.
                    if (playerSlots[i] == null || playerSlots[i].data[1] != 18) continue;
                    Mission mission = playerSlots[i];
                    if (reloadTimer <= 0) {
                        Unit unit = Mission.findTaskActor(mission.data[24]);
                        if (unit instanceof EnemyUnit) {
                            unit.finishTask();
                        }
                        mission.sendCommand(1007);
                        continue;
                    }
                    engine.finishTask();
                    mission.sendCommand(1009);
                }
                // The crowd teardown expects crowdActors to hold ten actors whenever this check
                // passes.
                if (isNotGameModeOne()) {
                    for (int i = 0; i < 10; ++i) {
                        crowdActors[i].setBehavior(-2);
                    }
                    crowdActors = null;
                }
                break;
            case 0:
                if (lastEventId == -1 || iconSprite == null) {
                    for (int i = 0; i < playerSlots.length; ++i) {
                        if (playerSlots[i] == null || playerSlots[i].data[1] != 18) continue;
                        // If several slots match, the last one decides playerActor.
                        playerActor = (EnemyUnit) getEntryByIndex(playerSlots[i].data[24]);
                    }
                    iconSprite = tileSprites[1][9];
                    int frame = iconSprite.getAnimFrame(0, 0);
                    iconSprite.getFrameRect(targetBox, frame, 170, 140, 3);
                    // The hit box is grown by 10 on each axis, and then its width and height are
                    // cut by 35.
                    World.expandRect(targetBox, 10, 10);
                    targetBox[2] -= 35;
                    targetBox[3] -= 35;
                    pathPoints = iconSprite.getFramePoints(frame);
                    timerValue = GameConfig.viewportHeight;
                    hudOffset = 6;
                    reloadTimer = 100;
                    activeTimer = getSkinSprite(5);
                    activeTimer.moveTo(46080, 48640);
                    iconSlots = new int[6][2];
                    short param = -1;
                    if (playerActor != null) {
                        int index;
                        // Which data entry supplies the spawn parameter depends on the actor type.
                        // It is only applied when it is not -1.
                        switch (playerActor.type) {
                            case 9:
                                index = 18;
                                break;
                            case 34:
                                index = 10;
                                break;
                            default:
                                index = 11;
                                break;
                        }
                        param = playerActor.data[index];
                    }
                    if (param != -1) {
                        setSpawnParam(18, 13, 2, param);
                    }
                    setSpawnParam(18, 8, 1, 125);
                    setSpawnParam(18, 8, 3, 80);
                    setSpawnParam(18, 11, 3, 2);
                    SpawnManager.destroyByType(18);
                    startMinigame();
                    nextState = 18;
                }
                if (fireLock == 14 && isNotGameModeOne()) {
                    crowdActors = new EnemyUnit[10];
                    for (int i = 0; i < 10; ++i) {
                        // Results 5 and 2 are both turned into type 1, so type 1 comes up more
                        // often than the others.
                        int type = GLLib.randomInt(0, 5);
                        if (type == 5) {
                            type = 1;
                        }
                        if (type == 2) {
                            type = 1;
                        }
                        crowdActors[i] = (EnemyUnit) SpawnManager.createByType(type);
                        // The first three crowd actors face 0, the next five face 270, and the
                        // last two face 180.
                        if (i < 3) {
                            crowdActors[i].facing = 0;
                        } else if (i < 8) {
                            crowdActors[i].facing = 270;
                        } else {
                            crowdActors[i].facing = 180;
                        }
                        crowdActors[i].activate();
                        setEntityFlag(crowdActors[i], 536870912, true);
                        setEntityFlag(crowdActors[i], 8, false);
                    }
                }
                break;
        }
        lastEventId = event;
    }

    /**
     * Returns -1 when no direction is held. Key 10 wins over 12, and 8 wins over 14; each pair
     * combines into a diagonal. Any of keys 7, 9, 13 or 15 overrides the result, checked in that
     * order.
     */
    static int getAimAngle(int eventType) {
        int ith;
        ith = -1;
        if (isDirectionHeld(10)) {
            ith = 180;
        } else if (isDirectionHeld(12)) {
            ith = 0;
        }
        if (isDirectionHeld(8)) {
            if (ith == 180) {
                ith = 225;
            } else if (ith == 0) {
                ith = 315;
            } else {
                ith = 270;
            }
        } else if (isDirectionHeld(14)) {
            if (ith == 180) {
                ith = 135;
            } else if (ith == 0) {
                ith = 45;
            } else {
                ith = 90;
            }
        }
        if (isDirectionHeld(7)) {
            ith = 225;
        } else if (isDirectionHeld(9)) {
            ith = 315;
        } else if (isDirectionHeld(13)) {
            ith = 135;
        } else if (isDirectionHeld(15)) {
            ith = 45;
        }
        return ith;
    }

    private static void updateMenuState(int event) {
        switch (event) {
            case 1:
                setPendingState(-2, 2);
                resetSlots2();
                menuScroll = 0;
                menuCursor = 0;
                if (currentPage == 1) {
                    if (menuSprite == null) {
                        menuSprite = new Route(tileSprites[0][2], 120, 240);
                    }
                    menuSprite.setFrame(16, -1);
                    menuSprite.setPosition(120, 240);
                }
                break;
            case 2: // keys handling
                refreshAnimation(currentAnim, false);
                // A pending action is a confirmed purchase. It is handled on its own frame and
                // returns before any key input is read.
                if (actionPending) {
                    actionPending = false;
                    actionStep = 0;
                    actionMode = 1;
                    if (actionKind == 1) {
                        int slot = findVisibleSlot();
                        // Slot 0 on page 0 cannot be bought. Gold is reduced and cash mirrors the
                        // new total.
                        if (slot > 0 || currentPage != 0) {
                            cash = GameScene.gold -= lookupTableValue(currentPage, slot);
                            if (currentPage == 0) {
                                if (slot < 6) {
                                    engine.upgradeWeapon(slot);
                                } else {
                                    switch (slot) {
                                        case 6: {
                                            engine.data[engine.flagsIndex()] |= 1 << slot;
                                            if (engine.ammo[slot] == null) {
                                                engine.ammo[slot] = new short[2];
                                                engine.ammo[slot][0] = 0;
                                                engine.ammo[slot][1] = 0;
                                            }
                                            short[] array = engine.ammo[slot];
                                            array[0] = (short) (array[0] + 15);
                                            array = engine.ammo[slot];
                                            // Stock is capped at 200 minus entry 1. Example: entry
                                            // 0 at 190 plus 15 is 205, and with entry 1 at 5 the
                                            // cap is 195, so 195 is stored.
                                            array[0] = (short) Math.min(200 - engine.ammo[slot][1], engine.ammo[slot][0]);
                                            break;
                                        }
                                        case 8:
                                        case 7: {
                                            engine.data[engine.flagsIndex()] |= 1 << slot;
                                            if (engine.ammo[slot] == null) {
                                                engine.ammo[slot] = new short[2];
                                                engine.ammo[slot][0] = 0;
                                                engine.ammo[slot][1] = 0;
                                            }
                                            short[] array = engine.ammo[slot];
                                            array[0] = (short) (array[0] + 10);
                                            array = engine.ammo[slot];
                                            array[0] = (short) Math.min(200 - engine.ammo[slot][1], engine.ammo[slot][0]);
                                            break;
                                        }
                                        case 11:
                                        case 10:
                                        case 9: {
                                            // Slots 9..11 add ammo to slots 2..4. The exception is
                                            // slot 9 while weapon 5 is selected, which adds to
                                            // slot 5.
                                            int ammoSlot = slot - 7;
                                            if (engine.weaponIndex == 5 && slot == 9) {
                                                ammoSlot = 5;
                                            }
                                            if (engine.ammo[ammoSlot] == null) {
                                                engine.ammo[ammoSlot] = new short[2];
                                                engine.ammo[ammoSlot][0] = 0;
                                                engine.ammo[ammoSlot][1] = 0;
                                            }
                                            engine.addAmmo(ammoSlot, 20);
                                            break;
                                        }
                                    }
                                }
                            } else if (currentPage == 1) {
                                pickupFlag = true;
                                Entity entity = getEntryByIndex(Entity.savedGroup);
                                if (entity != null) {
                                    enterScreen(entity.data[6] + slot);
                                }
                            }
                            // If the bought entry no longer counts as set, the cursor and scroll
                            // go back to the top when the cursor is past the last unlocked entry.
                            // This loop body runs at most once.
                            if (!isFlagSet(currentPage, slot)) {
                                while (menuCursor >= countUnlocked(currentPage) && menuCursor > 0) {
                                    menuCursor = 0;
                                    menuScroll = 0;
                                }
                            }
                        }
                        // Changes are committed and saved after every confirmed action of kind 1,
                        // even when the slot check above failed.
                        commitShopChanges();
                        saveRecords(true);
                        if (currentPage == 1) {
                            setState(19);
                        }
                    }
                    return;
                }
                setPendingState(-2, 2);
                // Tapping key 18 always returns here, whether or not a screen is pending, so the
                // rest of the input is skipped this frame.
                if (isDirectionTapped(18)) {
                    if (pendingScreen != -1) {
                        setState(5);
                    }
                    return;
                } else if (isDirectionTapped(19)) {
                    playSound(1, 31, false);
                    setState(19);
                }
                if (isDirectionTapped(11)) {
                    playSound(1, 33, false);
                    int slot = findVisibleSlot();
                    if (slot <= 0 && currentPage == 0) {
                        break;
                    }
                    // Only locked slots 4 and 5 show an explanation. Every refusal still sets
                    // buyFailed.
                    if (!isSlotUnlocked(currentPage, slot)) {
                        switch (slot) {
                            case 4:
                                showDialogId(213);
                                break;
                            case 5:
                                showDialogId(214);
                                break;
                        }
                        buyFailed = true;
                        setPendingState(0, -1);
                    } else if (GameScene.gold < lookupTableValue(currentPage, slot)) {
                        showDialogId(165);
                        setPendingState(0, -1);
                        buyFailed = true;
                    } else {
                        if (currentPage == 1) {
                            // On page 1, the entry at the cursor is refused when it matches
                            // pendingScene.data[20], for values 0, 1 and 2.
                            if (GameScene.pendingScene != null && GameScene.pendingScene.data[20] == 0 && menuCursor == 0) {
                                showDialogId(210);
                                setPendingState(0, 2);
                                buyFailed = true;
                                break;
                            }
                            if (GameScene.pendingScene != null && GameScene.pendingScene.data[20] == 1 && menuCursor == 1) {
                                showDialogId(210);
                                setPendingState(0, 2);
                                buyFailed = true;
                                break;
                            }
                            if (GameScene.pendingScene != null && GameScene.pendingScene.data[20] == 2 && menuCursor == 2) {
                                showDialogId(210);
                                setPendingState(0, 2);
                                buyFailed = true;
                                break;
                            }
                        }
                        // The confirmation text uses string 152 for a weapon the player already
                        // owns on page 0, and 153 otherwise.
                        String string = (engine.hasWeapon(findVisibleSlot()) && currentPage == 0 && slot < 6)
                                ? new StringBuffer().append(getString(152)).append(" ").append(getString(154)).append(" ")
                                .append(getString(116)).append(formatNumber(lookupTableValue(currentPage,
                                        findVisibleSlot()))).append("?").toString()
                                : new StringBuffer().append(getString(153)).append(" ").append(getString(154)).append(" ")
                                .append(getString(116)).append(formatNumber(lookupTableValue(currentPage,
                                        findVisibleSlot()))).append("?").toString();
                        loadLevelData(string, 0, true);
                        buyFailed = true;
                        setPendingState(0, 2);
                    }
                }
                if (isDirectionTapped(8) || isDirectionTapped(1)) {
                    playSound(1, 32, false);
                    // Moving up past the top wraps to the last unlocked entry, with four rows
                    // visible. Example: 6 unlocked entries give scroll 2 and cursor 5.
                    if (--menuCursor < menuScroll) {
                        --menuScroll;
                    }
                    if (menuScroll < 0) {
                        menuScroll = countUnlocked(currentPage) - 4;
                        if (menuScroll < 0) {
                            menuScroll = 0;
                        }
                        menuCursor = countUnlocked(currentPage) - 1;
                    }
                    resetSlots();
                } else if (isDirectionTapped(14) || isDirectionTapped(2)) {
                    playSound(1, 32, false);
                    // Moving down past the last entry wraps to the top, and the list scrolls once
                    // the cursor leaves the four visible rows.
                    if (++menuCursor >= countUnlocked(currentPage)) {
                        menuScroll = 0;
                        menuCursor = 0;
                    }
                    if (menuCursor >= menuScroll + 4) {
                        ++menuScroll;
                    }
                    resetSlots();
                }
                break;
            case 3: // render
                runDrawScript(GLLib.graphics, 23);
                switch (currentPage) {
                    case 0:
                        drawShopList(5, 0);
                        drawShopDetails();
                        break;
                    case 1:
                        refreshSlotRow(6);
                        // Scrolling stops after a resume. The offset wraps to 0 after 190, which
                        // matches the clip width.
                        if (GLLib.resumed) {
                            scrollSpeed = 0;
                        }
                        scrollOffset4 += scrollSpeed;
                        if (scrollOffset4 > 190) {
                            scrollOffset4 = 0;
                        }
                        Route.setBackdrop(0, scrollBase + scrollOffset4, scrollLimit);
                        Route.resetScroll(0);
                        // Drawing is shifted into the 190 by 112 panel and then shifted back.
                        GLLib.graphics.translate(30, 158);
                        GLLib.graphics.setClip(0, 0, 190, 112);
                        Route.draw(GLLib.graphics, 0);
                        GLLib.graphics.translate(-30, -158);
                        clearScreen(GLLib.graphics);
                        forceRedraw();

                        drawShopFooter();
                        break;
                }
                drawTitle(GameScene.gold, 10, 2);
                break;
            case 4:
                // Leaving the menu commits and saves the shop state.
                commitShopChanges();
                saveRecords(true);
                break;
        }
    }

}
