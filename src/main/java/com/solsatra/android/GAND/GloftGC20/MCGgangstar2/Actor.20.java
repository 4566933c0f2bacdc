package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    public static Actor[] allActors;
    static Actor firstActor;
    static int visibleCount;
    public static short[][] animTable;
    public static short[] frameTransformIds;
    public static byte[] transformFlags;
    static int targetCell;
    static int optionCount;
    static int charge;
    static boolean frozen;
    static int[] edgeDeltas = new int[9];
    public static int[] menuFlags = new int[3];
    public static Actor lastTarget = null;
    public static boolean anyStopped = false;
    static int[] levelOrder = new int[3];
    static Actor controlledActor = null;
    public static int mode = 0;
    public static int chargeTime = 0;
    public static boolean pendingWasPlaying = false;
    static final int attackRange = Config2.toFixed(128);
    static int minBound = 0;
    static int maxBound = 0;
    public Actor target;
    Actor next;
    private Actor enemy;
    public Animator animator;
    Actor carried;
    private Actor linked;
    int[] bounds;
    public int kind;
    public int clipId;
    public int animIndex;
    public int depth;
    public int spriteSet;
    public int animId;
    public int variant;
    public int stance;
    boolean dying;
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
    private int attackAnim;
    private int friction;
    private int range;
    private int hitTimer;
    private int damageTaken;
    private int shotsFired;
    private int damageDealt;
    private int offsetX;
    private int lifetime;
    private int offsetY;
    int speed = 0;
    int targetSpeed = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    int index = 0;
    public int y = -1;
    private boolean hidden = false;
    int statIndex = 3;
    public boolean knockedDown = false;
    private int lastState = -1;
    private int fireTimer = 0;

    static void drawSelection() {
        anyStopped = false;
        Actor groupStart = Actor.firstActor;
        // invalidateVisual runs once per run of equal depth, when the depth changes, so each depth
        // is flushed once only while actors of the same depth are adjacent in the chain.
        for (Actor actor = groupStart; actor != null; actor = actor.next) {
            if (actor.depth != groupStart.depth) {
                GameWorld.invalidateVisual(groupStart);
                groupStart = actor;
            }
            actor.update();
        }
        // Flushes the last group, which the loop never reaches.
        GameWorld.invalidateVisual(groupStart);
        // anyStopped is cleared above and may be set during the updates; when it is set, the
        // player gets a second update this frame.
        if (anyStopped) {
            GameWorld.player.update();
        }
        if (GameWorld.idleFrames == 16) {
            if ((GameWorld.player.flags & 0x2000) != 0) {
                // The marker value is chargeTime as a percentage of 1500: 750 gives 50, then
                // converted to fixed point.
                GameWorld.drawMarker(Config2.toFixed(GameWorld.chargeTime * 100 / 1500), Config2.roundFixed(GameWorld.player.clipId) - TileMap.getScrollX(), Config2.roundFixed(GameWorld.player.animIndex) - TileMap.getScrollYOffset(), 0xff0000, 249);
                GameWorld.player.flags &= ~0x2000;
            } else {
                if (mode != 11 && !GameWorld.confirmB && !GameWorld.hudHidden) {
                    GameWorld.chargeTime = 0;
                }
                GameWorld.player.flags &= ~4;
            }
        }
        Actor player = GameWorld.player;
        if (charge > 0) {
            int screenX = Config2.roundFixed(player.clipId) - TileMap.getScrollX();
            int screenY = Config2.roundFixed(player.animIndex) - TileMap.getScrollYOffset();
            int color;
            int markerId;
            if (player.carried.stateBytes[0] == 3) {
                color = 0xffff00;
                markerId = 248;
            } else {
                markerId = 247;
                color = 65280;
            }
            GameWorld.drawMarker(charge, screenX, screenY, color, markerId);
        }
        if (mode != 8 && mode != 9) {
            if (GameWorld.player != controlledActor && !GameWorld.choiceToggle && mode != 11 && !GameWorld.frozen && GameWorld.menuKey == -1 && GameWorld.basePath == "") {
                Actor nearby = GameWorld.player.findActorAt(attackRange);
                if (nearby != null) {
                    SpriteFont reticle = GameWorld.fonts[47];
                    int frame = Config2.frameCounter % reticle.getGlyphIndex(0);
                    reticle.drawElementAt(Config2.graphics, 0, frame, nearby.animator.screenX, nearby.animator.screenY, 0);
                }
            }
        } else {
            GameWorld.visibleCount++;
            // In modes 8 and 9, lastTarget must be non-null.
            Actor selected = Actor.lastTarget;
            int blink = GameWorld.visibleCount;
            if (!selected.hidden) {
                int worldX = Config2.roundFixed(selected.clipId);
                int worldY = Config2.roundFixed(selected.animIndex);
                int l3 = worldX - TileMap.getScrollX();
                int i2 = worldY - TileMap.getScrollYOffset();
                // corner brackets around the selected actor, pulsing in colour
                Config2.setColor(blink * 10 & 0xff | (0xff00 | (blink * 10 & 0xff) << 16));
                // Each pair of calls draws two 8-pixel arms meeting at one corner of a 32 by 32
                // box centred on the actor's screen position.
                Config2.drawLineRect(l3 - 16, i2 - 16, l3 - 8, i2 - 16);
                Config2.drawLineRect(l3 - 16, i2 - 16, l3 - 16, i2 - 8);
                Config2.drawLineRect(l3 - 16, i2 + 16, l3 - 8, i2 + 16);
                Config2.drawLineRect(l3 - 16, i2 + 16, l3 - 16, i2 + 8);
                Config2.drawLineRect(l3 + 16, i2 - 16, l3 + 8, i2 - 16);
                Config2.drawLineRect(l3 + 16, i2 - 16, l3 + 16, i2 - 8);
                Config2.drawLineRect(l3 + 16, i2 + 16, l3 + 8, i2 + 16);
                Config2.drawLineRect(l3 + 16, i2 + 16, l3 + 16, i2 + 8);
            }
        }
    }

    /**
     * Level records are 7 ints per entry; fields 0 and 1 are returned converted to fixed point.
     */
    public static int getSpriteStart(int i, int j) {
        return Config2.toFixed(GameWorld.levelData[i][j * 7]);
    }

    private void snapToActor(Actor actor) {
        snapTo(actor.clipId, actor.animIndex);
    }

    public static int getSpriteEnd(int i, int j) {
        return Config2.toFixed(GameWorld.levelData[i][j * 7 + 1]);
    }

    /**
     * Cross product of the direction (k, l) with the point (i1, j1) measured from the segment end;
     * its sign tells which side of the line the point lies on, and 0 means collinear. Each product
     * is rounded back from fixed point.
     */
    private static int computeOrientation(int i, int j, int k, int l, int i1, int j1) {
        int endX = i + k;
        int endY = j + l;
        return Config2.roundFixed((j1 - endY) * (i - endX)) - Config2.roundFixed((i1 - endX) * (j - endY));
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
        maxBound = minBound = Config2.blendFixed(i, j, 0, 0);
        int i1 = Config2.blendFixed(k, l, i, j);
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
     * turn scales to Config2.toFixed(128). When i equals a large j the raw value is about 201,
     * which scales to 32 whole units, one eighth of the circle. Adding 1 to |j| keeps both
     * divisors nonzero at the origin.
     */
    private static int computeAngle(int i, int j) {
        int k = Config2.absValue(j) + 1;
        int i1 = 0;
        if (i >= 0)
            i1 = 201 - ((i - k) * 201) / (i + k);
        else
            i1 = 603 - ((i + k) * 201) / (k - i);
        if (j < 0)
            i1 = -i1;
        i1 = i1 * Config2.toFixed(128) / 804;
        // The mask wraps negative angles from the j < 0 branch into 0 to Config2.toFixed(256) - 1,
        // provided toFixed(256) is a power of two.
        return i1 & Config2.toFixed(256) - 1;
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
        edgeDeltas[0] = TileMap.cellIndexAt(Config2.toFixed(i1), Config2.toFixed(j1));
        edgeDeltas[1] = TileMap.cellIndexAt(Config2.toFixed(i1 + k - 1), Config2.toFixed(j1));
        edgeDeltas[2] = TileMap.cellIndexAt(Config2.toFixed(i1), Config2.toFixed(j1 + l - 1));
        edgeDeltas[3] = TileMap.cellIndexAt(Config2.toFixed(i1 + k - 1), Config2.toFixed(j1 + l - 1));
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
        int i1 = Config2.roundFixed(clipId) / 16;
        int j1 = Config2.roundFixed(animIndex) / 16;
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
            SpriteFont sprite = actor.animator.sprite;
            if (actor.animator.sequenceIndex != -1 && actor.animator.animationId != -1) {
                actor.setScreenBounds(sprite, 0);
                int k = actor.bounds[0];
                int l = actor.bounds[1];
                // Masking with ~0xe0 keeps the height bits; bit 0x40 is tested separately, and
                // height 15 never counts.
                int i = GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                boolean flag = (GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0;
                if (i > actor.depth && i != 15) {
                    k = actor.bounds[2];
                    l = actor.bounds[1];
                    int j = GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                    if ((GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                        flag = true;
                    if (j > actor.depth && j != 15) {
                        k = actor.bounds[2];
                        l = actor.bounds[3];
                        i = GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                        if ((GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                            flag = true;
                        if (i > actor.depth && i != 15) {
                            k = actor.bounds[0];
                            l = actor.bounds[3];
                            j = GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                            if ((GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
                                flag = true;
                            if (j > actor.depth && j != 15) {
                                k = actor.bounds[0] + (actor.bounds[2] - actor.bounds[0]) / 2;
                                l = actor.bounds[1] + (actor.bounds[3] - actor.bounds[1]) / 2;
                                i = GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & ~0xe0;
                                if ((GameWorld.getTileFlags(TileMap.cellIndex(0, k, l)) & 0x40) != 0)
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
        if (GameWorld.choiceToggle || GameWorld.frozen)
            return;
        if (enemy == GameWorld.player && Actor.mode == 0 && getStateIcon(GameWorld.player) == 0 && GameWorld.player.stateBytes[3] > 0 && GameWorld.player.stateBytes[3] != 9 && GameWorld.player.stateBytes[3] != 8) {
            range = distanceToActor(enemy);
            // Within 320 units, the player turns to target this actor and switches to state 5.
            if (range <= Config2.toFixed(320)) {
                GameWorld.player.target = this;
                GameWorld.player.moveTowardsActor(GameWorld.player.target);
                GameWorld.player.changeState(5);
            }
        }
        if (speed > 0) {
            friction = 0;
        } else if (fireTimer >= GameWorld.getLevelParam(stateBytes[3], 4)) {
            fireTimer = 0;
            clearPath();
            target = enemy;
            chooseTarget();
            setAnimFrame(this, attackAnim, stateBytes[1], -1);
            if (enemy != null) {
                friction += Config2.elapsedTime;
                range = approxDistance(enemy.clipId - clipId, enemy.animIndex - animIndex);
                if (isTargetable(enemy) && (!isReachable(enemy) || enemy.depth >= depth) && canReachTarget()) {
                    if (enemy == GameWorld.player) {
                        int i = enemy.clipId - clipId;
                        int j = enemy.animIndex - animIndex;
                        // The dominant axis picks the cue: effects 2 and 3 when the vertical
                        // offset is at least as large, 0 and 1 otherwise. Nothing plays when the
                        // offset along the chosen axis is zero.
                        if (Config2.absValue(i) <= Config2.absValue(j)) {
                            if (j > 0)
                                GameWorld.playEffect(2);
                            if (j < 0)
                                GameWorld.playEffect(3);
                        } else {
                            if (i > 0)
                                GameWorld.playEffect(0);
                            if (i < 0)
                                GameWorld.playEffect(1);
                        }
                    }
                    // Damage is the low byte of level parameter 3, minus one point per 16 units of
                    // effective distance. Stance 16, the time gathered in friction and level
                    // parameter 2 shorten that distance, which never drops below 0. Example: base
                    // 40, rounded range 200, friction 0 and parameter 2 at 40 give (200 - 40) / 16
                    // = 10, so 30 damage.
                    int k = GameWorld.getLevelParam(stateBytes[3], 3) & 0xff;
                    int k1 = Config2.roundFixed(range);
                    if (stance == 16)
                        k1 -= Config2.toFixed(60);
                    k1 -= friction / 100;
                    k1 -= GameWorld.getLevelParam(stateBytes[3], 2);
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
                    GameWorld.addScore(stateBytes[3]);
                    shotsFired++;
                    if (enemy == GameWorld.player && Actor.mode == 5 && enemy.stance == 16 && 75 >= Config2.randomRange(0, 100))
                        k = 0;
                    damageDealt += k;
                    // The damage travels above the low byte, with action code 6 in the low byte:
                    // 30 damage becomes 0x1E06.
                    enemy.handleAction(k << 8 | 6, this);
                    if (enemy == GameWorld.player && enemy.stats[0] <= 0)
                        GameWorld.addBonus(0);
                } else if (enemy != GameWorld.player || !GameWorld.isPaused() || TileMap.cellIndexAt(enemy.clipId, enemy.animIndex) != TileMap.cellIndexAt(clipId, animIndex)) {
                    // On a miss, the target cell is split into row and column by the map width,
                    // and the shot lands at a random point inside that 16-pixel tile; setTile
                    // receives the column-based coordinate first.
                    int l1 = Actor.targetCell;
                    int row = l1 / TileMap.getMapWidth();
                    int column = l1 - TileMap.getMapWidth() * row;
                    int i3 = Config2.toFixed((row << 4) + Config2.randomRange(0, 16));
                    int j3 = Config2.toFixed((column << 4) + Config2.randomRange(0, 16));
                    GameWorld.pendingWasPlaying = false;
                    // GameWorld.pendingWasPlaying serves here as a scratch flag: true when the
                    // target tile's height value is 15, which makes 320 rather than 1 the last
                    // setTile argument.
                    if ((GameWorld.getTileFlags(l1) & ~0xe0) == 15)
                        GameWorld.pendingWasPlaying = true;
                    if (stateBytes[3] != 8 && stateBytes[3] != 9) {
                        if (GameWorld.pendingWasPlaying)
                            GameWorld.setTile(j3, i3, 320);
                        else
                            GameWorld.setTile(j3, i3, 1);
                    } else {
                        int l3 = GameWorld.getLevelParam(stateBytes[3], 3);
                        int i2 = GameWorld.getLevelParam(stateBytes[3], 1);
                        if (i2 > 0)
                            GameWorld.emitBurst(j3, i3, l3, i2, this);
                        GameWorld.setTile(j3, i3, 8);
                        GameWorld.playCue(1, 14, true);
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
        int k = Config2.roundFixed(clipId) / i + (Config2.roundFixed(animIndex) / j) * TileMap.mapCols;
        if (k >= 0 && k < TileMap.charIndexMap.length && GameWorld.tileSets != null) {
            int l = TileMap.charIndexMap[k] & 0x1f;
            if (l >= 0 && l < GameWorld.tileSets.length)
                aword = GameWorld.tileSets[l];
        }
        return aword;
    }

    /**
     * GameWorld.menuFlags doubles as the parameter block for createActor; slot 11 stays at -1
     * during creation and goes back to 0 afterwards. The child takes this actor's position and
     * depth and lifetime 300, and both actors link to each other.
     */
    private Actor spawnChild() {
        GameWorld.menuFlags[0] = 5;
        GameWorld.menuFlags[11] = -1;
        GameWorld.menuFlags[4] = spriteSet - 29;
        GameWorld.menuFlags[8] = flags & 3;
        GameWorld.menuFlags[5] = -1;
        if (animator != null)
            GameWorld.menuFlags[5] = animator.sequenceIndex;
        GameWorld.menuFlags[6] = animId;
        GameWorld.menuFlags[7] = 0;
        Actor child = createActor(GameWorld.menuFlags);
        child.clipId = clipId;
        child.animIndex = animIndex;
        child.depth = depth;
        child.lifetime = 300;
        child.offsetX = 0;
        child.offsetY = 0;
        child.linked = this;
        linked = child;
        GameWorld.menuFlags[11] = 0;
        return child;
    }

    /**
     * Rounds the angle to the nearest multiple of 16 (ties go down), negates it and keeps it in
     * 0..15. Example: angle 37 rounds to 32, giving -2, and -2 & 0xf is 14. A rounded 256 wraps to
     * 0.
     */
    private static int computeDirection(int i, int j) {
        int angle = Config2.roundFixed(computeAngle(i, j));
        int k = angle / 16;
        int l = k << 4;
        int i1 = k + 1 << 4;
        if (Config2.absValue(l - angle) <= Config2.absValue(i1 - angle))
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
        SpriteFont sprite = animator.sprite;
        if (sprite == null)
            return false;
        short aword0[] = sprite.frameTransformIds;
        int i = aword0[animator.sequenceIndex];
        int ai[] = sprite.getPoints(sprite.getElementFlags(animator.sequenceIndex, 0) & 0xff);
        if (ai == null)
            return false;
        if (ai.length < 12)
            return false;
        for (int i1 = 0; i1 < ai.length; i1++)
            ai[i1] = (ai[i1] * 10) / 9;

        if ((sprite.transformFlags[i] & 1) == 1) {
            for (int j1 = 0; j1 < ai.length; j1 += 2)
                ai[j1] = -ai[j1];

        }
        if ((sprite.transformFlags[i] & 2) == 2) {
            for (int k1 = 1; k1 < ai.length; k1 += 2)
                ai[k1] = -ai[k1];

        }
        int l1 = GameWorld.getTileFlags(TileMap.cellIndex(0, Config2.roundFixed(clipId) + ai[4], Config2.roundFixed(animIndex) + ai[5])) & ~0xe0;
        if (l1 <= actor.depth + 1)
            return false;
        int l = GameWorld.getTileFlags(TileMap.cellIndex(0, Config2.roundFixed(clipId) + ai[6], Config2.roundFixed(animIndex) + ai[7])) & ~0xe0;
        if (l <= actor.depth + 1)
            return false;
        int j = GameWorld.getTileFlags(TileMap.cellIndex(0, Config2.roundFixed(clipId) + ai[8], Config2.roundFixed(animIndex) + ai[9])) & ~0xe0;
        if (j <= actor.depth + 1)
            return false;
        int i2 = GameWorld.getTileFlags(TileMap.cellIndex(0, Config2.roundFixed(clipId) + ai[10], Config2.roundFixed(animIndex) + ai[11])) & ~0xe0;
        if (i2 <= actor.depth + 1)
            return false;
        int k = GameWorld.getTileFlags(TileMap.cellIndex(0, Config2.roundFixed(clipId), Config2.roundFixed(animIndex))) & ~0xe0;
        if (k <= actor.depth + 1)
            return false;
        if (Config2.absValue(l - l1) == 1)
            return false;
        return Config2.absValue(i2 - j) != 1;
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
        j = Config2.minInt(GameWorld.getLevelParam(i, 6), j);
        GameWorld.levelOrder[i] = j - 1 << 16 | GameWorld.getLevelParam(i, 7);
    }

    private void moveTowardsActor(Actor actor) {
        moveToPoint(actor.clipId, actor.animIndex);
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
            l = GameWorld.levelData[i][j * 7 + 5] >> 16;
            break;

        case 1: // '\001'
            l = (short)GameWorld.levelData[i][j * 7 + 5];
            break;

        case 2: // '\002'
            l = GameWorld.levelData[i][j * 7 + 6] >> 16;
            break;

        case 3: // '\003'
            l = (short)GameWorld.levelData[i][j * 7 + 6];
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
        byte byte0 = (byte)computeDirection(clipId - actor.clipId, animIndex - actor.animIndex);
        stateBytes[1] = byte0;
        if (stateBytes[0] != 5 && stateBytes[0] != 2 && stateBytes[0] != 3 && ((flags & 0x80000000) == Integer.MIN_VALUE
                || (flags & 0x20000000) == 536870912 || (flags & 0x20000) == 131072))
            byte0 = (byte)toTileCoordPair(byte0, 16);
        if (animator != null && stateBytes[0] != 5 && stateBytes[0] != 2 && stateBytes[0] != 3) {
            if ((flags & 0x20000000) != 536870912 && (flags & 0x20000) != 131072) {
                if ((flags & 0x80000000) == Integer.MIN_VALUE)
                    setAnimFrame(this, 29, byte0, -1);
                else
                    setAnimFrame(this, 30, byte0, 1);
            } else {
                setAnimFrame(this, 0, byte0, -1);
            }
        }
        if (stateBytes[0] == 5) {
            if (actor.stateBytes[0] != 2 && actor.stateBytes[0] != 3) {
                int scale = GameWorld.optionCount;
                speed = 7680;
            } else {
                short aword0[] = animTable[actor.statIndex];
                // The last entry of the other actor's animTable row must be nonzero.
                speed = actor.speed * GameWorld.optionCount * 6 / aword0[aword0.length - 1];
            }
        } else if (stateBytes[0] != 2 && stateBytes[0] != 3) {
            int scale = GameWorld.optionCount;
            speed = 3840;
        }
        // A depth of -1 means unset and is filled from the height of the tile under the actor.
        if (depth == -1)
            depth = GameWorld.getTileFlags(TileMap.cellIndex(0, Config2.roundFixed(clipId), Config2.roundFixed(animIndex))) & ~0xe0;
        hitTimer = 8;
    }
}
