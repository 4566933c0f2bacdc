/*
 * Runs spawner entities of type 14 and 25. Each spawner keeps up to 30 child units, drops the ones
 * that leave the view, and on a timer creates new units whose kind comes from attributes[3].
 * resetTarget sets up the child array and the candidate spawn points. update then culls and spawns
 * each frame. onFinish hands the remaining children to the static allEntities list, where
 * cleanupOffscreen removes them once they leave the view. Spawn positions pass through the static
 * spawnX and spawnY, and the static activeSpawnCount, spawnCooldown and lastSpawnTick limit how
 * often and how many units appear across all spawners.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import java.util.Vector;

public final class SpawnManager extends Entity {
    /**
     * Number of live entries at the front of allEntities; World.addUnique and World.removeAt
     * return the new value.
     */
    static int allEntityCount;
    /**
     * Units left over by finished spawners, filled in onFinish and thinned out by
     * cleanupOffscreen.
     */
    static Entity[] allEntities;
    /**
     * Units this spawner owns, including passengers of spawned enemies; allocated with 30 slots in
     * resetTarget and set to null in onFinish, so it exists only between those two calls.
     */
    private Entity[] children;
    private int childCount;
    /**
     * Frames left until the next spawn attempt; update counts it down and refills it, ten times
     * longer for type 25.
     */
    private int spawnTimer = GameConfig.spawnInterval;
    /**
     * Tick of the last spawn that passed the 32-tick pacing in update's kinds 4 and 11.
     */
    static int lastSpawnTick = 0;
    /**
     * Units counted against World.maxSpawnCount by canSpawn, shared by all spawners; raised on
     * each successful counted spawn and lowered, never below zero, when a type 20 unit with ammo
     * is dropped.
     */
    static int activeSpawnCount = 0;
    /**
     * Shared countdown between spawn attempts: while it is above zero an attempt only decrements
     * it, and a real attempt sets it to 3, so at most one of every four attempts goes ahead.
     */
    static int spawnCooldown = 0;
    /**
     * Variant in attributes[20] shared by every type 5 unit this spawner creates; -1 until the
     * first one picks it.
     */
    private short lastVariant = -1;
    /**
     * Result of the last location search, in fixed-point units with 8 fraction bits; static and
     * overwritten by every search, so callers read it right after selectSpawnPoint or
     * findSpawnLocation succeeds.
     */
    private static int spawnX;
    private static int spawnY;
    /**
     * Candidate spawn points inside this spawner's bounds, gathered in resetTarget and searched by
     * selectSpawnPoint for the one nearest World.engine.
     */
    Vector candidates = null;

    /**
     * Drops the child at blacklistIndex and destroys it together with its partner: an enemy's
     * passenger, or the enemy parent of a type 5 unit, is also removed from the children and set
     * to state -2.
     */
    private void releaseEntity(Unit liveEntity, int blacklistIndex) {
        // The index is consumed first, before the removeChild calls below shift the array for the
        // partner.
        removeAtIndex(blacklistIndex);
        EnemyUnit squadVictim;
        Unit craftedHullPart;
        if(liveEntity instanceof EnemyUnit) {
            squadVictim = (EnemyUnit)liveEntity;
            if(squadVictim.passenger != null) {
                craftedHullPart = squadVictim.passenger;
                removeChild(squadVictim.passenger);
                squadVictim.detach();
                craftedHullPart.setState(-2);
            }
        } else if(liveEntity.type == 5) {
            if(liveEntity.parent instanceof EnemyUnit) {
                removeChild(liveEntity.parent);
                liveEntity.parent.setState(-2);
            }
        }
        // Only type 20 units with ammo left count toward activeSpawnCount here, so only they give
        // a slot back.
        if(liveEntity.type == 20) {
            if(liveEntity.ammo > 0) {
                SpawnManager.activeSpawnCount--;
                if(SpawnManager.activeSpawnCount < 0) {
                    SpawnManager.activeSpawnCount = 0;
                }
            }
        }
        liveEntity.setState(-2);
    }

    /**
     * Appends a unit to children through World.addUnique and keeps the count it returns.
     */
    private void addChild(Entity scoreEntity) {
        // Stops one short of the array size, so at most 29 children are kept; a unit that does not
        // fit is simply not tracked.
        if(childCount < children.length - 1) {
            childCount = World.addUnique(children, childCount, scoreEntity);
        }
    }

    /**
     * Removes a unit by identity; a unit that is not among the children is ignored.
     */
    private void removeChild(Entity removedChild) {
        int enemyCursor = World.indexOfEntity(children, childCount, removedChild);
        if(enemyCursor == -1) {
            return;
        }
        removeAtIndex(enemyCursor);
    }

    /**
     * Makes one throttled attempt at a counted enemy and returns it, or null when the cooldown,
     * canSpawn or the location search refuses.
     */
    private EnemyUnit spawnCandidate(Entity candidateName) {
        EnemyUnit mergedFingerprint = null;
        // Example: with spawnCooldown at 2, the next two calls return null and bring it to 0, and
        // the third call runs and sets it back to 3.
        if(SpawnManager.spawnCooldown > 0) {
            SpawnManager.spawnCooldown--;
            return mergedFingerprint;
        }
        // The cooldown restarts before canSpawn is checked, so a refused attempt still costs the
        // next three calls.
        SpawnManager.spawnCooldown = 3;
        if(!canSpawn()) {
            return mergedFingerprint;
        }
        // When World.engine carries a passenger, the enemy comes from World.spawnEnemyAt at the
        // candidate point nearest the engine; otherwise a type 5 unit is created at a random valid
        // spot in view.
        if(World.engine.passenger != null) {
            if(!selectSpawnPoint()) {
                return mergedFingerprint;
            }
            mergedFingerprint = World.spawnEnemyAt(SpawnManager.spawnX, SpawnManager.spawnY);
        } else {
            if(!findSpawnLocation()) {
                return mergedFingerprint;
            }
            mergedFingerprint = (EnemyUnit)World.createUnit(5);
            mergedFingerprint.setPosition(SpawnManager.spawnX, SpawnManager.spawnY);
        }
        // Only a unit that was actually created takes up a slot in activeSpawnCount.
        if(mergedFingerprint != null) {
            SpawnManager.activeSpawnCount++;
        }
        return mergedFingerprint;
    }

    /**
     * Destroys each unit in World.units of the given type that has flag 16384, and also any
     * passenger it carries, detaching the passenger first.
     */
    public static void destroyByType(int enemyType) {
        EnemyUnit spawnIndex;
        Unit passengerEntity;
        Unit[] mergedFingerprint = World.units;
        int sceneryType = World.unitCount;
        for(int i = 0; i < sceneryType; i++) {
            // Units of the type without flag 16384 are left alone.
            if(mergedFingerprint[i].type == enemyType) {
                if(mergedFingerprint[i].hasFlags(16384)) {
                    spawnIndex = (EnemyUnit)mergedFingerprint[i];
                    if(spawnIndex.passenger != null) {
                        passengerEntity = spawnIndex.passenger;
                        spawnIndex.detach();
                        passengerEntity.setState(-2);
                    }
                    spawnIndex.setState(-2);
                }
            }
        }
    }

    /**
     * World.removeAt returns the new count after taking out the entry at the index.
     */
    private void removeAtIndex(int enemyCursor) {
        childCount = World.removeAt(children, childCount, enemyCursor);
    }

    /**
     * Looks up a pooled type 18 entity matching blockSource and takes it out of the pool; returns
     * null when there is none.
     */
    public static Unit createEntityOfType(int blockSource) {
        Unit mergedFingerprint = World.findEntityByType(18, blockSource);
        if(mergedFingerprint != null) {
            return (Unit)World.takeFromPool(mergedFingerprint);
        }
        return null;
    }

    /**
     * Stores the position of the candidate nearest World.engine in spawnX and spawnY; returns
     * false and leaves them unchanged when World.findNearest finds none.
     */
    private boolean selectSpawnPoint() {
        Entity mergedFingerprint = World.findNearest(candidates, 0, World.engine);
        if(mergedFingerprint != null) {
            SpawnManager.spawnX = mergedFingerprint.posX;
            SpawnManager.spawnY = mergedFingerprint.posY;
            return true;
        }
        return false;
    }

    /**
     * Picks a random point in the part of the view that lies inside this spawner's bounds, writes
     * it to spawnX and spawnY, and returns whether a valid tile was found.
     */
    private boolean findSpawnLocation() {
        boolean k = true;
        int[] clipRect = new int[4];
        System.arraycopy(World.viewRect, 0, clipRect, 0, 4);
        // Rectangles are left, top, right, bottom: the first two values are raised and the last
        // two lowered, which intersects the view with the bounds.
        if(clipRect[0] < bounds[0]) {
            clipRect[0] = bounds[0];
        }
        if(clipRect[1] < bounds[1]) {
            clipRect[1] = bounds[1];
        }
        if(clipRect[2] > bounds[2]) {
            clipRect[2] = bounds[2];
        }
        if(clipRect[3] > bounds[3]) {
            clipRect[3] = bounds[3];
        }
        SpawnManager.spawnX = GLLib.randomInRange(clipRect[0], clipRect[2]);
        SpawnManager.spawnY = GLLib.randomInRange(clipRect[1], clipRect[3]);
        if(!isValidSpawnTile()) {
            int originalSumX = SpawnManager.spawnX;
            int originalSumY = SpawnManager.spawnY;
            // Try the four diagonal neighbours one tile away
            for(int r = -1; r < 2; r += 2) {
                for(int l = -1; l < 2; l += 2) {
                    // One tile is 20 units, shifted left 8 for the fixed-point scale. From x 10240
                    // (tile 2) the tries land on 5120 and 15360, tiles 1 and 3; these points are
                    // not clipped again.
                    SpawnManager.spawnX = ((r * 20) << 8) + originalSumX;
                    SpawnManager.spawnY = ((l * 20) << 8) + originalSumY;
                    if(isValidSpawnTile()) {
                        return k;
                    }
                }
            }
            // All four tries failed; spawnX and spawnY are left on the last one, offset by plus
            // one tile on both axes.
            k = false;
        }
        return k;
    }

    /**
     * A spot is valid when World.isBlocked returns false and its tile type is neither 20 nor 21.
     */
    private static boolean isValidSpawnTile() {
        boolean helicopterEntity = false;
        if(!World.isBlocked(SpawnManager.spawnX, SpawnManager.spawnY)) {
            // Tile coordinates drop the 8 fraction bits and then divide by the tile size 20, so x
            // 12800 becomes 50 and then tile 2.
            int mergedFingerprint = World.getTileType((SpawnManager.spawnX >> 8) / 20, (SpawnManager.spawnY >> 8) / 20);
            if(mergedFingerprint != 20 && mergedFingerprint != 21) {
                helicopterEntity = true;
            }
        }
        return helicopterEntity;
    }

    /**
     * Walks allEntities and, for each unit whose bounds no longer meet the view, removes it from
     * the list and sets it and any enemy passenger to state -2.
     */
    static void cleanupOffscreen() {
        Unit potentialToken;
        for(int maxChildren = 0; maxChildren < SpawnManager.allEntityCount; maxChildren++) {
            potentialToken = (Unit)SpawnManager.allEntities[maxChildren];
            if(!World.intersects(potentialToken.bounds, World.viewRect)) {
                SpawnManager.allEntityCount = World.removeAt(SpawnManager.allEntities, SpawnManager.allEntityCount, maxChildren);
                if(potentialToken instanceof EnemyUnit) {
                    if(((EnemyUnit)potentialToken).passenger != null) {
                        ((EnemyUnit)potentialToken).passenger.setState(-2);
                        ((EnemyUnit)potentialToken).passenger = null;
                    }
                }
                potentialToken.setState(-2);
            }
        }
    }

    /**
     * Cap that canSpawn compares activeSpawnCount against.
     */
    static int getMaxSpawnCount() {
        return World.maxSpawnCount;
    }

    /**
     * Allows a counted spawn only when World.maxSpawnCount is positive, the shared count is at
     * most that cap, and this spawner's kind in attributes[3] is 11, 4 or 17.
     */
    private boolean canSpawn() {
        if(World.maxSpawnCount > 0) {
            // Example: with a cap of 3, a count of 3 still passes and 4 fails, so up to four
            // counted units can be out at once.
            if(SpawnManager.activeSpawnCount < World.maxSpawnCount + 1) {
                if(11 == attributes[3] || 4 == attributes[3] || 17 == attributes[3]) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Command 6 sets the spawner up again and 7 finishes it. Command 35 finishes it as alive when
     * missionState is 1 and otherwise resets it as not alive. Command 1000 forgets scoreEntity as
     * a child.
     */
    @Override
    public final void onCommand(Entity scoreEntity, int sceneryIndex, int velocityY, int spawn, int missionState) {
        switch(sceneryIndex) {
            case 6:
                resetTarget();
                return;
            case 7:
                onFinish();
                return;
            case 35:
                if(missionState == 1) {
                    setAlive(true);
                    onFinish();
                    return;
                } else {
                    setAlive(false);
                    resetTarget();
                    return;
                }
            case 1000:
                removeChild((Unit)scoreEntity);
                return;
            default:
                return;
        }
    }

    /**
     * Passes the command up first and then handles it here with zero arguments, so a command 35
     * sent this way always takes the not-alive branch.
     */
    @Override
    final void sendCommand(int sourceEntity) {
        super.sendCommand(sourceEntity);
        onCommand(this, sourceEntity, 0, 0, 0);
    }

    /**
     * Only spawner types 14 and 25 act here. On each frame World.canSpawnNow allows, children are
     * culled first, and then the timer decides whether a spawn is tried.
     */
    @Override
    public final void update() {
        Unit spawned = null;
        int mode = 0;
        switch(type) {
            case 14:
            case 25:
                if(World.canSpawnNow()) {
                    // Drop children that left the view or lost flag 1024
                    for(int l = childCount - 1; l >= 0; l--) {
                        Unit deadUnit = (Unit)children[l];
                        if(!deadUnit.hasFlags(1024) || !World.intersects(deadUnit.bounds, World.viewRect)) {
                            removeAtIndex(l);
                            if(deadUnit instanceof EnemyUnit) {
                                EnemyUnit enemy = (EnemyUnit)deadUnit;
                                if(enemy.passenger != null) {
                                    Unit source = enemy.passenger;
                                    removeChild(enemy.passenger);
                                    enemy.detach();
                                    source.setState(-2);
                                }
                            } else if(deadUnit.type == 5 && deadUnit.parent instanceof EnemyUnit) {
                                removeChild(deadUnit.parent);
                                deadUnit.parent.setState(-2);
                            }
                            // Same bookkeeping as releaseEntity: only a type 20 unit with ammo
                            // gives back a slot.
                            if(deadUnit.type == 20 && deadUnit.ammo > 0) {
                                SpawnManager.activeSpawnCount--;
                                if(SpawnManager.activeSpawnCount < 0) {
                                    SpawnManager.activeSpawnCount = 0;
                                }
                            }
                            deadUnit.setState(-2);
                        }
                    }
                    int spawnIndex = childCount;
                    boolean finished;
                    // finished is true only on the frame the timer steps from 1 to 0; a timer at 0
                    // stays there and does not fire until resetTarget refills it.
                    if(spawnTimer > 0 && --spawnTimer == 0) {
                        finished = true;
                    } else {
                        finished = false;
                    }
                    // Example: with spawnInterval 40, a type 14 spawner tries every 40 frames and
                    // a type 25 spawner every 400.
                    int multiplier = type == 25 ? 10 : 1;
                    if(finished) {
                        spawnTimer = multiplier * GameConfig.spawnInterval;
                    }
                    // The timer is refilled even when the spawner is out of view, so that attempt
                    // is skipped rather than delayed.
                    if(finished && World.intersects(World.viewRect, bounds)) {
                        short supportState = attributes[3];
                        // Kind -1 turns the spawner off.
                        if(supportState == -1) {
                            deactivate(false);
                            return;
                        }
                        // Spawning stops at the per-spawner limit in attributes[4] unless canSpawn
                        // still allows a counted spawn, and it always stops at 30 children.
                        if(childCount >= attributes[4] && !canSpawn() || childCount >= 30) {
                            return;
                        }
                        // Mixed spawner: pick type 13 or 14 depending on how many type 9 children exist
                        if(15 == supportState) {
                            int typeNineCount = 0;
                            for(int m = 0; m < childCount; m++) {
                                if(((Unit)children[m]).type == 9) {
                                    typeNineCount++;
                                }
                            }
                            // Example: with a limit of 6 the threshold is 3, so two type 9
                            // children give kind 13 and three give kind 14.
                            if(typeNineCount < attributes[4] / 2) {
                                supportState = 13;
                            } else {
                                supportState = 14;
                            }
                        }
                        EnemyUnit candidate;
                        switch(supportState) {
                            case 1:
                            case 2:
                            case 5:
                            case 7:
                            case 9:
                            case 10:
                            case 12:
                            case 13:
                            case 14:
                            case 16:
                                // Kinds 7 and 12 need both World.hasCommander and
                                // World.hasSupport. Except for kind 5, these kinds spawn only
                                // while World.maxSpawnCount is 0 or less; otherwise the attempt
                                // ends.
                                if((supportState != 7 && supportState != 12 || World.hasCommander && World.hasSupport) && (supportState == 5 || World.maxSpawnCount <= 0)) {
                                    // The limits are checked again because the earlier test lets
                                    // childCount pass attributes[4] whenever canSpawn is true.
                                    if(findSpawnLocation() && childCount < attributes[4] && childCount < 30) {
                                        spawned = World.spawnUnitAt(supportState, SpawnManager.spawnX, SpawnManager.spawnY);
                                    }
                                    break;
                                }
                                return;
                            case 4:
                                candidate = spawnCandidate(null);
                                // spawnCandidate runs before this test, so its cooldown advances
                                // on every attempt of this kind.
                                if(World.hasCommander && World.hasSupport) {
                                    // Fallback when no counted enemy came out and there is no cap:
                                    // a pooled type 4 unit at the nearest candidate point, paced
                                    // to one every 32 ticks, with a support unit from
                                    // World.createSupport(1) added as its child at the same spot.
                                    if(candidate == null && World.maxSpawnCount == 0 && selectSpawnPoint()) {
                                        int x = SpawnManager.spawnX;
                                        int y = SpawnManager.spawnY;
                                        int elapsed = GLLib.tickCount - SpawnManager.lastSpawnTick;
                                        int spawnGap = GameConfig.spawnGap;
                                        // Example: last spawn at tick 100 and now tick 120 gives
                                        // elapsed 20, so nothing spawns; from tick 132 on it does,
                                        // and lastSpawnTick moves forward.
                                        if(elapsed < 32) {
                                            spawned = null;
                                            break;
                                        }
                                        SpawnManager.lastSpawnTick = GLLib.tickCount;
                                        EnemyUnit spawnedUnit = (EnemyUnit)createEntityOfType(4);
                                        spawned = spawnedUnit;
                                        if(spawned != null) {
                                            spawned.setPosition(x, y);
                                            Unit deployedUnit = World.createSupport(1);
                                            deployedUnit.targetX = x;
                                            deployedUnit.targetY = y;
                                            deployedUnit.setPosition(x, y);
                                            // The support unit gets a random variant from
                                            // randomInRange(1, 9).
                                            deployedUnit.attributes[20] = (short)GLLib.randomInRange(1, 9);
                                            spawnedUnit.addChild(deployedUnit);
                                        }
                                        break;
                                    }
                                    spawned = candidate;
                                    break;
                                }
                                return;
                            case 11:
                                // Kind 11 runs only while EnemyUnit.squadCount is 4 or less and
                                // World.spawnEnabled is set.
                                if(EnemyUnit.squadCount <= 4 && World.spawnEnabled) {
                                    candidate = spawnCandidate(null);
                                    if(candidate == null && World.maxSpawnCount == 0) {
                                        // The roll is folded: 5 becomes 1 and 2 becomes 4, so 1
                                        // and 4 come up more often. A 4 then falls back to 0
                                        // unless there is both a commander and support.
                                        int css = GLLib.randomInRange(0, 6);
                                        if(css == 5) {
                                            css = 1;
                                        }
                                        if(css == 2) {
                                            css = 4;
                                        }
                                        if((!World.hasCommander || !World.hasSupport) && css == 4) {
                                            css = 0;
                                        }
                                        // Units of roll 4 go to the candidate point nearest the
                                        // engine; any other roll goes to a random valid spot in
                                        // view.
                                        if(css != 4 ? !findSpawnLocation() : !selectSpawnPoint()) {
                                            return;
                                        }
                                        int x = SpawnManager.spawnX;
                                        int y = SpawnManager.spawnY;
                                        int elapsed = GLLib.tickCount - SpawnManager.lastSpawnTick;
                                        int spawnGap = GameConfig.spawnGap;
                                        EnemyUnit spawnedUnit;
                                        // The 32-tick pacing applies only to rolls of 4, and
                                        // lastSpawnTick moves only when such a unit is actually
                                        // created.
                                        if(elapsed < 32 && css == 4) {
                                            spawnedUnit = null;
                                        } else {
                                            spawnedUnit = (EnemyUnit)createEntityOfType(css);
                                            if(spawnedUnit != null) {
                                                spawnedUnit.setPosition(x, y);
                                                if(css == 4) {
                                                    SpawnManager.lastSpawnTick = GLLib.tickCount;
                                                    Unit deployedUnit = World.createSupport(1);
                                                    deployedUnit.targetX = x;
                                                    deployedUnit.targetY = y;
                                                    deployedUnit.setPosition(x, y);
                                                    deployedUnit.attributes[20] = (short)GLLib.randomInRange(1, 9);
                                                    spawnedUnit.addChild(deployedUnit);
                                                }
                                            }
                                        }
                                        spawned = spawnedUnit;
                                        break;
                                    }
                                    spawned = candidate;
                                    break;
                                }
                                return;
                            case 17:
                                if(EnemyUnit.squadCount <= 4 && World.spawnEnabled) {
                                    // The point this call stores is replaced when
                                    // findSpawnLocation runs below. The rest repeats
                                    // spawnCandidate, except that it always spawns through
                                    // World.spawnEnemyAt.
                                    selectSpawnPoint();
                                    EnemyUnit spawnedUnit;
                                    if(SpawnManager.spawnCooldown > 0) {
                                        SpawnManager.spawnCooldown--;
                                        spawnedUnit = null;
                                    } else {
                                        SpawnManager.spawnCooldown = 3;
                                        if(canSpawn()) {
                                            if(!findSpawnLocation()) {
                                                spawnedUnit = null;
                                            } else {
                                                spawnedUnit = World.spawnEnemyAt(SpawnManager.spawnX, SpawnManager.spawnY);
                                                if(spawnedUnit != null) {
                                                    SpawnManager.activeSpawnCount++;
                                                }
                                            }
                                        } else {
                                            spawnedUnit = null;
                                        }
                                    }
                                    spawned = spawnedUnit;
                                    break;
                                }
                                return;
                            default:
                                spawned = null;
                                break;
                        }
                        if(spawned != null) {
                            short angleAttribute = attributes[8];
                            // attributes[8] fixes the facing; -1 picks a random angle from 0 to
                            // 360.
                            int formation = angleAttribute == -1 ? GLLib.randomInRange(0, 360) : (int)angleAttribute;
                            switch(spawned.type) {
                                case 5:
                                    // All type 5 units from this spawner share one variant
                                    if(lastVariant == -1) {
                                        // A roll of 1 is stored as 0, so the shared variant is 0
                                        // or a value from 2 upward.
                                        spawned.attributes[20] = (short)GLLib.randomInRange(1, 9);
                                        if(spawned.attributes[20] == 1) {
                                            spawned.attributes[20] = 0;
                                        }
                                        lastVariant = spawned.attributes[20];
                                        break;
                                    }
                                    spawned.attributes[20] = lastVariant;
                                    break;
                                case 18: {
                                    EnemyUnit enemy = (EnemyUnit)spawned;
                                    // Enemies outside category 2 get mode 0, or, when
                                    // attributes[5] is 1, mode 1 on a roll of 50 or more out of 0
                                    // to 100; the mode is stored in attributes[4].
                                    if(enemy.getCategory() != 2) {
                                        switch(enemy.attributes[5]) {
                                            case 1:
                                                if(GLLib.randomInRange(0, 100) >= 50) {
                                                    mode = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        enemy.attributes[4] = (short)mode;
                                    }
                                    if(((EnemyUnit)spawned).canUpgrade) {
                                        // Upgradable enemies roll a level from 6 to 10; a roll of
                                        // 6 leaves the level as it was.
                                        int level = GLLib.randomInRange(6, 10);
                                        if(level != 6) {
                                            ((EnemyUnit)spawned).setLevel(level);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            spawned.setAngle(formation);
                            spawned.onSpawned();
                            addChild(spawned);
                            // The spawner becomes the enemy's owner and also tracks its passenger,
                            // so culling and release can find both.
                            if(spawned instanceof EnemyUnit) {
                                EnemyUnit enemy = (EnemyUnit)spawned;
                                enemy.owner = this;
                                if(enemy.passenger != null) {
                                    addChild(enemy.passenger);
                                }
                            }
                            // Release the new unit at once if it landed inside the removal area
                            for(int m = childCount - 1; m >= 0; m--) {
                                if(spawned == (Unit)children[m]) {
                                    Unit child = (Unit)children[m];
                                    int[] checkRect = child.bounds;
                                    if(child instanceof EnemyUnit) {
                                        EnemyUnit enemy = (EnemyUnit)child;
                                        if(enemy.passenger != null) {
                                            // When the enemy carries a passenger, the passenger's
                                            // bounds decide the release.
                                            checkRect = enemy.passenger.bounds;
                                            if(World.intersects(checkRect, World.removalRect)) {
                                                releaseEntity(child, m);
                                                break;
                                            }
                                        }
                                        if(World.intersects(checkRect, World.removalRect)) {
                                            releaseEntity(child, m);
                                            break;
                                        }
                                    } else if(World.intersects(checkRect, World.removalRect)) {
                                        releaseEntity(child, m);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For types 14 and 25 this sets the spawner up from scratch: an empty 30-slot children array,
     * the base spawn interval, and the candidate points inside its bounds.
     */
    @Override
    final void resetTarget() {
        int sourceEntity = 0;
        switch(type) {
            case 4:
                for(; sourceEntity < World.missions.length; sourceEntity++) {
                    Mission[] missionList = World.missions;
                }
                return;
            case 14:
            case 25:
                children = new Entity[30];
                childCount = 0;
                // A type 25 spawner needs World.hasCommander and is switched off at once without
                // it.
                if(type == 25 && !World.hasCommander) {
                    deactivate(false);
                    return;
                }
                // The first attempt comes after one base interval, even for type 25, whose tenfold
                // interval applies only from the second attempt.
                spawnTimer = GameConfig.spawnInterval;
                candidates = World.collectCandidates(bounds);
                return;
            default:
                return;
        }
    }

    /**
     * Hands each child of a type 14 or 25 spawner to the shared allEntities list so
     * cleanupOffscreen can remove it later, then drops the children array and empties the
     * candidate points.
     */
    @Override
    final void onFinish() {
        Unit scoreEntity;
        switch(type) {
            case 14:
            case 25:
                for(int r = 0; r < childCount; r++) {
                    scoreEntity = (Unit)children[r];
                    SpawnManager.allEntityCount = World.addUnique(SpawnManager.allEntities, SpawnManager.allEntityCount, scoreEntity);
                }
                childCount = World.compact(children, childCount);
                children = null;
                // candidates is null if resetTarget never ran for this spawner or stopped early
                // for a type 25 spawner without a commander.
                if(candidates != null) {
                    candidates.removeAllElements();
                }
                return;
            default:
                return;
        }
    }

    // State the callers of this class read and write under these names.
    static int aliveCount;
    static Object spawnHead;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    static void defaultSteps() {}
}
