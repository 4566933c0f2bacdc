package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class GameWorld extends GameCanvas {
    public static ScriptTrack activeDialog;
    public static Sprite[] sprites;
    public static AnimSet[] uiSprites;
    static Player2 player;
    public static SpeechBubble auxTarget;
    public static Actor cameraFocus;
    public static AnimSet[] effectSprites;
    public static int animTimerA;
    public static int menuBaseY;
    public static int lastKey;
    public static byte[] saveBuffer;
    public static int currentScreen;
    public static int animOffset;
    public static int nextScreen;
    public static int scrollY;
    public static int killCount;
    public static int[] clipBounds;
    public static short[] textWidths;
    public static int cursorIndex;
    public static int lineOffset;
    public static int fadeDirection;
    public static int bufferSize;
    public static long elapsedTime;
    public static boolean pendingAction;
    public static String currentText;
    public static boolean finishedStage;
    public static boolean autoFire;
    public static boolean active;
    public static int pauseSelection;
    public static int menuY;
    public static int menuScroll;
    public static int menuSelection = -1;
    public static int menuLayout = -1;
    public static boolean menuFlag = false;
    private static int m3MenuIds[] = {
        107, 108, 79, 80, 71, 84
    };
    static boolean isPending;
    public static int actorId;
    public static int currentLevel;
    public static final int[] levelIds2;
    private static int cameraMode;
    public static int cameraX;
    public static int cameraY;
    public static int[] viewRect;
    public static int[] blockerRectsB;
    public static int[] cameraLocks;
    public static int lastItem;
    public static Actor bossEntity;
    public static int cameraSpeed;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragStartTime;
    static int boundsMinX;
    static int bombCount;
    static int boundsMaxX;
    static int boundsMaxY;
    static int elapsedMs2;
    static int fixedViewH;
    public static int cameraLockTimer;
    static boolean dialogOpen;
    public static boolean zoomActive;
    public static int pixelScale;
    public static boolean isTouchMode;
    public static int fadeStep;
    public static int[] saveSlots;
    public static int[] saveTimes;
    public static int[] killHistory;
    public static byte[] replayData;
    public static int driftOffset;
    public static int driftStep;
    public static int fadeState;
    public static int fadeLevel;
    static int[] bufferC;
    static int bufferX;
    static int bufferY;
    static int[] bufferD;
    static int offsetX;
    static int offsetY;
    static int bonusCount;
    public static int[] bonusSlots;
    public static boolean gameOver3;
    public static int comboIndex;

    private void handleState(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            setRowOffset(StageController.entryCount);
            StageController.loadEntries(3, m3MenuIds, 11);
            StageController.activateStage(6, 0);
            // Key 17 opens the menu with the first entry selected.
            if (lastKey == 17) {
                StageController.cursor = 0;
            }
            Sprite.resetLayers(0);
        }
        if (phase == 3) {
            // Saves the cursor so the menu can return to the same entry.
            StageController.stageStartIndex[3] = StageController.cursor; // 记录选单位置
        }
        if (phase == 4) {
            animTimerA = 0;
            StageController.cursor = 0;
        }
        if (phase == 1) {
            if (pendingAction) {
                pendingAction = false;
                elapsedTime = 0L;
                fadeDirection = 1;
                // These branches act only when animTimerA is 1; any other value just clears
                // pendingAction.
                if (currentScreen == 0x6d && animTimerA == 1) {
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                    return;
                }
                if (currentScreen == 0x27 && animTimerA == 1) {
                    GloftSAN2.active = true;
                    clearSlots();
                    GloftSAN2.instance.shutdown();
                    GameCanvas.runState = -1;
                    return;
                }
                if (currentScreen == 0x29 && animTimerA == 1) {
                    initLevel(true);
                    nextScreen = 17;
                    setNextState(17);
                    return;
                }
            } else {
                if (hasFlagA(3332)) {
                    notifyHint(21, 1);
                }
                StageController.moveCursor(true); // 处理选单操作
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Only the low 28 bits of an entry id are compared with the ids loaded from
                    // m3MenuIds.
                    if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 107) {
                        killCount = 4;
                        nextScreen = 17;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 108) {
                        killCount = 2;
                        isPending = true;
                        loadLevel(41, 0, true);
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 79) {
                        killCount = 4;
                        nextScreen = 13;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 80) {
                        killCount = 4;
                        nextScreen = 16;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 71) {
                        killCount = 2;
                        isPending = true;
                        loadLevel(109, 0, true);
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 84) {
                        killCount = 2;
                        isPending = true;
                        loadLevel(39, 0, true);
                    }
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    killCount = 4;
                    nextScreen = 17;
                }
                updateFade(true);
            }
        }
        // Draws only when active is set or GameCanvas.frameReady is true.
        if (phase == 2 && (active || GameCanvas.frameReady)) {
            if (uiSprites[1] != null) {
                uiSprites[1].drawFrame(GameCanvas.currentGraphics, 0, 0, 0, 0);// 绘制选单背景
            }
            if (finishedStage) {
                // menuBaseY + 32 is the panel position; the panel is laid out again only when it
                // differs.
                if (menuY != (menuBaseY + 32)) {
                    resetMenu(menuBaseY);
                }
                if (isPending) {
                    drawMenuPanel(26, 100, menuBaseY, (animTimerA == 1) ? 0 : 1, true, currentText);
                }
            } else if (cursorIndex == -1) {
                resetSoftKeyState(-100);
                StageController.renderStage(6); // 绘制选单
            }
        }
    }

    private static void runScreenPhase(int phase) {
        if (phase == 0) {
            setSelection(2, -1, false);
            String noticeMsgs = GameCanvas.getStringAt(151);
            currentText = noticeMsgs;
            String args[] = {
                GameCanvas.gameHost.getAppProperty("MIDlet-Version") // 以 %s0 指引
            };
            String result;
            // A "%s" followed by one digit is replaced by args of that digit; any other '%' is
            // copied as is. For example, "v%s0 ok" with args[0] = "1.2" gives "v1.2 ok". A '%' in
            // last place ends the scan and the rest is appended unchanged.
            if (noticeMsgs.indexOf('%') >= 0) {
                result = "";
                int i = 0, pct = 0;
                do {
                    pct = noticeMsgs.indexOf('%', pct);
                    if (pct < 0 || pct == noticeMsgs.length() - 1) {
                        result = result + noticeMsgs.substring(i);
                        pct = -1;
                    } else {
                        if (noticeMsgs.charAt(pct + 1) == 's') {
                            int argIdx = -1;
                            // When "%s" closes the string, argIdx stays -1, so only pct moves on
                            // and the text is kept literally.
                            if (pct + 2 < noticeMsgs.length()) {
                                argIdx = noticeMsgs.charAt(pct + 2) - '0'; // 0..9
                            }
                            if (argIdx < 0 || argIdx > 9) { // 不合规定
                                pct++;
                            } else {
                                result += noticeMsgs.substring(i, pct);
                                result += args[argIdx];
                                // Skips the three characters of "%sN"; i marks where the next
                                // copied span starts.
                                pct += 3;
                                i = pct;
                            }
                        } else {
                            pct++;
                        }
                    }
                } while (pct >= 0);
            } else {
                result = noticeMsgs; // 没有 % 的话，直接显示
            }
            currentText = result;
            textWidths = uiSprites[5].wrapText(currentText, 220);
            scrollY = 288;
            actorId = 2;
        }
        if (phase == 4) {
            closeStream();
            actorId = 2;
        }
        if (phase == 1) {
            active = true;
            // This key leaves the screen; flag set 2304 doubles the scroll speed.
            if (hasFlagA(65536)) {
                setMode(19);
                resetStreams();
                setNextState(6);
            } else if (hasFlagB(2304)) {
                actorId = 4;
            } else {
                actorId = 2;
            }
            int lineHeight = uiSprites[5].getLineHeight() + uiSprites[5].getLineSpacing() + 1;
            // scroll up until the whole text has passed, then restart from the bottom
            if (scrollY > 320 - lineHeight * textWidths[0] - 230) {
                scrollY -= actorId;
            } else {
                scrollY = 288;
            }
        }
        if (phase == 2) {
            stopAllAudio();
            StageController.drawUpperLabel(82, 4, 1, 0, 0);
            textWidths = uiSprites[5].wrapText(currentText, 220);
            uiSprites[5].setPalette(1);
            uiSprites[5].drawText(GameCanvas.currentGraphics, currentText, textWidths, 240 / 2, scrollY, 0, 999, 17);
            GameCanvas.currentGraphics.setClipRegion(0, 0, 240, 20);
            stopAllAudio();
            StageController.drawUpperLabel(82, 4, 1, 0, 0);
            GameCanvas.currentGraphics.setClipRegion(0, 0, 240, 320);
            drawSnowfall(GameCanvas.currentGraphics, -1431655766, actorId);
            GameCanvas.drawBackdrop(0, 240, 240, 80, -15448996, 0, 16);
        }
        if (phase == 3) {
            resetStreams();
        }
    }

    public static void spawnBurst(int headX, int x, int y, int dirX, int dirY, int dmg, boolean backShot) {
        for (int i = 0; i < 2; i++) {
            // Two attacks, each angled up to 6 from headX.
            int ang = headX + GameCanvas.randomInRange(-6, 6);
            spawnAttack(0xc, ang, x, y, dirX, dirY, dmg, false, 0);
        }
    }

    private static void setSelection(int layout, int selection, boolean flag) {
        GameWorld.menuSelection = selection;
        GameWorld.menuLayout = layout;
        GameWorld.menuFlag = flag;
    }

    private static void drawFade(CanvasPainter cg) {
        switch (fadeState) {
            case 1:
                // Steps of 51 reach 255 in five frames. The screen then stays solid black every
                // frame until fadeState changes.
                fadeLevel += 51;
                if (fadeLevel < 255) {
                    int level = fadeLevel << 24; // 透明度放在高八位
                    GameCanvas.fillScratch(level);
                    GameCanvas.drawTiledRect(cg, 0, 0, 240, 320);
                } else if (fadeLevel >= 255) {
                    fadeLevel = 255;
                    cg.setColor(0); // 设定黑色
                    cg.fillRect(0, 0, 240, 320); // 填满黑色
                }
                break;
            case 2:
                fadeLevel -= 51;
                // Level 255 shifted left by 24 is negative as an int, but it is still the ARGB
                // alpha byte.
                int level = fadeLevel << 24; // 透明度放在高八位
                GameCanvas.fillScratch(level);
                GameCanvas.drawTiledRect(cg, 0, 0, 240, 320);
                // The last frame still draws an overlay at level 0 before the state resets.
                if (fadeLevel <= 0) {
                    fadeState = 0;
                    fadeLevel = 0;
                }
                break;
            default:
                break;
        }
    }

    private static void paintSightArea(CanvasPainter cg, BitmapWrapper bitImg, int startX, int startY) {
        int clipX = 120 - (offsetX >> 1);
        int clipY = 160 - (offsetY >> 1);
        int p_size = bufferX * bufferY;
        // The mask must cover bufferX * bufferY pixels, or nothing is drawn this frame.
        if (bufferC == null || bufferC.length < p_size) {
            return;
        }
        int[] stRect = new int[4];
        int[] enRect = new int[4];
        stRect[0] = 0;
        stRect[1] = 0;
        stRect[2] = bitImg.getWidth();
        stRect[3] = bitImg.getHeight();
        clipX = findAngleIndex(clipX, stRect[0], stRect[2] - offsetX);
        clipY = findAngleIndex(clipY, stRect[1], stRect[3] - offsetY);
        enRect[0] = clipX;
        enRect[1] = clipY;
        enRect[2] = enRect[0] + offsetX;
        enRect[3] = enRect[1] + offsetY;
        int size = offsetX * offsetY;
        try {
            int rgb[] = new int[size];
            bitImg.getRGB(rgb, 0, offsetX, clipX, clipY, offsetX, offsetY);
            if (bufferD == null || bufferD.length < p_size) {
                bufferD = new int[p_size];
            }

            // nearest-neighbour scale of the captured area into bufferD
            int[] rgbOut = bufferD;
            int[] rgbIn = rgb;
            int wOut = bufferX, hOut = bufferY;
            int wIn = offsetX, hIn = offsetY;
            int tmpY, tmpX, tmpIdx = wOut * hOut - 1;
            int yd0;
            // Fills bufferD backwards from its last pixel with a nearest-neighbour scale. With wIn
            // = 50 and wOut = 100, each source column is used twice. Integer division rounds down,
            // so source indices stay below wIn and hIn.
            for (tmpY = hOut - 1; tmpY >= 0; tmpY--) {
                yd0 = tmpY * hIn / hOut * wIn;
                for (tmpX = wOut - 1; tmpX >= 0; tmpX--, tmpIdx--) {
                    rgbOut[tmpIdx] = rgbIn[yd0 + tmpX * wIn / wOut];
                }
            }
            // the mask's red channel becomes the alpha channel
            int idx = 0;
            for (int j = 0; j < bufferY; j++) {
                for (int k = 0; k < bufferX; k++) {
                    // Moves the mask's red byte (bits 16-23) into the alpha byte (bits 24-31). A
                    // mask pixel of 0x00FF0000 makes the output opaque, and 0x00000000 makes it
                    // fully transparent. The output's RGB is kept.
                    bufferD[idx] = (bufferD[idx] & 0x00FFFFFF) | ((bufferC[idx] & 0x00FF0000) << 8);
                    idx++;
                }
            }

            // Centres the scaled area on the 240x320 screen, whose centre is (120, 160).
            int distX = 120 - (bufferX >> 1);
            int distY = 160 - (bufferY >> 1);
            cg.drawRGB(bufferD, 0, bufferX, distX, distY, bufferX, bufferY, true);
        } catch (Exception e) {
            new StringBuffer("PaintSightArea Exception : ").append(e.toString());
        }
    } // end paintSightArea

    /**
     * Bounds may come in either order and both ends count. For example, isInRange(5, 10, 0) is
     * true.
     */
    private static boolean isInRange(int x, int xStart, int yEnd) {
        boolean inRange = true;
        if (xStart < yEnd) {
            if (x < xStart || x > yEnd) {
                inRange = false;
            }
        } else {
            if (x < yEnd || x > xStart) {
                inRange = false;
            }
        }
        return inRange;
    }

    static boolean canAutoAim(Actor actor) {
        boolean skip = false;
        // These kinds, and the player's current target, are never auto-aim candidates.
        switch (actor.kind) {
            case 0:
            case 200:
            case 201:
            case 2:
                skip = true;
                break;
            default:
                if (player.target != null && actor.debugId == player.target.debugId) {
                    skip = true;
                }
                break;
        }
        if (skip) {
            return false;
        }
        // Flags 0x8000 or 0x20 veto before flag 4 or an overlap with blockerRectsB can allow it.
        if ((actor.flags & 0x8000) != 0 || (actor.flags & 0x20) != 0) {
            return false;
        }
        if ((actor.flags & 4) != 0 || (rectsOverlap(actor.bounds, blockerRectsB))) {
            return true; // 可以锁定目标
        }
        return false;
    }

    /**
     * True when rectA lies inside rectB with edges allowed to touch. Both arrays are [left, top,
     * right, bottom].
     */
    public static boolean contains(int[] rectA, int[] rectB) {
        boolean insid = true;
        if (rectA[0] < rectB[0] || rectA[1] < rectB[1] || rectA[2] > rectB[2] || rectA[3] > rectB[3]) {
            insid = false;
        }
        return insid;
    }

    private static boolean hasValidData() {
        // Only a buffer of exactly 16046 bytes with a positive short at offset 4 counts as holding
        // data.
        return saveBuffer != null && saveBuffer.length == 16046 && GameCanvas.readShortAt(saveBuffer, 4) > 0;
    }

    public static void spawnRandomDrop() {
        int randOnBack = GameCanvas.randomInRange(1, 4);
        int actionCode = GameCanvas.randomInRange(0, 3);
        int i = GameCanvas.randomInRange(0, 60);
        int j = GameCanvas.randomInRange(0, 80);
        // 0 picks the top-left corner region, 1 the bottom-left, 2 the top-right and 3 the
        // bottom-right of the 240x320 screen.
        switch (actionCode) {
            case 1:
                j = GameCanvas.randomInRange(240, 320);
                break;
            case 2:
                i = GameCanvas.randomInRange(180, 240);
                break;
            case 3:
                i = GameCanvas.randomInRange(180, 240);
                j = GameCanvas.randomInRange(240, 320);
                break;
        }
        spawnEffect(randOnBack, 0, i, j, 100);
    }

    public static void resetZoom() {
        zoomActive = false;
        pixelScale = 1;
    }

    public static void clearScreen() {
        GameCanvas.setRenderMode(4);
        GameCanvas.setViewport(0, 0, 240, 320);
        isTouchMode = true;
        fadeStep = 0;
    }

    public static void initSwarm() {
        // Must run before updateSwarm or drawSwarm, which index these arrays unchecked.
        saveSlots = new int[8];
        saveTimes = new int[8];
        for (int i = 0; i < 8; i++) {
            saveSlots[i] = -1;
        }
        killHistory = new int[8];
        replayData = new byte[8];
    }

    public static void updateSwarm() {
        for (int i = 0; i < 8; i++) {
            // -1 marks a free slot, so a live item whose position is exactly -1 would be
            // respawned.
            if (saveSlots[i] == -1) {
                // The sign of nextInt() chooses the side with roughly even odds.
                if (GameCanvas.random.nextInt() >= 0) {
                    // Positions are 8-bit fixed point: 30720 is 120 px, 61440 is 240 px and 92160
                    // is 360 px. New items start 120-240 px beyond one side of the view.
                    saveSlots[i] = GameCanvas.randomInRange(viewRect[2] + 30720, viewRect[2] + 61440);
                } else {
                    saveSlots[i] = GameCanvas.randomInRange(viewRect[0] - 61440, viewRect[0] - 30720);
                }
                // The + binds before >>, so the lower bound is the player's vertical centre.
                saveTimes[i] = GameCanvas.randomInRange(player.bounds[1] + player.bounds[3] >> 1, viewRect[3]);
                // Speed is -5 to -1 px per frame, so items always drift left.
                killHistory[i] = GameCanvas.randomInRange(-1280, -256);
                replayData[i] = (byte) GameCanvas.randomInRange(0, 3);
            } else {
                saveSlots[i] += killHistory[i];
                if (saveSlots[i] > viewRect[2] + 92160 || saveSlots[i] < viewRect[0] - 92160) {
                    saveSlots[i] = -1;
                }
            }
        }
    }

    public static void drawSwarm() {
        for (int i = 0; i < 8; i++) {
            if (saveSlots[i] != -1) {
                effectSprites[46].drawAnimFrame(GameCanvas.currentGraphics, replayData[i], 0, decodeBit(saveSlots[i]), scaledOffset(saveTimes[i]), 0);
            }
        }
    }

    public static void resetCamera() {
        driftOffset = 0;
        driftStep = 4;
    }

    private static void setRowOffset(int i) {
        // Rows are 20 px apart below a 60 px top. For example, 5 entries give 160.
        menuY = 20 * i + 60;
        menuScroll = 0;
        lineOffset = 0;
    }

    public static void setCameraDrift() {
        driftOffset = 32;
        driftStep = -4;
    }

    public static void startFadeIn() {
        fadeState = 1;
        fadeLevel = 0;
    }

    public static void startFadeOut() {
        fadeState = 2;
        fadeLevel = 255;
    }

    public static void restartMission() {
        clearSlots();
        GameCanvas.fullRedrawFlag = 1;
        setNextState(19);
    }

    public static void openPauseMenu() {
        clearSlots();
        if (player.actionPending) {
            player.clearAction();
        }
        // Only selections 0 and 1 are valid; anything else starts at 0.
        if (pauseSelection < 0 || pauseSelection >= 2) {
            pauseSelection = 0;
        }
        // The redraw and bufferSize reset happen only the first time autoFire is turned on.
        if (!autoFire) {
            bufferSize = 0;
            GameCanvas.fullRedrawFlag = 1;
            autoFire = true;
        }
        setNextState(20);
    }

    public static int pollSlotInput() {
        int returnCode = 0;
        if (hasFlagA(1023)) {
            notifyHint(22, 1);
            // bonusSlots holds bit indexes into the key flags. Each correct key advances
            // comboIndex, and the last one returns 1.
            if (comboIndex < bonusCount && hasFlagA(1 << bonusSlots[comboIndex])) {
                comboIndex++;
                if (comboIndex >= bonusCount) {
                    gameOver3 = false;
                    return 1;
                }
            } else if (sprites != null && comboIndex < bonusCount && sprites[comboIndex] != null) {
                // A wrong key starts the sprite's animation at 104 + slot.
                sprites[comboIndex].setAnim(bonusSlots[comboIndex] + 8 * 13 + 0, 1);
            }
        }
        for (int i = 0; i < bonusCount; i++) {
            // Any sprite still showing a finished animation of 104 or above ends the sequence with
            // 2. Otherwise the result is 0.
            if (sprites != null && sprites[i] != null && sprites[i].animId >= 8 * 13 + 0 && sprites[i].isAnimDone()) {
                returnCode = 2;
                gameOver3 = false;
                break;
            }
        }
        return returnCode;
    }

    public static void finishTarget() {
        if (bossEntity.kind == 0) {
            lastItem = 1;
        }
        if (lastItem == 1) {
            cameraLockTimer = 32;
        }
        setState(lastItem);
        if (bossEntity != null) {
            bossEntity = null;
        }
    }

    public static void resetScores() {
        dragStartX = 0;
        dragStartY = 0;
        dragStartTime = 0;
    }

    public static boolean isLocked() {
        return false;
    }

    static boolean isSpecialMode() {
        return currentLevel == 3 || currentLevel == 5 || currentLevel == 8;
    }

    public static void updateCamera() {
        int targetX, targetY;
        int cameraXDelta, cameraYDelta;
        switch (cameraMode) {
            case 0:
                // Fixed point to pixels. The camera snaps so the player sits at the screen centre
                // (120, 160).
                targetX = player.posX2 >> 8;
                targetY = player.posY2 >> 8;
                cameraX = targetX - 120;
                cameraY = targetY - 160;
                setState(1);
                resetPoint(cameraLocks);
                break;
            case 1:
                // Keeps the player 60 px from the left edge, or 180 px when flag 1 is set, and 240
                // px below the top of the 320 px view.
                targetX = (player.posX2 >> 8) - 60;
                targetY = (player.posY2 >> 8) - 240;
                if ((player.flags & 0x1) != 0) {
                    targetX = (player.posX2 >> 8) - 180;
                }
                if (player.action == 18 && player.actionPhase == 1 && (player.actionStep == 1 || player.actionStep == 2)) {
                    targetX = (player.anchorX >> 8) - 120;
                    targetY = (player.anchorY >> 8) - 240;
                } else if (player.action == 18 && player.actionPhase == 1 && player.actionStep == 2) {
                    targetX = (player.anchorX >> 8) - 60;
                    targetY = (player.anchorY >> 8) - 240;
                } else if (player.linkedActor != null && !player.isDetached()) {
                    targetX = ((player.posX2 >> 8) + (player.linkedActor.posX2 >> 8) >> 1) - 120;
                    targetY = ((player.posY2 >> 8) + (player.linkedActor.posY2 >> 8) >> 1) - 160;
                } else if (player.action == 51) {
                    targetX = (player.lockX >> 8) - 120;
                } else if (player.action == 53 || player.action == 60 || player.action == 58) {
                    targetX = (player.posX2 >> 8) - 120;
                    targetY = (player.posY2 >> 8) - 160;
                }
                int yFactor = 4;
                int xFactor = 10;
                if (player.action == 18 && player.actionPhase == 1 && (player.actionStep == 1 || player.actionStep == 2)) {
                    xFactor = 30;
                }
                if (player.action == 14 || player.action == 22 || player.action == 60 || player.action == 62 || player.action == 63 || player.action == 64) {
                    xFactor = 30;
                }
                if (player.action == 53) {
                    yFactor = 10;
                }
                if (player.action == 6 || player.action == 13) {
                    switch (player.direction) {
                        case 2:
                            if (hasFlagB(4112)) {
                                targetX = (player.posX2 >> 8) - 210;
                                xFactor = 8;
                            }
                            break;
                        case 4:
                            if (hasFlagB(8256)) {
                                targetX = (player.posX2 >> 8) - 30;
                                xFactor = 8;
                            }
                            break;
                    }
                }
                cameraXDelta = targetX - cameraX;
                cameraYDelta = targetY - cameraY;
                // The camera follows horizontally only under one of these conditions.
                // cameraLockTimer > 0 keeps it following for that many frames after finishTarget.
                if (hasFlagB(13018) || player.linkedActor != null || player.action == 6 || player.action == 13 || player.action == 11 && activeDialog == null || player.action == 18 && player.actionPhase == 1 || player.action == 51 || player.action == 53 || player.action == 60 || player.action == 24 || player.action == 25 || player.action == 59 || player.action == 29 || cameraLockTimer > 0) {
                    if (auxTarget != null && auxTarget.isShowing()) {
                        xFactor = 0;
                    }
                    // While a dialog is open, the X follow is held unless the player allows a free
                    // camera.
                    if ((!dialogOpen || activeDialog == null) || (player.isCameraFree())) {
                        cameraX += decodeDirectBits(cameraXDelta, xFactor);
                    }
                }
                // Counts down once per mode-1 update and never goes below 0.
                cameraLockTimer--;
                if (cameraLockTimer < 0) {
                    cameraLockTimer = 0;
                }
                cameraY += decodeDirectBits(cameraYDelta, yFactor);
                break;
            case 3:
            case 4:
            case 6:
                int x_inset = 288;
                int y_inset = 120;
                if (cameraMode == 6) {
                    x_inset = 160;
                    y_inset = 120;
                } else if (cameraMode == 4) {
                    x_inset = 160;
                }
                // Nonzero elapsedMs2 or fixedViewH replace the per-mode default insets.
                targetX = elapsedMs2 != 0 ? elapsedMs2 : x_inset;
                targetY = fixedViewH != 0 ? fixedViewH : y_inset;
                cameraXDelta = (player.posX2 >> 8) - targetY - cameraX;
                cameraYDelta = (player.posY2 >> 8) - targetX - cameraY;
                cameraX += decodeDirectBits(cameraXDelta, 30);
                cameraY += decodeDirectBits(cameraYDelta, 30);
                break;
            case 5:
                if (player.target != null && player.target.kind == 20) {
                    targetX = (player.target.posX2 >> 8) - 120;
                    targetY = (player.target.posY2 >> 8) - 240;
                    cameraXDelta = targetX - cameraX;
                    cameraYDelta = targetY - cameraY;
                    cameraX += decodeDirectBits(cameraXDelta, 10);
                    cameraY += decodeDirectBits(cameraYDelta, 4);
                }
                break;
            case 8:
                if (bossEntity != null) {
                    targetX = (bossEntity.posX2 >> 8) - 120;
                    targetY = (bossEntity.posY2 >> 8) - 160;
                    cameraXDelta = targetX - cameraX;
                    cameraYDelta = targetY - cameraY;
                    cameraX += decodeDirectBits(cameraXDelta, cameraSpeed);
                    cameraY += decodeDirectBits(cameraYDelta, cameraSpeed);
                    // The hand-off fires once both axes are within cameraSpeed pixels of the
                    // target.
                    if (Math.abs(targetX - cameraX) < cameraSpeed && Math.abs(targetY - cameraY) < cameraSpeed) {
                        finishTarget();
                    }
                }
                break;
            case 9:
                if (bossEntity != null) {
                    targetX = (bossEntity.posX2 >> 8) - 40 - cameraX;
                    cameraX += decodeDirectBits(targetX, cameraSpeed);
                }
                break;
            case 10:
                int mtY;
                if ((activeDialog != null && activeDialog.isRunning()) || player.action == 42 || player.action == 44 || player.action == 45) {
                    int newY;
                    if ((player.flags & 1) != 0) {
                        newY = (player.posX2 >> 8) - 180;
                    } else {
                        newY = (player.posX2 >> 8) - 60;
                    }
                    int mtX = (newY) - cameraX;
                    mtY = (player.posY2 >> 8) - 240 - cameraY;
                    cameraX += decodeDirectBits(mtX, 30);
                    cameraY += decodeDirectBits(mtY, 30);
                } else {
                    mtY = (player.posY2 >> 8) - 240 - cameraY;
                    // 14 << 8 is 14 px per frame in fixed point. Below 2304 (9 px) of horizontal
                    // speed, the player's own velocity is used instead.
                    int bounds = 14 << 8;
                    if (player.isFacingLeft()) {
                        bounds = -bounds;
                    }
                    if (2304 > Math.abs(player.velocityX)) {
                        bounds = player.velocityX;
                    }
                    if (zoomActive) {
                        bounds /= pixelScale;
                    }

                    // The arithmetic shift rounds negatives down, so -128 moves the camera -1 px.
                    cameraX += bounds >> 8;
                    cameraY += decodeDirectBits(mtY, 4);
                }
                break;
        }
        boundsMinX = clipBounds[7];
        bombCount = clipBounds[9];
        boundsMaxX = clipBounds[8];
        boundsMaxY = clipBounds[10];
        if (cameraMode != 2 && cameraMode != 6 && cameraMode != 8) {
            // A zero lock entry means "no lock", so a lock at coordinate 0 cannot be expressed.
            // Modes 2, 6 and 8 ignore locks and use only clipBounds[7..10].
            if (cameraLocks[0] != 0) {
                boundsMinX = findAngleIndex(cameraLocks[0], clipBounds[7], clipBounds[8]);
            }
            if (cameraLocks[1] != 0) {
                bombCount = findAngleIndex(cameraLocks[1], clipBounds[9], clipBounds[10]);
            }
            if (cameraLocks[2] != 0) {
                boundsMaxX = findAngleIndex(cameraLocks[2], clipBounds[7], clipBounds[8]);
            }
            if (cameraLocks[3] != 0) {
                boundsMaxY = findAngleIndex(cameraLocks[3], clipBounds[9], clipBounds[10]);
            }
        }
        // dragStartY and dragStartTime are added after the limits are applied, so they can push
        // the camera past them. resetScores sets both back to 0.
        cameraX = findAngleIndex(cameraX, boundsMinX, boundsMaxX) + dragStartY;
        cameraY = findAngleIndex(cameraY, bombCount, boundsMaxY) + dragStartTime;
        if (cameraFocus != null) {
            Sprite.setLayerOffset(0, cameraFocus.attrs[11], cameraFocus.attrs[12]);
        } else {
            targetX = cameraX;
            targetY = cameraY;
            // Parallax for layer 0: type 2 moves at 1/5 speed on both axes, and type 1 at 1/10
            // horizontally only.
            if (levelIds2[currentLevel] == 2) {
                targetX /= 5;
                targetY /= 5;
            } else if (levelIds2[currentLevel] == 1) {
                targetX /= 10;
            }
            Sprite.setLayerOffset(0, targetX, targetY);
        }
        Sprite.setLayerOffset(1, cameraX, cameraY);
        Sprite.setLayerOffset(2, cameraX, cameraY);
        viewRect[1] = cameraY << 8;
        viewRect[0] = cameraX << 8;
        viewRect[3] = cameraY + 320 << 8;
        // Precedence makes this (cameraX + 240) << 8. View rectangles are [left, top, right,
        // bottom] in 8-bit fixed point. For example, cameraX = 100 gives left 25600 and right
        // 87040.
        viewRect[2] = cameraX + 240 << 8;
        // blockerRectsB is the view widened by 168 px on each side, 224 px above and 96 px below.
        // canAutoAim tests actors against it.
        blockerRectsB[1] = cameraY - 224 << 8;
        blockerRectsB[0] = cameraX - 168 << 8;
        blockerRectsB[3] = cameraY + 320 + 96 << 8;
        blockerRectsB[2] = cameraX + 240 + 168 << 8;
    }

}
