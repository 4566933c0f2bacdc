package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

public final class World extends GLLib implements GameConfig {

    static Unit keyEntityA;
    static boolean[] orderBlocked;
    static int currentScreen;
    static Mission[] playerSlots;
    static Zone[] fontCache;
    static int[] orderIcons;
    static int orderCount;
    static int[] orderTargetX;
    static int[] orderTargetY;
    static int[] iconX;
    static int[] iconY;
    static short[] itemFlags;
    static int itemCount2;
    static GameScene engine;
    static boolean running;
    public static boolean flagA;
    public static boolean flagB;
    static short[][][] levelDataB;
    static short[][][] levelDataA;
    static short[][] layoutA;
    static int selectedIndex;
    public static int scriptCount;
    public static Mission[] scripts;
    static int gameMode;
    static Route[] iconSprites;
    public static int languageIndex;
    static int counterB;
    static int counterA;
    public static Zone[] fonts = new Zone[2];
    static int visibleCount;
    public static int scrollOffset2;
    static Route[] spriteObjects;
    static int hoverIndex;
    public static int slotScores[];
    public static boolean slotActive[];
    private static int savedValue;
    static int levelRow;
    static int levelCol;
    static int currentValue;
    static boolean pendingFlag;
    static Route leftButton;
    static Route rightButton;
    public static int reloadTimer;
    public static boolean bonusActive;
    static int[] pathPoints;
    static Unit activeTimer;
    static int[] comboHistory;
    static int comboLevel;
    static int hudOffset;

    private static boolean hasActiveUnit() {
        boolean flag = false;
        for (int j = 0; j < World.scriptCount; j++) {
            Mission scriptsObj = World.scripts[j];
            // Only scripts whose attribute 22 is 0, 1 or 3 count. The result is true if any of
            // them has state 1.
            if (!(scriptsObj.attributes[22] == 1 || scriptsObj.attributes[22] == 3 || scriptsObj.attributes[22] == 0)) {
                continue;
            }
            if (scriptsObj.state == 1) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    static Entity getFirstOtherPlayer() {
        // Slot 2 is skipped because getSecondPlayer reads it. The result may still be null if the
        // first filled slot has no target.
        for (int j = 0; j < World.playerSlots.length; j++) {
            if (World.playerSlots[j] != null && j != 2) {
                return World.playerSlots[j].currentTarget;
            }
        }

        return null;
    }

    static Entity getSecondPlayer() {
        return World.playerSlots[2] == null ? null : World.playerSlots[2].currentTarget;
    }

    private static void drawDistanceLabels() {
        int j = 0;
        int k = 0;
        int dist2 = 0;
        // The loop stops at the first missing sprite, so later orders are never drawn.
        for (int i = 0; i < World.orderCount && World.iconSprites[i] != null; i++) {
            if (World.orderBlocked[i]) {
                World.iconSprites[i].advance(1);
                World.iconSprites[i].update();
                // The sprite still animates, but its label is hidden while slot 0 has attribute 1
                // set to 1 or any unit is active.
                if (World.playerSlots[0] != null && World.playerSlots[0].attributes[1] == 1 || hasActiveUnit()) {
                    continue;
                }
                Route icon = World.iconSprites[i];
                int x = World.iconX[i];
                int y = World.iconY[i];
                j = World.orderTargetX[i];
                k = World.orderTargetY[i];
                int l = World.orderIcons[i];
                // The halved distance is in 8-bit fixed point. After the shift, dist2 counts
                // tenths of a metre. For example, 123 is shown as "12.3 m".
                int dist = World.approxDistance(j - World.engine.posX, k - World.engine.posY) / 2;
                dist2 = dist >> 8;
                if (icon != null) {
                    Zone zone = icon.zone;
                    int j2 = zone.findFrame(icon.posX, icon.posY);
                    int frameWidthBelow = zone.frameWidth(j2) + 4;
                    int frameHeightBelow = zone.frameHeight(j2) + 4;
                    World.fonts[0].setAlign(0);
                    String s;
                    // Anything past 500 tenths (50.0 m) shows string 190 instead of a number.
                    if (dist2 > 500) {
                        s = World.getString(190);
                    } else {
                        s = World.formatNumber(dist2 / 10) + "." + World.formatNumber(dist2 % 10) + " m";
                    }
                    World.fonts[0].setText(s);
                    int w = Zone.getWidth() + 2;
                    int clampedX = 0;
                    // Bits in the order's icon value pick the side: 4 is right, 8 is left, 0x10 is
                    // below and anything else is above. Below and above keep the text centre
                    // within [w/2, 240 - w/2].
                    if ((l & 4) != 0) {
                        World.fonts[0].draw(GLLib.graphics, s, (x + frameHeightBelow), y, l);
                    } else if ((l & 8) != 0) {
                        World.fonts[0].draw(GLLib.graphics, s, (x - frameHeightBelow), y, l);
                    } else if ((l & 0x10) != 0) {
                        clampedX = Math.min(Math.max(x, w / 2), 240 - w / 2);
                        World.fonts[0].draw(GLLib.graphics, s, (clampedX < w / 2) ? 240 - w / 2 : (clampedX > 240 - w / 2) ? w / 2 : clampedX, y + frameWidthBelow, l);
                    } else {
                        clampedX = Math.min(Math.max(x, w / 2), 240 - w / 2);
                        World.fonts[0].draw(GLLib.graphics, s, clampedX, y - frameWidthBelow, l);
                    }
                }
            }
        }
    }

    private static void drawHudBars() {
        // This scales the timer by 80/100. The two tiles always add up to 205. For example, a
        // timer of 50 gives 40, so the tiles get 165 and 40.
        int i = World.reloadTimer * 80 / 100;
        World.setTile(18, 8, 1, 205 - i);
        World.setTile(18, 8, 3, i);
        World.setTile(18, 11, 3, 8 - World.hudOffset);
        World.activeTimer.update();
    }

    private static boolean isPathBlocked() {
        boolean aflag = false;
        for (int i = 0; i < World.pathPoints.length - 1; i += 2) {
            // The addition binds before the shift, so each stored point is offset by (180, 140)
            // and then moved into 8-bit fixed point. Points are read as (x, y) pairs, so an odd
            // trailing value is ignored and an empty array gives false.
            if (!World.activeTimer.isWithinRange((World.pathPoints[i]) + 180 << 8, (World.pathPoints[i + 1]) + 140 << 8, 1)) {
                continue;
            }
            aflag = true;
            break;
        }

        return aflag;
    }

    private static boolean isNotGameModeOne() {
        return World.gameMode != 1;
    }

    static void resetCombo() {
        World.comboLevel = 0;
        EnemyUnit.comboCount = 0;
        SpawnManager.activeSpawnCount = 0;
        // Clearing the counts before destroying type 20 leaves nothing counted for the removed
        // spawns. Flag 8 on the key entity is also set by decayCombo.
        SpawnManager.destroyByType(20);
        if (World.keyEntityA != null) {
            World.keyEntityA.setFlags(8);
        }
    }

    static void decayCombo() {
        if (World.comboLevel > 0) {
            World.comboLevel--;
            // comboHistory is indexed by the new level (0..4), so it needs at least 5 entries. At
            // level 0, resetCombo below sets the count back to 0 anyway.
            EnemyUnit.comboCount = World.comboHistory[World.comboLevel] - 1;
            // Level 1 restores the saved value, matching what advanceCombo does at level 1.
            if (World.comboLevel <= 1 && World.comboLevel > 0) {
                World.currentValue = World.savedValue;
            }
            if (World.comboLevel == 0) {
                resetCombo();
            }
            if (World.keyEntityA != null) {
                World.keyEntityA.setFlags(8);
            }
        }
    }

    static void advanceCombo() {
        // Combo bands: count 1 is level 1, 2-3 is level 2, 4-6 is level 3, 7-9 is level 4 and
        // 10-12 is level 5. A call at count 12 raises it to 13 and leaves level 5. After that,
        // calls do nothing.
        if (EnemyUnit.comboCount <= 12 && World.running) {
            // pendingFlag fires the state change only on the first step of a combo run.
            if (World.pendingFlag) {
                World.pendingFlag = false;
                World.setGameState(1, 189, 0);
            }
            EnemyUnit.comboCount++;
            if (EnemyUnit.comboCount == 1) {
                World.comboLevel = 1;
            } else if (EnemyUnit.comboCount > 1 && EnemyUnit.comboCount <= 3) {
                World.comboLevel = 2;
            } else if (EnemyUnit.comboCount > 3 && EnemyUnit.comboCount <= 6) {
                World.comboLevel = 3;
            } else if (EnemyUnit.comboCount > 6 && EnemyUnit.comboCount <= 9) {
                World.comboLevel = 4;
            } else if (EnemyUnit.comboCount > 9 && EnemyUnit.comboCount <= 12) {
                World.comboLevel = 5;
            }
            if (World.comboLevel <= 1) {
                World.currentValue = World.savedValue;
            }
        }
    }

    private static void loadLevelData() {
        World.setCurrentTitle("/40");
        for (int i = 0; i < 8; i++) {
            byte abyte0[] = GLLib.readChunk(i);
            int j = 0;
            int k = 0;
            int l = 0;
            // count the records: each is an 8-byte header followed by a body whose size depends on its tag
            do {
                if (k >= abyte0.length) {
                    break;
                }
                l++;
                int j1 = abyte0[k] & 0xff;
                switch (j1) {
                    case 208: // '\320'
                        k += 9;
                        break;

                    case 201: // 'É'
                        k += 17;
                        break;

                    case 202: // 'Ê'
                        k += 18;
                        break;

                    case 203: // 'Ë'
                        k += 22;
                        break;

                    case 204: // 'Ì'
                        k += 23;
                        break;

                    case 205: // 'Í'
                        k += 26;
                        break;

                    case 206: // 'Î'
                        k += 20;
                        break;

                    case 207: // 'Ï'
                        k += 21;
                        break;

                    default:
                        k += 8;
                        break;
                }
            } while (true);
            World.levelDataB[i] = new short[l][];
            World.levelDataA[i] = new short[l][];
            for (int k1 = 0; k1 < l; k1++) {
                int l1 = abyte0[j] & 0xff;
                // Each record array holds mapItemToSlot(tag) + 5 shorts. The body fields start at
                // index 5, after what readRecord fills.
                int i2 = World.mapItemToSlot(l1) + 5;
                World.levelDataB[i][k1] = new short[i2];
                switch (l1) {
                    case 208: // '\320'
                        short aword0[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword0);
                        aword0[5] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 201: // 'É'
                        short aword1[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword1);
                        aword1[5] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword1[6] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword1[7] = (short) (abyte0[j++] & 0xff);
                        aword1[8] = (short) (abyte0[j++] & 0xff);
                        aword1[9] = (short) (abyte0[j++] & 0xff);
                        aword1[10] = (short) (abyte0[j++] & 0xff);
                        aword1[11] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 202: // 'Ê'
                        short aword2[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword2);
                        aword2[5] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword2[6] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword2[7] = (short) (abyte0[j++] & 0xff);
                        aword2[8] = (short) (abyte0[j++] & 0xff);
                        aword2[9] = (short) (abyte0[j++] & 0xff);
                        aword2[10] = (short) (abyte0[j++] & 0xff);
                        aword2[11] = (short) (abyte0[j++] & 0xff);
                        aword2[12] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 203: // 'Ë'
                        short aword3[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword3);
                        aword3[5] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword3[6] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword3[7] = (short) (abyte0[j++] & 0xff);
                        aword3[8] = (short) (abyte0[j++] & 0xff);
                        aword3[9] = (short) (abyte0[j++] & 0xff);
                        aword3[10] = (short) (abyte0[j++] & 0xff);
                        aword3[11] = (short) (abyte0[j++] & 0xff);
                        aword3[12] = (short) (abyte0[j++] & 0xff);
                        aword3[13] = (short) (abyte0[j++] & 0xff);
                        aword3[14] = (short) (abyte0[j++] & 0xff);
                        aword3[15] = (short) (abyte0[j++] & 0xff);
                        aword3[16] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 204: // 'Ì'
                        short aword4[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword4);
                        aword4[5] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword4[6] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword4[7] = (short) (abyte0[j++] & 0xff);
                        aword4[8] = (short) (abyte0[j++] & 0xff);
                        aword4[9] = (short) (abyte0[j++] & 0xff);
                        aword4[10] = (short) (abyte0[j++] & 0xff);
                        aword4[11] = (short) (abyte0[j++] & 0xff);
                        aword4[12] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword4[13] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword4[14] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        break;

                    case 205: // 'Í'
                        short aword5[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword5);
                        aword5[5] = (short) (abyte0[j++] & 0xff);
                        aword5[6] = (short) (abyte0[j++] & 0xff);
                        aword5[7] = (short) (abyte0[j++] & 0xff);
                        aword5[8] = (short) (abyte0[j++] & 0xff);
                        aword5[9] = (short) (abyte0[j++] & 0xff);
                        aword5[10] = (short) (abyte0[j++] & 0xff);
                        aword5[11] = (short) (abyte0[j++] & 0xff);
                        aword5[12] = (short) (abyte0[j++] & 0xff);
                        aword5[13] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword5[14] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword5[15] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword5[16] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword5[17] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        break;

                    case 206: // 'Î'
                        short aword6[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword6);
                        aword6[5] = (short) (abyte0[j++] & 0xff);
                        aword6[6] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword6[7] = GLLib.readShortLE(abyte0, j);
                        j += 2;
                        aword6[8] = (short) (abyte0[j++] & 0xff);
                        aword6[9] = (short) (abyte0[j++] & 0xff);
                        aword6[10] = (short) (abyte0[j++] & 0xff);
                        aword6[11] = (short) (abyte0[j++] & 0xff);
                        aword6[12] = (short) (abyte0[j++] & 0xff);
                        aword6[13] = (short) (abyte0[j++] & 0xff);
                        aword6[14] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 207: // 'Ï'
                        short aword7[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword7);
                        // Unlike the other tags, these bytes are not masked, so they keep their
                        // sign (-128..127 instead of 0..255).
                        aword7[5] = (short) abyte0[j++];
                        aword7[6] = (short) abyte0[j++];
                        aword7[7] = (short) abyte0[j++];
                        aword7[8] = (short) abyte0[j++];
                        aword7[9] = (short) abyte0[j++];
                        aword7[10] = (short) abyte0[j++];
                        aword7[11] = (short) abyte0[j++];
                        aword7[12] = (short) abyte0[j++];
                        aword7[13] = (short) abyte0[j++];
                        aword7[14] = (short) abyte0[j++];
                        aword7[15] = (short) abyte0[j++];
                        aword7[16] = (short) abyte0[j++];
                        aword7[17] = (short) abyte0[j++];
                        break;
                }
            }

            // levelDataA gets its own arrays holding the same values, so a write to one table does
            // not show in the other.
            for (int j2 = World.levelDataB[i].length - 1; j2 >= 0; j2--) {
                int k2 = World.mapItemToSlot(World.levelDataB[i][j2][0]) + 5;
                World.levelDataA[i][j2] = new short[k2];
                for (int k3 = k2 - 1; k3 >= 0; k3--) {
                    World.levelDataA[i][j2][k3] = World.levelDataB[i][j2][k3];
                }
            }
        }

        GLLib.closeChunk();
    }

    private static void loadSpriteSets() {
        World.setCurrentTitle("/17");
        for (int i = 0; i < 7; i++) {
            // Indices 3 and 4 stay unloaded. Only index 1 is replaced from set "/18" when the
            // language is not 0.
            if (i != 3 && i != 4) {
                World.fontCache[i] = World.loadImage(i);
            }
        }

        GLLib.closeChunk();
        if (World.languageIndex != 0) {
            World.setCurrentTitle("/18");
            World.fontCache[1] = World.loadImage(World.frameIndex(World.languageIndex, 0));
            GLLib.closeChunk();
        }
    }

    private static void resetSlots() {
        // Both slot arrays must hold at least 20 entries.
        for (int j = 0; j < 20; j++) {
            World.slotScores[j] = 0;
            World.slotActive[j] = true;
        }
    }

    private static void resetCounters() {
        World.counterA = 0;
        World.counterB = 0;
    }

    private static void updateScrolling() {
        int previousOffset = World.scrollOffset2;
        short word4 = 1;
        if (World.hoverIndex < 0) {
            // highest key index that is currently down, or -1
            int i = GLLib.keyCount;
            // Scans down from the top key index and stops at the first key whose state is
            // negative. If none is, i ends at -1.
            while (--i >= 0) {
                if (GLLib.keyStatesCurrent[i] < 0) {
                    break;
                }
            }
            // Keys 1 or 8 move the selection up and keys 2 or 14 move it down, both wrapping
            // around. At least one item must lack bit 0x4000, or the skip loops never finish.
            if (i == word4 || i == 8) {
                World.pressKey(1, 32, false);
                do {
                    World.selectedIndex--;
                    if (World.selectedIndex < World.scrollOffset2) {
                        World.scrollOffset2--;
                    }
                    if (World.selectedIndex < 0) {
                        World.selectedIndex = World.itemCount2 - 1;
                        // Wrapping to the last item shows the final page. For example, 10 items
                        // with 4 visible gives an offset of 6.
                        World.scrollOffset2 = Math.max(0, World.itemCount2 - World.visibleCount);
                    }
                } while ((World.itemFlags[World.selectedIndex] & 0x4000) == 16384);
                World.bonusActive = true;
            }
            if (i == 2 || i == 14) {
                World.pressKey(1, 32, false);
                do {
                    World.selectedIndex++;
                    if (World.selectedIndex > (World.scrollOffset2 + World.visibleCount) - 1) {
                        World.scrollOffset2++;
                    }
                    if (World.selectedIndex == World.itemCount2) {
                        World.selectedIndex = 0;
                        World.scrollOffset2 = 0;
                    }
                } while ((World.itemFlags[World.selectedIndex] & 0x4000) == 16384);
                World.bonusActive = true;
            }
        }
        short aword0[] = World.itemFlags;
        int j1 = World.itemCount2;
        int k1 = 0;
        int l1 = World.visibleCount;
        int i2 = 0;
        int j2 = World.scrollOffset2;
        for (int k2 = 0; k2 < Math.min(j1, l1); k2++) {
            // spriteObjects is laid out in blocks of itemCount2 entries. Block 0 holds normal
            // items, block 1 the entry equal to the scroll offset and block 2 items with bit
            // 0x4000. drawTrack also uses blocks 3-5.
            int l2 = (k2 + i2) % j1;
            int i3 = 0;
            if (j2 == l2) {
                i3 = l2 + j1;
            } else if ((aword0[l2] & 0x4000) == 16384) {
                i3 = (j1 << 1) + l2;
            } else {
                i3 = l2 + k1;
            }
            if (World.spriteObjects[i3] != null) {
                // Sprites are rebuilt only for the old and new offset entries, and only when the
                // offset changed this frame.
                if (previousOffset != j2 && (l2 == previousOffset || l2 == j2)) {
                    World.createSprite(i3, World.layoutA[i3]);
                }
                World.spriteObjects[i3].advance(GLLib.frameDelta);
            }
        }

        if (GLLib.isKeyPressed(11) || GLLib.isKeyPressed(18) || GLLib.isKeyPressed(5)) {
            World.clearInput();
            // On screen 7, confirm is withheld for item 10, and for item 11 while flagB is false.
            if (World.currentScreen != 7 || World.itemFlags[World.selectedIndex] != 10 && (World.itemFlags[World.selectedIndex] != 11 || World.flagB)) {
                World.pressKey(1, 33, false);
            }
        }
    }

    private static void drawTrack() {
        short aword0[] = World.itemFlags;
        int i = World.levelRow;
        int j = World.levelCol;
        int k = World.selectedIndex;
        int l = World.itemCount2;
        int i1 = 0;
        int j1 = World.scrollOffset2;
        int k1 = World.visibleCount;
        short word3 = World.levelDataA[i][j][9];
        short word4 = World.levelDataA[i][j][10];
        for (int l1 = 0; l1 < Math.min(l, k1); l1++) {
            int i2 = (j1 + l1) % l;
            // Rows move up by one row height (fields 9 + 10) per scrolled item. For example, 20 +
            // 4 at offset 2 gives -48.
            int j2 = -((word3 + word4) * j1);
            int k2 = 0;
            int l2 = 0;
            if (k == i2) {
                k2 = i2 + l;
                l2 = (l << 2) + i2;
            } else if ((aword0[i2] & 0x4000) == 16384) {
                k2 = i2 + (l << 1);
                l2 = i2 + l * 5;
            } else {
                k2 = i2 + i1;
                l2 = i2 + l * 3;
            }
            if (k == i2) {
                World.drawSpriteFrame(World.layoutA[k2], 0, j2);
            }
            if (World.hoverIndex != i2) {
                // The top four bits are flags (0x4000 marks a skipped item), so clearing them
                // leaves the string id.
                int i3 = ~0xf000 & aword0[i2];
                String s = World.getString(i3).toUpperCase();
                // Items 10 and 11 get string 12 or 13 appended, depending on flagA or flagB.
                if (i3 == 10) {
                    if (World.flagA) {
                        s = s + ": " + World.getString(12);
                    } else {
                        s = s + ": " + World.getString(13);
                    }
                }
                if (i3 == 11) {
                    if (World.flagB) {
                        s = s + ": " + World.getString(12);
                    } else {
                        s = s + ": " + World.getString(13);
                    }
                }
                World.drawInfoBox(s, World.layoutA[l2], 0, j2, -1);
            }
        }

        // Arrows appear only when the list is longer than the visible count. They are centred at x
        // 120 and placed 10 px above the top and 10 px below the bottom of the box (fields 3 and
        // 7).
        if (l > k1) {
            leftButton.setOffset(1, -1);
            leftButton.setPosition(120, World.levelDataA[i][j][3] - 10);
            leftButton.advance(1);
            leftButton.update();
            rightButton.setPosition(120, (World.levelDataA[i][j][3] + World.levelDataA[i][j][7]) + 10);
            rightButton.setOffset(3, -1);
            rightButton.advance(1);
            rightButton.update();
        }
    }
}
