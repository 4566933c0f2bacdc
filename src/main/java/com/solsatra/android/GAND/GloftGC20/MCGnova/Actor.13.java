/*
 * Runs per-frame behaviour for several kinds of game actor, plus the full-screen effects that an
 * actor of the effect kind draws. Each behaviour handler takes an event code. Codes -1 and -2 set
 * the actor up from its stats2 template. Code 0 runs one tick. Code 1 gets a proposed action in
 * nextAction, and the handler returns false to refuse some of them. Code 2 sets up whichever
 * action is now current. Codes 1002, 1005, 1027 and 1017 apply damage. The static arrays are
 * shared by all actors: the scratch rectangle, the route buffers, the particle tables and the
 * cached bitmaps. So their contents last only until the next call that writes them.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;
import app.obrora.BitmapWrapper;
import com.engine.graphics.paint.PaintState;

final class Actor implements Drawable2, Updatable {

    /**
     * Cached bitmap that drawBackground returns for effect 7. It is stored back each frame so
     * later frames reuse it.
     */
    private static BitmapWrapper frameBuffer;
    static Actor player;
    private static int keyUp;
    private static int attackPower;
    private static int savedState;
    private static int loadProgress;
    private static int cameraX2;
    private static int cameraY2;
    /**
     * Cached bitmap for effect 6, kept the same way as frameBuffer.
     */
    private static BitmapWrapper overlayImage;
    private static BitmapWrapper[] soundBank;
    private static int level = 7;
    private static int maxLives = 6;
    private static int animPhase = 0;
    /**
     * Shared four-int rectangle that scaleBounds fills. Each call overwrites it, so a caller must
     * read the result before the next scaleBounds call from any actor.
     */
    private static int[] scratchRect2 = new int[4];
    static boolean paused = false;
    /**
     * Indexed by the byteSprites values when effect 15 draws its streaks.
     */
    private static int[] colorTable = {-1428431909, -1145324613, 2004318071};
    /**
     * particleX, byteSprites and particleY are parallel 30-entry tables. Effect 15 draws only the
     * first gridSize (20) of them.
     */
    private static short[] particleX = new short[30];
    private static byte[] byteSprites = new byte[30];
    private static short[] particleY = new short[30];
    private static int gridSize = 20;
    private static boolean flagFocus = false;
    private static boolean flagLoop = false;
    /**
     * Effect 15 indexes this with savedState 0 or 1, or uses entry 0 when flagLoop is set.
     */
    static int[] flashColors = {-1996488705, -1426063361};
    /**
     * Packed in groups of six ints. Effect 8 reads x at offset 0, y at offset 1 and the frame at
     * offset 5 of each group.
     */
    private static int[] bulletData;
    /**
     * debrisX, debrisY, byteFlags and debrisSizes feed effect 10, which reads 80 entries from the
     * first three.
     */
    private static int[] debrisX;
    private static int[] debrisY;
    private static byte[] byteFlags;
    private static int[] debrisSizes;
    private static int direction;
    private static int aimScale;
    private static int[] routeCodes;
    private static int[] routeBuffer;
    private static int[] paletteIndex;
    private static Actor effectA;
    /**
     * Alternate target for handleInteraction. It is used only when it is non-null, lacks flags 32
     * and 1024, and the actor has stats2 flag 512.
     */
    private static Actor anchor;
    int nextState;
    int velY2;
    int velX;
    /**
     * The current action id in the behaviour handlers. drawEffects reads it as a duration in
     * ticks, or as three packed byte durations for effect 3.
     */
    int action;
    int posX2;
    int lastX = -86065491;
    /**
     * Ticks spent in the current action. drawEffects uses it as the progress of the effect.
     */
    public int stateTimer;
    Actor partner;
    /**
     * Template parameters for this actor. Each handler reads its own slots, for example the
     * spacing and speed in spawnChildren.
     */
    int[] stats2 = null;
    SoundEngine sprite;
    int flags3;
    private int posY;
    /**
     * Selects which effect drawEffects renders.
     */
    int flags2;
    public int timer;
    int[] stats;
    int[] bounds;
    int prevX;
    int kind;
    int posY2;

    /**
     * Behaviour for an actor that patrols and then either shoots (action 109) or charges (action
     * 110) at the player. While charging, touching the player knocks the player back and sends
     * this actor into its recovery action 116. Actions 112 to 116 form the hurt and death chain:
     * damage, then 114, 115 and finally 116, which resets the animation. Returns false only for
     * event 1 when it refuses action 112.
     */
    private boolean handleEvent2(int event, int nextAction) {
        boolean handled = true;
        switch (event) {
            case -2:
            case -1: {
                this.storeMoveX(0);
                this.dropToFloor();
                this.setAction(1);
                this.addFlag(32768);
                this.setBaseValue(this.stats2[10]);
                if (this.hasFlag2(4) && this.stats2[9] == 0) {
                    this.sprite.baseFrame = 0;
                    break;
                }
                this.sprite.baseFrame = this.stats2[9];
                break;
            }
            case 0: {
                // Cell types are 1-based, so type 3 passes frame flags index 2. This is skipped
                // while hurt (action 112).
                if (this.action != 112 && this.currentCellType() > 0) {
                    this.applyFrameFlags(this.currentCellType() - 1);
                }

                // With no ground ahead, the actor drops to the floor if the tile 10 pixels below
                // its centre is blocked. Otherwise it moves its anchor 10 pixels down.
                if (!this.canTurnAhead()) {
                    if (this.isBlockedTile(this.getColumnOffset(this.getCenterX(), this.posY2 + 10))) {
                        this.dropToFloor();
                    } else {
                        this.setAnchorY(this.posY2 + 10);
                    }
                }

                this.applyGravity(true);
                // A successful capture skips all action logic and movement for this tick.
                if (!this.tryCapture()) {
                    int zone = this.findZoneId(Actor.routeCodes);
                    switch (this.action) {
                        case 1:
                        case 106: {
                            // Attacks only start in route zone 0.
                            if (zone == 0) {
                                // An attack is wanted when the player faces this actor, or when
                                // their bounds overlap and stats2 flag 2 is clear. In the overlap
                                // case the actor also turns to follow the player.
                                boolean attack = player.isFacing(this);
                                if (Actor.intersects(this.bounds, player.bounds) && !this.hasFlag2(2)) {
                                    this.followTarget(player);
                                    attack = true;
                                }

                                if (attack && this.isBusyState()) {
                                    // The move counter rises by one each tick while the attack is
                                    // considered. Type 8 actors (stats2[6] == 8) wait until the
                                    // counter reaches 17 before they charge. Before that, they
                                    // shoot only once stateTimer passes 33. For example, counter
                                    // 10 with stateTimer 40 picks action 109, and counter 20 picks
                                    // 110.
                                    this.storeMoveX(this.getFrameValue() + 1);
                                    if (this.stats2[6] == 8 && this.getFrameValue() < 17) {
                                        if (this.stateTimer > 33) {
                                            this.hitTest(65536, 109);
                                        }
                                        break;
                                    }

                                    this.hitTest(65536, 110);
                                }
                            }
                            break;
                        }
                        case 109: {
                            this.storeMoveX(this.getFrameValue() + 1);
                            // Fires once the animation finishes, or on the first tick if stats2
                            // flag 16 is set.
                            if (this.sprite.isFinished() || this.stateTimer == 1 && this.hasFlag2(16)) {
                                int[] rect = this.scaleBounds(Actor.scratchRect2, 0);
                                // The shot starts at the midpoint of the scaled rectangle. A
                                // rectangle {100, 40, 140, 80} gives (120, 60).
                                int shotX = rect[0] + rect[2] >> 1;
                                int top = rect[1];
                                int shotY = rect[3] + top >> 1;
                                // Sequence 15 aims at angle 0, and each step away from it adds
                                // aimScale. When the actor faces right the angle is mirrored about
                                // Game.centerValue, keeping its sign. A positive a becomes
                                // centerValue - a, and a negative a becomes -centerValue - a.
                                int angle = (15 - this.sprite.sequenceId) * Actor.aimScale;
                                if (this.isFacingRight()) {
                                    if (angle >= 0) {
                                        angle = Game.centerValue - angle;
                                    } else {
                                        angle = -Game.centerValue - angle;
                                    }
                                }

                                // With stats2 flag 32 the aim is ignored: the shot goes straight,
                                // at centerValue when facing right and 0 otherwise.
                                this.createShot(0, 2560, shotX, shotY, this.hasFlag2(32) ? this.isFacingRight() ? Game.centerValue : 0 : angle);
                            }

                            this.clearPendingCommand();
                            break;
                        }
                        case 110: {
                            if (Actor.intersects(this.bounds, player.bounds)) {
                                // Knockback points away from this actor: -1024 when the actor is
                                // right of the player, otherwise 1024.
                                player.runCommand(1006, 320, this.getCenterX() > player.getCenterX() ? -1024 : 1024, -2176, this);
                                this.setAction(116);
                                this.spawn(1, true);
                                Game.setRange(12, 8, false);
                                break;
                            }

                            // turn around every eighth tick when moving away from the player
                            if ((this.stateTimer & 7) == 0 && (this.velX > 0) == (this.posX2 > player.posX2)) {
                                this.velX = -this.velX;
                                this.toggleActive();
                            }
                            break;
                        }
                        case 118: {
                            this.finishFrame();
                            break;
                        }
                        default: {
                            this.clearPendingCommand();
                            break;
                        }
                    }

                    // Movement is applied only while the actor is selectable. A capture skips it
                    // entirely.
                    if (this.isSelectable()) {
                        this.applyMove(false, true);
                    }
                }

                break;
            }
            case 1: {
                // Refuses a switch to 112 while not selectable, or when already in 112, so a hit
                // cannot restart the hurt action.
                if (nextAction == 112 && (!this.isSelectable() || this.action == 112)) {
                    handled = false;
                }
                break;
            }
            case 2: {
                switch (this.action) {
                    case 1:
                    case 106: {
                        this.setAnim(this.stats2[3]);
                        break;
                    }
                    case 5: {
                        this.sendNotify(56, 65536, 110);
                        break;
                    }
                    case 109: {
                        int dx = player.getCenterX() - this.getCenterX();
                        int dy = player.getCenterY() - this.getCenterY();
                        int ticks = Game.tickCount;
                        // The direction to the player picks a sequence through computeTileOffset.
                        // The actor then returns to action 1 after playing it.
                        this.changeAction(this.computeTileOffset(dx, dy, 15, 85), 1);
                        break;
                    }
                    case 110: {
                        this.findActorAt(Actor.routeBuffer);
                        this.moveBy2(2048, 0);
                        break;
                    }
                    case 112: {
                        // Damage taken is the shared loadProgress value. Reaching zero hp goes
                        // straight to the death action 114 instead of the knockback.
                        this.addCounter(-Actor.loadProgress);
                        if (this.getHp() <= 0) {
                            this.setAction(114);
                            break;
                        }

                        this.followTarget(player);
                        this.fillRect(Actor.routeBuffer, 65536, 110);
                        this.moveBy2(0, 0);
                        break;
                    }
                    case 114: {
                        Game.playSound(23);
                        this.fillBounds(Actor.routeBuffer, 115);
                        break;
                    }
                    case 115: {
                        // Action 115 plays sequence 68 and then moves on to 116, which ends the
                        // death chain.
                        this.changeAction(68, 116);
                        break;
                    }
                    case 116: {
                        if (this.hasFlag2(8)) {
                            this.spawnMarker(0, 0);
                        }

                        this.resetAnimation();
                        break;
                    }
                    case 118: {
                        this.retreat();
                        break;
                    }
                    default: {
                        this.findActorAt(Actor.routeBuffer);
                        break;
                    }
                }

                break;
            }
            case 1002:
            case 1005:
            case 1027: {
                // Any of these hits puts the actor into the hurt action 112. The damage itself is
                // applied when event 2 enters that action.
                this.setStateValue(4);
                this.hitTest(65536, 112);
                break;
            }
            default: {
                break;
            }
        }

        return handled;
    }

    /**
     * Builds a vertical column of template 67 pieces that all move at stats2[7] << 8, a speed with
     * eight fraction bits. Only a root actor, one without the Integer.MIN_VALUE flag, spawns
     * pieces. The pieces carry that flag so they never spawn their own. The pieces are count - 1
     * copies spaced stats2[6] apart from stats2[2], going down for a positive stats2[7] and up
     * otherwise. Here count = span / step plus 1 if the span divides evenly, else plus 2, so
     * stats2[6] must be nonzero. For example, span 100 and step 30 give count 5 and pieces at
     * offsets 30, 60, 90 and 120. On each tick the actor moves only while Game.entityHelper
     * exists; otherwise its vertical speed is held at zero. Always returns true.
     */
    private boolean spawnChildren(int event) {
        switch (event) {
            case -2:
            case -1: {
                this.nextState = 50;
                this.addFlag(32768);
                this.velY2 = this.stats2[7] << 8;
                if (!this.hasFlag2(Integer.MIN_VALUE)) {
                    int span = Math.abs(this.stats2[2] - this.stats2[8]);
                    int count = span / this.stats2[6] + (span % this.stats2[6] == 0 ? 1 : 2);
                    for (int index = 1; index < count; index++) {
                        Actor child = Actor.createFromTemplate(67, this.stats2, null);
                        child.addFlag(32768);
                        child.addFlag(2097152);
                        child.velY2 = this.stats2[7] << 8;
                        int start = this.stats2[2];
                        child.setAnchorY((this.stats2[7] > 0 ? 1 : -1) * index * this.stats2[6] + start);
                        child.addFlags2(Integer.MIN_VALUE);
                        child.wrapPosition();
                    }
                }

                break;
            }
            case 0: {
                if (Game.entityHelper != null) {
                    this.velY2 = this.stats2[7] << 8;
                    this.wrapPosition();
                } else {
                    this.velY2 = 0;
                }

                this.resetLayout();
                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    /**
     * Behaviour for an actor that lobs arcing shots (action 109) and strikes at close range
     * (action 105). It can also wait off-screen (action 122) and then drop in from the screen edge
     * it faces (action 123). The action ids match those in handleEvent2 but lead to different
     * moves. The early breaks during the tick, taken when entering action 118 or 105 or while
     * waiting in 122, skip applyMove for that tick.
     */
    private boolean handleInteraction(int event, int nextAction) {
        boolean handled = true;
        switch (event) {
            case -2:
            case -1: {
                this.dropToFloor();
                this.addFlag(32768);
                this.setBaseValue(this.stats2[6]);
                if (this.hasFlag2(2048)) {
                    this.hitTest(65536, 122);
                } else {
                    this.setAction(1);
                }

                if (this.hasFlag2(4) && this.stats2[7] == 0) {
                    this.sprite.baseFrame = 0;
                    break;
                }
                this.sprite.baseFrame = this.stats2[7];
                break;
            }
            case 0: {
                if (this.action == 122) {
                    // Waiting ends when the player is within 80 pixels vertically and within
                    // screenWidth - 100 horizontally. The target is then set on the screen edge
                    // the actor faces, 60 pixels plus the actor's height below the camera top.
                    if (Math.abs(Actor.player.posY2 - this.posY2) <= 80 && this.distanceTo(Actor.player) <= Drawable2.screenWidth - 100) {
                        if (this.isFacingRight()) {
                            this.setTarget(Game.cameraX + Drawable2.screenWidth, Game.cameraY2 + (this.bounds[3] - this.bounds[1]) + 60);
                        } else {
                            this.setTarget(Game.cameraX, Game.cameraY2 + (this.bounds[3] - this.bounds[1]) + 60);
                        }

                        this.setAction(123);
                    }

                    break;
                }

                Actor target = Actor.player;
                boolean anchorActive = Actor.anchor != null && !Actor.anchor.hasFlag(32) && !Actor.anchor.hasFlag(1024);
                if (this.hasFlag2(512) && anchorActive) {
                    target = Actor.anchor;
                }

                int frame = this.getFrameValue();
                this.storeMoveX(frame + 1);
                if (this.action != 112 && this.currentCellType() > 0) {
                    this.applyFrameFlags(this.currentCellType() - 1);
                }

                this.moveAlongGround();
                // Losing the ground ahead while direction is positive starts the landing action
                // 120.
                if (!this.canTurnAhead() && Actor.direction > 0 && this.action != 120) {
                    this.setAction(120);
                }

                // Touching the player's scaled bounds while the player is in action 16, and while
                // not on a special cell, sends this actor to 118. setAction returns whether the
                // switch was taken, and the tick stops only if it was.
                if (Actor.player.action == 16 && Actor.intersects(this.bounds, Actor.player.scaleBounds(Actor.scratchRect2, 0)) && this.currentCellType() <= 0 && this.setAction(118)) {
                    break;
                }

                boolean sameRow = Math.abs(this.posY2 - Actor.player.posY2) <= 60;
                // The close strike 105 needs the player within 30 pixels, rows no more than 60
                // apart, and the player facing this actor.
                if (this.distanceTo(Actor.player) <= 30 && sameRow && this.isSelectable() && this.action != 105 && Actor.player.isFacing(this) && this.setAction(105)) {
                    break;
                }

                if (Actor.intersects(this.bounds, Actor.player.bounds)) {
                    this.followTarget(Actor.player);
                }

                switch (this.action) {
                    case 1: {
                        if (Math.abs(target.posX2 - this.posX2) <= 200 && target.isFacing(this) && this.canTurnAhead()) {
                            this.setAction(109);
                        }

                        break;
                    }
                    case 105: {
                        int[] rect = this.scaleBounds(Actor.scratchRect2, 1);
                        // The strike hits only when the scaled rectangle has width, meaning
                        // rect[0] != rect[2], and that rectangle overlaps the player.
                        if (rect[0] != rect[2] && Actor.intersects(rect, Actor.player.bounds)) {
                            Actor.player.runCommand(1006, 160, this.getCenterX() > Actor.player.getCenterX() ? -2048 : 2048, -4352, this);
                        }

                        this.clearPendingCommand();
                        break;
                    }
                    case 106: {
                        if (frame >= 22 && Math.abs(target.posX2 - this.posX2) <= 200) {
                            this.followTarget(Actor.player);
                            this.setAction(109);
                        }

                        break;
                    }
                    case 109: {
                        // Fires on tick 2, or on tick 1 when stats2 flag 16 is set.
                        if (this.stateTimer == 2 || this.stateTimer == 1 && this.hasFlag2(16)) {
                            int[] rect = this.scaleBounds(Actor.scratchRect2, 0);
                            int dx = target.posX2 - Actor.countPoints(rect);
                            int dy = target.bounds[1] + 20 - Actor.midY(rect);
                            // Both speeds have eight fraction bits and cover the distance in 18
                            // ticks, so dx 90 gives (90 << 8) / 18 = 1280. An extra 62208 is
                            // subtracted from the scaled vertical distance before dividing. The
                            // shot's own moveBy(0, 384) then pulls it back into an arc.
                            int speedX = (dx << 8) / 18;
                            int speedY = ((dy << 8) - 62208) / 18;
                            Actor shot = this.createShot(2, 0, this.posX2, this.bounds[1], Game.halfLimit);
                            shot.setTarget(Actor.countPoints(rect), Actor.midY(rect));
                            shot.setPosition2(speedX, speedY);
                            shot.moveBy(0, 384);
                        }

                        this.clearPendingCommand();
                        break;
                    }
                    case 113: {
                        if (this.stateTimer >= 3) {
                            this.setAction(114);
                        }

                        break;
                    }
                    case 118: {
                        if (this.stateTimer == 5) {
                            this.followTarget(Actor.player);
                            this.setAction(106);
                        }

                        this.applyGravity(true);
                        break;
                    }
                    case 119: {
                        if (this.canTurnAhead() && this.sprite.sequenceId != 44) {
                            this.changeAction(44, 106);
                        }

                        this.clearPendingCommand();
                        break;
                    }
                    case 123: {
                        if (this.sprite.sequenceId != 44) {
                            // During the drop-in, the anchor slides inward two pixels per tick
                            // from 20 pixels inside the edge. Facing right with stateTimer 10, it
                            // sits at cameraX + screenWidth - 40.
                            this.setAnchorX(this.isFacingRight() ? Game.cameraX + Drawable2.screenWidth - 20 - (this.stateTimer << 1) : Game.cameraX + 20 + (this.stateTimer << 1));
                        }
                        // falls through to the landing check
                    }
                    case 120: {
                        // Lands when ground lies ahead, or when the actor is at or below the
                        // bottom of entityHelper's bounds. The loop then raises the anchor 60
                        // pixels at a time while that still holds and posY2 stays above 60, and
                        // only then snaps to the floor.
                        if ((this.canTurnAhead() || Game.entityHelper != null && this.posY2 >= Game.entityHelper.bounds[3]) && this.sprite.sequenceId != 44) {
                            this.changeAction(44, 106);
                            while ((this.canTurnAhead() || Game.entityHelper != null && this.posY2 >= Game.entityHelper.bounds[3]) && this.posY2 > 60) {
                                this.setAnchorY(this.posY2 - 60);
                            }

                            this.dropToFloor();
                        }

                        this.clearPendingCommand();
                        break;
                    }
                    default: {
                        this.clearPendingCommand();
                        break;
                    }
                }

                this.applyMove(false, true);
                break;
            }
            case 1: {
                // While in 113, only the death action 114 is accepted.
                if (this.action == 113) {
                    if (nextAction != 114) {
                        handled = false;
                    }
                    break;
                }

                if (this.action == 122) {
                    this.addFlags(128);
                }

                break;
            }
            case 2: {
                // Every newly entered action restarts the move counter.
                this.storeMoveX(0);
                switch (this.action) {
                    case 1:
                    case 106: {
                        this.setAnim(72);
                        this.halt();
                        break;
                    }
                    case 105: {
                        this.resetAndOrder(73, 106);
                        break;
                    }
                    case 109: {
                        this.changeAction(this.hasFlag2(64) ? 74 : 73, 106);
                        // The player's position at the moment of the throw is stored in stats[0]
                        // and stats[1].
                        this.stats[0] = Actor.player.posX2;
                        this.stats[1] = Actor.player.bounds[1] + 20;
                        Game.playSound(37);
                        break;
                    }
                    case 113: {
                        // Action 113 takes its velocity from the shared cameraX2 and cameraY2
                        // values.
                        this.velX = Actor.cameraX2;
                        this.velY2 = Actor.cameraY2;
                        break;
                    }
                    case 114: {
                        Game.playSound(23);
                        this.spawn(13, true);
                        if (this.hasFlag2(8)) {
                            this.spawnMarker(0, 0);
                        }

                        this.resetAnimation();
                        break;
                    }
                    case 118: {
                        // Above 200 hp the actor goes through setLastAction(200); at 200 or below
                        // it loses 200 directly. If hp is then zero or less it dies. Otherwise it
                        // is knocked back at 2560 away from the player.
                        if (this.getHp() > 200) {
                            this.setLastAction(200);
                        } else {
                            this.addCounter(-200);
                        }

                        this.applyFrameFlags(8);
                        if (this.getHp() <= 0) {
                            this.setAction(114);
                            break;
                        }

                        this.setAnim(76);
                        if (Actor.player.posX2 < this.posX2) {
                            this.velX = 2560;
                            break;
                        }

                        this.velX = -2560;
                        break;
                    }
                    case 119: {
                        this.setAnchorY(this.bounds[1]);
                        this.addFlag(2);
                        this.setTimer(43);
                        break;
                    }
                    case 120: {
                        this.setAnchorY(this.bounds[3]);
                        this.addFlags(2);
                        this.setTimer(43);
                        break;
                    }
                    case 122: {
                        this.addFlag(128);
                        break;
                    }
                    case 123: {
                        this.setTimer(43);
                        this.velY2 = 6400;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                break;
            }
            case 7:
            case 8: {
                // While dropping in (123), events 7 and 8 are refused.
                if (this.action == 123) {
                    handled = false;
                }

                break;
            }
            case 1002:
            case 1005:
            case 1027: {
                // These hits cost loadProgress hp but, unlike in handleEvent2, do not change the
                // action unless hp runs out.
                this.setStateValue(4);
                this.addCounter(-Actor.loadProgress);
                this.applyFrameFlags(8);
                if (this.getHp() <= 0) {
                    this.setAction(114);
                }

                break;
            }
            case 1017: {
                this.addCounter(-Actor.loadProgress);
                // Event 1017 costs the same hp and then asks for action 113.
                this.hitTest(65536, 113);
                break;
            }
            default: {
                break;
            }
        }

        return handled;
    }

    // Draws the screen effect selected by flags2.
    private boolean drawEffects() {
        PaintState paint = android.support.v4.app.b.b(Game.graphics);
        switch (this.flags2) {
            case 0: {
                // Fades from opaque over ten ticks. Alpha is (11 - stateTimer) * 255 / 10, so tick
                // 1 gives 255, tick 6 gives 127 and tick 10 gives 25.
                int color = ((10 - this.stateTimer + 1) * 255 / 10 & 0xff) << 24;
                Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, color);
                break;
            }
            case 1: {
                // Fades out over action ticks, white when flag 1 is set and black otherwise. With
                // action 20 at tick 5, alpha is 16 * 255 / 20 = 204. Nothing is drawn once
                // stateTimer reaches action.
                int color = (this.hasFlag2(1) ? 16777215 : 0) | ((this.action - this.stateTimer + 1) * 255 / this.action & 0xff) << 24;
                if (this.stateTimer < this.action) {
                    Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, color);
                }

                break;
            }
            case 2: {
                // The reverse ramp, fading in: (stateTimer + 1) * 255 / action.
                int color = (this.hasFlag2(1) ? 16777215 : 0) | ((this.stateTimer + 1) * 255 / this.action & 0xff) << 24;
                Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, color);
                break;
            }
            case 3: {
                // action packs the fade-in, hold and fade-out durations
                int fadeIn = this.action >> 16 & 0xff;
                int hold = this.action >> 8 & 0xff;
                int fadeOut = this.action & 0xff;
                int alpha;
                if (this.stateTimer <= fadeIn) {
                    alpha = this.stateTimer * 255 / fadeIn;
                } else if (this.stateTimer <= hold + fadeIn) {
                    alpha = 255;
                } else {
                    if (this.stateTimer > fadeOut + hold + fadeIn) {
                        break;
                    }
                    alpha = 255 - ((this.stateTimer - hold - fadeIn) * 255 / fadeOut & 0xff);
                }

                int color = (alpha & 0xff) << 24;
                Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, color);
                break;
            }
            case 5: {
                if (this.stateTimer > 0) {
                    Game.applyBlurPass(Game.graphics);
                    Game.updateTimers(Game.frameDelta);
                }

                break;
            }
            case 6: {
                // The returned bitmap is stored back so the cache persists. The last argument
                // shrinks as stateTimer grows.
                Actor.overlayImage = Actor.drawBackground(Game.graphics, Actor.overlayImage, -3866624, 20 - this.stateTimer);
                break;
            }
            case 7: {
                // Makes a triangle wave between 10 and 20 with a 20-tick period. Ticks 5 and 15
                // both give 15, and tick 10 gives 10.
                int pulse = 10 - this.stateTimer % 20;
                if (pulse <= 0) {
                    pulse = -pulse;
                }

                pulse += 10;
                Actor.frameBuffer = Actor.drawBackground(Game.graphics, Actor.frameBuffer, -16372062, pulse);
                Game.sprites[30].drawModule(Game.graphics, 15, 85, 47, 0, 0, 0);
                // The bar is 71 pixels wide when effectA.timer is 0 and empty at 7500. A timer of
                // 3750 gives 35.
                int barWidth = (7500 - Actor.effectA.timer) * 71 / 7500;
                if (barWidth > 0) {
                    Game.graphics.setClip(85, 47, barWidth, 9);
                    // Above 23 pixels the full bar module is drawn. Below that, another module
                    // blinks on odd ticks.
                    if (barWidth > 23) {
                        Game.sprites[30].drawModule(Game.graphics, 16, 85, 47, 0, 0, 0);
                    } else if (this.stateTimer % 2 == 1) {
                        Game.sprites[30].drawModule(Game.graphics, 17, 85, 47, 0, 0, 0);
                    }

                    // The clip must be restored to the whole screen, or later drawing would stay
                    // confined to the bar.
                    Game.graphics.setClip(0, 0, Drawable2.screenWidth, Drawable2.screenHeight);
                }

                break;
            }
            case 8: {
                paint.setColor(1605349295);
                for (int index = 0; index < Actor.bulletData.length / 6; index++) {
                    // Each bullet is drawn at its stored x, with cameraY2 subtracted from its y.
                    Game.sprites[12].drawFrame(Game.graphics, Actor.bulletData[index * 6 + 5], 0, Actor.bulletData[index * 6], Actor.bulletData[index * 6 + 1] - Game.cameraY2, 0);
                }

                break;
            }
            case 9: {
                int elapsed = this.stateTimer;
                // ((t >> 1) % 6) << 1 steps through 0 to 10 in twos, so the distance from 6 lies
                // between 0 and 6. Scaled by 63 / 6 plus 16, that gives an alpha of 16 to 79 over
                // the fixed RGB. At t = 4 the step is 4, so alpha is 2 * 63 / 6 + 16 = 37. In
                // phase 30, Game.frameCounter2 is added to t.
                int color = (Math.abs(6 - (((Game.phase == 30 ? this.stateTimer + Game.frameCounter2 : elapsed) >> 1) % 6 << 1)) * 63 / 6 + 16 & 0xff)
                        << 24 | 0xff2222;
                Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, color);
                break;
            }
            case 10: {
                // Draws only when entityHelper exists and has neither flag 512 nor flag 4096.
                if (Game.entityHelper != null && (Game.entityHelper.hasFlag2(512) || Game.entityHelper.hasFlag2(4096)) || Game.entityHelper == null && (Game.phase == 27 || Game.inputLocked)
                        || Game.entityHelper == null) {
                    break;
                }

                Game.graphics.setColor(-1);
                for (int index = 0; index < 80; index++) {
                    int size;
                    // Dot size depends only on the first debrisSizes entry: 2 when its magnitude
                    // exceeds 7, otherwise 1. Entries whose byteFlags value is zero are drawn one
                    // pixel larger.
                    if (Math.abs(Actor.debrisSizes[0]) > Math.abs(-7)) {
                        size = 2;
                    } else {
                        size = 1;
                    }

                    int largeSize = size + 1;
                    if (Actor.byteFlags[index] != 0) {
                        Game.graphics.fillRect(Actor.debrisX[index] - Game.cameraX, Actor.debrisY[index] - Game.cameraY2, size, size);
                    } else {
                        Game.graphics.fillRect(Actor.debrisX[index] - Game.cameraX, Actor.debrisY[index] - Game.cameraY2, largeSize, largeSize);
                    }
                }

                break;
            }
            case 11: {
                int radius = Actor.computeArc(this.stateTimer);
                // Once the radius passes 420 the effect sets flag 8192 and stops drawing. Opacity
                // falls linearly with the radius, so radius 210 gives alpha 127.
                if (radius > 420) {
                    this.addFlags(8192);
                    break;
                }

                paint.setColor((420 - radius) * 255 / 420 << 24 | 0xff2d2a);
                int centerX = this.posX2 - Game.cameraX;
                int centerY = this.posY2 - Game.cameraY2;
                this.drawRing(centerX, centerY, radius, 16);
                radius -= 16;
                // A second, thinner ring is added once the radius minus 16 exceeds 64. Its size
                // comes from stateTimer, so tick 10 gives (24 + 64 - 4) * 3 / 2 = 126.
                if (radius > 64) {
                    this.drawRing(centerX, centerY, ((this.stateTimer - 6) * 6 + 64 - ((this.stateTimer - 6) * (this.stateTimer - 6) >> 2)) * 3 / 2, 8);
                }

                break;
            }
            case 12: {
                Game.sprites[38].drawFrame(Game.graphics, 2, 0, this.posX2 - Game.cameraX, this.posY2 - Game.cameraY2, 0);
                break;
            }
            case 13: {
                // fades the back buffer out in horizontal strips
                int[] pixels = Building.emptyInts;
                // Works through rows in strips sized to the shared scratch array. The last strip
                // is cut to the remaining screen height.
                int rowsPerPass = pixels.length / Drawable2.screenWidth;
                BitmapWrapper source = Game.backBuffer6;
                // The mask keeps RGB and ANDs the alpha with (action - stateTimer) * 192 / action.
                // Action 10 at tick 5 gives 96.
                int mask = (this.action - this.stateTimer) * 192 / this.action << 24 | 0xffffff;
                for (int row = 0; row < Drawable2.screenHeight; row += rowsPerPass) {
                    int rows;
                    if (row + rowsPerPass <= Drawable2.screenHeight) {
                        rows = rowsPerPass;
                    } else {
                        rows = Drawable2.screenHeight - row;
                    }

                    source.readPixels(pixels, 0, Drawable2.screenWidth, 0, row, Drawable2.screenWidth, rows);
                    int count = rowsPerPass * Drawable2.screenWidth;
                    for (int index = 0; index < count; index++) {
                        pixels[index] &= mask;
                    }

                    Game.graphics.drawPixels(pixels, 0, Drawable2.screenWidth, 0, row, Drawable2.screenWidth, rows, true);
                }

                // On tick 0, Game.graphics is switched back to currentGraphics and the untouched
                // back buffer is drawn.
                if (this.stateTimer == 0) {
                    (Game.graphics = Game.currentGraphics).drawBitmap(Game.backBuffer6, 0, 0, 0);
                }

                break;
            }
            case 14: {
                // Flags 4, 8, 2 and 1 pick the top, bottom, right and left edges. Each picked edge
                // gets 20 bursts within 30 pixels of it, and later bursts get a wider random last
                // argument.
                if (this.hasFlag2(4)) {
                    for (int index = 0; index < 20; index++) {
                        Actor.spawnBurst(20, 13, Game.randomRange(Game.viewBounds[0], Game.viewBounds[2]), Game.cameraY2 + Game.randomRange(0, 30), 0, Game.randomRange(0, index + 1));
                    }
                }

                if (this.hasFlag2(8)) {
                    for (int index = 0; index < 20; index++) {
                        Actor.spawnBurst(20, 13, Game.randomRange(Game.viewBounds[0], Game.viewBounds[2]), Game.cameraY2 + Drawable2.screenHeight - Game.randomRange(0, 30), 0, Game.randomRange(0, index + 1));
                    }
                }

                if (this.hasFlag2(2)) {
                    for (int index = 0; index < 20; index++) {
                        Actor.spawnBurst(20, 13, Game.cameraX + Drawable2.screenWidth - Game.randomRange(0, 30), Game.randomRange(Game.viewBounds[1], Game.viewBounds[3]), 0, Game.randomRange(0, index + 1));
                    }
                }

                if (this.hasFlag2(1)) {
                    for (int index = 0; index < 20; index++) {
                        Actor.spawnBurst(20, 13, Game.cameraX + Game.randomRange(0, 30), Game.randomRange(Game.viewBounds[1], Game.viewBounds[3]), 0, Game.randomRange(0, index + 1));
                    }
                }

                break;
            }
            case 15: {
                android.support.v4.app.b.b(Game.graphics);
                Game.graphics.setColor(-1428431909);
                for (int index = 0; index < Actor.gridSize; index++) {
                    Game.graphics.setColor(Actor.colorTable[Actor.byteSprites[index]]);
                    // Each streak runs from its point 7 pixels left and 13 pixels down.
                    Game.graphics.drawLine(Actor.particleX[index], Actor.particleY[index], Actor.particleX[index] - 7, Actor.particleY[index] + 13);
                }

                if (Actor.flagFocus) {
                    int state = Actor.savedState;
                    // With flagLoop set, flashColors[0] is drawn once and the flash ends. With
                    // savedState 0 or 1, flashColors[savedState] is drawn and flagFocus stays set,
                    // so it repeats next frame. Any other savedState just ends the flash.
                    if (Actor.flagLoop) {
                        Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, Actor.flashColors[0]);
                    } else if (state <= 1) {
                        Actor.drawAt(Drawable2.screenWidth, Drawable2.screenHeight, Actor.flashColors[state]);
                        break;
                    }

                    Actor.flagFocus = false;
                }

                break;
            }
            case 16: {
                if (Game.entityHelper == null && (Game.phase == 27 || Game.inputLocked)) {
                    break;
                }

                // The first half of the images is drawn pass by pass and the second half image by
                // image. Each image uses two paletteIndex offsets, found at index * 2 + pass.
                for (int pass = 0; pass < 2; pass++) {
                    for (int index = 0; index < Actor.soundBank.length / 2; index++) {
                        BitmapWrapper image = Actor.soundBank[index];
                        int offset = Actor.paletteIndex[(index << 1) + pass];
                        int fadeSteps = Game.fadeSteps;
                        // Adding 128 before shifting rounds an offset with eight fraction bits to
                        // the nearest pixel, so 384 becomes 2.
                        Game.drawBufferedImage(Game.graphics, image, offset + 128 >> 8, 0);
                    }
                }

                for (int index = Actor.soundBank.length / 2; index < Actor.soundBank.length; index++) {
                    for (int pass = 0; pass < 2; pass++) {
                        BitmapWrapper image = Actor.soundBank[index];
                        int offset = Actor.paletteIndex[(index << 1) + pass];
                        int fadeSteps = Game.fadeSteps;
                        Game.drawBufferedImage(Game.graphics, image, offset + 128 >> 8, 0);
                    }
                }

                break;
            }
            case 17: {
                // The frame number is player.stats[40] + 25.
                Game.buttons[1].drawFrame(Game.graphics, Actor.player.stats[40] + 26 - 1, 0, this.posX2 - Game.cameraX, this.posY2 - Game.cameraY2, 0);
                break;
            }
            case 18: {
                this.drawSprite();
                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    /**
     * Sends the camera position and the fixed values 0, 4 and 3 to Game.updateScoreIfBetter.
     */
    private static void drawMarker() {
        Game.updateScoreIfBetter(Game.cameraX, Game.cameraY2, 0, 4, 3);
    }
}
