package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

public class Entity {
    // --- Static state ---
    final static int idleLimit;
    static int idleCounter;
    static int savedGroup = -1;

    public static int[] tempQuad  = new int[4];
    public static int[] tempPair  = new int[2];
    public static int[] tempRect  = new int[4];
    static
    {
        int version = GameConfig.GC_VERSION;
        idleLimit = 1920;
        idleCounter = 1920;
    }

    // Entity state
    public int[]   bounds;
    public short[] attributes;
    public int     group;
    public int     animState = -1;
    public int     layer;
    public int     flags;
    public int     posX, posY, type;

    // Checks whether the entity's position lies inside the given rect.
    static boolean overlapsRect(Entity a, int[] r) {
        // Only the entity's origin point is tested; its size is ignored.
        return a != null && World.contains(a.posX, a.posY, r);
    }

    // Static helper — Euclidean distance between two entities (returns 0 if either null)
    static int distanceBetween(Entity a, Entity b) {
        if (a == null || b == null) return 0;
        // A null entity gives 0, the same as two entities at the same spot.
        return World.approxDistance(b.posX - a.posX, b.posY - a.posY);
    }

    // Static helper — check various bitmasks / conditions
    static boolean hasBits(int value, int mask) {
        return (value & mask) != 0;
    }

    // Does nothing.
    static void ignoreBits(int value, int mask) {}

    private boolean isInRangeOf(Entity a) {
        return Entity.overlapsRect(a, bounds);
    }

    // Returns true if angle is roughly vertical (up/down), false if horizontal (left/right).
    // Normalize angle to 0-359 range
    static boolean isVerticalDir(int angle) {
        // The comparisons are strict, so exact diagonals such as 45 or 315 count as horizontal.
        angle = World.wrap(angle, 0, 360);
        return (angle > 45 && angle < 135)
            || (angle > 225 && angle < 315);
    }

    // Looks up an entity by id.
    static Entity findEntity(int id) {
        return World.findEntityByKey(World.allEntities, World.entityCount, id);
    }

    static int packedCenterX(int id) {
        Entity e = findEntity(id);
        if (e == null) return 0;
        // Half the width in fixed point. A width of 33 gives 16<<8 = 4096, because integer
        // division drops the odd unit.
        return e.posX + ((e.attributes[1] / 2) << 8);
    }

    static int packedCenterY(int id) {
        Entity e  = findEntity(id);
        if (e == null) return 0;
        return e.posY + ((e.attributes[2] / 2) << 8);
    }

    // Entity lifecycle
    final void setFlag(int mask, boolean value) {
        if (value) {
            setFlags(mask);
        } else {
            clearFlags(mask);
        }

        // Special cases: also fire a command when certain flags are toggled
        if (mask == 8192) {
            // 8192 is 0x2000. Setting it sends command 35 with 1, which onCommand turns into
            // setAlive(true).
            onCommand(null, 35, 0, 0, value ? 1 : 0);
        }
        if (mask == 8) {
            // The value is inverted here: setting 0x8 sends command 34 with 0, which becomes
            // setEnabled(false).
            onCommand(null, 34, 0, 0, value ? 0 : 1);
        }
    }

    final void deactivate(boolean notifyWorld) {
        if (Unit.current == this) {
            Unit.current = null;
        }

        // If this entity has a host, deactivate that too (with the same notify flag)
        if (type == 5) {
            // The cast assumes every type-5 entity is a Unit. Hosts that are a GameScene are not
            // deactivated.
            Unit unit = (Unit) this;
            if (unit.host != null && !(unit.host instanceof GameScene)) {
                unit.host.deactivate(notifyWorld);
            }
        }

        // Send command 7 if the entity was active
        if ((flags & 0x400) != 0) {
            // This must stay before 0x400 is cleared at the end of this method, or command 7 would
            // never fire.
            onCommand(this, 7, 0, 0, 0);
        }

        if (notifyWorld) {
            // Mark as inactive + deactivating
            setFlags(0x8 | 0x800);
            // Notify that entity was deactivated
            onCommand(this, 10, 0, 0, 0);

            if ((flags & 0x4000) != 0) {
                // Only entities carrying 0x4000 are removed from the world list.
                World.unregister(this);
            }
        }

        // Clear the "activated" flag
        flags &= ~0x400;
    }

    void applyMask(boolean apply) {
        // Pass the bounds to the world's collision system with value 20 or 0, depending on apply flag.
        int tempTileSize = 20;
        int offset = apply ? tempTileSize : 0;
        World.setCollisionArea(bounds, offset, 1);
    }

    public final void resetDirty(boolean clearDirty) {
        // Whatever the argument, this clears 0x2000 and sends command 35 with 0.
        setFlag(0x2000, false);
    }

    // Clears flag 0x8 when active, sets it otherwise.
    public final void setActive(boolean active) {
        setFlag(0x8, !active);
    }

    final void setAlive(boolean alive) {
        if (alive) deactivate(false);
        else       activate();

        // Type 6 entities with flag 0x4000000 also toggle their collision mask
        if (type == 6 && hasFlags(0x4000000)) {
            applyMask(!alive);
        }
    }

    public void handleEvent(CanvasPainter painter) {

    }

    void setEnabled(boolean enabled) {
        // Re-apply map mask if this entity registered one on activation
        if (hasFlags(0x4000000)) {
            applyMask(enabled);
        }
        if (type == 6) {
            if (enabled) activate();
            else         deactivate(false);
        }
    }

    public void onCommand(Entity sender, int cmd, int extra, int extra2, int extra3) {
        switch (cmd) {
            case 6: resetTarget(); break;
            case 7: onFinish(); break;
            case 12:
                flags |= 0x20000000;
                if (!World.isRegistered(this)) setFlags(0x40);
                if (this instanceof EnemyUnit) {
                    EnemyUnit enemy = (EnemyUnit) this;
                    enemy.aiState = 0;
                    if (enemy instanceof GameScene) enemy.setBehavior(0);
                }
                break;
            case 13:
                // Clears only 0x20000000, the bit set by command 12.
                flags &= 0xDFFFFFFF;
                clearFlags(0x40);
                sendCommand(19);
                sendCommand(38);
                break;
            case 34:
                setEnabled(extra3 == 1);
                // Commands 34 and 35 return here, so Unit.onUnitCommand never sees them.
                return;
            case 35:
                setAlive(extra3 == 1);
                return;
        }
        // Every other command, including 6, 7, 12 and 13, is also forwarded to Unit subclasses
        // after the base handling.
        if (this instanceof Unit) ((Unit) this).onEvent(sender, cmd, extra, extra2, extra3);
    }

    public void writeState(Stream stream) {
        // Three 4-byte ints in the order x, y, flags; readState must read them back in this same
        // order.
        stream.writePacked(posX,  4);
        stream.writePacked(posY,  4);
        stream.writePacked(flags, 4);
    }

    final boolean isFarther(Entity a, Entity b) {
        // True only when b is strictly farther than a; equal distances return false.
        return World.approxDistance(posX - b.posX, posY - b.posY)
             > World.approxDistance(posX - a.posX, posY - a.posY);
    }

    // Distance-based hit range check
    public final boolean isWithinRange(int targetX, int targetY, int size) {
        int radius = size * 20;
        // Positions carry 8 fractional bits, so >>8 turns them into whole units before the
        // distance is compared with size*20. For example, size 1 gives a radius of 20.
        int dist = World.approxDistance(
            (posX - targetX) >> 8,
            (posY - targetY) >> 8
        );
        return dist <= radius;
    }

    public void readState(Stream stream) {
        // Java evaluates arguments left to right, so x is read before y, matching the order
        // writeState writes them.
        setPosition(stream.readPacked(4), stream.readPacked(4));
        // The mask drops 0x20000000 (set by command 12) and 0x800 (set by deactivate(true)), so
        // neither survives a save and load.
        flags = stream.readPacked(4) & 0xDFFFF7FF;

        // Type 6 entities with flag 0x2000 are always set inactive
        boolean active = !hasFlags(0x8);
        setActive(type == 6 && hasFlags(0x2000)
                  ? false : active);

        // activate() returns early while 0x400 or 0x2000 is set, so 0x400 has to be cleared first;
        // with 0x2000 also set, the entity stays inactive.
        if (hasFlags(0x400)) {
            clearFlags(0x400);
            activate();
        }

        switch (type) {
            case 6: animState =  0; break;
        }
    }

    // Check if another entity lies within size * 20 units
    public final boolean isInRange(Entity other, int size) {
        return isWithinRange(other.posX, other.posY, size);
    }

    void setPosition(int x, int y) {
        posX = x;
        posY = y;
        // getBounds() fills bounds only while it is null, so moving an entity after that does not
        // move its bounds.
        getBounds();
    }

    public final boolean isAdjacent(Entity other) {
        return isInRange(other, 1);
    }

    void sendCommand(int cmd) {
        onCommand(null, cmd, 0, 0, 0);
    }

    final void clearFlags(int mask) {
        flags &= ~mask;
    }

    final void setFlags(int mask) {
        flags |= mask;
    }

    final boolean hasFlags(int mask) {
        return (flags & mask) != 0;
    }

    public final boolean isNearPlayer(int size) {
        return isInRange(World.engine, size);
    }

    final int getOffsetX(int dir) {
        return posX + World.projectX(0, animState, dir);
    }

    final int getOffsetY(int dir) {
        return posY + World.projectY(0, animState, dir);
    }

    // Derived state queries
    final boolean hasAttribute(int flag)  { return hasBits(attributes[0], 1 << flag); }

    final boolean hasCapability(int bit) {
        // Only type 15 has capabilities, and they are read from the bits of attributes[2].
        return type == 15 && (attributes[2] & (1 << bit)) != 0;
    }

    public void update() {
        if ((flags & 0x400) == 0) return;

        switch (type) {
            case 6: {
                // Notify type 7 only runs when the world allows it
                short notifyType = attributes[7];
                // When the world disallows events, notify type 7 skips the whole type-6 update,
                // including the range checks.
                if (notifyType == 7 && !World.canTriggerEvent()) break;

                boolean triggered = false;
                short subtype = attributes[3];
                switch (subtype) {
                    case 1:
                        triggered = isInRangeOf(World.getEntryByIndex(attributes[4]));
                        // Subtype 1 still counts as triggered after deactivating, so it goes on to
                        // set the linked switch below.
                        if (triggered) { deactivate(false); }
                        break;
                    case 0:
                    case 5:
                    case 8: {
                        // Trigger once when the player enters the bounds
                        if (!World.engine.canInteract()) break;

                        boolean inRange = isInRangeOf(World.engine);
                        if (inRange) {
                            // Fires only on entering the bounds. Leaving resets animState to 0, so
                            // the next entry fires again.
                            if (animState != 1) {
                                animState = 1;
                                triggered = true;
                            }
                        } else if (animState == 1) {
                            animState = 0;
                        }
                        break;
                    }
                    case 7:
                        // This subtype never sets triggered; it only copies its bounds to
                        // World.triggerRect.
                        World.triggerRect[0] = bounds[0];
                        World.triggerRect[1] = bounds[1];
                        World.triggerRect[2] = bounds[2];
                        World.triggerRect[3] = bounds[3];
                        break;
                }

                if (!triggered) break;

                // Attribute bit 15: disable after triggering
                if (hasAttribute(15)) {
                    // 0x2000 is set before deactivating so that a later activate() refuses to run
                    // again.
                    setFlags(0x2000);
                    deactivate(true);
                }

                switch (subtype) {
                    case 5:
                        // Handle each notify type
                        switch (notifyType) {
                            case 1: {
                                World.triggerFlag = true;
                                break;
                            }
                            case 4:
                                World.queueAction(1);
                                break;
                            case 5:
                                if (World.engine.attachedObject == null) {
                                    World.targetMode = 0;
                                    World.setState(20);
                                }
                                break;
                            case 6:
                                if (World.engine.attachedObject == null) {
                                    savedGroup = group;
                                    World.targetMode = 1;
                                    World.setState(20);
                                    Entity target = World.getEntryByIndex(attributes[5]);
                                    if (target != null) {
                                        World.targetX = target.posX >> 8;
                                        World.targetY = target.posY >> 8;
                                    }
                                }
                                break;
                            case 7:
                                World.setState(23);
                                break;
                            case 8: {
                                Mission m = Mission.getTaskById(attributes[6]);
                                if (m != null) m.start();
                                break;
                            }
                        }
                        break;
                    default: {
                        // Set the linked switch
                        boolean cond = !hasAttribute(14);
                        World.setSwitch(attributes[5], cond);
                        if (8 == subtype) {
                            // Overwrites the newest record, so recordCount must be at least 1
                            // here.
                            World.records[World.recordCount - 1][3] = -1;
                            World.records[World.recordCount - 1][2] = 0;
                            World.records[World.recordCount - 1][1] = 0;
                            World.records[World.recordCount - 1][0] = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case 51:
                if (!World.isSpawningEnabled()) break;

                Object[] units = World.playerSlots;
                // idleCounter is static and shared by every spawner. It starts equal to idleLimit
                // (1920), so the first spawn needs no wait.
                idleCounter = units[2] == null ? idleCounter + 1 : idleCounter;
                // 0x800000 marks a spawner that has just launched. It is cleared only once slot 2
                // is empty and the bounds are off screen.
                if (units[2] == null && hasFlags(0x800000) && !World.isInPlayerBox(bounds)) {
                    clearFlags(0x800000);
                }
                // Check if all unit slots are empty
                boolean allEmpty = true;
                for (int i = 0; i < units.length; i++) {
                    if (units[i] != null) { allEmpty = false; break; }
                }

                // If all slots empty + idle long enough + bounds visible + not just spawned → process
                if (allEmpty &&
                    idleCounter >= idleLimit &&
                    World.isInPlayerBox(bounds) &&
                    !hasFlags(0x800000)) {

                    // One-shot spawner: disable after triggering
                    if (attributes[5] == 1) {
                        setFlags(0x2000);
                        deactivate(true);
                    }

                    // Scan 9 available spawn slots, find those with valid missions
                    int[] available = new int[10];
                    int count = 0;
                    // Mission ids sit in attributes[6..14], so attributes must hold at least 15
                    // entries. The available array is built with room for 10 indexes, but this
                    // loop fills at most 9.
                    for (int i = 0; i < 9; i++) {
                        Mission mission = Mission.getTaskById(attributes[i + 6]);
                        if (mission != null && mission.meetsRequirements()) {
                            available[count++] = i;
                        }
                    }

                    // If any valid missions found, launch a random one
                    if (count > 0) {
                        setFlags(0x800000);
                        // Maps the randomly picked position back to its attribute index, for
                        // example i=2 becomes attributes[8].
                        short missionID = attributes[available[GLLib.randomInRange(0, count)] + 6];
                        Mission.activateTask(group, missionID);
                    }

                }
                break;
        }
    }

    void resetTarget() {
        switch (type) {
            case 6:
                if (!isInRangeOf(World.engine)) {
                    animState = 0;
                }
                break;
        }
    }

    void onFinish() {
    }

    public void refresh() {
        switch (type) {
            case 4:
            case 14: {
                SpawnManager spawn = (SpawnManager) this;
                spawn.getBounds(); // populates spawn.bounds internally
                spawn.candidates = World.findEntitiesIn(spawn.bounds);
                break;
            }
            case 6: {
                // Subtype 6 sets flag 0x4000000; apply the mask unless flags 0x2008 are set
                if (attributes[3] == 6) {
                    setFlags(0x4000000);
                }
                // Either 0x2000 or 0x8 prevents the collision mask from being applied.
                if (hasFlags(0x4000000) && !hasFlags(0x2008)) {
                    getBounds();
                    applyMask(true);
                }
                break;
            }
        }
        // Runs for every type, so bounds is never null after refresh().
        getBounds();
    }

    int[] getBounds() {
        if (bounds == null) {
            bounds = new int[4];

            // Determine if this entity type needs a bounds calculation
            int mode = -1;
            switch (type) {
                case 14: case 25:
                    mode = 1; break;
                case 6: case 4:
                    mode = 1; break;
                case 51:
                    mode = 1; break;
            }

            // Only types 4, 6, 14, 25 and 51 get a real rect. Every other type keeps four zeros.
            if (mode >= 0) {
                bounds[0] = posX;
                bounds[1] = posY;
                // Width is in whole units and is shifted into 8-bit fixed point: attributes[1]=10
                // gives posX+2560.
                bounds[2] = posX + (attributes[1] << 8);
                bounds[3] = posY + (attributes[2] << 8);
            }
        }

        return bounds;
    }

    final void activate() {
        // Don't activate if already active or restricted
        if ((flags & 0x2400) == 0) {
            flags |= 0x400;
            // Clears 0x800, the bit deactivate(true) sets.
            flags &= 0xFFFFF7FF;

            // Types 1, 100 and 104 are not registered with the world
            boolean isRemoteLook = false;
            switch (type) {
                case 1: case 100: case 104:
                    // These types get 0x400 but are neither registered nor sent command 6.
                    isRemoteLook = false; break;
                default:
                    isRemoteLook = true; break;
            }
            if (isRemoteLook) {
                World.register(this);
                if (this instanceof Unit && hasFlags(0x10)) {
                    World.registerUnit(this);
                }
                // Command 6 runs resetTarget(), which returns a type-6 trigger to animState 0 when
                // the player is outside its bounds.
                onCommand(this, 6, 0, 0, 0);
                // Record activation time
                if (this instanceof Unit) {
                    ((Unit) this).activationTime = GLLib.frameTime;
                }
            }
        }
    }

    // Returns true for types 1 and 8 when none of their blocking flags or attributes are set
    final boolean isFree() {
        boolean blocked = false;
        switch (type) {
            case 8:
                // Blocked by flag 0x4000 or attribute 5
                if ((flags & 0x4000) != 0 || hasAttribute(5)) {
                    blocked = true;
                }
                break;
            case 1:
                // Blocked by attribute 5, 6 or 9
                if (hasAttribute(5) || hasAttribute(6) || hasAttribute(9)) {
                    blocked = true;
                }
                break;
            default:
                blocked = true;
                break;
        }
        return !blocked;
    }

    // Returns true if this entity should receive collision hits right now
    public final boolean isCollidable() {
        boolean result = false;
        // Types 29 and 36 are never collidable. For other types, a free type 1 or 8 is not
        // collidable either.
        switch (type) {
            case 29: case 36:
                result = false;
                break;
            default:
                // Collidable if flag 0x4000 is clear and not free
                result = (flags & 0x4000) == 0 && !isFree();
        }
        return result;
    }

    // State the callers of this class read and write under these names.
    int area;
    int id;
    int key;
    int slot;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    boolean hasKind(int p0) { return false; }
    void init() {}
    boolean isPersistent() { return false; }
    static void setCameraOffset(int p0, int p1) {}
    void begin() {}
}
