package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import java.io.ByteArrayInputStream;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.media.Controllable;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VolumeControl;

final class TileMapRenderer implements Runnable {

    int jumpTo;
    SpriteSheet layer;
    private boolean done;
    private int loops;
    private int delay;

    private int elapsed;

    int index;      // Current animation index, -1 if none
    int frame;      // Current frame being played

    int flags;
    private int posX, posY;
    private static int layerCount = 5;
    private static boolean initialized = false;

    private static SpriteSheet[] layerSets; // Sprite sheets associated with layers
    // BitmapWrapper & graphics objects
    private static BitmapWrapper[][] images;
    private static CanvasPainter[][] graphics;

    private static int[][] layerInfo;           // Layer info
    // Layer info array indexes
    private static final int LAYER_VISIBLE = 0;
    private static final int LAYER_ACTIVE = 1;
    private static final int LAYER_WIDTH = 2;
    private static final int LAYER_HEIGHT = 3;
    private static final int LAYER_PIXEL_WIDTH = 5;
    private static final int LAYER_PIXEL_HEIGHT = 6;
    private static final int LAYER_IMG_WIDTH = 7;
    private static final int LAYER_IMG_HEIGHT = 8;
    private static final int LAYER_OLD_LEFT_TILE = 9;
    private static final int LAYER_OLD_TOP_TILE = 10;
    private static final int LAYER_OLD_RIGHT_TILE = 11;
    private static final int LAYER_OLD_BOTTOM_TILE = 12;
    private static final int LAYER_SCROLL_X = 13;
    private static final int LAYER_SCROLL_Y = 14;
    private static final int LAYER_STATUS = 15;
    private static final int LAYER_TILE_X = 16;
    private static final int LAYER_TILE_Y = 17;
     // Layer data
    private static byte[][][] layerData;           // Layer data bytes
    private static final int LAYER_TILES = 0;       // Tiles
    private static final int LAYER_TILES_ANIM = 1;       // Tile animation
    // Layer status flags
    private static final int LAYER_FLAG_VISIBLE = 1;
    private static final int LAYER_FLAG_ACTVISIBLE = 2;
    private static final int LAYER_FLAG_REDRAW = 64;
    private static final int LAYER_FLAG_TILED = 4;
    private static final int LAYER_FLAG_ALLOW_SCROLL_LEFT = 16;
    private static final int LAYER_FLAG_ALLOW_SCROLL_UP = 32;
    private static final int LAYER_FLAG_ABSOLUTE_POSITION = 128;
    private static final int LAYER_FLAG_FLIP_VERTICALLY = 8;
    private static final int LAYER_FLAG_WRAP = 256;
    // Channel command/queue
    private static final int CHANNEL_PLAY = 1;
    private static final int CHANNEL_STOP = 2;
    private static final int CHANNEL_PLAY_LOOP = 3;
    private static final int CHANNEL_PAUSE = 5;
    private static final int CHANNEL_RESUME = 6;
    private static final int CHANNEL_STOP_NOW = 4;
    // Channel states
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int channelCount = 2;     // Number of sound channels in the player
    static int none = -1;  // Used to indicate no animation
    // Sound channel data
    private static Player2[] players;
    private static int channelSound[];
    private static int channelPos[];
    private static int channelState[];
    private static int channelVolume[];
    private static int channelLoop[];
    /**
     * Per channel, 7 slots of 5 ints each; see entryOffset.
     */
    private static int queueData[];
    private static int queueHead[];
    private static int queueCount[];
    /**
     * Scratch array for dequeueCommand: the command, four parameters, then the queue count before
     * removal.
     */
    private static int command[];
    private static int slotCount, skipLayer = -1;
    private static byte soundData[][];    // Sound byte data
    private static int soundSizes[];      // Sound size
    static int volume;            // Global gain percentage
    /**
     * Milliseconds per unit of a frame time byte.
     */
    private static int frameRate = 62;         // Frame time
    private static boolean ready, busy;    // Media player status
    private static Thread th;
    private static final int maxChannels = 6;

    // Tile rects used to redraw tiles on dynamic layers
    private static int rectCount;
    private static int[][][] rects; // [layer][rect][x, y, width, height]

    // Different tile sizes
    private static final int VIEW_WIDTH = 0;
    private static final int VIEW_HEIGHT = 1;
    private static final int TILE_WIDTH = 2;
    private static final int TILE_HEIGHT = 5;
    private static final int TILE_SHORT_WIDTH = 4;
    private static final int TILE_SHORT_HEIGHT = 7;
    private static int[] tileSizes;

    private static TileMapRenderer instance;

    static {
        // IMA ADPCM index and step tables, not referenced anywhere
        short[] adpcmIndexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
        short[] adpcmStepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55,
                60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
                449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272,
                2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442,
                11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    }

    TileMapRenderer() {
        reset();
    }

    TileMapRenderer(SpriteSheet l, int x, int y) {
        reset();
        posX = x;
        posY = y;
        setLayer(l);
    }

    /**
     * Queues a sound to be played in a channel
     *
     */
    static void queuePlay(int channel, int sound, int loops) {
        // Negative sound IDs are ignored. The sound plays at priority 0 and channel volume 100,
        // and loops 0 repeats forever.
        if (sound >= 0) {
            enqueue(channel, CHANNEL_PLAY_LOOP, sound, 0, 100, loops);
        }
    }

    /**
     * Writes a tile ID into the tile data of layer 3.
     *
     * @param number X position in pixels.
     * @param x Y position in pixels.
     * @param y Tile ID, -1 to leave the tile unchanged.
     */
    static void drawSprite(int number, int x, int y) {
        // Turns a pixel position into a tile index. number 45 and x 30 on a 12-wide map give 1 *
        // 12 + 2 = 14. Tiles are 2 bytes each, hence offset << 1.
        final int layer = 3, row = adjustOffset(layer, x),
                offset = row / tileSizes[TILE_HEIGHT] * layerInfo[layer][LAYER_WIDTH] + number / tileSizes[TILE_WIDTH];

        if (y != -1) {
            GameCanvas.writeShort(layerData[layer][LAYER_TILES], offset << 1, (short) y);
        }
    }

    /**
     * Tests if a layer has any of the given status flags
     *
     * @param layer Layer to test.
     * @param flag Flags used for test.
     * @return true if any of the flags is set for the layer.
     */
    private static final boolean hasFlag(int layer, int flag) {
        return ((layerInfo[layer][LAYER_STATUS] & flag) != 0);
    }

    /**
     * Resets a sound
     *
     * @param sound Sound to clear.
     */
    static void clearSound(int sound) {
        // Only the cached bytes are dropped; a player already created from them is left as it is.
        if (ready && sound >= 0) {
            soundData[sound] = null;
            GameCanvas.collectGarbage();
        }
    }

    /**
     * Loads a layer without an image buffer.
     *
     * @param layer Layer ID.
     * @param dims Layer width and height in tiles, encoded as two shorts.
     * @param tiles Tile data.
     * @param attr Tile attribute data.
     * @param layerSet Sprite sheet of layer.
     */
    static void loadLayer(int layer, byte[] dims, byte[] tiles, byte[] attr, SpriteSheet layerSet) {
        initLayer(layer, dims, tiles, attr, layerSet, -1, 1 << 4, 1, 1, false);
    }

    /**
     * Initializes/clears a layer with the specified parameters.
     *
     * @param layer Layer ID.
     * @param dims Layer width and height in tiles, encoded as two shorts.
     * @param tiles Tile data.
     * @param attr Tile attribute data.
     * @param layerSet Sprite sheet of layer.
     * @param newImage Layer whose image buffer is used: the layer itself to allocate its own
     * buffer, another layer to share that layer's buffer, or -1 for no buffer.
     * @param allowScrollLeft Unused.
     * @param allowScrollUp Unused.
     * @param allowScrollResize Unused.
     * @param forceRedraw true to record the redrawn buffer areas even if the buffer was reused.
     */
    static void initLayer(int layer, byte[] dims, byte[] tiles, byte[] attr, SpriteSheet layerSet,
                          int newImage, int allowScrollLeft, int allowScrollUp, int allowScrollResize, boolean forceRedraw) {
        if (!initialized)
            return;
        // allocLayer replaces the info row, so every flag below starts cleared. The image buffer
        // slot is kept so it can be reused.
        allocLayer(layer, false);
        layerData[layer][LAYER_TILES] = tiles;
        layerData[layer][LAYER_TILES_ANIM] = attr;

        layerInfo[layer][LAYER_WIDTH] = GameCanvas.readShort(dims, 0);
        layerInfo[layer][LAYER_HEIGHT] = GameCanvas.readShort(dims, 2);
        layerInfo[layer][LAYER_PIXEL_WIDTH] = layerInfo[layer][LAYER_WIDTH] * tileSizes[TILE_WIDTH];
        layerInfo[layer][LAYER_PIXEL_HEIGHT] = layerInfo[layer][LAYER_HEIGHT] * tileSizes[TILE_HEIGHT];

        layerSets[layer] = layerSet;

        if (newImage >= 0) {
            try {
                int widthOff = tileSizes[VIEW_WIDTH] % tileSizes[TILE_WIDTH];
                if (widthOff != 0) {
                    widthOff = 1;
                }
                // The buffer is the view rounded down to whole tiles plus one tile, or plus two
                // tiles when the view is not a tile multiple, so any sub-tile scroll still fits.
                // Example: view 240 and tile 20 give 260; a 250 view would give 240 + 40 = 280. A
                // 320 height gives 340.
                layerInfo[layer][LAYER_IMG_WIDTH] = tileSizes[VIEW_WIDTH] - tileSizes[VIEW_WIDTH] % tileSizes[TILE_WIDTH] + (1 + widthOff) * tileSizes[TILE_WIDTH];
                int heightOff = tileSizes[VIEW_HEIGHT] % tileSizes[TILE_HEIGHT];
                if (heightOff != 0) {
                    heightOff = 1;
                }
                layerInfo[layer][LAYER_IMG_HEIGHT] = tileSizes[VIEW_HEIGHT] - tileSizes[VIEW_HEIGHT] % tileSizes[TILE_HEIGHT] + (1 + heightOff) * tileSizes[TILE_HEIGHT];
                // A layer given its own ID gets its own buffer. Any other ID must already have
                // one, and both layers then paint into the same image.
                if (newImage == layer) {
                    // An existing buffer of the right size is reused; only a new buffer sets
                    // LAYER_FLAG_REDRAW.
                    if (images[layer][0] == null || images[layer][0].getWidth() != layerInfo[layer][LAYER_IMG_WIDTH] || images[layer][0].getHeight() != layerInfo[layer][LAYER_IMG_HEIGHT]) {
                        images[layer][0] = BitmapWrapper.createEmpty(layerInfo[layer][LAYER_IMG_WIDTH], layerInfo[layer][LAYER_IMG_HEIGHT]);
                        graphics[layer][0] = images[layer][0].getCanvas();
                        setFlag(layer, LAYER_FLAG_REDRAW, true);
                    }
                } else {
                    // Share the buffer of another layer
                    images[layer][0] = images[newImage][0];
                    graphics[layer][0] = graphics[newImage][0];
                }

                setFlag(layer, LAYER_FLAG_TILED, true);

                // LAYER_FLAG_ABSOLUTE_POSITION makes drawTiles record the painted rects and
                // drawLayer reset rectCount.
                if (forceRedraw || hasFlag(layer, LAYER_FLAG_REDRAW)) {
                    setFlag(layer, LAYER_FLAG_ABSOLUTE_POSITION, true);
                }
            } catch (Exception e) {
            }
        }

        // -1 marks the buffer as holding no tile span from an earlier draw.
        layerInfo[layer][LAYER_OLD_LEFT_TILE] = layerInfo[layer][LAYER_OLD_TOP_TILE]
                = layerInfo[layer][LAYER_OLD_RIGHT_TILE] = layerInfo[layer][LAYER_OLD_BOTTOM_TILE] = -1;
        layerInfo[layer][LAYER_VISIBLE] = 1;
        layerInfo[layer][LAYER_ACTIVE] = 1;
        layerInfo[layer][LAYER_SCROLL_X] = layerInfo[layer][LAYER_SCROLL_Y] = 0;
        layerInfo[layer][LAYER_TILE_X] = layerInfo[layer][LAYER_TILE_Y] = 0;
        // LAYER_FLAG_VISIBLE and LAYER_FLAG_ACTVISIBLE make drawTiles and drawLayer wrap the map
        // horizontally and vertically. The scroll-limit flags are cleared, so setScroll does not
        // clamp this layer.
        setFlag(layer, LAYER_FLAG_ALLOW_SCROLL_LEFT, false);
        setFlag(layer, LAYER_FLAG_VISIBLE, true);
        setFlag(layer, LAYER_FLAG_ALLOW_SCROLL_UP, false);
        setFlag(layer, LAYER_FLAG_ACTVISIBLE, true);
        setFlag(layer, LAYER_FLAG_FLIP_VERTICALLY, false);
    }

    /**
     * Takes the next command from the queue and puts it in the command array
     *
     * @param i Player2 index.
     * @param dest Command array; index 5 receives the queue size before removal.
     */
    private static synchronized void dequeueCommand(int i, int[] dest) {
        // dest[5] receives the count before removal, so processCommands can tell whether
        // dest[0..4] were filled. With an empty queue they keep their old values.
        dest[5] = queueCount[i];
        if (queueCount[i] > 0) {
            System.arraycopy(queueData, entryOffset(i, queueHead[i]), dest, 0, 5);
            queueHead[i] = wrapColumn(queueHead[i] + 1);
            queueCount[i]--;
        }
    }

    /**
     * Draws a layer
     *
     * @param bg Graphics.
     * @param x X offset.
     * @param y Y offset.
     * @param layer Layer ID to draw, -1 for all layers.
     */
    static void drawLayer(CanvasPainter bg, int x, int y, int layer) {
        if (!initialized) {
            return;
        }

        int clipX, clipY, clipW, clipH;
        final int viewW = tileSizes[VIEW_WIDTH], viewH = tileSizes[VIEW_HEIGHT];

        if (layer == -1) {
            for (int i = 0; i < layerCount; i++) {
                // All layers are drawn in index order, except skipLayer.
                if (i != skipLayer) {
                    drawLayer(bg, x, y, i);
                }
            }
            return;
        }

        int[] l = layerInfo[layer];
        // Return if layer is invisible
        if (l[LAYER_VISIBLE] != 1 || l[LAYER_ACTIVE] != 1) {
            return;
        }

        final int layerX = l[LAYER_SCROLL_X] + l[LAYER_TILE_X];
        int layerY = l[LAYER_SCROLL_Y] + l[LAYER_TILE_Y];

        if (hasFlag(layer, LAYER_FLAG_TILED)) {
            // Save clip variables
            if (GameCanvas.isGraphicsSet(bg)) {
                clipX = GameCanvas.getClipX(bg);
                clipY = GameCanvas.clipYOf(bg);
                clipW = GameCanvas.clipWidthOf(bg);
                clipH = GameCanvas.clipHeightOf(bg);
            } else {
                clipX = clipY = clipW = clipH = 0;
            }

            // For a layer that records rects, recording starts over on each call.
            if (hasFlag(layer, LAYER_FLAG_ABSOLUTE_POSITION)) {
                rectCount = 0;
            }

            // Compute indexes of the tiles covered by the buffer at the current offsets
            int lx = layerX < 0 ? layerX - tileSizes[TILE_WIDTH] : layerX;
            // Subtracting one tile before dividing rounds negative scrolls down instead of toward
            // zero: -5 gives tile -1. right and bottom span the whole buffer: 260 / 20 = 13
            // columns, left..left + 12.
            int ly = layerY < 0 ? layerY - tileSizes[TILE_HEIGHT] : layerY;
            int left = lx / tileSizes[TILE_WIDTH];
            int top = ly / tileSizes[TILE_HEIGHT];
            int right = l[LAYER_IMG_WIDTH] / tileSizes[TILE_WIDTH] + left - 1;
            int bottom = l[LAYER_IMG_HEIGHT] / tileSizes[TILE_HEIGHT] + top - 1;

            // Rows that are new compared to the rows already in the buffer
            int rowStart, rowEnd;
            // Picks the rows that must be painted. Example: with rows 0..16 buffered and 2..18 now
            // needed, rowStart is 17 and rowEnd 18. Moving the other way to -2..14 gives -2..-1.
            // With no overlap, top..bottom is painted. Equal spans give 0..0, which the row pass
            // skips because its condition sees the spans match.
            if (l[LAYER_OLD_TOP_TILE] == top && l[LAYER_OLD_BOTTOM_TILE] == bottom) {
                rowEnd = 0;
                rowStart = 0;
            } else if (l[LAYER_OLD_TOP_TILE] >= top && l[LAYER_OLD_BOTTOM_TILE] >= bottom) {
                if (l[LAYER_OLD_TOP_TILE] > bottom) {
                    rowEnd = bottom;
                    rowStart = top;
                } else {
                    rowEnd = l[LAYER_OLD_TOP_TILE] - 1;
                    rowStart = top;
                }
            } else if (l[LAYER_OLD_BOTTOM_TILE] < top) {
                rowEnd = bottom;
                rowStart = top;
            } else {
                rowStart = l[LAYER_OLD_BOTTOM_TILE] + 1;
                rowEnd = bottom;
            }

            // Columns are handled before rows and are compared against the row span from the
            // previous call. The old top and bottom are only updated after the row pass below, so
            // both passes see the same previous state. Only columns that are new since the last
            // call are drawn here, and only over rows the row pass will not paint, because the row
            // pass always covers the full left..right width.
            if (l[LAYER_OLD_LEFT_TILE] != left || l[LAYER_OLD_RIGHT_TILE] != right) {
                // Columns that are new compared to the columns already in the buffer
                int colStart, colEnd;
                if (l[LAYER_OLD_LEFT_TILE] >= left && l[LAYER_OLD_RIGHT_TILE] >= right) {
                    if (l[LAYER_OLD_LEFT_TILE] > right) {
                        colEnd = right;
                        colStart = left;
                    } else {
                        colEnd = l[LAYER_OLD_LEFT_TILE] - 1;
                        colStart = left;
                    }
                } else if (l[LAYER_OLD_RIGHT_TILE] < left) {
                    colEnd = right;
                    colStart = left;
                } else {
                    colStart = l[LAYER_OLD_RIGHT_TILE] + 1;
                    colEnd = right;
                }

                // Leave out the rows that are redrawn completely below
                int rowCount = bottom - top;
                int firstRow;
                // rowCount is a count minus one, as drawTiles expects, and the newly exposed rows
                // are taken off it. When the view moved up, the new rows are at the top, so the
                // first kept row moves down past them. Example: 17 rows (16) with 2 new rows on
                // top gives rowCount 14 starting at top + 2. A negative result means every row is
                // new, and the row pass then covers these columns too.
                if (l[LAYER_OLD_TOP_TILE] == top && l[LAYER_OLD_BOTTOM_TILE] == bottom) {
                    firstRow = top;
                } else if (l[LAYER_OLD_TOP_TILE] >= top && l[LAYER_OLD_BOTTOM_TILE] >= bottom) {
                    rowCount -= rowEnd - rowStart + 1;
                    firstRow = top + (rowEnd - rowStart + 1);
                } else {
                    rowCount -= rowEnd - rowStart + 1;
                    firstRow = top;
                }

                // drawTiles takes counts minus one, so colEnd - colStart is passed as it is.
                if (rowCount >= 0) {
                    drawTiles(graphics[layer][0], layer, colStart, firstRow, colEnd - colStart, rowCount, 0, 0);
                }

                l[LAYER_OLD_LEFT_TILE] = left;
                l[LAYER_OLD_RIGHT_TILE] = right;
            }

            if (l[LAYER_OLD_TOP_TILE] != top || l[LAYER_OLD_BOTTOM_TILE] != bottom) {
                drawTiles(graphics[layer][0], layer, left, rowStart, right - left,
                        rowEnd - rowStart, 0, 0);
                l[LAYER_OLD_TOP_TILE] = top;
                l[LAYER_OLD_BOTTOM_TILE] = bottom;
            }

            if (bg != null) {
                boolean isChanged = false;
                int srcX;
                // With none of these flags set, the view stays inside the map. The source stops at
                // 0 or at pixel width - view width, and the screen position moves by the overshoot
                // instead. isChanged then makes drawTileBlock skip pieces that are off screen.
                // Otherwise the source is raised by image widths until it is non-negative.
                if (!hasFlag(layer, LAYER_FLAG_VISIBLE | LAYER_FLAG_ALLOW_SCROLL_LEFT | LAYER_FLAG_WRAP)) {
                    if (layerX < 0) {
                        srcX = 0;
                        isChanged = true;
                        x -= layerX;
                    } else if (layerX > (l[LAYER_PIXEL_WIDTH] - viewW)) {
                        x -= layerX - (l[LAYER_PIXEL_WIDTH] - viewW);
                        srcX = (l[LAYER_PIXEL_WIDTH] - viewW);
                        isChanged = true;
                    } else {
                        srcX = layerX;
                    }
                } else {
                    srcX = layerX;
                    while (srcX < 0) {
                        srcX += l[LAYER_IMG_WIDTH];
                    }
                }

                if (!hasFlag(layer, LAYER_FLAG_ACTVISIBLE | LAYER_FLAG_ALLOW_SCROLL_UP | LAYER_FLAG_WRAP)) {
                    if (layerY < 0) {
                        y -= layerY;
                        isChanged = true;
                        layerY = 0;
                    } else if (layerY > (l[LAYER_PIXEL_HEIGHT] - viewH)) {
                        y -= layerY - (l[LAYER_PIXEL_HEIGHT] - viewH);
                        layerY = (l[LAYER_PIXEL_HEIGHT] - viewH);
                        isChanged = true;
                    }
                } else {
                    while (layerY < 0) {
                        layerY += l[LAYER_IMG_HEIGHT];
                    }
                }

                // Start and end positions of the view in the buffer
                int sx = srcX % l[LAYER_IMG_WIDTH];
                int sy = layerY % l[LAYER_IMG_HEIGHT];
                int ex = (srcX + viewW) % l[LAYER_IMG_WIDTH];
                int ey = (layerY + viewH) % l[LAYER_IMG_HEIGHT];
                // Every piece starts from the clip saved above, because drawTileBlock narrows it;
                // the last call after the pieces puts it back.
                GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
                // The buffer is a ring: tile column c is always stored at (c * tile width) % image
                // width. The view can therefore cross the right or bottom edge and is copied in
                // one, two or four pieces. Example: image width 260, view 240 and srcX 100 give sx
                // 100 and ex 80. The 160 pixels from 100..259 are drawn first, then 80 pixels from
                // 0..79, placed 160 pixels further right. ex never equals sx as long as the image
                // is wider than the view.
                if (ex > sx) {
                    if (ey > sy) {
                        drawTileBlock(bg, layer, sx, sy, viewW, viewH, x, y, isChanged);
                    } else {
                        drawTileBlock(bg, layer, sx, sy, viewW, viewH - ey, x, y, isChanged);
                        GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
                        drawTileBlock(bg, layer, sx, 0, viewW, ey, x, y + (viewH - ey), isChanged);
                    }
                } else {
                    if (ey > sy) {
                        drawTileBlock(bg, layer, sx, sy, viewW - ex, viewH, x, y, isChanged);
                        GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
                        drawTileBlock(bg, layer, 0, sy, ex, viewH, x + (viewW - ex), y, isChanged);
                    } else {
                        drawTileBlock(bg, layer, sx, sy, viewW - ex, viewH - ey, x, y, isChanged);
                        GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
                        drawTileBlock(bg, layer, sx, 0, viewW - ex, ey, x, viewH - ey + y, isChanged);
                        GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
                        drawTileBlock(bg, layer, 0, sy, ex, viewH - ey, viewW - ex + x, y, isChanged);
                        GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
                        drawTileBlock(bg, layer, 0, 0, ex, ey, viewW - ex + x, viewH - ey + y, isChanged);
                    }
                }
                GameCanvas.setClip(bg, clipX, clipY, clipW, clipH);
            }
        } else if (bg != null) {
            // Draw the visible tiles directly
            int lx = layerX < 0 ? layerX - tileSizes[TILE_WIDTH] : layerX;
            int ly = layerY < 0 ? layerY - tileSizes[TILE_HEIGHT] : layerY;

            int offsetTileX = lx / tileSizes[TILE_WIDTH],
                offsetTileY = ly / tileSizes[TILE_HEIGHT];
            // Rounds up to whole tiles: 240 / 20 = 12. drawTiles takes counts minus one, so 12
            // draws 13 columns, which covers a tile cut by the scroll offset. Example: layerX 45
            // gives tile 2, drawn at 40 - 45 = -5 plus x.
            int tilesX = viewW / tileSizes[TILE_WIDTH];
            if (tileSizes[TILE_WIDTH] * tilesX < viewW) {
                tilesX++;
            }
            int tilesY = viewH / tileSizes[TILE_HEIGHT];
            if (tileSizes[TILE_HEIGHT] * tilesY < viewH) {
                tilesY++;
            }
            drawTiles(bg, layer, offsetTileX, offsetTileY, tilesX, tilesY,
                    tileSizes[TILE_WIDTH] * offsetTileX - layerX + x, tileSizes[TILE_HEIGHT] * offsetTileY - layerY + y);
        }
    }

    /**
     * Draws a block of tiles from the tile buffer.
     *
     * @param bg Graphics.
     * @param layer Layer ID.
     * @param sx Start x in buffer.
     * @param sy Start y in buffer.
     * @param width Block width in pixels.
     * @param height Block height in pixels.
     * @param x X position to draw block.
     * @param y Y position to draw block.
     * @param fitLayer Skip blocks outside the display and clip the rendering to the display.
     */
    private static void drawTileBlock(CanvasPainter bg, int layer, int sx, int sy, int width, int height, int x, int y, boolean fitLayer) {
        final int dispWidth = GameCanvas.getScreenWidth(), dispHeight = GameCanvas.getScreenHeight();

        if (!fitLayer) {
            GameCanvas.setClip(bg, x, y, width, height);
            // Drawing the image at x - sx puts buffer pixel (sx, sy) at (x, y). The clip limits
            // the image to the block.
            GameCanvas.drawImage(bg, images[layer][0], x - sx, y - sy);
        } else if (x <= dispWidth && y <= dispHeight
                && x + width >= 0 && y + height >= 0) {
            GameCanvas.setClip(bg, x, y, width, height);
            GameCanvas.setClip(bg, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            GameCanvas.drawImage(bg, images[layer][0], x - sx, y - sy);

        }
    }

    /**
     * Draws an object into the buffer of layer 0, limited to the buffer areas recorded as
     * redrawn.
     *
     * @param layerSet Sprite sheet to use for drawing objects
     * @param sprite Sprite ID.
     * @param x Sprite x position.
     * @param y Sprite y position.
     * @param flags Draw flags: 1 mirrors horizontally, 2 mirrors vertically, 4 rotates.
     */
    static void drawObjects(SpriteSheet layerSet, int sprite, int x, int y, int flags) {
        // Only pixels inside the recorded rects are painted, so an empty list draws nothing.
        if (rectCount == 0) {
            return;
        }

        int[] l = layerInfo[0];

        int spriteX = layerSet.getFrameOffsetX(sprite);
        int spriteY = layerSet.getFrameOffsetY(sprite);
        final int spriteWidth = layerSet.getFrameWidth(sprite);
        final int spriteHeight = layerSet.getFrameHeight(sprite);

        // Builds the bounding box of the sprite relative to its draw point. Mirroring reflects the
        // offset: an x offset of -3 with width 10 becomes -7. Flag 4 swaps width and height and
        // turns the offset with them, so the box covers what drawFrame paints.
        if ((flags & 1) != 0) {
            spriteX = -spriteX - spriteWidth;
        }
        if ((flags & 2) != 0) {
            spriteY = -spriteY - spriteHeight;
        }

        int newSpriteX, newSpriteY, newSpriteWidth, newSpriteHeight;
        if ((flags & 4) != 0) {
            newSpriteX = -spriteY - spriteHeight;
            newSpriteY = spriteX;
            newSpriteWidth = spriteHeight;
            newSpriteHeight = spriteWidth;
        } else {
            newSpriteX = spriteX;
            newSpriteY = spriteY;
            newSpriteWidth = spriteWidth;
            newSpriteHeight = spriteHeight;
        }

        // y goes through adjustOffset so it matches layer 0's scroll when that layer is flipped
        // vertically.
        y = adjustOffset(0, y);

        // x1/y1 snap the scroll to the left or top edge of its tile, rounding down for negative
        // values: 45 gives 40, -5 gives -20. off1/off2 are then the object position relative to
        // the first buffered tile.
        final int layerX = l[LAYER_SCROLL_X], layerY = l[LAYER_SCROLL_Y], tileX = tileSizes[TILE_WIDTH],
                tileY = tileSizes[TILE_HEIGHT], modX = layerX % tileX, modY = layerY % tileY;

        // Calculate left and top coordinates in pixels with correct tile alignment
        int x1 = layerX - (modX < 0 ? modX + tileX : modX),
                y1 = layerY - (modY < 0 ? modY + tileY : modY);

        // Caculate offset
        int off1 = x - x1;
        int off2 = y - y1;

        // If the layer wraps and left/top coordinate is < 0 then
        // calculate real coordinates within the image
        if (hasFlag(0, LAYER_FLAG_VISIBLE | LAYER_FLAG_ALLOW_SCROLL_LEFT | LAYER_FLAG_WRAP) && x1 < 0) {
            x1 = l[LAYER_IMG_WIDTH] + (x1 % l[LAYER_IMG_WIDTH]);
        }

        if (hasFlag(0, LAYER_FLAG_ACTVISIBLE | LAYER_FLAG_ALLOW_SCROLL_UP | LAYER_FLAG_WRAP) && y1 < 0) {
            y1 = l[LAYER_IMG_HEIGHT] + (y1 % l[LAYER_IMG_HEIGHT]);
        }

        // offsetX/offsetY are where that first tile sits in the ring buffer, and
        // rightDiff/bottomDiff are the pixels left before the buffer edge. Example: x1 300 in a
        // 260 buffer gives offsetX 40 and rightDiff 220. An object at off1 230 lies past the edge
        // and is drawn at 230 - 220 = 10.
        final int offsetX = x1 % l[LAYER_IMG_WIDTH];
        final int offsetY = y1 % l[LAYER_IMG_HEIGHT];

        int rightDiff = l[LAYER_IMG_WIDTH] - offsetX;
        int bottomDiff = l[LAYER_IMG_HEIGHT] - offsetY;


        // Save clip variables
        CanvasPainter g = graphics[0][0];
        final int clipX = GameCanvas.getClipX(g),
                clipY = GameCanvas.clipYOf(g),
                clipW = GameCanvas.clipWidthOf(g),
                clipH = GameCanvas.clipHeightOf(g);

        for (int i = rectCount - 1; i >= 0; i--) {
            int[] rect = rects[0][i];

            // Rects are moved into the same frame as off1/off2, measured from offsetX/offsetY
            // around the ring, so the intersection test still works across the wrap edge.
            final int rectX = rect[0] < offsetX ? rect[0] - offsetX + l[LAYER_IMG_WIDTH] : rect[0] - offsetX,
                    rectY = rect[1] < offsetY ? rect[1] - offsetY + l[LAYER_IMG_HEIGHT] : rect[1] - offsetY,
                    rectWidth = rect[2],
                    rectHeight = rect[3];

            // Here we determine if object intersects with rect
            if (!(off1 + newSpriteX < rectWidth + rectX
                    && off1 + newSpriteX + newSpriteWidth >= rectX
                    && off2 + newSpriteY < rectHeight + rectY
                    && off2 + newSpriteY + newSpriteHeight >= rectY)) {
                continue;
            }

            // The object is drawn once for each quadrant of the ring it overlaps, up to four
            // times, each time clipped to that quadrant and to the rect. Parts past the edge are
            // drawn at off - rightDiff or off - bottomDiff, which equals offset + off minus the
            // image size. When offsetX or offsetY is 0 there is no wrap edge on that axis, so
            // those parts are skipped.
            if (off1 + newSpriteX < rightDiff) {
                if (off2 + newSpriteY < bottomDiff) {
                    // Block 1. Intersection of the object and rect in the top left part of layer
                    GameCanvas.setClip(g, clipX, clipY, clipW, clipH);
                    GameCanvas.setClip(g, offsetX, offsetY, rightDiff, bottomDiff);
                    GameCanvas.setClip(g, rect[0], rect[1], rect[2], rect[3]);

                    layerSet.drawFrame(g, sprite, offsetX + off1, offsetY + off2, flags);
                }

                if (off2 + newSpriteY + newSpriteHeight >= bottomDiff && offsetY != 0) {
                    // Block 2. Intersection of the object and rect in the bottom left part of layer
                    GameCanvas.setClip(g, clipX, clipY, clipW, clipH);
                    GameCanvas.setClip(g, offsetX, 0, rightDiff, offsetY);
                    GameCanvas.setClip(g, rect[0], rect[1], rect[2], rect[3]);

                    layerSet.drawFrame(g, sprite, offsetX + off1, off2 - bottomDiff, flags);
                }
            }

            if (off1 + newSpriteX + newSpriteWidth >= rightDiff && offsetX != 0) {
                if (off2 + newSpriteY < bottomDiff) {
                    // Block 3. Intersection of the object and rect in the top right part of layer
                    GameCanvas.setClip(g, clipX, clipY, clipW, clipH);
                    GameCanvas.setClip(g, 0, offsetY, offsetX, bottomDiff);
                    GameCanvas.setClip(g, rect[0], rect[1], rect[2], rect[3]);

                    layerSet.drawFrame(g, sprite, off1 - rightDiff, offsetY + off2, flags);
                }

                if (off2 + newSpriteY + newSpriteHeight >= bottomDiff && offsetY != 0) {
                    // Block 4. Intersection of the object and rect in the bottom right part of layer
                    GameCanvas.setClip(g, clipX, clipY, clipW, clipH);
                    GameCanvas.setClip(g, 0, 0, offsetX, offsetY);
                    GameCanvas.setClip(g, rect[0], rect[1], rect[2], rect[3]);

                    layerSet.drawFrame(g, sprite, off1 - rightDiff, off2 - bottomDiff, flags);
                }
            }

        }

        // Restore previous clip
        GameCanvas.setClip(g, clipX, clipY, clipW, clipH);
    }

    /**
     * Returns if a sound is playing on a specific channel
     *
     * @param channel Channel index.
     * @return true if the channel player is started.
     */
    protected static boolean isChannelPlaying(int channel) {
        // Channels at or past channelCount report false.
        return ready && (channel < channelCount) && (players[channel] != null) && (players[channel].getState() == Player2.STARTED);
    }

    /**
     * Queues a stop command for a channel
     *
     */
    static final void stopChannel(int channel) {
        enqueue(channel, CHANNEL_STOP_NOW, -1, -1, -1, -1);
    }

    /**
     * Clears a layer and allocates new image/graphics slots for it.
     *
     * @param layer Layer ID.
     */
    static void resetLayer(int layer) {
        allocLayer(layer, true);
    }

    /**
     * Wraps a queue slot index into the range of the queue
     *
     * @param col Slot index.
     * @return Slot index between 0 and 6.
     */
    private static final int wrapColumn(int col) {
        // Maps any slot index into 0..6, the queue length per channel: -1 gives 6, 9 gives 2.
        while (col >= 7) {
            col -= 7;
        }

        while (col < 0) {
            col += 7;
        }

        return col;
    }

    /**
     * Returns the tile ID at the specified position of layer 3.
     *
     * @param layer Column.
     * @param offset Row.
     * @return Tile ID at position.
     */
    static final int getTileAt(int layer, int offset) {
        // The index is row * width + column. The value is unsigned, so an empty cell reads 65535.
        return readTile(3, LAYER_TILES, adjustOffset(3, offset) * layerInfo[3][LAYER_WIDTH] + layer, true);

    }

    /**
     * Checks if a sound is loaded in the media player
     *
     * @param sound Sound index.
     * @return true if loaded
     */
    static boolean hasSound(int sound) {
        // Returns false before init, while soundData is still null.
        return (soundData != null && sound < soundData.length && soundData[sound] != null);
    }

    /**
     * Loads a sound into the player of a channel, unless the channel is busy with a sound of
     * higher priority or already holds the sound.
     *
     * @param i Player2 index.
     * @param sound Sound to load.
     * @param priority New channel priority.
     */
    private static void startChannel(int i, int sound, int priority) {
        // A playing sound is kept while its stored priority is below the new one; equal or higher
        // stored values are replaced. The only play commands come from queuePlay with priority 0,
        // so a playing sound is always replaced.
        if (channelState[i] == STATE_PLAYING && channelPos[i] < priority) {
            return;
        }
        // The same sound stays loaded rather than being recreated. CHANNEL_PLAY_LOOP then restarts
        // it from time 0 if it is in STATE_LOADED.
        if (channelSound[i] == sound && channelState[i] != STATE_NONE) {
            return;
        }

        TileMapRenderer.stopChannelPlayer(i);

        if (TileMapRenderer.players[i] == null) {
            if (soundData[sound] == null) {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(soundData[sound]);
            // Reserves the size recorded by loadSound before the player is built from the cached
            // bytes.
            GameCanvas.reserveMemory(soundSizes[sound]);
            TileMapRenderer.players[i] = MediaManager.createPlayer(stream);
        }

        if (TileMapRenderer.players[i] != null) {
            TileMapRenderer.players[i].prefetch();
            channelState[i] = STATE_LOADED;
            channelSound[i] = sound;
        }
    }

    /**
     * Draws a list of tiles on the specified district of the buffer
     *
     * @param bg Graphics.
     * @param _layer Layer ID.
     * @param col Destination start column.
     * @param row Destination start row.
     * @param colCount Column count to render, minus one.
     * @param rowCount Row count to render, minus one.
     * @param _x X offset.
     * @param _y Y offset.
     */
    private static void drawTiles(CanvasPainter bg, int _layer, int col, int row, int colCount, int rowCount, int _x, int _y) {
        final boolean tiled = hasFlag(_layer, LAYER_FLAG_TILED),
                visibleH = hasFlag(_layer, LAYER_FLAG_VISIBLE),
                visibleV = hasFlag(_layer, LAYER_FLAG_ACTVISIBLE);

        int x = _x, y = _y,
                byteData,
                layerWidth = layerInfo[_layer][LAYER_WIDTH],
                layerHeight = layerInfo[_layer][LAYER_HEIGHT],
                tileWidth = tileSizes[TILE_WIDTH],
                tileHeight = tileSizes[TILE_HEIGHT];

        if (tiled) {
            // Each tile goes to its fixed ring position in the buffer. Java % keeps the sign, so
            // negative results are raised by one image size. Example with width 260: column 14
            // goes to 20, column -1 to 240.
            x += (tileSizes[TILE_WIDTH] * col) % layerInfo[_layer][LAYER_IMG_WIDTH];
            y += (tileSizes[TILE_HEIGHT] * row) % layerInfo[_layer][LAYER_IMG_HEIGHT];
            if (x < 0) {
                x += layerInfo[_layer][LAYER_IMG_WIDTH];
            }
            if (y < 0) {
                y += layerInfo[_layer][LAYER_IMG_HEIGHT];
            }
        }

        // With LAYER_FLAG_VISIBLE, the map wraps horizontally: any start column is mapped into
        // 0..width - 1, so -1 becomes width - 1.
        if (visibleH) {
            // Wrap the start column into the layer
            while (col < 0) {
                col += layerWidth;
            }

            while (col >= layerWidth) {
                col -= layerWidth;
            }
        } else {
            // If layer is clamped horizontally then setup columns
            if (!hasFlag(_layer, LAYER_FLAG_ALLOW_SCROLL_LEFT)) {
                // Without wrap and without LAYER_FLAG_ALLOW_SCROLL_LEFT, columns outside the map
                // are dropped. A start at -2 moves x right by two tiles and draws two columns
                // fewer. colCount is then limited so the last column is width - 1, and nothing is
                // drawn if no column remains.
                if (col < 0) {
                    x -= col * tileWidth;
                    colCount += col;
                    col = 0;

                    if (tiled) {
                        if (x >= layerInfo[_layer][LAYER_IMG_WIDTH]) {
                            x = 0;
                        }
                    }
                }

                if (col + colCount >= layerWidth) {
                    colCount = layerWidth - col - 1;
                }

                if (colCount < 0) {
                    return;
                }
            }
        }

        if (visibleV) {
            while (row < 0) {
                row += layerHeight;
            }

            while (row >= layerHeight) {
                row -= layerHeight;
            }
        } else {
            if (!hasFlag(_layer, LAYER_FLAG_ALLOW_SCROLL_UP)) {
                if (row < 0) {
                    y -= row * tileHeight;
                    rowCount += row;
                    row = 0;

                    if (tiled) {
                        if (y >= layerInfo[_layer][LAYER_IMG_HEIGHT]) {
                            y = 0;
                        }
                    }
                }

                if (row + rowCount >= layerHeight) {
                    rowCount = layerHeight - row - 1;
                }

                if (rowCount < 0) {
                    return;
                }
            }
        }

        // Paint the slice!
        _x = x;
        _y = y;
        for (int j = rowCount; j >= 0; j--) {
            int _col = col;
            x = _x;

            for (int k = colCount; k >= 0; k--) {
                byteData = row * layerWidth + _col;
                // Indexes past the end of the tile data are skipped.
                if (byteData < layerWidth * layerHeight) {
                    final int tileId = readTile(_layer, LAYER_TILES, byteData, true);

                    // 65535 marks an empty cell
                    if (tileId != 65535) {
                        // Attribute data is optional; without it every tile gets attribute 0. In a
                        // draw mode other than 0, bits 1 and 2 move the draw point one tile right
                        // or one tile down.
                        final int anim = layerData[_layer][LAYER_TILES_ANIM] == null ? 0 : readTile(_layer, LAYER_TILES_ANIM, byteData, false);
                        if (layerSets[_layer].getDrawMode() == 0) {
                            layerSets[_layer].drawTile(bg, tileId, x, y, anim);
                        } else {
                            layerSets[_layer].drawFrame(bg, tileId, (anim & 1) != 0 ? x + tileWidth : x,
                                    (anim & 2) != 0 ? y + tileHeight : y, anim);
                        }
                    }
                }

                x += tileWidth;
                _col++;
                // Without wrap, painting stops at the map edge; with wrap it continues from column
                // 0. In a buffer, x also returns to 0 at the image edge.
                if (_col >= layerWidth) {
                    if (!visibleH) {
                        break;
                    }
                    _col = 0;
                }

                if (tiled && x >= layerInfo[_layer][LAYER_IMG_WIDTH]) {
                    x = 0;
                }
            }
            y += tileHeight;
            row++;

            if (row >= layerHeight) {
                if (!visibleV) {
                    break;
                }
                row = 0;
            }
            if (tiled && y >= layerInfo[_layer][LAYER_IMG_HEIGHT]) {
                y = 0;
            }
        }
        // Record the redrawn areas of the buffer, split where they wrap around its edges
        if (hasFlag(_layer, LAYER_FLAG_ABSOLUTE_POSITION)) {
            // Records the painted area in buffer pixels for drawObjects. x and y have already
            // moved past the last tile. If they ended at or before the start, the paint wrapped
            // and is split into the part up to the image edge and the part from 0. Up to four
            // rects are added: main, x wrap, y wrap and corner. Example: start x 200 and end x 40
            // in a 260 buffer give 200..260 and 0..40. A paint over the full ring ends back at its
            // start, so it is recorded as both parts, which is the whole width.
            int originX, originY, endX, endY;
            if (x > _x) {
                endX = x;
                originX = 0;
            } else {
                originX = x;
                endX = layerInfo[_layer][LAYER_IMG_WIDTH];
            }

            if (y > _y) {
                endY = y;
                originY = 0;
            } else {
                originY = y;
                endY = layerInfo[_layer][LAYER_IMG_HEIGHT];
            }


            for (int i = 0; i < 4; i++) {
                if (!((i == 1 || i == 3) && originX == 0)
                    && !((i == 2 || i == 3) && originY == 0)) {
                    // rectCount is one counter shared by all layers and is only reset in drawLayer
                    // for a layer with LAYER_FLAG_ABSOLUTE_POSITION. Each layer has room for 6
                    // rects.
                    int[] tiledRect = rects[_layer][rectCount];
                    tiledRect[0] = (i == 0 || i == 2) ? _x : 0;
                    tiledRect[1] = (i == 0 || i == 1) ? _y : 0;
                    tiledRect[2] = (i == 0 || i == 2) ? (endX - _x) : originX;
                    tiledRect[3] = (i == 0 || i == 1) ? (endY - _y) : originY;
                    rectCount++;
                }
            }

        }
    }

    /**
     * Updates the buffer of a layer without drawing it on screen
     *
     * @param layer Layer ID, -1 for all layers.
     */
    static final void renderLayer(int layer) {
        // A null CanvasPainter makes drawLayer update the buffer only.
        drawLayer(null, 0, 0, layer);

    }

    /**
     * Start thread.
     */
    static void startThread() {
        if (th != null) {
            if (!th.isAlive()) {
                th.start();
            }
        }
    }

    /**
     * Forgets the tiles held in the buffer of a layer, so they are all redrawn.
     *
     * @param layer Layer ID.
     */
    static void resetLayerAnim(int layer) {
        if (!initialized) {
            return;
        }

        layerInfo[layer][LAYER_OLD_LEFT_TILE] = -1;
        layerInfo[layer][LAYER_OLD_TOP_TILE] = -1;
        layerInfo[layer][LAYER_OLD_RIGHT_TILE] = -1;
        layerInfo[layer][LAYER_OLD_BOTTOM_TILE] = -1;
    }

    /**
     * Stops and releases a channel player.
     *
     * @param i Player2 index.
     */
    private static void stopChannelPlayer(int i) {
        if (ready) {
            if (players[i] != null) {
                players[i].stop();
                players[i].deallocate();
                players[i].close();
                players[i] = null;
                GameCanvas.collectGarbage();
            }
            // This runs whether or not a player existed, so the channel always ends in STATE_NONE
            // with no sound.
            channelState[i] = STATE_NONE;
            channelSound[i] = -1;
        }
    }

    /**
     * Reads a tile entry as unsigned short or unsigned byte.
     */
    private static int readTile(int _layer, int tile, int index, boolean isShort) {
        // Masking makes the values unsigned. Tile entries are 2 bytes at index * 2; attribute entries
        // are 1 byte.
        return isShort ? GameCanvas.readShort(layerData[_layer][tile], index << 1) & 0xffff
                : layerData[_layer][tile][index] & 0xff;
    }

    /**
     * Adds/removes a status flag to a layer.
     *
     * @param layer Layer ID.
     * @param flag Flag to modify.
     * @param set true to set the flag, false to clear it.
     */
    private static final void setFlag(int layer, int flag, boolean set) {
        if (set) {
            layerInfo[layer][LAYER_STATUS] |= flag;
        } else {
            layerInfo[layer][LAYER_STATUS] &= ~flag;
        }
    }

    private int getFrameDuration() {
        int duration = 0;
        if (index >= 0) {
            // Frame times are unsigned bytes in units of frameRate ms: 3 gives 186 ms. A time of 0
            // gives 0, which stops advance on that frame.
            duration = (layer.animFrameTimes[layer.animFirstFrame[index] + frame] & 0xFF) * frameRate;
        }
        return duration;
    }

    /**
     * Queues a stop for all channels and processes the queue at once while the game is frozen
     *
     */
    static void updateAll() {
        for (int i = 0; i < channelCount; i++) {
            stopChannel(i);
        }

        if (GameCanvas.isFrozen) {
            processCommands();
        }
    }

    static void updateSafe() {
        try {
            updateAll();

            // Runs the queue again when frozen; exceptions from either step are dropped.
            if (GameCanvas.isFrozen) {
                processCommands();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reset this instance to original settings
     */
    private void reset() {
        posX = 0;
        posY = 0;
        index = none;
        frame = 0;
        layer = null;
        flags = 0;
        elapsed = 0;
        loops = 1;
        jumpTo = -1;
        done = true;
        delay = -1;
    }

    /**
     * Plays the channel`s commands
     *
     */
    private static void processCommands() {
        // busy stays set for the whole pass, so a second call returns at once instead of working
        // the same queues.
        synchronized (TileMapRenderer.class) {
            if (!ready || busy) {
                return;
            }
            busy = true;
        }

        for (int i = 0; i < channelCount; i++) {
            dequeueCommand(i, command);

            if (command[5] > 0) {
                boolean s = false;
                // A sound that has ended still shows STATE_PLAYING. It is moved back to
                // STATE_LOADED so that a later play of the same sound can restart it, since
                // startChannel keeps it and CHANNEL_PLAY_LOOP only starts loaded players.
                if (channelState[i] == STATE_PLAYING) {
                    try {
                        s = isChannelPlaying(i);
                    } catch (Exception e) {
                    }
                    if (!s) {
                        channelState[i] = STATE_LOADED;
                    }
                }
                while (command[5] > 0) {
                    try {
                        switch (command[0]) {
                            case CHANNEL_PLAY:
                                startChannel(i, command[1], command[2]);
                                break;
                            case CHANNEL_STOP:
                                stopChannelPlayer(i);
                                break;
                            case CHANNEL_PLAY_LOOP: {
                                final int sound = command[1],
                                        pos = command[2],
                                        vol = command[3],
                                        loops = command[4];

                                // No playback starts while the game is frozen. The flag is checked
                                // again after loading the player.
                                if (GameCanvas.isFrozen) {
                                    break;
                                }
                                startChannel(i, sound, pos);
                                if (GameCanvas.isFrozen) {
                                    break;
                                }
                                if (channelState[i] == STATE_LOADED) {
                                    if (players[i] != null) {
                                        // A loop count of 0 means forever here; MMAPI rejects 0 in
                                        // setLoopCount and uses -1 for endless looping. The level
                                        // set below is global volume times channel volume as
                                        // percentages: 100 and 80 give 80, 50 and 80 give 40.
                                        // Multiplying before dividing keeps integer precision.
                                        if (loops == 0) {
                                            players[i].setLoopCount(-1);
                                        } else {
                                            players[i].setLoopCount(loops);
                                        }
                                        ((VolumeControl) ((Controllable) players[i]).getControl("VolumeControl")).setLevel(TileMapRenderer.volume * vol * 100 / 10000);
                                        players[i].setMediaTime(0L);
                                        players[i].start();
                                        channelState[i] = STATE_PLAYING;
                                        channelVolume[i] = vol;
                                        channelLoop[i] = loops;
                                        channelPos[i] = pos;
                                        channelSound[i] = sound;
                                    }
                                }
                            }
                            break;
                            // Unlike CHANNEL_STOP, the player is kept, so the sound can be
                            // restarted without loading it again.
                            case CHANNEL_STOP_NOW:
                                if (players[i] != null) {
                                    players[i].stop();
                                    channelState[i] = STATE_LOADED;
                                }
                                break;
                            case CHANNEL_PAUSE:
                                if (channelState[i] == STATE_PLAYING && players[i] != null) {
                                    players[i].stop();
                                    channelState[i] = STATE_PAUSED;
                                }
                                break;
                            case CHANNEL_RESUME:
                                if (channelState[i] == STATE_PAUSED && players[i] != null) {
                                    players[i].start();
                                    channelState[i] = STATE_PLAYING;
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                    dequeueCommand(i, command);

                }
            }
        }
        synchronized (TileMapRenderer.class) {
            busy = false;
        }
    }

    /**
     * Returns the index in the queue data of a queue slot of a channel
     *
     * @param channel Channel
     * @param col Slot
     */
    private static final int entryOffset(int channel, int col) {
        // Each channel owns 7 slots of 5 ints: the command, then four parameters. Example: channel
        // 1, slot 3 starts at 35 + 15 = 50.
        return channel * 7 * 5 + col * 5;
    }

    /**
     * Enqueues a command for a channel to be processed by the player.
     *
     * @param channel Channel.
     * @param command Command.
     * @param param1 First parameter.
     * @param param2 Second parameter.
     * @param param3 Third parameter.
     * @param param4 Forth parameter.
     */
    private static synchronized void enqueue(int channel, int command, int param1, int param2, int param3, int param4) {
        if (ready) {
            int tail, next;
            final int head = queueHead[channel],
                    currentCount = queueCount[channel];
            // The new entry goes right after the last queued one in the channel's 7-slot ring.
            tail = wrapColumn(head + currentCount);
            next = tail;
            // Cancel queued commands of the same kind
            for (int i = 0; i < currentCount; i++) {
                next = wrapColumn(next - 1);
                final int addr = entryOffset(channel, next);
                // A new command cancels queued ones of the same kind by zeroing their code. Zeroed
                // entries still count and fall into the default case when dequeued. For play
                // commands, only entries whose param2 is at or above the new one are cancelled, so
                // a queued play with a smaller value survives.
                if (queueData[addr] == command && ((command != CHANNEL_PLAY_LOOP && command != CHANNEL_PLAY) || queueData[addr + 2] >= param2)) {
                    queueData[addr] = 0;
                }
            }
            final int offset = entryOffset(channel, tail);
            queueData[offset] = command;
            queueData[offset + 1] = param1;
            queueData[offset + 2] = param2;
            queueData[offset + 3] = param3;
            queueData[offset + 4] = param4;
            // A full ring has just overwritten its oldest entry, so the head moves past it.
            if (currentCount >= 7) {
                queueHead[channel] = wrapColumn(head + 1);
            } else {
                queueCount[channel]++;
            }
        }
    }

    /**
     * Allocates layer variables
     *
     * @param layer Layer ID.
     * @param allocImage true to allocate new image and graphics object.
     */
    private static void allocLayer(int layer, boolean allocImage) {
        if (initialized) {
            // A new row clears all info values and status flags. The image slots are replaced only
            // when allocImage is true.
            layerInfo[layer] = new int[18];

            if (allocImage) {
                images[layer] = new BitmapWrapper[1];
                graphics[layer] = new CanvasPainter[1];
            }
            layerData[layer] = new byte[2][];
            layerSets[layer] = null;
        }
    }

    /**
     * Returns the real vertical offset in the tile map, mirrored when the layer has
     * LAYER_FLAG_FLIP_VERTICALLY set
     *
     * @param layer Layer ID.
     * @param offset Offset to modify.
     * @return Adjusted offset.
     */
    private static final int adjustOffset(int layer, int offset) {
        // Mirrors the offset so that 0 maps to the bottom-most view: with pixel height 2000 and
        // view 320, 100 becomes 1580.
        return hasFlag(layer, LAYER_FLAG_FLIP_VERTICALLY)
                ? layerInfo[layer][LAYER_PIXEL_HEIGHT] - tileSizes[VIEW_HEIGHT] - offset : offset;
    }

    /**
     * Returns the number of columns in the tile map
     *
     * @return Column count.
     */
    static final int getTileCols() {
        return layerInfo[3][LAYER_WIDTH];
    }

    /**
     * Initializes the sound player and starts its thread
     *
     */
    static void init() {
        // Initialize player
        players = new Player2[channelCount];
        channelSound = new int[channelCount];
        channelPos = new int[channelCount];
        channelState = new int[channelCount];
        channelVolume = new int[channelCount];
        channelLoop = new int[channelCount];

        // Initialize command queue
        queueData = new int[channelCount * 7 * 5];
        queueHead = new int[channelCount];
        queueCount = new int[channelCount];

        command = new int[6];

        for (int i = 0; i < channelCount; i++) {
            channelSound[i] = -1;
            queueHead[i] = 0;
            queueCount[i] = 0;
        }

        slotCount = 71;
        // Must hold slotCount entries; sound indexes run 0..70.
        soundData = new byte[71][];
        soundSizes = new int[slotCount];

        volume = 100;

        // ready is set only after every array exists, since enqueue and processCommands check it
        // before using them.
        ready = true;

        // Setup thread
        (th = new Thread(instance = new TileMapRenderer())).start();
    }

    /**
     * Loads a sound from a resource file into the sound cache.
     *
     * @param file File path
     * @param sound Sound index, also the entry read from the file.
     */
    static final void loadSound(String file, int sound) {

        if (ready && sound >= 0) {
            GameCanvas.loadLevel(file);
            final byte b[] = GameCanvas.readBlock(sound);
            final int size = GameCanvas.currentChunk;
            // An empty block leaves the slot unchanged. The stored size is GameCanvas.currentChunk
            // after readBlock, which startChannel reserves before creating a player.
            if (ready && b.length > 0) {
                soundData[sound] = b;
                soundSizes[sound] = size;
            }
        }
    }

    static void idle() {
    }

    /**
     * Initializes the internal arrays.
     */
    static void initArrays() {
        tileSizes = new int[8];
        layerInfo = new int[layerCount][18];
        images = new BitmapWrapper[layerCount][1];
        graphics = new CanvasPainter[layerCount][1];
        layerData = new byte[layerCount][2][];
        layerSets = new SpriteSheet[layerCount];


        // Tile and view sizes set the buffer sizes in initLayer. drawLayer needs the buffer to
        // stay larger than the view.
        tileSizes[TILE_WIDTH] = 20;
        tileSizes[TILE_HEIGHT] = 20;

        tileSizes[TILE_SHORT_WIDTH] = 0;
        tileSizes[TILE_SHORT_HEIGHT] = 0;

        // 6 rects per layer, each x, y, width and height in buffer pixels.
        rects = new int[layerCount][6][4];

        tileSizes[VIEW_WIDTH] = 240;
        tileSizes[VIEW_HEIGHT] = 320;

        initialized = true;
    }

    /**
     * Returns the pixel width of the tile map
     *
     * @return Width in pixels.
     */
    static final int getPixelWidth() {
        return layerInfo[3][LAYER_PIXEL_WIDTH];
    }

    /**
     * Returns the pixel height of the tile map
     *
     * @return Height in pixels.
     */
    static final int getPixelHeight() {
        return layerInfo[3][LAYER_PIXEL_HEIGHT];
    }

    /**
     * Returns ths number of tile rows in the tile map
     *
     * @return Row count.
     */
    static final int getTileRows() {
        return layerInfo[3][LAYER_HEIGHT];
    }

    /**
     * Returns the renderer image.
     *
     * @return Image.
     */
    static final BitmapWrapper getImage() {
        return images[0][0];
    }

    /**
     * Returns the renderer graphics.
     *
     * @return Graphics.
     */
    static final CanvasPainter getGraphics() {
        return graphics[0][0];
    }

    /**
     * Sets the layer scroll position.
     *
     * @param layer Layer ID.
     * @param x X scroll offset in pixels
     * @param y Y scroll offset in pixels
     */
    static final void setScroll(int layer, int x, int y) {
        layerInfo[layer][LAYER_SCROLL_X] = x;
        layerInfo[layer][LAYER_SCROLL_Y] = adjustOffset(layer, y);
         {
            // Keep the view inside the layer when the layer requests it
            if (hasFlag(layer, LAYER_FLAG_ALLOW_SCROLL_LEFT)) {
                // When requested, the scroll is kept within 0..pixel width - view width - 1, so a
                // 480-wide map with a 240 view allows 0..239. y is clamped after the flip from
                // adjustOffset.
                if (layerInfo[layer][LAYER_SCROLL_X] < 0) {
                    layerInfo[layer][LAYER_SCROLL_X] = 0;
                } else if (layerInfo[layer][LAYER_SCROLL_X] + tileSizes[VIEW_WIDTH] >= layerInfo[layer][LAYER_PIXEL_WIDTH]) {
                    layerInfo[layer][LAYER_SCROLL_X] = layerInfo[layer][LAYER_PIXEL_WIDTH] - tileSizes[VIEW_WIDTH] - 1;
                }
            }

            if (hasFlag(layer, LAYER_FLAG_ALLOW_SCROLL_UP)) {
                if (layerInfo[layer][LAYER_SCROLL_Y] < 0) {
                    layerInfo[layer][LAYER_SCROLL_Y] = 0;
                } else if (layerInfo[layer][LAYER_SCROLL_Y] + tileSizes[VIEW_HEIGHT] >= layerInfo[layer][LAYER_PIXEL_HEIGHT]) {
                    layerInfo[layer][LAYER_SCROLL_Y] = layerInfo[layer][LAYER_PIXEL_HEIGHT] - tileSizes[VIEW_HEIGHT] - 1;
                }
            }
        }
    }

    /**
     * Sets a value applied to the sprite sheet through setHomeX while rendering.
     *
     * @param frame Value to apply, -1 for none.
     */
    final void setJumpTo(int frame) {
        jumpTo = frame;
    }

    /**
     * Sets the rendered sprite (sprite sheet).
     *
     * @param layer Sprite sheet to be used as sprite.
     */
    final void setLayer(SpriteSheet layer) {
        this.layer = layer;

        if (this.layer != null) {
            // Starts with no animation selected, so isDone stays true until selectFrame picks one.
            selectFrame(none, -1);
        } else {
            index = none;
        }
    }

    /**
     * Advances the sprite animation by the specified time.
     *
     * @param dt Time to advance in milliseconds.
     */
    final void advance(int dt) {
        // elapsed grows only after whole frame durations are consumed, so the time passed in one
        // call moves frames on the next call. Example with 62 ms frames and 100 ms calls: the
        // first call only sets elapsed to 100; the second steps one frame and leaves 38 + 100.
        if (!(done || index < 0)) {
            int duration = getFrameDuration();
            if (duration != 0) {
                while (elapsed >= duration) {
                    elapsed -= duration;
                    // loops holds the remaining repeats. At 0 the animation ends on its last
                    // frame; a negative value is never decremented, so it repeats forever.
                    if (frame < layer.getFrameCount(index) - 1) {
                        frame++;
                    } else if (loops == 0) {
                        done = true;
                        break;
                    } else {
                        if (loops > 0) {
                            loops--;
                        }

                        frame = 0;
                    }

                    duration = getFrameDuration();
                    if (duration == 0) {
                        break;
                    }
                }

                elapsed += dt;
            }
        }
    }

    /**
     * Returns the currently selected animation.
     *
     * @return Current animation index.
     */
    final int getIndex() {
        return index;
    }

    /**
     * Renders the selected frame at the specified position.
     */
    final void render() {
        if (index >= 0) {
            if (delay != -1) {
                GameCanvas.lockInput();
                GameCanvas.resetLayer(delay);
            }
            if (jumpTo != -1) {
                // homeX is restored after drawing, so other users of the same sprite sheet are not
                // affected.
                final int homeX = layer.homeX;
                layer.setHomeX(jumpTo);
                layer.drawAnimFrame(GameCanvas.graphics, index, frame, posX, posY, flags);
                layer.setHomeX(homeX);
            } else {
                layer.drawAnimFrame(GameCanvas.graphics, index, frame, posX, posY, flags);
            }
            GameCanvas.unlockInput();
        }
    }

    /**
     * Returns true if no animation is selected or the selected animation has finished playing
     * all loops.
     *
     * @return true if animation playback is done.
     */
    final boolean isDone() {
        // No animation counts as done; an endlessly looping one never does.
        return index < 0 ? true : loops < 0 ? false : done;
    }

    final void startDelay() {
        delay = 200;
    }

    /**
     * Returns the sprite sheet being rendered.
     *
     * @return Spritesheet.
     */
    final SpriteSheet getLayer() {
        return layer;
    }

    /**
     * Restarts frame animation. The frame and animation delay timer are reset to zero.
     */
    final void restart() {
        // Selecting none first makes the second call see a different index, so animation 0
        // restarts even when it is already selected.
        selectFrame(none, 1);
        selectFrame(0, 1);
    }

    /**
     * Sets the rendering position for the currently selected animation frame.
     *
     * @param x X position.
     * @param y Y position.
     */
    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Selects an animation to play. If the selected animation is the same as the current
     * animation, this method does nothing, unless the current animation has finished playing
     * all loops.
     *
     * @param index Animation index.
     * @param loops Maximum number of loops (0=infinite).
     */
    final void selectFrame(int index, int loops) {
        // reset leaves done true, so the first call always takes effect, even for the same index.
        if (done || index != this.index) {
            this.index = index;

            if (this.index >= 0) {
                int count;
                if (this.index >= 0) {
                    count = layer.getFrameCount(this.index);
                } else {
                    count = -1;
                }

                int frame = 0;
                while (frame > count) {
                    frame -= count;
                }

                this.frame = frame;
                this.elapsed = 0;
            }

            // Stored minus one: 1 plays once, 3 plays three times, and 0 gives -1, which repeats
            // forever so isDone never turns true.
            this.loops = loops - 1;
            this.done = false;
        }
    }

    /**
     * Thread's run() method. Processes the queued sound commands, then sleeps for 66
     * milliseconds, until the thread reference is cleared.
     */
    @Override
    public final void run() {
        while (th != null) {
            processCommands();

            try {
                Thread.sleep(66L);
            } catch (Exception e) {
            }

        }
    }
}
