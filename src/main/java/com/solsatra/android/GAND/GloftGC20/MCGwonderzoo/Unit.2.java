package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

final class Unit {

    public static int capacity;

    private static int maxHp;

    static int lastTarget;

    private static int[][] costTable;

    static Unit activeUnit;

    public static Unit[] instances;

    public static int[][] statTable;

    private static int[] classSizes;

    /** World-indexed pool of unit arrays. */
    public static Unit[][] actorGroups;

    public static int currentWorld;

    private static int[][] jumpTable;

    static Animator animator;

    static int optionMax;

    private static int defaultSpeed;

    static int actionCode;

    static int optionNumber;

    static int actionTime;

    private static int screenWidthLimit;

    private static int edgePadding;

    private static int maxLeft;

    private static int maxRight;

    private static int hitRadius;

    private static int leftBound;

    private static int rightBound;

    private static int boundLeft;

    private static int boundTop;

    private static int boundRight;

    private static int boundBottom;

    static Animator[] partPool;

    static int[] previewArray;

    static int focusIndex;

    static int score;

    static int attempts;

    static int counter;

    static int frameCounter;

    static int[] bounds;

    static Unit clickedUnit;

    static Unit focusSprite;

    static Unit active;

    static boolean paused;

    private static int[] kindBase;

    static final int[] actionDurations;

    static final int[][][] actionTable;

    private Sprite sprite;

    public int tileY;

    public int tileX;

    private int offsetX;

    private int offsetY;

    Animator[] parts = null;

    public int collisionFlag = 0;

    boolean finished = false;

    private int animIndex = -1;

    /**
     * Field initialisers copy these static values when the unit is built. Later changes to
     * screenWidthLimit do not reach units that already exist.
     */
    private int startX = screenWidthLimit;

    private int startY = borderMargin;

    private int frame = 0;

    public int actionState = 0;

    public int typeIndex;

    int[] stats;

    public int kind2;

    private int slot;

    public int flags;

    public int posX;

    public int posY;

    int spriteIndex;

    int anchorOffsetY;

    /**
     * Dispatches the pressed popup button for clickedUnit. Nothing happens unless paused is set
     * and menuMode is not negative. clickedUnit must be set for the actions below.
     */
    public static void handleButton(int menuMode) {

        if (!paused || menuMode < 0) {
            return;
        }

        Game.trackEvent(3, actionTime, menuMode, -1);

        new StringBuffer(" < placeable_popup_Update > _iPressedButtonIdx = ").append(menuMode);
        Game.debugLog();

        Game.closeMenu();

        int reloadId = -1;
        // actionTable[optionMax][actionCode] is read before the range test. optionMax and
        // actionCode must therefore be valid indices for every button.
        int len = actionTable[optionMax][actionCode].length;
        // Buttons from kindBase[optionMax] up to kindBase[optionMax] plus the row length map
        // straight to a table entry. Any other button is resolved below.
        if (menuMode >= kindBase[optionMax] && menuMode < kindBase[optionMax] + len) {
            reloadId = actionTable[optionMax][actionCode][menuMode - kindBase[optionMax]];
        } else {
            switch (actionDurations[optionMax]) {
                case 62:
                    switch (menuMode) {
                        case 1:
                            // The checks run in order and the first match wins. stats 3, 4 and 5
                            // in slots 0, 1 and 2 give 3 + 4 >= 5 + 2, which picks 10 even when
                            // stats[8] is positive.
                            if (clickedUnit.stats[0] <= 1) {
                                reloadId = 6;
                            } else if (clickedUnit.stats[0] + clickedUnit.stats[1] >= clickedUnit.stats[2] + 2) {
                                reloadId = 10;
                            } else if (clickedUnit.stats[8] > 0) {
                                reloadId = 7;
                            } else {
                                reloadId = 1;
                            }
                            break;
                        default:
                            reloadId = 13;
                            break;
                    }
                    break;
                default:
                    reloadId = 13;
                    break;
            }
        }
        // reloadId 13 resets at once. Every path that passes the first guard also ends in
        // resetGame below.
        if (reloadId >= 0) {
            Game.trackEvent(12, reloadId, -1, -1);
            if (reloadId == 13) {
                resetGame();
            } else {
                switch (optionMax) {
                    case 0:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 1:
                                focusSprite = clickedUnit;
                                Game.openUnitAction(Unit.focusSprite);
                                break;
                            case 2:
                            case 3:
                                selectUnit(clickedUnit);
                                break;
                            case 5:
                                focusSprite = clickedUnit;
                                Game.showDialog(2, Game.getText(101), 4, true);
                                break;
                            case 6:
                                focusSprite = clickedUnit;
                                Game.openUnitDialog(Unit.focusSprite);
                                break;
                            case 7:
                                if (Game.credits >= 1) {
                                    Game.pendingUnit = clickedUnit;
                                    Game.showDialog(2, Game.formatText(Game.getText(99), Unit.statTable[Game.pendingUnit.typeIndex][41], 1), 1, true);
                                } else {
                                    Game.openStore(1);
                                }
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            case 10:
                                Unit child = findFirst(40, 0, 0, -1);
                                // When child is null, or its stats[5] is below the cost in
                                // costTable row stats[4], message 272 is shown instead of dialog
                                // 20.
                                if (child != null && (child.stats[5] >= costTable[child.stats[4]][1])) {
                                    focusSprite = clickedUnit;
                                    Game.showDialog(2, Game.getText(97), 20, true);
                                } else {
                                    Game.showMessage(0, Game.getText(272));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 5:
                                focusSprite = clickedUnit;
                                Game.showDialog(2, Game.getText(101), 3, true);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 4:
                                Game.openScreen(32, true, true);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            case 9:
                                Game.openScreen(26, true, true);
                                break;
                            case 11:
                                Game.openOptions();
                                break;
                            case 12:
                                if (Game.isBusy()) {
                                    Game.showMessage(0, Game.getText(166));
                                } else {
                                    Game.openScreen(33, true, true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 5:
                                focusSprite = clickedUnit;
                                Game.showDialog(2, Game.getText(100), 2, true);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (reloadId) {
                            case 0:
                                Game.openUnitInfo(clickedUnit);
                                break;
                            case 8:
                                select(clickedUnit);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }

        resetGame();
    }

    /** Switches to the unit array of the given world, creating it when missing. */
    public static void enterWorld(int worldId) {

        // Set world parameters.
        currentWorld = worldId;
        capacity = classSizes[currentWorld];

        // Init actor groups data.
        if (actorGroups[currentWorld] == null) {
            // The array is created once per world, sized by that world's classSizes entry, and
            // reused afterwards. Units therefore persist across world switches, and instances
            // always points at the current world's array.
            actorGroups[currentWorld] = new Unit[capacity];
        }
        instances = actorGroups[currentWorld];

        if (isUnlocked()) {
            setupWorld(Game.worldMode);
        }

        // One animator, using sprite 14, is shared by all worlds.
        if (animator == null) {
            animator = new Animator();
            animator.setSprite(Game.sprites[14]);
        }
    }

    /** Maps key codes 2, 4 and 6 to 0, 1 and 2; any other code gives -1. */
    private static int mapKeyToIndex(int key) {

        int index = 0;

        if (key == 2) {
            index = 0;
        } else if (key == 4) {
            index = 1;
        } else if (key != 6) {
            index = -1;
        } else {
            index = 2;
        }

        return index;
    }

    /** Write the sprite's rectangle 1 as left, top, right, bottom into the caller-supplied array. */
    private static void readBounds(Sprite sprite, int[] rect) {

        // Get sprite data.
        int y = sprite.getRectHeight(1);
        int w = sprite.getRectWidth(1);
        int x = sprite.getRectX(1);
        int t = sprite.getRectY(1);

        // Normalize bounds.
        rect[0] = x - 0;
        rect[1] = t - 0;
        rect[2] = x + w - 0;
        rect[3] = t + y - 0;
    }

    /** Marks the unit as focused in the game and opens screen 16. */
    public static void selectUnit(Unit unit) {

        // Set selected unit.
        Game.focusedUnit = unit;

        Game.openScreen(16, true, true);
    }

    /**
     * Creates a unit of type objId at the parent's position and stores the
     * parent's kind and type in its stats 7 and 8.
     */
    static void spawnUnit(Unit parent, int objId, int worldId) {

        // Update origin position.
        parent.updateOffset();

        int index = create(100, objId, 0, parent.posX + parent.offsetX, parent.posY + parent.offsetY);
        Unit unit = instances[index];

        // Set type information; stats[6] becomes the last tier whose threshold stats[0] reaches.
        unit.typeIndex = objId;
        unit.stats[0] = worldId;
        unit.stats[6] = 0;
        // jumpTable thresholds must ascend for the loop to stop at the right tier. A value below
        // the second threshold keeps tier 0. With thresholds 0, 5 and 10 and stats[0] at 7, the
        // tier is 1.
        for (int i = 0; i < jumpTable[unit.typeIndex].length; i++) {
            if (unit.stats[0] < jumpTable[unit.typeIndex][i]) {
                break;
            }
            unit.stats[6] = i;
        }

        // Set sprite for its parts.
        if (unit.parts[0] == null) {
            // An existing parts[0] is reused and only its sprite is swapped to index typeIndex +
            // 27.
            unit.initPart(0, unit.typeIndex + 27, true);
        } else {
            unit.parts[0].setSprite(Game.sprites[unit.typeIndex + 27]);
        }

        // Set the initial animation.
        unit.parts[0].setFrame(unit.stats[6] * 4, 1);

        unit.parts[0].setMode(0);

        unit.flags |= 0x800;

        int t = parent.kind2;
        int v = parent.typeIndex;
        unit.stats[7] = t;
        unit.stats[8] = v;
    }

    /** Return true if a's posY is greater than b's. */
    private static boolean isAbove(Unit a, Unit b) {
        return a.posY > b.posY;
    }

    /**
     * Returns false if any unit of kind 39 in the current world mode has a
     * stats[3] other than type, else true.
     */
    static boolean canAdvance(int type) {

        boolean advance = false;
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                if (instances[i].kind2 == 39) {
                    if (instances[i].collisionFlag == Game.worldMode) {
                        // Any kind-39 unit of the current worldMode with a different stats[3]
                        // stops the scan with false. A world with no such unit gives true.
                        if (instances[i].stats[3] != type) {
                            return advance;
                        }
                    }
                }
            }
        }

        return true;
    }

    /** Return true unless objId is 0, 13, 6, 8 or 2. */
    public static boolean isNormalKind(int objId) {
        return objId != 0 && objId != 13 && objId != 6 && objId != 8 && objId != 2;
    }

    /** Stores v in stats[7]. */
    private void setTargetX(int v) {
        this.stats[7] = v;
    }

    public static boolean isSpecialKind(int objId) {
        return !isNormalKind(objId);
    }

    public static boolean isBuildKind(int objId) {
        return isNormalKind(objId);
    }

    /** Return true for kinds 41, 38 and 101. */
    public static boolean isTrackedKind(int objId) {
        return (objId == 41
                || objId == 38
                || objId == 101);
    }

    /** Checks whether the neighbouring tile in direction dir (0 up, 1 right, 2 down, 3 left) is free. */
    private boolean isDirectionFree(int dir) {

        // Get target direction.
        int x = tileX;
        int y = tileY;
        // A dir outside 0..3 leaves the unit's own tile to be checked.
        switch (dir) {
            case 0:
                y--;
                break;
            case 1:
                x++;
                break;
            case 2:
                y++;
                break;
            case 3:
                x--;
                break;
        }

        return Game.isTileFree(x, y);
    }

    /** Handles the events of the arena controller for its current state. */
    private void onStateEvent(int event) {

        int time;
        switch (this.actionState) {
            case 1:

                if (event == 0) {

                    Game.debugLog();
                    activeUnit = this;

                    Game.hideOverlay();

                    Game.prepareLayout(44);
                    Game.openScreen(44, true, false);
                    Game.initLayout(46);
                    Game.resetInput();
                    // defaultSpeed caches stateValue so event 9 can tell when it changed. Each
                    // change costs one pendingCount and shows dialog 6 again.
                    defaultSpeed = Game.stateValue;

                    Game.showDialog(6, Game.getText(138), -1, true);
                    // The same stats[0] + 999 seeds the state 3 countdown, so the start time shown
                    // here matches it.
                    String str = Game.formatTime(this.stats[0] + 999, true);
                    str = new StringBuffer("0:").append(str).toString();
                    Game.setLayoutText(46, 3, str);
                }

                if (event == 4) {
                    Game.debugLog();
                    if (!Game.isWaiting()) {
                        setPendingTarget(2);
                    }
                }

                if (event == 9) {
                    if (Game.stateValue != defaultSpeed) {
                        Game.pendingCount--;
                        defaultSpeed = Game.stateValue;
                        Game.showDialog(6, Game.getText(138), -1, true);
                    }
                }

                break;

            case 2:

                if (event == 0) {

                    Game.debugLog();
                    this.stats[14] = 4000;
                }

                if (event == 4) {

                    // Update timer.
                    time = this.stats[14] / 1000;
                    decayStat(14, false);

                    // Play a sound each time the whole seconds change.
                    int timer = this.stats[14] / 1000;
                    if (timer != time || this.stats[14] == 0) {
                        if (timer == 0) {
                            Game.playSound(42, false);
                        } else {
                            Game.playSound(39, false);
                        }
                    }

                    if (canSpawn(14)) {
                        Game.saveState(true);
                        Game.resultState = 3;
                        setPendingTarget(3);
                    }

                    // Show timer.
                    String time_txt = null;
                    timer = this.stats[14] / 1000;
                    if (timer == 0) {
                        time_txt = "\n\n\n\n\n\n" + Game.getText(140);
                    } else {
                        time_txt = "\n\n\n\n\n\n" + timer;
                    }

                    Game.setLayoutText(46, 4, time_txt);
                }

                break;

            case 3:

                if (event == 0) {

                    // Init timer and spawn data.
                    Game.debugLog();
                    // The countdown starts from stats[0] + 999, the same value shown in state 1.
                    this.stats[14] = this.stats[0] + 999;
                    Game.initLayout(46);

                    Game.getElementBounds(bounds, 46, 5);
                    // Doubling and then halving leaves (bounds[2] - bounds[0] + 1) + 20. This is
                    // the item re-layout formula with arena - 1 fixed at 2. Bounds 0..39 shift
                    // element 5 left by 60.
                    int length = (bounds[2] - bounds[0] + 1 + 20) * 2;
                    length /= 2;
                    Game.setLayoutValue(46, 5, 2,
                            Game.layoutData[46][5][2] - length);

                    score = 0;
                    attempts = 0;
                    counter = 0;
                    frameCounter = 0;
                    initParts(partPool == null);
                }

                if (event == 4) {

                    // Spawn a new item each time the spawn timer runs out.
                    this.startX -= Game.frameTime;
                    if (this.startX <= 0) {
                        // Adding the reload to the overshoot, instead of overwriting it, keeps the
                        // spawn interval steady when frameTime does not divide it evenly.
                        this.startX += screenWidthLimit;
                        this.frame++;
                        this.frame %= borderMargin;

                        int line = previewArray[focusIndex];
                        if (this.frame != 0) {
                            // Only the spawn where frame wraps back to 0 uses the value the player
                            // must hit next. The others pick from line + 1 to line + 4 and wrap
                            // modulo 5, so they can never equal it. With line 2 the result is one
                            // of 3, 4, 0 or 1.
                            line = Game.randomRange(line + 1, line + 5 - 1) % 5;
                        }

                        int mask = Math.abs(Game.random.nextInt() % maxLeft);
                        // mask lies in 0 .. maxLeft - 1, and the y range slides with it. With
                        // hitRadius 10 and maxLeft 4, mask 0 gives 0 .. 20 and mask 1 gives -5 ..
                        // 15.
                        int y = Game.randomRange(-(hitRadius * 2 * mask) / maxLeft, (hitRadius * 2 * (maxLeft - mask)) / maxLeft);
                        int x = Game.randomRange(leftBound, rightBound);
                        int depth = (mask + edgePadding);
                        int coin = (maxRight);
                        // When allocSlot gives a negative result, this spawn is skipped, but the
                        // timer has already reloaded.
                        int i = allocSlot();
                        if (i >= 0) {
                            Unit part = instances[i];
                            part.kind2 = 106;
                            part.typeIndex = line;
                            part.slot = i;
                            part.setupParts();
                            // Item values are stored shifted left by 8, so 5 becomes 1280. They
                            // are read back through Game.fromFixed.
                            part.stats[0] = (depth << 8);
                            part.stats[1] = (coin << 8);
                            part.stats[2] = (y << 8);
                            part.stats[3] = (x << 8);
                        }
                    }

                    decayStat(14, false);

                    if (canSpawn(14)) {

                        // Battle finished.
                        Game.resultState = 4;
                        Game.saveState(false);
                        setPendingTarget(4);
                    }

                    // Show timer.
                    String time_txt = null;
                    int timer = this.stats[14];
                    timer /= 1;
                    time_txt = Game.formatTime(timer, true);
                    time_txt = new StringBuffer("0:").append(time_txt).toString();
                    Game.setLayoutText(46, 3, time_txt);

                    // Show score.
                    String score_txt = new StringBuffer().append(score).toString();
                    Game.setLayoutText(46, 2, score_txt);
                }

                if (event == 9) {
                    drawItemList();
                }

                if (event == 1) {

                    // Take care of coin add.
                    int coins_near = this.stats[lastTarget + 10];
                    int coins_far = this.stats[6];
                    int iFood = this.stats[7];
                    int iDiamons = this.stats[8];
                    int iXp = this.stats[9];
                    coins_near += coins_far;
                    // The coin payout is the tier reward plus stats[6]. Currency ids 0, 2, 1 and 3
                    // receive the coin sum, stats[7], stats[8] and stats[9] in that order.
                    Game.addCurrency(0, coins_near);
                    Game.addCurrency(2, iFood);
                    Game.addCurrency(1, iDiamons);
                    Game.addCurrency(3, iXp);

                    Game.debugLog();
                    new StringBuffer(" iCoins:   ").append(coins_near);
                    Game.debugLog();
                    new StringBuffer(" iFood:    ").append(iFood);
                    Game.debugLog();
                    new StringBuffer(" iDiamons: ").append(iDiamons);
                    Game.debugLog();
                    new StringBuffer(" iXp:      ").append(iXp);
                    Game.debugLog();

                    Game.showResult(4);
                }
                break;

            case 4:

                if (event == 0) {

                    Game.debugLog();
                    this.stats[14] = 4000;

                    // Play sound.
                    Game.playSound(36, false);
                }

                if (event == 4) {

                    // Update timer.
                    decayStat(14, false);

                    if (canSpawn(14)) {
                        setPendingTarget(6);
                    }

                    String time_txt = null;
                    time_txt = Game.getText(141);
                    Game.setLayoutText(46, 4, time_txt);
                }
                break;

            case 5:

                if (event == 0) {

                    Game.debugLog();
                    this.stats[14] = 4000;
                }

                if (event == 4) {

                    // Update timer.
                    decayStat(14, false);

                    if (canSpawn(14)) {
                        setPendingTarget(6);
                    }

                    String time_txt = null;
                    time_txt = Game.getText(60);
                    Game.setLayoutText(46, 4, time_txt);
                }

                break;

            case 6: // Battle reward.

                if (event == 0) {

                    // Calc reward tier.
                    int tier = 3;
                    lastTarget = tier;
                    // The thresholds are checked from stats[2] down to stats[4] and the first one
                    // reached wins, so they must descend. With 30, 20 and 10, a score of 25 gives
                    // tier 1 and its reward comes from stats[11]. A score below 10 gives tier 3
                    // and stats[13].
                    if (this.score >= this.stats[2]) {
                        tier = 0;
                    } else if (this.score >= this.stats[3]) {
                        tier = 1;
                    } else if (this.score >= this.stats[4]) {
                        tier = 2;
                    }

                    // lastTarget also picks the coin reward read on event 1 in state 3. It must
                    // stay in 0..3 so that stats[lastTarget + 10] reaches indices 10..13.
                    lastTarget = tier;

                    // Setup dialog box.
                    Game.hideOverlay();
                    Game.showDialog(12, null, -1, true);
                    Game.setLayoutFrame(47, 2, lastTarget);
                    Game.selectButton(0);

                    // .. set title.
                    Game.setLayoutText(47, 6, "");

                    // Reward coins.
                    int reward;
                    reward = this.stats[tier + 10];
                    if (reward > 0) {
                        Game.setLayoutVisible(47, 5, true);
                        Game.setLayoutText(47, 5,
                                Game.formatAmount(reward, Game.stateValue));
                        Game.setLayoutEnabled(47, 3, true);
                        Game.setLayoutVisible(47, 4, false);
                    } else {
                        Game.setLayoutVisible(47, 5, false);
                        Game.setLayoutEnabled(47, 3, false);
                        Game.setLayoutVisible(47, 4, true);
                    }

                    Game.setLayoutVisible(47, 13, isTickDue());
                    Game.setLayoutText(47, 10, new StringBuffer().append(this.attempts).toString());
                    Game.setLayoutText(47, 11, new StringBuffer().append(this.score).toString());

                    Game.playSound(6, false);
                }
                break;
        }
    }

    /** Handles the events of a spawned arena item for its current state. */
    private void onStateTick(int event) {

        int time = 0;
        int percent;
        switch (this.actionState) {
            case 1:

                // Set start frame.
                if (event == 0) {
                    Animator animator = this.parts[0];
                    // nextInt % n lies in -(n-1) .. n-1, so its absolute value is always a cell
                    // index below n.
                    int value = Math.abs(Game.random.nextInt() % animator.sprite.getCellCount());
                    animator.setFrame(value, -1);
                }

                if (event == 4) {

                    // stats[1] is the item's vertical position, which is also used for bounds[1].
                    // The item ends once stats[1] passes menuMode + 50 in the shifted form while
                    // stats[3] is positive.
                    if (this.stats[1] > (Layout.menuMode + 50) << 8) {
                        if (this.stats[3] > 0) {
                            this.finished = true;
                        }
                    }
                    this.parts[0].advance(Game.frameTime);
                    accumulateStats(0, 1, 2, 3);

                    // Check touches while the arena battle runs.
                    if (Unit.activeUnit.actionState == 3) {
                        if (Game.touchState != -1) {
                            if (Game.isTouchDown()) {
                                this.stats[12] = 0;
                                this.stats[15] = (Game.touchX);
                                this.stats[16] = (Game.touchY);
                            }
                            // Any touch action other than -1, 16 or 17 tests the item's box. stats
                            // 13/14 keep the item position and 15/16 the touch point, and state 2
                            // turns these into the throw vector.
                            if (Game.getTouchAction() != -1 && Game.getTouchAction() != 17 && Game.getTouchAction() != 16) {
                                short x = Game.touchX;
                                short y = Game.touchY;
                                int i = (Game.fromFixed(this.stats[0]));
                                int j = (Game.fromFixed(this.stats[1]));
                                this.bounds[0] = this.boundLeft + i;
                                this.bounds[1] = this.boundTop + j;
                                this.bounds[2] = this.boundRight + i;
                                this.bounds[3] = this.boundBottom + j;
                                this.stats[13] = i;
                                this.stats[14] = j;
                                this.stats[15] = x;
                                this.stats[16] = y;

                                if (Game.pointInRect(this.bounds[0], this.bounds[1],
                                        this.bounds[2], this.bounds[3], x, y)) {
                                    setPendingTarget(2);
                                }
                            }
                        }
                    }
                }

                if (event == 9) {
                    setAnchor(0, 0, 1);
                }
                break;

            case 2:

                if (event == 0) {

                    Game.debugLog();

                    // Update score.
                    int frame = this.typeIndex;
                    // A hit only counts while the controller's isTickDue is false. A match with
                    // previewArray[focusIndex] advances the sequence. A miss restarts it at index
                    // 0 and is counted in frameCounter. When isTickDue turns true after a match,
                    // score rises and a new sequence is drawn whose length is the controller's
                    // stats[1].
                    if (!Unit.activeUnit.isTickDue()) {
                        this.attempts++;
                        if (frame == previewArray[this.focusIndex]) {
                            this.focusIndex++;
                            this.counter++;
                            if (Unit.activeUnit.isTickDue()) {
                                this.score++;
                                Game.addScore(1, 0);

                                Unit unit = Unit.activeUnit;
                                Game.initLayout(46);
                                int arena = unit.stats[1];
                                this.focusIndex = 0;
                                // The array grows only when it is too short, so a longer array
                                // keeps old values past index arena - 1.
                                if (previewArray == null || previewArray.length < arena) {
                                    previewArray = new int[arena];
                                }
                                for (int i = 0; i < arena; i++) {
                                    int value = Math.abs(Game.random.nextInt() % (5));
                                    previewArray[i] = value;
                                }

                                Game.getElementBounds(bounds, 46, 5);
                                int length = bounds[2] - bounds[0] + 1;
                                arena--;
                                // Element 5 moves left by half of arena - 1 gaps, each gap being
                                // the element width plus 20. Width 40 and an arena of 4 give (40 +
                                // 20) * 3 / 2 = 90.
                                length = (length + 20) * arena / 2;
                                Game.setLayoutValue(46, 5, 2, Game.layoutData[46][5][2] - length);
                            }
                        } else {
                            this.focusIndex = 0;
                            this.frameCounter++;
                        }
                    }

                    // Save stats.
                    this.stats[4] = this.stats[0];
                    this.stats[5] = this.stats[1];
                    this.stats[8] = this.stats[0];
                    this.stats[9] = this.stats[1];

                    // Init animate slots.
                    Animator animator = this.parts[1];
                    int value = Math.abs(Game.random.nextInt() % animator.sprite.getCellCount());
                    animator.setFrame(value, -1);
                    animator = this.parts[2];
                    value = Math.abs(Game.random.nextInt() % animator.sprite.getCellCount());
                    animator.setFrame(value, -1);

                    // Spawn dir.
                    int x = (this.stats[15] - this.stats[13]) << 8;
                    int y = (this.stats[16] - this.stats[14]) << 8;
                    x /= maxHp;
                    y /= maxHp;
                    // Both pieces get the throw vector (x, y) turned by plus and minus 45 degrees
                    // and scaled by the square root of 2. The piece at stats 4/5 moves by (x - y,
                    // x + y) and the piece at 8/9 by (x + y, y - x). With x = 3 and y = 1 that
                    // gives (2, 4) and (4, -2).
                    this.stats[6] = x - y;
                    this.stats[7] = y + x;
                    this.stats[10] = x;
                    this.stats[11] = -x;
                    this.stats[10] += y;
                    this.stats[11] += y;

                    // Play sound.
                    int snd = Game.randomRange(0, 100);

                    if (snd <= 50) {
                        Game.playSound(25, false);
                    } else {
                        Game.playSound(26, false);
                    }
                }

                if (event == 4) {

                    // Check end.
                    if (this.stats[5] > (Layout.menuMode + 50) << 8 && this.stats[9] > (Layout.menuMode + 50) << 8) {
                        this.finished = true;
                    }

                    accumulateStats(4, 5, 6, 7);
                    accumulateStats(8, 9, 10, 11);
                }

                if (event == 9) {
                    setAnchor(1, 4, 5);
                    setAnchor(2, 8, 9);
                }

                break;

            default:
                break;
        }
    }

    /** Handles update and drawing events while actionState is 0. */
    private void onEvent(int event) {

        switch (this.actionState) {
            case 0:

                if (event == 3) {
                    updateState();
                    if (canControl()) {
                        if (isOnPlayer()) {
                            // finishAction runs only when canControl and isOnPlayer both hold.
                            finishAction(true);
                        }
                    }
                }

                if (event == 4) {

                    updateSprites();
                    if (Game.gameState == 2 && Game.draggedUnit == this) {
                        return;
                    }
                }

                if (event == 9) {
                    if (Game.gameState == 2) {
                        int stat = this.anchorOffsetY;
                        int layer = Game.sprites[this.spriteIndex].palette;
                        // Draw with this unit's palette, then restore the previous one.
                        Game.sprites[this.spriteIndex].setPalette(this.animIndex);
                        Game.sprites[this.spriteIndex].drawFrame(Game.graphics, stat,
                                Game.toScreenX(this.posX),
                                Game.toScreenY(this.posY), 0);
                        Game.sprites[this.spriteIndex].setPalette(layer);
                    }
                }
                break;

            default:
                break;
        }
    }
}
