package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;
import app.paging.Archive;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import java.util.Random;

/**
 * Stands in for the lost base of Engine, which the pieces also call Sprite: the frame loop, keys,
 * packs, strings and records. Written from its callers; the state the pieces declared as their
 * own copies of the base's (keyStates, frameTime, frameCount, screenGraphics, bufferSize,
 * graphics) stands here once.
 */
public abstract class Camera extends GameCanvas implements Runnable {
    public static Display2 midlet;
    public static ClassicControls controls;
    // Below 0 until GloftDH3M's first start has set up the shared state and started the thread.
    public static volatile int initState = -1;
    public static int screenWidth;
    public static int screenHeight;
    public static byte[] primaryBuffer;
    public static byte[] secondaryBuffer;
    public static Random random;
    public static byte[] keyStates = new byte[64];
    public static int frameTime;
    public static int frameCount;
    public static CanvasPainter screenGraphics;
    public static int bufferSize;
    public static CanvasPainter graphics;

    // Engine paints each frame into frameImage through mainPainter (also called backBuffer);
    // drawFrame shows it.
    public static BitmapWrapper frameImage;
    public static CanvasPainter mainPainter;
    public static CanvasPainter backBuffer;
    public static int frameDelta;
    static volatile boolean paused;
    // Key codes and the actions mapKey gives them; a key's state is its action's keyStates entry:
    // 0 up, 1 the first frame of a press, above 1 held.
    private static int[] keyCodes = new int[32];
    private static int[] keyActions = new int[32];
    private static int keyCount;
    private static boolean[] keysHeld = new boolean[64];
    private static boolean[] keysHit = new boolean[64];

    // The last game built; an earlier game's thread ends when a new one is built.
    private static volatile Camera current;

    Camera(Object host, Object surface) {
        current = this;
        keyCount = 0;
        paused = false;
        midlet = (Display2) host;
        controls = (ClassicControls) surface;
        frameImage = BitmapWrapper.createEmpty(DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        mainPainter = frameImage.getCanvas();
        backBuffer = mainPainter;
        screenGraphics = mainPainter;
        graphics = mainPainter;
        controls.setGameView(this);
    }

    // One frame of the game: its state, then its picture.
    abstract void update();

    public void run() {
        long last = System.currentTimeMillis();
        while (initState >= 0 && current == this) {
            long now = System.currentTimeMillis();
            frameDelta = (int) Math.max(0L, Math.min(1000L, now - last));
            frameTime = frameDelta;
            frameStep = Math.max(1, frameDelta * DisplayConfig.targetFps / 1000);
            last = now;
            if (!paused) {
                latchKeys();
                update();
                invalidateView();
            }
            try {
                Thread.sleep(Math.max(1L, 1000 / DisplayConfig.targetFps - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public final void drawFrame(CanvasPainter painter) {
        painter.drawImage(frameImage, 0, 0, 0);
    }

    final void pause() {
        if (!paused) {
            onPause();
        }
    }

    final void resume() {
        if (paused) {
            onResume();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    // Ends the loop; the next start builds the game again.
    static void release() {
        initState = -1;
    }

    static void mapKey(int code, int action) {
        keyCodes[keyCount] = code;
        keyActions[keyCount++] = action;
    }

    // The pad sends the phone's codes; the device's d-pad (up, down, left, right, centre: 19 to 23)
    // reads as the phone's -1 to -5.
    private static int actionOf(int code) {
        if (code >= 19 && code <= 23) {
            code = 18 - code;
        }
        for (int i = 0; i < keyCount; i++) {
            if (keyCodes[i] == code) {
                return keyActions[i];
            }
        }
        return -1;
    }

    protected void onKeyDown(int code) {
        int action = actionOf(code);
        if (action >= 0) {
            keysHeld[action] = true;
            keysHit[action] = true;
        }
    }

    protected void onKeyUp(int code) {
        int action = actionOf(code);
        if (action >= 0) {
            keysHeld[action] = false;
        }
    }

    // A press seen since the last frame reads as 1 for one frame, even when already released.
    private static void latchKeys() {
        for (int i = 0; i < keysHeld.length; i++) {
            if (i < 32) {
                keyMask = keysHeld[i] ? keyMask | 1 << i : keyMask & ~(1 << i);
            }
            if (keysHit[i]) {
                keysHit[i] = false;
                keyStates[i] = 1;
            } else if (keysHeld[i] && keyStates[i] > 0) {
                if (keyStates[i] < 126) {
                    keyStates[i]++;
                }
            } else {
                keyStates[i] = 0;
            }
        }
    }

    static boolean isKeyPressed(int action) {
        return keyStates[action] == 1;
    }

    static boolean isKeyHeld(int action) {
        return keyStates[action] > 0;
    }

    static void clearKey(int action) {
        keyStates[action] = 0;
        keysHit[action] = false;
    }

    static void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            clearKey(i);
        }
    }

    static int screenWidth() {
        return screenWidth;
    }

    static int screenHeight() {
        return screenHeight;
    }

    // A record is the first entry of the store of its name; null when there is none.
    static byte[] loadRecord(String name) {
        byte[] data = null;
        try {
            Archive store = Archive.open(name, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
        } catch (Exception e) {
        }
        Archive.closeAll();
        return data;
    }

    static void writeRecord(String name, byte[] data, int offset, int length) {
        try {
            Archive store = Archive.open(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, offset, length);
            } else {
                store.addRecord(data, offset, length);
            }
        } catch (Exception e) {
        }
        Archive.closeAll();
    }

    // The open pack, read whole: a u16 entry count, count + 1 u32 offsets counted from the end of
    // that table, then the entries; all little-endian.
    private static byte[] packData;
    private static int[] packOffsets;
    public static InputStream packStream;
    public static int packBytesRead;
    public static int totalBytesRead;
    public static boolean entryCached;

    static void openPack(String name) {
        closePack();
        byte[] data = AppContext.readResource(name);
        try {
            int count = data[0] & 0xFF | (data[1] & 0xFF) << 8;
            int base = 2 + (count + 1) * 4;
            packOffsets = new int[count + 1];
            for (int i = 0; i <= count; i++) {
                packOffsets[i] = base + readLittleInt(data, 2 + i * 4);
            }
            packData = data;
            entryCached = true;
        } catch (Exception e) {
            packData = null;
        }
    }

    // Packs named by number: 4 is "/4".
    static void openPack(int pack) {
        openPack("/" + pack);
    }

    static void closePack() {
        packData = null;
        packOffsets = null;
        packStream = null;
        entryCached = false;
    }

    // Entry i of the open pack; null when there is no such entry.
    static byte[] getChunk(int i) {
        if (packData == null || i < 0 || i + 1 >= packOffsets.length) {
            return null;
        }
        int length = packOffsets[i + 1] - packOffsets[i];
        byte[] entry = new byte[length];
        System.arraycopy(packData, packOffsets[i], entry, 0, length);
        packBytesRead += length;
        return entry;
    }

    // Leaves packStream at the start of entry i, for readArray.
    static void skipPackEntries(int i) {
        packStream = new ByteArrayInputStream(packData, packOffsets[i], packData.length - packOffsets[i]);
    }

    // An array as the packs hold it: its element size in bytes (1, 2 or 4), a u32 length, then the
    // elements, little-endian; a byte[], short[] or int[].
    static Object readArray(InputStream in) throws java.io.IOException {
        int size = in.read();
        byte[] head = new byte[4];
        readFully(in, head);
        int length = readLittleInt(head, 0);
        byte[] data = new byte[length * size];
        readFully(in, data);
        packBytesRead += 5 + data.length;
        if (size == 1) {
            return data;
        }
        if (size == 2) {
            short[] values = new short[length];
            for (int i = 0; i < length; i++) {
                values[i] = (short) (data[i * 2] & 0xFF | (data[i * 2 + 1] & 0xFF) << 8);
            }
            return values;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = readLittleInt(data, i * 4);
        }
        return values;
    }

    private static void readFully(InputStream in, byte[] data) throws java.io.IOException {
        for (int done = 0, n; done < data.length; done += n) {
            n = in.read(data, done, data.length - done);
            if (n < 0) {
                throw new java.io.EOFException();
            }
        }
    }

    private static int readLittleInt(byte[] data, int offset) {
        return data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    // The colour, with its alpha, that fillBlendRect fills with.
    private static int blendColor;

    static void setBlendColor(int argb) {
        blendColor = argb;
    }

    static void fillBlendRect(CanvasPainter painter, int x, int y, int width, int height) {
        int color = painter.getColor();
        painter.setColorArgb(blendColor);
        painter.fillRect(x, y, width, height);
        painter.setColor(color);
    }

    static void setClip(int x, int y, int width, int height) {
        graphics.setClipRegion(x, y, width, height);
    }

    static void drawString(String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    static void drawRegion(BitmapWrapper image, int x, int y, int width, int height, int transform, int toX, int toY,
            int anchor) {
        graphics.drawTransformedImage(image, x, y, width, height, transform, toX, toY, anchor);
    }

    static void readPixels(BitmapWrapper image, int[] pixels, int offset, int scanLength, int x, int y, int width,
            int height) {
        image.readPixels(pixels, offset, scanLength, x, y, width, height);
    }

    // A state change the engine has asked for; -1 when none.
    static int pendingState = -1;
    static int pendingLayerCount;
    // Whole frames of the game's rate the last frame took, at least 1.
    static int frameStep = 1;
    // keyMask has bit i set while action i is held; jumpThreshold is the number of actions it holds.
    static int keyMask;
    static int jumpThreshold = 32;
    static int mediaType;
    // The width of the last text a sprite was given to measure (Font.setText).
    static int lastTextWidth;

    static boolean keyPressed(int action) {
        return isKeyPressed(action);
    }

    static boolean isKeyDown(int action) {
        return isKeyHeld(action);
    }

    // Little-endian, as the packs and records hold them; a record shorter than four bytes reads its
    // missing high bytes as 0 (the language record is one byte).
    static int readInt(byte[] data, int offset) {
        int value = 0;
        for (int i = 0; i < 4 && offset + i < data.length; i++) {
            value |= (data[offset + i] & 0xFF) << (i * 8);
        }
        return value;
    }

    // No text pack survives: a string reads as its number.
    static String getString(int id) {
        return Integer.toString(id);
    }

    static String getText(int id) {
        return getString(id);
    }

    static String lookupString(int id) {
        return getString(id);
    }

    static String loadText(int id) {
        return getString(id);
    }

    static String drawStringFor(int id) {
        return getString(id);
    }

    static String formatNumber(int value, int language) {
        return Integer.toString(value);
    }

    static int formatValue(int value, int language) {
        return value;
    }

    static int textWidth() {
        return lastTextWidth;
    }

    // Where the painter's origin stands on the screen.
    static int getOffsetX() {
        return graphics.getTranslateX();
    }

    static int getOffsetY() {
        return graphics.getTranslateY();
    }

    static void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    static void fillScreenRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    static void fillViewRect(int[] rect) {
        graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }

    // A pack opened for the entries the caller reads next.
    static void loadResource(String name) {
        openPack(name);
    }

    static void loadResource(String name, int entry) {
        openPack(name);
    }

    static void loadArchive(String name) {
        openPack(name);
        closePack();
    }

    static void flush() {
        closePack();
    }

    // Percent scales of the cached glyphs.
    static int getScaleX() {
        return 100;
    }

    static int getScaleY() {
        return 100;
    }

    // Plain bodies: nothing their callers do fixes what they did.
    static void fillRegion(int width, int height, int grade, int list) {
    }

    static void freeMemory() {
    }

    static void resetLayer(int layer) {
    }

    static void configureLayer(int layer, int a, int b) {
    }

    static void flushResources() {
    }

    static void playMedia(Object player, byte[] data, int offset) {
    }

    static void syncGraphics() {
    }

    static void reloadResources() {
    }

    static void restoreResources() {
    }

    static void moveFocus(int key) {
    }

    static void afterResume() {
    }
}
