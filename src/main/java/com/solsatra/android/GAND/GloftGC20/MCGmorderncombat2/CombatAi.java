/*
 * Runs the per-tick behaviour of one combat unit, driven by updateProduction. Each call picks one
 * of three sources of control: a running global track (aim only), the unit's own script in effect,
 * a holder it rides with, or else a state machine on state (0 roam/follow/hunt, 1 hit recovery, 2
 * aim, 3 walk a path, 4 countdown, 6 hold). setState7 stores the old state in frameDelay so state
 * 1 can return to it, and setState stores the old animation in animIndex2 for the same purpose. A
 * shared post-pass then runs idle animations, the attrs[5] countdown and hit checks against
 * GameWorld.auxActors. Static tables (stateTimings, attackFrames, difficultyDelays) and the
 * chasing flag are shared by every unit.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

final class CombatAi extends Actor {
    // Aim angles for action 76, indexed by sprite frame: [0] when the direction mask is 0, [1] otherwise
    public static int[][] attackFrames;
    // Indexed by attrs[2]: [0] = limit for attrs[14], [1] = reset value for attrs[7], [2] = reset value for attrs[8]
    static int[][] stateTimings;
    // Shared across units; while set, a reset keeps a selected unit hunting
    public static boolean chasing = false;
    /**
     * Animation restored with setAnimation when a blocked effect is released, together with
     * facingLeft.
     */
    int actionId;
    /**
     * Actor this unit aims at; updateSelectable picks it and chooseTarget or setDying can clear
     * it.
     */
    Actor target5;
    boolean facingLeft;
    /**
     * Last measured distance to the player, -1 until state 0 or state 4 measures it; the post-pass
     * only copies the player's target when it is 120 or less.
     */
    private int distToPlayer = -1;
    /**
     * Current goal node from findNearestActor; after a node script starts it moves on to the actor
     * whose id is the node's delay, or to null when delay is negative.
     */
    private PointNode nextPoint = null;
    /**
     * Set on reaching a goal by setDying; while set, state 1 does not call updateLogic when
     * resuming.
     */
    private boolean moveLocked = false;
    /**
     * Whether this unit's bounds overlap the view rectangle, refreshed in state 0; hunting fire
     * and the post-pass target copy both need it.
     */
    private boolean inRange = false;
    /**
     * State 0 searches for a type-2 node only while this and checkPending are both true and no
     * path is active; the search clears this flag, so it runs once per arming.
     */
    boolean waitingToMove = false;
    boolean checkPending = false;
    /**
     * Countdown for state 4, reduced by GameCanvas.frameDelta each tick; it starts at
     * difficultyDelays[difficulty] * 1000.
     */
    int ticksLeft = 0;
    /**
     * Ticks left before the selected unit may raise attrs[5] again; reloaded to 10 on each raise.
     */
    private int repathCooldown = 0;
    /**
     * While true, state 0 stops seeking type-3 nodes and fires at target5 whenever the unit is in
     * view.
     */
    boolean hunting = false;

    /**
     * Indexed by GameWorld.difficulty; multiplied by 1000 to seed ticksLeft.
     */
    static int[] difficultyDelays;

    /**
     * Only units with attrs[0] == 0 run the roaming, path and countdown logic; others mostly fall
     * back to state 0.
     */
    private boolean isSelected() {
        return attrs[0] == 0;
    }

    /**
     * Runs one tick of the attrs[8] countdown and returns true when it consumed a tick, so callers
     * skip their normal work. It forces animation 120 when budget is 5120 and 119 otherwise.
     * Example: attrs[8] = 3 gives three true results, the third setting state 0 through setState7;
     * the fourth call returns false.
     */
    private boolean tickHitStun() {
        if (attrs[8] > 0) {
            attrs[8] = attrs[8] - 1;
            if (getFrameIndex() != 119 && getFrameIndex() != 120) {
                if (budget == 5120) {
                    setState(120);
                } else {
                    setState(119);
                }
            }
            if (attrs[8] == 0) {
                setState7(0);
            } else if (sprite.isPlaying()) {
                sprite.setAnimation(getFrameIndex(), 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps target5 if it is still active and either only one candidate exists or it differs from
     * the player's target; otherwise rescans all actors. A candidate must be kind 1, pass
     * isActive3, not be inactive, overlap the view and, with more than one candidate, not be the
     * player's target. The nearest one wins; the strict less-than keeps the earliest index on
     * ties, and the 999999 start rejects anything farther. The unit then turns toward the winner.
     */
    private void updateSelectable() {
        if (target5 != null && !Actor.isInactive(target5)
                && (Config2.candidateCount == 1 || (Config2.candidateCount > 1 && (GameWorld.player.target5 == null || target5.debugId != GameWorld.player.target5.debugId)))) {
            return;
        }
        target5 = null;
        int dist = 999999;

        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i] != null) {
                Actor actor = GameWorld.actors[i];
                boolean valid = actor.kind == 1
                        && actor.isActive3()
                        && !Actor.isInactive(actor)
                        && GameWorld.rectsOverlap(actor.bounds, GameWorld.viewRect)
                        && (GameWorld.player.target5 == null
                        || Config2.candidateCount == 1
                        || (Config2.candidateCount > 1 && actor.debugId != GameWorld.player.target5.debugId));
                if (valid) {
                    int d = GameWorld.distance(this, GameWorld.actors[i]);
                    if (d < dist) {
                        target5 = null;
                        target5 = GameWorld.actors[i];
                        dist = d;
                    }
                }
            }
        }

        if (target5 != null) {
            faceTowards(target5.posX2, target5.posY2);
        }
    }

    /**
     * True for the firing animations 11 to 13, 15 to 21 and 76; also called on GameWorld.player to
     * test whether the player is attacking.
     */
    private boolean isAttackAction() {
        switch (sprite.animId) {
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 76:
                return true;
            case 14:
            case 22:
            case 23:
            default:
                return false;
        }
    }

    /**
     * Animations 7 to 9 and 14 to 21 count here; updateProduction sets budget to 5120 for them and
     * 12800 otherwise, and budget 5120 selects the alternate animation set throughout this class.
     */
    static boolean isProjectileType(int action) {
        switch (action) {
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return true;
            case 10:
            case 11:
            case 12:
            case 13:
            default:
                return false;
        }
    }

    /**
     * frameDelay keeps the state being left; state 1 reads it to resume, and skips its work when
     * the previous state was itself 1.
     */
    private void setState7(int newState) {
        frameDelay = state;
        state = newState;
    }

    /**
     * Called when the unit reaches its goal node or path end. It locks movement and drops the
     * path. If the node carries a positive tickCount, a fresh ScriptTrack is loaded from that id
     * and resumed, and nextPoint moves to the actor named by delay, chaining nodes. Otherwise the
     * unit switches to hunting with no target, so updateSelectable picks one next tick. chasing is
     * cleared only for a selected unit.
     */
    private void setDying() {
        moveLocked = true;
        checkPending = false;
        if (isSelected()) {
            chasing = false;
        }
        currentWayPoint = null;
        if (nextPoint != null && nextPoint.tickCount > 0) {
            if (isSelected()) {
                chasing = false;
            }
            effect = null;
            effect = new ScriptTrack();
            int scriptIdx = ScriptTrack.indexOfId(nextPoint.tickCount);
            effect.load(scriptIdx, null);
            effect.resume();
            if (nextPoint.delay < 0) {
                nextPoint = null;
            } else {
                nextPoint = Actor.findActorById(nextPoint.delay);
            }
        } else {
            hunting = true;
            target5 = null;
        }
    }

    /**
     * Looks for the nearest type-3 node ahead of the unit (findNearestActor caps the search at
     * 15360). It keeps walking while the node is more than 4 away and moveToward2 returns false;
     * otherwise it drops node and path and starts hunting, so a unit with no nodes left fights
     * instead.
     */
    private void updateLogic() {
        nextPoint = findNearestActor(3, false);
        if (nextPoint != null && GameWorld.approxDistance(posX2, posY2, nextPoint.pointX, nextPoint.pointY) > 4
                && !moveToward2(nextPoint.pointX, nextPoint.pointY, 1024)) {
            faceTowards(nextPoint.pointX, nextPoint.pointY);
        } else {
            nextPoint = null;
            clearPath();
            hunting = true;
            target5 = null;
        }
    }

    /**
     * Works out a firing angle, spawns the attack, advances the reload counter and, when timed,
     * picks an aiming animation. Without a target the angle is fixed per animation and facing;
     * with one it comes from atan2Fixed of the offset to the target.
     */
    private void seekTarget(boolean timed) {
        updateBounds(2);
        int angle;
        if (target5 == null) {
            switch (sprite.animId) {
                case 12:
                case 19:
                    if (Actor.getDirectionMask(flags) == 0) {
                        angle = 106;
                    } else {
                        angle = 21;
                    }
                    break;
                case 13:
                case 16:
                    if (Actor.getDirectionMask(flags) == 0) {
                        angle = 149;
                    } else {
                        angle = 234;
                    }
                    break;
                case 14:
                case 15:
                case 17:
                case 18:
                case 20:
                case 21:
                default:
                    if (Actor.getDirectionMask(flags) == 0) {
                        angle = 128;
                    } else {
                        angle = 0;
                    }
                    break;
                case 76:
                    // For animation 76 the angle comes from attackFrames at the sprite frame; an
                    // out-of-range frame falls back to row 0.
                    int frame = sprite.frameIndex;
                    int index = 0;
                    if (Actor.getDirectionMask(flags) == 0) {
                        index = 1;
                    }
                    if (frame < 0 || frame >= attackFrames.length) {
                        frame = 0;
                    }
                    if (index != 0) {
                        angle = attackFrames[frame][0];
                    } else {
                        angle = attackFrames[frame][1];
                    }
                    break;
            }
        } else {
            faceTowards(target5.posX2, target5.posY2);
            angle = GameCanvas.atan2Fixed(target5.posX2 - posX2, target5.posY2 - posY2);
        }

        // An attack is spawned only when some attackBox coordinate is nonzero.
        boolean hasHurtbox = !(attackBox[0] == 0 && attackBox[1] == 0 && attackBox[2] == 0 && attackBox[3] == 0);
        if (hasHurtbox) {
            int xa = attackBox[0];
            int xb = attackBox[2];
            int ya = attackBox[1];
            int yb = attackBox[3];
            // attrs[1] scales the box around the unit as a percentage. Example: posX2 = 1000, xa =
            // 1400, attrs[1] = 50 gives (400 * 50 / 100) + 1000 = 1200.
            if (attrs[1] > 0) {
                xa = (xa - posX2) * attrs[1] / 100;
                xb = (xb - posX2) * attrs[1] / 100;
                ya = (ya - posY2) * attrs[1] / 100;
                yb = (yb - posY2) * attrs[1] / 100;
                xa += posX2;
                xb += posX2;
                ya += posY2;
                yb += posY2;
                attackBox[0] = xa;
                attackBox[2] = xb;
                attackBox[1] = ya;
                attackBox[3] = yb;
            }
            GameWorld.spawnAttack(3, angle, attackBox[0], attackBox[1], depth, posX2, posY2, false, 0);
            // Outside a stun each shot lowers attrs[7]; when it reaches 0 the effect is blocked
            // and attrs[7] and attrs[8] reload from the stateTimings row attrs[2], so tickHitStun
            // holds the unit for row[2] ticks after row[1] shots.
            if (attrs[8] <= 0) {
                int timer = attrs[7];
                timer--;
                attrs[7] = timer;
                if (timer <= 0) {
                    animIndex2 = sprite.animId;
                    if (effect != null) {
                        effect.blocked = true;
                    }
                    int config = attrs[2];
                    attrs[7] = stateTimings[config][1];
                    attrs[8] = stateTimings[config][2];
                }
            }
        }

        // Splits the angle into sectors about 21 units wide; the sector below 21 or above 245 and
        // the one from 128 to 148 share one animation. Example: angle 50 falls under 64 and picks
        // 12, or 20 when budget is 5120.
        if (timed) {
            if (angle < 21 || angle > 245) {
                if (budget != 5120) {
                    setState(11);
                } else {
                    setState(15);
                }
            } else if (angle < 42) {
                if (budget != 5120) {
                    setState(12);
                } else {
                    setState(19);
                }
            } else if (angle < 64) {
                if (budget != 5120) {
                    setState(12);
                } else {
                    setState(20);
                }
            } else if (angle < 85) {
                if (budget != 5120) {
                    setState(12);
                } else {
                    setState(21);
                }
            } else if (angle < 106) {
                if (budget != 5120) {
                    setState(12);
                } else {
                    setState(20);
                }
            } else if (angle < 128) {
                if (budget != 5120) {
                    setState(12);
                } else {
                    setState(19);
                }
            } else if (angle < 149) {
                if (budget != 5120) {
                    setState(11);
                } else {
                    setState(15);
                }
            } else if (angle < 170) {
                if (budget != 5120) {
                    setState(13);
                } else {
                    setState(16);
                }
            } else if (angle < 192) {
                if (budget != 5120) {
                    setState(13);
                } else {
                    setState(17);
                }
            } else if (angle < 213) {
                if (budget != 5120) {
                    setState(13);
                } else {
                    setState(18);
                }
            } else if (angle < 234) {
                if (budget != 5120) {
                    setState(13);
                } else {
                    setState(17);
                }
            } else if (budget != 5120) {
                setState(13);
            } else {
                setState(16);
            }
        }
    }

    /**
     * Scans actorQueue up to its first null for nodes of the given type whose animIndex2 is -1
     * and, unless outOfRange is set, that pass shouldTarget. The nearest by Actor.distance wins
     * and the first match seeds the running best. Without outOfRange a winner farther than 15360
     * is rejected and null returned.
     */
    @Override
    public final PointNode findNearestActor(int type, boolean outOfRange) {
        PointNode origin = new PointNode(posX2, posY2);
        int best = -1;
        int dist = -1;

        for (int i = 0; i < Actor.actorQueue.length && Actor.actorQueue[i] != null; i++) {
            if (Actor.actorQueue[i].type == type && Actor.actorQueue[i].animIndex2 == -1 && (outOfRange || shouldTarget(Actor.actorQueue[i].pointX, Actor.actorQueue[i].pointY))) {
                int d = Actor.distance(Actor.actorQueue[i], origin);
                if (dist == -1) {
                    dist = d;
                    best = i;
                }
                if (dist > d) {
                    dist = d;
                    best = i;
                }
            }
        }

        // best stays -1 when no node matched, including when the first queue slot is null.
        if (best == -1 || (!outOfRange && dist > 15360)) {
            return null;
        }
        return Actor.actorQueue[best];
    }

    @Override
    public final boolean shouldTarget(int x, int y) {
        if (Actor.getDirectionMask(flags) == 0) {
            return GameWorld.inBounds(posX2, posY2, x - 15360, y - 15360, x, y + 15360);
        }
        if (Actor.getDirectionMask(flags) == 4) {
            return GameWorld.inBounds(posX2, posY2, x, y - 15360, x + 15360, y + 15360);
        }
        return false;
    }

    /**
     * Remembers the animation being replaced in animIndex2 so state 1 can resume it, except for
     * the hit animations 25 and 28, which would otherwise overwrite it.
     */
    final void setState(int newAction) {
        switch (sprite.animId) {
            case 25:
            case 28:
                break;
            default:
                animIndex2 = sprite.animId;
                break;
        }
        setAction(newAction, 1);
    }

    /**
     * Draws only while ScriptTrack.dirty is set and either the focus has a script or a global
     * track runs. The line starts at the attackBox corner when all four box values are nonzero,
     * else at 0,0, and ends at the point stored in attrs[15] and attrs[16]. Both ends go through
     * decodeBit and scaledOffset before drawing in a fixed colour.
     */
    final void drawSelf(CanvasPainter painter) {
        if (GameWorld.focus != null && GameWorld.focus.effect != null && ScriptTrack.dirty
                || GameWorld.globalTrack != null && ScriptTrack.dirty) {
            updateBounds(2);

            int fx = 0;
            int fy = 0;
            if (attackBox[1] != 0 && attackBox[3] != 0 && attackBox[0] != 0 && attackBox[2] != 0) {
                fx = attackBox[0];
                fy = attackBox[1];
            }
            int sx = GameWorld.decodeBit(fx);
            int sy = GameWorld.scaledOffset(fy);
            int tx = GameWorld.decodeBit(attrs[15]);
            int ty = GameWorld.scaledOffset(attrs[16]);
            painter.setColor(4735494);
            painter.drawLine(sx, sy, tx, ty);
        }
    }

    /**
     * Per-tick entry point; see the overview for how it dispatches. Later steps depend on earlier
     * ones: budget is set before hit checks, and state 4 is entered before the next tick's switch.
     */
    final void updateProduction() {
        // attrs[14] is the cap for attrs[5], loaded lazily from the stateTimings row attrs[2].
        if (attrs[14] <= 0) {
            attrs[14] = stateTimings[attrs[2]][0];
        }

        if (repathCooldown > 0) {
            repathCooldown = repathCooldown - 1;
        }
        // Every 10 ticks a selected unit with attrs[5] between 1 and the cap gains 1. Example:
        // attrs[5] = 3 and cap 5 reach 5 after 20 ticks and then stop; a value of 0 never rises,
        // and the post-pass sends such a unit to state 4.
        if (repathCooldown <= 0 && isSelected() && attrs[5] > 0 && attrs[5] < attrs[14]) {
            repathCooldown = 10;
            attrs[5] = attrs[5] + 1;
        }

        // During a global track the unit only aims and fires, without moving or changing state.
        if (GameWorld.globalTrack != null) {
            if (isAttackAction()) {
                seekTarget(false);
            }
        } else {
            // The unit's own script runs unless it is blocked without a stun, or unless the unit
            // is selected and in state 4.
            if (effect != null && (!effect.blocked || attrs[8] > 0) && (!isSelected() || state != 4)) {
                effect.update();
                chooseTarget(false);
                if (isAttackAction()) {
                    updateSelectable();
                    seekTarget(false);
                }
                // After a stun ends, a blocked script gets its facing and animation back and
                // resumes.
                if (!tickHitStun() && effect.blocked) {
                    setFacing(facingLeft);
                    sprite.setAnimation(actionId, 1);
                    effect.blocked = false;
                }
                if (sprite.isPlaying()) {
                    sprite.setAnimation(sprite.animId, 1);
                }
                if (effect.isFinished()) {
                    effect = null;
                }
            } else if (holder != null) {
                if (holder.velX == 0 && holder.velY == 0) {
                    if (GameWorld.containsPoint(GameWorld.focus.posX2, GameWorld.focus.posY2, holder.attackRect)) {
                        if (GameWorld.player.velX == 0 && GameWorld.player.velY == 0) {
                            if (sprite.isPlaying()) {
                                setState(0);
                            }
                        } else {
                            setFacing(GameWorld.player.velX < 0);
                            setState(4);
                            posX2 += GameWorld.player.velX;
                            posY2 += GameWorld.player.velY;
                        }
                    } else {
                        holder = null;
                    }
                } else if (getFrameIndex() == 84) {
                    int targetX = GameWorld.player.posX2;
                    if (isFacingLeft()) {
                        targetX += -2560;
                    } else {
                        targetX += 2560;
                    }
                    int frameDiff = sprite.getFrameCount() - sprite.frameIndex;
                    if (frameDiff <= 1) {
                        setState(0);
                        posX2 = targetX;
                    } else {
                        posX2 = (targetX - posX2) / frameDiff + posX2;
                    }
                    posY2 = GameWorld.player.posY2;
                } else {
                    setState(0);
                    posX2 += GameWorld.player.holder.velX;
                    posY2 += GameWorld.player.holder.velY;
                }
            } else {
                boolean tempInRange;
                switch (state) {
                    case 0:
                        // Non-selected units, and stunned ones, do nothing in state 0.
                        if (!isSelected() || tickHitStun()) {
                            break;
                        }
                        if (waitingToMove) {
                            if (checkPending && currentWayPoint == null) {
                                waitingToMove = false;
                                nextPoint = findNearestActor(2, true);
                                if (nextPoint != null) {
                                    // Within 10 of the type-2 node the unit has arrived; otherwise
                                    // it plans a path and switches to walking.
                                    if (GameWorld.approxDistance(posX2, posY2, nextPoint.pointX, nextPoint.pointY) < 10) {
                                        setDying();
                                        break;
                                    }
                                    findPath(posX2, posY2, nextPoint.pointX, nextPoint.pointY);
                                    faceTowards(nextPoint.pointX, nextPoint.pointY);
                                    setState7(3);
                                }
                            }
                        } else {
                            moveLocked = false;
                        }

                        if (currentWayPoint != null) {
                            // Walking a path: keep moving until the waypoint is reached
                            if (sprite.animId != 4) {
                                setState(4);
                            }
                            // clearReachedPath with 2048 reports the path end, which triggers the
                            // goal handling in setDying.
                            if (clearReachedPath(2048)) {
                                setDying();
                            }
                            break;
                        }
                        // While the player attacks, or when attrs[13] is 0, the unit does not
                        // follow the player; with attrs[13] at 0 and not hunting it roams toward
                        // type-3 nodes instead.
                        if (GameWorld.player.isAttackAction() || attrs[13] == 0) {
                            inRange = GameWorld.rectsOverlap(bounds, GameWorld.viewRect);
                            if (attrs[13] == 0 && !hunting) {
                                updateLogic();
                            }
                            if (!isSelected()) {
                                getTileIndex();
                            }
                            // animState[8] holds the terrain code from getTileIndex: code 1 leaves
                            // the projectile-type animations, and codes 3 to 7 switch to 7 if not
                            // already projectile-type.
                            if (animState[8] == 1) {
                                if (isProjectileType(sprite.animId)) {
                                    setState(0);
                                }
                            } else if (animState[8] == 3 || animState[8] == 4 || animState[8] == 5 || animState[8] == 6 || animState[8] == 7) {
                                if (!isProjectileType(sprite.animId)) {
                                    setState(7);
                                }
                            }
                        } else {
                            // Follow mode: in view the unit walks at 1024 toward the player unless
                            // hunting, standing still, within 1024 horizontally or touching the
                            // player.
                            distToPlayer = GameWorld.distance(GameWorld.player, this);
                            inRange = GameWorld.rectsOverlap(bounds, GameWorld.viewRect) || GameWorld.rectsOverlap(bounds, GameWorld.viewRect);
                            if (inRange) {
                                if (sprite.isPlaying()) {
                                    if (budget != 5120) {
                                        setState(0);
                                    } else {
                                        setState(7);
                                    }
                                }
                                if (hunting || (velX == 0 && velY == 0) || GameCanvas.absValue(posX2 - GameWorld.player.posX2) < 1024) {
                                    if (!hunting) {
                                        if (budget != 5120) {
                                            setState(0);
                                        } else {
                                            setState(7);
                                        }
                                        velX = 0;
                                        velY = 0;
                                    }
                                } else if (GameWorld.rectsOverlap(bounds, GameWorld.player.bounds)) {
                                    velX = 0;
                                    velY = 0;
                                    if (budget != 5120) {
                                        setState(0);
                                    } else {
                                        setState(7);
                                    }
                                } else {
                                    if (posX2 < GameWorld.player.posX2) {
                                        velX = 1024;
                                        setFacing(false);
                                    } else {
                                        velX = -1024;
                                        setFacing(true);
                                    }
                                    setState(4);
                                }
                            } else if (distToPlayer > 260) {
                                moveLocked = false;
                                faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                                if (posX2 < GameWorld.player.posX2) {
                                    posX2 = GameWorld.player.posX2 - 240 - 20;
                                } else {
                                    posX2 = GameWorld.player.posX2 + 240 + 20;
                                }
                                if (GameCanvas.absValue(posY2 - GameWorld.player.posY2) >= 10240) {
                                    if (posY2 < GameWorld.player.posY2) {
                                        posY2 = GameWorld.player.posY2 - 10240;
                                    } else {
                                        posY2 = GameWorld.player.posY2 + 10240;
                                    }
                                }
                                velX = 0;
                                velY = 0;
                            } else {
                                moveLocked = false;
                                faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                                if (sprite.animId != 4 && sprite.animId != 8 || sprite.isPlaying()) {
                                    if (budget != 5120) {
                                        setState(4);
                                    } else {
                                        setState(8);
                                    }
                                }
                                // Closer than that it runs at the player's horizontal speed, or
                                // 2048 when the player stands, and closes vertical gaps of 10240
                                // or more at 1024.
                                if (GameWorld.player.velX != 0) {
                                    velX = GameWorld.player.velX;
                                } else if (posX2 < GameWorld.player.posX2) {
                                    velX = 2048;
                                } else {
                                    velX = -2048;
                                }
                                if (GameCanvas.absValue(posY2 - GameWorld.player.posY2) < 10240) {
                                    velY = 0;
                                } else if (posY2 < GameWorld.player.posY2) {
                                    velY = 1024;
                                } else {
                                    velY = -1024;
                                }
                            }

                            // Trial move: position, velocity and acceleration are saved, one
                            // movement is applied and the terrain read. For terrain codes 0, 2 and
                            // 3 a path to the player is planned from the saved position (state 3
                            // if it has a next point) and the saved velocities zeroed. The state
                            // is then restored and movement applied again, so under those codes
                            // the unit does not move this tick.
                            if (velX != 0 || velY != 0 || accelX != 0 || accelY != 0) {
                                int savedPosX = posX2;
                                int savedPosY = posY2;
                                int savedVelX = velX;
                                int savedVelY = velY;
                                int savedAccelX = accelX;
                                int savedAccelY = accelY;
                                applyMovement();
                                getTileIndex();
                                if (animState[8] == 1) {
                                    if (isProjectileType(sprite.animId)) {
                                        setState(0);
                                    }
                                } else if (animState[8] == 3 || animState[8] == 4 || animState[8] == 5 || animState[8] == 6 || animState[8] == 7) {
                                    if (!isProjectileType(sprite.animId)) {
                                        setState(8);
                                    }
                                }
                                tempInRange = true;
                                if (animState[8] != 0 && animState[8] != 2 && animState[8] != 3) {
                                    tempInRange = false;
                                }
                                if (tempInRange) {
                                    findPath(savedPosX, savedPosY, GameWorld.player.posX2, GameWorld.player.posY2);
                                    if (currentWayPoint != null && currentWayPoint.next != null) {
                                        faceTowards(currentWayPoint.next.pointX, currentWayPoint.next.pointY);
                                        setState7(3);
                                        savedAccelY = 0;
                                        savedAccelX = 0;
                                        savedVelY = 0;
                                        savedVelX = 0;
                                    } else {
                                        faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                                        savedAccelY = 0;
                                        savedAccelX = 0;
                                        savedVelY = 0;
                                        savedVelX = 0;
                                    }
                                }
                                posX2 = savedPosX;
                                posY2 = savedPosY;
                                velX = savedVelX;
                                velY = savedVelY;
                                accelX = savedAccelX;
                                accelY = savedAccelY;
                                applyMovement();
                            }
                        }
                        // While hunting, a target that went inactive or out of view is replaced;
                        // if none is found hunting stops and a blocked script resumes.
                        if (state != 3) {
                            if (hunting && target5 != null && (Actor.isInactive(target5) || !GameWorld.rectsOverlap(target5.bounds, GameWorld.viewRect))) {
                                target5 = null;
                                updateSelectable();
                                if (target5 == null) {
                                    hunting = false;
                                    if (effect != null && effect.blocked) {
                                        setFacing(facingLeft);
                                        sprite.setAnimation(actionId, 1);
                                        effect.blocked = false;
                                    }
                                }
                            }
                            // Firing while hunting zeroes velocity and breaks out, skipping
                            // nothing but the rest of state 0.
                            if (hunting && inRange) {
                                if (target5 == null) {
                                    updateSelectable();
                                }
                                if (target5 != null) {
                                    velX = 0;
                                    velY = 0;
                                    seekTarget(true);
                                    break;
                                }
                                hunting = false;
                                if (effect != null && effect.blocked) {
                                    setFacing(facingLeft);
                                    sprite.setAnimation(actionId, 1);
                                    effect.blocked = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        // Hit recovery. attrs[12] = 3 grants three ticks before the next hit
                        // check. When the animation finishes, the pre-hit animation is restored,
                        // with 25 mapping to 0 and 28 to 7.
                        if (frameDelay != 1) {
                            attrs[12] = 3;
                            if (sprite.isPlaying()) {
                                if (animIndex2 >= 0) {
                                    if (animIndex2 == 25) {
                                        setState(0);
                                    } else if (animIndex2 == 28) {
                                        setState(7);
                                    } else {
                                        setState(animIndex2);
                                    }
                                }
                                if (!isSelected()) {
                                    setState7(0);
                                } else if (attrs != null && attrs[5] > 0) {
                                    if (currentWayPoint == null && frameDelay == 0 && !moveLocked) {
                                        updateLogic();
                                    }
                                    if (frameDelay != -1) {
                                        setState7(frameDelay);
                                    }
                                } else {
                                    setState7(4);
                                    if (GameWorld.player.isAttackAction()) {
                                        setState(36);
                                    } else {
                                        setState(70);
                                    }
                                    // ticksLeft is drained by frameDelta in state 4. A
                                    // difficultyDelays entry of 3 gives 3000.
                                    ticksLeft = difficultyDelays[GameWorld.difficulty] * 1000;
                                }
                            }
                        }
                        break;
                    case 2:
                        // Aim state entered from outside this class; it fires each tick and
                        // returns to state 0 when the animation finishes.
                        if (isSelected() && !tickHitStun()) {
                            seekTarget(false);
                            if (sprite.isPlaying()) {
                                setState7(0);
                            }
                        }
                        break;
                    case 3:
                        if (!isSelected()) {
                            setState7(0);
                        } else {
                            if (sprite.animId != 4 || sprite.isPlaying()) {
                                setState(4);
                            }
                            // On arrival chooseTarget(true) stops any running script and clears
                            // the path, then the node's own script may start before the 5000 hold.
                            if (clearReachedPath(2048)) {
                                chooseTarget(true);
                                if (nextPoint != null && nextPoint.tickCount > 0) {
                                    if (isSelected()) {
                                        chasing = false;
                                    }
                                    effect = null;
                                    effect = new ScriptTrack();
                                    int scriptIdx = ScriptTrack.indexOfId(nextPoint.tickCount);
                                    effect.load(scriptIdx, null);
                                    effect.resume();
                                    if (nextPoint.delay < 0) {
                                        nextPoint = null;
                                    } else {
                                        nextPoint = Actor.findActorById(nextPoint.delay);
                                    }
                                }
                                // 5000 is the hold time that state 6 drains by frameDelta before
                                // returning to state 0.
                                attrs[3] = 5000;
                                setState7(6);
                            } else if (currentWayPoint == null || currentWayPoint.next == null) {
                                velX = 0;
                                velY = 0;
                            } else {
                                faceTowards(currentWayPoint.next.pointX, currentWayPoint.next.pointY);
                            }
                        }
                        break;
                    case 4:
                        if (!isSelected()) {
                            break;
                        }
                        // ticksLeft counts down in frameDelta units; the countdown ends early when
                        // the player attacks.
                        ticksLeft -= GameCanvas.frameDelta;
                        int frame = getFrameIndex();
                        if (ticksLeft < 0 || GameWorld.player.isAttackAction()) {
                            if (frame == 182) {
                                setState(183);
                            }
                            // If the unit is in view and no dialog belongs to it, the level ends
                            // with exitCode 1; otherwise an attacking player dies and action 30 is
                            // queued for this unit.
                            if (GameWorld.rectsOverlap(bounds, GameWorld.viewRect) && (GameWorld.dialog == null || GameWorld.dialog.debugId != debugId)) {
                                GameWorld.exitCode = 1;
                                GameWorld.endLevel();
                            } else if (GameWorld.dialog == null || GameWorld.dialog.debugId != debugId) {
                                if (GameWorld.player.isAttackAction()) {
                                    GameWorld.player.die();
                                    ticksLeft = 0;
                                    setState(72);
                                }
                                GameWorld.queueAction(this, 30);
                            }
                        } else {
                            if (sprite.isPlaying()) {
                                setState(182);
                            }
                            distToPlayer = GameWorld.distance(GameWorld.player, this);
                            // Within 40 of the player the companion is placed with 15, else with
                            // 35. Once hasFlagA(16416) reports true the unit recovers: attrs[5]
                            // refills to the cap and it returns to state 0.
                            if (distToPlayer < 40) {
                                placeCompanion(15, posX2, posY2);
                                activateCompanion();
                                if (GameWorld.hasFlagA(16416)) {
                                    deactivateCompanion();
                                    nextPoint = null;
                                    chooseTarget(false);
                                    setState(0);
                                    ticksLeft = 0;
                                    attrs[5] = attrs[14];
                                    setState7(0);
                                }
                            } else {
                                placeCompanion(35, posX2, posY2);
                                activateCompanion();
                            }
                        }
                        break;
                    case 6:
                        velY = 0;
                        velX = 0;
                        setState(0);
                        // Holds the unit still until attrs[3] drains to 0, then returns to state
                        // 0; the value is clamped so it never stays negative.
                        attrs[3] -= GameCanvas.frameDelta;
                        if (attrs[3] <= 0) {
                            attrs[3] = 0;
                            setState7(0);
                        }
                        break;
                }
            }

            if (state != 4) {
                // A selected unit with no script or track that stays in animation 0 for 150
                // straight ticks plays animation 75 once and restarts the count.
                if (effect == null && GameWorld.globalTrack == null && isSelected()) {
                    if (sprite.animId == 0) {
                        attrs[9] = attrs[9] + 1;
                        if (attrs[9] >= 150) {
                            setState(75);
                            attrs[9] = 0;
                        }
                    } else {
                        attrs[9] = 0;
                    }
                }

                if (isSelected() || effect != null) {
                    if (isProjectileType(sprite.animId)) {
                        budget = 5120;
                    } else {
                        budget = 12800;
                    }

                    // A selected unit with attrs[5] at 0 or below enters state 4 from any state
                    // except 4 itself.
                    if (attrs[5] <= 0 && isSelected()) {
                        ticksLeft = difficultyDelays[GameWorld.difficulty] * 1000;
                        if (GameWorld.player.isAttackAction()) {
                            setState(36);
                        } else {
                            setState(70);
                        }
                        setState7(4);
                    } else {
                        boolean suppressed = false;
                        // Frames 81 to 86 and 111 skip hit checks for this tick.
                        switch (getFrameIndex()) {
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                            case 111:
                                suppressed = true;
                                break;
                        }

                        if (!suppressed) {
                            if (attrs[12] > 0) {
                                attrs[12] = attrs[12] - 1;
                            } else if (state != 1 && (state != 0 || currentWayPoint == null)) {
                                for (int i = 0; i < GameWorld.auxCount; i++) {
                                    int targetType = GameWorld.auxActors[i].attrs[0];
                                    if (targetType == 1 || targetType == 5 || targetType == 8) {
                                        // An aux actor with a larger budget than this unit ends
                                        // the whole tick here, skipping the remaining aux actors
                                        // and the target copy below.
                                        if (GameWorld.auxActors[i].budget > budget) {
                                            return;
                                        }
                                        // The first aux actor able to hit this unit is put in
                                        // state 2. The unit's script is blocked, it plays hit
                                        // animation 25 (or 28 at budget 5120) and stops. A
                                        // selected unit takes half the reward for that type as
                                        // damage, e.g. 10 becomes 5. The break ends the scan, so
                                        // at most one hit lands per tick.
                                        if (GameWorld.canAttack(GameWorld.auxActors[i], this)) {
                                            GameWorld.auxActors[i].state = 2;
                                            if (effect != null && !effect.blocked && effect.isRunning()) {
                                                effect.blocked = true;
                                            }
                                            if (budget != 5120) {
                                                setState(25);
                                            } else {
                                                setState(28);
                                            }
                                            if (isSelected()) {
                                                damageTarget(this, Actor.rewardFor(targetType) >> 1, 0, 0, 0, 1);
                                            }
                                            velX = 0;
                                            velY = 0;
                                            GameWorld.playSound(23);
                                            setState7(1);
                                            break;
                                        }
                                    }
                                }

                                // The selected unit copies the player's target and resumes roaming
                                // only when idle, unscripted, in view and within 120 of the
                                // player, and only when languageIndex is above 0.
                                if (state == 0 && effect == null && isSelected() && GameWorld.languageIndex > 0 && inRange && distToPlayer <= 120) {
                                    target5 = GameWorld.player.target5;
                                    updateLogic();
                                    setState7(0);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets movement and path flags, the idle count and velocity. With stopScript the running
     * script is stopped and dropped, and state is left unchanged. Without it the reload counter
     * attrs[7] refills from stateTimings and attrs[8] is cleared, ending any stun. A selected unit
     * keeps hunting if chasing is set, otherwise it drops its target, and the unit returns to
     * state 0.
     */
    public final void chooseTarget(boolean stopScript) {
        currentWayPoint = null;
        moveLocked = false;
        waitingToMove = false;
        checkPending = false;
        attrs[9] = 0;
        velX = 0;
        velY = 0;
        if (stopScript && effect != null) {
            effect.stop();
            effect = null;
            if (isSelected()) {
                chasing = false;
            }
        } else if (!stopScript) {
            int config = attrs[2];
            attrs[7] = stateTimings[config][1];
            attrs[8] = 0;
            if (isSelected() && chasing) {
                hunting = true;
            } else {
                target5 = null;
                hunting = false;
            }
            setState7(0);
        }
    }

    // Put back to their first values by GloftSAN2 after a destroy.
    static boolean engaged;
    static Object patrolPath;
    static Object targets;
    static Object waypoints;

    // Routines the folder's callers use, written from those calls. Where no surviving code shows
    // what one did, it keeps its callers' signature and changes nothing.

    void updateCombat() {
    }

    void setVisible(boolean arg0) {
    }

    /**
     * Returns false whatever the unit's state.
     */
    boolean isEngaged() {
        return false;
    }

    // Fields its callers read and write, declared from their uses.
    Actor escort;
    boolean mounted;
    boolean leaving;
    Actor pendingOrder;
    boolean following;
    int timer;
    int baseX;
    int baseY;
}
