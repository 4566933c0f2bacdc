package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

final class Unit
{
    // ===================================================================
    // Fields
    // ===================================================================

    // -- Tables --------------------------------------------------------
    public static int[][] attackTable;
    public static int[][] moveTable;
    public static int[][] statTable;
    public static int[][] dropTable;

    // -- Core stats --------------------------------------------------
    public int  kind;           // unit kind
    public int  menuMode;       // row in the stat tables
    public int  cellX, cellY;   // map grid position
    public int  posX, posY;     // screen-space position
    public int  speed;          // added to the time step in tickTimers

    // -- Vars ------------------------------------------------------------
    // 20..39: point pairs read by rebuildParts, 40/41: root point
    int[] vars;
    static final int VAR_TIER_INDEX = 4,   VAR_LEVEL_VAL = 5;
    static final int VAR_BUSY_CTR = 8,     VAR_BUSY_END = 9,       VAR_HIT_FLAGS = 12;

    // -- Animation -----------------------------------------------
    Animator[] parts;
    private int[] animIndexTable;
    private boolean[] partFlags;
    private int[] attackAnimTable;
    private int[] slotValues;
    int animIndex, animFrame;

    // -- Flags, owner and tile size ----------------------------------
    public int cacheStamp, mode = 0, turnIndex = 1;
    private int fadeSteps = 1;
    boolean inputLocked;

    // -- State transitions -------------------------------------------
    private int baseState = 2, prevState = -1, nextState = -1;
    public int jumpThreshold = 0;
    private boolean flagOpen, pending, dirty = true;

    // -- Saved while hidden ------------------------------------------
    static int savedX, savedY;
    private int savedState = 2;

    // -- Centre point written by storeCenter -------------------------
    static int[] levelOrder;

    // -- Animation frame range table ---------------------------------
    // animRanges[tierIndex][0 = animation index, 1 = maximum level]
    private static int[][] animRanges;

    // -- Bounding box accumulator ---------------------------------
    static int boundsInitCount = 0;
    static int[] bounds = new int[4];

    // -- Auto-play / camera cursor -----------------------------------
    static boolean autoPlay;
    static int x;
    static int z;
    int cursorIndex;
    static int[] activeRoute = new int[20];


    // ===================================================================
    // Initialization
    // ===================================================================

    public final void setupUnit()
    {
        setTarget2(-1);
        setSubtype(9, 1500);
        Game.playEffect(23, false);
        // The countdown starts from dropTable column 10 for this row.
        resetCountdown(dropTable[menuMode][10]);
        requestState(1);
    }

    void setupMove()
    {
        setTarget1(-1);
        Game.playEffect(19, false);
        setSubtype(1, 500);
        requestState(1);
    }

    void initOnSpawn()
    {
        setSubtype(1, 500);
        Game.playEffect(19, false);
        cursorIndex = 1;
        initLevelStats();
        requestState(1);
    }

    public final void onStart()
    {
        // A value of -1 in vars[11] marks that no timer is held.
        Game.releaseTimer(vars[11]);
        vars[11] = -1;
        Game.playEffect(33, false);
        Game.notifyEvent(30, menuMode, -1, -1);
        requestState(0);
        cursorIndex = 1;
        initLevelStats();
        Game.refreshPanel(10);
        Game.refreshPanel(0);
    }

    public final void resetSpeed()
    {
        speed = 0;
    }

    public final void free()
    {
        inputLocked = true;
    }

    public final boolean canPlace()
    {
        // Both checks cover the full turnIndex × fadeSteps footprint at the cell.
        return Game.isAreaFree(cellX, cellY, turnIndex, fadeSteps)
                && Game.isAreaBuildable(cellX, cellY, turnIndex, fadeSteps);
    }

    public final void placeOnMap()
    {
        Game.placeOnGrid(Game.currentMap, cellX, cellY, turnIndex, fadeSteps);
    }

    // Store the horizontal centre of the unit and its y position
    public final void storeCenter()
    {
        // Adds half the width, which is turnIndex * 32 pixels. With turnIndex 2 the offset is 32.
        levelOrder[0] = posX + (turnIndex << 5 >> 1);
        levelOrder[1] = posY;
    }

    boolean isOwnerTurn()
    {
        return mode == Game.currentMap;
    }

    // ===================================================================
    // Computed properties
    // ===================================================================

    public final int getCount()
    {
        return vars[1] + vars[0];
    }

    public final int getRange()
    {
        switch (kind)
        {
            case 38: return 18;
            case 39: return 61;
            case 40: return 35;
            case 41: return 34;
            case 42: return 18;
            case 101:return 18;
            default: return 0;
        }
    }

    public final boolean isSpecialAttack()
    {
        return kind == 39 && (cursorIndex == 11 || cursorIndex == 12);
    }

    boolean isAtMax()
    {
        // Column 1 of animRanges is the tier's maximum level.
        return vars[VAR_LEVEL_VAL] >= animRanges[vars[VAR_TIER_INDEX]][1];
    }

    // Sets the status code and returns true only when it is 0
    public final boolean checkReady()
    {
        boolean ready = false;
        // Checks run in order and the first failure sets the code: 4 wrong kind, 1 vars[0] below
        // 2, 2 vars[8] still set, 3 vars[1] at the column 7 limit.
        if (kind != 39)
            Game.statusCode = 4;
        else if (vars[0] < 2)
            Game.statusCode = 1;
        else if (vars[8] >= 0)
            Game.statusCode = 2;
        else if (vars[1] >= statTable[menuMode][7])
            Game.statusCode = 3;
        else
        {
            Game.statusCode = 0;
            ready = true;
        }
        return ready;
    }

    // ===================================================================
    // Behaviors & Actions
    // ===================================================================

    public final void tickTimers()
    {
        // Timers only advance on odd frames.
        if ((Game.frameCounter & 1) == 0)
            return;

        if (vars[VAR_BUSY_CTR] > 0)
        {
            // Once the busy counter drops below zero it is clamped to 0, the end timer is loaded
            // from column 34 and the parts are rebuilt.
            vars[VAR_BUSY_CTR] -= Game.timeStep + speed;
            if (vars[VAR_BUSY_CTR] < 0)
            {
                vars[VAR_BUSY_CTR] = 0;
                vars[VAR_BUSY_END] = statTable[menuMode][34];
                // Clear an odd animation counter before rebuilding
                if (Game.animCounter % 2 == 1)
                    Game.animCounter = 0;
                rebuildParts();
            }
        }

        // The end timer counts down only after the busy counter reaches 0 and while the game is
        // not paused. It is clamped at 0.
        if (vars[VAR_BUSY_CTR] == 0 && !Game.isPaused())
        {
            vars[VAR_BUSY_END] -= Game.timeStep + speed;
            if (vars[VAR_BUSY_END] < 0)
                vars[VAR_BUSY_END] = 0;
        }
    }

    public final void reloadAnim()
    {
        int tier = vars[VAR_TIER_INDEX];
        int start = animRanges[tier][0];
        int end = animRanges[tier][1];

        // Past the tier's last level, or while 0x200 is set, it uses the moveTable animation at
        // frame 1.
        if ((cacheStamp & 0x200) == 0 && vars[VAR_LEVEL_VAL] < end)
        {
            animIndex = start;
            animFrame = vars[VAR_LEVEL_VAL];
        }
        else
        {
            animIndex = moveTable[menuMode][1] + 52;
            animFrame = 1;
        }

        Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 0, 0, 0, true);
        vars[0] = activeRoute[0];
        vars[1] = activeRoute[1];
        clearChildren();
    }

    public final void reloadMoves()
    {
        int subtype = dropTable[menuMode][9];
        animFrame = vars[VAR_TIER_INDEX];

        // The frame is capped at dropTable column 9.
        if ((cacheStamp & 0x200) == 0 && vars[VAR_TIER_INDEX] < subtype)
            animFrame = vars[VAR_TIER_INDEX];
        else
            animFrame = subtype;

        Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 0, 0, 0, true);
        vars[0] = activeRoute[0];
        vars[1] = activeRoute[1];
    }

    public final void rebuildParts()
    {
        clearChildren();

        int groundAnim = statTable[menuMode][2] + 109;
        // Each placed part writes one X,Y pair from vars[20] on. Ten parts fill vars[20..39], so
        // vars[40] and vars[41] stay free for the root point.
        int ptr = 20;
        animFrame = 0;
        // idx runs across all groups, so groups 2 and 3 together place at most vars[0] parts.
        // Attachable parts follow them in the same slots.
        int idx = 0;

        // Parts placed at the points of group 2
        int total = Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 2, 0, 0, false);
        for (int i = 0; i < total && idx < vars[0]; i++, idx++)
        {
            vars[ptr++] = activeRoute[i * 2];
            vars[ptr++] = activeRoute[i * 2 + 1];
            boolean created = false;

            if (parts[idx] == null) { created = true; initPart(idx, groundAnim, false); }
            if (parts[idx].sequence != Game.sequences[groundAnim])
                replacePart(idx, groundAnim, false);
            if (created)
            {
                parts[idx].setAnimation(Game.random(0, 4), 1);
                // Mirroring for group 2 is set only when the part is created. Group 3 and the
                // attachables reset it on every rebuild.
                if (hasFlag(idx)) parts[idx].mirrored = 1;
                else parts[idx].mirrored = 0;
            }
            parts[idx].setMode(0);
        }

        // Parts placed at the points of group 3
        total = Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 3, 0, 0, false);
        for (int i = 0; i < total && idx < vars[0]; i++, idx++)
        {
            vars[ptr++] = activeRoute[i * 2];
            vars[ptr++] = activeRoute[i * 2 + 1];
            boolean created = false;

            if (parts[idx] == null) { created = true; initPart(idx, groundAnim, false); }
            if (parts[idx].sequence != Game.sequences[groundAnim])
                replacePart(idx, groundAnim, false);
            if (created)
                parts[idx].setAnimation(Game.random(4, 8), 1);
            if (hasFlag(idx)) parts[idx].mirrored = 1;
            else parts[idx].mirrored = 0;
            parts[idx].setMode(2);
        }

        // Attachable parts (groups 1, 4) — show vars[1] items, plus one more while vars[8] >= 0
        int attach = vars[1];
        // One extra slot while vars[8] >= 0. For example, vars[1] = 3 and vars[8] = 0 give 4
        // slots, and the fourth shows sequence 13 at animation 1.
        if (vars[8] >= 0) attach++;

        int attachIdx = 0;
        for (int i = 0; i < 2; i++)
        {
            int attachFrame = (i == 0) ? 1 : 4;

            total = Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, attachFrame, 0, 0, false);
            for (int j = 0; j < total && attachIdx < attach; attachIdx++, j++)
            {
                vars[ptr++] = activeRoute[j * 2];
                vars[ptr++] = activeRoute[j * 2 + 1];
                boolean created = false;
                if (parts[idx] == null) { created = true; initPart(idx, groundAnim, false); }

                // Last attachable while vars[8] >= 0: use distinct icon (13)
                if (attachIdx >= attach - 1 && vars[8] >= 0)
                {
                    replacePart(idx, 13, true);
                    if (vars[8] == 0) parts[idx].setAnimation(1, -1);
                    else parts[idx].setAnimation(0, -1);
                    parts[idx].setMode(2);
                    parts[idx].mirrored = 0;
                }
                else
                {
                    if (created || parts[idx].sequence != Game.sequences[groundAnim])
                    {
                        replacePart(idx, groundAnim, false);
                        parts[idx].setAnimation(Game.random(8, 15), 1);
                    }

                    if (attachFrame == 1) parts[idx].setMode(2);
                    else parts[idx].setMode(0);

                    if (hasFlag(idx)) parts[idx].mirrored = 1;
                    else parts[idx].mirrored = 0;
                }
                idx++;
            }
        }

        // Null out unused slots
        for (; idx < 10; idx++)
        {
            parts[idx] = null;
            animIndexTable[idx] = -1;
            attackAnimTable[idx] = -1;
            partFlags[idx] = false;
        }

        // Read anchor X,Y from the root point group (0)
        Game.getFramePoints(Game.sequences[animIndex], animFrame, activeRoute, 0, 0, 0, false);
        vars[40] = activeRoute[0];
        vars[41] = activeRoute[1];
    }

    // Put the stored sequences, mirroring and animations back on the parts
    public final void restoreParts()
    {
        if (parts != null)
        {
            for (int i = 0; i < parts.length; i++)
            {
                if (animIndexTable[i] != -1)
                {
                    // Keeps the current animation index across the sequence change. partFlags
                    // chooses -1 or 1 as the second argument.
                    int animation = parts[i].animation;
                    parts[i].setSequence(Game.sequences[animIndexTable[i]]);
                    parts[i].mirrored = attackAnimTable[i];
                    parts[i].setAnimation(animation, partFlags[i] ? -1 : 1);
                }
            }
        }
    }

    // Move the map cursor with the keys while flag 0x80 is set and keep the camera on the unit
    public final void moveCursor()
    {
        // Cases that set only dRow keep this -1, so keys 3/10, and 2/14 or 13 with altControls,
        // also move the column left.
        int dCol = -1;
        if ((cacheStamp & 0x80) != 0 && !Game.inputBlocked)
        {
            int key = Game.getPressedKey();
            if (Game.getHeldKey() != -1)
            {
                // Stops at 6, so a long hold cannot overflow. After more than 3 frames held, the
                // held key repeats every second call.
                if (Game.holdCounter <= 5)
                    Game.holdCounter++;
                if (Game.holdCounter > 3)
                {
                    key = Game.getHeldKey();
                    if (++Game.repeatCounter < 2)
                        return;
                    Game.repeatCounter = 0;
                }
            }
            else
            {
                Game.holdCounter = 0;
                Game.repeatCounter = 0;
            }
            // Keys 16, 18 and 19 move nothing unless touch input is active.
            if (key != -1 && key != 18 && key != 19 && key != 16 || Game.touchActive)
            {
                Game.focusOn(posX, posY);
                // Two keys held together become a diagonal code: 7, 13, 9, 15. Each later test
                // overrides the earlier ones.
                int direction = (Game.isKeyDown(10) || Game.isKeyDown(3)) && (Game.isKeyDown(8) || Game.isKeyDown(1)) ? 7 : key;
                direction = (Game.isKeyDown(10) || Game.isKeyDown(3)) && (Game.isKeyDown(14) || Game.isKeyDown(2)) ? 13 : direction;
                direction = (Game.isKeyDown(12) || Game.isKeyDown(4)) && (Game.isKeyDown(8) || Game.isKeyDown(1)) ? 9 : direction;
                int dRow;
                switch ((Game.isKeyDown(12) || Game.isKeyDown(4)) && (Game.isKeyDown(14) || Game.isKeyDown(2)) ? 15 : direction)
                {
                    case 1:
                    case 8:
                        dRow = -1;
                        dCol = 1;
                        break;
                    case 2:
                    case 14:
                        if (Game.altControls)
                        {
                            dRow = 1;
                            break;
                        }
                        dRow = 0;
                        dCol = 0;
                        break;
                    case 3:
                    case 10:
                        dRow = -1;
                        break;
                    case 4:
                    case 12:
                        dRow = 1;
                        dCol = 1;
                        break;
                    case 7:
                        dRow = -1;
                        dCol = 0;
                        break;
                    case 9:
                        dRow = 0;
                        dCol = 1;
                        break;
                    case 13:
                        if (Game.altControls)
                        {
                            dRow = 0;
                            break;
                        }
                        dRow = 0;
                        dCol = 0;
                        break;
                    case 15:
                        if (Game.altControls)
                        {
                            dRow = 1;
                            dCol = 0;
                            break;
                        }
                        dRow = 0;
                        dCol = 0;
                        break;
                    default:
                        dRow = 0;
                        dCol = 0;
                        break;
                }
                Game.cursorCol = dCol + Game.cursorCol;
                Game.cursorRow = dRow + Game.cursorRow;
                // Row count is looked up through the map's size entry. The column is clamped so
                // the turnIndex-wide footprint stays inside the width, and the row so the
                // fadeSteps-tall footprint stays within rows.
                int rows = Game.mapHeights[Game.currentMap][Game.mapSizes[Game.currentMap][0]];
                if (Game.cursorCol < Game.mapSizes[Game.currentMap][1] - rows)
                    Game.cursorCol = Game.mapSizes[Game.currentMap][1] - rows;
                if (Game.cursorRow < 0)
                    Game.cursorRow = 0;
                if (Game.cursorCol + turnIndex >= Game.mapSizes[Game.currentMap][1])
                    Game.cursorCol = Game.mapSizes[Game.currentMap][1] - turnIndex;
                if (Game.cursorRow + fadeSteps > rows)
                    Game.cursorRow = rows - fadeSteps;
                setCursor(Game.cursorCol, Game.cursorRow);
                // When zoomed out, positions are halved. The camera moves at most one step per
                // call: 32 horizontally, 16 vertically.
                if (Game.isZoomedOut())
                {
                    if (posX / 2 < Game.cameraX)
                        Game.cameraX -= 32;
                    if (posY / 2 < Game.cameraY + (fadeSteps << 4) + 5)
                        Game.cameraY -= 16;
                    if (posX / 2 + (turnIndex / 2 << 4 << 1) > Game.cameraX + Game.screenWidth)
                        Game.cameraX += 32;
                    if (posY / 2 + (fadeSteps / 2 << 4) + 5 > Game.cameraY + Game.screenHeight)
                        Game.cameraY += 16;
                }
                else
                {
                    if (posX < Game.cameraX)
                        Game.cameraX -= 32;
                    if (posY < Game.cameraY + (fadeSteps << 4) + 10)
                        Game.cameraY -= 16;
                    if (posX + (turnIndex << 4 << 1) > Game.cameraX + Game.screenWidth)
                        Game.cameraX += 32;
                    if (posY + (fadeSteps << 4) + 10 > Game.cameraY + Game.screenHeight)
                        Game.cameraY += 16;
                }
            }
        }
    }

    public final void onUpdate()
    {
        setPlacement(2);
        Game.markArea(cellX, cellY, turnIndex, fadeSteps, 2, kind);

        // 0x4000 is a one-time request: the kind is registered, then the flag is cleared.
        if ((cacheStamp & 0x4000) != 0)
        {
            Game.registerKind(kind, menuMode);
            cacheStamp &= ~0x4000;
        }

        if ((cacheStamp & 0x200) != 0)
        {
            // With 0x8000 set, the charge uses the selected item's price and amount instead of
            // this unit's own values.
            if ((cacheStamp & 0x8000) != 0)
            {
                int amount = Game.amountOf(Game.selectedKind, Game.selectedIndex);
                Game.charge(Game.priceOf(Game.selectedKind, Game.selectedIndex), amount);
            }
            else
                Game.charge(getAltValue(kind, menuMode), clampInt(kind, menuMode));

            // Clear 0x200 before reloadAnim or reloadMoves: both test it and would otherwise take
            // the fallback animation or frame instead of the tier range.
            cacheStamp &= ~0x200;

            if (kind == 40)
                reloadAnim();
            else if (kind == 41)
                reloadMoves();

            Game.notifyEvent(1, kind, menuMode, -1);
            Game.recordBuild(kind, menuMode);

            if (kind == 39)     spawnUnit(this, 0, statTable[menuMode][23]);
            else if (kind == 40) spawnUnit(this, 0, moveTable[menuMode][10]);
            else if (kind == 41) spawnUnit(this, 0, dropTable[menuMode][13]);
            else if (kind == 38) spawnUnit(this, 0, attackTable[menuMode][9]);
        }

        // Kind 101 adds a map object and then locks its own input.
        if (kind == 101)
        {
            Game.addObject(Game.currentMap, cellX, cellY, menuMode);
            Game.refresh();
            Game.refreshPanel(1);
            inputLocked = true;
        }
    }

    public final void onReset()
    {
        setPlacement(0);
        Game.markArea(cellX, cellY, turnIndex, fadeSteps, 2, 0);
        clearChildren();
    }

    public final void onLevelUp()
    {
        clearChildren();
        vars[0]++;
        rebuildParts();
        Game.notifyEvent(13, menuMode, -1, -1);
        applyStatTable();
    }

    public final void onDeath()
    {
        // Set vars[8] to -1 before rebuilding so the extra icon part is not placed.
        vars[8] = -1;
        bumpCounter(1);
        rebuildParts();
        // A value of -1 in vars[10] marks that no handle is held.
        Game.releaseHandle(vars[10]);
        vars[10] = -1;
        Game.notifyEvent(8, menuMode, -1, -1);

        // A vars[13] of 1 selects column 33 instead of 32 for this roll only, then it is reset.
        int dropChance = (vars[13] == 1) ? statTable[menuMode][33] : statTable[menuMode][32];
        if (vars[13] == 1) vars[13] = 0;

        // Read the total after bumpCounter, so it counts the item just added. The flag goes to its
        // slot, total - 1.
        int total = vars[0] + vars[1];
        if (Game.random(0, 100) <= dropChance)
        {
            Game.notifyEvent(17, menuMode, -1, -1);
            setFlag(total - 1, true);
        }

        switch (statTable[menuMode][39])
        {
            case 0:  Game.playEffect(11, false); break;
            case 2:  Game.playEffect(11, false); break;
            case 3:  Game.playEffect(11, false); break;
            default: Game.playEffect(11, false); break;
        }

        spawnUnit(this, 0, statTable[menuMode][23]);
        applyStatTable();
        Game.refreshPanel(7);
        Game.refreshPanel(0);
    }

    // ===================================================================
    // Handlers
    // ===================================================================

    void handleTick()
    {
        if (autoPlay)
        {
            if (!Game.isPaused())
                resetGame();
        }
        else
            startAction(0);
    }

    void handleIdle(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else
            startAction(0);
        Game.updateMenu();
    }

    void handleAlt(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else if (!doStop || vars[8] != 0 && (cursorIndex == 1 || cursorIndex == 3))
            startAction(vars[3]);
    }

    void handleType(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else
        {
            // Menu rows 2, 6, 13, 0 and 8 map to actions 0 to 4. Any other row uses action 0.
            if (menuMode == 2)
                startAction(0);
            else if (menuMode == 6)
                startAction(1);
            else if (menuMode == 13)
                startAction(2);
            else if (menuMode == 0)
                startAction(3);
            else if (menuMode == 8)
                startAction(4);
            else
                startAction(0);
        }
        Game.updateMenu();
    }

    void handleSimple(boolean doStop)
    {
        if (autoPlay)
        {
            if (!Game.isPaused() && doStop)
                resetGame();
        }
        else
            startAction(0);
        Game.updateMenu();
    }

    // ===================================================================
    // Private helpers
    // ===================================================================

    // Add to the count in vars[1] and rebuild the parts
    void bumpCounter(int pressed)
    {
        clearChildren();
        vars[1] += pressed;
        rebuildParts();
        Game.notifyEvent(13, menuMode, -1, -1);
    }

    final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    void setCursor(int x, int y)
    {
        initPosition(Game.currentMap, x, y);
    }

    // Set the animation of part 0 while mode is 0
    void setTarget(int fd)
    {
        // parts[0] must already exist. Only setTarget1 creates it.
        if (mode == 0)
        {
                slotValues[2] = fd;
                Animator part = parts[0];
                part.setAnimation(fd, -1);
                part.setMode(0);
        }
    }

    // Show the given animation on part 0 and remember it in vars[2]
    void setTarget1(int value)
    {
        if (value != -1)
        {
            // Part 0 is created with sequence 8 on first use. A value of -1 only records the
            // value.
            if (parts[0] == null) initPart(0, 8, true);
            parts[0].setAnimation(value, -1);
            parts[0].setMode(0);
        }
        vars[2] = value;
    }

    // Same for part 10, remembered in vars[5]
    void setStateValue(int value)
    {
        if (value != -1)
        {
            // Part 10 sits outside the slots rebuildParts manages.
            if (parts[10] == null) initPart(10, 8, true);
            parts[10].setAnimation(value, -1);
            parts[10].setMode(0);
        }
        vars[5] = value;
    }

    // Store vars[9] and set the animation of part 0
    final void setFrame(int counter, int size)
    {
        vars[9] = counter;
        setTarget(size);
    }

    // Advance vars[3] and load values 36-38 of the stat table
    final void applyStatTable()
    {
        int step = vars[3];
        // vars[3] moves from 0 to 1 to 2 and then stays. Other values are left unchanged.
        if (step == 1)       vars[3] = 2;
        else if (step == 0)  vars[3] = 1;
        vars[14] = statTable[menuMode][36];
        vars[15] = statTable[menuMode][37];
        vars[16] = statTable[menuMode][38];
    }

    // Set or clear a bit in vars[12]
    void setFlag(int slot, boolean set)
    {
        // Java masks the shift count to 5 bits, so slot must stay within 0..31 to reach its own
        // bit.
        if (set)
            vars[VAR_HIT_FLAGS] |= 1 << slot;
        else
            vars[VAR_HIT_FLAGS] &= ~(1 << slot);
    }

    // Set or clear flag 0x80, saving position and base state while it is set
    public final void setHidden(boolean hide)
    {
        if (hide)
        {
            cacheStamp |= 0x80;
            cacheStamp &= ~0x100;
            // savedX, savedY and savedState are shared by all units, so only one unit can be
            // hidden at a time without losing them.
            savedX = cellX;
            savedY = cellY;
            savedState = baseState;
            setBaseState(2);
        }
        else
        {
            cacheStamp &= ~0x80;
            setBaseState(savedState);
            Game.setInputMode(2);
        }
    }

    // Confirm pending animation state transition
    void updatePending()
    {
        // Shifts the states: nextState becomes jumpThreshold, and the old jumpThreshold becomes
        // prevState. renderAt(1) runs only if prevState was already set before the shift.
        if (pending)
        {
            if (prevState != -1) renderAt(1);
            pending = false;
            dirty = true;
            prevState = jumpThreshold;
            jumpThreshold = nextState;
            nextState = -1;
            flagOpen = false;
        }
        // dirty starts true, so the first call always renders once.
        if (dirty)
        {
            dirty = false;
            renderAt(0);
        }
    }

    // Grow the shared bounding box by this unit's area
    final void clearChildren()
    {
        int x0, y0, x1, y1;

        {
            x0 = posX;
            y0 = posY - 100;
            x1 = (turnIndex << 5) + x0 - 1;
            y1 = (fadeSteps << 3) + 100 + y0 - 1;
        }
        x0 = Game.getSequenceLength(x0);
        y0 = Game.readOffsetX(y0);
        x1 = Game.getSequenceLength(x1);
        y1 = Game.readOffsetX(y1);
        // The first call after boundsInitCount is reset to 0 overwrites the box instead of merging
        // with it.
        if (boundsInitCount == 0)
        {
            bounds[0] = x0;
            bounds[1] = y0 ;
            bounds[2] = x1;
            bounds[3] = y1;
        }
        else
        {
            bounds[0] = Math.min(x0, bounds[0]);
            bounds[1] = Math.min(y0, bounds[1]);
            bounds[2] = Math.max(x1, bounds[2]);
            bounds[3] = Math.max(y1, bounds[3]);
        }

        boundsInitCount++;
    }
}
