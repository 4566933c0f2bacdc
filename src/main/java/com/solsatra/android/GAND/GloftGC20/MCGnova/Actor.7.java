/*
 * Defines a game entity that keeps its state in integer fields and stat arrays and moves between
 * behaviours through event handlers. Live actors sit in one of three static doubly linked lists,
 * each sorted by AI interval. applyRecoil inserts an actor into a list, and clampSpeed unlinks it
 * and zeroes it for reuse. updateState drives one follower: it records the player's recent
 * positions in a shared 100-entry ring buffer and switches between patrol, chase, replay and
 * damage actions. The geometry helpers share static scratch arrays, so any array they return is
 * overwritten by the next call that uses the same buffer.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {

    static final int TILE_SIZE = 20;

    /**
     * Sentinel stored in lastX at construction, by setTimer and by clampSpeed.
     */
    static final int NO_PARENT = -86065491;

    // Action codes
    static final int ACT_DYING      = 8;
    static final int ACT_PATROL     = 100;
    static final int ACT_CHASE      = 101;
    static final int ACT_IDLE       = 102;
    static final int ACT_RUNNING    = 103;
    static final int ACT_STAND      = 200;
    static final int ACT_DAMAGED    = 201;
    static final int ACT_DESTROY    = 202;
    static final int ACT_DEAD       = 203;

    // Slot index into `stats`
    static final int PREFAB_SPEED = 40;

    /**
     * setPosition3 sets this bit; once it is set, later calls treat their coordinates as offsets.
     */
    static final int BLINK3_ON       = 0x100000;

    static Actor player;
    private static boolean flagLocked;
    private static boolean flagDirty;
    /**
     * List heads, indexed by type; nodes link forward through target and backward through partner.
     */
    static Actor[] activeLists = new Actor[3];
    /**
     * Receives the frame pixels from transformBox in addDamage and is blended in place.
     */
    private static int[] buffer4096 = new int[4096];
    /**
     * Receives the effect image from renderFrame in addDamage.
     */
    private static int[] buffer12000 = new int[12000];
    private static int stepSize = 768;
    /**
     * avoidObstacle looks actors up here by negative tile values, so cell -1 maps to slot 0.
     */
    private static Actor[] boardSlots;

    private int posX;
    private int posY;
    private int depth;

    // Doubly-linked list of active actors
    Actor target;
    Actor partner;

    Frame sprite;
    int flags2;
    // Second linked list
    private Actor nextInAlt;
    private Actor prevInAlt;

    public int timer;

    int[] stats;
    int[] bounds;
    int posX2;
    int action;
    int frameIndex;
    // Previous position
    int prevX, prevY;
    int velX, velY2;
    int flags3;
    public int stateTimer;
    private int offsetX, offsetY;
    int index;
    int nextState;

    int[] stats2 = null;
    Actor[] children = null;
    int posY2;
    int lastX = NO_PARENT;
    int kind;

    /**
     * Bounds are inclusive and shifted by stats2[1]. With stats2[1]=10, stats2[7]=0 and
     * stats2[8]=5 the allowed range is 10..15, so 16 returns true and 15 returns false.
     */
    private boolean isOutsideRange(int code) {
        return code < this.stats2[7] + this.stats2[1]
                || code > this.stats2[8] + this.stats2[1];
    }

    /**
     * Tile values of 12 and above block; avoidObstacle applies the same threshold inline.
     */
    private static boolean isBlockedTile(int t) {
        return t >= 12;
    }

    private static boolean isSpecialKind(int k) {
        return k == 13 || k == 17 || k == 16;
    }


    /**
     * Always returns true. Events -1/-2 set bit 15, and event 4 with arg bit 5 starts action 1
     * only when stats2[10] is nonzero. Event 0 runs the timer cycle: action 1 returns to 0 once
     * timer reaches stats2[10], action 2 goes to 4 once timer reaches stats2[7], and action 4
     * drops to 0 on the next tick.
     */
    private boolean handleStateEvent(int event, int arg) {
        boolean handled = true;

        switch (event) {
            case -2:
            case -1:
                addFlag(1 << 15);
                break;
            case 4:
                if ((arg & (1 << 5)) != 0 && stats2[10] != 0) {
                    setAction(1);
                }
                break;
            default:
                break;
        }

        if (event == 0) {
            switch (action) {
                case 1:
                    if (timer >= stats2[10]) {
                        setAction(0);
                    }
                    break;
                case 2:
                    if (timer >= stats2[7]) {
                        setAction(4);
                    }
                    break;
                case 4:
                    setAction(0);
                    break;
            }
        }
        return handled;
    }

    private static boolean isLightKind(int k) {
        return k == 12 || k == 14 || k == 15;
    }

    /**
     * Writes the same value to both slots of the pair that starts at getDistance(kind, 9): slot+1
     * here, and slot+0 through setLastAction.
     */
    private void setSpeed(int spd) { this.stats[getDistance(this.kind, 9) + 1] = spd; setLastAction(spd); }
    private void applyFrameFlags(int v) { this.stats[getDistance(this.kind, 11) + 0] = v; }

    private void storeMoveX(int v) { this.stats[getDistance(this.kind, 12) + 0] = v; }
    private void storeMoveY(int v) { this.stats[getDistance(this.kind, 13) + 0] = v; }

    private void storeFlag(int v) { this.stats[getDistance(this.kind, 13) + 1] = v; }
    private void restartState(int a) { updateHud(a); }
    /**
     * lastX returns to the sentinel, and the animation passes through -1 before anim is set.
     */
    private void setTimer(int anim) { lastX = NO_PARENT; setAnim(-1); setAnim(anim); }


    /**
     * True for kinds 12 through 17, the union of the special and light kinds.
     */
    private static boolean isRangedKind(int k) {
        return isSpecialKind(k) || isLightKind(k);
    }

    /**
     * Mode 1 gives 9, mode 3 gives 6 and mode 2 gives 5; any other mode, such as 0, returns s
     * unchanged.
     */
    private int adjustSpeedByMode(int s) {
        int mode = this.stats[PREFAB_SPEED];
        if (mode == 1) {
            s = 9;
        } else if (mode == 3) {
            s = 6;
        } else if (mode == 2) {
            s = 5;
        }

        return s;
    }

    /**
     * Starts one pixel below bounds[3] and climbs in 20-pixel steps until getColumnOffset reports
     * a blocking tile. It then keeps climbing through the blocking run until it reaches a free
     * tile, and adds 20 back so the result is the top of that run. For example, with y starting at
     * 100, a blocked tile at 100 and a free one at 80, it returns 100. Both loops stop once y is 0
     * or less.
     */
    private int findGroundY(int tpX) {
        int y = this.bounds[3] + 1;
        while (true) {
            if (y <= 0)
                break;

            if (isBlockedTile(getColumnOffset(tpX, y)))
                break;

            y -= 20;
        }

        while (true) {
            if (y <= 0)
                break;

            if (!isBlockedTile(getColumnOffset(tpX, y)))
                break;

            y -= 20;
        }
        y += 20;
        return y;
    }

    /**
     * Builds the visible rectangle from the camera origin plus the screen size in scratchRect2,
     * which avoidObstacle also writes.
     */
    private static boolean isOverlapping(int x, int y) {
        scratchRect2[0] = GameWorld.idleFrames;
        scratchRect2[1] = GameWorld.requestTotal;
        scratchRect2[2] = scratchRect2[0] + LayoutConstants.screenWidth;
        scratchRect2[3] = scratchRect2[1] + LayoutConstants.screenHeight;
        boolean result = containsPoint(x, y, scratchRect2); return result;
    }

    /**
     * Direction 0 spawns sprite 38 at the actor's position with parameter 2. Any other direction
     * spawns sprite 66 at the top edge with parameter 5+dir-1, so direction 2 gives 6.
     */
    private void spawnMarker(int dir, int speed) {
        switch (dir) {
            case 0: {
                Actor a = createActor(-7, this.posX2, this.posY2, 2, 0, GameWorld.sprites[38]);
                a.hitTest(dir, speed); break;
            }
            default: {
                Actor a = createActor(-7, this.posX2, this.bounds[1], 5 + dir - 1, 0, GameWorld.sprites[66]);
                a.hitTest(dir, speed); break;
            }
        }
    }

    // Converts to 8-bit fixed point
    public static int toFixed(int value) { return value << 8; }

    /**
     * The actor's posX/posY serve as the origin of the check.
     */
    private boolean canMoveTo(int dx, int dy, int nx, int ny) { return moveTowards(dx, dy, nx, ny, true, true, this.posX, this.posY); }

    /**
     * A threshold of 0 returns posY2 unchanged, which avoids dividing by zero. For example, a
     * threshold of 100 gives a scale of 100, and an offset from base of 50 gives 100*50/100*240>>8
     * = 46, so the result is halfHeight+46.
     */
    private int getHeightAt(int y) {
        int threshold = (getCurrentValue() >> 8);

        if (threshold == 0)
            return this.posY2;

        int scale = 10000 / threshold;
        int base = (Frame.getBaseY() + halfHeight);
        int scaled = (scale * (this.posY2 + y - base) / 100 * 240 >> 8);
        return halfHeight + scaled;
    }

    /**
     * Picks a random angle in var±offset and turns it into a vector of magnitude 48*192 before
     * creating an effect in slot 9.
     */
    private Actor spawnAt(int x, int y, int var, int offset) {
        int slotIdx = 9;
        int randVal = GameWorld.randomRange(var - offset, var + offset);
        int[] dir = computeDirection(48 * 192, randVal);
        Actor a = createEffect(slotIdx, x, y, dir[0], dir[1]);
        return a;
    }

    /**
     * traceLine returns the cell count in element 0, followed by cells packed as x<<16|y;
     * 0x00030005 is cell (3,5). A negative cell names a boardSlots actor: if the segment from the
     * actor's own position clips that actor's bounds and checkHit fails, the clip point is
     * returned at once. Otherwise the first blocking cell sets the tile rectangle used for the
     * anchor. The result may be the shared scratch array.
     */
    private int[] avoidObstacle(int x1, int y1, int x2, int y2) {
        int[] points = traceLine(x1, y1, x2, y2);
        int countTiles = points[0];
        // Without a blocking tile the segment end is used as is
        int tile = -1;
        int tX = x2;
        int tY = y2;
        boolean blocked;
        for (int i = 1; i <= countTiles; i++) {
            int cellX = points[i] >> 16;
            int cellY = (points[i] & 0xFFFF);
            int cell = GameWorld.tileAt(cellX, cellY);

            if (cell < 0) {
                Actor child = Actor.boardSlots[-cell - 1];
                int[] ip = clipSegment(this.posX2, this.posY2, x2, y2, child.bounds);

                if (ip != null && !child.checkHit(TILE_SIZE >> 1, cellX, cellY))
                    return ip;
            } else {
                // Cell 1 also blocks when the current level flag is 2.
                blocked = cell >= 12 || (GameWorld.levelFlags[GameWorld.saveSlot]) == 2 && (cell == 1);
                if (blocked) {
                    tile = GameWorld.tileAt(cellX, cellY);
                    tX = cellX * TILE_SIZE;
                    tY = cellY * TILE_SIZE;
                    break;
                }
            }
        }

        // This borrows scratchRect2, so any rectangle isOverlapping left there is overwritten.
        int[] tMath = Actor.scratchRect2;

        // The rectangle reaches one pixel beyond the tile on the top and left sides.
        tMath[0] = tX - 1;
        tMath[1] = tY - 1;
        tMath[2] = tX + TILE_SIZE;
        tMath[3] = tY + TILE_SIZE;

        int[] anchorT = computeAnchor(tile, x1, y1, x2, y2, tMath);

        // Falls back to a plain segment clip when computeAnchor gives no point; the result is
        // copied into the shared scratch array.
        if (anchorT == null) {
            int[] ip = clipSegment(x1, y1, x2, y2, tMath);
            if (ip != null) {
                anchorT = Actor.scratch;
                Actor.scratch[0] = ip[0];
                Actor.scratch[1] = ip[1];
            }
        }

        return anchorT;
    }

    private Actor createOwned(int x, int y, int var, int offset) {
        Actor pActor = createProjectile(x, y, 12, var, offset);
        return pActor;
    }

    /**
     * Rounds toward zero to a tile multiple: 47 gives 40, and -5 gives 0.
     */
    private static int getOffsetX(int x) {
        int tX = (x / TILE_SIZE) * TILE_SIZE;
        return tX;
    }

    /**
     * While cursorIndex is below 28 it advances by step and the new value is returned, so 27 with
     * a step of 5 stores and returns 32. Once it is 28 or more, 28 is returned and cursorIndex is
     * left unchanged.
     */
    private static int getOffsetY(int step) {
        int offsetY = 28;

        if (GameWorld.cursorIndex < 28) {
            offsetY = GameWorld.cursorIndex + step;
            GameWorld.cursorIndex = offsetY;
        }

        return offsetY;
    }

    /**
     * Computes ((33t - t²) >> 1) * 3 / 2. This is 0 at t=0 and t=33 and peaks at 204 for t=16 or
     * 17; t=10 gives 172.
     */
    private static int computeArc(int t) {
        int y = -(t * t);
        y += (33 * t);
        y = (y >> 1);

        return (y * 3 / 2);
    }

    /**
     * Once BLINK3_ON is set, and unless the level flag is 2, x and y are added to getPosition()
     * before being stored in the slot pair at getDistance(kind, 10).
     */
    private void setPosition3(int x, int y) {
        if (hasFlag(BLINK3_ON) && GameWorld.levelFlags[GameWorld.saveSlot] != 2) {
            x += getPosition()[0];
            y += getPosition()[1];
        }
        int slot = getDistance(this.kind, 10) + 0;
        this.stats[slot] = x;
        this.stats[slot + 1] = y;

        addFlag(BLINK3_ON);
    }

    private void setLastAction(int spd) { this.stats[getDistance(this.kind, 9) + 0] = spd; }

    /**
     * drawFrame must run before insertion, because applyRecoil orders list 1 by getAiInterval.
     */
    private static Actor createFromTemplate(int idx, int[] params, Level aSprite) {
        Actor a = new Actor();
        a.drawFrame(idx, params, aSprite);
        applyRecoil(a, 1);
        return a;
    }

    /**
     * Creates a type -4 actor with sprite 10 and next state 401. The given actor only matters when
     * it has attribute bit 1, in which case the new actor is stored in its children slot
     * getPackedByte(kind, 2)+1.
     */
    private static Actor offsetActor(Actor actor, int x, int y) {
        int a = -4;
        Actor wA = createActor(a, x, y, 0, 0, GameWorld.sprites[10]);
        wA.sendNotify(0, 0, 0);
        wA.nextState = 401;

        if (actor.hasAttribute(1 << 1)) {
            int slot = (getPackedByte(actor.kind, 2) + 1) + 0;
            actor.children[slot] = wA;
        }

        return wA;
    }

    /**
     * Tints the current frame cell with effect sprite 51 and draws the result. Bits 0 and 1 of
     * flags3 mirror the offsets horizontally and vertically. Each opaque frame pixel becomes a
     * quarter frame plus three quarters effect per channel: for a frame channel of 0x80 and an
     * effect channel of 0x40 that is 0x20+0x20+0x10 = 0x50. Effect pixels equal to 0xFF00FF leave
     * the frame pixel untouched.
     */
    private void addDamage(int frameX, int frameY, int size) {
        int id = getFrameSet().cellIndex(frameX, frameY);
        int frameWidth = getFrameSet().cellWidth(id);
        int frameHeight = getFrameSet().cellHeight(id);

        int pixSize = 0;
        int optX = getFrameSet().cellOffsetX(frameX, frameY);
        int optY = getFrameSet().cellOffsetY(frameX, frameY);

        int oX = ((this.flags3 & 1) != 0) ? -optX : optX;
        int oY = ((this.flags3 & 2) != 0) ? -optY : optY;

        optX = getFrameSet().cellOriginX(id);
        optY = getFrameSet().cellOriginY(id);

        optX = ((this.flags3 & 1) != 0) ? -optX - frameWidth : optX;
        optY = ((this.flags3 & 2) != 0) ? -optY - frameHeight : optY;

        Level effSprite = GameWorld.sprites[51];
        // Selects the second effect variant when the player's mode is 2, or when the player is in
        // action 35 with stats[44] equal to 2.
        int isEffect = (player.stats[PREFAB_SPEED] == 2 || (player.action == 35 && player.stats[44] == 2)) ? 1 : 0;

        int[] effBg = renderFrame(buffer12000, 0, size, effSprite, isEffect);

        int[] efMg = transformBox(buffer4096, frameX, frameY);

        int pitch = effSprite.cellWidth(effSprite.cellIndex(0, size));
        int pitch2 = effSprite.cellHeight(effSprite.cellIndex(0, size));

        int cenX = (pitch - frameWidth) >> 1;
        pixSize = pitch * pitch2;
        int dsX = 0;
        // The effect image is centred horizontally over the frame
        int efX = cenX < 0 ? 0 : cenX;

        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                if ((efMg[dsX] & 0xFF000000) != 0)
                    efMg[dsX] = ((efBg[efX] & 0x00FFFFFF) == 0x00FF00FF) ? efMg[dsX]
                            : ((efMg[dsX] >> 2) & 0x003F3F3F) + ((efBg[efX] >> 1) & 0x007F7F7F) + ((efBg[efX] >> 2) & 0x003F3F3F) | 0xFF000000;
                dsX++;
                efX++;
            }

            // Skips the rest of the effect row, and stops once the next row would reach the end of
            // the effect image.
            efX += (pitch - frameWidth);
            if (efX + frameWidth >= pixSize)
                break;
        }

        // Write onto screen
        int cX = oX + this.posX2 + optX - GameWorld.idleFrames;
        int cY = oY + this.posY2 + optY - GameWorld.requestTotal;
        GameWorld.drawPixels(GameWorld.graphics, efMg, 0, frameWidth, cX, cY, frameWidth, frameHeight, true, false, this.flags3);
    }

    // Clear one actor and free it from its containing dispatch list
    private static void clampSpeed(Actor act) {
        Actor d1 = act.target;
        Actor d2 = act.partner;

        act.target = null;
        act.partner = null;

        if (d2 != null) {
            d2.target = d1;
        }
        if (d1 != null) {
            d1.partner = d2;
        }

        Actor d3 = act.nextInAlt;
        Actor d4 = act.prevInAlt;

        act.nextInAlt = null;
        act.prevInAlt = null;

        if (d4 != null) {
            d4.nextInAlt = d3;
        }
        if (d3 != null) {
            d3.prevInAlt = d4;
        }

        act.nextState = 0;
        act.halt();

        act.offsetY = 0;
        act.offsetX = 0;
        act.timer = 0;
        act.stateTimer = 0;
        act.depth = 0;
        act.action = (0);
        act.flags2 = (0);
        act.lastX = NO_PARENT;

        if (act.stats != null) {
            for (int idx = 0; idx < act.stats.length; idx++)
                act.stats[idx] = 0;
        }

        if (act.children != null) {
            for (int idx = 0; idx < act.children.length; idx++)
                act.children[idx] = null;
        }

        if (act.sprite != null) {
            act.sprite.resetState();
        }
    }

    // Insert into one of the three dispatch lists, sorted by AI interval
    private static void applyRecoil(Actor act, int type) {

        Actor head = Actor.activeLists[type];
        Actor d1 = head;

        Actor d2 = null;

        while (d1 != null) {
            if (act.getAiInterval() <= d1.getAiInterval())
                break;

            d2 = d1;
            d1 = d1.target;
        }

        act.partner = d2;
        act.target = d1;

        if (d2 == null) {
            Actor.activeLists[type] = act;
        } else {
            d2.target = act;
        }

        if (d1 != null)
            d1.partner = act;
    }

    private static int[] scratch = new int[4];
    private static int[] scratchRect2 = new int[4];
    /**
     * Edges are inclusive, so [0,0,10,10] and [10,10,20,20], which touch at a corner, intersect. A
     * rectangle collapsed to a single point never intersects, and a null rectangle gives false.
     */
    static boolean intersects(int[] rectA, int[] rectB) {
        if (rectA == null || rectB == null)
            return false;
        boolean overlap = rectA[0] <= rectB[2] && rectA[2] >= rectB[0] && rectA[1] <= rectB[3] && rectA[3] >= rectB[1]
                && (rectA[0] != rectA[2] || rectA[1] != rectA[3]) && (rectB[0] != rectB[2] || rectB[1] != rectB[3]);
        return overlap;
    }

    /**
     * Shifts the bounds back by the movement since prevX/prevY; with posX2=50, prevX=45 and
     * bounds[0]=100, buffer[0] becomes 95.
     */
    private int[] computeBounds(int[] buffer) {
        int dx = this.posX2 - this.prevX;
        int dy = this.posY2 - this.prevY;

        buffer[0] = (this.bounds[0] - dx);
        buffer[2] = (this.bounds[2] - dx);

        buffer[1] = (this.bounds[1] - dy);
        buffer[3] = (this.bounds[3] - dy);

        return buffer;
    }

    /**
     * Bits 0-2 of flags3 pass the flip state to readFrameBox, and the box is then moved from frame
     * space to world space.
     */
    private int[] scaleRect(int[] buffer, int seqId, int frameIdx, int rotIdx) {
        readFrameBox(getFrameSet(), buffer, seqId, frameIdx, rotIdx, (this.flags3 & 0x07));
        buffer[0] += this.posX2;
        buffer[1] += this.posY2;
        buffer[2] += this.posX2;
        buffer[3] += this.posY2;
        return buffer;
    }

    /**
     * Write index into effectTable, wrapping from 99 back to 0.
     */
    private static int mapWidth = 0;
    private static int mapHeight = 0;
    /**
     * Read index used by the replay action.
     */
    private static int mapOffset = 0;
    // Ring buffer of the player's recent positions and frames
    private static int[][] effectTable;

    private static Actor anchor;


    /**
     * Subtracted from HP when a damaged action is processed.
     */
    private static int damage;
    /**
     * Always returns true. Event 0 indexes effectTable, so event -1 or -2 must have run first.
     */
    private boolean updateState(int event, int arg) {
        int baseAnim = 0;

        switch (event) {
            case -2:
            case -1:
                mapWidth = 0;
                mapHeight = 0;
                effectTable = new int[100][5];
                anchor = this;
                nextState = 202;
                addFlag(0x100);
                setSpeed(1280);
                break;
            case 0:
                // track player's recent positions
                if (action != ACT_DEAD && action != ACT_DESTROY) {
                    if (player.flags2 == 0x70000 /*458752*/)
                        setAction(ACT_DESTROY);
                    effectTable[mapWidth][0] = player.posX2;
                    effectTable[mapWidth][1] = player.posY2;
                    effectTable[mapWidth][2] = player.sprite.sequenceId;
                    effectTable[mapWidth][3] = player.sprite.frameIndex;
                    effectTable[mapWidth][4] = player.flags3;
                    mapWidth++;
                    if (mapWidth >= 100)
                        mapWidth = 0;
                }
                switch (flags2) {
                    case 0x10000:
                        switch (action) {
                            case ACT_PATROL: {
                                // Follows the player when near the next camera x and on the side
                                // allowed by the player's facing or busy state. It also follows
                                // when a static flag is set and the player is in action 1 or 19
                                // with matching facing. Otherwise it switches to chase.
                                if (Math.abs(this.posX2 - findNextCameraX()) <= 720896
                                        && (!player.isFacingRight() || this.posX2 >= player.posX2)
                                        && (!player.isBusy2() || this.posX2 <= player.posX2)
                                        || (flagLocked
                                        && player.isFacingRight()
                                        && (player.action == 1 || player.action == 19))
                                        || (flagDirty
                                        && player.isBusy2()
                                        && (player.action == 1 || player.action == 19))) {
                                    followTarget(player);
                                } else {
                                    this.hitTest(0x10000, ACT_CHASE);
                                }
                                int distance = getRandomDelta(this.posX2 - player.posX2, this.posY2 - player.posY2);
                                // A delta of 51 gives 13056, which exceeds 12800 and resets; 50
                                // gives exactly 12800 and does not.
                                if (player.flags2 == 0x20000 /*131072*/ || (distance << 8) > 12800) {
                                    resetLevelState();
                                }
                                break;
                            }
                            case ACT_CHASE:
                                if (findNextCameraX() < this.posX2)
                                    addFlag(1);
                                else
                                    addFlags(1);
                                boolean afterJump;
                                // Reaching the target point, or standing still on a ranged-kind
                                // tile where a turn is possible, returns the actor to patrol.
                                afterJump = canMove(findNextCameraX() << 8, player.posY2 << 8, 11 * 256);
                                if (canTurnAhead() && this.velX == 0) {
                                    int cell = getColumnOffset(this.posX2, this.posY2);
                                    afterJump |= isRangedKind(cell);
                                }
                                if (afterJump) {
                                    setAction(ACT_PATROL);
                                }
                                if (player.flags2 == 0x20000 /*131072*/ || (getRandomDelta(this.posX2 - player.posX2, this.posY2 - player.posY2) << 8) > 12800) {
                                    resetLevelState();
                                    break;
                                }
                                if (player.getLeftNeighbor() == null) {
                                    dropToFloor();
                                    applyGravity(true);
                                }
                                break;
                            case ACT_IDLE:
                                if (canMove(effectTable[mapOffset][0] << 8, effectTable[mapOffset][1] << 8, 11 * 256))
                                {
                                    setTarget(effectTable[mapOffset][0],effectTable[mapOffset][1]);
                                    int diff;
                                    // The writer's lead wraps around the ring: with mapWidth 3 and
                                    // mapOffset 98 the lead is 5 and the actor keeps replaying,
                                    // while a lead of 6 switches to running.
                                    if (mapWidth < mapOffset)
                                        diff = (mapWidth + 100) - mapOffset;
                                    else
                                        diff = mapWidth - mapOffset;
                                    if (diff > 5) {
                                        setAction(ACT_RUNNING);
                                    }
                                }
                                if (canFly()) {
                                    setAction(ACT_CHASE);
                                }
                                break;
                            case ACT_RUNNING:
                                runScript();
                                if (canFly()) {
                                    setAction(ACT_CHASE);
                                }
                                break;
                        }
                        break;
                }
                // common epilogue
                clearPendingCommand();
                // When the player starts dying, an actor in state 0x10000 starts chasing the
                // player's current position.
                if ((player.action == ACT_DYING
                        && player.stateTimer <= 1)
                        || (player.getLowWord() == ACT_DYING
                        && player.stateTimer == 0)) {
                    if (this.flags2 == 0x10000 /*65536*/) {
                        setAction(ACT_CHASE);
                        setTarget(player.posX2,player.posY2);
                    }
                }
                // The actor goes back to patrol when it stands within the x-span of the player's
                // moving left neighbour, measured from bounds plus offsetX>>8.
                if (player.getLeftNeighbor() != null
                        && player.getLeftNeighbor().velY2 != 0
                        && this.posX2 >= player.getLeftNeighbor().bounds[0] + (player.getLeftNeighbor().offsetX >> 8)
                        && this.posX2 <= player.getLeftNeighbor().bounds[2] + (player.getLeftNeighbor().offsetX >> 8)) {
                    setAction(ACT_PATROL);
                }
                break;

            case 2:
            {
                // base behaviour
                switch (arg) {
                    case 0:
                        // With getParam3 equal to 100, an HP of 40 picks 13 and an HP of 20 picks
                        // 14; the quarter test overrides the half test.
                        int anim = (getHp() < (getParam3() >> 1))
                                ? 13
                                : 0;
                        anim = (getHp() < (getParam3() >> 2))
                                ? 14
                                : anim;
                        setAnim(anim);
                        dropToFloor();
                        // fall through
                    case 0x10000:
                        halt();
                        break;
                }

                // per-action override
                switch (action) {
                    case ACT_STAND:
                    case ACT_PATROL: {
                        halt();
                        int anim = (getHp() < (getParam3() >> 1)) ? 13 : baseAnim;
                        anim = (getHp() < (getParam3() >> 2)) ? 14 : anim;
                        setAnim(anim);
                        break;
                    }

                    case ACT_CHASE:
                    case ACT_IDLE:
                        followTarget(player);
                        setAnim(1);
                        break;

                    case ACT_RUNNING:
                        runScript();
                        break;

                    case ACT_DAMAGED:
                        changeAction(2, ACT_STAND);
                        // Damage is applied after the action changes to stand, and an HP of zero
                        // or less starts destruction.
                        addCounter(-damage);
                        if (getHp() <= 0) {
                            hitTest(0x20000, ACT_DESTROY);
                        }
                        break;

                    case ACT_DESTROY:
                        changeAction(3, ACT_DEAD);
                        break;

                    case ACT_DEAD:
                        // The guard ensures the player is pushed into state 0x70000 only once, and
                        // that state then starts this actor's destroy on the next event 0.
                        if (player.flags2 != 0x70000) {
                            player.hitTest(0x70000, 0x2BD);
                        }
                        break;
                }
                break;
            }

            case 9: // destroy cleanup
                // After this, event 0 has no table to write until events -1/-2 run again.
                effectTable = null;
                anchor = null;
                break;

            case 1003:
                // Hits are ignored while the actor is destroying or dead.
                if (action != ACT_DEAD && action != ACT_DESTROY) {
                    setAction(ACT_DAMAGED);
                }
                break;

            default:
                break;
        }

        return true;
    }
}
