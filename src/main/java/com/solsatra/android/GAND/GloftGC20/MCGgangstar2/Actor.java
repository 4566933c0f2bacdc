package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

final class Actor {
    public static int screenOffsetX;
    static int screenOffsetY;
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
    public static int spawnCount;
    public static short[][] pathData;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    static int clipOffsetX;
    static int clipOffsetY;
    static boolean clipEnabled;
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
    public static Actor nearestActor = null;
    public static Actor nearestEnemy = null;
    public static int nearestDistance = 0;
    static int[] tempVector = new int[3];
    static int[] tempOffset = new int[3];
    static int[] tempNormal = new int[3];
    static int[] tempDelta = new int[3];
    static int[] tempResult = new int[3];
    public static boolean leftBlocked = false;
    public static boolean rightBlocked = false;
    static Actor drivenVehicle = null;
    static SoundPlayer sharedAnimator = new SoundPlayer();
    public static int alertLevel = 0;
    public static int selectedIndex = -1;
    public static boolean pushLocked = false;
    public static int lockedTargetX = -1;
    public static int lockedTargetY = -1;
    private static int[] pixelBuffer = new int[9216];
    public static int hudWidth = 342;
    public static int hudHeight = 400;
    private static int farRange = GameLoop.toFixed(420);
    static int viewRange = GameLoop.toFixed(380);
    static int chaseRange = GameLoop.toFixed(340);
    static int attackDistance = GameLoop.toFixed(180);
    static int meleeRange = GameLoop.toFixed(40);
    private static int closeRange = GameLoop.toFixed(80);
    private static int nearRange = GameLoop.toFixed(100);
    public static int maxPassengers = 3;
    public static byte[] seatFlags = new byte[6];
    public static byte[] seatOwners = new byte[6];
    private static int stepSmall = GameLoop.toFixed(20);
    private static int stepMedium = GameLoop.toFixed(40);
    private static int stepLarge = GameLoop.toFixed(60);
    private static int jitter = GameLoop.toFixed(4);
    private static int halfUnit = GameLoop.toFixed(1) / 2;
    private static int doubleUnit = GameLoop.toFixed(2);
    private static int thirdUnit = GameLoop.toFixed(1) / 3;
    static int scrollTargetX = 0;
    static int scrollTargetY = 0;
    public static int[] slotStates = new int[16];
    static int[] slotTimers = new int[16];
    static int[] lastTouch = {0, 0};
    static int[] touchRect = new int[4];
    private static int[] pathBuffer = new int[128];
    public static BitmapWrapper[] shadowBitmaps = new BitmapWrapper[3];
    static final int respawnDistance = GameLoop.toFixed(50);
    private static int maxRespawnDistance = GameLoop.toFixed(99);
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
    private Actor followTarget;
    private Actor escortTarget;
    private Actor threat;
    private Actor rider;
    Actor previousActor;
    private Actor collisionActor;
    Actor leader;
    public Actor vehicle;
    public int spawnTile;
    public int spawnCol;
    public int spawnRow;
    public int uid;
    public int floorLevel;
    public int screenX;
    public int screenY;
    int spawnDelay;
    public int money;
    boolean hitPending;
    boolean drawn;
    int offsetXTiles;
    int offsetYTiles;
    private int[] aimPoints;
    private boolean stuck;
    private boolean panicking;
    private boolean surrendered;
    private byte pendingDir;
    private byte lastDir;
    private boolean honking;
    private boolean sirenOn;
    private int pathX;
    private int pathY;
    private int pathCursor;
    private int lastDirX;
    private int lastDirY;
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
    public int animId;
    private int knockbackTime;
    private int fallTime;
    private int fallHeight;
    private int jumpTime;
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
    private int maxSpeed;
    private int acceleration;
    private int braking;
    private int gear;
    private int rpm;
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
    private int muzzleX;
    private int muzzleY;
    private int casingX;
    private int casingY;
    int stepX = 0;
    int stepY = 0;
    int stepZ = 0;
    public int linkedSlot = -1;
    public int linkedGroup = -1;
    private boolean triggered = false;
    int typeIndex = 3;
    private boolean arrived = false;
    private int lastFloorLevel = -1;
    private boolean marked = false;
    private int hitFlashTimer = 0;
    public boolean visible = false;
    private int alertDelay = 0;
    private int callTimer = 0;
    private int callCount = 0;
    private int lastAnimId = -1;
    private int animLoops = 0;
    private int[] neighborSlots = new int[8];
    private int probeX = 8;
    private int probeOffset = 0;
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
        if (GameLoop.abs(dy) < GameLoop.abs(dx)) {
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
            moveTargetX = posX + GameLoop.toFixed(63) * dirX;
            moveTargetY = posY + GameLoop.toFixed(63) * dirY;
            stepX = accelX * dirX;
            stepY = accelY * dirY;
            desiredDirX = dirX;
            desiredDirY = dirY;
            applyAnimation(this, animId, dir, animStep);
            if (this == Actor.controlledActor) {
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
        GameLoop.resetFlags();
    }

    // Looks at the tile ahead; either steps onto another floor level or, while the
    // matching direction key is held, starts moving towards the next tile centre.
    private void startClimb(int dirX, int dirY) {
        // Does nothing when animVariant is 1.
        int cell = TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY));
        if (animVariant != 1) {
            // The tile ahead depends on facing. Facing 0 is three cells left and 2 is two cells
            // right. Facings 1 and 3 are three rows down and up.
            switch (facingDir) {
                case 0:
                    cell -= 3;
                    break;
                case 1:
                    cell += TileMap.getMapWidth() * 3;
                    break;
                case 2:
                    cell += 2;
                    break;
                case 3:
                    cell -= TileMap.getMapWidth() * 3;
                    break;
                default:
                    break;
            }
            // Clearing the top three bits of the flags leaves the floor level. With bit 0x40 set
            // the walking branch is taken even when the level differs.
            int flags = GameState.getTileFlags(cell);
            animStep = 1;
            desiredDirX = dirX;
            desiredDirY = dirY;
            if (floorLevel != (flags & ~0xe0) && (flags & 0x40) == 0) {
                // Probes the tile 8 pixels behind the actor, against the input direction.
                int behind = TileMap.cellIndex(0, GameLoop.fromFixed(posX) - (dirX << 3),
                        GameLoop.fromFixed(posY) - (dirY << 3));
                // Saved before tryAttach so that a downward move can restore this level.
                int floor = floorLevel;
                if (tryAttach(behind, dirX, dirY) && attachIndex == -1) {
                    desiredDirX = dirX;
                    desiredDirY = dirY;
                    // After an attach with no attach index, the actor shifts 16 pixels along x. A
                    // downward move also shifts it 16 pixels toward negative y.
                    posX += GameLoop.toFixed(dirX << 4);
                    if (dirY > 0) {
                        floorLevel = floor;
                        posY -= GameLoop.toFixed(16);
                    }
                    animId = 18;
                }
            } else {
                switch (facingDir) {
                    case 0:
                        // Returns unless a key matching the facing is held. animStep and
                        // desiredDirX/Y have already been set by then.
                        if (!GameLoop.isPositive(3) && !GameLoop.isPositive(10)) {
                            return;
                        }
                        break;
                    case 1:
                        if (!GameLoop.isPositive(2) && !GameLoop.isPositive(14)) {
                            return;
                        }
                        break;
                    case 2:
                        if (!GameLoop.isPositive(4) && !GameLoop.isPositive(12)) {
                            return;
                        }
                        break;
                    case 3:
                        if (!GameLoop.isPositive(1) && !GameLoop.isPositive(8)) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                int row = cell / TileMap.getMapWidth();
                int col = cell - TileMap.getMapWidth() * row;
                // The target is the next tile's centre plus one pixel in the move direction. For
                // column 5 moving right: 5*16 + 8 + 1 = 89 pixels.
                moveTargetX = dirX != 0 ? GameLoop.toFixed((col << 4) + 8 + dirX) : posX;
                moveTargetY = dirY != 0 ? GameLoop.toFixed((row << 4) + 8 + dirY) : posY;
                // The factors 3/2 and then 24/16 give 2.25 times the scaled acceleration.
                // Multiplying before dividing keeps the integer precision.
                stepX = GameLoop.fromFixed(accelX * GameLoop.deltaMs * 3 / 2) * 24 / 16 * dirX;
                stepY = GameLoop.fromFixed(accelY * GameLoop.deltaMs * 3 / 2) * 24 / 16 * dirY;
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
        stateTimer = GameState.currentTick;
        if (stepX == 0 && stepY == 0) {
            updateSpriteScale();
        }
        updateAim();
        applyAnimation(this, 167, stateBytes[1], 1);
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
        int duration = GameLoop.toFixed(GameLoop.fromFixed(stateTimer * 275) / typeStats[typeIndex][6]) + 225;
        shotDirX = spreadX;
        shotDirY = spreadY;
        shotDuration = duration;
        shotTimer = duration;
        shotPhase = GameLoop.nextRandom(0, 256);
        // Called before the two spawns, which read boxStart, boxSize and boxEnd. The effects sit 8
        // units left of boxStart and 8 units right of boxStart plus boxSize.
        updateHitbox();
        GameState.spawnEffect(boxStart[0] + boxSize[0] + GameLoop.toFixed(8), boxEnd[1], 68);
        GameState.spawnEffect(boxStart[0] - GameLoop.toFixed(8), boxEnd[1], 68);
    }

    /**
     * Positions sit one pixel up-left of the tile centre. A horizontal entry shifts 7 pixels along
     * x, an upward entry sits 3 pixels above centre, and any other entry lands on the tile's
     * bottom pixel row. For column 2, row 3, moving right: x = 32 + 7 + 7 = 46 and y = 48 + 7 =
     * 55.
     */
    private void placeOnTile(int cell, int dirX, int dirY, int tileFlags) {
        int row = cell / TileMap.getMapWidth();
        int col = cell - TileMap.getMapWidth() * row;
        if (dirX != 0 && dirY == 0) {
            posX = GameLoop.toFixed((col << 4) + 8 - 1);
            posY = GameLoop.toFixed((row << 4) + 8 - 1);
            posX += GameLoop.toFixed(dirX * 7);
        } else if (dirY < 0) {
            posX = GameLoop.toFixed((col << 4) + 8 - 1);
            posY = GameLoop.toFixed((row << 4) + 8 - 3);
        } else {
            posX = GameLoop.toFixed((col << 4) + 8 - 1);
            posY = GameLoop.toFixed((row << 4) + 16 - 1);
        }
        // The tileFlags passed in are compared unmasked. For a horizontal entry, the cell one step
        // along x and two rows up is also tried, and its flags are masked with ~0xe0.
        if (tileFlags - 2 == floorLevel) {
            animVariant = 0;
        } else if (dirX != 0) {
            if ((GameState.getTileFlags(cell + dirX - (TileMap.getMapWidth() << 1)) & ~0xe0) - 2 == floorLevel) {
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
        if (!GameState.vehicleLocked && this == drivenVehicle) {
            GameState.onFoot = true;
            GameState.releaseControls();
            GameState.refreshHud();
            Actor player = GameState.playerActor;
            if (player != null) {
                Actor.controlledActor = player;
                drivenVehicle = null;
                // The player's home position and last floor level are reset to the drop-off point.
                player.homeX = player.posX = posX;
                player.homeY = player.posY = posY;
                player.lastFloorLevel = player.floorLevel = floorLevel;
                player.changeState(0);
                player.animator.setPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY));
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
        if (GameState.doorZones != null && GameState.cutsceneId == -1) {
            int blockCol = GameLoop.fromFixed(x) / (TileMap.getCellWidth() << 4);
            int blockRow = GameLoop.fromFixed(y) / (TileMap.getCellHeight() << 4);
            // Coordinates past the right or bottom edge fall back to the last block column or row.
            // The index is then checked against blockTypes before use.
            int clampedCol = blockCol >= TileMap.mapCols ? TileMap.mapCols - 1 : blockCol;
            int block = (blockRow >= TileMap.mapRows ? TileMap.mapRows - 1 : blockRow) * TileMap.mapCols
                    + clampedCol;
            if (block >= 0 && block < TileMap.cellMap.length) {
                // The low 5 bits of the block type pick one of up to 32 door-zone lists.
                int zone = TileMap.cellMap[block] & 0x1f;
                if (GameState.doorZones[zone] == null) {
                    found = false;
                } else {
                    // An entry holds left, top, side, the value copied to GameState.pendingDoor, width,
                    // height, and a block number that limits it to one block (-1 for any). Left
                    // and top are offsets from the block origin. All four edges are inclusive, and
                    // the first match returns.
                    for (int k = 0; k < GameState.doorZones[zone].length / 7; k++) {
                        int left = GameLoop.toFixed(GameState.doorZones[zone][k * 7]) + GameLoop.toFixed(TileMap.columnOffset(block));
                        int top = GameLoop.toFixed(GameState.doorZones[zone][k * 7 + 1]) + GameLoop.toFixed(TileMap.rowOffset(block));
                        int width = GameLoop.toFixed(GameState.doorZones[zone][k * 7 + 4]);
                        int height = GameLoop.toFixed(GameState.doorZones[zone][k * 7 + 5]);
                        short side = GameState.doorZones[zone][k * 7 + 2];
                        short onlyBlock = GameState.doorZones[zone][k * 7 + 6];
                        if (onlyBlock == -1 || onlyBlock == block) {
                            // The two branches test differently. A vehicle tests the (x, y) passed
                            // in. A walker tests its own position, and its facing must equal the
                            // side unless stateBytes[0] is 2.
                            if (!GameState.onFoot) {
                                // In a vehicle the facing, read as one of 16 steps, must equal the
                                // zone side times 4 or be one step either side of it. Adding 15
                                // and masking with 0xf wraps around, so side 0 also accepts
                                // facings 15 and 1.
                                if (x <= width + left && x >= left && y <= top + height && y >= top
                                        && (side << 2 == stateBytes[1]
                                        || side << 2 == (stateBytes[1] + 15 & 0xf)
                                        || side << 2 == (stateBytes[1] + 1 & 0xf))) {
                                    GameState.pendingDoor = GameState.doorZones[zone][k * 7 + 3];
                                    // Turns the vehicle to the opposite facing. For example, side
                                    // 1 gives 4, and (4 + 8) & 0xf gives 12.
                                    stateBytes[1] = (byte) ((side << 2) + 8 & 0xf);
                                    stateTimer = 0;
                                    stateBytes[17] = 0;
                                    heading = GameLoop.toFixed(dirToAngle(stateBytes[1]));
                                    reset();
                                    int oldX = this.posX;
                                    // Only the sign of each direction-vector component is used.
                                    // The vehicle therefore moves exactly 16 units on each nonzero
                                    // axis, diagonals included.
                                    this.posX = (directionVectors[stateBytes[1] << 1] > 0 ? 1
                                            : directionVectors[stateBytes[1] << 1] == 0 ? 0 : -1)
                                            * GameLoop.toFixed(16) + oldX;
                                    int oldY = this.posY;
                                    this.posY = (directionVectors[(stateBytes[1] << 1) + 1] > 0 ? 1
                                            : directionVectors[(stateBytes[1] << 1) + 1] == 0 ? 0 : -1)
                                            * GameLoop.toFixed(16) + oldY;
                                    selectFrame();
                                    return true;
                                }
                            } else if (this.posX <= width + left && this.posX >= left && this.posY <= top + height
                                    && this.posY >= top
                                    && (side == stateBytes[1] || stateBytes[0] == 2 && side - stateBytes[1] <= 3)) {
                                GameState.pendingDoor = GameState.doorZones[zone][k * 7 + 3];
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
        GameState.fonts[2].setColor(1);
        GameState.fonts[2].drawString(GameLoop.graphics, text, animator.positionX, animator.positionY - 64, 3);
    }

    static int pendingAction2;

    static int activeSkill = GameLoop.toFixed(380);

    private boolean holdingPlayer;

    private int pushX;

    public static int actionState;

    static int bonusScore;

    public int frameIndex;

    static int impactX;

    static int impactY;
    static SoundPlayer effects = new SoundPlayer();

   /**
    * Looks up the tile cell under (attX, attY) and tests that tile's entries in order. The first
    * enabled entry whose box holds the point and whose facing fits moves spawnX/spawnY to the
    * centre of its linked entry, sets stateBytes[15], resets and returns true. It returns false if
    * frameTable is null, the cell is out of range or nothing matches.
    */
   private boolean tryAttack(int attX, int attY) {

      boolean flag = false;

      if(Actor.frameTable != null) {

         // Coordinates are rounded out of fixed point, then divided by the cell size times 16.
         // Only the upper bounds are clamped; a negative cell is rejected by the range check
         // below.
         int col = GameLoop.fromFixed(attX) / (TileMap.getCellWidth() << 4);

         int row = GameLoop.fromFixed(attY) / (TileMap.getCellHeight() << 4);

         if(col >= TileMap.mapCols)
            col = TileMap.mapCols - 1;

         if(row >= TileMap.mapRows)
            row = TileMap.mapRows - 1;

         int cell = row * TileMap.mapCols + col;

         if(cell >= 0 && cell < TileMap.cellMap.length) {

            // The low 5 bits of a cell pick its tile's entry list in frameTable.
            int index = TileMap.cellMap[cell] & 0x1f;

            if(Actor.frameTable[index] != null) {

               // each entry of a tile takes 9 values
               for(int entry = 0; entry < Actor.frameTable[index].length / 9; entry++) {

                  // Entry layout: 0,1 box origin, 2 facing, 3 linked cell, 4 linked entry index, 5
                  // flag byte, 6,7 width and height, 8 enabled.
                  int x = GameLoop.toFixed(Actor.frameTable[index][entry * 9]) + GameLoop.toFixed(TileMap.columnOffset(cell));

                  int y = GameLoop.toFixed(Actor.frameTable[index][entry * 9 + 1]) + GameLoop.toFixed(TileMap.rowOffset(cell));

                  int width = GameLoop.toFixed(Actor.frameTable[index][entry * 9 + 6]);

                  int height = GameLoop.toFixed(Actor.frameTable[index][entry * 9 + 7]);

                  int enabled = GameLoop.toFixed(Actor.frameTable[index][entry * 9 + 8]);

                  short facing = Actor.frameTable[index][entry * 9 + 2];

                  // The facing test has three branches. Outside debug mode, facing×4 must fall
                  // within one of the 16 heading steps either side of stateBytes[1], or of the
                  // opposite heading (+8). In debug mode the match must be exact, or in state 2
                  // facing may lead by up to 3. The entry's low byte at offset 5 must also be
                  // non-zero.
                  if((enabled != 0 || GameState.debugMode) && attX <= width + x && attX >= x && attY <= y + height && attY >= y && ((facing << 2 == stateBytes[1] || facing << 2 == (stateBytes[1] + 15 & 0xf) || facing << 2 == (stateBytes[1] + 1 & 0xf)) && !GameState.debugMode || (facing << 2 == (stateBytes[1] + 8 & 0xf) || facing << 2 == (stateBytes[1] + 8 + 15 & 0xf) || facing << 2 == (stateBytes[1] + 1 + 8 & 0xf)) && !GameState.debugMode || (facing == stateBytes[1] || stateBytes[0] == 2 && facing - stateBytes[1] <= 3) && GameState.debugMode) && (Actor.frameTable[index][entry * 9 + 5] & 0xff) != 0) {

                     short targetEntry = Actor.frameTable[index][entry * 9 + 4];

                     short targetCell = Actor.frameTable[index][entry * 9 + 3];

                     int targetType = TileMap.cellMap[targetCell] & 0x1f;

                     // This is the centre of the linked entry plus its cell offset. For example,
                     // origin x 10 and width 20 give 20 before toFixed.
                     spawnX = GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9] + Actor.frameTable[targetType][targetEntry * 9 + 6] / 2) + GameLoop.toFixed(TileMap.columnOffset(targetCell));

                     int yTmp = GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 1] + Actor.frameTable[targetType][targetEntry * 9 + 7] / 2);

                     spawnY = GameLoop.toFixed(TileMap.rowOffset(targetCell)) + yTmp;

                     // (facing + 2) & 3 turns the linked entry's 4-way facing around: 0 gives 2, 1
                     // gives 3, 3 gives 1.
                     stateBytes[15] = (byte)(Actor.frameTable[targetType][targetEntry * 9 + 2] + 2 & 3);

                     stateBytes[17] = 0;

                     if(!GameState.debugMode) {

                        switch(stateBytes[15]) {

                           case 0:
                              // Outside debug mode the spawn point is pushed out by twice the
                              // entry's size; in debug mode it is pushed by half.
                              spawnX += GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 1:
                              spawnY -= GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;

                           case 2:
                              spawnX -= GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 3:
                              spawnY += GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;
                        }

                        // This scales the 0..3 direction to the 16-step scale of stateBytes[1].
                        // The switch below then matches only the scaled value 0.
                        stateBytes[15] <<= 2;

                        switch(stateBytes[15]) {

                           case 0:
                              spawnX += GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 1:
                              spawnY -= GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;

                           case 2:
                              spawnX -= GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 3:
                              spawnY += GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;
                        }
                     } else {

                        switch(stateBytes[15]) {

                           case 0:
                              spawnX += GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 6] / 2);
                              break;

                           case 1:
                              spawnY -= GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 7] / 2);
                              break;

                           case 2:
                              spawnX -= GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 6] / 2);
                              break;

                           case 3:
                              spawnY += GameLoop.toFixed(Actor.frameTable[targetType][targetEntry * 9 + 7] / 2);
                              break;
                        }
                     }

                     // Entering from the opposite arc also stops all motion.
                     if((facing << 2 == (stateBytes[1] + 8 & 0xf) || facing << 2 == (stateBytes[1] + 8 + 15 & 0xf) || facing << 2 == (stateBytes[1] + 1 + 8 & 0xf)) && !GameState.debugMode) {
                        speed = 0;
                        stopMoving();
                     }

                     // Only the first matching entry is used; the loop ends here.
                     reset();

                     flag = true;

                     break;
                  }
               }

            }
         }
      }

      return flag;

   }

    /**
     * Folds states 2 and 3 into 1 and state 5 into 4. Every other value is returned unchanged.
     */
    public static int getHealthFrac(int state) {

      if(state == 2 || state == 3)
         state = 1;

      if(state == 5)
         state = 4;

      return state;

   }

   /**
    * Scans the actors after head for ones that first touches. Returns the first actor that counts
    * as a hit, or in deep mode the last one. Returns null when head is null, nothing counts, or
    * first is in a state that never collides. Along the way it updates blocked, holdingPlayer,
    * flags, speeds and headings of both actors.
    */
   private static Actor resolveCollision(Actor first, Actor head, boolean ignoreDist, boolean deep) {

      Actor result = null;

      if(head == null)
         return null;

      // Actors in these states take no part in collision; their contact flags are cleared so stale
      // values don't linger.
      if(first.stateBytes[0] == 4 && first.stateBytes[6] == 2 || first.stateBytes[0] == 1 && Actor.mode == 6 || first.stateBytes[0] == 7 || first.stateBytes[0] == 5) {

         first.collided2 = false;

         first.blocked = false;

         first.holdingPlayer = false;

         return null;

      }

      first.blocked = false;

      // This is 1 in fixed point, the line weight passed to classifySide.
      int absY = GameLoop.toFixed(1);

      // Unit direction of first's heading, scaled down by attackSpeed.
      int deltaX = GameLoop.toFixed(GameLoop.fixedSin(dirToAngle(first.stateBytes[1]))) / Actor.attackSpeed;
      int deltaY = GameLoop.toFixed(GameLoop.fixedCos(dirToAngle(first.stateBytes[1]))) / Actor.attackSpeed;

      // head itself is never tested, only the actors after it.
      Actor other = head.nextActor;

      markAttacker(first);

      collisionCount = 0;

      Actor backup = null;

      while(other != null) {

         // next is read before the body runs, because release() and the continue paths must not
         // depend on other's link afterwards.
         Actor next = other.nextActor;

         if(first != other && first.isAlive() == other.isAlive() && (other.flags & 0x400) != 1024 && other.stateBytes[0] != 6 && (GameLoop.abs(first.depth - other.depth) <= 2 || other.depth == -1 || other.stateBytes[0] == 7) && (other.stateBytes[0] != 4 || other.stateBytes[6] != 2) && (other.stateBytes[0] != 4 || other.stateBytes[6] != 43) && (first.stateBytes[0] != 4 || first.stateBytes[6] != 42 || other != Actor.player) && (other.stateBytes[0] != 4 || other.stateBytes[6] != 42 || first != Actor.player) && (other.stateBytes[0] != 1 || Actor.mode != 6) && (other.stateBytes[0] != 1 || Actor.mode != 1) && (other.stateBytes[0] != 4 || first.stateBytes[0] != 4) && ((other.flags & 0x40000000) != 1073741824) && (other.stateBytes[0] != 7 || first == Actor.player) && (first.stateBytes[0] != 1 || other.stateBytes[0] != 4) && (first.stateBytes[0] != 4 || other.stateBytes[0] != 1)) {

            int dist = first.distanceToActor(other);

            if(dist <= GameLoop.toFixed(110)) {

               if(first.stateBytes[0] == 3 && first.distanceToActor(other) <= GameLoop.toFixed(120)) {

                  // A vehicle is blocked when any of the other actor's four corners, or its
                  // centre, lies within 16 units of the line ahead and sweepHit reports it in
                  // front.
                  if((other.stateBytes[0] == 2 || other.stateBytes[0] == 3) && (classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[0], other.corners[1], GameLoop.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[2], other.corners[3], GameLoop.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[4], other.corners[5], GameLoop.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[6], other.corners[7], GameLoop.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.posX, other.posY, GameLoop.toFixed(16)) == 0) && sweepHit(first.posX, first.posY, deltaX, deltaY, other.posX, other.posY) > 0) {

                     first.blocked = true;

                  } else if((other.stateBytes[0] == 4 || other == Actor.player) && classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.posX, other.posY, GameLoop.toFixed(24)) == 0) {

                     if(sweepHit(first.posX, first.posY, deltaX, deltaY, other.posX, other.posY) > 0) {

                        if(!first.holdingPlayer && other == Actor.player)
                           first.holdingPlayer = true;

                        first.blocked = true;

                     }

                  }

               }

               // holdingPlayer only lasts while the player is still blocking.
               if(first.holdingPlayer && !first.blocked && other == Actor.player)
                  first.holdingPlayer = false;

               markAttacker(other);

               boolean flag;

               // Actors in state 7 are always tested with the distance check, whatever ignoreDist
               // says.
               if(other.stateBytes[0] == 7) {

                  flag = checkContact(first, other, false);

               } else {

                  flag = checkContact(first, other, ignoreDist);

               }

               if(flag) {

                  if(other.stateBytes[0] == 7){

                     if(ignoreDist) {

                        if(first.stateBytes[0] == 4) {

                           // Capture needs both the matching activeSkill type and flag 0x800 on
                           // the other actor.
                           if(Actor.activeSkill == other.typeId && (other.flags & 0x800) != 0) {

                              first.stateBytes[8] = (byte)other.typeId;

                              first.setState((byte)7, Actor.player);

                              first.captured = true;

                              first.attacker = other;

                              other.release();

                           }

                           if(other.typeId <= 9) {

                              // This is stored as typeId + 1, so types 0..9 become 1..10.
                              first.stateBytes[3] = (byte)(other.typeId + 1);

                              first.attacker = other;

                              other.release();

                           }

                           other = next;

                           continue;

                        }

                        if(first.stateBytes[0] == 1 || first.stateBytes[0] == 2 && first == Actor.player) {

                           boolean flag1 = (other.flags & 0x800) != 0;

                           GameState.showMessage(1, 15, true);
                           GameState.showResult(other.typeId, other.stats[9], flag1);
                           Actor.effects.changeSequence(14, 1);

                           GameState.menuState = GameLoop.fromFixed(other.posX);
                           GameState.menuY = GameLoop.fromFixed(other.posY);

                           // Only actors with a non-negative pathIndex drop an item.
                           if(other.pathIndex >= 0)
                              GameState.dropItem(other);

                           other.release();

                           other = next;

                           continue;

                        }

                     }

                  } else {

                     if(ignoreDist) {

                        if(first.collided2) {

                           if(first.stateBytes[0] == 2 || first.stateBytes[0] == 3) {

                              if(Actor.actionState == 57 && Actor.firstActor == other && first == Actor.player)
                                 Actor.bonusScore += 4;

                              if(other.stateBytes[0] == 2 || other.stateBytes[0] == 3) {

                                 first.flags |= 0x200000;

                                 other.flags |= 0x200000;

                                 // Impact effects and damage happen only when either speed exceeds
                                 // that actor's threshold in column 2 of animTable.
                                 if(first.speed > animTable[first.statIndex][2] || other.speed > animTable[other.statIndex][2]) {

                                    GameState.spawnBurst(GameLoop.toFixed(Actor.impactX), GameLoop.toFixed(Actor.impactY), 4);

                                    if((first.flags & 0x20) == 32 && other == Actor.player)
                                       first.setState((byte)9, Actor.player);

                                    if((other.flags & 0x20) == 32 && first == Actor.player)
                                       other.setState((byte)9, Actor.player);

                                    if(first == Actor.player || other == Actor.player)
                                       GameState.showMessage(1, 20, true);

                                    if(first == Actor.player && (other.flags & 0x20) == 32 && GameState.posTrack == 0)
                                       advanceLevel();

                                    GameState.trackHit(first, Actor.impactX, Actor.impactY);
                                    GameState.trackHit(other, Actor.impactX, Actor.impactY);

                                    int relX = first.velX * 2 - other.velX * 2;

                                    int relY = first.velY * 2 - other.velY * 2;

                                    // The relative velocity is doubled before squaring. The sum of
                                    // squares is rounded once more and cut to 60%; a rounded 50
                                    // gives 30.
                                    int damage = GameLoop.fromFixed(relX) * GameLoop.fromFixed(relX) + GameLoop.fromFixed(relY) * GameLoop.fromFixed(relY);

                                    damage = GameLoop.fromFixed(damage) * 60 / 100;

                                    first.applyDamage(damage);

                                    other.applyDamage(damage);

                                 }

                                 if(first.speed > 2850) {

                                    if(first.isFlying() || first.isSwimming()) {

                                       if(first == Actor.player) {

                                          first.becomeActive(GameLoop.toFixed(Actor.impactX), GameLoop.toFixed(Actor.impactY));

                                       } else if(first.stateBytes[0] == 3) {

                                          first.knockBack(GameLoop.toFixed(Actor.impactX), GameLoop.toFixed(Actor.impactY));

                                       }

                                    }

                                    if(other.isFlying() || other.isSwimming()) {

                                       if(other == Actor.player) {

                                          other.becomeActive(GameLoop.toFixed(Actor.impactX), GameLoop.toFixed(Actor.impactY));

                                          // Only the player's speed is doubled after becomeActive.
                                          Actor.player.speed <<= 1;

                                       } else if(other.stateBytes[0] == 3) {

                                          other.knockBack(GameLoop.toFixed(Actor.impactX), GameLoop.toFixed(Actor.impactY));

                                       }

                                    }

                                 }

                                 markAttacker(first);

                                 markAttacker(other);

                                 // share the combined speed weighted by mass
                                 short firstMass = massTable[first.statIndex][6];

                                 short otherMass = massTable[other.statIndex][6];

                                 int firstSpeed = GameLoop.abs(first.speed);

                                 int otherSpeed = GameLoop.abs(other.speed);

                                 // massSum must be non-zero whenever momentum is non-zero, or the
                                 // division below throws.
                                 int massSum = firstMass + otherMass;

                                 int conservedMomentum = firstSpeed * firstMass + otherSpeed * otherMass;

                                 if(conservedMomentum != 0) {

                                    int speed = conservedMomentum / massSum;

                                    // Both weights add up to massSum, so this only loses integer
                                    // remainders. With masses 3 and 1 and speeds 8 and 0, momentum
                                    // is 24, speed is 24/4 = 6, and this gives 3*6/4 + 1*6/4 = 4 +
                                    // 1 = 5.
                                    speed = firstMass * speed / massSum + otherMass * speed / massSum;

                                    first.speed = other.speed = speed;

                                    int sumX = first.velX + other.velX;
                                    int sumY = first.velY + other.velY;

                                    // Both actors leave along the angle of their summed velocity.
                                    first.frameIndex = other.frameIndex = computeAngle(sumX, sumY);

                                    int sideFirst = classifySide(GameLoop.fromFixed(first.posX), GameLoop.fromFixed(first.posY), sumX, sumY, 4096, Actor.impactX, Actor.impactY, 12);

                                    // A moving player keeps its heading; only stopped players and
                                    // other actors are turned by the impact side.
                                    if(first != Actor.player || first.speed == 0) {

                                       if(sideFirst < 0) {

                                          first.heading += speed;

                                       } else if(sideFirst > 0) {

                                          first.heading -= speed;

                                       }

                                    }

                                    int sideOther = classifySide(GameLoop.fromFixed(other.posX), GameLoop.fromFixed(other.posY), sumX, sumY, 4096, Actor.impactX, Actor.impactY, 12);

                                    if(other != Actor.player || other.speed == 0) {

                                       if(sideOther < 0) {

                                          other.heading += speed;

                                       } else if(sideOther > 0) {

                                          other.heading -= speed;

                                       }

                                    }

                                    // The mask keeps each heading inside one turn of 256 angle
                                    // steps before it is converted back to a direction.
                                    first.heading &= GameLoop.toFixed(256) - 1;

                                    other.heading &= GameLoop.toFixed(256) - 1;

                                    first.stateBytes[1] = (byte) angleToDir(GameLoop.fromFixed(first.heading));

                                    other.stateBytes[1] = (byte) angleToDir(GameLoop.fromFixed(other.heading));

                                    first.selectFrame();

                                    other.selectFrame();

                                    other.aiming = first.aiming = true;

                                    // The velocities are rebuilt from the shared speed and the
                                    // common travel angle.
                                    first.velX = first.speed * GameLoop.fixedSin(GameLoop.fromFixed(first.frameIndex)) / Actor.attackSpeed;

                                    first.velY = first.speed * GameLoop.fixedCos(GameLoop.fromFixed(first.frameIndex)) / Actor.attackSpeed;

                                    other.velX = other.speed * GameLoop.fixedSin(GameLoop.fromFixed(other.frameIndex)) / Actor.attackSpeed;

                                    other.velY = other.speed * GameLoop.fixedCos(GameLoop.fromFixed(other.frameIndex)) / Actor.attackSpeed;

                                 }

                                 first.idleTimer = 0;

                                 if(Actor.pendingAction2 != -1 && Actor.actionState == 13 && !GameState.resumeFlag && first == Actor.player && other == Actor.firstActor)
                                    GameState.runStep();

                                 if(Actor.pendingAction2 != -1 && Actor.actionState == 62 && first == Actor.player)
                                    Actor.bonusScore += 3;

                              } else {

                                 if(ignoreDist)
                                    resolveContact(first, other);

                                 // Push offsets are cleared so resolved contacts don't carry over
                                 // to the next frame.
                                 first.pushX = other.pushX = 0;

                                 if(Actor.pendingAction2 != -1 && Actor.actionState == 62 && first == Actor.player) {

                                    Actor.bonusScore += 3;

                                    if(other.stateBytes[0] == 4)
                                       Actor.bonusScore += 5;

                                 }

                              }

                           } else if(first.stateBytes[0] == 1) {

                              if(ignoreDist)
                                 if(other.stateBytes[0] != 4 && other.stateBytes[0] != 2 && other.stateBytes[0] == 3);

                           } else {

                              first.pushX = first.pushY = 0;

                              first.attacker = other;

                              first.flags |= 0x200000;

                              if(other.stateBytes[0] == 2 && other == Actor.player || other.stateBytes[0] == 3) {

                                 resolveContact(other, first);

                                 first.pushX = other.pushX = 0;

                                 if(Actor.pendingAction2 != -1 && Actor.actionState == 62 && other == Actor.player) {

                                    Actor.bonusScore += 3;

                                    if(first.stateBytes[0] == 4)
                                       Actor.bonusScore += 5;

                                 }
                              }
                           }
                        }

                        // In deep mode scanning goes on and the latest hit is remembered;
                        // otherwise the first hit is returned.
                        if(deep) {

                           backup = other;

                           other = next;

                           continue;

                        }

                        first.flags |= 0x200000;

                        return other;

                     }

                     if(!deep) {

                        first.flags |= 0x200000;

                        return other;

                     }

                  }

               }
            }
         }

         other = next;

      }

      // This is the deep-mode result: the last actor hit, marked with 0x200000, or null.
      if(backup != null)
         first.flags |= 0x200000;

      result = backup;

      return result;

   }
    static Actor activeActor;
    public static byte[] animFlags;
    // minimum and maximum intersections, projected on the current movement vector
    static int minBound = 0;
    static int maxBound = 0;
    public static BitmapWrapper[] iconImages = new BitmapWrapper[3];
    int[] screenRect;
    private int hitCount3;
    private int rageTimer;
    int flags = 0;
    public boolean dead = false;
    private int pushY = 0;

    private static Actor findTarget(Actor actor, boolean useAltTarget)
    {
        // With stateBytes[3] == 0 the remembered target is dropped, so every call searches afresh.
        if(actor.stateBytes[3] == 0)
            actor.target = null;

        Actor best = actor.target;
        if(useAltTarget)
            best = altTarget;

        // A best in state 6, with stats[0] <= 0, dead, or with stateBytes[6] == 2 is discarded and
        // cleared from whichever slot it came from.
        if(best != null && (best.stateBytes[0] == 6 || best.stats[0] <= 0 || best.dead || best.stateBytes[6] == 2))
        {
            best = null;
            if(useAltTarget)
                altTarget = null;
            else
                actor.target = null;
        }

        int origX = actor.posX;
        int origY = actor.posY;
        byte dirState = actor.stateBytes[1];
        int dirFilter;
        if(actor.stateBytes[0] == 2)
            dirFilter = actor.stateBytes[1] / 4;
        else
            dirFilter = dirState;

        // With no surviving best, only candidates closer than toFixed(320) can win on distance.
        int bestDist = best != null ? actor.distanceToActor(best) : GameLoop.toFixed(320);
        Actor cur = firstActor;
        while(cur != null)
        {
            // This skips the player, GameState.lastCell, states 5 to 7, dead actors, several
            // stateBytes[6] values and several flags. An alt search also skips the player's own
            // target. An actor with stateBytes[3] == 0 only considers candidates within one depth
            // level whose tile it can stand on.
            if(cur != Actor.player && cur != GameState.lastCell && cur.stateBytes[0] != 6 && cur.stateBytes[0] != 5 && cur.stateBytes[0] != 7
                    && (!useAltTarget || cur != Actor.player.target) && cur.stateBytes[6] != 3 && cur.stateBytes[6] != 2 && cur.stateBytes[6] != 43
                    && cur.stateBytes[6] != 42 && !cur.dead && ((cur.flags & 0x20) != 32 || cur.stateBytes[6] != 7)
                    && (cur.flags & 0x800000) != 0x800000 && (cur.flags & 0x1000) != 4096 && (cur.flags & 0x400) != 1024
                    && (cur.flags & 0x40000000) != 0x40000000
                    && (actor.stateBytes[3] != 0 || GameLoop.abs(actor.depth - cur.depth) <= 1 && actor.canStandAt(GameLoop.fromFixed(cur.posX), GameLoop.fromFixed(cur.posY))))
            {
                int playerDist;
                // Only candidates on the facing side count: dirFilter 0 keeps larger x, 1 smaller
                // y, 2 smaller x and 3 larger y. Modes 5, 6 and 7 drop this filter. In state 2 the
                // direction is stateBytes[1] / 4.
                if(dirFilter == 2 && cur.posX < origX || dirFilter == 1 && cur.posY < origY || dirFilter == 0 && cur.posX > origX || dirFilter == 3 && cur.posY > origY
                        || mode == 7 || mode == 5 || mode == 6)
                {
                    playerDist = cur.distanceToActor(Actor.player);
                    int hasWeapon2 = 0;
                    int useWeapon = 0;
                    int hasWeapon = 0;
                    int canHit = 0;
                    int isRush = 0;
                    if(best != null)
                    {
                        hasWeapon2 = best.stateBytes[0] != 2 && best.stateBytes[0] != 3 || cur.stateBytes[0] == 2 || cur.stateBytes[0] == 3 ? 0 : 1;
                        useWeapon = best.stateBytes[3] < cur.stateBytes[3] ? 1 : 0;
                        isRush = (best.flags & 0x800) == 0 && (cur.flags & 0x800) != 0 ? 1 : 0;
                        hasWeapon = (best.flags & 0x20) == 0 && (cur.flags & 0x20) != 0 && GameState.cooldown > 0 ? 1 : 0;
                        canHit = best.stateBytes[6] >= 26 && best.stateBytes[6] <= 32 || cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32 ? 0 : 1;
                    }

                    // A candidate replaces best regardless of distance when it outranks it. Flag
                    // 0x800 on the candidate but not on best wins outright. Otherwise, when both
                    // share the 0x800 flag, the candidate wins with any of these: stateBytes[6] in
                    // 26..32, flag 0x20 while GameState.cooldown is positive, a higher
                    // stateBytes[3], or stateBytes[0] of 2 or 3. The last two also need matching
                    // 0x20 flags and both stateBytes[6] outside 26..32.
                    if(actor.stateBytes[3] != 0 && GameState.isFree(cur.posX, cur.posY) && best != null && (isRush != 0
                            || canHit != 0 && (best.flags & 0x800) == (cur.flags & 0x800)
                            || hasWeapon != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                            || useWeapon != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                            && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32) || hasWeapon2 != 0
                            && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                            && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32)
                            && best.stateBytes[3] == cur.stateBytes[3]))
                    {
                        best = cur;
                    }
                    else
                    {
                        if(best != null)
                        {
                            // the current best would win over this candidate: skip it
                            int bestIsRush = (cur.flags & 0x800) == 0 && (best.flags & 0x800) != 0 ? 1 : 0;
                            int bestHasWeapon = (cur.flags & 0x20) == 0 && (best.flags & 0x20) != 0 && GameState.cooldown > 0 ? 1 : 0;
                            int bestUseWeapon = cur.stateBytes[3] < best.stateBytes[3] ? 1 : 0;
                            int bestHasWeapon2 = cur.stateBytes[0] != 2 && cur.stateBytes[0] != 3 || best.stateBytes[0] == 2 || best.stateBytes[0] == 3 ? 0 : 1;
                            int bestCanHit = cur.stateBytes[6] >= 26 && cur.stateBytes[6] <= 32 || best.stateBytes[6] < 26 || best.stateBytes[6] > 32 ? 0 : 1;
                            if(bestIsRush != 0 || bestCanHit != 0 && (best.flags & 0x800) == (cur.flags & 0x800) || bestHasWeapon != 0
                                    && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20) || bestUseWeapon
                                    != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                                    && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32) || bestHasWeapon2
                                    != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                                    && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32)
                                    && best.stateBytes[3] == cur.stateBytes[3])
                            {
                                // Skipping here leaves bestDist untouched, so the next candidate
                                // is still measured against the current best.
                                cur = cur.nextActor;
                                continue;
                            }
                        }
                        // Otherwise candidates compete on their distance to the player. A positive
                        // distance below bestDist on a free cell wins; a losing candidate keeps
                        // bestDist unchanged.
                        if(playerDist > 0 && playerDist < bestDist && GameState.isFree(cur.posX, cur.posY))
                            best = cur;
                        else
                            playerDist = bestDist;
                    }
                }
                else
                {
                    playerDist = bestDist;
                }
                cur = cur.nextActor;
                // bestDist becomes the accepted candidate's distance to the player, even for one
                // taken by rank above, so later candidates must be nearer still.
                bestDist = playerDist;
                continue;
            }
            cur = cur.nextActor;
        }

        // An alt search that finds nothing falls back to the player's current target.
        if(useAltTarget)
        {
            if(best == null)
                best = Actor.player.target;
        }
        else if(best != null && Actor.player.stateBytes[0] == 1 && mode == 5 && (Actor.player.animVariant == -1 && !engaged || (Actor.player.flags & 0x18) == 24))
        {
            Actor.player.moveTowardsActor(best);
        }

        return best;
    }

    private static void drawStatusIcon(int x, int y, Actor actor, int icon)
    {
        // Nothing is drawn while currentAnim is negative.
        if(actor.animator.sequenceIndex >= 0)
        {
            int left = x - iconImages[icon].getWidth();
            int top = y - iconImages[icon].getHeight() / 2;
            SpriteFont sprite = actor.animator.sequence;
            int[] points = sprite.getPoints(sprite.getElementFlags(actor.animator.sequenceIndex, actor.animator.frameIndex));
            int iconFrame = -1;
            // Only sprite set 15 carries a marker: the first point pair whose second value is 0
            // names a frame of set 63, drawn with the current frame's flags. Otherwise the image
            // is drawn twice, with transform 0 ending at x and transform 2 starting at x.
            if(points != null && sprite == GameState.sprites[15])
            {
                for(int p = 0; p + 1 < points.length; p += 2)
                {
                    if(points[p + 1] == 0)
                    {
                        iconFrame = points[p];
                        break;
                    }
                }
            }
            if(iconFrame < 0)
            {
                GameLoop.drawImageRegion(iconImages[icon], iconImages[icon].getWidth(), iconImages[icon].getHeight(), 0, left, top);
                GameLoop.drawImageRegion(iconImages[icon], iconImages[icon].getWidth(), iconImages[icon].getHeight(), 2, x, top);
            }
            else
            {
                int frameIndex = sprite.frameStartIndex[actor.animator.sequenceIndex] + actor.animator.frameIndex;
                GameState.sprites[63].drawFrame(GameLoop.graphics, iconFrame, x, y, sprite.animFlagBytes[frameIndex]);
            }
        }
    }

    private static void fillCircleMask(BitmapWrapper image, CanvasPainter graphics, int[] mask, int size, int halfSize)
    {
        int i = 0;
        graphics.setColor(0);
        graphics.fillArc(0, 0, size, halfSize, 0, 360);
        image.readPixels(mask, 0, size / 2, 0, 0, size / 2, halfSize);
        // Only the first 108 entries are converted, so mask must hold at least 108. Entries equal
        // to -1 become 0x00FFFFFF with zero alpha; all others become black at alpha 0x88.
        for(; i < 108; i++)
        {
            if(mask[i] != -1)
                mask[i] = 0x88000000;
            else
                mask[i] = 0x00FFFFFF;
        }
    }

    static void linkEntity(Actor actor)
    {
        // An actor with either link already set is not inserted again. Insertion is at the head,
        // so the newest actor is visited first.
        if((actor.cellPrev == null) && (actor.nextActor == null))
        {
            // link it to the front of the list
            actor.nextActor = firstActor;
            if(firstActor != null)
                firstActor.cellPrev = actor;
            firstActor = actor;
        }
    }

    public static void applyAnimation(Actor actor, int action, byte dir, int loop)
    {
        int group = 4;
        int variant = 0;
        // A dead actor's direction is divided by 4 before it indexes sequences.
        if(actor.dead)
            dir /= 4;

        // Bit 31, 0x20000000 or 0x20000 switch to the alternate sets 19 to 21.
        if((actor.flags & 0x80000000) != Integer.MIN_VALUE && (actor.flags & 0x20000000) != 536870912
                && (actor.flags & 0x20000) != 131072)
        {
            // In state 4, action 0 becomes 168, which is group 4 sequence 2 + dir * 3.
            if(actor.stateBytes[0] == 4 && action == 0)
                action = 168;
            int sequence;
            // Actions map to sprite set 14 + group. Actions 0 to 33 take 34 sequences per
            // direction, 34 to 129 take 96, 130 to 164 ignore direction, 165 uses the direction
            // itself, and 166 and up take 3 per direction. Example: action 40 facing 2 gives 40 -
            // 34 + 2 * 96 = 198 in set 15.
            if(action < 34)
            {
                sequence = dir * 34 + action;
                group = 0;
            }
            else if(action < 130)
            {
                group = 1;
                sequence = action - 34 + dir * 96;
            }
            else if(action < 165)
            {
                sequence = action - 130;
                group = 2;
            }
            else if(action < 166)
            {
                group = 3;
                sequence = action - 165 + dir;
            }
            else
            {
                sequence = action - 166 + dir * 3;
            }
            // The sprite is swapped only when the set changes. Group 2 keeps its current
            // transform; the other groups reset it to 0.
            if(actor.spriteSet != group + 14)
            {
                actor.spriteSet = group + 14;
                actor.animator.setSequence(GameState.sprites[group + 14]);
                if(group != 2)
                    actor.animator.setTransform(0);
            }
            actor.animator.changeSequence(sequence, loop);
        }
        else
        {
            if(actor.spriteSet != 19 && actor.spriteSet != 20 && actor.spriteSet != 21)
            {
                actor.spriteSet = 19;
                actor.animator.setSequence(GameState.sprites[19]);
                actor.animator.setTransform(0);
            }
            switch(action)
            {
                case 28:
                case 33:
                    if((actor.flags & 0x20000000) != 536870912 && (actor.flags & 0x20000) != 131072)
                        variant = 3;
                    break;
                case 29:
                    if((actor.flags & 0x20000000) != 536870912 && (actor.flags & 0x20000) != 131072)
                        variant = 4;
                    break;
                case 166:
                    variant = 1;
                    break;
                case 167:
                    variant = 2;
                    break;
                default:
                    break;
            }
            // The alternate sets hold 5 sequences per direction, or 3 when 0x20000000 or 0x20000
            // is set. Variants 3 and 4 are chosen only for the 5-wide layout.
            if((actor.flags & 0x20000000) != 536870912 && (actor.flags & 0x20000) != 131072)
                actor.animator.changeSequence(variant + dir * 5, loop);
            else
                actor.animator.changeSequence(variant + dir * 3, loop);
        }
    }

    private void startAttack(Actor attacker, int action, int duration)
    {
        // A running timer blocks a new attack, and flag 0x20 cuts the timer to 1.
        if(animTimer <= 0)
        {
            int time = (flags & 0x20) == 32 ? 1 : duration;
            setAnimation(action);
            this.target2 = attacker;
            cachedTile = -1;
            animTimer = time;
        }
    }

    // Splits the overlap (dx, dy) between the two actors by mass; an actor with
    // flag 0x40000 (x) or 0x80000 (y) set is not moved on that axis
    private void pushApart(Actor other, int dx, int dy, int selfMass, int otherMass)
    {
        // A pinned other makes this actor absorb the whole overlap on that axis and become pinned
        // itself, so the pin spreads through stacked contacts. An axis that is not pinned gets no
        // correction in this branch.
        if((other.flags & 0xc0000) != 0)
        {
            if((other.flags & 0x40000) != 0)
            {
                posX -= dx;
                flags |= 0x40000;
            }
            if((other.flags & 0x80000) != 0)
            {
                posY -= dy;
                flags |= 0x80000;
            }
        }
        else if((flags & 0xc0000) != 0)
        {
            if((flags & 0x40000) != 0)
                other.posX += dx;
            if((flags & 0x80000) != 0)
                other.posY += dy;
        }
        else
        {
            // With selfMass 1, otherMass 3 and dx 8, other moves 8 * 1 / 4 = 2 and this actor
            // moves back 8 * 3 / 4 = 6. Integer division can leave up to one unit per axis
            // unresolved.
            other.posX += dx * selfMass / (selfMass + otherMass);
            other.posY += dy * selfMass / (selfMass + otherMass);
            posX -= dx * otherMass / (selfMass + otherMass);
            posY -= dy * otherMass / (selfMass + otherMass);
        }
    }

    /**
     * Fills box with four corner pairs from points 4..11 of frame 0 of anim, shifted by the
     * offsets of the current animation's first frame.
     */
    private static void getAnimBox(Actor actor, int anim, int[] box)
    {
        SpriteFont sprite = actor.animator.sequence;
        int[] points = sprite.getPoints(sprite.getElementFlags(anim, 0));
        if(points != null)
        {
            short frame = sprite.frameStartIndex[actor.animator.sequenceIndex];
            byte offX = sprite.offsetXBytes[frame];
            byte offY = sprite.offsetYBytes[frame];
            box[0] = GameLoop.fromFixed(actor.posX) + points[4] + offX;
            box[1] = GameLoop.fromFixed(actor.posY) + points[5] + offY;
            box[2] = GameLoop.fromFixed(actor.posX) + points[6] + offX;
            box[3] = GameLoop.fromFixed(actor.posY) + points[7] + offY;
            box[4] = GameLoop.fromFixed(actor.posX) + points[8] + offX;
            box[5] = GameLoop.fromFixed(actor.posY) + points[9] + offY;
            box[6] = GameLoop.fromFixed(actor.posX) + points[10] + offX;
            box[7] = GameLoop.fromFixed(actor.posY) + points[11] + offY;
            // horizontally flipped frame
            if((sprite.animFlagBytes[frame] & 1) == 1)
            {
                points[4] = -points[4];
                points[6] = -points[6];
                points[8] = -points[8];
                points[10] = -points[10];
                box[2] = GameLoop.fromFixed(actor.posX) + points[4] + offX;
                box[3] = GameLoop.fromFixed(actor.posY) + points[5] + offY;
                box[0] = GameLoop.fromFixed(actor.posX) + points[6] + offX;
                box[1] = GameLoop.fromFixed(actor.posY) + points[7] + offY;
                box[6] = GameLoop.fromFixed(actor.posX) + points[8] + offX;
                box[7] = GameLoop.fromFixed(actor.posY) + points[9] + offY;
                box[4] = offX + (GameLoop.fromFixed(actor.posX) + points[10]);
                box[5] = GameLoop.fromFixed(actor.posY) + points[11] + offY;
            }
            // vertically flipped frame
            if((sprite.animFlagBytes[frame] & 2) == 2)
            {
                points[5] = -points[5];
                points[7] = -points[7];
                points[9] = -points[9];
                points[11] = -points[11];
            }
        }
    }

    private static void resolveContact(Actor actor0, Actor actor1)
    {
        // Contact between the player and the player's partner is ignored, and so is any actor1 in
        // state 7.
        if(actor1 != Actor.player || actor0 != actor1.partner)
        {
            actor0.hitCount3 = 0;
            if(actor1.stateBytes[0] != 7)
            {
                if((actor0.isFlying() || actor0.isSwimming()) && actor0.speed > 2850 && actor1.stateBytes[0] != 4)
                {
                    if(actor0 == Actor.player)
                        actor0.becomeActive(actor0.posX, actor0.posY);
                    else if(actor0.stateBytes[0] == 3)
                        actor0.dash(actor0.posX, actor0.posY);
                }
                if(actor0.speed > 2850 && actor1.stateBytes[0] != 4 && (actor0.isFlying() || actor0.isFlying()))
                {
                    if(actor0 == Actor.player)
                        actor0.becomeActive(actor1.posX, actor1.posY);
                    else if(actor0.stateBytes[0] == 3)
                        actor0.dash(actor1.posX, actor1.posY);
                }
                if(actor1.stateBytes[0] != 4 && actor1.stateBytes[0] != 1 && actor1.stateBytes[0] != 6)
                {
                    // A speed above animTable[statIndex][2] spawns effect 4 and, for the player,
                    // shows hint 1.
                    if(actor0.speed > animTable[actor0.statIndex][2])
                    {
                        GameState.addEffect(actor1.posX, actor1.posY, 4);
                        if(actor0 == Actor.player)
                            GameState.showHint(1, 20, true);
                    }
                    if(actor1.stateBytes[0] != 4 && actor1.stateBytes[0] != 1)
                    {
                        // bounce: split the push vector along and across the contact
                        int length = GameLoop.fixedHypot(actor0.pushX, actor0.pushY);
                        int normX;
                        int normY;
                        // A zero push vector gives a zero normal instead of dividing by a zero
                        // length, so the new push comes out zero.
                        if(length != 0)
                        {
                            normX = GameLoop.fixedDiv(actor0.pushX, length);
                            normY = GameLoop.fixedDiv(actor0.pushY, length);
                        }
                        else
                        {
                            normY = 0;
                            normX = 0;
                        }
                        // Each span is read from the shared minBound and maxBound straight after
                        // its rotateVector call. The first span must be taken before the second
                        // call.
                        rotateVector(normX, normY, actor0.velX, actor0.velY);
                        int span = maxBound - minBound;
                        int alongX = GameLoop.fixedMul(normX, span);
                        int alongY = GameLoop.fixedMul(normY, span);
                        int perpX = -normY;
                        rotateVector(perpX, normX, actor0.velX, actor0.velY);
                        int perpSpan = maxBound - minBound;
                        int acrossX = -GameLoop.fixedMul(perpX, perpSpan);
                        int acrossY = -GameLoop.fixedMul(normX, perpSpan);
                        actor0.pushX = acrossX + alongX;
                        actor0.pushY = acrossY + alongY;
                        actor0.hitCount3 = 0;
                    }
                }
                else if(actor1.stateBytes[0] == 6 || actor0.speed != 0)
                {
                    // Here actor1 is in state 1, 4 or 6. Outside state 6 and flag 0x400, it takes
                    // action 11 unless flagged 0x100, a flag that state 4 overrides. Kill credit
                    // goes through onKill only when controlledActor is the hitter.
                    if(actor1.stateBytes[0] != 6 && (actor1.flags & 0x400) == 0)
                    {
                        if((actor1.flags & 0x100) == 0 || actor1.stateBytes[0] == 4)
                        {
                            actor1.handleAction(11, actor0);
                            if(actor0 == controlledActor && actor1.stats[0] <= 0)
                                GameState.onKill(1);
                            else if(actor1 == Actor.player && actor1.stats[0] <= 0)
                                GameState.onPlayerDeath(1);
                            if(actor0.speed >= animTable[actor0.statIndex][2])
                                actor1.faceActor(actor0);
                        }
                        if(actor0.speed > animTable[actor0.statIndex][2])
                        {
                            int dir = actor1.stateBytes[1];
                            int soundDir = actor1.dead ? dir / 4 : dir;
                            GameState.playSound(actor1.posX, actor1.posY, 2, 0, 0, soundDir);
                        }
                    }
                    else if(!GameState.spritePending)
                    {
                        actor0.rageTimer = 1400;
                    }
                }
            }
        }
    }

    private void render(SpriteFont sprite)
    {
        int i = 0;
        fillScreenRect(sprite, 4);
        // -1 marks the rectangle as unset; drawing is skipped if it is still -1 after clipping.
        screenRect[0] = -1;
        GameState.clipToScreen(bounds[0], bounds[1], bounds[2], bounds[3], screenRect);
        if(screenRect[0] != -1)
        {
            int baseY = GameLoop.fromFixed(posY);
            // For states 2 and 3 the draw order uses the lowest hit-box corner instead of posY,
            // passed on divided by 16.
            if(stateBytes[0] == 2 || stateBytes[0] == 3)
            {
                updateCorners(this);
                for(; i < corners.length; i += 2)
                {
                    if(corners[i + 1] > baseY)
                        baseY = corners[i + 1];
                }
            }
            GameState.drawActor(this, GameLoop.graphics, screenRect, depth, baseY / 16);
        }
    }

    /**
     * Projects the hit-box corners, stored as x,y pairs, onto vector and keeps the extremes in
     * minBound and maxBound. Both start at the first corner, so the else-if cannot miss a new
     * extreme.
     */
    private static void computeRange(int[] vector, Actor actor)
    {
        int i = 0;
        int vecX = vector[0];
        int vecY = vector[1];
        maxBound = minBound = GameLoop.dot(vecX, vecY, GameLoop.toFixed(actor.corners[0]), GameLoop.toFixed(actor.corners[1]));
        for(; i < actor.corners.length; i += 2)
        {
            int dot = GameLoop.dot(GameLoop.toFixed(actor.corners[i]), GameLoop.toFixed(actor.corners[i + 1]), vecX, vecY);
            if(dot < minBound)
                minBound = dot;
            else if(dot > maxBound)
                maxBound = dot;
        }
    }

    private void computeHitBox(int[] buffer, boolean flag)
    {
        SpriteFont membership = GameState.sprites[33];
        int anim = this.animId;
        int[] is = membership.getPoints(anim);
        // A null point list leaves buffer unchanged.
        if(is != null)
        {
            // For anim 59 without flag, the four values measureFrame leaves in buffer[0..3] are
            // expanded to four corners. Example: 10, 20, 30, 40 gives (10,20), (10,40), (30,40),
            // (30,20).
            if(!flag && anim == 59)
            {
                membership.measureFrame(buffer, anim, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
                int j = buffer[2];
                int k = buffer[3];
                buffer[2] = buffer[0];
                buffer[3] = k;
                buffer[4] = j;
                buffer[5] = k;
                buffer[6] = j;
                buffer[7] = buffer[1];
            }
            else
            {
                buffer[0] = GameLoop.fromFixed(posX) + is[0];
                buffer[1] = GameLoop.fromFixed(posY) + is[1];
                buffer[2] = GameLoop.fromFixed(posX) + is[2];
                buffer[3] = GameLoop.fromFixed(posY) + is[3];
                buffer[4] = GameLoop.fromFixed(posX) + is[4];
                buffer[5] = GameLoop.fromFixed(posY) + is[5];
                buffer[6] = GameLoop.fromFixed(posX) + is[6];
                int baseY = GameLoop.fromFixed(posY);
                buffer[7] = is[7] + baseY;
            }
        }
    }

    /**
     * Direction 0 is +x, 1 is -y, 2 is -x, anything else +y. This returns false when the target
     * lies behind on that axis or less than 10 units ahead after rounding. A zero offset counts as
     * positive, so it always fails. Example: facing 0, a target 12 units right gives true and 6
     * units right gives false.
     */
    private static boolean canMoveDirection(int dir, int fromX, int fromY, int toX, int toY)
    {
        int negative = -1;
        boolean result = true;
        int yDir;
        int xDir;
        if(dir != 2 && dir != 0)
        {
            if(dir == 1)
            {
                yDir = -1;
                xDir = 0;
            }
            else
            {
                yDir = 1;
                xDir = 0;
            }
        }
        else if(dir == 2)
        {
            yDir = 0;
            xDir = -1;
        }
        else
        {
            yDir = 0;
            xDir = 1;
        }
        return (toX - fromX < 0 ? -1 : 1) == -xDir || (toY - fromY < 0 ? -1 : 1) == -yDir
                || GameLoop.abs(GameLoop.fromFixed(toX - fromX)) < 10 && (toX - fromX < 0 ? -1 : 1) == xDir
                || GameLoop.abs(GameLoop.fromFixed(toY - fromY)) < 10 && (toY - fromY >= 0 ? 1 : negative) == yDir ? false : result;
    }
    /*
     * Game actor holding a hit box, jump state and AI timers; the animation tables, the controlled
     * actor and the results of the last collision test are static and shared by all actors.
     */

	public static short[][] frameTable;
	// Direction index chosen by followTarget, -1 = none
	public static int aimDirection = -1;
	// Smallest upward start velocity of a backward jump
	public static int GRAVITY = 342;
	int prevHeading;
	private int[] edgeNormals;
	private int hitX1;
	private int hitY1;
	private int hitOffsetX;
	private int hitX2;
	private int hitY2;
	private int gravityOffset;
	private int jumpStep;
	private int jumpDuration;
	// Jump state, 0 = not jumping
	private int fallStage;
	private int groundY;
	private int baseY2;
	private int frameIndex3;
	private int hitCount4;

	// ==================== Collision Resolution ====================

	/**
	 * Separating axis test between the hit boxes of two actors.
	 * Returns false when a separating axis exists.
	 * When minPenetrationInfo is true, the controlled actor may be attached to a vehicle,
	 * otherwise first is pushed out along the axis of least penetration.
	 */
	private static boolean resolveCollision(Actor first, Actor secd, boolean minPenetrationInfo) {
		first.collided2 = true;

		int[] shortestAxis = new int[2];
		int[] aM = new int[2];
		int[] axis = new int[2];
		// Starts far above any real overlap, so the first overlapping axis always sets
		// shortestAxis.
		int pen = 0xfffffff;
		byte edgeCount = 8;  // 4 edges per rectangle
		// edgeNormals holds 2 ints per edge, so each actor needs at least 8 entries for the 4
		// edges read here.
		for (int loop = 0; loop < edgeCount; loop++) {
			// First 4 iterations use first rectangle's edges, next 4 use second rectangle's edges
			if(loop < 4) {
				aM[0] = first.edgeNormals[loop<<1];
				aM[1] = first.edgeNormals[(loop<<1)+1];
			} else {
				aM[0] = secd.edgeNormals[((loop-4)<<1)];
				aM[1] = secd.edgeNormals[((loop-4)<<1)+1];
			}
			
			// Perpendicular of the edge = separating axis candidate
			axis[0] = GameLoop.toFixed(-aM[1]);
			axis[1] = GameLoop.toFixed(aM[0]);
			int axis_length = GameLoop.fixedHypot(axis[0], axis[1]);
			
			// Skip degenerate (zero-length) edges
			if(axis_length == 0) {
				axis[0] = 0;
				axis[1] = 0;
				continue;
			}
			
			// Normalize the separating axis direction
			axis[0] = GameLoop.fixedDiv(axis[0], axis_length);
			axis[1] = GameLoop.fixedDiv(axis[1], axis_length);
			
			// Project both rectangles onto this axis
			computeRange(axis, first);
			int minA = minBound;
			int maxA = maxBound;
			computeRange(axis, secd);
			int minB = minBound;
			int maxB = maxBound;
			
			// Positive = gap between intervals (no collision on this axis)
			int overlap = clampOffset(minA, maxA, minB, maxB);
			if(overlap > 0) {
				first.collided2 = false;
				return false;
			}
			
			// Track the axis with minimum penetration
			overlap = GameLoop.abs(overlap);
			if(overlap < pen) {
				// Direction of the correction depends on the relative position of the two actors
				int relVec = GameLoop.dot((first.posX - secd.posX),
						(first.posY - secd.posY), axis[0], axis[1]);
				if(relVec < 0) {
					shortestAxis[0] = -GameLoop.fixedMul(axis[0], overlap);
					shortestAxis[1] = -GameLoop.fixedMul(axis[1], overlap);
				} else {
					shortestAxis[0] = GameLoop.fixedMul(axis[0], overlap);
					shortestAxis[1] = GameLoop.fixedMul(axis[1], overlap);
				}
				
				// Perpendicular vectors for each side
				first.pushX = shortestAxis[1];
				first.pushY = -shortestAxis[0];
				secd.pushX = -shortestAxis[1];
				secd.pushY = shortestAxis[0];
				// Only the axis with the least penetration so far reaches lastOffsetX/Y.
				lastOffsetX = shortestAxis[0];
				lastOffsetY = shortestAxis[1];
				
				pen = overlap;
			}
		}
		
		int vehicleToStick = 0;
		// Runs in both modes, before the boarding and displacement rules.
		computeIntersection(first.corners, secd.corners);
		if(!minPenetrationInfo) {
			return true;
		}
		
		// Check for the controlled actor getting onto a vehicle
		if(secd.stateBytes[0] == 5) {
			if((secd.flags & 0x100) == 256) {
				if(((first.stateBytes[0] == 2) || (first.stateBytes[0] == 3)) && (first.dying)) {
					return false;
				}
				
				// Only the controlled actor can board; other actors fall through to the
				// displacement rules below.
				if(first == controlledActor) {
					if(currentPalette == 2) {
						vehicleToStick = 0;
					} else if(first.dying) {
						vehicleToStick = 0;
					} else if(first.moveMode == 1) {
						vehicleToStick = 1;
					} else {
						// Compare the actor's facing with the vehicle's direction
						int lx = GameLoop.abs((first.animator.frameIndex&0x0f) - (secd.stateBytes[1]<<2));
						if((lx >= 6) && (lx <= 10)) {
							// Opposite of the vehicle direction, wrapped to 0..15, e.g. vehicle 3
							// gives 12+8=20, masked to 4.
							first.stateBytes[1] = (byte) (((secd.stateBytes[1]<<2) + 8) & 0x0F);
							
							int px = GameLoop.fromFixed(first.posX);
							int py = GameLoop.fromFixed(first.posY);
							int frX = GameLoop.fromFixed(GameLoop.fromFixed(first.stats[8]/2)*
								GameLoop.fixedSin(GameLoop.fromFixed(first.heading))) + px;
							int frY = GameLoop.fromFixed(GameLoop.fromFixed(first.stats[8]/2)*
								GameLoop.fixedCos(GameLoop.fromFixed(first.heading))) + py;
			   
							// Two ints per corner, so ai picks the two corners of one edge,
							// wrapping with &7. For example, direction 3 reads indices 6,7,0,1.
							int ai = (secd.stateBytes[1] << 1);
							secd.computeHitBox(secd.corners, true);
							int onVehicle = GameLoop.segmentsIntersect(px, py, frX, frY, secd.corners[ai & 0x07], secd.corners[(ai+1) & 0x07],  
								secd.corners[(ai+2) & 0x07], secd.corners[(ai+3) & 0x07]);
							if(onVehicle == 1) {
								if((secd.stateBytes[1] == 0) || (secd.stateBytes[1] == 2)) {
									if(secd.stateBytes[1] == 0) {
										first.stateBytes[1]--;
									} else {
										first.stateBytes[1]++;
									}
									// Keeps the nudged direction in 0..15 after stepping below 0
									// or above 15.
									first.stateBytes[1] = (byte) (first.stateBytes[1] & 0x0F);
								}
								first.heading = GameLoop.toFixed(dirToAngle(first.stateBytes[1]));
								first.selectFrame();
							
								first.moveMode = 1;	 // on vehicle
								first.attachedActor = secd;
								first.prevHeading = first.heading;
								if((Actor.pendingAction2 != -1) && (Actor.actionState == 62)
									&& (first == Actor.player)) {
									Actor.bonusScore += 5;
								}
								// reset jump state
								first.groundY = first.posY;
								first.baseY2 = (first.depth << 4);
								first.fallStage = 2;
								vehicleToStick = 1;
							} else {
								// Restore the vehicle's hit box
								secd.computeHitBox(secd.corners, false);
								vehicleToStick = 0;
							}
						} else {
							vehicleToStick = 0;
						}
					}
				}
				if (vehicleToStick != 0)
					return true;	
			}
		}

		// Skip displacement for these combinations
		if(secd.stateBytes[0] == 7) {
			return true;
		}
		if(((first.stateBytes[0] == 2) || (first.stateBytes[0] == 3)) &&
			((secd.stateBytes[0] == 1) || (secd.stateBytes[0] == 4))) {
			return true;
		}
		
		// Move this actor out of collision
		first.posX += shortestAxis[0];
		first.posY += shortestAxis[1];
		return true;
	}

	private void setAnimStart(int mX) {
		animStart = mX - 6 + 1;
	}

	// ==================== AI State Updates ====================

	/**
	 * Sets the move target: toward the target actor when there is one,
	 * else 80 pixels in the given direction.
	 */
	private void followTarget(int targetDir) {
		// These defaults hold for every case that does not override them.
		int ix1 = -1;
		int iy1 = 1;
		
		int tx = GameLoop.fromFixed(posX);
		int ty = GameLoop.fromFixed(posY);
		Actor.suspended = false;
		if (target == null) {
			// Halving maps the 16 directions onto 8 sectors. Java truncates toward zero, so -1
			// lands in case 0. Values from 16 up, or -2 and below, give a zero step.
			switch(targetDir/2) {
				case 0:
					tx += 80;
					ix1 = 1;
					iy1 = 0;
					break;
				case 1:
					tx += 80; 
					ty -= 80;
					ix1 = 1;
					iy1 = -1;
					break;
				case 2:
					ty -= 80;
					iy1 = -1;
					ix1 = 0;
					break;
				case 3:
					tx -= 80;
					ty -= 80;
					iy1 = -1;
					break;
				case 4:
					tx -= 80;
					iy1 = 0;
					break;
				case 5:
					tx -= 80;
					ty += 80;
					break;
				case 6:
					ty += 80;
					ix1 = 0;
					break;
				case 7:
					tx += 80;
					ty += 80;
					ix1 = 1;
					break;
				default:
					iy1 = 0;
					ix1 = 0;
					break;
			}
		} else {
			int disPP1 = target.posX - posX;
			int disRR = target.posY - posY;
			// An unreachable target leaves the actor in place with a zero step and skips
			// applyMove.
			if (!GameState.isReachable(target)) { 
				Actor.suspended = true;
				GameState.setMoveTarget(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
				return;
			}
			
			int ly = distanceToCell(target.posX, target.posY);
			// Offsets toward the target, limited to 80 pixels
			int usCrossModeX01;
			// Two thirds of the horizontal distance, capped at 80, e.g. 90 px gives 60 and 150 px
			// gives 100, capped to 80.
			if(80 < GameLoop.abs(GameLoop.fromFixed(disPP1) * 2 * 80 / 240)) {
				usCrossModeX01 = 80;
			} else {
				usCrossModeX01 = GameLoop.abs(GameLoop.fromFixed(disPP1) * 2 * 80 / 240);
			}
			int usCrossModeY01;
			// Half of the vertical distance, capped at 80, e.g. 100 px gives 50.
			if(80 < GameLoop.abs(GameLoop.fromFixed(disRR) * 2 * 80 / 320)) {
				usCrossModeY01 = 80;
			} else {
				usCrossModeY01 = GameLoop.abs(GameLoop.fromFixed(disRR) * 2 * 80 / 320);
			}
			// ly of 3..6 gives 1, 7..10 gives 2 and 11..14 gives 3; anything else gives 0. There
			// is no case 1 below, so 1 takes the default branch.
			int dirType = (ly <= 6 && ly > 2) ? 1 : (ly <= 10 && ly > 6) ? 2 : (ly <= 14 && ly > 10) ? 3 : 0;
			switch(dirType) {
				case 0:
					// A vertical distance under a quarter of the horizontal one counts as straight
					// sideways.
					if(GameLoop.abs(disRR) < GameLoop.abs(disPP1 >> 2)) {
						tx += usCrossModeX01;
						aimDirection = 0;
						ix1 = 1;
						iy1 = 0;
					} else if(disRR < 0) { 
						tx += usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 2;
						ix1 = 1;
						iy1 = -1;
					} else {
						tx += usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 14;
						ix1 = 1;
					}
					break;
				case 2:
					if(GameLoop.abs(disRR) < GameLoop.abs(disPP1 >> 2)) {
						tx -= usCrossModeX01;
						aimDirection = 8;
						iy1 = 0;
					} else if(disRR < 0) {
						tx -= usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 6;
						iy1 = -1;
					} else {
						tx -= usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 10;
					}
					break;
				case 3:
					if(GameLoop.abs(disPP1) < GameLoop.abs(disRR >> 2)) {
						ty += usCrossModeY01;
						aimDirection = 12;
						ix1 = 0;
					} else if(disPP1 > 0) {
						tx += usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 14;
						ix1 = 1;
					} else {
						tx -= usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 10;
					}
					break;
				default:
					if(GameLoop.abs(disPP1) < GameLoop.abs(disRR >> 2)) {
						ty -= usCrossModeY01;
						aimDirection = 4;
						iy1 = -1;
						ix1 = 0;
					} else if(disPP1 > 0) {
						tx += usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 2;
						ix1 = 1;
						iy1 = -1;
					} else {
						tx -= usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 6;
						iy1 = -1;
					}
					break;
			}
		}

		GameState.setMoveTarget(tx, ty, ix1, iy1);
		GameState.applyMove();
	}

	/**
	 * Starts a jump in the facing direction when not already jumping.
	 * yValue overrides the jump distance unless it is -1.
	 */
	private void startJump(int yValue) {
		int pl = 48;
		// Only starts from the ground; a call during a jump changes nothing.
		if(fallStage == 0) {
			if(speed < frameTable[statIndex][2]) { 
				speed = frameTable[statIndex][2];
			}
			// Minimum distance is 48. Speed equal to animTable[6][6] gives 192.
			int impulseM = (speed * 192) / animTable[6][6];
			if(impulseM >= 48)
				pl = impulseM;
			// The override skips the 48 minimum, e.g. yValue 2 gives 32.
			if(yValue != -1)
				pl = yValue * 16;
			int cfLen = dirToAngle(stateBytes[1]);
		
			int ctX = GameLoop.fromFixed(GameLoop.fixedSin(cfLen) * pl);
			int ctY = GameLoop.fromFixed(pl * GameLoop.fixedCos(cfLen));
			// Angles above 128 triple the vertical start velocity. A negative result weaker than
			// GRAVITY is raised to -GRAVITY.
			if(cfLen > 128) {
				ctY = ctY*3;
				if((ctY > -GRAVITY) && (ctY < 0))
					ctY = -GRAVITY;
			}
		
			groundY = posY;
			baseY2 = 0;
			// Save start point
			prevX = posX;
			prevY = posY;
			hitX2 = ctX;
			hitY2 = ctY;
			gravityOffset = -depth << 4; 
			hitX1 = ctX/3;
			hitY1 = ctY/3;
			hitOffsetX = 0;
			jumpStep = 0;
			jumpDuration = GameLoop.toFixed(160);
			jumpDir = (animator.frameIndex&0x0F);
			fallStage = 1;
		}
	}

	/**
	 * Reads one of four bytes packed in two consecutive entry values.
	 */
	public static byte readPackedByte(int row, int entry, int byteIndex) {
		// Five values per entry. Fields 2 and 3 each hold two bytes, and byteIndex 3 reads field 3
		// shifted by 8. The cast keeps the low 8 bits, so values above 127 come back negative.
		return byteIndex < 2 ? (byte) (GameState.packedEntries[row][entry * 5 + 2] >>> (byteIndex << 3))
				: (byte) (GameState.packedEntries[row][entry * 5 + 3] >>> (byteIndex - 2 << 3));
	}

	/**
	 * Sets the animation mode; resets the timers when the mode changes.
	 */
	private void setAnimation(int mode) {
		// Re-setting the same mode keeps the timers running; the previous mode is kept in
		// stateBytes[7].
		if(stateBytes[6] != mode) {
			stateBytes[7] = stateBytes[6];
			stateBytes[6] = (byte)mode;
			hitCount4 = 0;
			frameIndex3 = 0;
			damageDealt = 0;
			aiDelay = 0;
		}
	}

	// Returns false while the difference is at least 4 and the counter has not caught up yet
	private boolean checkStall(int carCoor, int dirIndex) {
		// Below 4 the counter is untouched. For a difference of 5, starting from -1, six calls
		// return false and the seventh returns true and resets.
		if (carCoor - dirIndex >= 4) {
			if (carCoor - dirIndex > blockedDir) {
				blockedDir++;
				return false;
			}
			blockedDir = -1;
		}
		return true;
	}

	// Converts a 16-step direction into a 0..255 angle
	public static int dirToAngle(int dir) {
		// Subtraction binds before &, so this is dir*16 wrapped to 0..255 and then negated. For
		// example, dir 4 gives 64, which wraps to 192.
		int angle = -GameLoop.toFixed((dir << 4) - 256 & 0xff);
		int rounded = GameLoop.fromFixed(angle);
		int next = rounded + 1;
		return (angle - GameLoop.toFixed(rounded) <= GameLoop.toFixed(next) - angle ? rounded : next) & 0xff;
	}

	// Converts a 0..255 angle into a 16-step direction
	private static int angleToDir(int angle) {
		// Integer division truncates before rounding, e.g. 192 gives 64/16 = 4; angle 0 gives 16,
		// masked to 0.
		int fixed = GameLoop.toFixed((256 - angle) / 16 & 0xf);
		int rounded = GameLoop.fromFixed(fixed);
		int next = rounded + 1;
		return (fixed - GameLoop.toFixed(rounded) <= GameLoop.toFixed(next) - fixed ? rounded : next) & 0xf;
	}

	// Shifts value by half of size and wraps it into 0..size-1 (size is a power of two)
	private static int offsetByHalf(int value, int size) {
		// Parsed as (size/2 + value) & (size-1), e.g. size 16: 3 gives 11 and 12 gives 4.
		return size / 2 + value & size - 1;
	}
    /*
     * Actors form a singly linked list from firstActor through nextActor. Positions and velocities are
     * fixed-point values made with GameLoop.toFixed.
     */

   int flag;
   int velX = 0;
   int velY = 0;
   public static int gamePhase = 0;
   public short typeId;
   public static int[] actionParams = new int[3];
   public static int[] dirY = new int[3];
   /**
    * Scratch boxes shared by all actors. Every hit test in tryMove overwrites them, so nothing is
    * kept between calls.
    */
   private static int[] rectX = new int[4];
   private static int[] rectY = new int[4];
   public static int inputDir;
   private int maxSwipe;
   public static int attackSpeed = GameLoop.toFixed(22);
   private int baseFrame;
   public static boolean autoAim = false;
   static int maxRange = GameLoop.toFixed(380);
   public int frameIndex2;
   int turnSpeed = 0;
   private int mirror;
   public static int blockedDirs;
   static int cooldownTimer;
   static int accelX2;
   static int decelX;
   static int decelY;
   static int lineStep;

   // Tests one step in the given direction against the map and the other actors.
   // Returns true when the step is free; the position is restored in every case.
   private boolean tryMove(int dir) {
      int moveX = 0;
      int moveY = 0;
      if(dir == 2 || dir == 0) {
         moveX = dir == 2?-8:8;
      } else {
         moveY = dir == 1?-8:8;
      }

      int oldX = this.posX;
      int oldY = this.posY;
      this.posX += GameLoop.toFixed(moveX);
      this.posY += GameLoop.toFixed(moveY);
      this.updateHitbox();
      this.saveHistory();
      if(!this.tryStep()) {
         Actor hitResult = firstActor;
         boolean blocked = false;
         // In phase 3, an actor with zero speed, velocity and turn rate skips the scan. blocked
         // then stays false and the step counts as free.
         if(hitResult != null && (gamePhase != 3 || this.speed != 0 || this.velX != 0 || this.velY != 0 || this.turnSpeed != 0)) {
            scan:
            while(hitResult != null) {
               // A state 6 actor lacking either low flag bit ends the whole scan as unblocked,
               // even if a later actor would block.
               if(hitResult.stateBytes[0] == 6 && (hitResult.flags & 3) != 3) {
                  blocked = false;
                  break;
               }

               // A depth of -1 on the other actor matches every depth. Otherwise only depths
               // within 2 of each other are tested.
               if(hitResult != this && (GameLoop.abs(this.depth - hitResult.depth) <= 2 || hitResult.depth == -1)) {
                  // Coarse filter: centres more than 64 units apart on either axis are skipped
                  // before any box test.
                  int rangeX = GameLoop.toFixed(16) * 4;
                  int rangeY = GameLoop.toFixed(16) * 4;
                  if(GameLoop.abs(this.posX - hitResult.posX) <= rangeX && GameLoop.abs(this.posY - hitResult.posY) <= rangeY) {
                     int boxWidth;
                     int boxHeight;
                     int hitCount;
                     if((hitResult.flags & 3) == 3) {
                        // Three boxes along the other actor's heading: centre, front and back.
                        short length = hitResult.stats[8];
                        // The front and back boxes sit a third of stats[8] from the centre along
                        // the other actor's heading. Each stateBytes[1] step is 16 angle units, so
                        // step 4 gives 256 - 64 = 192.
                        int offsetX = GameLoop.fromFixed(GameLoop.fixedSin(256 - (hitResult.stateBytes[1] << 4)) * length / 3);
                        int offsetY = GameLoop.fromFixed(length * GameLoop.fixedCos(256 - (hitResult.stateBytes[1] << 4)) / 3);
                        int halfWidth = hitResult.stats[9] / 2;
                        // The box shrinks by one unit depending on this actor's facing modulo 8.
                        // Facings 2 and 6 shrink both axes, 1 and 7 the height, 3 and 5 the width,
                        // and 0 and 4 neither.
                        int facing = this.stateBytes[1] % 8;
                        int halfHeight;
                        if(facing != 2 && facing != 6) {
                           if(facing == 1 || facing == 7) {
                              halfHeight = halfWidth - 1;
                           } else if(facing != 3 && facing != 5) {
                              halfHeight = halfWidth;
                           } else {
                              halfHeight = halfWidth;
                              --halfWidth;
                           }
                        } else {
                           halfHeight = halfWidth - 1;
                           --halfWidth;
                        }

                        boxHeight = halfHeight << 1;
                        boxWidth = halfWidth << 1;
                        rectX[0] = hitResult.posX - halfWidth;
                        rectY[0] = hitResult.posY - halfHeight;
                        rectX[1] = hitResult.posX + offsetX - halfWidth;
                        rectY[1] = hitResult.posY + offsetY - halfHeight;
                        rectX[2] = hitResult.posX - offsetX - halfWidth;
                        rectY[2] = hitResult.posY - offsetY - halfHeight;
                        hitCount = 3;
                     } else {
                        if((this.flags & 3) == 3 && hitResult.stateBytes[6] == 2 && hitResult.target2 == this) {
                           // The loop advances only at its bottom, so this skip must step to the
                           // next actor itself; otherwise continue would retest the same actor
                           // forever.
                           hitResult = hitResult.nextActor;
                           continue;
                        }

                        rectY[0] = hitResult.posY - hitResult.stats[3];
                        boxHeight = hitResult.stats[5];
                        rectX[0] = hitResult.posX - hitResult.stats[2];
                        boxWidth = hitResult.stats[4];
                        if(hitResult.stateBytes[0] == 4 || hitResult.stateBytes[0] == 1 || hitResult.stateBytes[0] == 5) {
                           boxHeight = hitResult.altWidths[0];
                           boxWidth = hitResult.altHeights[0];
                           rectX[0] = hitResult.altX[0];
                           rectY[0] = hitResult.altY[0];
                        }

                        hitCount = 1;
                     }

                     // Reads the first gamePhase entries of baseX and baseY, each a box of
                     // actionParams[0] by dirY[0]. gamePhase must not exceed 3, the array length;
                     // 0 tests nothing.
                     for(int point = gamePhase - 1; point >= 0; --point) {
                        int pointX = baseX[point];
                        int pointY = baseY[point];
                        int pointMaxX = pointX + actionParams[0];
                        int pointMaxY = pointY + dirY[0];

                        for(int box = hitCount - 1; box >= 0; --box) {
                           // Bounds are inclusive, so touching edges count as a hit.
                           if(rectX[box] <= pointMaxX && rectX[box] + boxWidth >= pointX && rectY[box] <= pointMaxY && rectY[box] + boxHeight >= pointY) {
                              this.attacker = hitResult;
                              if(gamePhase == 3 && hitResult.stateBytes[0] != 7) {
                                 blocked = true;
                              }

                              // An actor in state 1 or 4, or in state 2 while it is the player
                              // actor, that touches a state 7 actor falls to the pickup branch
                              // below. Every other pairing is resolved here.
                              if(this.stateBytes[0] != 1 && this.stateBytes[0] != 4 && (this.stateBytes[0] != 2 || GameState.playerActor != this) || hitResult.stateBytes[0] != 7) {
                                 if(gamePhase == 1 && hitCount == 3) {
                                    this.flags |= 2097152;
                                    this.attacker = hitResult;
                                    blocked = true;
                                    break scan;
                                 }

                                 // Any hit blocks the step and ends the scan, except in phase 3
                                 // against a state 7 actor. Only that case goes on to the momentum
                                 // exchange.
                                 if(gamePhase != 3 || hitResult.stateBytes[0] != 7) {
                                    this.attacker = hitResult;
                                    blocked = true;
                                    break scan;
                                 }

                                 // Ties mark this actor.
                                 if(this.speed >= hitResult.speed) {
                                    this.flags |= 2097152;
                                 } else {
                                    hitResult.flags |= 2097152;
                                 }

                                 if(this.stateBytes[0] == 3 && hitResult.stateBytes[0] == 2 || hitResult.stateBytes[0] == 3 && this.stateBytes[0] == 2) {
                                    hitResult.flags |= 2097152;
                                    this.flags |= 2097152;
                                 }

                                 if(hitCount == 3) {
                                    if(this.speed > animTable[this.statIndex][2] || hitResult.speed > animTable[this.statIndex][2]) {
                                       GameState.spawnEffect((rectX[box] + pointX + boxWidth) / 2, (rectY[box] + pointY + boxHeight) / 2, 4);
                                    }

                                    if((this.isFlying() || this.isSwimming()) && this.speed > 2850) {
                                       if(this.stateBytes[0] == 2) {
                                          this.alignTo(hitResult);
                                       } else {
                                          this.bounceOff(hitResult);
                                       }
                                    }

                                    if((hitResult.isFlying() || hitResult.isSwimming()) && hitResult.speed > 2850) {
                                       if(hitResult.stateBytes[0] == 2) {
                                          hitResult.alignTo(hitResult);
                                       } else {
                                          hitResult.bounceOff(hitResult);
                                       }
                                    }

                                    // The lever arm is measured from the centre box, rect 0,
                                    // whichever box was hit. It is quartered on an axis where the
                                    // hit box lies against this actor's motion.
                                    int pushX = baseX[point] - rectX[0];
                                    int pushY = rectY[0] - baseY[point];
                                    if((rectX[box] - baseX[point]) * this.velX < 0) {
                                       pushX /= 4;
                                    }

                                    if((rectY[box] - baseY[point]) * this.velY < 0) {
                                       pushY /= 4;
                                    }

                                    // avgSize divides spin below, so the two stats[8] values must
                                    // not average to zero under integer division.
                                    int avgSize = (hitResult.stats[8] + this.stats[8]) / 2;
                                    int impulse = GameLoop.abs(this.velX) + GameLoop.abs(this.velY);
                                    int momentum = impulse + 1;
                                    if(this.stateBytes[0] == 2) {
                                       impulse <<= 1;
                                    }

                                    int spin = (pushX * this.velY + pushY * this.velX) / avgSize;
                                    // Flag 262144 on either actor suppresses the spin transfer and
                                    // zeroes both X velocities below. Flag 524288 likewise zeroes
                                    // both Y velocities.
                                    if((hitResult.flags & 262144) == 0 && (this.flags & 262144) == 0) {
                                       hitResult.turnSpeed = spin;
                                       if((hitResult.flags & 4) != 0) {
                                          hitResult.turnSpeed /= 4;
                                       }

                                       if(this.stateBytes[0] == 2) {
                                          // A state 2 actor turns the opposite way at twice the
                                          // other's rate. It applies that turn to its heading
                                          // once, then keeps a fifth of it.
                                          this.turnSpeed = -hitResult.turnSpeed << 1;
                                          this.heading += this.turnSpeed;
                                          this.selectFrame();
                                          this.turnSpeed /= 5;
                                       }
                                    }

                                    int otherMomentum = GameLoop.abs(hitResult.velX) + GameLoop.abs(hitResult.velY) + 1;
                                    // Momentum is rounded down twice before it serves as a mass.
                                    // The clamps below keep both masses at least 1, so the weight
                                    // divisions never divide by zero.
                                    int selfMass = GameLoop.fromFixed(GameLoop.fromFixed(momentum));
                                    int otherMass = GameLoop.fromFixed(GameLoop.fromFixed(otherMomentum));
                                    if((this.flags & 65536) != 0) {
                                       // (x << 2) / 2 doubles the mass when flag 65536 is set.
                                       selfMass = (selfMass << 2) / 2;
                                    }

                                    // Flag 4 on the other actor makes it far heavier: this actor's
                                    // mass is divided by 1000 and the other's gains 300.
                                    if((hitResult.flags & 4) != 0) {
                                       selfMass /= 1000;
                                       otherMass += 300;
                                    }

                                    if(selfMass == 0) {
                                       selfMass = 1;
                                    }

                                    if(otherMass == 0) {
                                       otherMass = 1;
                                    }

                                    // Weights are mass ratios in percent. For masses 2 and 4,
                                    // otherWeight is 200 and selfWeight is 50, so the other
                                    // actor's velocity dominates the blend. Their sum stays
                                    // positive because both masses are at least 1.
                                    int otherWeight = otherMass * 100 / selfMass;
                                    int selfWeight = selfMass * 100 / otherMass;
                                    if((hitResult.flags & 262144) == 0 && (this.flags & 262144) == 0) {
                                       // This runs only while box 0 lies ahead of point 0 along
                                       // this actor's X motion. Both actors then leave with the
                                       // same velX. It mixes this actor's velX, weighted by
                                       // |spin|, with the mass-weighted mix, weighted by impulse +
                                       // 1 - |spin|. With spin 0 the result is the pure
                                       // mass-weighted mix.
                                       if((rectX[0] - baseX[0]) * this.velX > 0) {
                                          this.velX = hitResult.velX = (this.velX * GameLoop.abs(spin) + (hitResult.velX * otherWeight + this.velX * selfWeight) / (otherWeight + selfWeight) * (impulse + 1 - GameLoop.abs(spin))) / (impulse + 1);
                                       }
                                    } else {
                                       this.velX = 0;
                                       hitResult.velX = 0;
                                    }

                                    if((hitResult.flags & 524288) == 0 && (this.flags & 524288) == 0) {
                                       if((rectY[0] - baseY[0]) * this.velY > 0) {
                                          this.velY = hitResult.velY = (this.velY * GameLoop.abs(spin) + (hitResult.velY * otherWeight + this.velY * selfWeight) / (otherWeight + selfWeight) * (impulse + 1 - GameLoop.abs(spin))) / (impulse + 1);
                                       }
                                    } else {
                                       this.velY = 0;
                                       hitResult.velY = 0;
                                    }

                                    int oldOtherSpeed = hitResult.speed;
                                    // Speed is the velocity projected on the heading, scaled by
                                    // Actor.attackSpeed, not Actor.attackSpeed. Damage to a
                                    // three-box actor is the speed change divided by
                                    // animTable[0][6], which must be non-zero.
                                    hitResult.speed = GameLoop.fromFixed(GameLoop.fromFixed(hitResult.velY * GameLoop.fixedCos(256 - (hitResult.stateBytes[1] << 4)) + hitResult.velX * GameLoop.fixedSin(256 - (hitResult.stateBytes[1] << 4)))) * Actor.attackSpeed;
                                    if((hitResult.flags & 3) == 3) {
                                       hitResult.applyDamage(GameLoop.abs((hitResult.speed - oldOtherSpeed) / animTable[0][6]));
                                    }

                                    int oldSpeed = this.speed;
                                    this.speed = GameLoop.fromFixed(GameLoop.fromFixed(this.velY * GameLoop.fixedCos(256 - (this.stateBytes[1] << 4)) + this.velX * GameLoop.fixedSin(256 - (this.stateBytes[1] << 4)))) * Actor.attackSpeed;
                                    if((this.flags & 3) == 3) {
                                       this.applyDamage(GameLoop.abs((this.speed - oldSpeed) / animTable[0][6]));
                                    }

                                    if(this.stateBytes[0] == 2) {
                                       if(this.stateBytes[17] > 0) {
                                          // Steps stateBytes[17] down until the
                                          // animTable[statIndex] entry it indexes no longer
                                          // exceeds the new speed.
                                          while(this.stateBytes[17] > 0 && animTable[this.statIndex][this.stateBytes[17]] > this.speed) {
                                             --this.stateBytes[17];
                                          }
                                       } else if(this.stateBytes[17] < 0) {
                                          this.stateBytes[17] = 0;
                                       }
                                    }

                                    int overlapX;
                                    if(rectX[box] >= pointX) {
                                       overlapX = -(rectX[box] - pointMaxX);
                                    } else {
                                       overlapX = -(rectX[box] + boxWidth - pointX);
                                    }

                                    int overlapY;
                                    if(rectY[box] >= pointY) {
                                       overlapY = -(rectY[box] - pointMaxY);
                                    } else {
                                       overlapY = -(rectY[box] + boxHeight - pointY);
                                    }

                                    int absX = GameLoop.abs(overlapX);
                                    int absY = GameLoop.abs(overlapY);
                                    // Both push components take the smaller overlap magnitude,
                                    // each with its own sign. Overlaps of -3 in X and 10 in Y push
                                    // by (-3, 3).
                                    if(absX <= absY) {
                                       this.pushApart(hitResult, overlapX, absX * (overlapY < 0?-1:1), otherWeight, selfWeight);
                                    } else {
                                       this.pushApart(hitResult, absY * (overlapX < 0?-1:1), overlapY, otherWeight, selfWeight);
                                    }
                                 } else if(gamePhase == 3 && (hitResult.stateBytes[0] == 4 || hitResult.stateBytes[0] == 1 || hitResult.stateBytes[0] == 5)) {
                                    if(hitResult.stateBytes[0] == 5) {
                                       break scan;
                                    }

                                    if((hitResult.flags & 1024) == 0 && ((hitResult.flags & 256) == 0 || hitResult.stateBytes[0] == 4)) {
                                       hitResult.handleAction(11, this);
                                       if(this.speed >= animTable[this.statIndex][2]) {
                                          hitResult.faceActor(this);
                                       }
                                    }
                                 }

                                 // leave both hit loops
                                 point = -1;
                                 // Only the two box loops end here; the scan goes on with the next
                                 // actor.
                                 box = -1;
                              } else if((GameState.autoPlay || hitResult.typeId == 10) && (hitResult.typeId != 10 || GameState.lastKey != 0) && (hitResult.typeId != 12 || GameState.playerActor.stats[0] != 100)) {
                                 // A state 4 actor captures only the target type carrying flag
                                 // 2048. Any other item is still released and blocks the step.
                                 if(this.stateBytes[0] == 4) {
                                    if(GameState.targetItemType == hitResult.typeId && (hitResult.flags & 2048) != 0) {
                                       this.stateBytes[8] = (byte)hitResult.typeId;
                                       this.setState((byte)7, GameState.playerActor);
                                       this.captured = true;
                                    }
                                 } else {
                                    boolean flagged = (hitResult.flags & 2048) != 0;
                                    GameState.collectItem(hitResult.typeId, hitResult.stats[9], flagged);
                                    // stateBytes[8] records the flagged item's type only while a
                                    // target type is set; otherwise it is -1.
                                    if(flagged) {
                                       if(GameState.targetItemType != -1) {
                                          this.stateBytes[8] = (byte)hitResult.typeId;
                                       } else {
                                          this.stateBytes[8] = -1;
                                       }

                                       if(Actor.gameMode == 8) {
                                          GameState.trackedTarget = null;
                                          GameState.refreshTarget();
                                       }
                                    }

                                    // Only actors with a non-negative pathIndex are removed, but
                                    // every touched pickup is released.
                                    if(hitResult.pathIndex >= 0) {
                                       GameState.removeActor(hitResult);
                                    }
                                 }

                                 hitResult.release();
                                 blocked = true;
                                 break scan;
                              }
                           }
                        }
                     }
                  }
               }

               hitResult = hitResult.nextActor;
            }
         }

         if(!blocked) {
            this.posX = oldX;
            this.posY = oldY;
            this.updateHitbox();
            this.saveHistory();
            return true;
         }
      }

      this.posX = oldX;
      this.posY = oldY;
      return false;
   }

   private void applyInput(int dir) {
      inputDir = dir;
      if(dir == 0) {
         if(this.isFlying()) {
            this.baseFrame = 0;
         }

         if(this.frameIndex2 != 0) {
            this.frameIndex2 = 0;
            this.turnSpeed = 0;
         }
      } else {
         if(this.frameIndex2 != 0) {
            // Reversing the steering sign drops the accumulated swipe and snaps stateBytes[1] to
            // the low 4 bits of the animator's sequence. It moves one step back when flag and
            // mirror are both set, so 0 wraps to 15.
            if((this.frameIndex2 > 0?1:(this.frameIndex2 == 0?0:-1)) != (dir > 0?1:(dir == 0?0:-1))) {
               this.frameIndex2 = 0;
               int facing = this.animator.sequenceIndex & 15;
               if(this.flag != 0 && this.mirror != 0) {
                  --facing;
                  facing &= 15;
               }

               this.stateBytes[1] = (byte)facing;
               this.heading = GameLoop.toFixed(dirToAngle(this.stateBytes[1]));
            }
         }

         // moveMode 1 ignores steering input.
         if(this.moveMode != 1) {
            // Bit 1 of blockedDirs blocks negative steering and bit 2 blocks positive. Speed must
            // be non-zero because turnSpeed divides by it.
            if(dir < 0 && this.speed != 0 && (blockedDirs & 1) != 1) {
               if(this.isFlying()) {
                  this.baseFrame = 16;
               }

               this.frameIndex2 -= this.computeRange();
               this.maxSwipe = this.computeSpeed();
               // frameIndex2 is clamped to plus or minus computeSpeed().
               if(this.frameIndex2 <= -this.maxSwipe) {
                  this.frameIndex2 = -this.maxSwipe;
               }

               this.turnSpeed = GameLoop.toFixed(this.frameIndex2) * 4 / this.speed;
            }

            if(dir > 0 && this.speed != 0 && (blockedDirs & 2) != 2) {
               if(this.isFlying()) {
                  this.baseFrame = 32;
               }

               this.frameIndex2 += this.computeRange();
               this.maxSwipe = this.computeSpeed();
               if(this.frameIndex2 >= this.maxSwipe) {
                  this.frameIndex2 = this.maxSwipe;
               }

               this.turnSpeed = GameLoop.toFixed(this.frameIndex2) * 4 / this.speed;
            }
         }
      }

   }

   /**
    * Tests the point against a segment perpendicular to (dirX, dirY), centred on (x, y), reaching
    * the direction's length each way. The parameter dirY hides the static dirY array here.
    */
   static int sweepHit(int x, int y, int dirX, int dirY, int pointX, int pointY) {
      return sideCross(x + dirY, y - dirX, -(dirY << 1), dirX << 1, pointX, pointY);
   }

   // -1 or 1 when the point lies outside the band of the given width along the line, else 0.
   private static int classifySide(int x, int y, int dirX, int dirY, int dirLength, int pointX, int pointY, int width) {
      // The offset is the direction's perpendicular scaled to half the width, so dirLength must be
      // the non-zero length of (dirX, dirY). width >> 1 drops one unit of an odd width.
      int scale = GameLoop.toFixed(width >> 1) / dirLength;
      int offsetX = -GameLoop.fromFixed(dirY * scale);
      int offsetY = GameLoop.fromFixed(scale * dirX);
      return sideCross(x - offsetX, y - offsetY, dirX, dirY, pointX, pointY) >= 0?-1:(sideCross(x + offsetX, y + offsetY, dirX, dirY, pointX, pointY) < 0?1:0);
   }

   private void moveToCell(int cell, int dx, int dy) {
      // Splits a row-major cell index. For cell 53 on a map 20 wide, the row is 2 and the column
      // 13, so targetX is toFixed(13 * 16 + 7) = toFixed(215).
      int row = cell / TileMap.getMapWidth();
      int col = cell - TileMap.getMapWidth() * row;
      // Only moving axes get a new target. Moving down aims one further 16-unit row lower.
      this.targetX = dx != 0?GameLoop.toFixed((col << 4) + 8 - 1):this.posX;
      this.targetY = dy != 0?GameLoop.toFixed((row << 4) + 8 - 1):this.posY;
      if(dy > 0) {
         this.targetY += GameLoop.toFixed(16);
      }

      this.velX = accelX * dx;
      this.velY = attackSpeed * dy;
      // Frame 22 is chosen when facingDir is 0 or 1 for a move with no negative component, or 2 or
      // 3 for one with a negative component. Otherwise frame 23 is chosen.
      if(this.velX >= 0 && this.velY >= 0) {
         if(this.facingDir != 1 && this.facingDir != 0) {
            this.animFrame = 23;
         } else {
            this.animFrame = 22;
         }
      } else if(this.facingDir != 3 && this.facingDir != 2) {
         this.animFrame = 23;
      } else {
         this.animFrame = 22;
      }

      this.animStep2 = -1;
      this.updateTarget();
   }

   // Prepares Bresenham-style stepping between two grid points; cells are indexed row * mapWidth + column.
   private static void setupLine(int startX, int startY, int endX, int endY, int mapWidth) {
      int dx = endX - startX;
      int dy = endY - startY;
      // Equal |dx| and |dy| take the vertical branch, stepping by plus or minus mapWidth.
      if(GameLoop.abs(dx) > GameLoop.abs(dy)) {
         if(dx < 0) {
            decelX = -dx;
            lineStep = -1;
         } else {
            decelX = dx;
            lineStep = 1;
         }

         if(dy < 0) {
            accelX2 = -dy;
            decelY = -mapWidth;
         } else {
            accelX2 = dy;
            decelY = mapWidth;
         }
      } else {
         if(dy < 0) {
            decelX = -dy;
            lineStep = -mapWidth;
         } else {
            decelX = dy;
            lineStep = mapWidth;
         }

         if(dx < 0) {
            accelX2 = -dx;
            decelY = -1;
         } else {
            accelX2 = dx;
            decelY = 1;
         }
      }

      // From (0,0) to (4,2) on a map 10 wide, this gives accelX2 4, actionState 0, cooldownTimer
      // 4, decelX 8, lineStep 1, decelY 10 and pendingAction2 0.
      accelX2 <<= 1;
      actionState = accelX2 - decelX;
      cooldownTimer = decelX;
      decelX <<= 1;
      pendingAction2 = startY * mapWidth + startX;
   }
    static int actionResult;
    public static int delayTimer;
    static Actor firstActor;
    static int stageTimer;
    public static byte[] pathFlags;
    public static byte[] pathSteps;
    static int missionId;
    static int missionType;
    public static int stageTicks;
    static boolean isBoarding;
    static int[] ammo = new int[3];
    public static boolean targetLocked = false;
    static Actor controlledActor = null;
    public static int waitTicks = 0;
    public static int lastDirection = -1;
    static int detectRange = GameLoop.toFixed(380);
    public static byte[] stateBuffer = new byte[6];
    Actor linkedActor;
    int[] bounds;
    public int objectId;
    int prevState;
    private int routeAxis;
    private int routeStartX;
    private int routeSlope;
    private int bitIndex = -1;

    // The low byte of event selects the event; higher bytes carry its amount.
    private void applyEvent(int event, Actor source) {
        // Event 9 reads its amount with >>> and the others with >>, but the & 0xff mask makes both
        // give bits 8 to 15.
        switch (event & 0xff) {
            case 4:
                updateCounters();
                if (GameState.inventory[getHealthFrac(stateBytes[3])] <= 0 && stateBytes[3] != 0
                        && (Actor.missionId < 0 || Actor.missionTarget == 0 || Actor.missionType != 41 && Actor.missionType != 1 && Actor.missionType != 59 || stateBytes[3] != Actor.missionTarget - 1)
                        && (Actor.missionId < 0 || Actor.missionType != 27 && Actor.missionType != 58)) {
                    // Only slots 8 and 9 go on to onSpecialRemoved; every other slot stops after
                    // nextSlot.
                    nextSlot();
                    if (stateBytes[3] != 8 && stateBytes[3] != 9) {
                        break;
                    }
                    onSpecialRemoved();
                }
                break;
            case 6:
            case 13:
                {
                    // A case 6 hit is ignored entirely while mode is 5 and actionTimer is 15.
                    if ((event & 0xff) == 6 && mode == 5 && actionTimer == 15) {
                        break;
                    }
                    // A case 13 hit drops back to state 0 unless mode is 0, 2, 3 or 11.
                    if (mode != 0 && mode != 3 && mode != 2 && (event & 0xff) == 13 && mode != 11) {
                        changeState(0);
                    }
                    int damage = event >> 8 & 0xff;
                    // Case 6 amounts are scaled before armor is applied; case 13 amounts reach
                    // health as given.
                    if ((event & 0xff) == 6) {
                        damage = GameLoop.fromFixed(damage * 140);
                    }
                    // armor absorbs damage first
                    if ((event & 0xff) == 6 && GameState.armor > 0) {
                        // Only the part beyond the armor reaches health: armor 10 and damage 25
                        // leaves 15 for stats[0].
                        if ((GameState.armor -= damage) < 0) {
                            damage = -GameState.armor;
                        } else {
                            damage = 0;
                        }
                    }
                    stats[0] -= damage;
                    if ((event & 0xff) == 13) {
                        applyAnimation(this, 28, stateBytes[1], 1);
                        idleTimer = 0;
                    }
                    if (GameState.questItem == stateBytes[8]) {
                        handleAction(12, source);
                    }
                    // Health is clamped at 0 before the death action runs, so stats[0] never stays
                    // negative.
                    if (stats[0] <= 0) {
                        stats[0] = 0;
                        applyAnimation(this, 29, stateBytes[1], -1);
                        handleAction(7, source);
                        break;
                    }
                    if ((event & 0xff) == 13) {
                        applyAnimation(this, 28, stateBytes[1], 1);
                    }
                    // Only mode 0 actors with a positive slot other than 8 or 9 turn on an enemy
                    // source and chase it.
                    if (mode == 0 && stateBytes[3] > 0 && stateBytes[3] != 9 && stateBytes[3] != 8 && GameState.isEnemy(source) && getStateIcon(this) != 167) {
                        this.target = source;
                        moveTowardsActor(this.target);
                        changeState(5);
                    }
                    GameState.spawnEffect(posX, posY, 2, 0, 0, -1);
                    break;
                }
            case 7:
                // The gameOver guard makes this death sequence run once, however many fatal hits
                // arrive.
                if (!GameState.gameOver) {
                    GameState.hoverCol = -1;
                    GameState.hoverRow = -1;
                    GameState.resetControls();
                    if (mode == 11) {
                        clearAttackTarget();
                    }
                    GameState.gameOver = true;
                    GameState.selectedItem = -1;
                    GameState.setMessage(-1, -1);
                    GameState.messageText = "";
                    GameState.messageTimer = -1;
                    speed = 0;
                    flags = 1;
                    stats[0] = 0;
                    Actor.comboCount = 0;
                    updateSpriteScale();
                    applyAnimation(this, 29, stateBytes[1], -1);
                    // With no source, the camera focus is left as it was.
                    if (source != null) {
                        Actor.focusActor = source;
                    }
                    GameState.scrollSpeed = 0;
                    GameState.setCameraTarget(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
                    GameState.cmdState = 1;
                    GameState.showScreen(0, 12, true);
                }
                break;
            case 9:
                stats[0] -= event >>> 8 & 0xff;
                if (mode != 0 && mode != 6) {
                    changeState(0);
                    applyAnimation(this, 29, stateBytes[1], -1);
                }
                if (stats[0] <= 0) {
                    stats[0] = 0;
                    // A fatal event 9 quarters the facing byte before the death frame is chosen.
                    stateBytes[1] /= 4;
                    applyAnimation(this, 29, stateBytes[1], -1);
                    handleAction(7, source);
                }
                break;
            case 10:
                GameState.resetControls();
                GameState.hoverCol = -1;
                GameState.hoverRow = -1;
                GameState.playerCaught = true;
                GameState.setMessage(-1, -1);
                GameState.messageText = "";
                GameState.messageTimer = -1;
                speed = 0;
                flags = 1;
                flags |= 0x400;
                GameState.scrollSpeed = 0;
                GameState.setCameraTarget(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
                GameState.cmdState = 1;
                GameState.refreshHud = true;
                pendingAction = 0;
                applyAnimation(this, 29, stateBytes[1], -1);
                GameState.showScreen(0, 8, true);
                break;
            case 11:
                if (mode == 11) {
                    clearAttackTarget();
                }
                steerToward(source);
                stateBytes[1] /= 4;
                // 2569 is 10 << 8 | 9, so this applies event 9 with an amount of 10.
                applyEvent(2569, source);
                // The impact effect needs flag 0x400 still clear, so only the first such hit
                // spawns it, and only above a speed that falls as Actor.attackSpeed rises.
                if ((flags & 0x400) == 0 && GameLoop.abs(source.velX) + GameLoop.abs(source.velY) > GameLoop.toFixed(2000 / Actor.attackSpeed)) {
                    int signX = posX - source.posX < 0 ? -1 : 1;
                    int offsetX = GameLoop.toFixed(8) * signX;
                    int offsetY = (posY - source.posY < 0 ? -1 : 1) * GameLoop.toFixed(8);
                    byte facing = stateBytes[1];
                    GameState.spawnEffect(posX + offsetX, posY + offsetY, 2, 0, 0, facing);
                }
                speed = 0;
                // Keeps only bit 0x100 of the old flags before setting 2 and 0x400.
                flags = flags & 0x100 | 2;
                flags |= 0x400;
                GameState.targetActor = null;
                Actor.targetLocked = false;
                applyAnimation(this, 29, (byte) (stateBytes[1] & 3), -1);
                break;
            case 12:
                {
                    // Nothing is dropped when there is neither a held item (stateBytes[8]) nor a
                    // positive slot (stateBytes[3]).
                    if (stateBytes[8] < 0 && stateBytes[3] <= 0) {
                        break;
                    }
                    // spawn the dropped item where this actor stands
                    GameState.spawnParams[11] = 0;
                    GameState.spawnParams[0] = 7;
                    GameState.spawnParams[2] = GameLoop.fromFixed(posX);
                    GameState.spawnParams[3] = GameLoop.fromFixed(posY);
                    GameState.spawnParams[10] = -1;
                    GameState.spawnParams[4] = 0;
                    GameState.spawnParams[5] = 0;
                    Actor drop = createActor(GameState.spawnParams);
                    drop.flags = 0;
                    drop.stats[9] = 1;
                    // A positive slot wins over the held item as the dropped type.
                    drop.typeId = stateBytes[3] > 0 ? (short) stateBytes[3] : (short) stateBytes[8];
                    drop.posY += GameLoop.toFixed(20);
                    // The downward nudge is kept only when the cell under this actor has the same
                    // level as its depth.
                    if ((GameState.getCellInfo(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & ~0xe0) != depth) {
                        drop.posY -= GameLoop.toFixed(20);
                    }
                    drop.velX = 0;
                    drop.velY = 0;
                    drop.speed = 0;
                    drop.stateBytes[1] = 0;
                    drop.selectFrame();
                    if (GameState.questItem == stateBytes[8]) {
                        drop.flags |= 0x800;
                        GameState.trackActor(drop);
                    }
                    // Clearing the held item means a later drop falls back to stateBytes[3] or
                    // stops.
                    stateBytes[8] = -1;
                    break;
                }
            case 15:
                // The first call arms flag 4 and restarts Actor.waitTicks; later calls fire action
                // 10 once it reaches 1500 ticks.
                if ((flags & 4) != 4) {
                    flags |= 4;
                    Actor.waitTicks = 0;
                } else if (Actor.waitTicks >= 1500) {
                    handleAction(10, source);
                    flags &= ~0x2000;
                    break;
                }
                // 0x2000 stays set while the wait is running and is cleared when action 10 fires.
                flags |= 0x2000;
                break;
            default:
                break;
        }
    }

    // Places the rider beside the given vehicle, trying the other side when the first is blocked.
    private boolean tryExitVehicle(Actor ride, boolean flipped) {
        // Returns true only when the exit actually happened; on a blocked exit positions may
        // already have moved.
        boolean done = false;
        if (!GameState.inputLocked) {
            // A rider with stateBytes[0] of 1 cannot leave a moving ride; actionResult 2 reports
            // that.
            if (stateBytes[0] == 1 && ride.speed > 0) {
                actionResult = 2;
                GameState.showScreen(1, 21, true);
            } else {
                actionResult = 0;
                if (ride == Actor.player && stateBytes[0] == 1) {
                    // With no focus actor the player simply stops boarding, and nothing is
                    // repositioned.
                    if (Actor.focusActor == null) {
                        isBoarding = false;
                        done = true;
                    } else {
                        Actor.focusActor.altPosX = controlledActor.posX;
                        Actor.focusActor.altPosY = controlledActor.posY;
                        Actor.focusActor.bitIndex = controlledActor.bitIndex;
                        Actor.focusActor.depth = controlledActor.depth;
                        Actor.focusActor.routeAxis = controlledActor.routeAxis;
                        SpriteFont sprite = controlledActor.animator.sequence;
                        // The player path always measures frame 0 of the current animation, while
                        // riders use the current frame.
                        int[] rect = sprite.getPoints(sprite.getElementFlags(controlledActor.animator.sequenceIndex, 0));
                        if (rect != null) {
                            short frame = sprite.frameStartIndex[controlledActor.animator.sequenceIndex];
                            byte offsetX = sprite.offsetXBytes[frame];
                            byte offsetY = sprite.offsetYBytes[frame];
                            rect[0] += offsetX;
                            rect[1] += offsetY;
                            rect[2] = offsetX + rect[2];
                            rect[3] += offsetY;
                            // A horizontally mirrored frame negates the x edges and swaps which
                            // side is tried first.
                            if ((sprite.animFlagBytes[frame] & 1) == 1) {
                                rect[0] = -rect[0];
                                rect[2] = -rect[2];
                                if (!flipped) {
                                    flipped = true;
                                } else {
                                    flipped = false;
                                }
                            }
                            if (!flipped) {
                                Actor.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[0]);
                                Actor.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[1]);
                            } else {
                                Actor.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[2]);
                                Actor.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[3]);
                            }
                            // Mode is 0 while the exit spot is tested and is set back to 6 whether
                            // or not the exit succeeds.
                            mode = 0;
                            markAttacker(Actor.focusActor);
                            Actor.focusActor.depth = Actor.player.depth;
                            Actor hit = resolveCollision(Actor.focusActor, Actor.firstActor, true, true);
                            // A spot is rejected if moveActor reports a block or something other
                            // than the player is hit there; then the opposite side is tried.
                            if (moveActor(Actor.focusActor, true) || hit != null && hit != Actor.player) {
                                if (flipped) {
                                    Actor.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[0]);
                                    Actor.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[1]);
                                } else {
                                    Actor.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[2]);
                                    Actor.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[3]);
                                }
                                markAttacker(Actor.focusActor);
                                Actor hitOther = resolveCollision(Actor.focusActor, Actor.firstActor, true, true);
                                if (moveActor(Actor.focusActor, true) || hitOther != null && hitOther != Actor.player) {
                                    // Both sides blocked: the player stays aboard and false is
                                    // returned.
                                    mode = 6;
                                    return done;
                                }
                            }
                            mode = 6;
                            Actor.focusActor.changeState(0);
                            Actor.player.depth = controlledActor.depth;
                            Actor.player.animator.setPosition(GameLoop.fromFixed(Actor.player.posX) - TileMap.getScrollX(), GameLoop.fromFixed(Actor.player.posY) - TileMap.getScrollYOffset());
                            // During a mission, passengers flagged 0x1000 in this vehicle leave
                            // with the player.
                            if (Actor.missionId >= 0) {
                                for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
                                    if (actor.stateBytes[6] == 2 && actor.vehicle == controlledActor && (actor.flags & 0x1000) == 4096) {
                                        actor.tryExitVehicle(controlledActor, false);
                                        actor.setState((byte) 3, Actor.player);
                                    }
                                }
                            }
                            // The vehicle is stopped and unlinked before controlledActor is
                            // cleared, since the steps above read it.
                            controlledActor.flags &= ~0x600000;
                            controlledActor.speed = controlledActor.velX = controlledActor.velY = 0;
                            controlledActor.updateSpriteScale();
                            controlledActor = null;
                            Actor.focusActor = null;
                            target = null;
                            GameState.refreshHud = true;
                            GameState.cooldown = 500;
                            GameState.selectedTarget = -1;
                            GameState.resetCamera();
                            isBoarding = false;
                            done = true;
                        }
                    }
                } else {
                    SpriteFont sprite = ride.animator.sequence;
                    int[] rect = sprite.getPoints(sprite.getElementFlags(ride.animator.sequenceIndex, ride.animator.frameIndex));
                    if (rect != null) {
                        short frame = sprite.frameStartIndex[ride.animator.sequenceIndex];
                        byte offsetX = sprite.offsetXBytes[frame];
                        byte offsetY = sprite.offsetYBytes[frame];
                        rect[0] += offsetX;
                        rect[1] += offsetY;
                        rect[2] = offsetX + rect[2];
                        rect[3] += offsetY;
                        if ((sprite.animFlagBytes[frame] & 1) == 1) {
                            rect[0] = -rect[0];
                            rect[2] = -rect[2];
                            flipped = !flipped;
                        }
                        if (!flipped) {
                            posX = ride.posX + GameLoop.toFixed(rect[0]);
                            this.posY = ride.posY + GameLoop.toFixed(rect[1]);
                        } else {
                            posX = ride.posX + GameLoop.toFixed(rect[2]);
                            this.posY = ride.posY + GameLoop.toFixed(rect[3]);
                        }
                        int cellInfo = GameState.getCellInfo(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(this.posY)));
                        // A cell with bit 0x40 counts as the ride's own level; otherwise its low
                        // bits give the level, and a level above the ride blocks that side.
                        if (((cellInfo & 0x40) != 0 ? ride.depth : cellInfo & ~0xe0) > ride.depth) {
                            if (flipped) {
                                posX = ride.posX + GameLoop.toFixed(rect[0]);
                                this.posY = ride.posY + GameLoop.toFixed(rect[1]);
                            } else {
                                posX = ride.posX + GameLoop.toFixed(rect[2]);
                                this.posY = ride.posY + GameLoop.toFixed(rect[3]);
                            }
                            int otherCellInfo = GameState.getCellInfo(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(this.posY)));
                            if (((otherCellInfo & 0x40) != 0 ? ride.depth : otherCellInfo & ~0xe0) > ride.depth) {
                                // Both sides too high: no exit, though posX and posY keep the last
                                // tried spot.
                                return done;
                            }
                        }
                        animator.setPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(this.posY));
                        depth = ride.depth;
                        target = null;
                        // Walking speed comes from stats[7] once out of the ride.
                        speed = stats[7];
                        isBoarding = false;
                        done = true;
                    }
                }
            }
        }
        return done;
    }

    // bounds[4] and bounds[5] hold the width and height of the box
    private void computeAnimBounds(int anim, int frame) {
        if (anim >= 0) {
            animator.sequence.measureElement(bounds, anim, frame, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
            bounds[4] = bounds[2] - bounds[0];
            bounds[5] = bounds[3] - bounds[1];
            bounds[0] = GameLoop.toFixed(bounds[0]);
            bounds[1] = GameLoop.toFixed(bounds[1]);
            bounds[4] = GameLoop.toFixed(bounds[4]);
            bounds[5] = GameLoop.toFixed(bounds[5]);
            bounds[2] = GameLoop.toFixed(bounds[2]);
            bounds[3] = GameLoop.toFixed(bounds[3]);
        }
    }

    static void releaseAll() {
        // Targets are cleared and every actor released before the list head is dropped, because
        // the walk starts from firstActor.
        clearTargets();
        for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
            actor.release();
        }
        activeUnit = null;
        GameState.mapData = null;
        GameState.mapCells = null;
        if (allActors != null) {
            allActors = null;
        }
        Actor.firstActor = null;
        player = null;
    }

    public static void clearFlag(int flag) {
        // flag must be 0 to 31 to address a bit of the int mask.
        activeMask &= ~(1 << flag);
    }

    /**
     * Lower stages are ignored; a higher stage also resets the stage timer and score, and the same
     * stage only resets its counts and ticks.
     */
    public static void advanceStage(int stage) {
        if (stage >= GameState.stage) {
            if (GameState.stage < stage) {
                Actor.stageTimer = 0;
            }
            if (stage > GameState.stage) {
                GameState.stageScore = 0;
            }
            byte[] counts = Actor.eatCounts;
            // stage indexes six-entry arrays, so it must be 0 to 5.
            stateBuffer[stage] = 0;
            counts[stage] = 0;
            GameState.stage = stage;
            stageTicks = 0;
        }
    }

    /**
     * Same box layout as computeAnimBounds, but taken from a single frame of
     * GameState.sprites[spriteSet].
     */
    private void transformFrame(int frame) {
        GameState.sprites[spriteSet].getBounds(bounds, frame, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
        bounds[0] = GameLoop.toFixed(bounds[0]);
        bounds[1] = GameLoop.toFixed(bounds[1]);
        bounds[4] = GameLoop.toFixed(bounds[4]);
        bounds[5] = GameLoop.toFixed(bounds[5]);
        bounds[2] = GameLoop.toFixed(bounds[2]);
        bounds[3] = GameLoop.toFixed(bounds[3]);
    }

    public static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        GameLoop.drawLine(x1, y1, x2, y2);
        GameLoop.drawLine(x3, y3, x2, y2);
        GameLoop.drawLine(x1, y1, x3, y3);
    }

    // Sets up a straight route between two boxes; speed changes when the route goes up or down.
    private void initRoute(int startX, int startY, int startWidth, int startHeight, int endX, int endY, int endWidth, int endHeight) {
        this.routeStartX = startX;
        routeOffset = 0;
        // A vertical route gets slope 0 instead of dividing by zero.
        if (endX - startX == 0) {
            routeSlope = 0;
        } else {
            // routeSlope is the fixed-point rise per pixel of x.
            routeSlope = GameLoop.toFixed(endY - startY) / (endX - startX);
        }
        // Levels are read at the centre of each box.
        int startCell = TileMap.cellIndex(0, startWidth / 2 + startX, startHeight / 2 + startY);
        int endCell = TileMap.cellIndex(0, endWidth / 2 + endX, endHeight / 2 + endY);
        // Going from a higher level to a lower one speeds up by a third (30 becomes 40); equal or
        // rising levels slow down by a third (30 becomes 20). Integer division leaves speeds below
        // 3 unchanged.
        if ((GameState.getCellInfo(startCell) & ~0xe0) > (GameState.getCellInfo(endCell) & ~0xe0)) {
            speed += speed / 3;
        } else {
            speed -= speed / 3;
        }
        // routeStartX is kept in pixels, so it is converted to fixed point before being compared
        // with posX.
        routeOffset = GameLoop.fromFixed((posX - GameLoop.toFixed(this.routeStartX)) * routeSlope);
    }
    static int sharedState;
    public static int baseStep = GameLoop.toFixed(22);
    public static int globalState = 0;
    public int pathState;
    public SoundPlayer soundPlayer;
    public int pathTarget;
    public static boolean engaged;
    private int hitTimer;
    int energy = 0;
    final byte[] props = new byte[19];
    int angle = 0;
    private boolean flagged = false;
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
                            if (Actor.player.props[3] != 2) {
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
                        if (Actor.activeSkill != -1 && Actor.activeSkill == this.props[8] && this.props[6] != 44 && (this.flags & 0x20000) != 0x20000) {
                            handleAction(12, other);
                            this.engaged = false;
                            if (this.props[6] != 15 && (this.flags & 0x80000000) != Integer.MIN_VALUE) {
                                if ((this.flags & 0x20) == 32) {
                                    startAttack(other, 26, 1);
                                } else {
                                    setState((byte)9, other);
                                    if (other == Actor.player && Actor.pendingAction2 >= 0) {
                                        startAttack(other, 33, 2);
                                    }
                                }
                            }
                        }
                        applyAnimation(this, 28, this.props[1], 1);
                        // At zero health, health is clamped and flag 0x400 set. The death frame
                        // starts with deathTimer reset, and the break skips the hit effect below.
                        if (this.stats[0] <= 0) {
                            this.stats[0] = 0;
                            this.flags |= 0x400;
                            applyAnimation(this, 29, this.props[1], -1);
                            this.deathTimer = 0;
                            break;
                        }
                        GameState.spawnEffect(this.posX, this.posY, 2, 0, -1, -1);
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
                    if (GameState.choiceToggle && this.props[6] == 0) {
                        setState((byte)7, null);
                    } else if ((this.flags & 0x20) == 0 && this.props[6] == 0 && this.props[3] == 0) {
                        setState((byte)7, other);
                    }
                    if (other == null) {
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                    }
                    this.targetX = other.posX;
                    this.targetY = other.posY;
                    break;
                }
                break;
            case 11:
                if ((other.flags & 0x40000000) != 1073741824) {
                    steerToward(other);
                    if (other == Actor.player) {
                        resetSlots();
                    }
                    if (GameState.spritePending && this.props[6] != 44) {
                        // An amount of 0 takes no health, but case 9 still updates state and
                        // targetX/targetY.
                        performAction(9, other);
                    } else if (GameLoop.abs(other.velX) + GameLoop.abs(other.velY) > GameLoop.toFixed(2000 / Actor.attackSpeed)) {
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
                    applyAnimation(this, 28, this.props[1], -1);
                }
                break;
            case 12:
                // Only an actor with no props[8] value and no positive props[3] has nothing to
                // spawn. Clearing props[8] below does not stop a repeat while props[3] is
                // positive.
                if (this.props[8] < 0 && this.props[3] <= 0) {
                    break;
                }
                Actor.menuFlags[11] = 0;
                Actor.menuFlags[0] = 7;
                Actor.menuFlags[2] = GameLoop.fromFixed(this.posX);
                Actor.menuFlags[3] = GameLoop.fromFixed(this.posY);
                Actor.menuFlags[10] = -1;
                Actor.menuFlags[4] = 0;
                Actor.menuFlags[5] = 0;
                Actor spawned = createActor(Actor.menuFlags);
                spawned.flags = 0;
                spawned.stats[9] = 1;
                // A positive props[3] gives type props[3] - 1; otherwise props[8] is used.
                spawned.typeId = this.props[3] > 0 ? (byte)(this.props[3] - 1) : (short)this.props[8];
                // The spawn is first tried 20 units lower. If that cell's height differs from
                // depth, it returns to the actor's y; if that still differs, it moves 20 units
                // higher. No further check is made.
                spawned.posY += GameLoop.toFixed(20);
                if ((GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(spawned.posX), GameLoop.fromFixed(spawned.posY))) & ~0xe0) != this.depth) {
                    spawned.posY -= GameLoop.toFixed(20);
                    if ((GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(spawned.posX), GameLoop.fromFixed(spawned.posY))) & ~0xe0) != this.depth) {
                        spawned.posY -= GameLoop.toFixed(20);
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
                    spawned.stats[9] = (short)GameLoop.nextRandom(5, 30);
                } else {
                    spawned.stats[9] = (short)GameLoop.nextRandom(1, 5);
                }
                spawned.selectFrame();
                // The spawned actor is flagged 0x800 and registered only when it matches the
                // active skill.
                if (Actor.activeSkill == this.props[8] && Actor.activeSkill != -1) {
                    spawned.flags |= 0x800;
                    GameState.registerActor(spawned);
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
                    if ((this.flags & 0x20) == 32 && GameState.lastKey == 0 && other == Actor.player) {
                        advanceLevel();
                    }
                    this.hitState = 2;
                    this.stats[0] = (short)(this.stats[0] - (action >> 8 & 0xff));
                    if (Actor.activeSkill != -1 && Actor.activeSkill == this.props[8]) {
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
                        } else if (this.aggression < GameLoop.nextRandom(0, 100) && (this.flags & 0x800) != 2048 && this.aiMode != 1 && (this.props[6] < 26 || this.props[6] > 41) || (this.flags & 0x80000000) == Integer.MIN_VALUE) {
                            setState((byte)7, other);
                        } else {
                            setState((byte)9, other);
                        }
                    }
                    if (this.stats[0] <= 0) {
                        this.stats[0] = 0;
                        this.hitState = 4;
                        this.flags |= 0x400;
                        applyAnimation(this, 29, this.props[1], -1);
                        this.deathTimer = 0;
                    } else if ((this.flags & 0x400) != 1024) {
                        applyAnimation(this, 28, this.props[1], -1);
                    } else if ((this.flags & 0x80000000) != Integer.MIN_VALUE) {
                        applyAnimation(this, 33, this.props[1], 1);
                    }
                    // Knock back along the attacker's facing direction.
                    if (other == Actor.player && other.actionSub < 3) {
                        int n4 = this.posX;
                        int n5 = GameLoop.toFixed(1);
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
                        this.posX = n4 + n5 * n6;
                    }
                    // actionSub 2 meets both this test and the one above, so it gets the 1-unit
                    // push and the sprite flip.
                    if (other == Actor.player && other.actionSub >= 2) {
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
                    if (other == Actor.player && other.actionSub == 3) {
                        dir = this.posX;
                        // The index is 4 * difficulty + 2, so offsetY[14] at difficulty 3. The
                        // whole-number halving happens before the fixed-point conversion.
                        int n9 = GameLoop.toFixed(offsetY[(other.actionSub + 1) * difficulty + 2] / 2);
                        int n10;
                        if (dirOffsets[other.props[1] << 2 << 1] > 0) {
                            n10 = 1;
                        } else if (dirOffsets[other.props[1] << 2 << 1] == 0) {
                            n10 = 0;
                        } else {
                            n10 = -1;
                        }
                        this.posX = dir + n9 * n10;
                    }
                    markAttacker(this);
                    // If moveActor returns true, the attacker is set 24 units from this actor, on
                    // the side it already stands.
                    if (moveActor(this, true)) {
                        if (other.posX >= this.posX) {
                            other.posX = this.posX + GameLoop.toFixed(24);
                        } else {
                            other.posX = this.posX - GameLoop.toFixed(24);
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
                    this.angle = GameLoop.toFixed(256 - (this.props[1] << 6));
                    break;
                }
                case 2: {
                    this.props[1] &= 7;
                    this.angle = GameLoop.toFixed(256 - (this.props[1] << 5));
                    break;
                }
                case 3: {
                    this.props[1] &= 15;
                    this.angle = GameLoop.toFixed(256 - (this.props[1] << 4));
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
        } else if (((this.target.posX - this.posX >= 0) ? 1 : -1) != -stepX && ((this.target.posY - this.posY >= 0) ? 1 : -1) != -stepY && (GameLoop.abs(GameLoop.fromFixed(this.target.posY - this.posY)) >= 10 || ((this.target.posY - this.posY >= 0) ? 1 : -1) != stepY) && (GameLoop.abs(GameLoop.fromFixed(this.target.posX - this.posX)) >= 10 || ((this.target.posX - this.posX >= 0) ? 1 : -1) != stepX)) {
            int n;
            if (stepX != 0 && stepY == 0) {
                n = index + stepX;
                // A horizontal step requires the current cell's height to equal depth.
                if ((GameState.getRecordHeight(index) & ~0xe0) != this.depth) {
                    return false;
                }
            } else if (stepY < 0) {
                // An upward step checks the cell three rows up. Otherwise the cell two rows up is
                // used when the row above carries 0x40.
                n = index - TileMap.getMapWidth() * 3;
            } else if ((GameState.getRecordHeight(index - TileMap.getMapWidth()) & 0x40) != 0) {
                n = index - (TileMap.getMapWidth() << 1);
            } else {
                n = index;
            }
            if (n >= 0) {
                int n2 = GameState.getRecordHeight(n);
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
                    } else if ((GameState.getRecordHeight(index - TileMap.getMapWidth()) & 0x40) != 0) {
                        n = index - TileMap.getMapWidth();
                    } else {
                        n = index;
                    }
                    n2 = GameState.getRecordHeight(n);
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
    static int lineMajorStep;
    static int lineMinorStep;
    /**
     * Four entries of four ints each. Only the first collisionCount entries are read, and the
     * first two ints of an entry are pixel coordinates.
     */
    static int linePos;
    static int lineError;
    static int lineStepsLeft;
    static int lineErrorInc;
    static int lineErrorDec;
    public static int lastOffsetX;
    public static int lastOffsetY;
    public static int collisionCount;
    static int slideX;
    static int slideY;
    static int contactX;
    static int contactY;
    static int[] cornerScratch = new int[4];
    static int[] edgeScratch = new int[9];
    public static int globalCounter = 0;
    private static int[] cornerHits = new int[4];
    public static int flagBits = 0;
    static int probeDistance = GameLoop.toFixed(40);
    static int projMin = 0;
    static int projMax = 0;
    public static int[] contactPoints = new int[16];
    static int[] pushVector = {0, 0};
    /**
     * Read by checkBlocked as first column, first row, column count and row count, in 16-pixel
     * tiles.
     */
    static int[] tileRect = new int[4];
    // Obstacle rectangles as (left, top, right, bottom) groups; -1 marks an unused slot
    private static int[] obstacleRects = new int[128];
    private int lastX;
    boolean dying;
    int collisionHeading;
    private int savedX;
    private int savedY;
    private int lastY;
    public int tickCount = 0;
    private int probeDepth = 8;
    private boolean blocked = false;

    // Tests the actor's corners against the map and, for vehicles, resolves overlaps with map obstacles.
    private static boolean checkBlocked(Actor actor, boolean resolve) {
        int depth = actor.depth;
        pushVector[0] = 0;
        pushVector[1] = 0;
        actor.blocked = false;
        for (int i = 0; i < 4; i++) {
            cornerHits[i] = 0;
        }
        int corner = 0;
        while (corner < 4) {
            int cornerX = actor.corners[corner << 1];
            int cornerY = actor.corners[(corner << 1) + 1];
            // A corner is free only if the map does not block it and it lies inside the layer.
            // Dying actors use isBlocked, and others use isBlockedAt with originDepth.
            if ((!actor.dying || !GameState.isBlocked(cornerX, cornerY, depth, actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3 ? 2 : 3))
                    && (actor.dying || !GameState.isBlockedAt(cornerX, cornerY, depth, actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3 ? 2 : 3, actor.originDepth)) && cornerX >= 0
                    && cornerY >= 0 && cornerX < TileMap.getLayerWidth() && cornerY < TileMap.getLayerHeight()) {
                corner++;
                continue;
            }
            // A blocked corner hit by the player's tryAttack returns false at once. The position
            // is left untouched and no further corners are tested.
            if (actor == Actor.player && actor.tryAttack(GameLoop.toFixed(cornerX), GameLoop.toFixed(cornerY))) {
                GameState.setGameState((byte) 5, (byte) 1);
                return false;
            }
            if (actor == Actor.player && actor.hitTestZone(GameLoop.toFixed(cornerX), GameLoop.toFixed(cornerY))) {
                if (Actor.playerTeam != -1) {
                    GameState.needRedraw = true;
                    GameState.pageOffset = 30;
                    GameState.showMessage(30);
                } else {
                    GameState.needRedraw = true;
                    GameState.pageOffset = 31;
                    GameState.showMessage(31);
                }
            }
            if (actor.stateBytes[0] == 4 && resolve) {
                actor.attacker = actor;
                actor.flags |= 0x200000;
            }
            // Actors other than kinds 2 and 3 stop at the first blocked corner. With resolve they
            // are put back to the saved position and depth.
            if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
                actor.blocked = true;
                if (resolve) {
                    actor.posX = actor.savedX;
                    actor.posY = actor.savedY;
                    actor.depth = actor.savedDepth;
                }
                return true;
            }
            // Kinds 2 and 3 stop testing corners at the first blocked one. They run the rectangle
            // resolution whether or not any corner was blocked.
            break;
        }
        boolean result;
        if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
            result = actor.blocked | checkObjectCollision(actor);
        } else {
            boolean wasBlocked = actor.blocked;
            boolean hit;
            resolution: {
                // moveMode 1 skips obstacle resolution, and the object collision check with it.
                if (actor.moveMode == 1) {
                    hit = false;
                } else {
                    boolean ignoresBridges = actor.ignoresBridges();
                    int cellWidth = TileMap.layerState[0][2];
                    int cellHeight = TileMap.layerState[0][3];
                    int rowTiles = TileMap.layerState[0][2] * TileMap.mapCols;
                    int totalTiles = rowTiles * (TileMap.layerState[0][3] * TileMap.mapRows);
                    // Start values for the bounding box search. Any real corner coordinate
                    // replaces them.
                    int minY = 268435455;
                    int maxY = 0;
                    updateCorners(actor);
                    updateEdgeNormals(actor);
                    int maxX = 0;
                    int minX = 268435455;
                    for (int i = 0; i < 4; i++) {
                        if (minX > actor.corners[i << 1]) {
                            minX = actor.corners[i << 1];
                        }
                        if (minY > actor.corners[(i << 1) + 1]) {
                            minY = actor.corners[(i << 1) + 1];
                        }
                        if (maxX < actor.corners[i << 1]) {
                            maxX = actor.corners[i << 1];
                        }
                        if (maxY < actor.corners[(i << 1) + 1]) {
                            maxY = actor.corners[(i << 1) + 1];
                        }
                    }
                    // The box grows by one 16-pixel tile on each side, so tiles just outside the
                    // corners are scanned too.
                    minX -= 16;
                    minY -= 16;
                    maxX += 16;
                    maxY += 16;
                    GameState.toTileRect(minX, minY, maxX, maxY, tileRect);
                    for (int i = 0; i < Actor.obstacleRects.length; i++) {
                        Actor.obstacleRects[i] = -1;
                    }
                    // The four map borders
                    Actor.obstacleRects[0] = -48;
                    Actor.obstacleRects[1] = 0;
                    Actor.obstacleRects[2] = 0;
                    Actor.obstacleRects[3] = TileMap.getLayerHeight();
                    Actor.obstacleRects[4] = 0;
                    Actor.obstacleRects[5] = -48;
                    Actor.obstacleRects[6] = TileMap.getLayerWidth();
                    Actor.obstacleRects[7] = 0;
                    Actor.obstacleRects[8] = TileMap.getLayerWidth() - 1;
                    Actor.obstacleRects[9] = 0;
                    Actor.obstacleRects[10] = TileMap.getLayerWidth() + 48;
                    Actor.obstacleRects[11] = TileMap.getLayerHeight();
                    Actor.obstacleRects[12] = 0;
                    Actor.obstacleRects[13] = TileMap.getLayerHeight() - 1;
                    Actor.obstacleRects[14] = TileMap.getLayerWidth();
                    Actor.obstacleRects[15] = TileMap.getLayerHeight() + 48;
                    int rectEnd = 16;
                    int maxStep = 1;
                    if (actor.controlMode == 1 || actor.dying || actor.moveMode == 1) {
                        maxStep = 2;
                    }
                    // Collect horizontal runs of tiles too high or low to cross
                    for (int row = 0; row < tileRect[3]; row++) {
                        int tileIndex = (tileRect[1] + row) * rowTiles + tileRect[0];
                        int runBottom = 0;
                        int runLeft = -1;
                        int runTop = -1;
                        int runRight = 0;
                        for (int col = 0; col < tileRect[2] && tileIndex < totalTiles; col++, tileIndex++) {
                            int tileX = tileRect[0] + col << 4;
                            int tileY = tileRect[1] + row << 4;
                            int cellX = (tileRect[0] + col) / cellWidth;
                            int cellY = (tileRect[1] + row) / cellHeight;
                            // Tiles outside cellMap are skipped without closing the current run.
                            if (TileMap.mapCols * cellY + cellX >= 0 && cellX + cellY * TileMap.mapCols < TileMap.cellMap.length) {
                                int tileFlags = GameState.getTileFlags(tileIndex) & 0xff;
                                // Heights are the flag bits outside 0xe0. A tile blocks when its
                                // height differs from the actor's depth by more than maxStep. For
                                // example, depth 5 against height 7 blocks at step 1 but passes at
                                // step 2.
                                if (GameLoop.abs((tileFlags & ~0xe0) - actor.depth) > maxStep && ((tileFlags & 0x40) == 0 || !ignoresBridges)) {
                                    if (runLeft == -1) {
                                        runTop = tileY;
                                        runLeft = tileX;
                                    }
                                    if (runRight < tileX + 16) {
                                        runRight = tileX + 16;
                                    }
                                    if (runBottom < tileY + 16) {
                                        runBottom = tileY + 16;
                                    }
                                } else if (runLeft != -1) {
                                    Actor.obstacleRects[rectEnd] = runLeft;
                                    Actor.obstacleRects[rectEnd + 1] = runTop;
                                    Actor.obstacleRects[rectEnd + 2] = runRight;
                                    Actor.obstacleRects[rectEnd + 3] = runBottom;
                                    rectEnd += 4;
                                    runTop = -1;
                                    runBottom = 0;
                                    runRight = 0;
                                    runLeft = -1;
                                }
                            }
                        }
                        if (runLeft != -1) {
                            Actor.obstacleRects[rectEnd] = runLeft;
                            Actor.obstacleRects[rectEnd + 1] = runTop;
                            Actor.obstacleRects[rectEnd + 2] = runRight;
                            Actor.obstacleRects[rectEnd + 3] = runBottom;
                            rectEnd += 4;
                        }
                    }
                    // Merge vertically adjacent runs with the same horizontal extent
                    for (int outer = 0; outer < rectEnd; outer += 4) {
                        if (Actor.obstacleRects[outer] != -1) {
                            for (int inner = 0; inner < rectEnd; inner += 4) {
                                if (inner != outer && Actor.obstacleRects[inner] != -1 && Actor.obstacleRects[inner] == Actor.obstacleRects[outer]
                                        && Actor.obstacleRects[outer + 2] == Actor.obstacleRects[inner + 2]) {
                                    if (Actor.obstacleRects[outer + 3] == Actor.obstacleRects[inner + 1]) {
                                        Actor.obstacleRects[outer + 3] = Actor.obstacleRects[inner + 3];
                                        Actor.obstacleRects[inner] = -1;
                                        // A merged rectangle may now touch another run, so the
                                        // scan starts over instead of continuing from the current
                                        // position.
                                        outer = 0;
                                        break;
                                    }
                                    if (Actor.obstacleRects[inner + 3] == Actor.obstacleRects[outer + 1]) {
                                        Actor.obstacleRects[inner + 3] = Actor.obstacleRects[outer + 3];
                                        Actor.obstacleRects[outer] = -1;
                                        outer = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    int rectLeft = tileRect[0] << 4;
                    int rectTop = tileRect[1] << 4;
                    int rectRight = rectLeft + (tileRect[2] << 4);
                    int rectBottom = rectTop + (tileRect[3] << 4);
                    // Extend rectangles that touch the scanned area's edge
                    for (int r = 0; r < rectEnd; r += 4) {
                        if (Actor.obstacleRects[r] != -1) {
                            if (Actor.obstacleRects[r] == rectLeft) {
                                Actor.obstacleRects[r] -= 48;
                            }
                            if (Actor.obstacleRects[r + 1] == rectTop) {
                                Actor.obstacleRects[r + 1] -= 48;
                            }
                            if (Actor.obstacleRects[r + 2] == rectRight) {
                                Actor.obstacleRects[r + 2] += 48;
                            }
                            if (Actor.obstacleRects[r + 3] == rectBottom) {
                                Actor.obstacleRects[r + 3] += 48;
                            }
                        }
                    }
                    collisionCount = 0;
                    hit = false;
                    for (int r = 0; r < rectEnd; r += 4) {
                        if (Actor.obstacleRects[r] != -1) {
                            int left = Actor.obstacleRects[r];
                            int top = Actor.obstacleRects[r + 1];
                            int right = Actor.obstacleRects[r + 2];
                            int bottom = Actor.obstacleRects[r + 3];
                            GameState.rectCorners[0] = left;
                            GameState.rectCorners[1] = top;
                            GameState.rectCorners[2] = right;
                            GameState.rectCorners[3] = top;
                            GameState.rectCorners[4] = right;
                            GameState.rectCorners[5] = bottom;
                            GameState.rectCorners[6] = left;
                            GameState.rectCorners[7] = bottom;
                            for (int p = 0; p < GameState.rectCorners.length; p += 2) {
                                if (p + 2 < GameState.rectCorners.length) {
                                    GameState.rectEdges[p] = GameState.rectCorners[p + 2] - GameState.rectCorners[p];
                                    GameState.rectEdges[p + 1] = GameState.rectCorners[p + 3] - GameState.rectCorners[p + 1];
                                } else {
                                    GameState.rectEdges[p] = GameState.rectCorners[0] - GameState.rectCorners[p];
                                    GameState.rectEdges[p + 1] = GameState.rectCorners[1] - GameState.rectCorners[p + 1];
                                }
                            }
                            // Centre in fixed point, using integer halving. For example, left 16
                            // and right 48 give 32.
                            int centerX = GameLoop.toFixed((right - left) / 2 + left);
                            int centerY = GameLoop.toFixed((bottom - top) / 2 + top);
                            actor.blocked = true;
                            int[] push = {0, 0};
                            int[] edge = {0, 0};
                            int[] axis = {0, 0};
                            int minDepth = 268435455;
                            int axisIndex = 0;
                            boolean overlapping;
                            // Separating axis test over the actor's and the rectangle's edge normals
                            while (true) {
                                // An overlap on all eight axes means the shapes intersect. A
                                // single separating axis is enough to clear this rectangle.
                                if (axisIndex >= 8) {
                                    recordOverlap(actor.corners, GameState.rectCorners);
                                    overlapping = true;
                                    break;
                                }
                                if (axisIndex < 4) {
                                    edge[0] = actor.edgeNormals[axisIndex << 1];
                                    edge[1] = actor.edgeNormals[(axisIndex << 1) + 1];
                                } else {
                                    edge[0] = GameState.rectEdges[axisIndex - 4 << 1];
                                    edge[1] = GameState.rectEdges[(axisIndex - 4 << 1) + 1];
                                }
                                axis[0] = GameLoop.toFixed(-edge[1]);
                                axis[1] = GameLoop.toFixed(edge[0]);
                                // A zero-length edge gives no axis. It keeps the current minimum
                                // and cannot separate the shapes.
                                int axisLength = GameLoop.fixedHypot(axis[0], axis[1]);
                                int depthAbs;
                                if (axisLength != 0) {
                                    axis[0] = GameLoop.fixedDiv(axis[0], axisLength);
                                    axis[1] = GameLoop.fixedDiv(axis[1], axisLength);
                                    projectOntoAxis(axis, actor);
                                    int actorMin = Actor.projMin;
                                    int actorMax = Actor.projMax;
                                    int axisX = axis[0];
                                    int axisY = axis[1];
                                    Actor.projMax = Actor.projMin = GameLoop.dot(axisX, axisY, GameLoop.toFixed(GameState.rectCorners[0]), GameLoop.toFixed(GameState.rectCorners[1]));
                                    for (int p = 0; p < GameState.rectCorners.length; p += 2) {
                                        int projection = GameLoop.dot(GameLoop.toFixed(GameState.rectCorners[p]), GameLoop.toFixed(GameState.rectCorners[p + 1]), axisX, axisY);
                                        if (projection < Actor.projMin) {
                                            Actor.projMin = projection;
                                        } else if (projection > Actor.projMax) {
                                            Actor.projMax = projection;
                                        }
                                    }
                                    int overlap = intervalOverlap(actorMin, actorMax, Actor.projMin, Actor.projMax);
                                    // intervalOverlap reports a gap as a positive value. Zero or
                                    // negative counts as penetration, and its absolute value is
                                    // the depth.
                                    if (overlap > 0) {
                                        actor.blocked = false;
                                        overlapping = false;
                                        break;
                                    }
                                    depthAbs = GameLoop.abs(overlap);
                                    if (depthAbs < minDepth) {
                                        // The push points from the rectangle's centre towards the
                                        // actor, so the actor is always ejected on its own side.
                                        // The extra 256 fixed-point units leave a margin, so the
                                        // next test does not touch again at zero depth.
                                        if (GameLoop.dot(actor.posX - centerX, actor.posY - centerY, axis[0], axis[1]) < 0) {
                                            push[0] = -GameLoop.fixedMul(axis[0], depthAbs + 256);
                                            push[1] = -GameLoop.fixedMul(axis[1], depthAbs + 256);
                                        } else {
                                            push[0] = GameLoop.fixedMul(axis[0], depthAbs + 256);
                                            push[1] = GameLoop.fixedMul(axis[1], depthAbs + 256);
                                        }
                                        // pushX/pushY keep the push rotated by a quarter turn,
                                        // i.e. along the surface. lastOffsetX/Y keep the push
                                        // itself for addContact.
                                        actor.pushX = push[1];
                                        actor.pushY = -push[0];
                                        lastOffsetX = push[0];
                                        lastOffsetY = push[1];
                                    } else {
                                        depthAbs = minDepth;
                                    }
                                } else {
                                    axis[0] = 0;
                                    axis[1] = 0;
                                    depthAbs = minDepth;
                                }
                                axisIndex++;
                                // This keeps the running minimum. The push is replaced only when
                                // an axis gives a strictly smaller depth.
                                minDepth = depthAbs;
                            }
                            if (overlapping) {
                                if (collisionCount < 4) {
                                    int contactCell = TileMap.cellIndex(0, contactX, contactY);
                                    int currentDepth = actor.depth;
                                    boolean fell;
                                    fallCheck: {
                                        // Falling is only probed while the actor is moving, is not
                                        // dying, and is not standing on a 0x40 tile it ignores. A
                                        // detected fall ends resolution with no hit.
                                        noFall: {
                                            if (!actor.dying && actor.speed > 0 && ((GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY)))
                                                    & 0x40) == 0 || !actor.ignoresBridges())) {
                                                if (actor.stateBytes[1] > 9 && actor.stateBytes[1] < 15) {
                                                    for (int layer = 0; layer <= actor.probeDepth; layer++) {
                                                        // Unlike the scan above, this flag is not masked
                                                        // with 0xff. A negative flag therefore stays
                                                        // negative and stops the probe without a fall.
                                                        int layerDepth = GameState.getTileFlags(TileMap.getMapHeight() * TileMap.mapCols * layer + contactCell) & ~0xe0;
                                                        if (layerDepth < 0) {
                                                            break noFall;
                                                        }
                                                        // Layers above probeDepth must read 15 to go on
                                                        // probing. A lower height starts a fall at layer+6.
                                                        // At probeDepth itself, only a height below the
                                                        // current depth falls, with -1.
                                                        if (layer < actor.probeDepth) {
                                                            if (layerDepth < currentDepth) {
                                                                layer += 6;
                                                                actor.startFall(layer);
                                                                fell = true;
                                                                break fallCheck;
                                                            }
                                                            if (layerDepth != 15) {
                                                                break noFall;
                                                            }
                                                        } else if (layerDepth >= currentDepth) {
                                                            break noFall;
                                                        }
                                                    }
                                                    actor.startFall(-1);
                                                    fell = true;
                                                    break fallCheck;
                                                }
                                                if (actor.speed >= animTable[actor.statIndex][3]) {
                                                    int dx = contactX - GameLoop.fromFixed(actor.posX);
                                                    int dy = contactY - GameLoop.fromFixed(actor.posY);
                                                    // The probe lands 8 pixels beyond the contact on
                                                    // each moving axis. For example, a contact 20 px
                                                    // right and level with the actor probes 28 px right
                                                    // and 0 px down.
                                                    int probeY = (dy > 0 ? 1 : dy == 0 ? 0 : -1) * 8 + dy;
                                                    int probeTileDepth = GameState.getTileFlags(TileMap.cellIndex(0,
                                                            dx + (dx > 0 ? 1 : dx == 0 ? 0 : -1) * 8 + GameLoop.fromFixed(actor.posX),
                                                            probeY + GameLoop.fromFixed(actor.posY))) & ~0xe0;
                                                    // A fall needs a drop of more than 2 height steps.
                                                    // Negative flags never trigger it.
                                                    if (probeTileDepth < currentDepth - 2 && probeTileDepth >= 0) {
                                                        actor.startFall(-1);
                                                        fell = true;
                                                        break fallCheck;
                                                    }
                                                }
                                            }
                                        }
                                        fell = false;
                                    }
                                    if (fell) {
                                        if (actor.moveMode == 0) {
                                            actor.dying = true;
                                        }
                                        hit = false;
                                        // Leaving the labelled block skips checkObjectCollision
                                        // and the whole impact response for this call.
                                        break resolution;
                                    }
                                    addContact(contactX, contactY, lastOffsetX, lastOffsetY);
                                }
                                hit = true;
                            }
                        }
                    }
                    if (checkObjectCollision(actor)) {
                        hit = true;
                    }
                    impact: {
                        if (hit && resolve) {
                            // Impact callbacks need speed above 2850, a living vehicle or mounted
                            // actor, and a depth other than 14 or 15.
                            if (!actor.dying && actor.depth != 15 && actor.depth != 14 && actor.speed > 2850 && (actor.isVehicle() || actor.isMounted())) {
                                if (actor == Actor.player) {
                                    actor.onPlayerImpact(GameLoop.toFixed(contactX), GameLoop.toFixed(contactY));
                                } else if (actor.stateBytes[0] == 3) {
                                    actor.onVehicleImpact(GameLoop.toFixed(contactX), GameLoop.toFixed(contactY));
                                }
                            }
                            // Position, depth and heading can change below. Corners are rebuilt
                            // before each retest, because the tests read them.
                            updateCorners(actor);
                            // onCollision runs only for kind 3 with neither flag 0x800 nor flag
                            // 0x20 set.
                            if (actor.stateBytes[0] == 3 && (actor.flags & 0x800) != 2048 && (actor.flags & 0x20) != 32) {
                                actor.onCollision();
                            }
                            actor.collisionHeading = actor.heading;
                            // Debris is spawned once per recorded contact, and the screen shakes
                            // only for the player.
                            if (GameLoop.abs(actor.speed) >= frameTable[actor.statIndex][2]) {
                                // Contact entries are four ints wide, so the last index is
                                // collisionCount * 4.
                                int contactEnd = collisionCount << 2;
                                for (int k = 0; k < contactEnd; k += 4) {
                                    GameState.spawnDebris(GameLoop.toFixed(contactPoints[k]), GameLoop.toFixed(contactPoints[k + 1]), 4);
                                }
                                if (actor == Actor.player) {
                                    GameState.shake(1, 20, true);
                                }
                            }
                            // The response runs only for hit with resolve. Nested checkBlocked
                            // calls pass false, so they never recurse into it.
                            computeSlide();
                            if (collisionCount == 1) {
                                // Angles here use 256 units per turn, and 128 is half a turn.
                                int baseAngle = dirToAngle(actor.animator.transform & 0xf);
                                int angleDiff = GameLoop.fromFixed(computeAngle(slideX, slideY)) - baseAngle;
                                if (GameLoop.abs(angleDiff) >= 128) {
                                    // The difference is wrapped into -128..128. For example, 200
                                    // becomes 200-256 = -56, and -200 becomes 56.
                                    angleDiff = (angleDiff > 0 ? 1 : angleDiff == 0 ? 0 : -1) * (GameLoop.abs(angleDiff) - 256);
                                }
                                int dirX = GameLoop.fixedCos(GameLoop.fromFixed(actor.heading)) * 128;
                                int dirY = GameLoop.fixedSin(GameLoop.fromFixed(actor.heading)) * 128;
                                if (actor.stateBytes[17] == -1 || sideOfLine(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY), dirX, dirY, contactX, contactY) < 0) {
                                    angleDiff = -angleDiff;
                                }
                                int impactStrength = GameLoop.fromFixed(actor.speed * physicsTable[actor.statIndex][8]) * 70 / 100;
                                int absDiff = GameLoop.abs(angleDiff);
                                // Damage grows with how far the hit is from head-on, folded past a
                                // quarter turn. For example, absDiff 32 with impactStrength 100
                                // gives 32*100*100/64 = 5000 before fromFixed.
                                actor.applyDamage(GameLoop.fromFixed((absDiff > 64 ? absDiff - 64 : absDiff) * impactStrength * 100 / 64));
                                // A hit at exactly a quarter turn leaves the heading alone.
                                // Otherwise the 16-step direction turns one step away from the
                                // contact, so 0 minus 1 wraps to 15.
                                if (GameLoop.abs(angleDiff) != 64) {
                                    actor.stateBytes[1] -= angleDiff > 0 ? 1 : angleDiff == 0 ? 0 : -1;
                                    actor.stateBytes[1] &= 0xf;
                                    actor.heading = GameLoop.toFixed(dirToAngle(actor.stateBytes[1]));
                                    actor.applyHeading();
                                    updateCorners(actor);
                                    // Every nested check refills obstacleRects, collisionCount and
                                    // the contact data. After it returns they describe the new
                                    // pose, not the first hit.
                                    if (!checkBlocked(actor, false)) {
                                        break impact;
                                    }
                                }
                            }
                            // Speed loses a quarter towards zero with integer division. For
                            // example, 100 becomes 75 and -100 becomes -75.
                            actor.speed -= actor.speed / 4;
                            computeSlide();
                            actor.posX += slideX;
                            actor.posY += slideY;
                            updateCorners(actor);
                            // Fall back step by step towards the last free position
                            if (checkBlocked(actor, false)) {
                                actor.heading = actor.lastHeading;
                                actor.stateBytes[1] = (byte) angleToDir(GameLoop.fromFixed(actor.heading));
                                actor.applyHeading();
                                updateCorners(actor);
                                if (checkBlocked(actor, false)) {
                                    actor.posX -= slideX;
                                    actor.posY -= slideY;
                                    updateCorners(actor);
                                    if (checkBlocked(actor, false)) {
                                        int movedX = actor.posX - actor.lastX;
                                        int movedY = actor.posY - actor.lastY;
                                        if (GameLoop.abs(movedX) > GameLoop.abs(movedY)) {
                                            actor.posX = actor.lastX;
                                            updateCorners(actor);
                                            if (checkBlocked(actor, false)) {
                                                actor.posY = actor.lastY;
                                            }
                                        } else if (GameLoop.abs(movedX) < GameLoop.abs(movedY)) {
                                            actor.posY = actor.lastY;
                                            updateCorners(actor);
                                            if (checkBlocked(actor, false)) {
                                                actor.posX = actor.lastX;
                                            }
                                        } else {
                                            actor.posX = actor.lastX;
                                            actor.posY = actor.lastY;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            result = hit | wasBlocked;
        }
        return result;
    }

    /**
     * Without an active route this always returns true.
     */
    private boolean isWithinWaypoint() {
        boolean result = true;
        if (GameState.useWaypoints) {
            // The waypoint row is read as a pair at stateBytes[16] and the next index. The second
            // byte is passed first to the world conversion.
            if (stateBytes[2] != -1 && stateBytes[16] < GameState.waypoints[stateBytes[2]].length) {
                byte first = GameState.waypoints[stateBytes[2]][stateBytes[16]];
                byte second = GameState.waypoints[stateBytes[2]][stateBytes[16] + 1];
                int left = waypointWorldX(second, first) - GameLoop.toFixed(80);
                int top = waypointWorldY(second, first) - GameLoop.toFixed(80);
                // The box is 160 units wide, centred on the waypoint: 80 on each side, in fixed
                // point.
                result = isInsideRect(left, top, GameLoop.toFixed(160) + left, GameLoop.toFixed(160) + top);
            }
        } else if (stateBytes[15] != -1) {
            // This equals 400 / zoomLevel in posX units, without fixed-point conversion. For
            // example, zoom 2 gives 200. zoomLevel must not be zero.
            int tolerance = (400 / GameState.zoomLevel << 4) / 16;
            // Direction quadrant of the current route segment
            switch (stateBytes[15] + 1 & 0xf & ~3) {
                // Each quadrant checks one axis against the target, loosened by the tolerance.
                // Crossing the line returns true.
                case 0:
                    if (posX > targetX - tolerance) {
                        return result;
                    }
                    break;
                case 4:
                    if (posY < tolerance + targetY) {
                        return result;
                    }
                    break;
                case 8:
                    if (posX < tolerance + targetX) {
                        return result;
                    }
                    break;
                case 12:
                    if (posY > targetY - tolerance) {
                        return result;
                    }
                    break;
                default:
                    break;
            }
            result = false;
        }
        return result;
    }

    public static void resetFlagBits() {
        flagBits = 0;
    }

    public static void updateFlagBits() {
        // The counter lives in the low bits and is capped at 255. Thresholds compare only its low
        // byte.
        if ((flagBits & 0xffff) < 255) {
            flagBits++;
        }
        // Bits from 24 up mark the thresholds that have been reached
        for (int i = 0; i < GameState.flagThresholds.length; i++) {
            if ((flagBits & 0xff) >= GameState.flagThresholds[i] && (flagBits & 1 << i + 24) == 0) {
                flagBits |= 1 << i + 24;
            }
        }
    }

    // Advances the incremental line stepper; returns false once no steps are left.
    private static boolean stepLine() {
        // The count drops before the test. A start of n gives n-1 steps before returning false;
        // for example, 3 gives two steps.
        boolean stepping;
        if (--lineStepsLeft <= 0) {
            stepping = false;
        } else {
            // The minor step is decided by the error before this step's increment. The major step
            // is always taken.
            if (lineError >= 0) {
                lineError -= lineErrorDec;
                linePos += lineMinorStep;
            }
            lineError += lineErrorInc;
            linePos += lineMajorStep;
            stepping = true;
        }
        return stepping;
    }

    private static final int MAX_DIRS = 16;
    static int[] HIT_RECT_SCRATCH = new int[4];
    static int cooldown3 = GameLoop.toFixed(340);
    static int nearDistance = GameLoop.toFixed(180);
    // Three values per stat index; the third caps the speed returned by computeSpeed.
    public static int[] bonusTable = {15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120,
            15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360,
            15, 5120};
    public static int viewportWidth;
    static Actor focusActor;
    static int hitCount;
    static Actor activeUnit = null;
    static Actor cameraTarget = null;
    // Each trail entry takes 4 longs: x, y, start time and frame.
    private long[] trailData = new long[24];
    private int driftX;
    private int driftY;
    private int anchorX;
    private int anchorY;
    Actor nextActor;
    private int lastHealth;
    private int lastSlot = -1;

    /**
     * Picks the nearest usable waypoint in the map cell under the actor and stores it in
     * destX/destY in pixels. Returns false when there is no waypoint table for the tile type or no
     * waypoint qualifies.
     */
    private boolean findNearestTile() {
        if (GameState.tileWaypoints == null) {
            return false;
        }
        // Cell size in pixels is the layer size divided by the cell count. For example, a 1920 px
        // layer over 8 columns gives 240 px cells, so x = 500 falls in column 2.
        int cellWidth = TileMap.getLayerWidth() / TileMap.mapCols;
        int cellHeight = TileMap.getLayerHeight() / TileMap.mapRows;
        int cellCol = GameLoop.fromFixed(this.posX) / cellWidth;
        int cellRow = GameLoop.fromFixed(this.posY) / cellHeight;
        int cell = cellRow * TileMap.mapCols + cellCol;
        // The low 5 bits give the tile type, 0..31, used to index tileWaypoints.
        int tileType = TileMap.cellMap[cell] & 0x1F;
        short[] nodes = GameState.tileWaypoints[tileType];
        if (nodes == null) {
            return false;
        }
        int bestSlot = -1;
        int bestDistance = 0;
        // Waypoint coordinates are relative to the cell's top-left corner.
        int originX = cellCol * cellWidth;
        int originY = cellRow * cellHeight;
        int slot = 0;
        // each waypoint takes 5 shorts
        while (slot < nodes.length) {
            // While animVariant is set, the slot picked by the last search in this tile type is
            // skipped, so the actor moves on to a different waypoint.
            if (this.animVariant != -1 && tileType == this.cachedTile && slot == this.cachedSlot) {
                slot += 5;
                continue;
            }
            short nodeX = nodes[slot];
            short nodeY = nodes[slot + 1];
            short kind = nodes[slot + 2];
            short heading = nodes[slot + 3];
            int nextSlot = slot + 5;
            if (kind <= 0) {
                int worldX = nodeX + originX;
                int worldY = nodeY + originY;
                if (this.canMoveDirection(heading, GameLoop.toFixed(worldX), GameLoop.toFixed(worldY), this.target2.posX, this.target2.posY)) {
                    int distance = Actor.approxDistance(worldX - GameLoop.fromFixed(this.posX), worldY - GameLoop.fromFixed(this.posY));
                    if (distance < 400) {
                        boolean closerToTarget = false;
                        // With a variant active, waypoints that would bring the actor closer to
                        // target2 than it already is are rejected.
                        if (this.animVariant != -1) {
                            int currentDistance = Actor.approxDistance(this.target2.posX - this.posX, this.target2.posY - this.posY);
                            closerToTarget = Actor.approxDistance(this.target2.posX - GameLoop.toFixed(worldX), this.target2.posY - GameLoop.toFixed(worldY)) < currentDistance;
                        }
                        if (!closerToTarget && (bestSlot == -1 || distance < bestDistance)) {
                            this.destX = worldX;
                            this.destY = worldY;
                            bestDistance = distance;
                            bestSlot = slot;
                        }
                    }
                }
            }
            slot = nextSlot;
        }
        if (bestSlot == -1) {
            return false;
        }
        this.cachedTile = tileType;
        this.cachedSlot = bestSlot;
        return true;
    }

    /**
     * Rounds the position down to a multiple of colStride. For example, with colStride 32, y = 75
     * gives 64. Division truncates toward zero for negative values.
     */
    private int snapY() {
        return GameLoop.toFixed(GameLoop.fromFixed(this.posY) / TileMap.colStride * TileMap.colStride);
    }

    public static void renderTrails() {
        for (Actor actor = firstActor; actor != null; actor = actor.nextActor) {
            // Only actors in state 1 or 4 draw trails, and sub-states 2, 42 and 43 are excluded.
            if (!(actor.stateBytes[0] == 4 || actor.stateBytes[0] == 1) || actor.stateBytes[6] == 43 || actor.stateBytes[6] == 42 || actor.stateBytes[6] == 2) continue;
            if (actor == Actor.player) {
                // The hit marker shows while both coordinates are non-zero. Zeroing them when the
                // animation ends hides it.
                if (GameState.hitMarkerPos[0] != 0 && GameState.hitMarkerPos[1] != 0 && !GameState.isOverlayActive()) {
                    GameState.sprites[61].setColor(0);
                    if (actor.stateBytes[1] == 2) {
                        GameState.hitMarkerAnim.changeSequence(10, 1);
                    } else if (actor.stateBytes[1] == 0) {
                        GameState.hitMarkerAnim.changeSequence(9, 1);
                    } else {
                        GameState.hitMarkerAnim.changeSequence(11, 1);
                    }
                    GameState.hitMarkerAnim.setPosition(GameState.hitMarkerPos[0] - TileMap.getScrollX(), GameState.hitMarkerPos[1] - TileMap.getScrollYOffset());
                    GameState.hitMarkerAnim.paint();
                    GameState.hitMarkerAnim.advance(GameLoop.deltaMs);
                    if (GameState.hitMarkerAnim.isFinished()) {
                        GameState.hitMarkerPos[0] = 0;
                        GameState.hitMarkerPos[1] = 0;
                    }
                }
                for (int i = 0; i < 24; i += 4) {
                    // A start time of 0 marks an unused entry.
                    if (actor.trailData[i + 2] == 0L) continue;
                    // Age picks one of four fade frames, from 0..3, or from 4..7 for entries
                    // already in the upper set. Entries older than 3500 ms keep their last frame.
                    long elapsed = System.currentTimeMillis() - actor.trailData[i + 2];
                    if (elapsed <= 1400L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 4L;
                        } else {
                            actor.trailData[i + 3] = 0L;
                        }
                    } else if (elapsed <= 1750L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 5L;
                        } else {
                            actor.trailData[i + 3] = 1L;
                        }
                    } else if (elapsed <= 2333L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 6L;
                        } else {
                            actor.trailData[i + 3] = 2L;
                        }
                    } else if (elapsed <= 3500L) {
                        if (actor.trailData[i + 3] >= 4L) {
                            actor.trailData[i + 3] = 7L;
                        } else {
                            actor.trailData[i + 3] = 3L;
                        }
                    }
                    // Entries outside the visible area, edges included, are skipped.
                    if (actor.trailData[i + 1] - TileMap.getScrollYOffset() <= 0L || actor.trailData[i + 1] - TileMap.getScrollYOffset() >= (long)GameState.currentWorld || actor.trailData[i] - TileMap.getScrollX() <= 0L || actor.trailData[i] - TileMap.getScrollX() >= (long)GameState.requestTotal) continue;
                    // Tiles with flag 0x40 hide the trail.
                    if ((GameState.getTileFlags(TileMap.cellIndex(0, (int)actor.trailData[i], (int)actor.trailData[i + 1])) & 0x40) != 0) continue;
                    GameState.sprites[75].drawFrame(GameLoop.graphics, (int)actor.trailData[i + 3], (int)actor.trailData[i] - TileMap.getScrollX(), (int)actor.trailData[i + 1] - TileMap.getScrollYOffset(), 0);
                }
                continue;
            }
            // This repeats the player's trail drawing, so changes must be made in both loops.
            for (int i = 0; i < 24; i += 4) {
                if (actor.trailData[i + 2] == 0L) continue;
                long elapsed = System.currentTimeMillis() - actor.trailData[i + 2];
                if (elapsed <= 1400L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 4L;
                    } else {
                        actor.trailData[i + 3] = 0L;
                    }
                } else if (elapsed <= 1750L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 5L;
                    } else {
                        actor.trailData[i + 3] = 1L;
                    }
                } else if (elapsed <= 2333L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 6L;
                    } else {
                        actor.trailData[i + 3] = 2L;
                    }
                } else if (elapsed <= 3500L) {
                    if (actor.trailData[i + 3] >= 4L) {
                        actor.trailData[i + 3] = 7L;
                    } else {
                        actor.trailData[i + 3] = 3L;
                    }
                }
                if (actor.trailData[i + 1] - TileMap.getScrollYOffset() <= 0L || actor.trailData[i + 1] - TileMap.getScrollYOffset() >= (long)GameState.currentWorld || actor.trailData[i] - TileMap.getScrollX() <= 0L || actor.trailData[i] - TileMap.getScrollX() >= (long)GameState.requestTotal) continue;
                if ((GameState.getTileFlags(TileMap.cellIndex(0, (int)actor.trailData[i], (int)actor.trailData[i + 1])) & 0x40) != 0) continue;
                GameState.sprites[75].drawFrame(GameLoop.graphics, (int)actor.trailData[i + 3], (int)actor.trailData[i] - TileMap.getScrollX(), (int)actor.trailData[i + 1] - TileMap.getScrollYOffset(), 0);
            }
        }
    }

    static void initEffects() {
        // Fills every one of the 32 slots in actorPool.
        for (int i = 0; i < 32; ++i) {
            Actor.actorPool[i] = new SoundPlayer();
            Actor.actorPool[i].setSequence(GameState.sprites[55]);
            Actor.actorPool[i].changeSequence(24, 1);
        }
        Actor.activeMask = 0;
    }

    private boolean isAtTarget() {
        return this.isTileBlocked(GameLoop.fromFixed(this.target2.posX), GameLoop.fromFixed(this.target2.posY));
    }

    private boolean tryFireAction() {
        if (GameState.lastKey == 0) {
            return false;
        }
        this.setState((byte)9, Actor.player);
        return true;
    }

    private boolean hasAttackTarget() {
        Actor actor;
        return (actor = Actor.resolveCollision(this, Actor.firstActor, true, true)) != null;
    }

    private void stopMoving() {
        this.updateMovement(true);
    }

    private void updateFacing() {
        int dx = this.spawnX - this.posX;
        int dy = this.spawnY - this.posY;
        // The dead zone is about ten times the per-frame stat step. For example, a rounded step of
        // 3 becomes 48 after the shift, then 48 / 16 * 10 = 30.
        int threshold = GameLoop.fromFixed(this.stats[7] * GameLoop.deltaMs) << 4;
        threshold = threshold / 16 * 10;
        if (dy <= threshold) {
            if (dx > 0) {
                this.stateBytes[15] = 0;
            } else {
                this.stateBytes[15] = (byte)(MAX_DIRS / 2);
            }
        } else if (dx <= threshold) {
            if (dy > 0) {
                this.stateBytes[15] = (byte)(MAX_DIRS * 3 / 4);
            } else {
                this.stateBytes[15] = (byte)(MAX_DIRS / 4);
            }
        } else {
            // The slope is |dx/dy| in fixed point. It is bucketed into 0..3 steps off the axis,
            // and the sign of dx and dy then places it in one of the four quadrants of the 16-way
            // ring.
            int slope = GameLoop.abs(GameLoop.toFixed(dx) / dy);
            int dir = slope < 128 ? 3 : (slope < 256 ? 2 : (slope < 384 ? 1 : 0));
            if (dx > 0) {
                if (dy > 0) {
                    dir = (byte)(MAX_DIRS - dir);
                }
            } else if (dy > 0) {
                dir = (byte)(MAX_DIRS / 2 + dir);
            } else {
                dir = (byte)(MAX_DIRS / 2 - dir);
            }
            // Masking keeps the facing in 0..15. For example, MAX_DIRS - 0 = 16 wraps to 0.
            this.stateBytes[15] = (byte)(dir & 0xF);
            this.stateBytes[3] = (byte)(dir - this.stateBytes[1] > 0 ? 1 : (dir - this.stateBytes[1] != 0 ? -1 : 0));
            // The turn sign is flipped when going around through the wrap point is shorter.
            if (GameLoop.abs(dir - this.stateBytes[1]) > GameLoop.abs(dir + MAX_DIRS - this.stateBytes[1])) {
                this.stateBytes[3] = (byte)(-this.stateBytes[3]);
            }
        }
    }

    /**
     * Returns an even direction of the 16-way ring, where right is 0, up is 4, left is 8 and down
     * is 12. Returns -1 when there is no input. Right with negative y keeps the initial 2
     * (up-right).
     */
    public static int getDirectionIndex() {
        int direction = 2;
        int[] input = {0, 0};
        Actor.readDirection(input);
        if (input[0] < 0) {
            direction = input[1] > 0 ? 10 : (input[1] < 0 ? 6 : 8);
        } else if (input[0] > 0) {
            if (input[1] > 0) {
                direction = 14;
            } else if (input[1] >= 0) {
                direction = 0;
            }
        } else {
            direction = input[1] > 0 ? 12 : (input[1] < 0 ? 4 : -1);
        }
        return direction;
    }

    private int getMoveDelay() {
        // Eases from cooldown3 at level 0 down to nearDistance at level 4, and stays there above
        // 4. Level 2 gives the midpoint, which is 260 in fixed units.
        return this.level > 4 ? nearDistance : cooldown3 - (cooldown3 - nearDistance) * this.level / 4;
    }

    private int computeSpeed() {
        int baseSpeed = Actor.stateTable[this.statIndex][0];
        if (this.speed < 0) {
        }
        // The mask applies to the whole sum, because & binds looser than +. The drift term adds
        // the magnitude of driftX + driftY divided by 724 on top of 1.5 times the base speed.
        int result = baseSpeed * 3 / 2 + GameLoop.toFixed(GameLoop.abs(this.driftX + this.driftY)) / 724 & GameLoop.toFixed(256) - 1;
        // The third bonusTable value for the stat index caps the result before the two-thirds
        // reduction.
        if (Actor.bonusTable[this.statIndex * 3 + 2] < result) {
            result = Actor.bonusTable[this.statIndex * 3 + 2];
        }
        if (this.stateBytes[17] == -1) {
            result = result * 2 / 3;
        }
        return result;
    }

    private int snapX() {
        return GameLoop.toFixed(GameLoop.fromFixed(this.posX) / TileMap.colStride * TileMap.colStride);
    }

    private int computeRange() {
        int maxRange = Actor.stateTable[this.statIndex][2];
        int minRange = Actor.stateTable[this.statIndex][3];
        int speedLimit = Actor.animTable[this.statIndex][6];
        int currentSpeed = this.speed;
        if (currentSpeed < 0) {
            // Reversing uses the first animTable column as the limit instead of column 6.
            speedLimit = Actor.animTable[this.statIndex][0];
        }
        // Linear blend from minRange at speed 0 up to maxRange at speed == speedLimit. For
        // example, max 100, min 40, limit 10 and speed 5 give 100 - 0.5 * 60 = 70. speedLimit must
        // not be zero.
        return maxRange - GameLoop.fromFixed(GameLoop.toFixed(speedLimit - currentSpeed) / speedLimit * (maxRange - minRange));
    }

    public static void collectNearbyIds() {
        // Every slot first becomes -1, so unused entries after the last found cell stay -1.
        for (int i = 0; i < Actor.edgeDeltas.length; ++i) {
            Actor.edgeDeltas[i] = -1;
        }
        int playerCell = TileMap.cellIndexAt(Actor.player.posX, Actor.player.posY);
        int startX = TileMap.columnOffset(playerCell) - TileMap.colStride;
        int cellY = TileMap.rowOffset(playerCell) - TileMap.rowStride;
        int mapWidth = TileMap.mapCols * TileMap.colStride;
        int mapHeight = TileMap.mapRows * TileMap.rowStride;
        int count = 0;
        int cellX = startX;
        for (int row = 0; row < 3; row++) {
            if (cellY >= 0 && cellY < mapHeight) {
                for (int col = 0; col < 3; ++col) {
                    if (cellX >= 0 && cellX < mapWidth) {
                        // Keeps a cell from the 3x3 block around the player only if it overlaps
                        // the view widened by one screen on each side. At most 9 cells qualify,
                        // matching edgeDeltas.
                        if (GameLoop.rectsOverlap(cellX, cellY, cellX + TileMap.colStride, cellY + TileMap.rowStride, TileMap.getScrollX() - 240, TileMap.getScrollYOffset() - 320, TileMap.getScrollX() + 480, TileMap.getScrollYOffset() + 640)) {
                            Actor.edgeDeltas[count] = TileMap.cellIndexAt(GameLoop.toFixed(cellX), GameLoop.toFixed(cellY));
                            ++count;
                        }
                        cellX += TileMap.colStride;
                    } else {
                        cellX += TileMap.colStride;
                    }
                }
                cellY += TileMap.rowStride;
                cellX = startX;
            } else {
                cellY += TileMap.rowStride;
            }
        }
    }

    /**
     * Walks the freeNext chain from activeUnit and splices each actor out of the doubly linked
     * firstActor list. An actor with both links null is treated as already out of the list.
     */
    static void unlinkDead() {
        for (Actor actor = Actor.activeUnit; actor != null; actor = actor.freeNext) {
            if (actor.cellPrev == null && actor.nextActor == null) continue;
            if (actor.cellPrev != null) {
                actor.cellPrev.nextActor = actor.nextActor;
            } else {
                // An actor with no predecessor is the list head, so the head moves to its
                // successor.
                Actor.firstActor = actor.nextActor;
            }
            if (actor.nextActor != null) {
                actor.nextActor.cellPrev = actor.cellPrev;
            }
            actor.nextActor = null;
            actor.cellPrev = null;
        }
    }

    private static void clearTargets() {
        Actor.altTarget = null;
        Actor.lastTarget = null;
    }

    private boolean canReachTarget() {
        boolean visible = false;
        int screenX = GameLoop.fromFixed(this.posX) - TileMap.getScrollX();
        int screenY = GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset();
        if (this.animator == null) {
            GameState.sprites[this.spriteSet].getBounds(Actor.HIT_RECT_SCRATCH, this.animId, screenX, screenY, this.flags);
        } else {
            int sequence = this.animator.sequenceIndex;
            int frame = this.animator.frameIndex;
            // A sequence or frame of -1 means nothing has been set yet, so 0 is used for the rect.
            if (sequence == -1) {
                sequence = 0;
            }
            if (frame == -1) {
                frame = 0;
            }
            this.animator.sequence.measureElement(Actor.HIT_RECT_SCRATCH, sequence, frame, screenX, screenY, 0);
        }
        // The frame rect is tested against the 240x320 screen grown by 32 px on every side.
        // HIT_RECT_SCRATCH is shared scratch space, so it is overwritten on every call.
        if (GameLoop.rectsOverlap(Actor.HIT_RECT_SCRATCH[0], Actor.HIT_RECT_SCRATCH[1], Actor.HIT_RECT_SCRATCH[2], Actor.HIT_RECT_SCRATCH[3], -32, -32, 272, 352)) {
            ++Actor.hitCount;
            visible = true;
        }
        return visible;
    }

    private boolean isOutOfBounds() {
        int margin = GameLoop.toFixed(16);
        // Directions 0..3 are checked against spawn with a 16 px margin. Any other direction is
        // never out of bounds.
        switch (this.stateBytes[1]) {
            case 0:
                return this.posX > this.spawnX - margin;
            case 1:
                return this.posY < this.spawnY + margin;
            case 2:
                return this.posX < this.spawnX + margin;
            case 3: {
                return this.posY > this.spawnY - margin;
            }
        }
        return false;
    }

    private void resetBlink() {
        this.barWidth = 75;
    }

    private void saveHistory() {
        // spawnKind must not exceed 3, the size of the static source arrays, or the length of the
        // alt arrays.
        for (int i = 0; i < this.spawnKind; ++i) {
            this.altX[i] = Actor.baseX[i];
            this.altY[i] = Actor.baseY[i];
            this.altWidths[i] = Actor.actionParams[i];
            this.altHeights[i] = Actor.dirY[i];
        }
    }

    private boolean canSeePlayer() {
        // In this mode, being inside the layer is enough.
        if (this.pathIndex != -1 && GameState.lastKey == 5) {
            return this.posX >= 0 && this.posY >= 0 && this.posX < GameLoop.toFixed(TileMap.getLayerWidth()) && this.posY < GameLoop.toFixed(TileMap.getLayerHeight());
        }
        if ((this.flags & 0x800) != 0) {
            return true;
        }
        if (GameState.isProtected(this)) {
            return true;
        }
        if (this.posX < 0 || this.posY < 0 || this.posX >= GameLoop.toFixed(TileMap.getLayerWidth()) || this.posY >= GameLoop.toFixed(TileMap.getLayerHeight())) {
            return false;
        }
        int nearRange = TileMap.colStride / 2;
        int distance = Actor.approxDistance(GameLoop.fromFixed(this.posX - Actor.player.posX), GameLoop.fromFixed(this.posY - Actor.player.posY));
        // The facing angle is 256 minus 64 per direction step of the player.
        int facingX = GameLoop.toFixed(GameLoop.fixedSin(256 - (Actor.player.stateBytes[1] * 16 << 2)));
        facingX /= GameState.viewScale;
        int facingY = GameLoop.toFixed(GameLoop.fixedCos(256 - (Actor.player.stateBytes[1] * 16 << 2)));
        facingY /= GameState.viewScale;
        // A negative result from sweepHit allows a range of 320 px; otherwise only half a column
        // counts as visible.
        int side = Actor.sweepHit(Actor.player.posX, Actor.player.posY, facingX, facingY, this.posX, this.posY);
        if (side < 0) {
            return distance <= 320;
        }
        return distance <= nearRange;
    }

    private void initRadius() {
        Actor.gamePhase = 1;
        // The box is 14 px, centered on the actor's position.
        this.altWidths[0] = GameLoop.toFixed(14);
        this.altHeights[0] = GameLoop.toFixed(14);
        this.altX[0] = GameLoop.fixedSub(this.posX, this.altWidths[0] >> 1);
        this.altY[0] = GameLoop.fixedSub(this.posY, this.altHeights[0] >> 1);
    }

    private void applyVelocity() {
        int stepX = this.velX;
        int stepY = this.velY;
        int scaled = GameLoop.fromFixed(stepX * GameLoop.deltaMs);
        // Moves 1.5 times the velocity per frame unit. For example, a rounded step of 4 gives 4 *
        // 24 / 16 = 6.
        int moveX = (scaled *= 24) / 16;
        scaled = GameLoop.fromFixed(stepY * GameLoop.deltaMs);
        int moveY = (scaled *= 24) / 16;
        this.posX += moveX;
        this.posY += moveY;
        // The actor is re-linked in the grid so it sits in the cell of its new position.
        Actor.unlinkFromGrid(this);
        Actor.insertIntoGrid(this);
        // The camera follows only while this actor is actually moving.
        if (Actor.cameraTarget == this && (this.velX != 0 || this.velY != 0)) {
            GameState.centerCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);
        }
    }

    static void destroyAll() {
        Actor.clearTargets();
        for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
            // The player and companion survive a full teardown.
            if (actor == Actor.player || actor == GameState.companion) continue;
            actor.release();
        }
        // This must run before activeUnit is cleared, because it walks the chain that starts
        // there.
        Actor.unlinkDead();
        Actor.activeUnit = null;
        GameState.cellActors = null;
        GameState.cellLinks = null;
        if (Actor.allActors != null) {
            Actor.allActors = null;
        }
        Actor.firstActor = null;
        Actor.focusActor = null;
    }

    private void handleEvent(int event, Actor source) {
        // The low byte selects the event type. The damage amount is packed into the higher bits.
        switch (event & 0xFF) {
            case 6: {
                // Type 6 derives its damage from the whole event value scaled by 728, keeping one
                // byte, so the result is 0..255.
                int damage = (GameLoop.fromFixed(event * 728) >> 8 & 0xFF);
                this.applyDamage(damage);
                cooldown4 = 2;
                if (GameState.tutorialId != -1 && GameState.tutorialStep == 13 && !GameState.stepDone && source == Actor.player && this == GameState.markedActor) {
                    GameState.runStep();
                }
                if (this.stateBytes[0] == 3 && this.stateBytes[6] == 0 && (this.flags & 0x800) == 0) {
                    if (this.stateBytes[2] != -1) break;
                    this.resetPatrol();
                    break;
                }
                if ((this.flags & 0x800) == 0) break;
                GameState.notifyHit(this, event);
                break;
            }
            case 7: {
                if ((this.flags & 0x800) != 0 && GameState.tutorialStep != 3) {
                    if (GameState.tutorialId != -1 && GameState.tutorialStep == 9) {
                        GameState.runStep();
                    }
                    GameState.notifyHit(this, event);
                }
                this.die();
                break;
            }
            case 9: {
                if (!GameState.damageDisabled) {
                    // Type 9 carries its damage directly in the second byte. It is ignored while
                    // damageDisabled is set.
                    event = event >> 8 & 0xFF;
                    this.applyDamage(event);
                }
            }
        }
    }

    private void rollRandomAction() {
        byte[] weights = new byte[3];
        weights[0] = 70;
        weights[1] = 0;
        weights[2] = 30;
        if ((this.flags & Integer.MIN_VALUE) == Integer.MIN_VALUE || (this.flags & 0x20000000) == 536870912 || (this.flags & 0x20000) == 131072) {
            weights[0] = 60;
            weights[1] = 25;
            weights[2] = 15;
        }
        int roll = GameLoop.nextRandom(0, 101);
        int choice = 0;
        int total = 0;
        for (int i = 0; i < 3; ++i) {
            // Cumulative weights: choice becomes i + 1 for the first running total that reaches
            // the roll. With the default weights, a roll of 75 passes 70 and 70, reaches 100 at i
            // = 2 and picks 3. A zero weight can never be picked, and a roll above the total of
            // 100 leaves choice at 0.
            if ((total += weights[i]) < roll) continue;
            choice = i + 1;
            break;
        }
        GameState.reactionAnim.changeSequence(choice, 1);
    }

    private void tickRespawn() {
        if (this.timer > 0) {
            this.timer-=GameLoop.deltaMs;
        }
        if (this.timer <= 0) {
            if ((this.flags & 0x800) != 2048) {
                // Actors with both low flag bits set or both clear count as neutral; others count
                // toward the faction total. Both counters are clamped at zero.
                if ((this.flags & 3) == 3 || (this.flags & 3) == 0) {
                    // A protected actor is neither counted down nor released, so it lingers once
                    // its timer has run out.
                    if (GameState.isProtected(this)) {
                        return;
                    }
                    GameState.neutralCount = --GameState.neutralCount < 0 ? 0 : GameState.neutralCount;
                } else {
                    if (GameState.isProtected(this)) {
                        return;
                    }
                    GameState.factionCount = --GameState.factionCount < 0 ? 0 : GameState.factionCount;
                }
            }
            this.release();
        }
    }

    private void moveToTarget() {
        // Once the animation ends, the actor snaps onto the target.
        if (this.animator.isFinished()) {
            if (this.lastHealth == -1) {
                this.applyTargetPosition();
                if (this == Actor.player) {
                    GameState.lastCommand = 8;
                    GameState.centerCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), this.desiredDirX, this.desiredDirY);
                    TileMap.refreshView();
                }
                this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
            } else {
                this.applyTargetPosition();
                if (this == Actor.player) {
                    GameState.lastCommand = 8;
                    GameState.centerCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), this.desiredDirX, this.desiredDirY);
                    TileMap.refreshView();
                    this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
                }
            }
        } else {
            if (this.lastHealth == -1) {
                // Interpolates along the move by animation progress. With a frame count of 6,
                // frame 3 and dx 600, the step is 600 / 6 = 100, so the anchor sits 300 ahead.
                // Integer division drops any remainder of dx.
                this.anchorX = this.posX + this.animator.frameIndex * ((this.targetX2 - this.posX) / this.animator.getFrameCount());
                this.anchorY = this.posY + this.animator.frameIndex * ((this.targetY2 - this.posY) / this.animator.getFrameCount());
                if (this == Actor.player) {
                    GameState.lastCommand = 8;
                    GameState.centerCamera(GameLoop.fromFixed(this.anchorX), GameLoop.fromFixed(this.anchorY), this.desiredDirX, this.desiredDirY);
                    TileMap.refreshView();
                }
                this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
            }
            this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
        }
    }

    private void applyTargetPosition() {
        // A stored lastHealth overrides depth. A depth still at -1 afterwards is rebuilt from the
        // tile flags.
        if (this.lastHealth != -1) {
            this.depth = this.lastHealth;
        }
        this.posX = this.targetX2;
        this.posY = this.targetY2;
        if (this == Actor.player) {
            this.actionTimer = 0;
            this.animVariant = -1;
            // Phases 2 and 3 do not survive landing; they fall back to 0 before the state change.
            if (Actor.attackPhase == 2 || Actor.attackPhase == 3) {
                Actor.attackPhase = 0;
            }
            this.changeState(Actor.attackPhase);
        }
        if (this.depth == -1) {
            // The mask clears bits 5..7 of the tile flags.
            this.depth = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY))) & 0xFFFFFF1F;
        }
    }
    public static int enemyCount;
    static Actor activeList;
    public static boolean paused;
    public static Actor lastTarget = null;
    public static int dropCount = 0;
    public static boolean cheatEnabled = false;
    public static boolean inTransition = false;
    public static int attackPhase = -1;
    private static SoundPlayer[] animatorPool = new SoundPlayer[32];
    private int jumpStartX;
    private int jumpStartY;
    private int jumpHalfW;
    private int jumpHalfH;
    private int jumpRadius;
    private int jumpW;
    private int jumpH;
    private int hitsTaken;
    private int jumpSpeed;
    private int animStart;
    private boolean alert = false;

    private void updateTelepathy() {
        int progress = GameLoop.fromFixed(hitsTaken);
        GameLoop.computeAreaTerms(jumpHalfW, jumpHalfH, jumpRadius, jumpW, jumpH, 0, progress);
        posX = GameLoop.toFixed(jumpStartX + GameLoop.areaw);
        posY = GameLoop.toFixed(jumpStartY + GameLoop.areah - GameLoop.areaxy);
        // While paused, speed is halved once, on the frame whose step would cross the end value.
        if (paused && hitsTaken < GameLoop.toFixed(256) && hitsTaken + jumpSpeed * GameLoop.deltaMs >= GameLoop.toFixed(256)) {
            jumpSpeed /= 2;
        }
        GameState.focusCamera(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
        if (hitsTaken > GameLoop.toFixed(256)) {
            return;
        }
        hitsTaken += jumpSpeed * GameLoop.deltaMs;
        // A zero speed would never reach the end, so progress jumps straight to the end and the
        // landing runs this frame.
        if (jumpSpeed == 0) {
            hitsTaken = GameLoop.toFixed(256);
        }
        // Landing point reached
        if (hitsTaken >= GameLoop.toFixed(256)) {
            // The landing point is set from jumpW and jumpH directly, not from the interpolated
            // terms.
            hitsTaken = GameLoop.toFixed(256);
            posX = GameLoop.toFixed(jumpStartX + jumpW);
            posY = GameLoop.toFixed(jumpStartY + jumpH);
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
                    applyAnimation(this, 29, stateBytes[1], 1);
                    // Damage is animStart times 15, e.g. animStart 2 removes 30.
                    stats[0] -= animStart * 15;
                    GameState.onPlayerDamaged();
                    depth = lastHealth;
                    // Health is floored at 0. Only an actor with stateBytes[0] equal to 1 ends the
                    // game; others go through handleCollision.
                    if (stats[0] <= 0) {
                        stats[0] = 0;
                        if (stateBytes[0] != 1) {
                            handleCollision();
                        } else {
                            applyAnimation(this, 29, stateBytes[1], -1);
                            handleAction(7, this);
                            GameState.endGame(2);
                        }
                    }
                    // Set below zero in proportion to animStart, e.g. animStart 2 gives -1000.
                    idleTimer = animStart * -500;
                    if (this == Actor.player) {
                        if (attackPhase == 2 || attackPhase == 3) {
                            attackPhase = 0;
                        }
                        changeState(attackPhase);
                    }
                } else {
                    applyAnimation(this, 5, stateBytes[1], 1);
                }
            }
        }
    }

    private void updateFacing2() {
        hitsTaken = 0;
        animStart = 0;
        animFrame3 = 4;
        animStep2 = 1;
        GameState.playSound(1, 22, true);
        changeState(3);
    }

    private void spawnDrops() {
        Actor dropped = null;
        // Every linked actor is released, but only the last is kept in dropped. Any match
        // suppresses spawning a new item.
        for (Actor actor = Actor.activeList; actor != null; actor = actor.nextActor) {
            if (actor.stateBytes[6] == 2 && actor.target2 == this) {
                actor.tryMoveTo(this, false);
                actor.changeActorState(actor.stateBytes[7], Actor.player);
                dropped = actor;
            }
        }
        if (dropped == null) {
            Actor actor;
            if ((flags & 32) != 0) {
                actor = GameState.spawnSpecialItem(posX, posY, true);
                actor.changeActorState((byte) 9, Actor.player);
            } else {
                // The random argument is used only when the actor is neither flying nor swimming.
                actor = GameState.spawnItem(posX, posY, false, !isFlying() && !isSwimming() ? GameLoop.nextRandom(0, 2) == 0 : false, -1);
                if (isFlying() || isSwimming()) {
                    actor.stateBytes[14] = 4;
                    actor.animFrame = 38;
                }
                actor.changeActorState((byte) 7, Actor.player);
            }
            actor.actionQueued = true;
            // Only newly spawned items are counted, not released ones.
            Actor.dropCount++;
            actor.tryMoveTo(this, false);
            actor.speed = 0;
            actor.updateSpriteScale();
            actor.depth = this.depth;
        }
        stateBytes[0] = 2;
        // The enemy count never goes below zero.
        Actor.enemyCount--;
        if (Actor.enemyCount < 0) {
            Actor.enemyCount = 0;
        }
    }

    private void refreshAnimation() {
        applyAnimation(this, animFrame3, stateBytes[1], animStep2);
        if (this == Actor.player) {
            syncAnimatorPosition();
        }
    }

    private void syncAnimatorPosition() {
        // The camera is updated first so that the scroll values used for screen coordinates are
        // this frame's.
        GameState.updateCamera();
        animator.setPosition(GameLoop.fromFixed(posX) - TileMap.getScrollX(), GameLoop.fromFixed(posY) - TileMap.getScrollYOffset());
    }

    private static void checkLevelTargets() {
        // Runs only when lastKey is 0, and advances at most once per call.
        if (GameState.lastKey != 0) {
            return;
        }
        for (Actor actor = Actor.activeList; actor != null; actor = actor.nextActor) {
            if ((actor.flags & 32) == 32 && GameState.isVisible(actor)) {
                advanceLevel();
                if (Actor.soundEnabled) {
                    GameState.playSound(1, 19, true);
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
        int fraction = GameLoop.toFixed(16);
        GameState.wasPlaying = false;
        switch (i) {
            case 2:
                xPos = GameState.menuIndex + GameLoop.toFixed(240) - 2560;
                yPos = Actor.selectedIndex + 2560;
                break;

            case 4:
                xPos = posX;
                yPos = Actor.selectedIndex + 2560;
                boolean flag1 = true;
                // Steps upward one toFixed(16) at a time. progressBase counts tiles whose flags
                // are 15. blockedSteps counts only the steps before the first such tile.
                for (int l = 1; posY - fraction * l >= yPos; l++) {
                    // Bits 5 to 7 are cleared from the tile flags before comparing.
                    int i2 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY - fraction * l))) & ~0xe0;
                    if (i2 == 15) {
                        GameState.progressBase++;
                        flag1 = false;
                    }
                    if (flag1) {
                        GameState.blockedSteps++;
                    }
                }

                if (GameState.progressBase > 2) {
                    GameState.progressBase = 2;
                }
                // The shot point rises by both counts. When both are nonzero and terrain type is 5
                // to 7, effectType becomes 0 to 2; otherwise the progressBase steps are taken
                // back.
                yPos = posY - (GameState.progressBase + GameState.blockedSteps) * fraction;
                int j1 = GameState.getTerrainType(GameLoop.fromFixed(xPos), GameLoop.fromFixed(yPos));
                if (GameState.blockedSteps != 0 && GameState.progressBase != 0) {
                    GameState.wasPlaying = true;
                    if (j1 >= 5 && j1 <= 7) {
                        j1 -= 5;
                        GameState.effectType = j1;
                    } else {
                        GameState.effectType = 0;
                        GameState.wasPlaying = false;
                        yPos += GameState.progressBase * fraction;
                    }
                }
                // progressBase and blockedSteps are shared counters that the scans add to, so
                // every scanning case must leave them at 0.
                GameState.progressBase = 0;
                GameState.blockedSteps = 0;
                break;

            case 6:
                xPos = GameState.menuIndex + 2560;
                yPos = Actor.selectedIndex + 2560;
                break;

            case 10:
                xPos = GameState.menuIndex + 2560;
                yPos = Actor.selectedIndex + GameLoop.toFixed(320) - 2560;
                break;

            case 14:
                xPos = GameState.menuIndex + GameLoop.toFixed(240) - 2560;
                yPos = Actor.selectedIndex + GameLoop.toFixed(320) - 2560;
                break;

            case 0:
            {
                int limit = GameState.menuIndex + GameLoop.toFixed(240) - 2560;
                yPos = posY;
                int l1 = depth;
                int k2 = 1;
                // Scans right until a tile's flags exceed depth by more than 2. wasPlaying stays
                // true only when at least one step was taken and the scan then stopped on such a
                // tile.
                while (posX + fraction * k2 <= limit) {
                    int k3 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX + fraction * k2), GameLoop.fromFixed(posY))) & ~0xe0;
                    if (k3 - l1 > 2) {
                        GameState.blockedSteps = 1;
                        break;
                    }
                    k2++;
                    GameState.progressBase++;
                }

                if (GameState.progressBase != 0) {
                    GameState.wasPlaying = true;
                    GameState.effectType = 8;
                }
                if (GameState.blockedSteps == 0) {
                    GameState.wasPlaying = false;
                }
                xPos = posX + GameState.progressBase * fraction;
                // Refine the hit point in tenths of a tile
                for (int i4 = 1; i4 < 10 && GameState.wasPlaying;) {
                    int j4 = posX + GameState.progressBase * fraction;
                    j4 += i4 * fraction / 10;
                    xPos = j4;
                    int l2 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(j4), GameLoop.fromFixed(posY))) & ~0xe0;
                    if (l2 - l1 >= 2) {
                        break;
                    }
                    i4++;
                }

                GameState.blockedSteps = 0;
                GameState.progressBase = 0;
                break;
            }

            case 8:
            {
                xPos = GameState.menuIndex + 2560;
                yPos = posY;
                int i2 = depth;
                int j3 = 1;
                // Mirror of the rightward scan, going left, with effectType 7.
                while (posX - fraction * j3 >= xPos) {
                    int l3 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX - fraction * j3), GameLoop.fromFixed(posY))) & ~0xe0;
                    if (l3 - i2 > 2) {
                        GameState.blockedSteps = 1;
                        break;
                    }
                    j3++;
                    GameState.progressBase++;
                }

                if (GameState.progressBase != 0) {
                    GameState.wasPlaying = true;
                    GameState.effectType = 7;
                }
                if (GameState.blockedSteps == 0) {
                    GameState.wasPlaying = false;
                }
                int l4 = 1;
                while (l4 < 10 && GameState.wasPlaying) {
                    int j2 = posX - GameState.progressBase * fraction;
                    j2 -= l4 * fraction / 10;
                    xPos = j2;
                    int i5 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(j2), GameLoop.fromFixed(posY))) & ~0xe0;
                    if (i5 - i2 >= 2) {
                        break;
                    }
                    l4++;
                }

                GameState.blockedSteps = 0;
                GameState.progressBase = 0;
                break;
            }

            case 12:
            {
                xPos = posX;
                yPos = Actor.selectedIndex + GameLoop.toFixed(320) - 2560;
                int i3 = 1;
                // Scans down, stopping at a tile with flags above 4 or at the limit. It never sets
                // wasPlaying.
                do {
                    if (posY + fraction * i3 > yPos) {
                        break;
                    }
                    int k4 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY + fraction * i3))) & ~0xe0;
                    if (k4 > 4) {
                        break;
                    }
                    GameState.progressBase++;
                    i3++;
                } while (true);
                yPos = posY + GameState.progressBase * fraction;
                GameState.progressBase = 0;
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
            int j2 = GameState.getWeaponStat(stateBytes[3], 3);
            int j3 = GameState.getWeaponStat(stateBytes[3], 1);
            if (j3 > 0) {
                GameState.spawnExplosion(xPos, yPos, j2, j3, this);
            }
            GameState.spawnEffect(xPos, yPos, 8);
            GameState.playSound(1, 14, true);
        } else if (GameState.wasPlaying) {
            GameState.spawnEffect(xPos, yPos, 320);
        } else {
            GameState.spawnEffect(xPos, yPos, 1);
        }
        GameState.onWeaponFired(stateBytes[3]);
    }

    private void updateAttack() {
        boolean flag = false;
        if (GameState.pendingReturn && stateBytes[0] != 2) {
            // Clears flag bits 3 and 4 (0x18).
            flags &= 0xffffffe7;
            return;
        }
        // Until idleTimer passes the weapon's stat 4, no new shot is fired. If the last shot hit,
        // a target still in state 4 is zeroed.
        if (idleTimer <= GameState.getWeaponStat(stateBytes[3], 4)) {
            if (target != null && target.stats[0] > 0 && target.stateBytes[0] == 4) {
                flags &= 0xffffffe7;
                if (cheatEnabled) {
                    if (!target.dead && target.stateBytes[0] == 4 && stateBytes[0] == 1) {
                        animStep2 = -1;
                        applyAnimation(target, 0, target.stateBytes[1], -1);
                    }
                    if (target.stateBytes[0] == 4) {
                        target.setEnergy(0);
                    }
                }
                if (stateBytes[3] == 3 || stateBytes[3] == 5) {
                    if (altTarget != null && altTarget != target && inTransition) {
                        if (!altTarget.dead && altTarget.stateBytes[0] == 4 && stateBytes[0] == 1) {
                            animStep2 = -1;
                            applyAnimation(altTarget, 0, altTarget.stateBytes[1], -1);
                        }
                        if (altTarget.stateBytes[0] == 4) {
                            altTarget.setEnergy(0);
                        }
                    }
                }
            }
        } else {
            if (stateBytes[0] == 1) {
                applyAnimation(this, animFrame3, stateBytes[1], animStep2);
            }
            cheatEnabled = false;
            inTransition = false;
            idleTimer = 0;
            int k = Actor.ammo[getHealthFrac(stateBytes[3])];
            // No ammo is spent for weapon 0, for an actor in state 2, for the mission weapon in
            // missions 41, 1 and 59, or in missions 27 and 58.
            if (stateBytes[3] != 0 && stateBytes[0] != 2 && (GameState.missionIndex < 0 || GameState.missionWeapon == 0 || Actor.missionId != 41 && Actor.missionId != 1 && Actor.missionId != 59 || stateBytes[3] != GameState.missionWeapon - 1) && (GameState.missionIndex < 0 || Actor.missionId != 27 && Actor.missionId != 58)) {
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
                    if (GameState.missionIndex != -1 && (Actor.missionId == 27 || Actor.missionId == 58 || Actor.missionId == 37)) {
                        GameState.runStep();
                    }
                    Actor.ammo[getHealthFrac(stateBytes[3])] = 0;
                    changeState(0);
                    stateBytes[3] = 0;
                }
                // A weapon costing 2 with 1 round left gives -1 and returns without firing; the
                // ammo entry was already zeroed above unless the weapon is 8 or 9.
                if (k < 0) {
                    return;
                }
                Actor.ammo[getHealthFrac(stateBytes[3])] = k;
                // Sets pendingReturn when the low 16 bits of the ammo count are zero but higher
                // bits are not, e.g. 0x10000.
                if ((0xffff & k) == 0 && (k & ~0xffff) != 0) {
                    GameState.pendingReturn = true;
                }
            }
            if ((flags & 0x18) != 24) {
                flags |= 0x18;
            }
            if (this == Actor.player && target != null && (target.flags & 0x800) != 2048) {
                checkLevelTargets();
            }
            if (target == null) {
                if (GameState.touchAiming) {
                    if (GameState.touchedActor != null && GameState.touchedActor.stateBytes[0] == 4) {
                        GameState.spawnEffect(GameLoop.toFixed(TileMap.getScrollX() + GameState.touchX + GameState.touchWidth / 2), GameLoop.toFixed(TileMap.getScrollYOffset() + GameState.touchY + Actor.entryCount / 2), 2);
                    } else {
                        GameState.spawnEffect(GameLoop.toFixed(TileMap.getScrollX() + GameState.touchX + GameState.touchWidth / 2), GameLoop.toFixed(TileMap.getScrollYOffset() + GameState.touchY + Actor.entryCount / 2), 1);
                    }
                    if (GameState.touchedActor != null) {
                        GameState.touchedActor.setEnergy(0);
                        GameState.touchedActor.handleAction(7, null);
                    }
                    GameState.onWeaponFired(stateBytes[3]);
                } else {
                    fireInDirection();
                }
                return;
            }
            GameState.onWeaponFired(stateBytes[3]);
            // A hit needs the target on screen (checked 32 pixels above its position) or within
            // toFixed(32). A reachable target must not be below this actor, and a reachable
            // shooter must not be below its target. animVariant 0 with actionTimer 0 always hits.
            cheatEnabled = (isInView(GameLoop.fromFixed(target.posX), GameLoop.fromFixed(target.posY) - 32) || distanceToActor(target) < GameLoop.toFixed(32)) && (!isReachable(target) || target.depth >= depth) && (!isReachable(this) || target.depth <= depth) || animVariant != -1 && actionTimer == 0 && animVariant == 0;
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
                    if ((isInView(GameLoop.fromFixed(altTarget.posX), GameLoop.fromFixed(altTarget.posY) - 32) || distanceToActor(altTarget) < GameLoop.toFixed(32)) && (!isReachable(altTarget) || altTarget.depth >= depth) && (!isReachable(this) || altTarget.depth <= depth) || animVariant != -1 && actionTimer == 0 && animVariant == 0) {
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
                GameState.onWeaponFired(stateBytes[3]);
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
                GameState.releaseTarget(this);
                alert = false;
                // The weapon resets to 0 when its ammo is gone, except for the mission weapon in
                // missions 41, 1 and 59.
                if ((GameState.missionIndex < 0 || GameState.missionWeapon == 0 || Actor.missionId != 41 && Actor.missionId != 1 && Actor.missionId != 59 || stateBytes[3] != GameState.missionWeapon - 1) && Actor.ammo[getHealthFrac(stateBytes[3])] <= 0) {
                    stateBytes[3] = 0;
                }
            }
            return;
        }
        int i = getDirectionIndex();
        if (i >= 0) {
            int j = i << 1;
            // dirOffsets holds (x, y) pairs, so direction i reads entries 2i and 2i+1.
            int k = GameLoop.fromFixed(dirOffsets[j] * GameState.aimSpeed * GameLoop.deltaMs / GameState.aimSpeedScale);
            int l = GameLoop.fromFixed(dirOffsets[j + 1] * GameState.aimSpeed * GameLoop.deltaMs / GameState.aimSpeedScale);
            lastTarget.posX += k;
            lastTarget.posY += l;
            // Keep the cursor within the weapon's range of the player
            if (GameLoop.abs(GameLoop.fromFixed(lastTarget.posX - Actor.player.posX)) > GameState.getWeaponStat(Actor.player.stateBytes[3], 0)) {
                lastTarget.posX -= k;
            }
            if (GameLoop.abs(GameLoop.fromFixed(lastTarget.posY - Actor.player.posY)) > GameState.getWeaponStat(Actor.player.stateBytes[3], 0)) {
                lastTarget.posY -= l;
            }
            // Keeps the cursor 16 pixels inside the layer bounds.
            if (lastTarget.posX < GameLoop.toFixed(16)) {
                lastTarget.posX = GameLoop.toFixed(16);
            }
            if (lastTarget.posX > GameLoop.toFixed(TileMap.getLayerWidth() - 16)) {
                lastTarget.posX = GameLoop.toFixed(TileMap.getLayerWidth() - 16);
            }
            if (lastTarget.posY < GameLoop.toFixed(16)) {
                lastTarget.posY = GameLoop.toFixed(16);
            }
            if (lastTarget.posY > GameLoop.toFixed(TileMap.getLayerHeight() - 16)) {
                lastTarget.posY = GameLoop.toFixed(TileMap.getLayerHeight() - 16);
            }
            GameState.focusCamera(GameLoop.fromFixed(lastTarget.posX), GameLoop.fromFixed(lastTarget.posY), 0, 0);
            if (!dead) {
                moveToPoint(lastTarget.posX, lastTarget.posY);
                chooseTarget();
                applyAnimation(this, animFrame3, stateBytes[1], animStep2);
            }
        }
        Actor.player.flags &= 0xffffffe7;
        Actor.player.flags |= 8;
        // The aim is confirmed only on isDone(11) or isDone(5); isDone(6) cancels it.
        if (!GameLoop.isDone(11) && !GameLoop.isDone(5)) {
            if (GameLoop.isDone(6)) {
                flags = flags & 0xffffffe7;
                target = null;
                changeState(0);
                GameState.releaseTarget(this);
            }
            return;
        }
        handleAction(4, lastTarget);
        target = lastTarget;
        // Weapons 9 and 0 cannot lock a target, so aiming is cancelled.
        if (stateBytes[3] == 9 || stateBytes[3] == 0) {
            target = null;
            changeState(0);
            GameState.releaseTarget(this);
            return;
        }
        idleTimer = 0;
        alert = true;
        if (!dead) {
            moveToPoint(lastTarget.posX, lastTarget.posY);
            chooseTarget();
            animStep2 = 1;
            animFrame3++;
            applyAnimation(this, animFrame3, stateBytes[1], animStep2);
        }
    }

    private static void initAimCursor() {
        lastTarget.posX = Actor.player.posX;
        lastTarget.posY = Actor.player.posY;
        // The cursor starts 92 offset units from the player in its facing direction, indexed by
        // facing times 8.
        lastTarget.posX += dirOffsets[Actor.player.stateBytes[1] << 3] * 92;
        lastTarget.posY += dirOffsets[(Actor.player.stateBytes[1] << 3) + 1] * 92;
        Actor.player.target = lastTarget;
        Actor.player.setOwner(lastTarget);
    }
    /*
     * A vehicle actor. Much of the driving state is static (controlledActor, lastHeading, steerInput,
     * pendingTurn, currentZone, skid and shake fields), so it holds for one driven vehicle at a time.
     */

    public static int globalCount;
    static int skidMode;
    static Actor mainActor;
    public static short[][] gearSpeeds;
    public static byte[] surfaceTransitions;
    static int stateValue;
    static int skidTimer;
    public static int activeMask;
    public static int shakeLevel;
    public static int shakeTimer;
    public static int pendingTurn;
    public static int targetDirection;
    static int blinkTicks;
    public static int[] colorByZone;
    public static int currentZone;
    public static int steerLockTimer;
    public static int steerInput;
    static boolean skidSoundOn;
    public static int lastHeading = 0;
    public static int baseRadius = GameLoop.toFixed(22);
    public static boolean globalLock = false;
    public static boolean secondaryLock = false;
    public static int globalOffset = 0;
    /**
     * Slot i of this pool is active when bit i of activeMask is set, which is why the pool has
     * exactly 32 entries.
     */
    private static SoundPlayer[] actorPool = new SoundPlayer[32];
    public static int reverseSpeedLimit = 400;
    public static int defaultCount = 3;
    private static int bumpStrengthHigh = GameLoop.toFixed(4);
    private static int bumpDampHigh = GameLoop.toFixed(1) / 2;
    private static int bumpStrengthLow = GameLoop.toFixed(2);
    private static int bumpDampLow = GameLoop.toFixed(1) / 3;
    // three handling values per vehicle type
    public static int[] handlingTable = {15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120,
            15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360,
            15, 5120};
    private int steerDelta;
    private int zoneCheckDelay;
    public int value;
    public int scriptId;
    int bodyHeading;
    public int turnRate;
    private boolean driftLocked;
    private boolean exitPending;
    private int stunFrames;
    public int controlMode;
    int targetX;
    int targetY;
    private int flashTimer;
    private int skidColor;
    int heading = 0;
    public int prevX = -1;
    public int prevY = -1;
    int vehicleType = 3;
    int turnAmount = 0;
    private boolean highlighted = false;
    private int steerDir = 0;
    boolean halted = false;

    /**
     * Full physics runs only for controlledActor. Any other actor has its speed forced to zero and
     * is just moved.
     */
    private void updateDriving() {
        if (controlledActor == this) {
            if (!dying && depth > 13) {
                // sinking until the layer drops below 14
                this.posY += GameLoop.fromFixed(GameLoop.deltaMs * 16800);
                depth = GameState.tileAt(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY))) & ~0xe0;
                GameState.spawnEffect(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);
                if (depth < 14) {
                    handleDrowning(this, true);
                }
            } else {
                this.prevX = this.posX;
                this.prevY = this.posY;
                if (pendingTurn != 0) {
                    // With flag 0x400000 set and a target direction of 0, the turn is dropped.
                    // This return, like the next one, skips the rest of this frame's physics.
                    if ((flags & 0x400000) == 4194304 && targetDirection == 0) {
                        pendingTurn = 0;
                        return;
                    }
                    if (this.stateBytes[1] == targetDirection) {
                        pendingTurn = 0;
                        return;
                    }
                    applyTurn(pendingTurn);
                }
                // The gear is recomputed unless drift lock is on while already in reverse (gear
                // -1).
                if (!driftLocked || this.stateBytes[17] != -1) {
                    if (this.speed >= 0) {
                        // pick the gear from the speed thresholds
                        this.stateBytes[17] = (byte) (gearSpeeds[vehicleType].length - 2);
                        for (int i = gearSpeeds[vehicleType].length - 1; i > 0; i--) {
                            if (this.speed >= gearSpeeds[vehicleType][i]) {
                                byte[] state = this.stateBytes;
                                i--;
                                state[17] = (byte) i;
                                break;
                            }
                        }
                        // Moving forward never reports gear 0.
                        if (this.stateBytes[17] == 0 && this.speed > 0) {
                            this.stateBytes[17] = 1;
                        }
                    } else {
                        this.stateBytes[17] = -1;
                    }
                }
                turnAmount = steeringRate() * steerInput;
                if (this.stateBytes[17] == -1) {
                    // In reverse, steering is inverted and four times as strong.
                    turnAmount *= -4;
                }
                int headingStep = turnAmount * GameLoop.deltaMs / GameState.trigScale;
                // While the lock timer runs, the heading does not change. The timer counts down in
                // frame time.
                if (steerLockTimer > 0) {
                    steerLockTimer -= GameLoop.deltaMs;
                    headingStep = 0;
                }
                // Turning bleeds speed by the cosine of half the heading step. Above coast speed
                // (half of gear threshold [2]), the loss is floored at coastSpeed+1. Falling to
                // the current gear's threshold pins the speed there and shifts down one gear.
                int slowedSpeed = GameLoop.fromFixed(this.speed * GameLoop.fixedCos(GameLoop.fromFixed(headingStep / 2)));
                int coastSpeed = gearSpeeds[vehicleType][2] / 2;
                if (this.speed > coastSpeed) {
                    this.speed = slowedSpeed <= coastSpeed + 1 ? coastSpeed + 1 : slowedSpeed;
                    if (this.stateBytes[17] >= 0 && this.speed <= gearSpeeds[vehicleType][this.stateBytes[17]]) {
                        this.speed = gearSpeeds[vehicleType][this.stateBytes[17]];
                        this.stateBytes[17]--;
                    }
                } else {
                    // At or below coast speed, steering is halved and the step is recomputed from
                    // the halved rate.
                    turnAmount /= 2;
                    headingStep = turnAmount * GameLoop.deltaMs / GameState.trigScale;
                }
                if (controlMode != 1) {
                    this.heading = headingStep + this.heading;
                    // Wraps the heading into one turn of 256 whole units. The mask needs
                    // toFixed(256) to be a power of two.
                    this.heading &= GameLoop.toFixed(256) - 1;
                }
                if (!isTurnLocked() || steerLockTimer <= 0) {
                    // The direction byte is one of 16 directions, 0 to 15.
                    this.stateBytes[1] = (byte) (angleToDir(GameLoop.fromFixed(this.heading)) & 0xf);
                }
                turnAmount = 0;
                int currentSpeed = this.speed;
                if (steerInput == 0 && !driftLocked) {
                    // With no steering input and no drift lock, the heading snaps to the nearest
                    // of the 16 directions.
                    this.heading = GameLoop.toFixed(dirToAngle(angleToDir(GameLoop.fromFixed(this.heading))));
                }
                // the body heading follows the heading with a lag that depends on grip
                int headingDiff = this.heading - this.bodyHeading;
                // Takes the short way round. With heading 250 and body 10 in whole units, the diff
                // of 240 becomes 240-256 = -16.
                if (GameLoop.abs(headingDiff) >= GameLoop.toFixed(128)) {
                    headingDiff = (headingDiff > 0 ? 1 : headingDiff == 0 ? 0 : -1) * (GameLoop.abs(headingDiff) - GameLoop.toFixed(256));
                }
                if (this.stateBytes[17] == -1) {
                    headingDiff = -headingDiff;
                }
                int tableIndex = vehicleType * 3;
                steerDelta = headingDiff;
                // handlingTable holds three entries per vehicle type. Entry 0 sets how slowly the
                // body follows the heading, and the delay grows with speed. At zero speed the body
                // snaps to the heading, which also avoids dividing by zero.
                int grip = GameLoop.fromFixed(handlingTable[tableIndex] * currentSpeed);
                int bodyTurn;
                if (grip == 0) {
                    bodyTurn = 0;
                    headingDiff = 0;
                    this.bodyHeading = this.heading;
                } else {
                    bodyTurn = GameLoop.deltaMs * GameLoop.toFixed(headingDiff) / grip;
                }
                this.bodyHeading = bodyTurn + this.bodyHeading;
                this.bodyHeading &= GameLoop.toFixed(256) - 1;
                int currentHeading = this.heading;
                // Velocity runs along the heading. A slide along the body heading is added on top,
                // proportional to |headingDiff| times speed and divided by table entry 1.
                velX = GameLoop.fixedCos(GameLoop.fromFixed(currentHeading)) * currentSpeed / GameState.trigScale;
                velY = GameLoop.fixedSin(GameLoop.fromFixed(currentHeading)) * currentSpeed / GameState.trigScale;
                int currentBodyHeading = this.bodyHeading;
                int slideX = GameLoop.fromFixed(GameLoop.fixedCos(GameLoop.fromFixed(currentBodyHeading)) * GameLoop.fromFixed(GameLoop.abs(headingDiff) * currentSpeed / 2) / handlingTable[tableIndex + 1]);
                int slideY = GameLoop.fromFixed(GameLoop.fixedSin(GameLoop.fromFixed(currentBodyHeading)) * GameLoop.fromFixed(GameLoop.abs(headingDiff) * currentSpeed / 2) / handlingTable[tableIndex + 1]);
                driftX = slideX;
                driftY = slideY;
                velX += slideX;
                velY = slideY + velY;
                // Motion and collisions are resolved before the zone is sampled, so the zone comes
                // from the corrected position.
                updateMotion();
                resolveCollisions(this);
                if (zoneCheckDelay <= 0) {
                    // The first sample after a reset to -1 only records the zone, with no bump.
                    if (currentZone == -1) {
                        currentZone = GameState.zoneAt(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY));
                    } else {
                        int zone = GameState.zoneAt(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY));
                        this.skidColor = colorByZone[zone];
                        if (currentZone != zone) {
                            // Encodes the zone change as new*5+old, so zone 2 entered from zone 1
                            // gives index 11. An index beyond the table leaves currentZone
                            // unchanged, and the check repeats on the next frame.
                            int transition = zone * 5 + currentZone;
                            if (transition < surfaceTransitions.length) {
                                switch (surfaceTransitions[transition]) {
                                    case 1:
                                        applyBump(bumpStrengthHigh, bumpDampHigh);
                                        startShake(100);
                                        break;
                                    case 2:
                                        applyBump(bumpStrengthLow, bumpDampLow);
                                        startShake(80);
                                        break;
                                    default:
                                        break;
                                }
                                currentZone = zone;
                            }
                        }
                    }
                }
                checkHazards();
                move(true);
                updateFrame();
                // Wheel angles lead the heading by ±toFixed(32) in the steering direction. The
                // rear angle uses the previous frame's heading so that marks join up between
                // frames.
                int frontAngle = this.heading + (steerInput > 0 ? 1 : steerInput == 0 ? 0 : -1) * GameLoop.toFixed(32);
                int previousHeading = Actor.lastHeading;
                int rearAngle = (steerInput > 0 ? 1 : steerInput == 0 ? 0 : -1) * GameLoop.toFixed(32) + previousHeading;
                // prevX/prevY of -1 mean no previous position. Marks are drawn when the body slips
                // more than toFixed(40) behind the heading, while skidTimer is at least 400,
                // during a flash window of 1 to 1000, or in skid mode 2.
                if (this.prevX != -1 && this.prevY != -1
                        && (GameLoop.abs(steerDelta) > GameLoop.toFixed(40) || skidTimer >= 400 || !GameState.noFlash && flashTimer > 0 && flashTimer <= 1000 || skidMode == 2)) {
                    // The looping skid sound starts once per skid. The flag is cleared when marks
                    // stop.
                    if (!skidSoundOn) {
                        GameState.playSound(1, 21, true);
                        skidSoundOn = true;
                    }
                    // wheel offsets rotated by the previous and the current heading
                    int rearCos = GameLoop.fixedCos(GameLoop.fromFixed(rearAngle));
                    int rearSin = GameLoop.fixedSin(GameLoop.fromFixed(rearAngle));
                    int frontCos = GameLoop.fixedCos(GameLoop.fromFixed(frontAngle));
                    int frontSin = GameLoop.fixedSin(GameLoop.fromFixed(frontAngle));
                    // Half extents from stats[8]/[9] are rotated by each wheel angle and cut to a
                    // third. Right-side offsets use -stats[9].
                    int rearLeftX = GameLoop.fromFixed((stats[8] * rearCos - stats[9] * rearSin) / 3);
                    int rearLeftY = GameLoop.fromFixed((stats[9] * rearCos + stats[8] * rearSin) / 3);
                    int frontLeftX = GameLoop.fromFixed((stats[8] * frontCos - stats[9] * frontSin) / 3);
                    int frontLeftY = GameLoop.fromFixed((stats[9] * frontCos + stats[8] * frontSin) / 3);
                    int rearRightX = GameLoop.fromFixed((stats[8] * rearCos + stats[9] * rearSin) / 3);
                    int rearRightTerm = rearCos * -stats[9];
                    int rearRightY = GameLoop.fromFixed((rearSin * stats[8] + rearRightTerm) / 3);
                    int frontRightX = GameLoop.fromFixed((stats[8] * frontCos + stats[9] * frontSin) / 3);
                    int frontRightY = GameLoop.fromFixed((-stats[9] * frontCos + frontSin * stats[8]) / 3);
                    int fromX = this.prevX;
                    int fromY = this.prevY;
                    int toX = this.posX;
                    int toY = this.posY;
                    int markColor = this.skidColor;
                    // A flash timer at 1000 or below counts down only while marks are being drawn.
                    if (!GameState.noFlash && flashTimer > 0) {
                        markColor = 14423556;
                        flashTimer -= GameLoop.deltaMs;
                    }
                    if (skidTimer >= 400) {
                        // Uses the right rear mark start, converted to screen coordinates.
                        GameState.focusX = GameLoop.fromFixed(fromX - rearRightX) - TileMap.getScrollX();
                        GameState.focusY = GameLoop.fromFixed(fromY - rearRightY) - TileMap.getScrollYOffset();
                    }
                    int rightStartX = fromX - rearRightX;
                    int rightStartY = fromY - rearRightY;
                    int rightEndX = toX - frontRightX;
                    int rightEndY = toY - frontRightY;
                    // A segment is drawn only when both of its ends lie on tiles whose masked
                    // level is no higher than this actor's depth.
                    if ((GameState.tileAt(TileMap.cellIndex(0, GameLoop.fromFixed(rightStartX), GameLoop.fromFixed(rightStartY))) & ~0xe0) <= depth
                            && (GameState.tileAt(TileMap.cellIndex(0, GameLoop.fromFixed(rightEndX), GameLoop.fromFixed(rightEndY))) & ~0xe0) <= depth) {
                        GameState.drawSkidMark(rightStartX, rightStartY, rightEndX, rightEndY, markColor);
                    }
                    int leftStartX = fromX - rearLeftX;
                    int leftStartY = fromY - rearLeftY;
                    int leftEndX = toX - frontLeftX;
                    int leftEndY = toY - frontLeftY;
                    if ((GameState.tileAt(TileMap.cellIndex(0, GameLoop.fromFixed(leftStartX), GameLoop.fromFixed(leftStartY))) & ~0xe0) <= depth
                            && (GameState.tileAt(TileMap.cellIndex(0, GameLoop.fromFixed(leftEndX), GameLoop.fromFixed(leftEndY))) & ~0xe0) <= depth) {
                        GameState.drawSkidMark(leftStartX, leftStartY, leftEndX, leftEndY, markColor);
                    }
                } else {
                    skidSoundOn = false;
                }
                // Above 1000, the flash timer counts down every frame whether or not the vehicle
                // is skidding.
                if (flashTimer > 0 && flashTimer > 1000) {
                    flashTimer -= GameLoop.deltaMs;
                }
                // Saved for the next frame's rear wheel angle, so it must stay after the mark
                // drawing.
                Actor.lastHeading = this.heading;
                // The shake level is cleared when its timer runs out.
                if (shakeTimer > 0 && (shakeTimer -= GameLoop.deltaMs) <= 0) {
                    shakeLevel = 0;
                }
                Actor.lastHeading = this.heading;
            }
        } else {
            this.speed = 0;
            syncHeading();
            velX = this.speed * GameLoop.fixedCos(dirToAngle(this.stateBytes[1])) / GameState.trigScale;
            velY = this.speed * GameLoop.fixedSin(dirToAngle(this.stateBytes[1])) / GameState.trigScale;
            move(true);
        }
    }

    /**
     * Per-frame actor logic. It handles falling, stun and despawn, then dispatches on the AI state
     * in stateBytes[6].
     */
    private void update() {
        if (dying) {
            updateFalling();
            // When a fall ends, actors without flag 0x20 go to state 7.
            if (!dying && (flags & 0x20) != 32) {
                setAiState(7, this);
            }
        } else if ((flags & 0x200000) != 0 && stats[0] > 0) {
            // Stun counts in calls, not frame time. The flag is cleared when the count reaches
            // zero.
            if (stunFrames > 0) {
                stunFrames--;
            }
            if (stunFrames <= 0) {
                flags &= ~0x200000;
                stunFrames = 0;
            }
            move(true);
            updateMotion();
        } else {
            int inRange;
            if (scriptId != -1 && Actor.wantedLevel == 5) {
                // At wanted level 5, scripted actors stay as long as they are inside the map.
                inRange = posX >= 0 && posY >= 0 && posX < GameLoop.toFixed(TileMap.getLayerWidth()) && posY < GameLoop.toFixed(TileMap.getLayerHeight()) ? 1 : 0;
            } else if ((flags & 0x800) == 0 && !GameState.isOnScreen(this)) {
                int range = TileMap.despawnRange;
                // Off-screen actors without flag 0x800 are kept only within despawnRange of the
                // player.
                inRange = approxDistance(GameLoop.fromFixed(posX - Actor.player.posX), GameLoop.fromFixed(posY - Actor.player.posY)) <= range ? 1 : 0;
            } else {
                inRange = 1;
            }
            if (inRange == 0) {
                // Only unscripted actors count as traffic. The counter is clamped at zero.
                if (scriptId == -1 && --Actor.trafficCount < 0) {
                    Actor.trafficCount = 0;
                }
                remove();
            } else if (stats[0] > 0) {
                if (this.stateBytes[6] != 0 && (this.stateBytes[6] == 12 || this.stateBytes[2] < 0)) {
                    if (halted && this.stateBytes[6] != 9 && this.stateBytes[6] != 7 && (!GameState.pursuitActive || (flags & 0x800) != 2048)) {
                        applyThrottle(61439);
                        syncHeading();
                        if (this.speed == 0) {
                            onHalted();
                        }
                    }
                    if (this.stateBytes[6] == 12) {
                        updateDriving();
                    } else {
                        move(true);
                    }
                    if (stateTimer >= 100 && (!halted || this.stateBytes[6] == 7)) {
                        // Truce or player safety suppresses AI only when the target is the player.
                        // Otherwise the actor drops to state 0.
                        if (!GameState.truceActive && !GameState.playerSafe || target != Actor.player) {
                            switch (this.stateBytes[6]) {
                                case 7:
                                    if (target == null) {
                                        setAiState((byte) 13, null);
                                        break;
                                    }
                                    if (this.speed == 0) {
                                        // Restarting from a stop uses gear threshold [4], so every
                                        // speed table needs at least five entries.
                                        this.speed = gearSpeeds[vehicleType][4];
                                        syncHeading();
                                        updateMotion();
                                    }
                                    driveToDestination();
                                    break;
                                case 9:
                                    {
                                        if (GameState.policeMode != 0 && (flags & 0x20) == 32 && Actor.wantedLevel <= 0) {
                                            setAiState((byte) 13, null);
                                            break;
                                        }
                                        target = Actor.player;
                                        if (Actor.wantedLevel == 0) {
                                            setAiState((byte) 13, null);
                                            break;
                                        }
                                        int aimSpeed = this.speed;
                                        int aimVelX = this.velX;
                                        int aimVelY = this.velY;
                                        if (this.speed == 0) {
                                            aimSpeed = GameLoop.toFixed(1);
                                            // Direction times 16 gives a 256-step angle taken in
                                            // the opposite sense, so direction 4 gives 192.
                                            aimVelX = GameLoop.toFixed(GameLoop.fixedCos(256 - this.stateBytes[1] * 16)) / GameState.trigScale;
                                            aimVelY = GameLoop.toFixed(GameLoop.fixedSin(256 - this.stateBytes[1] * 16)) / GameState.trigScale;
                                        }
                                        if (this.stateBytes[17] == -1) {
                                            aimVelX = -aimVelX;
                                            aimVelY = -aimVelY;
                                        }
                                        int targetDistance = distanceToActor(target);
                                        // Near a stopped target, the actor halts, and on the first
                                        // such stop its driver gets out.
                                        if ((target.speed == 0 || target.velX == 0 && target.velY == 0 || GameState.playerStopped) && targetDistance / 10 <= 3600) {
                                            this.speed = 0;
                                            syncHeading();
                                            updateMotion();
                                            if (exitPending) {
                                                ejectDriver();
                                                this.stateBytes[0] = 3;
                                                exitPending = false;
                                            }
                                        }
                                        if (thinkTimer > 250) {
                                            int turn;
                                            // aim ahead of the target when it is in front, behind it otherwise
                                            if (dotTowards(posX, posY, aimVelX, aimVelY, target.posX, target.posY) <= 0) {
                                                targetX = target.posX + (target.velX << 8);
                                                targetY = target.posY + (target.velY << 8);
                                                // At or above reverseSpeedLimit in a forward gear,
                                                // the steering correction is inverted.
                                                turn = this.stateBytes[17] != -1 && this.speed >= reverseSpeedLimit
                                                        ? -steerTowards(posX, posY, aimVelX, aimVelY, aimSpeed, targetX, targetY, GameLoop.toFixed(32))
                                                        : steerTowards(posX, posY, aimVelX, aimVelY, aimSpeed, targetX, targetY, GameLoop.toFixed(32));
                                                steerDir = -1;
                                            } else {
                                                targetX = target.posX + (target.velX << 2);
                                                targetY = target.posY + (target.velY << 2);
                                                turn = -steerTowards(posX, posY, aimVelX, aimVelY, aimSpeed, targetX, targetY, GameLoop.toFixed(32));
                                                steerDir = 1;
                                            }
                                            byte[] state = this.stateBytes;
                                            state[1] = (byte) (turn + state[1]);
                                            // Keeps the direction within 0 to 15 before the
                                            // heading is rebuilt from it.
                                            this.stateBytes[1] &= 0xf;
                                            heading = GameLoop.toFixed(256 - (this.stateBytes[1] << 4));
                                            thinkTimer = 0;
                                        }
                                        // steerDir persists between re-aims and is applied on
                                        // every frame.
                                        steer(steerDir);
                                        syncHeading();
                                        updateMotion();
                                        break;
                                    }
                                case 11:
                                    // Checked only on the frame in which thinkTimer crosses 500. A
                                    // random roll of 95 or more makes the actor pull away.
                                    if ((flags & 0x800) == 0 && thinkTimer >= 500 && thinkTimer - GameLoop.deltaMs < 500 && GameLoop.nextRandom(0, 100) >= 95) {
                                        this.speed = 2050;
                                        syncHeading();
                                        setAiState((byte) 13, null);
                                        break;
                                    }
                                    applyThrottle(this.speed);
                                    break;
                                case 12:
                                    // Waits until nearly stopped (velocity within 512 on both
                                    // axes) for at least 500 ticks. It then resumes the state
                                    // saved in stateBytes[7].
                                    if (GameLoop.abs(this.velX) <= 512 && GameLoop.abs(this.velY) <= 512 && stateTimer >= 500) {
                                        if (this.stateBytes[2] == -1) {
                                            if (this.stateBytes[7] == 9 && target == null) {
                                                target = Actor.player;
                                            }
                                            if (this.stateBytes[7] == 9 && target != null && target.stateBytes[0] == 2) {
                                                // A target within this proximity switches the actor
                                                // to state 2 instead.
                                                if (proximityTo(target) < 6400) {
                                                    setAiState(2, target);
                                                    break;
                                                }
                                                setAiState(this.stateBytes[7], target);
                                                break;
                                            }
                                            setAiState((byte) 13, null);
                                            break;
                                        }
                                        setAiState(this.stateBytes[7], null);
                                        if (this.stateBytes[7] != 9 && this.stateBytes[7] != 7) {
                                            break;
                                        }
                                        setAiState(2, target);
                                    }
                                    break;
                                case 13:
                                    if ((flags & 0x200000) != 0) {
                                        applyThrottle(256);
                                        flags &= ~0x200000;
                                        break;
                                    }
                                    if (thinkTimer > 125) {
                                        pickNextRoute();
                                        if (this.stateBytes[15] != this.stateBytes[1]) {
                                            // The turn side follows the sign of stateBytes[3].
                                            if (this.stateBytes[3] > 0) {
                                                turnAtJunction(1, false, flags);
                                            } else {
                                                turnAtJunction(-1, false, flags);
                                            }
                                            setTurnSignal(true);
                                        } else {
                                            setTurnSignal(false);
                                            followRoad();
                                        }
                                        thinkTimer = 0;
                                    }
                                    // Arrival requires being inside a radius of stats[8] whole
                                    // units while facing one of the four directions divisible by
                                    // 4.
                                    if (distanceSq(targetX, targetY) < GameLoop.fromFixed(stats[8]) * GameLoop.fromFixed(stats[8]) && (this.stateBytes[1] & 3) == 0) {
                                        setAiState((byte) 0, null);
                                    }
                                    break;
                                case 17:
                                    this.speed = 0;
                                    syncHeading();
                                    updateMotion();
                                    if (Actor.wantedLevel >= 3 && (flags & 0x20) != 0) {
                                        if (GameState.alertIndex >= 0) {
                                            flags |= 0x800;
                                        }
                                        setAiState((byte) 9, Actor.player);
                                    }
                                    break;
                                case 25:
                                    if (reachedTarget()) {
                                        this.speed = 0;
                                        syncHeading();
                                        ejectDriver();
                                        this.stateBytes[0] = 3;
                                        Actor.trafficCount++;
                                        targetX = 0;
                                        targetY = 0;
                                        setAiState((byte) 0, null);
                                        break;
                                    }
                                    this.speed = 2050;
                                    syncHeading();
                                    if (this.stateBytes[15] == this.stateBytes[1]) {
                                        followRoad();
                                        break;
                                    }
                                    if (thinkTimer > 250) {
                                        pickNextRoute();
                                        if (this.stateBytes[3] < 0) {
                                            // The sign is the reverse of state 13's, where a
                                            // positive stateBytes[3] turns with +1.
                                            turnAtJunction(1, false, flags);
                                        } else {
                                            turnAtJunction(-1, false, flags);
                                        }
                                        thinkTimer = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            setAiState((byte) 0, null);
                        }
                    }
                } else if (Actor.wantedLevel >= 2 && (flags & 0x20) == 32) {
                    setAiState((byte) 9, Actor.player);
                } else if (this.stateBytes[15] != -1 && this.stateBytes[4] != -1) {
                    driveToDestination();
                } else {
                    setAiState((byte) 13, null);
                }
            } else {
                // With no health left, the actor takes one last driving step, frees slot
                // stateBytes[18], and marks slots 18 and 12 as none (-1).
                updateDriving();
                releaseSlot(this.stateBytes[18]);
                this.stateBytes[18] = -1;
                this.stateBytes[12] = -1;
                setAiState(7, null);
            }
        }
    }

    /**
     * Also clears the static steering input and pending turn, which are shared by all actors.
     */
    private void resetSteering() {
        driftY = 0;
        driftX = 0;
        steerDelta = 0;
        bodyHeading = heading;
        turnAmount = 0;
        turnTimer = 0;
        turnRate = 0;
        steerInput = 0;
        pendingTurn = 0;
    }

    /** Draws every active effect at its screen position and advances it. */
    static void drawSpriteData() {
        for (int i   = 0; i < 32; ++i) {
            if ((Actor.activeMask & (1 << i)) != 0) {
                final int tmpX = Actor.actorPool[i].positionX;
                final int tmpY = Actor.actorPool[i].positionY;
                // Positions are stored in fixed-point world units. They are switched to screen
                // coordinates only for paint and restored before advance.
                Actor.actorPool[i].positionX = GameLoop.fromFixed(tmpX) - TileMap.getScrollX();
                Actor.actorPool[i].positionY = GameLoop.fromFixed(tmpY) - TileMap.getScrollYOffset();
                Actor.actorPool[i].paint();
                Actor.actorPool[i].positionX = tmpX;
                Actor.actorPool[i].positionY = tmpY;

                Actor.actorPool[i].advance(GameLoop.deltaMs);
            }
        }
    }

    /**
     * Toggles the blink flag every 8000 ticks of game time.
     */
    public static void updateBlink() {
        blinkTicks += GameLoop.deltaMs;
        // The counter resets to zero rather than subtracting 8000, so any overshoot is dropped.
        if (blinkTicks >= 8000) {
            paused = !paused;
            blinkTicks = 0;
        }
    }

    public static int currentPalette;

    static Actor missionActor;

    static Actor cachedTarget;
    static int elapsedTicks;
    public static int facingDelta;
    public static int facingDirection;
    public static int idleTicks = 0;
    static int[] collectedMasks = new int[3];
    public static boolean initialized = false;
    static SoundPlayer effectPlayer = new SoundPlayer();
    public static byte[] slotBytes = new byte[6];

    public SoundPlayer animator;
    public Actor attachedActor;

    public int palette;
    public int groupId;

    int pickupIndex;
    boolean jumping;
    private byte pendingDirection;
    private int propType;
    private int routeIndex;
    public int routeSet;
    public int routeStep;
    private int fleeSpeed;
    private int fleeDirection;
    private int restVariant;
    private int pathOffset;
    private int chaseTimer;
    private int jumpBaseY;
    private int ceilingY;
    private int jumpHeight;
    private int jumpProgress;
    private int landingDirection;
    private int jumpKind;
    private int effectTimer;
    private int driftMin;
    private int driftMax;
    private int shadowY;
    private int jumpBaseHeight;
    private int jumpBaseX;

    private boolean attackHeld = false;

    int cooldown2 = 0;

    private boolean fleeing = false;

    private int fleeTimer = 0;

    private int hurtTimer = 0;

    private int[] hitBox2 = new int[8];

    /**
     * Per-frame update for one actor. The player's update is skipped entirely while flagG is set,
     * previousMode is non-zero and stateBytes[2] is -1. A non-player actor farther than
     * TileMap.colStride from the player is released before anything else runs, unless it is
     * cachedTarget or has flag bit 2048.
     */
    private void updateActor() {

        if (this != Actor.player || stateBytes[2] != -1 || !GameState.flagG || GameState.previousMode == 0) {
            if (this != Actor.player && cachedTarget != this
                    && approxDistance(GameLoop.fromFixed(Actor.player.posX - posX),
                    GameLoop.fromFixed(Actor.player.posY - posY)) > TileMap.colStride && ((flags & 2048) != 2048)) {
                release();
            } else {
                if (depth == -1) {
                    // -225 equals ~0xE0, so this keeps the low five bits of the tile flags as the
                    // depth, the same mask used for groundDepth below. -1 means the depth has not
                    // been read yet.
                    depth = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & -225;
                }
                // Low-health drain: at or below 25% of stats[1] (integer math, so 80 gives 20),
                // health loses 3 each time hurtTimer passes 1000, and the timer restarts from 0.
                if (stats[0] > 0 && stats[0] <= (stats[1] * 25) / 100 && hurtTimer > 1000) {
                    hurtTimer = 0;
                    stats[0] -= 3;
                }
                // stateBytes[18] indexes actorPool (32 slots), and -1 means no attached effect. A
                // finished effect is restarted at stats[8]/3 along the heading.
                if (stateBytes[18] >= 0) {
                    byte attachedSlot = stateBytes[18];
                    if (actorPool[attachedSlot].isFinished()) {
                        actorPool[attachedSlot].positionX = posX + GameLoop.fromFixed(stats[8] / 3) * GameLoop.fixedCos(GameLoop.fromFixed(heading));
                        actorPool[attachedSlot].positionY = posY + GameLoop.fromFixed(stats[8] / 3) * GameLoop.fixedSin(GameLoop.fromFixed(heading));
                        actorPool[attachedSlot].changeSequence(24, 1);
                    }
                }
                // Death path: the effect slot and stateBytes[12] are set to -1 before
                // handleAction(7), so the dead actor keeps no slot. Actors of kind 2 also raise
                // event bit 2.
                if (stats[0] <= 0) {
                    clearFlag(stateBytes[18]);
                    stateBytes[18] = -1;
                    stateBytes[12] = -1;
                    handleAction(7, null);
                    if (stateBytes[0] == 2) {
                        Actor.eventFlags |= 2;
                    }
                } else if (approxDistance(GameLoop.fromFixed(posX - Actor.player.posX), GameLoop.fromFixed(posY - Actor.player.posY)) > TileMap.colStride
                        && (groupId == -1 || routeIndex != -1
                        && routeIndex < GameState.routes.length && GameState.routes[routeIndex] != null
                        && pathOffset < GameState.routes[routeIndex].length
                        && (GameState.routes[routeIndex][pathOffset] != GameLoop.fromFixed(posX)
                        || GameState.routes[routeIndex][pathOffset + 1] != GameLoop.fromFixed(posY)))
                        && (((flags & 2048) != 2048) || GameState.pendingAction == -1) && (scriptId == -1
                        || GameState.lastKey != 5) && this != cachedTarget) {
                    // The route entry at pathOffset+6 is zeroed before the actor is released.
                    // routeIndex is only used here when it is not -1.
                    if (routeIndex != -1) {
                        GameState.routes[routeIndex][pathOffset + 6] = 0;
                    }
                    release();
                } else {
                    // Counts down by frame time and may end below zero. Only "> 0" is tested.
                    if (cooldown2 > 0) {
                        cooldown2 -= GameLoop.deltaMs;
                    }
                    if (GameState.flagG && GameState.saveName == "") {
                        if (Actor.controlledActor == this && GameState.selected == 2) {
                            updateScripted();
                        }
                    } else {
                        if (depth == -1) {
                            depth = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & -225;
                        }
                        if (Actor.controlledActor == this) {
                            // State 2 of currentPalette: keep calling updateCharge(-1) while
                            // moving. Once stopped, return to state 0 only when
                            // scratchActor.tryMoveTo succeeds.
                            if (currentPalette == 2) {
                                if (speed > 0) {
                                    updateCharge(-1);
                                } else if (GameState.scratchActor.tryMoveTo(this, true)) {
                                    currentPalette = 0;
                                }
                            } else if ((!Actor.inItemChoice || GameState.worldCooldown <= 0) && !jumping && jumpKind == 0
                                    && moveMode != 1 && !GameState.finished && GameState.menuCommand == -1 && ((GameState.pendingAction < 0)
                                    || (GameState.worldAction != 20 && GameState.worldAction != 74))) {
                                // -5 equals ~4: flag bit 4 is cleared once stateBytes[17] reaches
                                // 3.
                                if (stateBytes[17] >= 3 && ((flags & 4) == 4)) {
                                    flags &= -5;
                                }
                                // Negative health gets physics only. handleAction(7) waits until
                                // deathTimer is positive.
                                if (stats[0] < 0) {
                                    updatePhysics();
                                    if (deathTimer > 0) {
                                        clearFlag(stateBytes[18]);
                                        stateBytes[18] = -1;
                                        stateBytes[12] = -1;
                                        handleAction(7, null);
                                    }
                                } else if (GameState.flagG) {
                                    if (GameState.selected == 2) {
                                        updateMovement(true);
                                    }
                                } else {
                                    comboEnabled = false;
                                    // Releasing any key leaves state 2, so the charge-and-snap
                                    // above stops.
                                    if (GameLoop.getJustPressedKey() != -1 && GameLoop.getReleasedKey() != -1) {
                                        currentPalette = 0;
                                    }
                                    if (GameLoop.isDone(6)) {
                                        GameState.scratchActor.stateBytes[1] = 0;
                                        if (GameState.scratchActor.tryMoveTo(Actor.player, true)) {
                                            GameLoop.resetFlags();
                                            Actor.player.target = null;
                                        }
                                    } else {
                                        handleCollision();
                                        // Auto-targeting needs ground movement, stateBytes[3] ==
                                        // 4, no item choice and key 11 or 5 held. If no target is
                                        // found, aim bits 0x18 (8 and 16) are cleared.
                                        if (!isFlying() && !isSwimming() && stateBytes[3] == 4 && !Actor.inItemChoice
                                                && (GameLoop.isPositive(11) || GameLoop.isPositive(5))) {
                                            if (GameState.pendingAction != -1 && Actor.missionState != 0 && stateBytes[3] != 4) {
                                                flags &= ~0x18;
                                            } else {
                                                stateBytes[3] = 4;
                                                target = null;
                                                target = findTarget(this, false);
                                                chaseTimer = 0;
                                                if (target != null) {
                                                    beginMove();
                                                } else {
                                                    flags &= ~0x18;
                                                }
                                            }
                                        } else {
                                            flags &= ~0x18;
                                        }
                                        if (!jumping) {
                                            // Key priority: 4/12 (applyInput(1)), then 3/10
                                            // (applyInput(-1)), then one-shot turns 7 and 9, then
                                            // 1/8 and 2/14 (applyInput(0)). Turning and driving
                                            // need speed != 0.
                                            if (!GameLoop.isPositive(4) && !GameLoop.isPositive(12)) {
                                                if (!GameLoop.isPositive(3) && !GameLoop.isPositive(10)) {
                                                    if (GameLoop.isDone(7)) {
                                                        if (speed != 0) {
                                                            // Turn to the next of the 16 directions on the side of the nearest diagonal
                                                            int dir = angleToDir(GameLoop.fromFixed(heading));
                                                            // Quadrant bounds are multiples of 4 of the 16
                                                            // directions. Example dir 5: lower 4, upper 8, 5 is
                                                            // nearer 4, so the result is 4+4 = 8. Dir 7 gives
                                                            // 12. Dir 14 is a diagonal, so it adds 2 and wraps:
                                                            // 16 & 0xf = 0.
                                                            int lower = dir / 4 << 2;
                                                            int upper = lower + 4;
                                                            if (dir != 2 && dir != 6 && dir != 10 && dir != 14) {
                                                                if (dir - lower <= upper - dir) {
                                                                    upper = lower;
                                                                }
                                                                upper += 4;
                                                                facingDirection = upper & 0xf;
                                                                facingDelta = -1;
                                                            } else {
                                                                facingDirection = dir + 2 & 0xf;
                                                                facingDelta = -1;
                                                            }
                                                        }
                                                    } else if (GameLoop.isDone(9)) {
                                                        if (speed != 0) {
                                                            int dir = angleToDir(GameLoop.fromFixed(heading));
                                                            // Mirror of the turn above, stepping back a
                                                            // quadrant. Dir 5 gives 4-4 = 0, and dir 1 gives
                                                            // (0-4) & 0xf = 12.
                                                            int lower = dir / 4 << 2;
                                                            int upper = lower + 4;
                                                            if (dir != 2 && dir != 6 && dir != 10 && dir != 14) {
                                                                if (dir - lower <= upper - dir) {
                                                                    upper = lower;
                                                                }
                                                                upper -= 4;
                                                                facingDirection = upper & 0xf;
                                                                facingDelta = 1;
                                                            } else {
                                                                facingDirection = dir - 2 & 0xf;
                                                                facingDelta = 1;
                                                            }
                                                        }
                                                    } else {
                                                        // Neither 1/8 nor 2/14: clear the held state and the
                                                        // timer. 2/14 charges down once and counts
                                                        // elapsedTicks only while moving.
                                                        if (!GameLoop.isPositive(1) && !GameLoop.isPositive(8)) {
                                                            if (!GameLoop.isPositive(2) && !GameLoop.isPositive(14)) {
                                                                attackHeld = false;
                                                                elapsedTicks = 0;
                                                            } else {
                                                                facingDelta = 0;
                                                                if (!attackHeld) {
                                                                    updateCharge(-1);
                                                                }
                                                                if (speed > 0) {
                                                                    elapsedTicks += GameLoop.deltaMs;
                                                                }
                                                            }
                                                        } else {
                                                            facingDelta = 0;
                                                            if (!attackHeld) {
                                                                if (speed == 0 && Actor.controlledActor == this) {
                                                                    Actor controlled = Actor.controlledActor;
                                                                    // The aim marker is placed only while standing still
                                                                    // on tile type 0 or 1.
                                                                    int tileType = GameState.tileType(GameLoop.fromFixed(controlled.posX), GameLoop.fromFixed(controlled.posY));
                                                                    if (tileType == 0 || tileType == 1) {
                                                                        // Place the aim marker at the frame's reference box, honouring flips
                                                                        SpriteFont sprite = controlled.animator.sequence;
                                                                        int[] rect = sprite.getPoints(sprite.getElementFlags(controlled.stateBytes[1], 0) & 0xff);
                                                                        short module = sprite.frameStartIndex[animator.sequenceIndex];
                                                                        byte moduleX = sprite.offsetXBytes[module];
                                                                        byte moduleY = sprite.offsetYBytes[module];
                                                                        int i;
                                                                        // The frame rect holds boxes as x1,y1,x2,y2. Offset
                                                                        // 8 is used when flying with direction 9 to 15,
                                                                        // otherwise offset 4. After "i += 3", rect[i] is the
                                                                        // box's y2.
                                                                        if (isFlying() && stateBytes[1] > 8 && stateBytes[1] < 16) {
                                                                            i = 8;
                                                                        } else {
                                                                            i = 4;
                                                                        }
                                                                        // Frame flag bit 1 mirrors horizontally and bit 2
                                                                        // vertically. Mirrored offsets are subtracted from
                                                                        // the animator position instead of added.
                                                                        if ((sprite.animFlagBytes[module] & 1) != 1) {
                                                                            GameState.aimX1 = animator.positionX + rect[i] + moduleX;
                                                                            GameState.aimX2 = moduleX + (animator.positionX + rect[i + 2]);
                                                                        } else {
                                                                            GameState.aimX1 = animator.positionX - rect[i] - moduleX;
                                                                            GameState.aimX2 = animator.positionX - rect[i + 2] - moduleX;
                                                                        }
                                                                        if ((sprite.animFlagBytes[module] & 2) != 2) {
                                                                            GameState.aimY1 = animator.positionY + rect[i + 1] + moduleY;
                                                                            int baseY = animator.positionY;
                                                                            i += 3;
                                                                            GameState.aimY2 = rect[i] + baseY + moduleY;
                                                                        } else {
                                                                            GameState.aimY1 = animator.positionY - rect[i + 1] - moduleY;
                                                                            int baseY = animator.positionY;
                                                                            i += 3;
                                                                            GameState.aimY2 = baseY - rect[i] - moduleY;
                                                                        }
                                                                        GameState.aimMarker.changeSequence(1, 1);
                                                                    }
                                                                }
                                                                comboEnabled = true;
                                                                updateCharge(1);
                                                            }
                                                        }
                                                        applyInput(0);
                                                    }
                                                } else if (speed != 0) {
                                                    facingDelta = 0;
                                                    applyInput(-1);
                                                }
                                            } else if (speed != 0) {
                                                facingDelta = 0;
                                                applyInput(1);
                                            }
                                        }
                                    }
                                }
                            }
                            // Physics and camera run for the controlled actor every frame, even
                            // when input was skipped above.
                            updatePhysics();
                            markAttacker(this);
                            // Push the actor back inside the map bounds
                            for (int i = 0; i < 4; i++) {
                                int cornerX = corners[i << 1];
                                int cornerY = corners[(i << 1) + 1];
                                if (cornerX <= 0) {
                                    posX -= GameLoop.toFixed(cornerX - 1);
                                }
                                if (cornerY <= 0) {
                                    posY -= GameLoop.toFixed(cornerY - 1);
                                }
                                if (cornerX >= TileMap.getLayerWidth()) {
                                    posX -= GameLoop.toFixed(cornerX - TileMap.getLayerWidth() + 1);
                                }
                                if (cornerY >= TileMap.getLayerHeight()) {
                                    posY -= GameLoop.toFixed(cornerY - TileMap.getLayerHeight() + 1);
                                }
                            }
                            GameState.updateCamera();
                        } else {
                            updatePhysics();
                        }
                        // Jumps advance along an arc indexed by jumpProgress in 0..toFixed(256).
                        // Screen Y uses half of arcY minus the arc height, so the body rises above
                        // its ground track.
                        if (jumping) {
                            resetMotion();
                            GameLoop.computeAreaTerms(hitX1, hitY1, hitX2, hitY2, gravityOffset, ceilingY, GameLoop.fromFixed(jumpProgress));
                            posX = jumpBaseX + GameLoop.toFixed(GameLoop.areaw);
                            posY = jumpBaseY + GameLoop.toFixed(GameLoop.areah / 2 - GameLoop.areaxy);
                            jumpHeight = GameLoop.areaxy - ceilingY + jumpBaseHeight;
                            // One depth level is 16 height units, matching "groundDepth << 4"
                            // below.
                            depth = jumpHeight / 16;
                            if (jumpKind == 2 && stateBytes[1] != 12 && stateBytes[1] != 8 && stateBytes[1] != 7
                                    && stateBytes[1] != 0 && stateBytes[1] != 1) {
                                depth -= this.attachedActor.depth;
                            }
                            // The shadow stays on the ground track, offset by ceilingY instead of
                            // the current arc height.
                            shadowY = jumpBaseY + GameLoop.toFixed(GameLoop.areah / 2 - ceilingY);
                            if (this == Actor.player) {
                                GameState.centerOn(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY));
                            }
                            updateBounds();
                            selectFrame();
                            int shadowCell = TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(shadowY));
                            // Height above the ground under the shadow, in 32-unit steps, never
                            // less than 1 because it is a divisor. Example: jumpHeight 100 over
                            // depth 2 (height 32) gives 68/32 = 2.
                            int steps = (jumpHeight - ((GameState.getTileFlags(shadowCell) & ~0xe0) << 4)) / 32;
                            if (steps <= 0) {
                                steps = 1;
                            }
                            // The hit box is computed for the landing direction. The direction is
                            // swapped in and then restored, and selectFrame follows each swap so
                            // currentAnim matches.
                            byte previousDirection = stateBytes[1];
                            stateBytes[1] = (byte) landingDirection;
                            selectFrame();
                            computeHitBox(this, animator.sequenceIndex, hitBox2);
                            stateBytes[1] = previousDirection;
                            selectFrame();
                            // Turns each corner into a fixed-point offset from the position,
                            // divided over the remaining steps.
                            for (int j = 0; j < hitBox2.length; j += 2) {
                                hitBox2[j] = (GameLoop.toFixed(hitBox2[j]) - posX) / steps;
                                hitBox2[j + 1] = (GameLoop.toFixed(hitBox2[j + 1]) - posY) / steps;
                            }
                            driftMin = -GameLoop.toFixed(6);
                            driftMax = GameLoop.toFixed(6);
                            int cell = TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(shadowY));
                            int currentCell = TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY));
                            int groundDepth = GameState.getTileFlags(cell) & ~0xe0;
                            int groundHeight = groundDepth << 4;
                            markAttacker(this);
                            if (this.attachedActor != null) {
                                // The attached actor's direction is reduced to 0, 4, 8 or 12.
                                // Example: direction 1 gives ((1+2) & 3) << 2 = 12.
                                int angle = dirToAngle((this.attachedActor.stateBytes[1] + 2 & 3) << 2);
                                if (jumpKind == 2 && (angle == 0 || angle == 128)) {
                                    // Look up the column for a ledge low enough to land on
                                    int rowStride = TileMap.getLayerWidth() / 16;
                                    for (int step = 0; cell >= 0 && cell <= currentCell && step < 8; step++, cell -= rowStride) {
                                        groundDepth = GameState.getTileFlags(cell) & ~0xe0;
                                        if (groundDepth < 14 && depth <= groundDepth) {
                                            posY -= GameLoop.toFixed(step << 4);
                                            depth = groundDepth;
                                            jumping = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (jumping) {
                                // Landing happens when movement is blocked and the arc has come
                                // down to the ground height. Kind 1 needs strictly below, kind 2
                                // allows equal. Otherwise progress advances by speed times frame
                                // time, is clamped at toFixed(256), and the jump ends there.
                                if (!moveActor(this, false) && (jumpKind == 1 && jumpHeight < groundHeight
                                        || jumpKind == 2 && jumpHeight <= groundHeight)) {
                                    depth = groundDepth;
                                    jumping = false;
                                } else if (jumpProgress < GameLoop.toFixed(256)) {
                                    jumpProgress += GameLoop.fromFixed(jumpSpeed * GameLoop.deltaMs);
                                    if (jumpProgress > GameLoop.toFixed(256)) {
                                        jumpProgress = GameLoop.toFixed(256);
                                    }
                                } else {
                                    jumping = false;
                                    depth = groundDepth;
                                    jumping = false;
                                }
                            }
                            if (!jumping) {
                                jumpKind = 0;
                                if (this.attachedActor != null) {
                                    Actor vehicle = this.attachedActor;
                                    // Zone rows are 5 shorts per routeStep, of which x, y, width
                                    // and height are read here. Any landing clears attachedActor,
                                    // inside the zone or not.
                                    if (vehicle.routeStep >= 0 && (GameState.zones != null && GameState.zones[vehicle.routeSet] != null)) {
                                        int base = vehicle.routeStep * 5;
                                        short zoneX = GameState.zones[vehicle.routeSet][base];
                                        short zoneY = GameState.zones[vehicle.routeSet][base + 1];
                                        short zoneWidth = GameState.zones[vehicle.routeSet][base + 2];
                                        short zoneHeight = GameState.zones[vehicle.routeSet][base + 3];
                                        int x = GameLoop.fromFixed(posX);
                                        int y = GameLoop.fromFixed(posY);
                                        if (x >= zoneX && y >= zoneY && x < zoneX + zoneWidth && y < zoneHeight + zoneY) {
                                            if (GameState.pendingAction != -1 && GameState.worldAction == 66 && this.attachedActor == GameState.missionTarget) {
                                                GameState.completeObjective();
                                            }
                                            if (GameState.pendingAction == -1) {
                                                // Each pickupIndex is one bit of
                                                // collectedFlags[previousMode], so a pickup is
                                                // rewarded once. Java shifts use only the low 5 bits
                                                // of pickupIndex.
                                                if ((GameState.collectedFlags[GameState.previousMode] >> vehicle.pickupIndex & 1) == 1) {
                                                    this.attachedActor = null;
                                                } else {
                                                    GameState.startTimer(8000);
                                                    GameState.showBonus(8000, 0);
                                                    int[] collected = GameState.collectedFlags;
                                                    int mode = GameState.previousMode;
                                                    int mask = collected[mode];
                                                    collected[mode] = 1 << vehicle.pickupIndex | mask;
                                                    GameState.collectedCount++;
                                                    GameState.playSound(2, -1);
                                                    this.attachedActor = null;
                                                }
                                            } else {
                                                this.attachedActor = null;
                                            }
                                        } else {
                                            this.attachedActor = null;
                                        }
                                    }
                                }
                                // After landing, the actor faces landingDirection and heading is
                                // set in fixed point to match.
                                moveMode = 0;
                                stateBytes[1] = (byte) landingDirection;
                                heading = GameLoop.toFixed(dirToAngle(stateBytes[1]));
                                selectFrame();
                                finishJump();
                            }
                        }
                        selectFrame();
                    }
                }
            }
        }
    }

    /**
     * Draws the actor at world position minus scroll, minus the shake offset while shaking. Actors
     * without an animator draw a fixed frame of sprites[spriteSet] instead.
     */
    private void draw() {
        if (animator != null) {
            // && binds before ||: kind 4, or kind 6 with low flag bits equal to 1. The palette is
            // reset first, so an unflagged actor never inherits another's palette.
            if (stateBytes[0] == 4 || stateBytes[0] == 6 && (flags & 3) == 1) {
                animator.sequence.setColor(0);
                animator.sequence.remapIndex = -1;
                // This tests the sign bit of flags.
                if ((flags & 0x80000000) == Integer.MIN_VALUE) {
                    animator.sequence.remapIndex = stateBytes[14];
                    animator.sequence.setColor(palette);
                } else if ((flags & 0x20000000) != 536870912 && (flags & 0x20000) != 131072) {
                    animator.sequence.setColor(palette);
                    animator.sequence.remapIndex = stateBytes[14];
                } else {
                    animator.sequence.setColor(0);
                    animator.sequence.remapIndex = -1;
                }
            }
            if (GameState.shaking) {
                animator.setPosition(GameLoop.fromFixed(posX) - TileMap.getScrollX() - Actor.shakeX,
                        GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - Actor.shakeY);
            } else {
                animator.setPosition(GameLoop.fromFixed(posX) - TileMap.getScrollX(), GameLoop.fromFixed(posY) - TileMap.getScrollYOffset());
            }
            // Prop type 1 occasionally switches from an idle sequence to the one 4 higher.
            // Sequences 7 and 8 fall back by 4 when finished, and 5 to 8 are never re-entered from
            // here.
            if (stateBytes[0] == 5 && propType == 1) {
                if (GameLoop.nextRandom(0, 100) > 98 && animator.sequenceIndex != 5 && animator.sequenceIndex != 6
                        && animator.sequenceIndex != 7 && animator.sequenceIndex != 8) {
                    animator.changeSequence(animator.sequenceIndex + 4, 1);
                }
                if ((animator.sequenceIndex == 7 || animator.sequenceIndex == 8) && animator.isFinished()) {
                    animator.changeSequence(animator.sequenceIndex - 4, -1);
                }
                // Flee once the player comes near
                if (distanceToActor(Actor.player) < GameLoop.toFixed(90)) {
                    // Speed and side are picked once per flight. random(-2, 3) below 0 gives left
                    // with sequence 6, otherwise right with sequence 5.
                    if (!fleeing) {
                        fleeSpeed = GameLoop.nextRandom(4, 8);
                        fleeDirection = GameLoop.nextRandom(-2, 3);
                        if (fleeDirection < 0) {
                            fleeDirection = -1;
                            animator.changeSequence(6, -1);
                        } else {
                            fleeDirection = 1;
                            animator.changeSequence(5, -1);
                        }
                    }
                    fleeing = true;
                }
                if (fleeing) {
                    // The flight offset grows per drawn frame, not per time. Example: speed 6,
                    // fleeTimer 10 gives 60 pixels sideways and 50 up.
                    animator.setPosition(GameLoop.fromFixed(posX) - TileMap.getScrollX() + fleeDirection * fleeSpeed * fleeTimer,
                            GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - fleeTimer * fleeTimer / 2);
                    fleeTimer++;
                }
            }
            // While fleeTimer is under 40 a type 1 prop is drawn only when restVariant is 0. From
            // 40 on it is always drawn.
            if (stateBytes[0] == 5 && propType == 1 && fleeTimer < 40) {
                if (restVariant == 0) {
                    animator.paint();
                }
            } else {
                // Kind 6 with flag bit 1 gets an effect underneath. Sequence 1 is used for
                // directions 0 and 2, otherwise 0. It is skipped in low detail or on tiles with
                // bit 0x40.
                if (stateBytes[0] == 6 && (flags & 1) == 1) {
                    if (stateBytes[1] != 0 && stateBytes[1] != 2) {
                        effectPlayer.changeSequence(0, 1);
                    } else {
                        effectPlayer.changeSequence(1, 1);
                    }
                    effectPlayer.setFrameIndex(0);
                    effectPlayer.setPosition(animator.positionX, animator.positionY);
                    effectPlayer.setDuration(3000 - effectTimer);
                    if (!GameState.lowDetail && (GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & 0x40) == 0) {
                        GameState.drawEffect(effectPlayer.sequence, effectPlayer.sequenceIndex, effectPlayer.frameIndex, posX, posY, 0);
                    }
                }
                animator.paint();
            }
            // Once fleeTimer reaches 50 and the actor is far enough out, the flight resets with a
            // new rest variant and an idle sequence of 3 or 4.
            if (fleeTimer >= 50 && distanceToActor(Actor.player) + GameLoop.toFixed(TileMap.viewMargin()) > GameLoop.toFixed(GameState.despawnDistance)) {
                fleeing = false;
                fleeTimer = 0;
                restVariant = GameLoop.nextRandom(0, 2);
                animator.changeSequence(GameLoop.nextRandom(0, 2) + 3, -1);
            }
            if (stateBytes[0] == 6 && (flags & 1) == 1) {
                drawOverlay(animator.sequence);
            }
        } else if (GameState.shaking) {
            int x = GameLoop.fromFixed(posX) - TileMap.getScrollX() - Actor.shakeX;
            int y = GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - Actor.shakeY;
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                // Prop types 2 and 5 get drawHighlight both before (true) and after (false) the
                // frame.
                GameState.drawHighlight(GameLoop.graphics, this, x, y, true);
            }
            GameState.sprites[spriteSet].drawFrame(GameLoop.graphics, animId, x, y, flags);
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                GameState.drawHighlight(GameLoop.graphics, this, x, y, false);
            }
        } else {
            int x = GameLoop.fromFixed(posX) - TileMap.getScrollX();
            int y = GameLoop.fromFixed(posY) - TileMap.getScrollYOffset();
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                GameState.drawHighlight(GameLoop.graphics, this, x, y, true);
            }
            GameState.sprites[spriteSet].drawFrame(GameLoop.graphics, animId, x, y, flags);
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                GameState.drawHighlight(GameLoop.graphics, this, x, y, false);
            }
        }
    }
    private boolean captured = false;
    private int[] altWidths;

    private void drawMarkers() {
        // Markers are drawn only when isReachable returns false. Any exception below is swallowed,
        // so a bad index skips the rest of this actor's markers for that frame only.
        if (!isReachable(this)) {
            try {
                if (stateBytes[6] == 2 || stateBytes[6] == 43) {
                    return;
                }

                // These locals shadow the fields. Later code reads Actor.this.posX and posY again
                // because the local posY may be shifted by the view offset further down.
                int posX = GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX();
                int posY = GameLoop.fromFixed(Actor.this.posY) - TileMap.getScrollYOffset();
                int healthWidth = GameLoop.fromFixed(altWidths[0]);
                int healthHeight = GameLoop.fromFixed(altHeights[0]);

                if (stateBytes[6] == 18 || stateBytes[6] == 19 || pendingAction != -1) {
                    GameLoop.setColor(0xFF);
                    // dist and rad come only from constants, so they are the same on every call.
                    int dist = GameLoop.fromFixed(
                            GameLoop.fixedMul(GameLoop.toFixed(60), GameLoop.fixedCos(56))
                    );
                    int rad = GameLoop.fromFixed(GameLoop.fixedMul(GameLoop.toFixed(120), GameLoop.fixedSin(56)));

                    // stateBytes[1] picks one of four orientations whose start angles are 90
                    // apart. Any other value draws the arc nowhere.
                    switch (stateBytes[1]) {
                        case 0:
                            GameLoop.fillArc(posX - 60, posY - 60, 120, 120, 337, 45);
                            GameLoop.drawLine(posX, GameLoop.fromFixed(altWidths[0] / 2) + posY, (posX + dist) - 2, posY + rad + 1);
                            GameLoop.drawLine(posX, posY - GameLoop.fromFixed(altWidths[0] / 2), (posX + dist) - 3, posY - rad);
                            GameLoop.drawLine(posX, posY - GameLoop.fromFixed(altWidths[0] / 2), posX, GameLoop.fromFixed(altWidths[0] / 2) + posY);
                            break;
                        case 1:
                            GameLoop.fillArc(posX - 60, posY - 60, 120, 120, 67, 45);
                            GameLoop.drawLine(posX - GameLoop.fromFixed(altWidths[0] / 2), posY, posX - rad, (posY - dist) + 3);
                            GameLoop.drawLine(GameLoop.fromFixed(altWidths[0] / 2) + posX, posY, posX + rad + 1, (posY - dist) + 3);
                            GameLoop.drawLine(posX - GameLoop.fromFixed(altWidths[0] / 2), posY, GameLoop.fromFixed(altWidths[0] / 2) + posX, posY);
                            break;
                        case 2:
                            GameLoop.fillArc(posX - 60, posY - 60, 120, 120, 157, 45);
                            GameLoop.drawLine(posX, GameLoop.fromFixed(altWidths[0] / 2) + posY, (posX - dist) + 3, posY + rad + 1);
                            GameLoop.drawLine(posX, posY - GameLoop.fromFixed(altWidths[0] / 2), (posX - dist) + 4, posY - rad - 2);
                            GameLoop.drawLine(posX, posY - GameLoop.fromFixed(altWidths[0] / 2), posX, GameLoop.fromFixed(altWidths[0] / 2) + posY);
                            break;
                        case 3:
                            GameLoop.fillArc(posX - 60, posY - 60, 120, 120, 247, 45);
                            GameLoop.drawLine(posX - GameLoop.fromFixed(altWidths[0] / 2), posY, posX - rad, posY + dist - 2);
                            GameLoop.drawLine(GameLoop.fromFixed(altWidths[0] / 2) + posX, posY, posX + rad, posY + dist - 2);
                            GameLoop.drawLine(posX - GameLoop.fromFixed(altWidths[0] / 2), posY, GameLoop.fromFixed(altWidths[0] / 2) + posX, posY);
                            break;
                    }
                }

                // Centres the bar on the actor. For example, posX 100 and healthWidth 20 give barX
                // 90.
                int barX = posX - (healthWidth >> 1);

                // The view offset shifts only what is drawn from here on. The cone above stays
                // unshifted.
                if (GameState.viewOffsetActive) {
                    barX -= GameState.viewOffsetX;
                    posY -= GameState.viewOffsetY;
                }

                if (GameState.selectedSlot >= 0 && (flags & 0x800) == 0x800 && (flags & 0x800000) != 0x800000 && (flags & 0x1000) != 0x1000 && (GameState.selectedType == 41 || GameState.selectedType == 1 || GameState.selectedType == 57 || GameState.selectedType == 37)) {
                    GameLoop.setColor(0xAA0000);
                    GameLoop.fillArc(barX, posY + 1, healthWidth, (healthHeight << 1) / 3, 0, 360);
                    GameLoop.setColor(0xFF0000);
                    GameLoop.fillArc(barX, posY - 1, healthWidth, (healthHeight << 1) / 3, 0, 360);
                    GameLoop.fillArc(barX, posY, healthWidth, (healthHeight << 1) / 3, 0, 360);
                }

                if (mode == 7 && Actor.player.target2 == this) {
                    // The result is health in thirds of stats[1], minus one. With stats[1] 90,
                    // stats[0] 60 gives 60/30 - 1 = 1 and stats[0] 90 gives 2. Zero health gives
                    // -1, which is clamped to 0.
                    int hpRatio = GameLoop.fromFixed(GameLoop.fixedDiv(GameLoop.toFixed(stats[0]), GameLoop.toFixed(stats[1] / 3))) - 1;

                    if (hpRatio < 0) {
                        hpRatio = 0;
                    }
                    // The clamp keeps the index within healthColors when health exceeds stats[1].
                    if (hpRatio >= healthColors.length) {
                        hpRatio = healthColors.length - 1;
                    }

                    GameLoop.setColor(healthColors[hpRatio]);
                    // While cooldown4 is positive, both the fill and the outline are drawn in
                    // 0xFFFFFF instead.
                    if (cooldown4 > 0) {
                        GameLoop.setColor(0xFFFFFF);
                    }
                    GameLoop.fillArc(barX, posY, healthWidth, (healthHeight << 1) / 3, 0, 360);
                    GameLoop.fillArc(barX, posY - 1, healthWidth, ((healthHeight << 1) / 3) + 2, 0, 360);
                    GameLoop.setColor(0);
                    if (cooldown4 > 0) {
                        GameLoop.setColor(0xFFFFFF);
                    }
                    GameLoop.fillArc(barX, posY - 2, healthWidth, ((healthHeight << 1) / 3) + 4, 0, 360);
                    GameLoop.fillArc(barX, posY + 1, healthWidth, ((healthHeight << 1) / 3) - 2, 0, 360);
                }

                if (stateBytes[0] == 4) {
                    if (GameState.selectedSlot != -1 && GameState.selectedType == 58 && GameState.viewOffsetActive && Actor.selectedActor == this
                            && isInRange(
                            GameLoop.toFixed(TileMap.getScrollX() + GameState.viewOffsetX),
                            GameLoop.toFixed(TileMap.getScrollYOffset() + GameState.viewOffsetY),
                            GameLoop.toFixed(TileMap.getScrollX() + GameState.viewOffsetX + GameState.viewWidth),
                            GameLoop.toFixed(TileMap.getScrollYOffset() + GameState.viewOffsetY + GameState.viewHeight))) {
                        GameState.selectionHit = true;
                    }

                    // The bounds checks on stateBytes[16] run before the table lookup through
                    // short-circuit evaluation. When stateBytes[2] is -1, the icon is drawn with
                    // no lookup at all.
                    if (stateBytes[2] == -1
                            || (stateBytes[2] >= 0
                            && stateBytes[16] >= 0
                            && stateBytes[16] < GameState.characterStates[stateBytes[2]].length
                            && GameState.characterStates[stateBytes[2]][stateBytes[16]] != 17
                            && GameState.characterStates[stateBytes[2]][stateBytes[16]] != 18)
                            || getStateIcon(this) == 5) {
                        // The icon position is recomputed from the fields rather than from the
                        // shifted local posY.
                        if (GameState.viewOffsetActive) {
                            drawStatusIcon(
                                    GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX() - GameState.viewOffsetX,
                                    GameLoop.fromFixed(Actor.this.posY) - TileMap.getScrollYOffset() - GameState.viewOffsetY,
                                    this,
                                    0
                            );
                        } else {
                            drawStatusIcon(
                                    GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX(),
                                    GameLoop.fromFixed(Actor.this.posY) - TileMap.getScrollYOffset(),
                                    this,
                                    0
                            );
                        }
                    }
                }

                draw();

                SpriteFont seq = animator.sequence;
                if (animator.sequenceIndex != -1) {
                    drawEntity(seq);
                }

                // The fill and then a colour-0 triangle are drawn over the same three points. The
                // tip sits at rounded posY minus 47 on screen, and the base 8 pixels higher spans
                // 4 pixels to each side.
                if (!GameState.viewOffsetActive && captured && GameState.markedTarget != -1) {
                    GameLoop.setColor(0xFFFF00);
                    GameLoop.graphics.fillTriangle(
                            GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX(),
                            (GameLoop.fromFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 39,
                            (GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX()) + 4,
                            ((GameLoop.fromFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39,
                            (GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX()) - 4,
                            ((GameLoop.fromFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39
                    );
                    GameLoop.setColor(0);
                    drawTriangle(
                            GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX(),
                            (GameLoop.fromFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 39,
                            (GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX()) + 4,
                            ((GameLoop.fromFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39,
                            (GameLoop.fromFixed(Actor.this.posX) - TileMap.getScrollX()) - 4,
                            ((GameLoop.fromFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39
                    );
                }

                if (stateBytes[0] == 4 && ((stateBytes[6] == 22 && animTimer > 0) || stateBytes[6] == 45)) {
                    Actor.effectAnimator.setPosition(animator.positionX, animator.positionY);
                    Actor.effectAnimator.paint();
                    // In state 45 the effect keeps advancing even when finished. Other states roll
                    // a new random action once it ends.
                    if (Actor.effectAnimator.isFinished() && stateBytes[6] != 45) {
                        rollRandomAction();
                    } else {
                        Actor.effectAnimator.advance(GameLoop.deltaMs);
                    }
                }

                if ((Actor.this.flags & 32) == 32 && !GameState.calloutsDisabled && Actor.wantedLevel > 0 && GameLoop.gameState != 4) {
                    // With state 28 and wantedLevel above 3, calloutVariant chooses between the
                    // two messages. Otherwise a message appears only in state 9, with player flag
                    // 0x2000 set and alertDistance at most 750.
                    if (stateBytes[6] != 28 || Actor.wantedLevel <= 3) {
                        if (stateBytes[6] == 9 && (Actor.player.flags & 0x2000) != 0 && GameState.alertDistance <= 750) {
                            showMessage("LAPD");
                        }
                    } else if (GameState.calloutVariant != 0) {
                        showMessage("LAPD");
                    } else {
                        showMessage("FREEZE");
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
    /*
     * A game character kept in a list that starts at firstActor and links through nextActor. The
     * static fields are shared by every actor. This includes the flee point, flee radius, flee slot
     * and shot count used by states 47 to 50.
     */

    static Actor player;
    static int thinkCount;
    static byte[] offsetTable;
    public static int runThreshold;
    static int escortSpeed;
    static int stalkSpeed;
    static int traceCell;
    static int stateMode;
    static int baseSpeed;
    public static int[][] routeTable;
    static boolean pursuitDisabled;
    public static int[] dirCounts = new int[3];
    public static int walkSpeed = GameLoop.toFixed(22);
    public static int spawnTotal = 0;
    public static boolean escortActive = false;
    static int[] slotCounts = new int[3];
    public static int wantedLevel = 3;
    static final int baseFleeRadius = GameLoop.toFixed(50);
    private static int closeRadius = GameLoop.toFixed(99);
    static int shotCount = 0;
    /**
     * Halved whenever no flee slot has a clear line, and reset to baseFleeRadius once a flee point
     * is reached.
     */
    static int fleeRadius = Actor.baseFleeRadius;
    /**
     * -1 until a flee slot has been found. After that, searches start from it.
     */
    static int fleeSlot = -1;
    /**
     * fleeX and fleeY both at -1 mean no flee point is chosen.
     */
    static int fleeX = -1;
    static int fleeY = -1;
    public int aggression;
    private Actor target2;
    Actor prevActor;
    public int level;
    private boolean collided;
    int spawnX;
    int spawnY;
    private int grabTimer;
    private int animTimer;
    private int failCount;
    private int lastState;
    private int offsetX;
    private int waitElapsed;
    private int hitCounter;
    int stateTimer;
    public int speed = 0;
    int slotIndex = 0;
    private int altDepth = -1;
    public int pendingAction = -1;
    public boolean actionQueued = false;
    private int thinkTimer = 0;

    /**
     * Runs once per frame for this actor and picks one behaviour from stateBytes[6], the flag bits
     * and the timers. Any exception inside ends this actor's update for the frame and has no other
     * effect. Fields changed before the throw keep their new values.
     */
    private void updateBehavior() {
        try {
            // State 44 always forces actionQueued, so it is always handled in the queued branch.
            if (stateBytes[6] == 44) {
                actionQueued = true;
            }
            // With stateBytes[2] set and icon 28 shown, the actor only restarts animation 0 once
            // the current one ends. Nothing else runs this frame.
            if (stateBytes[2] >= 0 && getStateIcon(this) == 28) {
                if (animator.isFinished()) {
                    applyAnimation(this, 0, stateBytes[1], -1);
                }
            } else {
                // level is loaded from GameState.lastKey before tryFireAction. A successful fire
                // ends the frame.
                if ((stateBytes[6] == 0 || stateBytes[6] == 13) && (flags & 0x20) == 32) {
                    level = GameState.lastKey;
                    if (tryFireAction()) {
                        return;
                    }
                }
                // A non-positive stats[0] skips every other behaviour.
                if (stats[0] <= 0) {
                    handleCollision();
                } else if (cooldown4 <= 0) {
                    if (stateBytes[6] == 18 && isTargetValid()) {
                        enterCooldown();
                    } else if (actionState == 7 && Actor.player.actionType == 4 && this == Actor.player.target2) {
                        speed = 0;
                        updateSpriteScale();
                        moveToPoint(Actor.player.posX, Actor.player.posY);
                        applyAnimation(this, 0, stateBytes[1], -1);
                    } else if (!GameState.isActive(this) && groupId == -1 && GameState.pendingAction == -1) {
                        release();
                    } else if ((flags & 0x40000000) != 0) {
                        applyAnimation(this, 29, stateBytes[1], animStep2);
                        if (stateBytes[2] >= 0) {
                            updateScript();
                        }
                    } else if ((flags & 0x400) != 0 && stateBytes[6] != 16) {
                        // Flag 0x400 holds the actor until thinkTimer passes 1000. A dead actor
                        // then sends event 7, releasing its target first in state 15. A living one
                        // only clears the flag.
                        if (thinkTimer > 1000 || stats[0] <= 0) {
                            if (stats[0] <= 0) {
                                if (stateBytes[6] == 15) {
                                    GameState.releaseTarget(target);
                                }
                                handleEvent(7, null);
                            } else {
                                flags &= ~0x400;
                            }
                        }
                    } else if (stateBytes[6] == 19) {
                        if (speed != 0) {
                            updateMovement(true);
                        }
                        updateAi();
                    } else if (stateBytes[2] >= 0) {
                        updateScript();
                    } else if (actionQueued) {
                        setTargetActor(this);
                        // Once the target is valid, every actor in the list is switched to its own
                        // pendingAction against the player, and each pendingAction is then set to
                        // -1. Actors whose pendingAction is already -1 are passed that value too.
                        if (pendingAction != -1 && isTargetValid()) {
                            for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
                                actor.setState((byte) actor.pendingAction, Actor.player);
                                actor.pendingAction = -1;
                            }
                        } else if (stateBytes[6] == 0 && ((flags & 0x20) != 32 || (flags & 0x20) == 32 && !tryFireAction())) {
                            if (!canSeePlayer()) {
                                // spawnCounter drops only for actors with animFrame2 == -1 and
                                // never goes below 0.
                                if (animFrame2 == -1 && --GameState.spawnCounter < 0) {
                                    GameState.spawnCounter = 0;
                                }
                                release();
                            } else {
                                updateMovement(false);
                                if (!dead) {
                                    // Facing is masked to 0..3. A speed above
                                    // Actor.heightOffset picks animation 167, any lower
                                    // positive speed 166, and standing still 0.
                                    if (speed > Actor.heightOffset) {
                                        applyAnimation(this, 167, (byte) (stateBytes[1] & 3), -1);
                                    } else if (speed > 0) {
                                        applyAnimation(this, 166, (byte) (stateBytes[1] & 3), -1);
                                    } else {
                                        applyAnimation(this, 0, (byte) (stateBytes[1] & 3), -1);
                                    }
                                }
                                // Decisions below run only once thinkTimer reaches 200. The early
                                // returns that follow leave thinkTimer unreset, so the actor
                                // decides again on the next frame instead of waiting another 200.
                                if (thinkTimer >= 200) {
                                    flags &= ~0x40;
                                    if (stateBytes[6] != 44) {
                                        if (GameState.actionTable == null) {
                                            return;
                                        }
                                        // Fight and encounter rolls run only on even frame counts,
                                        // which halves how often they are tried.
                                        if (GameState.isActive(this) && (GameLoop.frames & 1) == 0) {
                                            int pickedFight;
                                            // Any of flag bits 31, 29 or 17 skips the search for
                                            // another actor to fight. The same three bits block
                                            // the encounter check below.
                                            if ((flags & 0x80000000) != Integer.MIN_VALUE && (flags & 0x20000000) != 536870912
                                                    && (flags & 0x20000) != 131072) {
                                                Actor other = Actor.firstActor;
                                                while (true) {
                                                    if (other == null) {
                                                        pickedFight = 0;
                                                        break;
                                                    }
                                                    if (other.stateBytes[0] == 4 && other != this && other != Actor.player
                                                            && ((flags & 0x20) != 32 || (other.flags & 0x20) != 32)
                                                            && (other.flags & 0x800) == 0) {
                                                        // chance is doubled when the partner is in state 9
                                                        // or at 26 or above. The later chance < 2 test then
                                                        // passes only for roll 0 (1 << 1 is 2), where
                                                        // normally rolls 0 and 1 both pass.
                                                        int chance = GameLoop.nextRandom(0, 100);
                                                        if (other.stateBytes[6] == 9 || other.stateBytes[6] >= 26) {
                                                            chance <<= 1;
                                                        }
                                                        if (distanceTo(other.posX, other.posY) < GameLoop.toFixed(70) && chance < 2) {
                                                            // The first actor in list order that passes both
                                                            // tests becomes the opponent, and the scan stops
                                                            // there.
                                                            setState((byte) 9, other);
                                                            pickedFight = 1;
                                                            break;
                                                        }
                                                        other = other.nextActor;
                                                    } else {
                                                        other = other.nextActor;
                                                    }
                                                }
                                            } else {
                                                pickedFight = 0;
                                            }
                                            // tryAttack runs only when no fight was picked.
                                            if (pickedFight != 0 || tryAttack()) {
                                                return;
                                            }
                                            int startedEncounter;
                                            encounterCheck: {
                                                if ((flags & 0x80000000) != Integer.MIN_VALUE
                                                        && (flags & 0x20000000) != 536870912 && (flags & 0x20000) != 131072) {
                                                    busyCheck: {
                                                        // animTimer must have counted down to 0 first. A
                                                        // finished state 22 leaves it at 8000.
                                                        if (animTimer <= 0) {
                                                            // Only one encounter (state 22) at a time
                                                            for (Actor other = Actor.firstActor; other != null; other = other.nextActor) {
                                                                if (other.stateBytes[6] == 22) {
                                                                    break busyCheck;
                                                                }
                                                            }
                                                            // An encounter starts only within toFixed(70) of the
                                                            // player and on a roll below 5. animTimer is reset
                                                            // to 0 because state 21 counts it upward to its 2500
                                                            // limit.
                                                            if (distanceTo(Actor.player.posX, Actor.player.posY) < GameLoop.toFixed(70) && GameLoop.nextRandom(0, 100) < 5) {
                                                                setState((byte) 21, Actor.player);
                                                                speed = 0;
                                                                updateSpriteScale();
                                                                animTimer = 0;
                                                                startedEncounter = 1;
                                                                break encounterCheck;
                                                            }
                                                        }
                                                    }
                                                    startedEncounter = 0;
                                                } else {
                                                    startedEncounter = 0;
                                                }
                                            }
                                            if (startedEncounter != 0) {
                                                return;
                                            }
                                        }
                                    }
                                    if (animTimer > 0) {
                                        animTimer -= GameLoop.deltaMs;
                                    }
                                    // While offsetX is positive the wandering actor stands still.
                                    // offsetX counts down by frameDelta, and the method returns
                                    // until it runs out.
                                    if (offsetX > 0) {
                                        // velX and velY are kept unchanged across addHealth, so
                                        // chooseWanderDirection sees the velocity from before this
                                        // step.
                                        int savedVelX = this.velX;
                                        int savedVelY = this.velY;
                                        addHealth(stats[6]);
                                        this.velX = savedVelX;
                                        this.velY = savedVelY;
                                        chooseWanderDirection();
                                        if (offsetX > 0) {
                                            offsetX -= GameLoop.deltaMs;
                                        }
                                        applyAnimation(this, 0, stateBytes[1], animStep2);
                                        if (offsetX > 0) {
                                            return;
                                        }
                                        offsetX = 0;
                                        applyAnimation(this, 0, stateBytes[1], -1);
                                    } else {
                                        // idleTimer grows only on frames without a pause.
                                        idleTimer += GameLoop.deltaMs;
                                    }
                                    // After more than 100000 units of idleTimer, a roll below 15
                                    // starts a pause.
                                    if (idleTimer > 100000 && GameLoop.nextRandom(0, 100) < 15) {
                                        // A roll of 2 gives a pause of 400 units, a roll of 30
                                        // gives 6000.
                                        offsetX = GameLoop.nextRandom(2, 60) * 200;
                                        idleTimer = 0;
                                        speed = 0;
                                        updateSpriteScale();
                                        applyAnimation(this, 0, stateBytes[1], -1);
                                    } else {
                                        if (speed > 0) {
                                            byte oldFacing = stateBytes[1];
                                            chooseWanderDirection();
                                            if (oldFacing != stateBytes[1] && speed > 0) {
                                                applyAnimation(this, 167, stateBytes[1], -1);
                                            }
                                        }
                                        // On leaving its bounds the actor picks its next waypoint.
                                        // stateBytes[5] selects the area row of actionTable and
                                        // stateBytes[4] the entry. Each entry takes 5 shorts: x at
                                        // offset 0, y at offset 1 and an exit mask at offset 4.
                                        if (isOutOfBounds()) {
                                            byte area = stateBytes[5];
                                            // A missing area row, or an entry past the row's end,
                                            // makes the actor stand still and drops actionQueued,
                                            // so it leaves this branch.
                                            if (GameState.actionTable.length <= area || GameState.actionTable[area] == null) {
                                                applyAnimation(this, 0, stateBytes[1], animStep2);
                                                actionQueued = false;
                                                return;
                                            }
                                            if (area < 0 || area >= GameState.actionTable.length || stateBytes[4] < 0
                                                    || stateBytes[4] * 5 + 4 >= GameState.actionTable[area].length) {
                                                applyAnimation(this, 0, stateBytes[1], animStep2);
                                                actionQueued = false;
                                                return;
                                            }
                                            // Pick an exit of the current entry, preferring not to turn back
                                            int exits = GameState.actionTable[area][stateBytes[4] * 5 + 4] & 0xff;
                                            int fallbackDir = -1;
                                            int dir = 0;
                                            // Each open exit is taken on a roll above 50 unless it
                                            // is the reverse of the current facing, (facing + 2) &
                                            // 3; facing 1 has reverse 3. Exits passed over are
                                            // remembered, so if none is taken dir ends as the last
                                            // open exit seen, which may be the reverse, or -1 when
                                            // the mask is empty.
                                            while (true) {
                                                if (dir >= 4) {
                                                    dir = fallbackDir;
                                                    break;
                                                }
                                                if ((exits >> dir & 1) == 1) {
                                                    if (GameLoop.nextRandom(0, 100) > 50 && dir != (stateBytes[1] + 2 & 3)) {
                                                        break;
                                                    }
                                                    fallbackDir = dir;
                                                }
                                                dir++;
                                            }
                                            byte entry = tableDirection(area, stateBytes[4], dir);
                                            byte nextCell;
                                            int nextArea;
                                            if (entry == -1) {
                                                // No exit here: look for the nearest entry in the neighbouring cell
                                                byte entryIdx = stateBytes[4];
                                                byte facing = stateBytes[1];
                                                // Cell steps for facings 0..3: next column, previous
                                                // row, previous column, next row.
                                                int[] steps = {1, -TileMap.mapCols, -1, TileMap.mapCols};
                                                short entryX = GameState.actionTable[area][entryIdx * 5];
                                                short entryY = GameState.actionTable[area][entryIdx * 5 + 1];
                                                int curCell = TileMap.cellIndexAt(this.posX, posY);
                                                int adjCell = curCell + steps[facing];
                                                // offX and offY are the signs of the facing's
                                                // dirSigns pair times one cell stride. They are
                                                // subtracted from the entry position before
                                                // measuring offsets to the neighbouring cell's
                                                // entries.
                                                int offX = (GameState.dirSigns[facing << 2 << 1] > 0 ? 1 : GameState.dirSigns[facing << 2 << 1] == 0 ? 0 : -1)
                                                        * TileMap.colStride;
                                                int offY = (GameState.dirSigns[(facing << 2 << 1) + 1] > 0 ? 1
                                                        : GameState.dirSigns[(facing << 2 << 1) + 1] == 0 ? 0 : -1) * TileMap.rowStride;
                                                short link;
                                                // For even (horizontal) facings the neighbour must
                                                // lie on the same row, so stepping off a row's end
                                                // does not wrap onto the next row. With 10 columns,
                                                // cell 19 facing 0 gives 20, which sits on row 2
                                                // instead of row 1 and is rejected. The index must
                                                // also stay inside the map.
                                                if (((facing & 1) == 1 || curCell / TileMap.mapCols == adjCell / TileMap.mapCols) && adjCell >= 0
                                                        && adjCell < TileMap.cellCount) {
                                                    int adjArea = TileMap.cellMap[adjCell] & 0x1f;
                                                    if (GameState.actionTable[adjArea] != null) {
                                                        int bestIdx = -1;
                                                        // A neighbour entry qualifies only if dx and dy have
                                                        // the same signs as the facing and its Manhattan
                                                        // distance is below 75. The nearest qualifying entry
                                                        // wins.
                                                        int bestDist = 75;
                                                        int idx = 0;
                                                        while (idx < GameState.actionTable[adjArea].length) {
                                                            int dx = GameState.actionTable[adjArea][idx] - (entryX - offX);
                                                            int dy = GameState.actionTable[adjArea][idx + 1] - (entryY - offY);
                                                            int dist;
                                                            if ((dx > 0 ? 1 : dx == 0 ? 0 : -1) == (GameState.dirSigns[facing << 2 << 1]
                                                                    > 0 ? 1 : GameState.dirSigns[facing << 2 << 1] == 0 ? 0 : -1) && (dy
                                                                    > 0 ? 1 : dy == 0 ? 0 : -1) == (GameState.dirSigns[(facing << 2 << 1)
                                                                    + 1] > 0 ? 1
                                                                    : GameState.dirSigns[(facing << 2 << 1) + 1] == 0 ? 0 : -1)
                                                                    && (dist = GameLoop.abs(dx) + GameLoop.abs(dy)) < bestDist) {
                                                                bestIdx = idx;
                                                            } else {
                                                                dist = bestDist;
                                                            }
                                                            idx += 5;
                                                            bestDist = dist;
                                                        }
                                                        if (bestIdx >= 0) {
                                                            // The link packs the entry number (bestIdx / 5) in
                                                            // the low byte and the cell index above it. bestIdx
                                                            // 15 in cell 20 gives 3 | 20 << 8 = 5123. Both parts
                                                            // are read back as bytes.
                                                            link = (short) (bestIdx / 5 & 0xff | adjCell << 8);
                                                        } else {
                                                            link = -1;
                                                        }
                                                    } else {
                                                        link = -1;
                                                    }
                                                } else {
                                                    link = -1;
                                                }
                                                if (link != -1) {
                                                    nextCell = (byte) (link >>> 8);
                                                    entry = (byte) link;
                                                    nextArea = TileMap.cellMap[nextCell] & 0x1f;
                                                } else {
                                                    if (entry == -1) {
                                                        // Without a link the actor pauses for a random
                                                        // multiple of 500 units (500 for a roll of 1) and
                                                        // tries again later.
                                                        offsetX = GameLoop.nextRandom(1, 30) * 500;
                                                        speed = 0;
                                                        updateSpriteScale();
                                                        return;
                                                    }
                                                    nextCell = -1;
                                                    nextArea = area;
                                                }
                                            } else {
                                                nextCell = -1;
                                                nextArea = area;
                                            }
                                            if (nextCell == -1) {
                                                // A waypoint in the same cell goes through jumpTo.
                                                // One in another cell is placed here from the
                                                // entry's frame position plus that cell's column and
                                                // row offset.
                                                jumpTo(nextArea, entry);
                                            } else {
                                                spawnX = getFrameX(nextArea, entry) + GameLoop.toFixed(TileMap.columnOffset(nextCell));
                                                spawnY = getFrameY(nextArea, entry) + GameLoop.toFixed(TileMap.rowOffset(nextCell));
                                                // Up to toFixed(16) of random jitter on each axis
                                                // spreads actors heading for the same entry.
                                                spawnX += GameLoop.nextRandom(-GameLoop.toFixed(16), GameLoop.toFixed(16));
                                                spawnY += GameLoop.nextRandom(-GameLoop.toFixed(16), GameLoop.toFixed(16));
                                                // Storing the new entry and area makes the next
                                                // bounds check read exits from the new waypoint.
                                                stateBytes[4] = (byte) entry;
                                                stateBytes[5] = (byte) nextArea;
                                                moveToPoint(spawnX, spawnY);
                                                applyAnimation(this, 166, stateBytes[1], -1);
                                            }
                                            // Turning back, or having no open exit, while staying
                                            // in the same cell also starts a pause and restarts
                                            // thinkTimer.
                                            if ((dir == -1 || dir == (stateBytes[1] + 2 & 3)) && nextCell == -1) {
                                                offsetX = GameLoop.nextRandom(1, 30) * 500;
                                                thinkTimer = 0;
                                                speed = 0;
                                                updateSpriteScale();
                                            }
                                        }
                                        // Velocity again survives addMoveTime unchanged before the
                                        // direction is chosen.
                                        int savedVelX = this.velX;
                                        int savedVelY = this.velY;
                                        addMoveTime(stats[7]);
                                        this.velX = savedVelX;
                                        this.velY = savedVelY;
                                        chooseWanderDirection();
                                        thinkTimer = 0;
                                    }
                                }
                            }
                        } else if (stateBytes[6] != 43) {
                            if (!canSeePlayer()) {
                                release();
                                // Unlike the wander case above, every release here lowers
                                // spawnCounter, still clamped at 0.
                                if (--GameState.spawnCounter < 0) {
                                    GameState.spawnCounter = 0;
                                }
                            } else if (stateBytes[6] == 2) {
                                // State 2 copies the target's position and depth every frame, not
                                // only on think frames.
                                if (target2 != null) {
                                    this.posX = target2.posX;
                                    posY = target2.posY;
                                    depth = target2.depth;
                                }
                            } else if (stateBytes[6] == 16) {
                                speed = 0;
                                updateSpriteScale();
                                startRecoil2();
                                // grabTimer falls by a quarter of frameDelta; a frameDelta of 40
                                // takes 10 off.
                                grabTimer -= GameLoop.deltaMs / 4;
                                if (target2 == Actor.player && getStateIcon(this) == 160 && animator.frameIndex > 0) {
                                    // The speed ratio is divided before multiplying, so it
                                    // truncates: runSpeed 5 over walkSpeed 2 moves 2 frames' worth
                                    // of frameDelta, not 2.5.
                                    int drag = GameState.runSpeed / Actor.walkSpeed * GameLoop.deltaMs;
                                    // The position before the drag is kept in altPosX, altPosY and
                                    // altDepth. Only posX moves, by the x part of the target's
                                    // facing entry in dirOffsets, which holds eight values per
                                    // facing.
                                    altPosX = this.posX;
                                    altPosY = posY;
                                    altDepth = depth;
                                    int oldX = this.posX;
                                    this.posX = GameLoop.fromFixed(drag * dirOffsets[target2.stateBytes[1] << 2 << 1]) + oldX;
                                    snapToGround(this);
                                    moveActor(this, true);
                                    target2.onDragged();
                                }
                                // While animation 161 is not shown and 160 has not finished, the
                                // grab goes on and ends when grabTimer runs out. Otherwise flag
                                // 0x400 is set and the actor holds position.
                                if (getStateIcon(this) != 161 && (getStateIcon(this) != 160 || !animator.isFinished())) {
                                    if ((flags & 0x400) == 1024) {
                                        applyAnimation(this, 29, stateBytes[1], -1);
                                    }
                                    if (grabTimer <= 0) {
                                        flags &= ~0x400;
                                        applyAnimation(this, 0, stateBytes[1], -1);
                                        grabTimer = 0;
                                        // A player left in action 5 by the grab is returned to
                                        // action 0, sub-action 0.
                                        if (target2 == Actor.player && target2.actionSub == 5) {
                                            target2.actionType = 0;
                                            target2.actionSub = 0;
                                        }
                                        // A stateBytes[7] below 47 falls back to state 46. Values
                                        // of 47 and above are set as stored.
                                        if (stateBytes[7] < 47) {
                                            setState((byte) 46, target2);
                                        } else {
                                            setState(stateBytes[7], target2);
                                        }
                                        grabTimer = 0;
                                    }
                                } else {
                                    flags |= 0x400;
                                    applyAnimation(this, 29, stateBytes[1], -1);
                                    holdPosition();
                                }
                            } else {
                                // States 21, 22 and 45 count animTimer upward themselves, so it is
                                // not counted down for them here.
                                if (stateBytes[6] != 22 && stateBytes[6] != 21 && stateBytes[6] != 45) {
                                    animTimer -= GameLoop.deltaMs;
                                }
                                // Without a target, states other than 7, 16 and 17 drop to idle.
                                // States 47 and above act on Actor.player and need no target2.
                                if (target2 == null && stateBytes[6] != 7 && stateBytes[6] != 16 && stateBytes[6] != 17 && stateBytes[6] < 47) {
                                    setState((byte) 0, null);
                                    flags &= ~0x800000;
                                } else {
                                    if (speed != 0) {
                                        updateMovement(true);
                                    }
                                    if (stateBytes[6] != 44 && stateBytes[6] != 23 && !dead) {
                                        if (speed > Actor.heightOffset) {
                                            applyAnimation(this, 167, stateBytes[1], -1);
                                        } else if (speed > 0) {
                                            applyAnimation(this, 166, stateBytes[1], -1);
                                        }
                                    }
                                    // Flag bits 0x18 are cleared on every frame between thinks.
                                    if (thinkTimer < 200) {
                                        flags &= ~0x18;
                                    } else {
                                        thinkCount++;
                                        if (target2 != null) {
                                            // A target that is the player's vehicle, or an actor
                                            // with stateBytes[0] == 4 that the player is driving
                                            // and targeting, is replaced by the player.
                                            if (target2 == GameState.playerVehicle) {
                                                target2 = Actor.player;
                                            } else if (target2.stateBytes[0] == 4 && GameState.playerDriving && Actor.player.target == target2) {
                                                target2 = Actor.player;
                                            }
                                            refreshTargets();
                                        }
                                        // Here offsetX is a wait length compared against
                                        // waitElapsed. Returning while the wait lasts skips the
                                        // thinkTimer reset at the end of this block.
                                        waitElapsed += thinkTimer;
                                        if (offsetX > 0) {
                                            addHealth(stats[6]);
                                            if (waitElapsed < offsetX) {
                                                return;
                                            }
                                            offsetX = 0;
                                            waitElapsed = 0;
                                            flags &= ~0x200;
                                        }
                                        stateSwitch: {
                                            switch (stateBytes[6]) {
                                                case 2:
                                                    if (target2.stateBytes[0] != 3 && target2.stateBytes[0] != 2) {
                                                        handleEvent(2, null);
                                                        setState((byte) 0, null);
                                                        break;
                                                    }
                                                    this.posX = target2.posX;
                                                    posY = target2.posY;
                                                    break;
                                                case 3:
                                                    {
                                                        target2 = Actor.player;
                                                        int distSq = distanceSqToActor(target2);
                                                        // 1024 is 32 squared, so the actor stops closer than
                                                        // 32. A distance of exactly 0 counts as far and
                                                        // keeps it moving.
                                                        if (distSq > 0 && distSq < 1024) {
                                                            if (speed >= 0) {
                                                                addHealth(speed);
                                                                applyAnimation(this, 0, stateBytes[1], -1);
                                                            }
                                                        } else {
                                                            addMoveTime(stats[6]);
                                                            if (speed <= GameState.runSpeed) {
                                                                applyAnimation(this, 166, stateBytes[1], -1);
                                                            } else {
                                                                applyAnimation(this, 167, stateBytes[1], -1);
                                                            }
                                                        }
                                                        spawnX = target2.posX;
                                                        spawnY = target2.posY;
                                                        chooseWanderDirection();
                                                        break;
                                                    }
                                                case 7:
                                                    updateFleeing();
                                                    break;
                                                case 8:
                                                    // With stateBytes[3] at or below 0 the actor
                                                    // switches to state 7 instead of shooting.
                                                    if (stateBytes[3] <= 0) {
                                                        setState((byte) 7, target2);
                                                        return;
                                                    }
                                                    trackTarget();
                                                    // 10000 is 100 squared. Out of that range the actor
                                                    // gives up unless flag 0x800 is set.
                                                    if (distanceSqToActor(target2) <= 10000) {
                                                        shootAtTarget();
                                                        break;
                                                    }
                                                    if ((flags & 0x800) == 0) {
                                                        setState((byte) 0, null);
                                                        return;
                                                    }
                                                    break;
                                                case 9:
                                                    // With flag bit 17 the actor chases the player on
                                                    // foot. In reach it stops and calls handleCollision.
                                                    // Otherwise addMoveTime(448) raises speed, capped at
                                                    // GameState.chaseSpeedCap.
                                                    if ((flags & 0x20000) == 131072) {
                                                        target2 = Actor.player;
                                                        if (isInReach(this, target2, false)) {
                                                            speed = 0;
                                                            applyAnimation(this, 0, stateBytes[1], -1);
                                                            handleCollision();
                                                        } else {
                                                            hitCounter = 0;
                                                            int maxChase = GameState.chaseSpeedCap;
                                                            addMoveTime(448);
                                                            if (speed > GameState.chaseSpeedCap) {
                                                                speed = GameState.chaseSpeedCap;
                                                            }
                                                            applyAnimation(this, 166, stateBytes[1], -1);
                                                        }
                                                        spawnX = Actor.player.posX;
                                                        spawnY = Actor.player.posY;
                                                        chooseWanderDirection();
                                                        return;
                                                    }
                                                    if ((flags & 0x20) == 0 || GameState.lastKey > 3 && Actor.wantedLevel != 0 || Actor.wantedLevel == 4) {
                                                        if (stateBytes[3] <= 0 && (flags & 0x20) == 0) {
                                                            if ((flags & 0x800) != 0 && level > 0) {
                                                                startAttack(target2, 40, 1);
                                                                return;
                                                            }
                                                            // In missions 41 and 1, an actor with flag 0x800
                                                            // never flees here. Otherwise it flees when
                                                            // aggression is below a 0..100 roll; aggression 30
                                                            // flees on rolls above 30.
                                                            if ((Actor.missionId != 41 && Actor.missionId != 1 || (flags & 0x800) == 0)
                                                                    && aggression < GameLoop.nextRandom(0, 100)) {
                                                                setState((byte) 7, target2);
                                                                return;
                                                            }
                                                            startAttack(target2, 40, 1);
                                                            return;
                                                        }
                                                        if ((flags & 0x20) == 0 || stateBytes[3] > 0) {
                                                            startAttack(target2, 26, 1);
                                                            break;
                                                        }
                                                    }
                                                    if (target2.stats[0] > 0 && ((flags & 0x20) == 0 || GameState.lastKey != 0 && !GameState.cutsceneActive)) {
                                                        int distSq = distanceSqToActor(target2);
                                                        // Squared thresholds: 2500 is 50, 3600 is 60 and
                                                        // 6400 is 80. Beyond 50, or with a dead target, the
                                                        // actor follows; within 60 it may also shoot; beyond
                                                        // 80 it runs.
                                                        if ((target2.flags & 3) != 3 && GameState.lastKey > 3 && Actor.wantedLevel != 0 || distSq > 2500
                                                                || target2.stats[0] <= 0) {
                                                            spawnX = target2.posX;
                                                            spawnY = target2.posY;
                                                            chooseWanderDirection();
                                                            if (!GameState.stealthMode && (target2.flags & 3) < 3 && (flags & 0x20) == 0
                                                                    && GameState.lastKey > 2 && distSq <= 3600) {
                                                                addHealth(stats[6]);
                                                                shootAtTarget();
                                                                return;
                                                            }
                                                            if (distSq > 6400) {
                                                                if (speed != GameState.runSpeed) {
                                                                    speed = GameState.runSpeed;
                                                                }
                                                                break;
                                                            }
                                                            addMoveTime(Actor.walkSpeed);
                                                            break;
                                                        }
                                                        addHealth(stats[6]);
                                                        if (!GameState.stealthMode && (flags & 0x20) != 0 && GameLoop.abs(depth - target2.depth) < 2
                                                                && hasLineOfSight(GameLoop.fromFixed(target2.posX), GameLoop.fromFixed(target2.posY)) && !isBusy(this)) {
                                                            target2 = Actor.player;
                                                            if ((target2.flags & 3) == 3) {
                                                                target2.handleEvent(10, this);
                                                                return;
                                                            }
                                                            target2.handleEvent(15, this);
                                                        }
                                                        return;
                                                    }
                                                    // Losing the target ends the chase, and any alarm is
                                                    // stopped before going idle.
                                                    if (GameState.alarmOn) {
                                                        GameState.stopAlarm();
                                                    }
                                                    setState((byte) 0, null);
                                                    resetChase();
                                                    return;
                                                case 15:
                                                    if (target2.stats[0] > 0 && ((flags & 0x20) == 0 || GameState.lastKey != 0 && !GameState.cutsceneActive)) {
                                                        int distSq = distanceSqToActor(target2);
                                                        trackTarget();
                                                        if (distSq > 6400) {
                                                            if (speed != GameState.runSpeed) {
                                                                speed = GameState.runSpeed;
                                                                updateSpriteScale();
                                                                applyAnimation(this, 167, stateBytes[1], -1);
                                                            }
                                                            break;
                                                        }
                                                        addMoveTime(Actor.walkSpeed);
                                                        updateSpriteScale();
                                                        applyAnimation(this, 167, stateBytes[1], -1);
                                                        break;
                                                    }
                                                    setState((byte) 9, Actor.player);
                                                    return;
                                                case 17:
                                                    if ((flags & 0x800) == 0 && tryAttack()) {
                                                        return;
                                                    }
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    applyAnimation(this, 0, stateBytes[1], -1);
                                                    break;
                                                case 21:
                                                    if (!GameState.isActive(this)) {
                                                        moveToPoint(spawnX, spawnY);
                                                        setState((byte) 0, null);
                                                        return;
                                                    }
                                                    if (!tryAttack()) {
                                                        speed = 0;
                                                        updateSpriteScale();
                                                        moveToPoint(target2.posX, target2.posY);
                                                        animTimer += GameLoop.deltaMs;
                                                        // The standoff ends when the player moves
                                                        // toFixed(70) away or after 2500 units of animTimer.
                                                        // The actor then returns to its spawn point.
                                                        if (distanceTo(target2.posX, target2.posY) >= GameLoop.toFixed(70) || animTimer >= 2500) {
                                                            moveToPoint(spawnX, spawnY);
                                                            setState((byte) 0, null);
                                                        }
                                                        applyAnimation(this, 0, stateBytes[1], -1);
                                                        break;
                                                    }
                                                    return;
                                                case 22:
                                                    if (!GameState.isActive(this)) {
                                                        moveToPoint(target2.spawnX, target2.spawnY);
                                                        setState((byte) 0, null);
                                                        if (target2 != null) {
                                                            target2.setState((byte) 0, null);
                                                            target2.moveToPoint(target2.spawnX, target2.spawnY);
                                                        }
                                                        return;
                                                    }
                                                    if (!tryAttack()) {
                                                        if (target2 != null && (target2.stats[0] <= 0 || target2.stateBytes[0] == 6)) {
                                                            setState((byte) 7, null);
                                                            return;
                                                        }
                                                        if (target2.stateBytes[6] != stateBytes[6]) {
                                                            setState((byte) 0, null);
                                                        }
                                                        speed = 0;
                                                        updateSpriteScale();
                                                        if (target2 != null) {
                                                            stateBytes[1] = (byte) (distanceToCell(target2.posX, target2.posY) / 4);
                                                            applyAnimation(this, 0, stateBytes[1], -1);
                                                        }
                                                        // After 7 rounds the encounter ends for both sides.
                                                        // Both get animTimer 8000, which must count down to
                                                        // 0 before the encounter check above starts another.
                                                        if (failCount >= 7) {
                                                            if (target2 != null && Actor.player != target2) {
                                                                target2.moveToPoint(target2.spawnX, target2.spawnY);
                                                                target2.setState((byte) 0, null);
                                                                target2.animTimer = 8000;
                                                            }
                                                            moveToPoint(spawnX, spawnY);
                                                            setState((byte) 0, null);
                                                            animTimer = 8000;
                                                            return;
                                                        }
                                                        animTimer += GameLoop.deltaMs;
                                                        // animTimer cycles between -500 and 500. Reaching
                                                        // 500 arms collided and counts a round. The first
                                                        // frame after it climbs back past 0 calls strike
                                                        // once, so each 1000 units give one strike and one
                                                        // round.
                                                        if (animTimer > 0) {
                                                            if (collided) {
                                                                strike();
                                                                collided = false;
                                                            }
                                                            if (animTimer >= 500) {
                                                                animTimer = -500;
                                                                collided = true;
                                                                failCount++;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    return;
                                                case 23:
                                                    // The passing check applies only when the previous
                                                    // state was 22 or 23.
                                                    if (lastState == 23 || lastState == 22) {
                                                        int goalX = this.targetX2;
                                                        int goalY = this.targetY2;
                                                        int passed;
                                                        // Facing values group in fours: 0..3 moves +x, 4..7
                                                        // moves -y, 8..11 moves -x, 12..15 moves +y. Once
                                                        // the actor passes targetX2 or targetY2 on that axis
                                                        // it stops. Any other value never counts as passed.
                                                        switch (stateBytes[1] & ~3) {
                                                            case 0:
                                                                if (this.posX > goalX) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            case 4:
                                                                if (posY < goalY) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            case 8:
                                                                if (this.posX < goalX) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            case 12:
                                                                if (posY > goalY) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            default:
                                                                passed = 0;
                                                                break;
                                                        }
                                                        if (passed != 0) {
                                                            speed = 0;
                                                            updateSpriteScale();
                                                        }
                                                    }
                                                    if (animator.isFinished()) {
                                                        if (target2 == Actor.player) {
                                                            setState((byte) 45, target2);
                                                            GameState.animator.changeSequence(3, 1);
                                                            break;
                                                        }
                                                        setState((byte) 0, null);
                                                    }
                                                    break;
                                                case 24:
                                                    if (target2 != null && target2.stats[0] > 0) {
                                                        if (target2.stateBytes[0] != 3 && target2 != Actor.player) {
                                                            runToward(target2.posX, target2.posY);
                                                            if ((flags & 0x200000) == 2097152 && attacker == null) {
                                                                int cellIdx = GameLoop.fromFixed(this.posX) / TileMap.rowStride
                                                                        + GameLoop.fromFixed(posY) / TileMap.colStride * TileMap.mapCols;
                                                                if (GameState.pathNodes[cellIdx] != null) {
                                                                    int nodeCount = GameState.pathNodes[cellIdx].length / 7;
                                                                    int lane = GameLoop.nextRandom(0, 4);
                                                                    // bestDist starts at 0x0FFFFFFF, so the first node
                                                                    // at a positive distance is taken. A node at
                                                                    // distance 0 is never chosen.
                                                                    int bestDist = 268435455;
                                                                    int bestNode = -1;
                                                                    int node = 0;
                                                                    while (node < nodeCount) {
                                                                        int dist = distanceSq(nodeCoord(cellIdx, node), nodeCoord(cellIdx, node));
                                                                        if (dist < bestDist && dist > 0) {
                                                                            bestNode = node;
                                                                        } else {
                                                                            dist = bestDist;
                                                                        }
                                                                        node++;
                                                                        bestDist = dist;
                                                                    }
                                                                    // target2.stateBytes[0] becomes 3 and this actor
                                                                    // enters state 2, which rides on the target's
                                                                    // position every frame.
                                                                    target2.stateBytes[0] = 3;
                                                                    setState((byte) 2, target2);
                                                                    target2.followPath(cellIdx, bestNode, lane, 0);
                                                                    target2.stateBytes[15] = (byte) distanceToCell(nodeCoord(cellIdx, bestNode), nodeCoord(cellIdx, bestNode));
                                                                    target2.setState((byte) 13, null);
                                                                    target2.speed = 2050;
                                                                    target2.updateSpriteScale();
                                                                    break;
                                                                }
                                                                setState((byte) 0, null);
                                                            }
                                                            break;
                                                        }
                                                        setState((byte) 0, null);
                                                        return;
                                                    }
                                                    setState((byte) 0, null);
                                                    return;
                                                case 42:
                                                    {
                                                        // The escort ends within toFixed(16) of the target
                                                        // or after 4000 units of idleTimer, moving on to
                                                        // state 43.
                                                        if (distanceToActor(target2) <= GameLoop.toFixed(16) || idleTimer >= 4000) {
                                                            applyAnimation(this, 0, stateBytes[1], -1);
                                                            setState((byte) 43, null);
                                                        }
                                                        int escort = Actor.escortSpeed;
                                                        speed = 896;
                                                        chooseWanderDirection();
                                                        break;
                                                    }
                                                case 44:
                                                    {
                                                        target2 = Actor.player;
                                                        int inRange;
                                                        // Beyond toFixed(320) the actor only faces the
                                                        // player and stands.
                                                        if (distanceToActor(target2) < GameLoop.toFixed(320)) {
                                                            inRange = 1;
                                                        } else {
                                                            inRange = 0;
                                                        }
                                                        stateBytes[1] = (byte) (distanceToCell(target2.posX, target2.posY) >> 2 & 3);
                                                        if (!isInReach(this, target2, false) && inRange != 0) {
                                                            hitCounter = 0;
                                                            int maxStalk = Actor.stalkSpeed;
                                                            addMoveTime(192);
                                                            if (speed > Actor.stalkSpeed) {
                                                                speed = Actor.stalkSpeed;
                                                            }
                                                            applyAnimation(this, 166, stateBytes[1], -1);
                                                        } else {
                                                            if (inRange != 0) {
                                                                // The event code carries the hit number from bit 8
                                                                // up and 6 in the low bits: the first hit sends (1
                                                                // << 8) | 6 = 262, the second 518. hitCounter
                                                                // restarts at 0 whenever the actor has to move
                                                                // closer again.
                                                                target2.handleEvent(hitCounter++ + 1 << 8 | 6, this);
                                                                if (target2.stateBytes[0] == 1) {
                                                                    GameState.spawnParticles(this.posX, posY, 2, 0, 0, GameLoop.nextRandom(0, 4));
                                                                } else {
                                                                    GameState.spawnEffect(this.posX, posY - GameLoop.toFixed(32), 4);
                                                                }
                                                            }
                                                            speed = 0;
                                                            applyAnimation(this, 0, stateBytes[1], -1);
                                                        }
                                                        updateSpriteScale();
                                                        break;
                                                    }
                                                case 45:
                                                    target2 = Actor.player;
                                                    stateBytes[1] = (byte) (distanceToCell(target2.posX, target2.posY) >> 2 & 3);
                                                    applyAnimation(this, 0, stateBytes[1], -1);
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    animTimer += GameLoop.deltaMs;
                                                    if (animTimer < 250 && GameState.isActive(this)) {
                                                        break;
                                                    }
                                                    setState((byte) 0, null);
                                                    animTimer = 0;
                                                    break;
                                                case 46:
                                                    // The decision interval shrinks with level: level 0
                                                    // waits 1000 units, level 3 waits 250.
                                                    if (idleTimer >= 1000 / (level + 1)) {
                                                        idleTimer = 0;
                                                        if ((flags & 0x20) == 32) {
                                                            setState((byte) 9, Actor.player);
                                                            break;
                                                        }
                                                        // Without flag bit 31, the actor attacks when
                                                        // aggression reaches a 10..100 roll or flag 0x800 is
                                                        // set; otherwise it flees. stateBytes[3] == 0 picks
                                                        // attack 40, anything else 26.
                                                        if ((flags & 0x80000000) != Integer.MIN_VALUE
                                                                && (aggression >= GameLoop.nextRandom(10, 100) || (flags & 0x800) == 2048)) {
                                                            if (stateBytes[3] == 0) {
                                                                startAttack(Actor.player, 40, 1);
                                                                break;
                                                            }
                                                            startAttack(Actor.player, 26, 1);
                                                            break;
                                                        }
                                                        setState((byte) 7, Actor.player);
                                                    }
                                                    break;
                                                case 47:
                                                    // The flee point is shared by all actors through
                                                    // statics. Clearing it makes state 48 search for a
                                                    // new one.
                                                    Actor.fleeY = -1;
                                                    Actor.fleeX = -1;
                                                    setState((byte) 48, Actor.player);
                                                    break;
                                                case 48:
                                                    {
                                                        // Pick a reachable point at one of the offsets around the player
                                                        if (Actor.fleeX == -1 && Actor.fleeY == -1) {
                                                            // The search starts at a random slot, or at the slot
                                                            // left by the last success. offsetTable holds (dx,
                                                            // dy) pairs, so it has length / 2 slots, each scaled
                                                            // by fleeRadius.
                                                            int startSlot = GameLoop.nextRandom(0, offsetTable.length / 2);
                                                            if (fleeSlot != -1) {
                                                                startSlot = fleeSlot;
                                                            }
                                                            int slot = startSlot;
                                                            int clear;
                                                            do {
                                                                Actor.fleeX = Actor.player.posX + offsetTable[slot << 1] * fleeRadius;
                                                                Actor.fleeY = Actor.player.posY + offsetTable[(slot << 1) + 1] * fleeRadius;
                                                                slot++;
                                                                if (slot >= offsetTable.length / 2) {
                                                                    slot = 0;
                                                                }
                                                                int goalX = Actor.fleeX;
                                                                int goalY = Actor.fleeY;
                                                                // A line of cells is traced from the actor to the
                                                                // candidate. It is blocked where a cell's height,
                                                                // with bits 0xe0 masked off, rises more than 1 above
                                                                // the actor's depth.
                                                                int stride = TileMap.layerState[0][2] * TileMap.mapCols;
                                                                beginTrace(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(posY)),
                                                                        TileMap.clampColumn(GameLoop.fromFixed(goalX), stride), TileMap.clampRow(GameLoop.fromFixed(goalY)), stride);
                                                                while (true) {
                                                                    if (!traceStep()) {
                                                                        clear = 1;
                                                                        break;
                                                                    }
                                                                    if ((GameState.tileHeightAt(traceCell) & ~0xe0) - depth > 1) {
                                                                        clear = 0;
                                                                        break;
                                                                    }
                                                                }
                                                            } while (clear == 0 && startSlot != slot);
                                                            // After every slot fails, fleeRadius is halved and
                                                            // the search is retried on the next think. The
                                                            // radius is restored once a flee point is reached.
                                                            if (startSlot == slot) {
                                                                Actor.fleeX = -1;
                                                                Actor.fleeY = -1;
                                                                fleeRadius /= 2;
                                                                break;
                                                            }
                                                            fleeSlot = slot;
                                                            break;
                                                        }
                                                        if (fleeSlot != -1) {
                                                            Actor.fleeX = Actor.player.posX + offsetTable[fleeSlot << 1] * fleeRadius;
                                                            Actor.fleeY = Actor.player.posY + offsetTable[(fleeSlot << 1) + 1] * fleeRadius;
                                                        }
                                                        int fleeDist = approxDistance(Actor.fleeX - this.posX, Actor.fleeY - posY);
                                                        int playerDist = approxDistance(Actor.player.posX - this.posX, Actor.player.posY - posY);
                                                        // The actor runs until within toFixed(32) of the
                                                        // point or until stateTimer reaches 4000. It then
                                                        // shoots from there (state 49) if the player is
                                                        // closer than closeRadius, and goes to state 50
                                                        // otherwise.
                                                        if (fleeDist > GameLoop.toFixed(32) && stateTimer < 4000) {
                                                            runToward(Actor.fleeX, Actor.fleeY);
                                                            break;
                                                        }
                                                        stateTimer = 0;
                                                        fleeRadius = baseFleeRadius;
                                                        if (closeRadius <= playerDist) {
                                                            setState((byte) 50, Actor.player);
                                                            break;
                                                        }
                                                        setState((byte) 49, Actor.player);
                                                        break;
                                                    }
                                                case 49:
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    moveToPoint(Actor.player.posX, Actor.player.posY);
                                                    shootAtTarget();
                                                    // After 1500 units of shooting the shared flee point
                                                    // is cleared, so a new position is chosen.
                                                    if (stateTimer >= 1500) {
                                                        Actor.fleeX = -1;
                                                        Actor.fleeY = -1;
                                                        stateTimer = 0;
                                                        setState((byte) 48, Actor.player);
                                                    }
                                                    break;
                                                case 50:
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    moveToPoint(Actor.player.posX, Actor.player.posY);
                                                    applyAnimation(this, 0, stateBytes[1], -1);
                                                    // Every 800 units the actor steers toward the player
                                                    // and counts a shot in the shared shotCount. After 3
                                                    // shots, or once the player comes within
                                                    // closeRadius, it moves again through state 48.
                                                    if (stateTimer >= 800) {
                                                        stateTimer = 0;
                                                        if (shotCount >= 3) {
                                                            Actor.fleeX = -1;
                                                            Actor.fleeY = -1;
                                                            shotCount = 0;
                                                            stateTimer = 0;
                                                            setState((byte) 48, Actor.player);
                                                            break;
                                                        }
                                                        if (closeRadius > approxDistance(Actor.player.posX - this.posX, Actor.player.posY - posY)) {
                                                            Actor.fleeX = -1;
                                                            Actor.fleeY = -1;
                                                            shotCount = 0;
                                                            stateTimer = 0;
                                                            setState((byte) 48, Actor.player);
                                                            break;
                                                        }
                                                        GameState.steerTo(Actor.player.posX - this.posX, Actor.player.posY - posY, this);
                                                        shotCount++;
                                                    }
                                                    break;
                                                default:
                                                    // Other states keep updateAi running while the
                                                    // target lives and its stateBytes[0] is not 6.
                                                    // Otherwise the actor goes idle, and the check after
                                                    // the switch is skipped.
                                                    if (target2.stateBytes[0] != 6 && target2.stats[0] > 0) {
                                                        updateAi();
                                                        break;
                                                    }
                                                    setState((byte) 0, null);
                                                    break stateSwitch;
                                            }
                                            // After any handled state, a dead target or one with
                                            // stateBytes[0] == 6 sends the actor to idle.
                                            if (target2 != null && (target2.stats[0] <= 0 || target2.stateBytes[0] == 6)) {
                                                setState((byte) 0, null);
                                            }
                                        }
                                        // thinkTimer restarts only after a complete think. Every
                                        // return inside the switch leaves it running, so the next
                                        // frame thinks again.
                                        thinkTimer = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        // A positive cooldown4 replaces all other behaviour with startRecoil2.
                        startRecoil2();
                    }
                }
            }
        } catch (Exception e) {}
    }
    /*
     * A moving game object. Shared statics hold game-wide counters and scratch arrays, while
     * stateBytes, stats and flags hold per-actor state.
     */

    public static int heightOffset;
    public static int[][] frameData;
    static int blinkTimer;
    public static int killCount;
    public static int penaltyB;
    static boolean paused2;
    /**
     * Four turn orders of four relative turns each, read in rows of four: straight, left, right,
     * back; straight, right, left, back; then two orders that try a turn before going straight.
     * Back (2) is always last.
     */
    private static int[] directionTable = {0, -1, 1, 2, 0, 1, -1, 2, 1, -1, 0, 2, -1, 1, 0, 2};
    public static boolean diagonalMove = false;
    public static int tileSize = 400;
    public static byte[] eatCounts = new byte[6];
    public static byte[] frameOffsetX = new byte[6];
    /**
     * Room for eight crossing points, as x, y pairs.
     */
    static int[] intersectPoints = new int[16];
    private int[] pathPointsB;

    private void snapToNearestNode() {
        if (GameState.spriteTable == null) {
            return;
        }
        // Node coordinates are stored relative to the snap offset and in whole units, so the
        // position is shifted and rounded before comparing.
        int actorX = GameLoop.fromFixed(this.posX - this.snapX());
        int actorY = GameLoop.fromFixed(this.posY - this.snapY());
        if (TileMap.cellIndexAt(this.posX, this.posY) < 0 || TileMap.cellIndexAt(this.posX, this.posY) >= TileMap.cellMap.length) {
            return;
        }
        int idx = TileMap.tileAt(this.posX, this.posY);
        int cell = TileMap.cellIndexAt(this.posX, this.posY);
        if (GameState.spriteTable[idx] == null) {
            // look for node data in one of the four neighbouring cells
            int[] offsets = { 1, -TileMap.mapCols, -1, TileMap.mapCols };
            int j = 0;
            while (j < 4) {
                int neighbour = cell + offsets[j];
                if (neighbour >= 0 && neighbour < TileMap.cellCount) {
                    // The low five bits of a cell give its sprite-table index.
                    int candidate = TileMap.cellMap[neighbour] & 0x1F;
                    // Horizontal neighbours (even j) must be on the same row. Otherwise cell ± 1
                    // would wrap to the other end of the adjacent row.
                    if ((j & 0x1) == 0x1 || cell / TileMap.mapCols == neighbour / TileMap.mapCols) {
                        if (neighbour >= 0 && neighbour < TileMap.cellCount) {
                            if (GameState.spriteTable[candidate] != null) {
                                idx = candidate;
                                break;
                            }
                        }
                    }
                }
                ++j;
            }
        }
        if (GameState.spriteTable[idx] == null) {
            return;
        }
        short[] nodes = GameState.spriteTable[idx];
        // Each node is five shorts with x and y first. The nearest node is found by |dx| + |dy|,
        // and on a tie the first one wins.
        int bestDistance = 268435455;
        int nearest = -1;
        for (int i = 0; i < nodes.length / 5; ++i) {
            int distanceX = GameLoop.abs(nodes[i * 5] - actorX);
            int distanceY = GameLoop.abs(nodes[i * 5 + 1] - actorY);
            if (distanceX + distanceY < bestDistance) {
                bestDistance = distanceX + distanceY;
                nearest = i;
            }
        }
        // With fewer than five entries, nearest stays -1 and is passed on as is.
        this.jumpTo(idx, nearest);
    }

    private void clearPath() {
        this.moveToPoint(this.target2.posX, this.target2.posY);
    }

    private void handleCollision() {
        // Checks run in priority order. Flag 0x20000000 only keeps health at 1, and flag 0x20000
        // removes the actor, so neither reaches the counting below.
        if ((this.flags & 0x20000000) == 0x20000000) {
            this.stats[0] = 1;
            return;
        }
        if ((this.flags & 0x20000) == 0x20000) {
            if (this == Actor.player.target) {
                this.target = null;
            }
            // The shared reference is cleared before release so that nothing keeps pointing at the
            // released actor.
            if (this == Actor.altTarget) {
                Actor.altTarget = null;
            }
            GameState.setCellFlag(this.posX, this.posY, 8);
            GameState.spawnEffect(this.posX, this.posY, 60, 4900, (Actor) null);
            this.release();
            return;
        }
        // While the bonus is active, actors with flag 0x20 are refilled to 100 and sent into state
        // 7 against the player instead of dying.
        if (GameState.bonusActive && (this.flags & 0x20) == 0x20) {
            this.stats[0] = 100;
            this.setState((byte) 7, Actor.player);
            return;
        }
        // A kill counts only when health is gone, the actor is the player's target or altTarget,
        // and flag 0x800 is clear.
        if (this.stats[0] <= 0 && (this == Actor.player.target || this == Actor.altTarget) && (this.flags & 0x800) != 0x800) {
            boolean specialKill = false;
            if ((this.flags & 0x20) == 0x20) {
                specialKill = true;
            }
            // eatCounts and frameOffsetX have six entries, so GameState.lastKey must be 0..5 here.
            ++Actor.eatCounts[GameState.lastKey];
            ++Actor.killCount;
            if (specialKill) {
                ++Actor.frameOffsetX[GameState.lastKey];
                ++Actor.penaltyB;
            }
            final int levelBefore = GameState.lastKey;
            // Kill thresholds 4, 8, 13, 19 and 25 map to slots 1 to 5. For example, a killCount of
            // 10 selects slot 2.
            if (Actor.killCount >= 25) {
                resetSlot(5);
            }
            else if (Actor.killCount >= 19) {
                resetSlot(4);
            }
            else if (Actor.killCount >= 13) {
                resetSlot(3);
            }
            else if (Actor.killCount >= 8) {
                resetSlot(2);
            }
            else if (Actor.killCount >= 4) {
                resetSlot(1);
            }
            // The fallback tables below run only while GameState.lastKey still equals the value saved
            // before the kill-count table. At most the first table that changes it takes effect.
            if (levelBefore == GameState.lastKey) {
                // penaltyB thresholds 1, 3, 5, 7 and 10 map to slots 1 to 5. For example, 6
                // selects slot 3.
                if (Actor.penaltyB >= 10) {
                    resetSlot(5);
                }
                else if (Actor.penaltyB >= 7) {
                    resetSlot(4);
                }
                else if (Actor.penaltyB >= 5) {
                    resetSlot(3);
                }
                else if (Actor.penaltyB >= 3) {
                    resetSlot(2);
                }
                else if (Actor.penaltyB > 0) {
                    resetSlot(1);
                }
                if (levelBefore == GameState.lastKey) {
                    // If neither total moved the slot, staying in slot n (1 to 4) with at least n
                    // + 4 recorded hits moves to slot n + 1.
                    if (GameState.lastKey == 1 && Actor.eatCounts[GameState.lastKey] >= 5) {
                        resetSlot(2);
                    }
                    else if (GameState.lastKey == 2 && Actor.eatCounts[GameState.lastKey] >= 6) {
                        resetSlot(3);
                    }
                    else if (GameState.lastKey == 3 && Actor.eatCounts[GameState.lastKey] >= 7) {
                        resetSlot(4);
                    }
                    else if (GameState.lastKey == 4 && Actor.eatCounts[GameState.lastKey] >= 8) {
                        resetSlot(5);
                    }
                }
            }
        }
        if (Actor.pendingAction2 >= 0 && (this.stateBytes[6] == 3 || this.stateBytes[6] == 42 || this.stateBytes[6] == 43 || (this.flags & 0x800000) == 0x800000 || (this.flags & 0x1000) == 0x1000 || (this.flags & 0x20000000) == 0x20000000)) {
            GameState.runStep();
        }
        // depth is saved before handleAction(12) runs.
        this.cachedIndex = this.depth;
        this.handleAction(12, null);
        GameState.sendEvent(this, 7);
        this.stateBytes[0] = 6;
        this.idleTimer = 0;
        this.timer = 3000;
        // Flags are rebuilt from scratch. Only 0x20, the sign bit, 0x20000000 and 0x20000 survive,
        // and 0x401 is always set.
        this.flags = (this.flags & 0x20 | 0x401 | (this.flags & Integer.MIN_VALUE) | (this.flags & 0x20000000) | (this.flags & 0x20000));
        this.stats[0] = 0;
        this.velX = 0;
        this.velY = 0;
        this.speed = 0;
        this.updateSpriteScale();
        applyAnimation(this, 29, this.stateBytes[1], -1);
    }

    private void chaseTarget() {
        // Leash check: giving up past a squared distance of 102400 (a distance of 320) from spawn.
        // During action 48, actors with flag 0x800 may go to 204800 instead.
        if (this.distanceSq(this.spawnX, this.spawnY) > 102400 && (Actor.actionState != 48 || (this.flags & 0x800) != 0x800) || this.distanceSq(this.spawnX, this.spawnY) > 204800) {
            this.setState((byte) 0, null);
            this.speed = Actor.heightOffset;
            this.updateSpriteScale();
            applyAnimation(this, 167, this.stateBytes[1], -1);
            this.resetPath();
            return;
        }
        final int deltaX = Actor.player.posX - this.posX;
        final int deltaY = Actor.player.posY - this.posY;
        // The dominant axis is tried first, and ties count as vertical. If every tried move fails,
        // the facing is still set to the last fallback without moving.
        if (GameLoop.abs(deltaX) > GameLoop.abs(deltaY)) {
            if (deltaX < 0 && this.tryMove(0)) {
                this.stateBytes[1] = 0;
            }
            else if (deltaX > 0 && this.tryMove(2)) {
                this.stateBytes[1] = 2;
            }
            else if (deltaY < 0 && this.tryMove(3)) {
                this.stateBytes[1] = 3;
            }
            else {
                this.stateBytes[1] = 1;
            }
        }
        else if (deltaY < 0 && this.tryMove(3)) {
            this.stateBytes[1] = 3;
        }
        else if (deltaY > 0 && this.tryMove(1)) {
            this.stateBytes[1] = 1;
        }
        else if (deltaX < 0 && this.tryMove(0)) {
            this.stateBytes[1] = 0;
        }
        else {
            this.stateBytes[1] = 2;
        }
        if (this.speed != Actor.elapsedTicks) {
            this.speed = Actor.elapsedTicks;
        }
        this.updateSpriteScale();
        applyAnimation(this, 167, this.stateBytes[1], -1);
    }

    public static int tileCenterOffset(final int group, final int index, final int side, final int width, final int span) {
        int fixed = getSpriteStart(group, index);
        int size = GameLoop.abs((short) Actor.frameData[group][index * 7 + 2]);
        final int otherSize = GameLoop.abs((short) Actor.frameData[group][index * 7 + 3]);
        if (size <= otherSize) {
            size = otherSize;
        }
        switch (side) {
            case 0: {
                // Sides 0 and 2 move along x by half the width, plus half the larger record size
                // in tiles, plus 16. Sides 1 and 3 move by (span - 1) * tileSize + tileSize / 2;
                // with a span of 2 and a tileSize of 400 that is 600 before conversion to fixed
                // point.
                fixed = fixed + GameLoop.toFixed(width >> 1) + GameLoop.toFixed(size * Actor.tileSize / 2) + GameLoop.toFixed(16);
                break;
            }
            case 1: {
                fixed -= GameLoop.toFixed((span - 1) * Actor.tileSize + Actor.tileSize / 2);
                break;
            }
            case 2: {
                fixed = fixed - GameLoop.toFixed(width >> 1) - GameLoop.toFixed(size * Actor.tileSize / 2) - GameLoop.toFixed(16);
                break;
            }
            case 3: {
                fixed += GameLoop.toFixed((span - 1) * Actor.tileSize + Actor.tileSize / 2);
                break;
            }
            default:
                break;
        }
        return fixed;
    }

    public static void markAttacker(final Actor actor) {
        if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
            if ((actor.flags & 0x100) == 0x100 && actor.stateBytes[0] == 5) {
                actor.computeHitBox(actor.corners, false);
            }
            else {
                actor.updateHitbox();
                // An axis-aligned box built from the scratch arrays filled by updateHitbox. Its
                // corners go round from the top-left: (x, y), (x + w, y), (x + w, y + h), (x, y +
                // h).
                actor.corners[0] = GameLoop.fromFixed(Actor.baseX[0]);
                actor.corners[1] = GameLoop.fromFixed(Actor.baseY[0]);
                actor.corners[2] = GameLoop.fromFixed(Actor.baseX[0] + Actor.actionParams[0]);
                actor.corners[3] = GameLoop.fromFixed(Actor.baseY[0]);
                actor.corners[4] = GameLoop.fromFixed(Actor.baseX[0] + Actor.actionParams[0]);
                actor.corners[5] = GameLoop.fromFixed(Actor.baseY[0] + Actor.dirY[0]);
                actor.corners[6] = GameLoop.fromFixed(Actor.baseX[0]);
                actor.corners[7] = GameLoop.fromFixed(Actor.baseY[0] + Actor.dirY[0]);
            }
        }
        else {
            final int sequenceIndex = actor.animator.sequenceIndex;
            // The previous corners are copied into pathPointsB before computeCorners overwrites
            // them.
            for (int i = 0; i < 8; ++i) {
                actor.pathPointsB[i] = actor.corners[i];
            }
            computeCorners(actor, sequenceIndex, actor.corners);
        }
        refreshCorners(actor);
    }

    /**
     * delta is only ever written, so the caller must zero it first. Later keys override earlier
     * ones. For facing, delta x of -1 gives 2, +1 gives 0, delta y of -1 gives 1 and +1 gives 3.
     */
    private void readInputDirection(final int[] delta) {
        if (GameLoop.isPositive(3) || GameLoop.isPositive(10)) {
            delta[0] = -1;
            this.stateBytes[1] = 2;
        }
        if (GameLoop.isPositive(4) || GameLoop.isPositive(12)) {
            delta[0] = 1;
            this.stateBytes[1] = 0;
        }
        if (GameLoop.isPositive(1) || GameLoop.isPositive(8)) {
            delta[1] = -1;
            this.stateBytes[1] = 1;
        }
        if (GameLoop.isPositive(2) || GameLoop.isPositive(14)) {
            delta[1] = 1;
            this.stateBytes[1] = 3;
        }
        if (GameLoop.isPositive(7)) {
            delta[0] = -1;
            delta[1] = -1;
            this.stateBytes[1] = 1;
        }
        if (GameLoop.isPositive(9)) {
            delta[0] = 1;
            delta[1] = -1;
            this.stateBytes[1] = 1;
        }
        if (GameLoop.isPositive(13)) {
            delta[0] = -1;
            delta[1] = 1;
            this.stateBytes[1] = 3;
        }
        if (GameLoop.isPositive(15)) {
            delta[0] = 1;
            delta[1] = 1;
            this.stateBytes[1] = 3;
        }
        // On the first frame of a diagonal press, diagonalMove is still false and the facing flips
        // to the horizontal axis. On later frames it keeps the vertical facing set just above.
        if (GameLoop.isPositive(7)) {
            delta[0] = -1;
            delta[1] = -1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 1) {
                    this.stateBytes[1] = 2;
                }
                else {
                    this.stateBytes[1] = 1;
                }
            }
        }
        if (GameLoop.isPositive(9)) {
            delta[0] = 1;
            delta[1] = -1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 1) {
                    this.stateBytes[1] = 0;
                }
                else {
                    this.stateBytes[1] = 1;
                }
            }
        }
        if (GameLoop.isPositive(13)) {
            delta[0] = -1;
            delta[1] = 1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 3) {
                    this.stateBytes[1] = 2;
                }
                else {
                    this.stateBytes[1] = 3;
                }
            }
        }
        if (GameLoop.isPositive(15)) {
            delta[0] = 1;
            delta[1] = 1;
            if (!Actor.diagonalMove) {
                if (this.stateBytes[1] == 3) {
                    this.stateBytes[1] = 0;
                }
                else {
                    this.stateBytes[1] = 3;
                }
            }
        }
        if (delta[0] != 0 && delta[1] != 0) {
            Actor.diagonalMove = true;
        }
        else {
            Actor.diagonalMove = false;
        }
    }

    // Stores in impactX/impactY the mean of all points where the edges of the two polygons cross, or -1 if none.
    private static void computeIntersection(final int[] first, final int[] second) {
        int length = 0;
        for (int i = 0; i < first.length; i += 2) {
            final int startX = first[i];
            final int startY = first[i + 1];
            int endX;
            int endY;
            if (i + 2 < first.length) {
                endX = first[i + 2];
                endY = first[i + 3];
            }
            else {
                endX = first[0];
                endY = first[1];
            }
            for (int j = 0; j < second.length; j += 2) {
                final int otherStartX = second[j];
                final int otherStartY = second[j + 1];
                int otherEndX;
                int otherEndY;
                if (j + 2 < first.length) {
                    otherEndX = second[j + 2];
                    otherEndY = second[j + 3];
                }
                else {
                    otherEndX = second[0];
                    otherEndY = second[1];
                }
                if (GameLoop.segmentsIntersect(endX, endY, startX, startY, otherEndX, otherEndY, otherStartX, otherStartY) == 1) {
                    // intersectPoints holds at most eight points, so the polygons passed in must
                    // not cross more often than that.
                    Actor.intersectPoints[length] = GameLoop.hx;
                    Actor.intersectPoints[length + 1] = GameLoop.hy;
                    length += 2;
                }
            }
        }
        if (length == 0) {
            Actor.impactX = -1;
            Actor.impactY = -1;
        }
        else if (length == 2) {
            Actor.impactX = Actor.intersectPoints[0];
            Actor.impactY = Actor.intersectPoints[1];
        }
        else if (length == 4) {
            // The midpoint is written as a + (b - a) / 2.
            Actor.impactX = Actor.intersectPoints[0] + (Actor.intersectPoints[2] - Actor.intersectPoints[0]) / 2;
            Actor.impactY = Actor.intersectPoints[1] + (Actor.intersectPoints[3] - Actor.intersectPoints[1]) / 2;
        }
        else {
            Actor.impactX = 0;
            Actor.impactY = 0;
            for (int k = 0; k < length; k += 2) {
                Actor.impactX += Actor.intersectPoints[k];
                Actor.impactY += Actor.intersectPoints[k + 1];
            }
            // length / 2 is the number of points, so this gives their mean.
            Actor.impactX /= length / 2;
            Actor.impactY /= length / 2;
        }
    }

    private void updateMovement() {
        if (Actor.frameData == null) {
            return;
        }
        if (this.stateBytes[6] == 14 && Actor.paused2 && Actor.cooldownTimer > 0) {
            return;
        }
        if (this.stateBytes[6] == 14 && Actor.paused2) {
            int slot;
            // The scan stops only when it finds this actor, so the actor must be present in
            // Actor.allActors.
            for (slot = 0; Actor.allActors[slot] != this; ++slot) {}
            GameState.itemFlags[slot] = this.stateBytes[16];
            // Slots after GameState.npcStartIndex may not sit further back on their waypoint list than
            // GameState.npcRowMin - 4. The clamped index is written back to both copies.
            if (slot > GameState.npcStartIndex && GameState.itemFlags[slot] < GameState.npcRowMin - 4) {
                GameState.itemFlags[slot] = (byte) (GameState.npcRowMin - 4);
                this.stateBytes[16] = GameState.itemFlags[slot];
                byte column = GameState.worldSprites[this.stateBytes[2]][this.stateBytes[16]];
                byte row = GameState.worldSprites[this.stateBytes[2]][this.stateBytes[16] + 1];
                int deltaX;
                int deltaY;
                // A waypoint is a (column, row) pair. When both are non-negative it is a sprite
                // cell; otherwise their negations are passed to GameState.worldX and GameState.worldY.
                if (column >= 0 && row >= 0) {
                    deltaX = getSpriteStart(row, column) - this.posX;
                    deltaY = getSpriteEnd(row, column) - this.posY;
                }
                else {
                    deltaX = GameState.worldX(-row, -column) - this.posX;
                    deltaY = GameState.worldY(-row, -column) - this.posY;
                }
                if (GameLoop.abs(deltaX) > GameLoop.abs(deltaY)) {
                    // Heading code in stateBytes[15] is 0 for +x, 4 for -y, 8 for -x and 12 for
                    // +y, so shifting right by 2 gives a side of 0..3. side ^ 2 is the opposite
                    // side.
                    this.stateBytes[15] = deltaX > 0 ? (byte) 0 : (byte) 8;
                }
                else {
                    this.stateBytes[15] = deltaY > 0 ? (byte) 12 : (byte) 4;
                }
                final int side = this.stateBytes[15] >> 2;
                int size = 0;
                // Each record is seven ints. Words 2 and 3 each carry two 16-bit sizes, with the
                // high half taken by >> 16 and the low half by the short cast. The facing side
                // selects which one is used.
                switch (side ^ 0x2) {
                    case 0: {
                        size = GameLoop.abs(Actor.frameData[row][column * 7 + 2] >> 16);
                        break;
                    }
                    case 1: {
                        size = GameLoop.abs((short) Actor.frameData[row][column * 7 + 2]);
                        break;
                    }
                    case 2: {
                        size = GameLoop.abs(Actor.frameData[row][column * 7 + 3] >> 16);
                        break;
                    }
                    case 3: {
                        size = GameLoop.abs((short) Actor.frameData[row][column * 7 + 3]);
                        break;
                    }
                    default:
                        break;
                }
                int halfSize = size >> 1;
                // The half-size is never 0, so placeAround always gets an offset of at least 1.
                if (halfSize == 0) {
                    halfSize = 1;
                }
                this.setBounds(row, column, side, halfSize);
                this.placeAround(row, column, side ^ 0x2, halfSize);
                this.idleTimer = 133;
                return;
            }
        }
        if (this.blocked && this.stateBytes[6] != 7 && (!Actor.paused2 || (this.flags & 0x800) != 0x800)) {
            this.addHealth(61439);
            this.updateSpriteScale();
            if (this.speed == 0) {
                this.hasAttackTarget();
            }
        }
        if (this.stateBytes[6] != 7) {
            this.applyMovement(true);
        }
        if ((!this.blocked || this.stateBytes[6] == 7) && (this.stateBytes[6] != 14 || Actor.paused2) && ((Actor.paused2 && this.checkBounds()) || this.idleTimer >= 200)) {
            if (Actor.paused2 && this.stateBytes[2] != -1) {
                GameState.notifyStop(this);
            }
            if (this.checkBounds()) {
                final byte group = this.stateBytes[5];
                // A group or record index outside frameData sends the actor to state 17 instead of
                // reading past the table.
                if (group >= Actor.frameData.length) {
                    this.setState((byte) 17, null);
                    return;
                }
                if (this.stateBytes[4] * 7 >= Actor.frameData[group].length) {
                    this.setState((byte) 17, null);
                    return;
                }
                final short lowWidth = (short) Actor.frameData[group][this.stateBytes[4] * 7 + 2];
                final short lowHeight = (short) Actor.frameData[group][this.stateBytes[4] * 7 + 3];
                final int highWidth = Actor.frameData[group][this.stateBytes[4] * 7 + 2] >> 16;
                final int highHeight = Actor.frameData[group][this.stateBytes[4] * 7 + 3] >> 16;
                if (lowWidth >= 0 && lowHeight >= 0 && highWidth >= 0 && highHeight >= 0 && GameState.menuMode != 0 && !GameState.flagG && this.stateBytes[6] != 7
                        && (this.stateBytes[2] < 0 || this.stateBytes[6] != 14 && this.stateBytes[6] != 9) && ((this.flags & 0x800) == 0 || Actor.actionState != 13)
                        && (Actor.paused != ((this.stateBytes[1] & 0x4) == 0) || Actor.blinkTimer > 7200)) {
                    this.speed = 0;
                    this.updateSpriteScale();
                    return;
                }
                if (this.stateBytes[2] == -1 && Actor.frameData != null && Actor.frameData[group] != null) {
                    final int exits = Actor.frameData[group][this.stateBytes[4] * 7 + 4];
                    // pick one of four turn orders at random and take the first open exit
                    int turnOrder;
                    // The first draw chooses between the straight-first rows (0, 1) and the
                    // turn-first rows (2, 3). The second draw picks the odd or even row within
                    // that pair.
                    if (GameLoop.nextRandom(0, 100) < 25) {
                        turnOrder = 2;
                    }
                    else {
                        turnOrder = 0;
                    }
                    if (GameLoop.nextRandom(0, 100) > 50) {
                        ++turnOrder;
                    }
                    int attempt = 0;
                    int direction;
                    while (true) {
                        final int heading = this.stateBytes[1] / 4;
                        final int nextAttempt = attempt + 1;
                        // heading is 0..3 here because stateBytes[1] holds 0, 4, 8 or 12 on this
                        // path. Adding a relative turn of -1..2 gives -1..5, which the next lines
                        // fold back into 0..3 (for example -1 becomes 3 and 5 becomes 1).
                        direction = Actor.directionTable[attempt + (turnOrder << 2)] + heading;
                        if (direction < 0) {
                            direction += 4;
                        }
                        else {
                            direction &= 0x3;
                        }
                        // exits packs two bits per absolute direction, so direction d is open when
                        // bits 2d or 2d+1 are set; for d = 1 the mask is 0xC. After the fourth
                        // attempt the last candidate is taken even if closed.
                        if ((3 << (direction << 1) & exits) != 0 || nextAttempt >= 4) {
                            break;
                        }
                        attempt = nextAttempt;
                    }
                    final short link = getAnimData(group, this.stateBytes[4], direction);
                    // The high byte of link is the next group and the low byte is the index within
                    // it. A group of -1 means no link, and the actor stays where it is.
                    final byte nextGroup = (byte) (link >>> 8);
                    final short nextIndex = (short) (link & 0xFF);
                    if (nextGroup == -1) {
                        return;
                    }
                    this.stateBytes[15] = (byte) (direction << 2);
                    int size;
                    switch (direction ^ 0x2) {
                        case 0: {
                            size = GameLoop.abs(Actor.frameData[nextGroup][nextIndex * 7 + 2] >> 16);
                            break;
                        }
                        case 1: {
                            size = GameLoop.abs((short) Actor.frameData[nextGroup][nextIndex * 7 + 2]);
                            break;
                        }
                        case 2: {
                            size = GameLoop.abs(Actor.frameData[nextGroup][nextIndex * 7 + 3] >> 16);
                            break;
                        }
                        case 3: {
                            size = GameLoop.abs((short) Actor.frameData[nextGroup][nextIndex * 7 + 3]);
                            break;
                        }
                        default: {
                            size = 0;
                            break;
                        }
                    }
                    final int halfSize = size >> 1;
                    this.placeAround(nextGroup, nextIndex, direction ^ 0x2, halfSize != 0 ? halfSize : 1);
                }
                else if (this.stateBytes[2] >= 0) {
                    // The waypoint cursor moves in steps of two because each waypoint takes two
                    // bytes.
                    if (this.stateBytes[16] < GameState.worldSprites[this.stateBytes[2]].length) {
                        this.stateBytes[16] += 2;
                    }
                    if (Actor.paused2) {
                        int slot;
                        for (slot = 0; Actor.allActors[slot] != this; ++slot) {}
                        GameState.itemFlags[slot] = this.stateBytes[16];
                    }
                    // At the end of the list: while Actor.paused2 is set the actor stays on its
                    // path and, once speed is 0, enters state 4 with flag 0x4. Otherwise the path
                    // is dropped by setting stateBytes[2] to -1.
                    if (this.stateBytes[16] >= GameState.worldSprites[this.stateBytes[2]].length) {
                        if (Actor.paused2) {
                            this.addHealth(61439);
                            if (this.speed == 0) {
                                this.stateBytes[0] = 4;
                                this.flags |= 0x4;
                            }
                            return;
                        }
                        this.stateBytes[2] = -1;
                        this.addHealth(this.speed);
                        return;
                    }
                    final short column = (short) GameState.worldSprites[this.stateBytes[2]][this.stateBytes[16]];
                    final byte row = GameState.worldSprites[this.stateBytes[2]][this.stateBytes[16] + 1];
                    int deltaX;
                    int deltaY;
                    if (column >= 0 && row >= 0) {
                        deltaX = getSpriteStart(row, column) - this.posX;
                        deltaY = getSpriteEnd(row, column) - this.posY;
                    }
                    else {
                        deltaX = GameState.worldX(-row, -column) - this.posX;
                        deltaY = GameState.worldY(-row, -column) - this.posY;
                    }
                    if (GameLoop.abs(deltaX) > GameLoop.abs(deltaY)) {
                        this.stateBytes[15] = deltaX > 0 ? (byte) 0 : (byte) 8;
                    }
                    else {
                        this.stateBytes[15] = deltaY > 0 ? (byte) 12 : (byte) 4;
                    }
                    final int side = this.stateBytes[15] >> 2;
                    int size = 0;
                    switch (side ^ 0x2) {
                        case 0: {
                            size = GameLoop.abs(Actor.frameData[row][column * 7 + 2] >> 16);
                            break;
                        }
                        case 1: {
                            size = GameLoop.abs((short) Actor.frameData[row][column * 7 + 2]);
                            break;
                        }
                        case 2: {
                            size = GameLoop.abs(Actor.frameData[row][column * 7 + 3] >> 16);
                            break;
                        }
                        case 3: {
                            size = GameLoop.abs((short) Actor.frameData[row][column * 7 + 3]);
                            break;
                        }
                        default:
                            break;
                    }
                    final int halfSize = size >> 1;
                    this.placeAround(row, column, side ^ 0x2, halfSize != 0 ? halfSize : 1);
                    this.idleTimer = 133;
                    return;
                }
            }
            else if (this.stateBytes[1] == this.stateBytes[15]) {
                // Straight travel aims at 2050, but stats[7] replaces that for the first actor
                // during action 13 and for path followers while Actor.paused2 is set.
                short maxSpeed = 2050;
                if (Actor.pendingAction2 >= 0 && Actor.actionState == 13 && this == Actor.firstActor || Actor.paused2 && this.stateBytes[2] >= 0) {
                    maxSpeed = this.stats[7];
                }
                if (this.speed < maxSpeed) {
                    this.addMoveTime(maxSpeed - this.speed);
                    if (this.stateBytes[2] >= 0) {
                        this.updateSpriteScale();
                    }
                }
                this.updateFacing3();
            }
            else {
                // While turning, speed is held between 800 and 1000. For path followers under
                // Actor.paused2 the bounds are 1000 and 1800.
                int minSpeed = 800;
                int maxSpeed;
                if (Actor.paused2 && this.stateBytes[2] >= 0) {
                    maxSpeed = 1800;
                    minSpeed = 1000;
                }
                else {
                    maxSpeed = 1000;
                }
                if (this.speed > maxSpeed) {
                    this.addHealth(this.speed - maxSpeed);
                }
                else if (this.speed < minSpeed) {
                    this.addMoveTime(maxSpeed - this.speed);
                }
                // An offsetX of -1 means the turn point has been reached, and the rotation
                // direction follows the sign of stateBytes[3].
                if (this.offsetX == -1) {
                    if (this.stateBytes[3] > 0) {
                        this.rotate(1, false, this.flags);
                    }
                    else {
                        this.rotate(-1, false, this.flags);
                    }
                    this.idleTimer = 66;
                    return;
                }
                // The turn point counts as reached once the actor passes offsetX or offsetY2 in
                // its heading's direction. This uses the same 0/4/8/12 heading codes as above.
                switch (this.stateBytes[1]) {
                    case 0: {
                        if (this.posX >= this.offsetX) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    case 4: {
                        if (this.posY <= this.offsetY2) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    case 8: {
                        if (this.posX <= this.offsetX) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    case 12: {
                        if (this.posY >= this.offsetY2) {
                            this.offsetX = -1;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            this.idleTimer = 0;
        }
    }
    // Per-tick updates for target selection, scripted behaviour, wandering, route
    // following and attack animations.

    private int targetTimer;
    private int turnSign;
    private int timer;
    public int actionTimer;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    int routeOffset;

    static int[] scratchValues = new int[9];
    static int[] levelOrder = new int[3];
    public static int moveState = -1;
    private boolean avoidingObstacle;
    private int cellX;
    private int cellY;
    private int animState;
    int animStep;

    /**
     * Only facings with the low two bits clear move here. Bit 4 picks the axis: clear drives velY
     * toward spawnY, set drives velX toward spawnX. Within halfSpacing of spawn the velocity is
     * zeroed, so the actor stops instead of stepping back and forth.
     */
    private void updateAxisVelocity() {
        if ((this.stateBytes[1] & 3) == 0) {
            if ((this.stateBytes[1] & 4) == 0) {
                int i5 = spawnY - this.posY;
                if (GameLoop.abs(i5) <= LayoutConstants.halfSpacing) {
                    this.velY = 0;
                    return;
                }
                int i6 = LayoutConstants.ratioDivisor;
                int i7 = -1;
                if (i5 >= 0) {
                    i7 = 1;
                }
                // The speed is a constant ratioDivisor with the sign of the gap. For example, a
                // gap of -30 beyond halfSpacing gives velY = -ratioDivisor.
                this.velY = i7 * i6;
                return;
            }
            int i = spawnX - this.posX;
            if (GameLoop.abs(i) <= LayoutConstants.halfSpacing) {
                this.velX = 0;
                return;
            }
            int i2 = LayoutConstants.ratioDivisor;
            int i3 = -1;
            if (i >= 0) {
                i3 = 1;
            }
            this.velX = i3 * i2;
        }
    }

    private void updateScript() {
        // While idleTimer is under 200 and the actor is moving, the current step keeps running and
        // no command is read.
        if (this.idleTimer < 200 && this.speed != 0) {
            updateMovement(true);
        } else {
            this.idleTimer = 0;
            if (this.stateBytes[6] == 7 || this.stateBytes[6] == 8) {
                int distSqToActor = distanceSqToActor(Actor.player);
                // Commands 7 and 8 cancel the script when the player is closer than 80 or 100
                // units (6400 = 80², 10000 = 100²). A squared distance of 0 does not cancel.
                if (distSqToActor > 0 && ((this.stateBytes[6] == 7 && distSqToActor < 6400) || (this.stateBytes[6] == 8 && distSqToActor < 10000))) {
                    this.stateBytes[2] = -1;
                    return;
                }
            }
            // Script commands are byte pairs in rawStrings[stateBytes[2]], with the opcode at
            // stateBytes[16] and its argument right after. stateBytes[2] has to be a valid index
            // whenever this branch runs.
            if (this.stateBytes[16] < GameState.rawStrings[this.stateBytes[2]].length) {
                byte[] script = GameState.rawStrings[this.stateBytes[2]];
                byte b2 = script[this.stateBytes[16] + 1];
                switch (script[this.stateBytes[16]]) {
                    case 2:
                        // The facing comes from integer division of the argument, so 9 gives 2.
                        this.stateBytes[1] = (byte) (b2 / 4);
                        applyAnimation(this, 0, this.stateBytes[1], -1);
                        advanceScript();
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 20:
                        updateMovement(true);
                        if (script[this.stateBytes[16]] == 5) {
                            applyAnimation(this, 167, this.stateBytes[1], -1);
                            setSpeed(Actor.walkSpeed);
                        } else {
                            applyAnimation(this, 166, this.stateBytes[1], -1);
                            int runSpeed = GameState.runSpeed;
                            setSpeed(768);
                        }
                        if (script[this.stateBytes[16]] == 7) {
                            this.flags |= 0x10000000;
                        }
                        if (script[this.stateBytes[16]] == 4) {
                            this.flags |= 65536;
                        }
                        if (isMoveDone()) {
                            // This clears the 0x10000000 bit set by command 7. The 65536 bit from
                            // command 4 stays set.
                            this.flags &= 0xefffffff;
                            if (script[this.stateBytes[16]] == 20) {
                                // Command 20 turns around on arrival: (1 + 2) & 3 = 3 and (3 + 2)
                                // & 3 = 1.
                                this.stateBytes[1] = (byte) ((this.stateBytes[1] + 2) & 3);
                            }
                            applyAnimation(this, 0, (byte) (this.stateBytes[1] % 4), -1);
                            advanceScript();
                        }
                        break;
                    case 6:
                        this.stateBytes[1] = this.stateBytes[4];
                        this.target2 = null;
                        updateMovement(true);
                        break;
                    case 8:
                        this.timer -= GameLoop.deltaMs;
                        if (this.timer <= 0) {
                            advanceScript();
                            return;
                        }
                        break;
                    case 10:
                        // Rewinding to 0 and advancing b2 times lands on the b2-th command.
                        this.stateBytes[16] = 0;
                        for (int i6 = 0; i6 < b2; i6++) {
                            advanceScript();
                        }
                        break;
                    case 11:
                        // The script holds on this command, calling runStep each tick, until alert
                        // drops or bit 2048 is cleared.
                        if (!GameState.alert || (this.flags & 2048) == 0) {
                            release();
                            advanceScript();
                            return;
                        } else {
                            GameState.runStep();
                            return;
                        }
                    case 12:
                        if (this.target2 != null && this.target2.stats[0] > 0) {
                            clearPath();
                            int dist = distanceSqToActor(this.target2);
                            // 2500 is 50². Inside that range the actor attacks; outside it closes
                            // in and its target timer restarts.
                            if (dist > 0 && dist < 2500) {
                                if (this.speed >= 0) {
                                    addHealth(this.speed);
                                    updateAi();
                                }
                            } else {
                                if (this.speed <= Actor.walkSpeed) {
                                    addMoveTime(this.stats[6]);
                                    applyAnimation(this, 166, this.stateBytes[1], -1);
                                } else {
                                    applyAnimation(this, 167, this.stateBytes[1], -1);
                                }
                                this.targetTimer = 0;
                            }
                            updateSpriteScale();
                            break;
                        }
                        setState((byte) 0, Actor.player);
                        advanceScript();
                        return;
                    case 13:
                        setState((byte) 1, GameState.findActor(-1, b2));
                        advanceScript();
                        break;
                    case 14:
                        if (b2 == 1) {
                            this.flags |= 1073741824;
                            this.stats[0] = 1;
                            this.stateBytes[1] = 0;
                            applyAnimation(this, 29, this.stateBytes[1], -1);
                        } else {
                            // -1073741825 is ~0x40000000, which clears the bit set in the other
                            // branch.
                            this.flags &= -1073741825;
                        }
                        advanceScript();
                        break;
                    case 15:
                        if (this.target2 != null) {
                            this.target2.setState((byte) 7, null);
                        }
                        advanceScript();
                        return;
                    case 16:
                        if (this.animator.isFinished()) {
                            advanceScript();
                        }
                        break;
                    case 17:
                        runScriptEffect();
                        advanceScript();
                        break;
                    case 18:
                        runScriptTrigger();
                        advanceScript();
                        break;
                    case 21:
                        if (this.timer > 0) {
                            this.timer -= GameLoop.deltaMs;
                        }
                        if (this.timer <= 0) {
                            this.target2 = null;
                            this.speed = 0;
                            updateSpriteScale();
                            advanceScript();
                            return;
                        }
                        if (this.target2 != null && this.target2.stateBytes[0] != 6) {
                            startAttack(this.target2.posX, this.target2.posY);
                            int distance = GameLoop.fromFixed(approxDistance(this.target2.posX - this.posX, this.target2.posY - this.posY));
                            // The timed attack ends early when target2 is the actor blocking this
                            // move (bit 0x200000) or is within 48 units.
                            if (((this.flags & 0x200000) == 2097152 && this.attacker == this.target2) || distance <= 48) {
                                this.target2 = null;
                                this.speed = 0;
                                updateSpriteScale();
                                advanceScript();
                            }
                            break;
                        }
                        this.target2 = null;
                        this.speed = 0;
                        updateSpriteScale();
                        advanceScript();
                        return;
                    default:
                        break;
                }
            } else if (GameState.alert) {
                // When out of commands under alert, the script restarts from the first command of
                // script stateBytes[1] >> 2.
                this.stateBytes[2] = (byte) ((this.stateBytes[1] >> 2) + 0);
                this.stateBytes[16] = 0;
                GameState.startScript(this, -1);
            } else {
                this.stateBytes[2] = -1;
            }
            // This is reached only when a command breaks instead of returning. The actor then
            // switches to its queued action.
            if (this.stateBytes[6] == 18 && (isTargetValid() || (Actor.player.stateBytes[3] != 2 && (Actor.player.flags & 24) == 24 && distanceToActor(Actor.player) <= GameState.actionTimer))) {
                enterCooldown();
            }
            this.idleTimer = 0;
        }
    }

    /**
     * Every updateMovement(false) in this method is only a probe. The position and depth are
     * restored right after, and only the 0x200000 blocked bit it leaves behind is used.
     */
    private void chooseWanderDirection() {
        int x = this.posX;
        int y = this.posY;
        int z = this.depth;
        if (this.avoidingObstacle || (this.flags & 0x200000) == 2097152) {
            if ((this.flags & 0x200000) == 2097152) {
                byte[] bArr = this.stateBytes;
                bArr[1] = (byte) (bArr[1] + this.turnSign);
                byte[] bArr2 = this.stateBytes;
                bArr2[1] = (byte) (bArr2[1] & 3);
                updateSpriteScale();
                markAttacker(this);
                updateMovement(false);
                this.posX = x;
                this.posY = y;
                this.depth = z;
            }
            this.avoidingObstacle = false;
            int i = 0;
            // After one turn by turnSign, this turns the other way by up to four quarter turns
            // while still blocked. If any of these turns ran, the tick ends here.
            while (i < 4 && (this.flags & 0x200000) == 2097152) {
                this.avoidingObstacle = true;
                byte[] bArr3 = this.stateBytes;
                bArr3[1] = (byte) (bArr3[1] - this.turnSign);
                byte[] bArr4 = this.stateBytes;
                bArr4[1] = (byte) (bArr4[1] & 3);
                updateSpriteScale();
                markAttacker(this);
                updateMovement(false);
                this.posX = x;
                this.posY = y;
                this.depth = z;
                i++;
            }
            if (this.avoidingObstacle) {
                return;
            }
        }
        byte b = this.stateBytes[1];
        int i2 = this.heading;
        int i3 = this.velX;
        int i4 = this.velY;
        this.heading = GameLoop.fromFixed(computeAngle(spawnX - this.posX, spawnY - this.posY));
        // Speed is divided by attackSpeed before scaling, using integer division, so a speed below
        // attackSpeed gives zero velocity.
        this.velX = GameLoop.fixedSin(this.heading) * (this.speed / Actor.attackSpeed);
        this.velY = GameLoop.fixedCos(this.heading) * (this.speed / Actor.attackSpeed);
        // Facing follows the larger velocity component, and a tie goes to the vertical facings 1
        // or 3.
        if (GameLoop.abs(this.velX) > GameLoop.abs(this.velY)) {
            if (this.velX > 0) {
                this.stateBytes[1] = 0;
            } else {
                this.stateBytes[1] = 2;
            }
        } else if (this.velY > 0) {
            this.stateBytes[1] = 3;
        } else {
            this.stateBytes[1] = 1;
        }
        updateMovement(false);
        this.posX = x;
        this.posY = y;
        this.depth = z;
        // A blocked path toward spawn restores the previous heading, facing and velocity.
        // avoidingObstacle stays set, so the next tick turns instead.
        if ((this.flags & 0x200000) == 2097152) {
            this.heading = i2;
            this.stateBytes[1] = b;
            this.velX = i3;
            this.velY = i4;
            this.avoidingObstacle = true;
            return;
        }
        this.turnSign = GameLoop.nextRandom(0, 2);
        // A 0 result is mapped to -1, so the avoidance turn is never zero.
        if (this.turnSign == 0) {
            this.turnSign = -1;
        }
    }

    private void enterCooldown() {
        this.stateBytes[2] = -1;
        this.actionQueued = true;
        this.aggression = 100;
        if (this.pendingAction != -1) {
            setState((byte) this.pendingAction, Actor.player);
        } else {
            setState((byte) 9, Actor.player);
        }
        if (GameState.pendingAction != -1 && GameState.flagK) {
            GameState.runStep();
        }
        // A queued action is used once, and after this the default 9 applies again.
        this.pendingAction = -1;
    }

    private void stepTowardGoal() {
        if (this.target == null) {
            this.target = findTarget(this, false);
            if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5)) {
                altTarget = findTarget(this, true);
                this.altThreshold = 0;
            }
        }
        if (this.animState == 24 || this.animState == 26) {
            this.posX += GameLoop.fromFixed(this.velX * GameLoop.deltaMs);
            this.posY += GameLoop.fromFixed(this.velY * GameLoop.deltaMs);
            int i = this.posX;
            int i2 = this.posY;
            if (this.animVariant != -1) {
                // When animVariant is set, the collision probe is shifted 8 units toward the
                // facing. Facing 3 gets no shift.
                if (this.facingDir == 1) {
                    this.posY -= GameLoop.toFixed(8);
                } else if (this.facingDir == 2) {
                    this.posX -= GameLoop.toFixed(8);
                } else if (this.facingDir == 0) {
                    this.posX += GameLoop.toFixed(8);
                }
            }
            // markAttacker runs before and after the probe, and the real position is restored
            // between the two calls.
            markAttacker(this);
            boolean zMoveActor = moveActor(this, false);
            this.posX = i;
            this.posY = i2;
            markAttacker(this);
            // A blocked step is undone and the move skips to the next animState.
            if (zMoveActor) {
                this.posX -= GameLoop.fromFixed(this.velX * GameLoop.deltaMs);
                this.posY -= GameLoop.fromFixed(this.velY * GameLoop.deltaMs);
                this.animState++;
                this.animStep = 1;
                advanceMoveStep();
                return;
            }
            GameState.updateGridPosition(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), this.cellX, this.cellY);
            this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
            // If the offset from the destination has the same sign as the velocity on both axes,
            // the destination was passed. Zero counts as positive on both sides.
            if ((this.posX - this.destX < 0 ? -1 : 1) == (this.velX < 0 ? -1 : 1) && (this.posY - this.destY < 0 ? -1 : 1) == (this.velY >= 0 ? 1 : -1)) {
                this.animState++;
                this.animStep = 1;
                advanceMoveStep();
                return;
            } else if (GameLoop.abs(this.posX - this.destX) > GameLoop.abs(GameLoop.fromFixed(this.velX * GameLoop.deltaMs)) || GameLoop.abs(this.posY - this.destY) > GameLoop.abs(GameLoop.fromFixed(this.velY * GameLoop.deltaMs))) {
                return;
            } else {
                this.animState++;
                this.animStep = 1;
                advanceMoveStep();
                return;
            }
        }
        // Outside states 24 and 26, each finished animation rotates the facing 0→1→2→3→0.
        if (this.animator.isFinished()) {
            if (this.stateBytes[1] == 0) {
                this.stateBytes[1] = 1;
            } else if (this.stateBytes[1] == 1) {
                this.stateBytes[1] = 2;
            } else if (this.stateBytes[1] == 2) {
                this.stateBytes[1] = 3;
            } else if (this.stateBytes[1] == 3) {
                this.stateBytes[1] = 0;
            }
            this.facingDir = -1;
            if (GameLoop.isPositive(5) || GameLoop.isPositive(11)) {
                this.actionTimer = 16;
                this.animStep = -1;
                return;
            }
            this.actionTimer = 0;
            this.animVariant = -1;
            this.facingDir = -1;
            GameState.lastCommand = 8;
        }
    }

    private void updateAttackAnim() {
        // If either check reports disabled, the attack stops and both timers are set to -1.
        if (GameLoop.isDisabled(5) || GameLoop.isDisabled(11)) {
            this.animVariant = -1;
            this.actionTimer = 0;
            this.targetTimer = -1;
            this.altThreshold = -1;
            GameState.lastCommand = 8;
            return;
        }
        this.animState = 106;
        this.animStep = 1;
        if (this.target != null) {
            int i = this.target.posY - this.posY;
            int i2 = this.target.posX - this.posX;
            moveTowardsActor(this.target);
            switch (this.stateBytes[1]) {
                case 0:
                    // The straight frame 106 is used while the sideways offset is under a quarter
                    // of the forward offset. For facing 0 with dx 40 and dy 8, 8 < 10 gives 106;
                    // otherwise the sign picks 114 or 122.
                    if (GameLoop.abs(i) < GameLoop.abs(i2 >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i <= 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
                case 1:
                    if (GameLoop.abs(i2) < GameLoop.abs(i >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i2 <= 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
                case 2:
                    if (GameLoop.abs(i) < GameLoop.abs(i2 >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i <= 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
                case 3:
                    if (GameLoop.abs(i2) < GameLoop.abs(i >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i2 > 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
            }
        } else {
            this.target = findTarget(this, false);
            this.targetTimer = 0;
            if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5)) {
                altTarget = findTarget(this, true);
                this.altThreshold = 0;
            }
        }
        // Below 9, each step of stateBytes[3] adds one frame, so 3 turns 106 into 108.
        if (this.stateBytes[3] < 9) {
            this.animState += this.stateBytes[3] - 1;
        }
        this.altThreshold++;
        this.targetTimer++;
        if (this.target != null) {
            moveToTarget();
            followTarget(distanceToCell(this.target.posX, this.target.posY));
        }
    }

    /**
     * This picks the aim animation from the facing and the target offset. Base frames are
     * 35/51/67, or 83/91/99 when stateBytes[0] is 4 and stateBytes[14] is nonzero.
     */
    private void chooseTarget() {
        if (this.stateBytes[0] != 4 || this.stateBytes[14] == 0) {
            this.animState = 35;
            this.animStep = 1;
            if (this.target != null) {
                int i2 = this.target.posX - this.posX;
                int i3 = this.target.posY - this.posY;
                if (this.animVariant == -1) {
                    moveTowardsActor(this.target);
                }
                switch (this.stateBytes[1]) {
                    case 0:
                        if (GameLoop.abs(i3) < GameLoop.abs(i2 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i3 <= 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                    case 1:
                        if (GameLoop.abs(i2) < GameLoop.abs(i3 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i2 <= 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                    case 2:
                        if (GameLoop.abs(i3) < GameLoop.abs(i2 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i3 > 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                    case 3:
                        if (GameLoop.abs(i2) < GameLoop.abs(i3 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i2 > 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                }
            }
            if (this.stateBytes[3] < 9) {
                // Here each step of stateBytes[3] adds 2, so 3 turns 35 into 39.
                this.animState += (this.stateBytes[3] - 1) << 1;
            }
            // For the player under these conditions, the frame one below the aim frame is used.
            if (this == Actor.player && (GameState.pendingReturn || (this.idleTimer < GameState.getWeaponParam(this.stateBytes[3], 4) / 2 && this.stateBytes[3] != 4 && this.stateBytes[3] != 5 && this.stateBytes[3] != 3) || mode == 8)) {
                this.animState--;
                return;
            }
            return;
        }
        this.animState = 35;
        if (this.target != null) {
            int i4 = this.target.posX - this.posX;
            int i5 = this.target.posY - this.posY;
            switch (this.stateBytes[1]) {
                case 0:
                    if (GameLoop.abs(i5) < GameLoop.abs(i4 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i5 <= 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
                case 1:
                    if (GameLoop.abs(i4) < GameLoop.abs(i5 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i4 <= 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
                case 2:
                    if (GameLoop.abs(i5) < GameLoop.abs(i4 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i5 > 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
                case 3:
                    if (GameLoop.abs(i4) < GameLoop.abs(i5 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i4 > 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
            }
        }
        // In this branch, 4 and 5 add 2, 6 adds 4, 7 adds 6, and any other value adds nothing.
        if (this.stateBytes[3] == 4 || this.stateBytes[3] == 5) {
            this.animState += 2;
            return;
        }
        if (this.stateBytes[3] == 6) {
            this.animState += 4;
        } else if (this.stateBytes[3] == 7) {
            this.animState += 6;
        }
    }

    public static void resetStatics() {
        idleCounter = 0;
        GameState.lastKey = 0;
        penaltyB = 0;
        moveSpeed = 0;
        GameState.phase = -1;
        int i = 0;
        // frameOffsetX uses the loop bound of eatCounts, so both arrays must keep the same length.
        // altTarget, mode and moveState are not reset here.
        while (i < eatCounts.length) {
            frameOffsetX[i] = 0;
            eatCounts[i] = 0;
            i++;
        }
    }

    private void updateBonusDecay() {
        if (GameState.pendingReturn) {
            // Each levelOrder entry packs a count in the upper 16 bits and a value in the lower
            // 16.
            if ((Actor.levelOrder[getHealthFrac(this.stateBytes[3])] & (-65536)) != 0) {
                Actor.levelOrder[getHealthFrac(this.stateBytes[3])] &= -65536;
                if (this.idleTimer <= GameState.getWeaponParam(this.stateBytes[3], 5)) {
                    // The value scales with idleTimer: parameter 7 = 100, parameter 5 = 40 and
                    // idleTimer = 10 give 25. This path returns without clearing pendingReturn, so
                    // it repeats on the next call.
                    Actor.levelOrder[getHealthFrac(this.stateBytes[3])] |= (GameState.getWeaponParam(this.stateBytes[3], 7) * this.idleTimer) / GameState.getWeaponParam(this.stateBytes[3], 5);
                    return;
                }
                // Once idleTimer passes parameter 5, the count drops by one and the lower half
                // refills to parameter 7. Parameter 7 must fit in 16 bits or it spills into the
                // count.
                Actor.levelOrder[getHealthFrac(this.stateBytes[3])] = ((Actor.levelOrder[getHealthFrac(this.stateBytes[3])] >> 16) - 1) << 16;
                Actor.levelOrder[getHealthFrac(this.stateBytes[3])] |= GameState.getWeaponParam(this.stateBytes[3], 7);
            }
            GameState.pendingReturn = false;
            this.idleTimer = 0;
        }
    }

    private void refreshTargets() {
        Actor actor = this.target;
        this.target = findTarget(this, false);
        if (actor != this.target) {
            this.targetTimer = 0;
            if (this.target != null) {
                // Only a newly chosen target gets barWidth 75; keeping the same target leaves it
                // alone.
                this.target.barWidth = 75;
            }
        }
        if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5)) {
            Actor actor2 = altTarget;
            // altTarget is static, so the last actor to refresh it sets it for every actor.
            altTarget = findTarget(this, true);
            if (actor2 != altTarget) {
                this.altThreshold = 0;
                if (altTarget != null) {
                    altTarget.barWidth = 75;
                }
            }
        }
    }

    private void updateRoute() {
        if (this.dying || GameState.routeMap == null) {
            return;
        }
        switch (this.flag) {
            case 0: {
                this.mirror = 0;
                short[] tileData = getTileData();
                if (tileData == null) {
                    return;
                }
                int fixed = GameLoop.fromFixed(this.posX);
                int fixed2 = GameLoop.fromFixed(this.posY);
                int layerWidth = TileMap.getLayerWidth() / TileMap.mapCols;
                int layerHeight = TileMap.getLayerHeight() / TileMap.mapRows;
                int i = (fixed / layerWidth) * layerWidth;
                int i2 = (fixed2 / layerHeight) * layerHeight;
                // Entries are 5 shorts: x, y, width, height and a linked entry index. x and y are
                // relative to the map cell holding the actor, so a cell width of 64 and x = 150
                // give origin 128.
                for (int i3 = 0; i3 < tileData.length; i3 += 5) {
                    int i4 = tileData[i3] + i;
                    int i5 = tileData[i3 + 1] + i2;
                    short s = tileData[i3 + 2];
                    short s1 = tileData[i3 + 3];
                    int i6 = s + i4;
                    int i7 = s1 + i5;
                    if (fixed >= i4 && fixed < i6 && fixed2 >= i5 && fixed2 < i7) {
                        this.flag = 1;
                        // The link must be an entry index, below tileData.length / 5.
                        int i8 = tileData[i3 + 4] * 5;
                        int i9 = tileData[i8] + i;
                        int i10 = tileData[i8 + 1] + i2;
                        // the linked segment is sized like the current one
                        short s2 = tileData[i3 + 2];
                        short s3 = tileData[i3 + 3];
                        int i11 = s2 + i9;
                        int i12 = s3 + i10;
                        // The clip box spans both entries, taking the left edge of whichever
                        // starts further left and the right edge of the other.
                        if (i4 > i9) {
                            this.clipLeft = i9;
                            this.clipRight = i6;
                        } else {
                            this.clipLeft = i4;
                            this.clipRight = i11;
                        }
                        if (i5 > i10) {
                            this.clipTop = i10;
                            this.clipBottom = i7;
                        } else {
                            this.clipTop = i5;
                            this.clipBottom = i12;
                        }
                        drawTile(i4, i5, s, s1, i9, i10, s2, s3);
                        return;
                    }
                }
                return;
            }
            case 1: {
                int fixed3 = GameLoop.fromFixed(this.posX);
                int fixed4 = GameLoop.fromFixed(this.posY);
                // Leaving the combined box puts the actor back in the search state.
                if (fixed3 < this.clipLeft || fixed3 >= this.clipRight || fixed4 < this.clipTop || fixed4 >= this.clipBottom) {
                    this.flag = 0;
                    return;
                }
                // The previous offset is removed before the new one is added, so posY carries only
                // one offset at a time.
                this.posY -= this.routeOffset;
                this.routeOffset = GameLoop.fromFixed((this.posX - GameLoop.toFixed(this.routeAxis)) * this.mirror);
                this.posY += this.routeOffset;
                return;
            }
            default:
                return;
        }
    }

    private void findRouteSegment() {
        short[] tileData = getTileData();
        if (tileData != null) {
            int fixed = GameLoop.fromFixed(this.posX);
            int fixed2 = GameLoop.fromFixed(this.posY);
            int layerWidth = TileMap.getLayerWidth() / TileMap.mapCols;
            int layerHeight = TileMap.getLayerHeight() / TileMap.mapRows;
            int i = (fixed / layerWidth) * layerWidth;
            int i2 = (fixed2 / layerHeight) * layerHeight;
            for (int i3 = 0; i3 < tileData.length; i3 += 5) {
                int i4 = tileData[i3] + i;
                int i5 = tileData[i3 + 1] + i2;
                short s = tileData[i3 + 2];
                short s1 = tileData[i3 + 3];
                int i6 = s + i4;
                int i7 = s1 + i5;
                int i8 = tileData[i3 + 4] * 5;
                int i9 = tileData[i8] + i;
                int i10 = tileData[i8 + 1] + i2;
                short s2 = tileData[i3 + 2];
                short s3 = tileData[i3 + 3];
                int i11 = s2 + i9;
                int i12 = s3 + i10;
                if (i4 > i9) {
                    this.clipLeft = i9;
                    this.clipRight = i6;
                } else {
                    this.clipLeft = i4;
                    this.clipRight = i11;
                }
                if (i5 > i10) {
                    this.clipTop = i10;
                    this.clipBottom = i7;
                } else {
                    this.clipTop = i5;
                    this.clipBottom = i12;
                }
                // Unlike the search in updateRoute, this tests the combined box, so standing in
                // the linked part also matches. The first match wins. With no match, the clip
                // fields keep the last entry's box and flag is unchanged.
                if (fixed >= this.clipLeft && fixed < this.clipRight && fixed2 >= this.clipTop && fixed2 < this.clipBottom) {
                    drawTile(i4, i5, s, s1, i9, i10, s2, s3);
                    this.flag = 1;
                    return;
                }
            }
        }
    }
    // Game actor: draw-list ordering, enemy AI states and the shared sprite setup.

    public int screenHeight;

    static SoundPlayer aimMarkerOne;
    static SoundPlayer aimMarkerTwo;
    static SoundPlayer aimMarkerThree;
    static int nearestDist;
    static boolean suspended;

    private int queuedDir;
    private int dodgeX;
    private int dodgeY;
    private Actor foe;

    Actor carried;
    private Actor carrier;
    private int aiDelay;

    private int flankCounter;

    private int randomOffset;
    private int cachedTile;

    private int cachedSlot;
    private int attackAnim;

    int destX;
    int destY;
    private int waitTimer = 0;
    private Actor pickupTarget;

    static int playerTeam = GameLoop.toFixed(40);

    private static int engageRange = GameLoop.toFixed(420);
    private static int pickupRange = GameLoop.toFixed(80);

    private static int fleeRange = GameLoop.toFixed(100);



    // Inserts the actor into the draw list headed by listHead, ordered by layer, depth and row.
    private static void insertSorted(Actor actor) {
        // The list is doubly linked, with carried pointing to the next node and carrier to the
        // previous one; both are cleared before the walk rebuilds them.
        actor.carried = null;
        actor.carrier = null;
        if (!actor.canReachTarget()) {
            return;
        }
        Actor current = listHead;

        while (current != null) {
            if (current == actor) {
                return;
            }
            // The actor goes before current only if all of these hold: it is not more than one
            // depth above; a -129 node is passed only by another -129 actor; a state-7 node within
            // one depth is passed only by a state-7 actor. The first matching key then decides:
            // player in mode 1 ahead of state 2/3 actors, non-dying ahead of dying, zero
            // screenHeight ahead of positive, flag 0x400 set ahead of clear, then depth more than
            // 2 lower, then smaller posY.
            if ((((current.stateBytes[0] != 2) && (current.stateBytes[0] != 3)) || (actor != Actor.player) || (mode != 1)) &&
              (current.depth != -129 || actor.depth == -129) &&
              (actor.depth - current.depth <= 1) && (
              (GameLoop.abs(actor.depth - current.depth) >= 2) ||
              (current.stateBytes[0] != 7) ||
              (actor.stateBytes[0] == 7)) && (
              (((actor.stateBytes[0] == 2) || (actor.stateBytes[0] == 3)) && (current == Actor.player) && (mode == 1)) ||
              ((!actor.dying) && (current.dying)) ||
              ((actor.screenHeight == 0) && (current.screenHeight > 0)) ||
              ((actor.flags & 0x400) > (current.flags & 0x400)) || (
              ((actor.flags & 0x400) == (current.flags & 0x400)) && (actor.depth + 2 < current.depth)) || (
              ((actor.flags & 0x400) == (current.flags & 0x400)) && (actor.posY < current.posY)))) {
                // Splice before current: take over its predecessor link, or become the new head
                // when current was the head.
                actor.carrier = current.carrier;
                if (actor.carrier != null) {
                    actor.carrier.carried = actor;
                } else {
                    listHead = actor;
                }
                actor.carried = current;
                current.carrier = actor;
                return;
            }
            // carrier trails one node behind the walk, so after the loop it holds the tail.
            actor.carrier = current;
            current = current.carried;
        }
        // No node ranked after the actor, so it is appended at the tail; on an empty list it
        // becomes the head.
        if (actor.carrier != null) {
            actor.carrier.carried = actor;
        } else {
            listHead = actor;
        }
    }

    // Starts a fight with a nearby actor on the same depth, or dodges a charging controlled actor.
    private boolean tryAttack() {
        boolean attacked = false;
        if ((flags & 0x20000) != 131072)
        {
            Actor other;
            boolean fightOngoing = false;
            for (other = firstActor; other != null; other = other.nextActor) {
                if (other.stateBytes[6] == 22) {
                    fightOngoing = true;
                    break;
                }
            }
            for (other = firstActor; (other != null) && ((flags & 0x20) == 0); other = other.nextActor) {
                if (((other.stateBytes[0] != 4) && (other.stateBytes[0] != 3) && (controlledActor != other) || (other == this) || (controlledActor == null && other == Actor.player) || (depth != other.depth) ||
                  ((other.flags & 0x20) == 32))){
                    continue;
                }

                // A fight starts only between two idle actors (stateBytes[6] == 0, animTimer <= 0)
                // closer than 80 units. The other actor must have a queued action and
                // stateBytes[2] < 0. The doubled roll must be below 15, so roll values 0 to 7.
                // fightOngoing keeps it to one state-22 pair in the world.
                if ((other.stateBytes[0] == 4) && (other.stateBytes[6] == 0) &&
                  (other.animTimer <= 0) && (stateBytes[6] == 0) && (animTimer <= 0) &&
                  (distanceTo(other.posX, other.posY) < GameLoop.toFixed(80)) &&
                  (other.stateBytes[2] < 0) && (other.actionQueued) &&
                  (GameLoop.nextRandom(0, 100) << 1 < 15) && (!fightOngoing)) {
                    setState((byte) 22, other);
                    other.setState((byte) 22, this);

                    speed = 0;
                    other.speed = 0;
                    updateSpriteScale();
                    other.updateSpriteScale();

                    animTimer = 0;
                    failCount = 0;
                    collided = false;
                    // The partner starts with a -500 timer and collided set, so the two sides of
                    // the fight do not act in lockstep.
                    other.animTimer = -500;
                    other.failCount = 0;
                    other.collided = true;
                    // Pairs closer than 16 units are pushed 8 units apart each along this actor's
                    // facing.
                    if (distanceTo(other.posX, other.posY) < GameLoop.toFixed(16))
                    {
                        switch (stateBytes[1])
                        {
                            case 0:
                                posX += GameLoop.toFixed(8);
                                other.posX -= GameLoop.toFixed(8);
                                break;
                            case 1:
                                posY += GameLoop.toFixed(8);
                                other.posY -= GameLoop.toFixed(8);
                                break;
                            case 2:
                                posX -= GameLoop.toFixed(8);
                                other.posX += GameLoop.toFixed(8);
                                break;
                            case 3:
                                posY -= GameLoop.toFixed(8);
                                other.posY += GameLoop.toFixed(8);
                        }
                    }
                    other.clearPath();
                    clearPath();

                    applyAnimation(other, 0, stateBytes[1], -1);
                    applyAnimation(this, 0, stateBytes[1], -1);

                    GameState.playerAnimator.changeSequence(1, 1);
                    return true;
                }
                if ((other == controlledActor) && (stateBytes[6] != 23) &&
                  ((flags & 0x80000000) != Integer.MIN_VALUE) &&
                  ((flags & 0x20000000) != 536870912) &&
                  ((flags & 0x20000) != 131072)) {
                    int attackDir = -1;
                    // A dodge needs a roll above 3 out of 0 to 10 and a charger moving at speed
                    // above 1000 or at -1000 or below.
                    if ((GameLoop.nextRandom(0, 10) > 3) && ((other.speed > 1000) || (other.speed <= -1000)))
                    {
                        if ((GameLoop.abs(other.depth - this.depth) <= 2) &&
                          (this.randomOffset >= GameLoop.fromFixed(distanceToActor(other)))) {
                            this.moveToPoint(other.posX, other.posY);

                            int scaleX = GameLoop.toFixed(GameLoop.fixedSin(256 - other.stateBytes[1] * 4));
                            scaleX /= (GameState.unitScale);
                            int scaleY = GameLoop.toFixed(GameLoop.fixedCos(256 - other.stateBytes[1] * 4));
                            scaleY /= (GameState.unitScale);
                            int rel1 = classifySide(other.posX, other.posY, scaleX, scaleY, GameLoop.toFixed(1), this.posX, this.posY, GameLoop.toFixed(32));

                            if (rel1 == 0) {
                                int rel2 = classifySide(other.posX, other.posY, scaleX, scaleY, GameLoop.toFixed(1), this.posX, this.posY, GameLoop.toFixed(1));
                                if (rel2 > 0) {
                                    // attackDir indexes pairs in dirOffsets (x at attackDir*2, y
                                    // at attackDir*2+1). Because of % 15 it stays in 0 to 14, so
                                    // dirOffsets needs at least 30 entries.
                                    attackDir = (other.stateBytes[1] + 12) % 15;
                                } else if (rel2 == 0) {
                                    setState((byte) 7, other);
                                } else {
                                    attackDir = (other.stateBytes[1] + 4) % 15;
                                }
                            }

                            if (attackDir != -1)
                            {
                                // dodgeX and dodgeY are whole units, five scaled steps ahead. The
                                // dodge is dropped when that point is not passable.
                                dodgeX = (GameLoop.fromFixed(this.posX) + GameLoop.fromFixed(GameLoop.fromFixed(dirOffsets[(attackDir << 1)] * Actor.gameMode) * 24 / 16) * 5);
                                dodgeY = (GameLoop.fromFixed(this.posY) + GameLoop.fromFixed(GameLoop.fromFixed(dirOffsets[(attackDir << 1) + 1] * Actor.gameMode) * 24 / 16) * 5);
                                if (!isPassable(dodgeX, dodgeY)) {
                                    attackDir = -1;
                                }
                            }
                        }

                    }

                    if (attackDir != -1) {
                        this.moveToPoint(other.posX, other.posY);

                        this.speed = (this.stats[7] * 3);

                        // speed is divided by unitScale before the multiply, so the remainder is
                        // truncated. For example, speed 1000 with unitScale 3 gives 333 per offset
                        // unit.
                        this.velX = (dirOffsets[(attackDir << 1)] * (this.speed / GameState.unitScale));
                        this.velY = (dirOffsets[(attackDir << 1) + 1] * (this.speed / GameState.unitScale));

                        this.attackAnim = 22;

                        // These facing and velocity combinations use animation 23 instead of 22.
                        if ((   (stateBytes[1] == 3) && (velX > 0)) || (
                          (stateBytes[1] == 1) && (velX < 0)) || (
                          (stateBytes[1] == 2) && (velY > 0)) || (
                          (stateBytes[1] == 0) && (velY < 0))) {
                            this.attackAnim = 23;
                        }

                        applyAnimation(this, this.attackAnim, stateBytes[1], 1);
                        setState((byte) 23, other);
                        return true;
                    }
                }
            }

        }
        // Stays false when no fight or dodge starts, including when this actor has flag 0x20000 or
        // 0x20 set.
        return attacked;
    }

    // Keeps the cached target if close and visible, else picks the player when faced, close and visible.
    private boolean isTargetValid() {
        boolean valid = true;
        if ((cachedTarget == null || 60 < GameLoop.fromFixed(distanceToActor(cachedTarget))) ||
          (!this.isInSight(cachedTarget))) {
            int dy = Actor.player.posY - this.posY;
            int dx = Actor.player.posX - this.posX;
            int dir = -1;

            // Facing codes: 0 is +x, 1 is -y, 2 is -x, 3 is +y. Ties with equal |dx| and |dy| go
            // to the vertical axis. A zero offset leaves dir at -1.
            if (GameLoop.abs(dy) < GameLoop.abs(dx)) {
                if (dx < 0) {
                    dir = 2;
                } else if (dx > 0) {
                    dir = 0;
                }
            } else if (dy < 0) {
                dir = 1;
            } else if (dy > 0) {
                dir = 3;
            }

            // foe is set to the player as soon as the facing matches, even if the range or sight
            // check then fails.
            if (dir == stateBytes[1]) {
                this.foe = Actor.player;
                if ((60 >= GameLoop.fromFixed(distanceToActor(Actor.player))) &&
                  (isInSight(this.foe))) {
                    return valid;
                }
            }
            valid = false;
        }

        return valid;
    }


    public static void loadSprites() {
        iconImages[0] = null;
        iconImages[1] = null;
        iconImages[2] = null;
        // 108 = 9 × 12, the largest icon. The buffer is reused for the 8 × 11 and 7 × 10 icons,
        // and each icon is half the width of the mask size passed in.
        int[] pixels = new int[108];
        BitmapWrapper bmp = BitmapWrapper.createEmpty(18, 12);
        CanvasPainter painter = bmp.getCanvas();
        fillCircleMask(bmp, painter, pixels, 18, 12);
        iconImages[0] = BitmapWrapper.createFromPixels(pixels, 9, 12, true);
        fillCircleMask(bmp, painter, pixels, 16, 11);
        iconImages[1] = BitmapWrapper.createFromPixels(pixels, 8, 11, true);
        fillCircleMask(bmp, painter, pixels, 14, 10);
        iconImages[2] = BitmapWrapper.createFromPixels(pixels, 7, 10, true);
    }

    private void resetPath() {
        aiMode = 0;
        queuedDir = -1;
    }

    // Steps 16 units off the current tile along its direction and frees the tile.
    private void stepTile() {
        int dx = -1;
        int dy = 1;
        // animVariant -1 marks the actor as holding no tile; attackOrRetreat and state 33 test it
        // before freeing one.
        this.animVariant = -1;

        // Slot +3 of the held tile gives its direction; slot +2 is its occupied mark, set in state
        // 32 and cleared here.
        int dir = GameState.tileGrid[this.cachedTile][(this.cachedSlot + 3)];

        // Direction 2 moves +x, 0 moves -x, 1 moves +y and 3 moves -y, each by 16 whole units.
        if ((dir == 2) || (dir == 0)) {
            if (dir == 2) {
                dx = 1;
                dy = 0;
            } else {
                dy = 0;
            }
        } else if (dir == 1)
            dx = 0;
        else {
            dy = -1;
            dx = 0;
        }

        this.posX += GameLoop.toFixed(dx << 4);
        this.posY += GameLoop.toFixed(dy << 4);
        GameState.tileGrid[this.cachedTile][(this.cachedSlot + 2)] = 0;
    }

    static void createMarkers() {
        // Each marker is created only once and then reused across calls.
        if (aimMarkerOne == null) {
            aimMarkerOne = new SoundPlayer(GameState.sprites[1], 0, 0);
            aimMarkerOne.changeSequence(1, -1);
        }
        if (aimMarkerTwo == null) {
            aimMarkerTwo = new SoundPlayer(GameState.sprites[1], 0, 0);
            aimMarkerTwo.changeSequence(3, -1);
        }
        if (aimMarkerThree == null) {
            aimMarkerThree = new SoundPlayer(GameState.sprites[1], 0, 0);
            aimMarkerThree.changeSequence(2, -1);
        }
    }

    private void halt() {
        applyAnimation(this, 0, this.stateBytes[1], -1);
        this.speed = 0;
        updateSpriteScale();
    }

    static int elapsedTime;

    static void advanceTick() {
        elapsedTime += GameLoop.deltaMs;
    }

    // Runs one step of the enemy AI state machine held in stateBytes[6].
    private void updateAi() {
        if ((GameState.focusIndex >= 0) && ((this.flags & 0x800) == 2048)) {
            this.foe = Actor.player;
        }

        Actor actor = null;

        switch (stateBytes[6]) {
        case 32:
            // State 32 does nothing until flag 0x200000 is set.
            if ((this.flags & 0x200000) == 0)
                break;
            GameState.tileGrid[this.cachedTile][(this.cachedSlot + 2)] = 1;
            halt();

            this.foe = (this.target = this.foe);

            // The actor takes the tile's direction as its facing and marks the tile occupied.
            this.stateBytes[1] = ((byte) GameState.tileGrid[this.cachedTile][(this.cachedSlot + 3)]);
            updateSpriteScale();

            this.attackTimer = 0;

            int diffX = 0;
            int diffY = 0;
            switch (stateBytes[1]) {
            case 0:
                diffX = 1;
                diffY = 0;
                break;
            case 1:
                diffX = 0;
                diffY = -1;
                break;
            case 2:
                diffX = -1;
                diffY = 0;
                break;
            case 3:
                diffX = 0;
                diffY = 1;
            }

            // Facing 3 shifts the actor 16 units down before the cell lookup.
            if (stateBytes[1] == 3) {
                this.posY += GameLoop.toFixed(16);

            }

            this.tryMoveFromCell(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)), diffX, diffY);
            setHeading(diffX, diffY);

            // (facing + 2) & 3 is the opposite facing, for example 1 becomes 3.
            applyAnimation(this, this.attackAnim, (byte) (stateBytes[1] + 2 & 3), 1);
            // aiMode 1 keeps the actor on its tile logic. Otherwise it drops to state 0 once the
            // foe is out of engageRange or in state 6.
            if (this.aiMode == 1) {
                attackOrRetreat();
            }
            else if ((approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) > engageRange) || (this.foe.stateBytes[0] == 6)) {
                setState((byte) 0, null);

                resetPath();
            }
            break;
        case 37:
            attackOrRetreat();

            break;
        case 35:
            chaseTarget();

            break;
        case 30:
            if (isAtTarget()) {
                pursue();
            }

            if ((velX != 0) || (velY != 0) || (speed == 0)) {
                startAttack(this.destX, this.destY);
            } else
                setAnimation(38);
            break;
        case 31:
            // destX and destY are whole units here: arrival is within 16 units, and then the
            // position snaps exactly to the destination.
            if (approxDistance(this.destX - GameLoop.fromFixed(this.posX), this.destY - GameLoop.fromFixed(this.posY)) <= 16) {
                this.queuedDir = -1;

                this.posX = GameLoop.toFixed(this.destX);
                this.posY = GameLoop.toFixed(this.destY);
                this.stateBytes[1] = ((byte) GameState.tileGrid[this.cachedTile][(this.cachedSlot + 3)]);
                updateSpriteScale();
                selectFrame();
                setAnimation(32);
                break;
            }
            if ((velX != 0) || (velY != 0) || (speed == 0)) {
                if (this.queuedDir == -1) {
                    startAttack(GameLoop.toFixed(this.destX), GameLoop.toFixed(this.destY));
                    break;
                }
                if (tryMove(this.queuedDir)) {
                    this.stateBytes[1] = ((byte) this.queuedDir);
                    this.queuedDir = -1;
                }
            }
            else {
                // Blocked: remember the heading and turn toward the tile's exit.
                int dir = GameState.tileGrid[this.cachedTile][(this.cachedSlot + 3)];
                int newDir = GameState.tileGrid[this.cachedTile][(this.cachedSlot + 4)];

                // The old heading is queued so it can be retried once movement resumes.
                this.queuedDir = this.stateBytes[1];

                if ((this.stateBytes[1] == 1) || (this.stateBytes[1] == 3)) {
                    if ((dir == 1) || (dir == 3)) {
                        this.stateBytes[1] = ((byte) newDir);
                    } else {
                        this.stateBytes[1] = ((byte) (dir + 2 & 3));
                    }
                } else if ((dir == 2) || (dir == 0)) {
                    this.stateBytes[1] = ((byte) newDir);
                } else {
                    this.stateBytes[1] = ((byte) (dir + 2 & 3));
                }

                if (!findNearestTile()) {
                    setAnimation(38);
                    break;
                }
            }
            applyAnimation(this, 166, this.stateBytes[1], -1);
            this.speed = Actor.frameCounter;

            updateSpriteScale();

            break;
        case 36:
            if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) > engageRange) {
                setAnimation(7);

                resetPath();
            }
            else if (this.foe.stateBytes[0] == 6) {
                setAnimation(7);

                resetPath();
            } else {
                if (this.aiDelay >= 0) {
                    chaseTarget();
                }
                else if (findNearestTile()) {
                    setAnimation(31);
                }
                else {
                    setAnimation(41);
                    this.waitTimer = 0;
                }
            }
            break;
        case 38:
            pursue();

            break;
        case 39:
            // The vehicle to board is target2, which setState sets along with state 39.
            actor = this.target2;
            if ((actor.stateBytes[0] == 6) || (actor.stateBytes[0] == 3) || (Actor.player == null)) {
                setAnimation(this.stateBytes[7]);
            }
            else {
                startAttack(actor.posX, actor.posY);
                if (((this.flags & 0x200000) == 2097152) && (this.attacker == null)) {
                    // State 2 rides on its target2, as in the boarding of the main AI.
                    setState((byte) 2, actor);

                    actor.stateBytes[0] = 3;
                    actor.setState((byte) 9, this.foe);
                }
            }

            break;
        case 40:
            if (!Actor.paused)
            {
                if ((this.foe.stateBytes[0] == 2) || (this.foe.stateBytes[0] == 3)) {
                    setState((byte) 7, this.foe);
                }
                else {
                    this.animator.setTransform(0);

                    int dist = approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY);

                    if (dist > GameLoop.toFixed(30)) {
                        this.waypointX = (this.foe.posX + GameLoop.nextRandom(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                        waypointY = (this.foe.posY + GameLoop.nextRandom(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                        startAttack(this.waypointX, waypointY);
                    }
                    else
                    {
                        // Transform 2 mirrors the sprite when the foe is to the left.
                        if (this.posX > this.foe.posX) {
                            this.animator.setTransform(2);
                        } else {
                            this.animator.setTransform(0);
                        }

                        // Attack cycle: 133 winds up, then 134 if depths differ by at most 1;
                        // after 134 comes 135; after 135 the actor re-approaches a random point
                        // within 15 units of the foe.
                        switch (getStateIcon(this))
                        {
                        case 133:
                            if (!this.animator.isFinished())
                                break;
                            if (GameLoop.abs(this.foe.depth - this.depth) <= 1) {
                                applyAnimation(this, 134, this.stateBytes[1], 1);
                            }
                            else {
                                applyAnimation(this, 133, this.stateBytes[1], 1);
                            }

                            break;
                        case 134:
                            if (!this.animator.isFinished())
                                break;
                            applyAnimation(this, 135, this.stateBytes[1], 1);

                            // The hit (action 525) lands only after 134 finishes, within 30 units,
                            // within one depth and at the target.
                            if ((dist <= GameLoop.toFixed(30)) && (GameLoop.abs(this.depth - this.foe.depth) < 2) && (isAtTarget())) {
                                this.foe.handleAction(525, this);
                            }
                            break;
                        case 135:
                            if (!this.animator.isFinished())
                                break;
                            applyAnimation(this, 0, this.stateBytes[1], 1);

                            this.waypointX = (this.foe.posX + GameLoop.nextRandom(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                            waypointY = (this.foe.posY + GameLoop.nextRandom(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                            startAttack(this.waypointX, waypointY);

                            break;
                        default:
                            this.speed = 0;
                            updateSpriteScale();
                            applyAnimation(this, 133, this.stateBytes[1], 1);
                        }

                        moveActor(this, true);
                    }
                }
            }
            break;
        case 41:
            if (this.stateBytes[3] == 0) {
                setAnimation(33);
            }
            else if (this.aiDelay > 800)
            {
                // Once aiDelay passes 800 the actor returns to the state stored in stateBytes[7].
                setAnimation(this.stateBytes[7]);
            }
            else {
                this.speed = 0;
                updateSpriteScale();

                // Bits 2 and 3 of the angle give one of four facings; for example, angle 13 gives
                // 13 >> 2 & 3 = 3.
                this.stateBytes[1] = ((byte) (angleTo(this.foe.posX, this.foe.posY) >> 2 & 0x3));

                applyFacing();
            }

            break;
        case 33:
            if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) >= engageRange) {
                setState((byte) 0, null);

            }
            else if (this.stateBytes[3] == 0) {
                Actor nearest = null;

                for (actor = firstActor; actor != null; actor = actor.nextActor) {
                    // Pickup candidates are state-7 actors with stateBytes[8] in 0 to 8.
                    if ((actor.stateBytes[0] == 7) && (actor.stateBytes[8] >= 0) && (actor.stateBytes[8] < 9)) {
                        int distB = approxDistance(actor.posX - this.posX, actor.posY - this.posY);

                        // nearestDist is static and shared by all actors; it only holds this
                        // search's result when nearest is non-null.
                        if ((nearest == null) || (distB < nearestDist)) {
                            nearestDist = distB;
                            nearest = actor;
                        }
                    }
                }

                pickupTarget = nearest;

                // With no candidate in pickupRange, the actor releases any held tile and moves to
                // state 35.
                if ((pickupTarget != null) && (nearestDist < pickupRange)) {
                    setAnimation(34);
                } else {
                    if (this.animVariant != -1) {
                        stepTile();
                    }

                    setAnimation(35);
                }
            }
            else if (findNearestTile()) {
                setAnimation(31);
            }
            else {
                setAnimation(36);
            }

            break;
        case 29:
            this.speed = 0;
            updateSpriteScale();

            if (this.animVariant == -1) {
                this.stateBytes[1] = ((byte) (angleTo(this.foe.posX, this.foe.posY) >> 2 & 0x3));

                applyFacing();

                pursue();
            }
            else {
                this.stateBytes[1] = ((byte) (angleTo(this.foe.posX, this.foe.posY) >> 2 & 0x3));

                applyFacing();

                attackOrRetreat();

                if ((!isAtTarget()) && (!findNearestTile()))
                {
                    setAnimation(38);
                }
            }

            break;
        case 34:
            if ((approxDistance(this.pickupTarget.posX - this.posX, this.pickupTarget.posY - this.posY) >= GameLoop.toFixed(16)) && (this.stateBytes[3] == 0)) {
                startAttack(this.pickupTarget.posX, this.pickupTarget.posY);
            }
            else {
                // Setting 33 directly makes the following setAnimation(41) start from state 33,
                // not 34.
                stateBytes[6] = 33;

                setAnimation(41);
                this.waitTimer = 0;
            }

            break;
        case 26:
            if (approxDistance(Actor.player.posX - this.posX, Actor.player.posY - this.posY) < engageRange) {
                this.foe = this.foe;
                setAnimation(27);
            }

            break;
        case 27:
            if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) < activeSkill)
            {
                if (this.stateBytes[3] == 0) {
                    this.waypointX = this.foe.posX;
                    this.waypointY = this.foe.posY;
                    setAnimation(40);
                } else {
                    pursue();
                }
            }
            else {
                startAttack(this.foe.posX, this.foe.posY);
            }
            break;
        case 28:
            int distA = approxDistance(this.waypointX - this.posX, this.waypointY - this.posY);

            int tolerance = 0;
            // From level 2, tolerance grows as stats[0] falls below stats[1]. For example, with
            // stats[1] 100 and stats[0] 40, tolerance is 60 × playerTeam / 100.
            if (this.level >= 2)
                tolerance = (this.stats[1] - this.stats[0]) * playerTeam / this.stats[1];
            // pursue sets flankCounter to -1 when a flank starts, so the first tick heads to the
            // chosen waypoint without picking a new one.
            if (this.flankCounter < 0) {
                this.flankCounter = 0;
                startAttack(this.waypointX, this.waypointY);
            } else {
                computeWaypoint();

                startAttack(this.waypointX, this.waypointY);
                // Close enough to the waypoint: stop, clear the flank count and resume pursuit.
                if (distA < tolerance + getMoveDelay() / 4) {
                    halt();

                    this.flankCounter = 0;

                    pursue();
                }
            }

            break;
        default:
            break;
        }
    }

    private void pursue() {
        if (this.foe == null) {
            setState((byte) 0, null);
        } else {
            byte previousState = stateBytes[6];
            setAnimation(29);

            // A flank needs flankCounter of at least level × 100 + 200, which is 400 at level 2,
            // and a roll of 80 or less.
            if ((this.flankCounter >= this.level * 100 + 200) && (GameLoop.nextRandom(0, 100) <= 80)) {
                computeWaypoint();

                setAnimation(28);
                this.timer = 2000;
                this.flankCounter = -1;
            } else if ((previousState == 29) && (previousState != stateBytes[6])) {
                this.flankCounter = 0;
            }
        }
    }

    private void attackOrRetreat() {
        // A player in state 2 sends the actor to state 38 before any tile logic.
        if (Actor.player.stateBytes[0] == 2) {
            setAnimation(38);
        }
        else if (this.animVariant != -1) {
            if (this.foe == null) {
                setState((byte) 13, null);
            }
            else if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) < fleeRange) {
                // A foe inside fleeRange sends the actor to state 33.
                setAnimation(33);
            }
            else if (!canMoveDirection(GameState.tileGrid[this.cachedTile][(this.cachedSlot + 3)], GameLoop.toFixed(this.destX), GameLoop.toFixed(this.destY), this.foe.posX, this.foe.posY)) {
                stepTile();

                pursue();
            }
            else {
                setAnimation(29);
            }
        } else {
            // cachedTile is bounds-checked here because the actor may hold no tile.
            if ((this.cachedTile >= 0) && (this.cachedTile < GameState.tileGrid.length)) {
                GameState.tileGrid[this.cachedTile][(this.cachedSlot + 2)] = 0;
            }

            if (!findNearestTile()) {
                setAnimation(38);
            } else {
                setAnimation(31);
            }

        }

    }

    // Picks a random waypoint near the foe, behind it when it is a player in mode 5.
    private void computeWaypoint() {
        int delay = getMoveDelay();

        // A foe in state 1 in mode 5 on a tile gets a waypoint behind it: (facing + 2) & 3. The
        // waypoint is delay/4 to delay/2 along that side and up to delay/2 across it.
        if ((this.foe.stateBytes[0] == 1) && (mode == 5) && (this.foe.animVariant != -1))
        {
            int dir = this.foe.facingDir + 2 & 3;
            switch (dir) {
            case 0:
                this.waypointX = (this.foe.posX + GameLoop.nextRandom(delay / 4, delay / 2));

                this.waypointY = (this.foe.posY + GameLoop.nextRandom(-delay / 2, delay / 2));
                break;

            case 3:
                this.waypointX = (this.foe.posX + GameLoop.nextRandom(-delay / 2, delay / 2));

                this.waypointY = (this.foe.posY + GameLoop.nextRandom(delay / 4, delay / 2));
                break;

            case 2:
                this.waypointX = (this.foe.posX - GameLoop.nextRandom(delay / 4, delay / 2));

                this.waypointY = (this.foe.posY + GameLoop.nextRandom(-delay / 2, delay / 2));
                break;

            case 1:
                this.waypointX = (this.foe.posX + GameLoop.nextRandom(-delay / 2, delay / 2));

                this.waypointY = (this.foe.posY - GameLoop.nextRandom(delay / 4, delay / 2));
            }

        }
        else
        {
            // Otherwise the waypoint lies on this actor's side of the foe. The offset is delay/8
            // to delay/4 on the negative-difference side and delay/6 to delay/3 on the other.
            if (this.foe.posX - this.posX < 0) {
                this.waypointX = (this.foe.posX + GameLoop.nextRandom(delay / 8, delay / 4));
            } else {
                this.waypointX = (this.foe.posX - GameLoop.nextRandom(delay / 6, delay / 3));
            }

            if (this.foe.posY - this.posY < 0) {
                this.waypointY = (this.foe.posY + GameLoop.nextRandom(delay / 6, delay / 3));
            } else {
                this.waypointY = (this.foe.posY - GameLoop.nextRandom(delay / 8, delay / 4));
            }

            // Mask 0xFFFFFF1F clears bits 5 to 7 of the tile flags. When the absolute masked value
            // minus this depth is over 2, the foe's own position is used.
            if (GameLoop.abs(GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(this.waypointX), GameLoop.fromFixed(this.waypointY))) & 0xFFFFFF1F) - this.depth > 2)
            {
                this.waypointX = this.foe.posX;
                this.waypointY = this.foe.posY;
            }
        }
    }

    /**
     * aiMode 0, set by resetPath, makes state 32 check engageRange instead of calling
     * attackOrRetreat.
     */
    private int aiMode;

    private int waypointX = 0;
    private int waypointY = 0;
    // Game actor: combat AI, movement and attacks.

    // Combo timing table, difficulty entries per combo step
    public static byte[] offsetY;
    public static byte[] extraBytes;
    // Charge accumulated while staying near the partner
    static int charge;
    // Row stride of the combo timing table
    public static int difficulty = 3;
    // Distance at which the partner is dropped
    static final int attackRange = GameLoop.toFixed(128);
    /**
     * The charge added per update is the rounded rate times frameDelta.
     */
    private static int chargeRate = GameLoop.toFixed(20);
    private static int chargeRateAlt = GameLoop.toFixed(40);
    private static int chargeRateSpecial = GameLoop.toFixed(60);
    // Actor this one stays next to while charging
    Actor partner;
    // Combat AI state (see updateState)
    private byte actionType;
    // Combo step within the current attack
    private byte actionSub;
    // Set when an attack input arrives during hit recovery
    private boolean attackQueued;
    // Last valid position, restored after a blocked move
    private int altPosX;
    private int cooldown5;
    // Current attack animation
    private int animFrame3;
    private int animStep2;
    // Ticks spent in the current attack phase
    private int idleTimer = 0;

    // Combat AI state machine, run every tick. actionType:
    //   0 = pick a target and choose an attack   1 = wind-up and hit
    //   2 = hit recovery                         3 = combo follow-up or finish
    //   4 = lunge strike (130 wind-up, 131 flight, 132 recovery)
    //   6 = walk toward a distant target
    private void updateState()
    {
        // Refresh the facing toward the target.
        if (target2 != null)
        {
            // A quarter of the result is stored as the four-way facing. Case 6 reads it as 0 = +x,
            // 1 = -y, 2 = -x, 3 = +y.
            stateBytes[1] = (byte)(distanceToCell(target2.posX, target2.posY) / 4);
            // A target flagged 0x20 whose stateBytes[6] is 7 is dropped, and the AI restarts from
            // state 0.
            if ((target2.flags & 0x20) == 32 && target2.stateBytes[6] == 7)
            {
                target2 = null;
                actionType = 0;
            }
        }
        switch (actionType)
        {
        // ── 0: acquire a target and choose an attack ──────────────────────
        case 0:
            actionSub = 0;
            // Any of these flags resets the actor to its default state.
            if (GameLoop.isDone(6) || GameLoop.isDone(3) || GameLoop.isDone(10) || GameLoop.isDone(4) || 
                GameLoop.isDone(12) || GameLoop.isDone(1) || GameLoop.isDone(8) || GameLoop.isDone(2) || 
                GameLoop.isDone(14))
            {
                animator.setTransform(0);
                changeState(0);
                break;
            }
            // Together, flags 11 and 5 decide the behaviour: below 10 the actor never walks after
            // a far target, and at 1 or less it swings even with no target.
            int sum = GameLoop.flags[11] + GameLoop.flags[5];
            if (!GameLoop.isDone(11) && !GameLoop.isDone(5) && sum < 10)
            {
                // Play the idle clip.
                applyAnimation(this, 133, stateBytes[1], -1);
            }
            else
            {
                // Re-acquire a target if there is none or it is no longer valid.
                if (target2 == this || target2 == null || target2.stats[0] <= 0 || target2.stateBytes[0] == 6)
                    target2 = findTarget(this, false);
                if (target2 == null)
                {
                    if (sum <= 1)
                    {
                        actionType = 1;
                        animFrame3 = 134;
                        animStep2 = 1;
                        applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                        idleTimer = 0;
                        // The recursive call runs state 1 in this same tick. State 1 never calls
                        // updateState, so the recursion stops there. The position checks at the
                        // end of this method run once for the inner call and again for the outer
                        // one.
                        updateState();
                    }
                    else
                    {
                        applyAnimation(this, 133, stateBytes[1], -1);
                    }
                }
                else
                {
                    // Target too far above or in state 2/3: drop it and swing at nothing.
                    if (target2.depth > depth + 2 || target2.stateBytes[0] == 2 || target2.stateBytes[0] == 3)
                    {
                        target2 = null;
                        actionType = 1;
                        animFrame3 = 134;
                        animStep2 = 1;
                        applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                        idleTimer = 0;
                        updateState();
                        break;
                    }
                    clearPath();
                    int dist = GameLoop.fromFixed(distanceToActor(target2));
                    if (dist <= 30)
                    {
                        // ── Close: start the combo ──
                        if (GameLoop.isDone(11) || GameLoop.isDone(5))
                        {
                            actionType = 1;
                            if ((target2.flags & 0x400) == 1024)
                            {
                                // Target already flagged 0x400 -> start at combo step 5 (149).
                                actionSub = 5;
                                animFrame3 = 149;
                            }
                            else
                            {
                                animFrame3 = 134;
                            }
                            applyAnimation(this, animFrame3, stateBytes[1], 1);
                            idleTimer = 0;
                            // Face the target and stand beside it, unless that spot is blocked.
                            if (target2.posX < this.posX)
                            {
                                animator.setTransform(2);
                                // The actor stands 24 units on its own side of the target,
                                // mirrored (transform 2) when the target is to the left. If that
                                // spot is blocked, x falls back to the last valid value.
                                posX = target2.posX + GameLoop.toFixed(24);
                                if (GameState.isBlocked(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), depth, 2))
                                    posX = altPosX;
                            }
                            else
                            {
                                animator.setTransform(0);
                                posX = target2.posX - GameLoop.toFixed(24);
                                if (GameState.isBlocked(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), depth, 2))
                                    posX = altPosX;
                            }
                            // The tile one row below the target, with bits 0xE0 masked off, must
                            // be on this actor's layer. Otherwise the attack is abandoned and the
                            // actor returns to idle. The same rule is repeated wherever the actor
                            // snaps to the target's row.
                            if ((GameState.getTile(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(target2.posY) + 1)) & ~0xE0) == depth)
                                posY = target2.posY + GameLoop.toFixed(1);
                            else
                            {
                                actionType = 0;
                                animFrame3 = 0;
                                animStep2 = -1;
                                applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                            }
                        }
                    }
                    else if (dist <= 70)
                    {
                        // ── Mid (30..70): start a lunge (state 4, start 130) ──
                        if (GameLoop.isDone(11) || GameLoop.isDone(5))
                        {
                            actionType = 4;
                            animFrame3 = 130;
                            animStep2 = 1;
                            idleTimer = 0;
                            applyAnimation(this, 130, stateBytes[1], animStep2);
                            if (target2.posX < this.posX)
                                animator.setTransform(2);
                            else
                                animator.setTransform(0);
                        }
                    }
                    else if (sum >= 10)
                    {
                        // ── Far (sum>=10): walk toward the target (state 6, 167) ──
                        actionType = 6;
                        animFrame3 = 167;
                        animStep2 = -1;
                        applyAnimation(this, 167, stateBytes[1], animStep2);
                        updateState();
                    }
                    else
                    {
                        // Far otherwise: drop the target and swing at nothing.
                        target2 = null;
                        actionType = 1;
                        animFrame3 = 134;
                        animStep2 = 1;
                        applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                        idleTimer = 0;
                        updateState();
                    }
                }
            }
            GameState.refreshPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
            break;
        // ── 1: wind-up and hit ────────────────────────────────────────────
        case 1:
            // While the wind-up clip plays, the timer stays at 0, so the hit delay counts from the
            // end of the clip. Meanwhile the target is pinned in state 16 next to the attacker
            // every tick.
            if (!animator.isFinished())
            {
                idleTimer = 0;
                if (target2 != null && target2.stats[0] > 0)
                {
                    // Hold the target next to us while the attack winds up.
                    target2.moveToPoint(posX, posY);
                    target2.setState((byte)16, this);
                    target2.actionQueued = true;
                }
            }
            // The hit lands once the timer reaches the step's entry in the timing table.
            if (idleTimer >= offsetY[actionSub * difficulty])
            {
                if (target2 != null && target2.stats[0] > 0)
                {
                    int savedX = posX;
                    markAttacker(this);
                    int strideDelta;
                    // Combo step 3 moves the collision box toward the target.
                    if (actionSub == 3)
                    {
                        if (target2.posX < posX)
                            strideDelta = -offsetY[(actionSub + 1) * difficulty + 2];
                        else
                            strideDelta = offsetY[(actionSub + 1) * difficulty + 2];
                        // The x corners (even indices) are shifted only for this one collision
                        // test. The matching subtraction below must stay paired with this, or the
                        // box drifts by the stride on every step-3 hit.
                        corners[0] += strideDelta;
                        corners[2] += strideDelta;
                        corners[4] += strideDelta;
                        corners[6] += strideDelta;
                    }
                    else
                    {
                        strideDelta = 0;
                    }
                    // moveActor returning true means the box is blocked. The attacker then keeps
                    // its pre-hit x, shifted back by the stride on step 3.
                    if (moveActor(this, true))
                    {
                        posX = savedX;
                        if (actionSub == 3)
                            posX -= GameLoop.toFixed(strideDelta);
                    }
                    if (actionSub == 3)
                    {
                        corners[0] -= strideDelta;
                        corners[2] -= strideDelta;
                        corners[4] -= strideDelta;
                        corners[6] -= strideDelta;
                    }
                    hasAttackTarget();
                    GameState.refreshPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
                    animator.setPosition(GameLoop.fromFixed(posX) - TileMap.getScrollX(), GameLoop.fromFixed(posY) - TileMap.getScrollYOffset());
                    if ((target2.flags & 3) != 3)
                    {
                        // The command packs an argument into the high byte and the command code
                        // (0x0D) into the low byte. Only the low 8 bits of saveSlot survive.
                        target2.handleAction((GameState.saveSlot & 0xFF) << 8 | 0x000D, this);
                        int fx;
                        int fy;
                        if (actionSub < 5 && target2 != null)
                        {
                            // The effect appears 8 units toward the attacker's side of the target
                            // and 32 units above it. For steps 5 and up it appears at the target's
                            // own position.
                            int side = posX - target2.posX < 0 ? -1 : 1;
                            fx = GameLoop.toFixed(8) * side;
                            fy = -GameLoop.toFixed(32);
                        }
                        else
                        {
                            fy = 0;
                            fx = 0;
                        }
                        if (target2 != null)
                            GameState.spawnEffect(fx + target2.posX, fy + target2.posY, 16, 0, 0, -1);
                    }
                    // Step 0 restarts the target's cooldown, while later steps add to it. For
                    // example, step 0 with entry 1 at 20 leaves the cooldown at 120.
                    if (actionSub == 0)
                        target2.cooldown5 = 0;
                    target2.cooldown5 += offsetY[actionSub * difficulty + 1] + 100;
                    if (target2 != null && target2.stats[0] > 0)
                    {
                        target2.setState((byte)16, this);
                        // The condition reads step 4, or (bit 31 set and step 2 or more). Flag
                        // 0x400 makes the next combo start at step 5 (frame 149) and blocks the
                        // reaction clip below.
                        if (actionSub == 4 || (target2.flags & 0x80000000) == 0x80000000 && actionSub >= 2)
                        {
                            target2.flags |= 0x400;
                            if ((target2.flags & 0x800) != 2048)
                                clearPending();
                        }
                        idleTimer = 0;
                        target2.actionQueued = true;
                    }
                    if (actionSub == 4)
                    {
                        GameState.playSound(1, 13, true);
                        GameState.shakeScreen();
                    }
                    else
                    {
                        GameState.playSound(1, 13, true);
                    }
                }
                else
                {
                    // stateBytes[1]==2 -> dir -1, otherwise +1.
                    moveInDirection((stateBytes[1] != 2) ? 1 : -1, 0);
                }
                actionType = 2;
                attackQueued = false;
                // Each combo step owns three frames from 134: wind-up at 134 + 3*step, hit at +1,
                // recovery at +2. For example, step 2 uses 140, 141 and 142. The recovery-frame
                // list in state 3 (136, 139 ... 154) relies on this layout.
                animFrame3 = actionSub * 3 + 134 + 1;
                animStep2 = 1;
                idleTimer = 0;
                applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                if (target2 != null)
                {
                    // Pick the target's reaction animation.
                    int spd;
                    if (actionSub < 2)
                    {
                        if (actionSub == 0)
                            spd = 28;
                        else if ((target2.flags & 0x80000000) == 0x80000000)
                            spd = 28;
                        else
                            spd = 155;
                    }
                    else
                    {
                        // The shift applies to (actionSub - 2), so step 2 gives 157, step 3 gives
                        // 159 and step 4 gives 161.
                        spd = (actionSub - 2 << 1) + 157;
                    }
                    if ((target2.flags & 0x400) != 1024 && actionSub <= 5)
                    {
                        applyAnimation(target2, spd, target2.stateBytes[1], 1);
                        // The index is facing * 8, one dirOffsets group per facing. Reaction clip
                        // 28 is never mirrored.
                        if (dirOffsets[(target2.stateBytes[1] << 2) << 1] >= 0 && spd != 28)
                            target2.animator.setTransform(2);
                        else
                            target2.animator.setTransform(0);
                    }
                }
            }
            break;
        // ── 2: hit recovery ───────────────────────────────────────────────
        case 2:
            // Attack input during recovery is remembered, so state 3 can chain a follow-up even
            // after the key is released.
            if (GameLoop.isDone(11) || GameLoop.isDone(5))
                attackQueued = true;
            if (animator.isFinished())
            {
                actionType = 3;
                idleTimer = 0;
            }
            break;
        // ── 3: combo follow-up or finish ──────────────────────────────────
        case 3:
            if (GameLoop.isDone(11) || GameLoop.isDone(5) || attackQueued)
            {
                if (target2 == null || target2.stats[0] <= 0)
                {
                    actionType = 0;
                    actionSub = 0;
                    break;
                }
                // Steps from 149 run up to combo step 7, the others up to 5.
                if (animFrame3 >= 149 && animFrame3 < 152 && actionSub < 7 || actionSub < 5)
                    actionSub++;
                if (animFrame3 >= 149 && animFrame3 < 154 && actionSub < 7 || actionSub < 5)
                {
                    // A target with bit 31 and 0x400 both set skips straight to combo step 5.
                    if ((target2.flags & 0x80000000) == 0x80000000 && (target2.flags & 0x400) == 1024 && target2.stats[0] > 0
                        && actionSub < 5)
                        actionSub = 5;
                    actionType = 1;
                    animFrame3 = actionSub * 3 + 134;
                    animStep2 = 1;
                    idleTimer = 0;
                    applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                    if (target2.posX < posX)
                    {
                        // Each follow-up step slides the attacker by that step's stride toward the
                        // target.
                        posX -= GameLoop.toFixed(offsetY[actionSub * difficulty + 2]);
                        animator.setTransform(2);
                    }
                    else
                    {
                        posX += GameLoop.toFixed(offsetY[actionSub * difficulty + 2]);
                        animator.setTransform(0);
                    }
                    GameState.refreshPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
                    break;
                }
            }
            if (animFrame3 != 136 && animFrame3 != 139 && 
                animFrame3 != 142 && animFrame3 != 145 && 
                animFrame3 != 148 && animFrame3 != 151 && animFrame3 != 154)
            {
                // Advance to the recovery frame once the step's wait is over.
                if (actionSub < 5 && idleTimer < offsetY[actionSub * difficulty + 1])
                    break;
                animFrame3++;
                applyAnimation(this, animFrame3, stateBytes[1], 1);
                if (target2 != null && target2.stats[0] > 0)
                {
                    target2.setState((byte)16, this);
                    target2.actionQueued = true;
                }
                break;
            }
            // Recovery frame finished -> idle.
            if (animator.isFinished())
            {
                idleTimer = 0;
                actionSub = 0;
                actionType = 0;
            }
            break;
        // ── 4: lunge strike ───────────────────────────────────────────────
        case 4:
            if (strikeTarget_state(this) == 132 && animator.isFinished())
            {
                // Recovery clip (132) finished -> idle and line up with the target.
                actionType = 0;
                if (target2 != null && 
                    (GameState.getTile(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(target2.posY) + 1)) & ~0xE0) == depth)
                    posY = target2.posY + GameLoop.toFixed(1);
                break;
            }
            if (strikeTarget_state(this) == 130)
            {
                // Wind-up (130): head for the target's position over 250 ticks.
                idleTimer = 0;
                if (animator.isFinished())
                {
                    // Velocity is the offset to the captured spot divided by 250, the same limit
                    // the flight phase waits for before striking. Integer division truncates, so
                    // an offset smaller than 250 fixed-point units on an axis gives zero velocity
                    // on that axis.
                    targetX2 = target2.posX;
                    targetY2 = target2.posY;
                    velX = (targetX2 - posX) / 250;
                    velY = (targetY2 - posY) / 250;
                    idleTimer = 0;
                    applyAnimation(this, 131, stateBytes[1], 1);
                    break;
                }
            }
            else if (idleTimer >= 250)
            {
                // After the flight, the strike only lands if the target is still alive and within
                // 60 units.
                if (target2 != null && target2.stats[0] > 0 && GameLoop.fromFixed(distanceToActor(target2)) < 60)
                {
                    if ((target2.flags & 3) != 3)
                    {
                        target2.handleAction((GameState.stepSub & 0xFF) << 8 | 0x000D, this);
                        int fx = (posX - target2.posX < 0 ? -1 : 1) * GameLoop.toFixed(8);
                        int fy = -GameLoop.toFixed(32);
                        GameState.spawnEffect(fx + target2.posX, fy + target2.posY, 16, 0, 0, -1);
                    }
                    target2.cooldown5 = 800;
                    if (target2.stats[0] > 0)
                    {
                        int tx = target2.posX;
                        // Put the target 24 px beyond us along the lunge.
                        if (velX < 0)
                            target2.posX = posX - GameLoop.toFixed(24);
                        else
                            target2.posX = posX + GameLoop.toFixed(24);
                        markAttacker(target2);
                        if (moveActor(target2, true))
                            target2.posX = tx;
                        target2.hasAttackTarget();
                        target2.setState((byte)16, this);
                        idleTimer = 0;
                        target2.actionQueued = true;
                        GameState.playSound(1, 13, true);
                    }
                }
                applyAnimation(this, 132, stateBytes[1], 1);
                break;
            }
            if (strikeTarget_state(this) == 131)
            {
                // In flight (131): advance by the fixed-point velocity.
                posX += velX * GameLoop.deltaMs;
                posY += velY * GameLoop.deltaMs;
                markAttacker(this);
                // Hitting any actor other than the target, or a blocked move, ends the lunge early
                // and returns to state 0.
                Actor blocker = resolveCollision(this, firstActor, true, false);
                if (blocker != null && blocker != target2 || moveActor(this, true))
                {
                    actionType = 0;
                }
            }
            GameState.refreshPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
            break;
        // ── 6: walk toward a distant target ───────────────────────────────
        case 6:
            animator.setTransform(0);
            if (!GameLoop.isDisabled(11) && !GameLoop.isDisabled(5))
            {
                if (target2 != null && target2.stats[0] > 0)
                {
                    if (GameLoop.fromFixed(distanceToActor(target2)) <= 70)
                    {
                        // Close enough: start a lunge.
                        actionType = 4;
                        animFrame3 = 130;
                        animStep2 = 1;
                        idleTimer = 0;
                        applyAnimation(this, 130, stateBytes[1], 1);
                        if (target2.posX < posX)
                            animator.setTransform(2);
                        else
                            animator.setTransform(0);
                        if ((GameState.getTile(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(target2.posY) + 1)) & ~0xE0) == depth)
                            posY = target2.posY + GameLoop.toFixed(1);
                        else
                        {
                            actionType = 0;
                            animFrame3 = 0;
                            animStep2 = -1;
                            applyAnimation(this, animFrame3, stateBytes[1], -1);
                        }
                        updateState();
                        break;
                    }
                    int[] dir = {0, 0};
                    animFrame3 = 167;
                    animStep2 = -1;
                    clearPath();
                    // Walk in the facing direction.
                    if (stateBytes[1] == 2)
                        dir[0] = -1;
                    if (stateBytes[1] == 0)
                        dir[0] = 1;
                    if (stateBytes[1] == 1)
                        dir[1] = -1;
                    if (stateBytes[1] == 3)
                        dir[1] = 1;
                    moveInDirection(dir[0], dir[1]);
                    applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                    break;
                }
                actionType = 0;
                animFrame3 = 0;
                animStep2 = -1;
                applyAnimation(this, animFrame3, stateBytes[1], animStep2);
                break;
            }
            actionType = 0;
            animFrame3 = 0;
            animStep2 = -1;
            applyAnimation(this, animFrame3, stateBytes[1], 1);
            break;
        default:
            break;
        }
        if (target2 != null && (actionType == 1 || actionType == 2 || actionType == 3))
        {
            if ((GameState.getTile(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(target2.posY) + 1)) & ~0xE0) == depth)
                posY = target2.posY + GameLoop.toFixed(1);
            else
            {
                actionType = 0;
                animFrame3 = 0;
                animStep2 = -1;
                applyAnimation(this, animFrame3, stateBytes[1], -1);
            }
        }

        // After every state, an actor whose move is blocked is put back at its last valid position
        // and layer. The target gets the same treatment, since the combo and lunge both move it.
        markAttacker(this);
        if (moveActor(this, false))
        {
            posX = altPosX;
            posY = altPosY;
            depth = cachedIndex;
            GameState.refreshPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
        }
        if (target2 != null && moveActor(target2, false))
        {
            target2.posX = target2.altPosX;
            target2.posY = target2.altPosY;
            target2.depth = target2.cachedIndex;
        }
    }

    private static void advanceLevel()
    {
        // A lastKey of 5 is the final value, so nothing advances past it.
        if (GameState.lastKey == 5)
        {
            return;
        }
        GameState.levelProgress = 0;
        resetSlot(GameState.lastKey + 1);
    }

    private void chaseAndAttack()
    {

        // Any pending key ends the charge, and a partner left in state 3 is returned to state 0.
        if (GameLoop.getJustPressedKey() > 0)
        {
            changeState(0);
            charge = 0;
            if (partner.stateBytes[0] == 3)
                partner.setState((byte)0, null);
            return;
        }
        if (partner.stateBytes[0] == 6)
        {
            partner = null;
            clearAttackTarget();
            return;
        }
        if (partner == null)
        {
            clearAttackTarget();
        }
        int dist = approxDistance(partner.posX - posX, partner.posY - posY);
        // A moving partner is dropped at twice attackRange, or when its stateBytes[6] is 7. The
        // exception is game mode 61, where the partner is the player.
        if (partner.speed > 0)
        {
            if (dist >= attackRange << 1)
            {
                clearAttackTarget();
                return;
            }
            if (partner.stateBytes[6] == 7 && (Actor.gameMode != 61 || partner != Actor.player))
            {
                clearAttackTarget();
                return;
            }
        }
        if (dist > attackRange)
        {
            // Partner out of range.
            clearAttackTarget();
            return;
        }
        // The actor walks toward the partner only when it is at least 48 units away and the two
        // are not touching. Any such step resets the charge.
        if (dist >= GameLoop.toFixed(48) && !isTouching(this, partner, false))
        {
            // Step toward the partner at the per-frame speed.
            charge = 0;
            int targetX = partner.posX;
            int targetY = partner.posY;
            speed = stats[7];
            heading = GameLoop.fromFixed(computeAngle(targetX - posX, targetY - posY));
            // Speed is divided by GameState.speedDivisor before scaling the sine and cosine of the
            // heading, so stats[7] is a per-divisor speed.
            velX = GameLoop.fixedSin(heading) * (speed / GameState.speedDivisor);
            velY = GameLoop.fixedCos(heading) * (speed / GameState.speedDivisor);
            stateBytes[1] = (byte)(angleToDir(heading) / 4);
            updateMovement(true);
            applyAnimation(this, 167, stateBytes[1], -1);
            resetMotion();
            GameState.refreshPosition(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
            return;
        }
        if (partner.stateBytes[0] == 3 && partner.stateBytes[6] != 17 && partner.stateBytes[6] != 9 && partner.stateBytes[6] != 7)
        {
            // React according to the partner's aggression: >=95 -> 9, >=2 -> 17, else 7.
            if (partner.aggression >= 95)
            {
                partner.setState((byte)9, GameState.currentAttacker);
            }
            else if (partner.aggression >= 2)
            {
                partner.setState((byte)17, null);
            }
            else
            {
                partner.setState((byte)7, GameState.currentAttacker);
                // The partner's aggression is re-rolled between its current value and 95.
                partner.aggression = GameLoop.nextRandom(partner.aggression, 95);
            }
        }
        applyAnimation(this, 0, stateBytes[1], -1);
        if (partner.stateBytes[0] == 3)
        {
            // Flying or swimming partners use the alternate rate.
            if (!partner.isFlying() && !partner.isSwimming())
                charge += GameLoop.fromFixed(chargeRate * GameLoop.deltaMs);
            else
                charge += GameLoop.fromFixed(chargeRateAlt * GameLoop.deltaMs);
        }
        else
        {
            // flagE charges 1.5x faster.
            if (partner.flagE)
                charge += GameLoop.fromFixed(chargeRateSpecial * (GameLoop.deltaMs + GameLoop.deltaMs / 2));
            else
                charge += GameLoop.fromFixed(chargeRateSpecial * GameLoop.deltaMs);
        }
        // The charge is clamped at its cap before finishAction, so it never exceeds toFixed(100).
        if (charge >= GameLoop.toFixed(100))
        {
            charge = GameLoop.toFixed(100);
            finishAction();
        }
    }

    private void clearAttackTarget()
    {
        changeState(0);
        charge = 0;
        partner = null;
    }

    public static int approxDistance(int dx, int dy)
    {
        // dist ~= (dx + dy) - (5/8) min.
        if (dx < 0)
            dx = -dx;
        if (dy < 0)
            dy = -dy;
        int min = dx <= dy ? dx : dy;
        // 1/2 + 1/4 - 1/8 = 5/8 of the smaller axis is removed. For example, dx 30 and dy 40 give
        // 70 - 15 - 7 + 3 = 51, against a true length of 50.
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
    }

    // Direction from (x1, y1) to (x2, y2), masked to 0..15.
    public static int directionTo(int x1, int y1, int x2, int y2)
    {
        return (computeDirection(x2 - x1, y2 - y1) & 0xF);
    }

    private void strikeTarget(Actor victim)
    {
        // This is a squared distance, so the 900 limits below mean 30 units (30 * 30).
        int dist = distanceSqToActor(victim);
        if (dist <= 0)
            return;
        // The alternate target (unless it is our own target) uses altThreshold.
        boolean bossVariant = (victim == altTarget && victim != target);
        // The hit gate starts from the rounded range. It loses 60 when actionTimer is 16, then the
        // aggression (or altThreshold) and the stat-2 value, and is clamped at 0. For example,
        // range 100 with aggression 30 and stat 10 gives gate 60, so chance is rolled from 40
        // upward.
        int gate = GameLoop.fromFixed(range);
        if (actionTimer == 16)
            gate -= 60;
        gate = (bossVariant ? gate - altThreshold : gate - aggression2);
        gate -= GameState.weaponStat(stateBytes[3], 2);
        if (gate < 0)
            gate = 0;
        int chance = GameLoop.nextRandom(100 - gate, 100);
        // A miss needs all four conditions: a non-zero gate, stateBytes[3] below 8, the victim
        // beyond 30 units, and a roll under stat 8. With gate 0 the strike always lands.
        if (gate != 0 && stateBytes[3] < 8 && dist > 900 && chance < GameState.weaponStat(stateBytes[3], 8))
        {
            // Missed: impact somewhere near the victim.
            if (stateBytes[3] > 0)
                GameState.spawnImpact(victim.posX + GameLoop.toFixed(GameLoop.nextRandom(-32, 33)), victim.posY + GameLoop.toFixed(GameLoop.nextRandom(-32, 33)), 1);
        }
        else
        {
            int dx = posX - victim.posX;
            int dy = posY - victim.posY;
            int damage = GameState.weaponStat(stateBytes[3], 3);
            if (victim.stateBytes[0] == 4)
            {
                // State 4 victims take 15 more at close range.
                if (dist < 900)
                    damage += 15;
            }
            else if (victim.stateBytes[0] == 2 || victim.stateBytes[0] == 3)
            {
                // Impact effect beside the victim.
                int sx, sy;
                if (GameLoop.abs(dx) > GameLoop.abs(dy))
                {
                    sx = -((dx < 0) ? -1 : 1) * GameLoop.toFixed(8);
                    sy = 0;
                }
                else
                {
                    sy = -((dx < 0) ? -1 : 1) * GameLoop.toFixed(8);
                    sx = 0;
                }
                GameState.spawnImpact(sx + victim.posX, sy + victim.posY, 1);
            }
            if (stateBytes[3] == 8)
            {
                // Weapon type 8: impact, sound and a projectile near the victim.
                int secondary = GameState.weaponStat(stateBytes[3], 1);
                GameState.spawnImpact(victim.posX, victim.posY, 8);
                GameState.playSound(1, 14, true);
                int rx = victim.posX + (((dx < 0) ? -1 : 1)) * GameLoop.toFixed(GameLoop.nextRandom(1, 4) * GameLoop.nextRandom(1, 4));
                int ry = victim.posY + (((dy < 0) ? -1 : 1)) * GameLoop.toFixed(GameLoop.nextRandom(1, 4) * GameLoop.nextRandom(1, 4));
                GameState.fireProjectile(rx, ry, damage, secondary, lastTarget);
            }
            else if (stateBytes[3] == 9)
            {
                // Weapon type 9 launches along the strike vector.
                GameState.launchProjectile(victim.posX - posX, victim.posY - posY, this);
            }
            else
            {
                // Other weapons deal damage directly (command 6).
                victim.handleAction((damage & 0xFF) << 8 | 0x0006, this);
            }
            // Report the kill; victims with flag 0x20 count as type 2.
            if (victim != null && victim.stats[0] <= 0 && stateBytes[3] != 8 && stateBytes[3] != 9)
                if ((victim.flags & 0x20) == 32)
                    GameState.registerKill(2);
                else
                    GameState.registerKill(0);
        }
    }

    // Reads the directional keys into dir[0] and dir[1], each -1, 0 or 1.
    private static void readDirection(int[] dir)
    {
        dir[1] = 0;
        dir[0] = 0;
        if (GameLoop.isPositive(3) || GameLoop.isPositive(10))
            dir[0] = -1;
        if (GameLoop.isPositive(4) || GameLoop.isPositive(12))
            dir[0] = 1;
        if (GameLoop.isPositive(1) || GameLoop.isPositive(8))
            dir[1] = -1;
        if (GameLoop.isPositive(2) || GameLoop.isPositive(14))
            dir[1] = 1;
    }
    public static int lastMoveX;

    public static int aimTicks;

    public static Actor[] allActors;

    static int battleTicks;

    static int lastAnim;

    public static byte[] scoreDecayA;

    public static byte[] scoreDecayB;

    public static int lastMoveY;

    public static int cameraX;

    public static int eventFlags;

    public static int bonusTimer;

    public static int moveSpeed;

    public static int idleCounter;

    static int moveDx;

    static int moveDy;

    public static int accelX;

    public static int accelY;

    public static int activeCount;

    public static int facing;

    public static boolean canPush;

    private Actor childActor;

    public int animVariant;

    private int animKind;

    private int axisFlag;

    private int baseTicks;

    private int targetX2;

    private int targetY2;

    public int pathStep;

    private int flickerTimer;

    private int flickerLimit;

    private int flickerPhase;

    private int createdAt;

    // Tile records keep their height in the bits outside 0xe0; 0x40 is a tile flag.
    private boolean tryAttach(int cell, int dirX, int dirY) {
        // Diagonal input, mode 7 and a reachable actor all fall through and return false.
        boolean bool = false;
        if (mode != 7 && !isReachable(this) && (dirX == 0 || dirY == 0)) {
            // targetX2 and targetY2 start at the current position and are overwritten with the
            // centre of each tile examined, even when no move follows.
            this.targetX2 = this.posX;
            this.targetY2 = this.posY;
            this.baseTicks = 2;
            int upperCell;
            int lowerCell;
            if (dirX != 0 && dirY == 0) {
                // A sideways climb aims at the neighbouring column two rows up; an upward climb
                // tries three rows up first, then two rows up as the lower candidate.
                upperCell = cell + dirX - (TileMap.getMapWidth() << 1);
                if ((GameState.getRecordHeight(cell) & 0xFFFFFF1F) != this.depth) {
                    return bool;
                }
                lowerCell = -1;
            } else if (dirY < 0) {
                upperCell = cell - TileMap.getMapWidth() * 3;
                lowerCell = cell - (TileMap.getMapWidth() << 1);
            } else if ((GameState.getRecordHeight(cell - TileMap.getMapWidth()) & 0x40) != 0) {
                upperCell = cell - TileMap.getMapWidth();
                lowerCell = -1;
            } else {
                lowerCell = -1;
                upperCell = cell;
            }
            // Candidates outside the width * height grid are ignored rather than wrapped.
            int k = TileMap.getMapWidth() * TileMap.getMapHeight();
            if (upperCell >= 0 && upperCell < k) {
                int m = GameState.getRecordHeight(upperCell) & 0xFFFFFF1F;
                int n = upperCell / TileMap.getMapWidth();
                // Targets are tile centres: with a map width of 20, cell 45 is row 2, column 5,
                // giving pixel (88, 40) before toFixed.
                this.targetX2 = GameLoop.toFixed((upperCell - TileMap.getMapWidth() * n << 4) + 8);
                this.targetY2 = GameLoop.toFixed((n << 4) + 8);
                // A climb needs a tile exactly two levels above the current depth and no running
                // attack.
                if (m - 2 == this.depth && this.attackTimer == 0) {
                    // The player must keep pushing: until pathStep reaches 4 a call only counts it
                    // up and reports success without moving; a committed move sets pathStep back
                    // to -1.
                    if (this == Actor.player && 4 > this.pathStep) {
                        this.pathStep++;
                        return true;
                    }
                    this.pathStep = -1;
                    int row = cell / TileMap.getMapWidth();
                    int col = cell - TileMap.getMapWidth() * row;
                    if (dirX != 0 && dirY == 0) {
                        this.posX = GameLoop.toFixed(((dirX < 0) ? 16 : 0) + (col << 4));
                        this.posY = GameLoop.toFixed((row << 4) + 8 - 1);
                    } else if (dirY < 0) {
                        this.posX = GameLoop.toFixed((col << 4) + 8 - 1);
                        this.posY = GameLoop.toFixed((row << 4) + 8 - 3);
                    } else {
                        this.posX = GameLoop.toFixed((col << 4) + 8 - 1);
                        if ((GameState.getRecordHeight(cell - TileMap.getMapWidth()) & 0x40) != 0) {
                            this.posY = GameLoop.toFixed((row << 4) + 12 - 1);
                        } else {
                            this.posY = GameLoop.toFixed((row << 4) + 16 + 12 - 1);
                        }
                    }
                    // depth takes the new tile's height, and lastHealth -1 marks a climb, whereas
                    // a drop stores its landing height there.
                    this.depth = m;
                    this.lastHealth = -1;
                    this.desiredDirX = dirX;
                    this.desiredDirY = dirY;
                    return true;
                }
            }
            if (dirY < 0 && lowerCell >= 0 && lowerCell < k) {
                int m = GameState.getRecordHeight(lowerCell) & 0xFFFFFF1F;
                int n = lowerCell / TileMap.getMapWidth();
                this.targetX2 = GameLoop.toFixed((lowerCell - TileMap.getMapWidth() * n << 4) + 8);
                this.targetY2 = GameLoop.toFixed((n << 4) + 8);
                if (m - 2 == this.depth && this.attackTimer == 0) {
                    // The lower, two-rows-up candidate needs a longer hold, with pathStep counting
                    // to 8 here.
                    if (this == Actor.player && 8 > this.pathStep) {
                        this.pathStep++;
                        return true;
                    }
                    this.pathStep = -1;
                    int row = cell / TileMap.getMapWidth();
                    this.posX = GameLoop.toFixed((cell - TileMap.getMapWidth() * row << 4) + 8 - 1);
                    this.posY = GameLoop.toFixed((row << 4) + 8 - 3);
                    this.depth = m;
                    this.lastHealth = -1;
                    this.desiredDirX = dirX;
                    this.desiredDirY = dirY;
                    return true;
                }
            }
            // Nothing to climb onto: look for a lower tile to drop down to.
            this.baseTicks = 3;
            this.targetX2 = this.posX;
            int landingCell;
            if (dirX != 0 && dirY == 0) {
                // No drop is tried leftward from column 0 or rightward at column mapCols *
                // colStride / 16.
                if (dirX < 0 && GameLoop.fromFixed(this.posX) / 16 == 0
                        || dirX > 0 && TileMap.mapCols * TileMap.colStride / 16 == GameLoop.fromFixed(this.posX) / 16) {
                    return bool;
                }
                // A sideways drop looks two rows down in the neighbouring column and aims 10
                // pixels along; a downward drop looks three rows down, an upward one at the row
                // above.
                landingCell = cell + dirX + (TileMap.getMapWidth() << 1);
                int row = landingCell / TileMap.getMapWidth();
                this.targetX2 = this.posX + GameLoop.toFixed(10) * dirX;
                this.targetY2 = GameLoop.toFixed((row << 4) + 8);
            } else if (dirY > 0) {
                landingCell = TileMap.getMapWidth() * 3 + cell;
                this.targetY2 = GameLoop.toFixed((landingCell / TileMap.getMapWidth() << 4) + 8);
            } else {
                landingCell = cell - TileMap.getMapWidth();
                this.targetY2 = this.posY;
            }
            if (landingCell >= 0 && landingCell < k) {
                int m = GameState.getRecordHeight(landingCell) & 0xFFFFFF1F;
                // A drop only reports true; position and depth stay unchanged here, and the
                // landing height is kept in lastHealth.
                if (m + 2 == this.depth && this.attackTimer == 0) {
                    this.lastHealth = m;
                    this.pathStep = -1;
                    bool = true;
                }
            }
        }
        return bool;
    }

    private void setDefaultLimits() {
        this.stats[1] = 150;
        this.stats[0] = 150;
    }

    private static void accumulateOffsets() {
        // Sums fields 2 and 3 of each 4-int entryData record.
        moveDx = 0;
        moveDy = 0;
        int i = collisionCount << 2;
        for (int j = 0; j < i; j += 4) {
            moveDx += entryData[j + 2];
            moveDy += entryData[j + 3];
        }
    }

    private void updateFlicker() {
        // Only animKind -1 actors flicker. The phase flips each time the timer runs out, and
        // flickerLimit halves after each phase 0, so flashes speed up until integer halving
        // reaches 0 and the actor is released; from 800 that takes ten halvings.
        if (this.animKind != -1)
            return;
        if (this.flickerPhase == 0 && this.flickerLimit > 0)
            insertSorted(this);
        if (this.flickerTimer > 0) {
            this.flickerTimer -= GameLoop.deltaMs;
            if (this.flickerTimer <= 0) {
                if (this.flickerPhase == 0)
                    this.flickerLimit /= 2;
                this.flickerPhase ^= 0x1;
                this.flickerTimer = this.flickerLimit;
            }
        } else {
            // A spent or unset timer restarts at flickerLimit without flipping the phase.
            this.flickerTimer = this.flickerLimit;
        }
        if (this.flickerLimit <= 0) {
            // The parent's link to this child (spawnChild links the two both ways) is cleared
            // before this actor is released.
            this.linked.linked = null;
            release();
        }
    }

    public static int getFrameX(int index, int frame) {
        // actorTable rows hold 5 values per frame; getFrameX reads the first and getFrameY the
        // second.
        return GameLoop.toFixed(GameState.actorTable[index][frame * 5]);
    }

    /**
     * Facing codes set below are 0 right, 1 up, 2 left and 3 down. Diagonal or zero input returns
     * at once.
     */
    private void moveStep(int cell, int dx, int dy) {
        int i = 0;
        if (dx != 0 && dy == 0) {
            // Moving across the current axis while facing the way of travel only sets eventFlags
            // to 5 (sideways it also shifts posX by half a tile); otherwise tryStep runs only when
            // one of the two isPositive checks holds.
            if (this.axisFlag != 0) {
                if (dx < 0) {
                    if (this.facingDir == 2) {
                        eventFlags = 5;
                        this.posX -= GameLoop.toFixed(16) / 2;
                        return;
                    }
                    if (!GameLoop.isPositive(3) && !GameLoop.isPositive(10))
                        return;
                    tryStep(dx, dy);
                    return;
                }
                if (this.facingDir == 0) {
                    eventFlags = 5;
                    this.posX += GameLoop.toFixed(16) / 2;
                    return;
                }
                if (!GameLoop.isPositive(4) && !GameLoop.isPositive(12))
                    return;
                tryStep(dx, dy);
                return;
            }
            if (this.facingDir == 3)
                cell -= TileMap.getMapWidth();
        } else if (dx == 0 && dy != 0) {
            if (this.axisFlag != 1) {
                if (dy < 0) {
                    if (this.facingDir == 1) {
                        eventFlags = 5;
                        return;
                    }
                    if (!GameLoop.isPositive(1) && !GameLoop.isPositive(8))
                        return;
                    tryStep(dx, dy);
                    return;
                }
                if (this.facingDir == 3) {
                    eventFlags = 5;
                    return;
                }
                if (!GameLoop.isPositive(2) && !GameLoop.isPositive(14))
                    return;
                tryStep(dx, dy);
                return;
            }
            if (dy < 0)
                cell -= TileMap.getMapWidth();
            if (this.facingDir == 2) {
                cell++;
            } else {
                cell--;
            }
        } else {
            return;
        }
        int j = GameState.getRecordHeight(cell);
        int k = j & 0xFFFFFF1F;
        // A 0x40 tile does not block while facing 0 or 2.
        if ((j & 0x40) == 64 && (this.facingDir == 2 || this.facingDir == 0))
            i = 1;
        // A tile two or more levels up blocks, but canPush is still set when the tile beyond it is
        // lower than depth + 2.
        if (k - 2 >= this.depth && i == 0) {
            if (dx < 0) {
                cell--;
            } else if (dx > 0) {
                cell++;
            } else if (dy < 0) {
                cell -= TileMap.getMapWidth();
            } else if (dy > 0) {
                cell += TileMap.getMapWidth();
            }
            if ((GameState.getRecordHeight(cell) & 0xFFFFFF1F) - 2 < this.depth) {
                canPush = true;
                lastMoveX = dx;
                lastMoveY = dy;
                aimTicks = 0;
                activeCount = 250;
                if (dx > 0)
                    facing = 0;
                if (dx < 0)
                    facing = 2;
                if (dy > 0)
                    facing = 3;
                if (dy < 0)
                    facing = 1;
            } else {
                canPush = false;
            }
        } else if (eventFlags == 0) {
            eventFlags = 5;
        } else {
            canPush = true;
            eventFlags = 0;
            lastMoveX = dx;
            lastMoveY = dy;
            aimTicks = 0;
            activeCount = 250;
            if (dx > 0)
                facing = 0;
            if (dx < 0)
                facing = 2;
            if (dy > 0)
                facing = 3;
            if (dy < 0)
                facing = 1;
        }
    }

    private void aimAtActor(Actor target) {
        aimAt(target.posX, target.posY);
    }

    /**
     * dir holds {dx, dy} and is changed in place so that only one axis moves.
     */
    private void moveWithInput(int[] dir) {
        boolean found = false;
        if (eventFlags == 0) {
            // Holding the same direction only turns the actor until 400 ms have passed.
            if (dir[0] == lastMoveX && dir[1] == lastMoveY) {
                activeCount = 250;
                if (dir[0] > 0)
                    facing = 0;
                if (dir[0] < 0)
                    facing = 2;
                if (dir[1] > 0)
                    facing = 3;
                if (dir[1] < 0)
                    facing = 1;
                aimTicks += GameLoop.deltaMs;
                if (aimTicks < 400)
                    return;
            }
            aimTicks = 0;
        }
        int oldX = this.posX;
        int oldY = this.posY;
        // While axisFlag is 1, only vertical motion applies, at half of accelY scaled by
        // frameDelta.
        if (this.axisFlag == 1 && dir[1] != 0) {
            dir[0] = 0;
            this.posY += GameLoop.fromFixed((accelY >> 1) * GameLoop.deltaMs) * dir[1];
            int height = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX),
                    GameLoop.fromFixed(this.posY) + 8)) & 0xFFFFFF1F;
            if (this.facingDir == 0) {
                if (dir[1] < 0) {
                    this.animFrame = this.animVariant == 0 ? 14 : 11;
                    height = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX),
                            GameLoop.fromFixed(this.posY) - 8)) & 0xFFFFFF1F;
                } else {
                    this.animFrame = this.animVariant == 0 ? 13 : 10;
                }
            } else if (dir[1] > 0) {
                this.animFrame = this.animVariant == 0 ? 14 : 11;
                height = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX) - 8,
                        GameLoop.fromFixed(this.posY))) & 0xFFFFFF1F;
            } else {
                this.animFrame = this.animVariant == 0 ? 13 : 10;
                height = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX) - 8,
                        GameLoop.fromFixed(this.posY) - 8)) & 0xFFFFFF1F;
            }
            // Any probed tile two or more levels above depth undoes the step.
            if (height >= this.depth + 2) {
                this.posY = oldY;
                return;
            }
        }
        if (this.axisFlag == 0 && dir[0] != 0) {
            dir[1] = 0;
            // With canPush set and either isPositive check true, posX stays put; otherwise
            // animVariant 1 moves at half of accelX and other variants at a quarter.
            if (!canPush || !GameLoop.isPositive(11) && !GameLoop.isPositive(5)) {
                if (this.animVariant == 1) {
                    this.posX += GameLoop.fromFixed(accelX / 2 * GameLoop.deltaMs) * dir[0];
                } else {
                    this.posX += GameLoop.fromFixed((accelX >> 2) * GameLoop.deltaMs) * dir[0];
                }
            }
            int currentDepth = this.depth;
            int aheadTile = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX) + 8,
                    GameLoop.fromFixed(this.posY)));
            int baseHeight = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(oldX),
                    GameLoop.fromFixed(oldY))) & 0xFFFFFF1F;
            int aheadHeight = aheadTile & 0xFFFFFF1F;
            int aheadFlag = (aheadTile & 0x40) == 64 ? 1 : 0;
            boolean climbing = isClimbing();
            if (this.facingDir == 1) {
                if (dir[0] < 0) {
                    this.animFrame = this.animVariant == 0 ? 14 : 10;
                    int behindTile = GameState.getRecordHeight(TileMap.cellIndex(0,
                            GameLoop.fromFixed(this.posX) - 8, GameLoop.fromFixed(this.posY)));
                    aheadFlag = (behindTile & 0x40) == 64 ? 1 : 0;
                    aheadHeight = behindTile & 0xFFFFFF1F;
                } else {
                    this.animFrame = this.animVariant == 0 ? 13 : 11;
                }
                // Facing 1, a 0x40 tile keeps the starting tile's height as base only while
                // climbing; otherwise the base is the flagged tile's height, or the current depth
                // if the tile is unflagged.
                if (aheadFlag == 0 || !climbing) {
                    if (aheadFlag != 0) {
                        baseHeight = aheadHeight;
                    } else {
                        baseHeight = currentDepth;
                    }
                }
            } else if (dir[0] > 0) {
                this.animFrame = this.animVariant == 0 ? 14 : 10;
                baseHeight = currentDepth;
            } else {
                this.animFrame = this.animVariant == 0 ? 13 : 11;
                aheadHeight = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX) - 8,
                        GameLoop.fromFixed(this.posY))) & 0xFFFFFF1F;
                baseHeight = currentDepth;
            }
            // The step is refused when the tile ahead is at least two levels above the chosen
            // base.
            baseHeight += 2;
            if (aheadHeight >= baseHeight) {
                this.posX = oldX;
                return;
            }
        }
        int previousFacing = this.facingDir;
        // The probe point lies 8 pixels, half a tile, ahead along dir.
        moveStep(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX) + (dir[0] << 3),
                GameLoop.fromFixed(this.posY) + (dir[1] << 3)), dir[0], dir[1]);
        if (eventFlags == 5 && !GameLoop.isPositive(11) && !GameLoop.isPositive(5)) {
            // Blocked: search two to four tiles ahead for a spot to move over to.
            int cell = TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY));
            int dx = dir[0];
            int dy = dir[1];
            if (dx != 0) {
                if (this.facingDir == 3) {
                    cell -= TileMap.getMapWidth();
                }
                for (int step = 2; step <= 4; step++) {
                    int probe = step * dx + cell;
                    int tile = GameState.getRecordHeight(probe);
                    int height = tile & 0xFFFFFF1F;
                    if (this.facingDir == 1) {
                        if ((tile & 0x40) != 0) {
                            beginTransition(probe, dx, dy);
                            found = true;
                            break;
                        }
                    } else if (this.facingDir == 3 && height - 2 >= this.depth) {
                        int below = probe + TileMap.getMapWidth();
                        if ((GameState.getRecordHeight(below) & 0xFFFFFF1F) == this.depth) {
                            beginTransition(below, dx, dy);
                            found = true;
                            break;
                        }
                    }
                }
            } else {
                if (this.facingDir == 2) {
                    cell++;
                } else {
                    cell--;
                }
                for (int step = 2; step <= 4; step++) {
                    int probe = cell + step * dy * TileMap.getMapWidth();
                    int tile = GameState.getRecordHeight(probe);
                    int height = tile & 0xFFFFFF1F;
                    int open;
                    // In the vertical search the probe column is offset one cell by facing, and a
                    // match needs an unflagged tile two or more levels up whose side neighbour is
                    // at the actor's depth.
                    if ((tile & 0x40) == 0) {
                        open = 1;
                    } else {
                        open = 0;
                    }
                    height -= 2;
                    if (height >= this.depth) {
                        if (this.facingDir == 2) {
                            probe--;
                            if ((GameState.getRecordHeight(probe) & 0xFFFFFF1F) == this.depth && open != 0) {
                                beginTransition(probe, dx, dy);
                                found = true;
                                break;
                            }
                        } else if (this.facingDir == 0) {
                            probe++;
                            if ((GameState.getRecordHeight(probe) & 0xFFFFFF1F) == this.depth && open != 0) {
                                beginTransition(probe, dx, dy);
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (found) {
                this.actionTimer = 14;
            } else {
                // With no spot found and axisFlag 1, posX moves 7 pixels right, or 8 left when the
                // facing before moveStep was 2.
                if (this.axisFlag == 1) {
                    int x = this.posX;
                    this.posX = (previousFacing != 2 ? GameLoop.toFixed(7) : -GameLoop.toFixed(8)) + x;
                }
                this.animVariant = -1;
                GameState.stepDelay = 8;
            }
        }
    }

    public static int getFrameY(int index, int frame) {
        return GameLoop.toFixed(GameState.actorTable[index][frame * 5 + 1]);
    }

    /**
     * Skipped when lastKey is above 3 unless forced. Each call lowers lastKey by one, never below
     * 0, and restarts the moveSpeed timer.
     */
    public static void applyPenalty(boolean force) {
        if (GameState.lastKey > 3 && !force)
            return;
        if (GameState.lastKey > 4) {
            // Subtracting idleCounter - 8 leaves idleCounter at exactly 8.
            idleCounter -= idleCounter - 8;
        } else if (eatCounts[GameState.lastKey] > 0) {
            idleCounter -= eatCounts[GameState.lastKey];
        } else {
            idleCounter -= scoreDecayA[GameState.lastKey];
        }
        if (idleCounter <= 0)
            idleCounter = 0;
        if (GameState.lastKey > 4) {
            // idleCounter is 8 at this point, so this adds 2 to penaltyB.
            penaltyB -= idleCounter - 10;
        } else if (eatCounts[GameState.lastKey] > 0) {
            penaltyB -= frameOffsetX[GameState.lastKey];
        } else {
            penaltyB -= scoreDecayB[GameState.lastKey];
        }
        if (penaltyB <= 0)
            penaltyB = 0;
        GameState.lastKey--;
        if (GameState.lastKey < 0)
            GameState.lastKey = 0;
        moveSpeed = 0;
    }

    static void updateWorld() {
        // Dead actors are unlinked before any list walk below.
        unlinkDead();
        cameraX += GameLoop.deltaMs;
        if (!Actor.inItemChoice) {
            moveSpeed += GameLoop.deltaMs;
            // Past 25000 the game pauses. From 30000 on it unpauses and applies a penalty, unless
            // a 0x20-flagged actor passes checkActor.
            if (moveSpeed > 25000 &&
                    !Actor.paused)
                Actor.paused = true;
            if (GameState.lastKey <= 3) {
                GameState.flagA = false;
            } else {
                GameState.flagA = true;
            }
            boolean found = false;
            for (Actor actor1 = firstActor; actor1 != null; actor1 = actor1.nextActor) {
                if ((actor1.flags & 0x20) == 32 &&
                        GameState.checkActor(actor1)) {
                    // Taking back frameDelta cancels the increment above, so moveSpeed holds still
                    // while such an actor exists.
                    if (moveSpeed >= 30000)
                        moveSpeed -= GameLoop.deltaMs;
                    GameState.flagA = true;
                    found = true;
                    break;
                }
            }
            if (!found && moveSpeed >= 30000) {
                Actor.paused = false;
                applyPenalty(false);
            }
        } else {
            // During item choice the timer does not advance and lastKey drops to 0.
            GameState.lastKey = 0;
        }
        Actor.gameMode = GameLoop.deltaMs;
        Actor actor = firstActor;
        listHead = null;
        while (actor != null) {
            // nextActor is read before update2 so that update2 may unlink the actor.
            Actor actor1 = actor.nextActor;
            // An actor with stats[0] of -1 is skipped entirely.
            if (actor.stats[0] == -1) {
                actor = actor1;
                continue;
            }
            actor.update2();
            actor = actor1;
        }
        for (Actor actor1 = firstActor; actor1 != null; actor1 = actor1.nextActor) {
            if (actor1.stats[0] != -1)
                if (GameState.checkCanStart()) {
                    if (TileMap.cellIndexAt(Actor.player.posX, Actor.player.posY) != TileMap
                            .cellIndexAt(actor1.posX, actor1.posY))
                        continue;
                    // animKind -1 actors are the ones updateFlicker queues on its own during phase
                    // 0.
                    if (actor1.stateBytes[0] == 5 && actor1.animKind == -1)
                        continue;
                    insertSorted(actor1);
                } else {
                    if (actor1.stateBytes[0] == 5 && actor1.animKind == -1)
                        continue;
                    insertSorted(actor1);
                }
        }
        int i = 0, j = 0;
        collectNearbyIds();
        if (allActors != null)
            for (i = 0; i < edgeDeltas.length; i++) {
                // Entries of -1 or past the end of allActors are skipped.
                if (edgeDeltas[i] == -1 || edgeDeltas[i] >= allActors.length)
                    continue;
                if (GameState.checkCanStart())
                    if (TileMap.cellIndexAt(Actor.player.posX, Actor.player.posY) !=
                            edgeDeltas[i])
                        continue;
                for (Actor actor1 = allActors[edgeDeltas[i]]; actor1 != null; actor1 = actor1.nextActor) {
                    if ((actor1.flags & 0x100) == 256 &&
                            actor1.depth < 0)
                        continue;
                    insertSorted(actor1);
                    // lastAnim counts actors queued this frame and is reset at the end.
                    lastAnim++;
                    if ((actor1.carrier != null ||
                            actor1.carried != null) && actor1.animator != null)
                        actor1.animator.advance(GameLoop.deltaMs);
                    // Collected actors revert to their default flags after 16 seconds.
                    if (actor1.animKind == 2 || actor1.animKind == 5 || actor1.animKind == 3 ||
                            actor1.animKind == 4 || actor1.animKind == 6 || actor1.animKind == 7)
                        if (actor1.collectedFlag == 1 &&
                                elapsedTime - actor1.createdAt >= 16000)
                            if (!actor1.canReachTarget()) {
                                actor1.flags = actor1.defaultFlags;
                                actor1.collectedFlag = 0;
                                actor1.animator = null;
                            }
                }
            }
        // Spawn routed actors whose start point has come near the player.
        if (GameState.routeData != null)
            if (GameState.pendingAction < 0 ||
                    GameState.phaseOf(GameState.pendingAction) != 2)
                for (i = 0; i < edgeDeltas.length; i++) {
                    if (edgeDeltas[i] == -1)
                        continue;
                    short[] arrayOfShort = GameState.routeData[edgeDeltas[i]];
                    if (arrayOfShort != null)
                        for (j = 0; j < arrayOfShort.length; j += 7) {
                            int m = approxDistance(arrayOfShort[j] -
                                    GameLoop.fromFixed(Actor.player.posX), arrayOfShort[j + 1] -
                                    GameLoop.fromFixed(Actor.player
                                            .posY));
                            // A record spawns within colStride of the player, and one at (0, 0)
                            // counts as empty.
                            if (m < TileMap.colStride &&
                                    arrayOfShort[j + 6] == 0) {
                                if (arrayOfShort[j] == 0 &&
                                        arrayOfShort[j + 1] == 0)
                                    continue;
                                Actor actor1 = GameState.spawnActor(arrayOfShort[j], arrayOfShort[j + 1],
                                        arrayOfShort[j + 2], 2, arrayOfShort[j + 4]);
                                // An actor that can already reach its target is released and its
                                // record left unmarked, so it is tried again later.
                                if (actor1.canReachTarget()) {
                                    actor1.release();
                                    continue;
                                }
                                // moveCounter and pathOffset keep the route bucket and record
                                // offset for this actor.
                                actor1.moveCounter = edgeDeltas[i];
                                actor1.pathOffset = j;
                                arrayOfShort[j + 6] = 1;
                            }
                        }
                }
        lastAnim = 0;
        hitCount = battleTicks;
    }

    private static void setFade(int ticks) {
        // 255 sets all eight low bits of blockedDirs.
        blockedDirs = 255;
        bonusTimer = ticks;
    }

    static {
        accelX = GameLoop.toFixed(26);
        accelY = GameLoop.toFixed(22);
        mode = 0;
        activeCount = 0;
        facing = 0;
        canPush = false;
        eatCounts = new byte[6];
        frameOffsetX = new byte[6];
        // entryData holds four 4-int entries, so accumulateOffsets needs collisionCount of at most
        // 4.
        entryData = new int[16];
    }
    static int visibleCount;
    public static short[] frameTransformIds;
    public static byte[] transformFlags;
    static int targetCell;
    static int optionCount;
    public static boolean frozen;
    static int[] edgeDeltas = new int[9];
    public static int[] menuFlags = new int[13];
    public static boolean anyStopped = false;
    public static int chargeTime = 0;
    public static boolean pendingWasPlaying = false;
    Actor next;
    private Actor enemy;
    private Actor linked;
    public int kind;
    public int animIndex;
    public int variant;
    public int stance;
    public int tick;
    private boolean locked;
    private byte pendingByte;
    private int pathCenterX;
    private int pathCenterY;
    private int pathHalfDx;
    private int pathHalfDy;
    private int pathLength;
    private int pathDx;
    private int pathDy;
    private int pathSpeed;
    private int range;
    private int damageTaken;
    private int shotsFired;
    private int damageDealt;
    private int lifetime;
    int targetSpeed = 0;
    int index = 0;
    private boolean hidden = false;
    public boolean knockedDown = false;
    private int fireTimer = 0;

    static void drawSelection() {
        anyStopped = false;
        Actor groupStart = Actor.firstActor;
        // invalidateVisual runs once per run of equal depth, when the depth changes, so each depth
        // is flushed once only while actors of the same depth are adjacent in the chain.
        for (Actor actor = groupStart; actor != null; actor = actor.nextActor) {
            if (actor.depth != groupStart.depth) {
                GameState.invalidateVisual(groupStart);
                groupStart = actor;
            }
            actor.update();
        }
        // Flushes the last group, which the loop never reaches.
        GameState.invalidateVisual(groupStart);
        // anyStopped is cleared above and may be set during the updates; when it is set, the
        // player gets a second update this frame.
        if (anyStopped) {
            Actor.player.update();
        }
        if (GameState.idleFrames == 16) {
            if ((Actor.player.flags & 0x2000) != 0) {
                // The marker value is chargeTime as a percentage of 1500: 750 gives 50, then
                // converted to fixed point.
                GameState.drawMarker(GameLoop.toFixed(Actor.chargeTime * 100 / 1500), GameLoop.fromFixed(Actor.player.posX) - TileMap.getScrollX(), GameLoop.fromFixed(Actor.player.posY) - TileMap.getScrollYOffset(), 0xff0000, 249);
                Actor.player.flags &= ~0x2000;
            } else {
                if (mode != 11 && !GameState.confirmB && !GameState.hudHidden) {
                    Actor.chargeTime = 0;
                }
                Actor.player.flags &= ~4;
            }
        }
        Actor player = Actor.player;
        if (charge > 0) {
            int screenX = GameLoop.fromFixed(player.posX) - TileMap.getScrollX();
            int screenY = GameLoop.fromFixed(player.posY) - TileMap.getScrollYOffset();
            int color;
            int markerId;
            if (player.carried.stateBytes[0] == 3) {
                color = 0xffff00;
                markerId = 248;
            } else {
                markerId = 247;
                color = 65280;
            }
            GameState.drawMarker(charge, screenX, screenY, color, markerId);
        }
        if (mode != 8 && mode != 9) {
            if (Actor.player != controlledActor && !GameState.choiceToggle && mode != 11 && !Actor.frozen && GameState.menuKey == -1 && GameState.basePath == "") {
                Actor nearby = Actor.player.findActorAt(attackRange);
                if (nearby != null) {
                    SpriteFont reticle = GameState.fonts[47];
                    int frame = GameLoop.frames % reticle.getGlyphIndex(0);
                    reticle.drawElementAt(GameLoop.graphics, 0, frame, nearby.animator.positionX, nearby.animator.positionY, 0);
                }
            }
        } else {
            Actor.visibleCount++;
            // In modes 8 and 9, lastTarget must be non-null.
            Actor selected = Actor.lastTarget;
            int blink = Actor.visibleCount;
            if (!selected.hidden) {
                int worldX = GameLoop.fromFixed(selected.posX);
                int worldY = GameLoop.fromFixed(selected.posY);
                int l3 = worldX - TileMap.getScrollX();
                int i2 = worldY - TileMap.getScrollYOffset();
                // corner brackets around the selected actor, pulsing in colour
                GameLoop.setColor(blink * 10 & 0xff | (0xff00 | (blink * 10 & 0xff) << 16));
                // Each pair of calls draws two 8-pixel arms meeting at one corner of a 32 by 32
                // box centred on the actor's screen position.
                GameLoop.drawLine(l3 - 16, i2 - 16, l3 - 8, i2 - 16);
                GameLoop.drawLine(l3 - 16, i2 - 16, l3 - 16, i2 - 8);
                GameLoop.drawLine(l3 - 16, i2 + 16, l3 - 8, i2 + 16);
                GameLoop.drawLine(l3 - 16, i2 + 16, l3 - 16, i2 + 8);
                GameLoop.drawLine(l3 + 16, i2 - 16, l3 + 8, i2 - 16);
                GameLoop.drawLine(l3 + 16, i2 - 16, l3 + 16, i2 - 8);
                GameLoop.drawLine(l3 + 16, i2 + 16, l3 + 8, i2 + 16);
                GameLoop.drawLine(l3 + 16, i2 + 16, l3 + 16, i2 + 8);
            }
        }
    }

    /**
     * Level records are 7 ints per entry; fields 0 and 1 are returned converted to fixed point.
     */
    public static int getSpriteStart(int i, int j) {
        return GameLoop.toFixed(GameState.levelData[i][j * 7]);
    }

    private void snapToActor(Actor actor) {
        snapTo(actor.posX, actor.posY);
    }

    public static int getSpriteEnd(int i, int j) {
        return GameLoop.toFixed(GameState.levelData[i][j * 7 + 1]);
    }

    /**
     * Cross product of the direction (k, l) with the point (i1, j1) measured from the segment end;
     * its sign tells which side of the line the point lies on, and 0 means collinear. Each product
     * is rounded back from fixed point.
     */
    private static int computeOrientation(int i, int j, int k, int l, int i1, int j1) {
        int endX = i + k;
        int endY = j + l;
        return GameLoop.fromFixed((j1 - endY) * (i - endX)) - GameLoop.fromFixed((i1 - endX) * (j - endY));
    }

    public static int getStateIcon(Actor actor) {
        int icon = -1;
        // The three tests together mean none of bits 31, 29 and 17 is set; Integer.MIN_VALUE is
        // 0x80000000.
        if ((actor.flags & 0x80000000) != Integer.MIN_VALUE && (actor.flags & 0x20000000) != 536870912
                && (actor.flags & 0x20000) != 131072) {
            int pose = actor.spriteSet - 14;
            int frame = actor.animator.sequenceIndex;
            int direction = actor.stateBytes[1];
            if (actor.knockedDown) {
                // faceActor stores a 0..15 direction when it sets knockedDown; dividing by 4
                // reduces it to 0..3.
                direction = actor.stateBytes[1] / 4;
            }
            switch (pose) {
                case 0:
                    icon = frame - direction * 34;
                    break;
                case 1:
                    icon = frame - direction * 96 + 34;
                    break;
                case 2:
                    icon = frame + 130;
                    break;
                case 3:
                    icon = frame + 165;
                    break;
                case 4:
                    icon = frame + 166 - direction * 3;
                    break;
                default:
                    break;
            }
        } else {
            int frame = actor.animator.sequenceIndex;
            // A zero stateBytes[1] uses the frame directly, avoiding a division by zero. Example:
            // stateBytes[1] = 2 and frame 12 give 12 / 10 = 1, so icon 166.
            switch (actor.stateBytes[1] != 0 ? frame / (actor.stateBytes[1] * 5) : frame) {
                case 0:
                    icon = 0;
                    break;
                case 1:
                    icon = 166;
                    break;
                case 2:
                    icon = 167;
                    break;
                case 3:
                    icon = 28;
                    break;
                case 4:
                    icon = 29;
                    break;
                default:
                    break;
            }
        }
        return icon;
    }

    /**
     * Each call discards earlier bounds and leaves minBound and maxBound as the smaller and larger
     * of the two blended values.
     */
    private static void expandBounds(int i, int j, int k, int l) {
        maxBound = minBound = GameLoop.dot(i, j, 0, 0);
        int i1 = GameLoop.dot(k, l, i, j);
        if (i1 < minBound)
            minBound = i1;
        else
        if (i1 > maxBound)
            maxBound = i1;
    }

    /**
     * With flag set, the distance of speed from 1000 goes to addHealth when above and to
     * addMoveTime when below. Without it, only a shortfall below 2050 is handled, or below 3300
     * when stateBytes[0] is 3. Example: speed 1800 without the flag calls addMoveTime(250).
     */
    private void adjustEnergy(boolean flag) {
        if (flag) {
            if (speed > 1000)
                addHealth(speed - 1000);
            else
            if (speed < 1000)
                addMoveTime(1000 - speed);
        } else {
            int k = 2050;
            if (stateBytes[0] == 3)
                k = 3300;
            if (speed < k)
                addMoveTime(k - speed);
        }
    }

    /**
     * Cheap atan2 substitute without trigonometry: 804 raw units stand for a half turn, so a half
     * turn scales to GameLoop.toFixed(128). When i equals a large j the raw value is about 201,
     * which scales to 32 whole units, one eighth of the circle. Adding 1 to |j| keeps both
     * divisors nonzero at the origin.
     */
    private static int computeAngle(int i, int j) {
        int k = GameLoop.abs(j) + 1;
        int i1 = 0;
        if (i >= 0)
            i1 = 201 - ((i - k) * 201) / (i + k);
        else
            i1 = 603 - ((i + k) * 201) / (k - i);
        if (j < 0)
            i1 = -i1;
        i1 = i1 * GameLoop.toFixed(128) / 804;
        // The mask wraps negative angles from the j < 0 branch into 0 to GameLoop.toFixed(256) - 1,
        // provided toFixed(256) is a power of two.
        return i1 & GameLoop.toFixed(256) - 1;
    }

    /**
     * Collects the cells under the four corners of a k by l box centred on (i, j). Out-of-range
     * entries and repeats of an earlier corner become -1, so each cell appears at most once; only
     * slots 0 to 3 of edgeDeltas are written.
     */
    public static void findNeighbours(int i, int j, int k, int l) {
        if (allActors == null)
            return;
        int i1 = i - k / 2;
        int j1 = j - l / 2;
        edgeDeltas[0] = TileMap.cellIndexAt(GameLoop.toFixed(i1), GameLoop.toFixed(j1));
        edgeDeltas[1] = TileMap.cellIndexAt(GameLoop.toFixed(i1 + k - 1), GameLoop.toFixed(j1));
        edgeDeltas[2] = TileMap.cellIndexAt(GameLoop.toFixed(i1), GameLoop.toFixed(j1 + l - 1));
        edgeDeltas[3] = TileMap.cellIndexAt(GameLoop.toFixed(i1 + k - 1), GameLoop.toFixed(j1 + l - 1));
        for (int k1 = 0; k1 < 3; k1++)
            if (edgeDeltas[k1] >= allActors.length) {
                edgeDeltas[k1] = -1;
            } else {
                for (int l1 = k1 + 1; l1 < 4; l1++)
                    if (edgeDeltas[l1] >= 0 && edgeDeltas[l1] < TileMap.cellCount) {
                        if (edgeDeltas[k1] == edgeDeltas[l1])
                            edgeDeltas[l1] = -1;
                    } else {
                        edgeDeltas[l1] = -1;
                    }

            }

    }

    private void setAlarm(int i, int j, int k) {
        // Centres the path on the middle of the current 16-pixel tile: x = 37 gives tile 2 and
        // centre 40. Offsets are whole tiles times 16, and the length is k / 2 tiles, halved again
        // when j is 0: k = 6 gives 48.
        int i1 = GameLoop.fromFixed(posX) / 16;
        int j1 = GameLoop.fromFixed(posY) / 16;
        pathCenterX = (i1 << 4) + 8;
        pathCenterY = (j1 << 4) + 8;
        pathDx = i << 4;
        pathDy = j << 4;
        if (i == 0) {
            pathDx = 0;
            pathSpeed = 96;
        }
        if (j == 0) {
            pathDy = 0;
            pathSpeed = 128;
        }
        pathHalfDx = pathDx / 2;
        pathHalfDy = pathDy / 2;
        pathLength = k / 2 << 4;
        if (j == 0)
            pathLength /= 2;
        else
        if (j > 0) {
            pathSpeed = 128;
        }
        updateFacing2();
    }

    // True when all four corners and the centre of the actor lie on tiles higher than its depth
    // and at least one of them is marked as cover.
    private static boolean isReachable(Actor actor) {
        boolean reachable = false;
        // The current lastTarget and dead actors are never reported.
        if (actor != Actor.lastTarget && actor.isAlive()) {
            SpriteFont sprite = actor.animator.sequence;
            if (actor.animator.sequenceIndex != -1 && actor.animator.sequenceIndex != -1) {
                actor.setScreenBounds(sprite, 0);
                int k = actor.bounds[0];
                int l = actor.bounds[1];
                // Masking with ~0xe0 keeps the height bits; bit 0x40 is tested separately, and
                // height 15 never counts.
                int i = GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                boolean flag = (GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0;
                if (i > actor.depth && i != 15) {
                    k = actor.bounds[2];
                    l = actor.bounds[1];
                    int j = GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                    if ((GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                        flag = true;
                    if (j > actor.depth && j != 15) {
                        k = actor.bounds[2];
                        l = actor.bounds[3];
                        i = GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                        if ((GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                            flag = true;
                        if (i > actor.depth && i != 15) {
                            k = actor.bounds[0];
                            l = actor.bounds[3];
                            j = GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                            if ((GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                                flag = true;
                            if (j > actor.depth && j != 15) {
                                k = actor.bounds[0] + (actor.bounds[2] - actor.bounds[0]) / 2;
                                l = actor.bounds[1] + (actor.bounds[3] - actor.bounds[1]) / 2;
                                i = GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                                if ((GameState.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                                    flag = true;
                                if (i > actor.depth && i != 15 && flag)
                                    reachable = true;
                            }
                        }
                    }
                }
            }
        }
        return reachable;
    }

    private void updateAi2() {
        if (GameState.choiceToggle || Actor.frozen)
            return;
        if (enemy == Actor.player && Actor.mode == 0 && getStateIcon(Actor.player) == 0 && Actor.player.stateBytes[3] > 0 && Actor.player.stateBytes[3] != 9 && Actor.player.stateBytes[3] != 8) {
            range = distanceToActor(enemy);
            // Within 320 units, the player turns to target this actor and switches to state 5.
            if (range <= GameLoop.toFixed(320)) {
                Actor.player.target = this;
                Actor.player.moveTowardsActor(Actor.player.target);
                Actor.player.changeState(5);
            }
        }
        if (speed > 0) {
            friction = 0;
        } else if (fireTimer >= GameState.getLevelParam(stateBytes[3], 4)) {
            fireTimer = 0;
            clearPath();
            target = enemy;
            chooseTarget();
            applyAnimation(this, attackAnim, stateBytes[1], -1);
            if (enemy != null) {
                friction += GameLoop.deltaMs;
                range = approxDistance(enemy.posX - posX, enemy.posY - posY);
                if (isTargetable(enemy) && (!isReachable(enemy) || enemy.depth >= depth) && canReachTarget()) {
                    if (enemy == Actor.player) {
                        int i = enemy.posX - posX;
                        int j = enemy.posY - posY;
                        // The dominant axis picks the cue: effects 2 and 3 when the vertical
                        // offset is at least as large, 0 and 1 otherwise. Nothing plays when the
                        // offset along the chosen axis is zero.
                        if (GameLoop.abs(i) <= GameLoop.abs(j)) {
                            if (j > 0)
                                GameState.playEffect(2);
                            if (j < 0)
                                GameState.playEffect(3);
                        } else {
                            if (i > 0)
                                GameState.playEffect(0);
                            if (i < 0)
                                GameState.playEffect(1);
                        }
                    }
                    // Damage is the low byte of level parameter 3, minus one point per 16 units of
                    // effective distance. Stance 16, the time gathered in friction and level
                    // parameter 2 shorten that distance, which never drops below 0. Example: base
                    // 40, rounded range 200, friction 0 and parameter 2 at 40 give (200 - 40) / 16
                    // = 10, so 30 damage.
                    int k = GameState.getLevelParam(stateBytes[3], 3) & 0xff;
                    int k1 = GameLoop.fromFixed(range);
                    if (stance == 16)
                        k1 -= GameLoop.toFixed(60);
                    k1 -= friction / 100;
                    k1 -= GameState.getLevelParam(stateBytes[3], 2);
                    if (k1 < 0)
                        k1 = 0;
                    k1 /= 16;
                    k -= k1;
                    if (k < 0)
                        k = 0;
                    // damageTaken is increased before the 75% roll below, so it counts the hit
                    // even when the roll cancels it; damageDealt and handleAction see the value
                    // after the roll.
                    enemy.damageTaken += k;
                    GameState.addScore(stateBytes[3]);
                    shotsFired++;
                    if (enemy == Actor.player && Actor.mode == 5 && enemy.stance == 16 && 75 >= GameLoop.nextRandom(0, 100))
                        k = 0;
                    damageDealt += k;
                    // The damage travels above the low byte, with action code 6 in the low byte:
                    // 30 damage becomes 0x1E06.
                    enemy.handleAction(k << 8 | 6, this);
                    if (enemy == Actor.player && enemy.stats[0] <= 0)
                        GameState.addBonus(0);
                } else if (enemy != Actor.player || !GameLoop.isPaused || TileMap.cellIndexAt(enemy.posX, enemy.posY) != TileMap.cellIndexAt(posX, posY)) {
                    // On a miss, the target cell is split into row and column by the map width,
                    // and the shot lands at a random point inside that 16-pixel tile; setTile
                    // receives the column-based coordinate first.
                    int l1 = Actor.targetCell;
                    int row = l1 / TileMap.getMapWidth();
                    int column = l1 - TileMap.getMapWidth() * row;
                    int i3 = GameLoop.toFixed((row << 4) + GameLoop.nextRandom(0, 16));
                    int j3 = GameLoop.toFixed((column << 4) + GameLoop.nextRandom(0, 16));
                    Actor.pendingWasPlaying = false;
                    // Actor.pendingWasPlaying serves here as a scratch flag: true when the
                    // target tile's height value is 15, which makes 320 rather than 1 the last
                    // setTile argument.
                    if ((GameState.getTileFlags(l1) & ~0xe0) == 15)
                        Actor.pendingWasPlaying = true;
                    if (stateBytes[3] != 8 && stateBytes[3] != 9) {
                        if (Actor.pendingWasPlaying)
                            GameState.setTile(j3, i3, 320);
                        else
                            GameState.setTile(j3, i3, 1);
                    } else {
                        int l3 = GameState.getLevelParam(stateBytes[3], 3);
                        int i2 = GameState.getLevelParam(stateBytes[3], 1);
                        if (i2 > 0)
                            GameState.emitBurst(j3, i3, l3, i2, this);
                        GameState.setTile(j3, i3, 8);
                        GameState.playCue(1, 14, true);
                    }
                }
            }
        }
    }

    /**
     * Finds the screen cell under the actor, a cell being the layer size divided by the map's
     * columns or rows, and returns the tile set chosen by the low 5 bits of that cell's entry.
     * Returns null when either index is out of range or no sets are loaded.
     */
    private short[] getTileData() {
        short aword[] = null;
        int i = TileMap.getLayerWidth() / TileMap.mapCols;
        int j = TileMap.getLayerHeight() / TileMap.mapRows;
        int k = GameLoop.fromFixed(posX) / i + (GameLoop.fromFixed(posY) / j) * TileMap.mapCols;
        if (k >= 0 && k < TileMap.cellMap.length && GameState.tileSets != null) {
            int l = TileMap.cellMap[k] & 0x1f;
            if (l >= 0 && l < GameState.tileSets.length)
                aword = GameState.tileSets[l];
        }
        return aword;
    }

    /**
     * Actor.menuFlags doubles as the parameter block for createActor; slot 11 stays at -1
     * during creation and goes back to 0 afterwards. The child takes this actor's position and
     * depth and lifetime 300, and both actors link to each other.
     */
    private Actor spawnChild() {
        Actor.menuFlags[0] = 5;
        Actor.menuFlags[11] = -1;
        Actor.menuFlags[4] = spriteSet - 29;
        Actor.menuFlags[8] = flags & 3;
        Actor.menuFlags[5] = -1;
        if (animator != null)
            Actor.menuFlags[5] = animator.sequenceIndex;
        Actor.menuFlags[6] = animId;
        Actor.menuFlags[7] = 0;
        Actor child = createActor(Actor.menuFlags);
        child.posX = posX;
        child.posY = posY;
        child.depth = depth;
        child.lifetime = 300;
        child.offsetX = 0;
        child.offsetY2 = 0;
        child.linked = this;
        linked = child;
        Actor.menuFlags[11] = 0;
        return child;
    }

    /**
     * Rounds the angle to the nearest multiple of 16 (ties go down), negates it and keeps it in
     * 0..15. Example: angle 37 rounds to 32, giving -2, and -2 & 0xf is 14. A rounded 256 wraps to
     * 0.
     */
    private static int computeDirection(int i, int j) {
        int angle = GameLoop.fromFixed(computeAngle(i, j));
        int k = angle / 16;
        int l = k << 4;
        int i1 = k + 1 << 4;
        if (GameLoop.abs(l - angle) <= GameLoop.abs(i1 - angle))
            k = l;
        else
            k = i1;
        k = -k;
        k /= 16;
        k &= 0xf;
        return k;
    }

    private static int clampOffset(int i, int j, int k, int l) {
        return i < k ? k - j : i - l;
    }

    /**
     * Scales the frame's points by 10/9 (18 becomes 20) in the array from getPoints, mirroring x
     * or y per transform bits 0 and 1. Needs at least 12 values; points 2 to 5 and the actor's own
     * position must stand on tiles with height above actor.depth + 1, and the paired heights
     * checked at the end must not differ by exactly 1.
     */
    private boolean canAttack(Actor actor) {
        if (dying)
            return false;
        SpriteFont sprite = animator.sequence;
        if (sprite == null)
            return false;
        short aword0[] = sprite.frameStartIndex;
        int i = aword0[animator.sequenceIndex];
        int ai[] = sprite.getPoints(sprite.getElementFlags(animator.sequenceIndex, 0) & 0xff);
        if (ai == null)
            return false;
        if (ai.length < 12)
            return false;
        for (int i1 = 0; i1 < ai.length; i1++)
            ai[i1] = (ai[i1] * 10) / 9;

        if ((sprite.animFlagBytes[i] & 1) == 1) {
            for (int j1 = 0; j1 < ai.length; j1 += 2)
                ai[j1] = -ai[j1];

        }
        if ((sprite.animFlagBytes[i] & 2) == 2) {
            for (int k1 = 1; k1 < ai.length; k1 += 2)
                ai[k1] = -ai[k1];

        }
        int l1 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX) + ai[4], GameLoop.fromFixed(posY) + ai[5])) & ~0xe0;
        if (l1 <= actor.depth + 1)
            return false;
        int l = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX) + ai[6], GameLoop.fromFixed(posY) + ai[7])) & ~0xe0;
        if (l <= actor.depth + 1)
            return false;
        int j = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX) + ai[8], GameLoop.fromFixed(posY) + ai[9])) & ~0xe0;
        if (j <= actor.depth + 1)
            return false;
        int i2 = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX) + ai[10], GameLoop.fromFixed(posY) + ai[11])) & ~0xe0;
        if (i2 <= actor.depth + 1)
            return false;
        int k = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & ~0xe0;
        if (k <= actor.depth + 1)
            return false;
        if (GameLoop.abs(l - l1) == 1)
            return false;
        return GameLoop.abs(i2 - j) != 1;
    }

    /**
     * Kinds 2 and 3 share slot 1, kind 5 shares slot 4. The count is capped by level parameter 6
     * and stored minus one in the high 16 bits, with parameter 7 below: j = 3 stores 2 << 16.
     */
    public static void setWeight(int i, int j) {
        if (i == 2 || i == 3)
            i = 1;
        if (i == 5)
            i = 4;
        j = GameLoop.min(GameState.getLevelParam(i, 6), j);
        Actor.levelOrder[i] = j - 1 << 16 | GameState.getLevelParam(i, 7);
    }

    private void moveTowardsActor(Actor actor) {
        moveToPoint(actor.posX, actor.posY);
    }

    /**
     * Fields 5 and 6 of each 7-int record pack two 16-bit values each; even k reads the high half
     * and odd k the low half, both sign-extended. Example: 0x0003FFFF gives 3 for k = 0 and -1 for
     * k = 1. Any other k returns 0.
     */
    public static short getAnimData(int i, int j, int k) {
        int l = 0;
        switch (k) {
        case 0: // '\0'
            l = GameState.levelData[i][j * 7 + 5] >> 16;
            break;

        case 1: // '\001'
            l = (short)GameState.levelData[i][j * 7 + 5];
            break;

        case 2: // '\002'
            l = GameState.levelData[i][j * 7 + 6] >> 16;
            break;

        case 3: // '\003'
            l = (short)GameState.levelData[i][j * 7 + 6];
            break;
        }
        if (l == 0xffff)
            l = -1;
        return (short)l;
    }

    /**
     * Runs only once until knockedDown is cleared. The direction is taken from the vector pointing
     * from the other actor to this one.
     */
    private void faceActor(Actor actor) {
        if (knockedDown)
            return;
        flags |= 0x400;
        knockedDown = true;
        byte byte0 = (byte)computeDirection(posX - actor.posX, posY - actor.posY);
        stateBytes[1] = byte0;
        if (stateBytes[0] != 5 && stateBytes[0] != 2 && stateBytes[0] != 3 && ((flags & 0x80000000) == Integer.MIN_VALUE
                || (flags & 0x20000000) == 536870912 || (flags & 0x20000) == 131072))
            byte0 = (byte)toTileCoordPair(byte0, 16);
        if (animator != null && stateBytes[0] != 5 && stateBytes[0] != 2 && stateBytes[0] != 3) {
            if ((flags & 0x20000000) != 536870912 && (flags & 0x20000) != 131072) {
                if ((flags & 0x80000000) == Integer.MIN_VALUE)
                    applyAnimation(this, 29, byte0, -1);
                else
                    applyAnimation(this, 30, byte0, 1);
            } else {
                applyAnimation(this, 0, byte0, -1);
            }
        }
        if (stateBytes[0] == 5) {
            if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
                int scale = Actor.optionCount;
                speed = 7680;
            } else {
                short aword0[] = animTable[actor.statIndex];
                // The last entry of the other actor's animTable row must be nonzero.
                speed = actor.speed * Actor.optionCount * 6 / aword0[aword0.length - 1];
            }
        } else if (stateBytes[0] != 2 && stateBytes[0] != 3) {
            int scale = Actor.optionCount;
            speed = 3840;
        }
        // A depth of -1 means unset and is filled from the height of the tile under the actor.
        if (depth == -1)
            depth = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & ~0xe0;
        hitTimer = 8;
    }
    /*
     * Game object whose kind is stateBytes[0], with direction 0..15 in stateBytes[1]. Released actors
     * are pooled through freeNext and handed out again by createActor, so per-object state must be
     * reset there. Arrays are kept across reuse and refilled. After createActor, posX and posY are
     * fixed-point for every kind except 0.
     */

    static int playerCounter;
    static Actor lastActor;
    static int allocatedCount;
    public static short[][] speedTable;
    public static short[][] statTable;
    public static int lastIndex;
    public static int frameCounter;
    static int[] touchPoint = new int[8];
    public static int spawnIndex = 0;
    public static boolean playerPlaced = false;
    public static boolean playerActive = false;
    public static int playerTimer = 0;
    private int headingDelta;
    private int lastTrailId;
    private Actor freeNext;
    Actor cellPrev;
    public int animFrame;
    public int spriteSet;
    private boolean flagB;
    private boolean itemTaken;
    private boolean flagE;
    private int spawnKind;
    public int rangeOffset;
    private int[] corners;
    private int jumpDir;
    private int itemSlot;
    private int itemState;
    public int slot2 = -1;
    int statIndex = 3;

    /**
     * Moves the actor by its velocity, then undoes or partly undoes the move when it is rejected.
     * Bit 0x200000 in flags is cleared first and set whenever a move was stopped, so it describes
     * only this call. Collision handling is skipped while dying is set, which covers the whole of
     * a jump started below.
     */
    private void updateMovement(boolean retry) {
        updateHitbox();
        saveHistory();
        applyVelocity();
        updateHitbox();
        saveHistory();
        markAttacker(this);
        if (!dying) {
            int oldX = this.posX;
            int oldY = this.posY;
            flags &= ~0x200000;
            // Only the player with a partner collides against it here; a hit blocks the move and
            // records the partner as attacker without any position rollback.
            if (this == Actor.player && partner != null && resolveCollision(this, partner, false)) {
                flags |= 0x200000;
                attacker = partner;
                return;
            }
            // The mask and the compare are the same bit (0x800 is 2048), so this needs a type-4
            // actor with that bit set.
            if (stateBytes[0] == 4 && (flags & 0x800) == 2048 && target2 != null && resolveCollision(this, target2, false)) {
                moveActor(this, true);
                flags |= 0x200000;
                attacker = target2;
                return;
            }
            // && binds tighter than ||, so only the "depth below by more than one" test is limited
            // to type 4. A depth more than one level above cachedIndex, a blocked moveActor or an
            // attack target rejects the move for every kind.
            if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1 || moveActor(this, true) || hasAttackTarget()) {
                // Types 2 and 3, and calls without retry, never slide; they fall to the else
                // branch.
                if (retry && stateBytes[0] != 2 && stateBytes[0] != 3) {
                    // Try sliding along each axis before giving up on the move.
                    this.posX = altPosX;
                    this.posY = oldY;
                    clampPosition(this);
                    markAttacker(this);
                    if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1 || moveActor(this, true) || hasAttackTarget()) {
                        this.posX = oldX;
                        this.posY = altPosY;
                        clampPosition(this);
                        markAttacker(this);
                        if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1 || moveActor(this, true) || hasAttackTarget()) {
                            this.posX = altPosX;
                            depth = cachedIndex;
                            flags |= 0x200000;
                        }
                    }
                } else {
                    // Without retry the position is rolled back only for a depth step. A collision
                    // alone just sets the blocked bit and leaves the actor where it moved.
                    if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1) {
                        this.posX = altPosX;
                        this.posY = altPosY;
                        depth = cachedIndex;
                    }
                    flags |= 0x200000;
                }
            }
        }
        if (this.attachedActor != null) {
            Actor attached = this.attachedActor;
            switch (moveMode) {
                case 1:
                    {
                        // The attached actor's corners are transformed for these checks and
                        // transformed back at the end of the case. No path between the two calls
                        // returns, so the pair stays matched.
                        attached.transformCorners(attached.corners, true);
                        // side is the side opposite the attached actor's facing, always 0..3.
                        // cornerIndex is side*2 into x,y corner pairs. Example: stateBytes[1] 3
                        // gives side 1 and cornerIndex 2. Sides 0 and 2 test X, sides 1 and 3 test
                        // Y.
                        int side = attached.stateBytes[1] + 2 & 3;
                        int cellX = GameLoop.fromFixed(this.posX);
                        int cellY = GameLoop.fromFixed(this.posY);
                        int cornerIndex = (attached.stateBytes[1] + 2 & 3) << 1;
                        if (side != 0 && side != 2) {
                            if (side == 1) {
                                if (cellY < attached.corners[cornerIndex + 1]) {
                                    moveMode = 2;
                                    short[] attachedStats = attached.stats;
                                    // With side 1 (cornerIndex 2), the pre-increment index reads
                                    // corners[1], and stats[4] becomes corners[1] - corners[3].
                                    // For side 3 it is corners[7] - corners[5]. The result is cut
                                    // to a short.
                                    int corner = attached.corners[cornerIndex - 1];
                                    int[] attachedCorners = attached.corners;
                                    cornerIndex++;
                                    attachedStats[4] = (short) (corner - attachedCorners[cornerIndex]);
                                }
                            } else if (cellY > attached.corners[cornerIndex + 1]) {
                                moveMode = 2;
                                short[] attachedStats = attached.stats;
                                int corner = attached.corners[cornerIndex + 1];
                                int[] attachedCorners = attached.corners;
                                cornerIndex--;
                                attachedStats[4] = (short) (corner - attachedCorners[cornerIndex]);
                            }
                        } else {
                            if (side == 0) {
                                if (cellX > attached.corners[cornerIndex]) {
                                    moveMode = 2;
                                    short[] attachedStats = attached.stats;
                                    int corner = attached.corners[cornerIndex];
                                    int[] attachedCorners = attached.corners;
                                    // Side 0 stores corners[0] - corners[4]. Side 2 below stores
                                    // corners[2] - corners[4].
                                    cornerIndex += 4;
                                    attachedStats[4] = (short) (corner - attachedCorners[cornerIndex]);
                                }
                            } else if (cellX < attached.corners[cornerIndex]) {
                                moveMode = 2;
                                attached.stats[4] = (short) (attached.corners[cornerIndex - 2] - attached.corners[cornerIndex]);
                            }
                            // The heading is reset from the direction only when leaving through an
                            // X edge (sides 0 and 2).
                            if (moveMode == 2) {
                                heading = GameLoop.toFixed(dirToAngle(stateBytes[1]));
                            }
                        }
                        if (moveMode == 2) {
                            // Start a jump off the attached actor's edge.
                            int jumpReach = speed * 384 / speedTable[6][6] + this.attachedActor.rangeOffset;
                            if (jumpReach < 96) {
                                jumpReach = 96;
                            }
                            // Speed is raised to the stat minimum after jumpReach is computed.
                            // Reach therefore uses the old speed and jumpHeight the raised one.
                            if (speed < statTable[statIndex][2]) {
                                speed = statTable[statIndex][2];
                            }
                            // Example: speed equal to speedTable[6][6] gives 192, and the floor is
                            // 64.
                            int jumpHeight = speed * 192 / speedTable[6][6];
                            if (jumpHeight < 64) {
                                jumpHeight = 64;
                            }
                            // The side times 4 maps to direction 0, 4, 8 or 12. Angles past 128
                            // double the reach.
                            int angle = dirToAngle((this.attachedActor.stateBytes[1] + 2 & 3) << 2);
                            if (angle > 128) {
                                jumpReach <<= 1;
                            }
                            int dx = GameLoop.fromFixed(GameLoop.fixedSin(angle) * jumpReach);
                            int dy = GameLoop.fromFixed(jumpReach * GameLoop.fixedCos(angle));
                            prevX = this.posX;
                            prevY = this.posY;
                            hitX1 = dx;
                            hitY1 = dy;
                            gravityOffset = -32 - baseY2;
                            // Keeps two thirds of each offset. Division truncates toward zero: dx
                            // 90 gives 60, dx -10 gives -7.
                            hitX2 = dx - dx / 3;
                            hitY2 = dy - dy / 3;
                            hitOffsetX = jumpHeight;
                            jumpStep = 0;
                            jumpDuration = GameLoop.toFixed(60);
                            // The horizontal sign takes precedence. Vertical-only jumps get 12 for
                            // positive dy, otherwise 4.
                            if (dx > 0) {
                                jumpDir = 0;
                            } else if (dx < 0) {
                                jumpDir = 8;
                            } else if (dy > 0) {
                                jumpDir = 12;
                            } else {
                                jumpDir = 4;
                            }
                            // Setting dying makes later calls skip collision until the jump ends.
                            dying = true;
                            dying = true;
                            GameState.notifyJump();
                            GameState.triggerEffect(1, 16, true);
                        }
                        attached.transformCorners(attached.corners, false);
                        break;
                    }
                default:
                    break;
            }
        } else if (moveMode == 3) {
            // Mode 3 ends once the rounded X passes twice stats[4]. Example: stats[4] 50 ends it
            // past 100.
            int limit = this.stats[4] << 1;
            if (GameLoop.fromFixed(this.posX) > limit) {
                moveMode = 0;
            }
        }
    }

    /**
     * Pushes this actor away from other, mixing in other's speed across the axes. It damps other's
     * velocity and sets this actor's direction.
     */
    private void steerToward(Actor other) {
        int negative = -1;
        int diffX = posX - other.posX;
        int diffY = posY - other.posY;
        // Each axis is pushed 16 units further from other. A zero difference counts as positive.
        int offsetX = diffX + GameLoop.toFixed((diffX < 0 ? -1 : 1) * 16);
        int offsetY = diffY + GameLoop.toFixed((diffY < 0 ? -1 : 1) * 16);
        // Manhattan distance in whole units plus one, so it is never zero.
        int distance = GameLoop.fromFixed(GameLoop.abs(offsetY) + GameLoop.abs(offsetX)) + 1;
        // The division happens before the multiplication, so the ratio is truncated before scaling
        // by 32.
        this.velX = offsetX / distance * 32;
        this.velY = offsetY / distance * 32;
        int baseVelX = this.velX;
        int otherSpeedY = GameLoop.abs(other.velY);
        // Other's vertical speed feeds this actor's X, and its horizontal speed feeds Y, each
        // scaled by the offset over twice the distance.
        this.velX = ((offsetX < 0 ? -1 : 1) + GameLoop.fromFixed(offsetX)) * otherSpeedY / (distance << 1) + baseVelX;
        int baseVelY = this.velY;
        int otherSpeedX = GameLoop.abs(other.velX);
        this.velY = baseVelY + ((offsetY >= 0 ? 1 : negative) + GameLoop.fromFixed(offsetY)) * otherSpeedX / (distance << 1);
        // The result is only 0, 4, 8 or 12, and vertical velocity wins. velY > 0 gives -4, wrapped
        // to 12. velX > 0 gives 0/2 = 0. velX < 0 gives 8.
        stateBytes[1] = 0;
        if (this.velY > 0) {
            stateBytes[1] = -4;
        } else if (this.velY < 0) {
            stateBytes[1] = 4;
        } else if (this.velX > 0) {
            stateBytes[1] /= 2;
        } else if (this.velX < 0) {
            stateBytes[1] = (byte) (8 - stateBytes[1] / 2);
        }
        if (stateBytes[1] < 0) {
            stateBytes[1] += 16;
        }
        // Scales other's velocity to 8/10. Example: 100 becomes 80; -15 becomes -12 because
        // division truncates toward zero.
        other.velX = (other.velX << 3) / 10;
        other.velY = (other.velY << 3) / 10;
    }

    /**
     * Fixed-point position beyond a sprite's end on the given side. Sides 0 and 1 move toward
     * lower values, sides 2 and 3 toward higher. Any other side returns the sprite end unchanged.
     */
    public static int computeReach(int layer, int index, int side, int width, int count) {
        int pos = getSpriteEnd(layer, index);
        // layerData holds 7 ints per index. The larger of the upper 16 bits of fields 2 and 3, as
        // an absolute value, is used as extent.
        int extent = GameLoop.abs(Actor.layerData[layer][index * 7 + 2] >> 16);
        int extent2 = GameLoop.abs(Actor.layerData[layer][index * 7 + 3] >> 16);
        if (extent <= extent2) {
            extent = extent2;
        }
        switch (side) {
            case 0:
                // Example: tileSize 16 and count 3 give (2*16 + 8) = 40 units.
                pos -= GameLoop.toFixed((count - 1) * Actor.tileSize + Actor.tileSize / 2);
                break;
            case 1:
                // Half of width, plus half of extent tiles, plus a 16-unit margin.
                pos = pos - GameLoop.toFixed(width >> 1) - GameLoop.toFixed(extent * Actor.tileSize / 2) - GameLoop.toFixed(16);
                break;
            case 2:
                pos += GameLoop.toFixed((count - 1) * Actor.tileSize + Actor.tileSize / 2);
                break;
            case 3:
                pos = pos + GameLoop.toFixed(width >> 1) + GameLoop.toFixed(extent * Actor.tileSize / 2) + GameLoop.toFixed(16);
                break;
            default:
                break;
        }
        return pos;
    }

    /**
     * Takes an actor from the pool, or allocates one, and resets and sets it up from params.
     * params[0] is the kind, [2]/[3] the position in whole units, [4] the sprite set and [5] a
     * sequence or -1. [6]/[7] carry a direction, frame id or depth with bit 0x80 as an option, and
     * [8] the flags. [10] is the depth, [11] the animation kind and [12] goes to stateBytes[2].
     */
    public static Actor createActor(int[] params) {
        Actor actor;
        if (activeUnit == null) {
            actor = new Actor();
            allocatedCount++;
            // New allocations are counted per kind only for kinds 1..7, the length of touchPoint.
            if (params[0] > 0 && params[0] < touchPoint.length) {
                touchPoint[params[0]]++;
            }
        } else {
            // Reuse a pooled actor.
            actor = activeUnit;
            activeUnit = activeUnit.freeNext;
            actor.freeNext = null;
        }
        actor.moveCounter = -1;
        actor.fallStage = 0;
        actor.partner = null;
        actor.idleTimer = 0;
        actor.captured = false;
        actor.aiming = false;
        actor.animKind = 0;
        actor.attackTimer = 0;
        actor.stateBytes[3] = 0;
        actor.moveCounter = -1;
        actor.slot = -1;
        actor.slot2 = -1;
        actor.blockedDir = -1;
        actor.typeId = 0;
        actor.animIndex = 0;
        actor.hitCount3 = 0;
        actor.stateBytes[14] = 0;
        actor.flags = 0;
        actor.stateBytes[6] = 0;
        actor.groupId = 0;
        actor.aggression = 0;
        actor.target = null;
        actor.animStep2 = -1;
        actor.baseFrame = 0;
        actor.velY = 0;
        actor.velX = 0;
        actor.speed = 0;
        actor.carried = null;
        actor.carrier = null;
        actor.moveMode = 0;
        actor.level = 0;
        actor.pathIndex = -1;
        actor.attachedActor = null;
        actor.dying = false;
        actor.dead = false;
        actor.animFrame2 = -1;
        actor.animator = null;
        actor.spriteSet = params[4];
        actor.stateBytes[1] = 3;
        actor.stateBytes[0] = (byte) params[0];
        if (actor.stateBytes[0] != 0) {
            actor.posX = params[2];
            actor.posY = params[3];
            actor.depth = params[10];
            actor.stats[0] = 100;
            actor.hitCount2 = 0;
            if (actor.altX == null) {
                actor.altX = new int[3];
                actor.altY = new int[3];
                actor.altWidths = new int[3];
                actor.altHeights = new int[3];
            }
            actor.stateBytes[2] = (byte) params[12];
            if ((actor.flags & 3) == 1) {
                actor.stateBytes[16] = -1;
            } else if (actor.stateBytes[2] >= 0) {
                actor.stateBytes[16] = 0;
            }
            if (actor.bounds == null) {
                actor.bounds = new int[6];
            }
            for (int i = 0; i < actor.bounds.length; i++) {
                actor.bounds[i] = -1;
            }
            if (actor.screenRect == null) {
                actor.screenRect = new int[4];
            }
            for (int i = 0; i < actor.screenRect.length; i++) {
                actor.screenRect[i] = -1;
            }
            actor.axisFlag = -1;
            actor.facingDir = -1;
            actor.animVariant = -1;
            actor.actionTimer = 0;
            if (actor.corners == null) {
                actor.corners = new int[8];
            }
            if (actor.edgeNormals == null) {
                actor.edgeNormals = new int[8];
            }
            if ((actor.stateBytes[0] == 2 || actor.stateBytes[0] == 3) && actor.pathPointsB == null) {
                actor.pathPointsB = new int[8];
            }
            switch (actor.stateBytes[0]) {
                case 1:
                    {
                        playerCounter = 0;
                        GameState.heroActive = true;
                        actor.stats[1] = 100;
                        // The animator gets whole-unit coordinates; the actor's own position
                        // becomes fixed-point only afterwards.
                        actor.animator = new SoundPlayer(GameState.spriteData[actor.spriteSet], actor.posX, actor.posY);
                        initPlayer();
                        actor.posX = GameLoop.toFixed(actor.posX);
                        actor.posY = GameLoop.toFixed(actor.posY);
                        actor.spawnKind = 1;
                        playerTimer = 0;
                        actor.setAnimation(0);
                        actor.stateBytes[3] = 0;
                        GameState.heroReady = true;
                        actor.typeId = 0;
                        actor.stateBytes[2] = -1;
                        short[] stats = actor.stats;
                        int frameDelay = GameState.frameDelay;
                        stats[7] = 1792;
                        break;
                    }
                // Kind 3 falls through into kind 2's setup with statIndex 0, so maxSwipe reads
                // animTable row 0. Kind 2 reads the row of whatever statIndex the actor holds.
                case 3:
                    actor.statIndex = 0;
                case 2:
                    actor.reset();
                    actor.flagB = true;
                    actor.routeIndex = -1;
                    actor.moveCounter = -1;
                    actor.flagE = false;
                    lastIndex = -1;
                    actor.maxSwipe = animTable[actor.statIndex][0];
                    actor.pathStep = 0;
                    actor.stateBytes[2] = -1;
                    actor.stateBytes[18] = -1;
                    actor.flags |= 3;
                    // Valid sets land in 22..28. Anything outside is remapped to 25 with a fixed
                    // frame and statIndex 0 or 11. statIndex -1 marks "not chosen" so case 25
                    // below can tell a remapped set from a native one.
                    actor.spriteSet += 20;
                    actor.statIndex = -1;
                    if (actor.spriteSet < 22) {
                        actor.spriteSet = 25;
                        actor.animFrame = 2;
                        actor.statIndex = 0;
                        actor.flags |= 0x20;
                    } else if (actor.spriteSet > 28) {
                        actor.spriteSet = 25;
                        actor.animFrame = 3;
                        actor.statIndex = 11;
                        actor.typeId = 32;
                    }
                    actor.animator = new SoundPlayer(GameState.spriteData[actor.spriteSet], actor.posX, actor.posY);
                    actor.posX = GameLoop.toFixed(actor.posX);
                    actor.posY = GameLoop.toFixed(actor.posY);
                    // Needs the fixed-point position set just above. Bits 0xe0 are cleared from
                    // the tile depth.
                    actor.depth = GameState.depthAt(TileMap.cellIndex(0, GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY))) & ~0xe0;
                    actor.stateBytes[1] = 0;
                    actor.animator.changeSequence(actor.stateBytes[1], -1);
                    actor.spawnKind = 3;
                    actor.saveHistory();
                    actor.updateBounds();
                    actor.stats[8] = actor.stats[4];
                    // Example: stats[5] of 200 gives 60.
                    actor.stats[9] = (short) (actor.stats[5] * 3 / 10);
                    actor.stats[7] = 3300;
                    actor.stats[6] = 500;
                    actor.speed = 0;
                    actor.stateBytes[1] = (byte) params[6];
                    // Direction and heading run opposite ways over 16 steps of 16. Example:
                    // direction 4 gives heading toFixed(192).
                    actor.heading = GameLoop.toFixed(256 - (actor.stateBytes[1] << 4));
                    actor.animator.changeSequence(actor.stateBytes[1], -1);
                    actor.updateHitbox();
                    switch (actor.spriteSet) {
                        case 22:
                            actor.statIndex = 3;
                            break;
                        case 23:
                            actor.statIndex = 8;
                            break;
                        case 24:
                            actor.statIndex = 6;
                            break;
                        case 25:
                            if (actor.statIndex != 0 && actor.statIndex != 11) {
                                actor.statIndex = 1;
                            }
                            break;
                        case 26:
                            actor.statIndex = 4;
                            break;
                        case 27:
                            actor.statIndex = 9;
                            break;
                        case 28:
                            actor.statIndex = 10;
                            break;
                        default:
                            break;
                    }
                    actor.setDefaultLimits();
                    if (actor.stateBytes[0] == 3 && Actor.gameMode == 4) {
                        actor.setState((byte) 17, null);
                    }
                    actor.aggression = GameLoop.nextRandom(0, 100);
                    // Only kind 3 with more than two frames starts on a random frame. The checks
                    // below then override it in order, so the 0x20 flag and statIndex 11 always
                    // win.
                    if (actor.stateBytes[0] == 3 && actor.animator.sequence.frameCount > 2) {
                        actor.animFrame = GameLoop.nextRandom(0, actor.animator.sequence.frameCount - 1);
                    } else {
                        actor.animFrame = 0;
                    }
                    if (actor.statIndex == 1 && actor.animFrame == 2 && (actor.flags & 0x20) != 32) {
                        actor.animFrame += GameLoop.nextRandom(-1, 2);
                    }
                    if ((actor.flags & 0x20) == 32) {
                        actor.animFrame = 2;
                    }
                    if (actor.statIndex == 11) {
                        actor.animFrame = 3;
                    }
                    // randomRange(0, 6) <= 0 holds only when the roll is 0.
                    if (actor.statIndex == 1 && (actor.flags & 0x20) != 32 && (actor.animFrame == 1 || GameLoop.nextRandom(0, 6) <= 0)) {
                        actor.animFrame = 1;
                        actor.typeId = 16;
                    }
                    actor.prevHeading = actor.heading;
                    actor.headingDelta = 0;
                    actor.driftY = 0;
                    actor.driftX = 0;
                    break;
                case 4:
                    {
                        actor.pendingAction = -1;
                        actor.itemState = 0;
                        actor.itemSlot = -1;
                        actor.aggression = 0;
                        actor.animVariant = -1;
                        actor.aggression2 = 0;
                        actor.randomOffset = GameLoop.nextRandom(124, 165);
                        actor.itemTaken = false;
                        actor.spawnKind = 1;
                        actor.spriteSet += 14;
                        actor.posX = GameLoop.toFixed(actor.posX);
                        actor.posY = GameLoop.toFixed(actor.posY);
                        short[] stats = actor.stats;
                        actor.stats[0] = 40;
                        stats[1] = 40;
                        actor.flags &= ~3;
                        if (params[5] != -1) {
                            actor.animator = new SoundPlayer(GameState.spriteData[actor.spriteSet], GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY));
                            actor.animator.changeSequence(params[5], -1);
                            applyAnimation(actor, 0, actor.stateBytes[1], actor.animStep2);
                            actor.computeBounds(actor.animator.frameIndex, actor.animator.positionX);
                        } else {
                            actor.animId = params[6];
                            actor.transformFrame(actor.animId);
                        }
                        // The box starts 7 units above posY and is 16 units tall, so bounds[3]
                        // lies 9 units below posY.
                        actor.bounds[1] = actor.posY - GameLoop.toFixed(7);
                        actor.bounds[5] = GameLoop.toFixed(16);
                        actor.bounds[3] = actor.bounds[1] + actor.bounds[5];
                        actor.typeId = 0;
                        actor.stateBytes[6] = 0;
                        actor.initRadius();
                        actor.itemTaken = false;
                        actor.stateBytes[2] = -1;
                        break;
                    }
                case 5:
                case 7:
                    // Flags are replaced by params[8], dropping what was set so far.
                    actor.flags = params[8];
                    actor.spawnKind = 1;
                    actor.spriteSet += 29;
                    actor.animKind = params[11];
                    actor.posX = GameLoop.toFixed(actor.posX);
                    actor.posY = GameLoop.toFixed(actor.posY);
                    if (params[5] != -1) {
                        if (actor.animator == null) {
                            actor.animator = new SoundPlayer();
                        }
                        actor.animator.setSequence(GameState.spriteData[actor.spriteSet]);
                        actor.animator.setPosition(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY));
                        actor.animator.changeSequence(params[5], -1);
                        if ((params[6] & 0x80) != 0) {
                            actor.computeBounds(actor.animator.frameIndex, actor.animator.positionX);
                        }
                        // Bit 0x80 of the depth parameter requests bounds from the frame; the low
                        // seven bits are the depth. Kind 7 then replaces the depth with the tile
                        // depth.
                        actor.depth = params[6] & ~0x80;
                    } else {
                        actor.animId = params[6];
                        if ((params[7] & 0x80) != 0) {
                            actor.transformFrame(actor.animId);
                        }
                        actor.depth = params[7] & ~0x80;
                    }
                    if (actor.stateBytes[0] == 7) {
                        actor.depth = GameState.depthAt(TileMap.cellIndex(0, GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY))) & ~0xe0;
                    }
                    // Kind 7 always gets a hitbox here; kind 5 only when params[8] was nonzero.
                    if (actor.stateBytes[0] == 7 || actor.stateBytes[0] == 5 && actor.flags != 0) {
                        actor.updateHitbox();
                        actor.saveHistory();
                        markAttacker(actor);
                    }
                    // A negative depth marks the actor with 0x400.
                    if (actor.depth < 0) {
                        actor.flags |= 0x400;
                    }
                    actor.stateBytes[6] = 0;
                    actor.pendingAction = -1;
                    if (actor.stateBytes[0] == 5) {
                        actor.collectedFlag = 0;
                    }
                    break;
                default:
                    break;
            }
            markAttacker(actor);
            // Kind-5 actors with an animation kind go into their cell's list, ordered by ascending
            // posY. An equal posY goes after existing entries, so insertion order is kept among
            // ties. The array is sized from TileMap.cellCount on first use.
            if (actor.stateBytes[0] == 5 && actor.animKind != -1) {
                // Insert into the cell's list, kept sorted by posY.
                int cell = TileMap.cellIndexAt(actor.posX, actor.posY);
                if (allActors == null) {
                    allActors = new Actor[TileMap.cellCount];
                }
                Actor cursor = allActors[cell];
                actor.nextActor = null;
                actor.cellPrev = null;
                int atHead;
                while (true) {
                    if (cursor == null) {
                        if (actor.cellPrev != null) {
                            actor.cellPrev.nextActor = actor;
                            atHead = 0;
                        } else {
                            atHead = 1;
                        }
                        break;
                    }
                    if (actor.posY >= cursor.posY) {
                        actor.cellPrev = cursor;
                        cursor = cursor.nextActor;
                        continue;
                    }
                    actor.cellPrev = cursor.cellPrev;
                    if (actor.cellPrev != null) {
                        actor.cellPrev.nextActor = actor;
                        atHead = 0;
                    } else {
                        atHead = 1;
                    }
                    actor.nextActor = cursor;
                    cursor.cellPrev = actor;
                    break;
                }
                // Only an actor with no predecessor becomes the new head of the cell.
                if (atHead != 0) {
                    allActors[cell] = actor;
                }
            } else {
                linkEntity(actor);
            }
        }
        // Creating the player restarts trail tracking and discards earlier frame data.
        if (actor.stateBytes[0] == 1) {
            actor.lastTrailId = -1;
            frameCounter = 0;
            frameData = new int[20][];
        }
        return actor;
    }
    public static int spawnQuota;
    static int walkRecord;
    static int itemToEquip;
    static int bonusPoints;
    public static int slotBitmask;
    public static int[][] layerData;
    static boolean inItemChoice;
    static int currentTimeMs;
    public static int entryCount;
    static int[] activeEvents = new int[8];
    public static int w = 0;
    public static int actorCount = 0;
    static boolean soundEnabled = false;
    public static int[] entryData = new int[16];
    private int collectedFlag;
    private Actor attacker;
    public int moveMode;
    public int power;
    private int cursorFlags;
    private int defaultFlags;
    public int slot = -1;
    private int bloodCellIndex = 0;
    private long[] bloodCellData = new long[24];
    private boolean collided2 = false;

    // Records entries of (x, y, time, kind) in a ring buffer whenever the actor's animation frame changes.
    private void recordPlayerPos(Actor actor) {
        int i = 0;
        SpriteFont sf = actor.animator.sequence;
        if (actor.animator.sequenceIndex != -1 && actor.animator.frameIndex != -1) {
            int elementFlags = sf.getElementFlags(actor.animator.sequenceIndex, actor.animator.frameIndex);
            int[] pts = sf.getPoints(elementFlags);
            // Records only when the element flags change, so one entry is made per frame change
            // rather than per tick.
            if (this.cursorFlags != elementFlags) {
                if (pts != null && sf == GameState.sprites[18]
                        && (GameState.cellType(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY)) == 2 || GameState.cellType(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY)) == 3 || Actor.soundEnabled)) {
                    if (GameState.cellType(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY)) == 2) {
                        for (int j = 0; j < 24; j += 4) {
                            if (this.bloodCellData[j + 2] != 0L) {
                                this.bloodCellData[j + 2] += 1L;
                            }
                        }
                        this.bloodCellData[this.bloodCellIndex++] = GameLoop.fromFixed(actor.posX + GameLoop.toFixed(pts[0]));
                        this.bloodCellData[this.bloodCellIndex++] = GameLoop.fromFixed(actor.posY + GameLoop.toFixed(pts[1]));
                        this.bloodCellData[this.bloodCellIndex++] = System.currentTimeMillis();
                        // Kind is 4 when stateBytes[1] is 1 or 3, otherwise 0.
                        if (actor.stateBytes[1] != 1 && actor.stateBytes[1] != 3) {
                            this.bloodCellData[this.bloodCellIndex++] = 0L;
                        } else {
                            this.bloodCellData[this.bloodCellIndex++] = 4L;
                        }
                        // Each entry takes four slots, so the index goes 4, 8, ..., 24 and wraps
                        // after the sixth entry; the oldest entry is then overwritten.
                        if (this.bloodCellIndex >= 23) {
                            this.bloodCellIndex = 0;
                        }
                    }
                    if (actor == Actor.player && (GameState.cellType(GameLoop.fromFixed(actor.posX), GameLoop.fromFixed(actor.posY)) == 3 || Actor.soundEnabled)) {
                        Actor.activeEvents[0] = GameLoop.fromFixed(actor.posX + GameLoop.toFixed(pts[0]));
                        int[] events = Actor.activeEvents;
                        int y = actor.posY;
                        events[1] = GameLoop.fromFixed(GameLoop.toFixed(pts[1]) + y);
                    }
                }
                this.cursorFlags = elementFlags;
            }
            for (; i < 24; i += 4) {
                // Entries older than 7000 ms get their time slot zeroed, which marks them empty
                // for the loop above.
                if (System.currentTimeMillis() - this.bloodCellData[i + 2] >= 7000L) {
                    this.bloodCellData[i + 2] = 0L;
                }
            }
        }
    }

    public static byte allocateSlot(Actor owner) {
        for (int i = 0; i < 32; i++) {
            // Bit i of slotBitmask set means pool slot i is taken; the new slot is placed stats[8]
            // / 3 along the owner's heading from its position.
            if ((slotBitmask & (1 << i)) == 0) {
                actorPool[i].positionX = owner.posX + GameLoop.fromFixed(owner.stats[8] / 3) * GameLoop.fixedCos(GameLoop.fromFixed(owner.heading));
                actorPool[i].positionY = owner.posY + GameLoop.fromFixed(owner.stats[8] / 3) * GameLoop.fixedSin(GameLoop.fromFixed(owner.heading));
                slotBitmask |= 1 << i;
                return (byte) i;
            }
        }
        // All 32 slots are taken; the byte cast keeps -1 as the marker.
        return (byte) -1;
    }

    private static void recordEntry(int x, int y, int cellX, int cellY) {
        // entryData holds 16 ints, so at most four entries of (x, y, cellX, cellY) are kept; later
        // calls are dropped until entryCount is reset.
        if (entryCount < entryData.length / 4) {
            int base = entryCount << 2;
            entryData[base] = x;
            entryData[base + 1] = y;
            entryData[base + 2] = cellX;
            entryData[base + 3] = cellY;
            entryCount++;
        }
    }

    private boolean canReachCell(int px, int py) {
        boolean canReach = true;
        int trgtDepth = 2;
        int stride = TileMap.mapCols * TileMap.layerState[0][2];
        // The line starts 32 px above the actor's feet; stepMotion walks it and leaves the current
        // cell in walkRecord.
        setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY) - 32), TileMap.clampColumn(px, stride), TileMap.clampRow(py), stride);
        int maxDepth = 15;
        boolean movementBlocked = false;
        // With a target2 in animVariant 0, unless both flag bits 0x08 and 0x10 are set, the end
        // point moves 16 px by facing when this actor is on that side, and the tolerance tightens
        // to 1 with maxDepth 16.
        if (this.target2 != null && this.target2.animVariant == 0 && (this.flags & 0x18) != 24) {
            maxDepth = 16;
            switch (this.target2.facing) {
                case 0:
                    if (this.posX > this.target2.posX) {
                        setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY) - 32), TileMap.clampColumn(px + 16, stride), TileMap.clampRow(py), stride);
                    }
                    trgtDepth = 1;
                    break;
                case 1:
                    if (this.posY < this.target2.posY) {
                        setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY) - 32), TileMap.clampColumn(px, stride), TileMap.clampRow(py - 16), stride);
                    }
                    trgtDepth = 1;
                    break;
                case 2:
                    if (this.posX < this.target2.posX) {
                        setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY) - 32), TileMap.clampColumn(px - 16, stride), TileMap.clampRow(py), stride);
                    }
                    trgtDepth = 1;
                    break;
                case 3:
                    if (this.posY > this.target2.posY) {
                        setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY) - 32), TileMap.clampColumn(px, stride), TileMap.clampRow(py + 16), stride);
                    }
                    trgtDepth = 1;
                    break;
                default:
                    trgtDepth = 1;
                    break;
            }
        }
        while (stepMotion()) {
            // The -225 mask clears bits 32, 64 and 128 and leaves the height level; the step
            // blocks when that level is more than trgtDepth above this actor's depth and under
            // maxDepth.
            int curRec = GameState.getRecordHeight(walkRecord) & -225;
            if (curRec - this.depth > trgtDepth && curRec < maxDepth) {
                movementBlocked = true;
                break;
            }
        }
        if (movementBlocked) {
            canReach = false;
        }
        return canReach;
    }

    private boolean canSlideTo(int px, int py) {
        boolean canReach = false;
        int trgtDepth = 2;
        int stride = TileMap.layerState[0][2] * TileMap.mapCols;
        setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY)), TileMap.clampColumn(px, stride), TileMap.clampRow(py), stride);
        // Flag 32 with lastKey at most 3 lowers the climb tolerance to 1.
        if ((this.flags & 32) == 32 && GameState.lastKey <= 3) {
            trgtDepth = 1;
        }
        while (true) {
            // Reachable only when the line ends without a blocking step; a blocking step here also
            // needs bit 64 clear and a level of at most 15.
            if (!stepMotion()) {
                canReach = true;
                break;
            }
            int curRec = GameState.getRecordHeight(walkRecord) & -225;
            boolean isWalkable = (GameState.getRecordHeight(walkRecord) & 64) == 0;
            if (curRec - this.depth > trgtDepth && curRec <= 15 && isWalkable) {
                break;
            }
        }
        return canReach;
    }

    private boolean canReachActor(Actor trgt) {
        boolean canReach = true;
        int trgtDepth = 2;
        int stride = TileMap.layerState[0][2] * TileMap.mapCols;
        // A null target is never reachable.
        if (trgt != null) {
            int targetX = GameLoop.fromFixed(trgt.posX);
            // The line aims 16 px above the target's feet.
            int trgtZ = GameLoop.fromFixed(trgt.posY) - 16;
            setupLine(TileMap.clampColumn(GameLoop.fromFixed(this.posX), stride), TileMap.clampRow(GameLoop.fromFixed(this.posY) - 32), TileMap.clampColumn(targetX, stride), TileMap.clampRow(trgtZ), stride);
            int maxDepth = 15;
            if (this.target2 != null && this.target2 == Actor.player && this.target2.animVariant == 0 && (this.flags & 0x18) != 24) {
                maxDepth = 16;
                trgtDepth = 1;
            }
            while (stepMotion()) {
                int curRec = GameState.getRecordHeight(walkRecord) & -225;
                if (curRec - this.depth > trgtDepth && curRec <= maxDepth) {
                    return false;
                }
            }
            return canReach;
        }
        return false;
    }

    private static void computeEdgeNormals(Actor self) {
        // corners is a flat x, y list; each pair gets the vector to the next vertex, and the last
        // wraps to the first. A square (0,0),(10,0),(10,10),(0,10) gives
        // (10,0),(0,10),(-10,0),(0,-10). edgeNormals must be at least as long as corners.
        for (int i = 0; i < self.corners.length; i += 2) {
            if (i + 2 < self.corners.length) {
                self.edgeNormals[i] = self.corners[i + 2] - self.corners[i];
                self.edgeNormals[i + 1] = self.corners[i + 3] - self.corners[i + 1];
            } else {
                self.edgeNormals[i] = self.corners[0] - self.corners[i];
                self.edgeNormals[i + 1] = self.corners[1] - self.corners[i + 1];
            }
        }
    }

    private static void updateDepth(Actor self) {
        int curRec = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(self.posX), GameLoop.fromFixed(self.posY)));
        int adjRec = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(self.altPosX), GameLoop.fromFixed(self.altPosY)));
        int level = curRec & -225;
        // Depth takes the current cell's level only when the alternate cell's level equals
        // cachedIndex or the current cell has bit 64 clear, and the level is not above cachedIndex
        // or both cells agree on bit 64; otherwise depth keeps its old value.
        if (((adjRec & -225) == self.cachedIndex || (curRec & 64) == 0) && (level <= self.cachedIndex || (curRec & 64) == (adjRec & 64))) {
            self.depth = level;
        }
    }

    private static boolean resolveOverlaps(Actor self) {
        boolean hit;
        if (allActors == null) {
            hit = false;
        } else {
            findNeighbours(GameLoop.fromFixed(self.posX), GameLoop.fromFixed(self.posY), 48, 48);
            hit = false;
            for (int i = 0; i < 4; i++) {
                // Bucket indices outside allActors, such as -1, are skipped; each bucket is a
                // chain linked through nextActor.
                if (edgeDeltas[i] >= 0 && edgeDeltas[i] < allActors.length) {
                    Actor c = allActors[edgeDeltas[i]];
                    while (c != null) {
                        // Only actors within 110 fixed-point units and within 2 depth levels, or
                        // at depth -1, are tested.
                        if (self.distanceToActor(c) <= GameLoop.toFixed(110) && (GameLoop.abs(self.depth - c.depth) <= 2 || c.depth == -1)) {
                            // Actors with flag 0x100 and negative depth are passed over and clear
                            // collided2.
                            if ((c.flags & 0x100) == 256 && c.depth < 0) {
                                self.collided2 = false;
                                c = c.nextActor;
                                continue;
                            }
                            if (overlaps(self, c, true) && self.collided2) {
                                if (self.stateBytes[0] != 2 && self.stateBytes[0] != 3) {
                                    if (!c.tryEnterState(self)) {
                                        self.pushX = 0;
                                        self.pushY = 0;
                                        self.attacker = c;
                                        // The other actor refused the hit, so this actor keeps it
                                        // as attacker, stops pushing and sets flag 0x200000.
                                        self.flags |= 0x200000;
                                    }
                                } else {
                                    if (self.power > 0 && (c.flags & 0x100) == 256) {
                                        self.prevHeading = self.heading;
                                        if (GameState.itemAnimIdx != -1 && Actor.itemToEquip == 62 && self == Actor.player) {
                                            Actor.bonusPoints += 10;
                                        }
                                        // Returns false at once and stops scanning the remaining
                                        // neighbours, even if an earlier pair already set hit.
                                        return false;
                                    }
                                    if (GameState.itemAnimIdx != -1 && Actor.itemToEquip == 62 && self == Actor.player) {
                                        Actor.bonusPoints += 3;
                                    }
                                    // If the other actor takes the hit, the hit is consumed there:
                                    // hit stays false and no entry is recorded for this pair.
                                    if (c.tryEnterState(self)) {
                                        c = c.nextActor;
                                        continue;
                                    }
                                    recordEntry(impactX, impactY, lastOffsetX, lastOffsetY);
                                }
                                hit = true;
                            }
                            c = c.nextActor;
                            continue;
                        }
                        self.collided2 = false;
                        c = c.nextActor;
                    }
                }
            }
        }
        return hit;
    }

    private void spawnHelper(int x2, int y2) {
        // Nothing happens while an item choice is open and flag 0x800 is set.
        if (!Actor.inItemChoice || (this.flags & 0x800) != 2048) {
            // Reuse a helper already bound to this actor, otherwise spawn a new one.
            Actor a2 = firstActor;
            while (a2 != null) {
                // A helper already in state 4 with stateBytes[6] 2 bound to this actor is reset to
                // state 0 and reused instead of spawning another.
                if (a2.stateBytes[0] == (byte) 4 && a2.stateBytes[6] == (byte) 2) {
                    if (a2.target2 == this) {
                        a2.setState((byte) 0, null);
                        break;
                    }
                    a2 = a2.nextActor;
                } else {
                    a2 = a2.nextActor;
                }
            }
            if (a2 == null) {
                a2 = GameState.spawnActor(this.posX, this.posY, (this.flags & 0x20) != 0, !isFlying() && !isSwimming() ? GameLoop.nextRandom(0, 2) == 0 : false, -1);
                a2.actionQueued = true;
                if (isFlying() || isSwimming()) {
                    a2.stateBytes[14] = 4;
                    a2.animFrame = 38;
                }
                if ((this.flags & 0x20) == 32) {
                    a2.setState((byte) 9, Actor.player);
                }
                // Only newly spawned helpers add to actorCount.
                Actor.actorCount++;
            }
            a2.animator.setPosition(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY));
            a2.depth = this.depth;
            // spawnQuota never goes below 0.
            if (--Actor.spawnQuota < 0) {
                Actor.spawnQuota = 0;
            }
            this.stateBytes[0] = 2;
            // The point passed is (x2, y2) mirrored through this actor, so the helper faces away
            // from it: posX 100 and x2 130 give 2*100 - 130 = 70.
            a2.faceToward(-(x2 - this.posX) + this.posX, -(y2 - this.posY) + this.posY);
            if (isFlying()) {
                this.animKind = 48;
            }
            this.stateBytes[17] = 1;
        }
    }

    private boolean tryEnterState(Actor attacker) {
        boolean rv = false;
        // Only move modes 2 to 7 can take a hit; any other mode returns false.
        if (this.moveMode == 2 || this.moveMode == 5 || this.moveMode == 3 || this.moveMode == 4 || this.moveMode == 6 || this.moveMode == 7) {
            // collectedFlag 1 means the hit was already taken; later hits only push an attacker in
            // state 2 or 3 back by the last offset, so the effect and mode handling run once.
            if (this.collectedFlag == 1) {
                if (attacker.stateBytes[0] == 2 || attacker.stateBytes[0] == 3) {
                    attacker.posX -= lastOffsetX;
                    attacker.posY -= lastOffsetY;
                }
                rv = true;
            } else if (attacker.stateBytes[0] == 2 || attacker.stateBytes[0] == 3) {
                GameState.addEffect(GameLoop.toFixed(impactX), GameLoop.toFixed(impactY), 16, 0, 0, -1);
                GameState.markCell(GameLoop.toFixed(impactX), GameLoop.toFixed(impactY), 4);
                if (this.moveMode != 2 && this.moveMode != 5) {
                    if (this.moveMode == 3) {
                        GameState.markCell(this.posX, this.posY, 1024);
                        GameState.markCell(this.posX, this.posY, 2048);
                    } else if (this.moveMode == 4) {
                        spawnChild().faceActor(attacker);
                        this.animator = aimMarkerTwo;
                    } else if (this.moveMode == 6) {
                        GameState.markCell(this.posX, this.posY, 2048);
                        this.animator = aimMarkerThree;
                    } else if (this.moveMode == 7) {
                        spawnChild().faceActor(attacker);
                        this.animator = aimMarkerThree;
                    }
                } else {
                    spawnChild().faceActor(attacker);
                    this.animator = aimMarkerOne;
                }
                this.collectedFlag = 1;
                // The flags are saved before 0x400 is added, so defaultFlags holds the value
                // without it.
                this.defaultFlags = this.flags;
                this.flags |= 0x400;
                this.createdAt = currentTimeMs;
                rv = true;
            }
        }
        return rv;
    }
    public static int fadeColor;
    public static boolean bonusReady;
    public static boolean flying;
    static int[] probeFlags = new int[3];
    static int[] probeHeights = new int[3];
    static int[] scratchPoint = new int[3];
    static int[] attackAnimTable = new int[3];
    static int interactRange = GameLoop.toFixed(40);
    public int depth;
    private int attackTimer;
    private int hitCount2;
    private int scratchX;
    private int scratchY;
    private int originDepth;
    private int[] altHeights;
    private int[] altX;
    private int[] altY;
    private int[] extent;
    private int jumpMidX;
    private int jumpMidY;
    private int climbState;
    private int blockedDir = -1;

    // Moves the actor one step in the given direction, probing the tile map and the other actors,
    // and retries with a deflected direction (up to three times) when the way is blocked.
    private void moveStep(int dirX, int dirY) {
        // attackTimer counts retries and caps them at three. It is reset to 0 only when the loop
        // ends through this condition; every return leaves its value as it is.
        retryLoop:
        while (attackTimer < 3) {
            int index = TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY));
            int offset = GameState.getRecordHeight(index);
            int oldX = this.savedX;
            int oldY = this.savedY;
            originDepth = offset;
            int stepX;
            int stepY;
            if (dirX != 0 && dirY != 0) {
                // A diagonal step scales each axis by the fixed-point sine or cosine of the same
                // angle. A straight step uses the full acceleration on both axes.
                stepX = GameLoop.fromFixed(GameLoop.fixedMul(accelX, GameLoop.fixedSin(32)) * GameLoop.deltaMs);
                stepY = GameLoop.fromFixed(GameLoop.fixedMul(accelY, GameLoop.fixedCos(32)) * GameLoop.deltaMs);
            } else {
                stepX = GameLoop.fromFixed(accelX * GameLoop.deltaMs);
                stepY = GameLoop.fromFixed(accelY * GameLoop.deltaMs);
            }
            updateRoute();
            // retries move at half speed
            if (attackTimer > 0) {
                // The shift halves the step on retries. For example, 7 becomes 3.
                stepX >>= 1;
            }
            this.posX += stepX * dirX;
            if (attackTimer > 0) {
                stepY >>= 1;
            }
            this.posY += stepY * dirY;
            // The bounds box is pushed back inside the layer. A negative left or top edge shifts
            // the position by the overhang, and the right and bottom edges are compared with the
            // layer size in fixed point.
            if (bounds[0] < 0) {
                this.posX -= bounds[0];
            }
            if (bounds[1] < 0) {
                this.posY -= bounds[1];
            }
            int temp = GameLoop.toFixed(TileMap.getLayerWidth());
            int temp2 = GameLoop.toFixed(TileMap.getLayerHeight());
            if (bounds[2] > temp) {
                this.posX -= bounds[2] - temp;
            }
            if (bounds[3] > temp2) {
                this.posY -= bounds[3] - temp2;
            }
            initRadius();
            int tileX = GameLoop.fixedAdd(this.posX, altWidths[0] * dirX >> 1);
            int tileY = GameLoop.fixedAdd(this.posY, altHeights[0] * dirY >> 1);
            // The top edge must be at least 32 pixels into the layer. For example, a rounded tileY
            // of 20 counts as outside.
            boolean outside = !(GameLoop.fromFixed(tileX) >= 0 && GameLoop.fromFixed(tileY) - 32 >= 0
                    && GameLoop.fromFixed(tileX) < TileMap.getLayerWidth()
                    && GameLoop.fromFixed(tileY) < TileMap.getLayerHeight());

            // three probe points along the leading edge
            if (dirX != 0 && dirY == 0) {
                int edgeX = GameLoop.fixedAdd(this.posX, altWidths[0] * dirX >> 1);
                scratchPoint[0] = edgeX;
                scratchPoint[1] = edgeX;
                scratchPoint[2] = edgeX;
                attackAnimTable[0] = this.posY;
                attackAnimTable[1] = altY[0];
                attackAnimTable[2] = GameLoop.fixedAdd(altY[0], altHeights[0]);
            } else if (dirX == 0 && dirY != 0) {
                int edgeY = GameLoop.fixedAdd(this.posY, altHeights[0] * dirY >> 1);
                attackAnimTable[0] = edgeY;
                attackAnimTable[1] = edgeY;
                attackAnimTable[2] = edgeY;
                scratchPoint[0] = this.posX;
                scratchPoint[1] = altX[0];
                scratchPoint[2] = GameLoop.fixedAdd(altX[0], altWidths[0]);
            } else {
                scratchPoint[0] = GameLoop.fixedAdd(this.posX, altWidths[0] * dirX >> 1);
                attackAnimTable[0] = GameLoop.fixedAdd(this.posY, altHeights[0] * dirY >> 1);
                scratchPoint[1] = this.posX;
                attackAnimTable[1] = attackAnimTable[0];
                scratchPoint[2] = scratchPoint[0];
                attackAnimTable[2] = this.posY;
            }
            levelOrder[0] = TileMap.cellIndex(0, GameLoop.fromFixed(scratchPoint[0]), GameLoop.fromFixed(attackAnimTable[0]));
            levelOrder[1] = TileMap.cellIndex(0, GameLoop.fromFixed(scratchPoint[1]), GameLoop.fromFixed(attackAnimTable[1]));
            levelOrder[2] = TileMap.cellIndex(0, GameLoop.fromFixed(scratchPoint[2]), GameLoop.fromFixed(attackAnimTable[2]));
            probeFlags[0] = GameState.getRecordHeight(levelOrder[0]);
            probeFlags[1] = GameState.getRecordHeight(levelOrder[1]);
            probeFlags[2] = GameState.getRecordHeight(levelOrder[2]);
            // The low bits of a record hold the height and bits 0xe0 hold flags. For example, a
            // record of 0x47 gives height 7 with the 0x40 flag set.
            probeHeights[0] = probeFlags[0] & ~0xe0;
            probeHeights[1] = probeFlags[1] & ~0xe0;
            probeHeights[2] = probeFlags[2] & ~0xe0;
            // Entering the zone fires action 30 if an id is selected, otherwise 31. Movement
            // continues either way.
            if (hitTestZone(this.posX, this.posY)) {
                if (GameState.selectedId != -1) {
                    GameState.needRedraw = true;
                    GameState.pageOffset = 30;
                    GameState.applyAction(30);
                } else {
                    GameState.needRedraw = true;
                    GameState.pageOffset = 31;
                    GameState.applyAction(31);
                }
            }
            int cellFlags = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)));
            boolean blocked0;
            boolean blocked1;
            boolean blocked2;
            // When the actor's cell has the 0x40 flag and the actor is below that cell's height, a
            // probe passes if it is at the same height or is flagged too. A flagged probe stops
            // counting unless the step started on a flagged cell at the actor's own depth.
            if ((cellFlags & 0x40) != 0) {
                if (this.depth < (cellFlags & ~0xe0)) {
                    boolean freeRun = (originDepth & 0x40) != 0 && (originDepth & ~0xe0) == this.depth;
                    blocked0 = !((probeFlags[0] & 0x40) != 0 && !freeRun || this.depth == probeHeights[0]);
                    blocked1 = !((probeFlags[1] & 0x40) != 0 && !freeRun || this.depth == probeHeights[1]);
                    blocked2 = !((probeFlags[2] & 0x40) != 0 && !freeRun || this.depth == probeHeights[2]);
                } else {
                    blocked0 = probeHeights[0] != this.depth;
                    blocked1 = probeHeights[1] != this.depth;
                    blocked2 = probeHeights[2] != this.depth;
                }
            } else {
                // When the actor's cell is unflagged, a probe blocks only if it is unflagged and
                // at a different height. A flagged neighbour never stops the actor here.
                blocked0 = (probeFlags[0] & 0x40) == 0 && this.depth != probeHeights[0];
                blocked1 = (probeFlags[1] & 0x40) == 0 && this.depth != probeHeights[1];
                blocked2 = (probeFlags[2] & 0x40) == 0 && this.depth != probeHeights[2];
            }
            if (blocked0 || blocked1 || blocked2 || outside) {
                // A hard block needs a probe more than one level above the actor, or the first
                // probe more than one level below it, and the depth must not be -1; leaving the
                // map always counts. A difference of at most one level falls through to the
                // step-up below instead.
                if ((probeHeights[0] > this.depth + 1 || probeHeights[1] > this.depth + 1 || probeHeights[2] > this.depth + 1
                        || probeHeights[0] < this.depth - 1) && this.depth != -1 || outside) {
                    // In mode 5, tryMove may take over the step when no probe is flagged, or when
                    // there is no horizontal component.
                    if (mode == 5) {
                        if (((probeFlags[0] & 0x40) == 0 && (probeFlags[1] & 0x40) == 0 && (probeFlags[2] & 0x40) == 0 || dirX == 0)
                                && tryMove(index, dirX, dirY)) {
                            setHeading(dirX, dirY);
                            return;
                        }
                    } else if (GameState.pendingMode > 0 && (GameState.currentMode == 41 || GameState.currentMode == 1)) {
                        target = findTarget(this, false);
                        aggression2 = 0;
                        if (target != null && (stateBytes[3] == 3 || stateBytes[3] == 5)) {
                            altTarget = findTarget(this, true);
                            altThreshold = 0;
                        }
                    }
                    // A successful attack ends the step after the event is raised.
                    if (tryAttack(this.posX, this.posY)) {
                        GameState.triggerEvent((byte) 5, (byte) 1);
                        return;
                    }
                    if (GameLoop.abs(dirX) != GameLoop.abs(dirY)) {
                        boolean found;
                        // look for a lower cell to step down to, or a ledge to jump from
                        search: {
                            if (mode != 7 && attackTimer <= 0) {
                                int probeDirX;
                                int probeDirY;
                                if (dirX != 0 && dirY != 0) {
                                    if (stateBytes[1] != 2 && stateBytes[1] != 0) {
                                        probeDirX = 0;
                                        probeDirY = dirY;
                                    } else {
                                        probeDirY = 0;
                                        probeDirX = dirX;
                                    }
                                } else {
                                    probeDirY = dirY;
                                    probeDirX = dirX;
                                }
                                // These are cleared before the scan so they reflect only this
                                // step's result.
                                flying = false;
                                bonusReady = false;
                                int xMax = TileMap.mapCols * TileMap.colStride / 16;
                                int xActor = GameLoop.fromFixed(this.posX) / 16;
                                int yActor = GameLoop.fromFixed(this.posY) / 16;
                                int yMax = TileMap.mapRows * TileMap.rowStride / 16;
                                int xD;
                                if (probeDirX > 0) {
                                    xD = 1;
                                } else if (probeDirX == 0) {
                                    xD = 0;
                                } else {
                                    xD = -1;
                                }
                                int yD;
                                if (probeDirY > 0) {
                                    yD = 1;
                                } else if (probeDirY == 0) {
                                    yD = 0;
                                } else {
                                    yD = -1;
                                }
                                int currentIndex = TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY));
                                int lowerStep = -1;
                                int lowerDepth = -1;
                                boolean descended = false;
                                // A straight probe checks up to 7 cells and a diagonal one up to
                                // 4.
                                int nPoints = xD != 0 && yD != 0 ? 3 : 6;
                                if (probeDirX != 0 || !tryAttach(index, probeDirX, probeDirY)) {
                                    for (int k = 1; k <= nPoints + 1; k++) {
                                        // Cells are row-major with xMax columns of 16 pixels. For
                                        // example, with xMax 40, k 2 and yD 1, the cell is
                                        // currentIndex + 80.
                                        int cell = k * xD + currentIndex + k * yD * xMax;
                                        // Checking column and row against the map size keeps an
                                        // index from wrapping into the next or previous row.
                                        if (k * xD + xActor >= 0 && k * xD + xActor < xMax && k * yD + yActor >= 0
                                                && k * yD + yActor < yMax) {
                                            int cellDepth = GameState.getRecordHeight(cell) & ~0xe0;
                                            // Once any lower cell has been passed, a later cell at
                                            // the actor's own height is a landing across the gap.
                                            // This lets the actor move straight over a dip.
                                            if (cellDepth < this.depth) {
                                                descended = true;
                                            }
                                            if (cellDepth == this.depth && descended) {
                                                setPathTarget(k * xD, k * yD, k);
                                                pathStep = this.depth;
                                                bonusReady = true;
                                                found = true;
                                                break search;
                                            }
                                            // A higher cell ends the scan. A height-15 cell ends
                                            // it only on a horizontal probe; vertical probes skip
                                            // over it.
                                            if (cellDepth > this.depth && (cellDepth != 15 || cellDepth == 15 && yD == 0)) {
                                                break;
                                            }
                                            // Only vertical probes remember a drop target. The
                                            // highest cell below the actor, and below 15, wins.
                                            if (cellDepth < this.depth && cellDepth > lowerDepth && xD == 0 && cellDepth < 15) {
                                                lowerStep = k;
                                                lowerDepth = cellDepth;
                                            }
                                        }
                                    }
                                    if (!tryAttach(index, probeDirX, probeDirY)) {
                                        if (lowerStep != -1 && lowerDepth != -1) {
                                            // found is set even when checkStall refuses, so the
                                            // step still counts as handled with no drop started.
                                            if (checkStall(this.depth, lowerDepth)) {
                                                setPathTarget(lowerStep * xD, lowerStep * yD, lowerStep);
                                                if (this.depth - lowerDepth >= 6) {
                                                    setAnimStart(this.depth - lowerDepth);
                                                }
                                                // The depth is lowered at once only when moving up
                                                // the screen. For other directions, pathStep carries
                                                // the new height.
                                                if (yD < 0) {
                                                    this.depth = lowerDepth;
                                                }
                                                jumpSpeed <<= 1;
                                                pathStep = lowerDepth;
                                            }
                                            found = true;
                                        } else if (yD == 0) {
                                            int baseX = GameLoop.fromFixed(this.posX) / 16;
                                            int baseY = GameLoop.fromFixed(this.posY) / 16;
                                            for (int k = 2; k < 15; k++) {
                                                int landX = baseX + (k - 1) * xD;
                                                int landY = baseY + k;
                                                if ((k - 1) * xD + xActor >= 0 && (k - 1) * xD + xActor < xMax
                                                        && k + 1 + yActor >= 0 && k + 1 + yActor < yMax) {
                                                    // The landing cell sits k-1 columns over and k+1
                                                    // rows down. Past k 6 it stays fixed at 5 columns
                                                    // and 7 rows.
                                                    int landCell = (k + 1) * xMax + currentIndex + (k - 1) * xD;
                                                    if (k > 6) {
                                                        landCell = xD * 5 + (xMax * 7 + currentIndex);
                                                        landX = baseX + xD * 5;
                                                        landY = baseY + 6;
                                                    }
                                                    int landDepth = GameState.getRecordHeight(landCell) & ~0xe0;
                                                    // A ledge is accepted only when the drop in height
                                                    // equals k. For example, depth 9 with k 4 needs a
                                                    // landing height of 5.
                                                    if (landDepth + k == this.depth) {
                                                        int fStartG = GameLoop.fromFixed(this.posX) - (baseX << 4);
                                                        int gStartG = GameLoop.fromFixed(this.posY) - (baseY << 4);
                                                        // This reduces to (landX - baseX) * 16 + 8, which is
                                                        // the landing cell's centre measured from the
                                                        // actor's cell origin. For example, 2 columns over
                                                        // gives 40. heightG works the same way for rows.
                                                        int widthG = fStartG + (landX << 4) + 8 - GameLoop.fromFixed(this.posX);
                                                        int heightG = (landY << 4) + gStartG + 8 - GameLoop.fromFixed(this.posY);
                                                        int lightCenterXG = widthG / 2;
                                                        int lightCenterYG = heightG / 2;
                                                        int lightRadiusG = k << 4;
                                                        // sample the jump arc; every sampled cell must lie below the actor
                                                        boolean clear = true;
                                                        // Seven samples are taken, at intensities 32 to 224
                                                        // in steps of 32.
                                                        for (int intensity = 32; intensity < 256; intensity += 32) {
                                                            GameLoop.computeAreaTerms(lightCenterXG, lightCenterYG, lightRadiusG, widthG, heightG, 0, intensity);
                                                            int pointX = this.posX + GameLoop.toFixed(GameLoop.areaw);
                                                            int pointY = this.posY + GameLoop.toFixed(GameLoop.areah - GameLoop.areaxy);
                                                            int pointDepth = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(pointX), GameLoop.fromFixed(pointY))) & ~0xe0;
                                                            // A sample passes only if it is lower than the
                                                            // actor, or at height 15, and never at exactly the
                                                            // actor's depth.
                                                            if (!((pointDepth <= this.depth || pointDepth == 15) && pointDepth != this.depth)) {
                                                                clear = false;
                                                                break;
                                                            }
                                                        }
                                                        if (clear) {
                                                            // The whole arc is stored for the jump. jumpSpeed
                                                            // starts at 128, and flying marks the jump as
                                                            // started.
                                                            if (checkStall(this.depth, landDepth)) {
                                                                jumpStartX = GameLoop.fromFixed(this.posX);
                                                                jumpStartY = GameLoop.fromFixed(this.posY);
                                                                jumpW = widthG;
                                                                jumpH = heightG;
                                                                jumpMidX = lightCenterXG;
                                                                jumpMidY = lightCenterYG;
                                                                jumpRadius = lightRadiusG;
                                                                jumpSpeed = 128;
                                                                updateFacing2();
                                                                if (this.depth - landDepth >= 6) {
                                                                    setAnimStart(this.depth - landDepth);
                                                                }
                                                                pathStep = landDepth;
                                                                flying = true;
                                                            }
                                                            found = true;
                                                            break search;
                                                        }
                                                    }
                                                }
                                            }
                                            found = false;
                                        } else {
                                            found = false;
                                        }
                                    } else {
                                        found = false;
                                    }
                                } else {
                                    found = false;
                                }
                            } else {
                                found = false;
                            }
                        }
                        // A found drop or jump ends the step only while blockedDir is -1.
                        // Otherwise the step goes on to the attach and deflect handling.
                        if (found) {
                            if (blockedDir == -1) {
                                return;
                            }
                        } else {
                            blockedDir = -1;
                        }
                    } else {
                        blockedDir = -1;
                    }
                    // Attaching is tried only on the first attempt, when attackTimer is 0. A
                    // climbState of -1 starts a climb; any other value just undoes the move.
                    if (tryAttach(index, dirX, dirY) && attackTimer == 0) {
                        if (climbState == -1) {
                            this.desiredDirX = dirX;
                            this.desiredDirY = dirY;
                            changeState(2);
                            animVariant = 0;
                            actionTimer = 13;
                            return;
                        }
                        this.posX = oldX;
                        this.posY = oldY;
                        return;
                    }
                    climbState = -1;
                    int attackX = this.posX;
                    int attackY = this.posY;
                    this.posX = oldX;
                    this.posY = oldY;
                    // Deflection aims from the attempted position toward probe 2 if probe 1 was
                    // blocked, otherwise toward probe 1. Each axis is set to -1, 0 or 1.
                    if (attackTimer < 3 && blockedDir == -1) {
                        attackTimer++;
                        // deflect towards a probe point that is not blocked
                        int newDir = blocked1 ? 2 : 1;
                        if (scratchPoint[newDir] - attackX > 0) {
                            dirX = 1;
                        } else if (scratchPoint[newDir] - attackX == 0) {
                            dirX = 0;
                        } else {
                            dirX = -1;
                        }
                        if (attackAnimTable[newDir] - attackY > 0) {
                            dirY = 1;
                        } else if (attackAnimTable[newDir] - attackY == 0) {
                            dirY = 0;
                        } else {
                            dirY = -1;
                        }
                        continue;
                    }
                    return;
                }
                // This is a soft block: every probe is within one level, so the actor takes the
                // first probe's height. For example, depth 3 with probe height 4 becomes 4.
                this.depth = probeHeights[0];
            }
            climbState = -1;
            Actor other = firstActor;
            while (other != null) {
                // The next link is read before the body, which may release other.
                Actor nT = other.nextActor;
                // Only actors within 110 units and less than two levels apart are considered. The
                // player is excluded.
                if (other != Actor.player && distanceToActor(other) <= GameLoop.toFixed(110)
                        && GameLoop.abs(this.depth - other.depth) < 2) {
                    // An actor in state 7 is collected on contact: a sound plays, the pickup is
                    // shown and the actor is released.
                    if (other.stateBytes[0] == 7) {
                        markAttacker(this);
                        markAttacker(other);
                        if (resolveCollision(this, other, false)) {
                            boolean largas = (other.flags & 0x800) != 0;
                            GameState.playSfx(1, 15, true);
                            GameState.showPickup(other.typeId, other.stats[9], largas);
                            Actor.effects.changeSequence(14, 1);
                            GameState.menuState = GameLoop.fromFixed(other.posX);
                            Actor.currentPalette = GameLoop.fromFixed(other.posY);
                            if (other.pathIndex >= 0) {
                                GameState.trackTarget(other);
                            }
                            other.release();
                            if (GameState.currentMode == 8 && Actor.firstActor == other) {
                                Actor.firstActor = null;
                                GameState.refreshHud();
                            }
                        }
                    } else if (other.stateBytes[0] != 5 && other.stateBytes[0] != 4) {
                        // Actors in state 2 or 3, or in state 6 with both low flag bits set, block
                        // the move and count contacts.
                        if ((other.stateBytes[0] == 2 || other.stateBytes[0] == 3 || other.stateBytes[0] == 6 && (other.flags & 3) == 3)
                                && GameLoop.abs(other.depth - this.depth) < 2) {
                            if (other.stateBytes[0] == 6 && (other.flags & 3) == 3) {
                                other.updateHitbox();
                                other.saveHistory();
                            }
                            markAttacker(this);
                            if (resolveCollision(this, other, true)) {
                                other.hitCount2++;
                                this.posX = oldX;
                                this.posY = oldY;
                                // after repeated contact, try to push through the other actor
                                if (++other.hitCount2 >= 7) {
                                    this.desiredDirX = dirX;
                                    this.desiredDirY = dirY;
                                    int pushX = GameLoop.toFixed(8);
                                    int pushY = GameLoop.toFixed(8);
                                    int oX = this.posX;
                                    int oY = this.posY;
                                    int oD = this.depth;
                                    int startFlags = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)));
                                    int fallen = 0;
                                    boolean freeRun;
                                    // The actor advances 8 units per try along the desired
                                    // direction, for at most 25 tries, while it still overlaps
                                    // other. The position and depth are restored on every outcome.
                                    while (true) {
                                        if (fallen >= 25) {
                                            this.posX = oX;
                                            this.posY = oY;
                                            this.depth = oD;
                                            freeRun = false;
                                            break;
                                        }
                                        this.posX += this.desiredDirX * pushX;
                                        this.posY += this.desiredDirY * pushY;
                                        markAttacker(this);
                                        if (resolveCollision(this, other, false)) {
                                            fallen++;
                                            continue;
                                        }
                                        int target3 = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)));
                                        // A spot is free only if it is not a climb onto a higher
                                        // flagged cell from a flagged start, moveActor refuses
                                        // nothing, and no other actor collides. Two consecutive
                                        // free 8-unit steps are required.
                                        if ((target3 & 0x40) != 0 && (startFlags & 0x40) != 0 && (target3 & ~0xe0) > (startFlags & ~0xe0)
                                                || moveActor(this, false)) {
                                            freeRun = false;
                                        } else if (resolveCollision(this, firstActor, false, false) != null) {
                                            freeRun = false;
                                        } else {
                                            scratchX = this.posX;
                                            scratchY = this.posY;
                                            this.posX += pushX * this.desiredDirX;
                                            this.posY += pushY * this.desiredDirY;
                                            if ((target3 & 0x40) != 0 && (startFlags & 0x40) != 0 && (target3 & ~0xe0) > (startFlags & ~0xe0)
                                                    || moveActor(this, false)) {
                                                freeRun = false;
                                            } else if (resolveCollision(this, firstActor, false, false) != null) {
                                                freeRun = false;
                                            } else {
                                                this.posX = oX;
                                                this.posY = oY;
                                                this.depth = oD;
                                                freeRun = true;
                                            }
                                        }
                                        break;
                                    }
                                    // On success only the state changes; the actor itself stays
                                    // where it was.
                                    if (freeRun) {
                                        changeState(1);
                                        other.hitCount2 = 0;
                                        return;
                                    }
                                    this.posX = oldX;
                                    this.posY = oldY;
                                    return;
                                }
                                return;
                            }
                            other.hitCount2 = 0;
                        }
                    } else if (tileX <= other.altX[0] + other.altWidths[0] && tileX >= other.altX[0]
                            && tileY <= other.altY[0] + other.altHeights[0] && tileY >= other.altY[0]
                            && other.stateBytes[6] != 2 && other.stateBytes[6] != 43) {
                        this.posX = oldX;
                        this.posY = oldY;
                        // A state-4 actor with stateBytes[6] at 0 and flag 0x20 clear is switched
                        // to state 45 and its animation timer restarts.
                        if (other.stateBytes[0] == 4 && other.stateBytes[6] == 0 && (other.flags & 0x20) != 32) {
                            other.setState((byte) 45, this);
                            GameState.animator.changeSequence(3, 1);
                            other.animTimer = 0;
                        }
                        if (GameState.pendingMode != -1 && GameState.currentMode == 13 && !GameState.resumeFlag && other == Actor.firstActor) {
                            GameState.runStep();
                        }
                        // The direction is rotated for up to two more attempts. A diagonal drops
                        // its Y part, horizontal dx becomes vertical dy = dx, and vertical dy
                        // becomes horizontal dx = -dy.
                        if (attackTimer < 2) {
                            attackTimer++;
                            if (dirX != 0 && dirY != 0) {
                                dirY = 0;
                                continue retryLoop;
                            }
                            if (dirX != 0) {
                                dirY = dirX;
                                dirX = 0;
                                continue retryLoop;
                            }
                            if (dirY != 0) {
                                dirX = -dirY;
                                dirY = 0;
                            }
                            continue retryLoop;
                        }
                        return;
                    }
                }
                other = nT;
            }
            int slope = TileMap.cellIndexAt(this.posX, this.posY);
            if (slope >= 0 && allActors != null) {
                Actor fixture = allActors[slope];
                while (fixture != null) {
                    // Fixtures with flag 0x100 and a negative depth are skipped entirely.
                    if ((fixture.flags & 0x100) == 256 && fixture.depth < 0) {
                        fixture = fixture.nextActor;
                        continue;
                    }
                    // A colliding 0x100 fixture at the same depth ends the step without restoring
                    // the position.
                    if (this.depth == fixture.depth && (fixture.flags & 0x100) == 256 && resolveCollision(this, fixture, true)) {
                        return;
                    }
                    // The extent is in pixels and is converted to fixed point. Indices 0 and 1 are
                    // the low corner, and 4 and 5 are the high corner.
                    if (tileX >= GameLoop.toFixed(fixture.extent[0]) && tileX <= GameLoop.toFixed(fixture.extent[4])
                            && tileY >= GameLoop.toFixed(fixture.extent[1]) && tileY <= GameLoop.toFixed(fixture.extent[5])
                            && GameLoop.abs(this.depth - fixture.depth) <= 2 && !fixture.isPassableFor(this)) {
                        this.posX = oldX;
                        this.posY = oldY;
                        if (attackTimer < 2) {
                            attackTimer++;
                            // Unlike the actor case above, only a diagonal with opposite signs
                            // drops its Y part. A diagonal with equal signs becomes vertical.
                            if (dirX != 0 && dirY != 0 && dirX != dirY) {
                                dirY = 0;
                                continue retryLoop;
                            }
                            if (dirX != 0) {
                                dirY = dirX;
                                dirX = 0;
                                continue retryLoop;
                            }
                            if (dirY != 0) {
                                dirX = -dirY;
                                dirY = 0;
                            }
                            continue retryLoop;
                        }
                        return;
                    }
                    fixture = fixture.nextActor;
                }
            }
            if (GameState.menuMemo != null) {
                // Entries of the current cell that lie within 110 units are removed.
                for (int m = 0; m < GameState.menuMemo[slope]; m++) {
                    if (GameState.hasEntry(slope, m)
                            && distanceTo(GameLoop.toFixed(GameState.entryX(slope, m)), GameLoop.toFixed(GameState.entryY(slope, m))) <= GameLoop.toFixed(110)) {
                        GameState.removeEntry(slope, m);
                    }
                }
            }
            // The last successful direction is kept in statics, and speed is set to the X
            // acceleration.
            GameState.reportMove(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), dirX, dirY);
            fadeColor = dirX;
            heightOffset = dirY;
            speed = accelX;
            return;
        }
        attackTimer = 0;
    }
    /*
     * Each instance is one actor; the whole set is walked from firstActor through nextActor. The
     * static fields (mode, charge, controlledActor and others) are shared by every actor, so any
     * actor's changeState rewrites them.
     */

    static int gameMode;
    public static int holdTime;
    public static short[][] animTable;
    public static short[][] fatigueLimits;

    public final void setFacing(int i) {
        // Only a real change of facing recomputes heading and the frame.
        if (stateBytes[1] != i) {
            stateBytes[1] = (byte)(i);
            // Example: stateBytes[1] = 4 gives 256 - 64 = 192, converted to fixed point.
            heading = GameLoop.toFixed(256 - (stateBytes[1] << 4));
            if (speed > 0)
                updateSpriteScale();
            selectFrame();
        }
    }

    public final void initFromSpawn(byte byte0, int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        stateBytes[0] = byte0;
        stats[1] = (short)(k1);
        stateBytes[14] = (byte)(k);
        posX = GameLoop.toFixed(i);
        posY = GameLoop.toFixed(j);
        flags = l;
        stats[0] = stats[1];
        stateBytes[2] = (byte)(l1);
        // The low two bits of flags select the spawn mode. Mode 2 marks stateBytes[16] as -1; mode
        // 3 handles it again below.
        if ((flags & 3) == 2)
            stateBytes[16] = -1;
        else
        if (stateBytes[2] >= 0)
            stateBytes[16] = 0;
        stats[7] = (short)(i1);
        stats[6] = (short)(j1);
        if ((flags & 3) == 3) {
            if (stateBytes[2] >= 0) {
                stateBytes[16] = 0;
                byte byte1 = GameState.spawnNodes[stateBytes[2]][0];
                byte byte2 = GameState.spawnNodes[stateBytes[2]][1];
                int k2;
                int l2;
                // A negative node coordinate is stored negated. It is flipped back and looked up
                // through GameState.mapX/mapY instead of the sprite start and end.
                if (byte1 < 0 || byte2 < 0) {
                    k2 = GameState.mapX(-byte2, -byte1) - posX;
                    l2 = GameState.mapY(-byte2, -byte1) - posY;
                } else {
                    k2 = Actor.getSpriteStart(byte2, byte1) - posX;
                    l2 = Actor.getSpriteEnd(byte2, byte1) - posY;
                }
                // Facing goes toward the dominant axis. Along x it is 8 when the node is not to
                // the right and 0 otherwise; along y it is 4 when the node is not below and 12
                // otherwise.
                if (GameLoop.abs(k2) > GameLoop.abs(l2))
                    stateBytes[15] = k2 <= 0 ? (byte)8 : 0;
                else
                    stateBytes[15] = l2 <= 0 ? (byte)4 : 12;
                int i3 = stateBytes[15] >> 2;
                int j3 = 0;
                // i3 is 0 to 3, taken from stateBytes[15] (0, 4, 8 or 12). XOR 2 swaps 0 with 2
                // and 1 with 3, so stateBytes[15] = 8 gives i3 = 2 and reads case 0.
                switch (i3 ^ 2) {
                case 0: // '\0'
                    // Each cell's record in mapData takes seven ints. Offsets 2 and 3 each pack
                    // two signed 16-bit values: the high half comes from the shift, the low half
                    // from the short cast.
                    j3 = GameLoop.abs(GameState.mapData[byte2][byte1 * 7 + 2] >> 16);
                    break;

                case 1: // '\001'
                    j3 = GameLoop.abs((short)GameState.mapData[byte2][byte1 * 7 + 2]);
                    break;

                case 2: // '\002'
                    j3 = GameLoop.abs(GameState.mapData[byte2][byte1 * 7 + 3] >> 16);
                    break;

                case 3: // '\003'
                    j3 = GameLoop.abs((short)GameState.mapData[byte2][byte1 * 7 + 3]);
                    break;
                }
                // Half the extent, kept at least 1 so placeAround never gets zero; j3 = 1 or 0
                // gives 1, and j3 = 9 gives 4.
                int k3 = j3 >> 1;
                if (k3 == 0)
                    k3 = 1;
                placeAround(byte2, byte1, i3 ^ 2, k3);
            }
            setDefaultLimits();
            animator.changeSequence(0, -1);
            updateBounds();
        } else
        if (k == 42) {
            // Codes 42 and 43 only set flags here. The checks after the branch then load sprite
            // sets 20 and 21.
            flags |= 0x20001000;
            animFrame = 0;
            stateBytes[14] = 0;
        } else
        if (k == 43) {
            flags |= 0x20000;
            animFrame = 0;
            stateBytes[14] = 0;
        } else {
            if (k < 40) {
                stateBytes[14] = GameState.stateBytes[k];
                animFrame = k + 1;
                if (k == 31)
                    if (GameState.honourStart == 4) {
                        stateBytes[14] = 4;
                        animFrame = 24;
                        flags |= 0x20;
                    } else {
                        stateBytes[14] = 0;
                        animFrame = GameLoop.nextRandom(29, 33);
                        flags |= 0x20;
                    }
                if (k == 28 || k == 29 || k == 30)
                    animFrame = 52;
                // Codes 32 to 39 use sprite set 19 with the frame shifted down by 32, so k = 35
                // gives animFrame 4.
                if (k >= 32) {
                    flags |= 0x80000000;
                    stateBytes[14] -= 1;
                    animFrame -= 32;
                    animator.setSequence(GameState.sprites[19]);
                    spriteSet = 19;
                    stateBytes[8] = 11;
                }
            } else
            if (k == 40)
                GameState.onAction(this);
            else
            if (k == 41) {
                flags |= 0x80000000;
                animator.setSequence(GameState.sprites[19]);
                spriteSet = 19;
                GameState.spawnEffect(this);
                stateBytes[8] = 11;
            }
            if (k == 0 || k == 1 || k == 27)
                flags |= 0x801000;
        }
        // 0x20000000 is tested first, so if flags carries both bits, sprite set 20 wins over 21.
        if ((flags & 0x20000000) == 0x20000000) {
            stateBytes[3] = 0;
            stateBytes[8] = 11;
            animator.setSequence(GameState.sprites[20]);
            spriteSet = 20;
            Actor.applyAnimation(this, 0, stateBytes[1], -1);
        } else
        if ((flags & 0x20000) == 0x20000) {
            stateBytes[3] = 0;
            stateBytes[8] = 11;
            animator.setSequence(GameState.sprites[21]);
            spriteSet = 21;
            Actor.applyAnimation(this, 0, stateBytes[1], -1);
        }
        if (byte0 != 4) {
            selectFrame();
        } else {
            typeId = 0;
            Actor.applyAnimation(this, typeId, stateBytes[1], -1);
        }
        // The mask clears bits 5 to 7 of the tile flags before storing depth.
        depth = GameState.tileFlagsAt(TileMap.cellIndex(0, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY))) & 0xffffff1f;
        Actor.markAttacker(this);
    }

    public final void setState(byte byte0, Actor e) {
        // Actors carrying 0x20000 ignore the requested state and always go to state 9 aimed at the
        // player. State 44 cannot be left through this method.
        if ((flags & 0x20000) == 0x20000) {
            stateBytes[6] = 9;
            target2 = Actor.player;
        } else
        if (stateBytes[6] == 44)
            ;
        else {
            // Actors on sprite set 19 (0x80000000) get state 7 instead of 9.
            if ((flags & 0x80000000) == 0x80000000 && byte0 == 9)
                byte0 = 7;
            // Timers and pendingAction reset only on a real change. The previous state is kept in
            // stateBytes[7].
            if (stateBytes[6] != byte0) {
                if (animator != null)
                    animator.setTransform(0);
                aiMode = 0;
                stateBytes[7] = stateBytes[6];
                stateBytes[6] = byte0;
                target2 = e;
                idleTimer = 0;
                actionTimer2 = 0;
                pendingAction = -1;
            }
            // Snapping runs even when the state did not change.
            if (stateBytes[6] == 0 && (flags & 3) != 3)
                snapToNearestNode();
        }
    }

    public final void handleAction(int i, Actor e) {
        switch (stateBytes[0]) {
        case 1: // '\001'
            applyEvent(i, e);
            break;

        case 2: // '\002'
            if (this == controlledActor) {
                // The low byte is the event code and bits 8 to 15 carry the amount; i = 0x0A06 is
                // code 6 with damage 10.
                switch (i & 0xff) {
                case 2: // '\002'
                    flags &= -9;
                    flags &= -5;
                    if (!GameState.previousPlayer.tryMoveTo(Actor.player, true));
                    break;

                case 3: // '\003'
                    e.flags |= 0x100000;
                    if (stateBytes[6] != 11)
                        setState((byte)11, e);
                    break;

                case 6: // '\006'
                    applyDamage((i >> 8) & 0xff);
                    break;

                case 7: // '\007'
                    if (this == Actor.player) {
                        becomeActive(posX, posY);
                        // Control goes back to the one who got in, who then takes event 7.
                        Actor.player = GameState.previousPlayer;
                        // Only the low two bits of the player's facing are kept.
                        Actor.player.stateBytes[1] = (byte)(Actor.player.stateBytes[1] & 3);
                        if (Actor.paused) {
                            Actor.player.changeState(0);
                            Actor.paused = false;
                        }
                        Actor.player.handleAction(7, e);
                    }
                    die();
                    break;

                case 9: // '\t'
                    if (!GameState.choiceToggle)
                        applyDamage((i >> 8) & 0xff);
                    break;

                case 10: // '\n'
                    // The first event 10 sets bit 4 and restarts facingTicks. A later one,
                    // arriving after 1500 ticks, releases through event 2 and clears 0x2000
                    // instead of setting it.
                    if (stateBytes[17] < 3) {
                        if ((flags & 4) != 4) {
                            flags |= 4;
                            GameState.facingTicks = 0;
                        } else
                        if (GameState.facingTicks >= 1500) {
                            handleAction(2, e);
                            Actor.player.handleAction(10, e);
                            flags &= -8193;
                            break;
                        }
                    }
                    flags |= 0x2000;
                    break;
                }
            } else
                handleEvent(i, e);
            break;

        case 3: // '\003'
            handleEvent(i, e);
            break;

        case 4: // '\004'
            performAction(i, e);
            break;
        }
    }

    public final void fillScreenRect(SpriteFont spritefont, int i) {
        byte byte0;
        // Transforms 1 and 2, 4 and 5, and 6 and 7 are swapped pairwise. Only a mapped value of 2,
        // from transform 1, sets the flag passed to measureElement.
        switch (animator.transform) {
        case 0: // '\0'
            byte0 = 0;
            break;

        case 1: // '\001'
            byte0 = 2;
            break;

        case 2: // '\002'
            byte0 = 1;
            break;

        case 3: // '\003'
            byte0 = 3;
            break;

        case 4: // '\004'
            byte0 = 5;
            break;

        case 5: // '\005'
            byte0 = 4;
            break;

        case 6: // '\006'
            byte0 = 7;
            break;

        case 7: // '\007'
            byte0 = 6;
            break;

        default:
            byte0 = -1;
            break;
        }
        int flag = byte0 == 2 ? 1 : 0;
        spritefont.measureElement(bounds, animator.sequenceIndex, animator.frameIndex, GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), flag);
        // The first two entries move down and the last two move up, so the rectangle grows by i on
        // every side.
        bounds[0] -= i;
        bounds[1] -= i;
        bounds[2] += i;
        bounds[3] += i;
    }

    public final void applyDamage(int i) {
        if (Actor.paused)
            return;
        boolean flag = Actor.missionId >= 0 && Actor.actionState == 41 && this == GameState.bossActor;
        if (flag)
            i = GameLoop.fromFixed(GameState.damageScale * i);
        // stats column 7 of statTable is a percentage; i = 40 with 50 gives 20.
        int j = GameLoop.fromFixed(GameLoop.toFixed(i * Actor.statTable[statIndex][7]) / 100);
        // At or below 25% of max health, kind-2 actors take 30% of the damage. With max 200 the
        // threshold is 50, and 20 damage becomes 6.
        if (stats[0] <= (stats[1] * 25) / 100 && stateBytes[0] == 2)
            j = (j * 30) / 100;
        // idleTimer resets only on the hit that crosses to zero.
        if (stats[0] > 0 && stats[0] - j <= 0)
            idleTimer = 0;
        stats[0] -= j;
        if (stats[0] <= 0) {
            if (this == controlledActor)
                GameState.clearSelection();
            stats[0] = 0;
            // The first fatal hit sets stateBytes[12] to 0 and restarts actionTimer2. Later hits
            // add 50 per damage point.
            if (stateBytes[12] < 0) {
                stateBytes[12] = 0;
                actionTimer2 = 0;
            } else {
                actionTimer2 += j * 50;
            }
        } else
        if (stateBytes[18] < 0 && stats[0] <= (stats[1] * 45) / 100)
            stateBytes[18] = Actor.pickRetreatDir(this);
        if ((flags & 0x800) != 0 && stateBytes[2] != 0 && stateBytes[6] == 7 && stats[0] < 20)
            for (int k = 0; k < 2; k++) {
                stateBytes[0] = 3;
                handleAction(2, null);
            }

    }

    public final void addHealth(int i) {
        if (speed > 0) {
            // This lowers speed by i, capped at 700 per call. Reaching zero picks a standing
            // frame.
            speed -= i <= 700 ? i : 700;
            if (speed <= 0) {
                speed = 0;
                if (stateBytes[0] == 3 || stateBytes[0] == 2)
                    selectFrame();
                else
                if ((GameState.waypointIndex & 1) == 0)
                    Actor.applyAnimation(this, 0, stateBytes[1], -1);
                else
                    Actor.applyAnimation(this, 0, stateBytes[1], -1);
            }
            if (!aiming && stateBytes[0] != 4)
                updateSpriteScale();
        }
    }

    public final void addMoveTime(int i) {
        // Nothing happens while either bit 0x18 is set.
        if ((flags & 0x18) == 0) {
            int j = speed;
            if (stateBytes[0] == 1) {
                // Kind 1 holds at minSpeed until idleTimer reaches 1200. Crossing minSpeed clamps
                // to it and restarts the timer, so the rise pauses there.
                if (speed == GameState.minSpeed && idleTimer < 1200)
                    return;
                // Each step is capped by stats[6] and the total by stats[7], both set in
                // initFromSpawn.
                speed += i <= stats[6] ? i : stats[6];
                if (j < GameState.minSpeed && speed >= GameState.minSpeed) {
                    speed = GameState.minSpeed;
                    idleTimer = 0;
                } else
                if (speed > stats[7])
                    speed = stats[7];
            } else {
                speed += i <= stats[6] ? i : stats[6];
                if (speed > stats[7])
                    speed = stats[7];
            }
            if (speed != j) {
                if ((flags & 0x18) != 0) {
                    flags &= -25;
                    if (stateBytes[0] == 4 || stateBytes[0] == 1)
                        Actor.applyAnimation(this, 0, stateBytes[1], animStep2);
                    else
                        selectFrame();
                } else
                if (j == 0 && speed > 0)
                    if (stateBytes[0] == 4 || stateBytes[0] == 1)
                        Actor.applyAnimation(this, 167, stateBytes[1], -1);
                    else
                        selectFrame();
                if (!aiming && stateBytes[0] != 4)
                    updateSpriteScale();
            }
        }
    }

    public final void setEnergy(int i) {
        speed = i;
        turnSpeed = 0;
        updateSpriteScale();
    }

    public final boolean isInRange(int i, int j, int k, int l) {
        int i1 = posX - stats[2];
        int j1 = posY - stats[3];
        int k1 = i1 + stats[4];
        int l1 = j1 + stats[5];
        // Strict comparisons: boxes that only touch edges do not count. The box is the position
        // minus the stats[2], stats[3] offset, sized stats[4] by stats[5].
        return i1 < k && k1 > i && j1 < l && l1 > j;
    }

    public final boolean isVisibleTo(Actor e) {
        boolean flag = false;
        // An actor in state 2 is never reported as overlapping.
        if (e.stateBytes[6] != 2) {
            int i = posX - stats[2];
            int j = posY - stats[3];
            int k = i + stats[4];
            int l = j + stats[5];
            int i1 = e.posX - e.stats[2];
            int j1 = e.posY - e.stats[3];
            int k1 = i1 + e.stats[4];
            int l1 = j1 + e.stats[5];
            flag = i < k1 && k > i1 && j < l1 && l > j1;
        }
        return flag;
    }

    public final void changeState(int i) {
        if (i == Actor.mode)
            return;
        if (Actor.mode == 11 && i != 11 && i != 6)
            Actor.charge = 0;
        if (GameState.isLocked() && i == 10)
            return;
        // These resets also apply when a case below returns early without changing mode.
        animator.setTransform(0);
        attackPhase = Actor.mode;
        GameState.busy = false;
        GameState.autoPlay = true;
        GameState.holdTicks = 500;
        Actor.aimDirection = -1;
        switch (i) {
        case 0: // '\0'
            target2 = null;
            if (attackPhase == 4 || attackPhase == 5) {
                Actor.suspended = false;
                GameState.setCamera(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
                GameState.focusOn(posX, posY);
                GameState.refresh();
            } else
            if (attackPhase == 6) {
                // Facing is rotated by 8 of 16 steps; facing 3 gives (12 + 8) & 15 = 4.
                int j = stateBytes[1] << 2;
                j = (j + 8) & 0xf;
                if (target != null && target.stats[0] > 0) {
                    GameState.lastCommand = 8;
                    if (!Actor.paused2 && !dead)
                        followTarget(j);
                    // This clears 0x2000 and 0x4, the bits event 10 sets in handleAction.
                    target.flags &= -8197;
                } else {
                    GameState.lastCommand = 8;
                    GameState.setCamera(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
                    GameState.cmdState = 1;
                }
                stateBytes[1] &= 3;
                target = null;
            }
            if (GameState.previousPlayer == this) {
                Actor.player = this;
                if (stateBytes[1] >= 4)
                    stateBytes[1] = (byte)(stateBytes[1] / 4);
            }
            animFrame3 = 0;
            stateBytes[1] &= 3;
            animStep2 = -1;
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            if (lastHealth != -1 && desiredDirX != 0 && desiredDirY == 0)
                desiredDirY = GameLoop.abs(desiredDirX);
            if (desiredDirX == 0 || desiredDirY == 0) {
                velX = accelX >> 1;
                velY = accelY * 3;
            } else {
                // Both axes moving at once scales velocity by the sine and cosine of fixed angle
                // 32.
                velX = GameLoop.fixedMul(accelX >> 1, GameLoop.fixedSin(32)) << 1;
                velY = GameLoop.fixedMul(accelY, GameLoop.fixedCos(32)) << 1;
            }
            // An anchor is recorded only when lastHealth is -1.
            if (lastHealth == -1) {
                anchorX = posX;
                anchorY = posY;
            }
            velX *= desiredDirX;
            velY *= desiredDirY;
            animFrame3 = baseTicks;
            animStep2 = 1;
            break;

        case 3: // '\003'
            GameState.setCamera(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
            break;

        case 4: // '\004'
            GameState.lastCommand = 8;
            break;

        case 5: // '\005'
            if (stateBytes[3] == 0)
                return;
            animVariant = -1;
            if (attackPhase == 4)
                followTarget(0);
            break;

        case 6: // '\006'
            target = partner;
            if (target == null || target.stateBytes[0] != 2 && target.stateBytes[0] != 3)
                return;
            // Mode is set here so the actors walked below already see mode 6. It is set again at
            // the end.
            Actor.mode = 6;
            Actor.controlledActor = target;
            GameState.previousPlayer = Actor.player;
            Actor.player = Actor.controlledActor;
            Actor.cachedTarget = Actor.controlledActor;
            GameState.lastCommand = 1;
            GameState.focusOn(Actor.controlledActor.posX, Actor.controlledActor.posY);
            GameState.refresh();
            GameLoop.resetFlags();
            GameState.autoPlay = false;
            GameState.flagB = true;
            GameState.holdTicks = 500;
            Actor.aimDirection = 1;
            GameState.setTime(GameState.level);
            if (Actor.missionId >= 0) {
                Actor e = Actor.firstActor;
                while (e != null)  {
                    if (e.stateBytes[6] == 3)
                        e.setState((byte)2, target);
                    e = e.nextActor;
                }
            }
            Actor.controlledActor.turnSpeed = 0;
            Actor.controlledActor.frameIndex2 = 0;
            if (!Actor.controlledActor.isFlying() && !Actor.controlledActor.isSwimming() && Actor.levelOrder[4] > 0 && (Actor.missionId == -1 || GameState.moveUnits == 0 || stateBytes[3] == 4))
                Actor.controlledActor.stateBytes[3] = 4;
            break;

        case 7: // '\007'
            actionType = 0;
            actionSub = 0;
            if (stateBytes[1] == 2)
                animator.setTransform(2);
            break;

        case 8: // '\b'
        case 9: // '\t'
            clearChoice();
            alert = false;
            break;

        case 10: // '\n'
            GameState.choiceToggle = true;
            GameState.showHint(stateBytes[3], 5);
            GameState.showHint(stateBytes[3], 4);
            GameState.setRect(96, 136, 100, 100);
            break;

        case 11: // '\013'
            if (attackPhase == 4 || attackPhase == 5) {
                GameState.lastCommand = 8;
                Actor.suspended = false;
                GameState.setCamera(GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0, 0);
            }
            // Mode 11 always returns from this case, so the shared tail never runs for it.
            partner = findActorAt(Actor.attackRange);
            if (partner == null)
                return;
            Actor.mode = 11;
            Actor.charge = 0;
            GameLoop.resetFlags();
            if ((partner.flags & 0x20) == 32) {
                if (GameState.tutorialStage == 0) {
                    advanceLevel();
                    return;
                }
            }
            return;

        default:
            return;
        }
        // Mode still holds the old value here, and it differs from i, so the view refreshes
        // whenever mode 10 is left.
        if (Actor.mode == 10 && Actor.mode != i)
            TileMap.refreshView();
        // Entering mode 0 from 4 or 5 keeps the current animation frame.
        if (i != 0 || attackPhase != 4 && attackPhase != 5)
            Actor.applyAnimation(this, animFrame3, stateBytes[1], animStep2);
        Actor.mode = i;
    }

    void updateCharge(int i) {
        if (i > 0) {
            if ((blockedDirs & 4) == 4)
                return;
            // stateBytes[17] is the speed level. 0 becomes 1 when accelerating and -1 when
            // slowing, and j = level + 1 indexes animTable and fatigueLimits, whose used entries
            // must be nonzero divisors.
            if (stateBytes[17] == 0)
                stateBytes[17] = 1;
            int j = stateBytes[17] + 1;
            int k = 0;
            int i1 = 0;
            if (j > 1) {
                // This is the per-frame gain between adjacent thresholds. Thresholds 40 and 100,
                // frameDelta 50 and a limit of 30 give (60 * 50) / 30 = 100.
                k = ((Actor.animTable[statIndex][j] - Actor.animTable[statIndex][j - 1]) * GameLoop.deltaMs) / Actor.fatigueLimits[statIndex][j];
                i1 = 0;
            } else {
                i1 = ((0 - Actor.animTable[statIndex][j]) * GameLoop.deltaMs) / -Actor.fatigueLimits[statIndex][j];
                k = 0;
            }
            if (stateBytes[17] == -1) {
                speed += GameLoop.fromFixed(i1 * GameState.topHint);
                if (speed >= Actor.animTable[statIndex][j + 1]) {
                    speed = Actor.animTable[statIndex][j + 1];
                    stateBytes[17] = 0;
                }
            } else {
                speed += GameLoop.fromFixed(k * GameState.bottomHint);
                if (speed >= Actor.animTable[statIndex][j])
                     {
                    // Reaching the threshold steps up a level while the level is below 5 and
                    // comboEnabled is set; otherwise speed is clamped.
                    if (stateBytes[17] < 5 && Actor.comboEnabled)
                        stateBytes[17]++;
                    else
                        speed = Actor.animTable[statIndex][j];
                }
                GameState.playEvent(1, 28, true);
            }
        } else {
            if ((blockedDirs & 8) == 8)
                return;
            int k1 = speed;
            if (stateBytes[17] == 0)
                stateBytes[17] = -1;
            int l1 = stateBytes[17] + 1;
            int j1 = 0;
            int i2 = 0;
            if (l1 > 1) {
                j1 = ((Actor.animTable[statIndex][l1] - Actor.animTable[statIndex][l1 - 1]) * GameLoop.deltaMs) / Actor.fatigueLimits[statIndex][l1];
                i2 = 0;
            } else {
                j1 = 0;
                i2 = ((0 - Actor.animTable[statIndex][l1]) * GameLoop.deltaMs) / Actor.fatigueLimits[statIndex][l1];
            }
            if (stateBytes[17] == -1 || stateBytes[17] == 0 && speed == 0) {
                speed += GameLoop.fromFixed(i2 * GameState.bottomHint);
                if (speed <= Actor.animTable[statIndex][0])
                    speed = Actor.animTable[statIndex][0];
                stateBytes[17] = -1;
            } else {
                // In gameMode 2 the controlled actor slows twice as fast.
                if (Actor.gameMode == 2 && Actor.controlledActor == this)
                    speed -= GameLoop.fromFixed(j1 * GameState.topHint) * 2;
                else
                    speed -= GameLoop.fromFixed(j1 * GameState.topHint);
                if (speed < 0)
                    speed = 0;
                // Falling to the lower threshold steps the level down.
                if (l1 > 0 && speed <= Actor.animTable[statIndex][l1 - 1]) {
                    speed = Actor.animTable[statIndex][l1 - 1];
                    stateBytes[17]--;
                }
                // justStopped is set only when speed falls from positive to zero.
                if (k1 > 0 && speed <= 0)
                    justStopped = true;
            }
        }
    }
    private boolean blocked2;
    final short stats[] = new short[10];
    private boolean justStopped = false;
    private int actionTimer2 = 0;
	public int pathIndex;

	private int cooldown4 = 0;
	private int moveCounter;
	private Actor lastTarget2;
	private int cooldown;

	private static int[] healthColors;
	private static int[] baseX = new int[3];
	private static int[] baseY = new int[3];
	public static int[] rectWidths = new int[3];
	public static int[] rectHeights = new int[3];
	private int barWidth;
	private int[] bbox = new int[4];

	public final void nextSlot() {
		// No change in modes 0 and 4, or while a mission of type 1, 41 or 59 is past stage 0.
		if ((Actor.gameMode == 0 || Actor.gameMode == 4)
				|| (GameState.activeMission != -1 && GameState.missionStage != 0
						&& (Actor.missionType == 41 || Actor.missionType == 1 || Actor.missionType == 59)))
			return;

		do {
			// Cycles the index through 0..10, skipping entries whose item count is zero. Index 0
			// is never skipped, so the loop always ends, at worst back on 0.
			stateBytes[3] = (byte) ((stateBytes[3] + 1) % 11);

		} while (GameState.itemCounts[getHealthFrac(stateBytes[3])] <= 0
				&& stateBytes[3] != 0);
	}

	public final void drawTargetMarker(final Actor other) {
		if (this == controlledActor || stateBytes[0] == 6
				|| stateBytes[0] == 0 || stats[0] == -1
				|| stateBytes[0] == 1 || GameLoop.isPaused) {
			// Clears the other actor's target whenever no marker is drawn.
			other.target = null;
			return;
		}
		if (this != lastTarget) {
			int j;
			// While cooldown4 is positive the width jumps straight to its state value. Afterwards
			// it shrinks by half the excess over 26 per call: 42, 34, 30, 28, 27, then 26.
			if (cooldown4 > 0) {
				if (other.stateBytes[3] == 1
						|| (other.stateBytes[3] == 3 && target != altTarget)) {
					barWidth = 31;
				} else if (other.stateBytes[3] == 3 && target == altTarget) {
					barWidth = 34;
				} else if (other.stateBytes[3] == 2) {
					barWidth = 30;
				} else if (other.stateBytes[3] == 4
						|| other.stateBytes[3] == 5 || other.stateBytes[3] == 6) {
					barWidth = 30 + other.aggression2;
					// Caps the aggression-based width at 42.
					barWidth = GameLoop.min(42, barWidth);
				} else if (other.stateBytes[3] == 7) {
					barWidth = 42;
				} else {
					barWidth = 26;
				}
			} else {
				if ((barWidth - 26) / 2 > 0)
					barWidth -= ((barWidth - 26) / 2);
				else
					barWidth = 26;
			}
			int i = barWidth;
			// State 4 draws the marker higher, 39 above the position instead of 15.
			j = stateBytes[0] != 4 ? 15 : 39;
			int k;
			if (stateBytes[0] == 2)
				k = 0;
			else {
				// Health band is stats[0] / 13 rounded, minus 1. For example, 26 gives band 1.
				// State 2 always uses band 0.
				k = GameLoop.fromFixed(GameLoop.fixedDiv(GameLoop.toFixed(stats[0]),
						GameLoop.toFixed(13))) - 1;
			}
			// The clamp keeps the band inside healthColors (red, yellow, green).
			if (k < 0)
				k = 0;
			if (k >= healthColors.length)
				k = healthColors.length - 1;
			if (cooldown4 <= 0)
				GameLoop.setColor(healthColors[k]);
			else
				GameLoop.setColor(0xffffff);

			// Fills three triangles at the left, right and top of the width, pointing outward.
			GameLoop.graphics.fillTriangle(
					GameLoop.fromFixed(posX) - (i >> 1) - TileMap.getScrollX(),
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.fromFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.fromFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			GameLoop.graphics.fillTriangle(
					GameLoop.fromFixed(posX) + (i >> 1) - TileMap.getScrollX(),
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.fromFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.fromFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			GameLoop.graphics.fillTriangle(
					GameLoop.fromFixed(posX) - TileMap.getScrollX(),
					GameLoop.fromFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - j, GameLoop.fromFixed(posX)
							- TileMap.getScrollX() + 4, GameLoop.fromFixed(posY)
							- (i >> 1) - TileMap.getScrollYOffset() - 4 - j,
					GameLoop.fromFixed(posX) - TileMap.getScrollX() - 4,
					GameLoop.fromFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - 4 - j);
			// Outlines are black, except during the cooldown flash, when they stay white.
			if (cooldown4 <= 0)
				GameLoop.setColor(0);
			drawTriangle(
					GameLoop.fromFixed(posX) - (i >> 1) - TileMap.getScrollX(),
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.fromFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.fromFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			drawTriangle(
					GameLoop.fromFixed(posX) + (i >> 1) - TileMap.getScrollX(),
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.fromFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.fromFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.fromFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			drawTriangle(
					GameLoop.fromFixed(posX) - TileMap.getScrollX(),
					GameLoop.fromFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - j, GameLoop.fromFixed(posX)
							- TileMap.getScrollX() + 4, GameLoop.fromFixed(posY)
							- (i >> 1) - TileMap.getScrollYOffset() - 4 - j,
					GameLoop.fromFixed(posX) - TileMap.getScrollX() - 4,
					GameLoop.fromFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - 4 - j);

			if (stateBytes[0] == 6)
				Actor.player.target = null;
		}
	}

	public final void updateLastPos() {
		if (target2 != null) {
			spawnX = target2.posX;
			spawnY = target2.posY;
		}
	}

	public final void selectFrame() {
		int i;
		// The low two bits of flags pick the frame mode. In mode 1 the current sequence is kept,
		// and in mode 2 nothing is changed.
		switch (flags & 3) {
		default:
			i = -1;
			break;
		case 0: // '\0'
			i = typeId;
			break;
		case 1: // '\001'
			return;
		case 3: // '\003'
			int j;
			if (stateBytes[0] == 6)
				j = (stateBytes[1] >> 1) + 16;
			else {
				j = baseFrame;
				int k;
				// The controlled actor with flag 0x400000 is drawn facing direction 0.
				if (controlledActor == this
						&& (flags & 0x400000) == 0x400000)
					k = 0;
				else
					k = stateBytes[1];
				j += (k & 0xf);
				if (flag != 0 && mirror != 0) {
					if (controlledActor == this
							&& (flags & 0x400000) == 0x400000)
						j += (++k & 0xf);
					else
						j += ((++k & 0xf) - stateBytes[1]);
					// A negative result is reflected as 15 - j.
					if (j < 0)
						j = 15 - j;
				}
			}
			i = j + typeId;
			break;
		}
		if (i >= 0)
			animator.changeSequence(i, -1);
	}

	public final void updateBounds() {
		// Update animator position from game coords
		int savedPX = posX, savedPY = posY;
		animator.positionX = GameLoop.fromFixed(posX);
		animator.positionY = GameLoop.fromFixed(posY);
		posX = savedPX;
		posY = savedPY;

		// Get the current display bounding box into bbox[]
		if (animator.sequence != null) {
			if (animator.getFrameDuration() >= 0) {
				animator.sequence.measureElement(bbox,
						animator.sequenceIndex, animator.frameIndex, animator.positionX,
						animator.positionY, animator.transform);
			} else if (animator.sequenceIndex >= 0) {
				// Draw the frame in measure-only mode to collect its extent
				SpriteFont.boundsLeft = Integer.MAX_VALUE;
				SpriteFont.boundsTop = Integer.MAX_VALUE;
				SpriteFont.boundsRight = Integer.MIN_VALUE;
				SpriteFont.boundsBottom = Integer.MIN_VALUE;
				SpriteFont.measuring = 1;
				animator.sequence.drawFrame(null, animator.sequenceIndex,
						animator.positionX, animator.positionY, 0);
				SpriteFont.measuring = 0;
				bbox[0] = SpriteFont.boundsLeft;
				bbox[1] = SpriteFont.boundsTop;
				bbox[2] = SpriteFont.boundsRight;
				bbox[3] = SpriteFont.boundsBottom;
			} else if (animator.frameIndex >= 0) {
				animator.sequence.getBounds(bbox, animator.frameIndex,
						animator.positionX, animator.positionY, 0);
			}
		}

		// Convert bbox from screen to fixed-point world coords
		bbox[0] = GameLoop.toFixed(bbox[0]);
		bbox[1] = GameLoop.toFixed(bbox[1]);
		bbox[2] = GameLoop.toFixed(bbox[2]);
		bbox[3] = GameLoop.toFixed(bbox[3]);

		// Anchor offset and size in fixed point. They are stored as shorts, so they must fit 16
		// bits.
		stats[2] = (short) (posX - bbox[0]);
		stats[3] = (short) (posY - bbox[1]);
		stats[4] = (short) (bbox[2] - bbox[0]);
		stats[5] = (short) (bbox[3] - bbox[1]);

		// Offset animator position by scroll to get screen coords
		animator.positionX -= TileMap.getScrollX();
		animator.positionY -= TileMap.getScrollYOffset();

		if (GameState.viewOffsetActive) {
			animator.positionX -= GameState.viewOffsetX;
			animator.positionY -= GameState.viewOffsetY;
		}
	}

	final void updateCollisionRect() {
		// Clears bits 0x40000 and 0x80000 before the rectangle is rebuilt.
		flags &= ~0xc0000;
		// The result goes into the shared slot 0 of the static arrays, so each call overwrites the
		// last. gamePhase 1 marks a valid rectangle and 0 marks none.
		if (stateBytes[0] != 1 && stateBytes[0] != 4 && stateBytes[0] != 7) {
			if (stateBytes[0] == 5) {
				gamePhase = 1;
				if (animator == null)
					GameState.sprites[spriteSet].getBounds(bounds, animId,
							GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
				else
					GameState.sprites[spriteSet].measureElement(bounds,
							animator.sequenceIndex, animator.frameIndex,
							GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
				// Flags 0x10 to 0x80 choose which axes come from the sprite bounds and which use
				// the unit size.
				if ((flags & 0x10) != 0) {
					rectHeights[0] = GameState.unitHeight;
					rectWidths[0] = GameState.unitWidth;
					baseX[0] = posX - rectWidths[0] / 2;
					baseY[0] = posY - rectHeights[0] / 2;
				} else if ((flags & 0x20) != 0) {
					rectHeights[0] = GameState.unitHeight;
					rectWidths[0] = GameLoop.toFixed(bounds[2] - bounds[0]);
					baseX[0] = GameLoop.toFixed(bounds[0]);
					baseY[0] = posY - rectHeights[0] / 2;
				} else if ((flags & 0x40) != 0) {
					rectHeights[0] = GameLoop.toFixed(bounds[3] - bounds[1]);
					rectWidths[0] = GameState.unitWidth;
					baseX[0] = posX - rectWidths[0] / 2;
					baseY[0] = GameLoop.toFixed(bounds[1]);
				} else if ((flags & 0x80) != 0) {
					rectWidths[0] = GameLoop.toFixed(bounds[2] - bounds[0]);
					rectHeights[0] = GameLoop.toFixed(bounds[3] - bounds[1]);
					baseX[0] = GameLoop.toFixed(bounds[0]);
					baseY[0] = GameLoop.toFixed(bounds[1]);
				} else {
					gamePhase = 0;
					rectWidths[0] = 0;
					rectHeights[0] = 0;
				}
			} else {
				gamePhase = 0;
				rectWidths[0] = 0;
				rectHeights[0] = 0;
				removeFromFreeList();
			}
		} else {
			// States 1, 4 and 7 default to a unit-sized box centred on the position.
			rectWidths[0] = GameState.unitWidth;
			rectHeights[0] = GameState.unitHeight;
			gamePhase = 1;
			baseX[0] = posX - rectWidths[0] / 2;
			baseY[0] = posY - rectHeights[0] / 2;
			// With flag 0x400, states 1 and 4 use the sprite's measured bounds instead.
			if ((stateBytes[0] == 1 || stateBytes[0] == 4) && (flags & 0x400) == 0x400) {
				if (animator == null)
					GameState.sprites[spriteSet].getBounds(bounds, animId,
							GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
				else
					GameState.sprites[spriteSet].measureElement(bounds,
							animator.sequenceIndex, animator.frameIndex,
							GameLoop.fromFixed(posX), GameLoop.fromFixed(posY), 0);
				rectWidths[0] = GameLoop.toFixed(bounds[2] - bounds[0]);
				rectHeights[0] = GameLoop.toFixed(bounds[3] - bounds[1]);
				baseX[0] = GameLoop.toFixed(bounds[0]);
				baseY[0] = GameLoop.toFixed(bounds[1]);
			}
		}
	}

	public final void reset() {
		speed = 0;
		velX = 0;
		velY = 0;
		resetMotion();
	}

	public final boolean isFlying() {
		return (stateBytes[0] == 2 || stateBytes[0] == 3)
				&& animator.sequence == GameState.sprites[23];
	}

	public final boolean isSwimming() {
		return (stateBytes[0] == 2 || stateBytes[0] == 3)
				&& animator.sequence == GameState.sprites[27];
	}

	public final void die() {
		if (this == Actor.player)
			GameState.controller.setMode(0);
		// This must run before bit 0x800000 is cleared just below, since that bit is what it
		// tests.
		if (GameState.activeMission >= 0
				&& ((flags & 0x800000) == 0x800000 || (flags & 0x4000) == 0x4000))
			GameState.updateMission();
		// Clears bits 0x800000 and 0x800.
		flags &= 0xff7fffff;
		flags &= 0xfffff7ff;
		boolean flying = isFlying() || isSwimming();
		if (!flying) {
			// Makes the direction even, so (direction >> 1) + 16 picks the death frame.
			if ((stateBytes[1] & 1) == 1)
				--stateBytes[1];
			if (stateBytes[0] == 3) {
				// Actors in mode 2 that track this one are re-pointed before it dies.
				for (Actor actor = firstActor; actor != null; actor = actor.nextActor) {
					if (actor.stateBytes[6] == 2
							&& actor.target2 == this) {
						actor.tryMoveTo(this, false);
						actor.handleAction(actor.stateBytes[7],
								Actor.player);
					}
				}

			}
		} else {
			if (stateBytes[0] == 3)
				dropAt(posX, posY);
			stateBytes[0] = 6;
			// The flying or swimming path wipes all flags. Bit 0x400 is set again below on both
			// paths.
			flags = 0;
			cooldown = 0;
		}
		stateBytes[12] = 0;
		animator.reset();
		animator.setSequence(GameState.sprites[55]);
		if (!flying)
			animator.changeSequence((stateBytes[1] >> 1) + 16, 1);
		else
			animator.changeSequence(26, 1);
		idleTimer = 0;
		actionTimer2 = 0;
		stateBytes[0] = 6;
		timer = 0;
		stats[0] = 0;
		velX = 0;
		velY = 0;
		speed = 0;
		flags |= 0x400;
		GameState.triggerEvent(1, 14, true);
		speed = 0;
		actionTimer2 = 0;
		GameState.notifyArea(posX, posY, 576);
		GameState.spawnAt(posX, posY, 25, 26666, this);
	}

	public final void release() {
		// stats[0] == -1 marks a released actor. This guard keeps an actor from entering the free
		// list twice.
		if (stats[0] != -1) {
			int j;
			if (moveCounter != -1 && GameState.slotTables != null
					&& GameState.slotTables[moveCounter] != null
					&& pathOffset < GameState.slotTables[moveCounter].length)
				GameState.slotTables[moveCounter][pathOffset + 6] = 0;
			if (stateBytes[0] == 7 && pathIndex != -1) {
				// The cell index is pixel x / (cellWidth * 16) + row * mapCols.
				j = (GameLoop.fromFixed(posX) / (TileMap
						.getCellWidth() << 4))
						+ (GameLoop.fromFixed(posY) / (TileMap
								.getCellHeight() << 4)) * TileMap.mapCols;
				// cellObjects has 8 entries per path index, and byte 7 is the occupied flag.
				if (GameState.cellObjects[j][(pathIndex << 3) + 7] == 1)
					GameState.cellObjects[j][(pathIndex << 3) + 7] = 0;
			}

			moveCounter = -1;
			stats[0] = -1;
			groupId = -1;
			target = null;
			attacker = null;
			target2 = null;
			partner = null;
			lastTarget2 = null;
			// Pushes this actor onto the free list headed by activeUnit.
			freeNext = activeUnit;
			activeUnit = this;
		}
	}

	static {
		healthColors = new int[] { 0xff0000, 0xffff00, 65280 };
	}
    // Game actor: position, movement and animation state, and the per-frame update.

	public static int walkCounter;
	static Actor currentActor;
	/**
	 * Direction table of (x, y) pairs, indexed by direction << 1.
	 */
	public static short[] indices;
	static int eventKind;
	static int eventSub;
	static boolean scriptFlag;
	public static int rangeState = 0;
	public static int scrollSpeedX = GameLoop.toFixed(26);
	public static int scrollSpeedY = GameLoop.toFixed(22);
	public static Actor altTarget = null;
	public static Actor targetPoint = null;
	public static boolean chained = false;
	public static int mode = 0;
	public static int returnMode = -1;
	public static int turnTimer = 0;
	public static boolean comboEnabled = false;
	public static int comboCount = -1;
	static boolean aiming = false;
	public static int initialCount = 3;
	public int facingDir;
	public Actor target;
	public int posX;
	public int posY;
	public int hoverCol;
	public int animFrame2;
	boolean waiting;
	private boolean sliding;
	private boolean frozenFlag;
	private byte charges;
	private byte pendingSlot;
	private int collisionLayer;
	private int desiredDirX;
	private int desiredDirY;
	private int limitX;
	private int limitY;
	private int altPosY;
	private int cachedIndex;
	private int aggression2;
	private int altThreshold;
	private int targetSub2;
	private int friction;
	private int targetDepth;
	/**
	 * Indices used here: 0 selects the update path, and 0 disables updates. 1 is the direction and
	 * 2 the script list, with -1 meaning none. 3 is the kind passed to weaponSlot, 16 the script
	 * position, and 17 reverses the slide when -1.
	 */
	final byte[] stateBytes = new byte[19];
	final short[] tileIndices = new short[10];
	private boolean toggled = false;
	private int savedDepth = -1;
	public boolean pauseRequested = false;

	/**
	 * Per-frame update. It runs only when stateBytes[0] is nonzero and takes one of three paths:
	 * the slide, the knockback while dead, or the per-state switch.
	 */
	public final void update2()
	{
		// Bit 0x200000 is cleared every frame, even for an inactive actor.
		flags &= ~0x200000;
		if (stateBytes[0] != 0)
		{
			// The position and depth are snapshotted before any movement. altPosX/altPosY and
			// savedDepth restore them when a knockback step is rejected.
			this.slot = this.posX;
			this.slot2 = this.posY;

			altPosX = this.posX;
			altPosY = this.posY;

			this.savedDepth = this.depth;
			this.originDepth = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)));

			// These timers count milliseconds via frameDelta. idleTimer is reset when a knockback
			// stops and when icon 28 has idled 500.
			this.idleTimer += GameLoop.deltaMs;
			this.actionTimer2 += GameLoop.deltaMs;
			aiDelay += GameLoop.deltaMs;

			this.lastX = this.posX;
			this.lastY = this.posY;

			this.frameIndex = this.heading;

			// States 2 and 3 freeze their animation while speed is zero. All other states always
			// advance it.
			if (animator != null)
				if ((stateBytes[0] != 2 && stateBytes[0] != 3) || this.speed != 0)
					animator.advance(GameLoop.deltaMs);

			// This counts frames, not time, and stops at zero.
			if (this.cooldown4 > 0)
				this.cooldown4--;

			int varMax;
			int varMin;
			if (this.hoverCol > 0)
			{
				// shake amplitude is currently always zero
				int x = (this.hoverCol + 10) * 0;
				int y = (this.hoverCol + 10) * 0;

				x = GameLoop.nextRandom(-x, x);
				y = GameLoop.nextRandom(-y, y);

				this.posX = (x >> 8) + this.posX;
				this.posY = this.posY + (y >> 8);

				this.hoverCol--;
			}

			if (this.sliding)
			{
				this.sliding = false;
				this.stopMoving();

				if (Actor.player == this)
				{
					updateActor();

					// stateBytes[17] of -1 reverses the direction of the slide.
					if (stateBytes[17] == -1 && this.speed > 0)
					{
						this.speed = -this.speed;
					}

					// The camera follows the player only outside scripts and pauses.
					if (!GameState.scriptActive && !Actor.paused)
					{
						GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);

						GameState.flush();
					}
				}
				else if (!this.sliding)
				{
					if (this.dying)
					{
						this.updatePhysics();
					}
					else
					{
						// slow the slide down by a sixteenth each frame
						int decay = this.speed / 16;
						this.sliding = true;
						this.speed -= decay;

						if ((decay <= 0) || (this.speed <= 0))
						{
							this.sliding = false;
							this.speed = 0;
						}

						// The velocity runs along the heading copied into frameIndex. attackSpeed
						// must be nonzero.
						this.velX = this.speed * GameLoop.fixedSin(GameLoop.fromFixed(this.frameIndex)) / Actor.attackSpeed;
						this.velY = this.speed * GameLoop.fixedCos(GameLoop.fromFixed(this.frameIndex)) / Actor.attackSpeed;
					}
				}
			}
			else if (this.dead)
			{
				// Knockback animation 30 moves on to 31 once finished. This happens only in states
				// 1 and 4, and only while none of flag bits 0x80000000, 0x20000000 or 0x20000 is
				// set.
				if ((this.stateBytes[0] == 4 || this.stateBytes[0] == 1) && (this.flags & 0x80000000) != 0x80000000 && (this.flags & 0x20000000) != 0x20000000 && (this.flags & 0x20000) != 0x20000 && this.getStateIcon(this) == 30 && this.animator.isFinished())
				{
					applyAnimation(this, 31, this.stateBytes[1], 1);
				}

				// indices holds an (x, y) pair per direction, so direction << 1 is the x entry.
				// speed / attackSpeed is integer division before the multiply. With speed 700 and
				// attackSpeed 256 the factor is 2, and any speed below attackSpeed gives zero
				// velocity.
				this.velX = indices[this.stateBytes[1] << 1] * (this.speed / Actor.attackSpeed);
				this.velY = indices[(this.stateBytes[1] << 1) + 1] * (this.speed / Actor.attackSpeed);

				// The move is rounded first and then scaled by 24/16: a rounded step of 10 becomes
				// 15.
				this.posX += GameLoop.fromFixed(this.velX * Actor.gameMode) * 24 / 16;
				this.posY += GameLoop.fromFixed(this.velY * Actor.gameMode) * 24 / 16;

				this.applyGravity(this);

				// Each frame speed loses 1/friction, so friction 4 takes 400 to 300. Zero friction
				// stops at once instead of dividing.
				if (this.friction != 0)
				{
					this.speed -= this.speed / this.friction;
				}
				else
				{
					this.speed = 0;
				}

				knockback:
				{
					// With collisionLayer -1 there are no collision, stop or animation checks, so
					// the actor keeps drifting while dead stays set.
					if (this.collisionLayer != -1)
					{
						this.updateBounds();

						// Event 265 goes through applyEvent in state 1 and through handleAction in
						// state 4.
						if (stateBytes[0] == 1)
						{
							this.applyEvent(265, null);
						}
						else if (stateBytes[0] == 4)
						{
							this.handleAction(265, null);
						}

						this.markAttacker(this);

						// A move is rejected if the depth rose by more than one level or moveActor
						// reports a block. The pre-move snapshot is then restored and speed
						// halved. (d + 8) % 16 turns a 16-step direction around, so 3 becomes 11
						// and 12 becomes 4.
						if ((this.depth - this.savedDepth > 1) || this.moveActor(this, false))
						{
							this.posX = this.altPosX;
							this.posY = this.altPosY;
							this.depth = this.savedDepth;

							this.speed /= 2;

							if (stateBytes[0] != 5 && stateBytes[0] != 2 && stateBytes[0] != 3)
							{
								varMin = stateBytes[1];
								varMax = ((varMin + 8) % 16);

								stateBytes[1] = (byte)varMax;
							}
						}
						else
						{
							// The depth follows the tile height record unless bit 0x40 is set
							// there. The mask clears bits 5 and 7; bit 6 is already known to be
							// zero.
							int flagsAt = GameState.getRecordHeight(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)));

							if ((flagsAt & 0x40) == 0)
							{
								this.depth = flagsAt & 0xFFFFFF1F;
							}
						}

						// Motion goes on only while speed is at least 512, since 512 / 2 is 0x100.
						// Speed 511, or any negative speed, falls into the stop branch instead.
						if (this.speed != 0 && this.speed / 2 >= 0x100)
						{
							if (Actor.player == this && !GameState.scriptActive && !Actor.paused)
							{
								GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);

								GameState.flush();
							}

							if (this.animator != null && this.animator.getSequenceIndex() != -1)
							{
								this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
							}

							// friction is never zero here: zero friction zeroes speed above, and
							// then the speed test fails. It drops by one every friction*4 frames
							// and stops at 2. At 2 the speed halves each frame, so the slide ends
							// quickly.
							if (GameLoop.frames % (this.friction << 2) == 0 && this.friction > 2)
							{
								this.friction--;
							}
						}
						else
						{
							this.speed = 0;
							this.idleTimer = 0;

							if (Actor.player == this)
							{
								if (!GameState.scriptActive)
								{
									GameState.lastCommand = 8;

									GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);
								}
							}

							if (this.animator != null && this.stateBytes[0] != 5 && this.stateBytes[0] != 2 && this.stateBytes[0] != 3)
							{
								// In the stop branch, animation 31 moves to 32. 32, once finished,
								// returns to animation 0, but only while tileIndices[0] is
								// positive.
								if (((flags & 0x80000000) != 0x80000000) && ((flags & 0x20000000) != 0x20000000) && ((flags & 0x20000) != 0x20000))
								{
									if (this.getStateIcon(this) == 31)
									{
										applyAnimation(this, 32, this.stateBytes[1], 1);
										break knockback;
									}
									if (this.getStateIcon(this) == 32)
									{
										if (!this.animator.isFinished())
										{
											break knockback;
										}

										if (this.tileIndices[0] > 0)
										{
											applyAnimation(this, 0, this.stateBytes[1], -1);
										}
									}
								}
								else if (this.tileIndices[0] > 0)
								{
									applyAnimation(this, 0, this.stateBytes[1], -1);
								}
							}

							// A 16-step direction divided by 4 gives 0..3, so 13 becomes 3.
							if (this.stateBytes[0] != 5 && this.stateBytes[0] != 2 && this.stateBytes[0] != 3)
							{
								varMin = stateBytes[1];
								varMax = varMin / 4;

								stateBytes[1] = (byte)varMax;
							}

							// This ends the knockback. The 0x400 bit cleared below blocks control
							// in state 1, so clearing both hands control back.
							this.dead = false;

							if (this.stateBytes[0] != 5 && this.stateBytes[0] != 2 && this.stateBytes[0] != 3)
							{
								varMin = stateBytes[1];

								// Results of 4 or more from toTileCoordPair are divided by 4
								// again, keeping stateBytes[1] a 4-step direction.
								varMax = this.toTileCoordPair(varMin, 4);

								this.stateBytes[1] = (byte)varMax;

								if (this.stateBytes[1] >= 4)
								{
									varMin = stateBytes[1];
									varMax = varMin / 4;

									this.stateBytes[1] = (byte)varMax;
								}
							}

							flags &= ~0x400;
						}
					}
				}

				// State 5 keeps flickering during a knockback.
				if (this.stateBytes[0] == 5)
				{
					this.updateFlicker();
				}
			}
			else
			{
				// Normal path. State 1 is the controlled actor, which makes itself
				// Actor.player below.
				switch (this.stateBytes[0])
				{
					case 1:

						if ((GameState.previousMode == 0) || (GameState.previousMode == 4))
						{
							this.stateBytes[3] = 0;
						}

						control:
						{
							if (!Actor.paused && !Actor.frozen)
							{
								// Control needs bit 0x400 clear and dead false. Icon 28 blocks it
								// except in mode 3.
								if (((flags & 0x400) != 0x400) && !this.dead && ((this.getStateIcon(this)) != 28 || mode == 3))
								{
									if ((this.getStateIcon(this)) == 5)
									{
										if (this.animator.isFinished())
										{
											// Icon 5 plays to its end and then returns to
											// returnMode, where 2 and 3 are replaced by 0.
											if (returnMode == 2 || returnMode == 3)
											{
												returnMode = 0;
											}
											this.changeState(returnMode);
											this.endAction();
										}

										GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);

										GameState.flush();

										this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
									}
									else
									{
										if (mode != 5)
										{
											this.facingDir = -1;
											chained = false;
											engaged = false;
										}

										if (GameState.scriptActive)
										{
											if (mode != 0 && mode != 6)
											{
												this.changeState(0);
												applyAnimation(this, 0, this.stateBytes[1], -1);
											}

											// follow the scripted sequence
											if (this.stateBytes[2] >= 0)
											{
												// rawStrings[stateBytes[2]] is the command list, and
												// stateBytes[16] is the position in it. Commands: 5
												// walks with animation 167, 3 or 4 use 166, and 2
												// takes the next entry divided by 4 as the new
												// direction.
												if (this.stateBytes[16] >= 0 && this.stateBytes[16] < GameState.rawStrings[this.stateBytes[2]].length)
												{
													if (GameState.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 5)
													{
														// This table lookup multiplies the direction by 4
														// before taking the pair offset, which matches
														// 4-step directions on a 16-step table.
														this.velX = indices[this.stateBytes[1] << 2 << 1] * (this.speed / Actor.attackSpeed);
														this.velY = indices[(this.stateBytes[1] << 2 << 1) + 1] * (this.speed / Actor.attackSpeed);

														applyAnimation(this, 167, this.stateBytes[1], -1);
													}

													if (GameState.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 3 || GameState.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 4)
														applyAnimation(this, 166, this.stateBytes[1], -1);

													if (GameState.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 2)
													{
														this.stateBytes[1] = (byte)(GameState.rawStrings[this.stateBytes[2]][this.stateBytes[16] + 1] / 4);

														applyAnimation(this, 0, this.stateBytes[1], -1);

														advancePhase();
													}
												}
												handleInput();
											}
											else
												applyAnimation(this, 0, this.stateBytes[1], -1);

											this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
										}
										else
										{
											this.updateControls();

											// Free control needs no queued command and an
											// unfinished world. When targetKind is set, targetSub
											// must not be 20 or 74.
											if (GameState.queuedCommand == -1 && !GameState.finished && (GameState.targetKind < 0 || GameState.targetSub != 20 && GameState.targetSub != 74))
											{
												if (mode != 6 && Actor.player != this)
												{
													this.changeState(0);

													Actor.player = this;
												}

												// Without this condition, the else branch cancels
												// the action and falls back to mode 0, except in
												// modes 4, 5 and 6.
												if (!GameLoop.isDone(17) && !GameLoop.isDone(19) || mode == 3 || GameState.targetKind != -1 && (GameState.targetSub == 27 || GameState.targetSub == 58 || GameState.targetSub == 37))
												{
													if (GameState.targetKind >= 0 && (GameState.targetSub == 41 || GameState.targetSub == 1) && this.stateBytes[3] >= 3 && this.stateBytes[3] < 8)
													{
														this.target = this.findTarget(this, false);

														if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
															altTarget = this.findTarget(this, true);
													}

													// The scripted sequence is dropped and speed reset
													// every frame of mode 0.
													this.stateBytes[2] = -1;
													this.speed = 0;

													if (mode == 0)
													{
														this.animKind = 0;
														attackPhase = -1;
														flags &= ~0x18;

														int[] param = { 0, 0 };

														this.readInputDirection(param);

														// isDone(6) switches to mode 11 before any other
														// input is read, unless actionLocked.
														if (GameLoop.isDone(6) && !GameState.actionLocked)
														{
															this.changeState(11);
														}
														else if (!(GameLoop.isDone(11) || GameLoop.isDone(5)) || this.stateBytes[3] != 0 || (GameState.targetKind != -1 && (GameState.targetSub == 27 || GameState.targetSub == 58 || GameState.targetSub == 37)))
														{
															// Standing still with 11 or 5: a stateBytes[3] of 8,
															// 9 or 10 enters the mode with the same number.
															// Otherwise a nonzero kind enters mode 5 when a
															// target exists, else mode 4.
															if ((GameLoop.isDone(11) || GameLoop.isDone(5)) && param[0] == 0 && param[1] == 0)
															{
																if (this.stateBytes[3] == 8)
																{
																	this.changeState(8);

																	applyAnimation(this, 0, this.stateBytes[1], -1);
																	break control;
																}
																if (this.stateBytes[3] == 9)
																{
																	this.changeState(9);

																	applyAnimation(this, 0, this.stateBytes[1], -1);
																	break control;
																}
																if (this.stateBytes[3] == 10)
																{
																	this.changeState(10);

																	applyAnimation(this, 0, this.stateBytes[1], -1);
																	break control;
																}

																this.target = this.findTarget(this, false);

																if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																	altTarget = this.findTarget(this, true);

																if (this.target != null)
																{
																	this.target.markTargeted();
																}

																if (altTarget != null)
																{
																	altTarget.markTargeted();
																}

																if (this.stateBytes[3] != 0)
																{
																	if (this.target != null || (GameState.targetKind > 0 && (GameState.targetSub == 41 || GameState.targetSub == 1)))
																		this.changeState(5);
																	else
																		this.changeState(4);
																}
															}

															if (param[0] == 0 && param[1] == 0)
															{
																if (this.cachedIndex != 0 && this.cachedIndex != 0)
																{
																	this.animStep2 = -1;
																	this.cachedIndex = 0;

																	if ((GameLoop.frames & 1) == 0)
																	{
																		this.cachedIndex = 0;
																		this.animStep2 = 1;
																	}
																}

																if (this.cachedIndex == 0 && this.animator.isFinished())
																{
																	this.animStep2 = -1;
																	this.cachedIndex = 0;
																}

																this.pathStep = -1;
																this.speed = 0;
															}
															else
															{
																this.cachedIndex = 167;
																this.animStep2 = -1;

																this.tryMove(param[0], param[1]);

																GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);
															}

															clearTargets();

															this.setTargetActor(Actor.player);
														}
														else
														{
															this.target = this.findTarget(this, false);

															this.changeState(7);

															this.updateState();
														}
													}
													else if (mode == 1)
													{
														int xOld = this.posX;
														int yOld = this.posY;
														// The scroll step is speed times frameDelta, rounded
														// and then scaled by 24/16. Each axis moves only
														// until it reaches its limit.
														int xVel = GameLoop.fromFixed(scrollSpeedX * GameLoop.deltaMs) * 24 / 16;
														int yVel = GameLoop.fromFixed(scrollSpeedY * GameLoop.deltaMs) * 24 / 16;

														if (this.desiredDirX > 0 && this.posX < this.limitX || this.desiredDirX < 0 && this.posX > this.limitX)
														{
															this.posX += xVel * this.desiredDirX;
														}
														if (this.desiredDirY > 0 && this.posY < this.limitY || this.desiredDirY < 0 && this.posY > this.limitY)
														{
															this.posY += yVel * this.desiredDirY;
														}

														GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), this.desiredDirX, this.desiredDirY);

														// When neither axis moved this frame, mode 1 ends
														// and returns to returnMode.
														if (xOld == this.posX && yOld == this.posY)
														{
															applyAnimation(this, 0, this.stateBytes[1], -1);

															this.changeState(returnMode);
														}

														this.cachedIndex = 1;
														this.animStep2 = -1;

														clearTargets();
													}
													else if (mode == 2)
													{
														this.refreshTargets();

														GameState.flush();
													}
													else if (mode == 3)
													{
														this.stepTowardGoal();

														GameState.flush();
													}
													else if (mode == 4)
													{
														// Mode 4 needs stateBytes[3] between 1 and 7;
														// anything else returns to mode 0.
														if (this.stateBytes[3] != 0 && this.stateBytes[3] < 8)
														{
															if (GameLoop.isDisabled(11) || GameLoop.isDisabled(5))
															{
																flags &= ~0x18;
															}
															if (GameLoop.isPositive(11) || GameLoop.isPositive(5))
															{
																this.target = this.findTarget(this, false);

																if (this.target != null)
																	this.target.markTargeted();

																if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																{
																	altTarget = this.findTarget(this, true);

																	if (altTarget != null)
																		altTarget.markTargeted();
																}
																if (this.target != null && this.target.stateBytes[0] != 6 && this.target.tileIndices[0] > 0)
																{
																	this.changeState(5);
																}
															}

															if (GameLoop.isDone(6))
															{
																this.target = null;

																this.changeState(11);
															}
															else
															{
																if (GameLoop.isPositive(3) || GameLoop.isPositive(10) || GameLoop.isPositive(4) || GameLoop.isPositive(12) || GameLoop.isPositive(1) || GameLoop.isPositive(8) || GameLoop.isPositive(2) || GameLoop.isPositive(14))
																{
																	this.changeState(0);
																}

																if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5))
																{
																	// While 11 or 5 is held, comboCount is kept at 30.
																	// After release it counts down one per frame. During
																	// that time chooseTarget runs with GameState.busy
																	// forced true, and the saved value is restored right
																	// after.
																	if (comboCount > 0)
																	{
																		boolean varBool = GameState.busy;

																		GameState.busy = true;

																		this.chooseTarget();

																		GameState.busy = varBool;

																		applyAnimation(this, this.cachedIndex, this.stateBytes[1], this.animStep2);

																		comboCount--;
																	}
																	else
																	{
																		this.animStep2 = -1;

																		applyAnimation(this, 0, this.stateBytes[1], this.animStep2);
																	}

																	GameState.lastTime = 0;
																	Actor.frameCounter = 0;

																	if (attackPhase != -1)
																	{
																		this.followTarget(attackPhase);
																		this.finishStep();
																	}
																}
																else
																{
																	comboCount = 30;

																	if (attackPhase != -1)
																	{
																		this.chooseTarget();

																		this.prepareAttack();

																		this.cachedIndex = 35;

																		// Turns the direction into the scale of attackPhase.
																		// A 4-step direction (0..3) is multiplied by 4 and a
																		// value already 4 or more is kept. Then: more than 2
																		// steps ahead picks 51, 1 or 2 ahead picks 67, any
																		// amount behind picks 51, and equal keeps 35. For
																		// example, direction 2 gives 8, so attackPhase 9
																		// picks 67.
																		varMax = this.stateBytes[1] << 2;

																		if (this.stateBytes[1] >= 4)
																		{
																			varMax = this.stateBytes[1];
																		}

																		if ((attackPhase - varMax) > 2)
																		{
																			this.cachedIndex = 51;
																		}
																		else if (attackPhase > varMax)
																		{
																			this.cachedIndex = 67;
																		}
																		else if (attackPhase != varMax)
																		{
																			this.cachedIndex = 51;
																		}

																		// The shift binds looser than the minus, so this
																		// adds (stateBytes[3] - 1) * 2. For example,
																		// stateBytes[3] 2 turns 35 into 37. The decrement
																		// below then picks the even id of the pair, 36.
																		this.cachedIndex += this.stateBytes[3] - 1 << 1;

																		if (this == Actor.player && (GameState.busy || this.idleTimer < GameState.getHealthFrac(this.stateBytes[3], 4) / 2 && this.stateBytes[3] != 4 && this.stateBytes[3] != 5 && this.stateBytes[3] != 3 || mode == 8))
																		{
																			this.cachedIndex--;
																		}

																		applyAnimation(this, this.cachedIndex, this.stateBytes[1], this.animStep2);

																		this.followTarget(attackPhase);
																	}
																	else
																	{
																		this.chooseTarget();

																		this.prepareAttack();

																		varMax = this.stateBytes[1];
																		// This is the same conversion as above: a 4-step
																		// direction times 4, a larger value kept.
																		varMin = varMax < 4 ? (varMax << 2) : varMax;

																		this.followTarget(varMin);
																	}

																	this.finishStep();
																}
															}
														}
														else
														{
															this.changeState(0);
														}
													}
													else if (mode == 5)
													{
														if (this.stateBytes[3] != 0 && this.stateBytes[3] < 8)
														{
															this.animKind = 0;

															GameState.pendingReturn = false;

															int[] param = { 0, 0 };

															// After touch input, turnTimer is 250 with the
															// facing of that move. While it is positive, input
															// in the same facing steps one cell. Otherwise the
															// timer runs down by frameDelta.
															if (this.animVariant != 15 && turnTimer > 0)
															{
																if (facing == 0 && (GameLoop.isDone(4) || GameLoop.isDone(12)))
																{
																	this.stepDirection(1, 0);
																}
																else if (facing == 2 && (GameLoop.isDone(3) || GameLoop.isDone(10)))
																{
																	this.stepDirection(-1, 0);
																}
																else if (facing == 1 && (GameLoop.isDone(1) || GameLoop.isDone(8)))
																{
																	this.stepDirection(0, -1);
																}
																else if (facing == 3 && (GameLoop.isDone(2) || GameLoop.isDone(14)))
																{
																	this.stepDirection(0, 1);
																}
																else
																	turnTimer -= GameLoop.deltaMs;
															}

															if (GameLoop.isDone(6))
															{
																this.target = null;

																this.changeState(11);
															}
															else if (this.cachedIndex == 18)
															{
																if (this.animator.isFinished())
																{
																	varMin = this.stateBytes[1];
																	varMax = (varMin + 2) & 3;

																	this.stateBytes[1] = (byte)varMax;

																	this.posX -= GameLoop.toFixed(desiredDirX << 4);

																	if (desiredDirY > 0)
																		this.posY += GameLoop.toFixed(16);

																	this.depth = this.targetDepth;

																	this.targetDepth = -1;

																	clearTargets();
																	this.changeState(2);

																	this.animVariant = 13;
																}
															}
															else
															{
																if (GameLoop.isDisabled(11) || GameLoop.isDisabled(5))
																{
																	flags &= ~0x18;
																}

																// An animFrame2 of -1 means no sub-state. Otherwise
																// animVariant selects the sub-state handler below.
																if (this.animFrame2 == -1)
																{
																	this.setTargetActor(Actor.player);

																	if (this.animVariant == 15)
																	{
																		this.followRoute();

																		GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), this.desiredDirX, this.desiredDirY);

																		this.finishStep();

																		break control;
																	}
																	if (this.animVariant == 16)
																	{
																		this.updateAttackAnim();

																		if (this.target != null)
																		{
																			this.followTarget(this.distanceToCell(target.posX, target.posY));
																		}
																		else
																		{
																			GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), this.desiredDirX, this.desiredDirY);
																		}

																		this.finishStep();

																		break control;
																	}

																	this.chooseTarget();

																	this.animStep2 = 1;

																	if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5) || GameState.busy)
																	{
																		this.readInputDirection(param);

																		if (param[0] == 0 && param[1] == 0)
																		{
																			GameState.pendingReturn = true;

																			if (aiming)
																			{
																				this.target = this.findTarget(this, false);

																				this.aggression2 = 0;

																				if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																				{
																					altTarget = this.findTarget(this, true);

																					this.altThreshold = 0;
																				}

																				GameState.lastCommand = 8;
																			}

																			if (comboCount > 0)
																			{
																				boolean varBool = GameState.busy;
																				GameState.busy = true;

																				this.chooseTarget();

																				this.animStep2 = -1;

																				GameState.busy = varBool;

																				comboCount--;
																			}
																			else
																			{
																				this.cachedIndex = 0;
																			}

																			this.aggression2 = -1;
																			this.altThreshold = -1;
																			attackPhase = -1;
																			aiming = false;
																			this.pathStep = -1;
																		}
																		else
																		{
																			comboCount = -1;

																			this.cachedIndex = 167;
																			this.animStep2 = -1;

																			this.tryMove(param[0], param[1]);

																			if (this.animFrame2 != -1)
																			{
																				clearTargets();

																				break control;
																			}

																			if (GameLoop.touchIndex() != -1)
																			{
																				turnTimer = 250;

																				// Later tests override earlier ones, so a diagonal
																				// ends with the vertical facing: 3 for positive y, 1
																				// for negative y.
																				if (param[0] > 0)
																				{
																					facing = 0;
																				}
																				if (param[0] < 0)
																				{
																					facing = 2;
																				}
																				if (param[1] > 0)
																				{
																					facing = 3;
																				}
																				if (param[1] < 0)
																				{
																					facing = 1;
																				}
																			}

																			GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), param[0], param[1]);

																			if (!aiming)
																				aiming = true;
																		}

																		if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5))
																		{
																			clearTargets();
																		}
																		else
																		{
																			if (this.target == null)
																			{
																				this.target = this.findTarget(this, false);

																				this.aggression2 = 0;

																				if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																				{
																					altTarget = this.findTarget(this, true);

																					this.altThreshold = 0;
																				}
																			}
																			else if (altTarget == null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																			{
																				altTarget = this.findTarget(this, true);

																				this.altThreshold = 0;
																			}

																			if (this.target != null)
																			{
																				this.prepareAttack();

																				this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																			}
																		}
																	}
																	else
																	{
																		comboCount = 30;

																		this.aggression2++;
																		this.altThreshold++;

																		this.updateScript();

																		if (this.target == null || this.target.tileIndices[0] <= 0)
																		{
																			this.changeState(4);

																			break control;
																		}

																		this.prepareAttack();

																		this.followTarget(this.distanceToCell(target.posX, target.posY));

																		this.finishStep();
																	}
																}
																else
																{
																	switch (this.animVariant)
																	{
																		case 0:
																		{
																			int directionX = 0;

																			this.updateScript();

																			if (this.target != null)
																			{
																				// For facingDir 0..3, the branch checks that the
																				// target, and altTarget if present, still lie on the
																				// expected side. If either does not, directionX 1
																				// drops the sub-state below.
																				switch (this.facingDir)
																				{
																					case 0:
																						if ((this.posX > this.target.posX) && (altTarget == null || (this.posX > altTarget.posX)))
																						{
																							directionX = 0;
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																					case 1:
																						if (this.posY < this.target.posY)
																						{
																							if (altTarget == null || (this.posY < altTarget.posY))
																							{
																								directionX = 0;
																							}
																							else
																							{
																								directionX = 1;
																							}
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																					case 2:
																						if (this.posX < this.target.posX)
																						{
																							if (altTarget == null || (this.posX < altTarget.posX))
																							{
																								directionX = 0;
																							}
																							else
																							{
																								directionX = 1;
																							}
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																					case 3:
																						if (this.posY > this.target.posY)
																						{
																							if (altTarget == null || (this.posY > altTarget.posY))
																							{
																								directionX = 0;
																							}
																							else
																							{
																								directionX = 1;
																							}
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																				}

																				if (directionX != 0)
																				{
																					this.aggression2 = -1;
																					this.altThreshold = -1;

																					this.animFrame2 = -1;

																					GameState.lastCommand = 8;

																					// The half-cell nudge is toFixed(16) / 2, applied
																					// against facingDir 2 and along facingDir 0.
																					if (this.facingDir == 2)
																						this.posX -= GameLoop.toFixed(16) / 2;
																					if (this.facingDir == 0)
																						this.posX += GameLoop.toFixed(16) / 2;

																					break control;
																				}
																			}

																			this.readDirection(param);

																			if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5))
																			{
																				if (this.animFrame2 != 0 && comboEnabled && this.aggression2 > 0)
																				{
																					if (this.cachedIndex != 17)
																					{
																						this.cachedIndex = 17;
																						this.animStep2 = 1;

																						clearTargets();
																					}

																					this.animStep2 = 1;

																					if (!this.animator.isFinished())
																					{
																						clearTargets();

																						break control;
																					}

																					this.aggression2 = -1;
																					this.altThreshold = -1;

																					GameState.lastCommand = 8;
																				}
																			}
																			else
																			{
																				if (this.target == null)
																				{
																					this.target = this.findTarget(this, false);

																					this.aggression2 = 0;

																					if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																					{
																						altTarget = this.findTarget(this, true);

																						this.altThreshold = 0;
																					}

																					if (this.animFrame2 == 0)
																					{
																						this.cachedIndex = 17;
																						this.animStep2 = 1;

																						clearTargets();
																					}

																					this.aggression2 = 0;
																					this.altThreshold = 0;

																					this.animFrame2 = -1;

																					if (this.facingDir == 2)
																						this.posX -= GameLoop.toFixed(16) / 2;
																					if (this.facingDir == 0)
																						this.posX += GameLoop.toFixed(16) / 2;

																					break control;
																				}

																				if (GameLoop.isDone(11) || GameLoop.isDone(5))
																				{
																					this.aggression2 = 0;
																					this.altThreshold = 0;
																				}

																				if ((this.animFrame2 == 0 || comboEnabled))
																				{
																					this.aggression2++;
																					this.altThreshold++;

																					// These are the attack animation ids for the current
																					// stateBytes[3]: 34/35, 50/51 and 66/67, each offset
																					// by (stateBytes[3] - 1) * 2, plus 17. Any other id
																					// restarts at 17.
																					if (this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 34) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 35) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 66) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 67) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 50) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 51) &&
																						this.cachedIndex != 17)
																					{
																						this.cachedIndex = 17;
																						this.animStep2 = 1;

																						if (this.animFrame2 != 0 && comboEnabled && this.axisFlag != 0)
																						{
																						}
																					}
																					else
																					{
																						if (this.cachedIndex == 17)
																						{
																							if (this.animator.isFinished())
																							{
																								varMin = this.stateBytes[1];
																								varMax = (varMin + 2) & 3;

																								this.stateBytes[1] = (byte)varMax;

																								this.chooseTarget();

																								this.animStep2 = 1;
																							}
																						}
																						else
																						{
																							if (this.target == null)
																							{
																								this.target = this.findTarget(this, false);

																								this.aggression2 = 0;

																								if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																								{
																									altTarget = this.findTarget(this, true);

																									this.altThreshold = 0;
																								}
																							}
																							else if (altTarget == null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																							{
																								altTarget = this.findTarget(this, true);

																								this.altThreshold = 0;
																							}

																							if (this.target != null)
																							{
																								this.chooseTarget();

																								this.animStep2 = 1;

																								this.prepareAttack();

																								this.followTarget(this.distanceToCell(target.posX, this.target.posY));

																								this.finishStep();

																								break control;
																							}
																						}
																					}

																					clearTargets();

																					break control;
																				}

																				// The direction is zeroed first, so xNew/yNew are
																				// the rounded position itself and moveStep gets a
																				// zero step. Only without comboEnabled is one axis
																				// then pointed toward the target, chosen by
																				// axisFlag. target cannot be null here, because the
																				// null case left the block above.
																				param[0] = 0;
																				param[1] = 0;

																				int xNew = GameLoop.fromFixed(this.posX) + (param[0] << 3);
																				int yNew = GameLoop.fromFixed(this.posY) + (param[1] << 3);

																				this.moveStep(TileMap.cellIndex(0, xNew, yNew), param[0], param[1]);

																				if (!comboEnabled)
																				{
																					if (this.axisFlag == 0)
																						param[0] = ((this.target.posX - this.posX) < 0) ? -1 : 1;
																					else
																						param[1] = ((this.target.posY - this.posY) < 0) ? -1 : 1;
																				}

																				this.aggression2 = -1;
																				this.altThreshold = -1;
																			}

																			if (this.facingDir != -1)
																				this.stateBytes[1] = (byte)(facingDir);

																			if (param[0] == 0 && param[1] == 0)
																			{
																				if (aiming)
																				{
																					this.target = this.findTarget(this, false);

																					this.aggression2 = 0;

																					if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																					{
																						altTarget = this.findTarget(this, true);

																						this.altThreshold = 0;
																					}
																				}
																				aiming = false;
																				walkCounter = 0;

																				if (this.facingDir != -1)
																					this.stateBytes[1] = (byte)(facingDir);

																				// Settles into a standing id. 13/14 step back one to
																				// 12/13, and 10/11 step back two to 8/9. Any id
																				// other than 8, 9 or 12 becomes 12 when animFrame2
																				// is 0, otherwise 8.
																				if (this.cachedIndex != 13 && this.cachedIndex != 14)
																				{
																					if (this.cachedIndex != 10 && this.cachedIndex != 11)
																					{
																						if (this.cachedIndex != 12 && this.cachedIndex != 8 && this.cachedIndex != 9)
																						{
																							this.cachedIndex = (this.animFrame2 == 0) ? 12 : 8;
																						}
																					}
																					else
																					{
																						this.cachedIndex -= 2;
																					}
																				}
																				else
																				{
																					this.cachedIndex -= 1;
																				}
																			}
																			else
																			{
																				this.applyVelocity(param);

																				aiming = true;
																			}

																			if (this.target != null)
																			{
																				this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																			}
																			else
																			{
																				this.followTarget(attackPhase);
																			}

																			clearTargets();
																		}
																		break;
																		case 12:
																		{
																			if (this.cachedIndex == 19)
																			{
																				if (this.animator.isFinished())
																				{
																					// Animation 19 finished sets depth 16 and starts
																					// animation 20, which moves by velX/velY each frame.
																					this.depth = 16;

																					this.cachedIndex = 20;

																					clearTargets();
																				}
																			}
																			else if (this.cachedIndex == 20)
																			{
																				this.posX += this.velX;
																				this.posY += this.velY;

																				if (this.target == null)
																				{
																					GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);
																				}
																				else
																				{
																					this.followTarget(this.distanceToCell(target.posX, target.posY));
																				}

																				int directionX = ((this.posX - this.targetX2) < 0) ? -1 : 1;
																				int velXDirection = (this.velX < 0) ? -1 : 1;
																				int directionY = ((this.posY - this.targetY2) < 0) ? -1 : 1;
																				int velYDirection = (this.velY < 0) ? -1 : 1;

																				// Arrival means the sign of (position - goal)
																				// matches the velocity sign on both axes, so
																				// overshooting counts. A zero difference or zero
																				// velocity counts as +1. For example, with velX 4
																				// and goal 100, x 98 gives -1 against +1 and keeps
																				// moving, while x 102 gives +1 and snaps.
																				if ((directionX == velXDirection) && (directionY == velYDirection))
																				{
																					this.cachedIndex = 21;
																					this.depth = this.targetDepth;
																					this.posX = this.targetX2;
																					this.posY = this.targetY2;

																					clearTargets();

																					break control;
																				}

																				// This also arrives when the next step would reach
																				// the goal. facingDir 1 postpones the depth change
																				// until animation 21 finishes, below.
																				if (GameLoop.abs(this.posX - targetX2) <= GameLoop.abs(velX))
																				{
																					if (GameLoop.abs(this.posY - targetY2) <= GameLoop.abs(velY))
																					{
																						this.cachedIndex = 21;

																						if (this.facingDir != 1)
																							this.depth = this.targetDepth;

																						this.posX = this.targetX2;
																						this.posY = this.targetY2;

																						clearTargets();

																						break control;
																					}
																				}
																			}
																			else
																			{
																				if (this.animator.isFinished())
																				{
																					if (this.facingDir == 1)
																						this.depth = this.targetDepth;

																					this.animVariant = 0;
																					this.animFrame2 = -1;
																					GameState.lastCommand = 8;

																					this.cachedIndex = 0;

																					varMin = this.stateBytes[1];
																					varMax = (varMin + 2) & 3;

																					this.stateBytes[1] = (byte)varMax;
																				}
																			}

																			clearTargets();
																		}
																		break;
																		case 13:
																		{
																			this.refreshTargets();
																		}
																		break;
																		case 14:
																		{
																			// Unlike case 12, this velocity is scaled by
																			// frameDelta and rounded, and the arrival test below
																			// uses that same per-frame step.
																			this.posX += GameLoop.fromFixed(this.velX * GameLoop.deltaMs);
																			this.posY += GameLoop.fromFixed(this.velY * GameLoop.deltaMs);

																			if (this.target != null)
																				this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																			else
																				GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);

																			this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());

																			int directionX = ((this.posX - this.targetX2) < 0) ? -1 : 1;
																			int velXDirection = (this.velX < 0) ? -1 : 1;
																			int directionY = ((this.posY - this.targetY2) < 0) ? -1 : 1;
																			int velYDirection = (this.velY < 0) ? -1 : 1;

																			if ((directionX == velXDirection) && (directionY == velYDirection))
																			{
																				this.animVariant = 0;

																				if (this.velY != 0 && this.animFrame2 == 0) {
																					// When arriving with vertical velocity and
																					// animFrame2 0, x is shifted by +toFixed(7) for
																					// facingDir 2 and by -toFixed(8) otherwise.
																					this.posX += this.facingDir == 2 ? GameLoop.toFixed(7) : -GameLoop.toFixed(8);
																				}

																				this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());

																				break;
																			}

																			if (GameLoop.abs(this.posX - this.targetX2) <= GameLoop.abs(GameLoop.fromFixed(this.velX * GameLoop.deltaMs)))
																			{
																				if (GameLoop.abs(this.posY - this.targetY2) <= GameLoop.abs(GameLoop.fromFixed(this.velY * GameLoop.deltaMs)))
																				{
																					if (this.velY != 0 && this.animFrame2 == 0) {
																						this.posX += this.facingDir == 2 ? GameLoop.toFixed(7) : -GameLoop.toFixed(8);
																					}

																					this.animVariant = 0;

																					this.animator.setPosition(GameLoop.fromFixed(this.posX) - TileMap.getScrollX(), GameLoop.fromFixed(this.posY) - TileMap.getScrollYOffset());
																				}
																			}
																		}
																		break;
																		case 15:
																		{
																			this.followRoute();
																		}
																		break;
																		case 16:
																		{
																			this.updateAttackAnim();
																			clearTargets();
																		}
																		break;
																		default:
																		break;
																	}

																	// With neither target left, animFrame2 returns to -1
																	// and the actor is nudged half a cell the same way
																	// as above.
																	if (this.target == null && altTarget == null)
																	{
																		this.aggression2 = -1;
																		this.altThreshold = -1;

																		this.animFrame2 = -1;

																		GameState.lastCommand = 8;

																		if (this.facingDir == 2)
																			this.posX -= GameLoop.toFixed(16) / 2;
																		if (this.facingDir == 0)
																			this.posX += GameLoop.toFixed(16) / 2;

																		break control;
																	}

																	if (this.target != null)
																	{
																		this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																	}
																	else
																	{
																		GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), param[0], param[1]);
																	}

																	this.finishStep();
																}

																if (GameState.targetKind < 0 || GameState.targetSub != 41 && GameState.targetSub != 1)
																{
																	if (this.target == null)
																	{
																		this.changeState(4);

																		this.target = null;
																		this.targetSub2 = 0;
																	}
																	else
																	{
																		// Outside targetSub 41 or 1, a target farther than
																		// toFixed(320) is dropped and the actor goes back to
																		// mode 4.
																		this.targetSub2 = this.distanceToActor(this.target);

																		if (this.targetSub2 > GameLoop.toFixed(320))
																		{
																			GameState.lastCommand = 8;

																			GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), param[0], param[1]);

																			this.finishStep();

																			this.changeState(4);

																			this.target = null;
																		}
																		else
																		{
																			GameState.cmdState = 0;
																		}
																	}
																}
															}
														}
														else
														{
															this.changeState(0);
														}
													}
													else if (mode == 11)
													{
														this.updateSpecial();
													}
													else if (mode != 6)
													{
														if (mode == 7)
														{
															this.updateState();

															this.finishStep();
														}
														else if (mode != 8 && mode != 9)
														{
															if (mode == 10)
															{
																// While a pause is pending, only targetSub 58 clears
																// the cell flags.
																if (GameState.pendingPause)
																{
																	if (GameState.targetKind != -1 && GameState.targetSub == 58)
																	{
																		GameState.clearCellFlags();
																	}
																}
																else
																{
																	GameState.clearCellFlags();

																	if (GameLoop.isDone(11) || GameLoop.isDone(5))
																	{
																		if (GameState.targetKind != -1 && GameState.targetSub == 37)
																		{
																			GameState.processAll();

																			break control;
																		}

																		// Using the action costs one credit before
																		// handleAction and pushMessage.
																		GameState.creditCount--;

																		this.handleAction(4, Actor.lastActor);

																		GameState.pushMessage();
																	}

																	// Mode 10 ends when stateBytes[3] is not 10, when
																	// its levelOrder entry is exhausted, or on
																	// isDone(6). The action is cancelled only when that
																	// entry is exhausted.
																	if ((GameState.targetKind == -1 || (GameState.targetSub != 27 && GameState.targetSub != 58 && GameState.targetSub != 37)) && (this.stateBytes[3] != 10 || Actor.levelOrder[weaponSlot(this.stateBytes[3])] <= 0 || GameLoop.isDone(6)))
																	{
																		if ((GameState.targetKind < 0 || GameState.menuLimit == 0 || GameState.targetSub != 41 && GameState.targetSub != 1 && GameState.targetSub != 59 || this.stateBytes[3] != GameState.menuLimit - 1) && Actor.levelOrder[weaponSlot(this.stateBytes[3])] <= 0)
																		{
																			this.cancelAction();
																		}

																		this.changeState(0);
																	}
																}
															}
														}
														else
														{
															// Modes 8 and 9 walk toward targetPoint, which must
															// be set while the actor is alive.
															this.onStep();

															if (!this.dead)
															{
																this.moveToPoint(targetPoint.posX, targetPoint.posY);

																if (mode == 9)
																{
																	applyAnimation(this, 0, this.stateBytes[1], -1);
																}
																else
																{
																	this.chooseTarget();
																}
															}

															this.finishStep();
														}
													}
												}
												else
												{
													this.cancelAction();

													if (mode != 6 && mode != 5 && mode != 4)
													{
														this.changeState(0);
													}
												}
											}
											else
											{
												this.finishStep();
											}
										}
									}
								}
								else
								{
									if ((this.getStateIcon(this)) == 28 && idleTimer >= 500)
									{
										idleTimer = 0;
										applyAnimation(this, 0, this.stateBytes[1], -1);
									}

									GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);

									GameState.flush();
								}
							}
							else
							{
								GameState.moveCamera(GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY), 0, 0);
							}
						}

						this.markAttacker(this);
					break;

					case 2:
					{
						this.updateActor();
					}
					break;
					case 3:
					{
						this.updateAi();
					}
					break;
					case 4:
					{
						this.updateBehavior();

						this.markAttacker(this);
					}
					break;
					case 5:
					{
						this.updateFlicker();
					}
					break;
					case 6:
					{
						this.tickRespawn();

						this.markAttacker(this);
					}
					break;
					default:
					break;
				}

				// Time accumulates only for the player, and only outside the slide and knockback
				// paths.
				if (Actor.player == this)
					GameState.timeAccum += GameLoop.deltaMs;

				// collided2 is cleared whenever the actor is stationary.
				if (this.speed == 0)
					this.collided2 = false;
			}
		}
	}
    public static short[] dirOffsets;
    static int stateIndex;
    static int stateType;
    private static int[] offsetTable2 = {34, 96, 0, 0, 3};
    public static int spacing = 400;
    private int offsetY2;
    private static int[] arrowTable = new int[4];
    private byte[] tileLayers = new byte[3];

    final void updateSpriteScale() {
        if ((flags & 3) == 3 && (this != Actor.player || !GameState.manualControl)) {
            // With both low flag bits set and no manual control, stateBytes[1] indexes the
            // direction pairs directly; speed / speedUnit is integer division, so a speed below
            // speedUnit gives zero velocity.
            velX = dirOffsets[stateBytes[1] << 1] * (speed / GameState.speedUnit);
            velY = dirOffsets[(stateBytes[1] << 1) + 1] * (speed / GameState.speedUnit);
        } else {
            if (stateBytes[1] >= 4) {
                velX = dirOffsets[stateBytes[1] << 1] * (speed / GameState.speedUnit);
                velY = dirOffsets[(stateBytes[1] << 1) + 1] * (speed / GameState.speedUnit);
            } else {
                // Directions 0-3 are spread over the larger table by shifting left twice, so
                // direction 2 reads the pair at dirOffsets[16] and dirOffsets[17].
                velX = dirOffsets[stateBytes[1] << 2 << 1] * (speed / GameState.speedUnit);
                velY = dirOffsets[(stateBytes[1] << 2 << 1) + 1] * (speed / GameState.speedUnit);
            }
            // While the current opcode is a move (3, 4, 5, 7 or 20), velocity points at
            // spawnX/spawnY instead of the facing. The length checks keep a finished or
            // out-of-range script from being read.
            if (stateBytes[2] >= 0 && GameState.scripts.length > stateBytes[2] && GameState.scripts[stateBytes[2]].length > stateBytes[16] && (GameState.scripts[stateBytes[2]][stateBytes[16]] == 5 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 3 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 7 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 20 || GameState.scripts[stateBytes[2]][stateBytes[16]] == 4)) {
                int cell = distanceToCell(spawnX, spawnY);
                velX = dirOffsets[cell << 1] * (speed / GameState.speedUnit);
                velY = dirOffsets[(cell << 1) + 1] * (speed / GameState.speedUnit);
            }
        }
    }

    public final void setOwner(Actor owner) {
        this.target = owner;
        this.target2 = owner;
    }

    final void advanceScript() {
        if (stateBytes[2] != -1) {
            if (stateBytes[16] == -1) {
                stateBytes[16] = 0;
            } else {
                // Skips the whole current instruction, opcode plus operands, using the opcode
                // length table. A value of -1 means the script has not started.
                stateBytes[16] += GameState.opcodeLengths[GameState.scripts[stateBytes[2]][stateBytes[16]]];
            }
            executeScript();
        }
    }

    public final int distanceSq(int x, int y) {
        int dx = GameLoop.fromFixed(x - posX);
        int dy = GameLoop.fromFixed(y - posY);
        return dx * dx + dy * dy;
    }

    /**
     * Needs a non-null partner and clears it at the end, so a second call without a new partner
     * fails.
     */
    public final void finishAction() {
        Actor.charge = 0;
        this.partner.setEnergy(0);
        this.partner.stateBytes[17] = 0;
        this.partner.updateSpriteScale();
        // clearPending runs while the partner is still in state 3; the next block then drops it to
        // state 2.
        if (this.partner.stateBytes[0] == 3) {
            Actor.clearPending();
        }
        if (this.partner.stateBytes[0] == 3) {
            this.partner.stateBytes[0] = 2;
            --GameState.capturedCount;
            // capturedCount is kept from going below zero.
            if (GameState.capturedCount < 0) {
                GameState.capturedCount = 0;
            }
            this.partner.setPosition(this.posX, this.posY);
        } else if (this.partner.isFlying() || this.partner.isSwimming()) {
            this.partner.baseFrame = 0;
            this.partner.selectFrame();
        }
        // The reaction is picked only on the first finish, since flagE is set right after.
        if (!this.partner.flagE) {
            GameState.reactionIndex = GameLoop.nextRandom(0, 5);
        }
        this.partner.flagE = true;
        // -6291457 is ~0x600000, so this clears bits 0x200000 (the blocked bit set by tryStep) and
        // 0x400000.
        this.partner.flags &= -6291457;
        this.partner.baseFrame = 0;
        this.partner.stateBytes[2] = -1;
        this.changeState(6);
        this.partner.findRouteSegment();
        this.partner = null;
    }

    public final int distanceTo(int x, int y) {
        return approxDistance(x - this.posX, y - this.posY);
    }

    public final boolean isAlive() {
        int tileFlags = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY)));
        // -225 is ~0xE0, so bits 0x20, 0x40 and 0x80 are dropped before comparing with depth. The
        // result is false only when the tile has bit 0x40 and depth is at or above that masked
        // level.
        if ((tileFlags & 0x40) == 0 || this.depth < (tileFlags & -225)) {
            return true;
        }
        return false;
    }

    final void executeScript() {
        if (stateBytes[2] != -1) {
            if (stateBytes[16] == -1) {
                stateBytes[16] = 0;
            }
            // A spawn point of -1 means no target; it stays that way when an opcode breaks out
            // early.
            spawnX = -1;
            spawnY = -1;
            // Past the end of the script the actor stops completely.
            if (stateBytes[16] >= GameState.scripts[stateBytes[2]].length) {
                this.speed = 0;
                this.velY = 0;
                this.velX = 0;
                return;
            }
            byte[] script = GameState.scripts[stateBytes[2]];
            int offset = stateBytes[16] + 1;
            byte arg = script[offset];

            switch (script[stateBytes[16]]) {
                case 3:
                case 4:
                case 5:
                case 7:
                case 20: {
                    byte sub = script[++offset];

                    // Both operands negative select a tile-map frame by their negated values;
                    // otherwise they name an object, and the target is its centre.
                    if (sub < 0 && arg < 0) {
                        int cellIdx = TileMap.cellMap[-sub] & 31;
                        this.spawnX = this.getFrameX(cellIdx, -arg) + GameLoop.toFixed(TileMap.columnOffset(-sub));
                        int row = this.getFrameY(cellIdx, -arg);
                        this.spawnY = row + GameLoop.toFixed(TileMap.rowOffset(-sub));
                        stateBytes[4] = (byte) (-arg);
                        stateBytes[5] = (byte) cellIdx;
                    } else {
                        int cellIdx = TileMap.cellMap[sub] & 31;
                        // With no layer loaded the spawn point stays at -1 and no move starts.
                        if (GameState.layers[TileMap.cellMap[sub] & 31] == null) {
                            break;
                        }
                        this.spawnX = GameState.objectX(sub, arg) + GameLoop.toFixed(GameState.objectWidth(sub, arg) / 2);
                        int offY = GameState.objectY(sub, arg);
                        this.spawnY = offY + GameLoop.toFixed(GameState.objectHeight(sub, arg) / 2);
                        stateBytes[4] = arg;
                        stateBytes[5] = (byte) cellIdx;
                    }

                    this.moveToPoint(this.spawnX, this.spawnY);

                    if (script[stateBytes[16]] == 5) {
                        applyAnimation(this, 167, stateBytes[1], -1);
                    } else if (script[stateBytes[16]] == 3 || script[stateBytes[16]] == 4) {
                        applyAnimation(this, 166, stateBytes[1], -1);
                    } else if (script[stateBytes[16]] == 20) {
                        // Opcode 20 faces the reverse of the four-way facing: direction 1 becomes
                        // (1 + 2) & 3 = 3.
                        applyAnimation(this, 166, (byte) (stateBytes[1] + 2 & 3), -1);
                    } else {
                        applyAnimation(this, 1, stateBytes[1], -1);
                    }
                    break;
                }

                case 8:
                    // Example: arg 3 gives a timer of 3000.
                    timer = arg * 1000;
                    idleTimer = 0;
                    setEnergy(0);
                    break;

                case 12:
                case 15:
                    // Searches type 4 first, then falls back to any type (-1). Opcode 21 does the
                    // same with type 2.
                    target2 = GameState.findActor(4, arg);
                    if (target2 == null) {
                        target2 = GameState.findActor(-1, arg);
                    }
                    setState((byte) 9, target2);
                    break;

                case 16: {
                    byte sub = script[offset + 2];
                    byte sub2 = script[offset + 1];

                    setEnergy(0);
                    spriteSet = arg + 14;
                    animator.setSequence(GameState.animations[arg + 14]);
                    // arg must be 0-4 to index offsetTable2. With arg 1, facing 2 and sub2 5, the
                    // sequence is 5 + 96 * 2 = 197.
                    int idx = sub2 + offsetTable2[arg] * stateBytes[1];
                    animator.setTransform(0);
                    animator.changeSequence(idx, sub);
                    break;
                }

                case 19: {
                    setState(arg, Actor.player);
                    actionQueued = true;
                    // Runs the next instruction in the same call, so opcode 19 chains into
                    // whatever follows it.
                    advanceScript();
                    break;
                }

                case 21:
                    target2 = GameState.findActor(2, arg);
                    if (target2 == null) {
                        target2 = GameState.findActor(-1, arg);
                    }
                    timer = 10000;
                    break;
            }
        }
    }

    final Actor findActorAt(int range) {
        int restricted = 1;
        Actor found = null;

        // Only the player, during missions of these types, is limited to flagged targets
        if (GameState.missionIndex == -1 || Actor.missionType != 4 && Actor.missionType != 62 &&
                Actor.missionType != 13 && Actor.missionType != 9 && Actor.missionType != 59 &&
                Actor.missionType != 49 && Actor.missionType != 41 && Actor.missionType != 1 &&
                Actor.missionType != 79 || (GameState.missionFlags & 2) != 2 && Actor.missionType != 9 &&
                Actor.missionType != 79 && Actor.missionType != 49 || !Actor.missionActive) {
            restricted = 0;
        }

        if (this != Actor.player) {
            restricted = 0;
        }

        Actor candidate = firstActor;
        // Strict less-than against range, so a candidate exactly at range is never chosen. Only
        // the mission-61 target accepts dist <= range.
        int bestDist = range;

        while (candidate != null) {
            if ((candidate.stateBytes[0] == 2 || candidate.stateBytes[0] == 3) &&
                    (candidate.flags & 4) != 4 && candidate.stats[0] > 0 &&
                    GameLoop.abs(candidate.depth - this.depth) < 2 &&
                    this.inTileRange(GameLoop.fromFixed(candidate.posX), GameLoop.fromFixed(candidate.posY))) {

                int dist = approxDistance(candidate.posX - this.posX, candidate.posY - this.posY);

                if (Actor.missionType == 61 && dist <= range && candidate == GameState.missionTarget) {
                    return candidate;
                }

                // dist > 0 skips any actor on the same point, including this one.
                if (dist > 0 && dist < bestDist &&
                        (restricted == 0 || (candidate.flags & 16384) == 16384)) {
                    found = candidate;
                    bestDist = dist;
                }
            }
            candidate = candidate.nextActor;
        }
        return found;
    }

    public final void setBounds(int x, int y, int z, int count) {
        if (count > 0) {
            // Picks a random lane in randomRange(1, count + 1). A count of zero or less is left as
            // is, so the (count - 1) terms below go negative.
            count = GameLoop.nextRandom(1, count + 1);
        }

        int cx;
        int cy;

        // An unchanged direction means no lane offset: offsets are -1 and side is 0.
        if (stateBytes[1] == stateBytes[15]) {
            this.offsetX = -1;
            this.offsetY2 = -1;
            stateBytes[3] = 0;
        } else {
            if (x >= 0 && y >= 0) {
                cx = getSpriteStart(x, y);
                cy = getSpriteEnd(x, y);
            } else {
                // Negative x and y refer to an object by their negated values.
                cx = GameState.objectX(-x, -y);
                cy = GameState.objectY(-x, -y);
            }
            int prevSide = stateBytes[15] >> 2;
            switch (stateBytes[1] >> 2) {
                case 0:
                    if (prevSide == 3) {
                        // The lane offset is (count - 1) * laneSpacing + laneSpacing / 2 before
                        // toFixed. With laneSpacing 8 and count 2 that is 12. stateBytes[3]
                        // records the side taken, -1 or 1.
                        this.offsetX = cx - GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[4] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetX = cx + GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[4] / 2;
                        stateBytes[3] = 1;
                    }
                    this.offsetY2 = cy;
                    break;
                case 1:
                    this.offsetX = cx;
                    if (prevSide == 0) {
                        this.offsetY2 = cy + GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[5] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetY2 = cy - GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[5] / 3;
                        stateBytes[3] = 1;
                    }
                    break;
                case 2:
                    if (prevSide == 1) {
                        this.offsetX = cx + GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[4] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetX = cx - GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) + this.stats[4] / 3;
                        stateBytes[3] = 1;
                    }
                    this.offsetY2 = cy;
                    break;
                case 3:
                    this.offsetX = cx;
                    if (prevSide == 2) {
                        this.offsetY2 = cy - GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[5] / 2;
                        stateBytes[3] = -1;
                    } else {
                        this.offsetY2 = cy + GameLoop.toFixed((count - 1) * GameState.laneSpacing + GameState.laneSpacing / 2) - this.stats[5] / 3;
                        stateBytes[3] = 1;
                    }
                    break;
                default:
                    break;
            }
        }

        if (x >= 0 && y >= 0) {
            this.spawnX = tileCenterOffset(x, y, z, GameLoop.fromFixed(this.stats[4]), count);
            this.spawnY = computeReach(x, y, z, GameLoop.fromFixed(this.stats[5]), count);
            stateBytes[4] = (byte) y;
            stateBytes[5] = (byte) x;
        } else {
            this.spawnX = GameState.objectX(-x, -y);
            this.spawnY = GameState.objectY(-x, -y);
        }
    }

    // Tests the four corners of each collision box; stops at the first blocked corner
    final boolean tryStep() {
        boolean blocked = false;
        for (int s = 0; s < Actor.gamePhase; s++) {
            for (int t = 0; t < 4; t++) {
                arrowTable[t] = 0;
            }
            int c = 0;
            while (c < 4) {
                // Corner c uses bit 0 for the right edge and bit 1 for the bottom edge, so c =
                // 0..3 covers all four corners of box s.
                int px = Actor.baseX[s] + (c & 1) * Actor.actionParams[s];
                int py = Actor.baseY[s] + (c >> 1) * Actor.dirY[s];
                // With more than one box, each box checks its own layer instead of the actor
                // depth.
                int layer = Actor.gamePhase > 1 ? this.tileLayers[s] : this.depth;
                if (!GameState.isBlocked(GameLoop.fromFixed(px), GameLoop.fromFixed(py), layer,
                        (stateBytes[0] == 2 || stateBytes[0] == 3) ? 3 : 2) &&
                        px >= 0 && py >= 0 &&
                        GameLoop.fromFixed(px) < TileMap.getLayerWidth() &&
                        GameLoop.fromFixed(py) < TileMap.getLayerHeight()) {
                    c++;
                } else {
                    // A successful tryAttack switches the view and returns false without touching
                    // the blocked bit.
                    if (this.tryAttack(px, py)) {
                        GameState.markPosition(this.posX, this.posY);
                        GameState.viewToggled = !GameState.viewToggled;
                        GameState.pendingState = 3;
                        TileMap.refreshView();
                        GameLoop.resetFlags();
                        return blocked;
                    }
                    // The blocked bit 0x200000 is set only when hitTestZone also fails.
                    if (!this.hitTestZone(px, py)) {
                        flags |= 0x200000;
                        this.attacker = null;
                        blocked = true;
                    }
                    return blocked;
                }
            }
        }
        // Reached only when every corner is free; -2097153 is ~0x200000.
        flags &= -2097153;
        return blocked;
    }

    public final void setBounds2(int x, int y, int z, int count) {
        this.posX = tileCenterOffset(x, y, z, GameLoop.fromFixed(this.stats[4]), count);
        this.posY = computeReach(x, y, z, GameLoop.fromFixed(this.stats[5]), count);
        // Depth is taken from the tile under the new position, masked the same way as in isAlive.
        this.depth = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY))) & -225;
    }

    final int distanceToCell(int x, int y) {
        return directionTo(this.posX, this.posY, x, y);
    }

    public final int distanceToActor(Actor other) {
        return distanceTo(other.posX, other.posY);
    }

    public final int distanceSqToActor(Actor other) {
        int dx = GameLoop.fromFixed(other.posX - this.posX);
        int dy = GameLoop.fromFixed(other.posY - this.posY);
        return dx * dx + dy * dy;
    }

    public final void jumpTo(int x, int y) {
        this.spawnX = getFrameX(x, y) + this.snapX();
        this.spawnY = getFrameY(x, y) + this.snapY();
        // Jitters the target by up to 16 units, in fixed point, on each axis.
        this.spawnX += GameLoop.nextRandom(-GameLoop.toFixed(16), GameLoop.toFixed(16));
        this.spawnY += GameLoop.nextRandom(-GameLoop.toFixed(16), GameLoop.toFixed(16));
        stateBytes[4] = (byte) y;
        stateBytes[5] = (byte) x;
        moveToPoint(this.spawnX, this.spawnY);
        applyAnimation(this, 166, stateBytes[1], -1);
    }

    public final void faceToward(int x, int y) {
        // Runs once: dead guards it, so repeat calls keep the first heading.
        if (!this.dead) {
            flags |= 0x400;
            this.dead = true;
            stateBytes[1] = (byte) this.distanceToCell(x, y);
            // Adds 8 of 16 directions to turn away from the point: direction 3 becomes 11.
            stateBytes[1] = (byte) (stateBytes[1] + 8 & 15);
            if (this.animator != null) {
                applyAnimation(this, 29, stateBytes[1], -1);
            }
            int stepTicks = GameState.frameTime;
            this.speed = 5376;
            // Depth is filled from the tile only when still unset (-1).
            if (this.depth == -1) {
                this.depth = GameState.getTileFlags(TileMap.cellIndex(0, GameLoop.fromFixed(this.posX), GameLoop.fromFixed(this.posY))) & -225;
            }
            this.friction = 8;
        }
    }

    // Members that the merged sections call but that none of them holds: declared from their
    // callers; what they did is lost.
    static short[][] massTable;
    static int[][] physicsTable;
    static int[][] stateTable;
    static int worldX;
    static int worldY;
    static void addContact(int contactX, int contactY, int lastOffsetX, int lastOffsetY) {}
    void advanceMoveStep() {}
    void advancePhase() {}
    void aimAt(int posX, int posY) {}
    void alignTo(Actor hitResult) {}
    int angleTo(int posX, int posY) { return 0; }
    void applyBump(int bumpStrengthHigh, int bumpDampHigh) {}
    void applyFacing() {}
    void applyGravity(Actor actor) {}
    void applyHeading() {}
    void applyMovement(boolean flag) {}
    void applyThrottle(int value) {}
    void applyTurn(int pendingTurn) {}
    void applyVelocity(int[] values) {}
    void becomeActive(int posX, int posY) {}
    void beginMove() {}
    int beginTrace(int value, int value2, int value3, int value4, int value5) { return 0; }
    void beginTransition(int probe, int dx, int dy) {}
    void bounceOff(Actor hitResult) {}
    boolean canStandAt(int value, int value2) { return false; }
    void cancelAction() {}
    void changeActorState(byte value, Actor player) {}
    boolean checkBounds() { return false; }
    static boolean checkContact(Actor first, Actor other, boolean flag) { return false; }
    void checkHazards() {}
    static boolean checkObjectCollision(Actor actor) { return false; }
    void clampPosition(Actor actor) {}
    void clearChoice() {}
    static void clearPending() {}
    void computeBounds(int frameIndex, int positionX) {}
    static void computeCorners(Actor actor, int sequenceIndex, int[] corners) {}
    void computeHitBox(Actor actor, int value, int[] values) {}
    static void computeSlide() {}
    void dash(int posX, int posY) {}
    int dotTowards(int posX, int posY, int aimVelX, int aimVelY, int posX2, int posY2) { return 0; }
    void drawEntity(SpriteFont seq) {}
    void drawOverlay(SpriteFont sequence) {}
    void drawTile(int i4, int i5, short s, short s1, int i9, int i10, short s2, short s3) {}
    void driveToDestination() {}
    void dropAt(int posX, int posY) {}
    void ejectDriver() {}
    void endAction() {}
    void finishJump() {}
    void finishStep() {}
    void followPath(int cellIdx, int bestNode, int lane, int value) {}
    void followRoad() {}
    void followRoute() {}
    void handleDrowning(Actor actor, boolean flag) {}
    void handleInput() {}
    boolean hasLineOfSight(int value, int value2) { return false; }
    boolean hitTestZone(int posX, int posY) { return false; }
    void holdPosition() {}
    boolean ignoresBridges() { return false; }
    boolean inTileRange(int value, int value2) { return false; }
    static void initPlayer() {}
    static void insertIntoGrid(Actor actor) {}
    static int intervalOverlap(int actorMin, int actorMax, int projMin, int projMax) { return 0; }
    boolean isBusy(Actor actor) { return false; }
    boolean isClimbing() { return false; }
    boolean isInReach(Actor actor, Actor target2, boolean flag) { return false; }
    boolean isInSight(Actor foe) { return false; }
    boolean isInView(int value, int value2) { return false; }
    boolean isInsideRect(int left, int top, int value, int value2) { return false; }
    boolean isMounted() { return false; }
    boolean isMoveDone() { return false; }
    boolean isPassable(int dodgeX, int dodgeY) { return false; }
    boolean isPassableFor(Actor actor) { return false; }
    boolean isTargetable(Actor enemy) { return false; }
    boolean isTileBlocked(int value, int value2) { return false; }
    boolean isTouching(Actor actor, Actor partner, boolean flag) { return false; }
    boolean isTurnLocked() { return false; }
    boolean isVehicle() { return false; }
    void knockBack(int value, int value2) {}
    void markTargeted() {}
    void move(boolean flag) {}
    boolean moveActor(Actor actor, boolean flag) { return false; }
    void moveInDirection(int value, int value2) {}
    int nodeCoord(int cellIdx, int node) { return 0; }
    void onCollision() {}
    void onDragged() {}
    void onHalted() {}
    void onPlayerImpact(int value, int value2) {}
    void onSpecialRemoved() {}
    void onStep() {}
    void onVehicleImpact(int value, int value2) {}
    static boolean overlaps(Actor self, Actor c, boolean flag) { return false; }
    void pickNextRoute() {}
    static byte pickRetreatDir(Actor actor) { return 0; }
    void placeAround(int byte2, int byte1, int value, int k3) {}
    void placeAt(int index, int stepX, int stepY, int n3) {}
    void prepareAttack() {}
    static void projectOntoAxis(int[] axis, Actor actor) {}
    int proximityTo(Actor target) { return 0; }
    boolean reachedTarget() { return false; }
    static void recordOverlap(int[] corners, int[] rectCorners) {}
    static void refreshCorners(Actor actor) {}
    void releaseSlot(byte value) {}
    void remove() {}
    void removeFromFreeList() {}
    void resetChase() {}
    void resetMotion() {}
    void resetPatrol() {}
    static void resetSlot(int value) {}
    void resetSlots() {}
    void resolveCollisions(Actor actor) {}
    static void rotateVector(int normX, int normY, int velX, int velY) {}
    void runScriptEffect() {}
    void runScriptTrigger() {}
    void runToward(int posX, int posY) {}
    void setAiState(int value, Actor actor) {}
    void setPathTarget(int value, int value2, int k) {}
    void setPosition(int posX, int posY) {}
    void setScreenBounds(SpriteFont sprite, int value) {}
    void setSpeed(int value) {}
    void setTargetActor(Actor actor) {}
    void setTurnSignal(boolean flag) {}
    void shootAtTarget() {}
    static int sideCross(int value, int value2, int value3, int value4, int pointX, int pointY) { return 0; }
    static int sideOfLine(int value, int value2, int dirX, int dirY, int contactX, int contactY) { return 0; }
    void snapTo(int clipId, int animIndex) {}
    void snapToGround(Actor actor) {}
    void startAttack(int value, int value2) {}
    void startFall(int layer) {}
    void startRecoil2() {}
    void startShake(int value) {}
    void steer(int steerDir) {}
    int steerTowards(int posX, int posY, int aimVelX, int aimVelY, int aimSpeed, int targetX, int targetY, int value) { return 0; }
    int steeringRate() { return 0; }
    void stepDirection(int value, int value2) {}
    boolean stepMotion() { return false; }
    void strike() {}
    int strikeTarget_state(Actor actor) { return 0; }
    void syncHeading() {}
    byte tableDirection(byte area, byte value, int dir) { return 0; }
    int toTileCoordPair(int byte0, int value) { return 0; }
    boolean traceStep() { return false; }
    void trackTarget() {}
    void transformCorners(int[] corners, boolean flag) {}
    boolean tryMove(int value, int value2) { return false; }
    void tryMoveFromCell(int value, int diffX, int diffY) {}
    boolean tryMoveTo(Actor other, boolean flag) { return false; }
    boolean tryStep(int value, int value2) { return false; }
    void turnAtJunction(int value, boolean flag, int flags) {}
    static void unlinkFromGrid(Actor actor) {}
    void updateAim() {}
    void updateControls() {}
    static void updateCorners(Actor actor) {}
    void updateCounters() {}
    static void updateEdgeNormals(Actor actor) {}
    void updateFacing3() {}
    void updateFalling() {}
    void updateFleeing() {}
    void updateFrame() {}
    void updateHitbox() {}
    void updateMotion() {}
    void updatePhysics() {}
    void updateScripted() {}
    void updateSpecial() {}
    void updateTarget() {}
    int waypointWorldX(byte second, byte first) { return 0; }
    int waypointWorldY(byte second, byte first) { return 0; }
    int weaponSlot(byte value) { return 0; }
}
