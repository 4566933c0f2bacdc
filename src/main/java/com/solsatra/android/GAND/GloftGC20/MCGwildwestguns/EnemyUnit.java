/*
 * Runs the per-frame behaviour of game characters: the GameScene unit that reads key input, and
 * the per-type routines for type 3 (updateNpc), type 9 (updateOutlaw), type 18 civilians, type 20
 * (updateSentry) and type 34 (updateBoss). update() first handles targeting while combat is
 * enabled, then runs a shared state switch and the per-type routine, and last ticks aimDelay,
 * hitCooldown and the weapon. onMessage() receives numbered commands and ends by passing each one
 * to handleCommand, which sends mission reports. A unit holds one weapon at a time in weaponSlot;
 * ammo[slot][0] is the reserve and ammo[slot][1] the loaded clip, and slots 2 and 5 share the
 * reserve in ammo[2][0]. Statics such as the bubble talker lists, bubbleTimer, kickCooldown,
 * pushCount and lastGunSlot are shared by every unit.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

import java.lang.reflect.Array;
import java.util.Vector;

public class EnemyUnit extends Unit
{
    /**
     * Clip size for each weapon slot 0..8. When a pickup would push a gun slot past 200 rounds,
     * addAmmo refills the clip to this value; slot 5, for example, gets 12.
     */
    private static short clipSizes[] = new short[] {
        0, 0, 6, 2, 4, 12, 2, 3, 3
    };
    /**
     * The last of slots 2 and 5 that a GameScene selected, or -1 before either. selectWeapon uses
     * it to move rounds only on a real switch between the two slots, and addAmmo tops up that
     * slot's clip on a slot-2 or slot-5 pickup.
     */
    public static int lastGunSlot = -1;
    /**
     * Shared by every unit. In state 1055 a non-GameScene unit counts it down by GLLib.frameDelta
     * and acts only once it is at or below 0, then sets it back to 500, so one unit's action
     * delays all the others.
     */
    static int kickCooldown = 500;
    /**
     * Melee swings since the last landed hit, shared by all units. fire() pulls World.engine next
     * to the target only while this is at most 3, and resets it to 0 when a hit connects.
     */
    static int pushCount = 0;
    static final int animBases[][] = {
        {
            12, 20, 28
        }, {
            508, 516, 524
        }, {
            344, 336, 352
        }
    };
    /**
     * Both arrays are indexed by a type-9 unit's attributes[11]. burstSizes bounds the shots per
     * burst in state 1002. waitTimes sets the rest in state 13 as waitTimes * 1000 /
     * framesPerSecond, so 30 at 15 frames per second gives 2000.
     */
    static int burstSizes[];
    static int waitTimes[];
    static int globalCounter = 0;
    /**
     * Counts the update frames in which a type-18 unit without flag 8 was on screen; it starts at
     * -1.
     */
    static int civilianVisibleFrames = -1;
    /**
     * Effect ids passed to World.spawnEffect during chats: civilianShouts for talk between two
     * civilians, playerShouts when a chat starts or when the partner is a GameScene. The index is
     * drawn with randomInRange(0, length).
     */
    private static int civilianShouts[] = {
        1, 2, 3
    };
    private static int playerShouts[] = {
        1, 3
    };
    /**
     * When true, a GameScene that pulls a rider off a vehicle in state 1043 or 1044 also calls
     * World.onPlayerKill.
     */
    static boolean reportTheft = false;
    /**
     * One blink clock shared by every style-4 bubble, decremented on each draw call. Starting from
     * 45, the bubble shows for 23 calls (45 down to 23) and stays hidden while the clock falls
     * from 22 to 0. At 0 it restarts at 45, and showBubble also sets it to 45.
     */
    static int bubbleTimer = 0;
    /**
     * Units whose bubble stays up, added by setBubbleText when j is 10. clearPersistentBubbles
     * clears their text and empties this list.
     */
    public static Vector persistentTalkers = new Vector(10);
    /**
     * Units with other bubbles. A unit is added again each time its text changes to a different
     * string object, and clearBubbles empties the list.
     */
    public static Vector talkers = new Vector(10);
    /**
     * Arrow sprite drawn with a bubble in game mode 10, shared by all units. drawBubble creates it
     * on first use, and setBubbleText(-1) or clearBubbles drop it.
     */
    static Route tutorialArrow = null;
    static Route secondaryArrow = null;
    /**
     * The four side neighbours of a tile. jumpIntoWater shuffles this shared array in place, so
     * the search order changes from one call to the next.
     */
    static int neighborOffsets[][] = {
        {
            -1, 0
        }, {
            1, 0
        }, {
            0, -1
        }, {
            0, 1
        }
    };
    /**
     * Frames left before an alerted unit stands down. It is set to GameConfig.alertDuration
     * whenever a target is seen or kept, and counted down only in state 1005.
     */
    private int alertTimer;
    /**
     * Index into World.animTables, -1 until setAnimTable supplies one. loadAnimTable and
     * updateFireAnimation both read it and need it set.
     */
    private int animTableIndex = -1;
    /**
     * Mode and frame for each of 19 animation parts. loadAnimTable fills them from the table's
     * attributes, read in (mode, frame) pairs.
     */
    int animModes[];
    int animFrames[];
    /**
     * False mutes the hit and death voice lines and makes die() drop only loot 0. It also makes a
     * non-GameScene unit play sound 38 when hit.
     */
    boolean playsVoice = true;
    Route reloadEffect = null;
    /**
     * Selected weapon slot 0..8, or -1 when none; it indexes ammo and clipSizes.
     */
    int weaponSlot = -1;
    Unit weapon = null;
    Unit target = null;
    /**
     * Marker from World.createMarker, attached to target. Its position is the aim point in fire(),
     * and several states treat a null marker as having no target to engage.
     */
    Unit targetMarker = null;
    /**
     * Ranges passed to isInRange: sightRange for seeing and keeping a target, attackRange for
     * closing in. selectWeapon sets them from the weapon.
     */
    short sightRange = 12;
    short attackRange = 3;
    /**
     * Created as [9][2] on the first selectWeapon that produces a weapon. ammo[slot][0] is the
     * reserve and ammo[slot][1] the rounds in the clip.
     */
    short ammo[][] = null;
    Unit vehicle = null;
    /**
     * Set by key 6 outside state 1057. updateExitVehicle then calls useVehicle(0), which clears it
     * on entry.
     */
    private boolean exitRequested = false;
    /**
     * Current node of a path linked through partner, and the number of nodes taken.
     * hasNextPathNode stops once pathStep reaches World.pathLength.
     */
    private Unit pathNode = null;
    private byte pathStep = 0;
    Unit indicator = null;
    /**
     * Sent command 1000 once when the unit is reset, then released.
     */
    SpawnManager spawner = null;
    /**
     * Cleared at the start of every update and set by isFireFrame inside fire() or
     * throwExplosive(). Boss kind-1 steps count the frames in which it is true.
     */
    boolean firedThisFrame = false;
    /**
     * Unit dragged along by pullLeashed after every moveBy. While it is set, a GameScene's
     * selectWeapon forces slot 1, and the rope does not take it as a target.
     */
    EnemyUnit leashed = null;
    boolean alerted;
    /**
     * Frames until the post-shot pose ends. fire() sets it to 3 for a GameScene and 10 for others;
     * update counts it down and calls updateAnimation on reaching 0. canFireInWater needs it at 0
     * or below.
     */
    private int aimDelay = 0;
    /**
     * While positive, onHit ignores hits entirely. Only a type-34 unit sets it, to
     * GameConfig.hitCooldownTime after each accepted hit.
     */
    int hitCooldown = 0;
    /**
     * Lets the first shot in state 1002 of types 9 and 20 go off without waiting for getFireDelay.
     */
    private boolean firstShot = true;
    /**
     * Frames during which shoot() refuses to act after startReload found ammo. It is set to 7 and
     * counted down at the top of update.
     */
    private int reloadDelay = -1;
    private String bubbleText = null;
    /**
     * Line breaks from World.wrapText; element 0 is read as the number of lines.
     */
    private short textLines[];
    short bubbleStyle;
    /**
     * Boss phase script from World.getScript. Its slot holds the index i of its id in attributes[i
     * + 7].
     */
    Entity bossPhase = null;
    /**
     * Current step of the boss phase: attributes[0] is the step kind and attributes[1] its
     * argument. slot is the step's index in bossPhase.attributes.
     */
    private Entity scriptStep = null;
    /**
     * A per-step counter: shots in the current burst for type 9 in state 1002, or move attempts in
     * a boss step of kind 4 or 5.
     */
    byte actionCounter;

    // Forwards unit events to the mission this unit belongs to
    private void handleCommand(int i, Entity entity)
    {
        // A unit with no mission reports nothing. Commands 2, 15 and 1013 are routed by the
        // mission kind in attributes[1]: kind 20 defers to onCommand(int, Entity), and kind 23
        // reports 1009 itself.
        if(mission != null)
            switch(i)
            {
            case 2:
            case 15:
            case 1013:
                switch(mission.attributes[1])
                {
                case 20:
                    onCommand(i, entity);
                    break;

                case 23:
                    // In a kind-23 mission, a unit that passes any of the four Mission.hasTarget
                    // checks does not report. Other units report command 2 when facing
                    // World.engine, and 1013 when the entity is World.engine or its vehicle.
                    if(Mission.hasTarget(mission, 12, id) || Mission.hasTarget(mission, 5, id) || Mission.hasTarget(mission, 13, id) || Mission.hasTarget(mission, 24, id))
                        break;
                    Unit unit = World.engine;
                    boolean flag = false;
                    switch(i)
                    {
                    case 2:
                        // setVehicle hides a rider, so when World.engine is mounted the facing
                        // check is made against its vehicle instead.
                        if(unit instanceof EnemyUnit)
                        {
                            EnemyUnit enemyunit = (EnemyUnit)unit;
                            if(enemyunit.vehicle != null)
                                unit = enemyunit.vehicle;
                        }
                        if(isFacing(unit))
                            flag = true;
                        break;

                    case 1013:
                        if(entity == unit || entity == World.engine.vehicle)
                            flag = true;
                        break;
                    }
                    if(flag)
                        mission.sendCommand(1009);
                    break;
                }
                break;

            // Command 29 completes a kind-20 mission through onCommand, advances a kind-22
            // mission, and is ignored by other kinds.
            case 29:
                switch(mission.attributes[1])
                {
                case 20:
                    onCommand(i, null);
                    break;

                case 22:
                    switch(i)
                    {
                    case 29:
                        mission.advance();
                        break;
                    }
                    break;
                }
                break;

            case 1007:
                // Only the unit named in mission.attributes[24] can complete the mission, and only in
                // mission state 2.
                if(id == mission.attributes[24] && mission.state == 2)
                    mission.sendCommand(1007);
                break;
            }
    }

    /**
     * Handles command 15 passed on by onMessage, with i as the hit kind: applyDamage sends kind 2,
     * and command 37 on a mounted unit calls this with kind 3. The whole reaction, including the
     * mission notice, is skipped while hitCooldown is positive.
     */
    private void onHit(Unit unit, int i)
    {
        boolean react = true;
        if(hitCooldown <= 0)
        {
            // A hit on a GameScene resets GameScene.idleTime, which update compares with 48 before
            // sending command 2000. It also breaks World.engine out of states 1015 and 1016.
            if(this instanceof GameScene)
            {
                GameScene.idleTime = 0;
                if(World.engine.state == 1015 || World.engine.state == 1016)
                    World.engine.cancelStruggle();
            }
            switch(i)
            {
            // Kind 2: a dead unit gets command 31. A live unit may switch its target to the
            // hitter, and enters state 6 unless it is incapacitated.
            case 2:
                if(health <= 0)
                {
                    onCommand(unit, 31, 0, 0, 0);
                    break;
                }
                if(shouldTarget(unit))
                    onCommand(unit, 1000, 0, 0, 0);
                if(!isIncapacitated())
                    setState(6);
                break;

            // Kind 3 only sends command 31 or command 30, depending on remaining health.
            case 3:
                if(health <= 0)
                    onCommand(unit, 31, 0, 0, 0);
                else
                    onCommand(unit, 30, 0, 0, 0);
                break;

            // Kind 4 sends command 37. With voice on, a GameScene plays sound 28 and other units
            // play 39 or 40 depending on tick parity.
            case 4:
                onCommand(unit, 37, 0, 0, 0);
                if(playsVoice)
                    if(this instanceof GameScene)
                        World.playSound(28);
                    else
                        World.playSound(GLLib.tickCount % 2 + 39);
                break;
            }
            // Every accepted hit is reported to the unit's mission as 1020.
            if(mission != null)
                mission.sendCommand(1020);
            // Bystanders react: each live EnemyUnit in an active area is checked, except armed
            // units that already target the hitter.
            if(World.isActiveArea(unit.area) && unit != null)
            {
                int count = World.unitCount;
                Unit aunit[] = World.units;
                for(int i1 = 0; i1 < count; i1++)
                {
                    if(!(aunit[i1] instanceof EnemyUnit))
                        continue;
                    EnemyUnit enemyunit = (EnemyUnit)aunit[i1];
                    if(!World.isActiveArea(enemyunit.area) || enemyunit.health <= 0 || enemyunit.weapon != null && enemyunit.target == unit)
                        continue;
                    // Civilians with attributes[5] of 0 or 4 fight back against a GameScene
                    // hitter, but only while all four World.missions slots are empty.
                    boolean flag = enemyunit.type == 18 && (enemyunit.attributes[5] == 0 || enemyunit.attributes[5] == 4);
                    if(flag && unit instanceof GameScene)
                    {
                        boolean missionActive = false;
                        for(int j = 0; j < 4; j++)
                        {
                            if(World.missions[j] == null)
                                continue;
                            missionActive = true;
                            break;
                        }

                        if(!missionActive)
                        {
                            // An unarmed civilian is armed first. It gets slot 2 when it rides a
                            // vehicle, and also slot 2 when the hitter is a civilian holding slot
                            // 0; otherwise it gets a slot from randomInRange(2, 5).
                            if(enemyunit.weapon == null)
                                if(enemyunit.vehicle != null)
                                    enemyunit.giveWeapon(2);
                                else
                                if(unit instanceof EnemyUnit)
                                {
                                    EnemyUnit enemyunit1 = (EnemyUnit)unit;
                                    if(unit.type == 18 && enemyunit.type == 18)
                                    {
                                        if(enemyunit1.weaponSlot == 0)
                                            enemyunit.giveWeapon(2);
                                        else
                                            enemyunit.giveWeapon(GLLib.randomInRange(2, 5));
                                    } else
                                    {
                                        enemyunit.giveWeapon(GLLib.randomInRange(2, 5));
                                    }
                                }
                            // It then turns hostile, faces the hitter and takes it as target with
                            // command 1000; continue skips the flee below.
                            enemyunit.enemy = unit;
                            enemyunit.faceEntity(enemyunit.enemy);
                            enemyunit.awareness = Unit.AWARE_HOSTILE;
                            enemyunit.onCommand(unit, 1000, 0, 0, 0);
                            continue;
                        }
                    }
                    // Every other unarmed civilian reached by this loop flees.
                    if(enemyunit.type == 18 && enemyunit.weapon == null)
                        enemyunit.flee();
                }

            }
            // When a GameScene hits a civilian, each kind-20 mission reports 1009.
            if(unit instanceof GameScene && type == 18)
            {
                for(int k = 0; k < World.missions.length; k++)
                {
                    Mission mission1 = World.missions[k];
                    if(mission1 != null && mission1.attributes[1] == 20)
                        mission1.sendCommand(1009);
                }

            }
            // Type 9 retaliates only while alive and only when shouldTarget accepts the hitter;
            // attributes[19] then sets the threshold. 0 means always, 1 means at or below 70%
            // health, 2 at or below 50%, and any other value never. For example, maxHealth 200 and
            // health 140 give 14000 <= 14000, so mode 1 reacts.
            switch(type)
            {
            case 9:
                if(health <= 0)
                    break;
                if(!shouldTarget(unit))
                    break;
                switch(attributes[19])
                {
                case 0:
                    break;

                case 1:
                    react = health * 100 <= maxHealth * 70;
                    break;

                case 2:
                    if(health * 100 > maxHealth * 50)
                        react = false;
                    break;

                default:
                    react = false;
                    break;
                }
                if(react)
                {
                    onCommand(unit, 1000, 0, 0, 0);
                    reactToAttack();
                }
                break;

            // Type 34 needs bossPhase set. Phase slot 0 advances below 70% health and slot 1 below
            // 30%, each firing the event in attributes[11] or [12]. For example, maxHealth 1000 at
            // health 690 gives 69000 < 70000.
            case 34:
                switch(bossPhase.slot)
                {
                case 0:
                    if(health * 100 < maxHealth * 70)
                    {
                        nextBossPhase();
                        World.triggerEvent(attributes[11]);
                    }
                    break;

                case 1:
                    if(health * 100 < maxHealth * 30)
                    {
                        nextBossPhase();
                        World.triggerEvent(attributes[12]);
                    }
                    break;
                }
                // Below 15% health a kind-27 mission is sent 1007. hitCooldown then blocks further
                // hits for GameConfig.hitCooldownTime frames.
                if(mission != null && mission.attributes[1] == 27 && health * 100 < maxHealth * 15)
                    mission.sendCommand(1007);
                hitCooldown = GameConfig.hitCooldownTime;
                break;
            }
            // A non-GameScene unit with voice off still plays sound 38 for each accepted hit.
            if(!(this instanceof GameScene) && !playsVoice)
                World.playSound(38);
        }
    }

    /**
     * Kills the unit: counts the kill, drops loot, releases target and vehicle, unregisters the
     * unit, and notifies the killer and the mission.
     */
    private void die(Unit unit, boolean flag)
    {
        // Health is set to 0 first, so later checks, such as the one in exitVehicle, treat the
        // unit as dead.
        health = 0;
        switch(type)
        {
        // When another civilian kills a civilian, the killer calms down, goes to state 13 and has
        // its weapon destroyed. The cast assumes any type-18 killer is an EnemyUnit.
        case 18:
            if(unit == World.engine)
                World.onPlayerKill();
            if(unit != null && unit.type == 18)
            {
                unit.awareness = Unit.AWARE_CALM;
                unit.setState(13);
                unit.enemy = null;
                if(((EnemyUnit)unit).weapon != null)
                {
                    ((EnemyUnit)unit).weapon.destroy(true);
                    ((EnemyUnit)unit).weapon = null;
                    ((EnemyUnit)unit).weaponSlot = -1;
                }
            }
            break;

        // Type 20 deaths count only while World.trackEnemies is on, and that path also lowers
        // SpawnManager.aliveCount.
        case 20:
            if(World.trackEnemies)
            {
                if(unit == World.engine)
                    World.onPlayerKill();
                SpawnManager.aliveCount--;
            }
            break;
        }
        // Loot: type 2 drops nothing, and a unit with voice off drops loot 0. Otherwise ai
        // collects the slots 2..8 that World.engine owns and holds ammo for, at most 7, in
        // ascending order.
        if(type != 2)
        {
            if(playsVoice)
            {
                int ai[] = new int[7];
                int j = 0;
                if(World.engine.ammo != null)
                {
                    for(int k = 2; k < 9; k++)
                        if(World.engine.hasWeapon(k) && World.engine.ammo[k] != null)
                        {
                            ai[j] = k;
                            j++;
                        }

                }
                // On a roll of randomInRange(0, 10) below 6 the loot is ammo for one owned slot;
                // otherwise it is loot 0. With slot 2 first, slot 2 wins on a roll of
                // randomInRange(0, 11) below 5, and other picks come from ai[1..]. For example,
                // owned slots 2, 3 and 5 give ai = {2, 3, 5} and j = 3.
                if(GLLib.randomInRange(0, 10) < 6)
                {
                    if(j == 0)
                        World.dropLoot((Actor)this, 0);
                    else
                    if(ai[0] == 2)
                    {
                        if(GLLib.randomInRange(0, 11) < 5)
                            World.dropLoot((Actor)this, ai[0]);
                        else
                            World.dropLoot((Actor)this, ai[GLLib.randomInRange(1, j)]);
                    } else
                    {
                        World.dropLoot((Actor)this, ai[GLLib.randomInRange(0, j)]);
                    }
                } else
                {
                    World.dropLoot((Actor)this, 0);
                }
            } else
            {
                World.dropLoot((Actor)this, 0);
            }
        }
        setTarget(null);
        // Before the rider leaves, the vehicle is set to state 0 for a civilian with attributes[5]
        // == 4 or a type 20 with attributes[15] == 1.
        switch(type)
        {
        case 18:
            if(vehicle != null && attributes[5] == 4)
                vehicle.setState(0);
            break;

        case 20:
            if(vehicle != null && attributes[15] == 1)
                vehicle.setState(0);
            break;
        }
        enemy = null;
        attacker = null;
        // useVehicle(2) normally clears vehicle, so the reference is kept in unit1 in order to
        // remove a vehicle flagged 16384 afterwards.
        if(vehicle != null)
        {
            Unit unit1 = vehicle;
            vehicle.enemy = null;
            useVehicle(2, false);
            if(unit1.hasFlags(16384))
                unit1.setState(-2);
        }
        // The unit leaves the world before the killer and the mission are told. A type 2 death
        // then calls World.onPlayerDeath and plays sound 29.
        World.unregister((Entity)this, 0);
        clearPath();
        onKilledBy(unit);
        removeFromMission();
        if(type == 2)
        {
            World.onPlayerDeath();
            World.playSound(29);
        } else
        if(playsVoice)
            World.playSound(GLLib.tickCount % 2 + 39);
    }

    /**
     * True when the weapon can reach unit. Throwables, guns and melee test a 45-degree cone with
     * isInCone's last argument true, and the rope tests it with false. No weapon, or any other
     * type, gives false; i is the range handed to isInCone.
     */
    private boolean canShoot(Unit unit, int i, int j)
    {
        boolean flag = false;
        if(weapon != null)
            switch(weapon.type)
            {
            case 27:
            case 32:
            case 100:
            case 104:
                flag = isInCone(unit, i, 45, true);
                break;

            case 102:
                flag = isInCone(unit, i, 45, false);
                break;
            }
        return flag;
    }

    /**
     * With flag false, restores the normal frames from the table. With flag true, picks firing
     * frames for parts 0..3 when angle is above 180, or parts 0..9 otherwise, and leaves the
     * higher parts as they were.
     */
    private void updateFireAnimation(boolean flag)
    {
        if(!flag)
        {
            loadAnimTable();
            return;
        }
        // word0 is attributes[1] of the table, which is the frame value loadAnimTable stores for
        // part 0.
        short aword0[] = World.animTables[animTableIndex].attributes;
        int i = angle > 180 ? 3 : 9;
        for(int j = 0; j <= i; j++)
        {
            int ai[] = animFrames;
            short word0 = aword0[1];
            int k = animModes[j];
            int frame = 1;
            // Each part defaults to frame 1. Parts 0, 2, 6, 7 and 8 pick a frame from 4 to 7 by
            // their mode k and word0; for example, part 2 in mode 1 with word0 3 gets frame 6.
            switch(j)
            {
            case 0:
                switch(k)
                {
                case 0:
                    if(word0 == 2)
                        frame = 4;
                    break;

                case 1:
                    if(word0 == 3)
                        frame = 5;
                    break;
                }
                break;

            case 2:
                switch(k)
                {
                case 0:
                    if(word0 == 2)
                        frame = 4;
                    break;

                case 1:
                    if(word0 == 2)
                        frame = 5;
                    else
                    if(word0 == 3)
                        frame = 6;
                    else
                    if(word0 == 4)
                        frame = 7;
                    break;
                }
                break;

            case 6:
                switch(k)
                {
                case 0:
                    if(word0 == 2)
                        frame = 4;
                    break;

                case 1:
                    if(word0 == 2)
                        frame = 5;
                    else
                    if(word0 == 3)
                        frame = 6;
                    break;
                }
                break;

            case 7:
                switch(k)
                {
                case 0:
                    if(word0 == 2)
                        frame = 4;
                    break;

                case 1:
                    if(word0 == 2)
                        frame = 5;
                    else
                    if(word0 == 3)
                        frame = 6;
                    break;
                }
                break;

            case 8:
                switch(k)
                {
                case 0:
                    if(word0 == 2)
                        frame = 4;
                    break;

                case 1:
                    if(word0 == 2)
                        frame = 5;
                    else
                    if(word0 == 3)
                        frame = 6;
                    break;
                }
                break;
            }
            ai[j] = frame;
        }

        // Parts 11 and 12 are pinned to frame 1 whatever the direction.
        animFrames[11] = 1;
        animFrames[12] = 1;
    }

    // Draws the speech bubble framed by sprite tiles above the unit
    private void drawBubble(CanvasPainter canvasPainter)
    {
        if(bubbleText == null)
            return;
        // The text is rewrapped to 130 pixels on every draw.
        textLines = World.wrapText(World.fonts[0], bubbleText, 130);
        World.fonts[0].updateStringSize(bubbleText, null);
        // i is the text width plus 6, and j is two line heights per text line. k and l are the
        // corner tile size (frame 136), i1 and j1 the fill tile size (frame 144), and k1 the tail
        // width (frame 145).
        int i = Animation2.lastStringWidth + 6;
        int j = World.fonts[0].getLineHeight() + World.fonts[0].getLineHeight();
        int k = World.tileSprites[1][4].getFrameWidth(136);
        int l = World.tileSprites[1][4].getFrameHeight(136);
        int i1 = World.tileSprites[1][4].getFrameWidth(144);
        int j1 = World.tileSprites[1][4].getFrameHeight(144);
        int k1 = World.tileSprites[1][4].getFrameWidth(145);
        int l1;
        // Width in fill tiles, rounded up. Wrapped text takes the full 130 pixels; a single line
        // takes its own width, widened to fit two tails and two corners. For example, i1 = 10 and
        // i = 46 give (46 + 9) / 10 = 5 tiles.
        if(textLines[0] > 1)
        {
            l1 = (i1 + 130) - 1;
            l1 /= i1;
        } else
        {
            l1 = (i + i1) - 1;
            l1 /= i1;
            if(l1 * i1 < (k1 << 1) + k * 2)
                l1 = (((k1 << 1) + k * 2 + i1) - 1) / i1;
        }
        // Height in fill tiles, rounded up, plus 2 for the borders. For example, one line with j =
        // 20 and j1 = 8 gives (20 + 7) / 8 + 2 = 5 rows.
        int i2 = ((textLines[0] * j + j1) - 1) / j1 + 2;
        // The box is centred on the occupant's x, with its top placed i2 * j1 + 57 above the
        // occupant's y.
        int j2 = occupant.posX - (l1 * i1) / 2;
        int k2 = occupant.posY - i2 * j1 - 57;
        for(int l2 = 0; l2 < l1; l2++)
        {
            for(int i3 = 0; i3 < i2; i3++)
            {
                // Corners use frames 136, 137, 139 and 138 (top-left, top-right, bottom-left,
                // bottom-right). Left and right edges use 140 and 142, top and bottom 141 and 143,
                // and the inside 144.
                int j3 = 144;
                if(l2 == 0 && i3 == 0)
                    j3 = 136;
                else
                if(l2 == l1 - 1 && i3 == 0)
                    j3 = 137;
                else
                if(l2 == 0 && i3 == i2 - 1)
                    j3 = 139;
                else
                if(l2 == l1 - 1 && i3 == i2 - 1)
                    j3 = 138;
                else
                if(l2 == 0 && i3 > 0 && i3 < i2 - 1)
                    j3 = 140;
                else
                if(l2 == l1 - 1 && i3 > 0 && i3 < i2 - 1)
                    j3 = 142;
                else
                if(i3 == 0 && l2 > 0 && l2 < l1 - 1)
                    j3 = 141;
                else
                if(i3 == i2 - 1 && l2 > 0 && l2 < l1 - 1)
                    j3 = 143;
                World.tileSprites[1][4].paintFrame(canvasPainter, j3, j2 + l2 * k, k2 + i3 * l, 0);
            }

        }

        // The tail frame 145 hangs from the middle of the bottom row.
        World.tileSprites[1][4].paintFrame(canvasPainter, 145, j2 + (l1 * i1) / 2, k2 + (i2 - 1) * l, 0);
        // In game mode 10 the arrow is created on the first draw, and only positioned and animated
        // from the next draw on.
        if(World.gameMode == 10)
            if(tutorialArrow == null)
            {
                tutorialArrow = new Route(World.tileSprites[1][4], 0, 0);
                tutorialArrow.setAnim(36, -1);
            } else
            {
                tutorialArrow.setPosition(j2 + (l1 - 3) * k, k2 + (i2 - 1) * l);
                tutorialArrow.update();
                tutorialArrow.setLoops(1);
            }
        World.fonts[0].setPalette(0);
        // The text is drawn centred in the box with palette 0; setBubbleText set palette 3
        // earlier.
        World.fonts[0].drawFormatted(canvasPainter, bubbleText, textLines, j2 + (l1 * i1) / 2, k2 + (i2 * j1) / 2, 0, textLines[0], 3, -1);
    }

    /**
     * Style 4 draws only during the visible part of the shared bubbleTimer cycle; every other
     * style draws on every call.
     */
    private void drawBubbleBlinking(CanvasPainter canvasPainter)
    {
        switch(bubbleStyle)
        {
        case 4:
            if(bubbleTimer > 22)
            {
                drawBubble(canvasPainter);
                bubbleTimer--;
            } else
            if(bubbleTimer == 0)
                bubbleTimer = 45;
            else
                bubbleTimer--;
            break;

        default:
            drawBubble(canvasPainter);
            break;
        }
    }

    /**
     * Paints persistent bubbles first, then transient ones; both lists hold only EnemyUnit
     * entries.
     */
    static void drawAll(CanvasPainter canvasPainter)
    {
        for(int i = 0; i < persistentTalkers.size(); i++)
        {
            EnemyUnit enemyunit = (EnemyUnit)persistentTalkers.elementAt(i);
            enemyunit.drawBubbleBlinking(canvasPainter);
        }

        for(int j = 0; j < talkers.size(); j++)
        {
            EnemyUnit enemyunit1 = (EnemyUnit)talkers.elementAt(j);
            enemyunit1.drawBubbleBlinking(canvasPainter);
        }

    }

    /**
     * Used for a mission whose params[1] is 20; only the unit in mission.attributes[24] reports.
     * Command 2 reports 1009 unless all of these hold: the player is within params[26], the player
     * is outside this unit's facing cone, and the unit has not been in state 4 longer than
     * framesPerSecond. Command 15 reports only for the player, and 1013 only for the player or the
     * player's vehicle. Command 29 completes the mission in state 2.
     */
    private void onCommand(int i, Entity entity)
    {
        boolean flag = true;
        // Other units of the mission do not report here.
        if(id == mission.attributes[24])
        {
            EnemyUnit player = World.engine;
            switch(i)
            {
            case 2:
                // A break here leaves flag true, so 1009 is sent.
                if(state == 4 && Unit.stateTime > GameConfig.framesPerSecond || !isInRange(player, mission.attributes[26]) || isFacing(player))
                    break;
                flag = false;
                break;

            case 15:
                if(entity instanceof GameScene)
                    break;
                flag = false;
                break;

            // Returns at once so the 1009 report below is not sent.
            case 29:
                if(mission.state == 2)
                    mission.sendCommand(1007);
                return;

            case 1013:
                if(entity != player && entity != player.vehicle)
                    flag = false;
                break;

            default:
                flag = false;
                break;
            }
            if(flag)
                mission.sendCommand(1009);
        }
    }

    /**
     * Sets the bubble style and text of an EnemyUnit; other entities are ignored. Style 0 replaces
     * the text, 1 sets it only when none is shown, 2 clears it and World.activeSpeech, and any
     * other style changes only bubbleStyle.
     */
    static void showBubble(Entity entity, int i, int j, int k)
    {
        if(entity instanceof EnemyUnit)
        {
            EnemyUnit enemyunit = (EnemyUnit)entity;
            enemyunit.bubbleStyle = (short)j;
            switch(j)
            {
            case 0:
                enemyunit.setBubbleText(i, -1);
                break;

            case 1:
                if(enemyunit.bubbleText == null)
                    enemyunit.setBubbleText(i, -1);
                break;

            case 2:
                World.activeSpeech = -1;
                enemyunit.setBubbleText(-1, -1);
                break;
            }
            if(enemyunit instanceof EnemyUnit)
                bubbleTimer = 45;
        }
    }

    /**
     * Ammo granted with a new weapon, by weapon type. Throwables get getAmmoCapacity(). Guns held
     * by types 2, 9 and 20 get the capacity times the clip size in attributes[4], other holders
     * just the capacity, and other weapon types 999. For example, type 20 with attributes[17] = 3
     * and a clip of 6 gets 18.
     */
    private int getAmmoRefill(Unit unit)
    {
        int i = 999;
        switch(unit.type)
        {
        case 27:
        case 32:
            i = getAmmoCapacity();
            break;

        case 100:
            switch(type)
            {
            case 2:
            case 9:
            case 20:
                i = getAmmoCapacity() * unit.attributes[4];
                return i;

            default:
                i = getAmmoCapacity();
                return i;
            }
        }
        return i;
    }

    /**
     * Clearing the target of a rope or gun holder also removes its marker; the assignment below
     * runs in every case.
     */
    final void setTarget(Unit unit)
    {
        if((hasWeaponType(100) || hasWeaponType(102)) && unit == null)
            clearTarget();
        target = unit;
    }

    /**
     * A target must be another Unit, in an active area, without flag 0x20000000, and seen by a
     * unit holding a weapon. Each weapon type then requires its own flags, and the rope skips the
     * leashed unit. Other weapon types give false.
     */
    private boolean isValidTarget(Entity entity)
    {
        boolean flag = false;
        if(weapon != null && entity != this && !entity.hasFlags(0x20000000) && entity instanceof Unit && World.isActiveArea(entity.area))
        {
            Entity other = (Unit)entity;
            switch(weapon.type)
            {
            case 27:
            case 32:
                flag = other.hasFlags(0x201000);
                break;

            case 100:
                flag = other.hasFlags(4096);
                break;

            case 102:
                if(other.hasFlags(0x200000) && other != leashed)
                    flag = true;
                break;

            case 104:
                flag = other.hasFlags(4096);
                break;
            }
        }
        return flag;
    }

    /**
     * With combat off, or a null unit, returns true. In combat the vehicle must share this unit's
     * floor and be reachable, and a vehicle ridden by an EnemyUnit counts as free only when its
     * rider has a side to step off to.
     */
    private boolean canMount(Unit unit)
    {
        if(unit != null && World.isCombatEnabled())
        {
            if(unit.floor == floor && isReachable(unit, 0))
            {
                if(!(unit.partner instanceof EnemyUnit))
                    return true;
                if(unit.partner instanceof EnemyUnit)
                {
                    EnemyUnit rider = (EnemyUnit)unit.partner;
                    boolean free;
                    if(rider.vehicle != null)
                    {
                        // Probes 32 pixels (8192 in fixed point) out on each side: angle - 90
                        // first, then angle + 90, after which the next step passes i + 90 and ends
                        // the search. For example, angle 0 tests -90, then 90, and stops at 270.
                        // The vehicle's angle is restored either way.
                        int i = rider.vehicle.angle;
                        rider.vehicle.angle -= 90;
                        do
                        {
                            if(rider.vehicle.angle > i + 90)
                            {
                                rider.vehicle.angle = i;
                                free = false;
                                break;
                            }
                            Unit.tmpX = rider.vehicle.getOffsetX(8192);
                            Unit.tmpY = rider.vehicle.getOffsetY(8192);
                            if(!rider.isAreaBlocked(Unit.tmpX, Unit.tmpY))
                            {
                                rider.vehicle.angle = i;
                                free = true;
                                break;
                            }
                            rider.vehicle.angle += 180;
                        } while(true);
                    } else
                    {
                        free = true;
                    }
                    if(free)
                        return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Riders are hidden while mounted and shown again when they leave.
     */
    private void setVehicle(Unit unit)
    {
        vehicle = unit;
        setVisible(vehicle == null);
    }

    /**
     * Only gun slots 2..6 have a range limit: weapon.attributes[5] tiles of 20 pixels, checked against
     * the distance in pixels. E.g. params[5] = 6 allows 120 pixels. Every other slot is always in
     * range.
     */
    private boolean isInWeaponRange(Unit unit)
    {
        return weaponSlot != 2 && weaponSlot != 6 && weaponSlot != 3 && weaponSlot != 4 && weaponSlot != 5 || weapon.attributes[5] * 20 >= Entity.distanceBetween(unit, this) >> 8;
    }

    /**
     * Decides whether unit should replace the current target. Type 9 ignores civilians, only a
     * GameScene targets type 28, and getTargetPriority must not be -1. With no target the answer
     * is yes; otherwise a higher priority number wins, and an equal one wins only when closer and
     * when this unit is not in state 1002.
     */
    private boolean shouldTarget(Unit unit)
    {
        boolean flag = false;
        if(unit != null && (type != 9 || unit.type != 18) && (unit.type == 28 && this instanceof GameScene || unit.type != 28) && (type != 9 || unit != null) && getTargetPriority(unit) != -1)
            if(target == null)
                flag = true;
            else
            {
                // For example, a current civilian target (priority 0) against a unit with priority
                // 1 gives 0 < 1, so the target switches.
                int i = getTargetPriority(target);
                int j = getTargetPriority(unit);
                if(i <= j)
                    if(i < j)
                        flag = true;
                    else
                    if(state != 1002)
                        flag = isCloser(unit, target);
            }
        return flag;
    }

    /**
     * Civilians rank 0 and other units 1. A type 20 gives -1 unless attributes[15] is 3 or unit is
     * its enemy. Later lines override all of that: type 28 becomes 2, and a melee holder ranks
     * every unit 1.
     */
    private int getTargetPriority(Unit unit)
    {
        int i = unit.type == 18 ? 0 : 1;
        if(type == 20)
        {
            boolean flag = false;
            if(attributes[15] == 3)
                flag = true;
            else
            if(enemy != null && unit == enemy)
                flag = true;
            if(!flag)
                i = -1;
        }
        if(unit.type == 28)
            i = 2;
        if(hasWeaponType(104))
            i = 1;
        return i;
    }

    /**
     * bit(3) is 8; the result is used for the per-slot weapon ownership bits.
     */
    static short bit(int i)
    {
        return (short)(1 << i);
    }

    /**
     * Applies damage equal to the attacker's attributes[13] to a living unit. Death goes through
     * command 31; otherwise the unit remembers the attacker, cancels a GameScene struggle and
     * enters state 6.
     */
    private void takeHit(Unit unit)
    {
        if(health > 0)
        {
            health -= unit.attributes[13];
            if(this instanceof GameScene)
                GameScene.idleTime = 0;
            if(health <= 0)
            {
                onCommand(unit, 31, 0, 0, 0);
            } else
            {
                attacker = unit;
                if(this instanceof GameScene && (state == 1015 || state == 1016))
                    World.engine.cancelStruggle();
                setState(6);
            }
        }
    }

    /**
     * Calls rotate(90) before a cone test with range 4 and 30 degrees, then puts angle back, so
     * the unit's facing is unchanged by the call.
     */
    private boolean isFacing(Unit unit)
    {
        int i = angle;
        rotate(90);
        boolean flag = isInCone(unit, 4, 30, false);
        angle = i;
        return flag;
    }

    private boolean usesMelee()
    {
        return hasWeaponType(104);
    }

    /**
     * Creates a marker once per target and attaches it with the type from getMarkerType. Flag 8 is
     * set on the marker when the target is World.engine or when this unit is not type 2.
     */
    private void lockTarget()
    {
        if(target != null && targetMarker == null)
        {
            Unit unit = target;
            int i = getMarkerType();
            Unit unit1 = World.createMarker(i);
            if(unit1 != null)
                unit1.attachTo(unit, i);
            targetMarker = unit1;
            if(targetMarker == null)
                return;
            if(target == World.engine || type != 2)
                targetMarker.setFlags(8);
        }
        // A non-GameScene unit walking to a vehicle in state 1057 turns on its target with command
        // 1000.
        if(!(this instanceof GameScene) && target != null && state == 1057)
            onCommand(target, 1000, 0, 0, 0);
    }

    /**
     * Marker type by weapon: 4 for throwables; 2 for the rope and 0 for other weapons when the
     * target is not a civilian; 3 when it is. Needs weapon set and, for the non-throwable
     * branches, target set.
     */
    private int getMarkerType()
    {
        int i = 3;
        switch(weapon.type)
        {
        case 27:
        case 32:
            i = 4;
            break;

        case 102:
            if(getTargetPriority(target) != 0)
                i = 2;
            break;

        default:
            if(getTargetPriority(target) != 0)
                i = 0;
            break;
        }
        return i;
    }

    /**
     * Removes the marker and calls rotate(90). A GameScene keeps its target reference; other units
     * lose it.
     */
    private void clearTarget()
    {
        if(targetMarker != null)
        {
            targetMarker.setState(-2);
            targetMarker = null;
            rotate(90);
        }
        if(!(this instanceof GameScene))
            target = null;
    }

    /**
     * True on the animation frame that releases the shot. Throwables release on frame 6 and the
     * rope on its last frame. Mounted guns release on frame 0; guns on foot on frame 0 in slots 2
     * and 6, on frames 1 and 5 in slot 5, and on frame 1 otherwise. Melee uses frame 1 in state
     * 1052, frame 4 in 1053 and frame 2 otherwise.
     */
    private boolean isFireFrame()
    {
        boolean flag = false;
        if(weapon != null)
        {
            int i = occupant.frame;
            boolean flag1 = true;
            switch(weapon.type)
            {
            default:
                if(i != 1)
                    flag1 = false;
                break;

            case 27:
            case 32:
                if(i != 6)
                    flag1 = false;
                break;

            case 102:
                if(i != occupant.frameCount() - 1)
                    flag1 = false;
                break;

            case 100:
                if(vehicle != null)
                {
                    if(i != 0)
                        flag1 = false;
                    break;
                }
                switch(weaponSlot)
                {
                case 2:
                case 6:
                    if(i != 0)
                        flag1 = false;
                    break;

                default:
                    if(i != 1)
                        flag1 = false;
                    break;

                case 5:
                    flag1 = i == 1 || i == 5;
                    break;
                }
                break;

            case 104:
                switch(state)
                {
                case 1052:
                    if(i != 1)
                        flag1 = false;
                    break;

                case 1053:
                    if(i != 4)
                        flag1 = false;
                    break;

                default:
                    if(i != 2)
                        flag1 = false;
                    break;
                }
                break;
            }
            flag = flag1;
        }
        return flag;
    }

    private boolean hasThrowWeapon()
    {
        return weapon != null && (weapon.type == 27 || weapon.type == 32);
    }

    private void removeIndicator()
    {
        if(indicator != null)
        {
            indicator.destroy(true);
            indicator = null;
        }
    }

    /**
     * With a live enemy that has flag 1024 and stands in an active area, the unit either takes it
     * as target or, every slowThinkInterval ticks, re-paths toward it, through its vehicle when
     * mounted.
     */
    private void scanForTargets()
    {
        if(enemy != null && enemy.health > 0 && enemy.hasFlags(1024) && World.isActiveArea(enemy.area))
        {
            // Taking it needs weapon range, flag 4096, a different current target, shouldTarget,
            // and the 45-degree cone at sightRange.
            if(isInWeaponRange(enemy) && enemy != target && enemy.hasFlags(4096) && shouldTarget(enemy) && canShoot(enemy, sightRange, 45))
            {
                onCommand(enemy, 1000, 0, 0, 0);
            } else
            if(GLLib.tickCount % GameConfig.slowThinkInterval == 0 && enemy != null)
            {
                if(vehicle != null)
                    vehicle.moveToEntity(enemy);
                else
                    moveToEntity(enemy);
            }
        } else
        if(type != 18)
        {
            // Without such an enemy, a non-civilian scans all units, and a rope holder on a
            // vehicle first drops its marker. The first acceptable unit within weapon range
            // becomes the target and ends the scan; units out of range still set alerted and renew
            // alertTimer.
            if(weapon.type == 102 && vehicle != null)
                clearTarget();
            Unit aunit[] = World.units;
            int i = World.unitCount;
            for(int j = 0; j < i; j++)
            {
                Unit unit = aunit[j];
                if(unit == target || !isValidTarget(unit) || !shouldTarget(unit) || !canShoot(unit, sightRange, 45))
                    continue;
                alerted = true;
                alertTimer = GameConfig.alertDuration;
                if(isInWeaponRange(unit))
                {
                    onCommand(unit, 1000, 0, 0, 0);
                    return;
                }
            }

            // When no unit came within range, the unit keeps closing on its enemy if it has one.
            if(enemy != null)
            {
                if(vehicle != null)
                    vehicle.moveToEntity(enemy);
                else
                    moveToEntity(enemy);
            }
        }
    }

    /**
     * Needs target and weapon set, an active area and the target within sightRange. Guns and melee
     * then call attack() and throwables do nothing; both return true, so callers treat the target
     * as engaged. The rope and other types return false.
     */
    private boolean attackIfInRange()
    {
        boolean flag = false;
        if(target != null && weapon != null && World.isActiveArea(area) && isInRange(target, sightRange))
        {
            switch(weapon.type)
            {
            case 27:
            case 32:
                break;

            case 100:
            case 104:
                attack();
                break;

            default:
                return flag;
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Key 6 on a GameScene in state 1057 cancels the walk to a vehicle: the vehicle goes to 1001
     * and keys are cleared. In any other state it requests an exit and ends a struggle.
     */
    private void updateExitVehicle()
    {
        if(this instanceof GameScene && World.isKeyPressed(6))
            if(state == 1057)
            {
                setState(0);
                if(Unit.nearbyVehicle != null)
                    Unit.nearbyVehicle.setState(1001);
                GLLib.clearKeys();
                return;
            } else
            {
                exitRequested = true;
                if(state == 1015 || state == 1016)
                    World.engine.cancelStruggle();
            }
        // useVehicle clears the request on entry, so the request survives to the next frame only
        // when useVehicle returns early because World.currentScreen is 5 or more.
        if(exitRequested)
            useVehicle(0, false);
    }

    private void resumePath()
    {
        goToNextNode();
    }

    /**
     * The arrays are allocated once and refilled after that; each part's mode and frame are read
     * as consecutive entries of the table's attributes.
     */
    private void loadAnimTable()
    {
        Entity entity = World.animTables[animTableIndex];
        if(animModes == null)
        {
            animModes = new int[19];
            animFrames = new int[19];
        }
        short aword0[] = entity.attributes;
        int j = 0;
        for(int i = 0; i < 19; i++)
        {
            short word0 = aword0[j++];
            animFrames[i] = aword0[j++];
            // The modes of parts 11, 12, 14 and 18 follow the weapon: part 11 is 1 only in slot 6,
            // parts 12 and 14 are 0 only in slot 4, and part 18 is 0 only in slot 7.
            switch(i)
            {
            case 11:
                word0 = weaponSlot == 6 ? (short)1 : (short)0;
                break;

            case 12:
                word0 = weaponSlot == 4 ? (short)0 : (short)1;
                break;

            case 14:
                word0 = weaponSlot == 4 ? (short)0 : (short)1;
                break;

            case 18:
                word0 = weaponSlot == 7 ? (short)0 : (short)1;
                break;
            }
            animModes[i] = word0;
        }

    }

    /**
     * Per-type capacity: attributes[8] for type 2, [21] for type 9, [17] for type 20, and 999 for
     * other types.
     */
    private int getAmmoCapacity()
    {
        int i = 999;
        switch(type)
        {
        case 2:
            i = attributes[8];
            break;

        case 9:
            i = attributes[21];
            break;

        case 20:
            i = attributes[17];
            break;
        }
        return i;
    }

    /**
     * Minimum stateTime between shots: attributes[16] for type 9, 600 for civilians,
     * attributes[13] for type 20, 200 for the boss, and 0 for others.
     */
    private int getFireDelay()
    {
        int i = 0;
        switch(type)
        {
        default:
            break;

        case 9:
            i = attributes[16];
            break;

        case 18:
            i = 600;
            break;

        case 20:
            i = attributes[13];
            break;

        case 34:
            i = 200;
            break;
        }
        return i;
    }

    /**
     * Civilians with attributes[5] of 2 or 5 return to state 0. For others with attributes[12] ==
     * 5, attackIfInRange runs first, so any attack happens before the roll that may send command
     * 25 at World.engine. If either fails, the unit wanders or chases.
     */
    private void idleCivilian()
    {
        switch(attributes[5])
        {
        case 5:
        case 2:
            setState(0);
            break;

        default:
            if(attributes[12] == 5 && attackIfInRange() && GLLib.randomInRange(0, 100) < 50)
                onCommand(World.engine, 25, 0, 0, 0);
            else
                wanderOrChase();
            break;
        }
    }

    /**
     * Draws a fresh stateTime threshold from randomInRange(1200, 4000) on each call, so checks
     * against it vary from frame to frame.
     */
    private static int randomIdleTime()
    {
        return GLLib.randomInRange(1200, 4000);
    }

    /**
     * State machine for type 20. State 13 returns to 0. In state 0 the unit chases its target, or
     * failing that a live enemy not in state 7, or in behaviour 5 follows the entry in
     * attributes[14] while beyond attackRange. State 1005 chases a target that attackIfInRange
     * cannot engage.
     */
    private void updateSentry()
    {
        switch(state)
        {
        default:
            break;

        case 13:
            setState(0);
            break;

        case 0:
            if(target != null)
            {
                onCommand(target, 25, 0, 0, 0);
                break;
            }
            if(enemy != null && enemy.state != 7)
            {
                onCommand(enemy, 25, 0, 0, 0);
                break;
            }
            switch(attributes[5])
            {
            case 5:
                Entity entity = World.getEntryByIndex(attributes[14]);
                if(entity != null && !isInRange(entity, attackRange) && (entity instanceof Unit) && ((Unit)entity).state != 7)
                    onCommand(entity, 25, 0, 0, 0);
                break;
            }
            break;

        case 7:
            updateDeath();
            break;

        case 1005:
            if(target != null && !attackIfInRange())
                onCommand(target, 25, 0, 0, 0);
            break;
        }
    }

    /**
     * Each unit's text is cleared before the list is emptied.
     */
    static void clearPersistentBubbles()
    {
        for(int i = 0; i < persistentTalkers.size(); i++)
        {
            EnemyUnit enemyunit = (EnemyUnit)persistentTalkers.elementAt(i);
            enemyunit.setBubbleText(-1, -1);
        }

        persistentTalkers.removeAllElements();
    }

    /**
     * Only the list and the shared arrow are dropped; the units keep their bubbleText.
     */
    static void clearBubbles()
    {
        tutorialArrow = null;
        talkers.removeAllElements();
    }

    /**
     * Runs the current state, then checks whether the script step is finished. Kinds 4 and 5
     * finish when the unit has arrived, kind 3 once stateTime passes word1 * 1000 (3000 for word1
     * = 3), kind 1 after word1 fire frames, and any other kind at once.
     */
    private void updateBoss()
    {
        switch(state)
        {
        case 0:
        case 13:
            runScriptStep();
            break;

        case 7:
            updateDeath();
            break;

        case 1002:
            bossAttack();
            break;

        case 1005:
            attackIfInRange();
            break;
        }
        if(scriptStep == null)
            return;
        short word0 = scriptStep.attributes[0];
        short word1 = scriptStep.attributes[1];
        boolean flag = true;
        switch(word0)
        {
        case 4:
        case 5:
            flag = hasArrived();
            break;

        case 3:
            flag = Unit.stateTime > word1 * 1000;
            break;

        case 1:
            // stepCounter grows only on frames where fire() or throwExplosive() marked a release.
            if(firedThisFrame)
                stepCounter++;
            flag = stepCounter >= word1;
            break;
        }
        if(!flag)
            return;
        nextScriptStep();
    }

    /**
     * Steps through the phase's list of step ids in bossPhase.attributes, wrapping to the first entry
     * at an id of 0 or less, so {12, 15, 0} runs 12, 15, 12, 15 and so on. The position is kept in
     * the step's slot. Each new step resets actionCounter. Kinds other than 0, 4 and 5 also reset
     * stepCounter, and kind 1 targets the player.
     */
    private void nextScriptStep()
    {
        if(bossPhase == null)
            return;
        int i = -1;
        if(scriptStep != null)
            i = scriptStep.slot;
        i++;
        if(bossPhase.attributes[i + 0] <= 0)
            i = 0;
        scriptStep = World.getScriptStep(bossPhase.attributes[i + 0]);
        // A missing step leaves scriptStep null, so the next call restarts from entry 0, and
        // updateBoss skips its checks in the meantime.
        if(scriptStep == null)
        {
            return;
        } else
        {
            scriptStep.slot = i;
            short word0 = scriptStep.attributes[0];
            short word1 = scriptStep.attributes[1];
            actionCounter = 0;
            switch(word0)
            {
            case 0:
                giveWeapon(word1);
                return;

            case 4:
                // Kind 4 walks to the waypoint named by a random hiding spot's attributes[1].
                int j = GLLib.randomInRange(0, World.hidingSpotCount);
                Entity entity = World.hidingSpots[j];
                if(entity != null)
                    moveToEntity(World.getWaypoint(entity.attributes[1]));
                return;

            case 1:
                target = World.engine;
                break;

            case 5:
                setTimedState(word1);
                return;
            }
            stepCounter = 0;
            return;
        }
    }

    /**
     * Kind 1 attacks with the current weapon; kinds 4 and 5 keep walking toward targetX/targetY
     * every 8 ticks. actionCounter allows four such calls, and the fifth moves on to the next
     * step.
     */
    private void runScriptStep()
    {
        if(scriptStep == null)
            return;
        switch(scriptStep.attributes[0])
        {
        default:
            break;

        case 1:
            if(weapon == null)
                break;
            switch(weapon.type)
            {
            default:
                break;

            case 27:
            case 32:
                startThrow(target);
                break;

            case 100:
            case 104:
                shoot();
                break;
            }
            break;

        case 4:
        case 5:
            if(actionCounter++ > 3)
            {
                nextScriptStep();
                break;
            }
            if(GLLib.tickCount % 8 == 0 && !hasArrived())
                moveTowardPoint(targetX, targetY);
            break;
        }
    }

    /**
     * Fires once stateTime reaches the boss fire delay, while the step is kind 1 or there is no
     * step. Any other step sends the boss to state 13.
     */
    private void bossAttack()
    {
        if(scriptStep == null || scriptStep.attributes[0] == 1)
        {
            int i = getFireDelay();
            if(Unit.stateTime >= i)
                shoot();
        } else
        {
            setState(13);
        }
    }

    /**
     * Only a GameScene boards, and only a nearby vehicle without flag 8.
     */
    private boolean canBoardVehicle()
    {
        return this instanceof GameScene && Unit.nearbyVehicle != null && !Unit.nearbyVehicle.hasFlags(8);
    }

    /**
     * Path followers and throwable holders count as passive; in state 0 such a non-GameScene unit
     * goes to state 13 instead of attacking.
     */
    private boolean isPassive()
    {
        return isPathFollowing() || hasThrowWeapon();
    }

    /**
     * Acts once every framesPerSecond ticks. It moves to a unit found within sightRange; failing
     * that, a roll of randomInRange(0, 100) below 50 enters timed state 4, and otherwise the unit
     * wanders.
     */
    private void wanderOrChase()
    {
        if(GLLib.tickCount % GameConfig.framesPerSecond <= 0)
        {
            Entity entity = findNearbyTarget(-1, sightRange);
            if(entity != null)
                moveToEntity(entity);
            else
            if(GLLib.randomInRange(0, 100) < 50)
                setTimedState(4);
            else
                wander();
        }
    }

    /**
     * Faces the target and picks the attack state by weapon: throwables keep their state, the rope
     * goes to 1012, and other weapons go to 1001.
     */
    private void throwLasso()
    {
        if(target != null)
            faceEntity(target);
        switch(weapon.type)
        {
        case 27:
        case 32:
            break;

        case 102:
            setState(1012);
            break;

        default:
            setState(1001);
            break;
        }
    }

    /**
     * Runs on each frame of state 1032. On the release frame it spends one throwable, from the
     * clip first and then the reserve, and launches it.
     */
    private void throwExplosive()
    {
        boolean flag = true;
        firedThisFrame = isFireFrame();
        if(firedThisFrame)
        {
            // A non-GameScene unit's reserve is set back to 999 on every release, so it does not
            // run down.
            if(!(this instanceof GameScene))
                ammo[weaponSlot][0] = 999;
            if(ammo[weaponSlot][1] > 0)
                ammo[weaponSlot][1]--;
            else
            if(ammo[weaponSlot][0] > 0)
                ammo[weaponSlot][0]--;
            else
                flag = false;
            if(flag)
            {
                Unit unit = target;
                Entity entity;
                short word0;
                switch(weaponSlot)
                {
                case 7:
                    entity = World.createPrimaryThrowable();
                    word0 = entity.attributes[7];
                    break;

                case 8:
                    entity = World.createSecondaryThrowable();
                    word0 = entity.attributes[7];
                    break;

                default:
                    entity = null;
                    word0 = 6;
                    break;
                }
                // Throw distance is the throwable's attributes[7] in 20-pixel tiles, in fixed
                // point, capped at the distance to the target. For example, 5 tiles is 25600, and
                // a target 15360 away shortens it to 15360.
                int i = word0 * 20 << 8;
                if(unit != null)
                    i = Math.min(i, Entity.distanceBetween(this, unit));
                entity.onCommand(this, 1000, getOffsetX(i), getOffsetY(i), 0);
                World.playSound(41);
                weapon.sendCommand(1002);
            }
        }
        // When the animation ends, type 2 returns to state 0 and others go to 13.
        if(isDone())
            setState(type != 2 ? 13 : 0);
    }

    private void flee()
    {
        if(target != null)
            turnAwayFrom(target);
        setState(4);
    }

    /**
     * Base animation for a rider, from the vehicle's state and distance: -1 in states 1008-1010
     * and 1013-1015, 541 in 1006, a special animation if one matches, 76 at rest, 84 below
     * attributes[9], 432 up to attributes[10], and 440 above it. For example, with 512 and 1024, a
     * distance of 800 gives 432.
     */
    private int getVehicleAnim()
    {
        boolean idle = true;
        Unit unit = vehicle;
        if(unit.state != 1008 && unit.state != 1009 && unit.state != 1010 && unit.state != 1013 && unit.state != 1014 && unit.state != 1015)
        {
            if(vehicle.state == 1006)
                return 541;
            if(vehicle.distance != 0)
                idle = false;
            int i = getSpecialAnim(vehicle.occupant.animation);
            if(i != -1)
                return i;
            if(idle)
                return 76;
            if(vehicle.distance > 0 && vehicle.distance < vehicle.attributes[9])
                return 84;
            if(vehicle.distance <= vehicle.attributes[10])
                return 432;
            int j = 0;
            if(vehicle.distance > vehicle.attributes[10])
                j = 440;
            return j;
        }
        return -1;
    }

    /**
     * State machine for type 3. In state 0 a unit not in behaviour 2 faces World.engine unless its
     * behaviour is -1, and checks progress near its mission's units. The behaviour then picks
     * wandering, turning or state 1051, and an inactive area makes the unit leave.
     */
    private void updateNpc()
    {
        switch(state)
        {
        default:
            break;

        case 0:
            if(attributes[5] != 2)
            {
                if(attributes[5] != -1)
                    faceEntity(World.engine);
                // Mission progress is checked only when the player is within 3 of a unit named in
                // mission.attributes[12] or [13], or when trigger 2 is set.
                if(mission != null && (id == mission.attributes[12] || id == mission.attributes[13]) && isInRange(World.engine, 3) || hasTrigger(2))
                {
                    // Key 11 clears attributes[12] only for a unit without a mission, which this
                    // branch reaches only through trigger 2.
                    if(World.isKeyPressed(11) && attributes[5] != 3 && attributes[12] > 0 && mission == null)
                        attributes[12] = -1;
                    checkMissionProgress();
                }
            }
            switch(attributes[5])
            {
            case 1:
                wanderInArea();
                break;

            case 2:
                turnRandomly();
                break;

            case 3:
                setState(1051);
                break;
            }
            if(!World.isActiveArea(area))
                leaveArea();
            break;

        case 1:
            checkMissionProgress();
            break;

        case 6:
            if(attributes[5] == 2)
                setState(16);
            break;

        // State 8 runs the dialog each frame and returns to 0 once the dialog is done.
        case 8:
            if(World.isDialogDone())
            {
                World.closeDialog();
                setState(0);
            }
            World.updateDialog();
            break;

        case 16:
            checkMissionProgress();
            break;

        case 1007:
            arrestEnemy();
            break;

        case 1008:
            dismount();
            break;

        case 1046:
            if(mission == null)
                setState(0);
            break;

        case 1051:
            // Opens the dialog once, since World.dialogState 2 stops later frames from reopening
            // it. A mounted World.engine or a missing mission prevents it.
            if(hasTrigger(2) && mission != null && World.engine.vehicle == null && World.dialogState != 2)
            {
                World.dialogState = 2;
                World.dialogSpeaker = this;
                World.openDialog(8, 6, 7);
            }
            break;
        }
    }

    /**
     * useVehicle(0) resolves to leaving the vehicle; the vehicle then gets command 1002 and state
     * 1.
     */
    private void dismount()
    {
        useVehicle(0, false);
        vehicle.sendCommand(1002);
        vehicle.setState(1);
    }

    /**
     * An enemy of type 3, 9 or 2 is made to leave its vehicle and enters state 18; the cast needs
     * it to be an EnemyUnit. With attributes[5] == 7 this unit then goes to 1008 to dismount.
     */
    private void arrestEnemy()
    {
        if(enemy.type == 3 || enemy.type == 9 || enemy.type == 2)
        {
            ((EnemyUnit)enemy).useVehicle(0, false);
            enemy.setState(18);
        }
        if(attributes[5] == 7)
            setState(1008);
        else
            setState(0);
    }

    /**
     * Faces one of the four right angles and waits in state 16.
     */
    private void turnRandomly()
    {
        int ai[] = {
            90, 180, 270, 0
        };
        angle = ai[GLLib.randomInRange(0, 4)];
        setState(16);
    }

    /**
     * The home rectangle is attributes[6..9] in pixels (x, y, width, height), shifted into fixed
     * point. For example, 100, 50, 40 and 30 give an x between 25600 and 35840. The random
     * threshold is drawn anew each frame.
     */
    private void wanderInArea()
    {
        if(Unit.stateTime >= GLLib.randomInRange(2000, 6000))
        {
            Entity.tempRect[0] = attributes[6] << 8;
            Entity.tempRect[1] = attributes[7] << 8;
            Entity.tempRect[2] = Entity.tempRect[0] + (attributes[8] << 8);
            Entity.tempRect[3] = Entity.tempRect[1] + (attributes[9] << 8);
            int ai[] = Entity.tempRect;
            moveTowardPoint(GLLib.randomInRange(ai[0], ai[2]), GLLib.randomInRange(ai[1], ai[3]));
        }
    }

    /**
     * Runs only every missionCheckInterval ticks and only with a mission. In state 0 the report
     * depends on mission state: 1003 from the unit in attributes[5] (not for kind 7), and 1004 or
     * 1002 from the units in attributes[13] and [12]. In states 1, 2 and 16 the unit in
     * attributes[24] reports 1010.
     */
    private void checkMissionProgress()
    {
        boolean flag = false;
        if(mission != null && GLLib.tickCount % GameConfig.missionCheckInterval == 0)
            flag = true;
        if(!flag || mission == null)
            return;
        switch(state)
        {
        case 0:
            switch(mission.state)
            {
            default:
                break;

            case 1:
                if(id == mission.attributes[5] && mission.attributes[1] != 7)
                    mission.sendCommand(1003);
                break;

            case 2:
                if(mission.attributes[1] == 19 && id == mission.attributes[13])
                    mission.sendCommand(1004);
                if(id == mission.attributes[12])
                    mission.sendCommand(1002);
                break;

            case 3:
                if(id == mission.attributes[13])
                    mission.sendCommand(1004);
                break;
            }
            break;

        case 1:
            if(id == mission.attributes[24])
                mission.sendCommand(1010);
            break;

        case 2:
            if(id == mission.attributes[24])
                mission.sendCommand(1010);
            break;

        case 16:
            if(id == mission.attributes[24])
                mission.sendCommand(1010);
            break;
        }
    }

    /**
     * State machine for type 9. In state 0 the behaviour in attributes[5] decides what to do, and
     * mission progress is checked afterwards.
     */
    private void updateOutlaw()
    {
        switch(state)
        {
        default:
            break;

        case 0:
            switch(attributes[5])
            {
            case 0:
                // Behaviour 0 faces World.engine within 5. Farther away, it plays sound 36 on
                // frame 1 of animations 28 to 35.
                if(isInRange(World.engine, 5))
                    faceEntity(World.engine);
                else
                if(occupant.animation >= 28 && occupant.animation < 36 && occupant.frame == 1)
                    World.playSound(36);
                break;

            case 1:
                wanderInArea();
                break;

            case 2:
                turnRandomly();
                break;

            case 5:
                // Behaviour 5 follows the entry in attributes[15] while beyond attackRange.
                Entity entity = World.getEntryByIndex(attributes[15]);
                if(entity != null && !isInRange(entity, attackRange))
                    onCommand(entity, 25, 0, 0, 0);
                break;

            case 7:
                // Behaviour 7 pursues the EnemyUnit in attributes[15] while that unit rides,
                // entering 1007 at range 1. When the pursued unit is on foot and this one rides,
                // this unit goes to state 1.
                enemy = (EnemyUnit)World.getEntryByIndex(attributes[15]);
                if(((EnemyUnit)enemy).vehicle != null)
                {
                    if(isInRange(enemy, 1))
                        setState(1007);
                    else
                        moveToEntity(enemy);
                } else
                if(vehicle != null)
                    setState(1);
                break;

            case 11:
                // Behaviour 11 walks the path until the nodes run out or it arrives, then rests in
                // 13; behaviour 13 goes to the next waypoint.
                if(hasNextPathNode() && !hasArrived())
                    moveTowardPoint(targetX, targetY);
                else
                    setState(13);
                break;

            case 13:
                goToNextNode();
                break;
            }
            checkMissionProgress();
            break;

        case 1:
            checkMissionProgress();
            break;

        case 7:
            updateDeath();
            break;

        case 1005:
            // In state 1005 an engaged target needs nothing more. Otherwise attributes[5] == 2
            // leads to state 16, and attributes[11] picks the style: 3 flees, and 1, 5 and 10
            // chase.
            if(target == null || attackIfInRange())
                break;
            if(attributes[5] == 2)
            {
                setState(16);
                break;
            }
            switch(attributes[11])
            {
            case 3:
                flee();
                break;

            case 1:
            case 5:
            case 10:
                onCommand(target, 25, 0, 0, 0);
                break;

            // Styles 2, 6 and 7 reposition. After a random 10 to 15 of stateTime they move to a
            // found target in state 1042, or on a 1-in-3 roll turn to a random angle, or else
            // return to 0.
            case 2:
            case 6:
            case 7:
                if(hasArrived())
                    break;
                if(Unit.stateTime > GLLib.randomInRange(10, 15))
                {
                    Entity entity1 = findNearbyTarget(1, sightRange);
                    if(entity1 != null)
                    {
                        moveToEntity(entity1);
                        setState(1042);
                    } else
                    if(GLLib.randomInRange(0, 3) == 0)
                    {
                        angle = GLLib.randomInRange(0, 360);
                        updateAnimation();
                    } else
                    {
                        setState(0);
                    }
                } else
                if(Unit.stateTime > 15)
                    setState(0);
                break;
            }
            break;

        case 1007:
            arrestEnemy();
            break;

        case 1008:
            dismount();
            break;

        case 1042:
            // State 1042 snaps to the destination once the pixel distance left is below one step,
            // distance >> 8.
            if(World.approxDistance(posX - targetX >> 8, posY - targetY >> 8) < distance >> 8)
            {
                setPosition(targetX, targetY);
                if(target != null && vehicle == null)
                    faceEntity(target);
                setState(13);
            }
            break;
        }
    }

    // Looks for a neighbouring water tile and jumps into it
    private void jumpIntoWater()
    {
        // Tile coordinates: shifting the fixed-point position right by 8 gives pixels, and tiles
        // are 20 pixels wide.
        int i = (posX >> 8) / 20;
        int j = (posY >> 8) / 20;
        World.shuffle(neighborOffsets);
        for(int k = 0; k < neighborOffsets.length; k++)
        {
            int l = neighborOffsets[k][0] + i;
            int i1 = neighborOffsets[k][1] + j;
            // On a neighbouring type-17 tile, the unit aims 100 pixels from its position toward
            // that tile and goes to state 1042, using the spot findFreeSpot leaves in
            // Entity.tempPair.
            if(World.getTileType(l, i1) == 17)
            {
                findFreeSpot(posX + ((l - i) * 100 << 8), posY + ((i1 - j) * 100 << 8), 3, Entity.tempPair);
                moveTowardPoint(Entity.tempPair[0], Entity.tempPair[1]);
                setState(1042);
                return;
            }
        }

        // With no neighbouring type-17 tile, the unit returns to idle.
        setState(0);
    }

    /**
     * The response is chosen by attributes[20]: 0 wanders or chases, 1 flees, 2 enters timed state
     * 3, and 3 or 4 take throwable slot 7 or 8 and throw at the target.
     */
    private void reactToAttack()
    {
        if(health <= 0)
            return;
        switch(attributes[20])
        {
        case 0:
            wanderOrChase();
            break;

        case 1:
            flee();
            break;

        case 2:
            setTimedState(3);
            break;

        case 3:
            giveWeapon(7);
            startThrow(target);
            break;

        case 4:
            giveWeapon(8);
            startThrow(target);
            break;
        }
    }

    /**
     * Without a marker the civilian returns to alert state 1005. With one, it acts once stateTime
     * reaches 600, shooting with a gun or else entering melee state 1052.
     */
    private void civilianAttack()
    {
        if(targetMarker == null)
        {
            setState(1005);
            return;
        }
        if(Unit.stateTime >= getFireDelay())
            if(hasWeaponType(100))
                shoot();
            else
                setState(1052);
    }

    /**
     * i = 0 toggles: it acts as 1 when on foot and as 2 when mounted. Nothing happens while
     * World.currentScreen is 5 or more.
     */
    final void useVehicle(int i, boolean flag)
    {
        if(World.currentScreen >= 5)
            return;
        exitRequested = false;
        switch(i == 0 ? vehicle == null ? 1 : 2 : i)
        {
        default:
            break;

        // Case 1 only shows the enter prompt for the nearby vehicle, and only for a GameScene on
        // foot.
        case 1:
            Unit unit = Unit.nearbyVehicle;
            if(vehicle == null && (this instanceof GameScene))
                World.showEnterPrompt(this, unit);
            break;

        case 2:
            // Mission.lockMount keeps the rider on the vehicle.
            if(!Mission.lockMount)
            {
                exitVehicle(flag);
                setState(0);
                if(this == World.engine)
                    World.setCameraTarget(this, false, 0);
            }
            break;

        // Case 3 mounts the first unridden, rideable type-5 unit within range 2 whose
        // attributes[4] is 1.
        case 3:
            Unit aunit[] = World.units;
            int j = World.unitCount;
            for(int k = 0; k < j; k++)
            {
                Unit unit1 = aunit[k];
                if(unit1.type == 5 && unit1.isRideable() && unit1.partner == null && (unit1.isRideable() && unit1.attributes[4] != 3) && ((unit1.attributes[4] == 1 || unit1.attributes[4] == 3) && isInRange(unit1, 2)))
                {
                    mount(unit1);
                    break;
                }
            }

            break;
        }
    }

    /**
     * angle is copied from the vehicle and then set to directionOf(45) * 45. Busy vehicle states
     * use fixed bases plus the direction, and state 6 on a vehicle that is not busy uses base 64.
     */
    final void updateMountedAnimation(int i, boolean flag)
    {
        if(vehicle == null)
            return;
        angle = vehicle.angle;
        angle = directionOf(45) * 45;
        if(!isVehicleBusy())
            switch(state)
            {
            case 6:
                applyFrame(directionOf(45) + 64, i, flag);
                return;
            }
        switch(vehicle.state)
        {
        case 1008:
            applyFrame(directionOf(45) + 360, i, flag);
            break;

        case 1009:
            applyFrame(directionOf(45) + 384, i, flag);
            break;

        case 1010:
            applyFrame(directionOf(45) + 368, i, flag);
            break;

        case 1013:
            applyFrame(directionOf(45) + 288, i, flag);
            break;

        case 1014:
            applyFrame(directionOf(45) + 296, i, flag);
            break;

        case 1015:
            applyFrame(directionOf(45) + 304, i, flag);
            break;

        case 1024:
            applyFrame(directionOf(45) + 460, i, flag);
            break;

        case 1025:
            applyFrame(directionOf(45) + 468, i, flag);
            break;

        case 1026:
            applyFrame(directionOf(45) + 476, i, flag);
            break;

        case 1027:
            applyFrame(directionOf(45) + 484, i, flag);
            break;

        default:
            int k = getVehicleAnim();
            switch(state)
            {
            default:
                applyFrame(k + directionOf(45), i, flag);
                break;

            // Firing states take their aim from the target. The frame is the base (96, 104 or 112
            // in slot 2, else getVehicleAnim), plus 24 per body direction, plus the target's
            // direction index. For example, direction 2, base 96 and a target at 135 degrees give
            // 96 + 48 + 3 = 147.
            case 1001:
            case 1002:
            case 1004:
                int l = getVehicleAnim();
                int i1 = directionOf(45);
                switch(state)
                {
                case 0:
                    break;

                case 1001:
                    if(weaponSlot == 2)
                        l = 96;
                    break;

                case 1002:
                    if(weaponSlot == 2)
                        l = 104;
                    break;

                case 1004:
                    if(weaponSlot == 2)
                        l = 112;
                    break;

                default:
                    if(l != l)
                        l += i1 * 24;
                    break;
                }
                int j1 = directionOf(45) * 24 + l;
                applyFrame((snapAngle(target != null ? GLLib.normalizeAngle(GLLib.atan2Fixed(target.posX - posX, target.posY - posY)) : angle, 45) / 45) % 8 + j1, i, flag);
                break;
            }
            break;
        }
    }

    // Handles a message delivered to this unit
    public final void onMessage(Entity entity, int i, int j, int k, int l)
    {
        // i is the command. After this switch the command also reaches the team-based hit handling
        // below and then handleCommand. l carries the hit kind for command 15, the ground type for
        // 32 and the action for 1008.
        switch(i)
        {
        case 7:
            setTarget(null);
            break;

        case 15:
            onHit((Unit)entity, l);
            break;

        // Command 25 chases, and is ignored while path following. Types 9, 11 and 20 chase only
        // the unit whose id is in attributes[15], [12] or [14] when that value is positive; they
        // chase any unit when it is 0 or less, and any dead unit.
        case 25:
            if(isPathFollowing())
                return;
            if(entity != null)
            {
                Unit unit = (Unit)entity;
                boolean flag = true;
                switch(type)
                {
                case 9:
                    flag = attributes[15] == unit.id && attributes[15] > 0 || attributes[15] <= 0 || unit.health <= 0;
                    break;

                case 11:
                    flag = attributes[12] == unit.id && attributes[12] > 0 || attributes[12] <= 0 || unit.health <= 0;
                    break;

                case 20:
                    flag = attributes[14] == unit.id && attributes[14] > 0 || attributes[14] <= 0 || unit.health <= 0;
                    break;
                }
                if(flag)
                {
                    // The chased unit becomes both enemy and target. On foot the unit enters state
                    // 3; when mounted it passes the chase to its vehicle.
                    enemy = target = (Unit)entity;
                    if(vehicle == null)
                        setState(3);
                    else
                        vehicle.onCommand(enemy, 25, 0, 0, 0);
                }
            }
            break;

        // Command 26 comes from an ally. Type 9 joins against the ally's target when shouldTarget
        // agrees and attributes[19] is 0 or 5, 3 with the ally dead, or 4 with the ally at or
        // below half health.
        case 26:
            switch(type)
            {
            default:
                break;

            case 9:
                if(entity instanceof EnemyUnit)
                {
                    EnemyUnit enemyunit1 = (EnemyUnit)entity;
                    Unit unit1 = enemyunit1.target;
                    if(shouldTarget(unit1))
                    {
                        boolean flag2 = false;
                        switch(attributes[19])
                        {
                        default:
                            break;

                        case 0:
                        case 5:
                            flag2 = true;
                            break;

                        case 3:
                            if(enemyunit1.health <= 0)
                                flag2 = true;
                            break;

                        case 4:
                            if(enemyunit1.health * 100 <= enemyunit1.maxHealth * 50)
                                flag2 = true;
                            break;
                        }
                        if(flag2)
                        {
                            onCommand(unit1, 1000, 0, 0, 0);
                            reactToAttack();
                        }
                    }
                }
                break;

            // A civilian joins when the ally's target is its own or is preferable, and flees if it
            // is unarmed.
            case 18:
                if(entity instanceof EnemyUnit)
                {
                    Unit unit2 = ((EnemyUnit)entity).target;
                    if(unit2 == target || shouldTarget(unit2))
                    {
                        onCommand(unit2, 1000, 0, 0, 0);
                        if(weapon == null)
                            flee();
                    }
                }
                break;
            }
            break;

        // Command 27: a rider is forced off into state 1011, and a unit on foot shows persistent
        // string 122 and enters 1010.
        case 27:
            if(vehicle != null)
            {
                useVehicle(2, false);
                setState(1011);
            } else
            {
                setBubbleText(122, 10);
                setState(1010);
            }
            break;

        // Command 29: types 3, 9 and 20 reset attributes[5] to 0, and every unit leaves its
        // vehicle.
        case 29:
            switch(type)
            {
            case 3:
            case 9:
            case 20:
                attributes[5] = 0;
                break;
            }
            useVehicle(2, false);
            break;

        // Command 30 drops a capable unit's target, faces the source and enters state 19.
        case 30:
            Unit unit6 = (Unit)entity;
            if(!isIncapacitated())
            {
                setTarget(null);
                faceEntity(unit6);
                setState(19);
            }
            break;

        case 31:
            die((Unit)entity, false);
            break;

        // Command 32 passes the new ground type in l; leaving type-17 ground plays a splash.
        case 32:
            if(groundType == 17 && l != 17)
                World.playSplash();
            break;

        // Command 37: the unit turns away from the source and remembers it as attacker. When
        // mounted it is handled as hit kind 3. On foot it enters 1047, except civilians with
        // attributes[5] of 1 or 3, which die at once.
        case 37:
            Unit unit3 = (Unit)entity;
            if(!isIncapacitated())
            {
                setTarget(null);
                turnAwayFrom(unit3);
                attacker = unit3;
                if(vehicle != null)
                {
                    onHit(unit3, 3);
                    break;
                }
                switch(type)
                {
                default:
                    setState(1047);
                    break;

                case 18:
                    switch(attributes[5])
                    {
                    default:
                        setState(1047);
                        break;

                    case 1:
                    case 3:
                        die(unit3, false);
                        break;
                    }
                    break;
                }
            }
            break;

        // Command 1000 takes the sender as target and raises the alert. With a gun, World.engine
        // enters 1005 when canAutoFire allows and manual aim 1018 otherwise; others shoot on foot
        // or send their vehicle after it. The rope is thrown at once at a target with flag
        // 0x200000.
        case 1000:
            Unit unit4 = (Unit)entity;
            setTarget(unit4);
            alerted = true;
            alertTimer = GameConfig.alertDuration;
            if(weapon != null)
                switch(weapon.type)
                {
                default:
                    break;

                case 100:
                    if(World.engine == this)
                    {
                        if(canAutoFire())
                            setState(1005);
                        else
                            setState(1018);
                    } else
                    if(vehicle == null)
                        setState(1005);
                    else
                        onCommand(unit4, 25, 0, 0, 0);
                    break;

                case 102:
                    if(vehicle == null && target.hasFlags(0x200000))
                        throwLasso();
                    break;
                }
            break;

        // Command 1002 stands the unit down: alert off, struggle target cleared, then state 0 on
        // foot or 1000 when mounted.
        case 1002:
            alerted = false;
            Unit.setStruggleTarget(null, false);
            setTarget(null);
            if(vehicle == null)
            {
                setState(0);
                break;
            }
            setState(1000);
            break;

        case 1003:
            setState(1006);
            break;

        // Command 1005 sets the sender's owner as enemy and target. Each EnemyUnit partner of
        // World.gangMembers gets useVehicle(0) and a chase order.
        case 1005:
            enemy = target = ((Unit)entity).getOwner();
            for(int i1 = 0; i1 < World.gangMembers.size(); i1++)
            {
                EnemyUnit enemyunit2 = (EnemyUnit)((Unit)World.gangMembers.elementAt(i1)).partner;
                if(enemyunit2 != null)
                {
                    enemyunit2.useVehicle(0, false);
                    enemyunit2.onCommand(target, 25, 0, 0, 0);
                }
            }

            break;

        case 1006:
            if(this instanceof GameScene)
                World.showMessage(2, 1, 3, weaponSlot + 112);
            break;

        // Command 1007 removes the unit from its mission and from the world.
        case 1007:
            setBubbleText(-1, -1);
            health = 0;
            removeFromMission();
            setState(-2);
            break;

        case 1008:
            useVehicle(l, false);
            break;

        case 1011:
            if(state != 1046)
                setState(1046);
            break;
        }
        // Type 20 takes command-21 hits from anyone; other types take them only from a Unit on
        // another team.
        if(type == 20)
        {
            switch(i)
            {
            case 21:
                takeHit((Unit)entity);
                break;
            }
        } else
        if((entity instanceof Unit) && team != ((Unit)entity).team)
            switch(i)
            {
            case 7:
                if(health > 0)
                {
                    Mission mission1 = (Mission)entity;
                    if(mission1.attributes[24] == id && ((EnemyUnit)this).attributes[5] == 2 && (mission1.attributes[1] == 7 || mission1.attributes[1] == 4))
                        mission1.sendCommand(1007);
                }
                break;

            case 21:
                takeHit((Unit)entity);
                break;
            }
        // A GameScene gets its own handling before the mission report.
        if(this instanceof GameScene)
            ((GameScene)this).handleCommand(entity, i);
        handleCommand(i, entity);
    }

    /**
     * On draw pass 2, refreshes the gun firing frames in state 1004. Other passes set the palette
     * for draw type 12.
     */
    @Override
    final void prepare(Animation2 zone)
    {
        short word0 = 0;
        if(getDrawPass() == 2)
        {
            if(state == 1004 && hasWeaponType(100))
                updateFireAnimation(firedThisFrame);
        } else
        {
            switch(getDrawType())
            {
            case 12:
                // The alt palette is 0 for civilians with attributes[5] == 3 and for type 3 units
                // with attributes[14] == 7, and -1 otherwise. The palette is attributes[4], except
                // that non-civilians with attributes[5] == 3 use 0.
                int i = type == 18 && attributes[5] == 3 ? 0 : -1;
                zone.altPalette = type == 3 && attributes[14] == 7 ? 0 : i;
                switch(type)
                {
                case 18:
                    word0 = attributes[4];
                    break;

                default:
                    if(attributes[5] != 3)
                        word0 = attributes[4];
                    break;
                }
                zone.setPalette(word0);
                break;
            }
        }
    }

    /**
     * State 1050 keeps the unit hidden. Hiding it, or flag 8, also removes its indicator.
     */
    @Override
    final void setVisible(boolean flag)
    {
        if(state == 1050)
            flag = false;
        super.setVisible(flag);
        if(!flag || hasFlags(8))
            showIndicator(false);
    }

    /**
     * true replaces any existing indicator with a new one from World.createIndicator; false
     * removes it.
     */
    final void showIndicator(boolean flag)
    {
        if(flag)
        {
            if(indicator != null)
            {
                indicator.destroy(true);
                indicator = null;
            }
            if(indicator == null)
                indicator = World.createIndicator(this);
            else
                indicator.clearFlags(8);
        } else
        {
            removeIndicator();
        }
    }

    /**
     * With combat off, a moving vehicle is stopped so the rider can get off. In combat a moving
     * vehicle keeps the rider unless flag forces the exit.
     */
    final void exitVehicle(boolean flag)
    {
        if(vehicle != null)
        {
            if(!World.isCombatEnabled() && vehicle.distance > 0)
                vehicle.distance = 0;
            if(vehicle.distance > 0 && !flag)
                return;
            boolean flag1;
            int i = vehicle.angle;
            vehicle.angle -= 90;
            // Tries the left side and then the right side, 32 pixels out, as canMount does.
            do
            {
                if(vehicle.angle > i + 90)
                {
                    flag1 = false;
                    break;
                }
                Unit.tmpX = vehicle.getOffsetX(8192);
                Unit.tmpY = vehicle.getOffsetY(8192);
                if(!isAreaBlocked(Unit.tmpX, Unit.tmpY))
                {
                    vehicle.angle = i;
                    flag1 = true;
                    break;
                }
                vehicle.angle += 180;
            } while(true);
            vehicle.angle = i;
            // A dead rider other than type 3 gets off even with both sides blocked, and is placed
            // at the last probed point. A live rider goes to state 0.
            if(flag1 || health <= 0 && type != 3)
            {
                vehicle.onCommand(this, 1001, posX, posY, 0);
                zOrder = vehicle.zOrder;
                floor = vehicle.floor;
                setVehicle(null);
                setPosition(Unit.tmpX, Unit.tmpY);
                if(health > 0)
                    setState(0);
            }
        }
        // The camera returns to World.engine whether or not the rider got off.
        if(this == World.engine)
            World.setCameraTarget(this, false, 0);
    }

    /**
     * Incapacitated units take no damage, and health 9999 is never reduced. Damage clamps at 0, so
     * 30 health minus 45 gives 0. The source's owner is then passed with command 15 and hit kind
     * 2.
     */
    final void applyDamage(Unit unit, int i)
    {
        if(isIncapacitated())
        {
            return;
        } else
        {
            if(health != 9999)
                health = (short)Math.max(0, health - i);
            if(type == 2 && health > 0)
                World.playSound(28);
            Unit unit1 = unit.getOwner();
            if(unit1 != null)
                onCommand(unit1, 15, 0, 0, 2);
            return;
        }
    }

    /**
     * team is written after the superclass state in 2 packed units, and readState reads it back in
     * the same order, so the two must change together.
     */
    @Override
    public final void writeState(Stream stream)
    {
        super.writeState(stream);
        stream.writePacked(team, 2);
    }

    @Override
    public final void readState(Stream stream)
    {
        super.readState(stream);
        team = (short)stream.readPacked(2);
    }

    /**
     * Only a GameScene with an ammo array for slot i gains ammo. Reserve plus clip is capped at
     * 200, and whether the held weapon is a gun decides how an overflow is resolved.
     */
    final void addAmmo(int i, int j)
    {
        if(ammo == null || ammo[i] == null || !(this instanceof GameScene))
            return;
        if(i != 5 && i != 2)
            if(ammo[i][0] + ammo[i][1] + j > 200)
            {
                // On overflow a gun gets a full clip from clipSizes and the rest of the 200 as
                // reserve. For example, slot 3 with reserve 190, clip 3 and 20 more ends at clip 3
                // and reserve 197. Otherwise the clip takes 200 minus the reserve.
                if(weapon.type == 100)
                {
                    ammo[i][1] = clipSizes[i];
                    ammo[i][0] = (short)(200 - ammo[i][1]);
                } else
                {
                    ammo[i][1] = (short)(200 - ammo[i][0]);
                }
            } else
            {
                ammo[i][0] += j;
            }
        else
        if(ammo[2][0] + ammo[lastGunSlot][1] + j > 200)
        {
            // Slots 2 and 5 share reserve ammo[2][0], which is checked together with the clip of
            // lastGunSlot.
            ammo[lastGunSlot][1] = clipSizes[lastGunSlot];
            ammo[2][0] = (short)(200 - ammo[lastGunSlot][1]);
        } else
        {
            ammo[2][0] += j;
        }
    }

    /**
     * State 1057 is entered only once, so repeated calls just move the destination.
     */
    public final void approachVehicle(int i, int j)
    {
        targetX = i;
        targetY = j;
        setDestPoint(targetX, targetY);
        if(state != 1057)
            setState(1057);
    }

    /**
     * i = -1 clears the text and the shared tutorial arrow. The same string object as the current
     * one is ignored; otherwise the unit joins the persistent list (j == 10) or the transient one.
     */
    final void setBubbleText(int i, int j)
    {
        if(i == -1)
        {
            bubbleText = null;
            tutorialArrow = null;
            return;
        }
        if(World.getString(i) == bubbleText)
            return;
        if(j == 10)
            persistentTalkers.addElement(this);
        else
            talkers.addElement(this);
        bubbleText = World.getString(i);
        World.fonts[0].setPalette(3);
    }

    /**
     * Starts a path at entity. Behaviour 11 is stored in attributes[5], and for civilians also in
     * attributes[12], which getBehavior reads. World's path is built only when empty, and a
     * mounted unit halts its vehicle instead of taking the first node.
     */
    final void followPath(Entity entity)
    {
        if(entity instanceof Unit)
        {
            pathNode = (Unit)entity;
            switch(type)
            {
            case 18:
                attributes[12] = 11;
                break;
            }
            attributes[5] = 11;
            pathStep = 0;
            if(World.pathLength == 0)
                World.buildPath(entity, 0, 0, 0);
            if(vehicle != null)
                vehicle.haltPath();
            else
                goToNextNode();
        }
    }

    /**
     * Refused when the vehicle has flag 8, or in combat when canMount fails. The first GameScene
     * mount stores GameScene.mountedHorse and shows the mount tutorial once.
     */
    final void mount(Unit unit)
    {
        if(!canMount(unit) && World.isCombatEnabled() || unit.hasFlags(8))
            return;
        if(World.firstMountPending && (this instanceof GameScene))
        {
            if(unit != null)
            {
                GameScene.mountedHorse = unit;
                World.showMountTutorial();
            }
            World.firstMountPending = false;
        }
        // The order is: hide the rider, copy the angle, tell the vehicle, let a kind-19 mission on
        // the vehicle complete, and enter state 1000. Types 9 and 20 then target their assigned
        // entity, and slot 2 is chosen if owned.
        setVehicle(unit);
        angle = vehicle.angle;
        vehicle.onCommand(this, 1000, posX, posY, 0);
        if(this instanceof GameScene && vehicle.mission != null && vehicle.mission.attributes[1] == 19)
            vehicle.mission.sendCommand(1007);
        setState(1000);
        updateAnimation();
        sendCommand(1002);
        Entity entity = null;
        switch(type)
        {
        case 9:
            entity = World.getEntryByIndex(attributes[15]);
            break;

        case 20:
            entity = World.getEntryByIndex(attributes[14]);
            break;
        }
        if(entity instanceof Unit)
            onCommand(entity, 1000, 0, 0, 0);
        if(hasWeapon(2))
            selectWeapon(2);
        if(this == World.engine)
            World.setCameraTarget(vehicle, false, 0);
    }

    /**
     * Reloads only when the index changes.
     */
    final void setAnimTable(int i)
    {
        if(animTableIndex != i)
        {
            animTableIndex = i;
            loadAnimTable();
        }
    }

    /**
     * Returns -1 without ammo for the slot. Slot 5 counts the shared slot-2 reserve plus its own
     * clip, for example 30 + 4 = 34; other slots count their reserve plus clip.
     */
    final int getAmmoCount(int i)
    {
        return ammo != null && ammo[i] != null ? i != 5 ? ammo[i][0] + ammo[i][1] : ammo[2][0] + ammo[5][1] : -1;
    }

    /**
     * Ignored while a GameScene's weapon is locked or the slot is already selected. The old weapon
     * gets state -2 and command 1002 is sent.
     */
    final void selectWeapon(int i)
    {
        if((this instanceof GameScene) && GameScene.weaponLocked)
            return;
        if(i == weaponSlot)
            return;
        if((this instanceof GameScene) && World.hudWeaponAnim != null)
            World.hudWeaponAnim.setAnim(93, -1);
        if(19 == World.tutorialStep && i != weaponSlot)
            World.playSound(34);
        if(weapon != null)
        {
            weapon.setState(-2);
            sendCommand(1002);
        }
        // A GameScene with a leashed unit is kept on slot 1.
        weaponSlot = this instanceof GameScene ? leashed == null ? i : 1 : i;
        switch(weaponSlot)
        {
        case 0:
            weapon = World.createMeleeWeapon(this, weaponSlot);
            break;

        case 2:
        case 5:
        case 6:
            weapon = World.createGun(this, weaponSlot);
            break;

        case 1:
            weapon = World.createRopeWeapon();
            break;

        case 3:
        case 4:
            weapon = World.createGun(this, weaponSlot);
            break;

        case 7:
            weapon = World.createPrimaryThrowable();
            break;

        case 8:
            weapon = World.createSecondaryThrowable();
            break;
        }
        target = null;
        if(weapon != null)
        {
            // The ammo array is created with the first weapon.
            if(ammo == null)
            {
                int ai[] = {
                    9, 2
                };
                ammo = (short[][])Array.newInstance(Short.TYPE, ai);
            }
            switch(weapon.type)
            {
            case 27:
            case 32:
                sightRange = 12;
                attackRange = 6;
                break;

            case 100:
                // Guns take attackRange from attributes[5].
                attackRange = weapon.attributes[5];
                sightRange = 12;
                // Switching a GameScene from slot 5 to slot 2 re-splits the shared pool: k is the
                // reserve plus the slot-5 clip, and the slot-2 clip is taken out of it. For
                // example, reserve 20, slot-5 clip 4 and slot-2 clip 6 give k = 24 and reserve 18.
                if((this instanceof GameScene) && weaponSlot == 2 && hasWeapon(5) && lastGunSlot != weaponSlot && ammo[5] != null)
                {
                    int k = ammo[2][0] + ammo[5][1];
                    if(k > ammo[2][1])
                        ammo[2][0] = (short)(k - ammo[2][1]);
                    else
                    {
                        ammo[2][1] = (short)(ammo[2][0] + ammo[5][1]);
                        ammo[2][0] = 0;
                    }
                    if(ammo[2][0] < 0)
                        ammo[2][1] += ammo[2][0];
                }
                // The reverse switch: l is the reserve plus the slot-2 clip, minus the slot-5
                // clip. For example, 18 + 6 with a clip of 4 gives reserve 20.
                if((this instanceof GameScene) && weaponSlot == 5 && hasWeapon(2) && lastGunSlot != weaponSlot && ammo[2] != null)
                {
                    int l = ammo[2][0] + ammo[2][1];
                    if(l > ammo[5][1])
                        ammo[2][0] = (short)(l - ammo[5][1]);
                    else
                    {
                        ammo[5][1] = (short)(ammo[2][0] + ammo[2][1]);
                        ammo[2][0] = 0;
                    }
                    if(ammo[2][0] < 0)
                        ammo[5][1] += ammo[2][0];
                }
                if((this instanceof GameScene) && (weaponSlot == 5 || weaponSlot == 2))
                    lastGunSlot = weaponSlot;
                break;

            case 102:
                sightRange = 12;
                attackRange = weapon.attributes[2];
                break;

            // Melee sets attackRange from attributes[3] and leaves sightRange unchanged.
            case 104:
                attackRange = weapon.attributes[3];
                break;
            }
        }
        // Animation modes depend on weaponSlot, so the table is reloaded after the switch. Command
        // 1006 shows the weapon message for a GameScene.
        loadAnimTable();
        sendCommand(1006);
    }

    /**
     * A GameScene always owns slot 0. Otherwise slot i is owned when bit(i) is set in the type's
     * weapon attribute; for example, attributes[5] = 36 (bits 2 and 5) owns slots 2 and 5. Types
     * without such an attribute own nothing.
     */
    final boolean hasWeapon(int i)
    {
        boolean flag = true;
        if(!(this instanceof GameScene) || i != 0)
        {
            int j = getWeaponParamIndex();
            if(j == -1)
                flag = false;
            else
                flag = Entity.hasBits(attributes[j], bit(i));
        }
        return flag;
    }

    /**
     * Marks slot i as owned and selects it. A newly owned weapon also gets its full refill and a
     * reload.
     */
    final void giveWeapon(int i)
    {
        boolean flag = !hasWeapon(i);
        int j = getWeaponParamIndex();
        if(j != -1 && i >= 0)
        {
            attributes[j] |= bit(i);
            // For type 2, guns 2..5 keep four bytes in World.weaponUpgrades at (i - 2) * 4: the
            // level, then three stats. The first time, level 1 and the stats from
            // World.getWeaponInfo(i) are stored and the unlock is shown.
            if(type == 2 && i >= 2 && i < 6)
                if(World.weaponUpgrades[(i - 2) * 4] <= 0)
                {
                    World.weaponUpgrades[(i - 2) * 4] = 1;
                    Entity entity = World.getWeaponInfo(i);
                    if(entity != null)
                    {
                        World.weaponUpgrades[(i - 2) * 4 + 1] = (byte)entity.attributes[2];
                        World.weaponUpgrades[(i - 2) * 4 + 2] = (byte)entity.attributes[5];
                        World.weaponUpgrades[(i - 2) * 4 + 3] = (byte)entity.attributes[9];
                        World.showWeaponUnlock(0, i);
                    }
                } else
                if(World.weaponUpgrades[(i - 2) * 4] < 3 && World.tutorialStep == 20)
                {
                    // In tutorial step 20, a repeated gift raises the level up to 3 and adds the
                    // upgradeTable entries L - 1, L + 1 and L + 3 for the new level L, for example
                    // entries 1, 3 and 5 at level 2.
                    World.weaponUpgrades[(i - 2) * 4]++;
                    World.weaponUpgrades[(i - 2) * 4 + 1] += World.upgradeTable[i - 2][(World.weaponUpgrades[(i - 2) * 4] + 1) - 2];
                    World.weaponUpgrades[(i - 2) * 4 + 2] += World.upgradeTable[i - 2][(World.weaponUpgrades[(i - 2) * 4] + 3) - 2];
                    World.weaponUpgrades[(i - 2) * 4 + 3] += World.upgradeTable[i - 2][(World.weaponUpgrades[(i - 2) * 4] + 5) - 2];
                }
        }
        selectWeapon(i);
        // flag was taken before the bit was set; selectWeapon has already made ammo and weapon.
        if(flag)
        {
            ammo[i][0] = (short)getAmmoRefill(weapon);
            reload();
        }
    }

    final boolean hasWeaponType(int i)
    {
        return weapon != null && weapon.type == i;
    }

    final void performVehicleAction(int i)
    {
        useVehicle(i, false);
    }

    @Override
    final void followPathById(int i)
    {
        followPath(World.getEntryByIndex(i));
    }

    /**
     * Maps animations 56..63 to 448..454, with 57 and 61 both giving 453 and 62 and 63 both giving
     * 454; any other animation gives -1.
     */
    public final int getSpecialAnim(int i)
    {
        int i1 = 448;
        if(this instanceof GameScene)
        {
            switch(i)
            {
            case 56:
                return i1;

            case 57:
                return 453;

            case 58:
                return 450;

            case 59:
                return 451;

            case 60:
                return 452;

            case 61:
                return 453;

            case 62:
                return 454;

            case 63:
                return 454;
            }
        } else
        {
            switch(i)
            {
            case 56:
                return i1;

            case 57:
                return 453;

            case 58:
                return 450;

            case 59:
                return 451;

            case 60:
                return 452;

            case 61:
                return 453;

            case 62:
                return 454;

            case 63:
                return 454;
            }
        }
        return -1;
    }

    /**
     * After each move the leashed unit is pulled along.
     */
    @Override
    final void moveBy(int i)
    {
        super.moveBy(i);
        if(leashed != null)
            pullLeashed();
    }

    /**
     * Starts a throw (state 1032) only when not already throwing and holding an idle throwable
     * with reserve above 0. The unit first faces unit if one is given.
     */
    public final void startThrow(Unit unit)
    {
        boolean flag = false;
        if(state != 1032 && hasThrowWeapon() && weapon.state == 0)
        {
            boolean flag2 = false;
            if(weapon != null)
                switch(weapon.type)
                {
                case 100:
                    flag2 = ammo[weaponSlot][1] <= 0;
                    break;

                case 27:
                case 32:
                    flag2 = ammo[weaponSlot][0] <= 0;
                    break;
                }
            else
                flag2 = true;
            flag = !flag2;
        }
        if(flag)
        {
            if(unit != null)
                faceEntity(unit);
            setState(1032);
        }
    }

    final boolean hasLasso()
    {
        return hasWeaponType(102);
    }

    /**
     * True for an alerted unit on foot on type-17 ground, once aimDelay has run out, in one of the
     * listed ready states; state 1001 then goes straight to 1002.
     */
    final boolean canFireInWater()
    {
        return vehicle == null && alerted && groundType == 17 && aimDelay <= 0 && (state == 1005 || state == 1 || state == 1001 || state == 1002 || state == 1018 || state == 0 || state == 1006);
    }

    /**
     * For a GameScene, a gun resets its marker's attributes[11] to 0, and the rope is thrown at a
     * target with flag 0x200000. Other units without a gun go to state 1055, and those with a gun
     * go to 1001.
     */
    final void attack()
    {
        faceEntity(target);
        if(this instanceof GameScene)
        {
            switch(weapon.type)
            {
            default:
                break;

            case 100:
                targetMarker.attributes[11] = 0;
                break;

            case 102:
                if(target.hasFlags(0x200000))
                    throwLasso();
                break;
            }
        } else
        if(!hasWeaponType(100))
        {
            if(target != null && (this instanceof EnemyUnit))
                setState(1055);
        } else
        {
            setState(1001);
        }
    }

    /**
     * True without a marker or for non-guns. With a marker, only World.engine's gun fires
     * automatically, and only when the marker's attributes[11] is 3.
     */
    final boolean canAutoFire()
    {
        boolean flag = true;
        if(targetMarker != null)
            switch(weapon.type)
            {
            case 100:
                if(World.engine == this && targetMarker != null && targetMarker.attributes[11] == 3)
                    break;
                flag = false;
                break;
            }
        return flag;
    }

    @Override
    final boolean hasNextPathNode()
    {
        return pathNode != null && pathStep < World.pathLength;
    }

    /**
     * Returns the current node and moves on to its partner, counting the step.
     */
    @Override
    final Unit nextPathNode()
    {
        Unit unit = pathNode;
        if(pathNode != null)
        {
            pathStep++;
            pathNode = pathNode.partner;
        }
        return unit;
    }

    /**
     * When mounted, the unit is incapacitated exactly while isVehicleBusy. On foot, states 18,
     * 1009, 1014, 1033, 1035, 1036, 1045, 1047 and 1050 always count, states 2, 1008, 1043 and
     * 1044 count only for a GameScene, and otherwise the superclass decides.
     */
    @Override
    final boolean isIncapacitated()
    {
        boolean flag = true;
        boolean flag1 = super.isIncapacitated();
        if(vehicle != null)
        {
            if(!isVehicleBusy())
                flag = false;
        } else
        {
            switch(state)
            {
            case 2:
            case 1008:
            case 1043:
            case 1044:
                if(this instanceof GameScene)
                    return flag;
                break;

            case 18:
            case 1009:
            case 1014:
            case 1033:
            case 1035:
            case 1036:
            case 1045:
            case 1047:
            case 1050:
                return flag;
            }
            flag = flag1;
        }
        return flag;
    }

    /**
     * Civilians keep their behaviour in attributes[12], other types in attributes[5].
     */
    final int getBehavior()
    {
        int i;
        switch(type)
        {
        default:
            i = attributes[5];
            break;

        case 18:
            i = attributes[12];
            break;
        }
        return i;
    }

    /**
     * Tries up to nine slots starting from 2, advancing through World.wrap(j, 0, 9), and selects
     * the first owned one. j still names that slot afterwards, so a non-GameScene unit with an
     * empty reserve there is refilled before reloading.
     */
    final void selectFirstWeapon()
    {
        int j = 2;
        for(int i = 0; i++ < 9;)
        {
            if(hasWeapon(j))
            {
                selectWeapon(j);
                break;
            }
            j++;
            j = World.wrap(j, 0, 9);
        }

        if(weapon != null && !(this instanceof GameScene))
        {
            if(ammo != null && ammo[j][0] <= 0)
                ammo[j][0] = (short)getAmmoRefill(weapon);
            reload();
        }
    }

    /**
     * The indicator follows the unit, 5 units higher, on the same slot.
     */
    @Override
    final void updatePosition()
    {
        super.updatePosition();
        if(indicator != null)
        {
            indicator.setPosition(posX, posY - 5);
            indicator.slot = slot;
        }
    }

    @Override
    public final void remove()
    {
        super.remove();
        removeIndicator();
    }

    @Override
    public final void update()
    {
        super.update();
        if(reloadDelay > 0)
            reloadDelay--;
        // While no enemy is set, it is looked up from attributes[15] (type 9) or attributes[14]
        // (type 20).
        if(enemy == null)
        {
            int i = 0;
            switch(type)
            {
            case 9:
                i = 15;
                break;

            case 20:
                i = 14;
                break;
            }
            if(i > 0)
                enemy = (Unit)World.getEntryByIndex(attributes[i]);
        }
        // Reset before any state can fire, so it marks only this frame's release.
        firedThisFrame = false;
        if(state == 1057 && (this instanceof GameScene) && !isIncapacitated())
            updateExitVehicle();
        // Targeting runs only with combat on, outside game mode 8, and only for units that are not
        // incapacitated.
        if(World.isCombatEnabled() && World.gameMode != 8)
        {
            if(!isIncapacitated())
            {
                // Civilians with attributes[12] == 5 hunt World.engine.
                if(type == 18 && enemy == null && attributes[12] == 5)
                    enemy = World.engine;
                // Targeting runs for throwables outside state 13, for guns and melee always, and
                // for the rope only while it is idle.
                boolean flag1 = false;
                if(weapon != null)
                    switch(weapon.type)
                    {
                    default:
                        break;

                    case 27:
                    case 32:
                        flag1 = state != 13;
                        break;

                    case 100:
                    case 104:
                        flag1 = true;
                        break;

                    case 102:
                        flag1 = weapon.state == 0;
                        break;
                    }
                if(flag1)
                {
                    // flag3 means visible (no flag 8) and in an active area; without it the unit
                    // only closes on its enemy.
                    boolean flag3 = !hasFlags(8) && World.isActiveArea(area);
                    if(target == null)
                    {
                        if(flag3)
                            scanForTargets();
                        else
                        if(enemy != null)
                            if(vehicle != null)
                                vehicle.moveToEntity(enemy);
                            else
                                moveToEntity(enemy);
                    } else
                    {
                        // The target is kept only while it is alive, not in states 7, 17 or -2,
                        // within sightRange, reachable and within weapon range. When the target is
                        // lost, a GameScene stands down with 1002 and other units drop it.
                        boolean flag4 = false;
                        if(flag3 && target.health > 0 && target.state != 7 && target.state != 17 && target.state != -2 && isInRange(target, sightRange) && isReachable(target, 1) && isInWeaponRange(target))
                            flag4 = true;
                        if(!flag4)
                        {
                            if(this instanceof GameScene)
                                onCommand(target, 1002, 0, 0, 0);
                            else
                                clearTarget();
                        } else
                        {
                            // A kept target renews the alert and keeps a marker while
                            // isValidTarget agrees.
                            alertTimer = GameConfig.alertDuration;
                            if(flag4 && isValidTarget(target))
                                lockTarget();
                            else
                                clearTarget();
                        }
                        // A GameScene rescans every frame so a better target can take over, and
                        // the marker moves with it.
                        if(this instanceof GameScene)
                        {
                            Unit unit = target;
                            scanForTargets();
                            if(unit != target)
                                if(targetMarker == null)
                                    lockTarget();
                                else
                                    targetMarker.attachTo(target, getMarkerType());
                        }
                    }
                }
                // Reports command 2 to the mission every frame, then handles exits.
                handleCommand(2, null);
                updateExitVehicle();
            }
        } else
        if(!(this instanceof GameScene) && state != 7 && state != 17)
        {
            // With combat off, armed non-GameScene units that are heading into the current area or
            // hold a target stand down and leave for World.findEscapePoint. This branch returns,
            // skipping the state machine and the end-of-frame counters.
            if(weapon != null && (vehicle != null ? World.isInArea(vehicle.targetX, vehicle.targetY, World.currentArea) || target != null : World.isInArea(targetX, targetY, World.currentArea) || target != null))
            {
                sendCommand(1002);
                int ai[] = World.findEscapePoint(this);
                if(ai != null)
                {
                    enemy = null;
                    moveTowardPoint(ai[0], ai[1]);
                    if(vehicle != null)
                    {
                        vehicle.enemy = null;
                        vehicle.moveTowardPoint(ai[0], ai[1]);
                    }
                    return;
                }
            }
            return;
        }
        // Units flagged 4 without a mission are despawned once they are off screen.
        if(hasFlags(4) && !isOnScreen() && !hasFlags(8) && mission == null)
            World.despawn(this, 8, true);
        if(indicator != null)
        {
            indicator.angle = angle;
            indicator.updateAnimation();
        }
stateSwitch:
        switch(state)
        {
        default:
            break;

        // State 0: an alerted unit goes to 1005, and a passive non-GameScene unit rests in 13.
        case 0:
            if(alerted)
            {
                setState(1005);
                break;
            }
            if(!(this instanceof GameScene) && isPassive())
                setState(13);
            break;

        case 2:
        {
            // State 2 walks. The step defaults to property 3 in fixed point, and arrival ends in
            // 13.
            if(distance == 0)
                distance = getProperty(3) << 8;
            if(hasArrived())
            {
                setState(13);
            } else
            if(enemy != null && !usesMelee())
            {
                // Ranged pursuers give up beyond range 20 and, between fastThinkInterval ticks,
                // only face the enemy.
                if(!isInRange(enemy, 20))
                {
                    setState(13);
                    break;
                }
                if(GLLib.tickCount % GameConfig.fastThinkInterval != 0)
                {
                    faceEntity(enemy);
                    break;
                }
            }
            // Melee pursuers re-path every 50 ticks.
            if(enemy != null && usesMelee() && GLLib.tickCount % 50 == 0)
                moveToEntity(enemy);
            // The path is refreshed every fastThinkInterval ticks for path followers and every
            // slowThinkInterval ticks for others.
            int l = isPathFollowing() ? GameConfig.fastThinkInterval : GameConfig.slowThinkInterval;
            if(GLLib.tickCount % l == 0)
            {
                updatePath(targetX, targetY);
                switch(type)
                {
                case 3:
                    if(enemy != null && (enemy.state == 1 || enemy.state == 2))
                        moveToEntity(enemy);
                    checkMissionProgress();
                    break;

                // Type 9 with behaviour 7 stops within 1 of its enemy, and behaviour 12 within
                // attackRange of the target. Others follow a moving enemy, judged by the enemy's
                // vehicle state when it rides.
                case 9:
                    switch(attributes[5])
                    {
                    case 7:
                        if(isInRange(enemy, 1))
                            setState(0);
                        break;

                    case 12:
                        if(target == null)
                            setState(0);
                        else
                        if(isInRange(target, attackRange))
                            setState(13);
                        break;

                    default:
                        if(enemy != null)
                        {
                            Unit unit2 = enemy;
                            boolean flag6;
                            if(unit2 instanceof EnemyUnit && ((EnemyUnit)unit2).vehicle != null)
                            {
                                int k1 = ((EnemyUnit)unit2).vehicle.state;
                                flag6 = k1 == 1001 || k1 == 1002 || k1 == 1003;
                            } else
                            {
                                flag6 = unit2.state == 1 || unit2.state == 2 || unit2.state == 16;
                            }
                            if(flag6)
                                moveToEntity(enemy);
                        }
                        checkMissionProgress();
                        break;
                    }
                    break;

                case 20:
                    if(enemy != null && (enemy.state == 1 || enemy.state == 2))
                        moveToEntity(enemy);
                    break;
                }
            }
            break;
        }

        case 3:
            // State 3: with a marker and an engaged target, the unit goes to 1005 and returns
            // early, which skips this frame's end-of-frame counters.
            if(targetMarker != null && attackIfInRange())
            {
                setState(1005);
                return;
            }
            if(target != null)
                moveToEntity(target);
            if(enemy != null)
                moveToEntity(enemy);
            break;

        case 4:
            // State 4 rests for a random 2000..6000 of stateTime, redrawn each frame; any enemy
            // ends the rest at once.
            if(Unit.stateTime >= GLLib.randomInRange(2000, 6000))
            {
                if(target != null)
                    faceEntity(target);
                setState(0);
            }
            if(enemy != null)
                setState(0);
            break;

        case 6:
            // After state 6, type 9 flees below a third of max health unless attributes[11] is 0
            // or it uses melee. Civilians flee when unarmed and otherwise go to 1005.
            if(!isDone())
                break;
            setState(0);
            switch(type)
            {
            default:
                break;

            case 9:
                if(health < maxHealth / 3 && attributes[11] != 0 && !usesMelee())
                    flee();
                break;

            case 18:
                if(weapon == null)
                    flee();
                else
                    setState(1005);
                break;
            }
            break;

        case 13:
            // State 13 rests a non-GameScene unit, with i1 as the rest length. It is 2000 with a
            // throwable, from waitTimes for type 9, 0xffff for the boss in a kind-3 step (0 in
            // other steps), and randomIdleTime() otherwise.
            if(!(this instanceof GameScene))
            {
                int j = Unit.stateTime;
                int i1;
                if(hasThrowWeapon())
                    i1 = 2000;
                else
                    switch(type)
                    {
                    default:
                        i1 = randomIdleTime();
                        break;

                    case 9:
                        i1 = (waitTimes[attributes[11]] * 1000) / GameConfig.framesPerSecond;
                        break;

                    case 34:
                        i1 = scriptStep != null && scriptStep.attributes[0] == 3 ? 0xffff : 0;
                        break;
                    }
                // While stateTime is at most i1: passive units wander now and then unless status 4
                // is set, type 9 acts every 8 ticks by style, civilians use idleCivilian, the boss
                // runs its script, and other types go to state 0.
                if(j <= i1)
                {
                    if(isPassive())
                    {
                        if(!hasStatus(4) && GLLib.tickCount % GameConfig.framesPerSecond == 8)
                            wander();
                        break;
                    }
                    switch(type)
                    {
                    default:
                        setState(0);
                        break;

                    case 9:
                        // Type 9 styles 2, 6 and 7 call wanderOrChase off type-17 ground and
                        // jumpIntoWater on it; other styles choose between the two at random.
                        if(GLLib.tickCount % 8 == 0)
                            switch(attributes[11])
                            {
                            case 2:
                            case 6:
                            case 7:
                                if(groundType != 17)
                                    wanderOrChase();
                                else
                                    jumpIntoWater();
                                break;

                            default:
                                if(GLLib.randomInRange(0, 100) < 50)
                                    wanderOrChase();
                                else
                                    jumpIntoWater();
                                break;
                            }
                        break;

                    case 18:
                        idleCivilian();
                        break;

                    case 34:
                        runScriptStep();
                        break;
                    }
                    break;
                }
                // Past i1, path behaviours 11 and 13 resume. They take the next node when there is
                // no point yet (0, 0) or the point was reached, and head to the same point
                // otherwise; the labelled break skips the reset to 0.
                switch(getBehavior())
                {
                case 11:
                case 13:
                    if(targetX == 0 && targetY == 0 || hasArrived())
                    {
                        resumePath();
                        break stateSwitch;
                    }
                    setDest(targetX, targetY, 0);
                    break stateSwitch;
                }
            }
            // A GameScene, or a unit without a path behaviour whose rest is over, returns to 0.
            setState(0);
            break;

        case 18:
            if(target != null)
                faceEntity(target);
            updateFall();
            break;

        case 1000:
            // Mounted riders other than World.engine attack when marked and engaged; otherwise
            // they steer their vehicle toward the target and the enemy.
            if(this != World.engine)
            {
                if(targetMarker != null)
                {
                    if(attackIfInRange())
                        attack();
                    break;
                }
                if(target != null)
                    vehicle.onCommand(target, 25, 0, 0, 0);
                if(enemy != null)
                    vehicle.onCommand(enemy, 25, 0, 0, 0);
            }
            break;

        case 1001:
        {
            // Non-player units skip the area check when the target is out of reach
            boolean flag5 = true;
            // flag5 stays true for a GameScene and for any unit that canFireInWater; for other
            // units it already includes the active-area test. So only the former can drop to state
            // 0 here, and every other path leads to 1002.
            if(canFireInWater())
                setState(1002);
            else
            if(!(this instanceof GameScene))
                flag5 = target != null && weapon != null && World.isActiveArea(area) && isInRange(target, attackRange);
            if(flag5 && !World.isActiveArea(area))
            {
                setState(0);
                break;
            }
            setState(1002);
            break;
        }

        case 1002:
            switch(type)
            {
            case 2:
            {
                // A GameScene aims. Key 11 shoots and a queued action runs; with no key pressed it
                // faces its target every 5 ticks. After 100 of stateTime, an empty clip with
                // reserve left starts a reload.
                GameScene gamescene = (GameScene)this;
                if(World.isKeyPressed(11))
                {
                    gamescene.shoot();
                    break;
                }
                if(gamescene.hasQueuedAction())
                {
                    gamescene.performQueuedAction();
                    break;
                }
                if(gamescene.vehicle == null && GLLib.findLastKey() == -1 && GLLib.tickCount % 5 == 0)
                {
                    gamescene.faceEntity(gamescene.target);
                    break;
                }
                if(Unit.stateTime > 100 && gamescene.ammo[gamescene.weaponSlot][1] <= 0 && gamescene.ammo[gamescene.weaponSlot][0] > 0)
                    gamescene.startReload();
                break;
            }

            case 9:
                // Type 9 needs a marker. With attributes[20] == 5 it holds fire while World.engine
                // is in state 1004 or 1002, and the first shot goes off immediately.
                if(targetMarker == null)
                {
                    setState(1005);
                    break;
                }
                if(attributes[20] == 5)
                {
                    Unit player = World.engine;
                    if(player.state == 1004 || player.state == 1002)
                        break;
                }
                if(firstShot)
                {
                    shoot();
                    firstShot = false;
                    break;
                }
                // After that, each fire delay allows one shot of a burst of
                // burstSizes[attributes[11]]. For example, with 3, counts 1, 2 and 3 shoot and
                // count 4 resets; then style 7 calls fire() and jumpIntoWater, and other styles
                // rest in 13.
                if(Unit.stateTime >= getFireDelay())
                {
                    boolean flag7;
                    if(++actionCounter > burstSizes[attributes[11]])
                    {
                        actionCounter = 0;
                        flag7 = false;
                    } else
                    {
                        flag7 = true;
                    }
                    if(flag7)
                        shoot();
                    else
                        switch(attributes[11])
                        {
                        case 7:
                            fire();
                            jumpIntoWater();
                            break;

                        default:
                            setState(13);
                            break;
                        }
                }
                break;

            case 20:
                // Type 20 fires its first shot at once, then whenever stateTime has reached
                // getFireDelay().
                if(targetMarker == null)
                {
                    setState(1005);
                    break;
                }
                if(Unit.stateTime < getFireDelay() && !firstShot)
                    break;
                shoot();
                firstShot = false;
                break;

            case 34:
                bossAttack();
                break;
            }
            break;

        case 1004:
            // State 1004 runs fire() each frame until the animation ends, then returns to 1002.
            if(isDone())
            {
                setState(1002);
                break;
            }
            fire();
            break;

        case 1005:
            // An alert that is already at 0, or reaches 0 now, stands the unit down with command
            // 1002. Throwable holders try a throw each frame.
            if(alertTimer <= 0 || --alertTimer == 0)
                onCommand(null, 1002, 0, 0, 0);
            if(!(this instanceof GameScene) && weapon != null)
                switch(weapon.type)
                {
                case 27:
                case 32:
                    startThrow(target);
                    break;
                }
            break;

        case 1006:
        {
            // A reload takes a random 10..15 of stateTime before refilling and going back to 1005.
            int k = GLLib.randomInRange(10, 15);
            if(Unit.stateTime > k)
            {
                reload();
                setState(1005);
            }
            break;
        }

        case 1032:
            throwExplosive();
            break;

        case 1033:
        {
            // A splash plays each time the unit gets closer to its jump target than before, since
            // distance keeps the closest approach.
            int k2 = World.approxDistance(targetX - posX, targetY - posY);
            if(k2 < distance)
            {
                distance = k2;
                World.playSplash();
            }
            break;
        }

        case 1034:
        {
            // State 1034: leaving type-17 ground returns the unit to state 1 (GameScene) or 2
            // (others). Dry, walkable ground 20 pixels ahead ends the state at 0.
            boolean flag8 = this instanceof GameScene;
            if(flag8)
                ((GameScene)this).updateMovement();
            if(groundType != 17)
            {
                if(flag8)
                    setState(1);
                else
                    setState(2);
                break;
            }
            int l2 = (getOffsetX(5120) >> 8) / 20;
            int i3 = (getOffsetY(5120) >> 8) / 20;
            if(World.getTileType(l2, i3) != 17 && isWalkableTile(l2, i3))
                setState(0);
            break;
        }

        case 1035:
            updateFall();
            break;

        case 1043:
        case 1044:
            // Boarding from either side aborts when another EnemyUnit rides the vehicle and
            // canMount finds no side for it.
            if(Unit.nearbyVehicle != null && (Unit.nearbyVehicle.partner instanceof EnemyUnit) && !canMount(Unit.nearbyVehicle))
            {
                setState(0);
                break;
            }
            // On the last frame the rider is pulled off: its vehicle stops, it enters state 18,
            // targets this unit and is armed if needed. A GameScene calls World.onPlayerKill when
            // reportTheft is set. This unit then mounts and, when marked, attacks.
            if(occupant.getFrame() == occupant.frameCount() - 1)
            {
                EnemyUnit enemyunit = (EnemyUnit)Unit.nearbyVehicle.partner;
                if(enemyunit != null)
                {
                    Unit unit3 = enemyunit.vehicle;
                    enemyunit.distanceStep = 0;
                    unit3.distance = 0;
                    enemyunit.performVehicleAction(2);
                    enemyunit.setState(18);
                    enemyunit.target = this;
                    enemyunit.enemy = this;
                    if(enemyunit.weapon == null)
                        enemyunit.giveWeapon(GLLib.randomInRange(2, 5));
                    if((this instanceof GameScene) && reportTheft)
                        World.onPlayerKill();
                }
                if(type == 2)
                    World.playSound(30);
                mount(Unit.nearbyVehicle);
                if(targetMarker != null)
                {
                    if(attackIfInRange())
                        attack();
                    break;
                }
                if(target != null)
                    vehicle.onCommand(target, 25, 0, 0, 0);
                if(enemy != null)
                    vehicle.onCommand(enemy, 25, 0, 0, 0);
            }
            break;

        case 1045:
            // State 1045: on the last frame the unit scans for type-5 units that are visible, not
            // incapacitated, on its floor and in a linked area, other than itself and its partner.
            // The last match sets enemyunit1 to its EnemyUnit rider, or else to World.engine.
            if(occupant.getFrame() == occupant.frameCount() - 1)
            {
                Unit aunit[] = World.units;
                int j3 = World.unitCount;
                EnemyUnit enemyunit1 = null;
                for(int k3 = 0; k3 < j3; k3++)
                {
                    Unit unit4 = aunit[k3];
                    if(unit4 == this || unit4 == partner || unit4.type != 5 || unit4.hasFlags(8) || unit4.isIncapacitated() || floor != unit4.floor || !World.areAreasLinked(area, unit4.area))
                        continue;
                    if(unit4.partner instanceof EnemyUnit)
                        enemyunit1 = (EnemyUnit)unit4.partner;
                    else
                        enemyunit1 = World.engine;
                }

                // A match costs 40 health and restarts 1045, or kills the unit with that unit
                // credited.
                if(enemyunit1 != null)
                {
                    health -= 40;
                    if(health > 0)
                        setState(1045);
                    else
                        die(enemyunit1, false);
                    break;
                }
            }
            // When the animation is done, a unit with a mission returns to 0 and others go to the
            // state in property 4.
            if(isDone())
            {
                if(mission != null)
                    setState(0);
                else
                    setState(getProperty(4));
            }
            break;

        case 1047:
            // State 1047 lasts 2000 of stateTime and drains 20 health every 8 ticks. On death, an
            // attacker of type 1001 is removed and not credited.
            if(Unit.stateTime >= 2000)
            {
                setState(0);
                break;
            }
            if(GLLib.tickCount % 8 == 0)
            {
                health = (short)Math.max(0, health - 20);
                if(health <= 0)
                {
                    if(attacker != null && ((Unit)attacker).type == 1001)
                    {
                        ((Unit)attacker).setState(-2);
                        attacker = null;
                    }
                    die((EnemyUnit)attacker, false);
                }
            }
            break;

        case 1052:
        case 1053:
        case 1054:
        case 1056:
            // Melee states call fire() each frame and move to 1055 when the animation ends.
            if(isDone())
            {
                setState(1055);
                break;
            }
            fire();
            break;

        case 1055:
            // Only non-GameScene units use the shared kickCooldown. They enter 1052 when
            // World.engine is within 1, and otherwise walk to the target.
            if(!(this instanceof GameScene))
                if(target != null && kickCooldown <= 0 && (this instanceof EnemyUnit))
                {
                    faceEntity(target);
                    if(isInRange(World.engine, 1))
                        setState(1052);
                    else
                        moveToEntity(target);
                    kickCooldown = 500;
                } else
                {
                    kickCooldown -= GLLib.frameDelta;
                }
            break;

        case 1057:
        {
            // State 1057 refreshes the path once a second. Within 2 of the spot and able to mount,
            // a GameScene snaps onto the vehicle and boards from its side (1043 or 1044); other
            // units rest in 13.
            if(GLLib.tickCount % GameConfig.framesPerSecond == 0)
                updatePath(targetX, targetY);
            Unit unit1 = Unit.nearbyVehicle;
            if(isWithinRange(targetX, targetY, 2) && canMount(unit1))
            {
                if(canBoardVehicle())
                {
                    angle = Unit.nearbyVehicle.angle;
                    Unit unit5 = Unit.nearbyVehicle;
                    distanceStep = 0;
                    distance = 0;
                    setPosition(unit5.posX, unit5.posY);
                    if(unit5.isOnLeftOf(this))
                        setState(1043);
                    else
                        setState(1044);
                } else
                {
                    setState(13);
                }
                break;
            }
            // The walk target follows the vehicle while it can be boarded.
            if(canBoardVehicle())
            {
                targetX = Unit.nearbyVehicle.posX;
                targetY = Unit.nearbyVehicle.posY;
            }
            break;
        }
        }
        switch(type)
        {
        default:
            break;

        case 2:
        {
            GameScene gamescene1 = (GameScene)this;
            // Type 2 input: game mode 8 pins the unit to state 0 and skips the rest.
            if(World.gameMode == 8)
            {
                if(gamescene1.state != 0)
                    gamescene1.setState(0);
                break;
            }
            if(!gamescene1.isIncapacitated())
            {
                if(!gamescene1.isIncapacitated() && gamescene1.state != 1015 && gamescene1.vehicle == null && World.isKeyPressed(19))
                {
                    // Cycles to the next owned weapon; the rope only when something can be caught
                    int l3 = gamescene1.weaponSlot;
                    // For example, in slot 2 and owning slots 2 and 5, slots 3 and 4 are passed
                    // over and 5 is selected; nine tries reach every slot once, ending back at the
                    // current one.
                    for(int i4 = 0; i4 < 9; i4++)
                    {
                        l3 = World.wrap(l3 + 1, 0, 9);
                        if(l3 == 1)
                        {
                            Unit aunit1[] = World.units;
                            int j4 = World.unitCount;
                            boolean flag9 = false;
                            for(int k4 = 0; k4 < j4; k4++)
                            {
                                Entity entity = aunit1[k4];
                                if(entity.hasFlags(0x200000) && !entity.hasFlags(8))
                                {
                                    flag9 = true;
                                    break;
                                }
                            }

                            if(!flag9)
                                continue;
                        }
                        if(gamescene1.hasWeapon(l3))
                        {
                            gamescene1.selectWeapon(l3);
                            gamescene1.sendCommand(1002);
                            break;
                        }
                    }

                }
                // idleTime counts frames since the last hit; after 48, a unit below max health is
                // sent command 2000 each frame.
                int l4 = ++GameScene.idleTime;
                if(l4 > 48 && gamescene1.health < gamescene1.maxHealth)
                    gamescene1.sendCommand(2000);
            }
            switch(gamescene1.state)
            {
            default:
                break;

            case 0:
                // State 0 runs a queued action first; otherwise key 11 uses the weapon: a throw, a
                // shot, or melee state 1052.
                if(gamescene1.hasQueuedAction())
                {
                    gamescene1.performQueuedAction();
                    break;
                }
                if(gamescene1.weapon != null && World.isKeyPressed(11))
                    switch(gamescene1.weapon.type)
                    {
                    case 27:
                    case 32:
                        gamescene1.startThrow(gamescene1.target);
                        break;

                    case 100:
                        gamescene1.shoot();
                        break;

                    case 104:
                        gamescene1.setState(1052);
                        break;
                    }
                break;

            case 1:
                if(World.controlMode != 3)
                    World.controlMode = 0;
                gamescene1.updateMovement();
                break;

            case 2:
                // State 2 continues only while a nearby vehicle without flag 8 exists; otherwise
                // it returns to 0.
                if(Unit.nearbyVehicle != null && (Unit.nearbyVehicle == null || !Unit.nearbyVehicle.hasFlags(8)))
                    break;
                gamescene1.setState(0);
                break;

            case 6:
                GameScene.idleTime = 0;
                break;

            case 1000:
                if(gamescene1.weapon != null && World.isKeyPressed(11))
                    switch(gamescene1.weapon.type)
                    {
                    case 100:
                        gamescene1.shoot();
                        break;
                    }
                break;

            case 1001:
                if(gamescene1.hasQueuedAction())
                    gamescene1.performQueuedAction();
                break;

            case 1002:
                // Mounted aiming times out after 5000 of stateTime.
                if(gamescene1.vehicle != null && Unit.stateTime > 5000)
                    gamescene1.setState(1000);
                break;

            case 1005:
                // In state 1005, throwables fire while key 11 is held (isKeyDown) and guns on a
                // press. The rope attacks when the target is marked and in range.
                if(gamescene1.hasQueuedAction())
                {
                    gamescene1.performQueuedAction();
                    break;
                }
                if(gamescene1.weapon != null)
                    switch(gamescene1.weapon.type)
                    {
                    case 27:
                    case 32:
                        if(World.isKeyDown(11))
                            gamescene1.startThrow(gamescene1.target);
                        break;

                    case 100:
                        if(World.isKeyPressed(11))
                            gamescene1.shoot();
                        break;

                    case 102:
                        if(gamescene1.target != null && gamescene1.targetMarker != null && gamescene1.isInRange(gamescene1.target, gamescene1.attackRange))
                            gamescene1.attack();
                        break;

                    case 104:
                        // Melee drops type 28 targets. A target above 50 health gets 1052 and
                        // others 1053, and a target behind gets 1054.
                        if(World.isKeyPressed(11))
                        {
                            if(gamescene1.target != null && gamescene1.target.type == 28)
                                gamescene1.target = null;
                            if(gamescene1.target != null && gamescene1.target.health > 50)
                                gamescene1.setState(1052);
                            else
                                gamescene1.setState(1053);
                            if(gamescene1.isTargetBehind())
                                gamescene1.setState(1054);
                        }
                        break;
                    }
                break;

            case 1006:
                // A GameScene reload takes 7 of stateTime, then moves to automatic or manual aim.
                if(Unit.stateTime > 7)
                {
                    gamescene1.reload();
                    if(!gamescene1.canAutoFire())
                        gamescene1.setState(1018);
                    else
                        gamescene1.setState(1005);
                }
                break;

            case 1009:
                // distance keeps the unit moving in state 1009 only while an action is queued.
                if(gamescene1.hasQueuedAction())
                    gamescene1.distance = gamescene1.getProperty(3) << 8;
                else
                    gamescene1.distance = 0;
                break;

            case 1012:
                if(gamescene1.hasQueuedAction())
                    gamescene1.performQueuedAction();
                break;

            case 1013:
                // Rope aim: holding key 11 throws (1014), and a target that is lost, incapacitated
                // or out of range is released.
                if(gamescene1.target != null && !gamescene1.target.isIncapacitated() && gamescene1.isInRange(gamescene1.target, gamescene1.attackRange))
                {
                    if(gamescene1.hasQueuedAction())
                    {
                        gamescene1.performQueuedAction();
                        break;
                    }
                    if(World.isKeyDown(11))
                    {
                        gamescene1.setState(1014);
                        break;
                    }
                    if(GLLib.findLastKey() == -1 && gamescene1.vehicle == null)
                        gamescene1.faceEntity(gamescene1.target);
                    break;
                }
                gamescene1.loseTarget();
                break;

            case 1014:
                // During the throw, weapon state 0 keeps firing, 2001 starts state 1015, and 2002
                // returns to 0.
                switch(gamescene1.weapon.state)
                {
                case 0:
                    gamescene1.fire();
                    break;

                case 2001:
                    gamescene1.setState(1015);
                    break;

                case 2002:
                    gamescene1.setState(0);
                    break;
                }
                if(World.lockedTarget == gamescene1)
                    World.clearLockedTarget();
                break;

            case 1015:
                // State 1015: each press of key 11 adds 4, capped at 50, and each frame without a
                // press takes 1; from 25, seven presses in a row reach the cap. At 50 a type-5
                // target is mounted and Mission.lockMount set, and a type 9 target causes state
                // 1017 and command 1007. Below 0 the struggle is cancelled.
                gamescene1.weapon.attachOwner(gamescene1);
                if(!gamescene1.isInRange(gamescene1.target, gamescene1.attackRange))
                {
                    gamescene1.loseTarget();
                    break;
                }
                if(gamescene1.hasQueuedAction())
                    gamescene1.setState(1016);
                Unit.setStruggleTarget(gamescene1.target, true);
                if(gamescene1.target != null && Unit.struggleEffect != null)
                {
                    if(World.isKeyPressed(11))
                    {
                        GameScene.struggle = (GameScene.struggle += 4) > 50 ? 50 : GameScene.struggle;
                        World.playSound(22);
                    } else
                    {
                        GameScene.struggle--;
                    }
                    if(GameScene.struggle >= 50)
                    {
                        switch(gamescene1.target.type)
                        {
                        case 5:
                            gamescene1.target.setControlMode(1);
                            gamescene1.mount(gamescene1.target);
                            Mission.lockMount = true;
                            break;

                        case 9:
                            gamescene1.setState(1017);
                            gamescene1.target.onCommand(gamescene1, 1007, 0, 0, 0);
                            break;
                        }
                        if(Unit.struggleEffect != null)
                        {
                            Unit.struggleEffect.setState(-2);
                            Unit.struggleEffect = null;
                        }
                        // A rope catch resets the weapon and leaves struggle at 25 for the next
                        // use.
                        if(gamescene1.hasLasso())
                        {
                            gamescene1.sendCommand(1002);
                            gamescene1.weapon.setState(0);
                            GameScene.struggle = 25;
                        }
                    }
                    if(GameScene.struggle < 0)
                        gamescene1.cancelStruggle();
                }
                break;

            case 1016:
                // While an action is queued the struggle drains by 1 per frame and is cancelled at
                // 0; without one the unit faces the target and returns to 1015.
                gamescene1.weapon.attachOwner(gamescene1);
                Unit.setStruggleTarget(gamescene1.target, true);
                if(!gamescene1.isInRange(gamescene1.target, gamescene1.attackRange))
                    gamescene1.loseTarget();
                else
                if(!gamescene1.hasQueuedAction())
                {
                    if(gamescene1.vehicle == null)
                        gamescene1.faceEntity(gamescene1.target);
                    gamescene1.setState(1015);
                }
                if(GameScene.struggle > 0 && --GameScene.struggle == 0)
                    gamescene1.cancelStruggle();
                break;

            case 1017:
                // When the state-1017 animation finishes, the target is sent command 31 and
                // removed.
                if(gamescene1.occupant.isFinished())
                {
                    gamescene1.target.onCommand(gamescene1, 31, 0, 0, 0);
                    gamescene1.target.setState(-2);
                }
                break;

            case 1018:
                // Manual aim shows hint 2 while no key is held and the unit is on foot.
                if(gamescene1.hasQueuedAction())
                {
                    gamescene1.performQueuedAction();
                    break;
                }
                if(gamescene1.weapon != null)
                {
                    if(GLLib.findLastKey() == -1 && gamescene1.vehicle == null)
                    {
                        gamescene1.faceEntity(gamescene1.target);
                        World.showHint(2);
                    }
                    switch(gamescene1.weapon.type)
                    {
                    case 100:
                        if(World.isKeyDown(11))
                            gamescene1.shoot();
                        break;

                    case 102:
                        if(gamescene1.target != null && gamescene1.targetMarker != null && gamescene1.isInRange(gamescene1.target, gamescene1.attackRange))
                            gamescene1.attack();
                        break;
                    }
                }
                break;

            case 1041:
                if(gamescene1.hasQueuedAction())
                    gamescene1.setState(1);
                break;

            case 1055:
                // State 1055: key 11 picks 1052, unless the target is in range with under 50
                // health, which gets 1053. It picks 1054 when the target is behind and the ground
                // is not type 17.
                if(gamescene1.hasQueuedAction())
                {
                    gamescene1.performQueuedAction();
                    break;
                }
                if(World.isKeyPressed(11))
                {
                    if(gamescene1.target != null && gamescene1.target.type == 28)
                        gamescene1.target = null;
                    if(gamescene1.target != null && gamescene1.target.health >= 50 || gamescene1.target == null || gamescene1.target != null && !gamescene1.isInRange(gamescene1.target, gamescene1.attackRange))
                        gamescene1.setState(1052);
                    else
                        gamescene1.setState(1053);
                    if(gamescene1.isTargetBehind() && gamescene1.groundType != 17)
                        gamescene1.setState(1054);
                }
                break;
            }
            // Every mission checks its objectives once per frame of this unit.
            for(int i5 = 0; i5 < World.missions.length; i5++)
                if(World.missions[i5] != null)
                    World.missions[i5].checkObjectives(0);

            break;
        }

        case 3:
            updateNpc();
            break;

        case 9:
            updateOutlaw();
            break;

        case 18:
            // An attacker of type 1001 is kept at the civilian's position.
            if(attacker != null && ((Unit)attacker).type == 1001)
                ((Unit)attacker).setPosition(posX, posY);
            if(!hasFlags(8) && isOnScreen())
                civilianVisibleFrames++;
            switch(state)
            {
            default:
                break;

            case 0:
                switch(attributes[5])
                {
                case 2:
                case 5:
                    break;

                default:
                    // Civilians whose attributes[5] is not 2 or 5 rest in 13 after a random idle
                    // time.
                    if(Unit.stateTime > randomIdleTime())
                    {
                        GLLib.randomInRange(0, 3);
                        setState(13);
                    }
                    break;
                }
                break;

            case 2:
                // A calm, unarmed, walking civilian may start a chat: with World.engine within 1
                // when it lacks flag 64, or with another unarmed, unpaired civilian between 15 and
                // 30 pixels away (3840 and 7680 in fixed point).
                if(awareness != Unit.AWARE_HOSTILE && weapon == null)
                {
                    if(isWithinRange(World.engine.posX, World.engine.posY, 1) && GLLib.randomInRange(1000, 3000) < 1100 && !World.engine.hasFlags(64))
                    {
                        setState(8);
                        World.spawnEffect(1, posX, posY, 4, 3, this);
                        partner = World.engine;
                    } else
                    {
                        Unit aunit2[] = World.units;
                        int j5 = World.unitCount;
                        for(int k5 = 0; k5 < j5; k5++)
                        {
                            if(aunit2[k5].type != 18 || aunit2[k5] == this)
                                continue;
                            EnemyUnit enemyunit2 = (EnemyUnit)aunit2[k5];
                            if(enemyunit2.hasFlags(0x20000000))
                                continue;
                            int l5 = Entity.distanceBetween(this, enemyunit2);
                            if(enemyunit2.health > 0 && l5 <= 7680 && l5 > 3840 && enemyunit2.weapon == null && enemyunit2.partner == null && GLLib.randomInRange(1000, 3000) < 1060)
                            {
                                setState(8);
                                World.spawnEffect(1, posX, posY, 4, playerShouts[GLLib.randomInRange(0, 2)], this);
                                partner = enemyunit2;
                                ((EnemyUnit)partner).partner = this;
                                ((EnemyUnit)partner).isFacing(this);
                                ((EnemyUnit)partner).setState(8);
                                break;
                            }
                        }

                    }
                }
                break;

            case 7:
                updateDeath();
                break;

            case 8:
                // An unarmed civilian with no partner, or on a tick where tickCount / id is odd,
                // rests; otherwise it faces the partner and shouts now and then. The chat ends
                // beyond range 2 or after 5000 of stateTime.
                if(weapon == null)
                    if(partner == null)
                        setState(13);
                    else
                    if(GLLib.tickCount / id % 2 != 0)
                        setState(13);
                    else
                    {
                        if(partner != null)
                            faceEntity(partner);
                        if(partner instanceof GameScene)
                        {
                            if(GLLib.randomInRange(1000, 3000) < 1030 && (partner instanceof GameScene))
                                World.spawnEffect(1, posX, posY, 4, playerShouts[GLLib.randomInRange(0, 2)], this);
                        } else
                        if(GLLib.randomInRange(1000, 3000) < 1015)
                            World.spawnEffect(1, posX, posY, 4, civilianShouts[GLLib.randomInRange(0, 3)], this);
                        if(!isWithinRange(partner.posX, partner.posY, 2) || Unit.stateTime > 5000)
                        {
                            partner.setState(13);
                            partner = null;
                            idleCivilian();
                        }
                    }
                break;

            case 1002:
                civilianAttack();
                break;

            case 1005:
                if(target != null && weapon != null && !attackIfInRange())
                    onCommand(target, 25, 0, 0, 0);
                break;
            }
            break;

        case 20:
            updateSentry();
            break;

        case 34:
            updateBoss();
            break;
        }
        // The end-of-frame counters and the weapon update run only when update did not return
        // early.
        if(aimDelay > 0 && --aimDelay <= 0)
            updateAnimation();
        if(hitCooldown > 0)
            hitCooldown--;
        if(weapon != null)
            weapon.update();
    }

    /**
     * Runs on every frame of an attack animation; only a release frame, as found by isFireFrame,
     * spends ammo and launches.
     */
    final void fire()
    {
        firedThisFrame = isFireFrame();
        // Melee on foot: a GameScene with no target within attackRange - 1 on frame 0 makes
        // World.engine lunge, turned to 0 or 180 degrees.
        if(weapon.type == 104 && vehicle == null)
        {
            if((target == null || !isInRange(target, attackRange - 1)) && occupant.frame == 0 && (this instanceof GameScene))
            {
                if(World.engine.directionOf(180) == 0)
                    World.engine.angle = 0;
                else
                    World.engine.angle = 180;
                World.controlMode = 10;
                World.engine.distance = 256;
            }
            // pushCount counts swings. For the first three, a target other than World.engine and
            // type 28 that is in reach but not near World.engine pulls World.engine 20 pixels
            // beside it, on frames that do not release.
            pushCount++;
            if(target != null && target != World.engine && target.type != 28 && target.type != World.engine.type && pushCount <= 3 && !isTargetNearPlayer() && !firedThisFrame && isInRange(target, attackRange))
                World.engine.jumpTo(target.posX + 5120, target.posY, 1056);
        }
        if(firedThisFrame)
        {
            switch(weapon.type)
            {
            case 27:
            case 32:
                throwExplosive();
                break;

            case 100:
                // A GameScene with an empty clip fires silently. Slots 3 and 4 use sound 37 and
                // other slots 36.
                if(this instanceof GameScene)
                {
                    if(ammo[weaponSlot][1] > 0)
                        if(weaponSlot != 4 && weaponSlot != 3)
                            World.playSound(36);
                        else
                            World.playSound(37);
                } else
                if(weaponSlot != 4 && weaponSlot != 3)
                    World.playSound(36);
                else
                    World.playSound(37);
                boolean flag = false;
                // One round leaves the clip; with none left, nothing is launched.
                if(ammo[weaponSlot][1] > 0)
                {
                    ammo[weaponSlot][1]--;
                    flag = true;
                }
                if(flag)
                {
                    if(target != null && vehicle == null)
                    {
                        faceEntity(target);
                        if(targetMarker == null)
                            lockTarget();
                        else
                            targetMarker.attachTo(target, getMarkerType());
                    }
                    // computeMuzzlePoint writes Entity.tempPair; a muzzle equal to the unit's own
                    // position launches nothing, though the round is already spent.
                    computeMuzzlePoint(0);
                    if(Entity.tempPair[0] == posX && Entity.tempPair[1] == posY)
                        break;
                    weapon.setPosition(Entity.tempPair[0], Entity.tempPair[1]);
                    Unit unit = target;
                    if(targetMarker == null)
                        unit = null;
                    int j;
                    int i1;
                    // The shot aims at the marker when there is one. Otherwise it aims at a point
                    // 240 pixels ahead (61440), taking the point from Entity.tempPair when
                    // findFreeSpot returns false.
                    if(unit != null)
                    {
                        j = targetMarker.posX;
                        i1 = targetMarker.posY;
                    } else
                    {
                        j = World.projectX(Entity.tempPair[0], angle, 61440);
                        i1 = World.projectY(Entity.tempPair[1], angle, 61440);
                        if(!findFreeSpot(j, i1, 2, Entity.tempPair))
                        {
                            j = Entity.tempPair[0];
                            i1 = Entity.tempPair[1];
                        }
                    }
                    // Type 2 in slot 3 adds up to three projectiles at the screen-rectangle
                    // centres of valid units in the 45-degree cone. Only up to two fill shots,
                    // fanned from angle - 22 in 45-degree steps, top up the count, so with no
                    // extra targets two go at -22 and +23.
                    if(type == 2 && weaponSlot == 3)
                    {
                        // Spreads up to three pellets, aimed at nearby targets first
                        Unit aunit[] = World.units;
                        int j2 = World.unitCount;
                        int k1 = 1;
                        for(int i3 = 0; i3 < j2; i3++)
                        {
                            Unit unit3 = aunit[i3];
                            if(unit3 == target || !isValidTarget(unit3) || !canShoot(unit3, attackRange, 45))
                                continue;
                            unit3.computeScreenRect(Entity.tempRect);
                            weapon.addProjectile(unit3, Entity.tempRect[0] + Entity.tempRect[2] >> 1, Entity.tempRect[1] + Entity.tempRect[3] >> 1);
                            if(++k1 > 3)
                                break;
                        }

                        int l2 = angle;
                        angle -= 22;
                        for(; k1 < 3; k1++)
                        {
                            int j3 = World.projectX(Entity.tempPair[0], angle, 61440);
                            int k3 = World.projectY(Entity.tempPair[1], angle, 61440);
                            weapon.addProjectile(null, j3, k3);
                            angle += 45;
                        }

                        angle = l2;
                    }
                    // The main shot goes to the marker point with the target, or with no marker to
                    // the point ahead with no target.
                    weapon.onCommand(unit, 1000, j, i1, 0);
                }
                break;

            case 102:
                // The rope fires only for a GameScene: it is thrown at the marker, which is then
                // removed.
                if(this instanceof GameScene)
                {
                    int l = targetMarker.posX;
                    int i2 = targetMarker.posY;
                    faceEntity(target);
                    computeMuzzlePoint(0);
                    weapon.setPosition(Entity.tempPair[0], Entity.tempPair[1]);
                    weapon.attachOwner(this);
                    weapon.onCommand(target, 1000, l, i2, 0);
                    targetMarker.setState(-2);
                    targetMarker = null;
                }
                break;

            case 104:
                // A melee hit needs a marker, no vehicle, and a target within attackRange that is
                // not type 28 and, unless it is type 11, not in state 4.
                if(targetMarker != null && vehicle == null && target != null && isInRange(target, attackRange) && target.type != 28 && (target == null || target.type == 28 || target.type == 11 || target.state != 4))
                {
                    faceEntity(target);
                    // i is the side World.engine stands on. World.engine can be set 20 pixels
                    // beside the target; a 1053 hit sets the target 35 pixels from World.engine
                    // and a 1052 hit 20 pixels, each when World.engine is pushable.
                    int i = World.engine.posX > target.posX ? 1 : -1;
                    if(target != World.engine && Unit.isPushable(target) && groundType != 17 && World.engine.posY != target.posY)
                        World.engine.setPosition(target.posX + i * 5120, target.posY);
                    if(state == 1053 && Unit.isPushable(World.engine))
                        target.setPosition(World.engine.posX - i * 8960, World.engine.posY);
                    if(target != World.engine && state == 1052 && Unit.isPushable(World.engine))
                        target.setPosition(World.engine.posX - i * 5120, World.engine.posY);
                    World.playSound(GLLib.randomInRange(24, 26));
                    if(target != World.engine && Unit.isPushable(target) && state == 1052)
                        target.distance = -100;
                    // The hit lands when World.engine is pushable or the target is near it, and
                    // pushCount resets.
                    if(Unit.isPushable(World.engine) || isTargetNearPlayer())
                        weapon.onCommand(target, 1000, targetMarker.posX, targetMarker.posY, 0);
                    pushCount = 0;
                }
                break;
            }
            if(World.lockedTarget == this)
                World.clearLockedTarget();
        }
        // aimDelay is set on every call, not only on release frames.
        aimDelay = this instanceof GameScene ? 3 : 10;
    }

    /**
     * Near means within 25 pixels on both axes; for example, a dx of 6400 in fixed point is 25 and
     * still counts. Needs target set.
     */
    final boolean isTargetNearPlayer()
    {
        return Math.abs(World.engine.posX - target.posX) >> 8 <= 25 && Math.abs(World.engine.posY - target.posY) >> 8 <= 25;
    }

    /**
     * Behaviour 11 takes the next path node and sends command 29 at the end. Behaviour 13 follows
     * a waypoint chain, storing each waypoint's attributes[3] in attributes[15] as the next id.
     * Others ask findWaypoint(-1, 26, 45). Returns whether a point was found.
     */
    final boolean goToNextNode()
    {
        Entity entity = null;
        if(getBehavior() == 11)
        {
            if(hasNextPathNode())
                entity = nextPathNode();
            else
                sendCommand(29);
        } else
        if(attributes[5] == 13)
        {
            entity = World.getWaypoint(attributes[15]);
            if(entity != null)
                attributes[15] = entity.attributes[3];
        } else
        {
            entity = findWaypoint(-1, 26, 45);
        }
        if(entity != null)
            moveTowardPoint(entity.posX, entity.posY);
        return entity != null;
    }

    final int getCurrentAmmo()
    {
        return getAmmoCount(weaponSlot);
    }

    /**
     * The attribute that holds the weapon-ownership bits: 5 for types 2 and 34, 14 for type 9, 13
     * for civilians, 12 for type 20, and -1 otherwise.
     */
    final int getWeaponParamIndex()
    {
        int i = -1;
        switch(type)
        {
        default:
            break;

        case 2:
        case 34:
            i = 5;
            break;

        case 9:
            i = 14;
            break;

        case 18:
            i = 13;
            break;

        case 20:
            i = 12;
            break;
        }
        return i;
    }

    /**
     * Moves rounds from the reserve into the clip, up to the clip size in weapon.attributes[4]. E.g.
     * size 6, clip 2, reserve 10: 4 rounds move and 6 stay in reserve. With a reserve of 3, all 3
     * move and the reserve drops to 0. Slot 5 loads from slot 2's reserve. Only the player's
     * reserve is written back, so other units never run dry. Returns false only for a gun that
     * loaded nothing.
     */
    final boolean reload()
    {
        boolean flag = false;
        boolean flag1 = true;
        switch(weapon.type)
        {
        default:
            break;

        case 100:
            int i = weaponSlot;
            if(i != -1)
            {
                short aword0[] = ammo[i];
                short word0 = weapon.attributes[4];
                short word1 = aword0[0];
                short word2 = aword0[1];
                // Slot 5 draws from the shared slot-2 reserve.
                if(i == 5)
                    word1 = ammo[2][0];
                // j is the room in the clip and k what stays in reserve.
                int j = word0 - word2;
                int k;
                if(word1 >= j)
                {
                    k = word1 - j;
                } else
                {
                    j = word1;
                    k = 0;
                }
                // The HUD plays a reload animation chosen by the rounds loaded: 6 gives 94, 10
                // gives 131, 12 gives 130, and 1..5 give 133 + j - 1, so 3 gives 135.
                if(type == 2 && World.hudWeaponAnim != null)
                {
                    switch(j)
                    {
                    case 8:
                        World.hudWeaponAnim.setAnim(132, 1);

                    case 6:
                        World.hudWeaponAnim.setAnim(94, 1);
                        break;

                    case 10:
                        World.hudWeaponAnim.setAnim(131, 1);
                        break;

                    case 12:
                        World.hudWeaponAnim.setAnim(130, 1);
                        break;
                    }
                    if(j > 0 && j < 6)
                        World.hudWeaponAnim.setAnim(j + 133 - 1, 1);
                }
                aword0[1] += j;
                if(this instanceof GameScene)
                    if(weaponSlot == 5)
                        ammo[2][0] = (short)k;
                    else
                        aword0[0] = (short)k;
                flag1 = j > 0 ? true : flag;
            }
            break;
        }
        return flag1;
    }

    /**
     * Drops the weapon and all references, and notifies the spawner; the spawner field is cleared,
     * so a second reset does not notify it again.
     */
    @Override
    final void reset()
    {
        super.reset();
        if(weapon != null)
        {
            weapon.destroy(true);
            weapon = null;
        }
        weaponSlot = -1;
        target = null;
        targetMarker = null;
        pathNode = null;
        indicator = null;
        vehicle = null;
        ammo = null;
        reloadEffect = null;
        if(spawner != null)
        {
            spawner.onCommand(this, 1000, 0, 0, 0);
            spawner = null;
        }
    }

    /**
     * Entering state 7 as a GameScene plays music 11 unless it is already playing, and ends the
     * level. State 18 plays sound 24 or 25 by tick, or 23 without voice. State 1006 starts the
     * reload animation, which onStateExit removes.
     */
    @Override
    final void onStateEnter()
    {
        switch(state)
        {
        default:
            break;

        case 7:
            if(this instanceof GameScene)
            {
                if(World.currentMusic != 11)
                    World.playMusic(11, false);
                World.endLevel(1);
            }
            break;

        case 18:
            if(playsVoice)
                World.playSound(GLLib.tickCount % 2 + 24);
            else
                World.playSound(23);
            break;

        case 1006:
            reloadEffect = new Route(World.tileSprites[1][4], 0, 0);
            reloadEffect.setAnim(139, -1);
            break;
        }
    }

    /**
     * Leaving 1004 on draw pass 2 with a gun clears firedThisFrame and restores the normal frames.
     */
    @Override
    final void onStateExit()
    {
        switch(state)
        {
        case 1006:
            reloadEffect = null;
            break;

        case 1004:
            if(getDrawPass() == 2)
            {
                boolean flag = hasWeaponType(100);
                if(flag)
                {
                    firedThisFrame = false;
                    updateFireAnimation(false);
                }
            }
            break;
        }
    }

    /**
     * Phase ids start at attributes[7] and wrap at an entry of 0 or less, so 4, 9, 0 cycles 4, 9,
     * 4. A new phase restarts its step list from the first entry, and a missing phase leaves
     * bossPhase null.
     */
    final void nextBossPhase()
    {
        int i = -1;
        if(bossPhase != null)
            i = bossPhase.slot;
        i++;
        if(attributes[i + 7] <= 0)
            i = 0;
        bossPhase = World.getScript(attributes[i + 7]);
        if(bossPhase == null)
        {
            return;
        } else
        {
            bossPhase.slot = i;
            scriptStep = null;
            nextScriptStep();
            return;
        }
    }

    /**
     * True for behaviours 11 and 13, for type 9 styles 1 and 5, or for a rider whose vehicle is
     * moving.
     */
    final boolean isPathFollowing()
    {
        boolean flag = false;
        int i = getBehavior();
        if(i == 13 || i == 11)
            flag = true;
        if(!flag)
        {
            boolean flag1 = false;
            switch(type)
            {
            default:
                break;

            case 9:
                switch(attributes[11])
                {
                default:
                    break;

                case 1:
                case 5:
                    flag1 = true;
                    break;
                }
                break;
            }
            flag = flag1;
        }
        if(!flag)
        {
            if(vehicle == null)
                flag = false;
            else
                flag = vehicle.isMoving();
        }
        return flag;
    }

    /**
     * No jump starts from type-17 ground.
     */
    @Override
    public final boolean canJump()
    {
        if(groundType == 17)
            return false;
        else
            return super.canJump();
    }

    /**
     * Does nothing during reloadDelay, while the vehicle is busy, or without a gun. An empty clip
     * sends the weapon command 1001 and starts a reload; a loaded clip enters 1004 once the weapon
     * is idle.
     */
    public final void shoot()
    {
        boolean flag = true;
        if(reloadDelay > 0)
            return;
        if(vehicle != null && isVehicleBusy())
            return;
        if(!hasWeaponType(100))
            return;
        if(ammo[weaponSlot][1] <= 0)
        {
            weapon.sendCommand(1001);
            startReload();
        } else
        {
            flag = false;
        }
        if(!flag && weapon.state == 0)
        {
            setState(1004);
            if(target != null && vehicle == null)
                faceEntity(target);
        }
    }

    /**
     * State 1006 is entered even with no ammo; only when ammo remains do the 7-frame delay and
     * effect 139 start.
     */
    final void startReload()
    {
        setState(1006);
        if(getCurrentAmmo() > 0)
        {
            reloadDelay = 7;
            World.spawnEffect(1, posX, posY, 4, 139, this);
        }
    }

    /**
     * Works only on type-17 ground in an area linked to the current one. A GameScene pays 700
     * stamina when alerted and 400 otherwise, and splashes even if the dive then fails. Tile type
     * 21 is needed at getTileType(1); the landing point 40 pixels ahead comes from Entity.tempPair
     * after findFreeSpot returns false, and must not collide or be blocked.
     */
    final boolean tryDive()
    {
        boolean flag;
        if(groundType == 17 && World.areAreasLinked(area, World.currentArea))
        {
            if(this instanceof GameScene)
            {
                if(!World.consumeStamina(alerted ? 700 : 400))
                    return false;
                World.playSplash();
            }
            if(getTileType(1) != 21)
            {
                flag = false;
            } else
            {
                if(!findFreeSpot(getOffsetX(10240), getOffsetY(10240), 5, Entity.tempPair))
                {
                    computeBounds(Entity.tempPair[0], Entity.tempPair[1], Entity.tempRect);
                    if(!collides(Entity.tempRect))
                    {
                        int i = Entity.tempPair[0];
                        int j = Entity.tempPair[1];
                        Unit.tmpX = i;
                        Unit.tmpY = j;
                        if(!isPositionBlocked())
                        {
                            jumpTo(Entity.tempPair[0], Entity.tempPair[1], 1035);
                            return true;
                        }
                    }
                }
                flag = false;
            }
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Beyond 60 pixels the leashed unit is turned toward this one and moved by the excess; for
     * example, 70 pixels (17920) moves it 2560, that is 10 pixels, back to 60.
     */
    final void pullLeashed()
    {
        if(leashed instanceof EnemyUnit)
        {
            int i = Entity.distanceBetween(leashed, this);
            if(i > 60 << 8)
            {
                leashed.faceEntity(this);
                int j = Math.abs((60 << 8) - i);
                leashed.setPosition(leashed.getOffsetX(j), leashed.getOffsetY(j));
            }
        }
    }

    /**
     * Needs a vehicle. The listed states count as busy, which blocks shooting and makes the rider
     * incapacitated.
     */
    final boolean isVehicleBusy()
    {
        boolean flag = false;
        switch(vehicle.state)
        {
        case 1006:
        case 1008:
        case 1009:
        case 1010:
        case 1013:
        case 1014:
        case 1015:
        case 1024:
        case 1025:
        case 1026:
        case 1027:
            flag = true;
            break;
        }
        return flag;
    }

    /**
     * Turns the home area's relative origin into absolute pixels by adding the current position; a
     * second call adds it again.
     */
    final void offsetHomeArea()
    {
        attributes[6] = (short)((posX >> 8) + attributes[6]);
        attributes[7] = (short)((posY >> 8) + attributes[7]);
    }

    // Statics that GloftWWGU resets when the game starts again.
    static int[][] directions;
    static Object enemyRef;
    static Object enemyCache;
    static Vector enemyList;
    static Vector enemyQueue;
    static int enemyTarget;
    static int enemyDelay;
    static int enemyIndex;
    static Object enemyRoute;
    static Object enemyPath;
    static int enemyScore;
    static int enemyLast;
    static boolean enemyDead;
    static int enemyCount;

    // State the callers of this class read and write under these names.
    static int activeCount;
    static java.util.Vector activeEnemies;
    int aiState;
    int[] aimA;
    int[] aimB;
    static boolean alarmActive;
    Unit attachedTo;
    Unit attacker;
    boolean canUpgrade;
    static int comboCount;
    static int comboIndex;
    int cooldown;
    Unit dock;
    Route effect;
    int facing;
    int groundType;
    static int hitCount;
    static Route hitEffectAnim;
    Unit homeUnit;
    boolean isMounted;
    static int killCount;
    int kind;
    int lifeTicks;
    Unit linkedUnit;
    Unit mountUnit;
    Unit overheadMarker;
    Unit partnerUnit;
    Unit passenger;
    Object path;
    int ridingCap;
    static Route ringSprite;
    int rotateState;
    static int[] routeOffsets;
    static int[] routeTable;
    static int[][] searchOffsets;
    boolean showBar;
    static int squadCount;
    int stepCounter;
    int stunTicks;
    Unit targetAnchor;
    static Object unitList;
    short[][] weaponAmmo;
    static int[][] weaponFrames;
    int weaponType;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    void addChild(Unit p0) {}
    void alignRider(int p0, boolean p1) {}
    void attach(Unit p0) {}
    void attachUnit(Unit p0) {}
    boolean canAccept(int p0) { return false; }
    void clearPath() {}
    boolean collides(int[] p0) { return false; }
    void computeMuzzlePoint(int p0) {}
    void detach() {}
    int findFrameSlot(int p0) { return 0; }
    /**
     * fire, tryDive and jumpIntoWater pass Entity.tempPair as p3 and read the point from it
     * afterwards.
     */
    boolean findFreeSpot(int p0, int p1, int p2, int[] p3) { return false; }
    Entity findNearbyTarget(int p0, int p1) { return null; }
    Entity findWaypoint(int p0, int p1, int p2) { return null; }
    int getDrawPass() { return 0; }
    int getDrawType() { return 0; }
    int getProperty(int p0) { return 0; }
    int getRole() { return 0; }
    int getTileType(int p0) { return 0; }
    boolean hasArrived() { return false; }
    boolean hasEnergy(int p0) { return false; }
    boolean hasStatus(int p0) { return false; }
    boolean hasTrigger(int p0) { return false; }
    void initState() {}
    boolean isBuilder() { return false; }
    boolean isClimbing() { return false; }
    boolean isCloser(Unit p0, Unit p1) { return false; }
    boolean isIdle() { return false; }
    /**
     * canShoot calls this with a 45-degree cone, and isFacing with range 4 and a 30-degree cone.
     */
    boolean isInCone(Unit p0, int p1, int p2, boolean p3) { return false; }
    boolean isInvulnerable() { return false; }
    boolean isOnScreen() { return false; }
    boolean isPositionBlocked() { return false; }
    boolean isReachable(Unit p0, int p1) { return false; }
    boolean isWalkableTile(int p0, int p1) { return false; }
    void jumpTo(int p0, int p1, int p2) {}
    void leaveArea() {}
    static int modeBit(int p0) { return 0; }
    int onDonated(Unit p0, int p1) { return 0; }
    void onKilledBy(Unit p0) {}
    void onSpawned() {}
    static void releaseUnits() {}
    void removeFromMission() {}
    static void resetAll() {}
    void resetPath() {}
    static void resetUnits() {}
    /**
     * isFacing and clearTarget call this with 90.
     */
    void rotate(int p0) {}
    static void scheduleMove(Entity p0, int p1, int p2, int p3) {}
    int setAggressive(boolean p0) { return 0; }
    void setBehavior(int p0) {}
    void setGroup(int p0) {}
    void setLevel(int p0) {}
    void setLinkMode(int p0) {}
    void setLinkState(int p0) {}
    void setMode(int p0, boolean p1) {}
    void setSprite(Unit p0) {}
    void setStat(int p0) {}
    void setTimedState(int p0) {}
    void setVariant(int p0, int p1) {}
    void tickBuild() {}
    void triggerEvent(int p0, int p1) {}
    void turnAwayFrom(Unit p0) {}
    /**
     * update calls this when aimDelay runs out, and updateOutlaw calls it after a random turn.
     */
    void updateAnimation() {}
    void updateDeath() {}
    void updateFall() {}
    void updatePath(int p0, int p1) {}
    void wander() {}
    // Rounds an angle to the nearest multiple of step.
    static int snapAngle(int angle, int step) { return (angle + step / 2) / step * step; }
}
