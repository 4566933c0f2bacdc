/*
 * Drives a three-part boss. One event handler creates two side parts and a body as child Actors,
 * runs a per-tick state machine keyed by the action field, and sets up each action when event 2
 * arrives. The tick code counts in stats[0], and event 2 resets it, so every action counts its own
 * ticks from zero. Actions chain either through setAction in the tick code or through changeAction
 * on entry. Defeat is decided by the body child's HP alone. On defeat with saveSlot 8, the active
 * actor lists are walked and serialized before the death effects start.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {

    private static int tick;
    static Actor player;
    private static int difficulty;
    private static boolean actionReady;
    /**
     * Heads of singly linked actor chains joined through next; the defeat-save path walks chains 1
     * and 2 to their ends.
     */
    static Actor[] activeLists = new Actor[3];
    private static int level = 7;
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Static, so every Actor shares this one four-int array. The tick code passes it to
     * scaleBounds with 3 for the slam hit box and with 2 for the effect target, and treats a
     * result whose [0] equals [2] as an empty box.
     */
    private static int[] rangeBounds = new int[4];
    private static int angleCycle = -86065491;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2048;
    /**
     * The defeat-save path writes six shorts at byte offsets 0 to 10, so the buffer must hold at
     * least 12 bytes before that path runs.
     */
    public static byte[] saveBuffer;
    /**
     * Link to the following actor in one of the activeLists chains; null ends the chain.
     */
    Actor next;
    Actor partner;
    SoundEngine sprite;
    /**
     * In action 1014 this gates the beams: above 1000 they can hit the player, and above 2000 they
     * turn and spawn sparks.
     */
    public int stateTimer;
    /**
     * Per-action scratch values. [0] counts ticks since the action began; [2] and [3] hold the
     * boss and player X captured for the slide; [4] and [5] are the two beam angles; [6] to [9]
     * are the beam end points; [10] to [19] are the rocket positions. It therefore needs at least
     * 20 entries.
     */
    int[] stats;
    int[] bounds;
    int action;
    public int timer;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int frameFlags;
    int velX;
    int velY2;
    int flags3;
    int kind;
    /**
     * Spawn data for this actor. Entry 6, when positive, is passed to findByType to pick the
     * template kept in children[4]. That template's whole array is later copied as the spawn data
     * of each volley projectile.
     */
    int[] stats2 = null;
    /**
     * Slots used by the boss: 0 and 1 are the arms, 2 the body, 3 the effect that follows the slam
     * area, and 4 the projectile template. The array must already hold five slots when event -1 or
     * -2 arrives, because the handler only assigns into it.
     */
    Actor[] children = null;

    /**
     * Обработчик событий босса: -2/-1 — создание частей, 0 — обновление кадра,
     * 2 — вход в новое действие.
     */
    private boolean handleEvent4(int eventCode, int arg)
    {
        // Events -1 and -2 build the parts, 0 runs one tick, 2 sets up the action just entered,
        // and 4 with arg 32 passes flag 32 to both arms; every path returns true.
        switch (eventCode)
        {
            case -2:
            case -1:
                {
                    // Руки босса
                    int[] initData = {-10, this.posX2, posY2, 0, flags3, 0};
                    children[0] = createFromTemplate(-9, initData, getFrameSet());
                    children[0].addFlag(1);
                    children[1] = createFromTemplate(-9, initData, getFrameSet());
                    children[0].setAnim(14);
                    children[1].setAnim(14);
                    // Тело босса
                    int[] bodyData = {-10, this.posX2, posY2, 0, flags3, 0};
                    children[2] = createFromTemplate(-9, bodyData, getFrameSet());
                    children[2].setAnim(20);
                    // A stats2[6] of zero or less leaves children[4] null, and action 1008 then
                    // skips its projectile volley.
                    if (stats2[6] > 0)
                    {
                        children[4] = findByType(stats2[6], false);
                    }
                    children[1].addFlag(128);
                    children[0].addFlag(128);
                    children[2].addFlag(128);
                    addFlags(1);
                    addFlag(32768);
                    children[0].setHp(13066);
                    children[1].setHp(13066);
                    children[0].setAction(0);
                    children[1].setAction(0);
                    children[0].addFlags(4096);
                    children[1].addFlags(4096);
                    // The body gets 8400 HP, doubled to 16800 when saveSlot is above 1. The 11200
                    // phase-two threshold checked later is two thirds of 16800, and that check
                    // also requires saveSlot above 1.
                    children[2].setHp(8400);
                    if (GameWorld.saveSlot > 1)
                    {
                        children[2].setHp(16800);
                    }
                    children[2].addFlag(32);
                    // The fight opens with action 1001, the approach.
                    setAction(1001);
                    nextState = 19;
                    applyStatusFlag(Integer.MIN_VALUE);
                    if (GameWorld.saveSlot == 1)
                    {
                        sprite.playbackMode = 2;
                    }
                    break;
                }
            case 0: // обновление на тике
            {
                // Each tick first lets all three parts process hits against this boss, passing
                // their slot index, before any transition is decided.
                GameWorld.setOverlay(this);
                children[0].handleHit(0, this, 0);
                children[1].handleHit(0, this, 1);
                children[2].handleHit(0, this, 2);

                // Only the body's HP ends the fight; the arms can sit at zero while the fight goes
                // on.
                if (children[2].getHp() <= 0) // Проверка смерти главного тела
                {
                    setAction(115);
                }
                else if (children[2].getHp() <= 11200 && GameWorld.saveSlot > 1 && !hasFlag2(0x80000000))
                {
                    // Phase two starts once, when body HP is at or below 11200 on a saveSlot above
                    // 1. Flag2 0x80000000 is set right after, so the block never repeats. Living
                    // arms get flag 32 and command 1002 carrying their remaining HP, and the boss
                    // switches to 1018.
                    if (children[0].getHp() > 0)
                    {
                        children[0].addFlags(32);
                        children[0].runCommand(1002, children[0].getHp(), 0, 0, player);
                    }
                    if (children[1].getHp() > 0)
                    {
                        children[1].addFlags(32);
                        children[1].runCommand(1002, children[1].getHp(), 0, 0, player);
                    }
                    setAction(1018);
                    addFlags2(0x80000000);
                }
                // Gravity is applied every tick before the action logic, whatever the action.
                applyGravity(true);
                switch (action)
                {
                    case 1001:
                        {
                            // The player counts as in range when their X lies between arm 0's
                            // center and arm 1's center, so this relies on arm 0 being to the left
                            // of arm 1.
                            boolean targetInRange = player.posX2 >= children[0].getCenterX() && player.posX2 <= children[1].getCenterX();
                            // The column probed is one unit beyond the edge of bounds on the side
                            // velX points to, at the boss's vertical center.
                            int col = (this.velX > 0) ? getColumnOffset(this.bounds[2] + 1, getCenterY()) : getColumnOffset(this.bounds[0] - 1, getCenterY());
                            // Если колонка >= 20, значит там стена
                            boolean moveAbsorbed = this.velX != 0 && col >= 20;
                            // Chasing at 1024 toward the player lasts while stats[0] goes from 0
                            // to 29, so at most 30 ticks. It ends sooner when the player is
                            // between the arms or a wall column blocks the move, and the boss then
                            // switches to 1002.
                            if (!targetInRange && this.stats[0]++ < 30 && !moveAbsorbed)
                            {
                                this.velX = (player.posX2 > this.posX2) ? 1024 : -1024;
                                break;
                            }
                            setAction(1002);
                            break;
                        }

                    case 1002:
                        {
                            // Because of the post-increment, the check succeeds on the 21st tick,
                            // when stats[0] reads 20, giving a 20-tick pause.
                            if (this.stats[0]++ >= 20)
                            {
                                setAction(1003);
                            }
                            break;
                        }

                    case 1003:
                    case 1004:
                        {
                            // 1004 runs for 45 ticks and bounces off walls by reversing velX. 1003
                            // shoots for 30 ticks and hands over to 1004 on the 31st. Both fall
                            // into the shared shooting code below, except on the tick they hand
                            // over.
                            if (action == 1004)
                            {
                                if (this.stats[0]++ >= 45)
                                {
                                    setAction(1005);
                                    break;
                                }
                                int nextCol = (velX > 0) ? getColumnOffset(this.bounds[2] + 1, getCenterY()) : getColumnOffset(this.bounds[0] - 1, getCenterY());
                                boolean canMove = (velX != 0) && (nextCol < 20);

                                if (!canMove)
                                {
                                    this.velX = -this.velX;
                                }
                            }
                            else if (action == 1003 && this.stats[0]++ >= 30)
                            {
                                setAction(1004);
                                break;
                            }
                            // Shots are tried only when the already incremented stats[0] is a
                            // multiple of 5, such as 5, 10 or 15, so at most once every five
                            // ticks.
                            if (this.stats[0] % 5 == 0)
                            {
                                boolean anyShotFired = false;
                                // An arm flagged 4096 does not fire. Each other arm fires from 3
                                // left of and 30 below its center, but only when that spot's
                                // column is below 20, which is not a wall.
                                if (!this.children[0].hasFlag(4096))
                                {
                                    int checkX = children[0].getCenterX() - 3;
                                    int checkY = children[0].getCenterY() + 30;
                                    int attackColumn = getColumnOffset(checkX, checkY);
                                    if (attackColumn < 20)
                                    {
                                        createShot(1, 7680, checkX, checkY, GameWorld.halfLimit);
                                        anyShotFired = true;
                                    }
                                }
                                if (!this.children[1].hasFlag(4096))
                                {
                                    int checkX = children[1].getCenterX() - 3;
                                    int checkY = children[1].getCenterY() + 30;
                                    int attackColumn = getColumnOffset(checkX, checkY);
                                    if (attackColumn < 20)
                                    {
                                        createShot(1, 7680, checkX, checkY, GameWorld.halfLimit);
                                        anyShotFired = true;
                                    }
                                }
                                // One sound covers both arms, so a double shot plays it only once.
                                if (anyShotFired)
                                {
                                    GameWorld.playSound(20);
                                }
                            }
                            break;
                        }

                    case 1006:
                    case 1017:
                    {
                       // 1. Перемещение к запомненной позиции игрока (вместе с частями)
                       if (timer >= 4 && timer <= 13) {
                          int startX = posX2;
                          // dx is the distance left to this tick's target, measured from where the
                          // boss actually is now.
                          int dx = stats[2] + (stats[3] - stats[2]) / 10 * (timer - 4 + 1) - posX2;
                          // Шагаем не больше чем на 19, чтобы не проскочить сквозь стену
                          while (Math.abs(dx) > 19) {
                             int step = (dx > 0) ? 19 : -19;
                             setAnchorX(posX2 + step);
                             dx -= step;
                             applyGravity(true);
                          }
                          setAnchorX(dx + posX2);
                          applyGravity(true);

                          // The parts are moved by the change posX2 actually made rather than by
                          // the requested dx, which keeps them aligned with the boss.
                          int offset = this.posX2 - startX;
                          this.children[0].setAnchorX(this.children[0].posX2 + offset);
                          this.children[1].setAnchorX(this.children[1].posX2 + offset);
                          this.children[2].setAnchorX(this.children[2].posX2 + offset);
                       }

                       // 2. Отбрасываем игрока при попадании в зону удара
                       int[] atkBox = scaleBounds(rangeBounds, 3);
                       if (atkBox[0] != atkBox[2] && intersects(atkBox, player.bounds)) {
                          // The push direction depends on the player's side of the box center: a
                          // player left of center gets -2048, otherwise 2048.
                          int kbX = (atkBox[0] + atkBox[2]) >> 1 > player.getCenterX() ? -2048 : 2048;
                          int kbY = -4352;
                          player.runCommand(1006, 320, kbX, kbY, this);
                       }

                       this.clearPendingCommand();
                       break;
                    }
                    case 1007:
                        // Because the check uses the value before the increment, recovery takes 14
                        // ticks when saveSlot is above 1 and 36 ticks otherwise.
                        if (this.stats[0]++ >= (GameWorld.saveSlot > 1 ? 13 : 35))
                        {
                            // Harder slots go to the beam chain (1016) once the body is at or
                            // below 11200, and to the volley (1008) before that. Other slots
                            // return to chasing, unless both arms are dead, in which case they
                            // slam again through 1005.
                            if (GameWorld.saveSlot > 1)
                            {
                                if (children[2].getHp() <= 11200)
                                {
                                    setAction(1016);
                                }
                                else
                                {
                                    setAction(1008);
                                }
                            }
                            else
                            {
                                if (children[0].getHp() <= 0 && children[1].getHp() <= 0)
                                {
                                    this.setAction(1005);
                                } else {
                                    this.setAction(1001);
                                }
                            }
                        }
                        else if (this.stats[0] >= (GameWorld.saveSlot > 1 ? 12 : 25))
                        {
                            // On the final ticks before leaving (from 12 on harder slots, from 25
                            // otherwise), the body is set to action 3 and given its follow-up
                            // change, repeated on each of those ticks.
                            int targetAnim = 3;
                            this.children[2].setAction(targetAnim);
                            this.children[2].changeAction(19, 4);
                        }
                        break;
                    case 1008:
                        // This action lasts 61 ticks. On the tick where stats[0] reads 10, the
                        // volley fires once, and only if a template was found at creation.
                        if (this.stats[0]++ >= 60)
                        {
                            if (children[0].getHp() <= 0 && children[1].getHp() <= 0)
                            {
                                this.setAction(1005);
                            }
                            else
                            {
                                this.setAction(1001);
                            }
                        }
                        else if (stats[0] == 10 && children[4] != null)
                        {
                            // The current frame's cells are scanned twice. The first pass counts
                            // cells of type 5 whose flag bit 16 is clear; the second stores their
                            // x and y offsets, so the array is exactly twice the count.
                            Building frameSet = getFrameSet();
                            int seqIndex = getFrameSet().getCenterYOf(sprite.sequenceId, sprite.frameIndex);
                            int len = frameSet.getSequenceLength(seqIndex);
                            int count = 0;
                            for (int i = 0; i < len; i++)
                            {
                                int idx = frameSet.probs[seqIndex] + i;
                                int flags = frameSet.cellFlags[idx] & 0xff;
                                int cellIndex = frameSet.cellTypes[idx] & 0xff;
                                if ((flags & 16) == 0 && frameSet.typeTable[cellIndex] == 5)
                                {
                                    count++;
                                }
                            }
                            int[] integerPositions = null;

                            if (count > 0)
                            {
                                integerPositions = new int[count << 1];
                                int cellCount = frameSet.getSequenceLength(seqIndex);
                                int written = 0;
                                int i = 0;
                                while (i < cellCount)
                                {
                                    int cellIdx = frameSet.probs[seqIndex] + i;
                                    int cellFlagBits = frameSet.cellFlags[cellIdx] & 0xff;
                                    int cellType = frameSet.cellTypes[cellIdx] & 0xff;
                                    if ((cellFlagBits & 16) == 0 && frameSet.typeTable[cellType] == 5)
                                    {
                                        integerPositions[written] = frameSet.cellXOf(seqIndex, i);
                                        integerPositions[written + 1] = frameSet.cellYOf(seqIndex, i);
                                        written += 2;
                                    }
                                    i++;
                                }
                            }
                            if (integerPositions != null)
                            {
                                // Points are used two at a time. In each group of four ints, the
                                // first point is the target and the second is the spawn spot, so 4
                                // matching cells give 8 ints and 2 projectiles.
                                for (int p = 0; p < integerPositions.length; p += 4)
                                {
                                    // Each projectile starts as a copy of the template's spawn
                                    // data, with entries 1 and 2 replaced by the spawn spot moved
                                    // by the boss's position.
                                    int[] spawnData = new int[children[4].stats2.length];

                                    System.arraycopy(children[4].stats2, 0, spawnData, 0, spawnData.length);

                                    spawnData[1] = integerPositions[p + 2] + this.posX2;

                                    spawnData[2] = integerPositions[p + 3] + posY2;

                                    Actor proj = createFromTemplate(children[4].kind, spawnData, null);
                                    proj.addFlags(32);
                                    proj.checkHit(-1, 0, 0);

                                    // Перемещаем снаряд и задаем таргет
                                    proj.setTarget(integerPositions[p] + posX2, integerPositions[p + 1] + posY2);
                                    proj.addFlag(2097152);
                                    proj.addFlags2(67108864);

                                    // The projectile's stats[3] and stats[4] keep the same spawn
                                    // position.
                                    proj.stats[3] = integerPositions[p + 2] + this.posX2;
                                    proj.stats[4] = integerPositions[p + 3] + posY2;
                                    proj.nextState = 19;
                                }
                            }
                        }
                        break;
                    case 1010:
                        int spawnDelay = 65, firstVolley = 20, secondVolley = 40, spawnX, spawnY;

                        // Volleys fire on the ticks where the incremented stats[0] equals 20 and
                        // 40, and 1012 follows on the 66th tick.
                        if (this.stats[0]++ >= spawnDelay)
                        {
                            setAction(1012);
                        }
                        else if (this.stats[0] == firstVolley)
                        {
                            // Смещение точки спавна с учётом прокрутки
                            int tileX = GameWorld.combatUiIcons[9].tileCenter(GameWorld.combatUiIcons[9].getCenterYOf(0, 0));
                            int areaSize = GameWorld.entityHelper.bounds[2] - GameWorld.entityHelper.bounds[0];
                            int scrollOffset = 0;
                            // The offset takes the distance scrolled past the area's left edge and
                            // scales it by (tileX - screenWidth) / (areaSize - screenWidth). The
                            // guard skips this when the area is exactly one screen wide, which
                            // would otherwise divide by zero.
                            if ((areaSize - LayoutConstants.screenWidth) != 0)
                            {
                                scrollOffset = -(GameWorld.idleFrames - GameWorld.entityHelper.bounds[0]);
                                scrollOffset = ((tileX - LayoutConstants.screenWidth) * scrollOffset) / (areaSize - LayoutConstants.screenWidth);
                            }
                            // Five shots leave from X offsets between 0x73 and 0x82 from
                            // GameWorld.idleFrames, all at GameWorld.requestTotal plus 100, each
                            // moved by the same scroll offset.
                            spawnX = GameWorld.idleFrames + 0x78;
                            spawnY = GameWorld.requestTotal + 100;
                            createShot(0x0c, 0xa00, spawnX + scrollOffset, spawnY, 0x300);

                            spawnX = GameWorld.idleFrames + 0x78 + 5;
                            spawnY = GameWorld.requestTotal + 100;
                            createShot(0x0c, 0xa00, spawnX + scrollOffset, spawnY, 0x300);
                            spawnX = GameWorld.idleFrames + 0x82;
                            spawnY = GameWorld.requestTotal + 100;
                            createShot(0x0c, 0xa00, spawnX + scrollOffset, spawnY, 0x300);
                            spawnX = GameWorld.idleFrames + 0x6e + 5;
                            spawnY = GameWorld.requestTotal + 100;
                            createShot(0x0c, 0xa00, spawnX + scrollOffset, spawnY, 0x300);

                            spawnX = GameWorld.idleFrames + 0x78;
                            spawnY = GameWorld.requestTotal + 100;
                            createShot(0x0c, 0xa00, spawnX + scrollOffset, spawnY, 0x300);
                            GameWorld.playSound(52);
                        }
                        else if (this.stats[0] == secondVolley)
                        {
                            // Five rockets are spread over the area width minus 0x78, starting
                            // 0x3c in from its left bound. Their Y is bounds[1] minus a random
                            // 0x14 to 0x50, and each position is kept in stats[10] to stats[19].
                            int rangeX = GameWorld.entityHelper.bounds[2] - GameWorld.entityHelper.bounds[0] - 0x78;
                            int offsetX = GameWorld.entityHelper.bounds[0] + 0x3c;
                            int numRockets = 5;
                            for (int i = 0; i < numRockets * 2; i += 2)
                            {
                                int zone = i / 2;
                                // Zones 0, 1 and 2 pick the left, middle and right thirds. Zone 3
                                // wraps to 0 to rangeX/3, and zone 4 to rangeX/3 to 2*rangeX/3.
                                // Zone 2 needs its own upper bound because (2+1)%3 would give 0.
                                stats[10 + i] = offsetX + GameWorld.randomRange(zone % 3 * rangeX / 3, (zone == 2 ? 3 : (zone + 1) % 3) * rangeX / 3);
                                stats[10 + i + 1] = GameWorld.entityHelper.bounds[1] - GameWorld.randomRange(0x14, 0x50);
                                Actor shot = createShot(13, 5120, stats[10 + i], stats[10 + i + 1], 256);
                                shot.addFlag(256);
                            }
                        }
                        break;
                    case 1013:
                    {
                       int[] attackBox = scaleBounds(rangeBounds, 3);

                       // The same hit check and push as in the slide actions, applied during 1013.
                       if (attackBox[0] != attackBox[2]) {
                          if (intersects(attackBox, player.bounds)) {
                             int knockX = (attackBox[0] + attackBox[2]) >> 1 > player.getCenterX() ? -2048 : 2048;
                             int knockY = -4352;               // Большая отдача, как в 1006
                             player.runCommand(1006, 320, knockX, knockY, this);
                          }
                       }
                       clearPendingCommand();
                       break;
                    }
                    case 1014:
                    {
                        // Entry sets both angles to 196608, so the sweep ends once stats[4] has
                        // risen by 32768.
                        if (stats[4] >= 229376)
                        {
                            setAction(1005);
                        }
                        else
                        {
                            // The step grows with GameWorld.phase; a phase of 1000 gives 73728. It
                            // is held at 0 while stateTimer is 2000 or less, so the beams stay
                            // still at first.
                            int angleStep = ((GameWorld.phase * 73728) / 1000);
                            if (stateTimer <= 2000) angleStep = 0;
                            // The two beams turn in opposite directions by the same amount each
                            // tick.
                            stats[4] += angleStep;
                            stats[5] -= angleStep;
                            for (int i = 0; i < 2; i++) {
                                int angle = stats[4 + i];
                                // Angles are kept scaled by 256. A value at or past angleRange*256
                                // is wrapped down once before its whole part is passed to
                                // scaledVector.
                                if (angle >= (GameWorld.angleRange << 8)) angle -= (GameWorld.angleRange << 8);
                                int[] dir = scaledVector(400, angle >> 8);
                                int bEX = getCenterX();
                                int bEY = getCenterY() - 30;
                                int bSX = getCenterX() + dir[0];
                                int bSY = getCenterY() - 30 + dir[1];
                                // Each beam runs 400 from 30 above the center. When avoidObstacle
                                // returns a point, that point becomes the beam end in stats[6] to
                                // stats[9]; otherwise the previous end is kept.
                                int[] hitPoint = avoidObstacle(bEX, bEY, bSX, bSY);
                                if (hitPoint != null)
                                {
                                    stats[(i << 1) + 6] = hitPoint[0];
                                    stats[(i << 1) + 6 + 1] = hitPoint[1];
                                    if (stateTimer > 2000)
                                    {
                                        Actor spark = createActor(-4, hitPoint[0], hitPoint[1], 13, 0, GameWorld.sprites[20]);
                                        spark.nextState = 401;
                                    }
                                }
                                // The player test uses the stored end point, so a tick with no new
                                // point tests against the last one.
                                boolean playerHit = isCellFree(getCenterX(), getCenterY() - 30, stats[(i << 1) + 6], stats[(i << 1) + 6 + 1], player.bounds);
                                if (playerHit && stateTimer > 1000) player.runCommand(1003, 160, 0, 0, this);

                            }
                        }
                        break;
                    }

                    case 1015:
                        // Both 1015 and 1018 wait 36 ticks; 1015 then starts the beams, and 1018
                        // starts the slam.
                        if (this.stats[0]++ >= 35)
                        {
                            setAction(1014);
                        }
                        break;
                    case 1018:
                        if (this.stats[0]++ >= 35)
                        {
                            setAction(1005);
                        }
                        break;

                    default:
                        // Every action without its own case here, such as 1005, 1009, 1012, 1016,
                        // 115 and 116, only clears the pending command each tick.
                        clearPendingCommand();
                        break;
                }
                // While it is not flagged 4096 and still shows sequence 17 of sprites[9], the
                // effect created at the slam is re-aimed at the scaled slam area each tick.
                if (children[3] != null && !children[3].hasFlag(4096))
                {
                    if (children[3].getFrameSet() == GameWorld.sprites[9] && children[3].sprite.sequenceId == 17)
                    {
                       children[3].computeBounds();
                       if (this.children[2] != null)
                       {
                          int[] box = scaleBounds(rangeBounds, 2);
                          children[3].setTarget(countPoints(box), box[3]);
                       }
                    }
                }
                // The scroll follows the player every tick, after all movement is done.
                GameWorld.scrollTo(player.posX2);
                break;
            }
            case 2:
                // This reset is what makes every stats[0] counter in the tick code start from zero
                // for the new action.
                this.stats[0] = 0;
                switch (action)
                {
                    case 115:
                        // Only saveSlot 8 writes a save on defeat; every other slot sends command
                        // 0x5b to this boss instead.
                        if (GameWorld.saveSlot != 8)
                        {
                            runCommand(0x5b, 0, 0, 0, this);
                        }
                        else
                        {
                            // The header holds six shorts: this frameIndex, the current level
                            // actor's X, Y and nextState, a zero, and 1 or 0 for whether the level
                            // actor has flag 1.
                            GameWorld.writeShort(saveBuffer, 0, (short) this.frameIndex);
                            GameWorld.writeShort(saveBuffer, 2, (short) GameWorld.currentLevel.posX2);
                            GameWorld.writeShort(saveBuffer, 4, (short) GameWorld.currentLevel.posY2);
                            GameWorld.writeShort(saveBuffer, 6, (short) GameWorld.currentLevel.nextState);
                            GameWorld.writeShort(saveBuffer, 8, (short)0);
                            GameWorld.writeShort(saveBuffer, 10, (short)(GameWorld.currentLevel.hasFlag(1) ? 1 : 0));

                            Actor cur = activeLists[1];
                            GameWorld.clearActorData();
                            saveState();
                            while (cur != null)
                            {
                                // && binds tighter than ||, so the player is always saved. Other
                                // actors are saved only when frameIndex is above 0 and they are
                                // not the level actor.
                                if (cur.frameIndex > 0 && cur != GameWorld.currentLevel || cur == GameWorld.player)
                                {
                                    // Kind 31 actors get addFlag(4096) before serializing and
                                    // addFlags(4096) after.
                                    if (cur.kind == 31) cur.addFlag(4096);
                                    GameWorld.serializeActor(cur);
                                    if (cur.kind == 31) cur.addFlags(4096);
                                }
                                cur = cur.next;
                            }
                            cur = activeLists[2];
                            // The second chain is written with the same filter, through saveEntry,
                            // after the slot data is cleared.
                            GameWorld.clearSlotData();
                            if (cur != null)
                            {
                                while (cur != null)
                                {
                                    if (cur.frameIndex > 0 && cur != GameWorld.currentLevel  || cur == GameWorld.player) GameWorld.saveEntry(cur);
                                    cur = cur.next;
                                }
                            }
                            // After both chains are written, the save is marked as present, and
                            // settings, actors, records and message are stored in that order.
                            GameWorld.hasSave = true;
                            GameWorld.saveCommonSettings();
                            GameWorld.saveActorData();
                            GameWorld.saveRecordData();
                            GameWorld.saveMessage();
                        }
                        // Every defeat path, saved or not, moves to 116 and resets the animations
                        // of all four parts, so children[3] must have been set by an earlier slam.
                        changeAction(9, 116);
                        children[2].resetAnimation();
                        children[0].resetAnimation();
                        children[1].resetAnimation();

                        children[3].resetAnimation();


                        if (GameWorld.saveSlot == 8)
                        {
                            // Eight effects are sent to random points inside the boss's bounds,
                            // each with random motion of -6 to 6 whole units scaled by 256.
                            for (int i = 0; i < 8; i++)
                            {
                                Actor spawneff = spawn(13, false);
                                spawneff.setTarget(GameWorld.randomRange(bounds[0], bounds[2]), GameWorld.randomRange(bounds[1], bounds[3]));
                                spawneff.setPosition2(GameWorld.randomRange(-6, 6) << 8, GameWorld.randomRange(-6, 6) << 8);
                            }
                        }
                        GameWorld.setOverlay(null);
                        GameWorld.playSound(21);
                        break;

                    case 116:
                        resetAnimation();
                        // Entering 116 gives all three parts flag 2097152, the same flag that
                        // volley projectiles receive.
                        children[0].addFlag(2097152);
                        children[1].addFlag(2097152);
                        children[2].addFlag(2097152);
                        break;
                    case 1001:
                        // Entering the chase restores the idle animations: 1 for the boss, 14 for
                        // the arms and 20 for the body.
                        children[2].addFlag(32);
                        setAnim(1);
                        children[0].setAnim(14);
                        children[1].setAnim(14);
                        children[2].setAnim(20);
                        break;
                    case 1002:
                        halt();
                        setAnim(2);
                        break;
                    case 1003:
                        setAnim(4);
                        children[0].setAnim(15);
                        children[1].setAnim(15);
                        break;
                    case 1004:
                        setAnim(1);
                        children[0].setAnim(15);
                        children[1].setAnim(15);
                        // Начальное направление движения — к игроку
                        velX = (player.posX2 > this.posX2) ? 1024 : -1024;
                        break;
                    case 1005:
                    case 1016:
                        {
                            // These two X values are the start and end of the slide in 1006 and
                            // 1017. They are captured once here, so a player who moves later does
                            // not change the path.
                            this.stats[2] = this.posX2; // Где был босс
                            this.stats[3] = player.posX2; // Где был игрок
                            children[0].addFlag(32);
                            children[1].addFlag(32);
                            children[2].addFlags(32);

                            // 1016 leads into the chain 1017, 1009, 1010, 1012, 1013, 1015, 1014,
                            // while 1005 leads to 1006 and then 1007.
                            int slamAction = (action == 1016) ? 1017 : 1006;
                            changeAction(0, slamAction);

                            halt();

                            // Every slam creates a new effect in children[3], which the tick code
                            // then keeps on the slam area.
                            children[3] = createActor(-4, 0, 0, 17, 0, GameWorld.sprites[9]);
                            children[3].nextState = 201;
                            children[0].setAnim(14);
                            children[1].setAnim(14);

                            children[2].setAction(1);
                            children[2].changeAction(21, 2);
                            break;
                        }
                    case 1006:
                    case 1017:
                          children[2].addFlag(32);
                          // 1017 continues to the rocket chain through 1009, and 1006 continues to
                          // the 1007 recovery.
                          if (action == 1017)
                          {
                             changeAction(24, 1009);
                          }
                          else
                          {
                             changeAction(7, 1007);
                          }
                          children[2].setAnim(22);
                          break;
                    case 1007:
                        setAnim(0);
                        children[0].addFlags(32);
                        children[1].addFlags(32);
                        children[2].addFlags(32);
                        halt();
                        children[2].setAnim(22);
                        GameWorld.playSound(21);
                        break;
                    case 1008:
                        setAnim(23);
                        halt();
                        break;
                    case 1009:
                    {
                       this.addFlag(512);
                       changeAction(25, 1010);
                       break;
                    }
                    case 1010:
                    {
                       setAnim(0);
                       break;
                    }
                    case 1012:
                    {
                       changeAction(24, 1013);
                       break;
                    }
                    case 1013:
                    {
                       this.addFlags(512);
                       changeAction(27, 1015);
                       break;
                    }
                    case 1014:
                        halt();
                        setAnim(0);
                        // Both beams start at the same angle and spread apart as 1014 runs.
                        stats[4] = 196608;
                        stats[5] = 196608;
                        break;
                    case 1015:
                        setAnim(0);
                        halt();
                        break;
                    case 1018:
                        this.children[2].addFlag(32);
                        setAnim(0);
                        halt();
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // Only arg 32 is handled, and it is passed on to both arms.
                if (arg == 32)
                {
                    children[0].addFlags(32);
                    children[1].addFlags(32);
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * While HP is above 0 it refreshes the HUD, otherwise it draws the sprite.
     */
    private void updateState()
    {
        // Update HP bar with color based on current vs max
        if (getHp() > 0)
        {
            // It passes 10 when HP is below half of max (for example under 4200 of 8400) and
            // sequence 0 is not playing, otherwise 0.
            updateHud(getHp() < (getMaxHp() >> 1) && this.sprite.sequenceId != 0 ? 10 : 0);
        }
        else drawSprite();
    }
}
