/*
 * Keeps a fixed pool of 300 reusable visual entities: engine effects, curved flights, floating
 * text, particles, animated sprites and projectile slots. Live entities sit in eight doubly linked
 * buckets, each ordered by an ascending key built from time, then Y, then X. Each factory takes a
 * free entity (state -1) from the pool, fills the shared static params array and calls setState to
 * set the fields for that state. It then links the entity into a bucket. Each frame, updateAll
 * advances every bucket and renderBucket draws one bucket in key order. release returns an entity
 * to the pool by marking it free, unlinking it and resetting its sprite and effect handle.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

final class BubbleEntity implements ScreenPositions {

    int posX;
    int posY;
    private int cursorX;
    SoundManager sprite;
    private int argument;
    private int timer;
    private int extra;
    private int frame;
    private int layer;
    private int nextFrame;
    private int nextKind;
    /**
     * -1 means the slot is free. Other values are 1 (engine effect), 2 (projectile slot), 3
     * (curved flight), 4 (floating text), 5 (particle), 100 (sprite playing) and 101 (sprite
     * waiting to switch to a queued animation).
     */
    private int state;
    private int kind;
    private int attackSpeed;
    private int soundHandle;
    /**
     * Holds different things per state: the sort key's highest part, the elapsed timer in state 3,
     * or the value from params[2].
     */
    private int time;
    private int curveX;
    private int curveY;
    private int waitFrame;
    private int lastFrame;
    private int loops;
    private int cursorY;
    /**
     * Bit 1 asks sortBucketOne to re-sort the entity, bit 4 stops render from drawing it, and bit
     * 8 stops update from advancing its sprite.
     */
    private int flags;
    BubbleEntity next;
    private BubbleEntity prev;
    /**
     * -1 while the entity is in no bucket; unlink relies on this to leave the lists untouched.
     */
    private int bucketIndex = -1;
    /**
     * Shared scratch array that factories fill just before setState reads it, so its contents only
     * matter during that call.
     */
    private static int[] params = new int[8];
    static BubbleEntity[] pool = new BubbleEntity[300];
    static BubbleEntity[] buckets = new BubbleEntity[8]; // linked lists, each kept ordered by sortKey

    /**
     * Must run before any factory, because acquireFromPool reads every slot's state. State -1
     * marks each slot free.
     */
    public static void initPool() {
        for (int i = 0; i < pool.length; i++) {
            BubbleEntity.pool[i] = new BubbleEntity();
            BubbleEntity.pool[i].sprite = new SoundManager();
            BubbleEntity.pool[i].frame = 0;
            BubbleEntity.pool[i].bucketIndex = -1;
            BubbleEntity.pool[i].next = null;
            BubbleEntity.pool[i].prev = null;
            BubbleEntity.pool[i].state = -1;
            BubbleEntity.pool[i].soundHandle = -1;
        }
    }

    /**
     * release returns at once for free slots, so only live entities are unlinked and reset.
     */
    public static void releasePool() {
        for (int i = 0; i < pool.length; i++) {
            BubbleEntity.release(BubbleEntity.pool[i]);
        }
    }

    /**
     * Linear scan for the first slot with state -1; the loop stops as soon as one is found and
     * returns null when all 300 are busy.
     */
    private static BubbleEntity acquireFromPool() {
        BubbleEntity result = null;
        for (int i = 0; i < pool.length && result == null; i++) {
            result = pool[i].state == -1 ? pool[i] : null;
        }
        return result;
    }

    /**
     * A state 2 entity stores the owner's tile and sourceFrame as its time. If
     * GameEngine.findConflicting finds nothing, or the owner's baseOffsetY exceeds sourceFrame,
     * the new entry wins: the owner records target and sourceFrame, and the old entry is released.
     * The new entry goes into bucket 6. Example: baseOffsetY 5 and sourceFrame 3 means the new
     * entry wins; sourceFrame 7 with a conflict means the new entry is released and returned with
     * state -1.
     */
    public static BubbleEntity fireProjectile(BaseUnit owner, int sourceFrame, BaseUnit target) {
        BubbleEntity bubblePart = BubbleEntity.acquireFromPool();

        params[0] = owner.tileX;
        params[1] = owner.tileY;
        params[2] = sourceFrame;
        bubblePart.setState(2, params);

        BubbleEntity slotPart = GameEngine.findConflicting(bubblePart);

        bubblePart.bucketIndex = -1;
        bubblePart.next = null;
        bubblePart.prev = null;

        if (slotPart == null || owner.baseOffsetY > sourceFrame) {
            owner.follower = target;
            owner.baseOffsetY = sourceFrame;

            if (slotPart != null) {
                BubbleEntity.release(slotPart);
            }
            BubbleEntity.insertIntoBucket(bubblePart, 6);
        } else {
            BubbleEntity.release(bubblePart);
        }

        return bubblePart;
    }

    public static void releaseEntity(BubbleEntity bubbleEntity) {
        BubbleEntity.release(bubbleEntity);
    }

    /**
     * Queues nextFrame with kind 20 and enters state 101. When the same frame and kind 20 are
     * already stored, nothing changes. After update has switched to that animation, a repeat call
     * therefore leaves state 100.
     */
    public static void setNextKind(BubbleEntity bubbleEntity, int frame) {
        if (bubbleEntity.nextFrame != frame || bubbleEntity.nextKind != 20) {
            bubbleEntity.nextFrame = frame;
            bubbleEntity.nextKind = 20;
            bubbleEntity.state = 101;
        }
    }

    public static int getFrameIndex(BubbleEntity bubbleEntity) {
        return bubbleEntity.sprite.animId;
    }

    public static void moveTo(BubbleEntity bubbleEntity, int animId, int kind) {
        BubbleEntity.setTarget(bubbleEntity, animId, kind, true);
    }

    /**
     * Resets frame and loops, starts animId through setTarget in state 100 and rewinds it to frame
     * 0. A nextFrame of -1 means no chained animation; any other value sets state 101 so update
     * switches to it after the last frame. Clearing bit 8 lets the sprite advance again.
     */
    public static void startMove(BubbleEntity bubblePart, int animId, int kind, int nextFrame, int nextKind) {
        if (bubblePart != null) {
            bubblePart.frame = 0;
            bubblePart.loops = 0;
            BubbleEntity.setTarget(bubblePart, animId, kind, true);
            BubbleEntity.playFrame(bubblePart, animId, 0);
            bubblePart.kind = kind;
            bubblePart.nextFrame = nextFrame;
            bubblePart.nextKind = nextKind;
            if (bubblePart.nextFrame != -1) {
                bubblePart.state = 101;
            }

            if (bubblePart != null) {
                bubblePart.flags &= 0xFFFFFFF7;
            }
        }

    }

    /**
     * Kind 10 makes update release the entity once the animation reports done.
     */
    public static void attachSprite(BubbleEntity bubbleEntity, SpriteSheet spriteSheet, int frame) {
        bubbleEntity.sprite.setLevel(spriteSheet);
        BubbleEntity.setTarget(bubbleEntity, frame, 10, true);
    }

    public static void setLoops(BubbleEntity animator, int count) {
        animator.loops = count;
    }

    public static void setDepth(BubbleEntity animator, int depth) {
        if (animator != null) {
            animator.layer = depth;
        }
    }

    /**
     * kind 20 passes -1 to setAnimation, and every other kind passes 1, the same rule as in
     * setTarget and update.
     */
    public static void playFrame(BubbleEntity animator, int animId, int frame) {
        if (animator != null) {
            if (animator.kind == 20) {
                animator.sprite.setAnimation(animId, -1);
            } else {
                animator.sprite.setAnimation(animId, 1);
            }
            animator.sprite.setFrame(frame);
        }
    }

    /**
     * Sets bit 8, which only stops update from advancing the sprite; render still draws it.
     */
    public static void setHidden(BubbleEntity animator) {
        if (animator != null) {
            animator.flags = (animator.flags | 8);
        }
    }

    /**
     * true clears bit 4 so render draws the sprite, and false sets it so render skips it.
     */
    public static void setLocked(BubbleEntity animator, boolean visible) {
        if (animator != null) {
            if (visible) {
                animator.flags &= -5;
            } else {
                animator.flags = (animator.flags | 4);
            }

        }

    }

    // Re-sorts entities of bucket 1 whose Y order has changed (flag 1 set).
    static void sortBucketOne() {
        for (BubbleEntity entity = BubbleEntity.buckets[1]; entity != null; entity = entity.next) {

            if ((entity.flags & 1) != 0 && ((entity.next != null && entity.posY > entity.next.posY) || (entity.prev != null && entity.posY < entity.prev.posY))) {
                // unlink resets bucketIndex to -1, so the index is saved first to reinsert into
                // the same bucket.
                int index = entity.bucketIndex;
                entity.unlink();
                BubbleEntity.insertIntoBucket(entity, index);
            }
        }
    }

    /**
     * When the sprite's frameIndex reaches holdTime, syncFrames passes frame to
     * GameEngine.clearPending and clears both fields; frame is stored truncated to short.
     */
    public static final void setFrame(BubbleEntity bubbleEntity, int frame, int holdTime) {
        if (bubbleEntity != null) {
            bubbleEntity.frame = (short) frame;
            bubbleEntity.waitFrame = holdTime;
        }
    }

    static void updateAll() {
        for (int i = 0; i < BubbleEntity.buckets.length; i++) {
            BubbleEntity following;
            for (BubbleEntity entity = BubbleEntity.buckets[i]; entity != null; entity = following) {

                // next is read before update, because update may release the entity and unlink
                // clears its next.
                following = entity.next;
                entity.update();
            }
        }
    }

    public static SpriteSheet getSpriteLevel(BubbleEntity bubbleEntity) {
        return bubbleEntity.sprite.level;
    }

    /**
     * Particle in state 5 with attackSpeed fixed at 32, linked into bucket 4.
     */
    public static BubbleEntity createParticle(int x, int y, int curveX, int curveY, int layer, int extra, int time) {
        BubbleEntity bubblePart = BubbleEntity.acquireFromPool();
        params[0] = x;
        params[1] = y;
        params[2] = time;
        params[3] = curveX;
        params[4] = curveY;
        params[5] = layer;
        params[6] = extra;
        params[7] = 32;
        bubblePart.setState(5, params);
        bubblePart.bucketIndex = -1;
        bubblePart.next = null;
        bubblePart.prev = null;
        BubbleEntity.insertIntoBucket(bubblePart, 4);
        return bubblePart;
    }

    /**
     * Entities are drawn in ascending sortKey order.
     */
    static void renderBucket(int bucket) {
        for (BubbleEntity entity = BubbleEntity.buckets[bucket]; entity != null; entity = entity.next) {
            entity.render();
        }
    }

    /**
     * Unlike setNextKind, this always overwrites the queued animation and enters state 101.
     */
    public static void setNextAnim(BubbleEntity bubbleEntity, int frame, int kind) {
        bubbleEntity.nextFrame = frame;
        bubbleEntity.nextKind = kind;
        bubbleEntity.state = 101;
    }

    /**
     * Changes only state and kind; the sprite keeps its current animation.
     */
    public static void setAnimKind(BubbleEntity bubbleEntity, int kind) {
        bubbleEntity.state = 100;
        bubbleEntity.kind = kind;
    }

    /**
     * In state 1, GameEngine.startEffect receives delay from params[3]. If the returned handle is
     * negative, setState marks the entity free and it is returned unlinked. layer is set before
     * setState because case 1 leaves it untouched.
     */
    public static BubbleEntity createAt(int delay, int layer, int x, int y, int time, int bucket) {
        BubbleEntity bubblePart = BubbleEntity.acquireFromPool();
        if (bubblePart == null) {
            return null;
        }
        params[0] = x;
        params[1] = y;
        params[2] = time;
        params[3] = delay;
        bubblePart.layer = layer;
        bubblePart.setState(1, params);
        if (bubblePart.soundHandle >= 0) {
            bubblePart.bucketIndex = -1;
            bubblePart.next = null;
            bubblePart.prev = null;
            BubbleEntity.insertIntoBucket(bubblePart, bucket);
            return bubblePart;
        }
        return bubblePart;
    }

    /**
     * Floating text for text id textId in state 4, linked into bucket 1.
     */
    public static BubbleEntity createEffect(int textId, int x, int y) {
        BubbleEntity bubblePart = BubbleEntity.acquireFromPool();
        params[0] = x;
        params[1] = y;
        params[2] = textId;
        bubblePart.setState(4, params);
        bubblePart.bucketIndex = -1;
        bubblePart.next = null;
        bubblePart.prev = null;
        BubbleEntity.insertIntoBucket(bubblePart, 1);
        return bubblePart;
    }

    public static BubbleEntity createSprite(SpriteSheet spriteSheet, int layer, int x, int y, int animId, int time, int kind, int bucket) {
        return BubbleEntity.createSprite(spriteSheet, layer, x, y, animId, time, kind, bucket, 0);
    }

    /**
     * setState(100) clears flags and the wait frames, so layer and kind must be set after it.
     */
    public static BubbleEntity createSprite(SpriteSheet spriteSheet, int layer, int x, int y, int animId, int time, int kind, int bucket, int loops) {
        BubbleEntity bubblePart = BubbleEntity.acquireFromPool();
        if (bubblePart == null) {
            return null;
        }
        params[0] = x;
        params[1] = y;
        params[2] = time;
        bubblePart.setState(100, params);
        bubblePart.layer = layer;
        bubblePart.kind = kind;
        bubblePart.sprite.setLevel(spriteSheet);
        bubblePart.sprite.originX = params[0];
        bubblePart.sprite.originY = params[1];
        if (kind == 20) {
            bubblePart.sprite.setAnimation(animId, -1);
        } else {
            bubblePart.sprite.setAnimation(animId, 1);
        }
        bubblePart.bucketIndex = -1;
        bubblePart.next = null;
        bubblePart.prev = null;
        // A negative bucket leaves the entity out of every draw list.
        if (bucket >= 0) {
            BubbleEntity.insertIntoBucket(bubblePart, bucket);
        }
        bubblePart.loops = loops;
        return bubblePart;
    }

    /**
     * If the requested id is already playing and interrupt is true, the sprite is first set to -1.
     * The following call then applies the id again from a different one.
     */
    public static void setTarget(BubbleEntity bubbleEntity, int prevFrame, int cycles, boolean interrupt) {
        bubbleEntity.state = 100;
        bubbleEntity.kind = cycles;
        if (prevFrame == bubbleEntity.sprite.animId && interrupt) {
            bubbleEntity.sprite.setAnimation(-1, 1);
        }
        if ((bubbleEntity.kind) == 20) {
            bubbleEntity.sprite.setAnimation(prevFrame, -1);
        } else {
            bubbleEntity.sprite.setAnimation(prevFrame, 1);
        }
    }

    public static void setPosition(BubbleEntity bubbleEntity, int x, int y) {
        bubbleEntity.posX = x;
        bubbleEntity.posY = y;
    }

    public static void clearNext(BubbleEntity bubbleEntity) {
        bubbleEntity.nextFrame = -1;
        bubbleEntity.nextKind = -1;
    }

    static void flushAll() {
        for (int i = 0; i < BubbleEntity.buckets.length; i++) {
            BubbleEntity.flushBucket(i);
        }
    }

    /**
     * Each release unlinks the head, which moves buckets[i] forward until the list is empty.
     */
    static void flushBucket(int i) {
        while (BubbleEntity.buckets[i] != null) {
            BubbleEntity.release(BubbleEntity.buckets[i]);
        }
    }

    public static int getX(BubbleEntity bubbleEntity) {
        return bubbleEntity.posX;
    }

    public static int getY(BubbleEntity bubbleEntity) {
        return bubbleEntity.posY;
    }

    private void setState(int state, int params[]) {
        this.state = state;
        switch (this.state) {
        case 1:
            this.posX = params[0];
            this.posY = params[1];
            this.time = params[2];
            // params[3] is passed as the effect delay; a non-negative handle keeps the entity in
            // state 1.
            this.soundHandle = GameEngine.startEffect(this.posX, this.posY, params[3], -1, this.state);
            if (this.soundHandle >= 0) {
                return;
            }
            this.soundHandle = -1;
            break;
        case 2:
            this.posX = params[0];
            this.posY = params[1];
            this.time = params[2];
            return;
        // Starts at x 0 when params[0] is 2, otherwise at centerX, always at baseY. The control
        // point is a quarter of the way from start X toward the cursor and a quarter back from
        // cursor Y toward the start. Example: start (0, 300), cursor (200, 100) gives curveX 50
        // and curveY 100 - (-200 >> 2) = 150.
        case 3:
            this.cursorX = params[1];
            this.cursorY = params[2];
            if (params[0] == 2) {
                this.posX = 0;
            } else {
                this.posX = ScreenPositions.centerX;
            }
            this.posY = ScreenPositions.baseY;
            this.curveX = this.posX + (this.cursorX - this.posX >> 2);
            this.curveY = this.cursorY - (this.cursorY - this.posY >> 2);
            this.time = 0;
            return;
        case 4:
            this.posX = params[0];
            this.posY = params[1];
            // 1100 is used only as the sort key part; the text's life is counted by timer.
            this.time = 1100;
            this.argument = params[2];
            this.cursorX = this.posX;
            this.cursorY = this.posY; 
            GameEngine.fonts[2].measureText(GameEngine.getText(this.argument), null);
            // Half the measured text width plus fieldPosition plus 2 is kept clear of each edge.
            // Example: width 60 with fieldPosition 0 gives 32, so cursorX 10 becomes 32, and with
            // screenWidth 240 cursorX 230 becomes 208.
            int i = (SpriteSheet.textWidth >> 1) + GameEngine.fieldPosition + 2;
            if (this.cursorX < i) {
                this.cursorX = i;
            } else if (this.cursorX > GameEngine.screenWidth - i) {
                this.cursorX = GameEngine.screenWidth - i;
            }
            this.timer = 0;
            return;
        case 5:
            this.posX = params[0];
            this.posY = params[1];
            this.time = params[2];
            this.curveX = params[3];
            this.curveY = params[4];
            this.layer = params[5];
            this.extra = params[6];
            this.attackSpeed = params[7];
            return;
        case 100:
            this.posX = params[0];
            this.posY = params[1];
            this.time = params[2]; 
            this.flags = 0;
            this.waitFrame = -1;
            this.lastFrame = -1;
            return;
        default:
            break;
        }
        // Unknown states and a failed effect start end here and leave the entity marked free.
        this.state = -1;
    }

    /**
     * Expects an unlinked entity. The walk stops at the first entry whose key is not smaller, so
     * an entity is placed before existing entries with an equal key.
     */
    private static void insertIntoBucket(BubbleEntity bubbleEntity, int idx) {
        bubbleEntity.bucketIndex = idx;
        BubbleEntity y = null;
        BubbleEntity z;
        for (z = BubbleEntity.buckets[idx]; z != null && bubbleEntity.sortKey() > z.sortKey(); z = z.next) {

            y = z;
        }
        bubbleEntity.prev = y;
        bubbleEntity.next = z;
        if (y == null) {
            BubbleEntity.buckets[idx] = bubbleEntity;
        } else {
            y.next = bubbleEntity;
        }
        if (z != null) {
            z.prev = bubbleEntity;
        }
    }

    /**
     * null or already free entities are ignored, so releasing twice has no further effect.
     */
    public static void release(BubbleEntity bubbleEntity) {
        if (bubbleEntity == null || bubbleEntity.state == -1) {
            return;
        }
        bubbleEntity.state = -1;
        bubbleEntity.unlink();
        if (bubbleEntity.sprite != null) {
            bubbleEntity.sprite.reset();
        }
        if (bubbleEntity.soundHandle >= 0) {
            GameEngine.stopEffect(bubbleEntity.soundHandle);
            GameEngine.freeEffect(bubbleEntity.soundHandle);
            bubbleEntity.soundHandle = -1;
        }
    }

    /**
     * The key orders by time, then Y, then X as long as each sortCoordinate result stays below
     * 1024. Example: time 2, Y 5 and X 7 give 2097152 + 5120 + 7 = 2102279.
     */
    private int sortKey() {
        return (this.time << 20) + (GameEngine.sortCoordinate(this.posY) << 10) + GameEngine.sortCoordinate(this.posX);
    }

    /**
     * Each watched frame index fires GameEngine.clearPending once and is then reset to -1 so it
     * cannot fire again.
     */
    private void syncFrames() {

        if (this.waitFrame == this.sprite.frameIndex) {
            GameEngine.clearPending(this.frame);
            this.frame = 0;
            this.waitFrame = -1;
        }
        if (this.lastFrame == this.sprite.frameIndex) {
            GameEngine.clearPending(0);
            this.lastFrame = -1;
        }
    }

    static boolean isBucketSixEmpty() {
        return BubbleEntity.buckets[6] == null;
    }

    public final void render() {
        switch (this.state) {
        case 1:
            GameEngine.drawEffect(this.soundHandle, this.layer);
            break;
        case 3:
            this.sprite.level.setPalette(this.layer);
            this.sprite.originX = this.posX;
            this.sprite.originY = this.posY;
            this.sprite.playCurrent();
            break;
        case 4:
            // blinks during the first second, then stays visible
            if (this.timer > 1000 || (this.timer & 0x100) != 0) {
                GameEngine.fonts[2].drawString(GameEngine.graphics, GameEngine.getText(this.argument), this.cursorX, this.cursorY, 3, true);
                return;
            }
            break;
        case 5:
            GameEngine.drawParticle(this.posX, this.posY, this.curveX, this.curveY, this.layer, this.extra, this.attackSpeed);
            break;
        case 100:
        case 101:
            if ((this.flags & 4) == 0) {
                this.sprite.level.setPalette(this.layer);
                this.sprite.originX = this.posX;
                this.sprite.originY = this.posY;
                this.sprite.playCurrent();
            }
            break;
        default:
            break;
        }
    }

    public final void update() {
        // Bit 8 freezes the sprite, but the state logic below still runs.
        if (this.sprite != null && (this.flags & 8) == 0) {
            this.sprite.update(GameEngine.frameTime);
        }
        switch (this.state) {
        case -1:
            // A free entity still found in a list is removed here.
            this.unlink();
            break;
        case 1:
            if (this.soundHandle >= 0 && !GameEngine.isEffectRunning(this.soundHandle)) {
                BubbleEntity.release(this);
            }
            break;
        case 4:
            this.timer += GameEngine.frameTime;
            if (this.timer > 1500) {
                BubbleEntity.release(this);
            } else if (this.timer > 1000) {
                // The text rises 16 pixels over the last 500 units. Example: timer 1250 gives (250
                // << 4) / 500 = 8 above posY.
                this.cursorY = this.posY - ((this.timer - 1000 << 4) / 500);
            }
            break;
        case 3:
            this.time += GameEngine.frameTime;
            if (this.time > 1000) {
                // On arrival, spawns an engine effect at the cursor in bucket 1 with a delay from
                // GameEngine.randomRange(2, 5), then frees this entity.
                BubbleEntity.createAt(GameEngine.randomRange(2, 5), 0, this.cursorX, this.cursorY, 0, 1);
                BubbleEntity.release(this);
            } else {
                // Progress runs from 0 to 256 over 1000 units of time; time 500 gives 128.
                int i = (this.time << 8) / 1000;
                GameEngine.interpolateCurve(this.posX, this.posY, this.curveX, this.curveY, this.cursorX, this.cursorY, i);
                this.posX = GameEngine.curveResultX;
                this.posY = GameEngine.curveResultY;
            }
            break;
        case 100:
            if (this.sprite == null) {
                break;
            }
            switch (this.kind) {
            case 10:
                this.syncFrames();
                if (this.sprite.isDone()) {
                    GameEngine.clearPending(this.loops);
                    BubbleEntity.release(this);
                }
                break;
            case 30:
                this.syncFrames();
                if (this.sprite.isDone()) {
                    GameEngine.clearPending(this.loops);
                    this.loops = 0;
                }
                break;
            case 20:
                this.syncFrames();
                // For kind 20, pending work is cleared with loops each time the last frame is
                // shown, and the entity is never released here.
                if (this.sprite.frameCount() - 1 == this.sprite.frameIndex) {
                    GameEngine.clearPending(this.loops);
                }
                break;
            }
            break;
        case 101:
            if (this.sprite == null) {
                break;
            }
            this.syncFrames();
            // On the last frame of the current animation, switches to the queued nextFrame and
            // nextKind and returns to state 100.
            if (this.sprite.frameCount() - 1 == this.sprite.frameIndex) {
                this.state = 100;
                this.kind = this.nextKind;
                if ((this.kind) == 20) {
                    this.sprite.setAnimation(this.nextFrame, -1);
                } else {
                    this.sprite.setAnimation(this.nextFrame, 1);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Removes the lowest-key entity from bucket 6 without releasing it, so its state is kept.
     */
    static BubbleEntity pollBucketSix() {
        BubbleEntity nextEntity = BubbleEntity.buckets[6];
        if (nextEntity != null) {
            nextEntity.unlink();
        }
        return nextEntity;
    }

    private void unlink() {
        if (this.bucketIndex >= 0) {
            if (this.prev != null) {
                this.prev.next = this.next;
            } else {
                // When removing the head, the bucket's start moves to the following entity.
                BubbleEntity.buckets[this.bucketIndex] = this.next;
            }
            if (this.next != null) {
                this.next.prev = this.prev;
            }
        }
        this.bucketIndex = -1;
        this.next = null;
        this.prev = null;
    }

}
