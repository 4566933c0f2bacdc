/*
 * Actor holds one game object's state: a fixed-point position where 256 units make one screen
 * pixel, a state and prevState pair, a params slot array, an animator, collision rectangles and a
 * draw layer. It also holds pools that all actors share: the command buffer, actorList2,
 * pathBuffer, effectCount and attackTimer. Entry animations, sounds and position nudges run
 * through applyStateChange, setStateEffect and changeState, and each of these stores the old state
 * in prevState. applyDamageFull takes hit points from params[2], picks a hurt or death action, and
 * can spawn a hit-effect actor and a drop actor through Game.spawnActor. The static tables turn
 * kinds into cooldowns and attack values, and turn 0–255 angles into eight directions and back.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
    /**
     * Adds to the score when the current level keeps one.
     *
     * @param sc points to add
     */
    public static void addScore(int sc) {
        // Adds nothing outside a scored level or mode. Inside one, attackTimer and the level score
        // grow by the same sc, so they stay in step.
        if (Game.isScoredLevel() || Game.isScoredMode()) {
            attackTimer += sc;
            Game.addLevelScore(sc);
        }
    }

    /**
     * Bounds actorList2. indexOfActor scans only the first actorCount entries.
     */
    public static final int MAX_ACTORS = 1000;
    static final int COMMAND_BUFFER_SIZE = 500;
    /**
     * queueCommand stores each id at this index and then advances it, so the value is both the
     * number of ids queued and the next free slot.
     */
    static int commandCount = 0;
    // number of drops spawned so far
    static int effectCount;
    static short[] commandBuffer = new short[COMMAND_BUFFER_SIZE];
    public static int attackTimer;
    /**
     * indexOfActor matches entries by their height field against a spawn id.
     */
    public static Position[] actorList2 = new Position[MAX_ACTORS];
    public static int actorCount = 0;
    int posY;
    int prevState;
    int spawnId;
    int state;
    int posX;
    ScriptRunner effect3;
    MapLayer animator;
    /**
     * Slot meanings depend on the method. applyDamageFull treats params[2] as remaining hit points
     * and params[3] as a second pool that calls Game.onArmorBroken at zero. applyStateChange
     * treats params[4] as a value 0–7 that turning rotates by four. alertNeighbors reads params[4]
     * as a bit mask.
     */
    int[] params;
    int kind;
    /**
     * alertNeighbors refreshes its own box with updateRect(0) and each target's attackRect with
     * updateRect(1) before it tests them for overlap.
     */
    int[] collisionBox;
    int[] attackRect;
    /**
     * Hit effects spawned by applyDamageFull go one layer above this actor. Drops always go to
     * layer 100.
     */
    int layer;
    private int animMode;
    // entries of four ints: two values, then the id they belong to
    static int[] pathBuffer;

    /**
     * Checks if actor kind is 3, 17 or 14
     */
    private static boolean isFlyer(int kind) {
        return kind == 3
                || kind == 17
                || kind == 14;
    }

    /**
     * Checks if actor kind is 4 or 18
     */
    static boolean isCrawler(int kind) {
        return kind == 4
                || kind == 18;
    }

    /**
     * Checks if actor kind is 5 or 19
     */
    static boolean isShooter(int kind) {
        return kind == 5
                || kind == 19;
    }

    /**
     * Checks if actor kind is 6 or 20
     */
    static boolean isSwarmer(int kind) {
        return kind == 6
                || kind == 20;
    }

    /**
     * Checks if actor kind is 7 or 21
     */
    static boolean isBomber(int kind) {
        return kind == 7
                || kind == 21;
    }

    /**
     * Plays the entry sequence for newState through applyMove with the current params[4] value,
     * then moves the old state into prevState. States 7, 13, 15, 20 and 26 also refresh the base
     * frame and clear params[1]. States 8, 14, 21 and 27 first set params[18] to 80. Unlisted
     * states change state with no animation.
     */
    private void applyStateChange(int newState) {
        // Read once before the switch, so case 25 still passes the old value to applyMove after it
        // rotates params[4].
        int value = params[4];

        switch (newState) {
            case 1:
                applyMove(0, -1, value);
                break;
            case 2:
                applyMove(5, -1, value);
                break;
            case 3:
                applyMove(15, 1, value);
                break;
            case 4:
                applyMove(0, -1, value);
                break;
            case 5:
                applyMove(45, 1, value);
                break;
            case 6:
                applyMove(10, 1, value);
                break;
            case 7:
            case 15:
                applyMove(50, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 8:
                params[18] = 80;
                applyMove(40, -1, value);
                break;
            case 9:
                applyMove(5, -1, value);
                break;
            case 10:
                // State 10 plays no sequence. It refills params[14] from the player's max health,
                // sets a flag bit, stops movement and switches animMode to 2.
                params[14] = PlayerActor.getMaxHealth();
                addFlags(536870912);
                clearVelocity();
                animMode = 2;
                break;
            case 11:
                applyMove(5, -1, value);
                break;
            case 12:
                applyMove(5, -1, value);
                break;
            case 13:
                applyMove(60, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 14:
                params[18] = 80;
                applyMove(65, -1, value);
                break;
            case 16:
                applyMove(75, -1, value);
                break;
            case 17:
                applyMove(80, -1, value);
                break;
            case 18:
                applyMove(85, 1, value);
                break;
            case 19:
                applyMove(75, -1, value);
                break;
            case 20:
                applyMove(90, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 21:
                params[18] = 80;
                applyMove(95, -1, value);
                break;
            case 22:
                applyMove(80, -1, value);
                break;
            case 23:
                applyMove(80, -1, value);
                break;
            case 24:
                applyMove(80, -1, value);
                break;
            case 25: {
                // turn around: the facing direction is reversed
                int animID = animator.sequenceIndex;
                int target;
                // Example: sequenceIndex 20 and value 6 give animID 12 and target 18. Sequence 20
                // with value 2 also gives target 18.
                if (value >= 5) {
                    animID -= 8;
                    target = animID + value;
                } else {
                    target = animID - value;
                }
                // Rotates by half a turn modulo 8, so 0 becomes 4, 3 becomes 7 and 6 becomes 2.
                params[4] = (value + 4) % 8;

                applyMove(target, -1, value);
                break;
            }
            case 26:
                applyMove(100, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 27:
                params[18] = 80;
                applyMove(105, -1, value);
                break;
            default:
                break;
        }
        prevState = state;
        state = newState;
    }

    /**
     * Records the state change without touching the animation, unlike the other state setters.
     */
    private void setState2(int newState) {
        prevState = state;
        state = newState;
    }

    /**
     * Linear scan of Game.objects. Only kind 20 objects can match, and the first match wins.
     * Returns null when none matches.
     */
    private static Actor findByLinkId(int linkId) {
        for (int i = 0; i < Game.objectCount; i++) {
            Actor e = Game.objects[i];
            if (e != null && e.kind == 20 && e.spawnId == linkId) {
                return e;
            }
        }

        return null;
    }

    /**
     * Same scan as findByLinkId, but it matches params[3] instead of spawnId.
     */
    private static Actor findByAttr3(int attr3) {
        for (int i = 0; i < Game.objectCount; i++) {
            Actor e = Game.objects[i];
            if (e != null && e.kind == 20 && e.params[3] == attr3) {
                return e;
            }
        }

        return null;
    }

    /**
     * moveAnimId is a base sequence. Some cases pick the next sequence id instead, and the choice
     * depends on params[1] and, when not locked, on params[6].
     */
    private void stepMove(int moveAnimId) {
        if (isLocked()) {
            // While locked, only the odd values 1, 3, 5 and 7 change the animation. For example, 5
            // picks moveAnimId + 1 and sets the selected flag, while 1 picks moveAnimId and clears
            // it. Other values leave the current sequence alone.
            switch (params[1]) {
                case 0x01:
                    setSequence(moveAnimId, 1);
                    setSelected(false);
                    break;

                case 0x03:
                    setSequence(moveAnimId + 1, 1);
                    setSelected(false);
                    break;

                case 0x05:
                    setSequence(moveAnimId + 1, 1);
                    setSelected(true);
                    break;

                case 0x07:
                    setSequence(moveAnimId, 1);
                    setSelected(true);
                    break;

                default:
                    break;
            }
        } else {
            // When unlocked, value 4 always takes the +1 sequence, and values 2 and 6 take it only
            // while params[6] is positive.
            if (params[1] == 4
                    || (params[1] == 6 && params[6] > 0)
                    || (params[1] == 2 && params[6] > 0)) {
                setSequence(moveAnimId + 1, 1);
            } else {
                setSequence(moveAnimId, 1);
            }
        }
    }

    /**
     * Plays the sequence or sound for a state and then records the transition. Unlisted values,
     * such as 7, only change state.
     */
    private void setStateEffect(int newStateEffect) {
        switch (newStateEffect) {
            case 1:
                Game.playSound(27);
                stepMove(0);
                if (isLocked() && getOwnerY() == 1) {
                    // Moves the actor down 82 pixels in fixed point, which is 20992 units. This
                    // happens only when it enters state 1 while locked with getOwnerY() equal to
                    // 1.
                    this.posY += 82 << 8;
                }
                break;

            case 2:
                stepMove(2);
                break;

            case 3:
                stepMove(4);
                break;

            case 4:
                // Sets the selected flag only when the actor is to the right of the player's
                // current X.
                if (posX > Game.player.posX) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }

                setSequence(8, 1);
                break;

            case 5:
                setSequence(7, -1);
                break;

            case 6:
                setSequence(7, -1);
                break;

            case 8:
                Game.playSound(27);
                setSequence(6, 1);
                break;

            case 9:
                setSequence(19, -1);
                break;

            case 10:
                setSequence(10, 1);
                break;

            case 11:
                setSequence(11, 1);
                break;

            case 12:
                setSequence(19, -1);
                break;

            case 13:
                setSequence(25, 1);
                break;
            default:
                break;
        }

        prevState = state;
        state = newStateEffect;
    }

    private void moveTowardTarget(int moveAnim) {
        setSequence(stepCoordinate(moveAnim, 0, params[2]), -1);
    }

    /**
     * Does nothing while the actor's own collision box is off screen.
     */
    private void alertNeighbors(int dmg) {
        updateRect(0);
        if (!Game.isBoxOffscreen(collisionBox)) {
            for (int j = 0; j < Game.targetCount; j++) {
                Actor o2 = Game.targets[j];
                boolean trigger = false;

                // Targets of kind 1, 22 or 41, the set isSpecialKind accepts, react only to bit
                // 0x10 of params[4]. Kind 0 reacts only to bit 8. Every other kind is never hit
                // here.
                switch (o2.kind) {
                    case 1:
                    case 22:
                    case 41:
                        trigger = (params[4] & 0x10) != 0;
                        break;

                    case 0:
                        trigger = (params[4] & 8) != 0;
                        break;

                    default:
                        break;
                }

                if (trigger) {
                    o2.updateRect(1);
                    if (Game.boxesOverlap(collisionBox, o2.attackRect)) {
                        // Each overlapping target is hit separately with params[8] and the same
                        // dmg.
                        hitActor(o2, params[8], dmg, 0, 0, -1);
                    }
                }
            }
        }
    }

    /**
     * prevState is updated before the switch, so the switch reads the new state.
     */
    private void changeState(int newState) {
        prevState = state;
        this.state = newState;

        switch (this.state) {
            case 0:
                // State 0 takes its sequence id from params[1], state 1 from params[2] and state 2
                // from params[3].
                setSequence(params[1], -1);
                break;
            case 1:
                setSequence(params[2], 1);
                // Sounds play only for sprite sets 6 and 33 and only for the listed getOwnerY
                // values. Set 6 uses sound 29 for six values. Set 33 uses 30 for value 9 and 29
                // for 13 or 18.
                if (getSpriteSet() == Game.spriteSets[6]) {
                    if (getOwnerY() == 19) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 22) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 25) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 36) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 44) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 47) {
                        Game.playSound(29);
                    }
                } else if (getSpriteSet() == Game.spriteSets[33]) {
                    if (getOwnerY() == 9) {
                        Game.playSound(30);
                    }

                    if (getOwnerY() == 13 || getOwnerY() == 18) {
                        Game.playSound(29);
                    }
                }
                break;
            case 2:
                setSequence(params[3], 1);
                break;
            default:
                break;
        }
    }

    public static boolean isSpecialKind(int kind) {
        switch (kind) {
            case 1:
            case 22:
            case 41:
                return true;
        }
        return false;
    }

    // snaps the Y position to the 20-pixel grid
    private int snapY(int dir) {
        int cy = 0;

        switch (dir) {
            case 0:
                cy = (14 + 20 * (((posY - 10752) >> 8) / 20 + 1));
                cy <<= 8;
                break;
            case 4:
                // Example for direction 4 with posY at 100 pixels: (25600 + 10752) >> 8 is 142,
                // 142 / 20 is 7, and 7 * 20 - 14 gives 126 pixels.
                cy = (-14 + 20 * (((posY + 10752) >> 8) / 20));
                cy <<= 8;
                break;
            default:
                break;
        }

        return cy;
    }

    // snaps the X position to the 20-pixel grid
    private int snapX(int dir) {
        int cx = 0;

        switch (dir) {
            case 2:
                // Example for direction 2 with posX at 100 pixels: (25600 + 14592) >> 8 is 157,
                // 157 / 20 is 7, and 7 * 20 - 19 gives 121 pixels.
                cx = -19 + 20 * ((posX + 14592 >> 8) / 20);
                cx <<= 8;
                break;
            case 6:
                // Example for direction 6 with posX at 100 pixels: (25600 - 14592) >> 8 is 43, 43
                // / 20 + 1 is 3, and 3 * 20 + 19 gives 79 pixels.
                cx = 19 + 20 * ((posX - 14592 >> 8) / 20 + 1);
                cx <<= 8;
                break;
            default:
                break;
        }

        return cx;
    }

    /**
     * Direction 2 and every value outside 0–9 fall through to 0.
     */
    private static int getAnimSpan(int dir) {
        int i = 0;
        switch (dir) {
            case 0:
                i = 0x4;
                break;

            case 1:
                i = 0x18;
                break;

            case 3:
                i = 0x10;
                break;

            case 4:
                i = 0x20;
                break;

            case 5:
                i = 0x33;
                break;

            case 6:
                i = 0x3B;
                break;

            case 7:
                i = 0x3F;
                break;

            case 8:
                i = 0x47;
                break;

            case 9:
                i = 0x43;
                break;

            default:
                break;
        }

        return i;
    }

    // maps an angle (0-255) to one of eight directions, -1 if out of range
    public static int toDirection8(int value) {
        // The ranges share their end points, and the first test that matches wins. So 208 gives 0,
        // 240 gives 1, 16 gives 2 and 48 gives 3.
        int dir = -1;

        if (value >= 176 && value <= 208) {
            dir = 0;
        } else if (value >= 208 && value <= 240) {
            dir = 1;
        } else if (value >= 240 || (value >= 0 && value <= 16)) {
            dir = 2;
        } else if (value >= 16 && value <= 48) {
            dir = 3;
        } else if (value >= 48 && value <= 80) {
            dir = 4;
        } else if (value >= 80 && value <= 112) {
            dir = 5;
        } else if (value >= 112 && value <= 144) {
            dir = 6;
        } else if (value >= 144 && value <= 176) {
            dir = 7;
        }

        return dir;
    }

    /**
     * Returns the centre angle of each toDirection8 range, so the pair round-trips. For example,
     * direction 5 gives 96, and toDirection8(96) gives 5 again. Direction 2 and unknown values
     * give 0, which lies inside direction 2's range.
     */
    public static int directionToAngle(int dir8) {
        int value = 0;

        switch (dir8) {
            case 0:
                value = 192;
                break;

            case 1:
                value = 224;
                break;

            case 3:
                value = 32;
                break;

            case 4:
                value = 64;
                break;

            case 5:
                value = 96;
                break;

            case 6:
                value = 128;
                break;

            case 7:
                value = 160;
                break;

            default:
                break;
        }

        return value;
    }

    private static int getCooldown(int kind) {
        // Kinds 2, 4 and 5 keep this default of 15, while kinds not listed get 0.
        int CD = 15;

        switch (kind) {
            case 0:
                CD = 10;
                break;
            case 1:
                CD = 35;
                break;

            case 2:
            case 4:
            case 5:
                break;

            case 3:
                CD = 20;
                break;

            case 6:
                CD = 50;
                break;

            case 7:
                CD = 50;
                break;

            case 8:
                CD = 2;
                break;
            case 9:
                CD = 2;
                break;

            default:
                CD = 0;
                break;
        }

        return CD;
    }

    /**
     * Kinds 7–10 keep the default 100, and unlisted kinds get 0.
     */
    static int getAttackValue(int kind) {
        int value = 100;

        switch (kind) {
            case 0:
            case 1:
                // Kinds 0 and 1 derive their value from the player's weapon level. Example: a
                // tier-adjusted 40 near the player with speedBonus 25 becomes 40 * 125 / 100 = 50,
                // and a boosted level doubles that to 100. The division truncates.
                value = Game.player.getWeaponLevel();
                value = PlayerActor.applyTierBonus(value);
                if (PlayerActor.isNearPlayer()) {
                    value = value * (PlayerActor.speedBonus + 100) / 100;
                }
                if ((Game.currentLevel == 0
                        && (Game.isFirstLevelBoostA()
                        || Game.isFirstLevelBoostB()
                        || Game.isFirstLevelBoostB()))
                        || (Game.currentLevel == 1
                        && (Game.isSecondLevelBoostA()
                        || Game.isSecondLevelBoostB()))) {
                    value = value << 1;
                }
                break;

            case 7:
            case 8:
            case 9:
            case 10:
                break;

            case 13:
                value = 20;
                break;

            case 14:
                if (Game.player.isPowered()) {
                    value = 8;
                } else {
                    value = 5;
                }
                break;

            case 16:
                value = 30;
                break;

            case 20:
                value = 5;
                break;

            case 21:
                value = 0;
                break;

            case 22:
                value = 30;
                break;

            case 23:
                value = 50;
                break;

            case 25:
                value = 9999;
                break;

            case 29:
                value = 40;
                break;

            default:
                value = 0;
                break;
        }
        return value;
    }

    // calculate the delta of pos vs. camera pos
    static int toScreenX(int velX4) {
        // Example: posX 25600 is 100 pixels, so with a scroll of 60 this returns 40.
        return (velX4 >> 8) - MapLayer.getScrollX();
    }

    // calculate the delta of pos vs. camera pos
    static int toScreenY(int velY4) {
        return (velY4 >> 8) - MapLayer.getScrollY();
    }

    public static int indexOfActor(int spawnId) {
        // A negative id never matches, even if some entry's height is negative.
        if (spawnId < 0) {
            return -1;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actorList2[i] != null && actorList2[i].height == spawnId) {
                return i;
            }
        }
        return -1;
    }

    public static void queueCommand(int id) {
        // commandCount is read for the index first and then incremented.
        commandBuffer[commandCount++] = (short) id;
    }

    // is the animator on the given sequence and done with it?
    private boolean isOnStage(int state) {
        // False while the sequence is still playing, and false for a finished different sequence.
        return animator.sequenceIndex == state && animator.isFinished();
    }

    // sets the animation speed
    private void notifyStage(int frameTime) {
        // A null animator, a zero or negative time, and exactly 100 all leave the speed unchanged.
        if (animator != null) {
            if (frameTime > 0 && frameTime != 100) {
                animator.setSpeed(frameTime);
            }
        }
    }

    // looks up the two values stored for an id in pathBuffer
    private static int[] lookupSpawnPair(int spawnId) {
        // A new two-element array is returned on every call. A missing id, a null buffer and a
        // negative id all give {0, 0}, the same as a stored pair of zeros.
        int[] result = new int[2];

        if (pathBuffer != null && spawnId >= 0) {
            // Steps four ints at a time and compares the third int of each entry. The fourth int
            // is not read here.
            for (int i = 0; i < pathBuffer.length; i += 4) {
                if (spawnId == pathBuffer[i + 2]) {
                    result[0] = pathBuffer[i];
                    result[1] = pathBuffer[i + 1];
                    return result;
                }
            }
        }

        return result;
    }

    private void applyDamage(int speedX, int id, int strength) {
        receiveDamage(speedX, id, strength, true);
    }

    /**
     * Takes damage from params[2] according to strength, then picks a hurt action if hit points
     * remain or a death action if not. It may then spawn a hit effect and a drop, and it always
     * ends by setting a hit variant. Strength -1 is a plain hit, 0 doubles the damage, 1–3 can
     * roll a secondary effect, and 4 or 5 also drain params[3].
     */
    private void applyDamageFull(int speedX, int id, int strength, boolean skipDistance) {
        if (!isTargetable()) {
            return;
        }

        // On level 14, any hit on an actor with a route discards its ScriptRunner.
        if (Game.currentLevel == 14 && hasRoute()) {
            effect3 = null;
        }

        // Id 12 replaces the damage with the player's max mana after starting the idle action. If
        // that value is zero or less, the method returns before any further change.
        if (id == 12) {
            startIdleAction();
            speedX = PlayerActor.getMaxMana();
            if (speedX <= 0) {
                return;
            }
        }

        // Held or done actors turn every non-zero strength into the plain path. Strength 0 keeps
        // its doubling.
        if ((isStatusHeld() || isStatusDone()) && (strength != 0)) {
            strength = -1;
        }

        int type = 0;
        boolean dropLoot = false;
        boolean msgKilledBoss;

        if (strength == -1) {
            if (isStatusHeld()) {
                // The reward is a fifth of the damage with a minimum of 1. For example, speedX 12
                // gives 2 and speedX 3 gives 1.
                int amount = (speedX / 5);
                Game.addReward(amount <= 0 ? 1 : amount);
            }

            params[2] -= speedX;
            msgKilledBoss = false;
        } else {
            if (strength == 4 || strength == 5) {
                params[3] -= speedX;
                params[2] -= speedX;

                // When the second pool reaches zero, type becomes 48 and strength is forced to 4,
                // so the hit effect uses sequence 84.
                if (params[3] <= 0) {
                    type = 48;
                    strength = 4;
                    refreshBaseFrame();
                    Game.onArmorBroken();
                    startAction(28);
                }
            } else if (strength == 0) {
                speedX <<= 1;
                if (isStatusHeld()) {
                    // Uses the already doubled damage. Example: speedX 10 is doubled to 20, 20 * 2
                    // / 5 gives 8, and the reward bonus doubles that to 16.
                    int amount = (speedX << 1) / 5;
                    if (amount <= 0) {
                        amount = 1;
                    }
                    Game.addReward(Game.player.hasRewardBonus() ? amount << 1 : amount);
                } else if (params[2] <= 0) {
                    type = 1;
                    strength = 0;
                    Game.onFinishingBlow();
                }
                params[2] -= speedX;
            } else if (strength == 3 || strength == 1 || strength == 2) {
                params[2] -= speedX;

                // A 25% roll, then split evenly, gives each secondary effect about a 12.5% chance.
                // Strength 3 stays 3 when the first roll fails.
                if (Game.randomInt(0, 100) < 25) {
                    if (Game.randomInt(0, 100) < 50) {
                        type = 2;
                        strength = 1;
                    } else {
                        type = 4;
                        strength = 2;
                    }
                }
            }

            // the effect bit is cleared once it has triggered
            if (type != 0 && isFlagSet(strength, params[16])) {
                params[16] &= ~(type);
                msgKilledBoss = true;
            } else {
                msgKilledBoss = false;
            }

            // A killing hit from id 20 switches to strength 0 half the time, which changes the
            // death action and the effect sequence chosen below.
            if (id == 20 && params[2] <= 0
                    && Game.randomInt(0, 100) < 50) {
                strength = 0;
            }
        }

        // Held actors may use an ability when params[15] is set and a target is found. All other
        // actors reset params[17] to -1.
        if (isStatusHeld()) {
            if (params[15] >= 0) {
                int camera = pickAbilityTarget();
                if (camera != -1) {
                    tryAbility(params[15], camera);
                }
            }
        } else {
            params[17] = -1;
        }

        if (params[2] > 0) {
            params[14] = 32;

            // Ids 17, 1, 22, 23 and 4 cause a hurt reaction on only 5% of hits. Every other id
            // always does.
            boolean DAMAGE = (id == 17
                    || id == 1
                    || id == 22
                    || id == 23
                    || id == 4) ? Game.randomInt(0, 100) < 5 : true;

            boolean canChangeState = (state != 6
                    && state != 49
                    && state != 9
                    && state != 28
                    && state != 10
                    && state != 11
                    && state != 41
                    && state != 42
                    && state != 40
                    && state != 68
                    && !isStatusBusy()
                    && !isStatusDone()
                    && !isStatusHeld()
                    && !hasFlag(536870912));

            if (canChangeState && DAMAGE) {
                if (isHeavyType()) {
                    startAction(28);
                } else if (strength == 0) {
                    startAction(10);
                } else if (id == 19) {
                    startAction(11);
                } else {
                    startAction(9);
                }
                // Sound 16 plays only on frames where MathUtil.frameCounter is a multiple of 16.
                if (hasSlotMatch(3) && (id == 23 || id == 4) && MathUtil.frameCounter % 16 == 0) {
                    Game.playSound(16);
                }
            }

        } else {
            // Runs before the death action is chosen and passes skipDistance through unchanged.
            Game.onActorKilled(this, skipDistance);

            if (isHeavyType()) {
                // For heavy types, id 18, or strength 0 on a 50% roll, takes action 36 and
                // suppresses the hit effect. Otherwise ids 1 and 25 get their own actions and the
                // rest get 31.
                if (id != 18 && (strength != 0 || Game.randomInt(0, 100) >= 50)) {
                    if (id == 1) {
                        startAction(34);
                    } else if (id == 25) {
                        startAction(32);
                    } else {
                        startAction(31);
                    }
                } else {
                    startAction(36);
                    msgKilledBoss = false;
                }

            } else if (!isStatusDone() && !isStatusHeld()) {
                if (id == 1) {
                    if (Game.randomInt(0, 100) < 50) {
                        startAction(13);
                    } else {
                        startAction(14);
                    }
                } else if (id != 2 && id != 3) {
                    if (id == 19) {
                        if (Game.randomInt(0, 100) < 50) {
                            startAction(57);
                        } else {
                            startAction(58);
                        }
                    } else if (id != 4 && (id != 20 || Game.randomInt(0, 100) >= 50)) {
                        if (id == 25) {
                            startAction(66);
                        } else if (state == 5 && Game.randomInt(0, 100) < 50) {
                            startAction(12);
                        } else if (strength == 0 && id != 20 && Game.randomInt(0, 100) < 50) {
                            startAction(16);
                            msgKilledBoss = false;
                        } else {
                            startAction(15);
                        }
                    } else {
                        startAction(62);
                    }
                } else {
                    startAction(55);
                    dropLoot = true;
                }
            } else {
                startAction(53);
                dropLoot = true;
            }

            if (hasSlotMatch(3)) {
                Game.playSound(30);
            }
        }

        // spawn the hit effect matching the hit type
        if (msgKilledBoss && strength != -1) {
            int anim = -1;

            // Strength 0 maps to sequence 81, 1 to 83, 2 to 82, and 4 or 5 to 84.
            switch (strength) {
                case 0:
                    anim = 81;
                    break;
                case 1:
                    anim = 83;
                    break;
                case 2:
                    anim = 82;
                    break;
                case 4:
                case 5:
                    anim = 84;
                    break;
                default:
                    break;
            }

            int dx = posX;
            int dy = posY;

            // The offset comes from the pathBuffer entry whose id equals strength, not this
            // actor's spawnId.
            if (computePath(true) != null) {
                int[] tmr = lookupSpawnPair(strength);
                dx += MathUtil.toFixed(tmr[0]);
                dy += MathUtil.toFixed(tmr[1]);
            }

            Actor dat = Game.spawnActor(dx, dy, 1, anim);
            dat.setSequenceForced(anim, -1);
            dat.layer = layer + 1;
            dat.addFlags(6 << 10);

            // params[4..9] receive three points: the start dx,dy, a middle point and the jittered
            // end jx,jy. The middle X is the average of dx and jx, since the sum is shifted before
            // halving. The middle Y is 12800 units less than the smaller of dy and jy.
            int jx = posX + Game.randomExcluding(-2, 2, 0) * 5120;
            int jy = Game.randomExcluding(-1, 1, 0) * 5120 + posY;
            int cx = dx + jx >> 1;
            int cy = Math.min(dy, jy) - 12800;

            dat.params[2] = 0;
            dat.params[4] = dx;
            dat.params[5] = dy;
            dat.params[6] = cx;
            dat.params[7] = cy;
            dat.params[8] = jx;
            dat.params[9] = jy;
        }

        // drop an item, at most two at a time
        if (dropLoot && Game.randomInt(0, 100) < 100) {
            // Each chosen t maps to one drop sequence: 0 to 342, 1 to 344, 2 to 343, and 4 or 5 to
            // 345. A -1 result spawns nothing.
            int t = Game.randomExcluding(0, 5, 3);
            if (t != -1 && effectCount < 2) {
                // This method only ever increases effectCount, so at most two drops spawn while
                // the count stays below 2.
                effectCount++;
                int anim = -1;

                switch (t) {
                    case 0:
                        anim = 342;
                        break;
                    case 1:
                        anim = 344;
                        break;
                    case 2:
                        anim = 343;
                        break;
                    case 4:
                    case 5:
                        anim = 345;
                        break;
                    default:
                        break;
                }

                Actor drop = Game.spawnActor(posX, posY, 1, anim);
                drop.setSequenceForced(anim, -1);
                drop.layer = 100;
                // The drop starts at the actor's position stored in params[4] and params[5], with
                // speeds drawn from the given random ranges in params[8] and params[9].
                drop.params[3] = 100;
                drop.addFlags(2052);
                drop.params[2] = 0;
                drop.params[4] = posX;
                drop.params[5] = posY;
                drop.params[8] = Game.toSpeedX(Game.randomInt(60, 180));
                drop.params[9] = Game.toSpeedY(Game.randomInt(80, 240));
            }
        }

        // Runs on every path past the early returns, kills included. Id 1 sets variant 3, id 23
        // sets 2 and every other id sets 0.
        if (id == 1) {
            setHitVariant(3);
        } else if (id == 23) {
            setHitVariant(2);
        } else {
            setHitVariant(0);
        }
    }
}
