package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    public static int fadeColor;
    static int playerTeam;
    public static Actor[] allActors;
    static Actor firstActor;
    static Actor player;
    public static int heightOffset;
    static int pendingAction2;
    static int actionState;
    public static int facingDelta;
    public static int bonusTimer;
    public static int blockedDirs;
    public static boolean bonusReady;
    public static boolean flying;
    public static int activeCount = 0;
    public static int accelX = GameLoop.toFixed(26);
    public static int accelY = GameLoop.toFixed(22);
    public static Actor altTarget = null;
    static int[] levelOrder = new int[3];
    static int[] probeFlags = new int[3];
    static int[] probeHeights = new int[3];
    static int[] scratchPoint = new int[3];
    static int[] attackAnimTable = new int[3];
    public static boolean cheatEnabled = false;
    static SoundPlayer effects = new SoundPlayer();
    public static int mode = 0;
    public static int currentPalette = 0;
    static int interactRange = GameLoop.toFixed(40);
    public Actor target;
    public SoundPlayer animator;
    Actor nextActor;
    public short typeId;
    int[] bounds;
    public int pathIndex;
    public int animIndex;
    public int posX;
    public int posY;
    public int depth;
    public int animVariant;
    public int actionTimer;
    boolean dying;
    private boolean collided;
    private int attackTimer;
    private int hitCount2;
    private int desiredDirX;
    private int desiredDirY;
    private int scratchX;
    private int scratchY;
    private int savedX;
    private int savedY;
    private int originDepth;
    private int[] altHeights;
    private int[] altX;
    private int[] altY;
    private int[] altWidths;
    private int[] extent;
    private int animTimer;
    private int jumpStartX;
    private int jumpStartY;
    private int jumpMidX;
    private int jumpMidY;
    private int jumpRadius;
    private int jumpW;
    private int jumpH;
    private int jumpSpeed;
    private int aggression2;
    private int altThreshold;
    private int pathStep;
    private int climbState;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    public int slot = -1;
    public int slot2 = -1;
    public int pendingAction = -1;
    private int blockedDir = -1;

    // Moves the actor one step in the given direction, probing the tile map and the other actors,
    // and retries with a deflected direction (up to three times) when the way is blocked.
    private void moveStep(int dirX, int dirY) {
        // attackTimer counts retries and caps them at three. It is reset to 0 only when the loop
        // ends through this condition; every return leaves its value as it is.
        retryLoop:
        while (attackTimer < 3) {
            int index = TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY));
            int offset = GameWorld.getRecordHeight(index);
            int oldX = this.savedX;
            int oldY = this.savedY;
            originDepth = offset;
            int stepX;
            int stepY;
            if (dirX != 0 && dirY != 0) {
                // A diagonal step scales each axis by the fixed-point sine or cosine of the same
                // angle. A straight step uses the full acceleration on both axes.
                stepX = GameLoop.roundFixed(GameLoop.mulFixed(accelX, GameLoop.sinFixed(32)) * GameLoop.frameDelta);
                stepY = GameLoop.roundFixed(GameLoop.mulFixed(accelY, GameLoop.cosFixed(32)) * GameLoop.frameDelta);
            } else {
                stepX = GameLoop.roundFixed(accelX * GameLoop.frameDelta);
                stepY = GameLoop.roundFixed(accelY * GameLoop.frameDelta);
            }
            updateRoute();
            // retries move at half speed
            if (attackTimer > 0) {
                // The shift halves the step on retries. For example, 7 becomes 3.
                stepX >>= 1;
            }
            this.posX += stepX * dirX;
            if (attackTimer > 0) {
                stepY >>= 1;
            }
            this.posY += stepY * dirY;
            // The bounds box is pushed back inside the layer. A negative left or top edge shifts
            // the position by the overhang, and the right and bottom edges are compared with the
            // layer size in fixed point.
            if (bounds[0] < 0) {
                this.posX -= bounds[0];
            }
            if (bounds[1] < 0) {
                this.posY -= bounds[1];
            }
            int temp = GameLoop.toFixed(TileMap.getLayerWidth());
            int temp2 = GameLoop.toFixed(TileMap.getLayerHeight());
            if (bounds[2] > temp) {
                this.posX -= bounds[2] - temp;
            }
            if (bounds[3] > temp2) {
                this.posY -= bounds[3] - temp2;
            }
            initRadius();
            int tileX = GameLoop.addInt(this.posX, altWidths[0] * dirX >> 1);
            int tileY = GameLoop.addInt(this.posY, altHeights[0] * dirY >> 1);
            // The top edge must be at least 32 pixels into the layer. For example, a rounded tileY
            // of 20 counts as outside.
            boolean outside = !(GameLoop.roundFixed(tileX) >= 0 && GameLoop.roundFixed(tileY) - 32 >= 0
                    && GameLoop.roundFixed(tileX) < TileMap.getLayerWidth()
                    && GameLoop.roundFixed(tileY) < TileMap.getLayerHeight());

            // three probe points along the leading edge
            if (dirX != 0 && dirY == 0) {
                int edgeX = GameLoop.addInt(this.posX, altWidths[0] * dirX >> 1);
                scratchPoint[0] = edgeX;
                scratchPoint[1] = edgeX;
                scratchPoint[2] = edgeX;
                attackAnimTable[0] = this.posY;
                attackAnimTable[1] = altY[0];
                attackAnimTable[2] = GameLoop.addInt(altY[0], altHeights[0]);
            } else if (dirX == 0 && dirY != 0) {
                int edgeY = GameLoop.addInt(this.posY, altHeights[0] * dirY >> 1);
                attackAnimTable[0] = edgeY;
                attackAnimTable[1] = edgeY;
                attackAnimTable[2] = edgeY;
                scratchPoint[0] = this.posX;
                scratchPoint[1] = altX[0];
                scratchPoint[2] = GameLoop.addInt(altX[0], altWidths[0]);
            } else {
                scratchPoint[0] = GameLoop.addInt(this.posX, altWidths[0] * dirX >> 1);
                attackAnimTable[0] = GameLoop.addInt(this.posY, altHeights[0] * dirY >> 1);
                scratchPoint[1] = this.posX;
                attackAnimTable[1] = attackAnimTable[0];
                scratchPoint[2] = scratchPoint[0];
                attackAnimTable[2] = this.posY;
            }
            levelOrder[0] = TileMap.cellIndex(0, GameLoop.roundFixed(scratchPoint[0]), GameLoop.roundFixed(attackAnimTable[0]));
            levelOrder[1] = TileMap.cellIndex(0, GameLoop.roundFixed(scratchPoint[1]), GameLoop.roundFixed(attackAnimTable[1]));
            levelOrder[2] = TileMap.cellIndex(0, GameLoop.roundFixed(scratchPoint[2]), GameLoop.roundFixed(attackAnimTable[2]));
            probeFlags[0] = GameWorld.getRecordHeight(levelOrder[0]);
            probeFlags[1] = GameWorld.getRecordHeight(levelOrder[1]);
            probeFlags[2] = GameWorld.getRecordHeight(levelOrder[2]);
            // The low bits of a record hold the height and bits 0xe0 hold flags. For example, a
            // record of 0x47 gives height 7 with the 0x40 flag set.
            probeHeights[0] = probeFlags[0] & ~0xe0;
            probeHeights[1] = probeFlags[1] & ~0xe0;
            probeHeights[2] = probeFlags[2] & ~0xe0;
            // Entering the zone fires action 30 if an id is selected, otherwise 31. Movement
            // continues either way.
            if (hitTestZone(this.posX, this.posY)) {
                if (GameWorld.selectedId != -1) {
                    GameWorld.needRedraw = true;
                    GameWorld.pageOffset = 30;
                    GameWorld.applyAction(30);
                } else {
                    GameWorld.needRedraw = true;
                    GameWorld.pageOffset = 31;
                    GameWorld.applyAction(31);
                }
            }
            int cellFlags = GameWorld.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY)));
            boolean blocked0;
            boolean blocked1;
            boolean blocked2;
            // When the actor's cell has the 0x40 flag and the actor is below that cell's height, a
            // probe passes if it is at the same height or is flagged too. A flagged probe stops
            // counting unless the step started on a flagged cell at the actor's own depth.
            if ((cellFlags & 0x40) != 0) {
                if (this.depth < (cellFlags & ~0xe0)) {
                    boolean freeRun = (originDepth & 0x40) != 0 && (originDepth & ~0xe0) == this.depth;
                    blocked0 = !((probeFlags[0] & 0x40) != 0 && !freeRun || this.depth == probeHeights[0]);
                    blocked1 = !((probeFlags[1] & 0x40) != 0 && !freeRun || this.depth == probeHeights[1]);
                    blocked2 = !((probeFlags[2] & 0x40) != 0 && !freeRun || this.depth == probeHeights[2]);
                } else {
                    blocked0 = probeHeights[0] != this.depth;
                    blocked1 = probeHeights[1] != this.depth;
                    blocked2 = probeHeights[2] != this.depth;
                }
            } else {
                // When the actor's cell is unflagged, a probe blocks only if it is unflagged and
                // at a different height. A flagged neighbour never stops the actor here.
                blocked0 = (probeFlags[0] & 0x40) == 0 && this.depth != probeHeights[0];
                blocked1 = (probeFlags[1] & 0x40) == 0 && this.depth != probeHeights[1];
                blocked2 = (probeFlags[2] & 0x40) == 0 && this.depth != probeHeights[2];
            }
            if (blocked0 || blocked1 || blocked2 || outside) {
                // A hard block needs a probe more than one level above the actor, or the first
                // probe more than one level below it, and the depth must not be -1; leaving the
                // map always counts. A difference of at most one level falls through to the
                // step-up below instead.
                if ((probeHeights[0] > this.depth + 1 || probeHeights[1] > this.depth + 1 || probeHeights[2] > this.depth + 1
                        || probeHeights[0] < this.depth - 1) && this.depth != -1 || outside) {
                    // In mode 5, tryMove may take over the step when no probe is flagged, or when
                    // there is no horizontal component.
                    if (mode == 5) {
                        if (((probeFlags[0] & 0x40) == 0 && (probeFlags[1] & 0x40) == 0 && (probeFlags[2] & 0x40) == 0 || dirX == 0)
                                && tryMove(index, dirX, dirY)) {
                            setHeading(dirX, dirY);
                            return;
                        }
                    } else if (GameWorld.pendingMode > 0 && (GameWorld.currentMode == 41 || GameWorld.currentMode == 1)) {
                        target = findTarget(this, false);
                        aggression2 = 0;
                        if (target != null && (stateBytes[3] == 3 || stateBytes[3] == 5)) {
                            altTarget = findTarget(this, true);
                            altThreshold = 0;
                        }
                    }
                    // A successful attack ends the step after the event is raised.
                    if (tryAttack(this.posX, this.posY)) {
                        GameWorld.triggerEvent((byte) 5, (byte) 1);
                        return;
                    }
                    if (GameLoop.absValue(dirX) != GameLoop.absValue(dirY)) {
                        boolean found;
                        // look for a lower cell to step down to, or a ledge to jump from
                        search: {
                            if (mode != 7 && attackTimer <= 0) {
                                int probeDirX;
                                int probeDirY;
                                if (dirX != 0 && dirY != 0) {
                                    if (stateBytes[1] != 2 && stateBytes[1] != 0) {
                                        probeDirX = 0;
                                        probeDirY = dirY;
                                    } else {
                                        probeDirY = 0;
                                        probeDirX = dirX;
                                    }
                                } else {
                                    probeDirY = dirY;
                                    probeDirX = dirX;
                                }
                                // These are cleared before the scan so they reflect only this
                                // step's result.
                                flying = false;
                                bonusReady = false;
                                int xMax = TileMap.mapCols * TileMap.colStride / 16;
                                int xActor = GameLoop.roundFixed(this.posX) / 16;
                                int yActor = GameLoop.roundFixed(this.posY) / 16;
                                int yMax = TileMap.mapRows * TileMap.rowStride / 16;
                                int xD;
                                if (probeDirX > 0) {
                                    xD = 1;
                                } else if (probeDirX == 0) {
                                    xD = 0;
                                } else {
                                    xD = -1;
                                }
                                int yD;
                                if (probeDirY > 0) {
                                    yD = 1;
                                } else if (probeDirY == 0) {
                                    yD = 0;
                                } else {
                                    yD = -1;
                                }
                                int currentIndex = TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY));
                                int lowerStep = -1;
                                int lowerDepth = -1;
                                boolean descended = false;
                                // A straight probe checks up to 7 cells and a diagonal one up to
                                // 4.
                                int nPoints = xD != 0 && yD != 0 ? 3 : 6;
                                if (probeDirX != 0 || !tryAttach(index, probeDirX, probeDirY)) {
                                    for (int k = 1; k <= nPoints + 1; k++) {
                                        // Cells are row-major with xMax columns of 16 pixels. For
                                        // example, with xMax 40, k 2 and yD 1, the cell is
                                        // currentIndex + 80.
                                        int cell = k * xD + currentIndex + k * yD * xMax;
                                        // Checking column and row against the map size keeps an
                                        // index from wrapping into the next or previous row.
                                        if (k * xD + xActor >= 0 && k * xD + xActor < xMax && k * yD + yActor >= 0
                                                && k * yD + yActor < yMax) {
                                            int cellDepth = GameWorld.getRecordHeight(cell) & ~0xe0;
                                            // Once any lower cell has been passed, a later cell at
                                            // the actor's own height is a landing across the gap.
                                            // This lets the actor move straight over a dip.
                                            if (cellDepth < this.depth) {
                                                descended = true;
                                            }
                                            if (cellDepth == this.depth && descended) {
                                                setPathTarget(k * xD, k * yD, k);
                                                pathStep = this.depth;
                                                bonusReady = true;
                                                found = true;
                                                break search;
                                            }
                                            // A higher cell ends the scan. A height-15 cell ends
                                            // it only on a horizontal probe; vertical probes skip
                                            // over it.
                                            if (cellDepth > this.depth && (cellDepth != 15 || cellDepth == 15 && yD == 0)) {
                                                break;
                                            }
                                            // Only vertical probes remember a drop target. The
                                            // highest cell below the actor, and below 15, wins.
                                            if (cellDepth < this.depth && cellDepth > lowerDepth && xD == 0 && cellDepth < 15) {
                                                lowerStep = k;
                                                lowerDepth = cellDepth;
                                            }
                                        }
                                    }
                                    if (!tryAttach(index, probeDirX, probeDirY)) {
                                        if (lowerStep != -1 && lowerDepth != -1) {
                                            // found is set even when checkStall refuses, so the
                                            // step still counts as handled with no drop started.
                                            if (checkStall(this.depth, lowerDepth)) {
                                                setPathTarget(lowerStep * xD, lowerStep * yD, lowerStep);
                                                if (this.depth - lowerDepth >= 6) {
                                                    setAnimStart(this.depth - lowerDepth);
                                                }
                                                // The depth is lowered at once only when moving up
                                                // the screen. For other directions, pathStep carries
                                                // the new height.
                                                if (yD < 0) {
                                                    this.depth = lowerDepth;
                                                }
                                                jumpSpeed <<= 1;
                                                pathStep = lowerDepth;
                                            }
                                            found = true;
                                        } else if (yD == 0) {
                                            int baseX = GameLoop.roundFixed(this.posX) / 16;
                                            int baseY = GameLoop.roundFixed(this.posY) / 16;
                                            for (int k = 2; k < 15; k++) {
                                                int landX = baseX + (k - 1) * xD;
                                                int landY = baseY + k;
                                                if ((k - 1) * xD + xActor >= 0 && (k - 1) * xD + xActor < xMax
                                                        && k + 1 + yActor >= 0 && k + 1 + yActor < yMax) {
                                                    // The landing cell sits k-1 columns over and k+1
                                                    // rows down. Past k 6 it stays fixed at 5 columns
                                                    // and 7 rows.
                                                    int landCell = (k + 1) * xMax + currentIndex + (k - 1) * xD;
                                                    if (k > 6) {
                                                        landCell = xD * 5 + (xMax * 7 + currentIndex);
                                                        landX = baseX + xD * 5;
                                                        landY = baseY + 6;
                                                    }
                                                    int landDepth = GameWorld.getRecordHeight(landCell) & ~0xe0;
                                                    // A ledge is accepted only when the drop in height
                                                    // equals k. For example, depth 9 with k 4 needs a
                                                    // landing height of 5.
                                                    if (landDepth + k == this.depth) {
                                                        int fStartG = GameLoop.roundFixed(this.posX) - (baseX << 4);
                                                        int gStartG = GameLoop.roundFixed(this.posY) - (baseY << 4);
                                                        // This reduces to (landX - baseX) * 16 + 8, which is
                                                        // the landing cell's centre measured from the
                                                        // actor's cell origin. For example, 2 columns over
                                                        // gives 40. heightG works the same way for rows.
                                                        int widthG = fStartG + (landX << 4) + 8 - GameLoop.roundFixed(this.posX);
                                                        int heightG = (landY << 4) + gStartG + 8 - GameLoop.roundFixed(this.posY);
                                                        int lightCenterXG = widthG / 2;
                                                        int lightCenterYG = heightG / 2;
                                                        int lightRadiusG = k << 4;
                                                        // sample the jump arc; every sampled cell must lie below the actor
                                                        boolean clear = true;
                                                        // Seven samples are taken, at intensities 32 to 224
                                                        // in steps of 32.
                                                        for (int intensity = 32; intensity < 256; intensity += 32) {
                                                            GameLoop.computeShadeTerms(lightCenterXG, lightCenterYG, lightRadiusG, widthG, heightG, 0, intensity);
                                                            int pointX = this.posX + GameLoop.toFixed(GameLoop.shadeR);
                                                            int pointY = this.posY + GameLoop.toFixed(GameLoop.shadeG - GameLoop.shadeB);
                                                            int pointDepth = GameWorld.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(pointX), GameLoop.roundFixed(pointY))) & ~0xe0;
                                                            // A sample passes only if it is lower than the
                                                            // actor, or at height 15, and never at exactly the
                                                            // actor's depth.
                                                            if (!((pointDepth <= this.depth || pointDepth == 15) && pointDepth != this.depth)) {
                                                                clear = false;
                                                                break;
                                                            }
                                                        }
                                                        if (clear) {
                                                            // The whole arc is stored for the jump. jumpSpeed
                                                            // starts at 128, and flying marks the jump as
                                                            // started.
                                                            if (checkStall(this.depth, landDepth)) {
                                                                jumpStartX = GameLoop.roundFixed(this.posX);
                                                                jumpStartY = GameLoop.roundFixed(this.posY);
                                                                jumpW = widthG;
                                                                jumpH = heightG;
                                                                jumpMidX = lightCenterXG;
                                                                jumpMidY = lightCenterYG;
                                                                jumpRadius = lightRadiusG;
                                                                jumpSpeed = 128;
                                                                updateFacing2();
                                                                if (this.depth - landDepth >= 6) {
                                                                    setAnimStart(this.depth - landDepth);
                                                                }
                                                                pathStep = landDepth;
                                                                flying = true;
                                                            }
                                                            found = true;
                                                            break search;
                                                        }
                                                    }
                                                }
                                            }
                                            found = false;
                                        } else {
                                            found = false;
                                        }
                                    } else {
                                        found = false;
                                    }
                                } else {
                                    found = false;
                                }
                            } else {
                                found = false;
                            }
                        }
                        // A found drop or jump ends the step only while blockedDir is -1.
                        // Otherwise the step goes on to the attach and deflect handling.
                        if (found) {
                            if (blockedDir == -1) {
                                return;
                            }
                        } else {
                            blockedDir = -1;
                        }
                    } else {
                        blockedDir = -1;
                    }
                    // Attaching is tried only on the first attempt, when attackTimer is 0. A
                    // climbState of -1 starts a climb; any other value just undoes the move.
                    if (tryAttach(index, dirX, dirY) && attackTimer == 0) {
                        if (climbState == -1) {
                            this.desiredDirX = dirX;
                            this.desiredDirY = dirY;
                            changeState(2);
                            animVariant = 0;
                            actionTimer = 13;
                            return;
                        }
                        this.posX = oldX;
                        this.posY = oldY;
                        return;
                    }
                    climbState = -1;
                    int attackX = this.posX;
                    int attackY = this.posY;
                    this.posX = oldX;
                    this.posY = oldY;
                    // Deflection aims from the attempted position toward probe 2 if probe 1 was
                    // blocked, otherwise toward probe 1. Each axis is set to -1, 0 or 1.
                    if (attackTimer < 3 && blockedDir == -1) {
                        attackTimer++;
                        // deflect towards a probe point that is not blocked
                        int newDir = blocked1 ? 2 : 1;
                        if (scratchPoint[newDir] - attackX > 0) {
                            dirX = 1;
                        } else if (scratchPoint[newDir] - attackX == 0) {
                            dirX = 0;
                        } else {
                            dirX = -1;
                        }
                        if (attackAnimTable[newDir] - attackY > 0) {
                            dirY = 1;
                        } else if (attackAnimTable[newDir] - attackY == 0) {
                            dirY = 0;
                        } else {
                            dirY = -1;
                        }
                        continue;
                    }
                    return;
                }
                // This is a soft block: every probe is within one level, so the actor takes the
                // first probe's height. For example, depth 3 with probe height 4 becomes 4.
                this.depth = probeHeights[0];
            }
            climbState = -1;
            Actor other = firstActor;
            while (other != null) {
                // The next link is read before the body, which may release other.
                Actor nT = other.nextActor;
                // Only actors within 110 units and less than two levels apart are considered. The
                // player is excluded.
                if (other != GameWorld.player && distanceToActor(other) <= GameLoop.toFixed(110)
                        && GameLoop.absValue(this.depth - other.depth) < 2) {
                    // An actor in state 7 is collected on contact: a sound plays, the pickup is
                    // shown and the actor is released.
                    if (other.stateBytes[0] == 7) {
                        markAttacker(this);
                        markAttacker(other);
                        if (resolveCollision(this, other, false)) {
                            boolean largas = (other.flags & 0x800) != 0;
                            GameWorld.playSfx(1, 15, true);
                            GameWorld.showPickup(other.typeId, other.stats[9], largas);
                            GameWorld.effects.changeSequence(14, 1);
                            GameWorld.menuState = GameLoop.roundFixed(other.posX);
                            GameWorld.currentPalette = GameLoop.roundFixed(other.posY);
                            if (other.pathIndex >= 0) {
                                GameWorld.trackTarget(other);
                            }
                            other.release();
                            if (GameWorld.currentMode == 8 && GameWorld.firstActor == other) {
                                GameWorld.firstActor = null;
                                GameWorld.refreshHud();
                            }
                        }
                    } else if (other.stateBytes[0] != 5 && other.stateBytes[0] != 4) {
                        // Actors in state 2 or 3, or in state 6 with both low flag bits set, block
                        // the move and count contacts.
                        if ((other.stateBytes[0] == 2 || other.stateBytes[0] == 3 || other.stateBytes[0] == 6 && (other.flags & 3) == 3)
                                && GameLoop.absValue(other.depth - this.depth) < 2) {
                            if (other.stateBytes[0] == 6 && (other.flags & 3) == 3) {
                                other.updateHitbox();
                                other.saveHistory();
                            }
                            markAttacker(this);
                            if (resolveCollision(this, other, true)) {
                                other.hitCount2++;
                                this.posX = oldX;
                                this.posY = oldY;
                                // after repeated contact, try to push through the other actor
                                if (++other.hitCount2 >= 7) {
                                    this.desiredDirX = dirX;
                                    this.desiredDirY = dirY;
                                    int pushX = GameLoop.toFixed(8);
                                    int pushY = GameLoop.toFixed(8);
                                    int oX = this.posX;
                                    int oY = this.posY;
                                    int oD = this.depth;
                                    int startFlags = GameWorld.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY)));
                                    int fallen = 0;
                                    boolean freeRun;
                                    // The actor advances 8 units per try along the desired
                                    // direction, for at most 25 tries, while it still overlaps
                                    // other. The position and depth are restored on every outcome.
                                    while (true) {
                                        if (fallen >= 25) {
                                            this.posX = oX;
                                            this.posY = oY;
                                            this.depth = oD;
                                            freeRun = false;
                                            break;
                                        }
                                        this.posX += this.desiredDirX * pushX;
                                        this.posY += this.desiredDirY * pushY;
                                        markAttacker(this);
                                        if (resolveCollision(this, other, false)) {
                                            fallen++;
                                            continue;
                                        }
                                        int target3 = GameWorld.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY)));
                                        // A spot is free only if it is not a climb onto a higher
                                        // flagged cell from a flagged start, moveActor refuses
                                        // nothing, and no other actor collides. Two consecutive
                                        // free 8-unit steps are required.
                                        if ((target3 & 0x40) != 0 && (startFlags & 0x40) != 0 && (target3 & ~0xe0) > (startFlags & ~0xe0)
                                                || moveActor(this, false)) {
                                            freeRun = false;
                                        } else if (findCollider(this, firstActor, false, false) != null) {
                                            freeRun = false;
                                        } else {
                                            scratchX = this.posX;
                                            scratchY = this.posY;
                                            this.posX += pushX * this.desiredDirX;
                                            this.posY += pushY * this.desiredDirY;
                                            if ((target3 & 0x40) != 0 && (startFlags & 0x40) != 0 && (target3 & ~0xe0) > (startFlags & ~0xe0)
                                                    || moveActor(this, false)) {
                                                freeRun = false;
                                            } else if (findCollider(this, firstActor, false, false) != null) {
                                                freeRun = false;
                                            } else {
                                                this.posX = oX;
                                                this.posY = oY;
                                                this.depth = oD;
                                                freeRun = true;
                                            }
                                        }
                                        break;
                                    }
                                    // On success only the state changes; the actor itself stays
                                    // where it was.
                                    if (freeRun) {
                                        changeState(1);
                                        other.hitCount2 = 0;
                                        return;
                                    }
                                    this.posX = oldX;
                                    this.posY = oldY;
                                    return;
                                }
                                return;
                            }
                            other.hitCount2 = 0;
                        }
                    } else if (tileX <= other.altX[0] + other.altWidths[0] && tileX >= other.altX[0]
                            && tileY <= other.altY[0] + other.altHeights[0] && tileY >= other.altY[0]
                            && other.stateBytes[6] != 2 && other.stateBytes[6] != 43) {
                        this.posX = oldX;
                        this.posY = oldY;
                        // A state-4 actor with stateBytes[6] at 0 and flag 0x20 clear is switched
                        // to state 45 and its animation timer restarts.
                        if (other.stateBytes[0] == 4 && other.stateBytes[6] == 0 && (other.flags & 0x20) != 32) {
                            other.setState((byte) 45, this);
                            GameWorld.animator.changeSequence(3, 1);
                            other.animTimer = 0;
                        }
                        if (GameWorld.pendingMode != -1 && GameWorld.currentMode == 13 && !GameWorld.resumeFlag && other == GameWorld.firstActor) {
                            GameWorld.runStep();
                        }
                        // The direction is rotated for up to two more attempts. A diagonal drops
                        // its Y part, horizontal dx becomes vertical dy = dx, and vertical dy
                        // becomes horizontal dx = -dy.
                        if (attackTimer < 2) {
                            attackTimer++;
                            if (dirX != 0 && dirY != 0) {
                                dirY = 0;
                                continue retryLoop;
                            }
                            if (dirX != 0) {
                                dirY = dirX;
                                dirX = 0;
                                continue retryLoop;
                            }
                            if (dirY != 0) {
                                dirX = -dirY;
                                dirY = 0;
                            }
                            continue retryLoop;
                        }
                        return;
                    }
                }
                other = nT;
            }
            int slope = TileMap.cellIndexAt(this.posX, this.posY);
            if (slope >= 0 && allActors != null) {
                Actor fixture = allActors[slope];
                while (fixture != null) {
                    // Fixtures with flag 0x100 and a negative depth are skipped entirely.
                    if ((fixture.flags & 0x100) == 256 && fixture.depth < 0) {
                        fixture = fixture.nextActor;
                        continue;
                    }
                    // A colliding 0x100 fixture at the same depth ends the step without restoring
                    // the position.
                    if (this.depth == fixture.depth && (fixture.flags & 0x100) == 256 && resolveCollision(this, fixture, true)) {
                        return;
                    }
                    // The extent is in pixels and is converted to fixed point. Indices 0 and 1 are
                    // the low corner, and 4 and 5 are the high corner.
                    if (tileX >= GameLoop.toFixed(fixture.extent[0]) && tileX <= GameLoop.toFixed(fixture.extent[4])
                            && tileY >= GameLoop.toFixed(fixture.extent[1]) && tileY <= GameLoop.toFixed(fixture.extent[5])
                            && GameLoop.absValue(this.depth - fixture.depth) <= 2 && !fixture.isPassableFor(this)) {
                        this.posX = oldX;
                        this.posY = oldY;
                        if (attackTimer < 2) {
                            attackTimer++;
                            // Unlike the actor case above, only a diagonal with opposite signs
                            // drops its Y part. A diagonal with equal signs becomes vertical.
                            if (dirX != 0 && dirY != 0 && dirX != dirY) {
                                dirY = 0;
                                continue retryLoop;
                            }
                            if (dirX != 0) {
                                dirY = dirX;
                                dirX = 0;
                                continue retryLoop;
                            }
                            if (dirY != 0) {
                                dirX = -dirY;
                                dirY = 0;
                            }
                            continue retryLoop;
                        }
                        return;
                    }
                    fixture = fixture.nextActor;
                }
            }
            if (GameWorld.menuMemo != null) {
                // Entries of the current cell that lie within 110 units are removed.
                for (int m = 0; m < GameWorld.menuMemo[slope]; m++) {
                    if (GameWorld.hasEntry(slope, m)
                            && distanceTo(GameLoop.toFixed(GameWorld.entryX(slope, m)), GameLoop.toFixed(GameWorld.entryY(slope, m))) <= GameLoop.toFixed(110)) {
                        GameWorld.removeEntry(slope, m);
                    }
                }
            }
            // The last successful direction is kept in statics, and speed is set to the X
            // acceleration.
            GameWorld.reportMove(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), dirX, dirY);
            fadeColor = dirX;
            heightOffset = dirY;
            speed = accelX;
            return;
        }
        attackTimer = 0;
    }
}
