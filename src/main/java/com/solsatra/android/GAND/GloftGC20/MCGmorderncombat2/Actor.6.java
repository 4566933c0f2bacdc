package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

// This file shows one section of the Actor class. The section holds the per-frame update logic,
// the state machine and the behaviour of special actors. Members used here but declared in other
// sections of the class are listed below.
// Used here, declared in other parts:
//   final void updateBounds(int index)
//   final void setAction(int actionId, int priority)
//   final boolean placeCompanion(int id, int x, int y)
//   private void alertNearby(int range, int count, boolean flag)
//   final int getFrameIndex()
//   final void applyMovement()
//   final void flagForRemoval()
//   private boolean isAwake()
//   final boolean isFacingLeft()
//   final void activateCompanion()
//   final void deactivateCompanion()
//   final boolean isImmune()
//   final boolean isInactive()
//   private boolean attackNearby()
//   final void updateFlags()
//   public static PointNode findActorById(int id)
//   damageTarget(Actor, int, int, int, int, int)
//   sendMessage(Actor, int, int)
class Actor {
    int[] hitBox;
    int debugId;

    Sprite sprite;

    private Actor target2;

    int[] attrs;

    static int phase = 0;

    int[] attackBox;

    int[] attackRect;

    Actor linkedActor;

    int kind;

    int state;

    int flags;

    ScriptTrack effect;

    PointNode target;

    Sprite effectSprite;

    Actor ally;

    int[] bounds;

    private Actor childActor;

    Actor holder;

    int posX;
    int posY;
    int posX2;
    int posY2;

    int velX;
    int velY;

    int depth;

    int pendingAction = -1;

    private void updateLogic() {
        // The loop runs once per call. The only repeat is the continue in state 0, which goes back
        // through the script-track check so that a freshly loaded track holds off the new state
        // until it finishes.
        while (true) {
            if ((velX != 0 || velY != 0)
                    && (GameWorld.rectsOverlap(bounds, GameWorld.viewport) || GameWorld.rectContains(bounds, GameWorld.viewport))
            ) {
                GameWorld.playSound(38);
            } else if (GameWorld.menuState != 5) {
                GameWorld.stopSound(38);
            }

            // While the hero is held by this actor, only movement runs and the state machine is
            // skipped. In hero state 19 the actor is stopped first.
            if (GameWorld.hero.holder == this) {
                if (GameWorld.hero.state == 19) {
                    velX = velY = 0;
                }
                applyMovement();
                return;
            }

            boolean attackedByTarget;

            // An attached script track blocks all further logic each frame until it finishes. It
            // is then dropped so it is not updated again.
            if (effect != null) {
                effect.update();
                if (!effect.isFinished()) {
                    return;
                }
                effect = null;
            }
            if (isInactive()) {
                return;
            }

            // The attrs[5] == 4 variant checks the hero's hitbox every frame, whatever the current
            // state.
            if (attrs[5] == 4) {
                updateBounds(0);
                if (GameWorld.rectsOverlap(attackRect, GameWorld.hero.hitBox)) {
                    GameWorld.hero.sendMessage(this, 10, 9);
                }
            }

            switch (state) {
                case 0: {
                    int animId = sprite.cellX;
                    // State 0 runs once and chooses the behaviour from attrs[5]. Values 1, 2, 3, 5
                    // and 4 give states 6, 7, 13, 18 and 16. Otherwise animation cells 7-11 give
                    // state 3 and everything else gives state 5.
                    state = 5;
                    if (attrs[5] == 1) {
                        state = 6;
                        if (attrs[6] > 0) {
                            target = findActorById(attrs[6]);
                        }
                    } else if (attrs[5] == 2) {
                        // State 7 expects attrs[10] as its speed and attrs[11] as its per-frame
                        // acceleration, so both must be set before entering it.
                        attrs[2] = 100;
                        attrs[10] = 1792;
                        attrs[11] = 128;
                        state = 7;
                    } else if (attrs[5] == 3) {
                        state = 13;
                        if (attrs[6] > 0) {
                            holder = GameWorld.findActorById(attrs[6]);
                        }
                    } else if (attrs[5] == 5) {
                        state = 18;
                    } else if (attrs[5] == 4) {
                        state = 16;
                    } else if (animId == 11 || (animId >= 7 && animId <= 10)) {
                        state = 3;
                    }

                    // attrs[13] is a script track id, not an index. It is converted with indexOfId
                    // before loading.
                    if (attrs[13] > 0) {
                        effect = null;
                        effect = new ScriptTrack();
                        int trackId = ScriptTrack.indexOfId(attrs[13]);
                        effect.load(trackId, null);
                        effect.resume();
                        // Run the frame again with the new script track attached
                        continue;
                    }
                    break;
                }
                case 2:
                    setAction(9, -1);
                    break;
                case 3:
                    if (sprite.cellX == 11) {
                        int hitFound = 0;
                        for (int i = 0; i < GameWorld.actorCount; i++) {
                            Actor other = GameWorld.actors[i];
                            if (other.attrs[0] == 1) {
                                if (other == null) {
                                    break;
                                }
                                // Actor attrs coordinates are scaled by 256 to match the hit test.
                                // For example, attrs[1] = 10 becomes 2560.
                                int offsetX = GameWorld.actors[i].attrs[1] << 8;
                                int offsetY = GameWorld.actors[i].attrs[2] << 8;
                                if (other.attrs[0] == 1
                                        && GameWorld.hitTest(offsetX, offsetY, other.posX2, other.posY2, bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1])) {
                                    other.state = 2;
                                    hitFound = 1;
                                    break;
                                }
                            }
                        }
                        // A hit sets attrs[3] as a one-shot flag. State 4 reads it to play action
                        // 11 once and then clears it.
                        if (hitFound != 0) {
                            attrs[3] = 1;
                            setAction(12, 1);
                            state = 4;
                        }
                        break;
                    }
                    if (attackNearby()) {
                        state = 4;
                        setAction(10, 1);
                    }
                    break;
                case 4:
                    // When attrs[2] reaches 0 or less, the actor leaves through state 2, which
                    // sets action 9 every frame.
                    if (attrs[2] <= 0) {
                        GameWorld.spawnEffect(posX2, posY2, -1, false, false, false, 0);
                        state = 2;
                        break;
                    }
                    if (sprite.isAnimationDone()) {
                        state = 3;
                        setAction(7, -1);
                        if (attrs[3] == 1) {
                            setAction(11, -1);
                            attrs[3] = 0;
                        }
                    }
                    break;
                // Case 16 falls through into 18 and 17. The state == 18 test keeps the 18 steering
                // out of state 16. Each branch moves by itself and then zeroes velX, so the
                // applyMovement after the switch does not move the actor a second time.
                case 16:
                    velX = 3328;
                    velY = 0;
                    applyMovement();
                    velX = 0;
                    // falls through
                case 18:
                    if (state == 18) {
                        if (hitBox == null) {
                            updateBounds(1);
                        }
                        // With a kind 22 linked actor, attrs[7] counts frames from 0 to 150 and
                        // picks the speed. Frames 0-49 run at 4096, 50-99 at 3072, and 100-150 at
                        // 3584 while the hitbox fits inside screen x 0..240. A left edge off
                        // screen restarts the count at 0. A right edge past 240 restarts it at 50.
                        if (linkedActor != null && linkedActor.kind == 22) {
                            attrs[7]++;
                            if (GameWorld.toScreenX(hitBox[0]) >= 0 && attrs[7] >= 50) {
                                if (GameWorld.toScreenX(hitBox[2]) <= 240 && (attrs[7] < 50 || attrs[7] >= 100)) {
                                    velX = 3584;
                                } else {
                                    velX = 3072;
                                    if (GameWorld.toScreenX(hitBox[2]) > 240) {
                                        attrs[7] = 50;
                                    }
                                }
                            } else {
                                velX = 4096;
                                if (GameWorld.toScreenX(hitBox[0]) < 0) {
                                    attrs[7] = 0;
                                }
                            }
                            if (attrs[7] > 150) {
                                attrs[7] = 0;
                            }
                        } else if (GameWorld.toScreenX(hitBox[0]) < 120) {
                            velX = 4096;
                        } else {
                            velX = 3584;
                        }
                        applyMovement();
                        velX = 0;
                    }
                    // falls through
                case 17:
                    if (GameWorld.followActor == null) {
                        GameWorld.followActor = this;
                    }
                    updateBounds(0);
                    updateBounds(1);
                    updateBounds(2);
                    // Carried actors are looked up by the ids in attrs[15], attrs[8] and attrs[9].
                    // The lookup repeats each frame until it finds something. After that, the
                    // actor stays attached and is never looked up again.
                    if (ally == null && attrs[15] > 0) {
                        ally = GameWorld.findActorById(attrs[15]);
                    }
                    if (ally != null) {
                        // Clearing flag bits 16 and 32, then pinning the position and using depth
                        // + 1, keeps each carried actor fixed to a corner of this actor's boxes.
                        ally.flags &= -17;
                        ally.flags &= -33;
                        ally.posX2 = attackBox[0];
                        ally.posY2 = attackBox[1];
                        ally.depth = depth + 1;
                    }
                    if (holder == null && attrs[8] > 0) {
                        holder = GameWorld.findActorById(attrs[8]);
                    }
                    if (holder != null) {
                        holder.flags &= -17;
                        holder.flags &= -33;
                        holder.posX2 = hitBox[0];
                        holder.posY2 = hitBox[1];
                        holder.depth = depth + 1;
                    }
                    if (linkedActor == null && attrs[9] > 0) {
                        linkedActor = GameWorld.findActorById(attrs[9]);
                    }
                    if (linkedActor != null) {
                        linkedActor.flags &= -17;
                        linkedActor.flags &= -33;
                        linkedActor.posX2 = hitBox[2];
                        linkedActor.posY2 = hitBox[1];
                        linkedActor.depth = depth + 1;
                    }
                    // A null holder or link counts as finished. When both are finished, the ally
                    // is blown up and state 17 stops all movement. State 17 skips this check, so
                    // it runs only once.
                    if (state != 17 && isFinished(holder) && isFinished(linkedActor)) {
                        if (ally != null) {
                            GameWorld.spawnEffect(ally.posX2, ally.posY2, -1, false, true, false, 0);
                            ally.flagForRemoval();
                        }
                        velX = 0;
                        velY = 0;
                        state = 17;
                    }
                    // Leaving past the left edge of the viewport removes this actor together with
                    // everything it carries.
                    if (bounds[2] < GameWorld.viewport[0]) {
                        flagForRemoval();
                        if (ally != null) {
                            ally.flagForRemoval();
                        }
                        if (holder != null) {
                            holder.flagForRemoval();
                        }
                        if (linkedActor != null) {
                            linkedActor.flagForRemoval();
                        }
                    }
                    break;
                case 6:
                    if (GameWorld.rectsOverlap(bounds, GameWorld.viewport)) {
                        GameWorld.triggerEvent(2, 0, 2);
                    } else if (posX2 >= GameWorld.viewport[0] - 30720 && posX2 <= GameWorld.viewport[2] + 30720) {
                        GameWorld.triggerEvent(1, 0, 2);
                    }
                    // A nonzero static phase stops every actor in this state at once.
                    if (phase == 0) {
                        if (isFacingLeft()) {
                            velX = 512;
                        } else {
                            velX = -512;
                        }
                    } else {
                        velX = 0;
                    }
                    velY = 0;
                    if (target != null) {
                        // The waypoint counts as reached within 512 units on x only.
                        if (MathUtil.absValue(posX2 - target.pointX) <= 512) {
                            flagForRemoval();
                            break;
                        }
                    } else {
                        new StringBuffer("No WayPoint of Hummer:").append(debugId);
                    }

                    updateBounds(0);
                    if (GameWorld.rectsOverlap(attackRect, GameWorld.hero.attackRect)) {
                        damageTarget(GameWorld.hero, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 7:
                    if (GameWorld.followActor == null) {
                        GameWorld.followActor = this;
                    }
                    setAction(19, -1);
                    velY = 0;

                    // While the actor is fully left of the viewport, it catches up at 5120. The
                    // trail sprite is created once and only while the actor is off screen.
                    if (bounds[2] <= GameWorld.viewport[0]) {
                        attrs[11] = 128;
                        velX = 5120;
                        if (effectSprite == null && !GameWorld.rectsOverlap(bounds, GameWorld.viewport)) {
                            effectSprite = new Sprite(GameWorld.sprites[8], posX, posY);
                            effectSprite.setAnimation(80, -1);
                        }
                    } else if (bounds[2] <= GameWorld.viewport[0] + 25600) {
                        effectSprite = null;
                        // Speed grows by attrs[11] per frame and is capped at 1536. The initial
                        // 1792 is therefore clamped to 1536 on the first frame.
                        attrs[10] += attrs[11];
                        if (attrs[10] >= 1536) {
                            attrs[10] = 1536;
                        }
                        velX = attrs[10];
                    } else {
                        effectSprite = null;
                        attrs[10] += attrs[11];
                        if (attrs[10] >= 1536) {
                            attrs[10] = 1536;
                        }
                        velX = attrs[10];
                    }

                    // A negative acceleration is turned back to +128 once the speed is 1280 or
                    // lower.
                    if (attrs[11] < 0 && velX <= 1280) {
                        attrs[11] = 128;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.hero.bounds)) {
                        damageTarget(GameWorld.hero, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 8:
                    setAction(19, -1);
                    placeCompanion(33, GameWorld.hero.posX2, GameWorld.hero.posY2);
                    activateCompanion();
                    if (effectSprite == null) {
                        effectSprite = new Sprite(GameWorld.sprites[8], posX, posY);
                        effectSprite.setAnimation(80, -1);
                    }
                    velX = 1024;
                    // States 8, 10 and 11 share attrs[7] as a 20-frame timer. The cycle runs 8 at
                    // 1024, then 10 at 5120, then 11 at 1024, and returns to 7 with the speed
                    // reset.
                    attrs[7]++;
                    if (attrs[7] >= 20) {
                        attrs[7] = 0;
                        state = 10;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.hero.attackRect)) {
                        damageTarget(GameWorld.hero, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 10:
                    setAction(21, -1);
                    if (GameWorld.hero.state == 14) {
                        attackedByTarget = true;
                    } else {
                        attackedByTarget = false;
                    }

                    // The companion is withheld only while the hero is in state 14.
                    if (attackedByTarget) {
                        deactivateCompanion();
                    } else {
                        placeCompanion(33, GameWorld.hero.posX2, GameWorld.hero.posY2);
                        activateCompanion();
                    }

                    velX = 5120;
                    attrs[7]++;
                    if (attrs[7] >= 20) {
                        attrs[7] = 0;
                        effectSprite = null;
                        deactivateCompanion();
                        state = 11;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.hero.attackRect)) {
                        damageTarget(GameWorld.hero, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 11:
                    setAction(19, -1);
                    velX = 1024;
                    attrs[7]++;
                    if (attrs[7] >= 20) {
                        attrs[7] = 0;
                        attrs[10] = 1792;
                        attrs[11] = 128;
                        state = 7;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.hero.attackRect)) {
                        damageTarget(GameWorld.hero, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 12:
                    // Over frames 0-20 velX halves each frame, for example 1536, 768, 384. Frames
                    // 21-49 stand still. At 50 the actor returns to state 7.
                    if (attrs[7] >= 50) {
                        setAction(19, -1);
                        attrs[7] = 0;
                        attrs[10] = 1792;
                        attrs[11] = 128;
                        state = 7;
                    } else if (attrs[7] <= 20) {
                        attrs[7]++;
                        velX >>= 1;
                    } else {
                        velX = 0;
                        velY = 0;
                        GameWorld.clearPending();
                        if (attrs[2] <= 0) {
                            GameWorld.spawnEffect(posX2, posY2, 0, true, true, true, true);
                            setAction(23, -1);
                            // The destroyed branch keeps only the two low flag bits. It also
                            // zeroes attrs[5] so the per-frame check for variant 4 stops, and
                            // parks the actor in state 5, which no case handles.
                            flags &= 3;
                            attrs[5] = 0;
                            state = 5;
                        } else {
                            setAction(20, -1);
                        }
                        attrs[7]++;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.hero.attackRect)) {
                        damageTarget(GameWorld.hero, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 13:
                    if (GameWorld.followActor == null) {
                        GameWorld.followActor = this;
                    }
                    // Without a holder the actor stays in state 13 and does nothing further.
                    if (holder == null) {
                        new StringBuffer("No truck need to Hurtle:").append(debugId);
                        break;
                    }
                    if (GameWorld.hurtleActor != null) {
                        attachToTruck();
                        break;
                    }
                    setAction(21, -1);
                    if (attrs[12] <= 0) {
                        attrs[12] = holder.velX;
                    }
                    velX = holder.velX + 2048;
                    velY = 0;
                    // Passing the truck swaps speeds. The truck takes this actor's faster speed
                    // and this actor drops to the truck's old speed, which is kept in attrs[12].
                    // For example, with a truck at 1024, this actor runs at 3072, and after the
                    // swap the truck runs at 3072 and this actor at 1024.
                    if (bounds[2] >= holder.bounds[0] + 5120) {
                        GameWorld.triggerEvent(3, 0, 6);
                        attrs[12] = holder.velX;
                        holder.velX = velX;
                        velX = attrs[12];
                        state = 14;
                    }
                    break;
                case 14:
                    if (GameWorld.hurtleActor != null) {
                        attachToTruck();
                        break;
                    }
                    setAction(19, -1);
                    velX = attrs[12] - 256;
                    velY = 0;
                    // The truck slows by 256 per frame and never drops below the base speed. Once
                    // it leads by 17920, both reset to base and the overtake starts again in state
                    // 13.
                    if (holder.velX >= attrs[12]) {
                        holder.velX -= 256;
                        if (holder.velX < attrs[12]) {
                            holder.velX = attrs[12];
                        }
                    }
                    if (holder.bounds[0] - bounds[2] >= 17920) {
                        holder.velX = velX = attrs[12];
                        state = 13;
                    }
                    break;
                case 15:
                    setAction(24, -1);
                    updateBounds(1);
                    updateBounds(2);
                    GameWorld.trackActor(this);

                    // Close to the truck, attrs[11] runs from -4 up to 4 and then wraps to -4.
                    // Counts -3..0 give base-256 and 1..3 give base+256. On the wrap frame velX
                    // keeps its last value, so one cycle is 8 frames.
                    if (bounds[2] >= holder.bounds[0] + 3840) {
                        attrs[11]++;
                        if (attrs[11] >= 4) {
                            attrs[11] = -4;
                        } else if (attrs[11] > 0) {
                            velX = attrs[12] + 256;
                        } else {
                            velX = attrs[12] - 256;
                        }
                        // The truck, a hero riding it and the qualifying passengers are pushed by
                        // changing their positions directly. Their velX is zeroed so their own
                        // movement adds nothing on top.
                        holder.posX2 += velX;
                        holder.velX = 0;
                        if (GameWorld.hero.holder == holder) {
                            GameWorld.hero.posX2 += velX;
                            GameWorld.hero.velX = 0;
                        }
                        Actor passenger;
                        // In this state attrs[8] and attrs[9] hold passenger ids. They are
                        // resolved with findActor, not findActorById, and are reset to -1 when the
                        // push ends.
                        if (attrs[8] != -1) {
                            passenger = GameWorld.findActor(attrs[8]);
                            if (passenger.state == 49 && (passenger.getFrameIndex() == 97 || passenger.getFrameIndex() == 129)) {
                                passenger.posX2 += velX + 1024;
                                passenger.velX = 0;
                            }
                        }

                        if (attrs[9] != -1) {
                            passenger = GameWorld.findActor(attrs[9]);
                            if (passenger.state == 49 && (passenger.getFrameIndex() == 97 || passenger.getFrameIndex() == 129)) {
                                passenger.posX2 += velX + 1024;
                                passenger.velX = 0;
                            }
                        }
                    } else {
                        velX = holder.velX + 1280;
                    }

                    // The push lasts while a hurtle actor exists and its 0x8000 flag is clear.
                    // Once either condition fails, the shared hurtle state is cleared and both
                    // speeds fall back to the base in attrs[12].
                    if (GameWorld.hurtleActor != null && (GameWorld.hurtleActor.flags & 0x8000) == 0) {
                        break;
                    }

                    GameWorld.hurtleActor = null;
                    GameWorld.clearHurtle();
                    velX = holder.velX = attrs[12];
                    state = 14;
                    attrs[8] = -1;
                    attrs[9] = -1;
                    break;
                default:
                    break;
            }

            applyMovement();
            return;
        }
    }

    private void attachToTruck() {
        // attrs[12] is recorded only if no base speed is stored yet. Setting attrs[11] to -4
        // starts the push oscillation of state 15 at the start of its cycle.
        if (attrs[12] <= 0) {
            attrs[12] = holder.velX;
        }
        holder.velX = attrs[12];
        velX = holder.velX + 1280;
        attrs[11] = -4;
        state = 15;
    }

    private void updateByType() {
        switch (GameWorld.actorTypes[attrs[0]]) {
            case 3:
                switch (sprite.cellX) {
                    case 45:
                        updateBounds(0);
                        if (GameWorld.rectsOverlap(GameWorld.hero.bounds, attackRect)) {
                            flagForRemoval();
                            Actor spawned = GameWorld.spawnActor(posX2, posY2, 7, 11);
                            if (spawned != null) {
                                spawned.flags = GameWorld.hero.flags & 3;
                                GameWorld.triggerEvent(2, 4, 8);
                            }
                        }
                        return;
                    case 58:
                        // The hero is attached only if no other actor already holds him. Stepping
                        // off releases him and returns before the trigger check.
                        if (GameWorld.isInside(GameWorld.hero.posX2, GameWorld.hero.posY2, bounds) && GameWorld.hero.holder == null) {
                            GameWorld.hero.holder = this;
                        } else if (!GameWorld.isInside(GameWorld.hero.posX2, GameWorld.hero.posY2, bounds) && GameWorld.hero.holder == this) {
                            GameWorld.hero.holder = null;
                            return;
                        }
                        updateBounds(0);
                        // Standing in the trigger rect throws the hero off. He becomes unheld,
                        // stops, and switches to state 29.
                        if (GameWorld.isInside(GameWorld.hero.posX2, GameWorld.hero.posY2, attackRect)) {
                            GameWorld.playSound(28);
                            setAction(60, 1);
                            if (GameWorld.hero.holder == this) {
                                GameWorld.hero.holder = null;
                                GameWorld.hero.velX = 0;
                                GameWorld.hero.velY = 0;
                                GameWorld.hero.state = 29;
                                GameWorld.hero.setAction(93, -1);
                            }
                        }
                        return;
                    case 60:
                        if (sprite.isAnimationDone()) {
                            setAction(61, -1);
                        }
                        return;
                    default:
                        return;
                }
            case 7:
                switch (sprite.cellX) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        alertNearby(100, 2, true);
                        if (sprite.isAnimationDone()) {
                            flagForRemoval();
                        }
                        return;
                    case 5:
                    case 6:
                        alertNearby(20, 1, true);
                        return;
                    case 8:
                        updateBounds(0);
                        // A rect with equal left and right edges is empty, so the current frame is
                        // treated as having no active attack area.
                        if (attackRect[0] != attackRect[2] && GameWorld.rectsOverlap(attackRect, GameWorld.hero.hitBox)) {
                            GameWorld.spawnEffect(posX2, posY2, -1, false, false, false, 2);
                            flagForRemoval();
                        }
                        return;
                    case 11:
                        alertNearby(100, 4, true);
                        if (sprite.isAnimationDone()) {
                            flagForRemoval();
                        }
                        return;
                    case 42:
                        updateBounds(0);
                        if (attackRect[0] != attackRect[2]) {
                            for (int i = 0; i < GameWorld.npcCount; i++) {
                                GameWorld.npcs[i].updateBounds(0);
                                if (GameWorld.rectsOverlap(attackRect, GameWorld.npcs[i].attackRect)) {
                                    int range = 50;
                                    // Kind 0 NPCs take 5 damage and all others take 50.
                                    if (GameWorld.npcs[i].kind == 0) {
                                        range = 5;
                                    }
                                    damageTarget(GameWorld.npcs[i], range, 6, 0, 0, 6);
                                }
                            }
                        }
                        if (sprite.isAnimationDone()) {
                            // -5 clears bit 4, and action 44 immediately restarts action 42 on the
                            // next frame, so the attack repeats.
                            flags &= -5;
                            flags |= 32;
                            setAction(44, -1);
                        }
                        return;
                    case 44:
                        setAction(42, 1);
                        return;
                    case 53:
                    case 54:
                        // The current frame is re-requested at priority 1 only while no action is
                        // pending.
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimationDone()) {
                            if (attrs[4] > 0) {
                                Actor other = GameWorld.findActorById(attrs[4]);
                                if (other != null) {
                                    other.updateFlags();
                                    // attrs[4] is cleared only after its actor is found, so a
                                    // failed lookup is retried each frame.
                                    attrs[4] = -1;
                                }
                            }
                            setAction(55, 1);
                        }
                        return;
                    case 55:
                        velX = 0;
                        velY = 0;
                        alertNearby(100, 2, false);
                        if (sprite.isAnimationDone()) {
                            flagForRemoval();
                        }
                        return;
                    default:
                        return;
                }
            case 28:
                switch (sprite.cellX) {
                    case 45:
                        setAction(46, 1);
                        return;
                    case 46:
                        if (sprite.isAnimationDone()) {
                            setAction(47, -1);
                        }
                        return;
                    default:
                        return;
                }
            case 46:
                GameWorld.runStep();
                return;
            case 49:
                switch (sprite.cellX) {
                    case 24:
                        setAction(25, 1);
                        return;
                    case 25:
                        if (sprite.isAnimationDone()) {
                            setAction(26, -1);
                        }
                        return;
                    default:
                        return;
                }
            case 54:
                switch (sprite.cellX) {
                    case 56:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimationDone()) {
                            flagForRemoval();
                        }
                        return;
                    case 66:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                            GameWorld.playSound(34);
                        }
                        if (sprite.isAnimationDone()) {
                            setAction(67, 1);
                        }
                        return;
                    case 74:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimationDone()) {
                            setAction(75, 1);
                        }
                        return;
                    case 80:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimationDone()) {
                            setAction(65, 1);
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    private boolean moveTowardPoint(int targetX, int targetY, int speed) {
        boolean arrived = true;
        if (posX != targetX || posY != targetY) {
            // atan2Fixed takes dx before dy, so sine drives x and cosine drives y. The >> 8
            // removes a scale of 256. For example, a trig value of 256 and speed 4 give a step of
            // 4.
            int angle = MathUtil.atan2Fixed(targetX - posX, targetY - posY);
            velX = MathUtil.sineOf(angle) * speed >> 8;
            velY = MathUtil.cosineOf(angle) * speed >> 8;
            posX += velX;
            posY += velY;
            // Velocity is zeroed because the step has already been applied to the position.
            velX = 0;
            velY = 0;
            // Within 4 units the position snaps onto the target. The result is true when the actor
            // was already there or arrives this call.
            if (MathUtil.absValue(posX - targetX) <= 4 && MathUtil.absValue(posY - targetY) <= 4) {
                posX = targetX;
                posY = targetY;
            } else {
                arrived = false;
            }
        }
        return arrived;
    }

    /**
     * null counts as finished. Kinds 27, 11, 22 and 21 are finished at attrs[1] <= 0 and kind 31
     * at attrs[2] <= 0. Kind 12 is finished on frame index 3 or 4. Any other kind is never
     * finished.
     */
    static boolean isFinished(Actor other) {
        boolean result = true;
        if (other != null) {
            if (other.kind == 1) {
                // For kind 1, any exception while reading attrs[9] also counts as finished.
                try {
                    if (other.attrs[9] <= 0) {
                        return result;
                    }
                } catch (Exception exception) {
                    return result;
                }
            } else if (other.kind == 27) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 11) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 22) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 21) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 12) {
                if (other.getFrameIndex() == 3 || other.getFrameIndex() == 4) {
                    return result;
                }
            } else if (other.kind == 31 && other.attrs[2] <= 0) {
                return result;
            }

            result = false;
        }
        return result;
    }

    private boolean overlapsRect(int[] rect) {
        // When isImmune is true, the box in attrs[5..8] is relative to posX2 and posY2. Otherwise
        // it is absolute. attrs[7] and attrs[8] are the width and height.
        return isImmune()
                ? GameWorld.rectOverlap(rect[0], rect[1], rect[2], rect[3], posX2 + attrs[5], posY2 + attrs[6], posX2 + attrs[5] + attrs[7], posY2 + attrs[6] + attrs[8])
                : GameWorld.rectOverlap(rect[0], rect[1], rect[2], rect[3], attrs[5], attrs[6], attrs[5] + attrs[7], attrs[6] + attrs[8]);
    }

    private boolean isActive2() {
        return attrs[20] == 1;
    }

    private boolean isHidden4() {
        return (attrs[31] & 32) != 0;
    }

    private boolean isLocked4() {
        return (attrs[31] & 2) != 0;
    }

    private void updateAnimation() {
        // Frames are remapped only when the actor is not both awake and active. Frames 2 and 3
        // both lead to action 12.
        if (isAwake() && isActive2()) {
            return;
        }

        switch (getFrameIndex()) {
            case 2:
                setAction(12, 1);
                return;
            case 3:
                setAction(12, 1);
                return;
            case 5:
                setAction(22, 1);
                return;
            case 6:
                setAction(15, 1);
                return;
            case 7:
                setAction(13, 1);
                return;
            case 8:
                setAction(14, 1);
                return;
            case 16:
                setAction(17, 1);
                return;
            case 18:
                setAction(19, 1);
                return;
            case 26:
                setAction(30, 1);
                return;
            default:
                return;
        }
    }
}
