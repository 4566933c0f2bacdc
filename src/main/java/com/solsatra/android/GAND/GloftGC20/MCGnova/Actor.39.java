/*
 * Works out an actor's collision box in world coordinates and runs a few grid helpers around it.
 * computeBounds builds a box from kind, the state word flags2, action and the current sprite
 * frame. It fills the shared bounds field, mirrors it by the facing flags, then shifts it by
 * posX2/posY2. isOnTarget later reads that same field to probe 20-pixel tiles beside the box.
 * Static helpers trace a line through grid cells into the shared sinTable buffer, replay
 * effectTable rows onto the static anchor actor through the ring cursor mapHeight, and snap an
 * axis value to a stride.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements Drawable2, Updatable {
    private static final int[] idTable;
    private static int level = 7;
    int[] vars;
    Actor[] children = null;
    int stats2 = -86065491;
    int[] attrs = null;
    /**
     * Shared output buffer of getPosition; only slots 0 and 1 are written, and each call
     * overwrites what the last caller got.
     */
    private static int[] scratchPoint = new int[4];
    static Actor player;
    /**
     * Read cursor into effectTable for runScript, advanced once per call and wrapped from 99 back
     * to 0, so only rows 0 to 99 are ever read.
     */
    private static int mapHeight;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2048;
    private static int gridSize = 20;
    /**
     * Output buffer of traceLine: slot 0 holds the cell count and slots 1 to count hold packed
     * cells, so at most 296 cells fit.
     */
    private static int[] sinTable = new int[297];
    private static int[][] effectTable;
    /**
     * The actor runScript positions and animates; runScript dereferences it straight away, so it
     * must be set first.
     */
    private static Actor anchor;
    /**
     * Only its sign is read: isOnTarget probes below the top edge when it is zero or more and
     * above the bottom edge when it is negative.
     */
    private static int direction;
    int kind;
    int action;
    SoundEngine sprite;
    int frameIndex;
    int posX2;
    int posY2;
    int flags2;
    int flags3;
    /**
     * Lazily allocated and reused by computeBounds on every call, so a returned box is overwritten
     * by the next call on this actor; isOnTarget reads whatever box was stored last.
     */
    int[] bounds;

    // Returns the box [left, top, right, bottom] in world coordinates, or null when there is none.
    private int[] computeBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }
        // True means the switch left a complete box relative to the actor's position; false sends
        // the actor to the sprite-frame fallback after the switch.
        boolean found = true;
        outer:
        switch (kind) {
            // The box runs from the position to the end point in vars[2], vars[3]; after the final
            // shift it spans posX2..vars[2] and posY2..vars[3].
            case -10:
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = vars[2] - posX2;
                bounds[3] = vars[3] - posY2;
                initPool(bounds);
                break;
            case -2:
                bounds[0] = vars[0];
                bounds[1] = vars[1];
                bounds[2] = vars[2];
                bounds[3] = vars[3];
                break;
            case 0: {
                // Inside this block, "break frameBox" goes on to the frame read below it, while
                // "break outer" leaves the whole switch with the box as set here.
                frameBox:
                {
                    switch (flags2) {
                        case 0x10000:
                        case 0x30000:
                            switch (action) {
                                case 6:
                                    // Action 6 has no fixed box, so it drops to the frame-based
                                    // fallback.
                                    found = false;
                                    break;
                                case 10:
                                case 11: {
                                    int seq = sprite.sequenceId;
                                    int frame = sprite.frameIndex;
                                    readFrameBox(getFrameSet(), bounds, seq, frame, -1, 0);
                                    // Keeps the frame's horizontal extent but forces a
                                    // 24-pixel-high box that ends at the origin.
                                    bounds[1] = -24;
                                    bounds[3] = 0;
                                    break;
                                }
                                case 27:
                                case 28:
                                    bounds[0] = -9;
                                    bounds[1] = -116;
                                    bounds[2] = 9;
                                    bounds[3] = -70;
                                    // Breaks to the frame read after the block, which is called
                                    // with mode 0 rather than -1.
                                    break frameBox;
                                case 301:
                                case 302:
                                case 304:
                                case 305:
                                    // Sequence 0x67 and actions 302/305 take a box lying wholly
                                    // left of the origin, from -24 to -8.
                                    if (sprite.sequenceId == 0x67 || action == 302
                                            || action == 305) {
                                        bounds[0] = -24;
                                        bounds[1] = -58;
                                        bounds[2] = -8;
                                        bounds[3] = 0;
                                    } else if (sprite.sequenceId == 101
                                            || sprite.sequenceId == 100) {
                                        bounds[0] = -14;
                                        bounds[1] = -28;
                                        bounds[2] = 14;
                                        bounds[3] = 0;
                                    } else {
                                        bounds[0] = -9;
                                        bounds[1] = -58;
                                        bounds[2] = 9;
                                        bounds[3] = 0;
                                    }
                                    break;
                                default:
                                    bounds[0] = -9;
                                    bounds[1] = -58;
                                    bounds[2] = 9;
                                    bounds[3] = 0;
                                    break;
                            }
                            // Every branch of the action switch ends here, so these boxes never
                            // reach the frame read.
                            break outer;
                        case 0x20000:
                            bounds[0] = -9;
                            bounds[2] = 9;
                            bounds[1] = -58;
                            bounds[3] = 0;
                            break outer;
                        case 0x40000:
                            if (sprite.sequenceId == 137
                                    || sprite.sequenceId == 138) {
                                bounds[0] = -16;
                                bounds[1] = -34;
                                bounds[2] = 16;
                                bounds[3] = 0;
                            } else {
                                bounds[0] = -18;
                                bounds[1] = -42;
                                bounds[2] = 18;
                                bounds[3] = 0;
                            }
                            break outer;
                        case 0x50000:
                            // This state takes its box straight from the current frame, with mode
                            // 0.
                            break frameBox;
                        case 0x60000:
                            bounds[0] = -9;
                            bounds[1] = 0;
                            bounds[2] = 9;
                            bounds[3] = 58;
                            // For sequences 151/152 the frame is read first, then all four edges
                            // are replaced by an 18-wide, 58-deep box centred on getCenterX.
                            if (sprite.sequenceId == 151
                                    || sprite.sequenceId == 152) {
                                int seq = sprite.sequenceId;
                                int frame = sprite.frameIndex;
                                readFrameBox(getFrameSet(), bounds, seq, frame, -1, 0);
                                bounds[0] = getCenterX() - 9;
                                bounds[2] = getCenterX() + 9;
                                bounds[1] = 0;
                                bounds[3] = 58;
                            }
                            break;
                        case 0x70000:
                            switch (action) {
                                case 703:
                                case 707:
                                    bounds[0] = -9;
                                    bounds[1] = -58;
                                    bounds[2] = 9;
                                    bounds[3] = 0;
                                    break;
                                default: {
                                    Level frameSet = getFrameSet();
                                    if (frameSet != null) {
                                        readFrameBox(frameSet, bounds, sprite.sequenceId, sprite.frameIndex, -1, 0);
                                    }
                                    break;
                                }
                            }
                            break outer;
                        case 0xB0000:
                            bounds[0] = -24;
                            bounds[1] = -58;
                            bounds[2] = 0;
                            bounds[3] = 0;
                            if (action == 0x3eb) {
                                bounds[0] = -44;
                                bounds[1] = -58;
                                bounds[2] = -20;
                                bounds[3] = 0;
                            }
                            break outer;
                        case 0xD0000:
                            bounds[0] = -110;
                            bounds[1] = -80;
                            bounds[2] = 62;
                            bounds[3] = -16;
                            break outer;
                        default:
                            bounds[0] = -9;
                            bounds[1] = -58;
                            bounds[2] = 9;
                            bounds[3] = 0;
                            break;
                    }
                    // Cases of the inner switch that use a plain break (0x60000 and default) end
                    // up here and skip the frame read.
                    break outer;
                }
                // Reached only through "break frameBox".
                int seq = sprite.sequenceId;
                int frame = sprite.frameIndex;
                readFrameBox(getFrameSet(), bounds, seq, frame, 0, 0);
                break;
            }
            case 1:
                // A frame cell value of 0 gives an empty box at the position; any other value
                // drops to the frame fallback.
                if (getFrameSet().cellValue(getFrameSet().cellIndex(sprite.sequenceId, sprite.frameIndex)) == 0) {
                    bounds[0] = 0;
                    bounds[1] = 0;
                    bounds[2] = 0;
                    bounds[3] = 0;
                    break;
                }
                found = false;
                break;
            case 2:
            case 3:
            case 4:
            case 10:
            case 57:
            case 76:
                bounds[0] = 0;
                bounds[1] = 0;
                // attrs[6] and attrs[7] act as width and height measured from the position.
                bounds[2] = attrs[6];
                bounds[3] = attrs[7];
                break;
            case 8:
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = 1;
                bounds[3] = 1;
                break;
            case 9:
                bounds[0] = -10;
                bounds[1] = -10;
                bounds[2] = 10;
                bounds[3] = 10;
                break;
            case 11:
                // attrs[6] equal to 4 selects a fixed box; every other value falls through to the
                // standard 18 by 58 box.
                if (attrs[6] == 4) {
                    bounds[0] = 18;
                    bounds[1] = -36;
                    bounds[2] = -4;
                    bounds[3] = 0;
                    break;
                }
                // falls through
            case 36:
            case 37:
            case 55:
                bounds[0] = -9;
                bounds[1] = -58;
                bounds[2] = 9;
                bounds[3] = 0;
                // For kind 11, bit 32 of the second flag word lowers the top edge from -58 to -42,
                // giving a shorter box.
                if (kind == 11 && (hasFlag2(32))) {
                    bounds[1] = -42;
                }
                break;
            case 12: {
                // With bit 8 of attrs[13] clear, attrs[6..9] are offset x, offset y, width and
                // height; for example 4, -30, 20, 30 gives [4, -30, 24, 0].
                if ((attrs[13] & 8) == 0) {
                    bounds[0] = attrs[6];
                    bounds[1] = attrs[7];
                    bounds[2] = attrs[6] + attrs[8];
                    bounds[3] = attrs[7] + attrs[9];
                    if (children[1] != null && children[1] != player) {
                        Actor linked = children[1];
                        // The box moves by the linked actor's shift from its own attrs[1],
                        // attrs[2] point, so the box follows that actor; the player is never used
                        // as the link.
                        int offsetX = linked.posX2 - linked.attrs[1];
                        int offsetY = linked.posY2 - linked.attrs[2];
                        bounds[0] += offsetX;
                        bounds[1] += offsetY;
                        bounds[2] += offsetX;
                        bounds[3] += offsetY;
                    }
                    break;
                }
                Level frameSet = getFrameSet();
                if (frameSet != null) {
                    int seq = sprite.sequenceId;
                    int frame = sprite.frameIndex;
                    readFrameBox(frameSet, bounds, seq, frame, -1, 0);
                }
                break;
            }
            case 14:
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = vars[5] - posX2;
                bounds[3] = vars[6] - posY2;
                initPool(bounds);
                break;
            case 17:
                bounds[0] = attrs[6];
                bounds[1] = attrs[7];
                bounds[2] = attrs[8];
                bounds[3] = attrs[9];
                break;
            case 26:
                bounds[0] = -14;
                bounds[1] = -40;
                bounds[2] = 30;
                bounds[3] = 0;
                break;
            case 30:
            case 31: {
                Level frameSet = getFrameSet();
                if (frameSet != null) {
                    int seq = sprite.sequenceId;
                    int frame = sprite.frameIndex;
                    readFrameBox(frameSet, bounds, seq, frame, -1, 0);
                    if (kind == 31) {
                        // Kind 31 trims 100 pixels from each side of the frame box.
                        bounds[2] -= 100;
                        bounds[0] += 100;
                    }
                }
                break;
            }
            case 38:
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = vars[0] - posX2;
                bounds[3] = vars[1] - posY2;
                initPool(bounds);
                break;
            case 45:
                bounds[0] = -15;
                bounds[1] = -40;
                bounds[2] = 15;
                bounds[3] = -20;
                break;
            case 47:
                bounds[0] = -1;
                bounds[1] = -1;
                bounds[2] = 1;
                bounds[3] = 1;
                break;
            case 56:
                bounds[0] = -16;
                bounds[1] = -68;
                bounds[2] = 16;
                bounds[3] = 5;
                break;
            case 59:
                bounds[0] = -15;
                bounds[1] = -30;
                bounds[2] = 15;
                bounds[3] = 0;
                switch (action) {
                    case 0x3e9:
                    case 0x3ea:
                        bounds[0] = -30;
                        break;
                    default:
                        break;
                }
                break;
            case 61: {
                Level frameSet = getFrameSet();
                if (frameSet != null) {
                    int seq = sprite.sequenceId;
                    int frame = sprite.frameIndex;
                    if (vars[0] == 2) {
                        readFrameBox(frameSet, bounds, seq, frame, -1, 0);
                    } else {
                        readFrameBox(frameSet, bounds, seq, frame, 0, 0);
                    }
                }
                break;
            }
            case 64:
                if (attrs[3] != 3) {
                    bounds[0] = -9;
                    bounds[1] = -46;
                    bounds[2] = 9;
                    bounds[3] = 2;
                    break;
                }
                found = false;
                break;
            case 66:
                // The box from transformBounds is used as already placed in the world, so the
                // position is taken off here to cancel the shift applied after the switch.
                bounds = transformBounds(bounds);
                bounds[0] -= posX2;
                bounds[1] -= posY2;
                bounds[2] -= posX2;
                bounds[3] -= posY2;
                break;
            case 68:
                bounds[0] = -1;
                bounds[1] = -1;
                bounds[2] = 1;
                bounds[3] = 1;
                break;
            case 70:
                bounds[0] = -20;
                bounds[1] = -20;
                bounds[2] = 20;
                bounds[3] = 20;
                break;
            case 71:
                if (sprite.sequenceId != 9) {
                    bounds[0] = -28;
                    bounds[1] = -74;
                    bounds[2] = 28;
                    bounds[3] = 4;
                    break;
                }
                found = false;
                break;
            case 72:
                bounds[0] = -35;
                bounds[1] = -70;
                bounds[2] = 35;
                bounds[3] = 0;
                break;
            case 75:
                bounds[0] = -55;
                bounds[1] = -18;
                bounds[2] = 55;
                bounds[3] = 0;
                break;
            case 78:
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = vars[3];
                bounds[3] = vars[4];
                break;
            case 80:
            case 87: {
                Level frameSet = getFrameSet();
                if (frameSet != null) {
                    int seq = sprite.sequenceId;
                    int frame = sprite.frameIndex;
                    if (getFrameSet().cellValue(getFrameSet().cellIndex(sprite.sequenceId, sprite.frameIndex)) == 0) {
                        readFrameBox(frameSet, bounds, seq, frame, -1, 0);
                    }
                }
                // Moves the left edge in by 7 and the right edge in by 14.
                bounds[0] += 7;
                bounds[2] -= 14;
                break;
            }
            case 81: {
                Level frameSet = getFrameSet();
                if (frameSet != null) {
                    int seq = sprite.sequenceId;
                    int frame = sprite.frameIndex;
                    readFrameBox(frameSet, bounds, seq, frame, -1, 0);
                }
                // Grows the frame box 10 pixels up and down and 50 pixels to the left.
                bounds[1] -= 10;
                bounds[3] += 10;
                bounds[0] -= 50;
                break;
            }
            case 85:
                bounds[0] = -7;
                bounds[1] = -54;
                bounds[2] = 7;
                bounds[3] = 0;
                break;
            default:
                found = false;
                break;
        }

        if (found) {
            // Flag 1 mirrors the box around the origin, swapping edges: [-24, -58, -8, 0] becomes
            // [8, -58, 24, 0]. Kinds 10, 14 and 38 are never mirrored this way; flag 2 mirrors
            // vertically in the same way.
            if (kind != 10 && kind != 14 && kind != 38 && hasFlag(1)) {
                int m = bounds[0];
                bounds[0] = -bounds[2];
                bounds[2] = -m;
            }
            if (hasFlag(2)) {
                int m = bounds[1];
                bounds[1] = -bounds[3];
                bounds[3] = -m;
            }
        } else {
            // Fallback: the box comes from the sprite frame, passing the low three bits of flags3
            // rather than the flips above.
            boolean hasFrame;
            if (sprite != null && getFrameSet() != null) {
                if (bounds == null) {
                    bounds = new int[4];
                }
                Level frameSet = getFrameSet();
                int seq = sprite.sequenceId;
                int frame = sprite.frameIndex;
                // A cell value of zero or less reads with mode -1 and a positive one with mode 0,
                // the same choice kinds 80/87 and 61 make.
                if (frameSet.cellValue(frameSet.cellIndex(seq, frame)) <= 0) {
                    readFrameBox(frameSet, bounds, seq, frame, -1, flags3 & 7);
                } else {
                    readFrameBox(frameSet, bounds, seq, frame, 0, flags3 & 7);
                }
                hasFrame = true;
            } else {
                hasFrame = false;
            }
            if (!hasFrame) {
                // Kind 49 with no frame but a valid item id uses that item's extents and returns
                // Item.boundsBuf, which gets no position shift.
                if (kind == 49 && vars[0] != -1) {
                    Item item = Item.fromId(vars[0]);
                    bounds[0] = item.left;
                    bounds[2] = item.right;
                    bounds[1] = item.top;
                    bounds[3] = item.bottom;
                    initPool(Item.boundsBuf);
                    return Item.boundsBuf;
                }
                // With no frame, and no item for kind 49, there is no box and null is returned.
                return null;
            }
        }
        // Shifts the local box to world space: [-9, -58, 9, 0] at position (100, 200) becomes [91,
        // 142, 109, 200].
        bounds[0] += posX2;
        bounds[1] += posY2;
        bounds[2] += posX2;
        bounds[3] += posY2;
        initPool(bounds);
        return bounds;
    }

    /**
     * Checks whether the 20-pixel tile just beyond the stored box, on the side given by direction
     * and facing, is tile type 26. It needs bounds filled by computeBounds beforehand.
     */
    private boolean isOnTarget() {
        int n;
        // The row sits 10 pixels inside the top edge plus one: a top of 100 gives (90 / 20) + 1 =
        // 5; going up it uses the bottom edge plus 10, minus one.
        if (direction >= 0)
            n = (bounds[1] - 10) / 20 + 1;
        else
            n = (bounds[3] + 10) / 20 - 1;
        // The column sits 10 pixels outside the left edge when facing right and 10 pixels outside
        // the right edge otherwise.
        int m = (isFacingRight()) ?
                (bounds[0] - 10) / 20 :
                (bounds[2] + 10) / 20;
        // A tile value below 18 does not count as the target, so the probe moves one more row the
        // same way before the final test.
        if (Game.tileAt(m, n) < 18) {
            n += (direction >= 0) ? 1 : -1;
        }
        return Game.tileAt(m, n) == 26;
    }

    private void resetCounter() {
        vars[31] = 0;
    }

    /**
     * The children slot comes from the packed byte 3 of this kind, so different kinds keep this
     * link in different slots.
     */
    private Actor getLeftNeighbor() {
        int n = 0 + getPackedByte(kind, 3);
        return children[n];
    }

    private Actor findPlayerActor() {
        // Same scheme as getLeftNeighbor, using packed byte 5.
        int n = 0 + getPackedByte(kind, 5);
        return children[n];
    }

    /**
     * Reads an x, y pair from vars, starting at the slot getDistance gives for this kind, into the
     * shared scratchPoint array.
     */
    private int[] getPosition() {
        int[] pos = scratchPoint;
        int n = 0 + getDistance(kind, 10);
        pos[0] = vars[n];
        pos[1] = vars[n + 1];
        return pos;
    }

    /**
     * Plays back one effectTable row on anchor. Columns 0 and 1 are the target, column 2 is an id
     * mapped to an animation, column 3 is the start frame and bit 0 of column 4 picks the flag
     * call. It then moves the cursor on.
     */
    private static void runScript() {
        anchor.setTarget(effectTable[mapHeight][0], effectTable[mapHeight][1]);
        int m = effectTable[mapHeight][2];
        int anim = -1;

        // idTable is scanned as eight key/animation pairs; the first key equal to column 2 wins.
        for (int i = 0; i < 16; i += 2) {
            if (m == idTable[i]) {
                anim = idTable[i + 1];
                // Animation 0 is swapped for a damaged variant: with param3 100, hp 40 gives 13
                // (below half), and hp 20 gives 14, because the quarter test runs second and
                // overrides.
                if (anim == 0
                        && anchor != null) {
                    if (anchor.getHp() < anchor.getParam3() >> 1)
                        anim = 13;
                    if (anchor.getHp() < anchor.getParam3() >> 2)
                        anim = 14;
                }

                break;
            }

        }

        // With no matching key, animation 0 is set and the row's frame column is ignored.
        if (anim != -1) {
            anchor.setAnim(anim);
            anchor.sprite.setFrame(effectTable[mapHeight][3]);
        } else
            anchor.setAnim(0);

        if ((effectTable[mapHeight][4] & 1) != 0)
            anchor.addFlag(1);
        else
            anchor.addFlags(1);

        mapHeight++;
        if (mapHeight >= 100)
            mapHeight = 0;
    }

    /**
     * Offsets are given in the actor's own frame: dx is negated when facing right and dy when flag
     * 2 is set, then passed to setPosition2.
     */
    private void moveBy2(int dx, int dy) {
        dx = isFacingRight() ? -dx : dx;
        dy = hasFlag(2) ? -dy : dy;

        setPosition2(dx, dy);
    }

    // Collects the 20-pixel grid cells crossed by a line; element 0 holds the count,
    // each cell is packed as (column << 16) + row.
    private static int[] traceLine(int xo, int yo, int xf, int yf) {
        sinTable[0] = 0;
        // For steep lines the axes are swapped so the loop always walks the longer axis; cells are
        // written with the axes swapped back, so packing stays (column << 16) + row.
        boolean steep = Math.abs(yf - yo) > Math.abs(xf - xo);
        if (steep) {
            int swap = xo;
            xo = yo;
            yo = swap;
            swap = xf;
            xf = yf;
            yf = swap;
        }
        boolean reverse;
        // The walk always goes from the smaller to the larger x; reverse remembers the swap so the
        // list can be flipped back to run from the caller's start point.
        if (xo > xf) {
            int swap = xo;
            xo = xf;
            xf = swap;
            swap = yo;
            yo = yf;
            yf = swap;
            reverse = true;
        } else
            reverse = false;
        // Example: (5, 5) to (45, 5) gives cells (0,0), (1,0) and (2,0), so slot 0 ends at 3; a
        // zero-length major axis stores only the start cell.
        int deltaX = xf - xo;
        int deltaY = Math.abs(yf - yo);
        int buffOfs = 1;
        if (steep) {
            //Y is longest
            sinTable[buffOfs] = ((yo / 20) << 16) + (xo / 20);
        } else
            sinTable[buffOfs] = ((xo / 20) << 16) + (yo / 20);
        sinTable[0] = 1;
        if (deltaX != 0) {
            // The first step reaches the next multiple of 20 on the major axis, after which curX
            // moves one whole cell at a time.
            int toNext = 20 - xo % 20;
            int curX = xo + toNext;
            // The error term, scaled by deltaX, finds the minor coordinate where the line crosses
            // that first grid line; step rounds the offset up when it is not exact.
            int error = deltaX / 2 - toNext * deltaY;
            int step = Math.abs(error / deltaX);
            if (error % deltaX != 0 && deltaY != 0) {
                step++;
            }
            int baseY = yo + (yo >= yf ? -step : step);
            error = error % deltaX;
            int lastCellY = baseY / 20;
            int curY = baseY;
            while (curX <= xf) {
                if (steep) {
                    sinTable[++buffOfs] = ((curY / 20) << 16) + (curX / 20);
                } else {
                    sinTable[++buffOfs] = ((curX / 20) << 16) + (curY / 20);
                }
                sinTable[0] = buffOfs;
                error -= deltaY * 20;
                int offset = Math.abs((error - (deltaX - 1)) / deltaX);
                if (yo >= yf) {
                    offset = -offset;
                }
                curY = baseY + offset;
                // A second cell is added only when the minor coordinate enters a new row that is
                // still inside the segment's range.
                if (curY / 20 != lastCellY &&
                        curY >= Math.min(yo, yf) && curY <= Math.max(yo, yf)) {
                    boolean skip;
                    // A crossing that lands exactly on a row boundary (remainder 0 going up, 19
                    // going down) is not added as a separate cell.
                    if (yo < yf) {
                        skip = curY % 20 == 0;
                    } else {
                        skip = Math.abs(curY % 20) == 19;
                    }
                    if (!skip) {
                        if (steep) {
                            sinTable[++buffOfs] = ((curY / 20) << 16) + (curX / 20);
                        } else {
                            sinTable[++buffOfs] = ((curX / 20) << 16) + (curY / 20);
                        }
                        sinTable[0] = buffOfs;
                    }
                    lastCellY = curY / 20;
                }
                curX += 20;
            }
            // Reverses slots 1 to count in place by swapping slot i with slot count + 1 - i.
            if (reverse) {
                int swap = sinTable[0];
                int pos = sinTable[0];
                for (int i = 1; i < (pos / 2) + 1; i++) {
                    int j = sinTable[i];
                    sinTable[i] = sinTable[swap + 1 - i];
                    sinTable[swap + 1 - i] = j;
                }
            }
        }
        return sinTable;
    }

    /**
     * Sets the anchor x to i plus this actor's offset from j: posX2 100, j 40 and i 10 give
     * setAnchorX(70).
     */
    private void shiftX(int i, int j) {
        setAnchorX(i + (posX2 - j));
    }

    /**
     * Folds an axis value into a canonical range using the Game range constants, converts it to a
     * count of strides rounded to the nearest, and adds m.
     */
    private static int clampAxis(int n, int m, int stride) {
        boolean mirrored;
        boolean folded;
        int pos;

        // A negative value is wrapped up by one full span first.
        if (n < 0)
            n += Game.rangeSpan;
        // Values past centerValue are mirrored, and the sign is restored on the result below.
        mirrored = n > Game.centerValue;
        if (mirrored)
            n = Game.rangeSpan - n;
        folded = n > Game.halfLimit;
        if (folded)
            n = Game.centerValue - n;
        // Adds half a stride toward the value's sign before the truncating division, so 35 with
        // stride 20 gives 2 and -35 gives -2.
        if (n > 0)
            pos = (n + (stride >> 1)) / stride;
        else
            pos = (n + (-stride >> 1)) / stride;
        if (mirrored)
            pos = -pos;
        pos += m;
        return pos;
    }
}
