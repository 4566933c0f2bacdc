package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

/**
 * One class for every actor kind; the meaning of attrs, state and the boxes depends on type. posX
 * and posY are 8-bit fixed point, and shifting by 8 converts to and from whole units.
 */
class Actor {

    /**
     * Shared countdown for every mode-6 trigger, in milliseconds of unscaled frame time.
     */
    public static int m_elapsedTime;
    /**
     * Cleared when a script trigger starts a script. Mode-15 triggers fire once it becomes
     * nonzero.
     */
    static int scriptTimer = 0;
    private static int[] sizeTable = {44, 44, 43, 43, 44, 44, 44};
    ScriptTrack task;
    Sprite sprite;
    Actor ally;
    Actor holder;
    Actor attackTarget;
    SpeechBubble bubble;
    private Actor target2;
    Sprite effectSprite;
    int effectX;
    int effectY;
    int flags;
    int[] bounds;
    int speed;
    int[] attackBox;
    int[] attrs;
    int state;
    int type;
    int posX;
    int posY;
    int liveFrames;
    int[] hitBox;
    int[] attackRect;
    int depth;
    int id;

    // Per-frame update; dispatches on the actor type.
    void update(boolean restricted) {
        // Per-frame state is cleared before any type logic runs, so each branch below starts from
        // a fresh frame.
        this.resetFrameState();
        int frameTime = MathUtil.frameTimeMs;
        if(GameWorld.slowMotion) {
            // In slow motion the frame time is divided by an integer, so fractions are dropped.
            // For example, 33 ms with a timeScale of 2 advances sprites by 16 ms.
            frameTime /= GameWorld.timeScale;
        }

        if(this.sprite != null) {
            this.sprite.update(frameTime);
        }

        if(this.effectSprite != null) {
            this.effectSprite.update(frameTime);
        }

        // Actors with flag bit 4 set stay frozen while a global bubble reports itself blocking, so
        // their sprites still animate but their logic does not run. Type 103 camera zones are
        // exempt, so camera limits keep tracking during the bubble. Actors without bit 4 ignore
        // the bubble.
        if(GameWorld.bubble == null || !GameWorld.bubble.isBlocking() || this.type == 103 || (this.flags & 4) == 0) {
            if(this.bubble != null) {
                this.bubble.update();
                if(!this.bubble.visible) {
                    this.bubble = null;
                }
            }

            // When restricted, only actors for which isAirborne() holds run their type logic.
            // Sprites, effect sprites and bubbles above are still advanced for every actor.
            if(!restricted || this.isAirborne()) {
                typeSwitch:
                switch(this.type) {
                case -1:
                    // Type -1 actors are removed on their first update.
                    this.flagForRemoval();
                    break;
                case 1:
                    this.updateAi3();
                    break;
                case 2:
                    switch(this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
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
                    case 14:
                        switch(this.state) {
                        case 0: {
                            this.attrs[5] = this.posX;
                            this.attrs[6] = this.posY;
                            this.state = 1;
                            int velocityX = this.attrs[3];
                            if(GameWorld.activeScript != null && GameWorld.activeScript.scrolling) {
                                // Velocity is in 8-bit fixed point, so the whole-unit scroll speed
                                // is shifted by 8 before adding. A forced scroll replaces, rather
                                // than adds to, the script scroll term. For example, attrs[3]=512
                                // with forcedScroll=2 gives 1024, which is 4 units per frame, or 2
                                // units when timeScale is 2.
                                velocityX = this.attrs[3] + (GameWorld.activeScript.scrollSpeed << 8);
                            }

                            if(GameWorld.forcedScroll != 0) {
                                velocityX = this.attrs[3] + (GameWorld.forcedScroll << 8);
                            }

                            // State 0 records the launch point in attrs[5..6] and moves the
                            // segment head attrs[10..11] one step ahead. The segment test in state
                            // 1 therefore starts with the head already leading the tail
                            // attrs[8..9].
                            this.attrs[10] += velocityX / GameWorld.timeScale;
                            this.attrs[11] += this.attrs[4] / GameWorld.timeScale;
                            break;
                        }
                        case 1: {
                            if(this.attrs[0] == 14) {
                                this.speed = 3584;
                                this.applySpeed();
                            }

                            // Leaving viewRect ends the flight without an impact effect
                            // (attrs[17]=0), except for kinds 6 and 9, and not while the player is
                            // in an attack action. Kind 12 is first pinned to the view edge
                            // opposite its origin; attrs[1] is in whole units, hence the >> 8.
                            if(this.attrs[0] != 6 && this.attrs[0] != 9 && !GameWorld.contains(this.posX, this.posY, GameWorld.viewRect) && !GameWorld.player.isAttackAction()) {
                                this.attrs[17] = 0;
                                if(this.attrs[0] == 12) {
                                    if(this.attrs[1] < this.posX >> 8) {
                                        this.posX = GameWorld.viewRect[2];
                                    } else {
                                        this.posX = GameWorld.viewRect[0];
                                    }

                                    this.attrs[17] = 1;
                                }

                                this.state = 2;
                                break;
                            }

                            int velocityX = this.attrs[3];
                            if(GameWorld.activeScript != null && GameWorld.activeScript.scrolling) {
                                velocityX = this.attrs[3] + (GameWorld.activeScript.scrollSpeed << 8);
                            }

                            if(GameWorld.forcedScroll != 0) {
                                velocityX = this.attrs[3] + (GameWorld.forcedScroll << 8);
                            }

                            // Every step is divided by GameWorld.timeScale, which must not be
                            // zero. The position, head, tail and liveFrames all advance by the
                            // same scaled step, so the collision segment keeps a constant length.
                            this.posX += velocityX / GameWorld.timeScale;
                            this.posY += this.attrs[4] / GameWorld.timeScale;
                            this.attrs[10] += velocityX / GameWorld.timeScale;
                            this.attrs[11] += this.attrs[4] / GameWorld.timeScale;
                            this.attrs[8] += velocityX / GameWorld.timeScale;
                            this.attrs[9] += this.attrs[4] / GameWorld.timeScale;
                            this.liveFrames -= 256 / GameWorld.timeScale;
                            this.depth = 21;
                            // The trailing point attrs[5..6] stays put until the projectile is
                            // more than 70 away, then moves at the projectile's step, so it
                            // follows at a fixed lag.
                            if(GameWorld.distance(this.posX, this.posY, this.attrs[5], this.attrs[6]) > 70) {
                                this.attrs[5] += velocityX / GameWorld.timeScale;
                                this.attrs[6] += this.attrs[4] / GameWorld.timeScale;
                            }

                            if(this.attrs[0] == 2) {
                                // Kind 2 ends once it has travelled the player's type-6 target's
                                // range (attrs[7]) from its origin. It then lands exactly on that
                                // target's aim point attrs[5..6].
                                if(GameWorld.player.attackTarget != null && GameWorld.player.attackTarget.type == 6 && GameWorld.distance(this.attrs[1] << 8, this.attrs[2] << 8, this.posX, this.posY) >= GameWorld.player.attackTarget.attrs[7]) {
                                    this.posX = GameWorld.player.attackTarget.attrs[5];
                                    this.posY = GameWorld.player.attackTarget.attrs[6];

                                    for(int i = 0; i < GameWorld.objectCount; ++i) {
                                        // Landing inside any type-104 object whose attrs[2] is 1
                                        // switches the impact to effect 10 in state 2. The loop
                                        // does not stop at the first match.
                                        if(GameWorld.objects[i] != null && GameWorld.objects[i].type == 104 && GameWorld.objects[i].attrs[2] == 1 && GameWorld.contains(this.posX, this.posY, GameWorld.objects[i].bounds)) {
                                            this.attrs[13] = 2;
                                        }
                                    }

                                    this.attrs[17] = 0;
                                    this.state = 2;
                                    break;
                                }
                            } else {
                                if(this.attrs[0] == 4 || this.attrs[0] == 6) {
                                    // Kinds 4 and 6 fall until they reach attrs[16], then snap to
                                    // attrs[15..16]. The break means they never run the segment or
                                    // type-13 checks below.
                                    if(this.posY >= this.attrs[16]) {
                                        this.state = 2;
                                        this.posX = this.attrs[15];
                                        this.posY = this.attrs[16];
                                    }
                                    break;
                                }

                                if(this.attrs[0] != 10 && this.attrs[0] != 11) {
                                    if(this.attrs[0] == 14) {
                                        // Kind 14 has its speed forced to 3584 each frame and
                                        // rises until posY reaches attrs[16]. Like kinds 4 and 6,
                                        // it skips the checks below.
                                        if(this.posY <= this.attrs[16]) {
                                            this.state = 2;
                                            this.posY = this.attrs[16];
                                        }
                                        break;
                                    }
                                } else if(GameWorld.distance(this.attrs[1] << 8, this.attrs[2] << 8, this.posX, this.posY) > 320) {
                                    this.attrs[17] = 0;
                                    this.state = 2;
                                    break;
                                }
                            }

                            if(this.checkSegmentCollision(this.attrs[8], this.attrs[9], this.attrs[10], this.attrs[11], 1)) {
                                this.state = 2;
                                this.attrs[17] = 0;
                                break;
                            }

                            for(int i = 0; i < GameWorld.actorCount; ++i) {
                                if(GameWorld.actors[i].type == 13 && GameWorld.actors[i].attackBox != null) {
                                    // The type-13 attack box is widened by 1280 to the left, 2048
                                    // to the right and 10240 upward, which is 5, 8 and 40 whole
                                    // units in the same fixed point as posX. The bottom edge is
                                    // unchanged.
                                    int[] area = new int[4];
                                    area[0] = GameWorld.actors[i].attackBox[0] - 1280;
                                    area[2] = GameWorld.actors[i].attackBox[2] + 2048;
                                    area[1] = GameWorld.actors[i].attackBox[1] - 10240;
                                    area[3] = GameWorld.actors[i].attackBox[3];
                                    if(GameWorld.contains(this.posX, this.posY, area)) {
                                        this.attrs[17] = 0;
                                        this.attrs[13] = 2;
                                        this.state = 2;
                                    }
                                }
                            }
                            break;
                        }
                        case 2:
                            // With flag 0x8000 set, a finished projectile is neither removed nor
                            // given an end effect. It just stays in state 2.
                            if((this.flags & 0x8000) == 0) {
                                this.flagForRemoval();
                                Actor spawned = null;
                                switch(this.attrs[0]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 5:
                                case 8:
                                    // attrs[17] picks the end effect. With 0, attrs[13] chooses an
                                    // impact effect: 2 gives effect 10, 3 gives 8 or 9 at random,
                                    // and anything else gives none. With 1 or 2, the effect is
                                    // effect 11 or effect 17.
                                    if(this.attrs[17] == 0) {
                                        if(this.attrs[13] == 2) {
                                            spawned = GameWorld.spawnEffect(this.posX, this.posY, 11, 10);
                                        } else if(this.attrs[13] == 3) {
                                            spawned = GameWorld.spawnEffect(this.posX, this.posY, 11, MathUtil.randomInRange(0, 1) + 8);
                                        }

                                        if(spawned != null) {
                                            // The effect copies bits 0 and 1 of the player's
                                            // flags. Bit 0 is the bit read as facing when the
                                            // player touches the type-9 actors below.
                                            spawned.flags = GameWorld.player.flags & 3;
                                        }
                                        break;
                                    }

                                    if(this.attrs[17] == 1) {
                                        Actor effect = GameWorld.spawnEffect(this.posX, this.posY, 11, 11);
                                        // Bit 0 is set when the origin (whole units, shifted up to
                                        // match posX) lies left of the end point.
                                        if(effect != null && this.attrs[1] << 8 < this.posX) {
                                            effect.flags |= 1;
                                        }
                                        break;
                                    }

                                    if(this.attrs[17] == 2) {
                                        Actor effect = GameWorld.spawnEffect(this.posX, this.posY, 11, 17);
                                        if(effect != null && this.attrs[1] << 8 < this.posX) {
                                            effect.flags |= 1;
                                        }
                                    }
                                    break;
                                case 4:
                                case 6: {
                                    Actor effect = GameWorld.spawnEffect(this.posX, this.posY, 7, 12);
                                    if(effect != null) {
                                        effect.flags = GameWorld.player.flags & 3;
                                        // Shake and vibration fire only when the effect could be
                                        // spawned.
                                        GameWorld.shakeScreen(2, 4, 8);
                                        GameWorld.vibrate(300);
                                    }
                                    break;
                                }
                                case 9:
                                    GameWorld.createExplosion(this.posX, this.posY, -1, false, false, false, 15);
                                    break;
                                case 10:
                                case 11:
                                    GameWorld.spawnEffect(this.posX, this.posY, 11, 16);
                                    break;
                                case 12: {
                                    Actor effect = GameWorld.spawnEffect(this.posX, this.posY, 7, 35);
                                    if(this.attrs[1] < this.posX) {
                                        effect.setFacing(true);
                                        break;
                                    }
                                    effect.setFacing(false);
                                    break;
                                }
                                default:
                                    break;
                                }
                            }
                            break;
                        case 3:
                            if(this.sprite != null && this.sprite.isFinished()) {
                                this.state = 4;
                                // Fade-out starts at alpha 100 and drops 20 per frame: 100, 80,
                                // 60, 40, 20. At 0 the actor moves to state 2 and is removed on
                                // the following update.
                                this.attrs[7] = 100;
                                this.setAction(1, -1);
                            }
                            break;
                        case 4:
                            // State 4 requires a non-null sprite with an overlay, since neither is
                            // null-checked here.
                            this.sprite.overlay.setAnimation(0, 1);
                            if(this.attrs[7] <= 0) {
                                this.state = 2;
                                break;
                            }

                            GameWorld.setAlpha(this.sprite.overlay, 0, this.attrs[7]);
                            this.attrs[7] -= 20;
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 3:
                    this.updateProduction();
                    break;
                case 4:
                    this.updateByType();
                    break;
                case 5:
                    this.updateLogic();
                    break;
                case 6:
                    switch(this.state) {
                    case 0:
                        this.updateBounds(0);
                        if(GameWorld.intersects(GameWorld.player.attackRect, this.attackRect)) {
                            if(this.placeCompanion(15, this.posX, this.posY)) {
                                this.activateCompanion();
                            }

                            // 16416 is the same key mask tested by the other interaction checks in
                            // this method. Taking over from here does not change state in this
                            // method.
                            if(GameWorld.isKeyPressed(16416) && GameWorld.player.state == 1) {
                                this.takeOver();
                                GameWorld.player.interactRequested = false;
                                this.deactivateCompanion();
                            }
                        } else if(this.attrs[1] != 0 && this.placeCompanion(36, this.posX, this.posY)) {
                            this.activateCompanion();
                        }

                        // A targeted interact request takes over and moves straight to state 2
                        // with attrs[3]=1, which enables firing there.
                        if(GameWorld.player.interactRequested && GameWorld.player.attackTarget != null && GameWorld.player.attackTarget == this) {
                            this.takeOver();
                            GameWorld.player.interactRequested = false;
                            this.deactivateCompanion();
                            this.state = 2;
                            this.attrs[3] = 1;
                        }
                        break;
                    case 1: {
                        this.deactivateCompanion();
                        this.updateBounds(2);
                        int frame = this.getFrameIndex();
                        // Firing happens only on animation frames 7 to 13, within 220 of target2,
                        // and while the attack box is not all zero. It fires once per frame across
                        // that window.
                        if(frame >= 7 && frame <= 13 && this.target2 != null && GameWorld.distanceBetween(this, this.target2) < 220
                                && (this.attackBox[1] != 0 || this.attackBox[3] != 0 || this.attackBox[0] != 0 || this.attackBox[2] != 0)) {
                            GameWorld.spawnProjectile(5, MathUtil.atan2Fixed(this.target2.posX - this.posX, this.target2.posY - this.posY), this.attackBox[0], this.attackBox[1], this.depth, this.posX, this.posY, false, 0);
                        }
                        break;
                    }
                    case 2:
                        this.deactivateCompanion();
                        if(this.attrs[3] == 1) {
                            this.updateBounds(2);
                            // In state 2 a shot is spawned only on frames where the attack box is
                            // exactly 256 wide, which is one whole unit in this fixed point.
                            if(this.attackBox[2] - this.attackBox[0] == 256) {
                                Actor spawned = GameWorld.spawnProjectile(2, this.attrs[4], this.attackBox[0], this.attackBox[1], 20, this.posX, this.posY, true, 0);
                                if(spawned != null) {
                                    spawned.attrs[15] = this.attrs[5];
                                    spawned.attrs[16] = this.attrs[6];
                                }
                            }
                        }

                        // The interact key toggles between states 2 and 3.
                        if(GameWorld.isKeyPressed(16416)) {
                            this.deactivateCompanion();
                            this.state = 3;
                        }
                        break;
                    case 3:
                        if(this.placeCompanion(15, this.posX, this.posY)) {
                            this.activateCompanion();
                        }

                        if(GameWorld.isKeyPressed(16416)) {
                            this.deactivateCompanion();
                            this.state = 2;
                        }
                        break;
                    case 6: {
                        this.deactivateCompanion();
                        int frame = this.getFrameIndex();
                        if(frame >= 7 && frame <= 13) {
                            // The effect sprite is created once per firing window and dropped
                            // again when the frame leaves 7 to 13.
                            if(this.effectSprite == null) {
                                this.effectSprite = new Sprite(GameWorld.spriteData[14], this.effectX, this.effectY);
                                this.effectSprite.setAnimation(26, -1);
                            }

                            this.updateBounds(2);
                            if(this.attackBox[1] == 0 && this.attackBox[3] == 0 && this.attackBox[0] == 0 && this.attackBox[2] == 0) {
                                break;
                            }

                            Actor spawned = GameWorld.spawnProjectile(14, MathUtil.atan2Fixed(this.attrs[5] - this.posX, this.attrs[6] - this.posY), this.attackBox[0], this.attackBox[1], this.depth, this.posX, this.posY, false, 0);
                            if(spawned != null) {
                                spawned.attrs[15] = this.attrs[5];
                                spawned.attrs[16] = this.attrs[6];
                            }

                            // Two impact effects are spawned at the aim point, one shifted 20 to
                            // 40 whole units to the left, both drawn at the player's depth. These
                            // spawn results are used without a null check.
                            GameWorld.spawnEffect(this.attrs[5] - (MathUtil.randomInRange(20, 40) << 8), this.attrs[6], 11, MathUtil.randomInRange(0, 3) + 18).depth = GameWorld.player.depth;
                            GameWorld.spawnEffect(this.attrs[5], this.attrs[6], 11, MathUtil.randomInRange(0, 3) + 18).depth = GameWorld.player.depth;
                            // The player takes 50 damage on every frame of the window in which the
                            // aim point lies in their hit box.
                            if(GameWorld.contains(this.attrs[5], this.attrs[6], GameWorld.player.hitBox)) {
                                this.damageTarget(GameWorld.player, 50, 14, 0, 0, 14);
                            }
                            break;
                        }

                        this.effectSprite = null;
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 7:
                    this.updateBehavior();
                    break;
                // Type 8 actors must be CombatAi instances, or this cast throws.
                case 8:
                    ((CombatAi)this).updateCombat();
                    break;
                case 9:
                    switch(this.attrs[7]) {
                    case 0:
                    case 2:
                        if(GameWorld.intersects(GameWorld.player.hitBox, this.bounds)) {
                            // For kinds other than 22 and 23, touching only clears bit 0x10 and
                            // marks attrs[3]=1 as touched.
                            if(this.attrs[0] != 22 && this.attrs[0] != 23) {
                                this.flags &= ~0x10;
                                this.attrs[3] = 1;
                                break;
                            }

                            // Kinds 22 and 23 act only while the player is in state 6, 7 or 14. In
                            // any other state bit 0x10 is set and nothing else happens.
                            if(GameWorld.player.state != 7 && GameWorld.player.state != 6 && GameWorld.player.state != 14) {
                                this.flags |= 0x10;
                                break;
                            }

                            this.flags &= ~0x10;
                            this.attrs[3] = 1;
                            if((GameWorld.player.flags & 1) != 0) {
                                this.setFacing(true);
                            } else {
                                this.setFacing(false);
                            }

                            // attrs[5] is handed to the player's attrs[4]. Values 2, 8, 4 and 6
                            // also show animations 37, 38, 14 and 16 at the player's screen
                            // position, reusing one effect sprite.
                            GameWorld.player.attrs[4] = this.attrs[5];
                            if(this.attrs[5] == 2 || this.attrs[5] == 8 || this.attrs[5] == 4 || this.attrs[5] == 6) {
                                this.effectX = GameWorld.toScreenX(GameWorld.player.posX);
                                this.effectY = GameWorld.toScreenY(GameWorld.player.posY);
                                if(this.effectSprite == null) {
                                    this.effectSprite = new Sprite(GameWorld.spriteData[8], this.effectX, this.effectY);
                                }

                                this.effectSprite.setPosition(this.effectX, this.effectY);
                                if(this.attrs[5] == 2) {
                                    this.effectSprite.setAnimation(37, -1);
                                } else if(this.attrs[5] == 8) {
                                    this.effectSprite.setAnimation(38, -1);
                                } else if(this.attrs[5] == 4) {
                                    this.effectSprite.setAnimation(14, -1);
                                } else if(this.attrs[5] == 6) {
                                    this.effectSprite.setAnimation(16, -1);
                                }
                            }

                            switch(this.attrs[0]) {
                            case 22:
                                GameWorld.player.attrs[3] = 51;
                                // Kind 22 sets the player's attrs[3] to 51. Only in state 14 does
                                // it restart that action and move the player to state 12.
                                if(GameWorld.player.state == 14) {
                                    GameWorld.player.setAction(GameWorld.player.attrs[3], 1);
                                    GameWorld.player.state = 12;
                                }
                                break;
                            case 23:
                                // Kind 23 sets 53 for stance 1 and 52 for stance 3. Other stances
                                // leave the player's attrs[3] unchanged.
                                if(GameWorld.player.stance == 1) {
                                    GameWorld.player.attrs[3] = 53;
                                    break;
                                }

                                if(GameWorld.player.stance == 3) {
                                    GameWorld.player.attrs[3] = 52;
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        }

                        // After the player leaves a touched actor, attrs[4]==1 removes it.
                        // Otherwise it sets bit 0x10 and is kept.
                        if(this.attrs[3] == 1) {
                            if(this.attrs[4] == 1) {
                                this.flagForRemoval();
                                this.effectSprite = null;
                            } else {
                                this.flags |= 0x10;
                                this.effectSprite = null;
                            }
                        }
                        break;
                    case 1:
                        if(GameWorld.contains(GameWorld.player.posX, GameWorld.player.posY, this.bounds)) {
                            // Unless bit 0x20 is set, bit 0x10 mirrors whether the player has an
                            // ally whose own bit 0x10 is clear.
                            if((this.flags & 0x20) == 0) {
                                if(GameWorld.player.ally != null && (GameWorld.player.ally.flags & 0x10) == 0) {
                                    this.flags |= 0x10;
                                } else {
                                    this.flags &= ~0x10;
                                }
                            }

                            this.attrs[3] = 1;
                            break;
                        }

                        if(this.attrs[3] == 1 && this.attrs[4] == 1) {
                            this.flagForRemoval();
                            this.effectSprite = null;
                        }
                        break;
                    case 4:
                        if(GameWorld.containsRect(this.bounds, GameWorld.viewRect)) {
                            this.flagForRemoval();
                        }
                        break;
                    case 5:
                        // This check uses the target resolved on the previous frame, because the
                        // lookup by id attrs[10] runs after it. An id of -1 keeps the current
                        // target.
                        if(this.attackTarget != null && this.attackTarget.type == 6 && GameWorld.player.state != 11) {
                            this.flagForRemoval();
                            this.attackTarget = null;
                            break;
                        }

                        if(this.attrs[10] != -1) {
                            this.attackTarget = GameWorld.findById(this.attrs[10]);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 10:
                    this.updateState();
                    break;
                case 11:
                    this.updateState2();
                    break;
                case 12:
                    this.updateChase2();
                    break;
                case 13:
                    this.updateSelectable();
                    break;
                case 14:
                    // attrs[0] is the animation index and advances in groups of three. Residue 0
                    // waits for a target and then plays the next animation; residue 1 waits for it
                    // to finish and then sets the next one with -1; residue 2 is final. For
                    // example, 3 goes to 4 and then to 5, where it stays.
                    switch(this.attrs[0] % 3) {
                    case 0:
                        if(this.findTargetFor(this, -1, false)) {
                            ++this.attrs[0];
                            this.sprite.setAnimation(this.attrs[0], 1);
                        }
                        break;
                    case 1:
                        if(this.sprite.isFinished()) {
                            ++this.attrs[0];
                            this.sprite.setAnimation(this.attrs[0], -1);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 15:
                    this.updateCollect();
                    break;
                case 16:
                    switch(this.state) {
                    case 0:
                    case 1:
                        if(this.sprite != null && this.sprite.isFinished()) {
                            this.flagForRemoval();
                            // Only actors finishing in state 0 decrement pendingCount. State 1 is
                            // removed without touching it.
                            if(this.state == 0) {
                                --GameWorld.pendingCount;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 17:
                    this.updateTrap();
                    break;
                case 18:
                    this.updateState3();
                    break;
                case 19:
                    this.applyEffect();
                    break;
                case 20:
                    this.updateRespawn();
                    break;
                case 21:
                    this.updateChase();
                    break;
                case 22:
                    this.updatePatrol();
                    break;
                case 23:
                    this.updateHold();
                    break;
                case 24:
                    this.updateRoute();
                    break;
                case 25:
                    this.updateWander();
                    break;
                case 26:
                    this.updateFollow();
                    break;
                case 27:
                    this.updateAI();
                    break;
                case 28:
                    this.updateAi2();
                    break;
                case 29:
                    this.updateTow();
                    break;
                case 30:
                    this.runIntro();
                    break;
                case 31:
                    this.updateAi();
                    break;
                case 32:
                    // attrs[6] drops every frame and attrs[4] is cleared after this check, so each
                    // actor spawns at most one successor. The successor receives attrs[4]-1, which
                    // makes attrs[4] the remaining chain length.
                    if(this.attrs[4] > 0 && this.attrs[6] == 0) {
                        short[] spawnData = new short[10];
                        spawnData[1] = -1;
                        spawnData[5] = 0;
                        spawnData[2] = (short)((this.posX >> 8) + this.attrs[2]);
                        spawnData[3] = (short)((this.posY >> 8) + this.attrs[3]);
                        if(MathUtil.absValue(spawnData[2] - GameWorld.player.posY << 8) > 240) {
                            GameWorld.setMode(26);
                            spawnData[4] = (short)this.attrs[1];
                            spawnData[8] = (short)this.attrs[2];
                            spawnData[9] = (short)this.attrs[3];
                            spawnData[6] = (short)(this.attrs[4] - 1);
                            spawnData[7] = (short)this.attrs[5];
                            this.create(32, spawnData);
                        }

                        this.attrs[4] = 0;
                    }

                    this.updateBounds(0);
                    if(GameWorld.intersects(this.attackRect, GameWorld.player.hitBox)) {
                        // The player takes 20 damage and a rumble on every frame their hit box
                        // overlaps.
                        this.damageTarget(GameWorld.player, 20, 1, 0, 0, 1);
                        Config2.rumble(5);
                    }

                    --this.attrs[6];
                    break;
                case 100: {
                    Actor[] sources = new Actor[3];
                    Actor[] targets = new Actor[3];
                    boolean anyLinked = false;

                    // Slots i=0..2 pair the source id attrs[i+3] with the target id attrs[i+6]. A
                    // negative id marks an unused slot.
                    for(int i = 0; i < 3; ++i) {
                        if(this.attrs[i + 3] >= 0) {
                            sources[i] = GameWorld.findById(this.attrs[i + 3]);
                        }

                        if(this.attrs[i + 6] >= 0) {
                            targets[i] = GameWorld.findById(this.attrs[i + 6]);
                        }

                        if(sources[i] != null || targets[i] != null) {
                            anyLinked = true;
                        }
                    }

                    // A trigger whose ids resolve to no live actor does nothing this frame and is
                    // kept, except mode 6, which needs no links for its countdown.
                    if(!anyLinked && this.attrs[0] != 6) {
                        break;
                    }

                    // Exits from the trigger modes matter. "break typeSwitch" leaves the trigger
                    // in place for the next frame. "break triggerSwitch", and the plain break in
                    // mode 17, fall through to the flagForRemoval below this switch, so those
                    // paths are one-shot.
                    triggerSwitch:
                    switch(this.attrs[0]) {
                    case 0:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && sources[i].isActive() && targets[i] != null) {
                                targets[i].enable();
                            }
                        }
                        break typeSwitch;
                    case 1:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && sources[i].isActive() && targets[i] != null) {
                                targets[i].disable();
                            }
                        }
                        break typeSwitch;
                    case 2:
                        for(int i = 0; i < 3; ++i) {
                            // In modes 2, 3 and 12, a slot with no live source acts
                            // unconditionally. With a source, the slot acts only while that source
                            // is inactive. Modes 0 to 3 never remove themselves and reapply every
                            // frame.
                            if(sources[i] == null) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            } else if(isInactive(sources[i]) && targets[i] != null) {
                                targets[i].enable();
                            }
                        }
                        break typeSwitch;
                    case 3:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] == null) {
                                if(targets[i] != null) {
                                    targets[i].disable();
                                }
                            } else if(isInactive(sources[i]) && targets[i] != null) {
                                targets[i].disable();
                            }
                        }
                        break typeSwitch;
                    case 4:
                        // Mode 4 fires when the player, or a type-26 holder whose bounds overlap,
                        // touches the trigger. It does not fire in player state 19, or when the
                        // player has no holder and is in state 3 or 17 or is holding the key while
                        // grabbing.
                        if(!GameWorld.intersects(this.bounds, GameWorld.player.bounds)
                                && (GameWorld.player.holder == null || GameWorld.player.holder.type != 26 || !GameWorld.intersects(this.bounds, GameWorld.player.holder.bounds))
                                || GameWorld.player.state == 19 || GameWorld.player.holder == null
                                && (GameWorld.player.state == 3 || GameWorld.player.state == 17 || GameWorld.isKeyDown(16416) && GameWorld.player.grabbedId != -1)) {
                            break typeSwitch;
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null) {
                                targets[i].enable();
                            }
                        }

                        this.flagForRemoval();
                        break typeSwitch;
                    case 5:
                        if(GameWorld.intersects(this.bounds, GameWorld.player.hitBox)) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].disable();
                                }
                            }

                            this.flagForRemoval();
                        }
                        break typeSwitch;
                    case 6:
                        // m_elapsedTime is one static counter shared by every mode-6 trigger. Each
                        // of them subtracts the frame time on its own update, so two live mode-6
                        // triggers drain it twice per frame. It uses the unscaled frame time, so
                        // slow motion does not stretch it.
                        if((m_elapsedTime -= MathUtil.frameTimeMs) < 0) {
                            m_elapsedTime = 0;
                        }

                        if(m_elapsedTime <= 0) {
                            this.flagForRemoval();

                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }
                        }
                        break typeSwitch;
                    case 7:
                        if(GameWorld.player.state == 11) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }
                        }
                        break typeSwitch;
                    case 8:
                        // Modes 8 and 9 wait until every live source is inactive. Mode 8 then
                        // enables its targets and removes itself; mode 9 disables them and keeps
                        // running.
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && !isInactive(sources[i])) {
                                break typeSwitch;
                            }
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null) {
                                targets[i].enable();
                            }
                        }

                        this.flagForRemoval();
                        break typeSwitch;
                    case 9:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && !isInactive(sources[i])) {
                                break typeSwitch;
                            }
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null) {
                                targets[i].disable();
                            }
                        }
                        break typeSwitch;
                    case 10:
                        if(GameWorld.player.state == 18) {
                            for(int i = 0; i < 3; ++i) {
                                // Mode 10 enables only type-20 targets.
                                if(targets[i] != null && targets[i].type == 20) {
                                    targets[i].enable();
                                }
                            }
                        }
                        break typeSwitch;
                    case 11:
                    case 14:
                        if(GameWorld.intersects(this.bounds, GameWorld.player.bounds)) {
                            for(int i = 0; i < 3; ++i) {
                                // Modes 11 and 14 enable only type-104 targets whose attrs[2] is
                                // 11. Mode 14 also resets the player's combo count each time.
                                if(targets[i] != null && targets[i].type == 104 && targets[i].attrs[2] == 11) {
                                    targets[i].enable();
                                    if(this.attrs[0] == 14) {
                                        GameWorld.player.comboCount = 0;
                                    }
                                }
                            }
                        }
                        break typeSwitch;
                    case 12:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] == null) {
                                if(targets[i] != null) {
                                    GameWorld.activateObject(targets[i], 0);
                                    // Only the first slot that qualifies is activated, and then
                                    // the trigger removes itself. Later slots are ignored.
                                    break triggerSwitch;
                                }
                            } else if(isInactive(sources[i]) && targets[i] != null) {
                                GameWorld.activateObject(targets[i], 0);
                                break triggerSwitch;
                            }
                        }
                        break typeSwitch;
                    case 13:
                        if(GameWorld.intersects(this.bounds, GameWorld.player.bounds)) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    GameWorld.activateObject(targets[i], 0);
                                    break triggerSwitch;
                                }
                            }
                        }
                        break typeSwitch;
                    case 15:
                        // scriptTimer is reset to 0 whenever a script trigger starts a script, so
                        // mode 15 waits until something else sets it.
                        if(scriptTimer != 0) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }

                            this.flagForRemoval();
                        }
                        break typeSwitch;
                    case 16:
                        if(GameWorld.player.isDone()) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }

                            this.flagForRemoval();
                        }
                        break typeSwitch;
                    case 17:
                        if(GameWorld.player.isDone()) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].disable();
                                }
                            }
                            // This plain break leaves only triggerSwitch, so the trigger is
                            // removed right after disabling its targets. While the player is not
                            // done, it waits.
                            break;
                        }
                        break typeSwitch;
                    case 18:
                        if((GameWorld.player.state != 1 && GameWorld.player.state != 2 || !GameWorld.intersects(this.bounds, GameWorld.player.hitBox))
                                && (GameWorld.player.state != 56 || !GameWorld.intersects(this.bounds, GameWorld.player.bounds))) {
                            this.deactivateCompanion();
                            break typeSwitch;
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null && targets[i].type == 28) {
                                boolean facingTarget = true;
                                // A target with attrs[0]==0 is usable only from at or left of it,
                                // and one with attrs[0]==1 only from at or right of it. The prompt
                                // is hidden otherwise.
                                if(targets[i].attrs[0] == 0) {
                                    if(GameWorld.player.posX > targets[i].posX) {
                                        facingTarget = false;
                                    }
                                } else if(targets[i].attrs[0] == 1 && GameWorld.player.posX < targets[i].posX) {
                                    facingTarget = false;
                                }

                                if(facingTarget) {
                                    if(this.placeCompanion(15, GameWorld.player.posX, GameWorld.player.posY)) {
                                        this.activateCompanion();
                                    }

                                    if(GameWorld.isKeyPressed(16416)) {
                                        GameWorld.player.attachTarget = targets[i];
                                        // The player is turned toward the target before entering
                                        // state 47.
                                        if(targets[i].posX > GameWorld.player.posX) {
                                            GameWorld.player.setFacing(false);
                                        } else {
                                            GameWorld.player.setFacing(true);
                                        }

                                        GameWorld.player.changeState(47);
                                    }
                                } else {
                                    this.deactivateCompanion();
                                }
                            }
                        }
                        break typeSwitch;
                    case 19:
                        if(GameWorld.intersects(this.bounds, GameWorld.player.bounds)) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null && targets[i].type == 28) {
                                    GameWorld.player.attachTarget = targets[i];
                                    GameWorld.player.changeState(47);
                                    this.flagForRemoval();
                                }
                            }
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                    }

                    this.flagForRemoval();
                    break;
                }
                case 101:
                    switch(this.attrs[0]) {
                    case 0:
                        GameWorld.activeScript = null;
                        if(this.attrs[1] > 0) {
                            if(GameWorld.activeScript == null) {
                                GameWorld.activeScript = new ScriptTrack();
                            }

                            if(!GameWorld.activeScript.isRunning()) {
                                // The trigger is removed only once its script id resolves and the
                                // script starts. An unknown id, or an already running script,
                                // leaves it to retry next frame.
                                int scriptIndex = ScriptTrack.indexOfId(this.attrs[1]);
                                if(scriptIndex >= 0) {
                                    GameWorld.activeScript.start(scriptIndex);
                                    GameWorld.activeScript.resume();
                                    scriptTimer = 0;
                                    if(GameWorld.companion != null) {
                                        GameWorld.companion.setVisible(false);
                                    }

                                    this.flagForRemoval();
                                }
                            }
                        }
                        break;
                    default:
                        new StringBuffer("Unknow Type for TaskTrigger ID : ").append(this.id);
                        break;
                    }
                    break;
                case 103:
                    if(GameWorld.player.state != 19) {
                        boolean touching = GameWorld.containsRect(GameWorld.player.attackRect, this.bounds);
                        // The overlap test uses the player's bounds during an attack action and
                        // the attack rectangle otherwise. Only one zone can own the camera at a
                        // time.
                        if((GameWorld.player.isAttackAction() ? GameWorld.containsRect(GameWorld.player.bounds, this.bounds) : touching) && (GameWorld.cameraZone == null || GameWorld.cameraZone == this)) {
                            GameWorld.cameraZone = this;
                            if((this.attrs[1] & 1) != 0) {
                                GameWorld.cameraBounds[0] = this.bounds[0] >> 8;
                            }

                            if((this.attrs[1] & 2) != 0) {
                                GameWorld.cameraBounds[1] = this.bounds[1] >> 8;
                            }

                            if((this.attrs[1] & 4) != 0) {
                                // The right and bottom limits are stored minus 240 and 320. For
                                // example, bounds[2]=0x12C00 is 300 whole units, which gives 60.
                                GameWorld.cameraBounds[2] = (this.bounds[2] >> 8) - 240;
                            }

                            if((this.attrs[1] & 8) != 0) {
                                GameWorld.cameraBounds[3] = (this.bounds[3] >> 8) - 320;
                            }
                            break;
                        }

                        // A zone that loses the player releases ownership and reapplies the camera
                        // bounds, which include whatever this zone wrote.
                        if(GameWorld.cameraZone == this) {
                            GameWorld.cameraZone = null;
                            GameWorld.setCameraBounds(GameWorld.cameraBounds);
                        }
                    }
                    break;
                case 104:
                    this.runBehavior();
                    break;
                case 105:
                    if(GameWorld.intersects(this.bounds, GameWorld.player.bounds) && GameWorld.player.state != 19) {
                        this.flagForRemoval();
                        // The checkpoint is saved once; the trigger removes itself first, so it
                        // cannot fire again.
                        GameWorld.saveCheckpoint();
                        GameWorld.checkpointTimer = 0;
                    }
                    break;
                case 106:
                    // A scroll zone owns the scroll limits while in view and resets them to the
                    // full level first. During an attack action an active companion must also be
                    // past posX.
                    if(GameWorld.intersects(this.bounds, GameWorld.viewRect) && (GameWorld.scrollZone == null || GameWorld.scrollZone == this)) {
                        GameWorld.scrollZone = this;
                        Config2.scrollLimits[0] = 0;
                        Config2.scrollLimits[1] = 0;
                        Config2.scrollLimits[2] = GameWorld.levelInfo[2];
                        Config2.scrollLimits[3] = GameWorld.levelInfo[3];
                        // Modes 0 and 2 set the left limit once the player is at or right of posX.
                        // Modes 1 and 3 set the right limit once the player is at or left of it.
                        // Otherwise nothing is limited this frame.
                        if(this.attrs[0] != 0 && this.attrs[0] != 2
                                || GameWorld.player.posX < this.posX && (!GameWorld.player.isAttackAction() || GameWorld.companion == null || !GameWorld.companion.isActive() || GameWorld.companion.posX < this.posX)) {
                            if(this.attrs[0] != 1 && this.attrs[0] != 3 || GameWorld.player.posX > this.posX
                                    && (!GameWorld.player.isAttackAction() || GameWorld.companion == null || !GameWorld.companion.isActive() || GameWorld.companion.posX > this.posX)) {
                                break;
                            }

                            if(this.attrs[0] != 3) {
                                GameWorld.cameraBounds[2] = (this.posX >> 8) - 240;
                            }

                            Config2.scrollLimits[2] = this.posX >> 8;
                            // The right limit is clamped between levelInfo[7] and levelInfo[2],
                            // and the left limit at 1024 between levelInfo[7] and levelInfo[8].
                            // Modes 2 and 3 leave the camera bounds alone.
                            Config2.scrollLimits[2] = GameWorld.clamp(Config2.scrollLimits[2], GameWorld.levelInfo[7], GameWorld.levelInfo[2]);
                            break;
                        }

                        if(this.attrs[0] != 2) {
                            GameWorld.cameraBounds[0] = this.posX >> 8;
                        }

                        Config2.scrollLimits[0] = this.posX >> 8;
                        Config2.scrollLimits[0] = GameWorld.clamp(Config2.scrollLimits[0], GameWorld.levelInfo[7], GameWorld.levelInfo[8]);
                        break;
                    }

                    if(GameWorld.scrollZone == this) {
                        GameWorld.scrollZone = null;
                        Config2.scrollLimits[0] = 0;
                        Config2.scrollLimits[1] = 0;
                        Config2.scrollLimits[2] = GameWorld.levelInfo[2];
                        Config2.scrollLimits[3] = GameWorld.levelInfo[3];
                        // Only modes 0 and 1 reset the camera bound they set. Modes 2 and 3 never
                        // wrote one.
                        if(this.attrs[0] == 0) {
                            GameWorld.cameraBounds[0] = 0;
                            break;
                        }

                        if(this.attrs[0] == 1) {
                            GameWorld.cameraBounds[2] = 0;
                        }
                    }
                    break;
                case 107:
                    this.updateZone();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
