/*
 * Holds a cell-based tile map in static state and draws it, while each instance plays one sprite
 * sequence. setViewport sizes the per-layer tables and the tile geometry. loadCellMap reads a grid
 * whose bytes name a layer per map cell. loadLayer then installs a layer's tile ids, flip bytes
 * and sprite reference counts; layer 0's pixel size is multiplied by mapCols and mapRows, so
 * loadCellMap has to run first. drawLayer either copies from one offscreen ring buffer shared by
 * all layers, redrawing only newly exposed tile strips through drawRegion, or paints tiles
 * straight to the target. drawRegion resolves each tile's cell and layer, and drawTile decodes and
 * paints it, reading the scroll and animation frame kept by setScroll and advanceAnimation.
 */
package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

final class TileMap {
    /**
     * Sprite slots 0 to 29; a tile id divided by 336 picks the slot.
     */
    public static SpriteFont[] sprites;
    public static boolean animating;
    /**
     * Per layer, the tile ids of one cell in row-major order; 65535 marks an empty tile.
     */
    public static short[][] layerTiles;
    static int colStride, rowStride;
    /**
     * Indices 0 and 1 hold screen width and height; 2, 3 and 4 hold tile width, its shift and
     * mask; 5, 6 and 7 hold the same for tile height.
     */
    public static int[] tileGeom;
    /**
     * Per layer, a bit mask of the sprite slots its tiles use.
     */
    public static int[] layerUsage;
    /**
     * Number of loaded layers that use each sprite slot; the slot is released when this drops to
     * zero.
     */
    public static int[] spriteRefs;
    static int cellCount;
    static int baseSize, baseSizeCopy;
    /**
     * Bit i is set once sprite slot i has glyph index data, which selects the animated path in
     * drawTile.
     */
    public static int loadedSpriteMask;
    /**
     * Global tile animation step, advanced once per 250 ms by advanceAnimation.
     */
    public static int animFrame;
    public static int frameTimer;
    public static BitmapWrapper[][] layerImages;
    static int mapCols, mapRows;
    /**
     * Fifteen ints per layer: 0 and 1 are both 1 when it is visible; 2 and 3 give the cell size in
     * tiles; 4 and 5 give the pixel size; 6 and 7 give the buffer size; 8 to 11 hold the last
     * drawn start column, start row, end column and end row; 12 and 13 hold scroll; 14 holds the
     * flag bits.
     */
    public static int[][] layerState;
    /**
     * One byte per map cell: the low 5 bits give the layer drawn there, and bits 5 to 7 give a
     * value returned by flagAt.
     */
    static byte[] cellMap;
    /**
     * Per layer, flip bits for each tile: bit 1 moves the draw anchor by a tile width, and bit 2
     * moves it by a tile height.
     */
    public static byte[][] tileFlags;
    public static CanvasPainter[][] layerGraphics;
    /**
     * Milliseconds per unit of a sprite frame's extra value.
     */
    private static int frameDurationUnit = 66;
    /**
     * Set by setViewport; loadLayer, drawLayer and unloadLayer do nothing until then.
     */
    public static boolean loaded = false;
    // Read by Actor; nothing in the folder sets it.
    static int despawnRange;
    public static int layerCount = 31;
    /**
     * A negative value repeats the sequence without end, a positive one counts the restarts left,
     * and 0 finishes at the last frame.
     */
    private int loopsLeft;
    private int sequenceIndex;
    private int frameIndex;
    private int frameAccum;
    private boolean finished;
    private int posX;
    private int posY;
    private SpriteFont sprite;

    TileMap() {
        reset();
    }

    /**
     * With finished still true from reset, setSequence(-1) is accepted, but advance and paint stay
     * idle until a sequence of 0 or more is set.
     */
    TileMap(SpriteFont font) {
        reset();
        posX = 0;
        posY = 0;
        sprite = font;
        setSequence(-1);
    }

    /**
     * Rebuilds every table, so any layer loaded before this call is discarded. Tile size is 1 <<
     * shift with mask size - 1; for example, a shift of 4 gives 16-pixel tiles and mask 15.
     */
    static void setViewport(int screenW, int screenH) {
        tileGeom = new int[8];
        layerState = new int[layerCount][15];
        layerTiles = new short[layerCount][];
        tileFlags = new byte[layerCount][];
        layerImages = new BitmapWrapper[layerCount][1];
        layerGraphics = new CanvasPainter[layerCount][1];
        sprites = new SpriteFont[30];
        spriteRefs = new int[30];
        layerUsage = new int[layerCount];
        for (int k = 0; k < 30; k++) {
            spriteRefs[k] = 0;
        }
        for (int k = 0; k < layerCount; k++) {
            layerUsage[k] = 0;
        }
        tileGeom[0] = screenW;
        tileGeom[1] = screenH;
        int shiftW = GameLoop.getPrecision(16);
        int shiftH = GameLoop.getPrecision(16);
        tileGeom[3] = shiftW;
        tileGeom[2] = 1 << shiftW;
        tileGeom[4] = tileGeom[2] - 1;
        tileGeom[6] = shiftH;
        tileGeom[5] = 1 << shiftH;
        tileGeom[7] = tileGeom[5] - 1;
        animFrame = 0;
        frameTimer = 0;
        loadedSpriteMask = 0;
        animating = false;
        loaded = true;
    }

    /**
     * Tests a bit of a layer's flag word: 1 wraps horizontally, 2 wraps vertically, 4 selects the
     * offscreen buffer, and 8 measures Y from the bottom.
     */
    private static boolean hasFlag(int layer, int flag) {
        return (layerState[layer][14] & flag) != 0;
    }

    /**
     * Time over 250 ms is dropped on each step. For example, calls of 100 ms reach 300 on the
     * third call, advance one frame and restart at 0.
     */
    static void advanceAnimation(int elapsed) {
        frameTimer += elapsed;
        if (frameTimer >= 250) {
            animFrame++;
            frameTimer = 0;
            animating = true;
            int tileW = tileGeom[2];
            int tileH = tileGeom[5];
            int screenW = tileGeom[0];
            int screenH = tileGeom[1];
            // Only runs when some sprite is animated, and redraws layer 0's visible tiles into the
            // buffer. With animating set, drawTile skips single-frame tiles.
            if (loadedSpriteMask != 0) {
                int scrollX = layerState[0][12];
                int scrollY = layerState[0][13];
                int startCol = scrollX >> tileGeom[3];
                int startRow = scrollY >> tileGeom[6];
                int cols = screenW / tileW;
                int rows = screenH / tileH;
                drawRegion(layerGraphics[0][0], 0, startCol, startRow, cols, rows, 0, 0);
            }
            animating = false;
        }
    }

    static int columnOffset(int col) {
        return (col % mapCols) * colStride;
    }

    /**
     * The layer argument is unused. Pixel coordinates become a tile index in the whole map. For
     * example, a cell 8 tiles wide with mapCols 4 gives a stride of 32; x 40 and y 33 with
     * 16-pixel tiles give column 2 and row 2, so the result is 66.
     */
    static final int cellIndex(int layer, int col, int row) {
        int rowStride = layerState[0][2] * mapCols;
        int rowIdx = clampRow(row);
        int colIdx = clampColumn(col, rowStride);
        return colIdx + rowIdx * rowStride;
    }

    static void loadLayer(int layer, byte[] data, short[] tiles, byte[] flags) {
        if (!loaded) {
            return;
        }
        // Releases the previous contents first, so their sprite references are returned before the
        // new ones are counted.
        unloadLayer(layer);
        for (int i = 0; i < tiles.length; i++) {
            int spriteIdx = (tiles[i] & 65535) / 336;
            layerUsage[layer] |= 1 << spriteIdx;
        }
        // A slot gains one reference per layer that uses it, however many tiles point to it.
        for (int i = 0; i < 30; i++) {
            if (((layerUsage[layer] >> i) & 1) == 1) {
                spriteRefs[i]++;
            }
        }
        layerTiles[layer] = tiles;
        tileFlags[layer] = flags;
        // The first two shorts of data give the cell size in tiles.
        layerState[layer][2] = GameLoop.getShort(data, 0);
        layerState[layer][3] = GameLoop.getShort(data, 2);
        layerState[layer][4] = layerState[layer][2] * tileGeom[2];
        layerState[layer][5] = layerState[layer][3] * tileGeom[5];
        if (layer == 0) {
            layerState[layer][4] *= mapCols;
            layerState[layer][5] *= mapRows;
        }
        try {
            // Buffer size is the screen rounded down to whole tiles plus one tile, plus a further
            // tile if the margin is under a tile. For example, with 16-pixel tiles, screen width
            // 240 gives 256, while 250 gives 256 and then 272.
            layerState[layer][6] = (tileGeom[0] & ~tileGeom[4]) + tileGeom[2] * 1;
            layerState[layer][7] = (tileGeom[1] & ~tileGeom[7]) + tileGeom[5] * 1;
            if (layerState[layer][6] - tileGeom[0] < tileGeom[2]) {
                layerState[layer][6] += tileGeom[2];
            }
            if (layerState[layer][7] - tileGeom[1] < tileGeom[5]) {
                layerState[layer][7] += tileGeom[5];
            }
            if (layer == 0) {
                layerImages[layer][0] = BitmapWrapper.createEmpty(layerState[layer][6], layerState[layer][7]);
                layerGraphics[layer][0] = layerImages[layer][0].getCanvas();
            } else {
                // Every other layer draws into layer 0's bitmap, so layer 0 must be loaded first.
                layerImages[layer][0] = layerImages[0][0];
                layerGraphics[layer][0] = layerGraphics[0][0];
            }
            // Reached only if the buffer was made; on an exception bit 4 stays clear, and
            // drawLayer paints this layer directly.
            setFlag(layer, 4, true);
        } catch (Exception ex) {
        }
        // These ranges cannot match a column or row of 0 or more, so the next drawLayer redraws
        // the strips it needs.
        layerState[layer][8] = -1;
        layerState[layer][9] = -1;
        layerState[layer][10] = -1;
        layerState[layer][11] = -1;
        layerState[layer][0] = 1;
        layerState[layer][1] = 1;
        layerState[layer][12] = 0;
        layerState[layer][13] = 0;
        setFlag(layer, 1, false);
        setFlag(layer, 2, false);
        setFlag(layer, 8, false);
    }

    static void drawLayer(CanvasPainter g, int layer) {
        if (!loaded) {
            return;
        }
        int screenW = tileGeom[0];
        int screenH = tileGeom[1];
        // A layer of -1 draws layers 0 to layerCount - 1 in index order.
        if (layer == -1) {
            for (int i = 0; i < layerCount; i++) {
                drawLayer(g, i);
            }
            return;
        }
        if (layerState[layer][0] != 1 || layerState[layer][1] != 1) {
            return;
        }
        int scrollX = layerState[layer][12];
        int scrollY = layerState[layer][13];
        if (hasFlag(layer, 4)) {
            int startCol = scrollX >> tileGeom[3];
            int startRow = scrollY >> tileGeom[6];
            int endCol = (tileGeom[0] + scrollX) >> tileGeom[3];
            int endRow = (tileGeom[1] + scrollY) >> tileGeom[6];
            int adjLeft;
            int adjRight;
            // Only the strip that scrolled into view is redrawn. For example, if the last columns
            // were 10 to 25 and are now 11 to 26, adjLeft and adjRight are both 26, and
            // drawRegion's inclusive count draws that single column.
            if ((layerState[layer][8] != startCol) || (layerState[layer][10] != endCol)) {
                if ((layerState[layer][8] >= startCol) && (layerState[layer][10] >= endCol)) {
                    adjRight = layerState[layer][8] - 1;
                    adjLeft = startCol;
                } else {
                    adjLeft = layerState[layer][10] + 1;
                    adjRight = endCol;
                }
                drawRegion(layerGraphics[layer][0], layer, adjLeft, startRow, adjRight - adjLeft, endRow - startRow, 0, 0);
                layerState[layer][8] = startCol;
                layerState[layer][10] = endCol;
            }
            if ((layerState[layer][9] != startRow) || (layerState[layer][11] != endRow)) {
                if ((layerState[layer][9] >= startRow) && (layerState[layer][11] >= endRow)) {
                    adjRight = layerState[layer][9] - 1;
                    adjLeft = startRow;
                } else {
                    adjLeft = layerState[layer][11] + 1;
                    adjRight = endRow;
                }
                drawRegion(layerGraphics[layer][0], layer, startCol, adjLeft, endCol - startCol, adjRight - adjLeft, 0, 0);
                layerState[layer][9] = startRow;
                layerState[layer][11] = endRow;
            }
            // Scroll is made non-negative before the modulo so positions land inside the ring
            // buffer.
            while (scrollX < 0) {
                scrollX += layerState[layer][6];
            }
            while (scrollY < 0) {
                scrollY += layerState[layer][7];
            }
            int adjLeft2 = scrollX % layerState[layer][6];
            int adjTop = scrollY % layerState[layer][7];
            int adjRight2 = (scrollX + screenW) % layerState[layer][6];
            int adjBottom = (scrollY + screenH) % layerState[layer][7];
            int saveClipX = g.getClipX();
            int saveClipY = g.getClipY();
            int saveClipW = g.getClipWidth();
            int saveClipH = g.getClipHeight();
            // The view can cross the buffer's right or bottom edge, needing 1, 2 or 4 clipped
            // copies. For example, with buffer width 256, scrollX 300 and screen 240, left is 44
            // and right is 28, so 212 pixels come from x 44 and 28 from x 0 placed at 212.
            if (adjRight2 > adjLeft2) {
                if (adjBottom > adjTop) {
                    drawBlock(g, layer, adjLeft2, adjTop, screenW, screenH, 0, 0);
                } else {
                    drawBlock(g, layer, adjLeft2, adjTop, screenW, screenH - adjBottom, 0, 0);
                    drawBlock(g, layer, adjLeft2, 0, screenW, adjBottom, 0, screenH - adjBottom);
                }
            } else {
                if (adjBottom > adjTop) {
                    drawBlock(g, layer, adjLeft2, adjTop, screenW - adjRight2, screenH, 0, 0);
                    drawBlock(g, layer, 0, adjTop, adjRight2, screenH, screenW - adjRight2, 0);
                } else {
                    drawBlock(g, layer, adjLeft2, adjTop, screenW - adjRight2, screenH - adjBottom, 0, 0);
                    drawBlock(g, layer, adjLeft2, 0, screenW - adjRight2, adjBottom, 0, screenH - adjBottom);
                    drawBlock(g, layer, 0, adjTop, adjRight2, screenH - adjBottom, screenW - adjRight2, 0);
                    drawBlock(g, layer, 0, 0, adjRight2, adjBottom, screenW - adjRight2, screenH - adjBottom);
                }
            }
            // drawBlock changes the clip, so the caller's clip is restored here.
            g.setClipRegion(saveClipX, saveClipY, saveClipW, saveClipH);
        } else {
            int startCol = scrollX >> tileGeom[3];
            int startRow = scrollY >> tileGeom[6];
            int cols = screenW >> tileGeom[3];
            int rows = screenH >> tileGeom[6];
            // The offset moves the grid by the part of a tile that has scrolled off. For example,
            // scrollX 37 with 16-pixel tiles starts at column 2, drawn at x -5.
            drawRegion(g, layer, startCol, startRow, cols, rows, (startCol << tileGeom[3]) - scrollX, (startRow << tileGeom[6]) - scrollY);
        }
    }

    /**
     * worldX and worldY are tile positions in the whole map. The cell's layer number is passed to
     * drawTile as its layer, and subX + subY is the tile's index inside that cell.
     */
    public static void drawAt(CanvasPainter g, int worldX, int worldY) {
        int tileW = tileGeom[2];
        int tileH = tileGeom[5];
        int tileSubW = layerState[0][2];
        int tileSubH = layerState[0][3];
        int fullTileX = worldX / tileSubW;
        int fullTileY = worldY / tileSubH;
        int screenX = tileW * worldX - layerState[0][12];
        int screenY = tileH * worldY - getScrollYOffset();
        int mapIdx = mapCols * fullTileY + fullTileX;
        int tileId = cellMap[mapIdx] & 31;
        int subX = worldX - (tileSubW * fullTileX);
        int subY = ((worldY - (fullTileY * tileSubH)) * tileSubW);
        drawTile(g, tileId, subX + subY, screenX, screenY);
    }

    public static void drawTile(CanvasPainter g, int layer, int tileIdx, int screenX, int screenY) {
        short[] tileMap = layerTiles[layer];
        byte[] flipFlags = tileFlags[layer];
        int tileW = tileGeom[2];
        int tileH = tileGeom[5];
        boolean hide = false;
        // While the zone mask is on, tiles of any layer other than the one under the player are
        // painted black.
        if (GameState.isZoneMasked()) {
            int locIdx = tileAt(Actor.player.posX, Actor.player.posY);
            hide = locIdx != layer;
        }
        if (GameState.screenOffsetEnabled) {
            screenX -= Actor.screenOffsetX;
            screenY -= Actor.screenOffsetY;
        }
        if (tileIdx >= tileMap.length) {
            return;
        }
        // A tile id splits into a sprite slot and a frame. For example, 700 gives slot 2 and frame
        // 28.
        int tileId = tileMap[tileIdx] & 0xFFFF;
        if (tileId == 65535 || hide) {
            g.setColor(0);
            g.fillRect(screenX, screenY, tileW, tileH);
        } else {
            int flip = flipFlags[tileIdx] & 0xFF;
            int spriteIdx = tileId / 336;
            int frameIdx = tileId - spriteIdx * 336;
            if (sprites[spriteIdx].getElementCount() == 0) {
                sprites[spriteIdx].drawElement(g, frameIdx, screenX, screenY, flip);
                GameState.drawTileOverlay(g, screenX, screenY, flip);
            } else if (((loadedSpriteMask >> spriteIdx) & 1) == 1) {
                int drawX = screenX;
                int drawY = screenY;
                if ((flip & 1) != 0) {
                    drawX += tileGeom[2];
                }
                if ((flip & 2) != 0) {
                    drawY += tileGeom[5];
                }
                int totalFrames = sprites[spriteIdx].getGlyphIndex(frameIdx);
                if (totalFrames == 0) {
                    return;
                }
                int animIdx = animFrame % totalFrames;
                // During an animation refresh, only tiles with more than one frame are repainted,
                // and all tiles are repainted otherwise.
                if ((animating && totalFrames > 1) || !animating) {
                    sprites[spriteIdx].drawFrameAt(g, frameIdx, animIdx, drawX, drawY, flip);
                    GameState.drawTileOverlay(g, drawX, drawY, flip);
                }
            } else {
                int drawX2 = screenX;
                int drawY2 = screenY;
                if ((flip & 1) != 0) {
                    drawX2 = screenX + tileGeom[2];
                }
                if ((flip & 2) != 0) {
                    drawY2 = screenY + tileGeom[5];
                }
                sprites[spriteIdx].drawFrame(g, frameIdx, drawX2, drawY2, flip);
            }
        }
    }

    /**
     * numCols and numRows are inclusive counts, since the loops run while the count is 0 or more,
     * so each axis draws count + 1 tiles. Columns and rows are tile positions in the whole map.
     */
    private static void drawRegion(CanvasPainter g, int layer, int startCol, int startRow, int numCols, int numRows, int screenX, int screenY) {
        boolean useImageScroll = hasFlag(layer, 4);
        boolean wrapH = hasFlag(layer, 1);
        boolean wrapV = hasFlag(layer, 2);
        int tileSubW = layerState[layer][2];
        int tileSubH = layerState[layer][3];
        int tileW = tileGeom[2];
        int tileH = tileGeom[5];
        int destX = screenX;
        int destY = screenY;
        if (useImageScroll) {
            // In buffer mode, the drawing position is the tile's pixel position modulo the buffer
            // size, so the buffer is used as a ring.
            destX += (startCol << tileGeom[3]) % layerState[layer][6];
            destY += (startRow << tileGeom[6]) % layerState[layer][7];
            if (destX < 0) {
                destX += layerState[layer][6];
            }
            if (destY < 0) {
                destY += layerState[layer][7];
            }
        }
        int mapHeight = tileSubH * mapRows;
        int mapWidth = tileSubW * mapCols;
        int drawCol;
        int drawRow;
        if (wrapH) {
            while (startCol < 0) {
                startCol += tileSubW;
            }
            while (startCol >= tileSubW) {
                startCol -= tileSubW;
            }
            drawCol = startCol;
        } else {
            drawCol = startCol;
            int clipW = numCols;
            if (drawCol < 0) {
                clipW += drawCol;
                drawCol = 0;
            }
            // The clip keeps the last column at mapWidth - 1. For example, with mapWidth 32,
            // drawCol 28 and numCols 10, clipW becomes 3, which draws columns 28 to 31.
            if (drawCol + clipW >= mapWidth) {
                clipW = (mapWidth - drawCol) - 1;
            }
            numCols = clipW;
        }
        if (wrapV) {
            while (startRow < 0) {
                startRow += tileSubH;
            }
            while (startRow >= tileSubH) {
                startRow -= tileSubH;
            }
            drawRow = startRow;
        } else {
            drawRow = startRow;
            int clipH = numRows;
            if (drawRow < 0) {
                clipH += drawRow;
                drawRow = 0;
            }
            if (drawRow + clipH >= mapHeight) {
                clipH = (mapHeight - drawRow) - 1;
                // A start row below the map's last row leaves nothing to draw.
                if (clipH < 0) {
                    return;
                }
            }
            numRows = clipH;
        }
        int curCol;
        int curRow = drawRow;
        int curY = destY;
        int count = numRows;
        while (true) {
            if (count < 0) {
                break;
            }
            count--;
            curCol = drawCol;
            int curX = destX;
            int colCount = numCols;
            columnLoop:
            while (true) {
                if (colCount < 0) {
                    break columnLoop;
                }
                colCount--;
                // Each tile finds its cell, then the cell's layer and the tile's index inside that
                // layer's cell data.
                int cellCol = curCol / tileSubW;
                int cellRow = curRow / tileSubH;
                int cellIdx = cellCol + cellRow * mapCols;
                // the cell's layer also decides the wrap checks below
                layer = cellMap[cellIdx] & 31;
                int subCol = curCol - cellCol * tileSubW;
                int subRow = curRow - cellRow * tileSubH;
                int tileIndex = subCol + subRow * tileSubW;
                drawTile(g, layer, tileIndex, curX, curY);
                curCol++;
                // Past the map's right edge, a row either wraps to column 0 or ends.
                if (curCol >= mapWidth) {
                    if (wrapH) {
                        curCol = 0;
                    } else {
                        break;
                    }
                }
                curX += tileW;
                if (useImageScroll && curX >= layerState[layer][6]) {
                    curX = 0;
                }
            }
            curRow++;
            // Past the bottom, drawing either wraps to row 0 or stops for the whole region.
            if (curRow >= mapHeight) {
                if (wrapV) {
                    curRow = 0;
                } else {
                    return;
                }
            }
            curY += tileH;
            if (useImageScroll && curY >= layerState[layer][7]) {
                curY = 0;
            }
        }
    }

    static int rowOffset(int row) {
        return (row / mapCols) * rowStride;
    }

    /**
     * With flag 8, Y is stored measured from the bottom. For example, layer height 1000, screen
     * height 320 and y 100 store 580. Axes that do not wrap are clamped so the screen stays inside
     * the layer.
     */
    static final void setScroll(int screenX, int screenY) {
        layerState[0][12] = screenX;
        if (hasFlag(0, 8)) {
            screenY = layerState[0][5] - tileGeom[1] - screenY;
        }
        layerState[0][13] = screenY;
        if (!hasFlag(0, 1)) {
            if (layerState[0][12] < 0) {
                layerState[0][12] = 0;
            } else if (layerState[0][12] + tileGeom[0] > layerState[0][4]) {
                layerState[0][12] = layerState[0][4] - tileGeom[0];
            }
        }
        if (!hasFlag(0, 2)) {
            if (layerState[0][13] < 0) {
                layerState[0][13] = 0;
            } else if (layerState[0][13] + tileGeom[1] > layerState[0][5]) {
                layerState[0][13] = layerState[0][5] - tileGeom[1];
            }
            if (GameState.isZoneMasked()) {
                return;
            }
            // In previousMode 1, 6 and 3 the view may not pass the top of cell row 25, 30 and 16;
            // skipped while the zone mask is on. rowOffset takes a cell index, so a row is given
            // as its first cell.
            if (GameState.previousMode == 1 && layerState[0][13] + tileGeom[1] > rowOffset(25 * mapCols)) {
                layerState[0][13] = rowOffset(25 * mapCols) - tileGeom[1];
            }
            if (GameState.previousMode == 6 && layerState[0][13] + tileGeom[1] > rowOffset(30 * mapCols)) {
                layerState[0][13] = rowOffset(30 * mapCols) - tileGeom[1];
            }
            if (GameState.previousMode == 3 && layerState[0][13] + tileGeom[1] > rowOffset(16 * mapCols)) {
                layerState[0][13] = rowOffset(16 * mapCols) - tileGeom[1];
            }
        }
    }

    // Reads the map header and the cell map from the given resource, once.
    static void loadCellMap(int frameIndex) {
        if (cellMap != null) {
            return;
        }
        try {
            GameLoop.seekFrame(frameIndex);
            // The header holds the base size, columns and rows, plus two skipped bytes, and is
            // followed by one byte per cell.
            baseSizeCopy = baseSize = GameLoop.readByte();
            mapCols = GameLoop.readByte();
            mapRows = GameLoop.readByte();
            GameLoop.readByte();
            cellCount = mapCols * mapRows;
            GameLoop.readByte();
            cellMap = new byte[cellCount];
            GameLoop.readStream(cellMap, cellCount);
        } catch (Exception e) {
            // A failed read leaves cellMap null, so a later call tries again.
            cellMap = null;
        }
    }

    static void unloadLayer(int layer) {
        if (!loaded) {
            return;
        }
        // Fresh arrays drop only this layer's references; other layers still point at layer 0's
        // bitmap.
        layerState[layer] = new int[15];
        layerImages[layer] = new BitmapWrapper[1];
        layerGraphics[layer] = new CanvasPainter[1];
        layerTiles[layer] = null;
        tileFlags[layer] = null;
        // When a slot's last user goes, its sprite is released and its animation bit cleared.
        for (int i = 0; i < 30; i++) {
            if (((layerUsage[layer] >> i) & 1) == 1) {
                spriteRefs[i]--;
                if (spriteRefs[i] <= 0) {
                    sprites[i] = null;
                    loadedSpriteMask &= ~(1 << i);
                }
            }
        }
        layerUsage[layer] = 0;
    }

    private static void setFlag(int layer, int flag, boolean enable) {
        if (enable) {
            layerState[layer][14] |= flag;
        } else {
            layerState[layer][14] &= ~flag;
        }
    }

    /**
     * Clips to the target rectangle and draws the whole buffer shifted so that (srcX, srcY) lands
     * at (destX, destY).
     */
    private static void drawBlock(CanvasPainter g, int layer, int srcX, int srcY, int w, int h, int destX, int destY) {
        g.setClipRegion(destX, destY, w, h);
        g.drawImage(layerImages[layer][0], destX - srcX, destY - srcY, 0);
    }

    /**
     * Records the visible range as drawn, then repaints all of it into layer 0's buffer.
     */
    public static void refreshView() {
        int scrollX = layerState[0][12];
        int scrollY = layerState[0][13];
        int startCol = scrollX >> tileGeom[3];
        int startRow = scrollY >> tileGeom[6];
        int endCol = (tileGeom[0] + scrollX) >> tileGeom[3];
        int endRow = (tileGeom[1] + scrollY) >> tileGeom[6];
        layerState[0][8] = startCol;
        layerState[0][10] = endCol;
        layerState[0][9] = startRow;
        layerState[0][11] = endRow;
        drawRegion(layerGraphics[0][0], 0, startCol, startRow, endCol - startCol, endRow - startRow, 0, 0);
    }

    public static final int getTileWidth() {
        return tileGeom[2];
    }

    public static final int getTileHeight() {
        return tileGeom[5];
    }

    static final int getMapWidth() {
        return layerState[0][2] * mapCols;
    }

    static final int getMapHeight() {
        return layerState[0][3] * mapRows;
    }

    /**
     * For example, an extra value of 3 gives 198 ms; with no sequence, the result is 0.
     */
    private int frameDuration() {
        if (sequenceIndex >= 0) {
            return sprite.getExtra(sequenceIndex, frameIndex) * frameDurationUnit;
        }
        return 0;
    }

    private void reset() {
        posX = 0;
        posY = 0;
        sequenceIndex = -1;
        frameIndex = 0;
        sprite = null;
        frameAccum = 0;
        loopsLeft = 1;
        finished = true;
    }

    /**
     * Coordinates are fixed-point and pass through GameLoop.fromFixed first. For example, layer
     * width 1024 with mapCols 4 gives 256-pixel cells, so x 600 is column 2.
     */
    static int cellIndexAt(int worldX, int worldY) {
        int cellWidth = layerState[0][4] / mapCols;
        int cellHeight = layerState[0][5] / mapRows;
        int col = GameLoop.fromFixed(worldX) / cellWidth;
        int row = GameLoop.fromFixed(worldY) / cellHeight;
        return col + row * mapCols;
    }

    static int tileAt(int x, int y) {
        int idx = cellIndexAt(x, y);
        if (idx >= 0 && idx < cellMap.length) {
            return cellMap[idx] & 31;
        }
        return -1;
    }

    final static int getScrollX() {
        return layerState[0][12];
    }

    /**
     * Reads bits 5 to 7 of the cell byte. For example, 0xA3 gives 5, and tileAt gives 3 for the
     * same byte.
     */
    static int flagAt(int x, int y) {
        int idx = cellIndexAt(x, y);
        if (idx >= 0 && idx < cellMap.length) {
            return (cellMap[idx] >> 5) & 7;
        }
        return -1;
    }

    /**
     * Converts a pixel x to a tile column kept within 0 to mapW - 1.
     */
    static final int clampColumn(int x, int mapW) {
        int col = x / tileGeom[2];
        if (col < 0) return 0;
        return col > mapW - 1 ? mapW - 1 : col;
    }

    static final int clampRow(int y) {
        int tileWPixel = layerState[0][3];
        int mapWPixel = tileWPixel * mapRows;
        int row = y / tileGeom[5];
        if (row < 0) return 0;
        return row > mapWPixel - 1 ? mapWPixel - 1 : row;
    }

    /**
     * Runs only when the buffer exists. With bit 4 briefly cleared, drawRegion fills the visible
     * range from the buffer's top-left corner rather than at its ring positions.
     */
    public static void redrawIfDirty() {
        if (hasFlag(0, 4)) {
            setFlag(0, 4, false);
            refreshView();
            setFlag(0, 4, true);
        }
    }

    /**
     * Loads sprites for referenced slots that are empty and drops unreferenced ones. It then sets
     * animation bits for slots with glyph index data but never clears them; unloadLayer does that.
     */
    static void updateSprites() {
        for (int i = 0; i < 30; i++) {
            if (spriteRefs[i] > 0 && sprites[i] == null) {
                sprites[i] = GameState.loadSprite(i, 0, 0, true, true);
            }
            if (spriteRefs[i] <= 0) {
                sprites[i] = null;
            }
        }
        for (int i = 0; i < 30; i++) {
            if (sprites[i] != null && sprites[i].glyphIndexBytes != null) {
                loadedSpriteMask |= 1 << i;
            }
        }
    }

    /**
     * Reverses the flag 8 mapping from setScroll, giving Y measured from the top.
     */
    final static int getScrollYOffset() {
        if (hasFlag(0, 8)) {
            return (layerState[0][5] - tileGeom[1]) - layerState[0][13];
        }
        return layerState[0][13];
    }

    public static BitmapWrapper getBaseImage() {
        return layerImages[0][0];
    }

    public static CanvasPainter getBaseGraphics() {
        return layerGraphics[0][0];
    }

    final static int getCellHeight() {
        return layerState[0][3];
    }

    final static int getCellWidth() {
        return layerState[0][2];
    }

    static int viewMargin() {
        return 0;
    }

    final static int getLayerWidth() {
        return layerState[0][4];
    }

    final static int getLayerHeight() {
        return layerState[0][5];
    }

    /**
     * Leftover time carries over. For example, with 66 ms frames, 150 ms advances two frames and
     * keeps 18. At the last frame, the sequence restarts while loopsLeft is not 0, and otherwise
     * finishes.
     */
    final void advance(int deltaMillis) {
        if (finished || sequenceIndex < 0) {
            return;
        }
        frameAccum += deltaMillis;
        int frameTicks = frameDuration();
        while (frameAccum >= frameTicks) {
            frameAccum -= frameTicks;
            if (frameIndex >= (sprite.getGlyphIndex(sequenceIndex) - 1)) {
                if (loopsLeft != 0) {
                    if (loopsLeft > 0) {
                        loopsLeft--;
                    }
                    frameIndex = 0;
                } else {
                    finished = true;
                    return;
                }
            } else {
                frameIndex += 1;
            }
            frameTicks = frameDuration();
        }
    }

    final void paint() {
        if (sequenceIndex >= 0) {
            sprite.drawElementAt(GameLoop.graphics, sequenceIndex, frameIndex, posX, posY, 0);
        }
    }

    /**
     * Setting the sequence that is already playing keeps its current frame. A change or a finished
     * player restarts at frame 0 and repeats without end.
     */
    final void setSequence(int seq) {
        if (finished || seq != sequenceIndex) {
            sequenceIndex = seq;
            if (sequenceIndex >= 0) {
                int frameCount = sequenceIndex >= 0 ? sprite.getGlyphIndex(sequenceIndex) : -1;
                int idx = 0;
                while (idx > frameCount) {
                    idx -= frameCount;
                }
                frameIndex = idx;
                frameAccum = 0;
            }
            loopsLeft = -2;
            finished = false;
        }
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }
}
