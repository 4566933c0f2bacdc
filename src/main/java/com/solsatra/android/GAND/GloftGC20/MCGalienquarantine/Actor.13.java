/*
 * Actor is a game object: a state number, a per-kind params array, coordinates held with 8
 * fractional bits, flags and hit rectangles, plus static state shared by every Actor for building
 * one formation at a time. buildFormation resets the shared actorList, costWeights and
 * squadGroups, then fills costWeights within the leader's budget. It spawns that many units into
 * actorList and shuffles them, and for leaders splits them into squads sorted by weight.
 * removeFromQueue later clears units out of those same shared arrays, so it depends on
 * buildFormation having run first. The instance methods cover weighted drop spawning, damage and
 * flinching, grid line walks, rectangle-versus-collision-layer checks and health-bar drawing.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;

import java.lang.reflect.Array;

class Actor {
    /**
     * Set to baseFlag each time buildFormation gets a non-null leader.
     */
    static int messageTimer;
    static int levelOffset;
    /**
     * Shared output of computePath; every call replaces it, so a caller must copy it before any
     * other actor calls computePath.
     */
    static int[] pathBuffer;
    /**
     * Per-squad slices of actorList built by buildFormation for leaders; null until then and after
     * each reset.
     */
    static Actor[][] squadGroups;
    /**
     * The leader passed to the latest buildFormation call; removeFromQueue does nothing while it
     * is null.
     */
    static Actor focusActor;
    static int x;
    static int y;
    /**
     * Written by attackAt just before spawnEffect, so code run during that call can read the
     * direction.
     */
    public static int attackDir;
    private static int baseFlag;
    /**
     * Units spawned by buildFormation; only the first lastSlot entries are filled, and removal
     * leaves null holes rather than compacting.
     */
    static Actor[] actorList;
    static int lastSlot;
    /**
     * Unit count per type index, filled by buildFormation from the leader's allowed-type bits and
     * budget.
     */
    static int[] costWeights;
    /**
     * Counts buildFormation calls with a leader; Game.tickTimers runs on every such call except
     * the first.
     */
    static int score;
    int state;
    int prevState;
    /**
     * Meaning of each index depends on kind; for kind 1, drawHealthBar reads params[2] as health
     * and params[4] as its maximum.
     */
    int[] params;
    /**
     * Refreshed by updateRect(1); collisionBox is refreshed by updateRect(0).
     */
    int[] attackRect;
    int layer;
    int spawnId;
    int posY;
    int velocityX;
    int velocityY;
    int screenX;
    int screenY;
    int flags;
    int[] collisionBox;
    int kind;
    int posX;
    private int animMode;
    MapLayer animator;
    ScriptRunner fxRunner;
    Actor target3;
    /**
     * Four-int rectangle refreshed by updateRect(3) and tested by checkPathTo(3).
     */
    int[] bounds = new int[4];

    // 构建阵型（buildFormation方法）
    public static void buildFormation(Actor leader) {
        // Every call first clears all formation state, so a null leader leaves an empty list and
        // no squads.
        lastSlot = 0;
        for (int j = 0; j < actorList.length; j++) {
            actorList[j] = null;
        }
        for (int j = 0; j < costWeights.length; j++) {
            costWeights[j] = 0;
        }
        if (squadGroups != null) {
            for (int j = 0; j < squadGroups.length; j++) {
                for (int k = 0; k < squadGroups[j].length; k++) {
                    squadGroups[j][k] = null;
                }
                squadGroups[j] = null;
            }
            squadGroups = null;
        }
        focusActor = leader;
        if (leader != null) {
            // This decrement happens on every call, even when no allowed type is found and nothing
            // spawns.
            focusActor.params[2]--;
            messageTimer = baseFlag;
            if (score > 0) {
                Game.tickTimers();
            }
            score++;
            leader = focusActor;
            int firstType = 0;
            // Finds the lowest type index whose bit is set in params[7] and gives it params[3]
            // units; with no bit set, firstType becomes -1 and nothing spawns.
            while (true) {
                if (firstType >= costWeights.length) {
                    firstType = -1;
                    break;
                }
                if (hasBit(leader.params[7], 1 << firstType)) {
                    costWeights[firstType] = leader.params[3];
                    break;
                }
                firstType++;
            }
            if (firstType != -1) {
                // Below budget params[0], units are shifted out of the first type; otherwise the
                // first type alone gets params[0] / unitCosts[firstType] units.
                if (totalWeight() < leader.params[0]) {
                    int length = costWeights.length;
                    // Shift units from the first allowed type to later allowed types until the budget is met
                    redistribute:
                    while (true) {
                        int weightType = firstType + 1;
                        int weightSteps = 0;
                        while (true) {
                            if (weightType < length) {
                                if (!hasBit(leader.params[7], 1 << weightType)) {
                                    weightSteps++;
                                    weightType++;
                                    continue;
                                }
                                costWeights[firstType]--;
                                costWeights[weightType]++;
                                // An overshoot is undone and length is cut to this type, so later
                                // passes stop before it; an exact hit falls through to the exit
                                // test.
                                if (totalWeight() > leader.params[0]) {
                                    costWeights[firstType]++;
                                    costWeights[weightType]--;
                                    length = weightType;
                                } else if (totalWeight() != leader.params[0]) {
                                    weightType++;
                                    continue;
                                }
                            }
                            // Exits when the budget is met, when only disallowed types lie in
                            // range, or when no later type is left. Example: allowed types 0 and
                            // 2; after a move into type 2 overshoots, length becomes 2; the next
                            // pass skips type 1 (weightSteps 1), equals 2 - 1, and exits.
                            if (weightSteps != length - (firstType + 1) && firstType + 1 != length
                                    && totalWeight() != leader.params[0]) {
                                break;
                            }
                            break redistribute;
                        }
                    }
                } else {
                    costWeights[firstType] = leader.params[0] / UnitData.unitCosts[firstType];
                }
                for (int weightType = 0; weightType < costWeights.length; weightType++) {
                    for (int spawn = 0; spawn < costWeights[weightType]; spawn++) {
                        int spawnParam = leader.params[12];
                        Actor slot;
                        switch (weightType) {
                            case 0:
                                {
                                    // Type 0 picks soldier kind Game.randomRange(0, 1); types 5
                                    // and 6 both create a character.
                                    int soldierKind = Game.randomRange(0, 1);
                                    slot = createSoldier(leader.posX, leader.posY, soldierKind);
                                    break;
                                }
                            case 1:
                                slot = createSoldier(leader.posX, leader.posY, 2);
                                break;
                            case 2:
                                slot = createSoldier(leader.posX, leader.posY, 5);
                                break;
                            case 3:
                                slot = createSoldier(leader.posX, leader.posY, 1);
                                break;
                            case 4:
                                slot = createBuilder(leader.posX, leader.posY, 0);
                                break;
                            case 5:
                                slot = createCharacter(leader.posX, leader.posY);
                                break;
                            case 6:
                                slot = createCharacter(leader.posX, leader.posY);
                                break;
                            default:
                                slot = null;
                                break;
                        }
                        applySpawnParam(slot, spawnParam);
                        slot.spawnId = allocSerial();
                        slot.addFlags(52);
                        // The leader's params[11] plus levelOffset, passed through Game.capValue
                        // with 9, selects the stat value written below for each spawned kind.
                        int frame = lookupFrameIndex(slot, Game.capValue(leader.params[11] + levelOffset, 9), 0);
                        if (slot != null) {
                            switch (slot.kind) {
                                case 1:
                                    // For kind 1 this sets the same value as current and maximum
                                    // health, which drawHealthBar reads.
                                    slot.params[2] = frame;
                                    slot.params[4] = slot.params[2];
                                    break;
                                case 22:
                                    slot.params[1] = frame;
                                    slot.params[2] = slot.params[1];
                                    break;
                                case 41:
                                    slot.setDelay(frame);
                                    slot.params[2] = slot.params[1];
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Spawns beyond actorList's capacity are still created but are not kept in
                        // the list.
                        if (slot != null && lastSlot < actorList.length) {
                            actorList[lastSlot] = slot;
                            lastSlot++;
                        }
                    }
                }
                for (int j = 0; j < lastSlot; j++) {
                    // Swaps each filled slot with a random slot in 0..lastSlot-1, so squad
                    // membership below does not follow spawn-type order.
                    int swapIdx = Game.randomRange(0, lastSlot - 1);
                    Actor temp = actorList[j];
                    actorList[j] = actorList[swapIdx];
                    actorList[swapIdx] = temp;
                }
                if (leader.isLeader()) {
                    // Squad 0 becomes current; after the sort below it is the lightest squad, and
                    // removeFromQueue indexes squadGroups by this value.
                    leader.params[14] = 0;
                    int squadsCount = leader.params[15];
                    int unitsPerSquad = countAliveUnits() / squadsCount;
                    // Each row is {start index in actorList, unit count, summed weight}.
                    int[][] desc = (int[][]) Array.newInstance(int.class, new int[]{squadsCount, 3});
                    int inSquad = 0;
                    int squad = 0;
                    for (int j = 0; j < lastSlot; j++) {
                        Actor unit = actorList[j];
                        inSquad++;
                        // A new squad starts at each multiple of unitsPerSquad, and the last squad
                        // also takes the remainder. Example: 6 units and 3 squads give
                        // unitsPerSquad 2, starts 0, 2 and 4, each of size 2.
                        if (j % unitsPerSquad == 0) {
                            if (squad < squadsCount - 1 && inSquad >= unitsPerSquad) {
                                squad++;
                                inSquad = 0;
                            }
                            desc[squad][0] = j;
                            if (squad < squadsCount - 1) {
                                desc[squad][1] = unitsPerSquad;
                            } else {
                                desc[squad][1] = countAliveUnits() % squadsCount + unitsPerSquad;
                            }
                        }
                        int[] entry = desc[squad];
                        int prevWeight = entry[2];
                        int unitWeight;
                        // Kind 1 units weigh 1 to 5 depending on status, kind 22 weighs 6, kind 41
                        // weighs 15, and anything else weighs 0.
                        switch (unit.kind) {
                            case 1:
                                if (unit.isStatusIdle() || unit.isStatusMoving()) {
                                    unitWeight = 1;
                                } else if (unit.isStatusBusy()) {
                                    unitWeight = 3;
                                } else if (unit.isStatusDone()) {
                                    unitWeight = 4;
                                } else {
                                    unitWeight = 5;
                                }
                                break;
                            case 22:
                                unitWeight = 6;
                                break;
                            case 41:
                                unitWeight = 15;
                                break;
                            default:
                                unitWeight = 0;
                                break;
                        }
                        entry[2] = unitWeight + prevWeight;
                    }
                    // Order squads by total weight, lightest first
                    for (int j = 0; j < desc.length - 1; j++) {
                        for (int k = j + 1; k < desc.length; k++) {
                            if (desc[j][2] > desc[k][2]) {
                                int start = desc[j][0];
                                int size = desc[j][1];
                                int weight = desc[j][2];
                                desc[j][0] = desc[k][0];
                                desc[j][1] = desc[k][1];
                                desc[j][2] = desc[k][2];
                                desc[k][0] = start;
                                desc[k][1] = size;
                                desc[k][2] = weight;
                            }
                        }
                    }
                    // Each squad copies its contiguous run of actorList, so squadGroups and
                    // actorList hold the same Actor references.
                    squadGroups = new Actor[squadsCount][];
                    for (int j = 0; j < desc.length; j++) {
                        int startIdx = desc[j][0];
                        squadGroups[j] = new Actor[desc[j][1]];
                        for (int k = 0; k < desc[j][1]; k++) {
                            squadGroups[j][k] = actorList[startIdx];
                            startIdx++;
                        }
                    }
                    return;
                }
            }
        }
    }

    private static Actor createBuilder(int xcol, int ycol, int kind) {
        // Template for a kind 22 object: positions are converted with MathUtil.fromFixed,
        // params[7] is 1 for kind 1 and 50 otherwise, and params[17] is randomized between 16 and
        // 48.
        short[] params = new short[20];
        params[0] = (short) 22;
        params[1] = (short) -1;
        params[2] = (short) MathUtil.fromFixed(xcol);
        params[3] = (short) MathUtil.fromFixed(ycol);
        params[4] = (short) 0;
        params[5] = (short) 0;
        params[6] = (short) 20;
        params[9] = (short) 0;
        params[7] = kind == 1 ? (short) 1 : (short) 50;
        params[8] = (short) 0;
        params[10] = (short) -1;
        params[12] = (short) kind;
        params[14] = (short) -1;
        params[15] = (short) -1;
        params[13] = (short) -1;
        params[11] = (short) -1;
        params[17] = (short) Game.randomRange(16, 48);
        params[18] = (short) -1;
        return createObject(22, params);
    }

    // 从队列中移除单位（removeFromQueue方法）
    private static void removeFromQueue(Actor unit) {
        if (unit != null && focusActor != null) {
            for (int i = 0; i < lastSlot; i++) {
                if (actorList[i] == unit) {
                    actorList[i] = null;
                    break;
                }
            }
            if (focusActor.isLeader()) {
                int i2 = focusActor.params[14];
                for (int j = 0; j < squadGroups[i2].length; j++) {
                    if (squadGroups[i2][j] == unit) {
                        squadGroups[i2][j] = null;
                        return;
                    }
                }
            }
        }
    }

    private int[] computePath(boolean currentPossition) {
        // Uses the frame for the owner's animation row, or the animator's live frame when
        // currentPossition is true; with no frame rects it returns null.
        int tileId = this.animator.sequence.getAnimFrame(getOwnerY(), 0);
        if (currentPossition) {
            tileId = this.animator.getFrameId();
        }
        if (getSpriteSet().getFrameRectCount(tileId, -1) > 0) {
            pathBuffer = getSpriteSet().getFrameRects(getOwnerY(), currentPossition ? getSpriteFrame() : 0, 1, -1);
            // With flag 1 set, the first value of every four-int rect is negated in place in the
            // shared buffer.
            if (hasFlag(1)) {
                for (int j = 0; j < pathBuffer.length; j += 4) {
                    pathBuffer[j] = -pathBuffer[j];
                }
            }
        } else {
            pathBuffer = null;
        }
        return pathBuffer;
    }

    // 攻击
    private void attackAt(int x, int y, int i) {
        Actor.attackDir = i;
        spawnEffect(x, y, -1, true, false, this);
    }

    private void summonFrom(Actor x) {
        // Succeeds when a roll of Game.randomRange(0, 100) is below the percent in params[10].
        // Each index whose bit is set in params[9] and that isDropAllowed enters the bag
        // getCooldown(i) times; with counts 2 and 1 for indices 0 and 3, the bag holds 0, 0, 3.
        if (Game.randomRange(0, 100) < this.params[10]) {
            Game.resetBag(totalDropWeight());
            for (int i = 0; i < 10; i++) {
                if (hasBit(this.params[9], 1 << i) && isDropAllowed(i)) {
                    int weight = getCooldown(i);
                    for (int weight2 = 0; weight2 < weight; weight2++) {
                        Game.addToBag(new Integer(i));
                    }
                }
            }
            if (Game.bagSize() > 0) {
                Actor spawned = spawnActor(x.posX, x.posY, getAnimSpan(((Integer) Game.pickFromBag()).intValue()));
                // The drop inherits flag 512 and layer 70 only when the source actor x carries
                // flag 512.
                if (!(spawned == null || !x.hasFlag(512))) {
                    spawned.addFlags(512);
                    spawned.layer = 70;
                }
            }
        }
    }

    // 设置隐藏
    private void setHidden(boolean enable) {
        TileMap ss = this.animator.sequence;
        if (enable) {
            // Sets or clears bit 16384 of the sequence's cacheStamp; -16385 is the mask with only
            // that bit cleared.
            ss.cacheStamp |= 16384;
        } else {
            ss.cacheStamp &= -16385;
        }
    }

    /**
     * Replaces the first %s in the message with the second parameter; a message whose first %
     * is not followed by s becomes empty.
     */
    static String fillPlaceholder(String msg, String data) {
        String result = "";
        // Because the second search starts at i, start always equals i. Example: "Got %s" with "5"
        // becomes "Got 5", and only the first placeholder is replaced.
        int i = msg.indexOf(37);
        if (i >= 0) {
            int start = msg.indexOf(37, i);
            if (msg.charAt(start + 1) == 's') {
                result = new StringBuffer().append(msg.substring(0, start)).append(data).toString() +
                        msg.substring(start + 2, msg.length());
            }
            msg = result;
        }
        return msg;
    }

    private void applyMove(int x, int y, int i) {
        // Same as advanceMove except that the offset comes from the argument, and stepCoordinate
        // is called with attempts 0.
        setSequence(stepCoordinate(x, 0, i), y);
    }

    private void markTileOf(Actor x) {
        if (x != null) {
            // Ignores a null actor; otherwise passes that actor's position to setHeading.
            setHeading(x.posX, x.posY);
        }
    }

    public static Actor createSoldier(int xcol, int ycol, int kind) {
        // Template for a kind 1 object: params[7] is 40 for kind 2, 50 for kind 5 and 60
        // otherwise, replaced by 10 in easy mode.
        short[] params = new short[23];
        params[0] = (short) 1;
        params[1] = (short) -1;
        params[2] = (short) MathUtil.fromFixed(xcol);
        params[3] = (short) MathUtil.fromFixed(ycol);
        params[4] = (short) 0;
        params[5] = (short) 0;
        params[6] = (short) 20;
        params[9] = (short) 0;
        if (kind == 2) {
            params[7] = 40;
        } else if (kind == 5) {
            params[7] = 50;
        } else {
            params[7] = 60;
        }
        if (Game.isEasyMode()) {
            params[7] = 10;
        }
        params[11] = -1;
        params[8] = 0;
        params[12] = (short) kind;
        params[14] = (short) -1;
        params[15] = (short) -1;
        params[10] = (short) -1;
        params[13] = (short) -1;
        params[16] = (short) -1;
        params[18] = 1;
        params[19] = 0;
        params[20] = (short) Game.randomRange(16, 48);
        params[21] = 0;
        params[22] = (short) -1;
        return createObject(1, params);
    }

    private void seekTargets(boolean attackFire) {
        // The player is handled only while on this actor's layer, so a player who leaves the layer
        // stays linked through attacker and target3.
        if (sharesLayer(this, Game.player)) {
            updateRect(0);
            if (attackFire && !Game.player.isFrozen() && Game.player.animMode <= 0 && !Game.isEmptyRect(this.collisionBox)
                    && Game.rectsOverlap(Game.player.attackRect, this.collisionBox)) {
                // The angle from the player toward this actor is scaled by 768 and passed through
                // MathUtil.fromFixed, so both are pushed the same way.
                int angle = MathUtil.angleOf(this.posX - Game.player.posX, this.posY - Game.player.posY);
                this.velocityX = MathUtil.fromFixed(MathUtil.cos(angle) * 768);
                this.velocityY = MathUtil.fromFixed(MathUtil.sin(angle) * 768);
                // A player in state 5 keeps its own velocity but is still linked to this actor.
                if (Game.player.state != 5) {
                    Game.player.velocityX = this.velocityX;
                    Game.player.velocityY = this.velocityY;
                }
                Game.player.attacker = this;
                Game.player.target3 = this;
            } else if (Game.player.attacker == this) {
                Game.player.attacker = null;
                Game.player.target3 = null;
                Game.player.clearVelocity();
            }
        }
        int i2 = 0;
        while (i2 < Game.unitCount) {
            Actor unit = Game.units[i2];
            // Only kind 1 units that are not ignored, held or visible are pushed. Any other unit
            // still pointing at this actor through target3 is released.
            if (unit.kind == 1 && !isIgnored(unit) && !unit.isStatusHeld() && !unit.isVisible()) {
                updateRect(0);
                if (sharesLayer(this, unit)) {
                    unit.updateRect(1);
                    if (attackFire && !Game.isEmptyRect(this.collisionBox) && Game.rectsOverlap(unit.attackRect, this.collisionBox)) {
                        int angle = MathUtil.angleOf(this.posX - unit.posX, this.posY - unit.posY);
                        this.velocityX = MathUtil.fromFixed(MathUtil.cos(angle) * 768);
                        this.velocityY = MathUtil.fromFixed(MathUtil.sin(angle) * 768);
                        unit.velocityX = this.velocityX;
                        unit.velocityY = this.velocityY;
                        unit.target3 = this;
                        // Action 61 is started only once, so repeat overlaps do not restart it.
                        if (unit.kind == 1 && unit.state != 61) {
                            unit.startAction(61);
                        }
                    }
                }
            } else if (unit.target3 == this) {
                unit.target3 = null;
            }
            i2++;
        }
    }

    // 完成动作（finishAction方法）
    private void finishAction(boolean killed) {
        if (killed) {
            // A kill spawns an effect from slot 3's values, copies flag bits 512 and 1024, and
            // shakes the screen. Either path ends with kill().
            Actor effect = Game.createEffect(countSlot(3), sumSlot(3), 35, 2);
            effect.addFlags(this.flags & 1536);
            Game.onBlast();
            Game.startShake(3, 3, 16);
            // On a kill, the link in params[4] is cleared only for owner row 4; without a kill it
            // is cleared whenever linkTarget succeeds.
            if (getOwnerY() == 4 && linkTarget(this.params[4], false)) {
                this.params[4] = -1;
            }
        } else {
            attackAt(this.posX, this.posY, 2);
            if (linkTarget(this.params[4], false)) {
                this.params[4] = -1;
            }
        }
        kill();
    }

    private void advanceMove(int x, int y, int i) {
        // Gives the same results as stepCoordinate with params[2] as the offset. Example: i 0,
        // offset 6, x 10 gives x 12 with selection on.
        int xOffset = this.params[2];
        if (i == 0) {
            if (xOffset < 5) {
                x += xOffset;
                setSelected(false);
            } else {
                x = (x + 8) - xOffset;
                setSelected(true);
            }
        } else if (i == 1) {
            if (xOffset < 3 || xOffset > 5) {
                if (xOffset == 2) {
                    x++;
                    setSelected(false);
                } else if (xOffset == 6) {
                    x++;
                    setSelected(true);
                } else {
                    setSelected(false);
                }
            } else {
                x += 2;
                setSelected(false);
            }
        } else if (xOffset < 5) {
            setSelected(false);
        } else {
            setSelected(true);
        }
        setSequence(x, y);
    }

    private void takeDamage(int meleeDamage, int source, int enabled) {
        // Damage applies only while params[0] is positive, with no route, outside states 0 and 15,
        // and with enabled non-zero. Once health reaches 0 and state 15 starts, later hits are
        // ignored.
        boolean takeDamage = this.params[0] > 0 && !hasRoute() && this.state != 0 && this.state != 15;
        if (takeDamage && enabled != 0) {
            boolean canFlinch;
            this.params[0] = this.params[0] - meleeDamage;
            if (this.params[0] <= 0) {
                startSubAction(15);
            } else {
                // States 3 and 6 through 14 never flinch, and source 21 never causes a flinch; all
                // other hits that leave health above 0 start sub-action 3.
                if (this.state == 3 || this.state == 6 || this.state == 7 || this.state == 8 || this.state == 9) {
                    canFlinch = false;
                } else if (this.state == 10 || this.state == 11 || this.state == 12 || this.state == 13) {
                    canFlinch = false;
                } else {
                    if (this.state == 14) {
                        canFlinch = false;
                    } else {
                        canFlinch = true;
                    }
                }
                if (canFlinch && source != 21) {
                    startSubAction(3);
                }
            }
            // Runs after every applied hit, including the killing one.
            assignSlotAnimation(0);
        }
    }

    private static boolean hasBit(int varA, int varB) {
        return (varA & varB) != 0;
    }

    private static boolean checkBits(int varA, int varB) {
        // Tests whether the cell hits Game.collisionLayer.
        return Game.tileHitsLayer(varA, varB, Game.collisionLayer);
    }

    private boolean tryAbility(int id, int damages) {
        // Follows summonFrom's bag logic but reads the bit mask from params[damages] of a kind 17
        // actor found by id, and spawns at this actor's position. The result is always false.
        if (id >= 0) {
            Actor source = Game.findActor(id);
            if (!(source == null || source.kind != 17)) {
                Game.resetBag(totalDropWeight());
                for (int i = 0; i < 10; i++) {
                    if (hasBit(source.params[damages], 1 << i) && isDropAllowed(i)) {
                        int weight = getCooldown(i);
                        // The id parameter is reused as the loop counter once the lookup is done.
                        for (id = 0; id < weight; id++) {
                            Game.addToBag(new Integer(i));
                        }
                    }
                }
                if (Game.bagSize() > 0) {
                    Actor spawned = spawnActor(this.posX, this.posY, getAnimSpan(((Integer) Game.pickFromBag()).intValue()));
                    if (!(spawned == null || !hasFlag(512))) {
                        spawned.addFlags(512);
                        spawned.layer = 70;
                    }
                }
            }
        }
        return false;
    }

    private boolean isBlockedAt(int xfp, int yfp) {
        // Shifting right by 8 drops the fraction bits before the tile lookup; the result is
        // isActionAllowed's answer for that tile.
        return isActionAllowed(Game.tileAt(xfp >> 8, yfp >> 8));
    }

    private void updateFacing(int x, int y) {
        int i = scaledDistance(x - this.posX, y - this.posY);
        // applyStateChange reruns only when the value from scaledDistance changes, not on every
        // call.
        if (this.params[4] != i) {
            this.params[4] = i;
            applyStateChange(this.state);
        }
    }

    public final void setState(int newState) {
        // Setup runs before state is assigned, so code called here still sees the old state in
        // this.state.
        switch (newState) {
            case 2:
                Game.playSound(16);
                if (hasSlotMatch(3)) {
                    Game.associatedTrigger = -1;
                    Game.runStep();
                }
                // A params[2] of -1 makes params[1] Integer.MAX_VALUE; otherwise params[2] is
                // copied into it.
                if (params[2] == -1) {
                    params[1] = Integer.MAX_VALUE;
                } else {
                    params[1] = params[2];
                }
                // A positive params[6] starts a new ScriptRunner for that id, replacing any
                // earlier fxRunner.
                if (params[6] > 0) {
                    fxRunner = new ScriptRunner();
                    fxRunner.start(ScriptRunner.indexOfId(params[6]), null);
                    fxRunner.reset();
                    tickBubble();
                }
                break;
            case 3:
                this.params[3] = this.params[4];
                break;
            default:
                break;
        }
        this.prevState = this.state;
        this.state = newState;
    }

    final void addFlags(int flag) {
        this.flags |= flag;
    }

    final int getStat(int idx) {
        return this.params[idx];
    }

    final int stepCoordinate(int val, int attempts, int offset) {
        // With attempts 0, offset 5 or more moves val to val + 8 - offset with selection on;
        // smaller offsets add the offset. Example: val 10 with offset 6 gives 12; with offset 3 it
        // gives 13.
        if (attempts == 0) {
            if (offset >= 5) {
                setSelected(true);
                val = val + 8 - offset;
            } else {
                setSelected(false);
                val += offset;
            }
        } else {
            // With attempts 1, offsets 3 to 5 add 2, offsets 2 and 6 add 1 with selection on only
            // for 6, and other offsets leave val unchanged.
            if (attempts == 1) {
                if (offset >= 3 && offset <= 5) {
                    val += 2;
                } else {
                    if (offset != 2) {
                        if (offset == 6) {
                            val++;
                            setSelected(true);
                            return val;
                        }
                        setSelected(false);
                        return val;
                    }
                    val++;
                }
            } else if (offset >= 5) {
                setSelected(true);
                return val;
            }
            setSelected(false);
        }
        return val;
    }

    public final void drawHealthBar(CanvasPainter g) {
        // No bar is drawn with flag 64 set, when the actor is inactive or visible, or when an open
        // popup coincides with Game.hideBars.
        if (!hasFlag(64) && isActive2() && !isVisible()
                && (Game.activePopup == null || !Game.activePopup.isOpen() || !Game.hideBars)) {
            int x = this.screenX - 17;
            int y2 = this.screenY;
            int healthwidth = 35;
            int healthheight = 3;
            int barColor = 65280;
            int maxHealth;
            int health;
            switch (this.kind) {
                case 1:
                    y2 -= 60;
                    health = this.params[2];
                    maxHealth = this.params[4];
                    break;
                case 12:
                    if (hasFlagBit2() && !hasFlagBit4() || hasFlagBit1()) {
                        return;
                    }
                    y2 += 8;
                    health = this.params[0];
                    maxHealth = this.params[1];
                    break;
                case 14:
                    y2 -= 60;
                    health = this.params[0];
                    maxHealth = this.params[1];
                    break;
                // Kind 20 draws a larger 110 by 10 bar at fixed screen position 65, 300 instead of
                // following the actor.
                case 20:
                    health = this.params[8];
                    maxHealth = this.params[9];
                    healthwidth = 110;
                    healthheight = 10;
                    x = 65;
                    y2 = 300;
                    break;
                case 39:
                    health = this.params[6];
                    maxHealth = this.params[5];
                    // Kind 39 sizes the bar to its attack rect's width and centers it using the
                    // scroll offset; with an empty rect it keeps the default placement.
                    updateRect(1);
                    if (!Game.isEmptyRect(this.attackRect)) {
                        healthwidth = MathUtil.fromFixed(this.attackRect[2] - this.attackRect[0]);
                        int centerX = midpoint(this.attackRect);
                        int centerY = midpoint2(this.attackRect);
                        x = (centerX >> 8) - MapLayer.getScrollX() - healthwidth / 2;
                        y2 = (centerY >> 8) - MapLayer.getScrollY();
                    }
                    break;
                default:
                    maxHealth = 0;
                    health = 0;
                    break;
            }
            if (maxHealth > 0 && health > 0) {
                g.setColor(16777215);
                g.fillRect(x, y2, healthwidth, healthheight);
                g.setColor(0);
                g.drawRectOutline(x, y2, healthwidth, healthheight);
                // The fill is red at or below a third of maximum, else green. Example: width 35,
                // health 10, max 30 gives 34 * 10 / 30 = 11 pixels, shown in red.
                g.setColor(health <= maxHealth / 3 ? 16711680 : barColor);
                int healthbarlen = ((healthwidth - 1) * health) / maxHealth;
                // One pixel shorter so the fill sits inside the outline; the width is at least 1
                // pixel, so a nearly empty bar stays visible.
                healthheight--;
                g.fillRect(x + 1, y2 + 1, healthbarlen == 0 ? 1 : healthbarlen, healthheight);
            }
        }
    }

    final void interactWith(Actor tgt, int range, int speed, int fx, int fy, int arg4Check) {
        // Delegates with -1 and true fixed as the last two arguments.
        applyActionToObject(tgt, range, speed, fx, fy, arg4Check, -1, true);
    }

    boolean hasLineOfSight(int originx, int originy, int targetx, int targety, int arg4Checker) {
        // Coordinates are shifted down by 8 and divided by 20 to get grid cells, and the walk
        // checks those cells.
        int x0 = (originx >> 8) / 20;
        int x1 = (targetx >> 8) / 20;
        int y0 = (originy >> 8) / 20;
        int y1 = (targety >> 8) / 20;
        int dx = x1 - x0;
        int dy = y1 - y0;
        int sx;
        if (dx < 0) {
            sx = -1;
            dx = -dx;
        } else {
            sx = 1;
        }
        int sy;
        if (dy < 0) {
            dy = -dy;
            sy = -1;
        } else {
            sy = 1;
        }
        // Walk the grid cells between the two points, checking each one
        if (dx > dy) {
            int err = dx >> 1;
            while (x0 != x1) {
                if (checkCondition(arg4Checker, x0, y0)) {
                    return true;
                }
                // A checker of 2 or more tests only the starting cell.
                if (arg4Checker >= 2) {
                    return false;
                }
                x0 += sx;
                err += dy;
                if (err > dx) {
                    y0 += sy;
                    err -= dx;
                }
            }
        } else {
            int err = dy >> 1;
            while (y0 != y1) {
                if (checkCondition(arg4Checker, x0, y0)) {
                    return true;
                }
                if (arg4Checker >= 2) {
                    return false;
                }
                y0 += sy;
                err += dx;
                if (err > dy) {
                    x0 += sx;
                    err -= dy;
                }
            }
        }
        return false;
    }

    final boolean checkPathTo(int checkType) {
        boolean searchResult = false;
        // Types 0 and 1 skip an empty rect and return false; type 3 tests bounds without that
        // check; any other type returns false.
        switch (checkType) {
            case 0:
                updateRect(0);
                if (!Game.isEmptyRect(this.collisionBox)) {
                    searchResult = Game.rectHitsLayer(this.collisionBox, Game.collisionLayer);
                }
                break;
            case 1:
                updateRect(1);
                if (!Game.isEmptyRect(this.attackRect)) {
                    searchResult = Game.rectHitsLayer(this.attackRect, Game.collisionLayer);
                }
                break;
            case 3:
                updateRect(3);
                searchResult = Game.rectHitsLayer(this.bounds, Game.collisionLayer);
                break;
            default:
                break;
        }
        return searchResult;
    }
}
