/*
 * Stands in for the lost main class of this game (its loop, rules, menus, rooms, outfits, texts,
 * saves and drawing). It keeps the members the folder calls and the statics GloftFIEF's reset list
 * names. GloftFIEF hands it to the display, which runs it after each frame drawn: each run steps
 * MapEntity's entities. It builds a plain room from MapEntity's own factories (a tiled floor,
 * racks, people who roam, and a walker the pad moves), drawn by MapEntity's render over GameState
 * and GameSprite as solid shapes, with the game's name and state. Keys move the state, and Back
 * ends the game through the runtime's quit dialog.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;

import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.Random;

final class GameEngine implements Runnable
{
    /**
     * On the title, paint draws only the name and the prompt, and keyPressed waits for fire.
     */
    static final int STATE_TITLE = 0;
    /**
     * In the room, paint renders the entities and keyPressed moves the walker.
     */
    static final int STATE_ROOM = 1;

    /**
     * Below 0 the next start sets the screen, the random generator and the display's run hook;
     * GloftFIEF sets 0 once it has, and pauseApp sets -1 again.
     */
    static int initState = -1;
    /**
     * The controls object passed to the constructor, which also receives the canvas as its game
     * view.
     */
    static ClassicControls display;
    /**
     * Used as the view's width by getMaxCameraX and by the visibility tests. While it is 0,
     * getMaxCameraX returns the room's full width, 384.
     */
    static int screenWidth;
    /**
     * The height counterpart: a 320-pixel view gives getMaxCameraY 384 - 320 = 64.
     */
    static int screenHeight;
    static int screenOrientation;
    /**
     * randomInt calls this without a null check, so it must be created before the first randomInt.
     */
    static Random random;

    /**
     * The graphics of the frame being drawn, which MapEntity and GameState paint into.
     */
    static CanvasPainter graphics;
    /**
     * Milliseconds since the previous run, which MapEntity steps its entities by.
     */
    static int frameDelta;
    /**
     * The sprite field of each record built in buildRoom names one of these slots: 0 for the
     * walker, 1 for the roamers, 2 for the floor and 3 for the racks. buildRoom also fills 59 and
     * 176, and the other slots stay null.
     */
    static GameSprite[] sprites = new GameSprite[177];
    static int[] tempBounds = new int[4];
    static int[] baseBounds = new int[4];

    // The room grid: cells of cellWidth by cellHeight, each with the entity standing in it
    static int gridWidth;
    static int gridHeight;
    /**
     * The cell size in pixels. With 12 columns and 16 rows, the room is 384 by 384 pixels.
     */
    private static final int cellWidth = 32;
    private static final int cellHeight = 24;
    /**
     * One slot per cell, row by row: cell (col, row) sits at row * gridWidth + col, so cell (5,
     * 12) is slot 149.
     */
    private static MapEntity[] cellEntities;

    // Read by MapEntity; the stand-in has no levels, groups, objectives or selection of its own
    static int currentLevel;
    static int currentGroup;
    /**
     * A single group, with room for twelve entities.
     */
    static int[] groupCounts = new int[1];
    static MapEntity[][] groupEntities = new MapEntity[1][12];
    static int[][] groupEntityIds = new int[1][12];
    static int[] objectiveCounts = new int[1];
    static MapEntity[] objectiveEntities;
    static int[][] objectiveStates;
    static int[][] specialTypes;
    static int[] screenLayout;
    static int primaryCount;
    static int otherCount;
    static int playerFacing;
    static int drawPhase;
    static int scrollMode;
    static int scrollLock;
    static boolean followPlayer;
    static boolean selectionActive;
    static MapEntity selectedEntity;
    static boolean showRaised;

    /**
     * Colours of the placeholders: background, floor tile, text, then walker, roamer, rack, the
     * shadow under people and the marker over the walker.
     */
    private static final int[] colors = {0x281828, 0xC8B8A0, 0xFFFFFF, 0xE040A0, 0x40A0E0, 0x80C040, 0x402830, 0xFFE040};

    /**
     * Created in the constructor and used for every later repaint request; paint reads its size
     * each frame.
     */
    private GameCanvas canvas;

    /**
     * Set once by buildRoom; keyPressed and paint read its cell.
     */
    private MapEntity walker;

    /**
     * The order of steps matters here. lastFrameTime is zeroed so that the first run measures no
     * elapsed time, and buildRoom runs before the canvas exists, so the room and the walker are
     * ready before the first drawFrame can call paint.
     */
    GameEngine(final GloftFIEF midlet, final ClassicControls aDisplay) {
        display = aDisplay;
        currentState = STATE_TITLE;
        lastFrameTime = 0L;
        buildRoom();
        // The canvas sends drawing to paint and key presses to keyPressed.
        this.canvas = new GameCanvas() {
            public void drawFrame(final CanvasPainter g) {
                paint(g);
            }

            protected void onKeyDown(final int keyCode) {
                keyPressed(keyCode);
            }
        };
        // Installing the canvas is the last step, after the room has been built.
        aDisplay.setGameView(this.canvas);
    }

    /**
     * A sprite of solid rectangles: frames are {x, y, width, height} from the point drawn at, with
     * one colour each.
     */
    private static GameSprite solidSprite(final int[][] frames, final int color, final int[][] anims) {
        // Holds one entry per frame, each with the same colour.
        final int[] frameColors = new int[frames.length];
        // Palette 1 is a lighter shade, for a frame drawn with another palette
        final int[] lightColors = new int[frames.length];
        // lightColors sets the 0x40 bit in each channel: 0xE040A0 becomes 0xE040E0 and 0x40A0E0
        // becomes 0x40E0E0. A channel that already has that bit keeps its value.
        for (int i = 0; i < frames.length; ++i) {
            frameColors[i] = color;
            lightColors[i] = color | 0x404040;
        }
        // Palette 0 is the given colour and palette 1 the lighter one, in that order.
        return new GameSprite(frames, new int[][] {frameColors, lightColors}, anims);
    }

    /**
     * The room, built by MapEntity's factories from records laid out as they read them: a floor
     * tiled over the grid, three racks, three people who roam and the walker.
     */
    private void buildRoom() {
        // The grid size is set before cellEntities is sized and before any entity is placed,
        // because placeOnGrid and addToGrid check positions against it.
        gridWidth = 12;
        gridHeight = 16;
        // 12 * 16 = 192 empty slots.
        cellEntities = new MapEntity[gridWidth * gridHeight];
        // People: anims 0 and 1 walk, 2 and 3 stand, 4 to 7 play a pose once
        final int[][] person = {{-7, -28, 14, 28}, {-7, -30, 14, 28}, {-10, -26, 20, 26}};
        // Each row lists frame indices into person. Rows 0 and 1 alternate frames 0 and 1, rows 2
        // and 3 hold frame 0, and rows 4 to 7 go 2, 0, 2.
        final int[][] personAnims = {{0, 1}, {0, 1}, {0}, {0}, {2, 0, 2}, {2, 0, 2}, {2, 0, 2}, {2, 0, 2}};
        // The walker and the roamers share frames and anims and differ only in colour.
        sprites[0] = solidSprite(person, colors[3], personAnims);
        sprites[1] = solidSprite(person, colors[4], personAnims);
        // The tile's frame starts at the cell's corner and is one pixel short each way (31 by 23),
        // so the background shows as lines between the tiles.
        sprites[2] = solidSprite(new int[][] {{0, 0, cellWidth - 1, cellHeight - 1}}, colors[1], new int[][] {{0}});
        // A rack's frame is centred across its point and rises 40 pixels above it, so the rack
        // stands on the point that cellToWorld gives.
        sprites[3] = solidSprite(new int[][] {{-12, -40, 24, 40}}, colors[5], new int[][] {{0}});
        // A 4 by 4 square and an 18 by 6 bar around the point; the single anim shows frame 1, the
        // bar.
        sprites[59] = solidSprite(new int[][] {{-2, -2, 4, 4}, {-9, -3, 18, 6}}, colors[6], new int[][] {{1}});
        // Two nested small squares 40 pixels above the point, and the anim alternates between
        // them.
        sprites[176] = solidSprite(new int[][] {{-3, -40, 6, 6}, {-2, -39, 4, 4}}, colors[7], new int[][] {{0, 1}});

        // Marker record: kind, id, x, y, sprite, frame, rows, columns, layer, row step x/y, column
        // step x/y, -, suppressed
        MapEntity.createMarker(new short[] {118, 2, 0, 0, 2, 0, (short) gridHeight, (short) gridWidth, -1, 0, cellHeight, cellWidth, 0, 0, 0});
        // Three racks in row 2, at columns 2, 6 and 10, with ids 10 to 12; the first stands at
        // world (80, 66). They are not passed to placeOnGrid, so getCellFlags reports nothing for
        // their cells.
        for (int i = 0; i < 3; ++i) {
            // Animated record: kind, id, x, y, sprite, anim, frame, type, width, height, anchor x/y,
            // layer, flag, -, suppressed
            MapEntity.createAnimated(new short[] {122, (short) (10 + i), (short) cellToWorldX(2 + 4 * i, 2), (short) cellToWorldY(2 + 4 * i, 2), 3, -1, 0, 0, 24, 40, 0, 0, -1, 0, 0, 0});
        }
        // Three roamers at cells (3, 8), (6, 10) and (9, 12), with ids 20 to 22, sprite 1 and anim
        // 2. Each is put into its cell so that cell queries see it.
        for (int i = 0; i < 3; ++i) {
            // Record: kind, id, x, y, sprite, anim, type, -, layer, can path, -, -, suppressed,
            // solid
            placeOnGrid(MapEntity.createFromRecord(new short[] {123, (short) (20 + i), (short) cellToWorldX(3 + 3 * i, 8 + 2 * i), (short) cellToWorldY(3 + 3 * i, 8 + 2 * i), 1, 2, 0, 0, -1, 1, 0, 0, 0, 0}));
        }
        // Basic record: kind, id, x, y, sprite, anim, layer
        this.walker = MapEntity.createBasic(new short[] {124, 1, (short) cellToWorldX(5, 12), (short) cellToWorldY(5, 12), 0, 2, -1});
        // The walker starts at cell (5, 12), world (176, 306), and takes that cell's slot.
        placeOnGrid(this.walker);
    }

    private static void placeOnGrid(final MapEntity entity) {
        // The entity's cell comes from its world point, replacing any earlier gridX and gridY.
        // Points made by cellToWorld map back to their own cell: 176 / 32 = 5 and 306 / 24 = 12,
        // rounding down.
        entity.gridX = worldToCellX(entity.worldX, entity.worldY);
        entity.gridY = worldToCellY(entity.worldX, entity.worldY);
        // addToGrid skips cells outside the grid.
        addToGrid(entity);
    }

    /**
     * The carousel's name of the game being played.
     */
    private static String gameName() {
        // The launcher's index picks the name, and an index outside gameNames throws.
        return GameScreenLauncher.gameNames[GameScreenLauncher.currentGame];
    }

    /**
     * GloftFIEF calls it on every start: a frame is asked for, after which the display runs the
     * engine again.
     */
    void resumeGame() {
        // Only asks for a repaint. The display's run after that frame starts the stepping again.
        this.canvas.postInvalidate();
    }

    /**
     * The host's destroy hook: the room's entities are let go.
     */
    static void cleanup() {
        // cellEntities is left as it is, so its slots keep their references.
        MapEntity.unlinkAll();
    }

    /**
     * One step, run by the display after each frame drawn: MapEntity's entities move and animate
     * by the time gone, then the next frame is asked for.
     */
    @Override
    public final void run() {
        // The clock is read once, so the delta and the stored time agree.
        final long now = System.currentTimeMillis();
        // The first run after the constructor sees lastFrameTime 0 and steps by 0. After that, a
        // previous time of 1000 and a current time of 1033 give 33.
        frameDelta = (lastFrameTime == 0L) ? 0 : (int) (now - lastFrameTime);
        lastFrameTime = now;
        // Counts milliseconds since keyPressed last reset it on entering the room.
        stateTimer += frameDelta;
        // Counts runs, not frames drawn.
        ++frameCounter;
        // An interruption during the update is dropped and the run goes on, so the repaint below
        // is still requested.
        try {
            MapEntity.updateAll();
        } catch (InterruptedException e) {
        }
        // Requesting the next frame here keeps the loop going, because the display runs the engine
        // after each frame it draws.
        this.canvas.postInvalidate();
    }

    /**
     * State 0 is the title: fire opens the room. In the room (state 1) the pad walks the walker a
     * cell, and 0 goes back to the title.
     */
    private void keyPressed(final int keyCode) {
        // Recorded for every key, in either state, before anything else happens.
        lastKey = keyCode;
        // 53 is the character code of '5', which the title prompt asks for; 23 and 66 also count
        // as fire.
        final boolean fire = keyCode == 53 || keyCode == 23 || keyCode == 66;
        // On the title only fire acts, and any other key is ignored.
        if (currentState == STATE_TITLE) {
            if (fire) {
                currentState = STATE_ROOM;
                // The room's timer starts again from 0.
                stateTimer = 0;
            }
            return;
        }
        // The target starts from the walker's current cell, so a key that is neither a direction
        // nor 48 leaves x and y unchanged, and nothing moves.
        int x = this.walker.gridX;
        int y = this.walker.gridY;
        // Each direction has a digit code ('4', '6', '2' and '8' as 52, 54, 50 and 56) and a
        // second code. Left and up decrease the cell; right and down increase it.
        if (keyCode == 52 || keyCode == 21) {
            --x;
        } else if (keyCode == 54 || keyCode == 22) {
            ++x;
        } else if (keyCode == 50 || keyCode == 19) {
            --y;
        } else if (keyCode == 56 || keyCode == 20) {
            ++y;
        } else if (keyCode == 48) {
            // 48 ('0') returns to the title; the walker keeps its cell and its path target.
            currentState = STATE_TITLE;
            return;
        }
        // A move counts only if the cell changed and lies within 0..11 by 0..15: at column 0, left
        // gives -1 and is dropped. Cells held by other entities are not checked here.
        if ((x != this.walker.gridX || y != this.walker.gridY) && x >= 0 && x < gridWidth && y >= 0 && y < gridHeight) {
            // Set before the path target, and nothing here clears it.
            followPlayer = true;
            // The target is one cell away, and MapEntity.updateAll moves the walker there on later
            // runs.
            this.walker.setPathTarget(x, y);
        }
    }

    private void paint(final CanvasPainter g) {
        // Stored before anything is painted, because the entities' render calls paint into this
        // static rather than into g.
        graphics = g;
        // The canvas size is read on every frame, so the layout follows the current view size.
        final int w = this.canvas.getWidth();
        final int h = this.canvas.getHeight();
        // Clears the whole canvas to the background colour first, in both states.
        g.setColor(colors[0]);
        g.fillRect(0, 0, w, h);
        if (currentState == STATE_TITLE) {
            g.setColor(colors[2]);
            // Both title lines are centred at half the width, 24 pixels apart.
            g.drawString(gameName(), w / 2, h / 2 - 24, 17);
            g.drawString("state 0: title, press 5", w / 2, h / 2, 17);
            return;
        }
        // Every entity in MapEntity's bucket order: the floor, then racks and people
        MapEntity.resetCursor();
        // Type -1 asks for every entity, and the loop ends when nextOfType returns null.
        for (MapEntity entity = MapEntity.nextOfType(-1); entity != null; entity = MapEntity.nextOfType(-1)) {
            entity.render();
        }
        // The text is drawn after the entities, so it sits on top of them.
        g.setColor(colors[2]);
        g.drawString(gameName(), w / 2, h - 48, 17);
        // Shows the walker's cell, which changes as MapEntity moves it along its path.
        g.drawString("state 1: room, walker at " + this.walker.gridX + "," + this.walker.gridY, w / 2, h - 24, 17);
    }

    /**
     * A random int from low up to but not including high.
     */
    static int randomInt(final int low, final int high) {
        // Results run from low to high - 1: randomInt(3, 7) gives 3, 4, 5 or 6. high must be above
        // low, because Random.nextInt throws IllegalArgumentException for a bound of 0 or less.
        return low + random.nextInt(high - low);
    }

    /**
     * Grows the box [left, top, right, bottom] in bounds to take in the box in other.
     */
    static void unionBounds(final int[] bounds, final int[] other) {
        // Takes the smaller left and top edges and the larger right and bottom edges: {0, 0, 10,
        // 10} with {5, -2, 20, 8} becomes {0, -2, 20, 10}. Only bounds changes.
        bounds[0] = Math.min(bounds[0], other[0]);
        bounds[1] = Math.min(bounds[1], other[1]);
        bounds[2] = Math.max(bounds[2], other[2]);
        bounds[3] = Math.max(bounds[3], other[3]);
    }

    /**
     * The row argument does not affect the result.
     */
    static int cellOriginX(final int cellX, final int cellY) {
        return cellX * cellWidth;
    }

    static int cellOriginY(final int cellX, final int cellY) {
        return cellY * cellHeight;
    }

    /**
     * The point an entity stands on in a cell: the middle of its bottom part.
     */
    static int cellToWorldX(final int cellX, final int cellY) {
        // Half a cell in: column 2 gives 64 + 16 = 80.
        return cellOriginX(cellX, cellY) + cellWidth / 2;
    }

    static int cellToWorldY(final int cellX, final int cellY) {
        // Three quarters of a cell down (24 * 3 / 4 = 18): row 2 gives 48 + 18 = 66.
        return cellOriginY(cellX, cellY) + cellHeight * 3 / 4;
    }

    static int worldToCellX(final int x, final int y) {
        // floorDiv rounds down for negatives too, so x = -1 gives column -1 rather than the 0 that
        // x / 32 would give, and points left of the room fail the grid bounds checks.
        return Math.floorDiv(x, cellWidth);
    }

    static int worldToCellY(final int x, final int y) {
        // y = 306 gives 12, and y = -5 gives -1.
        return Math.floorDiv(y, cellHeight);
    }

    /**
     * One bit per entity kind; the lost class's table of kinds is unknown.
     */
    static int getKindMask(final int kind) {
        // Only the low five bits of kind count, so kinds 5 and 37 share the mask 32 (1 << 5).
        return 1 << (kind & 31);
    }

    static int getCellFlags(final int cellX, final int cellY) {
        // Off-grid and empty cells give 0, so no mask ever matches them.
        if (cellX < 0 || cellX >= gridWidth || cellY < 0 || cellY >= gridHeight || cellEntities[cellY * gridWidth + cellX] == null) {
            return 0;
        }
        // The mask for the kind of whichever entity entered the cell last.
        return getKindMask(cellEntities[cellY * gridWidth + cellX].kind);
    }

    static boolean cellHasFlags(final int cellX, final int cellY, final int mask) {
        // True when any bit of mask is set, not only when all are; a mask of 0 never matches.
        return (getCellFlags(cellX, cellY) & mask) != 0;
    }

    /**
     * The entity becomes its cell's entity; a cell keeps the last one put in it.
     */
    static void addToGrid(final MapEntity entity) {
        // Off-grid positions are ignored without an error, and an entity already in the cell is
        // replaced.
        if (entity.gridX >= 0 && entity.gridX < gridWidth && entity.gridY >= 0 && entity.gridY < gridHeight) {
            cellEntities[entity.gridY * gridWidth + entity.gridX] = entity;
        }
    }

    /**
     * The entity has already taken its new cell when this is called, so its old cell is found by
     * looking.
     */
    static void removeFromGrid(final MapEntity entity) {
        // Scans all the slots and clears each one holding the entity, including its current cell
        // if addToGrid has already put it there, so the order of the two calls decides where the
        // entity ends up.
        for (int i = 0; i < cellEntities.length; ++i) {
            if (cellEntities[i] == entity) {
                cellEntities[i] = null;
            }
        }
    }

    /**
     * The camera's lower bound is 0 on both axes.
     */
    static int getMinCameraX() {
        return 0;
    }

    static int getMinCameraY() {
        return 0;
    }

    static int getMaxCameraX() {
        // The room's width of 384 minus the view: a 240-wide view gives 144, and a view wider than
        // the room gives a negative maximum.
        return gridWidth * cellWidth - screenWidth;
    }

    static int getMaxCameraY() {
        // The same for height: a 320-high view gives 384 - 320 = 64.
        return gridHeight * cellHeight - screenHeight;
    }

    /**
     * The stand-in's room is a rectangle, so the camera's range along one axis does not depend on
     * the other.
     */
    static int minCameraXForY(final int y) {
        // Ignores y.
        return getMinCameraX();
    }

    static int maxCameraXForY(final int y) {
        return getMaxCameraX();
    }

    static int cameraYForX(final int x) {
        // Ignores x and gives the largest camera y.
        return getMaxCameraY();
    }

    /**
     * The stand-in moves the camera at once; the lost class scrolled it over the given
     * milliseconds.
     */
    static void scrollCameraTo(final int millis, final int x, final int y) {
        // The millis argument is not read, and the camera takes the target on this call.
        cameraX = x;
        cameraY = y;
        // Also stored in GameState.viewParams[0][13], so whatever reads that entry sees the new x.
        GameState.viewParams[0][13] = x;
    }

    /**
     * True when the box [left, top, right, bottom] touches the view.
     */
    static boolean isBoundsVisible(final int[] bounds) {
        // The edges are inclusive: with cameraX 0 and a 240-wide view, a box whose left edge is
        // 240 still counts as visible.
        return bounds[0] <= cameraX + screenWidth && bounds[1] <= cameraY + screenHeight && bounds[2] >= cameraX && bounds[3] >= cameraY;
    }

    /**
     * True when a frame of the given size at x, y touches the view of a camera at cameraLeft,
     * cameraTop.
     */
    static boolean isInsideView(final int width, final int height, final int x, final int y, final int cameraLeft, final int cameraTop) {
        // The same inclusive test on a box built from x, y and the size: x 100 with width 20 spans
        // 100 to 120.
        return x <= cameraLeft + screenWidth && y <= cameraTop + screenHeight && x + width >= cameraLeft && y + height >= cameraTop;
    }

    /**
     * Places an animation at a point of the screen before it is drawn.
     */
    static void prepareAnimation(final GameState animation, final int x, final int y) {
        // Only the position is set; the animation is neither advanced nor drawn.
        animation.posX = x;
        animation.posY = y;
    }

    /**
     * The stand-in queues no commands.
     */
    static int getPendingCommand() {
        return -1;
    }

    /**
     * The lost table of entity types is unknown: no type is in a category.
     */
    static int getTypeCategory(final int typeId) {
        return -1;
    }

    static boolean isEntitySelected(final MapEntity entity) {
        // Both conditions must hold: a stored selectedEntity counts only while selectionActive is
        // true.
        return selectionActive && selectedEntity == entity;
    }

    // The lost rules of highlights, objectives, events and effects: nothing is highlighted and
    // nothing follows from these calls
    static boolean isEntityHighlighted(final MapEntity entity) {
        return false;
    }

    static boolean isSpecialHighlighted() {
        return false;
    }

    static boolean isSpecialSelected() {
        return false;
    }

    static void registerEntity(final MapEntity entity) {
    }

    static void completeObjective(final int index) {
    }

    static void notifyEvent(final int event) {
    }

    static void playFrameEffect(final GameSprite sheet, final int frame, final int x, final int y) {
    }

    static void remapAnimation(final GameSprite sheet, final int anim, final int fromPalette, final int toPalette) {
    }

    // Statics restored by GloftFIEF's reset list, one a line
    static boolean gameStarted;
    static boolean gamePaused;
    /**
     * Starts as STATE_TITLE from the constructor; keyPressed switches it and paint reads it.
     */
    static int currentState;
    static int previousState;
    static int nextState;
    static int pendingState;
    /**
     * keyPressed resets it when the room opens, and each run adds frameDelta to it.
     */
    static int stateTimer;
    static int stateFrame;
    static String msg;
    static boolean firstFrame;
    static boolean needsRepaint;
    static StringBuffer textBuffer;
    static boolean soundEnabled;
    static boolean vibrationEnabled;
    static StringBuffer numberBuffer;
    static int keyPressed;
    static int keyReleased;
    static int keyHeld;
    /**
     * The code of the most recent key, set at the start of keyPressed.
     */
    static int lastKey;
    static int keyRepeat;
    static int keyTimer;
    static int keyState;
    static int pointerX;
    static int pointerY;
    static boolean pointerDown;
    static int dragStartX;
    static int dragStartY;
    static int dragEndX;
    static int dragEndY;
    static int dragDistance;
    static int dragTime;
    static Object screenImage;
    static Object screenGraphics;
    static Object backBuffer;
    static Object backGraphics;
    static Object fontSprite;
    static Object smallFontSprite;
    static Object interfaceSprite;
    static Object buttonSprite;
    static Object textData;
    static boolean textLoaded;
    static boolean resourcesLoaded;
    static int loadingStep;
    static Object loadingImage;
    static boolean loadingDone;
    static boolean loadingFailed;
    static Object stringTable;
    static int menuIndex;
    static int menuOffset;
    static int menuHighlight;
    static Object menuItems;
    static int[] softKeys;
    static int menuCount;
    static boolean menuOpen;
    static int selectedMenu;
    static int selectedOption;
    static int optionCount;
    static boolean[] optionEnabled;
    static boolean[] optionVisible;
    static int[] optionValues;
    static int scrollOffset;
    static int scrollTarget;
    static int scrollSpeed;
    /**
     * Increased once per run.
     */
    static int frameCounter;
    static int animFrame;
    static int animTimer;
    static int popupType;
    static boolean popupVisible;
    static Object popupText;
    static Object popupLines;
    static Object dialogText;
    static Object dialogLines;
    static boolean dialogOpen;
    static int dialogSelection;
    static int dialogTimer;
    static int dialogWidth;
    static int dialogHeight;
    static boolean confirmPending;
    static boolean confirmResult;
    static boolean musicEnabled;
    static int volumeLevel;
    static boolean musicPlaying;
    static int currentMusic;
    static int pendingMusic;
    static int currentSound;
    static Object soundPlayers;
    static boolean languageChosen;
    static int languageIndex;
    static boolean tutorialShown;
    static boolean tutorialActive;
    static boolean hintShown;
    static boolean helpShown;
    static boolean aboutShown;
    static boolean creditsShown;
    static int creditsOffset;
    static int helpPage;
    static int helpPageCount;
    static int textScroll;
    static int textLineCount;
    static int textLineHeight;
    static int textAreaWidth;
    static int textAreaHeight;
    static int textSpeed;
    static int gameSpeed;
    static Object saveData;
    static boolean saveExists;
    static int frameDelay;
    static boolean fastMode;
    static Object recordStore;
    static int recordSize;
    static Object recordBuffer;
    static int recordOffset;
    static Object settingsData;
    static int playerMoney;
    static int playerFame;
    static int playerLevel;
    static int playerExperience;
    static boolean levelUp;
    static int dayCount;
    static int weekCount;
    static int timeOfDay;
    static int dayTimer;
    static int dayProgress;
    static boolean dayEnded;
    static boolean weekEnded;
    static boolean seasonEnded;
    static int seasonIndex;
    static int careerStage;
    static int careerGoal;
    static int goalProgress;
    static int goalTarget;
    static int rewardMoney;
    static int rewardFame;
    static int bonusPoints;
    static int comboCount;
    static int lastCombo;
    static int maxCombo;
    static short[][] clothingLayers;
    static short[][] clothingColors;
    static Object modelData;
    static Object modelFrames;
    static int[] layerCounts;
    static int[] layerOffsets;
    static int[] layerSelections;
    static short[][] clothingFlags;
    static int selectedTop;
    static int selectedBottom;
    static int selectedShoes;
    static int selectedHair;
    static int selectedAccessory;
    static int selectedMakeup;
    static int selectedBag;
    static int previewItem;
    static int previewColor;
    static int previewCategory;
    static int categoryScroll;
    static int itemScroll;
    static boolean wardrobeChanged;
    static Outfit currentOutfit;
    static Object outfitCache;
    static int outfitCount;
    static boolean outfitSaved;
    static int[] fontSizes;
    static boolean shopOpen;
    static boolean shopLoaded;
    static boolean itemBought;
    static boolean itemSold;
    static int shopCategory;
    static int shopItem;
    static int shopPanelY;
    static Object shopItems;
    static boolean priceVisible;
    static boolean discountActive;
    static int shopColumns;
    static int shopItemHeight;
    static int shopScroll;
    static int shopRows;
    static int shopPage;
    static int shopPageSize;
    static int shopCursorX;
    static int shopCursorY;
    static int[] shopPrices;
    static short[][] shopInventory;
    static Object shopIcons;
    static Object shopIconImages;
    static int showStage;
    static int showModel;
    static int showJudge;
    static int showTheme;
    static int showMusic;
    static int showLight;
    static int showPose;
    static int showWalk;
    static int showTurn;
    static int showScore;
    static int showRank;
    static int showResult;
    static int showRival;
    static int showWinner;
    static int showPrize;
    static int showTimer;
    static int judgeIndex;
    static int judgeComment;
    static int judgeMood;
    static boolean showStarted;
    static boolean showAllowed;
    static boolean judgingEnabled;
    static int applause;
    static int[][] scoreTable;
    static int[] scoreTotals;
    static short[] walkPath;
    static int walkStep;
    static int walkPosition;
    static int runwayLength;
    static boolean walkFinished;
    static boolean poseFinished;
    /**
     * Set by scrollCameraTo and read by isBoundsVisible as the view's left edge.
     */
    static int cameraX;
    /**
     * The view's top edge, set and read in the same way.
     */
    static int cameraY;
    static int cameraZoom;
    static int flashCount;
    static int flashTimer;
    static int crowdReaction;
    static int crowdLevel;
    static boolean crowdCheering;
    static Object crowdSprites;
    static int crowdFrame;
    static int crowdCount;
    static Object backgroundImage;
    static int backgroundIndex;
    static int[] backgroundOffsets;
    static Object backgroundLayers;
    static int backgroundScroll;
    static Object effectSprites;
    static Object effectFrames;
    static Object effectImage;
    static int effectType;
    static int effectTimer;
    static int effectTarget;
    static Object particleData;
    static Object particleX;
    static Object particleY;
    static boolean particlesActive;
    static int particleCount;
    static int[] colorPalette;
    static Object colorNames;
    static Object colorValues;
    static Object colorIndices;
    static int colorSelection;
    static Object paletteImage;
    static Object paletteColors;
    static Object paletteShades;
    static Object paletteTones;
    static int dyeTarget;
    static boolean dyeApplied;
    static boolean dyePreview;
    static int[] unlockedItems;
    static int[] newItems;
    static int unlockCount;
    static int unlockDelay;
    static int listItemHeight;
    static int listScroll;
    static int listSelection;
    static int listSize;
    static Object listEntries;
    static String inputText;
    static boolean inputAllowed;
    static long inputTime;
    static boolean cursorVisible;
    static boolean inputDone;
    static String playerName;
    static String brandName;
    static int nameLength;
    static int nameCursor;
    static int nameCharIndex;
    static long startTime;
    static long elapsedTime;
    static long pauseTime;
    static int fps;
    /**
     * The time of the previous run in milliseconds; 0 means there has been none yet, which makes
     * the next delta 0.
     */
    static long lastFrameTime;
    static int targetFps;
    static boolean interrupted;
    static boolean resumed;
    static Object nextScreen;
    static int transitionType;
    static int transitionTimer;
    static Object transitionImage;
    static Object transitionMask;
    static int transitionTarget;
    static boolean transitionActive;
    static int fadeLevel;
    static int fadeSpeed;
    static int fadeColor;
    static boolean fadeIn;
    static Object characterSprite;
    static Object characterImage;
    static Object characterPalette;
    static Object characterData;
    static boolean characterLoaded;
    static boolean characterVisible;
    static int characterPose;
    static Object npcSprites;
    static int npcCount;
    static Object npcData;
    static Object npcNames;
    static int npcIndex;
    static Object dialogueData;
    static int dialogueWidth;
    static Object dialogueLines;
    static Object dialogueSpeakers;
    static Object dialogueFaces;
    static byte[] eventFlags;
    static Object eventData;
    static Object eventQueue;
    static boolean eventRunning;
    static int eventIndex;
    static int eventTimer;
    static boolean missionActive;
    static int missionIndex;
    static int missionTimer;
    static boolean missionComplete;
    static int missionScore;
    static int missionTarget;
    static int missionReward;
    static int missionStep;
    static int missionCount;
    static int missionBonus;
    static int contractIndex;
    static int contractCount;
    static int contractFee;
    static int contractTimer;
    static boolean contractSigned;
    static boolean contractOffered;
    static boolean contractRefused;
    static boolean contractExpired;
    static int agencyLevel;
    static int agencyMoney;
    static int agencyStaff;
    static Object agencyNames;
    static Object agencyData;
    static Object agencyLogos;
    static int logoSize;
    static Object magazineData;
    static Object magazineCovers;
    static Object magazineTitles;
    static Object magazineImages;
    static Object photoData;
    static Object photoImages;
    static Object photoFrames;
    static Object photoFilters;
    static int photoIndex;
    static int photoCount;
    static int photoZoom;
    static int photoShots;
    static boolean photoTaken;
    static int firstCharCode;
    static int lastCharCode;
    static int charCodeCount;
    static int charTimer;
    static Object glyphWidths;
    static Object glyphOffsets;
    static int glyphCount;
    static boolean textCentered;
    static boolean textWrapped;
    static boolean textBold;
    static boolean textShadow;
    static int textColor;
    static Object titleImage;
    static Object logoImage;
    static Object splashImage;
    static Object arrowImage;
    static Object cursorImage;
    static int splashTimer;
    static int logoTimer;
    static int titleTimer;
    static int titleFrame;
    static int arrowFrame;
    static int cursorFrame;
    static int blinkTimer;
    static int blinkState;
    static int pulseTimer;
    static int pulseScale;
    static boolean pulseActive;
    static int shakeTimer;
    static int shakeOffset;
    static int shakeStrength;
    static Object achievementData;
    static boolean achievementUnlocked;
    static int achievementIndex;
    static int achievementTimer;
    static Object achievementNames;
    static boolean trophyShown;
    static int trophyIndex;
    static int trophyTimer;
    static int trophyX;
    static int trophyY;
    static int statStyle;
    static int statGrace;
    static int statCharm;
    static int statTrend;
    static int statBeauty;
    static int statTalent;
    static int statPoints;
    static int statBonus;
    static int statTotal;
    static Object statIcons;
    static Object statBars;
    static boolean statsChanged;
    static int trainingType;
    static int trainingSessions;
    static int trainingTimer;
    static boolean trainingActive;
    static boolean trainingDone;
    static Object trainingImage;
    static boolean miniGameActive;
    static boolean miniGameWon;
    static long miniGameStart;
    static long miniGameEnd;
    static int miniGameScore;
    static int miniGameLevel;
    static int miniGameLives;
    static long miniGameTime;
    static int miniGameTarget;
    static int miniGameStep;
    static int miniGameCombo;
    static Object miniGameImage;
    static Object miniGameSprite;
    static boolean rhythmActive;
    static int rhythmBeat;
    static int rhythmTempo;
    static int rhythmHits;
    static int rhythmMisses;
    static Object rhythmNotes;
    static boolean rhythmPerfect;
    static int rhythmTimer;
    static int noteIndex;
    static int noteCount;
    static int noteSpeed;
    static int noteY;
    static int noteLane;
    static int noteTimer;
    static int hitPerfect;
    static int hitGreat;
    static int hitGood;
    static int hitBad;
    static int hitMiss;
    static int hitStreak;
    static int gaugeLevel;
    static int gaugeMax;
    static int gaugeTimer;
    static int gaugeSpeed;
    static int gaugeTarget;
    static boolean gaugeFull;
    static boolean gaugeEmpty;
    static Object gaugeImage;
    static int puzzleRow;
    static int puzzleColumn;
    static int puzzleMoves;
    static int puzzleTimer;
    static int puzzleScore;
    static int puzzleLevel;
    static int puzzleSize;
    static int puzzleSelection;
    static int puzzlePieces;
    static int puzzleProgress;
    static int puzzleHints;
    static boolean puzzleActive;
    static boolean puzzleComplete;
    static long puzzleStartTime;
    static long puzzleBestTime;
    static long puzzleElapsed;
    static int quizQuestion;
    static int quizAnswer;
    static int quizScore;
    static int quizTimer;
    static int quizChoice;
    static int quizCount;
    static int quizCorrect;
    static int quizWrong;
    static int quizStreak;
    static int quizBonus;
    static int quizLevel;
    static int quizTopic;
    static int quizRound;
    static int quizTotal;
    static boolean quizAvailable;
    static boolean quizFinished;
    static Object quizImage;
    static Object quizQuestions;
    static boolean galleryOpen;
    static int galleryIndex;
    static int galleryCount;
    static int galleryScroll;
    static Object galleryImages;
    static Object galleryTitles;
    static Object galleryDates;
    static Object galleryScores;
    static Object galleryThumbnails;
    static Object galleryFrames;
    static Object galleryBackground;
    static Object galleryBorder;
    static int albumPage;
    static int albumCount;
    static Object albumData;
    static Object albumNames;
    static int[][] roomItems;
    static MapEntity[] roomEntities;
    static EntityInfo[] roomInfos;
    static int[][] roomItemX;
    static int[][] roomItemY;
    static int[][] roomItemTypes;
    static int[][] roomItemStates;
    static int[][] roomItemTimers;
    static int[] roomItemCounts;
    static boolean roomVisible;
    static int roomIndex;
    static int roomScroll;
    static boolean roomChanged;
    static boolean roomLocked;
    static boolean roomDecorated;
    static int[][] roomItemColors;
    static MapEntity[][] roomEntityGrid;
    static boolean[][] roomItemVisible;
    static long[] roomTimestamps;
    static int[] roomLevels;
    static int[] roomPrices;
    static boolean roomSelected;
    static boolean roomBought;
    static boolean roomUpgraded;
    static boolean roomFurnished;
    static boolean roomCleaned;
    static boolean roomRented;
    static boolean roomShared;
    static boolean roomRewarded;
    static int[][] roomItemRotations;
    static int[][] roomItemLayers;
    static int furnitureIndex;
    static int furnitureCount;
    static long[] bonusTimes;
    static boolean[] bonusActive;
    static Object bonusImages;
    static int bonusIndex;
    static boolean bonusCollected;
    static int giftIndex;
    static int giftCount;
    static int giftTimer;
    static boolean giftReceived;
    static int energyMax;
    static int energyCost;
    static int energy;
    static int energyTimer;
    static int energyRegen;
    static boolean energyLow;
    static int moodLevel;
    static int moodTimer;
    static int moodChange;
    static int moodStages;
    static Outfit[] savedOutfits;
    static Object outfitNames;
    static Object outfitScores;
    static Object outfitImages;
    static int outfitSelection;
    static int outfitScroll;
    static int outfitPage;
    static int[] outfitSlots;
    static int collectionIndex;
    static int collectionCount;
    static int collectionProgress;
    static int collectionReward;
    static int collectionTimer;
    static int collectionSize;
    static int collectionPage;
    static Object collectionData;
    static Object collectionItems;
    static Object collectionImage;
    static int designIndex;
    static boolean designMode;
    static boolean designSaved;
    static int designColor;
    static int designPattern;
    static int designShape;
    static int designCount;
    static int designScore;
    static int designTimer;
    static boolean designApproved;
    static Object designData;
    static Object designNames;
    static int fabricIndex;
    static int fabricSelection;
    static Object fabricImage;
    static Object patternImage;
    static Object shapeImage;
    static Object sketchImage;
    static Object mannequinImage;
    static Object sewingImage;
    static Object stitchImage;
    static Object labelImage;
    static int sewingProgress;
    static Object sewingSteps;
    static int sewingTimer;
    static int currencyIndex;
    static String currencyName;
    static String priceText;
    static boolean purchasePending;
    static boolean purchaseDone;
    static int purchaseItem;
    static boolean purchaseFailed;
    static boolean purchaseAllowed;
    static int purchaseType;
    static int purchaseResult;
    static String purchaseMessage;
    static int purchaseState;
    static int purchaseTimer;
    static boolean purchaseConfirmed;
    static int purchaseAmount;
    static Object purchaseOptions;
    static Object purchaseLabels;
    static boolean onlineEnabled;
    static int onlineState;
    static Object onlineData;
    static int onlineTimer;
    static boolean onlineConnected;
    static int onlineRetries;
    static int rankingIndex;
    static int rankingCount;
    static int rankingScroll;
    static Object rankingNames;
    static Object rankingScores;
    static int rankingPosition;
    static Object rankingImages;
    static Object rankingIcons;
    static int newsIndex;
    static Object newsTitles;
    static Object newsTexts;
    static Object newsImages;
    static int newsCount;
    static int[] newsFlags;
    static Object newsData;
    static int friendIndex;
    static boolean friendAdded;
    static int friendCount;
    static boolean friendOnline;
    static int friendScroll;
    static Object friendNames;
    static int messageIndex;
    static int messageCount;
    static boolean messageUnread;
    static int messageScroll;
    static int messageTimer;
    static Object messageTexts;
    static Object messageSenders;
    static int calendarDay;
    static Object calendarEvents;
    static Object calendarImages;
    static int calendarMonth;
    static int calendarYear;
    static Object scheduleData;
    static Object scheduleNames;
    static Object scheduleTimes;
    static int scheduleIndex;
    static int scheduleCount;
    static int scheduleSlotHeight;
    static int scheduleScroll;
    static int travelIndex;
    static int travelTimer;
    static boolean travelling;
    static boolean travelArrived;
    static int destination;
    static int travelCost;
    static int[] travelDurations;
    static int cityIndex;
    static int cityCount;
    static int cityScroll;
    static int cityReputation;
    static boolean cityAvailable;
    static int cityEvent;
    static Object cityNames;
    static Object cityImages;
    static boolean cityUnlocked;
    static boolean cityVisited;
    static boolean cityCompleted;
    static boolean cityRewarded;
    static char separatorChar;
    static Object keyboardLayout;
    static int keyboardRow;
    static int keyboardColumn;
    static boolean keyboardOpen;
    static boolean keyboardShift;
    static boolean keyboardDone;
    static int keyboardTimer;
    static Object keyboardKeys;
    static Object keyboardImage;
    static boolean endingReached;
    static boolean endingShown;
    static int endingIndex;
    static int endingTimer;
    static int endingScroll;
    static int finalScore;
    static int finalRank;
    static int finalMoney;
    static int finalFame;
    static Object endingImage;
    static int highScoreIndex;
    static boolean highScoreSet;
    static Object highScores;
    static int difficulty;
    static int gameMode;
    static int gameSlot;
    static int gameProgress;
    static int gameChapter;
    static int gameEpisode;
    static Object gameStrings;
    static int loadProgress;
    static int loadTotal;
    static long loadStartTime;
    static int loadStage;
    static int loadIncrement;
}
