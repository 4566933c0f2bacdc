package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;

final class Actor {
    public static int screenOffsetX;
    static int screenOffsetY;
    public static int frameCounter;
    static SoundPlayer shadowAnimator;
    static SoundPlayer effectAnimator;
    public static Actor[] actors;
    static Actor focusedActor;
    static Actor selectedActor;
    static SoundPlayer markerAnimator;
    static Actor lastVehicle;
    static int viewMinX;
    static int viewMinY;
    static int viewMaxX;
    static int viewMaxY;
    public static short[][] typeStats;
    public static short[] directionVectors;
    public static byte[] typeFlags;
    public static short[] typeValues;
    public static byte[] typeCategories;
    static byte[] typeLayers;
    public static byte[] typeSprites;
    public static byte[] typePalettes;
    static boolean paused;
    static int actorCount;
    public static int spawnCount;
    public static int killCount;
    public static short[][] pathData;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    static int clipOffsetX;
    static int clipOffsetY;
    static boolean clipEnabled;
    static int wantedLevel;
    static int alertTimer;
    public static int placementMode;
    public static int targetIndex;
    public static int[][] spawnPoints;
    public static int boundsLeft;
    public static int boundsTop;
    public static int boundsRight;
    public static int boundsBottom;
    public static boolean highlightEnabled;
    static int scrollX;
    static int scrollY;
    public static int missionTarget;
    static int missionTimer;
    public static int missionState;
    public static int missionStep;
    public static boolean missionActive;
    static int cursorX;
    static int cursorY;
    public static int[] trafficSlots;
    public static int trafficCount;
    public static int trafficLimit;
    public static int pedestrianCount;
    public static int pedestrianLimit;
    static boolean trafficEnabled;
    static boolean pedestriansEnabled;
    static boolean policeEnabled;
    static int policeCount;
    public static int radarX;
    public static int radarY;
    static int radarRange;
    static int shakeX;
    static int shakeY;
    static int shakeTime;
    public static int shakePower;
    public static int cameraX;
    private static int[] barLayout = {34, 96, 0, 0, 3};
    static int[] rectBuffer = new int[4];
    static int[] matrixBuffer = new int[9];
    static Actor listHead = null;
    static int[] pointBuffer = new int[8];
    public static int fillColor = 1342177280;
    private static int[] boxStart = new int[3];
    private static int[] boxEnd = new int[3];
    public static int cameraY = 0;
    public static int[] boxSize = new int[3];
    public static int[] boxCenter = new int[3];
    public static int boxCount = 0;
    private static int[] edgeX = new int[4];
    private static int[] edgeY = new int[4];
    private static int[] edgeDepth = new int[4];
    public static int accelX = Util.toFixed(26);
    public static int accelY = Util.toFixed(22);
    public static Actor nearestActor = null;
    public static Actor nearestEnemy = null;
    public static int nearestDistance = 0;
    public static boolean frozen = false;
    static int[] tempVector = new int[3];
    static int[] tempOffset = new int[3];
    static int[] tempNormal = new int[3];
    static int[] tempDelta = new int[3];
    static int[] tempResult = new int[3];
    public static boolean leftBlocked = false;
    public static boolean rightBlocked = false;
    static Actor drivenVehicle = null;
    private static int[] directionTable = {0, -1, 1, 2, 0, 1, -1, 2, 1, -1, 0, 2, -1, 1, 0, 2};
    static SoundPlayer sharedAnimator = new SoundPlayer();
    public static int alertLevel = 0;
    public static int selectedIndex = -1;
    public static int activeCount = 0;
    public static int comboCount = 0;
    public static boolean canPush = false;
    public static boolean pushLocked = false;
    public static int lockedTargetX = -1;
    public static int lockedTargetY = -1;
    static boolean autoAim = false;
    private static int[] healthColors = {16711680, 16776960, 65280};
    private static SoundPlayer[] animatorPool = new SoundPlayer[32];
    private static int[] pixelBuffer = new int[9216];
    public static int hudWidth = 342;
    public static int hudHeight = 400;
    private static int farRange = Util.toFixed(420);
    static int viewRange = Util.toFixed(380);
    static int chaseRange = Util.toFixed(340);
    static int attackDistance = Util.toFixed(180);
    static int meleeRange = Util.toFixed(40);
    private static int closeRange = Util.toFixed(80);
    private static int nearRange = Util.toFixed(100);
    public static int maxPassengers = 3;
    public static byte[] seatFlags = new byte[6];
    public static byte[] seatOwners = new byte[6];
    static final int attackRange = Util.toFixed(128);
    private static int stepSmall = Util.toFixed(20);
    private static int stepMedium = Util.toFixed(40);
    private static int stepLarge = Util.toFixed(60);
    private static int jitter = Util.toFixed(4);
    private static int halfUnit = Util.toFixed(1) / 2;
    private static int doubleUnit = Util.toFixed(2);
    private static int thirdUnit = Util.toFixed(1) / 3;
    static int scrollTargetX = 0;
    static int scrollTargetY = 0;
    public static int[] slotStates = new int[16];
    static int[] slotTimers = new int[16];
    static int[] lastTouch = {0, 0};
    static int[] touchRect = new int[4];
    private static int[] pathBuffer = new int[128];
    public static BitmapWrapper[] shadowBitmaps = new BitmapWrapper[3];
    static final int respawnDistance = Util.toFixed(50);
    private static int maxRespawnDistance = Util.toFixed(99);
    static int respawnOffset = 0;
    /**
     * Reads respawnDistance while the class initializes. That value comes from a method call, not
     * a compile-time constant, so it must stay declared above this line or this field would start
     * at 0.
     */
    static int respawnRange = Actor.respawnDistance;
    static int respawnX = -1;
    static int respawnY = -1;
    static int respawnLayer = -1;
    /**
     * Twelve rows of nine values. Only row 8 has -1 in column 4.
     */
    private static short[][] weaponStats = {{1800, 8000, 600, 10, 0, 2048, 1800, 50, 3},
            {1800, 8000, 600, 10, 0, 2048, 1400, 75, 2}, {1700, 8000, 800, 10, 0, 2048, 1200, 75, 2},
            {1700, 7500, 500, 10, 0, 2048, 3800, 35, 4}, {1400, 7900, 700, 10, 0, 2048, 1000, 95, 2},
            {1400, 7900, 700, 10, 0, 2048, 1000, 95, 2}, {1600, 8000, 550, 10, 0, 2048, 1400, 60, 3},
            {1900, 8200, 800, 10, 0, 2048, 3800, 35, 5}, {1500, 7800, 1250, 10, -1, 2048, 200, 85, 1},
            {2200, 8000, 2000, 10, 0, 2048, 400, 85, 1}, {1300, 7900, 650, 10, 0, 2048, 1000, 80, 4},
            {1000, 7000, 150, 10, 0, 2048, 3400, 50, 2}};
    /**
     * Twelve repeats of the same three values.
     */
    public static int[] weaponTimers = {15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360,
            15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15,
            5120, 15360, 15, 5120};
    private int reloadTimer;
    private int recoilTimer;
    private int muzzleFrame;
    private int shotTimer;
    private int burstCount;
    private int burstDelay;
    private int spreadAngle;
    private int spreadTimer;
    private int ammoInClip;
    public int score;
    public int facingDir;
    public Actor target;
    Actor carried;
    private Actor followTarget;
    private Actor escortTarget;
    private Actor threat;
    private Actor rider;
    public SoundPlayer animator;
    Actor previousActor;
    Actor nextActor;
    private Actor collisionActor;
    Actor leader;
    public Actor vehicle;
    private Actor attacker;
    public short typeId;
    int[] screenRect;
    public int spawnTile;
    public int spawnCol;
    public int spawnRow;
    public int uid;
    public int posX;
    public int posY;
    public int floorLevel;
    public int screenX;
    public int screenY;
    public int depth;
    int spawnDelay;
    public int money;
    public int animVariant;
    public int actionTimer;
    boolean hitPending;
    boolean drawn;
    boolean dying;
    int offsetXTiles;
    int offsetYTiles;
    public int animFrame;
    int prevHeading;
    public int frameIndex;
    private boolean aiming;
    private int[] aimPoints;
    private boolean stuck;
    private boolean fleeing;
    private boolean panicking;
    private boolean surrendered;
    private byte pendingDir;
    private byte lastDir;
    private boolean honking;
    private boolean sirenOn;
    private int pathX;
    private int pathY;
    private int pathLength;
    private int pathCursor;
    private int desiredDirX;
    private int desiredDirY;
    private int lastDirX;
    private int lastDirY;
    private int turnTimer;
    private int turnTarget;
    private int homeX;
    private int homeY;
    private int wanderX;
    private int wanderY;
    private int[] routeX;
    private int[] routeY;
    private int[] routeLayer;
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    private int[] hitRect;
    private int damageTaken;
    private int damageTimer;
    private int[] trailX;
    private int[] trailY;
    private int trailLength;
    private int trailIndex;
    int aimX;
    private int[] aimHistory;
    int aimY;
    private int entryDelay;
    private int exitDelay;
    private int doorSide;
    private int doorTimer;
    private int exitX;
    private int exitY;
    private int stepTimer;
    private int stepCount;
    private int idleTime;
    private int fleeTime;
    private int chaseTime;
    private int searchTime;
    private int stunTime;
    private int knockbackX;
    private int knockbackY;
    private int animId;
    private int animStep;
    private int axisFlag;
    private int knockbackTime;
    private int fallTime;
    private int fallHeight;
    private int jumpTime;
    private int jumpHeight;
    private int climbTime;
    private int climbHeight;
    private int ladderTop;
    private int savedFloorLevel;
    private int ladderBottom;
    private int ladderTile;
    private int moveTargetX;
    private int moveTargetY;
    private int attachIndex;
    private int steerAngle;
    private int steerTarget;
    private int speed;
    private int maxSpeed;
    private int acceleration;
    private int braking;
    private int gear;
    private int rpm;
    private int skidTimer;
    private int skidX;
    private int skidY;
    private int crashTimer;
    private int crashPower;
    private int engineHealth;
    private int fuel;
    private int wheelAngle;
    private int bodyAngle;
    private int driftAngle;
    private int spinSpeed;
    private int spinTimer;
    private int lightTimer;
    private int hornTimer;
    private int smokeTimer;
    private int fireTimer;
    private int explodeTimer;
    private int seatIndex;
    private int seatTimer;
    private int boardTimer;
    private int boardSide;
    private int cargoType;
    private int cargoValue;
    private int deliveryX;
    private int deliveryY;
    private int deliveryTimer;
    private int deliveryReward;
    private int shotX;
    private int shotY;
    private int shotAngle;
    private int shotDirX;
    private int shotDirY;
    private int shotDuration;
    private int shotPhase;
    private int shotRange;
    private int shotDamage;
    private int shotCount;
    private int muzzleX;
    private int muzzleY;
    private int casingX;
    private int casingY;
    int stateTimer = 0;
    int stepX = 0;
    int stepY = 0;
    int stepZ = 0;
    /**
     * Index 1 holds the facing. It runs 0..3 in the four-way code and 0..15 in fireShot and
     * checkDoorAt, where wrapping uses & 0xf.
     */
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    int heading = 0;
    private int[] bounds = new int[4];
    public int linkedSlot = -1;
    public int linkedGroup = -1;
    private byte[] tileLayers = new byte[3];
    private boolean triggered = false;
    int typeIndex = 3;
    int destX = 0;
    private boolean arrived = false;
    int destY = 0;
    public boolean dead = false;
    private int lastFloorLevel = -1;
    public int pendingAction = -1;
    private boolean marked = false;
    private int hitFlashTimer = 0;
    public boolean visible = false;
    private int alertDelay = 0;
    private int callTimer = 0;
    private int callCount = 0;
    private int lastAnimId = -1;
    private int animLoops = 0;
    private long[] trailData = new long[24];
    private int[] neighborSlots = new int[8];
    private int probeX = 8;
    private int probeOffset = 0;
    private int anchorX = 0;
    private int anchorY = 0;
    private boolean hasShadow = false;
    private boolean hasLight = false;
    private boolean hasSiren = false;
    private int xCounter = 0;
    private int yCounter = 0;

    // Turns to face the given point along its dominant axis.
    private void moveToPoint(int targetX, int targetY) {
        // A tie between |dx| and |dy| picks the vertical axis, and a point equal to the position
        // leaves the facing unchanged. Only stateBytes[1] changes, as follows: negative x gives 2,
        // positive x 0, negative y 1 and positive y 3.
        int dy = targetY - posY;
        int dx = targetX - posX;
        if (Util.absValue(dy) < Util.absValue(dx)) {
            if (dx < 0) {
                stateBytes[1] = 2;
            } else if (dx > 0) {
                stateBytes[1] = 0;
            }
        } else if (dy < 0) {
            stateBytes[1] = 1;
        } else if (dy > 0) {
            stateBytes[1] = 3;
        }
    }

    private void startMove(int dirX, int dirY) {
        byte dir = 0;
        // Without a target this method changes nothing.
        if (target != null) {
            byte current = stateBytes[1];
            actionTimer = 15;
            activeCount = 0;
            animId = 24;
            // With animVariant -1 the facing follows the step: +x gives 3, -x gives 1, and y >= 0
            // gives 2. A step with y < 0 gives 0. Otherwise the facing stays as it is and only the
            // animation, 24 or 26, changes.
            if (animVariant == -1) {
                animId = 26;
                if (dirX != 0) {
                    if (dirX > 0) {
                        dir = 3;
                    } else {
                        dir = 1;
                    }
                } else if (dirY >= 0) {
                    dir = 2;
                }
                stateBytes[1] = dir;
            } else if (axisFlag == 0) {
                if (facingDir == 3) {
                    if (dirX < 0) {
                        animId = 24;
                        dir = current;
                    } else {
                        animId = 26;
                        dir = current;
                    }
                } else if (dirX > 0) {
                    animId = 24;
                    dir = current;
                } else {
                    animId = 26;
                    dir = current;
                }
            } else if (facingDir == 2) {
                if (dirY < 0) {
                    animId = 24;
                    dir = current;
                } else {
                    animId = 26;
                    dir = current;
                }
            } else if (dirY > 0) {
                animId = 24;
                dir = current;
            } else {
                animId = 26;
                dir = current;
            }
            animStep = -1;
            // The goal lies 63 units ahead on each axis with a nonzero direction. An axis with
            // zero direction keeps its coordinate.
            moveTargetX = posX + Util.toFixed(63) * dirX;
            moveTargetY = posY + Util.toFixed(63) * dirY;
            stepX = accelX * dirX;
            stepY = accelY * dirY;
            desiredDirX = dirX;
            desiredDirY = dirY;
            setAnimFrame(this, animId, dir, animStep);
            if (this == Game.controlledActor) {
                chooseWanderDirection();
            }
        }
    }

    /**
     * A nonzero dx wins over dy. Here positive dx gives facing 2 and negative dx gives 0, and dx
     * and dy both zero give 3. axisFlag becomes 1 for horizontal and 0 for vertical; startMove
     * reads it.
     */
    private void setHeading(int dx, int dy) {
        if (dx != 0) {
            axisFlag = 1;
            if (dx > 0) {
                facingDir = 2;
            } else {
                facingDir = 0;
            }
        } else {
            axisFlag = 0;
            if (dy > 0) {
                facingDir = 1;
            } else {
                facingDir = 3;
            }
        }
        if (animVariant == 0) {
            animId = 12;
        } else {
            animId = 8;
        }
        animStep = -1;
        actionTimer = 0;
        stateBytes[1] = (byte) facingDir;
        canPush = false;
        Util.resetFlags();
    }

    // Looks at the tile ahead; either steps onto another floor level or, while the
    // matching direction key is held, starts moving towards the next tile centre.
    private void startClimb(int dirX, int dirY) {
        // Does nothing when animVariant is 1.
        int cell = TileMap.cellIndex(0, Util.fromFixed(posX), Util.fromFixed(posY));
        if (animVariant != 1) {
            // The tile ahead depends on facing. Facing 0 is three cells left and 2 is two cells
            // right. Facings 1 and 3 are three rows down and up.
            switch (facingDir) {
                case 0:
                    cell -= 3;
                    break;
                case 1:
                    cell += TileMap.getColumns() * 3;
                    break;
                case 2:
                    cell += 2;
                    break;
                case 3:
                    cell -= TileMap.getColumns() * 3;
                    break;
                default:
                    break;
            }
            // Clearing the top three bits of the flags leaves the floor level. With bit 0x40 set
            // the walking branch is taken even when the level differs.
            int flags = Game.getTileFlags(cell);
            animStep = 1;
            desiredDirX = dirX;
            desiredDirY = dirY;
            if (floorLevel != (flags & ~0xe0) && (flags & 0x40) == 0) {
                // Probes the tile 8 pixels behind the actor, against the input direction.
                int behind = TileMap.cellIndex(0, Util.fromFixed(posX) - (dirX << 3),
                        Util.fromFixed(posY) - (dirY << 3));
                // Saved before tryAttach so that a downward move can restore this level.
                int floor = floorLevel;
                if (tryAttach(behind, dirX, dirY) && attachIndex == -1) {
                    desiredDirX = dirX;
                    desiredDirY = dirY;
                    // After an attach with no attach index, the actor shifts 16 pixels along x. A
                    // downward move also shifts it 16 pixels toward negative y.
                    posX += Util.toFixed(dirX << 4);
                    if (dirY > 0) {
                        floorLevel = floor;
                        posY -= Util.toFixed(16);
                    }
                    animId = 18;
                }
            } else {
                switch (facingDir) {
                    case 0:
                        // Returns unless a key matching the facing is held. animStep and
                        // desiredDirX/Y have already been set by then.
                        if (!Util.isKeyHeld(3) && !Util.isKeyHeld(10)) {
                            return;
                        }
                        break;
                    case 1:
                        if (!Util.isKeyHeld(2) && !Util.isKeyHeld(14)) {
                            return;
                        }
                        break;
                    case 2:
                        if (!Util.isKeyHeld(4) && !Util.isKeyHeld(12)) {
                            return;
                        }
                        break;
                    case 3:
                        if (!Util.isKeyHeld(1) && !Util.isKeyHeld(8)) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                int row = cell / TileMap.getColumns();
                int col = cell - TileMap.getColumns() * row;
                // The target is the next tile's centre plus one pixel in the move direction. For
                // column 5 moving right: 5*16 + 8 + 1 = 89 pixels.
                moveTargetX = dirX != 0 ? Util.toFixed((col << 4) + 8 + dirX) : posX;
                moveTargetY = dirY != 0 ? Util.toFixed((row << 4) + 8 + dirY) : posY;
                // The factors 3/2 and then 24/16 give 2.25 times the scaled acceleration.
                // Multiplying before dividing keeps the integer precision.
                stepX = Util.fromFixed(accelX * Util.speedScale * 3 / 2) * 24 / 16 * dirX;
                stepY = Util.fromFixed(accelY * Util.speedScale * 3 / 2) * 24 / 16 * dirY;
                actionTimer = 12;
                // Keeps the current level before it is forced to 16. Facing 1 keeps its own level.
                savedFloorLevel = floorLevel;
                if (facingDir != 1) {
                    floorLevel = 16;
                }
                animId = 19;
            }
        }
    }

    private void startAim(int aimX, int aimY) {
        this.aimX = aimX;
        this.aimY = aimY;
        // fireShot later derives the shot duration from stateTimer. updateSpriteScale runs only
        // while the actor has no step on either axis.
        stateTimer = Game.currentTick;
        if (stepX == 0 && stepY == 0) {
            updateSpriteScale();
        }
        updateAim();
        setAnimFrame(this, 167, stateBytes[1], 1);
    }

    // Splits the shot's spread between the two axes by facing, then spawns the muzzle effects.
    private void fireShot(int spreadX, int spreadY) {
        // stateBytes[1] is read here as one of 16 facings, and the incoming spread starts on X.
        // Facings 0 and 8 keep it all on X. The default case, which covers 4 and 12, swaps the two
        // inputs. Every other facing splits X:Y as 3:1, 1:1 or 1:3, so a spreadX of 100 gives
        // 75/25, 50/50 or 25/75. Only the default case uses the incoming spreadY.
        switch (stateBytes[1]) {
            case 0:
            case 8:
                break;
            case 1:
            case 7:
            case 9:
            case 15:
                {
                    int major = spreadX * 3 / 4;
                    spreadY = spreadX / 4;
                    spreadX = major;
                    break;
                }
            case 2:
            case 6:
            case 10:
            case 14:
                spreadX /= 2;
                spreadY = spreadX;
                break;
            case 3:
            case 5:
            case 11:
            case 13:
                {
                    int minor = spreadX / 4;
                    spreadY = spreadX * 3 / 4;
                    spreadX = minor;
                    break;
                }
            default:
                {
                    int swapped = spreadY;
                    spreadY = spreadX;
                    spreadX = swapped;
                    break;
                }
        }
        // typeStats[typeIndex][6] is a divisor, so it must be nonzero for this actor's type. The
        // 225 is added in raw fixed-point units, after the conversion.
        int duration = Util.toFixed(Util.fromFixed(stateTimer * 275) / typeStats[typeIndex][6]) + 225;
        shotDirX = spreadX;
        shotDirY = spreadY;
        shotDuration = duration;
        shotTimer = duration;
        shotPhase = Util.random(0, 256);
        // Called before the two spawns, which read boxStart, boxSize and boxEnd. The effects sit 8
        // units left of boxStart and 8 units right of boxStart plus boxSize.
        updateHitbox();
        Game.spawnEffect(boxStart[0] + boxSize[0] + Util.toFixed(8), boxEnd[1], 68);
        Game.spawnEffect(boxStart[0] - Util.toFixed(8), boxEnd[1], 68);
    }

    /**
     * Positions sit one pixel up-left of the tile centre. A horizontal entry shifts 7 pixels along
     * x, an upward entry sits 3 pixels above centre, and any other entry lands on the tile's
     * bottom pixel row. For column 2, row 3, moving right: x = 32 + 7 + 7 = 46 and y = 48 + 7 =
     * 55.
     */
    private void placeOnTile(int cell, int dirX, int dirY, int tileFlags) {
        int row = cell / TileMap.getColumns();
        int col = cell - TileMap.getColumns() * row;
        if (dirX != 0 && dirY == 0) {
            posX = Util.toFixed((col << 4) + 8 - 1);
            posY = Util.toFixed((row << 4) + 8 - 1);
            posX += Util.toFixed(dirX * 7);
        } else if (dirY < 0) {
            posX = Util.toFixed((col << 4) + 8 - 1);
            posY = Util.toFixed((row << 4) + 8 - 3);
        } else {
            posX = Util.toFixed((col << 4) + 8 - 1);
            posY = Util.toFixed((row << 4) + 16 - 1);
        }
        // The tileFlags passed in are compared unmasked. For a horizontal entry, the cell one step
        // along x and two rows up is also tried, and its flags are masked with ~0xe0.
        if (tileFlags - 2 == floorLevel) {
            animVariant = 0;
        } else if (dirX != 0) {
            if ((Game.getTileFlags(cell + dirX - (TileMap.getColumns() << 1)) & ~0xe0) - 2 == floorLevel) {
                animVariant = 0;
            } else {
                animVariant = 1;
            }
        } else {
            animVariant = 1;
        }
        // Sets the shared static placementMode, not a per-actor field.
        placementMode = 4;
    }

    // Hands control back to the player, placed at this vehicle's position and facing away from (x, y).
    private void exitVehicle(int x, int y) {
        // Acts only for the vehicle currently driven, and only while vehicles are not locked.
        if (!Game.vehicleLocked && this == drivenVehicle) {
            Game.onFoot = true;
            Game.releaseControls();
            Game.refreshHud();
            Actor player = Game.playerActor;
            if (player != null) {
                Game.controlledActor = player;
                drivenVehicle = null;
                // The player's home position and last floor level are reset to the drop-off point.
                player.homeX = player.posX = posX;
                player.homeY = player.posY = posY;
                player.lastFloorLevel = player.floorLevel = floorLevel;
                player.changeState(0);
                player.animator.setPosition(Util.fromFixed(posX), Util.fromFixed(posY));
                stateBytes[0] = 2;
                // The point passed in is mirrored through the vehicle position, so the player
                // faces away from it. A vehicle at x 100 and a point at x 130 give 70.
                player.faceToward(-(x - posX) + posX, -(y - posY) + posY);
            }
            // Flying vehicles get an exitDelay of 48.
            if (isFlying()) {
                exitDelay = 48;
            }
            stateBytes[17] = 1;
            lastVehicle = this;
        }
    }

    // Tests the door zones of the map block under (x, y); each zone entry holds 7 values.
    private boolean checkDoorAt(int x, int y) {
        boolean found;
        // Returns false without looking when there are no door zones or a cutscene is running.
        if (Game.doorZones != null && Game.cutsceneId == -1) {
            int blockCol = Util.fromFixed(x) / (TileMap.getBlockWidth() << 4);
            int blockRow = Util.fromFixed(y) / (TileMap.getBlockHeight() << 4);
            // Coordinates past the right or bottom edge fall back to the last block column or row.
            // The index is then checked against blockTypes before use.
            int clampedCol = blockCol >= TileMap.blockColumns ? TileMap.blockColumns - 1 : blockCol;
            int block = (blockRow >= TileMap.blockRows ? TileMap.blockRows - 1 : blockRow) * TileMap.blockColumns
                    + clampedCol;
            if (block >= 0 && block < TileMap.blockTypes.length) {
                // The low 5 bits of the block type pick one of up to 32 door-zone lists.
                int zone = TileMap.blockTypes[block] & 0x1f;
                if (Game.doorZones[zone] == null) {
                    found = false;
                } else {
                    // An entry holds left, top, side, the value copied to Game.pendingDoor, width,
                    // height, and a block number that limits it to one block (-1 for any). Left
                    // and top are offsets from the block origin. All four edges are inclusive, and
                    // the first match returns.
                    for (int k = 0; k < Game.doorZones[zone].length / 7; k++) {
                        int left = Util.toFixed(Game.doorZones[zone][k * 7]) + Util.toFixed(TileMap.blockX(block));
                        int top = Util.toFixed(Game.doorZones[zone][k * 7 + 1]) + Util.toFixed(TileMap.blockY(block));
                        int width = Util.toFixed(Game.doorZones[zone][k * 7 + 4]);
                        int height = Util.toFixed(Game.doorZones[zone][k * 7 + 5]);
                        short side = Game.doorZones[zone][k * 7 + 2];
                        short onlyBlock = Game.doorZones[zone][k * 7 + 6];
                        if (onlyBlock == -1 || onlyBlock == block) {
                            // The two branches test differently. A vehicle tests the (x, y) passed
                            // in. A walker tests its own position, and its facing must equal the
                            // side unless stateBytes[0] is 2.
                            if (!Game.onFoot) {
                                // In a vehicle the facing, read as one of 16 steps, must equal the
                                // zone side times 4 or be one step either side of it. Adding 15
                                // and masking with 0xf wraps around, so side 0 also accepts
                                // facings 15 and 1.
                                if (x <= width + left && x >= left && y <= top + height && y >= top
                                        && (side << 2 == stateBytes[1]
                                        || side << 2 == (stateBytes[1] + 15 & 0xf)
                                        || side << 2 == (stateBytes[1] + 1 & 0xf))) {
                                    Game.pendingDoor = Game.doorZones[zone][k * 7 + 3];
                                    // Turns the vehicle to the opposite facing. For example, side
                                    // 1 gives 4, and (4 + 8) & 0xf gives 12.
                                    stateBytes[1] = (byte) ((side << 2) + 8 & 0xf);
                                    stateTimer = 0;
                                    stateBytes[17] = 0;
                                    heading = Util.toFixed(dirToAngle(stateBytes[1]));
                                    reset();
                                    int oldX = this.posX;
                                    // Only the sign of each direction-vector component is used.
                                    // The vehicle therefore moves exactly 16 units on each nonzero
                                    // axis, diagonals included.
                                    this.posX = (directionVectors[stateBytes[1] << 1] > 0 ? 1
                                            : directionVectors[stateBytes[1] << 1] == 0 ? 0 : -1)
                                            * Util.toFixed(16) + oldX;
                                    int oldY = this.posY;
                                    this.posY = (directionVectors[(stateBytes[1] << 1) + 1] > 0 ? 1
                                            : directionVectors[(stateBytes[1] << 1) + 1] == 0 ? 0 : -1)
                                            * Util.toFixed(16) + oldY;
                                    selectFrame();
                                    return true;
                                }
                            } else if (this.posX <= width + left && this.posX >= left && this.posY <= top + height
                                    && this.posY >= top
                                    && (side == stateBytes[1] || stateBytes[0] == 2 && side - stateBytes[1] <= 3)) {
                                Game.pendingDoor = Game.doorZones[zone][k * 7 + 3];
                                reset();
                                return true;
                            }
                        }
                    }
                    found = false;
                }
            } else {
                found = false;
            }
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Draws 64 pixels above the animator position with font 2 set to palette 1.
     */
    private void showMessage(String text) {
        Game.fonts[2].setPalette(1);
        Game.fonts[2].drawString(Util.graphics, text, animator.x, animator.y - 64, 3);
    }
}
