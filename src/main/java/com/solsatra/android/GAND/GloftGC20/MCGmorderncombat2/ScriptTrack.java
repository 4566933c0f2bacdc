/*
 * Plays scripted sequences from GameWorld.scripts: each track holds byte layers, and each layer is
 * a run of keyframes stamped with the tick at which they apply. load builds one read cursor per
 * layer, resume sets the tick to zero, and each update call that passes the blocked and throttle
 * gates advances the tick once and applies each layer's current keyframe: interpolated moves of
 * actors or the camera, flag and animation changes, and numbered commands passed to runCommand.
 * When every layer is used up, stop runs, which may switch the game state or reload a looping
 * track. A two-option branch, drawn by paint, suspends stepping until one option is committed.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

/**
 * Each instance drives one track: GameWorld.activeTrack holds the global one and an actor's
 * ownTrack holds a per-actor one, while the two camera-follow flags below are static and shared by
 * every instance.
 */
public final class ScriptTrack {
    /**
     * Set by the one-argument command 12; update then switches the track into skipping once
     * GameWorld.hasFlagA(65536) also holds. stop and the looping reload clear it.
     */
    public boolean cancelRequested;
    /**
     * Flipped by the one-argument command 10 and cleared by load; update does not read it.
     */
    public boolean paused;
    /**
     * While set, each interpolated actor move stores its per-tick x step in moveDelta; the
     * one-argument command 11 flips it and load clears it.
     */
    public boolean moveTracking;
    /**
     * While true, update does not advance the track unless skipping is also set; unblock clears
     * it.
     */
    public boolean blocked;
    /**
     * Last per-tick x step written by an actor move, in whole units before the 8-bit shift applied
     * to posX2; load resets it to 0.
     */
    public int moveDelta;
    /**
     * Index into GameWorld.scripts of the loaded track, or -1 before any load; isFinished treats a
     * negative value as finished. stop keeps it so a looping track can be reloaded with the same
     * index.
     */
    private int trackIndex;
    /**
     * One read cursor per layer, pointing at that layer's current keyframe; a layer is used up
     * once its cursor reaches the layer length minus two. stop sets it to null for a track that
     * does not loop.
     */
    private int[] commandOffsets;
    /**
     * Tick counter: -1 after load, 0 after resume, -2 after stop, and incremented by each
     * advancing update. Being a short, it would wrap to a negative value after 32767 advances,
     * which the step >= 0 checks treat as not running.
     */
    private short step;
    /**
     * Actor that replaces the looked-up actor for layer kinds 2 and 3 and for the 34 to 36
     * attribute subcommands; load sets it and the looping reload keeps it.
     */
    private Actor owner;
    /**
     * Set on each advance while a layer of kind 1 still has keyframes; when set, stop chooses a
     * next state from the player's situation and loads GameWorld.nextScene.
     */
    private boolean pendingMenu;
    /**
     * Set by the one-argument command 1; makes stop reload the same track and carry on from tick 0
     * instead of ending.
     */
    public boolean looping;
    /**
     * Track index queued by command 2 when the target actor's own track is this one. update resets
     * it to -1 first and restarts this track with it after the layer loop, because loading during
     * the loop would replace commandOffsets while the old layers are still being walked.
     */
    private int pendingTrack;
    /**
     * Mask tested with GameWorld.hasFlagA for the expected answer of a timed choice; subcommand
     * 109 builds it as 1 << choiceIndex, widening a few values with a second bit.
     */
    private int keyMask;
    /**
     * Index of the pending timed choice, or -1 when none. An answer not matching keyMask adds 10,
     * which stops further answer checks while still keeping subcommand 110 polled on each tick.
     */
    private int choiceIndex;
    /**
     * True once a press matched keyMask before the deadline tick; decides whether subcommand 110
     * switches to its first or second track id.
     */
    private boolean choiceMade;
    /**
     * Highlighted branch option: 0 commits branchTrueId, 1 commits branchFalseId. The constructor
     * starts it at 1 and opening a new branch does not reset it, so each branch starts on whatever
     * option the last one left.
     */
    public int phase;
    /**
     * While true, update handles only the branch choice and the script does not step; subcommand
     * 112 sets it and committing an option clears it.
     */
    public boolean branching;
    /**
     * Actor ids stored by subcommand 112; the one matching the committed option has its trigger
     * fired when it is a kind 104 actor with attrs[2] equal to 11.
     */
    private int branchTrueId;
    private int branchFalseId;
    /**
     * When set, update advances on every call regardless of blocked and throttling, and commands
     * that show pages, scene links, camera locks, global speech bubbles, events or mode changes
     * are passed over; resume and stop clear it.
     */
    public boolean skipping;
    /**
     * Set by subcommand 113 when the camera target is of kind 0 (this flag) or kind 8 (the next
     * one); both are cleared when its actor id is not found.
     */
    public static boolean cameraFollowActor = false;
    public static boolean cameraFollowOther = false;

    /**
     * A new track has index -1, so isFinished reports true and update does nothing until load or
     * start and then resume are called.
     */
    public ScriptTrack() {
        this.moveDelta = 0;
        this.trackIndex = -1;
        this.owner = null;
        this.pendingMenu = false;
        this.cancelRequested = false;
        this.pendingTrack = -1;
        this.keyMask = 0;
        this.choiceIndex = -1;
        this.choiceMade = false;
        this.phase = 1;
        this.branching = false;
        this.branchTrueId = -1;
        this.branchFalseId = -1;
    }

    /**
     * Maps a track id to its position by linear search of GameWorld.ids, returning the first match
     * or -1. The result goes straight to load, which indexes GameWorld.scripts with it, so callers
     * rely on the id being present.
     */
    public static int indexOfId(final int id) {
        for (int i = 0; i < GameWorld.ids.length; ++i) {
            if (GameWorld.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Executes a numbered script command; implicitDepth is how many 16-bit values the subcommand
     * carried, so 1 means type only, 2 adds a, and 3 adds a and b. The values come from unsigned
     * 16-bit reads, so a and b range from 0 to 65535 and a test like a > 0 means a is non-zero.
     * Unknown types do nothing.
     */
    private void runCommand(final int type, final int a, int b, int implicitDepth) {
        if (implicitDepth == 1) {
            switch (type) {
                case 1: {
                    this.looping = true;
                    break;
                }
                case 2: {
                    // The scene is reset; when this is the global track, the player's velocity is
                    // also zeroed.
                    GameWorld.resetScene();
                    if (GameWorld.activeTrack != null && GameWorld.activeTrack == this) {
                        GameWorld.player.velX = 0;
                        GameWorld.player.velY = 0;
                        break;
                    }
                    break;
                }
                case 3: {
                    GameWorld.resetCamera();
                    break;
                }
                case 4: {
                    // A linked actor of kind 6 is released first: its state and attrs[3] are
                    // cleared, its action returns to the one stored in its attrs[0], its effect
                    // sprite is dropped and the player's depth becomes 20. The player is then
                    // detached from any holder and put in state 1 with action 0, zero velocity, no
                    // selected slot and GameWorld.readCount at 0.
                    if (GameWorld.player.linkedActor != null && GameWorld.player.linkedActor.kind == 6) {
                        final Actor linkedActor = GameWorld.player.linkedActor;
                        linkedActor.state = 0;
                        linkedActor.attrs[3] = 0;
                        GameWorld.player.linkedActor.setAction(GameWorld.player.linkedActor.attrs[0], -1);
                        GameWorld.player.linkedActor.effectSprite = null;
                        GameWorld.player.depth = 20;
                        GameWorld.player.linkedActor = null;
                    }
                    GameWorld.player.holder = null;
                    GameWorld.player.updateProduction();
                    GameWorld.player.state = 1;
                    GameWorld.player.velY = 0;
                    GameWorld.player.velX = 0;
                    GameWorld.player.setAction(0, -1);
                    GameWorld.setNextState(1);
                    GameWorld.player.selectedSlot = -1;
                    GameWorld.readCount = 0;
                    break;
                }
                case 5: {
                    GameWorld.hideHud();
                    break;
                }
                case 6: {
                    GameWorld.showHud();
                    break;
                }
                case 10: {
                    this.paused = !this.paused;
                    break;
                }
                case 11: {
                    this.moveTracking = !this.moveTracking;
                    break;
                }
                case 7: {
                    GameWorld.player.toggled = !GameWorld.player.toggled;
                    break;
                }
                case 9: {
                    GameWorld.endSpawn();
                    break;
                }
                case 8: {
                    GameWorld.startSpawn();
                    break;
                }
                case 12: {
                    // Enables the cancel check at the start of update for the rest of this run.
                    this.cancelRequested = true;
                    break;
                }
                case 13: {
                    // With a focus actor present, CombatAi chasing is switched on and the focus is
                    // released from its script owner and has toggled set.
                    if (GameWorld.focus != null) {
                        CombatAi.chasing = true;
                        GameWorld.focus.scriptOwner = null;
                        GameWorld.focus.toggled = true;
                        break;
                    }
                    break;
                }
                case 14: {
                    // The holder's velocity is zeroed only for a kind 5 holder; topHint is cleared
                    // even when there is no player or holder.
                    if (GameWorld.player != null && GameWorld.player.holder != null) {
                        if (GameWorld.player.holder.kind == 5) {
                            GameWorld.player.holder.velX = 0;
                            GameWorld.player.holder.velY = 0;
                        }
                        GameWorld.player.holder = null;
                    }
                    GameWorld.topHint = 0;
                    break;
                }
                case 16: {
                    Actor.phase = 2;
                    break;
                }
                case 17: {
                    // Each kind 1 actor in state 54 gets its own random draws, so several such
                    // actors usually end with different attrs[29] and attrs[20] values.
                    for (int i = 0; i < GameWorld.actorCount; ++i) {
                        if (GameWorld.actors[i].kind == 1 && GameWorld.actors[i].state == 54) {
                            final Actor actor = GameWorld.actors[i];
                            actor.attrs[29] = GameCanvas.randomInRange(0, 10);
                            actor.attrs[20] = GameCanvas.randomInRange(2, 5);
                        }
                    }
                    break;
                }
                case 18: {
                    GameWorld.player.attrs[14] = 100;
                    break;
                }
                case 19: {
                    GameWorld.player.velX = 0;
                    GameWorld.player.velY = 0;
                    GameWorld.player.accelX = 0;
                    GameWorld.player.accelY = 0;
                    break;
                }
                case 20: {
                    GameWorld.resumeFlag = !GameWorld.resumeFlag;
                    break;
                }
            }
        }
        else if (implicitDepth == 2) {
            switch (type) {
                case 1: {
                    // Maps a to a next state: 0 to 0, 1 to 1, 2 to 3 and 3 to 6; any other a
                    // leaves the state alone.
                    if (a == 0) {
                        GameWorld.setNextState(0);
                        break;
                    }
                    if (a == 1) {
                        GameWorld.setNextState(1);
                        break;
                    }
                    if (a == 2) {
                        GameWorld.setNextState(3);
                        break;
                    }
                    if (a == 3) {
                        GameWorld.setNextState(6);
                        break;
                    }
                    break;
                }
                case 2: {
                    GameWorld.offsetX = GameCanvas.absValue(a);
                    break;
                }
                case 3: {
                    GameWorld.offsetY = GameCanvas.absValue(a);
                    break;
                }
                case 5: {
                    GameWorld.setTextById(a);
                    break;
                }
                case 4: {
                    GameWorld.player.playEffect(null, a, 0);
                    break;
                }
                case 6: {
                    // Only a = 0 clears flagK; any other value sets it.
                    if (a == 0) {
                        GameWorld.flagK = false;
                        break;
                    }
                    GameWorld.flagK = true;
                    break;
                }
            }
        }
        else if (implicitDepth == 3) {
            switch (type) {
                case 0: {
                    if (!this.skipping) {
                        // a and b are shifted left by 8 before showPageWithFx, so a = 3 is passed
                        // as 768. Skipped while skipping, as is the variant below that passes -1
                        // and a different set of switches.
                        GameWorld.showPageWithFx(a << 8, b << 8, 0, true, true, true, true);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (!this.skipping) {
                        GameWorld.showPageWithFx(a << 8, b << 8, -1, false, true, false, true);
                        break;
                    }
                    break;
                }
                case 2: {
                    // a > 0 gives an actor its own track, otherwise the global track is replaced
                    if (a > 0) {
                        Actor target = GameWorld.findActorById(a);
                        if (target != null) {
                            if (target == GameWorld.focus) {
                                CombatAi.chasing = false;
                            }
                            // The actor gets a new track when it has none; an existing different
                            // track is stopped before reuse, while this track is left running
                            // because it is the one walking its layers now.
                            if (target.ownTrack == null) {
                                target.ownTrack = new ScriptTrack();
                            }
                            else if (target.ownTrack != this) {
                                target.ownTrack.stop();
                            }
                            // b = 0 drops the actor's track reference instead of loading one. When
                            // the actor's track is this very track, the load is queued in
                            // pendingTrack and carried out at the end of update.
                            if (b > 0) {
                                final int trackIdx = indexOfId(b);
                                if (target.ownTrack == this) {
                                    this.pendingTrack = trackIdx;
                                    break;
                                }
                                target.ownTrack.load(trackIdx, null);
                                target.ownTrack.resume();
                                break;
                            } else target.ownTrack = null;
                        }
                        break;
                    } else {
                        // The global track is stopped and dropped even when b is 0, so a = 0 with
                        // b = 0 simply ends the global script; update returns right after this
                        // command because the track just stopped may be the one running it.
                        if (GameWorld.activeTrack != null) {
                            GameWorld.activeTrack.stop();
                            GameWorld.activeTrack = null;
                        }
                        if (b > 0) {
                            GameWorld.activeTrack = new ScriptTrack();
                            final int trackIdx2 = indexOfId(b);
                            GameWorld.activeTrack.load(trackIdx2, null);
                            GameWorld.activeTrack.resume();
                            Actor.phase = 0;
                        }
                        break;
                    }
                }
                case 3: {
                    // Actor commands from here on look the actor up by id a and do nothing when it
                    // is missing or of the wrong kind; this one stores b in attrs[33] of a kind 1
                    // actor.
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 1) {
                        break;
                    }
                    target.attrs[33] = b;
                    break;
                }
                case 4: {
                    GameWorld.progressBase = a;
                    GameWorld.offsetYTiles = b;
                    break;
                }
                case 5: {
                    if (!this.skipping) {
                        // a fills the upper 16 bits and b the lower 16, so a = 3, b = 7 gives
                        // 196615; b never exceeds 65535, so the halves do not overlap. Event 14
                        // fires before the link starts.
                        GameWorld.sceneLink = a << 16 | b;
                        GameWorld.triggerEvent(14);
                        GameWorld.startSceneLink();
                        break;
                    }
                    break;
                }
                case 9: {
                    if (!this.skipping) {
                        // a is halved by the shift, so a = 7 locks with 3.
                        GameWorld.setCameraLock(a >> 1);
                        break;
                    }
                    break;
                }
                case 10: {
                    // a is scaled by 1000, so a = 5 gives 5000.
                    Actor.elapsedTime = a * 1000;
                    break;
                }
                case 11: {
                    GameWorld.setCounter(2, 4, a);
                    break;
                }
                case 15: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 11) {
                        break;
                    }
                    // b is clamped to the range 0 to 1 before storing, so b = 4 is stored as 1.
                    if (b < 0) {
                        b = 0;
                    }
                    else if (b > 1) {
                        b = 1;
                    }
                    target.attrs[23] = b;
                    break;
                }
                case 14: {
                    final Actor target = GameWorld.findActorById(a);
                    // An actor that Actor.isInactive reports as inactive is left alone; otherwise
                    // b is shifted left by 8 into its x velocity (b = 2 gives 512) and it enters
                    // state 15.
                    if (target == null || target.kind != 11 || Actor.isInactive(target)) {
                        break;
                    }
                    target.velX = b << 8;
                    target.state = 15;
                    break;
                }
                case 12: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target != null && target.effect2 != null) {
                        target.effect2.release();
                        target.effect2 = null;
                        break;
                    }
                    break;
                }
                case 6: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 13) {
                        break;
                    }
                    target.state = 2;
                    break;
                }
                case 7: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 13) {
                        break;
                    }
                    target.state = 1;
                    break;
                }
                case 21: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 11) {
                        break;
                    }
                    // While flag 0x10 is set, posX moves 10 toward 30, or snaps to 30 when within
                    // 10: posX 55 gives 45 and posX 35 gives 30. Flag 0x10 is then swapped for
                    // 0x8; state 17 is set in every case.
                    if ((target.flags & 0x10) != 0x0) {
                        final int fix8X = target.posX - 30;
                        if (GameCanvas.absValue(fix8X) < 10) {
                            target.posX = 30;
                        }
                        else if (fix8X > 0) {
                            target.posX -= 10;
                        }
                        else {
                            target.posX += 10;
                        }
                        target.restoreOffset();
                        target.flags &= 0xFFFFFFEF;
                        target.flags |= 0x8;
                    }
                    target.state = 17;
                    break;
                }
                case 13: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 11) {
                        break;
                    }
                    // Only b = 1 sets attrs[19] and attrs[20] to 1; any other b clears both.
                    if (b == 1) {
                        target.attrs[20] = b;
                        target.attrs[19] = b;
                        break;
                    }
                    target.attrs[20] = 0;
                    target.attrs[19] = 0;
                    break;
                }
                case 16: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 5) {
                        break;
                    }
                    target.attrs[7] = 0;
                    target.state = 8;
                    break;
                }
                case 17: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 8) {
                        break;
                    }
                    target.attrs[13] = b;
                    break;
                }
                case 18: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 8) {
                        break;
                    }
                    target.attrs[5] = b;
                    target.attrs[14] = b;
                    break;
                }
                case 19: {
                    GameWorld.setPosition(a << 8, b << 8);
                    break;
                }
                case 20: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 1) {
                        break;
                    }
                    target.attrs[30] = b;
                    break;
                }
                case 22: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null) {
                        break;
                    }
                    switch (target.kind) {
                        case 0: {
                            // b is capped one below attrs[2] for kind 0 and one below attrs[9] for
                            // kind 1, so with attrs[2] = 50 and b = 80 the amount becomes 49;
                            // other kinds take b unchanged with different trailing arguments.
                            if (b >= target.attrs[2]) {
                                b = target.attrs[2] - 1;
                            }
                            target.damageTarget(target, b, 2, 0, 0, 1);
                            break;
                        }
                        case 1: {
                            if (b >= target.attrs[9]) {
                                b = target.attrs[9] - 1;
                            }
                            target.damageTarget(target, b, 2, 0, 0, 0);
                            break;
                        }
                        default: {
                            target.damageTarget(target, b, 0, 0, 0, -1);
                            break;
                        }
                    }
                    break;
                }
                case 23: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 11) {
                        break;
                    }
                    // The kind 11 actor stops, clears attrs[5], takes as target the actor whose id
                    // is in its attrs[8], swaps flag 0x10 for 0x8 and enters state 16.
                    target.velX = 0;
                    target.velY = 0;
                    target.attrs[5] = 0;
                    target.target = Actor.findActorById(target.attrs[8]);
                    target.flags &= 0xFFFFFFEF;
                    target.flags |= 0x8;
                    target.state = 16;
                    break;
                }
                case 24: {
                    final Actor target = GameWorld.findActorById(a);
                    if (target == null || target.kind != 5) {
                        break;
                    }
                    GameWorld.childActor = null;
                    GameWorld.childActor = target;
                    break;
                }
            }
        }
    }

    /**
     * Loads a track with no owner; like load it leaves step at -1, so resume must follow before
     * update advances it.
     */
    public final void start(final int index) {
        this.load(index, null);
    }

    /**
     * Resets the per-run switches and computes each layer's cursor. It does not clear skipping,
     * blocked, branching or cancelRequested, and it does not start the track: step stays -1 until
     * resume.
     */
    public final void load(final int index, final Actor newOwner) {
        this.owner = newOwner;
        this.step = -1;
        this.pendingMenu = false;
        this.looping = false;
        this.paused = false;
        this.moveTracking = false;
        this.moveDelta = 0;
        final byte[][] commands = GameWorld.scripts[index];
        this.commandOffsets = new int[commands.length];
        for (int i = 0; i < commands.length; ++i) {
            // Each cursor is a little-endian 16-bit value from the layer's final two bytes, so
            // ending bytes 10 and 1 give 10 + 256 = 266.
            final byte[] cmd = commands[i];
            // the last two bytes of each command list hold its start offset
            this.commandOffsets[i] = ((cmd[cmd.length - 2] & 0xFF) + ((cmd[cmd.length - 1] & 0xFF) << 8));
        }
        this.trackIndex = index;
    }

    /**
     * Draws the two branch buttons at x 60 and 180, y 160, while the global track is branching.
     * The branching test reads GameWorld.activeTrack while the highlight reads this track's phase;
     * frame 115 marks the highlighted button and frame 114 the other.
     */
    final void paint(final CanvasPainter g) {
        if (GameWorld.activeTrack.branching) {
            GameWorld.uiSprites[5].setPalette(3);
            // the selected option uses the pressed frame and shifts its text down
            int leftTextOffset;
            int leftFrame;
            if (this.phase == 0) {
                leftTextOffset = 2;
                leftFrame = 1;
            }
            else {
                leftTextOffset = -2;
                leftFrame = 0;
            }
            GameWorld.uiSprites[8].draw(g, leftFrame + 114, 0, 60, 160, 0);
            // The labels come from strings 6 and 7, drawn centred with the font sprite set given
            // palette 3 above.
            GameWorld.uiSprites[5].drawString(g, GameWorld.getStringAt(6), 60, leftTextOffset + 160, 3);
            int rightTextOffset = -2;
            int rightFrame = 1;
            // The right button mirrors the left: phase 1 gives frame 115 with its text at 162,
            // otherwise frame 114 with its text at 158.
            if (this.phase == 1) {
                rightTextOffset = 2;
            }
            else {
                rightFrame = 0;
            }
            GameWorld.uiSprites[8].draw(g, rightFrame + 114, 0, 180, 160, 0);
            GameWorld.uiSprites[5].drawString(g, GameWorld.getStringAt(7), 180, rightTextOffset + 160, 3);
        }
    }

    /**
     * Starts play from tick 0 with skipping off. When this is the global track and the player has
     * a pending death, the death is carried out here.
     */
    public final void resume() {
        this.skipping = false;
        this.step = 0;
        if (GameWorld.activeTrack != null && GameWorld.activeTrack == this && GameWorld.player.deathPending) {
            GameWorld.player.die();
        }
    }

    /**
     * Marks the track finished with step -2 and clears the cancel and skip switches; what follows
     * depends on whether this is the global track, whether a kind 1 layer ran, and whether the
     * track loops.
     */
    public final void stop() {
        this.cancelRequested = false;
        this.skipping = false;
        this.step = -2;
        if (GameWorld.activeTrack == this) {
            GameWorld.activeHolder = null;
            // For the global track, a player in tile range and not in state 8 is put into state 4
            // with action 7.
            if (GameWorld.player != null && GameWorld.player.isInTileRange() && GameWorld.player.state != 8) {
                GameWorld.player.setAction(7, -1);
                GameWorld.player.state = 4;
            }
        }
        if (this.pendingMenu) {
            // pendingMenu picks the next state from the player: 7 while attacking, 10 when held by
            // a kind 26 actor, otherwise 1 with delayTicks set to 32; each path then loads
            // GameWorld.nextScene.
            if (GameWorld.player != null && GameWorld.player.isAttacking()) {
                GameWorld.setNextState(7);
                GameWorld.loadScene(GameWorld.nextScene);
            }
            else if (GameWorld.player != null && GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
                GameWorld.setNextState(10);
                GameWorld.loadScene(GameWorld.nextScene);
            }
            else {
                GameWorld.setNextState(1);
                GameWorld.loadScene(GameWorld.nextScene);
                GameWorld.delayTicks = 32;
            }
        }
        // A looping track reloads the same index and owner and restarts at tick 0 without going
        // through resume, so the death check there is not repeated; otherwise cursors and owner
        // are dropped, and isFinished then reports true through step -2.
        if (this.looping) {
            this.cancelRequested = false;
            this.load(this.trackIndex, this.owner);
            this.step = 0;
        }
        else {
            this.commandOffsets = null;
            this.owner = null;
        }
    }

    /**
     * Clears blocked so the next update can advance the track again.
     */
    public final void unblock() {
        this.blocked = false;
    }

    /** Runs the rest of the track without showing it. */
    public final void skip() {
        skipping = true;
    }

    /**
     * True for a track never loaded or one stopped without looping; a loaded but not yet resumed
     * track, with step -1, is neither finished nor running.
     */
    public final boolean isFinished() {
        return this.trackIndex < 0 || this.step == -2;
    }

    public final boolean isRunning() {
        return this.trackIndex >= 0 && this.step >= 0;
    }

    /**
     * One frame of script play. While branching, only the two-option choice is handled. Otherwise
     * a requested cancel may switch to skipping; then, if the track is running and not blocked,
     * the tick advances and each layer's current keyframe is applied, after which the track stops
     * when every layer is used up and restarts when an index was queued.
     */
    public final void update() {
        if (this.branching) {
            // Whenever hasFlagA(12368) holds, the highlight flips between options 0 and 1.
            if (GameWorld.hasFlagA(12368)) {
                this.phase = ((this.phase == 1) ? 0 : 1);
            }
            int branchTargetId = -1;
            boolean choiceCommitted = false;
            // Committing fires event 22 and closes the branch; only the first option sets
            // choiceCommitted, which sets the player's selected slot to 0 once the trigger has
            // fired.
            if (GameWorld.hasFlagA(49184)) {
                GameWorld.triggerEvent(22);
                if (this.phase == 0) {
                    branchTargetId = this.branchTrueId;
                    this.branching = false;
                    choiceCommitted = true;
                }
                else {
                    branchTargetId = this.branchFalseId;
                    this.branching = false;
                }
            }
            // With no commit on this frame the id stays -1; a committed id fires only a kind 104
            // actor whose attrs[2] is 11.
            final Actor branchActor = GameWorld.findActorById(branchTargetId);
            if (branchActor != null && branchActor.kind == 104 && branchActor.attrs[2] == 11) {
                branchActor.fireTrigger();
                if (choiceCommitted) {
                    GameWorld.player.selectedSlot = 0;
                }
            }
        }
        else {
            // A queue from an earlier frame is discarded, so only a track queued by this frame's
            // commands is started.
            this.pendingTrack = -1;
            Actor attrOwner = null;
            // Cancelling turns on skipping for the rest of the track, stops the running animation
            // and removes any global speech bubble at once.
            if (this.cancelRequested && GameWorld.hasFlagA(65536)) {
                GameWorld.triggerEvent(19);
                this.skipping = true;
                GameWorld.stopAnimation();
                if (GameWorld.bubble != null) {
                    GameWorld.bubble.release();
                    SpeechBubble.clearSprites();
                    GameWorld.bubble = null;
                }
            }
            // Advances only a loaded and resumed track that is not blocked, with skipping
            // overriding blocked.
            if ((!this.blocked || this.skipping) && this.trackIndex >= 0 && this.step >= 0) {
                // Stays true only if no layer still has keyframes after this tick.
                boolean shouldStop = true;
                final byte[][] commands = GameWorld.scripts[this.trackIndex];
                // Keyframes are matched against the tick from before the increment, so the first
                // advancing call after resume applies the tick 0 keyframes.
                final short currentStep = this.step;
                // With throttling on, only frames whose frameCount is a multiple of tickDivisor
                // advance: tickDivisor 3 advances on frames 0, 3, 6 and so on. Skipping ignores
                // the throttle.
                if (this.skipping || !GameWorld.throttle || GameCanvas.frameCount % GameWorld.tickDivisor == 0) {
                    ++this.step;
                    // Layers are handled independently; activeActor is the actor the layer
                    // controls, resolved afresh on every tick from the layer header.
                    for (int i = 0; i < commands.length; ++i) {
                        Actor activeActor = null;
                        final byte[] cmd = commands[i];
                        // A layer whose cursor has reached its two trailing offset bytes is used
                        // up and passed over.
                        if (this.commandOffsets[i] < cmd.length - 2) {
                            // Byte 0 gives the layer kind: 1 moves the camera and requests the
                            // menu state, 2 names an actor by the 16-bit id in bytes 2 and 3, and
                            // 3 builds an id from bytes 2 and 3, the track index and the layer
                            // index; other kinds leave activeActor null.
                            final byte objectKind = cmd[0];
                            switch (objectKind) {
                                case 1: {
                                    GameWorld.setNextState(2);
                                    this.pendingMenu = true;
                                    break;
                                }
                                case 2: {
                                    final int uid = (cmd[2] & 0xFF) + ((cmd[3] & 0xFF) << 8);
                                    if (this.owner != null) {
                                        activeActor = this.owner;
                                    }
                                    else {
                                        activeActor = GameWorld.findActorById(uid);
                                    }
                                    // On tick 0 the named actor's two lowest flag bits are
                                    // cleared.
                                    if (currentStep == 0 && activeActor != null) {
                                        activeActor.flags &= ~3;
                                    }
                                    if (activeActor == null) {
                                        new StringBuffer("unknow uid=").append(uid).append(" in CTRACK OBJ LAYER");
                                    }
                                    break;
                                }
                                case 3: {
                                    // The id puts the 16-bit value in the upper bits, the track
                                    // index at bit 8 and the layer index in the low byte: value 2,
                                    // track 5, layer 1 give 131072 + 1280 + 1 = 132353.
                                    final int cmdIdx = (short) ((cmd[2] & 0xFF) + ((cmd[3] & 0xFF) << 8));
                                    final int sp = (cmdIdx << 16) + (this.trackIndex << 8) + i;
                                    if (this.owner != null) {
                                        activeActor = this.owner;
                                    }
                                    else {
                                        activeActor = GameWorld.findActorById(sp);
                                    }
                                    if (activeActor == null) {
                                        new StringBuffer("unknow uid=").append(sp).append(" in SI");
                                    }
                                    break;
                                }
                            }
                            // A keyframe starts with its 16-bit tick, then a count byte, then that
                            // many subcommands, each a type byte followed by its operands.
                            final int commandRead = this.commandOffsets[i];
                            // targetX, targetY and finalTick collect a move from this keyframe;
                            // finalTick stays -1 when it has none.
                            int targetX = 0;
                            int targetY = 0;
                            short finalTick = -1;
                            // opcode holds the keyframe's tick; every subcommand compares it with
                            // currentStep.
                            final short opcode = (short)((cmd[commandRead] & 0xFF) + ((cmd[commandRead + 1] & 0xFF) << 8));
                            int pos = commandRead + 2;
                            // The count is a signed byte, so a keyframe holds at most 127
                            // subcommands; a byte above 127 reads as negative and the loop runs
                            // zero times.
                            final int subCommandCount = cmd[pos++];
                            for (int argCount = 0; argCount < subCommandCount; ++argCount) {
                                final byte subType = cmd[pos++];
                                // Type bytes from 100 to 127 are numbered commands whose operand
                                // length comes from GameWorld.operandSize, so the cursor can step
                                // over them when they do not run.
                                if (subType >= 100) {
                                    final int argSize = GameWorld.operandSize(subType);
                                    boolean trackSwitched = false;
                                    // These run only on the keyframe's own tick, except subcommand
                                    // 110, which also runs on every tick while a choice index is
                                    // set so the answer press can be polled.
                                    if (this.choiceIndex >= 0 && subType == 110 || currentStep == opcode) {
                                        // arguments are read from a separate cursor, the operand size is skipped afterwards
                                        int at = pos;
                                        switch (subType) {
                                            case 100: {
                                                // Reads an actor id, a property and a value;
                                                // property 0 sets depth, 1 toggles flag bits chosen
                                                // by the value, and 2 flags the actor for removal.
                                                final short idx = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short property = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short actorRef = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(idx);
                                                if (target == null) {
                                                    break;
                                                }
                                                switch (property) {
                                                    case 0: {
                                                        target.depth = actorRef;
                                                        break;
                                                    }
                                                    case 1: {
                                                        // Value 0 toggles 0x10000, 1 toggles both 0x20 and
                                                        // 0x10, 2 toggles 0x20, 3 clears 0x20 and 0x10 and
                                                        // sets 0x8 and 0x4, and 4 toggles 0x10; other values
                                                        // change nothing.
                                                        switch (actorRef) {
                                                            case 0: {
                                                                if ((target.flags & 0x10000) == 0x0) {
                                                                    target.flags |= 0x10000;
                                                                    break;
                                                                }
                                                                target.flags &= 0xFFFEFFFF;
                                                                break;
                                                            }
                                                            case 1: {
                                                                if ((target.flags & 0x20) == 0x0) {
                                                                    target.flags |= 0x20;
                                                                }
                                                                else {
                                                                    target.flags &= 0xFFFFFFDF;
                                                                }
                                                                if ((target.flags & 0x10) == 0x0) {
                                                                    target.flags |= 0x10;
                                                                }
                                                                else {
                                                                    target.flags &= 0xFFFFFFEF;
                                                                }
                                                                break;
                                                            }
                                                            case 2: {
                                                                if ((target.flags & 0x20) == 0x0) {
                                                                    target.flags |= 0x20;
                                                                    break;
                                                                }
                                                                target.flags &= 0xFFFFFFDF;
                                                                break;
                                                            }
                                                            case 3: {
                                                                target.flags &= 0xFFFFFFDF;
                                                                target.flags &= 0xFFFFFFEF;
                                                                target.flags = (target.flags | 0x8) | 0x4;
                                                                break;
                                                            }
                                                            case 4: {
                                                                if ((target.flags & 0x10) == 0x0) {
                                                                    target.flags |= 0x10;
                                                                    break;
                                                                }
                                                                target.flags &= 0xFFFFFFEF;
                                                                break;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 2: {
                                                        target.flagForRemoval();
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            case 101: {
                                                // Links the player to a kind 6 actor when the first
                                                // id names a kind 0 actor; the fields written belong
                                                // to GameWorld.player whichever kind 0 actor was
                                                // named. A third value of 0 also turns off autoPlay;
                                                // any other value leaves it.
                                                final short actorId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short linkedActorId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short detachFlag = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(actorId);
                                                if (target == null || target.kind != 0) {
                                                    break;
                                                }
                                                final Actor linked = GameWorld.findActorById(linkedActorId);
                                                if (linked == null || linked.kind != 6) {
                                                    break;
                                                }
                                                GameWorld.player.linkedActor = linked;
                                                GameWorld.player.hasLink = true;
                                                if (detachFlag == 0) {
                                                    GameWorld.player.autoPlay = false;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 105: {
                                                // For a kind 0 actor the player's input lock is set
                                                // exactly when the value is 1; for kind 8 the value
                                                // goes into attrs[10]; other kinds are ignored.
                                                final short actorId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short property = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(actorId);
                                                if (target == null) {
                                                    break;
                                                }
                                                if (target.kind == 0) {
                                                    GameWorld.player.inputLocked = (property == 1);
                                                    break;
                                                }
                                                if (target.kind == 8) {
                                                    target.attrs[10] = property;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 103: {
                                                // A kind 5 actor becomes the player's holder, and a
                                                // kind 26 actor is assigned itself as attacker;
                                                // other kinds are ignored.
                                                final short actorId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(actorId);
                                                if (target != null) {
                                                    if (target.kind == 5) {
                                                        GameWorld.player.holder = target;
                                                        break;
                                                    }
                                                    if (target.kind == 26) {
                                                        target.assignAttacker(target);
                                                        break;
                                                    }
                                                    break;
                                                }
                                                break;
                                            }
                                            case 104: {
                                                // A kind 6 actor takes the value directly as its
                                                // state.
                                                final short actorId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short stateRaw = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(actorId);
                                                if (target != null && target.kind == 6) {
                                                    target.state = stateRaw;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 106: {
                                                // Mode 1 plays the given sound id; any other mode
                                                // calls stopAnimation and ignores the id.
                                                final short musicMode = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short musicId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                if (musicMode == 1) {
                                                    GameWorld.playSound(musicId);
                                                    break;
                                                }
                                                GameWorld.stopAnimation();
                                                break;
                                            }
                                            case 107: {
                                                final short cameraMode = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short focusRef = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                // Mode 1 aims at a kind 104 actor with attrs[2]
                                                // equal to 8, storing its bounds as offsets after
                                                // the 8-bit shift: bounds 25600 and 51200 give
                                                // ((76800 >> 8) >> 1) - 120 = 30 in attrs[11], and
                                                // bounds[3] of 102400 gives 400 - 320 = 80 in
                                                // attrs[12]. Any other mode clears camTarget; a
                                                // wrong actor leaves it.
                                                if (cameraMode == 1) {
                                                    final Actor target = GameWorld.findActorById(focusRef);
                                                    if (target != null && target.kind == 104 && target.attrs[2] == 8) {
                                                        GameWorld.camTarget = target;
                                                        target.attrs[12] = (target.bounds[3] >> 8) - 320;
                                                        target.attrs[11] = ((target.bounds[0] + target.bounds[2] >> 8) >> 1) - 120;
                                                    }
                                                    break;
                                                }
                                                GameWorld.camTarget = null;
                                                break;
                                            }
                                            case 102: {
                                                // Operands are an actor id, a one-byte flip switch
                                                // where 1 means true, and three 16-bit values passed
                                                // on to SpeechBubble.open.
                                                final short actorId = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final boolean flipAvatar = (cmd[at] & 0xFF) == 1;
                                                ++at;
                                                final short param3 = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short param4 = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short param5 = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(actorId);
                                                // Without an actor, the global bubble is released
                                                // and a new one opens only when not skipping; with
                                                // an actor, its own bubble is replaced even while
                                                // skipping.
                                                if (target == null) {
                                                    if (GameWorld.bubble != null) {
                                                        GameWorld.bubble.release();
                                                        SpeechBubble.clearSprites();
                                                        GameWorld.bubble = null;
                                                    }
                                                    if (!this.skipping) {
                                                        (GameWorld.bubble = new SpeechBubble()).open(null, GameWorld.uiSprites[5], flipAvatar, param3, param4, param5);
                                                    }
                                                    break;
                                                }
                                                if (target.effect2 != null) {
                                                    target.effect2.release();
                                                    target.effect2 = null;
                                                }
                                                target.effect2 = new SpeechBubble();
                                                target.effect2.open(target, GameWorld.uiSprites[5], flipAvatar, param3, param4, param5);
                                                break;
                                            }
                                            case 108: {
                                                // Passes the value to GameWorld.applyTo for the
                                                // named actor; a missing actor is ignored.
                                                final short idx = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short newChapter = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(idx);
                                                if (target != null) {
                                                    GameWorld.applyTo(target, newChapter);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 109: {
                                                // choiceIndex is stored and keyMask becomes 1 <<
                                                // choiceIndex, so index 2 gives 4; Java uses only
                                                // the low five bits of the shift count. The
                                                // companion placed is numbered choiceIndex + 94 and
                                                // moves to 120, 160 when placement succeeds.
                                                this.keyMask = 1 << (this.choiceIndex = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                if (GameWorld.player.placeCompanion(this.choiceIndex + 94, GameWorld.player.posX2, GameWorld.player.posY2)) {
                                                    GameWorld.player.activateCompanion();
                                                    GameWorld.player.companion.posX = 120;
                                                    GameWorld.player.companion.posY = 160;
                                                    GameWorld.player.companion.restoreOffset();
                                                }
                                                this.choiceMade = false;
                                                // Some single-bit masks gain a second bit before
                                                // hasFlagA tests them; for example 4 becomes 1028,
                                                // which is 4 plus 1024. Other values stay a single
                                                // bit.
                                                if (this.keyMask == 4) {
                                                    this.keyMask = 1028;
                                                    break;
                                                }
                                                if (this.keyMask == 256) {
                                                    this.keyMask = 2304;
                                                    break;
                                                }
                                                if (this.keyMask == 16) {
                                                    this.keyMask = 4112;
                                                    break;
                                                }
                                                if (this.keyMask == 64) {
                                                    this.keyMask = 8256;
                                                    break;
                                                }
                                                if (this.keyMask == 32) {
                                                    this.keyMask = 16416;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 110: {
                                                final int menuTarget = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                at += 2;
                                                final int menuAlt = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                // Until an answer is recorded, the companion is
                                                // placed again and moved to 120, 160 on every poll.
                                                if (!this.choiceMade && this.choiceIndex >= 0) {
                                                    if (GameWorld.player.placeCompanion(this.choiceIndex + 94, GameWorld.player.posX2, GameWorld.player.posY2)) {
                                                        GameWorld.player.activateCompanion();
                                                    }
                                                    GameWorld.player.companion.posX = 120;
                                                    GameWorld.player.companion.posY = 160;
                                                    GameWorld.player.companion.restoreOffset();
                                                }
                                                // Before the deadline tick, a press matching keyMask
                                                // records the answer and clears choiceIndex, while a
                                                // press matching 32766 instead adds 10; because the
                                                // check needs choiceIndex below 10, only the first
                                                // press counts.
                                                if (currentStep < opcode && this.choiceIndex < 10 && !this.choiceMade) {
                                                    if (GameWorld.hasFlagA(this.keyMask)) {
                                                        this.choiceMade = true;
                                                        this.choiceIndex = -1;
                                                        GameWorld.player.deactivateCompanion();
                                                    }
                                                    else if (GameWorld.hasFlagA(32766)) {
                                                        this.choiceMade = false;
                                                        this.choiceIndex += 10;
                                                        GameWorld.player.deactivateCompanion();
                                                    }
                                                }
                                                // On the deadline tick the companion is removed and
                                                // the global track is replaced by the track with id
                                                // menuTarget after a matched press, or menuAlt
                                                // otherwise; an id of 0 or of 60000 and above
                                                // switches nothing. trackSwitched makes update
                                                // return, since the track just stopped may be this
                                                // one, with its cursors gone.
                                                if (currentStep == opcode) {
                                                    GameWorld.player.deactivateCompanion();
                                                    if (this.choiceMade) {
                                                        if (menuTarget > 0 && menuTarget < 60000) {
                                                            if (GameWorld.activeTrack != null) {
                                                                GameWorld.activeTrack.stop();
                                                                GameWorld.activeTrack = null;
                                                            }
                                                            this.choiceIndex = -1;
                                                            GameWorld.activeTrack = new ScriptTrack();
                                                            final int menuIdx = indexOfId(menuTarget);
                                                            GameWorld.activeTrack.start(menuIdx);
                                                            GameWorld.activeTrack.resume();
                                                            Actor.phase = 0;
                                                            trackSwitched = true;
                                                            break;
                                                        }
                                                        break;
                                                    }
                                                    else {
                                                        if (menuAlt > 0 && menuAlt < 60000) {
                                                            if (GameWorld.activeTrack != null) {
                                                                GameWorld.activeTrack.stop();
                                                                GameWorld.activeTrack = null;
                                                            }
                                                            this.choiceIndex = -1;
                                                            GameWorld.activeTrack = new ScriptTrack();
                                                            final int menuIdx = indexOfId(menuAlt);
                                                            GameWorld.activeTrack.start(menuIdx);
                                                            GameWorld.activeTrack.resume();
                                                            Actor.phase = 0;
                                                            trackSwitched = true;
                                                            break;
                                                        }
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            case 111: {
                                                // A negative string index, such as 0xFFFF read as
                                                // -1, removes the label. Otherwise keyBounds holds
                                                // the index, the string length, 0, the sprite value
                                                // or 100 when it is not positive, 0, and that value
                                                // divided by the length and halved: length 20 and
                                                // value 0 give 100 / 20 >> 1 = 2.
                                                final short oidx = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short stringIndex = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short spriteIndex = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                final Actor target = GameWorld.findActorById(oidx);
                                                if (target != null) {
                                                    if (stringIndex < 0) {
                                                        target.label = null;
                                                        break;
                                                    }
                                                    // A missing keyBounds array or one shorter than six
                                                    // is replaced; one of six or more is reused.
                                                    if (target.keyBounds == null || (target.keyBounds != null && target.keyBounds.length < 6)) {
                                                        target.keyBounds = null;
                                                        target.keyBounds = new int[6];
                                                    }
                                                    target.keyBounds[0] = stringIndex;
                                                    target.keyBounds[1] = GameWorld.strings[stringIndex].length();
                                                    target.keyBounds[2] = 0;
                                                    if (spriteIndex <= 0) {
                                                        target.keyBounds[3] = 100;
                                                    }
                                                    else {
                                                        target.keyBounds[3] = spriteIndex;
                                                    }
                                                    target.keyBounds[4] = 0;
                                                    target.keyBounds[5] = target.keyBounds[3] / target.keyBounds[1] >> 1;
                                                    target.label = GameWorld.strings[stringIndex];
                                                    break;
                                                }
                                                break;
                                            }
                                            case 112: {
                                                // Stores the two actor ids and opens the branch;
                                                // from the next update call the track stops stepping
                                                // until an option is committed.
                                                final int trueTarget = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                at += 2;
                                                final int falseTarget = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                this.branchTrueId = trueTarget;
                                                this.branchFalseId = falseTarget;
                                                this.branching = true;
                                                break;
                                            }
                                            case 113: {
                                                // With no such actor both follow flags are cleared.
                                                // A kind 0 actor sets cameraFollowActor and stores
                                                // the offsets, shifted left by 8, on the player; a
                                                // kind 8 actor sets cameraFollowOther and stores
                                                // them on GameWorld.focus rather than on the named
                                                // actor. Other kinds change nothing.
                                                final int actorId = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                at += 2;
                                                final int offsetX = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                at += 2;
                                                final int offsetY = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                final Actor cameraTarget = GameWorld.findActorById(actorId);
                                                if (cameraTarget == null) {
                                                    ScriptTrack.cameraFollowActor = false;
                                                    ScriptTrack.cameraFollowOther = false;
                                                    break;
                                                }
                                                if (cameraTarget.kind == 0) {
                                                    ScriptTrack.cameraFollowActor = true;
                                                    GameWorld.player.previousMode = offsetX << 8;
                                                    GameWorld.player.worldOffset = offsetY << 8;
                                                    break;
                                                }
                                                if (cameraTarget.kind == 8) {
                                                    ScriptTrack.cameraFollowOther = true;
                                                    GameWorld.focus.attrs[15] = offsetX << 8;
                                                    GameWorld.focus.attrs[16] = offsetY << 8;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 114: {
                                                if (!this.skipping) {
                                                    // Fires the event numbered by the operand unless
                                                    // skipping.
                                                    GameWorld.triggerEvent((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                    break;
                                                }
                                                break;
                                            }
                                            case 115: {
                                                // One switch byte followed by three 16-bit values;
                                                // they replace GameWorld's mode and offset values
                                                // only when not skipping, and flagY is set exactly
                                                // when the byte is 1.
                                                final int flag = cmd[at++] & 0xFF;
                                                final short param6 = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short previousRaw = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                at += 2;
                                                final short worldRaw = (short) ((cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8));
                                                if (!this.skipping) {
                                                    GameWorld.modeArg = param6;
                                                    GameWorld.previousMode = previousRaw;
                                                    GameWorld.worldOffset = worldRaw;
                                                    GameWorld.flagY = (flag == 1);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 116: {
                                                // Shows the popup even while skipping, unlike the
                                                // other visual commands.
                                                final int popupIndex = (cmd[at] & 0xFF) + ((cmd[at + 1] & 0xFF) << 8);
                                                GameWorld.showPopup(popupIndex);
                                                break;
                                            }
                                        }
                                    }
                                    // The cursor moves past the operands whether or not the
                                    // command ran, using the size from operandSize rather than
                                    // what the case itself read.
                                    pos += argSize;
                                    // After a track switch nothing else of this update may run.
                                    if (trackSwitched) {
                                        return;
                                    }
                                    continue;
                                }
                                // Types below 100 carry fixed-size operands read inline; an
                                // unknown type consumes nothing and the loop moves on to the next
                                // byte as a new subcommand.
                                switch (subType) {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: {
                                        // The destination is two signed 16-bit values. While the
                                        // tick has not passed the keyframe, the destination
                                        // becomes this tick's target and finalTick, so the layer
                                        // eases toward a future keyframe on every tick until it
                                        // reaches it.
                                        int dstX = (short) ((cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8));
                                        pos += 2;
                                        int dstY = (short) ((cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8));
                                        pos += 2;
                                        if (currentStep <= opcode) {
                                            // Type 12 makes the destination relative to 120, 160
                                            // before conversion; types 11 and 12 then pass each
                                            // axis through GameWorld.findAngleIndex with
                                            // clipBounds, while 21, 31 and 41 use the values
                                            // directly.
                                            if (subType == 12) {
                                                dstX -= 120;
                                                dstY -= 160;
                                            }
                                            if (subType == 11 || subType == 12) {
                                                dstX = GameWorld.findAngleIndex(dstX, GameWorld.clipBounds[7], GameWorld.clipBounds[8]);
                                                dstY = GameWorld.findAngleIndex(dstY, GameWorld.clipBounds[9], GameWorld.clipBounds[10]);
                                            }
                                            targetX = dstX;
                                            targetY = dstY;
                                            finalTick = opcode;
                                        }
                                        activeActor = objectKind == 3 && currentStep == 0 && opcode == 0 ? activeActor : activeActor;
                                        continue;
                                    }
                                    case 22:
                                    case 32:
                                    case 42: {
                                        // Animation, flag-set and flag-clear subcommands apply
                                        // once the keyframe's tick is reached or passed.
                                        if (opcode <= currentStep) {
                                            int animIndex = cmd[pos];
                                            // The byte reads signed, so adding 256 restores the
                                            // range 0 to 255: -2 becomes 254.
                                            if (animIndex < 0) {
                                                animIndex += 256;
                                            }
                                            if (activeActor != null) {
                                                activeActor.setAction(animIndex, -1);
                                            }
                                        }
                                        ++pos;
                                        continue;
                                    }
                                    case 23:
                                    case 43: {
                                        if (opcode <= currentStep) {
                                            // A little-endian 32-bit mask is ORed into the actor's
                                            // flags, then syncFlipFlag is called.
                                            final int actionCode = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8) + ((cmd[pos + 2] & 0xFF) << 16) + ((cmd[pos + 3] & 0xFF) << 24);
                                            if (activeActor != null) {
                                                activeActor.flags |= actionCode;
                                                activeActor.syncFlipFlag();
                                            }
                                        }
                                        pos += 4;
                                        continue;
                                    }
                                    case 24:
                                    case 44: {
                                        if (opcode <= currentStep) {
                                            // The same 32-bit mask form clears those bits instead.
                                            final int mask = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8) + ((cmd[pos + 2] & 0xFF) << 16) + ((cmd[pos + 3] & 0xFF) << 24);
                                            if (activeActor != null) {
                                                activeActor.flags &= ~mask;
                                            }
                                        }
                                        pos += 4;
                                        continue;
                                    }
                                    case 25: {
                                        // Unlike 22 to 24, this fires only on the exact keyframe
                                        // tick. Its four operand bytes are skipped either way.
                                        if (opcode == currentStep) {
                                            // Property 0 sets depth from the next unsigned 16-bit
                                            // value, 1 toggles flag 0x10000, and 2 flags the actor
                                            // for removal; other properties do nothing.
                                            final int property2 = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                            if (activeActor != null) {
                                                switch (property2) {
                                                    case 0: {
                                                        activeActor.depth = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8);
                                                        break;
                                                    }
                                                    case 1: {
                                                        if ((activeActor.flags & 0x10000) == 0x0) {
                                                            activeActor.flags |= 0x10000;
                                                            break;
                                                        }
                                                        activeActor.flags &= 0xFFFEFFFF;
                                                        break;
                                                    }
                                                    case 2: {
                                                        activeActor.flagForRemoval();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            pos += 2;
                                        }
                                        pos += 2;
                                        continue;
                                    }
                                    case 34:
                                    case 35:
                                    case 36: {
                                        // Types 34 to 36 first name an actor for their values,
                                        // with the owner replacing the lookup when set; when an
                                        // actor results, the values that follow are read and
                                        // dropped below.
                                        final int rawObjRef = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8);
                                        pos += 2;
                                        if (this.owner != null) {
                                            attrOwner = this.owner;
                                            break;
                                        }
                                        attrOwner = GameWorld.findActorById(rawObjRef);
                                        break;
                                    }
                                    // Types 37 to 39 go straight to the value reading below.
                                    case 37:
                                    case 38:
                                    case 39:
                                        break;
                                    default:
                                        continue;
                                }
                                // generic command with one to three 16-bit arguments
                                final int propertyCount = (subType - 34) % 3 + 1;
                                int attr0 = -1;
                                int attr1 = -1;
                                int attr2 = -1;
                                if (propertyCount > 0) {
                                    attr0 = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8);
                                    pos += 2;
                                }
                                if (propertyCount >= 2) {
                                    attr1 = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8);
                                    pos += 2;
                                }
                                if (propertyCount >= 3) {
                                    attr2 = (cmd[pos] & 0xFF) + ((cmd[pos + 1] & 0xFF) << 8);
                                    pos += 2;
                                }
                                // Values tied to a found actor are consumed without effect, and
                                // attrOwner is cleared so it does not carry over to the next
                                // subcommand.
                                if (attrOwner != null) {
                                    attrOwner = null;
                                }
                                else if (currentStep <= opcode && propertyCount == 3 && attr0 == 8) {
                                    // move an attribute toward its target value over the remaining steps
                                    activeActor = GameWorld.findActorById(attr1);
                                    // remaining counts this tick too, so the attribute lands
                                    // exactly on attr2 at the keyframe: value 20, target 100,
                                    // keyframe 10 and tick 7 give remaining 4 and a step of 20.
                                    // Kinds 0 and 5 move attrs[14], 8 moves attrs[1], 1 moves
                                    // attrs[11], and 26 moves attrs[0]; this path never reaches
                                    // runCommand.
                                    final int remaining = opcode - currentStep + 1;
                                    if (activeActor != null && activeActor.kind == 0) {
                                        activeActor.attrs[14] += (attr2 - activeActor.attrs[14]) / remaining;
                                    }
                                    else if (activeActor != null && activeActor.kind == 8) {
                                        activeActor.attrs[1] += (attr2 - activeActor.attrs[1]) / remaining;
                                    }
                                    else if (activeActor != null && activeActor.kind == 1) {
                                        activeActor.attrs[11] += (attr2 - activeActor.attrs[11]) / remaining;
                                    }
                                    else if (activeActor != null && activeActor.kind == 5) {
                                        activeActor.attrs[14] += (attr2 - activeActor.attrs[14]) / remaining;
                                    }
                                    else if (activeActor != null && activeActor.kind == 26) {
                                        activeActor.attrs[0] += (attr2 - activeActor.attrs[0]) / remaining;
                                    }
                                }
                                else if (opcode == currentStep) {
                                    // On the keyframe tick the values go to runCommand with their
                                    // count as depth. Command 2 with a zero first value ends the
                                    // global track, which may be this one, so update returns at
                                    // once.
                                    this.runCommand(attr0, attr1, attr2, propertyCount);
                                    if (attr0 == 2 && attr1 <= 0 && propertyCount == 3) {
                                        return;
                                    }
                                }
                            }
                            // The cursor moves past this keyframe once its tick is reached or
                            // passed, so each layer handles one keyframe per tick; a following
                            // keyframe with an earlier or equal tick is handled on the next tick,
                            // when only its animation and flag subcommands still apply.
                            if (opcode == currentStep) {
                                this.commandOffsets[i] = pos;
                            }
                            else if (opcode < currentStep) {
                                this.commandOffsets[i] = pos;
                            }
                            // Any layer with keyframes left keeps the track running.
                            if (this.commandOffsets[i] < cmd.length - 2) {
                                shouldStop = false;
                            }
                            // A move divides the remaining distance by the ticks left including
                            // this one, so it lands exactly on the target at finalTick: the camera
                            // at 40 heading to 100 with finalTick 5 on tick 2 moves by 60 / 4 =
                            // 15. Kind 1 layers move the camera; others move the actor's position,
                            // shifted down by 8 bits and back.
                            if (finalTick >= 0) {
                                if (objectKind == 1) {
                                    GameWorld.camX += (targetX - GameWorld.camX) / (finalTick - currentStep + 1);
                                    GameWorld.camY += (targetY - GameWorld.camY) / (finalTick - currentStep + 1);
                                }
                                else if (activeActor != null) {
                                    final int dx2Per = (targetX - (activeActor.posX2 >> 8)) / (finalTick - currentStep + 1);
                                    final int dy2Per = (targetY - (activeActor.posY2 >> 8)) / (finalTick - currentStep + 1);
                                    if (this.moveTracking) {
                                        this.moveDelta = dx2Per;
                                    }
                                    activeActor.posX2 += dx2Per << 8;
                                    activeActor.posY2 += dy2Per << 8;
                                }
                            }
                        }
                    }
                    // Stops once no layer had keyframes left, which reloads the track instead when
                    // it loops.
                    if (shouldStop) {
                        this.stop();
                    }
                    // A queued index restarts this object on the new track after the loop, with
                    // the owner cleared by start.
                    if (this.pendingTrack != -1) {
                        this.stop();
                        this.start(this.pendingTrack);
                        this.resume();
                    }
                }
            }
        }
    }

    // Fields its callers read and write, declared from their uses.
    boolean scrolling;
    int scrollSpeed;
    static boolean dirty;
    boolean skippable;
    boolean skipped;
    boolean allowsInput;
}
