package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;
import app.obrora.BitmapWrapper;

public final class GameWorld extends GameCanvas {

    public static short[] textWidths;
    static int[] bufferC;
    static int bufferX, bufferY, offsetX, offsetY;
    private static int[] softKeyCodes = {303, 106, 73, 45, 79, 80, 82};
    private static int[] keyMapC = {34, 35};
    private static int[] listKeyCodes = {58, 59, 60};
    private static int[] helpKeyCodes;
    private static int[] pendingIndexes;
    public static byte[] languageData;
    private static int[] levelOffsets;
    private static int[] sequenceA;
    private static int[] slotTable;
    static int[] levelProgress;

    static int lastLevel;
    public static int currentScreen;
    public static int nextScreen;
    public static int animOffset;
    public static int animTimerA;
    public static int levelIndex;
    public static int currentLevel;
    public static int difficulty2;
    public static int goldCount;
    public static int menuIndex;
    public static int hintIndex;
    public static boolean bonusUnlocked;
    public static int flagBits, selectedIndex;
    public static AnimSet[] uiSprites, digitFonts;
    public static int baseY;
    public static int maxLevel;
    public static boolean finishedStage;
    static boolean isPending;
    public static int fadeDirection;
    public static int frameCounter;
    public static String currentText;
    public static long elapsedTime;
    public static int selectedItem;
    public static boolean pendingAction;
    public static boolean active;
    public static boolean levelCleared;
    public static boolean gameOver4;
    public static boolean gameOver;
    public static boolean isSkipping = false;

    /**
     * Builds the sprite for resId into digitFonts on first use. It proceeds when slotTable holds 1
     * for the id, when the id is in the always-load list, or when the level rules below allow it.
     * Otherwise it returns without touching digitFonts. Once digitFonts[resId] is non-null, the
     * build switch never runs again for that id.
     */
    private static void ensureSpriteLoaded(int resId) {
        int flag = slotTable[resId];
        if (flag != 1) {
            int cat = 0;

            // Ids in either group load whatever slotTable or the level says.
            switch(resId) {
                case 11:
                case 14:
                case 18:
                case 19:
                case 20:
                case 21:
                case 34:
                case 36:
                case 52:
                case 55:
                    cat = 1;
                    break;
                case 6:
                case 7:
                case 8:
                case 16:
                case 17:
                    cat = 1;
                    break;
                default:
                    cat = 0;
            }

            if (cat == 0) {
                int sub = 0;

                // 37 and 38 load only on levels 0, 1, 6 and 9, 50 only on level 0, and 23 and 24
                // always. Any other id leaves sub at 0 and is skipped.
                switch(resId) {
                    case 37:
                    case 38:
                        sub = 0;
                        if (currentLevel != 0 && currentLevel != 1 && currentLevel != 9 && currentLevel != 6) {
                            sub = 0;
                        } else {
                            sub = 1;
                        }
                        break;
                    case 50:
                        sub = currentLevel == 0 ? 1 : 0;
                        break;
                    case 23:
                    case 24:
                        sub = 1;
                }

                if (sub == 0) {
                    return;
                }
            }
        }

        // The placeholder is replaced by buildSprite in every case except 38, which keeps it so
        // the null check blocks a second render.
        if (digitFonts[resId] == null) {
            digitFonts[resId] = new AnimSet();
            int flip;
            switch (resId) {
                case 0:
                case 1:
                case 50:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    if (resId == 1) {
                        digitFonts[resId].setParam(4, 128);
                        digitFonts[resId].setParam(9, 128);
                    } else {
                        flip = 128;
                        digitFonts[resId].setParam(3, flip);
                    }
                    break;
                case 5:
                case 8:
                case 9:
                case 14:
                case 16:
                case 21:
                case 31:
                case 42:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    break;
                case 6:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(0, 0);
                    flip = 128;
                    digitFonts[resId].setParam(0, flip);
                    break;
                case 10:
                case 23:
                    digitFonts[resId] = buildSprite(resId, 1, 3, 1);
                    break;
                case 12:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(1, 2);
                    digitFonts[resId].setOption(3, 2);
                    digitFonts[resId].setParam(1, 216);
                    digitFonts[resId].setParam(3, 216);
                    break;
                case 19:
                case 46:
                    digitFonts[resId] = buildSprite(resId, 1, 0, 0);
                    break;
                case 22:
                case 35:
                    digitFonts[resId] = buildSprite(resId, 1, 1, 140);
                    break;
                case 24:
                case 32:
                case 41:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    flip = 128;
                    digitFonts[resId].setParam(1, flip);
                    break;
                case 26:
                case 36:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(0, 1);
                    break;
                case 27:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    flip = 128;
                    digitFonts[resId].setParam(3, flip);
                    break;
                case 37:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setParam(2, 168);
                    break;
                case 38:
                    // Renders the first frame, scaled when needed, and keeps its pixels in bufferC
                    AnimSet anim = buildSprite(resId, 1, 0, 0);
                    int origHx = anim.pivotY;
                    int rawW = anim.partWidth(0);
                    int rawH = anim.partHeight(0);
                    int scaleX = 100;
                    int scaleY = 100;
                    // When flag 13 is set, the size follows the canvas scale in percent,
                    // truncated. For example, an 80-pixel frame at scale 150 becomes 120.
                    if (GameCanvas.isFlagSet(13)) {
                        scaleX = GameCanvas.getScaleX();
                        scaleY = GameCanvas.getScaleY();
                        rawW = rawW * scaleX / 100;
                        rawH = rawH * scaleY / 100;
                    }

                    BitmapWrapper rendered = null;
                    if (rawW != 0 && rawH != 0) {
                        int[] pixels = anim.renderPixels(0, origHx, null);
                        if (pixels == null) {
                            rendered = null;
                        } else {
                            boolean hasAlpha = AnimSet.hasAlpha;
                            rendered = BitmapWrapper.createFromPixels(pixels, rawW, rawH, hasAlpha);
                        }
                    }

                    int w = rendered.getWidth();
                    int h = rendered.getHeight();
                    bufferX = w;
                    bufferY = h;
                    // Two thirds of the rendered size: a 90 by 60 bitmap gives 60 and 40.
                    offsetX = w * 100 / 150;
                    offsetY = h * 100 / 150;
                    // bufferC holds w * h pixels row by row, with bufferX as the row length.
                    bufferC = new int[w * h];
                    rendered.readPixels(bufferC, 0, w, 0, 0, w, h);
                    AnimSet.flushState();
                    break;
                case 44:
                    digitFonts[resId] = buildSprite(resId, 3, 0, 0);
                    break;
                case 47:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(0, 2);
                    digitFonts[resId].setOption(1, 2);
                    digitFonts[resId].setClip(0, 0, -1, -1);
                    digitFonts[resId].setClip(1, 0, -1, -1);
                    digitFonts[resId].commit();
                    break;
                case 55:
                    digitFonts[resId] = buildSprite(resId, 1, 1, 172);
                    break;
                default:
                    digitFonts[resId] = buildSprite(resId, 1, 0, 0);
                    break;
            }

        }
    }

    /**
     * Draws stage 2 with command param (2, 1) set to typeId for that one draw. The old value goes
     * back after drawAll so later draws of the stage see it unchanged; the restore must come after
     * the draw.
     */
    private static void resetSoftKeyState(int typeId) {
        short saved = StageController.getCommandParam(2, 1);
        StageController.setScriptValue(2, 1, (short)typeId);
        StageController.drawAll(2, 0, 0);
        StageController.setScriptValue(2, 1, saved);
    }

    /**
     * Writes selected fields into languageData, then stores the whole buffer as record "MC2". Byte
     * 0 is set to 1 only by mode 0. Byte 1 is gameOver4, 2 is difficulty2, 3 is bonusUnlocked and
     * 4 is gameOver. The short at 5 is currentLevel and the short at 7 is the progress of the
     * highest unlocked level. Byte 8 is selectedItem and byte 9 is isSkipping. Mode 1 writes
     * settings only, modes 2 and 3 write progress only, and any other mode saves the buffer as it
     * stands.
     */
    private static void saveGameRecord(int mode) {
        switch (mode) {
            case 0:
                GameCanvas.writeByte(languageData, 0, (byte) 1);
                GameCanvas.writeShort(languageData, 5, (short) currentLevel);
                // Requires maxLevel of at least 1; an index of -1 throws
                // ArrayIndexOutOfBoundsException.
                GameCanvas.writeShort(languageData, 7, (short) levelProgress[maxLevel - 1]);
                GameCanvas.writeByte(languageData, 1, (byte) (gameOver4 ? 1 : 0));
                GameCanvas.writeByte(languageData, 4, (byte) (gameOver ? 1 : 0));
                GameCanvas.writeByte(languageData, 2, (byte) difficulty2);
                GameCanvas.writeByte(languageData, 8, (byte) selectedItem);
                GameCanvas.writeByte(languageData, 9, (byte) (isSkipping ? 1 : 0));
                break;
            case 1:
                GameCanvas.writeByte(languageData, 1, (byte) (gameOver4 ? 1 : 0));
                GameCanvas.writeByte(languageData, 4, (byte) (gameOver ? 1 : 0));
                GameCanvas.writeByte(languageData, 2, (byte) difficulty2);
                GameCanvas.writeByte(languageData, 3, (byte) (bonusUnlocked ? 1 : 0));
                GameCanvas.writeByte(languageData, 8, (byte) selectedItem);
                GameCanvas.writeByte(languageData, 9, (byte) (isSkipping ? 1 : 0));
                break;
            case 2:
            case 3:
                GameCanvas.writeShort(languageData, 5, (short) currentLevel);
                GameCanvas.writeByte(languageData, 3, (byte) (bonusUnlocked ? 1 : 0));
                GameCanvas.writeShort(languageData, 7, (short) levelProgress[maxLevel - 1]);
                break;
            default:
                break;
        }
        // A failed save is swallowed: the in-memory values stay as set and nothing reports the
        // failure.
        try {
            GameCanvas.saveRecord("MC2", languageData, 0, languageData.length);
        } catch (Exception e) { }
    }

    /**
     * Main menu. Phase 0 builds the entries, 1 handles input, 2 draws, 3 keeps the cursor in
     * stageStartIndex slot 0, and 4 clears animTimerA.
     */
    private void handleMainMenu(int phase) {
        if (phase == 0) {
            // levelCleared only ever turns on here, once more than one level is unlocked.
            if (!levelCleared) {
                levelCleared = maxLevel > 1;
            }

            setSelection(-1, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            setRowOffset(StageController.entryCount);
            // For example, goldCount 40 gives 110 - 20 = 90; phase 2 recomputes it on each draw.
            frameCounter = 110 - (goldCount >> 1);
            notifyHint(0, 0);
            StageController.loadEntries(0, softKeyCodes, 5);
            // Exactly one of entries 106 and 303 stays in the menu, chosen by levelCleared.
            if (!levelCleared) {
                StageController.removeEntry(106, true);
            }

            if (levelCleared) {
                StageController.removeEntry(303, true);
            }

            StageController.activateStage(5, 0);
        }

        if (phase == 3) {
            StageController.stageStartIndex[0] = StageController.cursor;
        }

        if (phase == 4) {
            animTimerA = 0;
        }

        if (phase == 1) {
            // pendingAction marks the answer to a prompt opened by openPrompt, and currentScreen
            // names that prompt. Only animTimerA == 1 acts on it; either way the flag is cleared
            // and the fade restarts.
            if (pendingAction) {
                pendingAction = false;
                elapsedTime = 0L;
                fadeDirection = 1;
                // Prompt 39 restarts through GloftSAN2, and the return skips updateFade for this
                // frame.
                if (currentScreen == 39 && animTimerA == 1) {
                    GloftSAN2.active = true;
                    GameWorld.clearSlots();
                    GloftSAN2.instance.restart();
                    GameCanvas.runState = -1;
                    return;
                } else if (currentScreen == 42 && animTimerA == 1) {
                    menuIndex = 4;
                    nextScreen = 11;
                    hintIndex = 6;
                    resetGameState();
                    saveGameRecord(3);
                    StageController.stageStartIndex[1] = 0;
                }
            } else {
                int el;
                // Two hidden key sequences; once the first completes, the second is not checked
                keySequences: {
                    if (GameWorld.hasFlagA(sequenceA[flagBits])) {
                        ++flagBits;
                        if (flagBits == 6) {
                            flagBits = 0;
                            menuIndex = 2;
                            showMessage(GameCanvas.getStringAt(102));
                            // Leaving the block here means the second sequence is not checked in
                            // the frame the first one completes.
                            break keySequences;
                        }
                    } else {
                        flagBits = 0;
                    }

                    if (GameWorld.hasFlagA(levelOffsets[selectedIndex])) {
                        ++selectedIndex;
                        if (selectedIndex == 5) {
                            selectedIndex = 0;
                            menuIndex = 2;
                            showMessage(GameCanvas.getStringAt(103));
                        }
                    } else {
                        selectedIndex = 0;
                    }
                }

                if (GameWorld.hasFlagA(3332)) {
                    notifyHint(21, 1);
                }

                // The cursor moves before the id is read, so a confirm acts on the entry reached
                // in this same frame.
                StageController.moveCursor(true);
                el = StageController.getCurrentId();
                if (GameWorld.hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Without levelCleared there is no progress to overwrite, so the game starts
                    // at level 0 with no prompt.
                    if (el == 73) {
                        isPending = true;
                        if (levelCleared) {
                            menuIndex = 2;
                            openPrompt(42, 0, true);
                        } else {
                            menuIndex = 4;
                            nextScreen = 11;
                            hintIndex = 6;
                            fadeDirection = 0;
                            currentLevel = 0;
                            StageController.stageStartIndex[1] = 0;
                        }
                    } else if (el == 106) {
                        nextScreen = 17;
                        animOffset = 1;
                        setNextState(4);
                        // Resuming never starts beyond level 10, even when lastLevel is higher.
                        if (lastLevel > 10) {
                            lastLevel = 10;
                        }

                        currentLevel = lastLevel;
                    } else if (el == 79) {
                        menuIndex = 4;
                        nextScreen = 8;
                        hintIndex = 6;
                        StageController.stageStartIndex[2] = 0;
                    } else if (el == 80) {
                        menuIndex = 4;
                        nextScreen = 15;
                    } else if (el == 82) {
                        menuIndex = 4;
                        nextScreen = 18;
                    } else if (el == 84) {
                        menuIndex = 2;
                        isPending = true;
                        openPrompt(39, 0, true);
                    } else if (el == 45) {
                        menuIndex = 4;
                        nextScreen = 7;
                    } else if (el == 303) {
                        nextScreen = 17;
                        animOffset = 1;
                        setNextState(4);
                    }
                }
            }

            updateFade(true);
        }

        // Drawing happens only while active is set or the canvas reports a frame ready.
        if (phase == 2 && (active || GameCanvas.frameReady)) {
            StageController.drawEntry(3, 0, 0, 0);
            resetSoftKeyState(30);
            if (finishedStage) {
                frameCounter = 110 - (goldCount >> 1);
                // resetMenu runs only when goldCount is out of step with baseY + 32.
                if (goldCount != baseY + 32) {
                    resetMenu(baseY);
                }

                if (isPending) {
                    drawMenuPanel(26, frameCounter, baseY, (animTimerA == 1 ? 0 : 1), true, currentText);
                }
            } else {
                StageController.renderStage(4);
                StageController.renderStage(5);
            }
        }

    }

    /**
     * Stage menu, with the same phase numbering as the main menu; its cursor is kept in
     * stageStartIndex slot 2.
     */
    private void handleStageMenu(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            StageController.loadEntries(2, pendingIndexes, 5);
            StageController.activateStage(5, 0);
            this.setRowOffset(StageController.entryCount);
        }

        if (phase == 3) {
            StageController.stageStartIndex[2] = StageController.cursor;
        }

        if (phase == 4) {
            this.animTimerA = 0;
        }

        if (phase == 1) {
            if (this.pendingAction) {
                this.pendingAction = false;
                elapsedTime = 0L;
                this.fadeDirection = 1;
                // Prompt 100 wipes progress and the bonus flag. Mode 3 writes byte 3, so the
                // cleared flag is stored as well.
                if (this.currentScreen == 100 && this.animTimerA == 1) {
                    this.resetGameState();
                    this.bonusUnlocked = false;
                    GameWorld.saveGameRecord(3);
                    this.showMessage(GameCanvas.getStringAt(101));
                    this.finishedStage = true;
                }
            } else {
                if (GameWorld.hasFlagA(3332)) {
                    notifyHint(21, 1);
                }

                StageController.handleMenuKeys();
                if (GameWorld.hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Entry ids are compared on their low 28 bits only; the top four bits are
                    // ignored.
                    if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 97) {
                        this.menuIndex = 2;
                        this.isPending = true;
                        this.openPrompt(100, 0, true);
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 29) {
                        // levelIndex picks which switch screen 10 edits: 1 edits gameOver4 and 2
                        // edits gameOver.
                        this.menuIndex = 4;
                        this.nextScreen = 10;
                        this.levelIndex = 1;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 98) {
                        this.menuIndex = 4;
                        this.nextScreen = 10;
                        this.levelIndex = 2;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 57) {
                        // hintIndex 8 makes screen 11 return here instead of starting a game.
                        this.menuIndex = 4;
                        this.nextScreen = 11;
                        this.hintIndex = 8;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 9) {
                        this.menuIndex = 4;
                        this.nextScreen = 9;
                        this.hintIndex = 8;
                    }
                } else if (GameWorld.hasFlagA(65536)) {
                    notifyHint(19, 1);
                    this.menuIndex = 4;
                    this.nextScreen = 6;
                }
            }

            this.updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            this.drawMenuBackground();
            if (this.finishedStage) {
                // currentScreen -1 shows only the message text; any other value shows the prompt
                // panel.
                if (this.currentScreen == -1) {
                    this.textWidths = uiSprites[6].measureText(this.currentText, 300);
                    uiSprites[6].setFrame(0);
                    uiSprites[6].drawText(GameCanvas.currentGraphics, this.currentText, this.textWidths, 120, 170, 0, 999, 17);
                } else {
                    if (this.goldCount != this.baseY + 32) {
                        this.resetMenu(this.baseY);
                    }

                    if (this.isPending) {
                        drawMenuPanel(26, 70, this.baseY, (this.animTimerA == 1 ? 0 : 1), true, this.currentText);
                    }
                }
            } else {
                StageController.drawLabelById(79, 4, 1, 0, 0);
                StageController.renderStage(5);
            }
        }

    }

    private static void handleLoadingScreen(int phase) {
        if (phase == 0) {
            setSelection(2, -1, false);
            currentText = GameCanvas.getStringAt(267);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                setNextState(6);
            }

            updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            drawMenuBackground();
            GameCanvas.fillScratch(Integer.MIN_VALUE);
            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 0, 0, 240, 320);
            textWidths = uiSprites[5].measureText(currentText, 220);
            StageController.drawUpperLabel(80, 4, 1, 0, 0);
            uiSprites[5].setFrame(0);
            uiSprites[5].posY = -1;
            uiSprites[5].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 160, 0, 999, 3);
        }

    }

    /**
     * Same as handleLoadingScreen, except it first copies offscreenImage to the screen, passes
     * menu keys through, and back leads to state 12 instead of 6.
     */
    private static void handleSplashScreen(int phase) {
        if (phase == 0) {
            setSelection(2, -1, false);
            currentText = GameCanvas.getStringAt(267);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
        }

        if (phase == 1) {
            StageController.handleMenuKeys();
            if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                setNextState(12);
            }

            updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            GameCanvas.currentGraphics.drawImage(GameCanvas.offscreenImage, 0, 0, 0);
            drawMenuBackground();
            GameCanvas.fillScratch(Integer.MIN_VALUE);
            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 0, 0, 240, 320);
            textWidths = uiSprites[5].measureText(currentText, 220);
            StageController.drawUpperLabel(80, 4, 1, 0, 0);
            uiSprites[5].setFrame(0);
            uiSprites[5].posY = -1;
            uiSprites[5].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 168, 0, 999, 3);
        }

    }

    /**
     * Difficulty list. hintIndex holds the screen to go back to. Back always returns there, and
     * when it is 8 a confirm returns there too. Any other value makes a confirm start the game
     * through state 4.
     */
    private void handleContinueScreen(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            StageController.loadEntries(-1, listKeyCodes, 3);
            StageController.activateStage(5, 0);
            // The cursor starts on the saved difficulty, so difficulty2 is an index into the
            // listed entries.
            StageController.cursor = difficulty2;
            // Entry 60 is offered only once bonusUnlocked is set.
            if (!bonusUnlocked) {
                StageController.removeEntry(60, false);
            }

            this.setRowOffset(StageController.entryCount);
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(3332)) {
                notifyHint(21, 1);
            }

            StageController.handleMenuKeys();
            if (GameWorld.hasFlagA(49184)) {
                difficulty2 = StageController.cursor;
                notifyHint(20, 1);
                menuIndex = 4;
                if (hintIndex == 8) {
                    nextScreen = 8;
                } else {
                    menuIndex = 0;
                    nextScreen = 17;
                    animOffset = 1;
                    hintIndex = 11;
                    setNextState(4);
                }

                // Mode 1 stores difficulty2 together with the other settings.
                saveGameRecord(1);
            } else if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                menuIndex = 4;
                nextScreen = hintIndex;
            }

            updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            drawMenuBackground();
            StageController.drawLabelById(57, 4, 1, 0, 0);
            StageController.renderStage(5);
        }

    }

    /**
     * Language list. Each entry id maps to a language index in selectedItem, whose code gives the
     * resource path "/" + code. loadTexts then reloads the strings for currentLevel + 1. An id
     * with no match leaves selectedItem unchanged but still saves and leaves the screen.
     */
    private static void handleSlotSelect(int phase) {
        // Unlike the other screens, phase 0 leaves fadeDirection, elapsedTime and active as they
        // were.
        if (phase == 0) {
            setSelection(2, 0, false);
            StageController.loadEntries(-1, helpKeyCodes, 9);
            StageController.activateStage(10, 0);
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(3332)) {
                notifyHint(21, 1);
            }

            StageController.handleCursorKeys();
            if (GameWorld.hasFlagA(49184)) {
                notifyHint(20, 1);
                String lang;
                String path;
                if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 13) {
                    selectedItem = 0;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 14) {
                    selectedItem = 2;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 17) {
                    selectedItem = 3;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 15) {
                    selectedItem = 1;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 16) {
                    selectedItem = 4;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 18) {
                    selectedItem = 5;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 20) {
                    selectedItem = 11;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 22) {
                    selectedItem = 12;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 21) {
                    selectedItem = 10;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                }

                menuIndex = 4;
                // While isSkipping is set, a confirm goes straight to screen 3 through state 4 and
                // clears the flag. Back is ignored in that state, so a language has to be picked.
                // Both saves then store isSkipping as 0.
                if (!isSkipping) {
                    // With any hintIndex other than 8 or 13, nextScreen keeps its previous value.
                    if (hintIndex == 8) {
                        nextScreen = 8;
                    } else if (hintIndex == 13) {
                        nextScreen = 13;
                    }
                } else {
                    nextScreen = 3;
                    animOffset = 0;
                    setNextState(4);
                    isSkipping = false;
                    saveGameRecord(1);
                }

                saveGameRecord(1);
            } else if (GameWorld.hasFlagA(65536) && !isSkipping) {
                showPanel(19);
                menuIndex = 4;
                nextScreen = hintIndex;
            }

            updateFade(true);
        }

        // This screen draws on every frame, without the active or frameReady check.
        if (phase == 2) {
            drawMenuBackground();
            StageController.drawUpperLabel(9, 4, 1, 0, 0);
            StageController.renderStage(10);
        }

    }

    /**
     * On/off switch for the flag picked by levelIndex: 1 edits gameOver4 and 2 edits gameOver.
     * Other values change nothing but still save. Both confirm and back return to screen 8.
     */
    private void handleOptionsScreen(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            StageController.loadEntries(-1, keyMapC, 2);
            StageController.activateStage(5, 0);
            this.setRowOffset(StageController.entryCount);
            // Entry 34 sets the flag and 35 clears it, so the cursor starts at 0 when the flag is
            // on and at 1 when it is off.
            switch(levelIndex) {
                case 1:
                    if (gameOver4) {
                        StageController.cursor = 0;
                    } else {
                        StageController.cursor = 1;
                    }
                    break;
                case 2:
                    if (gameOver) {
                        StageController.cursor = 0;
                    } else {
                        StageController.cursor = 1;
                    }
            }
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(3332)) {
                notifyHint(21, 1);
            }

            StageController.handleMenuKeys();
            if (GameWorld.hasFlagA(49184)) {
                // The side calls run on every confirm, even when the current value is chosen
                // again. Enabling gameOver4 calls notifyHint(0, 0), disabling it calls
                // Sprite.setVisible(0), and enabling gameOver calls throttleFrame(300).
                if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 34) {
                    switch(this.levelIndex) {
                        case 1:
                            this.gameOver4 = true;
                            this.notifyHint(0, 0);
                            break;
                        case 2:
                            this.gameOver = true;
                            this.throttleFrame(300);
                    }
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 35) {
                    switch(this.levelIndex) {
                        case 1:
                            Sprite.setVisible(0);
                            this.gameOver4 = false;
                            break;
                        case 2:
                            this.gameOver = false;
                    }
                }

                notifyHint(20, 1);
                // Mode 1 writes bytes 1 and 4, so both switches are stored.
                this.saveGameRecord(1);
                this.menuIndex = 4;
                this.nextScreen = 8;
            } else if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                this.menuIndex = 4;
                this.nextScreen = 8;
            }

            this.updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            this.drawMenuBackground();
            switch(this.levelIndex) {
                case 1:
                    StageController.drawLabelById(29, 4, 1, 0, 0);
                    break;
                case 2:
                    StageController.drawLabelById(98, 4, 1, 0, 0);
            }

            StageController.renderStage(5);
        }

    }

}
