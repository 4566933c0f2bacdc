/*
 * Stands in for the game's lost main class. The folder calls it GameWorld, and in some parts
 * Game, GameCanvas or Level; all of those calls now point here. It keeps the members the
 * surviving classes use. Members whose meaning their callers fix work for real: the key state,
 * the random range, the fixed-point, sine, tangent and root tables, the segment test, the byte
 * readers and writers, the clip and draw helpers, the tile grid and the focus. Sound goes through
 * SoundEngine's queue unless the carousel turned it off (GloftNOVA.soundOff). The front end
 * (title, levels, menus, HUD, strings, saves, pack loading) is lost: this loop shows the game's
 * name and its state over plain shapes, moves the state on keys, and Back ends the game.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;

import java.util.Random;

/**
 * All of its state lives in static fields shared by every instance; an instance adds only its
 * activity and pad, paints through drawFrame, takes keys through onKeyDown and onKeyUp, and runs
 * its own repaint loop in run.
 */
final class GameWorld extends GameCanvas implements Runnable {

    /** This world's own activity and pad: a world still ending must not end a later one. */
    private final GloftNOVA midlet;
    /**
     * The pad whose setGameView puts this canvas on screen; the constructor, run and tick each
     * call it only when ClassicControls.getGameView() is some other view.
     */
    private final ClassicControls display;
    /**
     * Each constructor overwrites this with the newest instance, and run compares against it, so a
     * loop belonging to an older world exits on its next pass.
     */
    static GameWorld world;

    // Set up by GloftNOVA.startApp on the first start; menuState -1 stops the loop.
    static volatile int menuState = -1;
    /**
     * When screenWidth or screenHeight is still 0, paintStandIn draws at 240 by 320 instead.
     */
    static int screenWidth;
    static int screenHeight;
    static int bufferLength = 1024;
    static byte[] bufferA;
    static byte[] bufferB;
    /**
     * randomRange calls nextInt on this without a null check, so it must be assigned before any
     * ranged random number is asked for.
     */
    static Random random;

    // Actors the folder reads from the main class.
    static Actor currentLevel;
    static Actor entityHelper;
    static Actor focusActor;
    static Actor mainActor;
    static Actor playerActor;
    static Actor player;
    static Actor hero;
    static Actor activeActor;
    static Actor controlledActor;
    static Actor viewActor;
    static Actor partner;
    static Actor savedCompanion;
    static Actor camera;
    static Actor barrier;
    static Actor currentScreen2;
    static Actor entityAnimation;

    // Sprite data sets, by slot.
    static Level[] sprites = new Level[64];
    static Level[] layers = new Level[16];
    static Level[] pool = new Level[64];
    static Level[] actorDefs = new Level[80];
    static Level[] cachedSprites = new Level[16];
    static Level[] backgrounds = new Level[16];
    static Level[] combatUiIcons = new Level[16];
    static Level[] buttons = new Level[16];
    static Level[] spriteSets = new Level[64];
    static Level[] dialogs = new Level[80];

    // Drawing.
    static CanvasPainter graphics;
    static CanvasPainter altGraphics;
    static CanvasPainter currentGraphics;
    static BitmapWrapper backBuffer6;
    static BitmapWrapper screenBitmap;
    static int repaintFlags;
    /**
     * Sixteen image slots of four ints; loadImage writes 1 and endTransform writes 0 to element 0
     * of a slot, so slot numbers must lie from 0 to 15.
     */
    static int[][] imageInfo = new int[16][4];
    /**
     * Scratch pixels that allocateBuffer hands out when neither the caller nor setRenderTarget
     * supplied an array; every such caller gets this same array.
     */
    static int[] transformBuffer = new int[4096];
    /**
     * Kept until the next setRenderTarget call, and preferred over transformBuffer by
     * allocateBuffer.
     */
    private static int[] renderTarget;

    // Camera and view, in pixels.
    static int cameraX;
    static int cameraY;
    static int cameraZ;
    static int cameraOffsetY;
    static int panelX;
    static int scrollX;
    static int scrollY;
    static int viewX;
    static int viewY;
    static int originX;
    static int xOffset;
    static int frameOffsetX;
    static int hudTop;
    static int backgroundHeight;
    static int actorType;
    static int entityType;
    static int mapWidth;
    static int mapHeight;
    static int[] viewRect = new int[4];
    static int[] viewBounds = new int[4];
    static int[] cameraBounds = new int[4];
    static int[] cursorPos = new int[4];
    static int[] bounds = new int[4];
    static int[] menuMemo = new int[4];
    static int[] menuCounts = new int[4];

    // Angles: a full turn is 1024 units, so halfLimit is a quarter turn.
    static final int fullTurn = 1024;
    static final int halfLimit = 256;
    static final int halfTurn = 512;
    /**
     * Three quarters of a turn, 768 of 1024 units.
     */
    static final int lowerBound = 768;
    static int selectedRow = halfTurn;
    static int fullAngle = halfTurn;
    static int mirrorAngle;
    static int moveState = fullTurn;
    static int angleUnit;
    static int angleRange;
    static int viewAngle;
    static int minAngle;
    static int rowCount;
    static int rotationStep;
    /**
     * One in 8.8 fixed point, the scale that mulFixed and divFixed shift by.
     */
    static final int fixedScale = 256;

    // Level and front-end state.
    static int level;
    static int currentLevel2;
    static int[] levelFlags = new int[16];
    static int[] levelResults = new int[16];
    static int[] unlockedLevels = new int[4];
    static int gameState;
    static int gameMode;
    static int phase;
    static int currentScreenId;
    static int currentIndex;
    static int cursorIndex;
    static int cursorY;
    static int menuIndex;
    static int selectedIndex;
    static int visibleCount;
    static int itemCount;
    static int lastKey;
    static int pendingCommand;
    static int commandParam;
    static int lastCommand;
    static int cmdState;
    static int warpTarget;
    static int areaIndex;
    static int slideDir;
    static int zoneIndex;
    static boolean startFlag;
    static boolean inputLocked;
    static boolean paused;
    static boolean overlayActive;
    static boolean active;
    static boolean dirty;
    static int dirty2;
    static boolean hudVisible;
    static boolean processBoss;
    static boolean fastMode;
    static boolean demoMode;
    static boolean warpPending;
    static boolean invincible;
    static boolean checkpointReached;
    static boolean levelCleared;
    static boolean bonusUnlocked;
    static boolean newRecord;
    static boolean hasSave;
    static boolean extendedSave;
    static boolean interrupted;
    static boolean timerPaused;

    // Counters and timers.
    static int frameCounter;
    static int frameCounter2;
    static int frameDelta;
    static int frameTime;
    static int frameStep;
    static int tick;
    static int tickCount;
    static int tickCounter;
    static int stepCount;
    static int stepResult;
    static int currentTime;
    static int timeLimit;
    static int timeLeft;
    static int moveTime;
    static int moveSpeed;
    static int dragStep;
    static int fadeSteps;
    static int barDelta;
    static int pulseValue;
    static int scaleFactor;
    static int bonusTimer;
    static long bonusDuration;
    static long bonusRemaining;
    static int bonusCount;
    static int activeTimers;
    static int activeMask;
    static long lastSoundTime;
    static int messageOffset;
    static int messageTimer;
    static int flashX;
    static int pathLength;
    static int tempX;
    static int hitX;
    static int hitY;
    static int contactX;
    static int contactY;
    static int spawnX;
    static int spawnY;
    static int action;
    static int flags2;
    static int posX;

    // Score, items and records.
    static int coinCount;
    static int cupCount;
    static int countD;
    static int countE;
    static int countX2;
    static int countY;
    static int recordScore;
    static byte[] saveData = new byte[512];
    static byte[] resourceState = new byte[512];
    static byte[] recordData = new byte[64];
    static int lastDataSize;

    // Results of segmentsIntersect.
    static int intersectX;
    static int intersectY;

    // Key state: bit n stands for action n.
    private static int keysHeld;
    /**
     * The presses for the current frame only; drawFrame replaces it from keysPressedNext at the
     * start of each frame, so isKeyPressed sees a press on exactly one frame.
     */
    private static int keysPressed;
    /**
     * Collects presses between frames; a key pressed and released before the next frame still
     * shows as pressed, because onKeyUp clears only keysHeld.
     */
    private static int keysPressedNext;

    // The tile grid that tileAt and setTile read and write, 20 pixels a cell.
    private static int[] tiles;
    /**
     * Row stride of tiles, fixed when the grid is first allocated.
     */
    private static int tileColumns;

    /** Set once SoundEngine has its queues and thread; sound is started only when not off. */
    private static boolean soundReady;

    /**
     * Built on first use by sineTableValue and dropped by clearCache, after which the next call
     * builds it again.
     */
    private static int[] sineTable;
    private static int[] tangentTable;

    GameWorld(GloftNOVA midlet, ClassicControls display) {
        this.midlet = midlet;
        this.display = display;
        world = this;
        // soundReady is static, so SoundEngine.initialize runs at most once per process; if sound
        // was off for the first world, a later world built with sound on initializes it then.
        if (!soundReady && !GloftNOVA.soundOff) {
            SoundEngine.initialize();
            soundReady = true;
        }
        if (ClassicControls.getGameView() != this) {
            display.setGameView((Screen) this);
        }
    }

    public final void run() {
        if (ClassicControls.getGameView() != this) {
            display.setGameView((Screen) this);
        }
        // A later start builds a new world; this loop then ends with its own activity.
        while (menuState >= 0 && world == this) {
            // With the 66 ms sleep below, a repaint is requested about 15 times a second;
            // drawFrame assumes this same step.
            invalidateView();
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                break;
            }
        }
        midlet.notifyDestroyed();
    }

    /** Called on every start: shows this canvas again and drops keys held while away. */
    final void tick() {
        if (ClassicControls.getGameView() != this) {
            display.setGameView((Screen) this);
        }
        // Clearing all three means a key released while the game was away cannot stay held or fire
        // a stale press.
        keysHeld = 0;
        keysPressed = 0;
        keysPressedNext = 0;
        invalidateView();
    }

    final void pause() {
        // Only held keys are dropped here; a press already in keysPressedNext is still seen on the
        // next frame.
        keysHeld = 0;
    }

    @Override
    public final void drawFrame(CanvasPainter g) {
        graphics = g;
        currentGraphics = g;
        // Latches the presses gathered since the last frame; resetting keysPressedNext now lets
        // new presses collect for the following frame.
        keysPressed = keysPressedNext;
        keysPressedNext = 0;
        // The step is the loop's fixed sleep, not measured time, so a slow frame does not make the
        // next step larger.
        frameDelta = 66;
        frameCounter++;
        // 0 is the title and 1 is play; any other value skips input handling here, but the frame
        // is still painted.
        if (menuState == 0) {
            // Title: fire starts play.
            if (isKeyPressed(5)) {
                menuState = 1;
                gameState = 1;
                playSound(0);
            }
        } else if (menuState == 1) {
            // Actions 3, 4, 1 and 2 are left, right, up and down; each held frame moves the marker
            // 4 pixels, about 60 pixels a second at 15 frames.
            if (isKeyHeld(3)) {
                scrollX -= 4;
            }
            if (isKeyHeld(4)) {
                scrollX += 4;
            }
            if (isKeyHeld(1)) {
                scrollY -= 4;
            }
            if (isKeyHeld(2)) {
                scrollY += 4;
            }
            // Fire in play returns to the title; since a press lasts one frame, the same press
            // cannot start play again. scrollX and scrollY are kept, so the marker reappears where
            // it was left.
            if (isKeyPressed(5)) {
                menuState = 0;
                gameState = 0;
            }
        }
        paintStandIn(g);
    }

    private static void paintStandIn(CanvasPainter g) {
        // The fallback sizes let drawing go on before the screen size is known.
        int w = screenWidth > 0 ? screenWidth : 240;
        int h = screenHeight > 0 ? screenHeight : 320;
        g.setClipRegion(0, 0, w, h);
        g.setColor(0x101830);
        g.fillRect(0, 0, w, h);
        g.setColor(0x3060c0);
        // A 60-pixel band along the bottom edge; at 320 pixels high it covers rows 260 to 319.
        g.fillRect(0, h - 60, w, 60);
        if (menuState == 1) {
            // The 20 by 40 marker is centred on (w/2 + scrollX, h - 100 + scrollY); at 240 by 320
            // with no scroll it spans x 110 to 129 and y 200 to 239, above the band.
            int x = (w >> 1) + scrollX;
            int y = h - 100 + scrollY;
            g.setColor(0xe0c020);
            g.fillRect(x - 10, y - 20, 20, 40);
        }
        g.setColor(0xffffff);
        g.drawString("NOVA", w >> 1, 40, 17);
        g.drawString(menuState == 1 ? "PLAYING" : "TITLE - PRESS FIRE", w >> 1, 70, 17);
    }

    @Override
    protected final void onKeyDown(int keyCode) {
        // Codes with no action map to 0, so they set bit 0, which drawFrame does not read.
        int bit = 1 << keyToAction(keyCode);
        keysHeld |= bit;
        keysPressedNext |= bit;
    }

    @Override
    protected final void onKeyUp(int keyCode) {
        // Only the held bit is cleared; a press not yet seen by drawFrame survives in
        // keysPressedNext.
        keysHeld &= ~(1 << keyToAction(keyCode));
    }

    /** Up, down, left, right and fire are actions 1 to 5, on the pad or on 2, 8, 4, 6 and 5. */
    private static int keyToAction(int keyCode) {
        // Codes 50, 56, 52, 54 and 53 are the characters '2', '8', '4', '6' and '5'; every action
        // accepts several codes, so whichever one a device sends reaches the same action.
        switch (keyCode) {
            case 19: case 9: case -1: case 50: return 1;
            case 20: case 15: case -2: case 56: return 2;
            case 21: case 11: case -3: case 52: return 3;
            case 22: case 13: case -4: case 54: return 4;
            case 23: case 12: case -5: case 53: case 66: return 5;
            default: return 0;
        }
    }

    static boolean isKeyHeld(int action) {
        // The shift binds tighter than the AND, so this tests bit number action, which must be 0
        // to 31.
        return (keysHeld & 1 << action) != 0;
    }

    static boolean isKeyPressed(int action) {
        return (keysPressed & 1 << action) != 0;
    }

    /**
     * The tables are rebuilt on next use; tiles is rebuilt too, empty and sized from the map size
     * at that time, so every value set by setTile is lost.
     */
    static void clearCache() {
        sineTable = null;
        tangentTable = null;
        tiles = null;
    }

    static void releaseResources() {
        SoundEngine.stopAllChannels();
        // After this, drawFill and drawRowShifted, which draw on the static graphics, fail until
        // the next drawFrame sets it again.
        graphics = null;
        currentLevel = null;
        focusActor = null;
    }

    // ---- numbers ----

    static int randomRange(int min, int max) {
        // An empty or inverted range returns min; otherwise the result lies from min to max - 1.
        if (max <= min) {
            return min;
        }
        // Masking drops the sign so the remainder is never negative; for min 3 and max 7 the
        // result is 3 plus a value from 0 to 3. A span max - min past Integer.MAX_VALUE overflows.
        return min + (random.nextInt() & 0x7fffffff) % (max - min);
    }

    static int mulFixed(int a, int b) {
        // 8.8 product through a long so the intermediate does not overflow: 384 (1.5) times 512
        // (2.0) is 196608, shifted down to 768 (3.0).
        return (int) ((long) a * b >> 8);
    }

    static int divFixed(int a, int b) {
        // 768 shifted up is 196608, divided by 512 gives 384, that is 3.0 / 2.0 = 1.5; b equal to
        // 0 throws ArithmeticException.
        return (int) (((long) a << 8) / b);
    }

    /** Sine of an angle in 1024ths of a turn, times 256. */
    static int sineTableValue(int angle) {
        if (sineTable == null) {
            sineTable = new int[fullTurn];
            for (int i = 0; i < fullTurn; i++) {
                // For i = 256, a quarter turn, this stores sin(pi/2) * 256 = 256; i = 768 stores
                // -256.
                sineTable[i] = (int) Math.round(Math.sin(i * 2 * Math.PI / fullTurn) * 256);
            }
        }
        // The mask wraps any angle, negative ones too: -256 becomes 768.
        return sineTable[angle & fullTurn - 1];
    }

    /** Tangent of an angle from 0 to a quarter turn, in 8.8; atan2Index searches it. */
    static int tangent(int angle) {
        if (tangentTable == null) {
            // One more entry than a quarter turn so angle 256 itself can be looked up; any angle
            // outside 0 to 256 throws ArrayIndexOutOfBoundsException.
            tangentTable = new int[halfLimit + 1];
            for (int i = 0; i < halfLimit; i++) {
                double tan = Math.tan(i * 2 * Math.PI / fullTurn);
                // At i = 128, an eighth of a turn, tan is 1 and the entry is 256; the cap keeps
                // entries close to a quarter turn from overflowing the int cast.
                tangentTable[i] = (int) Math.min(Integer.MAX_VALUE, Math.round(tan * 256));
            }
            // The tangent at a quarter turn has no finite value, so the largest int stands for it
            // and bounds any search from above.
            tangentTable[halfLimit] = Integer.MAX_VALUE;
        }
        return tangentTable[angle];
    }

    /** Square root, as its callers take it of a sum of squares. */
    static int logTableValue(int value) {
        // The root is truncated, so 10 gives 3; zero and negative input, including a sum of
        // squares that overflowed, give 0.
        return value <= 0 ? 0 : (int) Math.sqrt(value);
    }

    static int scaleValue(int dx, int dy) {
        // Length of the vector (dx, dy): (3, 4) gives 5. The squares are int products, so a
        // component past 46340 overflows.
        return logTableValue(dx * dx + dy * dy);
    }

    /**
     * 1 when segment (x1,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4), else 0; the crossing point
     * goes to intersectX and intersectY.
     */
    static int segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Cross product of the two directions; it is zero when the segments are parallel, even if
        // they lie on one line and overlap, and that case reports no crossing.
        long d = (long) (x2 - x1) * (y4 - y3) - (long) (y2 - y1) * (x4 - x3);
        if (d == 0) {
            return 0;
        }
        // t and u place the crossing on the first and second segment as fractions scaled by d.
        long t = (long) (x3 - x1) * (y4 - y3) - (long) (y3 - y1) * (x4 - x3);
        long u = (long) (x3 - x1) * (y2 - y1) - (long) (y3 - y1) * (x2 - x1);
        // Making d positive lets each range test below compare against 0 and d alone.
        if (d < 0) {
            d = -d;
            t = -t;
            u = -u;
        }
        // Ends count, so segments that only touch at an end point still cross.
        if (t < 0 || t > d || u < 0 || u > d) {
            return 0;
        }
        // For (0,0)-(10,0) against (5,-5)-(5,5): d = 100, t = 50, u = 50, so intersectX = 10 * 50
        // / 100 = 5 and intersectY = 0. The division truncates toward zero; on a 0 result
        // intersectX and intersectY keep their earlier values.
        intersectX = (int) (x1 + (x2 - x1) * t / d);
        intersectY = (int) (y1 + (y2 - y1) * t / d);
        return 1;
    }

    static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // ---- little-endian bytes ----

    static short readShort(byte[] data, int offset) {
        // The low byte is masked and the high byte carries the sign: bytes 0x34, 0x12 read as
        // 0x1234.
        return (short) (data[offset] & 0xff | data[offset + 1] << 8);
    }

    static int readInt(byte[] data, int offset) {
        // The top byte is left unmasked because its sign-extended bits shift out past bit 31.
        return data[offset] & 0xff | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | data[offset + 3] << 24;
    }

    static int readByte(byte[] data, int offset) {
        // Unlike the bytes combined above, this returns the signed value, -128 to 127.
        return data[offset];
    }

    static void writeShort(byte[] data, int offset, short value) {
        // Low byte first, the order readShort expects.
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Same byte order as readInt, so readInt at the same offset gives value back.
     */
    static void writeIntLE(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    static void writeByte(byte[] data, int offset, byte value) {
        data[offset] = value;
    }

    // ---- tiles, 20 pixels a cell ----

    private static int tileIndex(int col, int row) {
        // The grid is sized once, from mapWidth and mapHeight at the first access, at least 1 by
        // 1; a 100 by 45 map gives 5 columns by 2 rows. Later map size changes take effect only
        // after clearCache.
        if (tiles == null) {
            tileColumns = Math.max(1, mapWidth / 20);
            tiles = new int[tileColumns * Math.max(1, mapHeight / 20)];
        }
        int index = row * tileColumns + col;
        // Columns are checked apart because column 5 of row 0 on a 5-column grid would land on row
        // 1, column 0; rows are checked through the index range. Outside the grid gives -1.
        return col < 0 || col >= tileColumns || index < 0 || index >= tiles.length ? -1 : index;
    }

    static int tileAt(int col, int row) {
        int index = tileIndex(col, row);
        // Any cell outside the grid reads as 0.
        return index < 0 ? 0 : tiles[index];
    }

    static void setTile(int col, int row, int value) {
        int index = tileIndex(col, row);
        // Writes outside the grid are dropped.
        if (index >= 0) {
            tiles[index] = value;
        }
    }

    // ---- drawing ----

    static void drawFill(int x, int y, int w, int h, int color) {
        // Draws on the static graphics from the last drawFrame, not on a painter passed in.
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    static void drawImage(CanvasPainter g, BitmapWrapper image, int x, int y) {
        g.drawImage(image, x, y, 20);
    }

    static void drawBufferedImage(CanvasPainter g, BitmapWrapper image, int x, int y) {
        // A null image draws nothing, where drawImage passes it straight to the painter.
        if (image != null) {
            g.drawImage(image, x, y, 20);
        }
    }

    static void drawPixels(CanvasPainter g, int[] pixels, int offset, int scanLength, int x, int y,
            int w, int h, boolean alpha, boolean unused, int mode) {
        g.drawRgb(pixels, offset, scanLength, x, y, w, h, alpha);
    }

    static void drawRowShifted(BitmapWrapper image, int row, int width, int shift, int y) {
        if (image != null) {
            // Copies the single pixel row row of the image, width wide, to x shift and y; like
            // drawFill it uses the static graphics.
            graphics.drawTransformedImage(image, 0, row, width, 1, 0, shift, y, 20);
        }
    }

    static void setClip(CanvasPainter g, int x, int y, int w, int h) {
        g.setClipRegion(x, y, w, h);
    }

    static int getClipX(CanvasPainter g) {
        return g.getClipX();
    }

    static int getClipY(CanvasPainter g) {
        return g.getClipY();
    }

    static int getClipWidth(CanvasPainter g) {
        return g.getClipWidth();
    }

    static int getClipHeight(CanvasPainter g) {
        return g.getClipHeight();
    }

    static void setRenderTarget(int[] target, int w, int h, int mode) {
        renderTarget = target;
    }

    static int[] allocateBuffer(int[] buffer) {
        if (buffer == null) {
            // The caller's array comes first, then the render target, then the shared
            // transformBuffer.
            buffer = renderTarget != null ? renderTarget : transformBuffer;
        }
        return buffer;
    }

    /**
     * An image slot in use: begun by loadImage, its parameters in imageInfo, ended by
     * endTransform.
     */
    static void loadImage(int slot) {
        imageInfo[slot][0] = 1;
    }

    static void endTransform(int slot) {
        imageInfo[slot][0] = 0;
    }

    static void markFlag(int bit) {
        // Sets bit number bit of repaintFlags; clearTileFlag clears the same bit, which must be 0
        // to 31.
        repaintFlags |= 1 << bit;
    }

    static void clearTileFlag(int bit) {
        repaintFlags &= ~(1 << bit);
    }

    static void applyBlurPass(CanvasPainter g) {
    }

    static boolean isLowDetail() {
        return false;
    }

    // ---- camera and focus ----

    static void setFocus(Actor actor) {
        focusActor = actor;
    }

    static void setOverlay(Actor actor) {
        // Only whether an actor was given is kept, not the actor itself.
        overlayActive = actor != null;
    }

    static void scrollTo(int x) {
        // Puts x at the middle of the view, using LayoutConstants.screenWidth: with 240, x 500
        // gives cameraX 380.
        cameraX = x - (LayoutConstants.screenWidth >> 1);
    }

    static void updateScoreIfBetter(int x, int y, int speed, int mode, int unused) {
        // The camera's top-left corner goes straight to (x, y), with no centring, unlike scrollTo
        // and setFrame.
        cameraX = x;
        cameraY = y;
    }

    static void update() {
    }

    static void resetCamera() {
        cameraX = 0;
        cameraY = 0;
    }

    static void setFrame(int x, int y, int easing, int duration, int unused) {
        // Centres the view on (x, y) at once: with 240 by 320 and (500, 400), cameraX is 380 and
        // cameraY 240.
        cameraX = x - (LayoutConstants.screenWidth >> 1);
        cameraY = y - (LayoutConstants.screenHeight >> 1);
    }

    static void setRange(int from, int to, boolean on) {
    }

    static void flipView() {
    }

    static void resetView() {
    }

    static void setBackward() {
    }

    static void setForward() {
    }

    static void updateTimers(int elapsed) {
        // A running sum with no wrap handling.
        tickCounter += elapsed;
    }

    static void playEffect(int y) {
    }

    final void addActor(Actor actor, int list) {
    }

    final void updateActor(Actor actor) {
    }

    // ---- sound ----

    static void playSound(int id) {
        // Nothing plays before a constructor has initialized SoundEngine, or while
        // GloftNOVA.soundOff is set.
        if (soundReady && !GloftNOVA.soundOff) {
            SoundEngine.enqueuePlay(0, id, 1, 1);
        }
    }

    static void playSound(int id, boolean loop, boolean music, boolean force) {
        if (soundReady && !GloftNOVA.soundOff) {
            // Music goes to channel 1 and other sounds to channel 0; loop sends 0 in the third
            // argument where a single play sends 1.
            SoundEngine.enqueuePlay(music ? 1 : 0, id, loop ? 0 : 1, 1);
        }
    }

    static void playMusic(int id, boolean loop) {
        if (soundReady && !GloftNOVA.soundOff) {
            // Same channel and loop argument as music through playSound, but with 0 as the last
            // argument where playSound sends 1.
            SoundEngine.enqueuePlay(1, id, loop ? 0 : 1, 0);
        }
    }

    static void stopSound(int id) {
        // Stops only when id is the sound SoundEngine reports as current.
        if (soundReady && SoundEngine.getCurrentSound() == id) {
            SoundEngine.enqueueStop(1);
        }
    }

    static void stopAllSounds() {
        // Unlike the calls above, this one is not gated by soundReady.
        SoundEngine.stopAllChannels();
    }

    static boolean isPlaying() {
        // False until SoundEngine has been initialized.
        return soundReady && SoundEngine.isPlaying(1);
    }

    static int soundId(int key) {
        return key;
    }

    static void refreshMusicState() {
    }

    static void flushCommands() {
    }

    // ---- packs: the pack files are lost, so no pack opens and no entry reads ----

    static void openPack(String name) {
    }

    static byte[] readPackData(int entry) {
        // Resetting the size means a caller reading lastDataSize sees an empty result, matching
        // the null return.
        lastDataSize = 0;
        return null;
    }

    static void reserveMemory(int size) {
    }

    static void clearBuffers() {
    }

    // ---- front end: states move, nothing else is kept ----

    static String getString(int id) {
        return "";
    }

    static String getStringForId(int group, int id) {
        return "";
    }

    static int resourceId(int group, int id) {
        return id;
    }

    static int indexOfKey(int key) {
        return key;
    }

    static boolean isReady(int what) {
        return false;
    }

    static boolean hasActive() {
        // True from setFocus with an actor until setFocus(null) or releaseResources.
        return focusActor != null;
    }

    static void requestRefresh() {
        dirty = true;
    }

    static void showScreen(int screen) {
        // showScreen and setPendingScreen both write the same field.
        currentScreenId = screen;
    }

    static void setPendingScreen(int screen) {
        currentScreenId = screen;
    }

    static void changeMode(int mode) {
        gameMode = mode;
    }

    static void setGameState(int state) {
        gameState = state;
    }

    static void startLevel(int index, boolean keepState, boolean flag4, boolean flag8) {
        currentLevel2 = index;
        // Setting menuState to 1 makes drawFrame treat the next frame as play.
        menuState = 1;
    }

    static void loadLevel(int index, int arg, int mode) {
        level = index;
    }

    static void setNextLevel(int index) {
        level = index;
    }

    static void completeLevel() {
        levelCleared = true;
        // Clearing a level also returns drawFrame to the title.
        menuState = 0;
    }

    static int getScore() {
        // The score is the coin count.
        return coinCount;
    }

    static void applyStageFlags() {
    }

    static void saveState() {
    }

    static void saveProgress() {
    }

    static void saveRecords() {
    }

    static void beginActorSave() {
    }

    static void saveActor(Actor actor) {
    }

    static void beginItemSave() {
    }

    static void saveItem(Actor item) {
    }

    static void saveLevelState() {
    }

    static void saveInventory() {
    }

    static void saveSettings() {
    }

    static void commitSave() {
    }

    static void clearActorData() {
    }

    static void serializeActor(Actor actor) {
    }

    static void clearSlotData() {
    }

    static void saveEntry(Actor actor) {
    }

    static void saveCommonSettings() {
    }

    static void saveActorData() {
    }

    static void saveRecordData() {
    }

    static void saveMessage() {
    }
}
