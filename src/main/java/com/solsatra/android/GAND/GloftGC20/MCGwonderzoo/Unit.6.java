package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

/**
 * A map unit whose behaviour is selected by kind2, actionState and eventId. The static fields are
 * shared by all units; stats holds per-unit values whose meaning depends on kind2.
 */
final class Unit
{
    static ActorPart sharedPart;
    static int mode;
    public static int[][] attackTable;
    public static int[][] moveTable;
    public static int[][] statTable;
    public static int[][] dropTable;
    public static int[] partBounds;
    static String bonusLabel;
    static int bonusPercent;
    static int popupTiming;
    static int popupStyle;
    static int popupOffsetX;
    private static int[][] costTable;
    static Unit activeUnit;
    static int x;
    static int y;
    static Unit focusUnit;
    static Unit active;
    static int activeX;
    static int activeY;
    private int anchorX;
    private int anchorY;
    private Sprite focusSprite;
    public int tileY;
    public int actionId;
    public int tileX;
    private int effectId;
    private int effectX;
    private int effectY;
    private String label;
    public int cellsWide = 1;
    private int cellsTall = 1;
    ActorPart[] parts = null;
    public int collisionFlag = 0;
    private int[] dynamicTable = new int[4];
    private int palette = -1;
    private ActorPart rewardIcon = null;
    private ActorPart rewardBurst = null;
    private int facing = -1;
    public int actionState = 0;
    private boolean flagged = false;
    private boolean visible = true;
    private int effectTimer = -1;
    public int typeIndex;
    int[] stats;
    public int kind2;
    public int flags;
    public int posX;
    public int posY;
    int spriteIndex;
    int spriteFrame;
    int state;
    private int kind;
    int cooldown;

    // Dispatches an event to the behaviour of this unit's kind and current action state.
    public final void handleEvent2(int eventId)
    {
        // i is a scratch value, reused in different branches as a cost threshold, a 0 or 1 key
        // flag, a wrap flag and a frame index.
        int i;

        // Any combination of kind2, actionState and eventId without a case here is ignored.
        switch (kind2)
        {
        case 38:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                    handleInput();
                    if (!canInteract())
                    {
                        break;
                    }
                    if (state != 15 && isOnPlayer())
                    {
                        setPlaced(true);
                    }
                    break;

                case 4:
                    handleWaitTimeout();
                    if (GameEngine.gameMode == 2 && GameEngine.focusUnit == this)
                    {
                        // The label is rebuilt only when the percentage differs from the cached
                        // value, not on every update. bonusLabel and bonusPercent are static and
                        // shared by all units.
                        if (bonusPercent != attackTable[typeIndex][10])
                        {
                            bonusPercent = attackTable[typeIndex][10];
                            bonusLabel = GameEngine.getString(146) + " +" + bonusPercent + "%";
                        }

                        // Mark neighbouring units of kinds 39 and 40 that touch the surrounding area
                        int searchKind = 39;
                        Unit other = findFirst(39);
                        // The test rectangle is the unit's footprint grown by one cell on each
                        // side. Example: a 2x2 unit at tile (5, 5) tests (4, 4) with size 4x4.
                        int left = tileX - 1;
                        int top = tileY - 1;
                        int width = cellsWide + 2;
                        int height = cellsTall + 2;
                        // The loop walks all kind 39 units, then restarts with findFirst for kind
                        // 40. searchKind switches only once, so the loop ends when kind 40 runs
                        // out.
                        while (other != null)
                        {
                            if (other.hitTest(left, top, width, height))
                            {
                                // Flag 0x10000 is only ever set in this method, never cleared.
                                other.flags |= 0x10000;
                            }

                            other = findNextOfType(searchKind);
                            if (other == null && searchKind == 39)
                            {
                                searchKind = 40;
                                other = findFirst(40);
                            }
                        }
                    }
                    break;

                case 9:
                    // The sprite comes from the shared GameEngine.sprites array. Its palette is
                    // saved and restored around the draw so other units keep theirs.
                    int savedPal = GameEngine.sprites[spriteIndex].getPalette();
                    GameEngine.sprites[spriteIndex].setPalette(palette);
                    int frame = this.spriteFrame;
                    GameEngine.sprites[spriteIndex].drawCell(
                        GameEngine.buffer, frame,
                        GameEngine.toScreenX(posX),
                        GameEngine.toScreenY(posY), 0);
                    GameEngine.sprites[spriteIndex].setPalette(savedPal);
                    break;

                case 10:
                    GameEngine.drawSpriteAt(GameEngine.sprites[spriteIndex], this.spriteFrame, posX, posY);
                    break;
                }
                break;
            }
            break;

        case 39:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    if (parts != null)
                    {
                        for (int i2 = 0; i2 < parts.length; i2++)
                        {
                            if (parts[i2] != null)
                            {
                                parts[i2].release();
                            }
                        }
                    }
                    break;

                case 3:
                    if (!isSelecting() || getSelectedUnit() != this)
                    {
                        handleInput();
                        if (canInteract())
                        {
                            boolean touched = isOnPlayer() || hitsPart(10);
                            boolean handled;
                            if (touched)
                            {
                                setOrientation(true);
                                handled = true;
                            }
                            else
                            {
                                handled = false;
                            }

                            // A stats[5] of -1 only clears flag 0x400 and skips the state
                            // handling. A touch still counts as handled, so clearAll2 still runs.
                            if (stats[5] == -1)
                            {
                                flags &= ~0x400;
                            }
                            else if (touched)
                            {
                                if (state == 13)
                                {
                                    startDying();
                                }
                                else if (stats[8] == 0)
                                {
                                    if (stats[9] == 0)
                                    {
                                        GameEngine.activeUnit = this;
                                        GameEngine.openDialog(2, GameEngine.formatMessage(GameEngine.getString(128), kind2, typeIndex, statTable[typeIndex][35], 1), 10, true);
                                    }
                                    else
                                    {
                                        finishTurn();
                                    }
                                }
                                else if (state == 2)
                                {
                                    GameEngine.showMessage(23, false);
                                    if (GameEngine.tryPay(2, getCost()))
                                    {
                                        setSubtype(3, 1500);
                                        state = 3;
                                        resetPhase();
                                        setPendingTarget(1);
                                        GameEngine.logAction(14, typeIndex, -1, -1);
                                    }
                                    else
                                    {
                                        // On a failed payment the state stays 2. The label shows
                                        // string 257, and stats[19] gets a deadline 3000 past the
                                        // current clock.
                                        label = GameEngine.getString(257);
                                        stats[19] = (int) GameEngine.clock + 3000;
                                        startAction(stats[3]);
                                    }
                                }
                                else if (state == 4)
                                {
                                    enterStartPhase();
                                }
                                else if (state == 11)
                                {
                                    String s = GameEngine.formatMessage(GameEngine.getString(113), kind2, typeIndex, statTable[typeIndex][10], 0);
                                    Unit.active = this;
                                    Unit.activeX = kind2;
                                    Unit.activeY = typeIndex;
                                    GameEngine.openDialog(3, s, 15, true);
                                    GameEngine.showMessage(45, false);
                                }

                                // Every touched outcome is logged and marked handled, including
                                // states without a branch of their own.
                                GameEngine.logAction(2, kind2, typeIndex, -1);
                                handled = true;
                            }

                            if (handled)
                            {
                                GameEngine.clearAll2();
                            }
                        }
                    }
                    break;

                case 4:
                    if (stats[5] == -1)
                    {
                        flags &= ~0x400;
                    }

                    handleWaitTimeout();
                    if (GameEngine.gameMode == 2 && GameEngine.focusUnit == this)
                    {
                        break;
                    }

                    if (!isOnPlayer())
                    {
                        hitsPart(10);
                    }

                    tickTimers();

                    if ((GameEngine.keyState & 1) != 0 && (state == 1 || state == 3))
                    {
                        // actionId is an extra decrement applied on top of elapsed time. The
                        // countdown runs only in states 1 and 3, and only while the lowest bit of
                        // keyState is set.
                        stats[6] -= GameEngine.frameDelta + actionId;
                        if (stats[6] <= 0)
                        {
                            // A finished countdown moves state 1 to 2 and state 3 to 4. stats[6]
                            // is not reloaded here.
                            if (state == 1)
                            {
                                state = 2;
                            }
                            else if (state == 3)
                            {
                                state = 4;
                            }
                        }
                    }

                    clearCellFlags();

                    if (collisionFlag == 0 && (GameEngine.keyState & 1) != 0)
                    {
                        // Each of the three timers runs on its own, reloads unit stats when it
                        // expires, and is reset from statTable columns 36, 37 and 38. Overshoot is
                        // dropped. Example: 30 left with a frameDelta of 50 reaches -20, then
                        // restarts at the full value.
                        stats[14] -= GameEngine.frameDelta;
                        if (stats[14] <= 0)
                        {
                            loadUnitStats();
                            stats[14] = statTable[typeIndex][36];
                        }
                        stats[15] -= GameEngine.frameDelta;
                        if (stats[15] <= 0)
                        {
                            loadUnitStats();
                            stats[15] = statTable[typeIndex][37];
                        }
                        stats[16] -= GameEngine.frameDelta;
                        if (stats[16] <= 0)
                        {
                            loadUnitStats();
                            stats[16] = statTable[typeIndex][38];
                        }
                    }

                    // Show an effect when the value changed since last time
                    if (stats[3] != stats[4])
                    {
                        // stats[4] copies stats[3] after each change, so the effect starts once
                        // per change. A further change within the 3000 ms of effectTimer restarts
                        // it.
                        int stateValue = stats[3] + 25;
                        int ax = posX + stats[40];
                        int ay = posY + stats[41];
                        focusSprite = GameEngine.sprites[8];
                        effectId = stateValue;
                        effectTimer = 3000;
                        effectX = ax;
                        effectY = ay;
                        stats[4] = stats[3];
                    }

                    chooseAction();
                    break;

                case 9:
                    handleRecoverTimeout();
                    break;

                case 10:
                    handleBlockedTarget();
                    if (GameEngine.checkUpInput())
                    {
                        onCooldownEnd();
                    }
                    break;

                case 11:
                    checkRetreatRange();
                    break;

                case 12:
                    if (!GameEngine.checkUpInput())
                    {
                        getRecordHeight();
                    }
                    break;

                case 13:
                    checkCooldownRetreat();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 4:
                    handleWaitTimeout();
                    tickTimers();
                    decayDrain();
                    if (cooldown <= 0)
                    {
                        if (kind == 11)
                        {
                            respawn();
                        }
                        else if (kind == 4)
                        {
                            finishEncounter();
                        }
                        else if (kind == 1)
                        {
                            spawnUnit(this, 1, computeCost(true));
                            Unit unit = findFirstAt(40, 6, 0);
                            // costTable is indexed by the other unit's stats[4], so that value
                            // must be a valid row.
                            if (unit != null && unit.stats[5] >= costTable[unit.stats[4]][1])
                            {
                                // stats[17] counts down while the found unit meets its cost. At 0
                                // the state becomes 11 and the count is drawn again from random(5,
                                // 10).
                                stats[17]--;
                                if (stats[17] <= 0)
                                {
                                    state = 11;
                                    stats[17] = GameEngine.random(5, 10);
                                }
                            }
                        }
                        else if (kind == 3)
                        {
                            spawnUnit(this, 0, statTable[typeIndex][25]);
                        }
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    handleRecoverTimeout();
                    break;

                case 10:
                    handleBlockedTarget();
                    if (GameEngine.checkUpInput())
                    {
                        onCooldownEnd();
                    }
                    break;

                case 11:
                    checkRetreatRange();
                    break;

                case 12:
                    if (!GameEngine.checkUpInput())
                    {
                        getRecordHeight();
                    }
                    break;

                case 13:
                    checkCooldownRetreat();
                    break;
                }
                break;
            }
            break;

        case 40:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                    handleInput();
                    if (!canInteract())
                    {
                        break;
                    }

                    // i is the cost threshold for this unit's stats[4]. stats[5] at or above it
                    // means the requirement is met.
                    i = costTable[stats[4]][1];
                    if (state == 9 && stats[5] >= i)
                    {
                        flags &= ~0x400;
                        if (isOnPlayer() || hitsPart(0))
                        {
                            String dialogStr = GameEngine.formatMessage(GameEngine.getString(112), kind2, typeIndex, moveTable[typeIndex][13], 0);
                            active = this;
                            activeX = kind2;
                            activeY = typeIndex;
                            GameEngine.openDialog(3, dialogStr, 13, true);
                            GameEngine.showMessage(45, false);
                            GameEngine.clearAll2();
                        }
                    }
                    else if (state != 4 && state != 6 && state != 9 && state != 15 && state != 14 && state != 13 && stats[5] >= i)
                    {
                        flags &= ~0x400;
                        if (isOnPlayer() || hitsPart(0))
                        {
                            startCycle(true);
                            GameEngine.logAction(2, kind2, typeIndex, -1);
                        }
                    }
                    else if (isOnPlayer() || hitsPart(0))
                    {
                        if (stats[5] < i)
                        {
                            setPendingTarget(1);
                            setSubtype(2, 2000);
                            GameEngine.showMessage(40, false);
                            setTarget(-1);
                            GameEngine.logAction(2, kind2, typeIndex, -1);
                        }
                        else
                        {
                            boolean openDialog;
                            if (state == 13)
                            {
                                startDying();
                                openDialog = true;
                            }
                            else if (state == 4)
                            {
                                enterIdle();
                                openDialog = true;
                            }
                            else if (state == 6)
                            {
                                setSubtype(7, 1500);
                                setTarget(-1);
                                if (!GameEngine.tryPay(2, moveTable[typeIndex][9]))
                                {
                                    GameEngine.showHint(0, GameEngine.getString(257));
                                }
                                GameEngine.showMessage(20, false);
                                openDialog = true;
                            }
                            else
                            {
                                openDialog = false;
                            }

                            if (openDialog)
                            {
                                GameEngine.logAction(2, kind2, typeIndex, -1);
                                setPendingTarget(1);
                            }
                        }
                        GameEngine.clearAll2();
                    }
                    break;

                case 4:
                    handleWaitTimeout();
                    if (GameEngine.gameMode == 2 && GameEngine.focusUnit == this)
                    {
                        break;
                    }
                    i = costTable[stats[4]][1];
                    if ((GameEngine.keyState & 1) != 0 && stats[5] >= i && isTypeFlagged() && (state == 3 || state == 5))
                    {
                        stats[3] -= GameEngine.frameDelta + actionId;
                        if (stats[3] <= 0)
                        {
                            if (state == 3)
                            {
                                setTarget(0);
                                state = 4;
                            }
                            else if (state == 5)
                            {
                                setTarget(13);
                                state = 6;
                            }
                        }
                        clearCellFlags();
                    }
                    break;

                case 9:
                    drawAnim();
                    break;

                case 10:
                    drawAt();
                    break;

                case 11:
                    updatePosition();
                    break;

                case 13:
                    updateAuto();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 4:
                    handleWaitTimeout();
                    decayDrain();
                    if (cooldown <= 0)
                    {
                        // Each cooldown expiry adds one to stats[5], so a requirement of 3 takes
                        // three expiries. Only the expiry that reaches it spawns the larger amount
                        // and moves the unit to state 3 or 0.
                        int requiredCost = costTable[stats[4]][1];
                        if (stats[5] < requiredCost)
                        {
                            stats[5]++;
                            loadAnim();
                            if (stats[5] >= requiredCost)
                            {
                                GameEngine.showMessage(22, false);
                                spawnUnit(this, 0, moveTable[typeIndex][10] + 10);
                                GameEngine.logAction(7, typeIndex, -1, -1);
                                setTarget(-1);
                                if (isTypeFlagged())
                                {
                                    stats[3] = moveTable[typeIndex][8];
                                    state = 3;
                                }
                                else
                                {
                                    state = 0;
                                }
                            }
                            else
                            {
                                spawnUnit(this, 0, 10);
                                GameEngine.showMessage(33, false);
                                setTarget(10);
                            }
                            GameEngine.setAuxValue(0);
                        }
                        else if (state == 14)
                        {
                            respawn();
                        }
                        else if (state == 10)
                        {
                            GameEngine.showMessage(33, false);
                            stats[3] = 3000;
                            state = 5;
                        }
                        else if (state == 4)
                        {
                            // stats[6] counts the rewards given in state 4. When it reaches 0 the
                            // unit goes to state 9, and the count is drawn again from random(5,
                            // 10).
                            spawnUnit(this, 1, computeReward(true));
                            stats[3] = 3000;
                            stats[6]--;
                            if (stats[6] <= 0)
                            {
                                state = 9;
                                stats[6] = GameEngine.random(5, 10);
                                setTarget(10);
                            }
                            else
                            {
                                state = 5;
                            }
                        }
                        else if (state == 6)
                        {
                            GameEngine.showMessage(33, false);
                            spawnUnit(this, 0, moveTable[typeIndex][11]);
                            state = 3;
                            stats[3] = moveTable[typeIndex][8];
                        }
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawAnim();
                    break;

                case 10:
                    drawAt();
                    break;

                case 11:
                    updatePosition();
                    break;

                case 13:
                    updateAuto();
                    break;
                }
                break;
            }
            break;

        case 41:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                {
                    handleInput();
                    if (!canInteract())
                    {
                        break;
                    }

                    i = dropTable[typeIndex][9];
                    if (state != 4 && state != 6 && state != 15 && state != 14 && state != 13 && stats[4] >= i)
                    {
                        flags &= ~0x400;
                        if (isOnPlayer() || hitsPart(1))
                        {
                            spawnNext(true);
                        }
                    }
                    else if (isOnPlayer() || hitsPart(1))
                    {
                        if (stats[4] < i)
                        {
                            setPendingTarget(1);
                            setSubtype(0, 5000);
                            GameEngine.showMessage(44, false);
                            setTarget2(-1);
                        }
                        else
                        {
                            boolean openDialog;
                            if (state == 13)
                            {
                                startDying();
                                openDialog = true;
                            }
                            else if (state == 4)
                            {
                                initAsNew();
                                openDialog = true;
                            }
                            else if (state == 6)
                            {
                                setSubtype(0, 1500);
                                setTarget2(-1);
                                GameEngine.showMessage(44, false);
                                openDialog = true;
                            }
                            else
                            {
                                openDialog = false;
                            }

                            if (openDialog)
                            {
                                GameEngine.logAction(2, kind2, typeIndex, -1);
                                // setFlag is called only when GameEngine has nothing pending.
                                if (GameEngine.pendingCount == 0)
                                {
                                    GameEngine.setFlag(0, typeIndex);
                                }
                                setPendingTarget(1);
                            }
                        }
                        GameEngine.clearAll2();
                    }
                    break;
                }

                case 4:
                    handleWaitTimeout();
                    if (GameEngine.gameMode == 2 && GameEngine.focusUnit == this)
                    {
                        break;
                    }

                    i = dropTable[typeIndex][9];
                    int multiplier = dropTable[typeIndex][10];
                    if (stats[4] >= i)
                    {
                        if ((GameEngine.keyState & 1) != 0 && (state == 3 || state == 5))
                        {
                            stats[3] -= GameEngine.frameDelta + actionId;

                            // Growth stage from elapsed duration, capped at 2
                            if (state == 3)
                            {
                                int initialDuration = dropTable[typeIndex][11];
                                // dropTable[typeIndex][10] must be non-zero for this division. It
                                // must also be no greater than column 11; otherwise stageWidth is
                                // 0 and the next line throws ArithmeticException. Example:
                                // duration 9000 and multiplier 3 give a width of 3000, and with
                                // 4000 left, (9000 - 4000) / 3000 is stage 1. Once stats[3] goes
                                // negative the quotient can reach 3, hence the cap at 2.
                                int stageWidth = initialDuration / multiplier;
                                int elapsedStage = (initialDuration - stats[3]) / stageWidth;
                                int left2 = (elapsedStage > 2) ? 2 : elapsedStage;
                                // resetCountdown runs only when the stage differs from the one
                                // stored in stats[5], so it runs once per stage change.
                                if (left2 != stats[5])
                                {
                                    resetCountdown(left2);
                                }
                            }

                            if (stats[3] <= 0)
                            {
                                if (state == 3)
                                {
                                    setTarget2(1);
                                    state = 4;
                                }
                                else if (state == 5)
                                {
                                    setTarget2(11);
                                    state = 6;
                                }
                            }
                            clearCellFlags();
                        }

                        // parts[0] shows frame 0 only while the state is 4; every other state sets
                        // -1.
                        if (state == 4)
                        {
                            parts[0].setFrame(0, -1);
                        }
                        else
                        {
                            parts[0].setFrame(-1, -1);
                        }
                    }
                    break;

                case 9:
                    drawSprite();
                    break;

                case 10:
                    drawSprites();
                    break;

                case 11:
                    placeSecondPart();
                    break;

                case 12:
                    if (!GameEngine.checkUpInput())
                    {
                        placeFirstPart();
                    }
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 4:
                    handleWaitTimeout();
                    decayDrain();
                    if (cooldown <= 0)
                    {
                        i = dropTable[typeIndex][9];
                        if (stats[4] < i)
                        {
                            // stats[4] rises by one per expiry until it reaches dropTable column
                            // 9. Only the expiry that reaches it starts the timed state 3.
                            stats[4]++;
                            fadeFrames();
                            spawnUnit(this, 0, 10);

                            if (stats[4] >= i)
                            {
                                GameEngine.showMessage(33, false);
                                stats[3] = dropTable[typeIndex][11];
                                state = 3;
                                spawnUnit(this, 0, dropTable[typeIndex][13]);
                            }
                            else
                            {
                                GameEngine.showMessage(33, false);
                                setTarget2(11);
                            }
                        }
                        else if (state == 14)
                        {
                            respawn();
                        }
                        else if (state == 4)
                        {
                            spawnUnit(this, 2, dropTable[typeIndex][16]);
                            resetCountdown(0);
                            state = 5;
                            // stats[3] of 100 ends state 5 after 100 ms of counted time, or sooner
                            // when actionId is positive.
                            stats[3] = 100;
                        }
                        else if (state == 6)
                        {
                            spawnUnit(this, 0, dropTable[typeIndex][15]);
                            state = 3;
                            stats[3] = dropTable[typeIndex][11];
                            GameEngine.logAction(18, typeIndex, -1, -1);
                        }
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawSprite();
                    break;

                case 10:
                    drawSprites();
                    break;

                case 11:
                    placeSecondPart();
                    break;

                case 12:
                    placeFirstPart();
                    break;
                }
                break;
            }
            break;

        case 42:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    if (collisionFlag == 0)
                    {
                        setIndicator(17);
                    }
                    else
                    {
                        setIndicator(-1);
                    }
                    break;

                case 3:
                    // i is reused as a 0 or 1 flag for the bit with value 2 in keyState.
                    i = ((GameEngine.keyState & 2) != 0) ? 1 : 0;
                    if (GameEngine.pendingCount == 0 && i != 0)
                    {
                        if (getActionType() == 2)
                        {
                            performAction();
                        }
                    }
                    break;

                case 4:
                    toggleSpawn();
                    i = ((GameEngine.keyState & 2) != 0) ? 1 : 0;
                    if (GameEngine.pendingCount == 0 && i != 0)
                    {
                        decayStat(0, true);
                        if (canSpawn(0))
                        {
                            setPendingTarget(2);
                        }
                    }
                    break;

                case 9:
                    drawAtScreen();
                    break;
                case 10:
                    drawAt2();
                    break;
                case 11:
                    updateFirstPart();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    setIndicator(-1);
                    setCoords(1, 2000);
                    break;

                case 4:
                    toggleSpawn();
                    tickCooldown();
                    if (isReady())
                    {
                        setFirstValue(0, GameEngine.rewardValue);
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawAtScreen();
                    break;
                case 10:
                    drawAt2();
                    break;
                case 11:
                    updateFirstPart();
                    drawCooldownBar();
                    break;

                case 1:
                    spawnUnit(this, 1, GameEngine.rewardKind);
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    setIndicator(0);
                    break;

                case 3:
                    if (getActionType() == 2)
                    {
                        GameEngine.showMessage(19, false);
                        setPendingTarget(1);
                    }
                    break;

                case 4:
                    toggleSpawn();
                    break;

                case 9:
                    drawAtScreen();
                    break;
                case 10:
                    drawAt2();
                    break;
                case 11:
                    updateFirstPart();
                    break;
                }
                break;
            }
            break;

        case 100:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 3:
                    setPendingTarget(1);
                    switch (typeIndex)
                    {
                    case 0:
                        GameEngine.showMessage(38, false);
                        break;
                    case 1:
                        GameEngine.showMessage(20, false);
                        break;
                    case 2:
                        GameEngine.showMessage(24, false);
                        break;
                    }
                    GameEngine.clearAll2();
                    break;

                case 4:
                    // The position is pinned to stats[2] and stats[3] on every update, so any
                    // other change to posX or posY lasts at most one update.
                    posX = stats[2];
                    posY = stats[3];
                    handleWaitTimeout();
                    if (parts[0].checkCanStart() && (flags & 0x800) != 0)
                    {
                        flags &= ~0x800;
                        // (stats[6] << 2) is stats[6] * 4, so each stats[6] value has its own run
                        // of frames. Example: stats[6] 2 gives frame 9 here and frame 10 on
                        // entering action state 1.
                        parts[0].setFrame((stats[6] << 2) + 1, -1);
                    }
                    // stats[1] is this unit's remaining time. At 0 or less the unit moves to
                    // action state 1.
                    stats[1] -= GameEngine.frameDelta;
                    if (stats[1] <= 0)
                    {
                        setPendingTarget(1);
                    }
                    break;

                case 11:
                    drawMainSprite();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                {
                    partBounds = GameEngine.getBounds(parts[0]);
                    ActorPart icon;
                    switch (typeIndex)
                    {
                    case 0:
                        icon = GameEngine.firstRewardIcon;
                        break;
                    case 1:
                        icon = GameEngine.secondRewardIcon;
                        break;
                    case 2:
                        icon = GameEngine.thirdRewardIcon;
                        break;
                    default:
                        icon = null;
                        break;
                    }
                    this.rewardIcon = icon;
                    // typeIndex must be 0, 1 or 2 for this kind. Any other value leaves icon null,
                    // which throws NullPointerException here, and would leave layoutIndex at -1
                    // below.
                    this.rewardIcon.setFrame(-1, 1);
                    // The icon starts at the centre of the bounds of parts[0]. Example: bounds
                    // {10, 20, 50, 60} give (30, 40).
                    anchorX = (partBounds[2] + partBounds[0]) / 2;
                    anchorY = (partBounds[3] + partBounds[1]) / 2;
                    parts[0].setFrame((stats[6] << 2) + 2, -1);
                    int layoutIndex = -1;
                    switch (typeIndex)
                    {
                    case 0:
                        layoutIndex = 21;
                        break;
                    case 1:
                        layoutIndex = 19;
                        break;
                    case 2:
                        layoutIndex = 22;
                        break;
                    }
                    // The hudLayout entry chosen above is the point the icon moves toward.
                    // stats[4] and stats[5] hold it from here on.
                    stats[4] = GameEngine.hudLayout[2][layoutIndex][2];
                    stats[5] = GameEngine.hudLayout[2][layoutIndex][3];
                    break;
                }

                case 4:
                {
                    // Move the icon 20% of the remaining distance towards its target each update
                    int dx = anchorX - stats[4];
                    int dy = anchorY - stats[5];
                    // Integer division truncates toward zero, so once a remaining distance is
                    // below 5 its step is 0 (4 * 20 / 100 == 0) and the icon stops on that axis.
                    // The snap test below uses the same bound of 5, so it is always reached.
                    // Example: a distance of 100 shrinks to 80, 64, 52, 42, 34 and so on down to
                    // 5, then 4.
                    anchorX -= dx * 20 / 100;
                    anchorY -= dy * 20 / 100;
                    handleWaitTimeout();
                    if (stats[9] == 0)
                    {
                        int restX = anchorX - stats[4];
                        int restY = anchorY - stats[5];
                        if (Math.abs(restX) < 5 && Math.abs(restY) < 5)
                        {
                            stats[9] = 1;
                            this.rewardIcon.setFrame(1, 1);
                            ActorPart icon = this.rewardIcon;
                            icon.posX = stats[4];
                            icon.posY = stats[5];
                            switch (typeIndex)
                            {
                            case 0:
                                rewardBurst = GameEngine.firstRewardBurst;
                                rewardBurst.setFrame(8, 1);
                                break;
                            case 1:
                                rewardBurst = GameEngine.secondRewardBurst;
                                rewardBurst.setFrame(2, 1);
                                break;
                            case 2:
                                rewardBurst = GameEngine.thirdRewardBurst;
                                rewardBurst.setFrame(6, 1);
                                break;
                            }
                        }
                    }
                    if (this.rewardIcon.currentAnim >= 0)
                    {
                        this.rewardIcon.tick(GameEngine.frameDelta);
                        // Until the snap assigns a real burst, rewardBurst is null. It is pointed
                        // at the icon, so the completion test depends on the icon alone.
                        if (rewardBurst == null)
                        {
                            rewardBurst = this.rewardIcon;
                        }
                        rewardBurst.tick(GameEngine.frameDelta);
                        // The reward is granted only after both the icon and the burst pass
                        // checkCanStart. free() follows the grant, so the amount is added once.
                        if (this.rewardIcon.checkCanStart() && rewardBurst.checkCanStart())
                        {
                            GameEngine.logAction(6, stats[7], stats[8], typeIndex);
                            int amount = stats[0];
                            int iconType;
                            switch (typeIndex)
                            {
                            case 0:
                                GameEngine.addResource(3, amount, false);
                                GameEngine.applyBonusReward();
                                iconType = 3;
                                break;
                            case 1:
                                GameEngine.addResource(0, amount, false);
                                iconType = 1;
                                break;
                            case 2:
                                GameEngine.addResource(2, amount, false);
                                iconType = 2;
                                break;
                            default:
                                iconType = 0;
                                break;
                            }
                            String s = "+ " + amount;
                            int style = Unit.popupStyle;
                            int centerX = anchorX;
                            GameEngine.showFloatingText(s, style, 0, popupOffsetX + centerX, anchorY, popupTiming, GameEngine.font, iconType);
                            free();
                        }
                    }
                    break;
                }

                case 11:
                {
                    // The layer value follows the icon's remaining vertical distance to its
                    // target, capped at 255. It falls to 0 as the icon arrives.
                    int min = Math.min(255, Math.abs(anchorY - stats[5]));
                    GameEngine.beginLayer(12);
                    GameEngine.layerParams[12][1] = min;
                    drawMainSprite();
                    GameEngine.endLayer(12);
                    int pal = 3;
                    // Only typeIndex 1 keeps palette 3; 0 maps to 1, 2 maps to 2, and anything
                    // else to -1. Sprite 32 is shared, and its palette is set after this draw, so
                    // the change applies to its later draws.
                    switch (typeIndex)
                    {
                    case 0:
                        pal = 1;
                        break;
                    case 1:
                        break;
                    case 2:
                        pal = 2;
                        break;
                    default:
                        pal = -1;
                        break;
                    }
                    GameEngine.sprites[32].setPalette(pal);
                    break;
                }
                }
                break;
            }
            break;

        case 101:
            onEvent(eventId);
            break;

        case 102:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    // stats[0] is zeroed, so the first update in this state finds no time left and
                    // moves straight to action state 1.
                    stats[0] = 0;
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= GameEngine.frameDelta;
                    }
                    else
                    {
                        setPendingTarget(1);
                    }
                    handleWaitTimeout();
                    break;

                case 9:
                    if (GameEngine.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    if (isIdle())
                    {
                        setPendingTarget(3);
                    }
                    else
                    {
                        chooseDirection();
                        // The wait doubles on each entry and falls back to 2000 once it passes
                        // 16000. Starting from 2000 it runs 4000, 8000, 16000, and the next 32000
                        // is reset to 2000. stats[0] is loaded with the same value as the
                        // countdown that case 4 consumes.
                        stats[1] <<= 1;
                        if (stats[1] > 16000)
                        {
                            stats[1] = 2000;
                        }
                        stats[0] = stats[1];
                    }
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= GameEngine.frameDelta;
                    }

                    if (isIdle())
                    {
                        setPendingTarget(3);
                    }
                    else
                    {
                        // These locals shadow the anchorX and anchorY fields, and only the locals
                        // are used in this branch. They are read again after chooseDirection
                        // below, so a new span uses whatever stats[3] and stats[4] hold at that
                        // point.
                        int anchorX = stats[3];
                        int anchorY = stats[4];
                        int radius  = stats[5];
                        int ampX    = stats[6];
                        int ampY    = stats[7];
                        i = 1;

                        // Advance the path position by a slightly random step scaled by frame time
                        int deltaAngle = ((GameEngine.random(-5, 5) + 13) * GameEngine.frameDelta << 8) / 1000;

                        int overflow = stats[8] + deltaAngle;
                        // i stays 1 only when the step carries the position to or past radius, and
                        // the % below then wraps it. Example: stats[8] 900, step 166, radius 1000
                        // gives 1066, so i is 1 and the new position is 66. radius (stats[5]) must
                        // be non-zero, or the % throws ArithmeticException.
                        if (overflow < radius)
                        {
                            i = 0;
                        }
                        int angle = overflow % radius;
                        stats[8] = angle;

                        // A full span was passed: restart from the current cell
                        if (i != 0)
                        {
                            // On a wrap the unit is snapped to the position that locate reports
                            // for its current cell. Each span therefore starts from that cell, not
                            // from where the last span ended.
                            GameEngine.locate(collisionFlag, tileX, tileY);
                            posX = GameEngine.resultX;
                            posY = GameEngine.resultY;
                            chooseDirection();
                            anchorX = stats[3];
                            anchorY = stats[4];
                        }

                        posX = GameEngine.wrapIndex(anchorX + GameEngine.modSpan(GameEngine.scaled(ampX, angle), radius));
                        posY = GameEngine.wrapIndex(anchorY + GameEngine.modSpan(GameEngine.scaled(ampY, angle), radius));

                        // placeAt gets the x shifted by baseOffset, while posX itself stays
                        // unshifted. tileX and tileY come from its result.
                        GameEngine.placeAt(collisionFlag, posX + GameEngine.baseOffset, posY);
                        tileX = GameEngine.resultCellX;
                        tileY = GameEngine.resultCellY;

                        // A turn is tried only at the end of a span, only after the stats[0] wait
                        // has run out, and only when the random roll passes. If neither the next
                        // nor the previous direction gives any steps, no turn is made.
                        if (i != 0 && stats[0] <= 0 && GameEngine.random(0, 100) < 50)
                        {
                            int sx = nextDirection();
                            int distance = stepsToward(sx);
                            if (distance <= 0)
                            {
                                sx = previousDirection();
                                distance = stepsToward(sx);
                            }
                            if (distance > 0)
                            {
                                stats[2] = sx;
                                setPendingTarget(2);
                            }
                        }
                    }

                    handleWaitTimeout();
                    break;

                case 9:
                    if (GameEngine.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    // The roll is multiplied by 4 and added to stats[2] + 4. Example: stats[2] 1
                    // with a roll of 2 gives 8 + 5 = 13.
                    i = (GameEngine.random(0, 3) << 2) + (stats[2] + 4);
                    parts[1].setFrame(i, 1);
                    stats[0] = 2000;
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= GameEngine.frameDelta;
                    }
                    else if (parts[1].checkCanStart())
                    {
                        // State 2 ends only after the 2000 ms have passed and
                        // parts[1].checkCanStart() is true.
                        setPendingTarget(1);
                    }
                    handleWaitTimeout();
                    break;

                case 9:
                    if (GameEngine.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;

            case 3:
                switch (eventId)
                {
                case 0:
                    free();
                    i = stats[2] + 8;
                    parts[1].setFrame(i, 1);
                    stats[0] = 5000;
                    break;

                case 3:
                    onTapped();
                    break;

                case 4:
                    if (stats[0] > 0)
                    {
                        stats[0] -= GameEngine.frameDelta;
                    }
                    else
                    {
                        free();
                        if (parts[1].checkCanStart())
                        {
                            setPendingTarget(1);
                        }
                    }
                    handleWaitTimeout();
                    break;

                case 9:
                    if (GameEngine.checkUpInput())
                    {
                        dynamicTable = null;
                    }
                    else
                    {
                        handleEvent2Sub();
                    }
                    break;

                case 11:
                    refresh();
                    break;
                }
                break;
            }
            break;

        case 103:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    parts[1].setFrame(0, -1);
                    stats[6] = 0;
                    break;

                case 3:
                    GameEngine.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    parts[1].setFrame(1, -1);
                    // The wait is timings[5] with a random spread of up to timings[6] either way.
                    stats[2] = GameEngine.timings[5] + GameEngine.random(-GameEngine.timings[6], GameEngine.timings[6]);
                    stats[6] = 0;
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= GameEngine.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(2);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    parts[1].setFrame(2, 1);
                    stats[2] = GameEngine.timings[7] + GameEngine.random(-GameEngine.timings[8], GameEngine.timings[8]);
                    stats[3] = 0;
                    stats[6] = 1;
                    break;

                case 3:
                    if (GameEngine.gameMode == 2)
                    {
                        GameEngine.clearAll2();
                        // When stats[0] is 1, the effect is applied and the countdown depends on
                        // whether stats[1] is 0. When stats[1] equals emptySlot, the unit is
                        // removed. Anything else goes to action state 5.
                        if (stats[0] == 1)
                        {
                            GameEngine.applyEffect(this, stats[1]);
                            if (stats[1] == 0)
                            {
                                setCountdown(1);
                            }
                            else
                            {
                                setCountdown(2);
                            }
                            setPendingTarget(4);
                        }
                        else if (stats[1] == GameEngine.emptySlot)
                        {
                            setPendingTarget(4);
                            GameEngine.removeUnit(this);
                            setCountdown(0);
                        }
                        else
                        {
                            setPendingTarget(5);
                        }
                    }
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= GameEngine.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(3);
                    }
                    // Slide in over 250 ms
                    stats[3] += GameEngine.frameDelta;
                    if (stats[3] >= 250)
                    {
                        stats[4] = 0;
                    }
                    else
                    {
                        // The offset runs linearly from -50 to 0 over 250 ms. stats[3] of 0 gives
                        // -50, 125 gives -25, and 250 or more gives 0.
                        stats[4] = -(50 - stats[3] * 50 / 250);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 3:
                switch (eventId)
                {
                case 0:
                    parts[1].setFrame(4, 1);
                    stats[3] = 0;
                    break;

                case 4:
                    handleWaitTimeout();
                    // Slide out over 250 ms
                    stats[3] += GameEngine.frameDelta;
                    if (stats[3] >= 250)
                    {
                        stats[4] = -50;
                    }
                    else
                    {
                        // This mirrors the slide in: 0 gives 0, 125 gives -25, and 250 or more
                        // gives -50. The state ends only when parts[1].checkCanStart() is true,
                        // whatever the slide has reached.
                        stats[4] = -(stats[3] * 50 / 250);
                    }
                    if (parts[1].checkCanStart())
                    {
                        setPendingTarget(0);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 4:
                switch (eventId)
                {
                case 0:
                    stats[2] = 1000;
                    // stats[3] is reset only when stats[0] is 1. Otherwise it keeps its earlier
                    // value.
                    if (stats[0] == 1)
                    {
                        stats[3] = 0;
                    }
                    stats[6] = 1;
                    stats[4] = 0;
                    GameEngine.showMessage(14, false);
                    break;

                case 4:
                    handleWaitTimeout();
                    // Blink while the timer runs
                    if (stats[2] % 300 >= 200)
                    {
                        stats[6] = 1;
                    }
                    else
                    {
                        stats[6] = 0;
                    }
                    stats[2] -= GameEngine.frameDelta;
                    if (stats[2] <= 0)
                    {
                        stats[6] = 0;
                        setPendingTarget(3);
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;

            case 5:
                switch (eventId)
                {
                case 0:
                    stats[2] = 1000;
                    stats[6] = 1;
                    stats[4] = 0;
                    GameEngine.showMessage(31, false);
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= GameEngine.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(3);
                        stats[6] = 1;
                    }
                    break;

                case 9:
                    drawByQuadrant();
                    break;
                }
                break;
            }
            break;

        case 104:
            switch (actionState)
            {
            case 0:
                switch (eventId)
                {
                case 0:
                    stats[6] = 100;
                    break;

                case 3:
                    GameEngine.clearAll2();
                    GameEngine.queueUnit(this);
                    break;

                case 4:
                    handleWaitTimeout();
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 1:
                switch (eventId)
                {
                case 0:
                    stats[2] = 150;
                    stats[5] = 1;
                    stats[6] = 100;
                    break;

                case 3:
                    GameEngine.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    if (stats[5] == 1)
                    {
                        // Fading out
                        stats[2] -= GameEngine.frameDelta;
                        if (stats[2] <= 0)
                        {
                            // The fade in restarts from 1, not 0. stats[3] is flipped with 1 - x,
                            // which keeps it in 0 and 1 only if it already holds one of them.
                            stats[2] = 1;
                            stats[5] = 0;
                            stats[3] = 1 - stats[3];
                        }
                    }
                    else
                    {
                        // Fading in
                        stats[2] += GameEngine.frameDelta;
                        if (stats[2] >= 150)
                        {
                            stats[2] = 150;
                            // The turn ends only when facing is 0. With facing at its initial -1,
                            // the queue is flushed instead and the unit returns to action state 0.
                            if (facing == 0)
                            {
                                setPendingTarget(2);
                                GameEngine.endTurn();
                            }
                            else
                            {
                                setPendingTarget(0);
                                GameEngine.flushQueue();
                            }
                        }
                    }
                    // stats[6] is the fade level as a percentage of 150. Example: 150 gives 100,
                    // 75 gives 50, and 1 gives 0.
                    stats[6] = (stats[2] * 100) / 150;
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 2:
                switch (eventId)
                {
                case 0:
                    stats[6] = 100;
                    break;

                case 3:
                    GameEngine.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 3:
                switch (eventId)
                {
                case 0:
                    stats[4] = 1;
                    stats[2] = 1000;
                    stats[6] = 100;
                    // setTargetX(0) is called when stats[0] is 0, and setTargetX(1) when only
                    // stats[1] is 0. When both are non-zero, neither is called.
                    if (stats[0] == 0)
                    {
                        setTargetX(0);
                    }
                    else if (stats[1] == 0)
                    {
                        setTargetX(1);
                    }
                    GameEngine.showMessage(30, false);
                    break;

                case 4:
                    handleWaitTimeout();
                    // Blink while the timer runs
                    if (stats[2] % 300 >= 200)
                    {
                        stats[3] = 1;
                    }
                    else
                    {
                        stats[3] = 0;
                    }

                    stats[2] -= GameEngine.frameDelta;
                    if (stats[2] <= 0)
                    {
                        stats[3] = 1;
                        setPendingTarget(2);
                    }
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;

            case 4:
                switch (eventId)
                {
                case 0:
                    stats[2] = 800;
                    stats[6] = 100;
                    GameEngine.showMessage(31, false);
                    break;

                case 3:
                    GameEngine.clearAll2();
                    break;

                case 4:
                    handleWaitTimeout();
                    stats[2] -= GameEngine.frameDelta;
                    if (stats[2] <= 0)
                    {
                        setPendingTarget(1);
                    }
                    break;

                case 9:
                    drawIcon();
                    break;
                }
                break;
            }
            break;

        case 105:
            onStateEvent(eventId);
            break;

        case 106:
            onStateTick(eventId);
            break;

        case 107:
            handleEvent(eventId);
            break;
        }
    }
}
