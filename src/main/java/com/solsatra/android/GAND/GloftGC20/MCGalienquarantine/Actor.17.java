/*
 * Actor keeps one game object's state: a numeric state code, a params array of status fields and
 * bit masks, a position, a per-tick step vector and flags. The predicate methods combine state
 * codes, flag bits and params entries (masks in params[4], a status code in params[8], lock bits
 * in params[16]) to decide whether the object can be selected, targeted or fight. The movement
 * helpers aim at another actor, walk a chain of timed waypoints through target2, and create or
 * reposition a single partner actor on demand.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor
{
    int state;
    int[] params;
    int posY;
    int stepX;
    int stepY;
    int flags;
    int posX;
    public Position target2;
    MapLayer animator;
    Actor partner;

    boolean isSelectable()
    {
        // Needs state 0 and both the 0x80 and 0x400 bits of params[4], so it only passes when
        // isInvulnerable also passes.
        return isActive2() && !hasFlag(0x40) && state == 0 && isInvulnerable() && (params[4] & 0x400) != 0;
    }

    public final boolean isAttackState()
    {
        return state == 15 || state == 31 || state == 32 || state == 33 || state == 16 ||
            state == 0x24 || state == 12 || state == 19 || state == 0x22 || state == 13 || state == 14 ||
            state == 17 || state == 18 || state == 0x23 || state == 0x36 || state == 0x38 || state == 0x37 ||
            state == 0x3b || state == 0x3c || state == 0x39 || state == 0x3a || state == 0x3e ||
            state == 0x3f || state == 0x42 || state == 0x43;
    }

    public final boolean isTargetable()
    {
        // The route check is skipped while GameWorld.hitCount is 14. Attack states and the states
        // 0, 0x28, 0x29, 0x35 and 0x2f always fail.
        return (!hasRoute() || GameWorld.hitCount == 14) && !isStatusBusy() && isActive2() && !hasFlag(0x40) && !isAttackState() &&
            state != 0 && state != 0x28 && state != 0x29 && state != 0x35 && state != 0x2f;
    }

    public final boolean isStatusIdle()
    {
        return !isLocked() && params[8] == 0;
    }

    public final boolean isLocked()
    {
        // Locked unless both 0x10 and 32 are set in params[16]. For example, 0x30 is unlocked and
        // 0x10 alone is locked, so every lock-aware status check then returns false.
        return !hasBit(params[16], 0x10) || !hasBit(params[16], 32);
    }

    public final boolean isStatusMoving()
    {
        return !isLocked() && params[8] == 1;
    }

    public final boolean isStatusBusy()
    {
        return !isLocked() && params[8] == 3;
    }

    public final boolean isStatusHeld()
    {
        return !isLocked() && params[8] == 4;
    }

    public final boolean isStatusDone()
    {
        return !isLocked() && params[8] == 5;
    }

    public final boolean isStatusTwo()
    {
        // This check and the two below ignore the lock; isStatusFive differs from isStatusDone
        // only in that.
        return params[8] == 2;
    }

    public final boolean isStatusFive()
    {
        return params[8] == 5;
    }

    public final boolean isStatusFour()
    {
        return params[8] == 4;
    }

    void resetAction()
    {
        // params[3] picks how the action restarts; values outside 0 to 3 leave the actor
        // unchanged.
        switch(params[3])
        {
        case 0: // '\0'
            moveTowardTarget(5);
            return;

        case 1: // '\001'
            moveTowardTarget(16);
            return;

        case 2: // '\002'
            setSequence(23, -1);
            return;

        case 3: // '\003'
            setSequence(26, -1);
            return;
        }
    }

    public final boolean isActive()
    {
        return isActive2() && !hasFlag(0x40) && state != 0 && state != 4 && hasFlagBit2() && hasFlagBit4();
    }

    boolean isInvulnerable()
    {
        return (params[4] & 0x80) != 0;
    }

    boolean isFrozen()
    {
        return (params[4] & 0x20) != 0;
    }

    public final void rotateFacing()
    {
        updateRect(3);
        updateRect(0);
        updateRect(1);
        // The owner Y value maps 3 to phase 3, 0 to 1, 2 to 4 and 1 to 2; any other value keeps
        // the current phase.
        if(getOwnerY() == 3)
            setPhase(3);
        else
        if(getOwnerY() == 0)
            setPhase(1);
        else
        if(getOwnerY() == 2)
            setPhase(4);
        else
        if(getOwnerY() == 1)
            setPhase(2);
    }

    public final boolean isCombatReady()
    {
        if(hasRoute())
            return false;
        // While battle-idle, only state 22 counts as ready.
        if(isBattleIdle())
            return isActive2() && !hasFlag(0x40) && state == 22;
        else
            return isActive2() && !hasFlag(0x40) && state != 16 && state != 17 && state != 0 &&
                state != 12 && state != 14 && state != 19;
    }

    public final void snapTo(Actor actor)
    {
        // A null actor is ignored and facing stays as it is.
        if(actor != null)
            setFacing(actor.posX, actor.posY);
    }
    final boolean spawnCompanion(int sequence, int x, int y) {
        // A negative sequence returns false and leaves any partner untouched.
        if(sequence >= 0) {
            if(partner == null) {
                // creation data for a new object of type 9 placed at (x, y)
                short[] newParams = {
                    9, (short)-1, (short)x,
                    (short)y, (short)sequence, (short)0,
                    (short)100, (short)50, (short)50,
                    (short)0, (short)0, (short)0,
                    (short)0, (short)0, (short)0
                };
                Actor tower = Actor.createObject(9, newParams);
                boolean created = tower != null;
                if(created) {
                    partner = tower;
                    // The 0x400 flag is copied to the partner only when it is created, not when it
                    // is reused below.
                    partner.params[7] = 3;
                    if(hasFlag(0x400))
                        partner.addFlags(0x400);
                }
                return created;
            } else if(partner != null) {
                // Reusing the existing partner restarts its sequence and moves it, and always
                // reports success.
                partner.setSequence(sequence, -1);
                partner.posX = x;
                partner.posY = y;
                return true;
            }
        }
        return false;
    }

    // 1: no target left, 2: waiting at target, 3: still moving, 4: moved on to the next target
    public final int stepTimedAction(int maxDist, int timeDecrement) {
        if (target2 == null) return 1;
        // boundary acts as the remaining wait at the waypoint. For example, with boundary 10 and
        // decrement 4, arrival calls return 2, 2, then 4 or 1 once it reaches -2, and the next
        // waypoint is looked up by cellX.
        if (moveTowards(target2.pixelX, target2.pixelY, maxDist)) {
            target2.boundary -= timeDecrement;
            boolean waitDone = target2.boundary <= 0;
            if (waitDone) {
                target2 = findInstanceById(target2.cellX);
                if (target2 != null) {
                    target2.finishBounds();
                    return 4;
                }
                return 1;
            }
            return 2;
        }
        return 3;
    }

	public final void aimAt(Actor pos2) {
		final int attackspeed = 2048;
		final int pi = 8;
		
		// The angle comes from the offset of this actor from pos2, and the unit direction is
		// scaled by 2048 before scaleDown.
		int angle = MathUtil.angle(posX - pos2.posX, posY - pos2.posY);
		stepX = MathUtil.scaleDown((MathUtil.directionX(angle) * attackspeed));
		stepY = MathUtil.scaleDown((MathUtil.directionY(angle) * attackspeed));
		// Rounds into 0..7 for a non-negative distance; for example, a scaledDistance of 10 gives
		// (10 + 4) % 8 = 6.
		setMoveCount((scaledDistance(stepX, stepY) + (pi/2)) % pi);
		startAction(0x17);
	}
    final void setSelected(boolean select)
    {
        if(select)
        {
            // Bit 0 is kept the same on the actor and its animator; -2 clears only that bit below.
            flags |= 1;
            animator.extraFlags |= 1;
            return;
        } else
        {
            flags &= -2;
            animator.extraFlags &= -2;
            return;
        }
    }

}
