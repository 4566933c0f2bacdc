/*
 * Builds map entities from short[] level records, keeps them in four doubly linked draw buckets,
 * and updates and draws them each frame. Each factory fills the fields from its own record layout
 * and appends the entity to a bucket chosen by its layer. updateAll walks the buckets in order 0
 * to 3, advancing animations, stepping grid paths, running the idle and roaming logic for kinds
 * 105 and 123, and refreshing screen coordinates. render paints at once at those screen
 * coordinates, while drawIfVisible queues frames at world coordinates. A shared static cursor set
 * by resetCursor lets nextOfType and nextRoamer enumerate entities across calls, and a separate
 * static record table filled by addRecord answers findPairedValue.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

public final class MapEntity
{
    // Entities are kept in four doubly linked lists (one per draw bucket).
    public static MapEntity[] bucketHeads;
    public static MapEntity[] bucketTails;
    /**
     * Links within the owning bucket. prev is private, so only linkIntoBucket and unlink rewire
     * the list, and both must keep the pair consistent with bucketHeads and bucketTails.
     */
    public MapEntity next;
    private MapEntity prev;
    /**
     * Index of the bucket holding cursor. resetCursor sets it to -1 when every bucket is empty,
     * and isCursorEnd treats -1 or an index past the last bucket as the end.
     */
    public static int cursorBucket;
    /**
     * recordTypes, recordLeft and recordRight are parallel arrays. Entries 0 to recordCount-1 are
     * valid. They stay null until the first addRecord, and findPairedValue reads only the valid
     * range, so it is safe to call before any record exists.
     */
    public static int[] recordTypes;
    public int entityId;
    /**
     * The next entity that nextOfType or nextRoamer will examine. It is null once the walk has
     * passed the last non-empty bucket.
     */
    public static MapEntity cursor;
    public static int[] recordLeft;
    /**
     * Single shared box written by getBounds and returned directly, in the order min x, min y, max
     * x, max y, as isInView and isOnScreen compare it. A second getBounds call on any entity
     * overwrites it, so callers must copy it if they need it longer.
     */
    public static int[] scratchBounds;
    public static int[] recordRight;
    public int typeId;
    public int screenX;
    public int screenY;
    public int worldX;
    public int worldY;
    public int gridX;
    public int gridY;
    public int anchorX;
    public int anchorY;
    public int width;
    public int height;
    public int spriteSet;
    public int animId;
    public int frameId;
    public int layer;
    /**
     * Size and meaning depend on the factory: createFromRecord makes 9 slots with [0] = -1 and the
     * rest 0, createMarker makes 6, createConfigured makes 8, and the other factories leave it
     * null. applyDirection and resolveAnimSlot test isWalker before reading params[1], so walkers
     * from createBasic never touch the null array.
     */
    public int[] params;
    /**
     * pathState slots: [0] is the path phase (0 none, 1 stepping, 2 finishing, which stepMovement
     * turns into 0 on its next call); [1] enables pathing; [2] and [3] are the current and
     * previous direction (-1 none); [4] and [5] are the target in world units; [6] is the moving
     * flag; [7] and [8] are the target cell.
     */
    public int[] pathState;
    public int kind;
    public boolean flagged;
    /**
     * state slots written by initState: [0] makes the entity flagged (isFlagged), [1] is the
     * activated flag, [2] is returned by getStateValue, [3] is the frame that activate switches
     * to, [4] holds initState's second argument, and [5] is a palette override used while
     * activated (-1 means none).
     */
    public int[] state;
    public boolean suppressed;
    public boolean solid;
    public int[] extraSlots;
    public int animIndex;
    public int defaultFrame;
    public int layerIndex;
    public GameState animation;
    /**
     * Extra animation layers advanced in updateAll, drawn under the main animation for kind 124,
     * and merged into getBounds. Only createBasic allocates them, with one layer from sprite set
     * 176.
     */
    private GameState[] childAnimations;
    /**
     * State of the per-entity machine in updateAll. For kinds 105 and 123: 0 idle, 1 walking to a
     * random cell, 2 playing a one-shot idle animation; values 3 and 4 are handled as well. For
     * kinds 1 and 124, only phase 0 does any work.
     */
    int phase;
    int auxValue;
    /**
     * Bucket this entity is linked into, or -1 after unlink. unlink indexes the head and tail
     * arrays with it, so it must be valid while the entity is linked.
     */
    private int bucketIndex = -1;
    /**
     * Milliseconds spent in phase 0, summed from frameDelta. It is reset to 0 each time an idle
     * animation starts, so the 2000 ms wait restarts after every idle animation.
     */
    private int idleTimer;
    /**
     * Frame shown while GameEngine reports the entity highlighted. Only createSprite fills it,
     * from record slot 20.
     */
    private int initialFrame;
    public static int recordCount;
    /**
     * Cell last reported to GameEngine's grid by updateGridCell. It starts at 0,0, so an entity
     * whose first cell is 0,0 is not re-registered by the first updateGridCell call.
     */
    private int lastGridX;
    private int lastGridY;
    int extraValue;
    
    static {
        // Four buckets are fixed here, and the loops in updateAll, unlinkAll, findById and
        // findByType hard-code 4 to match.
        MapEntity.scratchBounds = new int[4];
        MapEntity.bucketHeads = new MapEntity[4];
        MapEntity.bucketTails = new MapEntity[4];
    }
    
    /**
     * Fills the six state slots: b sets [0] (flagged), n goes to [4], n2 to [3] (the activated
     * frame) and n3 to [2]. [1] starts inactive and [5] starts with no palette override. For
     * example, createBasic's call (true, -1, -1, 16) gives state {1, 0, 16, -1, -1, -1}.
     */
    private void initState(final boolean b, final int n, final int n2, final int n3) {
        this.state = new int[6];
        this.state[0] = (b ? 1 : 0);
        this.state[1] = 0;
        this.state[2] = n3;
        this.state[4] = n;
        this.state[3] = n2;
        this.state[5] = -1;
    }
    
    /**
     * Appends one triple taken from record slots 4, 5 and 6. Storage starts at 10 entries and
     * grows by 10 when full. Example: the 11th call finds recordCount 10 and length 10, allocates
     * 20 entries, copies the first 10 back and stores the new triple at index 10.
     */
    public static void addRecord(final short[] array) {
        if (MapEntity.recordTypes == null) {
            MapEntity.recordCount = 0;
            allocRecords(10);
        }
        if (MapEntity.recordCount >= MapEntity.recordTypes.length) {
            // Keep references to the old arrays, because allocRecords replaces all three fields
            // with empty arrays.
            final int[] recordTypes = MapEntity.recordTypes;
            final int[] recordLeft = MapEntity.recordLeft;
            final int[] recordRight = MapEntity.recordRight;
            MapEntity.recordCount = MapEntity.recordTypes.length;
            allocRecords(MapEntity.recordTypes.length + 10);
            System.arraycopy(recordTypes, 0, MapEntity.recordTypes, 0, MapEntity.recordCount);
            System.arraycopy(recordLeft, 0, MapEntity.recordLeft, 0, MapEntity.recordCount);
            System.arraycopy(recordRight, 0, MapEntity.recordRight, 0, MapEntity.recordCount);
        }
        MapEntity.recordTypes[MapEntity.recordCount] = array[4];
        MapEntity.recordLeft[MapEntity.recordCount] = array[5];
        MapEntity.recordRight[MapEntity.recordCount] = array[6];
        ++MapEntity.recordCount;
    }
    
    /**
     * Replaces all three record arrays with zeroed arrays of length n and drops the old contents;
     * addRecord copies the old entries back itself.
     */
    private static void allocRecords(final int n) {
        MapEntity.recordTypes = new int[n];
        MapEntity.recordLeft = new int[n];
        MapEntity.recordRight = new int[n];
    }
    
    /**
     * Chooses a moving-animation slot from a direction code 0 to 7 (see stepMovement). First the
     * direction is mapped to side 0 or 1. Game mode 15, level 2 uses the grouping
     * {0,3,4,6}/{1,2,5,7}, and other cases use even/odd. Walkers then take the side from
     * playerFacing. Side 0 gives slot 1 and side 1 gives slot 0. If params[1] is neither 0 nor 1,
     * or the direction is outside 0 to 7, no animation is set. Example: default mode, direction 3,
     * params[1] 0 → side 1 → slot 0.
     */
    private void applyDirection(final int n) {
        int side = 2;
        int slot = 1;
        if (GameEngine.gameMode == 15 && GameEngine.currentLevel == 2) {
            switch (n) {
                case 0:
                case 3:
                case 4:
                case 6: {
                    side = 0;
                    break;
                }
                case 1:
                case 2:
                case 5:
                case 7: {
                    side = 1;
                    break;
                }
            }
        }
        else {
            switch (n) {
                case 0:
                case 2:
                case 4:
                case 6: {
                    side = 0;
                    break;
                }
                case 1:
                case 3:
                case 5:
                case 7: {
                    side = 1;
                    break;
                }
            }
        }
        // For walkers, playerFacing 5 or 6 overrides the side derived from the direction. Any
        // other facing keeps it.
        if (this.isWalker()) {
            if (GameEngine.playerFacing == 5) {
                side = 1;
            }
            else if (GameEngine.playerFacing == 6) {
                side = 0;
            }
        }
        if (side == 0) {
            if (!this.isWalker() && this.params[1] != 0 && this.params[1] != 1) {
                slot = -1;
            }
        }
        else if (side == 1) {
            if (this.isWalker() || this.params[1] == 0) {
                slot = 0;
            }
            else if (this.params[1] == 1) {
                slot = 0;
            }
            else {
                slot = -1;
            }
        }
        else {
            slot = -1;
        }
        if (slot >= 0) {
            this.animation.setAnimation(slot, -1);
        }
    }
    
    /**
     * Appends at the tail in constant time and records the bucket index for unlink. It does not
     * unlink first, so the entity must not already be in a list, or that list's links would be
     * overwritten.
     */
    private static void linkIntoBucket(final MapEntity mapEntity, final int n) {
        mapEntity.bucketIndex = n;
        final MapEntity mapEntity2 = MapEntity.bucketTails[n];
        if (mapEntity2 == null) {
            MapEntity.bucketTails[n] = mapEntity;
            MapEntity.bucketHeads[n] = mapEntity;
            mapEntity.next = null;
            mapEntity.prev = null;
            return;
        }
        mapEntity2.next = mapEntity;
        mapEntity.prev = mapEntity2;
        mapEntity.next = null;
        MapEntity.bucketTails[n] = mapEntity;
    }
    
    /**
     * Empties every bucket. Each unlink of the head moves bucketHeads[i] to the next entity, so
     * the inner loop ends when the bucket is empty. The removed entities keep no links.
     */
    public static void unlinkAll() {
        for (int i = 0; i < 4; ++i) {
            while (MapEntity.bucketHeads[i] != null) {
                MapEntity.bucketHeads[i].unlink();
            }
        }
    }
    
    /**
     * Moves the cursor to the next entity, crossing into the next non-empty bucket when the
     * current one ends. If none remains, cursor stays null and cursorBucket is left one past the
     * bucket just finished. Example: cursor at the tail of bucket 1, bucket 2 empty, bucket 3
     * non-empty → cursor becomes bucketHeads[3] and cursorBucket becomes 3.
     */
    private static void advanceCursor() {
        MapEntity.cursor = MapEntity.cursor.next;
        if (MapEntity.cursor == null) {
            int bucket = MapEntity.cursorBucket + 1;
            MapEntity.cursorBucket = bucket;
            for (; bucket < MapEntity.bucketHeads.length; ++bucket) {
                if (MapEntity.bucketHeads[bucket] != null) {
                    MapEntity.cursorBucket = bucket;
                    MapEntity.cursor = MapEntity.bucketHeads[bucket];
                    return;
                }
            }
        }
    }
    
    /**
     * Starts with no path (phase 0), pathing enabled in [1] and no direction in [2] and [3]. The
     * target slots stay 0 until setPathTarget fills them. createFromRecord may then clear [1] from
     * its record.
     */
    private void initPathState() {
        this.pathState = new int[9];
        this.pathState[0] = 0;
        this.pathState[1] = 1;
        this.pathState[2] = -1;
        this.pathState[3] = this.pathState[2];
    }
    
    /**
     * Moves the entity one frame toward the cell chosen by setPathTarget and may then scroll the
     * camera. Entities without pathing, or with phase 0, return at once. Phase 2 is only cleaned
     * up here on the following call, so a path needs one more call after arrival to reach phase 0.
     */
    private void stepMovement() throws InterruptedException {
        if (!this.isPathing() || this.pathState[0] == 0) {
            return;
        }
        if (this.pathState[0] == 1) {
            final int startX = this.worldX;
            final int startY = this.worldY;
            if (this.pathState[6] == 1) {
                // Frame time is at least 40 ms, so the slowest axis speed (25 per second) still
                // moves 1 unit per frame (25*40/1000 = 1). A delta above 120 is replaced by 80 and
                // the loop restarts. Apart from that one retry, every branch ends in a break, so
                // the body runs at most twice.
                int delta = GameEngine.frameDelta;
                while (true) {
                    if (delta < 40) {
                        delta = 40;
                    }
                    // Arrival is an exact match with the world target. This holds because each
                    // axis step below is clamped so it cannot overshoot.
                    if (this.worldX == this.pathState[4] && this.worldY == this.pathState[5]) {
                        this.pathState[6] = 0;
                        // A walker (kind 124) with typeId 1 keeps its current animation while a
                        // command is pending. Other entities switch to their standing slot on
                        // arrival.
                        if (this.typeId != 1 || this.kind != 124 || GameEngine.getPendingCommand() == -1) {
                            this.applyAnimSlot(this.animIndex);
                        }
                        this.pathState[2] = -1;
                        this.pathState[3] = this.pathState[2];
                        this.pathState[0] = 2;
                    }
                    else {
                        if (delta > 120) {
                            delta = 80;
                            continue;
                        }
                        final int cellX = this.pathState[7];
                        final int cellY = this.pathState[8];
                        final int targetX = GameEngine.cellToWorldX(cellX, cellY);
                        final int targetY = GameEngine.cellToWorldY(cellX, cellY);
                        int newX = this.worldX;
                        int newY = this.worldY;
                        int direction;
                        // Direction codes: 0 is -x, 1 is +x, 2 is -y, 3 is +y, 4 is -x-y, 5 is
                        // +x-y, 6 is -x+y, 7 is +x+y. -1 means already at the target. For example,
                        // target to the right and below gives 7.
                        if (this.worldX < targetX) {
                            if (this.worldY < targetY) {
                                direction = 7;
                            }
                            else if (this.worldY == targetY) {
                                direction = 1;
                            }
                            else {
                                direction = 5;
                            }
                        }
                        else if (this.worldX > targetX) {
                            if (this.worldY < targetY) {
                                direction = 6;
                            }
                            else if (this.worldY == targetY) {
                                direction = 0;
                            }
                            else {
                                direction = 4;
                            }
                        }
                        else if (this.worldY < targetY) {
                            direction = 3;
                        }
                        else if (this.worldY > targetY) {
                            direction = 2;
                        }
                        else {
                            direction = -1;
                        }
                        if (direction != -1 && direction != this.pathState[2]) {
                            // [3] keeps the previous direction so that the applyDirection step
                            // below runs only when the direction has changed.
                            this.pathState[3] = this.pathState[2];
                            this.pathState[2] = direction;
                            this.animIndex = direction;
                        }
                        // Horizontal speed is 60 units/s straight and 50 diagonally; vertical is
                        // 35 straight and 25 diagonally, computed as delta*rate/1000 with integer
                        // division. At delta 40 that gives 2, 2, 1 and 1 units. At the capped 80
                        // it gives 4, 4, 2 and 2. Each axis clamps to the target separately, so a
                        // diagonal move turns straight once one axis arrives.
                        switch (direction) {
                            case 0: {
                                newX -= delta * 60 / 1000;
                                if (newX < targetX) {
                                    newX = targetX;
                                }
                                break;
                            }
                            case 1: {
                                newX += delta * 60 / 1000;
                                if (newX > targetX) {
                                    newX = targetX;
                                }
                                break;
                            }
                            case 4:
                            case 6: {
                                newX -= delta * 50 / 1000;
                                if (newX < targetX) {
                                    newX = targetX;
                                }
                                break;
                            }
                            case 5:
                            case 7: {
                                newX += delta * 50 / 1000;
                                if (newX > targetX) {
                                    newX = targetX;
                                }
                                break;
                            }
                        }
                        switch (direction) {
                            case 2: {
                                newY -= delta * 35 / 1000;
                                if (newY < targetY) {
                                    newY = targetY;
                                }
                                break;
                            }
                            case 3: {
                                newY += delta * 35 / 1000;
                                if (newY > targetY) {
                                    newY = targetY;
                                }
                                break;
                            }
                            case 4:
                            case 5: {
                                newY -= delta * 25 / 1000;
                                if (newY < targetY) {
                                    newY = targetY;
                                }
                                break;
                            }
                            case 6:
                            case 7: {
                                newY += delta * 25 / 1000;
                                if (newY > targetY) {
                                    newY = targetY;
                                }
                                break;
                            }
                        }
                        // The move is tested against the destination cell. If that cell carries
                        // any flag of kind mask 105, the step is rejected and the path ends in
                        // phase 2, except for the walker with typeId 1, which passes through.
                        // Position is unchanged on a rejected step.
                        final int f = GameEngine.worldToCellX(newX, newY);
                        final int g = GameEngine.worldToCellY(newX, newY);
                        if ((GameEngine.getCellFlags(f, g) & GameEngine.getKindMask(105)) != 0x0 && (this.typeId != 1 || this.kind != 124)) {
                            this.pathState[6] = 0;
                            this.applyAnimSlot(this.animIndex);
                            this.pathState[2] = -1;
                            this.pathState[3] = this.pathState[2];
                            this.pathState[0] = 2;
                            break;
                        }
                        this.worldX = newX;
                        this.worldY = newY;
                        // GameEngine's grid is updated only when the step crosses into a new cell,
                        // which keeps removeFromGrid and addToGrid off most frames.
                        if (f != this.gridX || g != this.gridY) {
                            this.gridX = f;
                            this.gridY = g;
                            this.updateGridCell();
                        }
                        // The moving animation is switched only when the direction has changed.
                        // Copying [2] into [3] afterwards stops the switch from repeating every
                        // frame.
                        if (this.pathState[2] != -1 && this.pathState[2] != this.pathState[3]) {
                            this.applyDirection(this.pathState[2]);
                            this.pathState[3] = this.pathState[2];
                        }
                    }
                    final int j2 = this.pathState[7];
                    final int j3 = this.pathState[8];
                    final int j4 = GameEngine.cellToWorldX(j2, j3);
                    final int j5 = GameEngine.cellToWorldY(j2, j3);
                    final int nj3 = this.worldX;
                    final int nk3 = this.worldY;
                    // After the step, the walker with typeId 1 refreshes its direction animation
                    // while a command is pending. With no command, once its animation has finished
                    // and it stands exactly on the target cell's world point, the calling thread
                    // sleeps 30 ms before the standing slot is applied.
                    if (this.typeId == 1 && this.kind == 124) {
                        if (GameEngine.getPendingCommand() != -1) {
                            this.applyDirection(this.pathState[2]);
                            break;
                        }
                        if (this.animation.isFinished() && GameEngine.getPendingCommand() == -1 && j4 == nj3 && j5 == nk3) {
                            Thread.sleep(30L);
                            this.applyAnimSlot(this.animIndex);
                        }
                    }
                    break;
                }
            }
            // Scroll the camera when the walker gets close to the screen edges.
            if (this.kind == 124 && GameEngine.followPlayer && (startX != this.worldX || startY != this.worldY) && (this.worldX <= GameEngine.cameraX + 150
                    || this.worldX >= GameEngine.cameraX + 240 - 150 || this.worldY <= GameEngine.cameraY + 125 || this.worldY >= GameEngine.cameraY + 320 - 75)) {
                // ad and n3 become the horizontal and vertical camera shifts. The view is treated
                // as 240 by 320, with margins of 150 at each side, 125 at the top and 75 at the
                // bottom. Because 240-150 = 90 is below 150, every x satisfies the horizontal edge
                // test, so any step by a following walker reaches this code.
                int ad = 0;
                final int ae = GameEngine.maxCameraXForY(GameEngine.cameraY);
                final int y = GameEngine.cameraYForX(GameEngine.cameraX);
                final int y2 = GameEngine.cameraYForX(GameEngine.cameraX);
                // Walker right of cameraX+90: shift so it sits at 90. Example: cameraX 0, worldX
                // 130 → ad = 130+150-240 = 40. A nonzero scrollLock leaves the whole method here,
                // so no vertical scroll happens either.
                if (this.worldX > GameEngine.cameraX + 240 - 150) {
                    if (GameEngine.scrollLock != 0) {
                        return;
                    }
                    ad = this.worldX + 150 - 240 - GameEngine.cameraX;
                    if (GameEngine.cameraX + ad > GameEngine.getMaxCameraX()) {
                        ad = GameEngine.getMaxCameraX() - GameEngine.cameraX;
                    }
                    if (GameEngine.cameraX + ad - ae < 0) {}
                }
                else if (this.worldX < GameEngine.cameraX + 150) {
                    // Otherwise shift left so the walker sits 150 in from the left edge, clamped
                    // to getMinCameraX. Example: cameraX 100, worldX 60 → ad = 60-150-100 = -190,
                    // then raised to the minimum if that lies above -90.
                    ad = this.worldX - 150 - GameEngine.cameraX;
                    if (GameEngine.cameraX + ad < GameEngine.getMinCameraX()) {
                        ad = GameEngine.getMinCameraX() - GameEngine.cameraX;
                    }
                }
                int n3;
                int ad2;
                // Walker more than 245 below cameraY: shift so it sits 245 down, clamped to
                // getMaxCameraY. ad2 measures how far the new camera y would pass
                // cameraYForX(cameraX), and only a positive ad2 counts. The upper branch mirrors
                // this with the 125 margin and only a negative ad2 counting. ad2 is used only by
                // the test below.
                if (this.worldY > GameEngine.cameraY + 320 - 75) {
                    n3 = this.worldY + 75 - 320 - GameEngine.cameraY;
                    if (GameEngine.cameraY + n3 > GameEngine.getMaxCameraY()) {
                        n3 = GameEngine.getMaxCameraY() - GameEngine.cameraY;
                    }
                    ad2 = GameEngine.cameraY + n3 - y;
                    if (ad2 < 0) {
                        ad2 = 0;
                    }
                }
                else if (this.worldY < GameEngine.cameraY + 125) {
                    n3 = this.worldY - 125 - GameEngine.cameraY;
                    if (GameEngine.cameraY + n3 < GameEngine.getMinCameraY()) {
                        n3 = GameEngine.getMinCameraY() - GameEngine.cameraY;
                    }
                    ad2 = GameEngine.cameraY + n3 - y2;
                    if (ad2 > 0) {
                        ad2 = 0;
                    }
                }
                else {
                    n3 = 0;
                    ad2 = 0;
                }
                // With no horizontal shift but a downward shift past the y allowed for the current
                // x, the x is instead taken from the min or max camera x for the new y. The side
                // is chosen by comparing cameraX with screenLayout[14]. If that x would push the
                // walker outside its margin, x is set from the walker and n3 is recomputed from
                // cameraYForX.
                if (ad == 0 && n3 > 0 && ad2 > 0) {
                    if (GameEngine.cameraX <= GameEngine.screenLayout[14]) {
                        int n4 = GameEngine.minCameraXForY(GameEngine.cameraY + n3);
                        if (this.worldX < n4 + 150) {
                            n4 = this.worldX - 150;
                            n3 = GameEngine.cameraYForX(n4) - GameEngine.cameraY;
                        }
                        ad = n4 - GameEngine.cameraX;
                    }
                    else {
                        int n5 = GameEngine.maxCameraXForY(GameEngine.cameraY + n3);
                        if (this.worldX > n5 + 240 - 150) {
                            n5 = this.worldX + 150 - 240;
                            n3 = GameEngine.cameraYForX(n5) - GameEngine.cameraY;
                        }
                        ad = n5 - GameEngine.cameraX;
                    }
                }
                GameEngine.scrollCameraTo(500, ad + GameEngine.cameraX, n3 + GameEngine.cameraY);
            }
        }
        else if (this.pathState[0] == 2) {
            this.pathState[6] = 0;
            if (this.typeId == 1) {
                GameEngine.followPlayer = false;
            }
            this.pathState[0] = 0;
        }
    }
    
    private boolean hasState() {
        return this.state != null;
    }
    
    /**
     * Pathing needs both an allocated pathState and its enable slot set. createFromRecord can
     * clear the enable slot from record slot 9, so such entities never move.
     */
    private boolean isPathing() {
        return this.pathState != null && this.pathState[1] == 1;
    }
    
    /**
     * Re-registers the entity in GameEngine's grid after its cell changes. Removing before adding
     * keeps the entity from being listed under both the old and the new cell.
     */
    private void updateGridCell() {
        if (this.lastGridX != this.gridX || this.lastGridY != this.gridY) {
            this.lastGridX = this.gridX;
            this.lastGridY = this.gridY;
            GameEngine.removeFromGrid(this);
            GameEngine.addToGrid(this);
        }
    }
    
    /**
     * Places the cursor on the head of the first non-empty bucket. It must be called before a
     * series of nextOfType or nextRoamer calls. With every bucket empty, cursorBucket is -1 and
     * both return null.
     */
    public static void resetCursor() {
        MapEntity.cursorBucket = -1;
        MapEntity.cursor = null;
        for (int i = 0; i < MapEntity.bucketHeads.length; ++i) {
            if (MapEntity.bucketHeads[i] != null) {
                MapEntity.cursorBucket = i;
                MapEntity.cursor = MapEntity.bucketHeads[i];
                break;
            }
        }
    }
    
    /**
     * Per-frame update of every linked entity in bucket order. Animations advance by frameDelta
     * before the kind logic, so isFinished reflects this frame. Screen position is computed last
     * from the moved world position and the camera, which render then uses.
     */
    public static void updateAll() throws InterruptedException {
        for (int i = 0; i < 4; ++i) {
            MapEntity next;
            for (MapEntity mapEntity = MapEntity.bucketHeads[i]; mapEntity != null; mapEntity = next) {
                // next is read before the entity is processed, so the walk continues even if
                // processing unlinks this entity, which clears its next link.
                next = mapEntity.next;
                if (mapEntity.animation != null) {
                    mapEntity.animation.update(GameEngine.frameDelta);
                }
                if (mapEntity.childAnimations != null) {
                    for (int j = 0; j < mapEntity.childAnimations.length; ++j) {
                        if (mapEntity.childAnimations[j] != null) {
                            mapEntity.childAnimations[j].update(GameEngine.frameDelta);
                        }
                    }
                }
                switch (mapEntity.kind) {
                    case 1:
                    case 124: {
                        // Kinds 1 and 124 only move in phase 0. When a one-shot animation ends,
                        // the standing slot for the current facing is restarted; resolveAnimSlot
                        // returning -1 leaves the animation as it is.
                        if (mapEntity.phase == 0) {
                            mapEntity.stepMovement();
                            if (mapEntity.animation.isFinished()) {
                                final int resolveAnimSlot = mapEntity.resolveAnimSlot(mapEntity.animIndex);
                                if (resolveAnimSlot >= 0) {
                                    mapEntity.animation.setAnimation(resolveAnimSlot, -1);
                                }
                            }
                        }
                        break;
                    }
                    case 105:
                    case 123: {
                        if (mapEntity.phase == 0) {
                            mapEntity.idleTimer += GameEngine.frameDelta;
                            // Roaming and idle animations are skipped while this entity is the
                            // active selection. The idle timer still advances.
                            if (!GameEngine.selectionActive || GameEngine.selectedEntity != mapEntity) {
                                final int k = GameEngine.randomInt(0, 1000);
                                // n is the per-frame roaming threshold: 30, or 50 when params[1]
                                // is 1, compared against randomInt(0, 1000). Because this branch
                                // is tested first, the idle-animation branch below only sees draws
                                // of n or more.
                                int n = 30;
                                if (mapEntity.params[1] == 1) {
                                    n = 50;
                                }
                                if (k < n) {
                                    if (mapEntity.isPathing()) {
                                        int n2 = 0;
                                        // Picks a random cell and sends the entity there unless
                                        // the cell has flags of kind mask 123. setPathTarget
                                        // leaves phase 0 as 1 only when the target differs from
                                        // the current cell and the current cell is inside the
                                        // grid, so phase 1 is entered only for a real walk.
                                        if (GameEngine.gridWidth > 0 && GameEngine.gridHeight > 0) {
                                            final int rx = GameEngine.randomInt(0, GameEngine.gridWidth);
                                            final int ry = GameEngine.randomInt(0, GameEngine.gridHeight);
                                            if (!GameEngine.cellHasFlags(rx, ry, GameEngine.getKindMask(123))) {
                                                mapEntity.setPathTarget(rx, ry);
                                                if (mapEntity.pathState[0] == 1) {
                                                    n2 = 1;
                                                }
                                                else {
                                                    n2 = 0;
                                                }
                                            }
                                        }
                                        if (n2 != 0) {
                                            mapEntity.phase = 1;
                                        }
                                    }
                                }
                                else if (mapEntity.idleTimer >= 2000 && k < 300 && mapEntity.params[1] == 0) {
                                    int resolveAnimSlot4 = -1;
                                    switch (mapEntity.animIndex) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 6: {
                                            if (!mapEntity.isWalker() && mapEntity.params[1] != 0) {
                                                if (mapEntity.params[1] != 1) {
                                                    break;
                                                }
                                                resolveAnimSlot4 = 3;
                                                break;
                                            }
                                            else {
                                                if (GameEngine.randomInt(0, 100) < 50) {
                                                    resolveAnimSlot4 = 4;
                                                    break;
                                                }
                                                resolveAnimSlot4 = 6;
                                                break;
                                            }
                                        }
                                        case 1:
                                        case 2:
                                        case 5:
                                        case 7: {
                                            if (!mapEntity.isWalker() && mapEntity.params[1] != 0) {
                                                if (mapEntity.params[1] != 1) {
                                                    break;
                                                }
                                                resolveAnimSlot4 = 2;
                                                break;
                                            }
                                            else {
                                                if (GameEngine.randomInt(0, 100) < 50) {
                                                    resolveAnimSlot4 = 5;
                                                    break;
                                                }
                                                resolveAnimSlot4 = 7;
                                                break;
                                            }
                                        }
                                    }
                                    if (resolveAnimSlot4 >= 0) {
                                        mapEntity.animation.setAnimation(resolveAnimSlot4, 1);
                                        mapEntity.phase = 2;
                                        mapEntity.idleTimer = 0;
                                    }
                                }
                            }
                            // A finished animation in phase 0 is restarted on the standing slot,
                            // so idle entities do not freeze on the last frame.
                            if (mapEntity.phase == 0 && mapEntity.animation.isFinished()) {
                                final int resolveAnimSlot5 = mapEntity.resolveAnimSlot(mapEntity.animIndex);
                                if (resolveAnimSlot5 >= 0) {
                                    mapEntity.animation.setAnimation(resolveAnimSlot5, -1);
                                }
                            }
                            break;
                        }
                        // Phase 1 walks until stepMovement reports phase 2 (arrived or blocked),
                        // then returns to idle. The path phase stays 2 until the next
                        // setPathTarget, because phase 0 does not call stepMovement for these
                        // kinds.
                        if (mapEntity.phase == 1) {
                            mapEntity.stepMovement();
                            if (mapEntity.pathState[0] == 2) {
                                mapEntity.phase = 0;
                            }
                            break;
                        }
                        // Phase 2 ends when the idle animation finishes. The standing slot is
                        // restored in the same frame.
                        if (mapEntity.phase == 2) {
                            if (mapEntity.animation.isFinished()) {
                                mapEntity.phase = 0;
                                final int resolveAnimSlot6 = mapEntity.resolveAnimSlot(mapEntity.animIndex);
                                if (resolveAnimSlot6 >= 0) {
                                    mapEntity.animation.setAnimation(resolveAnimSlot6, -1);
                                }
                            }
                            break;
                        }
                        if (mapEntity.phase == 3) {
                            if (mapEntity.animation.isFinished()) {
                                final int resolveAnimSlot7 = mapEntity.resolveAnimSlot(mapEntity.animIndex);
                                if (resolveAnimSlot7 >= 0) {
                                    mapEntity.animation.setAnimation(resolveAnimSlot7, -1);
                                }
                            }
                            break;
                        }
                        // Phase 4 keeps stepping along the path with no completion check, so the
                        // entity stays in phase 4 after arriving.
                        if (mapEntity.phase == 4) {
                            mapEntity.stepMovement();
                        }
                        break;
                    }
                }
                // Screen coordinates for every kind, including those without an update branch, are
                // world minus camera.
                mapEntity.screenX = mapEntity.worldX - GameEngine.cameraX;
                mapEntity.screenY = mapEntity.worldY - GameEngine.cameraY;
            }
        }
    }
    
    /**
     * Returns the standing-animation slot 2 or 3 for direction n, or -1. Sides are found as in
     * applyDirection: the mode 15, level 2 grouping or even/odd, with the walker override. Side 0
     * gives 2 and side 1 gives 3 when params[1] is 0 or the entity is a walker; params[1] 1 swaps
     * them. Example: default mode, direction 3, params[1] 1 → side 1 → 2. A direction outside 0 to
     * 7 gives -1.
     */
    public final int resolveAnimSlot(final int n) {
        final int n1 = 2;
        int n2;
        if (GameEngine.gameMode == 15 && GameEngine.currentLevel == 2) {
            switch (n) {
                case 0:
                case 3:
                case 4:
                case 6: {
                    n2 = 0;
                    break;
                }
                case 1:
                case 2:
                case 5:
                case 7: {
                    n2 = 1;
                    break;
                }
                default: {
                    n2 = 2;
                    break;
                }
            }
        }
        else {
            switch (n) {
                case 0:
                case 2:
                case 4:
                case 6: {
                    n2 = 0;
                    break;
                }
                case 1:
                case 3:
                case 5:
                case 7: {
                    n2 = 1;
                    break;
                }
                default: {
                    n2 = 2;
                    break;
                }
            }
        }
        if (this.isWalker()) {
            if (GameEngine.playerFacing == 5) {
                n2 = 1;
            }
            else if (GameEngine.playerFacing == 6) {
                n2 = 0;
            }
        }
        if (n2 == 0) {
            if (this.isWalker() || this.params[1] == 0) {
                return n1;
            }
            if (this.params[1] == 1) {
                return 3;
            }
        }
        else if (n2 == 1) {
            if (this.isWalker() || this.params[1] == 0) {
                return 3;
            }
            if (this.params[1] == 1) {
                return n1;
            }
        }
        return -1;
    }
    
    /**
     * Linear search of the type-19 records for n on either side, returning the other side of the
     * first match. Example: with the record (19, 4, 9), n 4 gives 9 and n 9 gives 4. It returns 0
     * when nothing matches, so a stored 0 cannot be told apart from a missing pair.
     */
    public static int findPairedValue(final int n) {
        for (int i = 0; i < MapEntity.recordCount; ++i) {
            if (MapEntity.recordTypes[i] == 19) {
                if (MapEntity.recordLeft[i] == n) {
                    return MapEntity.recordRight[i];
                }
                if (MapEntity.recordRight[i] == n) {
                    return MapEntity.recordLeft[i];
                }
            }
        }
        return 0;
    }
    
    /**
     * Despite its name, this only writes into the given array the bounds of frame 1 of sprite set
     * 59 at the world position. That is the same sprite frame drawEffect paints, and getBounds
     * merges it for trigger kinds and walkers.
     */
    private void drawAt(final int[] array) {
        GameEngine.sprites[59].getFrameBounds(array, 1, this.worldX, this.worldY, 0);
    }
    
    /**
     * Inclusive overlap test of a min/max box against the view. When scrollMode is positive the
     * view starts at viewParams[0][13] and getViewTop; otherwise it is fixed at 0..240 by 0..320.
     * Example: box {230, 10, 260, 40} overlaps the fixed view because 230 ≤ 240 and 260 ≥ 0. A
     * null box returns false.
     */
    public static boolean isInView(final int[] array) {
        boolean b = false;
        if (array != null) {
            int n;
            int n2;
            int n3;
            int n4;
            if (GameEngine.scrollMode > 0) {
                n = GameState.viewParams[0][13];
                n2 = GameState.getViewTop();
                n3 = GameState.viewParams[0][13] + 240;
                n4 = GameState.getViewTop() + 320;
            }
            else {
                n3 = 240;
                n4 = 320;
                n2 = 0;
                n = 0;
            }
            if (array[0] <= n3 && array[1] <= n4 && array[2] >= n && array[3] >= n2) {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * Applies the standing slot for direction n. resolveAnimSlot returns only 2, 3 or -1, so the
     * test just filters out -1.
     */
    public final void applyAnimSlot(final int n) {
        final int resolveAnimSlot = this.resolveAnimSlot(n);
        if (resolveAnimSlot > 0) {
            this.animation.setAnimation(resolveAnimSlot, -1);
        }
    }
    
    /**
     * True when no enumeration is in progress or it has passed the last entity.
     */
    public static boolean isCursorEnd() {
        return MapEntity.cursorBucket < 0 || MapEntity.cursorBucket >= MapEntity.bucketHeads.length || MapEntity.cursor == null;
    }
    
    /**
     * Activated means flagged and state[1] equal to 1. isFlagged tests state for null first, so
     * entities without state are never activated.
     */
    private boolean isActivated() {
        return this.isFlagged() && this.state[1] == 1;
    }
    
    /**
     * First entity in bucket order 0 to 3 with the given entityId, or null. The inner loop ends
     * with found null when a bucket has no match, which lets the outer loop go on to the next
     * bucket.
     */
    public static MapEntity findById(final int n) {
        MapEntity found = null;
        for (int i = 0; i < 4; ++i) {
            for (found = MapEntity.bucketHeads[i]; found != null && found.entityId != n; found = found.next) {}
            if (found != null) {
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns the cursor entity if its typeId matches n (-1 matches any) and moves the cursor past
     * it, skipping non-matching entities. Repeated calls yield each match once. Example: with
     * buckets holding types 3, 5, 3, nextOfType(3) returns the first, then the third, then null.
     * Once exhausted it keeps returning null until resetCursor.
     */
    public static MapEntity nextOfType(final int n) {
        if (MapEntity.cursorBucket >= 0 && MapEntity.cursor != null) {
            while (MapEntity.cursor != null) {
                final MapEntity cursor = MapEntity.cursor;
                if (n == -1 || MapEntity.cursor.typeId == n) {
                    advanceCursor();
                    return cursor;
                }
                advanceCursor();
            }
            return null;
        }
        return null;
    }
    
    /**
     * First entity in bucket order 0 to 3 with the given typeId, or null. This is independent of
     * the cursor.
     */
    public static MapEntity findByType(final int n) {
        MapEntity found = null;
        for (int i = 0; i < 4; ++i) {
            for (found = MapEntity.bucketHeads[i]; found != null && found.typeId != n; found = found.next) {}
            if (found != null) {
                break;
            }
        }
        return found;
    }
    
    /**
     * Builds the typeId 1 entity from the record layout [0] kind, [1] id, [2]/[3] world position,
     * [4] sprite set, [5] animation, [6] layer (-1 means 5). It always goes into bucket 1 whatever
     * its layer. It gets pathing, a main animation and one child animation from sprite set 176,
     * but no params. animIndex is 6 for animation 1 or 2 and 5 otherwise.
     */
    public static MapEntity createBasic(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.typeId = 1;
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.anchorX = 0;
        mapEntity.anchorY = 0;
        mapEntity.width = 1;
        mapEntity.height = 1;
        mapEntity.spriteSet = array[4];
        mapEntity.animId = array[5];
        mapEntity.defaultFrame = -1;
        mapEntity.frameId = -1;
        if (array[6] == -1) {
            mapEntity.layer = 5;
        }
        else {
            mapEntity.layer = array[6];
        }
        mapEntity.initPathState();
        mapEntity.animIndex = computeAnimIndex(mapEntity.animId, true);
        mapEntity.animation = new GameState();
        mapEntity.animation.setSprite(GameEngine.sprites[mapEntity.spriteSet]);
        mapEntity.animation.setAnimation(mapEntity.animId, -1);
        mapEntity.childAnimations = new GameState[1];
        mapEntity.childAnimations[0] = new GameState(GameEngine.sprites[176]);
        mapEntity.childAnimations[0].setAnimation(0, -1);
        mapEntity.phase = 0;
        linkIntoBucket(mapEntity, 1);
        mapEntity.initState(true, -1, -1, 16);
        return mapEntity;
    }
    
    /**
     * Builds an entity from a record whose typeId is in slot 6. typeId 201 returns null without
     * counting or linking. Type 99 or category 0 raises primaryCount and selects the animIndex
     * rule for animations 1 and 2. Type 100 or category 1 raises otherCount. Other types raise
     * neither count. The entity always goes into bucket 1, whatever layer slot 8 holds.
     */
    public static MapEntity createFromRecord(final short[] array) {
        MapEntity mapEntity = new MapEntity();
        mapEntity.typeId = array[6];
        if (mapEntity.typeId == 201) {
            mapEntity = null;
        }
        else {
            boolean flag;
            if (mapEntity.typeId != 99 && GameEngine.getTypeCategory(mapEntity.typeId) != 0) {
                if (mapEntity.typeId != 100 && GameEngine.getTypeCategory(mapEntity.typeId) != 1) {
                    if (mapEntity.typeId == 201) {
                        GameEngine.otherCount++;
                    }
                    flag = false;
                }
                else {
                    GameEngine.otherCount++;
                    flag = false;
                }
            }
            else {
                GameEngine.primaryCount++;
                flag = true;
            }
            mapEntity.entityId = array[1];
            mapEntity.kind = array[0];
            mapEntity.worldX = array[2];
            mapEntity.worldY = array[3];
            mapEntity.anchorX = 0;
            mapEntity.anchorY = 0;
            mapEntity.width = 1;
            mapEntity.height = 1;
            mapEntity.spriteSet = array[4];
            mapEntity.animId = array[5];
            mapEntity.defaultFrame = -1;
            mapEntity.frameId = -1;
            mapEntity.idleTimer = 0;
            if (array[8] == -1) {
                mapEntity.layer = 5;
            }
            else {
                mapEntity.layer = array[8];
            }
            // The flag chosen above changes which animations map to animIndex 6: animations 1 and
            // 2 when true, 1 and 3 when false; all others give 5.
            mapEntity.animIndex = computeAnimIndex(mapEntity.animId, flag);
            // Nine params slots with [0] = -1 and the rest 0, so params[1] reads 0 and the 2/3
            // slot choice in resolveAnimSlot applies. Slots 6 to 8 are the ones setParam6,
            // setParam7 and setParam8 write.
            mapEntity.params = new int[9];
            mapEntity.params[0] = -1;
            mapEntity.extraSlots = new int[17];
            if (mapEntity.extraSlots != null) {
                for (int i = 0; i < mapEntity.extraSlots.length; ++i) {
                    mapEntity.extraSlots[i] = -1;
                }
            }
            mapEntity.initPathState();
            // Record slot 9 equal to 1 keeps pathing enabled. Any other value disables it, so
            // roaming in updateAll never starts for that entity.
            final int n = (array[9] == 1) ? 1 : 0;
            if (mapEntity.pathState != null) {
                mapEntity.pathState[1] = ((n != 0) ? 1 : 0);
            }
            mapEntity.solid = (array[13] == 1);
            mapEntity.initState(true, -1, -1, 16);
            mapEntity.suppressed = (array[12] == 1);
            mapEntity.animation = new GameState();
            mapEntity.animation.setSprite(GameEngine.sprites[mapEntity.spriteSet]);
            mapEntity.animation.setAnimation(mapEntity.animId, -1);
            mapEntity.phase = 0;
            linkIntoBucket(mapEntity, 1);
        }
        return mapEntity;
    }
    
    /**
     * Builds from the long record layout: [7] typeId, [6] frame (also the default frame), [8]/[9]
     * size, [10]/[11] anchor, [12] layer, [13] flagged, [14]/[16]/[17]/[18] into initState, [19]
     * suppressed and [20] the highlighted frame. An animation is created only when slot 5 is 0 or
     * more. Layer 14 goes to bucket 0, 15 to bucket 3, and others to bucket 1.
     */
    public static MapEntity createSprite(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = array[7];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = array[5];
        mapEntity.frameId = array[6];
        mapEntity.defaultFrame = mapEntity.frameId;
        mapEntity.initialFrame = array[20];
        mapEntity.anchorX = array[10];
        mapEntity.anchorY = array[11];
        mapEntity.width = array[8];
        mapEntity.height = array[9];
        if (array[12] == -1) {
            mapEntity.layer = 5;
        }
        else {
            mapEntity.layer = array[12];
        }
        if (mapEntity.animId >= 0) {
            mapEntity.animation = new GameState();
            mapEntity.animation.setSprite(GameEngine.sprites[mapEntity.spriteSet]);
            mapEntity.animation.setAnimation(mapEntity.animId, -1);
        }
        mapEntity.flagged = (array[13] == 1);
        mapEntity.initState(array[14] == 1, array[16], array[17], array[18]);
        mapEntity.suppressed = (array[19] == 1);
        mapEntity.animIndex = 1;
        if (mapEntity.layer == 14) {
            linkIntoBucket(mapEntity, 0);
        }
        else if (mapEntity.layer == 15) {
            linkIntoBucket(mapEntity, 3);
        }
        else {
            linkIntoBucket(mapEntity, 1);
        }
        // typeIds 401 to 411 are always registered with GameEngine. Only the first 12 per current
        // group are also stored in the group tables, and the group count advances after storing
        // the id.
        if (mapEntity.typeId >= 401 && mapEntity.typeId <= 411) {
            GameEngine.registerEntity(mapEntity);
            if (GameEngine.groupCounts[GameEngine.currentGroup] < 12) {
                GameEngine.groupEntities[GameEngine.currentGroup][GameEngine.groupCounts[GameEngine.currentGroup]] = mapEntity;
                GameEngine.groupEntityIds[GameEngine.currentGroup][GameEngine.groupCounts[GameEngine.currentGroup]++] = mapEntity.entityId;
            }
        }
        return mapEntity;
    }
    
    /**
     * Uses the same slots as createSprite for position, frame, size, anchor, layer and flagged,
     * but suppressed comes from slot 15. state is created only for typeId 16, so other entities
     * from here are never flagged and getStateValue returns -1. Sprite set 19 never gets an
     * animation, even with a valid animation id.
     */
    public static MapEntity createAnimated(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = array[7];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = array[5];
        mapEntity.frameId = array[6];
        mapEntity.defaultFrame = mapEntity.frameId;
        mapEntity.anchorX = array[10];
        mapEntity.anchorY = array[11];
        mapEntity.width = array[8];
        mapEntity.height = array[9];
        if (array[12] == -1) {
            mapEntity.layer = 5;
        }
        else {
            mapEntity.layer = array[12];
        }
        if (array[7] == 16) {
            mapEntity.initState(true, -1, -1, 23);
        }
        if (mapEntity.animId >= 0 && mapEntity.spriteSet != 19) {
            mapEntity.animation = new GameState();
            mapEntity.animation.setSprite(GameEngine.sprites[mapEntity.spriteSet]);
            mapEntity.animation.setAnimation(mapEntity.animId, -1);
        }
        mapEntity.flagged = (array[13] == 1);
        mapEntity.suppressed = (array[15] == 1);
        mapEntity.animIndex = 1;
        if (mapEntity.layer == 14) {
            linkIntoBucket(mapEntity, 0);
        }
        else if (mapEntity.layer == 15) {
            linkIntoBucket(mapEntity, 3);
        }
        else {
            linkIntoBucket(mapEntity, 1);
        }
        return mapEntity;
    }
    
    /**
     * Builds a frame-only entity of typeId -1 with zero size, so hasSize is false. The layer
     * defaults to 14. Layer 15 goes to bucket 3 and any other layer to bucket 0. params come from
     * record slots 6, 7 and 9 to 12, with slot 8 skipped because it holds the layer.
     */
    public static MapEntity createMarker(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = -1;
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = -1;
        mapEntity.frameId = array[5];
        mapEntity.defaultFrame = mapEntity.frameId;
        mapEntity.width = 0;
        mapEntity.height = 0;
        if (array[8] == -1) {
            mapEntity.layer = 14;
        }
        else {
            mapEntity.layer = array[8];
        }
        mapEntity.suppressed = (array[14] == 1);
        mapEntity.animIndex = 1;
        mapEntity.params = new int[6];
        mapEntity.params[0] = array[6];
        mapEntity.params[1] = array[7];
        mapEntity.params[2] = array[9];
        mapEntity.params[3] = array[10];
        mapEntity.params[4] = array[11];
        mapEntity.params[5] = array[12];
        if (mapEntity.layer == 15) {
            linkIntoBucket(mapEntity, 3);
        }
        else {
            linkIntoBucket(mapEntity, 0);
        }
        return mapEntity;
    }
    
    /**
     * Minimal frame-only entity in bucket 0: [6] typeId, [5] frame, [7] suppressed. layer and
     * defaultFrame keep their default 0.
     */
    public static MapEntity createPlain(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = array[6];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = -1;
        mapEntity.frameId = array[5];
        mapEntity.suppressed = (array[7] == 1);
        linkIntoBucket(mapEntity, 0);
        return mapEntity;
    }
    
    /**
     * Same enumeration as nextOfType, but matches kind 123 instead of a typeId and shares the same
     * cursor, so mixing the two in one pass skips entities.
     */
    public static MapEntity nextRoamer() {
        if (MapEntity.cursorBucket >= 0 && MapEntity.cursor != null) {
            while (MapEntity.cursor != null) {
                final MapEntity cursor = MapEntity.cursor;
                if (MapEntity.cursor.kind == 123) {
                    advanceCursor();
                    return cursor;
                }
                advanceCursor();
            }
            return null;
        }
        return null;
    }
    
    /**
     * Same record layout as createPlain, but linked into bucket 3.
     */
    public static MapEntity createPlainForeground(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = array[6];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = -1;
        mapEntity.frameId = array[5];
        mapEntity.suppressed = (array[7] == 1);
        linkIntoBucket(mapEntity, 3);
        return mapEntity;
    }
    
    /**
     * Same layout as createSprite up to slot 19, then eight params from slots 20 to 27. Every
     * entity built here is registered with GameEngine. initialFrame is not set, so highlighted
     * frames fall back to 0.
     */
    public static MapEntity createConfigured(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = array[7];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = array[5];
        mapEntity.frameId = array[6];
        mapEntity.defaultFrame = mapEntity.frameId;
        mapEntity.anchorX = array[10];
        mapEntity.anchorY = array[11];
        mapEntity.width = array[8];
        mapEntity.height = array[9];
        if (array[12] == -1) {
            mapEntity.layer = 5;
        }
        else {
            mapEntity.layer = array[12];
        }
        mapEntity.flagged = (array[13] == 1);
        mapEntity.initState(array[14] == 1, array[16], array[17], array[18]);
        mapEntity.suppressed = (array[19] == 1);
        mapEntity.params = new int[8];
        mapEntity.params[0] = array[20];
        mapEntity.params[1] = array[21];
        mapEntity.params[2] = array[22];
        mapEntity.params[3] = array[23];
        mapEntity.params[4] = array[24];
        mapEntity.params[5] = array[25];
        mapEntity.params[6] = array[26];
        mapEntity.params[7] = array[27];
        mapEntity.animIndex = 1;
        if (mapEntity.layer == 14) {
            linkIntoBucket(mapEntity, 0);
        }
        else if (mapEntity.layer == 15) {
            linkIntoBucket(mapEntity, 3);
        }
        else {
            linkIntoBucket(mapEntity, 1);
        }
        GameEngine.registerEntity(mapEntity);
        return mapEntity;
    }
    
    /**
     * Short layout: [8] layer, [9] suppressed, [10] extraValue. An animation is created when slot
     * 5 is 0 or more. Bucket choice follows layer 14 → 0, 15 → 3, otherwise 1.
     */
    public static MapEntity createSimple(final short[] array) {
        final MapEntity mapEntity = new MapEntity();
        mapEntity.entityId = array[1];
        mapEntity.kind = array[0];
        mapEntity.typeId = array[7];
        mapEntity.worldX = array[2];
        mapEntity.worldY = array[3];
        mapEntity.spriteSet = array[4];
        mapEntity.animId = array[5];
        mapEntity.frameId = array[6];
        mapEntity.defaultFrame = mapEntity.frameId;
        mapEntity.extraValue = array[10];
        if (array[8] == -1) {
            mapEntity.layer = 5;
        }
        else {
            mapEntity.layer = array[8];
        }
        if (mapEntity.animId >= 0) {
            mapEntity.animation = new GameState();
            mapEntity.animation.setSprite(GameEngine.sprites[mapEntity.spriteSet]);
            mapEntity.animation.setAnimation(mapEntity.animId, -1);
        }
        mapEntity.suppressed = (array[9] == 1);
        if (mapEntity.layer == 14) {
            linkIntoBucket(mapEntity, 0);
        }
        else if (mapEntity.layer == 15) {
            linkIntoBucket(mapEntity, 3);
        }
        else {
            linkIntoBucket(mapEntity, 1);
        }
        return mapEntity;
    }
    
    /**
     * Paints frame 1 of sprite set 59 at the given screen point under trigger-kind and walker
     * animations. getBounds merges the same frame through drawAt.
     */
    private static void drawEffect(final int n, final int n2) {
        GameEngine.sprites[59].paintFrame(GameEngine.graphics, 1, n, n2, 0, 0, 0);
    }
    
    /**
     * Maps an initial animation id to animIndex 6 or 5. With b true, animations 1 and 2 give 6;
     * with b false, animations 1 and 3 give 6; everything else gives 5.
     */
    private static int computeAnimIndex(final int n, final boolean b) {
        if (b) {
            if (n == 2 || n == 1) {
                return 6;
            }
        }
        else if (n == 1 || n == 3) {
            return 6;
        }
        return 5;
    }
    
    /**
     * params must have at least 7 slots (createFromRecord or createConfigured), and setParam7
     * needs 8. Marker params have only 6.
     */
    public final void setParam6(final int n) {
        this.params[6] = n;
    }
    
    public final void setParam7(final int n) {
        this.params[7] = n;
    }
    
    public final int getWorldX() {
        return this.worldX;
    }
    
    /**
     * Slot 8 exists only in the nine-slot params from createFromRecord, which computeParam8Id also
     * reads.
     */
    public final void setParam8(final int n) {
        this.params[8] = n;
    }
    
    /**
     * The argument is unused. Setting phase 2 lets the next stepMovement call finish the path and
     * clear followPlayer for typeId 1. pathState must be allocated.
     */
    public final void requestStop(final int n) {
        this.pathState[0] = 2;
    }
    
    public final boolean hasSize() {
        return this.width > 0 && this.height > 0;
    }
    
    /**
     * Stops at once without the phase-2 pass through stepMovement: restores the standing
     * animation, clears both directions and the moving flag, and sets phase 0. followPlayer is
     * left untouched.
     */
    public final void stopPath() {
        if (this.pathState[0] != 0) {
            this.applyAnimSlot(this.animIndex);
            this.pathState[2] = -1;
            this.pathState[3] = this.pathState[2];
            if (this.pathState[6] == 1) {
                this.pathState[6] = 0;
            }
            this.pathState[0] = 0;
        }
    }
    
    /**
     * state[2] for entities with state, for example 16 from createBasic or createFromRecord, and
     * -1 when state is null.
     */
    public final int getStateValue() {
        return this.hasState() ? this.state[2] : -1;
    }
    
    public final int getWorldY() {
        return this.worldY;
    }
    
    /**
     * Splits params[8] into hundreds and remainder and folds each hundred into 5 steps. Example:
     * 203 → 2*5 = 10, 203 % 100 = 3, 3+10+1+1+1149 = 1164. Negative values follow Java's
     * truncating division.
     */
    public final int computeParam8Id() {
        final int value = this.params[8];
        final int offset = value / 100 * 5;
        return value % 100 + offset + 1 + 1149;
    }
    
    /**
     * Removes the entity from its bucket and fixes the head or tail when it was first or last. It
     * must only be called on a linked entity: with bucketIndex -1 and no prev, the head update
     * indexes -1 and throws.
     */
    public final void unlink() {
        if (this.prev != null) {
            this.prev.next = this.next;
        }
        else {
            MapEntity.bucketHeads[this.bucketIndex] = this.next;
        }
        if (this.next != null) {
            this.next.prev = this.prev;
        }
        else {
            MapEntity.bucketTails[this.bucketIndex] = this.prev;
        }
        this.bucketIndex = -1;
        this.next = null;
        this.prev = null;
    }
    
    /**
     * True only for kinds 2, 118 and 119; kind 3 without an animation when typeId is not 12 to 15;
     * kind 120 without an animation; and kinds 121 or 122 without an animation or on layer 14 or
     * 15. isOnScreen hands such entities to GameEngine.isBoundsVisible while scrolling.
     */
    public final boolean isBlocking() {
        boolean b = true;
        switch (this.kind) {
            case 1: {
                b = false;
                break;
            }
            case 2:
            case 118:
            case 119: {
                break;
            }
            case 3: {
                if (this.typeId != 13 && this.typeId != 12 && this.typeId != 14 && this.typeId != 15) {
                    if (this.animation != null) {
                        b = false;
                    }
                    break;
                }
                b = false;
                break;
            }
            case 105: {
                b = false;
                break;
            }
            case 120: {
                if (this.animation != null) {
                    b = false;
                }
                break;
            }
            case 121:
            case 122: {
                if (this.animation != null && this.layer != 14 && this.layer != 15) {
                    b = false;
                }
                break;
            }
            case 125: {
                b = false;
                break;
            }
            default: {
                b = false;
                break;
            }
        }
        return b;
    }
    
    /**
     * Tests the current getBounds box against the view with the same inclusive rule as isInView.
     * An entity with no drawable bounds is never on screen. Blocking entities use
     * GameEngine.isBoundsVisible when scrollMode is positive.
     */
    public final boolean isOnScreen() {
        boolean b = false;
        final int[] bounds = this.getBounds();
        if (bounds != null) {
            int n;
            int n2;
            int n3;
            int n4;
            if (GameEngine.scrollMode > 0) {
                if (this.isBlocking()) {
                    return GameEngine.isBoundsVisible(bounds);
                }
                n = GameState.viewParams[0][13];
                n2 = GameState.getViewTop();
                n3 = GameState.viewParams[0][13] + 240;
                n4 = GameState.getViewTop() + 320;
            }
            else {
                n3 = 240;
                n4 = 320;
                n2 = 0;
                n = 0;
            }
            if (bounds[0] <= n3 && bounds[1] <= n4 && bounds[2] >= n && bounds[3] >= n2) {
                b = true;
            }
        }
        return b;
    }
    
    public final boolean isFlagged() {
        return this.state != null && this.state[0] == 1;
    }
    
    /**
     * Matches typeId against the first column of specialTypes rows 4 to 13.
     */
    public final boolean isSpecialType() {
        return this.typeId == GameEngine.specialTypes[4][0] || this.typeId == GameEngine.specialTypes[5][0] || this.typeId == GameEngine.specialTypes[6][0] || this.typeId == GameEngine.specialTypes[7][0] || this.typeId == GameEngine.specialTypes[8][0] || this.typeId == GameEngine.specialTypes[8][0] || this.typeId == GameEngine.specialTypes[9][0] || this.typeId == GameEngine.specialTypes[10][0] || this.typeId == GameEngine.specialTypes[11][0] || this.typeId == GameEngine.specialTypes[12][0] || this.typeId == GameEngine.specialTypes[13][0];
    }
    
    public final boolean isTriggerKind() {
        return this.kind == 105 || this.kind == 123;
    }
    
    /**
     * Paints directly to GameEngine.graphics at screen coordinates, choosing by kind. Suppressed
     * entities draw nothing, except typeId 15 with entityId 0, which is revealed (and stays
     * unsuppressed) once any objective of the current level has state 7.
     */
    public final void render() {
        if (this.suppressed) {
            boolean revealed = false;
            if (this.typeId == 15) {
                for (int i = 0; i < GameEngine.objectiveCounts[GameEngine.currentLevel]; ++i) {
                    if (this.entityId == 0 && GameEngine.objectiveStates[GameEngine.currentLevel][i] == 7) {
                        revealed = true;
                        this.suppressed = false;
                    }
                }
            }
            if (!revealed) {
                return;
            }
        }
        switch (this.kind) {
            // Tiled grid: params[0] rows by params[1] columns. Columns step by (params[4],
            // params[5]) and rows by (params[2], params[3]). Example: params {2, 3, 0, 16, 16, 0}
            // draws 6 copies at x offsets 0, 16, 32 and y offsets 0, 16.
            case 118: {
                if (this.frameId >= 0) {
                    int nx = this.worldX;
                    int ny = this.worldY;
                    for (int i = 0; i < this.params[0]; ++i) {
                        int n2 = ny;
                        int n3 = nx;
                        for (int j = 0; j < this.params[1]; ++j) {
                            this.getSpriteSheet().paintFrame(GameEngine.graphics, this.frameId, n3 - GameEngine.cameraX, n2 - GameEngine.cameraY, 0, 0, 0);
                            n3 += this.params[4];
                            n2 += this.params[5];
                        }
                        nx += this.params[2];
                        ny += this.params[3];
                    }
                }
                break;
            }
            case 119:
            case 120: {
                if (this.frameId >= 0) {
                    this.getSpriteSheet().paintFrame(GameEngine.graphics, this.frameId, this.screenX, this.screenY, 0, 0, 0);
                }
                break;
            }
            case 121: {
                // typeId 13 is hidden while flagged but not activated. For typeIds 401 to 411 and
                // 17, the frame is picked in priority order: highlighted → initialFrame, selected
                // → the activated frame, flagged but inactive → default frame. Otherwise the frame
                // is left as it was.
                boolean b = true;
                if (this.typeId == 13 && this.isFlagged() && !this.isActivated()) {
                    b = false;
                }
                if (this.typeId >= 401 && this.typeId <= 411) {
                    if (GameEngine.isEntityHighlighted(this)) {
                        this.frameId = this.initialFrame;
                    }
                    else if (GameEngine.isEntitySelected(this)) {
                        this.frameId = this.state[3];
                    }
                    else if (this.isFlagged() && !this.isActivated()) {
                        this.frameId = this.defaultFrame;
                    }
                }
                if (this.typeId == 17) {
                    if (GameEngine.isSpecialHighlighted()) {
                        this.frameId = this.initialFrame;
                    }
                    else if (GameEngine.isSpecialSelected()) {
                        this.frameId = this.state[3];
                    }
                    else if (this.isFlagged() && !this.isActivated()) {
                        this.frameId = this.defaultFrame;
                    }
                }
                int palette = -1;
                if (this.animation != null) {
                    if (b) {
                        int savedPalette;
                        // The palette override is set only for this draw and restored afterwards.
                        // The sprite sheet is shared by every entity with the same sprite set, so
                        // leaving it set would recolour them all.
                        if (this.isActivated() && this.state[5] >= 0) {
                            savedPalette = this.animation.sprite.paletteIndex;
                            this.animation.sprite.setPalette(this.state[5]);
                        }
                        else {
                            savedPalette = -1;
                        }
                        this.animation.posX = this.screenX;
                        this.animation.posY = this.screenY;
                        this.animation.draw();
                        if (this.isActivated() && this.state[5] >= 0) {
                            this.animation.sprite.setPalette(savedPalette);
                        }
                    }
                    break;
                }
                if (this.frameId >= 0 && b) {
                    if (this.isActivated() && this.state[5] >= 0) {
                        palette = this.getSpriteSheet().paletteIndex;
                        this.getSpriteSheet().setPalette(this.state[5]);
                    }
                    this.getSpriteSheet().paintFrame(GameEngine.graphics, this.frameId, this.screenX, this.screenY, 0, 0, 0);
                    if (this.isActivated() && this.state[5] >= 0) {
                        this.getSpriteSheet().setPalette(palette);
                    }
                }
                break;
            }
            case 122:
            case 129: {
                boolean b = true;
                if (this.typeId == 13 && this.isFlagged() && !this.isActivated()) {
                    b = false;
                }
                if (this.animation != null) {
                    if (b) {
                        this.animation.posX = this.screenX;
                        this.animation.posY = this.screenY;
                        this.animation.draw();
                    }
                    break;
                }
                if (this.frameId >= 0 && b) {
                    this.getSpriteSheet().paintFrame(GameEngine.graphics, this.frameId, this.screenX, this.screenY, 0, 0, 0);
                }
                break;
            }
            case 123: {
                // Trigger kind 123 is skipped when drawPhase is 1. When params[1] is 1 the effect
                // is drawn 10 units higher, and in game mode 16 the entity is skipped entirely
                // unless showRaised is set.
                if (GameEngine.drawPhase != 1 && this.animation != null) {
                    if (this.params[1] == 1) {
                        if (GameEngine.gameMode == 16 && !GameEngine.showRaised) {
                            break;
                        }
                        drawEffect(this.screenX, this.screenY - 10);
                    }
                    else {
                        drawEffect(this.screenX, this.screenY);
                    }
                    GameEngine.prepareAnimation(this.animation, this.screenX, this.screenY);
                    this.animation.draw();
                }
                break;
            }
            case 124: {
                // The effect is drawn first, then the child layers, then the main animation, so
                // the main animation is painted over the rest.
                if (GameEngine.drawPhase != 1 && this.animation != null) {
                    drawEffect(this.screenX, this.screenY);
                    if (this.childAnimations != null) {
                        for (int i = 0; i < this.childAnimations.length; ++i) {
                            if (this.childAnimations[i] != null) {
                                this.childAnimations[i].posX = this.screenX;
                                this.childAnimations[i].posY = this.screenY;
                                this.childAnimations[i].draw();
                            }
                        }
                    }
                    GameEngine.prepareAnimation(this.animation, this.screenX, this.screenY);
                    this.animation.draw();
                }
                break;
            }
            case 125: {
                // Every draw of a visible kind-125 entity in game mode 16 also completes each
                // objective of the current level whose entity typeId equals params[0] and whose
                // state is 7.
                if (this.isOnScreen()) {
                    if (this.frameId >= 0) {
                        this.getSpriteSheet().paintFrame(GameEngine.graphics, this.frameId, this.screenX, this.screenY, 0, 0, 0);
                    }
                    if (GameEngine.gameMode == 16) {
                        for (int k = 0; k < GameEngine.objectiveCounts[GameEngine.currentLevel]; ++k) {
                            if (GameEngine.objectiveEntities[k].typeId == this.params[0] && GameEngine.objectiveStates[GameEngine.currentLevel][k] == 7) {
                                GameEngine.completeObjective(k);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Queued variant of render. Frames are handed to GameState.queueFrame at world coordinates,
     * and animations are not drawn. Kinds 123 and 124 are not handled. Kind 122 skips the typeId
     * 13 hiding rule that render applies.
     */
    public final void drawIfVisible() {
        if (!this.suppressed) {
            switch (this.kind) {
                case 118: {
                    if (this.frameId < 0) {
                        break;
                    }
                    int nx = this.worldX;
                    int ny = this.worldY;
                    final int ai2 = this.getSpriteSheet().getFrameWidth(this.frameId);
                    final int aj = this.getSpriteSheet().getFrameHeight(this.frameId);
                    for (int i = 0; i < this.params[0]; ++i) {
                        int n2 = ny;
                        int n3 = nx;
                        for (int j = 0; j < this.params[1]; ++j) {
                            // Each tile copy is culled against the view on its own, using the
                            // frame's width and height, so off-screen copies of a large grid are
                            // not queued.
                            if (GameEngine.isInsideView(ai2, aj, n3, n2, GameEngine.cameraX, GameEngine.cameraY)) {
                                GameState.queueFrame(this.getSpriteSheet(), this.frameId, n3, n2, 0);
                            }
                            n3 += this.params[4];
                            n2 += this.params[5];
                        }
                        nx += this.params[2];
                        ny += this.params[3];
                    }
                    break;
                }
                case 119:
                case 120: {
                    if (this.frameId >= 0) {
                        GameState.queueFrame(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY, 0);
                    }
                    break;
                }
                case 121: {
                    boolean b = true;
                    if (this.typeId == 13 && this.isFlagged() && !this.isActivated()) {
                        b = false;
                    }
                    if (this.typeId >= 401 && this.typeId <= 411) {
                        if (GameEngine.isEntityHighlighted(this)) {
                            this.frameId = this.initialFrame;
                        }
                        else if (GameEngine.isEntitySelected(this)) {
                            this.frameId = this.state[3];
                        }
                        else if (this.isFlagged() && !this.isActivated()) {
                            this.frameId = this.defaultFrame;
                        }
                    }
                    if (this.typeId == 17) {
                        if (GameEngine.isSpecialHighlighted()) {
                            this.frameId = this.initialFrame;
                        }
                        else if (GameEngine.isSpecialSelected()) {
                            this.frameId = this.state[3];
                        }
                        else if (this.isFlagged() && !this.isActivated()) {
                            this.frameId = this.defaultFrame;
                        }
                    }
                    if (b && this.frameId >= 0) {
                        int palette = -1;
                        // The palette is restored right after queueing, as in render, so the
                        // shared sprite sheet does not keep the override.
                        if (this.isActivated() && this.state[5] >= 0) {
                            palette = this.getSpriteSheet().paletteIndex;
                            this.getSpriteSheet().setPalette(this.state[5]);
                        }
                        GameState.queueFrame(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY, 0);
                        if (this.isActivated() && this.state[5] >= 0) {
                            this.getSpriteSheet().setPalette(palette);
                        }
                    }
                    break;
                }
                case 122: {
                    if (this.frameId >= 0) {
                        GameState.queueFrame(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY, 0);
                    }
                    break;
                }
                case 125: {
                    if (!this.isOnScreen()) {
                        break;
                    }
                    if (this.frameId >= 0) {
                        GameState.queueFrame(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY, 0);
                    }
                    if (GameEngine.gameMode == 16) {
                        for (int k = 0; k < GameEngine.objectiveCounts[GameEngine.currentLevel]; ++k) {
                            if (GameEngine.objectiveEntities[k].typeId == this.params[0] && GameEngine.objectiveStates[GameEngine.currentLevel][k] == 7) {
                                GameEngine.completeObjective(k);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Only flagged entities can be activated, and repeated calls repeat the effects. A
     * non-negative state[3] switches to that frame. typeId 12 sets palette 2 and remaps its
     * animation from 0 to 2, which needs a non-null animation. The activated flag is set last.
     */
    public final void activate() {
        if (this.isFlagged()) {
            if (this.typeId == 13) {
                GameEngine.playFrameEffect(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY);
            }
            if (this.state[3] >= 0) {
                this.frameId = this.state[3];
                GameEngine.playFrameEffect(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY);
            }
            if ((this.typeId >= 401 && this.typeId <= 411) || this.typeId == 17) {
                GameEngine.playFrameEffect(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY);
            }
            if (this.typeId == 12) {
                this.state[5] = 2;
                GameEngine.remapAnimation(this.getSpriteSheet(), this.animation.animId, 0, 2);
            }
            this.state[1] = 1;
        }
    }
    
    /**
     * Reverses activate for active entities only: the default frame comes back when state[3] is
     * set, typeIds 401 to 411 and 17 also send event 2, and typeId 12 drops the palette override
     * and remaps its animation from 2 back to 0.
     */
    public final void deactivate() {
        if (this.hasState() && this.state[1] == 1) {
            if (this.typeId == 13) {
                GameEngine.playFrameEffect(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY);
            }
            if (this.state[3] >= 0) {
                this.frameId = this.defaultFrame;
                GameEngine.playFrameEffect(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY);
            }
            if ((this.typeId >= 401 && this.typeId <= 411) || this.typeId == 17) {
                GameEngine.notifyEvent(2);
                GameEngine.playFrameEffect(this.getSpriteSheet(), this.frameId, this.worldX, this.worldY);
            }
            if (this.typeId == 12) {
                this.state[5] = -1;
                GameEngine.remapAnimation(this.getSpriteSheet(), this.animation.animId, 2, 0);
            }
            this.state[1] = 0;
        }
    }
    
    public final boolean isWalker() {
        return this.kind == 124;
    }
    
    public final void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
    }
    
    public final GameSprite getSpriteSheet() {
        return GameEngine.sprites[this.spriteSet];
    }
    
    /**
     * Fills and returns the shared scratchBounds, or returns null when there is nothing to
     * measure. An entity with an animation whose animId is negative also gets null, even if
     * frameId is set. Trigger kinds and walkers use the Ex bound calls and also merge in the
     * sprite 59 frame 1 box from drawAt.
     */
    public final int[] getBounds() {
        if (this.animation != null) {
            if (this.animation.animId >= 0) {
                if (!this.isTriggerKind() && this.kind != 124) {
                    this.animation.sprite.getAnimBounds(MapEntity.scratchBounds, this.animation.animId, this.animation.frameId, this.worldX, this.worldY, 0);
                }
                else {
                    this.animation.sprite.getAnimBoundsEx(MapEntity.scratchBounds, this.animation.animId, this.animation.frameId, this.worldX, this.worldY, 0);
                }
                // Child animation boxes are merged in, so the result covers every layer painted
                // for the entity.
                if (this.childAnimations != null) {
                    for (int i = 0; i < this.childAnimations.length; ++i) {
                        if (this.childAnimations[i] != null && this.childAnimations[i].animId >= 0) {
                            this.childAnimations[i].sprite.getAnimBounds(GameEngine.tempBounds, this.childAnimations[i].animId, this.childAnimations[i].frameId, this.worldX, this.worldY, 0);
                            GameEngine.unionBounds(MapEntity.scratchBounds, GameEngine.tempBounds);
                        }
                    }
                }
                if (this.isTriggerKind() || this.kind == 124) {
                    this.drawAt(GameEngine.tempBounds);
                    GameEngine.unionBounds(MapEntity.scratchBounds, GameEngine.tempBounds);
                }
                return MapEntity.scratchBounds;
            }
        }
        else if (this.frameId >= 0) {
            if (!this.isTriggerKind() && this.kind != 124) {
                this.getSpriteSheet().getFrameBounds(MapEntity.scratchBounds, this.frameId, this.worldX, this.worldY, 0);
            }
            else {
                this.getSpriteSheet().getFrameBoundsEx(MapEntity.scratchBounds, this.frameId, this.worldX, this.worldY, 0, true);
            }
            if (!this.isTriggerKind() && this.kind != 124) {
                // Tiled sprites cover every repeated copy.
                if (this.kind == 118 && (this.params[0] > 1 || this.params[1] > 1)) {
                    // The single-copy box is kept in baseBounds, and shifted copies for the far
                    // row, the far column and the far corner are merged in. Example: base {0, 0,
                    // 16, 16} with params {2, 3, 0, 16, 16, 0} gives shifts (0, 32), (48, 0) and
                    // (48, 32), so the union is {0, 0, 64, 48}.
                    GameEngine.baseBounds[0] = MapEntity.scratchBounds[0];
                    GameEngine.baseBounds[1] = MapEntity.scratchBounds[1];
                    GameEngine.baseBounds[2] = MapEntity.scratchBounds[2];
                    GameEngine.baseBounds[3] = MapEntity.scratchBounds[3];
                    GameEngine.tempBounds[0] = GameEngine.baseBounds[0] + this.params[0] * this.params[2];
                    GameEngine.tempBounds[1] = GameEngine.baseBounds[1] + this.params[0] * this.params[3];
                    GameEngine.tempBounds[2] = GameEngine.baseBounds[2] + this.params[0] * this.params[2];
                    GameEngine.tempBounds[3] = GameEngine.baseBounds[3] + this.params[0] * this.params[3];
                    GameEngine.unionBounds(MapEntity.scratchBounds, GameEngine.tempBounds);
                    GameEngine.tempBounds[0] = GameEngine.baseBounds[0] + this.params[1] * this.params[4];
                    GameEngine.tempBounds[1] = GameEngine.baseBounds[1] + this.params[1] * this.params[5];
                    GameEngine.tempBounds[2] = GameEngine.baseBounds[2] + this.params[1] * this.params[4];
                    GameEngine.tempBounds[3] = GameEngine.baseBounds[3] + this.params[1] * this.params[5];
                    GameEngine.unionBounds(MapEntity.scratchBounds, GameEngine.tempBounds);
                    GameEngine.tempBounds[0] = GameEngine.baseBounds[0] + this.params[0] * this.params[2] + this.params[1] * this.params[4];
                    GameEngine.tempBounds[1] = GameEngine.baseBounds[1] + this.params[0] * this.params[3] + this.params[1] * this.params[5];
                    GameEngine.tempBounds[2] = GameEngine.baseBounds[2] + this.params[0] * this.params[2] + this.params[1] * this.params[4];
                    GameEngine.tempBounds[3] = GameEngine.baseBounds[3] + this.params[0] * this.params[3] + this.params[1] * this.params[5];
                    GameEngine.unionBounds(MapEntity.scratchBounds, GameEngine.tempBounds);
                }
            }
            else {
                this.drawAt(GameEngine.tempBounds);
                GameEngine.unionBounds(MapEntity.scratchBounds, GameEngine.tempBounds);
            }
            return MapEntity.scratchBounds;
        }
        return null;
    }
    
    public final GameSprite getLayer() {
        return GameEngine.sprites[this.layerIndex];
    }
    
    /**
     * If the entity's own cell is outside the grid, it is snapped to that cell's origin,
     * re-registered and marked finished, and the target is ignored. A target equal to the current
     * cell also finishes at once. Otherwise directions are cleared, the entity is set moving and
     * the world target is taken from the target cell. The target itself is not range-checked here.
     */
    public final void setPathTarget(final int n, final int n2) {
        if (this.gridX < 0 || this.gridX >= GameEngine.gridWidth || this.gridY < 0 || this.gridY >= GameEngine.gridHeight) {
            this.worldX = GameEngine.cellOriginX(this.gridX, this.gridY);
            this.worldY = GameEngine.cellOriginY(this.gridX, this.gridY);
            this.updateGridCell();
            this.pathState[0] = 2;
        }
        else {
            this.pathState[7] = n;
            this.pathState[8] = n2;
            if (n == this.gridX && n2 == this.gridY) {
                this.pathState[0] = 2;
            }
            else {
                this.pathState[2] = (this.pathState[3] = -1);
                this.pathState[6] = 1;
                this.pathState[0] = 1;
                this.pathState[4] = GameEngine.cellToWorldX(n, n2);
                this.pathState[5] = GameEngine.cellToWorldY(n, n2);
            }
        }
    }
}
