/*
 * Runs a tile-grid city scene on its own thread, sharing static state between that thread, the key
 * handlers and drawing. The constructor registers the instance, and init then builds the grid, the
 * actors and their sprites and starts the loop. Every 60 ms the loop calls update, which walks the
 * walkers along their paths and refreshes the player's target; key handlers move or turn the
 * player, and drawFrame paints the grid, the actors and a two-line status band. update, the key
 * handlers, drawFrame, shutdown and reset all lock GameCanvas.class, so none of them sees a
 * half-built or half-cleared world. After shutdown or reset, actors is null and each of these
 * returns early until init runs again.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

import com.solsatra.android.wrapper.AppContext;

import java.util.Random;
import java.util.Vector;

/**
 * Stands in for the game's lost main class (the folder calls it GameWorld, Game and GameCanvas;
 * the carousel sets its soundOff). It keeps only the members the folder calls. Its loop lays out
 * a plain tile grid, creates the player and a few walkers with the surviving Actor code, walks
 * them with the surviving PathFinder, picks the player's target with Actor.checkPosition, and
 * draws them through the surviving sprite reader (Building) from the placeholder sprite in
 * assets, with the folder's name and the current state in text. Fire leaves the title and faces
 * the target, the pad moves the player, Back ends the game. City, menus, economy, scripts and
 * saves are lost and not rebuilt. In the city the left soft key opens the photo screen
 * (GameScreen) for a new photo; it comes back to the city through state 98.
 */
public final class GameCanvas extends app.obrora.GameCanvas implements Runnable {
    /**
     * When true, playSound stops recording the last sound id, and the status line says sound off.
     */
    public static boolean soundOff;

    // Screen: baseState is the width
    public static int baseState = 240;
    public static int screenHeight = 320;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static boolean redrawBackground;
    public static String[] skipBuffer = { "photo", "photo taken", "5: keep, right soft key: again" };
    private static int font;

    // Game state: 0 title, 1 city, 98 back from the photo screen
    static int state;
    static int stateArg;
    static int screen;
    static int promptKind;
    /**
     * The target the player turned to with Fire, or -1; pad movement clears it, and stateText
     * compares it with Actor.targetId to print facing or near.
     */
    static int facingId = -1;
    static int lastSound = -1;
    static Actor focused;
    public static int photoId;
    private static Vector photos = new Vector();
    /**
     * Set by the constructor; init starts the loop thread only on this instance, so a GameCanvas
     * must exist before init for the game to tick.
     */
    private static GameCanvas current;
    /**
     * Written by init and shutdown on other threads and read by the loop thread, hence volatile.
     */
    private volatile boolean running;
    private static volatile boolean paused;
    /**
     * Idle countdown per actor slot, indexed like actors; init sizes it 8, enough for the player
     * and five walkers in slots 0 to 5.
     */
    private static int[] waitTicks;

    // Map: a grid of gameMode x mapRows tiles of 16 pixels; bit 1 is a wall, bit 2 an actor
    private static final int TILE = 16;
    /**
     * Number of tile columns: 15 columns of 16 pixels give 240, the screen width, and 20 rows give
     * 320, the screen height.
     */
    static int gameMode = 15;
    static int mapRows = 20;
    /**
     * One byte per tile, row-major at row * gameMode + col, holding the wall and actor bits.
     */
    static byte[] pendingData;
    /**
     * Waypoints in pixels; walkers start at the first five, and later pick among all six, each
     * offset by (2, 4).
     */
    static int[] waypointX = { 24, 200, 200, 24, 112, 112 };
    static int[] waypointY = { 72, 72, 280, 280, 120, 232 };
    static int[] blockCount = new int[6];
    static int offsetX;
    static int offsetY;
    static int[] viewRect = new int[4];
    static int[] rectBuffer = new int[4];
    static int[] polyBuffer = new int[8];

    // Actors and their tables
    static Actor[] actors;
    static int[] vars;
    static byte[] spriteState;
    static int[] configData;
    static int[] linkTable;
    static int[] actorIds;
    static int[] spawnIds;
    static int[] spawnTable = new int[1];
    static int spawnIndex;
    static int[] chunkOffsets = new int[8];
    static int[][][] chunkTable;
    static byte[] aiScripts;
    static int aiScriptBase;
    static byte[] eventScripts;
    static int eventScriptBase;
    static int[] activeState;
    static boolean drawingActor;
    static Actor helperActor;
    static Actor supportActor;
    static int helperIndex = -1;
    static int pageOffset = -1;
    static int visibleCount = -1;
    static int itemCount = -1;
    static int detectRange = 100;
    static int popupLevel;
    static int previousMode = -1;
    static int menuIndex;
    static int menuSelection;
    static int languageIndex;
    static int progressBase;
    static long frameDelta;
    static Random random = new Random();

    // Sprites: every resource is the one placeholder sprite
    private static byte[] spriteData;
    static Building hudSprite;
    static Building statusSprite;
    static byte[] hudData;
    public static int[] sharedPalette;
    public static boolean partSwapEnabled;
    public static boolean recolorEnabled;
    public static int[] partSelection = new int[10];
    public static int[][] baseColorSets;
    public static int[][] accentPalettes;
    public static int[][] partPalettes;
    static int secondStyleBase;
    static int altFirstStyleBase;
    static int altSecondStyleBase;

    public GameCanvas() {
        current = this;
    }

    /**
     * Everything here must finish before the loop or the keys act on actors; both guard only
     * against actors being null.
     */
    public static void init() {
        spriteData = readResource("/sprite");
        random = new Random();
        state = 0;
        promptKind = 0;
        facingId = -1;
        photoId = 0;
        waitTicks = new int[8];
        pendingData = new byte[gameMode * mapRows];
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < gameMode; col++) {
                // Walls are the outer border, a horizontal run on row 10 from column 4 to 10, and
                // a vertical run on column 7 from row 4 to 6.
                boolean wall = row == 0 || col == 0 || row == mapRows - 1 || col == gameMode - 1
                        || (row == 10 && col >= 4 && col <= 10) || (col == 7 && row >= 4 && row <= 6);
                pendingData[row * gameMode + col] = (byte) (wall ? 1 : 0);
            }
        }
        // Width and height of the whole map in pixels: 240 by 320.
        viewRect[2] = gameMode * TILE;
        viewRect[3] = mapRows * TILE;
        // vars[3] is the live actor count: it grows with each actor added, and every loop over
        // actors stops there.
        actors = new Actor[512];
        vars = new int[64];
        spriteState = new byte[3200];
        configData = new int[232];
        linkTable = new int[64];
        Actor.allocateArrays();
        hudSprite = loadSprite(0, false);
        statusSprite = hudSprite;
        // The player: kind 3, entity 1, at (112, 200), standing animation 1
        actors[vars[3]++] = new Actor(new int[] { 3, 1, 112, 200, 0, 0, 1, 1 }, 0);
        Actor.loadSprite(Actor.player.spriteId);
        Actor.sprites[Actor.player.spriteId].currentPalette = 6;
        // Marks the player's tile: pixel (112, 200) is column 7, row 12, byte 12 * 15 + 7 = 187.
        markTile(112, 200, true);
        // Walkers: kind 4, entity 2.., each with its own sprite and palette
        for (int i = 0; i < 5; i++) {
            // Walker 0 starts at (26, 76), tile column 1, row 4; walker 4 at (114, 124), column 7,
            // row 7, just below the short vertical wall.
            int x = waypointX[i] + 2;
            int y = waypointY[i] + 4;
            int[] data = new int[21];
            data[0] = 4;
            data[1] = 2 + i;
            data[2] = x;
            data[3] = y;
            data[6] = i;
            data[7] = 1;
            data[8] = 1;
            data[9] = 1;
            data[16] = -1;
            data[19] = -1;
            Actor walker = new Actor(data, vars[3]);
            // Sprite slots 1 to 5 go to walkers with palettes 0 to 4, while the player keeps its
            // own slot with palette 6.
            walker.spriteId = 1 + i;
            Actor.spriteUsed[walker.spriteId] = true;
            Actor.loadSprite(walker.spriteId);
            Actor.sprites[walker.spriteId].currentPalette = i;
            actors[vars[3]++] = walker;
            markTile(x, y, true);
        }
        // The running check stops a second init from starting a second loop thread on the same
        // instance.
        if (current != null && !current.running) {
            current.running = true;
            new Thread(current).start();
        }
    }

    /**
     * The loop keeps sleeping while paused but skips update and repaint requests.
     */
    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    /**
     * The loop thread ends after its current sleep; with actors cleared, every locked method
     * returns early meanwhile.
     */
    public static void shutdown() {
        synchronized (GameCanvas.class) {
            if (current != null) {
                current.running = false;
            }
            current = null;
            actors = null;
            Actor.releaseAll();
        }
    }

    /**
     * Leaves the loop thread running; the game stays idle on the title until init rebuilds actors.
     */
    public static void reset() {
        synchronized (GameCanvas.class) {
            paused = false;
            state = 0;
            actors = null;
            Actor.player = null;
            Actor.mainTarget = null;
            Actor.targetId = -1;
            Actor.prevTargetId = -1;
            Actor.lockedTarget = false;
        }
    }

    public static void switchState(int newState, int arg) {
        state = newState;
        stateArg = arg;
    }

    /**
     * last advances every pass, paused or not, so right after resume frameDelta is about one 60 ms
     * pass, not the length of the pause.
     */
    public final void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            if (!paused) {
                synchronized (GameCanvas.class) {
                    frameDelta = now - last;
                    // Called under the same lock as key handling and drawing, so a frame never
                    // shows actors halfway through a step.
                    update();
                }
                // Outside the lock, so the repaint request does not hold up the key handlers.
                invalidateView();
            }
            last = now;
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void update() {
        if (actors == null) {
            return;
        }
        progressBase++;
        // State 98 lasts one tick: it turns back into the city before the city logic runs.
        if (state == 98) {
            state = 1;
        }
        if (state != 1) {
            return;
        }
        // A walker at the end of its path stands a while, then sets off to a waypoint picked at
        // random and follows the found path node by node.
        for (int i = 0; i < vars[3]; i++) {
            Actor a = actors[i];
            if (a == null || a.kind != 4) {
                continue;
            }
            // Idle cycle: when the countdown is 0, the walker takes its standing pose and waits 10
            // plus randomInt(20) ticks, 10 to 29 in all; when the countdown runs out it asks for a
            // path, and if none comes the next tick starts a new wait.
            if (a.path == null || !a.hasMorePath()) {
                if (waitTicks[i] == 0) {
                    Actor.refreshStanceAnim(a);
                    waitTicks[i] = 10 + randomInt(20);
                } else if (--waitTicks[i] == 0) {
                    int w = randomInt(waypointX.length);
                    // The sum binds before the shift, so waypoint 1 becomes (202 << 4, 76 << 4) =
                    // (3232, 1216) in sixteenths of a pixel.
                    a.moveTo(waypointX[w] + 2 << 4, waypointY[w] + 4 << 4);
                }
                continue;
            }
            a.avoidObstacles();
            int x = a.nextStepX(false);
            int y = a.nextStepY(false);
            // Each tick either steps toward the next node or, with zero tolerance once on it,
            // advances to the following node, so reaching a node takes one extra tick.
            if (a.isNear(x, y, 0)) {
                a.pathIndex++;
            } else {
                a.moveToward(x, y);
            }
        }
        // Done each tick so that Fire acts on the target nearest the player's current spot.
        Actor.checkPosition(Actor.player.posX, Actor.player.posY, false);
    }

    /**
     * Codes 19 to 23 are Android's pad up, down, left, right and centre; 56, 50, 52, 54 and 53 are
     * the characters 8, 2, 4, 6 and 5 of a number pad.
     */
    protected final void onKeyDown(int key) {
        synchronized (GameCanvas.class) {
            if (actors == null) {
                return;
            }
            int dx = 0;
            int dy = 0;
            switch (key) {
                case 19:
                case 56:
                    dy = -1;
                    break;
                case 20:
                case 50:
                    dy = 1;
                    break;
                case 21:
                case 52:
                    dx = -1;
                    break;
                case 22:
                case 54:
                    dx = 1;
                    break;
                case 23:
                case 53:
                    // Fire leaves the title; in the city it turns the player and the target toward
                    // each other.
                    if (state == 0) {
                        state = 1;
                    } else if (Actor.targetId >= 0) {
                        Actor target = findActorById(Actor.targetId);
                        if (target != null) {
                            target.faceAndWalk(Actor.player, true);
                            Actor.player.faceEntity(target);
                            facingId = Actor.targetId;
                        }
                    }
                    return;
                case -6:
                    if (state == 1) {
                        photoId = 0;
                        GloftMMN2.engine.setGameView(new GameScreen());
                    }
                    return;
                default:
                    return;
            }
            // Pad presses on the title do nothing.
            if (state != 1) {
                return;
            }
            Actor player = Actor.player;
            // One press asks for 8 pixels: dx = 1 adds 8 << 4 = 128 sixteenths, dx = -1 takes 128
            // away.
            int x = player.posX + (dx * 8 << 4);
            int y = player.posY + (dy * 8 << 4);
            // The player moves only when the spot ahead is allowed, and moving drops the facing
            // mark.
            if (Actor.checkPosition(x, y, true)) {
                player.moveToward(x, y);
                facingId = -1;
            }
        }
    }

    /**
     * Releasing any key in the city sets the player's mode to 0.
     */
    protected final void onKeyUp(int key) {
        synchronized (GameCanvas.class) {
            if (state == 1 && Actor.player != null) {
                Actor.player.setMode(0);
            }
        }
    }

    /**
     * Actors appear only after the title; the grid is always drawn.
     */
    public final void drawFrame(CanvasPainter g) {
        synchronized (GameCanvas.class) {
            g.setClipRegion(0, 0, getWidth(), getHeight());
            g.setColor(0x202030);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (actors == null) {
                return;
            }
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < gameMode; col++) {
                    // Walls are grey; floor tiles alternate two greens by the parity of row + col.
                    g.setColor((tileFlags(col, row) & 1) != 0 ? 0x707080 : ((row + col) & 1) == 0 ? 0x3A5A3A : 0x426642);
                    g.fillRect(col * TILE, row * TILE, TILE, TILE);
                }
            }
            if (state != 0) {
                for (int i = 0; i < vars[3]; i++) {
                    if (actors[i] != null) {
                        actors[i].draw(g, false, 0);
                        actors[i].drawOverlays(g);
                    }
                }
            }
            // Resets the clip so that no clip set while drawing actors cuts into the status band.
            g.setClipRegion(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            // A black band from y 18 to 54 behind the two text lines at y 20 and 36.
            g.fillRect(0, 18, baseState, 36);
            g.setColor(0xFFFFFF);
            g.drawString("miaminights2 (stand-in)", 4, 20, 20);
            g.drawString(stateText(), 4, 36, 20);
        }
    }

    /**
     * For example, "city, near 3, photos 0, sound on", or "facing" once Fire has turned the player
     * to target 3.
     */
    private static String stateText() {
        if (state == 0) {
            return "title: 5 starts";
        }
        String text = "city";
        if (Actor.targetId >= 0) {
            text += facingId == Actor.targetId ? ", facing " : ", near ";
            text += Actor.targetId;
        }
        return text + ", photos " + photos.size() + (soundOff ? ", sound off" : ", sound on");
    }

    /**
     * A missing resource gives an empty array, so the sprite reader never gets null.
     */
    private static byte[] readResource(String name) {
        byte[] data = AppContext.readResource(name);
        return data != null ? data : new byte[0];
    }

    // ---- sprites ----

    static Building loadSprite(int resource, boolean cached) {
        return new Building(spriteData);
    }

    static Building loadCachedSprite(int resource) {
        return loadSprite(resource, true);
    }

    static Building selected(int resource, int maskLow, int maskMid, int maskHigh, int index) {
        return loadSprite(resource, false);
    }

    static void drawSprite(CanvasPainter g, Building sprite, int anim, int frame, int flags, int x, int y) {
        // offsetX and offsetY are in sixteenths of a pixel: an offset of 160 shifts the sprite 10
        // pixels.
        sprite.drawSequence(g, frame, x + (offsetX >> 4), y + (offsetY >> 4), flags);
    }

    /** Nothing is queued: the stand-in draws every actor at once. */
    static void queueSprite(Building sprite, int anim, int frame, int flags, int x, int y, int a, int b) {
    }

    /** x, y, width and height of the animation frame's box, from the sprite's bounds table. */
    static int[] frameBounds(Building sprite, int anim, int frame, int flags) {
        int[] bounds = new int[4];
        sprite.computeModBounds(bounds, anim, frame, flags);
        // The bounds come as left, top, right and bottom in 1/256 pixels; width and height must be
        // taken before the left and top are shifted. Bounds (256, 512, 2816, 4608) give x 1, y 2,
        // width 10, height 16.
        bounds[2] = bounds[2] - bounds[0] >> 8;
        bounds[3] = bounds[3] - bounds[1] >> 8;
        bounds[0] >>= 8;
        bounds[1] >>= 8;
        return bounds;
    }

    static void updateCaches() {
    }

    static int cellIdOf(int cell) {
        return 0;
    }

    static int lookupCell(int id) {
        return -1;
    }

    static int resolvePartIndex(int style, int base) {
        return base + style;
    }

    // ---- map ----

    static int tileIndex(int x, int y) {
        return x / TILE;
    }

    static int tileRow(int x, int y) {
        return y / TILE;
    }

    static int tileToX(int col, int row) {
        return col * TILE;
    }

    static int tileToY(int col, int row) {
        return row * TILE;
    }

    /**
     * No range check: col and row must lie inside the grid. The mask reads the byte as 0 to 255.
     */
    static int tileFlags(int col, int row) {
        return pendingData[row * gameMode + col] & 0xFF;
    }

    static void markTile(int x, int y, boolean occupied) {
        // Pixel coordinates; only bit 2 changes, so a wall bit survives marking and unmarking.
        int i = y / TILE * gameMode + x / TILE;
        if (x >= 0 && y >= 0 && i < pendingData.length) {
            pendingData[i] = (byte) (occupied ? pendingData[i] | 2 : pendingData[i] & ~2);
        }
    }

    static boolean isTileOccupied(int x, int y) {
        return (tileFlags(x / TILE, y / TILE) & 2) != 0;
    }

    /** x and y in sixteenths of a pixel; outside the map counts as blocked. */
    static boolean isBlockedAt(int x, int y) {
        // Coordinates in sixteenths: x 3232 is pixel 202, column 12. The sign and size checks come
        // first, so a point off the map never reaches the grid.
        int col = (x >> 4) / TILE;
        int row = (y >> 4) / TILE;
        return x < 0 || y < 0 || col >= gameMode || row >= mapRows || (tileFlags(col, row) & 1) != 0;
    }

    static int mapLeft() {
        return 0;
    }

    static int mapTop() {
        return 0;
    }

    /**
     * Right and bottom edges in pixels: 240 and 320.
     */
    static int mapRight() {
        return gameMode * TILE;
    }

    static int mapBottom() {
        return mapRows * TILE;
    }

    static int screenShift() {
        return 0;
    }

    static int getSpawnLeft(int waypoint) {
        return -1;
    }

    static int getSpawnTop(int waypoint) {
        return -1;
    }

    static int getSpawnRight(int waypoint) {
        return -1;
    }

    static int getSpawnBottom(int waypoint) {
        return -1;
    }

    static int waypointAnim(int waypoint) {
        return -1;
    }

    static int waypointDelay(int waypoint) {
        return 0;
    }

    static boolean findRoute(Actor from, Actor to, int[] target) {
        return false;
    }

    static void warpTo(int area, int x, int y, int dir, int arg) {
    }

    static void startTransition(int delay, int area, int x, int y) {
    }

    // ---- actors ----

    static int findActorIndex(int entityId) {
        // Linear scan over live slots, skipping empty ones; the first actor with that entity id
        // wins.
        for (int i = 0; i < vars[3]; i++) {
            if (actors[i] != null && actors[i].entityId == entityId) {
                return i;
            }
        }
        return -1;
    }

    static Actor findActorById(int entityId) {
        int i = findActorIndex(entityId);
        return i >= 0 ? actors[i] : null;
    }

    /**
     * The slot is nulled but the count stays, so later loops skip the gap; posX >> 4 turns
     * sixteenths into the pixels markTile takes.
     */
    static void removeActor(Actor actor) {
        for (int i = 0; i < vars[3]; i++) {
            if (actors[i] == actor) {
                markTile(actor.posX >> 4, actor.posY >> 4, false);
                actors[i] = null;
            }
        }
    }

    static void registerActor(Actor actor, int profile) {
    }

    static void updateActor(Actor actor) {
    }

    static void releaseWorld() {
    }

    static void focusActor(Actor actor) {
        focused = actor;
    }

    static boolean isFocused(Actor actor) {
        return actor == focused;
    }

    static void setupSpawn(int profile) {
    }

    static void resetSpawn(int profile) {
    }

    static boolean hasFlag(int profile, int flag) {
        return false;
    }

    static byte getStat(int profile, int stat) {
        return 0;
    }

    static byte getStatus(int profile, int stat) {
        return 0;
    }

    static int profileIndex(int profile) {
        return profile;
    }

    static int checkRule(Actor actor, int rule, int arg) {
        return 0;
    }

    /** No reaction is chosen: { reaction -1, score 0 }. */
    static int[] pickReaction(Actor actor, int distance) {
        // A new array on each call, so callers may keep it.
        return new int[] { -1, 0 };
    }

    static int lookupFrame(int value) {
        return -1;
    }

    static int mapIndex(int index, int column) {
        return index;
    }

    static int menuAnim(int selected, int menu) {
        return -1;
    }

    static boolean hasItem(boolean any) {
        return false;
    }

    static boolean isReady() {
        return false;
    }

    static void showPrompt(int kind) {
        promptKind = kind;
    }

    static void setScreen(int newScreen) {
        screen = newScreen;
    }

    static void finishBattle() {
    }

    static void scheduleEvent(int delay, int event) {
    }

    static void toggleEvent(int event, boolean on) {
    }

    static void runScript(int start, int count, byte[] scripts, int base) {
    }

    /**
     * The sound id is kept only while sound is on; triggerSound goes the same way.
     */
    static void playSound(int id) {
        if (!soundOff) {
            lastSound = id;
        }
    }

    static void triggerSound(int id) {
        playSound(id);
    }

    // ---- math ----

    static int absValue(int value) {
        return value < 0 ? -value : value;
    }

    static int rand() {
        return random.nextInt();
    }

    static int randomInt(int range) {
        // rand() % range lies in (-range, range), and taking the absolute value gives [0, range):
        // rand -7 with range 5 gives -2, then 2. A range of 0 throws ArithmeticException.
        return absValue(rand() % range);
    }

    /**
     * Squared distance with no square root: from (0, 0) to (3, 4) it is 25.
     */
    static int distanceSq(int x1, int y1, int x2, int y2) {
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }

    static void copyInto(int[] target, int[] source) {
        // Copies target.length values, so source must be at least that long.
        System.arraycopy(source, 0, target, 0, target.length);
    }

    static boolean rectsOverlap(int[] a, int[] b) {
        // Rects are left, top, right, bottom, with edges inclusive: boxes that only touch count as
        // overlapping.
        return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
    }

    // ---- photo screen ----

    static boolean hasFlag(int flag) {
        return false;
    }

    static int addPhoto(BitmapWrapper image) {
        // Returns a 1-based id: the first photo is 1, and replacePhoto with id 1 writes slot 0.
        photos.addElement(image);
        return photos.size();
    }

    static void replacePhoto(BitmapWrapper image, int id) {
        photos.setElementAt(image, id - 1);
    }

    static String getText(String[] table, int index) {
        return table[index];
    }

    static void selectFont(int newFont) {
        font = newFont;
    }

    static void drawString(CanvasPainter g, String text, int x, int y, int anchor) {
        // Font 1 draws yellow, any other font white; 16 is added to every anchor.
        g.setColor(font == 1 ? 0xFFE020 : 0xFFFFFF);
        g.drawString(text, x, y, anchor | 16);
    }

    /** A border at both sides; the photo screen draws its thumbnail before it. */
    static void paintBackground(CanvasPainter g) {
        // Draws only when redrawBackground is set and clears it, so the side bars appear once per
        // request, from y 32 down to 32 above the bottom.
        if (redrawBackground) {
            g.setColor(0x203040);
            g.fillRect(0, 32, 8, screenHeight - 64);
            g.fillRect(baseState - 8, 32, 8, screenHeight - 64);
            redrawBackground = false;
        }
    }

    static void paintHeader(CanvasPainter g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, baseState, 32);
    }

    static void paintPanel(CanvasPainter g, int rows, boolean framed) {
        g.setColor(0x406080);
        // Rows are 12 pixels: 3 rows give a box 36 high, 208 wide on a 240-wide screen, at (16,
        // 40).
        g.fillRect(16, 40, baseState - 32, rows * 12);
        if (framed) {
            g.setColor(0xFFFFFF);
            g.drawRectOutline(16, 40, baseState - 32, rows * 12);
        }
    }

    static void paintFooter(CanvasPainter g) {
        // A 32-pixel black strip at the bottom, matching the header at the top.
        g.setColor(0x000000);
        g.fillRect(0, screenHeight - 32, baseState, 32);
    }
}
