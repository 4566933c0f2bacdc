package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {

    private static final int MAX_DIRS = 16;
    static int[] HIT_RECT_SCRATCH = new int[4];
    static Actor firstActor;
    static int cooldown3 = GameLoop.toFixed(340);
    static int nearDistance = GameLoop.toFixed(180);
    // Three values per stat index; the third caps the speed returned by computeSpeed.
    public static int[] bonusTable = {15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120,
            15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360,
            15, 5120};
    static SoundPlayer aimMarkerOne;
    static int actionState;
    static int pendingAction2;
    static int[] edgeDeltas = new int[9];
    public static Actor altTarget = null;
    public static Actor lastTarget = null;
    public static short[][] animTable;
    public static int viewportWidth;
    public static Actor[] allActors;
    public static int activeMask;
    private static SoundPlayer[] actorPool = new SoundPlayer[32];
    private static int[] baseX = new int[3];
    static int[] touchPoint = new int[8];
    private static int[] baseY = new int[3];
    public static int gamePhase = 0;
    public static int attackPhase = -1;
    static Actor focusActor;
    static int hitCount;
    static Actor activeUnit = null;
    public static int[] actionParams = new int[3];
    public static int[] dirY = new int[3];
    static Actor cameraTarget = null;
    // Each trail entry takes 4 longs: x, y, start time and frame.
    private long[] trailData = new long[24];
    public SoundPlayer animator;
    public int actionTimer;
    public int animFrame2;
    public int animId;
    public int animVariant;
    public int depth;
    public int pathIndex;
    int spawnX;
    int spawnY;
    public int posX;
    public int posY;
    public int animFrame;
    public int level;
    public int spriteSet;
    int velX = 0;
    int velY = 0;
    int speed = 0;
    int flags = 0;
    int statIndex = 3;
    private int driftX;
    private int driftY;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    private int timer;
    private boolean alert = false;
    private int anchorX;
    private int anchorY;
    private int targetX2;
    private int targetY2;
    boolean dying;
    private int cachedTile;
    private int cachedSlot;
    private int destX;
    private int destY;
    int[] bounds;
    private Actor target2;
    private Actor freeNext;
    Actor nextActor;
    Actor cellPrev;
    private int spawnKind;
    private int desiredDirX;
    private int desiredDirY;
    private int barWidth;
    private int[] altHeights;
    private int[] altX;
    private int[] altY;
    private int[] altWidths;
    private int lastHealth;
    private int lastSlot = -1;
    private int cooldown4 = 0;

    /**
     * Picks the nearest usable waypoint in the map cell under the actor and stores it in
     * destX/destY in pixels. Returns false when there is no waypoint table for the tile type or no
     * waypoint qualifies.
     */
    private boolean findNearestTile() {
        if (GameState.tileWaypoints == null) {
            return false;
        }
        // Cell size in pixels is the layer size divided by the cell count. For example, a 1920 px
        // layer over 8 columns gives 240 px cells, so x = 500 falls in column 2.
        int cellWidth = TileMap.getLayerWidth() / TileMap.mapCols;
        int cellHeight = TileMap.getLayerHeight() / TileMap.mapRows;
        int cellCol = GameLoop.roundFixed(this.posX) / cellWidth;
        int cellRow = GameLoop.roundFixed(this.posY) / cellHeight;
        int cell = cellRow * TileMap.mapCols + cellCol;
        // The low 5 bits give the tile type, 0..31, used to index tileWaypoints.
        int tileType = TileMap.cellMap[cell] & 0x1F;
        short[] nodes = GameState.tileWaypoints[tileType];
        if (nodes == null) {
            return false;
        }
        int bestSlot = -1;
        int bestDistance = 0;
        // Waypoint coordinates are relative to the cell's top-left corner.
        int originX = cellCol * cellWidth;
        int originY = cellRow * cellHeight;
        int slot = 0;
        // each waypoint takes 5 shorts
        while (slot < nodes.length) {
            // While animVariant is set, the slot picked by the last search in this tile type is
            // skipped, so the actor moves on to a different waypoint.
            if (this.animVariant != -1 && tileType == this.cachedTile && slot == this.cachedSlot) {
                slot += 5;
                continue;
            }
            short nodeX = nodes[slot];
            short nodeY = nodes[slot + 1];
            short kind = nodes[slot + 2];
            short heading = nodes[slot + 3];
            int nextSlot = slot + 5;
            if (kind <= 0) {
                int worldX = nodeX + originX;
                int worldY = nodeY + originY;
                if (this.canMoveDirection(heading, GameLoop.toFixed(worldX), GameLoop.toFixed(worldY), this.target2.posX, this.target2.posY)) {
                    int distance = Actor.approxDistance(worldX - GameLoop.roundFixed(this.posX), worldY - GameLoop.roundFixed(this.posY));
                    if (distance < 400) {
                        boolean closerToTarget = false;
                        // With a variant active, waypoints that would bring the actor closer to
                        // target2 than it already is are rejected.
                        if (this.animVariant != -1) {
                            int currentDistance = Actor.approxDistance(this.target2.posX - this.posX, this.target2.posY - this.posY);
                            closerToTarget = Actor.approxDistance(this.target2.posX - GameLoop.toFixed(worldX), this.target2.posY - GameLoop.toFixed(worldY)) < currentDistance;
                        }
                        if (!closerToTarget && (bestSlot == -1 || distance < bestDistance)) {
                            this.destX = worldX;
                            this.destY = worldY;
                            bestDistance = distance;
                            bestSlot = slot;
                        }
                    }
                }
            }
            slot = nextSlot;
        }
        if (bestSlot == -1) {
            return false;
        }
        this.cachedTile = tileType;
        this.cachedSlot = bestSlot;
        return true;
    }

    /**
     * Rounds the position down to a multiple of colStride. For example, with colStride 32, y = 75
     * gives 64. Division truncates toward zero for negative values.
     */
    private int snapY() {
        return GameLoop.toFixed(GameLoop.roundFixed(this.posY) / TileMap.colStride * TileMap.colStride);
    }

    public static void renderTrails() {
        for (Actor actor = firstActor; actor != null; actor = actor.nextActor) {
            // Only actors in state 1 or 4 draw trails, and sub-states 2, 42 and 43 are excluded.
            if (!(actor.stateBytes[0] == 4 || actor.stateBytes[0] == 1) || actor.stateBytes[6] == 43 || actor.stateBytes[6] == 42 || actor.stateBytes[6] == 2) continue;
            if (actor == GameState.player) {
                // The hit marker shows while both coordinates are non-zero. Zeroing them when the
                // animation ends hides it.
                if (GameState.hitMarkerPos[0] != 0 && GameState.hitMarkerPos[1] != 0 && !GameState.isOverlayActive()) {
                    GameState.sprites[61].setPalette(0);
                    if (actor.stateBytes[1] == 2) {
                        GameState.hitMarkerAnim.changeSequence(10, 1);
                    } else if (actor.stateBytes[1] == 0) {
                        GameState.hitMarkerAnim.changeSequence(9, 1);
                    } else {
                        GameState.hitMarkerAnim.changeSequence(11, 1);
                    }
                    GameState.hitMarkerAnim.setPosition(GameState.hitMarkerPos[0] - TileMap.getScrollX(), GameState.hitMarkerPos[1] - TileMap.getScrollYOffset());
                    GameState.hitMarkerAnim.paint();
                    GameState.hitMarkerAnim.advance(GameLoop.frameDelta);
                    if (GameState.hitMarkerAnim.isFinished()) {
                        GameState.hitMarkerPos[0] = 0;
                        GameState.hitMarkerPos[1] = 0;
                    }
                }
                for (int i = 0; i < 24; i += 4) {
                    // A start time of 0 marks an unused entry.
                    if (actor.trailData[i + 2] == 0L) continue;
                    // Age picks one of four fade frames, from 0..3, or from 4..7 for entries
                    // already in the upper set. Entries older than 3500 ms keep their last frame.
                    long elapsed = System.currentTimeMillis() - actor.trailData[i + 2];
                    if (elapsed <= 1400L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 4L;
                        } else {
                            actor.trailData[i + 3] = 0L;
                        }
                    } else if (elapsed <= 1750L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 5L;
                        } else {
                            actor.trailData[i + 3] = 1L;
                        }
                    } else if (elapsed <= 2333L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 6L;
                        } else {
                            actor.trailData[i + 3] = 2L;
                        }
                    } else if (elapsed <= 3500L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 7L;
                        } else {
                            actor.trailData[i + 3] = 3L;
                        }
                    }
                    // Entries outside the visible area, edges included, are skipped.
                    if (actor.trailData[i + 1] - TileMap.getScrollYOffset() <= 0L || actor.trailData[i + 1] - TileMap.getScrollYOffset() >= (long)GameState.currentWorld || actor.trailData[i] - TileMap.getScrollX() <= 0L || actor.trailData[i] - TileMap.getScrollX() >= (long)GameState.requestTotal) continue;
                    // Tiles with flag 0x40 hide the trail.
                    if ((GameState.tileFlags(TileMap.cellIndex(0, (int)actor.trailData[i], (int)actor.trailData[i + 1])) & 0x40) != 0) continue;
                    GameState.sprites[75].paintFrame(GameLoop.graphics, (int)actor.trailData[i + 3], (int)actor.trailData[i] - TileMap.getScrollX(), (int)actor.trailData[i + 1] - TileMap.getScrollYOffset(), 0);
                }
                continue;
            }
            // This repeats the player's trail drawing, so changes must be made in both loops.
            for (int i = 0; i < 24; i += 4) {
                if (actor.trailData[i + 2] == 0L) continue;
                long elapsed = System.currentTimeMillis() - actor.trailData[i + 2];
                if (elapsed <= 1400L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 4L;
                    } else {
                        actor.trailData[i + 3] = 0L;
                    }
                } else if (elapsed <= 1750L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 5L;
                    } else {
                        actor.trailData[i + 3] = 1L;
                    }
                } else if (elapsed <= 2333L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 6L;
                    } else {
                        actor.trailData[i + 3] = 2L;
                    }
                } else if (elapsed <= 3500L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 7L;
                    } else {
                        actor.trailData[i + 3] = 3L;
                    }
                }
                if (actor.trailData[i + 1] - TileMap.getScrollYOffset() <= 0L || actor.trailData[i + 1] - TileMap.getScrollYOffset() >= (long)GameState.currentWorld || actor.trailData[i] - TileMap.getScrollX() <= 0L || actor.trailData[i] - TileMap.getScrollX() >= (long)GameState.requestTotal) continue;
                if ((GameState.tileFlags(TileMap.cellIndex(0, (int)actor.trailData[i], (int)actor.trailData[i + 1])) & 0x40) != 0) continue;
                GameState.sprites[75].paintFrame(GameLoop.graphics, (int)actor.trailData[i + 3], (int)actor.trailData[i] - TileMap.getScrollX(), (int)actor.trailData[i + 1] - TileMap.getScrollYOffset(), 0);
            }
        }
    }

    static void initEffects() {
        // Fills every one of the 32 slots in actorPool.
        for (int i = 0; i < 32; ++i) {
            Actor.actorPool[i] = new SoundPlayer();
            Actor.actorPool[i].setSequence(GameState.sprites[55]);
            Actor.actorPool[i].changeSequence(24, 1);
        }
        Actor.activeMask = 0;
    }

    private boolean isAtTarget() {
        return this.isTileBlocked(GameLoop.roundFixed(this.target2.posX), GameLoop.roundFixed(this.target2.posY));
    }

    private boolean tryFireAction() {
        if (GameState.lastKey == 0) {
            return false;
        }
        this.setState((byte)9, GameState.player);
        return true;
    }

    private boolean hasAttackTarget() {
        Actor actor;
        return (actor = Actor.resolveCollision(this, Actor.firstActor, true, true)) != null;
    }

    private void stopMoving() {
        this.updateMovement(true);
    }

    private void updateFacing() {
        int dx = this.spawnX - this.posX;
        int dy = this.spawnY - this.posY;
        // The dead zone is about ten times the per-frame stat step. For example, a rounded step of
        // 3 becomes 48 after the shift, then 48 / 16 * 10 = 30.
        int threshold = GameLoop.roundFixed(this.stats[7] * GameLoop.frameDelta) << 4;
        threshold = threshold / 16 * 10;
        if (dy <= threshold) {
            if (dx > 0) {
                this.stateBytes[15] = 0;
            } else {
                this.stateBytes[15] = (byte)(MAX_DIRS / 2);
            }
        } else if (dx <= threshold) {
            if (dy > 0) {
                this.stateBytes[15] = (byte)(MAX_DIRS * 3 / 4);
            } else {
                this.stateBytes[15] = (byte)(MAX_DIRS / 4);
            }
        } else {
            // The slope is |dx/dy| in fixed point. It is bucketed into 0..3 steps off the axis,
            // and the sign of dx and dy then places it in one of the four quadrants of the 16-way
            // ring.
            int slope = GameLoop.absValue(GameLoop.toFixed(dx) / dy);
            int dir = slope < 128 ? 3 : (slope < 256 ? 2 : (slope < 384 ? 1 : 0));
            if (dx > 0) {
                if (dy > 0) {
                    dir = (byte)(MAX_DIRS - dir);
                }
            } else if (dy > 0) {
                dir = (byte)(MAX_DIRS / 2 + dir);
            } else {
                dir = (byte)(MAX_DIRS / 2 - dir);
            }
            // Masking keeps the facing in 0..15. For example, MAX_DIRS - 0 = 16 wraps to 0.
            this.stateBytes[15] = (byte)(dir & 0xF);
            this.stateBytes[3] = (byte)(dir - this.stateBytes[1] > 0 ? 1 : (dir - this.stateBytes[1] != 0 ? -1 : 0));
            // The turn sign is flipped when going around through the wrap point is shorter.
            if (GameLoop.absValue(dir - this.stateBytes[1]) > GameLoop.absValue(dir + MAX_DIRS - this.stateBytes[1])) {
                this.stateBytes[3] = (byte)(-this.stateBytes[3]);
            }
        }
    }

    /**
     * Returns an even direction of the 16-way ring, where right is 0, up is 4, left is 8 and down
     * is 12. Returns -1 when there is no input. Right with negative y keeps the initial 2
     * (up-right).
     */
    public static int getDirectionIndex() {
        int direction = 2;
        int[] input = {0, 0};
        Actor.readDirection(input);
        if (input[0] < 0) {
            direction = input[1] > 0 ? 10 : (input[1] < 0 ? 6 : 8);
        } else if (input[0] > 0) {
            if (input[1] > 0) {
                direction = 14;
            } else if (input[1] >= 0) {
                direction = 0;
            }
        } else {
            direction = input[1] > 0 ? 12 : (input[1] < 0 ? 4 : -1);
        }
        return direction;
    }

    private int getMoveDelay() {
        // Eases from cooldown3 at level 0 down to nearDistance at level 4, and stays there above
        // 4. Level 2 gives the midpoint, which is 260 in fixed units.
        return this.level > 4 ? nearDistance : cooldown3 - (cooldown3 - nearDistance) * this.level / 4;
    }

    private int computeSpeed() {
        int baseSpeed = Actor.stateTable[this.statIndex][0];
        if (this.speed < 0) {
        }
        // The mask applies to the whole sum, because & binds looser than +. The drift term adds
        // the magnitude of driftX + driftY divided by 724 on top of 1.5 times the base speed.
        int result = baseSpeed * 3 / 2 + GameLoop.toFixed(GameLoop.absValue(this.driftX + this.driftY)) / 724 & GameLoop.toFixed(256) - 1;
        // The third bonusTable value for the stat index caps the result before the two-thirds
        // reduction.
        if (Actor.bonusTable[this.statIndex * 3 + 2] < result) {
            result = Actor.bonusTable[this.statIndex * 3 + 2];
        }
        if (this.stateBytes[17] == -1) {
            result = result * 2 / 3;
        }
        return result;
    }

    private int snapX() {
        return GameLoop.toFixed(GameLoop.roundFixed(this.posX) / TileMap.colStride * TileMap.colStride);
    }

    private int computeRange() {
        int maxRange = Actor.stateTable[this.statIndex][2];
        int minRange = Actor.stateTable[this.statIndex][3];
        int speedLimit = Actor.animTable[this.statIndex][6];
        int currentSpeed = this.speed;
        if (currentSpeed < 0) {
            // Reversing uses the first animTable column as the limit instead of column 6.
            speedLimit = Actor.animTable[this.statIndex][0];
        }
        // Linear blend from minRange at speed 0 up to maxRange at speed == speedLimit. For
        // example, max 100, min 40, limit 10 and speed 5 give 100 - 0.5 * 60 = 70. speedLimit must
        // not be zero.
        return maxRange - GameLoop.roundFixed(GameLoop.toFixed(speedLimit - currentSpeed) / speedLimit * (maxRange - minRange));
    }

    public static void collectNearbyIds() {
        // Every slot first becomes -1, so unused entries after the last found cell stay -1.
        for (int i = 0; i < Actor.edgeDeltas.length; ++i) {
            Actor.edgeDeltas[i] = -1;
        }
        int playerCell = TileMap.cellIndexAt(GameState.player.posX, GameState.player.posY);
        int startX = TileMap.columnOffset(playerCell) - TileMap.colStride;
        int cellY = TileMap.rowOffset(playerCell) - TileMap.rowStride;
        int mapWidth = TileMap.mapCols * TileMap.colStride;
        int mapHeight = TileMap.mapRows * TileMap.rowStride;
        int count = 0;
        int cellX = startX;
        for (int row = 0; row < 3; row++) {
            if (cellY >= 0 && cellY < mapHeight) {
                for (int col = 0; col < 3; ++col) {
                    if (cellX >= 0 && cellX < mapWidth) {
                        // Keeps a cell from the 3x3 block around the player only if it overlaps
                        // the view widened by one screen on each side. At most 9 cells qualify,
                        // matching edgeDeltas.
                        if (GameLoop.rectsOverlap(cellX, cellY, cellX + TileMap.colStride, cellY + TileMap.rowStride, TileMap.getScrollX() - 240, TileMap.getScrollYOffset() - 320, TileMap.getScrollX() + 480, TileMap.getScrollYOffset() + 640)) {
                            Actor.edgeDeltas[count] = TileMap.cellIndexAt(GameLoop.toFixed(cellX), GameLoop.toFixed(cellY));
                            ++count;
                        }
                        cellX += TileMap.colStride;
                    } else {
                        cellX += TileMap.colStride;
                    }
                }
                cellY += TileMap.rowStride;
                cellX = startX;
            } else {
                cellY += TileMap.rowStride;
            }
        }
    }

    /**
     * Walks the freeNext chain from activeUnit and splices each actor out of the doubly linked
     * firstActor list. An actor with both links null is treated as already out of the list.
     */
    static void unlinkDead() {
        for (Actor actor = Actor.activeUnit; actor != null; actor = actor.freeNext) {
            if (actor.cellPrev == null && actor.nextActor == null) continue;
            if (actor.cellPrev != null) {
                actor.cellPrev.nextActor = actor.nextActor;
            } else {
                // An actor with no predecessor is the list head, so the head moves to its
                // successor.
                Actor.firstActor = actor.nextActor;
            }
            if (actor.nextActor != null) {
                actor.nextActor.cellPrev = actor.cellPrev;
            }
            actor.nextActor = null;
            actor.cellPrev = null;
        }
    }

    private static void clearTargets() {
        Actor.altTarget = null;
        Actor.lastTarget = null;
    }

    private boolean canReachTarget() {
        boolean visible = false;
        int screenX = GameLoop.roundFixed(this.posX) - TileMap.getScrollX();
        int screenY = GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset();
        if (this.animator == null) {
            GameState.sprites[this.spriteSet].getFrameRect(Actor.HIT_RECT_SCRATCH, this.animId, screenX, screenY, this.flags);
        } else {
            int sequence = this.animator.sequenceIndex;
            int frame = this.animator.frameIndex;
            // A sequence or frame of -1 means nothing has been set yet, so 0 is used for the rect.
            if (sequence == -1) {
                sequence = 0;
            }
            if (frame == -1) {
                frame = 0;
            }
            this.animator.sequence.getAnimFrameRect(Actor.HIT_RECT_SCRATCH, sequence, frame, screenX, screenY, 0);
        }
        // The frame rect is tested against the 240x320 screen grown by 32 px on every side.
        // HIT_RECT_SCRATCH is shared scratch space, so it is overwritten on every call.
        if (GameLoop.rectsOverlap(Actor.HIT_RECT_SCRATCH[0], Actor.HIT_RECT_SCRATCH[1], Actor.HIT_RECT_SCRATCH[2], Actor.HIT_RECT_SCRATCH[3], -32, -32, 272, 352)) {
            ++Actor.hitCount;
            visible = true;
        }
        return visible;
    }

    private boolean isOutOfBounds() {
        int margin = GameLoop.toFixed(16);
        // Directions 0..3 are checked against spawn with a 16 px margin. Any other direction is
        // never out of bounds.
        switch (this.stateBytes[1]) {
            case 0:
                return this.posX > this.spawnX - margin;
            case 1:
                return this.posY < this.spawnY + margin;
            case 2:
                return this.posX < this.spawnX + margin;
            case 3: {
                return this.posY > this.spawnY - margin;
            }
        }
        return false;
    }

    private void resetBlink() {
        this.barWidth = 75;
    }

    private void saveHistory() {
        // spawnKind must not exceed 3, the size of the static source arrays, or the length of the
        // alt arrays.
        for (int i = 0; i < this.spawnKind; ++i) {
            this.altX[i] = Actor.baseX[i];
            this.altY[i] = Actor.baseY[i];
            this.altWidths[i] = Actor.actionParams[i];
            this.altHeights[i] = Actor.dirY[i];
        }
    }

    private boolean canSeePlayer() {
        // In this mode, being inside the layer is enough.
        if (this.pathIndex != -1 && GameState.lastKey == 5) {
            return this.posX >= 0 && this.posY >= 0 && this.posX < GameLoop.toFixed(TileMap.getLayerWidth()) && this.posY < GameLoop.toFixed(TileMap.getLayerHeight());
        }
        if ((this.flags & 0x800) != 0) {
            return true;
        }
        if (GameState.isProtected(this)) {
            return true;
        }
        if (this.posX < 0 || this.posY < 0 || this.posX >= GameLoop.toFixed(TileMap.getLayerWidth()) || this.posY >= GameLoop.toFixed(TileMap.getLayerHeight())) {
            return false;
        }
        int nearRange = TileMap.colStride / 2;
        int distance = Actor.approxDistance(GameLoop.roundFixed(this.posX - GameState.player.posX), GameLoop.roundFixed(this.posY - GameState.player.posY));
        // The facing angle is 256 minus 64 per direction step of the player.
        int facingX = GameLoop.toFixed(GameLoop.sinFixed(256 - (GameState.player.stateBytes[1] * 16 << 2)));
        facingX /= GameState.viewScale;
        int facingY = GameLoop.toFixed(GameLoop.cosFixed(256 - (GameState.player.stateBytes[1] * 16 << 2)));
        facingY /= GameState.viewScale;
        // A negative result from sweepHit allows a range of 320 px; otherwise only half a column
        // counts as visible.
        int side = Actor.sweepHit(GameState.player.posX, GameState.player.posY, facingX, facingY, this.posX, this.posY);
        if (side < 0) {
            return distance <= 320;
        }
        return distance <= nearRange;
    }

    private void initRadius() {
        Actor.gamePhase = 1;
        // The box is 14 px, centered on the actor's position.
        this.altWidths[0] = GameLoop.toFixed(14);
        this.altHeights[0] = GameLoop.toFixed(14);
        this.altX[0] = GameLoop.subFixed(this.posX, this.altWidths[0] >> 1);
        this.altY[0] = GameLoop.subFixed(this.posY, this.altHeights[0] >> 1);
    }

    private void applyVelocity() {
        int stepX = this.velX;
        int stepY = this.velY;
        int scaled = GameLoop.roundFixed(stepX * GameLoop.frameDelta);
        // Moves 1.5 times the velocity per frame unit. For example, a rounded step of 4 gives 4 *
        // 24 / 16 = 6.
        int moveX = (scaled *= 24) / 16;
        scaled = GameLoop.roundFixed(stepY * GameLoop.frameDelta);
        int moveY = (scaled *= 24) / 16;
        this.posX += moveX;
        this.posY += moveY;
        // The actor is re-linked in the grid so it sits in the cell of its new position.
        Actor.unlinkFromGrid(this);
        Actor.insertIntoGrid(this);
        // The camera follows only while this actor is actually moving.
        if (Actor.cameraTarget == this && (this.velX != 0 || this.velY != 0)) {
            GameState.centerCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);
        }
    }

    static void destroyAll() {
        Actor.clearTargets();
        for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
            // The player and companion survive a full teardown.
            if (actor == GameState.player || actor == GameState.companion) continue;
            actor.release();
        }
        // This must run before activeUnit is cleared, because it walks the chain that starts
        // there.
        Actor.unlinkDead();
        Actor.activeUnit = null;
        GameState.cellActors = null;
        GameState.cellLinks = null;
        if (Actor.allActors != null) {
            Actor.allActors = null;
        }
        Actor.firstActor = null;
        Actor.focusActor = null;
    }

    private void handleEvent(int event, Actor source) {
        // The low byte selects the event type. The damage amount is packed into the higher bits.
        switch (event & 0xFF) {
            case 6: {
                // Type 6 derives its damage from the whole event value scaled by 728, keeping one
                // byte, so the result is 0..255.
                int damage = (GameLoop.roundFixed(event * 728) >> 8 & 0xFF);
                this.applyDamage(damage);
                cooldown4 = 2;
                if (GameState.tutorialId != -1 && GameState.tutorialStep == 13 && !GameState.stepDone && source == GameState.player && this == GameState.markedActor) {
                    GameState.runStep();
                }
                if (this.stateBytes[0] == 3 && this.stateBytes[6] == 0 && (this.flags & 0x800) == 0) {
                    if (this.stateBytes[2] != -1) break;
                    this.resetPatrol();
                    break;
                }
                if ((this.flags & 0x800) == 0) break;
                GameState.notifyHit(this, event);
                break;
            }
            case 7: {
                if ((this.flags & 0x800) != 0 && GameState.tutorialStep != 3) {
                    if (GameState.tutorialId != -1 && GameState.tutorialStep == 9) {
                        GameState.runStep();
                    }
                    GameState.notifyHit(this, event);
                }
                this.die();
                break;
            }
            case 9: {
                if (!GameState.damageDisabled) {
                    // Type 9 carries its damage directly in the second byte. It is ignored while
                    // damageDisabled is set.
                    event = event >> 8 & 0xFF;
                    this.applyDamage(event);
                }
            }
        }
    }

    private void rollRandomAction() {
        byte[] weights = new byte[3];
        weights[0] = 70;
        weights[1] = 0;
        weights[2] = 30;
        if ((this.flags & Integer.MIN_VALUE) == Integer.MIN_VALUE || (this.flags & 0x20000000) == 536870912 || (this.flags & 0x20000) == 131072) {
            weights[0] = 60;
            weights[1] = 25;
            weights[2] = 15;
        }
        int roll = GameLoop.randomRange(0, 101);
        int choice = 0;
        int total = 0;
        for (int i = 0; i < 3; ++i) {
            // Cumulative weights: choice becomes i + 1 for the first running total that reaches
            // the roll. With the default weights, a roll of 75 passes 70 and 70, reaches 100 at i
            // = 2 and picks 3. A zero weight can never be picked, and a roll above the total of
            // 100 leaves choice at 0.
            if ((total += weights[i]) < roll) continue;
            choice = i + 1;
            break;
        }
        GameState.reactionAnim.changeSequence(choice, 1);
    }

    private void tickRespawn() {
        if (this.timer > 0) {
            this.timer-=GameLoop.frameDelta;
        }
        if (this.timer <= 0) {
            if ((this.flags & 0x800) != 2048) {
                // Actors with both low flag bits set or both clear count as neutral; others count
                // toward the faction total. Both counters are clamped at zero.
                if ((this.flags & 3) == 3 || (this.flags & 3) == 0) {
                    // A protected actor is neither counted down nor released, so it lingers once
                    // its timer has run out.
                    if (GameState.isProtected(this)) {
                        return;
                    }
                    GameState.neutralCount = --GameState.neutralCount < 0 ? 0 : GameState.neutralCount;
                } else {
                    if (GameState.isProtected(this)) {
                        return;
                    }
                    GameState.factionCount = --GameState.factionCount < 0 ? 0 : GameState.factionCount;
                }
            }
            this.release();
        }
    }

    private void moveToTarget() {
        // Once the animation ends, the actor snaps onto the target.
        if (this.animator.isFinished()) {
            if (this.lastHealth == -1) {
                this.applyTargetPosition();
                if (this == GameState.player) {
                    GameState.lastCommand = 8;
                    GameState.centerCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), this.desiredDirX, this.desiredDirY);
                    GameState.refreshView();
                }
                this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
            } else {
                this.applyTargetPosition();
                if (this == GameState.player) {
                    GameState.lastCommand = 8;
                    GameState.centerCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), this.desiredDirX, this.desiredDirY);
                    GameState.refreshView();
                    this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
                }
            }
        } else {
            if (this.lastHealth == -1) {
                // Interpolates along the move by animation progress. With a frame count of 6,
                // frame 3 and dx 600, the step is 600 / 6 = 100, so the anchor sits 300 ahead.
                // Integer division drops any remainder of dx.
                this.anchorX = this.posX + this.animator.frameIndex * ((this.targetX2 - this.posX) / this.animator.getFrameCount());
                this.anchorY = this.posY + this.animator.frameIndex * ((this.targetY2 - this.posY) / this.animator.getFrameCount());
                if (this == GameState.player) {
                    GameState.lastCommand = 8;
                    GameState.centerCamera(GameLoop.roundFixed(this.anchorX), GameLoop.roundFixed(this.anchorY), this.desiredDirX, this.desiredDirY);
                    GameState.refreshView();
                }
                this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
            }
            this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
        }
    }

    private void applyTargetPosition() {
        // A stored lastHealth overrides depth. A depth still at -1 afterwards is rebuilt from the
        // tile flags.
        if (this.lastHealth != -1) {
            this.depth = this.lastHealth;
        }
        this.posX = this.targetX2;
        this.posY = this.targetY2;
        if (this == GameState.player) {
            this.actionTimer = 0;
            this.animVariant = -1;
            // Phases 2 and 3 do not survive landing; they fall back to 0 before the state change.
            if (Actor.attackPhase == 2 || Actor.attackPhase == 3) {
                Actor.attackPhase = 0;
            }
            this.changeState(Actor.attackPhase);
        }
        if (this.depth == -1) {
            // The mask clears bits 5..7 of the tile flags.
            this.depth = GameState.tileFlags(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY))) & 0xFFFFFF1F;
        }
    }
}
