/*
 * Gives units a heading, a shared table of animation records, clamped hit points, up to six
 * repeating timed effects, a sound handle and an optional text label. loadAnimation fills the
 * static frameTable. playAnimation reads a record and goes through applyFrameEffect to beginMove
 * and setFlippedX, using the direction indices that setHeading derives. setTimer arms a slot in
 * timerMask and timerTable, updateLogic fires each armed slot whose countdown has run out and
 * reloads it, and clearTimer disarms it. createChildren fills slots 0 to 2 with sub parts, which
 * onStep, onSpawn and clearTimer later fetch.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Animated unit with directional animations, hit points, timed effects
 * and an optional floating text label.
 */
public class AnimatedUnit extends ZombieUnit {

    /**
     * Indexed by animation id, 0 to 149. After loadAnimation each record holds the base frame at
     * [0], the id at [1], the direction mode at [2] and a fixed-point speed factor at [3];
     * ZombieAI shifts [4] into a walk speed.
     */
    public static short[][] frameTable;

    public String pictureName;
    protected int[] cellScratch;
    public int[] hitShape;
    protected int[] cacheRegion;

    public static int mapTileW;
    public static int mapTileH;

    public static int frameW;
    public static int frameH;
    public static int frameOriginX;
    public static int frameOriginY;
    public static int frameSpacing;

    public static int attackRadiusX;
    public static int attackRadiusY;

    /**
     * Heading in engine angle units, kept in one turn by setHeading; colIndex, rowIndex, facingY
     * and facingX hold the same heading quantized to 16, 8, 4 and 2 sectors.
     */
    short heading;
    byte facingX;
    byte facingY;
    byte colIndex;
    byte rowIndex;

    // per slot: [0] = period in seconds, [1] = amount
    byte[][] timerTable;

    /**
     * Kept in the range -1 to maxHitPoints by setHitPoints; isLocked needs it above zero.
     */
    short hitPoints = 100;
    short maxHitPoints = 100;

    /**
     * A value of -1 means no sound handle is held; releaseSoundHandle passes only non-negative
     * handles to GameCore.
     */
    private byte soundId = -1;
    private byte soundHandle = -1;
    /**
     * Bit n set means timerTable slot n is armed and updateLogic may fire it.
     */
    private int timerMask = 0;

    byte statusCode = 0;
    byte animKey;

    protected byte aiState = -1;

    // Animation
    byte animVariant = -1;

    public AnimatedUnit(Board board) {
        super(board);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        this.soundId = -1;
        this.soundHandle = -1;
    }

    /**
     * Resetting to -1 after the release keeps a later call from releasing the same handle again.
     */
    private void releaseSoundHandle() {
        if (this.soundHandle >= 0) {
            GameCore.instance.releaseHandle(this.soundHandle);
        }
        this.soundHandle = -1;
    }

    @Override
    protected boolean canSwitch() {
        return false;
    }

    @Override
    public boolean isVisible() {
        // The unit counts as visible only while both it and the player are visible.
        return this.visible && LevelScene.player.visible;
    }

    /**
     * effectFlags picks how direction maps to a frame: 2 keeps the base frame and flips when
     * facingX is nonzero, 4 adds sequenceC[facingY] and flips at facing 2, 8 adds
     * sequenceB[direction] and flips for 3 to 5, 16 adds sequenceA[direction] and flips for 5 to
     * 11. For example, mode 8 with direction 4 starts baseFrame + sequenceB[4] flipped. Modes not
     * listed start no move.
     */
    public final void applyFrameEffect(int baseFrame, boolean loop,
            int speed, int effectFlags, int direction, boolean animChanged) {
        if (effectFlags == 1) {
            beginMove(baseFrame, loop, speed, animChanged);
        }
        if (effectFlags == 2) {
            beginMove(baseFrame, loop, speed, animChanged);
            this.setFlippedX(this.facingX != 0);
        } else if (effectFlags == 4) {
            byte facing4 = this.facingY;
            int offset = sequenceC[facing4];
            boolean flipped2 = (facing4 == 2);
            beginMove(baseFrame + offset, loop, speed, animChanged);
            this.setFlippedX(flipped2);
            beginMove(baseFrame + offset, loop, speed, animChanged);
        } else if (effectFlags == 8) {
            int offset = sequenceB[direction];
            boolean flipped2 = (direction >= 3 && direction <= 5);
            beginMove(baseFrame + offset, loop, speed, animChanged);
            this.setFlippedX(flipped2);
        } else if (effectFlags == 16) {
            int offset = sequenceA[direction];
            boolean flipped2 = (direction >= 5 && direction <= 11);
            beginMove(baseFrame + offset, loop, speed, animChanged);
            this.setFlippedX(flipped2);
        }
    }

    /**
     * Example: with maxHitPoints 100, 150 is stored as 100 and -40 as -1, so the short cannot
     * overflow and damage never drops it below -1.
     */
    public final void setHitPoints(int value) {
        this.hitPoints = (short) GameEngine.mathHelper.clampInt(value, -1, (int) this.maxHitPoints);
    }

    /**
     * Id 0 is stored and handed to beginMoveDefault as -1 without reading frameTable. A repeat
     * call with the same id and direction returns early, so calling this every tick does not
     * restart the animation. animChanged tells beginMove whether the id changed or only the
     * direction. The speed is scaled by the record's fixed-point factor at [3].
     */
    public final void playAnimation(int animId, boolean loop, int direction, int speed) {
        int moveSpeed;
        if (animId == 0) {
            this.animKey = (byte) animId;
            this.animVariant = (byte) direction;
            this.beginMoveDefault(-1, false, 0);
            return;
        }
        // animKey is a byte, so masking with 0xFF recovers ids above 127: id 140 is stored as -116
        // and reads back as 140.
        int currentAnim = this.animKey & 0xFF;
        if (currentAnim == animId && this.animVariant == direction) {
            return;
        }
        boolean animChanged = (currentAnim != animId);
        short[] frameData = frameTable[animId];
        this.animKey = (byte) animId;
        this.animVariant = (byte) direction;
        int baseFrame = frameData[0];
        int effectFlags = frameData[2];
        moveSpeed = GameEngine.mathHelper.mulFixedRound(speed, frameData[3]);
        this.applyFrameEffect(baseFrame, loop, moveSpeed, effectFlags, direction, animChanged);
    }

    // quantizes the heading into 16, 8, 4 and 2 directions
    public final void setHeading(int degrees) {
        // A single subtraction or addition normalizes the angle only when it lies within one turn
        // outside the range.
        if (degrees > GameEngine.angle360) {
            degrees -= GameEngine.angle360;
        }
        if (degrees < 0) {
            degrees += GameEngine.angle360;
        }
        this.heading = (short) degrees;

        Actor mathHelper = GameEngine.mathHelper;

        // The shift widths 4, 5, 6 and 7 make sectors 16, 32, 64 and 128 units wide. Adding the
        // offset first rounds to the nearest sector, and the wrap check folds the top overflow
        // back to sector 0.
        int idx16 = (degrees + GameEngine.angleQuarter45) >> 4;
        if (idx16 >= 16) {
            idx16 -= 16;
        } else if (idx16 < 0) {
            idx16 += 16;
        }

        int idx8 = (degrees + GameEngine.angleHalf45) >> 5;
        if (idx8 >= 8) {
            idx8 -= 8;
        } else if (idx8 < 0) {
            idx8 += 8;
        }

        int idx4 = (degrees + GameEngine.angle45) >> 6;
        if (idx4 >= 4) {
            idx4 -= 4;
        } else if (idx4 < 0) {
            idx4 += 4;
        }

        int idx2 = (degrees + GameEngine.angle90) >> 7;
        if (idx2 >= 2) {
            idx2 -= 2;
        } else if (idx2 < 0) {
            idx2 += 2;
        }

        this.colIndex = (byte) idx16;
        // The row goes through the overridable setSpriteRow, so subclasses can react to the 8-way
        // index.
        this.setSpriteRow(idx8);
        this.facingY = (byte) idx4;
        this.facingX = (byte) idx2;
    }

    public void setSpriteRow(int rowIndex) {
        this.rowIndex = (byte) rowIndex;
    }

    @Override
    public final void onStep(int index) {
        // The slot is empty until createChildren has run, so the null check makes this a no-op
        // before then.
        SubPart sub = (SubPart) getSlot(0);
        if (sub != null) {
            sub.setIcon(index);
        }
    }

    @Override
    public final void setStatus(int status) {
        this.statusCode = (byte) status;
    }

    /**
     * GameEngine.baseWidth is the nominal speed, which playAnimation scales by the record's
     * factor.
     */
    public final void playDefaultAnimation(int animId, boolean loop, int direction) {
        this.playAnimation(animId, loop, direction, GameEngine.baseWidth);
    }

    // draws the label text above the unit
    @Override
    protected final void syncState() {
        super.syncState();
        // Units without a label skip the visibility test and the drawing.
        if (this.pictureName == null) {
            return;
        }
        int x = this.getWorldX();
        int y = this.getWorldY();
        boolean visible;

        visible = GameEngine.mathHelper.isInRange(x, 0, ZombieWoodGameScreen.knockbackThreshold) && GameEngine.mathHelper.isInRange(x, 0, ZombieWoodGameScreen.brakeDistance);
        if (visible) {
            GameEngine.activeEngine.showMessage(this.pictureName, x, y - ZombieUnit.frameCounter);
        }
    }

    /**
     * Needs slots already allocated with at least three entries; ZombieAI calls allocSlots(7)
     * first. Board actor type 3 supplies an icon part in slot 0, an effect part in slot 1 and a
     * shadow part in slot 2.
     */
    protected final void createChildren() {
        this.shapeBounds = new int[4];
        this.buffer = new int[4];
        this.cellScratch = new int[4];
        this.cacheRegion = new int[4];
        Actor board = (Actor) this.host;

        SubPart sub = (SubPart) board.createActor(3);
        sub.initIcon();
        EntityRef aliveRef = (EntityRef) sub;
        this.slots[0] = aliveRef;

        SubPart sub2 = (SubPart) board.createActor(3);
        sub2.initEffect();
        EntityRef preyRef = (EntityRef) sub2;
        this.slots[1] = preyRef;

        SubPart sub3 = (SubPart) board.createActor(3);
        sub3.initShadow();
        EntityRef trapRef = (EntityRef) sub3;
        this.slots[2] = trapRef;
    }

    @Override
    protected void onSpawn() {
        // setTimer calls this when slot 2 is armed, and clearTimer stops the same effect when slot
        // 2 is cleared.
        SubPart sub = (SubPart) getSlot(1);
        sub.startEffect(5);
    }

    @Override
    public final void onOffset(int id, int handle) {
        // The previous handle is released first, so the unit holds at most one sound handle.
        releaseSoundHandle();
        this.soundId = (byte) id;
        this.soundHandle = (byte) handle;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onReset() {
        super.onReset();
        releaseSoundHandle();
        // clearTimer returns at once if no timer was ever set, so this loop is harmless on a fresh
        // unit.
        for (int i = 0; i < 6; i++) {
            clearTimer(i);
        }
    }

    /**
     * Each armed slot fires once its countdown is zero or below and is reloaded to its period
     * times 1000 ms. For example, with timerTable[0] = {3, 10}, onAction(10) takes 10 hit points
     * every 3000 ms. Slot 3 fires only while canMove is false and the player's enemy sprite exists
     * and is unfinished. Slot 5 restores hit points through onRecoil, but only when canSwitch
     * allows it.
     */
    @Override
    protected void updateLogic() {
        if ((this.timerMask & (1 << 0)) != 0 && this.timers[0] <= 0) {
            int duration = this.timerTable[0][0] * 1000;
            this.onAction(this.timerTable[0][1]);
            this.timers[0] = duration;
        }
        if ((this.timerMask & (1 << 2)) != 0 && this.timers[2] <= 0) {
            int duration = this.timerTable[2][0] * 1000;
            this.timers[2] = duration;
            this.onAction(this.timerTable[2][1]);
        }
        if ((this.timerMask & (1 << 3)) != 0) {
            Actor enemySprite = LevelScene.player.getEnemySprite();
            if (!this.canMove() && enemySprite != null && !enemySprite.isFinished() && this.timers[3] <= 0) {
                int duration = this.timerTable[3][0] * 1000;
                this.timers[3] = duration;
                this.onAction(this.timerTable[3][1]);
            }
        }
        if (this.canSwitch() && (this.timerMask & (1 << 5)) != 0 && this.timers[5] <= 0) {
            int duration = this.timerTable[5][0] * 1000;
            this.timers[5] = duration;
            this.onRecoil(this.timerTable[5][1]);
        }
        super.updateLogic();
    }

    /**
     * The sum is clamped by setHitPoints, so healing never rises above maxHitPoints.
     */
    @Override
    protected void onRecoil(int amount) {
        this.setHitPoints(this.hitPoints + amount);
    }

    /**
     * Builds a box from this unit's position toward mapContext. On X, the far edge is pulled back
     * by ZombieUnit.expand when the target is farther than that; on Z it is pulled back by
     * ZombieUnit.tickCounter. Otherwise the box simply spans both points. Example: startX 100,
     * endX 300, expand 50 gives X from 100 to 250. The box is the helper's buffer 0, which
     * updateDisplay also fills, so it is valid only until the next such call.
     */
    public final boolean isPathClear(Actor mapContext,
            int attribMask) {
        int startX = this.posX;
        int startZ = this.posZ;
        int endX = mapContext.getX();
        int endZ = mapContext.getZ();

        int[] box = GameEngine.mathHelper.getBuffer(0);
        int maxX, minX;
        if (endX - ZombieUnit.expand > startX) {
            maxX = endX - ZombieUnit.expand;
            minX = startX;
        } else {
            if (ZombieUnit.expand + endX < startX) {
                minX = endX + ZombieUnit.expand;
                maxX = startX;
            } else {
                minX = GameEngine.mathHelper.minOf(startX, endX);
                maxX = GameEngine.mathHelper.maxOf(startX, endX);
            }
        }

        int maxZ, minZ;
        if (endZ - ZombieUnit.tickCounter > startZ) {
            maxZ = endZ - ZombieUnit.tickCounter;
            minZ = startZ;
        } else {
            if (ZombieUnit.tickCounter + endZ < startZ) {
                minZ = endZ + ZombieUnit.tickCounter;
                maxZ = startZ;
            } else {
                minZ = GameEngine.mathHelper.minOf(startZ, endZ);
                maxZ = GameEngine.mathHelper.maxOf(startZ, endZ);
            }
        }

        GameEngine.mathHelper.setRect(box, minX, minZ, maxX, maxZ);
        int flags = ((Actor) this.host).collisionFlags(box);
        // Collision bits outside attribMask do not block the path.
        return flags == 0 || (flags & attribMask) == 0;
    }

    @Override
    public final void onPositionChanged(int pictureId, int duration) {
        // A negative id clears the label. The duration goes to onMove, which ZombieAI stores in
        // timers[8] as the label's lifetime.
        if (pictureId < 0) {
            this.pictureName = null;
        } else {
            this.pictureName = GameCore.instance.getText(pictureId);
        }
        this.onMove(duration);
    }

    @Override
    public boolean isLocked() {
        // A unit at 0 or -1 hit points is not locked, so onAction and ZombieAI.onAttachedTo ignore
        // further hits.
        return this.active && this.hitPoints > 0;
    }

    @Override
    protected final void updateDisplay() {
        super.updateDisplay();
        if (this.pictureName != null) {
            // The label is dropped once getCooldown goes negative, which in ZombieAI means
            // timers[8] has run out.
            if (this.getCooldown() < 0) {
                this.pictureName = null;
                return;
            }
            int cx = this.posX;
            int cz = this.posZ;
            int[] box = GameEngine.mathHelper.getBuffer(0);
            ((Actor) this.host).getView().toScreen(cx, 0, cz, box);
        }
    }

    @Override
    public final Actor getPartner() {
        // Slot 3 is filled by setAuxTarget.
        return (Actor) this.getSlot(3);
    }

    @Override
    protected void onAction(int damage) {
        if (!this.isLocked()) {
            return;
        }
        super.onAction(damage);
        this.setHitPoints(this.hitPoints - damage);
    }

    @Override
    public final int getRenderState() {
        // Inactive units and units at zero or fewer hit points report 4 whatever statusCode holds.
        return !this.isLocked() ? 4 : this.statusCode;
    }

    /**
     * The 6 by 2 table is created on first use, so slotIndex must be 0 to 5, and the subclass must
     * have allocated timers first. duration and param are stored as bytes, so values over 127
     * wrap. Example: setTimer(0, 2, 15) sets mask bit 0 and a 2000 ms countdown.
     */
    @Override
    public final void setTimer(int slotIndex, int duration, int param) {
        int durationMs;

        if (this.timerTable == null) {
            int dim = 6;
            int type = 2;
            this.timerTable = new byte[dim][type];
        }
        if (slotIndex == 2) {
            this.onSpawn();
        }
        int mask = 1 << slotIndex;
        this.timerMask |= mask;
        this.timerTable[slotIndex][0] = (byte) duration;
        this.timerTable[slotIndex][1] = (byte) param;
        durationMs = this.timerTable[slotIndex][0] * 1000;
        this.timers[slotIndex] = durationMs;
    }

    @Override
    public final void clearTimer(int slotIndex) {
        if (this.timerTable == null) {
            return;
        }
        // Slot 2 owns the effect started by onSpawn, so clearing it also stops the slot 1 sub
        // part.
        if (slotIndex == 2) {
            SubPart sub = (SubPart) this.getSlot(1);
            if (sub != null) {
                sub.stopEffect();
            }
        }
        int mask = ~(1 << slotIndex);

        this.timerMask &= mask;
        this.timerTable[slotIndex][0] = 0;
        this.timerTable[slotIndex][1] = 0;
    }

    public final short[] getCurrentFrame() {
        // Returns null if no record with this id has been loaded.
        int animId = this.animKey & 0xFF;
        return frameTable[animId];
    }

    /**
     * The id at frame[1] must be below 150. Loading the same id twice replaces the record.
     * Dividing [3] by 100 with divFixed turns a percentage into the fixed-point factor that
     * playAnimation multiplies by.
     */
    public static void loadAnimation(short[] data) {
        // skips the 5-value record header
        short[] frame = new short[data.length - 5];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = data[i + 5];
        }
        int animId = frame[1];
        if (frameTable == null) {
            frameTable = new short[150][];
        }
        frame[3] = (short) GameEngine.mathHelper.divFixed(frame[3], 100);
        frameTable[animId] = frame;
    }

    public final void updateSound() {
        // Nothing is sent without an active unit and a held handle; otherwise the handle gets
        // current and maximum hit points plus the frame.
        if (!this.active || this.soundHandle < 0) {
            return;
        }
        int frame = this.getFrame();
        GameCore.instance.updateHandle((int) this.soundId,
                (int) this.soundHandle, (int) this.hitPoints,
                (int) this.maxHitPoints, frame);
    }

    public final void setAuxTarget(Actor a) {
        slots[3] = (EntityRef) a;
    }

    /**
     * The atan2 result of the X and Z offsets goes through setHeading, so all four facing indices
     * follow the target.
     */
    public final void faceTarget(Actor target) {
        int dx = target.getX() - posX;
        int dz = target.getZ() - posZ;
        int angle = GameEngine.mathHelper.atan2(dx, dz);
        this.setHeading(angle);
    }

}
