/*
 * Actor holds a game object's position, velocity, bounds and links to other actors, and resolves
 * its contact with Game.currentLevel and with the player: a platform carries the actor it holds,
 * snaps it onto its top, or stops it at a side. Positions exist in two scales: posX/posY with 8
 * fractional bits and posX2/posY2 in whole units, which findTarget keeps in step with a shift of
 * 8. Two actors are linked through their children arrays: this actor's slot getPackedByte(kind, 4)
 * holds the other, and the other's slot getPackedByte(kind, 3) points back. The static scratch
 * arrays are shared by every actor, so an array returned from one is overwritten by the next call.
 * Static helpers draw alpha-ramped lines, rotate pixel blocks and render animation frames into int
 * ARGB buffers.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements Drawable2, Updatable {
    static Actor player;
    /**
     * Amount taken from the counter on hit events 1002 and 1005; event 1027 takes a quarter of it.
     */
    private static int damage;
    private static int presetCount = 13;
    private static int stateCounter = 0;
    /**
     * overlapBounds writes its mapped point into entries 0 and 1 and returns this array itself.
     */
    private static int[] cellStates = new int[297];
    private static int[] scratchRect2 = new int[4];
    /**
     * Holds the attacker's target rectangle inside overlapBounds, rebuilt on every call.
     */
    private static int[] boundsBuffer = new int[4];
    private static int fixedOne = 2048;
    /**
     * resolveContact fills this array first as the lift strip and then as the face strip, so both
     * local names refer to the same storage.
     */
    private static int[] rectBuf;
    private int posX;
    private int posY;
    Actor target;
    SoundEngine sprite;
    int prevX;
    int prevY;
    int[] stats;
    /**
     * Edges in the order left, top, right, bottom, as containsPoint reads them.
     */
    int[] bounds;
    int flags2;
    int action;
    int posX2;
    int posY2;
    int index;
    int velX;
    int velY2;
    /**
     * Displacement with 8 fractional bits: expandBounds sweeps the bounds by it, and its sign
     * picks which face findTarget snaps to.
     */
    private int offsetX;
    int kind;
    private int offsetY;
    Actor[] children = null;

    /**
     * Treats this actor as a platform for the level actor. If the two are already linked, it
     * carries the level actor by this actor's own movement. Otherwise it tests for a top landing
     * (needs forceMove) or a side push (needs flipFacing), and links the two both ways when one is
     * found. When neither is found, landOnTop leads to applyMove. verticalPadding loosens the top
     * test. Last, a player standing within this actor's width and up to 160 units above it gets
     * this top stored in stats[14], unless a tile of type 20 or more lies in between.
     */
    private void resolveContact(boolean forceMove, boolean flipFacing, boolean landOnTop, int verticalPadding) {
        Actor level = Game.currentLevel;
        // While the player's action is 703, no contact is handled at all.
        if (player.action == 703) {
            return;
        }
        boolean linked = this.children[getPackedByte(this.kind, 4) + 0] == level;
        // Read before any hitTest call can change level.action, so every later isExpiredState
        // check sees the state at entry.
        int levelState = level.action;
        if (linked) {
            // Moves the level actor by this actor's step since the last frame; for example, posX2
            // 100 and prevX 96 move a level actor at 50 to 54.
            level.setAnchorX(this.posX2 - this.prevX + level.posX2);
            boolean landing = false;
            if (this.kind == 6 && hasFlag2(1)) {
                landing = true;
            }
            // Vertical carrying happens only for kinds 74 and 67, or kind 6 with flag 1. It also
            // needs a level actor with no vertical velocity and this actor to have moved down.
            if ((this.kind == 74 || this.kind == 67 || landing) && level.velY2 == 0 && this.posY2 > this.prevY) {
                level.setAnchorY(this.posY2 - this.prevY + level.posY2);
            }
        }
        boolean ridingTop = false;
        if (!linked) {
            boolean blocked = false;
            int[] liftBounds = rectBuf;
            // The lift strip is the lowest 40 units of the level actor's bounds.
            liftBounds[0] = level.bounds[0];
            liftBounds[1] = level.bounds[3] - 40;
            liftBounds[2] = level.bounds[2];
            liftBounds[3] = level.bounds[3];
            if (forceMove && !isExpiredState(levelState)) {
                // Blocked when the strip overlaps this actor, this top plus the padding reaches
                // the strip's top, and this top is not below the level actor's bottom.
                if (intersects(liftBounds, this.bounds) && this.bounds[1] + verticalPadding >= liftBounds[1] && this.bounds[1] <= liftBounds[3]) {
                    blocked = true;
                }
                // Also counts as blocked when player.offsetY is at least 4864 and
                // Game.segmentsIntersect returns 1 for the player's path from (prevX, prevY) to
                // (posX2, posY2) against this actor's bounds.
                if (player.offsetY >= 4864 && !blocked && Game.segmentsIntersect(player.prevX, player.prevY, player.posX2, player.posY2, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]) == 1) {
                    blocked = true;
                }
            }
            boolean faceBlock = false;
            if (!blocked) {
                int[] faceBounds = rectBuf;
                // The face strip is the level actor's bounds widened by 10 on each side and raised
                // by 20.
                faceBounds[0] = level.bounds[0] - 10;
                faceBounds[1] = level.bounds[1] - 20;
                faceBounds[2] = level.bounds[2] + 10;
                faceBounds[3] = level.bounds[3] - 20;
                // A side push needs a level actor that is moving horizontally or in an expired
                // state, an overlap with this top inside the strip, and a level actor on the
                // matching side: busy and left of this left edge, or facing right and beyond this
                // right edge.
                if (flipFacing && ((level.velX != 0 || isExpiredState(levelState)) && intersects(faceBounds, this.bounds) && this.bounds[1] >= faceBounds[1] && this.bounds[1] <= faceBounds[3] && ((level.isBusy2() && level.posX2 < this.bounds[0]) || (level.isFacingRight() && level.posX2 > this.bounds[2])))) {
                    faceBlock = true;
                }
            }
            if (blocked || faceBlock) {
                // Any contact cancels the landOnTop fallback.
                landOnTop = false;
            }
            ridingTop = blocked;
            if (ridingTop) {
                this.children[getPackedByte(this.kind, 4) + 0] = level;
                level.children[getPackedByte(level.kind, 3) + 0] = this;
                // A landed level actor with flags2 196608 only has its counters reset. Otherwise
                // action 203 gets hit code 5, actions outside 10 to 12 get code 0, and actions 10
                // to 12 get a counter reset.
                if (level.flags2 != 196608) {
                    if (level.action == 203) {
                        level.hitTest(65536, 5);
                    } else if (level.action < 10 || level.action > 12) {
                        level.hitTest(65536, 0);
                    } else {
                        level.resetCounters();
                    }
                } else {
                    level.resetCounters();
                }
                // Shifts the level actor by (this top + 3 - its bottom); for example, a bottom of
                // 205 on a top of 180 moves it up by 22.
                level.setAnchorY(level.posY2 - level.bounds[3] + this.bounds[1] + 3);
            } else if (faceBlock) {
                this.children[getPackedByte(this.kind, 4) + 0] = level;
                level.children[getPackedByte(level.kind, 3) + 0] = this;
                // Pads 1 unit, or 5 for kind 7 with flag 2, inside the left edge when the level
                // actor is busy and inside the right edge otherwise.
                int pushPad = 1;
                if (this.kind == 7 && hasFlag2(2)) {
                    pushPad += 4;
                }
                level.setAnchorX(level.isBusy2() ? (this.bounds[0] + pushPad) : (this.bounds[2] - pushPad));
                level.scrollTo(this.bounds[1] + 1, level.bounds[3]);
                level.halt();
                level.hitTest(65536, 6);
            } else {
                if (landOnTop) {
                    applyMove(false, true);
                }
            }
        } else if (forceMove && intersects(level.bounds, this.bounds)) {
            if (level.getLeftNeighbor() == null) {
                level.children[getPackedByte(level.kind, 3) + 0] = this;
                this.children[getPackedByte(this.kind, 4) + 0] = level;
                if (level.velY2 > 0) {
                    level.hitTest(65536, 0);
                }
            }
            // Keeps the held actor snapped to the top, except in an expired state or in action 6.
            if (!isExpiredState(levelState) && level.action != 6) {
                level.setAnchorY(level.posY2 - level.bounds[3] + this.bounds[1] + 3);
            }
        } else {
            // Unlinks this side, and the level actor's side only if it still points here.
            this.children[getPackedByte(this.kind, 4) + 0] = null;
            if (level.getLeftNeighbor() == this) {
                level.children[getPackedByte(level.kind, 3) + 0] = null;
            }
        }
        // The player probe box spans half this actor's width on each side of posX2, and vertically
        // from posY2 - 160 down to posY2.
        if (player.posX2 < this.posX2 - ((this.bounds[2] - this.bounds[0]) >> 1) || player.posX2 > this.posX2 + ((this.bounds[2] - this.bounds[0]) >> 1) || player.posY2 > this.posY2 || player.posY2 < this.posY2 - 160) {
            return;
        }
        // traceLine returns a count in entry 0 and packed cells (column << 16 | row) from entry 1.
        int[] player_platforms = traceLine(player.posX2, player.posY2, player.posX2, this.bounds[1]);
        boolean landed = false;
        int i = 1;
        while (true) {
            if (i > player_platforms[0]) {
                break;
            }
            if (Game.tileAt(player_platforms[i] >> 16, player_platforms[i] & 65535) >= 20) {
                landed = true;
                break;
            }
            i++;
        }
        if (!landed) {
            player.stats[14] = this.bounds[1];
        }
    }

    /**
     * Resolves the horizontal overlap rectangle 'overlap' between the player and this actor.
     * Depending on the player's direction and the flags, either the player is pushed out or this
     * actor moves. midX comes from countPoints(overlap) and is compared with the player's
     * horizontal centre.
     */
    private void slideAlongBounds(boolean stopAtEdge, boolean bounceIfBlocked, int[] overlap, boolean applyGravity) {
        int midX = countPoints(overlap);
        int playerMid = (player.bounds[0] + player.bounds[2]) >> 1;
        // A zero-width overlap needs no resolving.
        if (overlap[0] == overlap[2]) {
            return;
        }
        boolean overlapping = intersects(overlap, player.bounds);
        // With no direct overlap, applyGravity and a frameDelta of 99 or more, a rectangle from
        // getRectOf(player) can move this actor and force the overlap case.
        if (!overlapping && applyGravity && Game.frameDelta >= 99) {
            int[] platformAnchor = getRectOf(player);
            if (platformAnchor != null) {
                setAnchorX(platformAnchor[0]);
                overlapping = true;
            }
        }
        if (!overlapping) {
            return;
        }
        // The player moves right and is not already past this actor, so it is pushed left by the
        // depth: a right edge of 110 against an overlap left of 100 moves it 10 left. If that move
        // lands in a tile of type 12 or more while this actor moves left, this actor goes back to
        // prevX.
        if (!(playerMid > midX && (player.prevX == player.posX2 || player.prevX > overlap[0] + 1)) && player.offsetX > 0) {
            player.posX2 -= player.bounds[2] - overlap[0];
            if (Game.tileAt((player.bounds[0] - (player.bounds[2] - overlap[0])) / 20, player.bounds[1] / 20) >= 12 && this.velX < 0) {
                setAnchorX(this.prevX);
            }
        } else if (!(playerMid < midX && (player.prevX == player.posX2 || player.prevX < overlap[2] - 1)) && player.offsetX < 0) {
            player.posX2 += overlap[2] - player.bounds[0];
            if (Game.tileAt((player.bounds[2] + (overlap[2] - player.bounds[0])) / 20, player.bounds[1] / 20) >= 12 && this.velX > 0) {
                setAnchorX(this.prevX);
            }
        } else if (stopAtEdge) {
            if (playerMid <= midX) {
                this.posX2 += player.bounds[2] - overlap[0];
            } else {
                this.posX2 -= overlap[2] - player.bounds[0];
            }
        } else if (bounceIfBlocked) {
            if (playerMid <= midX) {
                if (Game.tileAt((player.bounds[0] - (player.bounds[2] - overlap[0])) / 20, player.bounds[1] / 20) >= 12 && this.velX < 0) {
                    this.posX2 += player.bounds[2] - overlap[0];
                } else {
                    player.posX2 -= player.bounds[2] - overlap[0];
                }
            } else if (playerMid >= midX) {
                if (Game.tileAt((player.bounds[2] + (overlap[2] - player.bounds[0])) / 20, player.bounds[1] / 20) >= 12 && this.velX > 0) {
                    this.posX2 -= overlap[2] - player.bounds[0];
                } else {
                    player.posX2 += overlap[2] - player.bounds[0];
                }
            }
        }
        // Both bounds are rebuilt because the posX2 fields above were changed directly.
        player.computeBounds();
        computeBounds();
    }

    /**
     * Draws into a buffer whose rows are 'width' pixels long, stepping one pixel along the major
     * axis and carrying the minor axis with 16 fractional bits. Alpha goes in the top byte and is
     * ORed with color. The end pixel is not drawn, and indices are not checked, so the whole line
     * (plus one column on steep lines) must lie inside the buffer. With swapped endpoints the
     * alpha ramps from 0 to alpha1.
     */
    private static void drawLine(int[] pixels, int width, int x1, int y1, int x2, int y2, int color, int alpha1, int alpha2) {
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            int xStart;
            int xEnd;
            int yStart;
            int yEnd;
            int roleStart;
            int roleEnd;
            if (x2 < x1) {
                roleStart = 0;
                roleEnd = alpha1;
                xStart = x2;
                xEnd = x1;
                yStart = y2;
                yEnd = y1;
            } else {
                roleStart = alpha1;
                roleEnd = alpha2;
                xStart = x1;
                xEnd = x2;
                yStart = y1;
                yEnd = y2;
            }
            int width_line = xEnd - xStart;
            // For (0,0) to (4,2) the step is 32768; y starts one step in, so x = 0..3 land on rows
            // 0, 1, 1, 2.
            int fixed_step = width_line != 0 ? ((yEnd - yStart) << 16) / width_line : 0;
            int y_fixed = (yStart << 16) + fixed_step;
            int alphaStep = width_line != 0 ? ((roleEnd - roleStart) << 8) / width_line : 0;
            int currentAlpha = roleStart << 8;
            for (int x = xStart; x < xEnd; x++) {
                // Alpha runs with 8 fractional bits and +128 rounds it; a ramp of 0 to 255 over 4
                // pixels gives 0, 64, 128, 191.
                pixels[((y_fixed >> 16) * width) + x] = color | ((currentAlpha + 128 >> 8) << 24);
                y_fixed += fixed_step;
                currentAlpha += alphaStep;
            }
            return;
        }
        int yStart;
        int yEnd;
        int xStart;
        int xEnd;
        int roleStart;
        int roleEnd;
        if (y2 < y1) {
            roleStart = 0;
            roleEnd = alpha1;
            yStart = y2;
            yEnd = y1;
            xStart = x2;
            xEnd = x1;
        } else {
            roleStart = alpha1;
            roleEnd = alpha2;
            yStart = y1;
            yEnd = y2;
            xStart = x1;
            xEnd = x2;
        }
        int line_length = yEnd - yStart;
        int fixed_step = line_length != 0 ? ((xEnd - xStart) << 16) / line_length : 0;
        int xF = (xStart << 16) + fixed_step;
        int alphaStep = line_length != 0 ? ((roleEnd - roleStart) << 8) / line_length : 0;
        int currentAlpha = roleStart << 8;
        for (int y = yStart; y < yEnd; y++) {
            int x_int = xF >> 16;
            pixels[(y * width) + x_int] = color | ((currentAlpha + 128 >> 8) << 24);
            // Steep lines are two pixels wide.
            pixels[(y * width) + x_int + 1] = color | ((currentAlpha + 128 >> 8) << 24);
            xF += fixed_step;
            currentAlpha += alphaStep;
        }
    }

    /**
     * Steers toward the target at 'speed' and returns true on arrival. Target and origin use the
     * same 8-bit fixed scale as posX, as the shifts in the pass test show. Flag 524288 records
     * that a step has already been taken, which the pass test needs. On arrival kind 6 receives
     * the remaining delta as velocity; other kinds halt and are placed exactly on the target.
     */
    private boolean moveTowards(int targetX, int targetY, int speed, int tolerance, boolean moveX, boolean moveY, int fromX, int fromY) {
        int dx = targetX - fromX;
        int dy = targetY - fromY;
        // With moveX off, the horizontal gap is left out of the distance and no horizontal
        // velocity is set.
        int dist = distance(moveX ? dx : 0, dy);
        boolean arrived = dist <= tolerance;
        if (!arrived) {
            // Having passed the target since the previous step also counts as arriving.
            if (hasFlag(524288)) {
                int lastDy = (fromY >> 8) - (targetY >> 8);
                arrived = ((moveX ? (fromX >> 8) - (targetX >> 8) : 0) * (this.prevX - (this.posX >> 8))) + (lastDy * (this.prevY - (this.posY >> 8))) < 0;
            }
            addFlag(524288);
        }
        if (arrived) {
            addFlags(524288);
        }
        if (!arrived) {
            if (dx != 0 && moveX) {
                // Velocity is speed * delta / dist in Game's fixed-point arithmetic, so the two
                // parts share the length 'speed'.
                this.velX = Game.divFixed(Game.mulFixed(speed, dx), dist);
            }
            if (dy != 0) {
                this.velY2 = Game.divFixed(Game.mulFixed(speed, dy), dist);
            }
            return false;
        }
        switch (this.kind) {
            case 6:
                if (moveX) {
                    this.velX = dx;
                }
                this.velY2 = dy;
                break;
            default:
                halt();
                if (moveX) {
                    setPosition((this.posX + targetX) - fromX, this.posY);
                }
                setPosition(this.posX, (this.posY + targetY) - fromY);
                break;
        }
        return true;
    }

    /**
     * Edges are inclusive, and a null box contains nothing.
     */
    private static boolean containsPoint(int posX2, int posY2, int[] bounds) {
        return bounds != null && posX2 >= bounds[0] && posX2 <= bounds[2] && posY2 >= bounds[1] && posY2 <= bounds[3];
    }

    /**
     * Action 0 checks the current action against 'actions'; action 2 dispatches on 'direction'.
     * Returns true only when the value is listed; action 1 and unknown actions return false.
     */
    private boolean handleAction(int action, int direction, int[] actions, int[] bounds, int step) {
        switch (action) {
            case 0:
                if (containsValue(this.action, actions)) {
                    switch (this.action) {
                        case 2:
                            // Probes the cell just past the leading edge (right + 1 when velX is
                            // positive, otherwise left - 1) at the centre height; a cell of 20 or
                            // more, or leaving the range, clamps and switches to action 3.
                            int tile_under = getColumnOffset(this.velX > 0 ? this.bounds[2] + 1 : this.bounds[0] - 1, getCenterY());
                            if (isOutsideRange() || tile_under >= 20) {
                                clampX();
                                setAction(3);
                                break;
                            }
                            break;
                        case 6:
                            if (this.sprite.isFacingRight()) {
                                centerOnBox(false);
                                if (isOutsideRange()) {
                                    setAction(3);
                                    break;
                                }
                                clearPendingCommand();
                            }
                            break;
                        default:
                            clearPendingCommand();
                            break;
                    }
                    return true;
                }
                return false;
            case 1:
            default:
                return false;
            case 2:
                if (containsValue(direction, actions)) {
                    switch (direction) {
                        case 2:
                            copyPoints(bounds);
                            moveBy2(step, 0);
                            break;
                        case 3:
                            halt();
                            fillBounds(bounds, 4);
                            break;
                        case 4:
                            toggleActive();
                            // Action 2 follows when it is allowed, action 6 otherwise.
                            if (containsValue(2, actions)) {
                                setAction(2);
                                break;
                            } else {
                                setAction(6);
                                break;
                            }
                        case 6:
                            fillBounds(bounds, 7);
                            break;
                        case 7:
                            fillBounds(bounds, 6);
                            break;
                        default:
                            copyPoints(bounds);
                            break;
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * Event 0 aims at the hit actor's bounds: left-top, right-top, or the countPoints value at the
     * top for edge 2. Edge 2 also advances actions 1 and 3 when their sequence is showing and
     * isFacingRight holds. Events 1002, 1005 and 1027 take damage and switch to action 115 once hp
     * reaches 0. Every event handled here returns true.
     */
    private boolean handleHit(int event, Actor hitTarget, int whichEdge) {
        int[] box;
        switch (event) {
            case 0:
                if (hitTarget == null) {
                    return false;
                }
                Actor blockActor = hitTarget;
                box = blockActor.scaleBounds(scratchRect2, whichEdge);
                switch (whichEdge) {
                    case 0:
                        setTarget(box[0], box[1]);
                        break;
                    case 1:
                        setTarget(box[2], box[1]);
                        break;
                    case 2:
                        setTarget(countPoints(box), box[1]);
                        switch (this.action) {
                            case 1:
                                if (this.sprite.sequenceId == 21 && this.sprite.isFacingRight()) {
                                    setAction(2);
                                    setAnim(22);
                                    break;
                                }
                                break;
                            case 3:
                                if (this.sprite.sequenceId == 19 && this.sprite.isFacingRight()) {
                                    setAction(4);
                                    setAnim(20);
                                    break;
                                }
                                break;
                        }
                }
                int cellType = currentCellType();
                if (isSelectable() && cellType > 0) {
                    // Even cell types choose alternate 1; odd types and non-selectable cases
                    // choose 2 when saveSlot is at most 1, and 0 otherwise.
                    this.sprite.altIndex = cellType % 2 == 0 ? 1 : Game.saveSlot <= 1 ? 2 : 0;
                    applyFrameFlags(cellType - 1);
                    break;
                } else {
                    this.sprite.altIndex = Game.saveSlot <= 1 ? 2 : 0;
                    break;
                }
            case 2:
                switch (this.action) {
                    case 115:
                        spawn(13, true);
                        resetAnimation();
                        return true;
                    default:
                        return true;
                }
            case 1002:
            case 1005:
            case 1027:
                if (event == 1027) {
                    if (currentCellType() <= 0) {
                        // Quarter damage truncates toward zero: damage 10 removes 2.
                        addCounter(-damage / 4);
                    }
                } else {
                    addCounter(-damage);
                }
                if (getHp() <= 0) {
                    setAction(115);
                    break;
                } else {
                    applyFrameFlags(8);
                    break;
                }
        }
        return true;
    }

    /**
     * Walks the packed trace cells from entry 2 and snaps to the first cell of type 12 or more,
     * returning whether one was found. Cells are 20 units square, so column 3 starts at x 60.
     */
    private boolean findTarget(int[] trace, boolean useCenter, boolean applyHorizontal, boolean applyVertical) {
        for (int i = 2; i <= trace[0]; i++) {
            int column = trace[i] >> 16;
            int row = trace[i] & 65535;
            int cellType = Game.tileAt(column, row);
            if (cellType >= 12) {
                int x0 = column * 20;
                int y0 = row * 20;
                int targetX;
                int targetY;
                if (!isRangedKind(cellType) || useCenter) {
                    // Facing right puts the right edge at x0 + 1 and the left edge otherwise at x0
                    // + 18. Vertically the bottom goes to y0 + 1, unless useCenter with negative
                    // offsetY puts the top at y0 + 18.
                    targetX = this.offsetX >= 0 ? (this.posX2 - this.bounds[2]) + (x0 + 1) : (this.posX2 - this.bounds[0]) + ((x0 + 20) - 2);
                    targetY = useCenter ? this.offsetY >= 0 ? (y0 + 1) + (this.posY2 - this.bounds[3]) : ((y0 + 20) - 2) + (this.posY2 - this.bounds[1]) : (y0 + 1) + (this.posY2 - this.bounds[3]);
                } else {
                    // Ranged cell types without useCenter snap to the cell centre.
                    targetX = x0 + 10;
                    targetY = y0 + 10;
                }
                if (applyHorizontal) {
                    this.posX2 = targetX;
                    this.posX = this.posX2 << 8;
                }
                if (applyVertical) {
                    this.posY2 = targetY;
                    this.posY = this.posY2 << 8;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the defender's position inside the bounds of the attacker's first child proportionally
     * into the rectangle from stats 35 to 38 (x, y, width, height). For example, child x from 0 to
     * 100, stats x 200, width 50 and defender x 40 give 200 + 40 * 50 / 100 = 220. Returns null
     * when there is no child or the point lies outside it.
     */
    static int[] overlapBounds(Actor attacker, Actor defender) {
        if (attacker.children[0] == null || !containsPoint(defender.posX2, defender.posY2, attacker.children[0].bounds)) {
            return null;
        }
        int[] result = boundsBuffer;
        result[0] = attacker.stats[35];
        result[1] = attacker.stats[36];
        result[2] = attacker.stats[37] + result[0];
        result[3] = attacker.stats[38] + result[1];
        int x = defender.posX2;
        int y = defender.posY2;
        int[] bnd1 = attacker.children[0].bounds;
        int bnd1W = bnd1[2] - bnd1[0];
        int bnd1H = bnd1[3] - bnd1[1];
        int rW = result[2] - result[0];
        int rH = result[3] - result[1];
        int newX = ((x - bnd1[0]) * rW) / bnd1W;
        int newY = ((y - bnd1[1]) * rH) / bnd1H;
        cellStates[0] = newX + result[0];
        cellStates[1] = newY + result[1];
        return cellStates;
    }

    /**
     * Extends only the edge on the side of motion; bounds 10 to 30 with offsetX 1280 become 10 to
     * 35, and with -1280 become 5 to 30.
     */
    private int[] expandBounds(int[] result) {
        System.arraycopy(this.bounds, 0, result, 0, 4);
        result[0] = Math.min(result[0] + (this.offsetX >> 8), result[0]);
        result[2] = Math.max(result[2] + (this.offsetX >> 8), result[2]);
        result[1] = Math.min(result[1] + (this.offsetY >> 8), result[1]);
        result[3] = Math.max(result[3] + (this.offsetY >> 8), result[3]);
        return result;
    }

    /**
     * Rotates a srcW by srcH pixel block about (cx, cy) by 'angle'. It first rotates the corners
     * to size the output, then inverse-maps each output pixel back into the source, writing 0
     * where the source is missed. Coordinates carry 16 fractional bits, and sine table values are
     * shifted up by 8. 'buffer' must hold rW * rH ints; 'result' receives the top-left placement
     * relative to (destX, destY) and the size.
     */
    private static int[] rotateSprite(int[] source, int srcW, int srcH, int cx, int cy, int angle, int[] result, int[] buffer, int destX, int destY) {
        int cosA = Game.sineTableValue(Game.halfLimit - angle) << 8;
        int sinA = Game.sineTableValue(angle) << 8;
        int x_rot = (cx << 16) + (((0 - cx) * sinA) - ((0 - cy) * cosA));
        int y_rot = (cy << 16) + (((0 - cy) * sinA) + ((0 - cx) * cosA));
        int lMinX2 = Math.min(Integer.MAX_VALUE, x_rot);
        int lMinY2 = Math.min(Integer.MAX_VALUE, y_rot);
        int lMaxX2 = Math.max(0, x_rot);
        int lMaxY2 = Math.max(0, y_rot);
        int x_rot2 = (cx << 16) + (((0 - cx) * sinA) - ((srcH - cy) * cosA));
        int y_rot2 = (cy << 16) + (((srcH - cy) * sinA) + ((0 - cx) * cosA));
        int lMinX3 = Math.min(lMinX2, x_rot2);
        int lMinY3 = Math.min(lMinY2, y_rot2);
        int lMaxX3 = Math.max(lMaxX2, x_rot2);
        int lMaxY3 = Math.max(lMaxY2, y_rot2);
        int x_rot3 = (cx << 16) + (((srcW - cx) * sinA) - ((0 - cy) * cosA));
        int y_rot3 = (cy << 16) + (((0 - cy) * sinA) + ((srcW - cx) * cosA));
        int lMinX4 = Math.min(lMinX3, x_rot3);
        int lMinY4 = Math.min(lMinY3, y_rot3);
        int lMaxX4 = Math.max(lMaxX3, x_rot3);
        int lMaxY4 = Math.max(lMaxY3, y_rot3);
        int x_rot4 = (cx << 16) + (((srcW - cx) * sinA) - ((srcH - cy) * cosA));
        int y_rot4 = (cy << 16) + (((srcW - cx) * cosA) + ((srcH - cy) * sinA));
        int lMinX5 = Math.min(lMinX4, x_rot4);
        int lMinY5 = Math.min(lMinY4, y_rot4);
        int lMaxX5 = Math.max(lMaxX4, x_rot4);
        int lMaxY5 = Math.max(lMaxY4, y_rot4);
        int rW = (lMaxX5 - lMinX5) >> 16;
        int rH = (lMaxY5 - lMinY5) >> 16;
        int i_angle = Game.sineTableValue(Game.halfLimit - (-angle)) << 8;
        int u_angle = Game.sineTableValue(-angle) << 8;
        int newCx = cx - (lMinX5 >> 16);
        int newCy = cy - (lMinY5 >> 16);
        int i = 0;
        // Source position of output pixel (0,0) under the reverse rotation.
        int srcX = (cx << 16) + (((0 - newCx) * u_angle) - ((0 - newCy) * i_angle));
        int srcY = (cy << 16) + (((0 - newCx) * i_angle) + ((0 - newCy) * u_angle));
        // At a row's end these undo the rW column steps and add one row step.
        int i_jump = (-i_angle) - (rW * u_angle);
        int u_jump = u_angle - (rW * i_angle);
        int y = 0;
        while (y < rH) {
            for (int x = 0; x < rW; x++) {
                int u = srcX >> 16;
                int v = srcY >> 16;
                if (u < 0 || u >= srcW || v < 0 || v >= srcH) {
                    buffer[i] = 0;
                } else {
                    buffer[i] = source[(v * srcW) + u];
                }
                i++;
                srcX += u_angle;
                srcY += i_angle;
            }
            y++;
            srcX += i_jump;
            srcY += u_jump;
        }
        result[0] = destX - newCx;
        result[1] = destY - newCy;
        result[2] = rW;
        result[3] = rH;
        return buffer;
    }

    /**
     * Copied in 256-int blocks to clear frame buffers, so it must hold zeros.
     */
    private static int[] buffer256 = new int[256];

    /**
     * Renders one animation frame into an ARGB buffer and returns it, reallocating when the buffer
     * is null or too small, so callers must keep the returned array. 'index' replaces the level's
     * getFirstBitmap only for this draw. The frame's offset is negated so its anchor lands at the
     * buffer origin.
     */
    private static int[] renderFrame(int[] buffer, int animId, int frameId, Level level, int index) {
        int imgHandle = level.getFrameId(animId, frameId);
        level.getFrameWidth(imgHandle);
        level.getFrameHeight(imgHandle);
        if (buffer != null) {
            int i = 0;
            while (true) {
                int i2 = i;
                // Clears in whole blocks while more than 256 entries remain, then copies the tail;
                // a length of 600 clears 0, 256, and then 88 entries from 512.
                if (i2 + 256 >= buffer.length) {
                    break;
                }
                System.arraycopy(buffer256, 0, buffer, i2, 256);
                i = i2 + 256;
            }
            System.arraycopy(buffer256, 0, buffer, i, buffer.length - i);
        }
        int w = level.getFrameWidth(imgHandle);
        int h = level.getFrameHeight(imgHandle);
        int x = -level.getFrameOffsetX(imgHandle);
        int y = -level.getFrameOffsetY(imgHandle);
        // With timer bit 2048 set, size and offset are scaled by cameraData[11][1] percent, so 150
        // turns a width of 40 into 60.
        if ((Game.activeTimers & 2048) != 0) {
            int value = Game.cameraData[11][1];
            w = (w * value) / 100;
            h = (h * value) / 100;
            x = (x * value) / 100;
            y = (y * value) / 100;
        }
        int size = w * h;
        if (w != 0 && h != 0) {
            if (buffer == null || buffer.length < size) {
                buffer = new int[size];
            }
            int savedPal = level.getFirstBitmap;
            level.getFirstBitmap = index;
            // Drawing goes to the buffer until the render target is reset to null.
            Level.setRenderTarget(buffer, w, h, 2);
            level.drawFrame(Game.graphics, imgHandle, x, y, 0, 0, 0);
            Level.setRenderTarget(null, 0, 0, 2);
            level.getFirstBitmap = savedPal;
        }
        return buffer;
    }

}
