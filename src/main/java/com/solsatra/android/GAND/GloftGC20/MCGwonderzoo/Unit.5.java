package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

final class Unit {
    public static Unit[] instances;
    public static int capacity;
    static int actionCode;
    static int actionTime;
    public static int[][] scriptTable;
    static int actionType;
    public static int[][] actionTable;
    public static int[][] animTables;
    public static int[][] stateTable;
    public static int[][] behaviorTable;
    static int[] scratchBuffer = new int[20];
    static Animator[] partPool;
    static int[] partIndices;
    static int focusIndex;
    static int sharedValue;
    static int[] resultBuffer;
    static int[] regionBounds;
    static Unit clickedUnit;
    static Unit selectedUnit;
    private static int[] kindBase;
    private static int[][] actionTable2;
    static final int[][][] menuActions;
    public int speed;
    private int offsetX;
    private int offsetY;
    private int maxCooldown;
    private int cooldown2;
    private int[] anchorOffset;
    public int cellsWide = 1;
    private int cellsTall = 1;
    Animator[] parts = null;
    public int collisionFlag = 0;
    private int[] screenBounds = new int[4];
    private int palette = -1;
    public int displayMode = 0;
    private int labelIndex = -1;
    public int typeIndex;
    int[] stats;
    public int kind2;
    public int flags;
    public int posX;
    public int posY;
    int spriteIndex;
    int anchorOffsetY;
    int state;
    private int kind;
    int cooldown;
    private int extraIndex;

    private void drawWithBounds() {
        int screenX = Game.toScreenX(posX);
        int screenY = Game.toScreenY(posY);
        // Footprint in pixels is 32 per cell wide and 8 per cell tall. For example, 2x1 cells give
        // width 64 and height 8. The top edge reaches a further 48 above the height. Bounds are
        // stored as left, top, right, bottom.
        int width = cellsWide << 5;
        int height = cellsTall << 3;
        screenBounds[0] = screenX;
        screenBounds[1] = screenY - height - 48;
        screenBounds[2] = screenX + width;
        screenBounds[3] = screenY + height;
        // The sprite is shared, so its palette is saved and restored around the draw; otherwise
        // later draws of the same sprite would keep this unit's palette.
        int oldPalette = Game.sprites[spriteIndex].currentPalette;
        Game.sprites[spriteIndex].setPalette(palette);
        Game.sprites[spriteIndex].drawCell(Game.graphics, anchorOffsetY, Game.toScreenX(posX), Game.toScreenY(posY), 0);
        Game.sprites[spriteIndex].setPalette(oldPalette);
        // The overlay sprite, at stateTable column 4 plus 149, is drawn only once stats[4] reaches
        // the threshold in column 9.
        int threshold = stateTable[typeIndex][9];
        if (stats[4] >= threshold) {
            Game.sprites[stateTable[typeIndex][4] + 149].drawCell(Game.graphics, stats[5], Game.toScreenX(posX), Game.toScreenY(posY), 0);
        }
    }

    private void drawWorldSprites() {
        Game.drawSpriteAt(Game.sprites[spriteIndex], anchorOffsetY, posX, posY);
        Game.drawSpriteAt(Game.sprites[stateTable[typeIndex][4] + 149], stats[5], posX, posY);
    }

    private void drawFirstPart() {
        if (parts[0].cacheStamp != -1) {
            Animator part = parts[0];
            int x0 = Game.toScreenX(posX);
            int y0 = Game.toScreenY(posY);
            part.posX = x0;
            part.posY = y0;
            Game.drawPart(parts[0]);
        }
    }

    private void drawSecondPart() {
        if (parts[1] != null) {
            Animator part = parts[1];
            int x0 = Game.toScreenX(posX + stats[0]);
            int y0 = Game.toScreenY(posY + stats[1]);
            part.posX = x0;
            part.posY = y0;
        }
        // Display mode 1 draws the cooldown bar in place of parts[1].
        if (displayMode == 1) {
            cancelAction();
        } else if (stats[2] != -1) {
            Game.pushState();
            Game.drawPart(parts[1]);
            Game.popState();
        }
    }

    private void drawPartAndUpdateBounds() {
        Animator part = parts[1];
        int x0 = Game.toScreenX(posX);
        int y0 = Game.toScreenY(posY);
        part.posX = x0;
        part.posY = y0;
        Game.drawPart(part);
        Animator drawn = parts[1];
        // Bounds are refreshed only when the part has a valid cache stamp; otherwise the previous
        // bounds are kept.
        if (drawn.cacheStamp >= 0) {
            screenBounds = Game.getPartBounds(drawn, drawn.posX, drawn.posY);
        }
    }

    /**
     * Picks a table value by category code. If the row's flag column is non-negative and that flag
     * is set, it returns the alternate column; otherwise the default column. Unknown codes return
     * -1. The >= 0 test runs first, so isFlagSet is never asked about a negative flag.
     */
    static final int clampInt(int n, int idx) {
        int ret = -1;

        switch (n) {
        case 101:
            ret = behaviorTable[idx][2];
            break;
        case 41:
            ret = stateTable[idx][7] >= 0 &&
                Game.isFlagSet(stateTable[idx][7]) ?
                stateTable[idx][8] : stateTable[idx][5];
            break;
        case 40:
            ret = actionTable[idx][6] >= 0 &&
                Game.isFlagSet(actionTable[idx][6]) ?
                actionTable[idx][7] : actionTable[idx][4];
            break;
        case 39:
            ret = animTables[idx][5] >= 0 &&
                Game.isFlagSet(animTables[idx][5]) ?
                animTables[idx][6] : animTables[idx][3];
            break;
        case 38:
            ret = scriptTable[idx][5] >= 0 &&
                Game.isFlagSet(scriptTable[idx][5]) ?
                scriptTable[idx][6] : scriptTable[idx][3];
            break;
        }
        return ret;
    }

    private void decayStat(int idx, boolean nullBuffer) {
        // When nullBuffer is true, the pending speed is subtracted once and then cleared, so it is
        // not applied again.
        stats[idx] -= Game.frameTime;
        if (nullBuffer) {
            stats[idx] -= speed;
            speed = 0;
        }
    }

    static Unit findNearby(int x, int y) {
        return findFirst(x, y, Game.side, -1);
    }

    private void drawByQuadrant() {
        int states = 0;

        if (stats[6] == 1) {

            final int cx = Game.clipX(Game.graphics);
            final int cy = Game.clipY(Game.graphics);
            final int cw = Game.clipWidth(Game.graphics);
            final int ch = Game.clipHeight(Game.graphics);

            // Clips drawing to the rows above posY while parts[0] is repositioned and cleared. The
            // caller's clip is saved first and restored after.
            Game.setClip(Game.graphics, 0, 0, 240, posY);
            parts[0].posX = posX;
            parts[0].posY = posY - 12 - stats[4];
            parts[0].clear();
            Game.setClip(Game.graphics, cx, cy, cw, ch);

        }

        parts[1].posX = posX;
        parts[1].posY = posY;
        parts[1].clear();

        // marker frame depends on the screen region the unit stands in
        quadrant: {
            if (posY < 80) {
                if (posX <= 80) {
                    Game.sprites[6].drawCell(Game.graphics, 11, posX, posY, states);
                } else if (posX >= 80) {
                    if (posX <= 160) {
                        Game.sprites[6].drawCell(Game.graphics, 12, posX, posY, states);
                    } else {
                        Game.sprites[6].drawCell(Game.graphics, 13, posX, posY, states);
                    }
                } else {
                    Game.sprites[6].drawCell(Game.graphics, 13, posX, posY, states);
                }
            } else {
                if (posY > 80 && posY <= 160) {
                    if (posX < 80) {
                        Game.sprites[6].drawCell(Game.graphics, 14, posX, posY, states);
                        break quadrant;
                    }
                    if (posX >= 80 && posX <= 160) {
                        Game.sprites[6].drawCell(Game.graphics, 15, posX, posY, states);
                        break quadrant;
                    }
                    Game.sprites[6].drawCell(Game.graphics, 16, posX, posY, states);
                    break quadrant;
                }
                if (posY > 160) {
                    if (posY <= 213) {
                        if (posX < 80) {
                            Game.sprites[6].drawCell(Game.graphics, 17, posX, posY, states);
                        } else if (posX >= 80) {
                            if (posX <= 160) {
                                Game.sprites[6].drawCell(Game.graphics, 18, posX, posY, states);
                            } else {
                                Game.sprites[6].drawCell(Game.graphics, 19, posX, posY, states);
                            }
                        } else {
                            Game.sprites[6].drawCell(Game.graphics, 19, posX, posY, states);
                        }
                    } else {
                        Game.sprites[6].drawCell(Game.graphics, 20, posX, posY, states);
                    }
                } else {
                    Game.sprites[6].drawCell(Game.graphics, 20, posX, posY, states);
                }
            }
        }

        // Shows the marker only in the last 100 of every 300 units of stats[2]. For example, 250
        // draws it and 420 (remainder 120) does not.
        if (displayMode == 5 && stats[2] % 300 >= 200) {

            Game.sprites[17].drawCell(Game.graphics, 0, posX, posY - 12, states);
        }
    }

    private void drawIcon() {
        // stats[4] == 1 takes priority over stats[3] == 1.
        int itemIndex = stats[4] == 1 ? 2 : stats[3] == 1 ? 1 : 0;

        if (stats[6] != 100) {
            // Push and pop of slot 13 use the same stats[6] != 100 test, so they stay paired as
            // long as stats[6] is unchanged in between.
            Game.pushSlot(13);
            Game.slotTable[13][1] = stats[6];
        }

        Game.sprites[19].drawCell(Game.graphics, itemIndex, posX, posY, 0);
        if (stats[3] == 1 || stats[4] == 1) {
            Game.sprites[spriteIndex].drawCell(Game.graphics, anchorOffsetY, posX, posY, 0);
        }

        if (stats[6] != 100) {
            Game.popSlot(13);
        }

        if (Game.mode == 2) {
            Game.sprites[19].drawCell(Game.graphics, 4, Game.hudX, Game.hudY, 0);
        }
    }

    private void drawItemList() {
        Game.loadRegion(regionBounds, 46, 5);

        // Item stride is region width plus 1 plus a 20 px gap. For example, bounds 0..39 give 60
        // px per item.
        int y = regionBounds[2] - regionBounds[0] + 1 + 20;
        int itemQuantity = stats[1];

        for (int i = 0; i < itemQuantity; i++) {
            int x = i * y;
            // Items before focusIndex get flag 2, the focused item 0, and later items 1.
            Game.setRegionFlag(46, 5, i < focusIndex ? 2 : i == focusIndex ? 0 : 1);
            Game.setRegionPos(46, 5, x, 0);
            // Each type owns three consecutive animators in partPool (see initParts); times 3
            // selects the first of them.
            int idx = partIndices[i] * 3;
            partPool[idx].sprite.drawCell(Game.graphics, 0, x + Game.regionTable[46][5][2], Game.regionTable[46][5][3], 0);
        }
    }

    private void initParts() {
        // Guarantees stats indices 0..16 exist before use. A longer existing array is kept.
        if (stats == null || stats.length < 17) {
            stats = new int[17];
        }
        allocParts(3);
        for (int j = 0; j < 3; j++) {
            int idx = typeIndex * 3 + j;
            parts[j] = partPool[idx];
        }

        stats[12] = 0;
        setPendingTarget(1);
    }

    private void initPlacement() {
        cellsWide = cellsTall = 1;
        spriteIndex = behaviorTable[typeIndex][1] + 108;
        anchorOffsetY = 15;
        collisionFlag = Game.side;
        Game.locate(collisionFlag, posX, posY);
        initPosition(collisionFlag, Game.locateX, Game.locateY);
        Game.fillFrameInfo(Game.sprites[spriteIndex], anchorOffsetY, scratchBuffer, 0, 0, 0, true);
        stats[0] = scratchBuffer[0];
        stats[1] = scratchBuffer[1];
        enqueue(this);
        flags |= 0x2000;
        state = 0;
    }

    private void updateOffset() {
        switch (kind2) {
            case 40:
            case 41:
            case 38:
                offsetX = stats[0];
                offsetY = stats[1];
                break;
            case 39:
                // Kind 39 reads stats[40] and stats[41], so its stats must hold at least 42
                // entries. The default branch needs anchorOffset to be set.
                offsetX = stats[40];
                offsetY = stats[41];
                break;
            default:
                offsetX = anchorOffset[0];
                offsetY = anchorOffset[1];
                break;

        }
    }

    private void decayDrain() {
        // Drops by a fixed 50 per call and stops at 0. speed is cleared on every call, even when
        // there is no cooldown.
        if (cooldown > 0) {
            cooldown -= 50;
            if (cooldown <= 0) {
                cooldown = 0;
            }
        }
        speed = 0;
    }

    private void cancelAction() {
        Sprite satelite = Game.sprites[33];
        updateOffset();

        final int x0 = Game.toScreenX(posX + offsetX);
        final int y0 = Game.toScreenY(posY + offsetY);

        readBounds(satelite, Game.boundsScratch);

        // The bar is drawn in three cells: full background (frame 0), fill clipped to width alt
        // (frame 1), and an end cap at the fill edge (frame 2). alt = val - cooldown * val /
        // extraIndex, e.g. val 40, cooldown 250, extraIndex 1000 gives 40 - 10 = 30. extraIndex
        // must be nonzero.
        int val = Game.boundsScratch[2] - Game.boundsScratch[0];
        int alt = val - cooldown * val / extraIndex;

        int others = Game.boundsScratch[3] - Game.boundsScratch[1];

        Game.pushState();
        satelite.drawCell(Game.graphics, 0, x0, y0, 0);
        Game.setClip(Game.graphics, x0 + Game.boundsScratch[0], 0, alt, 320);
        satelite.drawCell(Game.graphics, 1, x0, y0, 0);
        // Restores the full 240x320 clip so the end cap and label are not cut by the fill clip.
        Game.setClip(Game.graphics, 0, 0, 240, 320);
        satelite.drawCell(Game.graphics, 2, alt + (Game.boundsScratch[0] + x0), y0, 0);
        int lastid = Game.font.currentPalette;
        Game.font.setPalette(0);
        Game.font.drawString(Game.graphics, Game.getText(kind + 227), x0, y0 - others - 1, 33);
        Game.font.setPalette(lastid);

        Game.popState();
    }

    static Unit findAttackable(int team, int depth) {
        Unit entity = findFirst(39, team, depth, -1);
        // Returns null when nothing is found, when the unit is the focus unit with flag 0x200 set,
        // when stats[0] is 2 or more, or when stats[1] exceeds animTables column 7.
        return entity == null || Game.focusUnit == entity && ((Game.focusUnit.flags & 0x200) != 0x00) || (2 - entity.stats[0]) <= 0 || animTables[entity.typeIndex][7] - entity.stats[1] < 0 ? null : entity;
    }

    private void startDying() {
        dispatchUpdate(-1);

        switch (kind2) {
        case 40:
            Game.setFlag(20, false);
            break;
        case 39:
            Game.setFlag(23, false);
            break;
        case 41:
            Game.setFlag(44, false);
        break;
        }
        // The flag cleared depends on kind 40, 39 or 41; other kinds clear none. Subtype 11 is
        // then set with 3000 and state 14 entered.
        setSubtype(11, 3000);
        setPendingTarget(1);
        state = 14;
    }

    static Unit findAlive(int team, int depth) {
        Unit c = findFirst(39, team, depth, -1);
        return c == null || !c.hasDrawFlags() ? null : c;
    }

    private void respawn() {
        Game.clearSlot(0);
        Game.clearSlot(4);
        Game.setSlotRange(29, -1, -1, -1);
        // Lives never go below 0. Reaching 0 schedules stage[4] as the next scene and shows
        // message text 161.
        if (--Game.lives <= 0) {
            Game.lives = 0;
            Game.nextScene = Game.stage[4];
            Game.showMessage(13, Game.getText(161), 19, true);
        }

        dispatchUpdate(-1);
        setStat(this, 1, Game.stage[6]);
        setStat(this, 0, Game.stage[5]);
        setPendingTarget(0);
        state = 15;
        // Clearing again here leaves slots 0 and 4 empty on return, whatever the calls above
        // wrote.
        Game.clearSlot(0);
        Game.clearSlot(4);
    }

    static Unit findReadyAt(int team, int depth) {
        Unit entity = findFirst(39, team, depth, -1);
        return entity == null || !(entity.kind2 == 39 && entity.state == 11) ? null : entity;
    }

    /**
     * Same flag rule as clampInt, but a set flag yields 1. Unknown codes yield -1, so the initial
     * 1 is always overwritten.
     */
    static final int getAltValue(int n, int idx) {
        int value = 1;

        switch (n) {
        case 101:
            value = behaviorTable[idx][3];
            break;
        case 41:
            value = stateTable[idx][7] >= 0 &&
                Game.isFlagSet(stateTable[idx][7]) ? 1 : stateTable[idx][6];
            break;
        case 40:
            value = actionTable[idx][6] >= 0 &&
                Game.isFlagSet(actionTable[idx][6]) ? 1 : actionTable[idx][5];
            break;
        case 39:
            value = animTables[idx][5] >= 0 &&
                Game.isFlagSet(animTables[idx][5]) ? 1 : animTables[idx][4];
            break;
        case 38:
            value = scriptTable[idx][5] >= 0 &&
                Game.isFlagSet(scriptTable[idx][5]) ? 1 : scriptTable[idx][4];
            break;
        default:
            value = -1;
            break;
        }
        return value;
    }

    public static int computeDamage(int x, int y, int w, int h) {
        // Returns the first of the two worlds (0, then 1) where a w by h area at the located cell
        // fits, or -1 if neither fits. For example, w 2 needs locateX + 1 below the size.
        for (int i = 0; i < 0x02; i++) {
            Game.locate(i, x, y);
            if (Game.locateX >= 0 && Game.locateX + w - 1 < Game.worldSize[i][1] &&
                    Game.locateY >= 0 && Game.locateY + h - 1 < Game.worldSize[i][1]) {
                return i;
            }
        }
        return -1;
    }

    private int getAttack(boolean hasDec, boolean hasSprite) {

        int altValue = 0;
        if (hasSprite) {
            altValue += stats[18];
        }

        // stats[3] of 1 adds 15 and 2 adds 25. A stats[0] + stats[1] total of 2, 3 or 4 then adds
        // animTables column 29, 30 or 31; other totals add nothing.
        if (hasDec && stats[3] != 0) {
            if (stats[3] == 1) {
                altValue += 15;
            } else if (stats[3] == 2) {
                altValue += 25;
            }

            int sum2 = stats[0] + stats[1];
            if (sum2 == 2) {
                altValue += animTables[typeIndex][29];
            } else if (sum2 == 3) {
                altValue += animTables[typeIndex][30];
            } else if (sum2 == 4) {
                altValue += animTables[typeIndex][31];
            }
        }
        return altValue;
    }

    public static int readShort(byte[] src, int ofs) {
        // Returns the slot index, not the unit.
        int slot = allocSlot2();
        instances[slot] = new Unit(src, slot, ofs);
        return slot;
    }

    static boolean isBlocked(int x, int y, int sidx) {
        Unit entity = findFirst(39, x, sidx, -1);
        // Forces the found unit into state y, resets its pending target, and lets it pick an
        // action at once.
        if (entity != null) {
            entity.state = y;
            entity.setPendingTarget(0);
            entity.chooseAction();
            return true;
        }
        return false;
    }

    private void drawAtScreen() {
        int val = anchorOffsetY;
        Game.sprites[spriteIndex].drawCell(Game.graphics, val, Game.toScreenX(posX), Game.toScreenY(posY), 0);
    }

    private void drawAt2() {
        Game.drawSpriteAt(Game.sprites[spriteIndex], anchorOffsetY, posX, posY);
    }

    private void updateFirstPart() {
        Animator firstPart = parts[0];
        if (firstPart != null && firstPart.cacheStamp >= 0) {
            int x0 = Game.toScreenX(posX + anchorOffset[0]);
            int y0 = Game.toScreenY(posY + anchorOffset[1]);
            firstPart.posX = x0;
            firstPart.posY = y0;
            // Advances the animation by the frame time before drawing. Parts with a negative cache
            // stamp are neither advanced nor drawn.
            firstPart.advance(Game.frameTime);
            Game.pushState();
            Game.drawPart(firstPart);
            Game.popState();
        }
    }

    private void tickCooldown() {
        if (cooldown2 > 0) {
            cooldown2 -= Game.frameTime;
            if (cooldown2 <= 0) {
                cooldown2 = 0;
            }
        }
    }

    private void drawCooldownBar() {
        Game.pushState();
        Sprite satelite = Game.sprites[33];
        int offX = anchorOffset[0];
        int offY = anchorOffset[1];
        int x0 = Game.toScreenX(offX + posX);
        int y0 = Game.toScreenY(posY + offY);

        readBounds(satelite, regionBounds);

        int val = regionBounds[2] - regionBounds[0];
        // Clamped to at least 1 so the division below cannot divide by zero. Example: val 40,
        // cooldown2 500, maxCooldown 2000 gives alt 40 - 10 = 30, so the bar fills as the cooldown
        // runs down.
        maxCooldown = Math.max(1, maxCooldown);
        int alt = val - cooldown2 * val / maxCooldown;
        int others = regionBounds[3] - regionBounds[1];
        satelite.drawCell(Game.graphics, 0, x0, y0, 0);
        Game.setClip(Game.graphics, regionBounds[0] + x0, 0, alt, 320);
        satelite.drawCell(Game.graphics, 1, x0, y0, 0);
        Game.setClip(Game.graphics, 0, 0, 240, 320);
        satelite.drawCell(Game.graphics, 2, alt + (regionBounds[0] + x0), y0, 0);

        int val2 = Game.font.currentPalette;
        Game.font.setPalette(0);
        Game.font.drawString(Game.graphics, Game.getText(labelIndex + 227), x0, y0 - others - 1, 33);
        Game.font.setPalette(val2);

        Game.popState();
    }

    private static void drawKindItems() {
        int itemIndex = kindBase[actionType];

        // itemIndex advances for every entry, including -1 ones, so menu positions stay aligned
        // with the menuActions list. A -1 entry hides its item.
        for (int i = 0; i < menuActions[actionType][actionCode].length; i++) {
            int actionIndex = menuActions[actionType][actionCode][i];

            if (actionIndex == -1) {
                Game.setActionFlag(actionTime, itemIndex, false);
            } else if (actionType == 2) {
                Game.setCursor(clickedUnit.kind2, clickedUnit.typeIndex);
                Game.setSlotFlag(actionTime, 1, true);
                Game.setSlotValue(actionTime, 1, Game.pickIndex(Game.cursorIndex, Game.cursorTarget));
            } else if (actionType == 4) {
                Game.setCursor(clickedUnit.kind2, clickedUnit.typeIndex);
                Game.setSlotFlag(actionTime, 1, true);
                Game.setSlotValue(actionTime, 1, Game.pickIndex(Game.cursorIndex, Game.cursorTarget));
            } else if (actionType == 6) {
                Game.setCursor(clickedUnit.kind2, clickedUnit.typeIndex);
                Game.setSlotFlag(actionTime, 1, true);
                Game.setSlotValue(actionTime, 1, Game.pickIndex(Game.cursorIndex, Game.cursorTarget));
            }

            if (actionIndex != -1) {

                if (actionTable2[actionIndex] != null) {
                    configureSprite(itemIndex, actionIndex, Game.getText(actionTable2[actionIndex][9]));
                }
                boolean flag = false;

                // Only action 6 can be enabled, and only for a kind 39 unit whose stats[0] is not
                // 1. Every other action is shown disabled.
                switch (actionIndex) {
                    case 6:
                        flag = clickedUnit.kind2 == 39 && clickedUnit.stats[0] != 1;
                        break;
                }

                Game.setActionEnabled(actionTime, itemIndex, flag);
                Game.setActionState(actionTime, itemIndex, flag);
                Game.setActionFlag(actionTime, itemIndex, true);
            }
            itemIndex++;
        }
    }

    static int getSlotIndex(int nX, int idx) {
        // Actions 1, 6, 7 and 10 map to item 1 when nX is 0, and to -1 otherwise. Other actions
        // map to kindBase[nX] plus their position in the current menu list, or -1 if absent.
        if (idx != 1 && idx != 6 && idx != 7 && idx != 10) {
            int itemIndex = kindBase[nX];

            int[] list = menuActions[actionType][actionCode];

            for (int i = 0; i < list.length; i++) {
                if (list[i] == idx) {
                    return itemIndex;
                }
                itemIndex++;
            }
            return -1;
        }

        if (nX != 0) {
            return -1;
        }

        return 1;
    }

    private void initWithSprite(int n) {
        flags |= 0x2000;
        spriteIndex = n;
        anchorOffsetY = 1;
        // Sized 3, but only entries 0 and 1 are filled from the frame info.
        anchorOffset = new int[3];
        Game.fillFrameInfo(Game.sprites[spriteIndex], anchorOffsetY, resultBuffer, 0, 0, 0, true);
        anchorOffset[0] = resultBuffer[0];
        anchorOffset[1] = resultBuffer[1];
        allocParts(1);
        initPart(0, 8, true);
        initPart(0, 8, true);
        setTarget(-1);
    }

    public static void setMusic(boolean b) {
        for (int i = 0; i < capacity; i++) {
            if (instances[i] != null && (instances[i].isDone() || !b)) {
                instances[i].tick();
                // Checked again after tick() so handleEvent2 is not called on a slot that is now
                // null.
                if (instances[i] != null) {
                    instances[i].handleEvent2(4);
                }
            }
        }
    }

    static boolean hasStack(int nInstances) {
        Unit entity = findFirst(39, nInstances, 0, -1);
        // True only when the unit exists and stats[0] is at least 2.
        return entity != null && entity.stats[0] >= 2;
    }

}
