package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;

import java.io.ByteArrayInputStream;

// Animation playerBike over a Sprite; its statics are the tile layers (loadModel, drawBackdrop,
// the camera) and the sound slots and channels. Written from its callers.
final class SpritePlayer {
    Sprite sheet;
    int palette;
    int animIndex;
    int frame;
    int posX;
    int posY;
    /** Loops still to play: -1 loops forever, 0 stops on the last frame. */
    private int loops;
    private int frameTime;
    private boolean finished;

    private static final int LAYERS = 4;
    private static byte[][] layerMaps = new byte[LAYERS][];
    private static Sprite[] layerSheets = new Sprite[LAYERS];
    private static int[] layerX = new int[LAYERS];
    private static int[] layerY = new int[LAYERS];
    private static int viewWidth = 240;
    private static int viewHeight = 320;

    private static final int SLOTS = 35;
    private static final int CHANNELS = 4;
    private static Player2[] players = new Player2[SLOTS];
    private static boolean[] looping = new boolean[SLOTS];
    private static int[] channelSound = {-1, -1, -1, -1};
    private static int[] channelState = new int[CHANNELS];

    SpritePlayer(Sprite sheet) {
        this.sheet = sheet;
    }

    /** loopCount -1 repeats the animation forever; a positive count plays it that many times. */
    final void setAnim(int anim, int loopCount) {
        animIndex = anim;
        frame = 0;
        frameTime = 0;
        loops = loopCount < 0 ? -1 : loopCount - 1;
        finished = false;
    }

    final int getAnim() {
        return animIndex;
    }

    final int getFrameId() {
        return sheet == null ? 0 : sheet.getAnimFrame(animIndex, frame);
    }

    final boolean isFinished() {
        return finished;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /** Moves on by elapsed milliseconds; each frame lasts its duration in 1/20 s ticks. */
    final void update(int elapsed) {
        if (sheet == null || finished) {
            return;
        }
        int count = sheet.getFrameCount(animIndex);
        if (count <= 0) {
            return;
        }
        frameTime += elapsed;
        int duration = Math.max(1, sheet.getFrameDuration(animIndex, frame)) * 50;
        while (frameTime >= duration && !finished) {
            frameTime -= duration;
            if (frame + 1 < count) {
                frame++;
            } else if (loops != 0) {
                if (loops > 0) {
                    loops--;
                }
                frame = 0;
            } else {
                finished = true;
            }
            duration = Math.max(1, sheet.getFrameDuration(animIndex, frame)) * 50;
        }
    }

    final void draw() {
        if (sheet != null) {
            sheet.setPalette(palette);
            sheet.drawAnimFrame(GameData.graphics, animIndex, frame, posX, posY, 0);
        }
    }

    static final void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** A layer map is u8 columns, u8 rows, then one cell byte each; 0 is an empty cell. */
    static final void loadModel(int layer, byte[] map, byte[] flags, byte[] extra, Sprite tiles) {
        layerMaps[layer] = map;
        layerSheets[layer] = tiles;
    }

    static final void freeModel(int layer) {
        layerMaps[layer] = null;
        layerSheets[layer] = null;
    }

    static final void setViewPosition(int layer, int x, int y) {
        layerX[layer] = x;
        layerY[layer] = y;
    }

    static final int getCameraX() {
        return layerX[1];
    }

    static final int getCameraY() {
        return layerY[1];
    }

    /** Cell byte at column x and row y of a layer map; 0 outside it or with no map. */
    static final int getCell(int layer, int x, int y) {
        byte[] map = layerMaps[layer];
        if (map == null || x < 0 || y < 0 || x >= (map[0] & 0xff) || y >= (map[1] & 0xff)) {
            return 0;
        }
        return map[2 + y * (map[0] & 0xff) + x] & 0xff;
    }

    /** Cells are the level's 20-pixel tiles (GameData.getTile), filled in the colour of their cell byte. */
    static final void drawBackdrop(CanvasPainter g, int x, int y, int layer) {
        byte[] map = layerMaps[layer];
        if (map == null || map.length < 2) {
            return;
        }
        int cols = map[0] & 0xff;
        int rows = map[1] & 0xff;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols && 2 + r * cols + c < map.length; c++) {
                int cell = map[2 + r * cols + c] & 0xff;
                if (cell != 0) {
                    g.setColor(0x404040 + cell * 0x010101);
                    g.fillRect(x + c * 20 - layerX[layer], y + r * 20 - layerY[layer], 20, 20);
                }
            }
        }
    }

    static final void loadSound(byte[] data, int type, int slot, boolean loop) {
        if (data != null) {
            players[slot] = MediaManager.createPlayer(new ByteArrayInputStream(data));
            looping[slot] = loop;
        }
    }

    static final void loadDefaults() {
        for (int i = 0; i < CHANNELS; i++) {
            channelSound[i] = -1;
            channelState[i] = 0;
        }
    }

    static final boolean isSoundLoaded(int slot) {
        return players[slot] != null;
    }

    static final void unloadSound(int slot) {
        if (players[slot] != null) {
            players[slot].close();
            players[slot] = null;
        }
    }

    static final Player2 getPlayer(int slot) {
        return slot >= 0 && slot < SLOTS ? players[slot] : null;
    }

    /** Starts the sound of slot on channel; volume is the 0..15 level the menu table packs. */
    static final void play(int channel, int slot, int volume) {
        stopChannel(channel);
        Player2 playerBike = getPlayer(slot);
        if (playerBike == null) {
            return;
        }
        playerBike.setLoopCount(looping[slot] ? -1 : 1);
        playerBike.setLevel(volume * 100 / 15);
        playerBike.start();
        channelSound[channel] = slot;
        channelState[channel] = 10;
    }

    static final int getChannelSound(int channel) {
        return channelSound[channel];
    }

    static final int getCurrentSound(int channel) {
        return channelSound[channel];
    }

    static final boolean isChannelPlaying(int channel) {
        Player2 playerBike = getPlayer(channelSound[channel]);
        return playerBike != null && playerBike.getState() == Player2.STARTED;
    }

    static final boolean isPlaying(int channel) {
        return isChannelPlaying(channel);
    }

    static final boolean isChannelBusy(int channel) {
        return isChannelPlaying(channel);
    }

    static final void stopChannel(int channel) {
        Player2 playerBike = getPlayer(channelSound[channel]);
        if (playerBike != null && playerBike.getState() == Player2.STARTED) {
            playerBike.stop();
        }
        channelSound[channel] = -1;
        channelState[channel] = 0;
    }

    static final void stop(int channel) {
        stopChannel(channel);
    }

    static final void releaseChannel(int channel) {
        stopChannel(channel);
    }

    static final void stopAll() {
        for (int i = 0; i < CHANNELS; i++) {
            stopChannel(i);
        }
    }

    static final void pauseAll() {
        stopAll();
    }

    static final void resetAudio() {
        stopAll();
    }

    static final void resetState() {
        stopAll();
    }

    static final void clearEvents() {
        stopAll();
    }

    /** 10 while the channel plays, 0 otherwise. */
    static final int getState(int channel) {
        return isChannelPlaying(channel) ? 10 : 0;
    }

    /** Marks channels whose sound has ended as idle. */
    static final void update() {
        for (int i = 0; i < CHANNELS; i++) {
            if (channelSound[i] >= 0 && !isChannelPlaying(i)) {
                channelState[i] = 0;
            }
        }
    }

    /** queryRecord, its only caller, is called nowhere, so nothing fixes a result: none found. */
    static final int lookup(int table, int key, int record) {
        return -1;
    }
}
