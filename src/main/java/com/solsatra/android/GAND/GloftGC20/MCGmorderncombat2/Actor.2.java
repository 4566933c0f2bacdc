package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

/**
 * World actor with fixed-point positions (8 fractional bits). Its behaviour depends on kind, state
 * and the attrs array.
 */
class Actor
{
    public static int[] pathY;
    public static int elapsedTime;
    static int activeCount = 0;
    /**
     * Indices into GameWorld.actors; only the first activeCount entries are valid.
     */
    static short[] activeUnits = new short[200];
    static int lastCommand = 0;
    static int lastAction = -1;
    private static int[] FRAME_IDS = { 44, 44, 43, 43, 44, 44, 44 };
    
    PointNode target;
    public PointNode currentWayPoint;
    Sprite sprite;
    Actor ally;
    private Actor target2;
    int accelY;
    int posX;
    int posY;
    int flags;
    private int animIndex;
    int[] bounds;
    int velX;
    int velY;
    int accelX;
    int[] attrs;
    int state;
    int frameDelay;
    int animIndex2;
    int kind;
    int posX2;
    int posY2;
    int budget;
    int[] hitBox;
    int[] attackRect;
    int depth;
    int debugId;
    private int[][] frameTable = null;
    
    private static boolean spawnMarker(final int n, final int n2, final int n3, final int n4) {
        // Coordinates are shifted from 8-bit fixed point to whole units. The method returns false
        // when create made no actor.
        return create(15, new short[] { 15, -1, (short)(n2 >> 8), (short)(n3 >> 8), (short)n, 0, 20 }) != null;
    }
    private boolean overlaps(final Actor actor) {
        // The box extends twice attrs[7] and attrs[8] from its corner at attrs[5] and attrs[6].
        // For example, attrs[7]=10 gives a width of 20.
        return GameWorld.overlapsBox(actor.posX2, actor.posY2, this.attrs[5], this.attrs[6], this.attrs[5] + (this.attrs[7] << 1), this.attrs[6] + (this.attrs[8] << 1));
    }
    private boolean tryDeploy(final int n, final int n2, final int n3) {
        boolean b = false;
        switch (n) {
            case 0: {
                if (GameWorld.tileAt(n2, n3) == 2) {
                    if (this.kind == 2) {
                        this.attrs[13] = 2;
                    }
                    b = true;
                    break;
                }
                break;
            }
            case 1: {
                // Tile 2 always accepts the deployment. Tile 3 accepts it only while budget is
                // below 7680.
                if (GameWorld.tileAt(n2, n3) != 2 && (GameWorld.tileAt(n2, n3) != 3 || this.budget >= 7680)) {
                    break;
                }
                this.attrs[13] = GameWorld.tileAt(n2, n3);
                this.state = 2;
                if (this.attrs[3] == 0) {
                    // Shift binds looser than addition, so the whole pixel sum is scaled to 8-bit
                    // fixed point: tile 4 with a random offset of 7 gives (80 + 7) << 8 = 22272.
                    // Tiles are 20 pixels wide.
                    this.posY2 = n3 * 20 + GameCanvas.randomInRange(0, 20) << 8;
                    this.posY2 += this.attrs[12];
                }
                else if (this.attrs[4] == 0) {
                    this.posX2 = n2 * 20 + GameCanvas.randomInRange(0, 20) << 8;
                }
                else if (this.attrs[3] != 0 && this.attrs[4] != 0) {
                    final int n4 = n2 * 20 + GameCanvas.randomInRange(0, 20);
                    // This branch runs only when attrs[3] and attrs[4] are both nonzero, so the
                    // division is defined. It moves along the slope attrs[4]/attrs[3] from the
                    // origin in attrs[5] and attrs[6], and integer division truncates toward zero.
                    final int n5 = (n4 - (this.attrs[5] >> 8)) * this.attrs[4] / this.attrs[3];
                    this.posX2 = n4 << 8;
                    this.posY2 = this.attrs[6] + (n5 << 8);
                }
                b = true;
                break;
            }
        }
        return b;
    }
    /**
     * Kind 0 becomes Player2 and kind 8 becomes CombatAi. Kind 2 returns null once spawnCount
     * reaches 30. Kind 102 is built but never added to the world.
     */
    public static Actor create(final int n, final short[] array) {
        Actor actor = null;
        if (n == 0) {
            actor = new Player2();
            actor.setAnim(n, array);
            GameWorld.addActor(actor);
        }
        else if (n == 8) {
            actor = new CombatAi();
            actor.setAnim(n, array);
            GameWorld.addActor(actor);
        }
        else if (n != 2 || GameWorld.spawnCount < 30) {
            actor = new Actor();
            actor.setAnim(n, array);
            if (n != 102) {
                GameWorld.addActor(actor);
            }
        }
        return actor;
    }
    private static void drawHealthBar(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        // Clamps the value to the maximum so the bar never overflows its frame.
        final int n7 = (n > n2) ? n2 : n;
        GameCanvas.setColor(16777215);
        GameCanvas.drawAtScreen(n3, n4, n5, n6);
        // The fill flashes on every other frame while b is set.
        if (b && GameCanvas.frameCount % 2 == 0) {
            GameCanvas.setColor(16751161);
        }
        else {
            GameCanvas.setColor(16711680);
        }
        // The fill width is proportional to value over maximum: 30 of 60 on a 40-pixel bar gives
        // 20. The maximum must be nonzero.
        GameCanvas.drawAtScreen(n3 + 1, n4, n5 * n7 / n2, n6);
        GameCanvas.setColor(0);
        GameCanvas.drawDotOnScreen(n3, n4, n5, n6);
    }
    private boolean isHighlighted() {
        return (this.attrs[31] & 0x40) != 0x0;
    }
    private void drawSelections() {
        for (int i = 0; i < Actor.activeCount; ++i) {
            final Actor actor = GameWorld.actors[Actor.activeUnits[i]];
            if ((actor.flags & 0x40) == 0x0) {
                continue;
            }
            final CanvasPainter currentGraphics = GameCanvas.currentGraphics;
            final int[] bounds = this.bounds;
            final int[] bounds2 = actor.bounds;
            final int pixelToTileX = GameWorld.pixelToTileX(GameCanvas.maxOf(bounds[0], bounds2[0]));
            final int pixelToTileY = GameWorld.pixelToTileY(GameCanvas.maxOf(bounds[1], bounds2[1]));
            final int n = GameWorld.pixelToTileX(GameCanvas.minOf(bounds[2], bounds2[2])) - pixelToTileX;
            final int n2 = GameWorld.pixelToTileY(GameCanvas.minOf(bounds[3], bounds2[3])) - pixelToTileY;
            int n3;
            // Clips only when the two bounds overlap with a positive width and height; otherwise
            // the actor is skipped.
            if (n > 0 && n2 > 0) {
                currentGraphics.setClipRegion(pixelToTileX, pixelToTileY, n, n2);
                n3 = 1;
            }
            else {
                n3 = 0;
            }
            if (n3 == 0) {
                continue;
            }
            // Redraw the overlapping actor inside the shared clip, then restore the full screen clip
            actor.saveOffset();
            actor.sprite.animSet.setFrame(actor.animIndex);
            actor.sprite.play(actor.posX, actor.posY);
            actor.sprite.advance();
            GameCanvas.fillRectRaw(GameCanvas.currentGraphics, 0, 0, 240, 320);
        }
    }
    private void runIntro() {
        // lastCommand and lastAction are static, so every actor running this sequence shares one
        // step counter. Step 0 starts, step 1 waits for input or timeout, and step 2 applies the
        // result and removes the actor.
        switch (Actor.lastCommand) {
            case 0: {
                if (this.attrs[2] > 0) {
                    GameWorld.phaseTimer = this.attrs[2];
                }
                GameWorld.setSpawn(this.attrs[0], this.attrs[1]);
                Actor.lastCommand = 1;
                Actor.lastAction = -1;
                if (this.attrs[7] == 1) {
                    GameWorld.playSound(5);
                    break;
                }
                break;
            }
            case 1: {
                final Actor actor = this;
                --actor.attrs[3];
                // The polled input is stored even when the countdown in attrs[3] runs out. Step 2
                // then acts on whatever was last read.
                if (((Actor.lastAction = GameWorld.pollInput()) != 0 && Actor.lastAction != -1) || this.attrs[3] < 0) {
                    Actor.lastCommand = 2;
                    GameWorld.resetInput();
                    break;
                }
                break;
            }
            case 2: {
                switch (Actor.lastAction) {
                    case 1: {
                        if (this.attrs[4] != -1) {
                            final Actor actor2 = GameWorld.getActor(this.attrs[4]);
                            if (actor2 != null) {
                                actor2.updateFlags();
                            }
                            final Actor player = GameWorld.player;
                            final Actor player2 = GameWorld.player;
                            final Actor player3 = GameWorld.player;
                            final Actor player4 = GameWorld.player;
                            // Stops all player motion before the player's state is changed.
                            player4.accelY = 0;
                            player3.accelX = 0;
                            player2.velY = 0;
                            player.velX = 0;
                            if (GameWorld.player.isBusy() && GameWorld.player.state != 41) {
                                GameWorld.player.state = 41;
                                break;
                            }
                            if (GameWorld.player.state != 1) {
                                GameWorld.player.state = 1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                GameWorld.finishStep();
                this.flagForRemoval();
                GameWorld.phaseTimer = 3;
                break;
            }
        }
    }
    private void tickSpawn() {
        if (this.attrs[20] > 0) {
            final Actor actor = this;
            --actor.attrs[20];
        }
        else {
            this.attrs[20] = 5;
            int n;
            // Stops at the first free slot (-1) among attrs[14..17]. If all four are taken, n ends
            // at 4 and attrs[18] is checked as a fifth slot.
            for (n = 0; n < 4 && this.attrs[n + 14] != -1; ++n) {}
            if (this.attrs[n + 14] == -1) {
                this.attrs[n + 14] = GameCanvas.randomInRange(5, 10);
            }
        }
    }
    private boolean isPinned() {
        return (this.attrs[31] & 0x100) != 0x0;
    }
    private void advanceTimers() {
        // Covers the same five slots, attrs[14..18], that tickSpawn fills. A value of -1 marks a
        // slot as empty and is left unchanged.
        for (int i = 0; i < 5; ++i) {
            if (this.attrs[i + 14] != -1) {
                final int[] attrs = this.attrs;
                final int n = i + 14;
                attrs[n] += 5;
            }
        }
    }
    /**
     * attrs[34]==1 is what the meter logic in updateState checks to treat this actor as finished.
     */
    private void markDone() {
        this.attrs[34] = 1;
        this.flags |= 0x4;
    }
    private void pickIdle() {
        final int randomInRange = GameCanvas.randomInRange(0, 100);
        if (this.isDisabled2()) {
            this.setAction(165, 1);
        }
        else if (randomInRange <= 50) {
            this.setAction(17, 1);
        }
        else {
            this.setAction(116, 1);
        }
        updateOverlay(this);
    }
    private boolean isLocked() {
        return (this.attrs[31] & 0x200) != 0x0;
    }
    private boolean isHidden() {
        return (this.attrs[31] & 0x400) != 0x0;
    }
    private boolean canAttackPlayer() {
        return !GameWorld.player.waitingToMove && GameWorld.overlapsBox(this.attrs[2], this.attrs[3], this.attrs[4], this.attrs[5], GameWorld.player.hitBox[0], GameWorld.player.hitBox[1], GameWorld.player.hitBox[2], GameWorld.player.hitBox[3]);
    }
    private boolean shouldRetreat() {
        // Retreats at or below half of attrs[32] (50 of 100, for example), or when in the player's
        // lane within 80 horizontally.
        return this.attrs[9] <= this.attrs[32] >> 1 || (this.isInLaneWith(GameWorld.player) && GameWorld.distanceBetween(this.posX2, 0, GameWorld.player.posX2, 0) <= 80);
    }
    /**
     * Returns 0 within 40 of the player, 1 when to the player's right and 2 when to the left.
     */
    private int relativeSide() {
        int n;
        if (GameWorld.distanceBetween(this.posX2, 0, GameWorld.player.posX2, 0) < 40) {
            n = 0;
        }
        else {
            n = ((this.posX2 > GameWorld.player.posX2) ? 1 : 2);
        }
        return n;
    }
    private int angleToTarget() {
        int n;
        int n2;
        if (this.target2 != null) {
            n = this.target2.posX2 - this.posX2;
            n2 = this.target2.posY2 - this.posY2;
        }
        else if (GameWorld.player.isAttackAction()) {
            n = GameWorld.player2.posX2 - this.posX2;
            n2 = GameWorld.player2.posY2 - this.posY2;
        }
        else {
            n = GameWorld.player.posX2 - this.posX2;
            n2 = GameWorld.player.posY2 - this.posY2;
        }
        return GameCanvas.atan2Fixed(n, n2);
    }
    private boolean isAwake() {
        return this.attrs[19] == 1;
    }
    private boolean isBlocked() {
        return (this.attrs[24] & 0x2) != 0x0;
    }
    /**
     * States: 0 initialises and moves to 1, 1 runs waves until attrs[3] reaches attrs[0], 2
     * restores the camera and removes the actor, and 3 and 4 run the meter-driven variant.
     */
    private void updateState() {
        switch (this.state) {
            case 0: {
                this.ally = null;
                this.attrs[3] = 0;
                // A mode of 3 set beforehand is kept, and any other mode is reset to 0, or to 2
                // when the ally is a kind-100 actor with attrs[0] of 6.
                if (this.attrs[5] != 3) {
                    this.attrs[5] = 0;
                }
                if (this.attrs[5] == 3) {
                    Player2.tokenCollected = false;
                }
                this.state = 1;
                if (this.attrs[4] >= 0) {
                    this.ally = GameWorld.getActor(this.attrs[4]);
                }
                if (this.ally != null && this.ally.kind == 100 && this.ally.attrs[0] == 6) {
                    if (this.attrs[5] != 3) {
                        this.attrs[5] = 2;
                    }
                    this.attrs[6] = Actor.elapsedTime;
                }
                // attrs[10]==1 pins the camera and view bounds for the whole sequence. State 2
                // restores them.
                if (this.attrs[10] == 1) {
                    GameWorld.cameraHint[0] = GameWorld.cameraBounds[0] >> 8;
                    GameWorld.cameraHint[2] = GameWorld.cameraBounds[0] >> 8;
                    Player2.viewBounds[0] = GameWorld.cameraBounds[0] >> 8;
                    Player2.viewBounds[2] = GameWorld.cameraBounds[2] >> 8;
                }
                if (this.attrs[13] > 0) {
                    this.target = this.findActorById(this.attrs[13]);
                    this.buildPathCache();
                }
                break;
            }
            case 1: {
                boolean b;
                if (GameWorld.player.isAttackAction()) {
                    b = GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds);
                    if (GameWorld.player2 != null && GameWorld.player2.isActive3() && GameWorld.containsRect(GameWorld.player2.bounds, GameWorld.cameraBounds)) {
                        b |= GameWorld.rectsOverlap(GameWorld.player2.bounds, this.bounds);
                    }
                }
                else {
                    b = GameWorld.rectsOverlap(GameWorld.player.attackRect, this.bounds);
                }
                if (b) {
                    boolean b2 = false;
                    for (int i = 0; i < GameWorld.actorCount; ++i) {
                        final Actor actor = GameWorld.actors[i];
                        if (actor.kind != 1) {
                            if (actor.kind != 11) {
                                if (actor.kind != 21) {
                                    if (actor.kind != 5) {
                                        if (actor.kind != 27) {
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        if (actor.kind == 1) {
                            // Matching actors must belong to this trigger (debugId) and to the
                            // current wave (attrs[3]).
                            if (actor.attrs[14] != this.debugId || actor.attrs[15] != this.attrs[3] || actor.attrs[9] <= 0) {
                                continue;
                            }
                            this.placeAtSpawn(actor);
                        }
                        else if (actor.kind == 11) {
                            if (actor.attrs[6] != this.debugId || actor.attrs[7] != this.attrs[3]) {
                                continue;
                            }
                        }
                        else if (actor.kind == 21) {
                            if (actor.attrs[6] != this.debugId || actor.attrs[7] != this.attrs[3]) {
                                continue;
                            }
                        }
                        else if (actor.kind == 27) {
                            if (actor.attrs[4] != this.debugId || actor.attrs[5] != this.attrs[3]) {
                                continue;
                            }
                        }
                        else if (actor.kind == 5) {
                            if (actor.attrs[16] != this.debugId || actor.attrs[17] != this.attrs[3]) {
                                continue;
                            }
                            if ((actor.flags & 0x10) != 0x0) {
                                // 30720 is 120 << 8, which places the actor 120 pixels past the
                                // right camera edge in fixed point.
                                actor.posX2 = GameWorld.cameraBounds[2] + 30720;
                            }
                        }
                        if (this.attrs[5] == 3) {
                            if (this.ally != null && Actor.elapsedTime > 0 && !Player2.tokenCollected) {
                                // Saves the current frame and state in animIndex2 and frameDelay
                                // before switching to state 47, so they can be restored
                                // afterwards.
                                actor.animIndex2 = actor.getFrameIndex();
                                actor.frameDelay = actor.state;
                                actor.setState2(47);
                                if (GameWorld.player.isAttackAction() && GameWorld.player2 != null) {
                                    // target2 is set only for the angleToTarget call below and
                                    // cleared right after, so the override does not outlive this
                                    // step.
                                    actor.target2 = GameWorld.player2;
                                }
                                else {
                                    actor.target2 = GameWorld.player;
                                }
                                actor.setAction(actor.advanceTextWidth(48, actor.angleToTarget()), -1);
                                actor.target2 = null;
                            }
                            else {
                                if (this.ally != null) {
                                    this.ally.flagForRemoval();
                                    this.ally = null;
                                }
                                actor.updateExit();
                            }
                        }
                        if ((actor.flags & 0x10) != 0x0) {
                            actor.flags &= 0xFFFFFFEF;
                        }
                        b2 = true;
                    }
                    if (this.attrs[5] == 0) {
                        if (!b2) {
                            // With a delay in attrs[11], the wave advances only after that many
                            // milliseconds have built up in attrs[12].
                            if (this.attrs[11] > 0) {
                                this.attrs[12] += GameCanvas.frameTimeMs;
                                if (this.attrs[12] >= this.attrs[11]) {
                                    final Actor actor2 = this;
                                    ++actor2.attrs[3];
                                    this.attrs[12] = 0;
                                    this.buildPathCache();
                                }
                            }
                            else {
                                final Actor actor3 = this;
                                ++actor3.attrs[3];
                                this.buildPathCache();
                            }
                        }
                    }
                    else if (this.attrs[5] == 2 && this.ally != null) {
                        // Each step advances once elapsedTime falls to a linear share of the start
                        // time in attrs[6]. With attrs[6]=900, attrs[0]=3 and attrs[3]=0 the
                        // threshold is 900*2/3 = 600.
                        if (Actor.elapsedTime <= this.attrs[6] * (this.attrs[0] - this.attrs[3] - 1) / this.attrs[0]) {
                            final Actor actor4 = this;
                            ++actor4.attrs[3];
                            this.buildPathCache();
                        }
                    }
                    else if (this.attrs[5] == 3 && !b2) {
                        this.state = 2;
                    }
                    if (this.attrs[3] >= this.attrs[0]) {
                        this.state = 2;
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.attrs[10] == 1) {
                    GameWorld.applyCamera(GameWorld.cameraHint);
                    Player2.viewBounds[0] = 0;
                    Player2.viewBounds[1] = 0;
                    Player2.viewBounds[2] = GameWorld.stageSize[2];
                    Player2.viewBounds[3] = GameWorld.stageSize[3];
                }
                this.frameTable = null;
                this.flagForRemoval();
                break;
            }
            case 3: {
                this.state = 4;
                this.attrs[8] = 0;
                this.attrs[9] = 1;
                break;
            }
            case 4: {
                if (GameWorld.rectsOverlap(GameWorld.player.attackRect, this.bounds)) {
                    this.attrs[9] = 1;
                    int n = 1;
                    int n2 = 0;
                    for (int j = 0; j < GameWorld.actorCount; ++j) {
                        final Actor actor5 = GameWorld.actors[j];
                        if (actor5.kind == 1) {
                            if (actor5.kind != 1 || (actor5.attrs[14] == this.debugId && actor5.attrs[9] > 0)) {
                                if (actor5.kind == 1) {
                                    this.placeAtSpawn(actor5);
                                }
                                if (this.attrs[7] == 0) {
                                    if (actor5.posX2 < GameWorld.player.posX2) {
                                        n = 0;
                                        continue;
                                    }
                                    final Actor actor6 = actor5;
                                    actor6.flags |= 0x4;
                                    if ((actor5.flags & 0x10) != 0x0) {
                                        // 10240 is 40 << 8, so the actor sits 40 pixels beyond the
                                        // camera edge on the side it will enter from.
                                        actor5.posX2 = GameWorld.cameraBounds[2] + 10240;
                                    }
                                }
                                else if (this.attrs[7] == 1) {
                                    if (actor5.posX2 > GameWorld.player.posX2) {
                                        n = 0;
                                        continue;
                                    }
                                    final Actor actor7 = actor5;
                                    actor7.flags |= 0x4;
                                    if ((actor5.flags & 0x10) != 0x0) {
                                        actor5.posX2 = GameWorld.cameraBounds[0] - 10240;
                                    }
                                }
                                if (this.attrs[8] == 0) {
                                    this.attrs[6] = 120;
                                }
                                this.attrs[8] = 1;
                                if ((actor5.flags & 0x20) != 0x0) {
                                    actor5.flags &= 0xFFFFFFDF;
                                }
                                if ((GameWorld.rectsOverlap(actor5.bounds, GameWorld.cameraBounds) && (actor5.flags & 0x10) == 0x0) || actor5.attrs[34] == 1) {
                                    this.attrs[9] = 0;
                                    n = 0;
                                    continue;
                                }
                                // While the meter is above zero, or once 6 actors have been
                                // finished in this pass, matching actors are only flagged with
                                // 0x10. Otherwise each one is finished through markDone.
                                if (this.attrs[6] > 0 || n2 >= 6) {
                                    actor5.flags |= 0x10;
                                    n = 0;
                                }
                                else {
                                    ++n2;
                                    if ((actor5.flags & 0x10) != 0x0) {
                                        actor5.flags &= 0xFFFFFFEF;
                                    }
                                    actor5.markDone();
                                    n = 0;
                                }
                            }
                        }
                    }
                    // n stays 1 only when no kind-1 actor reached the handling above, and then
                    // this trigger ends.
                    if (n != 0) {
                        this.state = 2;
                        break;
                    }
                    if (this.attrs[9] == 1 && this.attrs[8] == 1 && this.attrs[6] <= 0) {
                        this.attrs[6] = 120;
                    }
                    if (this.attrs[6] > 0) {
                        final int[] attrs = this.attrs;
                        final int n3 = 6;
                        attrs[n3] -= 2;
                    }
                    if (this.attrs[8] == 1) {
                        if (this.attrs[7] == 0) {
                            if (GameWorld.player.velX < 0) {
                                final int[] attrs2 = this.attrs;
                                final int n4 = 6;
                                attrs2[n4] += 2;
                            }
                            else if (GameWorld.player.velX > 0) {
                                --this.attrs[6];
                            }
                        }
                        else if (this.attrs[7] == 1 && GameWorld.player.velX > 0) {
                            if (GameWorld.player.velX > 0) {
                                final int[] attrs4 = this.attrs;
                                final int n8 = 6;
                                attrs4[n8] += 2;
                            }
                            else if (GameWorld.player.velX < 0) {
                                --this.attrs[6];
                            }
                        }
                    }
                    if (this.attrs[6] < 0) {
                        this.attrs[6] = 0;
                    }
                    else if (this.attrs[6] > 120) {
                        this.attrs[6] = 120;
                    }
                    // Maps the 0..120 meter onto three actions, 80 to 82. For example, 95/40 = 2
                    // gives 82, and 120/40 = 3 is capped to 2.
                    int n12 = this.attrs[6] / 40;
                    if (n12 > 2) {
                        n12 = 2;
                    }
                    final int n13 = n12 + 80;
                    this.setAction(n13, -1);
                    break;
                }
                break;
            }
        }
    }
    private boolean hasEscort() {
        return this.attrs[13] == 1;
    }
    private boolean isShielded() {
        return (this.attrs[31] & 0x8) != 0x0;
    }
    private void takeOver() {
        // Only the first call takes over the player. Once the player is in state 11, repeated
        // calls do nothing.
        if (GameWorld.player.state != 11) {
            GameWorld.player.posX2 = this.posX2;
            GameWorld.player.posY2 = this.posY2;
            GameWorld.player.velX = 0;
            GameWorld.player.velY = 0;
            GameWorld.player.state = 11;
            GameWorld.player.linkedActor = this;
            final int frameIndex = this.getFrameIndex();
            GameWorld.player.setAction(frameIndex + 44, -1);
            GameWorld.player.depth = this.depth;
            int n;
            if ((this.flags & 0x1) != 0x0) {
                GameWorld.player.setFacing(true);
                n = 7;
            }
            else {
                GameWorld.player.setFacing(false);
                n = 0;
            }
            // pathY holds seven entries per facing, and the second seven are used when flag 0x1 is
            // set.
            this.attrs[4] = Actor.pathY[n + this.getFrameIndex()];
            this.updateBounds(1);
            // The anchor is the hitbox's horizontal centre, offset by attrs[7] scaled by the sine
            // and cosine of the angle in attrs[4].
            this.attrs[5] = (this.hitBox[0] + this.hitBox[2]) / 2 + this.attrs[7] * GameCanvas.sineOf(this.attrs[4]);
            this.attrs[6] = this.attrs[7] * GameCanvas.cosineOf(this.attrs[4]) + this.hitBox[1];
            GameWorld.clearActive();
        }
    }
    private boolean isSelectable() {
        return (this.attrs[31] & 0x10) != 0x0;
    }
    /**
     * Zeroes the whole index array; resetCount only drops the count and leaves stale indices.
     */
    static void clearActive() {
        for (int i = 0; i < Actor.activeUnits.length; ++i) {
            Actor.activeUnits[i] = 0;
        }
        Actor.activeCount = 0;
    }
    static void resetCount() {
        Actor.activeCount = 0;
    }
    /**
     * Draws only actors with a sprite, in depth order, so later entries paint over earlier ones.
     */
    public static void sortAndDraw() {
        final short[] activeUnits = Actor.activeUnits;
        final int activeCount = Actor.activeCount;
        // Bubble sort by depth, then by y, then by x; stops early once a pass makes no swap
        for (int i = 0; i < activeCount - 1; ++i) {
            boolean b = true;
            for (int j = 0; j < activeCount - 1 - i; ++j) {
                final short n = activeUnits[j];
                final short n2 = activeUnits[j + 1];
                final Actor first = GameWorld.actors[n];
                final Actor second = GameWorld.actors[n2];
                if (first.depth > second.depth || (first.depth == second.depth && (first.posY2 > second.posY2 || (first.posY2 == second.posY2 && first.posX2 > second.posX2)))) {
                    activeUnits[j] = n2;
                    activeUnits[j + 1] = n;
                    b = false;
                }
            }
            if (b) {
                break;
            }
        }
        for (int k = 0; k < Actor.activeCount; ++k) {
            final Actor actor = GameWorld.actors[Actor.activeUnits[k]];
            if (actor.sprite != null) {
                final AnimSet animSet = actor.sprite.animSet;
                final int cellX = actor.sprite.cellX;
                int frameWidth = animSet.getFrameWidth(cellX, 0);
                int frameHeight = animSet.getFrameHeight(cellX, 0);
                // A negative width or height offset mirrors the frame: horizontally when facing
                // left, vertically when flag 0x2 is set.
                if (actor.isFacingLeft()) {
                    frameWidth = -frameWidth;
                }
                if ((actor.flags & 0x2) != 0x0) {
                    frameHeight = -frameHeight;
                }
                animSet.setFrame(actor.animIndex);
                Sprite.render(0, actor.sprite.animSet, actor.sprite.getFirstWidth(), frameWidth + GameCanvas.roundFixed(actor.posX2), frameHeight + GameCanvas.roundFixed(actor.posY2), actor.flags);
            }
        }
    }
    private void updateProduction() {
        switch (GameWorld.kindTable[this.attrs[0]]) {
            case 2: {
                final int frameIndex = this.getFrameIndex();
                // The frame index modulo 3 gives the phase: 0 waits for a trigger and 1 waits for
                // its animation to finish before moving on.
                switch (frameIndex % 3) {
                    case 0: {
                        if (GameWorld.otherActor != null && GameWorld.rectsOverlap(this.bounds, GameWorld.otherActor.bounds)) {
                            GameWorld.setMode(28);
                            GameWorld.otherActor.attrs[11] = -128;
                            this.setAction(frameIndex + 1, 1);
                            break;
                        }
                        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
                            this.updateBounds(0);
                            if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.attackRect)) {
                                this.setAction(frameIndex + 1, 1);
                                break;
                            }
                        }
                        if (this.attrs[2] != -1 && this.attrs[3] >= this.attrs[2]) {
                            // Converts fixed point to pixels and then to 20-pixel tiles. For
                            // example, 12800 is 50 pixels, which is tile 2.
                            final int n = this.posX2 >> 8;
                            final int n2 = this.posY2 >> 8;
                            final int n3 = n / 20;
                            final int n4 = n2 / 20;
                            // Clear the surrounding 3x3 tiles
                            for (int i = -1; i <= 1; ++i) {
                                for (int j = -1; j <= 1; ++j) {
                                    final int tileAt = GameWorld.tileAt(n3 + i, n4 + j);
                                    // Tiles 0 and 1 are left as they are, and every other tile in
                                    // the 3x3 block becomes 1.
                                    if (tileAt != 1 && tileAt != 0) {
                                        GameWorld.setTile(n3 + i, n4 + j, 1);
                                    }
                                }
                            }
                            this.setAction(frameIndex + 1, 1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.sprite.isDone()) {
                            this.setAction(frameIndex + 1, -1);
                            this.depth = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    /**
     * Draws twice, once in the band above splitTop and once from splitY down, then restores the
     * full 240x320 clip.
     */
    private void draw(final CanvasPainter canvasPainter) {
        canvasPainter.setClipRegion(0, 0, 240, GameWorld.player.splitTop);
        this.draw2(canvasPainter);
        canvasPainter.setClipRegion(0, GameWorld.player.splitY, 240, 320 - GameWorld.player.splitY);
        this.draw2(canvasPainter);
        canvasPainter.setClipRegion(0, 0, 240, 320);
    }
    private void drawFrame(final CanvasPainter canvasPainter, final int n) {
        final int n2 = this.sprite.animSet.getFrameCount(n) - 1;
        switch (n) {
            case 1: {
                // Animations 1 and 2 loop back to frame 0 and advance only on odd frameTimeMs.
                // Animation 3 holds on its last frame.
                if (this.attrs[5] > n2) {
                    this.attrs[5] = 0;
                }
                this.sprite.animSet.draw(canvasPainter, n, this.attrs[5], 120, 106, 0);
                if (GameCanvas.frameTimeMs % 2 == 1) {
                    final Actor actor = this;
                    ++actor.attrs[5];
                    return;
                }
                break;
            }
            case 2: {
                if (this.attrs[4] > n2) {
                    this.attrs[4] = 0;
                }
                this.sprite.animSet.draw(canvasPainter, n, this.attrs[4], this.attrs[2], this.attrs[3] + this.attrs[7], 0);
                if (GameCanvas.frameTimeMs % 2 == 1) {
                    final Actor actor2 = this;
                    ++actor2.attrs[4];
                    return;
                }
                break;
            }
            case 3: {
                if (this.attrs[6] > n2) {
                    this.attrs[6] = n2;
                }
                this.sprite.animSet.draw(canvasPainter, n, this.attrs[6], this.attrs[2], this.attrs[3], 0);
                final Actor actor3 = this;
                ++actor3.attrs[6];
                break;
            }
        }
    }
    private void placeAtSpawn(final Actor actor) {
        // Only repositions an active actor whose x still equals attrs[3] or whose y still equals
        // attrs[4].
        if (this.target != null && this.frameTable != null && !actor.isInactive() && (actor.posX2 == actor.attrs[3] || actor.posY2 == actor.attrs[4])) {
            boolean b = false;
            for (int i = 0; i < this.frameTable.length; ++i) {
                if (this.frameTable[i][0] >= 0) {
                    b = true;
                    break;
                }
            }
            boolean b2 = false;
            if (!b) {
                return;
            }
            // Pick a random unused spawn point and mark it as taken
            while (!b2) {
                final int randomInRange = GameCanvas.randomInRange(0, this.frameTable.length);
                if (this.frameTable[randomInRange][0] >= 0) {
                    actor.posX2 = this.frameTable[randomInRange][0];
                    actor.posY2 = this.frameTable[randomInRange][1];
                    this.frameTable[randomInRange][0] = -1;
                    if (GameWorld.player.isAttackAction()) {
                        actor.faceTowards(GameWorld.player2.posX2, GameWorld.player2.posY2);
                    }
                    else {
                        actor.faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                    }
                    b2 = true;
                }
            }
        }
    }
    private boolean moveToward(final int n, final int n2, final int n3) {
        boolean b = true;
        if (this.posX2 != n || this.posY2 != n2) {
            final int atan2Fixed = GameCanvas.atan2Fixed(n - this.posX2, n2 - this.posY2);
            // Speed n3 is fixed point. Velocity is applied at once and then zeroed, so velX and
            // velY hold nothing between calls.
            this.velX = GameCanvas.sineOf(atan2Fixed) * n3 >> 8;
            this.velY = GameCanvas.cosineOf(atan2Fixed) * n3 >> 8;
            this.posX2 += this.velX;
            this.posY2 += this.velY;
            this.velY = 0;
            this.velX = 0;
            final int n4 = n3 >> 8;
            // Snaps to the target once both axes are within n3 >> 8 pixels. For example, n3=512
            // snaps inside 2 pixels. The method returns true when already there or just snapped.
            if (GameCanvas.absValue(this.posX2 - n >> 8) <= n4 && GameCanvas.absValue(this.posY2 - n2 >> 8) <= n4) {
                this.posX2 = n;
                this.posY2 = n2;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    private boolean tooManyRoutes() {
        boolean b = false;
        int n = 0;
        if (this.currentWayPoint != null) {
            PointNode next = this.currentWayPoint;
            // Counts the nodes after the current waypoint, not including the current one.
            while (next.next != null) {
                next = next.next;
                ++n;
            }
        }
        // A kind-8 actor with 20 or more queued turns stops, saves its state in frameDelay and
        // switches to state 6 with attrs[3] set to 5000.
        if (n >= 20) {
            if (this.kind == 8) {
                this.velY = 0;
                this.velX = 0;
                GameWorld.player2.setState(0);
                this.attrs[3] = 5000;
                this.currentWayPoint = null;
                this.frameDelay = this.state;
                this.state = 6;
            }
            new StringBuffer("too many turn ways!!! + len ").append(n);
            b = true;
        }
        return b;
    }
    /**
     * With no target2 the actor always follows. A kind-0 leader depends on the player waiting to
     * move, and a kind-8 leader needs attrs[10] equal to 1.
     */
    private boolean canFollowLeader() {
        boolean b = true;
        if (this.target2 != null) {
            if (this.target2.kind == 0) {
                b = GameWorld.player.waitingToMove;
            }
            else if (this.target2.kind == 8 && this.target2.attrs[10] != 1) {
                b = false;
            }
        }
        return b;
    }
}
