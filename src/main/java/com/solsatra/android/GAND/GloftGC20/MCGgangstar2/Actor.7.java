package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    static Actor player;
    public static short[] dirOffsets;
    public static byte[] offsetY;
    static int sharedState;
    public static int[] actionParams = new int[3];
    public static int baseStep = Config2.toFixed(22);
    public static int globalState = 0;
    static int viewRange = Config2.toFixed(380);
    public static int difficulty = 3;
    public int aggression;
    public int pathState;
    public Actor target;
    private Actor target2;
    public SoundPlayer soundPlayer;
    public short typeId;
    public int x;
    public int y;
    public int depth;
    public int pathTarget;
    private boolean engaged;
    private byte actionSub;
    private int attackTimer;
    int targetX;
    int targetY;
    private int hitTimer;
    private int aiMode;
    int energy = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] props = new byte[19];
    final short[] stats = new short[10];
    int angle = 0;
    private boolean flagged = false;
    public boolean dead = false;
    public int pendingAction = -1;
    private boolean marked = false;
    private int hitState = 0;
    private int deathTimer = 0;

    // The low byte of action selects the action, the next byte carries its amount.
    private void performAction(int action, Actor other) {
        int dir = 0;
        switch (action & 0xff) {
            case 1:
                setState((byte) 2, other);
                break;
            case 2:
                if (this.props[6] == 2 && tryMoveTo(other, false)) {
                    setState((byte) (action >> 8), other);
                }
                break;
            case 6:
                if (!this.dead) {
                    // Types 44 and 47 and above, and actors flagged 0x20000 or 0x20, skip this
                    // reaction. Type 18 depends on the player's props[3].
                    if (this.props[6] < 47 && this.props[6] != 44 && (this.flags & 0x20000) != 131072 && (this.flags & 0x20) != 32) {
                        if (this.props[6] == 18) {
                            if (Game.player.props[3] != 2) {
                                this.props[2] = -1;
                                enterCooldown();
                            } else {
                                this.energy = 0;
                                updateSpriteScale();
                            }
                        } else {
                            startAttack(other, 33, 2);
                        }
                    }
                    // Flag 0x40000000 blocks damage here and in cases 9 and 13. Case 11 does
                    // nothing at all for a target with this flag.
                    if (this.stats[0] > 0 && (this.flags & 0x40000000) != 1073741824) {
                        int n2 = action >> 8 & 0xFF;
                        if ((this.flags & 0x20000) != 0x20000) {
                            this.hitState = 2;
                        }
                        // hitTimer is set to -10000 on each hit.
                        this.hitTimer = -10000;
                        this.stats[0] = (short)(this.stats[0] - n2);
                        if (Game.activeSkill != -1 && Game.activeSkill == this.props[8] && this.props[6] != 44 && (this.flags & 0x20000) != 0x20000) {
                            handleAction(12, other);
                            this.engaged = false;
                            if (this.props[6] != 15 && (this.flags & 0x80000000) != Integer.MIN_VALUE) {
                                if ((this.flags & 0x20) == 32) {
                                    startAttack(other, 26, 1);
                                } else {
                                    setState((byte)9, other);
                                    if (other == Game.player && Game.pendingAction2 >= 0) {
                                        startAttack(other, 33, 2);
                                    }
                                }
                            }
                        }
                        setAnimFrame(this, 28, this.props[1], 1);
                        // At zero health, health is clamped and flag 0x400 set. The death frame
                        // starts with deathTimer reset, and the break skips the hit effect below.
                        if (this.stats[0] <= 0) {
                            this.stats[0] = 0;
                            this.flags |= 0x400;
                            setAnimFrame(this, 29, this.props[1], -1);
                            this.deathTimer = 0;
                            break;
                        }
                        Game.spawnEffect(this.x, this.y, 2, 0, -1, -1);
                    }
                }
                break;
            case 7:
                handleCollision();
                break;
            case 9:
                if ((this.flags & 0x40000000) != 1073741824 && this.props[6] != 43 && this.props[6] != 2 && this.props[6] != 42) {
                    this.stats[0] = (short)(this.stats[0] - (action >> 8 & 0xff));
                    if (this.stats[0] <= 0) {
                        this.stats[0] = 0;
                    }
                    if (this.props[6] == 18) {
                        enterCooldown();
                        this.props[2] = -1;
                    }
                    if (Game.choiceToggle && this.props[6] == 0) {
                        setState((byte)7, null);
                    } else if ((this.flags & 0x20) == 0 && this.props[6] == 0 && this.props[3] == 0) {
                        setState((byte)7, other);
                    }
                    if (other == null) {
                        this.targetX = this.x;
                        this.targetY = this.y;
                        break;
                    }
                    this.targetX = other.x;
                    this.targetY = other.y;
                    break;
                }
                break;
            case 11:
                if ((other.flags & 0x40000000) != 1073741824) {
                    steerToward(other);
                    if (other == Game.player) {
                        resetSlots();
                    }
                    if (Game.spritePending && this.props[6] != 44) {
                        // An amount of 0 takes no health, but case 9 still updates state and
                        // targetX/targetY.
                        performAction(9, other);
                    } else if (Config2.absValue(other.velX) + Config2.absValue(other.velY) > Config2.toFixed(2000 / Game.attackSpeed)) {
                        // Passes the actor's own stats[0] as the amount for case 9, which keeps
                        // only the low byte. With stats[0] at 100 the action is 0x6409, which
                        // subtracts 100 and leaves 0.
                        performAction(this.stats[0] << 8 | 0x9, other);
                    } else {
                        // 2569 is 0x0A09, so case 9 runs with an amount of 10.
                        performAction(2569, other);
                    }
                    if ((this.flags & 0x400) == 0) {
                        // -25 is ~24, which clears bits 0x08 and 0x10 before the 0x400 flag is
                        // set.
                        this.flags &= -25;
                        this.flags |= 0x400;
                        this.deathTimer = 0;
                        if (this.props[2] >= 0) {
                            this.props[2] = -1;
                            if (this.props[6] == 0) {
                                setState(this.props[3] != 0 && this.typeId < 2 ? (byte)8 : (byte)7, other);
                            }
                        }
                    }
                    this.props[1] /= 4;
                    setAnimFrame(this, 28, this.props[1], -1);
                }
                break;
            case 12:
                // Only an actor with no props[8] value and no positive props[3] has nothing to
                // spawn. Clearing props[8] below does not stop a repeat while props[3] is
                // positive.
                if (this.props[8] < 0 && this.props[3] <= 0) {
                    break;
                }
                Game.menuFlags[11] = 0;
                Game.menuFlags[0] = 7;
                Game.menuFlags[2] = Config2.roundFixed(this.x);
                Game.menuFlags[3] = Config2.roundFixed(this.y);
                Game.menuFlags[10] = -1;
                Game.menuFlags[4] = 0;
                Game.menuFlags[5] = 0;
                Actor spawned = createActor(Game.menuFlags);
                spawned.flags = 0;
                spawned.stats[9] = 1;
                // A positive props[3] gives type props[3] - 1; otherwise props[8] is used.
                spawned.typeId = this.props[3] > 0 ? (byte)(this.props[3] - 1) : (short)this.props[8];
                // The spawn is first tried 20 units lower. If that cell's height differs from
                // depth, it returns to the actor's y; if that still differs, it moves 20 units
                // higher. No further check is made.
                spawned.y += Config2.toFixed(20);
                if ((Game.getRecordHeight(TileMap.cellIndex(0, Config2.roundFixed(spawned.x), Config2.roundFixed(spawned.y))) & ~0xe0) != this.depth) {
                    spawned.y -= Config2.toFixed(20);
                    if ((Game.getRecordHeight(TileMap.cellIndex(0, Config2.roundFixed(spawned.x), Config2.roundFixed(spawned.y))) & ~0xe0) != this.depth) {
                        spawned.y -= Config2.toFixed(20);
                    }
                }
                spawned.depth = this.depth;
                spawned.props[6] = 0;
                spawned.pendingAction = -1;
                spawned.flags = 0;
                spawned.velX = 0;
                spawned.velY = 0;
                spawned.energy = 0;
                spawned.props[1] = 0;
                // A props[8] of 1 is handled as 11, which gives stats[9] a range of 5 to 30
                // instead of 1 to 5.
                if (this.props[8] == 1) {
                    this.props[8] = 11;
                }
                if (this.props[8] == 11) {
                    spawned.stats[9] = (short)Config2.randomRange(5, 30);
                } else {
                    spawned.stats[9] = (short)Config2.randomRange(1, 5);
                }
                spawned.selectFrame();
                // The spawned actor is flagged 0x800 and registered only when it matches the
                // active skill.
                if (Game.activeSkill == this.props[8] && Game.activeSkill != -1) {
                    spawned.flags |= 0x800;
                    Game.registerActor(spawned);
                }
                spawned.props[6] = 0;
                this.props[8] = -1;
                break;
            case 13:
                // An actor with props[2] or props[4] set loses its energy when hit, and props[2]
                // is cleared.
                if (this.props[2] != -1 || this.props[4] != -1) {
                    setEnergy(0);
                    if (this.props[2] >= 0) {
                        this.props[2] = -1;
                    }
                }
                if (this.stats[0] > 0 && (this.flags & 0x40000000) != 1073741824) {
                    if ((this.flags & 0x20) == 32 && Game.lastKey == 0 && other == Game.player) {
                        advanceLevel();
                    }
                    this.hitState = 2;
                    this.stats[0] = (short)(this.stats[0] - (action >> 8 & 0xff));
                    if (Game.activeSkill != -1 && Game.activeSkill == this.props[8]) {
                        handleAction(12, other);
                        this.engaged = false;
                        if (this.props[6] != 15 && (this.flags & 0x80000000) != Integer.MIN_VALUE) {
                            setState((byte)9, other);
                        }
                    } else if (this.props[6] < 47) {
                        if (this.props[6] == 18) {
                            this.props[2] = -1;
                            enterCooldown();
                        }
                        if (this.pendingAction != -1) {
                            setState((byte) this.pendingAction, other);
                            this.aggression = 100;
                        } else if (this.aggression < Config2.randomRange(0, 100) && (this.flags & 0x800) != 2048 && this.aiMode != 1 && (this.props[6] < 26 || this.props[6] > 41) || (this.flags & 0x80000000) == Integer.MIN_VALUE) {
                            setState((byte)7, other);
                        } else {
                            setState((byte)9, other);
                        }
                    }
                    if (this.stats[0] <= 0) {
                        this.stats[0] = 0;
                        this.hitState = 4;
                        this.flags |= 0x400;
                        setAnimFrame(this, 29, this.props[1], -1);
                        this.deathTimer = 0;
                    } else if ((this.flags & 0x400) != 1024) {
                        setAnimFrame(this, 28, this.props[1], -1);
                    } else if ((this.flags & 0x80000000) != Integer.MIN_VALUE) {
                        setAnimFrame(this, 33, this.props[1], 1);
                    }
                    // Knock back along the attacker's facing direction.
                    if (other == Game.player && other.actionSub < 3) {
                        int n4 = this.x;
                        int n5 = Config2.toFixed(1);
                        int n6;
                        // The attacker's facing comes from the sign of dirOffsets at props[1] * 8.
                        // The knockback is 1 unit that way.
                        if (dirOffsets[other.props[1] << 2 << 1] > 0) {
                            n6 = 1;
                        } else if (dirOffsets[other.props[1] << 2 << 1] == 0) {
                            n6 = 0;
                        } else {
                            n6 = -1;
                        }
                        this.x = n4 + n5 * n6;
                    }
                    // actionSub 2 meets both this test and the one above, so it gets the 1-unit
                    // push and the sprite flip.
                    if (other == Game.player && other.actionSub >= 2) {
                        int n7;
                        if (dirOffsets[other.props[1] << 2 << 1] > 0) {
                            n7 = 1;
                        } else if (dirOffsets[other.props[1] << 2 << 1] == 0) {
                            n7 = 0;
                        } else {
                            n7 = -1;
                        }
                        if (n7 > 0) {
                            this.soundPlayer.setTransform(0);
                        } else {
                            this.soundPlayer.setTransform(2);
                        }
                    }
                    if (other == Game.player && other.actionSub == 3) {
                        dir = this.x;
                        // The index is 4 * difficulty + 2, so offsetY[14] at difficulty 3. The
                        // whole-number halving happens before the fixed-point conversion.
                        int n9 = Config2.toFixed(offsetY[(other.actionSub + 1) * difficulty + 2] / 2);
                        int n10;
                        if (dirOffsets[other.props[1] << 2 << 1] > 0) {
                            n10 = 1;
                        } else if (dirOffsets[other.props[1] << 2 << 1] == 0) {
                            n10 = 0;
                        } else {
                            n10 = -1;
                        }
                        this.x = dir + n9 * n10;
                    }
                    markAttacker(this);
                    // If moveActor returns true, the attacker is set 24 units from this actor, on
                    // the side it already stands.
                    if (moveActor(this, true)) {
                        if (other.x >= this.x) {
                            other.x = this.x + Config2.toFixed(24);
                        } else {
                            other.x = this.x - Config2.toFixed(24);
                        }
                    }
                    target2.hasAttackTarget();
                    break;
                }
                break;
            case 14:
                startAttack(other, 33, 2);
                break;
        }
    }

    private void rotate(int n, boolean b, int n2) {
        // Direction only changes while energy is nonzero.
        if (this.energy != 0) {
            this.props[1] += n;
            // The low two bits of n2 pick 4, 8 or 16 directions and wrap props[1] to match. With 8
            // directions and props[1] at 3, angle is toFixed(256 - 96) = toFixed(160). A mode of 0
            // adds n without wrapping and leaves angle unchanged.
            switch (n2 & 0x3) {
                case 1: {
                    this.props[1] &= 3;
                    this.angle = Config2.toFixed(256 - (this.props[1] << 6));
                    break;
                }
                case 2: {
                    this.props[1] &= 7;
                    this.angle = Config2.toFixed(256 - (this.props[1] << 5));
                    break;
                }
                case 3: {
                    this.props[1] &= 15;
                    this.angle = Config2.toFixed(256 - (this.props[1] << 4));
                    break;
                }
            }
            updateSpriteScale();
            // The 4-direction mode keeps its current frame.
            if ((n2 & 0x3) != 1) {
                selectFrame();
            }
        }
    }

    // Tries a single-axis step from the tile at index while heading toward the target.
    private boolean tryMove(int index, int stepX, int stepY) {
        boolean moved;
        // Only single-axis steps are tried, and only while a target exists.
        if (stepX != 0 && stepY != 0 || this.target == null) {
            moved = false;
        } else if (((this.target.x - this.x >= 0) ? 1 : -1) != -stepX && ((this.target.y - this.y >= 0) ? 1 : -1) != -stepY && (Config2.absValue(Config2.roundFixed(this.target.y - this.y)) >= 10 || ((this.target.y - this.y >= 0) ? 1 : -1) != stepY) && (Config2.absValue(Config2.roundFixed(this.target.x - this.x)) >= 10 || ((this.target.x - this.x >= 0) ? 1 : -1) != stepX)) {
            int n;
            if (stepX != 0 && stepY == 0) {
                n = index + stepX;
                // A horizontal step requires the current cell's height to equal depth.
                if ((Game.getRecordHeight(index) & ~0xe0) != this.depth) {
                    return false;
                }
            } else if (stepY < 0) {
                // An upward step checks the cell three rows up. Otherwise the cell two rows up is
                // used when the row above carries 0x40.
                n = index - TileMap.getMapWidth() * 3;
            } else if ((Game.getRecordHeight(index - TileMap.getMapWidth()) & 0x40) != 0) {
                n = index - (TileMap.getMapWidth() << 1);
            } else {
                n = index;
            }
            if (n >= 0) {
                int n2 = Game.getRecordHeight(n);
                int n3 = (n2 & 0xFFFFFF1F);
                // The destination's height, with bits 5 to 7 cleared, must be at least depth + 2.
                // No move is allowed while attackTimer is nonzero.
                if (n3 - 2 >= this.depth && this.attackTimer == 0) {
                    placeAt(index, stepX, stepY, n3);
                    // A cell flagged 0x40 still receives the actor. When pathState is 0 or 2, the
                    // path is dropped and false is returned.
                    if ((n2 & 0x40) == 64 && (this.pathState == 2 || this.pathState == 0)) {
                        this.pathState = -1;
                        this.pathTarget = -1;
                        return false;
                    }
                    return true;
                } else if (stepY != 0) {
                    if (stepY < 0) {
                        n = index - (TileMap.getMapWidth() << 1);
                    } else if ((Game.getRecordHeight(index - TileMap.getMapWidth()) & 0x40) != 0) {
                        n = index - TileMap.getMapWidth();
                    } else {
                        n = index;
                    }
                    n2 = Game.getRecordHeight(n);
                    n3 = (n2 & 0xFFFFFF1F);
                    if (n >= 0) {
                        if (n3 - 2 >= this.depth && this.attackTimer == 0) {
                            placeAt(index, stepX, stepY, n3);
                            if ((n2 & 0x40) == 64 && (this.pathState == 2 || this.pathState == 0)) {
                                this.pathState = -1;
                                this.pathTarget = -1;
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
            moved = false;
        } else {
            moved = false;
        }
        return moved;
    }
}
