/*
 * Keeps a fixed number of ActorSprite objects made up front and moves them between freeList and
 * activeList instead of creating new ones. spawn takes the head of freeList, resets it and passes
 * it to setState, and recycle moves a sprite back. recycleFinished updates every active sprite and
 * then returns the finished or inactive ones; tickAll paints the active sprites.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import java.util.Vector;

public final class SpritePool {
    public Vector freeList = null;
    public Vector activeList = null;
    private int poolSize = 0;
    private int spawnType = 0;
    private int spriteKind = 0;

    public SpritePool(int type, int size, int kind) {
        this.spawnType = type;
        this.poolSize = size;
        this.spriteKind = kind;
        initPool();
    }

    /**
     * Finds the sprite by equals in activeList and does nothing if it is absent, so a second call
     * on the same sprite cannot add it to freeList twice.
     */
    private void recycle(ActorSprite spr) {
        for (int i = 0; i < this.activeList.size(); i++) {
            ActorSprite a = (ActorSprite) this.activeList.elementAt(i);
            if (a.equals(spr)) {
                this.freeList.addElement(spr);
                a.active = false;
                this.activeList.removeElementAt(i);
                return;
            }
        }
    }

    private void initPool() {
        this.freeList = new Vector(this.poolSize);
        this.activeList = new Vector(this.poolSize);
        for (int i = 0; i < this.poolSize; i++) {
            ActorSprite sprite = new ActorSprite();
            this.freeList.addElement(sprite);
        }
    }

    public final void recycleFinished() {
        for (int i = 0; i < this.activeList.size(); i++) {
            ((ActorSprite) this.activeList.elementAt(i)).update();
        }
        // Walks backward so removals do not shift unvisited elements. A sprite that matches
        // several tests is recycled once, because the later calls find it gone.
        for (int i = this.activeList.size() - 1; i >= 0; i--) {
            ActorSprite s = (ActorSprite) this.activeList.elementAt(i);
            if (s.mapIndex == 1 && s.animDone) {
                recycle(s);
            }
            if (s.mapIndex == 2 && s.kind != 0 && s.level == s.phase && s.countLeft == s.slotIndex) {
                recycle(s);
            }
            if (!s.active) {
                recycle(s);
            }
        }
    }

    public final ActorSprite getActive(int i) {
        if (i >= this.activeList.size()) {
            return null;
        }
        return (ActorSprite) this.activeList.elementAt(i);
    }

    public final void tickAll() {
        for (int i = 0; i < this.activeList.size(); i++) {
            ((ActorSprite) this.activeList.elementAt(i)).paint();
        }
    }

    public final void releaseAll() {
        for (int i = this.activeList.size() - 1; i >= 0; i--) {
            recycle((ActorSprite) this.activeList.elementAt(i));
        }
    }

    /**
     * freeList must be non-empty, since elementAt(0) on an empty Vector throws; this caps active
     * sprites at poolSize.
     */
    public final ActorSprite spawn(int phase, int slot, int level, int kind) {
        ActorSprite spr = (ActorSprite) this.freeList.elementAt(0);
        this.freeList.removeElementAt(0);
        this.activeList.addElement(spr);
        // Fields are reset before setState, which can still override them, so a reused sprite does
        // not keep these values from its last use.
        spr.posX = 120;
        spr.posY = 160;
        spr.velocityY = 0;
        spr.type = 0;
        spr.visible = true;
        spr.spriteSetId = -1;
        spr.animId = -1;
        spr.type = this.spawnType;
        spr.active = true;
        spr.mapIndex = this.spriteKind;
        spr.setState(this.spawnType, phase, slot, level, kind);
        return spr;
    }
}
