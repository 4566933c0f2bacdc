package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    static int charge;
    public SoundPlayer animator;
    public Actor target;
    final short[] stats = new short[10];
    final byte[] stateBytes = new byte[19];
    public int posX;
    public int posY;
    public int depth;
    public int spriteSet;
    public boolean dead = false;
    public boolean actionQueued = false;
    public static int[] actionParams = new int[3];
    public static int[] dirY = new int[3];
    int flags = 0;
    public static short[] dirOffsets;
    int velX = 0;
    int velY = 0;
    int speed = 0;
    private static int[] baseX = new int[3];
    private static int[] baseY = new int[3];
    static int stateIndex;
    static int stateType;
    private static int[] offsetTable2 = {34, 96, 0, 0, 3};
    public static int spacing = 400;

    Actor nextActor;
    Actor partner;
    private Actor attacker;
    private Actor target2;
    int spawnX;
    int spawnY;
    private int offsetX;
    private int offsetY2;
    private int friction;
    private static int[] arrowTable = new int[4];
    private byte[] tileLayers = new byte[3];
    public static int gamePhase = 0;
    private int timer;
    public static int activeCount = 0;
    private int idleTimer = 0;
    private boolean captured;
    static Actor player;
    static Actor firstActor;

    final void updateSpriteScale() {
        if ((flags & 3) == 3 && (this != GameState.player || !GameState.manualControl)) {
            // With both low flag bits set and no manual control, stateBytes[1] indexes the
            // direction pairs directly; speed / speedUnit is integer division, so a speed below
            // speedUnit gives zero velocity.
            velX = dirOffsets[stateBytes[1] << 1] * (speed / GameState.speedUnit);
            velY = dirOffsets[(stateBytes[1] << 1) + 1] * (speed / GameState.speedUnit);
        } else {
            if (stateBytes[1] >= 4) {
                velX = dirOffsets[stateBytes[1] << 1] * (speed / GameState.speedUnit);
                velY = dirOffsets[(stateBytes[1] << 1) + 1] * (speed / GameState.speedUnit);
            } else {
                // Directions 0-3 are spread over the larger table by shifting left twice, so
                // direction 2 reads the pair at dirOffsets[16] and dirOffsets[17].
                velX = dirOffsets[stateBytes[1] << 2 << 1] * (speed / GameState.speedUnit);
                velY = dirOffsets[(stateBytes[1] << 2 << 1) + 1] * (speed / GameState.speedUnit);
            }
            // While the current opcode is a move (3, 4, 5, 7 or 20), velocity points at
            // spawnX/spawnY instead of the facing. The length checks keep a finished or
            // out-of-range script from being read.
            if (stateBytes[2] >= 0 && GameState.scripts.length > stateBytes[2] && GameState.scripts[stateBytes[2]].length > stateBytes[16] && (GameState.scripts[stateBytes[2]][stateBytes[16]] == 5 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 3 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 7 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 20 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 4)) {
                int cell = distanceToCell(spawnX, spawnY);
                velX = dirOffsets[cell << 1] * (speed / GameState.speedUnit);
                velY = dirOffsets[(cell << 1) + 1] * (speed / GameState.speedUnit);
            }
        }
    }

    public final void setOwner(Actor owner) {
        this.target = owner;
        this.target2 = owner;
    }

    final void advanceScript() {
        if (stateBytes[2] != -1) {
            if (stateBytes[16] == -1) {
                stateBytes[16] = 0;
            } else {
                // Skips the whole current instruction, opcode plus operands, using the opcode
                // length table. A value of -1 means the script has not started.
                stateBytes[16] += GameState.opcodeLengths[GameState.scripts[stateBytes[2]][stateBytes[16]]];
            }
            executeScript();
        }
    }

    public final int distanceSq(int x, int y) {
        int dx = Util.roundFixed(x - posX);
        int dy = Util.roundFixed(y - posY);
        return dx * dx + dy * dy;
    }

    /**
     * Needs a non-null partner and clears it at the end, so a second call without a new partner
     * fails.
     */
    public final void finishAction() {
        Actor.charge = 0;
        this.partner.setEnergy(0);
        this.partner.stateBytes[17] = 0;
        this.partner.updateSpriteScale();
        // clearPending runs while the partner is still in state 3; the next block then drops it to
        // state 2.
        if (this.partner.stateBytes[0] == 3) {
            Actor.clearPending();
        }
        if (this.partner.stateBytes[0] == 3) {
            this.partner.stateBytes[0] = 2;
            --GameState.capturedCount;
            // capturedCount is kept from going below zero.
            if (GameState.capturedCount < 0) {
                GameState.capturedCount = 0;
            }
            this.partner.setPosition(this.posX, this.posY);
        } else if (this.partner.isFlying() || this.partner.isSwimming()) {
            this.partner.baseFrame = 0;
            this.partner.selectFrame();
        }
        // The reaction is picked only on the first finish, since flagE is set right after.
        if (!this.partner.flagE) {
            GameState.reactionIndex = Util.randomRange(0, 5);
        }
        this.partner.flagE = true;
        // -6291457 is ~0x600000, so this clears bits 0x200000 (the blocked bit set by tryStep) and
        // 0x400000.
        this.partner.flags &= -6291457;
        this.partner.baseFrame = 0;
        this.partner.stateBytes[2] = -1;
        this.changeState(6);
        this.partner.findRouteSegment();
        this.partner = null;
    }

    public final int distanceTo(int x, int y) {
        return approxDistance(x - this.posX, y - this.posY);
    }

    public final boolean isAlive() {
        int tileFlags = GameState.tileFlags(TileMap.cellIndex(0, Util.roundFixed(this.posX), Util.roundFixed(this.posY)));
        // -225 is ~0xE0, so bits 0x20, 0x40 and 0x80 are dropped before comparing with depth. The
        // result is false only when the tile has bit 0x40 and depth is at or above that masked
        // level.
        if ((tileFlags & 0x40) == 0 || this.depth < (tileFlags & -225)) {
            return true;
        }
        return false;
    }

    final void executeScript() {
        if (stateBytes[2] != -1) {
            if (stateBytes[16] == -1) {
                stateBytes[16] = 0;
            }
            // A spawn point of -1 means no target; it stays that way when an opcode breaks out
            // early.
            spawnX = -1;
            spawnY = -1;
            // Past the end of the script the actor stops completely.
            if (stateBytes[16] >= GameState.scripts[stateBytes[2]].length) {
                this.speed = 0;
                this.velY = 0;
                this.velX = 0;
                return;
            }
            byte[] script = GameState.scripts[stateBytes[2]];
            int offset = stateBytes[16] + 1;
            byte arg = script[offset];

            switch (script[stateBytes[16]]) {
                case 3:
                case 4:
                case 5:
                case 7:
                case 20: {
                    byte sub = script[++offset];

                    // Both operands negative select a tile-map frame by their negated values;
                    // otherwise they name an object, and the target is its centre.
                    if (sub < 0 && arg < 0) {
                        int cellIdx = TileMap.charIndexMap[-sub] & 31;
                        this.spawnX = this.getFrameX(cellIdx, -arg) + Util.toFixed(TileMap.columnOffset(-sub));
                        int row = this.getFrameY(cellIdx, -arg);
                        this.spawnY = row + Util.toFixed(TileMap.rowOffset(-sub));
                        stateBytes[4] = (byte) (-arg);
                        stateBytes[5] = (byte) cellIdx;
                    } else {
                        int cellIdx = TileMap.charIndexMap[sub] & 31;
                        // With no layer loaded the spawn point stays at -1 and no move starts.
                        if (GameState.layers[TileMap.charIndexMap[sub] & 31] == null) {
                            break;
                        }
                        this.spawnX = GameState.objectX(sub, arg) + Util.toFixed(GameState.objectWidth(sub, arg) / 2);
                        int offY = GameState.objectY(sub, arg);
                        this.spawnY = offY + Util.toFixed(GameState.objectHeight(sub, arg) / 2);
                        stateBytes[4] = arg;
                        stateBytes[5] = (byte) cellIdx;
                    }

                    this.moveToPoint(this.spawnX, this.spawnY);

                    if (script[stateBytes[16]] == 5) {
                        setAnimFrame(this, 167, stateBytes[1], -1);
                    } else if (script[stateBytes[16]] == 3 || script[stateBytes[16]] == 4) {
                        setAnimFrame(this, 166, stateBytes[1], -1);
                    } else if (script[stateBytes[16]] == 20) {
                        // Opcode 20 faces the reverse of the four-way facing: direction 1 becomes
                        // (1 + 2) & 3 = 3.
                        setAnimFrame(this, 166, (byte) (stateBytes[1] + 2 & 3), -1);
                    } else {
                        setAnimFrame(this, 1, stateBytes[1], -1);
                    }
                    break;
                }

                case 8:
                    // Example: arg 3 gives a timer of 3000.
                    timer = arg * 1000;
                    idleTimer = 0;
                    setEnergy(0);
                    break;

                case 12:
                case 15:
                    // Searches type 4 first, then falls back to any type (-1). Opcode 21 does the
                    // same with type 2.
                    target2 = GameState.findActor(4, arg);
                    if (target2 == null) {
                        target2 = GameState.findActor(-1, arg);
                    }
                    setState((byte) 9, target2);
                    break;

                case 16: {
                    byte sub = script[offset + 2];
                    byte sub2 = script[offset + 1];

                    setEnergy(0);
                    spriteSet = arg + 14;
                    animator.setSequence(GameState.animations[arg + 14]);
                    // arg must be 0-4 to index offsetTable2. With arg 1, facing 2 and sub2 5, the
                    // sequence is 5 + 96 * 2 = 197.
                    int idx = sub2 + offsetTable2[arg] * stateBytes[1];
                    animator.setTransform(0);
                    animator.changeSequence(idx, sub);
                    break;
                }

                case 19: {
                    setState(arg, GameState.player);
                    actionQueued = true;
                    // Runs the next instruction in the same call, so opcode 19 chains into
                    // whatever follows it.
                    advanceScript();
                    break;
                }

                case 21:
                    target2 = GameState.findActor(2, arg);
                    if (target2 == null) {
                        target2 = GameState.findActor(-1, arg);
                    }
                    timer = 10000;
                    break;
            }
        }
    }

    final Actor findActorAt(int range) {
        int restricted = 1;
        Actor found = null;

        // Only the player, during missions of these types, is limited to flagged targets
        if (GameState.missionIndex == -1 || GameState.missionType != 4 && GameState.missionType != 62 &&
                GameState.missionType != 13 && GameState.missionType != 9 && GameState.missionType != 59 &&
                GameState.missionType != 49 && GameState.missionType != 41 && GameState.missionType != 1 &&
                GameState.missionType != 79 || (GameState.missionFlags & 2) != 2 && GameState.missionType != 9 &&
                GameState.missionType != 79 && GameState.missionType != 49 || !GameState.missionActive) {
            restricted = 0;
        }

        if (this != GameState.player) {
            restricted = 0;
        }

        Actor candidate = firstActor;
        // Strict less-than against range, so a candidate exactly at range is never chosen. Only
        // the mission-61 target accepts dist <= range.
        int bestDist = range;

        while (candidate != null) {
            if ((candidate.stateBytes[0] == 2 || candidate.stateBytes[0] == 3) &&
                    (candidate.flags & 4) != 4 && candidate.stats[0] > 0 &&
                    Util.absValue(candidate.depth - this.depth) < 2 &&
                    this.inTileRange(Util.roundFixed(candidate.posX), Util.roundFixed(candidate.posY))) {

                int dist = approxDistance(candidate.posX - this.posX, candidate.posY - this.posY);

                if (GameState.missionType == 61 && dist <= range && candidate == GameState.missionTarget) {
                    return candidate;
                }

                // dist > 0 skips any actor on the same point, including this one.
                if (dist > 0 && dist < bestDist &&
                        (restricted == 0 || (candidate.flags & 16384) == 16384)) {
                    found = candidate;
                    bestDist = dist;
                }
            }
            candidate = candidate.nextActor;
        }
        return found;
    }

    public final void setBounds(int x, int y, int z, int count) {
        if (count > 0) {
            // Picks a random lane in randomRange(1, count + 1). A count of zero or less is left as
            // is, so the (count - 1) terms below go negative.
            count = Util.randomRange(1, count + 1);
        }

        int cx;
        int cy;

        // An unchanged direction means no lane offset: offsets are -1 and side is 0.
        if (stateBytes[1] == stateBytes[15]) {
            this.offsetX = -1;
            this.offsetY2 = -1;
            stateBytes[3] = 0;
        } else {
            if (x >= 0 && y >= 0) {
                cx = getSpriteStart(x, y);
                cy = getSpriteEnd(x, y);
            } else {
                // Negative x and y refer to an object by their negated values.
                cx = GameState.objectX(-x, -y);
                cy = GameState.objectY(-x, -y);
            }
            int prevSide = stateBytes[15] >> 2;
            switch (stateBytes[1] >> 2) {
                case 0:
                    if (prevSide == 3) {
                        // The lane offset is (count - 1) * laneSpacing + laneSpacing / 2 before
                        // toFixed. With laneSpacing 8 and count 2 that is 12. stateBytes[3]
                        // records the side taken, -1 or 1.
                        this.offsetX = cx - Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[4] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetX = cx + Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[4] / 2;
                        stateBytes[3] = 1;
                    }
                    this.offsetY2 = cy;
                    break;
                case 1:
                    this.offsetX = cx;
                    if (prevSide == 0) {
                        this.offsetY2 = cy + Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[5] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetY2 = cy - Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[5] / 3;
                        stateBytes[3] = 1;
                    }
                    break;
                case 2:
                    if (prevSide == 1) {
                        this.offsetX = cx + Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[4] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetX = cx - Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[4] / 3;
                        stateBytes[3] = 1;
                    }
                    this.offsetY2 = cy;
                    break;
                case 3:
                    this.offsetX = cx;
                    if (prevSide == 2) {
                        this.offsetY2 = cy - Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[5] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetY2 = cy + Util.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[5] / 3;
                        stateBytes[3] = 1;
                    }
                    break;
                default:
                    break;
            }
        }

        if (x >= 0 && y >= 0) {
            this.spawnX = tileCenterOffset(x, y, z, Util.roundFixed(this.stats[4]), count);
            this.spawnY = computeReach(x, y, z, Util.roundFixed(this.stats[5]), count);
            stateBytes[4] = (byte) y;
            stateBytes[5] = (byte) x;
        } else {
            this.spawnX = GameState.objectX(-x, -y);
            this.spawnY = GameState.objectY(-x, -y);
        }
    }

    // Tests the four corners of each collision box; stops at the first blocked corner
    final boolean tryStep() {
        boolean blocked = false;
        for (int s = 0; s < Actor.gamePhase; s++) {
            for (int t = 0; t < 4; t++) {
                arrowTable[t] = 0;
            }
            int c = 0;
            while (c < 4) {
                // Corner c uses bit 0 for the right edge and bit 1 for the bottom edge, so c =
                // 0..3 covers all four corners of box s.
                int px = Actor.baseX[s] + (c & 1) * Actor.actionParams[s];
                int py = Actor.baseY[s] + (c >> 1) * Actor.dirY[s];
                // With more than one box, each box checks its own layer instead of the actor
                // depth.
                int layer = Actor.gamePhase > 1 ? this.tileLayers[s] : this.depth;
                if (!GameState.isBlocked(Util.roundFixed(px), Util.roundFixed(py), layer,
                        (stateBytes[0] == 2 || stateBytes[0] == 3) ? 3 : 2) &&
                        px >= 0 && py >= 0 &&
                        Util.roundFixed(px) < TileMap.getLayerWidth() &&
                        Util.roundFixed(py) < TileMap.getLayerHeight()) {
                    c++;
                } else {
                    // A successful tryAttack switches the view and returns false without touching
                    // the blocked bit.
                    if (this.tryAttack(px, py)) {
                        GameState.markPosition(this.posX, this.posY);
                        GameState.viewToggled = !GameState.viewToggled;
                        GameState.pendingState = 3;
                        TileMap.refreshView();
                        Util.resetFlags();
                        return blocked;
                    }
                    // The blocked bit 0x200000 is set only when hitTestZone also fails.
                    if (!this.hitTestZone(px, py)) {
                        flags |= 0x200000;
                        this.attacker = null;
                        blocked = true;
                    }
                    return blocked;
                }
            }
        }
        // Reached only when every corner is free; -2097153 is ~0x200000.
        flags &= -2097153;
        return blocked;
    }

    public final void setBounds2(int x, int y, int z, int count) {
        this.posX = tileCenterOffset(x, y, z, Util.roundFixed(this.stats[4]), count);
        this.posY = computeReach(x, y, z, Util.roundFixed(this.stats[5]), count);
        // Depth is taken from the tile under the new position, masked the same way as in isAlive.
        this.depth = GameState.tileFlags(TileMap.cellIndex(0, Util.roundFixed(this.posX), Util.roundFixed(this.posY))) & -225;
    }

    final int distanceToCell(int x, int y) {
        return directionTo(this.posX, this.posY, x, y);
    }

    public final int distanceToActor(Actor other) {
        return distanceTo(other.posX, other.posY);
    }

    public final int distanceSqToActor(Actor other) {
        int dx = Util.roundFixed(other.posX - this.posX);
        int dy = Util.roundFixed(other.posY - this.posY);
        return dx * dx + dy * dy;
    }

    public final void jumpTo(int x, int y) {
        this.spawnX = getFrameX(x, y) + this.snapX();
        this.spawnY = getFrameY(x, y) + this.snapY();
        // Jitters the target by up to 16 units, in fixed point, on each axis.
        this.spawnX += Util.randomRange(-Util.toFixed(16), Util.toFixed(16));
        this.spawnY += Util.randomRange(-Util.toFixed(16), Util.toFixed(16));
        stateBytes[4] = (byte) y;
        stateBytes[5] = (byte) x;
        moveToPoint(this.spawnX, this.spawnY);
        setAnimFrame(this, 166, stateBytes[1], -1);
    }

    public final void faceToward(int x, int y) {
        // Runs once: dead guards it, so repeat calls keep the first heading.
        if (!this.dead) {
            flags |= 0x400;
            this.dead = true;
            stateBytes[1] = (byte) this.distanceToCell(x, y);
            // Adds 8 of 16 directions to turn away from the point: direction 3 becomes 11.
            stateBytes[1] = (byte) (stateBytes[1] + 8 & 15);
            if (this.animator != null) {
                setAnimFrame(this, 29, stateBytes[1], -1);
            }
            int stepTicks = GameState.frameTime;
            this.speed = 5376;
            // Depth is filled from the tile only when still unset (-1).
            if (this.depth == -1) {
                this.depth = GameState.tileFlags(TileMap.cellIndex(0, Util.roundFixed(this.posX), Util.roundFixed(this.posY))) & -225;
            }
            this.friction = 8;
        }
    }
}
