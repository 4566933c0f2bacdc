/*
 * Holds per-kind, per-level stat tables filled by loadStats and read by the static getters, and
 * runs one moving unit whose behaviour is chosen by an action code kept in actionParams[0]. Each
 * start method (startAction, startRepair, fire, spawn or startRally) writes that code, picks an
 * animation sequence, and then activates the unit, which registers it in host layers chosen by the
 * code. Each tick, updateLogic switches on the code, looks at the tile under the unit, and routes
 * through dispatchAction or onDeath to a handler that passes position and facing to the host
 * Actor's commander, transport or rally unit. Kind 5 instead walks toward LevelScene.player and
 * adds ammo on contact. onHurt must run before any start method because it allocates buffer and
 * actionParams.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class ZombieWoodUnit extends ZombieUnit {
    /**
     * Speed given to subSprites[1] when it is moved over moveDuration by startAction and fire kind
     * 3.
     */
    public static int moveOffset;
    public static int moveDuration;
    /**
     * Kind 5 switches to chasing the player once subSprites[0].position is at or below this value.
     */
    public static int arriveDistance;
    public static int spareLimit;
    /**
     * In guard mode (code 100, phase 0), onDeath fires once subSprites[0].position drops below
     * this value.
     */
    public static int chaseRange;
    public static int jumpOffset;
    /**
     * Initial speed of subSprites[0] in spawn.
     */
    public static int startOffset;
    /**
     * Kind 5 in phase 3 gives ammo once its distance to the player is under this value.
     */
    public static int attackRange;
    /**
     * restOffset and restDuration drive subSprites[1] for fire kind 4.
     */
    public static int restOffset;
    public static int restDuration;

    /**
     * Indexed by the kind in startMove and passed to beginMoveDefault as its boolean argument; it
     * has entries for kinds 0 to 5.
     */
    public static boolean[] passableFlags = { true, true, true, true, false, true };
    /**
     * Indexed by facing 0 to 3 in isBlocked; each entry is one tile value that counts as stopping
     * for that facing.
     */
    private static int[] blockedKinds = { 1, 11, 13, 9 };

    /**
     * Each table has one row per level 0 to 4, and each row is the record passed to loadStats
     * minus its 5 header entries; a row stays null until its record is loaded, and a getter that
     * reads a null row throws NullPointerException.
     */
    static short[][] siegeStats = new short[5][];
    static short[][] rangedStats = new short[5][];
    static short[][] tankStats = new short[5][];
    static short[][] fastStats = new short[5][];
    static short[][] meleeStats = new short[5][];
    static short[][] bossStats = new short[5][];

    /**
     * getTargetId maps a stat column value of 0 to 3 to the entry here, for example 2 gives 8.
     */
    private static int[] costByKind = { 1, 12, 8, 6 };
    /**
     * [0] action code, [1] level, [2] strength, [3] speed; onHurt allocates it.
     */
    private int[] actionParams;
    /**
     * Sub-state within a code: 0 and 1 for guard code 100, 2 and 3 for kind 5.
     */
    private byte phase;

    public ZombieWoodUnit(Board host) {
        super(host);
    }

    /**
     * Returns column 18 of the meleeStats row; level must be 0 to 4 with its row loaded.
     */
    public static int getRangedReload(int level) {
        return meleeStats[level][18];
    }

    /**
     * Records kind and level, then sets frame and base sequence from columns 6 and 7 of the kind's
     * table; kind 40 shares the fast table, and an unknown kind uses frame 0 and sequence 0.
     * subSprites[0] is sent toward angle over duration with speed 0 and given lifetime as
     * timeLeft, while subSprites[1] is stopped so no vertical motion remains from earlier use.
     * Callers that need a nonzero launch speed set it after this call.
     */
    private void startMove(int angle, int kind, int level, boolean fullPower, int duration, int lifetime, int strength, int mode, int speed) {
        this.actionParams[0] = kind;
        this.actionParams[1] = level;
        this.setTile(1, 1);
        int angleIndex = GameEngine.mathHelper.angleToIndex16(angle);
        // fullPower forces strength to 100, which sendMoveOrder later reads to arm the rally unit.
        this.actionParams[2] = fullPower ? 100 : strength;
        this.actionParams[3] = speed;
        short frame;
        int baseSequence;
        switch (kind) {
            case 0:
                frame = bossStats[level][6];
                baseSequence = bossStats[level][7];
                break;
            case 1:
                frame = meleeStats[level][6];
                baseSequence = meleeStats[level][7];
                break;
            case 2:
            case 40:
                frame = fastStats[level][6];
                baseSequence = fastStats[level][7];
                break;
            case 3:
                frame = tankStats[level][6];
                baseSequence = tankStats[level][7];
                break;
            case 4:
                frame = rangedStats[level][6];
                baseSequence = rangedStats[level][7];
                break;
            case 5:
                frame = siegeStats[level][6];
                baseSequence = siegeStats[level][7];
                break;
            default:
                frame = 0;
                baseSequence = 0;
                break;
        }

        // mode 16 picks the sequence variant that matches the launch angle
        this.beginMoveDefault(mode == 16 ? baseSequence + angleIndex : baseSequence, passableFlags[kind], GameEngine.baseWidth);
        this.setFlippedX(false);
        this.setFrame(frame);
        this.activate();
        this.subSprites[0].moveToCell(angle, duration);
        this.subSprites[0].speed = 0;
        this.subSprites[0].timeLeft = lifetime;
        this.subSprites[1].stop();
    }

    /**
     * Returns false, which every caller treats as reaching a stopping tile, when tile equals
     * blockedKinds[facing], 27, or facing + 15; for example, with facing 2 the stopping tiles are
     * 13, 27 and 17. facing must be 0 to 3.
     */
    private boolean isBlocked(int tile) {
        int facing = this.facing;
        return tile != blockedKinds[facing] && tile != 27 && tile != facing + 15;
    }

    public static int getTankReload(int level) {
        return tankStats[level][18];
    }

    /**
     * Converts column 17 from degrees to the engine's angle unit; kinds other than 1 and 3 convert
     * 0.
     */
    public static int getAttackSound(int kind, int level) {
        short value = 0;
        switch (kind) {
            case 1:
                value = meleeStats[level][17];
                break;
            case 3:
                value = tankStats[level][17];
                break;
            default:
                break;
        }
        return GameEngine.mathHelper.degreesToAngle(value);
    }

    // Drops the 5-entry record header and stores column 12 as a 10-bit fixed point fraction of 100.
    public static void loadStats(int type, short[] record) {
        short[] stats = new short[record.length - 5];
        for (int index = 0; index < stats.length; index++) {
            stats[index] = record[index + 5];
        }

        // Types 43 to 48 fill the boss, melee, fast, tank, ranged and siege tables, and any other
        // type is dropped. The level slot comes from stats[9], which is record[14], and must be 0
        // to 4. Column 12 becomes value * 1024 / 100, so 50 is stored as 51200 / 100 = 512; stored
        // values up to 3199 fit in a short after this.
        switch (type) {
            case 43: {
                short level = stats[9];
                stats[12] = (short) ((stats[12] << 10) / 100);
                bossStats[level] = stats;
                break;
            }
            case 44: {
                short level = stats[9];
                stats[12] = (short) ((stats[12] << 10) / 100);
                meleeStats[level] = stats;
                break;
            }
            case 45: {
                short level = stats[9];
                stats[12] = (short) ((stats[12] << 10) / 100);
                fastStats[level] = stats;
                break;
            }
            case 46: {
                short level = stats[9];
                stats[12] = (short) ((stats[12] << 10) / 100);
                tankStats[level] = stats;
                break;
            }
            case 47: {
                short level = stats[9];
                stats[12] = (short) ((stats[12] << 10) / 100);
                rangedStats[level] = stats;
                break;
            }
            case 48: {
                short level = stats[9];
                stats[12] = (short) ((stats[12] << 10) / 100);
                siegeStats[level] = stats;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Used only by kind 5: it sets phase 3, so later ticks chase the player, and sets walking
     * speed from siegeStats column 18 shifted by 10, so 3 becomes 3072.
     */
    private void steerToTarget() {
        int level = this.actionParams[1];
        this.phase = 3;
        int position = this.subSprites[0].position;
        ZombieWoodGameScreen target = LevelScene.player;
        this.subSprites[0].walkTo(target.posX, target.posZ, position, false);
        int speed = siegeStats[level][18] << 10;
        this.subSprites[0].speed = speed;
    }

    /**
     * Deactivates first, so each handler runs on an inactive unit; it then routes by action code
     * in the same way as onDeath.
     */
    private void dispatchAction() {
        this.deactivate();
        switch (this.actionParams[0]) {
            case 0:
            case 1:
            case 2:
                this.sendMoveOrder();
                break;
            case 3:
            case 53:
                this.sendToTransport();
                break;
            case 4:
                this.deactivate();
                break;
            case 54:
                this.sendAttackOrder();
                break;
            case 55:
                this.sendHealCommand();
                break;
            case 56:
                this.sendRetreatCommand();
                break;
            case 100:
                this.updateGuard();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the current position and facing to the host's commander; heal and attack below follow
     * the same pattern.
     */
    private void sendRetreatCommand() {
        this.deactivate();
        ((Actor) this.host).getCommander().retreatAt(this.posX, this.posZ, this.facing);
    }

    private void sendHealCommand() {
        this.deactivate();
        ((Actor) this.host).getCommander().healAt(this.posX, this.posZ, this.facing);
    }

    /**
     * Switches the sequence only on the first call, to sequenceB[getMoveTarget() - 12] + 17, and
     * sets phase 1, so updateLogic then waits for the animation to finish before deactivating.
     */
    private void updateGuard() {
        if (this.phase != 1) {
            int index = this.getMoveTarget() - 12;
            this.beginMoveDefault(ZombieUnit.sequenceB[index] + 17, false, GameEngine.baseWidth);
            this.phase = 1;
        }
    }

    /**
     * Starts a repair on the host's transport with this unit's strength and getSpeed(), then moves
     * the transport to this x and z at height 0.
     */
    private void sendToTransport() {
        this.deactivate();
        Actor transport = ((Actor) this.host).getTransport();
        transport.startRepair(this.actionParams[2], this.getSpeed());
        transport.teleportTo(this.posX, 0, this.posZ);
    }

    /**
     * The keep-alive value comes from column 18 for boss and fast and column 19 for melee; only a
     * value of exactly 1 leaves this unit active. The rally unit is placed one unit ahead in z and
     * armed only when strength is exactly 100, which is the fullPower case.
     */
    private void sendMoveOrder() {
        int kind = this.actionParams[0];
        int level = this.actionParams[1];
        short keepAlive;
        switch (kind) {
            case 0:
                keepAlive = bossStats[level][18];
                break;
            case 1:
                keepAlive = meleeStats[level][19];
                break;
            case 2:
                keepAlive = fastStats[level][18];
                break;
            default:
                keepAlive = 0;
                break;
        }

        if (keepAlive != 1) {
            this.deactivate();
        }

        int x = this.posX;
        int y = this.posY;
        int z = this.posZ + 1;
        Actor rally = ((Actor) this.host).getRallyUnit();
        rally.teleportTo(x, y, z);
        if (this.actionParams[2] == 100) {
            rally.setArmed(1);
        } else {
            rally.setArmed(0);
        }
    }

    private void sendAttackOrder() {
        // The 2500 argument is fixed whatever the kind and level.
        this.deactivate();
        ((Actor) this.host).getCommander().attackAt(this.posX, this.posZ, this.facing, 2500);
    }

    /**
     * Returns column 13, or -1 for any other kind, including 40.
     */
    public static int getHealth(int kind, int level) {
        short value;
        switch (kind) {
            case 0:
                value = bossStats[level][13];
                break;
            case 1:
                value = meleeStats[level][13];
                break;
            case 2:
                value = fastStats[level][13];
                break;
            case 3:
                value = tankStats[level][13];
                break;
            case 4:
                value = rangedStats[level][13];
                break;
            case 5:
                value = siegeStats[level][13];
                break;
            default:
                value = -1;
                break;
        }
        return value;
    }

    /**
     * getArmor, getSpeed, getCost, getMoveSpeed, getSightRange and getDamage read kind 40 from the
     * fast table, but getHealth and getRange do not.
     */
    public static int getArmor(int kind, int level) {
        short value;
        switch (kind) {
            case 0:
                value = bossStats[level][8];
                break;
            case 1:
                value = meleeStats[level][8];
                break;
            case 2:
            case 40:
                value = fastStats[level][8];
                break;
            case 3:
                value = tankStats[level][8];
                break;
            case 4:
                value = rangedStats[level][8];
                break;
            case 5:
                value = siegeStats[level][8];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Shifts column 10 left by 10 into the fixed-point speed unit, so 4 becomes 4096; an unknown
     * kind returns 0.
     */
    public static int getSpeed(int kind, int level) {
        short value = 0;
        switch (kind) {
            case 0:
                value = bossStats[level][10];
                break;
            case 1:
                value = meleeStats[level][10];
                break;
            case 2:
            case 40:
                value = fastStats[level][10];
                break;
            case 3:
                value = tankStats[level][10];
                break;
            case 4:
                value = rangedStats[level][10];
                break;
            case 5:
                value = siegeStats[level][10];
                break;
            default:
                break;
        }
        return value << 10;
    }

    /**
     * An unknown kind returns Integer.MAX_VALUE rather than 0.
     */
    public static int getRange(int kind, int level) {
        int value;
        switch (kind) {
            case 0:
                value = bossStats[level][14];
                break;
            case 1:
                value = meleeStats[level][14];
                break;
            case 2:
                value = fastStats[level][14];
                break;
            case 3:
                value = tankStats[level][14];
                break;
            case 4:
                value = rangedStats[level][14];
                break;
            case 5:
                value = siegeStats[level][14];
                break;
            default:
                value = Integer.MAX_VALUE;
                break;
        }
        return value;
    }

    public static int getDamage(int kind, int level) {
        short value;
        switch (kind) {
            case 0:
                value = bossStats[level][16];
                break;
            case 1:
                value = meleeStats[level][16];
                break;
            case 2:
            case 40:
                value = fastStats[level][16];
                break;
            case 3:
                value = tankStats[level][16];
                break;
            case 4:
                value = rangedStats[level][16];
                break;
            case 5:
                value = siegeStats[level][16];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Returns column 12 as loadStats stored it, already scaled by 1024 / 100, so a record value of
     * 50 comes back as 512.
     */
    public static int getCost(int kind, int level) {
        short value;
        switch (kind) {
            case 0:
                value = bossStats[level][12];
                break;
            case 1:
                value = meleeStats[level][12];
                break;
            case 2:
            case 40:
                value = fastStats[level][12];
                break;
            case 3:
                value = tankStats[level][12];
                break;
            case 4:
                value = rangedStats[level][12];
                break;
            case 5:
                value = siegeStats[level][12];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Column 11 shifted by 10, the same as getSpeed.
     */
    public static int getMoveSpeed(int kind, int level) {
        short value = 0;
        switch (kind) {
            case 0:
                value = bossStats[level][11];
                break;
            case 1:
                value = meleeStats[level][11];
                break;
            case 2:
            case 40:
                value = fastStats[level][11];
                break;
            case 3:
                value = tankStats[level][11];
                break;
            case 4:
                value = rangedStats[level][11];
                break;
            case 5:
                value = siegeStats[level][11];
                break;
            default:
                break;
        }
        return value << 10;
    }

    public static int getSightRange(int kind, int level) {
        short value;
        switch (kind) {
            case 0:
                value = bossStats[level][15];
                break;
            case 1:
                value = meleeStats[level][15];
                break;
            case 2:
            case 40:
                value = fastStats[level][15];
                break;
            case 3:
                value = tankStats[level][15];
                break;
            case 4:
                value = rangedStats[level][15];
                break;
            case 5:
                value = siegeStats[level][15];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Kinds 1, 3 and 4 keep the default 45, while kinds 5 and 40 return engine angle constants
     * instead of a table value.
     */
    public static int getBuildTime(int kind, int level) {
        int value = 45;
        switch (kind) {
            case 0:
                value = bossStats[level][17];
                break;
            case 2:
                value = fastStats[level][17];
                break;
            case 5:
                value = GameEngine.angle45;
                break;
            case 40:
                value = GameEngine.angle180;
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public final void startAction(int angle, int command) {
        this.setTile(2, 17);
        int sequence;
        switch (command) {
            case 0:
                this.actionParams[0] = 53;
                sequence = 6;
                break;
            case 1:
            case 5:
                this.actionParams[0] = 54;
                sequence = 0;
                break;
            case 3:
                this.actionParams[0] = 55;
                sequence = 5;
                break;
            case 4:
                this.actionParams[0] = 56;
                sequence = 8;
                break;
            default:
                sequence = 0;
                break;
        }

        this.beginMoveDefault(sequence, true, GameEngine.baseWidth);
        this.active = true;
        this.setSyncEnabled(true);
        this.onActivate();
        this.onPrepare();
        int duration = ZombieWoodUnit.moveDuration;
        this.subSprites[0].moveToCell(angle, duration);
        this.subSprites[0].timeLeft = Integer.MAX_VALUE;
        this.subSprites[1].moveTo3D(0, GameEngine.baseWidth, 0, duration);
        this.subSprites[1].speed = moveOffset;
    }

    @Override
    public final void startRepair(int strength, int speed) {
        this.onVisibilityChanged();
        this.actionParams[0] = 50;
        this.actionParams[2] = strength;
        this.actionParams[3] = speed;
        this.setTile(2, 22);
        this.beginMoveDefault(2, false, GameEngine.baseWidth);
        this.activate();
        GameEngine.activeEngine.playSound(16);
    }

    @Override
    public final void fire(int angle, int kind, int level, boolean fullPower, int duration, int lifetime, int strength, int mode, int speed, byte facingIndex) {
        this.facing = (byte) facingIndex;
        this.setLayer(5);
        switch (kind) {
            case 0:
                GameEngine.activeEngine.playSound(19);
                this.startMove(angle, kind, level, fullPower, duration, lifetime, strength, mode, speed);
                break;
            case 1:
                GameEngine.activeEngine.playSound(28);
                this.startMove(angle, kind, level, fullPower, duration, lifetime, strength, mode, speed);
                break;
            case 2:
                GameEngine.activeEngine.playSound(30);
                this.startMove(angle, kind, level, fullPower, duration, lifetime, strength, mode, speed);
                break;
            case 3:
                GameEngine.activeEngine.playSound(39);
                this.startMove(angle, kind, level, fullPower, duration, lifetime, strength, mode, speed);
                this.subSprites[1].moveTo3D(0, GameEngine.baseWidth, 0, moveDuration);
                this.subSprites[1].speed = moveOffset;
                break;
            case 4: {
                if (this.getTargetId() == 12) {
                    GameEngine.activeEngine.playSound(42);
                } else {
                    GameEngine.activeEngine.playSound(17);
                }

                short[] stats = rangedStats[level];
                this.startMove(angle, kind, level, fullPower, duration, lifetime, strength, mode, speed);
                int launchSpeed = stats[17] << 10;
                this.subSprites[0].speed = launchSpeed;
                this.subSprites[1].moveTo3D(0, GameEngine.baseWidth, 0, restDuration);
                this.subSprites[1].speed = restOffset;
                break;
            }
            case 5: {
                GameEngine.activeEngine.playSound(38);
                this.startMove(angle, kind, level, fullPower, duration, Integer.MAX_VALUE, strength, mode, speed);
                int launchSpeed = siegeStats[level][17] << 10;
                this.subSprites[0].speed = launchSpeed;
                this.phase = 2;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onDeath() {
        switch (this.actionParams[0]) {
            case 0:
            case 1:
            case 2:
                this.sendMoveOrder();
                break;
            case 3:
            case 53:
                this.sendToTransport();
                break;
            case 4:
                this.deactivate();
                break;
            case 54:
                this.sendAttackOrder();
                break;
            case 55:
                this.sendHealCommand();
                break;
            case 56:
                this.sendRetreatCommand();
                break;
            case 100:
                this.updateGuard();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onPrepare() {
        switch (this.actionParams[0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 54:
            case 100: {
                int x = this.posX;
                int z = this.posZ;
                int prevX = this.prevX;
                int prevZ = this.prevZ;
                int[] box = this.buffer;
                if (prevX < x) {
                    box[0] = prevX;
                    box[2] = x;
                } else {
                    box[0] = x;
                    box[2] = prevX;
                }

                if (prevZ < z) {
                    box[1] = prevZ;
                    box[3] = z;
                    break;
                }
                box[1] = z;
                box[3] = prevZ;
                break;
            }
            case 50:
            case 99:
                this.offsetBox(0, this.buffer, this.posX, this.posZ);
                break;
            case 55:
            case 56: {
                int x = this.posX;
                int z = this.posZ;
                if (this.hitBox == null) {
                    this.hitBox = new int[4];
                }
                this.hitBox[0] = x - (ZombieUnit.expand >> 1);
                this.hitBox[1] = z - (ZombieUnit.tickCounter >> 1);
                this.hitBox[2] = x + (ZombieUnit.expand >> 1);
                this.hitBox[3] = z + (ZombieUnit.tickCounter >> 1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onActivate() {
        int kind = this.actionParams[0];
        Board host = this.host;
        host.add(this, 0);
        switch (kind) {
            case 100:
                host.add(this, 24);
                break;
            default:
                host.add(this, 9);
                break;
        }
    }

    @Override
    public final int getTargetId() {
        int result = 0;
        int kind = this.actionParams[0];
        int level = this.actionParams[1];
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 53:
                switch (kind) {
                    case 0:
                        result = bossStats[level][19];
                        break;
                    case 1:
                        result = meleeStats[level][20];
                        break;
                    case 2:
                    case 40:
                        result = fastStats[level][19];
                        break;
                    case 4:
                        result = rangedStats[level][18];
                        break;
                    case 5:
                        result = siegeStats[level][18];
                        break;
                    default:
                        break;
                }
                result = costByKind[result];
                break;
            case 5:
            case 54:
                result = 6;
                break;
            case 100:
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    @Override
    public final int getRange() {
        return this.actionParams[2];
    }

    @Override
    public final int getSpeed() {
        int result;
        switch (this.actionParams[0]) {
            case 50:
            case 99:
                result = 300;
                break;
            default:
                result = this.actionParams[3];
                break;
        }
        return result;
    }

    @Override
    public final int getPriority() {
        return this.subSprites[0].getAngle();
    }

    @Override
    protected final void updateLogic() {
        super.updateLogic();
        switch (this.actionParams[0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 53:
            case 54:
            case 55:
            case 56: {
                int tile = this.getTileAt(this.posX, this.posZ);
                if (this.facing == 3) {
                    switch (tile) {
                        case 0:
                            this.facing = 0;
                            this.setLayer(5);
                            break;
                        case 10:
                            this.facing = 1;
                            this.setLayer(5);
                            break;
                        case 12:
                            this.facing = 2;
                            this.setLayer(5);
                            break;
                        default:
                            break;
                    }
                } else if (tile == 8) {
                    this.facing = 3;
                }

                int kind = this.actionParams[0];
                if (kind == 56 || kind == 55) {
                    // bit 1: left, 2: right, 4: top, 8: bottom edge touches a stopping tile
                    int[] bounds = this.getBounds();
                    int x = this.posX;
                    int z = this.posZ;
                    int touchedSides;
                    if (!this.isBlocked(this.getTileAt(bounds[0], z))) {
                        touchedSides = 1;
                    } else {
                        touchedSides = 0;
                    }
                    if (!this.isBlocked(this.getTileAt(bounds[2], z))) {
                        touchedSides |= 2;
                    }
                    if (!this.isBlocked(this.getTileAt(x, bounds[3]))) {
                        touchedSides |= 8;
                    }
                    if (!this.isBlocked(this.getTileAt(x, bounds[1]))) {
                        touchedSides |= 4;
                    }
                    // Each touched side pushes the unit back by half the box: left adds expand/2
                    // to x, right subtracts expand, bottom subtracts tickCounter/2 from z, and top
                    // adds it back. For example, left and right together give x offset expand/2 -
                    // expand = -expand/2. The offset is applied to the previous position, not the
                    // current one.
                    if (touchedSides != 0) {
                        int offsetX;
                        if ((touchedSides & 1) != 0) {
                            offsetX = (ZombieUnit.expand >> 1) + 0;
                        } else {
                            offsetX = 0;
                        }
                        int offsetZ;
                        if ((touchedSides & 8) != 0) {
                            offsetZ = 0 - (ZombieUnit.tickCounter >> 1);
                        } else {
                            offsetZ = 0;
                        }
                        int finalX = (touchedSides & 2) != 0 ? offsetX - ZombieUnit.expand : offsetX;
                        int finalZ = (touchedSides & 4) != 0 ? offsetZ + (ZombieUnit.tickCounter >> 1) : offsetZ;
                        this.teleportTo(finalX + this.prevX, this.prevY, finalZ + this.prevZ);
                        this.dispatchAction();
                        break;
                    }
                } else if (!this.isBlocked(tile)) {
                    this.dispatchAction();
                    break;
                }

                if (this.allChildrenDone) {
                    this.deactivate();
                }

                if (this.posY < 0) {
                    if (tile == 19) {
                        this.deactivate();
                        break;
                    }
                    this.onDeath();
                }
                break;
            }
            // Kind 4 runs onDeath on a stopping tile, which only deactivates the unit for this
            // code; otherwise it deactivates once idle.
            case 4:
                if (!this.isBlocked(this.getTileAt(this.posX, this.posZ))) {
                    this.onDeath();
                    break;
                }
                if (this.isIdle()) {
                    this.deactivate();
                }
                break;
            case 5:
                switch (this.phase) {
                    case 2:
                        if (!this.isBlocked(this.getTileAt(this.posX, this.posZ))) {
                            this.steerToTarget();
                            break;
                        }
                        if (this.subSprites[0].position <= arriveDistance) {
                            this.steerToTarget();
                        }
                        break;
                    case 3: {
                        ZombieWoodGameScreen player = LevelScene.player;
                        // The ammo slot is level + code * 3, and the code is 5 here, so level 2
                        // adds to slot 17. After that, the display shows the count of the player's
                        // current slot, which may be a different slot.
                        if (ZombieUnit.distanceBetween(this, player) < attackRange) {
                            int kind = this.actionParams[0];
                            int ammoIndex = this.actionParams[1] + kind * 3;
                            player.ammoCounts[ammoIndex]++;
                            GameCore view = GameCore.instance;
                            int currentAmmo = player.getAmmoIndex();
                            view.showAmmo(player.ammoCounts[currentAmmo]);
                            this.deactivate();
                            break;
                        }
                        // Out of range: re-aims the walk at the player's current position on every
                        // tick.
                        int position = this.subSprites[0].position;
                        this.subSprites[0].walkTo(player.posX, player.posZ, position, false);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 50:
            case 99:
                if (this.isIdle()) {
                    this.deactivate();
                }
                break;
            case 100:
                switch (this.phase) {
                    case 0:
                        // Guard phase 0: a stopping tile or a position below chaseRange calls
                        // onDeath, which reaches updateGuard and moves on to phase 1.
                        if (!this.isBlocked(this.getTileAt(this.posX, this.posZ))) {
                            this.onDeath();
                            this.onVisibilityChanged();
                            break;
                        }
                        if (this.subSprites[0].position < chaseRange) {
                            this.onDeath();
                        }
                        break;
                    case 1:
                        if (this.isIdle()) {
                            this.deactivate();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean canMove() {
        // Returns true regardless of state.
        return true;
    }

    @Override
    public final void onHurt() {
        // Allocates buffer and actionParams. This must run before any start, fire or spawn
        // method, since they all write actionParams.
        this.buffer = new int[4];
        this.setLayer(5);
        this.health = 99;
        this.initState(1);
        this.actionParams = new int[4];
        this.resetState();
        // The sub-movers are made as the other units make theirs, through onReset.
        this.onReset();
    }

    @Override
    public final void onBoundsSet() {
        super.onBoundsSet();
    }

    @Override
    public final int[] getBounds() {
        // hitBox, once onPrepare has made it for codes 55 and 56, takes precedence over buffer.
        return this.hitBox != null ? this.hitBox : this.buffer;
    }

    @Override
    public final void spawn(int angle, int strength, int facingIndex, int duration) {
        this.actionParams[0] = 100;
        this.actionParams[2] = strength;
        this.facing = (byte) facingIndex;
        this.setTile(1, 12);
        int direction = GameEngine.mathHelper.angleToIndex8(angle);
        int sequence = ZombieUnit.sequenceB[direction];
        boolean flipped = direction >= 3 && direction <= 5;
        this.subSprites[0].moveToCell(angle, duration);
        this.subSprites[0].speed = startOffset;
        this.beginMoveDefault(sequence + 12, false, GameEngine.baseWidth);
        this.setFlippedX(flipped);
        this.activate();
        this.phase = 0;
    }

    @Override
    public final void startRally() {
        this.actionParams[2] = 100;
        this.actionParams[3] = 200;
        this.actionParams[0] = 99;
        this.setLayer(10);
        this.setTile(2, 22);
        this.beginMoveDefault(3, false, GameEngine.baseWidth);
        this.activate();
        this.onVisibilityChanged();
        GameEngine.activeEngine.playSound(16);
    }

    @Override
    public final int[] getSideShape() {
        return this.buffer;
    }

    @Override
    public final void onDeactivate() {
        Board host = this.host;
        // Removes the unit from layers 0 and 9, and guards also from layer 24.
        host.remove((EntityRef) this, 0);
        host.remove((EntityRef) this, 9);
        if (this.actionParams[0] == 100) {
            host.remove((EntityRef) this, 24);
        }
    }

    @Override
    public final MoveController[] createSubSprites() {
        this.needsUpdate = true;
        return new MoveController[] { new MoveController(this), new MoveController(this) };
    }

    @Override
    public final Actor getNextUnit() {
        // Returns this instance.
        return this;
    }

    @Override
    public final boolean isLocked() {
        // Reports locked for as long as the unit is active.
        return this.active;
    }

    /**
     * Returns 0 for any arguments.
     */
    static int getSpread(int a, int b) {
        return 0;
    }

    /**
     * Created lazily by onPrepare for codes 55 and 56.
     */
    int[] hitBox;

    /**
     * Set to 99 in onHurt.
     */
    int health;
}
