package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import java.util.Vector;

public final class World extends GLLib implements GameConfig {
    static Actor activeHud;
    static Route cinematicSprite;
    static short[] itemFlags;
    static int visibleCount;
    static int distance;
    public static int scrollOffset2;
    static Route leftButton;
    static Route rightButton;
    static int[][] colorCacheKeys;
    static BitmapWrapper[] colorCacheImages;
    static int activeFontIndex;
    static int itemCount2;
    static int selectedIndex;
    static Route resultSprite;
    static Route bonusSprite2;
    public static int cameraX;
    public static int cameraY;
    static Route menuSprite;
    static short[] shopItemIds;
    public static Zone[][] tileSprites;
    static int currentLevel;
    static GameScene engine;
    public static Zone[] fonts = new Zone[2];
    public static Vector pendingSounds;
    static int menuActive;
    static PlayerLayout[] playerSlots;
    static int cacheIndex;
    static int lastState;
    static int lastMode;
    public static int[] allowedIds;
    static Unit keyEntityA;
    static Unit keyEntityB;
    static Unit keyEntityC;
    static Unit keyEntityD;
    static int[][] pathPoints2;
    static int keyEntityATimer;
    static short[][][] levelDataA;
    static short[][][] levelDataB;
    static Zone[] fontCache;
    static short[][] layoutA;
    static short[][] layoutB;
    static Route[] spriteObjects;
    static int hoverIndex;
    static int levelRow;
    static int levelCol;
    static int layerSource;
    static int layerStart;
    static int layerRows;
    static boolean layoutLoaded;
    static byte[] slotData;
    private static int[][] bonusTable;
    public static int currentPage;
    static int menuScroll;
    static int menuCursor;
    static int scrollSpeed;
    static short[] shopIdsTemp;
    static short shopCount;

    private static void drawResultPanel() {
        drawTextAt(getString(193), 5, 1, 0, 0);
        drawTextAt(getString(194), 5, 2, 0, 0);
        int jb = levelDataA[5][3][3] + levelDataA[5][3][6];
        int y_desc = levelDataA[5][5][3] - levelDataA[5][3][3];
        // Scroll arrows appear only when more than four entries are unlocked, since four rows are
        // shown at a time.
        if (countUnlocked(currentPage) > 4) {
            if (leftButton == null) {
                leftButton = new Route(fontCache[1], 0, 0);
                rightButton = new Route(fontCache[1], 0, 0);
            }
            leftButton.setAnim(1, -1);
            rightButton.setAnim(3, -1);
            leftButton.setPos(200, 86);
            rightButton.setPos(200, 214);
            leftButton.update(1);
            leftButton.render();
            rightButton.update(1);
            rightButton.render();
        }
        int idx = -1;
        for (int i = 0; i < 12; i++) {
            if (isUnlockAvailable(currentPage, i)) {
                idx++;
                // idx counts only available entries, and only the four from menuScroll onward are
                // drawn.
                if (idx >= menuScroll) {
                    if (idx >= menuScroll + 4) {
                        break;
                    }
                    if (idx == menuCursor) {
                        fonts[0].setPalette(1);
                    } else {
                        fonts[0].setPalette(0);
                    }
                    // Entries 0-8 use icon frames 112-120, and entries 9-11 use frames 54, 61 and
                    // 68.
                    if (i < 9) {
                        int iw = tileSprites[1][4].getFrameWidth(i + 112);
                        if (i == 7) {
                            tileSprites[1][4].paintFrame(GLLib.graphics, i + 112, iw / 2 + 54 - 6, (idx - menuScroll) * y_desc + jb, 0);
                        } else {
                            tileSprites[1][4].paintFrame(GLLib.graphics, i + 112, iw / 2 + 54, (idx - menuScroll) * y_desc + jb, 0);
                        }
                        drawTextAt(getString(i + 177), 5, 3, 0, (idx - menuScroll) * y_desc); // title
                        if (i > 6) {
                            fonts[0].drawString(GLLib.graphics, "X 10", 54, (idx - menuScroll) * y_desc + jb - levelDataA[5][3][6] / 2, 6);
                        }
                    } else {
                        int iw = tileSprites[1][4].getFrameWidth((i - 9) * 7 + 54);
                        int ih = tileSprites[1][4].getFrameHeight((i - 9) * 7 + 54);
                        tileSprites[1][4].paintFrame(GLLib.graphics, (i - 9) * 7 + 54, 54 - iw / 2 - 15, (idx - menuScroll) * y_desc + jb - ih, 0);
                        fonts[0].drawString(GLLib.graphics, "X 20", 54, (idx - menuScroll) * y_desc + jb - levelDataA[5][3][6] / 2, 6);
                        drawTextAt(getString(158), 5, 3, 0, (idx - menuScroll) * y_desc); // title
                    }
                    // Entries below 6 whose flag is not set show string 45 in place of a rank.
                    drawTextAt(!isFlagSet(0, i) && i < 6 ? getString(45) : (getString(116) + formatRank(lookupTableValue(currentPage, i))), 5, 4, 0,
                        (idx - menuScroll) * y_desc);
                    // desc
                    short iby = levelDataA[5][9][3];
                    short ibx = levelDataA[5][9][2];
                    int dif = levelDataA[5][10][3] - iby;
                    if (idx == menuCursor) {
                        if (i < 9) {
                            int iw = tileSprites[1][4].getFrameWidth(i + 112);
                            int ih = tileSprites[1][4].getFrameHeight(i + 112);
                            tileSprites[1][4].paintFrame(GLLib.graphics, i + 112, iw / 2 + 54, ih / 2 + 264, 0);
                            fonts[0].setPalette(0);
                            for (int y = 0; y < 3; y++) {
                                drawTextAt(getString(y + 155), 5, 7, 0, dif * y);
                                int ibw = tileSprites[1][4].getFrameWidth(94);
                                tileSprites[1][4].paintFrame(GLLib.graphics, 94, ibx, iby + y * dif, 0);
                                // the clip width shows the filled part of each stat bar
                                if (i == 6) {
                                    if (y == 1) {
                                        GLLib.graphics.setClipRegion(ibx, 0, ibw * 12 / 16, 320);
                                    }
                                } else if (i < 6) {
                                    if (slotData[(i - 2) * 4] > 0) {
                                        fonts[0].drawString(GLLib.graphics, getString(212) + " " + slotData[(i - 2) * 4], 54, ih / 2 + 264, 1);
                                    }
                                    if (y == 1) {
                                        // Bars are clipped to their filled share of the bar width.
                                        // Row 1 values are out of 16 and the others out of 100, so
                                        // a row-1 value of 8 on a 64-pixel bar shows 32 pixels.
                                        GLLib.graphics.setClipRegion(ibx, 0, slotData[(i - 2) * 4 + y + 1] * ibw / 16, 320);
                                    } else {
                                        GLLib.graphics.setClipRegion(ibx, 0, slotData[(i - 2) * 4 + y + 1] * ibw / 100, 320);
                                    }
                                } else {
                                    switch (i) {
                                    case 7:
                                        if (y == 1) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 4 / 16, 320);
                                        } else if (y == 2) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 75 / 100, 320);
                                        } else {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 120 / 120, 320);
                                        }
                                        break;
                                    case 8:
                                        if (y == 1) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 3 / 16, 320);
                                        } else if (y == 2) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 55 / 100, 320);
                                        } else {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 40 / 120, 320);
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                tileSprites[1][4].paintFrame(GLLib.graphics, 95, ibx, iby + y * dif, 0);
                                // Resets the clip to 240x320 so the next bar and later drawing are
                                // not cut off.
                                GLLib.graphics.setClipRegion(0, 0, 240, 320);
                            }
                        } else {
                            int ih = tileSprites[1][4].getFrameHeight((i - 9) * 7 + 54);
                            tileSprites[1][4].paintFrame(GLLib.graphics, (i - 9) * 7 + 54, 60, 264 - ih / 2, 0);
                            tileSprites[1][4].paintFrame(GLLib.graphics, 336, 120, 262, 0);
                            switch (i) {
                            case 9:
                                tileSprites[1][4].paintFrame(GLLib.graphics, 114, 180, tileSprites[1][4].getFrameHeight(114) / 2 + 264, 0);
                                tileSprites[1][4].paintFrame(GLLib.graphics, 117, 210, tileSprites[1][4].getFrameHeight(117) / 2 + 264, 0);
                                break;
                            case 10:
                                tileSprites[1][4].paintFrame(GLLib.graphics, 115, 200, tileSprites[1][4].getFrameHeight(115) / 2 + 266, 0);
                                break;
                            case 11:
                                tileSprites[1][4].paintFrame(GLLib.graphics, 116, 205, tileSprites[1][4].getFrameHeight(116) / 2 + 268, 0);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static void drawShopRows() {
        int row = -1;
        for (int i2 = 0; i2 < 3; i2++) {
            if (isUnlockAvailable(currentPage, i2)) {
                row++;
                if (row >= menuScroll) {
                    if (row >= menuScroll + 4) {
                        break;
                    }
                    // The highlighted entry also picks the preview animation, its palette and
                    // scrollSpeed (4, 6 or 8).
                    if (row == menuCursor) {
                        int tw = levelDataA[6][3][2] - fontCache[1].getFrameWidth(9) / 2;
                        int th = levelDataA[6][row * 2 + 3][3] + levelDataA[6][3][6] / 2;
                        fontCache[1].paintFrame(GLLib.graphics, 9, tw - 2, th, 0);
                        fonts[0].updateStringSize(getString(i2 + 159), null);
                        int b1 = Zone.getTextWidth();
                        fontCache[1].paintFrame(GLLib.graphics, 9, b1 + tw + fontCache[1].getFrameWidth(9), th, 0);
                        fonts[0].setPalette(1);
                        if (i2 == 0) {
                            menuSprite.setAnim(24, -1);
                            menuSprite.sprite.setPalette(0);
                            scrollSpeed = 4;
                        } else if (i2 == 1) {
                            menuSprite.setAnim(16, -1);
                            menuSprite.sprite.setPalette(1);
                            scrollSpeed = 6;
                        } else {
                            menuSprite.setAnim(8, -1);
                            menuSprite.sprite.setPalette(2);
                            scrollSpeed = 8;
                        }
                        tileSprites[1][4].paintFrame(GLLib.graphics, i2 + 97, levelDataA[6][0][2], levelDataA[6][0][3], 0);
                    } else {
                        fonts[0].setPalette(0);
                    }
                    // Each listed entry takes two layout rows, name then rank, so entry n uses
                    // rows 2n+3 and 2n+4.
                    drawTextAt(getString(i2 + 159), 6, row * 2 + 3, 0, 0);
                    drawTextAt(getString(116) + formatRank(bonusTable[i2][1]), 6, row * 2 + 4, 0, 0);
                }
            }
        }

        // No entries were listed, so the preview is kept out of view.
        if (row < 0) {
            menuSprite.setPos(-100, -100); // nothing listed: move the sprite off screen
        }

        // While resumed, the preview does not advance but is still drawn.
        if (!GLLib.resumed) {
            menuSprite.update(1);
        }
        menuSprite.render();
    }

    private static void updateCameraSprite() {
        if (activeHud != null) {
            cinematicSprite.setAnim(1, -1);
            int svDelta = activeHud instanceof EnemyUnit && ((EnemyUnit) activeHud).overheadMarker != null ? -3840 : 0;
            // Positions are 8-bit fixed point. The shift applies to the whole sum because >> binds
            // looser than + and -, so posX 25600 with cameraX 12800 lands at screen x 50. The
            // -3840 lifts the sprite by 15 pixels when an overhead marker is present.
            cinematicSprite.setPos(activeHud.posX - cameraX >> 8, svDelta + activeHud.posY - cameraY >> 8);
        }
    }

    private static boolean isMenuActive() {
        // Returns true only for these six codes.
        switch (menuActive) {
        case 2010:
        case 3006:
        case 4009:
        case 5000:
        case 6010:
        case 7010:
            return true;
        default:
            return false;
        }
    }

    static boolean hasAvailableLevel() {
        // Any occupied player slot rules out an available level.
        for (int playerManagedAlly = 0; playerManagedAlly < playerSlots.length; ++playerManagedAlly)
            if (playerSlots[playerManagedAlly] != null)
                return false;

        // Only when both path heads are zero does it look for a level 0-4, other than 3 and the
        // current one, whose byte at i+46 is 1.
        if (pathPoints2[0][0] == 0 && pathPoints2[1][0] == 0) {
            for (int i = 0; i < 5; i++) {
                if (i != 3 && readByteAt(i + 46) == 1 && i != currentLevel) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    private static void refreshShopList() {
        shopCount = 0;
        // Only the first four ids of group 14 are considered, so shopIdsTemp needs room for four.
        System.arraycopy(GameData.groupIds[14], 0, shopIdsTemp, 0, 4);
        short offset = GameData.groupIds[14][0];
        for (int si = 0; si < shopIdsTemp.length; si++) {
            // An id maps to its byte by its distance from the group's first id, so ids 300-303
            // read bytes 46-49. Rejected entries are zeroed so the second pass skips them, which
            // means an id of 0 is always dropped.
            if (readByteAt(shopIdsTemp[si] + 46 - offset) == 1 && shopIdsTemp[si] - offset != currentLevel) {
                shopCount++;
            } else {
                shopIdsTemp[si] = 0;
            }
        }

        // Allocated after counting so shopItemIds holds exactly the kept ids, in their original
        // order.
        shopItemIds = new short[shopCount];
        shopCount = 0;
        for (int si2 = 0; si2 < shopIdsTemp.length; si2++) {
            if (shopIdsTemp[si2] != 0) {
                shopItemIds[shopCount++] = shopIdsTemp[si2];
            }
        }

        setPattern(14, 0, true, shopItemIds);
        setPendingState(0, 2);
        loadLevelLayout(14, 3, 0, 2, 0, 3);
        resetCounters();
    }

    private static void drawItemList(int x, int spacing, int yPos, int startIdx, int layout, int pass) {
        int lim = itemCount2;
        int first;
        // Keeps a window of visibleCount rows around the selection. With visibleCount 5 and 10
        // items, selection 7 draws items 3-7 and selection 9 (the last) draws items 5-9.
        if (selectedIndex < visibleCount - 1) {
            lim = visibleCount;
            first = 0;
        } else if (selectedIndex == itemCount2 - 1) {
            first = itemCount2 - visibleCount;
        } else {
            first = selectedIndex - visibleCount + 1;
            lim = selectedIndex + 1;
        }

        for (int i = first; i < lim; i++) {
            int itemX = computeY(80, yPos, 150);
            int itemY = computeX(180, yPos, 150);
            if (isNotHiddenItem(i)) {
                switch (pass) {
                case 0: {
                    // item names
                    isNotStaticItem(i);
                    int flags;
                    if (selectedIndex == i) {
                        flags = 1;
                        itemX += distance;
                    } else {
                        flags = itemFlags[i] != 26 && itemFlags[i] != 151 ? 0 : 4;
                    }
                    setImageMode(activeFontIndex, flags);
                    drawText(activeFontIndex, itemFlags[i], itemX, itemY, 10);
                    break;
                }
                case 1:
                    // description marker of the selected item
                    if (selectedIndex == i) {
                        fonts[activeFontIndex].updateStringSize(getString(itemFlags[i]), null);
                        Actor.placeUnit(bonusSprite2, itemX - (Zone.lastTextWidth >> 1), itemY);
                    }
                    break;
                case 2:
                    if (selectedIndex == i) {
                        Actor.placeUnit(resultSprite, 120, itemY);
                    }
                    break;
                default:
                    break;
                }
            }
            // The position advances for hidden items too, so a hidden item leaves a 16-pixel gap.
            yPos += 16;
        }
    }

    private static void loadLevelLayout(int groupId, int page, int sub, int category, int state, int mode) {
        // Does nothing unless the layout entry starts with 206.
        if (levelDataB[page][sub][0] == 206) {
            layoutLoaded = false;
            levelRow = page;
            levelCol = sub;
            layerSource = 2;
            layerStart = 0;
            layerRows = 3;
            short[] cached2 = levelDataA[page][sub];
            layoutB = new short[layerRows][];
            for (int i = 0; i < layerRows; i++)
                layoutB[i] = levelDataA[layerSource][layerStart + i];

            int spriteCount = itemFlags.length * 3;
            int cnt = itemFlags.length * 3 + spriteCount;
            spriteObjects = new Route[spriteCount];
            layoutA = new short[cnt][];

            visibleCount = cached2[8];
            scrollOffset2 = 0;
            selectedIndex = 0;
            if (itemCount2 < 0)
                selectedIndex = 0;
            if (selectedIndex > visibleCount - 1)
                scrollOffset2 = selectedIndex - (visibleCount - 1);

            hoverIndex = -1;

            short gslx = cached2[2];
            short gsly = cached2[3];
            short sw = cached2[6];
            short sh = cached2[7];
            short gw = cached2[9];
            short spacing = cached2[10];
            int totalHeight = 0;
            for (int i = 0; i < itemCount2; i++) {
                totalHeight += gw + spacing;
            }
            // This is the height of the stacked rows without a trailing gap: 4 rows of 20 with
            // spacing 4 give 92. With no items it comes out as -spacing.
            totalHeight -= spacing;

            // horizontal alignment: 0 => left, 1 => center, 2 => right
            int startX;
            switch (cached2[11]) {
            case 0:
                startX = gslx;
                break;
            case 1:
                startX = sw / 2 + gslx;
                break;
            case 2:
                startX = gslx + sw;
                break;
            // Any other alignment value puts the column at x 0; the vertical case below does the
            // same for y.
            default:
                startX = 0;
                break;
            }

            // vertical alignment: 0 => top, 1 => middle, 2 => bottom
            int startY;
            switch (cached2[12]) {
            case 0:
                startY = gsly;
                break;
            case 1:
                startY = sh / 2 + gsly - totalHeight / 2;
                break;
            case 2:
                startY = gsly + sh - totalHeight;
                break;
            default:
                startY = 0;
                break;
            }

            for (int i = 0; i < itemCount2; i++) {
                int length = layoutB.length;
                for (int j = 0; j < length; j++) {
                    // checkbox entry of the row
                    int ab = itemCount2 * j + i;
                    // This is the vertical centre of row i.
                    int base4 = (gw + spacing) * i + startY + gw / 2;
                    short[] row = layoutB[j];
                    int adlen = mapItemToSlot(205);

                    // bglayouts is written up to index 17, so mapItemToSlot(205) must return at
                    // least 13.
                    short[] bglayouts = new short[adlen + 5];
                    bglayouts[0] = 205;
                    bglayouts[1] = (short) levelRow;
                    bglayouts[2] = (short) startX;
                    bglayouts[3] = (short) base4;
                    bglayouts[4] = (short) adlen;
                    bglayouts[5] = row[5];
                    bglayouts[6] = -1;
                    bglayouts[7] = row[6];
                    bglayouts[8] = row[9];
                    bglayouts[9] = 1;
                    bglayouts[10] = 1;
                    bglayouts[17] = (short) ab;

                    layoutA[itemCount2 * j + i] = bglayouts;
                    createSprite(itemCount2 * j + i, bglayouts);

                    // button entry of the row
                    short[] bgPrent = levelDataA[levelRow][levelCol];
                    int count = mapItemToSlot(204);

                    // slotLayout is written up to index 10, so mapItemToSlot(204) must return at
                    // least 6.
                    short[] slotLayout = new short[count + 5];
                    slotLayout[0] = 204;
                    slotLayout[1] = (short) levelRow;
                    slotLayout[2] = gslx;
                    slotLayout[3] = (short) ((gw + spacing) * i + startY);
                    slotLayout[4] = (short) count;
                    slotLayout[5] = bgPrent[6];
                    slotLayout[6] = bgPrent[9];
                    slotLayout[7] = row[13];
                    slotLayout[8] = row[14];
                    slotLayout[9] = bgPrent[13];
                    slotLayout[10] = bgPrent[14];

                    // Button entries fill the second half of layoutA. With three layout rows,
                    // index itemCount2*(j+3)+i reaches 6*itemCount2-1, so itemCount2 must not
                    // exceed itemFlags.length or this runs past the itemFlags.length*6 slots.
                    layoutA[itemCount2 * (j + length) + i] = slotLayout;
                }
            }
        }
    }

    private static void drawTiledBackground(CanvasPainter canvas, int originX, int originY, int maxX, int maxY) {
        // Negative sizes draw nothing and leave the cache counters untouched.
        if (maxX >= 0 && maxY >= 0) {
            // Each call ages every cache entry by one, stopping at zero.
            for (int i = 0; i < colorCacheKeys.length; i++) {
                if (colorCacheKeys[i][0] > 0) {
                    colorCacheKeys[i][0]--;
                }
            }

            canvas.setClipRegion(originX, originY, maxX, maxY);
            int cxm;
            int cy = originY;

            // One extra tile covers a partial tile at the edge: width 100 gives 4 tiles (128
            // pixels), trimmed by the clip to 100.
            int tilesX = maxX / 32 + 1;
            int tilesY = maxY / 32 + 1;

            for (int r = 0; r < tilesY; r++, cy += 32) {
                cxm = originX;
                for (int c = 0; c < tilesX; c++, cxm += 32) {
                    canvas.drawImage(colorCacheImages[cacheIndex], cxm, cy, 20);
                }
            }

            clearScreen(canvas);
        }
    }

    static void expandRectUniform(int[] src, int x) {
        // Grows the rectangle by the same amount on both axes.
        expandRect(src, x, x);
    }

    // Draws a line of sprite frames between two points given in 8-bit fixed point
    static void drawSpriteAlong(CanvasPainter canvas, int fx, int fy, int bx, int by) {
        int wx = bx - fx;
        int wy = by - fy;
        int spriteId = 38;
        // The vertical piece is used only when the line is steeper than 45 degrees; an exact
        // diagonal uses the horizontal one.
        if (Math.abs(wy) > Math.abs(wx)) {
            spriteId = 39;
        }
        Zone sprite = tileSprites[1][4];

        // The frame count is the longer axis in pixels divided by the frame size, plus one, so
        // there is always at least one step and the division below never divides by zero. 100
        // pixels across with a 10-pixel frame gives 11 frames spaced 2327 units (about 9 pixels)
        // apart.
        int steps = Math.max(Math.abs(wx >> 8) / sprite.getFrameWidth(spriteId),
                Math.abs(wy >> 8) / sprite.getFrameHeight(spriteId)) + 1;

        int dx = wx / steps;
        int dy = wy / steps;
        for (int i = 1; i <= steps; i++) {
            // Each frame is painted before advancing, so the last one sits one step short of the
            // end point.
            sprite.paintFrame(canvas, spriteId, fx >> 8, fy >> 8, 0);
            fx += dx;
            fy += dy;
        }
    }

    // draw orders icons
    private static void drawActorsLayer(CanvasPainter canvas, int i, int order, int iglx, int igly) {
        Entity playerManagedAlly = getFirstOtherPlayer();

        // keyEntityA is drawn only while its timer is positive.
        if (keyEntityATimer > 0 && keyEntityA != null && !keyEntityA.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityA, iglx, igly, playerManagedAlly);
        }
        // While the timer runs, flag 8 is cleared once the bounds no longer meet allowedIds, so
        // the icon shows again on a later call.
        if (keyEntityA != null && keyEntityA.hasFlags(8) && !intersects(keyEntityA.bounds, allowedIds) && keyEntityATimer > 0) {
            keyEntityA.clearFlags(8);
        }

        if (keyEntityB != null && !keyEntityB.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityB, iglx, igly, playerManagedAlly);
        }

        if (keyEntityC != null && !keyEntityC.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityC, iglx, igly, playerManagedAlly);
        }

        if (keyEntityD != null && !keyEntityD.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityD, iglx, igly, playerManagedAlly);
        }

        for (int i2 = 0; i2 < pendingSounds.size(); i2++) {
            Entity actor = (Entity) pendingSounds.elementAt(i2);
            // The key entities also pass this test, so one that is in pendingSounds is drawn a
            // second time.
            if (actor.hasFlags(65536) && !actor.hasFlags(8) && (((Unit) actor).linkedEntity != null || actor.type != 3 && actor.type != 19)
                    || actor == keyEntityA || actor == keyEntityB || actor == keyEntityC || actor == keyEntityD) {
                drawOrderIcon(canvas, actor, iglx, igly, playerManagedAlly);
            }
        }

        // engine is always drawn last, on top of the other icons.
        drawOrderIcon(canvas, engine, iglx, igly, playerManagedAlly);
    }

    @Override
    public final void initOnce() {
        // Base setup runs before the keys are mapped and the first state is set.
        super.initOnce();

        GLLib.mapKey(false, 50, 8);
        GLLib.mapKey(false, 52, 10);
        GLLib.mapKey(false, 54, 12);
        GLLib.mapKey(false, 56, 14);
        GLLib.mapKey(false, 53, 11);

        // -1 records that no state or mode has been seen yet.
        lastState = -1;
        lastMode = -1;

        setState(1);
        clearLayouts();
    }
}
