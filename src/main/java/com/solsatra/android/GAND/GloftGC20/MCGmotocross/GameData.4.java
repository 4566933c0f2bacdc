package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.bn;
import app.obrora.bo;
import java.io.InputStream;

/**
 * Shared game state and helpers for menus, fixed-point angles, resource chunks and drawing. Every
 * field is static, so there is only one copy of this state.
 */
public final class GameData extends a.a.b.c implements Constants, Runnable {
    private static boolean[] loadedFlags;
    private static String currentStreamName;
    private static String[] labels;
    public static Sprite[] sprites;
    private static byte[] dataBuffer;
    public static int[] thresholds;
    public static int levelIndex;
    private static int coinCount;
    private static int keyCount;
    private static int gemCount;
    private static int outputPos;
    private static int cursorCol;
    private static int pageIndex;
    private static boolean actionsDisabled;
    private static int difficulty;
    private static int gameMode;
    private static int[] fileOffsets;
    private static int[] bonusTable;
    public static byte mode;
    private static byte choiceCursor;
    private static int[] sectionIndex;
    private static int lineHeight;
    private static int lineCount;
    private static int[] commandBuffer;
    private static int scrollOffset2;
    private static int loadTotal;
    private static int[] menuRows;
    private static int bannerX;
    private static int bannerY;
    private static int drawY;
    private static int currentState;
    private static int score2;
    private static int[][] levelTable;
    private static int fileChunkSize;
    private static int bytesRead;
    private static int blobOffset;
    private static a.a.e.c archive;
    private static int tickCounter;
    public static bn graphics = null;
    /**
     * This must stay above the angle constants. Static fields are set in source order, so if it
     * moved below them, scaleAngle would see 0 and every angle would be 0.
     */
    private static int angleScale = 256;
    static final int angle90 = scaleAngle(90);
    private static int angle180 = scaleAngle(180);
    private static int angle270 = scaleAngle(270);
    private static int angle360 = scaleAngle(360);
    private static int bytesRead2 = 0;
    private static int dirtyMask;
    private static int inputMaskExtra;
    static int screenId;
    private static int[][] cellFlags2;
    private static byte[] layoutOffsets;
    private static int[] inputBuffer;
    private static int count;
    private static int[] outputBuffer;
    static int baseIndex;
    private static int lastPage;
    private static short[] itemStates2;
    private static String[] messages;
    private static byte[] bestScores;
    private static byte[][][] cellFlags;
    private static boolean flagA;
    private static boolean flagB2;
    private static short[][][] screenLayouts;
    private static short[] hudData;

    /**
     * Phase 0 rebuilds the page, 4 handles input and 5 draws. levelTable rows come in pages of
     * five, starting at baseIndex * 5. Column 0 is the game mode and column 7 is the score needed
     * to unlock the row.
     */
    private static void updateMainMenu(int n) {
        if (n == 0) {
            if (baseIndex < 0) {
                baseIndex = 0;
            }
            // Only on a page change, the cursor moves to the first row whose threshold score2
            // reaches. If no row qualifies, it stays on 0.
            if (lastPage != baseIndex) {
                lastPage = baseIndex;
                cursorCol = 0;
                int n2 = baseIndex * 5 + 0;
                for (int i = 0; i < 5; ++i, ++n2) {
                    if (score2 < levelTable[n2][7]) continue;
                    cursorCol = i;
                    break;
                }
            }
            int n2 = baseIndex * 5 + 0;
            for (int i = 0; i < 5; ++i, ++n2) {
                // After the loop, thresholds points at the last row of the page unless the calls
                // below change it.
                thresholds = levelTable[n2];
                gameMode = thresholds[0];
                if (score2 < thresholds[7]) {
                    itemStates2[i] = 27;
                    continue;
                }
                // A mode other than 1 to 3 leaves itemStates2[i] at whatever it held before.
                switch (gameMode) {
                    case 1: {
                        itemStates2[i] = 25;
                        break;
                    }
                    case 2: {
                        itemStates2[i] = 21;
                        break;
                    }
                    case 3: {
                        itemStates2[i] = 23;
                    }
                }
            }
            GameData.applyLevel();
            clearMenuFlags();
            GameData.initFrame(0, 31, 238, 75, 16, 3, 37, 2, GameData.getString(baseIndex + 1037), 1, 0);
        }

        if (n == 4) {
            if (GameData.isLeftHeld()) {
                // The cursor wraps within 0..4, one slot per row of the page.
                if (--cursorCol < 0) {
                    cursorCol = 4;
                }
                GameData.applyLevel();
                GameData.triggerAction(11);
            } else if (GameData.isRightHeld()) {
                if (++cursorCol == 5) {
                    cursorCol = 0;
                }
                GameData.applyLevel();
                GameData.triggerAction(11);
            } else if (GameData.isAnyActionHeld()) {
                // A locked row (27) ignores the action keys, and no sound plays.
                if (itemStates2[cursorCol] == 27) {
                    return;
                }
                GameData.loadLevelData();
                GameData.triggerAction(10);
            } else if (isSelected(19)) {
                GameData.startLevel(13);
                GameData.triggerAction(12);
            }
        }
        if (n == 5) {
            // state 27 marks a level whose score threshold is not reached yet
            boolean lockedFlag = itemStates2[cursorCol] == 27;
            short[][] arrs = screenLayouts[17];
            int n2 = arrs.length;
            for (int i = 0; i < n2; ++i) {
                // A record that processRecord handles is not drawn again by the checks below.
                if (GameData.processRecord(17, i)) continue;
                // Records 3-7 are cursor highlights, 8-12 row icons, 13-17 shown for bestScores of
                // -2 on unlocked rows, and 18-22 best scores above 0.
                if (i >= 3 && i <= 7) {
                    GameData.decodeRecord(17, i);
                    hudData[7] = (short)(i - 3 == cursorCol ? 20 : 19);
                    GameData.runScript(hudData);
                }
                if (i >= 8 && i <= 12) {
                    GameData.decodeRecord(17, i);
                    hudData[7] = itemStates2[i - 8];
                    GameData.runScript(hudData);
                }
                if (i >= 13 && i <= 17) {
                    int n3 = i - 13;
                    int n4 = baseIndex * 5 + 0 + n3;
                    if (bestScores[n4] == -2) {
                        if (itemStates2[n3] != 27) {
                            GameData.runScript(arrs[i]);
                        }
                    }
                }
                if (i >= 18 && i <= 22) {
                    int n5 = i - 18 + (baseIndex * 5 + 0);
                    byte by = bestScores[n5];
                    if (by > 0) {
                        GameData.decodeRecord(17, i);
                        hudData[7] = by;
                        GameData.runScript(hudData);
                    }
                }
                if (i == 27) {
                    GameData.decodeRecord(17, i);
                    hudData[8] = (short)(82 + levelIndex);
                    GameData.runScript(hudData);
                }
                // Records 28-31 draw only for an unlocked row, and 32 and 33 only for a locked
                // one. 33 shows the needed score from thresholds[7].
                if (i >= 28 && i <= 31 && !lockedFlag) {
                    if (i == 31) {
                        GameData.updateTextSlots();
                    } else {
                        GameData.runScript(arrs[i]);
                    }
                }
                if (i == 32 && lockedFlag) {
                    GameData.runScript(arrs[i]);
                }
                if (i == 33) {
                    if (!lockedFlag) continue;
                    GameData.setSlot(1, 0);
                    GameData.setMessage(new StringBuffer().append(thresholds[7]).toString());
                    GameData.showDialog(230);
                    continue;
                }
                if (i != 39) continue;
                GameData.decodeRecord(17, i);
                if (lockedFlag) {
                    hudData[8] = -1;
                }
                GameData.runScript(hudData);
            }
        }
    }

    /**
     * Bits 0-4 are also collected in inputMaskExtra, which the group clear of 0x9ff (2559, bits
     * 0-8 and 11) does not touch.
     */
    static final void markDirty(int bit) {
        dirtyMask |= 1 << bit;
        if ((1 << bit & 2559) != 0) {
            dirtyMask &= ~0x9ff;
        }
        if ((1 << bit & 31) != 0) {
            inputMaskExtra |= 1 << bit;
        }
    }

    private static void updateOptionsMenu(int n) {
        if (n == 0) {
            // The edit starts from the stored mode, so leaving with 19 keeps mode unchanged.
            choiceCursor = mode;
            refreshOptionText();
        }
        if (n == 4) {
            // left/right cycle the choice; 18 keeps it and saves, 19 leaves it unchanged
            updateScrollSpeed();
            triggerAction(0);
            if (GameData.isLeftHeld()) {
                GameData.triggerAction(11);
                if (--choiceCursor < 0) {
                    choiceCursor = 1;
                }
                refreshOptionText();
            } else if (GameData.isRightHeld()) {
                GameData.triggerAction(11);
                if (++choiceCursor >= 2) {
                    choiceCursor = 0;
                }
                refreshOptionText();
            } else if (isSelected(19)) {
                GameData.triggerAction(12);
                GameData.startLevel(4);
            } else if (isSelected(18)) {
                GameData.triggerAction(10);
                mode = choiceCursor;
                GameData.saveState(false);
                GameData.startLevel(4);
            }
        }
        if (n == 5) {
            short[][] arrs = screenLayouts[23];
            int n2 = arrs.length;
            for (int i = 0; i < n2; ++i) {
                if (GameData.processRecord(23, i)) continue;
                if (i == 10) {
                    GameData.decodeRecord(23, i);
                    // Each choice owns two string ids: choice 0 shows 1098 and choice 1 shows
                    // 1100.
                    hudData[8] = (short)(1098 + (choiceCursor << 1));
                    GameData.runScript(hudData);
                }
                if (i == 11) {
                    drawRowsAt(5, 122, 120, 17);
                }
                if (i == 12) {
                    if (!isActive()) continue;
                    GameData.runScript(arrs[i]);
                    continue;
                }
                if (i != 13) continue;
                if (!isScrolling()) continue;
                GameData.runScript(arrs[i]);
            }
        }
    }

    private static void updatePageMenu(int n) {
        if (n == 0) {
            pageIndex = 0;
            markSelectedFlag();
        }
        if (n == 4) {
            // left/right turn the page, 19 leaves
            GameData.updateScrollSpeed();
            GameData.triggerAction(0);
            if (GameData.isLeftHeld()) {
                // pageIndex wraps within 0..5, shown as "1/6" to "6/6".
                if (--pageIndex < 0) {
                    pageIndex = 5;
                }
                GameData.triggerAction(11);
                markSelectedFlag();
            } else if (GameData.isRightHeld()) {
                if (++pageIndex >= 6) {
                    pageIndex = 0;
                }
                GameData.triggerAction(11);
                markSelectedFlag();
            } else if (isSelected(19)) {
                GameData.triggerAction(12);
                GameData.startLevel(5);
            }
        }
        if (n == 5) {
            short[][] arrs = screenLayouts[22];
            int n2 = arrs.length;
            for (int i = 0; i < n2; ++i) {
                if (GameData.processRecord(22, i)) continue;
                if (i == 10) {
                    GameData.decodeRecord(22, i);
                    hudData[8] = readLevelShortA();
                    GameData.runScript(hudData);
                }
                if (i == 11) {
                    drawRowsAt(5, 107, 140, 3);
                }
                if (i == 12) {
                    appendTextFromTable(new StringBuffer().append(pageIndex + 1).append("/6").toString(), arrs[i]);
                    continue;
                }
                if (i == 13) {
                    if (!isActive()) continue;
                    GameData.runScript(arrs[i]);
                    continue;
                }
                if (i != 14) continue;
                if (!isScrolling()) continue;
                GameData.runScript(arrs[i]);
            }
        }
    }

    /**
     * This is false when sectionIndex is null, when n is 32 or more, or when the entry is
     * negative. n must not be negative.
     */
    private static boolean hasSlot(int n) {
        return sectionIndex != null && n < 32 && sectionIndex[n] >= 0;
    }

    /**
     * Ids not listed give 0.
     */
    private static int itemWidthFor(int id) {
        int n = 0;
        switch (id) {
            case 230:
            case 232:
            case 238: {
                n = 3;
                break;
            }
            case 203: {
                n = 6;
                break;
            }
            case 201: {
                n = 7;
                break;
            }
            case 228: {
                n = 22;
                break;
            }
            case 202: {
                n = 7;
                break;
            }
            case 235: {
                n = 8;
                break;
            }
            case 240: {
                n = 11;
                break;
            }
            case 239: {
                n = 6;
                break;
            }
            case 204: {
                n = 8;
                break;
            }
            case 237: {
                n = 6;
                break;
            }
            case 207: {
                n = 7;
                break;
            }
            case 234: {
                n = 7;
                break;
            }
            case 209: {
                n = 2;
                break;
            }
            case 241: {
                n = 4;
                break;
            }
            case 225: {
                n = 6;
                break;
            }
            case 210: {
                n = 2;
                break;
            }
            case 205: {
                n = 10;
                break;
            }
            case 236: {
                n = 1;
                break;
            }
            case 233: {
                n = 12;
            }
        }
        return n;
    }

    /**
     * With currentState -1 the block is drawn as one text area. Otherwise lineCount labels are
     * drawn one lineHeight apart.
     */
    private static void drawRowsAt(int x, int y, int w, int flags) {
        if (currentState == -1) {
            drawTextIfVisible((bannerY << 4) + drawY, bannerX, x, y, 230, w, flags, 0x01);
            return;
        }

        setSlot(bannerY, drawY);
        // offset x by 0, 115, or 230 pixels
        int n = flags & 0xd;
        if (n == 1)
            x += 115;
        else if (n == 8)
            x += 230;
        int n3 = 0x10 | n;
        // This is the first visible label. For example, scrollOffset2 -36 with lineHeight 12
        // starts at labels[3]. labels must hold lineCount entries from there, and lineHeight must
        // not be 0.
        int n4 = -scrollOffset2 / lineHeight;
        for (int i = 0; i < lineCount; ++i, ++n4, y += lineHeight) {
            drawStringInLayer(bannerY, labels[n4], x, y, n3);
        }
    }

    /**
     * With angleScale 256 a full turn is 256: 90 gives 64, 180 gives 128, 270 gives 192.
     */
    private static int scaleAngle(int degrees) {
        return angleScale * degrees / 360;
    }

    /**
     * This divides the value at angle90 - angle by the value at angle, with 8 fraction bits. A
     * zero divisor returns Integer.MAX_VALUE instead of throwing.
     */
    private static int tangentFixed(int angle) {
        int sine = sineFixed(angle);
        if (sine == 0)
            return Integer.MAX_VALUE;
        int cosine = cosineFixed(angle);
        return (cosine << 8) / sine;
    }

    // Rounds a fixed-point value with 8 fraction bits to an integer.
    static final int roundFixed(int fixed) {
        // For example, 384 (1.5) gives 2 and -384 gives -1, so halves round toward positive.
        return (fixed + 128) >> 8;
    }

    /**
     * Returns null when the archive is empty or a.a.e.e is thrown. shutdownAudio runs in both
     * cases.
     */
    private static byte[] readArchiveBytes(String name) {
        byte[] data = null;
        try {
            GameData.openArchive(name);
            if (archive.DF() > 0) {
                data = archive.pe(1);
            }
        } catch (a.a.e.e e) { // ignored, data will be null
        }
        GameData.shutdownAudio();
        return data;
    }

    /**
     * This shifts the angle by a quarter turn, 64 with the default angleScale.
     */
    static final int cosineFixed(int angle) {
        return sineFixed(angle90 - angle);
    }

    private static int readChunkLength(int chunkIndex) {
        int sourceOffset = fileOffsets[chunkIndex];
        // length of the chunk without its first byte, which is read into blobOffset
        int blobLength = fileOffsets[chunkIndex + 1] - sourceOffset - 1;
        int cnt = 0;
        try {
            // find the file that holds the chunk and the offset inside it
            int absF = sourceOffset;
            // For example, with fileChunkSize 1000, offset 2500 is read from file 2 at offset 500.
            while (absF > fileChunkSize) {
                absF -= fileChunkSize;
                cnt++;
            }

            InputStream ins = GameData.loadStream(currentStreamName, cnt);
            ins.available();
            // A stream cannot move back, so a target before the current position reopens the file.
            // bytesRead is the current position in that stream.
            if (bytesRead > absF) {
                GameData.closeResourceStream();
                ins = GameData.loadStream(currentStreamName, cnt);
            }
            ins.skip(absF - bytesRead);
            blobOffset = (byte) ins.read() & 0xff;
            // Values 127..255 become 0..128.
            if (blobOffset >= 127) {
                blobOffset -= 127;
            }
            // This is the position just after the byte read, so the next skip is relative to it.
            bytesRead = absF + 1;
        } catch (Throwable th) {
        }
        return blobLength;
    }

    // Replaces $0-$9, $A-$Z and $a-$z with entries of messages; $$ gives a single $.
    public static String expandTokens(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if ('$' != text.charAt(i)) {
                buffer.append(text.charAt(i));
                continue;
            }
            // A '$' as the last character is dropped.
            if (!(i < length - 1)) {
                break;
            }
            int nextChar = text.charAt(i + 1);
            if (nextChar == 36) {
                buffer.append('$');
                i++;
                continue;
            }
            if (nextChar >= '0' && nextChar <= '9') {
                String[] parray = messages;
                buffer
                        .append(parray[nextChar - '0']);
            } else {
                if (nextChar >= 'A' && nextChar <= 'Z') {
                    buffer.append(messages[nextChar - 65 + 10]);
                } else {
                    // Lowercase letters use the same entries as uppercase, 10-35.
                    if (nextChar >= 97 && nextChar <= 122) {
                        buffer.append(messages[nextChar - 97 + 10]);
                    }
                }
            }
            // The character after '$' is always consumed, so an unknown pair such as "$!" produces
            // nothing.
            i++;
        }
        return buffer.toString();
    }

    /**
     * This looks up a quarter-turn table: bonusTable needs angle90 + 1 entries. The masking needs
     * angle360 to be a power of two. The result is the same for angle and -angle, and it is
     * negated past angle90 up to angle270.
     */
    static int sineFixed(int angle) {
        int n = 0;
        if (angle < 0) {
            n = -angle;
        } else {
            n = angle;
        }
        n &= angle360 - 1;

        if (n <= angle90) {
            return bonusTable[n];
        } else if (n < angle180) {
            return -bonusTable[angle180 - n];
        } else if (n <= angle270) {
            return -bonusTable[n - angle180];
        }
        return bonusTable[angle360 - n];
    }

    static final int absValue(int value) {
        return Math.abs(value);
    }

    static final int defaultColor(int color) {
        return bn.pa(0x00ff00ff);
    }

    /**
     * This copies the byte at bits 16-23 into the two low bytes and keeps the top two bytes. For
     * example, 0xFF336699 gives 0xFF333333.
     */
    static final int blendRed(int color) {
        int g = (color >> 16) & 0xff;
        return (color & 0xffff0000) | ((g & 0xff) | (g << 8));
    }

    static int queryRecord(int u, int record) {
        return SpritePlayer.lookup(3, u, record);
    }

    public static void flushInput(int n) {
        // With difficulty 0 nothing is queued or saved.
        if (difficulty != 0) {
            int start = count;
            if (queueUnlock(n)) {
                // copies inputBuffer[start..count) to the end of outputBuffer
                System.arraycopy(
                        inputBuffer, start,
                        outputBuffer, outputPos,
                        count - start);
                // For example, count going from 3 to 5 with outputPos 10 copies two entries to
                // 10..11 and leaves outputPos at 12.
                outputPos = count - start + outputPos;
                saveState(true);
            }
        }
    }

    private static void openArchive(String name) {
        archive = a.a.e.c.h(name, true);
    }

    /**
     * Only ids 0..34 play, and none while actionsDisabled. menuRows packs bits 24-27 as the value
     * passed to play, bits 8-15 as the kind, and bits 4-7 equal to 1 as "check whether busy".
     */
    public static void triggerAction(int actionId) {
        int n = 1;
        if (!actionsDisabled && actionId >= 0 && actionId < 35) {
            int n3 = menuRows[actionId] >> 24 & 0xf;
            int kind = menuRows[actionId] >> 8 & 0xff;

            // kind 0 needs flagA, kinds 1 and 2 need flagB2
            if (kind == 0 && !flagA) {
                return;
            }
            if ((kind == 1 || kind == 2) && !flagB2) {
                return;
            }

            boolean bl = false;

            // skip the action while its channel is busy
            if ((menuRows[actionId] & 0xf0) == 16) {
                try {
                    bl = SpritePlayer.isChannelBusy(kind);
                } catch (Exception exc) {
                }
            }

            if (kind != 1 && kind != 2) {
                n = kind;
            } else {
                // For kinds 1 and 2 the kind comes from detectDevice. A result of -1 suppresses
                // the sound.
                int n4 = GameData.detectDevice();
                if (n4 == -1) {
                    bl = true;
                } else {
                    kind = n4;
                }
                if (8 == actionId && kind == -1) {
                    GameData.stopPlayer(8);
                    SpritePlayer.releaseChannel(1);
                    SpritePlayer.resetAudio();
                    bl = false;
                } else {
                    n = kind;
                }
                a.a.c.d player2D = SpritePlayer.getPlayer(actionId);
                // A player already in state 400 for this action makes the call return without
                // playing.
                if (player2D != null && player2D.getState() == 400) {
                    return;
                }
            }
            if (!bl) {
                SpritePlayer.play(n, actionId, n3);
            }
        }
    }

    /**
     * Every call counts a coin. A positive n also counts a gem and uses string 2086; otherwise a
     * key is counted and 2087 is used.
     */
    public static void recordResult(int n) {
        flushInput(9);
        triggerAction(30);
        GameObject.addBoost(15);
        ++coinCount;
        String text = n > 0 ? getString(2086) : getString(2087);
        if (n > 0) ++gemCount;
        else ++keyCount;
        GameObject.resultPending = true;
        appendText(text, (byte) 1, 100, 1);
    }

    private static void startCommand(int command) {
        clearStateCounters();
        commandBuffer[0] = 4;
        commandBuffer[3] = command;
        startLevel(0);
    }

    /**
     * Each id counts once in loadTotal. Records are 10 bytes. For example, id 2 starts at byte 20,
     * and its big-endian int sits at bytes 23..26.
     */
    public static void markLoaded(int id) {
        if (loadedFlags != null && !loadedFlags[id]) {
            loadedFlags[id] = true;
            ++loadTotal;
            int fieldAbsBase = id * 10 + 3;
            int thirdByte = dataBuffer[fieldAbsBase + 3] & 255;
            int secondByte = dataBuffer[fieldAbsBase + 2] & 255;
            int firstByte = dataBuffer[fieldAbsBase + 1] & 255;
            int zerothByte = dataBuffer[fieldAbsBase] & 255;
            int peficeResult = (zerothByte << 24) + (firstByte << 16) + (secondByte << 8) + thirdByte;
            if (peficeResult == 0) {
                int loadedIndex = (id << 3) + (id << 1);
                // When that int is 0, only record types 1 and 17 get a 1 written.
                if (dataBuffer[loadedIndex] == 1 || dataBuffer[loadedIndex] == 17) {
                    writeIntBigEndian(id, 1);
                }
            }
        }
    }

    /**
     * This always returns length and adds it to bytesRead2, whatever was actually read. An
     * exception stops reading early.
     */
    private static int readFully(InputStream is, byte[] buffer, int length) {
        int n = 0;
        int n2 = length;
        do {
            if (n2 <= 0) break;
            try {
                int n4 = is.read(buffer, n, n2);
                n2 = n2 - n4;
                n += n4;
                continue;
            } catch (Exception exception) {
            }
            break;
        } while (true);
        bytesRead2 += length;
        return length;
    }

    private static void drawFrameFromTable(int x, int y, int frame) {
        // On screen 10, layoutOffsets keeps the values it already holds.
        if (screenId != 10) {
            for (int layer = 0; layer < 5; ++layer) {
                layoutOffsets[layer] = cellFlags[frame][layer][1];
            }
        }
        byte[] offsets = layoutOffsets;
        // Layers are painted back to front in the order 3, 0, fixed frame 8, 1, 2. Reordering
        // these calls changes what covers what.
        sprites[frame + 67].paintFrame(graphics, offsets[3] + 0, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, offsets[0] + 4, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, 8, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, offsets[1] + 9, x, y, 0);
        sprites[frame + 67].paintFrame(graphics, offsets[2] + 13, x, y, 0);
    }

    static final void drawRegion(
            bn g,
            int aX, int aY, int aWidth, int aHeight) {
        g.aF(aX, aY, aWidth, aHeight);
    }

    static final void drawScaledRegion(
            bn g,
            int aX, int aY, int aWidth, int aHeight,
            int startAngle, int arcAngle) {
        g.z(aX, aY, aWidth, aHeight, startAngle, arcAngle);
    }

    // Fills the rectangle line by line, fading from startColor to endColor.
    // flags 4/8: vertical lines from the right/left, 16/32: horizontal lines from the bottom/top
    public static void drawGouraudSpan(
                          bn g,
                          int x, int y, int w, int h,
                          int startColor, int endColor,
                          int flags) {
        int rs = startColor >> 16 & 255;
        int gs = startColor >> 8 & 255;
        int bs = startColor & 255;
        int rd = (endColor >> 16 & 255) - rs;
        int gd = (endColor >> 8 & 255) - gs;
        int bd = (endColor & 255) - bs;
        int RIGHT = x + w - 1;
        int BOTTOM = y + h - 1;

        int fr = rs << 16;
        int fg = gs << 16;
        int fb = bs << 16;
        int step_r;
        int step_g;
        int step_b;
        // Colours step in 16.16 fixed point. For example, red 0 to 255 across w 6 steps by 51 per
        // line: 0, 51, ..., 255. The step divides by w - 1 or h - 1, so that size must be at least
        // 2. Any other flags value draws nothing.
        if (flags == 4) {
            step_r = (rd << 16) / (RIGHT - x);
            step_g = (gd << 16) / (RIGHT - x);
            step_b = (bd << 16) / (RIGHT - x);

            for (int u = RIGHT; u >= x; u--) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, u, y, u, BOTTOM);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
            return;
        }

        if(flags == 8) {
            step_r = (rd << 16) / (RIGHT - x);
            step_g = (gd << 16) / (RIGHT - x);
            step_b = (bd << 16) / (RIGHT - x);

            for (int i = x; i <= RIGHT; i++) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, i, y, i, BOTTOM);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
            return;
        }

        if(flags == 16) {
            step_r = (rd << 16) / (BOTTOM - y);
            step_g = (gd << 16) / (BOTTOM - y);
            step_b = (bd << 16) / (BOTTOM - y);
            for (int i = BOTTOM; i >= y; i--) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, x, i, RIGHT, i);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
            return;
        }

        if(flags == 32) {
            step_r = (rd << 16) / (BOTTOM - y);
            step_g = (gd << 16) / (BOTTOM - y);
            step_b = (bd << 16) / (BOTTOM - y);
            for (int i = y; i <= BOTTOM; i++) {
                setColorRgb(g, fr >> 16, fg >> 16, fb >> 16);
                drawRectRegion(g, x, i, RIGHT, i);
                fr += step_r;
                fg += step_g;
                fb += step_b;
            }
        }
    }

    private static void drawString(String text, int x, int y, int anchor) {
        try {
            int flags = anchor;
            if ((anchor & 2) != 0) {
                // -3 is ~2: bit 2 of anchor is cleared and 64 set in its place.
                flags &= -3;
                flags |= 64;
            }
            graphics.e(text, x, y, flags);
        } catch (Exception th) {
        }
    }

    // Brightens each output pixel by the matching input pixel: channel += input * channel / 64, capped at 255.
    private static final void blendPixelRow(
            int[] input,
            int srcOffset,
            int srcBase,
            int srcStride,
            int[] output,
            int row,
            int rowStep,
            int rowEnd,
            int lastColumn,
            int columnStep,
            int alpha) {
        int outX = 0;
        int alpha256 = (alpha & 255) << 24;
        // The loop stops only when row equals rowEnd, so rowEnd - row must be a multiple of
        // rowStep. output is packed with lastColumn + 1 pixels per row, and columnStep may be
        // negative.
        for (; row != rowEnd; row += rowStep) {
            int column = lastColumn;
            int srcIndex = srcOffset + srcBase;

            while (column >= 0) {
                int src = input[srcIndex];
                int dst = output[outX];

                int dstR = dst >> 16 & 255;
                // For example, a channel of 128 with input 32 becomes 192, and with input 64 it
                // becomes 255 (256, capped).
                int r = dstR + ((src >> 16 & 255) * dstR >> 6);
                if (r > 255) {
                    r = 255;
                }

                int dstG = dst >> 8 & 255;
                int g = ((src >> 8 & 255) * dstG >> 6) + dstG;
                g = g > 255 ? 255 : g;

                int dstB = dst & 255;
                int b = ((src & 255) * dstB >> 6) + dstB;
                b = b > 255 ? 255 : b;
                // The output alpha is always the low byte of alpha, whatever output held before.
                output[outX] = alpha256 | (r << 16) | (g << 8) | b;

                column--;
                outX++;
                srcIndex += columnStep;
            }
            srcOffset += srcStride;
        }
    }

    /**
     * Indexes 0 and 2 bound one axis and 1 and 3 the other, both inclusive. Rectangles that only
     * share an edge count as overlapping.
     */
    static final boolean rectsOverlap(int[] rectA, int[] rectB) {
        return rectA[2] >= rectB[0]
                && rectA[0] <= rectB[2]
                && rectA[3] >= rectB[1]
                && rectA[1] <= rectB[3];
    }

    /**
     * Only mode 85 builds a table. Any other mode returns false and leaves spr unchanged.
     */
    private static boolean uploadPalette(Sprite spr, int mode) {
        boolean res = true;
        if (mode == 85) {
            // 126 entries of two little-endian shorts: from index, to index
            byte[] tbl = new byte[126 * 4];
            for (int idx = 0; idx < 126;) {
                tbl[(idx << 2) + 0] = (byte) (idx << 0);
                tbl[(idx << 2) + 1] = (byte) (idx >> 8);
                tbl[(idx << 2) + 2] = (byte) (idx << 0);
                tbl[(idx << 2) + 3] = (byte) (idx >> 8);
                ++idx;
            }
            for (int idx = 0; idx < 5; ++idx) {
                int startX = GameObject.hudTable[idx][0];
                int width = GameObject.hudTable[idx][1];
                int srcX = GameObject.hudTable[idx][3];
                int arrLen = GameObject.hudLayout[idx + 7][0];
                // A value of 0 keeps the identity mapping and only invalidates the target range.
                if (arrLen == 0) {
                    spr.invalidateRange(0, startX, startX + width - 1);
                    continue;
                }
                arrLen -= 1;
                // Entry k of hudLayout selects the k-th block of width colours after srcX. For
                // example, startX 10, width 4, srcX 40 and value 3 map 10..13 to 48..51. startX +
                // width must stay within the 126 entries.
                srcX = arrLen * width + srcX;
                for (int i = 0; i < width;) {
                    tbl[(startX + i << 2) + 0] = (byte) (startX + i << 0);
                    tbl[(startX + i << 2) + 1] = (byte) (startX + i >> 8);
                    tbl[(startX + i << 2) + 2] = (byte) (srcX + i << 0);
                    tbl[(startX + i << 2) + 3] = (byte) (srcX + i >> 8);
                    ++i;
                }
                spr.invalidateRange(0, srcX, srcX + width - 1);
            }
            spr.setRemapTable(0, tbl);
            spr.paletteIndex = 0;
            spr.rebuildCache();
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Mode 1 forces false and 2 forces true. Any other mode keeps current.
     */
    private static final boolean resolveFlag(
            boolean current, int mode) {
        boolean result = current;
        if (mode == 1) {
            result = false;
        } else if (mode == 2) {
            result = true;
        }
        return result;
    }

    static final int[] createSpriteBitmap(
            bn painter, bo image,
            int scaleX, int scaleY, int width, int height, int rotationDeg,
            boolean flipX, boolean flipY) {
        int[] offsets = Sprite.allocateBuffer((int[]) null);
        drawRgbImage(image, offsets, 0, width, 0, 0, width, height);

        return applyEffects(
                painter,
                offsets, scaleX, scaleY, width, height, rotationDeg,
                flipX, flipY);
    }
}
