/*
 * Runs one game entity's per-frame behaviour. update() first advances timers and animations,
 * scaled down during slow motion, then its overlay effect, then branches on the entity's numeric
 * type to a type-specific routine. Several branches are written out inline: a projectile state
 * machine, a proximity trigger with phases, a logic link that acts on up to three resolved actors,
 * and a family of zone triggers keyed by params[2]. Static fields hold timers and area values that
 * every instance shares, so one entity's update can change what another sees in the same frame.
 * The smaller methods below handle animation replay, spawning a curved arc, and applying damage.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
    /**
     * Shared countdown used by the all-sources-in-state-4 link (type 100, action 23). It is
     * decremented only once that condition holds, and every instance reads and writes this same
     * value.
     */
    static int groupTimer;
    /**
     * When this actor is in state 2, the type-100 action-6 timer keeps counting even while the
     * world is frozen or in a cutscene.
     */
    static Actor watchedActor;
    /**
     * Single countdown shared by every type-100 action-6 actor. Each such actor subtracts the
     * frame time once per update, so two of them drain it twice as fast. The countdown clamps at
     * 0, and it fires once it is at or below 0.
     */
    public static int triggerTimer;
    /**
     * Nonzero lets a type-104 mode-4 zone bump params[8], which starts that zone's countdown on
     * the next frame.
     */
    static int counterActive;
    /**
     * Last params[3] of a type-104 mode-12 zone that contained the companion. Leaving the zone
     * does not reset it.
     */
    static int partnerAreaValue;
    /**
     * Last params[3] of a type-104 mode-12 zone that contained the player. Leaving the zone does
     * not reset it.
     */
    static int playerAreaValue;
    static int areaValue;
    static Actor[] instances;
    /**
     * Set on the player object by a type-104 mode-5 pickup zone. Nothing here clears it.
     */
    private boolean hasCollected;
    int state;
    int subState;
    /**
     * Per-instance integer slots whose meaning depends on type. For type 2, params[0] is the
     * subtype, and params[3..4], params[5..6], params[10..13] and params[17..19] drive the flight.
     * For type 100 and type 104, they hold the action code and the actor ids.
     */
    int[] params;
    int[] hitBox;
    int depth;
    int uid;
    int posY;
    int posZ;
    int speed;
    int heading;
    int moveX;
    int moveY;
    int flags;
    /**
     * Area tested against the player and companion positions by the type-40 trigger.
     */
    int[] triggerArea;
    int type;
    int posX;
    /**
     * Start point read by spawnArc as anchor[0] and anchor[1]. It must be set before spawnArc is
     * called.
     */
    int[] anchor;
    Actor target;
    /**
     * Set to 16 on the player by a type-104 mode-14 zone, but only when it has already reached 0
     * or below.
     */
    private int hitCooldown;
    /**
     * Set to 1 by the type-100 action 21 and by the type-104 mode-13 zone, and reset to 0 when the
     * player leaves the zone that owns it.
     */
    private int mode;
    Animator mainAnim;
    Animator overlayAnim;
    Animator extraAnim;
    Animator effectAnim;
    Overlay effect;
    Actor linked;
    Actor altLinked;
    Actor owner;
    Region region;
    /**
     * Rectangle used by contains/overlaps tests and passed whole to fillTiles. The type-40 hint
     * averages entries 0 and 2, and 1 and 3, to find its centre.
     */
    int[] bounds = new int[4];
    /**
     * Loop value from the last playAnimation/restartAnimation call. It starts at -1, so the first
     * same-animation replay with a real loop value triggers a reset.
     */
    private int animLoop = -1;

    /**
     * Per-frame step. When onlyActive is true, only actors whose isUpdatable() is true reach the
     * type logic, and animations still advance for every animating actor. Timers and preUpdate run
     * before the frame time is read, so their effects are seen by everything after them. The
     * labelled typeSwitch lets inner branches leave the whole dispatch without running the code
     * after an inner switch.
     */
    void update(boolean onlyActive) {
        boolean enabled = true;
        int slot = 0;
        // Timers and pre-update hooks run first, before this frame's animation and behaviour.
        updateTimers();
        preUpdate();
        // In slow motion the animation step shrinks by slowFactor: a frameTime of 40 with
        // slowFactor 2 advances the animations by 20.
        int frameTime = Engine.frameTime;
        if (World.slowMotion) {
            frameTime /= World.slowFactor;
        }
        if (isAnimating()) {
            // Flag 536870912 freezes only the main animation; the overlay, extra and effect
            // animators still advance.
            if (!hasFlag(536870912) && mainAnim != null) {
                mainAnim.update(frameTime);
            }
            if (overlayAnim != null) {
                overlayAnim.update(frameTime);
            }
            if (extraAnim != null) {
                extraAnim.update(frameTime);
            }
            if (effectAnim != null) {
                effectAnim.update(frameTime);
            }
        }
        // while a blocking overlay runs, only some actor types keep updating
        if (World.activeEffect == null || !World.activeEffect.isBlocking() || type == 103 || type == 33 || type == 14 || type == 7 || (flags & 4) == 0) {
            // The attached effect is stepped here and dropped as soon as it reports it is no
            // longer alive, so it is never stepped again after it finishes.
            if (effect != null) {
                effect.update();
                if (!effect.isAlive()) {
                    effect = null;
                }
            }
            // Flag 64 suspends all type logic, while the animations above keep running.
            if ((!onlyActive || isUpdatable()) && !hasFlag(64)) {
                typeSwitch: switch (type) {
                    case -1:
                        remove();
                        break;
                    case 1:
                        updateType1();
                        break;
                    case 2:
                        // Type 2 is a projectile whose subtype is params[0]. Subtype 2 and any
                        // value of 30 or more fall to the default and do nothing.
                        switch (this.params[0]) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                // Projectile states: 0 initialises the path, 1 flies, 2 removes
                                // the projectile and spawns its impact, and 4 fades before
                                // switching to state 2.
                                switch (state) {
                                    case 0:
                                        if (this.params[0] == 7) {
                                            // arc from the start point to the target, positions are fixed-point (<< 8)
                                            this.params[24] = this.params[1] << 8;
                                            this.params[25] = this.params[2] << 8;
                                            if (target != null) {
                                                this.params[5] = target.posX;
                                                // The aim point is 7680 above the target, which is
                                                // 30 units in the << 8 scale.
                                                this.params[6] = target.posY - 7680;
                                            } else {
                                                this.params[5] = World.player.posX;
                                                this.params[6] = World.player.posY - 7680;
                                            }
                                            // params[28] is the total path length and params[29]
                                            // is the progress, starting at 15. The curve parameter
                                            // used in flight is params[29] * curveSteps /
                                            // params[28]. With a length of 150, each frame adds a
                                            // tenth of curveSteps.
                                            this.params[28] = World.distance(this.params[24], this.params[25], this.params[5], this.params[6]);
                                            this.params[29] = 15;
                                            // The control point sits halfway across horizontally,
                                            // and 7680 above whichever endpoint has the smaller y.
                                            this.params[26] = (this.params[24] + this.params[5]) / 2;
                                            int[] params = this.params;
                                            int peakY;
                                            if (this.params[25] < this.params[6]) {
                                                peakY = this.params[25];
                                            } else {
                                                peakY = this.params[6];
                                            }
                                            peakY -= 7680;
                                            params[27] = peakY;
                                        } else {
                                            // Other subtypes use params[5..6] as a trailing follow
                                            // point that starts at the projectile's own position.
                                            this.params[5] = posX;
                                            this.params[6] = posY;
                                        }
                                        state = 1;
                                        // The step for params[10..11] is applied once here as well
                                        // as every flight frame. Dividing by slowFactor slows it
                                        // in slow motion.
                                        this.params[10] += this.params[12] / World.slowFactor;
                                        this.params[11] += this.params[13] / World.slowFactor;
                                        break;
                                    case 1:
                                        // Removal does not end this step: the rest of the case
                                        // still runs this frame.
                                        if (hasFlag(1024)) {
                                            remove();
                                        }
                                        // Subtype 24 moves forward at speed 1280 and then, since
                                        // there is no break, also gets the generic velocity step
                                        // and the ceiling check below.
                                        if (this.params[0] == 24) {
                                            speed = 1280;
                                            moveForward();
                                        } else if (this.params[0] == 7) {
                                            // The curve is evaluated in screen coordinates, and
                                            // the resulting point drives this frame's movement
                                            // through moveX/moveY and applyMovement.
                                            Engine.computeCurve(World.toScreenX(this.params[24]), World.toScreenY(this.params[25]), World.toScreenX(this.params[26]),
                                                    World.toScreenY(this.params[27]), World.toScreenX(this.params[5]), World.toScreenY(this.params[6]),
                                                    this.params[29] * Engine.curveSteps / this.params[28]);
                                            moveX = Engine.curveX;
                                            moveY = Engine.curveY;
                                            applyMovement();
                                            this.params[29] += 15;
                                            // Arrival needs both closeness (15 or less) and being
                                            // at or below the end y. An arc fired by a type-20
                                            // owner goes to state 2 to spawn its impact, and any
                                            // other arc is simply removed.
                                            if (World.distance(posX, posY, this.params[5], this.params[6]) <= 15 && posY >= this.params[6]) {
                                                if (owner != null && owner.type == 20) {
                                                    state = 2;
                                                } else {
                                                    remove();
                                                }
                                            }
                                            break;
                                        }
                                        // Listed subtypes may leave the screen. Any other subtype
                                        // leaving the view rectangle, grown by 5120 on every side,
                                        // ends with params[19] = 0.
                                        if (this.params[0] != 17 && this.params[0] != 18 && this.params[0] != 21 && this.params[0] != 11
                                                && this.params[0] != 1 && this.params[0] != 28 && this.params[0] != 29 && !World.inRect(posX,
                                                posY, World.viewBounds[0] - 5120, World.viewBounds[1] - 5120, World.viewBounds[2] + 5120, World.viewBounds[3] + 5120)) {
                                            this.params[19] = 0;
                                            if (this.params[0] == 23) {
                                                // params[1] is in unscaled units, so it is compared
                                                // against posX >> 8. Subtype 23 snaps to the right
                                                // edge (viewBounds[2]) when it started left of its
                                                // current x, otherwise to the left edge. It then
                                                // sets params[19] to 1, which matches none of the
                                                // impact spawns in state 2.
                                                if (this.params[1] < posX >> 8) {
                                                    posX = World.viewBounds[2];
                                                } else {
                                                    posX = World.viewBounds[0];
                                                }
                                                this.params[19] = 1;
                                            }
                                            state = 2;
                                            break;
                                        }
                                        // Velocity params[3..4] and the params[10..13] offsets are
                                        // divided by slowFactor. posZ drops by 256 per frame at
                                        // normal speed and by 128 when slowFactor is 2.
                                        posX += this.params[3] / World.slowFactor;
                                        posY += this.params[4] / World.slowFactor;
                                        this.params[10] += this.params[12] / World.slowFactor;
                                        this.params[11] += this.params[13] / World.slowFactor;
                                        this.params[8] += this.params[12] / World.slowFactor;
                                        this.params[9] += this.params[13] / World.slowFactor;
                                        posZ -= 256 / World.slowFactor;
                                        // The follow point moves with the projectile only once the
                                        // projectile is more than 70 away, so it trails behind at
                                        // about that distance.
                                        if (World.distance(posX, posY, this.params[5], this.params[6]) > 70) {
                                            this.params[5] += this.params[3] / World.slowFactor;
                                            this.params[6] += this.params[4] / World.slowFactor;
                                        }
                                        if (this.params[0] == 12) {
                                            if (World.distance(this.params[1] << 8, this.params[2] << 8, posX, posY) >= 0) {
                                                posX = 0;
                                                posY = 0;
                                                this.params[19] = 0;
                                                state = 2;
                                            }
                                            break;
                                        }
                                        if (this.params[0] != 15 && this.params[0] != 17 && this.params[0] != 18) {
                                            if (this.params[0] == 22) {
                                                // Subtype 22 has a range limit: once it is more than
                                                // 106 from its start (params[1..2] shifted into the
                                                // << 8 scale), it ends without an impact override.
                                                if (World.distance(this.params[1] << 8, this.params[2] << 8, posX, posY) > 106) {
                                                    this.params[19] = 0;
                                                    state = 2;
                                                }
                                                break;
                                            }
                                            // Subtype 24 climbs until its y reaches the ceiling
                                            // params[18], where it is clamped and ends.
                                            if (this.params[0] == 24 && posY <= this.params[18]) {
                                                state = 2;
                                                posY = this.params[18];
                                            }
                                            break;
                                        }
                                        // Subtypes 15, 17 and 18 fall until their y reaches
                                        // params[18], then snap exactly to the landing point
                                        // (params[17], params[18]) before ending.
                                        if (posY >= this.params[18]) {
                                            state = 2;
                                            posX = this.params[17];
                                            posY = this.params[18];
                                        }
                                        break;
                                    case 2:
                                        // Flag 0x10000 keeps a projectile in state 2 without
                                        // removing it or spawning anything.
                                        if ((flags & 0x10000) == 0) {
                                            remove();
                                            switch (this.params[0]) {
                                                case 0:
                                                case 1:
                                                case 6:
                                                case 8:
                                                case 9:
                                                case 10:
                                                case 13:
                                                case 14:
                                                case 16:
                                                case 20:
                                                case 25:
                                                    // params[19] picks the impact. 0 spawns a type-22
                                                    // actor, but only when params[15] is 2 or counts as
                                                    // an impact type, and it passes flag 1024 on. 2
                                                    // spawns type 11 variant 17, 3 spawns type 11
                                                    // variant 24, and 1 spawns nothing.
                                                    if (this.params[19] == 0) {
                                                        if (this.params[15] != 2 && !isImpactType(this.params[15])) {
                                                            break;
                                                        }
                                                        Actor spawned = World.spawn(posX, posY, 22, 0);
                                                        if (hasFlag(1024)) {
                                                            spawned.setFlag(1024);
                                                        }
                                                        break;
                                                    }
                                                    if (this.params[19] == 2) {
                                                        World.spawn(posX, posY, 11, 17);
                                                        break;
                                                    }
                                                    if (this.params[19] == 3) {
                                                        World.spawn(posX, posY, 11, 24);
                                                    }
                                                    break;
                                                case 3:
                                                case 4:
                                                case 5:
                                                    {
                                                        // Subtypes 4 and 5 spawn variant 3 with overlay
                                                        // animation 4, and subtype 3 spawns variant 0 with
                                                        // animation 1.
                                                        int subType = this.params[0] != 4 && this.params[0] != 5 ? 0 : 3;
                                                        Actor spawned = World.spawn(posX, posY, 28, subType);
                                                        SpriteSet sprites = World.spriteSets[28];
                                                        int animIndex = this.params[0] != 4 && this.params[0] != 5 ? 1 : 4;
                                                        spawned.overlayAnim = spawned.loadAnimation(sprites, spawned.overlayAnim, animIndex, -1);
                                                        spawned.params[3] = 100;
                                                        spawned.setFlag(2048);
                                                        // Tile type 12 under the spawned actor gets it flag
                                                        // 512 with priority 70, the same pairing the
                                                        // type-104 mode-32 zone applies.
                                                        if (spawned.getTileType() == 12) {
                                                            spawned.setFlag(512);
                                                            spawned.setPriority(70);
                                                        }
                                                        // The spawned actor's params[11] is 1 for subtype 5
                                                        // and 4 for subtypes 3 and 4.
                                                        if (this.params[0] == 5) {
                                                            spawned.params[11] = 1;
                                                        } else {
                                                            spawned.params[11] = 4;
                                                        }
                                                        if (isNear(3)) {
                                                            World.shakeScreen(10, 10, 16);
                                                            World.playSound(17);
                                                        }
                                                        break;
                                                    }
                                                case 7:
                                                    // An arc from a type-22 owner spawns a type-10
                                                    // variant-16 actor just below the player, at the
                                                    // player's priority, then locks and stops the
                                                    // player. It does this only if the spawn succeeded.
                                                    if (owner != null && owner.type == 22) {
                                                        Actor spawned = World.spawn(World.player.posX, World.player.posY + 1, 10, 16);
                                                        if (spawned != null) {
                                                            spawned.setPriority(World.player.getPriority());
                                                            World.player.setLocked(true);
                                                            World.player.stop();
                                                        }
                                                        break;
                                                    }
                                                    if (owner != null && owner.type == 20) {
                                                        // An arc from a type-20 owner spawns a type-10
                                                        // variant-37 actor at the arc's end point, one
                                                        // priority below the player.
                                                        Actor spawned = World.spawn(this.params[5], this.params[6], 10, 37);
                                                        if (spawned != null) {
                                                            spawned.setPriority(World.player.getPriority() - 1);
                                                        }
                                                    }
                                                    break;
                                                case 22:
                                                case 29:
                                                    {
                                                        World.spawn(posX, posY, 22, 0);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // fade out
                                        mainAnim.getSprite().setBlendMode(0, 1);
                                        if (this.params[7] <= 0) {
                                            state = 2;
                                            break;
                                        }
                                        World.setAlpha(mainAnim.getSprite(), this.params[7]);
                                        this.params[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        updateType4();
                        break;
                    case 5:
                        updateType5();
                        break;
                    case 6:
                        updateType6();
                        break;
                    case 7:
                        updateType7();
                        break;
                    case 9:
                        updateType9();
                        break;
                    case 11:
                        updateType11();
                        break;
                    case 12:
                        updateType12();
                        break;
                    case 13:
                        updateType13();
                        break;
                    case 14:
                        updateType14();
                        break;
                    case 15:
                        updateType15();
                        break;
                    case 16:
                        updateType16();
                        break;
                    case 19:
                        updateType19();
                        break;
                    case 20:
                        updateType20();
                        break;
                    case 22:
                        updateType22();
                        break;
                    case 23:
                        updateType23();
                        break;
                    case 24:
                        updateType24();
                        break;
                    case 26:
                        updateType26();
                        break;
                    case 31:
                        updateType31();
                        break;
                    case 36:
                        updateType36();
                        break;
                    case 37:
                        updateType37();
                        break;
                    case 39:
                        updateType39();
                        break;
                    case 40:
                        {
                            // The companion may be null, and then only the player counts. States:
                            // 0 initialises, 1 waits for someone inside triggerArea, 2 waits for
                            // animation 1, 3 waits until everyone has left, and 4 waits for
                            // animation 2 before re-arming to 1.
                            Actor companion = World.getCompanion();
                            updateTrigger();
                            switch (state) {
                                case 0:
                                    initTrigger();
                                    break;
                                case 1:
                                    if (!World.contains(World.player.posX, World.player.posY, triggerArea) && (companion == null || !World.contains(companion.posX, companion.posY, triggerArea))) {
                                        break;
                                    }
                                    // params[1] = 1 needs a key press inside the area and shows
                                    // hint 127 at the centre of bounds. Clearing it to 0 after the
                                    // first activation means later entries proceed without the
                                    // key.
                                    switch (this.params[1]) {
                                        case 0:
                                            setPhase(2);
                                            break;
                                        case 1:
                                            showHint(127, bounds[0] + bounds[2] >> 1, bounds[1] + bounds[3] >> 1);
                                            if (World.isKeyPressed(16416)) {
                                                activate();
                                                this.params[1] = 0;
                                                setPhase(2);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    if (hasFinished(1)) {
                                        setPhase(3);
                                    }
                                    break;
                                case 3:
                                    // Without a companion, only the player must be outside. With
                                    // one, both the player and the companion must be outside.
                                    if (companion == null && !World.contains(World.player.posX, World.player.posY, triggerArea)
                                            || companion != null && !World.contains(World.player.posX, World.player.posY, triggerArea) && !World.contains(companion.posX, companion.posY, triggerArea)) {
                                        setPhase(4);
                                    }
                                    break;
                                case 4:
                                    if (hasFinished(2)) {
                                        setPhase(1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 41:
                        updateType41();
                        break;
                    case 43:
                        updateType43();
                        break;
                    case 100:
                        {
                            // params[3..5] name the watched actors, params[6..8] the actors to act on
                            Actor[] sources = new Actor[3];
                            Actor[] targets = new Actor[3];
                            int anyFound = 0;
                            for (int n = 0; n < 3; n++) {
                                // For action 34, the ids are matched by a linear scan of
                                // World.actors. Type-11 actors match on params[6] and all others
                                // on uid, and the first match wins. An id of -1, or no match,
                                // leaves the slot null. Other actions look up only ids that are 0
                                // or more.
                                if (this.params[0] == 34) {
                                    int sourceId = this.params[n + 3];
                                    Actor candidate;
                                    search: {
                                        if (sourceId != -1) {
                                            for (int k = 0; k < World.actorCount; k++) {
                                                candidate = World.actors[k];
                                                if (candidate != null) {
                                                    if (candidate.type == 11) {
                                                        if (candidate.params[6] == sourceId) {
                                                            break search;
                                                        }
                                                    } else if (candidate.uid == sourceId) {
                                                        break search;
                                                    }
                                                }
                                            }
                                        }
                                        candidate = null;
                                    }
                                    sources[n] = candidate;
                                } else if (this.params[n + 3] >= 0) {
                                    sources[n] = World.findActor(this.params[n + 3]);
                                }
                                if (this.params[n + 6] >= 0) {
                                    targets[n] = World.findActor(this.params[n + 6]);
                                }
                                // anyFound becomes 1 once any slot resolves a source or a target.
                                anyFound = sources[n] == null && targets[n] == null ? anyFound : 1;
                            }
                            // When nothing resolves, the link waits, except for actions 6 and 22,
                            // which run anyway.
                            if (anyFound == 0 && this.params[0] != 6 && this.params[0] != 22) {
                                break;
                            }
                            // Cases that leave with break typeSwitch keep this link alive for
                            // later frames. break actionSwitch, and the plain break in action 34,
                            // reach the remove() after the switch, so those fire once.
                            actionSwitch: switch (this.params[0]) {
                                case 0:
                                    // Actions 0 and 1 re-check every frame: each slot's target is
                                    // enabled or disabled while its own source is enabled.
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] != null && sources[slot].isEnabled() && targets[slot] != null) {
                                            targets[slot].enable();
                                        }
                                    }
                                    break typeSwitch;
                                case 1:
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] != null && sources[slot].isEnabled() && targets[slot] != null) {
                                            targets[slot].disable();
                                        }
                                    }
                                    break typeSwitch;
                                case 2:
                                    // Actions 2 and 3 act on a slot whose source is missing or
                                    // cleared. A slot with no source but a target is acted on at
                                    // once.
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] == null) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        } else if (isCleared(sources[slot]) && targets[slot] != null) {
                                            targets[slot].enable();
                                        }
                                    }
                                    break typeSwitch;
                                case 3:
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] == null) {
                                            if (targets[slot] != null) {
                                                targets[slot].disable();
                                            }
                                        } else if (isCleared(sources[slot]) && targets[slot] != null) {
                                            targets[slot].disable();
                                        }
                                    }
                                    break typeSwitch;
                                case 4:
                                    // Action 4 fires once the player is on the same layer and
                                    // inside bounds, unless the player is in state 94.
                                    if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds) && World.player.state != 94) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                        remove();
                                    }
                                    break typeSwitch;
                                case 5:
                                    if (sameLayer(this, World.player) && World.overlaps(bounds, World.player.hitBox)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].disable();
                                            }
                                        }
                                        remove();
                                    }
                                    break typeSwitch;
                                case 6:
                                    // The subtraction sits inside the condition, so the timer runs
                                    // only outside freeze and cutscene, or while watchedActor is
                                    // in state 2. Short-circuiting skips the decrement otherwise.
                                    // Once the timer is at 0 or below, this link removes itself
                                    // and enables its targets.
                                    if ((!World.isFrozen() && !World.isCutscene() || watchedActor != null && watchedActor.state == 2) && (triggerTimer -= Engine.frameTime) < 0) {
                                        triggerTimer = 0;
                                    }
                                    if (triggerTimer <= 0) {
                                        remove();
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 7:
                                    // Action 7 enables its targets on every frame in which all
                                    // three of the player's ammo counts are 0 or below, and it
                                    // never removes itself.
                                    if (World.player.getPrimaryAmmo() <= 0 && World.player.getSecondaryAmmo() <= 0 && World.player.getSpecialAmmo() <= 0) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 8:
                                    // Actions 8 and 9 wait until every resolved source is cleared.
                                    // Unresolved slots do not block.
                                    for (int n = 0; n < 3; n++) {
                                        if (sources[n] != null && !isCleared(sources[n])) {
                                            break typeSwitch;
                                        }
                                    }
                                    for (; slot < 3; slot++) {
                                        if (targets[slot] != null) {
                                            targets[slot].enable();
                                        }
                                    }
                                    remove();
                                    break typeSwitch;
                                case 9:
                                    for (int n = 0; n < 3; n++) {
                                        if (sources[n] != null && !isCleared(sources[n])) {
                                            break typeSwitch;
                                        }
                                    }
                                    for (; slot < 3; slot++) {
                                        if (targets[slot] != null) {
                                            targets[slot].disable();
                                        }
                                    }
                                    remove();
                                    break typeSwitch;
                                case 10:
                                    // Integer division sets the threshold: with player params[3] =
                                    // 100, targets enable once params[4] is 20 or less.
                                    if (World.player.params[4] <= World.player.params[3] / 5) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 11:
                                case 13:
                                case 14:
                                    // Only the first non-null target is activated, and the link is
                                    // then removed.
                                    if (World.overlaps(bounds, World.player.bounds)) {
                                        for (int n = 0; n < 3; n++) {
                                            if (targets[n] != null) {
                                                World.activate(targets[n], 0);
                                                break actionSwitch;
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 12:
                                    // The first slot whose source is missing or defeated and that
                                    // has a target is activated, and the link ends. A missing
                                    // source fires at once.
                                    for (int n = 0; n < 3; n++) {
                                        if (sources[n] == null) {
                                            if (targets[n] != null) {
                                                World.activate(targets[n], 0);
                                                break actionSwitch;
                                            }
                                        } else if (isDefeated(sources[n]) && targets[n] != null) {
                                            World.activate(targets[n], 0);
                                            break actionSwitch;
                                        }
                                    }
                                    break typeSwitch;
                                case 21:
                                    if (sameLayer(this, World.player) && World.overlaps(bounds, World.player.bounds)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                Actor targetActor = targets[slot];
                                                targetActor.mode = 1;
                                                targetActor.setPriority(70);
                                            }
                                        }
                                        remove();
                                    }
                                    break typeSwitch;
                                case 23:
                                    {
                                        // Every resolved source must be in state 4 before the
                                        // shared groupTimer starts counting. On expiry the sources
                                        // and this link are removed, targets[0] is enabled and the
                                        // encounter flag is cleared.
                                        int ready = 1;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && sources[n].state != 4) {
                                                ready = 0;
                                            }
                                        }
                                        if (ready != 0 && (groupTimer -= Engine.frameTime) <= 0) {
                                            for (int n = 0; n < 3; n++) {
                                                if (sources[n] != null) {
                                                    sources[n].remove();
                                                }
                                            }
                                            remove();
                                            targets[0].enable();
                                            World.encounterActive = false;
                                        }
                                        break typeSwitch;
                                    }
                                case 24:
                                    {
                                        // Action 24 enables its targets on every frame in which
                                        // all resolved sources are enabled, and it never removes
                                        // itself.
                                        int ready = 1;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && !sources[n].isEnabled()) {
                                                ready = 0;
                                            }
                                        }
                                        for (; slot < 3; slot++) {
                                            if (ready != 0 && targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                        break typeSwitch;
                                    }
                                case 25:
                                    if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].remove();
                                            }
                                        }
                                        remove();
                                    }
                                    break typeSwitch;
                                case 26:
                                    if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].flags |= 0x10;
                                            }
                                        }
                                        remove();
                                    }
                                    break typeSwitch;
                                case 27:
                                    {
                                        // Every resolved source must be on this layer and inside
                                        // bounds. A single source outside blocks the action.
                                        int allInside = 1;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && (!sameLayer(this, sources[n]) || !World.contains(sources[n].posX, sources[n].posY, bounds))) {
                                                allInside = 0;
                                            }
                                        }
                                        if (allInside != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].enable();
                                                }
                                            }
                                            remove();
                                        }
                                        break typeSwitch;
                                    }
                                case 28:
                                    {
                                        // Any one triggered source fires the action. Action 28
                                        // enables its targets and action 29 removes them.
                                        int triggered = 0;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && sources[n].isTriggered()) {
                                                triggered = 1;
                                            }
                                        }
                                        if (triggered != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].enable();
                                                }
                                            }
                                            remove();
                                        }
                                        break typeSwitch;
                                    }
                                case 29:
                                    {
                                        int triggered = 0;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && sources[n].isTriggered()) {
                                                triggered = 1;
                                            }
                                        }
                                        if (triggered != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].remove();
                                                }
                                            }
                                            remove();
                                        }
                                        break typeSwitch;
                                    }
                                case 34:
                                    {
                                        // A type-20 source counts through the actor named by its
                                        // params[6] when that actor is activated and inside.
                                        // Otherwise the source itself must be activated and
                                        // inside. Other sources only need to be inside on this
                                        // layer.
                                        int inside = 0;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null) {
                                                if (sources[n].type == 20) {
                                                    Actor linkedActor = lookupActor(sources[n].params[6]);
                                                    if (linkedActor != null && linkedActor.isActivated() && sameLayer(this, linkedActor) && World.contains(linkedActor.posX, linkedActor.posY, bounds)) {
                                                        inside = 1;
                                                    } else if (sameLayer(this, sources[n]) && sources[n].isActivated()
                                                            && World.contains(sources[n].posX, sources[n].posY, bounds)) {
                                                        inside = 1;
                                                    }
                                                } else if (sameLayer(this, sources[n]) && World.contains(sources[n].posX, sources[n].posY, bounds)) {
                                                    inside = 1;
                                                }
                                            }
                                        }
                                        if (inside != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].enable();
                                                }
                                            }
                                            break;
                                        }
                                        break typeSwitch;
                                    }
                                default:
                                    break typeSwitch;
                            }
                            // Reached only by the one-shot actions; see the dispatch above.
                            remove();
                            break;
                        }
                    case 101:
                        updateType101();
                        break;
                    case 103:
                        updateType103();
                        break;
                    case 104:
                        // Type 104 is a zone whose behaviour is chosen by params[2]. Most modes
                        // test the player's position or hit box against bounds.
                        switch (this.params[2]) {
                            case 3:
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    // params[3] = 1 queues level params[6] with entry point
                                    // params[8]. Any other value completes the current level. The
                                    // zone is removed either way.
                                    if (this.params[3] == 1) {
                                        World.setNextLevel(this.params[6]);
                                        World.setEntryPoint(this.params[8]);
                                    } else {
                                        World.completeLevel();
                                    }
                                    remove();
                                }
                                break;
                            case 4:
                                // While params[9] differs from params[8], it counts down, and the
                                // level ends at 0. When they are equal, counterActive bumps
                                // params[8]. Example: with both at 5, params[8] becomes 6, and
                                // params[9] then runs 4, 3, 2, 1, 0 over the next five frames.
                                if (this.params[9] != this.params[8]) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        World.endLevel();
                                        remove();
                                    }
                                    break;
                                }
                                if (counterActive != 0) {
                                    this.params[8]++;
                                }
                                break;
                            case 5:
                                if (World.overlaps(World.player.bounds, bounds)) {
                                    ((Actor) World.player).hasCollected = true;
                                    // Bit params[10] is set in both flag words, so params[3] = 3
                                    // adds 8. Java masks int shift counts to 5 bits, so only 0..31
                                    // give distinct bits.
                                    World.itemFlags |= 1 << this.params[10];
                                    World.savedItemFlags |= 1 << this.params[10];
                                    remove();
                                }
                                break;
                            case 6:
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    // Because enabled is true here, the switch params[6] is set to
                                    // true exactly when params[3] is 1.
                                    World.setSwitch(this.params[3] != 1 ? false : enabled, this.params[6]);
                                    remove();
                                }
                                break;
                            case 7:
                                // Unless flag 65536 is set, this re-points or clears the player's
                                // linkedTrigger on every frame, so the last such zone updated
                                // wins.
                                if (!hasFlag(65536)) {
                                    if (this.params[3] == 1) {
                                        World.player.linkedTrigger = this;
                                    } else {
                                        World.player.linkedTrigger = null;
                                    }
                                }
                                break;
                            case 10:
                                // This writes 1 or -1 to the player's params[1] on every frame, so
                                // with several such zones the last one updated decides.
                                if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds)) {
                                    World.player.params[1] = 1;
                                    break;
                                }
                                World.player.params[1] = -1;
                                break;
                            case 11:
                                if (sameLayer(this, World.player) && !World.player.isHurt() && !World.player.isDead() && World.player.state != 24
                                        && World.contains(World.player.posX, World.player.posY, bounds)) {
                                    // While the player is inside and able, the zone turns the
                                    // heading params[7] into an angle and applies it. It stops the
                                    // player's own movement and links the player to the zone.
                                    // Leaving clears the link only if it still points here, so
                                    // another zone's link survives.
                                    heading = Engine.toAngle(this.params[7]);
                                    if (World.player.state != 5) {
                                        World.player.heading = heading;
                                    }
                                    World.player.setMoving(false);
                                    World.player.updateType6();
                                    World.player.resetMotion();
                                    World.player.linked = this;
                                } else if (World.player.linked == this) {
                                    World.player.linked = null;
                                }
                                refreshZone();
                                break;
                            case 12:
                                if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds)) {
                                    // These values are written only while someone is inside.
                                    // Leaving keeps the last value.
                                    playerAreaValue = this.params[3];
                                }
                                if (sameLayer(this, World.companion) && World.contains(World.companion.posX, World.companion.posY, bounds)) {
                                    partnerAreaValue = this.params[3];
                                    focusOn(this.params[16], false);
                                }
                                break;
                            case 13:
                                if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds)) {
                                    ((Actor) World.player).mode = 1;
                                    World.player.owner = this;
                                    break;
                                }
                                if (this == World.player.owner) {
                                    ((Actor) World.player).mode = 0;
                                }
                                break;
                            case 14:
                                if (World.overlaps(bounds, World.player.hitBox)) {
                                    sameLayer(World.player, 40, 0, 0, 0, -1);
                                    // The cooldown is reloaded only after it has run out, so
                                    // standing in the zone does not keep pushing it back.
                                    if (((Actor) World.player).hitCooldown <= 0) {
                                        ((Actor) World.player).hitCooldown = 16;
                                    }
                                    World.showEffect(8, 85, 90);
                                }
                                break;
                            case 15:
                                updateTrigger15();
                                break;
                            case 18:
                                // The region changes only when the current one is null or has a
                                // different id from property 15. A failed findRegion leaves it
                                // unchanged.
                                if (sameLayer(this, World.player) && World.contains(World.player.posX, World.player.posY, bounds) && (World.currentRegion == null || World.currentRegion.regionId != getProperty(15))) {
                                    Region found = findRegion(getProperty(15));
                                    if (found != null) {
                                        World.currentRegion = found;
                                    }
                                }
                                break;
                            case 19:
                                if (World.player.state != 74 && World.overlaps(bounds, World.player.bounds)) {
                                    World.player.switchState(74);
                                }
                                break;
                            case 20:
                                // Every live projectile inside bounds, except subtypes 7, 20, 21
                                // and 28, is forced to state 2. Its own next update then removes
                                // it and spawns its impact.
                                playEffect(3);
                                for (int n = 0; n < World.projectileCount; n++) {
                                    Actor projectile = World.projectiles[n];
                                    if (projectile != null && projectile.state != 2 && projectile.params[0] != 28 && projectile.params[0] != 20 && projectile.params[0] != 21
                                            && World.isInside(projectile, bounds) && projectile.params[0] != 7) {
                                        projectile.state = 2;
                                        // The burst lands up to 2560 away on each axis from the
                                        // projectile, and two actors are spawned there.
                                        int burstX = projectile.posX + Engine.randomRange(-2560, 2560);
                                        int burstY = projectile.posY + Engine.randomRange(-2560, 2560);
                                        World.spawn(burstX, burstY, 22, 0);
                                        World.spawn(burstX, burstY, 4, World.random(11, 12));
                                    }
                                }
                                break;
                            case 21:
                                updateTrigger21();
                                break;
                            case 22:
                                updateTrigger22();
                                break;
                            case 26:
                                {
                                    // When the tiles under the zone differ from params[6], the
                                    // whole rectangle is refilled and the zone removed. If they
                                    // already match, the zone stays and re-checks each frame.
                                    int tileType = this.params[6];
                                    if (tileType != getTileType()) {
                                        World.fillTiles(bounds[0], bounds[1], bounds[2], bounds[3], tileType);
                                        if (tileType == 2 && World.contains(World.player.posX, World.player.posY, bounds)) {
                                            World.player.switchState(74);
                                        }
                                        remove();
                                    }
                                    break;
                                }
                            case 28:
                                if (World.contains(World.player.posX, World.player.posY, bounds)) {
                                    World.shakeScreen(this.params[6], this.params[7], this.params[9]);
                                    remove();
                                }
                                break;
                            case 31:
                                // params[3] = 1 sends an untransformed player to state 51, and any
                                // other value sends a transformed player to state 2. Players in
                                // state 126 are left alone.
                                if (World.contains(World.player.posX, World.player.posY, bounds)) {
                                    if (this.params[3] == 1) {
                                        if (!World.player.isTransformed() && World.player.state != 126) {
                                            World.player.switchState(51);
                                        }
                                    } else if (World.player.isTransformed() && World.player.state != 126) {
                                        World.player.switchState(2);
                                    }
                                }
                                break;
                            case 32:
                                // params[3] = 1 sets flag 512 with priority 70. Otherwise the flag
                                // is cleared and priority 20 is restored. Checking the flag first
                                // keeps each change to one frame.
                                if (World.contains(World.player.posX, World.player.posY, bounds)) {
                                    if (this.params[3] == 1) {
                                        if (!World.player.hasFlag(512)) {
                                            World.player.setFlag(512);
                                            World.player.setPriority(70);
                                        }
                                    } else if (World.player.hasFlag(512)) {
                                        World.player.clearFlag(512);
                                        World.player.setPriority(20);
                                    }
                                }
                                break;
                            case 34:
                                // The owner and alternate actors are looked up once by id and
                                // cached. The lookup repeats on later frames while the result is
                                // still null.
                                if (owner == null) {
                                    owner = World.findActor(this.params[16]);
                                }
                                if (altLinked == null) {
                                    altLinked = World.findActor(this.params[15]);
                                }
                                if (World.contains(World.player.posX, World.player.posY, bounds)) {
                                    // params[3] = 1 enables the owner and disables the alternate,
                                    // and any other value does the reverse.
                                    if (this.params[3] == 1) {
                                        owner.enable();
                                        if (altLinked != null) {
                                            altLinked.disable();
                                        }
                                    } else {
                                        owner.disable();
                                        if (altLinked != null) {
                                            altLinked.enable();
                                        }
                                    }
                                }
                                break;
                            case 36:
                                if (World.contains(World.player.posX, World.player.posY, bounds)) {
                                    // Here the lookups happen only while the player is inside.
                                    // Both found actors take priority params[14].
                                    if (owner == null) {
                                        owner = World.findActor(this.params[16]);
                                    }
                                    if (linked == null) {
                                        linked = World.findActor(this.params[15]);
                                    }
                                    if (owner != null) {
                                        owner.setPriority(this.params[14]);
                                    }
                                    if (linked != null) {
                                        linked.setPriority(this.params[14]);
                                    }
                                }
                                break;
                            case 40:
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    // params[9] counts overlapping frames and reloads from
                                    // params[8]. With params[8] = 30, one spawn lands within 5120
                                    // of the player every 30 frames spent in the zone.
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        this.params[9] = this.params[8];
                                        World.spawn(World.random(World.player.posX - 5120, World.player.posX + 5120), World.random(World.player.posY - 5120, World.player.posY + 5120),
                                                49, 67);
                                    }
                                }
                                break;
                            case 41:
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        // The reload is randomised to params[8] ± 5, and the spawn
                                        // point is a random screen position converted to world
                                        // coordinates.
                                        this.params[9] = World.random(this.params[8] - 5, this.params[8] + 5);
                                        World.spawn(World.fromScreenX(World.random(0, 240)), World.fromScreenY(World.random(0, 320)), 35, 3);
                                        World.shakeScreen(4, 4, 4);
                                        World.playSound(17);
                                    }
                                }
                                break;
                            case 42:
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        this.params[9] = this.params[8];
                                        int spawnX = World.random(World.player.posX - 5120, World.player.posX + 5120);
                                        int spawnY = World.random(World.player.posY - 5120, World.player.posY + 5120);
                                        Actor companion = findCompanion(2);
                                        // Only a companion in state 9 is moved. It is placed at a
                                        // random spot within 5120 of the player before a corner is
                                        // chosen.
                                        if (companion != null && companion.state == 9) {
                                            companion.posX = spawnX;
                                            companion.posY = spawnY;
                                            // try the corners in turn until one lands on a walkable tile
                                            int corner = World.random(0, 3);
                                            int checkY = spawnY;
                                            int checkX = spawnX;
                                            for (; slot < 4; slot++) {
                                                // The first try uses a random corner. After a miss,
                                                // corner is reset to -1, so the later tries test
                                                // corners 0, 1 and 2 in that order. The case key
                                                // (corner << 1) + 1 gives 1, 3, 5 or 7, with offsets
                                                // of ±17664 in x and ±31488 in y.
                                                corner = (corner + slot) % 4;
                                                switch ((corner << 1) + 1) {
                                                    case 1:
                                                        checkY = spawnY - 31488;
                                                        checkX = spawnX + 17664;
                                                        break;
                                                    case 3:
                                                        checkY = spawnY + 31488;
                                                        checkX = spawnX + 17664;
                                                        break;
                                                    case 5:
                                                        checkX = spawnX - 17664;
                                                        checkY = spawnY + 31488;
                                                        break;
                                                    case 7:
                                                        checkY = spawnY - 31488;
                                                        checkX = spawnX - 17664;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Positions are shifted down by 8 before the tile
                                                // lookup. Tile value 1 accepts the corner.
                                                if (World.getTileAt(checkX >> 8, checkY >> 8) == 1) {
                                                    break;
                                                }
                                                corner = -1;
                                            }
                                            // On success the companion starts attack 13 and keeps
                                            // the corner's case key in params[1]. If all four
                                            // tries miss, it stays at the spot without attacking.
                                            if (corner != -1) {
                                                companion.startAttack(13);
                                                companion.params[1] = (corner << 1) + 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 43:
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        this.params[9] = this.params[8];
                                        Actor companion = findCompanion(3);
                                        if (companion != null && companion.state == 9) {
                                            // A companion in state 9 is placed 12800 above the
                                            // player and starts attack 10.
                                            companion.posX = World.player.posX;
                                            companion.posY = World.player.posY - 12800;
                                            companion.startAttack(10);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 106:
                        updateType106();
                        break;
                    case 107:
                        updateType107();
                        break;
                    case 109:
                        updateType109();
                        break;
                    case 110:
                        if (this.params[6] == 1) {}
                        break;
                    case 113:
                        updateType113();
                        break;
                    case 114:
                        updateType114();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Three-argument form: forwards with true as the fourth argument.
     */
    public final void setup(int first, int second, int third) {
        setup(first, second, third, true);
    }

    /**
     * Replaying the current animation after a call made with loop -1 first resets the animator
     * with play(-1, 1), so the new loop value takes effect from the start. Without a main
     * animator, nothing happens and animLoop is not updated.
     */
    final void playAnimation(int animation, int loop) {
        if (mainAnim != null) {
            if (this.animLoop == -1 && loop != -1 && animation == getAnimation()) {
                mainAnim.play(-1, 1);
            }
            mainAnim.play(animation, loop);
            this.animLoop = loop;
        }
    }

    /**
     * Unlike playAnimation, this always resets the animator before playing, even for a different
     * animation.
     */
    final void restartAnimation(int animation, int loop) {
        if (mainAnim != null) {
            mainAnim.play(-1, 1);
            mainAnim.play(animation, loop);
            this.animLoop = loop;
        }
    }

    /**
     * Two-argument form: adds true and goes through the three-argument overload.
     */
    public final void setup(int first, int second) {
        setup(first, second, true);
    }

    /**
     * Spawns a type-35 variant-7 arc one depth above this actor. Flags 2052 set the 4 and 2048
     * bits tested elsewhere in this class. The arc's params[4..9] hold start, control and end
     * points. Example: from anchor (0, 1000) to (2000, 3000), the control point is (1000, -11800).
     * The shift binds after the addition, so midX is the sum halved.
     */
    public final Actor spawnArc(int endX, int endY) {
        Actor arc = World.spawn(posX, posY, 35, 7);
        arc.setFlag(2052);
        arc.depth = depth + 1;
        int startX = anchor[0];
        int startY = anchor[1];
        int midX = startX + endX >> 1;
        int peakY;
        if (startY <= endY) {
            peakY = startY;
        } else {
            peakY = endY;
        }
        arc.params[2] = 0;
        arc.params[4] = startX;
        arc.params[5] = startY;
        arc.params[6] = midX;
        int[] params = arc.params;
        peakY -= 12800;
        params[7] = peakY;
        arc.params[8] = endX;
        arc.params[9] = endY;
        return arc;
    }

    /**
     * params[0] holds the remaining amount. Reaching 0 or below enters state 4. Otherwise, when
     * sources 0 or 3 hit an actor that can react and is not already in state 2 or 3, it targets
     * the player and enters state 2. Example: with 10 left, a hit of 4 leaves 6 and may trigger a
     * reaction, while a hit of 10 enters state 4.
     */
    public final void takeDamage(int amount, int source) {
        params[0] -= amount;
        if (params[0] <= 0) {
            enterState(4);
        } else if (canReact() && state != 2 && state != 3 && (source == 0 || source == 3)) {
            target = World.player;
            enterState(2);
        }
    }
}
