/*
 * Animated, drawable scene object driven by an Animator. update() runs once per tick and does four
 * things in order: it steps an alpha tween, moves the object, counts down an optional timer, and
 * advances the animation. When the animation ends, it restores a saved state, switches to a queued
 * state, releases the object, holds the last frame or counts idle ticks. draw() turns the world
 * position into a screen position with the camera, and drawAt() renders text, an alpha-blended
 * buffer or the animator frame, then the collision box and any linked children. Children sit in an
 * 8-slot array chained by a doubly linked index list in childLinks, headed by firstChild. Static
 * sequenceData and animFrames, filled by loadTables, describe per-slot sprite layers.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class GameObject {
    public Actor parent;
    int posX;
    int posY;
    int alpha;
    Animator sequencer;
    int anchorX;
    String text;
    int layer;
    int flags;
    int frameIndex;
    int paletteIndex;
    int rowIndex;
    short[] clipRect;
    public int mode;
    public int currentState;
    int firstChild;
    GameObject prevNode;
    public int moveSpeed;
    public MapUnit target;
    public int pendingAction;
    public int direction;
    public int slot;
    private GameObject[] children;
    private int[][] childLinks;
    int[] savedState;
    private int timer;
    private int pendingState;
    private boolean resetting;
    private int idleTicks;
    private int elapsedTicks;
    private int durationTicks;
    private int startValue;
    private int endValue;
    private boolean clipped;
    short[] collisionBox;
    short[] savedClip;
    public static int[][] sequenceData;
    public static int[][] animFrames;
    
    /**
     * Sets the defaults that the rest of the class tests for -1 (no frame, no child, no pending
     * action, no direction, no slot), gives projectiles a speed of 15, and creates the animator.
     * Every later method assumes the animator exists.
     */
    public GameObject() {
        this.frameIndex = -1;
        this.firstChild = -1;
        this.prevNode = null;
        this.moveSpeed = 15;
        this.target = null;
        this.pendingAction = -1;
        this.direction = -1;
        this.slot = -1;
        this.mode = -1;
        this.resetting = false;
        this.init();
        this.resetLinks();
        this.prevNode = null;
        this.sequencer = new Animator();
    }
    
    private static void applyClip(final CanvasPainter painter, final short[] array) {
        painter.setClipRegion(array[0], array[1], array[2], array[3]);
    }
    
    /**
     * Runs when a moving object reaches its parent or hits a blocked tile. Clearing 0x8000 stops
     * updatePosition from moving it again, and setting 0x1000 makes update() release it once its
     * animation finishes.
     */
    private void tryEnterTile(final Actor actor) {
        if (this.pendingAction >= 0) {
            this.switchState(this.pendingAction, false);
            this.pendingAction = -1;
        }
        this.clearFlags(32768);
        this.addFlags(4096);
        // Nothing beyond the state changes above happens unless the actor exists, a target is set
        // and the actor can reach it.
        if (actor != null && this.target != null && actor.canReach(this.target)) {
            if ((this.flags & 0x10000) != 0x0) {
                // Actors that are not MapUnits only get a flag, and which flag depends on whether
                // the target is the player.
                if (!(actor instanceof MapUnit)) {
                    actor.setFlag(this.target.isPlayer() ? 16777216 : 524288);
                    return;
                }
                int flags = 0;
                // The slot's field 1 is saved and replaced with 2 for the interaction, then
                // restored after it, refreshing the target each time. A slot of -1 skips both
                // steps.
                if (this.slot >= 0) {
                    flags = MapUnit.slotFlags(this.slot, 1);
                    MapUnit.setFlags(this.slot, 2);
                    this.target.refresh();
                }
                // Mode 0 interacts with kind 1 and mode 1 with kind 2; any other mode does no
                // interaction but still runs the slot's skill.
                if (this.mode == 0) {
                    ((MapUnit) actor).interact(this.target, 1);
                } else if (this.mode == 1) {
                    ((MapUnit) actor).interact(this.target, 2);
                }
                if (this.slot >= 0) {
                    final int slotSkillId = MapUnit.slotSkillId(this.slot, 4);
                    if (slotSkillId >= 0) {
                        ((MapUnit) actor).useSkill(slotSkillId);
                    }
                    MapUnit.setFlags(this.slot, flags);
                    this.target.refresh();
                }
            }
            else {
                // Setting flag 8 makes the next updatePosition snap the object to
                // Engine.followTarget.
                this.addFlags(8);
            }
        }
    }
    
    /**
     * Empties row 95, used as the merge row by copyTableEntries. Each slot 1..7 gets sprite -1,
     * which applyTable and loadFrameData skip as negative, and palette 0. The base entry in column
     * 0 is left untouched.
     */
    static void resetTables(final int n) {
        for (int i = 0; i < 7; ++i) {
            setTable(95, i + 1, 0, -1);
            setTable(95, i + 1, 1, 0);
        }
    }
    
    // Reads two little-endian int tables, each preceded by its row count.
    static void loadTables(final byte[] array) {
        // Starts at byte 4 because bytes 0..3 hold the first row count. Each int is four bytes,
        // low byte first, so 02 00 00 00 reads as 2 rows. Input that is too short throws an
        // out-of-bounds exception.
        int i = 4;
        GameObject.animFrames = new int[array[0] & 0xFF | (array[1] & 0xFF) << 8 | (array[2] & 0xFF) << 16 | (array[3] & 0xFF) << 24][14];
        for (int j = 0; j < GameObject.animFrames.length; ++j) {
            for (int k = 0; k < 14; ++k) {
                GameObject.animFrames[j][k] = ((array[i++] & 0xFF) | (array[i++] & 0xFF) << 8 | (array[i++] & 0xFF) << 16 | (array[i++] & 0xFF) << 24);
            }
        }
        // Gets two extra rows beyond the stored count. Those rows are never read from the bytes,
        // so they stay zero until setTable writes them.
        GameObject.sequenceData = new int[2 + (array[i++] & 0xFF | (array[i++] & 0xFF) << 8 | (array[i++] & 0xFF) << 16 | (array[i++] & 0xFF) << 24)][15];
        for (int l = 0; l < GameObject.sequenceData.length - 2; ++l) {
            for (int n = 0; n < 15; ++n) {
                GameObject.sequenceData[l][n] = ((array[i++] & 0xFF) | (array[i++] & 0xFF) << 8 | (array[i++] & 0xFF) << 16 | (array[i++] & 0xFF) << 24);
            }
        }
    }
    
    /**
     * With no font, or an animator reporting done, the animation counts as finished. Otherwise it
     * is finished only on the last frame once frameTime reaches that frame's duration: with 4
     * frames, rowIndex 3, frameTime 5 and duration 5, it returns true.
     */
    private boolean isFinished() {
        boolean b = true;
        if (this.sequencer.font != null && !this.sequencer.isDone()) {
            final int frameDuration = this.sequencer.getFrameDuration();
            if (this.sequencer.rowIndex != this.sequencer.getFrameCount() - 1 || (this.sequencer.frameTime < frameDuration && !this.sequencer.isDone())) {
                b = false;
            }
        }
        return b;
    }
    
    private boolean hasFrame() {
        return this.frameIndex != -1;
    }
    
    /**
     * Merges row n2 into row 95 slot by slot. A source value of -2 means keep what is there, and a
     * destination value of -3 locks that slot. Mode 2 never copies slot 7 and mode 3 never copies
     * slot 6; the base entry is copied unless it is -2.
     */
    static void copyTableEntries(final int n, final int n2, final int n3) {
        for (int i = 0; i < 7; ++i) {
            final int table = getTable(n2, i + 1, 0);
            final int table2 = getTable(n2, i + 1, 1);
            if ((n3 != 2 || i != 6) && (n3 != 3 || i != 5) && table != -2 && getTable(95, i + 1, 0) != -3) {
                setTable(95, i + 1, 0, table);
                setTable(95, i + 1, 1, table2);
            }
        }
        final int table3 = getTable(n2, 0, 0);
        if (table3 != -2) {
            setTable(95, 0, 0, table3);
        }
    }
    
    /**
     * Asks Engine to load the sprite of each slot whose id is non-negative, passing the palette as
     * a bit mask (palette 3 gives 8) and n2. The base entry is loaded as kind 2 with n3.
     */
    static void applyTable(final int n, final int n2, final int n3) {
        for (int i = 0; i < 7; ++i) {
            final int table = getTable(n, i + 1, 0);
            final int table2 = getTable(n, i + 1, 1);
            if (table >= 0) {
                Engine.loadResource(1, table, 1 << table2, n2);
            }
        }
        final int table3 = getTable(n, 0, 0);
        if (table3 >= 0) {
            Engine.loadResource(2, table3, 0, n3);
        }
    }
    
    // Column 0 holds the base entry; each slot 1..7 uses two columns.
    private static void setTable(final int row, final int slot, final int field, final int value) {
        // Slot s uses columns 2s-1 and 2s. For example, slot 3 field 1 lands in column 6, and slot
        // 7 field 1 in column 14, the last of the 15.
        final int column = slot != 0 ? (slot - 1 << 1) + 1 : slot;
        sequenceData[row][column + field] = value;
    }
    
    /**
     * Stores tile coordinates in entries 4 and 5 of collisionBox, which must already be allocated.
     */
    private void setOffset(final int tileX, final int tileY) {
        this.collisionBox[4] = (short)tileX;
        this.collisionBox[5] = (short)tileY;
    }
    
    static int getTable(final int row, final int slot, final int field) {
        final int column = slot != 0 ? (slot - 1 << 1) + 1 : slot;
        return sequenceData[row][column + field];
    }
    
    final boolean draw(final CanvasPainter canvasPainter) {
        int posX = this.posX;
        int posY = this.posY;
        // Flag 0x4 makes the position relative to the parent, which must then be non-null.
        if ((this.flags & 0x4) != 0x0) {
            posX += this.parent.posX;
            posY += this.parent.posY;
        }
        int screenX;
        if ((this.flags & 0x1) != 0x0) {
            // Flags 0x1 and 0x2 make each axis camera-relative; 120 and 160 centre the camera on
            // the 240 by 320 screen. For example, posX 300 with cameraX 250 and offset 0 gives 300
            // - 130 = 170.
            screenX = posX - (Engine.cameraX - 120) + Camera.getOffsetX();
        }
        else {
            screenX = posX;
        }
        int screenY;
        if ((this.flags & 0x2) != 0x0) {
            screenY = posY - (Engine.cameraY - 160) + Camera.getOffsetY();
        }
        else {
            screenY = posY;
        }
        return this.drawAt(canvasPainter, screenX, screenY);
    }
    
    /**
     * Only the first call while a snapshot exists records palette, frame, time and flags, so
     * nested calls keep the oldest state for restoreState. Raising resetting makes switchState
     * take its normal path and set currentState.
     */
    final void setStateQueued(final int state) {
        if (!this.hasSavedState()) {
            (this.savedState = new int[4])[0] = this.sequencer.paletteIndex;
            this.savedState[1] = this.sequencer.rowIndex;
            this.savedState[2] = this.sequencer.frameTime;
            this.savedState[3] = this.sequencer.getFlags();
        }
        this.resetting = true;
        this.switchState(state, false);
        this.resetting = false;
        this.sequencer.setFlags(0);
    }
    
    /**
     * pendingState is assigned after switchState because switchState clears it to -1. Reversing
     * the order would lose the queued state.
     */
    final boolean changeState(final int n, final int pendingState) {
        boolean b;
        if (n != this.currentState) {
            this.switchState(n, false);
            this.pendingState = pendingState;
            b = true;
        }
        else {
            this.pendingState = pendingState;
            b = false;
        }
        return b;
    }
    
    /**
     * Scans all 8 slots and returns -1 if the object is absent. A null argument matches the first
     * empty slot.
     */
    int indexOfChild(final GameObject gameObject) {
        int n = -1;
        for (int i = 0; i < 8; ++i) {
            if (this.getChild(i) == gameObject) {
                n = i;
                break;
            }
        }
        return n;
    }
    
    /**
     * Allocates the 8 slots on first use; n must be 0..7.
     */
    void setChild(final int n, final GameObject gameObject) {
        if (this.children == null) {
            this.children = new GameObject[8];
        }
        this.children[n] = gameObject;
    }
    
    /**
     * Clearing currentState makes the next switchState take effect for any state, and drawAt draws
     * nothing until then.
     */
    final void setTextFont(final Font font) {
        this.sequencer.setFont(font);
        this.currentState = -1;
    }
    
    public final void setRect(final short[] array, final int n, final int n2, final int n3) {
        this.setCollisionBox(array[0], array[1], array[2], array[3], n, n2, n3);
    }
    
    final void addFlags(final int n) {
        this.flags |= n;
    }
    
    final void setAlpha(final int n) {
        // Alpha 0 hides the object in drawAt, and any value other than 255 selects the buffered
        // alpha path there.
        this.alpha = Engine.clamp(n, 0, 255);
    }
    
    final void startTimer(final int timer) {
        this.timer = timer;
        // The mask clears bits 0x1000, 0x2000 and 0x4000 and then sets 0x4000 again. The object is
        // then released by the countdown in update() rather than by release-on-finish or
        // hold-last-frame.
        this.flags &= 0xFFFF8FFF;
        this.flags |= 0x4000;
        final Animator sequencer = this.sequencer;
        final int paletteIndex = this.sequencer.paletteIndex;
        sequencer.setAnimation(Animator.defaultAnimation, 1);
        sequencer.setAnimation(paletteIndex, -1);
    }
    
    final boolean switchStateInstant(final int state) {
        return this.switchState(state, true);
    }
    
    final void clearFlags(final int n) {
        this.flags &= ~n;
    }
    
    /**
     * The layout is entries 0..3 for the box, 4..5 for the tile, and 6 for box flags. Bit 0x2 in
     * entry 6 makes drawBox rebuild the box from the frame bounds, and bit 0x1 holds drawBox's
     * last result. All values are truncated to short.
     */
    public final void setCollisionBox(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        if (this.collisionBox == null) {
            this.collisionBox = new short[7];
        }
        this.collisionBox[0] = (short)n;
        this.collisionBox[1] = (short)n2;
        this.collisionBox[2] = (short)n3;
        this.collisionBox[3] = (short)n4;
        this.setOffset(n5, n6);
        this.collisionBox[6] = 0;
        this.collisionBox[6] |= n7;
    }
    
    final void setParent(final Actor parent) {
        this.parent = parent;
        // A parent whose posX is 0 counts as unplaced, and its pixel position is derived from
        // jumpThreshold and attackSpeed.
        if (this.parent != null && this.parent.posX == 0) {
            this.parent.posX = Engine.tileToPixelX(parent.jumpThreshold, parent.attackSpeed);
            this.parent.posY = Engine.tileToPixelY(parent.jumpThreshold, parent.attackSpeed);
        }
    }
    
    /**
     * Unlinks a child from the index list, where column 0 is the previous slot and column 1 the
     * next. If the head is removed, the head moves to the next slot, and an emptied list drops
     * both arrays. The neighbours are then pointed at each other.
     */
    final void removeChild(final GameObject gameObject) {
        final int indexOfChild = this.indexOfChild(gameObject);
        if (gameObject != null && indexOfChild != -1) {
            final int childLink = this.getChildLink(indexOfChild, 0);
            final int childLink2 = this.getChildLink(indexOfChild, 1);
            for (int i = 0; i < 3; ++i) {
                this.childLinks[indexOfChild][i] = -1;
            }
            this.setChild(indexOfChild, null);
            if (this.firstChild == indexOfChild) {
                this.firstChild = childLink2;
                if (this.firstChild == -1) {
                    this.resetLinks();
                }
            }
            if (childLink != -1) {
                this.setChildLink(childLink, 1, childLink2);
            }
            if (childLink2 != -1) {
                this.setChildLink(childLink2, 0, childLink);
            }
        }
    }
    
    /**
     * Does nothing and returns false when the state is unchanged. loop true plays with count -1
     * and false plays once. While a snapshot is held outside setStateQueued, the animation changes
     * but currentState and idleTicks are kept; without a font the snapshot is discarded.
     */
    final boolean switchState(final int state, final boolean loop) {
        boolean switched;
        if (state != this.currentState) {
            if (this.hasSavedState() && !this.resetting) {
                if (this.sequencer.font == null) {
                    this.sequencer.reset();
                    this.currentState = -1;
                    this.savedState = null;
                }
                else {
                    this.sequencer.setAnimation(state, loop ? -1 : 1);
                }
            }
            else {
                if (this.sequencer.font == null) {
                    this.sequencer.reset();
                    this.currentState = -1;
                }
                else {
                    this.sequencer.setAnimation(state, loop ? -1 : 1);
                    this.currentState = state;
                }
                this.idleTicks = 0;
            }
            // Any switch cancels the queued state.
            this.pendingState = -1;
            switched = true;
        }
        else {
            switched = false;
        }
        return switched;
    }
    
    final boolean drawAt(final CanvasPainter canvasPainter, int n, final int n2) {
        // Layer sprites are refreshed before every draw so that palette and slot changes made in
        // the tables show at once.
        this.loadFrameData();
        boolean b;
        if (this.currentState == -1 || this.sequencer.font == null || this.alpha == 0 || (this.flags & 0x1000000) != 0x0) {
            b = false;
        }
        else {
            this.sequencer.font.setPalette(this.paletteIndex);
            this.clipped = false;
            // Bits 0x40 and 0x80 save the current clip and apply clipRect, restoring the saved
            // clip after drawing, so savedClip must be allocated. Bits 0x10 and 0x20 set a clip
            // without saving it.
            if ((this.flags & 0xC0) != 0x0) {
                this.savedClip[0] = (short)canvasPainter.getClipX();
                this.savedClip[1] = (short)canvasPainter.getClipY();
                this.savedClip[2] = (short)canvasPainter.getClipWidth();
                this.savedClip[3] = (short)canvasPainter.getClipHeight();
                this.clipped = true;
                if ((this.flags & 0x40) != 0x0) {
                    final short[] clipRect = this.clipRect;
                    final short[] array = { (short)Engine.toScreenX(clipRect[0]), (short)Engine.toScreenY(clipRect[1]), clipRect[2], clipRect[3] };
                    // When clipRect converted through Engine lies to the right of the camera-only
                    // conversion, the width shrinks by the difference, floored at 0.
                    if (array[0] > clipRect[0] - (Engine.cameraX - 120) + Camera.getOffsetX()) {
                        final short[] array2 = array;
                        final int n3 = 2;
                        array2[n3] -= (short)(array[0] - (clipRect[0] - (Engine.cameraX - 120) + Camera.getOffsetX()));
                        if (array[2] < 0) {
                            array[2] = 0;
                        }
                    }
                    applyClip(canvasPainter, array);
                }
                else {
                    applyClip(canvasPainter, this.clipRect);
                }
            }
            else if ((this.flags & 0x10) != 0x0) {
                Engine.applyDefaultClip(canvasPainter);
            }
            else if ((this.flags & 0x20) != 0x0) {
                canvasPainter.setClipRegion(0, 0, 240, 320);
            }
            int charIndex;
            if (this.text != null) {
                final int rowIndex = this.sequencer.rowIndex;
                final int paletteIndex = this.sequencer.paletteIndex;
                final int frame = this.sequencer.font.getFrame(paletteIndex, rowIndex);
                this.sequencer.font.setText(this.text, null);
                final int moduleCount = this.sequencer.font.getFrameModuleCount(frame);
                charIndex = 0;
                // Each frame module places one character. A backslash plus a digit sets the
                // palette, so "\3" gives '3' - 48 = 3, and --i keeps that module for the next
                // character. Unknown characters are drawn as a space and x advances by each
                // module's width.
                for (int i = 0; i < moduleCount && charIndex < this.text.length(); ++i, ++charIndex) {
                    // "\<digit>" switches the palette instead of drawing a character
                    if (this.text.charAt(charIndex) == '\\') {
                        this.sequencer.font.setPalette((this.text.charAt(++charIndex) & 0xFF) - 48);
                        --i;
                    }
                    else {
                        int charModule = this.sequencer.font.getCharModule(this.text.charAt(charIndex));
                        if (charModule == -1) {
                            charModule = this.sequencer.font.getCharModule(32);
                        }
                        this.sequencer.font.drawModule(canvasPainter, charModule, n, n2 + this.sequencer.font.getFrameModuleY(frame, i), 0);
                        n += this.sequencer.font.getModuleWidth(charModule, 0);
                    }
                }
            }
            else if (this.hasAlpha() && !this.hasFrame()) {
                // Partial alpha without sprite layers renders the frame into a shared buffer,
                // blends it in place, then blits the result.
                Engine.renderToBuffer(this.sequencer.font, this.sequencer.paletteIndex, this.sequencer.rowIndex, this.sequencer.getFlags());
                Engine.applyAlpha(Engine.getFrameBuffer(), Engine.getFrameBuffer(), Engine.getBufferWidth(), Engine.getBufferHeight(), this.alpha);
                Engine.drawBuffer(canvasPainter, n, n2);
            }
            else {
                this.sequencer.setPosition(n, n2);
                this.sequencer.draw();
            }
            this.drawBox(canvasPainter);
            if (this.clipped) {
                canvasPainter.setClipRegion(this.savedClip[0], this.savedClip[1], this.savedClip[2], this.savedClip[3]);
            }
            // Children are skipped while Engine is in state 16. Otherwise they are drawn head to
            // tail through column 1, each applying its own position flags.
            if (Engine.currentState != 16) {
                charIndex = this.firstChild;
                while (charIndex != -1) {
                    this.getChild(charIndex).draw(canvasPainter);
                    charIndex = this.getChildLink(charIndex, 1);
                }
            }
            b = true;
        }
        return b;
    }
    
    /**
     * True only between the tick that reaches the duration and the next update(), which then
     * zeroes the tween.
     */
    final boolean isTweenDone() {
        return this.elapsedTicks >= this.durationTicks && this.hasDuration();
    }
    
    final void updatePosition() {
        // Flag 8 pins the object to Engine.followTarget and overrides any movement.
        if ((this.flags & 0x8) != 0x0) {
            this.setPosition(Engine.followTarget.posX, Engine.followTarget.posY);
        }
        else if ((this.flags & 0x8000) != 0x0 && this.pendingState == -1) {
            if (this.parent != null) {
                // Homing step. n is the larger axis distance divided by moveSpeed, and each tick
                // moves 1/(n+1) of the way toward a point 30 pixels above the parent. For example,
                // dx 150 at speed 15 gives n 10, so posX goes from 0 to 150/11 = 13.
                final int n = (Math.abs(this.posX - this.parent.posX) > Math.abs(this.posY - this.parent.posY) ? Math.abs(this.posX - this.parent.posX) : Math.abs(this.posY - this.parent.posY)) / this.moveSpeed;
                this.posX = (this.posX * n + this.parent.posX) / (n + 1);
                this.posY = (this.posY * n + this.parent.posY - 30) / (n + 1);
                // Arrival means being within moveSpeed/2 (7 at the default speed) of that raised
                // point on both axes.
                if (Math.abs(this.posX - this.parent.posX) <= this.moveSpeed / 2 && Math.abs(this.posY - this.parent.posY + 30) <= this.moveSpeed / 2) {
                    this.tryEnterTile(this.parent);
                }
            }
            else {
                // Straight flight along directionVectors, which needs direction >= 0. Tiles are
                // probed at posY + 30, the same point used to keep the collision box's tile
                // current.
                this.posX += this.moveSpeed * Engine.directionVectors[this.direction * 2] / 22 / 2;
                this.posY += this.moveSpeed * Engine.directionVectors[this.direction * 2 + 1] / 22 / 2;
                final int tileX = Engine.pixelToTileX(this.posX, 30 + this.posY);
                final int tileY = Engine.pixelToTileY(this.posX, 30 + this.posY);
                if (Engine.isBlocked(tileX, tileY)) {
                    final Actor actor = Actor.readOffsetY(tileX, tileY);
                    // A blocked tile with no actor also ends the flight. The target, the player and
                    // the ally are passed through, not hit.
                    if (actor == null || (actor != this.target && actor != Engine.getPlayer() && actor != Engine.getAlly())) {
                        this.tryEnterTile(actor);
                    }
                }
            }
            if (this.hasCollisionBox()) {
                this.setOffset(Engine.pixelToTileX(this.posX, 30 + this.posY), Engine.pixelToTileY(this.posX, 30 + this.posY));
            }
        }
    }
    
    final void update() {
        // Linear alpha tween. For example, start 0, end 255 and duration 5 give 51 after the first
        // tick and 255 after the fifth. The update after completion resets all tween fields.
        if (this.elapsedTicks++ < this.durationTicks) {
            this.setAlpha(this.startValue + (this.endValue - this.startValue) * this.elapsedTicks / this.durationTicks);
        }
        else if (this.durationTicks != 0) {
            this.elapsedTicks = 0;
            this.endValue = (this.startValue = (this.durationTicks = 0));
        }
        this.updatePosition();
        // The timer counts down by the frame delta, is clamped at 0, and releases the object at
        // zero; update() then returns before the animation step.
        if ((this.flags & 0x4000) != 0x0) {
            if (this.timer > 0) {
                this.timer -= Camera.frameDelta;
                if (this.timer < 0) {
                    this.timer = 0;
                }
            }
            if (this.timer == 0) {
                this.release();
                return;
            }
        }
        // Flag 0x20000 freezes the animation, and with it all finish handling.
        if ((this.flags & 0x20000) == 0x0) {
            this.sequencer.advance(Camera.frameDelta);
            if (this.isFinished()) {
                if (this.hasSavedState()) {
                    this.restoreState();
                }
                else if (this.pendingState >= 0) {
                    this.switchState(this.pendingState, false);
                }
                else if ((this.flags & 0x1000) != 0x0) {
                    this.release();
                }
                else if ((this.flags & 0x2000) != 0x0) {
                    this.sequencer.setFrame(this.sequencer.getFrameCount() - 1);
                }
                else {
                    ++this.idleTicks;
                }
            }
        }
    }
    
    /**
     * With a font present, switchState in this branch changes the animation but not currentState,
     * so currentState is set here before frame, time and flags are put back and the snapshot is
     * dropped.
     */
    final void restoreState() {
        if (this.hasSavedState()) {
            this.switchState(this.savedState[0], true);
            this.currentState = this.savedState[0];
            this.sequencer.setFrame(this.savedState[1]);
            this.sequencer.frameTime = this.savedState[2];
			this.sequencer.setFlags(this.savedState[3]);
            this.savedState = null;
        }
    }
    
    /**
     * Marks the box unused through entry 0, which makes hasCollisionBox false while keeping the
     * array; setCollisionBox turns it back on.
     */
    public final void disableCollision() {
        if (this.collisionBox != null) {
            this.collisionBox[0] = -1;
        }
    }
    
    void resetLinks() {
        this.childLinks = null;
        this.children = null;
        this.firstChild = -1;
    }
    
    final boolean hasAlpha() {
        return this.alpha != 255;
    }
    
    final boolean hasSavedState() {
        return this.savedState != null;
    }
    
    /**
     * Resets flags, states, alpha and the tween only; position, children, animator and collision
     * box are kept.
     */
    public final void init() {
        this.flags = 0;
        this.pendingState = -1;
        this.idleTicks = 0;
        this.anchorX = -1;
        this.currentState = -1;
        this.alpha = 255;
        this.elapsedTicks = (this.durationTicks = (this.endValue = (this.startValue = 0)));
    }
    
    final boolean isIdle() {
        return this.isFinished() && !this.hasSavedState();
    }
    
    final boolean isLastFrame() {
        return this.sequencer.font != null && this.sequencer.rowIndex == this.sequencer.getFrameCount() - 1 && !this.hasSavedState();
    }
    
    /**
     * frameIndex selects a sequenceData row, and its base entry picks an animFrames row of seven
     * (first, last) module ranges. A slot with a sprite gets its font and palette, plus an offset
     * that is the negated first module index, such as -10 for range 10..19. New arrays are built
     * on every call.
     */
    final void loadFrameData() {
        if (this.hasFrame()) {
            final int frameSet = Engine.getFrameSet(getTable(this.frameIndex, 0, 0));
            final int[] array = GameObject.animFrames[frameSet];
            final Font[] fonts = new Font[7];
            final byte[] palettes = new byte[7];
            final short[] offsets = new short[7];
            int n = 0;
            int j = 0;
            while (j < 7) {
                final int table = getTable(this.frameIndex, j + 1, 0);
                int n2 = array[n];
                final int n3 = array[n + 1];
                if (table >= 0) {
                    final int table2 = getTable(this.frameIndex, j + 1, 1);
                    fonts[j] = Engine.getFont(1, table);
                    palettes[j] = (byte)table2;
                    offsets[j] = (short)(0 - n2);
                }
                else {
                    fonts[j] = null;
                	palettes[j] = 0;
                	offsets[j] = 0;
                }
                final Font font = this.sequencer.font;
                // In layered mode the animator must have a font. moduleSlots is created once per
                // font with every entry -1, then each slot's range is tagged with its slot number,
                // even for slots without a sprite.
                if (DisplayConfig.layeredSprites) {
                    if (font.moduleSlots == null) {
                        final int moduleCount = font.getModuleCount();
                        font.moduleSlots = new byte[moduleCount];
                        for (int k = 0; k < moduleCount; ++k) {
                            font.moduleSlots[k] = -1;
                        }
                    }
                    // modules in this slot's range are drawn with the slot's sprite
                    for (; n2 <= n3; ++n2) {
                        font.moduleSlots[n2] = (byte)j;
                    }
                }
                ++j;
                n += 2;
            }
            final Font font = this.sequencer.font;
            if (DisplayConfig.layeredSprites) {
                font.slotFonts = fonts;
                font.slotPalettes = palettes;
                font.slotOffsets = offsets;
            }
        }
    }
    
    final void release() {
        if (this.sequencer.font != null) {
            // Objects without a font are never removed here.
            Engine.removeObject(this.layer);
        }
    }
    
    public final boolean hasCollisionBox() {
        return this.collisionBox != null && this.collisionBox[0] != -1;
    }
    
    GameObject getChild(final int n) {
        GameObject gameObject;
        if (this.children == null) {
            gameObject = null;
        }
        else {
            gameObject = this.children[n];
        }
        return gameObject;
    }
    
    final boolean hasDuration() {
        return this.durationTicks != 0;
    }
    
    int getChildLink(final int n, final int n2) {
        // childLinks is null until setChildLink first runs, so this may only be called once a link
        // exists.
        return this.childLinks[n][n2];
    }
    
    final void setLooping(final boolean b) {
        // Toggles bit 0x2 of the animator flags; 0xFFFFFFFD clears only that bit.
        this.sequencer.setFlags(b ? (this.sequencer.getFlags() | 0x2) : (this.sequencer.getFlags() & 0xFFFFFFFD));
    }
    
    public final Font getFont() {
        return this.sequencer.font;
    }
    
    /**
     * The first argument is the start alpha, the second the end alpha, and the third the tick
     * count; alpha jumps to the start at once.
     */
    final void startTween(final int n, final int startValue, final int durationTicks) {
        this.startValue = n;
        this.endValue = startValue;
        this.durationTicks = durationTicks;
        this.elapsedTicks = 0;
        this.setAlpha(this.startValue);
    }
    
    void setChildLink(final int n, final int n2, final int n3) {
        if (this.childLinks == null) {
            // Created once with every link set to -1, meaning no neighbour.
            this.childLinks = new int[8][3];
            for (int i = 0; i < this.childLinks.length; ++i) {
                for (int j = 0; j < this.childLinks[i].length; ++j) {
                    this.childLinks[i][j] = -1;
                }
            }
        }
        this.childLinks[n][n2] = n3;
    }
    
    final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
    
    final boolean drawBox(final CanvasPainter canvasPainter) {
        boolean a;
        if (!this.hasCollisionBox()) {
            a = false;
        }
        else {
            int posX = this.posX;
            int posY = this.posY;
            // For parent-relative objects, the tile is recomputed from the absolute pixel, without
            // the 30-pixel foot offset used in updatePosition.
            if ((this.flags & 0x4) != 0x0) {
                posX += this.parent.posX;
                posY += this.parent.posY;
                this.setOffset(Engine.pixelToTileX(posX, posY), Engine.pixelToTileY(posX, posY));
            }
            // Box flag 0x2 rebuilds the box around the current frame, with bounds 2 and 3 added to
            // the new left and top. For example, pos (100, 50) and bounds (-8, -20, 16, 20) give
            // the box 92, 30, 108, 50.
            if ((this.collisionBox[6] & 0x2) != 0x0) {
                Engine.computeFrameBounds(this.sequencer.font, this.sequencer.paletteIndex, this.sequencer.rowIndex, this.sequencer.getFlags());
                this.collisionBox[0] = (short)(posX + Engine.frameBounds[0]);
                this.collisionBox[1] = (short)(posY + Engine.frameBounds[1]);
                this.collisionBox[2] = (short)(Engine.frameBounds[2] + this.collisionBox[0]);
                this.collisionBox[3] = (short)(Engine.frameBounds[3] + this.collisionBox[1]);
            }
            a = Engine.drawCollisionBox(canvasPainter, this.collisionBox, this.collisionBox[4], this.collisionBox[5]);
            // Bit 0x1 of entry 6 records whether Engine.drawCollisionBox returned true this frame,
            // and 0xFFFE clears only that bit.
            if (a) {
                this.collisionBox[6] |= 0x1;
            }
            else {
                this.collisionBox[6] &= 0xFFFE;
            }
        }
        return a;
    }

    // Lost members, written from their callers; plain bodies where no caller fixes what they do.
    int status;
    int templateIndex;
    int frame;
    Animator animation;
    int frameFlags;
    int cellId;
    int animHandle;
    int animType;

    boolean isActive() {
        return false;
    }

    int stop() {
        return 0;
    }

    static void oSetT(int value, int value2, int value3) {
    }

    void clear() {
    }

    void setAnimation(int value, boolean flag) {
    }

    void setFlipped(boolean flag) {
    }

    void clearSaved() {
    }

    void tick() {
    }

    void fadeTo(int value, int value2, int value3) {
    }

    boolean isFaded() {
        return false;
    }

    boolean hasRect() {
        return false;
    }

    boolean animationDone() {
        return false;
    }

    void setSprite(Font font) {
    }

    void setVisible(boolean flag) {
    }
}
