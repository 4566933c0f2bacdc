/*
 * Runs one actor's per-frame movement and state logic. updatePhysics works in a fixed order: it
 * applies the scroll offset, shifts actors while the camera follows, and sets the speed limits. It
 * then runs the per-action logic, keeps the actor inside the camera view and stops it on solid
 * tiles. Last, it prepares or refreshes the bottomBoard helper. updateState2 handles the jump and
 * airborne actions and their landing. Almost all state is static and shared by every Actor: the
 * player, the input flags, the 200-slot pool, the scroll bookkeeping and the tile values sampled
 * during collision. So the input flags and player must be set before these methods run.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable
{
    /**
     * Several tests use the static input flags, but some branches also write to them: the
     * auto-facing code sets leftHeld or rightHeld. Later steps in the same frame therefore see the
     * adjusted input. Speeds are compared with pixel bounds only after a right shift by 8.
     */
    private void updatePhysics() {
        // The first test already fixes player.flags2 at 0x80000, so this reduces to three
        // conditions: that state, a positive cooldown and altMode off.
        if(player.flags2 == 0x80000 && (player.flags2 != 0x80000 || cooldown > 0) && !altMode)
            bumped = true;
        // screenWidth4 goes to the vertical slot when autoTarget is set and to the horizontal slot
        // otherwise. Once paused2 is set, both slots are zero.
        if(!paused2)
            if(autoTarget)
                setPosition3(0, screenWidth4);
            else
                setPosition3(screenWidth4, 0);
        else
            setPosition3(0, 0);
        // While following is active, this step measures how far the scroll value has moved from
        // lastFireTime. Once that distance reaches lastMoveTime, the player and the matching
        // pooled actors are pulled back by the same amount. Example: scroll 300, lastFireTime 100,
        // lastMoveTime 150 gives a difference of 200, which is at least 150, so a player at posX2
        // 500 is anchored at 300.
        if(canFollow)
        {
            int scroll;
            if(autoTarget)
                scroll = Game.cameraY2;
            else
                scroll = Game.cameraX;
            // shift the player and the followers by the scroll distance once it is large enough
            if(Math.abs(scroll - lastFireTime) >= lastMoveTime)
            {
                if(autoTarget)
                {
                    player.setAnchorY(player.posY2 - (scroll - lastFireTime));
                    Game.updateScoreIfBetter(Game.cameraX, lastFireTime, 28, 3, 0);
                } else
                {
                    player.setAnchorX(player.posX2 - (scroll - lastFireTime));
                    Game.updateScoreIfBetter(lastFireTime, Game.cameraY2, 28, 3, 0);
                }
                Game.update();
                for(int slot = 0; slot < pool.length; slot++)
                {
                    Actor other = pool[slot];
                    // The first empty slot ends the scan, so live actors must fill the pool from
                    // slot 0 with no gaps.
                    if(other == null)
                        break;
                    // Only actors whose kind appears in stateArgs[15] are shifted. The break after
                    // a match keeps an actor from being shifted twice if its kind is listed more
                    // than once.
                    for(int kindIndex = 0; kindIndex < StateMachineTable.stateArgs[15].length; kindIndex++)
                    {
                        if(StateMachineTable.stateArgs[15][kindIndex] != other.kind)
                            continue;
                        if(autoTarget)
                            other.setAnchorY(other.posY2 - (scroll - lastFireTime));
                        else
                            other.setAnchorX(other.posX2 - (scroll - lastFireTime));
                        break;
                    }

                }

                selectTargets(true);
                // lastHitTime counts how many more shifts may happen. Following stops when it
                // reaches zero.
                if(--lastHitTime <= 0)
                    canFollow = false;
            }
        }
        // moveHint and maxSpeed start at 2304. They are doubled to 4608 for as many frames as
        // pendingDelay counts down while drawDebug is on.
        int moveHint = 2304;
        int maxSpeed = 2304;
        // Clearing drawDebug here means it never outlasts its delay, even if something else set
        // it.
        if(pendingDelay <= 0)
            drawDebug = false;
        if(drawDebug && pendingDelay >= 0)
        {
            moveHint = 4608;
            maxSpeed = 4608;
            pendingDelay--;
        }
        // drop a small leftover speed that points against the wanted direction
        if(!(velX >= 0 && index >= 0 || velX <= 0 && index <= 0) && Math.abs(velX) <= (index != 0 ? maxSpeed % Math.abs(index) : 1))
            velX = 0;
        // This is the vertical form of the same rule. When velY2 and velY have opposite signs and
        // |velY2| is no more than maxSpeed % |velY| (or 1 when velY is 0), velY2 is zeroed.
        // Example: maxSpeed 2304 and velY 1000 give a limit of 304, so a velY2 of -200 is dropped
        // but -400 is kept.
        if(!(velY2 >= 0 && velY >= 0 || velY2 <= 0 && velY <= 0) && Math.abs(velY2) <= (velY != 0 ? maxSpeed % Math.abs(velY) : 1))
            velY2 = 0;
        // When the player is idle in state 0x80000 with no velocity, the actor gets a small random
        // nudge, but only on every eighth frame.
        if(player.flags2 == 0x80000 && getPosition()[1] > 0 && velX == 0 && velY2 == 0 && (player.action == 0 || player.action == 19 || player.action == 4))
        {
            int jitterX = Game.randomRange(-1, 2) << 8;
            int jitterY = Game.randomRange(-1, 2) << 8;
            if(Game.frameCounter % 8 == 0)
            {
                // Each jitter component is negated when it has the same sign as index or velY, so
                // the nudge always points against the current direction.
                moveBy((index >= 0 && jitterX >= 0 || index <= 0 && jitterX <= 0) ? -jitterX : jitterX, (velY >= 0 && jitterY >= 0 || velY <= 0 && jitterY <= 0) ? -jitterY : jitterY);
            }
        }
        switch(action)
        {
        case 0:
        case 19:
        {
            if(!autoTarget)
                addFlags(1);
            int frameCount = sprite.getFrameCount();
            // Each time a full sprite cycle completes, the timer restarts. It uses 468 in altMode,
            // otherwise 230 or 358 depending on whether getPosition()[1] is positive.
            if(stateTimer % frameCount == 0)
                setTimer(altMode ? 468 : ((getPosition()[1] <= 0) ? 230 : 358));
            if(target2 != null)
                if(altMode)
                    removeFlag(0x1e8);
                else
                    removeFlag(((getPosition()[1] > 0) ? 128 : 0) + 250);
            // If the target is not facing this actor, the actor fakes a left or right input toward
            // the target's center and zeroes moveHint.
            if(target2 != null && getPosition()[1] > 0 && !target2.isFacing(this))
                if(target2.getCenterX() < getCenterX())
                {
                    leftHeld = true;
                    moveHint = 0;
                } else
                {
                    rightHeld = true;
                    moveHint = 0;
                }
            // Inputs are tested in a fixed priority: alerts first, then the fire and back inputs,
            // then the other buttons, then right, then left. Only when none holds, and flagPaused
            // is off, does the actor stop.
            if(alertA || alertB)
            {
                halt();
                changeAction(0x80000, 4);
            } else
            if(firePressed || backLeftHeld || backRightHeld)
                changeAction(0x80000, getPosition()[1] <= 0 ? 1 : 2);
            else
            if(fireHeld || downPressed || actionPressed)
                changeAction(0x80000, getPosition()[1] <= 0 ? 1 : 2);
            else
            if(rightHeld)
            {
                // The right branch checks isFacingRight, while the left branch uses isBusy2 for
                // the same choice between actions 1 and 2.
                changeAction(0x80000, getPosition()[1] <= 0 || !isFacingRight() ? 1 : 2);
                if(autoTarget)
                    addFlags(1);
                if(getPosition()[1] > 0)
                    bumped = false;
            } else
            if(leftHeld)
            {
                changeAction(0x80000, getPosition()[1] <= 0 || !isBusy2() ? 1 : 2);
                if(autoTarget)
                    clearFlags(1);
                if(getPosition()[1] > 0)
                    bumped = false;
            } else
            if(!flagPaused)
            {
                velX = 0;
                velY2 = 0;
            }
            // pickMoveAnimation runs after any action change above, so it sees the action chosen
            // this frame.
            pickMoveAnimation(moveHint);
            break;
        }

        case 1:
        {
            if(!autoTarget)
                addFlags(1);
            int frameCount = sprite.getFrameCount();
            if(stateTimer % frameCount == 0)
                setTimer(altMode ? 468 : ((getPosition()[1] <= 0) ? 230 : 358));
            int anim = pickMoveAnimation(moveHint);
            // The action is tested again after pickMoveAnimation. The rest of this block runs only
            // if the actor is still in action 1.
            if(action == 1)
            {
                if(altMode)
                    anim = 468;
                if(target2 != null && getPosition()[1] <= 0 && stateTimer % frameCount == 0)
                {
                    if(altMode)
                        removeFlag(0x1e8);
                    else
                        removeFlag(anim + 237 - 230 + 244 - 231);
                } else
                if(stateTimer % frameCount == 0)
                    setTimer(anim);
                // Both velocity components are clamped to ±maxSpeed, which is either 2304 or 4608
                // this frame.
                if(velX <= -maxSpeed)
                    velX = -maxSpeed;
                if(velX >= maxSpeed)
                    velX = maxSpeed;
                if(velY2 <= -maxSpeed)
                    velY2 = -maxSpeed;
                if(velY2 >= maxSpeed)
                    velY2 = maxSpeed;
                // While alertB holds, each completed sprite cycle does three things: it clears
                // attackLatched, restarts the timer and reapplies the flag. In altMode the flag is
                // only re-added when the current cell's sprite height is at least 2.
                if(alertB && stateTimer >= sprite.getFrameCount())
                {
                    attackLatched = false;
                    stateTimer = 0;
                    if(altMode)
                    {
                        int height = sprite.layer.getSpriteHeight(sprite.layer.getCellIndex(sprite.sequenceId, sprite.frameIndex));
                        removeFlag(anim);
                        if(height >= 2)
                            addFlagsAt(anim);
                    } else
                    {
                        removeFlag(anim + 237 - 230);
                        addFlagsAt(anim + 237 - 230);
                    }
                }
            }
            break;
        }

        case 4:
        {
            if(target2 != null && getPosition()[1] > 0 && !target2.isFacing(this))
                if(target2.getCenterX() < getCenterX())
                {
                    leftHeld = true;
                    moveHint = 0;
                } else
                {
                    rightHeld = true;
                    moveHint = 0;
                }
            int anim = pickMoveAnimation(moveHint);
            if(action == 4)
            {
                if(velX <= -maxSpeed)
                    velX = -maxSpeed;
                if(velX >= maxSpeed)
                    velX = maxSpeed;
                if(velY2 <= -maxSpeed)
                    velY2 = -maxSpeed;
                if(velY2 >= maxSpeed)
                    velY2 = maxSpeed;
                // altMode uses 475 here, where action 1 uses 468.
                if(altMode)
                    anim = 475;
                if(alertB && stateTimer >= sprite.getFrameCount())
                {
                    attackLatched = false;
                    stateTimer = 0;
                    if(altMode)
                    {
                        int height = sprite.layer.getSpriteHeight(sprite.layer.getCellIndex(sprite.sequenceId, sprite.frameIndex));
                        removeFlag(anim);
                        if(height >= 2)
                            addFlagsAt(anim);
                    } else
                    {
                        removeFlag(237 + anim - 230);
                        addFlagsAt(237 + anim - 230);
                    }
                }
                // Once alertB clears, the actor returns to action 0.
                if(!alertB)
                {
                    setAction(0);
                }
            }
            break;
        }

        case 9:
            // A finished animation is restarted from frame 0 only while flagPaused is set.
            if(sprite.isFinished() && flagPaused)
                playAnimation(sprite.sequenceId, 0);
            break;

        case 21:
            // On exactly timer tick 4, an effect actor is spawned at the center of the player's
            // scaled box, and sound 36 is played.
            if(stateTimer == 4)
            {
                int[] area = player.scaleBounds(scratchRect2, 0);
                // Addition binds tighter than the shift, so this is the midpoint. Example: left
                // 100 and right 140 give 120.
                int centerX = area[0] + area[2] >> 1;
                int centerY = area[3] + area[1] >> 1;
                Actor effect = findActorAt(-6, centerX, centerY);
                effect.changeAction(18, 16);
                effect.sprite = new SoundEngine(Game.spriteSets[20], centerX, centerY);
                effect.playAnimation(59, -1);
                effect.setPosition2(getPosition()[0], getPosition()[1]);
                Game.playSound(36);
            }
            break;

        // screenWidth4 moves 256 toward zero each frame, with any overshoot clamped to zero.
        // Example: 1280 reaches zero after five frames. At that point paused2 is set and the actor
        // moves to action 1103.
        case 1102: 
            if(screenWidth4 > 0)
            {
                screenWidth4 -= 256;
                if(screenWidth4 < 0)
                {
                    screenWidth4 = 0;
                    paused2 = true;
                }
            } else
            if(screenWidth4 < 0)
            {
                screenWidth4 += 256;
                if(screenWidth4 > 0)
                {
                    screenWidth4 = 0;
                    paused2 = true;
                }
            }
            // This also covers an offset that was already zero when the action started.
            if(screenWidth4 == 0)
                paused2 = true;
            if(paused2)
                setAction(1103);
            break;

        case 1103: 
            // Action 1103 waits a little more than one sprite cycle before switching to action 0.
            if(stateTimer > sprite.getFrameCount())
                changeAction(65536, 0);
            break;

        default:
            break;
        }
        boolean blocked = false;
        int topMargin = 0;
        int bottomMargin = 0;
        // When the HUD is shown, 66 pixels at the top and 90 at the bottom are kept clear of the
        // actor.
        if(Game.hudVisible)
        {
            topMargin = 66;
            bottomMargin = 90;
        }
        // keep the actor inside the visible play area
        if(bounds[1] - Game.cameraY2 <= (getPosition()[1] >> 8) + 9 + topMargin && velY2 < 0)
        {
            setAnchorY(Game.cameraY2 + (bounds[3] - bounds[1]) + topMargin);
            velY2 = 0;
            blocked = true;
        }
        // The bottom limit is checked against where the next step would land, with velY2 shifted
        // down to pixels.
        if(bounds[3] - Game.cameraY2 >= (Game.bounds[3] - (velY2 >> 8)) - Game.cameraY2 - bottomMargin && velY2 > 0)
        {
            setAnchorY(Game.bounds[3] - (velY2 >> 8) - bottomMargin);
            velY2 = 0;
            blocked = true;
        }
        // The left margin comes from getPosition()[0] in pixels, or 30 when that value is not
        // positive.
        if(bounds[0] - Game.cameraX <= (getPosition()[0] <= 0 ? 30 : getPosition()[0] >> 8) && velX < 0)
        {
            setAnchorX((getPosition()[0] <= 0 ? 30 : getPosition()[0] >> 8) + Game.bounds[0]);
            velX = 0;
            // After a horizontal clamp, the vertical step velY is still applied so the actor keeps
            // moving along the other axis.
            moveBy(0, velY);
            blocked = true;
        }
        // The right limit sits 20 pixels inside the screen width, less the same horizontal offset.
        if(bounds[2] - (velX >> 8) - Game.cameraX >= (LayoutConstants.screenWidth - 20) - (getPosition()[0] >> 8) && velX > 0)
        {
            setAnchorX((Game.bounds[2] - 20) - (getPosition()[0] >> 8));
            velX = 0;
            moveBy(0, velY);
            blocked = true;
        }
        if(cooldown > 0 && !altMode)
            bumped = true;
        // solid tiles (value 1) above/below and left/right stop the movement
        keyUp = Game.tileAt(player.getCenterX() / 20, bounds[1] / 20);
        // Tiles are 20-pixel cells. Example: a center x of 57 and a top of 45 sample tile column
        // 2, row 2. The static cameraX field is reused here to hold the tile value.
        cameraX = Game.tileAt(player.getCenterX() / 20, bounds[3] / 20);
        // The vertical tests use velY, the direction value, rather than the current speed velY2.
        if(keyUp == 1 && velY <= 0 || cameraX == 1 && velY >= 0)
        {
            velY2 = 0;
            moveBy(index, 0);
            blocked = true;
        }
        // The side samples are taken one pixel outside the box, so only a tile the actor is about
        // to enter counts.
        cameraY = Game.tileAt((bounds[0] - 1) / 20, player.getCenterY() / 20);
        tick = Game.tileAt((bounds[2] + 1) / 20, player.getCenterY() / 20);
        if(cameraY == 1 && velX < 0 || tick == 1 && velX > 0)
        {
            // The actor is anchored back from the solid tile by its horizontal offset and its
            // attempted step.
            if(cameraY == 1 && velX < 0)
                setAnchorX(posX2 + (getPosition()[0] >> 8) - (velX >> 8));
            if(tick == 1 && velX > 0)
                setAnchorX(posX2 - (getPosition()[0] >> 8) - (velX >> 8));
            velX = 0;
            moveBy(0, velY);
            blocked = true;
        }
        // Two cells 20 pixels beyond the right edge are probed: one 20 pixels below the player's
        // top and one 20 above its bottom. If only one is solid while isBusy2 holds, the actor
        // slides 40 pixels away from it vertically.
        int tileAheadTop = Game.tileAt((bounds[2] + 20) / 20, (player.bounds[1] + 20) / 20);
        viewWidth = Game.tileAt((bounds[2] + 20) / 20, (player.bounds[3] - 20) / 20);
        if((tileAheadTop == 1 || viewWidth == 1) && isBusy2())
        {
            if(tileAheadTop == 1 && viewWidth != 1)
                setAnchorY(posY2 + 40);
            if(tileAheadTop != 1 && viewWidth == 1)
                setAnchorY(posY2 - 40);
            blocked = true;
        }
        boolean wallAhead = false;
        int frontX = bounds[2] + 1;
        int bottomY = bounds[3] - 10;
        // Every row the front edge spans is scanned, down to 10 pixels above the bottom. Example:
        // top 100 and bottom 160 scan rows 5 through 7.
        for(int row = bounds[1] / 20; row <= bottomY / 20; row++)
        {
            int tile = Game.tileAt(frontX / 20, row);
            // Tiles below 12, ranged kinds and 23 are passed over. The first other tile is stored
            // in tick and marks a wall ahead.
            if(tile < 12 || isRangedKind(tile) || tile == 23)
                continue;
            tick = tile;
            flagDirty = true;
            wallAhead = true;
            break;
        }

        // Command 1003 fires only after cooldown has run out. It needs one of two cases: in
        // horizontal mode, the actor at the camera's left edge with a wall ahead; in vertical
        // mode, the actor at the top edge with tile 20 above.
        if(bounds[0] - Game.cameraX <= 0 && wallAhead && cooldown <= 0)
            player.runCommand(1003, 240, 0, 0, this);
        if(autoTarget && bounds[1] - Game.cameraY2 <= 0 && keyUp == 20 && cooldown <= 0)
            player.runCommand(1003, 240, 0, 0, this);
        // The bottomBoard region is set only for unblocked movement. That means level 7 in
        // vertical mode, or forward motion in horizontal mode; otherwise the reference is dropped.
        if(!blocked && (Game.currentLevel2 == 7 && autoTarget && getPosition()[1] > 0 || !autoTarget && velX > 0 && index > 0))
        {
            int top = bounds[1];
            int bottom = bounds[3];
            // The region lies behind the actor: as wide as the actor plus 50. Example: bounds 200
            // to 240 with cameraX 0 give left 110 and right 160.
            int left = bounds[0] - (bounds[2] - bounds[0]) - 50 - Game.cameraX;
            int right = bounds[0] - (bounds[2] - bounds[0]) - Game.cameraX;
            int count = Math.abs(velX >> 8);
            if(autoTarget && getPosition()[1] > 0)
            {
                bottom = bounds[1];
                top = Game.cameraY2;
                right = LayoutConstants.screenWidth;
                count = 5;
                left = 0;
            }
            // A new helper is created when none exists or the old one carries flag 0x1000.
            // Otherwise the existing one is restarted and pointed at this actor.
            if(bottomBoard == null || bottomBoard.hasFlag(0x1000))
            {
                // bulletData holds six ints per step, and count is the horizontal speed in pixels.
                bulletData = new int[count * 6];
                saveState(screenWidth4 < 0, !autoTarget, left, right, top, bottom);
                // The range is derived from the offset in pixels. Example: 1280 gives 5, so the
                // range is 6 to 10.
                setScrollRange(Math.abs(screenWidth4 >> 8) + 1, Math.abs(screenWidth4 >> 8) + 5, count);
                (bottomBoard = findActorAt(-6, 0, 0)).changeAction(8, 0);
            } else
            {
                saveState(screenWidth4 < 0, !autoTarget, left, right, top, bottom);
                setScrollRange(Math.abs(screenWidth4 >> 8) + 1, Math.abs(screenWidth4 >> 8) + 5, count);
                bottomBoard.startMove();
                bottomBoard.setTarget(posX2, posY2);
            }
        } else
        {
            bottomBoard = null;
        }
    }

    /**
     * Reach holds for kind 37, for kind 11 unless stats2[6] is 4 or 2, and for kind 36 when the
     * player does not face it. The boxes must also be at most 45 pixels apart horizontally, with
     * bottoms within 20 pixels of each other.
     */
    private boolean isTargetInReach() {
        boolean flag = false;
        if(target2 != null)
        {
            if(target2.kind != 37 && (target2.kind != 11 || target2.stats2[6] == 4 || target2.stats2[6] == 2))
            {
                if(target2.kind != 36)
                    return flag;
                if(player.isFacing(target2))
                    return flag;
            }
            Actor target = target2;
            // horizontal gap between the two bounding boxes
            int gap = target.posX2 - posX2;
            // The gap is the space between facing edges and is negative when the boxes overlap.
            // Equal posX2 values leave it at 0.
            if(gap > 0)
                gap = target.bounds[0] - bounds[2];
            else
            if(gap < 0)
                gap = bounds[0] - target.bounds[2];
            // The added velX terms subtract equal values, so distance always equals gap.
            int distance = gap + ((target2.getCenterX() <= getCenterX()) ? -((velX >> 8) - (velX >> 8)) : (velX >> 8) - (velX >> 8));
            if(distance <= 45 && Math.abs(target2.bounds[3] - bounds[3]) <= 20)
                flag = true;
        }
        return flag;
    }

    /**
     * Handles jump and airborne actions: the rising-to-falling switch, the overhead-tile test for
     * action 600, and landing.
     */
    private void updateState2() {
        switch(action)
        {
        case 25:
            attacked = true;
            climbing = true;
            break;

        case 200: 
        case 201: 
        case 208: 
            // Action 201 switches once velY2 and direction no longer have opposite signs. It goes
            // to 209 if flag 0x40 is set and a back input opposes the facing, otherwise to 202.
            if(action == 201 && (velY2 >= 0 && Actor.direction >= 0 || velY2 <= 0 && Actor.direction <= 0))
            {
                boolean rightJump = isFacingRight() && backLeftHeld;
                boolean leftJump = isBusy2() && backRightHeld;
                if(hasFlag2(0x40) && (rightJump || leftJump))
                {
                    setAction(209);
                    break;
                }
                setAction(202);
                break;
            }
            // Tile 24 above the actor starts a check 11 pixels beyond each side, both at the top
            // and 10 pixels higher. Only hits on both sides trigger action 600.
            if(keyUp == 24 || getColumnOffset(posX2, bounds[1] - 10) == 24)
            {
                int leftX = bounds[0] - 10 - 1;
                int rightX = bounds[2] + 10 + 1;
                boolean leftHit = getColumnOffset(leftX, bounds[1] - 10) == 24 || getColumnOffset(leftX, bounds[1]) == 24;
                boolean rightHit = getColumnOffset(rightX, bounds[1] - 10) == 24 || getColumnOffset(rightX, bounds[1]) == 24;
                if(leftHit && rightHit)
                    changeAction(393216, 600);
            }
            break;

        case 207: 
            attacked = true;
            climbing = true;
            // falls through
        case 202: 
        case 203: 
        case 204: 
        case 205: 
        case 209: 
            // Landing happens on an edge collision or when there is a left neighbor. edgeY is the
            // top edge when moving up and the bottom edge otherwise.
            if(checkEdgeCollision() || getLeftNeighbor() != null)
            {
                int edgeY = Actor.direction < 0 ? bounds[1] : bounds[3];
                if(action == 207)
                {
                    changeAction(65536, 26);
                    scrollTo(edgeY, bounds[3]);
                } else
                {
                    // Example: offsetY 6000 with rightHeld lands in action 1, while 8000 always
                    // lands in action 5.
                    if(offsetY < 4896)
                    {
                        if(leftHeld || rightHeld)
                            changeAction(65536, 1);
                        else
                            changeAction(65536, 5);
                    } else
                    if(offsetY < 7680 && (leftHeld || rightHeld))
                        changeAction(65536, 1);
                    else
                        changeAction(65536, 5);
                    scrollTo(edgeY, Actor.direction >= 0 ? bounds[3] : bounds[1]);
                }
            } else
            if(action == 209)
            {
                // Action 209 lasts only while a back input opposes the facing. Releasing it drops
                // the actor to 204 and applies one step.
                boolean rightJump = isFacingRight() && backLeftHeld;
                boolean leftJump = isBusy2() && backRightHeld;
                if(!rightJump && !leftJump)
                {
                    setAction(204);
                    moveBy(index, Actor.direction);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Shared scratch that holds the tile right of the actor, or the wall tile found ahead.
     */
    private static int tick;
    private static int viewWidth;
    static Actor player;
    private static int keyUp;
    private static int cameraX;
    private static int cameraY;
    private static boolean fireHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean flagPaused;
    private static boolean firePressed;
    private static boolean backLeftHeld;
    private static boolean backRightHeld;
    private static boolean downPressed;
    private static boolean actionPressed;
    private static boolean alertA;
    private static boolean alertB;
    private static boolean flagDirty;
    /**
     * Shared actor pool; its filled slots must stay contiguous for the scroll shift.
     */
    private static Actor[] pool = new Actor[200];
    private static int level = 7;
    private static int frameLimit = 13;
    private static int[] scratchRect2 = new int[4];
    /**
     * Selects the vertical axis for scrolling, offsets and clamping when true.
     */
    public static boolean autoTarget = false;
    public static boolean paused2 = false;
    /**
     * Scroll offset, scaled by 256, that action 1102 decays toward zero.
     */
    public static int screenWidth4 = 1280;
    private static boolean canFollow = false;
    /**
     * Remaining number of scroll shifts while following.
     */
    private static int lastHitTime = -86065491;
    /**
     * Minimum scroll distance that triggers a shift.
     */
    private static int lastMoveTime = -86065491;
    /**
     * Scroll value the distance is measured from.
     */
    private static int lastFireTime = -86065491;
    private static boolean altMode = false;
    private static boolean drawDebug = false;
    /**
     * Frames of doubled speed left.
     */
    private static int pendingDelay = 0;
    private static int[] bulletData;
    private static boolean attacked;
    private static boolean climbing;
    private static boolean bumped;
    static int cooldown;
    private static boolean attackLatched;
    private static int direction;
    private static Actor target2;
    /**
     * Helper actor that updatePhysics reuses each frame until it carries flag 0x1000.
     */
    private static Actor bottomBoard;
    SoundEngine sprite;
    /**
     * Pixel box as left, top, right, bottom.
     */
    int[] bounds;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int index;
    int velY;
    int velX;
    /**
     * Vertical speed, scaled by 256 and clamped to ±maxSpeed.
     */
    int velY2;
    int flags3;
    int kind;
    /**
     * Landing picks action 1 or 5 by comparing this with 4896 and 7680.
     */
    private int offsetY;
    int[] stats2 = null;
}
