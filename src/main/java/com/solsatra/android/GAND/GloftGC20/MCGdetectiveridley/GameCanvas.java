package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasBase;
import app.obrora.CanvasPainter;
import java.util.Hashtable;
import java.util.Vector;

public final class GameCanvas extends CanvasBase implements FrameListener, Runnable {

    private static BitmapWrapper fillPattern;
    private static int fillColor;

    private static int[] fillBuffer;

    public static boolean hasPackB;
    static boolean resumeFlag;

    public static boolean centerDialogVisible;
    public static TileMapRenderer bottomLayer;
    public static TileMapRenderer leftSprite;
    public static String displayText;

    public static final int[] historyW;

    public static boolean isJumping;
    public static TileMapRenderer backLayer;
    private static Vector eventQueue;
    public static TileMapRenderer optionsPanel;
    static int animTick;

    public static int hitCount;
    static boolean inputLocked;
    public static boolean isSpawning;

    public static TileMapRenderer dialogSpriteA;
    public static TileMapRenderer dialogSpriteC;
    public static TileMapRenderer cursorPanel;
    public static boolean nextFlag;
    public static int cursorIndex;
    public static int hoverIndex;

    public static int[] activeMenu;

    static int itemCount2;
    static int[] shownItems;

    public static int stageIndex;
    public static int stageMode;
    public static boolean stageFlag;

    static int hitX;
    static int hitY;

    public static void playSound(int id) {
        if (soundOn) {
            startSound(1, id, false);
        }
    }

    static final void setColor(int c) {
        graphics.setColor(c);
    }

    /**
     * The 32x32 solid bitmap is rebuilt only when the colour changes or none exists yet, so
     * repeated calls with the same colour cost nothing.
     */
    public static void setFillColor(int c) {
        if (c != fillColor || fillPattern == null) {
            fillColor = c;
            // A shared buffer is reused when SpriteSheet.emptyInts is set. The loop writes 1024 =
            // 32 * 32 entries, so that buffer must hold at least that many.
            fillBuffer = SpriteSheet.emptyInts;
            if (fillBuffer == null) {
                fillBuffer = new int[32 * 32];
            }
            int i = 1024;
            while (i > 0) {
                fillBuffer[--i] = c;
            }
            fillPattern = BitmapWrapper.createFromPixels(fillBuffer, 32, 32, true);
        }
    }

    /**
     * Stores count under id, replacing any earlier value for the same id.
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

    static int itemCursor;
    static int maxItemCursor;

    /**
     * True only for a positive count. An index outside countTable throws.
     */
    public static boolean isCounted(int itemIndex) {
        return countTable[itemIndex] > 0;
    }

    public static int currentLevel;
    private static Hashtable itemCounts;
    static boolean forceRedraw;

    /**
     * Page 0 builds the list, page 1 handles input and animation, and page 2 draws. forceRedraw
     * picks the list view (false) or the confirm view (true).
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

            // enemyTable collects the indices of items with bit 0x4 set, in index order.
            // coinsCollected serves as the fill position and ends as the count.
            enemyTable = new int[66];
            loadSaveData(false, false, true);

            int i;
            for (i = 0; i < 66; i++) {
                if ((GameState.itemFlags(i) & 0x4) != 0) {
                    enemyTable[coinsCollected] = i;
                    coinsCollected++;
                }
            }
            // Same rule as the item list: one entry gives 0, none gives -1, and five entries give
            // 4. The value is the highest index in enemyTable.
            maxSelection = coinsCollected > 0 && coinsCollected < 2 ? 0 : coinsCollected - 1;
            livesLeft = 0;

            setStageInfo(2, -1, false);

            canRespawn = true;
            hasBoss = false;

            showScreen(0, true);
        }
        if (page == 1) {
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
                // Widgets are added once per rebuild; canRespawn is set again wherever the view
                // changes.
                canRespawn = false;
            }

            int key = pollKey();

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

                // The confirm keys, or the end of the centre dialog's animation, switch to the
                // confirm view (forceRedraw set) and rebuild the widgets on the next pass.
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

                if (key == 8 || key == 1) {
                    // With exactly two entries (maxSelection 1), hasBoss records which one is
                    // shown, so left works only when hasBoss is set and right only when it is
                    // clear.
                    if (maxSelection >= 2 || hasBoss) {
                        // maxSelection + 1 is added before % because Java's % keeps the sign of
                        // the dividend. With livesLeft 0 and maxSelection 4 this gives (0 - 1 + 5)
                        // % 5 = 4, wrapping to the last entry.
                        livesLeft = (livesLeft - 1 + (maxSelection + 1)) % (maxSelection + 1);
                        startSound(1, 60, false);
                        hasBoss = !hasBoss;
                    }
                }

                if (key == 14 || key == 2) {
                    if (maxSelection >= 2 || !hasBoss) {
                        livesLeft = (livesLeft + 1 + (maxSelection + 1)) % (maxSelection + 1);
                        startSound(1, 60, false);
                        hasBoss = !hasBoss;
                    }
                }

            } else {
                if (key == 10 || key == 3 || key == 12 || key == 4) {
                    confirmFlag = !confirmFlag;
                    startSound(1, 60, false);
                }

                if (key == 19 || (key == 11 || key == 5 || key == 18) && !confirmFlag) {
                    if (isJumping) {
                        backLayer.advance(animTick);
                    }
                }

                if (isSliding) {
                    ammoPanel.advance(animTick);
                }

                // A confirm key while confirmFlag is clear, or the end of the slide animation,
                // returns to the list view.
                if ((key == 11 || key == 5 || key == 18) && !confirmFlag
                        || isSliding && ammoPanel != null && ammoPanel.isDone()) {
                    forceRedraw = false;

                    isSliding = false;
                    ammoPanel = null;
                    canRespawn = true;

                    playSound(17);
                }

                switch (key) {
                    case 11:
                    case 5:
                    case 18:
                        if (!confirmFlag) {
                            break;
                        }
                        actionType = 1;
                        hitCount = 18;
                        // Choosing an entry locks input, leaves the menu and loads that entry
                        // before switching to screen 102.
                        activeMenu = defaultTiles;
                        inputLocked = true;

                        isJumping = false;
                        backLayer = null;

                        playSound(17);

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
        if (page == 2) {
            if (sprites[0] != null) {
                sprites[0].drawFrame(graphics, 143, 0, 0, 0);
                sprites[0].drawFrame(graphics, 147, 120, 0, 0);
            }

            if (!forceRedraw) {
                setListTop(70);

                for (int i = -1; i < 2; i++) {

                    if (maxSelection == 0 && i != 0) {
                        continue;
                    }

                    // With two entries only the middle row and the one on the side hasBoss allows
                    // are drawn. The arrows below are hidden under the same rules as the key
                    // handling.
                    if (maxSelection == 1 && (hasBoss && i == 1 || !hasBoss && i == -1)) {
                        continue;
                    }

                    // Rows i = -1, 0 and 1 sit 50 pixels apart from y 95. Each row shows entry
                    // livesLeft + i, wrapped with the same modulo as the key handling.
                    sprites[0].drawFrame(graphics, i == musicVolume ? 149 : 148, 14, 95 + (i + 1) * 50, 0);
                    runSpriteAction(140, i == musicVolume ? 3 : 2,
                            getString(GameCanvas.enemyTable[(livesLeft + i + (maxSelection + 1)) % (maxSelection + 1)] + 287),
                            131, (i + 1) * 50 + 103, 17);
                    runSpriteAction(141, i == musicVolume ? 2 : 0,
                            GameCanvas.enemyTable[(livesLeft + i + (maxSelection + 1)) % (maxSelection + 1)] + 1 + "",
                            29, (i + 1) * 50 + 108, 17);
                }

                if (maxSelection > 0 && (maxSelection >= 2 || hasBoss)) {
                    if (isDying && cursorPanel != null) {
                        cursorPanel.render();
                    } else {
                        leftSprite.render();
                    }
                }
                if (maxSelection > 0 && (maxSelection >= 2 || !hasBoss)) {
                    if (isSpawning && dialogSpriteC != null) {
                        dialogSpriteC.render();
                    } else {
                        bottomLayer.render();
                    }
                }
            } else {
                sprites[137].drawFrame(graphics, 14, 120, 60, 0);
                sprites[137].drawFrame(graphics, 15, 120, 170, 0);

                if ((GameState.itemFlags(enemyTable[livesLeft + musicVolume]) & 0x4) != 0) {
                    if (confirmFlag) {
                        // Bit 0x200 of the clock flips every 512 ms, which makes the selected
                        // button blink.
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

                int mosuint = enemyTable[livesLeft + musicVolume];

                int minLevel = FrameListener.itemData[mosuint][7];

                int lineSpacing = sprites[141].lineHeight();

                int forceLevel = Integer.parseInt(getString(4096 + mosuint * 12));

                runSpriteAction(141, 1, getString(106 + (minLevel << 1)), 120, 160 - (lineSpacing << 1) - 50, 3);
                // This prints forceLevel as two digits: 7 gives "07" and 42 gives "42". Above 99
                // only the last two digits appear, so 123 gives "23".
                runSpriteAction(141, 0,
                        getString(122) + " " + getString(123) + (forceLevel < 10 ? 0 : forceLevel / 10 % 10)
                        + (forceLevel < 10 ? forceLevel : forceLevel % 10) + ":",
                        120, 110, 3);

                sprites[141].lineGap = 10;
                sprites[141].drawWrapped(graphics, getString(forceLevel + 287 - 1),
                        sprites[141].wrapText(getString(forceLevel + 287 - 1), 230), 120,
                        160 + (lineSpacing << 1) - 50, 1000, 17);
                sprites[141].resetSpacing();
            }
        }
    }

    public static short[] textWidths;

    /**
     * Fills a full-width (240) band from y downward by height.
     */
    static final void paintText(int y, int height) {
        fillBox(graphics, 0, y, 240, height);
    }

    public static int menuIndex;

    static int musicVolume;

    public static TileMapRenderer ammoPanel;
    public static boolean dataReady;

    public static int difficulty;
    static boolean menuReady;

    public static boolean isSliding;

    public static void setScreen(int screen) {
        // menuIndex keeps the screen being left, so the branches below can react to where the
        // change came from.
        menuIndex = cameraY;
        difficulty = screen;

        if (difficulty != 102) {
            if (difficulty == 103) {
                cameraY = difficulty;

                focusActor.state = 0;
                focusActor.setDirection(GameActor.moveDir, 0);
                return;
            }

            if (difficulty == 106) {
                cameraY = difficulty;

                if (sprites[0] == null) {
                    loadLevel("/6");
                    sprites[0] = loadFrames(0, 1, true, false);
                    finishLoading();
                }

                displayText = getString(456);
                textWidths = sprites[140].wrapText(displayText, 230);

                loadSaveData(false, true, false);
                hasPackB = true;
                dataReady = false;
                saveGame(false);
                return;
            }

            if (difficulty == 105) {
                cameraY = difficulty;
                return;
            }

            if (difficulty == 101 && menuIndex == 102) {
                addWidget(0, 0, 50, 40, 201);
                addWidget(150, 0, 90, 50, 202);
            } else if (difficulty == 107) {
                loadSaveData(false, false, true);

                if (sprites[137] == null) {
                    loadLevel("/4");
                    sprites[137] = loadFrames(1, 1, true, false);
                    sprites[137].prepareFrames(1, 0, 2);
                    finishLoading();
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
                shownItems = new int[66];
                itemCount2 = 0;
                int i = 0;
                for (; i < 66; i++) {
                    // The two cases together reduce to "bit 0x4 of the status is clear"; bit 0x8
                    // makes no difference. Only items whose itemData[i][7] is below cameraX2 are
                    // listed.
                    if ((GameState.itemStatus(i) & 0x8) == 0 && (GameState.itemStatus(i) & 0x4) == 0
                            || (GameState.itemStatus(i) & 0x8) == 8 && (GameState.itemStatus(i) & 0x4) != 4) {
                        if (FrameListener.itemData[i][7] < cameraX2) {
                            shownItems[itemCount2] = i;
                            itemCount2++;
                        }
                    }
                }
                // One item gives 0, none gives -1, and n items give n - 1. The clamps below pull
                // the cursor back into range, and to 0 when the list is empty.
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

                if (menuIndex == 101) {
                    exitPending = true;
                }
                return;
            }
        }

        cameraY = difficulty;
    }

    static int[] enemyTable;
    static int livesLeft;
    public static int cameraX2;
    static boolean confirmFlag;
    static int maxSelection;
    public static boolean hasOverlay;
    static int alphaLevel;

    public static int cameraY;
    public static SpriteSheet[] sprites;
    static boolean hasBoss;

    /**
     * Returns the first index from position up to 70 whose flag is nonzero, or -1 when none is
     * set. A position of 71 or more returns -1 at once.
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

    public static CanvasPainter graphics = null;

    public static boolean soundOn;

    static GameScene activeScene;

    public static boolean isDying;
    static int coinsCollected;
    static boolean canRespawn;
    static byte[] countTable;
    static byte[] flagTable;
    public static int actionType;
    static int elapsedTicks;
    public static GameActor focusActor;
    private static int[] defaultTiles;
    public static boolean exitPending;

    // Intersects segment (x1, y1)-(x2, y2) with (x3, y3)-(x4, y4). Returns 1 and stores the rounded
    // crossing point in hitX/hitY, 0 when they don't meet, -1 when they are collinear.
    static int intersectSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // All products below are taken in long, because differences of two ints multiplied
        // together can overflow 32 bits. The x extents are checked first and then the y extents,
        // so most misses return 0 before any multiplication.
        long dxA = x2 - x1;
        // This is reversed (x3 - x4, not x4 - x3), so the sign tests on dxB below run opposite to
        // those on dxA.
        long dxB = x3 - x4;
        int minX;
        if (dxA < 0L) {
            minX = x2;
            x2 = x1;
        } else {
            minX = x1;
        }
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
        long dxStart = x1 - x3;
        long dyStart = y1 - y3;
        // numA / denom is the position of the crossing along the first segment, from 0 at (x1, y1)
        // to 1 at (x2, y2). The range is checked against denom on whichever side its sign puts it,
        // so no division is needed to reject a miss.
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
        // With denom 0 the checks above let through only numA == 0 and numB == 0, so parallel
        // segments that are not collinear already returned 0.
        if (denom == 0L) {
            result = -1;
        } else {
            long offsetX = dxA * numA;
            // Integer division truncates toward zero, so half of denom is added with the sign of
            // the quotient to round to nearest. For example, offset 7 and denom 2 give (1 + 7) / 2
            // = 4 for 3.5.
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
        // Example: 0x12345678 is stored as 78 56 34 12, and the return value is offset + 4. The
        // last shift may be signed because the cast keeps only the low byte.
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
        // Alpha is forced opaque. Components must be in 0..255, or they spill into the
        // neighbouring channel.
        graphics.setColor(0xff000000 | r << 16 | g << 8 | b);
    }

    public static void addWidget(int x, int y, int width, int height, int id) {
        GameScene widget = new GameScene(x, y, width, height, id);
        eventQueue.addElement(widget);
        // Every queued widget clears activeScene.
        activeScene = null;
    }

    // Fills a rectangle with a gradient drawn line by line; direction 4 and 8 run horizontally,
    // 16 and 32 vertically.
    public static void fillGradient(int x, int y, int width, int height, int fromColor, int toColor, int direction) {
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
            // A width of 1 (or a height of 1 for 16 and 32) makes span zero, and the division
            // throws ArithmeticException. For direction 4 fromColor lands on the right edge, for
            // 16 on the bottom edge; any other direction draws nothing.
            int span = right - x;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            for (; right >= x; right--) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(right, y, right, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        } else if (direction == 8) {
            int span = right - x;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            for (; x <= right; x++) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(x, y, x, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            for (; bottom >= y; bottom--) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(x, bottom, right, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int stepR = (deltaR << 16) / span;
            int stepG = (deltaG << 16) / span;
            int stepB = (deltaB << 16) / span;
            for (; y <= bottom; y++) {
                setRGB(red >> 16, green >> 16, blue >> 16);
                drawLine(x, y, right, y);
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
        painter.drawRect(x, y, width, height);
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

    static final int[] drawImagePixels(CanvasPainter painter, BitmapWrapper image, int x, int y, int width, int height,
            int flags, boolean alpha, boolean flip) {
        int[] pixels = SpriteSheet.obtainBuffer((int[]) null);
        image.readPixels(pixels, 0, width, 0, 0, width, height);
        return drawPixelArray(painter, pixels, x, y, width, height, flags, alpha, flip);
    }

    public static final String getText(int id) {
        return getString(id);
    }
}
