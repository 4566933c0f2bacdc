package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

/**
 * A game actor with position, velocity, a state and a per-kind scratchpad.
 * World coordinates are fixed-point values with 8 fractional bits, hence the
 * frequent {@code >> 8} shifts.
 */
class Actor {

    static int phase = 0;

    int kind;
    int posX;
    int posY;
    int[] bounds;
    int[] attackRect;
    int[] hitBox;
    Sprite sprite;
    Sprite effectSprite;
    int depth;
    int flags;
    int state;

    int pendingAction = -1;

    private int animIndex;

    int posX2;
    int posY2;
    int velX;
    int velY;

    Actor linkedActor;

    Actor holder;

    PointNode target;

    /** Per-kind scratchpad. */
    int[] attrs;

    private static int[] chargeFrames = {
            25,  27,  27,  30,  32,  32,  34
    };

private void checkInteraction() {
        if (GameWorld.player.isDisabled()) {
            return;
        }
        switch (attrs[0]) {
            case 0:
            case 3:
                if (GameWorld.player.state == 2 || GameWorld.player.state == 1) {
                    if (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, bounds)) {
                        // attrs[3] values 1 and 3 react only while the player faces left, and 0
                        // and 2 only while it faces right. Any other value never triggers.
                        boolean pickup = (attrs[3] == 1 || attrs[3] == 3) && GameWorld.player.isFacingLeft();
                        if (pickup || ((attrs[3] == 0 || attrs[3] == 2) && !GameWorld.player.isFacingLeft())) {
                            GameWorld.playSound(16);
                            if (attrs[0] == 0) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.state = 23;
                                GameWorld.player.setAction(83, 1);
                                if (attrs[3] == 1) {
                                    GameWorld.player.ledgeMode = 2;
                                } else if (attrs[3] == 0) {
                                    GameWorld.player.ledgeMode = 4;
                                } else if (attrs[3] == 2 || attrs[3] == 3) {
                                    GameWorld.player.ledgeMode = 1;
                                    // Centres the player on the bounds. For example, bounds[0]
                                    // 1000 and bounds[2] 3000 give 2000.
                                    GameWorld.player.posX2 = (bounds[0] + bounds[2]) >> 1;
                                }
                            } else if (attrs[0] == 3) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                if (GameWorld.player.isFacingLeft()) {
                                    // The player is snapped to the edge on the side it faces.
                                    GameWorld.player.posX2 = bounds[0];
                                } else {
                                    GameWorld.player.posX2 = bounds[2];
                                }
                                GameWorld.player.state = 30;
                                GameWorld.player.setAction(92, 1);
                            }
                        }
                    }
                }
                break;

            case 1:
                if (GameWorld.player.state == 24 || GameWorld.player.isAirborne()) {
                    if (GameWorld.rectsIntersect(bounds, GameWorld.player.attackRect)) {
                        if (GameWorld.player.isAirborne()) {
                            // Contact in the air switches the control mode before the player is
                            // caught.
                            GameWorld.setControlMode(1);
                        }
                        GameWorld.playSound(16);
                        GameWorld.player.velX = 0;
                        GameWorld.player.velY = 0;
                        GameWorld.player.state = 26;
                        int w = bounds[2] - bounds[0];
                        int h = bounds[3] - bounds[1];
                        // Only the magnitude is used below, so either order gives the same hAbs.
                        if (attrs[3] == 1) {
                            h = bounds[1] - bounds[3];
                        }
                        // Fixed-point interpolation of the height along the item's slope.
                        int wAbs = GameCanvas.absValue(w >> 8);
                        int hAbs = GameCanvas.absValue(h >> 8);
                        if (attrs[3] == 1) {
                            GameWorld.player.setAction(94, 1);
                            // hAbs is in whole units and the x offset is fixed point, so the
                            // result is fixed point. Multiplying before dividing keeps the
                            // fraction. For example, w 0x4000, h 0x2000 and an offset of 0x1000
                            // give 32 * 4096 / 64 = 2048, eight units below bounds[1].
                            GameWorld.player.posY2 = bounds[1] + hAbs * (GameWorld.player.attackRect[0] - bounds[0]) / wAbs;
                            GameWorld.player.posX2 = GameWorld.player.attackRect[0];
                            // The depth change applies only to the attrs[3] == 1 direction.
                            GameWorld.player.depth = -6;
                        } else {
                            GameWorld.player.setAction(91, 1);
                            GameWorld.player.posY2 = bounds[1] + hAbs * (GameWorld.player.attackRect[2] - bounds[0]) / wAbs;
                            GameWorld.player.posX2 = GameWorld.player.attackRect[2];
                        }
                    }
                }
                break;

            case 4:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0) {
                        if (GameWorld.rectsIntersect(GameWorld.player.holder.bounds, bounds)) {
                            if (GameWorld.player.state == 67) {
                                GameWorld.player.changeState(69);
                            } else {
                                GameWorld.player.changeState(42);
                            }
                            // A zero attrs[4] keeps the player's current speed.
                            if (attrs[4] != 0) {
                                GameWorld.player.velX = attrs[4];
                            }
                            // Removal after the first hit makes this a one-shot trigger.
                            flagForRemoval();
                        }
                    }
                }
                break;

            case 5:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0 && GameWorld.player.state != 44 &&
                            GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                        GameWorld.player.changeState(43);
                    }
                }
                break;

            case 6:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0 && GameWorld.player.state == 43 &&
                            GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                        GameWorld.player.changeState(44);
                        if (attrs[4] != 0) {
                            GameWorld.player.velX = attrs[4];
                        }
                    }
                }
                break;

            case 7:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0) {
                        if (GameWorld.player.state == 41) {
                            // The link is claimed only while no other actor holds it, so at most
                            // one of these actors drives the prompt at a time.
                            if (GameWorld.player.linkedActor == null && GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                                GameWorld.player.linkedActor = this;
                            } else if (GameWorld.player.linkedActor == this && !GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                                GameWorld.player.changeState(45);
                                deactivateCompanion();
                                GameWorld.vibrate(5);
                                GameWorld.player.applyImpact(null, 50, 0);
                                return;
                            }
                            if (GameWorld.player.linkedActor == this) {
                                // 0x5000 is 80 whole units above the player.
                                if (placeCompanion(102, GameWorld.player.posX2, GameWorld.player.posY2 - 0x5000)) {
                                    activateCompanion();
                                }
                                if (GameWorld.keyPressed(2304)) {
                                    GameWorld.player.changeState(45);
                                    deactivateCompanion();
                                    GameWorld.vibrate(5);
                                }
                            } else {
                                deactivateCompanion();
                            }
                        }
                        // This runs for any player state, so a link is dropped as soon as the
                        // hitBox stops overlapping.
                        if (GameWorld.player.linkedActor == this && !GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                            GameWorld.player.linkedActor = null;
                            GameWorld.clearPrompt();
                        }
                    }
                }
                break;

            case 8:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0 && GameWorld.player.state == 45 &&
                            GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                        GameWorld.player.setAction(141, 1);
                        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
                            GameWorld.player.holder.setAction(18, 1);
                        }
                        GameWorld.player.state = 41;
                        // Integer division truncates toward zero, so -5 becomes -2.
                        GameWorld.player.velX = (GameWorld.player.velX / 2);
                    }
                }
                break;

            case 9:
                if (GameWorld.player.state == 2 && GameWorld.player.holder == null) {
                    if (GameWorld.keyHeld(1028)) {
                        // The player's y has to exceed bounds[3] before the grab is possible.
                        if (GameWorld.player.posY2 > bounds[3]) {
                            if (GameWorld.rectsIntersect(bounds, GameWorld.player.bounds)) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.holder = this;
                                GameWorld.player.posX2 = (bounds[0] + bounds[2]) >> 1;
                                GameWorld.player.changeState(56);
                                GameWorld.player.depth = 21;
                            }
                        }
                    }
                }
                break;

            case 10:
                // -1 in either attrs[5] or attrs[6] disables this interaction.
                if (attrs[5] == -1 || attrs[6] == -1) {
                    return;
                }
                if (!GameWorld.rectsIntersect(bounds, GameWorld.player.hitBox)) {
                    return;
                }
                // attrs[5] is a bit number. Bits 2, 4, 6 and 8 are widened to combined masks, and
                // any other bit is used alone. For example, 2 gives 4, then 1028.
                int button = 1 << attrs[5];
                switch (button) {
                    case 4:
                        button = 1028;
                        break;

                    case 16:
                        button = 4112;
                        break;

                    case 64:
                        button = 8256;
                        break;

                    case 256:
                        button = 2304;
                        break;
                }
                // Holding the key triggers as well as a fresh press.
                if (GameWorld.keyPressed(button) || GameWorld.keyHeld(button)) {
                    GameWorld.playSound(18);
                    GameWorld.player.target = findActorById(attrs[6]);
                    GameWorld.player.setAction(112, 1);
                    GameWorld.player.state = 61;
                }
                break;
        }
    }

    private void updateRiseAndSweep() {
        // In states 3 to 5, the key mask 16416 forces the sinking state, even during removal.
        if (state > 2) {
            if (GameWorld.keyPressed(16416)) {
                state = 2;
            }
        }

        switch (state) {
            case 0:
                // Start rising once the current animation has finished
                if (sprite.isAnimationDone()) {
                    state = 1;
                    setAction(0, -1);
                }
                break;

            case 1:
                // Rise to full height (120)
                attrs[1] += 40;

                if (attrs[1] >= 120) {
                    attrs[1] = 120;
                    state = 3;
                    attrs[2] = 120;
                    attrs[3] = 10;
                    attrs[4] = 0;
                    attrs[5] = 0;
                    attrs[6] = 0;
                    attrs[7] = 0;
                    attrs[8] = 0;
                    attrs[9] = 0;
                    attrs[10] = 0;
                }
                break;

            case 2:
                // Sink back down to 0
                attrs[1] -= 40;
                if (attrs[1] <= 0) {
                    attrs[1] = 0;
                    setAction(6, 1);
                    state = 5;
                    attrs[0] = 1;
                }
                break;

            // attrs[3] is set to 106 just before the test, so the test always passes. State 3
            // lasts exactly one update and plays the sound once.
            case 3:
                GameWorld.playSound(15);
                attrs[3] = 106;
                if (attrs[3] >= 106) {
                    state = 4;
                }
                break;

            case 4:
                // Sweep back and forth
                if (attrs[8] == 0) {
                    attrs[7]++;
                } else {
                    attrs[7]--;
                }
                // Reverse sweep direction each time it reaches ±4
                if (GameCanvas.absValue(attrs[7]) >= 4) {
                    attrs[8] = attrs[8] == 0 ? 1 : 0;
                }
                attrs[10]++;
                int lastFrame = sprite.spriteData.getFrameCount(3) - 1;
                // attrs[6] is only reset to 0 in this method. Leaving the sweep depends on it
                // reaching the last frame index of animation 3.
                if (attrs[6] == lastFrame) {
                    state = 2;
                }
                break;

            // A null sprite also leads to removal rather than a null dereference here.
            case 5: // remove when the animation ends
                if (sprite == null || sprite.isAnimationDone()) {
                    flagForRemoval();
                }
                break;
        }
    }

private void applyEffect() {
        switch (attrs[0]) {
            case 25:
                switch (attrs[1]) {
                case 0:
                    for (int i = 0; i < GameWorld.projectileCount; i++) {
                        // Types 1, 5, 8 and 9 never trigger this. Type 2 is tested by its point in
                        // attrs[15]/attrs[16], all others by rectangle. The loop keeps going after
                        // a hit, so several projectiles can each set state 2 and spawn an effect
                        // in one frame.
                        if (GameWorld.projectiles[i] != null && GameWorld.projectiles[i].attrs[0] != 1 && GameWorld.projectiles[i].attrs[0] != 8 && GameWorld.projectiles[i].attrs[0] != 9 && GameWorld.projectiles[i].attrs[0] != 5 && ((GameWorld.actorInRect(GameWorld.projectiles[i], bounds) && GameWorld.projectiles[i].attrs[0] != 2) || (GameWorld.containsPoint(GameWorld.projectiles[i].attrs[15], GameWorld.projectiles[i].attrs[16], bounds) && GameWorld.projectiles[i].attrs[0] == 2))) {
                            flagForRemoval();
                            Actor eff = GameWorld.spawnActor(posX2, posY2, 7, 11);
                            if (eff != null) {
                                // Only the player's low two flag bits are copied onto the effect.
                                eff.flags = GameWorld.player.flags & 3;
                                GameWorld.flashScreen();
                                GameWorld.shakeScreen(10, 10, 16);
                            }
                            GameWorld.projectiles[i].state = 2;
                        }
                    }
                    break;

                case 1:
                    int j = 0;
                    do {
                        // Only the first static actor of kind 5 that overlaps is handled, then the
                        // search stops.
                        if (j >= GameWorld.staticActorCount) {
                            break;
                        }
                        if (GameWorld.staticActors[j].kind == 5 && GameWorld.rectsIntersect(bounds, GameWorld.staticActors[j].bounds)) {
                            flagForRemoval();
                            Actor e = GameWorld.spawnActor(posX2, posY2, 7, 11);
                            if (e != null) {
                                GameWorld.flashScreen();
                                GameWorld.shakeScreen(10, 10, 16);
                            }
                            // Debris is spawned every 12800 (50 units), moving left from this
                            // actor down to the view's left edge. For example, a gap of 51200
                            // gives five spawns.
                            for (int k = posX2; k >= GameWorld.viewRect[0]; k -= 12800) {
                                Actor e2;
                                switch (GameCanvas.randomInRange(0, 3)) {
                                    case 0:
                                        e2 = GameWorld.spawnActor(k, posY2, 7, 5);
                                        break;
                                    case 1:
                                        e2 = GameWorld.spawnActor(k, posY2, 7, 9);
                                        break;
                                    default:
                                        e2 = GameWorld.spawnActor(k, posY2, 7, 10);
                                        break;
                                }
                                e2.depth = 0;
                            }
                            break;
                        }
                        j++;
                    } while (true);
                }
                break;

            case 29:
            case 39:
            case 44:
                boolean divisible = true;
                // For kind 44, frames 16 and 17 hold the cycle while the player is grabbed or
                // released. The cycle also stops for good once attrs[1] reaches 12.
                if (attrs[0] == 44) {
                    if (getFrameIndex() == 16 || getFrameIndex() == 17) {
                        if (getFrameIndex() == 16) {
                            if (GameWorld.player.state == 53) {
                                if (GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds)) {
                                    GameWorld.player.changeState(58);
                                    GameWorld.player.holder = this;
                                }
                            } else if (GameWorld.player.state == 59 && GameWorld.player.getFrameIndex() == 164 && GameWorld.rectsIntersect(GameWorld.player.bounds, bounds)) {
                                setAction(17, 1);
                                GameWorld.player.holder = null;
                            }
                        }
                        divisible = false;
                    }
                    if (attrs[1] >= 12) {
                        divisible = false;
                    }
                }
                // attrs[1] steps through animation indices in threes. On mod 0 it waits for a
                // trigger, on mod 1 it plays once, then it advances to a mod 2 index, which has no
                // case and stays looping.
                if (divisible) {
                    switch (attrs[1] % 3) {
                        case 0:
                            boolean held = GameWorld.player.holder != null && GameWorld.player.holder.kind == 26 && GameWorld.rectsIntersect(GameWorld.player.hitBox, bounds);
                            if (findTargetFor(this, -1, true) || held) {
                                GameWorld.playSound(28);
                                attrs[1]++;
                                sprite.setAnimation(attrs[1], 1);
                            }
                            break;

                        case 1:
                            if (pendingAction == -1) {
                                setAction(getFrameIndex(), 1);
                            }
                            if (sprite.isAnimationDone()) {
                                attrs[1]++;
                                sprite.setAnimation(attrs[1], -1);
                                if (attrs[4] > 0) {
                                    GameWorld.playSound(28);
                                    Actor ab = GameWorld.getActorById(attrs[4]);
                                    if (ab != null) {
                                        // -33 and -17 are ~32 and ~16, so bits 0x20 and 0x10 of
                                        // the released actor are cleared.
                                        ab.flags &= -33;
                                        ab.flags &= -17;
                                        if (ab.kind == 1) {
                                            if (ab.attrs[19] == 34) {
                                                ab.faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                                                ab.setAction(4, 1);
                                            }
                                            // phase is static, so this write is seen by every
                                            // actor. It is only set when the released actor's kind
                                            // is 1.
                                            phase = 2;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                break;

            case 34:
                switch (state) {
                case 0:
                    if (GameWorld.levelTypes[GameWorld.currentLevel] == 4) {
                        animIndex = 1;
                    }
                    if (sprite.isAnimationDone()) {
                        state = 1;
                        setAction(1, 1);
                    }
                    break;

                case 1:
                    // The actor is removed once it leaves the view or its animation ends.
                    if (!GameWorld.rectsIntersect(bounds, GameWorld.viewRect) || sprite.isAnimationDone()) {
                        flagForRemoval();
                    }
                    break;
                }
                break;
        }
    }

private void updateRespawn() {
        switch (state) {
            // The states run 0, 1, 4, 2, then 3. State 3 has no case and stays inert.
            case 0:
                GameWorld.player.linkedActor = this;
                GameWorld.setControlMode(5);
                state = 1;
                GameWorld.player.storeState(GameWorld.player.state);
                break;

            case 1:
                // posX2 is shifted to whole units to compare with cameraX. The actor starts when
                // it is within 160 units horizontally.
                if (GameCanvas.absValue(GameWorld.cameraX - (posX2 >> 8)) < 160) {
                    state = 4;
                    setAction(19, 1);
                }
                break;

            case 2:
                if (GameWorld.getGameMode() != 0 || GameWorld.player.respawnDelay <= 0) {
                    GameWorld.player.lifeState = 4;
                    state = 3;
                    // A partial restore happens only outside mode 2 while the delay is still
                    // positive. Every other path gets a full restore, with 20 revives on level 2
                    // and otherwise 1.
                    if (GameWorld.getGameMode() != 2 && GameWorld.player.respawnDelay > 0) {
                        GameWorld.player.fullRestore = false;
                    } else {
                        GameWorld.player.fullRestore = true;
                        GameWorld.player.reviveCount = 1;
                        if (GameWorld.currentLevel == 2) {
                            GameWorld.player.reviveCount = 20;
                        }
                    }
                    GameWorld.finishRespawn();
                }
                break;

            case 4:
                if (sprite.isAnimationDone()) {
                    setAction(20, 1);
                    attrs[4] = 1;
                    // The direction in attrs[4] comes from the previous attrs[1]: 1, or -1 if it
                    // was above 120. attrs[1] is then re-rolled as 120 plus randomInRange(-48,
                    // 48).
                    if (attrs[1] > 120) {
                        attrs[4] = -1;
                    }
                    attrs[1] = GameCanvas.randomInRange(-48, 48) + 120;
                    state = 2;
                    // State 2 waits for this delay to count down, unless the game mode is nonzero.
                    GameWorld.player.respawnDelay = 10000;
                    GameWorld.centerCameraOn(GameWorld.toScreenX(posX2), GameWorld.toScreenY(posY2));
                    effectSprite = null;
                }
                break;
        }
    }

private void updateWander() {
        switch (state) {
            case 0:
                if (attrs[1] > 0) {
                    // trackedActor lives in GameWorld and is shared by all these actors. It is
                    // looked up by id only while it is null.
                    if (GameWorld.trackedActor == null) {
                        GameWorld.trackedActor = GameWorld.getActorById(attrs[1]);
                    }
                    if (GameWorld.trackedActor == null) {
                        state = 1;
                        return;
                    }
                    posX2 = GameWorld.trackedActor.posX2;
                    posY2 = GameWorld.trackedActor.posY2;
                    if (GameWorld.containsPoint(posX2, posY2, GameWorld.viewRect)) {
                        state = 2;
                        return;
                    }
                } else if (GameWorld.containsPoint(posX2, posY2, GameWorld.viewRect)) {
                    state = 1;
                    return;
                }

                // Screen centre in world coordinates
                int targetX = GameWorld.cameraX + 120 << 8;
                int targetY = GameWorld.cameraY + 160 << 8;
                // Adding 16 before dividing by 32 rounds the angle to the nearest 32-step sector.
                // For example, an angle of 40 gives 56 / 32 = 1.
                int index = (GameCanvas.atan2Fixed(posX2 - targetX, posY2 - targetY) + 16) / 32;
                int gunRange = GameWorld.distance(targetX, targetY, posX2, posY2) / 240;
                // Distance is bucketed in steps of 240. A quotient above 2 picks row 0, 1 to 2
                // picks row 1, and 0 picks row 2. For example, a distance of 600 gives 2 and row
                // 1.
                int range = gunRange > 2 ? 0 : (gunRange > 0 && gunRange <= 2 ? 1 : 2);
                // A disabled player always gets row 0.
                if (GameWorld.player.isDisabled()) {
                    range = 0;
                }
                // Marker animations start at 53 in rows of 9, so the result is 53 + row * 9 +
                // sector mod 9.
                attrs[2] = range * 9 + (index % 9 + 53);

                // Clip the line from the screen centre to the actor against the inset view rectangle
                int clipX = GameWorld.viewRect[0] + 7680;
                int clipY = GameWorld.viewRect[1] + 7680;
                int clipW = GameWorld.viewRect[2] - GameWorld.viewRect[0] - 15360;
                int clipH = GameWorld.viewRect[3] - GameWorld.viewRect[1] - 15360;
                int markerY = 0;

                // On each axis, the intersection kept is the one lying between the screen centre
                // and the actor. With no such point, x falls back to 0 and markerY stays 0.
                if (GameCanvas.clipLine(targetX, targetY, posX2, posY2, clipX, clipY, clipW, clipH) != 0) {
                    if (targetX > posX2) {
                        if (GameCanvas.intersectionRect[0][0] < targetX) {
                            targetX = GameCanvas.intersectionRect[0][0];
                        } else if (GameCanvas.intersectionRect[1][0] < targetX) {
                            targetX = GameCanvas.intersectionRect[1][0];
                        } else {
                            targetX = 0;
                        }
                    } else if (targetX < posX2) {
                        if (GameCanvas.intersectionRect[0][0] > targetX) {
                            targetX = GameCanvas.intersectionRect[0][0];
                        } else if (GameCanvas.intersectionRect[1][0] > targetX) {
                            targetX = GameCanvas.intersectionRect[1][0];
                        } else {
                            targetX = 0;
                        }
                    }
                    if (targetY > posY2) {
                        if (GameCanvas.intersectionRect[0][1] < targetY) {
                            markerY = GameCanvas.intersectionRect[0][1];
                        } else if (GameCanvas.intersectionRect[1][1] < targetY) {
                            markerY = GameCanvas.intersectionRect[1][1];
                        }
                    } else if (targetY < posY2) {
                        if (GameCanvas.intersectionRect[0][1] > targetY) {
                            markerY = GameCanvas.intersectionRect[0][1];
                        } else if (GameCanvas.intersectionRect[1][1] > targetY) {
                            markerY = GameCanvas.intersectionRect[1][1];
                        }
                    } else {
                        markerY = targetY;
                    }
                } else {
                    targetX = 0;
                }
                // posX/posY hold the marker's screen position, kept apart from the world position
                // in posX2/posY2.
                posX = GameWorld.toScreenX(targetX);
                posY = GameWorld.toScreenY(markerY);
                setAction(attrs[2], -1);
                break;

            case 1:
                flagForRemoval();
                break;

            case 2:
                if (attrs[1] > 0) {
                    if (GameWorld.trackedActor == null) {
                        GameWorld.trackedActor = GameWorld.getActorById(attrs[1]);
                    }
                    if (GameWorld.trackedActor == null) {
                        state = 1;
                        return;
                    }
                    posX2 = GameWorld.trackedActor.posX2;
                    posY2 = GameWorld.trackedActor.posY2;
                    // In state 2, the marker returns to state 0 once the tracked actor leaves the
                    // view.
                    if (!GameWorld.containsPoint(posX2, posY2, GameWorld.viewRect)) {
                        state = 0;
                    }
                }
                break;
        }
    }

    private void updateFollow() {
        switch (state) {
            case 0:
                if (placeCompanion(35, posX2, posY2)) {
                    activateCompanion();
                }
                // The prompt at the player shows only while nothing holds the player.
                if (GameWorld.player.holder == null && GameWorld.rectsIntersect(GameWorld.player.attackRect, bounds)) {
                    if (placeCompanion(15, GameWorld.player.posX2, GameWorld.player.posY2)) {
                        activateCompanion();
                    }
                    if (GameWorld.keyPressed(16416)) {
                        assignAttacker(this);
                        deactivateCompanion();
                    }
                }
                break;

            case 1:
                // In state 1 the actor follows the player only while it is the player's holder.
                // Otherwise it drops back to state 0.
                if (GameWorld.player.holder == null || GameWorld.player.holder != this) {
                    state = 0;
                } else {
                    posX2 = GameWorld.player.posX2;
                    posY2 = GameWorld.player.posY2;
                }
                break;
        }
    }

    private void updateTow() {
        switch (state) {
            case 0:
                // Remember start and end positions
                if (attrs[1] <= 0) {
                    state = 3;
                    return;
                } else {
                    Actor f = GameWorld.getActorById(attrs[1]);
                    if (f != null) {
                        // attrs[2]/attrs[3] keep the start position, and attrs[4]/attrs[5] the
                        // destination.
                        attrs[2] = posX2;
                        attrs[3] = posY2;
                        attrs[4] = f.posX2;
                        attrs[5] = f.posY2;
                        state = 1;
                    } else {
                        state = 3;
                        return;
                    }
                }
                break;

            case 1:
                // Wait for the player to touch it, then attach
                if (!GameWorld.player.isDisabled() && GameWorld.player.holder == null) {
                    if (GameWorld.rectsIntersect(GameWorld.player.bounds, bounds)) {
                        GameWorld.player.holder = this;
                        GameWorld.player.changeState(60);
                        // Bounds are refreshed before attackRect is read, so the player is pinned
                        // to this frame's position.
                        updateBounds(0);
                        GameWorld.player.posX2 = attackRect[0];
                        GameWorld.player.posY2 = attackRect[1];
                        state = 2;
                        // Facing is chosen from the destination so that the release test in state
                        // 2 checks the correct side.
                        if (posX2 < attrs[4]) {
                            GameWorld.player.setFacing(false);
                        } else {
                            GameWorld.player.setFacing(true);
                        }
                    }
                }
                break;

            case 2:
                // Carry the player toward the destination; release when it is passed
                if (!GameWorld.player.isDisabled() && GameWorld.player.holder == this) {
                    int angle = GameCanvas.atan2Fixed(attrs[4] - posX2, attrs[5] - posY2);
                    velX = GameCanvas.sineOf(angle) * 14;
                    velY = GameCanvas.cosineOf(angle) * 14;
                    applyMovement();
                    updateBounds(0);
                    GameWorld.player.posX2 = attackRect[0];
                    GameWorld.player.posY2 = attackRect[1];
                    if (GameWorld.player.isFacingLeft()) {
                        // The release test looks one step ahead on x only. The y of the
                        // destination plays no part.
                        if (GameWorld.player.posX2 + velX < attrs[4]) {
                            releaseGrab();
                            state = 3;
                        }
                    } else if (GameWorld.player.posX2 + velX > attrs[4]) {
                        releaseGrab();
                        state = 3;
                    }
                }
                break;
        }
    }

    private static void releaseGrab() {
        GameWorld.player.holder = null;
        GameWorld.player.velX = 0;
        GameWorld.player.velY = 0;
        GameWorld.player.state = 29;
        GameWorld.player.setAction(93, -1);
        // The player's y is dropped to the bottom of its own bounds.
        GameWorld.player.posY2 = GameWorld.player.bounds[3];
    }

private void updateCollect() {
        switch (state) {
            case 0:
                updateBounds(0);
                // Kind 3 always shows the prompt, and kind 6 never does. The prompt sits 0x1400
                // (20 units) to the left.
                if (attrs[0] == 3 || GameWorld.rectsIntersect(attackRect, GameWorld.player.hitBox) || GameWorld.rectsIntersect(attackRect, GameWorld.player.attackRect)) {
                    if (attrs[0] != 6 && placeCompanion(15, posX2 - 0x1400, posY2)) {
                        activateCompanion();
                    }
                } else {
                    releaseCompanion();
                }
                // The else branch starts the pickup only when the key is pressed (or, for kind 6,
                // the hitBox overlaps), the player is not in state 8, 71 or 19, and the rectangles
                // overlap.
                if ((!GameWorld.keyPressed(16416) && (attrs[0] != 6 || !GameWorld.rectsIntersect(attackRect, GameWorld.player.hitBox))) || GameWorld.player.state == 8 || GameWorld.player.state == 71 || GameWorld.player.state == 19 || (!GameWorld.rectsIntersect(attackRect, GameWorld.player.hitBox) && !GameWorld.rectsIntersect(attackRect, GameWorld.player.attackRect))) {
                    // Items are granted on the last step of player frame 266 or 259, while the
                    // overlap still holds.
                    if (((GameWorld.player.getFrameIndex() == 266 || GameWorld.player.getFrameIndex() == 259) && GameWorld.player.getClampedStep() == GameWorld.player.getAnimLength() - 1 && (GameWorld.rectsIntersect(attackRect, GameWorld.player.hitBox) || GameWorld.rectsIntersect(attackRect, GameWorld.player.attackRect)))) {
                        releaseCompanion();
                        switch (attrs[0]) {
                        case 0:
                            // Amounts go to the player's count only for the matching weapon slot.
                            // A count of -1 is left unchanged.
                            if (GameWorld.player.weaponSlot == 0) {
                                GameWorld.pickupAmounts[0] = GameCanvas.randomInRange(15, 30);
                                if (GameWorld.player.attrs[10] != -1) {
                                    GameWorld.player.attrs[10] += GameWorld.pickupAmounts[0];
                                }
                                GameWorld.pickupIcons[0] = 13;
                            }
                            break;

                        case 1:
                            GameWorld.player.attrs[11]++;
                            GameWorld.pickupIcons[1] = 1;
                            break;

                        case 2:
                            GameWorld.pickupIcons[2] = 2;
                            break;

                        case 3:
                            GameWorld.pickupIcons[3] = 3;
                            GameWorld.player.addProjectileType(1, 0);
                            break;

                        case 4:
                            GameWorld.pickupIcons[4] = 4;
                            if (!GameWorld.player.isProjectileType(2)) {
                                GameWorld.player.addProjectileType(2, 0);
                            }
                            break;

                        case 5:
                            GameWorld.pickupIcons[5] = 5;
                            if (!GameWorld.player.isProjectileType(3)) {
                                GameWorld.player.addProjectileType(3, 0);
                            }
                            break;

                        case 6:
                            GameWorld.pickupIcons[6] = 6;
                            break;

                        case 7:
                            GameWorld.pickupIcons[7] = 7;
                            if (!GameWorld.player.isProjectileType(0)) {
                                GameWorld.player.addProjectileType(0, 0);
                            }
                            break;

                        case 8:
                            if (GameWorld.player.weaponSlot == 3) {
                                GameWorld.pickupAmounts[0] = GameCanvas.randomInRange(3, 8);
                                if (GameWorld.player.attrs[10] != -1) {
                                    GameWorld.player.attrs[10] += GameWorld.pickupAmounts[0];
                                }
                                GameWorld.pickupIcons[0] = 13;
                            }
                            break;

                        case 9:
                            // This kind writes icon slot 8, and kind 12 sets no icon.
                            GameWorld.pickupIcons[8] = 9;
                            if (!GameWorld.player.isProjectileType(4)) {
                                GameWorld.player.addProjectileType(4, 0);
                            }
                            break;

                        case 12:
                            GameWorld.player.attrs[12]++;
                            break;
                        }
                        setAction(10, 1);
                        state = 1;
                        posX2 = GameWorld.player.posX2;
                        // The item follows the player, one fixed-point step lower in y.
                        posY2 = GameWorld.player.posY2 + 1;
                        depth = GameWorld.player.depth;
                    }
                } else {
                    GameWorld.playSound(35);
                    GameWorld.player.changeState(71);
                    if (!GameWorld.player.isInLaneWith(this)) {
                        // Flag bit 0 and the sprite flip bit are toggled together so facing and
                        // drawing stay in step.
                        GameWorld.player.flags ^= 1;
                        Sprite sprite = GameWorld.player.sprite;
                        sprite.flipFlags ^= 1;
                    }
                    GameWorld.startInteraction();
                }
                break;

            case 1:
                if (sprite.isAnimationDone()) {
                    flagForRemoval();
                } else {
                    posX2 = GameWorld.player.posX2;
                    posY2 = GameWorld.player.posY2 + 1;
                }
                break;
        }
    }

private void applyHoldAnim() {
        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
            // The override comes from this actor's attrs[14]. It is applied for positive values
            // other than 100.
            if (attrs[14] > 0 && attrs[14] != 100) {
                GameWorld.player.holder.sprite.frameOverride = attrs[14];
            }
            // The variant used is the holder's own animIndex, which is set to 1 on level type 4.
            GameWorld.player.holder.sprite.spriteData.setVariant(GameWorld.player.holder.animIndex);
            GameWorld.player.holder.sprite.setPosition(GameWorld.player.posX, GameWorld.player.posY);
            GameWorld.player.holder.sprite.paint();
            // The override is reset to -1 after painting, so other draws of the holder's sprite
            // use normal frames.
            GameWorld.player.holder.sprite.frameOverride = -1;
        }
    }
}
