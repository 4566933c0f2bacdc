/*
 * Runs scripted commands against actors and keeps their movement state, flags and list membership
 * in step. runCommand records its arguments in statics, then either changes global scroll, camera,
 * timer, sound and level-progress state or drives a target actor. That target is the player, a
 * fresh spawn, an actor from findActorAt, or a walk over activeLists[1]. State changes go through
 * hitTest, which asks checkHit (step 1) before storing the new flags2/action pair and reports the
 * change after it (step 2). unlink detaches an actor from two doubly linked lists: one through
 * target/partner, the other through nextInAlt/prevInAlt.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

// This file is one part of the Actor class. This part holds the command dispatcher
// and the helpers that set, test and clear an actor's flags, action and state.
final class Actor implements LayoutConstants, StateMachineTable {
    private static int viewWidth;
    static Actor player;
    public static byte[] recordData;
    private static int keyUp;
    private static int cameraX;
    private static int cameraY;
    private static int attackPower;
    private static boolean bonusUnlocked;
    private static boolean warpPending;
    private static boolean newRecord;
    private static boolean demoMode;
    private static boolean levelCleared;
    private static boolean timerPaused;
    private static boolean flagReady;
    /**
     * Set on every runCommand call; case 83 re-dispatches with these stored arguments.
     */
    private static int lastCommand;
    private static int lastArg1;
    private static int lastArg2;
    private static int lastArg3;
    /**
     * Heads of the lists linked through target and partner, indexed by the list number passed to
     * unlink.
     */
    static Actor[] activeLists = new Actor[3];
    /**
     * Despite the name, unlink treats each slot as the head of the list linked through nextInAlt
     * and prevInAlt.
     */
    private static Actor[] bucketTails = new Actor[3];
    /**
     * Case 45 stops at the first null slot, so only the entries before the first gap are scanned.
     */
    private static Actor[] actorPool = new Actor[200];
    private static int defaultLayer = 7;
    private static int warpTarget = 1;
    private static int nextId = 0;
    /**
     * Read by hasAttribute with 106 entries; it must be filled before that method is called.
     */
    private static int[] attributeMasks = null;
    public static int cameraOffsetX = 0;
    public static int cameraOffsetY = 0;
    public static boolean cameraLocked = true;
    public static boolean autoScroll = false;
    public static boolean verticalScroll = false;
    public static int scrollLimit = -86065491;
    public static boolean scrollPaused = false;
    /**
     * Same fixed-point scale as case 50's arg1 << 8, so 1280 equals a script value of 5.
     */
    public static int scrollSpeed = 1280;
    private static boolean scrollTriggerActive = false;
    private static int triggerStart = -86065491;
    private static int triggerEnd = -86065491;
    private static int triggerOrigin = -86065491;
    public static boolean spawnerActive = false;
    private static boolean overrideActive = false;
    private static int overrideValue = 0;
    private static int maxFallSpeed = 2048;
    static int difficulty;
    private static Attachment attachment;
    /**
     * Its sign picks which box edges getWallOffset probes and whether its result is negated.
     */
    private static int direction;
    private static Actor lastSource;
    public static byte[] levelFlags;
    private static Actor scriptedActor;
    /**
     * Fixed-point copy of posX2 with 8 fractional bits, kept in step by setAnchorX.
     */
    private int posX;
    private int posY;
    private int depth;
    Actor target;
    Actor partner;
    Sprite sprite;
    private Actor nextInAlt;
    private Actor prevInAlt;
    public int timer;
    int prevX;
    int prevY;
    int[] stats;
    int[] bounds;
    int baseFlags;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int lifeTime;
    int index;
    int velY;
    int velX;
    int velY2;
    int flags3;
    int kind;
    private int offsetY;
    /**
     * Pending state packed with flags in the high 16 bits and action in the low 16; the marker
     * value means none is pending, and clearPendingCommand applies it once the sprite finishes.
     */
    int lastX = -86065491;
    int[] params = null;
    Actor[] children = null;

    /**
     * Commands of 1000 and above that no case lists go to checkHit, whose answer becomes the
     * result. Any other unlisted command does nothing and still returns true.
     */
    public final boolean runCommand(int command, int arg1, int arg2, int arg3, Actor source) {
        boolean handled = true;
        Actor.lastCommand = command;
        Actor.lastArg1 = arg1;
        Actor.lastArg2 = arg2;
        Actor.lastArg3 = arg3;
        Actor.lastSource = source;
        switch (command) {
            case 0:
            case 78:
                break;
            case 1:
                toggleActive();
                // For kind 16 the sprite play mode follows the new facing: 3 when facing right,
                // otherwise 1.
                if(kind == 16) {
                    if(isFacingRight()) {
                        sprite.playMode = 3;
                        break;
                    }
                    sprite.playMode = 1;
                }
                break;
            case 2:
                removeFlag(32);
                break;
            case 3:
                addFlag(32);
                break;
            case 4:
                checkHit(1029, -1, -1);
                break;
            case 5:
                checkHit(1022, -1, -1);
                break;
            case 6: {
                Actor next;
                // next is read before the command runs because unlink nulls target, which would
                // otherwise end the walk early.
                for(Actor a = activeLists[1]; a != null; a = next) {
                    next = a.target;
                    if(!a.hasFlag(32) && !a.hasFlag(4096) && a.kind == 13) {
                        a.runCommand(4, arg1, arg2, arg3, source);
                    }
                }
                break;
            }
            case 7: {
                Actor next;
                for(Actor a = activeLists[1]; a != null; a = next) {
                    next = a.target;
                    if(!a.hasFlag(32) && !a.hasFlag(4096) && a.kind == 1 && a.action == 6
                            && (a.sprite.sequenceId == 5 || a.sprite.sequenceId == 16)) {
                        a.runCommand(4, arg1, arg2, arg3, source);
                    }
                }
                break;
            }
            case 8: {
                // Bit 0 of arg3 loops the sound and bit 1 is passed as the second option; a
                // nonzero arg2 silences everything first.
                boolean loop = (arg3 & 1) != 0;
                if(arg2 != 0) {
                    Game.stopAllSounds();
                }
                Game.playSound(Game.soundId(arg1), loop, (arg3 & 2) != 0, true);
                break;
            }
            case 9:
                player.addFlags(1);
                break;
            case 10:
                if(!Game.demoMode) {
                    Actor a = findActorAt(-6, 0, 0);
                    a.flags2 = 1;
                    // arg1 of zero or less falls back to 10.
                    a.action = arg1 <= 0 ? 10 : arg1;
                }
                break;
            case 11:
                if(!Game.demoMode) {
                    Actor a = findActorAt(-6, 0, 0);
                    a.flags2 = 2;
                    a.action = arg1 <= 0 ? 10 : arg1;
                }
                break;
            case 12:
                if(!Game.demoMode) {
                    Actor a = findActorAt(-6, 0, 0);
                    a.flags2 = 3;
                    // three 8-bit values packed into one int, 8 when not given
                    a.action = (arg1 <= 0 ? 8 : arg1) << 16 | (arg2 <= 0 ? 8 : arg2) << 8 | (arg3 <= 0 ? 8 : arg3);
                }
                break;
            case 13:
                Game.setGameState(31);
                break;
            case 14:
                // arg1 -1 stops movement and clears the state. Otherwise 0, 3, 6 and 9 choose the
                // sign of moveSpeed and which flag to add, with arg2 replacing the default
                // magnitude 3. For example arg1 0 with arg2 5 gives moveSpeed -5 and flag 4.
                if(arg1 == -1) {
                    Game.moveSpeed = 0;
                    Game.mainActor.applyStatusFlag(baseFlags);
                    halt();
                    applyStatusFlag(62);
                    if(kind == 74) {
                        setAction(4);
                    }
                    break;
                }
                if(kind == 44) {
                    setAction(1);
                }
                if(arg1 == 0) {
                    Game.moveSpeed = -3;
                    if(arg2 != 0) {
                        Game.moveSpeed = -arg2;
                    }
                    addFlags(4);
                } else if(arg1 == 3) {
                    Game.moveSpeed = 3;
                    if(arg2 != 0) {
                        Game.moveSpeed = arg2;
                    }
                    addFlags(2);
                } else if(arg1 == 6) {
                    Game.moveSpeed = 3;
                    if(arg2 != 0) {
                        Game.moveSpeed = arg2;
                    }
                    addFlags(4);
                } else if(arg1 == 9) {
                    Game.moveSpeed = -3;
                    if(arg2 != 0) {
                        Game.moveSpeed = -arg2;
                    }
                    addFlags(2);
                }
                // arg3 1 adds flag 8; any other value passes 8 to applyStatusFlag.
                if(arg3 == 1) {
                    addFlags(8);
                } else {
                    applyStatusFlag(8);
                }
                if(kind == 44) {
                    // Kind 44 keeps its own copy of the chosen speed in stats[0].
                    stats[0] = Game.moveSpeed;
                    break;
                }
                if(kind == 74) {
                    setAction(1);
                }
                break;
            case 15:
                player.checkHit(1012, 0, 0);
                break;
            case 16:
                player.addFlags(2);
                break;
            case 17:
                player.addFlags(4);
                break;
            case 18:
                player.addFlags(8);
                break;
            case 19:
                player.addFlags(16);
                break;
            case 20:
                player.addFlags(32);
                break;
            case 21:
                player.addFlags(64);
                break;
            case 41:
                // Script units become fixed point by shifting left 8, so arg1 2 gives 512.
                player.checkHit(1014, arg1 << 8, 0);
                break;
            case 42:
                player.checkHit(1019, arg1 << 8, 0);
                break;
            case 43:
                if(!Game.demoMode) {
                    Actor a = findActorAt(-6, 0, 0);
                    a.hitTest(5, 0);
                    a.action = arg1;
                }
                break;
            case 44: {
                // Spawned at the view origin. Its animation is set from the stored arg1, and its
                // lifeTime is 11.
                Actor a = spawn(-4, Game.viewX, Game.viewY, Actor.lastArg1, 0, Game.actorDefs[40]);
                a.sendNotify(Actor.lastArg1, 0, 0);
                a.lifeTime = 11;
                a.addFlag(768);
                break;
            }
            case 45:
                // Every pooled actor of kinds 11, 36, 37 or 77 gets lifeTime 100 and is moved to
                // state 65536/114.
                for(int i = 0; i < actorPool.length; i++) {
                    Actor a = actorPool[i];
                    if(a == null) {
                        break;
                    }
                    if(a.kind == 11 || a.kind == 37 || a.kind == 36 || a.kind == 77) {
                        a.lifeTime = 100;
                        a.hitTest(65536, 115);
                    }
                }
                break;
            case 46:
                player.checkHit(1020, arg1 << 8, 0);
                break;
            case 47:
                findActorAt(-6, 0, 0).hitTest(9, 65535);
                break;
            case 48:
                for(Actor a = activeLists[1]; a != null; a = a.target) {
                    if(a.kind == -6 && a.flags2 == 9) {
                        a.addFlag(32);
                    }
                }
                break;
            case 49:
                // Relocking the camera also resets its offsets to zero.
                cameraLocked = !cameraLocked;
                if(cameraLocked) {
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                }
                break;
            case 50:
                autoScroll = !autoScroll;
                scrollSpeed = arg1 << 8;
                break;
            case 51:
                // arg2 1 forces scrolling positive and 0 forces it negative; any other value keeps
                // the sign. A nonzero arg3 then replaces the speed outright, sign included.
                scrollLimit = arg1;
                if(arg2 == 1) {
                    scrollSpeed = Math.abs(scrollSpeed);
                }
                if(arg2 == 0) {
                    scrollSpeed = -Math.abs(scrollSpeed);
                }
                if(arg3 != 0) {
                    scrollSpeed = arg3 << 8;
                }
                break;
            case 52:
                scrollPaused = !scrollPaused;
                break;
            case 53:
                Attachment.setSpeed(arg1 << 8);
                break;
            case 54:
                checkHit(54, -1, -1);
                break;
            case 57:
                setGlobalFlag(32);
                break;
            case 58: {
                // stats[2] is read from ActorDef.lastResult after prepare runs, so the two calls
                // must stay in this order.
                Actor a = spawn(-13, 0, 0, 0, 0, Game.actorDefs[12]);
                a.stats[0] = arg1;
                a.stats[1] = 0;
                Game.actorDefs[70].prepare(Game.resourceId(Game.level + 2, arg1), null);
                a.stats[2] = ActorDef.lastResult + 10;
                a.stats[3] = arg2;
                a.addFlag(768);
                a.registerCommand(58, 1);
                a.lifeTime = 1001;
                Game.playSfx(27);
                break;
            }
            case 59:
                // The player's position and flags are saved before the teleport so later code can
                // restore them.
                player.saveState(player.posX2, player.posY2, player.flags3);
                player.setPosition(arg1, arg2);
                player.dropToFloor();
                player.runCommand(1007, 0, 0, 0, this);
                player.children[3].setAnim(666);
                break;
            case 60:
                player.runCommand(1008, 0, 0, 0, this);
                break;
            case 61:
                spawn(-4, posX2, posY2, arg1, 0, Game.actorDefs[31]).lifeTime = lifeTime + 1;
                break;
            case 62: {
                player.saveState(player.posX2, player.posY2, player.flags3);
                player.setPosition(arg1, arg2);
                player.setAnchorY(player.posY2 - 15);
                // Nothing changes beyond the reposition unless an attachment exists for the player
                // at its new spot.
                Attachment found = Attachment.findFor(player);
                if(found != null) {
                    attachment = found;
                    player.halt();
                    player.hitTest(327680, 509);
                    player.setPosition(Game.spawnX, Game.spawnY);
                    setPlayerRect(posX, posY);
                    Game.mainActor.attachActor(player, 3);
                }
                break;
            }
            case 63:
                attachment = null;
                player.hitTest(65536, 0);
                break;
            case 64:
                Game.warpPending = true;
                Game.warpTarget = arg1;
                Game.loadLevel(Game.level + 2, arg2, arg3);
                break;
            case 65:
                // The trigger starts at the current view position on the scroll axis: viewY when
                // scrolling vertically, viewX otherwise.
                scrollTriggerActive = true;
                triggerStart = arg1;
                triggerEnd = arg2;
                if(verticalScroll) {
                    triggerOrigin = Game.viewY;
                    break;
                }
                triggerOrigin = Game.viewX;
                break;
            case 66:
                hitTest(65536, 114);
                break;
            case 67:
                player.hitTest(655360, 900);
                break;
            case 68:
                player.hitTest(65536, 0);
                break;
            case 69:
                if(arg1 == 1) {
                    player.hitTest(65536, 0);
                    break;
                }
                if(arg1 == 0) {
                    // arg1 0 puts the player in state 524288/0, locks the camera, unpauses
                    // scrolling and sets the speed from arg2.
                    player.hitTest(524288, 0);
                    cameraLocked = true;
                    scrollSpeed = arg2 << 8;
                    scrollPaused = false;
                    if(cameraLocked) {
                        cameraOffsetX = 0;
                        cameraOffsetY = 0;
                    }
                }
                break;
            case 70:
                setGlobalFlag(128);
                break;
            case 71:
                spawnerActive = arg1 == 1;
                if(spawnerActive) {
                    Actor a = findActorAt(-6, 0, 0);
                    // x is random across the view width and y lies up to 30 below the view top.
                    // arg2 picks the flag bit, so arg2 3 adds flag 8.
                    a.setPosition(Game.randomRange(Game.viewRect[0], Game.viewRect[2]), Game.viewY + Game.randomRange(0, 30));
                    a.hitTest(14, -86065491);
                    a.addFlags(1 << arg2);
                    if(arg3 == 1) {
                        a.addFlags(32);
                    } else {
                        Game.playSfx(22);
                        a.addFlags(16);
                    }
                    a.velY2 = scrollSpeed;
                }
                break;
            case 72:
                if(scriptedActor != null) {
                    scriptedActor.hitTest(0, 0);
                }
                break;
            case 73:
                if(scriptedActor != null) {
                    scriptedActor.hitTest(131072, 200);
                }
                break;
            case 74:
                if(scriptedActor != null) {
                    scriptedActor.hitTest(65536, 100);
                }
                break;
            case 75:
                if(player.stats[48] == 0) {
                    setGlobalFlag(512);
                }
                break;
            case 76:
                setAction(1);
                break;
            case 77: {
                Actor a = spawn(-4, player.posX2, player.posY2, arg1, 0, Game.actorDefs[9]);
                a.lifeTime = 400;
                a.startMove();
                a.setVelocity(arg2 << 8, arg3 << 8);
                break;
            }
            case 79:
                player.hitTest(851968, 1200);
                break;
            case 80:
                player.hitTest(65536, 0);
                break;
            case 81:
                // Clearing the override also resets its value to zero.
                overrideActive = arg1 == 1;
                if(overrideActive) {
                    overrideValue = arg2;
                    break;
                }
                overrideValue = 0;
                break;
            case 82:
                if(arg1 == 1) {
                    Game.mainActor.addFlags(8);
                    break;
                }
                Game.mainActor.applyStatusFlag(8);
                break;
            case 83:
                runCommand(1031, Actor.lastArg1, Actor.lastArg2, Actor.lastArg3, this);
                break;
            case 84:
                Game.stopSound(Game.soundId(arg1));
                break;
            case 85:
                // arg1 is in seconds, so 90 sets a limit of 90000. The timer stays paused unless
                // arg2 is positive.
                Game.timeLimit = arg1 * 1000;
                Game.timerPaused = true;
                if(arg1 > 0) {
                    Game.timeLeft = Game.timeLimit;
                    Game.playMusic(8, true);
                } else {
                    Game.playMusic(LevelData.musicIds[Game.level], true);
                }
                if(arg2 > 0) {
                    Game.timerPaused = false;
                }
                break;
            case 86:
                // A non-negative arg1 builds a chain starting at the first actor of that type.
                // Each link's params[6] names the type of the next, and the walk reuses
                // children[6] as its cursor before restoring the head.
                if(arg1 >= 0) {
                    // build the chain of actors linked through their params[6]
                    player.children[6] = findByType(arg1, false);
                    Actor first = player.children[6];
                    while(player.children[6] != null) {
                        player.children[6].children[0] = findByType(player.children[6].params[6], false);
                        player.children[6] = player.children[6].children[0];
                    }
                    player.children[6] = first;
                    break;
                }
                do {
                    if(player.children[6] != null) {
                        Actor next = player.children[6].children[0];
                        player.children[6] = null;
                        player.children[6] = next;
                    }
                } while(player.children[6].children[0] != null);
                player.children[6] = null;
                break;
            case 87:
                if(kind == 74) {
                    if(arg1 == 2) {
                        addFlags(32);
                        break;
                    }
                    if(arg1 == 1) {
                        applyStatusFlag(32);
                    }
                }
                break;
            case 88:
                player.runCommand(1034, -1, -1, -1, player);
                break;
            case 89:
                player.runCommand(1035, -1, -1, -1, player);
                break;
            case 90:
                Game.setGameState(25);
                break;
            case 91: {
                Game.levelCleared = true;
                // The next level is unlocked, capped at 8. Flags are reset and progress is saved
                // only below level 8.
                if(Game.unlockedLevels[difficulty] <= Game.level) {
                    Game.unlockedLevels[difficulty] = Game.level + 1 > 8 ? 8 : Game.level + 1;
                }
                if(Game.level < 8) {
                    for(int i = 0; i < levelFlags.length; i++) {
                        levelFlags[i] = 0;
                    }
                    Game.saveProgress();
                }
                if(Game.level == 8 && Game.bonusCount < 2 && difficulty == 1) {
                    Game.bonusCount++;
                    Game.bonusUnlocked = true;
                }
                Game.setNextLevel(Game.level < 8 ? Game.level + 1 : 8);
                // best score per level and difficulty, stored as shorts
                short best = Game.readShort(Game.recordData, (Game.level << 1) + (difficulty * 9 << 1));
                int score = Game.getScore();
                if(score > best) {
                    Game.newRecord = true;
                    Game.recordScore = score;
                    Game.writeShort(Game.recordData, (Game.level << 1) + (difficulty * 9 << 1), (short) score);
                    Game.saveRecords();
                }
                break;
            }
            case 92:
                player.runCommand(1036, -1, -1, -1, player);
                break;
            case 99:
                useSkill(this);
                break;
            default:
                if(command >= 1000) {
                    handled = checkHit(command, -1, -1);
                }
                break;
        }
        return handled;
    }

    public final boolean hasFlag(int flag)  { return (flags3 & flag) != 0; }

    /**
     * Returns whether bit number bit is set in this kind's mask, and false for any kind whose
     * index falls outside the table.
     */
    public final boolean hasAttribute(int bit) {
        boolean result = true;
        // negative kinds are stored after the positive ones
        int kindIndex;
        // Kind -1 maps to 92 and kind -6 to 97. Kinds below -14, or 106 and above, give an index
        // of 106 or more and report false.
        if(this.kind >= 0) {
            kindIndex = this.kind;
        } else {
            kindIndex = -this.kind + 92 - 1;
        }
        if(kindIndex < 106) {
            if((attributeMasks[kindIndex] & 1 << bit) == 0) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The other two arguments carry the unset marker used elsewhere for lastX.
     */
    final void setAnim(int anim)            { sendNotify(anim, -86065491, -86065491); }
    /**
     * Stores the pixel value in posX2 and prevX and the fixed-point value in posX, so 30 gives
     * 7680. Bounds are refreshed only when the value changes.
     */
    final void setAnchorX(int anchorX)           { if(anchorX != posX2) { posX2 = anchorX; prevX = anchorX; posX = anchorX<<8; refreshBounds(); } }
    final void setFacing(int facing) { velY2 = facing; }
    /**
     * Only flags 32 and 4096 are reported to checkHit (step 3); other bits are set silently.
     */
    public final void addFlag(int flag) { flags3 |= flag; if(flag == 32) checkHit(3, flag, 0); else if(flag == 4096) checkHit(3, flag, 0); }
    final void setAnchorY(int anchorY)           { if(anchorY != posY2) { posY2 = anchorY; prevY = anchorY; posY = anchorY<<8; refreshBounds(); } }

    /** @param value Value stored in the stats slot after the kind's base offset for table 14 */
    public final void setParam2(int value)  { stats[getDistance(kind, 14) + 1] = value; }

    /**
     * cmd selects the list pair. The head slot is updated when the actor is first in a list.
     * Setting bit 0x1000 directly skips the checkHit notice that addFlag gives that flag.
     */
    void unlink(int cmd) {
        checkHit(9, 0, 0);

        // nextId drops by one only for actors with flag 8192 and frameIndex below -1000.
        if(hasFlag(8192) && (this.frameIndex < -1000)) {
            nextId--;
        }
        flags3 |= 0x1000;
        if(partner != null) {
            partner.target = target;
        }
        else {
            activeLists[cmd] = target;
        }

        if(target != null) {
            target.partner = partner;
        }
        // The links are cleared so the removed actor no longer points into either list.
        target = null;
        partner = null;

        if(prevInAlt != null) {
            prevInAlt.nextInAlt = nextInAlt;
        }
        else {
            bucketTails[cmd] = nextInAlt;
        }

        if(nextInAlt != null) {
            nextInAlt.prevInAlt = prevInAlt;
        }

        nextInAlt = null;
        prevInAlt = null;
    }

    /**
     * Each getter reads the stats slot at this kind's offset from getDistance for a table, plus 0
     * or 1.
     */
    public final int getHp()                  { return stats[getDistance(kind, 9) + 0]; }
    public final int getHp2()                 { return stats[getDistance(kind, 14) + 1]; }
    public final int getParam3()             { return stats[getDistance(kind, 9) + 1]; }
    final int getOwnerKind()           { return sprite.sequenceId; }

    public final int getCenterX() {
        // Midpoint of the left and right bounds: 10 and 30 give 20.
        return (bounds[0] + bounds[2]) >> 1;
    }

    /**
     * Probes 20-pixel tiles at the actor's column along the edge picked by direction and returns a
     * signed vertical adjustment, or 0 when the tile past that edge is below 12. flagReady records
     * whether the actor stays in contact.
     */
    public final int getWallOffset() {
        int result = 0;
        computeBounds();
        // direction of zero or more probes from the top edge to just past the bottom; a negative
        // direction does the reverse.
        int cy = Actor.direction >= 0 ? bounds[1] : bounds[3];
        int cy2 = Actor.direction >= 0 ? bounds[3] + 1 : bounds[1] - 1;

        flagReady = offsetY != 0;

        int tc = this.posX2 / 20;
        int tID = Game.tileAt(tc, cy / 20);
        int tID2 = Game.tileAt(tc, cy / 20 + 1);
        int pDown = Game.tileAt(tc, cy2 / 20);
        int dDown = Game.tileAt(tc, (Actor.direction >= 0 ? -1 : 1) + cy2 / 20);
        int tL = Game.tileAt(tc - 1, cy2 / 20);
        tc++;
        int tR = Game.tileAt(tc, cy2 / 20);

        // Only for this one actor are the probed tile ids copied into the shared statics.
        if(this == Game.currentLevel) {
            keyUp = tID;
            cameraX = pDown;
            attackPower = tL;
            viewWidth = tR;
        }

        // The player in state 131072 gets 0 when its velY2 and direction have opposite signs.
        if(this == player && this.flags2 == 131072) {
            int velocity = this.velY2;
            int dir = Actor.direction;
            if(!(velocity >= 0 && dir >= 0 || velocity <= 0 && dir <= 0)) {
                return result;
            }
        }

        if(pDown >= 12 && pDown != 8 && pDown != 9) {
            // Pixel depth into the edge tile, measured from whichever side faces the probe
            // direction.
            int off = Actor.direction >= 0 ? (cy2 % 20) : (19 - cy2 % 20);

            if(tID >= 12 && tID2 >= 12 && tID != 8) {
                if(Actor.direction > 0) {
                    flagReady = false;
                }
                dDown = pDown;
            }
            else if(dDown >= 12 && tID != 8) {
                // A solid tile one step further adds a whole tile, 20 pixels, to the depth.
                off += 20;
            }
            else {
                dDown = pDown;
            }

            int px = this.posX2 % 20;
            // slope tiles 14..17
            if(dDown >= 14 && dDown <= 17) {
                int xTile = this.posX2 % 20;
                if(dDown != 14) {
                    if(dDown == 15) {
                        xTile += 20;
                    }
                    else if(dDown == 16) {
                        xTile = 40 - xTile;
                    }
                    else if(dDown == 17) {
                        xTile = 20 - xTile;
                    }
                }
                // Since + binds tighter than >>, this subtracts (148 × xTile) >> 8. For xTile 10
                // on tile 14 that is 5; on tile 15, xTile becomes 30 and the result is 17.
                off -= (xTile << 2) + ((xTile << 7) + (xTile << 4)) >> 8;
                flagReady = true;
            }
            else if(dDown == 12 && this.velY2 >= 0) {
                // Reduces to off -= px, so at px 7 the offset drops by 7.
                off -= 20 - (20 - px);
                flagReady = true;
            }
            else if(dDown == 13 && this.velY2 >= 0) {
                off -= 20 - px;
                flagReady = true;
            }

            // Negated for a negative direction so the result always points along the probe.
            result = Actor.direction < 0 ? -off : off;
        }
        return result;
    }

    final void clearActorData() {
        // List 1 is the one the walks in runCommand traverse.
        unlink(1);
    }

    final void clearPendingCommand() {
        if((sprite != null) && (lastX != -86065491)) {
            if(sprite.isFinished()) {
                int cmd = lastX;
                // When the pending state equals the current one, action is lowered by one so
                // hitTest does not reject it as unchanged.
                if((lastX & 0xffff0000) == flags2 && (lastX & 0xffff) == action) {
                    action--;
                }
                lastX = -86065491;
                hitTest(cmd & 0xffff0000, cmd & 0xffff);
            }
        }
    }

    /**
     * Zeroes both velocities, the facing value in velY2, and index.
     */
    final void halt()              { velX = velY = velY2 = index = 0; }

    /**
     * Returns false when nothing changes or when checkHit step 1 refuses. Otherwise it stores the
     * pair and returns checkHit step 2's answer.
     */
    boolean hitTest(int flags, int action) {
        if((this.flags2 == flags) && (this.action == action)) return false;

        if(!checkHit(1, flags, action)) return false;

        // Unchanged parts are sent as -1. Going from 65536/0 to 65536/114 reports flags -1 and
        // action 114.
        int flags2 = this.flags2 != flags ? flags : -1;
        int action2 = this.action != action ? action : -1;

        // depth keeps the sum of the old flags and action.
        depth = this.flags2 + this.action;

        this.flags2 = flags;
        this.action = action;

        // Both timers restart and any pending command is dropped on each change.
        stateTimer = timer = 0;
        this.lastX = -86065491;

        return checkHit(2, flags2, action2);
    }

    public final boolean isFacingRight()    { return !isBusy2(); }
}
