/*
 * Game entities are kept here: each Actor has a position in fixed point with 8 fractional bits, a
 * matching integer map position, an animation sprite, flag words, parameter arrays and linked
 * sub-objects. drawFrameEx sets up an actor from a parameter array, either for a new actor or for
 * one reused from the per-type pools in createPooled. Static fields hold state shared by all
 * actors: the player reference, the pools, bullet bounds, and modifiers that scale how far each
 * sprite's animation advances in applyVolume. followPath moves an actor along waypoint nodes
 * chained through gameParams[6]. readFrameBox builds a collision box from animation tables,
 * applying flips and rotation.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.gfx.ActorCell;
import app.obrora.gfx.BackBuffer;

final class Actor implements Drawable2, StateMachineTable {

    private static int sharedCounter;
    static Actor player;
    private static boolean globalFlag;
    private static int baseCount = 7;
    /**
     * nextId and animPhase both grow by one per createPooled call; animPhase restarts from nextId
     * whenever nextId is 0 or animPhase has passed 1024, and it feeds the generated index -1000 -
     * animPhase.
     */
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Pool slot 0 serves type 32 and slot n serves type -n, so pooled types must be 32 or -14..0.
     * Each pool is allocated on first use, with 64 entries for type 32 and 16 for the rest.
     */
    private static Actor[][] actorPool = new Actor[15][];

    private static int[] scratchRect2 = new int[4];

    private static int fixedOne = 2048;

    /**
     * These six bullet bounds and flags are always written together by setBulletParams.
     */
    private static int bulletMinY;
    private static int bulletMaxY;
    private static int bulletMinX;
    private static int bulletMaxX;
    private static boolean bulletDirFlip;
    private static boolean bulletVertical;
    /**
     * For the player only, updateVolume uses this as the animation scale for one call and then
     * resets it to 256, which is 1.0 with 8 fractional bits.
     */
    private static int maxHealth;
    /**
     * In applyVolume, flagAlarm forces a scale of 128 for every actor, and dimmed forces 56 for
     * every actor except the player.
     */
    private static boolean dimmed;
    private static boolean flagAlarm;
    private static Actor target2;

    /* Fixed point: 8 */
    private int posX;
    /* Fixed point: 8 */
    private int posY;

    Actor target;

    SoundEngine sprite;

    int prevX;
    int prevY;

    /**
     * Allocated in drawFrameEx only when init is true and the column-16 offset for kind is
     * positive; otherwise it keeps its previous value or stays null.
     */
    int[] gameParams2;

    int[] bounds;

    int actorFlags;

    int action;

    public int stateTimer;

    int index;

    int posX2;
    int posY2;

    int nextAction;

    int subState;

    int state3;

    /* Index inside stateNext */
    int kind;

    int[] gameParams = null;

    /**
     * Slot positions come from getPackedByte(kind, n); the array is sized by getPackedByte(kind,
     * 16) and exists only when that value is positive.
     */
    Actor[] subObjects = null;

    /*
     * Advances along the chain of path nodes linked through gameParams[6].
     */
    private boolean followPath(boolean snap) {
        // The method returns true when there is no usable waypoint or the chain ends after the
        // reached node. It returns false while still moving, after halting at a stop node, or when
        // a kind-46 jump is refused.
        boolean result = true;
        Actor node = getWaypoint();
        if (node != null && !node.hasFlag(32)) {
            // A node with action 4 jumps to its linked node. Kind 46 teleports and resets its
            // action, and kind 6 with state flag 4 teleports and sets state bit 30 (1 << 30). Any
            // other kind just retargets to the linked node and stores it in its path slot.
            if (node.action == 4) {
                if (kind == 46) {
                    if (hasStateFlag(1) && action != 1) {
                        return false;
                    }
                    Actor next = findById(node.gameParams[6], false);
                    setFixedPosition(next.posX, next.posY);
                    setAction(0);
                } else if (kind == 6 && hasStateFlag(4)) {
                    Actor next = findById(node.gameParams[6], false);
                    setFixedPosition(next.posX, next.posY);
                    addStateFlag(1073741824);
                } else {
                    node = findById(node.gameParams[6], false);
                    subObjects[getPackedByte(kind, 5) + 0] = node;
                }
            }
            if (node != null && !node.hasFlag(32)) {
                if (node.action != 1 && node.action != 2) {
                    // Node parameters 8 and 9 are turned into fixed-point speeds divided by 15.
                    // The step then grows linearly with stateTimer: params 30 and 1 give 512 and
                    // 17, so stateTimer 10 yields 17*10+512 = 682.
                    int stepX = (node.gameParams[8] << 8) / 15;
                    int stepY = (node.gameParams[9] << 8) / 15;
                    int nodeX = node.posX;
                    int nodeY = node.posY;
                    int step = stepY * stateTimer + stepX;
                    // The arrival tolerance is about 5/8 of the step plus one. For a step of 512
                    // that is 256+64+1 = 321.
                    if (moveTowards(nodeX, nodeY, step, (Math.abs(step) >> 1) + (Math.abs(step) >> 3) + 1, snap, true, posX, posY)) {
                        // A nonzero gameParams[7], or the two jumping kinds, makes this a stop
                        // node. The actor snaps its map position there, marks the node with action
                        // 2, halts and reports false.
                        if (node.gameParams[7] != 0 || kind == 46 || kind == 6 && hasStateFlag(4)) {
                            if (hasModeFlag(4)) {
                                // prevX survives setTarget here. If the player holds this actor in
                                // its subObjects slot 3 and is not busy or in action 6, the
                                // player's Y shifts by the gap between this actor's bounds[1] and
                                // the player's bounds[3], plus one.
                                int savedPrevX = this.prevX;
                                setTarget(node.posX2, node.posY2);
                                this.prevX = savedPrevX;
                                if (player.subObjects[getPackedByte(player.kind, 3) + 0] == this && !isBusyAction(player.action) && player.action != 6) {
                                    player.moveToY(player.posY2 - player.bounds[3] + bounds[1] + 1);
                                }
                            } else {
                                setTarget(node.posX2, node.posY2);
                            }
                            node.setAction(2);
                            halt();
                            return false;
                        }
                        // The actor moves on to the next node in the chain. A missing or flag-32
                        // successor ends the path with true.
                        Actor next = findById(node.gameParams[6], false);
                        subObjects[getPackedByte(kind, 5) + 0] = next;
                        if (next == null || next.hasFlag(32)) {
                            return result;
                        }
                    }
                    result = false;
                } else {
                    // Nodes already in action 1 or 2 are not moved toward.
                    result = false;
                }
            }
        }
        return result;
    }

    private static boolean checkPath(int[] rect) {
        // A rectangle with rect[1] equal to rect[3] never blocks. The player must exist and have a
        // negative velY2.
        if (rect[1] == rect[3] || player == null || player.velY2 >= 0) {
            return false;
        }
        // The player must overlap the rectangle, lie horizontally inside it (or have no horizontal
        // speed), and have a previous Y past rect[3]. It is then placed at rect[3] + 1 and its
        // vertical speed is zeroed.
        if (Actor.intersects(player.bounds, rect)
                && (player.bounds[0] >= rect[0] && player.bounds[2] <= rect[2] || player.velX == 0)
                && player.prevY > rect[3]) {
            player.scrollTo(rect[3] + 1, player.bounds[1]);
            player.velY2 = 0;
            return true;
        }
        return false;
    }

    private boolean processEvent(int[] param) {
        // Only param[0] == 1 triggers any work; the result is that same test. The second and third
        // entries give the position used for retargeting or for the spawned effect.
        boolean dead = param[0] == 1;
        int nodeId = param[1];
        int charId = param[2];
        if (dead) {
            addFlags(0x4000);
            switch (gameParams2[4]) {
            case 2:
                // Case 2 spawns 13 and then runs the case -8 checks as well.
                spawn(13, true);
                // falls through
            case -8:
                if (gameParams2[7] == 2) {
                    stopTracking();
                    Game.setRange(12, 6, false);
                    addFlag(0x2000);
                    return dead;
                } else if (gameParams2[7] == 5) {
                    setTarget(nodeId, charId);
                    spawnSparks();
                    return dead;
                }
                break;
            }
            // When no early return happens, a type -4 pooled actor using sprite set 10 is placed
            // at (nodeId, charId), notified, and given nextAction 401.
            Actor obj = createPooled(-4, nodeId, charId, 0, 0, Game.sprites[10]);
            obj.sendNotify(0, 0, 0);
            obj.nextAction = 0x191/* 401 */;
        }
        return dead;
    }

    /**
     * Looks up the zone containing this actor's distance to Game.currentLevel.
     *
     * @param triggers Triples of (zone id, range start, range end).
     * @return The id of the first matching zone, or -1 if none matches.
     */
    private int findZoneId(int[] triggers) {
        int mapY = distanceTo(Game.currentLevel);
        int trigCount = triggers.length / 3;

        for (int i = 0; i < trigCount; ++i) {
            // Ranges are half-open. With triggers {5,0,100, 7,100,200} a distance of 100 returns
            // 7. Any trailing entries that do not form a full triple are ignored.
            if (mapY >= triggers[i * 3 + 1] && mapY < triggers[i * 3 + 2]) {
                return triggers[i * 3];
            }
        }
        return -1;
    }

    private static boolean isHighTier(int act, int state) {
        return Actor.getRank(act, state) >= 0xc/*12*/;
    }

    public static int fixedToInt(int i) {
        // The arithmetic shift rounds toward negative infinity: 640 gives 2 and -1 gives -1.
        return i >> 8;
    }

    private int findBestLane(int i) {
        if (target2 != null) {
            int j = Integer.MAX_VALUE;
            // Only candidates within one of i and inside 59..64 are tried. For i = 60 these are
            // 59, 60 and 61.
            for (int k = Math.max(59, i - 1); k <= Math.min(64, i + 1); ++k) {
                int[] rect = player.scaleRect(scratchRect2, k + 52 - 65, 0, 0);
                int j2 = rect[0] + rect[2] >> 1;
                int top = rect[1];
                // Each candidate is scored by the distance from the centre of the player's rect
                // scaled for that lane to target2's centre. It is compared with (65-k)*42,
                // mirrored from centerValue when facing right, so k = 61 expects 168.
                int l2 = Actor.computeDistance(j2, rect[3] + top >> 1, getCenterX(target2), getCenterY(target2));
                int scale = Game.scaleFactor;
                int i3 = (65 - k) * 42;
                if (isFacingRight()) {
                    i3 = Game.centerValue - i3;
                    if (l2 > Game.lowerBound) {
                        l2 = Game.centerValue;
                    }
                } else if (l2 > Game.centerValue) {
                    l2 = 0;
                }
                // The strict comparison keeps the earliest lane on ties. With no target2, i comes
                // back unchanged.
                if (Math.abs(l2 - i3) < j) {
                    j = Math.abs(l2 - i3);
                    i = k;
                }
            }
        }
        return i;
    }

    private static int clamp(int value, int min, int max) {
        // Values below min return min, above max return max, otherwise the value itself, so
        // clamp(5, 0, 3) is 3. If min exceeds max, any value at least min returns max.
        if (value >= min) {
            if (value > max) {
                min = max;
            } else {
                min = value;
            }
        }
        return min;
    }

    private static int distanceFrame(Actor actor, int x, int y) {
        int distance = computeDistance(actor.posX2, actor.posY2, x, y);
        int scale = Game.scaleFactor;
        int frame;
        // Distance bands map to frames 222 to 226: up to 147, 213, 298 and 361, then beyond. A
        // distance of 250 picks 224.
        if (distance <= 147) {
            frame = 222;
        } else {
            int scale2 = Game.scaleFactor;
            if (distance <= 213) {
                frame = 223;
            } else {
                int scale3 = Game.scaleFactor;
                if (distance <= 298) {
                    frame = 224;
                } else {
                    int scale4 = Game.scaleFactor;
                    frame = distance <= 361 ? 225 : 226;
                }
            }
        }
        return frame;
    }

    /*
     * Draws a frame on a new image filled with magenta.
     */
    private static BackBuffer buildFrameImage(Level animData, int animOffset, int frameSelector) {
        int frameIndex = animData.frameIndexOf(0, animOffset);
        int frameW = animData.widthOf(frameIndex);
        int frameH = animData.heightOf(frameIndex);
        BackBuffer buffer = BackBuffer.createEmpty(frameW, frameH);
        ActorCell canvas = buffer.getCanvas();
        // This fill is the same colour that replaceMagenta later clears.
        canvas.setColor(-65281);
        canvas.fillRect(0, 0, frameW, frameH);
        int[] frameBox = new int[4];
        animData.copyBox(frameBox, 0, animOffset, 0);
        // Drawing at the negated box origin puts the frame's top-left corner at pixel (0,0) of the
        // buffer.
        animData.drawFrame(canvas, 0, animOffset, -frameBox[0], -frameBox[1], 0);
        return buffer;
    }

    private static Actor createPooled(int i, int j, int k, int state, int flags, Level animData) {
        // With nextId 5 and animPhase 1025, animPhase restarts at 5 and the new index is -1005.
        if (nextId == 0 || animPhase > 1024) {
            animPhase = nextId;
        }
        int tempIndex = -1000 - animPhase;
        /* Type 32 uses the first pool, other types the pool at their negated value */
        boolean group = i == 0x20/*32*/ ? true : false;
        int pIndex = group ? 0 : -i;

        /* If null create a pool of objects */
        if (actorPool[pIndex] == null) {
            if (group) {
                actorPool[pIndex] = new Actor[0x40/*64*/];
            } else {
                actorPool[pIndex] = new Actor[0x10/*16*/];
            }
        }
        /* Max objects that can be found in the pool that will be searched. */
        int tempMaxObj = group ? 0x40/*64*/ : 0x10/*16*/;
        /* Objects of this category found */
        int tempObj = 0;
        /* The object that will be returned */
        Actor tempActor = null;

        /*
         * Reuse the first pooled object flagged 0x1000, counting the filled slots up to it.
         */
        for (int idx = 0; idx < tempMaxObj; idx++) {
            if (actorPool[pIndex][idx] != null) {
                ++tempObj;
                if (actorPool[pIndex][idx].hasFlag(0x1000/*4096*/)) {
                    tempActor = actorPool[pIndex][idx];
                    break;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        // New actors go into the slot numbered by the count of filled slots. This assumes the
        // filled slots run contiguously from 0. When the pool is full and none is reusable, the
        // fresh actor is returned without being pooled.
        if (tempActor == null) {
            if (tempObj < tempMaxObj) {
                tempActor = createActorWith(i, new int[] {tempIndex, j, k, state, 0x6000, flags}, animData);
                actorPool[pIndex][tempObj] = tempActor;
            } else {
                tempActor = createActorWith(i, new int[] {tempIndex, j, k, state, 0x6000, flags}, animData);
            }
        } else {
            // Because init is false, a reused actor keeps its existing sprite, subObjects and
            // gameParams2 arrays. Its gameParams array is rewritten in place before
            // re-initialisation.
            clampSpeed(tempActor);
            /* Set all the parameters again so they are the same as a newly-created actor. */
            int[] gParam = tempActor.gameParams;
            gParam[0] = tempIndex;
            gParam[1] = j;
            gParam[2] = k;
            gParam[3] = state;
            gParam[4] = 0x6000;
            gParam[5] = flags;
            tempActor.drawFrameEx(i, gParam, animData, false);
            applyRecoil(tempActor, 1);
        }

        ++nextId;
        ++animPhase;
        return tempActor;
    }

    /**
     * Spawns a smoke actor at (mapX, mapY) that moves towards src.
     */
    private static Actor cloneActor(Actor src, int mapX, int mapY, int zoom) {
        Game.playSound(0x29/* 41 */);
        Actor spark = createPooled(-12, mapX, mapY, 0x19, 0, Game.sprites[9]);
        spark.gameParams2[4] = -12;
        spark.gameParams2[5] = 0xc8;
        spark.setAction(0);

        // depth is zero when zoom is 100, and the guards below then give no movement. With zoom
        // 120, depth is 5120 and a drift of 10 yields (10*5120<<8)/5120 = 2560, which is 10 pixels
        // in fixed point.
        int depth = (zoom << 8) - 25600;
        int cX = Actor.projectX(src.posX2, zoom) - mapX;
        int cY = Actor.projectY(src.posY2, zoom) - mapY;
        // Random jitter of up to 8 in each axis keeps repeated sparks from overlapping.
        int driftX = cX + Game.randomRange(-8, 8);
        int driftY = cY + Game.randomRange(-8, 8);

        int moveX = depth != 0 ? (driftX * 5120 << 8) / depth : 0;
        int moveY = depth != 0 ? (driftY * 5120 << 8) / depth : 0;
        // The stored 5120 and 25600 match the constants used in the movement formula above.
        spark.storeMoveY(0x1400/*5120*/);
        spark.setPosition2(moveX, moveY);
        spark.storeFlag(0x6400/*25600*/);
        spark.nextAction = 0xc8/*200*/;
        return spark;
    }

    private void attach(int type, Actor obj) {
        // The slot comes from the packed-byte column type + 6, so type picks which link of this
        // kind is set.
        int i2 = getPackedByte(kind, type + 6) + 0;
        subObjects[i2] = obj;
    }

    private void drawFrame(int type, int[] gpars, Level ldata) {
        // Always runs as a first initialisation, which allocates new arrays and a new sprite.
        drawFrameEx(type, gpars, ldata, true);
    }

    private void drawFrameEx(int type, int gpars[], Level ldata, boolean init) {
        kind = type;
        index = gpars[0];

        posX2 = gpars[1];
        prevX = posX2;
        posY2 = gpars[2];
        prevY = posY2;
        // The integer map position becomes fixed point with 8 fractional bits, so 130 becomes
        // 33280.
        posX = posX2 << 0x8/*8*/;
        posY = posY2 << 0x8/*8*/;

        halt();

        /* Set flags */
        state3 = gpars[4];
        actorFlags = gpars[5];
        nextAction = 0xc8/*200*/;
        // gameParams aliases the caller's array, so later writes, such as those in createPooled,
        // change this actor directly.
        gameParams = gpars;

        /* If init == false those were already created. */
        if (init) {
            int total = getPackedByte(kind, 16);
            int totalStates = Actor.getColumnOffset(kind, 16);
            if (total > 0) {
                subObjects = new Actor[total];
            }
            if (totalStates > 0) {
                gameParams2 = new int[totalStates];
            }
        }

        // With no animation data passed, kinds 0..499 fall back to the sprite set listed in
        // stateNext; an entry of -1 means none.
        if (ldata == null && kind >= 0 && kind < 500) {
            short id = StateMachineTable.stateNext[kind];
            if (id != -1) {
                ldata = Game.sprites[id];
            }
        }

        if (ldata != null) {
            // Only initialisation creates a sprite. Reuse just swaps its layer, so the actor must
            // have been initialised once before.
            if (init) {
                sprite = new SoundEngine(ldata, posX2, posY2);
            } else {
                sprite.setLayer(ldata);
            }
            if (sprite != null) {
                setAnim(gpars[3]);
            }
        }
        computeBounds();
        if (kind >= 0 && kind < 500) {
            hitTest(0, 0);
        }

        switch (kind) {
        case -11:
        case -8:
        case -2:
            addFlag(0x8000/*32768*/);
            nextAction = 0xca/*202*/;
            break;
        case -6:
            addFlag(0x300/*768*/);
            nextAction = 0x3e8/*1000*/;
            break;
        case -4:
            addFlag(0x200/*512*/);
            changeAction(sprite.kind, -1);
            break;
        // Kind 0 is the player and registers itself as both Game.currentLevel and player.
        case 0:
            Game.currentLevel = this;
            player = this;
            nextAction = 0xc9/*201*/;
            state3 |= 0x100/*256*/;

            if (Game.levelFlags[Game.currentLevel2] == 2) {
                hitTest(0x80000/*524288*/, 0);
            } else {
                hitTest(0x10000/*65536*/, 0);

                // Starting level 0 with startFlag overrides only the integer position to (130,
                // 240) before dropToFloor. The fixed-point position was already set from the
                // parameters.
                if (Game.startFlag && Game.currentLevel2 == 0) {
                    posX2 = 0x82/*130*/;
                    posY2 = 0xf0/*240*/;
                }

                dropToFloor();
            }
            break;
        case 9:
            resetPhysics();
            break;
        case 12:
            nextAction = gameParams[12];
            break;
        case 14:
        case 38:
            addFlag(0x8000/*32768*/);
            break;
        case 24:
            if (gameParams[3] == 0xb/*11*/ || gameParams[3] == 0xc/* 12*/) {
                nextAction = 0x32/*50*/;
            }
            break;
        case 44:
            nextAction = 0x3e8/*1000*/;
            break;
        case 48:
            nextAction = 0x32/*50*/;
            break;
        case 50:
            nextAction = 0xb/*11*/;
            addFlag(0x200/*512*/);
            break;
        case 60:
            nextAction = 0xb/* 11*/;
            break;
        case 76:
            nextAction = 0x1f/*31*/;
            if (gameParams[3] == 1) {
                nextAction = 0x13/*19*/;
            }
            addFlag(0x8000/*32768*/);
            break;
        case 86:
            nextAction = gameParams[6];
            break;
        case 500:
            nextAction = 0;
            break;
        // Kinds 501 to 505 publish their position as SoundEngine layers 0 to 4; kind 505 does so
        // only when the level flag is 0 to 3.
        case 501:
            nextAction = 0x14/*20*/;
            SoundEngine.setLayerPosition(0, posX2, posY2);
            break;
        case 502:
            nextAction = 0x1e/*30*/;
            SoundEngine.setLayerPosition(1, posX2, posY2);
            break;
        case 503:
            nextAction = 0x1f/*31*/;
            SoundEngine.setLayerPosition(2, posX2, posY2);
            break;
        case 504:
            nextAction = 0x12d/*301*/;
            SoundEngine.setLayerPosition(3, posX2, posY2);
            break;
        case 505:
            if (Game.levelFlags[Game.currentLevel2] == 2 ||
                    Game.levelFlags[Game.currentLevel2] == 0 ||
                    Game.levelFlags[Game.currentLevel2] == 1 ||
                    Game.levelFlags[Game.currentLevel2] == 3) {
                nextAction = 0xc/*12*/;
                SoundEngine.setLayerPosition(4, posX2, posY2);
            }
            break;
        case 506:
            nextAction = 0xa/*10*/;
            break;
        default:
            break;
        }
    }

    /*
     * Draws one line per color, each shifted by one pixel across the line's main direction.
     */
    private static void drawLine(ActorCell g, int sX, int sY, int dX, int dY, int iArr[]) {
        for (int i = 0; i < iArr.length; i++) {
            g.setColor(iArr[i]);
            // Steep lines are offset along X and shallow lines along Y. The offsets are centred on
            // the middle colour.
            boolean l3 = Math.abs(sX - dX) <= Math.abs(sY - dY);
            int l4 = !l3 ? (sX < dX ? 0x100 : -0x100) : 0;
            int l5 = l3 ? (sY > dY ? 0x100 : -0x100) : 0;

            // With three colours on a line heading down, the X offsets are +1, 0 and -1 in turn.
            // The camera subtraction turns map coordinates into screen coordinates.
            int drawOffsetX = l5 * (i - iArr.length / 2) >> 8;
            int drawOffsetY = l4 * (i - iArr.length / 2) >> 8;
            g.drawLine(sX + drawOffsetX - Game.cameraX, sY + drawOffsetY - Game.cameraY2, drawOffsetX + dX - Game.cameraX, drawOffsetY + dY - Game.cameraY2);
        }
    }

    private static void replaceMagenta(BackBuffer buffer, int[] pixelBuf, int scanLength, int w, int h, int pitch) {
        // pixelBuf must hold at least w*h values. The loop indexes rows with stride w, so
        // scanLength is expected to equal w.
        buffer.readPixels(pixelBuf, 0, scanLength, 0, 0, w, h);
        for (int j = 0; j < w; j++) {
            for (int k = 0; k < h; k++) {
                if (pixelBuf[k * w + j] == -65281) {
                    // Matching pixels become 0, which is fully transparent.
                    pixelBuf[k * w + j] = 0;
                }
            }
        }
    }

    private void readFrameBox(Level animationData, int[] outBox, int animOffset, int frameNumber, int boxCount, int frameFlags) {
        int l2 = animationData.frameIndexOf(animOffset, frameNumber);

        // A box index at or beyond the frame's box count returns an all-zero box.
        if (animationData.subCount(l2) <= boxCount) {
            for (int i = 0; i < 4; i++) {
                outBox[i] = 0;
            }
            return;
        }

        if (boxCount != -1) {
            int row = animationData.rowStart[animOffset] + frameNumber;
            // A narrow index is widened with attrs bits 6 and 7 as bits 8 and 9. For example 0x05
            // with attrs 0x40 gives 0x105.
            int idx = (animationData.flags & 0x200000) != 0 ? animationData.wideIndex[row] : animationData.narrowIndex[row] & 0xff;

            if ((animationData.flags & 0x200000) == 0) {
                idx |= (animationData.attrs[row] & 0xc0) << 2;
            }

            // The frame's own flip bits are XORed with the caller's flags; bit 1 mirrors X and bit
            // 2 mirrors Y.
            int tmpFrameFlags = (animationData.attrs[row] & 0xf) ^ frameFlags;

            if (animationData.offsets != null && outBox != null) {
                short s = animationData.offsets[idx];
                int size = animationData.offsets[idx + 1] - s;
                if (size > 0 && boxCount < size) {
                    // Every box takes four entries. Widths and heights are read unsigned, while
                    // origins keep their sign.
                    int indivOffset = (s + boxCount) << 2;
                    if ((animationData.flags & 0x400) != 0) {
                        if (animationData.wideBoxes != null) {
                            // short
                            outBox[0] = animationData.wideBoxes[indivOffset];
                            outBox[1] = animationData.wideBoxes[indivOffset + 1];
                            outBox[2] = animationData.wideBoxes[indivOffset + 2] & 65535;
                            outBox[3] = animationData.wideBoxes[indivOffset + 3] & 65535;
                        }
                    } else if (animationData.narrowBoxes != null) {
                        // byte
                        outBox[0] = animationData.narrowBoxes[indivOffset];
                        outBox[1] = animationData.narrowBoxes[indivOffset + 1];
                        outBox[2] = animationData.narrowBoxes[indivOffset + 2] & 255;
                        outBox[3] = animationData.narrowBoxes[indivOffset + 3] & 255;
                    }
                    if ((tmpFrameFlags & 1) != 0) {
                        // Mirroring about the origin maps x to -x-w: x 3 with w 4 covers 3..7 and
                        // becomes -7..-3.
                        outBox[0] = -outBox[0] - outBox[2];
                    }
                    if ((tmpFrameFlags & 2) != 0) {
                        outBox[1] = -outBox[1] - outBox[3];
                    }
                } else {
                    outBox[0] = 0;
                    outBox[1] = 0;
                    outBox[2] = 0;
                    outBox[3] = 0;
                }
            }

            int boxX = outBox[0];
            int boxY = outBox[1];
            int boxW = outBox[2];
            int boxH = outBox[3];
            int flags = animationData.attrs[animationData.rowStart[animOffset] + frameNumber] & 0xf;
            int offsetX = animationData.offsetX(animOffset, frameNumber);
            int offsetY = animationData.offsetY(animOffset, frameNumber);

            if (hasFlag(1)) {
                offsetX = -offsetX;
            }
            if (hasFlag(2)) {
                offsetY = -offsetY;
            }

            // Frame attribute 4 rotates the box a quarter turn: corners (l,t,r,b) become
            // (-b,l,-t,r). The actor flips then reduce to negating and swapping the opposite
            // corners.
            if ((flags & 4) != 0) {
                outBox[0] = boxX;
                outBox[2] = boxW + outBox[0];
                outBox[1] = boxY;
                outBox[3] = boxH + outBox[1];
                int j = outBox[3];
                outBox[3] = outBox[2];
                outBox[2] = -outBox[1];
                outBox[1] = outBox[0];
                outBox[0] = -j;
                if (hasFlag(1)) {
                    j = outBox[0];
                    outBox[0] = -(outBox[2] - boxX) - boxX;
                    outBox[2] = -(j - boxX) - boxX;
                }
                if (hasFlag(2)) {
                    int k = outBox[1];
                    outBox[1] = -(outBox[3] - boxY) - boxY;
                    outBox[3] = -(k - boxY) - boxY;
                }
                outBox[0] = outBox[0] + offsetX;
                outBox[2] = outBox[2] + offsetX;
                outBox[1] = outBox[1] + offsetY;
                outBox[3] = outBox[3] + offsetY;
            } else {
                // The result always holds corners (left, top, right, bottom) shifted by the frame
                // offset, not a width and height.
                outBox[0] = boxX + offsetX;
                outBox[2] = boxX + boxW + offsetX;
                outBox[1] = boxY + offsetY;
                outBox[3] = boxY + boxH + offsetY;
            }
        } else {
            // A boxCount of -1 hands the whole lookup to copyBox with the caller's flags.
            animationData.copyBox(outBox, animOffset, frameNumber, frameFlags);
        }
    }

    static void updateVolume(Actor a) {
        if (a == player) {
            applyVolume(a, Actor.maxHealth);
            Actor.maxHealth = 0x100/*256*/;
        } else {
            applyVolume(a, 0x100/*256*/);
        }
    }

    private static void applyVolume(Actor a, int i) {
        if (Actor.flagAlarm) {
            i = 0x80/*128*/;
        } else if (Actor.dimmed && a != Actor.player) {
            i = 0x38/*56*/;
        }

        if (a.sprite != null) {
            if (Game.frameDelta < 0x63/*99*/ && Game.frameDelta > 0x32/*50*/) {
                // Frame deltas from 51 to 98 use 66 as the base. Otherwise frameDelta is used,
                // scaled by i/256, so i 128 with frameDelta 40 advances 20.
                i = i == 0x100 ? 0x42/*66*/ : 0x42/*66*/ * i >> 0x8/*8*/;
                a.sprite.advanceFrame(i);
            } else {
                i = i == 0x100 ? Game.frameDelta : Game.frameDelta * i >> 0x8/*8*/;
                a.sprite.advanceFrame(i);
            }
        }
    }

    private void applyTrackSteering(MathUtil h1) {
        if (h1 != null) {
            // The target point in gameParams2 entries 32 and 33 is stored in fixed point and
            // converted to whole units before the angle is taken.
            int j1 = h1.angleTo(gameParams2[32] >> 0x8/*8*/, gameParams2[33] >> 0x8/*8*/);
            // Angles between halfLimit and lowerBound pick base frame 175 or 187 depending on the
            // side of centerValue. Other angles pick 181. Each is clamped with 42 and then flag
            // 0x1 is added.
            if (j1 > Game.halfLimit && j1 < Game.lowerBound) {
                if (j1 > Game.halfLimit && j1 <= Game.centerValue) {
                    int offset = j1 - Game.halfLimit;
                    int scale = Game.scaleFactor;
                    setAnim(clampAxis(offset, 0xaf/*175*/, 0x2a/*42*/));
                    this.addFlag(0x1);
                } else {
                    int offset = -(j1 - Game.halfLimit);
                    int scale = Game.scaleFactor;
                    setAnim(clampAxis(offset, 0xbb/*187*/, 0x2a/*42*/));
                    this.addFlag(0x1);
                }
            } else {
                int offset;
                if (j1 >= Game.lowerBound) {
                    offset = j1 - Game.centerValue;
                } else {
                    offset = -j1;
                }
                int scale = Game.scaleFactor;

                setAnim(clampAxis(offset, 0xb5/*181*/, 0x2a/*42*/));
                this.addFlags(0x1);
            }
        }
    }

    private static void setBulletParams(boolean dirFlip, boolean vertical, int minX, int maxX, int minY, int maxY) {
        // No check is made that each minimum does not exceed its maximum.
        bulletDirFlip = dirFlip;
        bulletVertical = vertical;
        bulletMinX = minX;
        bulletMaxX = maxX;
        bulletMinY = minY;
        bulletMaxY = maxY;
    }

}
