/*
 * Runs each game actor's per-frame AI and holds static tables that all actors share. updateAi
 * counts down the timers kept in params and picks a target. It then runs a state machine in which
 * tier-0 actors use states 1, 2, 3, 4, 9, 11 and 12, and tier-1 actors use the matching states 16,
 * 17, 18, 19, 22, 23 and 24. Tier-2 actors only wait in state 1 and fire in state 5. Death states
 * lead to a countdown and then removal. Waypoints live in actorList2 below actorCount and are
 * linked forward through cellX; syncWaypoints fills in the backward link through cellY. The
 * draw-order buffer is bounded by commandCount and ordered by sortSortedIds.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;

/** Game actor: per-frame AI and state handling, plus the shared waypoint and draw-order tables. */
class Actor
{
    static int levelOffset;    // added to each actor's level when it is set up
    /**
     * Zeroed by resetCounter; no other use of it appears here.
     */
    static int pathCount;
    static boolean needsReset;       // set once an actor has drawn its marker sprite
    /**
     * When set, it is told through onChildDestroyed about every actor with spawnId 10000 or more
     * that finishes its death animation.
     */
    static Actor focusActor;
    /**
     * Waypoint table: only entries below actorCount are scanned, and slots may be null.
     */
    public static Position[] actorList2 = new Position[1000];
    public static int actorCount = 0;
    static int commandCount = 0;
    /**
     * Indexes into Game.priority; only the first commandCount entries are live and get sorted.
     */
    static short[] commandBuffer = new short[500];
    /**
     * Filled by drawSelf from the marker sprite, using world coordinates rather than screen
     * coordinates.
     */
    static int[] frameRect = new int[4];
    static int cursorY;
    static int serial;        // next id handed out by allocSerial()
    private int animFrame;
    int state;
    int savedState;
    /**
     * Per-actor stats and counters: 1 and 2 hold health, 3 the level, 9 a drop item, 10 a start
     * script id, 11 a waypoint id, 12 to 15 and 20 frame countdowns, 16 the cooldown base, 18 the
     * removal delay and 19 a drop chance in percent. Which entry feeds animMode depends on kind.
     */
    int[] params;
    int layer;
    int spawnId;
    /**
     * posX and posY use 256 units per pixel: the debris code shifts them right by 8 to get pixels.
     */
    int posY;
    /**
     * stepX and stepY are scratch per-frame motion. moveTowards zeroes them after each use, while
     * the wander state keeps them nonzero between frames.
     */
    int stepX;
    int stepY;
    int depth;
    int screenX;
    int screenY;
    int flags;
    int kind;
    int posX;
    /**
     * Its first two entries go to Game.spawn when firing, and the whole array goes to
     * Game.isBlocked before a melee hit.
     */
    int[] blockedTiles;
    Actor target;
    /**
     * Waypoint claimed through params[11]; the scripted-move states face it.
     */
    public Position target2;
    private int dataIndex;
    private int baseY;
    private int animMode;
    MapLayer animator;
    MapLayer actionA;
    ScriptRunner effect3;
    Actor anchor;
    Actor owner;
    /**
     * Waypoint being followed while the target is out of sight; it is cleared once line of sight
     * returns or the chain runs out.
     */
    Position currentWaypoint;
    boolean active = true;

    /** Points the successor of every linked waypoint back at that waypoint. */
    public static void syncWaypoints()
    {
        // Entries at index actorCount or above are never visited, even if they are non-null.
        for (int i = 0; i < Actor.actorCount; i++)
        {
            if (Actor.actorList2[i] == null)
            {
                continue;
            }

            // A negative cellX means the entry has no forward link, so there is nothing to
            // back-link.
            if (Actor.actorList2[i].cellX < 0)
            {
                continue;
            }

            // The successor is looked up by id. If it is missing, the chain simply stays one-way
            // at this point.
            Position wp = Actor.findWaypoint(Actor.actorList2[i].cellX);
            if (wp == null)
            {
                continue;
            }

            // Overwrites the successor's backward link, so when two entries name the same
            // successor, the one scanned last wins.
            wp.cellY = Actor.actorList2[i].screenY;
        }
    }

    /** Whether this actor shows its marker sprite, depending on its kind and state. */
    private boolean canAct()
    {
        boolean result = true;
        switch (kind)
        {
            case 0:
                // For kind 0, a fixed set of states hides the marker even while the actor is
                // active.
                if (state == 55 || state == 96 || state == 97 || state == 98 || state == 99 || state == 100
                        || state == 101 || state == 56 || state == 90 || state == 91 || state == 81 || state == 82
                        || state == 83 || state == 114 || state == 13 || state == 127 || state == 128
                        || state == 129 || state == 130 || state == 131 || !active)
                {
                    result = false;
                }
                break;
            case 1:
            case 8:
            case 12:
            case 14:
            case 22:
                // isGone also counts an actor as gone once it is dead, so the marker disappears at
                // death for these kinds.
                if (isGone(this) || !active)
                {
                    result = false;
                }
                break;
            case 4:
            {
                // Kind 4 shows the marker only when the object kind is 23 or 0, and its active
                // flag is ignored.
                int obsId = Game.kinds[params[0]];
                if (obsId != 23 && obsId != 0)
                {
                    result = false;
                }
                break;
            }
            case 41:
                // Kind 41 hides the marker in states 16, 17 and 19, and otherwise follows active.
                result = (state != 16 && state != 17 && state != 19) ? active : false;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /** Advances the sequence of an object actor according to its object kind. */
    private void updateAction()
    {
        // The object's behaviour comes from its params[0] entry in Game.kinds, not from its own
        // kind field.
        switch (Game.kinds[params[0]])
        {
            case 4:
                // getOwnerY is used as the current sequence index, the same value computeOffset
                // uses to index sequenceStarts.
                switch (getOwnerY())
                {
                    case 1:
                        if (animator.isFinished()) { setSequence(3, 1); }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (getOwnerY())
                {
                    case 3:
                        if (animator.isFinished()) { kill(); }
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                // Object kind 32 runs a one-way chain of sequences 5, 6, 7, 8 and 9, each
                // advancing when the animator finishes. Only sequence 5 waits on the player.
                unlinkChild();
                switch (getOwnerY())
                {
                    case 5:
                        // The player must be within 40 units and the flag test must pass before
                        // the chain starts. This also puts the player into state 720 and opens an
                        // overlay on actionA.
                        if (Game.distance(this, Game.player) <= 40)
                        {
                            showActionPrompt();
                            if (Game.hasFlag(16416))
                            {
                                Game.clearHints();
                                setSequence(6, 1);
                                Game.player.setState2(720);
                                actionA = startOverlay(Game.sprites[22], actionA, 6, 1);
                                Game.showHint(18);
                            }
                        }
                        break;
                    case 6:
                        if (animator.isFinished())
                        {
                            setSequence(7, 1);
                        }
                        break;
                    case 7:
                        if (animator.isFinished())
                        {
                            setSequence(8, 1);
                        }
                        break;
                    case 8:
                        if (animator.isFinished())
                        {
                            setSequence(9, 1);
                        }
                        break;
                    case 9:
                        // Sequence 9 only waits for the overlay to end and then drops it. The
                        // actor itself stays in sequence 9.
                        if (actionA != null && actionA.isFinished())
                        {
                            actionA = null;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 53:
                switch (getOwnerY())
                {
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        // Applies the same effect every frame while the sequence is one of the
                        // listed ones.
                        applyEffect(200, 1, 5, false);
                        break;
                    default:
                        break;
                }
                break;
            case 55:
                switch (getOwnerY())
                {
                    case 0:
                        // Sequence 1 seeks with true while the other two use false. Sequence 0
                        // moves on to sequence 1 when it finishes, and sequence 2 kills the actor
                        // when it finishes.
                        seekTargets(false);
                        if (animator.isFinished())
                        {
                            setSequence(1, -1);
                        }
                        break;
                    case 1:
                        seekTargets(true);
                        break;
                    case 2:
                        seekTargets(false);
                        if (animator.isFinished()) { kill(); }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /** Resets the math cache once for every slot that holds this actor. */
    private void releaseFromSlots()
    {
        // Only the first Game.offsetX slots are checked. Each matching slot triggers its own
        // reset, so two matches reset twice.
        for (int i = 0; i < Game.offsetX; i++)
        {
            if (Game.slots[i] == this)
            {
                MathUtil.resetCache();
            }
        }
    }

    /** Hands out a unique id and bumps the counter. */
    public static int allocSerial()
    {
        // Returns the value before the increment, so if serial is 0 the first id handed out is 0.
        return Actor.serial++;
    }

    /** Recomputes the current frame's offsets, mirrored by flag bits 1 and 2. */
    private void computeOffset()
    {
        // Skips the update when the sequence or the clamped frame is negative. An empty sequence
        // clamps to -1, so its old offsets are kept.
        if (getOwnerY() >= 0 && clampFrame() >= 0)
        {
            // The frame index is the sequence's start plus the clamped frame. For example, a start
            // of 12 and frame 3 read sheet frame 15.
            int spriteFrame = animator.sheet.sequenceStarts[getOwnerY()] + clampFrame();

            // The pixel offset is shifted left by 8 to match the 256-per-pixel position scale. An
            // offsetX of 3 becomes 768, or -768 when flag bit 1 mirrors it.
            animFrame = (animator.sheet.offsetX(spriteFrame) << 8);
            if ((flags & 1) != 0)
            {
                animFrame = -animFrame;
            }

            dataIndex = (animator.sheet.offsetY(spriteFrame) << 8);
            if ((flags & 2) != 0)
            {
                dataIndex = -dataIndex;
            }
        }
    }

    /** Current sprite frame, clamped to the last frame of the sequence. */
    private int clampFrame()
    {
        int spriteFrame = getSpriteFrame();
        // For example, a sequence of 5 frames and a current frame of 7 yield 4. A sequence of size
        // 0 yields -1.
        return spriteFrame >= getSpriteSize() ? getSpriteSize() - 1 : spriteFrame;
    }

    /** Passes the animation mode and screen position to the animator, then updates it. */
    private void pushPosition()
    {
        if (animator != null)
        {
            animator.mode = animMode;
            // baseY lifts the drawn sprite above screenY without moving the actor.
            animator.setPosition(screenX, screenY - baseY);
            animator.update();
        }
    }

    /** Clears the animator's animation. */
    private void stopMover()
    {
        if (animator != null)
        {
            animator.setAnimation(-1);
        }
    }

    /**
     * Runs the attached script, if any, and drops it once it is done. Returns true if a script
     * was attached this frame.
     */
    private boolean tickBubble()
    {
        if (effect3 != null)
        {
            // Advances the script by the frame's elapsed time.
            effect3.update(MathUtil.frameTime);
            if (effect3.isDone())
            {
                effect3 = null;
            }
            // Returns true even on the frame the script ends, so updateAi skips the rest of that
            // frame.
            return true;
        }
        return false;
    }

    /** Starts the kind's idle action when flag 0x20000000 is clear and the kind allows it. */
    private void startIdleAction()
    {
        boolean guardPassed = false;
        switch (kind)
        {
            case 1:
                // Each kind uses its own readiness check, and all three require flag 0x20000000 to
                // be clear.
                guardPassed = !hasFlag(536870912) && canIdle();
                break;
            case 22:
                guardPassed = !hasFlag(536870912) && canBeTargeted();
                break;
            case 41:
                guardPassed = !hasFlag(536870912)
                    && isCombatReady()
                    && state != 12 && state != 13 && state != 14 && state != 3;
                break;
            default:
                break;
        }

        if (guardPassed)
        {
            switch (kind)
            {
                case 1:
                    setSecondaryValue(20);
                    break;
                case 22:
                    applyStateChange(10);
                    break;
                case 41:
                    setState4(3);
                    break;
                default:
                    break;
            }
        }
    }

    /** Restores the animation mode from the kind's param and clears flag 0x20000000. */
    private void refreshBaseFrame()
    {
        switch (kind)
        {
            case 1:
                // Each kind keeps its default animation mode in a different params slot.
                animMode = params[1];
                break;
            case 22:
                animMode = params[21];
                break;
            case 41:
                animMode = params[6];
                break;
            default:
                break;
        }

        // Clearing 0x20000000 is what lets state 10 return to savedState.
        clearFlag(536870912);
    }

    static void resetCounter()
    {
        pathCount = 0;
    }

    /** Zeroes the draw-order buffer and its count. */
    static void clearSortedIds()
    {
        // Zeroes the whole array, including slots past commandCount.
        for (int i = 0; i < commandBuffer.length; i++)
        {
            commandBuffer[i] = 0;
        }

        commandCount = 0;
    }

    /** Resets the draw-order count without clearing the buffer. */
    static void resetSortedCount()
    {
        commandCount = 0;
    }

    /** Bubble-sorts the draw-order buffer by priority, stopping early once a pass makes no swap. */
    static void sortSortedIds()
    {
        short[] arr = commandBuffer;
        int n = commandCount;

        // With commandCount of 0 or 1 the outer loop never runs.
        for (int i = 0; i < n - 1; i++)
        {
            boolean isSorted = true;
            for (int j = 0; j < n - 1 - i; j++)
            {
                short a = arr[j];
                short b = arr[j + 1];
                // Whenever isInFrontOf holds for a pair, the pair is swapped, so such entries
                // drift toward the end of the buffer.
                if (isInFrontOf(Game.priority[a], Game.priority[b]))
                {
                    arr[j] = b;
                    arr[j + 1] = a;
                    isSorted = false;
                }
            }

            // A pass with no swap means the buffer is already ordered, so the remaining passes are
            // skipped.
            if (isSorted)
            {
                break;
            }
        }
    }

    /** Midpoint of the second and fourth entries of a rectangle array. */
    static int centerY(int[] idx)
    {
        // For example, {0, 10, 0, 30} gives 20. The arithmetic shift rounds down for odd or
        // negative sums.
        return (idx[1] + idx[3]) >> 1;
    }

    /**
     * Formats milliseconds as "MM : SS", or as "MM : SS . hh" with hundredths when isFlat is false.
     */
    public static String formatTime(int timeSteps, boolean isFlat)
    {
        // Trace for 75230 and isFlat false: 75 seconds, 1 minute, then "01 : 15" and a hundredths
        // part of 7523 % 100 = 23, giving "01 : 15 . 23".
        int totalSeconds = timeSteps / 1000;
        int minutes = totalSeconds / 60;
        String text;
        if (minutes > 0)
        {
            // Minutes are not wrapped at 60 or limited to two digits, so 6000000 gives "100".
            text = minutes < 10 ? ("0" + Integer.toString(minutes)) : Integer.toString(minutes);
        }
        else
        {
            // Zero and negative values both print as "00". The seconds and hundredths below follow
            // the same rule.
            text = "00";
        }

        text = text + " : ";

        int seconds = totalSeconds % 60;
        if (seconds > 0)
        {
            if (seconds < 10)
            {
                text = text + "0" + Integer.toString(seconds);
            }
            else
            {
                text = text + Integer.toString(seconds);
            }
        }
        else
        {
            text = text + "00";
        }

        if (!isFlat)
        {
            text = text + " . ";
            // Dividing by 10 gives hundredths; the remainder modulo 100 keeps only the two digits
            // below the seconds.
            int span = timeSteps / 10;

            span = span % 100;
            if (span > 0)
            {
                if (span < 10)
                {
                    text = text + "0" + Integer.toString(span);
                }
                else
                {
                    text += Integer.toString(span);
                }
            }
            else
            {
                text = text + "00";
            }
        }

        return text;
    }

    /** Draws the marker sprite for actors that can act and records its rectangle. */
    private void drawSelf(CanvasPainter painter)
    {
        if (canAct() && Game.sprites[15] != null && animator != null)
        {
            // A marker frame of -1 means nothing is drawn. Kind 8 passes canAct but has no frame
            // here.
            int markerFrame = -1;
            switch (kind)
            {
                case 0:
                case 1:
                case 12:
                case 14:
                    markerFrame = 0;
                    break;
                case 4:
                {
                    int obsId = Game.kinds[params[0]];
                    if (obsId == 23 || obsId == 0)
                    {
                        markerFrame = 0;
                    }
                    break;
                }
                case 22:
                    markerFrame = 0;
                    break;
                case 41:
                    markerFrame = 2;
                    break;
                default:
                    break;
            }

            if (markerFrame >= 0)
            {
                // Painted at screen coordinates with the animator's flip, while the rectangle
                // below is computed from the world position.
                Game.sprites[15].paint(painter, markerFrame, 0, screenX, screenY, animator.flip);
                computeFrameRect(Game.sprites[15], frameRect, markerFrame, 0, posX, posY, animator.flip);
                // Set every time a marker is drawn; nothing in this class clears it.
                needsReset = true;
            }
        }
    }

    /**
     * Steps toward the target point at the given speed; snaps onto it and returns true once the
     * remaining gap is no larger than one step.
     */
    private boolean moveTowards(int targetX, int targetY, int speed)
    {
        if (posX != targetX || posY != targetY)
        {
            // The angle comes from the remaining gap, so each step points straight at the target.
            int rot = MathUtil.atan2(targetX - posX, targetY - posY);

            stepX = (MathUtil.cos(rot) * speed) >> 8;
            stepY = (MathUtil.sin(rot) * speed) >> 8;

            // Only the axis with the larger step is compared. For example, with stepX 768, stepY 0
            // and an X gap of 500, the next step would overshoot, so the actor snaps onto the
            // target.
            if (! ((MathUtil.abs(stepX) > MathUtil.abs(stepY) && MathUtil.abs(posX - targetX) <= MathUtil.abs(stepX))
                        || (MathUtil.abs(stepX) <= MathUtil.abs(stepY) && MathUtil.abs(posY - targetY) <= MathUtil.abs(stepY))))
            {
                posX += stepX;
                posY += stepY;

                // The step fields are cleared after moving, so no velocity carries into the next
                // frame.
                stepX = 0;
                stepY = 0;

                return false;
            }
            posX = targetX;
            posY = targetY;

            stepX = 0;
            stepY = 0;

            return true;
        }
        // Already at the target, so it reports arrival without moving.
        return true;
    }

    /** True for a missing actor, or for a dead actor of one of the tracked kinds. */
    private static boolean isGone(Actor a)
    {
        if (a == null)
        {
            return true;
        }

        // Kind 27 counts as gone only after its death animation has also finished.
        if ((a.kind == 27) && (a.animator != null))
        {
            return isDead(a) && (a.animator.isFinished());
        }

        // Kind 22 with no animator falls through every later check and returns false.
        if ((a.kind == 22) && (a.animator != null))
        {
            return isDead(a);
        }

        if (a.kind == 1)
        {
            return isDead(a);
        }

        if (a.kind == 41)
        {
            return isDead(a);
        }
        if (a.kind == 12)
        {
            return isDead(a);
        }
        if (a.kind == 14)
        {
            return isDead(a);
        }
        if (a.kind == 39)
        {
            return isDead(a);
        }
        // Kinds not listed here are never gone, even when dead.
        return false;
    }

    /** Always true unless a vision limit is active; then whether this actor's point can be seen. */
    private boolean isInView()
    {
        if (!Game.isVisionLimited() && !Game.isVisionBlocked())
        {
            return true;
        }
        // Visibility is tested at this actor's own position.
        return canSeePoint(this.posX, this.posY);
    }

    private boolean isReloaded()
    {
        // params[20] is the reload countdown that state 5 sets and updateAi decrements to zero.
        return params[20] <= 0;
    }

    private boolean isSpecialKind()
    {
        // These are the death states 7, 13, 15, 20 and 26 and the removal states 8, 14, 21 and 27.
        // Waypoint pickup is skipped in all of them.
        return state == 7
           || state == 20
           || state == 15
           || state == 8
           || state == 21
           || state == 14
           || state == 27
           || state == 13
           || state == 26;
    }

    private int attackRange()
    {
        if (isTier0())
        {
            return 160;
        }
        else if (isTier2())
        {
            return 220;
        }
        // Tier-1 actors and others get 0, so their range checks pass only at distance 0 or less.
        return 0;
    }

    /** Per-frame AI: timers, waypoint pickup, the state machine and the player's grab target. */
    private void updateAi()
    {
        if (tickBubble())
        {
            // While a script runs, the actor's AI, timers and grab-target logic are all paused.
            return;
        }
        unlinkChild();

        // The target is chosen again every frame, so the code below always works on the latest
        // choice.
        target = Game.findTarget(this);
        tryAttackNearby();

        // Each timer counts down to 0 and stops there, decreasing by one per AI frame.
        if (params[12] > 0)
        {
            params[12]--;
        }
        if (params[13] > 0)
        {
            params[13]--;
        }
        if (params[14] > 0)
        {
            params[14]--;
        }
        if (params[15] > 0)
        {
            params[15]--;
        }
        if (params[20] > 0)
        {
            params[20]--;
        }

        boolean GA = false;
        // While params[14] is positive, the current animMode is kept and flag 0x20000000 is not
        // cleared.
        if (params[14] > 0)
        {
            GA = true;
        }
        if (!GA)
        {
            refreshBaseFrame();
        }

        GA = true;
        // Waypoint pickup is skipped while spawning, dying, being removed or already on a scripted
        // move.
        if (isSpecialKind() || state == 0 || state == 11 || state == 23)
        {
            GA = false;
        }
        if (GA)
        {
            Position wp = findWaypoint(params[11]);
            // Only waypoints of width 12 start a scripted move: tier-1 actors go to state 23 and
            // tier-0 actors to state 11.
            if (wp != null && wp.width == 12)
            {
                target2 = wp;
                if (target2 != null)
                {
                    target2.activate();
                }

                if (isTier1())
                {
                    applyStateChange(23);
                }
                else if (isTier0())
                {
                    applyStateChange(11);
                }
            }
        }

        switch (state)
        {
            case 0:
            {
                int level = Game.levelOf(this);
                // Spawn ids of 10000 or more skip the level offset and keep their preset health.
                if (spawnId < 10000)
                {
                    // For example, a level of 4 with levelOffset 2 gives 6, which is then passed
                    // through Game.limit with 9.
                    level = Game.limit(level + levelOffset, 9);

                    if (!Game.usesPresetHealth())
                    {
                        int health = statForLevel(this, level, 0);
                        // Current and maximum health start out equal.
                        params[1] = health;
                        params[2] = health;
                    }
                }

                params[3] = level;
                if (isTier1())
                {
                    // Tier-1 actors start idle in 16, and tier-0 and tier-2 actors in 1. Other
                    // tiers stay in state 0 and run this setup again next frame.
                    applyStateChange(16);
                }
                else if (isTier0() || isTier2())
                {
                    applyStateChange(1);
                }

                if (params[10] > 0)
                {
                    effect3 = new ScriptRunner();
                    effect3.start(ScriptRunner.indexOfId(params[10]), null);
                    effect3.play();

                    // Setting the id to -1 makes the start script run only once. The tickBubble
                    // call runs its first frame immediately.
                    params[10] = -1;
                    tickBubble();
                }
                break;
            }
            case 1:
            case 16:
                if (isTier2() && target != null)
                {
                    faceTowards(target);
                }

                // Once the target is in view, tier-0 and tier-1 actors chase it, while tier-2
                // actors fire only if reloaded, in range and unobstructed.
                if (isInView())
                {
                    if (isTier1())
                    {
                        applyStateChange(22);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(9);
                    }
                    else if (isTier2() && isReloaded()
                        && Game.distance(target, this) <= attackRange()
                        && !hasObstacleBetween(this, target))
                    {
                        applyStateChange(5);
                    }
                }
                else if (Game.random(0, 100) < 5)
                {
                    if (isTier1())
                    {
                        applyStateChange(17);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(2);
                    }
                }
                break;
            case 2:
            case 17:
                if (isInView())
                {
                    if (isTier1())
                    {
                        applyStateChange(22);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(9);
                    }
                    break;
                }

                // A new diagonal step of 768 in each axis is chosen at random whenever either
                // component is 0.
                if (stepX == 0 || stepY == 0)
                {
                    stepX = (Game.coinFlip() ? 1 : -1) * 768;
                    stepY = (Game.coinFlip() ? 1 : -1) * 768;
                }

                updateFacing(posX + stepX, posY + stepY);
                // When the move is reverted, the step is cleared so that a new random direction is
                // picked next frame.
                if (revertIfBlocked())
                {
                    stepX = 0;
                    stepY = 0;
                }

                // A 2 percent chance per frame ends wandering.
                if (Game.random(0, 100) < 2)
                {
                    if (isTier1())
                    {
                        applyStateChange(16);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(1);
                    }
                }
                break;
            case 3:
            case 18:
            {
                // Prepares blockedTiles for the isBlocked test that follows.
                updateRect(2);

                if (!Game.isBlocked(blockedTiles)
                    && Game.distance(this, target) <= 40
                    && canAttack(this, target))
                {
                    if (target.kind == 39)
                    {
                        Game.showHint(23);
                    }

                    // Starts the cooldown that state 4 or 19 waits on.
                    params[15] = params[16];

                    int damage = statForLevel(this, params[3], 1);
                    applyHit(target, damage, 8, 0, 0, 8);

                    // When the player is hit, this actor is hurt by the derived strength.
                    int strength = PlayerActor.percentOfTierOne(damage);
                    if (target == Game.player && strength > 0)
                    {
                        hurt(strength, -1, true);
                        // If that leaves this actor's own health at 0 or below, handling stops
                        // without the state change below.
                        if (params[1] <= 0)
                        {
                            break;
                        }
                    }
                }

                if (animator.isFinished())
                {
                    if (isTier1())
                    {
                        applyStateChange(19);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(4);
                    }
                }
                break;
            }
            case 4:
            case 19:
                // Returns to idle only when the cooldown set by the last hit has run out.
                if (params[15] <= 0)
                {
                    if (isTier1())
                    {
                        applyStateChange(16);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(1);
                    }
                }
                break;
            case 5:
                // The projectile is released on frame 4 of the animation. The switch to the next
                // state happens on that same frame.
                if (getSpriteFrame() == 4)
                {
                    Actor a2 = Game.spawn(7, getSpawnKind(), blockedTiles[0], blockedTiles[1], getDisplayType(), posX, posY, false, flags | 0x200, target);
                    if (a2 != null)
                    {
                        a2.owner = this;
                        a2.target = target;
                    }
                    // Reload lasts five times the cooldown base, so a params[16] of 10 gives 50
                    // frames.
                    params[20] = params[16] * 5;
                    if (isTier2())
                    {
                        applyStateChange(1);
                    }
                    else
                    {
                        applyStateChange(9);
                    }
                }
                if (animator.isFinished())
                {
                    if (isTier2())
                    {
                        applyStateChange(1);
                    }
                    else
                    {
                        applyStateChange(9);
                    }
                }
                break;
            case 6:
                faceTowards(target);
                if (animator.isFinished())
                {
                    applyStateChange(1);
                }
                break;
            case 7:
            case 13:
            case 15:
            case 20:
            case 26:
                // The drop chance is params[19] percent per frame, for as long as a drop item is
                // still held.
                if (params[9] >= 0 && Game.random(0, 100) < params[19])
                {
                    if ((Game.gameMode != 6 && Game.gameMode != 3) || !Game.isDropLimited())
                    {
                        // A successful drop sets the item to -1, so it drops only once.
                        if (dropItem(params[9], true))
                        {
                            params[9] = -1;
                        }
                    }
                    else
                    {
                        // In game modes 6 and 3 with drops limited, params[15] is set to -1 and no
                        // item drops.
                        params[15] = -1;
                    }
                }
                if (animator.isFinished())
                {
                    // 7 and 15 lead to 8, 13 to 14, 20 to 21 and 26 to 27. Any other state falls
                    // back to 1.
                    int nextState = 1;
                    switch (state)
                    {
                        case 7:
                        case 15:
                            nextState = 8;
                            break;
                        case 13:
                            nextState = 14;
                            break;
                        case 20:
                            nextState = 21;
                            break;
                        case 26:
                            nextState = 27;
                            break;
                        default:
                            break;
                    }
                    // Spawn debris on each side of the actor's 20px cell that is not open ground.
                    if ((isTier0() || isTier2()) && state != 15)
                    {
                        // For example, posX 25600 is pixel 100, which is cell 5 with its centre at
                        // pixel 110. The sides are tested 9 pixels from the centre.
                        int cellX = (posX >> 8) / 20;
                        int cellY = (posY >> 8) / 20;
                        int centerX = MathUtil.toFixed(cellX * 20 + 10);
                        int centerY = MathUtil.toFixed(cellY * 20 + 10);
                        for (int side = 0; side < 4; side++)
                        {
                            int pointY;
                            int pointX;
                            switch (side)
                            {
                                case 0:
                                    pointY = centerY - MathUtil.toFixed(9);
                                    pointX = centerX;
                                    break;
                                case 1:
                                    pointX = MathUtil.toFixed(9) + centerX;
                                    pointY = centerY;
                                    break;
                                case 2:
                                    pointY = MathUtil.toFixed(9) + centerY;
                                    pointX = centerX;
                                    break;
                                case 3:
                                    pointX = centerX - MathUtil.toFixed(9);
                                    pointY = centerY;
                                    break;
                                default:
                                    pointY = centerY;
                                    pointX = centerX;
                                    break;
                            }
                            int tile = Game.tileAt(pointX >> 8, pointY >> 8);
                            // Tiles 0 and 2 get no debris.
                            if (tile != 2 && tile != 0)
                            {
                                Actor debris = spawnDebris(pointX, pointY, 1);
                                if (hasFlag(512))
                                {
                                    // Debris takes on flag 512 from its parent and is put on layer
                                    // 70.
                                    debris.addFlags(512);
                                    debris.layer = 70;
                                }
                            }
                        }
                    }
                    applyStateChange(nextState);
                    Game.onActorDestroyed(this);
                    if (focusActor != null && spawnId >= 10000)
                    {
                        focusActor.onChildDestroyed(this);
                    }
                    // Runs once per death, after the state has moved on.
                    layer--;
                }
                break;
            case 8:
            case 14:
            case 21:
            case 27:
                // The counter is decremented before the test, so a params[18] of 1 removes the
                // actor on the first frame.
                if (--params[18] <= 0)
                {
                    releaseActor(this);
                    kill();
                }
                break;
            case 9:
            case 22:
                // Switches to waypoint pursuit when a path is available and the target is either
                // out of sight or cannot be attacked.
                if (canFollowPath()
                    && (!hasLineOfSight(posX, posY, target.posX, target.posY) || !canAttack(this, target)))
                {
                    if (isTier0())
                    {
                        applyStateChange(12);
                    }
                    else if (isTier1())
                    {
                        applyStateChange(24);
                    }
                    break;
                }
                faceTowards(target);
                // Chases at 768 per frame, which is 3 pixels on the position scale.
                moveToward(target.posX, target.posY, 768, 768);
                if (Game.distance(target, this) <= 40 && canAttack(this, target))
                {
                    if (isTier1())
                    {
                        applyStateChange(18);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(3);
                    }
                    break;
                }
                // Tier-1 actors never fire from the chase. Others fire when reloaded, within range
                // and unobstructed.
                if (!isTier1() && isReloaded()
                    && Game.distance(target, this) <= attackRange()
                    && !hasObstacleBetween(this, target))
                {
                    applyStateChange(5);
                }
                break;
            case 10:
                if (!hasFlag(536870912))
                {
                    // Waits until flag 0x20000000 is cleared by refreshBaseFrame, then resumes the
                    // state saved before the interruption.
                    applyStateChange(savedState);
                }
                break;
            case 11:
            case 23:
                if (target2 != null)
                {
                    updateFacing(target2.pixelX, target2.pixelY);
                }

                // A result of 1 ends the move and returns the actor to idle.
                if (stepTimedAction(768, MathUtil.frameTime) == 1)
                {
                    if (isTier1())
                    {
                        applyStateChange(16);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(1);
                    }

                    // Clears the id so the pickup at the top of updateAi no longer uses this
                    // waypoint.
                    params[11] = -1;
                }
                break;
            case 12:
            case 24:
                // Direct pursuit resumes as soon as both actors share a layer and the target is in
                // sight, and the waypoint is dropped.
                if (sharesLayer(this, target) && hasLineOfSight(posX, posY, target.posX, target.posY))
                {
                    currentWaypoint = null;
                    if (isTier0())
                    {
                        applyStateChange(9);
                    }
                    else if (isTier1())
                    {
                        applyStateChange(22);
                    }
                    break;
                }
                if (currentWaypoint != null)
                {
                    // The link direction is captured before the current waypoint is replaced.
                    int linkType = currentWaypoint.linkType;
                    // On reaching the waypoint, skip ahead along its chain while this actor still sees the next one.
                    if (Game.approxDistance(posX - currentWaypoint.pixelX, posY - currentWaypoint.pixelY) <= 0x300)
                    {
                        if (currentWaypoint.linkType == 2)
                        {
                            // linkType 2 follows the forward link in cellX.
                            currentWaypoint = findWaypoint(currentWaypoint.cellX);

                            Position iwp = currentWaypoint;
                            // Width 6 waypoints and flag 32768 turn off skipping ahead.
                            if (iwp != null && iwp.width != 6 && !hasFlag(32768))
                            {
                                while (iwp != null)
                                {
                                    iwp = findWaypoint(iwp.cellX);
                                    if (iwp == null)
                                    {
                                        currentWaypoint = null;
                                    }
                                    else
                                    {
                                        // Skipping stops at the first waypoint the target can see.
                                        // Reaching the end of the chain first drops the waypoint.
                                        if (target.hasLineOfSight(target.posX, target.posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            break;
                                        }

                                        if (hasLineOfSight(posX, posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            // The actor jumps ahead to any later waypoint it can
                                            // see directly.
                                            currentWaypoint = iwp;
                                        }
                                    }
                                }
                            }
                        }
                        else if (currentWaypoint.linkType == 1)
                        {
                            // linkType 1 follows the backward link in cellY, with the same
                            // skipping rules.
                            currentWaypoint = findWaypoint(currentWaypoint.cellY);

                            Position iwp = currentWaypoint;
                            if (iwp != null && iwp.width != 6 && !hasFlag(32768))
                            {
                                while (iwp != null)
                                {
                                    iwp = findWaypoint(iwp.cellY);
                                    if (iwp == null)
                                    {
                                        currentWaypoint = null;
                                    }
                                    else
                                    {
                                        if (target.hasLineOfSight(target.posX, target.posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            break;
                                        }

                                        if (hasLineOfSight(posX, posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            currentWaypoint = iwp;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            currentWaypoint = null;
                        }
                    }

                    if (currentWaypoint != null)
                    {
                        // Writes the captured link direction onto the shared waypoint so the chain
                        // keeps being walked in one direction.
                        currentWaypoint.linkType = linkType;
                        updateFacing(currentWaypoint.pixelX, currentWaypoint.pixelY);
                        moveToward(currentWaypoint.pixelX, currentWaypoint.pixelY, 0x300, 0x300);
                    }
                    break;
                }
                // Runs only when there is no waypoint left to follow.
                searchForPath();
                break;
            case 25:
                applyVelocity();
                if (anchor != null && Game.distance(this, anchor) < 10)
                {
                    layer = 9;
                    hurt(9999, 17, false);
                }
                break;
            default:
                break;
        }

        // Nominates the nearest living tier-1 actor within 30 and inside the player's fire arc as
        // grab target. A closer candidate replaces the current one.
        if (!isDead(this)
            && sharesLayer(this, Game.player)
            && isTier1()
            && !Game.player.isIdle()
            && Game.player.isInFireArc(this)
            && Game.distance(this, Game.player) <= 30)
        {
            int dist = Game.distance(this, Game.player);
            int other = Integer.MAX_VALUE;
            if (Game.player.grabTarget != null && Game.player.grabTarget != this)
            {
                other = Game.distance(Game.player.grabTarget, Game.player);
            }
            if (dist < other)
            {
                Game.player.grabTarget = this;
            }
        }
        else if (Game.player.grabTarget == this)
        {
            Game.player.grabTarget = null;
        }

        // The prompt is shown to the grab target except while the player is in state 49.
        if (Game.player.grabTarget == this && Game.player.state != 49)
        {
            showActionPrompt();
        }

        updateTooltip();
    }
}
