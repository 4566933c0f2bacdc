/*
 * Keeps a sprite's world position and its position from the previous frame, and projects the
 * current one to screen coordinates through the host's view whenever syncState runs. Each
 * updateDisplay call first snapshots the position and recomputes the draw-order key. Only while
 * active does it count timers down, run the base display update and, when needsUpdate is set, step
 * each sub-controller before onUpdate. Sub-controllers come from createSubSprites, which onReset
 * calls; visibility changes stop them and release detaches them. activate and deactivate switch
 * both active flags, sync and the subclass hooks together.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public abstract class BaseSprite extends SpriteBase
{
    @Override
    public abstract void onActivate();

    @Override
    public abstract void onDeactivate();

    protected abstract void onUpdate();

    @Override
    public abstract int[] getBounds();

    int posX;

    int posY;

    int posZ;

    int prevX;

    int prevY;

    int prevZ;

    byte layer;

    boolean needsUpdate;

    boolean allChildrenDone;

    private int sortKey;

    int[] timers;

    boolean active3;

    @Override
    public boolean canMove()
    {
        // True when state[0] is 3; otherwise true only if this sprite's bounds overlap the view
        // bounds of the host's view.
        boolean flag_canmove = false;
        if (this.state[0] == 3) {
            flag_canmove = true;
        } else {
            Actor scene = (Actor) this.host;
            Actor player = scene.getView();
            int[] bounds = getBounds();
            int[] theirBounds = player.getViewBounds();
            if (GameEngine.mathHelper.rectsOverlap(bounds, theirBounds)) {
                flag_canmove = true;
            }
        }
        return flag_canmove;
    }

    /**
     * Returning null means no sub-controllers; updateDisplay, onVisibilityChanged and release all
     * skip a null array.
     */
    protected MoveController[] createSubSprites()
    {
        return null;
    }

    protected MoveController[] subSprites;

    @Override
    public final Actor getScene()
    {
        return (Actor) this.host;
    }

    /**
     * Starts inactive with sync off, and sortKey stays -1 until the first savePrevious; animFrame
     * takes GameEngine.baseWidth cut to a short.
     */
    public BaseSprite(Board scene)
    {
        super(scene);
        this.posX = 0;
        this.posY = 0;
        this.posZ = 0;
        this.layer = 0;
        this.needsUpdate = false;
        this.sortKey = -1;
        this.slots = null;
        this.active3 = false;
        this.active = false;
        setSyncEnabled(false);
        this.animFrame = (short) GameEngine.baseWidth;
    }

    @Override
    public final boolean isActive4()
    {
        return this.active3;
    }

    @Override
    public final void clearDone()
    {
        this.allChildrenDone = false;
    }

    @Override
    public void onReset()
    {
        // Sub-controllers are created first so that onVisibilityChanged can stop the new set
        // before pushState.
        this.subSprites = createSubSprites();
        onVisibilityChanged();
        pushState();
    }

    @Override
    protected void syncState()
    {
        // Projecting before the base sync means the screen position reflects the latest world
        // position.
        resolvePosition();

        super.syncState();
    }

    @Override
    public void setLayer(int lay)
    {
        this.layer = (byte) lay;
    }

    @Override
    public void setXZ(int x, int z)
    {
        // Keeps the current y and, through teleportTo, also overwrites the previous position, so
        // no movement is seen for this jump.
        teleportTo(x, this.posY, z);
    }

    /**
     * Like moveTo, leaves prevX/prevY/prevZ alone, so they still hold the last frame's snapshot.
     */
    public void setPosition(int x, int y, int z)
    {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    @Override
    public final void teleportTo(int x, int y, int z)
    {
        this.posX = x;
        this.prevX = x;
        this.posY = y;
        this.prevY = y;
        this.posZ = z;
        this.prevZ = z;
    }

    @Override
    public final void moveTo(int x, int y, int z)
    {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    @Override
    public final int getX()
    {
        return this.posX;
    }

    @Override
    public final int getY()
    {
        return this.posY;
    }

    @Override
    public final int getZ()
    {
        return this.posZ;
    }

    @Override
    public final int getPrevX()
    {
        return this.prevX;
    }

    @Override
    public final int getPrevZ()
    {
        return this.prevZ;
    }

    @Override
    public int getDepth()
    {
        return this.posZ;
    }

    @Override
    public final int getSortKey()
    {
        return this.sortKey;
    }

    @Override
    public int getOriginX()
    {
        return this.posX;
    }

    @Override
    public void onChildAttached(Actor child)
    {
    }

    @Override
    public final void setVisible(boolean f)
    {
        super.setVisible(f);
        onVisibilityChanged();
    }

    @Override
    public void hide()
    {
        // After the base hide it stops sub-controllers, then turns on active and sync and calls
        // onActivate, leaving active3, and so isActive4, as the last activate or deactivate set
        // it.
        super.hide();

        onVisibilityChanged();

        this.active = true;
        setSyncEnabled(true);
        onActivate();
    }

    @Override
    public void activate()
    {
        this.active3 = true;
        this.active = true;
        setSyncEnabled(true);
        onActivate();
    }

    @Override
    public void deactivate()
    {
        this.active3 = false;
        this.active = false;
        setSyncEnabled(false);
        onDeactivate();
    }

    @Override
    public void release()
    {
        super.release();
        // Each controller loses its actor reference before its slot is cleared, and the array is
        // dropped afterwards.
        if (this.subSprites != null) {
            for (int i = 0; i < this.subSprites.length; i++) {
                this.subSprites[i].actor = null;
                this.subSprites[i] = null;
            }
            this.subSprites = null;
        }
    }

    /**
     * Snapshots the position and rebuilds sortKey with depth rounded to the nearest 1024; for
     * example, layer 2 and posZ 3000 give (2 << 20) + (3512 >> 10) = 2097152 + 3 = 2097155.
     */
    protected final void savePrevious()
    {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        // layer in the high bits, depth below it
        this.sortKey = (this.layer << 20) + (this.posZ + 512 >> 10);
    }

    protected final void tickTimers()
    {
        if (this.timers != null) {
            // Subtracts the host's timer value from every timer that does not hold the marker;
            // results may go below zero, and nothing clamps them.
            int deltaTime = this.host.timer;
            for (int i = this.timers.length - 1; i >= 0; i--) {
                // -19870226 marks an unused timer
                if (this.timers[i] != -19870226) {
                    this.timers[i] -= deltaTime;
                }
            }
        }
    }

    @Override
    protected void updateDisplay()
    {
        // Runs even when inactive, so prev always equals current and sortKey tracks the sprite
        // between frames.
        savePrevious();
        if (this.active) {
            tickTimers();
            super.updateDisplay();
            if (this.needsUpdate) {
                if (this.subSprites != null) {
                    // Ends true only if every controller reports idle after its update; with no
                    // controllers the flag keeps its old value until clearDone resets it.
                    this.allChildrenDone = true;
                    for (int i = 0; i < this.subSprites.length; i++) {
                        this.subSprites[i].update();
                        this.allChildrenDone &= this.subSprites[i].idle;
                    }
                }
                onUpdate();
            }
        }
    }

    @Override
    public final void onVisibilityChanged()
    {
        if (this.subSprites != null)
            for (int i = 0; i < this.subSprites.length; i++)
                this.subSprites[i].stop();
    }

    public final void resolvePosition()
    {
        // screen[0] and screen[1] receive the projected x and y from the host view's toScreen.
        int[] screen = GameEngine.mathHelper.getBuffer(0);
        Actor scene = (Actor) this.host;
        scene.getView().toScreen(this.posX, this.posY, this.posZ, screen);
        setPositionRaw(screen[0], screen[1]);
    }

    public final void allocTimers(int count)
    {
        // A count of zero or less leaves timers as it was, null if never allocated, so tickTimers
        // skips them; each new slot starts at the marker and is not decremented until set.
        if (count > 0) {
            this.timers = new int[count];
            for (int i = 0; i < this.timers.length; i++) {
                this.timers[i] = -19870226;
            }
        }
    }

    public final void allocSlots(int count)
    {
        this.slots = new Actor[count];
    }

    Actor[] slots;

    public final Actor getSlot(int index)
    {
        // Null when allocSlots was never called; an index outside the allocated count throws.
        return this.slots == null ? null : this.slots[index];
    }
}
