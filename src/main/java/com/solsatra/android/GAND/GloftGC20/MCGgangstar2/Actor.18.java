package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

// Game actor: combat AI, movement and attacks.
final class Actor
{

    static int globalState;
    // Collision list passed to resolveCollision during a lunge
    static Actor firstActor;
    // Per-direction offsets; sign of entry (dir << 3) picks the mirror
    public static short[] dirOffsets;
    // Combo timing table, difficulty entries per combo step
    public static byte[] offsetY;
    public static byte[] extraBytes;
    // Charge accumulated while staying near the partner
    static int charge;
    public static Actor altTarget = null;
    public static Actor lastTarget = null;
    // Row stride of the combo timing table
    public static int difficulty = 3;
    // Distance at which the partner is dropped
    static final int attackRange = Config2.toFixed(128);
    /**
     * The charge added per update is the rounded rate times frameDelta.
     */
    private static int chargeRate = Config2.toFixed(20);
    private static int chargeRateAlt = Config2.toFixed(40);
    private static int chargeRateSpecial = Config2.toFixed(60);
    public Actor target;
    // Target of the combat AI
    private Actor target2;
    public SoundPlayer animator;
    // Actor this one stays next to while charging
    Actor partner;
    // Position
    public int posX;
    // Position
    public int posY;
    // Walkmesh layer
    public int depth;
    public int spriteSet;
    public int actionTimer;
    // Combat AI state (see updateState)
    private byte actionType;
    // Combo step within the current attack
    private byte actionSub;
    // Set when an attack input arrives during hit recovery
    private boolean attackQueued;
    // Last valid position, restored after a blocked move
    private int altPosX;
    private int altPosY;
    // Collision box corners
    private int[] corners;
    private int cooldown5;
    // Current attack animation
    private int animFrame3;
    private int animStep2;
    private int aggression2;
    // Threshold used instead of aggression2 for the alternate target
    private int altThreshold;
    private int range;
    // Lunge destination
    private int targetX2;
    private int targetY2;
    int speed = 0;
    // X velocity (fixed-point)
    int velX = 0;
    // Y velocity (fixed-point)
    int velY = 0;
    int flags = 0;
    /**
     * stateBytes[0] is the actor state, [1] the four-way facing, [3] the index passed to
     * GameState.weaponStat (8 and 9 fire projectiles), and [6] a secondary state.
     */
    final byte[] stateBytes = new byte[19];
    // Stats; stats[0] is health
    final short[] stats = new short[10];
    // Facing angle
    int heading = 0;
    public int slot2 = -1;
    // Last valid layer, restored after a blocked move
    private int cachedIndex = -1;
    public boolean actionQueued = false;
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
            if (Config2.isDone(6) || Config2.isDone(3) || Config2.isDone(10) || Config2.isDone(4) || 
                Config2.isDone(12) || Config2.isDone(1) || Config2.isDone(8) || Config2.isDone(2) || 
                Config2.isDone(14))
            {
                animator.setTransform(0);
                changeState(0);
                break;
            }
            // Together, flags 11 and 5 decide the behaviour: below 10 the actor never walks after
            // a far target, and at 1 or less it swings even with no target.
            int sum = Config2.flags[11] + Config2.flags[5];
            if (!Config2.isDone(11) && !Config2.isDone(5) && sum < 10)
            {
                // Play the idle clip.
                setAnimFrame(this, 133, stateBytes[1], -1);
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
                        setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                        idleTimer = 0;
                        // The recursive call runs state 1 in this same tick. State 1 never calls
                        // updateState, so the recursion stops there. The position checks at the
                        // end of this method run once for the inner call and again for the outer
                        // one.
                        updateState();
                    }
                    else
                    {
                        setAnimFrame(this, 133, stateBytes[1], -1);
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
                        setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                        idleTimer = 0;
                        updateState();
                        break;
                    }
                    clearPath();
                    int dist = Config2.roundFixed(distanceToActor(target2));
                    if (dist <= 30)
                    {
                        // ── Close: start the combo ──
                        if (Config2.isDone(11) || Config2.isDone(5))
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
                            setAnimFrame(this, animFrame3, stateBytes[1], 1);
                            idleTimer = 0;
                            // Face the target and stand beside it, unless that spot is blocked.
                            if (target2.posX < this.posX)
                            {
                                animator.setTransform(2);
                                // The actor stands 24 units on its own side of the target,
                                // mirrored (transform 2) when the target is to the left. If that
                                // spot is blocked, x falls back to the last valid value.
                                posX = target2.posX + Config2.toFixed(24);
                                if (GameState.isBlocked(Config2.roundFixed(posX), Config2.roundFixed(posY), depth, 2))
                                    posX = altPosX;
                            }
                            else
                            {
                                animator.setTransform(0);
                                posX = target2.posX - Config2.toFixed(24);
                                if (GameState.isBlocked(Config2.roundFixed(posX), Config2.roundFixed(posY), depth, 2))
                                    posX = altPosX;
                            }
                            // The tile one row below the target, with bits 0xE0 masked off, must
                            // be on this actor's layer. Otherwise the attack is abandoned and the
                            // actor returns to idle. The same rule is repeated wherever the actor
                            // snaps to the target's row.
                            if ((GameState.getTile(GameEngine.cellIndex(0, Config2.roundFixed(posX), Config2.roundFixed(target2.posY) + 1)) & ~0xE0) == depth)
                                posY = target2.posY + Config2.toFixed(1);
                            else
                            {
                                actionType = 0;
                                animFrame3 = 0;
                                animStep2 = -1;
                                setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                            }
                        }
                    }
                    else if (dist <= 70)
                    {
                        // ── Mid (30..70): start a lunge (state 4, start 130) ──
                        if (Config2.isDone(11) || Config2.isDone(5))
                        {
                            actionType = 4;
                            animFrame3 = 130;
                            animStep2 = 1;
                            idleTimer = 0;
                            setAnimFrame(this, 130, stateBytes[1], animStep2);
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
                        setAnimFrame(this, 167, stateBytes[1], animStep2);
                        updateState();
                    }
                    else
                    {
                        // Far otherwise: drop the target and swing at nothing.
                        target2 = null;
                        actionType = 1;
                        animFrame3 = 134;
                        animStep2 = 1;
                        setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                        idleTimer = 0;
                        updateState();
                    }
                }
            }
            GameState.refreshPosition(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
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
                            posX -= Config2.toFixed(strideDelta);
                    }
                    if (actionSub == 3)
                    {
                        corners[0] -= strideDelta;
                        corners[2] -= strideDelta;
                        corners[4] -= strideDelta;
                        corners[6] -= strideDelta;
                    }
                    hasAttackTarget();
                    GameState.refreshPosition(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
                    animator.setPosition(Config2.roundFixed(posX) - GameEngine.getScrollX(), Config2.roundFixed(posY) - GameEngine.getScrollYOffset());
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
                            fx = Config2.toFixed(8) * side;
                            fy = -Config2.toFixed(32);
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
                setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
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
                        setAnimFrame(target2, spd, target2.stateBytes[1], 1);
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
            if (Config2.isDone(11) || Config2.isDone(5))
                attackQueued = true;
            if (animator.isFinished())
            {
                actionType = 3;
                idleTimer = 0;
            }
            break;
        // ── 3: combo follow-up or finish ──────────────────────────────────
        case 3:
            if (Config2.isDone(11) || Config2.isDone(5) || attackQueued)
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
                    setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                    if (target2.posX < posX)
                    {
                        // Each follow-up step slides the attacker by that step's stride toward the
                        // target.
                        posX -= Config2.toFixed(offsetY[actionSub * difficulty + 2]);
                        animator.setTransform(2);
                    }
                    else
                    {
                        posX += Config2.toFixed(offsetY[actionSub * difficulty + 2]);
                        animator.setTransform(0);
                    }
                    GameState.refreshPosition(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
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
                setAnimFrame(this, animFrame3, stateBytes[1], 1);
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
                    (GameState.getTile(GameEngine.cellIndex(0, Config2.roundFixed(posX), Config2.roundFixed(target2.posY) + 1)) & ~0xE0) == depth)
                    posY = target2.posY + Config2.toFixed(1);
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
                    setAnimFrame(this, 131, stateBytes[1], 1);
                    break;
                }
            }
            else if (idleTimer >= 250)
            {
                // After the flight, the strike only lands if the target is still alive and within
                // 60 units.
                if (target2 != null && target2.stats[0] > 0 && Config2.roundFixed(distanceToActor(target2)) < 60)
                {
                    if ((target2.flags & 3) != 3)
                    {
                        target2.handleAction((GameState.stepSub & 0xFF) << 8 | 0x000D, this);
                        int fx = (posX - target2.posX < 0 ? -1 : 1) * Config2.toFixed(8);
                        int fy = -Config2.toFixed(32);
                        GameState.spawnEffect(fx + target2.posX, fy + target2.posY, 16, 0, 0, -1);
                    }
                    target2.cooldown5 = 800;
                    if (target2.stats[0] > 0)
                    {
                        int tx = target2.posX;
                        // Put the target 24 px beyond us along the lunge.
                        if (velX < 0)
                            target2.posX = posX - Config2.toFixed(24);
                        else
                            target2.posX = posX + Config2.toFixed(24);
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
                setAnimFrame(this, 132, stateBytes[1], 1);
                break;
            }
            if (strikeTarget_state(this) == 131)
            {
                // In flight (131): advance by the fixed-point velocity.
                posX += velX * Config2.frameDelta;
                posY += velY * Config2.frameDelta;
                markAttacker(this);
                // Hitting any actor other than the target, or a blocked move, ends the lunge early
                // and returns to state 0.
                Actor blocker = resolveCollision(this, firstActor, true, false);
                if (blocker != null && blocker != target2 || moveActor(this, true))
                {
                    actionType = 0;
                }
            }
            GameState.refreshPosition(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
            break;
        // ── 6: walk toward a distant target ───────────────────────────────
        case 6:
            animator.setTransform(0);
            if (!Config2.isDisabled(11) && !Config2.isDisabled(5))
            {
                if (target2 != null && target2.stats[0] > 0)
                {
                    if (Config2.roundFixed(distanceToActor(target2)) <= 70)
                    {
                        // Close enough: start a lunge.
                        actionType = 4;
                        animFrame3 = 130;
                        animStep2 = 1;
                        idleTimer = 0;
                        setAnimFrame(this, 130, stateBytes[1], 1);
                        if (target2.posX < posX)
                            animator.setTransform(2);
                        else
                            animator.setTransform(0);
                        if ((GameState.getTile(GameEngine.cellIndex(0, Config2.roundFixed(posX), Config2.roundFixed(target2.posY) + 1)) & ~0xE0) == depth)
                            posY = target2.posY + Config2.toFixed(1);
                        else
                        {
                            actionType = 0;
                            animFrame3 = 0;
                            animStep2 = -1;
                            setAnimFrame(this, animFrame3, stateBytes[1], -1);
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
                    setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                    break;
                }
                actionType = 0;
                animFrame3 = 0;
                animStep2 = -1;
                setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
                break;
            }
            actionType = 0;
            animFrame3 = 0;
            animStep2 = -1;
            setAnimFrame(this, animFrame3, stateBytes[1], 1);
            break;
        default:
            break;
        }
        if (target2 != null && (actionType == 1 || actionType == 2 || actionType == 3))
        {
            if ((GameState.getTile(GameEngine.cellIndex(0, Config2.roundFixed(posX), Config2.roundFixed(target2.posY) + 1)) & ~0xE0) == depth)
                posY = target2.posY + Config2.toFixed(1);
            else
            {
                actionType = 0;
                animFrame3 = 0;
                animStep2 = -1;
                setAnimFrame(this, animFrame3, stateBytes[1], -1);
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
            GameState.refreshPosition(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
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
        if (Config2.findLastSet() > 0)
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
            if (partner.stateBytes[6] == 7 && (GameState.gameMode != 61 || partner != GameState.player))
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
        if (dist >= Config2.toFixed(48) && !isTouching(this, partner, false))
        {
            // Step toward the partner at the per-frame speed.
            charge = 0;
            int targetX = partner.posX;
            int targetY = partner.posY;
            speed = stats[7];
            heading = Config2.roundFixed(computeAngle(targetX - posX, targetY - posY));
            // Speed is divided by GameState.speedDivisor before scaling the sine and cosine of the
            // heading, so stats[7] is a per-divisor speed.
            velX = Config2.sinFixed(heading) * (speed / GameState.speedDivisor);
            velY = Config2.cosFixed(heading) * (speed / GameState.speedDivisor);
            stateBytes[1] = (byte)(angleToDir(heading) / 4);
            updateMovement(true);
            setAnimFrame(this, 167, stateBytes[1], -1);
            resetMotion();
            GameState.refreshPosition(Config2.roundFixed(posX), Config2.roundFixed(posY), 0, 0);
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
                partner.aggression = Config2.randomRange(partner.aggression, 95);
            }
        }
        setAnimFrame(this, 0, stateBytes[1], -1);
        if (partner.stateBytes[0] == 3)
        {
            // Flying or swimming partners use the alternate rate.
            if (!partner.isFlying() && !partner.isSwimming())
                charge += Config2.roundFixed(chargeRate * Config2.frameDelta);
            else
                charge += Config2.roundFixed(chargeRateAlt * Config2.frameDelta);
        }
        else
        {
            // flagE charges 1.5x faster.
            if (partner.flagE)
                charge += Config2.roundFixed(chargeRateSpecial * (Config2.frameDelta + Config2.frameDelta / 2));
            else
                charge += Config2.roundFixed(chargeRateSpecial * Config2.frameDelta);
        }
        // The charge is clamped at its cap before finishAction, so it never exceeds toFixed(100).
        if (charge >= Config2.toFixed(100))
        {
            charge = Config2.toFixed(100);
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
        int gate = Config2.roundFixed(range);
        if (actionTimer == 16)
            gate -= 60;
        gate = (bossVariant ? gate - altThreshold : gate - aggression2);
        gate -= GameState.weaponStat(stateBytes[3], 2);
        if (gate < 0)
            gate = 0;
        int chance = Config2.randomRange(100 - gate, 100);
        // A miss needs all four conditions: a non-zero gate, stateBytes[3] below 8, the victim
        // beyond 30 units, and a roll under stat 8. With gate 0 the strike always lands.
        if (gate != 0 && stateBytes[3] < 8 && dist > 900 && chance < GameState.weaponStat(stateBytes[3], 8))
        {
            // Missed: impact somewhere near the victim.
            if (stateBytes[3] > 0)
                GameState.spawnImpact(victim.posX + Config2.toFixed(Config2.randomRange(-32, 33)), victim.posY + Config2.toFixed(Config2.randomRange(-32, 33)), 1);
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
                if (Config2.absValue(dx) > Config2.absValue(dy))
                {
                    sx = -((dx < 0) ? -1 : 1) * Config2.toFixed(8);
                    sy = 0;
                }
                else
                {
                    sy = -((dx < 0) ? -1 : 1) * Config2.toFixed(8);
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
                int rx = victim.posX + (((dx < 0) ? -1 : 1)) * Config2.toFixed(Config2.randomRange(1, 4) * Config2.randomRange(1, 4));
                int ry = victim.posY + (((dy < 0) ? -1 : 1)) * Config2.toFixed(Config2.randomRange(1, 4) * Config2.randomRange(1, 4));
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
        if (Config2.isPositive(3) || Config2.isPositive(10))
            dir[0] = -1;
        if (Config2.isPositive(4) || Config2.isPositive(12))
            dir[0] = 1;
        if (Config2.isPositive(1) || Config2.isPositive(8))
            dir[1] = -1;
        if (Config2.isPositive(2) || Config2.isPositive(14))
            dir[1] = 1;
    }

}
