package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import java.io.ByteArrayInputStream;

/**
 * Plays one animation of a sprite at a position. The statics hold the sound channels with their
 * sound slots (entries of the sound pack), and the tile layers of a level with their draw lists.
 */
final class Route {
    Animation2 sprite;
    // Animation shown, -1 for none; frame is the index inside it.
    int animation;
    int frame;
    // Milliseconds spent on the current frame.
    int frameTime;
    // Loops left; a negative count loops for ever.
    int loops;
    int posX;
    int posY;
    // Bit 0 mirrors horizontally, bit 1 vertically.
    int flags;
    int palette;
    int state;
    int progress;
    int slotId;
    boolean finished;

    Route(Animation2 sprite, int x, int y) {
        this.sprite = sprite;
        this.animation = -1;
        this.posX = x;
        this.posY = y;
    }

    // Starts an animation from its first frame; a negative loop count loops for ever.
    final void setAnim(int anim, int loopCount) {
        setAnim(anim, loopCount, true);
    }

    // Without restart, asking for the animation already shown only changes the loop count.
    final void setAnim(int anim, int loopCount, boolean restart) {
        loops = loopCount;
        if (!restart && anim == animation && !finished) {
            return;
        }
        animation = anim;
        frame = 0;
        frameTime = 0;
        progress = 0;
        finished = false;
    }

    // Loops the animation for ever.
    final void setAnim(int anim) {
        setAnim(anim, -1, true);
    }

    final void setLoops(int loopCount) {
        loops = loopCount;
    }

    final void setState(int value) {
        state = value;
    }

    // Shows the current animation again from its first frame.
    final void refreshSprite() {
        frame = 0;
        frameTime = 0;
        finished = false;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    final Animation2 getSprite() {
        return sprite;
    }

    final int getAnimation() {
        return animation;
    }

    final int getFrame() {
        return frame;
    }

    final int getPalette() {
        return palette;
    }

    final int frameCount() {
        if (sprite == null || animation < 0) {
            return 0;
        }
        return sprite.getAnimFrameCount(animation);
    }

    // The sprite's frame shown now.
    final int spriteFrame() {
        return sprite.getAnimFrame(animation, frame);
    }

    final boolean isFinished() {
        return finished;
    }

    final int getProgress() {
        return progress;
    }

    // Advances by a number of frames of GLLib.frameDelta milliseconds each.
    final void advance(int ticks) {
        if (sprite == null || animation < 0 || finished) {
            return;
        }
        int count = frameCount();
        if (count == 0) {
            return;
        }
        frameTime += ticks * GLLib.frameDelta;
        int duration = sprite.getFrameTime(animation, frame);
        while (duration > 0 && frameTime >= duration) {
            frameTime -= duration;
            if (frame + 1 < count) {
                frame++;
            } else {
                progress++;
                if (loops > 0) {
                    loops--;
                }
                if (loops == 0) {
                    finished = true;
                    frameTime = 0;
                    return;
                }
                frame = 0;
            }
            duration = sprite.getFrameTime(animation, frame);
        }
    }

    final void update() {
        advance(1);
    }

    final void draw() {
        draw(GLLib.graphics);
    }

    final void draw(CanvasPainter g) {
        if (sprite != null && animation >= 0) {
            sprite.setPalette(palette);
            sprite.paintAnimFrame(g, animation, frame, posX, posY, flags);
        }
    }

    // ---- Sound: slots hold the entries of the sound pack, channels play them.

    static byte[][] slots;
    static int slotCapacity;
    static Player2[] players = new Player2[4];
    static int[] playingIds = {-1, -1, -1, -1};
    static int[] priorities = new int[4];
    static int[] volumes = {100, 100, 100, 100};
    static int[] soundVolumes = {100, 100, 100, 100};
    static boolean[] disabled = new boolean[4];
    static boolean[] paused = new boolean[4];
    static int globalMode;

    static void prepareSlots(int count) {
        slots = new byte[count][];
    }

    static void setSlotCapacity(int capacity) {
        slotCapacity = capacity;
    }

    static boolean hasSlot(int slot) {
        return slots != null && slot >= 0 && slot < slots.length && slots[slot] != null;
    }

    // Reads entry slot of the pack at path into the slot.
    static void load(String path, int slot) {
        GLLib.loadResource(path);
        slots[slot] = GLLib.loadEntryBytes(slot);
        GLLib.closeChunk();
    }

    static void unload(int slot) {
        slots[slot] = null;
    }

    // A loop count of 0 repeats for ever. A sound of lower priority than the one playing on the
    // channel is not started.
    static void play(int channel, int slot, int loopCount, int volume, int priority) {
        if (disabled[channel] || !hasSlot(slot)) {
            return;
        }
        if (isPlaying(channel) && priority < priorities[channel]) {
            return;
        }
        stop(channel);
        Player2 player = null;
        try {
            player = MediaManager.createPlayer(new ByteArrayInputStream(slots[slot]));
            player.prefetch();
            player.setLoopCount(loopCount == 0 ? -1 : loopCount);
            player.setLevel(volume * volumes[channel] / 100);
            player.start();
            players[channel] = player;
            playingIds[channel] = slot;
            priorities[channel] = priority;
            soundVolumes[channel] = volume;
            paused[channel] = false;
        } catch (Exception e) {
            if (player != null) {
                try {
                    player.close();
                } catch (Exception ignored) {
                }
            }
            players[channel] = null;
            playingIds[channel] = -1;
        }
    }

    static boolean isPlaying(int channel) {
        Player2 player = players[channel];
        return player != null && !paused[channel] && player.getState() == Player2.STARTED;
    }

    static void stop(int channel) {
        Player2 player = players[channel];
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
            players[channel] = null;
        }
        playingIds[channel] = -1;
        paused[channel] = false;
    }

    static void pause(int channel) {
        Player2 player = players[channel];
        if (player != null && !paused[channel]) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            paused[channel] = true;
        }
    }

    static void resume(int channel) {
        Player2 player = players[channel];
        if (player != null && paused[channel]) {
            try {
                player.start();
            } catch (Exception e) {
            }
            paused[channel] = false;
        }
    }

    static void pauseAll() {
        for (int i = 0; i < players.length; i++) {
            pause(i);
        }
    }

    static void pauseGame() {
        pauseAll();
    }

    static void release(int channel) {
        stop(channel);
    }

    static void reset(int channel) {
        stop(channel);
        disabled[channel] = false;
    }

    static void disableChannel(int channel) {
        stop(channel);
        disabled[channel] = true;
    }

    static void setVolume(int channel, int volume) {
        volumes[channel] = volume;
        Player2 player = players[channel];
        if (player != null) {
            player.setLevel(soundVolumes[channel] * volume / 100);
        }
    }

    static void setGlobalMode(int mode) {
        globalMode = mode;
    }

    // Once a frame: a channel whose sound ended is freed.
    static void updateSounds() {
        for (int i = 0; i < players.length; i++) {
            Player2 player = players[i];
            if (player != null && !paused[i] && player.getState() != Player2.STARTED) {
                stop(i);
            }
        }
    }

    // ---- Tile layers: a grid of cells, each a tile frame of the layer's sprite and its flip
    // flags, and a list of sprite frames drawn over it.

    static int viewWidth;
    static int viewHeight;
    static int cellWidth;
    static int cellHeight;
    static byte[][] layerTiles = new byte[2][];
    static byte[][] layerFlags = new byte[2][];
    static int[] layerColumns = new int[2];
    static int[] layerRows = new int[2];
    static Animation2[] layerSprites = new Animation2[2];
    static int[] originX = new int[2];
    static int[] originY = new int[2];
    static int[] scrollX = new int[2];
    static int[] scrollY = new int[2];
    static java.util.Vector[] drawLists = {new java.util.Vector(), new java.util.Vector()};

    static void setViewport(int width, int height, int cellW, int cellH) {
        viewWidth = width;
        viewHeight = height;
        cellWidth = cellW;
        cellHeight = cellH;
    }

    // The header holds the layer's size in cells, columns then rows, each u16 little-endian;
    // tiles and flags hold one byte per cell, row after row. A tile byte of -1 is an empty cell.
    static void buildFrame(int layer, byte[] header, byte[] tiles, byte[] flags, Animation2 sprite, int frameBase, int headerSize, int x, int y) {
        layerColumns[layer] = GLLib.readLittleShort(header, 0);
        layerRows[layer] = GLLib.readLittleShort(header, 2);
        layerTiles[layer] = tiles;
        layerFlags[layer] = flags;
        layerSprites[layer] = sprite;
        originX[layer] = x;
        originY[layer] = y;
    }

    // Width and height of a layer in pixels.
    static int frameWidth(int layer) {
        return layerColumns[layer] * cellWidth;
    }

    static int frameHeight(int layer) {
        return layerRows[layer] * cellHeight;
    }

    static int getTileFrame(int layer, int column, int row) {
        return layerTiles[layer][row * layerColumns[layer] + column] & 0xFF;
    }

    static int getTileFlags(int layer, int column, int row) {
        byte[] f = layerFlags[layer];
        return f == null ? 0 : f[row * layerColumns[layer] + column] & 0xFF;
    }

    static void setLayerOrigin(int layer, int x, int y) {
        originX[layer] = x;
        originY[layer] = y;
    }

    static void setBackdrop(int layer, int x, int y) {
        scrollX[layer] = x;
        scrollY[layer] = y;
    }

    static void resetScroll(int layer) {
        originX[layer] = scrollX[layer];
        originY[layer] = scrollY[layer];
    }

    static void clearLayer(int layer) {
        drawLists[layer].removeAllElements();
    }

    // Queues a sprite frame at a map position; drawLayer draws the layer's cells, then the queue in
    // order.
    static void addToLayer(int layer, Animation2 sprite, int palette, int x, int y, int frame) {
        drawLists[layer].addElement(new int[] {palette, x, y, frame});
        drawLists[layer].addElement(sprite);
    }

    static void drawLayer(CanvasPainter g, int layer) {
        draw(g, layer);
        java.util.Vector list = drawLists[layer];
        for (int i = 0; i + 1 < list.size(); i += 2) {
            int[] item = (int[]) list.elementAt(i);
            Animation2 sprite = (Animation2) list.elementAt(i + 1);
            sprite.setPalette(item[0]);
            sprite.paintFrame(g, item[3], item[1] - originX[layer], item[2] - originY[layer], 0);
        }
    }

    // Draws the cells of a layer that the view shows.
    static void draw(CanvasPainter g, int layer) {
        Animation2 sprite = layerSprites[layer];
        if (layerTiles[layer] == null || sprite == null || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int x0 = originX[layer];
        int y0 = originY[layer];
        int firstColumn = Math.max(0, x0 / cellWidth);
        int firstRow = Math.max(0, y0 / cellHeight);
        int lastColumn = Math.min(layerColumns[layer] - 1, (x0 + viewWidth) / cellWidth);
        int lastRow = Math.min(layerRows[layer] - 1, (y0 + viewHeight) / cellHeight);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                int tile = getTileFrame(layer, column, row);
                if (tile != 255) {
                    sprite.paintFrame(g, tile, column * cellWidth - x0, row * cellHeight - y0, getTileFlags(layer, column, row));
                }
            }
        }
    }
}
