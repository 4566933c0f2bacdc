package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    public static int spawnQuota;
    static SoundPlayer aimMarkerOne;
    static SoundPlayer aimMarkerTwo;
    public static Actor[] allActors;
    static Actor firstActor;
    static Actor player;
    static SoundPlayer aimMarkerThree;
    static int walkRecord;
    static int itemToEquip;
    static int bonusPoints;
    public static int slotBitmask;
    public static int[][] layerData;
    public static int lastOffsetX;
    static boolean inItemChoice;
    static int currentTimeMs;
    public static int lastOffsetY;
    public static int entryCount;
    static int impactX;
    static int impactY;
    public static int x;
    static int[] edgeDeltas = new int[9];
    static int[] activeEvents = new int[8];
    public static int w = 0;
    public static int actorCount = 0;
    static boolean soundEnabled = false;
    private static SoundPlayer[] actorPool = new SoundPlayer[32];
    public static int[] entryData = new int[16];
    private int collectedFlag;
    private Actor target2;
    private Actor attacker;
    public SoundPlayer animator;
    Actor nextActor;
    public int animFrame;
    public int posX;
    public int posY;
    public int depth;
    public int animVariant;
    int prevHeading;
    private int moveMode;
    private int altPosX;
    private int altPosY;
    public int power;
    private int[] corners;
    private int[] edgeNormals;
    private int animKind;
    private int cursorFlags;
    private int createdAt;
    private int defaultFlags;
    int velX = 0;
    int velY = 0;
    int speed = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    int heading = 0;
    public int slot = -1;
    private int cachedIndex = -1;
    public boolean actionQueued = false;
    private int bloodCellIndex = 0;
    private long[] bloodCellData = new long[24];
    private boolean collided2 = false;
    private int pushX = 0;
    private int pushY = 0;

    // Records entries of (x, y, time, kind) in a ring buffer whenever the actor's animation frame changes.
    private void recordPlayerPos(Actor actor) {
        int i = 0;
        SpriteFont sf = actor.animator.sequence;
        if (actor.animator.sequenceIndex != -1 && actor.animator.frameIndex != -1) {
            int elementFlags = sf.getElementFlags(actor.animator.sequenceIndex, actor.animator.frameIndex);
            int[] pts = sf.getPoints(elementFlags);
            // Records only when the element flags change, so one entry is made per frame change
            // rather than per tick.
            if (this.cursorFlags != elementFlags) {
                if (pts != null && sf == GameState.sprites[18]
                        && (GameState.cellType(GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY)) == 2 || GameState.cellType(GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY)) == 3 || GameState.soundEnabled)) {
                    if (GameState.cellType(GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY)) == 2) {
                        for (int j = 0; j < 24; j += 4) {
                            if (this.bloodCellData[j + 2] != 0L) {
                                this.bloodCellData[j + 2] += 1L;
                            }
                        }
                        this.bloodCellData[this.bloodCellIndex++] = GameLoop.roundFixed(actor.posX + GameLoop.toFixed(pts[0]));
                        this.bloodCellData[this.bloodCellIndex++] = GameLoop.roundFixed(actor.posY + GameLoop.toFixed(pts[1]));
                        this.bloodCellData[this.bloodCellIndex++] = System.currentTimeMillis();
                        // Kind is 4 when stateBytes[1] is 1 or 3, otherwise 0.
                        if (actor.stateBytes[1] != 1 && actor.stateBytes[1] != 3) {
                            this.bloodCellData[this.bloodCellIndex++] = 0L;
                        } else {
                            this.bloodCellData[this.bloodCellIndex++] = 4L;
                        }
                        // Each entry takes four slots, so the index goes 4, 8, ..., 24 and wraps
                        // after the sixth entry; the oldest entry is then overwritten.
                        if (this.bloodCellIndex >= 23) {
                            this.bloodCellIndex = 0;
                        }
                    }
                    if (actor == GameState.player && (GameState.cellType(GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY)) == 3 || GameState.soundEnabled)) {
                        GameState.activeEvents[0] = GameLoop.roundFixed(actor.posX + GameLoop.toFixed(pts[0]));
                        int[] events = GameState.activeEvents;
                        int y = actor.posY;
                        events[1] = GameLoop.roundFixed(GameLoop.toFixed(pts[1]) + y);
                    }
                }
                this.cursorFlags = elementFlags;
            }
            for (; i < 24; i += 4) {
                // Entries older than 7000 ms get their time slot zeroed, which marks them empty
                // for the loop above.
                if (System.currentTimeMillis() - this.bloodCellData[i + 2] >= 7000L) {
                    this.bloodCellData[i + 2] = 0L;
                }
            }
        }
    }

    public static byte allocateSlot(Actor owner) {
        for (int i = 0; i < 32; i++) {
            // Bit i of slotBitmask set means pool slot i is taken; the new slot is placed stats[8]
            // / 3 along the owner's heading from its position.
            if ((slotBitmask & (1 << i)) == 0) {
                actorPool[i].positionX = owner.posX + GameLoop.roundFixed(owner.stats[8] / 3) * GameLoop.cosFixed(GameLoop.roundFixed(owner.heading));
                actorPool[i].positionY = owner.posY + GameLoop.roundFixed(owner.stats[8] / 3) * GameLoop.sinFixed(GameLoop.roundFixed(owner.heading));
                slotBitmask |= 1 << i;
                return (byte) i;
            }
        }
        // All 32 slots are taken; the byte cast keeps -1 as the marker.
        return (byte) -1;
    }

    private static void recordEntry(int x, int y, int cellX, int cellY) {
        // entryData holds 16 ints, so at most four entries of (x, y, cellX, cellY) are kept; later
        // calls are dropped until entryCount is reset.
        if (entryCount < entryData.length / 4) {
            int base = entryCount << 2;
            entryData[base] = x;
            entryData[base + 1] = y;
            entryData[base + 2] = cellX;
            entryData[base + 3] = cellY;
            entryCount++;
        }
    }

    private boolean canReachCell(int px, int py) {
        boolean canReach = true;
        int trgtDepth = 2;
        int stride = TileMap.mapCols * TileMap.layerState[0][2];
        // The line starts 32 px above the actor's feet; stepMotion walks it and leaves the current
        // cell in walkRecord.
        setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY) - 32), TileMap.clampColumn(px, stride), TileMap.clampRow(py), stride);
        int maxDepth = 15;
        boolean movementBlocked = false;
        // With a target2 in animVariant 0, unless both flag bits 0x08 and 0x10 are set, the end
        // point moves 16 px by facing when this actor is on that side, and the tolerance tightens
        // to 1 with maxDepth 16.
        if (this.target2 != null && this.target2.animVariant == 0 && (this.flags & 0x18) != 24) {
            maxDepth = 16;
            switch (this.target2.facing) {
                case 0:
                    if (this.posX > this.target2.posX) {
                        setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY) - 32), TileMap.clampColumn(px + 16, stride), TileMap.clampRow(py), stride);
                    }
                    trgtDepth = 1;
                    break;
                case 1:
                    if (this.posY < this.target2.posY) {
                        setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY) - 32), TileMap.clampColumn(px, stride), TileMap.clampRow(py - 16), stride);
                    }
                    trgtDepth = 1;
                    break;
                case 2:
                    if (this.posX < this.target2.posX) {
                        setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY) - 32), TileMap.clampColumn(px - 16, stride), TileMap.clampRow(py), stride);
                    }
                    trgtDepth = 1;
                    break;
                case 3:
                    if (this.posY > this.target2.posY) {
                        setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY) - 32), TileMap.clampColumn(px, stride), TileMap.clampRow(py + 16), stride);
                    }
                    trgtDepth = 1;
                    break;
                default:
                    trgtDepth = 1;
                    break;
            }
        }
        while (stepMotion()) {
            // The -225 mask clears bits 32, 64 and 128 and leaves the height level; the step
            // blocks when that level is more than trgtDepth above this actor's depth and under
            // maxDepth.
            int curRec = GameState.getRecordHeight(walkRecord) & -225;
            if (curRec - this.depth > trgtDepth && curRec < maxDepth) {
                movementBlocked = true;
                break;
            }
        }
        if (movementBlocked) {
            canReach = false;
        }
        return canReach;
    }

    private boolean canSlideTo(int px, int py) {
        boolean canReach = false;
        int trgtDepth = 2;
        int stride = TileMap.layerState[0][2] * TileMap.mapCols;
        setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY)), TileMap.clampColumn(px, stride), TileMap.clampRow(py), stride);
        // Flag 32 with lastKey at most 3 lowers the climb tolerance to 1.
        if ((this.flags & 32) == 32 && GameState.lastKey <= 3) {
            trgtDepth = 1;
        }
        while (true) {
            // Reachable only when the line ends without a blocking step; a blocking step here also
            // needs bit 64 clear and a level of at most 15.
            if (!stepMotion()) {
                canReach = true;
                break;
            }
            int curRec = GameState.getRecordHeight(walkRecord) & -225;
            boolean isWalkable = (GameState.getRecordHeight(walkRecord) & 64) == 0;
            if (curRec - this.depth > trgtDepth && curRec <= 15 && isWalkable) {
                break;
            }
        }
        return canReach;
    }

    private boolean canReachActor(Actor trgt) {
        boolean canReach = true;
        int trgtDepth = 2;
        int stride = TileMap.layerState[0][2] * TileMap.mapCols;
        // A null target is never reachable.
        if (trgt != null) {
            int targetX = GameLoop.roundFixed(trgt.posX);
            // The line aims 16 px above the target's feet.
            int trgtZ = GameLoop.roundFixed(trgt.posY) - 16;
            setupLine(TileMap.clampColumn(GameLoop.roundFixed(this.posX), stride), TileMap.clampRow(GameLoop.roundFixed(this.posY) - 32), TileMap.clampColumn(targetX, stride), TileMap.clampRow(trgtZ), stride);
            int maxDepth = 15;
            if (this.target2 != null && this.target2 == GameState.player && this.target2.animVariant == 0 && (this.flags & 0x18) != 24) {
                maxDepth = 16;
                trgtDepth = 1;
            }
            while (stepMotion()) {
                int curRec = GameState.getRecordHeight(walkRecord) & -225;
                if (curRec - this.depth > trgtDepth && curRec <= maxDepth) {
                    return false;
                }
            }
            return canReach;
        }
        return false;
    }

    private static void computeEdgeNormals(Actor self) {
        // corners is a flat x, y list; each pair gets the vector to the next vertex, and the last
        // wraps to the first. A square (0,0),(10,0),(10,10),(0,10) gives
        // (10,0),(0,10),(-10,0),(0,-10). edgeNormals must be at least as long as corners.
        for (int i = 0; i < self.corners.length; i += 2) {
            if (i + 2 < self.corners.length) {
                self.edgeNormals[i] = self.corners[i + 2] - self.corners[i];
                self.edgeNormals[i + 1] = self.corners[i + 3] - self.corners[i + 1];
            } else {
                self.edgeNormals[i] = self.corners[0] - self.corners[i];
                self.edgeNormals[i + 1] = self.corners[1] - self.corners[i + 1];
            }
        }
    }

    private static void updateDepth(Actor self) {
        int curRec = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(self.posX), GameLoop.roundFixed(self.posY)));
        int adjRec = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(self.altPosX), GameLoop.roundFixed(self.altPosY)));
        int level = curRec & -225;
        // Depth takes the current cell's level only when the alternate cell's level equals
        // cachedIndex or the current cell has bit 64 clear, and the level is not above cachedIndex
        // or both cells agree on bit 64; otherwise depth keeps its old value.
        if (((adjRec & -225) == self.cachedIndex || (curRec & 64) == 0) && (level <= self.cachedIndex || (curRec & 64) == (adjRec & 64))) {
            self.depth = level;
        }
    }

    private static boolean resolveOverlaps(Actor self) {
        boolean hit;
        if (allActors == null) {
            hit = false;
        } else {
            findNeighbours(GameLoop.roundFixed(self.posX), GameLoop.roundFixed(self.posY), 48, 48);
            hit = false;
            for (int i = 0; i < 4; i++) {
                // Bucket indices outside allActors, such as -1, are skipped; each bucket is a
                // chain linked through nextActor.
                if (edgeDeltas[i] >= 0 && edgeDeltas[i] < allActors.length) {
                    Actor c = allActors[edgeDeltas[i]];
                    while (c != null) {
                        // Only actors within 110 fixed-point units and within 2 depth levels, or
                        // at depth -1, are tested.
                        if (self.distanceToActor(c) <= GameLoop.toFixed(110) && (GameLoop.absValue(self.depth - c.depth) <= 2 || c.depth == -1)) {
                            // Actors with flag 0x100 and negative depth are passed over and clear
                            // collided2.
                            if ((c.flags & 0x100) == 256 && c.depth < 0) {
                                self.collided2 = false;
                                c = c.nextActor;
                                continue;
                            }
                            if (overlaps(self, c, true) && self.collided2) {
                                if (self.stateBytes[0] != 2 && self.stateBytes[0] != 3) {
                                    if (!c.tryEnterState(self)) {
                                        self.pushX = 0;
                                        self.pushY = 0;
                                        self.attacker = c;
                                        // The other actor refused the hit, so this actor keeps it
                                        // as attacker, stops pushing and sets flag 0x200000.
                                        self.flags |= 0x200000;
                                    }
                                } else {
                                    if (self.power > 0 && (c.flags & 0x100) == 256) {
                                        self.prevHeading = self.heading;
                                        if (GameState.itemAnimIdx != -1 && GameState.itemToEquip == 62 && self == GameState.player) {
                                            GameState.bonusPoints += 10;
                                        }
                                        // Returns false at once and stops scanning the remaining
                                        // neighbours, even if an earlier pair already set hit.
                                        return false;
                                    }
                                    if (GameState.itemAnimIdx != -1 && GameState.itemToEquip == 62 && self == GameState.player) {
                                        GameState.bonusPoints += 3;
                                    }
                                    // If the other actor takes the hit, the hit is consumed there:
                                    // hit stays false and no entry is recorded for this pair.
                                    if (c.tryEnterState(self)) {
                                        c = c.nextActor;
                                        continue;
                                    }
                                    recordEntry(impactX, impactY, lastOffsetX, lastOffsetY);
                                }
                                hit = true;
                            }
                            c = c.nextActor;
                            continue;
                        }
                        self.collided2 = false;
                        c = c.nextActor;
                    }
                }
            }
        }
        return hit;
    }

    private void spawnHelper(int x2, int y2) {
        // Nothing happens while an item choice is open and flag 0x800 is set.
        if (!GameState.inItemChoice || (this.flags & 0x800) != 2048) {
            // Reuse a helper already bound to this actor, otherwise spawn a new one.
            Actor a2 = firstActor;
            while (a2 != null) {
                // A helper already in state 4 with stateBytes[6] 2 bound to this actor is reset to
                // state 0 and reused instead of spawning another.
                if (a2.stateBytes[0] == (byte) 4 && a2.stateBytes[6] == (byte) 2) {
                    if (a2.target2 == this) {
                        a2.setState((byte) 0, null);
                        break;
                    }
                    a2 = a2.nextActor;
                } else {
                    a2 = a2.nextActor;
                }
            }
            if (a2 == null) {
                a2 = GameState.spawnActor(this.posX, this.posY, (this.flags & 0x20) != 0, !isFlying() && !isSwimming() ? GameLoop.randomRange(0, 2) == 0 : false, -1);
                a2.actionQueued = true;
                if (isFlying() || isSwimming()) {
                    a2.stateBytes[14] = 4;
                    a2.animFrame = 38;
                }
                if ((this.flags & 0x20) == 32) {
                    a2.setState((byte) 9, GameState.player);
                }
                // Only newly spawned helpers add to actorCount.
                GameState.actorCount++;
            }
            a2.animator.setPosition(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY));
            a2.depth = this.depth;
            // spawnQuota never goes below 0.
            if (--GameState.spawnQuota < 0) {
                GameState.spawnQuota = 0;
            }
            this.stateBytes[0] = 2;
            // The point passed is (x2, y2) mirrored through this actor, so the helper jumps away
            // from it: posX 100 and x2 130 give 2*100 - 130 = 70.
            a2.jumpTo(-(x2 - this.posX) + this.posX, -(y2 - this.posY) + this.posY);
            if (isFlying()) {
                this.animKind = 48;
            }
            this.stateBytes[17] = 1;
        }
    }

    private boolean tryEnterState(Actor attacker) {
        boolean rv = false;
        // Only move modes 2 to 7 can take a hit; any other mode returns false.
        if (this.moveMode == 2 || this.moveMode == 5 || this.moveMode == 3 || this.moveMode == 4 || this.moveMode == 6 || this.moveMode == 7) {
            // collectedFlag 1 means the hit was already taken; later hits only push an attacker in
            // state 2 or 3 back by the last offset, so the effect and mode handling run once.
            if (this.collectedFlag == 1) {
                if (attacker.stateBytes[0] == 2 || attacker.stateBytes[0] == 3) {
                    attacker.posX -= lastOffsetX;
                    attacker.posY -= lastOffsetY;
                }
                rv = true;
            } else if (attacker.stateBytes[0] == 2 || attacker.stateBytes[0] == 3) {
                GameState.addEffect(GameLoop.toFixed(impactX), GameLoop.toFixed(impactY), 16, 0, 0, -1);
                GameState.markCell(GameLoop.toFixed(impactX), GameLoop.toFixed(impactY), 4);
                if (this.moveMode != 2 && this.moveMode != 5) {
                    if (this.moveMode == 3) {
                        GameState.markCell(this.posX, this.posY, 1024);
                        GameState.markCell(this.posX, this.posY, 2048);
                    } else if (this.moveMode == 4) {
                        spawnChild().faceActor(attacker);
                        this.animator = aimMarkerTwo;
                    } else if (this.moveMode == 6) {
                        GameState.markCell(this.posX, this.posY, 2048);
                        this.animator = aimMarkerThree;
                    } else if (this.moveMode == 7) {
                        spawnChild().faceActor(attacker);
                        this.animator = aimMarkerThree;
                    }
                } else {
                    spawnChild().faceActor(attacker);
                    this.animator = aimMarkerOne;
                }
                this.collectedFlag = 1;
                // The flags are saved before 0x400 is added, so defaultFlags holds the value
                // without it.
                this.defaultFlags = this.flags;
                this.flags |= 0x400;
                this.createdAt = currentTimeMs;
                rv = true;
            }
        }
        return rv;
    }
}
