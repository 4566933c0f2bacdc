package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

// Screen drawing, the per-frame HUD state refresh, and helpers that read and
// write save data and build lookup tables.
public final class Engine extends Camera {
    public static int phase;
    public static boolean needsRedraw;
    public static int focusIndex2;
    public static MapUnit activeUnit2;
    public static int scrollOffset;
    public static int cameraTargetY;
    public static byte[] saveBuffer;
    public static int[] colorPalette;
    public static int cooldownB2;
    public static int blendWidth;
    public static CanvasPainter canvas;
    public static int frameCount;
    public static int frameIndex;
    public static int lastIndex2;
    public static int modeIndex = 0;
    public static Font[] sprites2;
    private static int[][] cellLayoutB;
    public static int cameraFlags;
    public static int[] blendBuffer;
    public static int currentState;
    public static boolean needsRedraw2 = true;
    public static int[] spriteIds;
    public static int nestingDepth;
    public static int[] animTimers2;
    public static GameObject[] popups = new GameObject[4];
    public static boolean[] animating = {false, false, false, false};
    private static Actor[] heldUnits;
    private static int[][] itemLevels2;
    private static int[] itemCounts2;
    public static boolean autoRepeat = false;
    public static int[][] equipSlots;
    public static int[][] menuSlots;
    public static int[][] menuIcons;
    public static int[] menuOffsets;
    public static int[][] buttonSlots;
    public static int[][] bannerTable;
    public static int[] stackSlots;
    public static int[] currentValues;
    public static int[] pendingValues2;
    public static int[][] queueHead;
    public static int[][] queueItems;
    public static int[][] queueLinks;
    public static int[][] classTable;
    public static int[][] tileInfo;
    public static short[][] tileAttrs;
    public static int[] entryFlags;
    public static int[] stateFlags;
    public static int[][] dropTable;
    public static int[][] animFrames2;
    public static boolean allowScrollBack;
    public static boolean flagZ;

    private static void refreshStatBars() {
        if (activeUnit2 != null) {
            for (int i = 0; i < 3; i++) {
                int value = 0;
                int max = 0;
                if (i == 0) {
                    value = activeUnit2.stats[29];
                    max = activeUnit2.stats[32];
                    // Needs stats[32] to be nonzero. Health under 30% turns autoRepeat on.
                    // Recovering to 30% or more resets modeIndex once and turns it off.
                    if ((value * 100) / max < 30) {
                        autoRepeat = true;
                    } else if (autoRepeat) {
                        modeIndex = 0;
                        autoRepeat = false;
                    }
                } else if (i == 1) {
                    value = activeUnit2.stats[33];
                    max = activeUnit2.stats[36];
                } else if (i == 2) {
                    value = activeUnit2.stats[25];
                    max = activeUnit2.stats[26];
                }
                // A changed value or max restarts the 24-frame ease.
                if (stackSlots[i] != value) {
                    stackSlots[i] = value;
                    animTimers2[i] = 24;
                }
                if (animTimers2[i] == 0) {
                    currentValues[i] = stackSlots[i];
                } else {
                    // Moves the shown value by the remaining gap divided by the frames left, so it
                    // lands on the target exactly when the timer reaches 1. From 0 toward 48 with
                    // timer 24, it rises 2 per frame.
                    currentValues[i] += (stackSlots[i] - currentValues[i]) / animTimers2[i];
                    animTimers2[i] = animTimers2[i] - 1;
                }
                if (pendingValues2[i] != max) {
                    pendingValues2[i] = max;
                    animTimers2[i] = 24;
                }
            }
        }
    }

    private static void drawScreen() {
        if (flagZ) {
            return;
        }
        // In map mode with state 15, the screen is only blanked to color 0 and nothing else is
        // drawn.
        if (isMapMode() && currentState == 15) {
            canvas.setColor(0);
            canvas.setClipRegion(0, 0, 240, 320);
            canvas.fillRect(0, 0, 240, 320);
            return;
        }
        int numUnits = 32;
        for (int u = 0; u < numUnits; u++) {
            Actor unit = heldUnits[u];
            if (itemCounts2[u] != 0 && unit != null && cellLayoutB[u][6] != 0) {
                int count = itemCounts2[u];
                // Converts world Y to screen Y. The camera target sits at half of the 320-pixel
                // height.
                int baseY = (unit.posY - (cameraTargetY - 160)) + Camera.cameraCanvas.getTranslateY();
                int n = itemCounts2[u];
                int totalWidth = 0;
                for (int i = 0; i < n; i++) {
                    int id = itemLevels2[u][i];
                    int font = cellLayoutB[u][0];
                    int gap = cellLayoutB[u][3];
                    // The gap goes only between items, matching the advance in the drawing loop
                    // below.
                    if (i > 0) {
                        totalWidth += gap;
                    }
                    applyEffects(u, i);
                    totalWidth += measureText(font, Camera.getString(id));
                }
                int spacing = cellLayoutB[u][3];
                // Centers the row on x 120, half the 240-pixel width. A total width of 100 starts
                // at 70.
                int cx = 120 - (totalWidth >> 1);
                int cy = baseY + cellLayoutB[u][2];
                int font2 = cellLayoutB[u][0];
                int spriteFrame = cellLayoutB[u][1];
                sprites2[font2].setFrame(spriteFrame);
                for (int i2 = 0; i2 < count; i2++) {
                    applyEffects(u, i2);
                    String name = Camera.getString(itemLevels2[u][i2]);
                    drawText(canvas, font2, name, cx, cy, 20, 240, 0, -1);
                    applyEffects(u, i2);
                    cx += measureText(font2, name) + spacing;
                }
            }
        }
        // Set here and cleared at the end, so the banner and static blocks below always redraw on
        // every call.
        needsRedraw2 = true;
        for (int i3 = 0; i3 < buttonSlots.length; i3++) {
            canvas.setClipRegion(0, 0, 240, 320);
            Font sprite = getSprite(0, buttonSlots[i3][4]);
            int x2 = buttonSlots[i3][0];
            if (modeIndex == 1) {
                x2 = buttonSlots[i3][1];
            }
            sprite.draw(canvas, x2, 0, buttonSlots[i3][2], buttonSlots[i3][3], 0);
        }
        for (int i4 = 0; i4 < bannerTable.length; i4++) {
            int valueIdx = bannerTable[i4][0];
            if (needsRedraw2 || animTimers2[valueIdx] >= 0) {
                int max = pendingValues2[valueIdx];
                int current = currentValues[valueIdx];
                int target = stackSlots[valueIdx];
                // This is true only when the timer is 0. The finished ease gets one last draw and
                // is then marked -1.
                if (animTimers2[valueIdx] != 24 && animTimers2[valueIdx] == 0) {
                    drawProgressBar(i4, current, target, max);
                    animTimers2[valueIdx] = -1;
                } else {
                    drawProgressBar(i4, current, target, max);
                }
            }
        }
        if (needsRedraw2) {
            canvas.setClipRegion(0, 0, 240, 320);
            for (int i5 = 0; i5 < equipSlots.length; i5++) {
                Font sprite2 = getSprite(0, equipSlots[i5][3]);
                // Sprite 537 always draws from frame 0 here.
                if (equipSlots[i5][3] == 537) {
                    sprite2.setFrame(0);
                }
                sprite2.draw(canvas, equipSlots[i5][0], 0, equipSlots[i5][1], equipSlots[i5][2], 0);
            }
            if (animating[2]) {
                canvas.setClipRegion(0, 0, 240, 320);
                popups[2].setPosition(221, 41);
                popups[2].update();
                popups[2].draw(canvas);
            }
            canvas.setClipRegion(0, 0, 240, 320);
            for (int i6 = 0; i6 < menuSlots.length; i6++) {
                int stringId3 = menuSlots[i6][5];
                int x_pos3 = menuSlots[i6][3];
                int y_pos3 = menuSlots[i6][4];
                int font3 = menuSlots[i6][1];
                int spriteFrame3 = menuSlots[i6][2];
                int width = menuSlots[i6][0];
                // String 45 is never drawn. Ids 46, 47 and 48 show fixed button letters instead of
                // their text.
                if (stringId3 != 45) {
                    // Runs once, with touch 0.
                    for (int touch = 0; touch <= 0; touch++) {
                        if (menuIcons[i6][0] != -1) {
                            setPendingCount(font3, menuIcons[i6][0], touch);
                        }
                    }
                    String name3 = Camera.getString(stringId3);
                    if (stringId3 == 46) {
                        name3 = "X";
                    } else if (stringId3 == 48) {
                        name3 = "B";
                    } else if (stringId3 == 47) {
                        name3 = "Y";
                    }
                    sprites2[font3].setFrame(spriteFrame3);
                    drawText(canvas, font3, name3, x_pos3, y_pos3, width, 240, 0, -1);
                }
            }
        }
        needsRedraw2 = false;
        canvas.setClipRegion(0, 0, 240, 320);
        for (int i7 = 0; i7 < queueHead.length; i7++) {
            int limit = queueHead[i7][2];
            int flag = queueHead[i7][5];
            int x_pos4 = queueHead[i7][7];
            int value2 = queueHead[i7][6];
            int font4 = queueHead[i7][1];
            int height2 = getSpriteSize(font4);
            int lineHeight = queueHead[i7][4];
            int align = queueHead[i7][3];
            int startX = queueHead[i7][8];
            int startY = queueHead[i7][9];
            int first = queueLinks[i7][0];
            int last = queueLinks[i7][1];
            // Each queue is a ring of 4-int records: string id, count, frame and y offset. Flag 0
            // walks from first to last, any other flag from last to first.
            int curr = flag == 0 ? first : last;
            if (curr != -1) {
                while (true) {
                    // Taken before advancing, so the end record is still drawn before the loop
                    // stops.
                    boolean stop = flag == 0 ? curr == last : curr == first;
                    String item = Camera.getString(queueItems[i7][curr]);
                    int f = queueItems[i7][curr + 2];
                    sprites2[font4].setFrame(f);
                    setPendingCount(font4, queueItems[i7][curr + 1], 0);
                    drawText(canvas, font4, item, startX, startY + queueItems[i7][curr + 3], x_pos4 | value2, align, 0, -1);
                    // A value of 32 stacks lines upward, and any other value stacks them downward.
                    startY = x_pos4 != 32 ? startY + height2 + lineHeight : startY - height2 - lineHeight;
                    if (flag == 0) {
                        curr = nextOffset(curr, limit);
                    } else {
                        // Walking backward steps one 4-int record. At or below 0 it wraps to limit
                        // << 2, which is 20 for a limit of 5.
                        curr -= 4;
                        if (curr <= 0) {
                            curr = limit << 2;
                        }
                    }
                    if (stop) {
                        break;
                    }
                }
            }
        }
        if (animating[1]) {
            canvas.setClipRegion(0, 0, 240, 320);
            popups[1].setPosition(28, 53);
            popups[1].update();
            popups[1].draw(canvas);
            // Popup 1 stops once idle. Popup 2 stays on until cleared elsewhere.
            if (popups[1].isIdle()) {
                animating[1] = false;
            }
        }
    }

    private static boolean isBlinking(int speed) {
        // True for the first half of each 2*speed frame period. With speed 8, frames 0 to 7 are on
        // and 8 to 15 are off. speed must be positive.
        return frameCount % (speed << 1) < speed;
    }

    private static void resetPhase() {
        frameIndex = 19;
    }

    private static void resetModeIndex() {
        modeIndex = 0;
    }

    private static void clearBuffers() {
        entryFlags[0] = 0;
        entryFlags[1] = 0;
        entryFlags[2] = 0;
        entryFlags[3] = 0;
    }

    static void setFlagBit(int index) {
        stateFlags[index] |= 1;
    }

    private static int computeCost(short[] effectEntry) {
        int cost = -1;
        int itemCost = 0;
        short id0 = effectEntry[0];
        if (id0 != -1) {
            int baseUnit = tileInfo[id0][6];
            int baseLevel = tileInfo[id0][7];
            // Base cost is tileInfo [6] times [7], and each filled slot adds its classTable [4]
            // times [5]. For example, 3*10 plus 2*5 gives 40.
            cost = baseLevel * baseUnit;
            int count = countFilled(effectEntry);
            for (int j = 0; j < count; j++) {
                short idJ = effectEntry[j + 1];
                int rate = classTable[idJ][5];
                int level = classTable[idJ][4];
                itemCost += level * rate;
            }
            int sum = cost + itemCost;
            cost = sum;
        }
        // A positive entry[7] overrides the computed cost. If entry[0] is -1 and there is no
        // override, the cost is -1.
        return effectEntry[7] > 0 ? effectEntry[7] : cost;
    }

    private static int costOf(short[][] cost, int index) {
        return computeCost(cost[index]);
    }

    private static int findFreeSlot2(short[][] listItem, int index, int query) {
        int count2Bit = getPartyCount(index);
        int best = Integer.MAX_VALUE;
        int bestIdx = -1;
        for (int i = 0; i < count2Bit; i++) {
            int val = computeCost(listItem[i]);
            // Strict comparison keeps the earliest entry on ties. With no entries, bestIdx stays
            // -1.
            if (best > val) {
                best = val;
                bestIdx = i;
            }
        }
        short[] newItem = null;
        if ((query & 32) != 0) {
            newItem = new short[9];
            // The copy is taken before updateCooldown, so the gold gain is priced from the entry
            // as it stood before the update.
            copyNine(listItem[bestIdx], newItem);
            newItem[5] = 1;
        }
        updateCooldown(listItem, bestIdx, query);
        if ((query & 32) != 0) {
            int gain = computeCost(newItem);
            MapUnit.addGold(scaledAmount(focusIndex2, gain, 4));
        }
        return bestIdx;
    }

    private static void setColorPalette(int a, int b, int c, int d, int e, int f, int g, int h) {
        int[] temp = new int[10];
        temp[0] = a;
        // a and b fill both slots 0-1 and slots 2-3. A new array replaces the old one, so earlier
        // references keep the old colors.
        temp[1] = b;
        temp[2] = a;
        temp[3] = b;
        temp[4] = c;
        temp[5] = d;
        temp[6] = e;
        temp[7] = f;
        temp[8] = g;
        temp[9] = h;
        colorPalette = temp;
    }

    public static void setRedraw(int frames, boolean fadeOut) {
        if (fadeOut) {
            // Keeps the previous flags before they are overwritten.
            lastIndex2 = cameraFlags;
        }
        cameraFlags = frames;
    }

    private static void loadFlags(int entry, int[] flags) {
        if (flags != null && entry >= 0 && entry < 24) {
            // Each entry owns a 16-byte block from offset 769, so entry 2 starts at 801. The 126
            // bits span all 16 bytes.
            int base = (entry << 4) + 769;
            for (int bit = 0; bit < 126; bit++) {
                int byteIdx = bit / 8;
                int bitPos = bit % 8;
                if ((saveBuffer[byteIdx + base] & (1 << bitPos)) != 0) {
                    // Only bit 0 of each flag is set or cleared, and the other bits are kept.
                    // flags needs at least 126 elements.
                    flags[bit] = flags[bit] | 1;
                } else {
                    flags[bit] = flags[bit] & -2;
                }
            }
        }
    }

    static void drawPlayerIcon(CanvasPainter painter, int x, int y) {
        painter.drawRgb(blendBuffer, 0, blendWidth, x + spriteIds[0], y + spriteIds[1], spriteIds[2], spriteIds[3], true);
    }

    private static void drawSprite(CanvasPainter g, int srcX, int srcY, int dstX, int dstY, int w, int h) {
        fillBlended(g, srcX, srcY, dstX, dstY, w, h, false);
    }

    private static void loadTables2(byte[] data) {
        // Layout: an int count, then count rows of 8 shorts, then an int count, then that many
        // rows of 8 ints.
        int count = readInt(data, 0);
        int pos = 4;
        tileAttrs = new short[count][];
        for (int i = 0; i < count; i++) {
            tileAttrs[i] = new short[8];
            for (int j = 0; j < 8; j++) {
                tileAttrs[i][j] = readUnsignedShort(data, pos);
                pos += 2;
            }
        }
        int count2 = readInt(data, pos);
        int pos2 = pos + 4;
        animFrames2 = new int[count2][];
        for (int i2 = 0; i2 < count2; i2++) {
            animFrames2[i2] = new int[8];
            for (int j2 = 0; j2 < 8; j2++) {
                animFrames2[i2][j2] = readInt(data, pos2);
                pos2 += 4;
            }
        }
    }

    private static void writeShort(byte[] buffer, int offset, int value) {
        // Little-endian, so 0x1234 is stored as 0x34 then 0x12.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
    }

    public static void readHeaderInts(int[] dest) {
        int pos = 19;
        // A -1 at offset 19 leaves dest untouched. Otherwise it reads 13 ints from bytes 19 to 70.
        if (readInt2(saveBuffer, 19) != -1 && dest != null) {
            for (int i = 0; i < 13; i++) {
                dest[i] = readInt2(saveBuffer, pos);
                pos += 4;
            }
        }
    }

    private static void clearMatrix(int[][] data) {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                // -1 marks an empty cell. Rows may differ in length.
                data[i][j] = -1;
            }
        }
    }

    private static void buildList(int[][] source, int arg, int flag) {
        int len = indexOfSlot(source, arg, flag);
        // MIN_VALUE means no slot was found, and then nothing is loaded.
        if (len != Integer.MIN_VALUE) {
            int numEntries = countMatches(source, arg, len);
            for (int e = 0; e < numEntries; e++) {
                int entryId = checkMatch(source, arg, len, e);
                loadText(entryId, e);
            }
        }
    }

    private static boolean validateEntry(int level, String saveName) {
        boolean valid = false;
        if (saveName != null && level >= 0 && level < 5) {
            int slot = dropTable[level][2];
            int header = dropTable[level][7];
            if (slot >= 0 && slot < 2 && header >= 0) {
                valid = true;
            }
            // Updated only when the name is non-null and the level is 0 to 4, even if the entry
            // turns out invalid.
            allowScrollBack = cooldownB2 != 0;
        }
        return valid;
    }

    private static boolean containsId(short[] list, int id) {
        if (id != -1) {
            int i = 0;
            // Scans exactly 10 entries, so list needs at least 10. An id of -1 never matches.
            while (i < 10) {
                if (id != list[i]) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private static void onStateChange(int state) {
        if (state == 0) {
            // case 0
            if (Camera.isKeyHeld(18)) {
                popScreen();
                playMenuSound(27);
            } else {
                updateFadeTimer();
                updateInput();
                applyItemFlags();
            }
        } else if (state == 1) {
            // case 1
            if (findStackValue(currentState) == 15) {
                if (needsRedraw) {
                    // The depth counter is raised only around this nested full redraw.
                    nestingDepth++;
                    canvas.setClipRegion(0, 0, 240, 320);
                    needsRedraw2 = true;
                    drawBackground();
                    drawScreen();
                    nestingDepth--;
                    runScript2(19);
                    if (flagZ) {
                        drawTopBottomBars();
                    }
                    runScript2(1);
                    runScript2(12);
                }
            } else {
                drawIfNeeded();
                if (needsRedraw) {
                    runScript2(1);
                    runScript2(12);
                }
            }
            canvas.setClipRegion(0, 0, 240, 320);
            Font sp2 = getSprite(0, 537);
            for (int i2 = 0; i2 < menuSlots.length; i2++) {
                if (i2 <= 3 && i2 != 2) {
                    // Only slots 0, 1 and 3 are drawn. Slot 3 reuses the offset pair at index 2,
                    // menuOffsets[4] and [5].
                    int base = i2 == 3 ? i2 - 1 : i2;
                    int spr = menuOffsets[base << 1];
                    int ymap = menuOffsets[(base << 1) + 1];
                    getSpriteWidth(537, spr);
                    int stringId4 = menuSlots[i2][5];
                    int x_pos4 = menuSlots[i2][3] - 67;
                    int spriteFrame4 = menuSlots[i2][2];
                    int y_pos4 = menuSlots[i2][0];
                    ymap -= 67;
                    // Slot 1 is drawn one pixel lower than the others.
                    sp2.drawPart(canvas, spr, 0, (i2 == 1 ? 1 : 0) + ymap, 178, 0);
                    for (int touch2 = 0; touch2 <= 0; touch2++) {
                        if (menuIcons[i2][touch2] != -1) {
                            setPendingCount(1, menuIcons[i2][touch2], touch2);
                        }
                    }
                    String s4 = Camera.getString(stringId4);
                    if (stringId4 == 46) {
                        s4 = "X";
                    } else if (stringId4 == 48) {
                        s4 = "B";
                    } else if (stringId4 == 47) {
                        s4 = "Y";
                    }
                    sprites2[1].setFrame(spriteFrame4);
                    drawText(canvas, 1, s4, x_pos4, 171, y_pos4, 240, 0, -1);
                }
            }
            drawHud();
            needsRedraw = false;
        } else if (state == 2) {
            // case 2
            enterMenuState(3);
            if (findStackValue(currentState) != 15) {
                // phase is set to 1 only when the state on top is not 15.
                phase = 1;
            }
            initWalls();
        } else if (state == 3) {
            // case 3
            needsRedraw2 = true;
            saveSettings();
            clearBuffers();
        }
    }
}
