/*
 * Actor holds the per-entity state of a game object: a fixed-point position, a pixel bounds
 * rectangle, stat arrays and child slots. It also keeps static pools and scratch buffers that
 * every instance shares. The methods shown are geometry and combat helpers: an angle lookup in a
 * tangent table, ring drawing from row tables, swept collision between two actors over one step,
 * target selection that marks candidates, and tests of attack modules against the player. Scratch
 * arrays such as scratch, scratchRect2, boundsBuffer and queueC are reused by several methods, so
 * an array one method returns is overwritten by the next method that uses the same buffer.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {
    private static int tick;
    static Actor player;
    private static int attackPower;
    /**
     * selectTargets scans this pool from index 0 and stops at the first null, so live actors must
     * be packed at the front.
     */
    private static Actor[] pool = new Actor[200];
    /**
     * A value of -1 means no override; in selectTargets bit 2 forces the squared distance to -100,
     * so the candidate passes any range limit and wins the nearest test, and bit 4 ignores
     * blocking cells that lie inside the candidate's bounds.
     */
    private static int lastAction = -1;
    private static int nextId = 0;
    /**
     * getRectOf returns this array as the contact point, so callers must read it before the next
     * call.
     */
    private static int[] scratch = new int[4];
    /**
     * drawRing passes this array to buildRect as storage for the outer row table.
     */
    private static int[] cellStates = new int[297];
    /**
     * drawRing passes this array to buildRect as storage for the inner row table.
     */
    private static int[] cellFlags = new int[297];
    private static int[] scratchRect2 = new int[4];
    private static int[] boundsBuffer = new int[4];
    /**
     * Shared by setAnimation, which saves bounds here, and getRectOf, which uses it as a sweep
     * buffer.
     */
    private static int[] queueC = new int[4];
    private static int[] buffer12000 = new int[12000];
    public static boolean bossActive = false;
    private static int baseAngle = 768;
    private static int baseDistance = 2048;
    /**
     * setAnimation applies a hit to the player only while this is zero or below.
     */
    static int cooldown;
    /**
     * selectTargets stores its nearest accepted candidate here, and the marker child of that
     * candidate in lastTarget.
     */
    private static Actor target2;
    private static Actor lastTarget;
    /**
     * selectTargets writes accepted candidates into this array from index 0, so it needs room for
     * every candidate in one pass.
     */
    private static Actor[] pool2;
    /**
     * posX and posY use 8.8 fixed point; shifting right by 8 gives pixels that can be compared
     * with posX2 and posY2.
     */
    private int posX;
    private int posY;
    Actor target;
    Actor partner;
    SoundEngine sprite;
    int prevX;
    int prevY;
    int[] stats;
    int[] bounds;
    int flags2;
    int index;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int flags3;
    int auxX;
    int auxY;
    /**
     * The displacement for one step in 8.8 units; getRectOf compares its whole-pixel part (shifted
     * right by 8) and samples sixteenths of it (shifted right by 4).
     */
    private int offsetX;
    int kind;
    private int offsetY;
    int[] stats2 = null;
    /**
     * Slot 0 of a marker holds the actor it marks, slot getPackedByte(kind, 2) of a candidate
     * holds its marker, and slot 3 of the player holds the marker from applyOffset.
     */
    Actor[] children = null;

    // Copies the bounds into rect, shifted by the given fixed-point (8.8) displacement.
    private int[] interpolateCells(int[] rect, int dx, int dy) {
        System.arraycopy(bounds, 0, rect, 0, 4);
        // The shift is relative to posX2 and posY2, so bounds must have been built at that pixel
        // position; for example posX 0x1280 with dx 0x0100 gives pixel 19, and with posX2 at 18
        // the rectangle moves 1 pixel right.
        rect[0] += (posX + dx >> 8) - posX2;
        rect[2] += (posX + dx >> 8) - posX2;
        rect[1] += (posY + dy >> 8) - posY2;
        rect[3] += (posY + dy >> 8) - posY2;
        return rect;
    }

    // Angle index of the vector (dx, dy), found by binary search in the tangent table.
    private static int atan2Index(int dx, int dy) {
        int negateY = 1;
        int low = 0;
        int angle;
        // A vertical vector is handled on its own to avoid dividing by zero: halfLimit when dy is
        // zero or positive, lowerBound otherwise.
        if (dx == 0) {
            angle = dy >= 0 ? GameWorld.halfLimit : GameWorld.lowerBound;
        } else {
            int negateX;
            if (dx < 0) {
                dx = -dx;
                negateX = 1;
            } else {
                negateX = 0;
            }
            if (dy < 0) {
                dy = -dy;
            } else {
                negateY = 0;
            }
            // The slope is |dy|/|dx| in 8.8; for example dx 4 and dy 2 give 128.
            int slope = (dy << 8) / dx;
            int high = GameWorld.halfLimit;
            // Binary search over indices 0 to halfLimit until low and high are adjacent; it relies
            // on tangent values not decreasing with the index.
            while (low + 1 < high) {
                int mid = low + high >> 1;
                if (slope > GameWorld.tangent(mid)) {
                    low = mid;
                    continue;
                }
                high = mid;
            }
            // Picks low when the slope lies below tangent(high), so the index rounds down to the
            // nearest table entry at or below the slope.
            if (slope < GameWorld.tangent(high)) {
                high = low;
            }
            // Negative dx mirrors the angle about halfTurn, and takes one more away when the slope
            // lies between table entries, so rounding stays in the same direction of rotation.
            if (negateX != 0) {
                angle = GameWorld.halfTurn - high;
                if (slope != GameWorld.tangent(high)) {
                    angle--;
                }
            } else {
                angle = high;
            }
            // Negative dy reflects the angle into the upper range by adding rangeSpan to its
            // negation, with the same one-step correction when the match is not exact.
            if (negateY != 0) {
                int negated = -angle;
                angle = (slope != GameWorld.tangent(high) ? negated - 1 : negated) + GameWorld.rangeSpan;
            }
        }
        return angle;
    }

    // Draws a filled ring of the given outer radius and thickness with horizontal lines.
    private static void drawRing(int centerX, int centerY, int radius, int thickness) {
        // Each table keeps a row count in element 0; each entry after it packs the horizontal
        // inset in its high 16 bits and a row offset in its low 16 bits.
        int[] outer = buildRect(radius, radius, cellStates);
        int[] inner = buildRect(radius - thickness, radius - thickness, cellFlags);
        int outerCount = outer[0];
        int innerCount = inner[0];
        int searchStart = 0;
        int row = 1;
        // Each outer row is drawn twice, once in the upper half and once mirrored in the lower
        // half.
        while (row <= outerCount) {
            int outerInset = outer[row] >> 16;
            int rowY = -(outer[row] & 0xffff);
            int innerInset = -1;
            // The search for a matching inner row starts where the previous row's search ended,
            // which relies on both tables listing rows in the same order.
            int innerRow = searchStart;
            while (true) {
                // When no inner row matches, the position is reset so the next outer row searches
                // from the same place, and this row is drawn solid.
                if (innerRow > innerCount) {
                    innerRow = searchStart;
                    break;
                }
                // The inner offset is shifted by radius minus thickness so both rows are measured
                // from the top of the outer circle.
                if (-(inner[innerRow] & 0xffff) + radius - thickness == rowY + radius) {
                    innerInset = inner[innerRow] >> 16;
                    break;
                }
                innerRow++;
            }
            if (innerInset == -1) {
                GameWorld.graphics.drawLine(centerX - radius + outerInset, centerY + rowY + radius, centerX + radius - outerInset, centerY + rowY + radius);
                // The mirrored line is skipped when it lands on the same y, so the middle row is
                // not drawn twice.
                if (centerY + rowY + radius != centerY - rowY - radius) {
                    GameWorld.graphics.drawLine(centerX - radius + outerInset, centerY - rowY - radius, centerX + radius - outerInset, centerY - rowY - radius);
                }
            } else {
                // A row that meets the hole is drawn as two spans, each from the outer edge to the
                // inner edge.
                int leftOuter = centerX - radius + outerInset;
                int leftInner = centerX - radius + thickness + innerInset;
                int rightOuter = centerX + radius - outerInset;
                int rightInner = centerX + radius - thickness - innerInset;
                GameWorld.graphics.drawLine(leftOuter, centerY + rowY + radius, leftInner, centerY + rowY + radius);
                GameWorld.graphics.drawLine(rightOuter, centerY + rowY + radius, rightInner, centerY + rowY + radius);
                if (centerY + rowY + radius != centerY - rowY - radius) {
                    GameWorld.graphics.drawLine(leftOuter, centerY - rowY - radius, leftInner, centerY - rowY - radius);
                    GameWorld.graphics.drawLine(rightOuter, centerY - rowY - radius, rightInner, centerY - rowY - radius);
                }
            }
            row++;
            searchStart = innerRow;
        }
    }

    /**
     * stats2 drives the skill: [1] bit 1 makes it run once, [2] is a type id for the receiver or
     * -1, [3] to [6] are command arguments and [7] goes to notifyTarget. Flag 4096 stops the
     * command, but notifyTarget is still called.
     */
    private void useSkill(Actor source) {
        if (!hasFlag(4096)) {
            int typeId = stats2[2];
            Actor receiver;
            if (typeId == -1) {
                receiver = null;
            } else {
                // When no actor of the type is found, the command runs on source instead.
                receiver = findByType(typeId, false);
            }
            (receiver == null ? source : receiver).runCommand(stats2[3], stats2[4], stats2[5], stats2[6], source);
            if ((stats2[1] & 1) != 0) {
                addFlag(4096);
            }
        }
        notifyTarget(source, stats2[7]);
    }

    // Collects the actors that can be targeted and attaches a marker to each; the nearest one is highlighted.
    private void selectTargets(boolean facing) {
        // This starting value never counts, because the first accepted candidate replaces it
        // through the nearest == null branch.
        int nearestDistance = 35344;
        Actor nearest = null;
        int count = 0;
        for (int i = 0; i < pool.length; i++) {
            Actor candidate = pool[i];
            if (candidate == null) {
                break;
            }
            // When entityHelper is present, a candidate must also pass isDead.
            if ((GameWorld.entityHelper == null || isDead(candidate)) && candidate.canInteract()) {
                int visible = 1;
                if (!candidate.hasAttribute(13)) {
                    // The facing argument set to false inverts the forward direction given by
                    // isBusy2.
                    boolean forward = isBusy2();
                    if (!facing) {
                        if (!forward) {
                            forward = true;
                        } else {
                            forward = false;
                        }
                    }
                    int candidateX = candidate.getCenterX();
                    if (candidate.kind == 83) {
                        candidateX = centerXOf(candidate);
                    }
                    // The angle window is tested only for candidates on the side given by forward:
                    // from 745 to 768 when the candidate is to the left, and from 768 to 790 when
                    // it is to the right. Candidates on the other side stay visible.
                    if (forward && getCenterX() > candidateX) {
                        int angle = computeDistance(getCenterX(), frameOf(this), centerXOf(candidate), centerYOf(candidate));
                        int panelX = GameWorld.panelX;
                        if (angle >= 745) {
                            int panelX2 = GameWorld.panelX;
                            if (angle <= 768) {
                                visible = 1;
                            } else {
                                visible = 0;
                            }
                        } else {
                            visible = 0;
                        }
                    } else if (!forward && getCenterX() < candidateX) {
                        int angle = computeDistance(getCenterX(), frameOf(this), centerXOf(candidate), centerYOf(candidate));
                        int panelX = GameWorld.panelX;
                        if (angle <= 790) {
                            int panelX2 = GameWorld.panelX;
                            if (angle < 768) {
                                visible = 0;
                            }
                        } else {
                            visible = 0;
                        }
                    }
                    // While the player's flags2 is 524288 and its y is positive, every candidate
                    // counts as visible; under flags2 393216, candidates whose centre is at or
                    // above the top edge of this actor's bounds are rejected.
                    if (player.flags2 == 524288 && player.getPosition()[1] > 0) {
                        visible = 1;
                    }
                    if (visible != 0 && flags2 == 393216 && candidate.getCenterY() <= bounds[1]) {
                        visible = 0;
                    }
                }
                // A rejected candidate loses its marker, so markers only stay on candidates that
                // pass all tests.
                if (visible == 0) {
                    int slot = getPackedByte(candidate.kind, 2);
                    if (candidate.children[slot] != null) {
                        candidate.children[slot] = null;
                    }
                } else {
                    // checkHit(7) chooses the range test: an on-screen check that depends on the
                    // player's mode, or else checkHit(8) with the squared distance.
                    boolean onScreen = candidate.checkHit(7, -1, -1);
                    int dx = candidate.getCenterX() - getCenterX();
                    int dy = candidate.getCenterY() - getCenterY();
                    int distance = dy * dy + dx * dx;
                    boolean inRange;
                    if (onScreen) {
                        if (player.flags2 != 524288) {
                            inRange = isInsideScreen(candidate.bounds);
                        } else {
                            inRange = isEmptyRect(candidate.bounds);
                        }
                    } else if (!onScreen && candidate.checkHit(8, distance, -1)) {
                        inRange = true;
                    } else {
                        inRange = false;
                    }
                    int strictLine;
                    if (lastAction != -1) {
                        if ((lastAction & 2) != 0) {
                            distance = -100;
                        }
                        strictLine = (lastAction & 4) != 0 ? 0 : 1;
                    } else {
                        strictLine = 1;
                    }
                    // When stats[40] is 1, the squared distance must not exceed 22500, which is a
                    // radius of 150.
                    if (stats[40] == 1) {
                        inRange &= distance <= 22500;
                    }
                    if (!inRange) {
                        int slot = getPackedByte(candidate.kind, 2);
                        if (candidate.children[slot] != null) {
                            candidate.children[slot] = null;
                        }
                    } else if (candidate.isSelectable()) {
                        // traceLine returns a count in element 0 and then cells packed as x in the
                        // high 16 bits and y in the low 16 bits. Cells are 20 pixels, so cell (3,
                        // 2) has its centre at (70, 50). Tiles of 20 or above block the line, and
                        // in player mode 524288 tile 1 blocks it too.
                        int[] line = traceLine(getCenterX(), frameOf(this), centerXOf(candidate), centerYOf(candidate));
                        int step = 1;
                        int blocked;
                        while (true) {
                            if (step > line[0]) {
                                blocked = 0;
                                break;
                            }
                            int cellX = line[step] >> 16;
                            int cellY = line[step] & 0xffff;
                            if ((GameWorld.tileAt(cellX, cellY) >= 20 || player.flags2 == 524288 && GameWorld.tileAt(cellX, cellY) == 1)
                                    && (strictLine != 0 || !containsPoint(cellX * 20 + 10, cellY * 20 + 10, candidate.bounds))) {
                                blocked = 1;
                                break;
                            }
                            step++;
                        }
                        // Candidates with attribute 13 are accepted even when the line is blocked.
                        if (blocked == 0 || candidate.hasAttribute(13)) {
                            if (nearest == null) {
                                nearestDistance = distance;
                                nearest = candidate;
                            } else if (distance < nearestDistance) {
                                nearestDistance = distance;
                                nearest = candidate;
                            }
                            pool2[count] = candidate;
                            count++;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < count; i++) {
            int isNearest;
            if (pool2[i] == nearest) {
                isNearest = 1;
            } else {
                isNearest = 0;
            }
            // A candidate of kind 46 gets a marker only when it is the nearest.
            if (isNearest != 0 || pool2[i].kind != 46) {
                Actor candidate = pool2[i];
                int slot = getPackedByte(candidate.kind, 2);
                // Markers that are flagged 4096, or whose slot 0 is empty or shows a different
                // frameIndex, are dropped and rebuilt.
                if (candidate.children[slot] != null && candidate.children[slot].hasFlag(4096)) {
                    candidate.children[slot] = null;
                }
                if (candidate.children[slot] != null && (candidate.children[slot].children[0] == null || candidate.children[slot].children[0].frameIndex != candidate.frameIndex)) {
                    candidate.children[slot] = null;
                }
                if (candidate.children[slot] == null) {
                    int markerAction;
                    if (candidate.kind == 1) {
                        markerAction = 11;
                    } else {
                        markerAction = 5;
                    }
                    // A new marker is placed at the candidate's centre with action 11 for kind 1
                    // and 5 otherwise; for attribute 13 it is moved to a point derived from the
                    // camera and the candidate's screen position.
                    Actor marker = createActor(-3, centerXOf(candidate), centerYOf(candidate), markerAction, 0, GameWorld.spriteSets[5]);
                    if (candidate.hasAttribute(13)) {
                        marker.setTarget(GameWorld.cameraX + candidate.computeScreenX(), GameWorld.cameraY2 + candidate.getHeightAt(candidate.bounds[1] + 10 - candidate.posY2));
                    }
                    marker.changeAction(markerAction, 1);
                    marker.children[0] = candidate;
                    if (isFacingRight()) {
                        marker.addFlag(1);
                    }
                    if (isNearest != 0) {
                        // A new marker starts moving only when it is the nearest, while an
                        // existing marker is restarted every pass.
                        marker.addFlags2(2);
                        marker.startMove();
                    }
                    candidate.children[getPackedByte(candidate.kind, 2)] = marker;
                    marker.nextState = 400;
                } else {
                    if (isNearest != 0) {
                        candidate.children[slot].addFlags2(2);
                    }
                    candidate.children[slot].startMove();
                }
            }
        }
        target2 = nearest;
        if (nearest != null) {
            int slot = getPackedByte(target2.kind, 2);
            lastTarget = nearest.children[slot];
        } else {
            lastTarget = null;
        }
    }

    private int[] transformBox(int[] rect, int sequenceId, int frame) {
        return computeFrameBox(rect, sequenceId, frame, getFrameSet(), 0);
    }

    // Tests each attack module of the current frame against the player and applies the hit.
    private void setAnimation(boolean pushBack) {
        // The loop starts at module 1, so module 0 is never tested as an attack box.
        int frameId = getFrameSet().getFrameIndex(sprite.sequenceId, sprite.frameIndex);
        int moduleCount = getFrameSet().getModuleCount(frameId);
        // Bounds are saved in queueC because the push-back path overwrites them; they are restored
        // after the loop.
        queueC[0] = bounds[0];
        queueC[1] = bounds[1];
        queueC[2] = bounds[2];
        queueC[3] = bounds[3];
        int module = 1;
        // Only the first module that overlaps the player is handled.
        while (module < moduleCount) {
            scaleBounds(boundsBuffer, module);
            if (!intersects(boundsBuffer, Actor.player.bounds)) {
                module++;
                continue;
            }
            // With flags2 bit 1 set, a hit lands only when stats[0] is a multiple of 3 or
            // stateTimer is 3 or less; for example 6 passes and 7 does not. The top flags2 bit and
            // a positive cooldown block every hit.
            if ((!hasFlag2(1) || stats[0] % 3 == 0 || stateTimer <= 3) && !hasFlag2(Integer.MIN_VALUE) && cooldown <= 0) {
                Actor.player.runCommand(1030, 240, 0, 0, this);
                // Unless the player's flags2 is 720896, the player's anchor is moved 10 pixels in
                // the direction chosen by isBusy2.
                if (hasFlag2(1) && Actor.player.flags2 != 720896) {
                    Actor hitPlayer = Actor.player;
                    int anchorX = Actor.player.posX2;
                    hitPlayer.setAnchorX((isBusy2() ? 10 : -10) + anchorX);
                }
            }
            // Push-back uses the module box as bounds while applyMove runs.
            if (pushBack) {
                bounds[0] = boundsBuffer[0];
                bounds[1] = boundsBuffer[1];
                bounds[2] = boundsBuffer[2];
                bounds[3] = boundsBuffer[3];
                applyMove(false, true);
                refreshBounds();
            }
            break;
        }
        bounds[0] = queueC[0];
        bounds[1] = queueC[1];
        bounds[2] = queueC[2];
        bounds[3] = queueC[3];
    }

    // Returns the contact point with the other actor during this step, or null when they do not touch.
    private int[] getRectOf(Actor other) {
        int hit = 0;
        // A null other stands for GameWorld.currentLevel.
        if (other == null) {
            other = GameWorld.currentLevel;
        }
        int[] result = Actor.scratch;
        // Both actors get fresh bounds for the test; refreshBounds at the end sets them back.
        computeBounds(bounds);
        other.computeBounds(other.bounds);
        int[] sweep = expandBounds(queueC);
        int[] otherSweep = other.expandBounds(scratchRect2);
        // Already overlapping actors report this actor's centre as the contact point.
        if (intersects(bounds, other.bounds)) {
            result[0] = getCenterX();
            result[1] = getCenterY();
            hit = 1;
        } else if (intersects(sweep, otherSweep)) {
            // With equal whole-pixel x steps the motion is vertical only. For example, with
            // relativeY 0x0500 (5 pixels down), the other top at 100 and this bottom at 97, the
            // gap of 3 is within 5, so the result is prevY + 3.
            if (offsetX >> 8 == other.offsetX >> 8) {
                int relativeY = offsetY - other.offsetY;
                int gap;
                if (relativeY > 0) {
                    gap = other.bounds[1] - bounds[3];
                } else {
                    gap = bounds[1] - other.bounds[3];
                }
                if (gap > 0 && Math.abs(gap) <= Math.abs(relativeY >> 8)) {
                    result[0] = prevX;
                    result[1] = (relativeY <= 0 ? -gap : gap) + prevY;
                    hit = 1;
                } else {
                    hit = 0;
                }
            } else if (offsetY >> 8 != other.offsetY >> 8) {
                // When both axes differ, the step is sampled in 16 parts; for example offsetX
                // 0x1000 gives 0x100 per part, so a hit at part 3 reports prevX + 3.
                int stepX = offsetX >> 4;
                int stepY = offsetY >> 4;
                int otherStepX = other.offsetX >> 4;
                int otherStepY = other.offsetY >> 4;
                for (int step = 1; step <= 16; step++) {
                    if (intersects(interpolateCells(scratchRect2, stepX * step, stepY * step), other.interpolateCells(boundsBuffer, otherStepX * step, otherStepY * step))) {
                        result[0] = (stepX * step >> 8) + prevX;
                        result[1] = (step * stepY >> 8) + prevY;
                        hit = 1;
                        break;
                    }
                }
            } else {
                // With equal y steps the motion is horizontal only, and the gap is tested the same
                // way along x.
                int relativeX = offsetX - other.offsetX;
                int gap;
                if (relativeX > 0) {
                    gap = other.bounds[0] - bounds[2];
                } else {
                    gap = bounds[0] - other.bounds[2];
                }
                if (gap > 0 && Math.abs(gap) <= Math.abs(relativeX >> 8)) {
                    result[0] = (relativeX <= 0 ? -gap : gap) + prevX;
                    result[1] = prevY;
                    hit = 1;
                }
            }
        }
        refreshBounds();
        other.refreshBounds();
        return hit != 0 ? result : null;
    }

    /**
     * Fills buffer12000 with the box of the current sequence and frame, so the next call
     * overwrites it.
     */
    private int[] getSpriteRect() {
        return transformBox(buffer12000, sprite.sequenceId, sprite.frameIndex);
    }

    /**
     * Returns the atan2Index angle of the direction from the first point to the second, not a
     * length.
     */
    private static int computeDistance(int fromX, int fromY, int toX, int toY) {
        return atan2Index(toX - fromX, toY - fromY);
    }

    /**
     * When the receiver's slot 3 is empty, a marker built with the player's frame set is stored in
     * the player's slot 3; otherwise the player's marker is moved and given the flag.
     */
    private void applyOffset(int x, int y, int flag) {
        if (children[3] == null) {
            int[] params = {-10, x, y, 0, flag, 0};
            Actor marker = new Actor();
            marker.drawFrame(-5, params, player.getFrameSet());
            player.children[3] = marker;
        } else {
            player.children[3].setTarget(x, y);
            player.children[3].addFlag(flag);
        }
    }

    /**
     * When the current level's flag is 2 this is isAlive; otherwise the actor must overlap
     * entityHelper's bounds, and it is false without a helper.
     */
    private static boolean isDead(Actor actor) {
        return GameWorld.levelFlags[GameWorld.currentLevel2] == 2 ? actor.isAlive() : GameWorld.entityHelper != null && intersects(actor.bounds, GameWorld.entityHelper.bounds);
    }

    /**
     * Returns a rectangle chosen by kind. Some cases return GameWorld.cursorPos or bounds by
     * reference, and the others fill the shared scratchRect2.
     */
    private int[] selectBounds() {
        int[] result;
        switch (kind) {
            case -12:
            case 55:
                {
                    int screenX = computeScreenX();
                    int screenY = getHeightAt(0);
                    // Kinds -12 and 55 use cursorPos when canMoveTo fails and the screen point
                    // lies within a 20-pixel margin of the screen.
                    if (!canMoveTo(posX2, posY2) && screenX >= -20 && screenX <= LayoutConstants.screenWidth + 20 && screenY >= -20 && screenY <= LayoutConstants.screenHeight + 20) {
                        result = GameWorld.cursorPos;
                        break;
                    }
                    result = this.bounds;
                    break;
                }
            case 9:
                // Kind 9 uses cursorPos only for index 2, 3 or 4.
                if (index != 4 && index != 3 && index != 2) {
                    result = copyRect(scratchRect2);
                    break;
                }
                result = GameWorld.cursorPos;
                break;
            case 14:
            case 38:
            case 49:
            case 76:
                result = this.bounds;
                break;
            case 59:
                result = copyRect(scratchRect2);
                // Kind 59 grows its rectangle to include the position of child 0 unless that child
                // is flagged 4096.
                if (children[0] != null && !children[0].hasFlag(4096)) {
                    result[0] = Math.min(result[0], children[0].posX2);
                    result[2] = Math.max(result[2], children[0].posX2);
                    result[1] = Math.min(result[1], children[0].posY2);
                    result[3] = Math.max(result[3], children[0].posY2);
                }
                break;
            case 61:
                result = GameWorld.cursorPos;
                break;
            case 64:
                {
                    // Kind 64 takes its left edge from stats2[1] and its top from stats2[2] minus
                    // 47, or minus 83 when stats2[3] is not zero.
                    int topOffset = stats2[3] == 0 ? 47 : 83;
                    scratchRect2[0] = stats2[1];
                    scratchRect2[1] = stats2[2] - topOffset;
                    scratchRect2[2] = this.bounds[2];
                    scratchRect2[3] = this.bounds[3];
                    result = scratchRect2;
                    break;
                }
            case 69:
                if (stats[0] == 0) {
                    result = GameWorld.cursorPos;
                    break;
                }
                result = this.bounds;
                break;
            default:
                result = copyRect(scratchRect2);
                break;
        }
        return result;
    }

    private void resetSpeedLimit() {
        stats[30] = 5120;
    }

    private void alignPosition(int base, int angle, int limit) {
        // The clamped angle goes to setAnim. A negative angle is then wrapped by rangeSpan, and
        // flag 1 is set when the angle lies strictly between halfLimit and lowerBound.
        setAnim(clampAxis(angle, base, limit));
        if (angle < 0) {
            angle += GameWorld.rangeSpan;
        }
        if (angle > GameWorld.halfLimit && angle < GameWorld.lowerBound) {
            addFlag(1);
        }
    }

    private Level getFrameSet() {
        // Null when there is no sprite, and transformBox passes that null on unchanged.
        return sprite != null ? sprite.layer : null;
    }
}
