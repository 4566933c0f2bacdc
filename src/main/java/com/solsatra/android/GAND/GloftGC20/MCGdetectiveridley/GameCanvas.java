/*
 * Runs the game as a message-driven state machine on one canvas, with nearly all state held in
 * static fields that every method shares. Each run() tick first completes a requested state
 * change: message 3 goes to the old state, then message 0 to the new one. It then sends message 1
 * to update. drawFrame ages the key counts, sends message 2 to paint and draws any open dialog on
 * top. Loading screens step through int scripts with runSceneCommand, which opens packs with
 * loadLevel, reaches entries with seekEntry and builds sprite sheets with loadFrames. Progress is
 * written to one byte record by saveGame and read back by loadSaveData.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import java.util.Hashtable;
import java.util.Vector;
import java.io.InputStream;
import app.paging.Archive;
import app.paging.CursorException;
import app.obrora.ClassicControls;
import app.obrora.Screen;
import app.obrora.display.Display2;
import java.io.IOException;
import com.solsatra.android.wrapper.AppContext;
import java.io.ByteArrayInputStream;
import java.util.Random;

// Game canvas: the game's static state fields and the message handler that drives each screen
// of the state machine.
public final class GameCanvas extends app.obrora.GameCanvas implements Drawable2, Runnable {


    /**
     * Opaque 32 by 32 tile of fillColor; setFillColor builds it and drawRegion3 repeats it across
     * a rectangle.
     */
    private static BitmapWrapper fillPattern;
    /**
     * Colour of fillPattern. setFillColor rebuilds the tile only when a different colour arrives
     * or no tile exists yet.
     */
    private static int fillColor;

    /**
     * Pixel source for fillPattern: SpriteSheet.emptyInts when that is set, otherwise a fresh
     * array of 1024 ints.
     */
    private static int[] fillBuffer;

    /**
     * Flag kept at byte 6 of the save record; saveGame writes it and loadSaveData reads it back.
     */
    public static boolean hasPackB;
    /**
     * When set, entering screen 107 clears the widgets and adds the full-screen zone and the
     * top-left zone again.
     */
    static boolean resumeFlag;

    /**
     * While set and dialogSpriteA exists, paintScreen(1) advances that animation and switches to
     * the confirmation view when it finishes.
     */
    public static boolean centerDialogVisible;
    public static TileMapRenderer bottomLayer;
    public static TileMapRenderer leftSprite;
    /**
     * Text shown by the loading, about and end screens; textWidths holds its wrapped layout.
     */
    public static String displayText;

    public static final int[] historyW;

    /**
     * Guards the advance and render calls on backLayer in the confirmation view of
     * paintScreen(page).
     */
    public static boolean isJumping;
    public static TileMapRenderer backLayer;
    /**
     * Touch zones (GameScene objects) appended by addWidget and emptied by clearTouchZones.
     * countActive removes one particular zone when a cinematic ends.
     */
    private static Vector eventQueue;
    public static TileMapRenderer optionsPanel;
    /**
     * Time step handed to every TileMapRenderer.advance call in the menus.
     */
    static int animTick;

    /**
     * Target for the next consumeInput call with actionType 4. It is also the state that state 4
     * requests once loading finishes, and it becomes -1 after that request.
     */
    public static int hitCount;
    static boolean inputLocked;
    public static boolean isSpawning;

    public static TileMapRenderer dialogSpriteA;
    public static TileMapRenderer dialogSpriteC;
    public static TileMapRenderer cursorPanel;
    public static boolean nextFlag;
    public static int cursorIndex;
    public static int hoverIndex;

    /**
     * Loading script for state 4, one step id per tick, indexed by deathCount. The loading screen
     * also compares it with mainMenu and defaultOrder to choose its look.
     */
    public static int[] activeMenu;

    /**
     * Number of entries in shownItems, built when screen 107 is entered.
     */
    static int itemCount2;
    static int[] shownItems;

    public static int stageIndex;
    public static int stageMode;
    public static boolean stageFlag;

    /**
     * Crossing point that intersectSegments writes when it returns 1; the values are rounded to
     * the nearest pixel.
     */
    static int hitX;
    static int hitY;

    /**
     * Plays sound id once on channel 1, and only when sound is on, so nothing is queued while
     * muted.
     */
    public static void playSound(int id) {
        if (soundOn) {
            startSound(1, id, false);
        }
    }

    static final void setColor(int c) {
        graphics.setColor(c);
    }

    /**
     * Rebuilds fillPattern only when c differs from the current colour or no pattern exists, so
     * repeated calls with one colour cost nothing.
     */
    public static void setFillColor(int c) {
        if (c != fillColor || fillPattern == null) {
            fillColor = c;
            fillBuffer = SpriteSheet.emptyInts;
            if (fillBuffer == null) {
                fillBuffer = new int[32 * 32];
            }
            // Fills the 32 * 32 = 1024 pixels from the end down, so the buffer must hold at least
            // that many entries.
            int i = 1024;
            while (i > 0) {
                fillBuffer[--i] = c;
            }
            fillPattern = BitmapWrapper.createFromPixels(fillBuffer, 32, 32, true);
        }
    }

    /**
     * Sets the key slot for key code id in itemCounts, the table keyIndex consults first. The
     * constructor calls this after its plain puts, so code 50, for example, first gets slot 1 and
     * then slot 8.
     */
    private static void putItemCount(int id, int count) {
        Integer key = new Integer(id);
        Hashtable items = itemCounts;
        Integer oldVal = (Integer) items.get(key);
        if (oldVal != null) {
            items.remove(key);
        }
        items.put(key, new Integer(count));
    }

    /**
     * Position in shownItems for screen 107. setScreen clamps it to the range 0 to maxItemCursor.
     */
    static int itemCursor;
    /**
     * Last valid itemCursor: 0 for one item, count - 1 otherwise.
     */
    static int maxItemCursor;

    /**
     * True when countTable holds a positive value at itemIndex. The options screen tests indexes 8
     * and 1 to decide which way to step past a greyed entry.
     */
    public static boolean isCounted(int itemIndex) {
        return countTable[itemIndex] > 0;
    }

    /**
     * Fade phase that isReady reads: 200 fades in, 201 is settled and 202 fades out. setScreen and
     * state 4 set it.
     */
    public static int currentLevel;
    /**
     * Key code to key slot table. keyIndex consults it before keyMapB, and the constructor fills
     * it with the digit, '#', '*' and two negative codes.
     */
    private static Hashtable itemCounts;
    /**
     * In paintScreen(page), false shows the three-row list and true shows the yes/no confirmation
     * for the chosen entry.
     */
    static boolean forceRedraw;

    /**
     * Runs a list of unlocked entries in three phases chosen by page: 0 sets it up, 1 handles
     * input and 2 paints. Page 0 collects into enemyTable the indices of the 66 GameState entries
     * whose flag 0x4 is set. livesLeft scrolls that list, and forceRedraw switches between the
     * list and a yes/no confirmation. Choosing yes loads the entry and switches to screen 102.
     */
    private static void paintScreen(int page) {
        if (page == 0) {
            if (leftSprite == null) {
                leftSprite = new TileMapRenderer(sprites[137], 0, 0);
            }
            if (bottomLayer == null) {
                bottomLayer = new TileMapRenderer(sprites[137], 0, 0);
            }
            bottomLayer.selectFrame(1, -1);

            leftSprite.selectFrame(0, -1);

            if (optionsPanel == null) {
                optionsPanel = new TileMapRenderer(sprites[137], 0, 0);
            }

            // Rebuilt on every setup. Entries are appended at coinsCollected, which state 6's
            // entry resets to 0.
            enemyTable = new int[66];
            // Reads the in-memory record's second flag tail into GameState.statValues (isAutoSave
            // true, no full restore) before the flags are tested.
            loadSaveData(false, false, true);

            int i;
            for (i = 0; i < 66; i++) {
                if ((GameState.getFlags(i) & 0x4) != 0) {
                    enemyTable[coinsCollected] = i;
                    coinsCollected++;
                }
            }
            // The last selectable index: 5 entries give 4, 1 entry gives 0 and no entries give -1.
            maxSelection = coinsCollected > 0 && coinsCollected < 2 ? 0 : coinsCollected - 1;
            // livesLeft is the list index shown in the middle row. hasBoss records which end of a
            // two-entry list is showing.
            livesLeft = 0;

            setStageInfo(2, -1, false);

            // Asks page 1 to rebuild its touch zones on its next call.
            canRespawn = true;
            hasBoss = false;

            // Starts music track 0, looping, when sound is enabled.
            showScreen(0, true);
        }
        if (page == 1) {
            // Zone rebuild: a full-screen zone, a bottom-left zone and then either three row zones
            // plus two zones at y 55 and 245 (list view, only when entries exist) or the two
            // button zones of the confirmation view.
            if (canRespawn) {
                addWidget(0, 0, 240, 320, 213);
                setStageInfo(2, 0, false);
                addWidget(0, 280, 62, 40, 202);
                if (!forceRedraw) {
                    if (coinsCollected > 0) {
                        for (int i = 0; i < 3; i++) {
                            addWidget(14, 95 + i * 50, 480, 40, i);
                        }
                        addWidget(90, 55, 60, 30, 203);
                        addWidget(90, 245, 60, 30, 204);
                    }
                } else {
                    addWidget(130, 190, 125, 82, 354);
                    addWidget(65, 190, 125, 82, 309);
                }
                canRespawn = false;
            }

            // Read once, so every test below sees the same key slot in this tick.
            int key = getPressedKey();

            if (hasOverlay && optionsPanel != null) {
                optionsPanel.advance(animTick);
            }

            if (!forceRedraw) {
                if (leftSprite != null) {
                    leftSprite.setPosition(120, 70);
                    leftSprite.advance(animTick);
                }

                if (bottomLayer != null) {
                    bottomLayer.setPosition(120, 260);
                    bottomLayer.advance(animTick);
                }

                if (isDying && cursorPanel != null) {
                    cursorPanel.advance(animTick);
                }

                if (isSpawning && dialogSpriteC != null) {
                    dialogSpriteC.advance(animTick);
                }

                if (centerDialogVisible && dialogSpriteA != null) {
                    dialogSpriteA.advance(animTick);
                }

                // Slots 11, 5 and 18 act as select here. Select, or the end of dialogSpriteA's
                // animation, opens the confirmation view, asks for a zone rebuild and starts with
                // the right button (confirmFlag false).
                if (key == 11 || key == 5
                        || key == 18
                        || centerDialogVisible && dialogSpriteA != null && dialogSpriteA.isDone()) {
                    centerDialogVisible = false;
                    dialogSpriteA = null;
                    resetInput();
                    forceRedraw = true;
                    canRespawn = true;
                    playSound(17);
                    confirmFlag = false;
                }

                // Slot 19 leaves the list. actionType 4 with hitCount 6 is the pair that
                // consumeInput turns into requestState(6), the main menu.
                switch (key) {
                    case 19: {
                        inputLocked = false;
                        actionType = 4;
                        hasOverlay = false;
                        optionsPanel = null;
                        hitCount = 6;

                        playSound(18);
                        break;
                    }
                }

                // Up slots 8 and 1 step to the previous entry.
                if (key == 8 || key == 1) {
                    // With exactly two entries (maxSelection 1) a move is only allowed from the
                    // matching end, and hasBoss flips. The pair therefore alternates instead of
                    // wrapping past itself.
                    if (maxSelection >= 2 || hasBoss) {
                        // Steps back with wraparound: with maxSelection 4 and livesLeft 0, (0 - 1
                        // + 5) % 5 = 4, the last entry.
                        livesLeft = (livesLeft - 1 + (maxSelection + 1)) % (maxSelection + 1);
                        startSound(1, 60, false);
                        hasBoss = !hasBoss;
                    }
                }

                // Down slots 14 and 2 step forward by the same rule, for example from 4 to (4 + 1
                // + 5) % 5 = 0.
                if (key == 14 || key == 2) {
                    if (maxSelection >= 2 || !hasBoss) {
                        livesLeft = (livesLeft + 1 + (maxSelection + 1)) % (maxSelection + 1);
                        startSound(1, 60, false);
                        hasBoss = !hasBoss;
                    }
                }

            } else {
                // In the confirmation view the left and right slots swap between the two buttons.
                // confirmFlag true is the left button at x 65, as page 2 paints it.
                if (key == 10 || key == 3 || key == 12 || key == 4) {
                    confirmFlag = !confirmFlag;
                    startSound(1, 60, false);
                }

                // Leaving, or select on the right button, advances backLayer's animation while
                // isJumping is set.
                if (key == 19 || (key == 11 || key == 5 || key == 18) && !confirmFlag) {
                    if (isJumping) {
                        backLayer.advance(animTick);
                    }
                }

                if (isSliding) {
                    ammoPanel.advance(animTick);
                }

                // Select on the right button, or the end of ammoPanel's animation, returns to the
                // list view and asks for a zone rebuild.
                if ((key == 11 || key == 5 || key == 18) && !confirmFlag
                        || isSliding && ammoPanel != null && ammoPanel.isDone()) {
                    forceRedraw = false;

                    isSliding = false;
                    ammoPanel = null;
                    canRespawn = true;

                    playSound(17);
                }

                // Select on the left button starts the entry. It sets actionType 1, hitCount 18
                // and activeMenu, loads the entry's GameState data and switches to screen 102.
                // Slot 19 returns to the list.
                switch (key) {
                    case 11:
                    case 5:
                    case 18:
                        if (!confirmFlag) {
                            break;
                        }
                        actionType = 1;
                        hitCount = 18;
                        activeMenu = defaultTiles;
                        inputLocked = true;

                        isJumping = false;
                        backLayer = null;

                        playSound(17);

                        // The entry id is enemyTable[livesLeft + musicVolume]. musicVolume is also
                        // the row index that page 2 highlights.
                        GameState.loadEntry(enemyTable[livesLeft + musicVolume], null, null);

                        setScreen(102);
                        break;
                    case 19:
                        forceRedraw = false;

                        canRespawn = true;
                        hasOverlay = false;
                        optionsPanel = null;

                        playSound(18);
                        break;
                }
            }

            handleTouch();
        }
        // Page 2 paints the background, then either the list or the confirmation panel.
        if (page == 2) {
            if (sprites[0] != null) {
                sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                sprites[0].drawFrame(graphics, 147, 120, 0, 0);
            }

            if (!forceRedraw) {
                setListTop(70);

                // Draws the previous, current and next entries (i = -1, 0, 1) in rows 50 pixels
                // apart, starting at y 95.
                for (int i = -1; i < 2; i++) {

                    // A single entry shows only the middle row.
                    if (maxSelection == 0 && i != 0) {
                        continue;
                    }

                    // With two entries, one outer row is hidden on the side that hasBoss picks, so
                    // the pair never shows twice on screen.
                    if (maxSelection == 1 && (hasBoss && i == 1 || !hasBoss && i == -1)) {
                        continue;
                    }

                    sprites[0].drawFrame(graphics, i == musicVolume ? 149 : 148, 14, 95 + (i + 1) * 50, 0);
                    // Entry names are text 287 onward. The index wraps as in the input code, so
                    // with maxSelection 4 and livesLeft 0 the row i = -1 shows enemyTable[4].
                    runSpriteAction(140, i == musicVolume ? 3 : 2,
                            lookupText(GameCanvas.enemyTable[(livesLeft + i + (maxSelection + 1)) % (maxSelection + 1)] + 287),
                            131, (i + 1) * 50 + 103, 17);
                    // The number beside each name is the entry index plus one.
                    runSpriteAction(141, i == musicVolume ? 2 : 0,
                            GameCanvas.enemyTable[(livesLeft + i + (maxSelection + 1)) % (maxSelection + 1)] + 1 + "",
                            29, (i + 1) * 50 + 108, 17);
                }

                // The up arrow shows when the list can move up, by the same rule page 1 uses for
                // slots 8 and 1. cursorPanel replaces it while isDying.
                if (maxSelection > 0 && (maxSelection >= 2 || hasBoss)) {
                    if (isDying && cursorPanel != null) {
                        cursorPanel.render();
                    } else {
                        leftSprite.render();
                    }
                }
                // The down arrow follows the down rule; dialogSpriteC replaces it while
                // isSpawning.
                if (maxSelection > 0 && (maxSelection >= 2 || !hasBoss)) {
                    if (isSpawning && dialogSpriteC != null) {
                        dialogSpriteC.render();
                    } else {
                        bottomLayer.render();
                    }
                }
            } else {
                // Confirmation view: two frames of sprite sheet 137 frame the panel.
                sprites[137].drawFrame(graphics, 14, 120, 60, 0);
                sprites[137].drawFrame(graphics, 15, 120, 170, 0);

                // The left button only appears for an entry whose GameState flag 0x4 is set.
                if ((GameState.getFlags(enemyTable[livesLeft + musicVolume]) & 0x4) != 0) {
                    if (confirmFlag) {
                        // Bit 0x200 of the clock flips every 512 ms, so the selected button blinks
                        // between two frames.
                        sprites[0].drawFrame(graphics, (System.currentTimeMillis() & 0x200) != 0 ? 151 : 150, 65, 190, 0);
                    } else {
                        sprites[0].drawFrame(graphics, 150, 65, 190, 0);
                    }

                    if (isJumping && backLayer != null) {
                        backLayer.render();
                    }
                }

                if (!confirmFlag) {
                    sprites[0].drawFrame(graphics, (System.currentTimeMillis() & 0x200) != 0 ? 153 : 152, 130, 190, 0);
                } else {
                    sprites[0].drawFrame(graphics, 152, 130, 190, 0);
                }

                if (isSliding && ammoPanel != null) {
                    ammoPanel.render();
                }

                // Details panel for the chosen entry.
                int mosuint = enemyTable[livesLeft + musicVolume];

                // Column 7 of the entry's itemData row picks a rating text, 106 + 2 * rating.
                int minLevel = Drawable2.itemData[mosuint][7];

                int lineSpacing = sprites[141].getLineHeight();

                // Text 4096 + 12 * id must be a decimal number. 4096 >> 11 is 2, so that text lies
                // in group 2, which must be loaded.
                int forceLevel = Integer.parseInt(lookupText(4096 + mosuint * 12));

                runSpriteAction(141, 1, lookupText(106 + (minLevel << 1)), 120, 160 - (lineSpacing << 1) - 50, 3);
                // Shown as two digits: 7 gives "07" and 23 gives "23". The ints are joined as
                // text, not added, because the left side is already a String.
                runSpriteAction(141, 0,
                        lookupText(122) + " " + lookupText(123) + (forceLevel < 10 ? 0 : forceLevel / 10 % 10)
                        + (forceLevel < 10 ? forceLevel : forceLevel % 10) + ":",
                        120, 110, 3);

                // The line gap is widened to 10 for the description, and resetSpacing restores it
                // afterwards.
                sprites[141].lineGap = 10;
                // The description is text forceLevel + 286, wrapped at 230 pixels.
                sprites[141].drawWrappedText(graphics, lookupText(forceLevel + 287 - 1),
                        sprites[141].wrapText(lookupText(forceLevel + 287 - 1), 230), 120,
                        160 + (lineSpacing << 1) - 50, 1000, 17);
                sprites[141].resetSpacing();
            }
        }
    }

    /**
     * Wrapped layout of displayText from SpriteSheet.wrapText. Element 0 is the line count, which
     * the about screen multiplies by the line height.
     */
    public static short[] textWidths;

    /**
     * Fills a full-width band starting at y with the current colour, so callers set the colour
     * first.
     */
    static final void paintText(int y, int height) {
        drawRegion2(graphics, 0, y, 240, height);
    }

    /**
     * The screen that was current when setScreen was last called.
     */
    public static int menuIndex;

    /**
     * Offset added to livesLeft to pick the chosen entry; this class only reads it.
     */
    static int musicVolume;

    public static TileMapRenderer ammoPanel;
    /**
     * Save-data-present flag, kept at byte 8 of the record. The main menu shows continue and asks
     * before a new game only when it is set.
     */
    public static boolean dataReady;

    /**
     * Screen requested by the last setScreen call. State 4 copies it into state when it is
     * non-zero.
     */
    public static int difficulty;
    static boolean menuReady;

    public static boolean isSliding;

    /**
     * Switches the in-game screen held in state. Screens 103, 105 and 106 are taken at once with
     * their own setup, 107 rebuilds the item list first, and 102 is taken directly. A request for
     * any other screen made from a screen outside 102, 103, 105 and 107 starts a fade-out
     * (currentLevel 202, alpha 0) and returns without changing state; isReady carries the fade on.
     */
    public static void setScreen(int screen) {
        // menuIndex keeps the screen being left, so the tests below can depend on where the
        // request came from.
        menuIndex = state;
        difficulty = screen;

        if (difficulty != 102) {
            if (difficulty == 103) {
                state = difficulty;

                // Screen 103 stops the focus actor and points it along GameActor.moveDir.
                focusActor.state = 0;
                focusActor.setDirection(GameActor.moveDir, 0);
                return;
            }

            if (difficulty == 106) {
                state = difficulty;

                // Screen 106 paints with sprites[0], which is loaded from pack /6 if it is
                // missing.
                if (sprites[0] == null) {
                    loadLevel("/6");
                    sprites[0] = loadFrames(0, 1, true, false);
                    closeLoad();
                }

                displayText = lookupText(456);
                textWidths = sprites[140].wrapText(displayText, 230);

                // Fully restores state from the in-memory record, then saves it back with hasPackB
                // set and dataReady cleared.
                loadSaveData(false, true, false);
                hasPackB = true;
                dataReady = false;
                saveGame(false);
                return;
            }

            if (difficulty == 105) {
                state = difficulty;
                return;
            }

            // Returning to 101 from 102 adds two zones at the top corners.
            if (difficulty == 101 && menuIndex == 102) {
                addWidget(0, 0, 50, 40, 201);
                addWidget(150, 0, 90, 50, 202);
            } else if (difficulty == 107) {
                loadSaveData(false, false, true);

                if (sprites[137] == null) {
                    loadLevel("/4");
                    sprites[137] = loadFrames(1, 1, true, false);
                    sprites[137].applyFlag(1, 0, 2);
                    closeLoad();
                }

                if (leftSprite == null) {
                    leftSprite = new TileMapRenderer(sprites[137], 0, 0);
                }
                if (bottomLayer == null) {
                    bottomLayer = new TileMapRenderer(sprites[137], 0, 0);
                }
                bottomLayer.selectFrame(1, -1);

                bottomLayer.setPosition(120, 260);

                leftSprite.selectFrame(0, -1);

                leftSprite.setPosition(120, 70);
                if (resumeFlag) {
                    clearWidgets();

                    addWidget(0, 0, 240, 320, 213);
                    addWidget(0, 0, 50, 40, 201);
                }
                // Builds shownItems from the 66 entries. The two alternatives below together
                // accept any entry whose flag 0x4 is clear, whatever bit 0x8 holds, and which also
                // has itemData column 7 below cameraX2.
                shownItems = new int[66];
                itemCount2 = 0;
                int i = 0;
                for (; i < 66; i++) {
                    if ((GameState.getFlags(i) & 0x8) == 0 && (GameState.getFlags(i) & 0x4) == 0
                            || (GameState.getFlags(i) & 0x8) == 8 && (GameState.getFlags(i) & 0x4) != 4) {
                        if (Drawable2.itemData[i][7] < cameraX2) {
                            shownItems[itemCount2] = i;
                            itemCount2++;
                        }
                    }
                }
                // Same bound rule as maxSelection. No items gives -1, which the check below lifts
                // back to 0 for itemCursor.
                maxItemCursor = itemCount2 > 0 && itemCount2 < 2 ? 0 : itemCount2 - 1;
                if (itemCursor > maxItemCursor) {
                    itemCursor = maxItemCursor;
                }

                if (itemCursor < 0) {
                    itemCursor = 0;
                }

                menuReady = true;
            } else if (menuIndex != 102 && menuIndex != 103 && menuIndex != 107 && menuIndex != 105) {
                currentLevel = 202;
                alphaLevel = 0;

                // Leaving 101 this way also sets exitPending, so isReady tears the level down once
                // the fade-out completes.
                if (menuIndex == 101) {
                    exitPending = true;
                }
                return;
            }
        }

        state = difficulty;
    }

    /**
     * Indices of the entries listed by paintScreen(page), coinsCollected of them.
     */
    static int[] enemyTable;
    static int livesLeft;
    /**
     * Current level number. It indexes levelPaths, animCodeTable and levelSpriteIds and is stored
     * at byte 11 of the save record. isReady treats a value above 6 as the end of the game.
     */
    public static int cameraX2;
    static boolean confirmFlag;
    static int maxSelection;
    public static boolean hasOverlay;
    /**
     * Fade alpha that isReady moves by 51 per tick, between 0 and 255.
     */
    static int alphaLevel;

    public static int cameraY;
    /**
     * Sprite sheets by id, 146 slots allocated in state 1. Loading steps, requestSprite and the
     * screens fill and drop its entries.
     */
    public static SpriteSheet[] sprites;
    static boolean hasBoss;

    /**
     * Returns the first index from position up to 70 whose flagTable entry is non-zero, or -1. A
     * position of 71 or more returns -1 at once.
     */
    private static int findNextFlag(int position) {
        while (position < 71) {
            if (flagTable[position] != 0) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Painter for the frame being drawn. drawFrame sets it before any paint message, and the
     * static draw helpers use it.
     */
    public static CanvasPainter graphics = null;

    /**
     * Sound setting chosen in state 3 and toggled in options. playSound, sendCommand and the
     * channel checks do nothing while it is false.
     */
    public static boolean soundOn;

    static GameScene activeScene;

    public static boolean isDying;
    /**
     * Number of entries collected in enemyTable.
     */
    static int coinsCollected;
    static boolean canRespawn;
    static byte[] countTable;
    /**
     * 71 flags, one per id that TileMapRenderer.hasSound is asked about. Step 39 sets 1 where it
     * returns false, and step 141 walks the non-zero entries through checkAllItems.
     */
    static byte[] flagTable;
    /**
     * Pending menu action that consumeInput reads: 1 requests the loading state, 4 requests state
     * hitCount, and anything else, such as the 2 set when a dialog opens, requests nothing.
     */
    public static int actionType;
    static int elapsedTicks;
    public static GameActor focusActor;
    /**
     * Main menu entry ids, copied into itemSlots when state 6 is entered.
     */
    private static int[] defaultTiles;
    /**
     * Set when a level is left through setScreen. isReady then tears the level down at the end of
     * the fade and clears it again.
     */
    public static boolean exitPending;

    // Intersects segment (x1, y1)-(x2, y2) with (x3, y3)-(x4, y4). Returns 1 and stores the rounded
    // crossing point in hitX/hitY, 0 when they don't meet, -1 when they are collinear.
    static int intersectSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Bounding-box rejection comes first. x2 becomes the larger x of the first segment and
        // minX the smaller one.
        long dxA = x2 - x1;
        long dxB = x3 - x4;
        int minX;
        if (dxA < 0L) {
            minX = x2;
            x2 = x1;
        } else {
            minX = x1;
        }
        // dxB > 0 means x3 > x4, so the second segment spans x4 to x3. The boxes miss when either
        // range lies wholly to one side of the other.
        if (dxB > 0L) {
            if (x2 < x4 || x3 < minX) {
                return 0;
            }
        } else if (x2 < x3 || x4 < minX) {
            return 0;
        }
        long dyA = y2 - y1;
        long dyB = y3 - y4;
        int minY;
        if (dyA < 0L) {
            minY = y2;
            y2 = y1;
        } else {
            minY = y1;
        }
        if (dyB > 0L) {
            if (y2 < y4 || y3 < minY) {
                return 0;
            }
        } else if (y2 < y3 || y4 < minY) {
            return 0;
        }
        // Parametric test: numA / denom is the position along the first segment and numB / denom
        // the position along the second. Both must lie in 0 to 1, which is checked without
        // division for either sign of denom.
        long dxStart = x1 - x3;
        long dyStart = y1 - y3;
        long numA = dyB * dxStart - dxB * dyStart;
        long denom = dxB * dyA - dyB * dxA;
        if (denom > 0L) {
            if (numA < 0L || numA > denom) {
                return 0;
            }
        } else if (numA > 0L || numA < denom) {
            return 0;
        }
        long numB = dxA * dyStart - dxStart * dyA;
        if (denom > 0L) {
            if (numB < 0L || numB > denom) {
                return 0;
            }
        } else if (numB > 0L || numB < denom) {
            return 0;
        }
        int result;
        // denom 0 here means both numerators were 0, so the segments are collinear and their boxes
        // overlap.
        if (denom == 0L) {
            result = -1;
        } else {
            long offsetX = dxA * numA;
            // Adds half of denom with the sign of the quotient, so the division rounds to nearest.
            // offsetX 6 over denom 4 gives (2 + 6) / 4 = 2 instead of 1, and -6 gives (-2 - 6) / 4
            // = -2.
            long roundX = sameSign(offsetX, denom) ? denom >> 1 : -denom >> 1;
            long startX = x1;
            hitX = (int) ((roundX + offsetX) / denom + startX);
            long offsetY = numA * dyA;
            long roundY = sameSign(offsetY, denom) ? denom >> 1 : -denom >> 1;
            long startY = y1;
            hitY = (int) ((roundY + offsetY) / denom + startY);
            result = 1;
        }
        return result;
    }

    // Writes value little-endian at offset and returns the offset after it.
    private static int putInt(byte[] bs, int offset, int value) {
        int pos1 = offset + 1;
        bs[offset] = (byte) value;
        int pos2 = pos1 + 1;
        bs[pos1] = (byte) (value >>> 8);
        int pos3 = pos2 + 1;
        bs[pos2] = (byte) (value >>> 16);
        bs[pos3] = (byte) (value >> 24);
        return pos3 + 1;
    }

    private static void setRGB(int r, int g, int b) {
        graphics.setColor(0xff000000 | r << 16 | g << 8 | b);
    }

    /**
     * Queues a GameScene touch zone built from the rectangle and id, and clears activeScene.
     */
    public static void addWidget(int x, int y, int width, int height, int id) {
        GameScene widget = new GameScene(x, y, width, height, id);
        eventQueue.addElement(widget);
        activeScene = null;
    }

    // Fills a rectangle with a gradient drawn line by line; direction 4 and 8 run horizontally,
    // 16 and 32 vertically.
    public static void fillGradient(int x, int y, int width, int height, int fromColor, int toColor, int direction) {
        // Each colour is split into 8-bit channels, which are stepped in 16.16 fixed point so the
        // fraction carries from line to line.
        int startR = fromColor >> 16 & 0xff;
        int startG = fromColor >> 8 & 0xff;
        int startB = fromColor & 0xff;
        int deltaR = (toColor >> 16 & 0xff) - startR;
        int deltaG = (toColor >> 8 & 0xff) - startG;
        int deltaB = (toColor & 0xff) - startB;
        int right = x + width - 1;
        int bottom = y + height - 1;
        int red = startR << 16;
        int green = startG << 16;
        int blue = startB << 16;
        if (direction == 4) {
            // span is one less than the width, so the far line is the last step. A width of 1
            // makes span 0, and the division then throws ArithmeticException.
            int span = right - x;
            // From 0 to 255 over 240 columns, stepR is (255 << 16) / 239 = 69923. After 239 steps
            // red is 16711597 >> 16 = 254, so truncation can leave the last line one short of
            // toColor.
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            // Direction 4 starts with fromColor at the right edge and moves left.
            for (; right >= x; right--) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(graphics, right, y, right, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        } else if (direction == 8) {
            int span = right - x;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            // Direction 8 starts with fromColor at the left edge and moves right.
            for (; x <= right; x++) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(graphics, x, y, x, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            // Direction 16 starts with fromColor at the bottom and moves up. drawBackground uses
            // it from black at the bottom to white at the top.
            for (; bottom >= y; bottom--) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(graphics, x, bottom, right, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            // Direction 32 runs from top to bottom. Any other direction value draws nothing.
            for (; y <= bottom; y++) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(graphics, x, y, right, y);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        }
    }

    public static void setStageInfo(int mode, int index, boolean flag) {
        stageIndex = index;
        stageMode = mode;
        stageFlag = flag;
    }

    static final void drawBox(CanvasPainter painter, int x, int y, int width, int height) {
        painter.drawRectOutline(x, y, width, height);
    }

    // Mode 1 forces false, mode 2 forces true, anything else keeps the value.
    private static final boolean applyToggle(boolean value, int mode) {
        if (mode == 1) {
            value = false;
        } else if (mode == 2) {
            value = true;
        }
        return value;
    }

    /**
     * Copies width × height pixels of image into SpriteSheet's shared buffer and draws them with
     * drawPixelArray, returning what that returns. The buffer must be large enough for the area.
     */
    static final int[] drawImagePixels(CanvasPainter painter, BitmapWrapper image, int x, int y, int width, int height,
            int flags, boolean alpha, boolean flip) {
        int[] pixels = SpriteSheet.obtainBuffer((int[]) null);
        image.readPixels(pixels, 0, width, 0, 0, width, height);
        return drawPixelArray(painter, pixels, x, y, width, height, flags, alpha, flip);
    }

    public static final String getText(int id) {
        return lookupText(id);
    }

    public static TileMapRenderer leftArrowAnim;
    public static TileMapRenderer rightArrowAnim;
    /**
     * Up to 1000 actors, of which entityCount are in use. loadEntities fills them in file order
     * and spawnEntity appends.
     */
    public static GameActor[] entities;
    public static TileMapRenderer creditsPanel;
    public static int selectedRow;
    public static int pendingLevel;
    public static int currentState;
    /**
     * In-memory copy of the save record; saveGame writes it and loadSaveData reads it.
     */
    static byte[] saveData;
    public static short[] animSeqA;
    /**
     * Frame counter per cinematic. runScript sets it to 0, countActive increments it while it is
     * non-negative and sets it to -2 when the script ends.
     */
    public static short[] animSeqB;
    /**
     * 0 shows text 105 and a title on the level loading screen; any other value shows text
     * loadingTip + 406.
     */
    public static int loadingTip;
    public static int cursor;
    public static int cursorRow;
    /**
     * Main menu cursor and scroll remembered when an entry is chosen, and restored when the menu
     * is entered again.
     */
    public static int savedCursor;
    public static int resumeScreen;
    /**
     * Step index into activeMenu on the loading screen, and scroll y on the about screen.
     */
    public static int deathCount;
    /**
     * Tick counter on the loading screen that wraps to 0 after 131. runSceneCommand uses it to
     * hold two steps of the level script.
     */
    public static int coinCount;
    public static int checksum;
    public static int ammoCount;
    public static int bossHealth;
    public static boolean inputEnabled;
    public static int offsetX3;
    public static int offsetY4;
    public static boolean pauseRequested;
    public static boolean fireEnabled;
    public static boolean busy;
    public static String currentLabel;
    public static boolean hasPackA;
    static boolean editorMode;
    public static boolean resumePending;
    public static int selectedChapter;
    public static int gravity;
    public static int menuEntry;
    public static int dropCount;
    public static int language;
    public static int dirtyFlag;
    public static boolean flagC;
    public static boolean fastMode;
    static int lastKey;
    public static boolean askLanguage;
    public static boolean isBoss;
    private static boolean isLocked;
    public static boolean inputLocked2;
    private static Display2 midletInfo;
    private static int noSelection = -1;
    private static String charsetName = "UTF-8";
    private static int[] mainMenu;
    private static int[] defaultOrder;
    private static int[] startMenu;
    private static int[] ammoStates;
    private static int[] healthStates;
    public static int[] counters;
    public static int[] itemSlots;
    static boolean refreshPending;
    public static long lastTouchTime;
    public static boolean flagT;
    public static boolean leftArrowActive;
    public static boolean rightArrowActive;
    public static boolean endingCredits;
    public static boolean resumeRequested;
    private static int animCounter;
    public static boolean editTens;
    static boolean bossDefeated;
    static int offsetDown;
    static int offsetUp;
    static int countA;
    static int countB;
    static int countC;
    static int countD;
    public static int dispLanguage;

    private void onStateMessage(int message) {
        try {
            int frameOffset = 3;
            int langIndex = 2;
            int toggled = 0;
            switch (currentState) {
                case 1: // allocates the tables and picks the language
                    if (message == 0) {
                        charsetName = "UTF-8";
                        sprites = new SpriteSheet[146];
                        entities = new GameActor[1000];
                        spriteLoadMode = new byte[146];
                        spriteLoadFlags = new short[146];
                        flagTable = new byte[71];
                        soundOn = false;
                        inputLocked2 = false;
                        if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" != "EN") {
                            if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "DE") {
                                langIndex = 1;
                            } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" != "FR") {
                                if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "IT") {
                                    langIndex = 3;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "ES") {
                                    langIndex = 4;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "BR") {
                                    langIndex = 5;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "PT") {
                                    langIndex = 6;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "JP") {
                                    langIndex = 7;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "CN") {
                                    langIndex = 8;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "KR") {
                                    langIndex = 9;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "RU") {
                                    langIndex = 10;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "PL") {
                                    langIndex = 12;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "TR") {
                                    langIndex = 11;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "CZ") {
                                    langIndex = 13;
                                } else if ("EN,DE,FR,IT,ES,BR,PT,TR,RU,PL" == "NL") {
                                    langIndex = 14;
                                } else {
                                    langIndex = 0;
                                }
                            }
                        } else {
                            langIndex = 0;
                        }
                        language = langIndex;
                    }
                    if (message == 1) {
                        requestState(2);
                    }
                    if (message == 4) {
                        inputLocked2 = false;
                    }
                    if (message == 5) {
                        inputLocked2 = true;
                    }
                    break;

                case 2: // splash screen while the resources load
                    if (message == 0) {
                        dispLanguage = language > 6 ? language - 3 : language;
                        sprites[dispLanguage + 114] = null;
                        sprites[124] = null;
                        loadLevel("/4");
                        sprites[135] = loadFrames(0, 1, true, true);
                        closeLoad();
                        loadSaveData(true, true, false);
                        isBoss = true;
                        dispLanguage = language > 6 ? language - 3 : language;
                    }
                    // Loading starts only once the splash has shown for 2000 ms.
                    if (message == 1 && stateTime > 2000) {
                        loadString(new StringBuffer("/").append(localeName(language)).toString(), 0);
                        loadLevel("/2");
                        sprites[141] = loadSprite(2, 4, true, false);
                        sprites[139] = loadSprite(0, 3, true, false);
                        sprites[140] = loadSprite(1, 7, false, false);
                        short[] frameData = (short[]) readObjectAt(3);
                        sprites[141].setFrames(frameData);
                        sprites[139].setFrames(frameData);
                        sprites[140].setFrames(frameData);
                        closeLoad();
                        loadLevel(new StringBuffer("/MULTIPACK_").append(localeName(language)).toString());
                        sprites[136] = loadSprite(0, 1, true, true);
                        closeLoad();
                        loadLevel("/4");
                        sprites[137] = loadSprite(1, 1, true, false);
                        sprites[137].applyFlag(1, 0, 2);
                        closeLoad();
                        loadLevel("/6");
                        if (sprites[124] == null) {
                            sprites[124] = loadSprite(dispLanguage + 124, 1, true, true);
                        }
                        if (sprites[0] == null) {
                            sprites[0] = loadSprite(0, 1, true, true);
                        }
                        if (sprites[74] == null) {
                            sprites[74] = loadSprite(74, 1, true, true);
                        }
                        dispLanguage = language > 6 ? language - 3 : language;
                        if (sprites[dispLanguage + 114] == null) {
                            sprites[dispLanguage + 114] = loadSprite(dispLanguage + 114, 1, true, true);
                        }
                        closeLoad();
                        if (backLayer == null) {
                            backLayer = new TileMapRenderer(sprites[0], 0, 0);
                        }
                        if (ammoPanel == null) {
                            ammoPanel = new TileMapRenderer(sprites[0], 0, 0);
                        }
                        if (askLanguage) {
                            requestState(13);
                            askLanguage = false;
                        } else {
                            requestState(3);
                        }
                    }
                    if (message == 2 && (isBoss || isLocked)) {
                        graphics.setColor(-16777216);
                        paintText(0, 320);
                        sprites[135].drawFrame(graphics, 0, 120, 160, 0);
                        isBoss = false;
                    }
                    if (message == 3) {
                        sprites[135] = null;
                    }
                    break;

                case 3: // asks whether sound should be on
                    if (message == 0) {
                        setStageInfo(-1, -1, false);
                        showDialog(28, 0, false);
                        busy = true;
                        dirtyFlag = 1;
                    }
                    if (message == 1) {
                        // dialogClosed is set once a dialog closes. dialogId is compared with the
                        // id passed to showDialog above (28), and selectedButton 0, the first
                        // choice, turns sound on; any other choice turns it off.
                        if (dialogClosed) {
                            dialogClosed = false;
                            if (dialogId == 28) {
                                if (selectedButton == 0) {
                                    soundOn = true;
                                } else {
                                    soundOn = false;
                                }
                            }
                        }
                        activeMenu = mainMenu;
                        busy = false;
                        requestState(4);
                        loadSaveData(true, false, false);
                        dropCount = GameState.checkpointDropCount;
                        gravity = GameState.checkpointGravity;
                    }
                    if (message == 2) {
                        graphics.setColor(0);
                        paintText(0, 320);
                    }
                    break;

                case 4: // loading screen
                    if (message == 0) {
                        coinCount = 0;
                        sprites[124] = null;
                        try {
                            if (pendingLevel != 3) {
                                Thread.sleep(600L);
                            }
                        } catch (Exception interrupted) {}
                        setStageInfo(-1, -1, false);
                        pauseRequested = false;
                        inputEnabled = true;
                        deathCount = 0;
                        checksum = activeMenu.length;
                        fireEnabled = false;
                        noSelection = 1;
                        currentLevel = 200;
                        alphaLevel = 255;
                        elapsedTicks = 0;
                        if (difficulty != 0) {
                            // state takes difficulty only when it is non-zero; 0 keeps the
                            // previous value.
                            state = difficulty;
                        }
                        dispLanguage = language > 6 ? language - 3 : language;
                        loadLevel("/6");
                        sprites[124] = loadSprite(dispLanguage + 124, 1, true, false);
                        if (sprites[1] == null) {
                            sprites[1] = loadSprite(1, 1, true, false);
                        }
                        offsetX3 = 0;
                        offsetY4 = 0;
                        closeLoad();
                        if (activeMenu == defaultOrder) {
                            if (loadingTip == 0) {
                                displayText = lookupText(105);
                            } else {
                                displayText = lookupText(loadingTip + 406);
                            }
                            textWidths = sprites[140].wrapText(displayText, 225);
                            deathCount = 0;
                            DialogBox.activeMask = 0;
                        }
                        savedCursor = 0;
                        selectedRow = 0;
                        resetSelection();
                        animCounter = 0;
                    }
                    if (message == 3) {
                        clearCellFlags();
                        noSelection = -1;
                        activeMenu = null;
                    }
                    if (message == 1) {
                        if (musicInterrupted()) {
                            resetSelection();
                        }
                        if (coinCount > 130) {
                            coinCount = 0;
                        } else {
                            coinCount++;
                        }
                        runSceneCommand();
                        if (inputEnabled && pauseRequested) {
                            requestState(hitCount);
                            inputEnabled = false;
                            hitCount = -1;
                        }
                    }
                    if (message == 2) {
                        setClip(graphics, 0, 0, 240, 320);
                        if (activeMenu == mainMenu) {
                            sprites[136].drawFrame(graphics, 0, 120, 160, 0);
                        } else if (sprites[124] != null) {
                            sprites[124].drawFrame(graphics, 1, 0, 0, 0);
                            sprites[124].drawFrame(graphics, 0, 0, 0, 0);
                        }
                        // length of the loading bar in pixels, out of 180
                        int barLength;
                        if (fireEnabled && bossHealth > 0) {
                            int nextStep = deathCount + 2 < checksum ? deathCount + 2 : checksum;
                            int stepStart = (deathCount + 1) * 180 / checksum;
                            barLength = nextStep * 180 / checksum;
                            int subStep = (barLength - stepStart) / bossHealth;
                            int stepBase = (deathCount + 1) * 180 / checksum;
                            int subLength = subStep * (ammoCount + 1) + stepBase;
                            if (subLength <= barLength) {
                                barLength = subLength;
                            }
                        } else {
                            barLength = (deathCount + 1) * 180 / checksum;
                        }
                        if (barLength >= 67 && barLength <= 90 || barLength == 166) {
                            animCounter++;
                        }
                        if (barLength > 180) {
                            barLength = 180;
                        }
                        int barFrame = barLength / 18;
                        int animFreq = barLength == 166 ? 25 : 10;
                        int animPhase = animCounter / animFreq % 4;
                        if (animPhase <= 3) {
                            frameOffset = animPhase;
                        }
                        if (animCounter >= 0) {
                            barFrame += frameOffset;
                        }
                        if (sprites[124] != null) {
                            if (activeMenu != mainMenu) {
                                sprites[124].drawFrame(graphics, barFrame + 9, 30, 270, 0);
                            } else {
                                sprites[124].drawFrame(graphics, barFrame + 9, 30, 307, 0);
                            }
                        }
                        if (barFrame == 16 && activeMenu == defaultOrder) {
                            setClip(graphics, 31, 0, barLength - 12, 320);
                            sprites[124].drawFrame(graphics, 24, 30, 307, 0);
                            setClip(graphics, 0, 0, 240, 320);
                        }
                        if (activeMenu == defaultOrder) {
                            if (loadingTip == 0) {
                                String title = lookupText(453);
                                sprites[141].setPalette(0);
                                sprites[141].jumpTo = 10;
                                sprites[141].drawWrappedText(graphics, title, sprites[141].wrapText(title, 190), 120, 23, 2, 17);
                                sprites[1].drawFrame(graphics, 0, 120, 65, 0);
                            }
                            sprites[140].setPalette(0);
                            sprites[140].jumpTo = 5;
                            textWidths = sprites[140].wrapText(displayText, 225);
                            sprites[140].drawWrappedText(graphics, displayText, textWidths, 120, 155, 1000, 3);
                        }
                        if (activeMenu != mainMenu) {
                            runSpriteAction(140, 0, lookupText(36), 121, 283, 17);
                            runSpriteAction(140, 2, lookupText(36), 120, 282, 17);
                        }
                    }
                    break;

                case 5: // title screen, waits for a key
                    if (message == 0) {
                        setStageInfo(-1, -1, false);
                        dirtyFlag = 1;
                        sprites[136] = null;
                        if (sprites[136] == null) {
                            loadLevel(new StringBuffer("/MULTIPACK_").append(localeName(language)).toString());
                            sprites[136] = loadSprite(0, 1, true, false);
                            closeLoad();
                        }
                        showScreen(0, true);
                    }
                    if (message == 1) {
                        int lastCell = getPressedKey();
                        if (lastCell == 5 || lastCell == 11) {
                            requestState(6);
                        }
                    }
                    if (message == 2) {
                        sprites[136].drawFrame(graphics, 0, 120, 160, 0);
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            runSpriteAction(140, 0, lookupText(38), 121, 209, 1);
                            runSpriteAction(140, 2, lookupText(38), 120, 208, 1);
                        }
                    }
                    break;

                case 6: // main menu
                    if (message == 0) {
                        resetPending();
                        cursor = -1;
                        sprites[136] = null;
                        sprites[138] = null;
                        loadSaveData(false, false, false);
                        loadLevel(new StringBuffer("/MULTIPACK_").append(localeName(language)).toString());
                        sprites[138] = loadSprite(1, 1, true, false);
                        closeLoad();
                        setSpriteFrames(0, defaultTiles, 3);
                        if (!dataReady) {
                            markItem(95, true);
                        }
                        if (!hasPackA) {
                            markItem(70, true);
                        }
                        markItem(122, true);
                        markItem(97, true);
                        setStageInfo(-1, 0, false);
                        dirtyFlag = 1;
                        isBoss = true;
                        showScreen(0, true);
                        coinsCollected = 0;
                        livesLeft = 0;
                        DialogBox.pathBuffer = null;
                        DialogBox.label = null;
                        DialogBox.sequenceB = null;
                        DialogBox.titleText = null;
                        cursor = savedCursor;
                        cursorRow = selectedRow;
                    }
                    if (message == 3) {
                        counters[0] = cursorRow;
                    }
                    if (message == 1) {
                        if (dialogClosed) {
                            dirtyFlag = 1;
                            if (dialogId == 39 && selectedButton == 0) {
                                // Yes ends the game, as the pause menu's quit dialog does.
                                runState = -1;
                                lastKey = -1;
                                break;
                            }
                            if (dialogId == 424 && selectedButton == 0) {
                                dataReady = false;
                                hasPackB = false;
                                resetGameState();
                                saveGame(false);
                                hitCount = 18;
                                activeMenu = defaultOrder;
                                requestState(4);
                                flagC = false;
                            }
                        } else {
                            commitPosition();
                            if (leftSprite != null) {
                                leftSprite.setPosition(120, 177);
                                leftSprite.advance(animTick);
                            }
                            if (bottomLayer != null) {
                                bottomLayer.setPosition(120, 305);
                                bottomLayer.advance(animTick);
                            }
                            int lastCell = getPressedKey();
                            if (cursor >= 0 && (lastCell == 18 || lastCell == 11 || lastCell == 5)) {
                                if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 64) {
                                    if (dataReady) {
                                        actionType = 2;
                                        counters[0] = cursorRow;
                                        showDialog(424, 1, true);
                                    } else {
                                        actionType = 1;
                                        hitCount = 18;
                                        activeMenu = defaultOrder;
                                        flagC = false;
                                        resetGameState();
                                        dataReady = false;
                                        hasPackB = false;
                                        saveGame(false);
                                    }
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 95) {
                                    actionType = 1;
                                    hitCount = 18;
                                    activeMenu = defaultOrder;
                                    flagC = false;
                                    resetGameState();
                                    editorMode = true;
                                    loadSaveData(false, true, false);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 122) {
                                    actionType = 4;
                                    hitCount = 11;
                                    fastMode = false;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 97) {
                                    actionType = 4;
                                    hitCount = 8;
                                    fastMode = true;
                                    flagC = false;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 70) {
                                    actionType = 4;
                                    hitCount = 12;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 78) {
                                    actionType = 4;
                                    hitCount = 10;
                                    inputLocked2 = false;
                                    counters[2] = 0;
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 83) {
                                    actionType = 2;
                                    counters[0] = cursorRow;
                                    showDialog(39, 1, true);
                                }
                                savedCursor = cursor;
                                selectedRow = cursorRow;
                                playSound(17);
                            }
                        }
                        consumeInput();
                    }
                    if (message == 2) {
                        if (dialogClosed) {
                            dialogClosed = false;
                            break;
                        }
                        if (!isBoss && !isLocked) {
                            break;
                        }
                        drawBackground(graphics);
                        if (!busy) {
                            drawMenu();
                            setClip(graphics, 0, 0, 240, 320);
                        }
                    }
                    break;

                case 8:
                    handleScreen(message);
                    break;

                case 9:
                    if (message == 0) {
                        if (sprites[0] == null) {
                            loadLevel("/6");
                            sprites[0] = loadSprite(0, 1, true, false);
                            closeLoad();
                        }
                        setStageInfo(2, 0, false);
                        dirtyFlag = 1;
                        isBoss = true;
                    }
                    if (message == 1) {
                        if (getPressedKey() != 19) {
                            if (flagT) {}
                        } else {
                            actionType = 4;
                            hitCount = 6;
                        }
                        consumeInput();
                    }
                    if (message == 2 && (isBoss || isLocked)) {
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                            drawTitle(70);
                        }
                        sprites[0].drawFrame(graphics, 171, 12, 100, 0);
                        runSpriteAction(141, 2, lookupText(66), 50, 123, 3);
                        if (dataReady) {
                            runSpriteAction(140, 0, lookupText((saveData[11] << 1) + 106), 115, 123, 3);
                            runSpriteAction(140, 0, lookupText(68), 200, 115, 3);
                            runSpriteAction(140, 0, new StringBuffer().append(dropCount).append("/").append(gravity).toString(), 200, 128, 3);
                        }
                        isBoss = false;
                    }
                    break;

                case 10: // options
                    if (message == 0) {
                        setSpriteFrames(2, healthStates, 5);
                        if (!dataReady && !hasPackA) {
                            markItem(86, false);
                        }
                        setStageInfo(2, 0, false);
                        dirtyFlag = 1;
                        if (optionsPanel == null) {
                            optionsPanel = new TileMapRenderer(sprites[137], 0, 0);
                        }
                        isBoss = true;
                        showScreen(0, true);
                    }
                    if (message == 3) {
                        counters[2] = cursor;
                    }
                    if (message == 1) {
                        if (bossDefeated) {
                            creditsPanel.advance(animTick);
                            if (getPressedKey() == 11 || getPressedKey() == 5) {
                                onStateMessage(0);
                                bossDefeated = false;
                                creditsPanel = null;
                                clearCellFlags();
                            }
                        } else if (dialogClosed) {
                            dialogClosed = false;
                            dirtyFlag = 1;
                            if (dialogId == 89 && selectedButton == 0) {
                                saveData = null;
                                initState();
                                bossDefeated = true;
                                (creditsPanel = new TileMapRenderer(sprites[0], 0, 0)).selectFrame(32, -1);
                                creditsPanel.setPosition(205, 177);
                                clearEvents();
                                setStageInfo(-1, -1, false);
                                isBoss = true;
                                flagT = false;
                            }
                        } else {
                            commitPosition();
                            // skip entries whose top bit marks them as not selectable
                            if ((itemSlots[cursor] & 0x80000000) == Integer.MIN_VALUE) {
                                if (!isCounted(8) && !isCounted(1)) {
                                    cursor++;
                                } else {
                                    cursor--;
                                }
                            }
                            if (leftSprite != null) {
                                leftSprite.setPosition(120, 60);
                                leftSprite.advance(animTick);
                            }
                            if (bottomLayer != null) {
                                bottomLayer.setPosition(120, 305);
                                bottomLayer.advance(animTick);
                            }
                            int lastCell = getPressedKey();
                            if (hasOverlay) {
                                optionsPanel.advance(animTick);
                            }
                            if (cursor >= 0 && (lastCell == 18 || lastCell == 11 || lastCell == 5)) {
                                if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 86) {
                                    actionType = 2;
                                    showDialog(89, 1, true);
                                    playSound(17);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 29) {
                                    if (!soundOn) {
                                        toggled = 1;
                                    }
                                    soundOn = toggled != 0;
                                    if (toggled != 0) {
                                        showScreen(0, true);
                                    } else {
                                        resetSelection();
                                    }
                                    resetPending();
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 79) {
                                    actionType = 4;
                                    hitCount = 20;
                                    playSound(17);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 81) {
                                    actionType = 4;
                                    hitCount = 19;
                                    endingCredits = false;
                                    playSound(17);
                                } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 9) {
                                    counters[6] = readOffsetX(language);
                                    actionType = 4;
                                    hitCount = 13;
                                }
                            } else if (lastCell == 19) {
                                hasOverlay = false;
                                optionsPanel = null;
                                actionType = 4;
                                hitCount = 6;
                                playSound(18);
                            }
                        }
                        consumeInput();
                    }
                    if (message == 2 && (isBoss || isLocked)) {
                        if (bossDefeated) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                            sprites[0].drawFrame(graphics, 194, 120, 160, 0);
                            runSpriteAction(141, 0, lookupText(90), 120, 160, 17);
                            sprites[137].drawFrame(graphics, 14, 120, 160 - offsetDown, 0);
                            sprites[137].drawFrame(graphics, 15, 120, offsetUp + 160, 0);
                            creditsPanel.render();
                            break;
                        }
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                            drawTitle(78);
                        }
                        drawMenu();
                        setClip(graphics, 0, 0, 240, 320);
                    }
                    break;

                case 11: // chapter select, tens and units edited separately
                    if (message == 0) {
                        setStageInfo(2, 0, false);
                        clearEvents();
                        addWidget(0, 280, 67, 40, 202);
                        addWidget(173, 280, 67, 40, 201);
                        addWidget(175, 35, 37, 37, 0);
                        addWidget(220, 35, 37, 37, 1);
                        addWidget(175, 85, 37, 37, 2);
                        addWidget(220, 85, 37, 37, 3);
                        dirtyFlag = 1;
                        isBoss = true;
                        selectedChapter = 1;
                        editTens = true;
                    }
                    if (message == 1) {
                        int lastCell = getPressedKey();
                        if (lastCell == 10 || lastCell == 3 || lastCell == 12 || lastCell == 4) {
                            editTens = !editTens ? true : toggled != 0;
                        }
                        if (lastCell == 8 || lastCell == 1) {
                            if (editTens) {
                                if ((selectedChapter - 1) / 10 < 6) {
                                    selectedChapter += 10;
                                }
                            } else if (selectedChapter - 1 < 65) {
                                selectedChapter++;
                            }
                        }
                        if (lastCell == 14 || lastCell == 2) {
                            if (editTens) {
                                if (selectedChapter / 10 > 0) {
                                    selectedChapter -= 10;
                                }
                            } else if (selectedChapter - 1 > 0) {
                                selectedChapter--;
                            }
                        }
                        if (lastCell != 18 && lastCell != 11 && lastCell != 5) {
                            if (lastCell == 19) {
                                actionType = 4;
                                hitCount = 6;
                            }
                        } else {
                            actionType = 1;
                            hitCount = 18;
                            activeMenu = startMenu;
                            GameCanvas.startChapter(selectedChapter - 1, null, null);
                            prepareLevel(102);
                        }
                        consumeInput();
                    }
                    if (message == 2) {
                        drawBackground(graphics);
                        sprites[141].drawText(graphics, lookupText(122), 120, 40, 3);
                        if (editTens) {
                            drawSprite(125, 70, 120, 80, 130, 80);
                            drawSprite(125, 132, 120, 122, 130, 122);
                        } else {
                            drawSprite(153, 70, 148, 80, 158, 80);
                            drawSprite(153, 132, 148, 122, 158, 122);
                        }
                        sprites[141].drawText(graphics,
                                new StringBuffer().append(lookupText(123)).append("  ").append(selectedChapter / 10).append("   ")
                                .append(selectedChapter % 10).toString(), 120, 106, 3);
                        sprites[141].drawText(graphics, lookupText(selectedChapter - 1 + 287), 120, 213, 3);
                        setClip(graphics, 0, 0, 240, 320);
                    }
                    break;

                case 12:
                    onExtrasMessage(message);
                    break;

                case 13:
                    onLanguageMessage(message);
                    break;

                case 14:
                case 17:
                    break;

                case 15: // pause menu
                    if (message == 0) {
                        setSpriteFrames(3, ammoStates, 4);
                        setStageInfo(-1, 0, false);
                        if (menuEntry == 1) {
                            cursor = 1;
                        } else {
                            cursor = 0;
                        }
                        menuEntry = 0;
                        dirtyFlag = 1;
                        isBoss = true;
                    }
                    if (message == 3) {
                        // On leaving, the cursor goes to counters[3] and GameCanvas.optionsChanged
                        // is raised.
                        counters[3] = cursor;
                        GameCanvas.optionsChanged = true;
                    }
                    if (message == 1) {
                        if (musicInterrupted()) {
                            resetSelection();
                        }
                        if (dialogClosed) {
                            dirtyFlag = 1;
                            break;
                        }
                        commitPosition();
                        if (leftSprite != null) {
                            leftSprite.setPosition(120, 60);
                            leftSprite.advance(animTick);
                        }
                        if (bottomLayer != null) {
                            bottomLayer.setPosition(120, 305);
                            bottomLayer.advance(animTick);
                        }
                        int lastCell = getPressedKey();
                        if (cursor >= 0 && (lastCell == 18 || lastCell == 11 || lastCell == 5)) {
                            if (actionType == 4) {
                                break;
                            }
                            playSound(17);
                            if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 96) {
                                resumeRequested = true;
                                actionType = 4;
                                hitCount = 18;
                                if (resumePending) {
                                    showScreen(resumeScreen, true);
                                }
                            } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 78) {
                                actionType = 4;
                                hitCount = 16;
                            } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 61) {
                                actionType = 2;
                                inputLocked2 = false;
                                showDialog(98, 1, true);
                            } else if ((itemSlots[cursor + cursorRow] & 0xfffffff) == 83) {
                                actionType = 2;
                                inputLocked2 = false;
                                showDialog(39, 1, true);
                            }
                        }
                        consumeInput();
                    }
                    if (message == 2) {
                        if (dialogClosed) {
                            dialogClosed = false;
                            break;
                        }
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                        }
                        if (!busy) {
                            if (sprites[0] != null) {
                                drawTitle(94);
                            }
                            drawMenu();
                            setClip(graphics, 0, 0, 240, 320);
                        }
                    }
                    if (message == 4) {
                        inputLocked2 = false;
                    }
                    if (message == 5) {
                        inputLocked2 = true;
                    }
                    break;

                case 16:
                    onIngameOptionsMessage(message);
                    break;

                case 18:
                    onGameMessage(message);
                    break;

                case 19: // about screen with scrolling text
                    if (message == 0) {
                        if (endingCredits) {
                            setStageInfo(-1, 4, false);
                        } else {
                            setStageInfo(2, -1, false);
                        }
                        sprites[124] = null;
                        clearEvents();
                        addWidget(0, 0, 240, 320, 213);
                        if (endingCredits) {
                            addWidget(175, 281, 67, 40, 303);
                        } else {
                            addWidget(0, 280, 67, 40, 202);
                        }
                        if (sprites[74] == null) {
                            loadLevel("/6");
                            sprites[74] = loadSprite(74, 1, true, true);
                            closeLoad();
                        }
                        displayText = formatArgument(displayText = lookupText(104), midletInfo.getAppProperty("MIDlet-Version"));
                        textWidths = sprites[140].wrapText(displayText, 210);
                        deathCount = 290;
                        dispLanguage = language > 6 ? language - 3 : language;
                    }
                    if (message == 3) {
                        endingCredits = false;
                        sprites[124] = null;
                    }
                    if (message == 1) {
                        int lastCell = getPressedKey();
                        textWidths = sprites[140].wrapText(displayText, 210);
                        if (GameCanvas.overlayActive) {
                            GameCanvas.overlayAnim.advance(animTick);
                        }
                        if (hasOverlay) {
                            optionsPanel.advance(animTick);
                        }
                        int scrollSpeed;
                        if (!endingCredits && lastCell == 19) {
                            hasOverlay = false;
                            optionsPanel = null;
                            playSound(18);
                            if (pendingLevel == 10) {
                                requestState(10);
                                scrollSpeed = 3;
                            } else {
                                requestState(6);
                                scrollSpeed = 3;
                            }
                        } else if (endingCredits && lastCell == 18) {
                            GameCanvas.overlayActive = false;
                            GameCanvas.overlayAnim = null;
                            if (pendingLevel == 18) {
                                endingCredits = false;
                                requestState(6);
                                scrollSpeed = 3;
                            } else {
                                scrollSpeed = 3;
                            }
                        } else if (isFastScroll()) {
                            scrollSpeed = 6;
                        } else {
                            scrollSpeed = 3;
                        }
                        if (deathCount + 240 + textWidths[0] * sprites[140].getLineHeight() > 0) {
                            deathCount -= scrollSpeed;
                        } else {
                            deathCount = 290;
                            if (pendingLevel == 18) {
                                requestState(6);
                            }
                        }
                    }
                    if (message == 2) {
                        graphics.setColor(0);
                        paintText(0, 320);
                        sprites[141].drawText(graphics, lookupText(81), 120, 20, 3);
                        setClip(graphics, 0, 30, 240, 260);
                        sprites[140].setPalette(0);
                        sprites[140].drawWrappedText(graphics, displayText, textWidths, 120, deathCount, 999, 17);
                        setClip(graphics, 0, 0, 240, 320);
                        if (isFastScroll()) {
                            sprites[137].drawFrame(graphics, 5, 120, ((System.currentTimeMillis() & 0x200L) == 0L ? 2 : toggled) + 300, 0);
                            break;
                        }
                        sprites[137].drawFrame(graphics, 4, 120, ((System.currentTimeMillis() & 0x200L) == 0L ? 2 : toggled) + 300, 0);
                    }
                    break;

                case 20: // help pages
                    if (message == 0) {
                        countC = 437;
                        countD = 450;
                        countB = 450 - countC + 1 + 2;
                        setStageInfo(2, -1, false);
                        clearEvents();
                        addWidget(0, 0, 240, 320, 213);
                        addWidget(0, 280, 67, 40, 202);
                        addWidget(25, 100, 75, 45, 205);
                        addWidget(345, 100, 75, 45, 206);
                        countA = 0;
                        sprites[140].clearEvents();
                        if (sprites[74] == null || sprites[76] == null) {
                            loadLevel("/6");
                            if (sprites[74] == null) {
                                sprites[74] = loadSprite(74, 1, true, true);
                            }
                            if (sprites[76] == null) {
                                sprites[76] = loadSprite(76, 1, false, false);
                            }
                            closeLoad();
                        }
                    }
                    if (message == 1) {
                        int lastCell = getPressedKey();
                        if (hasOverlay) {
                            optionsPanel.advance(animTick);
                        }
                        if (leftArrowActive && leftArrowAnim != null) {
                            leftArrowAnim.advance(animTick);
                        }
                        if (rightArrowActive && rightArrowAnim != null) {
                            rightArrowAnim.advance(animTick);
                        }
                        if (lastCell == 19) {
                            hasOverlay = false;
                            optionsPanel = null;
                            playSound(18);
                            requestState(pendingLevel == 10 ? 10 : 16);
                            currentLabel = null;
                            if (pendingLevel == 16) {
                                menuEntry = 2;
                            }
                        }
                        if (lastCell == 10 || lastCell == 3) {
                            if (--countA < 0) {
                                countA = countB - 1;
                            }
                            leftArrowActive = false;
                            leftArrowAnim = null;
                            playSound(60);
                        }
                        if (lastCell == 12 || lastCell == 4) {
                            if (++countA > countB - 1) {
                                countA = 0;
                            }
                            resetPending();
                            rightArrowActive = false;
                            rightArrowAnim = null;
                            playSound(60);
                        }
                    }
                    if (message == 2) {
                        graphics.setColor(0);
                        paintText(0, 320);
                        if (sprites[0] != null) {
                            sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                        }
                        int titleWidth = sprites[0].getFrameWidth(162);
                        sprites[0].drawFrame(graphics, 162, 240 - titleWidth >> 1, 0, 0);
                        sprites[141].drawText(graphics, lookupText(79), 120, 25, 3);
                        int textId = countC + countA;
                        int page = countA + 1;
                        if (textId == countD + 1) {
                            textId = 148;
                        } else if (textId == countD + 2) {
                            textId = 149;
                        }
                        currentLabel = lookupText(textId);
                        textWidths = sprites[140].wrapText(currentLabel, 180);
                        sprites[140].setPalette(0);
                        if (page > 14) {
                            sprites[140].drawWrappedText(graphics, currentLabel, textWidths, 30, 118, 999, 6);
                        } else {
                            sprites[140].drawWrappedText(graphics, currentLabel, textWidths, 30, 170, 999, 6);
                        }
                        if (page == 11) {
                            sprites[0].drawFrame(graphics, 31, 120, 76, 0);
                        }
                        if (page == 12) {
                            sprites[74].drawFrame(graphics, 91, 90, 71, 0);
                        }
                        if (page == -1) {
                            sprites[74].drawFrame(graphics, 18, 120, 106, 0);
                        }
                        if (page == -1) {
                            sprites[74].drawFrame(graphics, 20, 120, 106, 0);
                        }
                        if (page == 14) {
                            sprites[74].drawFrame(graphics, 81, 72, 76, 0);
                        }
                        if (page > 14) {
                            int imageFrame = page - 15 + 37;
                            int imageWidth = sprites[76].getFrameWidth(imageFrame);
                            sprites[76].drawFrame(graphics, imageFrame, 41 - (imageWidth >> 1) + 183, 240, 0);
                        }
                        sprites[140].setPalette(1);
                        sprites[140].drawText(graphics, new StringBuffer().append(countA + 1).append("/").append(countB).toString(), 120, 300, 17);
                        int arrowShift;
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            arrowShift = 2;
                        } else {
                            arrowShift = 0;
                        }
                        sprites[137].drawFrame(graphics, 20, 18 - arrowShift, 160, 0);
                        sprites[137].drawFrame(graphics, 18, arrowShift + 222, 160, 0);
                    }
                    break;

                default:
                    {
                        new StringBuffer("State [").append(currentState).append("] is undefined. Message sent was: ").append(message);
                        break;
                    }
            }
            if (message == 1) {
                if (findLastFlaggedCell() != -1) {
                    lastTouchTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - lastTouchTime > 1500L) {
                    lastTouchTime = 0L;
                }
            }
        } catch (Exception e) {
            new StringBuffer("Exception from StateMachine messageID[").append(message).append("] and stateID[").append(currentState)
                    .append("]");
        }
    }

    public static int cameraX;
    public static GameActor     cameraEntity;
    public static GameActor     targetEntity;
    public static TileMapRenderer menuPanel;
    public static TileMapRenderer pausePanel;
    public static TileMapRenderer popup;
    public static TileMapRenderer healthPanel;
    public static TileMapRenderer outroPanel;
    public static TileMapRenderer hintPanel;

    public static int selectedMenu;
    private static String   localeEN = "EN";
    private static String   localeDE = "DE";
    private static String   localeFR = "FR";
    private static String   localeIT = "IT";
    private static String   localeES = "ES";
    private static String   localeBR = "BR";
    private static String   localePT = "PT";
    private static String   localeJP = "JP";
    private static String   localeCN = "CN";
    private static String   localeKR = "KR";
    private static String   localeRU = "RU";
    private static String   localeTR = "TR";
    private static String   localePL = "PL";
    private static String   localeCZ = "CZ";
    private static String   localeNL = "NL";

	private static byte[][] levelData;
	private static int[][] scriptOffsets;
    public static byte[] entryStates; // per-script state flags
	private static byte[] levelBytes;
	
    private static String[] levelPaths;
            
    public static int currentTrack;
    
    public static int stepCount;
	public static int tickCount;
	
    public static int inputLock;
    
    public static int enemyCount;
	
	public static int dragState;
	
	public static boolean  allowSkip;
	public static boolean  hasSave;
	
    public static boolean  endOfLevel;
	
	public static boolean  dragReleased;
	public static boolean  dragLocked;
	
    private static int resourceMode;
    private static int loadCount;
    private static int bytesRead = 0;

	
	public static byte[][][] cinematicData;
    private static int maxX;
    private static int cursorX;
	static boolean isFrozen;	
	
    private static InputStream currentStream;
    private static byte[][] resourceBlocks;
    static String[][] strings; // cached texts per group, when loaded

    private static int inputFlags;
    private static int[][] colorTable;
    private static int fadeStep;
    public static int lastIndex;
    static byte[][] animCodeTable;
    static byte[] levelSpriteIds;
    static int offsetXTiles;

    public static void startThread() {
         TileMapRenderer.stopChannel(0);
         TileMapRenderer.stopChannel(1);
    }

    public static int getIndex() {
        return  offsetX3 + offsetXTiles;

    }

    private static void sortEntities(int lower) {
    	GameActor temp;
    	
        for (int i = lower; i < enemyCount - 1; i++) {
            for (int j = i; j < enemyCount; j++) {
                if (entities[i].targetX > entities[j].targetX) {
                    temp = entities[i];
                    entities[i] = entities[j];
                    entities[j] = temp;
                }
            }
        }
        cameraX = entities[enemyCount - 1].targetX - enemyCount + 1;
    }

	private static void runScript(int index) {
		int i, type, size;
		byte[][] script = cinematicData[index];
		
		animSeqB[index] = 0;
		
		entryStates[index] |= 1;		
		
		allowSkip = true;
		dragState = 1;
		focusActor.cursorIndex = 0;
		
		for (i = 0; i < script.length; i++) {
			size = 4;
			switch (script[i][0]) {
			case 1:
				dragLocked = true;
				break;
			case 2:
				findEntityById(readShort(script[i], 2)).flags |= 0x200;
				size = 6;
				break;
			case 3:
				type = readShort(script[i], 2);
				
				if ((entryStates[index] & 2) == 0) {
					if (type >= sprites.length || sprites[type] == null) {
						new StringBuffer("Error, can not find sprite id: ").append(type);
					}										
					writeShort(script[i], 2,  (short)((GameActor) null).targetX);
				}
				size = 6;
				break;
			}			
			writeShort(script[i], script[i].length - 2, (short)size);
		}		
	}

	private static void handleMenu(int phase) {
        if (phase == 0) {
        	cursor = 0;
            setStageInfo(2,0,false);
            dirtyFlag = 1;
            isBoss = true;    
            saveData = null;
            initState();
        }
        
        if (phase == 3) {
        	counters[2] = cursor;
		}        
        
        if (phase == 1) {
            int key = getPressedKey();
                  
            if (key == 8 || key == 1) {
            	cursor = (cursor - 1 + levelPaths.length) % levelPaths.length;
            }
            if (key == 14 || key == 2) {
            	cursor = (cursor+ 1) % levelPaths.length;
            }
            if (key == 18 || key == 11 || key == 5) {
                if (cursor >= 0) {
                    cameraX2 = cursor;
                    state = 101;
                    clearEntities();
                    releaseResources();
                    offsetX3 = 0;
                    offsetY4 = 0;
                    activeMenu = defaultOrder;
                    hitCount = 18;
                    requestState(4);
                }           
            }
            
            if (key == 19) {
                actionType = 4;
                hitCount = 6;           
            }
            
            refreshHud();
        }              
        
        if (phase == 2) {
        	int topY, baseY, level, groupH;     
        	
            drawBackground(graphics);
            
            setClip(graphics, 0, 0, 240, 320);
            
            sprites[141].drawText(graphics, lookupText(78), 120, 40, 17);

            groupH = 17; baseY = 180;
            topY = baseY - levelPaths.length * groupH;		
                        
            sprites[141].setFrame(0);

            for (level = 0; level < levelPaths.length; level++) {
                if (level == cursor) {
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(80, level * 35 + topY, 80, 20);
                }
                String label = new StringBuffer().append(lookupText(46)).append(level+1).toString().toUpperCase();
                sprites[141].drawText(graphics, label, 120, level * 35 + topY, 17);
            }        

            isBoss = false;            
        }
    }

	public static SpriteSheet loadSprite(int id, int layer, boolean palette, boolean track) {
		return loadFrames(id, layer, palette, track);
	}

    private static Object readValue(InputStream in) {
        int n;
        int h;
        int type;
        int extra;
        Object o;

        try {
            // header: low 3 bits give the element kind, bit 3 a 16-bit length, the upper bits the stored width
            h = readByte(in);

            type = h >> 4;
            extra = h & 7;
            n = (h & 8) != 0 ? readUnsignedShort(in) : readByte(in);

            switch (extra) {
            case 2:
                int[] ints = null;
                ints = new int[n];
                o = ints;

                if (type == 0) {
                    for (int i = 0; i < n; i++) {
                        ints[i] = (byte)readByte(in);
                    }
                } else if (type == 1) {
                    for (int i = 0; i < n; i++) {
                        ints[i] = (short)readUnsignedShort(in);
                    }
                } else {
                    for (int i = 0; i < n; i++) {
                        ints[i] = readInt(in);
                    }
                }
                break;
            case 1:
                short[] shorts = null;
                shorts = new short[n];
                o = shorts;

                if (type == 0) {
                    for (int i = 0; i < n; i++) {
                        shorts[i] = (byte)readByte(in);
                    }
                } else {
                    for (int i = 0; i < n; i++) {
                        shorts[i] = (short)readUnsignedShort(in);
                    }
                }
                break;
            case 0:
                byte[] bytes = null;
                bytes = new byte[n];
                o = bytes;

                for (int i = 0; i < n; i++) {
                    bytes[i] = (byte)readByte(in);
                }
                break;
            default:
                Object[] objects = null;
                switch (extra & 3) {
                default:
                    objects = (type == 2) ? ((Object[])new int[n][]) : (Object[])new int[n][][];
                    break;
                case 1:
                    objects = (type == 2) ? ((Object[])new short[n][]) : (Object[])new short[n][][];
                    break;
                case 0:
                    objects = (type == 2) ? ((Object[])new byte[n][]) : (Object[])new byte[n][][];
                    break;
                }
                o = objects;

                for (int i = 0; i < n; i++) {
                    objects[i] = readValue(in);
                }
            }
        } catch (Exception ex) {
            o = null;
        }

        return o;
    }

    private static String decodeUtf8(byte[] bytes, int off, int len) {
        char[] buf = new char[len];
        int i = 0, end = off + len;

        while (off < end) {
            if ((bytes[off] & 0x80) == 0) {
                buf[i] = (char) bytes[off];
                off++;
                i++;
            } else {
                if ((bytes[off] & 0xe0) == 0xe0 && off + 2 < end
                        && (bytes[off + 1] & 0xc0) == 0x80
                        && (bytes[off + 2] & 0xc0) == 0x80) {
                    buf[i] = (char) (((bytes[off] & 0xf) << 12)
                            | ((bytes[off + 1] & 0x3f) << 6) | (bytes[off + 2] & 0x3f));
                    off += 3;
                    i++;
                } else if ((bytes[off] & 0xc0) == 0xc0 && off + 1 < end
                        && (bytes[off + 1] & 0xc0) == 0x80) {
                    buf[i] = (char) (((bytes[off] & 0x1f) << 6) | (bytes[off + 1] & 0x3f));
                    off += 2;
                    i++;
                } else {
                    return "";
                }
            }
        }
        return new String(buf, 0, i);
    }

    static final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public static void sendCommand(int channel, int cmd, boolean loop) {
	    if (soundOn) {
	        try {
	            if (inputLock >= 3 && inputLock <= 7) {
	              if (isChannelBusy()) {
	                  return;
	              }
	          }
	
	          inputLock = cmd;
	
	          if (cmd != 0 && inputLock != 2 && (inputLock < 10 || inputLock > 14)) {
	              if (channel == 0) {
	                  currentTrack = -1;
	              }              
	          } else {
	              currentTrack = cmd;
	          }
	
	          if (channel == 1) {
	              if (TileMapRenderer.isChannelPlaying(channel)) {
	                  return;
	              }
	              TileMapRenderer.stopChannel(channel);
	          } else {
	              Thread.sleep(10);
	          }
	
	          TileMapRenderer.queuePlay(channel, cmd, loop ? 0 : 1);
	        } catch (Exception ign) {
	      }
	    }
    }

	static final void drawLine(CanvasPainter g, int x, int y, int x2, int y2) {
        g.drawLine(x, y, x2, y2);
    }

    private static final void drawRgbPixels(CanvasPainter g, int[] rgbData, int offset, int width,
                                    int x_dst, int y_dst, int anchor, boolean transform) {

        drawTransformedRGB(g, rgbData, 0, offset, width, x_dst, y_dst, anchor, transform, true, 0);
    }

    static boolean isChannelBusy() {
        boolean result = false;
        if (soundOn) {
            try {
                result = TileMapRenderer.isChannelPlaying(0);
                if (result) {
                  return true;
              }
            } catch (Exception ign) {
            }
         }
        return result;
    }

    private static Object readObjectAt(int offset) {
    	seekEntry(offset);
		bytesRead = 0;
		Object o = readValue(currentStream);
		loadCount += bytesRead;
		return o;
    }    

	static final void closeLoad() {
		closeDataStream();
        if (resourceMode == 3) {
        	levelBytes = null;
        }                       
    }    

    static String getResourceString(int id) {
        String s = "";

        if (id >= resourceBlocks.length) {
            return s;
        }

        try {
            s = new String(resourceBlocks[id], "UTF-8");
        } catch (Exception ign) {
        }

        return s;
    }

	static final void resetEmpty() {        
    }
	
    static String lookupText(int index) {
		String v = null;
		// the upper bits select the text group, the low 11 bits the entry in it
		int group = index >> 11;
		int entry = index & 2047;		
		if (strings != null && strings[group] != null) {
			v = strings[group][entry];
		} else { // On-Demand text
			try {			
				int h = scriptOffsets[group][entry + 1] - scriptOffsets[group][entry];
				if (h != 0) {
					if (!charsetName.equals("UTF-8")) {
						v = new String(levelData[group], scriptOffsets[group][entry], h, charsetName);
					} else {
						v = decodeUtf8(levelData[group], scriptOffsets[group][entry], h);						
					}                                          
				}                  			
			} catch (Exception ign) {
			}
		}
		
		return v;
	}

    static final void clearInputFlags() {
        inputFlags &= ~0x1de0;
    }     

    private static String localeName(int lang) {
        switch (lang) {
            case 0:
                return localeEN;
            case 1:
                return localeDE; 
            case 2:
                return localeFR;
            case 3:
                return localeIT;
            case 4:
                return localeES;
            case 5:
                return localeBR;
            case 6:
                return localePT;
            case 7:
                return localeJP;
            case 8:
                return localeCN;
            case 9:
                return localeKR;
            case 10:
                return localeRU;
            case 11:
                return localeTR;
            case 12:
                return localePL;
            case 13:
                return localeCZ;
            case 14:
                return localeNL;
            default:
                return null;
        }
    }

    private static void drawHudText() {
        if (sprites != null && sprites[141] != null) {
            sprites[141].setFrame(0);
            if (lastIndex != -1 && lastIndex != -2 && lastIndex != -3) {
                sprites[141].drawText(graphics, lookupText(lastIndex), 7, 313, 36);
            }
    
            if (hoverIndex != -1 && hoverIndex != -2 && hoverIndex != -3) {
                // hoverIndex 4 is hidden while state is 102.
                if (state != 102 || hoverIndex != 4) {
                    sprites[141].drawText(graphics, lookupText(hoverIndex), 233, 313, 40);
                }
            }
        }
    }

    private static int countFlaggedItems() {
        int result = 0;
        int index = 0;

        while (index < 71) {
            if ((flagTable[index] & 1) != 0) {
                index++;
                result++;
            } else {
                index++;
            }
        }

        return result;
    }        

	private static void runSceneCommand() {
		try {
			switch (activeMenu[deathCount]) {
            case 0:
            	closeLoad();               
                break;
            case 1:
                loadLevel("/2");
                break;
            case 2:
                loadLevel("/7");
                break;
            case 6:
                loadLevel("/6");
                break;
            case 20:
                resetUnlockedTiles();
                freeAllEntities();
                break;
            case 21:
            	TileMapRenderer.resetLayer(0);
            	TileMapRenderer.resetLayer(1);
            	TileMapRenderer.resetLayer(2);
            	TileMapRenderer.resetLayer(3);
               	sprites[142].release();
               	sprites[142] = null;
                break;
            case 22:
            	GameActor.removeAllLayers();            
            	clearEntities();
            	releaseResources();
            	
            	focusActor = null;
            	Scene.activeActor.anim = null;            	
            	Scene.flagOpen = false;
            	Scene.sightRadius = -1;
            	Scene.initialDelay = -1;
                break;
            case 24:
                if (sprites[138] == null) {
                	String data = null;
					switch (language) {
					case 0:
						data = "EN";
						break;
					case 1:
						data = "DE";
						break;
					case 2:
						data = "FR";
						break;
					case 3:
						data = "IT";
						break;
					case 4:
						data = "ES";
						break;
					case 5:
						data = "BR";
						break;
					case 6:
						data = "PT";
						break;
					case 7:
						data = "JP";
						break;
					case 8:
						data = "CN";
						break;
					case 9:
						data = "KR";
						break;
					case 10:
						data = "RU";
						break;
					case 11:
						data = "TR";
						break;
					case 12:
						data = "PL";
						break;
					case 13:
						data = "CZ";
						break;
					case 14:
						data = "NL";
						break;
					default:
						break;
					}
					String pack = new StringBuffer().append("/MULTIPACK_").append(data).toString();
            		
                    loadLevel(pack);
                    sprites[138] = loadSprite(1, 1, true, false);                                                        
                    closeLoad();
                }                
                break;
            case 30:
            	String path = new StringBuffer().append("/").append(localeName(language)).toString();            	
            	loadString(path, 1);
            	loadString(path, 2);
                break;
            case 35:
                if (leftSprite== null) {
                	leftSprite= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (bottomLayer== null) {
                	bottomLayer= new TileMapRenderer(sprites[137], 0, 0);
                }
                bottomLayer.selectFrame(1, -1);
                leftSprite.selectFrame(0, -1);                

                if (cursorPanel== null) {
                	cursorPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (dialogSpriteC== null) {
                	dialogSpriteC= new TileMapRenderer(sprites[137], 0, 0);
                }                
                if (outroPanel== null) {
                	outroPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (hintPanel== null) {
                	hintPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (menuPanel== null) {
                	menuPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (pausePanel== null) {
                	pausePanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                pausePanel.selectFrame(5, -1); 
                menuPanel.selectFrame(4, -1);

                if (popup== null) {
                	popup= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (optionsPanel== null) {
                	optionsPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                
                if (healthPanel== null) {
                	healthPanel= new TileMapRenderer(sprites[0], 0, 0);
                } 
                break;
            case 36:
                hitCount = 5;           
                break;
            case 37:
                loadLevel("/1");                
				readObjectAt(0);
                readObjectAt(1);
                closeLoad();                

                inputFlags = 0;
                
                colorTable= new int[13][];                
                // Palettes
                colorTable[7] = new int[3];
                setVisual(7);
                colorTable[11] = new int[5];
                setVisual(11);
                fadeStep= 0;
                break;
            case 39:
                loadTileBlocks("/0");
            	TileMapRenderer.init();
                for (int i = 0; i < 71; i++) {
                    if (!TileMapRenderer.hasSound(i)) {
                        flagTable[i] = 1;
                    }
                }                
                break;            
            case 40:
                sprites[138] = null;
                for (int i = 0; i < 3; i++) {
                    requestSprite(i + 2, 1, 0, 24);
                }
                requestSprite(1, 1, 0, 24);
                for (int i = 0; i < 4; i++) {
                    requestSprite(i + 40, 1, 0, 24);
                }
                for (int i = 0; i < animCodeTable[cameraX2].length; i++) {
                    if (animCodeTable[cameraX2][i] == 34 && cameraX2 == 2) {
                        requestSprite(animCodeTable[cameraX2][i], 2, 0, 24);
                    } else if (animCodeTable[cameraX2][i] == 36 && cameraX2 == 4) {
                        requestSprite(animCodeTable[cameraX2][i], 2, 0, 24);
                    } else if ((cameraX2 == 1 || cameraX2 == 2) && (animCodeTable[cameraX2][i] == 53 || animCodeTable[cameraX2][i] == 50 || animCodeTable[cameraX2][i] == 12)) {
                        requestSprite(animCodeTable[cameraX2][i], 7, 0, 24);
                    } else if ((cameraX2 == 4 || cameraX2 == 5 || cameraX2 == 0) && (animCodeTable[cameraX2][i] == 49 || animCodeTable[cameraX2][i] == 11)) {                        
                        requestSprite(animCodeTable[cameraX2][i], 7, 0, 24);
                    } else if ((cameraX2 == 4 || cameraX2 == 5) && (animCodeTable[cameraX2][i] == 61 || animCodeTable[cameraX2][i] == 63 || animCodeTable[cameraX2][i] == 25 || animCodeTable[cameraX2][i] == 24)) {
                        requestSprite(animCodeTable[cameraX2][i], 3, 0, 24);
                    } else if (cameraX2 == 0 && (animCodeTable[cameraX2][i] == 45 || animCodeTable[cameraX2][i] == 8)) {
                        requestSprite(animCodeTable[cameraX2][i], 15, 0, 24);
                    } else if (cameraX2 == 3 && animCodeTable[cameraX2][i] == 65) {                        
                            requestSprite(animCodeTable[cameraX2][i], 3, 0, 24);
                    } else if (cameraX2 == 3 && animCodeTable[cameraX2][i] == 19) {
                        requestSprite(animCodeTable[cameraX2][i], 7, 0, 24);
                    } else if ((animCodeTable[cameraX2][i] >= 5 && animCodeTable[cameraX2][i] <= 28) ||(animCodeTable[cameraX2][i] >= 42 && animCodeTable[cameraX2][i] <= 66)) {
                        requestSprite(animCodeTable[cameraX2][i], 1, 0, 24);
                    } else {
                        requestSprite(animCodeTable[cameraX2][i], 1, 0, 24);
                    }
                }
                
                requestSprite(0, 1, 0, 88);
                dispLanguage= language > 6 ? language - 3 : language;
                requestSprite(17, 1, 0, 24);
                requestSprite(dispLanguage + 114, 1, 0, 24);
                requestSprite(30, 3, 0, 24);
                requestSprite(29, 1, 0, 24);          

                requestSprite(33, 1, 0, 24);                          
                requestSprite(68, 1, 0, 24);
                requestSprite(71, 1, 0, 24);
                requestSprite(32, 1, 0, 24);
                requestSprite(58, 1, 0, 24);
                if (sprites[74]== null) {
                    requestSprite(74, 1, 0, 24);
                }
                requestSprite(75, 1, 0, 24);
                requestSprite(109, 1, 0, 24);
                requestSprite(110, 1, 0, 24);
                
                break;
            case 41:
                TileMapRenderer.initArrays();
                sprites[144] = loadSprite(0, 1, false, false);
                int cache = 1;              
                if (cameraX2 == 2 || cameraX2 == 4) {
                    cache = 2;
                }                
                sprites[142] = loadSprite(levelSpriteIds[cameraX2], cache, true, false);
                if (cameraX2 == 2 || cameraX2== 4) {
                    sprites[142].setFrame(1);
                }
                
                break;
            case 42:
                if (editorMode) {
                    state = 101;
                } else {
                    setScreen(105);
                }
                
                if (state == 105) {
                    clearCellIndex();
                    startThread();
                    showScreen(2, true);
                } else {
                	startThread();
                    int ta = cameraX2;
                    if (cameraX2 >= 5) {
                        ta -= 2;
                    } else if (cameraX2 >= 2) {
                        ta--;
                    }
                    ta += 3;
                    showScreen(ta, false);
                }

                
                loadLevel(levelPaths[cameraX2]);                
                
				byte[] trg = readBlock(0);
				byte[] cinematics = readBlock(1);
				
                TileMapRenderer.initLayer(0,
                		readBlock(2),
                		readBlock(3),
                		readBlock(4),
                		sprites[142], 0, 16, 1, 1, true);

               TileMapRenderer.initLayer(1,
            		   readBlock(5),
            		   readBlock(6),
            		   readBlock(7),
            		   sprites[142], 0, 16, 1, 1, false);

               TileMapRenderer.loadLayer(2,
            		   readBlock(8),
            		   readBlock(9),
            		   readBlock(10),
            		   sprites[142]);

               	TileMapRenderer.loadLayer(3,
               			readBlock(11),
               			readBlock(12),
               			null,
               			sprites[144]);     
				
               	GameActor.initMap();
               	
				closeLoad();

				maxX = TileMapRenderer.getPixelWidth() - 240;
				cursorX = TileMapRenderer.getPixelHeight() - 320;
				
				if (!editorMode) {
                    GameActor.scratchInt = -1;
				} 
				
				Scene.inputLocked = false;
				
                loadEntities(trg);
                parseCinematics(cinematics);

                GameActor.player = null;
				Scene.refresh();

				exitPending = false;

				if (cameraEntity == null) {
                    cameraEntity = new GameActor();
				}

				if (targetEntity == null) {
					targetEntity = new GameActor();
				}	    		
	    		
                cameraEntity.anim = new TileMapRenderer(sprites[30], 120, 120);                
                cameraEntity.anim.selectFrame(3, 1);
                cameraEntity.addFlag(4);
                
                targetEntity.anim = new TileMapRenderer(sprites[0], 120, 120);
                targetEntity.anim.selectFrame(9, 1);
                targetEntity.addFlag(4);
                
                Scene.targetActor.anim = new TileMapRenderer(sprites[1], 120, 120);               

                Scene.prevActor.anim = new TileMapRenderer(sprites[0], 120, 120);
                Scene.prevActor.anim.selectFrame(32, -1);
                
                dragLocked = false;
				endOfLevel = false;
				
				GameActor.soundIndex = 40;		
				editorMode = false;				
				
				hasSave = false;
				
                if (focusActor != null) {
                    dragState = 2;
                    dragReleased = true;
                    
					advancePhase();                    
					dragState = 0;
				}

                break;
            case 140:
                if (!fireEnabled) {
                    fireEnabled = true;
                    ammoCount = countFlaggedTiles();                    
                    new StringBuffer("[0/").append(ammoCount).append("] - EXECUTE SPRITE REQUESTS");
                }

                fireEnabled = processSpriteRequests();                                
                break;
            case 141:
                if (!fireEnabled) {
                    fireEnabled = true;
                    ammoCount = countFlaggedItems();                    
                    new StringBuffer("[0/").append(ammoCount).append("] - EXECUTE SOUND REQUESTS");
                }

                fireEnabled = checkAllItems();
                
                if (!fireEnabled) {
                	playSound(17);
                	
                	TileMapRenderer.startThread();
                	
                    isFrozen = true;                          
                    
	                TileMapRenderer.updateAll();
	                
	                isFrozen = false;
                }
                break;
            }
        } catch (Exception ign) {
        }

        if (!pauseRequested) {
            if (fireEnabled) {
                bossHealth++;
            } else {
                if (activeMenu != defaultOrder || deathCount != 1 && deathCount != 4 || coinCount > 130) {
                    deathCount++;    
                }
                bossHealth = 0;
                Scene.cellY = 2;
                if (deathCount >= checksum) {
                    pauseRequested = true;
                }                
            }
        }
    }

    private static void freeAllEntities() {
    	int i;
    	
        for (i = nextIndex(0); i != -1; i = nextIndex(i)) {
            freeEntity(i);
        }
    }

    static int paletteSize;
    public static int itemCount;
    public static int entityType;
    private static short dataEnd;
    public static short[] entryFlags;
    private static short[] dataOffsets;
    private static short entryTotal;
    public static int[] itemIds;
    public static int menuDepth;
    public static int hudAlpha;
    private static int[] paletteA;
    static int[] paletteB;
    private static int[] paletteC;
    public static boolean hasCheckpoint;
    private static int loadIndex;
    static ClassicControls displayHost;
    private static Archive fontSet;
    public static int actorZ;
    private static int headerSize;
    private static int bodySize;
    public static int[] entityData;
    public static boolean fastMode2;
    public static boolean hasBackground;
    public static boolean popupOpen;

    /** Steps every running cinematic script by one frame; returns how many running scripts have flag 2 clear. */
    private static int countActive() {
        int count = 0;
        int j = 0;

        for (int i = 0; i < entryFlags.length; ++i) {
            if (animSeqB[i] >= 0) {
                if ((entryStates[i] & 2) == 0) {
                    ++count;
                }

                int finished = 1;
                byte[][] currentScript = cinematicData[i];
                int currentFrame = animSeqB[i];
                ++animSeqB[i];


                for (j = 0; j < currentScript.length; ++j) {
                    byte[] value = currentScript[j];
                    byte type = value[0];
                    GameActor actor = null;

                    switch (type) {
                        case 2:
                        case 3:
                            actor = findEntityById(GameCanvas.readShort(value, 2));
                            if (actor != null) {
                                actor.flags |= 512;
                                if (currentFrame == 0) {
                                    actor.flags &= -5;
                                }
                                break;
                            }
                            continue;
                        default:
                            break;
                    }


                    short next = GameCanvas.readShort(value, value.length - 2);
                    int l = value.length - 2;
                    int targetX = 0;
                    int targetY = 0;
                    int modifiedFrame = -1;

                    for (int m = next; m < l; ) {
                        short actionFrame = GameCanvas.readShort(value, m);

                        if (currentFrame < actionFrame) {
                            finished = 0;
                            if (currentFrame + 1 == actionFrame) {
                                GameCanvas.writeShort(value, value.length - 2, (short) m);
                            }
                        }

                        m += 2;
                        int actionCount = value[m++];
                        boolean moved = false;

                        for (int k = 0; k < actionCount; ++k) {
                            int action = value[m++] & 0xFF;

                            switch (action) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    int modifiedActionX = GameCanvas.readShort(value, m);
                                    m += 2;
                                    int modifiedActionY = GameCanvas.readShort(value, m);
                                    m += 2;
                                    if (actionFrame < currentFrame) {
                                        break;
                                    }

                                    moved = true;
                                    modifiedFrame = actionFrame;

                                    if (action == 12) {
                                        modifiedActionX -= 120;
                                        modifiedActionY -= 160;
                                    }

                                    targetX = modifiedActionX;
                                    targetY = modifiedActionY;
                                    break;
                                case 22:
                                case 42:
                                    final int newIndex = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }
                                    if (newIndex != actor.anim.index) {
                                        actor.anim.selectFrame(newIndex, -1);
                                    }
                                    break;
                                case 23:
                                case 43:
                                    m += 4;
                                    break;
                                case 24:
                                case 44:
                                    m += 4;
                                    break;
                                case 32:
                                    hasSave = true;
                                    m += 2;
                                    break;
                                case 34:
                                    final int equation = GameCanvas.readShort(value, m);
                                    m += 2;

                                    final int result = GameCanvas.readShort(value, m);
                                    m += 2;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }

                                    switch (result) {
                                        case 0:
                                            actor = findEntityById(equation);
                                            if (actor != null) {
                                                actor.setStopped(false);
                                            }
                                            break;
                                        case 1:
                                            actor = findEntityById(equation);
                                            if (actor != null) {
                                                actor.setStopped(true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 37:
                                    final int operation = GameCanvas.readShort(value, m);
                                    if (actionFrame == currentFrame) {
                                        playSound(operation);
                                    }
                                    m += 2;
                                    break;
                                case 39:
                                    m += 2 + 2 + 2;
                                    break;
                                case 101:
                                    final int scriptId = GameCanvas.readShort(value, m);
                                    m += 2;
                                    final int scriptArg = GameCanvas.readShort(value, m);
                                    m += 2;

                                    if (actionFrame == currentFrame) {
                                        setScreen(103);
                                        MathUtil.loadStage(scriptId, scriptArg, -1);
                                    }
                                    break;
                                case 102:
                                    final int boostSpeed = value[m++] & 0xFF;
                                    final int expand = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }

                                    cameraX2 = boostSpeed;
                                    hasCheckpoint = true;

                                    if (expand != 1) {
                                        elapsedTicks = 0;
                                        break;
                                    }
                                    elapsedTicks = 0xFFFFFF;
                                    break;
                                case 103:
                                    final int scrollSpeed = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }
                                    playSound(scrollSpeed);
                                    break;
                                case 104:
                                    final int scratch = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }

                                    GameActor.scratchInt = scratch;
                                    break;
                                case 105:
                                    final int alpha = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }
                                    hudAlpha = alpha;
                                    endOfLevel = true;
                                    alphaLevel = 0;
                                    MathUtil.maxRange = 0;
                                    break;
                            }
                        }

                        if (!moved) {
                            continue;
                        }

                        if (currentFrame == actionFrame && m < l) {
                            finished = 0;

                            if (currentFrame + 1 == GameCanvas.readShort(value, m)) {
                                GameCanvas.writeShort(value, value.length - 2, (short) m);
                            }
                        }

                        break;
                    }

                    if (type == 1) {
                        dragState = 1;
                        if (modifiedFrame >= 0) {
                            final int stepX = (targetX - offsetX3) / (modifiedFrame - currentFrame + 1);
                            final int stepY = (targetY - offsetY4) / (modifiedFrame - currentFrame + 1);
                            offsetX3 += stepX;
                            offsetY4 += stepY;
                            offsetX3 = clampInt(offsetX3, 0, maxX);
                            offsetY4 = clampInt(offsetY4, 0, cursorX);
                        }
                    } else if (actor != null && modifiedFrame >= 0) {
                        final int posX = actor.posX;
                        actor.posX = posX + ((targetX << 8) - actor.posX) / (modifiedFrame - currentFrame + 1);
                        actor.posY += ((targetY << 8) - actor.posY) / (modifiedFrame - currentFrame + 1);
                        if (actor == focusActor) {
                            GameActor.moveDir = GameActor.directionOf(focusActor.anim.index);
                            for (int h = 4; h > 0; --h) {
                                GameActor.traceX[h] = GameActor.traceX[h - 1];
                                GameActor.traceY[h] = GameActor.traceY[h - 1];
                                GameActor.traceDir[h] = GameActor.traceDir[h - 1];
                            }
                            GameActor.traceX[0] = actor.posX;
                            GameActor.traceY[0] = actor.posY;
                            GameActor.traceDir[0] = GameActor.moveDir;
                        }
                    }

                }

                if (finished != 0) {
                    if (animSeqB[i] >= 0) {
                        hasSave = false;
                        endOfLevel = false;
                        currentScript = cinematicData[i];
                        animSeqB[i] = -2;
                        entryStates[i] |= 4;
                        entryStates[i] &= -2;
                        allowSkip = false;
                        for (int q = eventQueue.size() - 1; q >= 0; --q) {
                            final GameScene gameScene = (GameScene) eventQueue.elementAt(q);
                            if (gameScene.straightCost == 173 && gameScene.diagonalCost == 280
                            && gameScene.directionCount == 67 && gameScene.turnPenalty == 40) {
                                eventQueue.removeElementAt(q);
                                break;
                            }
                        }

                        if (hasCheckpoint) {
                            hasCheckpoint = false;
                            setScreen(101);
                        }

                        dragState = 0;
                        dragLocked = false;
                        for (int k = 0; k < currentScript.length; ++k) {
                            final byte[] command = currentScript[k];
                            switch (command[0]) {
                                case 1:
                                    dragLocked = false;
                                    continue;
                                case 2:
                                    findEntityById(GameCanvas.readShort(command, 2)).flags &= -513;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    }
                    if ((entryStates[i] & 0x2) != 0x0) {
                        clearAnim(i);
                    }
                }
            }
        }
        return count;
    }

    private static int readUnsignedByte() {
        int ret = 0;
        try {
            ret = currentStream.read();
        } catch (Exception e) {
        }

        ++loadCount;
        return ret;
    }

    private static int readUnsignedShort() {
        int low = readUnsignedByte() & 0xFF;
        return low | (readUnsignedByte() & 0xFF) << 8;
    }

    private static void loadSegmentOffsets() {
        final int count;

        if (loadIndex == entryTotal - 1) {
            count = dataEnd - dataOffsets[loadIndex];
        } else {
            count = dataOffsets[loadIndex + 1] - dataOffsets[loadIndex];
        }

        paletteA = new int[count + 1];
        for (int i = 0; i < count + 1; ++i) {
            paletteA[i] = (readUnsignedByte() & 0xFF | (readUnsignedByte() & 0xFF) << 8
                    | ((readUnsignedByte() & 0xFF) << 16 | (readUnsignedByte() & 0xFF) << 24));
        }
    }


    private static final void closeDataStream() {
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (Exception e) {
            }
            currentStream = null;
        }
        loadCount = 0;
    }

    /** Rounded fixed-point division with 8 fraction bits. */
    private static int scaleFixed(int value, int divisor) {
        return (int) (((long) value << 8 << 1) / divisor + 1L) >> 1;
    }

    private static int readInt(final InputStream inputStream) throws IOException {
        int value = readByte(inputStream) & 0xFF;
        final int second = readByte(inputStream) & 0xFF;
        value |= second << 8;
        return value | ((readByte(inputStream) & 0xFF) << 16 | (readByte(inputStream) & 0xFF) << 24);
    }

    private static int writeByte(final byte[] dst, final int pos, final int value) {
        dst[pos] = (byte) value;
        return pos + 1;
    }

    static short readShort(final byte[] array, final int n) {
        return (short) ((array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8);
    }

    static final void drawSprite(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    private static void markItem(int itemId, boolean permanent) {
        boolean flag = false;
        for (int i = 0; i < itemCount; ++i) {
            if (itemSlots[i] == itemId) {
                itemSlots[i] |= Integer.MIN_VALUE;
                if (permanent) {
                    flag = true;
                }
            }
            if (flag) {
                itemSlots[i] = itemSlots[i + 1];
            }
        }
        if (flag) {
            --itemCount;
            if (cursor > itemCount) {
                cursor = 0;
            }
            if (cursor > entityType - 1) {
                cursorRow = cursor - (entityType - 1);
            }
        }
    }

    static final void drawText(final String s, final int x, final int y) {
        try {
            graphics.drawString(s, x, y, 20);
        } catch (Exception e) {

        }

    }

    public static boolean isInputActive() {
        boolean playing = false;
        if (soundOn) {
            try {
                if (TileMapRenderer.isChannelPlaying(0) || TileMapRenderer.isChannelPlaying(1)) {
                    playing = true;
                }
            } catch (Exception e) {
            }
        }
        return playing;
    }

    private static boolean checkAllItems() {
        boolean result = true;
        int index = findNextFlag(0);
        boolean done = index == -1;
        while (!done) {
            boolean flagSet;
            if (done) {
                flagSet = false;
            } else {
                flagSet = isFlagSet(index);
            }
            ++index;
            index = findNextFlag(index);
            if (flagSet && index != -1) {
                continue;
            }
            done = true;
        }
        if (index < 0) {
            result = false;
        }
        return result;
    }

    private static boolean isReady() {
        boolean done = false;
        if (currentLevel == 202) {
            if (alphaLevel == 255) {
                if (cameraX2 > 6) {
                    setScreen(106);
                    cameraX2 = 6;
                } else if (exitPending) {
                    finishTurn();
                    releaseResources();
                    TileMapRenderer.resetLayer(0);
                    TileMapRenderer.resetLayer(1);
                    TileMapRenderer.resetLayer(2);
                    TileMapRenderer.resetLayer(3);
                    sprites[142].release();
                    sprites[142] = null;
                    resetUnlockedTiles();
                    clearLevel();
                    offsetX3 = 0;
                    offsetY4 = 0;
                    activeMenu = defaultOrder;
                    hitCount = 18;
                    setScreen(105);
                    exitPending = false;
                    requestState(4);
                }
                done = true;
            } else {
                alphaLevel += 51;
                if (alphaLevel > 255) {
                    alphaLevel = 255;
                }
            }
        } else if (currentLevel == 200) {
            if (alphaLevel != 0) {
                alphaLevel -= 51;
                if (alphaLevel < 0) {
                    alphaLevel = 0;
                }
            } else {
                currentLevel = 201;
                done = true;
            }
        } else {
            done = true;
        }
        return done;
    }

    private static void releaseRecordStore() {
        if (fontSet != null) {
            try {
                if (false) {
                    throw (CursorException) null;
                }
                Archive.closeAll();
            } catch (CursorException ex) {}
            fontSet = null;
        }
    }


    private static int loadSegment(final InputStream inputStream) {
        int slot = 0;
        try {
            slot = readByte(inputStream);
            paletteC[slot] = readInt(inputStream);

            if (paletteC[slot] > 2048) {
                paletteC[slot] = 2048;
            }

            scriptOffsets[slot] = new int[paletteC[slot] + 1];

            for (int i = 1; i < paletteC[slot] + 1; ++i) {
                scriptOffsets[slot][i] = readInt(inputStream);
            }

            levelData[slot] = new byte[scriptOffsets[slot][paletteC[slot]]];
            readFully(inputStream, levelData[slot], levelData[slot].length);

        } catch (Exception ex) {
        }

        return slot;

    }


    /** Reads a little-endian 32-bit value. */
    private static int readIntAt(final byte[] array, int n) {
        final int second = n + 1;
        n = (array[n] & 0xFF);
        final int third = second + 1;
        n |= (array[second] & 0xFF) << 8;
        final int fourth = third + 1;
        n |= (array[third] & 0xFF) << 16;
        return n | (array[fourth] & 0xFF) << 24;

    }

    /**
     * Intersects the rectangle with the current clip and draws nothing if the overlap is empty.
     * Otherwise setClip gets the overlap, the pattern is tiled from its top-left in 32-pixel
     * steps, and the saved clip is passed back afterwards. For example, (10,10,100,50) under clip
     * (0,0,64,64) tiles at x and y 10 and 42.
     */
    public static void drawRegion3(final CanvasPainter graphics, final int x, final int y, final int width, final int height) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int left;
        if (x > clipX) {
            left = x;
        } else {
            left = clipX;
        }


        int top;
        if (y > clipY) {
            top = y;
        } else {
            top = clipY;
        }


        int right;
        if (x + width < clipX + clipWidth) {
            right = x + width;
        } else {
            right = clipX + clipWidth;
        }


        int bottom;
        if (y + height < clipY + clipHeight) {
            bottom = y + height;
        } else {
            bottom = clipY + clipHeight;
        }


        final int areaWidth = right - left;
        final int areaHeight = bottom - top;


        if (areaWidth > 0 && areaHeight > 0) {


            setClip(graphics, left, top, areaWidth, areaHeight);
            int tileX = left;
            final int endX = areaWidth + left;
            final int endY = areaHeight + top;


            int tileY;
            for (; tileX < endX; tileX += 32) {
                for (tileY = top; tileY < endY; tileY += 32) {
                    drawImage(graphics, GameCanvas.fillPattern, tileX, tileY);
                }
            }


            setClip(graphics, clipX, clipY, clipWidth, clipHeight);
        }
    }

    private void notifyListener() {
        if (displayHost != null
                && ClassicControls.getGameView() != this) {

            /* Make this canvas the current view */
            displayHost.setGameView((Screen) this);
        }
    }

    static final int getClipX(CanvasPainter gc) {
        return gc.getClipX();
    }



    private static void loadString(final String s, final int index) {
        if (paletteB != null) {
            final int slot = paletteB[index];
            if (slot != -1) {
                if (strings[slot] != null) {
                    for (int i = 0; i < paletteC[slot]; ++i) {
                        strings[slot][i] = null;
                    }
                    strings[slot] = null;
                }
                scriptOffsets[slot] = null;
                levelData[slot] = null;
                paletteC[slot] = 0;
                paletteB[index] = -1;
            }
        }
        loadLevel(s);
        seekEntry(index);
        if (GameCanvas.paletteB == null) {
            GameCanvas.paletteB = new int[32];
            for (int k = 0; k < 32; ++k) {
                GameCanvas.paletteB[k] = -1;
            }
            GameCanvas.levelData = new byte[32][];
            GameCanvas.scriptOffsets = new int[32][];
            GameCanvas.paletteC = new int[32];
            GameCanvas.strings = new String[32][];
        }
        GameCanvas.paletteB[index] = loadSegment(currentStream);
        closeLoad();
        prepareSegment(GameCanvas.paletteB[index]);
    }

    static final void drawImageAt(final int x, final int y, final int width, final int height) {
        drawRegion2(GameCanvas.graphics, x, y, width, height);
    }

    public static void saveGame(final boolean partial) {
        // With no record yet, or after the progress reset dropped it, a blank one is made, long
        // enough for the partial layout's tail.
        if (GameCanvas.saveData == null) {
            GameCanvas.saveData = new byte[GameCanvas.headerSize + 11 + (GameCanvas.bodySize << 1)];
        }
        putInt(GameCanvas.saveData, 1, GameCanvas.language);
        writeByte(GameCanvas.saveData, 6, GameCanvas.hasPackB ? 1 : 0);
        writeByte(GameCanvas.saveData, 8, GameCanvas.dataReady ? 1 : 0);
        writeByte(GameCanvas.saveData, 9, GameCanvas.hasPackA ? 1 : 0);
        int pos;
        if (!partial) {
            GameCanvas.saveData[11] = (byte) GameCanvas.cameraX2;
            GameCanvas.saveData[12] = (byte) (GameCanvas.soundOn ? 1 : 0);
            GameCanvas.saveData[13] = (byte) TileMapRenderer.volume;
            putInt(GameCanvas.saveData, 14, GameState.detectRange);
            GameCanvas.saveData[18] = (byte) GameActor.scratchInt;
            int offset = 19;
            int i = 0;
            while (i < GameState.activeRoute.length) {
                GameCanvas.saveData[offset] = (byte) GameState.activeRoute[i];
                ++i;
                ++offset;
            }
            for (int j = 0; j < GameState.vars.length; ++j) {
                putInt(GameCanvas.saveData, offset, GameState.vars[j]);
                offset += 4;
            }
            for (int k = 0; k < GameActor.traceX.length; ++k) {
                putInt(GameCanvas.saveData, offset, GameActor.traceX[k]);
                offset += 4;
            }
            for (int l = 0; l < GameActor.traceY.length; ++l) {
                putInt(GameCanvas.saveData, offset, GameActor.traceY[l]);
                offset += 4;
            }
            for (int m = 0; m < GameActor.traceDir.length; ++m) {
                putInt(GameCanvas.saveData, offset, GameActor.traceDir[m]);
                offset += 4;
            }
            putInt(GameCanvas.saveData, offset, GameActor.companionDir);
            pos = offset + 4;
            putInt(GameCanvas.saveData, pos, GameCanvas.paletteSize);
            pos += 4;
            for (int n = 0; n < GameCanvas.entityData.length; ++n) {
                putInt(GameCanvas.saveData, pos, GameCanvas.entityData[n]);
                pos += 4;
            }
        } else {
            pos = GameCanvas.headerSize + 11 + GameCanvas.bodySize;
        }
        final byte[] data = GameCanvas.saveData;
        final int cursorYPos = pos;
        final int cursorXPos = cursorYPos + 1;
        data[cursorYPos] = (byte) GameState.cursorY;
        final int focusPos = cursorXPos + 1;
        data[cursorXPos] = (byte) GameState.cursorX;
        writeShort(data, focusPos, (short) GameState.focusY);
        int flagPos = focusPos + 2;

        // On a partial save, stored entries that already have bit 4 set are kept
        for (int i = 0; i < GameState.flagValues.length; ++i) {
            if (readIntAt(data, flagPos) != 0 && (readIntAt(data, flagPos) & 0x4) == 0x4 && partial) {
                flagPos += 4;
            } else {
                putInt(data, flagPos, GameState.flagValues[i]);
                flagPos += 4;
            }
        }

        final byte[] record = GameCanvas.saveData;
        final int length = record.length;
        try {
            loadFontSet("AroundTheWorld");
            if (GameCanvas.fontSet.getNumRecords() > 0) {
                GameCanvas.fontSet.setRecord(1, record, 0, length);
            } else {
                GameCanvas.fontSet.addRecord(record, 0, length);
            }
        } catch (CursorException ex) {}
        releaseRecordStore();
    }





    private static void drawMenu() {
        int rowY = 180 - Math.min(itemCount, entityType) * 17;
        int textOffset;
        int iconOffset;
        if (currentState >= 10 && currentState <= 17) {
            textOffset = 20;
            iconOffset = 0;
        }
        else {
            textOffset = 80;
            iconOffset = 60;
        }

        for (int min = Math.min(itemCount, entityType), i = 0; i < min; ++i) {
            final int index = (cursorRow + i) % itemCount;
            if (index >= 0) {
                String s;
                if (GameCanvas.itemIds != null) {
                    s = getText(GameCanvas.itemSlots[index] & 0xFFFFFFF);
                } else {
                    s = new StringBuffer().append(getText(0)).append(" ").append(index + 1).toString();

                }
                sprites[141].setText(s.toUpperCase());
                sprites[137].setPalette(0);


                boolean highlighted;
                if ((itemSlots[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    sprites[137].setPalette(1);
                    highlighted = false;
                }
                else {
                    highlighted = i == cursor;
                }

                sprites[137].drawFrame(graphics, highlighted ? 1 : 0, 20, rowY + iconOffset, 0);
                if (i == cursor) {
                    sprites[141].setPalette(2);
                }
                else {
                    sprites[141].setPalette(0);
                }
                if ((itemSlots[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    sprites[141].setPalette(4);
                }
                if (itemSlots[index] == 95) {
                    final int backgroundIndex = findBackgroundIndex();

                    s = new StringBuffer().append(s).append(" ").append(backgroundIndex).append("%").toString();
                }
                else if (itemSlots[index] == 29) {
                    s = new StringBuffer().append(s).append(": ").append(soundOn ? getText(34) : getText(35)).toString();
                }

                sprites[141].drawText(graphics, s, 120, rowY + textOffset, 3);
            }
            rowY += 35;
        }

        final int specialCell = getPressedKey();

        if (itemCount > entityType) {
            if (cursorRow > 0) {
                if (specialCell == 8 || specialCell == 1) {
                    if (currentState == 6) {
                        sprites[137].drawFrame(graphics, 3, 120, 177, 0);
                    }
                    else if (currentState == 10) {
                        sprites[137].drawFrame(graphics, 3, 120, 60, 0);
                    }
                    leftSprite.render();
                }
                else {
                    if (!GameCanvas.fastMode2 && GameCanvas.hasBackground) {}
                    leftSprite.render();
                }
            }
            if (cursorRow < itemCount - entityType) {
                if (specialCell == 14 || specialCell == 2) {
                    if (currentState == 6) {
                        sprites[137].drawFrame(graphics, 5, 120, 305, 0);
                    }
                    else if (currentState == 10) {
                        sprites[137].drawFrame(graphics, 5, 120, 305, 0);
                    }
                    bottomLayer.render();
                }
                else {
                    if (!GameCanvas.fastMode2 && GameCanvas.hasBackground) {}
                    bottomLayer.render();
                }
            }
        }

        if (GameCanvas.popupOpen && GameCanvas.popup != null) {
            GameCanvas.popup.advance(animTick);
            if (GameCanvas.popup.isDone()) {
                GameCanvas.popupOpen = false;
                GameCanvas.popup = null;
            }
        }
    }

    static final void lockInput() {
        GameCanvas.inputFlags |= 0x800;
    }

    static final void unlockInput() {
        GameCanvas.inputFlags &= 0xFFFFF7FF;
    }

	private static byte[][] packEntries;
	public static int entityIdBase;
	public static int lastScreenId;
	public static TileMapRenderer yesButtonAnim;
	public static TileMapRenderer noButtonAnim;
	public static int pendingActionStep;
	public static int optionCount;
	public static int maxOptions;
	public static int dialogResult;
	public static boolean stateChanged;
	public static int dialogType;
	public static int previousState;
	public static short[] textLayout;
	static byte[] previousKeyStates;
	static byte[] keyStates;
	public static boolean stateChangePending;
	public static int menuCursor;
	public static int firstOptionId;
	public static int pendingAction;
	public static int musicTrack;
	public static int[] activeTable;
	public static int stateTime;
	public static int returnState;
	public static int textLineHeight;
	static short[] spriteLoadFlags;
	public static int nextState;
	public static int stateFrames;
	public static int entityCount;
	public static boolean dialogClosed;
	public static boolean dialogVisible;
	public static String dialogText;
	private static int[] entrySizes;
	public static boolean resumeMusic;
	public static boolean dialogCancelable;
	public static int languageIndex;
	public static int dialogState;
	static int frameDelta;
	static byte[] spriteLoadMode;
	static boolean hintShown;
	private static int cameraMaxX;
	private static int cameraMaxY;
	static int runState;
	private static int totalTime;
	static int frameCount;
	private static int redrawTimer;
	public static boolean dialogDirty;
	static boolean paused;
	private static boolean fullRedraw;
	public static boolean inputBlocked;
	private static boolean painting;
	private static long currentTime;
	private static long lastFrameTime;
	private static byte[][] dataCache;
	public static int dialogId;
	public static int selectedButton;
	public static int textHeight;
	static CanvasPainter screenGraphics = null;
	private static int frameInterval = 66;
	private static int fixedSleep = -1;
	static int keyCount = 24;
	public static int rightSoftKey;
	public static int leftSoftKey;
	public static boolean softKeysVisible;
	public static int[] defaultTable;
	static boolean helpOpen;
	static boolean keyConsumed;
	static boolean hintPending;
	static boolean tutorialActive;
	static boolean tutorialPending;
	static int hintTimer;
	public static boolean pointerMovedFrame;
	public static boolean pointerReleasedFrame;
	public static boolean pointerPressedFrame;
	public static boolean pointerHeld;
	public static boolean pointerUp;
	public static boolean pointerDown;
	public static boolean yesButtonActive;
	public static boolean noButtonActive;
	private static Vector pointerListeners = new Vector();
	static GameScene pointerTarget;
	public static boolean pointerDragging;
	static int pointerX;
	static int pointerY;
	static int dragX;
	static int dragY;
	static boolean cutsceneActive;
	static int cutsceneStep;
	public static int dialogSkin;
	public static long idleTime;
	private long frameStart;

	/**
	 * Applies the result chosen in the dialog and closes it.
	 */
	private static boolean updateDialog() {
		boolean handled = false;
		if (dialogResult != 0) {
			dialogState = -1;
		}
		if (dialogState < 0) {
			if (currentState != 15) {
				dialogDirty = true;
			}
			dialogState = 0;
			if (dialogResult == 4) {
				requestState(returnState);
			} else if (dialogResult == 1) {
				requestState(4);
			} else if (dialogResult == 2) {
				dialogVisible = true;
				dialogState = 1;
			} else if (dialogResult == 3) {
				if (currentState == 15) {
					if (dialogId == 98 && selectedButton == 0) {
						if (lastScreenId == 102) {
							clearProgress();
						}
						if (tutorialActive) {
							tutorialActive = false;
						}
						if (tutorialPending) {
							tutorialPending = false;
						}
						cutsceneActive = false;
						cutsceneStep = 0;
						hintShown = false;
						hintPending = false;
						hintTimer = 0;
						activeTable = defaultTable;
						returnState = 6;
						requestState(4);
					} else if (dialogId == 39 && selectedButton == 0) {
						runState = -1;
					}
				} else if (currentState == 10 && dialogId == 89 && selectedButton == 1) {
					clearTouchZones();
					addWidget(0, 0, 240, 320, 213);
					int top = 180 - Math.min(optionCount, maxOptions) * 17;
					for (int option = 0; option < Math.min(optionCount, maxOptions); option++) {
						addWidget(20, option * 45 + top, 200, 28, firstOptionId + option);
					}
					addWidget(0, 280, 67, 40, 202);
				}
				dialogVisible = false;
				dialogState = 1;
			}
			dialogResult = 0;
			handled = true;
		}
		return handled;
	}

	static final int clipWidthOf(CanvasPainter painter) {
		return painter.getClipWidth();
	}

	private static void loadEntrySize(String pack, int index) throws IOException {
		if (entrySizes != null && packEntries != null) {
			loadLevel(pack);
			seekEntry(index);
			entrySizes[index] = readInt(currentStream);
			closeLoad();
			registerEntrySize(entrySizes[index]);
		}
	}

	/**
	 * Reads up to length bytes from the open pack; stops quietly on a read error.
	 */
	private static int readFully(byte[] buffer, int length) {
		int offset = 0;
		int remaining = length;
		while (remaining > 0) {
			try {
				int read = currentStream.read(buffer, offset, remaining);
				remaining -= read;
				offset += read;
			} catch (Exception e) {
				break;
			}
		}
		loadCount += length;
		return length;
	}

	static final void drawScreenRect(int x, int y, int width, int height) {
		graphics.drawRectOutline(x, y, width, height);
	}

	static final int clipYOf(CanvasPainter painter) {
		return painter.getClipY();
	}

	/**
	 * Replaces every "$$" in the text with the given value.
	 */
	private static String replaceDoubleDollar(String text, String value) {
		int start = 0;
		if (text.indexOf(36) >= 0) {
			String result = "";
			int pos = 0;
			do {
				pos = text.indexOf(36, pos);
				if (pos >= 0 && pos != text.length() - 1) {
					if (text.charAt(pos + 1) == '$') {
						String prefix = new StringBuffer().append(result).append(text.substring(start, pos)).toString();
						result = new StringBuffer().append(prefix).append(value).toString();
						start = pos + 2;
						pos = start;
					} else {
						pos++;
					}
				} else {
					result = new StringBuffer().append(result).append(text.substring(start)).toString();
					pos = -1;
				}
			} while (pos >= 0);
			text = result;
		}
		return text;
	}

	/**
	 * Replaces "%s" followed by a digit with the argument of that index.
	 */
	private static String formatArgument(String text, String argument) {
		int start = 0;
		String[] arguments = {argument};
		String result = "";
		if (text.indexOf(37) >= 0) {
			int pos = 0;
			do {
				int indexOf = text.indexOf(37, pos);
				if (indexOf >= 0 && indexOf != text.length() - 1) {
					if (text.charAt(indexOf + 1) == 's') {
						int argIndex;
						if (indexOf + 2 < text.length()) {
							argIndex = text.charAt(indexOf + 2) - 48;
						} else {
							argIndex = -1;
						}
						if (argIndex >= 0 && argIndex <= 9) {
							String prefix = new StringBuffer().append(result).append(text.substring(start, indexOf)).toString();
							result = new StringBuffer().append(prefix).append(arguments[argIndex]).toString();
							start = indexOf + 3;
							pos = start;
						} else {
							pos = indexOf + 1;
						}
					} else {
						pos = indexOf + 1;
					}
				} else {
					result = new StringBuffer().append(result).append(text.substring(start)).toString();
					pos = -1;
				}
			} while (pos >= 0);
			text = result;
		}
		return text;
	}

	static final void fillScreenRect(int x, int y, int width, int height) {
		drawRegion2(graphics, x, y, width, height);
	}

	static final int clipXOf(CanvasPainter painter) {
		return painter.getClipX();
	}

	/**
	 * Centres the camera on the given position, kept inside the level bounds.
	 */
	static void centerCamera(int posX, int posY) {
		cameraX = toPixels(posX);
		cameraY = toPixels(posY);
		cameraX -= 120;
		cameraY -= 160;
		cameraX = clamp(cameraX, 0, cameraMaxX);
		cameraY = clamp(cameraY, 0, cameraMaxY);
	}

	static final boolean isGraphicsSet(CanvasPainter painter) {
		return painter != null;
	}

	/**
	 * Marks a sprite for loading in the given mode unless it is already loaded with the needed flags.
	 */
	private static void requestSprite(int index, int flags, int mode, int extraFlags) {
		if (mode == 0) {
			boolean missingFlags = (~spriteLoadFlags[index] & flags) != 0;
			boolean missingExtra = (~(spriteLoadMode[index] & ~7) & extraFlags) != 0;
			if (sprites[index] != null && !missingFlags && !missingExtra) {
				return;
			}
		} else if (mode == 1) {
			if ((spriteLoadMode[index] & 1) != 0) {
				spriteLoadMode[index] = 0;
			}
			if (sprites[index] == null) {
				return;
			}
		}
		spriteLoadMode[index] = (byte) (1 << mode | extraFlags);
		spriteLoadFlags[index] = (short) flags;
	}

	public static GameActor spawnEntity(int type, int spriteIndex, int posX, int posY) {
		GameActor entity = new GameActor();
		entity.groupId = entityIdBase + entityCount;
		entities[entityCount++] = entity;
		entity.type = type;
		if (spriteIndex != -1) {
			entity.anim = new TileMapRenderer(sprites[spriteIndex], toPixels(posX), toPixels(posY));
		}
		entity.addFlag(1024);
		entity.posX = posX;
		entity.posY = posY;
		if (entity.type == 300) {
			GameActor.setBehavior(entity, 3);
		} else if (entity.type == 301) {
			GameActor.setBehavior(entity, 4);
		} else {
			GameActor.setBehavior(entity, 1);
		}
		return entity;
	}

	@Override
	protected final void onTouchDown(int pointerX, int pointerY) {
		GameCanvas.pointerX = pointerX;
		GameCanvas.pointerY = pointerY;
		pointerHeld = false;
		pointerUp = false;
		pointerDragging = false;
		pointerDown = true;
		clearKeys();
		pointerTarget = null;
		for (int i = pointerListeners.size() - 1; i >= 0; i--) {
			pointerListeners.elementAt(i);
		}
	}

	@Override
	protected final void onTouchMove(int dragX, int dragY) {
		pointerDown = false;
		pointerUp = false;
		pointerDragging = true;
		GameCanvas.dragX = dragX;
		GameCanvas.dragY = dragY;
		pointerX = dragX;
		pointerY = dragY;
		clearKeys();
		for (int i = pointerListeners.size() - 1; i >= 0; i--) {
			pointerListeners.elementAt(i);
		}
	}

	@Override
	protected final void onTouchUp(int pointerX, int pointerY) {
		pointerDown = false;
		pointerUp = true;
		clearKeys();
		GameCanvas.pointerX = pointerX;
		GameCanvas.pointerY = pointerY;
		for (int i = pointerListeners.size() - 1; i >= 0; i--) {
			pointerListeners.elementAt(i);
		}
	}

	@Override
	protected final void onKeyDown(int keyCode) {
		byte key = keyIndex(keyCode);
		if (keyStates != null && keyStates[key] <= 0) {
			if (keyStates[key] < 0) {
				keyStates[key] = 0;
			}
			if (keyStates[key] < 126) {
				keyStates[key]++;
			}
		}
	}

	@Override
	protected final void onKeyUp(int keyCode) {
		byte key = keyIndex(keyCode);
		if (GameCanvas.keyStates != null && GameCanvas.keyStates[key] > 0) {
			// a negative count marks a key released since the last frame
			byte[] keyStates = GameCanvas.keyStates;
			keyStates[key] = (byte) -keyStates[key];
		}
	}

	protected final void resumeIfPaused() {
		if (paused) {
			long currentTimeMillis = System.currentTimeMillis();
			currentTime = currentTimeMillis;
			lastFrameTime = currentTimeMillis;
			frameStart = currentTimeMillis;
			paused = false;
			notifyListener();
			fullRedraw = true;
			if (!painting) {
				invalidateView();
			}
			clearKeys();
		}
	}

	@Override
	public final void onFocusLost() {
		if (isGameRunning()) {
			clearKeys();
			if (musicTrack >= 0) {
				resumeMusic = true;
			}
		}
		if (!paused) {
			paused = true;
			AnimationPlayer.pauseAll();
		}
		onStateMessage(5);
	}

	@Override
	public final void onFocusGained() {
		clearKeys();
		if (musicTrack >= 0) {
			resumeMusic = true;
		}
		resumeIfPaused();
		onKeyDown(0);
		onStateMessage(4);
		if (resumeMusic && currentState != 15 && currentState != 4 && gameMode != 2 && (musicTrack < 10 || musicTrack > 14 || subState != 0)) {
			showScreen(musicTrack, true);
		}
		keyConsumed = false;
		if (currentState == 3) {
			selectedButton = 0;
		} else {
			selectedButton = 1;
		}
		if (helpOpen) {
			hudState = 2;
		}
		paused = false;
		needsRepaint = true;
		refreshHud = true;
	}

	@Override
	public final void drawFrame(CanvasPainter screenGraphics) {
		// The painting flag stops re-entrant paint calls. An exception during drawing sets
		// runState to -1, which ends the app on the next run().
		// Once run() has dropped the key buffers, the view that still shows until the midlet goes
		// paints nothing.
		if (!paused && !painting && keyStates != null) {
			painting = true;
			for (int i = 0; i < keyCount; i++) {
				previousKeyStates[i] = GameCanvas.keyStates[i];
				if (GameCanvas.keyStates[i] != 0) {
					if (GameCanvas.keyStates[i] < 0) {
						GameCanvas.keyStates[i] = 0;
					} else if (GameCanvas.keyStates[i] < 126) {
						GameCanvas.keyStates[i]++;
						if (i >= 18) {
							byte[] keyStates = GameCanvas.keyStates;
							keyStates[i] = (byte) -keyStates[i];
						}
					}
				}
			}
			if (redrawTimer > 0) {
				if (redrawTimer != Integer.MAX_VALUE) {
					redrawTimer -= frameDelta;
				}
				clearKeys();
			}
			currentTime = System.currentTimeMillis();
			frameDelta = (int) (currentTime - lastFrameTime);
			if (frameDelta < 0) {
				frameDelta = 0;
			}
			if (frameDelta > 1000) {
				frameDelta = 1000;
			}
			lastFrameTime = currentTime;
			totalTime += frameDelta;
			frameCount++;
			try {
				GameCanvas.screenGraphics = screenGraphics;
				graphics = screenGraphics;
				if (getPressedKey() > 0) {
					idleTime = 0L;
				}
				if (dialogVisible) {
					if (dialogDirty || fullRedraw) {
						onStateMessage(2);
						dialogDirty = false;
					}
					int boxHeight = textHeight + 32;
					if (sprites[124] == null) {
						dialogSkin = languageIndex > 6 ? languageIndex - 3 : languageIndex;
						loadLevel("/6");
						sprites[124] = loadSprite(dialogSkin + 124, 1, true, false);
						closeLoad();
					}
					if (dialogType == 0) {
						if (currentState != 13) {
							setArgbColor(-1);
							fillArgbRect(graphics, 15, 160 - (boxHeight >> 1), 210, boxHeight);
							graphics.setColor(-1);
							drawScreenRect(15, 160 - (boxHeight >> 1), 210, boxHeight);
						}
						textLayout = sprites[141].wrapText(dialogText, 220);
						sprites[141].letterSpacing = 10;
						sprites[141].drawWrappedText(graphics, dialogText, textLayout, 120, 160, 999, 3);
						sprites[141].resetSpacing();
					} else if (dialogType == 1) {
						int frameHeight = boxHeight + 102;
						if (sprites[124] != null) {
							sprites[124].drawFrame(graphics, 1, 0, 0, 0);
						}
						sprites[137].drawFrame(graphics, 14, 120, 160 - (frameHeight >> 1) - 35, 0);
						int textY = 160 - (frameHeight >> 1) + 16 + (textHeight >> 1);
						textLayout = sprites[141].wrapText(dialogText, 220);
						sprites[141].letterSpacing = 10;
						sprites[141].drawWrappedText(graphics, dialogText, textLayout, 120, textY, 999, 3);
						sprites[141].resetSpacing();
						int bottomY = textY + ((textHeight >> 1) + 16 + 35);
						// the selected button blinks
						int yesFrame = selectedButton == 0 ? (System.currentTimeMillis() & 0x200L) != 0L ? 151 : 150 : 150;
						sprites[0].drawFrame(graphics, yesFrame, 65, 160, 0);
						if (yesButtonActive && yesButtonAnim != null) {
							yesButtonAnim.render();
						}
						int noFrame = selectedButton == 1 ? (System.currentTimeMillis() & 0x200L) != 0L ? 153 : 152 : 152;
						sprites[0].drawFrame(graphics, noFrame, 131, 160, 0);
						if (noButtonActive && noButtonAnim != null) {
							noButtonAnim.render();
						}
						sprites[137].drawFrame(graphics, 15, 120, (frameHeight >> 1) + bottomY - 10, 0);
					}
					int rightSoftKey = GameCanvas.rightSoftKey;
					int leftSoftKey = GameCanvas.leftSoftKey;
					boolean softKeysVisible = GameCanvas.softKeysVisible;
					if (dialogType == 1) {
						if (dialogCancelable) {
							setSoftKeys(2, 0, true);
						} else {
							setSoftKeys(-1, 0, true);
						}
					} else {
						setSoftKeys(-1, 1, true);
					}
					paintSoftKeys();
					setSoftKeys(leftSoftKey, rightSoftKey, softKeysVisible);
				} else {
					onStateMessage(2);
					paintSoftKeys();
				}
			} catch (Exception e) {
				runState = -1;
			}
			painting = false;
		}
	}

	@Override
	public final void run() {
		try {
			painting = false;
			if (runState >= 0) {
				if (!paused) {
					invalidateView();
					pointerPressedFrame = pointerDown;
					pointerMovedFrame = false;
					pointerReleasedFrame = pointerUp;
					pointerDown = false;
					// Order matters: onStateMessage(3) still sees the old currentState, and only then
					// does nextState take over. The entry event onStateMessage(0) runs afterwards
					// with stateFrames and stateTime already at 0.
					if (stateChangePending) {
						onStateMessage(3);
						stateChangePending = false;
						stateChanged = true;
						previousState = currentState;
						currentState = nextState;
						nextState = -1;
					}
					if (stateChanged) {
						stateChanged = false;
						stateFrames = 0;
						stateTime = 0;
						onStateMessage(0);
					}
					if (dialogVisible) {
						if (!inputBlocked) {
							int key = getPressedKey();
							if (dialogType == 1 && (key == 10 || key == 3 || key == 12 || key == 4)) {
								selectedButton = (selectedButton + 1) % 2;
								dialogDirty = true;
								sendCommand(1, 60, false);
							}
							int menuCursor = GameCanvas.menuCursor;
							if (key == 18 || key == 5 || key == 11) {
								if (dialogId != 28) {
									playSound(17);
								}
								switch (currentState) {
									case 3:
										addWidget(0, 0, 240, 320, 0);
										break;
									case 10:
										setSpriteFrames(2, healthStates, 4);
										if (!dataReady && !hasPackA) {
											markItem(86, false);
										} else {
											pendingAction = 2;
											pendingActionStep = 0;
										}
										setSoftKeys(2, 0, false);
										break;
									default:
										break;
								}
								if (yesButtonActive) {
									yesButtonActive = false;
									yesButtonAnim = null;
								} else if (noButtonActive) {
									noButtonActive = false;
									noButtonAnim = null;
								}
								dialogResult = 3;
								dialogClosed = true;
							}
							if (dialogText.endsWith(lookupText(92))) {
								setSpriteFrames(0, defaultTiles, 3);
								if (!dataReady) {
									markItem(95, true);
								}
								if (!hasPackA) {
									markItem(70, true);
								}
								markItem(122, true);
								markItem(97, true);
								switch (currentState) {
									case 3:
										addWidget(0, 0, 240, 320, 0);
										break;
									default:
										break;
								}
								dialogResult = 3;
								dialogClosed = true;
							}
							if (dialogType == 1 && dialogCancelable && key == 19) {
								dialogClosed = true;
								dialogResult = 3;
								playSound(18);
								selectedButton = 2;
							}
							updateDialog();
							GameCanvas.menuCursor = menuCursor;
						}
						if (!dialogVisible) {
							clearKeys();
							onStateMessage(1);
						}
					} else {
						onStateMessage(1);
					}
					stateFrames++;
					stateTime += frameDelta;
					AnimationPlayer.updateAll();
					fullRedraw = false;
					long currentTimeMillis = System.currentTimeMillis();
					frameStart = Math.min(frameStart, currentTimeMillis);
					if (fixedSleep >= 0) {
						if (fixedSleep == 0) {
							Thread.yield();
						} else {
							Thread.sleep(fixedSleep);
						}
					} else {
						Thread.sleep(Math.max(1L, frameInterval - (currentTimeMillis - frameStart)));
					}
					frameStart = System.currentTimeMillis();
				} else {
					frameStart = Math.min(frameStart, System.currentTimeMillis());
					Thread.sleep(1L);
				}
				ClassicControls.setCallback(this);
				return;
			}
		} catch (Exception e) {
			runState = -1;
		}
		previousKeyStates = null;
		keyStates = null;
		dataCache = null;
		midletInfo.notifyDestroyed();
	}

	static int gameFrame;
	private static BitmapWrapper bufferImage;
	private static byte[][] packData;
	public static int levelNumber;
	public static int missionIndex;
	public static TileMapRenderer mainLayer;
	public static TileMapRenderer dialogPanel;
	public static TileMapRenderer sideLayer;
	public static TileMapRenderer topLayer;
	public static TileMapRenderer overlayLayer;
	public static TileMapRenderer cursorLayer;
	public static int viewMode;
	public static int menuTop;
	public static int menuLeft;
	public static boolean needsRepaint;
	public static int menuSelection;
	public static short[] textOffsets;
	static byte[] stringData;
	public static short[] activeSeq;
	static byte[] eventFlags;
	static byte[] tileData;
	public static int currentMap;
	public static int menuHeight;
	public static int menuWidth;
	public static int[] actionIds;
	public static int dialogX;
	public static int dialogY;
	public static int dialogWidth;
	public static int dialogHeight;
	public static int dialogLine;
	public static int dialogPage;
	public static int progressValue;
	static int soundId;
	private static byte[] compressedData;
	public static int subMenu;
	public static boolean menuVisible;
	public static int playerIndex;
	public static int hudState;
	public static int mapWidth;
	public static int mapHeight;
	static int pauseTimer;
	public static boolean flashFlag;
	public static boolean levelComplete;
	public static int scoreValue;
	public static int bonusTimer;
	public static int comboCount;
	public static String statusText;
	static boolean skipIntro;
	private static int[] fadeColors;
	private static int[] flashColors;
	private static int[] textColors;
	private static int[] shadowColors;
	public static boolean vibrationEnabled;
	public static boolean hintsEnabled;
	public static String versionText;
	public static int scrollX;
	public static int scrollY;
	public static int targetX;
	public static int targetY;
	static int shakeX;
	static int shakeY;
	static int shakeTimer;
	static int shakePower;
	static int shakeMode;
	private static String currentResource;
	public static boolean introShown;
	static boolean keyReleased;
	public static boolean musicOn;
	public static boolean vibrateOn;
	public static boolean inPurchase;
	public static boolean wasHit;
	static int loadStep;
	private static int loadTotal;
	private static int loadTarget;
	private static int softKeyLeft;
	private static int softKeyRight;
	private static int keyState;
	private static int keyPressed;
	static int keyRepeat;
	static boolean touchActive;
	public static boolean isLanded;
	public static boolean loadFailed;
	static boolean frozenInput;
	private static boolean firstFrame;
	private static Hashtable keyMapB;
	static Random rng;
	private static long lastTime;
	private static CanvasPainter affineBuffer = null;
	static int screenWidth = 240;
	static int screenHeight = 320;
	private static int headerHeight = 66;
	static int pendingSound = -1;
	static int fontHeight = 24;
	private static int bufferSize = 256;
	private static String encoding = "UTF-8";
	static final boolean isRetail;
	private static int packIndex;
	private static int packCount;
	public static int musicId;
	public static int musicLoops;
	public static boolean musicPlaying;
	private static int[] bindingTexts;
	private static int[] bindingKeys;
	private static int scrollPos2;
	private static int savedLevel;
	private static int savedCheckpoint;
	private static int savedScore;
	private static int savedTime;
	static boolean doorOpen;
	static boolean jumpPressed;
	static boolean soundEnabled;
	static boolean hasUnlocks;
	static boolean isDialogVisible;
	static int dragTimer;
	static int dragStartX;
	static int dragStartY;
	static boolean dragging;
	public static long playTime;
	public static boolean tutorialShown;
	public static boolean mapShown;
	public static boolean notebookShown;
	public static boolean cluesShown;
	public static boolean suspectsShown;
	public static boolean inventoryShown;
	public static boolean evidenceShown;
	public static boolean dialogShown;
	public static boolean puzzleShown;
	public static boolean chaseShown;
	public static boolean searchShown;
	public static boolean zoomShown;
	public static boolean combineShown;
	public static boolean talkShown;
	public static boolean walkShown;
	public static boolean exitShown;
	public static boolean firstPlay;
	public static boolean hasPendingEvent;
	static int touchX;
	static int touchY;
	static int touchStartX;
	static int touchStartY;
	private static int touchTimer;
	public static boolean autoPlay;
	static boolean touchPressed;
	static boolean touchEnabled;
	static int dragOffset;
	static boolean swipeLeft;
	static boolean swipeRight;
	static int centerX;
	static int centerY;
	static long lastEventTime;
	static Vector touchZones;
	static int zoneCount;
	static int zoneIndex;
	static int zoneHover;
	static int zonePressed;
	public static int pressedKey;
	public static long lastInputTime;
	private long startTime;

	static {
		isRetail = true;
		packIndex = 0;
		colorTable = null;
		packCount = 0;
		musicId = -1;
		musicLoops = -1;
		musicPlaying = false;
		mainMenu = new int[] { 35, 38, 37, 30, 1, 31, 32, 0, 33, 36, 39, 141 };
		levelPaths = new String[] { "/8", "/9", "/10", "/11", "/12", "/13", "/14" };
		defaultOrder = new int[] { 40, 6, 140, 0, 2, 41, 0, 42 };
		// Same as defaultOrder without the final entry 42.
		startMenu = new int[] { 40, 6, 140, 0, 2, 41, 0 };
		historyW = new int[] { 22, 21, 20, 24 };
		defaultTiles = new int[] { 95, 64, 70, 78, 97, 122, 83 };
		ammoStates = new int[] { 96, 78, 61, 83 };
		(new int[1])[0] = 29;
		int[] spareIds = { 6, 7 };
		healthStates = new int[] { 29, 9, 79, 86, 81 };
		bindingTexts = new int[] { 13, 15, 14, 17, 16, 18, 19, 21, 22, 20 };
		bindingKeys = new int[] { 0, 1, 2, 3, 4, 5, 6, 10, 12, 11 };
		int[] spareCodes = { 66, 67 };
		counters = new int[9];
		itemSlots = new int[20];
		scrollPos2 = 0;
		entityData = new int[1750];
		headerSize = GameState.activeRoute.length + 8 + (GameState.vars.length << 2) + (GameActor.traceX.length << 2)
				+ (GameActor.traceY.length << 2) + (GameActor.traceDir.length << 2) + 4 + 4 + (entityData.length << 2);
		bodySize = (GameState.flagValues.length << 2) + 4;
		paletteSize = 0;
		savedLevel = 0;
		savedCheckpoint = 0;
		savedScore = 0;
		savedTime = 0;
		nextFlag = false;
		confirmFlag = false;
		doorOpen = false;
		jumpPressed = false;
		soundEnabled = true;
		hasUnlocks = false;
		isDialogVisible = false;
		dragTimer = 0;
		dragStartX = 0;
		dragStartY = 0;
		dragging = false;
		playTime = 0L;
		animCodeTable = new byte[][] { { 67, 31, 5, 6, 8, 9, 10, 11, 45, 47, 48, 49, 44 },
				{ 107, 50, 34, 51, 52, 53, 54, 12, 13, 14, 15, 8, 45 },
				{ 107, 50, 34, 51, 52, 53, 54, 108, 12, 13, 14, 15, 8, 16, 5, 45 },
				{ 65, 35, 55, 56, 57, 34, 5, 7, 18, 19, 20, 21, 22, 44 },
				{ 38, 36, 59, 60, 61, 62, 63, 64, 113, 5, 24, 23, 49 },
				{ 38, 36, 59, 60, 61, 62, 63, 64, 112, 111, 24, 23, 26, 11, 25, 6, 49 },
				{ 38, 37, 66, 39, 62, 26, 27, 28 } };
		levelSpriteIds = new byte[] { 1, 2, 2, 3, 4, 4, 5 };
		int[] spareWidths = { 8, 14, 13, 14, 9, 9 };
		int[] spareHeights = { 12, 8, 10, 10, 8 };
		int[] spareOffsets = { 7, 8, 9, 7, 11 };
		tutorialShown = false;
		mapShown = false;
		notebookShown = false;
		cluesShown = false;
		suspectsShown = false;
		inventoryShown = false;
		hintShown = false;
		evidenceShown = false;
		dialogShown = false;
		puzzleShown = false;
		chaseShown = false;
		searchShown = false;
		zoomShown = false;
		combineShown = false;
		talkShown = false;
		walkShown = false;
		exitShown = false;
		firstPlay = true;
		eventQueue = new Vector<>(10);
		activeScene = null;
		hasPendingEvent = false;
		touchX = 0;
		touchY = 0;
		touchStartX = 0;
		touchStartY = 0;
		touchTimer = 0;
		autoPlay = true;
		touchPressed = false;
		touchEnabled = true;
		dragOffset = 0;
		dragX = 0;
		dragY = 0;
		swipeLeft = false;
		swipeRight = false;
		centerX = 120;
		centerY = 120;
		lastEventTime = 0L;
		touchZones = null;
		zoneCount = 0;
		zoneIndex = 0;
		zoneHover = 0;
		zonePressed = 0;
		pressedKey = 0;
		lastInputTime = 0L;
		inputLocked = false;
	}

	GameCanvas(Object midlet, Object displayRef) {
		lastKey = -1;
		firstFrame = true;
		midletInfo = (Display2) midlet;
		displayHost = (ClassicControls) displayRef;
		notifyListener();
		keyMapB = new Hashtable<>();
		itemCounts = new Hashtable<>();
		itemCounts.put(new Integer(48), new Integer(6));
		itemCounts.put(new Integer(49), new Integer(7));
		itemCounts.put(new Integer(50), new Integer(1));
		itemCounts.put(new Integer(51), new Integer(9));
		itemCounts.put(new Integer(52), new Integer(3));
		itemCounts.put(new Integer(53), new Integer(5));
		itemCounts.put(new Integer(54), new Integer(4));
		itemCounts.put(new Integer(55), new Integer(13));
		itemCounts.put(new Integer(56), new Integer(2));
		itemCounts.put(new Integer(57), new Integer(15));
		itemCounts.put(new Integer(35), new Integer(17));
		itemCounts.put(new Integer(42), new Integer(16));
		itemCounts.put(new Integer(-6), new Integer(18));
		itemCounts.put(new Integer(-7), new Integer(19));
		keyMapB.put(new Integer(-5), new Integer(5));
		keyMapB.put(new Integer(-1), new Integer(1));
		keyMapB.put(new Integer(-2), new Integer(2));
		keyMapB.put(new Integer(-3), new Integer(3));
		keyMapB.put(new Integer(-4), new Integer(4));
		resetInput();
		lastTime = System.currentTimeMillis();
		startTime = lastTime;
		putItemCount(50, 0x8);
		putItemCount(52, 0xa);
		putItemCount(54, 0xc);
		putItemCount(56, 0xe);
		putItemCount(53, 0xb);
		currentState = 1;
		pendingLevel = -1;
		nextState = -1;
		stateChanged = true;
		needsRepaint = true;
		menuDepth = 0;
		cursorIndex = 0;
	}

	static final void loadLevel(String resourcePath) {
		resourceMode = 1;
		if (currentResource == null || resourcePath == null || resourcePath.compareTo(currentResource) != 0) {
			clearLevel();
			currentResource = resourcePath;
			levelBytes = null;
			loadStep = 0;
			currentStream = openResource(currentResource);
			dataEnd = (short) readUnsignedShort();
			dataOffsets = new short[entryTotal = (short) readUnsignedShort()];
			for (int i = 0; i < entryTotal; i++) {
				dataOffsets[i] = (short) readUnsignedShort();
			}
			loadIndex = 0;
			loadSegmentOffsets();
		}
	}

	/**
	 * Only records the request. The switch happens when run() next checks stateChangePending.
	 */
	public static void requestState(int stateId) {
		nextState = stateId;
		stateChangePending = true;
	}

	private static void loadTileBlocks(String path) {
		if (resourceBlocks == null) {
			InputStream saved = currentStream;
			currentStream = openResource(path);
			int blockCount = readUnsignedByte();
			resourceBlocks = new byte[blockCount][];
			for (int i = 0; i < blockCount; i++) {
				int size = readUnsignedByte();
				resourceBlocks[i] = new byte[size];
				readFully(resourceBlocks[i], size);
			}
			try {
				currentStream.close();
			} catch (Exception e) {
			}
			currentStream = saved;
		}
	}

	static final int toFixed8(int value) {
		return value << 8;
	}

	private static InputStream openResource(String resourcePath) {
		InputStream stream;
		if (resourceMode == 3) {
			stream = new ByteArrayInputStream(null, 0, ((Object[]) null).length);
		} else if (resourceMode != 2 && resourceMode == 1) {
			stream = AppContext.getResourceAsStream(resourcePath);
		} else {
			stream = null;
		}
		return stream;
	}

	private static void loadFontSet(String fontPath) throws CursorException {
		fontSet = Archive.open(fontPath, true);
	}

	// min is not used: the value is clamped to [0, max]
	private static int clampInt(int value, int min, int max) {
		return Math.min(Math.max(value, 0), max);
	}

	private static int readFully(InputStream stream, byte[] buffer, int length) {
		int offset = 0;
		int remaining = length;
		while (remaining > 0) {
			try {
				int count = stream.read(buffer, offset, remaining);
				remaining -= count;
				offset += count;
			} catch (Exception e) {
				break;
			}
		}
		bytesRead += length;
		return length;
	}

	static int writeShort(byte[] buffer, int offset, short value) {
		int pos = offset;
		buffer[pos++] = (byte) value;
		buffer[pos++] = (byte) (value >>> 8);
		return pos;
	}

	static final BitmapWrapper createBitmap(int[] pixels, int width, int height, boolean hasAlpha) {
		return BitmapWrapper.createFromPixels(pixels, width, height, hasAlpha);
	}

	public static void runSpriteAction(int spriteIndex, int actionIndex, String text, int x, int y, int alignment) {
		sprites[spriteIndex].setPalette(actionIndex);
		sprites[spriteIndex].drawText(graphics, text, x, y, alignment);
	}

	private static void setSpriteFrames(int menuTag, int[] ids, int rows) {
		itemIds = ids;
		itemCount = ids.length;
		for (int i = 0; i < itemCount; i++) {
			itemSlots[i] = ids[i];
		}
		cursorRow = 0;
		entityType = rows;
		int selected;
		if (menuTag < 0) {
			selected = 0;
		} else {
			selected = counters[menuTag];
		}
		cursor = selected;
		if (selected > itemCount) {
			cursor = 0;
		}
		if (cursor > entityType - 1) {
			cursorRow = cursor - (entityType - 1);
		}
	}

	private static void drawBackground(CanvasPainter painter) {
		if (sprites[138] != null) {
			sprites[138].drawFrame(painter, 0, 120, 160, 0);
		} else {
			fillGradient(0, 0, 240, 320, -16777216, -1, 16);
		}
	}

	static final void setClip(CanvasPainter painter, int x, int y, int width, int height) {
		painter.setClipRegion(x, y, width, height);
	}

	private static void drawRgbClipped(CanvasPainter painter, int right, int bottom, int[] pixels, int scanLength,
			int srcX, int srcY, int x, int y, int width, int height, boolean processAlpha) {
		int offset = srcX + srcY * scanLength;
		if (x < right && x + width > 0 && y < bottom && y + height > 0) {
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			if (clipX < right && clipX + clipWidth > 0 && clipY < bottom && clipY + clipHeight > 0) {
				if (x <= 0) {
					offset -= x;
					width += x;
					x = 0;
				}
				if (x + width >= right) {
					width = right - x;
				}
				if (y + height >= bottom) {
					height = bottom - y;
				}
				if (y <= 0) {
					offset -= y * scanLength;
					height += y;
					y = 0;
				}
				painter.drawRgb(pixels, offset, scanLength, x, y, width, height, processAlpha);
			}
		}
	}

	static final void drawImage(CanvasPainter painter, BitmapWrapper image, int x, int y) {
		try {
			painter.drawImage(image, x, y, 20);
		} catch (Exception e) {
		}
	}

	public static final void drawScrollingText(CanvasPainter painter, SpriteSheet font, String text, short[] lines) {
		short lineCount = lines[0];
		int textHeight = font.getLineHeight() * lineCount;
		int totalHeight = (lineCount - 1) * font.getLineSpacing() + textHeight;
		int clipX = painter.getClipX();
		int clipY = painter.getClipY();
		int clipWidth = painter.getClipWidth();
		int clipHeight = painter.getClipHeight();
		if (scrollPos2 + totalHeight - 45 < 0) {
			scrollPos2 = 123;
		}
		setClip(painter, 5, 45, 230, 78);
		if (totalHeight <= 78) {
			font.drawWrappedText(painter, text, lines, 120, 84, 999, 3);
		} else {
			font.drawWrappedText(painter, text, lines, 120, scrollPos2, 999, 17);
		}
		setClip(painter, clipX, clipY, clipWidth, clipHeight);
		scrollPos2 -= 2;
	}

	static final void drawTransformedRGB(CanvasPainter painter, int[] pixels, int offset, int scanLength, int x, int y,
			int w, int h, boolean processAlpha, boolean unusedFlag, int transform) {
		int[] data;
		int drawHeight;
		// after this block h holds the drawn width and drawHeight the drawn height
		if (transform != 0) {
			if ((transform & 4) != 0) {
				scanLength = h;
			} else {
				int swap = h;
				h = w;
				w = swap;
			}
			data = SpriteSheet.transformPixels(pixels, h, w, transform);
			drawHeight = w;
		} else {
			drawHeight = h;
			h = w;
			data = pixels;
		}
		if (painter == affineBuffer) {
			int srcX = offset % scanLength;
			int srcY = offset / scanLength;
			drawRgbClipped(painter, screenWidth, screenHeight, data, scanLength, srcX, srcY, x, y, h, drawHeight,
					processAlpha);
		} else {
			int clipX = painter.getClipX();
			int clipRight = painter.getClipWidth() + clipX;
			int clipY = painter.getClipY();
			drawRgbClipped(painter, clipRight, painter.getClipHeight() + clipY, data, scanLength, offset % scanLength,
					offset / scanLength, x, y, h, drawHeight, processAlpha);
		}
	}

	public static void removeEntity(GameActor actor1) {
		for (int i = entityCount; --i > 0;) {
			if (entities[i] == actor1) {
				entityCount--;
				entities[i] = entities[entityCount];
				entities[entityCount] = null;
				i--;
				clearSlot(i);
				break;
			}
		}
		registerEntity(actor1, true);
		if (actor1.layer > 0) {
			actor1.remove();
		}
	}

	/**
	 * Records an entity's state in the entity table, 5 ints per entity:
	 * id, flags (32768 once removed), x, y and frame or state.
	 */
	static void registerEntity(GameActor actor1, boolean removed) {
		if (actor1.layer == 1 && (actor1.type != 91 || removed) || actor1.layer == 2 || actor1.type == 54
				&& (actor1.anim.index == 45 || actor1.anim.index == 46) || actor1.type == 96
				&& (actor1.anim.index == 8 || actor1.anim.index == 10 || actor1.anim.index == 11)
				|| actor1.type == 110) {
			int slot = 0;
			while (true) {
				if (slot >= paletteSize) {
					slot = -1;
					break;
				}
				if (entityData[slot] == actor1.groupId) {
					break;
				}
				slot += 5;
			}
			if (slot == -1) {
				slot = paletteSize;
				paletteSize += 5;
			}
			entityData[slot] = actor1.groupId;
			if (removed) {
				entityData[slot + 1] = 32768;
			} else {
				entityData[slot + 1] = actor1.flags;
			}
			entityData[slot + 2] = actor1.posX;
			entityData[slot + 3] = actor1.posY;
			if (actor1.anim != null) {
				entityData[slot + 4] = actor1.anim.index;
				return;
			}
			if (actor1.type == 106) {
				entityData[slot + 4] = actor1.state;
			}
			return;
		}
	}

	static void loadSaveData(boolean clearAll, boolean restoreState, boolean isAutoSave) {
		int pos = 0;
		// Load save blob if needed
		if (clearAll) {
			saveData = readAsset("AroundTheWorld");
		}
		if (saveData == null || saveData.length < 11) {
			loadFailed = true;
			resetLevelData();
			return;
		}
		language = readIntAt(saveData, 1);
		hasPackB = saveData[6] == 1;
		dataReady = saveData[8] == 1;
		hasPackA = saveData[9] == 1;
		// If restoring full state
		if (restoreState) {
			cameraX2 = saveData[11];
			GameState.detectRange = readIntAt(saveData, 14);
			GameActor.scratchInt = saveData[18];
			pos = 19;
			for (int i = 0; i < GameState.activeRoute.length; i++) {
				GameState.activeRoute[i] = saveData[pos++];
			}
			for (int i = 0; i < GameState.vars.length; i++) {
				GameState.vars[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			for (int i = 0; i < GameActor.traceX.length; i++) {
				GameActor.traceX[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			for (int i = 0; i < GameActor.traceY.length; i++) {
				GameActor.traceY[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			for (int i = 0; i < GameActor.traceDir.length; i++) {
				GameActor.traceDir[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			GameActor.companionDir = readIntAt(saveData, pos);
			pos += 4;
			paletteSize = readIntAt(saveData, pos);
			pos += 4;
			// GameActor data
			for (int i = 0; i < entityData.length; i++) {
				entityData[i] = readIntAt(saveData, pos);
				pos += 4;
			}
		} else {
			pos = 0;
		}
		int targetsOffset;
		if (!restoreState) {
			if (isAutoSave) {
				targetsOffset = headerSize + 11 + bodySize;
			} else {
				targetsOffset = headerSize + 11;
			}
		} else {
			targetsOffset = pos;
		}
		if (difficulty == 107 || isAutoSave) {
			targetsOffset += 4;
		} else {
			GameState.cursorY = saveData[targetsOffset++];
			GameState.cursorX = saveData[targetsOffset++];
			GameState.scrollLimit = readShort(saveData, targetsOffset);
			targetsOffset += 2;
		}
		for (int j = 0; j < GameState.flagValues.length; j++) {
			if (isAutoSave) {
				GameState.statValues[j] = readIntAt(saveData, targetsOffset);
			} else {
				GameState.flagValues[j] = readIntAt(saveData, targetsOffset);
			}
			targetsOffset += 4;
		}
	}

	private static boolean sameSign(long first, long second) {
		return (first ^ second) >= 0L;
	}

    static int fadeColor;
    public static int state;
    public static TileMapRenderer upArrowAnim;
    public static TileMapRenderer downArrowAnim;
    public static TileMapRenderer selectAnim;
    public static TileMapRenderer confirmAnim;
    public static TileMapRenderer backAnim;
    public static TileMapRenderer touchAnim;
    public static TileMapRenderer highlightAnim;
    public static TileMapRenderer upArrowPressedAnim;
    public static TileMapRenderer downArrowPressedAnim;
    public static GameActor target;
    public static int transitionState;
    public static int menuOption;
    public static boolean menuLocked;
    public static int menuType;
    static byte[] saveBuffer;
    public static int resultIndex;
    static int[] unlockedCases;
    public static int[] nextMenuItems;
    public static int elapsedTime;
    public static int nextMenu;
    public static int textProgress;
    static int hintTextId;
    public static boolean initialized;
    public static int fadeSteps;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int blockingCount;
    public static boolean dataDirty;
    public static boolean dataSaved;
    public static boolean gameLoaded;
    static int frameTime;
    static boolean showHint;
    static byte[] itemFlags;
    static boolean caseDetailsOpen;
    public static boolean scriptRunning;
    public static boolean cutsceneMode;
    public static boolean fadeActive;
    public static boolean cursorChanged;
    private static Hashtable primaryTable;
    private static Hashtable fallbackTable;
    public static int screenX;
    public static int screenY;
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
    public static boolean touchReleased;
    public static boolean selectAnimActive;
    public static boolean touchAnimActive;
    public static boolean confirmAnimActive;
    public static boolean backAnimActive;
    public static boolean upArrowPressed;
    public static boolean downArrowPressed;
    public static boolean highlightAnimActive;
    public static boolean exitRequested;
    static GameScene activeZone;
    public static long lastKeyTime;
    public static boolean keyRepeating;

    private static void unlockRemainingItems() {
        for (int i = 0; i < 135; i++) {
            if (i != 124 && (itemFlags[i] & 0x44) == 0) {
                updateItem(i, 65535, 1, 0);
            }
        }
    }

    private static void commitPosition() {
        if (isPrevPressed()) {
            if (cursorRow == 0 && cursor == 0) {
                return;
            }
            if (cursor - 1 < 0 && cursorRow > 0) {
                cursorRow--;
            } else {
                cursor = (cursor - 1 + itemCount) % itemCount;
            }

            while (cursor >= entityType) {
                cursorRow++;
                cursor--;
            }

            cursorChanged = true;
        }

        if (isNextPressed()) {
            if (cursorRow + entityType != itemCount || cursor != entityType - 1) {
                cursor = (cursor + 1 + itemCount) % itemCount;

                while (cursor >= entityType) {
                    cursorRow++;
                    cursor--;
                }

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
        saveBuffer = new byte[saveHeaderSize + 11 + (saveEntryCount << 1)];
        clearProgress();
        writeSave(false);
    }

    private static void resetPointers() {
        for (int i = 0; i < pointerIds.length; i++) {
            pointerIds[i] = -1;
        }
        pointerCount = 0;
    }

    static final int getScreenHeight() {
        return screenHeight;
    }

    private static void paintScreen() {
        setClip(graphics, 0, 0, 240, 320);
        if (state == 102) {
            if (!showingResult && !showingMessage) {
                CaseMenu.paintMenu();
            } else {
                TileMapRenderer.drawLayer(graphics, 0, 0, 0);
                GameActor.updateAllLayers(false);
                TileMapRenderer.drawLayer(graphics, 0, 0, 2);
                GameActor.updateLayer(3, false);
                if (sprites[0] != null) {
                    sprites[0].drawFrame(graphics, 178, 120, 262, 0);
                }
                if (!showingMessage && showingResult) {
                    runSpriteAction(140, 0, new StringBuffer().append(lookupText(122)).append("  ").append(CaseMenu.score).toString(), 120, 224, 17);
                    runSpriteAction(140, 1, lookupText(CaseMenu.caseIndex + 287), 120, 238, 17);
                    String s = lookupText(206);
                    sprites[140].setPalette(0);
                    sprites[140].drawWrappedText(graphics, s, sprites[140].wrapText(s, 230), 120, 253, 1000, 17);
                } else if (showingMessage) {
                    displayText = replaceDoubleDollar(displayText = lookupText(2050), "5");
                    textWidths = sprites[140].wrapText(displayText, 210);
                    sprites[140].setPalette(1);
                    int lineSpacing = sprites[140].getLineSpacing();
                    sprites[140].lineSpacing = lineSpacing;
                    sprites[140].drawWrappedText(graphics, displayText, textWidths, 120, 246, 999, 3);
                    sprites[140].lineSpacing = lineSpacing;
                }
                MathUtil.cursorActor.posX = viewOffsetX + 215 << 8;
                MathUtil.cursorActor.posY = viewOffsetY + 285 << 8;
                MathUtil.cursorActor.render(false);
                if (GameActor.isTapInside(0, 0, 50, 40)) {
                    sprites[0].drawFrame(graphics, 17, 0, 320, 0);
                } else {
                    sprites[0].drawFrame(graphics, 16, 0, 320, 0);
                }
                if (touchAnim != null && touchAnimActive) {
                    touchAnim.render();
                }
            }
        } else if (state == 107) {
            if (sprites[0] != null) {
                sprites[0].drawFrame(graphics, 143, 0, 0, 0);
            }
            if (!showingResult && !showingMessage) {
                if (sprites[0] != null) {
                    sprites[0].drawFrame(graphics, 147, 120, 0, 0);
                }
                if (!caseDetailsOpen) {
                    int key = getReleasedKey();
                    tickInput(85);
                    if (caseCount == 0) {
                        runSpriteAction(139, 0, lookupText(418), 120, 160, 17);
                    } else {
                        // Shows the previous, current and next case of the list
                        for (int i = -1; i < 2; i++) {
                            if ((lastCaseIndex != 0 || i == 0) && (lastCaseIndex != 1 || (!listToggle || i != 1) && (listToggle || i != -1))) {
                                sprites[0].drawFrame(graphics, i != 0 ? 148 : 149, 14, (i + 1) * 50 + 95, 0);
                                runSpriteAction(140, i != 0 ? 2 : 3, lookupText(unlockedCases[(caseCursor + i + (lastCaseIndex + 1)) % (lastCaseIndex + 1)] + 287), 131,
                                        (i + 1) * 50 + 103, 17);
                                runSpriteAction(141, i != 0 ? 0 : 2,
                                        new StringBuffer().append(unlockedCases[(caseCursor + i + (lastCaseIndex + 1)) % (lastCaseIndex + 1)] + 1).toString(),
                                        29, (i + 1) * 50 + 108, 17);
                            }
                        }
                    }
                    if (caseCount != 0) {
                        runSpriteAction(141, 0, lookupText(0), 7, 313, 36);
                    }
                    runSpriteAction(141, 0, lookupText(2), 233, 313, 40);
                    if (selectAnimActive) {
                        selectAnim.setPosition(192, 280);
                        selectAnim.render();
                    }
                    if (lastCaseIndex > 0 && (lastCaseIndex >= 2 || listToggle)) {
                        if (upArrowPressed && upArrowPressedAnim != null) {
                            upArrowPressedAnim.render();
                        } else if (key != 8 && key != 1) {
                            if (!touchDragging && touchPressed) {}
                            upArrowAnim.render();
                        } else {
                            sprites[137].drawFrame(graphics, 3, 120, 70, 0);
                        }
                    }
                    if (lastCaseIndex > 0 && (lastCaseIndex >= 2 || !listToggle)) {
                        if (downArrowPressed && downArrowPressedAnim != null) {
                            downArrowPressedAnim.render();
                        } else if (key != 14 && key != 2) {
                            if (!touchDragging && touchPressed) {}
                            downArrowAnim.render();
                        } else {
                            sprites[137].drawFrame(graphics, 5, 120, 260, 0);
                        }
                    }
                } else {
                    int caseNumber = unlockedCases[caseCursor] + 1;
                    sprites[0].drawFrame(graphics, 148, 14, 60, 0);
                    runSpriteAction(140, 2, lookupText(caseNumber + 287 - 1), 132, 68, 17);
                    runSpriteAction(141, 0, new StringBuffer().append(caseNumber).toString(), 29, 71, 17);
                    // Blinking highlight on the selected answer
                    if (!confirmSelected) {
                        sprites[0].drawFrame(graphics, 150, 65, 190, 0);
                        sprites[0].drawFrame(graphics, (System.currentTimeMillis() & 0x200L) != 0L ? 153 : 152, 130, 190, 0);
                    } else {
                        sprites[0].drawFrame(graphics, (System.currentTimeMillis() & 0x200L) != 0L ? 151 : 150, 65, 190, 0);
                        sprites[0].drawFrame(graphics, 152, 130, 190, 0);
                    }
                    runSpriteAction(141, 0, lookupText(0), 7, 313, 36);
                    if (backAnimActive) {
                        backAnim.render();
                    }
                    int rating = Drawable2.CASE_INFO[caseNumber - 1][7];
                    int parsed = Integer.parseInt(lookupText((caseNumber - 1) * 12 + 4097));
                    int fontHeight = sprites[141].getLineHeight();
                    runSpriteAction(141, 0, new StringBuffer().append(lookupText(204)).append(" ").append(parsed).toString(), 120, fontHeight + 160,
                            3);
                    runSpriteAction(141, 0, lookupText((rating << 1) + 106), 120, 160 - fontHeight, 3);
                }
            } else {
                if (sprites[0] != null) {
                    sprites[0].drawFrame(graphics, 178, 120, 160, 0);
                }
                if (!showingMessage && showingResult) {
                    runSpriteAction(140, 0, new StringBuffer().append(lookupText(122)).append("  ").append(CaseMenu.score).toString(), 120, 130, 17);
                    runSpriteAction(140, 1, lookupText(CaseMenu.caseIndex + 287), 120, 148, 17);
                    runSpriteAction(140, 0, lookupText(206), 120, 166, 17);
                } else if (showingMessage) {
                    displayText = replaceDoubleDollar(displayText = lookupText(2050), "5");
                    textWidths = sprites[140].wrapText(displayText, 210);
                    sprites[140].setPalette(1);
                    sprites[140].drawWrappedText(graphics, displayText, textWidths, 120, 153, 999, 3);
                }
                if ((System.currentTimeMillis() & 0x200L) != 0L) {
                    setClip(graphics, 0, 0, 240, 320);
                    runSpriteAction(140, 1, lookupText(40), 120, 298, 3);
                }
            }
            if (GameActor.isTapInside(0, 0, 50, 40)) {
                sprites[0].drawFrame(graphics, 17, 0, 320, 0);
            } else if (state != 107) {
                sprites[0].drawFrame(graphics, 16, 0, 320, 0);
            }
            if (touchAnim != null && touchAnimActive) {
                touchAnim.render();
            }
        } else if (state == 106) {
            graphics.setColor(0);
            fillRows(0, 320);
            runSpriteAction(141, 6, lookupText(455), 120, 20, 3);
            sprites[0].drawFrame(graphics, 195, 120, 120, 0);
            sprites[3].drawAnimFrame(graphics, 0, 0, 55, 145, 0);
            sprites[2].drawAnimFrame(graphics, 0, 0, 185, 145, 1);
            runSpriteAction(141, 0, lookupText(451), 220, 295, 40);
            int palette = sprites[140].palette;
            int lineSpacing = sprites[140].getLineSpacing();
            sprites[140].setPalette(4);
            sprites[140].lineSpacing = 4;
            sprites[140].drawWrappedTextRange(graphics, displayText, textWidths, 120, 220, 0, 1000, 3, 1000);
            sprites[140].setPalette(palette);
            sprites[140].lineSpacing = lineSpacing;
            // The prompt shows while stateFrames % 10 is 6 to 9, four frames in ten.
            if (stateFrames % 10 > 5) {
                runSpriteAction(140, 1, lookupText(40), 120, 310, 33);
            }
        } else if (state == 105) {
            if (sprites[124] != null) {
                sprites[124].drawFrame(graphics, 1, 0, 0, 0);
                sprites[124].drawFrame(graphics, 0, 0, 0, 0);
                if (sprites[0] != null) {
                    sprites[0].drawFrame(graphics, 141, 120, 160, 0);
                }
                sprites[124].drawFrame(graphics, resultIndex + 2, 120, 148, 0);
                runSpriteAction(141, 0, lookupText(resultIndex * 2 + 107), 120, 198, 3);
            }
            if (transitionState != 202 && transitionState != 200) {
                if ((textProgress > textWidths[0] || state == 105) && (System.currentTimeMillis() & 0x200L) != 0L) {
                    setClip(graphics, 0, 0, 240, 320);
                    runSpriteAction(140, 0, lookupText(40), 121, 299, 3);
                    runSpriteAction(140, 2, lookupText(40), 120, 298, 3);
                }
            } else {
                setArgbColor(fadeAlpha << 24 | fadeColor);
                fillArgbRect(graphics, 0, 0, 240, 320);
            }
        } else {
            TileMapRenderer.drawLayer(graphics, 0, 0, 0);
            GameActor.updateAllLayers(false);
            TileMapRenderer.drawLayer(graphics, 0, 0, 2);
            GameActor.updateLayer(3, false);
            if (state == 101) {
                GameActor.player.render(false);
                if (GameActor.player.anim.isDone()) {
                    GameActor.player.setAnimation(4);
                }
            }
            if (!cutsceneMode || state == 103) {
                sprites[0].drawFrame(graphics, 99, 165, 62, 0);
                if (!GameActor.isTapInside(350, 0, 50, 45) && !GameActor.isTouching(350, 0, 50, 45)) {
                    if (MathUtil.active) {
                        sprites[0].drawFrame(graphics, 32, 199, 320, 0);
                    } else if (elapsedTime > 60000) {
                        elapsedTime = frameTime;
                    } else if (!hideButtons) {
                        if (MathUtil.mode != 1 && !scriptRunning) {
                            sprites[0].drawFrame(graphics, 31, 227, 307, 0);
                        } else if (state != 103) {
                            sprites[0].drawFrame(graphics, 197, 120, 320, 0);
                        }
                    }
                } else {
                    sprites[0].drawFrame(graphics, 46, 199, 320, 0);
                }
                if (showHint) {
                    runSpriteAction(140, 2, lookupText(hintTextId), 79, 6, 20);
                }
            }
            if (state == 103) {
                MathUtil.drawHud();
            }
            if (state != 103 && !MathUtil.active || hideButtons) {
                if (!hideButtons) {
                    sprites[0].drawFrame(graphics, 93, 120, 320, 0);
                }
            } else {
                sprites[0].drawFrame(graphics, 196, 120, 320, 0);
            }
            if (transitionState == 202 || transitionState == 200) {
                setArgbColor(fadeAlpha << 24 | fadeColor);
                fillArgbRect(graphics, 0, 0, 240, 320);
            }
            if (state == 101) {
                GameActor.updateLayer(4, false);
            }
            MathUtil.initOverlay();
            if (cutsceneMode && state == 101) {
                // Fades the cutscene area in, then out again
                if (fadeActive) {
                    setArgbColor(fadeAlpha << 24);
                    fillArgbRect(graphics, 0, 30, 240, 260);
                    if (MathUtil.fadeDirection == 0) {
                        int alpha;
                        if ((fadeAlpha += 255 / fadeSteps) > 255) {
                            alpha = 255;
                        } else {
                            alpha = fadeAlpha;
                        }
                        fadeAlpha = alpha;
                        if (alpha == 255) {
                            MathUtil.fadeDirection = 1;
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
                fillRows(0, 30);
                fillRows(290, 30);
                sprites[0].drawFrame(graphics, 196, 120, 320, 0);
                sprites[0].drawFrame(graphics, 197, 120, 320, 0);
            }
            if (GameActor.isTapInside(0, 0, 50, 40)) {
                sprites[0].drawFrame(graphics, 17, 0, 320, 0);
            } else if (!hideButtons) {
                sprites[0].drawFrame(graphics, 16, 0, 320, 0);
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
                touchAnim.advance(frameTime);
            }
            if (!showingResult && !showingMessage) {
                CaseMenu.updateMenu();
            } else if (showingMessage) {
                if (getReleasedKey() == 11 || getReleasedKey() == 5) {
                    if (showingResult) {
                        showingMessage = false;
                    } else {
                        if (CaseMenu.selectedEntity != null && CaseMenu.selectedEntity.type == 105) {
                            setScreen(103);
                            MathUtil.loadStage(CaseMenu.selectedEntity.data[7], CaseMenu.selectedEntity.data[8], CaseMenu.selectedEntity.data[16]);
                            MathUtil.targetActor = CaseMenu.selectedEntity;
                            showingMessage = false;
                        }
                        if (state != 103) {
                            setScreen(101);
                            showingMessage = false;
                        }
                    }
                }
            } else if ((getReleasedKey() == 11 || getReleasedKey() == 5) && !showingMessage) {
                if (CaseMenu.selectedEntity != null && CaseMenu.selectedEntity.type == 105) {
                    setScreen(103);
                    MathUtil.loadStage(CaseMenu.selectedEntity.data[7], CaseMenu.selectedEntity.data[8], CaseMenu.selectedEntity.data[16]);
                    MathUtil.targetActor = CaseMenu.selectedEntity;
                    showingResult = false;
                }
                if (state != 103) {
                    setScreen(101);
                    showingResult = false;
                }
            }
        } else if (state == 103) {
            if (getReleasedKey() == 19 && MathUtil.nodeData[MathUtil.nodeIndex * 3] != 101) {
                MathUtil.busy = true;
            }
            if (!touchAnimActive) {
                MathUtil.step();
            }
            // MathUtil.step must clear busy at some point, or this loop never returns.
            while (MathUtil.busy) {
                MathUtil.step();
            }
        } else if (state == 107) {
            if (touchAnimActive) {
                touchAnim.advance(frameTime);
            }
            if (!showingResult && !showingMessage) {
                // Rebuilds the touch zones of the case list or of the confirmation
                if (zonesDirty) {
                    clearTouchZones();
                    addWidget(0, 0, 240, 320, 213);
                    addNavigationZones(-1, -3, false);
                    addWidget(0, 0, 62, 40, 201);
                    if (!caseDetailsOpen) {
                        addWidget(0, 280, 62, 40, 202);
                        for (int i = 0; i < 3; i++) {
                            addWidget(14, i * 50 + 95, 480, 45, i);
                        }
                        addWidget(105, 63, 60, 30, 203);
                        addWidget(105, 253, 60, 30, 204);
                    } else {
                        addWidget(130, 190, 125, 82, 354);
                        addWidget(65, 190, 125, 82, 309);
                    }
                    zonesDirty = false;
                }
                int key = getReleasedKey();
                if (touchAnimActive) {
                    touchAnim.advance(frameTime);
                }
                if (!caseDetailsOpen) {
                    if (key == 19) {
                        caseStarted = false;
                        caseCursor = 0;
                        selectAnimActive = false;
                        selectAnim = null;
                        setScreen(101);
                        showScreen(18, true);
                    }
                    if (caseCount == 0) {
                        return;
                    }
                    if (upArrowAnim != null) {
                        upArrowAnim.setPosition(120, 70);
                        upArrowAnim.advance(frameTime);
                    }
                    if (downArrowAnim != null) {
                        downArrowAnim.setPosition(120, 260);
                        downArrowAnim.advance(frameTime);
                    }
                    if (key == 11 || key == 5 || key == 18) {
                        highlightAnimActive = false;
                        highlightAnim = null;
                        resetTouch();
                        caseDetailsOpen = true;
                        zonesDirty = true;
                        showScreen(17, true);
                        confirmSelected = false;
                    }
                    if ((key == 8 || key == 1) && (lastCaseIndex >= 2 || listToggle)) {
                        caseCursor = (caseCursor - 1 + (lastCaseIndex + 1)) % (lastCaseIndex + 1);
                        startSound(1, 60, false);
                        listToggle = !listToggle;
                    }
                    if ((key == 14 || key == 2) && (lastCaseIndex >= 2 || !listToggle)) {
                        caseCursor = (caseCursor + 1 + (lastCaseIndex + 1)) % (lastCaseIndex + 1);
                        startSound(1, 60, false);
                        listToggle = listToggle ? false : on;
                    }
                } else {
                    if (key == 10 || key == 3 || key == 12 || key == 4) {
                        confirmSelected = !confirmSelected;
                        startSound(1, 60, false);
                    }
                    if (key == 11 || key == 5 || key == 18) {
                        if (!confirmSelected) {
                            caseDetailsOpen = false;
                            zonesDirty = true;
                            backAnimActive = false;
                            backAnim = null;
                            showScreen(18, true);
                        } else {
                            nextMenu = 18;
                            nextMenuItems = gameMenuItems;
                            caseStarted = true;
                            confirmAnimActive = false;
                            confirmAnim = null;
                            CaseMenu.start(unlockedCases[caseCursor], null, null);
                            setScreen(102);
                            showScreen(17, true);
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
            // A release is only taken once stateFrames is above 6.
            if ((key == 11 || key == 5 || touchReleased) && stateFrames > 6) {
                setScreen(101);
                sprites[124] = null;
                GameActor.selectedIndex = 0;
                resetLevel();
                int screen = GameCanvas.resultIndex;
                if (GameCanvas.resultIndex >= 5) {
                    screen -= 2;
                } else if (GameCanvas.resultIndex >= 2) {
                    screen--;
                }
                screen += 3;
                showScreen(screen, false);
            }
        } else {
            if (!isReady() || transitionState == 202) {
                return;
            }
            if (touchAnimActive) {
                touchAnim.advance(frameTime);
            }
            if (scriptRunning && !MathUtil.active) {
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
            MathUtil.updateLogic();
            updateWorld();
            if (!scriptRunning && blockingCount == 0 && !MathUtil.active) {
                showHint = false;
                GameActor.updateAll();
            }
            GameActor.postUpdate();
            if (!scriptRunning && touchReleased) {
                GameActor.player.posX = viewOffsetX + touchX << 8;
                GameActor.player.posY = viewOffsetY + touchY << 8;
                GameActor.player.changeState(4);
            }
        }
        touchReleased = false;
    }

    public static int getTouchY() {
        return viewOffsetY + touchY;
    }

    /** Returns the highest key index pressed this frame, or -1. */
    public static int getPressedKey() {
        // previousKeyStates, the frame's copy of the key counts, holds 1 for a key pressed this
        // frame; when several are, the highest index wins.
        int index = GameCanvas.keyCount;
        while (--index >= 0) {
            if (previousKeyStates[index] == 1) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /** Returns the highest key index released this frame, or -1. */
    public static int getReleasedKey() {
        int index = GameCanvas.keyCount;
        while (--index >= 0) {
            if (previousKeyStates[index] < 0) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    static final int getMaskedKeys() {
        return keyBits & 0x1de0;
    }

    static final int getPrimarySetting() {
        int value = getProperty(1);
        return value == 100 ? getProperty(3) : value;
    }

    static final int getScreenWidth() {
        return screenWidth;
    }

    static final int getSecondarySetting() {
        int value = getProperty(1);
        return value == 100 ? getProperty(4) : value;
    }

    public static void clearTouchZones() {
        eventQueue.removeAllElements();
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
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        if (isKeyDown(10) || isKeyDown(3)) {
            keyRepeating = false;
            if (elapsed >= 0L) {
                if (elapsed >= 0L && elapsed <= 100L) {
                    lastKeyTime = System.currentTimeMillis();
                    pressed = true;
                } else if (elapsed > 100L) {
                    startSound(1, 60, false);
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
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        if (isKeyDown(12) || isKeyDown(4)) {
            keyRepeating = false;
            if (elapsed >= 0L) {
                if (elapsed >= 0L && elapsed <= 100L) {
                    lastKeyTime = System.currentTimeMillis();
                    pressed = true;
                } else if (elapsed > 100L) {
                    startSound(1, 60, false);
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
                    startSound(1, 60, false);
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
                    startSound(1, 60, false);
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
                value = primary.byteValue();
            } else {
                Integer fallback = (Integer) fallbackTable.get(key);
                value = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }
        return value;
    }

    /** Walks the entries while they are done; true if it stopped on an existing entry. */
    private static boolean processSpriteRequests() {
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
        return index < 0 ? false : found;
    }

    protected static final void resetLastKey() {
        lastKey = -1;
    }

    public static void clearKeys() {
        if (keyStates != null && previousKeyStates != null) {
            for (int i = 0; i < keyCount; i++) {
                keyStates[i] = 0;
                previousKeyStates[i] = 0;
            }
        }
    }

    private static int readByte(InputStream stream) throws IOException {
        int read = stream.read();
        if (read >= 0) {
            bytesRead++;
        }
        return read;
    }

    public static int nextLevel;
    public static boolean godMode;

    private static SpriteSheet loadFrames(int idx, int level, boolean load, boolean unload) {
        SpriteSheet sprite = new SpriteSheet();
        byte[] data = readBlock(idx);
        if (data != null) {
            try {
                sprite.flags = (data[2] & 0xff) + ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
                int pos = 8;
                sprite.frameCount = (short) ((data[6] & 0xff) + ((data[7] & 0xff) << 8));

                // modules
                if (sprite.frameCount > 0) {
                    if ((sprite.flags & 0x20) != 0) {
                        sprite.moduleX = new short[sprite.frameCount];
                        sprite.moduleY = new short[sprite.frameCount];
                    }
                    sprite.moduleWidth = new short[sprite.frameCount];
                    sprite.moduleHeight = new short[sprite.frameCount];
                    if ((sprite.flags & 4) != 0) {
                        sprite.moduleImageIndex = new byte[sprite.frameCount];
                    }
                    // these three keep their last value when a module type is not recognised
                    boolean hasColor = false;
                    boolean hasPosition = false;
                    boolean hasSize = false;
                    short[][] params = null;
                    int paramTotal = 0;
                    int paramEntries = 0;
                    pos = 8;
                    for (int m = 0; m < sprite.frameCount; m++) {
                        boolean hasPairParams;
                        boolean hasTripleParams;
                        boolean hasQuadParams;
                        int type = data[pos] & 0xff;
                        if (type == 0) {
                            pos++;
                            if ((sprite.flags & 4) != 0) {
                                sprite.moduleImageIndex[m] = data[pos];
                                pos++;
                            }
                            hasColor = false;
                            hasPosition = true;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                        } else if (type == 255) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 1;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 254) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 2;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 253) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 5;
                            hasColor = false;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 252) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 3;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = true;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 251) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 4;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = true;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 250) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 6;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = false;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = true;
                            pos++;
                        } else if (type == 249) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 7;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = false;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = true;
                            pos++;
                        } else if (type == 248) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 8;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 247) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 9;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = true;
                            hasQuadParams = false;
                            pos++;
                        } else {
                            hasQuadParams = false;
                            hasTripleParams = false;
                            hasPairParams = false;
                        }
                        if (hasColor) {
                            int[] colors = sprite.moduleColors;
                            colors[m] = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                    + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        }
                        if (hasTripleParams) {
                            if (params == null) {
                                params = new short[sprite.frameCount][];
                            }
                            short[] values = new short[3];
                            int packed = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                    + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                            values[0] = (short) packed;
                            values[1] = (short) (packed >> 16);
                            values[2] = (short) data[pos++];
                            params[m] = values;
                            paramEntries++;
                            paramTotal += 3;
                        }
                        if (hasPosition && (sprite.flags & 0x20) != 0) {
                            short[] xs = sprite.moduleX;
                            xs[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            short[] ys = sprite.moduleY;
                            ys[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                        if (hasSize) {
                            if ((sprite.flags & 0x10) == 0) {
                                short[] widths = sprite.moduleWidth;
                                widths[m] = (short) (data[pos++] & 0xff);
                                short[] heights = sprite.moduleHeight;
                                heights[m] = (short) (data[pos++] & 0xff);
                            } else {
                                short[] widths = sprite.moduleWidth;
                                widths[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                short[] heights = sprite.moduleHeight;
                                heights[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            }
                        }
                        if (hasPairParams) {
                            if (params == null) {
                                params = new short[sprite.frameCount][];
                            }
                            short[] values = new short[2];
                            values[0] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            params[m] = values;
                            paramEntries++;
                            paramTotal += 2;
                        }
                        if (hasQuadParams) {
                            if (params == null) {
                                params = new short[sprite.frameCount][];
                            }
                            short[] values = new short[4];
                            values[0] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[2] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[3] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            params[m] = values;
                            paramEntries++;
                            paramTotal += 4;
                        }
                    }
                    // flatten the per-module parameters into one array plus an index of (module, offset) pairs
                    if (paramEntries > 0) {
                        sprite.moduleParams = new short[paramTotal];
                        sprite.moduleParamIndex = new short[paramEntries << 1];
                        int entry = 0;
                        int paramPos = 0;
                        for (short m = 0; m < sprite.frameCount; m++) {
                            int paramCount;
                            if (sprite.moduleTypes[m] != 3 && sprite.moduleTypes[m] != 4) {
                                if (sprite.moduleTypes[m] != 6 && sprite.moduleTypes[m] != 7) {
                                    if (sprite.moduleTypes[m] == 9) {
                                        paramCount = 3;
                                    } else {
                                        paramCount = -1;
                                    }
                                } else {
                                    paramCount = 4;
                                }
                            } else {
                                paramCount = 2;
                            }
                            if (paramCount > 0) {
                                sprite.moduleParamIndex[entry << 1] = m;
                                sprite.moduleParamIndex[(entry << 1) + 1] = (short) paramPos;
                                for (int k = 0; k < paramCount; k++) {
                                    sprite.moduleParams[paramPos] = params[m][k];
                                    paramPos++;
                                    paramPos = (short) paramPos;
                                }
                                params[m] = null;
                                entry++;
                            }
                        }
                    }
                }

                // frame modules
                short frameModuleTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (frameModuleTotal > 0) {
                    if ((sprite.flags & 0x100000) != 0) {
                        sprite.frameModuleIdsWide = new short[frameModuleTotal];
                    } else {
                        sprite.frameModuleIds = new byte[frameModuleTotal];
                    }
                    sprite.frameModuleOffsetX = new short[frameModuleTotal];
                    sprite.frameModuleOffsetY = new short[frameModuleTotal];
                    sprite.frameModuleFlags = new byte[frameModuleTotal];
                    if ((sprite.flags & 0x4000) != 0) {
                        sprite.frameModuleExtra = new byte[frameModuleTotal];
                    }
                    for (int k = 0; k < frameModuleTotal; k++) {
                        if ((sprite.flags & 0x100000) != 0) {
                            short[] ids = sprite.frameModuleIdsWide;
                            ids[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            sprite.frameModuleIds[k] = data[pos++];
                        }
                        if ((sprite.flags & 0x400) == 0) {
                            short[] offsetsX = sprite.frameModuleOffsetX;
                            offsetsX[k] = (short) data[pos++];
                            short[] offsetsY = sprite.frameModuleOffsetY;
                            offsetsY[k] = (short) data[pos++];
                        } else {
                            short[] offsetsX = sprite.frameModuleOffsetX;
                            offsetsX[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            short[] offsetsY = sprite.frameModuleOffsetY;
                            offsetsY[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                        if ((sprite.flags & 0x4000) != 0) {
                            byte[] extra = sprite.frameModuleExtra;
                            extra[k] = data[pos++];
                        }
                        sprite.frameModuleFlags[k] = data[pos++];
                    }
                }

                // frame rectangles
                if ((sprite.flags & 0x8000) != 0) {
                    short rectTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    if ((sprite.flags & 0x400) == 0) {
                        sprite.frameRects = new byte[rectTotal << 2];
                        System.arraycopy(data, pos, sprite.frameRects, 0, rectTotal << 2);
                        pos = (rectTotal << 2) + pos;
                    } else {
                        sprite.frameRectsWide = new short[rectTotal << 2];
                        short[] rects = sprite.frameRectsWide;
                        int rectValues = rectTotal << 2;
                        for (int k = 0; k < rectValues; k++) {
                            rects[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                    }
                }

                // frames
                short frameTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (frameTotal > 0) {
                    if ((sprite.flags & 0x800) != 0) {
                        sprite.frameModuleCountsWide = new short[frameTotal];
                    } else {
                        sprite.frameModuleCounts = new byte[frameTotal];
                    }
                    sprite.frameFirstModule = new short[frameTotal];
                    if ((sprite.flags & 0x8000) != 0) {
                        sprite.frameRectStart = new short[frameTotal + 1];
                    }
                    short rectStart = 0;
                    for (int f = 0; f < frameTotal; f++) {
                        if ((sprite.flags & 0x800) != 0) {
                            short[] counts = sprite.frameModuleCountsWide;
                            counts[f] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            sprite.frameModuleCounts[f] = data[pos++];
                        }
                        short[] firstModules = sprite.frameFirstModule;
                        firstModules[f] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        if ((sprite.flags & 0x8000) != 0 && (sprite.flags & 0x8000) != 0) {
                            sprite.frameRectStart[f] = rectStart;
                            rectStart += data[pos++];
                        }
                    }
                    if ((sprite.flags & 0x8000) != 0) {
                        sprite.frameRectStart[sprite.frameRectStart.length - 1] = rectStart;
                    }
                    if ((sprite.flags & 0x1000) == 0) {
                        int boundsValues = frameTotal << 2;
                        if ((sprite.flags & 0x400) == 0) {
                            sprite.frameBounds = new byte[boundsValues];
                            for (int k = 0; k < boundsValues; k++) {
                                sprite.frameBounds[k] = data[pos];
                                pos++;
                            }
                        } else {
                            sprite.frameBoundsWide = new short[boundsValues];
                            for (int k = 0; k < boundsValues; k++) {
                                short[] bounds = sprite.frameBoundsWide;
                                bounds[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            }
                        }
                    }
                }

                // animation frames
                short animFrameTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (animFrameTotal > 0) {
                    if ((sprite.flags & 0x200000) != 0) {
                        sprite.animFrameIdsWide = new short[animFrameTotal];
                    } else {
                        sprite.animFrameIds = new byte[animFrameTotal];
                    }
                    sprite.animFrameTimes = new byte[animFrameTotal];
                    sprite.animFrameOffsetX = new short[animFrameTotal];
                    sprite.animFrameOffsetY = new short[animFrameTotal];
                    sprite.animFrameFlags = new byte[animFrameTotal];
                    for (int k = 0; k < animFrameTotal; k++) {
                        if ((sprite.flags & 0x200000) != 0) {
                            short[] ids = sprite.animFrameIdsWide;
                            ids[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            sprite.animFrameIds[k] = data[pos++];
                        }
                        byte[] times = sprite.animFrameTimes;
                        times[k] = data[pos++];
                        if ((sprite.flags & 0x40000) == 0) {
                            short[] offsetsX = sprite.animFrameOffsetX;
                            offsetsX[k] = (short) data[pos++];
                            short[] offsetsY = sprite.animFrameOffsetY;
                            offsetsY[k] = (short) data[pos++];
                        } else {
                            short[] offsetsX = sprite.animFrameOffsetX;
                            offsetsX[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            short[] offsetsY = sprite.animFrameOffsetY;
                            offsetsY[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                        sprite.animFrameFlags[k] = data[pos++];
                    }
                }

                // animations
                short animTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (animTotal > 0) {
                    sprite.animFrameCounts = new byte[animTotal];
                    sprite.animFirstFrame = new short[animTotal];
                    for (int k = 0; k < animTotal; k++) {
                        byte[] counts = sprite.animFrameCounts;
                        counts[k] = data[pos++];
                        short[] firstFrames = sprite.animFirstFrame;
                        firstFrames[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    }
                }

                if (sprite.frameCount > 0) {
                    // palettes and image data
                    if ((sprite.flags & 0x1000000) != 0 && (sprite.flags & 0x1000000) != 0 && pos < data.length) {
                        short colorFormat = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        sprite.paletteCount = data[pos++] & 0xff;
                        sprite.colorCount = data[pos++] & 0xff;
                        if (sprite.colorCount == 0) {
                            sprite.colorCount = 256;
                        }
                        if (sprite.palettes == null) {
                            sprite.palettes = new int[16][];
                        }
                        for (int p = 0; p < sprite.paletteCount; p++) {
                            sprite.palettes[p] = new int[sprite.colorCount];
                            if (colorFormat == -30584) {
                                // 32-bit ARGB 8888
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    int color = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                            + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                                    if ((~0xffffff & color) != -16777216) {
                                        sprite.hasAlpha = true;
                                        if ((~0xffffff & color) != 0) {
                                            sprite.hasTranslucency = true;
                                        }
                                    }
                                    sprite.palettes[p][k] = color;
                                }
                            } else if (colorFormat == 17476) {
                                // 16-bit ARGB 4444
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    short packed = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                    if ((0xf000 & packed) != 61440) {
                                        sprite.hasAlpha = true;
                                        if ((0xf000 & packed) != 0) {
                                            sprite.hasTranslucency = true;
                                        }
                                    }
                                    sprite.palettes[p][k] = packed & 0xf | ((0xf000 & packed) << 16 | (0xf000 & packed) << 12
                                            | (packed & 0xf00) << 12 | (packed & 0xf00) << 8 | (packed & 0xf0) << 8
                                            | (packed & 0xf0) << 4 | (packed & 0xf) << 4);
                                }
                            } else if (colorFormat == 21781) {
                                // 16-bit ARGB 1555
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    short packed = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                    int alpha = -16777216;
                                    if ((0x8000 & packed) != 32768) {
                                        alpha = 0;
                                        sprite.hasAlpha = true;
                                    }
                                    int color = alpha | (packed & 0x7c00) << 9 | (packed & 0x3e0) << 6 | (packed & 0x1f) << 3;
                                    if (color == 16253176) {
                                        color = 16711935;
                                    }
                                    sprite.palettes[p][k] = color;
                                }
                            } else if (colorFormat == 25861) {
                                // 16-bit RGB 565 with a transparent key color
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    short packed = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                    int alpha = -16777216;
                                    if ((0xffff & packed) == 63519) {
                                        alpha = 0;
                                        sprite.hasAlpha = true;
                                    }
                                    int color = alpha | (0xf800 & packed) << 8 | (packed & 0x7e0) << 5 | (packed & 0x1f) << 3;
                                    if (color == 16253176) {
                                        color = 16711935;
                                    }
                                    sprite.palettes[p][k] = color;
                                }
                            }
                        }
                        sprite.imageFormat = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        if (sprite.imageFormat == -23978 || sprite.imageFormat == -23198) {
                            sprite.hasAlpha = true;
                            sprite.hasTranslucency = true;
                        }
                        if (sprite.imageFormat == 25840 || sprite.imageFormat == -22976) {
                            // bits and mask needed to hold a palette index
                            int remaining = sprite.colorCount - 1;
                            sprite.indexMask = 1;
                            sprite.indexBits = 0;
                            while (remaining != 0) {
                                remaining >>= 1;
                                sprite.indexMask <<= 1;
                                sprite.indexBits++;
                            }
                            sprite.indexMask--;
                        }
                        if (sprite.frameCount > 0) {
                            sprite.imageOffsets = new int[sprite.frameCount];
                            int totalSize = 0;
                            int scan = pos;
                            // first pass sums the image sizes, second pass copies the images
                            for (int k = 0; k < sprite.frameCount; k++) {
                                int size;
                                if ((sprite.flags & 0x80) != 0) {
                                    size = (data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8)
                                            + ((data[scan++] & 0xff) << 16) + ((data[scan++] & 0xff) << 24);
                                } else {
                                    size = (short) ((data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8));
                                }
                                sprite.imageOffsets[k] = totalSize;
                                totalSize += size;
                                scan += size;
                            }
                            sprite.imageData = new byte[totalSize];
                            for (int k = 0; k < sprite.frameCount; k++) {
                                int size;
                                if ((sprite.flags & 0x80) != 0) {
                                    size = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                            + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                                } else {
                                    size = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                }
                                System.arraycopy(data, pos, sprite.imageData, sprite.imageOffsets[k], size);
                                pos += size;
                            }
                        }
                    }
                    // frame bounds computed from the frames when they are not stored
                    if ((sprite.flags & 0x1000) != 0) {
                        int boundsFrames = sprite.countFrames();
                        if (boundsFrames > 0) {
                            int out = 0;
                            if ((sprite.flags & 0x400) == 0 && (sprite.extraFlags & 4) == 0) {
                                sprite.frameBounds = new byte[boundsFrames << 2];
                                for (int f = 0; f < boundsFrames; f++) {
                                    sprite.readFrame(SpriteSheet.rectBuffer, f);
                                    sprite.frameBounds[out++] = (byte) SpriteSheet.rectBuffer[0];
                                    sprite.frameBounds[out++] = (byte) SpriteSheet.rectBuffer[1];
                                    sprite.frameBounds[out++] = (byte) (SpriteSheet.rectBuffer[2] - SpriteSheet.rectBuffer[0]);
                                    sprite.frameBounds[out++] = (byte) (SpriteSheet.rectBuffer[3] - SpriteSheet.rectBuffer[1]);
                                }
                            } else {
                                sprite.frameBoundsWide = new short[boundsFrames << 2];
                                for (int f = 0; f < boundsFrames; f++) {
                                    sprite.readFrame(SpriteSheet.rectBuffer, f);
                                    sprite.frameBoundsWide[out++] = (short) SpriteSheet.rectBuffer[0];
                                    sprite.frameBoundsWide[out++] = (short) SpriteSheet.rectBuffer[1];
                                    sprite.frameBoundsWide[out++] = (short) (SpriteSheet.rectBuffer[2] - SpriteSheet.rectBuffer[0]);
                                    sprite.frameBoundsWide[out++] = (short) (SpriteSheet.rectBuffer[3] - SpriteSheet.rectBuffer[1]);
                                }
                            }
                        }
                    } else if ((sprite.extraFlags & 4) != 0) {
                        sprite.extraFlags &= ~4;
                    }
                }
            } catch (Exception e) {
                // a malformed block leaves the sprite partly loaded
            }
        }
        for (int palette = 0; level >> palette != 0; palette++) {
            if ((level >> palette & 1) != 0 && load) {
                sprite.applyFlag(palette, 0, -1);
            }
        }
        if (load && unload) {
            sprite.palettes = null;
            sprite.imageData = null;
            sprite.imageOffsets = null;
        }
        return sprite;
    }


	static int worldState;
	public static int idSearchSpan;
	public static int gameMode;
	public static TileMapRenderer tileMap;
	public static int targetIndex;
	public static GameActor ch_etype;
	public static GameActor cam_ObjType;
	public static int subState;
	public static int targetScrollX;
	public static int scrollSpeedX;
	public static int currentLayer;
	public static int currentType;
	public static int levelPhase;
	public static short[] cinematicIds;
	public static short[] cinematicLengths;
	public static short[] cinematicPositions;
	public static byte[] cinematicStates;
	public static int levelIndex;
	public static int waitCounter;
	public static int bounceDelay;
	public static int cinematicFlagMask;
	public static int targetScrollY;
	public static int scrollSpeedY;
	public static int cameraMode;
	public static int bounceTargetX;
	public static int bounceTargetY;
	static boolean restoringSave;
	public static boolean levelOption;
	public static boolean entitiesRegistered;
	public static boolean overlayActive;
	public static boolean cinematicsLoaded;
	public static boolean snapCamera;
	public static boolean cameraLocked;
	public static byte[][][] cinematicTracks;
	private static int maxScrollX;
	private static int maxScrollY;
	public static boolean levelStarting;
	public static boolean levelReady;
	public static int levelId;
	public static int levelEntry;
	public static int labelHeight;
	public static CanvasPainter painter = null;
	private static int[][] dataTables;
	public static int selectedItem;
	public static boolean selectionActive;
	public static int[] savedEntityStates;
	private static int marqueeOffset;
	private static int marqueeDirection;
	static boolean dialogActive;
	static boolean promptActive;
	static boolean transitionActive;

    static void resetSelection() {
        selectedItem = -1;
        selectionActive = false;
    }

    public static void showMessage(int id, String text) {
        sprites[140].setText(text, null);
        int j = SpriteSheet.getFirstHeight();
        if (j > 168) {
            // Text is wider than the panel: scroll it back and forth
            j -= 168;
            if (marqueeDirection == 0) {
                marqueeOffset--;
            }
            if (marqueeDirection == 1) {
                marqueeOffset++;
            }
            int k = -marqueeOffset;
            if (k > 10 + j && marqueeDirection == 0) {
                marqueeDirection = 1;
            }
            if (marqueeOffset > 5 && marqueeDirection == 1) {
                marqueeDirection = 0;
            }
            setClip(graphics, 36, 298, 168, 34);
            runSpriteAction(140, id, text, 36 + marqueeOffset, 306, 0);
            setClip(graphics, 0, 0, 240, 320);
        } else {
            runSpriteAction(140, id, text, 120, 306, 1);
        }
    }

    private static void loadEntities(byte[] data) {
        GameCanvas.entityCount = 0;
        GameActor.removeAllLayers();
        int i = 0;
        while (i < data.length) {
            int j = data[i];
            int fields[] = new int[j];
            i++;
            for (int k = 0; k < j; k++) {
                fields[k] = (short) ((data[i++] & 0xff) + (data[i++] << 8));
            }

            GameActor ridley_entity;
            switch (fields[0]) {
                case 54:
                    if (fields[5] == 0 || fields[5] == 39 || fields[5] == 45) {
                        ridley_entity = GameActor.create(54, 3, fields);
                    } else if (fields[5] == 60) {
                        ridley_entity = GameActor.create(54, 2, fields);
                        ridley_entity.addFlag(16);
                    } else {
                        ridley_entity = GameActor.create(fields[0], 0, fields);
                    }
                    break;

                case 92:
                case 93:
                case 95:
                case 96:
                case 101:
                case 102:
                case 104:
                case 107:
                case 108:
                    ridley_entity = GameActor.create(fields[0], 0, fields);
                    break;

                case 103:
                case 105:
                case 106:
                    ridley_entity = GameActor.create(fields[0], 2, fields);
                    break;

                case 110:
                    ridley_entity = GameActor.create(fields[0], 4, fields);
                    break;

                default:
                    ridley_entity = GameActor.create(fields[0], 1, fields);
                    if (fields[0] == 53 && ridley_entity.anim.index == 36) {
                        ridley_entity.anim.setLayer(sprites[109]);
                        ridley_entity.anim.selectFrame(0, 1);
                        ridley_entity.addFlag(1 << 12);
                        ridley_entity.addFlag(1 << 2);
                        ridley_entity.timer = 0;
                    }
                    break;
            }
            entities[GameCanvas.entityCount++] = ridley_entity;
            if (restoringSave && (ridley_entity.layer == 1 || ridley_entity.layer == 2 || ridley_entity.type == 54 && (ridley_entity.anim.index == 45 || ridley_entity.anim.index == 46) || ridley_entity.type == 96 && (ridley_entity.anim.index == 8 || ridley_entity.anim.index == 10 || ridley_entity.anim.index == 11) || ridley_entity.type == 110)) {
                // Saved states are stored five ints per entity: id, flags, x, y, frame
                for (int l = 0; l < savedEntityStates.length; l += 5) {
                    if (savedEntityStates[l] == ridley_entity.groupId) {
                        if (savedEntityStates[l + 1] == 32768) {
                            removeEntity(ridley_entity);
                            break;
                        }
                        ridley_entity.flags = savedEntityStates[l + 1];
                        ridley_entity.posX = savedEntityStates[l + 2];
                        ridley_entity.posY = savedEntityStates[l + 3];
                        if (ridley_entity.anim != null) {
                            int states[] = savedEntityStates;
                            if (ridley_entity.type == 55 && savedEntityStates[l + 4] >= 4) {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0] - 4, -1);
                            } else if (ridley_entity.type == 56 && savedEntityStates[l + 4] >= 4) {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0] - 4, -1);
                            } else if (ridley_entity.type == 53 && ((savedEntityStates[l + 4] == 31) || savedEntityStates[l + 4] == 32 || savedEntityStates[l + 4] == 11)) {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0], 1);
                            } else {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0], -1);
                            }
                        } else if (ridley_entity.type == 106) {
                            int states[] = savedEntityStates;
                            ridley_entity.state = states[l + 4 + 0];
                        }
                        break;
                    }
                }

            }
        }
        resetEntryIndex(0);
        if (restoringSave) {
            GameActor.resortLayerOne();
            loadSaveData(false, true, false);
        } else {
            GameActor.companionDir = 0;
            entitiesRegistered = true;
            int index = GameCanvas.entityCount;
            do {
                if (--index < 0) {
                    break;
                }
                registerEntity(entities[index], false);
            } while (true);
            refreshEntities(false);
        }
    }

    final static byte[] readBlock(int idx) {
        byte block[] = new byte[blockLength(idx)];
        readFully(block, block.length);
        return block;
    }

    private static int findBackgroundIndex() {
        int i = 1;
        int j = 0;
        for (int k = 33; k >= 0; k--) {
            if ((GameState.getFlags(Drawable2.progressTable[k][0] - 1) & 4) != 0) {
                j = Drawable2.progressTable[k][1];
                break;
            }
        }

        if (j != 0) {
            i = j;
            if (i == 100) {
                i = 99;
            }
        }
        return i;
    }

    private static void drawTitle(int i) {
        int j = sprites[0].getFrameWidth(162);
        int k = sprites[0].getFrameHeight(162);
        sprites[0].drawFrame(graphics, 162, 120 - (j >> 1), 0, 0);
        sprites[141].drawText(graphics, getLevelLabel(i), 120, (k >> 1) + 0, 17);
    }

    public static GameActor findEntityById(int groupId) {
        if (groupId > 0) {
            int idx = Math.min(GameCanvas.entityCount - 1, groupId);
            int lo = Math.max(0, groupId - idSearchSpan - 1);
            int hi = idx;
            while (lo <= hi) {
                int probeGroup = GameCanvas.entities[idx].groupId;
                if (probeGroup > groupId) {
                    hi = idx;
                } else if (probeGroup < groupId) {
                    lo = idx;
                } else if (!GameCanvas.entities[idx].hasFlag(0x400)) {
                    return GameCanvas.entities[idx];
                }
                int mid = (lo + hi) / 2;
                if (idx == mid) {
                    break;
                }
                idx = mid;
            }
            return null;
        }
        return null;
    }

    public static GameActor triggerResource(int relatedFlag) {
        if (relatedFlag > 0) {
            int j;
            for (j = 0; j < GameCanvas.cinematicIds.length; j++) {
                if (GameCanvas.cinematicIds[j] == relatedFlag) {
                    break;
                }
            }
            if (j >= GameCanvas.cinematicIds.length) {
                j = -1;
            }

            if (j >= 0 && GameCanvas.cinematicPositions[j] < 0) {
                if (relatedFlag == 257) {
                    playSound(31);
                }
                scheduleResource(j);
            }
            return null;
        }
        return null;
    }

    private static int getTableValue(int idx) {
        return dataTables[11][idx];
    }

    private static void clearEntities() {
        for (int i = 0; i < 1000; i++) {
            entities[i] = null;
        }

        GameState.actors = null;
    }

    private static void resetGameState() {
        gameMode = 105;
        targetIndex = -1;
        subState = 0;
        cameraMode = 0;
        pendingAction = 0;
        scrollX = 0;
        scrollY = 0;
        boolean pendingFlag = GameState.pendingFlag;
        GameState.stateTimer = 5;
        cam_ObjType = null;
        resetSubState();
        for (int i = 0; i < GameState.stateValues.length; i++) {
            GameState.stateValues[i] = 0;
        }

        for (int i = 0; i < GameState.stateIds.length; i++) {
            GameState.stateIds[i] = 0;
            GameState.stateSlots[i] = 0;
        }

        for (int i = 0; i < GameState.stateHistory.length; i++) {
            GameState.stateHistory[i] = 0;
        }

        GameState.stateCursorRow = 0;
        GameState.stateCursor = 0;
        GameState.detectRange = 0;
        transitionActive = false;
        dialogActive = false;
        overlayActive = false;
        GameActor.movePending = false;
        GameActor.scratchInt = -1;
        promptActive = false;
        GameCanvas.counters[0] = 0;
    }

    private static void releaseResources() {
        GameCanvas.cinematicTracks = null;
        GameCanvas.cinematicIds = null;
        GameCanvas.cinematicLengths = null;
        GameCanvas.cinematicStates = null;
        cinematicsLoaded = false;
    }

    private static void updateDrag() {
        switch (GameCanvas.cameraMode) {
            default:
                break;

            case 0:
                {
                    // Follow the target, at most 10 pixels per step
                    centerCamera(ch_etype.posX, ch_etype.posY);
                    int dx = GameCanvas.targetScrollX - GameCanvas.scrollX;
                    int dy = GameCanvas.targetScrollY - GameCanvas.scrollY;
                    if (dx <= -10) {
                        GameCanvas.scrollSpeedX = -10;
                    } else if (dx >= 10) {
                        GameCanvas.scrollSpeedX = 10;
                    } else {
                        GameCanvas.scrollSpeedX = 0;
                    }
                    if (dy <= -10) {
                        GameCanvas.scrollSpeedY = -10;
                    } else if (dy >= 10) {
                        GameCanvas.scrollSpeedY = 10;
                    } else {
                        GameCanvas.scrollSpeedY = 0;
                    }
                    GameCanvas.scrollX += GameCanvas.scrollSpeedX;
                    GameCanvas.scrollY += GameCanvas.scrollSpeedY;
                    break;
                }

            case 1:
                if (!GameCanvas.cameraLocked) {
                    centerCamera(ch_etype.posX, ch_etype.posY);
                    GameCanvas.scrollSpeedX = GameCanvas.targetScrollX - GameCanvas.scrollX;
                    GameCanvas.scrollSpeedY = GameCanvas.targetScrollY - GameCanvas.scrollY;
                    GameCanvas.scrollX += GameCanvas.scrollSpeedX;
                    GameCanvas.scrollY += GameCanvas.scrollSpeedY;
                }
                break;

            case 2:
                if (GameCanvas.snapCamera) {
                    centerCamera(ch_etype.posX, ch_etype.posY);
                    GameCanvas.scrollSpeedX = 0;
                    GameCanvas.scrollSpeedY = GameCanvas.targetScrollY - GameCanvas.scrollY;
                    GameCanvas.scrollX = GameCanvas.targetScrollX;
                    GameCanvas.scrollY = GameCanvas.targetScrollY;
                    GameCanvas.snapCamera = false;
                    GameCanvas.cameraMode = 0;
                } else {
                    // Moving back towards the bounce target after a delay
                    boolean movingX;
                    boolean movingY;
                    if (GameActor.player.anim.index == 11) {
                        if (!GameActor.player.anim.isDone()) {
                            return;
                        }
                        GameActor.player.anim.selectFrame(9, -1);
                    }
                    if (GameCanvas.bounceDelay > 0) {
                        GameCanvas.bounceDelay--;
                        if (GameCanvas.bounceDelay == 0) {
                            startSound(0, 27, false);
                        }
                        return;
                    }
                    movingX = false;
                    if (Math.abs(GameCanvas.scrollX - GameCanvas.bounceTargetX) >= 10 && GameCanvas.scrollSpeedX != 0) {
                        movingX = true;
                    }
                    movingY = false;
                    if (Math.abs(GameCanvas.scrollY - GameCanvas.bounceTargetY) >= 10 && GameCanvas.scrollSpeedY != 0) {
                        movingY = true;
                    }
                    if (!movingX && !movingY) {
                        GameCanvas.cameraMode = 0;
                        return;
                    }
                    if (movingX) {
                        GameCanvas.scrollX += GameCanvas.scrollSpeedX;
                    }
                    if (movingY) {
                        GameCanvas.scrollY += GameCanvas.scrollSpeedY;
                    }
                }
                break;

            case 3:
                // Moving towards the target; on arrival reverse and start the bounce
                boolean movingX = false;
                if (Math.abs(GameCanvas.targetScrollX - GameCanvas.scrollX) >= 10 && GameCanvas.scrollSpeedX != 0) {
                    movingX = true;
                }
                boolean movingY = false;
                if (Math.abs(GameCanvas.targetScrollY - GameCanvas.scrollY) >= 10 && GameCanvas.scrollSpeedY != 0) {
                    movingY = true;
                }
                if (!movingX && !movingY) {
                    GameActor.player.anim.selectFrame(11, 1);
                    startSound(0, 32, false);
                    GameCanvas.bounceDelay = 6;
                    GameCanvas.scrollSpeedX = -GameCanvas.scrollSpeedX;
                    GameCanvas.scrollSpeedY = -GameCanvas.scrollSpeedY;
                    GameCanvas.cameraMode = 2;
                    return;
                } else {
                    if (movingX) {
                        GameCanvas.scrollX += GameCanvas.scrollSpeedX;
                    }
                    if (movingY) {
                        GameCanvas.scrollY += GameCanvas.scrollSpeedY;
                    }
                }
                break;
        }
        GameCanvas.scrollX = clampInt(GameCanvas.scrollX, 0, GameCanvas.maxScrollX);
        GameCanvas.scrollY = clampInt(GameCanvas.scrollY, 0, GameCanvas.maxScrollY);
        TileMapRenderer.setScroll(0, GameCanvas.scrollX, GameCanvas.scrollY);
        TileMapRenderer.setScroll(1, GameCanvas.scrollX, GameCanvas.scrollY);
        TileMapRenderer.setScroll(2, GameCanvas.scrollX, GameCanvas.scrollY);
        TileMapRenderer.setScroll(3, GameCanvas.scrollX, GameCanvas.scrollY);
        TileMapRenderer.renderLayer(0);
        TileMapRenderer.renderLayer(1);
        GameActor.updateAllLayers(true);
    }

    private static int readUnsignedShort(InputStream inputstream) throws IOException {
        return (readByte(inputstream) & 0xff) | ((readByte(inputstream) & 0xff) << 8);
    }

    final static void drawEntityRect(int x, int y, int width, int height, int startAngle, int arcAngle) {
        painter.strokeArc(x, y, width, height, startAngle, arcAngle);
    }

    private static void startLevel(int id, int entry, boolean option) {
        GameCanvas.levelReady = false;
        levelPhase = 1;
        GameCanvas.levelOption = option;
        GameCanvas.levelId = id;
        currentLabel = getLevelLabel(id);
        GameCanvas.levelEntry = entry;
        sprites[139].setText(currentLabel, null);
        GameCanvas.labelHeight = SpriteSheet.getLastHeight();
        GameCanvas.levelStarting = true;
    }

    public static void showScreen(int id, boolean loop) {
        if (soundEnabled) {
            startSound(0, id, loop);
        }
    }

    final static void drawRegion2(CanvasPainter g, int i, int j, int k, int l) {
        g.fillRect(i, j, k, l);
    }

    private static void parseCinematics(byte buffer[]) {
        StringBuffer stringbuffer = new StringBuffer("data.length = ");
        stringbuffer.append(buffer.length);
        int offset = 1;
        short cinematicCount = (short) buffer[0];
        GameCanvas.cinematicTracks = new byte[cinematicCount][][];
        GameCanvas.cinematicIds = new short[cinematicCount];
        GameCanvas.cinematicLengths = new short[cinematicCount];
        stringbuffer = new StringBuffer("number_of_cinematics = ");
        stringbuffer.append(cinematicCount);
        for (int cin = 0; cin < cinematicCount; cin++) {
            short cinematic_id = readShort(buffer, offset);
            offset += 2;
            GameCanvas.cinematicIds[cin] = cinematic_id;
            byte track_count = buffer[offset++];
            GameCanvas.cinematicTracks[cin] = new byte[track_count][];
            int track = 0;
            stringbuffer = new StringBuffer("number_of_tracks = ");
            stringbuffer.append(track_count);
            int track_last_frame = 0;
            offset += 2;
            for (int pos = offset; track < track_count; pos = offset) {
                byte trackType = buffer[pos++];
                pos++;
                switch (trackType) {
                    default:
                        break;

                    case 2:
                        pos += 2;
                        break;

                    case 3:
                        short flagBit = readShort(buffer, pos);
                        pos += 2;
                        cinematicFlagMask = (int) (cinematicFlagMask | 1L << flagBit);
                        break;
                }
                short sequnce_number_of_frames = readShort(buffer, pos);
                pos += 2;
                int frame = 0;
                while (frame < sequnce_number_of_frames) {
                    int track_element_frameID = readShort(buffer, pos);
                    pos += 2;
                    if (track_element_frameID > track_last_frame) {
                        track_last_frame = track_element_frameID;
                    }

                    int frame_sprite_count = buffer[pos++];
                    int element = 0;
                    // Skip each element's parameters; their size depends on the opcode
                    while (element < frame_sprite_count) {
                        int sprite_index = buffer[pos++] & 0xff;
                        switch (sprite_index) {
                            case 11:
                            case 12:
                            case 21:
                            case 31:
                            case 41:
                                pos += 2;
                                pos += 2;
                                break;

                            case 22:
                            case 42:
                            case 103:
                            case 104:
                            case 105:
                                pos++;
                                break;

                            case 23:
                            case 24:
                            case 43:
                            case 44:
                                pos += 4;
                                break;

                            case 32:
                            case 102:
                                pos += 2;
                                break;

                            case 36:
                                pos += 2;
                                // falls through
                            case 35:
                            case 39:
                                pos += 2;
                                // falls through
                            case 34:
                            case 38:
                                pos += 2;
                                pos += 2;
                                break;

                            case 37:
                                pos += 2;
                                break;

                            case 101:
                                pos += 4;
                                break;

                            default:
                                break;
                        }
                        element++;
                    }
                    frame++;
                }
                byte trackdata[] = new byte[(pos - offset) + 2];
                System.arraycopy(buffer, offset, trackdata, 0, pos - offset);
                GameCanvas.cinematicTracks[cin][track] = trackdata;
                track++;
                offset = pos;
            }

            GameCanvas.cinematicLengths[cin] = (short) track_last_frame;
        }

        GameCanvas.cinematicPositions = new short[cinematicCount];
        for (int j2 = 0; j2 < GameCanvas.cinematicPositions.length; j2++) {
            GameCanvas.cinematicPositions[j2] = -1;
        }

        GameCanvas.cinematicStates = new byte[cinematicCount];
    }

    /** Ends the loop: the next run() drops the key buffers and ends the game. */
    static void shutdown() {
        runState = -1;
    }

    static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** True while the key index is held (its count in keyStates is positive). */
    static boolean isKeyDown(int key) {
        return keyStates != null && keyStates[key] > 0;
    }

    static final int clipHeightOf(CanvasPainter painter) {
        return painter.getClipHeight();
    }

    /** Fixed point with 8 fraction bits to pixels. */
    static int toPixels(int value) {
        return value >> 8;
    }

    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** Key slot of a key code: itemCounts first, then keyMapB; any other code gives slot 0. */
    private static byte keyIndex(int keyCode) {
        Integer key = new Integer(keyCode);
        Integer slot = (Integer) itemCounts.get(key);
        if (slot == null) {
            slot = (Integer) keyMapB.get(key);
        }
        return slot != null ? slot.byteValue() : (byte) 0;
    }

    /** Queues sound id on a channel of the sound player; loop repeats it until stopped. */
    static void startSound(int channel, int id, boolean loop) {
        TileMapRenderer.queuePlay(channel, id, loop ? 0 : 1);
    }

    static void collectGarbage() {
        System.gc();
    }

    /**
     * Opens dialog id: type 0 is a message box, type 1 a yes/no box that Back cancels when
     * cancelable. Its text is wrapped as the dialog paint wraps it, 220 pixels wide.
     */
    static void showDialog(int id, int type, boolean cancelable) {
        dialogId = id;
        dialogType = type;
        dialogCancelable = cancelable;
        dialogText = lookupText(id);
        textHeight = sprites[141].wrapText(dialogText, 220)[0] * sprites[141].getLineHeight();
        dialogResult = 0;
        dialogClosed = false;
        dialogDirty = true;
        dialogVisible = true;
    }

    /** Colour with alpha for fillArgbRect. */
    static int argbColor;

    static void setArgbColor(int argb) {
        argbColor = argb;
    }

    static void fillArgbRect(CanvasPainter painter, int x, int y, int width, int height) {
        painter.setColorArgb(argbColor);
        painter.fillRect(x, y, width, height);
    }

    static void setSoftKeys(int left, int right, boolean visible) {
        leftSoftKey = left;
        rightSoftKey = right;
        softKeysVisible = visible;
    }

    /**
     * Moves the open pack to the start of entry index. Entry offsets (paletteA) count from the
     * end of the header loadLevel reads: two shorts, entryTotal shorts and the offset table.
     */
    static void seekEntry(int index) {
        int target = 4 + (entryTotal << 1) + (paletteA.length << 2) + paletteA[index];
        if (loadCount > target || currentStream == null) {
            // The stream only reads forward: an earlier entry, or one asked for after closeLoad
            // while loadLevel kept the same path, reopens the pack.
            closeDataStream();
            currentStream = openResource(currentResource);
        }
        while (loadCount < target) {
            readUnsignedByte();
        }
    }

    /** Size of entry index of the open pack, which is moved to the entry's start. */
    static int blockLength(int index) {
        seekEntry(index);
        return paletteA[index + 1] - paletteA[index];
    }

    /** Closes the open pack and forgets its path, so the next loadLevel opens it again. */
    static void clearLevel() {
        closeLoad();
        currentResource = null;
    }

    /** State 18, the game: message 1 updates the current screen and message 2 paints it. */
    private static void onGameMessage(int message) {
        if (message == 1) {
            updateScreen();
        } else if (message == 2) {
            paintScreen();
        }
    }

    // Fields the folder's code reads and writes, typed from their uses.
    static int bgScrollB;
    static int bgScrollC;
    static int dragDeltaX;
    static int bulletCount;
    static int currentSoundId;
    static short[] wrappedText;
    static boolean isRunning;
    static int pauseFlag;
    static int timer;
    static int ticksSinceHit;
    static boolean savePointHit;
    static boolean hideEffects;
    static int menuState;
    static int previousScreen;
    static int fadeSpeed;
    static boolean transitionPending;
    static int activePopup;
    static int entryCount;
    static boolean touchHeld;
    static boolean optionsChanged;
    static TileMapRenderer overlayAnim;
    static int currentChunk;
    static boolean refreshHud;

    // Fields GloftARTW's reset names, typed by the values it gives them.
    static int stateTimer;
    static boolean loading;
    static Object fontImage;
    static Object menuImage;
    static Object titleImage;
    static Object logoImage;
    static Object frameImage;
    static Object arrowImage;
    static Object iconImage;
    static Object buttonImage;
    static Object panelImage;
    static Object portraitImage;
    static Object backgroundImage;
    static Object overlayImage;
    static Object cursorImage;
    static Object softkeyImage;
    static int releasedKey;
    static boolean keyHeld;
    static Object keyBuffer;
    static boolean pointerReleased;
    static int menuScroll;
    static int menuCount;
    static int menuTimer;
    static Object stringOffsets;
    static Object textData;
    static int[] menuItems;
    static int[] progress;
    static int chapter;
    static int scene;
    static int score;
    static int bestScore;
    static int hintCount;
    static int clueCount;
    static int volume;
    static Object textBuffer;
    static int textLength;
    static boolean textScrolling;
    static int textOffset;
    static int[] lineBreaks;
    static boolean dialogWaiting;
    static boolean dialogSkipped;
    static Object dialogLines;
    static boolean popupVisible;
    static boolean confirmVisible;
    static int popupX;
    static int popupY;
    static int popupWidth;
    static boolean popupClosing;
    static int popupHeight;
    static int popupTimer;
    static int transitionStep;
    static boolean showLeftSoftkey;
    static boolean showRightSoftkey;
    static boolean showArrows;
    static boolean showHud;
    static boolean showMap;
    static boolean showNotebook;
    static int notebookPage;
    static Object notebookEntries;
    static int notebookIndex;
    static int notebookCount;
    static boolean timerRunning;
    static long timerStart;
    static int timerSeconds;
    static int timerLimit;
    static int spriteCount;
    static byte[] menuLayoutTypes;
    static boolean flashActive;
    static Object soundData;
    static Object soundIds;
    static Object musicData;
    static Object musicIds;
    static Object soundPlayers;
    static boolean musicLooping;
    static boolean soundPlaying;
    static boolean soundQueued;
    static int currentMusic;
    static boolean musicPending;
    static int pendingMusic;
    static int currentSound;
    static int soundTimer;
    static boolean saveRequested;
    static int saveSlot;
    static boolean introSeen;
    static boolean endingSeen;
    static boolean chapterUnlocked;
    static boolean bonusUnlocked;
    static boolean galleryUnlocked;
    static boolean extrasUnlocked;
    static boolean rankShown;
    static boolean resultShown;
    static boolean creditsShown;
    static boolean confirmExit;
    static boolean confirmRestart;
    static boolean confirmNewGame;
    static boolean confirmSave;
    static boolean continueAvailable;
    static boolean gameCompleted;
    static boolean optionsOpen;
    static boolean aboutOpen;
    static boolean pauseMenuOpen;
    static boolean inGameMenuOpen;
    static boolean interruptPending;
    static boolean soundPromptPending;
    static Object pendingMessage;
    static boolean messageVisible;
    static int messageTimer;
    static int messageX;
    static int messageY;
    static int messageWidth;
    static int messageHeight;
    static boolean hudVisible;
    static int hudTimer;
    static int hudOffset;
    static boolean arrowBlink;
    static boolean cursorBlink;
    static boolean softkeysVisible;
    static int blinkTimer;
    static Object animFrames;
    static int animIndex;
    static int animTimer;
    static int animCount;
    static boolean scrollUp;
    static boolean scrollDown;
    static Object loadingText;
    static long frameStartTime;
    static Object frameTimes;
    static int fps;
    static int scrollOffset;
    static int scrollTarget;
    static int scrollSpeed;
    static boolean scrollingText;
    static boolean keyLocked;
    static Object buffer;
    static Object bufferGraphics;
    static Object screenImage;
    static Object titleText;
    static int keyCode;
    static int repeatTimer;
    static boolean interrupted;
    static long pauseTime;
    static boolean resumed;
    static int screenWidth2;
    static int screenHeight2;
    static byte[] mapBytes;
    static byte[][] menuLayouts;

    // Lost members: plain bodies written from their callers.
    static void triggerById(int arg0) { }
    static void clearWidgets() { }
    static Object pendingTouch;
    static void refreshScreen() { }
    static void setScrollTarget(int arg0, int arg1) { }
    static void updateEntityState(boolean arg0) { }
    static void reserveMemory(int arg0) { }
    static void resetLayer(int arg0) { }
    static int tableSize;
    static void resetInput() {
        keyStates = new byte[keyCount];
        previousKeyStates = new byte[keyCount];
    }
    static void handleTouch() { }
    static void setListTop(int arg0) { }
    static int[] drawPixelArray(app.obrora.CanvasPainter arg0, int[] arg1, int arg2, int arg3, int arg4, int arg5, int arg6, boolean arg7, boolean arg8) { return null; }
    static void clearCellFlags() { }
    static boolean musicInterrupted() { return false; }
    static void resetPending() { }
    /** Acts on the pick a menu made this tick: 1 opens the loading screen, 4 the state hitCount names. */
    static void consumeInput() {
        if (actionType == 1) {
            requestState(4);
        } else if (actionType == 4) {
            requestState(hitCount);
        }
        actionType = 0;
    }
    static void handleScreen(int arg0) { }
    static void initState() { }
    static void clearEvents() { }
    static int readOffsetX(int arg0) { return 0; }
    static void startChapter(int arg0, Object arg1, Object arg2) { }
    static void prepareLevel(int arg0) { }
    static void onExtrasMessage(int arg0) { }
    static void onLanguageMessage(int arg0) { }
    static void onIngameOptionsMessage(int arg0) { }
    static boolean isFastScroll() { return false; }
    static int findLastFlaggedCell() { return -1; }
    static void refreshHud() { }
    static void resetUnlockedTiles() { }
    static void setVisual(int arg0) { }
    static void clearCellIndex() { }
    static void advancePhase() { }
    static int countFlaggedTiles() { return 0; }
    static int nextIndex(int arg0) { return -1; }
    static void freeEntity(int arg0) { }
    static void clearAnim(int arg0) { }
    /**
     * Sound request arg0 (step 141, through checkAllItems) is done. The sound pack's name is lost
     * and none ships, so there is no sound to load (TileMapRenderer.loadSound) and the request is
     * done at once.
     */
    static boolean isFlagSet(int arg0) {
        return true;
    }
    static void finishTurn() { }
    static void prepareSegment(int arg0) { }
    static void clearProgress() { }
    static void registerEntrySize(int arg0) { }
    static boolean isGameRunning() { return false; }
    static void paintSoftKeys() { }
    static void clearSlot(int arg0) { }
    static byte[] readAsset(java.lang.String arg0) { return null; }
    static void resetLevelData() { }
    static void updateItem(int arg0, int arg1, int arg2, int arg3) { }
    static void writeSave(boolean arg0) { }
    static void tickInput(int arg0) { }
    static void fillRows(int arg0, int arg1) { }
    static void addNavigationZones(int arg0, int arg1, boolean arg2) { }
    static void postEvent(int arg0) { }
    static void resetLevel() { }
    static void runScriptStep() { }
    static void updateWorld() { }
    static int getProperty(int arg0) { return 0; }
    /** The first sprite from index on that requestSprite marked for loading (mode bit 0), or -1. */
    static int nextEntryIndex(int index) {
        for (; index < sprites.length; index++) {
            if ((spriteLoadMode[index] & 1) != 0) {
                return index;
            }
        }
        return -1;
    }
    /**
     * Loads requested sprite index from the entry of the same number in the open pack, with the
     * palettes its request names; the request's mode bit goes, its extra bits stay as loaded.
     */
    static boolean isEntryDone(int index) {
        sprites[index] = loadSprite(index, spriteLoadFlags[index], true, false);
        spriteLoadMode[index] &= ~1;
        return true;
    }
    static void resetEntryIndex(int arg0) { }
    static void refreshEntities(boolean arg0) { }
    static String getLevelLabel(int arg0) { return ""; }
    static void scheduleResource(int arg0) { }
    static void resetSubState() { }
}
