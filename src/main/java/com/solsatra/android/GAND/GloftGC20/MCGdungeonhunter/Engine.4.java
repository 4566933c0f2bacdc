package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;
import app.paging.Archive;

public final class Engine extends Camera {
public static byte[] blobSizes;
public static int[] countBuffer;
public static int cursorIndex;
public static Font[] sprites2;
public static int[] objectUnitIds;
public static int[][] levelHeaders;
public static int[][] heroStats;
public static int[][] entryTable;
public static short[] objectIndex;
public static short[] objectData;
public static byte[] objectFlags;
public static byte[] counterBytes;
public static int[][] textBoxStyles;
public static GameObject commandSlotA;
public static CanvasPainter canvas;
public static int[][] tileInfo;
public static byte[][] byteTable;
public static boolean[] boolTable;
public static MapUnit battleItem;
public static short[][] queue;
public static String[] labels;
public static int frameIndex2;
public static int argIndex;
public static int messageIndex;
public static StringBuffer outputBuffer;
public static int[][] groupIndex;
public static short[][] shortTable;
public static short[] altSortKeys;
public static int[] bounds2;
public static int scrollOffset;
public static int actionTimer;
public static int[] cameraOffset = {0, 0, 0, 0};
public static boolean allowScrollBack;
public static int cooldownB2;
private static byte[][] categoryTable;
private static int[][] extraTable;
public static int pendingCount;
private static int[] countBuffer2;
public static String[] labelNames;
public static int[][] argTable;
public static Font[] panelSprites;
public static byte[] bytesA;

// Replaces each ^ token with its text; ^0-^9 and ^R also switch the font palette.
private static String expandTokens(int fontIndex, String text, int unused)
{
	while (true)
	{
		// Each pass rewrites the whole string and searches again from the start, so tokens are
		// expanded left to right until no '^' remains. A null replacement stops the loop and
		// leaves the rest unexpanded.
		int caret = text.indexOf(94, 0);

		if (caret == -1)
			break;

		int pos = caret + 1;
		char code = text.charAt(pos);
		int upper = code;

		// Folds a lowercase code to uppercase (subtract 32), so '^r' and '^R' both reach the
		// palette checks below.
		if (upper >= 97)
			upper = upper + 65 - 97;

		String str;

		// Digit tokens map straight to palettes 0-9. Their text falls to the default case, so the
		// two characters are simply removed.
		if ((upper >= 48) && (upper <= 57))
			sprites2[fontIndex].setPalette(upper - 48);
		else if (upper == 82)
		{
			// '^R' swaps the saved palette with the current one, so the next '^R' toggles back.
			sprites2[fontIndex].setPalette(frameIndex2);
			frameIndex2 = (sprites2[fontIndex].previousPalette);
		}

		switch (code)
		{
		case 'd':
		case 'D':
			// argIndex and messageIndex are never reset here. Each d/g token uses the next
			// argTable value and each s token the next label, so callers must reset them before
			// expanding a string.
			setCountLabel(fontIndex, argTable[fontIndex][argIndex], 0);
			argIndex += 1;
			str = labelNames[fontIndex];
			break;
		case 'g':
		case 'G':
			setCountLabel(fontIndex, argTable[fontIndex][argIndex], 1000);
			argIndex += 1;
			str = labelNames[fontIndex];
			break;
		case 's':
		case 'S':
			str = labels[(messageIndex++)];
			break;
		case 'b':
		case 'B':
			str = Camera.getText(25);
			break;
		case 'z':
		case 'Z':
			str = "B";
			break;
		case '*':
			str = Camera.getText(getElementIcon(0));
			break;
		case '#':
			str = Camera.getText(getElementIcon(2));
			break;
		case 'n':
		case 'p':
			str = MapUnit.getStoredName();
			break;
		default:
			str = "";
		}

		if (str == null)
			break;

		// Splices out the two token characters. For "a^Sb": caret=1, pos=2, and the result is "a"
		// + label + "b".
		outputBuffer.delete(0, outputBuffer.length());

		if (pos > 1)
			outputBuffer.append(text.substring(0, pos - 1));

		outputBuffer.append(str);

		if (text.length() > pos + 1)
			outputBuffer.append(text.substring(pos + 1));

		text = outputBuffer.toString();
	}

	return text;
}

private static void setFlagDirty(int index, byte unused)
{
    bytesA[index] = 3;
}

private static void drawValueCell(int messageId, int unused1, int unused2, 
                                  int valueMessageId, int unused3, int unused4, 
                                  int value, boolean rawValue)
{
    MapUnit unit = battleItem;
    if (messageId != -1)
    {
        setHudPosition(2, 25);
        setHudPosition(9, 20);
        showMessageById(messageId);
    }
    if (valueMessageId != -1)
    {
        // These ids hold raw 8.8 fixed-point stats and are printed with one decimal. All other ids
        // print only the integer part.
        boolean fixedPoint = (valueMessageId == 29) || (valueMessageId == 7300) || (valueMessageId == 7297) || (valueMessageId == 7298) || (valueMessageId == 7299);
        setHudPosition(2, 210);
        setHudPosition(9, 24);

        if (!rawValue)
        {
            if (fixedPoint)
                value = unit.stats[value];
            else
                value = unit.stats[value] >> 8;
        }

        if (fixedPoint)
        {
            // 8.8 fixed point: integer part plus one rounded decimal digit
            countBuffer[0] = (value >> 8);
            // Rounds to one decimal. 0x0180 gives 1 and 50 hundredths, shown as 1.5. 0x01FF gives
            // 99, rounded up to 109, so tenths becomes 10 and carries below into 2.0.
            int hundredths = (value & 0xFF) * 100 / 256;

            if (hundredths % 10 >= 5)
                hundredths += 10;

            int tenths = hundredths / 10;

            for (int i = 1; i > 0; i--)
            {
                countBuffer[1] = (tenths % 10);
                tenths /= 10;
            }

            // A leftover tenths value means rounding reached a whole unit, so the integer part
            // goes up by one.
            if (tenths > 0)
                countBuffer[0] = ((value >> 8) + 1);
        }
        else
        {
            countBuffer[0] = value;
        }

        showMessageById(valueMessageId);
    }
    commitHud();
}
private static void drawSpriteInRect(int spriteId, int frame, int unused, int x, 
                                     int y, int width, int height, boolean tile, boolean clip, boolean growRight, boolean growDown, boolean useClipArea)
{

    if (frame >= 0)
    {
        Font font;
            if (spriteId == 1282)
                font = panelSprites[2];
            else if (spriteId == 1283)
                font = panelSprites[3];
            else
                font = getSprite(0, spriteId);

        int[] bounds = getFrameBounds(font, frame, 0, 0);
        int frameWidth = bounds[2] - bounds[0];
        int frameHeight = bounds[3] - bounds[1];

        // A width or height of -1 means the frame's own size is used.
        if (width == -1)
            width = frameWidth;

        if (height == -1)
            height = frameHeight;

        font.setPalette(0);

        int right = x + width;
        int bottom = y + height;
        int left = x;
        int top = y;

        // When not growing right, the rect ends at x inclusive. With x=100 and width=20 it spans
        // 81..100.
        if (!growRight)
        {
            left = x - width + 1;
            right = x + 1;
        }

        if (!growDown)
        {
            top = y - height + 1;
            bottom = y + 1;
        }

        if (clip)
            canvas.setClipRegion(left, top, right - left, bottom - top);
        else
            canvas.setClipRegion(0, 0, 240, 320);

        if (useClipArea)
            Camera.setClipArea(16, 109, 206, 186);

        if (tile)
        {
            // Tiling steps by whole frames and may overshoot right or bottom. Only the clip region
            // trims the last row and column.
            for (int i = left; i < right; i += frameWidth)
                for (int k = top; k < bottom; k += frameHeight)
                    font.paintFrame(canvas, frame, 0, i, k, 0);
        }
        else
            font.paintFrame(canvas, frame, 0, left, top, 0);
    }
}

private static void drawFrameAutoWidth(int spriteId, int frame, int x, int y, int unused, int height, boolean tile, boolean clip, boolean growRight, boolean growDown)
{
    drawFrame(spriteId, frame, x, y, -1, height, tile, clip, growRight, growDown);
}

private static void drawOptionRow(int type, int unused, int x, int y, int anchor, boolean arrows)
{
    switch (type)
    {
        case -7:
        {
            // Three labels are spaced 50 px apart, centred on x-50, x and x+50.
            int left = x - 50;
            String text = Camera.getText(1129);
            drawText(canvas, 0, text, left, y, anchor | 0x1, measureText(0, text), 0, -1);
            int middle = left + 50;
            text = Camera.getText(1128);
            drawText(canvas, 0, text, middle, y, anchor | 0x1, measureText(0, text), 0, -1);
            text = Camera.getText(1127);
            drawText(canvas, 0, text, middle + 50, y, anchor | 0x1, measureText(0, text), 0, -1);

            if (arrows)
            {
                int arrowY = sprites2[0].getFontHeight() + sprites2[0].getLineSpacing() + y;
                int arrowX = x - 50;

                // The arrows sit one text line below the labels, 15 px outside the outer labels
                // (x-65 and x+65).
                applyFlags(549, 5, arrowX - 15, arrowY);
                applyFlags(549, 6, arrowX + 100 + 15, arrowY);
            }
            break;
        }
        default:
            break;
    }
}
private static void preloadGlyphs(int unused, int firstPalette, int lastPalette, String text)
{
    for (int i = 0; i < text.length(); i++)
    {
        int width;
        char c = text.charAt(i);

        if (c == ' ')
            width = sprites2[1].getSpaceWidth();
        else if (c == '\n')
            width = 0;
        else if (c == '^')
            width = 0;
        else
        {
            int glyph = getTableValue(1, c);
            width = glyph == -1 ? 0 : sprites2[1].getFrameWidth(glyph);
        }

        if (width != 0)
        {
            int glyph = getTableValue(1, c);

            for (int palette = firstPalette; palette <= lastPalette; palette++)
            {
                int m = 1;

                while (true)
                {
                    Font font = sprites2[1];

                    if (m >= (Settings.useShortFrameData && (font.flags & 0x100000) != 0 ? ((short[]) null)[glyph] : (short) font.frameModuleCounts[glyph]))
                        break;

                    sprites2[1].cacheModules(palette, sprites2[1].getFrameModule(glyph, m), sprites2[1].getFrameModule(glyph, m), -1);
                    m++;
                }
            }
        }
        else if (c == '^')
            i++;
    }
}
private static void saveRecord(int slot, int length, byte[] data)
{
	try
	{
		 Archive rs = Archive.open("Diablo", true);
		 int i = adjustStage(slot);

		 // An index inside the current record count overwrites that record. Anything beyond it
		 // appends a new record after clearing the slot.
		 if (i <= rs.getRecordCount()){
			 rs.setRecord(i, data, 0, length);
		 }else{
		 clearSlot(slot);
		 rs.addRecord(data, 0, length);
		 }

		 Archive.closeAll();
	}
	catch (Exception ignored)
	{
	}
}

private static void rollItems(int dropTable, int pool, short[] slots)
{
    int remaining = 4;

    // Out-of-range tables leave slots untouched. Otherwise at most four items are added, and only
    // into slots 1-4.
    if ((dropTable >= 0) && (pool >= 0) && (dropTable < 21) && (pool < 12))
    {
        int count = pickWeightedAction(dropTable);

        if (count > 0)
        {
            if (count <= 4)
                remaining = count;

            int entries = getPointCount(pool);
            int total = 0;

            for (int m = 0; m < entries; m++)
                total = getPairValue(pool, m, 1) + total;

            // boolTable marks pool entries already present in slots and needs at least as many
            // entries as the pool.
            for (int m = 0; m < boolTable.length; m++)
                boolTable[m] = false;

            while (remaining > 0)
            {
                // The roll is 1..total. With weights 3,5,2 (total 10), a roll of 4 passes 3 and
                // lands in entry 1 at a running sum of 8.
                int roll = nextRandom(total - 1 + 1) + 1;
                int index = 0;
                int sum = 0;
                int item = -1;

                // Find the entry whose cumulative weight covers the roll
                while (true)
                {
                    if (index >= entries)
                    {
                        index = -1;
                        break;
                    }

                    sum += getPairValue(pool, index, 1);

                    if (roll <= sum)
                    {
                        item = getPairValue(pool, index, 0);

                        if (hasMatchingSlot(slots, item))
                            boolTable[index] = true;

                        break;
                    }

                    index++;
                }

                if (index == -1)
                    continue;

                if (boolTable[index])
                {
                    // Look at the following entries for one that is neither marked nor already present
                    int size = getPointCount(pool);
                    // A duplicate pick moves forward with wraparound to the first entry that is
                    // neither marked nor already in slots. If the whole pool is exhausted, the
                    // method returns with fewer items placed.
                    int next = wrapIndex(index + 1, 0, size - 1);
                    int tries = 0;

                    while (tries < size)
                    {
                        if (!boolTable[next])
                        {
                            if (!hasMatchingSlot(slots, getPairValue(pool, next, 0)))
                                break;

                            boolTable[next] = true;
                        }

                        next++;
                        next = wrapIndex(next, 0, size - 1);
                        tries++;
                    }

                    if (tries == size)
                        next = -1;

                    if (next < 0)
                        return;

                    item = getPairValue(pool, next, 0);
                }

                // Item ids outside 0..98 do not count, and another roll is made. A valid item with
                // no free slot is dropped but still counts.
                if ((item >= 0) && (item < 99))
                {
                    for (int k = 1; k < 5; k++)
                    {
                        if (slots[k] == -1)
                        {
                            slots[k] = (short)item;
                            break;
                        }
                    }

                    remaining--;
                }
            }
        }
    }
}

private static void computeEntryBounds(int entry, int[] out)
{
    int n = entryTable[entry][4];
    int shape = levelHeaders[n][0];
    int offsetX = entryTable[entry][5];
    int offsetY = entryTable[entry][6];
    int k = heroStats[shape][0];
    int m = heroStats[shape][1];
    int i3 = heroStats[shape][2];
    int i4 = heroStats[shape][3];
    int i5 = heroStats[shape][4];
    int i6 = heroStats[shape][5];
    int i7 = heroStats[shape][6];
    int i8 = heroStats[shape][7];

    out[0] = computeTileDistance(k + offsetX, m + offsetY);
    out[1] = screenToTile(i3 + offsetX, i4 + offsetY);
    out[2] = computeTileDistance(i7 + offsetX, i8 + offsetY);
    out[3] = screenToTile(i5 + offsetX, i6 + offsetY);
}

private static void updateObjective(int questId, int[] targets, int count)
{
    byte state = 1;
    int type = Actor.entityFieldByKey(targets[0], 0);

    // All targets must share one type. Otherwise matches are rebuilt and no state is written.
    for (int j = 1; j < count; j++)
        if (type != Actor.entityFieldByKey(targets[j], 0))
        {
            Actor.rebuildMatches(questId);
            return;
        }

    for (int j = 0; j < pendingCount; j++)
        if (extraTable[j][0] == questId)
        {
            removeEntry(j);
            // Steps back so the same index is checked again after the entry is removed.
            j--;
        }

    if (type == 1035)
    {
        int n = 0;

        for (int j = 0; j < count; j++)
        {
            int m = Actor.entityFieldByKey(targets[j], 10);

            if (m > 0)
            {
                n++;
                addItem(questId, m, 0);
            }
        }

        setPathFlag(questId, 0, n);
    }
    else if (type == 1036)
    {
        int n = 0;

        for (int j = 0; j < count; j++)
        {
            int m = Actor.entityFieldByKey(targets[j], 10);

            if (m > 0)
            {
                n++;
                addItem(questId, m, 1);
            }
        }

        setPathFlag(questId, 0, n);
    }
    else if (type == 1037)
    {
        if (count != 1)
        {
            Actor.rebuildMatches(questId);
            state = categoryTable[questId][0];
        }
        else
        {
            int filter = Actor.entityFieldByKey(targets[0], 10);
            int last = objectIndex.length - 1;
            int n = 0;

            for (int j = 0; j < last; j++)
            {
                int base = objectIndex[j];

                if (Actor.usesFrames(objectData[base]) && (objectFlags[j] & 0x20) == 0 && canUse(objectData[(base + 4)]))
                {
                    short condition = objectData[(base + 7)];
                    int unitId = objectUnitIds[j];

                    if ((condition == -1) || evaluateCondition(condition))
                    {
                        MapUnit unit = (MapUnit)findUnit(unitId, false, false);

                        if ((unit == null) || ((!unit.hasFlag(2)) && ((unit.stateFlags & 0x20) == 0)))
                            if (filter == -1)
                                n++;
                            else if (readDataValue(j) == filter)
                                n++;
                    }
                }
            }

            setPathFlag(questId, 0, n);
            state = 1;
        }
    }
    else if (type == 1043)
    {
        if (count != 1)
        {
            Actor.rebuildMatches(questId);
            state = categoryTable[questId][0];
        }
        else
        {
            int i1 = Actor.entityFieldByKey(targets[0], 10);
            setPathFlag(questId, 0, i1);
            setPathFlag(questId, 1, i1);

            int packed = MapUnit.statAt(Actor.entityFieldByKey(targets[0], 11), 9);
            // Unpacks two bytes: 0x0305 puts 3 in flag 3 and 5 in flag 2.
            setPathFlag(questId, 3, packed >> 8 & 0xFF);
            setPathFlag(questId, 2, packed & 0xFF);
        }
    }
    else if (type == 1038)
    {
        if (count != 1)
        {
            Actor.rebuildMatches(questId);
            state = categoryTable[questId][0];
        }
        else
        {
            int i1 = Actor.entityFieldByKey(targets[0], 10);

            if (i1 > 0)
                addItem(questId, i1, 1);
            else
            {
                Actor.rebuildMatches(questId);
                state = categoryTable[questId][0];
            }
        }
    }
    else if (type != 1039)
        state = -1;

    setUnitStateData(questId, state);
}

private static void storeRow(int row, int[] source, int[] target)
{
    // Rows are 16 ints wide, so row 2 starts at offset 32. target needs at least (row+1)*16
    // entries.
    System.arraycopy(source, 0, target, row << 4, 16);
}

private static void applyTemplate(int templateId, short[] data, int arg)
{
    fillFromTemplate(getLabelText(templateId), data, 0, arg, -1);
}

private static void sortQueue(int groupId, short[][] items, int partyId)
{
    for (int i = 0; i < maxLevel(); i++)
    {
        for (int j = 0; j <= 0; j++)
            queue[i][j] = -1;
    }

    cursorIndex = 0;

    // Fills queue column 0 with the indices of matching items, and cursorIndex with their count.
    collectMatches(groupId, items, partyId, 0);

    // Selection sort, highest computeCost first. When two items are the same, the one in
    // altSortKeys is preferred in shortTable; otherwise the higher field 5 wins.
    for (int i = 0; i < cursorIndex - 1; i++)
    {
        int k = i;

        for (int m = i + 1; m < cursorIndex; m++)
        {
            short candidate = queue[m][0];
            short current = queue[k][0];

            if ((computeCost(items[candidate]) > computeCost(items[current])) || ((sameItem(items[candidate], items[current])) && (((items == shortTable) && (containsId(altSortKeys, candidate))) || ((items[candidate][5] > items[current][5]) && ((items != shortTable) || (!containsId(altSortKeys, current)))))))
                k = m;
        }

        if (k != i)
        {
            for (int m = 0; m <= 0; m++)
            {
                short n = queue[i][0];
                setSlotValue(i, 0, queue[k][0]);
                setSlotValue(k, 0, n);
            }
        }
    }
    rebuildQueue();
}

private static void collectMatches(int groupId, short[][] items, int partyId, int mode)
{
    if (groupId >= 0)
    {
        int group = groupIndex[groupId][0];
        byte size = blobSizes[group];
        int n = getPartyCount(partyId);

        for (int k = 0; k < n; k++)
        {
            short id = items[k][0];

            if (id == -1)
                continue;

            int kind = tileInfo[id][4];
            boolean found = false;

            for (int m = 0; m < size; m++)
                if (kind == byteTable[group][m])
                {
                    found = true;
                    break;
                }

            if (found)
            {
                if (mode == 0)
                {
                    queue[cursorIndex][0] = (short)k;
                    cursorIndex += 1;
                }
                else if (mode == 1)
                    countBuffer2[0] += 1;
            }
        }
    }
}

public static void resetClip(CanvasPainter painter)
{
	int y = Camera.screenGraphics.getTranslateY();
	// Clips to the full 240x320 screen at the current translation.
	painter.setClipRegion(Camera.screenGraphics.getTranslateX(), y, 240, 320);
}

private static void applyCameraOffset(CanvasPainter painter, int x, int y)
{
    int i = x - cameraOffset[0] - World.getScrollX();
    int j = y - cameraOffset[1] - World.getScrollY();

    // (0,0) is taken to mean no offset, so it clears the translation instead of scrolling to the
    // origin.
    if ((x == 0) && (y == 0))
    {
        j = 0;
        i = 0;
    }

    World.setTranslation(painter, -i, -j, 0);
}
private static void drawRoundedBox(CanvasPainter painter, int x, int y, int width, int height, int color, int alpha, int radius, int borderColor)
{
    // The fill is inset by radius on every side. Each ring m adds 1-px strips, each 2 px shorter
    // than the last, which bevels the corners.
    int i2 = radius << 1;
    int i3 = radius << 1;
    int n = x + radius;
    int i1 = y + radius;
    int j = width - i3;
    int k = height - i3;

    drawSprite(painter, n, i1, j, k, color, alpha);

    for (int m = 0; m < radius; m++)
    {
        int i4 = m << 1;

        drawSprite(painter, n - m - 1, i1 + m, 1, k - i4, color, alpha);
        drawSprite(painter, n + j + m, i1 + m, 1, k - i4, color, alpha);
        drawSprite(painter, n + m, i1 - m - 1, j - i4, 1, color, alpha);
        drawSprite(painter, n + m, i1 + k + m, j - i4, 1, color, alpha);
    }

    painter.setColor(borderColor);
    // The outline traces the inner fill rectangle, not the outer bounds.
    painter.drawRectOutline(x + radius, y + radius, width - i2 - 1, height - i2 - 1);
}

private static void drawPanelBorder(CanvasPainter painter, int x, int y, int width, int height, int topLeft, int topRight, int bottomLeft, int bottomRight, int topEdge, int bottomEdge, int topExtra, int bottomExtra)
{
    Font font = getSprite(0, 536);
    int[] bounds = bounds2;
    // The clip is widened by topExtra and bottomExtra so the corner pieces can stick out past the
    // panel.
    painter.setClipRegion(x, y - topExtra, width, height + topExtra + bottomExtra);

    int step;

    if (topEdge != -1)
    {
        font.getFrameRect(bounds, topEdge, 0, 0);
        step = bounds[2];
        for (int i1 = x; i1 < x + width - step; i1 += step)
            font.paintFrame(painter, topEdge, 0, i1, y, 0);

        // The last edge tile is aligned to the right edge and may overlap the previous one, so the
        // edge never overshoots the width.
        font.paintFrame(painter, topEdge, 0, x + width - step, y, 0);
    }

    if (bottomEdge != -1)
    {
        font.getFrameRect(bounds, bottomEdge, 0, 0);
        step = bounds[2];

        for (int i3 = x; i3 < x + width - step; i3 += step)
            font.paintFrame(painter, bottomEdge, 0, i3, y + height - bounds[3], 0);

        font.paintFrame(painter, bottomEdge, 0, x + width - step, y + height - bounds[3], 0);
    }

    // Corners are drawn after the edges so they cover the edge tiles' ends.
    if (topLeft != -1)
    {
        font.getFrameRect(bounds, topLeft, 0, 0);
        font.paintFrame(painter, topLeft, 0, x, y - topExtra, 0);
    }

    if (topRight != -1)
    {
        font.getFrameRect(bounds, topRight, 0, 0);
        font.paintFrame(painter, topRight, 0, x + width - bounds[2], y - topExtra, 0);
    }

    if (bottomLeft != -1)
    {
        font.getFrameRect(bounds, bottomLeft, 0, 0);
        font.paintFrame(painter, bottomLeft, 0, x, y + height - bounds[3] + bottomExtra, 0);
    }

    if (bottomRight != -1)
    {
        font.getFrameRect(bounds, bottomRight, 0, 0);
        font.paintFrame(painter, bottomRight, 0, x + width - bounds[2], y + height - bounds[3] + bottomExtra, 0);
    }
}

private static void fillAlphaRect(CanvasPainter painter, int x, int y, int width, int height, int color, int alpha, boolean clip)
{
    if (clip)
        painter.setClipRegion(x, y, width, height);

    // 255 or more is drawn opaque, 1..254 blended, and 0 or less draws nothing. Colour 0x112233
    // with alpha 128 becomes 0x80112233.
    if (alpha >= 255)
    {
        painter.setColor(color);
        painter.fillRect(x, y, width, height);
    }
    else if (alpha > 0)
    {
        Camera.setBlendColor(0xFFFFFF & color | (alpha & 0xFF) << 24);
        Camera.fillBlendRect(painter, x, y, width, height);
    }
}

private static void drawTextBox(CanvasPainter painter, int boxType, int style, short[] box, String text)
{
    int j = box[2] - box[0];
    int k = textBoxStyles[style][7];
    int m = textBoxStyles[style][2];

    // While cooldownB2 is non-zero, the line limit is dropped (-1).
    if (cooldownB2 != 0)
        k = -1;

    if (k >= 0)
    {
        if (k >= j)
            k = j;

        // If the box height cannot hold k lines, one line is dropped. This is a single reduction,
        // not a loop.
        if (box[6] < (sprites2[m].getFontHeight() + sprites2[m].getLineSpacing()) * k)
            k--;
    }

    Font font = sprites2[m];
    // box[3] and box[4] are the box centre, and box[5] and box[6] its width and height, so the
    // clip starts half a size up and left.
    int i2 = box[3] - (box[5] >> 1);
    int i3 = box[4] - (box[6] >> 1);

    if (allowScrollBack)
        painter.setClipRegion(i2, i3, box[5], box[6]);
    else
        painter.setClipRegion(0, 0, 240, 320);

    font.setPalette(textBoxStyles[style][8]);

    int n = 0;

    if (((boxType == 7) || (boxType == 6) || (boxType == 8)) && (commandSlotA.sequencer.paletteIndex >= 0))
    {
        int i1 = commandSlotA.sequencer.sprite.getFrameWidth(commandSlotA.sequencer.sprite.getAnimFrame(commandSlotA.sequencer.paletteIndex, 0));

        n = commandSlotA.sequencer.sprite.getAnimFrameOffset(commandSlotA.sequencer.paletteIndex, commandSlotA.sequencer.rowIndex) + i1 / 2;
    }

    // actionTimer is 8.8 fixed point, so only its integer part shifts the text. drawText's result
    // is stored back into box[1].
    box[1] = (short)drawText(painter, m, text, box[3] + n, box[4] + (actionTimer >> 8), textBoxStyles[style][1], box[5], box[0], k);
}

static void drawExpandedText(CanvasPainter painter, int fontIndex, String text, int x, int y, int anchor)
{
    // Palette tokens are applied while expanding, so the palette left by the last one is in effect
    // for the whole drawString call.
    text = expandTokens(fontIndex, text, 0);
    sprites2[fontIndex].drawString(painter, text, x, y, anchor, true);
}

public static void setCounter(Actor actor, int value)
{
	int templateIndex = actor.templateIndex;
	// Stored as a byte, so values outside -128..127 wrap.
	counterBytes[templateIndex] = (byte)value;
}


}
