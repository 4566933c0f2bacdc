/*
 * Behaviour routines for several actor kinds, each taking a command code and then branching on the
 * actor's current state. Command 2 does the entry work after a state change, such as picking
 * animations, spawning effects or firing. Command 0 is the per-frame logic that decides the next
 * setAction. The 1002/1005/1017/1027 group subtracts loadProgress through addCounter and switches
 * to a death state once getHp reaches zero, while -1, -2 or 4 with subCommand 32 set the actor up
 * from its stats2 parameters. The handlers share the static player, path and scratchRect2 with the
 * per-actor stats, bounds, velX/velY2 and children, and every handler returns true.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable
{

    private static int tick;
    static Actor player;
    public int stateTimer;
    SoundEngine sprite;
    public int timer;
    /**
     * Amount every hit command passes, negated, to addCounter before getHp is checked.
     */
    private static int loadProgress;
    private static int maxRange = 7;
    private static int phase = 0;
    /**
     * Shared buffer handed to scaleBounds whenever a handler needs a fire or throw point.
     */
    private static int[] scratchRect2 = new int[4];
    /**
     * Static, so shared by all actors: fillBounds writes it when the patrol routine enters state
     * 1001, and copyPoints reads it on entering 1002.
     */
    private static int[] path;
    Actor target;


    /**
     * Per-actor working values whose meaning depends on the handler: the chase routine keeps its
     * bob offset in [1], its orbit radius in [2] and its waypoint index in [3]; the patrol routine
     * keeps a trigger rectangle in [0..3]; the guard routine copies its timings into [0..7].
     */
    int[] stats;
    int[] bounds;
    int flags2;
    int state;
    int leftIsSolid;
    int posX2;
    int posY2;
    int velX;
    int velY2;
    int flags3;
    int kind;
    /**
     * Per-kind parameters read at setup and during play; index 6 feeds setSpeed in most handlers.
     */
    int[] stats2 = null;
    /**
     * Slot 0 holds the projectile most recently thrown by handleSpawnEvent, which updateChildren
     * draws.
     */
    Actor[] children = null;

    /**
     * Chaser whose movement style is picked by stats2[8] (0 to 5). State 0 idles, state 1 chases
     * and state 2 finishes the actor.
     */
    private boolean handleChaseEvent(int command, int subCommand)
    {

        // The chased actor is Game.currentLevel; its bounds, centre and velocity steer every style
        // below.
        Actor p = Game.currentLevel;
        switch (command)
        {

        case 2: // '\002'
            switch (state)
            {
            case 0: // '\0'
                halt();
                setAnim(0);
                break;

            case 1: // '\001'
                setAnim(1);
                followTarget(p);
                // Entering the chase primes each style's counter: style 3 gets a random vertical
                // bob between 10 and 20, style 4 starts its orbit radius at 120, and style 5
                // restarts its waypoint index at 0.
                if (stats2[8] == 3)
                {
                    stats[1] = Game.randomRange(10, 20);
                    break;
                }
                if (stats2[8] == 4)
                {
                    stats[2] = 120;
                    break;
                }
                if (stats2[8] == 5)
                {
                    stats[3] = 0;
                }
                break;

            case 2: // '\002'
                spawn(13, true);
                resetAnimation();
                break;
            }
            break;

        case 1005:
        case 1027:
        case 1017:
        case 1002:
            // Hit commands: if hp is used up the actor finishes; otherwise an idle actor is woken
            // into the chase.
            addCounter(-loadProgress);
            if (getHp() <= 0)
            {
                setAction(2);
                break;
            }
            if (state == 0)
            {
                setAction(1);
            }
            applyFrameFlags(4);
            // Flag 4 is what the frame branch checks at the end of the chase: on the next frame
            // the velocity is quartered once.
            addFlags2(4);
            break;

        case 0: // '\0'
            setFacing(0, 2);
            switch (state)
            {
            case 0: // '\0'
                // Waking needs the chased actor within stats2[7] of this actor's position.
                if (computeDistance(p.posX2 - posX2, p.posY2 - posY2) <= stats2[7])
                {
                    setAction(1);
                }
                break;

            case 1: // '\001'
                // Touching the target sends it command 1003 with 160, then this chaser stops and
                // finishes itself, so contact is a one-shot hit.
                if (intersects(bounds, p.bounds))
                {
                    p.runCommand(1003, 160, 0, 0, this);
                    halt();
                    setAction(2);
                    break;
                }
                switch (stats2[8])
                {
                case 1: // '\001'
                    // Style 1 fixes the vertical axis first: while the centre Y is outside the
                    // target's top-to-bottom span, only velY2 is set and velX keeps its previous
                    // value.
                    followTarget(p);
                    if (getCenterY() < p.bounds[1])
                    {
                        velY2 = 768;
                    } else
                    if (getCenterY() > p.bounds[3])
                    {
                        velY2 = -768;
                    } else
                    {
                        velY2 = 0;
                        if (posX2 < p.bounds[0])
                        {
                            velX = 768;
                        } else
                        if (posX2 > p.bounds[2])
                        {
                            velX = -768;
                        } else
                        {
                            velX = 0;
                        }
                    }
                    break;

                case 2: // '\002'
                    // Style 2 stays put until timer reaches 1000, then steers like style 0.
                    if (timer >= 1000)
                    {
                        followTarget(p);
                        if (posX2 < p.bounds[0])
                        {
                            velX = 768;
                        } else
                        if (posX2 > p.bounds[2])
                        {
                            velX = -768;
                        } else
                        {
                            velX = 0;
                        }
                        if (getCenterY() < p.bounds[1])
                        {
                            velY2 = 768;
                        } else
                        if (getCenterY() > p.bounds[3])
                        {
                            velY2 = -768;
                        } else
                        {
                            velY2 = 0;
                        }
                    }
                    break;

                case 0: // '\0'
                case 3: // '\003'
                    followTarget(p);
                    // Axis steering: each axis is set to plus or minus 768 toward the target box
                    // and to zero while inside its span. posX2 is compared against the left and
                    // right edges, and the centre Y against the top and bottom.
                    if (posX2 < p.bounds[0])
                    {
                        velX = 768;
                    } else
                    if (posX2 > p.bounds[2])
                    {
                        velX = -768;
                    } else
                    {
                        velX = 0;
                    }
                    if (getCenterY() < p.bounds[1])
                    {
                        velY2 = 768;
                    } else
                    if (getCenterY() > p.bounds[3])
                    {
                        velY2 = -768;
                    } else
                    {
                        velY2 = 0;
                    }
                    // Style 3 adds a decaying vertical offset: stats[1] moves one step toward zero
                    // each frame (15 gives 14, 13, ...), and moveBy gets it shifted left by 8.
                    if (stats2[8] == 3 && stats[1] != 0)
                    {
                        if (stats[1] > 0)
                        {
                            stats[1] -= 1;
                        } else
                        if (stats[1] < 0)
                        {
                            stats[1] += 1;
                        }
                        moveBy(0, stats[1] << 8);
                    }
                    break;

                case 4: // '\004'
                    {
                    followTarget(p);
                    // Style 4 orbits. The distance on each axis is multiplied by 256, divided by
                    // the radius stats[2], then multiplied by 1280/256, that is 5. The components
                    // are swapped, so the velocity runs across the line to the target. Example: 40
                    // px apart at radius 120 gives 10240/120 = 85, then 85*5 = 425.
                    int cx = p.getCenterX();
                    int cy = p.getCenterY();
                    int mx = posX2;
                    int my = posY2;
                    int speed = stats[2];
                    int vx = Math.abs(mx - cx) << 8;
                    int vy = Math.abs(my - cy) << 8;
                    // stats[2] keeps shrinking below and can reach zero or less, so the divisor is
                    // clamped to 1.
                    if (speed <= 0)
                    {
                        speed = 1;
                    }
                    vx /= speed;
                    vy /= speed;
                    vy = vy * 1280 >> 8;
                    vx = vx * 1280 >> 8;
                    if (my <= cy)
                    {
                        velX = vy;
                    } else
                    {
                        velX = -vy;
                    }
                    if (mx <= cx)
                    {
                        velY2 = -vx;
                    } else
                    {
                        velY2 = vx;
                    }
                    // When farther away than the radius, the orbit gives way to plain axis
                    // steering toward the target's centre.
                    if (computeDistance(p.getCenterX() - posX2, p.getCenterY() - posY2) > stats[2])
                    {
                        if (posX2 < p.getCenterX())
                        {
                            velX = 768;
                        } else
                        if (posX2 > p.getCenterX())
                        {
                            velX = -768;
                        } else
                        {
                            velX = 0;
                        }
                        if (getCenterY() < p.getCenterY())
                        {
                            velY2 = 768;
                        } else
                        if (getCenterY() > p.getCenterY())
                        {
                            velY2 = -768;
                        } else
                        {
                            velY2 = 0;
                        }
                    }
                    // The target's own velocity is added so that the orbit travels with it.
                    velX += p.velX;
                    velY2 += p.velY2;
                    // The radius drops by 5 for each whole 1000 of timer: timer 0 gives 120, 3000
                    // gives 105, and 24000 gives 0.
                    stats[2] = 120 - (timer / 1000) * 5;
                    }
                    break;

                case 5: // '\005'
                    // Style 5 visits buttonCoords x,y pairs, offset by the camera; stats[3] is the
                    // x index, so it advances by 2.
                    int pointX = buttonCoords[stats[3]] + Game.cameraX;
                    int pointY = buttonCoords[stats[3] + 1] + Game.cameraY2;
                    if (posX2 < pointX)
                    {
                        velX = 768;
                    } else
                    if (posX2 > pointX)
                    {
                        velX = -768;
                    } else
                    {
                        velX = 0;
                    }
                    if (getCenterY() < pointY)
                    {
                        velY2 = 768;
                    } else
                    if (getCenterY() > pointY)
                    {
                        velY2 = -768;
                    } else
                    {
                        velY2 = 0;
                    }
                    if (computeDistance(pointX - posX2, pointY - posY2) <= 40)
                    {
                        // Past index 12 no further points are taken, and once within 40 of the
                        // last point the chaser homes on the target box instead.
                        if (stats[3] < 12)
                        {
                            stats[3] += 2;
                        } else
                        {
                            if (posX2 < p.bounds[0])
                            {
                                velX = 768;
                            } else
                            if (posX2 > p.bounds[2])
                            {
                                velX = -768;
                            } else
                            {
                                velX = 0;
                            }
                            if (getCenterY() < p.bounds[1])
                            {
                                velY2 = 768;
                            } else
                            if (getCenterY() > p.bounds[3])
                            {
                                velY2 = -768;
                            } else
                            {
                                velY2 = 0;
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                // A shift right by 2 quarters the speed (768 becomes 192) for the frame after a
                // hit, and then applyStatusFlag(4) is called.
                if (hasFlag2(4))
                {
                    velX >>= 2;
                    velY2 >>= 2;
                    applyStatusFlag(4);
                }
                break;

            default:
                break;
            }
            break;

        case -1: // '\uFFFF'
        case 4: // '\004'
            // -1 and 4 share this case, but command 4 only sets up when subCommand is 32.
            if (command == -1 || command == 4 && subCommand == 32)
            {
                setAction(0);
                addFlag(32768);
                setSpeed(stats2[6]);
            }
            break;
        }
        return true;
    }


    /**
     * Draws this actor unless it is in state 116, sets its volume from the current cell type, then
     * draws children[0] unless that child has flag 4096.
     */
    private void updateChildren()
    {
        int lightDim = currentCellType();
        if (state != 116)
        {
            drawSprite();
        }
        if (lightDim > 0)
        {
            applyVolume(this, 128);
        } else
        {
            updateVolume(this);
        }
        if (children[0] != null && !children[0].hasFlag(4096))
        {
            // The child's blend mode is taken from bit 0 of its flags3.
            children[0].sprite.blendMode = children[0].flags3 & 1;
            children[0].drawSprite();
            updateVolume(children[0]);
        }
    }

    /**
     * Guard cycle that picks its animation set from stats[8] (0 or 1) as stats[8]*5 plus an
     * offset. It waits in 0 until the sprite finishes, spends stats[5] frames in 1, then goes
     * through 2 to 3, spends stats[7] in 3, aims in 5 for stats[6], fires in 4, and returns to 5.
     * Running out of hp leads to 6.
     */
    private boolean handleGuardEvent(int command, int subCommand)
    {
        int angle = 0;
        Actor p = Game.currentLevel;
        boolean flag = true;
        switch (command)
        {
        case 2: // '\002'
            switch (state)
            {
            case 0: // '\0'
                halt();
                changeAction(stats[8] * 5 + 0, 1);
                break;

            case 1: // '\001'
                setAnim(stats[8] * 5 + 0);
                // Set 1 passes (0, stats[4]) to setPosition2 and set 0 passes (stats[3], 0); state
                // 2 passes (0, 0).
                if (stats[8] == 1)
                {
                    setPosition2(0, stats[4]);
                } else
                {
                    setPosition2(stats[3], 0);
                }
                followTarget(p);
                break;

            case 6: // '\006'
                spawn(13, true);
                awardPoints(10);
                resetAnimation();
                break;

            case 5: // '\005'
                setAnim(stats[8] * 5 + 3);
                break;

            case 4: // '\004'
                // The angle chosen while aiming in state 5 is read back from stats[9].
                angle = stats[9];
                // Aiming shows the firing animation offset by +6, so subtracting 6 from the
                // current sequence returns to the firing animation before going back to state 5.
                changeAction(sprite.sequenceId - 6, 5);
                int[] box = scaleBounds(scratchRect2, 1);
                // Addition binds tighter than the shift, so this is the box midpoint: edges at 100
                // and 140 give 120.
                int fireX = box[0] + box[2] >> 1;
                int fireY = box[1] + box[3] >> 1;
                // A projectile of kind 5 at speed 1280 is fired only when aiming found a real
                // angle.
                flag = angle != -86065491;
                if (flag)
                {
                    fireProjectile(5, 1280, fireX, fireY, angle);
                }
                break;

            case 2: // '\002'
                changeAction(stats[8] * 5 + 1, 3);
                setPosition2(0, 0);
                break;

            case 3: // '\003'
                setAnim(stats[8] * 5 + 3);
                break;
            }
            break;

        case 1005:
        case 1017:
        case 1002:
            addCounter(-loadProgress);
            if (getHp() <= 0)
            {
                setAction(6);
                break;
            }
            if (state == 0)
            {
                setAction(1);
            }
            applyFrameFlags(4);
            break;

        case 0: // '\0'
            setFacing(0, 1);
            switch (state)
            {
            case 5: // '\005'
                // While isAlive is false, stateTimer is decremented, which pushes back the
                // stats[6] check below by one frame each time.
                if (!isAlive())
                {
                    stateTimer--;
                }
                // -86065491 marks that no shot direction was found
                int anim;
                // Aiming happens only when stats[2] is 0; otherwise both values take the marker.
                if (stats[2] == 0)
                {
                    // The thresholds below split computeAngle's 0 to 1024 range into sectors.
                    // Example for set 1 with flag 2: dir 400 lies between 298 and 512, giving anim
                    // 15 and angle 384.
                    int dir = computeAngle(getCenterX(), getCenterY(), player.getCenterX(), player.getCenterY());
                    if (stats[8] != 0)
                    {
                        if (hasFlag(2))
                        {
                            if (dir < 512 && dir > 298)
                            {
                                anim = 15;
                                angle = 384;
                            } else
                            if (dir < 298 && dir > 213)
                            {
                                anim = 16;
                                angle = 256;
                            } else
                            if (dir < 213 && dir > 0)
                            {
                                anim = 17;
                                angle = 128;
                            } else
                            {
                                anim = -86065491;
                                angle = -86065491;
                            }
                        } else
                        {
                            if (dir > 512 && dir < 725)
                            {
                                anim = 15;
                                angle = 640;
                            } else
                            if (dir > 725 && dir < 810)
                            {
                                anim = 16;
                                angle = 768;
                            } else
                            if (dir > 810 && dir < 1024)
                            {
                                anim = 17;
                                angle = 896;
                            } else
                            {
                                anim = -86065491;
                                angle = -86065491;
                            }
                        }
                        // When no sector matches, the animation falls back to which side of the
                        // guard the player is on horizontally.
                        if (angle == -86065491)
                        {
                            if (player.getCenterX() < getCenterX())
                            {
                                anim = 15;
                            } else
                            {
                                anim = 17;
                            }
                        }
                        // Animations 15 and 17 are swapped, and 16 is left as is.
                        if (anim == 15)
                        {
                            anim = 17;
                        } else
                        if (anim == 17)
                        {
                            anim = 15;
                        }
                    } else
                    {
                        // Set 0 uses flag 1 and animations 12 to 14, with the same fallback and
                        // swap carried out on the vertical axis.
                        if (hasFlag(1))
                        {
                            if (dir < 469 && dir > 256)
                            {
                                anim = 12;
                                angle = 384;
                            } else
                            if (dir < 554 && dir > 469)
                            {
                                anim = 13;
                                angle = 512;
                            } else
                            if (dir < 768 && dir > 554)
                            {
                                anim = 14;
                                angle = 640;
                            } else
                            {
                                anim = -86065491;
                                angle = -86065491;
                            }
                        } else
                        {
                            if (dir > 896 && dir < 1024)
                            {
                                anim = 12;
                                angle = 896;
                            } else
                            if (dir > 981 && dir < 42)
                            {
                                anim = 13;
                                angle = 1024;
                            } else
                            if (dir > 0 && dir < 128)
                            {
                                anim = 14;
                                angle = 128;
                            } else
                            {
                                anim = -86065491;
                                angle = -86065491;
                            }
                        }
                        if (angle == -86065491)
                        {
                            if (player.getCenterY() < getCenterY())
                            {
                                anim = 12;
                            } else
                            {
                                anim = 14;
                            }
                        }
                        if (anim == 12)
                        {
                            anim = 14;
                        } else
                        if (anim == 14)
                        {
                            anim = 12;
                        }
                    }
                }
                else
                {
                    anim = -86065491;
                    angle = -86065491;
                }
                // Outside a valid shot in state 4, setAnim uses anim+6, the 18 to 23 range of
                // aiming animations that state 4 entry steps back from.
                if (state == 4 && angle != -86065491)
                {
                    if (angle != -86065491)
                    {
                        changeAction(anim, 5);
                    } else
                    {
                        changeAction(anim + 18 - 12, state);
                    }
                } else
                {
                    setAnim(anim + 18 - 12);
                }
                // The marker is stored too, which stops state 4 from firing.
                stats[9] = angle;
                if (stateTimer >= stats[6])
                {
                    setAction(4);
                }
                break;

            case 3: // '\003'
                if (stateTimer >= stats[7])
                {
                    setAction(5);
                }
                break;

            case 1: // '\001'
                if (stateTimer >= stats[5])
                {
                    setAction(2);
                }
                break;

            case 0: // '\0'
                if (sprite.isFinished())
                {
                    setAction(1);
                }
                break;
            }
            break;

        case -1: // '\uFFFF'
        case -2:
        case 4: // '\004'
            if (command == -1 || command == -2 || command == 4 && subCommand == 32)
            {
                // stats2[6..13] are copied into stats[0..7]; stats[8] is then 1 for a nonzero
                // stats2[3] and 0 otherwise.
                for (int n = 0; n < 8; n++)
                {
                    stats[n] = stats2[n + 6];
                }

                if (stats2[3] == 0)
                {
                    stats[8] = 0;
                } else
                {
                    stats[8] = 1;
                }
                setAction(0);
                changeAction(stats[8] * 5 + 0, 1);
                setSpeed(stats2[6]);
            }
            break;
        }
        // updateState runs after every command, including set-up and hits.
        updateState();
        return true;
    }


    /**
     * Dropping actor. It waits in 1000 until the player enters the trigger rectangle kept in
     * stats[0..3], then falls in 1002 while homing horizontally. It ends through 115 and 116 on
     * contact with the player or an edge. A hit while waiting leads to 1003, which holds until the
     * cell value drops to 1 or less.
     */
    private boolean updatePatrol(int command)
    {
        int dx = 0;
        int dy = 0;
        switch (command)
        {
        case 2: // '\002'
            switch (state)
            {
            case 115: // 's'
                // The effect of kind 13 is anchored at this actor's centre Y.
                spawn(13, true).setAnchorY(getCenterY());
                break;

            case 116: // 't'
                resetAnimation();
                break;

            case 1001: 
                fillBounds(path, 1002);
                break;

            case 1002: 
                copyPoints(path);
                velY2 = 2304;
                // The horizontal aim is dx*2304/(distance+1); the +1 keeps the divisor nonzero.
                // Example: dx 30 with a computeDistance of 50 gives 69120/51 = 1355.
                if (getHp() < getParam3())
                {
                    // dy is the gap from this actor's bottom down to the floor line stats[3], less
                    // the player's height.
                    dy = stats[3] - bounds[3] - (player.bounds[3] - player.bounds[1]);
                    dx = player.posX2 - posX2;
                    velX = (dx * 2304) / (computeDistance(dx, dy) + 1);
                }
                break;
            }
            break;

        case 1005:
        case 1027:
        case 1002:
            addCounter(-loadProgress);
            if (getHp() <= 0)
            {
                setAction(115);
                break;
            }
            applyFrameFlags(4);
            if (state == 1000)
            {
                setAction(1003);
                break;
            }
            // The first hit during the fall sets flag 0x40000000 and divides the velocity by 8
            // (2304 becomes 288). The frame branch multiplies it back by 8 once the cell value
            // reaches 0 or less.
            if (!hasFlag2(0x40000000) && state == 1002 && (velX != 0 || velY2 != 0))
            {
                addFlags2(0x40000000);
                setPosition2(velX >> 3, velY2 >> 3);
            }
            break;

        case 0: // '\0'
            // On a positive cell value a selectable actor switches altIndex by parity (even gives
            // 1), and applyFrameFlags gets the value minus one.
            int lightDim = currentCellType();
            if (isSelectable() && lightDim > 0)
            {
                if (lightDim % 2 == 0)
                {
                    sprite.altIndex = 1;
                } else
                {
                    sprite.altIndex = 0;
                }
                applyFrameFlags(lightDim - 1);
            } else
            {
                sprite.altIndex = 0;
            }
            switch (state)
            {
            case 1000: 
                if (!intersects(stats, player.bounds))
                {
                    break;
                }
                // The reach is half the width plus 6 for each 9 px of vertical gap, rounded up:
                // width 40 and gap 45 give 20 + 5*6 = 50. The fall starts when either of the
                // player's side edges is within posX2 plus or minus that reach.
                dx = (bounds[2] - bounds[0] >> 1) + (9 + (player.bounds[1] - bounds[3]) - 1) / 9 * 6;
                if (player.bounds[0] <= posX2 + dx && player.bounds[0] >= posX2 - dx || player.bounds[2] <= posX2 + dx && player.bounds[2] >= posX2 - dx)
                {
                    setAction(1002);
                }
                break;

            case 1003: 
                if (lightDim <= 1)
                {
                    setAction(1002);
                }
                break;

            case 1002: 
                if (hasFlag2(0x40000000))
                {
                    if (lightDim <= 0)
                    {
                        applyStatusFlag(0x40000000);
                        setPosition2(velX << 3, velY2 << 3);
                    }
                } else
                if (isBetween(player.posX2 + (player.velX >> 8), bounds[0], bounds[2]))
                {
                    velX = 0;
                } else
                if (Math.abs(velX) < 6)
                {
                    velX = posX2 <= player.posX2 ? 1536 : -1536;
                }
                if (intersects(bounds, player.bounds))
                {
                    player.runCommand(1003, 160, 0, 0, this);
                    halt();
                    setAction(115);
                    break;
                }
                // Hitting an edge settles the actor on the floor and ends it just as contact does.
                if (checkEdgeCollision())
                {
                    dropToFloor();
                    halt();
                    setAction(115);
                }
                break;

            // 115 lasts a single frame: its entry effect plays, then it moves straight on to 116,
            // which is not drawn.
            case 115: // 's'
                setAction(116);
                break;

            default:
                updateState();
                break;
            }
            break;

        case -1: // '\uFFFF'
            // Set-up places the trigger rectangle: its top is 60 below the actor, its bottom is
            // the floor found by the scan, and its sides are the reach on either side, narrowed by
            // the wall scans.
            loadLayer();
            setAction(1000);
            setSpeed(stats2[6]);
            setAnim(0);
            int midX = bounds[0] + bounds[2] >> 1;
            int floorY;
            // scan downwards for the first blocked tile
            for (floorY = bounds[3] + 1; floorY < Game.entityType && !isBlockedTile(getColumnOffset(midX, floorY)); floorY += 20)
            {
            }
            // The floor is snapped down to a multiple of 20: a scan ending at 347 gives 340.
            stats[1] = bounds[3] + 60;
            stats[3] = floorY / 20 * 20;
            // The reach uses the same rounded-up rule as the trigger check, with the gap measured
            // to the floor.
            dx = (stats[3] - bounds[3] - (player.bounds[3] - player.bounds[1]) + 9 - 1) / 9 * 6 + (bounds[2] - bounds[0] >> 1);
            stats[0] = posX2 - dx;
            int scanX = posX2;
            // The scan steps left 20 px at a time, at most 10 steps, sampling top, floor-20 and
            // the midpoint. Where two of the three samples give getColumnOffset of 20 or more, the
            // left edge is pulled in to that x.
            for (int step = 0; step < 10 && scanX > stats[0]; step++)
            {
                scanX = posX2 - step * 20;
                int hits = 0;
                if (getColumnOffset(scanX, stats[1]) >= 20)
                {
                    hits++;
                }
                if (getColumnOffset(scanX, stats[3] - 20) >= 20)
                {
                    hits++;
                }
                if (getColumnOffset(scanX, stats[1] + stats[3] - 20 >> 1) >= 20)
                {
                    hits++;
                }
                if (hits >= 2)
                {
                    stats[0] = scanX;
                    break;
                }
            }
            // The scan for the right edge mirrors the left one.
            stats[2] = posX2 + dx;
            scanX = posX2;
            for (int step = 0; step < 10 && scanX < stats[2]; step++)
            {
                scanX = posX2 + step * 20;
                int hits = 0;
                if (getColumnOffset(scanX, stats[1]) >= 20)
                {
                    hits++;
                }
                if (getColumnOffset(scanX, stats[3] - 20) >= 20)
                {
                    hits++;
                }
                if (getColumnOffset(scanX, stats[1] + stats[3] - 20 >> 1) >= 20)
                {
                    hits++;
                }
                if (hits >= 2)
                {
                    stats[2] = scanX;
                    break;
                }
            }
            setAnim(0);
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Thrower. With flags2 at 0 it lies dormant in state 1. With flags2 at 65536 it waits in 106,
     * winds up in 109 and throws a projectile into children[0]. Running out of hp leads to 114 and
     * then 115.
     */
    private boolean handleSpawnEvent(int command, int subCommand)
    {
        switch (command)
        {
        case 2: // '\002'
            switch (state)
            {
            case 115: // 's'
                // The finishing state spawns an effect of kind 24.
                spawn(24, true);
                resetAnimation();
                break;

            case 114: // 'r'
                // Entering 114 plays animation 15 with 115 as the follow-up, stops the actor and
                // plays sound 40.
                changeAction(15, 115);
                halt();
                Game.playSound(40);
                break;

            case 106: // 'j'
                setAnim(0);
                halt();
                break;

            case 109: // 'm'
                changeAction(6, 106);
                followTarget(player);
                halt();
                break;
            }
            break;

        case 1005:
        case 1027:
        case 1002:
            addCounter(-loadProgress);
            if (getHp() <= 0)
            {
                // Without a nonzero stats2[6] a thrower that has run out of hp does not change
                // state.
                if (stats2[6] != 0)
                {
                    setAction(114);
                }
                break;
            }
            if (flags2 == 0)
            {
                // A dormant thrower is passed to hitTest with the same values the active branch
                // switches on: flags2 65536 and state 106.
                hitTest(0x10000, 106);
            }
            applyFrameFlags(4);
            break;

        case 0: // '\0'
            applyGravity(true);
            // Gravity applies every frame, but applyMove runs only for a selectable actor while
            // the player is not in state 27 or 28.
            if (isSelectable() && player.state != 27 && player.state != 28)
            {
                applyMove(false, true);
            }
            setFacing(0, 1);
            switch (flags2)
            {
            case 65536:
                switch (state)
                {

                case 106: // 'j'
                    followTarget(player);
                    // A throw needs the actor on screen and timer at least stats2[9].
                    if (isInsideScreen(bounds) && timer >= stats2[9])
                    {
                        setAction(109);
                    }
                    break;

                case 114: // 'r'
                    updateState();
                    break;

                case 109: // 'm'
                    // The projectile is released only on animation frames whose frame flags are
                    // positive.
                    if (sprite.layer.getFrameFlags(sprite.layer.getFrameId(sprite.sequenceId, sprite.frameIndex)) > 0)
                    {
                        int[] box = scaleBounds(scratchRect2, 0);
                        // The shot travels over 30 steps: a horizontal offset of 56 gives
                        // (56<<8)/30 = 477, and a dropY of 0 gives a vertical speed of -129600/30
                        // = -4320.
                        int dirX = isFacingRight() ? -56 : 56;
                        int dropY = player.bounds[1] + 20 - midY(box);
                        int speedX = (dirX << 8) / 30;
                        int speedY = ((dropY << 8) - 129600) / 30;
                        Actor shot = createActor(-9, posX2, bounds[1], 7, 0x80000000, Game.sprites[50]);
                        shot.setTarget(countPoints(box), midY(box));
                        shot.setPosition2(speedX, speedY);
                        shot.moveBy(0, 288);
                        shot.setSpeed(600);
                        shot.addFlags2(0x80000000);
                        shot.addFlags(24576);
                        shot.addFlag(0x200000);
                        // Each throw replaces the previous children[0], so only the latest shot is
                        // drawn by updateChildren.
                        children[0] = shot;
                        Game.playSound(30);
                    }
                    updateState();
                    break;
                }
                break;

            case 0: // '\0'
                switch (state)
                {
                case 1: // '\001'
                    // A dormant thrower wakes when it is alive and the player is facing it.
                    if (isAlive() && player.isFacing(this))
                    {
                        hitTest(0x10000, 106);
                    }
                    break;
                }
                break;
            }
            break;

        case -2:
        case -1: // '\uFFFF'
        case 4: // '\004'
            // Set-up settles the actor on the floor, puts it in dormant state 1 and takes its
            // speed from stats2[10].
            if (command == 4 && subCommand == 32 || command == -1 || command == -2)
            {
                dropToFloor();
                setAction(1);
                addFlag(32768);
                setSpeed(stats2[10]);
            }
            break;
        }
        return true;
    }

}
