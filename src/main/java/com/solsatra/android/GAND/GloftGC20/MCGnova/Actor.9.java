/*
 * Holds per-actor state plus static state shared by every actor, mainly camera, scroll and
 * damage-cooldown values that carry over between frames. aimCamera reads the current level actor's
 * flags2 and action to choose a target camera position and a lerp speed. It then scans the actor
 * pool for nearby eligible actors to keep them in frame, scales the lerp by frame delta, and hands
 * the result to Game.updateScoreIfBetter. onCommand and onEvent turn numeric codes into action
 * changes, hitTest calls, counter changes and sounds. Because cooldown, scrollX/scrollY,
 * autoTarget and paused are static, what one call does depends on the calls made before it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
    private static int tick;
    private static int damage;
    private static int cameraX2;
    private static int nextId = 0;
    private static int animPhase = 0;
    private static int[] boundsBuffer = new int[4];
    /**
     * Shared by all actors: the damage branches of onEvent act only while it is zero or below, and
     * each hit sets it back to 16.
     */
    static int cooldown;
    static Actor player;
    private static int[] scratchRect = new int[4];
    /**
     * Fixed 200 slots; aimCamera stops at the first null, so only entries packed before the first
     * gap are ever considered.
     */
    private static Actor[] pool = new Actor[200];
    static boolean paused = false;
    /**
     * In the scrolling branch of aimCamera, scrollX remembers the last computed centre and scrollY
     * holds a leftover offset that is eased back to zero over later calls.
     */
    public static int scrollX = 0;
    public static int scrollY = 0;
    // -86065491 marks an unset value.
    private static int scrollAngle = -86065491;
    /**
     * Amount taken off scrollY per call in the vertical scrolling branch.
     */
    private static int scrollStep = -86065491;
    public static boolean enabled = true;
    /**
     * Chooses the scrolling axis: true advances targetY each call, false advances targetX.
     */
    public static boolean autoTarget = false;
    /**
     * Used as a millisecond duration compared against elapsedTime; the unset value turns the
     * axis-switch timer off.
     */
    public static int moveDirection = -86065491;
    public static long elapsedTime = -86065491L;
    public static boolean paused2 = false;
    /**
     * Scroll speed with 8 fractional bits: 1280 >> 8 gives 5 pixels per 66 ms frame.
     */
    public static int screenWidth4 = 1280;
    private static int rangeLimit = 2048;
    private static Path activePath;
    private static int scale;
    private static boolean flagAlarm;
    private static int flags4;
    private static Actor anchorEntity;

    Actor target;
    SoundEngine sprite;
    int[] stats;
    int[] bounds;
    int flags;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int velX;
    int velY2;
    int flags3;
    int kind;
    int[] stats2 = null;
    Actor[] children = null;

    /**
     * Tests bits of the static flags4, not of any single actor.
     */
    private static boolean hasFlag3(int flag) {
        return (flags4 & flag) != 0;
    }

    /**
     * Works out a camera target and a lerp, then passes them on with duration; duration 3 skips
     * the scrolling mode and is also forced when that mode runs along the vertical axis.
     */
    private void aimCamera(int duration) {
        Actor level = Game.currentLevel;
        // Without a current screen nothing is computed and the camera is left alone.
        if (Game.currentScreen2 == null) {
            return;
        }

        boolean facingRight = level.isFacingRight();
        // Facing right puts the level actor three quarters across the view, otherwise one quarter:
        // with screenWidth 480 and posX2 1000 facing right, targetX is 640.
        int targetX = level.posX2 - (facingRight ? screenWidth * 3 / 4 : screenWidth / 4);
        int targetY = level.posY2 - screenHeight * 3 / 4;

        int lerp;
        // Game.cameraZ holds the level actor's posX2 from the previous call, so this checks for
        // horizontal movement since then; with no movement the lerp is a fixed 10.
        if (Game.cameraZ != level.posX2) {
            // Passes 3 to getOffsetY for fast movement (|velX| above 2816) or when the previous
            // call left paused set, and 1 otherwise.
            lerp = getOffsetY(Math.abs(level.velX) > 2816 || paused ? 3 : 1);
        } else {
            lerp = 10;
        }

        int state = level.flags2;
        switch (state) {
            case 262144:
                targetX = level.posX2 - (screenWidth >> 1);
                break;

            case 327680:
                // A wider lead than the default: the actor sits seven eighths or one eighth across
                // the view.
                int offsetRight = screenWidth * 7 / 8;
                targetX = level.posX2 - (facingRight ? offsetRight : screenWidth / 8);
                // Only while a path exists and cannot start, the distance band moves the vertical
                // framing and speeds the lerp to 20; a vertically moving actor outside the bands
                // locks to cameraOffsetY.
                if (activePath != null && !activePath.checkCanStart()) {
                    int dist = activePath.getDistance(posX2, posY2);
                    if (dist > 640 && dist <= 896) {
                        targetY = level.posY2 - screenHeight * 3 / 4;
                        lerp = 20;
                    } else if (dist > 128 && dist <= 384) {
                        targetY = level.posY2 - screenHeight / 4;
                        lerp = 20;
                    } else if (velY2 != 0) {
                        targetY = Game.cameraOffsetY;
                    }
                }
                // Overrides any band lerp when the level actor has not moved horizontally.
                if (Game.cameraZ == level.posX2) {
                    lerp = 20;
                }
                break;

            case 393216:
                targetY = Game.cameraOffsetY;
                break;

            case 524288:
                // The whole scrolling mode is skipped when the caller passes duration 3.
                if (duration != 3) {
                    // When a timer is armed, autoTarget flips and the timer clears once
                    // moveDirection milliseconds have passed since elapsedTime; until then paused2
                    // holds the scroll still. With no timer, elapsedTime tracks the current time
                    // on every call.
                    if (moveDirection != -86065491) {
                        if (Game.currentTimeMillis() - elapsedTime >= moveDirection) {
                            autoTarget = !autoTarget;
                            moveDirection = -86065491;
                            paused2 = false;
                            scrollX = 0;
                        } else {
                            paused2 = true;
                        }
                    } else {
                        elapsedTime = Game.currentTimeMillis();
                    }

                    // flagAlarm halves the scroll speed.
                    int deltaWidth = screenWidth4;
                    if (flagAlarm) {
                        deltaWidth >>= 1;
                    }

                    // Clamps the frame delta to 264 ms (four 66 ms frames) and snaps deltas within
                    // 16 ms of 66 to exactly 66, so small jitter gives a steady step.
                    int delta = Game.frameDelta;
                    if (delta > 264) {
                        delta = 264;
                    } else if (Math.abs(delta - 66) <= 16) {
                        delta = 66;
                    }

                    // Scroll distance for this frame in pixels: 1280 * 66 / 66 = 1280, shifted
                    // down 8 gives 5; a 132 ms delta gives 10.
                    int offset = deltaWidth * delta / 66;
                    int scaledX = offset >> 8;

                    if (autoTarget) {
                        // While paused2 is set, the vertical scroll holds at the current camera Y.
                        targetY = Game.cameraY2 + (paused2 ? 0 : scaledX);
                    } else {
                        targetX = Game.cameraX + scaledX;
                    }

                    // Actions 1101 to 1103 override the scrolled Y with a fixed framing a quarter
                    // of the screen above the level actor.
                    if (action >= 1101 && action <= 1103) {
                        targetY = level.posY2 - screenHeight / 4;
                    }

                    if (enabled) {
                        if (autoTarget) {
                            // Both probes start at the horizontal centre of Game.viewBounds.
                            int candidateLeft = Game.viewBounds[0] + (Game.viewBounds[2] - Game.viewBounds[0]) / 2;
                            int candidateRight = Game.viewBounds[0] + (Game.viewBounds[2] - Game.viewBounds[0]) / 2;

                            // Scan outward from the view centre until getColumnOffset reports 4.
                            int minScore = -86065491;
                            // The decrement runs after each probe, so the loop ends one column
                            // past the column where getColumnOffset returned 4, or at 0. The
                            // right-hand loop below ends one column past its stop in the same way.
                            while (minScore != 4 && candidateLeft > 0) {
                                minScore = getColumnOffset(
                                    candidateLeft,
                                    Game.cameraY2 + screenHeight / 2
                                );
                                candidateLeft--;
                            }

                            int maxScore = -86065491;
                            while (maxScore != 4 && candidateRight < Game.mapWidth) {
                                maxScore = getColumnOffset(
                                    candidateRight,
                                    Game.cameraY2 + screenHeight / 2
                                );
                                candidateRight++;
                            }

                            // Centres the view on the midpoint of the two stops: left 100 and
                            // right 700 with screenWidth 480 give 300 + 100 - 240 = 160.
                            targetX = (candidateRight - candidateLeft) / 2 + candidateLeft - screenWidth / 2;

                            // scrollX takes the new centre when nothing is stored yet, or when not
                            // paused and elapsedTime differs from the current time.
                            if (scrollX == 0 || (!paused2 && elapsedTime != Game.currentTimeMillis())) {
                                scrollX = targetX;
                            }
                            // A change of target while an offset is still running drops that
                            // offset, so the next step restarts easing from the stored centre.
                            if (targetX != scrollX && scrollY != 0) {
                                scrollY = 0;
                            }
                            // Starts a new offset equal to the old centre minus the new one, so
                            // the camera begins where it was: scrollX 300 and targetX 280 give
                            // scrollY 20.
                            if (scrollY == 0 && scrollX != 0) {
                                scrollY = scrollX - targetX;
                                scrollX = targetX;
                            }

                            // The offset shrinks by one pixel per call toward zero and is cleared
                            // exactly at zero, from either sign.
                            if (scrollY != 0) {
                                targetX += scrollY;
                                if (scrollY > 0 && --scrollY <= 0) {
                                    scrollY = 0;
                                }
                                if (scrollY < 0 && ++scrollY >= 0) {
                                    scrollY = 0;
                                }
                            }
                        } else {
                            // player.children[6] is treated as a chain of nodes linked through
                            // children[0], and the camera follows their centres vertically.
                            if (player.children[6] != null) {
                                // Moves on to the next node once the camera is within one scroll
                                // step vertically of this node's centre, has reached its centre
                                // minus halfWidth horizontally, and a next node exists.
                                if (Math.abs(Game.cameraY2 - player.children[6].getCenterY() + halfHeight)
                                        <= Math.abs(screenWidth4) >> 8
                                        && Game.cameraX >= player.children[6].getCenterX() - halfWidth
                                        && player.children[6].children[0] != null) {
                                    // The vertical gap between this node and the next becomes the
                                    // offset to ease out, and its slope sets scrollAngle and the
                                    // per-call scrollStep.
                                    scrollY = player.children[6].getCenterY() - player.children[6].children[0].getCenterY();
                                    scrollX = player.children[6].children[0].getCenterY();

                                    int dx = player.children[6].children[0].getCenterX() - player.children[6].getCenterX();
                                    int dy = scrollY;
                                    scrollAngle = atan2Index(dx, dy);
                                    scrollStep = Math.abs(computeDirection(screenWidth4, scrollAngle)[1] >> 8);

                                    Actor next = player.children[6].children[0];
                                    // The slot is overwritten with the next node, so the player
                                    // holds only the current position in the chain.
                                    player.children[6] = null;
                                    player.children[6] = next;
                                }
                                targetY = player.children[6].getCenterY() - halfHeight;
                                // On a node with no successor the chain is dropped and the scroll
                                // state reset, so the scan below takes over on the next call.
                                if (player.children[6].children[0] == null) {
                                    player.children[6] = null;
                                    scrollX = 0;
                                    scrollY = 0;
                                }
                            }

                            // With no chain to follow, the vertical gap is measured at the
                            // screen's centre column and again at a column two scroll steps ahead.
                            if (player.children[6] == null) {
                                int halfSpan = (Game.viewBounds[3] - Game.viewBounds[1]) / 2;
                                int candidateTop = Game.viewBounds[1] + halfSpan;
                                int candidateBottom = Game.viewBounds[1] + halfSpan;
                                int aheadTop = Game.viewBounds[1] + halfSpan;
                                int aheadBottom = Game.viewBounds[1] + halfSpan;

                                int minScore = -86065491;
                                while (minScore != 4 && candidateTop > 0) {
                                    minScore = getColumnOffset(
                                        Game.cameraX + screenWidth / 2,
                                        candidateTop
                                    );
                                    candidateTop--;
                                }

                                int maxScore = -86065491;
                                while (maxScore != 4 && candidateBottom < Game.mapHeight) {
                                    maxScore = getColumnOffset(
                                        Game.cameraX + screenWidth / 2,
                                        candidateBottom
                                    );
                                    candidateBottom++;
                                }

                                // Height of the gap at the current column, kept for the centre
                                // computed below.
                                int topWall = candidateBottom - candidateTop;

                                // Same scan, two scroll steps ahead.
                                int sideScore = -86065491;
                                while (sideScore != 4 && aheadTop > 0) {
                                    sideScore = getColumnOffset(
                                        Game.cameraX + (screenWidth4 * 2 >> 8) + screenWidth / 2,
                                        aheadTop
                                    );
                                    aheadTop--;
                                }

                                sideScore = -86065491;
                                while (sideScore != 4 && aheadBottom < Game.mapHeight) {
                                    sideScore = getColumnOffset(
                                        Game.cameraX + (screenWidth4 * 2 >> 8) + screenWidth / 2,
                                        aheadBottom
                                    );
                                    aheadBottom++;
                                }

                                // targetY centres the gap ahead, while centerY centres the gap at
                                // the current column.
                                targetY = (aheadBottom - aheadTop) / 2 + aheadTop - screenHeight / 2;
                                int centerY = topWall / 2 + candidateTop - screenHeight / 2;

                                if (scrollX == 0 || (!paused2 && elapsedTime != Game.currentTimeMillis())) {
                                    scrollX = centerY;
                                }
                                if (centerY != targetY && scrollY != 0) {
                                    scrollY = 0;
                                }
                                // The starting offset is the change in centre across the 10-pixel
                                // look-ahead. Its slope against that run gives scrollAngle, so
                                // steeper changes ease out in larger steps.
                                if (scrollY == 0 && scrollX != 0) {
                                    scrollY = centerY - targetY;
                                    scrollX = centerY;
                                    scrollAngle = atan2Index(screenWidth4 * 2 >> 8, scrollY);
                                    scrollStep = Math.abs(computeDirection(screenWidth4, scrollAngle)[1] >> 8);
                                }
                            }

                            // Eases the offset by scrollStep and clears it at or past zero:
                            // scrollY 12 with step 5 goes 7, 2, then 0.
                            if (scrollY != 0) {
                                targetY += scrollY;
                                if (scrollY > 0 && (scrollY -= scrollStep) <= 0) {
                                    scrollY = 0;
                                }
                                if (scrollY < 0 && (scrollY += scrollStep) >= 0) {
                                    scrollY = 0;
                                }
                            }
                        }
                    } else {
                        // With scrolling disabled the camera holds at the stored centre on the
                        // active axis and any pending offset is dropped.
                        if (autoTarget) {
                            targetX = scrollX;
                        } else {
                            targetY = scrollX;
                        }
                        scrollY = 0;
                    }

                    // In scrolling mode the lerp is the per-frame pixel step, 1280 >> 8 = 5,
                    // halved under flagAlarm.
                    lerp = Math.abs(screenWidth4) >> 8;
                    if (flagAlarm) {
                        lerp >>= 1;
                    }
                    duration = 0;
                    // While the axis-switch timer runs, the method returns before the enemy scan,
                    // before the cameraZ update and before any camera update.
                    if (paused2) {
                        return;
                    }
                }
                break;

            case 851968:
                // Action 1205 centres on the level actor horizontally, puts the target half a
                // screen below it, and uses a slow lerp of 5.
                if (level.action == 1205) {
                    targetX = level.posX2;
                    targetY = level.posY2 + screenHeight / 2;
                    lerp = 5;
                } else {
                    targetX = level.posX2 - screenWidth * 3 / 5;
                    targetY = level.posY2 - screenHeight / 3;
                }
                break;

            default:
                int localAction = level.action;
                switch (localAction) {
                    case 22:
                    case 23:
                        targetX = level.posX2 - (screenWidth >> 1);
                        break;

                    case 206:
                        // The lead side here follows player.velX rather than the level actor's
                        // facing.
                        int nova = player.velX < 0 ? screenWidth * 3 / 4 : screenWidth / 4;
                        targetX = level.posX2 - nova;
                        break;

                    case 302:
                    case 303:
                    case 304:
                    case 305:
                        targetY -= 8;
                        break;

                    default:
                        break;
                }
                break;
        }

        // Flag 268435456 forces the wide seven-eighths lead whatever the branch above chose.
        if (hasFlag2(268435456)) {
            int offsetRight = screenWidth * 7 / 8;
            targetX = level.posX2 - (facingRight ? offsetRight : screenWidth / 8);
        }
        // Cleared on every call that gets this far, so paused only affects the lerp choice of the
        // next call.
        paused = false;

        Actor leftEnemy = null;
        Actor rightEnemy = null;
        Actor fallbackLeft = null;
        Actor fallbackRight = null;

        // scratchRect is the camera's current view rectangle and boundsBuffer the proposed one;
        // both are in left, top, right, bottom order.
        scratchRect[0] = Game.cameraX;
        scratchRect[1] = Game.cameraY2;
        scratchRect[2] = Game.cameraX + screenWidth;
        scratchRect[3] = Game.cameraY2 + screenHeight;

        boundsBuffer[0] = targetX;
        boundsBuffer[1] = targetY;
        boundsBuffer[2] = targetX + screenWidth;
        boundsBuffer[3] = targetY + screenHeight;

        for (int i = 0; i < pool.length; i++) {
            Actor actor = pool[i];
            if (actor == null) {
                break;
            }

            // Only these kinds pull the camera; kind 43 counts only when the player faces it, and
            // kind 83 only with one of two flags set.
            boolean eligible =
                actor.kind == 11
                    || actor.kind == 26
                    || actor.kind == 36
                    || actor.kind == 56
                    || actor.kind == 71
                    || actor.kind == 43 && player.isFacing(actor)
                    || (actor.kind == 83 && (actor.hasFlag2(0x80000000) || actor.hasFlag2(1)));

            if (!eligible || !actor.isSelectable()) {
                continue;
            }

            // Refreshes bounds before the overlap tests that use them.
            actor.computeBounds();

            // Recomputes the proposed horizontal range per actor to the framing that would lead
            // toward that actor's side; the vertical range stays from the target, and later tests
            // see the last actor's values.
            if (actor.posX2 < player.posX2) {
                boundsBuffer[0] = level.posX2 - screenWidth * 3 / 4;
            } else {
                boundsBuffer[0] = level.posX2 - screenWidth / 4;
            }
            boundsBuffer[2] = boundsBuffer[0] + screenWidth;

            boolean oldIntersect = intersects(scratchRect, actor.bounds);
            boolean newIntersect = intersects(boundsBuffer, actor.bounds);

            if (oldIntersect || newIntersect) {
                // An actor counts if it is within 100 pixels vertically of the level actor, or if
                // it is kind 56 at any height.
                boolean closeEnough = Math.abs(actor.posY2 - level.posY2) < 100;
                boolean elevator = actor.kind == 56;

                if (closeEnough || elevator) {
                    // On each side the nearest actor (inner edge closest) and the farthest (outer
                    // edge furthest) are tracked separately.
                    if (actor.posX2 > level.posX2) {
                        if (rightEnemy == null || rightEnemy.bounds[0] > actor.bounds[0]) {
                            rightEnemy = actor;
                        }
                        if (fallbackRight == null || fallbackRight.bounds[2] < actor.bounds[2]) {
                            fallbackRight = actor;
                        }
                    } else {
                        if (leftEnemy == null || leftEnemy.bounds[2] < actor.bounds[2]) {
                            leftEnemy = actor;
                        }
                        if (fallbackLeft == null || fallbackLeft.bounds[0] > actor.bounds[0]) {
                            fallbackLeft = actor;
                        }
                    }
                }
            }
        }

        // Only one side may hold candidates; with both sides filled there is no master.
        Actor master = null;
        if (fallbackRight == null) {
            master = fallbackLeft;
        } else if (fallbackLeft == null) {
            master = fallbackRight;
        }

        if (rightEnemy != null && leftEnemy != null) {
            // Width needed to show both inner edges with 10 pixels of margin: right left edge 600
            // and left right edge 300 give 610 - 290 = 320.
            int gap = rightEnemy.bounds[0] + 10 - (leftEnemy.bounds[2] - 10);
            if (gap <= screenWidth) {
                // With both already on screen the camera stops moving horizontally; clearing
                // rightEnemy skips the single-target framing below.
                if (intersects(scratchRect, rightEnemy.bounds) && intersects(scratchRect, leftEnemy.bounds)) {
                    targetX = Game.cameraX;
                    rightEnemy = null;
                } else if (intersects(boundsBuffer, rightEnemy.bounds) && intersects(boundsBuffer, leftEnemy.bounds)) {
                    lerp = getOffsetY(1);
                    rightEnemy = null;
                } else {
                    // If both whole actors fit with at least 40 pixels to spare, the view aligns
                    // to the left actor's edge while isBusy2 holds and to the right actor's edge
                    // otherwise; if not, it centres on the gap between them.
                    int availableWidth = rightEnemy.bounds[2] - leftEnemy.bounds[0];
                    int spaceLeft = screenWidth - availableWidth;
                    if (spaceLeft >= 40) {
                        if (level.isBusy2()) {
                            targetX = leftEnemy.bounds[0] - 20;
                        } else {
                            targetX = rightEnemy.bounds[2] + 20 - screenWidth;
                        }
                        lerp = getOffsetY(1);
                        rightEnemy = null;
                    } else {
                        targetX = (rightEnemy.bounds[0] + leftEnemy.bounds[2] >> 1) - halfWidth;
                        lerp = getOffsetY(1);
                        rightEnemy = null;
                    }
                }
            } else if (rightEnemy.distanceTo(level) < leftEnemy.distanceTo(level)) {
                rightEnemy = (fallbackRight != null) ? fallbackRight : rightEnemy;
            } else {
                rightEnemy = (fallbackLeft != null) ? fallbackLeft : leftEnemy;
            }
        } else {
            // With only one side populated, the master chosen above is framed; this may be null.
            rightEnemy = master;
        }

        if (rightEnemy != null) {
            // Leads toward the chosen actor and centres on it when it is within a quarter screen
            // or is kind 55.
            if (rightEnemy.posX2 > level.posX2) {
                targetX = level.posX2 - screenWidth / 4;
            } else {
                targetX = level.posX2 - screenWidth * 3 / 4;
            }

            if (Math.abs(rightEnemy.posX2 - level.posX2) < (screenWidth >> 2)) {
                targetX = rightEnemy.posX2 - halfWidth;
            }
            if (rightEnemy.kind == 55) {
                targetX = rightEnemy.posX2 - halfWidth;
            }
            lerp = getOffsetY(1);
        }

        // Stored for the movement check at the top of the next call.
        Game.cameraZ = level.posX2;

        int deltaTime = Game.frameDelta;
        if (deltaTime > 264) {
            deltaTime = 264;
        }

        // The lerp is scaled up for slow frames only: lerp 5 with a 132 ms delta becomes 10, while
        // a 40 ms delta keeps 5.
        int scaledLerp = lerp * deltaTime / 66;
        if (deltaTime >= 66) {
            lerp = scaledLerp;
        }

        // In scrolling mode along the vertical axis, duration 3 is forced so the next call skips
        // the scrolling block.
        if (level.flags2 == 524288 && autoTarget) {
            Game.updateScoreIfBetter(targetX, targetY, lerp, 3, 0);
        } else {
            Game.updateScoreIfBetter(targetX, targetY, lerp, duration, 0);
        }
    }

    /**
     * Dispatches a command: cases 1, 7, 8 and 1001/1002 return their own result. Every other code
     * falls through to the commandId 0 handling, which runs only for 0, and then returns true.
     */
    private boolean onCommand(int commandId, int payload, int extra) {
        // The kind used here is the sprite's, not this actor's own kind field.
        final int kind = sprite.kind;
        switch (commandId) {
            case -2: {
                switch (action) {
                    case 3:
                    case 4:
                    case 5: {
                        setAction(2);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case -1: {
                // Resolves the linked actor once from stats2[6]; -1 means no link.
                if (children[0] == null && stats2[6] != -1) {
                    children[0] = findByType(stats2[6], false);
                }

                // These kinds are the base values of the buckets used in case 2.
                if (kind == 0 || kind == 5 || kind == 11 || kind == 16) {
                    hitTest(0, 6);
                } else {
                    hitTest(0, 2);
                }
                break;
            }

            case 1: {
                switch (extra) {
                    // Extras 3 and 4 are refused while the actor is in action 6; anything else is
                    // accepted.
                    case 3: {
                        return action != 6;
                    }
                    case 4: {
                        return action != 6;
                    }
                    default:
                        return true;
                }
            }

            case 2: {
                // Buckets sprite kinds: up to 4 gives 0, 5-9 give 5, 10-15 give 11, 16-20 give 16,
                // and above 20 stays 0. Kind 12 in action 3 uses anim 11 + 3 = 14.
                int baseState = 0;
                if (sprite.kind <= 4) {
                    baseState = 0;
                } else if (sprite.kind <= 9) {
                    baseState = 5;
                } else if (sprite.kind <= 15) {
                    baseState = 11;
                } else if (sprite.kind <= 20) {
                    baseState = 16;
                }

                switch (action) {
                    case 2: {
                        setAnim(baseState + 1);
                        // From action 2, an actor with both flags set goes straight to action 7.
                        if (hasFlag2(2) && hasFlag2(0x80000000)) {
                            setAction(7);
                        }
                        break;
                    }
                    case 3: {
                        changeAction(baseState + 3, 4);
                        Game.playSound(32);
                        break;
                    }
                    case 4: {
                        // Sets the high bit that case 2 later checks when moving from action 2 to
                        // 7.
                        addFlags2(0x80000000);
                        setAnim(baseState + 4);
                        break;
                    }
                    case 5: {
                        changeAction(baseState + 2, 2);
                        // Sound 31 is suppressed on screen 27.
                        if (Game.currentScreenId != 27) {
                            Game.playSound(31);
                        }
                        break;
                    }
                    case 7: {
                        setAnim(baseState);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case 6: {
                if (kind == 5 || kind == 0 || kind == 11 || kind == 16) {
                    hitTest(0, 6);
                } else if (kind == 9) {
                    setAction(4);
                } else {
                    setAction(2);
                }
                break;
            }

            case 7:
                return false;

            case 8: {
                // Accepts only in action 2, with payload at most 35344 and bounds empty according
                // to isEmptyRect.
                return action == 2 && payload <= 35344 && isEmptyRect(bounds);
            }

            case 1001:
            case 1002: {
                // Moves to action 3 unless already in action 7; with flag 2 set, this happens only
                // from actions 3 and below. The command is always reported as handled.
                if (action != 7 && (!hasFlag2(2) || action <= 3)) {
                    setAction(3);
                }
                return true;
            }

            case 1022: {
                setAction(6);
                break;
            }

            case 1029: {
                setAction(2);
                break;
            }
        }

        if (commandId == 0) {
            switch (action) {
                case 1:
                    applyMove(false, true);
                    break;
                case 2:
                    applyMove(false, true);
                    break;
                case 5:
                case 6:
                case 7:
                    applyMove(false, true);
                    break;
                default: {
                    // For other actions, small kinds write a six-value record into
                    // player.stats[49..54]: 2, 21, this position, the low three bits of flags3,
                    // and 0. This happens when the player is within the posY2+20/posY2-160 and
                    // posX2±80 limits checked by inRange.
                    if (kind <= 10 && inRange(player.posY2, posY2 + 20, posY2 - 160)
                        && inRange(player.posX2, posX2 - 80, posX2 + 80)) {
                        int x = posX2;
                        int y = posY2;
                        int mask = flags3 & 7;
                        player.stats[49] = 2;
                        player.stats[50] = 21;
                        player.stats[51] = x;
                        player.stats[52] = y;
                        player.stats[53] = mask;
                        player.stats[54] = 0;
                    }
                    break;
                }
            }
            // The pending command is cleared after any commandId 0 is handled.
            clearPendingCommand();
            return true;
        }

        return true;
    }

    /**
     * States 200 and 201 count as expired once the player is no longer moving with positive
     * vertical speed; every other state never does.
     */
    private static boolean isExpiredState(int state) {
        switch (state) {
            case 200:
            case 201:
                return player.velY2 <= 0;
            default:
                return false;
        }
    }

    /**
     * Writes the value into velX.
     */
    private void setTick(int value) {
        velX = value;
    }

    /**
     * True for 10, 11 and 12 inclusive.
     */
    private static boolean isWeaponType(int type) {
        return type >= 10 && type <= 12;
    }

    /**
     * Always sets scale to 768 and ignores the argument.
     */
    private static void resetScale(int resetAmount) {
        scale = 768;
    }

    /**
     * Codes below 1000 are ignored; for the others anchorEntity must be non-null, and a kind 3
     * anchor is linked as children[1] before dispatch.
     */
    private void onEvent(int code) {
        if (code < 1000) return;

        if (anchorEntity.kind == 3) {
            children[1] = anchorEntity;
        }

        switch (code) {
            case 1008: {
                if (flags2 == 262144) {
                    setAction(409);
                }
                break;
            }

            case 1007: {
                if (flags2 != 262144) {
                    hitTest(262144, 408);
                }
                break;
            }

            // Event codes map to button bits: 1018 to 1, 1014 to 2, 1019 to 4, 1020 to 8.
            case 1018: {
                applyButtonBit(1);
                break;
            }
            case 1014: {
                applyButtonBit(2);
                break;
            }
            case 1019: {
                applyButtonBit(4);
                break;
            }
            case 1020: {
                applyButtonBit(8);
                break;
            }

            case 1009: case 1011: {
                // Acts only in flags2 state 262144 when canTurnAhead allows: actions 402-405 start
                // the linked actor moving, and 1011 adds flag 16 on it too; actions 400-401 send a
                // message.
                if (flags2 == 262144 && canTurnAhead()) {
                    switch (action) {
                        case 402: case 403: case 404: case 405: {
                            if (children[0] != null) {
                                children[0].startMove();
                                children[0].addFlags2(1);
                                children[0].applyStatusFlag(16);
                                if (code == 1011) {
                                    children[0].addFlags2(16);
                                }
                            }
                            break;
                        }
                        case 400: case 401: {
                            sendMessage(damage, posY2);
                            break;
                        }
                    }
                }
                break;
            }

            case 1026: {
                // Counts these events and records the frame of the latest one in stats[37].
                stats[35]++;
                stats[37] = Game.frameCounter;
                break;
            }

            case 1003: case 1006: case 1028: {
                // Ignored within 30 frames of the frame stored in stats[36], unless that value is
                // 0.
                if ((Game.frameCounter - stats[36] < 30) && stats[36] != 0) break;

                int cameraLevel = flags2;
                // In these states the hit takes health, plays sound 16 and triggers an effect, all
                // at most once per cooldown.
                if (cameraLevel == 393216 || cameraLevel == 196608 || cameraLevel == 589824
                        || cameraLevel == 131072 || cameraLevel == 655360) {
                    if (cooldown <= 0) {
                        cooldown = 16;
                        if (flags2 == 589824) {
                            // State 589824 takes half damage, rounded toward negative: damage 7
                            // gives -7 >> 1 = -4.
                            addCounter(-damage >> 1);
                        } else {
                            addCounter(-damage);
                        }
                        // Health below 80 after a hit moves the actor to hitTest(458752, 701); the
                        // same threshold recurs in the handlers below.
                        if (getHp() < 80) {
                            hitTest(458752, 701);
                        }
                        Game.playSound(16);
                        // findActorAt must return an actor here, since the result is used without
                        // a null check.
                        Actor fx = findActorAt(-6, 0, 0);
                        fx.hitTest(6, -86065491);
                    }
                } else if (flags2 == 851968) {
                    if (cooldown <= 0) {
                        cooldown = 16;
                        // Here the hit lowers stats[39] instead of the counter, and action 1203
                        // follows once it drops below zero.
                        stats[39] -= damage;
                        if (stats[39] < 0) {
                            setAction(1203);
                        }
                    }
                } else if (code == 1006) {
                    if (player.flags2 == 524288) {
                        if (cooldown <= 0) {
                            hitTest(524288, 7);
                        }
                    } else {
                        // The hitTest runs on every such event; only the health loss waits for the
                        // cooldown.
                        hitTest(131072, 205);
                        if (cooldown <= 0) {
                            cooldown = 16;
                            addCounter(-damage);
                        }
                        if (getHp() < 80) {
                            hitTest(458752, 701);
                        }
                    }
                } else {
                    // Outside the listed states and code 1006 there is no damage, only a hitTest
                    // chosen by the player's state.
                    if (cooldown <= 0) {
                        if (player.flags2 == 524288) {
                            hitTest(524288, 7);
                        } else {
                            hitTest(65536, 7);
                        }
                    }
                }
                break;
            }

            case 1021: case 1030: {
                if (cooldown <= 0) {
                    cooldown = 16;
                    addCounter(-damage);
                    if (getHp() < 80) {
                        hitTest(458752, 701);
                    }
                    Game.playSound(16);
                }
                break;
            }

            case 1025: {
                if (cooldown <= 0) {
                    cooldown = 16;
                    addCounter(-damage);
                    Game.playSound(16);
                    Actor fx = findActorAt(-6, 0, 0);
                    fx.hitTest(6, -86065491);
                    if (getHp() < 80) {
                        hitTest(458752, 701);
                    } else {
                        // Health 80 or more re-applies the player's current action with 576.
                        player.changeAction(576, player.action);
                    }
                }
                break;
            }

            case 1023: {
                if (cooldown <= 0) {
                    cooldown = 16;
                    addCounter(-damage);
                    if (getHp() < 80) {
                        hitTest(458752, 701);
                    }
                    Game.playSound(16);
                }
                break;
            }

            case 1015: {
                // Unlike the other damage codes this one ignores the cooldown and sets the
                // effect's flags2 directly.
                cooldown = 16;
                addCounter(-damage);
                if (getHp() < 80) {
                    hitTest(458752, 701);
                }
                Game.playSound(16);
                Actor fx = findActorAt(-6, 0, 0);
                fx.flags2 = 6;
                break;
            }

            case 1024: {
                if (player.flags2 == 393216 || player.flags2 == 196608) {
                    player.hitTest(131072, 204);
                }
                break;
            }

            case 1012: {
                if (action == 11 && velX != 0) {
                    stateTimer = 2;
                }
                break;
            }

            case 1033: {
                // Saves the previous stats[40] in stats[44], stores damage in stats[40] and
                // cameraX2 in stats[41], and marks the bonus timer unset.
                Game.bonusTimer = -86065491;
                stats[41] = cameraX2;
                stats[44] = stats[40];
                stats[40] = damage;
                if (player.flags2 == 65536) {
                    setAction(35);
                } else {
                    player.stats[45] = 1;
                }
                break;
            }

            case 1034: {
                // Runs only when stats[40] is non-zero: it saves that value, clears it, starts a
                // 10 bonus timer, and sets player.stats[42] for 1036.
                if (stats[40] != 0) {
                    Game.bonusTimer = 10;
                    stats[44] = stats[40];
                    stats[40] = 0;
                    if (player.flags2 == 65536) {
                        setAction(35);
                    } else {
                        player.stats[45] = 1;
                    }
                    player.stats[42] = 1;
                }
                break;
            }

            case 1036: {
                // Tests this actor's stats[42], while 1034 sets the player's, so the two codes
                // pair up when this actor is the player.
                if (stats[42] == 1) {
                    Game.bonusTimer = 10;
                    stats[40] = stats[44];
                    if (player.flags2 == 65536) {
                        setAction(35);
                    } else {
                        player.stats[45] = 1;
                    }
                    stats[42] = 0;
                }
                break;
            }

            case 1035: {
                if (player.flags2 == 851968) {
                    // children[4] must be set whenever the player is in state 851968.
                    children[4].setAction(1205);
                }
                break;
            }

            case 1032: {
                if (cooldown <= 0) {
                    // Costs a third of getParam3 with integer division (10 gives 3); the third
                    // such hit moves the player to hitTest(458752, 704).
                    addCounter(-(getParam3() / 3));
                    cooldown = 16;
                    stats[34]++;
                    if (stats[34] >= 3) {
                        player.hitTest(458752, 704);
                    }
                }
                break;
            }
        }
    }

    /**
     * ORs the bit into flags.
     */
    private void addFlags2(int flag) {
        flags |= flag;
    }
}
