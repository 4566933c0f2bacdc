package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

/**
 * All state is static. Camera positions are 8.8 fixed point for a 240 by 320 pixel view.
 */
public final class World extends GLLib implements GameConfig {
    public static int mode;
    public static int frameCount;
    static int trackRange;
    static int trackLimit;
    static int cacheLimitA;
    static int cacheLimitB;
    static boolean followingTarget;
    public static int cameraX;
    public static int cameraY;
    static boolean cameraLocked;
    public static int targetX;
    public static int targetY;
    public static int velocityX;
    public static int velocityY;
    public static int minCameraX;
    public static int maxCameraX;
    public static int minCameraY;
    public static int maxCameraY;
    public static int pauseTimer;
    public static int delayTimer;
    static Route hudTextA;
    static int fireLock;
    public static int dirX;
    public static int dirY;
    public static int dirXCount;
    public static int dirYCount;
    public static Unit currentLayer;
    public static int bobPhase;
    public static int bobStep;
    static int aimHoldCount;
    static boolean pendingEntry;
    static SwitchLayer levelData;
    static Entity levelData2;
    static Zone[][] heroSkinSprites;
    static boolean[][] heroSkinVisible;
    public static int cheatUnlockWeapons;
    public static Zone[][] tileSprites;
    public static Entity[] allEntities;
    public static int entityCount;
    public static Entity[] effectList;
    public static int effectCount;
    static int currentLevel;
    static boolean needsRefresh;
    public static Actor[] hudElements;
    public static int hudCount;
    static GameScene engine;
    public static int screenWidth;
    public static int screenHeight;
    static int currentAnim = -1;
    static int pendingIndex = -1;
    public static Zone[] fonts = new Zone[2];
    public static int[] blockedTiles;
    public static int[] clipBounds;
    static int currentMode;
    static int lastMode;
    public static int followState;
    public static int[] allowedIds;
    static int bonusPopupState;
    static int scorePopupState;
    static int bonusPopupX;
    static int bonusPopupY;
    static int scorePopupX;
    static int scorePopupY;
    static int bonusPopupTimer;
    static int scorePopupTimer;
    static String bonusPopupText;
    static String scorePopupText;
    private static int popupHoldTime;
    private static int popupLongTime;
    static int bonusPopupRectWidth;
    static int bonusPopupRectHeight;
    static int bonusPopupBaseY;
    static int scorePopupBaseY;
    static byte[] slotData;
    public static int currentPage;
    static int menuCursor;

    public static boolean isWorldReady() {
        return engine.isReady();
    }

    /**
     * Rebuilds hudElements from scratch on each call. Flag 8 always hides and flag 32768 always
     * shows. Otherwise an actor needs an occupant, bounds overlapping blockedTiles and a screen
     * rect overlapping allowedIds. hudElements must hold at least entityCount entries.
     */
    private static void buildVisibleList() {
        hudCount = 0;
        int i = 0;

        while (i < entityCount) {
            boolean flag = (allEntities[i] instanceof Actor);

            if (flag) {
                Actor newActor = (Actor) allEntities[i];

                if (newActor.hasFlag(8)) {
                    flag = false;
                } else if (newActor.hasFlag(32768)) {
                    flag = true;
                } else if (newActor.occupant != null && intersects(newActor.bounds, blockedTiles) && intersects(newActor.computeScreenRect(Entity.tempQuad), allowedIds)) {
                    // Flag 131072 hides an otherwise visible actor unless needsRefresh is set.
                    flag = (!needsRefresh && (newActor.hasFlag(131072))) ? false : true;
                } else {
                    flag = false;
                }
            }

            if (flag) {
                Actor newActor = (Actor) allEntities[i];
                hudElements[hudCount++] = newActor;
                if ((newActor instanceof Unit)) {
                    Unit u = (Unit) newActor;
                    // For units with flag 1073741824 (bit 30), an enemy with a mount is set
                    // inactive and all others active.
                    if (u.hasFlag(1073741824)) {
                        u.setActive(!((u instanceof EnemyUnit) && ((EnemyUnit) u).mountUnit != null));
                    }
                }
            }
            i++;
        }
        // Sorting covers only the entries filled on this call; with none, the bounds passed are 0
        // and -1.
        quickSort(hudElements, 0, hudCount - 1);
    }

    /**
     * Walks the effect list from the end and handles only type 5 entries; the cast assumes every
     * type 5 entry is a Unit. Units whose parent is an EnemyUnit are left alone. Flag 16384
     * finishes the effect; otherwise an effect whose bounds overlap the view rect gets applyEffect
     * with 8 and true.
     */
    private static void releaseHeldSprites() {
        for (int i = effectCount - 1; i >= 0; i--) {
            Entity newEntity = effectList[i];
            switch (newEntity.type) {
                case 5:
                    Unit entry = (Unit) newEntity;
                    if (!(entry.parentUnit instanceof EnemyUnit)) {
                        if (newEntity.hasFlag(16384)) {
                            effectList[i].setFinished(true);
                            continue;
                        }
                        if (intersects(((Unit) effectList[i]).bounds, allowedIds)) {
                            applyEffect(effectList[i], 8, true);
                            continue;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Modes 3 and 5 are never changed here. An EnemyUnit picks the mode by kind: 1002 gives 9, the
     * listed paired kinds give 2 with a partner and 8 without, and other kinds give 0. A false
     * frameCacheB overrides this with 6. Any other layer gives 1 for type 5, else 0.
     */
    static void updateModeFromPlayer() {
        int j = 0;

        if (mode != 3 && mode != 5) {
            int k;
            if (currentLayer.type == 5) {
                k = 1;
            } else {
                k = 0;
            }

            if (currentLayer instanceof EnemyUnit) {
                EnemyUnit u = (EnemyUnit) currentLayer;
                switch (u.kind) {
                    case 1002:
                        j = 9;
                        break;
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1014:
                    case 1015:
                    case 1016:
                        j = u.partnerUnit != null ? 2 : 8;
                        break;
                    default:
                        break;
                }
                if (!frameCacheB()) {
                    j = 6;
                }
            } else {
                j = k;
            }

            setRenderMode(j);
        }
    }

    // Alternates a small vertical camera offset every other frame.
    private static void updateBob() {
        // With bobStep 2, successive calls add -512, 0, +512 and 0 (-2 px, 0, +2 px, 0), so over
        // four calls the shake adds no drift.
        if (bobStep != 0) {
            if (bobPhase == 0) {
                bobStep = -bobStep;
                bobPhase = bobStep << 8;
            } else {
                bobPhase = 0;
            }

            cameraY += bobPhase;
        }
    }

    /**
     * Camera limits are in 8.8; screenWidth 480 gives maxCameraX = 235 << 8. cameraLocked makes
     * modes 0 and 1 snap to the target instead of easing. The call ends with updateMode, so the
     * view rects match the clamped position.
     */
    private static void resetCamera() {
        bobStep = 0;
        cameraLocked = true;
        mode = 0;
        trackRange = 3840;
        int m = screenWidth - 240 - 5;
        int n = screenHeight - 320 - 5;
        minCameraX = 0;
        minCameraY = 0;
        maxCameraX = m << 8;
        maxCameraY = n << 8;
        cameraX = clamp(cameraX, minCameraX, maxCameraX);
        cameraY = clamp(cameraY, minCameraY, maxCameraY);
        updateMode();
    }

    private static void updateCamera() {
        int k = 0;
        int l = 0;

        // While pauseTimer runs, velocity is not recomputed, so the last velocity keeps being
        // added below. When the pause ends, 100 calls of followState 1 follow.
        if (pauseTimer > 0) {
            pauseTimer--;

            if (pauseTimer <= 0) {
                delayTimer = 100;
                followState = 1;
            } else {
                followState = 0;
            }

        } else {
            k = targetX - cameraX;
            l = targetY - cameraY;

            switch (mode) {
                case 5:
                case 6:
                case 7:
                    // Modes 5 to 7 close 30% of the remaining gap per call. A 1000-unit gap moves
                    // the camera 300, then 210, and so on.
                    int j = 30;
                    velocityX = k * j / 100;
                    velocityY = l * j / 100;
                    break;
                default:
                    if (followState == 1) {
                        velocityX = scaleCoord(k, 50 << 8);
                        velocityY = scaleCoord(l, 50 << 8);
                    } else if (followState == 0) {
                        velocityX = clampScaled(k, trackRange, trackLimit);
                        velocityY = clampScaled(l, trackRange, trackLimit);
                    }
                    break;
            }
        }

        // Callers reset delayTimer to 2 on every call, so it drops only to 1 here and does not
        // expire. Once they stop resetting it, it reaches zero, which zeroes velocity and starts a
        // 30-call pause.
        if (delayTimer > 0) {
            delayTimer--;
            if (delayTimer <= 0) {
                velocityY = 0;
                velocityX = 0;
                pauseTimer = 30;
            }
        }

        cameraX += velocityX;
        cameraY += velocityY;
        int m = currentLayer.worldX;
        int n = currentLayer.worldY;

        // Keep the followed unit inside the view margins (values in 8.8 fixed point).
        if (cameraX > m - 10240) {
            cameraX = m - 10240;
        } else if ((cameraX + 61440) < (m + 10240)) {
            cameraX = (m + 10240) - 61440;
        }

        if (cameraY > n - 15360) {
            cameraY = n - 15360;
        } else if ((cameraY + 81920) < (n + 7680)) {
            cameraY = (n + 7680) - 81920;
        }

    }

    /**
     * Animation states 20 and 21 of slot 1, or a pending entry while nothing is mounted, hold the
     * camera. pauseTimer is cleared and delayTimer is kept at 2, so the delay does not expire.
     */
    private static boolean canFollow() {
        boolean flag = true;

        if (engine.getAnimState(1) == 20 || engine.getAnimState(1) == 21 || (pendingEntry && engine.mountUnit == null)) {
            pauseTimer = 0;
            delayTimer = 2;
            flag = false;
        }

        return flag;
    }

    private static void updateMode() {
        switch (mode) {
            case 0: {
                // A mounted engine switches to mode 1 and returns at once, skipping the map clamp,
                // the rect rebuild and frameCount for this call.
                if (engine.mountUnit != null) {
                    setRenderMode(1);
                    return;
                }
                trackRange = 3840;
                trackLimit = 25;
                final boolean flag2 = currentLayer.speed != 0;
                boolean flag;
                if (mode != 3 && mode != 6 && mode != 7) {
                    if (currentLayer.speed != 0) {
                        // The look-ahead starts only after the unit has moved on five calls in a
                        // row. Any call at zero speed resets the count.
                        flag = ++aimHoldCount >= 5;
                    } else {
                        aimHoldCount = 0;
                        flag = false;
                    }
                } else {
                    flag = true;
                }

                // canFollow has side effects and, with &&, runs only when the left side holds. It
                // may run twice in one call, setting the same values both times.
                if (flag && canFollow()) {
                    followingTarget = true;
                    pauseTimer = 0;
                    delayTimer = 2;
                    followState = 0;
                } else if (flag2 && canFollow()) {
                    pauseTimer = 30;
                    cameraX += dirX * engine.speed;
                    cameraY += dirY * engine.speed;
                    followState = 0;
                } else {
                    followingTarget = false;
                }

                updateTarget();

                if (cameraLocked) {
                    snapCamera(targetX, targetY);
                } else {
                    updateCamera();
                    updateBob();
                }
                break;
            }
            case 1:
                // Without a mount, mode 0 is restored directly and the call returns early, as in
                // case 0.
                if (engine.mountUnit == null) {
                    mode = 0;
                    return;
                }
                {
                    boolean flag = false;

                    trackLimit = 15;
                    trackRange = 50 << 8;
                    flag = engine.mountUnit.speed != 0;
                    // Speed is in 8.8, so the look-ahead needs at least 6 px per call (1536).
                    // Below that, the camera is pushed by the mount's own speed, which is zero
                    // when the mount stands still.
                    if (flag && engine.mountUnit.speed >> 8 >= 6 && canFollow()) {
                        followingTarget = true;
                        pauseTimer = 0;
                        delayTimer = 2;
                        followState = 0;
                    } else if (engine.mountUnit.speed >> 8 < 6 && canFollow()) {
                        followingTarget = false;
                        cameraX += dirX * engine.mountUnit.speed;
                        cameraY += dirY * engine.mountUnit.speed;
                        pauseTimer = 0;
                        delayTimer = 2;
                        followState = 0;
                    } else {
                        followingTarget = false;
                    }

                    updateTarget();

                    if (cameraLocked) {
                        snapCamera(targetX, targetY);
                    } else {
                        updateCamera();
                        updateBob();
                    }
                }
                break;
            case 2:
                pauseTimer = 0;
                trackRange = 12800;
                trackLimit = 15;
                delayTimer = 2;
                followState = 0;
                updateTarget();
                updateCamera();
                break;
            case 4:
                delayTimer = 2;
                updateCamera();
                // When the unit has stopped but the camera is still moving, the mode is kept until
                // the camera settles.
                if (!(currentLayer.speed == 0 && (velocityX != 0 || velocityY != 0))) {
                    updateModeFromPlayer();
                }
                break;
            case 5:
                pauseTimer = 10;
                setRenderMode(0);
                break;
            case 6:
            case 7:
                if (fireLock != 1) {
                    pauseTimer = 0;
                    delayTimer = 2;
                    updateTarget();
                    updateCamera();
                    if (mode == 6) {
                        // colDetect gets the remaining gap in whole pixels. A result of 50 or less
                        // switches to mode 7, and target and camera then run a second time in this
                        // call.
                        int i = colDetect(((targetX - cameraX) >> 8), ((targetY - cameraY) >> 8));
                        boolean flag1 = i <= 50;

                        if (flag1) {
                            setRenderMode(7);
                            updateTarget();
                            updateCamera();
                        }
                    }
                }
                break;
            case 8:
                pauseTimer = 0;
                delayTimer = 2;
                followState = 0;
                updateTarget();
                updateCamera();
                // Changes to mode 9 once the camera origin is within 3 px of the map origin on
                // both axes.
                if (cameraX >> 8 < 3 && cameraY >> 8 < 3) {
                    setRenderMode(9);
                }
                break;
            case 9:
                // Mode 9 waits until the unit moves again.
                if (currentLayer.speed != 0) {
                    updateModeFromPlayer();
                }
                break;
            case 10:
                cameraX += dirX * engine.speed;
                cameraY += dirY * engine.speed;
                break;
            default:
                break;
        }
        // Map limits are applied after the follow margins in updateCamera, so at the map edge the
        // limits win. The early returns in cases 0 and 1 skip this clamp, the rect rebuild and the
        // frame count.
        cameraX = clamp(cameraX, minCameraX, maxCameraX);
        cameraY = clamp(cameraY, minCameraY, maxCameraY);
        allowedIds[0] = cameraX;
        allowedIds[1] = cameraY;
        // Right and bottom are inclusive edges. 61184 and 81664 are 239 and 319 px in 8.8, so the
        // view spans exactly 240 by 320 pixels.
        allowedIds[2] = cameraX + 61184;
        allowedIds[3] = cameraY + 81664;
        // All three rects start as copies of the view rect set just above, so this order matters.
        // blockedTiles is then passed to expandRect with 120 px (30720) per axis, and clipBounds
        // with 240 px (61440).
        System.arraycopy(allowedIds, 0, blockedTiles, 0, 4);
        expandRect(blockedTiles, 30720, 30720);
        System.arraycopy(allowedIds, 0, clipBounds, 0, 4);
        expandRect(clipBounds, 61440, 61440);
        frameCount++;
    }

    private static void updateTarget() {

        if (currentLayer != null) {
            switch (mode) {
                case 0:
                case 1:
                case 5: {
                    int x = cacheLimitA;
                    int y = cacheLimitB;
                    int m = GLLib.degToFixed(currentLayer.angle);
                    int l1 = GLLib.sinFixed(m);
                    // Only the sign of the sine and cosine is kept, so after this case dirX and
                    // dirY are -1, 0 or 1.
                    l1 = l1 == 0 ? 0 : l1 < 0 ? -1 : 1;

                    int l2;
                    if (l1 == dirX) {
                        // dirXCount and dirYCount add frameDelta while the sign stays the same,
                        // and restart at zero when it changes.
                        if ((dirXCount += GLLib.frameDelta) > 2) {
                            l2 = 2;
                        } else {
                            l2 = 3;
                        }
                    } else {
                        dirXCount = 0;
                        dirX = l1;
                        l2 = 3;
                    }
                    int k2 = GLLib.cosFixed(m);
                    k2 = k2 == 0 ? 0 : k2 < 0 ? -1 : 1;
                    if (k2 == dirY) {
                        if ((dirYCount += GLLib.frameDelta) > 2) {
                            l2 &= ~2;
                        }
                    } else {
                        dirYCount = 0;
                        dirY = k2;
                    }
                    if (engine.attachedUnit != null) {
                        x -= 15360;
                        y -= 5120;
                    } else if (Math.abs(dirX) == 1 && Math.abs(dirY) == 1) {
                        x = 58880;
                        y = 58880;
                    }
                    // An axis with no heading gets no look-ahead.
                    x = dirX == 0 ? 0 : x;
                    y = dirY == 0 ? 0 : y;
                    if (followingTarget) {
                        targetX = currentLayer.getOffsetX(x);
                        targetY = currentLayer.getOffsetY(y);
                    } else {
                        targetX = currentLayer.worldX;
                        targetY = currentLayer.worldY;
                    }
                    break;
                }
                case 2:
                case 8:
                    // The target is the midpoint of engine and partner; >> 1 halves the sum, so x
                    // = 1000 and 3000 give 2000. Without a partner, or while mounted, the target
                    // is the unit's offset point for 25600 (100 px).
                    if (!(engine.mountUnit != null || engine == null || engine.partnerUnit == null)) {
                        targetX = (engine.worldX + engine.partnerUnit.worldX) >> 1;
                        targetY = (engine.worldY + engine.partnerUnit.worldY) >> 1;
                    } else {
                        targetX = currentLayer.getOffsetX(25600);
                        targetY = currentLayer.getOffsetY(25600);
                    }
                    break;
                case 6:
                case 7:
                    targetX = currentLayer.worldX;
                    targetY = currentLayer.worldY;
                    break;
                default:
                    break;
            }
            // Subtracting half the 240 by 320 view (120 and 160 px in 8.8) turns the followed
            // point into a camera origin that centers it. A unit at (500, 600) px gives a target
            // of (380, 440) px.
            targetX -= 30720;
            targetY -= 40960;
        }
    }

    /**
     * Arrays are allocated only once, as 19 rows sized by the first 19 entries of
     * levelData2.attributes, so that array needs at least 19 values. Visibility is recomputed on
     * every call from currentLevel.
     */
    private static void initTileFlags() {
        if (heroSkinSprites == null) {
            short[] attr = levelData2.attributes;
            heroSkinSprites = new Zone[19][];
            heroSkinVisible = new boolean[19][];
            for (int y = 0; y < 19; ++y) {
                final short tileX;
                tileX = attr[y];
                heroSkinSprites[y] = new Zone[tileX];
                heroSkinVisible[y] = new boolean[tileX];
            }
        }

        // Every sixth entry from the tenth on is shown only on levels 1 and 4.
        int index = 0;
        // index runs across all rows, so positions are counted in flattened order. With rows of 8,
        // the tenth entry is row 1, column 1.
        for (int j = 0; j < heroSkinVisible.length; ++j) {
            for (int i = 0; i < heroSkinVisible[j].length; ++i) {
                switch (index + 1) {
                    case 10:
                    case 16:
                    case 22:
                    case 28:
                    case 34:
                    case 40:
                    case 46:
                    case 52:
                    case 58:
                        heroSkinVisible[j][i] = currentLevel == 1 || currentLevel == 4;
                        break;
                    default:
                        heroSkinVisible[j][i] = true;
                        break;
                }
                index++;
            }
        }
    }

    /**
     * Uses heroSkinSprites as its layers, so initTileFlags must run first. Level data is read from
     * chunk 0 only once.
     */
    private static void initMapCache() {
        if (levelData == null) {
            levelData = new SwitchLayer();
            levelData.deserialize(GLLib.readChunk(0), 0);
        }
        levelData.layers = heroSkinSprites;
        levelData.layerCount = levelData.layers.length;
        levelData.layerIndex = new int[levelData.layerCount];
        levelData.layerFlags = new int[levelData.layerCount];
        levelData.layerOffsets = new int[levelData.layerCount + 1];
        int[] offsets = levelData.layerOffsets;
        byte lastGroup = -1;
        int i = 0;

        // layerOffsets[g] becomes the first index of group g among kind 0 modules, and the extra
        // last slot holds moduleCount, so group g spans offsets[g] to offsets[g + 1]. Group
        // numbers must lie from 0 to layerCount - 1. A group split into two runs keeps the later
        // start, and a group with no modules keeps 0.
        while (i < levelData.moduleCount) {
            if (levelData.getModuleKind(i) == 0 && lastGroup != levelData.moduleGroups[i]) {
                lastGroup = levelData.moduleGroups[i];
                if (offsets != null) {
                    offsets[lastGroup] = i;
                }
            }
            ++i;
        }

        if (offsets != null) {
            offsets[offsets.length - 1] = levelData.moduleCount;
        }
        tileSprites[2][0] = levelData;
    }

    /**
     * State 6 shows the text starting at y 220 and rising toward y 80 while the timer runs down
     * from popupLongTime.
     */
    static void setupScorePopup() {
        scorePopupState = 6;
        scorePopupTimer = popupLongTime;
        scorePopupX = 120;
        scorePopupY = 80;

        scorePopupBaseY = 220;
        scorePopupText = new StringBuffer("+").append(getString(116)).append(formatNumber(Mission.bonusCash)).toString();
    }

    /**
     * Pending bonusCash is moved into cash at once and cleared. The popup starts in slide-in state
     * 1. The panel is the icon frame's width plus 35 px by its height plus 4 px, and the score
     * popup uses these sizes too.
     */
    static void setupBonusPopup() {
        if (Mission.bonusCash > 0) {
            GameScene.cash += Mission.bonusCash;
            Mission.bonusCash = 0;
        }
        bonusPopupState = 1;
        bonusPopupTimer = popupHoldTime;
        bonusPopupX = 0;
        bonusPopupY = 0;
        if (hudTextA == null) {
            hudTextA = new Route(tileSprites[1][4], 0, 0);
        }
        int frame = GameScene.currentScene.occupant.getFrame();
        bonusPopupRectWidth = tileSprites[1][4].getFrameWidth(frame) + 35;
        bonusPopupRectHeight = tileSprites[1][4].getFrameHeight(frame) + 4;
        hudTextA.setAnim(GameScene.currentScene.occupant.animId, -1);

        if (GameScene.currentScene.type == 33) {
            bonusPopupText = new StringBuffer("+ ").append(GameScene.currentScene.attributes[5]).toString();
        }

        // For type 35, attributes[4] value 7 switches to a collectCount / total counter with
        // popupLongTime and state 4. Values 0 to 4 show "+ 10", 5 and 6 show "+ 1", and other
        // values keep the previous text.
        if (GameScene.currentScene.type == 35) {
            switch (GameScene.currentScene.attributes[4]) {
                case 7:
                    bonusPopupTimer = popupLongTime;
                    Unit.collectTotal = GameScene.currentScene.attributes[5];
                    bonusPopupText = new StringBuffer().append(Unit.collectCount).append(" / ").append(GameScene.currentScene.attributes[5]).toString();
                    bonusPopupX = 120;
                    bonusPopupY = 80;
                    bonusPopupState = 4;
                    bonusPopupBaseY = 220;
                    break;
                case 2:
                case 3:
                case 4:
                case 0:
                case 1:
                    bonusPopupText = "+ 10";
                    break;
                case 5:
                case 6:
                    bonusPopupText = "+ 1";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One step per call. State 1 slides the panel in 4 px, 2 holds, 3 slides it out 4 px, 4 and 6
     * count down while moving amounts into cash, and 5 only counts down. Any other state returns
     * before drawing.
     */
    private static void updateScorePopup() {
        fonts[0].setPalette(0);
        switch (scorePopupState) {
            default:
                return;

            case 6:
                scorePopupTimer--;
                if (scorePopupTimer < 0) {
                    scorePopupState = 0;
                    break;
                }
                // Rising lasts while the timer is above three fifths of popupLongTime in integer
                // math. For 50 that is 30, so the first 20 calls move the text up 1 px each.
                if (scorePopupTimer > popupLongTime / 5 * 3) {
                    if (scorePopupBaseY > scorePopupY) {
                        scorePopupBaseY -= 1;
                    }
                }
                // For a nonzero popupLongTime, this is true exactly when the amount is nonzero, so
                // one unit moves into cash per call.
                if ((Mission.bonusCash % popupLongTime) != 0 || (Mission.bonusCash / popupLongTime != 0)) {
                    GameScene.cash++;
                    Mission.bonusCash--;
                }
                GameScene.cash += Mission.bonusCash / popupLongTime;
                break;
            case 5:
                scorePopupTimer--;
                if (scorePopupTimer < 0) {
                    scorePopupState = 0;
                }
                break;
            case 4:
                scorePopupTimer--;
                if (scorePopupTimer < 0) {
                    scorePopupState = 0;
                    GameScene.pendingCash = 0;
                    break;
                }
                if (scorePopupTimer > popupLongTime / 5 * 3) {
                    if (scorePopupBaseY > scorePopupY) {
                        scorePopupBaseY -= 1;
                    }
                }
                if ((GameScene.pendingCash % popupLongTime) != 0 || GameScene.pendingCash / popupLongTime != 0) {
                    GameScene.cash++;
                    GameScene.pendingCash--;
                }
                GameScene.cash += GameScene.pendingCash / popupLongTime;
                tileSprites[1][4].paintFrame(GLLib.graphics, 299, 120, 60, 0);
                break;
            case 1:
                if (scorePopupX < bonusPopupRectWidth) {
                    scorePopupX += 4;
                } else {
                    scorePopupState++;
                    scorePopupX = bonusPopupRectWidth;
                }
                break;
            case 2:
                // Post-decrement means a timer of 2 advances on the fourth call, after timer + 2
                // calls.
                if (scorePopupTimer-- < 0) {
                    scorePopupState++;
                    scorePopupTimer = popupHoldTime;
                }
                break;
            case 3:
                if (scorePopupX > 0) {
                    scorePopupX -= 4;
                } else {
                    scorePopupState = 0;
                    scorePopupX = 0;
                }
                break;
        }

        if (scorePopupState != 0) {
            GLLib.graphics.setColor(0xe47c30);
            if (scorePopupState == 4) {
                fonts[0].drawString(GLLib.graphics, scorePopupText, scorePopupX, scorePopupY, 1);
                fonts[0].drawString(GLLib.graphics, "+ $100", scorePopupX, scorePopupBaseY, 1);
            } else if (scorePopupState == 6) {
                fonts[0].drawString(GLLib.graphics, scorePopupText, scorePopupX, scorePopupBaseY, 1);
            } else if (scorePopupState == 5) {
                fonts[0].drawString(GLLib.graphics, "- $10", scorePopupX, scorePopupY, 1);
            } else {
                graphics.fillRect(0, 180, scorePopupX, bonusPopupRectHeight);
                final int j = scorePopupX - 2;
                final int k = bonusPopupRectHeight / 2 + 180;
                final int anchor = 10;

                fonts[0].drawString(graphics, scorePopupText, j, k, anchor);

                // The icon moves with the panel edge and reaches x = 0 once the panel is fully
                // out.
                hudTextA.setPos(scorePopupX - bonusPopupRectWidth, (bonusPopupRectHeight / 2 + 180));
                hudTextA.tick(1);
                hudTextA.paint();
            }
        }
    }

    /**
     * Same states and timings as updateScorePopup, driven by the bonus fields.
     */
    private static void updateBonusPopup() {
        fonts[0].setPalette(0);
        switch (bonusPopupState) {
            default:
                return;

            case 6:
                bonusPopupTimer--;
                if (bonusPopupTimer < 0) {
                    bonusPopupState = 0;
                    break;
                }
                if (bonusPopupTimer > popupLongTime / 5 * 3) {
                    if (bonusPopupBaseY > bonusPopupY) {
                        bonusPopupBaseY -= 1;
                    }
                }
                if ((Mission.bonusCash % popupLongTime) != 0 || (Mission.bonusCash / popupLongTime != 0)) {
                    GameScene.cash++;
                    Mission.bonusCash--;
                }
                GameScene.cash += Mission.bonusCash / popupLongTime;
                break;
            case 5:
                bonusPopupTimer--;
                if (bonusPopupTimer < 0) {
                    bonusPopupState = 0;
                }
                break;
            case 4:
                bonusPopupTimer--;
                if (bonusPopupTimer < 0) {
                    bonusPopupState = 0;
                    GameScene.pendingCash = 0;
                    break;
                }
                if (bonusPopupTimer > popupLongTime / 5 * 3) {
                    if (bonusPopupBaseY > bonusPopupY) {
                        bonusPopupBaseY -= 1;
                    }
                }
                if ((GameScene.pendingCash % popupLongTime) != 0 || GameScene.pendingCash / popupLongTime != 0) {
                    GameScene.cash++;
                    GameScene.pendingCash--;
                }
                GameScene.cash += GameScene.pendingCash / popupLongTime;
                tileSprites[1][4].paintFrame(GLLib.graphics, 299, 120, 60, 0);
                break;
            case 1:
                if (bonusPopupX < bonusPopupRectWidth) {
                    bonusPopupX += 4;
                } else {
                    bonusPopupState++;
                    bonusPopupX = bonusPopupRectWidth;
                }
                break;
            case 2:
                if (bonusPopupTimer-- < 0) {
                    bonusPopupState++;
                    bonusPopupTimer = popupHoldTime;
                }
                break;
            case 3:
                if (bonusPopupX > 0) {
                    bonusPopupX -= 4;
                } else {
                    bonusPopupState = 0;
                    bonusPopupX = 0;
                }
                break;
        }

        if (bonusPopupState != 0) {
            GLLib.graphics.setColor(0xe47c30);
            if (bonusPopupState == 4) {
                fonts[0].drawString(GLLib.graphics, bonusPopupText, bonusPopupX, bonusPopupY, 1);
                fonts[0].drawString(GLLib.graphics, "+ $100", bonusPopupX, bonusPopupBaseY, 1);
            } else if (bonusPopupState == 6) {
                fonts[0].drawString(GLLib.graphics, bonusPopupText, bonusPopupX, bonusPopupBaseY, 1);
            } else if (bonusPopupState == 5) {
                fonts[0].drawString(GLLib.graphics, "- $10", bonusPopupX, bonusPopupY, 1);
            } else {
                graphics.fillRect(0, 180, bonusPopupX, bonusPopupRectHeight);
                final int k = bonusPopupX - 2;
                final int l = bonusPopupRectHeight / 2 + 180;
                final int anchor = 10;

                fonts[0].drawString(graphics, bonusPopupText, k, l, anchor);

                hudTextA.setPos(bonusPopupX - bonusPopupRectWidth, (bonusPopupRectHeight / 2 + 180));
                hudTextA.tick(1);
                hudTextA.paint();
            }
        }
    }

    static void applyLayer(int index, int baseColorIndex, boolean unlocked) {

        applyEffect(getEntryByIndex(index), baseColorIndex, unlocked);
    }

    /**
     * Level 4 changes frames only when currentMode is 1. Levels 3, 5, 6 and 7 reach the default
     * branch and get the special-level frames.
     */
    private static void applyLevelLayers() {

        switch (currentLevel) {
            case 0:
            case 1:
                resetSprite(tileSprites[0][23], 0);
                resetSprite(tileSprites[0][19], 0);
                resetSprite(tileSprites[0][29], 0);
                resetSprite(tileSprites[0][21], 0);
                resetSprite(tileSprites[0][24], 0);
                break;
            case 2:
                setFrame(tileSprites[0][26], 2);
                break;

            case 4:
                if (currentMode == 1) {
                    setFrame(tileSprites[0][17], 1);
                    setFrame(tileSprites[0][10], 1);
                    setFrame(tileSprites[0][1], 2);
                    setFrame(tileSprites[0][19], 2);
                    setFrame(tileSprites[0][20], 1);
                    setFrame(tileSprites[0][23], 2);

                    setFrame(tileSprites[0][25], 1);
                    setFrame(tileSprites[0][3], 3);
                    setFrame(tileSprites[0][29], 1);
                    setFrame(tileSprites[0][26], 1);
                    setFrame(tileSprites[0][21], 2);
                    setFrame(tileSprites[0][27], 1);
                    setFrame(tileSprites[0][28], 1);
                    setFrame(tileSprites[0][18], 1);
                    setFrame(tileSprites[0][24], 1);
                    setFrame(tileSprites[0][22], 1);
                }
                break;
            default:
                if (isSpecialLevel()) {
                    setFrame(tileSprites[0][19], 1);
                    setFrame(tileSprites[0][23], 1);
                }
                break;
        }
    }

    private static boolean isSpecialLevel() {
        return currentLevel == 5 || currentLevel == 7 || currentLevel == 3 || currentLevel == 6;
    }

    private static void loadLevelData2() {
        setFlag(0, 8);
        setFlag(0, 7);
        setFlag(0, 6);
        setFlag(0, 3);
        setFlag(0, 2);
        setFlag(0, 9);

        setFlag(0, 10);

        setFlag(0, 11);

        cheatUnlockWeapons = 7;
        switch (currentLevel) {
            case 0:
                setFlag(0, 3);
                break;
            case 2:
                setFlag(0, 4);
                setFlag(0, 3);
                break;
            default:
                break;
        }

        // Remember the attributes of every slot that is still empty.
        for (int i = 2; i < 6; i++) {
            // Each of slots 2 to 5 owns four bytes from (i - 2) * 4, so slotData needs 16.
            // Attributes are stored only while the first byte is zero or less, and each is
            // truncated to a byte.
            if (slotData[(i - 2) * 4] <= 0) {
                Entity e = getSpriteByIndex(i);
                if (e != null) {
                    slotData[(i - 2) * 4 + 1] = (byte) e.attributes[2];
                    slotData[(i - 2) * 4 + 2] = (byte) e.attributes[5];
                    slotData[(i - 2) * 4 + 3] = (byte) e.attributes[9];
                }
            }
        }

        // When the previous mode was 5, the saved pendingIndex is restored as currentAnim before
        // applyAnim(0).
        if (lastMode == 5) {
            currentAnim = pendingIndex;
            applyAnim(0);
        }
    }

    /**
     * Maps menuCursor to the index of the matching unlocked item, counting only unlocked ones.
     * Page 1 has 3 items and other pages 12. With 2, 5 and 9 unlocked, cursor 1 gives 5; a cursor
     * past the last unlocked item gives 0.
     */
    private static int findVisibleSlot() {
        final int MAX_PHOTOS = 12;
        final int cache = currentPage == 1 ? 3 : MAX_PHOTOS;
        int order = -1;
        for (int i = 0; i < cache; i++) {
            if (isUnlockAvailable(currentPage, i)) {
                order++;
                if (order == menuCursor) {
                    return i;
                }
            }
        }
        return 0;
    }
}
