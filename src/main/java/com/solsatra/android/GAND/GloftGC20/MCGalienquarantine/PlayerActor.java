/*
 * Runs the player actor as a numbered state machine. update is called once per frame: it ticks
 * timers, reloads, regenerates, takes projectile hits and picks a target, then dispatches on
 * state. setDelay is the one way into a state; it runs that state's entry code before storing the
 * new number. Movement goes from tryStep or the dash into updateBehavior, which clips the step
 * against bounds, obstacles and tiles, and then into resetView, which applies it. Weapons live in
 * itemSlots as 24 records of id, loaded amount and reserve, found by itemIndex, and itemIndex in
 * blocks of four picks the animation set.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

final class PlayerActor extends Actor
{

    static int maxHealth;
    static int maxMana;
    /**
     * healEffect and shieldEffect are static, so every instance shares them; they are created on
     * the first heal or revive and advanced in update beside the actor's own sprites.
     */
    static Sprite healEffect;
    static Sprite shieldEffect;
    /**
     * Number of 32000-point rage units: addRage, getMaxRage and the spawn reset cap params[12] at
     * rageScale * 32000, so a scale of 2 allows 64000.
     */
    static int rageScale;
    /**
     * speedBonus is the percent computeDamage2 adds to damage while boostTimer is positive. update
     * lowers boostTimer by one each frame, so setBonus(100, Integer.MAX_VALUE) at spawn doubles
     * damage for Integer.MAX_VALUE frames.
     */
    static int speedBonus;
    static int boostTimer;
    static int invulnTimer;
    /**
     * While positive, applySpeedMod skips the two-thirds reduction for standing inside a kind 4 or
     * 39 actor; update counts it down one per frame.
     */
    static int slowTimer;
    /**
     * Fall distance in fixed-point units at or beyond which entering state 24 is fatal; setMode(0)
     * gives 51200, which is 200 pixels or ten 20-pixel cells.
     */
    private static int bufferSize;
    /**
     * Movement limits in pixels, ordered left, top, right, bottom. updateBehavior compares the
     * projected leading edge, shifted right by 8, against them, and pushPosition resets them to
     * the whole map.
     */
    public static int[] scrollBounds = new int[4];
    /**
     * Counts consecutive frames in which an automatic top-up could start in states 2 or 6; the
     * top-up begins at 32, and takeDamage resets the count, so a hit delays it.
     */
    public static int stuckCounter = 0;
    /**
     * Set by weapon type 0 or setHidden; it enables rage gain in update and the rage attack in
     * releaseFromSlotsNoop.
     */
    static boolean autoFire = false;
    /**
     * Set by setPaused; while true, update counts params[13] down and then drains health.
     */
    static boolean godMode = false;
    /**
     * While not -1, update keeps aiming at target4 instead of rescanning. It is forced back to -1
     * whenever target4 is null, fails checkPathTo(0) or stops being chaseable.
     */
    public static int pathLock = -1;
    /**
     * Frame numbers that state 42 jumps over, one row per upgrade level 1 to 3; higher rows list
     * more frames, so the animation gets shorter.
     */
    private static int[][] comboSequences =
    {
        {1, 2},
        {1, 2, 4, 6},
        {1, 2, 4, 5, 6}
    };
    int stock;
    boolean lowHealth;
    /**
     * Current aim target picked by the scan in update. Attack states face it and aim bullets at
     * it, and many paths set it to null when it leaves reach.
     */
    Actor target4;
    /**
     * When set, an attack press enters state 49, which passes 9999 to the grabbed actor once and
     * then clears this field.
     */
    Actor grabTarget;
    Actor nearbyBoss;
    /**
     * Set by setCarried; in state 35 it gets animation 9 and is released once the hit rect is
     * non-empty.
     */
    Actor carried;
    /**
     * isSelectable reports mount != null, which lowers move speed to 512; finishAction clears it.
     */
    Actor mount;
    Actor anchor;
    /**
     * updateBehavior keeps a slide request in turnDir only while this is true; when it is false, a
     * blocked axis is just zeroed.
     */
    boolean blocked;
    /**
     * 0 builds rage for state 34; 1 and 2 spend params[24] through state 36 or 92.
     */
    int weaponType;
    /**
     * slotA and slotB hold equipped ids, with -1 for empty. slotA picks the armor reduction, the
     * tier bonuses and regeneration, and the pair selects the rows for params[1] and params[2] at
     * spawn.
     */
    private int slotA;
    private int slotB;
    int prevY;
    /**
     * Selected weapon, -1 for none. Values 0 to 23 form six groups of four, and each group picks
     * its own animations and attack rules.
     */
    int itemIndex;
    /**
     * Progress and length of the arc planned by planRoute, advanced once per frame in states 26,
     * 29 and 32.
     */
    private int animStep3;
    private int animSteps2;
    /**
     * Cell offsets set by setRouteOffset; planRoute adds them for sideways jumps and for drops.
     */
    private int offsetX2;
    private int offsetY3;
    private int phase;
    /**
     * targetAngle is the angle to target4 kept by the scan; lastAngle is the aim actually used
     * when bullets spawn in states 11, 38 and 37.
     */
    private int targetAngle;
    private int lastAngle;
    /**
     * Facing chosen by steerToward in the idle states; -1 makes the next call accept whatever it
     * finds.
     */
    int moveDir;
    /**
     * Bit d is set when direction d (0, 2, 4 or 6) has three passable cells; spawnBurst fills it.
     */
    private int freeDirMask;
    /**
     * Direction bits the current step wants, built by steerToward with the same bit numbering as
     * freeDirMask.
     */
    private int desiredDirMask;
    private int candidateAngle;
    /**
     * Arc control points in fixed-point pixels: the start, a midpoint column at height topY, and
     * the target.
     */
    private int startX;
    private int startY;
    private int midX2;
    private int topY;
    private int targetX;
    private int targetY;
    /**
     * Cleared by setCarried; tryAttack does nothing while it is false, and state 37 will not fire.
     */
    boolean canMove = true;
    private boolean firstFrame = true;
    /**
     * When false, tryAttack returns before it changes the state.
     */
    private boolean canAct = true;
    /**
     * Slide request from updateBehavior, read by resetView: 1 and 2 move along negative and
     * positive y, 3 and 4 along negative and positive x, and 0 means none.
     */
    private int turnDir = 0;
    /**
     * Shared timer: state 7 adds frame time up to 1500, and state 14 counts frames past 32.
     */
    private int idleTimer = 0;
    /**
     * 24 records of three ints: item id, loaded amount and reserve. tryAttackNearby sets every int
     * to -1, and an id of -1 marks a free record.
     */
    int[] itemSlots = new int[72];
    /**
     * Frames the 16416 condition has held, counted by hasActive and reset when it lapses.
     */
    private int repeatCount = 0;
    /**
     * Frames during which takeDamage ignores every hit; update lowers it each frame and floors it
     * at 0.
     */
    public int hitCooldown = 0;
    /**
     * Frames during which hits still play their reactions but take no health; set through
     * notifyStage.
     */
    public int flinchTimer = 0;
    /**
     * Set by setBlocked. It zeroes speed in applySpeedMod and stops dashes from state 2, 6 and 72
     * and the combo lunge.
     */
    boolean paused = false;
    /**
     * Frames since the 16416 key was last held during a melee combo; states 46 and 47 chain only
     * while it is at most 3.
     */
    private int comboStep = 3;
    /**
     * Set on entering state 24 when the fall reaches bufferSize; the landing then takes the death
     * path.
     */
    private boolean dropPending = false;

    static void setBonus(int speedValue, int boostValue)
    {
        PlayerActor.speedBonus = speedValue;
        PlayerActor.boostTimer = boostValue;
    }

    /**
     * Adds to the loaded amount of the record holding id slot. An id with no record gives index
     * -1, and the write at -2 throws ArrayIndexOutOfBoundsException. Shots pass negative amounts,
     * such as -getItemCost().
     */
    private void addSlotValue(int slot, int amount)
    {
        int index = getAnimSpan(slot);
        itemSlots[index * 3 + 1] += amount;
    }

    /**
     * Only when the player's slotA is 3 does base grow by Game.getTierThreeBonus() percent: a
     * bonus of 25 on base 40 gives 125 * 40 / 100 = 50. Integer division truncates, and any other
     * slot returns base unchanged.
     */
    public static int applyTierBonus(int base)
    {
        return (Game.player.slotA == 3 ? 1 : 0) != 0 ? (Game.getTierThreeBonus() + 100) * base / 100 : base;
    }

    /**
     * Returns findLastFlaggedCell() percent of base when slotA is 1. Unlike the two other tier
     * helpers, any other slot gives 0 rather than base.
     */
    public static int percentOfTierOne(int base)
    {
        return (Game.player.slotA != 1 ? 0 : 1) != 0 ? Game.findLastFlaggedCell() * base / 100 : 0;
    }

    /**
     * Same shape as applyTierBonus for slotA 2, with Game.findSpecialCell() as the percent added.
     */
    public static int applyTierTwoBonus(int base)
    {
        return (Game.player.slotA == 2 ? 1 : 0) != 0 ? (Game.findSpecialCell() + 100) * base / 100 : base;
    }

    /**
     * Returns false as soon as canUseItem accepts one of the bindings for kind. Kind 1 checks
     * bindings 1, 4 and 5, kind 3 checks 3, 6 and 7, and any other kind checks only
     * keyBindings[kind]. Each canUseItem call may change flag 512 and layer, and the || chain
     * stops at the first true.
     */
    private boolean isFlyer(int kind)
    {
        boolean result = true;
        if (kind == 1)
        {
            if (canUseItem(keyBindings[1]) || canUseItem(keyBindings[4]) || canUseItem(keyBindings[5]))
            {
                result = false;
            }
        }
        else
        {
            if (kind == 3)
            {
                if (canUseItem(keyBindings[3]) || canUseItem(keyBindings[6]) || canUseItem(keyBindings[7]))
                {
                    result = false;
                }
            }
            else
            {
                if (canUseItem(keyBindings[kind]))
                {
                    result = false;
                }
            }
        }
        return result;
    }

    public static int snapX(int id)
    {
        return Game.getSlotIndex(id);
    }

    /**
     * Linear search of the 24 records by id. It returns the record number, not the int offset, so
     * callers multiply by 3, and -1 when the id is absent; duplicate ids resolve to the lowest
     * record.
     */
    private int getAnimSpan(int id)
    {
        int index;
        for (index = 0; index < 24; index++)
        {
            if (id == itemSlots[index * 3])
            {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * Sorts an animation id into the mode passed to stepMove and isOnStage. Ids 2 to 444 give 0,
     * 449 to 516 give 1, and ids up to 1, 445 to 448 and 517 up give 2. For example 58 gives 0,
     * 453 gives 1 and -1 gives 2.
     */
    private static int getCooldown(int kind)
    {
        int mode = 1;
        if (kind > 1 && kind < 445)
        {
            mode = 0;
        }
        else
        {
            if (kind <= 448 || kind >= 517)
            {
                mode = 2;
            }
        }
        return mode;
    }

    /**
     * Adjusts a base speed in fixed-point for terrain and pause, then adds the spawn attack bonus.
     * tryStep and resetView get their speeds here through getMoveSpeedX and getMoveSpeedY.
     */
    private int applySpeedMod(int value)
    {
        int active = 1;
        // A running slowTimer turns the reduction off.
        if (slowTimer > 0)
        {
            active = 0;
        }
        else
        {
            // Standing inside a kind 39 or kind 4 actor held in target3 keeps the reduction.
            // updateRect(0) refreshes its box first; if the player is outside it or
            // Actor.isVisible reports the actor, target3 is released and the reduction is dropped.
            if (target3 != null && (target3.kind == 39 || target3.kind == 4))
            {
                target3.updateRect(0);
                if (!Game.pointInRect(posX, posY, target3.collisionBox) || Actor.isVisible(target3))
                {
                    target3 = null;
                    active = 0;
                }
            }
            else
            {
                active = 0;
            }
        }
        if (active != 0)
        {
            // Two thirds through a shift and a division: 2048 becomes 4096 / 3 = 1365.
            value = (value << 1) / 3;
        }
        else
        {
            if (paused)
            {
                value = 0;
            }
        }
        // A zero result, as when paused, stays zero; any other gets toFixed(params[6]) added. For
        // example 1365 with params[6] 1 grows by one pixel in fixed-point.
        return value != 0 ? value + attackRange() : value;
    }

    /**
     * Returns true when a collision cell blocks movement; updateBehavior and isFlyer use it that
     * way. In the idle states a cell blocks when its 0x80 bit is clear. Otherwise it blocks when
     * isActionAllowed rejects the cell with that bit removed.
     */
    private boolean canUseItem(int cell)
    {
        boolean result = false;
        boolean flagged = hasFlag(512);
        if (isIdle())
        {
            if ((cell & 0x80) == 0)
            {
                result = true;
            }
        }
        else
        {
            if (!isActionAllowed(cell & ~0x80))
            {
                result = true;
            }
            // The non-idle path also syncs flag 512 and layer from readKeyCodeA(). Code 12 sets
            // the flag with layer 70 and code 1 clears it with layer 20. Code 13 keeps the flag as
            // it was on entry and re-applies the matching layer, and any other code changes
            // nothing.
            int keyCode = readKeyCodeA();
            if (keyCode == 12)
            {
                addFlags(512);
                layer = 70;
            }
            else
            {
                if (keyCode != 1)
                {
                    if (keyCode != 13)
                    {
                        return result;
                    }
                    if (flagged)
                    {
                        addFlags(512);
                        layer = 70;
                        return result;
                    }
                }
                clearFlag(512);
                layer = 20;
            }
        }
        return result;
    }

    /**
     * Applies one frame of movement from the held conditions and returns true. When no movement
     * condition is held, it stops, enters the state given as speed and returns false, so speed is
     * the state to fall back to.
     */
    private boolean tryStep(int speed)
    {
        int fastX;
        int fastY;
        boolean result = true;
        boolean heldCombat = Game.checkCondition(16350);
        // State 14 also counts as moving when only the 4112 or 8256 condition is held.
        if (state == 14 && (Game.checkCondition(4112) || Game.checkCondition(8256)))
        {
            heldCombat = true;
        }

        if (heldCombat)
        {
            boolean blockedCell;
            // The step is applied only when this check is true. Outside the idle states it is
            // isActionAllowed on keyBindings[8] after reading the key code; in the idle states it
            // is bit 0x80 of the tile flags under the actor.
            if (!isIdle())
            {
                readKeyCodeA();
                blockedCell = isActionAllowed(keyBindings[8]);
            }
            else
            {
                blockedCell = (Game.tileFlagsAt(posX >> 8, posY >> 8) & 0x80) != 0;
            }
            if (blockedCell)
            {
                stepX = 0;
                stepY = 0;
                fastX = getMoveSpeedX();
                fastY = getMoveSpeedY();
                // Diagonals are tested before single axes, and 1028 or 2304 combined with 4112 or
                // 8256 also give a diagonal. Diagonals scale each axis by 707 / 1000, about one
                // over root two, so fastX 2048 gives 1447 per axis and the total length stays near
                // 2048. Single axes: 1028 is negative y, 2304 positive y, 4112 negative x, 8256
                // positive x.
                if (!Game.checkCondition(2) && (!Game.checkCondition(1028) || !Game.checkCondition(4112)))
                {
                    if (!Game.checkCondition(128) && (!Game.checkCondition(2304) || !Game.checkCondition(4112)))
                    {
                        if (Game.checkCondition(8) || Game.checkCondition(1028) && Game.checkCondition(8256))
                        {
                            stepX = fastX * 707 / 1000;
                            stepY = -fastY * 707 / 1000;
                        }
                        else
                        {
                            if (Game.checkCondition(512) || Game.checkCondition(2304) && Game.checkCondition(8256))
                            {
                                stepX = fastX * 707 / 1000;
                                stepY = fastY * 707 / 1000;
                            }
                            else
                            {
                                if (Game.checkCondition(1028))
                                {
                                    stepY = -fastY;
                                }
                                else
                                {
                                    if (Game.checkCondition(2304))
                                    {
                                        stepY = fastY;
                                    }
                                    else
                                    {
                                        if (Game.checkCondition(4112))
                                        {
                                            stepX = -fastX;
                                        }
                                        else
                                        {
                                            if (Game.checkCondition(8256))
                                            {
                                                stepX = fastX;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        stepX = -fastX * 707 / 1000;
                        stepY = fastY * 707 / 1000;
                    }
                }
                else
                {
                    stepX = -fastX * 707 / 1000;
                    stepY = -fastY * 707 / 1000;
                }
                // State 14 keeps only horizontal motion.
                if (state == 14)
                {
                    stopVertical();
                }
                // Standing on a moving kind 4 actor adds its whole step; a lifting kind 104 actor
                // adds only its vertical step, so the player travels with it.
                if (target3 != null && target3.kind == 4 && target3.isMoving())
                {
                    stepX += target3.stepX;
                    stepY += target3.stepY;
                }
                if (target3 != null && target3.kind == 104 && target3.isLifting())
                {
                    stepY += target3.stepY;
                }
                // State 14 skips tile collision; every other state clips the step before it is
                // used.
                if (state != 14)
                {
                    updateBehavior();
                }
                // With no step left, facing follows the held conditions; otherwise it follows the
                // direction of the step.
                if (stepX == 0 && stepY == 0)
                {
                    computeDamageSpawn();
                }
                else
                {
                    computeTarget(Actor.scaledDistance(stepX, stepY));
                }

                // Walk animation by state: 14 plays the trap animation, 22 plays 453, 73 uses
                // updateAi, and all others except 7 and 37 use the per-item walk. States 7 and 37
                // keep the aim animation their own update code sets.
                if (!isIdle())
                {
                    if (state == 14)
                    {
                        updateTrap();
                    }
                    else if (state != 7 && state != 37)
                    {
                        if (state == 22)
                        {
                            queueAnimation(453, -1);
                        }
                        else
                        {
                            if (state == 73)
                            {
                                updateAi();
                            }
                            else
                            {
                                updateCatchPlayer();
                            }
                        }
                    }
                }
                // resetView must follow updateBehavior so the clipped step and turnDir are the
                // ones applied; state 14 is not moved here.
                if (state != 14)
                {
                    resetView();
                }
                // The idle states choose facing from the open directions and play animation 495.
                if (isIdle())
                {
                    steerToward(495);
                }
            }
        }
        else
        {
            stopMoving();
            setDelay(speed);
            result = false;
        }
        return result;
    }

    /**
     * Sets the fatal fall threshold in fixed-point units; 0 selects the default 51200.
     */
    public static void setMode(int size)
    {
        if (size == 0)
        {
            PlayerActor.bufferSize = 51200;
        }
        else
        {
            PlayerActor.bufferSize = size;
        }
    }

    /**
     * Starts a hit cooldown only when none is running, so repeated hits cannot extend it; zero and
     * negative values are ignored.
     */
    void setState4(int value)
    {
        if (hitCooldown <= 0 && value > 0)
        {
            hitCooldown = value;
        }
    }

    /**
     * Clamps only the top at rageScale * 32000; negative amounts are not floored here.
     */
    private void addRage(int amount)
    {
        params[12] += amount;
        if (params[12] >= rageScale * 32000)
        {
            params[12] = rageScale * 32000;
        }
    }

    /**
     * Sets facing for the idle states from the open directions, then plays animation speed.
     * spawnBurst refreshes freeDirMask first, and the wanted directions are built from the signs
     * of stepX and stepY.
     */
    private void steerToward(int speed)
    {
        int bits = 0;
        spawnBurst();
        desiredDirMask = 0;
        if (stepX > 0)
        {
            desiredDirMask |= 4;
        }
        else
        {
            if (stepX < 0)
            {
                desiredDirMask |= 0x40;
            }
        }
        if (stepY > 0)
        {
            desiredDirMask |= 0x10;
        }
        else
        {
            if (stepY < 0)
            {
                desiredDirMask |= 1;
            }
        }
        // An open bit on one vertical side opens both vertical bits (0x11), and likewise for the
        // horizontal ones (0x44), so an open axis counts in either direction.
        int freeMask = freeDirMask;

        if ((freeMask & 0x11) != 0)
        {
            freeMask |= 0x11;
        }
        if ((freeMask & 0x44) != 0)
        {
            freeMask |= 0x44;
        }
        // bits becomes the lowest direction present in both masks; the loop ends because the guard
        // has found at least one.
        if ((desiredDirMask & freeMask) != 0)
        {
            while ((desiredDirMask & freeMask & 1 << bits) == 0)
            {
                bits++;
            }
        }
        // moveDir changes only when unset or when a wanted direction is open, so a blocked wish
        // keeps the last open facing. Example: a step in +x and -y wants 0x05; with only 0x44
        // open, bits is 2 and the actor faces 2. With moveDir -1 and no overlap, bits is still 0
        // and facing becomes 0.
        if (moveDir == -1 || desiredDirMask != 0 && (freeMask & desiredDirMask) != 0)
        {
            moveDir = bits;
        }
        computeTarget(moveDir);
        queueAnimation(speed, -1);
    }

    /**
     * Chooses the attack animation by item group: 28 by default, 33 for items 4 to 7, 287 for 8 to
     * 11 and 362 for 16 to 19, with 524 instead when kind is 9. Kind 37 goes to
     * startShootAnimation, which for items 8 to 11 also drives the beam effect.
     */
    void startAttack(int kind)
    {
        int anim;
        if (kind == 37)
        {
            startShootAnimation();
        }
        else
        {
            anim = 28;
            if (isFacingLeft())
            {
                anim = 33;
            }
            else
            {
                if (isFacingRight())
                {
                    anim = 287;
                }
                else
                {
                    if (isCharging())
                    {
                        anim = 362;
                    }
                }
            }
            queueAnimation(kind == 9 ? 524 : anim, -1);
        }
    }

    /**
     * Decides which attack state a press leads to. Nothing happens while canMove is false, or when
     * the loaded amount is zero or less but reserve remains; the reload in update handles that
     * case.
     */
    private void tryAttack(int attackKind)
    {
        if (canMove)
        {
            // With nothing loaded or in reserve, a selected weapon falls back to state 45, the
            // per-group swing.
            if (getTotalCharge() <= 0 && !isReloaded())
            {
                stopMoving();
                setDelay(45);
            }
            else if (computeDamage() > 0)
            {
                // Items 12 to 15 and 20 to 23 fire only while their gauge is below the stamina
                // cap, and a full gauge plays sound 18 instead. Items 8 to 11 start the beam state
                // 39 when no movement condition is held.
                if (isVerticalMover())
                {
                    if (!isSideTwoFlag())
                    {
                        stopMoving();
                        setDelay(42);
                    }
                    else
                    {
                        Game.playSound(18);
                    }
                }
                else if (isStunned())
                {
                    if (!hasCounter())
                    {
                        stopMoving();
                        setDelay(46);
                    }
                    else
                    {
                        Game.playSound(18);
                    }
                }
                else if (isFacingRight() && !Game.checkCondition(16350))
                {
                    stopMoving();
                    setDelay(39);
                }
                else
                {
                    // prevState records where to return after the shot. Shots started from 38, 11
                    // or 37 are not stored, so a chained shot still returns to the state before
                    // the chain.
                    if (attackKind != 38 && attackKind != 11 && attackKind != 37)
                    {
                        prevState = attackKind;
                    }
                    // Both branches pick 11 for kind 9, and 37 (move and shoot) when a movement
                    // condition is held and the item is outside groups 0 to 3 and 16 to 19;
                    // everything else gets 38. Without a target, the aim follows facing; with one,
                    // facing turns toward targetAngle.
                    if (target4 == null)
                    {
                        if (!canAct)
                        {
                            return;
                        }
                        stopMoving();
                        if (attackKind == 9)
                        {
                            state = 11;
                        }
                        else if (Game.checkCondition(16350) && !isSpecialKind() && !isCharging())
                        {
                            state = 37;
                        }
                        else
                        {
                            state = 38;
                        }
                        animSpeed = 12800;
                        targetAngle = Actor.directionToAngle(params[35]);
                        startAttack(attackKind);
                    }
                    else
                    {
                        if (!canAct)
                        {
                            return;
                        }
                        stopMoving();
                        animSpeed = 12800;
                        if (attackKind == 9)
                        {
                            state = 11;
                        }
                        else if (Game.checkCondition(16350) && !isSpecialKind() && !isCharging())
                        {
                            state = 37;
                        }
                        else
                        {
                            state = 38;
                        }
                        computeTarget(Actor.toDirection8(targetAngle));
                        startAttack(attackKind);
                    }
                    // lastAngle is what states 11 and 38 aim bullets with.
                    lastAngle = targetAngle;
                }
            }
        }
    }

    /**
     * Adds to the gauge in params[16] for items 20 to 23. Reaching getStaminaCap() clamps it there
     * and sets params[17] to 48, so update's countdown skips the next 48 frames; below the cap the
     * gauge is floored at 0. Example: cap 160 and gauge 158 plus 2 gives 160 and starts the wait.
     */
    private void addStamina(int amount)
    {
        params[16] += amount;
        if (hasCounter())
        {
            params[17] = 48;
            params[16] = getStaminaCap();
        }
        else
        {
            if (params[16] < 0)
            {
                params[16] = 0;
            }
        }
    }

    /**
     * Plays the animation for combo states 46 and 47. For 48 it picks from Game.randomRange(0, 2):
     * 1 gives 423, 2 gives 428, and anything else keeps 418. Other skill values do nothing.
     */
    private void performSkill(int skill)
    {
        int anim = 418;
        switch (skill)
        {
            case 46:
                queueAnimation(408, 1);
                break;
            case 47:
                queueAnimation(413, 1);
                break;
            case 48:
                switch (Game.randomRange(0, 2))
                {
                    case 1:
                        anim = 423;
                        break;
                    case 2:
                        anim = 428;
                }

                queueAnimation(anim, 1);
                break;
        }
    }

    /**
     * Same rule as addStamina for items 12 to 15, with params[14] as the gauge and params[15] as
     * the wait.
     */
    private void addSecondaryStamina(int amount)
    {
        params[14] += amount;
        if (isSideTwoFlag())
        {
            params[15] = 48;
            params[14] = getStaminaCap();
        }
        else
        {
            if (params[14] < 0)
            {
                params[14] = 0;
            }
        }
    }

    /**
     * Plans the arc for states 26, 29 and 32: it fills start, target, midpoint and peak for
     * MathUtil.bezier and resets the step counter. Positions are fixed-point with 8 fraction bits
     * and cells are 20 pixels, so a cell centre is cell * 20 + 10 pixels, passed through toFixed.
     */
    private void planRoute(int kind)
    {
        int k;
        animStep3 = 0;
        // findSpecialCell() gives the number of steps the arc is split into.
        animSteps2 = findSpecialCell();
        startX = posX;
        startY = posY;
        int dir = params[35];
        int cellX = MathUtil.fixedToInt(posX) / 20;
        int cellY = MathUtil.fixedToInt(posY) / 20;
        // Kind 6 (state 26): facing 0 scans cells in negative y until tile type 12. That scan has
        // no bound, so a type 12 tile must lie in the column. Facings 2 and 6 jump by the route
        // offsets instead.
        if (kind == 6)
        {
            if (dir == 0)
            {
                do
                {
                    cellY--;
                }
                while (Game.tileTypeAt(cellX, cellY) != 12);
            }
            else if (dir == 2 || dir == 6)
            {
                cellX += offsetX2;
                cellY += offsetY3;
            }
            if (dir == 0)
            {
                targetX = posX;
            }
            else if (dir == 2 || dir == 6)
            {
                targetX = MathUtil.toFixed(cellX * 20 + 10);
            }
            targetY = MathUtil.toFixed(cellY * 20 + 10);
        }
        else if (kind == 7)
        {
            if (dir == 4)
            {
                if (offsetY3 == 0)
                {
                    do
                    {
                        cellY++;
                    }
                    while (Game.tileTypeAt(cellX, cellY) != 1);
                }
                else
                {
                    cellY += offsetY3;
                }
            }
            else if (dir == 2 || dir == 6)
            {
                cellX += offsetX2;
                cellY += offsetY3;
            }
            if (dir == 4)
            {
                targetX = posX;
            }
            else if (dir == 2 || dir == 6)
            {
                targetX = MathUtil.toFixed(cellX * 20 + 10);
            }
            targetY = MathUtil.toFixed(cellY * 20 + 10);
        }
        else if (kind == 8)
        {
            do
            {
                if (dir == 0)
                {
                    --cellY;
                }
                else if (dir == 4)
                {
                    ++cellY;
                }
                else if (dir == 6)
                {
                    --cellX;
                }
                else if (dir == 2)
                {
                    ++cellX;
                }
                k = Game.tileTypeAt(cellX, cellY);
            }
            while ((!isOnLowerLevel() || k != 1 && k != 13) && (!hasFlag(512) || k != 12 && k != 13));
            if (dir != 0 && dir != 4)
            {
                if (dir == 6 || dir == 2)
                {
                    targetX = MathUtil.toFixed(cellX * 20 + 10);
                    targetY = posY;
                }
            }
            else
            {
                targetX = posX;
                targetY = MathUtil.toFixed(cellY * 20 + 10);
            }
        }
        // The peak is one cell, 5120 fixed-point units, above the higher endpoint: start y 25600
        // and target y 20480 give topY 15360.
        midX2 = (startX + targetX) / 2;
        int top;
        if (startY < targetY)
        {
            top = startY;
        }
        else
        {
            top = targetY;
        }
        top -= 5120;
        topY = top;
    }

    /**
     * Returns godMode, the flag set by setPaused.
     */
    public static boolean revertIfBlocked()
    {
        return godMode;
    }

    /**
     * Clears Game.lockedTarget, then restores the full-map movement limits.
     */
    public static void computeOffset()
    {
        Game.lockedTarget = null;
        pushPosition();
    }

    /**
     * Left and top become 0, and right and bottom come from Game.mapBounds[2] and [3].
     */
    public static void pushPosition()
    {
        scrollBounds[0] = 0;
        scrollBounds[1] = 0;
        scrollBounds[2] = Game.mapBounds[2];
        scrollBounds[3] = Game.mapBounds[3];
    }

    /**
     * Returns autoFire, the flag set by setHidden or weapon type 0.
     */
    public static boolean tickBubble()
    {
        return autoFire;
    }

    /**
     * Decides whether an actor may become target4. The player and the actor must agree on flag
     * 1024. In state 66 distance is measured from a point 120 and 160 pixels into the camera;
     * otherwise it is measured from actor to player.
     */
    private boolean isChaseable(Actor actor)
    {
        boolean result;

        int dist;
        if (actor.hasFlag(1024) && !hasFlag(1024) || !actor.hasFlag(1024) && hasFlag(1024))
        {
            result = false;
        }
        else
        {
            if (hasFlagBit1())
            {
                int x = Game.cameraX + 120 << 8;
                int y = Game.cameraY + 160 << 8;
                dist = Game.distance(actor.posX, actor.posY, x, y);
            }
            else
            {
                dist = Game.distance(actor, this);
            }
            // Accepted kinds: 19 with params[0] 14 and owner frame 2 or 12 while the player is
            // still; 12 active; 1 targetable; 22 awake; 41 combat-ready. Kind 39 must be alive,
            // lack flag 64, be in state 0, have bit 0x2000 in params[4] and pass the Actor
            // isInvulnerable plus isFrozen or isSelectable, chosen by whether the player holds
            // items 8 to 11. All also need Actor.isVisible false, the aim cone or distance 60, and
            // nothing blocking. Kind 39 actors are cast, so they must be PlayerActor.
            result = (actor.kind == 19 && actor.animator != null && actor.params[0] == 14 && (actor.getOwnerY() == 2 || actor.getOwnerY() == 12) && stepX == 0
                    && stepY == 0 || actor.kind == 12 && actor.isActive() || actor.kind == 1 && actor.isTargetable()
                    || actor.kind == 22 && actor.isAwake() || actor.kind == 41 && actor.isCombatReady() || actor.kind == 39 && actor.isAlive() && !actor.hasFlag(64)
                    && actor.state == 0 && ((PlayerActor) actor).baseIsInvulnerable()
                    && (((PlayerActor) actor).baseIsFrozen() && !Game.player.isFacingRight() || ((PlayerActor) actor).baseIsSelectable() && Game.player.isFacingRight())
                    && (actor.params[4] & 0x2000) != 0) && !Actor.isVisible(actor)
                    && (isInAimCone(actor) || dist <= 60) && !isBlockedBetween(this, actor);
        }
        return result;
    }

    /**
     * Walk animation for state 73: 337 for items 0 to 3, 342 for items 4 to 11 and 382 for 16 to
     * 19; other items keep the current animation.
     */
    private void updateAi()
    {
        if (isSpecialKind())
        {
            queueAnimation(337, -1);
        }
        else
        {
            if (isFacingLeft())
            {
                queueAnimation(342, -1);
            }
            else
            {
                if (isFacingRight())
                {
                    queueAnimation(342, -1);
                }
                else
                {
                    if (isCharging())
                    {
                        queueAnimation(382, -1);
                    }
                }
            }
        }
    }

    /**
     * Moves reserve into the load, up to the item's base. Example: base 30, load 5 and reserve 40
     * move 25, leaving 30 and 15. With reserve 10 only 10 moves, leaving 15 and 0.
     */
    private void drawBeam()
    {
        int amount = getItemBase() - computeDamage();
        if (totalDropWeight() < amount)
        {
            amount = totalDropWeight();
        }
        addSlotBonus(itemIndex, -amount);
        addSlotValue(itemIndex, amount);
    }

    /**
     * Returns the player to play after a death or a fatal fall: state 51 when it was 54, otherwise
     * 2. If Game.respawnPoint exists, the player moves there, with its screenY and flags fields
     * used as x and y. Landing on tile 12 sets flag 512 and layer 70; otherwise the flag is
     * cleared with layer 20, then Game.markRespawn gets 30.
     */
    private void updateHitPath()
    {
        clearFlag(16);
        if (state == 54)
        {
            setDelay(51);
        }
        else
        {
            setDelay(2);
        }
        if (Game.respawnPoint != null)
        {
            posX = Game.respawnPoint.screenY;
            posY = Game.respawnPoint.flags;
            if (Game.tileAt(posX >> 8, posY >> 8) == 12)
            {
                addFlags(512);
                layer = 70;
            }
            else
            {
                clearFlag(512);
                layer = 20;
            }
            Game.markRespawn(this, 30);
        }
    }

    /**
     * Death wait for states 54 and 74. Once the animation ends, linkNearbyTargets may spend a
     * revive item and raise health. The player respawns only if health is then positive; otherwise
     * the game ends, so the revive must run before the check.
     */
    private void tick()
    {
        stopMoving();
        if (animator.isFinished())
        {
            linkNearbyTargets();
            if (params[4] > 0)
            {
                updateHitPath();
            }
            else
            {
                Game.gameOver();
            }
        }
    }

    // Damages every enemy whose box overlaps the landing area.
    private void crushNearby()
    {
        // Each hit passes 30 with kind 18, the same call shapes updateAimTarget uses; kinds 22 and
        // 41 are cast and so must be PlayerActor.
        for (int i = 0; i < Game.actorCount; i++)
        {
            Actor actor = Game.actors[i];
            if (Actor.isEnemyKind(actor.kind) && !Actor.isVisible(actor))
            {
                actor.updateRect(0);
                if (!Game.isEmptyRect(actor.collisionBox) && Game.rectsOverlap(actor.collisionBox, attackRect))
                {
                    Game.playSound(23);
                    if (actor.kind == 1)
                    {
                        actor.setPosition(30, 18, -1);
                    }
                    else if (actor.kind == 22)
                    {
                        ((PlayerActor) actor).baseHurt(30, 18, true);
                    }
                    else if (actor.kind == 41)
                    {
                        ((PlayerActor) actor).baseStrike(30, 18, true);
                    }
                }
            }
        }
    }

    /**
     * True while boostTimer runs; computeDamage2 then applies speedBonus.
     */
    static boolean isNearPlayer()
    {
        return boostTimer > 0;
    }

    /**
     * Spends one revive item, trying 4, then 5, then 6. Each heals its percent of params[3] and
     * starts a guard through notifyStage; for example params[3] 200 at 50 percent adds 100.
     * Nothing happens when the counts of 4 to 6 add up to zero.
     */
    private void linkNearbyTargets()
    {
        int drop;
        int total;
        total = 0;
        drop = 0;
        for (int i = 4; i <= 6; i++)
        {
            total += Game.getItemCount(i);
        }
        if (total == 0)
        {
            return;
        }
        drop = 1;
        if (Game.getItemCount(4) > 0)
        {
            Game.addItem(4, -1);
            int amount = params[3] * Game.getReviveHealSmall() / 100;
            params[4] += amount;
            notifyStage(Game.getReviveGuardSmall());
        }
        else
        {
            if (Game.getItemCount(5) > 0)
            {
                Game.addItem(5, -1);
                int amount = params[3] * Game.getReviveHealMedium() / 100;
                params[4] += amount;
                notifyStage(Game.getReviveGuardMedium());
            }
            else
            {
                if (Game.getItemCount(6) > 0)
                {
                    Game.addItem(6, -1);
                    int amount = params[3] * Game.getReviveHealLarge() / 100;
                    params[4] += amount;
                    notifyStage(Game.getReviveGuardLarge());
                }
                else
                {
                    drop = 0;
                }
            }
        }
        // The heal sprite is shared and created on first use.
        if (drop != 0)
        {
            Game.playSound(19);
            if (healEffect == null)
            {
                healEffect = new Sprite(Game.spriteResources[5], 0, 0);
            }
            healEffect.play(79, 1);
        }
    }

    /**
     * Sets facing from the held conditions, first match wins: 4112 gives 6, 8256 gives 2, 2 gives
     * 7, 128 gives 5, 512 gives 3, 8 gives 1, 1028 gives 0 and 2304 gives 4. These match tryStep's
     * steps, so 0 is negative y, 2 positive x, 4 positive y, 6 negative x, and odd facings are the
     * diagonals between. With none held, facing is unchanged.
     */
    private void computeDamageSpawn()
    {

        if (Game.checkCondition(4112))
        {
            computeTarget(6);
        }
        else
        {
            if (Game.checkCondition(8256))
            {
                computeTarget(2);
            }
            else
            {
                if (Game.checkCondition(2))
                {
                    computeTarget(7);
                }
                else
                {
                    if (Game.checkCondition(128))
                    {
                        computeTarget(5);
                    }
                    else
                    {
                        if (Game.checkCondition(512))
                        {
                            computeTarget(3);
                        }
                        else
                        {
                            if (Game.checkCondition(8))
                            {
                                computeTarget(1);
                            }
                            else
                            {
                                if (Game.checkCondition(1028))
                                {
                                    computeTarget(0);
                                }
                                else
                                {
                                    if (Game.checkCondition(2304))
                                    {
                                        computeTarget(4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Aim animation for state 7: 138, 148, 302 or 367 by item group. Items 12 to 15 and 20 to 23
     * keep the current animation.
     */
    private void updateSpawner()
    {

        if (isSpecialKind())
        {
            queueAnimation(138, -1);
        }
        else
        {
            if (isFacingLeft())
            {
                queueAnimation(148, -1);
            }
            else
            {
                if (isFacingRight())
                {
                    queueAnimation(302, -1);
                }
                else
                {
                    if (isCharging())
                    {
                        queueAnimation(367, -1);
                    }
                }
            }
        }
    }

    /**
     * Walk animation for state 3 by item group, starting with 58 when no item is selected; the
     * first matching group wins.
     */
    private void updateCatchPlayer()
    {
        if (isReloaded())
        {
            queueAnimation(58, -1);
        }
        else
        {
            if (isSpecialKind())
            {
                queueAnimation(63, -1);
            }
            else
            {
                if (isFacingLeft())
                {
                    queueAnimation(68, -1);
                }
                else
                {
                    if (isFacingRight())
                    {
                        queueAnimation(312, -1);
                    }
                    else
                    {
                        if (isVerticalMover())
                        {
                            queueAnimation(322, -1);
                        }
                        else
                        {
                            if (isCharging())
                            {
                                queueAnimation(372, -1);
                            }
                            else
                            {
                                if (isStunned())
                                {
                                    queueAnimation(398, -1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks which straight directions are open for idle movement. Direction d gets bit d in
     * freeDirMask when the cell under the actor and the next two along d all have bit 0x80.
     */
    private void spawnBurst()
    {
        int k;
        freeDirMask = 0;
        int cellX = (posX >> 8) / 20;
        int cellY = (posY >> 8) / 20;
        int dx = 0;
        int dy = 0;
        for (int dir = 0; dir <= 6; dir += 2)
        {
            if (dir == 0)
            {
                dx = -1;
                dy = 0;
            }
            else if (dir == 2)
            {
                dx = 0;
                dy = 1;
            }
            else if (dir == 4)
            {
                dx = 1;
                dy = 0;
            }
            else if (dir == 6)
            {
                dx = 0;
                dy = -1;
            }
            // The offsets are passed crossed, dy to x and dx to y. That turns the dir 0 entry (dx
            // -1) into a scan toward negative y, which matches the facing table: 0 negative y, 2
            // positive x, 4 positive y, 6 negative x. k stops at the first cell without the bit,
            // and only k == 3 marks the direction.
            for (k = 0; k < 3 && (Game.tileMaskAt(dy * k + cellX, dx * k + cellY) & 0x80) != 0; k++)
            {
            }
            if (k == 3)
            {
                freeDirMask |= 1 << dir;
            }
        }
    }

    /**
     * Plays animation 547 directly, bypassing the per-facing lookup, and passes whether facing is
     * 6 to setSelected.
     */
    private void updateTrap()
    {
        setAnimation(547, -1);
        setSelected(params[35] == 6);
    }

    /**
     * Applies the current swing or stream hit to every actor overlapping blockedTiles, which
     * updateRect must have filled. Targets are enemies, active kind 12 and kind 39; each must lack
     * flag 64, have Actor.isVisible false, and pass Game.attackMode 1 or Actor.canAttack.
     */
    private void updateAimTarget()
    {
        for (int i = 0; i < Game.actorCount; i++)
        {
            Actor actor = Game.actors[i];
            int chance;
            int damage;
            if ((Actor.isEnemyKind(actor.kind) || actor.kind == 12 && actor.isActive() || actor.kind == 39) && !Actor.isVisible(actor) && (Game.attackMode == 1 || Actor.canAttack(actor, this)))
            {
                actor.updateRect(0);
                if (!Game.isEmptyRect(actor.collisionBox) && Game.rectsOverlap(actor.collisionBox, blockedTiles) && !actor.hasFlag(64))
                {
                    // A default hit is 30 of kind 17, with knockback on a Game.randomRange(0, 100)
                    // roll below 5. Items 12 to 15 hit for computeDamage2 as kind 19 with no
                    // knockback. Items 20 to 23 hit as kind 20, always knock back, and reset the
                    // cooldowns of both sides against enemies.
                    damage = 30;
                    chance = Game.randomRange(0, 100) < 5 ? 1 : 0;
                    int dirArg;
                    int kindArg;
                    if (isVerticalMover())
                    {
                        damage = computeDamage2();
                        dirArg = 3;
                        kindArg = 19;
                        chance = 0;
                    }
                    else if (isStunned())
                    {
                        damage = computeDamage2();
                        if (Actor.isEnemyKind(actor.kind))
                        {
                            resetCooldown();
                            actor.resetCooldown();
                        }
                        dirArg = 3;
                        kindArg = 20;
                        chance = 1;
                    }
                    else
                    {
                        dirArg = -1;
                        kindArg = 17;
                    }

                    // A kind 1 actor is knocked back only if none of the busy, locked or held
                    // statuses apply. Its step becomes 1024 along the angle from the player, and
                    // its facing turns opposite through (d + 4) % 8, so one pushed toward 2 faces
                    // 6.
                    if (actor.kind == 1)
                    {
                        actor.setAttacker(this);
                        actor.setPosition(damage, kindArg, dirArg);
                        if (chance != 0 && !Actor.isVisible(actor) && !actor.isLocked() && !actor.isStatusBusy() && !actor.isStatusDone() && !actor.isStatusHeld() && !actor.hasFlag(0x20000000))
                        {
                            int angle = MathUtil.angle(actor.posX - posX, actor.posY - posY);
                            actor.stepX = MathUtil.fixedToInt(MathUtil.cos(angle) * 1024);
                            actor.stepY = MathUtil.fixedToInt(MathUtil.sin(angle) * 1024);
                            int facing = (Actor.scaledDistance(actor.stepX, actor.stepY) + 4) % 8;
                            ((PlayerActor) actor).baseSetMoveCount(facing);
                            actor.setStatus(22);
                        }
                    }
                    else
                    {
                        // Other kinds take the hit through their own calls; kinds 22 and 41 are
                        // cast to reach the Actor hurt and strike, so they must be PlayerActor.
                        if (actor.kind == 12)
                        {
                            actor.applyDamage(damage, -1);
                        }
                        else
                        {
                            if (actor.kind == 22)
                            {
                                ((PlayerActor) actor).baseHurt(damage, kindArg, true);
                            }
                            else
                            {
                                if (actor.kind == 41)
                                {
                                    ((PlayerActor) actor).baseStrike(damage, kindArg, true);
                                }
                                else
                                {
                                    if (actor.kind == 39)
                                    {
                                        actor.damageAt(0, 0, damage, 17, -1);
                                    }
                                }
                            }
                        }
                    }
                    // Only default hits play sound 23.
                    if (kindArg == 17)
                    {
                        Game.playSound(23);
                    }
                }
            }
        }
    }

    /**
     * Lunge for combo states 46 and 47: the actor stops, then gets a 512 step (2 pixels per frame)
     * along the facing, with diagonals 512 on each axis. When paused, the step is left as it was.
     */
    private void updateHitReaction()
    {

        if (!paused)
        {
            stopMoving();
            switch (params[35])
            {
                case 0:
                    stepY = -512;
                    break;
                case 1:
                    stepX = 512;
                    stepY = -512;
                    break;
                case 2:
                    stepX = 512;
                    break;
                case 3:
                    stepX = 512;
                    stepY = 512;
                    break;
                case 4:
                    stepY = 512;
                    break;
                case 5:
                    stepX = -512;
                    stepY = 512;
                    break;
                case 6:
                    stepX = -512;
                    break;
                case 7:
                    stepX = -512;
                    stepY = -512;
                    break;
            }
        }
    }

    /**
     * Combo window: counts frames since the 16416 key was last seen held. Entering 46 or 47 sets
     * it to 3, so a press counts only in the last three frames before the animation ends, or while
     * the key is still held.
     */
    private void updateRidingOnPlatform()
    {
        comboStep++;
        if (isCombatKeyHeld())
        {
            comboStep = 0;
        }
    }

    /**
     * Animation for the aiming states 6 and 9. It reads state before setDelay stores the new
     * value, so entering 6 from 9 still plays 523 and resets facing to 0.
     */
    private void updateMountAction()
    {
        if (state == 9)
        {
            setBonus3(0);
            queueAnimation(523, -1);
        }
        else
        {
            if (isSpecialKind())
            {
                queueAnimation(18, -1);
            }
            else
            {
                if (isFacingLeft())
                {
                    queueAnimation(23, -1);
                }
                else
                {
                    if (isFacingRight())
                    {
                        queueAnimation(282, -1);
                    }
                    else
                    {
                        if (isCharging())
                        {
                            queueAnimation(357, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Spawns the beam effect actor (kind 53) at the player, one layer above, with flags 6144 and
     * the player's flag 512, and plays sound 35. effect4 must be set before updateSaveMenu runs.
     */
    private void updateLogic()
    {
        effect4 = Game.spawnActor(Game.player.posX, Game.player.posY, 53, 0);
        int anim = effect4.stepMove(0, 0, params[35]);
        effect4.resetAnimation(anim, -1);
        effect4.layer = layer + 1;
        effect4.addFlags(6144);
        if (hasFlag(512))
        {
            effect4.addFlags(512);
        }
        Game.playSound(35);
    }

    /**
     * Steers the beam effect for items 8 to 11. Row itemIndex - 8 of rowTable and the column for
     * the upgrade level pick its sequence, the effect is placed where the player will be after
     * this step, and flag 512 is copied. While loaded, every third frame spends getItemCost().
     */
    private void updateSaveMenu()
    {
        int index = itemIndex - 8;
        int level = Game.getUpgradeLevel(index + 8, 3);
        int seq = GameTables.rowTable[index][level];
        int anim = effect4.stepMove(seq, 0, params[35]);
        effect4.setAnimation(anim, -1);
        effect4.posX = posX + stepX;
        effect4.posY = posY + stepY;
        if (hasFlag(512))
        {
            effect4.addFlags(512);
        }
        else
        {
            effect4.clearFlag(512);
        }
        if (computeDamage() > 0 && MathUtil.frameCounter % 3 == 0)
        {
            addSlotValue(itemIndex, -getItemCost());
        }
    }

    /**
     * Shooting animation by group: 143 or 153, and for items 8 to 11 the beam, with effect4
     * created on first use. Other groups keep the current animation.
     */
    private void startShootAnimation()
    {
        if (isSpecialKind())
        {
            queueAnimation(143, -1);
        }
        else
        {
            if (isFacingLeft())
            {
                queueAnimation(153, -1);
            }
            else
            {
                if (isFacingRight())
                {
                    if (effect4 == null)
                    {
                        updateLogic();
                    }
                    updateSaveMenu();
                    queueAnimation(307, -1);
                }
            }
        }
    }

    /**
     * State 92 each frame: when the animation is finished, it returns to state 58 or 2. Before
     * that, each frame the hit rect is non-empty spends one params[24] charge, counts one in
     * params[25] and launches a projectile at target4, or at the position plus cos and sin of the
     * facing times 120.
     */
    private void startSummon()
    {

        if (animator.isFinished())
        {
            if (isReloadedPending())
            {
                setDelay(58);
            }
            else
            {
                setDelay(2);
            }
        }
        else
        {
            updateRect(2);
            if (!Game.isEmptyRect(blockedTiles))
            {
                changeState(-1);
                setMoveCount(1);
                Game.playSound(33);
                if (target4 != null)
                {
                    spawnProjectile(target4.posX, target4.posY);
                }
                else
                {
                    int dir = Actor.directionToAngle(params[35]);
                    int dx = MathUtil.cos(dir) * 120;
                    int dy = MathUtil.sin(dir) * 120;
                    spawnProjectile(dx + posX, dy + posY);
                }
            }
        }
    }

    /**
     * True when slotA is empty (-1); takeDamage then skips armor and spawn uses the default
     * params[1].
     */
    private boolean isHealthEmpty()
    {
        return slotA == -1;
    }

    private boolean isManaEmpty()
    {
        return slotB == -1;
    }

    /**
     * Uses Game.isKeyPressed on 16416, unlike hasActive, which uses Game.checkCondition on the
     * same value.
     */
    static boolean isCombatKeyHeld()
    {
        return Game.isKeyPressed(16416);
    }

    /**
     * Reports the 16416 condition and updates repeatCount as a side effect, so two calls in one
     * frame count twice.
     */
    private boolean hasActive()
    {
        boolean result = false;
        if (Game.checkCondition(16416))
        {
            repeatCount++;
            result = true;
        }
        else
        {
            repeatCount = 0;
        }

        return result;
    }

    /**
     * True in states 118 to 121; targeting refreshes and scans are skipped then.
     */
    private boolean isCarrying()
    {
        return isReady() || isBattleIdle();
    }

    /**
     * stageParams holds five ints per item: 0 base load, 1 totalWeight, 2 the reload countdown
     * (computeAttackMask), 3 the cost per shot, 4 the total used by updateFacing.
     */
    private int getItemCost()
    {
        return GameTables.stageParams[itemIndex * 5 + 3];
    }

    public static int getMaxHealth()
    {
        return maxHealth;
    }

    public static int getMaxMana()
    {
        return maxMana;
    }

    /**
     * For example rageScale 3 gives 96000.
     */
    public static int getMaxRage()
    {
        return rageScale * 32000;
    }

    /**
     * Damage for items 12 to 23: item damage, then the tier bonus for slotA 3, then the boost.
     * Example: 40 with a 25 percent tier bonus gives 50, and speedBonus 100 doubles it to 100.
     */
    private static int computeDamage2()
    {
        int af = Game.getItemDamage(Game.getItemKey(Game.player.itemIndex));
        PlayerActor player = Game.player;
        int base = applyTierBonus(af);
        return isNearPlayer() ? base * (speedBonus + 100) / 100 : base;
    }

    /**
     * Gauge cap: item capacity times 16 through << 4, so capacity 10 gives 160.
     */
    private static int getStaminaCap()
    {
        return Game.getItemCapacity(Game.getItemKey(Game.player.itemIndex)) << 4;
    }

    /**
     * getStaminaLimit and getStaminaMax both return getStaminaCap(), the value hasCounter and
     * isSideTwoFlag compare against.
     */
    static int getStaminaLimit()
    {
        return getStaminaCap();
    }

    static int getStaminaMax()
    {
        return getStaminaCap();
    }

    /**
     * Per-frame speed in fixed-point (256 per pixel) by state: 1536 in 7, 37 and 73, 768 when
     * idle, 512 in 14 to 16, when mounted or in state 57, otherwise 2048, each passed through
     * applySpeedMod. getMoveSpeedY matches except it has no case for 14 to 16, so those states
     * move vertically at 2048.
     */
    private int getMoveSpeedX()
    {
        int speed;
        if (state == 7 || state == 37 || state == 73)
        {
            speed = applySpeedMod(1536);
        }
        else
        {
            if (isIdle())
            {
                speed = applySpeedMod(768);
            }
            else
            {
                if (isSideOne())
                {
                    speed = applySpeedMod(512);
                }
                else
                {
                    if (isSelectable())
                    {
                        speed = applySpeedMod(512);
                    }
                    else
                    {
                        if (state == 57)
                        {
                            speed = applySpeedMod(512);
                        }
                        else
                        {
                            speed = applySpeedMod(2048);
                        }
                    }
                }
            }
        }
        return speed;
    }

    private int getMoveSpeedY()
    {
        int speed;
        if (state == 7 || state == 37 || state == 73)
        {
            speed = applySpeedMod(1536);
        }
        else
        {
            if (isIdle())
            {
                speed = applySpeedMod(768);
            }
            else
            {
                if (isSelectable())
                {
                    speed = applySpeedMod(512);
                }
                else
                {
                    if (state == 57)
                    {
                        speed = applySpeedMod(512);
                    }
                    else
                    {
                        speed = applySpeedMod(2048);
                    }
                }
            }
        }
        return speed;
    }

    /**
     * Bullet style 3 for items 16 to 19, otherwise 0.
     */
    private int getAttackStyle()
    {
        return isCharging() ? 3 : 0;
    }

    /**
     * True only when getOwnerY() is exactly -1, since isOnStage treats -1 as an exact match.
     * update keeps an existing target only in that case.
     */
    boolean isAtHome()
    {
        return isOnStage(-1) || isOnStage(-1);
    }

    /**
     * True while comboStep is at most 3, the combo chaining window.
     */
    private boolean isLeader()
    {
        return comboStep <= 3;
    }

    /**
     * States 118 to 120; with 121 they form isCarrying.
     */
    private boolean isReady()
    {
        return state == 120 || state == 118 || state == 119;
    }

    boolean isBattleIdle()
    {
        return state == 121;
    }

    private int getItemBase()
    {
        return GameTables.stageParams[itemIndex * 5];
    }

    public static void setHidden(boolean enabled)
    {
        PlayerActor.autoFire = enabled;
    }

    /**
     * Tests whether an actor lies within 64 angle units of the facing, wrapping as if a full turn
     * were 256. Facing 96 to 160 checks both sides directly. Facing up to 64 accepts angles up to
     * dir + 64 or from dir + 192, and facing above 160 accepts up to dir - 192 or from dir - 64.
     * Example: facing 0 accepts 0 to 64 and 192 upward.
     */
    private boolean isInAimCone(Actor actor)
    {
        boolean result = true;
        int angle = MathUtil.angle(actor.posX - posX, actor.posY - posY);
        int dirDeg = Actor.directionToAngle(params[35]);
        if (dirDeg >= 96 && dirDeg <= 160)
        {
            if (angle >= dirDeg - 64)
            {
                dirDeg += 64;
                if (angle <= dirDeg)
                {
                    return result;
                }
            }
        }
        else if (dirDeg <= 64)
        {
            if (angle <= dirDeg + 64)
            {
                return result;
            }
            dirDeg += 192;
            if (angle >= dirDeg)
            {
                return result;
            }
        }
        else if (dirDeg >= 128)
        {
            if (angle <= dirDeg - 192)
            {
                return result;
            }
            dirDeg -= 64;
            if (angle >= dirDeg)
            {
                return result;
            }
        }
        return false;
    }

    /**
     * Overwrites the loaded amount; setSlotBonus and addSlotBonus do the same for the reserve. All
     * of them need an existing record for slot.
     */
    public final void setSlotValue(int slot, int value)
    {
        int index = getAnimSpan(slot);
        itemSlots[index * 3 + 1] = value;
    }

    public final void setSlotBonus(int slot, int value)
    {
        int index = getAnimSpan(slot);
        itemSlots[index * 3 + 2] = value;
    }

    public final void addSlotBonus(int slot, int value)
    {
        int index = getAnimSpan(slot);
        itemSlots[index * 3 + 2] += value;
    }

    /**
     * Resolves an animation id through stepMove, with its getCooldown mode and the current facing,
     * then starts it. delta goes straight to setAnimation; callers pass 1 or -1.
     */
    public final void queueAnimation(int kind, int delta)
    {
        setAnimation(stepMove(kind, getCooldown(kind), params[35]), delta);
    }

    /**
     * Offsets persist until set again and are read by planRoute for kinds 6 and 7.
     */
    public final void setRouteOffset(int x, int y)
    {
        offsetX2 = x;
        offsetY3 = y;
    }

    /**
     * Holding an actor disables attacks by clearing canMove; releasing restores it.
     */
    final void setCarried(Actor carried, boolean flag)
    {
        if (flag)
        {
            canMove = false;
            this.carried = carried;
        }
        else
        {
            canMove = true;
            this.carried = null;
        }
    }

    /**
     * Tests the actor's angle against a 64-wide window for the facing, with facings 8 to 15 folded
     * onto 0 to 7. Facing 0 accepts 160 to 224, each next facing shifts the window by 32, and
     * facing 2 wraps around 0, accepting 0 to 32 or 224 to 256. Facings 16 and above match
     * nothing.
     */
    final boolean isInFireArc(Actor actor)
    {
        boolean result = true;
        int angle = MathUtil.angle(actor.posX - posX, actor.posY - posY);
        int dir = params[35];
        if (dir >= 8)
        {
            dir -= 8;
        }
        switch (dir)
        {
            case 0:
                if (angle >= 160 && angle <= 224)
                {
                    return result;
                }
                break;
            case 1:
                if (angle >= 192 && angle <= 256)
                {
                    return result;
                }
                break;
            case 2:
                if (angle >= 0 && angle <= 32 || angle >= 224 && angle <= 256)
                {
                    return result;
                }
                break;
            case 3:
                if (angle >= 0 && angle <= 64)
                {
                    return result;
                }
                break;
            case 4:
                if (angle >= 32 && angle <= 96)
                {
                    return result;
                }
                break;
            case 5:
                if (angle >= 64 && angle <= 128)
                {
                    return result;
                }
                break;
            case 6:
                if (angle >= 96 && angle <= 160)
                {
                    return result;
                }
                break;
            case 7:
                if (angle >= 128 && angle <= 192)
                {
                    return result;
                }
                break;
        }
        return false;
    }

    /**
     * Whether a hit of this kind causes a reaction. In states 3, 5, 72, 73 and 38, kinds 4, 1, 23
     * and 24 always react. Otherwise kinds 21 and 3 never react, and none reacts in the long list
     * of states, which includes the beam states through isSideThreeFlag.
     */
    final boolean isHittable(int kind)
    {
        boolean result = true;
        if (!(state == 3 || state == 5 || state == 72 || state == 73 || state == 38)
                || !(kind == 4 || kind == 1 || kind == 23 || kind == 24))
        {
            if (kind == 21 || kind == 3)
            {
                result = false;
            }
            else if (state == 62 || state == 69 || state == 70 || state == 72 || state == 73 || state == 3 || state == 5 || state == 34 || state == 35 || state == 36 || state == 38 || state == 48 || isSideThreeFlag() || state == 42 || state == 44 || state == 45 || state == 49 || state == 58 || state == 50 || state == 71 || state == 79 || state == 80 || state == 59 || state == 123 || state == 124 || state == 125 || state == 93 || state == 115 || state == 96 || state == 97 || state == 51 || state == 52 || state == 14 || state == 15 || state == 16 || state == 126 || state == 116 || state == 63 || state == 127 || state == 128 || state == 129 || state == 130 || state == 131 || state == 75 || state == 53)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Clamps params[13] to 0 through 720; godMode counts it down one per frame, and setPaused
     * refills it to 720.
     */
    public final void setState2(int amount)
    {
        params[13] += amount;
        if (params[13] < 0)
        {
            params[13] = 0;
        }
        else
        {
            if (params[13] > 720)
            {
                params[13] = 720;
            }
        }
    }

    /**
     * Equips slotA and mirrors it into Game.savedSlotA; moveTowardTarget does the same for slotB.
     */
    public final void setStateEffect(int slot)
    {
        slotA = slot;
        Game.savedSlotA = slot;
    }

    public final void moveTowardTarget(int slot)
    {
        slotB = slot;
        Game.savedSlotB = slot;
    }

    /**
     * Switches itemIndex and tells Game. The saved copy changes only for a different, non-negative
     * slot outside demo mode, and then Game.markDirty(9) is called.
     */
    public final void selectItem(int index)
    {
        this.itemIndex = index;
        Game.selectItemId(Game.getItemId(index));
        int slot = Game.getItemSlot(Game.getItemId(index));
        if (Game.savedItem != slot && slot >= 0 && !Game.isDemoMode())
        {
            Game.savedItem = (byte) slot;
            Game.markDirty(9);
        }
    }

    /**
     * Sets weaponType and applies it: 0 turns on autoFire, while 1 and 2 add upgrade value 25 or
     * 26 to params[24]. Each call adds again, so calling it twice with 1 adds twice. The value is
     * persisted the way selectItem persists the item.
     */
    public final void alertNeighbors(int weapon)
    {
        weaponType = weapon;
        switch (weaponType)
        {
            case 0:
                autoFire = true;
                break;
            case 1:
                changeState(Game.getUpgradeValue(25));
                break;
            case 2:
                changeState(Game.getUpgradeValue(26));
                break;
        }
        if (Game.savedWeaponType != weapon && !Game.isDemoMode())
        {
            Game.savedWeaponType = (byte) weapon;
            Game.markDirty(9);
        }
    }

    /**
     * Adds to params[24], the uses that states 36 and 92 spend.
     */
    public final void changeState(int amount)
    {
        params[24] += amount;
    }

    /**
     * Public copy of getAnimSpan: the record number for id, or -1.
     */
    public final int snapY(int id)
    {
        int index;
        for (index = 0; index < 24; index++)
        {
            if (id == itemSlots[index * 3])
            {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * Checks the owner frame against an animation id, with the width its mode allows: mode 0
     * accepts kind to kind + 4, mode 1 kind to kind + 2, mode 2 only kind. Example: isOnStage(3)
     * is true for frames 3 to 7.
     */
    public final boolean isOnStage(int kind)
    {
        boolean result = true;
        int af = getCooldown(kind);
        if (af == 0)
        {
            if (getOwnerY() < kind || getOwnerY() > kind + 4)
            {
                result = false;
            }
        }
        else if (af == 1)
        {
            if (getOwnerY() < kind || getOwnerY() > kind + 2)
            {
                result = false;
            }
        }
        else if (getOwnerY() != kind)
        {
            result = false;
        }
        return result;
    }

    /**
     * Starts the no-loss window only when none runs; it never extends a running one.
     */
    final void notifyStage(int value)
    {
        if (flinchTimer <= 0 && value > 0)
        {
            flinchTimer = value;
        }
    }

    /**
     * Applies an incoming hit: armor, loss of shield or health, a sound, then death or a reaction
     * chosen by kind, and finally a cooldown.
     */
    final void takeDamage(Actor source, int amount, int kind)
    {
        int sign = -1;
        int dirX = 0;
        // A hit counts only when no cooldown runs, the amount is positive, and isHidden() is true
        // or the kind is 24; any other hit has no effect at all.
        if (hitCooldown <= 0 && amount > 0 && (isHidden() || kind == 24))
        {
            Game.onPlayerHit();
            if (!isHealthEmpty())
            {
                // Armor cuts by its percent: armor 25 on a 40 hit gives 75 * 40 / 100 = 30.
                amount = (100 - Game.getArmorReduction(Game.getArmorId(slotA))) * amount / 100;
            }
            stuckCounter = 0;
            // During flinchTimer or demo mode no health is lost, but sounds and reactions still
            // happen. A positive params[7] takes the whole hit and may go negative, leaving health
            // untouched.
            if (flinchTimer <= 0 && !Game.isDemoMode())
            {
                if (params[7] > 0)
                {
                    params[7] -= amount;
                }
                else
                {
                    params[4] -= amount;
                }
            }
            if (kind == 8)
            {
                Game.playSound(21);
            }
            else
            {
                if (kind == 23 || kind == 4)
                {
                    Game.playSound(16);
                }
                else
                {
                    Game.playSound(20);
                }
            }
            // Kinds 21 and 3 start a 16-frame countdown in params[37], read odd or even by
            // hasFlagBit4.
            if (kind == 21 || kind == 3)
            {
                setBlockedCount(16);
            }
            // The death state depends on the current one: idle states go to 54, 128 and 129 go to
            // 130, and others go to 74; Game.onPlayerDeath follows.
            if (params[4] <= 0)
            {
                params[4] = 0;
                if (isIdle())
                {
                    setDelay(54);
                }
                else
                {
                    if (state == 128 || state == 129)
                    {
                        setDelay(130);
                    }
                    else
                    {
                        setDelay(74);
                    }
                }
                Game.onPlayerDeath();
            }
            else
            {
                // Hits from a kind 2 source whose params[0] is 16 still hurt but cause no
                // reaction.
                int reacts = source.kind == 2 && source.params[0] == 16 ? 0 : 1;
                if (isHittable(kind) && reacts != 0)
                {
                    switch (kind)
                    {
                        case 0:
                        case 8:
                        case 9:
                        case 10:
                            if (hitCooldown == 0)
                            {
                                setDelay(63);
                            }
                            break;
                        case 1:
                        case 4:
                        case 23:
                            {
                                // Kind 4 pushes along the source's axis: a horizontal mover pushes
                                // along x, opposite the player's motion or, when still, away from
                                // the source; a vertical mover pushes along y. Kind 23 chooses the
                                // same way by whether the source's origin x equals its x. Kind 1
                                // pushes straight away from the source.
                                if (kind == 4)
                                {
                                    if (source.movesHorizontally())
                                    {
                                        sign = stepX < 0 ? 1 : stepX <= 0 && source.posX < posX ? 1 : -1;
                                    }
                                    else
                                    {
                                        dirX = stepY < 0 ? 1 : sign;
                                        sign = 0;
                                    }
                                }
                                else if (kind == 23)
                                {
                                    if (source.kind == 6 && source.isInactive())
                                    {
                                        break;
                                    }
                                    if (source.getOrigin().posX == source.posX)
                                    {
                                        if (stepX < 0)
                                        {
                                            sign = 1;
                                        }
                                        else if (stepX <= 0 && source.posX < posX)
                                        {
                                            sign = 1;
                                        }
                                    }
                                    else
                                    {
                                        dirX = stepY < 0 ? 1 : sign;
                                        sign = 0;
                                    }
                                }
                                else
                                {
                                    sign = posX - source.posX;
                                    dirX = posY - source.posY;
                                }

                                {
                                    // The push is 3072 per frame along that angle. Facing turns
                                    // opposite through (d + 4) % 8, and state 64 plays the
                                    // knockback.
                                    int angle = MathUtil.angle(sign, dirX);
                                    stepX = MathUtil.fixedToInt(MathUtil.cos(angle) * 3072);
                                    stepY = MathUtil.fixedToInt(MathUtil.sin(angle) * 3072);
                                    computeTarget((Actor.scaledDistance(stepX, stepY) + 4) % 8);
                                    setDelay(64);
                                }
                                break;
                            }
                        case 2:
                        case 16:
                            setDelay(19);
                            break;
                        case 24:
                            {
                                // Kind 24 pushes diagonally by the source's facing in params[1]: 1
                                // gives x +1 y -1, 3 gives +1 +1, 5 gives -1 +1, and 7 gives -1
                                // -1, matching the facing table. Other values leave a zero vector.
                                // The step is 6144, then state 65.
                                switch (source.params[1])
                                {
                                    case 1:
                                        dirX = 1;
                                        break;
                                    case 3:
                                        sign = 1;
                                        dirX = 1;
                                        break;
                                    case 5:
                                        dirX = -1;
                                        sign = 1;
                                        break;
                                    case 7:
                                        dirX = -1;
                                        break;
                                    default:
                                        sign = 0;
                                }
                                {
                                    int angle = MathUtil.angle(dirX, sign);
                                    stepX = MathUtil.fixedToInt(MathUtil.cos(angle) * 6144);
                                    stepY = MathUtil.fixedToInt(MathUtil.sin(angle) * 6144);
                                    computeTarget((Actor.scaledDistance(stepX, stepY) + 4) % 8);
                                }

                                setDelay(65);
                                break;
                            }
                    }
                }
                // Every hit that gets here starts a cooldown: kinds 1, 4, 23 and 2 use half of
                // GameSettings.renderFlags, others 2 frames. setState4 will not change one already
                // running.
                if (amount > 0)
                {
                    if (kind == 1 || kind == 4 || kind == 23 || kind == 2)
                    {
                        Game.player.setState4(GameSettings.renderFlags / 2);
                    }
                    else
                    {
                        setState4(2);
                    }
                }
            }
        }
    }

    @Override
    public final void setMoveCount(int amount)
    {
        params[25] += amount;
    }

    /**
     * Sets facing in params[35] and copies it into params[36]. update resets params[36] to -1 each
     * frame, so it holds a facing set during that frame.
     */
    public final void computeTarget(int dir)
    {
        params[35] = dir;
        params[36] = dir;
    }

    /**
     * Sets facing only, leaving params[36] alone.
     */
    public final void setBonus3(int dir)
    {
        params[35] = dir;
    }

    public final void setBlockedCount(int value)
    {
        params[37] = value;
    }

    /**
     * Enters state delay: runs its entry code, then stores delay in state. The entry code still
     * sees the previous state, and entering the current state again replays its entry.
     */
    public final void setDelay(int delay)
    {

        // Leaving states 118 to 121 for any other state while Game.pageOffset is -5 calls
        // Game.setScreen(-4, -2, false).
        if ((isReady() || isBattleIdle()) && delay != 120 && delay != 118 && delay != 119 && delay != 121 && Game.pageOffset == -5)
        {
            Game.setScreen(-4, -2, false);
        }

        // Leaving state 66 stops sound 4.
        if (state == 66 && delay != 66)
        {
            MathUtil.stopSound(4);
        }
        switch (delay)
        {
            case 1:
            case 2:
                if (isReloaded())
                {
                    queueAnimation(3, -1);
                }
                else if (isSpecialKind())
                {
                    queueAnimation(8, -1);
                }
                else if (isFacingLeft())
                {
                    queueAnimation(13, -1);
                }
                else if (isFacingRight())
                {
                    queueAnimation(277, -1);
                }
                else if (isVerticalMover())
                {
                    queueAnimation(317, -1);
                }
                else if (isCharging())
                {
                    queueAnimation(352, -1);
                }
                else if (isStunned())
                {
                    queueAnimation(393, -1);
                }
                stopMoving();
                break;
            case 3:
                updateCatchPlayer();
                break;
            case 4:
                queueAnimation(183, 1);
                break;
            // Dash: a 1536 step along the facing, with diagonals on both axes, clipped by
            // updateBehavior and moved at once by resetView.
            case 5:
                stopMoving();
                queueAnimation(203, 1);
                switch (params[35])
                {
                    case 0:
                        stepY = -1536;
                        break;
                    case 1:
                        stepX = 1536;
                        stepY = -1536;
                        break;
                    case 2:
                        stepX = 1536;
                        break;
                    case 3:
                        stepX = 1536;
                        stepY = 1536;
                        break;
                    case 4:
                        stepY = 1536;
                        break;
                    case 5:
                        stepX = -1536;
                        stepY = 1536;
                        break;
                    case 6:
                        stepX = -1536;
                        break;
                    case 7:
                        stepX = -1536;
                        stepY = -1536;
                        break;
                }
                updateBehavior();
                resetView();
                break;
            case 6:
                updateMountAction();
                break;
            case 7:
                // Aiming starts fresh, so idleTimer can count up to 1500 again in state 7.
                idleTimer = 0;
                if (target4 != null)
                {
                    faceTowards(target4);
                    updateSpawner();
                }
                break;
            case 8:
                queueAnimation(522, -1);
                stopMoving();
                break;
            case 9:
                setBonus3(0);
                queueAnimation(523, -1);
                break;
            case 10:
                queueAnimation(525, 1);
                stopMoving();
                break;
            case 12:
                queueAnimation(211, -1);
                stopMoving();
                break;
            case 14:
                updateTrap();
                idleTimer = 0;
                break;
            case 15:
                setAnimation(546, -1);
                stopMoving();
                Game.scrollMode = 0;
                break;
            case 16:
                setAnimation(540, 1);
                stopMoving();
                break;
            case 17:
                queueAnimation(118, -1);
                stopMoving();
                break;
            case 18:
                queueAnimation(133, 1);
                stopMoving();
                break;
            case 19:
                queueAnimation(327, 1);
                stopMoving();
                break;
            case 20:
                queueAnimation(332, 1);
                break;
            case 21:
                stopMoving();
                queueAnimation(450, 1);
                Game.playSound(22);
                break;
            case 22:
                queueAnimation(453, -1);
                break;
            case 23:
                stopMoving();
                queueAnimation(456, 1);
                Game.playSound(22);
                break;
            // Fall: find the first tile of type 1 or 12 below the current cell and split the
            // distance over findSpecialCell() frames; 3 cells, 60 pixels or 15360 units, over 30
            // frames is 512 per frame. A distance at or beyond bufferSize, 51200 by default, is
            // fatal: dropPending is set and health zeroed. The scan has no bound, so such a tile
            // must lie below.
            case 24:
                {
                    queueAnimation(327, 1);
                    stopMoving();
                    int cost = findSpecialCell();
                    int cellX = MathUtil.fixedToInt(posX) / 20;
                    int cellY = MathUtil.fixedToInt(posY) / 20;
                    int k;
                    while (true)
                    {
                        ++cellY;
                        k = Game.tileTypeAt(cellX, cellY);
                        if (k == 1 || k == 12)
                        {
                            break;
                        }
                    }
                    int ctY = MathUtil.toFixed(cellY * 20 + 10);
                    stepY = (ctY - posY) / cost;
                    if (ctY - posY >= bufferSize)
                    {
                        dropPending = true;
                        params[4] = 0;
                    }
                    else
                    {
                        dropPending = false;
                    }

                    break;
                }
            case 25:
                queueAnimation(465, 1);
                stopMoving();
                break;
            // States 26, 29 and 32 plan their arc on entry; 25, 28 and 31 only play a lead-in, and
            // update moves on from them when the animation ends.
            case 26:
                queueAnimation(468, 1);
                planRoute(6);
                break;
            case 27:
                queueAnimation(471, 1);
                break;
            case 28:
                queueAnimation(474, 1);
                stopMoving();
                break;
            case 29:
                queueAnimation(477, 1);
                planRoute(7);
                break;
            case 30:
                queueAnimation(480, 1);
                break;
            case 31:
                queueAnimation(474, 1);
                stopMoving();
                break;
            case 32:
                queueAnimation(477, 1);
                planRoute(8);
                break;
            case 33:
                queueAnimation(480, 1);
                break;
            case 34:
                queueAnimation(498, 1);
                break;
            case 35:
                queueAnimation(544, 1);
                break;
            case 36:
                queueAnimation(513, 1);
                break;
            // 39 spawns the beam effect, 40 drives it, and 41 plays the effect's sequence 10, so
            // effect4 must exist when 41 is entered.
            case 39:
                queueAnimation(287, 1);
                updateLogic();
                break;
            case 40:
                queueAnimation(292, 1);
                updateSaveMenu();
                break;
            case 41:
                {
                    queueAnimation(297, 1);
                    int anim = effect4.stepMove(10, 0, params[35]);
                    effect4.setAnimation(anim, 1);
                    break;
                }
            case 42:
                queueAnimation(504, 1);
                Game.playSound(39);
                break;
            case 43:
                queueAnimation(507, 1);
                break;
            case 44:
                queueAnimation(510, 1);
                break;
            case 45:
                if (isSpecialKind())
                {
                    queueAnimation(262, 1);
                }
                else if (isFacingLeft())
                {
                    queueAnimation(267, 1);
                }
                else if (isFacingRight())
                {
                    queueAnimation(272, 1);
                }
                else if (isCharging())
                {
                    queueAnimation(347, 1);
                }
                break;
            // Combo steps 46 and 47 lunge and reopen the window with comboStep 3; step 48 ends the
            // chain.
            case 46:
                performSkill(46);
                updateHitReaction();
                comboStep = 3;
                Game.playSound(16);
                break;
            case 47:
                performSkill(47);
                updateHitReaction();
                comboStep = 3;
                Game.playSound(16);
                break;
            case 48:
                performSkill(48);
                Game.playSound(16);
                break;
            case 49:
                if (isReloaded())
                {
                    queueAnimation(501, 1);
                }
                else if (isSpecialKind())
                {
                    queueAnimation(501, 1);
                }
                else if (isFacingLeft())
                {
                    queueAnimation(501, 1);
                }
                else if (isFacingRight())
                {
                    queueAnimation(501, 1);
                }
                else if (isVerticalMover())
                {
                    queueAnimation(501, 1);
                }
                else if (isCharging())
                {
                    queueAnimation(501, 1);
                }
                else if (isStunned())
                {
                    queueAnimation(501, 1);
                }
                break;
            case 51:
                stopMoving();
                steerToward(492);
                break;
            case 52:
                steerToward(495);
                break;
            case 53:
                stopMoving();
                break;
            case 54:
                queueAnimation(492, 1);
                break;
            case 55:
                queueAnimation(-1, -1);
                break;
            case 56:
                queueAnimation(-1, 1);
                break;
            case 57:
                queueAnimation(-1, -1);
                break;
            case 58:
                {
                    readKeyCodeA();
                    queueAnimation(-1, -1);
                    break;
                }
            case 59:
                queueAnimation(-1, -1);
                break;
            // 63 has no break and falls through to 64: both play animation 88, but 63 first clears
            // the step, while 64 keeps the knockback step set by takeDamage.
            case 63:
                stopMoving();
            case 64:
                if (isReloaded())
                {
                    queueAnimation(88, 1);
                }
                else if (isSpecialKind())
                {
                    queueAnimation(88, 1);
                }
                else if (isFacingLeft())
                {
                    queueAnimation(88, 1);
                }
                else if (isFacingRight())
                {
                    queueAnimation(88, 1);
                }
                else if (isVerticalMover())
                {
                    queueAnimation(88, 1);
                }
                else if (isCharging())
                {
                    queueAnimation(88, 1);
                }
                else if (isStunned())
                {
                    queueAnimation(88, 1);
                }
                break;
            case 65:
                queueAnimation(327, 1);
                break;
            case 67:
                queueAnimation(-1, -1);
                Game.scrollMode = 0;
                break;
            // Reload entry reads the key code. With isReloadedPending outside state 125 it plays
            // at speed 5120; otherwise it plays the per-group reload animation at 12800.
            case 72:
                {
                    stopMoving();
                    readKeyCodeA();
                    if (isReloadedPending() && state != 125)
                    {
                        animSpeed = 5120;
                        queueAnimation(-1, 1);
                        break;
                    }
                    animSpeed = 12800;
                    if (isSpecialKind())
                    {
                        queueAnimation(168, -1);
                    }
                    else if (isFacingLeft())
                    {
                        queueAnimation(173, -1);
                    }
                    else if (isFacingRight())
                    {
                        queueAnimation(173, -1);
                    }
                    else if (isCharging())
                    {
                        queueAnimation(377, -1);
                    }
                    break;
                }
            case 73:
                updateAi();
                break;
            // Death: the state it came from is kept in prevState and health is zeroed.
            case 74:
                queueAnimation(158, 1);
                prevState = state;
                params[4] = 0;
                break;
            case 75:
                stopMoving();
                if (isIdle())
                {
                    steerToward(492);
                }
                else
                {
                    queueAnimation(3, -1);
                }
                break;
            // Faces the point held in target2, whose screenY and flags fields serve as x and y.
            case 76:
                computeTarget(Actor.toDirection8(MathUtil.angle(target2.screenY - posX, target2.flags - posY)));
                queueAnimation(58, -1);
                break;
            case 81:
                stopMoving();
                addFlags(512);
                queueAnimation(-1, 1);
                break;
            case 82:
                stopMoving();
                addFlags(512);
                queueAnimation(-1, 1);
                break;
            case 83:
                stopMoving();
                addFlags(512);
                queueAnimation(-1, 1);
                break;
            case 86:
                stopMoving();
                break;
            case 89:
                queueAnimation(-1, -1);
                break;
            case 90:
                stopMoving();
                queueAnimation(-1, 1);
                break;
            case 91:
                stopMoving();
                queueAnimation(-1, 1);
                break;
            case 92:
                stopMoving();
                queueAnimation(188, 1);
                break;
            case 107:
                stopMoving();
                queueAnimation(-1, 1);
                break;
            case 108:
                stopMoving();
                queueAnimation(-1, 1);
                break;
            case 109:
                stopMoving();
                queueAnimation(-1, 1);
                break;
            case 117:
                Game.setGameState(11);
                break;
            case 118:
                queueAnimation(-1, 1);
                break;
            case 119:
                queueAnimation(-1, 1);
                break;
            case 120:
                queueAnimation(-1, -1);
                break;
            case 127:
                queueAnimation(237, 1);
                break;
            case 128:
                queueAnimation(242, -1);
                stopMoving();
                Game.scrollMode = 0;
                break;
            case 129:
                queueAnimation(252, 1);
                break;
            case 130:
                params[4] = 0;
                queueAnimation(247, 1);
                break;
            case 131:
                queueAnimation(257, 1);
                Game.scrollMode = 1;
                break;
        }
        state = delay;
    }

    public final boolean isSideThreeFlagOrAttack()
    {
        return params[5] > 0;
    }

    /**
     * Resets movement limits and control flags and records the current position in params[19] and
     * [20]; spawn calls it first.
     */
    public final void releaseFromSlots()
    {
        pushPosition();
        params[19] = posX;
        params[20] = posY;
        canMove = true;
        canAct = true;
        setBlockedCount(0);
        prevState = -1;
    }

    /**
     * Spawn reset run from state 0: clears timers, buffs and records, rebuilds the selected weapon
     * from save data, applies equipment, and starts state 2 with full rage. In this class params
     * holds [3] health cap, [4] health, [5] to [7] spawn buffs with [7] a shield, [12] rage, [13]
     * godMode timer, [14] to [17] gauges and waits, [24] uses left, [25] uses made, [27] and [28]
     * regeneration, [32] reload countdown, [35] facing, [36] facing set this frame, and [37] and
     * [38] countdowns.
     */
    public final void tryAttackNearby()
    {
        Game.hudTimer = 80;
        paused = false;
        releaseFromSlots();
        params[1] = -1;
        invulnTimer = 0;
        setBonus(0, 0);
        autoFire = false;
        setPaused(false);
        params[7] = 0;
        params[21] = 0;
        params[40] = 0;
        params[26] = 0;
        if (params[26] >= 9)
        {
            params[26] = 9;
        }
        int i;
        for (i = 0; i < 72; i++)
        {
            itemSlots[i] = -1;
        }
        selectItem(Game.getSavedValue(0));
        // The clear loop left every id at -1, so snapY finds nothing and countAliveUnits returns
        // 0. The weapon record always lands in record 0, and Game.getProgress() adds to its
        // reserve.
        if (!Game.player.isReloaded())
        {
            int snap = Game.player.snapY(Game.player.itemIndex);
            int index = snap == -1 ? Game.player.countAliveUnits() : snap;
            Game.player.updateFacing(Game.player.itemIndex, index);
            int bZ = Game.getProgress();
            if (bZ > 0)
            {
                Game.player.addSlotBonus(Game.player.itemIndex, bZ);
            }
        }
        Game.player.finishAction(true);
        alertNeighbors(Game.getSavedValue(1));
        setStateEffect(Game.savedSlotA);
        moveTowardTarget(Game.savedSlotB);
        // params[1] and [2] come from slotA's row, from pairTable when slotB is also equipped and
        // from offsetTable otherwise. Without slotA, params[1] is 1 when slotB exists and -1 when
        // it does not, and params[2] is 0.
        if (isHealthEmpty())
        {
            if (isManaEmpty())
            {
                params[1] = -1;
            }
            else
            {
                params[1] = 1;
            }
            params[2] = 0;
        }
        else
        {
            if (isManaEmpty())
            {
                params[1] = GameTables.offsetTable[slotA][0];
                params[2] = GameTables.offsetTable[slotA][1];
            }
            else
            {
                params[1] = GameTables.pairTable[slotA][0];
                params[2] = GameTables.pairTable[slotA][1];
            }
        }
        state = 2;
        phase = 1;
        firstFrame = true;
        canMove = true;
        stock = 3;
        moveDir = -1;
        Game.resetCombo();
        params[12] = rageScale * 32000;

        // Each consumable on hand is spent once per spawn. 11 grants a 100 percent damage boost
        // for Integer.MAX_VALUE frames, 12 sets params[5] to 1, 13 stores Game.getAttackBonus() in
        // params[6], which applySpeedMod adds to speed, and 10 fills the shield in params[7].
        if (Game.getItemCount(11) > 0)
        {
            Game.addItem(11, -1);
            Game.activateBoost();
            setBonus(100, Integer.MAX_VALUE);
        }
        if (Game.getItemCount(12) > 0)
        {
            Game.addItem(12, -1);
            params[5] = 1;
        }
        if (Game.getItemCount(13) > 0)
        {
            Game.addItem(13, -1);
            int fp = Game.getAttackBonus();
            params[6] = fp;
        }
        if (Game.getItemCount(10) > 0)
        {
            Game.addItem(10, -1);
            int fw = Game.getShieldValue();
            params[7] = fw;
        }
    }

    /**
     * Special weapon on key 1. Type 0 fires the rage attack (state 34) when autoFire is on and at
     * least one full 32000 unit is stored. Types 1 and 2 need a use left in params[24] and enter
     * state 36 for type 1 or 92 for type 2.
     */
    public final void releaseFromSlotsNoop()
    {
        switch (weaponType)
        {
            case 0:
                if (autoFire && params[12] >= 32000)
                {
                    setDelay(34);
                }
                break;
            case 1:
            case 2:
                if (params[24] > 0)
                {
                    if (isRangedWeapon())
                    {
                        setDelay(36);
                    }
                    else
                    {
                        setDelay(92);
                    }
                }
                break;
        }
    }

    public final void refreshBaseFrame()
    {
        finishAction(true);
    }

    public final boolean isWeaponTwo()
    {
        return weaponType == 2;
    }

    /**
     * itemIndex -1 means no item is selected; most attack paths test this before firing.
     */
    public final boolean isReloaded()
    {
        return itemIndex == -1;
    }

    /**
     * Items 0 to 3; the later group tests cover 4 to 7, 8 to 11, 12 to 15, 16 to 19 and 20 to 23.
     */
    public final boolean isSpecialKind()
    {
        return itemIndex == 0 || itemIndex == 1 || itemIndex == 2 || itemIndex == 3;
    }

    /**
     * params[6] as fixed-point; applySpeedMod adds it to every non-zero speed.
     */
    public final int attackRange()
    {
        return MathUtil.toFixed(params[6]);
    }

    public final boolean isFacingLeft()
    {
        return itemIndex == 4 || itemIndex == 5 || itemIndex == 6 || itemIndex == 7;
    }

    public final boolean isFacingRight()
    {
        return itemIndex == 8 || itemIndex == 9 || itemIndex == 10 || itemIndex == 11;
    }

    public final boolean isVerticalMover()
    {
        return itemIndex == 12 || itemIndex == 13 || itemIndex == 14 || itemIndex == 15;
    }

    public final boolean isCharging()
    {
        return itemIndex == 16 || itemIndex == 17 || itemIndex == 18 || itemIndex == 19;
    }

    public final boolean isStunned()
    {
        return itemIndex == 20 || itemIndex == 21 || itemIndex == 22 || itemIndex == 23;
    }

    /**
     * False in states 126, 121 and 122.
     */
    public final boolean isPairValid()
    {
        return state != 126 && state != 121 && state != 122;
    }

    // Moves by the current step, then handles ladder snapping; the saved position
    // and step values are written back at the end.
    public final void resetView()
    {
        int x = posX;
        int y = posY;
        int vx = stepX;
        int vy = stepY;
        // aimX and linkType act as extra velocity on top of stepX and stepY; the dash sets them,
        // and every snap zeroes them.
        int extraX = aimX;
        int extraY = linkType;
        // x and y take the position reached by the move. Only the snapping below changes them,
        // and posX and posY are set to them at the end.
        int keyCode = readKeyCodeA();
        // In slow motion the extra velocity, and then the sum, are divided by Game.slowFactor:
        // factor 2, step 1024 and extra 512 give (256 + 1024) / 2 = 640.
        if (Game.slowMotion)
        {
            int moveX = extraX / Game.slowFactor + vx;
            int moveY = extraY / Game.slowFactor + vy;
            posX += moveX / Game.slowFactor;
            posY += moveY / Game.slowFactor;
        }
        else
        {
            posX = vx + extraX + posX;
            posY += vy + extraY;
        }
        updateScreenPosition();
        animator.setPosition(screenX, screenY);
        refreshCollision();
        x = posX;
        y = posY;
        boolean snapped;
        // State 59 checks the cell ahead. A blocked side drops its step, and if the next cell in
        // the direction of motion is type 1 or 12, the actor snaps to the current cell centre.
        // Then, by the class of readKeyCodeA(), it either stops into state 2 or enters state 60
        // with params[9] = -1. state is assigned directly, so setDelay's entry code does not run.
        if (state != 3 && state != 111)
        {
            if (state == 59)
            {
                int cellX = (x >> 8) / 20;
                int cellY = (y >> 8) / 20;
                int dx = 0;
                int dy = 0;
                if (vx > 0)
                {
                    dx = 1;
                }
                else if (vx < 0)
                {
                    dx = -1;
                }
                if (vy > 0)
                {
                    dy = 1;
                }
                else if (vy < 0)
                {
                    dy = -1;
                }
                // isFlyer is false when a binding for that side can be used, so a blocked side
                // zeroes horizontal motion; vertical motion checks bindings 3 and 1 directly.
                if (stepX > 0 && !isFlyer(2) || stepX < 0 && !isFlyer(0))
                {
                    vx = 0;
                    extraX = 0;
                }
                if (stepY > 0 && canUseItem(keyBindings[3]) || stepY < 0 && canUseItem(keyBindings[1]))
                {
                    vy = 0;
                    extraY = 0;
                }
                if (Game.tileTypeAt(cellX + dx, cellY + dy) == 1 || Game.tileTypeAt(dx + cellX, dy + cellY) == 12)
                {
                    x = cellX * 20 + 10 << 8;
                    y = cellY * 20 + 10 << 8;
                    if (!Actor.isCrawler(keyCode) && !Actor.isShooter(keyCode))
                    {
                        if (Actor.isSwarmer(keyCode) || Actor.isBomber(keyCode))
                        {
                            if (vx < 0 && Actor.isSwarmer(keyCode))
                            {
                                extraX = 0;
                                extraY = 0;
                                queueAnimation(-1, 1);
                                state = 2;
                                snapped = false;
                                vx = 0;
                                vy = 0;
                            }
                            else if (vx > 0 && Actor.isBomber(keyCode))
                            {
                                extraX = 0;
                                extraY = 0;
                                queueAnimation(-1, 1);
                                state = 2;
                                snapped = false;
                                vx = 0;
                                vy = 0;
                            }
                            else
                            {
                                if (vy != 0)
                                {
                                    vx = 0;
                                    vy = 0;
                                    extraX = 0;
                                    extraY = 0;
                                    state = 60;
                                    params[9] = -1;
                                }
                                snapped = false;
                            }
                        }
                        else
                        {
                            snapped = false;
                        }
                    }
                    else if (vy < 0 && Actor.isCrawler(keyCode))
                    {
                        extraX = 0;
                        extraY = 0;
                        queueAnimation(-1, 1);
                        state = 2;
                        snapped = false;
                        vx = 0;
                        vy = 0;
                    }
                    else if (vy > 0 && Actor.isShooter(keyCode))
                    {
                        extraX = 0;
                        extraY = 0;
                        queueAnimation(-1, 1);
                        state = 2;
                        snapped = false;
                        vx = 0;
                        vy = 0;
                    }
                    else if (vx != 0)
                    {
                        extraX = 0;
                        extraY = 0;
                        state = 60;
                        params[9] = -1;
                        snapped = false;
                        vx = 0;
                        vy = 0;
                    }
                    else
                    {
                        snapped = false;
                    }
                }
                else
                {
                    snapped = false;
                }
            }
            else
            {
                snapped = false;
            }
        }
        else if (isReloadedPending())
        {
            int cellX = (posX >> 8) / 20;
            int cellY = (posY >> 8) / 20;
            if (!Actor.isSwarmer(keyBindings[8]) && !Actor.isBomber(keyBindings[8])
                    || params[35] != 6 && params[35] != 2)
            {
                if (!Actor.isCrawler(keyBindings[8]) && !Actor.isShooter(keyBindings[8])
                        || params[35] != 0 && params[35] != 4)
                {
                    x = cellX * 20 + 10 << 8;
                    y = cellY * 20 + 10 << 8;
                }
                else
                {
                    y = cellY * 20 + 10 << 8;
                }
            }
            else
            {
                x = cellX * 20 + 10 << 8;
            }
            extraX = 0;
            extraY = 0;
            setDelay(58);
            snapped = true;
            vx = 0;
            vy = 0;
        }
        else
        {
            snapped = false;
        }
        // Without a snap, a slide request from updateBehavior replaces the step with the state's
        // speed along the free axis, so the next frame moves around the corner.
        if (!snapped)
        {
            if (turnDir == 1)
            {
                vx = 0;
                vy = -getMoveSpeedY();
            }
            else
            {
                if (turnDir == 2)
                {
                    vx = 0;
                    vy = getMoveSpeedY();
                }
                else
                {
                    if (turnDir == 3)
                    {
                        vx = -getMoveSpeedX();
                        vy = 0;
                    }
                    else
                    {
                        if (turnDir == 4)
                        {
                            vx = getMoveSpeedX();
                            vy = 0;
                        }
                    }
                }
            }
        }
        // Everything is written back here, including the extra velocity that snaps may have
        // zeroed.
        stepX = vx;
        aimX = extraX;
        stepY = vy;
        linkType = extraY;
        posX = x;
        posY = y;
    }

    /**
     * Clips this frame's step against scrollBounds, Game.obstacles and collision tiles, and on a
     * blocked axis may request a slide in turnDir. It moves nothing itself: posX and posY here are
     * locals, and resetView applies the result.
     */
    final void updateBehavior()
    {
        turnDir = 0;
        updateRect(1);
        int posX = this.posX;
        int posY = this.posY;
        int left = attackRect[0];
        int right = attackRect[2];
        int top = attackRect[1];
        int bottom = attackRect[3];
        int cellX = posX >> 8;
        int cellY = posY >> 8;
        int cellLeft = left >> 8;
        int cellRight = right >> 8;
        int cellTop = top >> 8;
        int cellBottom = bottom >> 8;
        int hitX = 0;
        int hitY = 0;
        // With a non-empty attackRect the leading edge is projected: moving in +x tests the right
        // edge plus step and extra against scrollBounds[2] in pixels. A zero-width rect projects
        // the centre and checks no bounds.
        if (attackRect[0] != attackRect[2])
        {
            if (stepX != 0)
            {
                if (stepX > 0)
                {
                    int edge = attackRect[2] + stepX;
                    posX = aimX + edge;
                    hitX = posX >> 8 >= scrollBounds[2] ? 1 : 0;
                }
                else
                {
                    int edge = attackRect[0] + stepX;
                    posX = aimX + edge;
                    hitX = posX >> 8 <= scrollBounds[0] ? 1 : 0;
                }
            }
            if (stepY != 0)
            {
                if (stepY > 0)
                {
                    int edge = attackRect[3] + stepY;
                    posY = linkType + edge;
                    hitY = posY >> 8 >= scrollBounds[3] ? 1 : 0;
                }
                else
                {
                    int edge = attackRect[1] + stepY;
                    posY = linkType + edge;
                    hitY = posY >> 8 <= scrollBounds[1] ? 1 : 0;
                }
            }
        }
        else
        {
            posX = stepX + aimX + posX;
            posY = stepY + linkType + posY;
        }

        // Game.gameMode is used as the count of Game.obstacles rects. The projected x at the
        // rect's top or bottom blocks x, and the projected y at its sides blocks y.
        for (int i = 0; i < Game.gameMode; i++)
        {
            int[] is = Game.obstacles[i];
            if (Game.pointInRect(posX, attackRect[1], is) || Game.pointInRect(posX, attackRect[3], is))
            {
                hitX = 1;
            }
            if (Game.pointInRect(attackRect[0], posY, is) || Game.pointInRect(attackRect[2], posY, is))
            {
                hitY = 1;
            }
        }
        int tileX = posX >> 8;
        int tileY = posY >> 8;

        // Each flag includes the one before it. blockBottom means x is blocked, by the bounds,
        // obstacles or the tiles at the rect's top and bottom at the new x; blockMid means y is
        // blocked, by the side or centre tiles at the new y. canUseItem is the blocking test and
        // runs only while the earlier ones are clear.
        int m = Game.collisionAt(tileX, attackRect[1] >> 8);
        int blockTop = hitX != 0 || canUseItem(m) ? 1 : 0;
        int m1 = Game.collisionAt(tileX, attackRect[3] >> 8);
        int blockBottom;
        if (blockTop != 0 || canUseItem(m1))
        {
            blockBottom = 1;
        }
        else
        {
            blockBottom = 0;
        }
        int m2 = Game.collisionAt(attackRect[0] >> 8, tileY);
        int blockLeft = hitY != 0 || canUseItem(m2) ? 1 : 0;
        int m3 = Game.collisionAt(attackRect[2] >> 8, tileY);
        int blockRight = blockLeft != 0 || canUseItem(m3) ? 1 : 0;
        int m4 = Game.collisionAt(attackRect[2] + attackRect[0] >> 9, tileY);
        int blockMid;
        if (blockRight != 0 || canUseItem(m4))
        {
            blockMid = 1;
        }
        else
        {
            blockMid = 0;
        }
        if (blockBottom != 0 || blockMid != 0)
        {
            int vx = stepX;
            int vy = stepY;
            // A purely horizontal move is blocked: probe up to 9 rows, 10 pixels apart, above and
            // below. The current column must stay clear while the target column opens. An opening
            // above requests turnDir 1, otherwise one below requests 2, and with none, x stops.
            if (blockBottom != 0 && vx != 0)
            {
                if (vy == 0)
                {
                    if (!isIdle())
                    {
                        cellBottom = cellY;
                    }
                    else
                    {
                        cellY = cellTop;
                    }
                    int found1 = 0;
                    int clear1 = 1;
                    int clear2 = 1;
                    int found2 = 0;
                    for (int step = 1; step < 10; step++)
                    {
                        int m5 = Game.collisionAt(cellX, cellY - step * 10);
                        if (clear2 != 0 && canUseItem(m5))
                        {
                            clear2 = 0;
                        }
                        int m6 = Game.collisionAt(tileX, cellY - step * 10);
                        if (clear2 != 0 && !canUseItem(m6))
                        {
                            found2 = 1;
                        }
                        int m7 = Game.collisionAt(cellX, step * 10 + cellBottom);
                        if (clear1 != 0 && canUseItem(m7))
                        {
                            clear1 = 0;
                        }
                        int m8 = Game.collisionAt(tileX, step * 10 + cellBottom);
                        if (clear1 != 0 && found2 == 0 && !canUseItem(m8))
                        {
                            found1 = 1;
                        }
                        if (found2 != 0 || found1 != 0 || clear2 == 0 && clear1 == 0)
                        {
                            break;
                        }
                    }
                    if (found2 != 0)
                    {
                        turnDir = 1;
                    }
                    else if (found1 != 0)
                    {
                        turnDir = 2;
                    }
                    else
                    {
                        stopHorizontal();
                    }
                }
                else
                {
                    stopHorizontal();
                }
            }
            else if (blockMid != 0 && vy != 0)
            {
                // The same probe, sideways, for a purely vertical move: an opening toward negative
                // x gives turnDir 3 and one toward positive x gives turnDir 4.
                if (vx == 0)
                {
                    if (!isSelectable() && !isIdle())
                    {
                        cellRight = cellX;
                    }
                    else
                    {
                        cellX = cellLeft;
                    }
                    int found1 = 0;
                    int clear1 = 1;
                    int clear2 = 1;
                    int found2 = 0;
                    for (int step = 1; step < 10; step++)
                    {
                        int m5 = Game.collisionAt(cellX - step * 10, cellY);
                        if (clear2 != 0 && canUseItem(m5))
                        {
                            clear2 = 0;
                        }
                        int m6 = Game.collisionAt(cellX - step * 10, tileY);
                        if (clear2 != 0 && !canUseItem(m6))
                        {
                            found2 = 1;
                        }
                        int m7 = Game.collisionAt(step * 10 + cellRight, cellY);
                        if (clear1 != 0 && canUseItem(m7))
                        {
                            clear1 = 0;
                        }
                        int m8 = Game.collisionAt(step * 10 + cellRight, tileY);
                        if (clear1 != 0 && found2 == 0 && !canUseItem(m8))
                        {
                            found1 = 1;
                        }
                        if (found2 != 0 || found1 != 0 || clear2 == 0 && clear1 == 0)
                        {
                            break;
                        }
                    }
                    if (found2 != 0)
                    {
                        turnDir = 3;
                    }
                    else if (found1 != 0)
                    {
                        turnDir = 4;
                    }
                    else
                    {
                        stopVertical();
                    }
                }
                else
                {
                    stopVertical();
                }
            }
            // Both axes blocked stops all motion. Unless blocked is true, the blocked axis is also
            // zeroed and no slide is kept.
            if (blockBottom != 0 && blockMid != 0)
            {
                stopMoving();
                turnDir = 0;
            }
            if (!blocked)
            {
                if (blockBottom != 0)
                {
                    stepX = 0;
                }
                if (blockMid != 0)
                {
                    stepY = 0;
                }
                turnDir = 0;
            }
        }
    }

    public final boolean isRangedWeapon()
    {
        return weaponType == 1;
    }

    /**
     * Faces the actor through Actor.scaledDistance of the offset; null leaves facing alone.
     */
    public final void faceTowards(Actor actor)
    {
        if (actor != null)
        {
            int tx = actor.posX;
            int ty = actor.posY;
            computeTarget(Actor.scaledDistance(tx - posX, ty - posY));
        }
    }

    @Override
    public final boolean isSelectable()
    {
        return mount != null;
    }

    public final int getCoinCount()
    {
        return params[24];
    }

    public final int getGemCount()
    {
        return params[25];
    }

    final boolean isPhaseTwo()
    {
        return phase == 2;
    }

    /**
     * States 51 to 54: speed 768, the 0x80 tile test in canUseItem, and facing from steerToward.
     */
    public final boolean isIdle()
    {
        return state == 51 || state == 52 || state == 53 || state == 54;
    }

    public final boolean isSideOne()
    {
        return state == 15 || state == 14 || state == 16;
    }

    /**
     * False only in 17, 18 and 92, the states that keep target4 when the scan is skipped.
     */
    final boolean isSideTwo()
    {
        return !(state == 17 || state == 18 || state == 92);
    }

    public final boolean isSideThree()
    {
        return state == 46 || state == 47 || state == 48;
    }

    /**
     * True when the gauge of items 20 to 23 is full; tryAttack then refuses to fire.
     */
    public final boolean hasCounter()
    {
        return params[16] >= getStaminaCap();
    }

    public final boolean isSideOneFlag()
    {
        return state == 42 || state == 43 || state == 44;
    }

    public final boolean isSideTwoFlag()
    {
        return params[14] >= getStaminaCap();
    }

    /**
     * Beam states 39 to 41; isHittable blocks reactions in them.
     */
    public final boolean isSideThreeFlag()
    {
        return state == 39 || state == 40 || state == 41;
    }

    final boolean hasFlagBit1()
    {
        return state == 66;
    }

    /**
     * params[37] counts down once per frame, so this alternates each frame while the countdown
     * runs.
     */
    public final boolean hasFlagBit4()
    {
        return params[37] % 2 == 1;
    }

    public final boolean isAttacking()
    {
        return params[38] % 2 == 1;
    }

    /**
     * True when the player can be hit. It is false in the listed states, in states 25 to 33
     * through isInvulnerable, and while animSpeed is negative. takeDamage and the projectile loop
     * in update depend on it.
     */
    public final boolean isHidden()
    {
        return !(state == 64 || state == 65 || state == 20
                             || state == 12
                             || state == 13
                             || state == 17
                             || state == 18
                             || state == 19
                             || state == 24
                             || isInvulnerable()
                             || state == 74
                             || state == 94
                             || state == 95
                             || state == 100
                             || state == 77
                             || state == 92
                             || state == 67
                             || state == 61
                             || state == 62
                             || state == 69
                             || state == 70
                             || state == 81
                             || state == 82
                             || state == 83
                             || state == 90
                             || state == 91
                             || state == 111
                             || state == 112
                             || state == 66
                             || state == 114
                             || state == 113
                             || state == 131
                             || state == 75
                             || animSpeed < 0);
    }

    @Override
    public final boolean isInvulnerable()
    {
        // States 25 to 33, the lead-ins, arcs and landings; isHidden treats them as unhittable.
        return state == 25 || state == 26 || state == 27 || state == 28 || state == 29 || state == 30 || state == 31 || state == 32 || state == 33;
    }

    @Override
    public final boolean isFrozen()
    {
        return state == 127 || state == 128 || state == 129 || state == 130 || state == 131;
    }

    /**
     * Loaded amount plus reserve of the selected weapon.
     */
    public final int getTotalCharge()
    {
        return computeDamage() + totalDropWeight();
    }

    /**
     * Direction of the current step by the facing table, or -1 when still. In states 26, 29 and 32
     * the stored facing is returned instead.
     */
    final int getFacingIndex()
    {
        return state != 26 && state != 29 && state != 32
                ? stepX > 0 ? stepY > 0 ? 3 : stepY < 0 ? 1 : 2 : stepX < 0 ? stepY > 0 ? 5 : stepY < 0 ? 7 : 6 : stepY > 0 ? 4 : stepY < 0 ? 0 : -1 : params[35];
    }

    /**
     * First free record (id -1), or -1 when all 24 are in use.
     */
    public final int countAliveUnits()
    {
        int index;
        for (index = 0; index < 24; index++)
        {
            if (itemSlots[index * 3] == -1)
            {
                return index;
            }
        }
        index = -1;
        return index;
    }

    public final int totalWeight()
    {
        return GameTables.stageParams[itemIndex * 5 + 1];
    }

    public final int computeAttackMask()
    {
        return GameTables.stageParams[itemIndex * 5 + 2];
    }

    /**
     * Loaded amount of the selected weapon's record; totalDropWeight gives its reserve. Both need
     * a record for itemIndex.
     */
    public final int computeDamage()
    {
        int slot = getAnimSpan(itemIndex);
        return itemSlots[slot * 3 + 1];
    }

    public final int totalDropWeight()
    {
        int slot = getAnimSpan(itemIndex);
        return itemSlots[slot * 3 + 2];
    }

    /**
     * Runs one frame. Timers tick first every time; the rest needs no overlay shown, or state 66,
     * and the main part also needs z false or shouldUpdate() true, and the game not paused.
     * Inside, the order is: reload check, projectile hits, target scan, rage, regeneration,
     * godMode drain, gauges, auto-potion, the per-state switch, then postUpdate.
     */
    @Override
    public final void update(boolean z)
    {
        preUpdate();
        if (boostTimer > 0)
        {
            boostTimer--;
        }
        if (invulnTimer > 0)
        {
            invulnTimer--;
        }
        if (slowTimer > 0)
        {
            slowTimer--;
        }
        updateState();
        // prevY is set to posY here and zeroed before the switch; if nothing sets it during the
        // switch, it takes posY again at the end.
        prevY = posY;
        if (params[37] > 0)
        {
            params[37]--;
        }
        if (params[38] > 0)
        {
            params[38]--;
        }
        if (isAnimating())
        {
            if (animator != null)
            {
                animator.advance(Game.extraCount);
            }
            if (actionA != null)
            {
                actionA.advance(Game.extraCount);
            }
            if (actionB != null)
            {
                actionB.advance(Game.extraCount);
            }
            if (effect != null)
            {
                effect.advance(Game.extraCount);
            }
            if (healEffect != null)
            {
                healEffect.advance(Game.extraCount);
            }
            if (shieldEffect != null)
            {
                shieldEffect.advance(Game.extraCount);
            }
        }
        if (Game.overlay == null || !Game.overlay.isShown() || hasFlagBit1())
        {
            if (effect2 != null)
            {
                effect2.tick();
                if (!effect2.isRunning())
                {
                    effect2 = null;
                }
            }
            if (!firstFrame)
            {
                Game.clearKeys(16350);
            }
            // Cooldowns fall only when the overlay gate passes, so an open overlay freezes them.
            if (--hitCooldown <= 0)
            {
                hitCooldown = 0;
            }
            if (--flinchTimer <= 0)
            {
                flinchTimer = 0;
            }
            if ((!z || shouldUpdate()) && !Game.gamePaused)
            {
                // params[36] is cleared every frame, so only a facing set this frame shows in it.
                params[36] = -1;
                // Automatic reload for any item outside none, 12 to 15 and 20 to 23. reload asks
                // for a top-up in states 2 and 6 without a target when the load is below base and
                // reserve remains, but only after 32 frames in a row. empty asks at once when the
                // load is at or below zero outside the listed states.
                if (!isReloaded() && !isStunned() && !isVerticalMover())
                {
                    int reload;
                    if (state != 2 && state != 6 || target4 != null || totalDropWeight() <= 0 || computeDamage() >= getItemBase())
                    {
                        reload = 0;
                    }
                    else
                    {
                        reload = 1;
                    }
                    int empty = state != 0 && state != 72 && state != 73 && state != 38 && state != 74 && state != 24 && !isSideOne() && state != 127
                            && state != 128 && state != 130 && state != 131 && state != 17 && state != 18 && state != 12 && state != 13
                            && state != 5 && state != 34 && totalDropWeight() > 0 && computeDamage() <= 0 ? 1 : 0;
                    if (reload != 0)
                    {
                        if (++stuckCounter >= 32)
                        {
                            reload = 1;
                        }
                        else
                        {
                            reload = 0;
                        }
                    }
                    else
                    {
                        stuckCounter = 0;
                    }
                    if (reload != 0 || empty != 0)
                    {
                        Game.playSound(32);
                        // In these states the reserve moves over at once without interrupting.
                        // Elsewhere the player stops and enters state 72, with params[32] loaded
                        // from the item's countdown and prevState recording where it came from.
                        if (state == 125 || state == 127 || state == 128 || state == 129 || state == 131 || state == 8 || state == 9 || state == 11 || state == 64 || state == 65)
                        {
                            drawBeam();
                        }
                        else
                        {
                            stepX = 0;
                            stepY = 0;
                            if (state == 125)
                            {
                                prevState = 125;
                            }
                            else
                            {
                                if (state == 58)
                                {
                                    prevState = 58;
                                }
                                else
                                {
                                    prevState = 2;
                                }
                            }
                            setDelay(72);
                            params[32] = computeAttackMask();
                        }
                    }
                }
                // Projectile hits apply only while hittable. Kinds 29 and 7 test their normalized
                // box against linkTarget2 and store the player's position in their params[5] and
                // [6]; other listed kinds test collisionBox. Kind 7 is ignored in states 25 to 33
                // and during the dash. A hit sets the projectile to state 2, so it counts once.
                if (isHidden())
                {
                    for (int i = 0; i < Game.projectileCount; i++)
                    {
                        Actor actor = Game.projectiles[i];
                        if (actor != null && actor.state != 2 && (actor.params[0] == 8 || actor.params[0] == 5 || actor.params[0] == 16
                                || actor.params[0] == 9 || actor.params[0] == 11 || actor.params[0] == 20 || actor.params[0] == 21 || actor.params[0] == 22
                                || actor.params[0] == 23 || actor.params[0] == 7 || actor.params[0] == 29)
                                && (actor.params[0] != 7 || !isInvulnerable() && state != 5))
                        {
                            if (actor.params[0] != 29 && actor.params[0] != 7)
                            {
                                if (Game.intersects(actor, collisionBox))
                                {
                                    takeDamage(actor, Actor.getAttackValue(actor.params[0]), 0);
                                    actor.state = 2;
                                }
                            }
                            else
                            {
                                actor.collisionBox = Game.normalizeRect(actor.collisionBox);
                                actor.updateRect(0);
                                if (Game.rectsOverlap(actor.collisionBox, linkTarget2))
                                {
                                    takeDamage(actor, Actor.getAttackValue(actor.params[0]), 0);
                                    actor.params[5] = Game.player.posX;
                                    actor.params[6] = Game.player.posY;
                                    actor.state = 2;
                                }
                            }
                        }
                    }
                }
                // Refresh is skipped in the attack and aim states and while carrying; state 2
                // refreshes only when isOnStage(-1).
                if ((state != 2 || state == 2 && isOnStage(-1)) && state != 6 && state != 9 && state != 7 && state != 38 && state != 11 && state != 63
                        && state != 58 && !isCarrying())
                {
                    Game.refreshTargeting();
                }

                if (state != 120)
                {
                    // The target scan runs only outside a long list of states, with charge left
                    // and an item from 0 to 11 or 16 to 19. Otherwise target4 is kept only in
                    // states 17, 18 and 92.
                    if (!hasFlagBit1() && !(state == 0 || state == 12 || state == 13 || state == 5 || state == 17 || state == 18 || state == 35 || state == 36 || state == 92 || state == 25 || state == 26 || state == 27 || state == 28 || state == 29 || state == 30 || state == 31 || state == 32 || state == 33 || state == 20 || state == 70 || state == 62 || state == 67 || state == 104 || state == 78 || state == 79 || state == 80 || state == 113 || state == 114 || state == 115 || state == 111 || state == 112 || state == 122 || state == 127 || state == 130 || state == 131 || isCarrying() || getTotalCharge() <= 0 || isIdle() || isSideOne() || isReloaded() || isVerticalMover() || isStunned()))
                    {
                        if (target4 != null && !target4.checkPathTo(0) || target4 == null || !isChaseable(target4))
                        {
                            pathLock = -1;
                        }
                        if (pathLock != -1)
                        {
                            targetAngle = angleTo(target4);
                        }
                        else
                        {
                            Actor prevTarget = null;
                            if (target4 != null)
                            {
                                prevTarget = target4;
                            }
                            else
                            {
                                Game.refreshTargeting();
                            }
                            // Unless isAtHome, the old target is dropped and the nearest chaseable
                            // actor wins.
                            if (!isAtHome() || target4 != null && (!target4.checkPathTo(0) || !isChaseable(target4)))
                            {
                                target4 = null;
                            }

                            // Search radius is 140 for items 8 to 11, otherwise 320, or 100 in
                            // state 66, where distance is taken from the camera point. Each
                            // accepted actor lowers bestDist to its own distance, so later
                            // candidates must be nearer, and rejected ones leave it alone.
                            // Example: actors at 200 and then 150 with radius 320 end on the one
                            // at 150.
                            int range = isFacingRight() ? 140 : 320;
                            int bestDist = hasFlagBit1() ? 100 : range;
                            for (int i = 0; i < Game.actorCount; i++)
                            {
                                Actor other = Game.actors[i];
                                int dist;
                                if (other != null && isChaseable(other))
                                {
                                    int originX = posX;
                                    int originY = posY;
                                    if (hasFlagBit1())
                                    {
                                        originX = Game.cameraX + 120 << 8;
                                        originY = Game.cameraY + 160 << 8;
                                    }
                                    dist = Game.distance(other.posX, other.posY, originX, originY);
                                    if (dist > bestDist)
                                    {
                                        dist = -1;
                                    }
                                    else
                                    {
                                        int maxAngle = MathUtil.degToAngle(180);
                                        candidateAngle = angleTo(other);
                                        if (!hasFlagBit1() && MathUtil.angle(MathUtil.scaleValue(0), MathUtil.scaleValue(0)) > maxAngle)
                                        {
                                            dist = -1;
                                        }
                                    }
                                    if (dist != -1 && (!isAtHome() || target4 == null || !isChaseable(target4)))
                                    {
                                        target4 = other;
                                        targetAngle = candidateAngle;
                                    }
                                    else
                                    {
                                        dist = bestDist;
                                    }
                                    if (target4 == other)
                                    {
                                        targetAngle = candidateAngle;
                                    }
                                }
                                else
                                {
                                    dist = bestDist;
                                }
                                bestDist = dist;
                            }

                            // Choosing a new target refreshes Game's targeting.
                            if (target4 != null && prevTarget != target4)
                            {
                                Game.refreshTargeting();
                            }
                        }
                    }
                    else
                    {
                        if (isSideTwo())
                        {
                            target4 = null;
                        }
                    }
                }
                updateAttachments();
                if (state != 3 && state != 7)
                {
                    turnDir = 0;
                }
                // Rage rises while autoFire is on: 200 per frame in state 38 with a target, else
                // 100, so one 32000 unit takes 320 frames at the lower rate.
                if (autoFire && params[12] < rageScale * 32000)
                {
                    if (state == 38 && target4 != null)
                    {
                        addRage(200);
                    }
                    else
                    {
                        addRage(100);
                    }
                }

                if (state != 74 && params[4] != 0)
                {
                    // lowHealth marks 20 percent or less: cap 200 and health 40 set it.
                    if (params[4] <= params[3] / 5)
                    {
                        lowHealth = true;
                    }
                    else
                    {
                        lowHealth = false;
                    }

                    // Every 16 frames below the cap, slotA 4 adds Game.getScreenHeight() to the
                    // pending regeneration in params[27] and sets the per-frame amount in
                    // params[28] to the whole pending value. The next block applies it in one
                    // frame and clamps at the cap. Example: 5 with nothing pending gives health +5
                    // and pending 0.
                    if (params[4] < params[3] && MathUtil.frameCounter % 16 == 0)
                    {
                        int pending = params[27];
                        int regen;
                        if (Game.player.slotA == 4)
                        {
                            regen = Game.getScreenHeight();
                        }
                        else
                        {
                            regen = 0;
                        }
                        if (regen > 0 && params[4] + regen >= params[3])
                        {
                            Game.playSound(19);
                        }
                        params[27] = regen + pending;
                        params[28] = params[27];
                    }

                    if (params[27] > 0)
                    {
                        params[27] -= params[28];
                        params[4] += params[28];
                        if (params[4] >= params[3])
                        {
                            params[4] = params[3];
                        }
                        if (params[4] == params[3] || params[27] < 0)
                        {
                            params[27] = 0;
                        }
                    }
                }

                // With godMode set, params[13] falls one per frame from 720, with Game.onTimerTick
                // every 10 frames. At zero, health drops 10 per frame until state 74.
                if (godMode && state != 74)
                {
                    setState2(-1);
                    if (MathUtil.frameCounter % 10 == 0)
                    {
                        Game.onTimerTick();
                    }
                    if (params[13] <= 0)
                    {
                        params[4] -= 10;
                        if (params[4] <= 0)
                        {
                            setDelay(74);
                            Game.playSound(20);
                        }
                    }
                }
                // Gauge upkeep, skipped during the wait after filling. For items 12 to 15, state
                // 43 adds 2 and other states subtract 1. Items 20 to 23 add 2 in states 46 to 48
                // and otherwise subtract the item's drain.
                if (isVerticalMover() && --params[15] < 0)
                {
                    if (state == 43)
                    {
                        addSecondaryStamina(2);
                    }
                    else
                    {
                        addSecondaryStamina(-1);
                    }
                }
                if (isStunned() && --params[17] < 0)
                {
                    if (isSideThree())
                    {
                        addStamina(2);
                    }
                    else
                    {
                        addStamina(-Game.getItemDrain(Game.getItemId(itemIndex)));
                    }
                }
                // Auto-potion at a quarter of the cap or less: the first of items 0 to 3 on hand
                // heals its percent of params[3], and item 3 also starts a guard. At most one
                // potion is used per frame, clamped at the cap; cap 200 at 30 percent adds 60.
                if (params[4] != 0 && params[4] <= params[3] / 4)
                {
                    int potions = 0;
                    for (int i = 0; i <= 3; i++)
                    {
                        potions += Game.getItemCount(i);
                    }

                    if (potions != 0)
                    {
                        int used;
                        if (Game.getItemCount(0) > 0)
                        {
                            Game.addItem(0, -1);
                            int heal = params[3] * Game.getPotionHealSmall() / 100;
                            params[4] += heal;
                            used = 1;
                        }
                        else if (Game.getItemCount(1) > 0)
                        {
                            Game.addItem(1, -1);
                            int heal = params[3] * Game.getPotionHealMedium() / 100;
                            params[4] += heal;
                            used = 1;
                        }
                        else if (Game.getItemCount(2) > 0)
                        {
                            Game.addItem(2, -1);
                            int heal = params[3] * Game.getPotionHealLarge() / 100;
                            params[4] += heal;
                            used = 1;
                        }
                        else if (Game.getItemCount(3) > 0)
                        {
                            Game.addItem(3, -1);
                            int heal = params[3] * Game.getPotionHealFull() / 100;
                            params[4] += heal;
                            notifyStage(Game.getPotionGuard());
                            used = 1;
                        }
                        else
                        {
                            used = 0;
                        }

                        if (params[4] >= params[3])
                        {
                            params[4] = params[3];
                        }

                        if (used != 0)
                        {
                            Game.playSound(19);
                            if (healEffect == null)
                            {
                                healEffect = new Sprite(Game.spriteResources[5], 0, 0);
                            }
                            healEffect.play(81, 1);
                            if (shieldEffect == null)
                            {
                                shieldEffect = new Sprite(Game.spriteResources[5], 0, 0);
                            }
                            shieldEffect.play(80, 1);
                        }
                    }
                }

                prevY = 0;
                switch (state)
                {
                    case 0:
                        tryAttackNearby();
                        break;
                    case 2:
                    // Idle with a weapon out. Items 20 to 23, and a selected weapon with nothing
                    // loaded or in reserve, react to the held 16416 key; others react to the 16416
                    // condition. hasActive is called every frame, so repeatCount keeps counting.
                    case 8:
                        {
                            animSpeed = 12800;
                            boolean hasActive = hasActive();
                            if (isStunned() || getTotalCharge() <= 0 && !isReloaded() ? isCombatKeyHeld() : hasActive)
                            {
                                if (grabTarget != null)
                                {
                                    setDelay(49);
                                }
                                else if (!isReloaded())
                                {
                                    Game.clearKeys(16416);
                                    if (state == 8)
                                    {
                                        setDelay(9);
                                    }
                                    else
                                    {
                                        tryAttack(state);
                                    }
                                }
                            }
                            else if (state != 8 && !paused && Game.checkCondition(16350))
                            {
                                // Movement: a double press dashes (state 5); otherwise, when
                                // isActionAllowed accepts keyBindings[8], facing follows the input
                                // and state 3 walks.
                                Game.refreshTargeting();
                                readKeyCodeA();
                                if (!paused && Game.isKeyDoublePressed(16350))
                                {
                                    computeDamageSpawn();
                                    setDelay(5);
                                    break;
                                }
                                if (isActionAllowed(keyBindings[8]))
                                {
                                    computeDamageSpawn();
                                    queueAnimation(58, -1);
                                    setDelay(3);
                                }
                            }
                            else if (!Game.isKeyPressed(524288) && Game.isKeyPressed(1))
                            {
                                releaseFromSlotsNoop();
                            }

                            // Whenever a target is held at this point, the state becomes 9 if it
                            // is then 8, otherwise 6.
                            if (target4 != null)
                            {
                                if (state == 8)
                                {
                                    setDelay(9);
                                }
                                else
                                {
                                    setDelay(6);
                                }
                            }
                            break;
                        }
                    case 3:
                        // Walking: tryStep falls back to state 2 when input stops, and a press
                        // fires while moving.
                        animSpeed = 12800;
                        tryStep(2);
                        if (hasActive() && !isReloaded())
                        {
                            tryAttack(2);
                        }
                        break;
                    case 5:
                        // Dash: while the animation runs, 512 of extra velocity is added along the
                        // facing, and a moving platform adds half its step.
                        if (animator.isFinished())
                        {
                            setDelay(2);
                        }
                        else
                        {
                            int dir = params[35];
                            if (stepY != 0)
                            {
                                if (dir == 0 || dir == 7 || dir == 1)
                                {
                                    linkType = -512;
                                }
                                else
                                {
                                    if (dir == 4 || dir == 5 || dir == 3)
                                    {
                                        linkType = 512;
                                    }
                                }
                            }
                            else if (stepX != 0)
                            {
                                if (dir == 6 || dir == 7 || dir == 5)
                                {
                                    aimX = -512;
                                }
                                else
                                {
                                    if (dir == 2 || dir == 1 || dir == 3)
                                    {
                                        aimX = 512;
                                    }
                                }
                            }
                            if (target3 != null && target3.kind == 4 && target3.isMoving())
                            {
                                stepX += target3.stepX / 2;
                                stepY += target3.stepY / 2;
                            }
                            else if (target3 != null && target3.kind == 104 && target3.isLifting())
                            {
                                stepY += target3.stepY / 2;
                            }
                            // Each axis is capped so that step plus extra stays within 3072: stepX
                            // 4000 with aimX 512 becomes 2560.
                            if (stepX < -3072 || stepX > 3072)
                            {
                                stepX = (stepX < 0 ? -3072 : 3072) - aimX;
                            }
                            if (stepY < -3072 || stepY > 3072)
                            {
                                stepY = (stepY < 0 ? -3072 : 3072) - linkType;
                            }
                            if (paused)
                            {
                                stopMoving();
                            }
                            updateBehavior();
                            resetView();
                        }
                        break;
                    case 6:
                    case 9:
                        // Aiming in place: faces the target, fires on a press, and movement goes
                        // to the dash, to state 7 for an enemy target, or to state 3.
                        if (target4 != null)
                        {
                            faceTowards(target4);
                            updateMountAction();
                        }
                        if (hasActive())
                        {
                            if (grabTarget != null)
                            {
                                setDelay(49);
                            }
                            else
                            {
                                tryAttack(state);
                            }
                        }
                        else if (state != 9 && !paused && Game.checkCondition(16350))
                        {
                            readKeyCodeA();
                            if (!paused && Game.isKeyDoublePressed(16350))
                            {
                                computeDamageSpawn();
                                setDelay(5);
                            }
                            else if (isActionAllowed(keyBindings[8]))
                            {
                                computeDamageSpawn();
                                if (target4 != null && Actor.isEnemyKind(target4.kind))
                                {
                                    setDelay(7);
                                }
                                else
                                {
                                    setDelay(3);
                                }
                            }
                        }
                        else if (!Game.isKeyPressed(524288) && Game.isKeyPressed(1))
                        {
                            releaseFromSlotsNoop();
                        }
                        break;
                    case 7:
                        // Aiming on the move; after 1500 units of frame time, or when
                        // checkPathTo(3) fails, it drops to plain walking.
                        animSpeed = 12800;
                        tryStep(6);
                        if (target4 != null)
                        {
                            faceTowards(target4);
                            updateSpawner();
                        }
                        if (isCombatKeyHeld())
                        {
                            tryAttack(6);
                        }
                        idleTimer += MathUtil.frameTime;
                        if (idleTimer >= 1500 || !checkPathTo(3))
                        {
                            setDelay(3);
                        }
                        break;
                    case 10:
                        // When the animation is done, the item is put away and state 8 follows.
                        if (isAnimationDone())
                        {
                            selectItem(-1);
                            setDelay(8);
                        }
                        break;
                    case 11:
                    case 38:
                        // Owner frames 3 to 7 end the shot at once.
                        if (isOnStage(3))
                        {
                            setDelay(2);
                        }
                        else
                        {
                            // On the second-to-last frame the shot either chains, when pressed
                            // with load left, or returns to prevState, using 2 if none was stored.
                            if (readKeyCodeA2() == findLastFlaggedCell() - 1)
                            {
                                if (hasActive() && computeDamage() > 0)
                                {
                                    tryAttack(prevState);
                                }
                                else
                                {
                                    if (prevState < 0)
                                    {
                                        prevState = 2;
                                    }
                                    setDelay(prevState);
                                    prevState = -1;
                                }
                            }
                            else
                            {
                                if (target4 != null)
                                {
                                    lastAngle = angleTo(target4);
                                }
                                // Otherwise a bullet spawns on each frame the hit rect is
                                // non-empty, aimed by lastAngle. A kind 1 target is aimed through
                                // Game.aimCursor unless the rect already overlaps it, and a target
                                // outside the aim cone falls back to facing. Flag 0x200 is added
                                // when either side has flag 512, and each bullet costs
                                // getItemCost().
                                updateRect(2);
                                if (!Game.isEmptyRect(blockedTiles))
                                {
                                    int angle = lastAngle;
                                    if (target4 != null && target4.kind == 1)
                                    {
                                        angle = MathUtil.angle(Game.aimCursor.posX - blockedTiles[0], Game.aimCursor.posY - blockedTiles[1]);
                                        if (Game.rectsOverlap(blockedTiles, target4.collisionBox))
                                        {
                                            angle = Actor.directionToAngle(params[35]);
                                        }
                                    }
                                    if (target4 != null && !isInAimCone(target4))
                                    {
                                        angle = Actor.directionToAngle(params[35]);
                                    }
                                    (target4 != null && (target4.hasFlag(512) || hasFlag(512))
                                            ? Game.spawnBullet(getAttackStyle(), angle, blockedTiles[0], blockedTiles[1], getAttackPower(), posX, posY, true, flags | 0x200, target4)
                                            : Game.spawnBullet(getAttackStyle(), angle, blockedTiles[0], blockedTiles[1], getAttackPower(), posX, posY, true, flags, target4)).owner = this;
                                    addSlotValue(itemIndex, -getItemCost());
                                }
                            }
                        }
                        break;
                    case 14:
                        tryStep(15);
                        // With a nearbyBoss whose params[3] is 2, after more than 32 frames in
                        // state 14 the player drops: facing 4, the default fall threshold, state
                        // 24 and Game.scrollMode 1.
                        if (nearbyBoss != null && nearbyBoss.params[3] == 2 && idleTimer++ > 32)
                        {
                            computeTarget(4);
                            setMode(0);
                            setDelay(24);
                            target3 = null;
                            Game.scrollMode = 1;
                        }
                        break;
                    case 15:
                        // Without horizontal input, a boss with params[3] 2 sends the player to 16
                        // on a Game.randomRange(0, 100) roll below 25; horizontal input returns to
                        // 14.
                        if (!Game.checkCondition(4112) && !Game.checkCondition(8256))
                        {
                            if (nearbyBoss != null && nearbyBoss.params[3] == 2 && Game.randomRange(0, 100) < 25)
                            {
                                setDelay(16);
                            }
                        }
                        else
                        {
                            computeDamageSpawn();
                            setDelay(14);
                        }
                        break;
                    case 16:
                        if (isAnimationDone())
                        {
                            setDelay(15);
                        }
                        break;
                    case 17:
                        // target4 must be non-null here, since its state is read.
                        if (Actor.isVisible(target4) || target4.state != 21)
                        {
                            target4 = null;
                            setDelay(2);
                        }
                        break;
                    case 18:
                        updateRect(2);
                        // Each frame the hit rect is non-empty, target4.aimAt(this) is called with
                        // sound 23; at the end targeting refreshes, state 2 follows and the target
                        // is cleared.
                        if (!Game.isEmptyRect(blockedTiles) && target4 != null)
                        {
                            target4.aimAt(this);
                            Game.playSound(23);
                        }
                        if (isAnimationDone())
                        {
                            Game.refreshTargeting();
                            setDelay(2);
                            target4 = null;
                        }
                        break;
                    case 19:
                        if (animator.isFinished())
                        {
                            stopMoving();
                            setDelay(20);
                        }
                        else
                        {
                            resetView();
                        }
                        break;
                    case 20:
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 24:
                        if (isAnimationDone())
                        {
                            // The landing scan starts at the current cell, unlike the entry scan,
                            // so a start already on tile 1 or 12 lands there.
                            int cellX = MathUtil.fixedToInt(posX) / 20;
                            int cellY = MathUtil.fixedToInt(posY) / 20;
                            while (true)
                            {
                                int k = Game.tileTypeAt(cellX, cellY);
                                if (k == 1 || k == 12)
                                {
                                    break;
                                }
                                ++cellY;
                            }
                            posY = MathUtil.toFixed(cellY * 20 + 10);
                            // A fatal fall takes the same revive, respawn or game-over path as
                            // tick; a safe one lands in state 20.
                            if (dropPending)
                            {
                                linkNearbyTargets();
                                if (params[4] > 0)
                                {
                                    updateHitPath();
                                }
                                else
                                {
                                    Game.gameOver();
                                }
                            }
                            else
                            {
                                setDelay(20);
                            }
                            stopMoving();
                            if (readKeyCodeA() == 1)
                            {
                                setSpeed2(20);
                                clearFlag(512);
                            }
                        }
                        break;
                    case 25:
                        if (isAnimationDone())
                        {
                            setDelay(26);
                        }
                        break;
                    case 26:
                    case 29:
                    case 32:
                        // One arc step per frame: t runs from 0 to curveSteps as animStep3 goes
                        // from 0 to animSteps2, and the screen position from the curve is copied
                        // back into posX and posY. With 20 steps, step 10 is halfway.
                        if (animStep3 <= animSteps2)
                        {
                            MathUtil.bezier(Actor.toScreenX(startX), Actor.toScreenY(startY), Actor.toScreenX(midX2), Actor.toScreenY(topY), Actor.toScreenX(targetX), Actor.toScreenY(targetY), animStep3 * MathUtil.curveSteps / animSteps2);
                            screenX = MathUtil.curveX;
                            screenY = MathUtil.curveY;
                            syncFromScreen();
                            animStep3++;
                        }
                        else
                        {
                            // End of the arc: 26 sets flag 512 and enters 27; 29 clears it, lands
                            // in 30 and hits through crushNearby; 32 enters 33 with the same
                            // crush.
                            if (state == 26)
                            {
                                addFlags(512);
                                setSpeed2(70);
                                setDelay(27);
                            }
                            else if (state == 29)
                            {
                                clearFlag(512);
                                setSpeed2(20);
                                setDelay(30);
                                crushNearby();
                            }
                            else if (state == 32)
                            {
                                setDelay(33);
                                crushNearby();
                            }
                        }
                        break;
                    case 27:
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 28:
                        if (isAnimationDone())
                        {
                            setDelay(29);
                        }
                        break;
                    case 30:
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 31:
                        if (isAnimationDone())
                        {
                            setDelay(32);
                        }
                        break;
                    case 33:
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 34:
                        // Rage attack: each frame the hit rect is non-empty spends 32000 rage and
                        // spawns an explosion at target4, or at the player.
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles))
                        {
                            Game.playSound(40);
                            addRage(-32000);
                            if (target4 != null)
                            {
                                Game.spawnExplosion(target4.posX, target4.posY);
                            }
                            else
                            {
                                Game.spawnExplosion(posX, posY);
                            }
                        }
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 35:
                        // Each frame the hit rect is non-empty, the carried actor gets animation 9
                        // and is released.
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles) && carried != null)
                        {
                            carried.setAnimation(9, 1);
                            carried = null;
                        }
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 36:
                        // At the end, one use is spent and counted, then a kind 35 actor with
                        // animation 4 spawns at the player. It gets flag 512 when isPairValid2()
                        // is true and setSpeed2 of one less than getScreenHeight(), and the player
                        // returns to 2.
                        if (isAnimationDone())
                        {
                            Game.playSound(14);
                            changeState(-1);
                            setMoveCount(1);
                            Actor burst = Game.spawnActor(posX, posY, 35, 4);
                            burst.resetAnimation(4, -1);
                            burst.addFlags(4);
                            if (isPairValid2())
                            {
                                burst.addFlags(512);
                            }
                            burst.setSpeed2(getScreenHeight() - 1);
                            setDelay(2);
                        }
                        break;
                    case 37:
                        // Moves and shoots while both the 16416 and movement conditions hold.
                        // Otherwise the state ends into an attack, aiming (7 with a target),
                        // walking (3) or idle (2), and items 8 to 11 drop effect4 on the way out.
                        if (hasActive() && Game.checkCondition(16350))
                        {
                            tryStep(state);
                            if (target4 != null)
                            {
                                faceTowards(target4);
                            }
                            else
                            {
                                lastAngle = Actor.directionToAngle(params[35]);
                            }
                            startShootAnimation();
                            boolean offView;
                            // Checks whether linkTarget2 sticks out of Game.viewRect on the side
                            // the player moves toward, with diagonals testing both sides. Example:
                            // moving in direction 2 with linkTarget2[2] beyond viewRect[2] counts
                            // as off view.
                            switch (getFacingIndex())
                            {
                                case 0:
                                    offView = linkTarget2[1] < Game.viewRect[1];
                                    break;
                                case 1:
                                    offView = !(linkTarget2[1] >= Game.viewRect[1] && linkTarget2[2] <= Game.viewRect[2]);
                                    break;
                                case 2:
                                    offView = linkTarget2[2] > Game.viewRect[2];
                                    break;
                                case 3:
                                    offView = !(linkTarget2[3] <= Game.viewRect[3] && linkTarget2[2] <= Game.viewRect[2]);
                                    break;
                                case 4:
                                    offView = linkTarget2[3] > Game.viewRect[3];
                                    break;
                                case 5:
                                    offView = !(linkTarget2[3] <= Game.viewRect[3] && linkTarget2[0] >= Game.viewRect[0]);
                                    break;
                                case 6:
                                    offView = linkTarget2[0] < Game.viewRect[0];
                                    break;
                                case 7:
                                    offView = !(linkTarget2[1] >= Game.viewRect[1] && linkTarget2[0] >= Game.viewRect[0]);
                                    break;
                                default:
                                    offView = false;
                                    break;
                            }

                            // With a target off view, nothing loaded, or canMove false, firing
                            // stops: the target is dropped, facing follows the motion and state 3
                            // begins.
                            boolean canFire = target4 != null && !offView || target4 == null;
                            if (computeDamage() > 0 && canFire && canMove)
                            {
                                // Items 8 to 11 only drain every third frame here;
                                // startShootAnimation above already drove the beam.
                                if (isFacingRight())
                                {
                                    if (MathUtil.frameCounter % 3 == 0)
                                    {
                                        addSlotValue(itemIndex, -getItemCost());
                                    }
                                    break;
                                }
                                if (target4 != null)
                                {
                                    lastAngle = angleTo(target4);
                                }
                                updateRect(2);
                                if (!Game.isEmptyRect(blockedTiles))
                                {
                                    int angle = lastAngle;
                                    if (target4 != null && target4.kind == 1)
                                    {
                                        angle = MathUtil.angle(Game.aimCursor.posX - blockedTiles[0], Game.aimCursor.posY - blockedTiles[1]);
                                    }
                                    (target4 != null && (target4.hasFlag(512) || hasFlag(512))
                                            ? Game.spawnBullet(getAttackStyle(), angle, blockedTiles[0], blockedTiles[1], getAttackPower(), posX, posY, false, flags | 0x200, target4)
                                            : Game.spawnBullet(getAttackStyle(), angle, blockedTiles[0], blockedTiles[1], getAttackPower(), posX, posY, false, flags, target4)).owner = this;
                                    addSlotValue(itemIndex, -getItemCost());
                                }
                                break;
                            }
                            target4 = null;
                            computeTarget(getFacingIndex());
                            setDelay(3);
                            break;
                        }
                        if (isFacingRight())
                        {
                            effect4 = null;
                        }
                        if (hasActive())
                        {
                            tryAttack(6);
                        }
                        else if (Game.checkCondition(16350))
                        {
                            if (target4 != null)
                            {
                                setDelay(7);
                            }
                            else
                            {
                                setDelay(3);
                            }
                        }
                        else
                        {
                            setDelay(2);
                        }
                        break;
                    case 39:
                        // Beam lead-in; state 40 follows when the animation is done.
                        if (isAnimationDone())
                        {
                            setDelay(40);
                        }
                        break;
                    case 40:
                        // Beam stream: repeats while pressed with load left, otherwise ends
                        // through 41. A press with movement switches to shooting on the move
                        // through tryAttack.
                        updateSaveMenu();
                        if (isAnimationDone())
                        {
                            if (hasActive() && computeDamage() > 0)
                            {
                                if (target4 != null)
                                {
                                    faceTowards(target4);
                                }
                                setDelay(40);
                            }
                            else
                            {
                                setDelay(41);
                            }
                        }
                        if (hasActive() && Game.checkCondition(16350))
                        {
                            tryAttack(state);
                        }
                        break;
                    case 41:
                        // End of the beam: the effect is released and aiming in place (6) follows.
                        if (isAnimationDone())
                        {
                            effect4 = null;
                            setDelay(6);
                        }
                        break;
                    case 42:
                        {
                            int upgradeId = 12;
                            switch (itemIndex)
                            {
                                case 12:
                                    upgradeId = 12;
                                    break;

                                case 13:
                                    upgradeId = 13;
                                    break;

                                case 14:
                                    upgradeId = 14;
                                    break;

                                case 15:
                                    upgradeId = 15;
                                    break;
                            }
                            // Items other than 12 to 15 use upgrade 12. Only levels 1 to 3 have a
                            // row, so getUpgradeLevel must not exceed 3. The frame is read again
                            // on each pass, so with row {1, 2, 4, 6} frame 1 moves to 2 and then 3
                            // in the same tick, if clampFrame sets the frame.
                            int level = Game.getUpgradeLevel(upgradeId, 3);
                            if (level > 0)
                            {
                                int index = 0;
                                level--;
                                // Skip one frame at each combo frame unlocked by the upgrade level.
                                for (int length = comboSequences[level].length; index < length; index++)
                                {
                                    int frame = readKeyCodeA2();
                                    int frameCount = findLastFlaggedCell();
                                    if (frame == comboSequences[level][index] && ++frame < frameCount)
                                    {
                                        animator.clampFrame(readKeyCodeA2() + 1);
                                    }
                                }

                            }
                            if (isAnimationDone())
                            {
                                setDelay(43);
                            }
                            break;
                        }
                    case 43:
                        // Sustained fire: hits every frame, repeats while pressed with the gauge
                        // below full, otherwise ends through 44.
                        updateAimTarget();
                        if (isAnimationDone())
                        {
                            if (isSideTwoFlag() || !hasActive())
                            {
                                setDelay(44);
                            }
                            else
                            {
                                setDelay(43);
                            }
                        }
                        break;
                    case 44:
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 45:
                        // Per-group swing: hits while the hit rect is non-empty, then returns to
                        // 2.
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles))
                        {
                            updateAimTarget();
                        }
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 46:
                        // Combo steps hit only while cooldownTimer is 0; at the end, isLeader
                        // decides between the next step and state 2, and 47 also requires not
                        // paused.
                        updateRidingOnPlatform();
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles) && cooldownTimer == 0)
                        {
                            updateAimTarget();
                        }
                        if (isAnimationDone())
                        {
                            if (isLeader())
                            {
                                setDelay(47);
                            }
                            else
                            {
                                setDelay(2);
                            }
                        }
                        else if (isAnimating())
                        {
                            isInRange(256);
                        }
                        break;
                    case 47:
                        updateRidingOnPlatform();
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles) && cooldownTimer == 0)
                        {
                            updateAimTarget();
                        }
                        if (isAnimationDone())
                        {
                            if (isLeader() && !paused)
                            {
                                setDelay(48);
                            }
                            else
                            {
                                setDelay(2);
                            }
                        }
                        else if (isAnimating())
                        {
                            isInRange(256);
                        }
                        break;
                    case 48:
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles) && cooldownTimer == 0)
                        {
                            updateAimTarget();
                        }
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 49:
                        // Grab hit: a locked kind 1 gets setPosition(9999, 18, -1) and a grabbable
                        // kind 22 gets setPositionXY(9999, 18); grabTarget is cleared after the
                        // first hit frame.
                        updateRect(2);
                        if (!Game.isEmptyRect(blockedTiles))
                        {
                            Game.playSound(23);
                            if (grabTarget != null)
                            {
                                if (grabTarget.kind == 1 && grabTarget.isLocked())
                                {
                                    grabTarget.setPosition(9999, 18, -1);
                                }
                                else if (grabTarget.kind == 22 && grabTarget.isGrabbable())
                                {
                                    grabTarget.setPositionXY(9999, 18);
                                }
                                grabTarget = null;
                            }
                        }
                        if (isAnimationDone())
                        {
                            setDelay(2);
                        }
                        break;
                    case 51:
                        // Idle movement: 51 starts moving to 52 when a movement condition is held,
                        // and 52 falls back to 51 when it lapses.
                        spawnBurst();
                        if (Game.checkCondition(16350))
                        {
                            tryStep(52);
                            setDelay(52);
                        }
                        break;
                    case 52:
                        spawnBurst();
                        if (Game.checkCondition(16350))
                        {
                            tryStep(52);
                        }
                        else
                        {
                            setDelay(51);
                        }
                        break;
                    case 54:
                    case 74:
                        tick();
                        break;
                    case 63:
                        // Hit stun: the knockback step keeps applying until the animation ends,
                        // then the step is cleared and 58 or 2 follows.
                        if (animator.isFinished())
                        {
                            stepX = 0;
                            stepY = 0;
                            readKeyCodeA();
                            if (isReloadedPending())
                            {
                                setDelay(58);
                            }
                            else
                            {
                                setDelay(2);
                            }
                        }
                        else
                        {
                            resetView();
                        }
                        break;
                    case 64:
                    case 65:
                        // Knockback ends when isInRange(768) reports true; 65 continues into 19
                        // and then 20, and 64 returns to 2.
                        if (isInRange(768))
                        {
                            stopMoving();
                            if (state == 65)
                            {
                                setDelay(19);
                            }
                            else
                            {
                                setDelay(2);
                            }
                        }
                        break;
                    case 72:
                        // Reload wait: a double press dashes and a movement condition switches to
                        // 73. Otherwise params[32] counts down, and at -1 the reserve moves into
                        // the load and state 2 follows; a countdown of 20 reloads on the 21st
                        // frame.
                        if (!paused && Game.isKeyDoublePressed(16350))
                        {
                            computeDamageSpawn();
                            setDelay(5);
                        }
                        else if (Game.checkCondition(16350))
                        {
                            computeDamageSpawn();
                            setDelay(73);
                        }
                        else if (--params[32] < 0)
                        {
                            drawBeam();
                            setDelay(2);
                            actionA = null;
                        }
                        break;
                    case 73:
                        // Same countdown as 72 while moving; tryStep falls back to 72 when input
                        // stops.
                        tryStep(72);
                        if (--params[32] < 0)
                        {
                            drawBeam();
                            setDelay(2);
                            actionA = null;
                        }
                        break;
                    case 76:
                        // Walks toward target2; a return of 1 from moveToward ends the walk
                        // through finishAction(false).
                        if (moveToward(getMoveSpeedX(), Game.extraCount) == 1)
                        {
                            finishAction(false);
                        }
                        else
                        {
                            computeTarget(Actor.toDirection8(MathUtil.angle(target2.screenY - posX, target2.flags - posY)));
                            queueAnimation(58, -1);
                        }
                        break;
                    case 92:
                        startSummon();
                        break;
                    case 130:
                        if (isAnimationDone())
                        {
                            onSequenceEnd();
                            tick();
                        }
                        break;
                    case 131:
                        if (isAnimationDone())
                        {
                            onSequenceEnd();
                            setDelay(2);
                        }
                        break;
                    default:
                        break;
                }

                // postUpdate is skipped in knockback states 64 and 65 and in combo states 46 to
                // 48.
                if (state != 64 && state != 65 && !isSideThree())
                {
                    postUpdate();
                }

                if (prevY == 0)
                {
                    prevY = posY;
                }
            }
        }
    }

    /**
     * Sets godMode and refills params[13] to 720 whichever value is passed.
     */
    public final void setPaused(boolean enabled)
    {
        PlayerActor.godMode = enabled;
        params[13] = 720;
    }

    /**
     * Dismounts, stops and refreshes collision, then enters 51 when z is true and prevState is 51,
     * otherwise 58 or 2.
     */
    public final void finishAction(boolean z)
    {
        mount = null;
        stopMoving();
        refreshCollision();
        if (z && prevState == 51)
        {
            setDelay(51);
        }
        else
        {
            if (isReloadedPending())
            {
                setDelay(58);
            }
            else
            {
                setDelay(2);
            }
        }
    }

    public final void setBlocked(boolean blockedFlag)
    {
        paused = blockedFlag;
    }

    final void setBlocked2(boolean blockedValue)
    {
        blocked = blockedValue;
    }

    /**
     * Writes record index for item slot: the id, a load equal to the item's base, and a reserve
     * equal to column 4 minus the base; base 30 and column 4 of 120 give 30 and 90. The item is
     * selected only to read its table row and the old one is selected again, and both selectItem
     * calls notify Game and may write save data.
     */
    public final void updateFacing(int slot, int index)
    {
        int oldItem = itemIndex;
        selectItem(slot);
        int base = index * 3;
        itemSlots[base] = slot;
        itemSlots[base + 1] = getItemBase();
        itemSlots[base + 2] = GameTables.stageParams[itemIndex * 5 + 4] - getItemBase();
        selectItem(oldItem);
    }

    // The helpers below call the Actor implementation, bypassing this class's overrides.
    private boolean baseIsInvulnerable()
    {
        return super.isInvulnerable();
    }

    private boolean baseIsFrozen()
    {
        return super.isFrozen();
    }

    private boolean baseIsSelectable()
    {
        return super.isSelectable();
    }

    private void baseHurt(int damage, int kind, boolean flag)
    {
        super.hurt(damage, kind, flag);
    }

    private void baseStrike(int damage, int kind, boolean flag)
    {
        super.strike(damage, kind, flag);
    }

    private void baseSetMoveCount(int amount)
    {
        super.setMoveCount(amount);
    }
    // Called by the folder under these names and found nowhere in it: the bodies were lost, so they
    // do nothing and give 0, false or null.
    Actor actorCountOwner;
    int animSpeed;
    boolean carrying;
    Actor grabbedBy;
    boolean hidden;
    Actor icon;
    int[] linkTarget2;
    Actor linkedTrigger;
    int lockCount;
    Object ownerRef;
    static int powerUpPercent;
    int weapon;
    boolean canPickUp() { return false; }
    void clearIcon() {}
    void clearTarget() {}
    int defaultAmmo() { return 0; }
    int drawBounds(int p0) { return 0; }
    int faceTowards(int p0, int p1) { return 0; }
    int findAmmo(int p0) { return 0; }
    int findLastFlaggedCell() { return 0; }
    int findSpecialCell() { return 0; }
    int getAttackMask() { return 0; }
    int getAttackPower() { return 0; }
    int getDifficulty() { return 0; }
    static int getPendingDamage() { return 0; }
    int getPrimaryAmmo() { return 0; }
    int getPriority() { return 0; }
    int getScreenHeight() { return 0; }
    int getSecondaryAmmo() { return 0; }
    int getSlotItem(int p0) { return 0; }
    int getSpecialAmmo() { return 0; }
    int getTileIndex() { return 0; }
    int getWeaponLevel() { return 0; }
    int giveItem(Object p0, int p1, int p2) { return 0; }
    static boolean hasPowerUp() { return false; }
    boolean hasRewardBonus() { return false; }
    boolean hasWeaponReady() { return false; }
    void holdIcon() {}
    boolean isAnimating() { return false; }
    boolean isBlockedBetween(PlayerActor p0, Actor p1) { return false; }
    boolean isCaught() { return false; }
    boolean isEquipped() { return false; }
    boolean isExposed() { return false; }
    boolean isHurt() { return false; }
    boolean isInView() { return false; }
    boolean isNearBottom() { return false; }
    boolean isOffstage() { return false; }
    boolean isOnLowerLevel() { return false; }
    boolean isPairValid2() { return false; }
    boolean isPowered() { return false; }
    boolean isPrimaryGoalMet() { return false; }
    boolean isReloadedPending() { return false; }
    boolean isSecondaryGoalMet() { return false; }
    boolean isTransformed() { return false; }
    void loadWeapon(int p0, int p1) {}
    int moveToward(int p0, int p1) { return 0; }
    void onSequenceEnd() {}
    void pickUp(int p0) {}
    void postUpdate() {}
    void preUpdate() {}
    int readKeyCodeA() { return 0; }
    int readKeyCodeA2() { return 0; }
    void refill() {}
    void refreshCollision() {}
    int resetDefaults(int p0) { return 0; }
    void resetGrab(int p0) {}
    void resetMotion() {}
    static int scaleDamage(int p0) { return 0; }
    void setAnimation(int p0, int p1) {}
    void setControllable(boolean p0) {}
    void setIdle(boolean p0) {}
    void setLocked(boolean p0) {}
    void setMoving(boolean p0) {}
    void setSecondaryWeapon(int p0) {}
    void setSpeed2(int p0) {}
    void setWeapon(int p0) {}
    boolean shouldUpdate() { return false; }
    boolean showIcon(int p0, int p1, int p2) { return false; }
    void spawnProjectile(int p0, int p1) {}
    int stepMove(int p0, int p1, int p2) { return 0; }
    int stop() { return 0; }
    void stopHorizontal() {}
    void stopMoving() {}
    void stopVertical() {}
    void switchState(int p0) {}
    void syncFromScreen() {}
    void takeHit(Actor p0, int p1, int p2) {}
    void updateAttachments() {}
    void updateScreenPosition() {}
    void updateState() {}
    void updateWeapon() {}
    void walkTo(int p0, int p1) {}
}
