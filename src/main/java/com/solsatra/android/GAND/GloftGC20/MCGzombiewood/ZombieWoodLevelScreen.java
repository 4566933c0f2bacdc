/*
 * A board unit that moves through numbered states (prevState 50 to 54) and numbered modes (1, 2,
 * 63), reacting to game callbacks. Most callbacks follow one pattern: set render type and tile,
 * start a numbered action with beginMoveDefault or beginMove, then either enable the unit (resume,
 * activate) or disable it (endTurn). onPrepare lazily computes two collision shapes, caching them
 * in shapeBounds and buffer. updateLogic in mode 2 tests the player's enemy sprite against those
 * shapes. onActivate and onDeactivate register the unit with the host Board, choosing list 22 or
 * 10 from isStunned, so the type should match between the two calls.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class ZombieWoodLevelScreen extends ZombieUnit implements SubPart {
    
    /**
     * Filled by loadLevelParams; entry 2 is kept at 1 or more.
     */
    public static int[] levelParams = new int[3];
    /**
     * Read only by onSlot, so selection 0 is the only non-negative index that exists; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private static int[] actionIds = {21};
    public static int statA;
    public static int statB;

    public ZombieWoodLevelScreen(Board board2) {
        super(board2);
    }
    
    /**
     * Reads snapshot entries 5 to 10, so the array needs at least 11 elements. Entry 1 packs four
     * shorts into one int as bytes from high to low, e.g. 1,2,3,4 gives 0x01020304 = 16909060.
     * Values outside 0..255 spill into neighbouring bytes, and a negative short is sign-extended
     * before the OR, setting every higher bit.
     */
    public static void loadLevelParams(short[] snapshot) {
        levelParams[0] = snapshot[5];
        levelParams[1] = (snapshot[6] << 24) | (snapshot[7] << 16) | (snapshot[8] << 8) | snapshot[9];
        levelParams[2] = snapshot[10];
        // Zero or negative values become 1, e.g. 0 gives 1 and -3 gives 1.
        if (levelParams[2] <= 0) {
            levelParams[2] = 1;
        }
    }
    
    /**
     * Stores the id in prevState before acting on it, so canMove and onLateUpdate see the new
     * state. 50 resets the timer and enables, 51 only enables, and 52 starts action 18 and
     * disables. Any other id, such as 53 from onPrepare2, is only recorded.
     */
    private void enterState(int stateId) {
        // The byte cast keeps ids up to 127 unchanged.
        prevState = (byte) stateId;
        switch (stateId) {
            case 50: 
                setTimer(0);
                setRenderType(3);
                setEnabled(true);
                active = true;
                break;
            case 51: 
                setEnabled(true);
                active = true;
                break;
            case 52: 
                setTile(1, 1);
                beginMoveDefault(18, true, GameEngine.baseWidth);
                setEnabled(false);
                active = false;
                setTimer(10);
                break;
        }
    }

    /**
     * Moving changes where the collision shapes should sit, so they are rebuilt through onPrepare.
     */
    public final void setXZ(int x, int z) {
        super.setXZ(x, z);
        onPrepare();
    }

    /**
     * activate runs first for every key, which also refreshes shapes and, in mode 1, hit boxes.
     * Keys 0, 4 and 5 then start actions 18, 20 and 21; other keys only activate.
     */
    public final void onKeyAction(int key) {
        activate();
        switch (key) {
            case 0: 
                beginMove(18, true, GameEngine.baseWidth, true);
                break;
            case 4: 
                beginMove(20, true, GameEngine.baseWidth, true);
                break;
            case 5: 
                beginMove(21, true, GameEngine.baseWidth, true);
                break;
        }
    }

    public final void startAction(int state) {
        setTile(2, 6);
        setEnabled(true);
        active = true;
        beginMoveDefault(state, true, GameEngine.baseWidth);
    }

    public final void onAction2(int actionId) {
        if (actionId == 99) {
            endTurn();
        } else {
            beginMoveDefault(actionId, true, GameEngine.baseWidth);
            resume();
        }
    }

    public final void appearAt(int state, int x, int z, int direction) {
        beginMoveDefault(state, false, GameEngine.baseWidth);
        active = true;
        setEnabled(true);
        teleportTo(x, 0, z);
        facing = (byte) direction;
        setTimer(5);
    }

    /**
     * In mode 1 the tile is reapplied from getTileX and getType with render type 1 before the move
     * starts; other modes delegate directly.
     */
    public final void beginMove(int actionId, boolean shouldLock, int duration, boolean snap) {
        if (mode == 1) {
            int col = getTileX();
            int row = getType();
            setRenderType(1);
            setTile(col, row);
        }
        super.beginMove(actionId, shouldLock, duration, snap);
    }

    /**
     * Position is applied before update so the update works on the new coordinates.
     */
    public final void onPointerMove(int screenX, int screenY, int duration) {
        teleportTo(screenX, screenY, duration);
        update();
    }

    public final void onPointerDown(int screenX, int screenY, int duration) {
        beginMoveDefault(0, false, GameEngine.baseWidth);
        teleportTo(screenX, screenY, duration);
    }

    /**
     * Picks a follow-up action from the current move target: 0 and 9 give 18; 1-3 and 10-12 give
     * 19; 4 and 13 give 20; 5-8 and 14-17 give 21; other targets start nothing. The unit is then
     * placed and onLateUpdate runs, which ends with stepTurn.
     */
    public final void onPointerUp(int x, int y, int z) {
        switch (getMoveTarget()) {
            case 0: 
            case 9: 
                beginMove(18, true, GameEngine.baseWidth, true);
                break;
            case 1: 
            case 2: 
            case 3: 
            case 10: 
            case 11: 
            case 12: 
                beginMove(19, true, GameEngine.baseWidth, true);
                break;
            case 4: 
            case 13: 
                beginMove(20, true, GameEngine.baseWidth, true);
                break;
            case 5: 
            case 14: 
                beginMove(21, true, GameEngine.baseWidth, true);
                break;
            case 6: 
            case 7: 
            case 8: 
            case 15: 
            case 16: 
            case 17: 
                beginMove(21, true, GameEngine.baseWidth, true);
                break;
        }
        teleportTo(x, y, z);
        onLateUpdate();
    }

    /**
     * The second and third arguments are the x and z position, with y fixed at 0; the first is the
     * action id.
     */
    public final void onDragEnd(int forceTwo, int forceThree, int forceFour) {
        teleportTo(forceThree, 0, forceFour);
        beginMoveDefault(forceTwo, true, GameEngine.baseWidth);
        activate();
        setTimer(100);
        onPrepare();
    }

    /**
     * The hook is cleared before the base deactivation runs.
     */
    public final void deactivate() {
        clearStaticHook();
        super.deactivate();
    }

    public final void onUpgrade(int forceValue) {}

    public final void onEnter() {
        enterState(50);
    }

    public final void onRetry() {
        beginMoveDefault(1, false, GameEngine.baseWidth);
        setTimer(100);
        activate();
    }

    /**
     * Uses cached shapes when present, otherwise scratch buffers 0 and 1 from mathHelper. Both
     * arrays go through offsetRect and offsetBox with optionCount and optionMax on every call, so
     * a cached array is passed in again each time.
     */
    protected final void onPrepare() {
        int[] collision1 = null;
        int[] collision2 = null;
        if (shapeBounds == null) {
            collision1 = GameEngine.mathHelper.getBuffer(0);
        } else {
            collision1 = shapeBounds;
        }
        if (buffer == null) {
            collision2 = GameEngine.mathHelper.getBuffer(1);
        } else {
            collision2 = buffer;
        }
        offsetRect(collision1, optionCount, optionMax);
        offsetBox(0, collision2, optionCount, optionMax);
        // cache the shapes once they hold real data
        if ((shapeBounds == null) && (collision1[0] != -19870226)) {
            shapeBounds = new int[4];
            System.arraycopy(collision1, 0, shapeBounds, 0, shapeBounds.length);
        }
        if ((buffer == null) && (collision2[0] != -19870226)) {
            buffer = new int[4];
            System.arraycopy(collision2, 0, buffer, 0, buffer.length);
        }
    }

    /**
     * Always joins list 0, then list 22 when stunned (type 39), otherwise list 10.
     */
    public final void onActivate() {
        Board board2 = host;
        board2.add(this, 0);
        if (isStunned()) {
            board2.add(this, 22);
        } else {
            board2.add(this, 10);
        }
    }

    /**
     * Clears the active engine's notice on every call. Mode 1 answers from bounds[11], mode 2 from
     * bounds[12] (true only when equal to 1), and any other mode answers true.
     */
    public final boolean canMove2() {
        Actor buffer2 = GameEngine.activeEngine;
        new StringBuffer("ID:").append(getTopEdge());
        buffer2.clearNotice();
        switch (mode) {
            case 1: 
                return bounds[11] == 1;
            case 2: 
                return bounds[12] == 1;
            default: 
                return true;
        }
    }

    public final void resetGame() {
        setRenderType(1);
        setTile(1, 8);
        beginMoveDefault(0, false, GameEngine.baseWidth);
        endTurn();
    }

    /**
     * Acts only in state 50, and only when the player is dirty or moving. The player's rowIndex
     * selects a pair in pathPoints: x at index*2 and z at index*2+1, so rowIndex 3 reads entries 6
     * and 7. computeTile turns that pair into message[0] and message[1] for spawnMarker, whose
     * last argument is 0 while moving and 1 otherwise. stepTurn runs in every state.
     */
    public final void onLateUpdate() {
        switch (prevState) {
            case 50: 
                boolean isActive = LevelScene.player.wasDirty || LevelScene.player.wasMoving;
                if (isActive) {
                    int buttonId = LevelScene.player.stateData[0];
                    byte index = LevelScene.player.rowIndex;
                    int bufferId = LevelScene.player.pathPoints[index << 1];
                    int state = LevelScene.player.pathPoints[(index << 1) + 1];
                    // If either coordinate is negative, the player's default x and z are used
                    // instead.
                    if ((bufferId < 0) || (state < 0)) {
                        bufferId = LevelScene.player.defaultX;
                        state = LevelScene.player.defaultZ;
                    }
                    int[] message = GameEngine.mathHelper.getBuffer(0);
                    ((Actor) host).getMap().computeTile(bufferId, 0, state, message);
                    int priority = message[0];
                    int key = message[1];
                    ZombieWoodUnit.getMoveSpeed(buttonId, 0);
                    ZombieWoodUnit.getBuildTime(buttonId, 0);
                    Actor notice = GameEngine.mathHelper;
                    int override = GameEngine.angle45;
                    if (LevelScene.player.wasMoving) {
                        GameEngine.activeEngine.spawnMarker(priority, key, index, 0);
                    } else {
                        GameEngine.activeEngine.spawnMarker(priority, key, index, 1);
                    }
                }
                break;
            default: 
                break;
        }
        stepTurn();
    }

    public final void pauseLevel() {
        setRenderType(1);
        setTile(1, 8);
        beginMoveDefault(4, false, GameEngine.baseWidth);
        setEnabled(false);
        active = false;
    }

    /**
     * Shapes are rebuilt after the base activation. Hit boxes are added only in mode 1.
     */
    public final void activate() {
        super.activate();
        onPrepare();
        if (mode == 1) {
            addHitBoxes();
        }
    }

    public final void resume() {
        active = true;
        setEnabled(true);
    }

    /**
     * Type 39 decides whether onActivate and onDeactivate use list 22 instead of 10.
     */
    public final boolean isStunned() {
        return getType() == 39;
    }

    public final void triggerEvent() {
        setRenderType(1);
        setTile(1, 2);
        beginMoveDefault(167, false, GameEngine.baseWidth);
        endTurn();
    }

    public final void startWave() {
        setRenderType(1);
        setTile(2, 6);
        endTurn();
    }

    public final boolean isActive5() {
        return active;
    }

    public final void onFinish2() {
        setRenderType(1);
        setTile(2, 29);
        beginMoveDefault(3, false, GameEngine.baseWidth);
        endTurn();
    }

    /**
     * True only when active, type 40 and move target 0 all hold.
     */
    public final boolean canUseSkill() {
        return active && getType() == 40 && getMoveTarget() == 0;
    }

    protected final boolean canAttackNow() {
        return getType() != 24;
    }

    public final void onSkip() {
        beginMoveDefault(4, false, GameEngine.baseWidth);
    }

    /**
     * Both the enabled flag and active are cleared together, matching the pair set by resume and
     * onActivate2.
     */
    public final void endTurn() {
        setEnabled(false);
        active = false;
    }

    public final void onReset() {
        super.onReset();
        onPrepare();
        addHitBoxes();
    }

    public final void onActivate2() {
        setEnabled(true);
        active = true;
    }

    /**
     * Runs only in mode 2, and only when the player's enemy sprite exists and has kind 3. Targets
     * 2 and 4 wait for that sprite's rect to overlap getBottomShape, then start action 3 or 5 with
     * timer 1. Targets 3 and 5 deactivate the unit once it is idle.
     */
    protected final void updateLogic() {
        super.updateLogic();
        if (mode == 2) {
            Actor player = LevelScene.player.getEnemySprite();
            if ((player != null) && (player.getKind() == 3)) {
                int[] corners = player.getRect();
                switch (getMoveTarget()) {
                    case 2: 
                        if (GameEngine.mathHelper.rectsOverlap(player.getRect(), getBottomShape())) {
                            // Flips to face the nearer side. With corners[0]=10, corners[2]=50 and
                            // optionCount=20, 10 < 30, so the unit flips.
                            if (optionCount - corners[0] < corners[2] - optionCount) {
                                setFlippedX(true);
                            }
                            beginMoveDefault(3, false, GameEngine.baseWidth);
                            setTimer(1);
                        }
                        break;
                    case 3: 
                        if (isIdle()) {
                            deactivate();
                        }
                        break;
                    case 4: 
                        if (GameEngine.mathHelper.rectsOverlap(player.getRect(), getBottomShape())) {
                            if (optionCount - corners[0] < corners[2] - optionCount) {
                                setFlippedX(true);
                            }
                            beginMoveDefault(5, false, GameEngine.baseWidth);
                            setTimer(1);
                        }
                        break;
                    case 5: 
                        if (isIdle()) {
                            deactivate();
                        }
                        break;
                }
            }
        }
    }

    /**
     * States 50, 52, 53 and 54 always allow moving; any other state defers to the base class.
     */
    public final boolean canMove() {
        return prevState == 50 || prevState == 52 || prevState == 53 || prevState == 54 || super.canMove();
    }

    public final void onDefeat() {
        setRenderType(1);
        setTile(3, 10);
        endTurn();
    }

    public final void onTimeout() {
        setTile(2, 15);
        beginMoveDefault(2, false, GameEngine.baseWidth);
        endTurn();
    }

    public final void onReward() {
        setTile(2, 32);
        beginMoveDefault(0, false, GameEngine.baseWidth);
        setTimer(1);
    }

    public final void onHurt() {}

    public final void onExit() {
        deactivate();
    }

    public final void onLoad() {
        setRenderType(1);
        setTile(1, 9);
        active = false;
        setEnabled(false);
        if (GameEngine.bloodEnabled) {
            setPalette(1);
        } else {
            setPalette(0);
        }
    }

    public final void onPause() {
        setRenderType(1);
        setTile(3, 7);
        active = false;
        setEnabled(false);
    }

    public final void onContinue() {
        setTile(2, 40);
        setEnabled(true);
        active = true;
        beginMoveDefault(0, true, GameEngine.baseWidth);
    }

    public final void onHint() {
        beginMoveDefault(5, true, GameEngine.baseWidth);
    }

    public final void onBonus() {
        beginMoveDefault(4, false, ZombieWoodGameScreen.heldKeys);
    }

    /**
     * Unless the move target is 4, the frame is first set from getCountFrames. The final frame
     * comes from indexForCost of sumFrames(1,8,4) minus sumCost(state[15]) minus state[16]. For
     * example, 30 - 12 - 5 gives 13, and it is applied after action 6 starts with heldKeys as
     * duration.
     */
    public final void updateScore() {
        if (getMoveTarget() != 4) {
            int frameId = GameEngine.activeEngine.getCountFrames();
            setFrame(frameId);
        }
        int costA = GameEngine.activeEngine.sumCost(state[15]);
        int costB = GameEngine.activeEngine.sumFrames(1, 8, 4);
        int difference = costB - costA - state[16];
        int frameId = GameEngine.activeEngine.indexForCost(difference);
        beginMoveDefault(6, false, ZombieWoodGameScreen.heldKeys);
        setFrame(frameId);
    }

    public final void doRetreat() {
        setTile(2, 40);
        beginMoveDefault(1, false, GameEngine.baseWidth);
    }

    public final void onWin() {
        deactivate();
    }

    public final void onLose() {
        deactivate();
    }

    /**
     * Writes prevState directly instead of going through enterState, so canMove becomes true
     * without enterState's setup.
     */
    public final void onSpecial() {
        setRenderType(1);
        setTile(3, 18);
        beginMoveDefault(25, true, GameEngine.baseWidth);
        setTimer(10);
        prevState = 54;
        endTurn();
    }

    public final void onPlay() {
        onActivate();
    }

    public final void onStop2() {
        endTurn();
        onDeactivate();
    }

    public final void onQuit() {
        setRenderType(1);
        setTile(2, 40);
        endTurn();
    }

    /**
     * Configures the unit from bounds according to mode. Mode 1: tile from [5], static frame [6],
     * timer [8], facing [9], enable flag [7], flip code [10]. Mode 2: tile [5], action [6], timer
     * [8], facing [9], enable [7], flip [11]. Mode 63: tile 17, action [5], timer [7], enable [6],
     * flip [10]. Flip codes are 1 for x, 2 for y and 3 for both. Flips are only ever set, never
     * cleared, here.
     */
    public final void onBoundsSet() {
        short[] bounds = null;
        switch (mode) {
            case 1: 
                bounds = this.bounds;
                int aTarget = 2;
                setRenderType(aTarget);
                short actionId = bounds[5];
                short cost = bounds[6];
                int aState = 0 + bounds[8];
                setTile(2, actionId);
                setStaticFrame(cost);
                // Negative facing values become 0 in mode 1; mode 2 copies [9] unchanged.
                facing = (byte) (bounds[9] > 0 ? bounds[9] : 0);
                setTimer(aState);
                // Mode 1 enables only when the value is exactly 1, whereas mode 2 enables for any
                // non-zero value.
                if (bounds[7] == 1) {
                    active = true;
                    setEnabled(true);
                } else {
                    active = false;
                    setEnabled(false);
                }
                short data = bounds[10];
                if (data == 1) {
                    setFlippedX(true);
                }
                if (data == 2) {
                    setFlippedY(true);
                }
                if (data == 3) {
                    setFlippedX(true);
                    setFlippedY(true);
                }
                break;
            case 2: 
                setRenderType(1);
                bounds = this.bounds;
                short effect = bounds[5];
                setTile(2, effect);
                int state = 0 + bounds[8];
                facing = (byte) bounds[9];
                setTimer(state);
                if (bounds[7] == 0) {
                    active = false;
                    setEnabled(false);
                } else {
                    active = true;
                    setEnabled(true);
                }
                short index = bounds[6];
                // mode is 2 here, so this beginMove skips the mode 1 tile refresh.
                beginMove(index, true, GameEngine.baseWidth, true);
                short value = bounds[11];
                if (value == 1) {
                    setFlippedX(true);
                }
                if (value == 2) {
                    setFlippedY(true);
                }
                if (value == 3) {
                    setFlippedX(true);
                    setFlippedY(true);
                }
                break;
            case 63: 
                setRenderType(1);
                bounds = this.bounds;
                setTile(2, 17);
                int facing = 0 + bounds[7];
                setTimer(facing);
                // Only the enabled flag follows bounds[6]; active is left as it was.
                if (bounds[6] == 0) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
                beginMove(bounds[5], true, GameEngine.baseWidth, true);
                short boost = bounds[10];
                if (boost == 1) {
                    setFlippedX(true);
                }
                if (boost == 2) {
                    setFlippedY(true);
                }
                if (boost == 3) {
                    setFlippedX(true);
                    setFlippedY(true);
                }
                break;
        }
    }

    public final void onAccept() {
        beginMoveDefault(2, true, GameEngine.baseWidth);
        active = true;
        setEnabled(true);
    }

    public final void onCancel() {
        setRenderType(1);
        setTile(2, 29);
        beginMoveDefault(1, true, GameEngine.baseWidth);
        endTurn();
    }

    public final void onTick() {
        setTile(2, 9);
    }

    /**
     * State 51 enables the unit, then it joins list 0 only, not list 22 or 10.
     */
    public final void onStart() {
        resetToIdle();
        enterState(51);
        host.add(this, 0);
    }

    public final void onDrop(int dropX, int dropY, int dropZ) {
        beginMoveDefault(167, false, GameEngine.baseWidth);
        teleportTo(dropX, dropY, dropZ);
        resume();
    }

    public final void onRelease(int prevX, int prevY, int prevZ) {
        teleportTo(prevX, prevY, prevZ);
        resume();
    }

    /**
     * enterState has no case for 53, so the call only records prevState; tile and timer are set
     * right after.
     */
    public final void onPrepare2() {
        setRenderType(1);
        enterState(53);
        setTile(3, 6);
        setTimer(10);
    }

    public final boolean isMoving() {
        return active;
    }

    /**
     * A negative selection deactivates the unit; otherwise selection indexes actionIds.
     */
    public final void onSlot(int selection) {
        if (selection < 0) {
            deactivate();
        } else {
            int actionId = actionIds[selection];
            beginMoveDefault(actionId, true, GameEngine.baseWidth);
            activate();
        }
    }

    public final void onTarget(int availability) {
        beginMoveDefault(0, false, availability);
        setTimer(100);
        activate();
    }

    public final void onChoice(int variant) {
        setTile(1, 0);
        beginMoveDefault(variant, false, GameEngine.baseWidth);
    }

    /**
     * Returns null for type 3 with target x 10. Otherwise returns the cached shape, which stays
     * null until onPrepare has cached real data.
     */
    public final int[] getBottomShape() {
        boolean flag = false;
        int type = getType();
        int aType2 = getTargetX();
        if (type == 3 && aType2 == 10) {
            flag = true;
        }
        return flag ? null : buffer;
    }

    public final void moveTo(int x, int z) {
        teleportTo(x, 0, z);
        activate();
    }

    /**
     * Mirrors onActivate: leaves list 0 and whichever of 22 or 10 isStunned picks now.
     */
    public final void onDeactivate() {
        Board board2 = host;
        board2.remove((EntityRef) this, 0);
        if (isStunned()) {
            board2.remove((EntityRef) this, 22);
        } else {
            board2.remove((EntityRef) this, 10);
        }
    }

    public final void show() {
        super.show();
        addHitBoxes();
    }

    public final void hide() {
        super.hide();
        clearStaticHook();
    }

    /**
     * Returns this only while active and able to attack, which fails for type 24.
     */
    public final Actor getTarget() {
        boolean want = true;
        if (!active) {
            want = false;
        } else if (!canAttackNow()) {
            want = false;
        }
        return want ? this : null;
    }

    public final boolean isTrapped() {
        return active && getType() == 6;
    }

    public final void onSummon() {
        setRenderType(1);
        setTile(1, 8);
        beginMoveDefault(3, true, GameEngine.baseWidth);
        endTurn();
    }

    public final void onAttack() {
        setRenderType(1);
        setTile(1, 8);
        beginMoveDefault(0, false, GameEngine.baseWidth);
        endTurn();
    }

    public final void onHeal() {
        setRenderType(1);
        setTile(2, 29);
        beginMoveDefault(0, false, GameEngine.baseWidth);
        endTurn();
    }

    public final void onBlock() {
        setRenderType(1);
        setTile(1, 0);
        beginMoveDefault(0, true, GameEngine.baseWidth);
        resume();
    }

    public final void onBuff() {
        setRenderType(1);
        setTile(2, 29);
        beginMoveDefault(2, true, GameEngine.baseWidth);
        endTurn();
    }

    public final void onDebuff() {
        setRenderType(1);
        setTile(2, 29);
        beginMoveDefault(5, true, GameEngine.baseWidth);
        endTurn();
    }
    
    public final void onSell() {
        beginMoveDefault(3, true, GameEngine.baseWidth);
    }

    /**
     * mode is set to 2 before re-registering, so updateLogic's overlap handling applies from the
     * next update, while the unit starts disabled.
     */
    public final void onSwitchMode() {
        setTile(3, 6);
        beginMoveDefault(23, true, GameEngine.baseWidth);
        mode = 2;
        active = false;
        setEnabled(false);
        onActivate();
    }

    public final boolean isReady() {
        return active;
    }

    public final boolean isAnimDone() {
        return isIdle();
    }

    public final void onAfterTurn() {
        onLateUpdate();
    }

    public final void onBeforeTurn() {
        update();
    }

    void setRenderType(int a) {
    }


    void clearStaticHook() {
    }

    void stepTurn() {
    }

    void setPalette(int a) {
    }

    void setStaticFrame(short a) {
    }

    /**
     * 1, 2 and 63 select branches in onBoundsSet. 1 also enables the tile refresh in beginMove and
     * hit boxes in activate, and 2 enables updateLogic's checks.
     */
    int mode;

    /**
     * Passed to the shape offset calls and used as the x reference when choosing a flip in
     * updateLogic.
     */
    int optionCount;

    /**
     * Passed with optionCount to offsetRect and offsetBox.
     */
    int optionMax;
}
