/*
 * Game objects kept in doubly linked lists, with per-frame update, drawing, checkpoint saving and
 * platform behaviour. updateAll drives each frame. It first samples the keypad into static
 * pressed/held flags, then collects the actors that qualify into visibleActors, then walks
 * actorLists[1] sending event 0 (or 11) to each active actor, and finally services
 * Game.focusActor. Per-type handlers such as updateCheckpoint and updatePlatform respond to event
 * codes: -2/-1 at setup, 0 every frame and 2 keyed on the actor's state. They share static scratch
 * rectangles, the input flags, the player reference and saveBuffer, so they assume single-threaded
 * use.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

/**
 * Linked through next/previous into actorLists, and uses the view, screen and tile-group constants
 * of Drawable2 and Updatable directly.
 */
final class Actor implements Drawable2, Updatable {
    /**
     * The actor that platforms compare their rider and passengers against, and that
     * startPlayerMove steers.
     */
    static Actor player;
    /**
     * Set by updateAll just before an actor's timers and event 0 are run, so it names the actor
     * currently being updated.
     */
    private static Actor currentActor;
    /**
     * resetState replaces this with a new four-element array whose entries all hold the same
     * sentinel.
     */
    private static int[] cachedRect;
    private static int globalTimer;
    /**
     * Input flags come in pairs: "pressed" is taken from Game.isKeyPressed and "held" from
     * Game.isKeyHeld. updateAll rewrites them every frame unless an input reset is pending.
     */
    private static boolean upPressed;
    private static boolean downHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean actionHeld;
    private static boolean actionPressed;
    private static boolean downPressed;
    private static boolean upHeld;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean upLeftPressed;
    private static boolean upRightPressed;
    private static boolean upLeftHeld;
    private static boolean upRightHeld;
    private static boolean downLeftHeld;
    private static boolean downRightHeld;
    private static boolean downLeftPressed;
    private static boolean downRightPressed;
    private static boolean firePressed;
    private static boolean fireHeld;
    private static boolean specialKeyActive;
    /**
     * Only indices 1 and 2 are used here: list 1 holds the actors that updateAll updates and that
     * checkpoints save with saveActor, and list 2 holds the items saved with saveItem.
     */
    static Actor[] actorLists = new Actor[3];
    /**
     * Shared scratch rectangle ordered left, top, right, bottom. isInActiveArea and isOnScreen
     * both overwrite it, so its contents are only valid until the next call to either.
     */
    private static int[] tempRect = new int[4];
    /**
     * Rebuilt by updateAll every frame as a null-terminated array of the actors that pass the
     * activity test.
     */
    private static Actor[] visibleActors = new Actor[200];
    /**
     * Set by requestInputReset and consumed on the next updateAll, which then calls
     * resetInput(true) instead of sampling keys for that frame.
     */
    private static boolean inputResetPending = false;
    /**
     * Key codes used for input sampling; updateAll reassigns all of these except keyAction at the
     * start of every normal frame.
     */
    private static int keyUpLeft = 7;
    private static int keyDownLeft = 13;
    private static int keyDownRight = 15;
    private static int keyUpRight = 9;
    private static int keyUp = 1;
    private static int keyDown = 2;
    private static int keyAction = 6;
    private static int pendingIndex = -1;
    private static int markX = 0;
    private static int markY = 0;
    /**
     * Bit masks built lazily by buildTileGroupMasks, one int per tile value from -14 to 91.
     */
    private static int[] tileGroupMasks = null;
    /**
     * Scratch rectangles for the platform capture zone and the ceiling check, reused every call.
     */
    private static int[] platformRect = new int[4];
    private static int[] ceilingRect = new int[4];
    /**
     * State of the level-type-2 mode. updateCheckpoint copies it into saveBuffer as 16-bit values.
     */
    static boolean modeActive = false;
    public static int modeScore = 0;
    public static boolean modeVisible = true;
    public static boolean modeWon = false;
    public static boolean modeLost = false;
    public static int modeTarget = -86065491;
    public static long modeTime = -86065491L;
    public static boolean modeFinished = false;
    public static int modeLimit = 1280;
    private static int rangeNear = 768;
    private static int rangeFar = 2048;
    /**
     * Set true by platforms while the player is on them or pushed by them. None of the code here
     * clears them.
     */
    private static boolean playerPushed;
    private static boolean playerOnPlatform;
    private static boolean frameProcessed;
    /**
     * Signed vertical step used by updateVerticalMove: negative moves up, zero or positive moves
     * down.
     */
    private static int verticalSpeed;
    /**
     * Checkpoint record, written as 16-bit values at offsets 0 to 10 and, on level type 2, at 27
     * to 43. resetState zeroes it, so it has to be allocated before resetState runs.
     */
    public static byte[] saveBuffer;
    static Actor selectedActor;
    private int anchorX;
    private int anchorY;
    /**
     * Only its low 16 bits are read here, through getPackedLow.
     */
    private int packedValue;
    Actor next;
    Actor previous;
    Sprite animation;
    public int timer;
    int lastY;
    /**
     * bounds is read as left, top, right, bottom; for example (bounds[0] + bounds[2]) >> 1 gives
     * the horizontal middle and bounds[3] is the foot line.
     */
    int[] params;
    int[] bounds;
    /**
     * Passed back into changeAction when updateVerticalMove switches between the rising and
     * falling actions.
     */
    int actionFlags;
    int state;
    public int frameCounter;
    int id;
    int posX;
    int posY;
    int life;
    int variant;
    int velocityX;
    int velocityY;
    int accelerationY;
    int type;
    int linkedId = -86065491;
    /**
     * props holds per-actor settings such as the animation id (props[3]), a linked actor id
     * (props[6]) and limits (props[7], props[8]). links is indexed through linkSlot(type, n).
     */
    int[] props = null;
    Actor[] links = null;

    /**
     * Checkpoint handler; it always returns true. Only event 0 does anything, and only while the
     * actor lacks flag 4096 and its bounds overlap the main actor's. Because of that the record is
     * rewritten on every frame the main actor stays inside the checkpoint.
     */
    private boolean updateCheckpoint(int event) {
        int zero = 0;
        switch (event) {
            case -2:
            case -1:
                break;
            default:
                {
                    if (hasFlag(4096) || event != 0 || !intersects(bounds, Game.mainActor.bounds)) {
                        break;
                    }
                    // checkpoint record: id, position, life and options of the main actor
                    Game.writeShort(saveBuffer, 0, (short) id);
                    // Each field is cast to short, so values outside -32768..32767 wrap. The life
                    // written here is the main actor's, while offset 8 takes this checkpoint's own
                    // props[7].
                    Game.writeShort(saveBuffer, 2, (short) Game.mainActor.posX);
                    Game.writeShort(saveBuffer, 4, (short) Game.mainActor.posY);
                    Game.writeShort(saveBuffer, 6, (short) Game.mainActor.life);
                    Game.writeShort(saveBuffer, 8, (short) props[7]);
                    Game.writeShort(saveBuffer, 10, (short) (Game.mainActor.hasFlag(1) ? 1 : 0));
                    // On level type 2 the mode fields follow at odd offsets, 2 bytes apart, ending
                    // at byte 44. modeTime is cut to int and then short, so only its low 16 bits
                    // survive.
                    if (Game.levelTypes[Game.levelIndex] == 2) {
                        Game.writeShort(saveBuffer, 27, (short) (modeActive ? 1 : 0));
                        Game.writeShort(saveBuffer, 29, (short) modeScore);
                        Game.writeShort(saveBuffer, 31, (short) (modeVisible ? 1 : 0));
                        Game.writeShort(saveBuffer, 33, (short) (modeWon ? 1 : 0));
                        Game.writeShort(saveBuffer, 35, (short) (modeLost ? 1 : 0));
                        Game.writeShort(saveBuffer, 37, (short) modeTarget);
                        Game.writeShort(saveBuffer, 39, (short) (int) modeTime);
                        Game.writeShort(saveBuffer, 41, (short) (modeFinished ? 1 : zero));
                        Game.writeShort(saveBuffer, 43, (short) modeLimit);
                    }
                    // refresh runs before the actor lists are walked so that the saved state
                    // matches the current one.
                    refresh();
                    Actor actor = actorLists[1];
                    Game.beginActorSave();
                    beforeSave();
                    for (; actor != null; actor = actor.next) {
                        // Because && binds tighter than ||, this saves every positive-id actor
                        // except the main actor, and always saves Game.playerActor even when its
                        // id is not positive.
                        if (actor.id > 0 && actor != Game.mainActor || actor == Game.playerActor) {
                            Game.saveActor(actor);
                        }
                    }
                    Actor item = actorLists[2];
                    Game.beginItemSave();
                    if (item != null) {
                        for (; item != null; item = item.next) {
                            if (item.id > 0 && item != Game.mainActor || item == Game.playerActor) {
                                Game.saveItem(item);
                            }
                        }
                    }
                    // Behaviour bit 1 turns the checkpoint into a full save. It marks the
                    // checkpoint as reached, writes level, inventory and settings, commits them,
                    // and shows a message whose offset starts one message height above its resting
                    // place with a timer of 1800.
                    if (hasBehavior(1)) {
                        Game.checkpointReached = true;
                        Game.saveLevelState();
                        Game.saveInventory();
                        Game.saveSettings();
                        Game.commitSave();
                        Game.dialogs[70].show(Game.getString(231), null);
                        Game.messageOffset = -Layout.messageHeight;
                        Game.messageTimer = 1800;
                    }
                    break;
                }
        }
        return true;
    }

    /**
     * Platform handler; it always returns true. Setup events link slot 5 to the actor whose id is
     * props[6]. Event 0 moves the platform and carries the player according to state: 0 is idle or
     * following, 1 is shaking or crumbling. Event 2 reacts to states 1 to 4 with effects, debris
     * and detaching the rider.
     */
    private boolean updatePlatform(int event) {
        outer: switch (event) {
            case -2:
            case -1:
                // Both setup events give life 50 and flag 32768. Only -2 also clears the rider in
                // slot 4; -1 keeps any rider already linked.
                life = 50;
                links[linkSlot(type, 5) + 0] = findActor(props[6], false);
                setAnimation(props[3]);
                setFlag(32768);
                if (event == -2) {
                    links[linkSlot(type, 4) + 0] = null;
                }
                break;
            case 0:
                switch (state) {
                    case 0:
                        {
                            // Animation 56 platforms pick 57 while moving and face by direction.
                            // Flag 1 is set for leftward motion, the same bit startPlayerMove sets
                            // when the player must face left.
                            if (props[3] == 56) {
                                if (velocityX > 0) {
                                    setAnimation(57);
                                    clearFlag(1);
                                } else if (velocityX < 0) {
                                    setAnimation(57);
                                    setFlag(1);
                                } else {
                                    setAnimation(56);
                                }
                            }
                            // With behaviour 2 the slot-5 target is swapped between a chain of
                            // linked actors. Take this platform's props[6] = B and B.props[6] = C.
                            // While the player rides and the target is still B with behaviour
                            // MIN_VALUE set, the target advances to C and the bit clears. Once the
                            // player leaves, the target no longer equals B, so it resets to B and
                            // the bit is set again.
                            if (links[linkSlot(type, 5) + 0] != null && hasBehavior(2)) {
                                if (links[linkSlot(type, 4) + 0] == player) {
                                    if (hasBehavior(Integer.MIN_VALUE) && links[linkSlot(type, 5) + 0].id == props[6]) {
                                        clearFlag(524288);
                                        links[linkSlot(type, 5) + 0].setState(0);
                                        links[linkSlot(type, 5) + 0] = findActor(links[linkSlot(type, 5) + 0].props[6], false);
                                        clearBehavior(Integer.MIN_VALUE);
                                        refreshLinks();
                                    }
                                    syncPosition(true);
                                } else if (links[linkSlot(type, 5) + 0].id != props[6]) {
                                    clearFlag(524288);
                                    links[linkSlot(type, 5) + 0] = findActor(props[6], false);
                                    setBehavior(Integer.MIN_VALUE);
                                    refreshLinks();
                                    syncPosition(true);
                                } else if (anchorX != links[linkSlot(type, 5) + 0].anchorX && anchorY != links[linkSlot(type, 5) + 0].anchorY) {
                                    syncPosition(true);
                                }
                            } else if (hasBehavior(8)) {
                                if (links[linkSlot(type, 4) + 0] == player) {
                                    clearBehavior(8);
                                }
                            } else {
                                syncPosition(true);
                            }
                            // Behaviour 4 exempts the platform from gravity.
                            if (!hasBehavior(4)) {
                                applyGravity(true);
                            }
                            if (!hasBehavior(1) && props[3] != 56) {
                                // small bob while idle
                                switch (frameCounter % 4) {
                                    case 0:
                                        velocityY = -256;
                                        break;
                                    case 1:
                                        velocityY = 0;
                                        break;
                                    case 2:
                                        velocityY = 256;
                                        break;
                                    case 3:
                                        velocityY = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            moveAndCollide(true, true, false, 0);
                            Actor rider = links[linkSlot(type, 4) + 0];
                            if (rider == player) {
                                playerOnPlatform = true;
                                // Lifts or lowers the rider so its foot line sits 3 below the
                                // platform top. Example: rider posY 100, bounds[3] 110, platform
                                // top 105 gives setY(98) and a new foot line of 108. Riders in
                                // state 6 or a busy state are left alone.
                                if (intersects(rider.bounds, bounds) && !isBusyState(rider.state) && rider.state != 6) {
                                    rider.setY(rider.posY - rider.bounds[3] + bounds[1] + 3);
                                }
                                // A positive props[8] makes the platform crumble: being ridden
                                // starts state 1, where props[8] becomes the time limit.
                                if (props[8] > 0) {
                                    setState(1);
                                }
                            }
                            // Animation 32 platforms use a capture zone reaching VIEW_HEIGHT above
                            // the top and half the player's width past each side. A player whose
                            // centre is inside gets clamped so its centre stays within the
                            // platform's edges. When the linked actor is missing or in state 2 and
                            // nothing rides, the platform starts shaking instead.
                            if (props[3] == 32) {
                                if (links[linkSlot(type, 5) + 0] != null && links[linkSlot(type, 5) + 0].state != 2) {
                                    platformRect[0] = bounds[0] - (player.bounds[2] - player.bounds[0] >> 1);
                                    platformRect[1] = bounds[1] - Drawable2.VIEW_HEIGHT;
                                    platformRect[2] = bounds[2] + (player.bounds[2] - player.bounds[0] >> 1);
                                    platformRect[3] = bounds[3];
                                    if (containsPoint(player.getCenterX(), player.getCenterY(), platformRect)) {
                                        if (player.bounds[0] < bounds[0]) {
                                            player.setX(bounds[0] + (player.bounds[2] - player.bounds[0] >> 1));
                                        } else if (player.bounds[2] > bounds[2]) {
                                            player.setX(bounds[2] - (player.bounds[2] - player.bounds[0] >> 1));
                                        }
                                    }
                                } else if (getPassenger() == null) {
                                    setState(1);
                                }
                            }
                            // Leaving the outer switch here skips the updateIdle call below. In
                            // state 0 only animation 32 platforms in states 1 and 2 fall through
                            // to it.
                            break outer;
                        }
                    case 1:
                        {
                            // State 1 shakes with twice the idle amplitude, -512 and +512, and
                            // pulls the rider to 5 below the top.
                            syncPosition(true);
                            if (!hasBehavior(1) && props[3] != 32) {
                                // stronger shake before breaking
                                switch (frameCounter % 4) {
                                    case 0:
                                        velocityY = -512;
                                        break;
                                    case 1:
                                        velocityY = 0;
                                        break;
                                    case 2:
                                        velocityY = 512;
                                        break;
                                    case 3:
                                        velocityY = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            moveAndCollide(true, true, false, 0);
                            if (props[3] != 32) {
                                Actor rider = links[linkSlot(type, 4) + 0];
                                if (rider == player) {
                                    if (intersects(rider.bounds, bounds) && !isBusyState(rider.state) && rider.state != 6) {
                                        rider.setY(rider.posY - rider.bounds[3] + bounds[1] + 5);
                                    }
                                    playerOnPlatform = true;
                                    if (props[3] == 32 && links[linkSlot(type, 5) + 0].state != 2) {
                                        if (player.bounds[0] < bounds[0]) {
                                            player.setX(bounds[0] + (player.bounds[2] - player.bounds[0] >> 1));
                                        } else if (player.bounds[2] > bounds[2]) {
                                            player.setX(bounds[2] - (player.bounds[2] - player.bounds[0] >> 1));
                                        }
                                        playerPushed = true;
                                    }
                                }
                                // The crumble animation follows the timer against props[8]. For
                                // props[8] = 90 it shows 25 up to 30, 26 from 31 to 60 and 27 from
                                // 61 to 90, then switches to state 2. Integer division drops
                                // remainders, so props[8] = 10 uses thresholds 3 and 6.
                                if (timer > props[8]) {
                                    setState(2);
                                    break outer;
                                }
                                if (timer > props[8] / 3 << 1 && animation.animId != 27) {
                                    setAnimation(27);
                                    break outer;
                                }
                                if (timer > props[8] / 3 && animation.animId != 26) {
                                    setAnimation(26);
                                    break outer;
                                }
                                if (animation.animId != 25) {
                                    setAnimation(25);
                                }
                                break outer;
                            }
                            break;
                        }
                    case 2:
                        break;
                    case 4:
                        updateIdle();
                        break outer;
                    default:
                        break outer;
                }
                updateIdle();
                break;
            // Event 2 dispatches on the platform's current state rather than on its own timer.
            case 2:
                switch (state) {
                    case 1:
                        if (props[3] == 32) {
                            playEffect(58, 2);
                        }
                        break;
                    case 2:
                        if (props[3] == 32) {
                            // Animation 32 platforms break into three debris actors, all launched
                            // upward at 3072. The second goes right and starts 20 further right,
                            // the third goes left and starts 20 further left.
                            spawn(13, true).velocityY = -3072;
                            Actor shard = spawn(13, true);
                            shard.velocityY = -3072;
                            shard.velocityX = 3072;
                            shard.setX(shard.posX + 20);
                            Actor otherShard = spawn(13, true);
                            otherShard.velocityY = -3072;
                            otherShard.velocityX = -3072;
                            otherShard.setX(otherShard.posX - 20);
                        } else {
                            spawn(13, true);
                        }
                        playEffect(4, 3);
                        // Detaching needs both sides cleared: this platform's rider slot and, if
                        // the player names it as platform, the player's link slot 3. The player's
                        // new action depends on the platform kind.
                        links[linkSlot(type, 4) + 0] = null;
                        if (player.getPlatform() == this) {
                            player.links[linkSlot(player.type, 3) + 0] = null;
                            if (props[3] == 32) {
                                player.changeAction(458752, 701);
                            } else if (hasBehavior(4)) {
                                player.changeAction(458752, 703);
                            }
                        }
                        break;
                    case 3:
                        setAnimation(5);
                        break;
                    // State 4 detaches the rider in the same way, plays effect 4 with argument 0
                    // and sets behaviour bit 30.
                    case 4:
                        links[linkSlot(type, 4) + 0] = null;
                        if (player.getPlatform() == this) {
                            player.links[linkSlot(player.type, 3) + 0] = null;
                        }
                        playEffect(4, 0);
                        setBehavior(1073741824);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Fills tileGroupMasks so that bit g of an entry is set when the tile appears anywhere in
     * Updatable.TILE_GROUPS[g], for all 16 groups. Bits are OR-ed into any existing array without
     * clearing it first. The method always returns false.
     */
    public static boolean buildTileGroupMasks() {
        if (tileGroupMasks == null) {
            tileGroupMasks = new int[106];
        }
        for (int tile = -14; tile < 92; tile++) {
            int index;
            if (tile >= 0) {
                index = tile;
            } else {
                // negative tiles are stored after the positive ones
                index = -tile + 92 - 1;
            }
            for (int group = 0; group < 16; group++) {
                for (int k = 0; k < Updatable.TILE_GROUPS[group].length; k++) {
                    if (Updatable.TILE_GROUPS[group][k] == tile) {
                        tileGroupMasks[index] |= 1 << group;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keeps posX within props[7] + props[1] and props[8] + props[1]. With props[1] = 100, props[7]
     * = 0 and props[8] = 50, a posX of 170 is set to 150.
     */
    private void clampPosX() {
        if (posX < props[7] + props[1]) {
            setX(props[7] + props[1]);
        } else if (posX > props[8] + props[1]) {
            setX(props[8] + props[1]);
        }
    }

    /**
     * An actor counts as active when its position lies in the view widened by the margins on every
     * side. Types 2, 17, 57 and 76, and type 61 with params[0] == 1 on level type 2, also count
     * when only their bounds overlap that area. It overwrites tempRect.
     */
    private boolean isInActiveArea() {
        int[] rect = Actor.tempRect;
        rect[0] = Game.cameraX - Drawable2.VIEW_MARGIN_X;
        rect[1] = Game.cameraY - Drawable2.VIEW_MARGIN_Y;
        rect[2] = Game.cameraX + Drawable2.VIEW_MARGIN_X + Drawable2.VIEW_WIDTH;
        rect[3] = Game.cameraY + Drawable2.VIEW_MARGIN_Y + Drawable2.VIEW_HEIGHT;
        boolean inside = containsPoint(posX, posY, rect);
        int type = this.type;
        int checkBoundsByType = type != 2 && type != 17 && type != 57 && type != 76 ? 0 : 1;
        int checkBounds = Game.levelTypes[Game.levelIndex] == 2 && this.type == 61 && params[0] == 1 ? 1 : checkBoundsByType;
        return !inside ? checkBounds != 0 ? intersects(rect, bounds) : false : true;
    }

    private int getPackedLow() {
        return packedValue & 0xffff;
    }

    /**
     * Tests overlap of the unwidened view with the collision box, falling back to bounds. It is
     * false when neither exists, and it overwrites tempRect.
     */
    private boolean isOnScreen() {
        boolean result = false;
        int[] rect = Actor.tempRect;
        rect[0] = Game.cameraX;
        rect[1] = Game.cameraY;
        rect[2] = Game.cameraX + Drawable2.VIEW_WIDTH;
        rect[3] = Game.cameraY + Drawable2.VIEW_HEIGHT;
        int[] box = getCollisionBox();
        if (box == null && bounds != null) {
            box = bounds;
        }
        return box != null ? intersects(rect, box) : result;
    }

    /**
     * getScale() is shifted down 8 bits. A result of 0 skips all drawing, because the division
     * below needs a non-zero divisor. Otherwise transform 11 gets 10000 divided by it; for example
     * getScale() 512 gives 2 and 5000.
     */
    private void drawSprite() {
        Game.beginTransform(11);
        int scale = getScale() >> 8;
        if (scale != 0) {
            if (type == -12 && Game.gameState == 30) {
                refresh();
            }
            int inverseScale = 10000 / scale;
            Game.transforms[11][1] = inverseScale;
            if (this.animation != null) {
                int screenY = getScreenY(0);
                int screenX = getScreenX();
                Sprite sprite = this.animation;
                sprite.x = screenX;
                sprite.y = screenY;
                // Type 55 draws from the sprite sheet directly and adds 120 to the animation id
                // unless behaviour 4 is set. A palette other than -1 is applied only for this draw
                // and then restored.
                if (type == 55) {
                    int animOffset;
                    if (hasBehavior(4)) {
                        animOffset = 0;
                    } else {
                        animOffset = 120;
                    }
                    if (this.animation.palette != -1) {
                        int savedPalette = getSpriteSheet().currentPalette;
                        getSpriteSheet().setPalette(this.animation.palette);
                        getSpriteSheet().drawFrame(Game.graphics, animOffset + this.animation.animId, this.animation.frame, screenX, screenY, this.animation.transform);
                        getSpriteSheet().setPalette(savedPalette);
                    } else {
                        getSpriteSheet().drawFrame(Game.graphics, animOffset + this.animation.animId, this.animation.frame, screenX, screenY, this.animation.transform);
                    }
                } else {
                    this.animation.draw();
                }
            }
            Game.endTransform(11);
        }
    }

    /**
     * Moves the actor vertically by verticalSpeed unless it is in state 123. It switches to action
     * 119 when rising or 120 when falling, using flag 2 to avoid repeating the change. A solid
     * tile 10 pixels ahead, at the actor itself, or the bottom of the view sends the actor back to
     * lastY and snaps it to the floor or ceiling.
     */
    private void updateVerticalMove() {
        int upStep = -10;
        if (state != 123) {
            if (verticalSpeed < 0) {
                if (!hasFlag(2) && canAnimate()) {
                    changeAction(actionFlags, 119);
                }
            } else if (hasFlag(2) && canAnimate()) {
                changeAction(actionFlags, 120);
            }
            boolean blocked = isBlocked();
            int centerX = getCenterX();
            int lastY = this.lastY;
            // Probes the tile one pixel beyond lastY in the direction of travel.
            boolean solidAhead = isSolidTile(getTile(centerX, (verticalSpeed >= 0 ? 1 : -1) + lastY));
            // Type 7 with props[3] == 15 also treats tile value 2 as solid, both for blocking and
            // for the floor scan below.
            if (type == 7 && props[3] == 15) {
                blocked |= getTile(posX, this.posY) == 2;
                int centerX1 = getCenterX();
                int lastY1 = this.lastY;
                solidAhead = getTile(centerX1, (verticalSpeed >= 0 ? 1 : -1) + lastY1) == 2 | solidAhead;
            }
            // While player behaviour 16 is active, a band starting at player.params[47] acts as a
            // ceiling. Overlapping it puts the actor one below that line and counts as blocked.
            // updateAll clears the behaviour at the end of every frame.
            if (Game.playerActor.hasBehavior(16)) {
                ceilingRect[0] = Sprite.offsets[0][13];
                ceilingRect[1] = player.params[47];
                ceilingRect[2] = Sprite.offsets[0][13] + Drawable2.VIEW_WIDTH;
                ceilingRect[3] = Sprite.getBottom() + Drawable2.VIEW_HEIGHT;
                if (intersects(ceilingRect, bounds)) {
                    setY(player.params[47] + 1);
                    blocked = true;
                }
            }
            if (!blocked) {
                moveBy(0, verticalSpeed);
            } else {
                stopVertical();
            }
            // The snap runs unless the actor was blocked and the tile ahead is solid.
            if (!blocked || !solidAhead) {
                if (type == 7 && props[3] == 15) {
                    int centerX1 = getCenterX();
                    int y = this.posY;
                    if (isSolidTile(getTile(centerX1, (verticalSpeed > 0 ? 10 : -10) + y)) || isSolidTile(getTile(getCenterX(), this.posY)) || this.posY >= Game.cameraY + Drawable2.VIEW_HEIGHT
                            || getTile(getCenterX(), this.posY + (verticalSpeed > 0 ? 10 : upStep)) == 2 || getTile(getCenterX(), this.posY) == 2) {
                        setY(this.lastY);
                        if (verticalSpeed > 0) {
                            storePreviousPosition();
                            int middleX = bounds[0] + bounds[2] >> 1;
                            int floorY;
                            // Same floor scan as snapToFloor, but it also stops on tile value 2.
                            for (floorY = bounds[3] + 1; floorY < Game.mapHeight && !isSolidTile(getTile(middleX, floorY)) && getTile(middleX, floorY) != 2; floorY += 20) {}
                            int footOffset = this.posY - bounds[3];
                            int newY = floorY / 20 * 20 + footOffset - 1;
                            setPosition(posX, newY);
                            stopVertical();
                        } else {
                            snapToCeiling();
                            setY(this.posY - 1);
                        }
                        stopVertical();
                    }
                } else if (isSolidTile(getTile(getCenterX(), this.posY + (verticalSpeed > 0 ? 10 : upStep))) || isSolidTile(getTile(getCenterX(), this.posY)) || this.posY >= Game.cameraY + Drawable2.VIEW_HEIGHT) {
                    setY(this.lastY);
                    if (verticalSpeed > 0) {
                        snapToFloor();
                    } else {
                        snapToCeiling();
                        setY(this.posY - 1);
                    }
                    stopVertical();
                }
            }
        }
    }

    /**
     * Stores the start position, target, params[9] = 403 and params[10] = 1 in the player's params
     * and puts the player in state 402. Facing is chosen from this actor's params[7] compared with
     * the player's x.
     */
    private void startPlayerMove(int targetX, int targetY) {
        player.params[10] = 1;
        player.params[5] = player.posX;
        player.params[6] = player.posY;
        player.params[7] = targetX;
        player.params[8] = targetY;
        player.params[9] = 403;
        if (params[7] > player.posX) {
            player.clearFlag(1);
        } else {
            player.setFlag(1);
        }
        player.setState(402);
    }

    /**
     * Tiles are 20 pixels. Example: bounds[3] 95 and posY 100 give footOffset 5. The scan goes 96,
     * 116 and hits solid at 116, so 116 / 20 * 20 = 100 and newY = 104, leaving the foot line at
     * 99, one above the tile. If no solid tile is found before mapHeight, the scan value past the
     * map is used.
     */
    private void snapToFloor() {
        storePreviousPosition();
        int middleX = bounds[0] + bounds[2] >> 1;
        int floorY;
        // scan down tile by tile until solid ground
        for (floorY = bounds[3] + 1; floorY < Game.mapHeight && !isSolidTile(getTile(middleX, floorY)); floorY += 20) {}
        int footOffset = posY - bounds[3];
        int newY = floorY / 20 * 20 + footOffset - 1;
        setPosition(posX, newY);
        stopVertical();
    }

    /**
     * Example: bounds[1] 45 and posY 60 give headOffset 15. The scan goes 44, 24; with solid at
     * 24, newY = 20 + 15 + 20 + 1 = 56, so the top lands at 41, one below the tile's lower edge at
     * 40. Unlike snapToFloor it does not stop vertical motion itself.
     */
    private void snapToCeiling() {
        storePreviousPosition();
        int middleX = bounds[0] + bounds[2] >> 1;
        int ceilingY;
        // scan up tile by tile until a solid tile
        for (ceilingY = bounds[1] - 1; ceilingY > 0 && !isSolidTile(getTile(middleX, ceilingY)); ceilingY -= 20) {}
        int headOffset = posY - bounds[1];
        int newY = ceilingY / 20 * 20 + headOffset + 20 + 1;
        setPosition(posX, newY);
    }

    public static void requestInputReset() {
        inputResetPending = true;
    }

    /**
     * Clears the lists and caches and gives cachedRect a fresh array with every entry set to the
     * same sentinel. It also drops the selection and zeroes saveBuffer, which must already be
     * allocated.
     */
    static void resetState() {
        clearLists();
        clearCaches();
        int[] rect = Actor.cachedRect = new int[4];
        int[] rect1 = Actor.cachedRect;
        int[] rect2 = Actor.cachedRect;
        Actor.cachedRect[3] = -86065491;
        rect2[2] = -86065491;
        rect1[1] = -86065491;
        rect[0] = -86065491;
        selectedActor = null;
        for (int k = 0; k < saveBuffer.length; k++) {
            saveBuffer[k] = 0;
        }
    }

    /**
     * Integer midpoint of top and bottom, because + binds tighter than >>; top 10 and bottom 31
     * give 20.
     */
    private static int centerY(int[] rect) {
        return rect[1] + rect[3] >> 1;
    }

    // Fades the screen edges with a 20 pixel wide gradient from color to transparent.
    private static BitmapWrapper drawGradientBorder(CanvasPainter painter, BitmapWrapper cached, int color, int size) {
        BitmapWrapper strip;
        if (cached == null) {
            int opaque = 0xff000000 | color;
            int transparent = 0xffffff & color;
            int startA = opaque >>> 24;
            int startR = opaque >> 16 & 0xff;
            int startG = opaque >> 8 & 0xff;
            int startB = opaque & 0xff;
            int endA = transparent >>> 24;
            int endR = transparent >> 16 & 0xff;
            int endG = transparent >> 8 & 0xff;
            int endB = transparent & 0xff;
            int[] pixels = new int[Drawable2.SCREEN_HEIGHT * 20];
            for (int row = 0; row < Drawable2.SCREEN_HEIGHT; row++) {
                if (row == 0) {
                    for (int col = 0; col < 20; col++) {
                        pixels[row * 20 + col] = (startA - (startA - endA) * col / 20 & 0xff) << 24
                                | (startR - (startR - endR) * col / 20 & 0xff) << 16 | (startG - (startG - endG) * col / 20 & 0xff) << 8
                                | startB - (startB - endB) * col / 20 & 0xff;
                    }
                } else {
                    System.arraycopy(pixels, 0, pixels, row * 20, 20);
                }
            }
            strip = BitmapWrapper.createRGBImage(pixels, 20, Drawable2.SCREEN_HEIGHT, true);
        } else {
            strip = cached;
        }
        painter.drawRegion(strip, 0, 0, 20, Drawable2.SCREEN_HEIGHT, 0, size - 20, 0, 0);
        painter.drawRegion(strip, 0, 0, 20, Drawable2.SCREEN_HEIGHT, 2, Drawable2.SCREEN_WIDTH - size, 0, 0);
        painter.drawRegion(strip, 0, 0, 20, Drawable2.SCREEN_WIDTH, 5, 0, size - 20, 0);
        painter.drawRegion(strip, 0, 0, 20, Drawable2.SCREEN_WIDTH, 7, 0, Drawable2.SCREEN_HEIGHT - size, 0);
        return strip;
    }

    /**
     * Runs one frame: input sampling, collection of visible actors, the update pass over
     * actorLists[1], then focus handling.
     */
    static void updateAll() {
        if (inputResetPending) {
            inputResetPending = false;
            resetInput(true);
        } else {
            keyUpLeft = 7;
            keyDownLeft = 13;
            keyDownRight = 15;
            keyUpRight = 9;
            keyUp = 1;
            keyDown = 2;
            // Keys 8 and 14 act as extra up and down keys. Held diagonals also come from holding
            // left or right together with up or down, while pressed diagonals come only from the
            // dedicated diagonal keys.
            upPressed = Game.isKeyPressed(keyUp) || Game.isKeyPressed(8);
            downPressed = Game.isKeyPressed(keyDown) || Game.isKeyPressed(14);
            upHeld = Game.isKeyHeld(keyUp) || Game.isKeyHeld(8);
            downHeld = Game.isKeyHeld(keyDown) || Game.isKeyHeld(14);
            actionHeld = Game.isKeyHeld(keyAction);
            actionPressed = Game.isKeyPressed(keyAction);
            upLeftPressed = Game.isKeyPressed(keyUpLeft);
            upRightPressed = Game.isKeyPressed(keyUpRight);
            upLeftHeld = Game.isKeyHeld(keyUpLeft) || Game.isKeyHeld(3) && Game.isKeyHeld(1);
            upRightHeld = Game.isKeyHeld(keyUpRight) || Game.isKeyHeld(4) && Game.isKeyHeld(1);
            leftHeld = Game.isKeyHeld(3) || Game.isKeyHeld(10);
            rightHeld = Game.isKeyHeld(4) || Game.isKeyHeld(12);
            leftPressed = Game.isKeyPressed(3) || Game.isKeyPressed(10);
            rightPressed = Game.isKeyPressed(4) || Game.isKeyPressed(12);
            firePressed = Game.isKeyPressed(5) || Game.isKeyPressed(11);
            fireHeld = Game.isKeyHeld(5) || Game.isKeyHeld(11);
            downLeftHeld = Game.isKeyHeld(keyDownLeft) || Game.isKeyHeld(3) && Game.isKeyHeld(2);
            downRightHeld = Game.isKeyHeld(keyDownRight) || Game.isKeyHeld(4) && Game.isKeyHeld(2);
            downLeftPressed = Game.isKeyPressed(keyDownLeft);
            downRightPressed = Game.isKeyPressed(keyDownRight);
            specialKeyActive = Game.isKeyHeld(16) || Game.isKeyPressed(16);
        }
        Actor actor = actorLists[1];
        int count = 0;
        while (actor != null) {
            // The collection pass skips actors with flags 32, 4096 or 8192, type 8 and types of
            // 201 and above.
            if (!actor.hasFlag(32) && !actor.hasFlag(4096) && !actor.hasFlag(8192)) {
                if (actor.type < 201 && actor.type != 8) {
                    int nextCount;
                    // Flag 256 always qualifies, and so does flag 32768 while linked to the
                    // player. Otherwise the actor must be in the active area and must not be a
                    // flag-32768 actor while a focus actor exists.
                    if ((!actor.hasFlag(256) && (!actor.hasFlag(32768) || !isLinkedToPlayer(actor)) && (actor.hasFlag(32768) && Game.focusActor != null || !actor.isInActiveArea()) ? 0 : 1)
                            != 0) {
                        Actor[] visible = Actor.visibleActors;
                        nextCount = count + 1;
                        visible[count] = actor;
                    } else {
                        nextCount = count;
                    }
                    actor = actor.next;
                    count = nextCount;
                    continue;
                }
                actor = actor.next;
                continue;
            }
            actor = actor.next;
        }
        // Terminates the list, so readers can stop at the first null.
        Actor.visibleActors[count] = null;
        Actor current = actorLists[1];
        while (current != null) {
            // The successor is read first because the update or remove below can unlink the
            // current actor.
            Actor following = current.next;
            // Unlike the collection pass, this pass does not filter by type or by flag 8192.
            if (!current.hasFlag(32) && !current.hasFlag(4096)) {
                if ((!current.hasFlag(256) && (!current.hasFlag(32768) || !isLinkedToPlayer(current)) && (current.hasFlag(32768) && Game.focusActor != null || !current.isInActiveArea()) ? 0 : 1)
                        != 0) {
                    // Flag 2048 actors only get prepareDraw(false) and event 11, with no timers or
                    // stored position.
                    if (current.hasFlag(2048)) {
                        current.prepareDraw(false);
                        current.sendEvent(11, -1, -1);
                    } else {
                        current.clearFlag(1024);
                        // Flag 1024 is cleared before the update and set again afterwards if the
                        // actor is off screen, unless flag 512 exempts it.
                        currentActor = current;
                        current.updateTimers();
                        current.storePreviousPosition();
                        current.sendEvent(0, -1, -1);
                    }
                    if (!current.hasFlag(512) && !current.isOnScreen()) {
                        current.setFlag(1024);
                        markOffscreen(current);
                    }
                } else if (!current.hasFlag(512)) {
                    current.setFlag(1024);
                }
            } else {
                current.setFlag(1024);
                // Inactive actors carrying flag 2097152 are removed at once, which also skips the
                // flag-8192 handling below.
                if (current.hasFlag(2097152)) {
                    current.remove(1);
                    current = following;
                    continue;
                }
            }
            // Flag 8192 removes the actor. If 16384 is also set, the first frame only clears 16384
            // and removal happens on the next frame, with flag 4096 set just before.
            if (current.hasFlag(8192)) {
                if (current.hasFlag(16384)) {
                    current.clearFlag(16384);
                } else {
                    current.setFlag(4096);
                    current.remove(1);
                }
            }
            current = following;
        }
        // The focus actor gets event 12 every frame. It is dropped as soon as the main actor's
        // position leaves its bounds.
        if (Game.focusActor != null) {
            Game.focusActor.sendEvent(12, -1, -1);
        }
        if (Game.focusActor != null && !containsPoint(Game.mainActor.posX, Game.mainActor.posY, Game.focusActor.bounds)) {
            clearFocus();
            Game.focusActor = null;
        }
        // These per-frame markers are reset so that the next frame starts clean.
        frameProcessed = false;
        Game.playerActor.clearBehavior(16);
    }
}
