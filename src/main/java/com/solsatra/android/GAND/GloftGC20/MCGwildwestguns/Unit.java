/*
 * Implements a game actor whose behaviour is picked by its numeric type: update() runs a per-type
 * routine each tick, onEvent() handles commands, first those shared by several types and then per
 * type, and paintBody() draws in three per-type passes. States come from frameTable rows keyed by
 * state id, and setState and applyState look up the row to set tableIndex, speed, timer and
 * animation. update() then moves to the pending or follow-on state when the row's duration or the
 * animation ends. Positions are 8.8 fixed point, turned into 20-pixel tiles for collision by
 * tileBlocked, stepToward and resolveTileCollision. Static fields such as stateTime, nextX/nextY,
 * focusUnit and overlayEntity are shared across instances.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

import java.lang.reflect.Array;
import java.util.Vector;

public class Unit extends Actor
{
    /**
     * Static, so it holds the elapsed time of whichever unit updated last. update() recomputes it
     * as (tickCount - spawnTick) * tickScale before its helpers read it, and again after an
     * automatic state change, because setState resets spawnTick. Helpers that read it, such as
     * maybeWander, updateTimed, updateSpawn2 and isReady, give correct results when they run
     * inside the same update call.
     */
    static int stateTime;
    /**
     * Shared scratch for a candidate next position in fixed point. tryRotate writes it, and
     * resolveTileCollision and findBlockingUnit pull it back toward posX/posY when tiles or units
     * block the move.
     */
    static int nextX;
    static int nextY;
    static boolean spareFlag;
    /**
     * aimRoute is placed over the focused building type-5 unit in paintBody's last pass, and
     * shadowRoute 10 pixels below a type-7 unit; both are shared across instances.
     */
    static Route aimRoute;
    static Route routeB;
    static Route routeC;
    static Route shadowRoute;
    /**
     * The type-5 unit singled out during a siege. update() hands it to the eligible unit closest
     * to World.engine and clears it when that unit is hidden or out of view, or when World.engine
     * is riding something.
     */
    static Unit focusUnit;
    /**
     * A single overlay shared across units. showOverlay creates it lazily through
     * World.spawnOverlay, and deactivates and forgets it when asked to hide, so the next show
     * creates a fresh one.
     */
    static Unit overlayEntity;
    /**
     * Frame bases for the wander flourish; maybeWander adds the unit's 8-way direction index to a
     * randomly picked entry.
     */
    private static int[] wanderAngles = {48, 32, 40};
    /**
     * Latches once a type-5 unit carrying a GameScene has entered state 1013 with input active, so
     * that transition is not repeated on later ticks.
     */
    static boolean heroFlag = false;
    /**
     * Counts ticks in which a type-5 unit carrying World.engine coasts with no input and no key
     * held. It stops counting at 12, and from then on braking is applied each such tick; a forward
     * press while slow resets it.
     */
    static int stuckCounter = 0;
    /**
     * Idle flourish frames: state 1001 uses idleFramesLeft and 1002 uses idleFramesRight, picking
     * from the first two entries when facing 90 degrees and from the last two when facing 270.
     */
    private static int[] idleFramesLeft = {56, 57, 60, 61};
    private static int[] idleFramesRight = {58, 59, 62, 63};
    /**
     * Three layouts of the three marker triangles, from widest (A, 12 pixels either side) to
     * narrowest (C, 4). paintBody steps activeOffsets from A to B to C while World.engine is in
     * state 1004, which draws the triangles closing in on the target.
     */
    static short[][] attackOffsetsA;
    static short[][] attackOffsetsB;
    static short[][] attackOffsetsC;
    /**
     * Three triangles, each given as six values x1, y1, x2, y2, x3, y3 relative to the
     * activeOffsets entry with the same index.
     */
    static short[][] attackShapes;
    private static short[][] activeOffsets;
    /**
     * Allows one A to B to C sweep: it is set while the marker is drawn outside state 1004 and
     * cleared when the sweep wraps from C back to A.
     */
    static boolean swapPose;
    /**
     * Incremented when a type-35 pickup whose attributes[4] is 7 is collected.
     */
    static int captureCount;
    static int spareCount;

    /**
     * Tick at which the current state was applied; applyState resets it and stateTime is measured
     * from it.
     */
    int spawnTick;
    /**
     * Speed along animState in fixed point, 256 being one pixel per step. applyState sets it from
     * the table, the type-5 controls change it, and for type 5 it is capped by attributes[11]. A
     * negative value means moving backwards, which resolveTileCollision handles by swapping its
     * direction tests.
     */
    int distance;
    /**
     * Per-step change to distance. The type-5 controls add to it to accelerate and subtract from
     * it to brake, and projectPosition adds it before each predicted step.
     */
    int distanceStep;
    /**
     * For type 5 the carried rider, whose position, layer and facing are kept in step with the
     * unit. For other types it is the followed, struck or anchoring unit. Lane walking moves it
     * along target.target links.
     */
    Unit target;
    /**
     * Goal position in fixed point, set through setDest, setGoal and launchAt, and read by the
     * autopilot steering and the arrival checks.
     */
    int destX;
    int destY;
    /**
     * State table. Column 0 of a row is the state id, column 1 an animation base or a flag code,
     * column 2 a duration (32767 meaning until the unit stops), column 3 a speed in pixels or
     * -32768 for none, and column 4 the follow-on state or -1. Type 11 gets its own copy because
     * refreshBox rewrites column 3.
     */
    short[][] frameTable;
    /**
     * Reused per type: vertical speed while a type-27 or 32 unit falls, corner index for
     * patrolCorners, the last 1002/1003 command for type 5, the arrival tolerance for type 101, a
     * text colour for type 1001 and a hide counter for type 33.
     */
    public int phase;
    /**
     * Extra sprite drawn under a type-5 unit in paintBody; initTable creates it.
     */
    private Route bubbleRoute;
    /**
     * -1 until the first setState; -2 marks a retired unit, which setState deactivates.
     */
    int state = -1;
    /**
     * When set, applyState uses it in place of the requested state, and update() switches to it
     * once the current state finishes. setState clears it before calling applyState.
     */
    private int pending_state = -1;
    short health = 100;
    short maxHealth = 100;
    short team = 0;
    /**
     * When below 100, projectPosition scales distance by this percentage at each predicted step.
     * initTable and command 32 set it to 96, which takes 4% off the speed per step.
     */
    int scalePercent = 100;
    /**
     * Row of frameTable for the current state, or -1 when the state has no row. tableValue returns
     * -1 in that case, so callers can test a column without checking this first.
     */
    private int tableIndex = -1;
    Mission mission = null;
    byte unusedMode = 0;
    /**
     * Untyped link whose meaning depends on the type: a Unit that is reported to or followed, an
     * EnemyUnit owner for type 1001, a String drawn as text for type 1001 in mode 2, or the
     * GameScene credited with damage in updateSquad.
     */
    Object linked = null;
    /**
     * Low six bits of the tile code last passed to setFacing, or 255. The value 22 lets
     * tileBlocked's default mode accept low tile kinds from another zone.
     */
    byte aimBits = 0;
    /**
     * Set once the unit's bounds enter the player box. A noticed checkpoint can fire without being
     * touched; flag 8 clears it again.
     */
    boolean noticed = false;
    /**
     * Extra actor created by updateSpeech that shows directional frames in step with the unit's
     * facing. Pose code tests it for null before use.
     */
    private Actor speechActor = null;
    /**
     * Frame counter for the turn animations in states 1008 to 1010, and countdown for the lean
     * states 1024 to 1027. It is set to 0 or 1 where those states begin.
     */
    private byte speechTick = 1;
    /**
     * Set by acquire when a rider is attached; the next type-5 update with active input consumes
     * it and enters state 1013.
     */
    private boolean pendingAlert = false;
    Unit escort = null;
    /**
     * Two uses. For type 5 it is a tick countdown, set to 10 after a blocked command, that delays
     * autopilot re-steering. For type 11 it holds the System.currentTimeMillis value of the last
     * hit reaction.
     */
    private long timer = 0L;
    /**
     * Lets the first hit on a type-11 unit pass the attributes[18] cooldown test; refreshBox sets
     * it back to true.
     */
    private boolean firstTime = true;

    static
    {
        byte[] table = {6, -33, 9, -24, 7, -21, 4, -23, -11, -28};
        attackOffsetsA = new short[][]{{-12, 0}, {12, 0}, {0, -10}};
        attackOffsetsB = new short[][]{{-7, 0}, {7, 0}, {0, -5}};
        attackOffsetsC = new short[][]{{-4, 0}, {4, 0}, {0, -3}};
        attackShapes = new short[][]{{-4, -4, -4, 4, 0, 0}, {0, 0, 4, 4, 4, -4}, {0, 0, 4, -4, -4, -4}};
        // The marker starts at the widest layout with no sweep pending.
        activeOffsets = attackOffsetsA;
        swapPose = false;
        captureCount = 0;
        spareCount = 0;
    }

    /**
     * Places the shared overlay over entity when show is true: a type-5 entity gets it at its own
     * position and an EnemyUnit 25 pixels higher (25 * 256 in fixed point), while other kinds
     * leave it where it was. A null entity or a false show deactivates and drops it.
     */
    static void showOverlay(Entity entity, boolean show)
    {
        if (entity != null && show)
        {
            if (overlayEntity == null)
            {
                overlayEntity = World.spawnOverlay();
            }
            if (entity.type == 5)
            {
                overlayEntity.setPosition(entity.posX, entity.posY);
            }
            else if (entity instanceof EnemyUnit)
            {
                overlayEntity.setPosition(entity.posX, entity.posY - 25 * 256);
            }
            overlayEntity.activate();
            // Flag 8 is the bit this class uses to mark a unit hidden, so clearing it shows the
            // overlay.
            overlayEntity.clearFlags(8);
        }
        else if (overlayEntity != null)
        {
            overlayEntity.deactivate(true);
            overlayEntity = null;
        }
    }

    /**
     * Targets flagged 8 are skipped. The angle and the facing both go through degToFixed. The
     * clear-path check runs even after the bearing test fails and is ANDed in.
     */
    private boolean canAttackTarget(Entity other, int range, int angle)
    {
        boolean result = false;
        if (!other.hasFlags(8) && isInRange(other, range))
        {
            // The bearing to other and the facing are both fixed-point angles, and the sine of
            // their difference must reach sin(angle). With angle 45 this passes for relative
            // bearings whose sine is at least about 0.707, a 90-degree arc centred where the sine
            // peaks.
            if (GLLib.sinFixed(GLLib.atan2Fixed(other.posX - posX, other.posY - posY) - GLLib.degToFixed(animState)) >= GLLib.sinFixed(GLLib.degToFixed(angle)))
            {
                result = true;
            }
            // isClearTo samples the straight path in mode 1, where tile kind 20 and code 254 stop
            // it.
            result &= isClearTo(other, 1);
        }
        return result;
    }

    /**
     * Predicts the position after a number of steps equal to the row index of state 204, or no
     * steps when that row is missing. Each step adds distanceStep, applies scalePercent and moves
     * through getOffsetX/Y. The result goes into out, and posX, posY and distance are restored, so
     * the prediction leaves no trace. Example: index 3, distance 1024 and step 256 give speeds
     * 1280, 1536 and 1792.
     */
    private void projectPosition(int[] out)
    {
        int steps = findFrameIndex(204);
        int savedX = posX;
        int savedY = posY;
        int savedDistance = distance;
        while (true)
        {
            // The count is tested before it is used, so a count of zero or less, including -1 for
            // a missing row, runs no steps.
            int remaining = steps - 1;
            if (steps <= 0)
            {
                break;
            }
            distance += distanceStep;
            if (scalePercent < 100)
            {
                distance = distance * scalePercent / 100;
            }
            posX = getOffsetX(distance);
            posY = getOffsetY(distance);
            steps = remaining;
        }
        out[0] = posX;
        out[1] = posY;
        posX = savedX;
        posY = savedY;
        distance = savedDistance;
    }

    /**
     * Re-applies the frame for the current facing, or with snap first rounds the facing to the
     * nearest 45 degrees; flag 0x20000000 leaves the unit's own frame alone. An EnemyUnit target
     * is given the same facing and frame.
     */
    private void refreshPose(boolean snap)
    {
        if (!hasFlags(0x20000000))
        {
            if (snap)
            {
                turnAndMove(45);
            }
            else
            {
                applyStateMove();
            }
        }
        if (target instanceof EnemyUnit)
        {
            target.animState = animState;
            target.applyStateMove();
        }
        // Outside the turn states 1008 to 1010, the speech actor shows the 4-way frame 66 plus
        // direction while the occupant plays animations 168 to 171, and otherwise the 8-way frame
        // 16 plus direction.
        if (state != 1010 && state != 1009 && state != 1008 && speechActor != null)
        {
            if (occupant.animation >= 168 && occupant.animation <= 171)
            {
                speechActor.setFrameIndex(directionOf(90) + 66);
            }
            else
            {
                speechActor.applyFrame(directionOf(45) + 16, -1, false);
            }
        }
    }

    /**
     * Sends a mission command when this unit's group matches a mission attribute for the mission's
     * state. In state 1 a match on attributes[5] sends 1003 and plays sound 16. In state 2,
     * kind-19 missions get 1004 on attributes[13], and a match on attributes[12] sends 1002. In
     * state 3 a match on attributes[13] sends 1004. Nothing is sent when inside is false.
     */
    private void notifyMission(boolean inside)
    {
        if (mission != null && inside)
        {
            switch (mission.state)
            {
                case 1:
                    if (group == mission.attributes[5])
                    {
                        mission.sendCommand(1003);
                        World.playSound(16);
                    }
                    break;
                case 2:
                    if (mission.attributes[1] == 19 && group == mission.attributes[13])
                    {
                        mission.sendCommand(1004);
                    }
                    if (group == mission.attributes[12])
                    {
                        mission.sendCommand(1002);
                    }
                    break;
                case 3:
                    if (group == mission.attributes[13])
                    {
                        mission.sendCommand(1004);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean canReach(Entity other, int range, int angle)
    {
        // A candidate standing on the current destination is rejected.
        return (other.posX != destX || other.posY != destY) && canAttackTarget(other, range, angle);
    }

    /**
     * Returns true when the tile blocks movement for the given mode.
     */
    private boolean tileBlocked(int tileX, int tileY, int mode)
    {
        // blocked starts true, so code 254, which skips the switch, blocks in every mode.
        boolean blocked = true;
        boolean open = false;
        int code = World.getTileType(tileX, tileY);
        if (code != 254)
        {
            // The low six bits give the tile kind and the top two bits of the byte give its zone.
            // Code 255 keeps 255 for both, which the byte casts turn into -1. Example: code 149
            // (0x95) is kind 21 in zone 2.
            byte kind = (byte) (code == 255 ? code : code & 0x3f);
            byte tileZone = (byte) (code == 255 ? code : (code & 0xff) >> 6);
            switch (mode)
            {
                // Mode 1 stops at kind 20 and lets other kinds pass.
                case 1:
                    if (kind != 20)
                    {
                        blocked = false;
                    }
                    break;
                // Mode 2 stops at kinds 20 and 21.
                case 2:
                    blocked = kind == 20 || kind == 21 ? true : open;
                    break;
                // Mode 3 lets kind 17 pass and stops at the rest; mode 4 is its inverse.
                case 3:
                    if (kind == 17)
                    {
                        blocked = false;
                    }
                    break;
                case 4:
                    if (kind != 17)
                    {
                        blocked = false;
                    }
                    break;
                // Mode 5 lets kind 21 pass and stops at the rest; mode 6 lets through whatever
                // reached the switch.
                case 5:
                    if (kind == 21)
                    {
                        blocked = false;
                    }
                    break;
                case 6:
                    blocked = false;
                    break;
                // Mode 7 stops at tiles of another zone and at kind 20; update() uses it to test a
                // jump path.
                case 7:
                    blocked = tileZone != zone || kind == 20 ? true : open;
                    break;
                // Default rule: kinds below 16 pass when their zone matches the unit's, or in
                // another zone when aimBits is 22; higher kinds stop at code 255 and at kinds 20
                // and 21.
                default:
                    if (kind < 16)
                    {
                        if (aimBits != 22 && tileZone != zone)
                        {
                            break;
                        }
                        blocked = false;
                        break;
                    }
                    blocked = code == 255 || kind == 20 || kind == 21 ? true : open;
                    break;
            }
        }
        return blocked;
    }

    /**
     * Index of the step-degree sector that contains angle. Adding half a step rounds to the
     * nearest sector, and angleOffset shifts it for some types. Example: angle 100 with step 45
     * gives (22 + 100) / 45 = 2; with step 90 it gives (45 + 100) / 90 = 1.
     */
    private int dirIndex(int angle, int step)
    {
        return World.wrap((step >> 1) + angle + angleOffset(), 0, 360) / step;
    }

    static boolean pointInArea(int x, int y)
    {
        return World.contains(x, y, World.rectArea);
    }

    /**
     * Stores the goal and enters state 2 unless already there, so a repeated call does not restart
     * the state's timer and animation.
     */
    private void setGoal(int x, int y)
    {
        destX = x;
        destY = y;
        if (state != 2)
        {
            setState(2);
        }
    }

    /**
     * Fills rect with the collision box the unit would have standing at (x, y) and facing angle,
     * allocating a new array when rect is null. The listed types get a box centred on the point
     * and grown through World.expandRect; types 12 and 1001 get rect back unchanged; other types
     * use the screen rectangle.
     */
    private int[] boundsAt(int x, int y, int angle, int[] rect)
    {
        int extentY = 6656;
        int extentX = 3584;
        if (rect == null)
        {
            rect = new int[4];
        }
        switch (type)
        {
            case 2:
            case 3:
            case 5:
            case 9:
            case 11:
            case 18:
            case 20:
            case 21:
            case 23:
            case 24:
            case 34:
                rect[2] = x;
                rect[0] = x;
                rect[3] = y;
                rect[1] = y;
                // Type 5 uses extents of 3584 (14 pixels) across and 6656 (26 pixels) along when
                // facing vertically, and the swapped extents when facing horizontally; this is why
                // setAngle re-checks tiles when a turn crosses between the two. The other listed
                // types use 2304 by 2048.
                if (type == 5)
                {
                    if (!Entity.isVerticalDir(angle))
                    {
                        extentX = 6656;
                        extentY = 3584;
                    }
                }
                else
                {
                    extentY = 2048;
                    extentX = 2304;
                }
                World.expandRect(rect, extentX, extentY);
                break;
            case 12:
            case 1001:
                break;
            default:
                computeScreenRect(rect);
                break;
        }
        return rect;
    }

    /**
     * Switches state without touching the animation. When the state really changes it runs
     * onStateEnter through fireStateHook(4). It then looks up the row, sets the speed and stores
     * the state, and resets spawnTick so stateTime starts again at 0. Last it runs onStateLeave
     * through fireStateHook(1), so that hook sees the new state.
     */
    private void applyState(int newState)
    {
        if (this.state != newState)
        {
            fireStateHook(4);
        }
        // setState clears pending_state first, so the substitution applies when applyState is
        // called directly, as reinit does.
        if (pending_state != -1)
        {
            newState = pending_state;
        }
        tableIndex = findFrameIndex(newState);
        if (tableIndex != -1)
        {
            // Column 3 holds a speed in pixels, and the shift converts it to fixed point, so 3
            // becomes 768. The -32768 sentinel leaves distance unchanged, and in that case a
            // duration of 32767 starts the acceleration at 768.
            int speed = tableValue(3);
            if (speed != -32768)
            {
                distance = speed << 8;
            }
            else if (tableValue(2) == 32767)
            {
                distanceStep = 768;
            }
        }
        else
        {
            // A state without a row stops the unit.
            distance = 0;
        }
        this.state = newState;
        spawnTick = GLLib.tickCount;
        fireStateHook(1);
    }

    /**
     * Maps hook 1 to onStateLeave and hook 4 to onStateEnter; other values do nothing.
     */
    private void fireStateHook(int hook)
    {
        switch (hook)
        {
            case 1:
                onStateLeave();
                break;
            case 4:
                onStateEnter();
                break;
            default:
                break;
        }
    }

    /**
     * Linear search of column 0. It returns the first matching row, or -1 when there is no table
     * or no row matches.
     */
    private int findFrameIndex(int value)
    {
        if (frameTable != null)
        {
            for (int i = 0; i < frameTable.length; i++)
            {
                if (frameTable[i][0] == value)
                {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Puts this unit in state 18 and sends command 1013 to other. When already in 18, calling
     * setState again would restart the state timer, so it stops and refreshes the frame instead.
     */
    private void engage(Unit other)
    {
        if (state == 18)
        {
            distance = 0;
            applyStateMove();
        }
        else
        {
            setState(18);
        }
        onCommand(other, 1013, 0, 0, 0);
    }

    /**
     * Picks the animation frame for the facing. step is the number of degrees each directional
     * frame covers (45 for eight frames, 90 for four, 180 for two, 360 for one), and the frame
     * played is frameOffset plus dirIndex of the facing. Example: step 90, facing 180 and
     * frameOffset 20 play frame 20 + (45 + 180) / 90 = 22.
     */
    private void aimAt(int frameOffset, int loops, boolean restart)
    {
        if (occupant != null)
        {
            int angle = this.animState;
            int step;
            switch (type)
            {
                case 2:
                case 3:
                case 9:
                case 18:
                case 20:
                case 34:
                {
                    EnemyUnit enemy = (EnemyUnit) this;
                    if (enemy.isClimbing())
                    {
                        // A climbing unit uses frame base 8 with four directions; when stopped it
                        // first turns to face a neighbouring tile of kind 21.
                        frameOffset = 8;
                        if (distance == 0)
                        {
                            int tileX = (posX >> 8) / 20;
                            int tileY = (posY >> 8) / 20;
                            boolean foundLadder = false;
                            int checked = 0;
                            // Tile indices are pixel positions divided by 20. The test x == tileX
                            // || y == tileY keeps a cross, visited in the order left, above, own
                            // tile, below, right.
                            for (int x = tileX - 1; x <= tileX + 1; x++)
                            {
                                for (int y = tileY - 1; y <= tileY + 1; y++)
                                {
                                    if (x == tileX || y == tileY)
                                    {
                                        if (World.getTileType(x, y) == 21)
                                        {
                                            foundLadder = true;
                                            break;
                                        }
                                        checked++;
                                    }
                                }
                                if (foundLadder)
                                {
                                    break;
                                }
                            }
                            angle = this.animState;
                            if (foundLadder)
                            {
                                // Face the ladder from the number of side tiles checked before it
                                switch (checked)
                                {
                                    // With that visiting order, 0 means the left cell, 1 the cell
                                    // above, 2 the unit's own cell and 3 the cell below; a match
                                    // on the right cell keeps the current facing.
                                    case 0:
                                        angle = 180;
                                        break;
                                    case 1:
                                        angle = 270;
                                        break;
                                    case 2:
                                        angle = 90;
                                        break;
                                    case 3:
                                        angle = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            step = 90;
                            break;
                        }
                        step = 90;
                        break;
                    }
                    // A unit that rides something lets alignRider set its frame and skips the
                    // rest.
                    if (enemy.attachedTo != null)
                    {
                        enemy.alignRider(loops, restart);
                        return;
                    }
                    // With energy, the frame base comes from the weapon set (2 for weapon types 3
                    // and 4, 1 for type 5, 0 otherwise) and from the state: 1001 takes entry 0;
                    // 1002, 1003 and 1018 take entry 1; 1004 takes entry 2.
                    if (enemy.hasEnergy(100))
                    {
                        int weaponSet;
                        switch (enemy.weaponType)
                        {
                            case 3:
                            case 4:
                                weaponSet = 2;
                                break;
                            case 5:
                                weaponSet = 1;
                                break;
                            default:
                                weaponSet = 0;
                                break;
                        }
                        int[] frames = EnemyUnit.weaponFrames[weaponSet];
                        switch (enemy.state)
                        {
                            case 1001:
                                frameOffset = frames[0];
                                break;
                            case 1002:
                            case 1003:
                            case 1018:
                                frameOffset = frames[1];
                                break;
                            case 1004:
                                frameOffset = frames[2];
                                break;
                            default:
                                break;
                        }
                    }
                    // Each action state picks how many facings its animation has: 45 gives eight,
                    // 90 four, 180 two and 360 one.
                    switch (state)
                    {
                        case 1001:
                        case 1002:
                        case 1004:
                        case 1012:
                        case 1013:
                        case 1014:
                        case 1015:
                        case 1018:
                        case 1027:
                        case 1028:
                        case 1029:
                        case 1032:
                            step = 45;
                            break;
                        case 1010:
                        case 1011:
                        case 1046:
                            step = 360;
                            break;
                        case 1024:
                        case 1025:
                        case 1037:
                        case 1038:
                        case 1039:
                        case 1040:
                            step = 45;
                            break;
                        case 1026:
                        case 1043:
                            step = 45;
                            break;
                        case 1050:
                        case 1052:
                        case 1053:
                        case 1054:
                        case 1055:
                        case 1056:
                            step = 180;
                            break;
                        default:
                            step = 90;
                            break;
                    }
                    break;
                }
                // Type 5 has eight facings. It also updates the speech actor outside the turn
                // states and realigns a carried EnemyUnit.
                case 5:
                    step = 45;
                    if (state != 1010 && state != 1009 && state != 1008 && speechActor != null)
                    {
                        speechActor.applyFrame(directionOf(45) + 16, -1, false);
                    }
                    if (target instanceof EnemyUnit)
                    {
                        ((EnemyUnit) target).alignRider(loops, false);
                    }
                    break;
                case 11:
                case 24:
                case 37:
                    step = 90;
                    break;
                case 21:
                    step = 45;
                    break;
                case 23:
                    step = 180;
                    break;
                default:
                    step = 360;
                    break;
            }
            // Copies the unit's two low flag bits to the occupant before the frame is applied.
            occupant.flags = flags & 3;
            applyFrame(dirIndex(angle, step) + frameOffset, loops, restart);
        }
    }

    /**
     * Looks two tiles ahead facing 0 and then facing 180, and returns false at the first tile of
     * kind 16, 17 or 20. The facing is changed for tileAhead and restored on both exits.
     */
    static boolean hasOpenSides(Unit unit)
    {
        boolean open = false;
        int savedAngle = unit.animState;
        boolean checked = false;
        for (int side = 0; side < 2; side++)
        {
            if (side == 0)
            {
                unit.animState = 0;
            }
            else
            {
                unit.animState = 180;
            }
            int tiles = 1;
            while (tiles <= 2)
            {
                if (unit.tileAhead(tiles) == 16 || unit.tileAhead(tiles) == 20 || unit.tileAhead(tiles) == 17)
                {
                    unit.animState = savedAngle;
                    return open;
                }
                tiles++;
                // open is still false at the early return, and checked is true once a tile has
                // passed, so finishing the loop is what makes the result true.
                checked = true;
            }
        }
        unit.animState = savedAngle;
        open = checked;
        return open;
    }

    /**
     * Types 11 and 24 shift angles by -45 degrees before sector rounding in dirIndex and
     * angleSector.
     */
    private int angleOffset()
    {
        int offset;
        switch (type)
        {
            case 11:
            case 24:
                offset = -45;
                break;
            default:
                offset = 0;
                break;
        }
        return offset;
    }

    /**
     * True when the state has no row or its column 4 is -1, meaning no follow-on state. setState
     * and rotateTo then loop the animation (-1); otherwise they play it once (1) so that its end
     * can lead to the next state.
     */
    private boolean isNotIdle()
    {
        return !(tableIndex != -1 && tableValue(4) != -1);
    }

    /**
     * Acceleration added per forward input. Under autopilot (attributes[17] is 1) it is random:
     * between a third and two thirds of attributes[12] with flag 16384, for example 100 to 200 for
     * 300, and between attributes[12] and attributes[13] without it. Under manual control it
     * follows the speed state: attributes[13] in 1002, attributes[14] in 1003 and attributes[12]
     * otherwise.
     */
    private int moveIncrement()
    {
        int increment = attributes[12];
        if (attributes[17] == 1)
        {
            increment = hasFlags(16384)
                ? GLLib.randomInRange(attributes[12] / 3, (attributes[12] << 1) / 3)
                : GLLib.randomInRange(attributes[12], attributes[13]);
        }
        else if (state == 1002)
        {
            increment = attributes[13];
        }
        else if (state == 1003)
        {
            increment = attributes[14];
        }
        return increment;
    }

    /**
     * Autopilot step for a type-5 unit. It is skipped while phase holds command 1003 or an escort
     * is being followed. It parks a waiting unit, handles arrival, keeps the state in its speed
     * band and re-aims at the destination from time to time.
     */
    private void updateAiState()
    {
        if (phase != 1003 && escort == null)
        {
            if (state == 2 && isWaiting())
            {
                setState(1017);
            }
            // On arrival within tolerance 2: mode 4 in attributes[19] ends the autopilot with
            // sound 27. An escorting unit tries a carrier handover and otherwise seeks its next
            // target. Any other unit heads for the first visible decoration with capability 0
            // within range 26.
            if (attributes[17] == 1)
            {
                if (isAtDest(destX, destY, 2))
                {
                    if (attributes[19] == 4)
                    {
                        attributes[17] = 0;
                        attributes[19] = 0;
                        distanceStep = 0;
                        World.playSound(27);
                        setState(0);
                    }
                    else if (isEscorting() && !tryUseCarrier())
                    {
                        seekNextTarget();
                    }
                    else
                    {
                        Entity next = findTargetUnit(0, 26, 45);
                        if (next != null)
                        {
                            setDestFromEntity(next);
                        }
                    }
                }
                else if (distance > 0 && distance < attributes[9] && 1001 != state)
                {
                    setState(1001);
                }
                else if (distance >= attributes[9] && distance < attributes[10] && 1002 != state)
                {
                    setState(1002);
                }
                else if (distance >= attributes[10] && 1003 != state)
                {
                    setState(1003);
                }
                // timer counts down the cooldown set after a blocked move. Once it reaches 0, an
                // escorting unit re-aims at its destination on every fifth tick.
                if (timer > 0L)
                {
                    timer -= 1L;
                }
                else if (GLLib.tickCount % 5 == 0 && isEscorting())
                {
                    moveTowardPoint(destX, destY);
                }
            }
        }
    }

    /**
     * At the destination (tolerance 3), sends command 29 to end the carry when a non-type-2
     * role-11 rider is not carrying, or when this unit's attributes[19] is 2 and it is not
     * carrying. Returns true when it sent the command, so callers stop looking for targets.
     */
    private boolean tryUseCarrier()
    {
        if (isAtDest(destX, destY, 3))
        {
            if (this.target instanceof EnemyUnit)
            {
                EnemyUnit rider = (EnemyUnit) this.target;
                if (rider.type != 2 && rider.getRole() == 11 && !rider.isCarrying())
                {
                    sendCommand(29);
                    return true;
                }
            }
            else if (attributes[19] == 2 && !isCarrying())
            {
                sendCommand(29);
                return true;
            }
        }
        return false;
    }

    /**
     * Trap logic for type 28 in state 0 with attributes[6] equal to 2. The first active EnemyUnit
     * that is not type 3 and lies within attributes[5] becomes the target, and a target in range
     * triggers retire2. When no unit is found, an earlier target is checked again and dropped if
     * out of range. found stays false on both paths, so showOverlay releases the shared overlay
     * whenever a target was present.
     */
    private void updateTrap()
    {
        boolean found = false;
        switch (state)
        {
            case 0:
                switch (attributes[6])
                {
                    case 2:
                    {
                        Unit[] units = World.units;
                        int count = World.unitCount;
                        short range = attributes[5];
                        for (int i = 0; i < count; i++)
                        {
                            Unit other = units[i];
                            if (other instanceof EnemyUnit && !other.isInactive() && isInRange(other, range) && other.type != 3)
                            {
                                target = other;
                                break;
                            }
                        }
                        if (target != null)
                        {
                            boolean near = isInRange(target, range);
                            if (near)
                            {
                                retire2();
                            }
                            else
                            {
                                target = null;
                                found = near;
                            }
                            showOverlay(this, found);
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Retires the unit: it stops blocking, is removed from the world, plays sound 21 and enters
     * state -2, which setState turns into deactivate(true).
     */
    private void retire2()
    {
        setBlocking(false);
        World.removeEntity(this);
        World.playSound(21);
        setState(-2);
    }

    /**
     * The threshold is rolled again on each call, so an idle unit past 3000 has a rising chance to
     * wander as stateTime grows. When it wanders it enters state 13 and plays one of the
     * wanderAngles bases for its 8-way facing once.
     */
    private void maybeWander()
    {
        if (stateTime > GLLib.randomInRange(3000, 6000))
        {
            setState(13);
            applyFrame(wanderAngles[GLLib.randomInRange(0, 3)] + directionOf(45), 1, true);
        }
    }

    /**
     * attributes[4] of 1 or 3 marks a building. prepare gives it palette 1, and paintBody shows
     * the aim marker on it.
     */
    private boolean isBuilding()
    {
        return attributes[4] == 1 || attributes[4] == 3;
    }

    /**
     * Mode 3, autopilot mode 0 in attributes[19] and nothing carried; update() moves such a unit
     * into state 1017.
     */
    private boolean isWaiting()
    {
        return attributes[4] == 3 && attributes[19] == 0 && !isCarrying();
    }

    /**
     * States in which a type-5 unit takes no input and refuses turns and jumps. onStateLeave,
     * which runs after the new state is stored, resets a carried EnemyUnit to state 0 when the
     * unit enters one of these states.
     */
    private boolean isBusyState()
    {
        boolean busy;
        switch (state)
        {
            case 1006:
            case 1008:
            case 1009:
            case 1010:
            case 1013:
            case 1014:
            case 1015:
                busy = true;
                break;
            default:
                busy = false;
                break;
        }
        return busy;
    }

    /**
     * Type 10: in state 0 it waits until World.engine is within attributes[4], then faces a random
     * angle (180 to 270 with flag 1, 270 to 360 without) and enters state 1000. In state 1001 it
     * fades out through updateSpawn2.
     */
    private void updateSpawn()
    {
        switch (state)
        {
            case 0:
                if (isInRange(World.engine, attributes[4]))
                {
                    if (hasFlags(1))
                    {
                        animState = GLLib.randomInRange(180, 270);
                    }
                    else
                    {
                        animState = GLLib.randomInRange(270, 360);
                    }
                    setState(1000);
                }
                break;
            case 1001:
                updateSpawn2();
                break;
            default:
                break;
        }
    }

    /**
     * When World.engine is this unit's escort, asks the type-3 unit at index attributes[12] to run
     * command 1011, provided its attributes[5] is 2.
     */
    private void updateAssist()
    {
        if (mission != null && escort != null)
        {
            Entity helper = (EnemyUnit) World.getEntryByIndex(attributes[12]);
            if (helper != null && World.engine == escort && helper.type == 3 && helper.attributes[5] == 2)
            {
                helper.sendCommand(1011);
            }
        }
    }

    /**
     * Sends the unit to the next corner of a square of half-size attributes[17] pixels around
     * World.engine. Corners are visited (min, min), (max, min), (max, max), (min, max) as phase
     * runs from 0 to 3 and wraps. Example: World.engine at x 100 pixels and attributes[17] 40 give
     * x corners 60 and 140.
     */
    private void patrolCorners()
    {
        int[] area = {World.engine.posX - (attributes[17] << 8), World.engine.posY - (attributes[17] << 8),
            World.engine.posX + (attributes[17] << 8), World.engine.posY + (attributes[17] << 8)};
        // An out-of-range phase from the caller starts again at the first corner.
        if (phase > 3)
        {
            phase = 0;
        }
        int[] dimensions = {4, 2};
        // Equivalent to new int[4][2].
        int[][] corners = (int[][]) Array.newInstance(int.class, dimensions);
        corners[0][0] = area[0];
        corners[0][1] = area[1];
        corners[1][0] = area[2];
        corners[1][1] = area[1];
        corners[2][0] = area[2];
        corners[2][1] = area[3];
        corners[3][0] = area[0];
        corners[3][1] = area[3];
        int[] corner = corners[phase];
        setDestPoint(corner[0], corner[1]);
        setState(1002);
        phase++;
        if (phase > 3)
        {
            phase = 0;
        }
    }

    /**
     * True unless the escort is an EnemyUnit standing still; for an escort that rides something,
     * the speed of what it rides is tested instead.
     */
    private boolean hasTargetReady()
    {
        boolean moving;
        if (this.escort instanceof EnemyUnit)
        {
            EnemyUnit other = (EnemyUnit) this.escort;
            moving = other.attachedTo == null ? other.distance != 0 : other.attachedTo.distance != 0;
        }
        else
        {
            moving = true;
        }
        return moving;
    }

    /**
     * Turns the home offset in attributes[5] and [6] into absolute pixels by adding the current
     * pixel position. Example: posX 25600 (100 pixels) and attributes[5] 30 give 130. refreshBox
     * and command 19 both call it.
     */
    private void offsetHome()
    {
        attributes[5] = (short) ((posX >> 8) + attributes[5]);
        attributes[6] = (short) ((posY >> 8) + attributes[6]);
    }

    /**
     * Type-12 markers move only in state 0.
     */
    private void updateCarryAnim()
    {
        switch (state)
        {
            case 0:
                updateCarry();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the marker to its target: 60 pixels for type 5, 40 for types 11 and 28, 42 for an
     * EnemyUnit that is not mounted and 50 otherwise. It stores width 256 in attributes[4], the
     * height in fixed point in [5], x offset 0 in [6] and minus half the height in [7]. Example:
     * 50 gives [5] = 12800 and [7] = -6400. A missing or hidden target ends World.engine's home
     * marker.
     */
    private void initMarker()
    {
        if (target != null && !target.hasFlags(8))
        {
            int size;
            switch (target.type)
            {
                case 5:
                    size = 60;
                    break;
                case 11:
                case 28:
                    size = 40;
                    break;
                default:
                    size = target instanceof EnemyUnit && !((EnemyUnit) target).isMounted ? 42 : 50;
                    break;
            }
            attributes[4] = 256;
            attributes[5] = (short) (size << 8);
            attributes[6] = 0;
            attributes[7] = (short) -(attributes[5] >> 1);
            switch (target.type)
            {
                case 11:
                    // Type-11 targets get the marker 15 pixels further along y and 2 pixels back
                    // along x.
                    attributes[7] += 3840;
                    attributes[6] -= 512;
                    break;
                default:
                    break;
            }
        }
        else if (this == World.engine.homeUnit)
        {
            World.engine.onCommand(target, 1002, 0, 0, 0);
            deactivate(true);
        }
    }

    /**
     * Places a marker on its target according to the mode in attributes[11].
     */
    private void updateCarry()
    {
        boolean reverse = true;
        switch (attributes[11])
        {
            case 0:
            case 3:
                if (!hasFlags(8))
                {
                    initMarker();
                }
                if (target != null)
                {
                    // Modes 0 and 3: a marker taller than wide drifts along y by distance, wrapped
                    // into plus or minus an eighth of the height (1600 for a height of 12800).
                    // Otherwise it drifts along x and turns round once it leaves plus or minus an
                    // eighth of the width. The final position is the target's position plus
                    // offsets plus drift.
                    if (attributes[5] > attributes[4])
                    {
                        attributes[9] = (short) World.projectY(attributes[9], animState, distance);
                        attributes[9] = (short) World.wrap(attributes[9], -(attributes[5] >> 3), attributes[5] >> 3);
                        reverse = false;
                    }
                    else
                    {
                        attributes[8] = (short) World.projectX(attributes[8], animState, distance);
                        if (attributes[8] > -(attributes[4] >> 3) && attributes[8] < attributes[4] >> 3)
                        {
                            reverse = false;
                        }
                    }
                    if (reverse)
                    {
                        animState = World.wrap(animState + 180, 0, 360);
                    }
                    setPosition(target.posX + attributes[6] + attributes[8], target.posY + attributes[7] + attributes[9]);
                }
                break;
            case 2:
                // Mode 2 pins the marker to the target's current sprite anchor point.
                target.resolveMoveTarget(0);
                setPosition(Entity.tempPair[0], Entity.tempPair[1]);
                break;
            case 5:
            {
                // Mode 5 steers toward the aim angle. Under 2 pixels of speed it snaps to it;
                // straight ahead it accelerates by 250 up to 500; straight behind it brakes by
                // 250; at other angles it turns 5 degrees per tick toward it. With no aim it
                // brakes.
                int aim = World.findAimAngle(255);
                if (aim != -1)
                {
                    // relative is the aim measured against the facing rounded to 45 degrees.
                    // Example: aim 100 and facing 80, rounded to 90, give 10, so the unit turns by
                    // +5.
                    int relative = World.wrap(aim - directionOf(45) * 45, 0, 360);
                    if (distance < 512)
                    {
                        animState = aim;
                        distanceStep = 250;
                    }
                    else if (relative == 0)
                    {
                        distanceStep = Math.min(distanceStep + 250, 500);
                    }
                    else if (relative == 180)
                    {
                        distanceStep = Math.max(distanceStep - 250, 0);
                    }
                    else if (relative < 180)
                    {
                        animState += 5;
                    }
                    else
                    {
                        animState -= 5;
                    }
                }
                else
                {
                    distanceStep = Math.max(distanceStep - 250, 0);
                }
                // The controlled unit is kept inside controlBounds, which hold pixels and are
                // shifted to fixed point for the clamp.
                if (this == World.controlledUnit)
                {
                    World.controlledUnit.posX = World.clamp(World.controlledUnit.posX, World.controlBounds[0] << 8, World.controlBounds[2] << 8);
                    World.controlledUnit.posY = World.clamp(World.controlledUnit.posY, World.controlBounds[1] << 8, World.controlBounds[3] << 8);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Type 100: states 1000 and 1001 return to 0 once stateTime reaches attributes[6] or
     * attributes[8].
     */
    private void updateTimed()
    {
        switch (state)
        {
            case 1000:
                if (stateTime >= attributes[6])
                {
                    setState(0);
                }
                break;
            case 1001:
                if (stateTime >= attributes[8])
                {
                    setState(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 101 in state 1. Against a type-104 target it reports to the linked Unit with command 20
     * at a point 30 pixels above it (7680), carrying damage attributes[2], and times out after
     * 500. Otherwise it snaps to its destination and reports once it leaves the view or arrives
     * within phase, timing out after 200. State 7 retires it.
     */
    private void updateCombat()
    {
        switch (state)
        {
            case 1:
                if (target != null && target.type == 104)
                {
                    if (linked instanceof Unit)
                    {
                        ((Unit) linked).onCommand(this, 20, ((Unit) linked).posX, ((Unit) linked).posY - 7680, attributes[2]);
                    }
                    else
                    {
                        onCommand(this, 1001, posX, posY, 0);
                    }
                    if (stateTime > 500)
                    {
                        onCommand(this, 1001, posX, posY, 0);
                    }
                    break;
                }
                if (!World.contains(posX, posY, World.viewRect) || isAtDest(destX, destY, phase))
                {
                    setPosition(destX, destY);
                    if (linked instanceof Unit)
                    {
                        ((Unit) linked).onCommand(this, 20, posX, posY, attributes[2]);
                    }
                    else
                    {
                        onCommand(this, 1001, posX, posY, 0);
                    }
                }
                if (stateTime > 200)
                {
                    onCommand(this, 1001, posX, posY, 0);
                }
                break;
            case 7:
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1001 effects. Mode 1 follows linked and ends in state 7 when its animation finishes.
     * Mode 2 rises 25 pixels (6400) in state 1 and ends on arrival. State 7 retires the unit.
     */
    private void updateInteract()
    {
        switch (state)
        {
            case 0:
                switch (attributes[4])
                {
                    case 1:
                        if (occupant.isFinished())
                        {
                            setState(7);
                            this.linked = null;
                            break;
                        }
                        if (this.linked instanceof EnemyUnit)
                        {
                            EnemyUnit owner = (EnemyUnit) this.linked;
                            if (owner.attachedTo != null)
                            {
                                // When a linked EnemyUnit rides something facing direction 0 or 4
                                // of eight, the effect sits 5 pixels back on x and 15 pixels back
                                // on y from the owner. Other facings and owners that ride nothing
                                // use the owner's position.
                                int dir = owner.attachedTo.directionOf(45);
                                if (dir != 0 && dir != 4)
                                {
                                    setPosition(((Entity) this.linked).posX, ((Entity) this.linked).posY);
                                    break;
                                }
                                setPosition(((Entity) this.linked).posX - 1280, ((Entity) this.linked).posY - 3840);
                                break;
                            }
                            setPosition(((Entity) this.linked).posX, ((Entity) this.linked).posY);
                            break;
                        }
                        if (this.linked != null)
                        {
                            setPosition(((Entity) this.linked).posX, ((Entity) this.linked).posY);
                        }
                        break;
                    case 2:
                        setDestPoint(posX, posY - 6400);
                        setState(1);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (attributes[4])
                {
                    case 2:
                        if (isAtDest(destX, destY, 1))
                        {
                            setState(7);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Type-13 damage display. On a hit (state 6) the frame becomes attributes[3] plus the step
     * count scaled by lost health. Example: 4 steps, maximum 100 and health 40 give 4 * 60 / 100 =
     * 2. A changed frame spawns an effect at the top centre of the screen rectangle, and zero
     * health ends in state 7. With no steps, health refills. Sound 15 plays on each hit.
     */
    private void updateBar()
    {
        switch (state)
        {
            case 6:
            {
                short steps = attributes[4];
                if (steps > 0)
                {
                    if (health <= 0)
                    {
                        health = 0;
                    }
                    int damageFrame = steps * (maxHealth - health) / maxHealth;
                    int frame = attributes[3] + damageFrame;
                    if (occupant.animation != frame)
                    {
                        // (left + right) >> 1 is the horizontal centre, since + binds tighter than
                        // >>.
                        World.spawnEffect(1, (Entity.tempQuad = computeScreenRect(Entity.tempQuad))[0] + Entity.tempQuad[2] >> 1,
                            Entity.tempQuad[1], 0, 23, 172, null);
                    }
                    setFrameIndex(frame);
                    setState(health <= 0 ? 7 : 0);
                }
                else
                {
                    health = maxHealth;
                }
                if (state != 7)
                {
                    setState(0);
                }
                World.playSound(15);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Type-22 checkpoint. It decides from World.engine's animation whether the engine counts as
     * present. It fires command 1001, notifies the mission and plays sound 16 when the engine
     * overlaps the screen rectangle while present, or when the checkpoint was noticed earlier and
     * is not mission-bound, not the last checkpoint and not inside checkpointArea.
     */
    private void updateProximity3()
    {
        boolean show;
        if (World.engine.attachedTo != null)
        {
            show = true;
        }
        else
        {
            show = false;
        }
        // Animations 45 to 52, 112 to 114 and 116 count as present; 117 keeps the riding value;
        // 118 counts when riding something that has stopped; other animations count when not
        // riding.
        switch (occupant.animation)
        {
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 112:
            case 113:
            case 114:
            case 116:
                show = true;
                break;
            case 117:
                break;
            case 118:
                if (show && World.engine.attachedTo != null && World.engine.attachedTo.distance == 0)
                {
                    show = true;
                    break;
                }
                show = false;
                break;
            default:
                if (!show)
                {
                    show = true;
                    break;
                }
                show = false;
                break;
        }
        if (World.isInPlayerBox(bounds))
        {
            noticed = true;
        }
        if (hasFlags(8))
        {
            noticed = false;
            show = false;
        }
        boolean reached = !(!noticed || mission != null || this == World.lastCheckpoint
            || World.contains(posX, posY, World.checkpointArea));
        computeScreenRect(Entity.tempQuad);
        boolean inside = Entity.overlapsRect(World.engine, Entity.tempQuad);
        if (reached || show && inside)
        {
            sendCommand(1001);
            notifyMission(show);
            World.playSound(16);
        }
    }

    /**
     * True while another lane follows laneIndex; checkpoint command 1001 advances laneIndex.
     */
    private static boolean hasMoreLanes()
    {
        return World.laneIndex + 1 < World.laneCount;
    }

    /**
     * Type 23 roams. In state 0 it waits for World.engine within attributes[4], then heads for a
     * random nearby point in state 4. Arriving switches to state 1, and arriving there starts
     * another run if World.engine is still near, or returns to 0.
     */
    private void updatePickup()
    {
        switch (state)
        {
            case 0:
                if (isInRange(World.engine, attributes[4]))
                {
                    placeRandom(attributes[4]);
                    setState(4);
                }
                break;
            case 1:
                if (isAtDest(destX, destY, 1))
                {
                    if (isInRange(World.engine, attributes[4]))
                    {
                        placeRandom(attributes[4]);
                        setState(4);
                        break;
                    }
                    setState(0);
                }
                break;
            case 4:
                if (isAtDest(destX, destY, 1))
                {
                    setState(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 24 repeats updatePickup's roaming cycle and adds hit state 6, which flees through state
     * 4 while health remains and ends in state 7 at zero.
     */
    private void updateDelivery()
    {
        switch (state)
        {
            case 0:
                if (isInRange(World.engine, attributes[4]))
                {
                    placeRandom(attributes[4]);
                    setState(4);
                }
                break;
            case 1:
                if (isAtDest(destX, destY, 1))
                {
                    if (isInRange(World.engine, attributes[4]))
                    {
                        placeRandom(attributes[4]);
                        setState(4);
                        break;
                    }
                    setState(0);
                }
                break;
            case 4:
                if (isAtDest(destX, destY, 1))
                {
                    setState(1);
                }
                break;
            case 6:
                if (health > 0)
                {
                    setState(4);
                    break;
                }
                health = 0;
                setState(7);
                break;
            default:
                break;
        }
    }

    /**
     * Type-102 sequence. In state 1000 it sets tempQuad to a box around itself grown by 2560 (10
     * pixels), sends command 27 to its target and puts World.engine in state 1015. It then steps
     * from 2001 to 2003, while 2002 returns to 0.
     */
    private void updateDrop()
    {
        switch (state)
        {
            case 1000:
                Entity.tempQuad[0] = Entity.tempQuad[2] = posX;
                Entity.tempQuad[1] = Entity.tempQuad[3] = posY;
                World.expandRectUniform(Entity.tempQuad, 2560);
                target.sendCommand(27);
                setState(2001);
                World.engine.setState(1015);
                break;
            case 2001:
                setState(2003);
                break;
            case 2002:
                setState(0);
                break;
            default:
                break;
        }
    }

    /**
     * Types 27 and 32 after a launch: 2001 is the falling arc, 2002 a resting pause and 2003
     * removal; 1001 returns to 0 after attributes[6], and state 7 fades out.
     */
    private void updateExit()
    {
        switch (state)
        {
            case 7:
                updateSpawn2();
                break;
            case 1001:
                if (stateTime >= attributes[6])
                {
                    setState(0);
                }
                break;
            case 2001:
                // Falling: phase holds the vertical speed, layer the height
                if (phase < 0 && layer <= 0)
                {
                    layer = 0;
                    if (type == 27)
                    {
                        setState(2002);
                        setFrameIndex(GLLib.randomInRange(0, 10) + 12);
                    }
                    else
                    {
                        finishExit();
                    }
                }
                else
                {
                    // Gravity is 1200 per tick. A launch at 5120 gains 5120, 3920, 2720, 1520 and
                    // 320 in height, then loses growing amounts until both speed and height are at
                    // or below zero.
                    layer += phase;
                    phase -= 1200;
                }
                // The speech actor follows the target's height.
                if (speechActor != null)
                {
                    speechActor.layer = target.layer;
                }
                break;
            case 2002:
                if (stateTime > 2000)
                {
                    finishExit();
                }
                break;
            case 2003:
                World.removeEntity(this);
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Moves to removal and clears the frame (-1).
     */
    private void finishExit()
    {
        setState(2003);
        setFrameIndex(-1);
    }

    /**
     * Type-26 blast in state 0. It deals damage on animation frame 1 and decides its end on the
     * last frame; a mode-3 blast removes itself at frame 4.
     */
    private void updateSquad()
    {
        int hitKind = 3;
        switch (state)
        {
            case 0:
            {
                int frame = occupant.frame;
                // On the last frame, mode 1 waits 2000, then switches to mode 2 and replays once
                // from frame 10; other modes end in state 7.
                if (frame == occupant.frameCount() - 1)
                {
                    if (attributes[6] == 1)
                    {
                        if (stateTime > 2000)
                        {
                            attributes[6] = 2;
                            applyFrame(10, 1, true);
                        }
                        break;
                    }
                    setState(7);
                    break;
                }
                if (frame == 1)
                {
                    // On frame 1 each eligible unit within attributes[5] loses attributes[4]
                    // health, floored at 0, and receives command 15 with hit kind 4 for a mode-1
                    // blast and 3 otherwise; linked, when set, is named as the source.
                    if (attributes[6] != 3)
                    {
                        Unit[] units = World.units;
                        int count = World.unitCount;
                        if (attributes[6] == 1)
                        {
                            hitKind = 4;
                        }
                        short range = attributes[5];
                        for (int i = 0; i < count; i++)
                        {
                            Unit other = units[i];
                            boolean affected;
                            // Exclusions: units with flags 0x20000008; teammates of World.engine
                            // when a GameScene set the blast, except that scene itself; and type
                            // 3. Types 11, 13, 28 and 31 are hit, and other types are hit when
                            // they are EnemyUnits.
                            if (other.hasFlags(0x20000008))
                            {
                                affected = false;
                            }
                            else if (linked instanceof GameScene && other instanceof EnemyUnit && other.team == World.engine.team && other != linked)
                            {
                                affected = false;
                            }
                            else
                            {
                                switch (other.type)
                                {
                                    case 3:
                                        affected = false;
                                        break;
                                    case 11:
                                    case 13:
                                    case 28:
                                    case 31:
                                        affected = true;
                                        break;
                                    default:
                                        affected = other instanceof EnemyUnit;
                                        break;
                                }
                            }
                            if (affected && !other.isInactive() && isInRange(other, range))
                            {
                                other.health = (short) Math.max(0, other.health - attributes[4]);
                                if ((Entity) linked != null)
                                {
                                    other.onCommand((Entity) linked, 15, posX, posY, hitKind);
                                }
                                else
                                {
                                    other.onCommand(this, 15, posX, posY, hitKind);
                                }
                            }
                        }
                    }
                    break;
                }
                if (frame == 4 && attributes[6] == 3)
                {
                    World.removeEntity(this);
                }
                break;
            }
            case 7:
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Makes rider the target and snaps to its position.
     */
    final void attachTo(EnemyUnit rider)
    {
        this.target = rider;
        setPosition(rider.posX, rider.posY);
    }

    /**
     * For category 0, subtype 2 uses palette 1 when isBuilding and 2 otherwise, and subtypes 2 and
     * 32 take their alpha from attributes[20].
     */
    @Override
    void prepare(Animation2 zone)
    {
        int fallback = 2;
        int category = getCategory();
        int subtype = getSubtype();
        if (category == 0)
        {
            if (subtype == 2)
            {
                zone.palette = isBuilding() ? 1 : fallback;
                zone.setAlpha(attributes[20]);
            }
            else if (subtype == 32)
            {
                zone.setAlpha(attributes[20]);
            }
        }
    }

    /**
     * Walks tile by tile towards the point; returns false at the first blocked tile.
     */
    final boolean stepToward(int toX, int toY, int mode, int[] out, boolean swap)
    {
        boolean clear = true;
        int fromX = this.posX;
        int fromY = this.posY;
        // The XOR swap exchanges start and end, so the walk runs from the given point back to the
        // unit.
        if (swap)
        {
            int tempX = fromX ^ toX;
            toX ^= tempX;
            int tempY = fromY ^ toY;
            toY ^= tempY;
            fromX = tempX ^ toX;
            fromY = tempY ^ toY;
        }
        // out starts as the far end and is replaced by the first blocked sample.
        if (out != null)
        {
            out[0] = toX;
            out[1] = toY;
        }
        int motionX = toX - fromX;
        int motionY = toY - fromY;
        // Samples are 5120 (20 pixels) apart along the longer axis, plus one more; the last sample
        // is the end point and the start is not tested. Example: a move of 12800 by 2560 gives 2 +
        // 1 = 3 samples, each 4266 by 853 further on.
        int stepsX = motionX / 5120;
        int iterations = Math.abs(Math.abs(motionY) > Math.abs(motionX) ? motionY / 5120 : stepsX) + 1;
        if (iterations > 0)
        {
            int diffX = motionX / iterations;
            int diffY = motionY / iterations;
            int step;
            // Mode 5 starts from the second sample.
            if (mode == 5)
            {
                step = 2;
            }
            else
            {
                step = 1;
            }
            for (; step <= iterations; step++)
            {
                // The sample's pixel position divided by 20 gives the tile; + binds before >>.
                if (tileBlocked((diffX * step + fromX >> 8) / 20, (diffY * step + fromY >> 8) / 20, mode))
                {
                    if (out != null)
                    {
                        out[0] = fromX + diffX * step;
                        out[1] = step * diffY + fromY;
                    }
                    return false;
                }
            }
            return clear;
        }
        return clear;
    }

    /**
     * False when the target has no health, or when sameTeamCheck is set and both share a team (two
     * type-18 units excepted); otherwise canAttackTarget's cone and clear-path test decides.
     */
    final boolean canHitTarget(Unit other, int range, int angle, boolean sameTeamCheck)
    {
        return sameTeamCheck && (type != 18 || other.type != 18) && team == other.team || other.health <= 0
            ? false
            : canAttackTarget(other, range, angle);
    }

    /**
     * Tests the tiles the rectangle touches, edges included, through isTileBlocked, and returns
     * true at the first blocked one.
     */
    public final boolean overlapsBlocked(int[] rect)
    {
        boolean blocked = true;
        int x1 = (rect[0] >> 8) / 20;
        int y1 = (rect[1] >> 8) / 20;
        int x2 = (rect[2] >> 8) / 20;
        int y2 = (rect[3] >> 8) / 20;
        for (; x1 <= x2; x1++)
        {
            for (int y = y1; y <= y2; y++)
            {
                if (isTileBlocked(x1, y))
                {
                    return blocked;
                }
            }
        }
        return false;
    }

    /**
     * Shows the speech actor for a unit not hidden by flag 8. It is created through
     * World.registerUnit when flag 0x40000000 is set and none exists yet, or an existing one is
     * unhidden. Otherwise it is deactivated and dropped.
     */
    void updateSpeech(boolean show)
    {
        if (show && !hasFlags(8))
        {
            if (speechActor == null)
            {
                if (hasFlags(0x40000000) && this != null)
                {
                    new StringBuffer("#quy a.m_posz").append(posX);
                    speechActor = World.registerUnit((Actor) this);
                }
            }
            else
            {
                speechActor.clearFlags(8);
            }
        }
        else
        {
            clearSpeech();
        }
    }

    /**
     * Keeps the speech actor in step with enabling and disabling.
     */
    @Override
    final void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        updateSpeech(enabled);
    }

    /**
     * Draws in three passes by type: underlays (hero tile markers, the type-5 bubble), then the
     * body, then overlays (effects, aim marker, shadow).
     */
    @Override
    public final void paintBody(CanvasPainter painter)
    {
        switch (type)
        {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                // For a docked type-3 EnemyUnit that rides nothing and is the first or second
                // unit, the hero tile marker moves to its sprite position, flagged true for the
                // first and false for the second.
                if (enemy.dock != null && enemy.attachedTo == null)
                {
                    Entity first = World.firstUnit();
                    if (enemy == first && enemy.type == 3 && ((EnemyUnit) first).attachedTo == null)
                    {
                        World.moveHeroTile(enemy.occupant.posX, enemy.occupant.posY, true);
                    }
                    Entity second = World.secondUnit();
                    if (enemy == second && enemy.type == 3 && ((EnemyUnit) second).attachedTo == null)
                    {
                        World.moveHeroTile(enemy.occupant.posX, enemy.occupant.posY, false);
                    }
                }
                break;
            }
            case 5:
                if (World.uiMode != 17)
                {
                    // While a type-5 unit moves, the bubble plays animation 188, 180 or 172 for
                    // states 1001, 1002 and others, plus the 8-way direction, at the occupant's
                    // position.
                    if (distance > 0)
                    {
                        int frame;
                        switch (state)
                        {
                            case 1001:
                                frame = 188;
                                break;
                            case 1002:
                                frame = 180;
                                break;
                            default:
                                frame = 172;
                                break;
                        }
                        bubbleRoute.sprite.setAlpha(0);
                        bubbleRoute.setAnim(frame + directionOf(45), -1, false);
                        Actor.placeUnit(bubbleRoute, occupant.posX, occupant.posY);
                        break;
                    }
                    // When stopped, animation 196 plus direction is shown once state 1015 passes
                    // frame 4, and is kept until it reaches its last frame.
                    if (1015 == state && occupant.frame > 4
                        || bubbleRoute.animation == directionOf(45) + 196 && bubbleRoute.frame != bubbleRoute.frameCount() - 1)
                    {
                        bubbleRoute.sprite.setAlpha(0);
                        bubbleRoute.setAnim(directionOf(45) + 196, -1, false);
                        Actor.placeUnit(bubbleRoute, occupant.posX, occupant.posY);
                    }
                }
                break;
            default:
                break;
        }
        switch (type)
        {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                // Stunned units skip drawing on two ticks out of four, so they flicker.
                if (enemy.stunTicks > 0 && GLLib.tickCount % 4 < 2)
                {
                    break;
                }
                if (enemy.getCategory() == 2)
                {
                    // Category-2 units hand their aim arrays to the shared orientation before
                    // drawing. In state 1050, World.engine's protege also gets a beam from
                    // World.engine's sprite anchor.
                    Orientation orientation = World.orientation;
                    int[] aimA = enemy.aimA;
                    int[] aimB = enemy.aimB;
                    orientation.aimsX = aimA;
                    orientation.aimsY = aimB;
                    enemy.drawUnit(painter);
                    if (enemy.state == 1050)
                    {
                        GameScene hero = World.engine;
                        if (hero.protege == enemy)
                        {
                            hero.resolveMoveTarget(0);
                            World.drawBeam(painter, Entity.tempPair[0], Entity.tempPair[1], enemy.posX, enemy.posY);
                        }
                    }
                }
                else if (enemy.occupant != null)
                {
                    enemy.drawUnit(painter);
                }
                if (enemy.showBar && enemy instanceof GameScene && enemy.hasEnergy(100) && World.inputActive())
                {
                    int frame = enemy.directionOf(45) + 0;
                    EnemyUnit.ringSprite.setAnim(frame, -1);
                    Actor.placeUnit(EnemyUnit.ringSprite, enemy.targetAnchor.posX >> 8, enemy.targetAnchor.posY >> 8);
                }
                break;
            }
            case 12:
            {
                // The marker is skipped when input is inactive outside mode 5, or while
                // World.engine's targetAnchor is type 104 and the marker's target is not type 9.
                if (!World.inputActive() && attributes[11] != 5
                    || target != null && World.engine.targetAnchor != null && World.engine.targetAnchor.type == 104 && target.type != 9)
                {
                    break;
                }
                int drawX = 0;
                int drawY = 0;
                if (target != null)
                {
                    // Marker position in pixels: target plus offsets, moved back by half the
                    // height; each shift applies to the whole sum.
                    drawX = target.posX + attributes[6] >> 8;
                    drawY = target.posY + attributes[7] - (attributes[5] >> 1) >> 8;
                }
                // World.engine's home marker is removed once its target has no health.
                if (World.engine.homeUnit == this && target != null && target.health <= 0)
                {
                    deactivate(true);
                    World.engine.homeUnit = null;
                    break;
                }
                switch (attributes[11])
                {
                    case 0:
                    case 2:
                    {
                        final int DEFAULT_HEALTH_COLOR = 0xFF00FF00;
                        int color = DEFAULT_HEALTH_COLOR;
                        if (target != null)
                        {
                            int targetHpPercent = target.health * 100 / target.maxHealth;
                            // During World.engine's state 1004 the triangles turn white (-1) and
                            // the offsets sweep A to B to C while swapPose holds. Otherwise they
                            // reset to A and take their colour from the target's health: red below
                            // 50%, yellow below 80%, green above. Example: 30 of 50 health is 60%,
                            // so yellow.
                            if (World.engine.state == 1004)
                            {
                                color = -1;
                                if (activeOffsets == attackOffsetsA && swapPose)
                                {
                                    activeOffsets = attackOffsetsB;
                                }
                                else if (activeOffsets == attackOffsetsB && swapPose)
                                {
                                    activeOffsets = attackOffsetsC;
                                }
                                else if (activeOffsets == attackOffsetsC && swapPose)
                                {
                                    activeOffsets = attackOffsetsA;
                                    swapPose = false;
                                }
                            }
                            else
                            {
                                activeOffsets = attackOffsetsA;
                                swapPose = true;
                                if (targetHpPercent < 50)
                                {
                                    color = 0xFFFF0000;
                                }
                                else if (targetHpPercent < 80)
                                {
                                    color = 0xFFFFFF00;
                                }
                            }
                        }
                        // Each triangle is filled and outlined in black at its offset, and the
                        // translations are undone so the painter ends where it started.
                        painter.translate(drawX, drawY);
                        for (int i = 0; i < activeOffsets.length; i++)
                        {
                            short ox = activeOffsets[i][0];
                            short oy = activeOffsets[i][1];
                            short[] shapePoints = attackShapes[i];
                            painter.translate(ox, oy);
                            painter.setColor(color);
                            painter.fillTriangle(shapePoints[0], shapePoints[1], shapePoints[2], shapePoints[3],
                                shapePoints[4], shapePoints[5]);
                            painter.setColor(0xFF000000);
                            painter.drawLine(shapePoints[0], shapePoints[1], shapePoints[2], shapePoints[3]);
                            painter.drawLine(shapePoints[2], shapePoints[3], shapePoints[4], shapePoints[5]);
                            painter.drawLine(shapePoints[4], shapePoints[5], shapePoints[0], shapePoints[1]);
                            painter.translate(-ox, -oy);
                        }
                        painter.translate(-drawX, -drawY);
                        break;
                    }
                    case 3:
                        // Mode 3 draws frame 153 of a tile sprite; other modes draw the unit
                        // itself.
                        World.tileSprites[1][4].paintFrame(painter, 153, drawX, drawY, 0);
                        break;
                    default:
                        drawUnit(painter);
                        break;
                }
                break;
            }
            case 27:
            case 32:
                // Types 27 and 32 are drawn raised by half their height: layer 5120 raises them 10
                // pixels.
                if (state != 0)
                {
                    occupant.setPosition(posX >> 8, posY - (layer >> 1) >> 8);
                    drawUnit(painter);
                }
                break;
            case 101:
                // Type 101 draws a tether when more than 70 pixels from its anchor (attributes[3]
                // and [4] in pixels). It turns toward the anchor so getOffsetX/Y give the point 70
                // pixels along, restores its facing, and draws from that point to itself.
                if (target != null && target.type != 104)
                {
                    painter.setColor(0xF16815);
                    int anchorX = attributes[3] << 8;
                    int anchorY = attributes[4] << 8;
                    final int S1 = 70 * 256;
                    if (World.approxDistance(anchorX - posX, anchorY - posY) >= S1)
                    {
                        int savedAnim = this.animState;
                        moveTowardPoint(anchorX, anchorY);
                        int lineX = getOffsetX(S1);
                        int lineY = getOffsetY(S1);
                        this.animState = savedAnim;
                        painter.drawLine(lineX >> 8, lineY >> 8, posX >> 8, posY >> 8);
                    }
                }
                break;
            case 102:
                // Type 102, while World.engine lacks flag 0x20000000, moves to its target's sprite
                // anchor and draws a beam from there to attributes[5], [6].
                if (state != 0 && !World.engine.hasFlags(0x20000000))
                {
                    target.resolveMoveTarget(0);
                    setPosition(Entity.tempPair[0], Entity.tempPair[1]);
                    World.drawBeam(painter, posX, posY, attributes[5] << 8, attributes[6] << 8);
                }
                break;
            case 1001:
                switch (attributes[4])
                {
                    case 1:
                        drawUnit(painter);
                        break;
                    case 2:
                        // Type 1001 in mode 2 draws linked as text in colour phase.
                        World.setTextColor(0, phase);
                        World.drawText(0, (String) linked, posX >> 8, posY >> 8, 3);
                        break;
                    default:
                        break;
                }
                break;
            default:
                drawUnit(painter);
                break;
        }
        switch (type)
        {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                switch (enemy.type)
                {
                    case 2:
                    {
                        GameScene hero = (GameScene) enemy;
                        // The hero effect is built on first use and shown while GameScene.stage
                        // counts down; when stage drops below 0, loaded is cleared, and without
                        // loaded the effect is dropped.
                        if (GameScene.loaded && GameScene.stage > 0)
                        {
                            if (hero.effect == null)
                            {
                                hero.effect = new Route(World.tileSprites[1][6], 0, 0);
                                hero.effect.setAnim(8, -1);
                            }
                            if (hero.effect != null)
                            {
                                if (--GameScene.stage < 0)
                                {
                                    GameScene.loaded = false;
                                    GameScene.stage = 0;
                                }
                                Actor.placeUnit(hero.effect, hero.occupant.posX, hero.occupant.posY);
                            }
                            break;
                        }
                        if (!GameScene.loaded && hero.effect != null)
                        {
                            hero.effect = null;
                        }
                        break;
                    }
                    case 3:
                        // Type 3 shows its effect 60 pixels up, and with attributes[5] of 3 a
                        // sight sprite 3 pixels to the side.
                        Actor.placeUnit(enemy.effect, enemy.occupant.posX, enemy.occupant.posY - 60);
                        if (enemy.attributes[5] == 3)
                        {
                            World.sightSprite.setAnim(1, -1);
                            World.sightSprite.setPosition(enemy.occupant.posX - 3, enemy.occupant.posY);
                            World.sightSprite.setLoops(1);
                            World.sightSprite.refreshSprite();
                        }
                        break;
                    default:
                        break;
                }
                if (enemy.state == 1006)
                {
                    Actor.placeUnit(enemy.effect, enemy.occupant.posX, enemy.occupant.posY);
                }
                break;
            }
            case 5:
                // The aim marker goes on the focused building type-5 unit while input is active
                // and World.engine is not in state 1015.
                if (isBuilding() && focusUnit == this && World.inputActive() && World.engine.state != 1015)
                {
                    Actor.placeUnit(aimRoute, occupant.posX, occupant.posY);
                }
                break;
            case 7:
                if (shadowRoute != null)
                {
                    shadowRoute.setPosition(occupant.posX, occupant.posY + 10);
                    shadowRoute.setLoops(1);
                    shadowRoute.refreshSprite();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the enemy's sprite anchor, in pixels, in attributes[5] and [6]; type 102 draws its
     * beam toward that point.
     */
    final void storeAnchor(EnemyUnit enemy)
    {
        enemy.resolveMoveTarget(0);
        attributes[5] = (short) (Entity.tempPair[0] >> 8);
        attributes[6] = (short) (Entity.tempPair[1] >> 8);
    }

    final void assignOrder(Unit other, int x, int y)
    {
        World.assignOrder(this, x >> 8, y >> 8, other);
    }

    /**
     * Saves health and state, two packed bytes each, after the base data; units with flag 16384
     * save nothing. readState reads the same fields in the same order, so the two must change
     * together.
     */
    @Override
    public void writeState(Stream stream)
    {
        if (!hasFlags(16384))
        {
            super.writeState(stream);
            stream.writePacked(health, 2);
            stream.writePacked((short) state, 2);
        }
    }

    /**
     * Stores the goal, faces it and enters state 2 unless already there, so the state timer is not
     * restarted.
     */
    public final void setDest(int x, int y, int layerHint)
    {
        this.destX = x;
        this.destY = y;
        moveTowardPoint(this.destX, this.destY);
        if (state != 2)
        {
            setState(2);
        }
    }

    /**
     * Aims at the centre of the 20-pixel tile containing (x, y) and sets distance so the trip
     * lasts the state's duration. Example: x at 60 pixels lies in tile 3, whose centre is 70
     * pixels. The duration is floored at 1, so a missing row (-1) or a zero cannot divide by zero.
     */
    public final void launchAt(int x, int y, int newState)
    {
        setDestPoint((x >> 8) / 20 * 20 + 10 << 8, (y >> 8) / 20 * 20 + 10 << 8);
        setState(newState);
        int duration = Math.max(1, getDuration());
        distance = World.approxDistance(destX - posX, destY - posY) / duration;
    }

    /**
     * Returns the first candidate that has the capability (-1 accepts any) and passes canReach.
     * Capability 3 searches the spawn manager's candidates when one exists; other values search
     * the visible decorations.
     */
    final Entity findTargetUnit(int capability, int range, int angle)
    {
        Vector candidates;
        if (capability == 3 && World.spawnParent != null)
        {
            candidates = ((SpawnManager) World.spawnParent).candidates;
        }
        else
        {
            candidates = World.visibleDecorations;
        }
        Entity found;
        for (int i = 0; i < candidates.size(); i++)
        {
            found = (Entity) candidates.elementAt(i);
            if ((capability == -1 || found.hasCapability(capability)) && canReach(found, range, 45))
            {
                return found;
            }
        }
        found = null;
        return found;
    }

    /**
     * Handles a command. The first switch covers commands shared across types; those that break
     * instead of returning (32 and unknown commands) go on to the per-type handler in the second
     * switch.
     */
    public final void onEvent(Entity sender, int command, int eventX, int eventY, int value)
    {
        switch (command)
        {
            case 10:
                clearTargets();
                return;
            case 13:
                onCreated();
                // After a load (last command 19), the current state is applied again to rebuild
                // its speed and frame.
                if (World.lastCommand == 19 && frameTable != null)
                {
                    setState(state);
                }
                return;
            case 17:
                switch (type)
                {
                    case 2:
                        if (state == 1057)
                        {
                            setState(0);
                        }
                        GameScene.onBlocked();
                        return;
                    case 5:
                        // A blocked type-5 unit stops. Unless it carries a GameScene or timer is
                        // still running, it turns: 30% of rolls turn back, 30% turn -45 degrees
                        // and the rest +45; it then waits 10 ticks.
                        distanceStep = 0;
                        distance = 0;
                        if (!(this.target instanceof GameScene) && timer <= 0L)
                        {
                            int roll = GLLib.randomInRange(0, 100);
                            if (roll < 30)
                            {
                                setAngle(animState + 180);
                            }
                            else if (roll < 60)
                            {
                                setAngle(animState - 45);
                            }
                            else
                            {
                                setAngle(animState + 45);
                            }
                            refreshPose(false);
                            timer = 10L;
                        }
                        return;
                    case 21:
                    {
                        // Type 21 stops both its target and its linked unit.
                        Unit carried = this.target;
                        this.target.distanceStep = 0;
                        carried.distance = 0;
                        Unit other = (Unit) this.linked;
                        ((Unit) this.linked).distanceStep = 0;
                        other.distance = 0;
                        return;
                    }
                    default:
                    {
                        boolean canWander;
                        // Builders turn 45 degrees either way. Other units pick a random facing
                        // and go idle, unless an EnemyUnit in state 2 reports isIdle, or an escort
                        // is set and the state is 2.
                        if (this instanceof EnemyUnit)
                        {
                            EnemyUnit enemy = (EnemyUnit) this;
                            if (enemy.isBuilder())
                            {
                                if (GLLib.randomInRange(0, 100) < 50)
                                {
                                    animState += 45;
                                }
                                else
                                {
                                    animState -= 45;
                                }
                                applyStateMove();
                                return;
                            }
                            canWander = !(state == 2 && enemy.isIdle());
                        }
                        else
                        {
                            canWander = true;
                        }
                        if (canWander && (escort == null || state != 2))
                        {
                            animState = GLLib.randomInRange(0, 360);
                            setState(0);
                        }
                        return;
                    }
                }
            case 18:
                // Resets an active unit, and what it rides, to idle and clears pending keys.
                if (!isInactive())
                {
                    setState(0);
                    if (this instanceof EnemyUnit)
                    {
                        EnemyUnit enemy = (EnemyUnit) this;
                        if (enemy.attachedTo != null)
                        {
                            enemy.attachedTo.setState(0);
                        }
                    }
                }
                GLLib.clearKeys();
                return;
            case 19:
            {
                boolean inZone = false;
                // Activates the unit when its position lies inside the bounds of an entity flagged
                // 0x400, and otherwise deactivates it unless hasFlags(0x10102000). Types 3 and 9
                // then reinitialise, and type 11 rebases its home.
                for (int i = 0; i < World.entityCount; i++)
                {
                    Entity zoneEntity = World.entityList[i];
                    if ((zoneEntity.flags & 0x400) != 0 && World.contains(posX, posY, zoneEntity.bounds))
                    {
                        inZone = true;
                        break;
                    }
                }
                if (inZone)
                {
                    activate();
                }
                else if (!hasFlags(0x10102000))
                {
                    deactivate(false);
                }
                switch (type)
                {
                    case 3:
                    case 9:
                        ((EnemyUnit) this).initState();
                        return;
                    case 11:
                        offsetHome();
                        return;
                    default:
                        return;
                }
            }
            case 20:
            {
                // Hit: the attacker receives command 1000 with the hit point. Units that are not
                // EnemyUnits lose attributes[2] health, floored at 0; EnemyUnit types get
                // onDonated instead.
                Unit attacker = (Unit) sender;
                short damage = attacker.attributes[2];
                attacker.onCommand(this, 1000, eventX, eventY, 0);
                if (!(this instanceof EnemyUnit))
                {
                    health = (short) Math.max(0, health - damage);
                }
                switch (type)
                {
                    case 2:
                    case 9:
                    case 18:
                    case 20:
                    case 34:
                        ((EnemyUnit) this).onDonated(attacker, damage);
                        break;
                    case 11:
                        // Type 11 remembers the attacker's carrier. At zero health it releases the
                        // carrier's escort link and dies; otherwise it enters hit state 6 no more
                        // than once per attributes[18] milliseconds.
                        this.linked = attacker.getCarrier();
                        if (health <= 0)
                        {
                            if (attacker.getCarrier() != null && attacker.getCarrier().escort == this)
                            {
                                attacker.getCarrier().escort = null;
                            }
                            this.linked = null;
                            health = 0;
                            kill();
                            setTarget((EnemyUnit) this.linked);
                            break;
                        }
                        if (System.currentTimeMillis() - timer <= attributes[18] && !firstTime)
                        {
                            break;
                        }
                        timer = System.currentTimeMillis();
                        firstTime = false;
                        setState(6);
                        break;
                    case 13:
                        setState(6);
                        break;
                    case 28:
                        if (health <= 0)
                        {
                            retire2();
                        }
                        break;
                    default:
                        break;
                }
                // A surviving unit posts hit effect 4, or 6 for type 13, at the hit point.
                if (health > 0)
                {
                    int effect = -1;
                    switch (type)
                    {
                        case 2:
                        case 9:
                        case 11:
                        case 18:
                        case 20:
                        case 34:
                            effect = 4;
                            break;
                        case 13:
                            effect = 6;
                            break;
                        default:
                            break;
                    }
                    if (effect != -1)
                    {
                        World.postMessage(1, eventX, eventY, 7, effect, null);
                        return;
                    }
                }
                return;
            }
            case 28:
                // Resets the variant, removes the shared overlay and goes idle.
                if (this instanceof EnemyUnit)
                {
                    ((EnemyUnit) this).setVariant(-1, -1);
                }
                if (overlayEntity != null)
                {
                    overlayEntity.setState(-2);
                    overlayEntity = null;
                }
                setState(0);
                return;
            case 32:
                switch (type)
                {
                    case 5:
                    {
                        byte previousBits = this.aimBits;
                        scalePercent = 96;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 33:
                setFacing(value);
                return;
            // Layer steps keep the speech actor at the same height.
            case 39:
                layer++;
                syncSpeechPos();
                return;
            case 40:
                layer--;
                syncSpeechPos();
                return;
            default:
                break;
        }
        switch (type)
        {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
                ((EnemyUnit) this).onMessage(sender, command, eventX, eventY, value);
                break;
            case 5:
                switch (command)
                {
                    case 25:
                        // Type 5 accepts an escort request when its rider accepts kind 2.
                        if (this.target != null && ((EnemyUnit) this.target).canAccept(2))
                        {
                            escort = (Unit) sender;
                            setGoal(eventX, eventY);
                        }
                        break;
                    case 27:
                        setState(1016);
                        break;
                    // Ends the autopilot and passes the stop on to the rider.
                    case 29:
                        attributes[17] = 0;
                        attributes[19] = 0;
                        setState(0);
                        if (this.target != null)
                        {
                            this.target.sendCommand(29);
                        }
                        break;
                    // Mounting: sender becomes the rider, attributes[17] becomes 2 for
                    // World.engine and 1 for others, and the unit enters 1001 unless flagged
                    // 0x20000000. Missions on either side that are not in state 4 get command
                    // 1013, and a kind-6 mission makes this the pending scene. The rider is placed
                    // 1 unit below and flag 0x200000 cleared.
                    case 1000:
                    {
                        EnemyUnit rider = (EnemyUnit) sender;
                        if (focusUnit == this)
                        {
                            focusUnit = null;
                        }
                        this.target = rider;
                        attributes[17] = (short) (rider == World.engine ? 2 : 1);
                        if (!hasFlags(0x20000000))
                        {
                            setState(1001);
                        }
                        refreshPose(false);
                        if (attributes[4] == 2 && this.target != null)
                        {
                            this.target.animState = animState;
                            this.target.applyStateMove();
                        }
                        if (mission != null || rider.mission != null)
                        {
                            if (mission != null && mission.state != 4)
                            {
                                if (mission.attributes[1] == 6)
                                {
                                    GameScene.pendingScene = this;
                                    World.rebuildUi();
                                }
                                mission.sendCommand(1013);
                            }
                            if (rider.mission != null && rider.mission.state != 4)
                            {
                                rider.mission.sendCommand(1013);
                            }
                        }
                        rider.setPosition(posX, posY + 1);
                        if (hasFlags(0x200000))
                        {
                            clearFlags(0x200000);
                        }
                        break;
                    }
                    // Dismounting clears autopilot and escort. A visible unit of type 3, 9, 11 or
                    // 20 within range 1 keeps the unit rolling at 2 pixels (512) in 1001;
                    // otherwise it stops and idles. The mount World.engine leaves becomes the
                    // focus.
                    case 1001:
                    {
                        EnemyUnit rider = (EnemyUnit) sender;
                        this.target = null;
                        if (rider == World.engine)
                        {
                            focusUnit = this;
                        }
                        attributes[17] = 0;
                        attributes[19] = 0;
                        escort = null;
                        Unit[] units = World.units;
                        int count = World.unitCount;
                        boolean threatNear = false;
                        search:
                        for (int i = 0; i < count; i++)
                        {
                            Entity other = units[i];
                            switch (other.type)
                            {
                                case 3:
                                case 9:
                                case 11:
                                case 20:
                                    if (isInRange(other, 1) && !other.hasFlags(8))
                                    {
                                        threatNear = true;
                                        break search;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (threatNear)
                        {
                            setState(1001);
                            distanceStep = moveIncrement();
                            distance = 512;
                        }
                        else
                        {
                            distance = 0;
                            distanceStep = 0;
                            setState(0);
                        }
                        break;
                    }
                    // 1002 and 1003 are kept in phase; while phase is 1003, updateAiState pauses
                    // and the autopilot gives no input.
                    case 1002:
                        phase = 1002;
                        break;
                    case 1003:
                        phase = 1003;
                        break;
                    case 1004:
                        setGoal(eventX, eventY);
                        break;
                    // Passes the attacker to the rider's engage.
                    case 1006:
                    {
                        Unit other = (Unit) sender;
                        if (this.target instanceof EnemyUnit)
                        {
                            ((Unit) (EnemyUnit) this.target).engage(other);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Mission follow-ups: a stop advances kind-22 missions, and mounting retargets an
                // active kind-19 mission to its task actor.
                if (mission != null)
                {
                    switch (command)
                    {
                        case 29:
                            if (mission.attributes[1] == 22)
                            {
                                mission.incrementStep();
                            }
                            break;
                        case 1000:
                            if (Mission.isActive(mission) && mission.attributes[1] == 19)
                            {
                                mission.setTarget(Mission.findTaskActor(mission.attributes[13]));
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 11:
                switch (command)
                {
                    // Type 11 dies on hit kinds 3 and 4, the kinds updateSquad sends.
                    case 15:
                        switch (value)
                        {
                            case 3:
                            case 4:
                                this.linked = null;
                                escort = null;
                                health = 0;
                                kill();
                                setTarget((EnemyUnit) sender);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Mode 0 sets the escort to linked and sends 1000 for each living type-11 unit
                    // while this one is visible; mode 1 does it at once.
                    case 24:
                        switch (attributes[4])
                        {
                            case 0:
                            {
                                Unit[] units = World.units;
                                int count = World.unitCount;
                                for (int i = 0; i < count; i++)
                                {
                                    Unit other = units[i];
                                    if (other.type == 11 && !hasFlags(8) && other.health > 0)
                                    {
                                        escort = (Unit) this.linked;
                                        this.linked = (Unit) this.linked;
                                        sendCommand(1000);
                                    }
                                }
                                break;
                            }
                            case 1:
                                escort = (Unit) this.linked;
                                sendCommand(1000);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Follows the escort once the state's duration has passed.
                    case 1000:
                        if (escort != null && isReady())
                        {
                            moveToEntity(escort);
                            setDestFromEntity(escort);
                        }
                        break;
                    // After a random 2000 to 6000, walks to a random point in the home rectangle:
                    // origin attributes[5], [6] and size [7], [8], in pixels.
                    case 1001:
                        if (stateTime >= GLLib.randomInRange(2000, 6000))
                        {
                            Entity.tempQuad[0] = attributes[5] << 8;
                            Entity.tempQuad[1] = attributes[6] << 8;
                            Entity.tempQuad[2] = Entity.tempQuad[0] + (attributes[7] << 8);
                            Entity.tempQuad[3] = Entity.tempQuad[1] + (attributes[8] << 8);
                            int[] area = Entity.tempQuad;
                            setDestPoint(GLLib.randomInRange(area[0], area[2]), GLLib.randomInRange(area[1], area[3]));
                            setState(2);
                        }
                        break;
                    case 1002:
                        if (stateTime >= GLLib.randomInRange(2000, 6000))
                        {
                            setState(0);
                        }
                        break;
                    case 1003:
                        if (!hasFlags(8))
                        {
                            setState(5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                switch (command)
                {
                    // Checkpoint activation: it stays hidden when lanes loop and more follow,
                    // becomes the active checkpoint and joins World.checkpoints.
                    case 1000:
                        clearFlags(8192);
                        if (World.laneLooping && hasMoreLanes())
                        {
                            setFlags(8);
                        }
                        else
                        {
                            clearFlags(8);
                        }
                        setState(0);
                        activate();
                        noticed = false;
                        World.activeCheckpoint = this;
                        World.checkpoints.addElement(this);
                        break;
                    // Passing: it leaves the list, then either activates the next checkpoint in
                    // target and advances laneIndex, or finishes the lanes; it then deactivates
                    // and sets flags 8 and 8192.
                    case 1001:
                        if (this == World.activeCheckpoint)
                        {
                            World.activeCheckpoint = null;
                            World.checkpoints.removeElement(this);
                        }
                        if (hasMoreLanes() && this.target != null)
                        {
                            this.target.sendCommand(1000);
                            World.laneIndex++;
                        }
                        else
                        {
                            World.finishLanes(true);
                        }
                        deactivate(false);
                        setFlags(8200);
                        break;
                    default:
                        break;
                }
                break;
            case 27:
            case 32:
                switch (command)
                {
                    // Launch from the sender's sprite anchor. The height is twice the anchor's
                    // offset from the sender, the upward speed 5120 and the gravity 1200.
                    // computeJumpSpeed gives the flight time, and ground speed is the distance to
                    // the destination divided by it.
                    case 1000:
                    {
                        this.target = (Unit) sender;
                        this.destX = eventX;
                        this.destY = eventY;
                        this.target.resolveMoveTarget(0);
                        setPosition(Entity.tempPair[0], this.target.posY);
                        animState = this.target.animState;
                        phase = 5120;
                        layer = this.target.posY - Entity.tempPair[1] << 1;
                        setState(2001);
                        switch (type)
                        {
                            case 27:
                                setFrameIndex(7);
                                break;
                            case 32:
                                setFrameIndex(8);
                                break;
                            default:
                                break;
                        }
                        int flightTime = World.computeJumpSpeed(layer, 5120, -1200);
                        distance = World.approxDistance(this.destX - posX, this.destY - posY) / flightTime;
                        break;
                    }
                    case 1001:
                        setState(2003);
                        break;
                    case 1002:
                        setState(1001);
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (command)
                {
                    case 15:
                        if (value == 3)
                        {
                            retire2();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (command)
                {
                    // Type 31 takes the sender's attributes[4] as damage from hit kind 3; at zero
                    // it stops blocking, enters state 10 and deactivates.
                    case 15:
                    {
                        Entity other = (Unit) sender;
                        switch (value)
                        {
                            case 3:
                                health = (short) Math.max(0, health - other.attributes[4]);
                                if (health <= 0)
                                {
                                    setBlocking(false);
                                    setState(10);
                                    deactivate(false);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 100:
                switch (command)
                {
                    case 1000:
                        // Type 100 accepts an order when idle.
                        if (state == 0)
                        {
                            assignOrder((Unit) sender, eventX, eventY);
                            setState(1000);
                        }
                        break;
                    case 1001:
                        setState(1001);
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                switch (command)
                {
                    case 1000:
                        setState(7);
                        break;
                    case 1001:
                        setState(7);
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                switch (command)
                {
                    // Type 102 fires at the point with speed attributes[4] pixels and keeps the
                    // sender as its target.
                    case 1000:
                        setDestPoint(eventX, eventY);
                        setState(1000);
                        World.playSound(41);
                        distance = attributes[4] << 8;
                        this.target = (Unit) sender;
                        break;
                    case 1002:
                        setState(0);
                        break;
                    default:
                        break;
                }
                break;
            case 104:
                switch (command)
                {
                    case 1000:
                        World.issueOrder(this, 0, 0, (Unit) sender);
                        setState(1052);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors writeState. A GameScene restarts in state 0, and an EnemyUnit is respawned before
     * its state is applied.
     */
    @Override
    public void readState(Stream stream)
    {
        if (!hasFlags(16384))
        {
            super.readState(stream);
            health = (short) stream.readPacked(2);
            short savedState = (short) stream.readPacked(2);
            if (this instanceof EnemyUnit)
            {
                EnemyUnit enemy = (EnemyUnit) this;
                if (this instanceof GameScene)
                {
                    savedState = 0;
                }
                enemy.onSpawned();
            }
            setState(savedState);
        }
    }

    /**
     * stepToward returns true when no sample is blocked, so this is true when the path to other is
     * clear in mode.
     */
    final boolean isClearTo(Entity other, int mode)
    {
        return isBlockedAt(other.posX, other.posY, mode, null);
    }

    /**
     * Sets up a marker on carrier: sizes it, sets speed attributes[10] pixels and the mode, drifts
     * along 270 when taller than wide or 180 otherwise, and positions it at once so it appears in
     * place before its first update.
     */
    final void moveToward(Unit carrier, int mode)
    {
        this.target = carrier;
        initMarker();
        distance = attributes[10] << 8;
        attributes[11] = (short) mode;
        animState = attributes[5] > attributes[4] ? 270 : 180;
        updateCarry();
    }

    /**
     * Faces the point; the frame is refreshed when setAngle allowed the turn and the state has a
     * row.
     */
    final void moveTowardPoint(int x, int y)
    {
        if (setAngle(GLLib.fixedToDeg(GLLib.atan2Fixed(x - posX, y - posY))) && tableIndex != -1)
        {
            applyStateMove();
        }
    }

    /**
     * Eight 45-degree sectors, rounded by adding 22. Example: 200 gives 222 / 45 = 4.
     */
    final int angleSector(int angle, int step)
    {
        return World.wrap(angle + 22 + angleOffset(), 0, 360) / 45;
    }

    final boolean isBlockedAt(int x, int y, int mode, int[] out)
    {
        return stepToward(x, y, mode, out, false);
    }

    /**
     * While the mount of World.engine has been noticed, points inside World.rectArea count as
     * free. Otherwise the unit's box at the point is blocked when one of its four corner tiles is.
     */
    final boolean isAreaBlocked(int x, int y)
    {
        boolean blocked = false;
        if (World.engine.attachedTo != null && World.engine.attachedTo.noticed)
        {
            if (pointInArea(x, y))
            {
                return blocked;
            }
        }
        computeBounds(x, y, Entity.tempQuad);
        if (Entity.tempQuad != null)
        {
            int x1 = Entity.tempQuad[0] >> 8;
            int y1 = Entity.tempQuad[1] >> 8;
            int x2 = Entity.tempQuad[2] >> 8;
            int y2 = Entity.tempQuad[3] >> 8;
            int tileX1 = x1 / 20;
            int tileY1 = y1 / 20;
            int tileX2 = x2 / 20;
            int tileY2 = y2 / 20;
            if (isTileBlocked(tileX1, tileY1) || isTileBlocked(tileX2, tileY1) || isTileBlocked(tileX2, tileY2) || isTileBlocked(tileX1, tileY2))
            {
                blocked = true;
            }
        }
        else
        {
            blocked = true;
        }
        return blocked;
    }

    /**
     * Mode 1, where kind 20 blocks, for type 5 in state 1006 and for EnemyUnits in 1035; mode 0,
     * the default rule, otherwise.
     */
    public final boolean isTileBlocked(int tileX, int tileY)
    {
        int mode = 1;
        switch (type)
        {
            case 5:
                if (state != 1006)
                {
                    mode = 0;
                }
                break;
            default:
                if (this instanceof EnemyUnit && state == 1035)
                {
                    break;
                }
                mode = 0;
                break;
        }
        return tileBlocked(tileX, tileY, mode);
    }

    /**
     * Moves the current bounds by the offset to (x, y) and returns true when they overlap a
     * type-30 blocker in the same zone.
     */
    final boolean overlapsPlacement(int x, int y)
    {
        boolean overlaps = true;
        Unit[] blockers = World.blockers;
        int count = World.blockerCount;
        super.updateBounds();
        int[] motionQuad = {bounds[0] + x - posX, bounds[1] + y - posY, bounds[2] + x - posX, bounds[3] + y - posY};
        for (int i = 0; i < count; i++)
        {
            Unit blocker = blockers[i];
            if (blocker.type == 30 && blocker.zone == zone && World.intersects(motionQuad, blocker.bounds))
            {
                return overlaps;
            }
        }
        overlaps = false;
        return overlaps;
    }

    public final void setDestPoint(int x, int y)
    {
        setDest(x, y, layer);
    }

    public final void moveTo(int x, int y)
    {
        moveTowardPoint(x, y);
    }

    final Entity findUnitAt(int capability, int range)
    {
        return findTargetUnit(capability, range, 45);
    }

    final int[] computeBounds(int x, int y, int[] result)
    {
        return boundsAt(x, y, animState, result);
    }

    /**
     * Type 5 takes over the entity at index id unless it carries a GameScene. An EnemyUnit rider
     * attaches it and raises pendingAlert. Otherwise it becomes the target, the lane counter
     * restarts, autopilot mode 2 is set, a lane starts if there is none, and the unit heads for
     * its first stop.
     */
    void acquire(int id)
    {
        Unit other = (Unit) World.getEntryByIndex(id);
        if (other != null)
        {
            switch (type)
            {
                case 5:
                    if (!(target instanceof GameScene))
                    {
                        if (target instanceof EnemyUnit)
                        {
                            attributes[17] = 1;
                            ((EnemyUnit) target).attach(other);
                            pendingAlert = true;
                            break;
                        }
                        target = other;
                        attributes[18] = 0;
                        attributes[17] = 1;
                        attributes[19] = 2;
                        if (World.laneCount == 0)
                        {
                            World.startLane(other, 0, 0, 0);
                        }
                        seekNextTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the low six bits of a tile code (255 as is), reports a change to itself as command 32
     * with the old value, and for type 5 keeps the rider on its position and layer.
     */
    void setFacing(int code)
    {
        byte previous = this.aimBits;
        this.aimBits = (byte) (code != 255 ? code & 0x3f : code);
        if (previous != this.aimBits)
        {
            onCommand(this, 32, 0, 0, previous);
        }
        switch (type)
        {
            case 5:
                if (target instanceof EnemyUnit)
                {
                    target.setPosition(posX, posY + 1);
                    target.layer = layer;
                }
                refreshPose(false);
                break;
            default:
                break;
        }
    }

    final int directionOf(int step)
    {
        return dirIndex(animState, step);
    }

    /**
     * Rounds the facing to a multiple of step. Example: facing 100 with step 45 becomes 90.
     */
    final void turnAndMove(int step)
    {
        setAngle(directionOf(step) * step);
    }

    /**
     * Replays the frame for the current facing, looping when the state has no follow-on state.
     */
    final void rotateTo(int frameOffset)
    {
        aimAt(frameOffset, isNotIdle() ? -1 : 1, false);
    }

    /**
     * Checks the new angle against blocked tiles before turning.
     */
    final boolean setAngle(int angle)
    {
        boolean allowed = false;
        switch (type)
        {
            case 5:
            {
                boolean wasVertical = Entity.isVerticalDir(this.animState);
                boolean willBeVertical = Entity.isVerticalDir(angle);
                // Type 5's box swaps extents between vertical and horizontal facings, so such a
                // turn is refused when the turned box would overlap a blocked tile.
                if (!wasVertical && willBeVertical || wasVertical && !willBeVertical)
                {
                    boundsAt(posX, posY, angle, Entity.tempQuad);
                    if (overlapsBlocked(Entity.tempQuad))
                    {
                        break;
                    }
                }
            }
            // falls through
            default:
                allowed = true;
                break;
        }
        if (allowed)
        {
            this.animState = angle;
            // A carried rider turns with the unit.
            if (type == 5 && target instanceof EnemyUnit)
            {
                target.animState = this.animState;
            }
        }
        return allowed;
    }

    /**
     * Applies a state and its animation. Column 1 codes: -2 hides (flag 8), -3 shows, -4 and -1
     * leave the frame, and other values are a frame base, looped when the state has no follow-on.
     * State -2 deactivates; other states recompute bounds.
     */
    final void setState(int newState)
    {
        pending_state = -1;
        applyState(newState);
        if (tableIndex != -1)
        {
            int loops = isNotIdle() ? -1 : 1;
            int move = tableValue(1);
            if (move == -2)
            {
                flags |= 8;
            }
            else if (move == -3)
            {
                flags &= ~8;
            }
            else if (move != -4 && move != -1)
            {
                aimAt(move, loops, true);
            }
        }
        if (state == -2)
        {
            deactivate(true);
        }
        else
        {
            updateBounds();
        }
    }

    /**
     * Sends the unit to a random point between half and all of tiles * 20 pixels away in a random
     * direction; 5 tiles give 50 to 100 pixels.
     */
    final void placeRandom(int tiles)
    {
        int range = tiles * 20;
        int dist = GLLib.randomInRange(range >> 1, range) << 8;
        animState = GLLib.randomInRange(0, 360);
        setDestPoint(getOffsetX(dist), getOffsetY(dist));
    }

    final int tableValue(int column)
    {
        int index = this.tableIndex;
        return index < 0 ? -1 : (int) frameTable[index][column];
    }

    /**
     * Returns the unit position, or the position of point index in the current sprite frame. The
     * point is mirrored by bits 1 and 2 of the frame's low nibble, offset by the frame offset and
     * converted to fixed point. The result is the shared Entity.tempPair, so callers read it
     * before the next call.
     */
    final int[] resolveMoveTarget(int index)
    {
        Entity.tempPair[0] = posX;
        Entity.tempPair[1] = posY;
        Animation2 movement = occupant.sprite;
        int animId = occupant.animation;
        int animFrame = occupant.frame;
        int[] points = movement.frameFor(occupant.spriteFrame());
        int[] result;
        if (points == null)
        {
            result = Entity.tempPair;
        }
        else if (index << 1 > points.length)
        {
            result = Entity.tempPair;
        }
        else
        {
            int[] point = movement.transform(occupant.spriteFrame(), Entity.tempPair, 0, index);
            if (point != null)
            {
                int flip = movement.frameOffsets[movement.frameBytes[animId] + animFrame] & 0xf;
                if ((flip & 1) != 0)
                {
                    point[0] = -point[0];
                }
                if ((flip & 2) != 0)
                {
                    point[1] = -point[1];
                }
                point[0] += movement.getFrameOffsetX(animId, animFrame);
                int pointY = point[1];
                point[1] = movement.getFrameOffsetY(animId, animFrame) + pointY;
                Entity.tempPair[0] = posX + (point[0] << 8);
                Entity.tempPair[1] = posY + (point[1] << 8);
            }
            result = Entity.tempPair;
        }
        return result;
    }

    public final void setDestFromEntity(Entity other)
    {
        if (other != null)
        {
            setDest(other.posX, other.posY, other.layer);
        }
    }

    /**
     * Tile code tiles * 20 pixels ahead along the facing.
     */
    final int tileAhead(int tiles)
    {
        int x = getOffsetX(tiles * 20 << 8) >> 8;
        int y = getOffsetY(tiles * 20 << 8) >> 8;
        return World.getTileType(x / 20, y / 20);
    }

    /**
     * Stores the mode in attributes[4]; mode 3 starts in state 1018 and other modes in 0.
     */
    final void setHealthTier(int tier)
    {
        attributes[4] = (short) tier;
        if (attributes[4] == 3)
        {
            setState(1018);
        }
        else
        {
            setState(0);
        }
    }

    public final void moveToEntity(Entity other)
    {
        if (other != null)
        {
            moveTowardPoint(other.posX, other.posY);
        }
    }

    /**
     * Turns away from the given entity.
     */
    public final void faceEntity(Entity other)
    {
        animState = World.wrap(GLLib.fixedToDeg(GLLib.atan2Fixed(other.posX - posX, other.posY - posY)) + 180, 0, 360);
        if (tableIndex != -1)
        {
            applyStateMove();
        }
    }

    /**
     * A type-5 unit carries while it has a target and its lane counter in attributes[18] is below
     * laneCount.
     */
    boolean isCarrying()
    {
        boolean carrying = false;
        switch (type)
        {
            case 5:
                if (target != null && attributes[18] < World.laneCount)
                {
                    carrying = true;
                }
                break;
            default:
                break;
        }
        return carrying;
    }

    /**
     * Returns the current target, counts it in attributes[18] and moves target on to
     * target.target.
     */
    Unit nextInLane()
    {
        Unit next = null;
        switch (type)
        {
            case 5:
                next = target;
                attributes[18]++;
                target = target.target;
                break;
            default:
                break;
        }
        return next;
    }

    /**
     * States 6, 7 and 17 to 20 count as inactive.
     */
    boolean isInactive()
    {
        return state == 7 || state == 6 || state == 18 || state == 19 || state == 20 || state == 17 || state == 20;
    }

    void syncSpeechPos()
    {
        if (speechActor != null)
        {
            speechActor.setPosition(posX, posY - 10);
            speechActor.layer = layer;
        }
    }

    public void clearSpeech()
    {
        if (speechActor != null)
        {
            speechActor.deactivate(true);
            speechActor = null;
        }
    }

    /**
     * Per-tick update: refreshes stateTime, advances the state when the current one finishes, then
     * runs the per-type logic.
     */
    @Override
    public void update()
    {
        stateTime = (GLLib.tickCount - spawnTick) * GameConfig.tickScale;
        boolean finished;
        // A state finishes when its duration (column 2) elapses, when that duration is 32767 and
        // the unit has stopped, or, without a duration, when the animation ends.
        if (tableIndex != -1 && tableValue(2) != 0)
        {
            if (stateTime >= tableValue(2))
            {
                finished = true;
            }
            else if (tableValue(2) == 32767 && distance == 0)
            {
                finished = true;
            }
            else
            {
                finished = false;
            }
        }
        else if (occupant != null && occupant.isFinished())
        {
            finished = true;
        }
        else
        {
            finished = false;
        }
        // A pending state wins over the row's follow-on state; stateTime is recomputed because
        // setState reset spawnTick.
        if (finished && pending_state != -1)
        {
            setState(pending_state);
            stateTime = (GLLib.tickCount - spawnTick) * GameConfig.tickScale;
        }
        else if (finished && tableIndex != -1 && tableValue(4) != -1)
        {
            setState(tableValue(4));
            stateTime = (GLLib.tickCount - spawnTick) * GameConfig.tickScale;
        }
        // Flag-4 units without a mission are hidden when out of view.
        if (hasFlags(4) && !isInView() && !hasFlags(8) && mission == null)
        {
            World.applyEffect(this, 8, true);
        }
        switch (type)
        {
            case 5:
            {
                // A rider flagged 0x20000000 freezes the unit in state 1000.
                if (this.target instanceof EnemyUnit && this.target.hasFlags(0x20000000))
                {
                    distanceStep = 0;
                    distance = 0;
                    setState(1000);
                    break;
                }
                boolean jumped = false;
                // Jump check: with input active, speed at least attributes[9], not busy and a
                // kind-21 tile 60 pixels ahead, the landing point is predicted. If the path stays
                // in the zone and avoids kind 20, and the landing box is clear, the unit enters
                // 1006 and the rider 1036.
                if (World.inputActive() && distance >= attributes[9] && !isBusyState() && tileAhead(3) == 21)
                {
                    projectPosition(Entity.tempPair);
                    if (isBlockedAt(Entity.tempPair[0], Entity.tempPair[1], 7, null))
                    {
                        computeBounds(Entity.tempPair[0], Entity.tempPair[1], Entity.tempQuad);
                        if (!overlapsBlocked(Entity.tempQuad))
                        {
                            setState(1006);
                            if (this.target instanceof EnemyUnit)
                            {
                                ((EnemyUnit) this.target).setState(1036);
                            }
                            jumped = true;
                        }
                    }
                }
                if (!jumped)
                {
                    if (hasFlags(1024) && this.target != null && !this.target.hasFlags(1024))
                    {
                        this.target.activate();
                    }
                    // On animation end, or after a random 3500 to 6500, a unit facing 90 or 270 in
                    // 1001 or 1002 restarts its state and plays an idle frame, which the rider
                    // mirrors when it has a matching frame slot.
                    if (occupant.isFinished() || stateTime >= GLLib.randomInRange(3500, 6500))
                    {
                        int idleFrame;
                        switch (state)
                        {
                            case 1001:
                                if (animState == 90)
                                {
                                    idleFrame = idleFramesLeft[GLLib.randomInRange(0, 2)];
                                    break;
                                }
                                if (animState == 270)
                                {
                                    idleFrame = idleFramesLeft[GLLib.randomInRange(2, 4)];
                                    break;
                                }
                                idleFrame = -1;
                                break;
                            case 1002:
                                if (animState == 90)
                                {
                                    idleFrame = idleFramesRight[GLLib.randomInRange(0, 2)];
                                    break;
                                }
                                if (animState == 270)
                                {
                                    idleFrame = idleFramesRight[GLLib.randomInRange(2, 4)];
                                    break;
                                }
                                idleFrame = -1;
                                break;
                            default:
                                idleFrame = -1;
                                break;
                        }
                        if (idleFrame != -1)
                        {
                            setState(state);
                            if (this.target != null && this.target instanceof EnemyUnit)
                            {
                                EnemyUnit rider = (EnemyUnit) this.target;
                                int slot = rider.findFrameSlot(idleFrame);
                                if (slot != -1)
                                {
                                    rider.setFrame(slot, 1);
                                }
                            }
                            setFrame(idleFrame, 1);
                        }
                    }
                    boolean moved = false;
                    // The first time with a GameScene rider, or after pendingAlert, the siege
                    // starts: the unit stops and enters 1013 with sound 27.
                    if ((this.target instanceof GameScene && !heroFlag || pendingAlert && this.target instanceof EnemyUnit) && World.inputActive())
                    {
                        World.siegeStarted = true;
                        heroFlag = true;
                        pendingAlert = false;
                        distanceStep = 0;
                        distance = 0;
                        setState(1013);
                        World.playSound(27);
                        moved = false;
                    }
                    else if (!(this.target instanceof GameScene) && escort != null && this.target != null)
                    {
                        // Following an escort: when the rider has no home unit it closes in at 7
                        // pixels (1792); when it has one, the unit stops in 1021. Otherwise the
                        // rider takes the unit's facing.
                        boolean stopped = false;
                        if (!isEscorting())
                        {
                            if (state != 1020 && ((EnemyUnit) this.target).homeUnit == null)
                            {
                                distance = 1792;
                                setDestFromEntity(escort);
                            }
                            else if (((EnemyUnit) this.target).homeUnit != null)
                            {
                                distanceStep = 0;
                                setState(1021);
                                stopped = true;
                            }
                        }
                        if (stopped)
                        {
                            moved = false;
                        }
                        else
                        {
                            if (this.target != null)
                            {
                                this.target.animState = animState;
                                if (this.target.getSubtype() == 7)
                                {
                                    this.target.applyStateMove();
                                }
                                else
                                {
                                    ((EnemyUnit) this.target).alignRider(-1, false);
                                }
                            }
                            moved = true;
                        }
                    }
                    else
                    {
                        // Bits: 1 forward, 2 brake, 4/8 turn, 0x10 turn around, 0x20 jump
                        int input;
                        if (isBusyState())
                        {
                            input = 0;
                        }
                        else
                        {
                            // Autopilot (attributes[17] of 1) steers toward destX/destY from the
                            // sine and cosine of the bearing difference; with flag 16384 and move
                            // flag 3, a speed above attributes[9] drops to a quarter of it.
                            switch (attributes[17])
                            {
                                case 1:
                                    switch (this.phase)
                                    {
                                        case 1003:
                                            input = 0;
                                            break;
                                        default:
                                            if (hasFlags(16384) && hasMoveFlag(3) && distance > attributes[9])
                                            {
                                                distance = attributes[9] >> 2;
                                            }
                                            switch (state)
                                            {
                                                case 13:
                                                    input = 0;
                                                    break;
                                                case 1008:
                                                    input = 0;
                                                    break;
                                                case 1011:
                                                    input = 4;
                                                    break;
                                                case 1012:
                                                    input = 8;
                                                    break;
                                                default:
                                                {
                                                    // A positive sine below 248 adds a turn bit chosen
                                                    // by the sign of the cosine; a sine of zero or less
                                                    // turns the unit round on every eighth tick. Forward
                                                    // (1) is kept in both cases.
                                                    int delta = GLLib.atan2Fixed(destX - posX, destY - posY) - GLLib.degToFixed(animState);
                                                    int ahead = GLLib.sinFixed(delta);
                                                    if (ahead > 0)
                                                    {
                                                        if (ahead < 248)
                                                        {
                                                            input = (GLLib.cosFixed(delta) > 0 ? 4 : 8) | 1;
                                                            break;
                                                        }
                                                    }
                                                    else if (GLLib.tickCount % 8 == 0)
                                                    {
                                                        setAngle(animState + 180);
                                                        if (this.target instanceof EnemyUnit)
                                                        {
                                                            this.target.animState = animState;
                                                        }
                                                        applyStateMove();
                                                    }
                                                    input = 1;
                                                    break;
                                                }
                                            }
                                            break;
                                    }
                                    break;
                                case 2:
                                {
                                    // Manual control (attributes[17] of 2), from the aim angle
                                    // when useAltAim is set and from keys otherwise.
                                    if (World.useAltAim)
                                    {
                                        int aim = World.findAimAngle(255);
                                        if (aim == -1)
                                        {
                                            attributes[21] = 0;
                                            input = 0;
                                            break;
                                        }
                                        // relative is the aim against the facing rounded to 45
                                        // degrees. Ahead beyond 45 goes forward if allowed; 180
                                        // brakes, or when stopped turns round (16) or jumps (32,
                                        // once attributes[21] is set); 45 and 315 turn; other
                                        // sides turn by half-plane.
                                        int relative = World.wrap(aim - directionOf(45) * 45, 0, 360);
                                        if (GLLib.sinFixed(GLLib.degToFixed(relative)) > GLLib.sinFixed(GLLib.degToFixed(45)))
                                        {
                                            if (!World.canRelease() && !World.aimReady(attributes[16]))
                                            {
                                                input = 0;
                                                break;
                                            }
                                            input = 1;
                                            break;
                                        }
                                        if (relative == 180)
                                        {
                                            if (distance == 0 && attributes[21] != 1)
                                            {
                                                input = 16;
                                                break;
                                            }
                                            if (distance == 0 && attributes[21] == 1)
                                            {
                                                input = 32;
                                                break;
                                            }
                                            input = 2;
                                            break;
                                        }
                                        if (relative == 45 && distance >= 0)
                                        {
                                            if (distance == 0)
                                            {
                                                setAngle(animState + 45);
                                            }
                                            if (this.target != null)
                                            {
                                                if (distance == 0)
                                                {
                                                    this.target.animState = animState;
                                                    this.target.applyStateMove();
                                                    input = 0;
                                                }
                                                else if (distance > 0)
                                                {
                                                    input = 4;
                                                }
                                                else
                                                {
                                                    input = 0;
                                                }
                                            }
                                            else
                                            {
                                                input = 0;
                                            }
                                            applyStateMove();
                                            attributes[21] = 0;
                                            break;
                                        }
                                        if (relative == 315 && distance >= 0)
                                        {
                                            if (distance == 0)
                                            {
                                                setAngle(animState - 45);
                                            }
                                            if (this.target != null)
                                            {
                                                if (distance == 0)
                                                {
                                                    this.target.animState = animState;
                                                    this.target.applyStateMove();
                                                    input = 0;
                                                }
                                                else if (distance > 0)
                                                {
                                                    input = 8;
                                                }
                                                else
                                                {
                                                    input = 0;
                                                }
                                            }
                                            else
                                            {
                                                input = 0;
                                            }
                                            applyStateMove();
                                            attributes[21] = 0;
                                            break;
                                        }
                                        if (relative < 180 && distance >= 0)
                                        {
                                            input = 4;
                                            attributes[21] = 0;
                                            break;
                                        }
                                        if (distance >= 0)
                                        {
                                            attributes[21] = 0;
                                            input = 8;
                                            break;
                                        }
                                        input = 0;
                                        break;
                                    }
                                    // Keys: key 8, or a hold of attributes[16], forces forward
                                    // (0x40); key bit 4 brakes, or when stopped turns round or
                                    // jumps; bits 0x10 and 1 add turns.
                                    int keys = World.readInput();
                                    if (World.isKeyPressed(8) || World.isKeyHeldFor(8, attributes[16]) || World.isKeyHeldFor(1, attributes[16]))
                                    {
                                        keys |= 0x40;
                                        World.consumeInput();
                                    }
                                    if ((keys & 0x40) != 0)
                                    {
                                        input = 1;
                                    }
                                    else if ((keys & 4) != 0)
                                    {
                                        if (distance == 0 && attributes[21] != 1)
                                        {
                                            input = 16;
                                        }
                                        else if (distance == 0 && attributes[21] == 1)
                                        {
                                            input = 32;
                                        }
                                        else
                                        {
                                            input = 2;
                                        }
                                    }
                                    else
                                    {
                                        input = 0;
                                    }
                                    if ((keys & 0x10) != 0)
                                    {
                                        input |= 8;
                                    }
                                    if ((keys & 1) != 0)
                                    {
                                        input |= 4;
                                    }
                                    // The jump arming in attributes[21] is dropped once key 14 is
                                    // up.
                                    if (attributes[21] == 1 && !World.isKeyDown(14))
                                    {
                                        attributes[21] = 0;
                                    }
                                    break;
                                }
                                default:
                                    input = 0;
                                    break;
                            }
                        }
                        // A unit ridden by World.engine that coasts with no keys counts up to 12
                        // ticks, then brakes by half of attributes[6] each tick, floored at 0.
                        if (input == 0 && distance > 0 && GLLib.findLastKey() == -1 && this.target == World.engine)
                        {
                            if (stuckCounter < 12)
                            {
                                stuckCounter++;
                            }
                            if (stuckCounter == 12)
                            {
                                distanceStep -= attributes[6] >> 1;
                                distanceStep = distanceStep < 0 ? 0 : distanceStep;
                            }
                        }
                        if ((input & 0x400) == 0 && (input & 0x800) == 0)
                        {
                            if ((input & 0x200) != 0)
                            {
                                moved = true;
                            }
                            else if (input != 0 && state == 1014)
                            {
                                if (this.target != null)
                                {
                                    this.target.setState(1029);
                                }
                                setState(1015);
                                moved = false;
                            }
                            else
                            {
                                // Forward: distanceStep grows by the increment while it is not
                                // above it, so it tops out below twice the increment. Example:
                                // increment 100 gives 0, 100, 200 and then stays. A GameScene
                                // rider at or below attributes[9] resets stuckCounter and starts
                                // from rest with 100.
                                if ((input & 1) != 0)
                                {
                                    int increment;
                                    if (this.target instanceof GameScene && distance <= attributes[9])
                                    {
                                        stuckCounter = 0;
                                        if (distance == 0)
                                        {
                                            increment = 100;
                                        }
                                        else
                                        {
                                            increment = moveIncrement();
                                        }
                                    }
                                    else
                                    {
                                        increment = moveIncrement();
                                    }
                                    if (distanceStep <= increment)
                                    {
                                        distanceStep = increment + distanceStep;
                                    }
                                    if (this.target instanceof GameScene)
                                    {
                                        World.consumeInput();
                                    }
                                    moved = true;
                                }
                                else if ((input & 2) != 0 && distance > 0)
                                {
                                    // Braking removes twice attributes[6]; coasting removes
                                    // attributes[5].
                                    distanceStep -= attributes[6] << 1;
                                    moved = false;
                                }
                                else
                                {
                                    if (distance > 0)
                                    {
                                        distanceStep -= attributes[5];
                                    }
                                    moved = false;
                                }
                                // Bit 0x20 jumps (1013); bit 0x10 turns round into 1008 when the
                                // turn is allowed and the rider is not in 1004.
                                if ((input & 0x20) != 0)
                                {
                                    attributes[21] = 0;
                                    setState(1013);
                                    World.playSound(27);
                                    moved = true;
                                }
                                else if ((input & 0x10) != 0)
                                {
                                    if (this.target instanceof EnemyUnit && this.target.state != 1004)
                                    {
                                        if (setAngle(animState + 180))
                                        {
                                            this.target.animState = animState;
                                            setState(1008);
                                        }
                                        speechTick = 0;
                                    }
                                    moved = true;
                                }
                                else if ((input & 0xc) != 0)
                                {
                                    int turn = attributes[8];
                                    if ((input & 8) != 0)
                                    {
                                        turn = -turn;
                                    }
                                    // At rest a turn is a 90-degree pivot with animation 1010 for
                                    // bit 8 or 1009 for bit 4.
                                    if (distance == 0 && distanceStep == 0)
                                    {
                                        if ((input & 8) != 0)
                                        {
                                            if (this.target != null && !isBusyState())
                                            {
                                                if (setAngle(animState - 90))
                                                {
                                                    this.target.animState = animState;
                                                    setState(1010);
                                                }
                                                speechTick = 0;
                                            }
                                        }
                                        else if (this.target != null && !isBusyState())
                                        {
                                            if (setAngle(animState + 90))
                                            {
                                                this.target.animState = animState;
                                                setState(1009);
                                            }
                                            speechTick = 0;
                                        }
                                    }
                                    if (state != 1010 && state != 1009)
                                    {
                                        if (distance > 0)
                                        {
                                            // Moving turns apply attributes[8] degrees, and
                                            // crossing a 45-degree sector plays a lean: 1026 or
                                            // 1027 at or above attributes[10], 1024 or 1025 below.
                                            // Example: facing 20 and turn 5 give sectors (20 + 22)
                                            // / 45 = 0 and (25 + 22) / 45 = 1, so a lean plays.
                                            int newAngle = animState + turn;
                                            if (angleSector(animState, 45) != angleSector(newAngle, 45))
                                            {
                                                if ((input & 8) != 0)
                                                {
                                                    if (distance >= attributes[10])
                                                    {
                                                        setState(1026);
                                                        speechTick = 1;
                                                    }
                                                    else
                                                    {
                                                        setState(1024);
                                                        speechTick = 1;
                                                    }
                                                    if (this.target != null)
                                                    {
                                                        this.target.animState = animState + turn;
                                                    }
                                                }
                                                else if ((input & 4) != 0)
                                                {
                                                    if (distance >= attributes[10])
                                                    {
                                                        setState(1027);
                                                        speechTick = 1;
                                                    }
                                                    else
                                                    {
                                                        setState(1025);
                                                        speechTick = 1;
                                                    }
                                                    if (this.target != null)
                                                    {
                                                        this.target.animState = animState + turn;
                                                    }
                                                }
                                            }
                                            setAngle(turn + animState);
                                            distanceStep += attributes[15];
                                            if (speechActor != null)
                                            {
                                                speechActor.applyFrame(directionOf(45) + 16, -1, false);
                                            }
                                            moved = true;
                                        }
                                        else
                                        {
                                            setAngle(turn + animState);
                                            distanceStep += attributes[15];
                                            refreshPose(false);
                                        }
                                    }
                                    else
                                    {
                                        refreshPose(false);
                                    }
                                }
                                else if (GLLib.tickCount % 5 == 0)
                                {
                                    // Without input, every fifth tick rounds the facing to 45
                                    // degrees.
                                    refreshPose(true);
                                }
                            }
                        }
                        else
                        {
                            distanceStep = attributes[6];
                            distance = 2048;
                            moved = true;
                        }
                    }
                    // Below 2 pixels (512) with no acceleration the unit stops completely.
                    if (distanceStep <= 0 && distance < 512)
                    {
                        distanceStep = 0;
                        distance = 0;
                    }
                    // Speed cap; the rider is then placed 1 below the unit on its layer.
                    distance = Math.min(distance, attributes[11]);
                    if (this.target instanceof EnemyUnit)
                    {
                        this.target.setPosition(posX, posY + 1);
                        this.target.layer = layer;
                    }
                    updateAiState();
                    // During a siege, modes 1 and 2 compete for focus by distance to World.engine,
                    // unless World.engine is in 1057 or 1043, the unit plays animations 168 to
                    // 171, or the rider is World.engine's teammate. Hidden units, units out of
                    // view and a riding World.engine clear it.
                    if (World.siegeStarted && World.engine.state != 1057 && World.engine.state != 1043
                        && !(occupant.getAnimation() >= 168 && occupant.getAnimation() <= 171)
                        && (!(this.target instanceof EnemyUnit) || this.target.team != World.engine.team))
                    {
                        if (World.engine.attachedTo == null && (attributes[4] == 1 || attributes[4] == 2))
                        {
                            if (!hasFlags(8))
                            {
                                if (focusUnit != null && focusUnit != this
                                    && Entity.distanceBetween(this, World.engine) < Entity.distanceBetween(focusUnit, World.engine))
                                {
                                    focusUnit = this;
                                }
                                if (focusUnit == null)
                                {
                                    focusUnit = this;
                                }
                            }
                            else if (focusUnit == this)
                            {
                                focusUnit = null;
                            }
                        }
                        if (World.engine.attachedTo == null && this == focusUnit && (!focusUnit.isInView() || focusUnit.hasFlags(8)))
                        {
                            focusUnit = null;
                        }
                        if (focusUnit == this && hasFlags(8))
                        {
                            focusUnit = null;
                        }
                        if (World.engine.attachedTo != null)
                        {
                            focusUnit = null;
                        }
                    }
                    else if (!World.siegeStarted && focusUnit == this)
                    {
                        focusUnit = null;
                    }
                    switch (state)
                    {
                        case 0:
                            // Idle: a waiting unit parks in 1017, a ridden one moves to 1000, one
                            // with an escort moves to 2, and others may wander.
                            if (isWaiting())
                            {
                                setState(1017);
                                break;
                            }
                            if (this.target instanceof EnemyUnit)
                            {
                                setState(1000);
                                break;
                            }
                            if (escort != null)
                            {
                                setState(2);
                            }
                            maybeWander();
                            break;
                        case 2:
                            updateAiState();
                            break;
                        // Wander state 13: an escorting unit, once moving, keeps its route 40% of
                        // the time and switches to 2 otherwise; other units move into 1001, at 8
                        // pixels (2048) when not ridden by World.engine.
                        case 13:
                            if (isEscorting())
                            {
                                if (moved)
                                {
                                    if (GLLib.randomInRange(0, 100) < 40)
                                    {
                                        setDestPoint(destX, destY);
                                        break;
                                    }
                                    setState(2);
                                }
                                break;
                            }
                            if (moved)
                            {
                                if (World.engine != this.target)
                                {
                                    distance = 2048;
                                }
                                setState(1001);
                            }
                            break;
                        // Ridden idle 1000: under autopilot it goes to 13 when escorting and to
                        // 1001 when moving; under manual control it goes to 1001 when moving and
                        // may wander when stopped.
                        case 1000:
                            if (attributes[17] == 1)
                            {
                                if (isEscorting())
                                {
                                    setState(13);
                                }
                                if (distance > 0)
                                {
                                    setState(1001);
                                }
                                break;
                            }
                            if (distance > 0)
                            {
                                setState(1001);
                            }
                            if (distance == 0)
                            {
                                maybeWander();
                            }
                            break;
                        // Speed-band transitions; 1002 and 1003 also arm the jump flag
                        // attributes[21].
                        case 1001:
                            if (distance == 0)
                            {
                                setState(0);
                                break;
                            }
                            if (distance >= attributes[9])
                            {
                                setState(1002);
                            }
                            break;
                        case 1002:
                            if (distance < attributes[9])
                            {
                                setState(1001);
                            }
                            else if (distance >= attributes[10])
                            {
                                setState(1003);
                            }
                            attributes[21] = 1;
                            break;
                        case 1003:
                            if (distance < attributes[10])
                            {
                                setState(1002);
                            }
                            attributes[21] = 1;
                            break;
                        case 1006:
                            if (isDone())
                            {
                                setState(1002);
                            }
                            break;
                        // Turn-round animation: the speech actor plays 13 frames per direction
                        // from 74, and after 13 ticks the unit returns to 1000.
                        case 1008:
                            if (speechActor != null)
                            {
                                speechActor.applyFrame(directionOf(45) * 13 + 74 + speechTick, -1, false);
                            }
                            speechTick++;
                            if (speechTick % 13 == 0)
                            {
                                setState(1000);
                            }
                            break;
                        // Pivot animations show 8 frames per sector, from 346 for 1009 and from
                        // 178 for 1010, and return to 1000 after 8 ticks; the autopilot switches
                        // to 13 first.
                        case 1009:
                            if (attributes[17] == 1)
                            {
                                setState(13);
                            }
                            if (speechActor != null)
                            {
                                speechActor.applyFrame((angleSector(animState, 45) << 3) + 346 + speechTick, -1, false);
                            }
                            speechTick++;
                            if (speechTick == 8)
                            {
                                setState(1000);
                            }
                            break;
                        case 1010:
                            if (attributes[17] == 1)
                            {
                                setState(13);
                            }
                            if (speechActor != null)
                            {
                                speechActor.applyFrame((angleSector(animState, 45) << 3) + 178 + speechTick, -1, false);
                            }
                            speechTick++;
                            if (speechTick == 8)
                            {
                                setState(1000);
                            }
                            break;
                        // Carrier search: re-aim at the destination each tick and seek the next
                        // stop on arrival when no handover happened.
                        case 1011:
                            if (!tryUseCarrier())
                            {
                                setDestPoint(destX, destY);
                                if (isAtDest(destX, destY, 3))
                                {
                                    seekNextTarget();
                                }
                            }
                            break;
                        case 1012:
                            if (!tryUseCarrier())
                            {
                                setDestPoint(destX, destY);
                                if (isAtDest(destX, destY, 3))
                                {
                                    seekNextTarget();
                                }
                            }
                            break;
                        // 1013 moves to 1014 on its last frame; 1015 follows the table when its
                        // animation ends.
                        case 1013:
                            if (occupant.getFrame() == occupant.frameCount() - 1)
                            {
                                setState(1014);
                            }
                            break;
                        case 1015:
                            checkAnimDone();
                            break;
                        // 1017 and 1018 toggle as World.engine comes within range 5 or leaves it.
                        case 1017:
                            if (isInRange(World.engine, 5))
                            {
                                setState(1018);
                            }
                            break;
                        case 1018:
                            if (!isInRange(World.engine, 5))
                            {
                                setState(1017);
                            }
                            break;
                        // 1020 closes in on the escort at 7 pixels.
                        case 1020:
                            distance = 7 * 256;
                            if (escort != null)
                            {
                                moveToEntity(escort);
                            }
                            break;
                        // Lean states return to their speed band when the animation ends (unless a
                        // GameScene rides) or when speechTick counts down to 0.
                        case 1024:
                        case 1025:
                            if (!(this.target instanceof GameScene) && occupant.getFrame() == occupant.frameCount() - 1)
                            {
                                setState(1001);
                                break;
                            }
                            if (speechTick == 0)
                            {
                                setState(1001);
                                break;
                            }
                            speechTick--;
                            break;
                        case 1026:
                        case 1027:
                            if (!(this.target instanceof GameScene) && occupant.getFrame() == occupant.frameCount() - 1)
                            {
                                setState(1002);
                                break;
                            }
                            if (speechTick == 0)
                            {
                                setState(1002);
                                break;
                            }
                            speechTick--;
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 7:
                // Type 7 becomes the current scene when World.engine is within 2. A mission whose
                // attributes[8] matches attributes[3] turns away from it, and this unit is hidden
                // and loses its speech actor.
                if (isInRange(World.engine, 2))
                {
                    GameScene.currentScene = this;
                    if (mission != null && mission.attributes[8] == attributes[3])
                    {
                        String text = World.getString(118);
                        new StringBuffer().append(text).append(World.getString(119));
                        mission.faceEntity(this);
                        World.applyEffect(this, 8, true);
                        updateSpeech(false);
                    }
                }
                break;
            case 10:
                updateSpawn();
                break;
            case 11:
                // Type 11 runs its logic while input is active outside UI mode 8, or once dead;
                // otherwise it moves a blocked destination to a free spot.
                if (World.inputActive() && 8 != World.uiMode || health <= 0)
                {
                    // Out of view it either re-sends 1000 toward its escort or restores the escort
                    // from index attributes[12].
                    if (!isInView() && health > 0)
                    {
                        if (escort != null)
                        {
                            sendCommand(1000);
                            break;
                        }
                        if (attributes[12] != -1)
                        {
                            escort = (Unit) World.getEntryByIndex(attributes[12]);
                        }
                    }
                    switch (state)
                    {
                        case 0:
                            // Idle choice, in order: the escort named by index, World.engine when
                            // near, or a living linked unit; with none, command 1001 wanders. With
                            // an escort settled, command 24 starts following.
                            if (escort == null)
                            {
                                if (attributes[12] != -1)
                                {
                                    escort = (Unit) World.getEntryByIndex(attributes[12]);
                                    sendCommand(1000);
                                    break;
                                }
                                if (isInRange(World.engine, attributes[9]) && escort != World.engine)
                                {
                                    escort = World.engine;
                                    sendCommand(1000);
                                    break;
                                }
                                if (linked == null || ((Unit) linked).health <= 0)
                                {
                                    sendCommand(1001);
                                    break;
                                }
                                escort = (Unit) linked;
                            }
                            else if (attributes[12] != -1)
                            {
                                escort = (Unit) World.getEntryByIndex(attributes[12]);
                                sendCommand(1000);
                                break;
                            }
                            sendCommand(24);
                            break;
                        case 1:
                            if (isInRange(World.engine, attributes[9]))
                            {
                                escort = World.engine;
                                sendCommand(1000);
                            }
                            break;
                        case 2:
                            if (isInRange(World.engine, attributes[9]) && escort != World.engine)
                            {
                                escort = World.engine;
                                linked = null;
                                sendCommand(1000);
                                break;
                            }
                            // Follow state 2: before stateTime reaches phase, the escort is
                            // re-targeted while it moves. Reaching attributes[10] sends 1003;
                            // otherwise the destination follows a moving escort.
                            if (escort != null)
                            {
                                if (stateTime < this.phase)
                                {
                                    if (escort.state == 1 || escort.state == 2)
                                    {
                                        setDestFromEntity(escort);
                                    }
                                }
                                else
                                {
                                    this.phase = 0;
                                }
                                if (isInRange(escort, attributes[10]))
                                {
                                    sendCommand(1003);
                                    break;
                                }
                                if (escort.state != 1 && escort.state != 2)
                                {
                                    break;
                                }
                                setDestFromEntity(escort);
                                break;
                            }
                            // Arrival is when both axis distances are under one step's length.
                            if (GLLib.absInt(posX - destX) < distance
                                && GLLib.absInt(posY - destY) < distance)
                            {
                                setState(0);
                                break;
                            }
                            sendCommand(1002);
                            break;
                        // State 5 moves to 1004 with sound 43 once its duration has passed.
                        case 5:
                            if (isReady())
                            {
                                setState(1004);
                                World.playSound(43);
                                speechTick = 0;
                            }
                            break;
                        // Death: drops the escort, plays sound 44 and enters 17, from which
                        // updateSpawn2 fades it out.
                        case 7:
                            escort = null;
                            World.playSound(44);
                            setState(17);
                            break;
                        case 13:
                        case 1006:
                            if (!isReady() && !hasTargetReady())
                            {
                                break;
                            }
                            sendCommand(1000);
                            break;
                        case 17:
                            updateSpawn2();
                            break;
                        // Pause 1002: before a random deadline between 2500 and attributes[15],
                        // with the escort still, a choice is made on arrival; past the deadline
                        // one is made at once: follow, 1006 or 13.
                        case 1002:
                            if (escort == null)
                            {
                                setState(0);
                                break;
                            }
                            if (stateTime <= GLLib.randomInRange(2500, attributes[15]) && !hasTargetReady())
                            {
                                if (isWithinRangeOf())
                                {
                                    switch (GLLib.randomInRange(0, 3))
                                    {
                                        case 0:
                                            sendCommand(1000);
                                            break;
                                        case 1:
                                            setState(1006);
                                            break;
                                        case 2:
                                            setState(13);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            switch (GLLib.randomInRange(0, 3))
                            {
                                case 0:
                                    sendCommand(1000);
                                    break;
                                case 1:
                                    setState(1006);
                                    break;
                                case 2:
                                    setState(13);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1003:
                            // Patrol: a random start corner, then the next corner.
                            this.phase = (short) GLLib.randomInRange(0, 4);
                            patrolCorners();
                            setState(1002);
                            break;
                        // 1004 calls the escort at tick 2 and patrols after tick 3.
                        case 1004:
                            if (escort == null)
                            {
                                setState(0);
                            }
                            if (escort != null)
                            {
                                if (speechTick > 3)
                                {
                                    setState(1003);
                                    return;
                                }
                                if (speechTick == 2 && isEscortable(escort))
                                {
                                    ((EnemyUnit) escort).onEvent(this, 21, 0, 0, 0);
                                }
                            }
                            speechTick++;
                            break;
                        default:
                            break;
                    }
                    updateAssist();
                    break;
                }
                // A blocked destination is moved to a free spot.
                if (escort != null && World.isPointBlocked(destX, destY))
                {
                    int[] spot = World.findFreeSpot(this);
                    if (spot != null)
                    {
                        setDestPoint(spot[0], spot[1]);
                    }
                }
                break;
            case 12:
                updateCarryAnim();
                break;
            case 13:
                updateBar();
                break;
            case 19:
            {
                // Type-19 switch: a pointer hold outside the player box notifies the group. An
                // active switch out of view is shown in touch mode and hidden otherwise, together
                // with its drag-spot flag.
                boolean touching = false;
                if (!World.isInPlayerBox(bounds) && World.pointerHeld && World.pointerId == -1)
                {
                    notifyGroup();
                }
                if (World.activeSwitch == this && !isInView())
                {
                    if (World.isTouchMode())
                    {
                        if (hasFlags(8))
                        {
                            World.applyEffect(this, 8, false);
                            World.applyFlag(World.dragSpot, 8192, false);
                        }
                    }
                    else if (!hasFlags(8))
                    {
                        World.applyEffect(this, 8, true);
                        World.applyFlag(World.dragSpot, 8192, true);
                    }
                }
                // World.engine counts as touching by its animation, as in updateProximity3, with
                // 82 and 84 counting while riding; subtype 12 counts animation 3.
                if (occupant != null && !hasFlags(8) && World.isLayoutReady())
                {
                    int animKind = occupant.getAnimation();
                    int subtype = getSubtype();
                    boolean riding;
                    if (World.engine.attachedTo != null)
                    {
                        riding = true;
                    }
                    else
                    {
                        riding = false;
                    }
                    switch (subtype)
                    {
                        case 12:
                            if (animKind == 3)
                            {
                                touching = true;
                            }
                            break;
                        default:
                            switch (animKind)
                            {
                                case 45:
                                case 46:
                                case 47:
                                case 48:
                                case 49:
                                case 50:
                                case 51:
                                case 52:
                                case 112:
                                case 113:
                                case 114:
                                case 116:
                                    touching = true;
                                    break;
                                case 82:
                                case 84:
                                case 117:
                                    touching = riding;
                                    break;
                                case 118:
                                    if (riding && World.engine.attachedTo != null && World.engine.attachedTo.distance == 0)
                                    {
                                        touching = true;
                                    }
                                    break;
                                default:
                                    if (!riding)
                                    {
                                        touching = true;
                                    }
                                    break;
                            }
                            break;
                    }
                }
                if (touching)
                {
                    computeScreenRect(Entity.tempQuad);
                    boolean inside = Entity.overlapsRect(World.engine, Entity.tempQuad);
                    // The grab switch with attributes[5] of 1 starts cutscene 1 instead of
                    // notifying the mission.
                    if (this == World.grabUnit && inside && attributes[5] == 1 && !hasFlags(8) && 8 != World.uiMode)
                    {
                        World.cutsceneId = 1;
                        World.engine.lockAt(2);
                        World.queueScene(8, 6, 7);
                        break;
                    }
                    notifyMission(inside);
                }
                break;
            }
            case 22:
                updateProximity3();
                break;
            case 23:
                updatePickup();
                break;
            case 24:
                updateDelivery();
                break;
            case 26:
                updateSquad();
                break;
            case 27:
            case 32:
                updateExit();
                break;
            case 28:
                updateTrap();
                break;
            case 33:
                // Type 33 mode 1 respawns: after collection it stays hidden while phase counts up,
                // and shows again at 160.
                switch (attributes[4])
                {
                    case 1:
                        if (isInRange(World.engine, 2) && !hasFlags(8))
                        {
                            World.engine.collect((Entity) this, 1010);
                            World.applyEffect(this, 8, true);
                            this.phase = 0;
                        }
                        if (hasFlags(8))
                        {
                            this.phase++;
                            if (this.phase == 160)
                            {
                                World.applyEffect(this, 8, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Collection replaces the sprite with animation 76 at the screen position (world
                // pixels minus camera), with sound 35 for animations 20 and 100 and 34 otherwise;
                // the unit retires when that animation ends.
                if (isInRange(World.engine, 2) && !hasFlags(8) && occupant.getAnimation() != 76 && occupant.getAnimation() != -1)
                {
                    GameScene.currentScene = this;
                    World.engine.collect((Entity) this, 1010);
                    int screenX = (posX >> 8) - (World.cameraX >> 8);
                    int screenY = (posY >> 8) - (World.cameraY >> 8);
                    World.stopCamera();
                    if (occupant.getAnimation() != 20 && occupant.getAnimation() != 100)
                    {
                        World.playSound(34);
                    }
                    else
                    {
                        World.playSound(35);
                    }
                    occupant = new Route(World.tileSprites[1][4], screenX, screenY);
                    occupant.setAnim(76, 1);
                }
                if (occupant.isFinished() && occupant.getAnimation() == 76)
                {
                    setState(-2);
                }
                // An uncollected pickup expires after 30000; units flagged 16384 fade out in state
                // 7.
                switch (state)
                {
                    case 0:
                        if (stateTime > 30000)
                        {
                            setState(7);
                        }
                        return;
                    case 7:
                        if (hasFlags(16384))
                        {
                            updateSpawn2();
                        }
                        return;
                    default:
                        return;
                }
            case 35:
                // Type 35, except kind 7, is hidden while World.engine's inventory cannot accept
                // kind attributes[4] + 2, and is shown again when it can and the pickup is out of
                // view.
                if (attributes[4] != 7)
                {
                    if (World.engine.inventory != null && World.engine.canAccept(attributes[4] + 2))
                    {
                        if (hasFlags(8) && !isInView())
                        {
                            World.applyEffect(this, 8, false);
                        }
                    }
                    else if (!hasFlags(8))
                    {
                        World.applyEffect(this, 8, true);
                    }
                }
                switch (attributes[4])
                {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (isInRange(World.engine, 2) && !hasFlags(8))
                        {
                            GameScene.currentScene = this;
                            if (!hasFlags(8) && occupant.getAnimation() != 76 && occupant.getAnimation() != -1)
                            {
                                World.engine.collect((Entity) this, 1012);
                                int screenX = (posX >> 8) - (World.cameraX >> 8);
                                int screenY = (posY >> 8) - (World.cameraY >> 8);
                                // Collecting kind 7 counts a capture.
                                if (attributes[4] == 7)
                                {
                                    captureCount++;
                                }
                                World.stopCamera();
                                if (occupant.getAnimation() != 20 && occupant.getAnimation() != 100)
                                {
                                    World.playSound(34);
                                }
                                else
                                {
                                    World.playSound(35);
                                }
                                occupant = new Route(World.tileSprites[1][4], screenX, screenY);
                                occupant.setAnim(76, 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (occupant.isFinished() && occupant.getAnimation() == 76)
                {
                    setState(-2);
                }
                break;
            case 100:
                updateTimed();
                break;
            case 101:
                updateCombat();
                break;
            case 102:
                updateDrop();
                break;
            case 1001:
                updateInteract();
                break;
            default:
                break;
        }
    }

    /**
     * Drops links and the speech actor; a type-5 unit first retires a type-9 target whose
     * attributes[11] is 8.
     */
    void clearTargets()
    {
        switch (type)
        {
            case 5:
                if (target != null && target.type == 9 && target.attributes[11] == 8)
                {
                    target.setState(-2);
                    target = null;
                }
                break;
            default:
                break;
        }
        target = null;
        linked = null;
        escort = null;
        bubbleRoute = null;
        clearSpeech();
    }

    /**
     * Runs after a new state has been applied.
     */
    void onStateLeave()
    {
        switch (type)
        {
            case 5:
                switch (state)
                {
                    // Entering 1006 sends command 39 (layer up); onStateEnter sends 40 when
                    // leaving it, so the two balance. Pivots and states 1022 and 1023 cancel
                    // acceleration.
                    case 1006:
                        sendCommand(39);
                        break;
                    case 1009:
                    case 1010:
                    case 1022:
                    case 1023:
                        distanceStep = 0;
                        break;
                    default:
                        break;
                }
                if (isBusyState() && target instanceof EnemyUnit)
                {
                    target.setState(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs before the current state is replaced.
     */
    void onStateEnter()
    {
        switch (type)
        {
            case 5:
                switch (state)
                {
                    // Runs while the old state is still stored, so leaving 1006 sends 40.
                    case 1006:
                        sendCommand(40);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * The pending scene hides its sprite unless it carries an EnemyUnit.
     */
    @Override
    final void hideIfPending()
    {
        if (this == GameScene.pendingScene && !(target instanceof EnemyUnit))
        {
            setSpriteVisible(false);
        }
    }

    /**
     * Re-applies the current state's speed and timer before the base reset, then restarts tabled
     * units in state 0.
     */
    @Override
    public final void reinit()
    {
        applyState(state);
        super.reinit();
        if (frameTable != null)
        {
            setState(0);
        }
    }

    @Override
    final int[] updateBounds()
    {
        bounds = computeBounds(posX, posY, bounds);
        return bounds;
    }

    /**
     * Commits nextX/nextY as the position, halves distance, and tests the next step turned 90
     * degrees lower; returns true when that step needs no clipping. The facing is restored, while
     * position and speed keep their new values.
     */
    boolean tryRotate()
    {
        int savedAngle = this.animState;
        this.animState = World.wrap(this.animState - 90, 0, 360);
        distance >>= 1;
        posX = nextX;
        posY = nextY;
        nextX = getOffsetX(distance);
        nextY = getOffsetY(distance);
        boolean result = resolveTileCollision() == 0;
        this.animState = savedAngle;
        return result;
    }

    /**
     * Derives the facing from the occupant's animation index times the step. Example: type 5 with
     * animation 2 faces 90. Type 5 in animations 168 to 171 also sets the speech frame: 168 gives
     * (3 + 3) % 4 + 66 = 68.
     */
    @Override
    public final void onCreated()
    {
        if (occupant != null)
        {
            int step;
            switch (type)
            {
                case 2:
                case 3:
                case 9:
                case 18:
                case 20:
                case 34:
                    step = 90;
                    break;
                case 5:
                    if (occupant.animation >= 168 && occupant.animation <= 171 && speechActor != null)
                    {
                        speechActor.setFrameIndex((171 - occupant.animation + 3) % 4 + 66);
                    }
                    // falls through
                case 21:
                    step = 45;
                    break;
                default:
                    step = 360;
                    break;
            }
            animState = World.wrap(step * occupant.animation, 0, 360);
        }
    }

    final void applyStateMove()
    {
        rotateTo(tableValue(1));
    }

    final boolean isDone()
    {
        return occupant == null || isReady();
    }

    /**
     * Clips the next position against blocked tiles. Bit 1 blocks x, bit 2 blocks y.
     */
    final int resolveTileCollision()
    {
        // The facing is wrapped into 0 to 359 first, because the direction tests below assume that
        // range.
        if (animState < 0 || animState >= 360)
        {
            animState = World.wrap(animState, 0, 360);
        }
        // Direction flags from the facing: angles outside 90 to 270 move toward larger x, angles
        // above 180 toward smaller y, and angles between 0 and 180 toward larger y.
        boolean towardMaxX = !(animState >= 90 && animState <= 270);
        boolean towardMinX = animState > 90 && animState < 270;
        boolean towardMinY = animState > 180;
        boolean towardMaxY = animState < 180 && animState > 0;
        int minTileX = (bounds[0] >> 8) / 20;
        int minTileY = (bounds[1] >> 8) / 20;
        int maxTileX = (bounds[2] >> 8) / 20;
        int maxTileY = (bounds[3] >> 8) / 20;
        int extentX = bounds[2] - posX;
        int extentY = bounds[3] - posY;
        boolean otherX;
        int result;
        if (towardMinX || towardMaxX)
        {
            // A negative speed reverses the x direction; otherX keeps the other flag for the
            // corner check.
            if (distance < 0)
            {
                otherX = towardMinX;
                towardMinX = towardMaxX;
            }
            else
            {
                otherX = towardMaxX;
            }
            int column;
            // The column just beyond the box edge is tested across the box's rows.
            if (towardMinX)
            {
                column = minTileX - 1;
            }
            else
            {
                column = maxTileX + 1;
            }
            result = 0;
            for (int row = minTileY; row <= maxTileY; row++)
            {
                if (isTileBlocked(column, row))
                {
                    // Blocked toward smaller x: the limit is the far side of the blocking column
                    // plus the half-width extentX. Within 1 pixel of it the x axis is flagged;
                    // otherwise nextX is clamped to it. Example: blocking column 4 gives 5 * 20 *
                    // 256 = 25600 plus extentX.
                    if (towardMinX)
                    {
                        column++;
                        int edge = (column * 20 << 8) + extentX;
                        if (posX - edge < 256)
                        {
                            result = 1;
                        }
                        else if (nextX < edge)
                        {
                            nextX = edge;
                        }
                    }
                    else
                    {
                        // Toward larger x the limit is the near side of the blocking column, minus
                        // the half-width and one more pixel.
                        int edge = (column * 20 << 8) - extentX - 256;
                        if (edge - posX < 256)
                        {
                            result = 1;
                        }
                        else if (nextX > edge)
                        {
                            nextX = edge;
                        }
                    }
                    break;
                }
            }
        }
        else
        {
            result = 0;
            otherX = towardMaxX;
        }
        // The y axis works the same way on the row beyond the box.
        if (towardMinY || towardMaxY)
        {
            if (distance < 0)
            {
                boolean swap = towardMinY;
                towardMinY = towardMaxY;
                towardMaxY = swap;
            }
            int row;
            if (towardMinY)
            {
                row = minTileY - 1;
            }
            else
            {
                row = maxTileY + 1;
            }
            for (int column = minTileX; column <= maxTileX; column++)
            {
                if (isTileBlocked(column, row))
                {
                    if (towardMinY)
                    {
                        row++;
                        int edge = (row * 20 << 8) + extentY;
                        if (posY - edge < 256)
                        {
                            result |= 2;
                            break;
                        }
                        if (nextY < edge)
                        {
                            nextY = edge;
                        }
                        break;
                    }
                    int edge = (row * 20 << 8) - extentY - 256;
                    if (edge - posY < 256)
                    {
                        result |= 2;
                        break;
                    }
                    if (nextY > edge)
                    {
                        nextY = edge;
                    }
                    break;
                }
            }
        }
        // A move on both axes with no clip can still hit a corner tile, so the whole box is tested
        // at the next position and both axes are flagged when it overlaps.
        if (result == 0 && (towardMinX || otherX) && (towardMinY || towardMaxY))
        {
            computeBounds(nextX, nextY, Entity.tempQuad);
            if (overlapsBlocked(Entity.tempQuad))
            {
                result |= 3;
            }
        }
        // Flagged axes keep the current coordinate.
        if ((result & 1) != 0)
        {
            nextX = posX;
        }
        if ((result & 2) != 0)
        {
            nextY = posY;
        }
        return result;
    }

    /**
     * Looks at the first unit whose bounds overlap this unit's box at nextX/nextY but not its
     * current bounds, skipping self, target, hidden, inactive and other-zone units and the listed
     * passive types; when it blocks, the move is cancelled. Units already overlapping are skipped
     * so they can separate.
     */
    final boolean findBlockingUnit()
    {
        boolean blocked = false;
        Unit[] units = World.units;
        int count = World.unitCount;
        computeBounds(nextX, nextY, Entity.tempQuad);
        int i = 0;
        while (i < count)
        {
            Unit other = units[i];
            if (other == this || other == target || other.hasFlags(8) || target instanceof GameScene && World.engine.protege == other
                || other.isInactive() || zone != other.zone
                || other.type == 3 || other.type == 30 || other.type == 22 || other.type == 19 || other.type == 13 || other.type == 31
                || World.intersects(bounds, other.bounds) || !World.intersects(Entity.tempQuad, other.bounds))
            {
                i++;
                continue;
            }
            boolean isEnemy = other instanceof EnemyUnit;
            boolean heroRiding = target instanceof GameScene;
            int blocks;
            if (other.isInactive())
            {
                blocks = 0;
            }
            else
            {
                switch (type)
                {
                    // Type 5: non-enemy units block unless the unit is jumping. A free EnemyUnit
                    // is engaged instead of blocking, except when the leader unit without a rider
                    // meets a GameScene. Another type-5 unit blocks when one of the two carries a
                    // GameScene. Type 11 is engaged and does not block. Other types block.
                    case 5:
                        if (!isEnemy && state != 1006)
                        {
                            blocks = 1;
                        }
                        else
                        {
                            blocks = 0;
                        }
                        if (isEnemy)
                        {
                            EnemyUnit enemy = (EnemyUnit) other;
                            if (enemy.attachedTo == null)
                            {
                                if (!(target instanceof EnemyUnit) && this == World.leaderUnit && enemy instanceof GameScene)
                                {
                                    blocks = 1;
                                    break;
                                }
                                ((Unit) enemy).engage(this);
                            }
                        }
                        else
                        {
                            blocks = other.type == 5 ? !heroRiding && !(other.target instanceof GameScene) ? 0 : 1 : blocks;
                        }
                        if (other.type == 11)
                        {
                            other.engage(this);
                            blocks = 0;
                        }
                        break;
                    default:
                        blocks = 1;
                        break;
                }
            }
            if (blocks != 0)
            {
                nextX = posX;
                nextY = posY;
                blocked = true;
            }
            break;
        }
        return blocked;
    }

    public final void randomizeAngle()
    {
        animState = GLLib.randomInRange(0, 360);
        if (tableIndex != -1)
        {
            applyStateMove();
        }
    }

    /**
     * Types 2, 20, 5 and 11 try the sideways step; other types report no move.
     */
    final boolean tryMove()
    {
        boolean moved;
        switch (type)
        {
            case 2:
            case 20:
                moved = tryRotate();
                break;
            case 5:
            case 11:
                moved = tryRotate();
                break;
            default:
                moved = false;
                break;
        }
        return moved;
    }

    public final void kill()
    {
        health = 0;
        setState(7);
    }

    /**
     * On the last animation frame, moves on to the table's next state.
     */
    final void checkAnimDone()
    {
        if (occupant.frame == occupant.frameCount() - 1)
        {
            int next = tableValue(4);
            if (next != -1)
            {
                setState(next);
            }
            else
            {
                // Without a follow-on state the unit returns to 0.
                setState(0);
            }
        }
    }

    final boolean isWithinRangeOf()
    {
        return isAtDest(destX, destY, 1);
    }

    /**
     * After 4000 with input active, the sprite shows while tickCount % 8 is 5 to 7; after 10000
     * the unit is hidden and deactivated.
     */
    public final void updateSpawn2()
    {
        if (stateTime > 4000 && World.inputActive())
        {
            setSpriteVisible(GLLib.tickCount % 8 > 4);
            if (stateTime > 10000)
            {
                setFlags(8);
                deactivate(true);
            }
        }
    }

    /**
     * Scales the duration by 1000 / timeDiv into stateTime units. Example: duration 3 and timeDiv
     * 10 make the unit ready once stateTime passes 300.
     */
    final boolean isReady()
    {
        return stateTime > getDuration() * 1000 / GameConfig.timeDiv;
    }

    // Which row set of LevelDataTables each kind of unit takes is read from the states its code
    // uses; for most kinds that reading is a guess.
    final void initTable()
    {
        // Type-5 set-up: bubble sprite, shared table and 96% speed retention. A unit with zero
        // health and flag 0x201000 is revived at 100 before its mode picks the start state.
        bubbleRoute = new Route(World.tileSprites[0][2], 0, 0);
        frameTable = LevelDataTables.singleEntityDef;
        scalePercent = 96;
        if (health == 0 && hasFlags(0x201000))
        {
            maxHealth = 100;
            health = 100;
        }
        setHealthTier(attributes[4]);
    }

    /**
     * Finds the next stop. A role-11 rider walks its lane or ends the carry; a type-20 rider in
     * mode 2 searches spawn candidates within 100; a type-22 target walks its lane; otherwise the
     * first visible decoration within 26 is used. The stop also becomes an EnemyUnit rider's
     * destination.
     */
    final void seekNextTarget()
    {
        int capability = -1;
        int range = 26;
        Entity next;
        if (this.target instanceof EnemyUnit)
        {
            EnemyUnit rider = (EnemyUnit) this.target;
            if (rider.type != 2 && rider.attributes[5] == 11)
            {
                if (rider.isCarrying())
                {
                    next = rider.nextInLane();
                }
                else
                {
                    sendCommand(29);
                    next = null;
                }
            }
            else
            {
                if (rider.type == 20 && rider.attributes[15] == 2)
                {
                    capability = 3;
                    range = 100;
                }
                else
                {
                    range = 26;
                    capability = -1;
                }
                next = null;
            }
        }
        else if (this.target != null && this.target.type == 22)
        {
            if (!isCarrying())
            {
                sendCommand(29);
                return;
            }
            next = nextInLane();
        }
        else
        {
            next = null;
        }
        if (next == null)
        {
            next = findTargetUnit(capability, range, 45);
        }
        if (next != null)
        {
            if (this.target instanceof EnemyUnit)
            {
                this.target.destX = next.posX;
                this.target.destY = next.posY;
            }
            setDestFromEntity(next);
        }
    }

    final boolean isEscorting2()
    {
        return attributes[4] == 1 || attributes[4] == 2 || attributes[4] == 3;
    }

    /**
     * Per-type set-up when an actor is placed: tables, health, team and start states.
     */
    @Override
    public final void refreshBox()
    {
        switch (type)
        {
            case 2:
            {
                // The scene is registered and becomes World.engine before onCreated, health and
                // onSpawned run; state 0 comes last.
                GameScene hero = (GameScene) this;
                hero.frameTable = LevelDataTables.entityDefsA;
                hero.activate();
                World.registerScene(hero, true, 0);
                World.engine = hero;
                hero.onCreated();
                hero.maxHealth = hero.health = hero.attributes[4];
                hero.onSpawned();
                hero.setState(0);
                break;
            }
            case 3:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                enemy.initState();
                enemy.onCreated();
                enemy.setVariant(enemy.attributes[17], -1);
                enemy.rotateState = 4;
                switch (enemy.attributes[14])
                {
                    case 3:
                        enemy.initTable();
                        break;
                    case 6:
                        enemy.frameTable = LevelDataTables.entityDefsD;
                        break;
                    default:
                        if (enemy.attributes[5] != -1)
                        {
                            enemy.frameTable = LevelDataTables.defsS;
                        }
                        break;
                }
                enemy.maxHealth = enemy.health = enemy.attributes[15];
                break;
            }
            case 5:
                initTable();
                break;
            case 9:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                enemy.initState();
                enemy.onCreated();
                enemy.frameTable = LevelDataTables.entityDefsC;
                enemy.maxHealth = enemy.health = enemy.attributes[12];
                enemy.team = enemy.attributes[13];
                enemy.ridingCap = enemy.attributes[10];
                enemy.lifeTicks = 0;
                enemy.onSpawned();
                break;
            }
            case 10:
                frameTable = LevelDataTables.defsR;
                setState(0);
                break;
            case 11:
            {
                // Type 11 copies the shared table because the speed column of states 1, 2 and 1002
                // is set from attributes[16].
                int[] size = {LevelDataTables.entityDefsB.length, LevelDataTables.entityDefsB[0].length};
                frameTable = (short[][]) Array.newInstance(short.class, size);
                for (int i = 0; i < frameTable.length; i++)
                {
                    System.arraycopy(LevelDataTables.entityDefsB[i], 0, frameTable[i], 0, LevelDataTables.entityDefsB[i].length);
                }
                maxHealth = health = attributes[11];
                team = attributes[14];
                offsetHome();
                frameTable[findFrameIndex(1)][3] = attributes[16];
                frameTable[findFrameIndex(2)][3] = attributes[16];
                frameTable[findFrameIndex(1002)][3] = attributes[16];
                setState(0);
                escort = null;
                linked = null;
                timer = 0L;
                firstTime = true;
                break;
            }
            case 12:
                // Type-12 markers start at layer 25600.
                layer = 25600;
                break;
            case 13:
                health = maxHealth = attributes[5];
                World.registerEntity(this);
                break;
            case 18:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                enemy.initState();
                enemy.onCreated();
                switch (enemy.attributes[5])
                {
                    case 1:
                        enemy.frameTable = LevelDataTables.defsH;
                        enemy.isMounted = false;
                        break;
                    case 2:
                        enemy.isMounted = false;
                        enemy.frameTable = LevelDataTables.defsI;
                        break;
                    case 3:
                        enemy.isMounted = false;
                        enemy.frameTable = LevelDataTables.defsJ;
                        break;
                    case 5:
                        enemy.frameTable = LevelDataTables.defsK;
                        break;
                    default:
                        enemy.frameTable = LevelDataTables.defsL;
                        break;
                }
                enemy.maxHealth = enemy.health = enemy.attributes[11];
                enemy.ridingCap = enemy.attributes[10];
                enemy.team = 100;
                if (enemy.attributes[13] != 0)
                {
                    enemy.onSpawned();
                }
                break;
            }
            case 19:
                setState(0);
                break;
            case 20:
            {
                EnemyUnit enemy = (EnemyUnit) this;
                enemy.initState();
                enemy.onCreated();
                enemy.frameTable = LevelDataTables.tinyEntityDefs;
                enemy.maxHealth = enemy.health = enemy.attributes[11];
                enemy.ridingCap = enemy.attributes[10];
                enemy.team = enemy.attributes[16];
                enemy.onSpawned();
                break;
            }
            case 22:
            {
                Entity found = World.getEntryByIndex(attributes[4]);
                if (found instanceof Unit)
                {
                    target = (Unit) found;
                }
                if (hasFlags(8))
                {
                    setFlags(8192);
                    break;
                }
                setState(0);
                break;
            }
            case 23:
                if (hasFlags(1))
                {
                    animState += 180;
                    clearFlags(1);
                }
                animState = GLLib.randomInRange(0, 360);
                frameTable = LevelDataTables.defsO;
                break;
            case 24:
                if (hasFlags(1))
                {
                    animState += 180;
                    clearFlags(1);
                }
                animState = GLLib.randomInRange(0, 360);
                frameTable = LevelDataTables.defsP;
                break;
            case 27:
            case 32:
                frameTable = LevelDataTables.defsF;
                break;
            case 28:
                health = maxHealth = attributes[7];
                team = 1000;
                setState(0);
                break;
            case 30:
                // Type-30 blockers take their zone from attributes[4] and a layer of zone * 256.
                zone = (byte) attributes[4];
                layer = zone << 8;
                setState(0);
                break;
            case 31:
                frameTable = LevelDataTables.defsG;
                break;
            case 34:
            {
                EnemyUnit sniper = (EnemyUnit) this;
                sniper.team = 1;
                sniper.frameTable = LevelDataTables.defsM;
                sniper.health = sniper.maxHealth = sniper.attributes[4];
                World.bossUnit = sniper;
                sniper.onSpawned();
                sniper.path = null;
                sniper.resetPath();
                break;
            }
            case 37:
                frameTable = LevelDataTables.defsN;
                break;
            case 100:
                frameTable = LevelDataTables.entityDefsE;
                setState(0);
                break;
            case 101:
                // Type-101 arrival tolerance: attributes[1] / 20, at least 1. Example: 50 gives 2.
                phase = Math.max(attributes[1] / 20, 1);
                break;
            case 1001:
                switch (attributes[4])
                {
                    case 1:
                        applyFrame(attributes[3], 1, true);
                        break;
                    case 2:
                        phase = attributes[5];
                        frameTable = LevelDataTables.defsQ;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Builders start building once set up.
        if (this instanceof EnemyUnit)
        {
            EnemyUnit enemy = (EnemyUnit) this;
            if (enemy.isBuilder())
            {
                enemy.tickBuild();
            }
        }
    }

    /**
     * A type-5 unit mid-jump (1006) counts as hidden.
     */
    @Override
    final boolean isHidden()
    {
        boolean result;
        switch (type)
        {
            case 5:
                if (state == 1006)
                {
                    result = true;
                    break;
                }
                // falls through
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Type 12 is active in mode 5, types 100, 101, 102 and 104 are inactive, type 1001 is active
     * in mode 1, and other types are active.
     */
    @Override
    public final boolean isActive()
    {
        boolean result = false;
        switch (type)
        {
            case 12:
                if (attributes[11] == 5)
                {
                    result = true;
                }
                break;
            case 100:
            case 101:
            case 102:
            case 104:
                break;
            case 1001:
                switch (attributes[4])
                {
                    case 1:
                        result = true;
                        return result;
                    default:
                        return result;
                }
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * True when other lies within 90 degrees of the facing, where the cosine is positive.
     */
    final boolean isAhead(Unit other)
    {
        return GLLib.cosFixed(GLLib.atan2Fixed(other.posX - posX, other.posY - posY) - GLLib.degToFixed(animState)) > 0;
    }

    /**
     * Type 9 checks its group: when no unit of its type with group attributes[17] has health left,
     * loot for the group spawns, unless the mission is in state 5.
     */
    final void checkRespawn()
    {
        if ((type == 9 ? 17 : -1) != -1)
        {
            short groupId = attributes[17];
            if (groupId > 0 && (mission == null || mission.state != 5))
            {
                Unit[] units = World.units;
                int count = World.unitCount;
                for (int i = 0; i < count; i++)
                {
                    if (units[i] instanceof Unit)
                    {
                        Unit other = units[i];
                        if (other.type == type && other.attributes[17] == groupId && other.health > 0)
                        {
                            return;
                        }
                    }
                }
                // No unit of the group is left alive
                World.spawnLoot(groupId);
            }
        }
    }

    final void notifyGroup()
    {
        Vector pending = World.missionQueue;
        // Counting down keeps the walk valid if a command removes its entry from missionQueue.
        for (int i = pending.size() - 1; i >= 0; i--)
        {
            Mission pendingMission = (Mission) pending.elementAt(i);
            if (pendingMission != null && pendingMission.state == -1 && pendingMission.attributes[5] == group)
            {
                pendingMission.sendCommand(1000);
                World.refreshGroup();
            }
        }
    }

    /**
     * True in autopilot mode 2 (attributes[19]), or when the rider is an EnemyUnit other than
     * World.engine with role 11.
     */
    final boolean isEscorting()
    {
        return attributes[19] == 2 ? true : target != World.engine && target instanceof EnemyUnit ? ((EnemyUnit) target).getRole() == 11 : false;
    }

    /**
     * For a target of type 100 or 104, that target's own target; otherwise null.
     */
    final Unit getCarrier()
    {
        return target != null && (target.type == 100 || target.type == 104) ? target.target : null;
    }

    void setTarget(Unit unit)
    {
        if (mission != null)
        {
            mission.removeTarget(this);
        }
    }

    // Statics that GloftWWGU resets when the game starts again.
    static int unitBase;
    static boolean unitActive;
    static boolean unitLocked;
    static int unitTimer;
    static short[][] unitOffsetsA;
    static short[][] unitOffsetsB;
    static short[][] unitOffsetsC;
    static short[][] unitBoxes;
    static boolean unitReady;
    static int unitIndex;
    static int unitCounter;
    static Object unitFrames;
    static Object unitSprites;
    static Object unitSheet;
    static Object unitPalette;
    static Object unitMap;

    // State the callers of this class read and write under these names.
    int activationTime;
    static Route actorEffectAnim;
    static Route actorOverlayAnim;
    int ammo;
    int angle;
    Unit animation;
    int awareness;
    int[] cell;
    static int collectCount;
    static int collectTotal;
    static int collectedCount;
    static Unit current;
    Unit enemy;
    boolean floor;
    static Unit focusActor;
    int height;
    Unit host;
    static Route hudMarkerAnim;
    static Route hudPointerAnim;
    static int idCounter;
    static boolean intersectsBounds;
    Unit linkedEntity;
    boolean locked;
    int moveSpeed;
    static Unit nearbyVehicle;
    static short nextId;
    Unit nextUnit;
    int offsetX;
    int offsetY;
    Entity owner;
    int ownerGroup;
    Unit parent;
    Unit parentUnit;
    Unit partner;
    int pathInfo;
    int pathSeed;
    boolean prevMoveFlag;
    int rankValue;
    int refCount;
    Route route;
    static int serialCounter;
    int spawnX;
    int spawnY;
    static short spawnedTotal;
    static Unit struggleEffect;
    static int targetX;
    static int targetY;
    static int tmpX;
    static int tmpY;
    static int totalCount;
    static Unit unitHead;
    int unitKind;
    int zOrder;
    Unit mount;
    static Unit activeMenu;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    void addProjectile(Unit p0, int p1, int p2) {}
    void attachOwner(EnemyUnit p0) {}
    boolean canSee(EnemyUnit p0) { return false; }
    static int computePath(int p0, int p1) { return 0; }
    void destroy(boolean p0) {}
    int[] findSlot(int p0) { return null; }
    void finishTask() {}
    int getBlockedAxes() { return 0; }
    /**
     * Reads column 2 of the current row, so it yields -1 without a row; launchAt floors it at 1
     * and isReady scales it by 1000 / timeDiv.
     */
    int getDuration() { return tableValue(2); }
    Unit getOwner() { return null; }
    void haltPath() {}
    boolean hasMoveFlag(int p0) { return false; }
    boolean isAtDest(int p0, int p1, int p2) { return false; }
    boolean isBlocked(int p0, int p1, int p2, int[] p3, boolean p4) { return false; }
    boolean isEscortable(Unit p0) { return false; }
    boolean isIncapacitated() { return false; }
    boolean isMoving() { return false; }
    boolean isOnLeftOf(EnemyUnit p0) { return false; }
    static boolean isPushable(Unit p0) { return false; }
    boolean isRaised(int p0, int p1) { return false; }
    boolean isRideable() { return false; }
    void linkEntity(Entity p0, int p1, int p2, int p3, int p4) {}
    void onSpawned() {}
    void refreshSlot(int p0) {}
    void reset() {}
    void resetAnimation() {
        // A spawned unit plays the sprite its category and subtype name, from the animation in
        // attributes[3], as refresh gives a placed actor.
        int category = getCategory();
        occupant = new Route(category != 2 ? World.tileSprites[category][getSubtype()] : World.enemySprite, 0, 0);
        applyFrame(attributes[3], -1, false);
    }
    void resetCollision() {}
    void resetMotion() {}
    void resetPose() {}
    void setAction(int p0) {}
    void setAnchor(int p0, int p1) {}
    void setAnimState(int p0) {}
    void setBehavior(int p0) {}
    void setBlocking(boolean p0) {}
    void setControlMode(int p0) {}
    void setLinkState(int p0) {}
    void setMode(int p0) {}
    void setOffset(int p0, int p1) {}
    void setSpriteVisible(boolean p0) {}
    void setStance(int p0) {}
    static void setStruggleTarget(Unit p0, boolean p1) {}
    void stopMoving() {}
    boolean tryPlace(int p0, int p1, int p2, int[] p3) { return false; }
    void updateAnimation() {}
    boolean updatePath() { return false; }
    void updateState() {}
    void updateTarget() {}
    static final int AWARE_CALM = 0;
    static final int AWARE_HOSTILE = 1;
    Unit marker;
    Unit selectedUnit;
    Unit selected;
    int pendingScore;
    boolean active;
    void attachTo(Unit p0, int p1) {}
    void setVisible(boolean p0) {}
    void moveBy(int p0) {}
    void updatePosition() {}
    void remove() {}
    boolean canJump() { return false; }
    void followPathById(int p0) {}
    boolean hasNextPathNode() { return false; }
    Unit nextPathNode() { return null; }
    void onStateExit() {}
}
