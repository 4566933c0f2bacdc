package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    public static int lastMoveX;

    public static int aimTicks;

    public static Actor[] allActors;

    static Actor firstActor;

    static Actor player;

    static int battleTicks;

    static int lastAnim;

    public static byte[] scoreDecayA;

    public static byte[] scoreDecayB;

    static int hitCount;

    public static int lastMoveY;

    static int pendingAction2;

    static int cameraX;

    public static int eventFlags;

    public static int blockedDirs;

    public static int bonusTimer;

    public static boolean bonusReady;

    public static int moveSpeed;

    public static int idleCounter;

    public static int penaltyB;

    public static boolean flying;

    static boolean paused2;

    static int elapsedTime;

    public static int collisionCount;

    static int moveDx;

    static int moveDy;

    /**
     * Nine indices into allActors, filled by collectNearbyIds, with -1 for none.
     */
    static int[] edgeDeltas = new int[9];

    public static int accelX;

    public static int accelY;

    public static int mode;

    public static int activeCount;

    public static int facing;

    public static boolean canPush;

    public static byte[] eatCounts;

    public static byte[] frameOffsetX;

    public static int[] entryData;

    private int collectedFlag;

    public int facingDir;

    Actor carried;

    private Actor carrier;

    public SoundPlayer animator;

    Actor nextActor;

    private Actor childActor;

    public int posX;

    public int posY;

    public int depth;

    public int animVariant;

    public int actionTimer;

    private int animKind;

    private int attackTimer;

    private int desiredDirX;

    private int desiredDirY;

    private int moveCounter;

    private int pathOffset;

    private int animFrame;

    private int axisFlag;

    private int baseTicks;

    private int lastHealth;

    private int targetX2;

    private int targetY2;

    private int pathStep;

    private int flickerTimer;

    private int flickerLimit;

    private int flickerPhase;

    private int createdAt;

    private int defaultFlags;

    int speed = 0;

    int velY = 0;

    int flags = 0;

    final byte[] stateBytes = new byte[19];

    final short[] stats = new short[10];

    private int cachedIndex = -1;

    // Tile records keep their height in the bits outside 0xe0; 0x40 is a tile flag.
    private boolean tryAttach(int cell, int dirX, int dirY) {
        // Diagonal input, mode 7 and a reachable actor all fall through and return false.
        boolean bool = false;
        if (mode != 7 && !isReachable(this) && (dirX == 0 || dirY == 0)) {
            // targetX2 and targetY2 start at the current position and are overwritten with the
            // centre of each tile examined, even when no move follows.
            this.targetX2 = this.posX;
            this.targetY2 = this.posY;
            this.baseTicks = 2;
            int upperCell;
            int lowerCell;
            if (dirX != 0 && dirY == 0) {
                // A sideways climb aims at the neighbouring column two rows up; an upward climb
                // tries three rows up first, then two rows up as the lower candidate.
                upperCell = cell + dirX - (TileMap.getMapWidth() << 1);
                if ((GameState.getRecordHeight(cell) & 0xFFFFFF1F) != this.depth) {
                    return bool;
                }
                lowerCell = -1;
            } else if (dirY < 0) {
                upperCell = cell - TileMap.getMapWidth() * 3;
                lowerCell = cell - (TileMap.getMapWidth() << 1);
            } else if ((GameState.getRecordHeight(cell - TileMap.getMapWidth()) & 0x40) != 0) {
                upperCell = cell - TileMap.getMapWidth();
                lowerCell = -1;
            } else {
                lowerCell = -1;
                upperCell = cell;
            }
            // Candidates outside the width * height grid are ignored rather than wrapped.
            int k = TileMap.getMapWidth() * TileMap.getMapHeight();
            if (upperCell >= 0 && upperCell < k) {
                int m = GameState.getRecordHeight(upperCell) & 0xFFFFFF1F;
                int n = upperCell / TileMap.getMapWidth();
                // Targets are tile centres: with a map width of 20, cell 45 is row 2, column 5,
                // giving pixel (88, 40) before toFixed.
                this.targetX2 = GameLoop.toFixed((upperCell - TileMap.getMapWidth() * n << 4) + 8);
                this.targetY2 = GameLoop.toFixed((n << 4) + 8);
                // A climb needs a tile exactly two levels above the current depth and no running
                // attack.
                if (m - 2 == this.depth && this.attackTimer == 0) {
                    // The player must keep pushing: until pathStep reaches 4 a call only counts it
                    // up and reports success without moving; a committed move sets pathStep back
                    // to -1.
                    if (this == GameState.player && 4 > this.pathStep) {
                        this.pathStep++;
                        return true;
                    }
                    this.pathStep = -1;
                    int row = cell / TileMap.getMapWidth();
                    int col = cell - TileMap.getMapWidth() * row;
                    if (dirX != 0 && dirY == 0) {
                        this.posX = GameLoop.toFixed(((dirX < 0) ? 16 : 0) + (col << 4));
                        this.posY = GameLoop.toFixed((row << 4) + 8 - 1);
                    } else if (dirY < 0) {
                        this.posX = GameLoop.toFixed((col << 4) + 8 - 1);
                        this.posY = GameLoop.toFixed((row << 4) + 8 - 3);
                    } else {
                        this.posX = GameLoop.toFixed((col << 4) + 8 - 1);
                        if ((GameState.getRecordHeight(cell - TileMap.getMapWidth()) & 0x40) != 0) {
                            this.posY = GameLoop.toFixed((row << 4) + 12 - 1);
                        } else {
                            this.posY = GameLoop.toFixed((row << 4) + 16 + 12 - 1);
                        }
                    }
                    // depth takes the new tile's height, and lastHealth -1 marks a climb, whereas
                    // a drop stores its landing height there.
                    this.depth = m;
                    this.lastHealth = -1;
                    this.desiredDirX = dirX;
                    this.desiredDirY = dirY;
                    return true;
                }
            }
            if (dirY < 0 && lowerCell >= 0 && lowerCell < k) {
                int m = GameState.getRecordHeight(lowerCell) & 0xFFFFFF1F;
                int n = lowerCell / TileMap.getMapWidth();
                this.targetX2 = GameLoop.toFixed((lowerCell - TileMap.getMapWidth() * n << 4) + 8);
                this.targetY2 = GameLoop.toFixed((n << 4) + 8);
                if (m - 2 == this.depth && this.attackTimer == 0) {
                    // The lower, two-rows-up candidate needs a longer hold, with pathStep counting
                    // to 8 here.
                    if (this == GameState.player && 8 > this.pathStep) {
                        this.pathStep++;
                        return true;
                    }
                    this.pathStep = -1;
                    int row = cell / TileMap.getMapWidth();
                    this.posX = GameLoop.toFixed((cell - TileMap.getMapWidth() * row << 4) + 8 - 1);
                    this.posY = GameLoop.toFixed((row << 4) + 8 - 3);
                    this.depth = m;
                    this.lastHealth = -1;
                    this.desiredDirX = dirX;
                    this.desiredDirY = dirY;
                    return true;
                }
            }
            // Nothing to climb onto: look for a lower tile to drop down to.
            this.baseTicks = 3;
            this.targetX2 = this.posX;
            int landingCell;
            if (dirX != 0 && dirY == 0) {
                // No drop is tried leftward from column 0 or rightward at column mapCols *
                // colStride / 16.
                if (dirX < 0 && GameLoop.roundFixed(this.posX) / 16 == 0
                        || dirX > 0 && TileMap.mapCols * TileMap.colStride / 16 == GameLoop.roundFixed(this.posX) / 16) {
                    return bool;
                }
                // A sideways drop looks two rows down in the neighbouring column and aims 10
                // pixels along; a downward drop looks three rows down, an upward one at the row
                // above.
                landingCell = cell + dirX + (TileMap.getMapWidth() << 1);
                int row = landingCell / TileMap.getMapWidth();
                this.targetX2 = this.posX + GameLoop.toFixed(10) * dirX;
                this.targetY2 = GameLoop.toFixed((row << 4) + 8);
            } else if (dirY > 0) {
                landingCell = TileMap.getMapWidth() * 3 + cell;
                this.targetY2 = GameLoop.toFixed((landingCell / TileMap.getMapWidth() << 4) + 8);
            } else {
                landingCell = cell - TileMap.getMapWidth();
                this.targetY2 = this.posY;
            }
            if (landingCell >= 0 && landingCell < k) {
                int m = GameState.getRecordHeight(landingCell) & 0xFFFFFF1F;
                // A drop only reports true; position and depth stay unchanged here, and the
                // landing height is kept in lastHealth.
                if (m + 2 == this.depth && this.attackTimer == 0) {
                    this.lastHealth = m;
                    this.pathStep = -1;
                    bool = true;
                }
            }
        }
        return bool;
    }

    private void setDefaultLimits() {
        this.stats[1] = 150;
        this.stats[0] = 150;
    }

    private static void accumulateOffsets() {
        // Sums fields 2 and 3 of each 4-int entryData record.
        moveDx = 0;
        moveDy = 0;
        int i = collisionCount << 2;
        for (int j = 0; j < i; j += 4) {
            moveDx += entryData[j + 2];
            moveDy += entryData[j + 3];
        }
    }

    private void updateFlicker() {
        // Only animKind -1 actors flicker. The phase flips each time the timer runs out, and
        // flickerLimit halves after each phase 0, so flashes speed up until integer halving
        // reaches 0 and the actor is released; from 800 that takes ten halvings.
        if (this.animKind != -1)
            return;
        if (this.flickerPhase == 0 && this.flickerLimit > 0)
            insertSorted(this);
        if (this.flickerTimer > 0) {
            this.flickerTimer -= GameLoop.frameDelta;
            if (this.flickerTimer <= 0) {
                if (this.flickerPhase == 0)
                    this.flickerLimit /= 2;
                this.flickerPhase ^= 0x1;
                this.flickerTimer = this.flickerLimit;
            }
        } else {
            // A spent or unset timer restarts at flickerLimit without flipping the phase.
            this.flickerTimer = this.flickerLimit;
        }
        if (this.flickerLimit <= 0) {
            // The child's own childActor link is cleared before this actor is released.
            this.childActor.childActor = null;
            release();
        }
    }

    public static int getFrameX(int index, int frame) {
        // actorTable rows hold 5 values per frame; getFrameX reads the first and getFrameY the
        // second.
        return GameLoop.toFixed(GameState.actorTable[index][frame * 5]);
    }

    /**
     * Facing codes set below are 0 right, 1 up, 2 left and 3 down. Diagonal or zero input returns
     * at once.
     */
    private void moveStep(int cell, int dx, int dy) {
        int i = 0;
        if (dx != 0 && dy == 0) {
            // Moving across the current axis while facing the way of travel only sets eventFlags
            // to 5 (sideways it also shifts posX by half a tile); otherwise tryStep runs only when
            // one of the two isPositive checks holds.
            if (this.axisFlag != 0) {
                if (dx < 0) {
                    if (this.facingDir == 2) {
                        eventFlags = 5;
                        this.posX -= GameLoop.toFixed(16) / 2;
                        return;
                    }
                    if (!GameLoop.isPositive(3) && !GameLoop.isPositive(10))
                        return;
                    tryStep(dx, dy);
                    return;
                }
                if (this.facingDir == 0) {
                    eventFlags = 5;
                    this.posX += GameLoop.toFixed(16) / 2;
                    return;
                }
                if (!GameLoop.isPositive(4) && !GameLoop.isPositive(12))
                    return;
                tryStep(dx, dy);
                return;
            }
            if (this.facingDir == 3)
                cell -= TileMap.getMapWidth();
        } else if (dx == 0 && dy != 0) {
            if (this.axisFlag != 1) {
                if (dy < 0) {
                    if (this.facingDir == 1) {
                        eventFlags = 5;
                        return;
                    }
                    if (!GameLoop.isPositive(1) && !GameLoop.isPositive(8))
                        return;
                    tryStep(dx, dy);
                    return;
                }
                if (this.facingDir == 3) {
                    eventFlags = 5;
                    return;
                }
                if (!GameLoop.isPositive(2) && !GameLoop.isPositive(14))
                    return;
                tryStep(dx, dy);
                return;
            }
            if (dy < 0)
                cell -= TileMap.getMapWidth();
            if (this.facingDir == 2) {
                cell++;
            } else {
                cell--;
            }
        } else {
            return;
        }
        int j = GameState.getRecordHeight(cell);
        int k = j & 0xFFFFFF1F;
        // A 0x40 tile does not block while facing 0 or 2.
        if ((j & 0x40) == 64 && (this.facingDir == 2 || this.facingDir == 0))
            i = 1;
        // A tile two or more levels up blocks, but canPush is still set when the tile beyond it is
        // lower than depth + 2.
        if (k - 2 >= this.depth && i == 0) {
            if (dx < 0) {
                cell--;
            } else if (dx > 0) {
                cell++;
            } else if (dy < 0) {
                cell -= TileMap.getMapWidth();
            } else if (dy > 0) {
                cell += TileMap.getMapWidth();
            }
            if ((GameState.getRecordHeight(cell) & 0xFFFFFF1F) - 2 < this.depth) {
                canPush = true;
                lastMoveX = dx;
                lastMoveY = dy;
                aimTicks = 0;
                activeCount = 250;
                if (dx > 0)
                    facing = 0;
                if (dx < 0)
                    facing = 2;
                if (dy > 0)
                    facing = 3;
                if (dy < 0)
                    facing = 1;
            } else {
                canPush = false;
            }
        } else if (eventFlags == 0) {
            eventFlags = 5;
        } else {
            canPush = true;
            eventFlags = 0;
            lastMoveX = dx;
            lastMoveY = dy;
            aimTicks = 0;
            activeCount = 250;
            if (dx > 0)
                facing = 0;
            if (dx < 0)
                facing = 2;
            if (dy > 0)
                facing = 3;
            if (dy < 0)
                facing = 1;
        }
    }

    private void aimAtActor(Actor target) {
        aimAt(target.posX, target.posY);
    }

    /**
     * dir holds {dx, dy} and is changed in place so that only one axis moves.
     */
    private void moveWithInput(int[] dir) {
        boolean found = false;
        if (eventFlags == 0) {
            // Holding the same direction only turns the actor until 400 ms have passed.
            if (dir[0] == lastMoveX && dir[1] == lastMoveY) {
                activeCount = 250;
                if (dir[0] > 0)
                    facing = 0;
                if (dir[0] < 0)
                    facing = 2;
                if (dir[1] > 0)
                    facing = 3;
                if (dir[1] < 0)
                    facing = 1;
                aimTicks += GameLoop.frameDelta;
                if (aimTicks < 400)
                    return;
            }
            aimTicks = 0;
        }
        int oldX = this.posX;
        int oldY = this.posY;
        // While axisFlag is 1, only vertical motion applies, at half of accelY scaled by
        // frameDelta.
        if (this.axisFlag == 1 && dir[1] != 0) {
            dir[0] = 0;
            this.posY += GameLoop.roundFixed((accelY >> 1) * GameLoop.frameDelta) * dir[1];
            int height = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX),
                    GameLoop.roundFixed(this.posY) + 8)) & 0xFFFFFF1F;
            if (this.facingDir == 0) {
                if (dir[1] < 0) {
                    this.animFrame = this.animVariant == 0 ? 14 : 11;
                    height = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX),
                            GameLoop.roundFixed(this.posY) - 8)) & 0xFFFFFF1F;
                } else {
                    this.animFrame = this.animVariant == 0 ? 13 : 10;
                }
            } else if (dir[1] > 0) {
                this.animFrame = this.animVariant == 0 ? 14 : 11;
                height = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX) - 8,
                        GameLoop.roundFixed(this.posY))) & 0xFFFFFF1F;
            } else {
                this.animFrame = this.animVariant == 0 ? 13 : 10;
                height = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX) - 8,
                        GameLoop.roundFixed(this.posY) - 8)) & 0xFFFFFF1F;
            }
            // Any probed tile two or more levels above depth undoes the step.
            if (height >= this.depth + 2) {
                this.posY = oldY;
                return;
            }
        }
        if (this.axisFlag == 0 && dir[0] != 0) {
            dir[1] = 0;
            // With canPush set and either isPositive check true, posX stays put; otherwise
            // animVariant 1 moves at half of accelX and other variants at a quarter.
            if (!canPush || !GameLoop.isPositive(11) && !GameLoop.isPositive(5)) {
                if (this.animVariant == 1) {
                    this.posX += GameLoop.roundFixed(accelX / 2 * GameLoop.frameDelta) * dir[0];
                } else {
                    this.posX += GameLoop.roundFixed((accelX >> 2) * GameLoop.frameDelta) * dir[0];
                }
            }
            int currentDepth = this.depth;
            int aheadTile = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX) + 8,
                    GameLoop.roundFixed(this.posY)));
            int baseHeight = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(oldX),
                    GameLoop.roundFixed(oldY))) & 0xFFFFFF1F;
            int aheadHeight = aheadTile & 0xFFFFFF1F;
            int aheadFlag = (aheadTile & 0x40) == 64 ? 1 : 0;
            boolean climbing = isClimbing();
            if (this.facingDir == 1) {
                if (dir[0] < 0) {
                    this.animFrame = this.animVariant == 0 ? 14 : 10;
                    int behindTile = GameState.getRecordHeight(TileMap.tileIndexAt(0,
                            GameLoop.roundFixed(this.posX) - 8, GameLoop.roundFixed(this.posY)));
                    aheadFlag = (behindTile & 0x40) == 64 ? 1 : 0;
                    aheadHeight = behindTile & 0xFFFFFF1F;
                } else {
                    this.animFrame = this.animVariant == 0 ? 13 : 11;
                }
                // Facing 1, a 0x40 tile keeps the starting tile's height as base only while
                // climbing; otherwise the base is the flagged tile's height, or the current depth
                // if the tile is unflagged.
                if (aheadFlag == 0 || !climbing) {
                    if (aheadFlag != 0) {
                        baseHeight = aheadHeight;
                    } else {
                        baseHeight = currentDepth;
                    }
                }
            } else if (dir[0] > 0) {
                this.animFrame = this.animVariant == 0 ? 14 : 10;
                baseHeight = currentDepth;
            } else {
                this.animFrame = this.animVariant == 0 ? 13 : 11;
                aheadHeight = GameState.getRecordHeight(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX) - 8,
                        GameLoop.roundFixed(this.posY))) & 0xFFFFFF1F;
                baseHeight = currentDepth;
            }
            // The step is refused when the tile ahead is at least two levels above the chosen
            // base.
            baseHeight += 2;
            if (aheadHeight >= baseHeight) {
                this.posX = oldX;
                return;
            }
        }
        int previousFacing = this.facingDir;
        // The probe point lies 8 pixels, half a tile, ahead along dir.
        moveStep(TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX) + (dir[0] << 3),
                GameLoop.roundFixed(this.posY) + (dir[1] << 3)), dir[0], dir[1]);
        if (eventFlags == 5 && !GameLoop.isPositive(11) && !GameLoop.isPositive(5)) {
            // Blocked: search two to four tiles ahead for a spot to move over to.
            int cell = TileMap.tileIndexAt(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY));
            int dx = dir[0];
            int dy = dir[1];
            if (dx != 0) {
                if (this.facingDir == 3) {
                    cell -= TileMap.getMapWidth();
                }
                for (int step = 2; step <= 4; step++) {
                    int probe = step * dx + cell;
                    int tile = GameState.getRecordHeight(probe);
                    int height = tile & 0xFFFFFF1F;
                    if (this.facingDir == 1) {
                        if ((tile & 0x40) != 0) {
                            beginTransition(probe, dx, dy);
                            found = true;
                            break;
                        }
                    } else if (this.facingDir == 3 && height - 2 >= this.depth) {
                        int below = probe + TileMap.getMapWidth();
                        if ((GameState.getRecordHeight(below) & 0xFFFFFF1F) == this.depth) {
                            beginTransition(below, dx, dy);
                            found = true;
                            break;
                        }
                    }
                }
            } else {
                if (this.facingDir == 2) {
                    cell++;
                } else {
                    cell--;
                }
                for (int step = 2; step <= 4; step++) {
                    int probe = cell + step * dy * TileMap.getMapWidth();
                    int tile = GameState.getRecordHeight(probe);
                    int height = tile & 0xFFFFFF1F;
                    int open;
                    // In the vertical search the probe column is offset one cell by facing, and a
                    // match needs an unflagged tile two or more levels up whose side neighbour is
                    // at the actor's depth.
                    if ((tile & 0x40) == 0) {
                        open = 1;
                    } else {
                        open = 0;
                    }
                    height -= 2;
                    if (height >= this.depth) {
                        if (this.facingDir == 2) {
                            probe--;
                            if ((GameState.getRecordHeight(probe) & 0xFFFFFF1F) == this.depth && open != 0) {
                                beginTransition(probe, dx, dy);
                                found = true;
                                break;
                            }
                        } else if (this.facingDir == 0) {
                            probe++;
                            if ((GameState.getRecordHeight(probe) & 0xFFFFFF1F) == this.depth && open != 0) {
                                beginTransition(probe, dx, dy);
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (found) {
                this.actionTimer = 14;
            } else {
                // With no spot found and axisFlag 1, posX moves 7 pixels right, or 8 left when the
                // facing before moveStep was 2.
                if (this.axisFlag == 1) {
                    int x = this.posX;
                    this.posX = (previousFacing != 2 ? GameLoop.toFixed(7) : -GameLoop.toFixed(8)) + x;
                }
                this.animVariant = -1;
                GameState.stepDelay = 8;
            }
        }
    }

    public static int getFrameY(int index, int frame) {
        return GameLoop.toFixed(GameState.actorTable[index][frame * 5 + 1]);
    }

    /**
     * Skipped when lastKey is above 3 unless forced. Each call lowers lastKey by one, never below
     * 0, and restarts the moveSpeed timer.
     */
    public static void applyPenalty(boolean force) {
        if (GameState.lastKey > 3 && !force)
            return;
        if (GameState.lastKey > 4) {
            // Subtracting idleCounter - 8 leaves idleCounter at exactly 8.
            idleCounter -= idleCounter - 8;
        } else if (eatCounts[GameState.lastKey] > 0) {
            idleCounter -= eatCounts[GameState.lastKey];
        } else {
            idleCounter -= scoreDecayA[GameState.lastKey];
        }
        if (idleCounter <= 0)
            idleCounter = 0;
        if (GameState.lastKey > 4) {
            // idleCounter is 8 at this point, so this adds 2 to penaltyB.
            penaltyB -= idleCounter - 10;
        } else if (eatCounts[GameState.lastKey] > 0) {
            penaltyB -= frameOffsetX[GameState.lastKey];
        } else {
            penaltyB -= scoreDecayB[GameState.lastKey];
        }
        if (penaltyB <= 0)
            penaltyB = 0;
        GameState.lastKey--;
        if (GameState.lastKey < 0)
            GameState.lastKey = 0;
        moveSpeed = 0;
    }

    static void updateWorld() {
        // Dead actors are unlinked before any list walk below.
        unlinkDead();
        cameraX += GameLoop.frameDelta;
        if (!GameState.inItemChoice) {
            moveSpeed += GameLoop.frameDelta;
            // Past 25000 the game pauses. From 30000 on it unpauses and applies a penalty, unless
            // a 0x20-flagged actor passes checkActor.
            if (moveSpeed > 25000 &&
                    !GameState.paused)
                GameState.paused = true;
            if (GameState.lastKey <= 3) {
                GameState.flagA = false;
            } else {
                GameState.flagA = true;
            }
            boolean found = false;
            for (Actor actor1 = firstActor; actor1 != null; actor1 = actor1.nextActor) {
                if ((actor1.flags & 0x20) == 32 &&
                        GameState.checkActor(actor1)) {
                    // Taking back frameDelta cancels the increment above, so moveSpeed holds still
                    // while such an actor exists.
                    if (moveSpeed >= 30000)
                        moveSpeed -= GameLoop.frameDelta;
                    GameState.flagA = true;
                    found = true;
                    break;
                }
            }
            if (!found && moveSpeed >= 30000) {
                GameState.paused = false;
                applyPenalty(false);
            }
        } else {
            // During item choice the timer does not advance and lastKey drops to 0.
            GameState.lastKey = 0;
        }
        GameState.gameMode = GameLoop.frameDelta;
        Actor actor = firstActor;
        player = null;
        while (actor != null) {
            // nextActor is read before update2 so that update2 may unlink the actor.
            Actor actor1 = actor.nextActor;
            // An actor with stats[0] of -1 is skipped entirely.
            if (actor.stats[0] == -1) {
                actor = actor1;
                continue;
            }
            actor.update2();
            actor = actor1;
        }
        for (Actor actor1 = firstActor; actor1 != null; actor1 = actor1.nextActor) {
            if (actor1.stats[0] != -1)
                if (GameState.checkCanStart()) {
                    if (TileMap.cellIndexAt(GameState.player.posX, GameState.player.posY) != TileMap
                            .cellIndexAt(actor1.posX, actor1.posY))
                        continue;
                    // animKind -1 actors are the ones updateFlicker queues on its own during phase
                    // 0.
                    if (actor1.stateBytes[0] == 5 && actor1.animKind == -1)
                        continue;
                    insertSorted(actor1);
                } else {
                    if (actor1.stateBytes[0] == 5 && actor1.animKind == -1)
                        continue;
                    insertSorted(actor1);
                }
        }
        int i = 0, j = 0;
        collectNearbyIds();
        if (allActors != null)
            for (i = 0; i < edgeDeltas.length; i++) {
                // Entries of -1 or past the end of allActors are skipped.
                if (edgeDeltas[i] == -1 || edgeDeltas[i] >= allActors.length)
                    continue;
                if (GameState.checkCanStart())
                    if (TileMap.cellIndexAt(GameState.player.posX, GameState.player.posY) !=
                            edgeDeltas[i])
                        continue;
                for (Actor actor1 = allActors[edgeDeltas[i]]; actor1 != null; actor1 = actor1.nextActor) {
                    if ((actor1.flags & 0x100) == 256 &&
                            actor1.depth < 0)
                        continue;
                    insertSorted(actor1);
                    // lastAnim counts actors queued this frame and is reset at the end.
                    lastAnim++;
                    if ((actor1.carrier != null ||
                            actor1.carried != null) && actor1.animator != null)
                        actor1.animator.advance(GameLoop.frameDelta);
                    // Collected actors revert to their default flags after 16 seconds.
                    if (actor1.animKind == 2 || actor1.animKind == 5 || actor1.animKind == 3 ||
                            actor1.animKind == 4 || actor1.animKind == 6 || actor1.animKind == 7)
                        if (actor1.collectedFlag == 1 &&
                                elapsedTime - actor1.createdAt >= 16000)
                            if (!actor1.canReachTarget()) {
                                actor1.flags = actor1.defaultFlags;
                                actor1.collectedFlag = 0;
                                actor1.animator = null;
                            }
                }
            }
        // Spawn routed actors whose start point has come near the player.
        if (GameState.routeData != null)
            if (GameState.pendingAction < 0 ||
                    GameState.phaseOf(GameState.pendingAction) != 2)
                for (i = 0; i < edgeDeltas.length; i++) {
                    if (edgeDeltas[i] == -1)
                        continue;
                    short[] arrayOfShort = GameState.routeData[edgeDeltas[i]];
                    if (arrayOfShort != null)
                        for (j = 0; j < arrayOfShort.length; j += 7) {
                            int m = approxDistance(arrayOfShort[j] -
                                    GameLoop.roundFixed(GameState.player.posX), arrayOfShort[j + 1] -
                                    GameLoop.roundFixed(GameState.player
                                            .posY));
                            // A record spawns within colStride of the player, and one at (0, 0)
                            // counts as empty.
                            if (m < TileMap.colStride &&
                                    arrayOfShort[j + 6] == 0) {
                                if (arrayOfShort[j] == 0 &&
                                        arrayOfShort[j + 1] == 0)
                                    continue;
                                Actor actor1 = GameState.spawnActor(arrayOfShort[j], arrayOfShort[j + 1],
                                        arrayOfShort[j + 2], 2, arrayOfShort[j + 4]);
                                // An actor that can already reach its target is released and its
                                // record left unmarked, so it is tried again later.
                                if (actor1.canReachTarget()) {
                                    actor1.release();
                                    continue;
                                }
                                // moveCounter and pathOffset keep the route bucket and record
                                // offset for this actor.
                                actor1.moveCounter = edgeDeltas[i];
                                actor1.pathOffset = j;
                                arrayOfShort[j + 6] = 1;
                            }
                        }
                }
        lastAnim = 0;
        hitCount = battleTicks;
    }

    private static void setFade(int ticks) {
        // 255 sets all eight low bits of blockedDirs.
        blockedDirs = 255;
        bonusTimer = ticks;
    }

    static {
        accelX = GameLoop.toFixed(26);
        accelY = GameLoop.toFixed(22);
        mode = 0;
        activeCount = 0;
        facing = 0;
        canPush = false;
        eatCounts = new byte[6];
        frameOffsetX = new byte[6];
        // entryData holds four 4-int entries, so accumulateOffsets needs collisionCount of at most
        // 4.
        entryData = new int[16];
    }
}
