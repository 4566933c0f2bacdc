/*
 * Runs a mission for two entity types, 49 and 50, turning actor events (kill, death, loss,
 * destruction, pickup, attachment, reach) and per-frame checks into calls to complete() or
 * exitLevel(). Type 49 stores a counter goal, a list of targets and an optional timer in the
 * state5 byte array, then merges them into one bit set in updateFlags to pick the outcome. Type 50
 * uses the mode in bounds[11] to choose its own win and fail rules in each handler and in tick.
 * reset() allocates state5 on its first call, so it must run before any method that reads the
 * array. begin() sets the shared started flag that tick() needs, and complete() moves phase to 2,
 * after which tick() does nothing.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class ZombieWoodLevel extends ZombieUnit
{
    /**
     * Static, so every instance shares it: begin() sets it, reset() clears it, and tick() skips
     * all work while it is false.
     */
    public static boolean started;
    // 0..29: per target (event kind, flag kind, done); 30 filled; 31 target count;
    // 32 progress; 33 total; 34 timer flag kind; 35 counted actor kind; 36 hud mode;
    // 37 timer bar shown; 38 hint; 39 counted event kind; 40 counter flag kind
    private byte[] state5;
    /**
     * -1 until setActive2 is first called, 0 when inactive, 1 when active, 2 once complete() has
     * run; setActive2 cannot change it after it reaches 1 or 2.
     */
    private byte phase = -1;

    public ZombieWoodLevel(Board board)
    {
        super(board);
    }

    // Flag bits raised by a goal that has been reached
    private static int doneFlag(int kind)
    {
        int flag = 0;
        switch(kind) {
            case 0:
                flag = 8;
                break;
            case 1:
                flag = 1;
                break;
            case 2:
                flag = 16;
                break;
            case 3:
                flag = 4;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * Counts only when both the event kind and the actor kind match what setCounterGoal stored,
     * and only when a total above zero is set. It adds the actor's value and caps the result at
     * the total: with total 5, progress 4 and value 3, the sum of 7 is stored as 5. Reaching the
     * total runs updateFlags.
     */
    private void addProgress(int kind, Actor actor)
    {
        if(state5[39] == kind && state5[35] == actor.getKind()) {
            int total = state5[33] & 0xff;
            if(total > 0) {
                int progress = (state5[32] & 0xff) + actor.getValue();
                if(progress > total) {
                    progress = total;
                }
                state5[32] = (byte) progress;
                // HUD mode 1 shows the counter, while mode 2 (used in markFilled) shows the count
                // of filled targets.
                if(state5[36] == 1) {
                    GameCore.instance.setProgress(progress, total);
                }
                if(progress >= total) {
                    updateFlags();
                }
            }
        }
    }

    /**
     * Looks for the first target slot that is still open, holds this exact actor (compared by
     * reference) and expects this event kind. It marks that slot done, raises the filled count and
     * runs updateFlags. The break stops after one slot, so an actor listed twice needs two
     * matching events.
     */
    private void markFilled(Actor actor, int kind)
    {
        int filled = getFilled();
        int count = getSlotCount();
        int i = 0;
        while(i < count) {
            int base = i * 3;
            boolean done = state5[base + 2] == 1;
            byte slotKind = state5[base];
            Actor target = getSlot2(i);
            if(done || actor != target || slotKind != kind) {
                i++;
                continue;
            }
            filled++;
            state5[30] = (byte) filled;
            state5[base + 2] = 1;
            if(state5[36] == 2) {
                GameCore.instance.setProgress(filled, count);
            }
            updateFlags();
            break;
        }
        state5[30] = (byte) filled;
    }

    // Flag bits raised by a goal that is still open
    private static int pendingFlag(int kind)
    {
        int flag = 0;
        switch(kind) {
            case 0:
                flag = 32;
                break;
            case 2:
                flag = 64;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * The byte is read unsigned, so progress covers 0 to 255.
     */
    private int getProgress()
    {
        return state5[32] & 0xff;
    }

    public int getTotal()
    {
        return state5[33] & 0xff;
    }

    /**
     * Combines bits from the timer, the counter goal and every target, then decides. A timer that
     * has gone below zero counts as reached for its kind, and one still running counts as open.
     * With timer kind 3 and an expired timer, bit 4 is set and exitLevel runs.
     */
    private void updateFlags()
    {
        int timer = timers[0];
        int flags;
        // -19870226 marks a mission without time limit
        if(timer != -19870226) {
            byte timerKind = state5[34];
            flags = timer < 0 ? doneFlag(timerKind) : pendingFlag(timerKind);
        } else {
            flags = 0;
        }
        // After reset() the counter kind is -1, so when no counter goal is set, this line adds
        // nothing even though progress 0 is at least total 0.
        byte counterKind = state5[40];
        flags = (getProgress() >= getTotal() ? doneFlag(counterKind) : pendingFlag(counterKind)) | flags;
        byte count = state5[31];
        for(int i = 0; i < count; i++) {
            flags = state5[i * 3 + 2] == 1 ? doneFlag(state5[i * 3 + 1]) | flags : pendingFlag(state5[i * 3 + 1]) | flags;
        }
        // The win test comes first, so if win and fail bits are set in the same call, complete()
        // runs and exitLevel() does not.
        if((flags & 1) != 0 || ((flags & 8) != 0 && (flags & 0x20) == 0)) {
            complete();
        } else if((flags & 4) != 0 || ((flags & 0x10) != 0 && (flags & 0x40) == 0)) {
            exitLevel();
        }
    }

    private boolean isActive6()
    {
        return phase == 1;
    }

    /**
     * A mounted player is sent to respawnAt before the failure screen is shown.
     */
    private static void exitLevel()
    {
        ZombieWoodGameScreen player = LevelScene.player;
        if(player.isMounted()) {
            player.respawnAt();
        }
        GameCore.instance.showFailed();
    }

    /**
     * Chooses which HUD values to push based on the mode in bounds[11]. Modes 0, 10 and 12 show
     * the counter; mode 2 shows filled targets and time; modes 3, 5, 7 and 9 show only time; mode
     * 8 shows the counter and time. Any other mode, such as 1, 4 or 11, pushes nothing.
     */
    private void refreshProgress()
    {
        int timer = timers[0];
        switch(bounds[11]) {
            case 0:
            case 10:
            case 12: {
                int progress = getProgress();
                int total = getTotal();
                GameCore.instance.setProgress(progress, total);
                break;
            }
            case 2: {
                int filled = getFilled();
                int count = getSlotCount();
                GameCore.instance.setProgress(filled, count);
                GameCore.instance.showTime(timer);
                break;
            }
            case 3:
            case 5:
            case 7:
            case 9:
                GameCore.instance.showTime(timer);
                break;
            case 8: {
                int progress = getProgress();
                int total = getTotal();
                GameCore.instance.setProgress(progress, total);
                GameCore.instance.showTime(timer);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Read unsigned from state5[30], which markFilled and the type-50 handlers keep up to date.
     */
    private int getFilled()
    {
        return state5[30] & 0xff;
    }

    public int getSlotCount()
    {
        return state5[31] & 0xff;
    }

    /**
     * Slots 0 up to the target count minus one hold the targets, in the order addTarget or reset()
     * stored them.
     */
    private Actor getSlot2(int index)
    {
        return (Actor) getSlot(index);
    }

    /**
     * Slot 10 holds the extra actor found by setExtraSlot.
     */
    private Actor getExtraSlot()
    {
        return (Actor) getSlot(10);
    }

    /**
     * Changes phase only while it is -1 or 0, so a call made after activation or completion is
     * ignored.
     */
    @Override
    public final void setActive2(boolean active)
    {
        if(phase != 1 && phase != 2) {
            if(active) {
                phase = 1;
            } else {
                phase = 0;
            }
        }
    }

    @Override
    public final void setCounterGoal(byte counterKind, byte actorKind, int total, byte eventKind)
    {
        state5[35] = actorKind;
        state5[32] = 0;
        state5[33] = (byte) total;
        state5[40] = counterKind;
        state5[39] = eventKind;
    }

    @Override
    public final void addTarget(byte flagKind, int id, byte eventKind)
    {
        Actor target = (Actor) host.findFirst(id, 7);
        if(target != null) {
            byte index = state5[31];
            state5[index * 3 + 1] = flagKind;
            slots[index] = (EntityRef) target;
            state5[index * 3 + 2] = 0;
            state5[index * 3] = eventKind;
            state5[31] = (byte) (index + 1);
        }
    }

    @Override
    public final void setTimer(byte flagKind, int seconds, boolean showBar)
    {
        state5[34] = flagKind;
        state5[37] = (byte) (showBar ? 1 : 0);
        timers[0] = seconds * 1000;
    }

    @Override
    public final void onReach(Actor actor)
    {
        switch(entityType) {
            case 50:
                if(containsTarget(actor)) {
                    complete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void setLinked(Actor actor)
    {
        slots[11] = (EntityRef) actor;
    }

    @Override
    public final void onKilled(Actor actor, int cause)
    {
        switch(entityType) {
            case 49:
                addProgress(0, actor);
                markFilled(actor, 0);
                break;
            case 50: {
                int progress = getProgress();
                int total = getTotal();
                int filled = getFilled();
                int count = getSlotCount();
                // Mode 8 counts only kills with cause 7 or 16, mode 10 counts only while the
                // player is mounted, and mode 0 counts every kill. When the total is reached, the
                // HUD progress is cleared with -1, -1.
                if(bounds[11] == 8) {
                    if(cause == 7 || cause == 16) {
                        progress++;
                        state5[32] = (byte) progress;
                        refreshProgress();
                        if(progress >= total) {
                            complete();
                            GameCore.instance.setProgress(-1, -1);
                            progress = total;
                        }
                    }
                } else if(bounds[11] == 10) {
                    if(LevelScene.player.isMounted()) {
                        progress++;
                        state5[32] = (byte) progress;
                        refreshProgress();
                        if(progress >= total) {
                            complete();
                            GameCore.instance.setProgress(-1, -1);
                        }
                    }
                } else if(bounds[11] == 0) {
                    progress++;
                    state5[32] = (byte) progress;
                    refreshProgress();
                    if(progress >= total) {
                        complete();
                        GameCore.instance.setProgress(-1, -1);
                    }
                } else if(bounds[11] == 1) {
                    for(int i = 0; i < count; i++) {
                        if(getSlot2(i) == actor) {
                            filled++;
                            state5[32] = (byte) progress;
                            refreshProgress();
                            if(filled >= count) {
                                complete();
                            }
                        }
                    }
                } else if(bounds[11] == 12 && actor.getState()[0] == 0) {
                    progress++;
                    state5[32] = (byte) progress;
                    refreshProgress();
                    if(progress >= total) {
                        complete();
                        GameCore.instance.setProgress(-1, -1);
                        progress = total;
                    }
                }
                state5[32] = (byte) progress;
                state5[30] = (byte) filled;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void setExtraSlot(int id)
    {
        if(id > 0) {
            slots[10] = (EntityRef) (Actor) host.findFirst(id, 7);
        }
    }

    @Override
    public final void onScoreChanged(int value)
    {
    }

    @Override
    public final boolean containsTarget(Actor actor)
    {
        boolean found = false;
        byte count = state5[31];
        for(int i = 0; i < count; i++) {
            if(actor == getSlot2(i)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public final void onActivate()
    {
        host.add(this, 0);
    }

    @Override
    public final void activate()
    {
        super.activate();
        switch(entityType) {
            case 49:
            case 50:
                slot = ZombieUnit.shotIndex;
                if(++ZombieUnit.shotIndex >= 8) {
                    ZombieUnit.shotIndex = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void updateLogic()
    {
        super.updateLogic();
        switch(entityType) {
            case 49: {
                ZombieWoodGameScreen player = LevelScene.player;
                if(player.getEnemySprite() == null) {
                    drawFrame(player.facing, facing);
                }
                if(!player.isMounted() && facing == player.facing && player.getEnemySprite() == null
                        && GameEngine.timeAccum - GameCore.lastInputTime > 500 && !GameCore.inputLocked) {
                    int[] area = shapeBounds;
                    if(GameEngine.mathHelper.rectsOverlap(player.getHitBox(), area)) {
                        GameEngine.activeEngine.playEffect(8);
                        GameEngine.activeEngine.clearKeys();
                        player.setHoverTarget(this);
                        GameCore.instance.showPrompt();
                    }
                }
                break;
            }
            case 50: {
                ZombieWoodGameScreen player = LevelScene.player;
                if(player.getEnemySprite() == null) {
                    drawFrame(player.facing, facing);
                }
                if(!player.isMounted() && facing == player.facing && player.getEnemySprite() == null
                        && GameEngine.timeAccum - GameCore.lastInputTime > 500 && !GameCore.inputLocked) {
                    int[] area = shapeBounds;
                    if(GameEngine.mathHelper.rectsOverlap(player.getHitBox(), area)) {
                        // In mode 4, touching the area posts the script in bounds[7] instead of
                        // the prompt, and the break leaves the switch so no prompt is shown.
                        if(bounds[11] == 4) {
                            short script = bounds[7];
                            if(script != -1) {
                                ((Actor) host).getEventQueue().post(601, script);
                            }
                            break;
                        }
                        GameEngine.activeEngine.playEffect(8);
                        GameEngine.activeEngine.clearKeys();
                        player.setHoverTarget(this);
                        GameCore.instance.showPrompt();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void setHudMode(int mode, int hint)
    {
        state5[36] = (byte) mode;
        state5[38] = (byte) hint;
    }

    @Override
    public final void onDied(Actor actor)
    {
        switch(entityType) {
            case 49:
                addProgress(0, actor);
                markFilled(actor, 0);
                break;
            case 50: {
                actor.detach();
                byte count = state5[31];
                if(bounds[11] == 5) {
                    for(int i = 0; i < count; i++) {
                        if(getSlot2(i) == actor) {
                            exitLevel();
                        }
                    }
                    break;
                }
                if(bounds[11] == 7) {
                    refreshProgress();
                    boolean alive = false;
                    for(int i = 0; i < count; i++) {
                        alive |= getSlot2(i).isAlive();
                        if(alive) {
                            return;
                        }
                    }
                    if(!alive) {
                        complete();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onHurt()
    {
        allocSlots(13);
        shapeBounds = new int[4];
        allocTimers(1);
        super.onHurt();
    }

    @Override
    public final void onPickup(Actor actor)
    {
        switch(entityType) {
            case 49:
                addProgress(2, actor);
                markFilled(actor, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean isStarted()
    {
        return started;
    }

    @Override
    public final boolean isAffordable()
    {
        boolean affordable = false;
        if(isActive6() && !isFinished()) {
            short cost;
            switch(entityType) {
                case 49:
                    cost = bounds[12];
                    break;
                case 50:
                    cost = bounds[26];
                    break;
                default:
                    cost = 0;
                    break;
            }
            if(cost <= LevelScene.current.getMoney()) {
                affordable = true;
            }
        }
        return affordable;
    }

    @Override
    public final boolean isFinished()
    {
        return phase == 2;
    }

    @Override
    public final void onBoundsSet()
    {
        setMode(1);
        switch(entityType) {
            case 49: {
                int x = posX;
                int z = posZ;
                int[] area = shapeBounds;
                area[0] = x;
                area[1] = z;
                area[2] = x + (bounds[5] << 10);
                area[3] = (bounds[6] << 10) + z;
                visible = true;
                setActive2(bounds[9] == 1);
                setTile(3, 6);
                beginMoveDefault(16, true, GameEngine.baseWidth);
                facing = (byte) bounds[13];
                setLayer(5);
                // Addition binds more tightly than shift, so each coordinate is the midpoint (a +
                // b) >> 1 of the two edges.
                teleportTo(area[0] + area[2] >> 1, 0, area[1] + area[3] >> 1);
                break;
            }
            case 50: {
                int x = posX;
                int z = posZ;
                int[] area = shapeBounds;
                area[0] = x;
                area[1] = z;
                area[2] = x + (bounds[5] << 10);
                area[3] = (bounds[6] << 10) + z;
                visible = true;
                setActive2(bounds[10] == 1);
                setTile(3, 6);
                beginMoveDefault(16, true, GameEngine.baseWidth);
                facing = (byte) bounds[27];
                setLayer(5);
                setExtraSlot(bounds[19]);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onLost(Actor actor)
    {
        switch(entityType) {
            case 49:
                addProgress(0, actor);
                markFilled(actor, 0);
                break;
            case 50:
                if(containsTarget(actor)) {
                    exitLevel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroyed(Actor actor)
    {
        switch(entityType) {
            case 49:
                addProgress(2, actor);
                markFilled(actor, 2);
                break;
            case 50:
                if(bounds[12] == ((EntityRef) actor).getId()) {
                    exitLevel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void reset()
    {
        if(state5 == null) {
            state5 = new byte[41];
        }
        state5[39] = -1;
        state5[40] = -1;
        state5[36] = 0;
        state5[38] = -1;
        state5[37] = 0;
        state5[32] = 0;
        state5[33] = 0;
        state5[30] = 0;
        state5[31] = 0;
        if(slots != null) {
            for(int i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
        }
        switch(entityType) {
            case 49: {
                // Type 49 starts with no time limit until setTimer is called, and it posts its
                // start script from bounds[7].
                timers[0] = -19870226;
                started = false;
                visible = false;
                short script = bounds[7];
                if(script != -1) {
                    ((Actor) host).getEventQueue().post(601, script);
                }
                break;
            }
            case 50: {
                // Type 50 posts its start script from bounds[8], then looks up up to four targets
                // from bounds[14] to bounds[17]. Ids that cannot be found are skipped and the rest
                // are packed into slots from 0, so with two found the count is 2. Each found
                // target is also given this object as its owner.
                short script = bounds[8];
                if(script != -1) {
                    ((Actor) host).getEventQueue().post(601, script);
                }
                Actor[] found = new Actor[4];
                int count = 0;
                for(int i = 14; i <= 17; i++) {
                    Actor target = (Actor) host.findFirst(bounds[i], 7);
                    if(target != null) {
                        found[count] = target;
                        target.setOwner(getId());
                        count++;
                    }
                }
                if(count > 0) {
                    for(int i = 0; i < count; i++) {
                        slots[i] = (EntityRef) found[i];
                    }
                }
                state5[33] = (byte) bounds[12];
                state5[31] = (byte) count;
                // bounds[25] is in seconds: 45 gives 45000, and 0 or less gives the no-limit
                // marker.
                int time = bounds[25] * 1000;
                timers[0] = time <= 0 ? -19870226 : time;
                visible = false;
                started = false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void tick()
    {
        if(started && phase != 2) {
            updateTimers();
            switch(entityType) {
                case 49: {
                    int timer = timers[0];
                    if(timer != -19870226) {
                        // Type 49 shows the timer only when setTimer asked for the bar, and
                        // switches to music 9 during the last 10000 ms. It runs updateFlags once
                        // the timer has gone below zero, while type 50 reacts as soon as the timer
                        // reaches 0.
                        if(state5[37] == 1) {
                            if(timer <= 10000 && timer > 0 && GameEngine.activeEngine.getMusicId() != 9) {
                                GameEngine.activeEngine.playMusic(9);
                            }
                            GameCore.instance.showTime(timer);
                        }
                        if(timer < 0) {
                            updateFlags();
                        }
                    }
                    break;
                }
                case 50: {
                    // Type 50 chooses its per-frame rule by mode. In mode 4, standing in the area
                    // completes the mission if it is active, and otherwise posts the script in
                    // bounds[7].
                    if(bounds[11] == 1) {
                        refreshProgress();
                    } else if(bounds[11] == 4) {
                        ZombieWoodGameScreen player = LevelScene.player;
                        int[] area = shapeBounds;
                        if(GameEngine.mathHelper.rectsOverlap(player.getHitBox(), area)) {
                            if(!isActive6()) {
                                short script = bounds[7];
                                if(script != -1) {
                                    ((Actor) host).getEventQueue().post(601, script);
                                }
                            } else {
                                complete();
                            }
                        }
                    } else if(bounds[11] == 3) {
                        int timer = timers[0];
                        if(timer != -19870226 && timer <= 0) {
                            exitLevel();
                        }
                        ZombieWoodGameScreen player = LevelScene.player;
                        ChaseDirector chase = (ChaseDirector) ((Actor) host).getStage();
                        Actor extra = getExtraSlot();
                        if(extra != null && extra.isActive() && GameEngine.mathHelper.rectsOverlap(player.getHitBox(), extra.getBoxBounds())) {
                            if(((EntityRef) extra).entityType == 53) {
                                complete();
                                chase.running = false;
                            }
                        } else {
                            refreshProgress();
                        }
                    } else if(bounds[11] == 5) {
                        if(timers[0] != -19870226 && timers[0] <= 0) {
                            complete();
                        }
                    } else if(bounds[11] == 7) {
                        int timer = timers[0];
                        if(timer != -19870226 && timer <= 0) {
                            exitLevel();
                        } else {
                            refreshProgress();
                        }
                    } else if(bounds[11] == 8) {
                        int timer = timers[0];
                        if(timer != -19870226 && timer <= 0) {
                            exitLevel();
                        }
                    } else if(bounds[11] == 2) {
                        int timer = timers[0];
                        if(timer != -19870226 && timer <= 0) {
                            exitLevel();
                        } else {
                            refreshProgress();
                        }
                    } else if(bounds[11] == 9) {
                        int timer = timers[0];
                        if(timer != -19870226 && timer <= 0) {
                            exitLevel();
                        }
                        ZombieWoodGameScreen player = LevelScene.player;
                        StageDirector director = (StageDirector) ((Actor) host).getStage();
                        Actor extra = getExtraSlot();
                        // In mode 9, touching the active extra actor while mounted completes the
                        // mission and tells the stage director to finish.
                        if(extra != null && extra.isActive() && player.isMounted() && GameEngine.mathHelper.rectsOverlap(player.getHitBox(), extra.getBoxBounds())) {
                            complete();
                            director.finish();
                        } else {
                            refreshProgress();
                        }
                    } else if(bounds[11] == 11) {
                        int timer = timers[0];
                        if(timer != -19870226 && timer <= 0) {
                            complete();
                        }
                    }
                    // Every type-50 tick, whatever its mode, ends by checking for the
                    // last-10-second music and refreshing the HUD.
                    int timer = timers[0];
                    if(timer != -19870226 && timer <= 10000 && timer > 0 && GameEngine.activeEngine.getMusicId() != 9) {
                        GameEngine.activeEngine.playMusic(9);
                    }
                    refreshProgress();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onLoaded()
    {
        // Type 50 makes this object the owner of the actor whose id is in bounds[9]. The loop runs
        // exactly once.
        if(entityType == 50) {
            for(int i = 9; i <= 9; i++) {
                Actor target = (Actor) host.findFirst(bounds[9], 7);
                if(target != null) {
                    target.setOwner(getId());
                }
            }
        }
    }

    @Override
    public final void onEnd()
    {
        LevelScene.current.resumeMusic();
        switch(entityType) {
            case 49: {
                short script = bounds[8];
                if(script != -1) {
                    ((Actor) host).getEventQueue().post(601, script);
                }
                LevelScene.player.clearHoverTarget();
                break;
            }
            case 50: {
                short script = bounds[9];
                short followerId = bounds[18];
                ZombieWoodGameScreen player = LevelScene.player;
                // The player's hover target moves to the actor in bounds[18] only when that id
                // belongs to a type-50 entity; otherwise the hover target is cleared.
                if((Actor) host.findEntityOfType(followerId, 7, 50) != null) {
                    player.setHoverTarget((Actor) host.findFirst(bounds[18], 7));
                } else {
                    player.clearHoverTarget();
                }
                Actor board = (Actor) host;
                if(script != -1) {
                    board.getEventQueue().post(601, script);
                }
                break;
            }
            default:
                break;
        }
        visible = false;
        byte count = state5[31];
        Actor board = (Actor) host;
        for(int i = 0; i < count; i++) {
            Actor target = getSlot2(i);
            if(target != null) {
                // Ownership is released before removal, undoing the setOwner done in reset().
                target.setOwner(-1);
                board.removeEntity(((EntityRef) target).getId());
            }
        }
        Actor extra = getExtraSlot();
        if(extra != null) {
            board.removeEntity(((EntityRef) extra).getId());
        }
        GameCore.instance.closeMissionHud();
    }

    @Override
    public final void onAttachedTo(Actor actor)
    {
        switch(entityType) {
            case 49:
                addProgress(1, actor);
                markFilled(actor, 1);
                break;
            case 50: {
                int filled = getFilled();
                int count = getSlotCount();
                if(bounds[11] == 2 || bounds[11] == 1) {
                    for(int i = 0; i < count; i++) {
                        if(getSlot2(i) == actor) {
                            filled++;
                            state5[30] = (byte) filled;
                            if(filled >= count) {
                                refreshProgress();
                                complete();
                            } else {
                                refreshProgress();
                            }
                        }
                    }
                }
                state5[30] = (byte) filled;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final int[] getBounds()
    {
        return shapeBounds;
    }

    @Override
    public final void begin()
    {
        GameEngine.activeEngine.clearKeys();
        switch(entityType) {
            case 49: {
                started = true;
                GameView hud = GameCore.instance;
                hud.openMissionHud();
                if(state5[37] == 1) {
                    hud.showTimerBar();
                }
                byte hudMode = state5[36];
                byte hint = state5[38];
                if(hudMode >= 0 && hint >= 0) {
                    hud.showHint(hint);
                }
                int progress = getProgress();
                int total = getTotal();
                int filled = getFilled();
                int count = getSlotCount();
                if(hudMode == 2) {
                    hud.setProgress(filled, count);
                }
                if(hudMode == 1) {
                    hud.setProgress(progress, total);
                }
                break;
            }
            case 50: {
                setActive2(true);
                GameCore.instance.openMissionHud();
                if(bounds[11] == 3) {
                    ((StageDirector) ((Actor) host).getStage()).start(bounds[20] == 1, bounds[21], bounds[22] << 10);
                }
                setExtraSlot(bounds[19]);
                GameCore.instance.setMissionKind(bounds[11]);
                if(timers[0] != -19870226) {
                    GameCore.instance.showTimerBar();
                }
                refreshProgress();
                started = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void complete()
    {
        ZombieWoodGameScreen player = LevelScene.player;
        if(player.isLocked() && phase != 2) {
            visible = false;
            player.startPauseMenu();
            phase = 2;
            GameEngine.activeEngine.clearKeys();
            Actor scene = LevelScene.current;
            scene.awardReward();
            scene.saveProgress();
        }
    }

    @Override
    public final int getModeType()
    {
        short value;
        switch(entityType) {
            case 49:
                value = bounds[11];
                break;
            case 50:
                value = bounds[24];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    @Override
    public final int getGoal()
    {
        short value;
        switch(entityType) {
            case 49:
                value = bounds[10];
                break;
            case 50:
                value = bounds[23];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    @Override
    public final int getStageType()
    {
        short value;
        switch(entityType) {
            case 50:
                value = bounds[11];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    @Override
    public final boolean isSpecialMode()
    {
        return entityType == 50 && bounds[11] == 9;
    }

    @Override
    public final void onDeactivate()
    {
        host.remove((EntityRef) this, 0);
    }

    @Override
    public final boolean isInteractive()
    {
        return false;
    }

    @Override
    public final int getStageKind()
    {
        short value;
        switch(entityType) {
            case 50:
                value = bounds[11];
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    @Override
    public final int[] getLinkedBounds()
    {
        Actor linked = (Actor) getSlot(11);
        return linked != null ? linked.getArea() : null;
    }

    @Override
    public final Actor getExtraTarget()
    {
        return getExtraSlot();
    }

    @Override
    public final Actor[] getAllSlots()
    {
        byte count = state5[31];
        Actor[] targets = new Actor[count];
        for(int i = 0; i < count; i++) {
            targets[i] = getSlot2(i);
        }
        return targets;
    }

    /**
     * Called at the start of each running tick, before timers[0] is checked; its body is empty in
     * this class.
     */
    void updateTimers() {
    }
}
