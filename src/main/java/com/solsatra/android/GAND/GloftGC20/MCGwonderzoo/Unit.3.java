package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

final class Unit {
    public static Unit[] instances;
    public static int capacity;
    static int mode;
    static int actorGroupsCursor;
    static int actionTable2Id;
    public static int[][] attackTable;
    public static int[][] moveTable;
    public static int[][] statTable;
    static int drawCount = 0;
    static int dirtyRectCount = 0;
    static int[] dirtyRect = new int[4];
    static int[][] clipRects;
    static int[] bounds3;
    public static Unit[][] actorGroups;
    public static int currentWorld;
    static Unit playerActor;
    static Unit queueTail;
    public static int[] partBounds;
    static int[] partIndices;
    static int focusIndex;
    static int[] resultBuffer;
    static Unit activeUnit;
    static boolean paused;
    private static int[][] attackTable2;
    private Sprite sprite;
    public int tileY;
    public int actionTime;
    public int tileX;
    private int[] customStats;
    public int cellsWide = 1;
    private int cellsTall = 1;
    Animator[] parts = null;
    private int[] partFrameIds = null;
    private boolean[] flags2 = null;
    private int[] partTimers = null;
    public int actionId = 0;
    boolean finished = false;
    private int state2 = 2;

    private int[] bounds2 = new int[4];
    private int animIndex = -1;
    private int lastDepth = -1;

    private Unit nextActor = null;
    private Unit nextInQueue = null;

    public int actionState = 0;

    private boolean visible = true;
    public int typeIndex;
    int[] stats;
    public int kind2;
    private int slot;
    public int flags;
    public int posX;
    public int posY;
    int spriteIndex;
    int anchorOffsetY;
    int state;

    private void animActions(int action) {
        // Event codes are handled per actionState. Codes 9, 10 and 11 are handled the same way in
        // every state.
        switch (actionState) {
            case 0:
                if (action == 0) {
                    setPendingTarget(2);
                }
                if (action == 9) {
                    drawAtScreen();
                }
                if (action == 10) {
                    drawAt2();
                }
                if (action == 11) {
                    updateFirstPart();
                }
                break;

            case 1:
                if (action == 0) {
                    setTarget(-1);
                    setCoords(12, stats[3]);
                }
                if (action == 4) {

                    tickCooldown();
                    if (isReady()) {
                        setPendingTarget(0);
                    }
                }

                if (action == 9) {
                    drawAtScreen();
                }
                if (action == 10) {
                    drawAt2();
                }
                if (action == 11) {
                    updateFirstPart();

                    drawCooldownBar();
                }
                if (action == 1) {
                    // This local posX hides the field. It carries stats[1], the posY argument
                    // given to spawn.
                    int posX = stats[1];
                    spawnUnit(this, 0, posX);
                    GameEngine.onFinished();
                    // The unit ends after spawning its successor, and flushQueue destroys finished
                    // units.
                    finished = true;
                }
                break;

            case 2:
                if (action == 0) {
                    setTarget(16);
                }
                if (action == 3) {
                    // Types 1 and 2 proceed only if energy covers computeRange; otherwise mode 0
                    // is set. Input is reset in both cases.
                    switch (getActionType()) {
                        case 1:
                        case 2:
                            int range = computeRange();
                            if (GameEngine.energy >= range) {
                                setPendingTarget(1);
                                GameEngine.showMessage(41, false);
                            } else {
                                GameEngine.setMode(0);
                            }
                            GameEngine.resetInput();
                            break;

                        default:
                            break;
                    }
                }

                if (action == 4) {
                    // stats[2] counts down by frameTime, and at zero or below the unit finishes.
                    stats[2] -= GameEngine.frameTime;
                    if (stats[2] <= 0) {
                        GameEngine.onFinished();
                        finished = true;
                    }
                }

                if (action == 9) {
                    drawAtScreen();
                }
                if (action == 10) {
                    drawAt2();
                }
                if (action == 11) {
                    updateFirstPart();

                }
                if (action == 1) {
                    int range = computeRange();
                    GameEngine.ready = false;
                    GameEngine.setValue(0, range);
                }
                break;

            default:
                break;
        }
    }

    private void allocParts(int count) {
        // These are parallel arrays indexed by part number, where a frame id of -1 marks no frame.
        // Any existing parts are replaced.
        this.parts = new Animator[count];
        this.partFrameIds = new int[count];
        this.flags2 = new boolean[count];
        this.partTimers = new int[count];
        for (int i = 0; i < count; i++) {
            this.parts[i] = null;
            this.partFrameIds[i] = -1;
            this.flags2[i] = false;
            this.partTimers[i] = 0;
        }
    }

    private void setState(int newState) {
        // From state 0 or 1, children are cleared only when entering 2. From any other state,
        // every change clears them, and an unchanged state never does.
        if ((this.state2 == 0) || (this.state2 == 1)) {
            if (newState == 2) {
                clearChildren();
            }
        }
        else if (this.state2 != newState) {
            clearChildren();
        }

        this.state2 = newState;
    }

    private void renderAt(int flags) {
        GameEngine.drawTile(this.tileX, this.tileY, this.cellsWide, this.cellsTall, flags);
    }

    private boolean hitsPart(int partIndex)
    {
        int targetValue;
        // customStats[2] overrides the per-kind value. A value of -1 means the part is never hit.
        if (this.customStats == null) {
            switch (this.kind2) {
            case 38:
                targetValue = -1;
                break;
            case 39:
                targetValue = this.stats[5];
                break;
            case 40:
                targetValue = this.stats[2];
                break;
            case 41:
                targetValue = this.stats[2];
                break;
            default:
                targetValue = -1;
                break;
            }
        } else {
            targetValue = customStats[2];
        }

        if (GameEngine.isScreenActive() && (targetValue != -1)) {
            Animator part = this.parts[partIndex];
            if (part != null) {
                int i = part.offsetX;
                int j = part.offsetY;
                if (GameEngine.isScreenActive()) {
                    // Offsets are doubled so the bounds match the doubled scale.
                    if (GameEngine.doubleScale) {
                        i <<= 1;
                        j <<= 1;
                    }
                    // partBounds is a shared static buffer that is overwritten on each call.
                    part.sprite.getFrameBoundsNoFlip(Unit.partBounds, 0, i, j);

                    int[] box = Unit.partBounds;
                    int k = GameEngine.toLocalX(GameEngine.getAttackRange());
                    int m = GameEngine.toLocalY(GameEngine.getScreenHeight());
                    // This is an inclusive point-in-box test against [x1,y1,x2,y2].
                    return (box[0] <= k) && (box[2] >= k) && (box[1] <= m) && (box[3] >= m);
                }
            }
        }
        return false;
    }

    static void removeStage(int i) {
        // Each dequeue of the head advances playerActor, so this empties the list. Re-enqueueing
        // works because dequeue cleared flag 0x20.
        while (playerActor != null) {
            dequeue(Unit.playerActor);
        }
        // Only units whose actionId equals i go back into the draw list.
        for (int j = 0; j < instances.length; j++) {
            if ((instances[j] != null) && (instances[j].actionId == i)) {
                enqueue(instances[j]);
            }
        }
    }

    public static Unit spawn(int type, int posY, int cd, int state) {
        int i = allocSlot();
        Unit unit = instances[i];
        unit.slot = i;
        // Layout for this kind: index 0 is type, 1 the posY argument, 2 the cd countdown and 3 the
        // state argument. The posY field comes from the chosen cell instead.
        unit.stats = new int[4];
        unit.kind2 = 107;
        unit.stats[0] = type;
        unit.stats[1] = posY;
        unit.stats[2] = cd;
        unit.stats[3] = state;
        unit.setState(1);
        unit.setSpriteIndex(30);
        unit.setTarget(16);
        unit.cellsWide = 1;
        unit.cellsTall = 1;
        // The unit is enqueued before its position is set, so lastDepth holds the initial posY of
        // 0. A flushQueue pass with currentWorld 0 re-sorts it if the final posY differs.
        enqueue(unit);
        unit.actionId = GameEngine.levelIndex;
        int numFree = 0;
        int y, x;
        // Only cells whose levelMap value is non-negative are counted, because only those can
        // receive the unit.
        for (y = 0; y < GameEngine.levelMap[GameEngine.levelIndex].length; y++) {
            for (x = 0; x < GameEngine.levelMap[GameEngine.levelIndex][y].length; x++) {
                if (GameEngine.levelMap[GameEngine.levelIndex][y][x] >= 0) {
                    numFree++;
                }
            }
        }
        boolean foundFree = false;
        if (numFree > 0) {
            // The remainder can be negative, so abs keeps the index in 0..numFree-1. With 3 free
            // cells, an index of 1 picks the second free cell in row-major order.
            int i4 = Math.abs(GameEngine.random.nextInt() % numFree);
            for (y = 0; y < GameEngine.levelMap[GameEngine.levelIndex].length; y++) {
                for (x = 0; x < GameEngine.levelMap[GameEngine.levelIndex][y].length; x++) {
                    if (GameEngine.levelMap[GameEngine.levelIndex][y][x] >= 0) {
                        if (i4 == 0) {
                            Unit.resultBuffer[0] = y;
                            Unit.resultBuffer[1] = x;
                            foundFree = true;
                            break;
                        }
                        i4--;
                    }
                }

                if (foundFree) {
                    break;
                }
            }
        }
        // resultBuffer holds the row, then the column, and they land in tileX and tileY in that
        // order.
        if (foundFree) {
            unit.tileX = resultBuffer[0];
            unit.tileY = resultBuffer[1];
            GameEngine.setCursor(unit.tileX, unit.tileY);
            unit.posX = GameEngine.cellOriginX;
            unit.posY = GameEngine.cellOriginY;
            GameEngine.markDirty();
            GameEngine.updateView();
        } else {
            // With no free cell the unit stays enqueued but is marked finished, so the next
            // flushQueue destroys it.
            unit.finished = true;
        }
        return instances[i];
    }

    private static Unit findFirst(int i, int j, int k, int l)
    {
        Unit.actorGroupsCursor = 0;
        return findNext(i, j, k, -1);
    }

    private static Unit findNext(int i, int j, int k, int l)
    {
        // The scan resumes from the shared static cursor, which any other findFirst or findNext
        // call in between moves.
        while (Unit.actorGroupsCursor < Unit.instances.length) {
            Unit unit = Unit.instances[Unit.actorGroupsCursor];
            // A negative filter matches anything. Null entries, finished units and
            // GameEngine.focusActor are always skipped.
            if ((unit != null) && (!unit.finished) && (unit != GameEngine.focusActor) && ((i < 0) || (unit.kind2 == i)) && ((j < 0) || (unit.typeIndex == j)) && ((k < 0) || (unit.actionId == k)) && ((l < 0) || (unit.state == l))) {
                // The cursor steps past the match so the next call continues after it.
                Unit.actorGroupsCursor += 1;
                return unit;
            }
            Unit.actorGroupsCursor += 1;
        }

        return null;
    }

    private boolean canSpawn(int action) {
        // The unit is ready when the stat at that index has reached zero or below.
        return stats[action] <= 0;
    }

    private void setCountdown(int i2) {
        stats[5] = i2;
    }

    private void setAnchor(int index, int offsetXIdx, int offsetYIdx) {
        int x = GameEngine.readOffsetY(stats[offsetXIdx]);
        int y = GameEngine.readOffsetY(stats[offsetYIdx]);
        Animator part = parts[index];
        // x is clamped into -30..270, and anything at or below -30 becomes -30.
        if (x > -30) {
            int px = GameEngine.posX;
            x = (x < 270) ? x : 270;
        } else {
            x = -30;
        }
        part.offsetX = x;
        part.offsetY = y;
        part.refresh();
    }

    // Inserts the unit into the depth-sorted draw list (flag 0x20 marks membership).
    private static void enqueue(Unit unit) {
        // A unit already carrying 0x20 stays where it is, so enqueue does nothing for members.
        // dequeue clears the flag, which allows re-insertion.
        if ((unit.flags & 0x20) == 0) {
            unit.flags |= 0x20;
            unit.nextInQueue = null;
            unit.nextActor = null;
            // lastDepth keeps the posY used for sorting so flushQueue can detect later moves.
            unit.lastDepth = unit.posY;
            // playerActor is the head and queueTail the tail. nextInQueue points toward the tail
            // and nextActor toward the head.
            if (Unit.playerActor == null) {
                Unit.playerActor = unit;
                Unit.queueTail = unit;
                return;
            }
            if (isAbove(unit, Unit.playerActor)) {
                Unit.playerActor.nextActor = unit;
                unit.nextInQueue = Unit.playerActor;
                Unit.playerActor = unit;
                return;
            }
            // The walk starts at the second element, and the new unit goes in front of the first
            // unit it isAbove. otherUnit is never the head here, so its nextActor is non-null.
            Unit otherUnit = Unit.playerActor.nextInQueue;
            if (otherUnit != null) {
                while (otherUnit != null) {
                    if (isAbove(unit, otherUnit)) {
                        unit.nextActor = otherUnit.nextActor;
                        unit.nextInQueue = otherUnit;
                        otherUnit.nextActor.nextInQueue = unit;
                        otherUnit.nextActor = unit;
                        break;
                    }
                    otherUnit = otherUnit.nextInQueue;
                }
            }
            // No place was found, so the unit is appended at the tail.
            if (otherUnit == null) {
                Unit.queueTail.nextInQueue = unit;
                unit.nextActor = Unit.queueTail;
                Unit.queueTail = unit;
            }
        }
    }

    private boolean hitTest(int i, int j, int k, int l) {
        int i1 = tileX;
        int j1 = tileY;
        int k1 = cellsWide;
        int l1 = cellsTall;
        // This is a half-open overlap test. A unit at tileX 2 that is one cell wide does not
        // overlap an area starting at x 3, because 2 + 1 > 3 is false.
        return (i1 < i + k) && (j1 < j + l) && (i1 + k1 > i) && (j1 + l1 > j);
    }

    /**
     * The third argument filters on actionId, not kind2.
     */
    static Unit findFirstAt(int i, int j, int type) {
        return findFirst(i, j, type, -1);
    }

    static Unit findNextAt(int i, int j, int type) {
        return findNext(i, j, type, -1);
    }

    public static void clearSelection() {
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                instances[i].destroy();
            }
        }
    }

    private void setTarget2(int frame) {
        // A frame of -1 leaves part 1 untouched but is still stored in stats[2]. Part 1 is created
        // on first use.
        if (frame != -1) {
            if (parts[1] == null) {
                initPart(1, 8, true);
            }
            parts[1].setFrame(frame, -1);
            parts[1].enter(0);
        }
        stats[2] = frame;
    }

    private void resetCountdown(int type) {
        stats[5] = type;
        clearChildren();
    }

    private static void configureSprite(int index, int indexes, String text) {
        // The attackTable2 row supplies columns 0-4, 6-8 and 10. Columns 1 and 8 each feed two
        // attributes.
        GameEngine.setAttr(actionTable2Id, index, 5, attackTable2[indexes][0]);
        GameEngine.setAttr(actionTable2Id, index, 6, attackTable2[indexes][1]);
        GameEngine.setAttr(actionTable2Id, index, 8, attackTable2[indexes][2]);
        GameEngine.setAttr(actionTable2Id, index, 13, attackTable2[indexes][1]);
        GameEngine.setAttr(actionTable2Id, index, 7, attackTable2[indexes][3]);
        GameEngine.setAttr(actionTable2Id, index, 9, attackTable2[indexes][4]);
        GameEngine.setAttr(actionTable2Id, index, 18, attackTable2[indexes][6]);
        GameEngine.setAttr(actionTable2Id, index, 19, attackTable2[indexes][7]);
        GameEngine.setAttr(actionTable2Id, index, 20, attackTable2[indexes][8]);
        GameEngine.setAttr(actionTable2Id, index, 21, attackTable2[indexes][8]);
        GameEngine.setText(actionTable2Id, index, text);
        GameEngine.setAttr(actionTable2Id, index, 14, attackTable2[indexes][10]);
    }

    public static void addTime(long l) {
        Unit units[] = actorGroups[0];
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                continue;
            }
            int j = units[i].kind2;
            // Only kinds 39 to 42 with actionId 0 in actorGroups[0] gain time. The long is
            // truncated to int.
            if (((j == 39) || (j == 40) || (j == 41) || (j == 42)) && (units[i].actionId == 0)) {
                units[i].actionTime = (int) (units[i].actionTime + l);
            }
        }
    }

    private static void dequeue(Unit unit) {
        // The flag is cleared even when the unit was not linked, so a later enqueue always inserts
        // it.
        unit.flags &= ~0x20;
        if ((unit.nextActor != null) || (unit.nextInQueue != null))
        {
            // A unit with no predecessor is the head, and its successor becomes the head.
            if (unit.nextActor == null)
            {
                Unit.playerActor = unit.nextInQueue;
                Unit.playerActor.nextActor = null;
            } else if (unit.nextInQueue == null) {
                Unit.queueTail = unit.nextActor;
                Unit.queueTail.nextInQueue = null;
            } else {
                unit.nextActor.nextInQueue = unit.nextInQueue;
                unit.nextInQueue.nextActor = unit.nextActor;
            }
            unit.nextInQueue = null;
            unit.nextActor = null;
        } else if (Unit.playerActor == unit) {
            Unit.playerActor = null;
            Unit.queueTail = null;
            return;
        }
    }

    static boolean assignVariant(int i, int j, int k) {
        boolean flag = true;
        // Only the first kind-41 unit with typeIndex i and actionId k is changed. The method
        // returns false when none matches.
        Unit unit = findFirst(41, i, k, -1);
        if (unit != null) {
            unit.state = j;
            unit.setPendingTarget(0);
            if (unit.state == 4) {
                unit.setTarget2(1);
            } else if (unit.state == 6) {
                unit.setTarget2(11);
            } else {
                unit.setTarget2(-1);
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public static void resetTimers() {
        Unit units[] = actorGroups[0];
        // The loop stops at the first null or the first unit of another kind, so only a leading
        // run of kinds 39 to 42 is reset. addTime skips past both instead.
        for (int i = 0; (i < units.length) && (units[i] != null); i++) {
            int j = units[i].kind2;
            if ((j == 39) || (j == 40) || (j == 41) || (j == 42)) {
                units[i].actionTime = 0;
            } else {
                break;
            }
        }

    }

    public static void addFrameTime() {
        long l = GameEngine.frameTime;
        addTime(l);
    }

    public static void clearAll() {
        int flags = 1;
        if (GameEngine.gameMode == 2)
            flags = 0;
        for (Unit unit = Unit.queueTail; unit != null; unit = unit.nextActor) {
            GameEngine.beginClip();
            // In gameMode 2 event 11 is skipped, but beginClip and endClip still pair for each
            // unit.
            if (flags != 0) {
                unit.handleEvent2(11);
            }
            GameEngine.endClip();
        }
        for (Unit unit1 = Unit.queueTail; unit1 != null; unit1 = unit1.nextActor) {
            unit1.handleEvent2(13);
        }
    }

    public static void endTurn() {
        for (int i = 0; i < Unit.instances.length; i++) {
            Unit unit = Unit.instances[i];
            if (unit == null) {
                continue;
            }
            // Event 9 goes to every instance, whether it is queued or not.
            unit.handleEvent2(9);

        }
    }

    private int firstFreeDirection() {
        // This steps two places around 0..3: 0→2, 1→3, 2→0 and 3→1.
        return (stats[2] + 2) % 4;
    }

    public static void flushQueue() {
        if (isUnlocked()) {
            // Units whose depth changed are taken out and re-inserted in sorted order.
            Unit moved = null;
            Unit next;
            for (Unit unit = Unit.playerActor; unit != null; unit = next) {
                next = unit.nextInQueue;
                // Units whose posY changed since their last insertion are pulled out and chained
                // through nextInQueue into a stack. next was read before dequeue cleared the
                // links.
                if (unit.lastDepth != unit.posY) {
                    dequeue(unit);
                    if (moved != null) {
                        unit.nextInQueue = moved;
                    }
                } else {
                    // For an unchanged unit, setting unit to moved makes the next line leave the
                    // stack head as it was.
                    unit = moved;
                }
                moved = unit;
            }

            Unit following;
            for (; moved != null; moved = following) {
                // The link is read before enqueue resets nextInQueue. Units go back in the reverse
                // of the order they were pulled.
                following = moved.nextInQueue;
                enqueue(moved);
            }
        }
        // Finished units are destroyed on every call, even when re-sorting is skipped because
        // currentWorld is not 0.
        if (Unit.instances != null) {
            for (int i = 0; i < Unit.instances.length; i++) {
                if (Unit.instances[i] == null || !Unit.instances[i].finished) {
                    continue;
                }
                Unit.instances[i].destroy();
            }

        }
    }

    public static void clearAll2() {
        if (Unit.actorGroups != null) {
            for (int i = 0; i < Unit.actorGroups.length; i++) {
                if (Unit.actorGroups[i] != null) {
                    // Entries are nulled before the group itself is dropped.
                    for (int j = 0; j < actorGroups[i].length; j++) {
                        actorGroups[i][j] = null;
                    }

                    actorGroups[i] = null;
                }
            }

        }
    }

    public static boolean isPaused() {
        return Unit.paused;
    }

    private static boolean isUnlocked() {
        return Unit.currentWorld == 0;
    }

    static void renderLayer() {
        // Only the first drawCount rectangles of clipRects are consulted, and the count restarts
        // at zero on each pass.
        Unit.drawCount = 0;
        // Drawing runs from queueTail toward playerActor through nextActor, the reverse of list
        // order.
        for (Unit unit = queueTail; unit != null; unit = unit.nextActor) {
            if (GameEngine.gameMode == 2 && unit == GameEngine.focusActor)
                continue;

            // A unit in state2 2 is drawn once and records bounds2. A unit in state2 1 is redrawn
            // under each intersecting rectangle and then gets event 12. Units in other states are
            // not drawn.
            if (unit.state2 == 2) {
                GameEngine.beginClip();
                unit.handleEvent2(9);
                GameEngine.endClip();

                if (unit.bounds2 != null) {
                    unit.addEntry(unit.bounds2);
                }
                continue;
            } else if (unit.state2 != 1)
                continue;

            Sprite sprite = GameEngine.sprites[unit.spriteIndex];
            sprite.getFrameBoundsNoFlip(Unit.bounds3, unit.anchorOffsetY, GameEngine.toScreenX(unit.posX), GameEngine.toScreenY(unit.posY));
            int k = 0;
            while (k < Unit.drawCount) {
                if (GameEngine.intersects(Unit.clipRects[k], Unit.bounds3)) {
                    int l = GameEngine.getClipX(GameEngine.clipState);
                    int i1 = GameEngine.getClipY(GameEngine.clipState);
                    int j1 = GameEngine.getClipW(GameEngine.clipState);
                    int k1 = GameEngine.getClipH(GameEngine.clipState);
                    int l1 = Unit.clipRects[k][0];
                    int i2 = Unit.clipRects[k][1];
                    // Rectangles hold inclusive corners, so [10,20,19,29] gives a width of 10 and
                    // a height of 10.
                    int j2 = ((Unit.clipRects[k][2] - Unit.clipRects[k][0]) + 1);
                    int k2 = ((Unit.clipRects[k][3] - Unit.clipRects[k][1]) + 1);
                    GameEngine.setClip(GameEngine.clipState, l1, i2, j2, k2);
                    GameEngine.beginClip();
                    unit.handleEvent2(9);
                    GameEngine.endClip();
                    // Restoring the clip saved above lets the next rectangle and the next unit
                    // start from the outer clip.
                    GameEngine.setClip(GameEngine.clipState, l, i1, j1, k1);
                }
                k++;
            }
            GameEngine.beginClip();
            unit.handleEvent2(12);
            GameEngine.endClip();
        }
    }

    public static void resolveCollisions() {
        // The accumulators are reset first: stats[18] on kind-39 units, then stats[7] on kind-40
        // units once the first kind runs out.
        Unit unit = findNearby(39, -1);
        int type = 39;
        while (unit != null) {
            if (type == 39) {
                unit.stats[18] = 0;
            } else {
                unit.stats[7] = 0;
            }
            unit = findNextOfType(type);
            if (unit == null && type == 39) {
                unit = findNearby(40, -1);
                type = 40;
            }
        }
        for (Unit unit1 = findNearby(38, -1); unit1 != null; unit1 = findNextOfType(38)) {
            // The nested search moves the shared cursor, so it is restored afterwards.
            int i = Unit.actorGroupsCursor;

            // The search area is unit1's footprint grown by one cell on every side, so units that
            // only touch it still count.
            int j = unit1.tileX - 1;
            int k = unit1.tileY - 1;
            int l = unit1.cellsWide + 2;
            int i1 = unit1.cellsTall + 2;
            // Each kind-38 unit adds its attackTable column 10 value. The totals are rebuilt from
            // zero on every call.
            int k1 = Unit.attackTable[unit1.typeIndex][10];
            Unit unit2 = findNearby(39, -1);
            type = 39;
            while (unit2 != null) {
                if (unit2.hitTest(j, k, l, i1)) {
                    if (type == 39) {
                        unit2.stats[18] += k1;
                    } else {
                        unit2.stats[7] += k1;
                    }
                }
                unit2 = findNextOfType(type);
                if (unit2 == null && type == 39) {
                    unit2 = findNearby(40, -1);
                    type = 40;
                }
            }

            Unit.actorGroupsCursor = i;
        }
    }

    private static int allocSlot() {
        int slot = allocSlot2();
        if (slot >= 0) {
            Unit.instances[slot] = new Unit();
        }
        return slot;
    }

    private boolean isTypeFlagged() {
        return isNormalKind(typeIndex);
    }

    private boolean isIdle() {
        // The result is true only when none of the four directions is free.
        return !isDirectionFree(0) && !isDirectionFree(1) && !isDirectionFree(2) && !isDirectionFree(3);
    }

    private boolean isTickDue() {
        return Unit.focusIndex >= stats[1];
    }

    static void resetRandom() {
        focusIndex = 0;
        // The array is reused when it already has three entries. Each index falls in 0..4.
        if (partIndices == null || partIndices.length < 3) {
            partIndices = new int[3];
        }
        for (int i = 0; i < 3; i++) {
            partIndices[i] = Math.abs(GameEngine.random.nextInt() % 5);
        }
    }

    private boolean isOnPlayer() {
        if (GameEngine.isScreenActive()) {
            int i = GameEngine.getAttackRange();
            int j = GameEngine.getScreenHeight();
            if (GameEngine.containsPoint(tileX, tileY, cellsWide, cellsTall, i, j)) {
                return true;
            }
        }
        return false;
    }

    private static int allocSlot2() {
        int i;
        // Only the first capacity entries are searched, so capacity must not exceed
        // instances.length. -1 means every slot is taken.
        for (i = 0; i < Unit.capacity; i++) {
            if ((Unit.instances[i] == null)) {
                return i;
            }
        }
        return -1;
    }

    private int computeSlotOffset() {
        int i = 0;
        int j = 0;
        for (int k = 0; k < getCount(); k++) {
            if (hasFlag(k)) {
                j++;
            }
        }

        int count = getCount();
        if (count > 0) {
            // The column 12 + count - 1 depends on the count, and 16 + flagged - 1 on the flagged
            // count. A count of 2 with one flagged element reads columns 13 and 16.
            i = statTable[typeIndex][(12 + count) - 1];
        }
        if (j > 0) {
            i += statTable[typeIndex][(16 + j) - 1];
        }
        return i;
    }

    private int getCost() {
        // Integer division truncates, so 12000 gives 2.
        return moveTable[typeIndex][8] / 5000;
    }

    static void processInactive() {
        for (Unit unit = Unit.queueTail; unit != null; unit = unit.nextActor) {
            if (unit.state2 != 2) {
                unit.handleEvent2(10);
            }
        }

    }

    static void flushDirtyRect() {
        if (Unit.dirtyRectCount <= 0) {
            return;
        }
        // The count is cleared even when dirty tracking is disabled, so the pending area is
        // dropped.
        Unit.dirtyRectCount = 0;
        if (GameEngine.isDirtyEnabled()) {
            int x = Unit.dirtyRect[0];
            int y = Unit.dirtyRect[1];
            // These are the same inclusive corners, so the size is x2 - x1 + 1.
            int w = (Unit.dirtyRect[2] - Unit.dirtyRect[0]) + 1;
            int h = (Unit.dirtyRect[3] - Unit.dirtyRect[1]) + 1;
            Animator.flushRect(x, y, w, h);
        }
    }

    public static void handleInput() {
        switch (GameEngine.altIndex) {
            case 5:
            case 6:
                byte action = GameEngine.pollAction();
                // A non-negative result is an index into instances. When nothing was polled and
                // inputState is 2, the mode is reset.
                if (action >= 0) {
                    instances[action].handleEvent2(3);
                } else if (GameEngine.inputState == 2) {
                    if (GameEngine.altIndex == 5) {
                        GameEngine.setInput(0);
                    } else {
                        GameEngine.resetAction(0);
                    }
                }
                break;
            case 7:
                byte fireAction = GameEngine.pollFireAction();
                if (fireAction >= 0) {
                    instances[fireAction].handleEvent2(3);
                } else if (GameEngine.inputState == 2) {
                    GameEngine.setPhase(0);
                }
                break;

            default:
                // Any of left, right or fire sends event 3 to every instance.
                if (GameEngine.hasKey(GameEngine.keyLeft | GameEngine.keyRight | GameEngine.keyFire)) {
                    for (int i = 0; i < Unit.capacity; i++) {
                        if (Unit.instances[i] != null) {
                            Unit.instances[i].handleEvent2(3);
                        }
                    }
                }
        }
    }

    public static void updateSprites() {
        if (GameEngine.hasKey(GameEngine.keyLeft | GameEngine.keyRight | GameEngine.keyFire)) {
            // A held key with a pending move returns before anything else, including the focus
            // actor.
            if (GameEngine.pendingX != 0 || GameEngine.pendingY != 0) {
                return;
            }
            for (int i = 0; i < Unit.capacity; i++) {
                if (Unit.instances[i] != null && Unit.instances[i].isActive() && Unit.instances[i].kind2 == 100) {
                    Unit.instances[i].handleEvent2(3);
                }
            }
        }
        // The focus actor gets event 3 first and is skipped in the list walk, so it runs once.
        // GameEngine.paused stops only the list units.
        if (GameEngine.focusActor != null) {
            GameEngine.focusActor.handleEvent2(3);
        }
        for (Unit unit = Unit.playerActor; unit != null; unit = unit.nextInQueue) {
            if (GameEngine.focusActor != null && GameEngine.focusActor == unit) {
                continue;
            }
            if (GameEngine.paused)
                continue;
            unit.handleEvent2(3);
        }

        if (!GameEngine.isScreenActive()) {
            return;
        }
        if (GameEngine.isBusy()) {
            return;
        }
        if (GameEngine.levelIndex != 0) {
            return;
        }
        if (GameEngine.gameMode == 2) {
            return;
        }
        if (GameEngine.isPointInside(GameEngine.getAttackRange(), GameEngine.getScreenHeight())) {
            GameEngine.onIdle();
        }
    }

}
