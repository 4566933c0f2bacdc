package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    static Actor player;
    public static short[][] frameTable;
    public static short[][] animTable;
    static int lineMajorStep;
    static int lineMinorStep;
    /**
     * Four entries of four ints each. Only the first collisionCount entries are read, and the
     * first two ints of an entry are pixel coordinates.
     */
    static int linePos;
    static int lineError;
    static int lineStepsLeft;
    public static int[][] frameData;
    static int lineErrorInc;
    static int lineErrorDec;
    public static int lastOffsetX;
    public static int lastOffsetY;
    public static int collisionCount;
    static int slideX;
    static int slideY;
    static int contactX;
    static int contactY;
    public static int x;
    static int[] cornerScratch = new int[4];
    static int[] edgeScratch = new int[9];
    public static int globalCounter = 0;
    private static int[] cornerHits = new int[4];
    public static int flagBits = 0;
    public static boolean cheatEnabled = false;
    public static boolean inTransition = false;
    public static int activeCount = 0;
    static int probeDistance = GameLoop.toFixed(40);
    static int projMin = 0;
    static int projMax = 0;
    public static int[] contactPoints = new int[16];
    static int[] pushVector = {0, 0};
    /**
     * Read by checkBlocked as first column, first row, column count and row count, in 16-pixel
     * tiles.
     */
    static int[] tileRect = new int[4];
    // Obstacle rectangles as (left, top, right, bottom) groups; -1 marks an unused slot
    private static int[] obstacleRects = new int[128];
    private int lastX;
    private int lastHeading;
    private Actor attacker;
    public SoundPlayer animator;
    public int animIndex;
    public int animFrame;
    public int posX;
    public int posY;
    public int depth;
    boolean dying;
    int controlMode;
    int collisionHeading;
    private boolean collided;
    private int savedX;
    private int savedY;
    private int originDepth;
    public int moveMode;
    /**
     * Four (x, y) corner pairs in pixels, compared against the layer size in checkBlocked.
     */
    private int[] corners;
    int targetX;
    private int[] edgeNormals;
    int targetY;
    private int lastY;
    int speed = 0;
    int tickCount = 0;
    int flags = 0;
    /**
     * Index 0 selects collision handling; see checkBlocked. Index 1 is a direction that
     * checkBlocked keeps in 0..15.
     */
    final byte[] stateBytes = new byte[19];
    int heading = 0;
    public int y = -1;
    int statIndex = 3;
    private int savedDepth = -1;
    public int pendingAction = -1;
    private int probeDepth = 8;
    private boolean blocked = false;
    private int pushX = 0;
    private int pushY = 0;

    // Tests the actor's corners against the map and, for vehicles, resolves overlaps with map obstacles.
    private static boolean checkBlocked(Actor actor, boolean resolve) {
        int depth = actor.depth;
        pushVector[0] = 0;
        pushVector[1] = 0;
        actor.blocked = false;
        for (int i = 0; i < 4; i++) {
            cornerHits[i] = 0;
        }
        int corner = 0;
        while (corner < 4) {
            int cornerX = actor.corners[corner << 1];
            int cornerY = actor.corners[(corner << 1) + 1];
            // A corner is free only if the map does not block it and it lies inside the layer.
            // Dying actors use isBlocked, and others use isBlockedAt with originDepth.
            if ((!actor.dying || !GameWorld.isBlocked(cornerX, cornerY, depth, actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3 ? 2 : 3))
                    && (actor.dying || !GameWorld.isBlockedAt(cornerX, cornerY, depth, actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3 ? 2 : 3, actor.originDepth)) && cornerX >= 0
                    && cornerY >= 0 && cornerX < TileMap.getLayerWidth() && cornerY < TileMap.getLayerHeight()) {
                corner++;
                continue;
            }
            // A blocked corner hit by the player's tryAttack returns false at once. The position
            // is left untouched and no further corners are tested.
            if (actor == GameWorld.player && actor.tryAttack(GameLoop.toFixed(cornerX), GameLoop.toFixed(cornerY))) {
                GameWorld.setGameState((byte) 5, (byte) 1);
                return false;
            }
            if (actor == GameWorld.player && actor.hitTestZone(GameLoop.toFixed(cornerX), GameLoop.toFixed(cornerY))) {
                if (GameWorld.playerTeam != -1) {
                    GameWorld.needRedraw = true;
                    GameWorld.pageOffset = 30;
                    GameWorld.showMessage(30);
                } else {
                    GameWorld.needRedraw = true;
                    GameWorld.pageOffset = 31;
                    GameWorld.showMessage(31);
                }
            }
            if (actor.stateBytes[0] == 4 && resolve) {
                actor.attacker = actor;
                actor.flags |= 0x200000;
            }
            // Actors other than kinds 2 and 3 stop at the first blocked corner. With resolve they
            // are put back to the saved position and depth.
            if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
                actor.blocked = true;
                if (resolve) {
                    actor.posX = actor.savedX;
                    actor.posY = actor.savedY;
                    actor.depth = actor.savedDepth;
                }
                return true;
            }
            // Kinds 2 and 3 stop testing corners at the first blocked one. They run the rectangle
            // resolution whether or not any corner was blocked.
            break;
        }
        boolean result;
        if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
            result = actor.blocked | checkObjectCollision(actor);
        } else {
            boolean wasBlocked = actor.blocked;
            boolean hit;
            resolution: {
                // moveMode 1 skips obstacle resolution, and the object collision check with it.
                if (actor.moveMode == 1) {
                    hit = false;
                } else {
                    boolean ignoresBridges = actor.ignoresBridges();
                    int cellWidth = TileMap.layerSizes[0][2];
                    int cellHeight = TileMap.layerSizes[0][3];
                    int rowTiles = TileMap.layerSizes[0][2] * TileMap.mapCols;
                    int totalTiles = rowTiles * (TileMap.layerSizes[0][3] * TileMap.mapRows);
                    // Start values for the bounding box search. Any real corner coordinate
                    // replaces them.
                    int minY = 268435455;
                    int maxY = 0;
                    updateCorners(actor);
                    updateEdgeNormals(actor);
                    int maxX = 0;
                    int minX = 268435455;
                    for (int i = 0; i < 4; i++) {
                        if (minX > actor.corners[i << 1]) {
                            minX = actor.corners[i << 1];
                        }
                        if (minY > actor.corners[(i << 1) + 1]) {
                            minY = actor.corners[(i << 1) + 1];
                        }
                        if (maxX < actor.corners[i << 1]) {
                            maxX = actor.corners[i << 1];
                        }
                        if (maxY < actor.corners[(i << 1) + 1]) {
                            maxY = actor.corners[(i << 1) + 1];
                        }
                    }
                    // The box grows by one 16-pixel tile on each side, so tiles just outside the
                    // corners are scanned too.
                    minX -= 16;
                    minY -= 16;
                    maxX += 16;
                    maxY += 16;
                    GameWorld.toTileRect(minX, minY, maxX, maxY, tileRect);
                    for (int i = 0; i < Actor.obstacleRects.length; i++) {
                        Actor.obstacleRects[i] = -1;
                    }
                    // The four map borders
                    Actor.obstacleRects[0] = -48;
                    Actor.obstacleRects[1] = 0;
                    Actor.obstacleRects[2] = 0;
                    Actor.obstacleRects[3] = TileMap.getLayerHeight();
                    Actor.obstacleRects[4] = 0;
                    Actor.obstacleRects[5] = -48;
                    Actor.obstacleRects[6] = TileMap.getLayerWidth();
                    Actor.obstacleRects[7] = 0;
                    Actor.obstacleRects[8] = TileMap.getLayerWidth() - 1;
                    Actor.obstacleRects[9] = 0;
                    Actor.obstacleRects[10] = TileMap.getLayerWidth() + 48;
                    Actor.obstacleRects[11] = TileMap.getLayerHeight();
                    Actor.obstacleRects[12] = 0;
                    Actor.obstacleRects[13] = TileMap.getLayerHeight() - 1;
                    Actor.obstacleRects[14] = TileMap.getLayerWidth();
                    Actor.obstacleRects[15] = TileMap.getLayerHeight() + 48;
                    int rectEnd = 16;
                    int maxStep = 1;
                    if (actor.controlMode == 1 || actor.dying || actor.moveMode == 1) {
                        maxStep = 2;
                    }
                    // Collect horizontal runs of tiles too high or low to cross
                    for (int row = 0; row < tileRect[3]; row++) {
                        int tileIndex = (tileRect[1] + row) * rowTiles + tileRect[0];
                        int runBottom = 0;
                        int runLeft = -1;
                        int runTop = -1;
                        int runRight = 0;
                        for (int col = 0; col < tileRect[2] && tileIndex < totalTiles; col++, tileIndex++) {
                            int tileX = tileRect[0] + col << 4;
                            int tileY = tileRect[1] + row << 4;
                            int cellX = (tileRect[0] + col) / cellWidth;
                            int cellY = (tileRect[1] + row) / cellHeight;
                            // Tiles outside cellMap are skipped without closing the current run.
                            if (TileMap.mapCols * cellY + cellX >= 0 && cellX + cellY * TileMap.mapCols < TileMap.cellMap.length) {
                                int tileFlags = GameWorld.getTileFlag(tileIndex) & 0xff;
                                // Heights are the flag bits outside 0xe0. A tile blocks when its
                                // height differs from the actor's depth by more than maxStep. For
                                // example, depth 5 against height 7 blocks at step 1 but passes at
                                // step 2.
                                if (GameLoop.absValue((tileFlags & ~0xe0) - actor.depth) > maxStep && ((tileFlags & 0x40) == 0 || !ignoresBridges)) {
                                    if (runLeft == -1) {
                                        runTop = tileY;
                                        runLeft = tileX;
                                    }
                                    if (runRight < tileX + 16) {
                                        runRight = tileX + 16;
                                    }
                                    if (runBottom < tileY + 16) {
                                        runBottom = tileY + 16;
                                    }
                                } else if (runLeft != -1) {
                                    Actor.obstacleRects[rectEnd] = runLeft;
                                    Actor.obstacleRects[rectEnd + 1] = runTop;
                                    Actor.obstacleRects[rectEnd + 2] = runRight;
                                    Actor.obstacleRects[rectEnd + 3] = runBottom;
                                    rectEnd += 4;
                                    runTop = -1;
                                    runBottom = 0;
                                    runRight = 0;
                                    runLeft = -1;
                                }
                            }
                        }
                        if (runLeft != -1) {
                            Actor.obstacleRects[rectEnd] = runLeft;
                            Actor.obstacleRects[rectEnd + 1] = runTop;
                            Actor.obstacleRects[rectEnd + 2] = runRight;
                            Actor.obstacleRects[rectEnd + 3] = runBottom;
                            rectEnd += 4;
                        }
                    }
                    // Merge vertically adjacent runs with the same horizontal extent
                    for (int outer = 0; outer < rectEnd; outer += 4) {
                        if (Actor.obstacleRects[outer] != -1) {
                            for (int inner = 0; inner < rectEnd; inner += 4) {
                                if (inner != outer && Actor.obstacleRects[inner] != -1 && Actor.obstacleRects[inner] == Actor.obstacleRects[outer]
                                        && Actor.obstacleRects[outer + 2] == Actor.obstacleRects[inner + 2]) {
                                    if (Actor.obstacleRects[outer + 3] == Actor.obstacleRects[inner + 1]) {
                                        Actor.obstacleRects[outer + 3] = Actor.obstacleRects[inner + 3];
                                        Actor.obstacleRects[inner] = -1;
                                        // A merged rectangle may now touch another run, so the
                                        // scan starts over instead of continuing from the current
                                        // position.
                                        outer = 0;
                                        break;
                                    }
                                    if (Actor.obstacleRects[inner + 3] == Actor.obstacleRects[outer + 1]) {
                                        Actor.obstacleRects[inner + 3] = Actor.obstacleRects[outer + 3];
                                        Actor.obstacleRects[outer] = -1;
                                        outer = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    int rectLeft = tileRect[0] << 4;
                    int rectTop = tileRect[1] << 4;
                    int rectRight = rectLeft + (tileRect[2] << 4);
                    int rectBottom = rectTop + (tileRect[3] << 4);
                    // Extend rectangles that touch the scanned area's edge
                    for (int r = 0; r < rectEnd; r += 4) {
                        if (Actor.obstacleRects[r] != -1) {
                            if (Actor.obstacleRects[r] == rectLeft) {
                                Actor.obstacleRects[r] -= 48;
                            }
                            if (Actor.obstacleRects[r + 1] == rectTop) {
                                Actor.obstacleRects[r + 1] -= 48;
                            }
                            if (Actor.obstacleRects[r + 2] == rectRight) {
                                Actor.obstacleRects[r + 2] += 48;
                            }
                            if (Actor.obstacleRects[r + 3] == rectBottom) {
                                Actor.obstacleRects[r + 3] += 48;
                            }
                        }
                    }
                    collisionCount = 0;
                    hit = false;
                    for (int r = 0; r < rectEnd; r += 4) {
                        if (Actor.obstacleRects[r] != -1) {
                            int left = Actor.obstacleRects[r];
                            int top = Actor.obstacleRects[r + 1];
                            int right = Actor.obstacleRects[r + 2];
                            int bottom = Actor.obstacleRects[r + 3];
                            GameWorld.rectCorners[0] = left;
                            GameWorld.rectCorners[1] = top;
                            GameWorld.rectCorners[2] = right;
                            GameWorld.rectCorners[3] = top;
                            GameWorld.rectCorners[4] = right;
                            GameWorld.rectCorners[5] = bottom;
                            GameWorld.rectCorners[6] = left;
                            GameWorld.rectCorners[7] = bottom;
                            for (int p = 0; p < GameWorld.rectCorners.length; p += 2) {
                                if (p + 2 < GameWorld.rectCorners.length) {
                                    GameWorld.rectEdges[p] = GameWorld.rectCorners[p + 2] - GameWorld.rectCorners[p];
                                    GameWorld.rectEdges[p + 1] = GameWorld.rectCorners[p + 3] - GameWorld.rectCorners[p + 1];
                                } else {
                                    GameWorld.rectEdges[p] = GameWorld.rectCorners[0] - GameWorld.rectCorners[p];
                                    GameWorld.rectEdges[p + 1] = GameWorld.rectCorners[1] - GameWorld.rectCorners[p + 1];
                                }
                            }
                            // Centre in fixed point, using integer halving. For example, left 16
                            // and right 48 give 32.
                            int centerX = GameLoop.toFixed((right - left) / 2 + left);
                            int centerY = GameLoop.toFixed((bottom - top) / 2 + top);
                            actor.blocked = true;
                            int[] push = {0, 0};
                            int[] edge = {0, 0};
                            int[] axis = {0, 0};
                            int minDepth = 268435455;
                            int axisIndex = 0;
                            boolean overlapping;
                            // Separating axis test over the actor's and the rectangle's edge normals
                            while (true) {
                                // An overlap on all eight axes means the shapes intersect. A
                                // single separating axis is enough to clear this rectangle.
                                if (axisIndex >= 8) {
                                    recordOverlap(actor.corners, GameWorld.rectCorners);
                                    overlapping = true;
                                    break;
                                }
                                if (axisIndex < 4) {
                                    edge[0] = actor.edgeNormals[axisIndex << 1];
                                    edge[1] = actor.edgeNormals[(axisIndex << 1) + 1];
                                } else {
                                    edge[0] = GameWorld.rectEdges[axisIndex - 4 << 1];
                                    edge[1] = GameWorld.rectEdges[(axisIndex - 4 << 1) + 1];
                                }
                                axis[0] = GameLoop.toFixed(-edge[1]);
                                axis[1] = GameLoop.toFixed(edge[0]);
                                // A zero-length edge gives no axis. It keeps the current minimum
                                // and cannot separate the shapes.
                                int axisLength = GameLoop.vectorLength(axis[0], axis[1]);
                                int depthAbs;
                                if (axisLength != 0) {
                                    axis[0] = GameLoop.fixedDiv(axis[0], axisLength);
                                    axis[1] = GameLoop.fixedDiv(axis[1], axisLength);
                                    projectOntoAxis(axis, actor);
                                    int actorMin = Actor.projMin;
                                    int actorMax = Actor.projMax;
                                    int axisX = axis[0];
                                    int axisY = axis[1];
                                    Actor.projMax = Actor.projMin = GameLoop.dot(axisX, axisY, GameLoop.toFixed(GameWorld.rectCorners[0]), GameLoop.toFixed(GameWorld.rectCorners[1]));
                                    for (int p = 0; p < GameWorld.rectCorners.length; p += 2) {
                                        int projection = GameLoop.dot(GameLoop.toFixed(GameWorld.rectCorners[p]), GameLoop.toFixed(GameWorld.rectCorners[p + 1]), axisX, axisY);
                                        if (projection < Actor.projMin) {
                                            Actor.projMin = projection;
                                        } else if (projection > Actor.projMax) {
                                            Actor.projMax = projection;
                                        }
                                    }
                                    int overlap = intervalOverlap(actorMin, actorMax, Actor.projMin, Actor.projMax);
                                    // intervalOverlap reports a gap as a positive value. Zero or
                                    // negative counts as penetration, and its absolute value is
                                    // the depth.
                                    if (overlap > 0) {
                                        actor.blocked = false;
                                        overlapping = false;
                                        break;
                                    }
                                    depthAbs = GameLoop.absValue(overlap);
                                    if (depthAbs < minDepth) {
                                        // The push points from the rectangle's centre towards the
                                        // actor, so the actor is always ejected on its own side.
                                        // The extra 256 fixed-point units leave a margin, so the
                                        // next test does not touch again at zero depth.
                                        if (GameLoop.dot(actor.posX - centerX, actor.posY - centerY, axis[0], axis[1]) < 0) {
                                            push[0] = -GameLoop.fixedMul(axis[0], depthAbs + 256);
                                            push[1] = -GameLoop.fixedMul(axis[1], depthAbs + 256);
                                        } else {
                                            push[0] = GameLoop.fixedMul(axis[0], depthAbs + 256);
                                            push[1] = GameLoop.fixedMul(axis[1], depthAbs + 256);
                                        }
                                        // pushX/pushY keep the push rotated by a quarter turn,
                                        // i.e. along the surface. lastOffsetX/Y keep the push
                                        // itself for addContact.
                                        actor.pushX = push[1];
                                        actor.pushY = -push[0];
                                        lastOffsetX = push[0];
                                        lastOffsetY = push[1];
                                    } else {
                                        depthAbs = minDepth;
                                    }
                                } else {
                                    axis[0] = 0;
                                    axis[1] = 0;
                                    depthAbs = minDepth;
                                }
                                axisIndex++;
                                // This keeps the running minimum. The push is replaced only when
                                // an axis gives a strictly smaller depth.
                                minDepth = depthAbs;
                            }
                            if (overlapping) {
                                if (collisionCount < 4) {
                                    int contactCell = TileMap.cellIndex(0, contactX, contactY);
                                    int currentDepth = actor.depth;
                                    boolean fell;
                                    fallCheck: {
                                        // Falling is only probed while the actor is moving, is not
                                        // dying, and is not standing on a 0x40 tile it ignores. A
                                        // detected fall ends resolution with no hit.
                                        noFall: {
                                            if (!actor.dying && actor.speed > 0 && ((GameWorld.getTileFlag(TileMap.cellIndex(0, GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY)))
                                                    & 0x40) == 0 || !actor.ignoresBridges())) {
                                                if (actor.stateBytes[1] > 9 && actor.stateBytes[1] < 15) {
                                                    for (int layer = 0; layer <= actor.probeDepth; layer++) {
                                                        // Unlike the scan above, this flag is not masked
                                                        // with 0xff. A negative flag therefore stays
                                                        // negative and stops the probe without a fall.
                                                        int layerDepth = GameWorld.getTileFlag(TileMap.getRowsPerLayer() * TileMap.mapCols * layer + contactCell) & ~0xe0;
                                                        if (layerDepth < 0) {
                                                            break noFall;
                                                        }
                                                        // Layers above probeDepth must read 15 to go on
                                                        // probing. A lower height starts a fall at layer+6.
                                                        // At probeDepth itself, only a height below the
                                                        // current depth falls, with -1.
                                                        if (layer < actor.probeDepth) {
                                                            if (layerDepth < currentDepth) {
                                                                layer += 6;
                                                                actor.startFall(layer);
                                                                fell = true;
                                                                break fallCheck;
                                                            }
                                                            if (layerDepth != 15) {
                                                                break noFall;
                                                            }
                                                        } else if (layerDepth >= currentDepth) {
                                                            break noFall;
                                                        }
                                                    }
                                                    actor.startFall(-1);
                                                    fell = true;
                                                    break fallCheck;
                                                }
                                                if (actor.speed >= animTable[actor.statIndex][3]) {
                                                    int dx = contactX - GameLoop.fromFixed(actor.posX);
                                                    int dy = contactY - GameLoop.fromFixed(actor.posY);
                                                    // The probe lands 8 pixels beyond the contact on
                                                    // each moving axis. For example, a contact 20 px
                                                    // right and level with the actor probes 28 px right
                                                    // and 0 px down.
                                                    int probeY = (dy > 0 ? 1 : dy == 0 ? 0 : -1) * 8 + dy;
                                                    int probeTileDepth = GameWorld.getTileFlag(TileMap.cellIndex(0,
                                                            dx + (dx > 0 ? 1 : dx == 0 ? 0 : -1) * 8 + GameLoop.fromFixed(actor.posX),
                                                            probeY + GameLoop.fromFixed(actor.posY))) & ~0xe0;
                                                    // A fall needs a drop of more than 2 height steps.
                                                    // Negative flags never trigger it.
                                                    if (probeTileDepth < currentDepth - 2 && probeTileDepth >= 0) {
                                                        actor.startFall(-1);
                                                        fell = true;
                                                        break fallCheck;
                                                    }
                                                }
                                            }
                                        }
                                        fell = false;
                                    }
                                    if (fell) {
                                        if (actor.moveMode == 0) {
                                            actor.dying = true;
                                        }
                                        hit = false;
                                        // Leaving the labelled block skips checkObjectCollision
                                        // and the whole impact response for this call.
                                        break resolution;
                                    }
                                    addContact(contactX, contactY, lastOffsetX, lastOffsetY);
                                }
                                hit = true;
                            }
                        }
                    }
                    if (checkObjectCollision(actor)) {
                        hit = true;
                    }
                    impact: {
                        if (hit && resolve) {
                            // Impact callbacks need speed above 2850, a living vehicle or mounted
                            // actor, and a depth other than 14 or 15.
                            if (!actor.dying && actor.depth != 15 && actor.depth != 14 && actor.speed > 2850 && (actor.isVehicle() || actor.isMounted())) {
                                if (actor == GameWorld.player) {
                                    actor.onPlayerImpact(GameLoop.toFixed(contactX), GameLoop.toFixed(contactY));
                                } else if (actor.stateBytes[0] == 3) {
                                    actor.onVehicleImpact(GameLoop.toFixed(contactX), GameLoop.toFixed(contactY));
                                }
                            }
                            // Position, depth and heading can change below. Corners are rebuilt
                            // before each retest, because the tests read them.
                            updateCorners(actor);
                            // onCollision runs only for kind 3 with neither flag 0x800 nor flag
                            // 0x20 set.
                            if (actor.stateBytes[0] == 3 && (actor.flags & 0x800) != 2048 && (actor.flags & 0x20) != 32) {
                                actor.onCollision();
                            }
                            actor.collisionHeading = actor.heading;
                            // Debris is spawned once per recorded contact, and the screen shakes
                            // only for the player.
                            if (GameLoop.absValue(actor.speed) >= frameTable[actor.statIndex][2]) {
                                // Contact entries are four ints wide, so the last index is
                                // collisionCount * 4.
                                int contactEnd = collisionCount << 2;
                                for (int k = 0; k < contactEnd; k += 4) {
                                    GameWorld.spawnDebris(GameLoop.toFixed(contactPoints[k]), GameLoop.toFixed(contactPoints[k + 1]), 4);
                                }
                                if (actor == GameWorld.player) {
                                    GameWorld.shake(1, 20, true);
                                }
                            }
                            // The response runs only for hit with resolve. Nested checkBlocked
                            // calls pass false, so they never recurse into it.
                            computeSlide();
                            if (collisionCount == 1) {
                                // Angles here use 256 units per turn, and 128 is half a turn.
                                int baseAngle = directionToAngle(actor.animator.direction & 0xf);
                                int angleDiff = GameLoop.fromFixed(vectorAngle(slideX, slideY)) - baseAngle;
                                if (GameLoop.absValue(angleDiff) >= 128) {
                                    // The difference is wrapped into -128..128. For example, 200
                                    // becomes 200-256 = -56, and -200 becomes 56.
                                    angleDiff = (angleDiff > 0 ? 1 : angleDiff == 0 ? 0 : -1) * (GameLoop.absValue(angleDiff) - 256);
                                }
                                int dirX = GameLoop.cos(GameLoop.fromFixed(actor.heading)) * 128;
                                int dirY = GameLoop.sin(GameLoop.fromFixed(actor.heading)) * 128;
                                if (actor.stateBytes[17] == -1 || sideOfLine(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY), dirX, dirY, contactX, contactY) < 0) {
                                    angleDiff = -angleDiff;
                                }
                                int impactStrength = GameLoop.fromFixed(actor.speed * physicsTable[actor.statIndex][8]) * 70 / 100;
                                int absDiff = GameLoop.absValue(angleDiff);
                                // Damage grows with how far the hit is from head-on, folded past a
                                // quarter turn. For example, absDiff 32 with impactStrength 100
                                // gives 32*100*100/64 = 5000 before fromFixed.
                                actor.applyDamage(GameLoop.fromFixed((absDiff > 64 ? absDiff - 64 : absDiff) * impactStrength * 100 / 64));
                                // A hit at exactly a quarter turn leaves the heading alone.
                                // Otherwise the 16-step direction turns one step away from the
                                // contact, so 0 minus 1 wraps to 15.
                                if (GameLoop.absValue(angleDiff) != 64) {
                                    actor.stateBytes[1] -= angleDiff > 0 ? 1 : angleDiff == 0 ? 0 : -1;
                                    actor.stateBytes[1] &= 0xf;
                                    actor.heading = GameLoop.toFixed(directionToAngle(actor.stateBytes[1]));
                                    actor.applyHeading();
                                    updateCorners(actor);
                                    // Every nested check refills obstacleRects, collisionCount and
                                    // the contact data. After it returns they describe the new
                                    // pose, not the first hit.
                                    if (!checkBlocked(actor, false)) {
                                        break impact;
                                    }
                                }
                            }
                            // Speed loses a quarter towards zero with integer division. For
                            // example, 100 becomes 75 and -100 becomes -75.
                            actor.speed -= actor.speed / 4;
                            computeSlide();
                            actor.posX += slideX;
                            actor.posY += slideY;
                            updateCorners(actor);
                            // Fall back step by step towards the last free position
                            if (checkBlocked(actor, false)) {
                                actor.heading = actor.lastHeading;
                                actor.stateBytes[1] = (byte) angleToDirection(GameLoop.fromFixed(actor.heading));
                                actor.applyHeading();
                                updateCorners(actor);
                                if (checkBlocked(actor, false)) {
                                    actor.posX -= slideX;
                                    actor.posY -= slideY;
                                    updateCorners(actor);
                                    if (checkBlocked(actor, false)) {
                                        int movedX = actor.posX - actor.lastX;
                                        int movedY = actor.posY - actor.lastY;
                                        if (GameLoop.absValue(movedX) > GameLoop.absValue(movedY)) {
                                            actor.posX = actor.lastX;
                                            updateCorners(actor);
                                            if (checkBlocked(actor, false)) {
                                                actor.posY = actor.lastY;
                                            }
                                        } else if (GameLoop.absValue(movedX) < GameLoop.absValue(movedY)) {
                                            actor.posY = actor.lastY;
                                            updateCorners(actor);
                                            if (checkBlocked(actor, false)) {
                                                actor.posX = actor.lastX;
                                            }
                                        } else {
                                            actor.posX = actor.lastX;
                                            actor.posY = actor.lastY;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            result = hit | wasBlocked;
        }
        return result;
    }

    /**
     * Without an active route this always returns true.
     */
    private boolean isWithinWaypoint() {
        boolean result = true;
        if (GameWorld.useWaypoints) {
            // The waypoint row is read as a pair at stateBytes[16] and the next index. The second
            // byte is passed first to the world conversion.
            if (stateBytes[2] != -1 && stateBytes[16] < GameWorld.waypoints[stateBytes[2]].length) {
                byte first = GameWorld.waypoints[stateBytes[2]][stateBytes[16]];
                byte second = GameWorld.waypoints[stateBytes[2]][stateBytes[16] + 1];
                int left = waypointWorldX(second, first) - GameLoop.toFixed(80);
                int top = waypointWorldY(second, first) - GameLoop.toFixed(80);
                // The box is 160 units wide, centred on the waypoint: 80 on each side, in fixed
                // point.
                result = isInsideRect(left, top, GameLoop.toFixed(160) + left, GameLoop.toFixed(160) + top);
            }
        } else if (stateBytes[15] != -1) {
            // This equals 400 / zoomLevel in posX units, without fixed-point conversion. For
            // example, zoom 2 gives 200. zoomLevel must not be zero.
            int tolerance = (400 / GameWorld.zoomLevel << 4) / 16;
            // Direction quadrant of the current route segment
            switch (stateBytes[15] + 1 & 0xf & ~3) {
                // Each quadrant checks one axis against the target, loosened by the tolerance.
                // Crossing the line returns true.
                case 0:
                    if (posX > targetX - tolerance) {
                        return result;
                    }
                    break;
                case 4:
                    if (posY < tolerance + targetY) {
                        return result;
                    }
                    break;
                case 8:
                    if (posX < tolerance + targetX) {
                        return result;
                    }
                    break;
                case 12:
                    if (posY > targetY - tolerance) {
                        return result;
                    }
                    break;
                default:
                    break;
            }
            result = false;
        }
        return result;
    }

    public static void resetFlagBits() {
        flagBits = 0;
    }

    public static void updateFlagBits() {
        // The counter lives in the low bits and is capped at 255. Thresholds compare only its low
        // byte.
        if ((flagBits & 0xffff) < 255) {
            flagBits++;
        }
        // Bits from 24 up mark the thresholds that have been reached
        for (int i = 0; i < GameWorld.flagThresholds.length; i++) {
            if ((flagBits & 0xff) >= GameWorld.flagThresholds[i] && (flagBits & 1 << i + 24) == 0) {
                flagBits |= 1 << i + 24;
            }
        }
    }

    // Advances the incremental line stepper; returns false once no steps are left.
    private static boolean stepLine() {
        // The count drops before the test. A start of n gives n-1 steps before returning false;
        // for example, 3 gives two steps.
        boolean stepping;
        if (--lineStepsLeft <= 0) {
            stepping = false;
        } else {
            // The minor step is decided by the error before this step's increment. The major step
            // is always taken.
            if (lineError >= 0) {
                lineError -= lineErrorDec;
                linePos += lineMinorStep;
            }
            lineError += lineErrorInc;
            linePos += lineMajorStep;
            stepping = true;
        }
        return stepping;
    }
}
