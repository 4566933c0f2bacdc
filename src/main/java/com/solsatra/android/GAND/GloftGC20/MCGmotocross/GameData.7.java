package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.paging.Archive;
import app.paging.CursorException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;

// This file is one part of the GameData class. It holds the game's shared static state
// and the helpers for reading, drawing, text, menus and level setup. Members used here
// but not declared here are declared in the class's other parts.
public final class GameData extends GameCanvas implements Constants, Runnable {

    private static byte[][] frameData;
    private static byte[][] chunkData;
    private static int animCounter;
    private static int animPhase;
    private static long elapsedTimeMs;
    private static InputStream bufferStream;
    private static Sprite[] fonts;
    public static int statusValue;
    public static int[] activeRoute;
    public static int pendingEvent;
    public static int hoverIndex;
    public static int levelIndex;
    public static boolean dialogOpen;
    private static boolean pendingCommand;
    private static boolean dying;
    private static boolean busy;
    private static String musicName;
    private static int cursorCol;
    private static int level2LevelIndex;
    private static int gameMode;
    private static boolean pauseRequested;
    private static boolean locked;
    private static int itemCount;
    private static int itemSpacing;
    private static int[] sectionIndex;
    private static int[] chunkCounts;
    private static int[] commandBuffer;
    private static int scrollOffset2;
    private static int stackTop;
    private static int textCount;
    private static int currentState;
    private static int langIndex;
    private static int jumpTarget;
    private static int lastLevelIndex;
    private static int[][] chunkIndexes;
    private static int bytesRead;
    private static String[][] sectionLabels;
    private static Archive archive;
    private static int commandType;
    private static int currentLevel;
    private static int tickCounter;
    public static CanvasPainter graphics = null;
    private static String charset = "UTF-8";
    private static int dirtyMask;
    private static int[][] effectParams;
    static int screenId;
    private static int[] stackSlots;
    private static int cursor;
    private static int[][] cellFlags2;
    private static int[][] screenTable;
    private static int[][] baseStats;
    private static byte[][][] effectTable;
    private static int[] bonusValues;
    private static int[] inputBuffer;
    private static int count;
    static int baseIndex;
    private static int maxHp;
    private static int threshold;
    public static int[] levelSourceIds;
    private static String[] strings;
    private static int[] valueStack;
    private static int clipX;
    private static byte[] bestScores;
    private static byte[][][] cellFlags;
    private static byte[][] defaultStats;
    private static byte[][][] alphaData;
    private static int[] alphaCache;
    private static long[] scoreValues;
    private static short[][][] screenLayouts;
    private static short[] hudData;

    // The header's low three bits give the type, bit 3 selects a 16-bit length,
    // and the high bits give the stored element width or the nesting depth.
    private static Object readTaggedValue(InputStream stream) {
        // Any exception makes this call return null, including a child whose type doesn't match
        // its parent array. A nested call that fails stores a null element and the parent keeps
        // reading.
        Object obj = null;
        try {
            int head = readUnsignedByte(stream);
            int dimensions = head >> 4;
            int type = head & 7;
            // Bit 3 set reads the length as a 16-bit value; otherwise it is one byte, so at most
            // 255 elements.
            int size = (head & 8) != 0 ? readShort(stream) : readUnsignedByte(stream);
            switch (type) {
                case 0:
                    obj = new byte[size];
                    for (int j = 0; j < size; j++) {
                        ((byte[]) obj)[j] = (byte) readUnsignedByte(stream);
                    }
                    break;
                case 1:
                    obj = new short[size];
                    if (dimensions == 0) {
                        for (int k = 0; k < size; k++) {
                            ((short[]) obj)[k] = (byte) readUnsignedByte(stream);
                        }
                    } else {
                        for (int k = 0; k < size; k++) {
                            ((short[]) obj)[k] = (short) readShort(stream);
                        }
                    }
                    break;
                case 2:
                    obj = new int[size];
                    // For int arrays, width 0 reads sign-extended bytes, 1 reads shorts, and
                    // anything higher reads full ints.
                    if (dimensions == 0) {
                        for (int k = 0; k < size; k++) {
                            ((int[]) obj)[k] = (byte) readUnsignedByte(stream);
                        }
                    } else if (dimensions == 1) {
                        for (int k = 0; k < size; k++) {
                            ((int[]) obj)[k] = (short) readShort(stream);
                        }
                    } else {
                        for (int k = 0; k < size; k++) {
                            ((int[]) obj)[k] = readInt(stream);
                        }
                    }
                    break;
                default:
                    // Types 3 to 7 build nested arrays. The low two bits choose byte, short or int
                    // (both 2 and 3 give int). Depth 2 makes a 2D array and any other depth a 3D
                    // one.
                    switch (type & 3) {
                        case 0:
                            obj = dimensions == 2 ? (Object) new byte[size][] : (Object) new byte[size][][];
                            break;
                        case 1:
                            obj = dimensions == 2 ? (Object) new short[size][] : (Object) new short[size][][];
                            break;
                        default:
                            obj = dimensions == 2 ? (Object) new int[size][] : (Object) new int[size][][];
                            break;
                    }
                    // Each element is a full tagged value read recursively, so its own header must
                    // describe an array of the matching component type.
                    for (int i = 0; i < size; i++) {
                        ((Object[]) obj)[i] = readTaggedValue(stream);
                    }
                    break;
            }
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    private static void drawTextById(int layer, int textId, int x, int y, int align) {
        drawStringInLayer(layer, getString(textId), x, y, align);
    }

    private static void drawGauge(int color, int value, int x, int y, int width, int height) {
        // Five segments of 20 units each cover 0 to 100, and each extra segment starts width + 1
        // pixels to the right. For width 10 and value 50 this draws full bars at x and x+11, then
        // a 5-pixel bar at x+22.
        for (int i = 0; i < 5; i++) {
            int width2 = value >= 20 ? width : (width * value) / 20;
            graphics.setColor(color);
            fillRectAt(x, y, width2, height);
            value -= 20;
            if (value <= 0) {
                return;
            }
            x += width + 1;
        }
    }

    private static void drawTextIfVisible(int layer, int key, int x, int y, int width, int height, int anchor, int flags) {
        // Same key split as getString: the section is key >> 10.
        if (hasSlot(key >> 10)) {
            drawStringInRect(layer, getString(key), x, y, width, height, anchor, flags);
        }
    }

    private static void wrapText(int index, String text, int width) {
        // Lines go to strings[0..textCount-1]; textCount stays 0 for null or empty text.
        textCount = 0;
        if (text != null && text.length() > 0) {
            // dialogOpen is a one-shot request to expand tokens and is cleared once used.
            if (dialogOpen) {
                text = expandTokens(text);
                dialogOpen = false;
            }
            String laidOut = fonts[index].layoutText(text, width);
            if (laidOut.length() == 0) {
                return;
            }
            textCount = 0;
            strings[textCount] = "";
            String escape = null;
            boolean caretToggle = false;
            boolean underscoreToggle = false;
            boolean lineEnded = false;
            for (int i = 0; i < laidOut.length(); i++) {
                char c = laidOut.charAt(i);
                // Escape pairs stay in the line text. They are tracked only so open styles can be
                // reopened after a break.
                if (c == '\\' && i + 1 < laidOut.length()) {
                    switch (laidOut.charAt(i + 1)) {
                        case '^':
                            caretToggle = !caretToggle;
                            break;
                        case '_':
                            underscoreToggle = !underscoreToggle;
                            break;
                        default:
                            // Only the most recent other escape is remembered.
                            escape = laidOut.substring(i, i + 2);
                            break;
                    }
                }
                if (c == '\n') {
                    textCount++;
                    strings[textCount] = "";
                    // Carry the open escapes over to the new line
                    if (underscoreToggle) {
                        strings[textCount] = new StringBuffer().append(strings[textCount]).append("\\_").toString();
                    }
                    if (caretToggle) {
                        strings[textCount] = new StringBuffer().append(strings[textCount]).append("\\^").toString();
                    }
                    if (escape != null) {
                        strings[textCount] = new StringBuffer().append(strings[textCount]).append(escape).toString();
                    }
                    lineEnded = true;
                } else {
                    strings[textCount] = new StringBuffer().append(strings[textCount]).append(c).toString();
                    lineEnded = false;
                }
            }
            // A trailing newline already counted its line, so only an unterminated last line is
            // added here.
            if (!lineEnded) {
                textCount++;
            }
        }
    }

    public static void addPlayTime(long millis) {
        elapsedTimeMs += millis;
        // Time is always accumulated; mode 3 also posts a message.
        if (gameMode == 3) {
            setMessage(GameUtil.formatTimeShort(millis));
            String text = expandTokens(getString(2064));
            // Clearing dialogOpen after expanding here stops wrapText from expanding the same text
            // again.
            dialogOpen = false;
            // Seconds are truncated before scaling: 2500 ms gives 20.
            appendText(text, (byte) 1, (int) ((millis / 1000) * 10), 0);
        }
    }

    static final void drawRectRegion(CanvasPainter canvas, int x, int y, int width, int height) {
        canvas.drawLine(x, y, width, height);
    }

    private static void fillScreenRect(CanvasPainter canvas, int x, int y, int width, int height, int color) {
        // Clips to the 240x320 screen; levelSourceIds is reused as the pixel scratch buffer.
        int x2 = Math.max(x, 0);
        int y2 = Math.max(y, 0);
        int x3 = Math.min(x + width, 240);
        int y3 = Math.min(y + height, 320);
        int w = x3 - x2;
        int h = y3 - y2;
        if (w > 0 && h > 0) {
            int area = w * h;
            if (area <= levelSourceIds.length) {
                for (int i = 0; i < area; i++) {
                    levelSourceIds[i] = color;
                }
                drawRgbArray(canvas, levelSourceIds, 0, w, x2, y2, w, h, true);
                return;
            }
            // The buffer is too small for the whole area, so draw it in bands
            int rowsPerChunk = levelSourceIds.length / w;
            int chunks = h / rowsPerChunk;
            int lastRows = h % rowsPerChunk;
            // Only one band's worth is filled, since every band draws from the start of the
            // buffer.
            for (int i = 0; i < w * rowsPerChunk; i++) {
                levelSourceIds[i] = color;
            }
            for (int chunk = 0; chunk < chunks; chunk++) {
                drawRgbArray(canvas, levelSourceIds, 0, w, x2, y2 + (chunk * rowsPerChunk), w, rowsPerChunk, true);
            }
            drawRgbArray(canvas, levelSourceIds, 0, w, x2, y2 + (chunks * rowsPerChunk), w, lastRows, true);
        }
    }

    static final void drawRegion(CanvasPainter canvas, int x1, int y1, int x2, int y2, int x3, int y3) {
        canvas.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    private static final void drawIntArray(CanvasPainter canvas, int[] pixels, int scanLength, int x, int y, int width, int height, boolean flag) {
        drawRgbArray(canvas, pixels, 0, scanLength, x, y, width, height, flag);
    }

    private static void initLayerAlpha(Sprite sprite, int index) {
        // The cache is set to 255 even for a sprite without pixels.
        alphaCache[index] = 255;
        if (sprite.pixels != null) {
            // Keeps the top byte of each ARGB pixel, one row per frame. Every frame is assumed to
            // have the length of frame 0.
            alphaData[index] = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{sprite.kind, sprite.pixels[0].length});
            for (int i = 0; i < sprite.kind; i++) {
                for (int j = 0; j < sprite.pixels[0].length; j++) {
                    alphaData[index][i][j] = (byte) (sprite.pixels[i][j] >> 24);
                }
            }
        }
    }

    private static void saveRecord(String key, byte[] data) {
        try {
            openArchive(key);
            // An archive with entries has its block 1 overwritten; an empty one gets a new block.
            // Both calls pass 4096 bytes starting at 0.
            if (archive.entryCount() > 0) {
                archive.updateBlock(1, data, 0, 4096);
            } else {
                archive.createBlock(data, 0, 4096);
            }
        } catch (CursorException e) {
        }
        // Runs even when the write threw a CursorException, which is ignored.
        shutdownAudio();
    }

    private static final void blendPixels(int[] source, int srcRowStart, int srcColStart, int srcRowStep, int[] dest, int dstRowStart, int dstRowStep, int dstRowEnd, int cols, int srcColStep, int alpha) {
        // Colour-dodge blend: each channel becomes dest * 256 / (255 - src), capped at 255, and
        // the alpha byte is replaced by alpha. Example: dest 50 and src 155 give 12800 / 100 =
        // 128.
        int destIndex = 0;
        // dstRowStart only counts rows and must land exactly on dstRowEnd, or the loop never
        // stops. dest is written contiguously from index 0.
        while (dstRowStart != dstRowEnd) {
            int col = cols;
            int srcIndex = srcRowStart + srcColStart;
            // The inner loop runs cols + 1 times.
            while (col >= 0) {
                int destVal = dest[destIndex];
                int srcVal = source[srcIndex];
                int destR = (destVal >> 16) & 255;
                int destG = (destVal >> 8) & 255;
                int destB = destVal & 255;
                int srcR = (srcVal >> 16) & 255;
                int srcG = (srcVal >> 8) & 255;
                int srcB = srcVal & 255;
                // A source channel of 255 would divide by zero, so it saturates directly.
                if (srcR == 255) {
                    srcR = 255;
                } else {
                    srcR = (destR << 8) / (255 - srcR);
                    if (srcR > 255) {
                        srcR = 255;
                    }
                }
                if (srcG == 255) {
                    srcG = 255;
                } else {
                    srcG = (destG << 8) / (255 - srcG);
                    if (srcG > 255) {
                        srcG = 255;
                    }
                }
                if (srcB == 255) {
                    srcB = 255;
                } else {
                    srcB = (destB << 8) / (255 - srcB);
                    if (srcB > 255) {
                        srcB = 255;
                    }
                }
                dest[destIndex] = (((alpha << 24) | (srcR << 16)) | (srcG << 8)) | srcB;
                col--;
                destIndex++;
                srcIndex += srcColStep;
            }
            srcRowStart += srcRowStep;
            dstRowStart += dstRowStep;
        }
    }

    private static boolean isFireHeld() {
        return isSelected(11) || isSelected(5);
    }

    private static Object readObjectById(int id) {
        return readTaggedValue(new ByteArrayInputStream(loadLevelBytes(id)));
    }

    static final void clearFlags() {
        // Clears bits 5 to 10 and 12 to 15; bit 11 and the low five bits survive. getMaskedFlags
        // uses the same mask.
        dirtyMask &= ~0xf7e0;
    }

    static String getUtf8String(int index) {
        String str;
        // An out-of-range index or a decoding failure both give an empty string.
        if (index >= frameData.length) {
            str = "";
        } else {
            str = "";
            try {
                str = new String(frameData[index], "UTF-8");
            } catch (Exception e) {
            }
        }
        return str;
    }

    private static String formatNumber(int index) {
        StringBuffer str = new StringBuffer();
        str.append(scoreValues[index]);
        // Insert a thousands separator before every group of three digits
        int i = str.length() % 3;
        // Example: 1234567 has 7 digits, so the first comma goes at 1 and the next at 5, giving
        // "1,234,567". Six digits start at 3: "123,456".
        if (i == 0) {
            i = 3;
        }
        // Steps by 4 because each inserted comma lengthens the buffer by one.
        for (; i < str.length(); i += 4) {
            str.insert(i, ',');
        }
        return str.toString();
    }

    private static void tickCounterUp() {
        tickCounter++;
    }

    // The key holds the section in its upper bits and the index in its low ten bits.
    private static String getString(int key) {
        String str = null;
        // Example: key 2064 is section 2, index 16.
        int section = key >> 10;
        int index = key & 1023;
        // Preloaded labels win. Otherwise the text is decoded from the bytes between this index's
        // offset and the next, so each offset table has one more entry than its section has
        // strings.
        if (sectionLabels != null && sectionLabels[section] != null) {
            str = sectionLabels[section][index];
        } else {
            try {
                int charSize = chunkIndexes[section][index + 1] - chunkIndexes[section][index];
                // An empty entry or a decode failure returns null.
                if (charSize != 0) {
                    str = new String(chunkData[section], chunkIndexes[section][index], charSize, charset);
                }
            } catch (Exception e) {
            }
        }
        return str;
    }

    private static void markSelectedFlag() {
        cellFlags2[screenId][1] |= 4;
    }

    private static int readByteFromStream() {
        int i = 0;
        try {
            // read() gives -1 at end of stream, and this returns 0 after an exception. bytesRead
            // still counts the attempt.
            i = bufferStream.read();
        } catch (Exception e) {
        }
        bytesRead++;
        return i;
    }

    private static void updateFlagY() {
        if (screenId >= 0) {
            // busy mirrors bit 2 of the screen's flags and holds back applyPendingCommand.
            busy = screenId >= 0 && (cellFlags2[screenId][1] & 2) == 2;
            tickCounter = 0;
        }
    }

    private static void processPending() {
        // Lowering cursor for these calls makes the layer under the top one current; cursor is
        // restored afterwards.
        int temp = cursor;
        int layer = peekStack();
        if (layer != -1) {
            cursor--;
            handleState(layer, 8);
            handleState(layer, 5);
            cursor = temp;
        }
    }

    private static boolean isFireKeyHeld() {
        return isSelected(14) || isSelected(2);
    }

    private static boolean isAnyActionHeld() {
        return isFireHeld() || isSelected(18);
    }

    private static void applyPendingCommand() {
        // A queued command waits while dying or busy is set; pendingCommand stays true, so it runs
        // on a later call.
        if (pendingCommand && !dying && !busy) {
            int level;
            // Type 0 clears the stack and switches screens, type 1 pushes the current screen and
            // enters the new one, and type 2 returns to the previous screen.
            if (commandType == 0) {
                level = currentLevel;
                if (screenId >= 0) {
                    // Leaving a screen calls state 3 then 1, and entering calls 0 then 2. A push
                    // only calls 3, so the covered screen is not torn down.
                    handleState(screenId, 3);
                    handleState(screenId, 1);
                }
                while (cursor > 0) {
                    popStack();
                }
                cursor = 0;
                screenId = level;
                handleState(screenId, 0);
                handleState(screenId, 2);
                cellFlags2[screenId][0] = 0;
            }
            if (commandType == 1) {
                level = currentLevel;
                handleState(screenId, 3);
                // stackSlots[0] is never written: cursor is raised before storing, and cursor 0
                // means the stack is empty.
                cursor++;
                stackSlots[cursor] = screenId;
                screenId = level;
                handleState(screenId, 0);
                handleState(screenId, 2);
                cellFlags2[screenId][0] = 0;
            }
            if (commandType == 2) {
                popStack();
            }
            if (screenId >= 0) {
                // dying mirrors bit 1 of the new screen's flags.
                dying = screenId >= 0 && (cellFlags2[screenId][1] & 1) == 1;
                tickCounter = 0;
            }
            pendingCommand = false;
        }
    }

    private static void updateMenu2(int index) {
        if (index == 0) {
            // Centres up to three 68-pixel items: 1 item gives 68, 2 give 34, 3 give 0.
            itemSpacing = ((3 - itemCount) * 68) / 2;
            clearMenuFlags();
            // Item records start at row 11 and take seven rows each.
            int offset = 11;
            int i = 0;
            while (i < itemCount) {
                short[] srec = screenLayouts[9][offset];
                initFrame(i, srec[2], srec[3] + itemSpacing, srec[5], srec[6], srec[9], srec[5] / 2, 2, getString(srec[8]), srec[7] >> 4, srec[7] & 15);
                i++;
                offset += 7;
            }
        }
        // Input is ignored until the screen's state counter reaches threshold.
        if (index == 4 && getCurrentState() >= threshold) {
            if (count > 0) {
                if (isFireHeld()) {
                    triggerAction(10);
                    initSlots(inputBuffer);
                }
            } else if (isSelected(18)) {
                triggerAction(10);
                findNextSelectable();
            } else if (isSelected(19)) {
                triggerAction(12);
                startLevel(8);
            }
        }
        if (index == 5) {
            short[][] menu2 = screenLayouts[9];
            int size = menu2.length;
            int row = 0;
            while (true) {
                if (row < size) {
                    if (!processRecord(9, row)) {
                        if (row == 1) {
                            playEffect(9, row);
                            setMessage(new StringBuffer().append(itemCount).toString());
                            if (itemCount > 1) {
                                hudData[8] = 126;
                            }
                            runScript(hudData);
                        }
                        if (row >= 5) {
                            // Rows from 5 on belong to items in groups of seven, and the first row
                            // past the last item ends drawing.
                            int selected = (row - 5) / 7;
                            if (selected >= itemCount) {
                                return;
                            }
                            // Rows 11, 18, 25 and so on hold each item's animation. Other item
                            // rows are shifted by itemSpacing, except row 5.
                            if ((row - 11) % 7 == 0) {
                                updateAnimation(selected);
                            } else {
                                playEffect(9, row);
                                if (row != 5) {
                                    hudData[3] += itemSpacing;
                                }
                                runScript(hudData);
                            }
                        }
                        if (row == 3 && count == 0) {
                            runScript(menu2[row]);
                        }
                        if (row == 4 && count > 0) {
                            runScript(menu2[row]);
                        }
                    }
                    row++;
                } else {
                    return;
                }
            }
        }
    }

    private static void queueRedraw() {
        commandType = 2;
        pendingCommand = true;
        updateFlagY();
    }

    private static void popStack() {
        // Only state 2 runs on the restored screen, not state 0, so it resumes rather than
        // restarts. Requires cursor > 0.
        handleState(screenId, 3);
        handleState(screenId, 1);
        screenId = stackSlots[cursor];
        handleState(screenId, 2);
        cursor--;
    }

    private static void applyLevel() {
        // Five levels per baseIndex: baseIndex 2 and cursorCol 3 give level 13.
        levelIndex = (baseIndex * 5) + 0 + cursorCol;
        loadLevel(levelIndex);
    }

    private static int getCurrentState() {
        return cellFlags2[screenId][0];
    }

    private static void loadLevelData() {
        locked = false;
        switch (GameData.levelIndex) {
            case 1:
            case 2:
                // Levels 1 and 2 are locked once a best score of 0 or more is recorded.
                if (bestScores[levelIndex] >= 0) {
                    locked = true;
                    break;
                }
                break;
        }
        byte[][] set1 = cellFlags[langIndex];

        GameObject.hudLayout[7][0] = defaultStats[0][1];
        GameObject.hudLayout[8][0] = defaultStats[1][1];
        GameObject.hudLayout[9][0] = defaultStats[2][1];
        GameObject.hudLayout[10][0] = defaultStats[3][1];
        GameObject.hudLayout[11][0] = defaultStats[4][1];

        GameObject.hudLayout[1][0] = langIndex;
        GameObject.hudLayout[1][1] = set1[1][1];

        GameObject.hudLayout[4][0] = set1[3][1];
        // 0x27 has bits 0, 1, 2 and 5 set, so every other langIndex gets 4 added.
        if (((1 << langIndex) & 0x27) == 0) {
            GameObject.hudLayout[4][0] += 4;
        }
        GameObject.hudLayout[5][0] = -1;
        int other = set1[2][1];
        // Each langIndex owns three consecutive slots. A value of 1 to 3 in other picks one; 0 or
        // less leaves -1.
        if (other > 0) {
            GameObject.hudLayout[5][0] = (langIndex * 3) + other - 1;
        }
        GameObject.hudLayout[6][0] = set1[0][1];
        int[] vals = new int[5];
        // Only four bonuses are summed: the base stat plus the entry each of the five effect
        // tables gives for its selected option. vals[4] stays 0.
        for (int i = 0; i < 4; i++) {
            vals[i] = baseStats[langIndex][i];
            for (int j = 0; j < 5; j++) {
                vals[i] += effectTable[j][cellFlags[langIndex][j][1]][i];
            }
        }
        bonusValues = vals;
        clearStateCounters();
        commandBuffer[0] = 5;
        commandBuffer[1] = levelIndex;
        commandBuffer[3] = 31;
        startLevel(0);
        setBestScore(-1);

        // Groups of five levels, clamped to groups 0 to 4; level 13 gives 2.
        jumpTarget = levelIndex / 5;
        if (jumpTarget < 0 || jumpTarget > 4) {
            jumpTarget = 0;
        }

        // Level 25 is neither recorded as the last level nor saved.
        if (GameData.levelIndex != 25) {
            lastLevelIndex = levelIndex;
            saveState(false);
        }
        count = 0;
    }

    private static void updatePopupAnimation() {
        // Phase 0 opens over 10 ticks and 1 is fully open. Phase 2 closes back to 0, then -1 hides
        // the popup.
        switch (animPhase) {
            case 0:
                animCounter++;
                if (animCounter == 10) {
                    animPhase = 1;
                    break;
                }
                break;
            case 2:
                animCounter--;
                if (animCounter == 0) {
                    animPhase = -1;
                    break;
                }
                break;
        }
        if (animPhase != -1) {
            short[][] animation = screenLayouts[29];
            int size = animation.length;
            int sx = 0;
            int i = 0;
            while (i < size) {
                if (!processRecord(29, i)) {
                    if (i == 1) {
                        if (animPhase == 1) {
                            runScript(animation[i]);
                        } else {
                            // Grow or shrink the box around its centre
                            playEffect(29, i);
                            // Example: width 200 at counter 5 gives 100, so sx is 50 and the box
                            // starts 50 pixels further right.
                            int center = hudData[6] / 2 + hudData[3];
                            int width = (hudData[6] * animCounter) / 10;
                            sx = (hudData[6] - width) / 2;
                            hudData[3] = (short) (center - (width / 2));
                            hudData[6] = (short) width;
                            runScript(hudData);
                        }
                    }
                    // Rows 5 and 6 move right and rows 7 and 8 move left by sx, tracking the
                    // resized edges. sx stays 0 when fully open, and row 1 sets it before these
                    // rows run.
                    if (i == 5 || i == 6) {
                        playEffect(29, i);
                        hudData[3] += sx;
                        runScript(hudData);
                    }
                    if (i == 7 || i == 8) {
                        playEffect(29, i);
                        hudData[3] -= sx;
                        runScript(hudData);
                    }
                    // Text appears only when fully open.
                    if (i == 9 && animPhase == 1) {
                        appendTextFromTable(musicName, animation[i]);
                    }
                }
                i++;
            }
        }
    }

    private static boolean isKeyNineHeld() {
        return isSelected(19);
    }

    private static void handleGameOver() {
        // A level2LevelIndex of 999 or more deactivates the level instead of starting state 42.
        if (level2LevelIndex >= 999) {
            setLevelActive(false);
            return;
        }
        pauseRequested = false;
        startLevel(42);
    }

    private static void sleepBriefly() {
        try {
            Thread.sleep(2);
        } catch (Exception e) {
        }
    }

    static int getTickTarget() {
        return clipX;
    }

    static final int getMaskedFlags() {
        return dirtyMask & 0xf7e0;
    }

    private static void clearRecord(int slot) {
        // Slots map to sections, with -1 meaning unloaded. Dropping the references releases the
        // section's text.
        if (sectionIndex != null) {
            int section = sectionIndex[slot];
            if (section != -1) {
                if (sectionLabels[section] != null) {
                    int i = 0;
                    while (i < chunkCounts[section]) {
                        sectionLabels[section][i] = null;
                        i++;
                    }
                    sectionLabels[section] = null;
                }
                chunkIndexes[section] = null;
                chunkData[section] = null;
                chunkCounts[section] = 0;
                sectionIndex[slot] = -1;
            }
        }
    }

    static final int getBarValue() {
        // 100 in slot 1 means no override, so the value at index 3 is returned; resetSlot sets all
        // three to 100.
        int i = effectParams[13][1];
        return i == 100 ? effectParams[13][3] : i;
    }

    private static void resetSlot(int slot) {
        // Restores one effect's defaults; slots without a case are left unchanged.
        switch (slot) {
            case 0:
                effectParams[0][4] = 250;
                return;
            case 1:
                effectParams[1][3] = 250;
                return;
            case 5:
                effectParams[5][0] = 255;
                return;
            case 6:
                effectParams[6][0] = 255;
                return;
            case 9:
                effectParams[9][1] = -1;
                effectParams[9][0] = -1;
                effectParams[9][2] = 0;
                return;
            case 10:
                effectParams[10][1] = 0;
                effectParams[10][2] = 40;
                effectParams[10][3] = 16777215;
                effectParams[10][4] = 0;
                effectParams[10][5] = 8;
                effectParams[10][0] = -1;
                return;
            case 11:
                effectParams[11][0] = 172;
                effectParams[11][1] = 104;
                effectParams[11][2] = 2;
                effectParams[11][3] = 0;
                effectParams[11][4] = 0;
                effectParams[11][5] = 0;
                effectParams[11][6] = 256;
                effectParams[11][7] = 512;
                effectParams[11][8] = 1 << 2;
                effectParams[11][9] = 1 << 2;
                effectParams[11][10] = 16;
                effectParams[11][11] = 112;
                effectParams[11][12] = 64;
                effectParams[11][13] = 72;
                effectParams[11][14] = 3;
                return;
            case 12:
                effectParams[12][1] = 255;
                effectParams[12][0] = -1;
                return;
            case 13:
                effectParams[13][1] = 100;
                effectParams[13][2] = -1;
                effectParams[13][0] = -1;
                effectParams[13][3] = 100;
                effectParams[13][4] = 100;
                return;
            case 14:
                effectParams[14][0] = -16777216;
                return;
            default:
                return;
        }
    }

    private static int peekStack() {
        // cursor 0 is the empty stack, reported as -1.
        return cursor == 0 ? -1 : stackSlots[cursor];
    }

    private static int popSnapshot() {
        // stackTop points one past the top value.
        stackTop--;
        return valueStack[stackTop];
    }

    static final int getOtherBarValue() {
        int i = effectParams[13][1];
        return i == 100 ? effectParams[13][4] : i;
    }

    private static int detectDevice() {
        try {
            // Returns 1 when key 1 is up and 2 when only key 1 is held. It returns -1 when both
            // are held or the check throws.
            if (!SpritePlayer.isKeyHeld(1)) {
                return 1;
            }
            return !SpritePlayer.isKeyHeld(2) ? 2 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void resetIndices() {
        pendingEvent = -1;
        hoverIndex = -1;
    }

    public static void resetAll() {
        SpritePlayer.resetState();
    }

    private static boolean isMarked4() {
        return screenId >= 0 && (cellFlags2[screenId][1] & 4) == 4;
    }

    private static boolean isMarked8() {
        return screenId >= 0 && (cellFlags2[screenId][1] & 8) == 8;
    }

    private static void applyConfig() {
        GameObject.levelFinished = false;
        resetBlockStates();
        // Values are 8.8 fixed point: a route speed of 12 becomes 120 << 8 = 30720.
        GameObject.maxFrameMove = activeRoute[9] << 8;
        GameObject.maxSpeed = (activeRoute[10] * 10) << 8;
        GameObject.nitroSpeed = activeRoute[11] << 8;
        GameObject.nitroAccel = (((activeRoute[14] << 8) / 20));
        // Bonuses from loadLevelData are in tenths of a percent: a bonus of 50 adds 5%.
        GameObject.nitroAccel += (GameObject.nitroAccel * bonusValues[0]) / 1000;
        GameObject.maxSpeed += (GameObject.maxSpeed * bonusValues[1]) / 1000;
        GameObject.nitroSpeed += (GameObject.nitroSpeed * bonusValues[2]) / 1000;
        // maxHp takes nitroAccel after its bonus is applied.
        maxHp = GameObject.nitroAccel;
    }

    private static boolean isActive() {
        return currentState != -1 && scrollOffset2 < 0;
    }
}
