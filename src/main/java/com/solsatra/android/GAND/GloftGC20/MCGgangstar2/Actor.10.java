package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    public static int enemyCount;
    static Actor activeList;
    static Actor player;
    public static short[] dirOffsets;
    public static int lastMoveX;
    public static boolean paused;
    public static Actor altTarget = null;
    public static Actor lastTarget = null;
    public static int dropCount = 0;
    public static boolean autoAim = false;
    public static boolean cheatEnabled = false;
    public static boolean inTransition = false;
    public static int attackPhase = -1;
    public static int aimDirection = -1;
    private static SoundPlayer[] animatorPool = new SoundPlayer[32];
    public Actor target;
    private Actor target2;
    public SoundPlayer animator;
    Actor nextActor;
    public int animFrame;
    public int posX;
    public int posY;
    public int depth;
    public int animVariant;
    public int actionTimer;
    private int jumpStartX;
    private int jumpStartY;
    private int jumpHalfW;
    private int jumpHalfH;
    private int jumpRadius;
    private int jumpW;
    private int jumpH;
    private int hitsTaken;
    private int jumpSpeed;
    private int animFrame3;
    private int animStep2;
    private int animStart;
    private int lastHealth;
    int speed = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    private boolean alert = false;
    public boolean dead = false;
    public boolean actionQueued = false;
    private int idleTimer = 0;

    private void updateTelepathy() {
        int progress = Config2.roundFixed(hitsTaken);
        Config2.computeShadeTerms(jumpHalfW, jumpHalfH, jumpRadius, jumpW, jumpH, 0, progress);
        posX = Config2.toFixed(jumpStartX + Config2.shadeR);
        posY = Config2.toFixed(jumpStartY + Config2.shadeG - Config2.shadeB);
        // While paused, speed is halved once, on the frame whose step would cross the end value.
        if (paused && hitsTaken < Config2.toFixed(256) && hitsTaken + jumpSpeed * Config2.frameDelta >= Config2.toFixed(256)) {
            jumpSpeed /= 2;
        }
        GameWorld.focusCamera(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
        if (hitsTaken > Config2.toFixed(256)) {
            return;
        }
        hitsTaken += jumpSpeed * Config2.frameDelta;
        // A zero speed would never reach the end, so progress jumps straight to the end and the
        // landing runs this frame.
        if (jumpSpeed == 0) {
            hitsTaken = Config2.toFixed(256);
        }
        // Landing point reached
        if (hitsTaken >= Config2.toFixed(256)) {
            // The landing point is set from jumpW and jumpH directly, not from the interpolated
            // terms.
            hitsTaken = Config2.toFixed(256);
            posX = Config2.toFixed(jumpStartX + jumpW);
            posY = Config2.toFixed(jumpStartY + jumpH);
            depth = lastHealth;
            if (getStateIcon(this) == 3) {
                // Phases 2 and 3 are not resumed after landing; they fall back to 0.
                if (attackPhase == 2 || attackPhase == 3) {
                    attackPhase = 0;
                }
                changeState(attackPhase);
            } else if (getStateIcon(this) == 5) {
                // Progress is held at the end value, not above it, so the check at the top does
                // not return and this landing block runs again every frame until the animator
                // finishes.
                if (animator.isFinished()) {
                    if (attackPhase == 2 || attackPhase == 3) {
                        attackPhase = 0;
                    }
                    changeState(attackPhase);
                }
            } else {
                if (animStart > 0) {
                    flags |= 0x400;
                    setAnimFrame(this, 29, stateBytes[1], 1);
                    // Damage is animStart times 15, e.g. animStart 2 removes 30.
                    stats[0] -= animStart * 15;
                    GameWorld.onPlayerDamaged();
                    depth = lastHealth;
                    // Health is floored at 0. Only an actor with stateBytes[0] equal to 1 ends the
                    // game; others go through handleCollision.
                    if (stats[0] <= 0) {
                        stats[0] = 0;
                        if (stateBytes[0] != 1) {
                            handleCollision();
                        } else {
                            setAnimFrame(this, 29, stateBytes[1], -1);
                            handleAction(7, this);
                            GameWorld.endGame(2);
                        }
                    }
                    // Set below zero in proportion to animStart, e.g. animStart 2 gives -1000.
                    idleTimer = animStart * -500;
                    if (this == GameWorld.player) {
                        if (attackPhase == 2 || attackPhase == 3) {
                            attackPhase = 0;
                        }
                        changeState(attackPhase);
                    }
                } else {
                    setAnimFrame(this, 5, stateBytes[1], 1);
                }
            }
        }
    }

    private void updateFacing2() {
        hitsTaken = 0;
        animStart = 0;
        animFrame3 = 4;
        animStep2 = 1;
        GameWorld.playSound(1, 22, true);
        changeState(3);
    }

    private void spawnDrops() {
        Actor dropped = null;
        // Every linked actor is released, but only the last is kept in dropped. Any match
        // suppresses spawning a new item.
        for (Actor actor = Actor.activeList; actor != null; actor = actor.nextActor) {
            if (actor.stateBytes[6] == 2 && actor.target2 == this) {
                actor.tryMoveTo(this, false);
                actor.changeActorState(actor.stateBytes[7], GameWorld.player);
                dropped = actor;
            }
        }
        if (dropped == null) {
            Actor actor;
            if ((flags & 32) != 0) {
                actor = GameWorld.spawnSpecialItem(posX, posY, true);
                actor.changeActorState((byte) 9, GameWorld.player);
            } else {
                // The random argument is used only when the actor is neither flying nor swimming.
                actor = GameWorld.spawnItem(posX, posY, false, !isFlying() && !isSwimming() ? Config2.rand(0, 2) == 0 : false, -1);
                if (isFlying() || isSwimming()) {
                    actor.stateBytes[14] = 4;
                    actor.animFrame = 38;
                }
                actor.changeActorState((byte) 7, GameWorld.player);
            }
            actor.actionQueued = true;
            // Only newly spawned items are counted, not released ones.
            GameWorld.dropCount++;
            actor.tryMoveTo(this, false);
            actor.speed = 0;
            actor.updateSpriteScale();
            actor.depth = this.depth;
        }
        stateBytes[0] = 2;
        // The enemy count never goes below zero.
        GameWorld.enemyCount--;
        if (GameWorld.enemyCount < 0) {
            GameWorld.enemyCount = 0;
        }
    }

    private void refreshAnimation() {
        setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
        if (this == GameWorld.player) {
            syncAnimatorPosition();
        }
    }

    private void syncAnimatorPosition() {
        // The camera is updated first so that the scroll values used for screen coordinates are
        // this frame's.
        GameWorld.updateCamera();
        animator.setPosition(Config2.roundFixed(posX) - GameEngine.getScrollX(), Config2.roundFixed(posY) - GameEngine.getScrollYOffset());
    }

    private static void checkLevelTargets() {
        // Runs only when lastKey is 0, and advances at most once per call.
        if (GameWorld.lastKey != 0) {
            return;
        }
        for (Actor actor = Actor.activeList; actor != null; actor = actor.nextActor) {
            if ((actor.flags & 32) == 32 && GameWorld.isVisible(actor)) {
                advanceLevel();
                if (GameWorld.soundEnabled) {
                    GameWorld.playSound(1, 19, true);
                }
                break;
            }
        }
    }

    private void fireInDirection() {
        // A weapon value of 0 or less fires nothing.
        if (stateBytes[3] <= 0) {
            return;
        }
        int xPos = 0;
        int yPos = 0;
        // Facing value times 4 picks the case, e.g. facing 1 gives case 4. aimDirection overrides
        // it unless it is -1. An unmatched value leaves the shot point at (-1, -1).
        int i = stateBytes[1] << 2;
        if (aimDirection != -1) {
            i = aimDirection;
        }
        int fraction = Config2.toFixed(16);
        GameWorld.wasPlaying = false;
        switch (i) {
            case 2:
                xPos = GameWorld.menuIndex + Config2.toFixed(240) - 2560;
                yPos = GameWorld.selectedIndex + 2560;
                break;

            case 4:
                xPos = posX;
                yPos = GameWorld.selectedIndex + 2560;
                boolean flag1 = true;
                // Steps upward one toFixed(16) at a time. progressBase counts tiles whose flags
                // are 15. blockedSteps counts only the steps before the first such tile.
                for (int l = 1; posY - fraction * l >= yPos; l++) {
                    // Bits 5 to 7 are cleared from the tile flags before comparing.
                    int i2 = GameWorld.getTileFlags(GameEngine.cellIndex(0, Config2.roundFixed(posX), Config2.roundFixed(posY - fraction * l))) & ~0xe0;
                    if (i2 == 15) {
                        GameWorld.progressBase++;
                        flag1 = false;
                    }
                    if (flag1) {
                        GameWorld.blockedSteps++;
                    }
                }

                if (GameWorld.progressBase > 2) {
                    GameWorld.progressBase = 2;
                }
                // The shot point rises by both counts. When both are nonzero and terrain type is 5
                // to 7, effectType becomes 0 to 2; otherwise the progressBase steps are taken
                // back.
                yPos = posY - (GameWorld.progressBase + GameWorld.blockedSteps) * fraction;
                int j1 = GameWorld.getTerrainType(Config2.roundFixed(xPos), Config2.roundFixed(yPos));
                if (GameWorld.blockedSteps != 0 && GameWorld.progressBase != 0) {
                    GameWorld.wasPlaying = true;
                    if (j1 >= 5 && j1 <= 7) {
                        j1 -= 5;
                        GameWorld.effectType = j1;
                    } else {
                        GameWorld.effectType = 0;
                        GameWorld.wasPlaying = false;
                        yPos += GameWorld.progressBase * fraction;
                    }
                }
                // progressBase and blockedSteps are shared counters that the scans add to, so
                // every scanning case must leave them at 0.
                GameWorld.progressBase = 0;
                GameWorld.blockedSteps = 0;
                break;

            case 6:
                xPos = GameWorld.menuIndex + 2560;
                yPos = GameWorld.selectedIndex + 2560;
                break;

            case 10:
                xPos = GameWorld.menuIndex + 2560;
                yPos = GameWorld.selectedIndex + Config2.toFixed(320) - 2560;
                break;

            case 14:
                xPos = GameWorld.menuIndex + Config2.toFixed(240) - 2560;
                yPos = GameWorld.selectedIndex + Config2.toFixed(320) - 2560;
                break;

            case 0:
            {
                int limit = GameWorld.menuIndex + Config2.toFixed(240) - 2560;
                yPos = posY;
                int l1 = depth;
                int k2 = 1;
                // Scans right until a tile's flags exceed depth by more than 2. wasPlaying stays
                // true only when at least one step was taken and the scan then stopped on such a
                // tile.
                while (posX + fraction * k2 <= limit) {
                    int k3 = GameWorld.getTileFlags(GameEngine.cellIndex(0, Config2.roundFixed(posX + fraction * k2), Config2.roundFixed(posY))) & ~0xe0;
                    if (k3 - l1 > 2) {
                        GameWorld.blockedSteps = 1;
                        break;
                    }
                    k2++;
                    GameWorld.progressBase++;
                }

                if (GameWorld.progressBase != 0) {
                    GameWorld.wasPlaying = true;
                    GameWorld.effectType = 8;
                }
                if (GameWorld.blockedSteps == 0) {
                    GameWorld.wasPlaying = false;
                }
                xPos = posX + GameWorld.progressBase * fraction;
                // Refine the hit point in tenths of a tile
                for (int i4 = 1; i4 < 10 && GameWorld.wasPlaying;) {
                    int j4 = posX + GameWorld.progressBase * fraction;
                    j4 += i4 * fraction / 10;
                    xPos = j4;
                    int l2 = GameWorld.getTileFlags(GameEngine.cellIndex(0, Config2.roundFixed(j4), Config2.roundFixed(posY))) & ~0xe0;
                    if (l2 - l1 >= 2) {
                        break;
                    }
                    i4++;
                }

                GameWorld.blockedSteps = 0;
                GameWorld.progressBase = 0;
                break;
            }

            case 8:
            {
                xPos = GameWorld.menuIndex + 2560;
                yPos = posY;
                int i2 = depth;
                int j3 = 1;
                // Mirror of the rightward scan, going left, with effectType 7.
                while (posX - fraction * j3 >= xPos) {
                    int l3 = GameWorld.getTileFlags(GameEngine.cellIndex(0, Config2.roundFixed(posX - fraction * j3), Config2.roundFixed(posY))) & ~0xe0;
                    if (l3 - i2 > 2) {
                        GameWorld.blockedSteps = 1;
                        break;
                    }
                    j3++;
                    GameWorld.progressBase++;
                }

                if (GameWorld.progressBase != 0) {
                    GameWorld.wasPlaying = true;
                    GameWorld.effectType = 7;
                }
                if (GameWorld.blockedSteps == 0) {
                    GameWorld.wasPlaying = false;
                }
                int l4 = 1;
                while (l4 < 10 && GameWorld.wasPlaying) {
                    int j2 = posX - GameWorld.progressBase * fraction;
                    j2 -= l4 * fraction / 10;
                    xPos = j2;
                    int i5 = GameWorld.getTileFlags(GameEngine.cellIndex(0, Config2.roundFixed(j2), Config2.roundFixed(posY))) & ~0xe0;
                    if (i5 - i2 >= 2) {
                        break;
                    }
                    l4++;
                }

                GameWorld.blockedSteps = 0;
                GameWorld.progressBase = 0;
                break;
            }

            case 12:
            {
                xPos = posX;
                yPos = GameWorld.selectedIndex + Config2.toFixed(320) - 2560;
                int i3 = 1;
                // Scans down, stopping at a tile with flags above 4 or at the limit. It never sets
                // wasPlaying.
                do {
                    if (posY + fraction * i3 > yPos) {
                        break;
                    }
                    int k4 = GameWorld.getTileFlags(GameEngine.cellIndex(0, Config2.roundFixed(posX), Config2.roundFixed(posY + fraction * i3))) & ~0xe0;
                    if (k4 > 4) {
                        break;
                    }
                    GameWorld.progressBase++;
                    i3++;
                } while (true);
                yPos = posY + GameWorld.progressBase * fraction;
                GameWorld.progressBase = 0;
                break;
            }

            default: {
                yPos = -1;
                xPos = -1;
                break;
            }
        }

        // Weapons 8 and 9 always spawn effect 8 and play the sound, but only explode when stat 1
        // is positive.
        if (stateBytes[3] == 8 || stateBytes[3] == 9) {
            int j2 = GameWorld.getWeaponStat(stateBytes[3], 3);
            int j3 = GameWorld.getWeaponStat(stateBytes[3], 1);
            if (j3 > 0) {
                GameWorld.spawnExplosion(xPos, yPos, j2, j3, this);
            }
            GameWorld.spawnEffect(xPos, yPos, 8);
            GameWorld.playSound(1, 14, true);
        } else if (GameWorld.wasPlaying) {
            GameWorld.spawnEffect(xPos, yPos, 320);
        } else {
            GameWorld.spawnEffect(xPos, yPos, 1);
        }
        GameWorld.onWeaponFired(stateBytes[3]);
    }

    private void updateAttack() {
        boolean flag = false;
        if (GameWorld.pendingReturn && stateBytes[0] != 2) {
            // Clears flag bits 3 and 4 (0x18).
            flags &= 0xffffffe7;
            return;
        }
        // Until idleTimer passes the weapon's stat 4, no new shot is fired. If the last shot hit,
        // a target still in state 4 is zeroed.
        if (idleTimer <= GameWorld.getWeaponStat(stateBytes[3], 4)) {
            if (target != null && target.stats[0] > 0 && target.stateBytes[0] == 4) {
                flags &= 0xffffffe7;
                if (cheatEnabled) {
                    if (!target.dead && target.stateBytes[0] == 4 && stateBytes[0] == 1) {
                        animStep2 = -1;
                        setAnimFrame(target, 0, target.stateBytes[1], -1);
                    }
                    if (target.stateBytes[0] == 4) {
                        target.setEnergy(0);
                    }
                }
                if (stateBytes[3] == 3 || stateBytes[3] == 5) {
                    if (altTarget != null && altTarget != target && inTransition) {
                        if (!altTarget.dead && altTarget.stateBytes[0] == 4 && stateBytes[0] == 1) {
                            animStep2 = -1;
                            setAnimFrame(altTarget, 0, altTarget.stateBytes[1], -1);
                        }
                        if (altTarget.stateBytes[0] == 4) {
                            altTarget.setEnergy(0);
                        }
                    }
                }
            }
        } else {
            if (stateBytes[0] == 1) {
                setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
            }
            cheatEnabled = false;
            inTransition = false;
            idleTimer = 0;
            int k = GameWorld.ammo[getHealthFrac(stateBytes[3])];
            // No ammo is spent for weapon 0, for an actor in state 2, for the mission weapon in
            // missions 41, 1 and 59, or in missions 27 and 58.
            if (stateBytes[3] != 0 && stateBytes[0] != 2 && (GameWorld.missionIndex < 0 || GameWorld.missionWeapon == 0 || GameWorld.missionId != 41 && GameWorld.missionId != 1 && GameWorld.missionId != 59 || stateBytes[3] != GameWorld.missionWeapon - 1) && (GameWorld.missionIndex < 0 || GameWorld.missionId != 27 && GameWorld.missionId != 58)) {
                if (k <= 0) {
                    return;
                }
                int l = 1;
                // Weapons 3 and 5 use 2 rounds per shot.
                if (stateBytes[3] == 3 || stateBytes[3] == 5) {
                    l = 2;
                }
                k -= l;
                // Running dry switches to weapon 0. Weapons 8 and 9 stay selected at zero ammo.
                if (k <= 0 && stateBytes[3] != 8 && stateBytes[3] != 9) {
                    if (GameWorld.missionIndex != -1 && (GameWorld.missionId == 27 || GameWorld.missionId == 58 || GameWorld.missionId == 37)) {
                        GameWorld.runStep();
                    }
                    GameWorld.ammo[getHealthFrac(stateBytes[3])] = 0;
                    changeState(0);
                    stateBytes[3] = 0;
                }
                // A weapon costing 2 with 1 round left gives -1 and returns without firing; the
                // ammo entry was already zeroed above unless the weapon is 8 or 9.
                if (k < 0) {
                    return;
                }
                GameWorld.ammo[getHealthFrac(stateBytes[3])] = k;
                // Sets pendingReturn when the low 16 bits of the ammo count are zero but higher
                // bits are not, e.g. 0x10000.
                if ((0xffff & k) == 0 && (k & ~0xffff) != 0) {
                    GameWorld.pendingReturn = true;
                }
            }
            if ((flags & 0x18) != 24) {
                flags |= 0x18;
            }
            if (this == GameWorld.player && target != null && (target.flags & 0x800) != 2048) {
                checkLevelTargets();
            }
            if (target == null) {
                if (GameWorld.touchAiming) {
                    if (GameWorld.touchedActor != null && GameWorld.touchedActor.stateBytes[0] == 4) {
                        GameWorld.spawnEffect(Config2.toFixed(GameEngine.getScrollX() + GameWorld.touchX + GameWorld.touchWidth / 2), Config2.toFixed(GameEngine.getScrollYOffset() + GameWorld.touchY + GameWorld.entryCount / 2), 2);
                    } else {
                        GameWorld.spawnEffect(Config2.toFixed(GameEngine.getScrollX() + GameWorld.touchX + GameWorld.touchWidth / 2), Config2.toFixed(GameEngine.getScrollYOffset() + GameWorld.touchY + GameWorld.entryCount / 2), 1);
                    }
                    if (GameWorld.touchedActor != null) {
                        GameWorld.touchedActor.setEnergy(0);
                        GameWorld.touchedActor.handleAction(7, null);
                    }
                    GameWorld.onWeaponFired(stateBytes[3]);
                } else {
                    fireInDirection();
                }
                return;
            }
            GameWorld.onWeaponFired(stateBytes[3]);
            // A hit needs the target on screen (checked 32 pixels above its position) or within
            // toFixed(32). A reachable target must not be below this actor, and a reachable
            // shooter must not be below its target. animVariant 0 with actionTimer 0 always hits.
            cheatEnabled = (isInView(Config2.roundFixed(target.posX), Config2.roundFixed(target.posY) - 32) || distanceToActor(target) < Config2.toFixed(32)) && (!isReachable(target) || target.depth >= depth) && (!isReachable(this) || target.depth <= depth) || animVariant != -1 && actionTimer == 0 && animVariant == 0;
            if (stateBytes[3] >= 8) {
                cheatEnabled = true;
            }
            if (cheatEnabled) {
                strikeTarget(target);
            } else {
                fireInDirection();
            }
            // Weapons 3 and 5 fire a second shot at altTarget using the same hit test, and report
            // the shot to onWeaponFired a second time.
            if (stateBytes[3] == 3 || stateBytes[3] == 5) {
                if (altTarget != null) {
                    if ((isInView(Config2.roundFixed(altTarget.posX), Config2.roundFixed(altTarget.posY) - 32) || distanceToActor(altTarget) < Config2.toFixed(32)) && (!isReachable(altTarget) || altTarget.depth >= depth) && (!isReachable(this) || altTarget.depth <= depth) || animVariant != -1 && actionTimer == 0 && animVariant == 0) {
                        flag = true;
                    }
                    inTransition = flag;
                    if (flag) {
                        strikeTarget(altTarget);
                    } else {
                        fireInDirection();
                    }
                } else if (!cheatEnabled) {
                    fireInDirection();
                } else {
                    strikeTarget(target);
                }
                GameWorld.onWeaponFired(stateBytes[3]);
            }
        }
    }

    static void clearAnimatorPool() {
        // Also resets lastMoveX.
        for (int i = 0; i < 32; i++) {
            animatorPool[i] = null;
        }

        lastMoveX = 0;
    }

    private void updateAiming() {
        if (alert) {
            if (idleTimer >= 900) {
                target = null;
                changeState(0);
                GameWorld.releaseTarget(this);
                alert = false;
                // The weapon resets to 0 when its ammo is gone, except for the mission weapon in
                // missions 41, 1 and 59.
                if ((GameWorld.missionIndex < 0 || GameWorld.missionWeapon == 0 || GameWorld.missionId != 41 && GameWorld.missionId != 1 && GameWorld.missionId != 59 || stateBytes[3] != GameWorld.missionWeapon - 1) && GameWorld.ammo[getHealthFrac(stateBytes[3])] <= 0) {
                    stateBytes[3] = 0;
                }
            }
            return;
        }
        int i = getDirectionIndex();
        if (i >= 0) {
            int j = i << 1;
            // dirOffsets holds (x, y) pairs, so direction i reads entries 2i and 2i+1.
            int k = Config2.roundFixed(dirOffsets[j] * GameWorld.aimSpeed * Config2.frameDelta / GameWorld.aimSpeedScale);
            int l = Config2.roundFixed(dirOffsets[j + 1] * GameWorld.aimSpeed * Config2.frameDelta / GameWorld.aimSpeedScale);
            lastTarget.posX += k;
            lastTarget.posY += l;
            // Keep the cursor within the weapon's range of the player
            if (Config2.absValue(Config2.roundFixed(lastTarget.posX - GameWorld.player.posX)) > GameWorld.getWeaponStat(GameWorld.player.stateBytes[3], 0)) {
                lastTarget.posX -= k;
            }
            if (Config2.absValue(Config2.roundFixed(lastTarget.posY - GameWorld.player.posY)) > GameWorld.getWeaponStat(GameWorld.player.stateBytes[3], 0)) {
                lastTarget.posY -= l;
            }
            // Keeps the cursor 16 pixels inside the layer bounds.
            if (lastTarget.posX < Config2.toFixed(16)) {
                lastTarget.posX = Config2.toFixed(16);
            }
            if (lastTarget.posX > Config2.toFixed(GameEngine.getLayerWidth() - 16)) {
                lastTarget.posX = Config2.toFixed(GameEngine.getLayerWidth() - 16);
            }
            if (lastTarget.posY < Config2.toFixed(16)) {
                lastTarget.posY = Config2.toFixed(16);
            }
            if (lastTarget.posY > Config2.toFixed(GameEngine.getLayerHeight() - 16)) {
                lastTarget.posY = Config2.toFixed(GameEngine.getLayerHeight() - 16);
            }
            GameWorld.focusCamera(Config2.roundFixed(lastTarget.posX), Config2.roundFixed(lastTarget.posY), 0, 0);
            if (!dead) {
                moveToPoint(lastTarget.posX, lastTarget.posY);
                chooseTarget();
                setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
            }
        }
        GameWorld.player.flags &= 0xffffffe7;
        GameWorld.player.flags |= 8;
        // The aim is confirmed only on isDone(11) or isDone(5); isDone(6) cancels it.
        if (!Config2.isDone(11) && !Config2.isDone(5)) {
            if (Config2.isDone(6)) {
                flags = flags & 0xffffffe7;
                target = null;
                changeState(0);
                GameWorld.releaseTarget(this);
            }
            return;
        }
        handleAction(4, lastTarget);
        target = lastTarget;
        // Weapons 9 and 0 cannot lock a target, so aiming is cancelled.
        if (stateBytes[3] == 9 || stateBytes[3] == 0) {
            target = null;
            changeState(0);
            GameWorld.releaseTarget(this);
            return;
        }
        idleTimer = 0;
        alert = true;
        if (!dead) {
            moveToPoint(lastTarget.posX, lastTarget.posY);
            chooseTarget();
            animStep2 = 1;
            animFrame3++;
            setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
        }
    }

    private static void initAimCursor() {
        lastTarget.posX = GameWorld.player.posX;
        lastTarget.posY = GameWorld.player.posY;
        // The cursor starts 92 offset units from the player in its facing direction, indexed by
        // facing times 8.
        lastTarget.posX += dirOffsets[GameWorld.player.stateBytes[1] << 3] * 92;
        lastTarget.posY += dirOffsets[(GameWorld.player.stateBytes[1] << 3) + 1] * 92;
        GameWorld.player.target = lastTarget;
        GameWorld.player.setOwner(lastTarget);
    }

}
