package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;
import app.obrora.CanvasPainter;
import app.ui.canvas.GameCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class GameWorld extends GameCanvas implements FrameListener, Runnable {
    static int fadeColor;
    public static int state;
    public static TileMapRenderer upArrowAnim;
    public static SpriteSheet[] sprites;
    public static TileMapRenderer downArrowAnim;
    public static TileMapRenderer selectAnim;
    public static TileMapRenderer confirmAnim;
    public static TileMapRenderer backAnim;
    public static TileMapRenderer touchAnim;
    public static TileMapRenderer highlightAnim;
    public static TileMapRenderer upArrowPressedAnim;
    public static TileMapRenderer downArrowPressedAnim;
    public static Entity target;
    public static Entity player;
    public static int transitionState;
    public static int itemCount;
    public static int entityType;
    public static int menuOption;
    public static boolean menuLocked;
    public static int menuType;
    static byte[] saveBuffer;
    public static short[] wrappedLines;
    static byte[] keyStates;
    static byte[] previousKeyStates;
    public static int resultIndex;
    public static int cursor;
    public static int cursorRow;
    static int[] unlockedCases;
    public static int[] nextMenuItems;
    public static int elapsedTime;
    public static int nextMenu;
    public static int textProgress;
    static int hintTextId;
    static short[] textOffsets;
    public static int frameCounter;
    public static int scrollX;
    public static boolean initialized;
    public static int fadeSteps;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int blockingCount;
    public static boolean dataDirty;
    public static boolean dataSaved;
    public static String messageText;
    public static boolean gameLoaded;
    static int frameTime;
    static boolean showHint;
    static byte[] itemFlags;
    static boolean caseDetailsOpen;
    public static boolean scriptRunning;
    public static boolean cutsceneMode;
    public static boolean fadeActive;
    static int lastKey;
    public static boolean cursorChanged;
    private static Hashtable primaryTable;
    private static Hashtable fallbackTable;
    public static int screenX;
    public static int screenY;
    public static CanvasPainter graphics = null;
    static int screenWidth = 240;
    static int screenHeight = 320;
    static int keyCount = 24;
    private static int bytesRead = 0;
    private static int keyBits;
    private static int[] gameMenuItems;
    public static int[] pointerIds;
    private static int saveHeaderSize;
    private static int saveEntryCount;
    static int pointerCount;
    static int fadeAlpha;
    static boolean hideButtons;
    static boolean confirmSelected;
    static boolean caseStarted;
    static boolean zonesDirty;
    static boolean showingResult;
    static boolean showingMessage;
    static int caseCount;
    static int caseCursor;
    static int lastCaseIndex;
    static boolean listToggle;
    public static boolean touchDragging;
    public static boolean touchPressed;
    public static boolean touchReleased;
    public static boolean selectAnimActive;
    public static boolean touchAnimActive;
    public static boolean confirmAnimActive;
    public static boolean backAnimActive;
    public static boolean upArrowPressed;
    public static boolean downArrowPressed;
    public static boolean highlightAnimActive;
    public static boolean exitRequested;
    private static Vector touchZones;
    static TouchZone activeZone;
    static int touchX;
    static int touchY;
    public static long lastKeyTime;
    public static boolean keyRepeating;

    private static void unlockRemainingItems() {
        for (int i = 0; i < 135; i++) {
            // Every entry below 135 except 124 that has neither bit 0x04 nor bit 0x40 set is
            // passed to updateItem.
            if (i != 124 && (itemFlags[i] & 0x44) == 0) {
                updateItem(i, 65535, 1, 0);
            }
        }
    }

    /**
     * cursor is the slot within a window of entityType rows and cursorRow is the window's first
     * row, so the selected index is cursorRow + cursor. Moves wrap modulo itemCount, so itemCount
     * must not be 0 or the modulo throws ArithmeticException.
     */
    private static void x_move_cursor() {
        if (isPrevPressed()) {
            if (cursorRow == 0 && cursor == 0) {
                return;
            }
            if (cursor - 1 < 0 && cursorRow > 0) {
                cursorRow--;
            } else {
                cursor = (cursor - 1 + itemCount) % itemCount;
            }

            // Pushes any overflow past the window into cursorRow. With entityType 4 and cursor
            // going from 3 to 4, cursorRow goes up by one and cursor goes back to 3.
            while (cursor >= entityType) {
                cursorRow++;
                cursor--;
            }

            cursorChanged = true;
        }

        if (isNextPressed()) {
            // Next stops on the last item. With itemCount 10 and entityType 4, that is cursorRow 6
            // and cursor 3.
            if (cursorRow + entityType != itemCount || cursor != entityType - 1) {
                cursor = (cursor + 1 + itemCount) % itemCount;

                while (cursor >= entityType) {
                    cursorRow++;
                    cursor--;
                }

                // When the list is at least a window long and the row has gone past the last full
                // window, the cursor wraps to the top. With fewer items than the window, only the
                // modulo wraps cursor.
                if (itemCount - entityType >= 0 && cursorRow > itemCount - entityType) {
                    cursorRow = 0;
                    cursor = 0;
                }

                cursorChanged = true;
            }
        }
    }

    private static void initSaveData() {
        gameLoaded = false;
        dataDirty = false;
        dataSaved = false;
        // The buffer holds the header, 11 fixed bytes and 2 bytes per entry. A header of 4 with 10
        // entries gives 35 bytes. The flags are cleared before the save is written.
        saveBuffer = new byte[saveHeaderSize + 11 + (saveEntryCount << 1)];
        clearProgress();
        writeSave(false);
    }

    private static void resetPointers() {
        // -1 marks a slot that holds no pointer.
        for (int i = 0; i < pointerIds.length; i++) {
            pointerIds[i] = -1;
        }
        pointerCount = 0;
    }

    static final int getScreenHeight() {
        return screenHeight;
    }

    private static void paintScreen() {
        // The full-screen clip is set first so a clip left by earlier drawing does not cut this
        // frame.
        setClip(0, 0, 240, 320);
        if (state == 102) {
            if (!showingResult && !showingMessage) {
                CaseMenu.paintMenu();
            } else {
                // Layer 0, entities, layer 2, then entity layer 3: each later call paints over the
                // earlier ones.
                TileMapRenderer.drawLayer(graphics, 0, 0, 0);
                Entity.drawEntities(false);
                TileMapRenderer.drawLayer(graphics, 0, 0, 2);
                Entity.drawEntityLayer(3, false);
                if (sprites[0] != null) {
                    sprites[0].paintFrame(graphics, 178, 120, 262, 0);
                }
                if (!showingMessage && showingResult) {
                    drawText(140, 0, new StringBuffer().append(getString(122)).append("  ").append(CaseMenu.score).toString(), 120, 224, 17);
                    drawText(140, 1, getString(CaseMenu.caseIndex + 287), 120, 238, 17);
                    String s = getString(206);
                    sprites[140].setPalette(0);
                    sprites[140].drawWrappedText(graphics, s, sprites[140].wrapText(s, 230), 120, 253, 1000, 17);
                } else if (showingMessage) {
                    // The message is rebuilt from string 2050 on every frame, with its token
                    // replaced by "5".
                    messageText = replaceToken(messageText = getString(2050), "5");
                    wrappedLines = sprites[140].wrapText(messageText, 210);
                    sprites[140].setPalette(1);
                    int lineSpacing = sprites[140].getLineSpacing();
                    sprites[140].lineSpacing = lineSpacing;
                    sprites[140].drawWrappedText(graphics, messageText, wrappedLines, 120, 246, 999, 3);
                    sprites[140].lineSpacing = lineSpacing;
                }
                // + binds tighter than <<, so this is (viewOffsetX + 215) << 8, a position with 8
                // fraction bits. A viewOffsetX of 10 gives 225 << 8 = 57600.
                Dialogue.cursorEntity.posX = viewOffsetX + 215 << 8;
                Dialogue.cursorEntity.posY = viewOffsetY + 285 << 8;
                Dialogue.cursorEntity.draw(false);
                if (Entity.isTouchInside(0, 0, 50, 40)) {
                    sprites[0].paintFrame(graphics, 17, 0, 320, 0);
                } else {
                    sprites[0].paintFrame(graphics, 16, 0, 320, 0);
                }
                if (touchAnim != null && touchAnimActive) {
                    touchAnim.render();
                }
            }
        } else if (state == 107) {
            if (sprites[0] != null) {
                sprites[0].paintFrame(graphics, 143, 0, 0, 0);
            }
            if (!showingResult && !showingMessage) {
                if (sprites[0] != null) {
                    sprites[0].paintFrame(graphics, 147, 120, 0, 0);
                }
                if (!caseDetailsOpen) {
                    int key = getReleasedKey();
                    tickInput(85);
                    if (caseCount == 0) {
                        drawText(139, 0, getString(418), 120, 160, 17);
                    } else {
                        // Shows the previous, current and next case of the list
                        for (int i = -1; i < 2; i++) {
                            // With lastCaseIndex 0 only the middle row is drawn. With 1 (two
                            // cases) one outer row is hidden: the lower one while listToggle is
                            // set, the upper one otherwise. Both outer rows would show the same
                            // case.
                            if ((lastCaseIndex != 0 || i == 0) && (lastCaseIndex != 1 || (!listToggle || i != 1) && (listToggle || i != -1))) {
                                sprites[0].paintFrame(graphics, i != 0 ? 148 : 149, 14, (i + 1) * 50 + 95, 0);
                                // Adding lastCaseIndex + 1 before the modulo keeps the index
                                // non-negative for i = -1. With five cases and caseCursor 0, the
                                // row above shows unlockedCases[4].
                                drawText(140, i != 0 ? 2 : 3, getString(unlockedCases[(caseCursor + i + (lastCaseIndex + 1)) % (lastCaseIndex + 1)] + 287), 131,
                                        (i + 1) * 50 + 103, 17);
                                drawText(141, i != 0 ? 0 : 2,
                                        new StringBuffer().append(unlockedCases[(caseCursor + i + (lastCaseIndex + 1)) % (lastCaseIndex + 1)] + 1).toString(),
                                        29, (i + 1) * 50 + 108, 17);
                            }
                        }
                    }
                    if (caseCount != 0) {
                        drawText(141, 0, getString(0), 7, 313, 36);
                    }
                    drawText(141, 0, getString(2), 233, 313, 40);
                    if (selectAnimActive) {
                        selectAnim.setPosition(192, 280);
                        selectAnim.render();
                    }
                    // The up arrow appears only with more than one case and, for exactly two
                    // cases, only while listToggle is set. The keys isPrevPressed reads (8 or 1)
                    // show its pressed frame.
                    if (lastCaseIndex > 0 && (lastCaseIndex >= 2 || listToggle)) {
                        if (upArrowPressed && upArrowPressedAnim != null) {
                            upArrowPressedAnim.render();
                        } else if (key != 8 && key != 1) {
                            if (!touchDragging && touchPressed) {}
                            upArrowAnim.render();
                        } else {
                            sprites[137].paintFrame(graphics, 3, 120, 70, 0);
                        }
                    }
                    // The down arrow mirrors this with !listToggle and the keys isNextPressed
                    // reads (14 or 2).
                    if (lastCaseIndex > 0 && (lastCaseIndex >= 2 || !listToggle)) {
                        if (downArrowPressed && downArrowPressedAnim != null) {
                            downArrowPressedAnim.render();
                        } else if (key != 14 && key != 2) {
                            if (!touchDragging && touchPressed) {}
                            downArrowAnim.render();
                        } else {
                            sprites[137].paintFrame(graphics, 5, 120, 260, 0);
                        }
                    }
                } else {
                    int caseNumber = unlockedCases[caseCursor] + 1;
                    sprites[0].paintFrame(graphics, 148, 14, 60, 0);
                    drawText(140, 2, getString(caseNumber + 287 - 1), 132, 68, 17);
                    drawText(141, 0, new StringBuffer().append(caseNumber).toString(), 29, 71, 17);
                    // Blinking highlight on the selected answer
                    if (!confirmSelected) {
                        sprites[0].paintFrame(graphics, 150, 65, 190, 0);
                        // Bit 0x200 of the clock flips every 512 ms, so the highlighted answer
                        // alternates frames at that rate.
                        sprites[0].paintFrame(graphics, (System.currentTimeMillis() & 0x200L) != 0L ? 153 : 152, 130, 190, 0);
                    } else {
                        sprites[0].paintFrame(graphics, (System.currentTimeMillis() & 0x200L) != 0L ? 151 : 150, 65, 190, 0);
                        sprites[0].paintFrame(graphics, 152, 130, 190, 0);
                    }
                    drawText(141, 0, getString(0), 7, 313, 36);
                    if (backAnimActive) {
                        backAnim.render();
                    }
                    // caseNumber is 1-based, so the CASE_INFO row is taken at caseNumber - 1.
                    // Field 7 picks the text at 106 + 2 × its value, so a value of 2 gives id 110.
                    int rating = FrameListener.CASE_INFO[caseNumber - 1][7];
                    // Each case owns 12 consecutive string ids from 4097, so case 1 reads 4097 and
                    // case 2 reads 4109. The string must hold a decimal integer, or parseInt
                    // throws NumberFormatException.
                    int parsed = Integer.parseInt(getString((caseNumber - 1) * 12 + 4097));
                    int fontHeight = sprites[141].getFontHeight();
                    drawText(141, 0, new StringBuffer().append(getString(204)).append(" ").append(parsed).toString(), 120, fontHeight + 160,
                            3);
                    drawText(141, 0, getString((rating << 1) + 106), 120, 160 - fontHeight, 3);
                }
            } else {
                if (sprites[0] != null) {
                    sprites[0].paintFrame(graphics, 178, 120, 160, 0);
                }
                if (!showingMessage && showingResult) {
                    drawText(140, 0, new StringBuffer().append(getString(122)).append("  ").append(CaseMenu.score).toString(), 120, 130, 17);
                    drawText(140, 1, getString(CaseMenu.caseIndex + 287), 120, 148, 17);
                    drawText(140, 0, getString(206), 120, 166, 17);
                } else if (showingMessage) {
                    messageText = replaceToken(messageText = getString(2050), "5");
                    wrappedLines = sprites[140].wrapText(messageText, 210);
                    sprites[140].setPalette(1);
                    sprites[140].drawWrappedText(graphics, messageText, wrappedLines, 120, 153, 999, 3);
                }
                if ((System.currentTimeMillis() & 0x200L) != 0L) {
                    setClip(0, 0, 240, 320);
                    drawText(140, 1, getString(40), 120, 298, 3);
                }
            }
            if (Entity.isTouchInside(0, 0, 50, 40)) {
                sprites[0].paintFrame(graphics, 17, 0, 320, 0);
            } else if (state != 107) {
                sprites[0].paintFrame(graphics, 16, 0, 320, 0);
            }
            if (touchAnim != null && touchAnimActive) {
                touchAnim.render();
            }
        } else if (state == 106) {
            graphics.setColor(0);
            fillRows(0, 320);
            drawText(141, 6, getString(455), 120, 20, 3);
            sprites[0].paintFrame(graphics, 195, 120, 120, 0);
            sprites[3].paintAnimFrame(graphics, 0, 0, 55, 145, 0);
            sprites[2].paintAnimFrame(graphics, 0, 0, 185, 145, 1);
            drawText(141, 0, getString(451), 220, 295, 40);
            // Palette and line spacing are saved and restored so palette 4 and spacing 4 apply
            // only to this text.
            int palette = sprites[140].palette;
            int lineSpacing = sprites[140].getLineSpacing();
            sprites[140].setPalette(4);
            sprites[140].lineSpacing = 4;
            sprites[140].drawWrappedTextRange(graphics, messageText, wrappedLines, 120, 220, 0, 1000, 3, 1000);
            sprites[140].setPalette(palette);
            sprites[140].lineSpacing = lineSpacing;
            // The prompt shows while frameCounter % 10 is 6 to 9, four frames in ten.
            if (frameCounter % 10 > 5) {
                drawText(140, 1, getString(40), 120, 310, 33);
            }
        } else if (state == 105) {
            if (sprites[124] != null) {
                sprites[124].paintFrame(graphics, 1, 0, 0, 0);
                sprites[124].paintFrame(graphics, 0, 0, 0, 0);
                if (sprites[0] != null) {
                    sprites[0].paintFrame(graphics, 141, 120, 160, 0);
                }
                sprites[124].paintFrame(graphics, resultIndex + 2, 120, 148, 0);
                drawText(141, 0, getString(resultIndex * 2 + 107), 120, 198, 3);
            }
            if (transitionState != 202 && transitionState != 200) {
                if ((textProgress > wrappedLines[0] || state == 105) && (System.currentTimeMillis() & 0x200L) != 0L) {
                    setClip(0, 0, 240, 320);
                    // The prompt is drawn twice: a palette 0 copy one pixel right and down, under
                    // the palette 2 copy.
                    drawText(140, 0, getString(40), 121, 299, 3);
                    drawText(140, 2, getString(40), 120, 298, 3);
                }
            } else {
                // fadeAlpha becomes the top byte, placed over the low 24 bits of fadeColor, so it
                // must stay within 0 to 255. For example, 128 with 0xFFFFFF gives 0x80FFFFFF.
                setArgbColor(fadeAlpha << 24 | fadeColor);
                fillArgbRect(graphics, 0, 0, 240, 320);
            }
        } else {
            TileMapRenderer.drawLayer(graphics, 0, 0, 0);
            Entity.drawEntities(false);
            TileMapRenderer.drawLayer(graphics, 0, 0, 2);
            Entity.drawEntityLayer(3, false);
            if (state == 101) {
                player.draw(false);
                // Once the player's animation finishes, it is switched to animation 4.
                if (player.animation.isFinished()) {
                    player.setAnimation(4);
                }
            }
            if (!cutsceneMode || state == 103) {
                sprites[0].paintFrame(graphics, 99, 165, 62, 0);
                if (!Entity.isTouchInside(350, 0, 50, 45) && !Entity.isTouchHeld(350, 0, 50, 45)) {
                    if (Dialogue.active) {
                        sprites[0].paintFrame(graphics, 32, 199, 320, 0);
                    } else if (elapsedTime > 60000) {
                        elapsedTime = frameTime;
                    } else if (!hideButtons) {
                        if (Dialogue.mode != 1 && !scriptRunning) {
                            sprites[0].paintFrame(graphics, 31, 227, 307, 0);
                        } else if (state != 103) {
                            sprites[0].paintFrame(graphics, 197, 120, 320, 0);
                        }
                    }
                } else {
                    sprites[0].paintFrame(graphics, 46, 199, 320, 0);
                }
                if (showHint) {
                    drawText(140, 2, getString(hintTextId), 79, 6, 20);
                }
            }
            if (state == 103) {
                Dialogue.paint();
            }
            if (state != 103 && !Dialogue.active || hideButtons) {
                if (!hideButtons) {
                    sprites[0].paintFrame(graphics, 93, 120, 320, 0);
                }
            } else {
                sprites[0].paintFrame(graphics, 196, 120, 320, 0);
            }
            if (transitionState == 202 || transitionState == 200) {
                setArgbColor(fadeAlpha << 24 | fadeColor);
                fillArgbRect(graphics, 0, 0, 240, 320);
            }
            if (state == 101) {
                Entity.drawEntityLayer(4, false);
            }
            Dialogue.paintOverlay();
            if (cutsceneMode && state == 101) {
                // Fades the cutscene area in, then out again
                if (fadeActive) {
                    setArgbColor(fadeAlpha << 24);
                    fillArgbRect(graphics, 0, 30, 240, 260);
                    if (Dialogue.fadeDirection == 0) {
                        int alpha;
                        // The step is 255 / fadeSteps in integer math, so fadeSteps must be 1 to
                        // 255. A value of 0 throws ArithmeticException, and above 255 the step is
                        // 0 and the alpha never moves. With fadeSteps 10 the step is 25, and the
                        // 11th call reaches 275, which is clamped to 255 and turns the fade
                        // around.
                        if ((fadeAlpha += 255 / fadeSteps) > 255) {
                            alpha = 255;
                        } else {
                            alpha = fadeAlpha;
                        }
                        fadeAlpha = alpha;
                        if (alpha == 255) {
                            Dialogue.fadeDirection = 1;
                        }
                    } else {
                        int alpha;
                        if ((fadeAlpha -= 255 / fadeSteps) < 0) {
                            alpha = 0;
                        } else {
                            alpha = fadeAlpha;
                        }
                        fadeAlpha = alpha;
                        if (alpha == 0) {
                            fadeActive = false;
                        }
                    }
                }
                graphics.setColor(0);
                // Black bars 30 pixels high cover the top and bottom of the screen during the
                // cutscene.
                fillRows(0, 30);
                fillRows(290, 30);
                sprites[0].paintFrame(graphics, 196, 120, 320, 0);
                sprites[0].paintFrame(graphics, 197, 120, 320, 0);
            }
            if (Entity.isTouchInside(0, 0, 50, 40)) {
                sprites[0].paintFrame(graphics, 17, 0, 320, 0);
            } else if (!hideButtons) {
                sprites[0].paintFrame(graphics, 16, 0, 320, 0);
            }
            if (touchAnim != null && touchAnimActive) {
                touchAnim.render();
            }
        }
    }

    private static void updateScreen() {
        boolean on = true;
        if (state == 102) {
            if (touchAnimActive) {
                touchAnim.update(frameTime);
            }
            if (!showingResult && !showingMessage) {
                CaseMenu.updateMenu();
            } else if (showingMessage) {
                if (getReleasedKey() == 11 || getReleasedKey() == 5) {
                    if (showingResult) {
                        showingMessage = false;
                    } else {
                        if (CaseMenu.selectedEntity != null && CaseMenu.selectedEntity.kind == 105) {
                            setState(103);
                            Dialogue.start(CaseMenu.selectedEntity.params[7], CaseMenu.selectedEntity.params[8], CaseMenu.selectedEntity.params[16]);
                            Dialogue.speaker = CaseMenu.selectedEntity;
                            showingMessage = false;
                        }
                        if (state != 103) {
                            setState(101);
                            showingMessage = false;
                        }
                    }
                }
            } else if ((getReleasedKey() == 11 || getReleasedKey() == 5) && !showingMessage) {
                if (CaseMenu.selectedEntity != null && CaseMenu.selectedEntity.kind == 105) {
                    setState(103);
                    Dialogue.start(CaseMenu.selectedEntity.params[7], CaseMenu.selectedEntity.params[8], CaseMenu.selectedEntity.params[16]);
                    Dialogue.speaker = CaseMenu.selectedEntity;
                    showingResult = false;
                }
                if (state != 103) {
                    setState(101);
                    showingResult = false;
                }
            }
        } else if (state == 103) {
            // Releasing key 19 sets busy unless the current script entry's first field is 101;
            // entries are three ints wide.
            if (getReleasedKey() == 19 && Dialogue.script[Dialogue.scriptIndex * 3] != 101) {
                Dialogue.busy = true;
            }
            if (!touchAnimActive) {
                Dialogue.step();
            }
            // Dialogue.step must clear busy at some point, or this loop never returns.
            while (Dialogue.busy) {
                Dialogue.step();
            }
        } else if (state == 107) {
            if (touchAnimActive) {
                touchAnim.update(frameTime);
            }
            if (!showingResult && !showingMessage) {
                // Rebuilds the touch zones of the case list or of the confirmation
                if (zonesDirty) {
                    // Zones are rebuilt only when zonesDirty is set, which happens when the
                    // details view opens or closes.
                    clearTouchZones();
                    addTouchZone(0, 0, 240, 320, 213);
                    addNavigationZones(-1, -3, false);
                    addTouchZone(0, 0, 62, 40, 201);
                    if (!caseDetailsOpen) {
                        addTouchZone(0, 280, 62, 40, 202);
                        for (int i = 0; i < 3; i++) {
                            addTouchZone(14, i * 50 + 95, 480, 45, i);
                        }
                        addTouchZone(105, 63, 60, 30, 203);
                        addTouchZone(105, 253, 60, 30, 204);
                    } else {
                        addTouchZone(130, 190, 125, 82, 354);
                        addTouchZone(65, 190, 125, 82, 309);
                    }
                    zonesDirty = false;
                }
                int key = getReleasedKey();
                if (touchAnimActive) {
                    touchAnim.update(frameTime);
                }
                if (!caseDetailsOpen) {
                    if (key == 19) {
                        caseStarted = false;
                        caseCursor = 0;
                        selectAnimActive = false;
                        selectAnim = null;
                        setState(101);
                        playMusic(18);
                    }
                    if (caseCount == 0) {
                        return;
                    }
                    if (upArrowAnim != null) {
                        upArrowAnim.setPosition(120, 70);
                        upArrowAnim.update(frameTime);
                    }
                    if (downArrowAnim != null) {
                        downArrowAnim.setPosition(120, 260);
                        downArrowAnim.update(frameTime);
                    }
                    if (key == 11 || key == 5 || key == 18) {
                        highlightAnimActive = false;
                        highlightAnim = null;
                        resetTouch();
                        caseDetailsOpen = true;
                        zonesDirty = true;
                        playMusic(17);
                        confirmSelected = false;
                    }
                    // Moving up needs three or more cases, or listToggle set. With two cases
                    // listToggle alternates, so up and down each work from only one of the two
                    // rows. Adding the count keeps the wrap non-negative: with five cases,
                    // caseCursor 0 becomes 4.
                    if ((key == 8 || key == 1) && (lastCaseIndex >= 2 || listToggle)) {
                        caseCursor = (caseCursor - 1 + (lastCaseIndex + 1)) % (lastCaseIndex + 1);
                        playSound(1, 60, false);
                        listToggle = !listToggle;
                    }
                    if ((key == 14 || key == 2) && (lastCaseIndex >= 2 || !listToggle)) {
                        caseCursor = (caseCursor + 1 + (lastCaseIndex + 1)) % (lastCaseIndex + 1);
                        playSound(1, 60, false);
                        // on is always true here, so this just flips listToggle.
                        listToggle = listToggle ? false : on;
                    }
                } else {
                    // The keys read by isLeftPressed and isRightPressed toggle between the two
                    // answers.
                    if (key == 10 || key == 3 || key == 12 || key == 4) {
                        confirmSelected = !confirmSelected;
                        playSound(1, 60, false);
                    }
                    if (key == 11 || key == 5 || key == 18) {
                        if (!confirmSelected) {
                            caseDetailsOpen = false;
                            zonesDirty = true;
                            backAnimActive = false;
                            backAnim = null;
                            playMusic(18);
                        } else {
                            // nextMenu and nextMenuItems are set before CaseMenu.start and the
                            // switch to state 102.
                            nextMenu = 18;
                            nextMenuItems = gameMenuItems;
                            caseStarted = true;
                            confirmAnimActive = false;
                            confirmAnim = null;
                            CaseMenu.start(unlockedCases[caseCursor], null, null);
                            setState(102);
                            playMusic(17);
                        }
                    }
                }
            } else if (getReleasedKey() == 11 || getReleasedKey() == 5) {
                if (showingMessage) {
                    showingMessage = false;
                } else {
                    showingResult = false;
                }
            }
        } else if (state == 106) {
            if (getReleasedKey() == 11 || getReleasedKey() == 5 || touchReleased) {
                exitRequested = true;
                postEvent(19);
            }
        } else if (state == 105) {
            if (!isReady()) {
                return;
            }
            int key = getReleasedKey();
            // A release is only taken once frameCounter is above 6.
            if ((key == 11 || key == 5 || touchReleased) && frameCounter > 6) {
                setState(101);
                sprites[124] = null;
                Entity.selectedIndex = 0;
                resetLevel();
                // Maps resultIndex to a screen id: 0→3, 1 and 2→4, 3→5, 4 and 5→6, 6→7.
                int screen = GameWorld.resultIndex;
                if (GameWorld.resultIndex >= 5) {
                    screen -= 2;
                } else if (GameWorld.resultIndex >= 2) {
                    screen--;
                }
                screen += 3;
                openScreen(screen, false);
            }
        } else {
            if (!isReady() || transitionState == 202) {
                return;
            }
            if (touchAnimActive) {
                touchAnim.update(frameTime);
            }
            if (scriptRunning && !Dialogue.active) {
                if (getReleasedKey() == 19) {
                    // Skips the running script
                    while (scriptRunning && state == 101) {
                        runScriptStep();
                    }
                    clearKeys();
                } else {
                    runScriptStep();
                }
            }
            Dialogue.tick();
            updateWorld();
            if (!scriptRunning && blockingCount == 0 && !Dialogue.active) {
                showHint = false;
                Entity.updateAll();
            }
            Entity.postUpdate();
            if (!scriptRunning && touchReleased) {
                // Moves the player to the touched world point, which is the view offset plus the
                // screen touch, in the same 8-bit fixed point.
                player.posX = viewOffsetX + touchX << 8;
                player.posY = viewOffsetY + touchY << 8;
                player.changeState(4);
            }
        }
        // Cleared at the end of every update so a touch release is acted on in one frame only.
        touchReleased = false;
    }

    public static int getTouchY() {
        return viewOffsetY + touchY;
    }

    /** Returns the highest key index pressed this frame, or -1. */
    public static int getPressedKey() {
        // keyStates holds 1 for a key pressed this frame; when several are, the highest index
        // wins.
        int index = GameWorld.keyCount;
        while (--index >= 0) {
            if (keyStates[index] == 1) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /** Returns the highest key index released this frame, or -1. */
    public static int getReleasedKey() {
        int index = GameWorld.keyCount;
        while (--index >= 0) {
            // A negative state marks a release this frame.
            if (keyStates[index] < 0) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    static final int getMaskedKeys() {
        // Keeps bits 5 to 8 and 10 to 12 of keyBits.
        return keyBits & 0x1de0;
    }

    static final int getPrimarySetting() {
        int value = getProperty(1);
        // A value of 100 in property 1 defers to property 3.
        return value == 100 ? getProperty(3) : value;
    }

    static final int getScreenWidth() {
        return screenWidth;
    }

    static final int getSecondarySetting() {
        int value = getProperty(1);
        // A value of 100 in property 1 defers to property 4.
        return value == 100 ? getProperty(4) : value;
    }

    public static void clearTouchZones() {
        touchZones.removeAllElements();
        // With menuType 20, the cursor keeps its position across a zone rebuild.
        if (menuType != 20) {
            cursor = 0;
        }
        activeZone = null;
    }

    public static void resetTouch() {
        touchReleased = false;
        touchDragging = false;
        touchPressed = false;
        activeZone = null;
    }

    // The direction checks accept a key at once, then repeat it after a short delay.
    public static boolean isLeftPressed() {
        boolean pressed = false;
        // After a first press the key fires once with a sound and lastKeyTime moves 200 ms ahead,
        // so elapsed stays negative and nothing fires for 200 ms. After that, each call within 100
        // ms of the previous one fires again and refreshes lastKeyTime, so a held key then fires
        // on every call.
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        if (isKeyDown(10) || isKeyDown(3)) {
            keyRepeating = false;
            if (elapsed >= 0L) {
                if (elapsed >= 0L && elapsed <= 100L) {
                    lastKeyTime = System.currentTimeMillis();
                    pressed = true;
                } else if (elapsed > 100L) {
                    playSound(1, 60, false);
                    lastKeyTime = System.currentTimeMillis() + 200L;
                    keyRepeating = true;
                    pressed = true;
                }
            }
        }
        return pressed;
    }

    public static boolean isRightPressed() {
        boolean pressed = false;
        // Same timing rules as isLeftPressed.
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        if (isKeyDown(12) || isKeyDown(4)) {
            keyRepeating = false;
            if (elapsed >= 0L) {
                if (elapsed >= 0L && elapsed <= 100L) {
                    lastKeyTime = System.currentTimeMillis();
                    pressed = true;
                } else if (elapsed > 100L) {
                    playSound(1, 60, false);
                    lastKeyTime = System.currentTimeMillis() + 200L;
                    keyRepeating = true;
                    pressed = true;
                }
            }
        }
        return pressed;
    }

    public static boolean isPrevPressed() {
        boolean pressed = false;
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        if (isKeyDown(8) || isKeyDown(1)) {
            keyRepeating = false;
            if (elapsed >= 0L) {
                if (elapsed >= 0L && elapsed <= 100L) {
                    lastKeyTime = System.currentTimeMillis();
                    pressed = true;
                } else if (elapsed > 100L) {
                    playSound(1, 60, false);
                    lastKeyTime = System.currentTimeMillis() + 200L;
                    keyRepeating = true;
                    pressed = true;
                }
            }
        }
        return pressed;
    }

    private static int countFoundItems() {
        int count = 0;
        // Counts entries with bit 0x01 set; itemFlags must hold at least 146 entries.
        for (int i = 0; i < 146; i++) {
            if ((itemFlags[i] & 1) != 0) {
                count++;
            }
        }
        return count;
    }

    public static boolean isNextPressed() {
        boolean pressed = false;
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        if (isKeyDown(14) || isKeyDown(2)) {
            keyRepeating = false;
            if (elapsed >= 0L) {
                if (elapsed >= 0L && elapsed <= 100L) {
                    lastKeyTime = System.currentTimeMillis();
                    pressed = true;
                } else if (elapsed > 100L) {
                    playSound(1, 60, false);
                    lastKeyTime = System.currentTimeMillis() + 200L;
                    keyRepeating = true;
                    pressed = true;
                }
            }
        }
        return pressed;
    }

    /** Looks the key up in the primary table, then in the fallback table; 0 when absent. */
    private static byte lookupByte(int i) {
        Integer key = new Integer(i);
        byte value;
        if (primaryTable == null) {
            value = 0;
        } else {
            Integer primary = (Integer) primaryTable.get(key);
            if (primary != null) {
                // byteValue keeps only the low 8 bits, so a stored 300 reads back as 44.
                value = primary.byteValue();
            } else {
                // Reached only when primaryTable is set, and fallbackTable must then be set as
                // well.
                Integer fallback = (Integer) fallbackTable.get(key);
                value = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }
        return value;
    }

    /** Walks the entries while they are done; true if it stopped on an existing entry. */
    private static boolean hasRemainingEntries() {
        boolean found = true;
        int index = nextEntryIndex(0);
        int finished;
        if (index == -1) {
            finished = 1;
        } else {
            finished = 0;
        }
        while (finished == 0) {
            int stop = finished == 0 && isEntryDone(index) ? 0 : 1;
            index++;
            index = nextEntryIndex(index);
            if (stop == 0 && index != -1) {
                finished = 0;
                continue;
            }
            finished = 1;
        }
        // False when nextEntryIndex gave -1, either at once or after every entry checked was done.
        return index < 0 ? false : found;
    }

    protected static final void resetLastKey() {
        lastKey = -1;
    }

    public static void clearKeys() {
        if (keyStates != null && previousKeyStates != null) {
            // Both current and previous states are zeroed so that no press or release stays
            // recorded.
            for (int i = 0; i < keyCount; i++) {
                keyStates[i] = 0;
                previousKeyStates[i] = 0;
            }
        }
    }

    private static int readByte(InputStream stream) throws IOException {
        int read = stream.read();
        // Only bytes actually read are counted; the -1 at end of stream is not.
        if (read >= 0) {
            bytesRead++;
        }
        return read;
    }
}
