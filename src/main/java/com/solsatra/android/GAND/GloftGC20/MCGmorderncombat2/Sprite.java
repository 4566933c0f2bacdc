package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;

import java.io.ByteArrayInputStream;

// Animation player for one AnimSet; its statics are the three scrolling tile layers and the
// three sound channels.
final class Sprite {
    AnimSet animSet;
    int posX;
    int posY;
    /** Current animation; it keeps its value once a non-looping animation has ended. */
    int animId = -1;
    /** Step inside the current animation. */
    int frameIndex;
    /** Bit 0 mirrors horizontally, bit 1 vertically. */
    int drawFlags;
    /** -1 draws opaque; 0..255 is the alpha of every rectangle. */
    int opacity = -1;
    /** -1 follows the animation; otherwise that step is drawn. */
    int frameOverride = -1;
    /** Set by actors that face left while their linked animation plays. */
    boolean dirty;
    /** A second player drawn with this one by some actors. */
    Sprite overlay;
    int loops;
    private int elapsed;
    private boolean done;

    /** Milliseconds one animation step lasts. */
    private static final int STEP_TIME = 100;

    Sprite() {
    }

    Sprite(AnimSet set, int x, int y) {
        animSet = set;
        posX = x;
        posY = y;
    }

    final void setAnimSet(AnimSet set) {
        animSet = set;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * loopCount -1 repeats without end; n plays the animation n times. Asking for the animation
     * that is already playing keeps its step.
     */
    final void setAnimation(int anim, int loopCount) {
        if (anim == animId && !done) {
            return;
        }
        animId = anim;
        loops = loopCount;
        frameIndex = 0;
        elapsed = 0;
        done = false;
    }

    final void setFrame(int step) {
        frameIndex = step;
        elapsed = 0;
    }

    final int getFrameCount() {
        return animSet == null || animId < 0 ? 0 : animSet.getFrameCount(animId);
    }

    /** Frame id of the current step. */
    final int getFrame() {
        return animSet == null ? -1 : animSet.getFrameIndex(animId, frameIndex);
    }

    final boolean isAnimDone() {
        return done;
    }

    /** Whether the animation has played out, as isAnimDone: its callers act once it has ended. */
    final boolean isPlaying() {
        return done;
    }

    /** Moves on by the given milliseconds. */
    final void update(int ms) {
        elapsed += ms;
        while (elapsed >= STEP_TIME && !done) {
            elapsed -= STEP_TIME;
            advance();
        }
    }

    /** Moves on one step; at the end a finite animation counts down one loop. */
    final void advance() {
        int count = getFrameCount();
        if (done || count == 0) {
            return;
        }
        if (frameIndex + 1 < count) {
            frameIndex++;
            return;
        }
        if (loops > 0) {
            loops--;
        }
        if (loops == 0) {
            done = true;
        } else {
            frameIndex = 0;
        }
    }

    /** Draws the current step at the position into the frame being painted. */
    final void paint() {
        if (animSet == null || animId < 0) {
            return;
        }
        int step = frameOverride >= 0 ? frameOverride : frameIndex;
        animSet.alpha = opacity;
        animSet.draw(GameCanvas.currentGraphics, animId, step, posX, posY, drawFlags);
        animSet.alpha = -1;
    }

    // ---- tile layers ----------------------------------------------------------------------

    private static final int LAYERS = 3;
    private static byte[][] layerTiles = new byte[LAYERS][];
    private static AnimSet[] layerSets = new AnimSet[LAYERS];
    private static int[] layerCols = new int[LAYERS];
    private static int[] layerRows = new int[LAYERS];
    private static int[] layerTileSize = new int[LAYERS];
    private static boolean[] layerWrap = new boolean[LAYERS];
    private static int[] layerX = new int[LAYERS];
    private static int[] layerY = new int[LAYERS];
    private static int viewWidth = 240;
    private static int viewHeight = 320;

    static void setViewport(int width, int height, int cellWidth, int cellHeight) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * header holds the column and row counts as little-endian u16; tiles holds one byte a cell,
     * 0 for empty and n for frame n - 1 of the tile set. flags is not used by plain tiles.
     */
    static void setLayer(int layer, byte[] header, byte[] tiles, byte[] flags, AnimSet set, boolean wrap,
            int tileSize, int mode, int reserved) {
        layerCols[layer] = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
        layerRows[layer] = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
        layerTiles[layer] = tiles;
        layerSets[layer] = set;
        layerWrap[layer] = wrap;
        layerTileSize[layer] = tileSize;
        layerX[layer] = 0;
        layerY[layer] = 0;
    }

    static void setLayerMode(int layer, byte[] header, byte[] tiles, byte[] flags, AnimSet set, int wrap,
            int tileSize, int mode, int reserved) {
        setLayer(layer, header, tiles, flags, set, wrap != 0, tileSize, mode, reserved);
    }

    static void clearLayer(int layer) {
        layerTiles[layer] = null;
        layerSets[layer] = null;
        layerCols[layer] = 0;
        layerRows[layer] = 0;
    }

    static void setLayerOffset(int layer, int x, int y) {
        layerX[layer] = x;
        layerY[layer] = y;
    }

    static int offsetX(int layer) {
        return layerX[layer];
    }

    static int offsetY(int layer) {
        return layerY[layer];
    }

    static int getLayerWidth(int layer) {
        return layerCols[layer] * layerTileSize[layer];
    }

    static int getLayerHeight(int layer) {
        return layerRows[layer] * layerTileSize[layer];
    }

    /** Layers are drawn straight from their tiles, so there is no cache to bring up to date. */
    static void updateLayer(int layer) {
    }

    /** A null painter draws nothing. */
    static void drawLayer(CanvasPainter g, int layer) {
        byte[] tiles = layerTiles[layer];
        int size = layerTileSize[layer];
        if (g == null || tiles == null || size <= 0) {
            return;
        }
        int cols = layerCols[layer];
        int rows = layerRows[layer];
        int firstCol = layerX[layer] >= 0 ? layerX[layer] / size : (layerX[layer] - size + 1) / size;
        int firstRow = layerY[layer] >= 0 ? layerY[layer] / size : (layerY[layer] - size + 1) / size;
        for (int row = firstRow; row <= firstRow + viewHeight / size + 1; row++) {
            for (int col = firstCol; col <= firstCol + viewWidth / size + 1; col++) {
                int c = col;
                int r = row;
                if (layerWrap[layer] && cols > 0 && rows > 0) {
                    c = (c % cols + cols) % cols;
                    r = (r % rows + rows) % rows;
                }
                if (c < 0 || r < 0 || c >= cols || r >= rows || r * cols + c >= tiles.length) {
                    continue;
                }
                int tile = tiles[r * cols + c] & 0xFF;
                if (tile != 0 && layerSets[layer] != null) {
                    layerSets[layer].drawTile(g, tile - 1, col * size - layerX[layer], row * size - layerY[layer], size);
                }
            }
        }
    }

    /** Draws a frame of set at layer coordinates, which the layer's scroll turns into screen ones. */
    static void render(int layer, AnimSet set, int frame, int x, int y, int flags) {
        set.drawFrame(GameCanvas.currentGraphics, frame, x - layerX[layer], y - layerY[layer], flags);
    }

    // ---- sound ----------------------------------------------------------------------------

    private static final int CHANNELS = 3;
    private static byte[][] sounds = new byte[0][];
    private static Player2[] players = new Player2[CHANNELS];
    private static int[] playing = {-1, -1, -1};

    static void initResources(int count) {
        sounds = new byte[count][];
    }

    static boolean isResourceLoaded(int id) {
        return id < sounds.length && sounds[id] != null;
    }

    /** Reads entry id of the named pack as the sound's bytes. */
    static void loadResource(String pack, int id) {
        GameCanvas.loadSource(pack);
        sounds[id] = GameCanvas.decodeChunk(id);
        GameCanvas.resetSource();
    }

    /** True while the channel's sound plays. */
    static boolean checkSupported(int channel) {
        return players[channel] != null && players[channel].getState() == Player2.STARTED;
    }

    static int getPlayingSound(int channel) {
        return checkSupported(channel) ? playing[channel] : -1;
    }

    static void playSound(int channel, int id, int loopCount, int volume, byte priority) {
        if (GameWorld.soundOff || id >= sounds.length || sounds[id] == null) {
            return;
        }
        stopSound(channel);
        Player2 player = MediaManager.createPlayer(new ByteArrayInputStream(sounds[id]));
        if (player == null) {
            return;
        }
        player.setLoopCount(loopCount);
        player.setLevel(volume);
        player.start();
        players[channel] = player;
        playing[channel] = id;
    }

    static void stopSound(int channel) {
        if (players[channel] != null) {
            players[channel].close();
            players[channel] = null;
        }
        playing[channel] = -1;
    }

    static void stopAll(int unused) {
        for (int i = 0; i < CHANNELS; i++) {
            stopSound(i);
        }
    }

    static void onPause() {
        stopAll(0);
    }

    /** Frees a channel whose sound has played out. */
    static void onTick() {
        for (int i = 0; i < CHANNELS; i++) {
            if (players[i] != null && players[i].getState() != Player2.STARTED) {
                stopSound(i);
            }
        }
    }
}
