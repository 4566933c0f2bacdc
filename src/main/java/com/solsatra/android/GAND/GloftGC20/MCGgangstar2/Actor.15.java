package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * A moving game object. Shared statics hold game-wide counters and scratch arrays, while
 * stateBytes, stats and flags hold per-actor state.
 */
final class Actor {
    public static Actor[] allActors;
    static Actor firstActor;
    static Actor player;
    public static int heightOffset;
    static int pendingAction2;
    static int actionState;
    static int cooldownTimer;
    static int elapsedTicks;
    public static int[][] frameData;
    static int blinkTimer;
    public static int killCount;
    public static int penaltyB;
    static boolean paused;
    static boolean paused2;
    static int impactX;
    static int impactY;
    /**
     * Shared scratch is not per actor: markAttacker reads slot 0 right after updateHitbox fills
     * it.
     */
    private static int[] baseX = new int[3];
    private static int[] baseY = new int[3];
    public static int[] actionParams = new int[3];
    public static int[] dirY = new int[3];
    public static Actor altTarget = null;
    /**
     * Four turn orders of four relative turns each, read in rows of four: straight, left, right,
     * back; straight, right, left, back; then two orders that try a turn before going straight.
     * Back (2) is always last.
     */
    private static int[] directionTable = {0, -1, 1, 2, 0, 1, -1, 2, 1, -1, 0, 2, -1, 1, 0, 2};
    public static boolean diagonalMove = false;
    public static int tileSize = 400;
    public static byte[] eatCounts = new byte[6];
    public static byte[] frameOffsetX = new byte[6];
    /**
     * Room for eight crossing points, as x, y pairs.
     */
    static int[] intersectPoints = new int[16];
    public Actor target;
    private Actor target2;
    public SoundPlayer animator;
    public int animFrame;
    public int posX;
    public int posY;
    public int depth;
    int prevHeading;
    public int frameIndex2;
    private int[] corners;
    private int[] pathPointsB;
    int spawnX;
    int spawnY;
    private int offsetX;
    private int offsetY2;
    private int timer;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    private int cachedIndex = -1;
    private int idleTimer = 0;
    private boolean blocked = false;

    private void snapToNearestNode() {
        if (Game.spriteTable == null) {
            return;
        }
        // Node coordinates are stored relative to the snap offset and in whole units, so the
        // position is shifted and rounded before comparing.
        int actorX = Utils.roundFixed(this.posX - this.snapX());
        int actorY = Utils.roundFixed(this.posY - this.snapY());
        if (TileMap.cellIndexAt(this.posX, this.posY) < 0 || TileMap.cellIndexAt(this.posX, this.posY) >= TileMap.cellMap.length) {
            return;
        }
        int idx = TileMap.tileAt(this.posX, this.posY);
        int cell = TileMap.cellIndexAt(this.posX, this.posY);
        if (Game.spriteTable[idx] == null) {
            // look for node data in one of the four neighbouring cells
            int[] offsets = { 1, -TileMap.mapCols, -1, TileMap.mapCols };
            int j = 0;
            while (j < 4) {
                int neighbour = cell + offsets[j];
                if (neighbour >= 0 && neighbour < TileMap.cellCount) {
                    // The low five bits of a cell give its sprite-table index.
                    int candidate = TileMap.cellMap[neighbour] & 0x1F;
                    // Horizontal neighbours (even j) must be on the same row. Otherwise cell ± 1
                    // would wrap to the other end of the adjacent row.
                    if ((j & 0x1) == 0x1 || cell / TileMap.mapCols == neighbour / TileMap.mapCols) {
                        if (neighbour >= 0 && neighbour < TileMap.cellCount) {
                            if (Game.spriteTable[candidate] != null) {
                                idx = candidate;
                                break;
                            }
                        }
                    }
                }
                ++j;
            }
        }
        if (Game.spriteTable[idx] == null) {
            return;
        }
        short[] nodes = Game.spriteTable[idx];
        // Each node is five shorts with x and y first. The nearest node is found by |dx| + |dy|,
        // and on a tie the first one wins.
        int bestDistance = 268435455;
        int nearest = -1;
        for (int i = 0; i < nodes.length / 5; ++i) {
            int distanceX = Utils.absValue(nodes[i * 5] - actorX);
            int distanceY = Utils.absValue(nodes[i * 5 + 1] - actorY);
            if (distanceX + distanceY < bestDistance) {
                bestDistance = distanceX + distanceY;
                nearest = i;
            }
        }
        // With fewer than five entries, nearest stays -1 and is passed on as is.
        this.jumpTo(idx, nearest);
    }

    private void clearPath() {
        this.moveToPoint(this.target2.posX, this.target2.posY);
    }

    private void handleCollision() {
        // Checks run in priority order. Flag 0x20000000 only keeps health at 1, and flag 0x20000
        // removes the actor, so neither reaches the counting below.
        if ((this.flags & 0x20000000) == 0x20000000) {
            this.stats[0] = 1;
            return;
        }
        if ((this.flags & 0x20000) == 0x20000) {
            if (this == Game.player.target) {
                this.target = null;
            }
            // The shared reference is cleared before release so that nothing keeps pointing at the
            // released actor.
            if (this == Actor.altTarget) {
                Actor.altTarget = null;
            }
            Game.setCellFlag(this.posX, this.posY, 8);
            Game.spawnEffect(this.posX, this.posY, 60, 4900, (Actor) null);
            this.release();
            return;
        }
        // While the bonus is active, actors with flag 0x20 are refilled to 100 and sent into state
        // 7 against the player instead of dying.
        if (Game.bonusActive && (this.flags & 0x20) == 0x20) {
            this.stats[0] = 100;
            this.setState((byte) 7, Game.player);
            return;
        }
        // A kill counts only when health is gone, the actor is the player's target or altTarget,
        // and flag 0x800 is clear.
        if (this.stats[0] <= 0 && (this == Game.player.target || this == Actor.altTarget) && (this.flags & 0x800) != 0x800) {
            boolean specialKill = false;
            if ((this.flags & 0x20) == 0x20) {
                specialKill = true;
            }
            // eatCounts and frameOffsetX have six entries, so Game.lastKey must be 0..5 here.
            ++Actor.eatCounts[Game.lastKey];
            ++Actor.killCount;
            if (specialKill) {
                ++Actor.frameOffsetX[Game.lastKey];
                ++Actor.penaltyB;
            }
            final int levelBefore = Game.lastKey;
            // Kill thresholds 4, 8, 13, 19 and 25 map to slots 1 to 5. For example, a killCount of
            // 10 selects slot 2.
            if (Actor.killCount >= 25) {
                resetSlot(5);
            }
            else if (Actor.killCount >= 19) {
                resetSlot(4);
            }
            else if (Actor.killCount >= 13) {
                resetSlot(3);
            }
            else if (Actor.killCount >= 8) {
                resetSlot(2);
            }
            else if (Actor.killCount >= 4) {
                resetSlot(1);
            }
            // The fallback tables below run only while Game.lastKey still equals the value saved
            // before the kill-count table. At most the first table that changes it takes effect.
            if (levelBefore == Game.lastKey) {
                // penaltyB thresholds 1, 3, 5, 7 and 10 map to slots 1 to 5. For example, 6
                // selects slot 3.
                if (Actor.penaltyB >= 10) {
                    resetSlot(5);
                }
                else if (Actor.penaltyB >= 7) {
                    resetSlot(4);
                }
                else if (Actor.penaltyB >= 5) {
                    resetSlot(3);
                }
                else if (Actor.penaltyB >= 3) {
                    resetSlot(2);
                }
                else if (Actor.penaltyB > 0) {
                    resetSlot(1);
                }
                if (levelBefore == Game.lastKey) {
                    // If neither total moved the slot, staying in slot n (1 to 4) with at least n
                    // + 4 recorded hits moves to slot n + 1.
                    if (Game.lastKey == 1 && Actor.eatCounts[Game.lastKey] >= 5) {
                        resetSlot(2);
                    }
                    else if (Game.lastKey == 2 && Actor.eatCounts[Game.lastKey] >= 6) {
                        resetSlot(3);
                    }
                    else if (Game.lastKey == 3 && Actor.eatCounts[Game.lastKey] >= 7) {
                        resetSlot(4);
                    }
                    else if (Game.lastKey == 4 && Actor.eatCounts[Game.lastKey] >= 8) {
                        resetSlot(5);
                    }
                }
            }
        }
        if (Game.pendingAction2 >= 0 && (this.stateBytes[6] == 3 || this.stateBytes[6] == 42 || this.stateBytes[6] == 43 || (this.flags & 0x800000) == 0x800000 || (this.flags & 0x1000) == 0x1000 || (this.flags & 0x20000000) == 0x20000000)) {
            Game.runStep();
        }
        // depth is saved before handleAction(12) runs.
        this.cachedIndex = this.depth;
        this.handleAction(12, null);
        Game.sendEvent(this, 7);
        this.stateBytes[0] = 6;
        this.idleTimer = 0;
        this.timer = 3000;
        // Flags are rebuilt from scratch. Only 0x20, the sign bit, 0x20000000 and 0x20000 survive,
        // and 0x401 is always set.
        this.flags = (this.flags & 0x20 | 0x401 | (this.flags & Integer.MIN_VALUE) | (this.flags & 0x20000000) | (this.flags & 0x20000));
        this.stats[0] = 0;
        this.velX = 0;
        this.velY = 0;
        this.speed = 0;
        this.updateSpriteScale();
        setAnimFrame(this, 29, this.stateBytes[1], -1);
    }

    private void chaseTarget() {
        // Leash check: giving up past a squared distance of 102400 (a distance of 320) from spawn.
        // During action 48, actors with flag 0x800 may go to 204800 instead.
        if (this.distanceSq(this.spawnX, this.spawnY) > 102400 && (Game.actionState != 48 || (this.flags & 0x800) != 0x800) || this.distanceSq(this.spawnX, this.spawnY) > 204800) {
            this.setState((byte) 0, null);
            this.speed = Game.heightOffset;
            this.updateSpriteScale();
            setAnimFrame(this, 167, this.stateBytes[1], -1);
            this.resetPath();
            return;
        }
        final int deltaX = Game.player.posX - this.posX;
        final int deltaY = Game.player.posY - this.posY;
        // The dominant axis is tried first, and ties count as vertical. If every tried move fails,
        // the facing is still set to the last fallback without moving.
        if (Utils.absValue(deltaX) > Utils.absValue(deltaY)) {
            if (deltaX < 0 && this.tryMove(0)) {
                this.stateBytes[1] = 0;
            }
            else if (deltaX > 0 && this.tryMove(2)) {
                this.stateBytes[1] = 2;
            }
            else if (deltaY < 0 && this.tryMove(3)) {
                this.stateBytes[1] = 3;
            }
            else {
                this.stateBytes[1] = 1;
            }
        }
        else if (deltaY < 0 && this.tryMove(3)) {
            this.stateBytes[1] = 3;
        }
        else if (deltaY > 0 && this.tryMove(1)) {
            this.stateBytes[1] = 1;
        }
        else if (deltaX < 0 && this.tryMove(0)) {
            this.stateBytes[1] = 0;
        }
        else {
            this.stateBytes[1] = 2;
        }
        if (this.speed != Game.elapsedTicks) {
            this.speed = Game.elapsedTicks;
        }
        this.updateSpriteScale();
        setAnimFrame(this, 167, this.stateBytes[1], -1);
    }

    public static int tileCenterOffset(final int group, final int index, final int side, final int width, final int span) {
        int fixed = getSpriteStart(group, index);
        int size = Utils.absValue((short) Game.frameData[group][index * 7 + 2]);
        final int otherSize = Utils.absValue((short) Game.frameData[group][index * 7 + 3]);
        if (size <= otherSize) {
            size = otherSize;
        }
        switch (side) {
            case 0: {
                // Sides 0 and 2 move along x by half the width, plus half the larger record size
                // in tiles, plus 16. Sides 1 and 3 move by (span - 1) * tileSize + tileSize / 2;
                // with a span of 2 and a tileSize of 400 that is 600 before conversion to fixed
                // point.
                fixed = fixed + Utils.toFixed(width >> 1) + Utils.toFixed(size * Game.tileSize / 2) + Utils.toFixed(16);
                break;
            }
            case 1: {
                fixed -= Utils.toFixed((span - 1) * Game.tileSize + Game.tileSize / 2);
                break;
            }
            case 2: {
                fixed = fixed - Utils.toFixed(width >> 1) - Utils.toFixed(size * Game.tileSize / 2) - Utils.toFixed(16);
                break;
            }
            case 3: {
                fixed += Utils.toFixed((span - 1) * Game.tileSize + Game.tileSize / 2);
                break;
            }
            default:
                break;
        }
        return fixed;
    }

    public static void markAttacker(final Actor actor) {
        if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
            if ((actor.flags & 0x100) == 0x100 && actor.stateBytes[0] == 5) {
                actor.computeHitBox(actor.corners, false);
            }
            else {
                actor.updateHitbox();
                // An axis-aligned box built from the scratch arrays filled by updateHitbox. Its
                // corners go round from the top-left: (x, y), (x + w, y), (x + w, y + h), (x, y +
                // h).
                actor.corners[0] = Utils.roundFixed(Actor.baseX[0]);
                actor.corners[1] = Utils.roundFixed(Actor.baseY[0]);
                actor.corners[2] = Utils.roundFixed(Actor.baseX[0] + Actor.actionParams[0]);
                actor.corners[3] = Utils.roundFixed(Actor.baseY[0]);
                actor.corners[4] = Utils.roundFixed(Actor.baseX[0] + Actor.actionParams[0]);
                actor.corners[5] = Utils.roundFixed(Actor.baseY[0] + Actor.dirY[0]);
                actor.corners[6] = Utils.roundFixed(Actor.baseX[0]);
                actor.corners[7] = Utils.roundFixed(Actor.baseY[0] + Actor.dirY[0]);
            }
        }
        else {
            final int sequenceIndex = actor.animator.sequenceIndex;
            // The previous corners are copied into pathPointsB before computeCorners overwrites
            // them.
            for (int i = 0; i < 8; ++i) {
                actor.pathPointsB[i] = actor.corners[i];
            }
            computeCorners(actor, sequenceIndex, actor.corners);
        }
        refreshCorners(actor);
    }

    /**
     * delta is only ever written, so the caller must zero it first. Later keys override earlier
     * ones. For facing, delta x of -1 gives 2, +1 gives 0, delta y of -1 gives 1 and +1 gives 3.
     */
    private void readInputDirection(final int[] delta) {
        if (Utils.isPositive(3) || Utils.isPositive(10)) {
            delta[0] = -1;
            this.stateBytes[1] = 2;
        }
        if (Utils.isPositive(4) || Utils.isPositive(12)) {
            delta[0] = 1;
            this.stateBytes[1] = 0;
        }
        if (Utils.isPositive(1) || Utils.isPositive(8)) {
            delta[1] = -1;
            this.stateBytes[1] = 1;
        }
        if (Utils.isPositive(2) || Utils.isPositive(14)) {
            delta[1] = 1;
            this.stateBytes[1] = 3;
        }
        if (Utils.isPositive(7)) {
            delta[0] = -1;
            delta[1] = -1;
            this.stateBytes[1] = 1;
        }
        if (Utils.isPositive(9)) {
            delta[0] = 1;
            delta[1] = -1;
            this.stateBytes[1] = 1;
        }
        if (Utils.isPositive(13)) {
            delta[0] = -1;
            delta[1] = 1;
            this.stateBytes[1] = 3;
        }
        if (Utils.isPositive(15)) {
            delta[0] = 1;
            delta[1] = 1;
            this.stateBytes[1] = 3;
        }
        // On the first frame of a diagonal press, diagonalMove is still false and the facing flips
        // to the horizontal axis. On later frames it keeps the vertical facing set just above.
        if (Utils.isPositive(7)) {
            delta[0] = -1;
            delta[1] = -1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 1) {
                    this.stateBytes[1] = 2;
                }
                else {
                    this.stateBytes[1] = 1;
                }
            }
        }
        if (Utils.isPositive(9)) {
            delta[0] = 1;
            delta[1] = -1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 1) {
                    this.stateBytes[1] = 0;
                }
                else {
                    this.stateBytes[1] = 1;
                }
            }
        }
        if (Utils.isPositive(13)) {
            delta[0] = -1;
            delta[1] = 1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 3) {
                    this.stateBytes[1] = 2;
                }
                else {
                    this.stateBytes[1] = 3;
                }
            }
        }
        if (Utils.isPositive(15)) {
            delta[0] = 1;
            delta[1] = 1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 3) {
                    this.stateBytes[1] = 0;
                }
                else {
                    this.stateBytes[1] = 3;
                }
            }
        }
        if (delta[0] != 0 && delta[1] != 0) {
            Actor.diagonalMove = true;
        }
        else {
            Actor.diagonalMove = false;
        }
    }

    // Stores in impactX/impactY the mean of all points where the edges of the two polygons cross, or -1 if none.
    private static void computeIntersection(final int[] first, final int[] second) {
        int length = 0;
        for (int i = 0; i < first.length; i += 2) {
            final int startX = first[i];
            final int startY = first[i + 1];
            int endX;
            int endY;
            if (i + 2 < first.length) {
                endX = first[i + 2];
                endY = first[i + 3];
            }
            else {
                endX = first[0];
                endY = first[1];
            }
            for (int j = 0; j < second.length; j += 2) {
                final int otherStartX = second[j];
                final int otherStartY = second[j + 1];
                int otherEndX;
                int otherEndY;
                if (j + 2 < first.length) {
                    otherEndX = second[j + 2];
                    otherEndY = second[j + 3];
                }
                else {
                    otherEndX = second[0];
                    otherEndY = second[1];
                }
                if (Utils.segmentsIntersect(endX, endY, startX, startY, otherEndX, otherEndY, otherStartX, otherStartY) == 1) {
                    // intersectPoints holds at most eight points, so the polygons passed in must
                    // not cross more often than that.
                    Actor.intersectPoints[length] = Utils.hitX;
                    Actor.intersectPoints[length + 1] = Utils.hitY;
                    length += 2;
                }
            }
        }
        if (length == 0) {
            Actor.impactX = -1;
            Actor.impactY = -1;
        }
        else if (length == 2) {
            Actor.impactX = Actor.intersectPoints[0];
            Actor.impactY = Actor.intersectPoints[1];
        }
        else if (length == 4) {
            // The midpoint is written as a + (b - a) / 2.
            Actor.impactX = Actor.intersectPoints[0] + (Actor.intersectPoints[2] - Actor.intersectPoints[0]) / 2;
            Actor.impactY = Actor.intersectPoints[1] + (Actor.intersectPoints[3] - Actor.intersectPoints[1]) / 2;
        }
        else {
            Actor.impactX = 0;
            Actor.impactY = 0;
            for (int k = 0; k < length; k += 2) {
                Actor.impactX += Actor.intersectPoints[k];
                Actor.impactY += Actor.intersectPoints[k + 1];
            }
            // length / 2 is the number of points, so this gives their mean.
            Actor.impactX /= length / 2;
            Actor.impactY /= length / 2;
        }
    }

    private void updateMovement() {
        if (Game.frameData == null) {
            return;
        }
        if (this.stateBytes[6] == 14 && Game.paused2 && Game.cooldownTimer > 0) {
            return;
        }
        if (this.stateBytes[6] == 14 && Game.paused2) {
            int slot;
            // The scan stops only when it finds this actor, so the actor must be present in
            // Game.allActors.
            for (slot = 0; Game.allActors[slot] != this; ++slot) {}
            Game.itemFlags[slot] = this.stateBytes[16];
            // Slots after Game.npcStartIndex may not sit further back on their waypoint list than
            // Game.npcRowMin - 4. The clamped index is written back to both copies.
            if (slot > Game.npcStartIndex && Game.itemFlags[slot] < Game.npcRowMin - 4) {
                Game.itemFlags[slot] = (byte) (Game.npcRowMin - 4);
                this.stateBytes[16] = Game.itemFlags[slot];
                byte column = Game.worldSprites[this.stateBytes[2]][this.stateBytes[16]];
                byte row = Game.worldSprites[this.stateBytes[2]][this.stateBytes[16] + 1];
                int deltaX;
                int deltaY;
                // A waypoint is a (column, row) pair. When both are non-negative it is a sprite
                // cell; otherwise their negations are passed to Game.worldX and Game.worldY.
                if (column >= 0 && row >= 0) {
                    deltaX = getSpriteStart(row, column) - this.posX;
                    deltaY = getSpriteEnd(row, column) - this.posY;
                }
                else {
                    deltaX = Game.worldX(-row, -column) - this.posX;
                    deltaY = Game.worldY(-row, -column) - this.posY;
                }
                if (Utils.absValue(deltaX) > Utils.absValue(deltaY)) {
                    // Heading code in stateBytes[15] is 0 for +x, 4 for -y, 8 for -x and 12 for
                    // +y, so shifting right by 2 gives a side of 0..3. side ^ 2 is the opposite
                    // side.
                    this.stateBytes[15] = deltaX > 0 ? (byte) 0 : (byte) 8;
                }
                else {
                    this.stateBytes[15] = deltaY > 0 ? (byte) 12 : (byte) 4;
                }
                final int side = this.stateBytes[15] >> 2;
                int size = 0;
                // Each record is seven ints. Words 2 and 3 each carry two 16-bit sizes, with the
                // high half taken by >> 16 and the low half by the short cast. The facing side
                // selects which one is used.
                switch (side ^ 0x2) {
                    case 0: {
                        size = Utils.absValue(Game.frameData[row][column * 7 + 2] >> 16);
                        break;
                    }
                    case 1: {
                        size = Utils.absValue((short) Game.frameData[row][column * 7 + 2]);
                        break;
                    }
                    case 2: {
                        size = Utils.absValue(Game.frameData[row][column * 7 + 3] >> 16);
                        break;
                    }
                    case 3: {
                        size = Utils.absValue((short) Game.frameData[row][column * 7 + 3]);
                        break;
                    }
                    default:
                        break;
                }
                int halfSize = size >> 1;
                // The half-size is never 0, so placeAround always gets an offset of at least 1.
                if (halfSize == 0) {
                    halfSize = 1;
                }
                this.setBounds(row, column, side, halfSize);
                this.placeAround(row, column, side ^ 0x2, halfSize);
                this.idleTimer = 133;
                return;
            }
        }
        if (this.blocked && this.stateBytes[6] != 7 && (!Game.paused2 || (this.flags & 0x800) != 0x800)) {
            this.addHealth(61439);
            this.updateSpriteScale();
            if (this.speed == 0) {
                this.hasAttackTarget();
            }
        }
        if (this.stateBytes[6] != 7) {
            this.applyMovement(true);
        }
        if ((!this.blocked || this.stateBytes[6] == 7) && (this.stateBytes[6] != 14 || Game.paused2) && ((Game.paused2 && this.checkBounds()) || this.idleTimer >= 200)) {
            if (Game.paused2 && this.stateBytes[2] != -1) {
                Game.notifyStop(this);
            }
            if (this.checkBounds()) {
                final byte group = this.stateBytes[5];
                // A group or record index outside frameData sends the actor to state 17 instead of
                // reading past the table.
                if (group >= Game.frameData.length) {
                    this.setState((byte) 17, null);
                    return;
                }
                if (this.stateBytes[4] * 7 >= Game.frameData[group].length) {
                    this.setState((byte) 17, null);
                    return;
                }
                final short lowWidth = (short) Game.frameData[group][this.stateBytes[4] * 7 + 2];
                final short lowHeight = (short) Game.frameData[group][this.stateBytes[4] * 7 + 3];
                final int highWidth = Game.frameData[group][this.stateBytes[4] * 7 + 2] >> 16;
                final int highHeight = Game.frameData[group][this.stateBytes[4] * 7 + 3] >> 16;
                if (lowWidth >= 0 && lowHeight >= 0 && highWidth >= 0 && highHeight >= 0 && Game.menuMode != 0 && !Game.flagG && this.stateBytes[6] != 7
                        && (this.stateBytes[2] < 0 || this.stateBytes[6] != 14 && this.stateBytes[6] != 9) && ((this.flags & 0x800) == 0 || Game.actionState != 13)
                        && (Actor.paused != ((this.stateBytes[1] & 0x4) == 0) || Actor.blinkTimer > 7200)) {
                    this.speed = 0;
                    this.updateSpriteScale();
                    return;
                }
                if (this.stateBytes[2] == -1 && Game.frameData != null && Game.frameData[group] != null) {
                    final int exits = Game.frameData[group][this.stateBytes[4] * 7 + 4];
                    // pick one of four turn orders at random and take the first open exit
                    int turnOrder;
                    // The first draw chooses between the straight-first rows (0, 1) and the
                    // turn-first rows (2, 3). The second draw picks the odd or even row within
                    // that pair.
                    if (Utils.randomRange(0, 100) < 25) {
                        turnOrder = 2;
                    }
                    else {
                        turnOrder = 0;
                    }
                    if (Utils.randomRange(0, 100) > 50) {
                        ++turnOrder;
                    }
                    int attempt = 0;
                    int direction;
                    while (true) {
                        final int heading = this.stateBytes[1] / 4;
                        final int nextAttempt = attempt + 1;
                        // heading is 0..3 here because stateBytes[1] holds 0, 4, 8 or 12 on this
                        // path. Adding a relative turn of -1..2 gives -1..5, which the next lines
                        // fold back into 0..3 (for example -1 becomes 3 and 5 becomes 1).
                        direction = Actor.directionTable[attempt + (turnOrder << 2)] + heading;
                        if (direction < 0) {
                            direction += 4;
                        }
                        else {
                            direction &= 0x3;
                        }
                        // exits packs two bits per absolute direction, so direction d is open when
                        // bits 2d or 2d+1 are set; for d = 1 the mask is 0xC. After the fourth
                        // attempt the last candidate is taken even if closed.
                        if ((3 << (direction << 1) & exits) != 0 || nextAttempt >= 4) {
                            break;
                        }
                        attempt = nextAttempt;
                    }
                    final short link = getAnimData(group, this.stateBytes[4], direction);
                    // The high byte of link is the next group and the low byte is the index within
                    // it. A group of -1 means no link, and the actor stays where it is.
                    final byte nextGroup = (byte) (link >>> 8);
                    final short nextIndex = (short) (link & 0xFF);
                    if (nextGroup == -1) {
                        return;
                    }
                    this.stateBytes[15] = (byte) (direction << 2);
                    int size;
                    switch (direction ^ 0x2) {
                        case 0: {
                            size = Utils.absValue(Game.frameData[nextGroup][nextIndex * 7 + 2] >> 16);
                            break;
                        }
                        case 1: {
                            size = Utils.absValue((short) Game.frameData[nextGroup][nextIndex * 7 + 2]);
                            break;
                        }
                        case 2: {
                            size = Utils.absValue(Game.frameData[nextGroup][nextIndex * 7 + 3] >> 16);
                            break;
                        }
                        case 3: {
                            size = Utils.absValue((short) Game.frameData[nextGroup][nextIndex * 7 + 3]);
                            break;
                        }
                        default: {
                            size = 0;
                            break;
                        }
                    }
                    final int halfSize = size >> 1;
                    this.placeAround(nextGroup, nextIndex, direction ^ 0x2, halfSize != 0 ? halfSize : 1);
                }
                else if (this.stateBytes[2] >= 0) {
                    // The waypoint cursor moves in steps of two because each waypoint takes two
                    // bytes.
                    if (this.stateBytes[16] < Game.worldSprites[this.stateBytes[2]].length) {
                        this.stateBytes[16] += 2;
                    }
                    if (Game.paused2) {
                        int slot;
                        for (slot = 0; Game.allActors[slot] != this; ++slot) {}
                        Game.itemFlags[slot] = this.stateBytes[16];
                    }
                    // At the end of the list: while Game.paused2 is set the actor stays on its
                    // path and, once speed is 0, enters state 4 with flag 0x4. Otherwise the path
                    // is dropped by setting stateBytes[2] to -1.
                    if (this.stateBytes[16] >= Game.worldSprites[this.stateBytes[2]].length) {
                        if (Game.paused2) {
                            this.addHealth(61439);
                            if (this.speed == 0) {
                                this.stateBytes[0] = 4;
                                this.flags |= 0x4;
                            }
                            return;
                        }
                        this.stateBytes[2] = -1;
                        this.addHealth(this.speed);
                        return;
                    }
                    final short column = (short) Game.worldSprites[this.stateBytes[2]][this.stateBytes[16]];
                    final byte row = Game.worldSprites[this.stateBytes[2]][this.stateBytes[16] + 1];
                    int deltaX;
                    int deltaY;
                    if (column >= 0 && row >= 0) {
                        deltaX = getSpriteStart(row, column) - this.posX;
                        deltaY = getSpriteEnd(row, column) - this.posY;
                    }
                    else {
                        deltaX = Game.worldX(-row, -column) - this.posX;
                        deltaY = Game.worldY(-row, -column) - this.posY;
                    }
                    if (Utils.absValue(deltaX) > Utils.absValue(deltaY)) {
                        this.stateBytes[15] = deltaX > 0 ? (byte) 0 : (byte) 8;
                    }
                    else {
                        this.stateBytes[15] = deltaY > 0 ? (byte) 12 : (byte) 4;
                    }
                    final int side = this.stateBytes[15] >> 2;
                    int size = 0;
                    switch (side ^ 0x2) {
                        case 0: {
                            size = Utils.absValue(Game.frameData[row][column * 7 + 2] >> 16);
                            break;
                        }
                        case 1: {
                            size = Utils.absValue((short) Game.frameData[row][column * 7 + 2]);
                            break;
                        }
                        case 2: {
                            size = Utils.absValue(Game.frameData[row][column * 7 + 3] >> 16);
                            break;
                        }
                        case 3: {
                            size = Utils.absValue((short) Game.frameData[row][column * 7 + 3]);
                            break;
                        }
                        default:
                            break;
                    }
                    final int halfSize = size >> 1;
                    this.placeAround(row, column, side ^ 0x2, halfSize != 0 ? halfSize : 1);
                    this.idleTimer = 133;
                    return;
                }
            }
            else if (this.stateBytes[1] == this.stateBytes[15]) {
                // Straight travel aims at 2050, but stats[7] replaces that for the first actor
                // during action 13 and for path followers while Game.paused2 is set.
                short maxSpeed = 2050;
                if (Game.pendingAction2 >= 0 && Game.actionState == 13 && this == Game.firstActor || Game.paused2 && this.stateBytes[2] >= 0) {
                    maxSpeed = this.stats[7];
                }
                if (this.speed < maxSpeed) {
                    this.addMoveTime(maxSpeed - this.speed);
                    if (this.stateBytes[2] >= 0) {
                        this.updateSpriteScale();
                    }
                }
                this.updateFacing3();
            }
            else {
                // While turning, speed is held between 800 and 1000. For path followers under
                // Game.paused2 the bounds are 1000 and 1800.
                int minSpeed = 800;
                int maxSpeed;
                if (Game.paused2 && this.stateBytes[2] >= 0) {
                    maxSpeed = 1800;
                    minSpeed = 1000;
                }
                else {
                    maxSpeed = 1000;
                }
                if (this.speed > maxSpeed) {
                    this.addHealth(this.speed - maxSpeed);
                }
                else if (this.speed < minSpeed) {
                    this.addMoveTime(maxSpeed - this.speed);
                }
                // An offsetX of -1 means the turn point has been reached, and the rotation
                // direction follows the sign of stateBytes[3].
                if (this.offsetX == -1) {
                    if (this.stateBytes[3] > 0) {
                        this.rotate(1, false, this.flags);
                    }
                    else {
                        this.rotate(-1, false, this.flags);
                    }
                    this.idleTimer = 66;
                    return;
                }
                // The turn point counts as reached once the actor passes offsetX or offsetY2 in
                // its heading's direction. This uses the same 0/4/8/12 heading codes as above.
                switch (this.stateBytes[1]) {
                    case 0: {
                        if (this.posX >= this.offsetX) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    case 4: {
                        if (this.posY <= this.offsetY2) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    case 8: {
                        if (this.posX <= this.offsetX) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    case 12: {
                        if (this.posY >= this.offsetY2) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            this.idleTimer = 0;
        }
    }
}
