package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

import app.classic.media.Player2;
import app.classic.media.PlayerFactory;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {

    private static byte[][] blockData;
    public static String[] labels;
    public static SpriteSheetRenderer[] sprites;
    private static Object[] resources;
    private static byte[] loadCommands;
    private static Player2[] effectSprites;
    private static int[] effectTimers;
    public static int level2;
    public static int phase;
    public static int moveDirection;
    public static int textWidth;
    public static int[] cardResults;
    public static int currentState;
    public static int frameIndex2;
    public static int[] cardTimers;
    private static int cursorX2;
    private static int selection;
    private static int minAlpha;
    private static int scrollAccum;
    private static int pointCount;
    private static int currentValue2;
    private static int targetSum;
    public static long animTime;
    private static int[][] configTable;
    private static boolean clampEnds;
    private static boolean circleLayout;
    private static int[] points;
    public static SpritePool board;
    private static SpritePool mapView;
    private static int[] cardSlots;
    private static int[] comboCounts;
    private static int[][] grid;
    private static String sequenceText2;
    private static Vector eventQueue;
    private static boolean drawEnabled;
    private static int[] history;
    private static ActorSprite[] items;
    static CanvasPainter canvas = null;
    private static int bufferSize = 262144;
    private static int listHeight2 = 80;
    private static int friction = 3276;
    private static int baseY = 40;
    private static int centerY = 140;
    private static int dragLimit = 2457;
    private static boolean mirrorY = false;
    private static boolean fadeItems = false;
    /**
     * Static fields initialise in declaration order, so dragLimit must stay declared above this
     * line or it would still read 0 here.
     */
    private static int scaleDelta = GameEngine.maxScale - GameEngine.dragLimit;
    private static boolean configLoaded = true;
    private static int idleTimeout = -200;
    private static int[] validStates;
    private static int[] waveTable;
    private static boolean collecting;

    // Each command is 9 bytes: kind, slot, big-endian argument at 3..6, pack number, entry index.
    private static void executeOp(int op) {
        try {
            int idx = op * 9;
            byte kind = loadCommands[idx];
            int arg1 = loadCommands[idx + 1] & 0xFF;
            int arg3 = loadCommands[idx + 7] & 0xFF;
            int arg4 = loadCommands[idx + 8] & 0xFF;
            // The four bytes are added rather than ORed, which gives the same result because they
            // never overlap; a top byte of 0x80 or more makes arg2 negative.
            int arg2 = ((loadCommands[idx + 3] & 0xFF) << 24)
                    + ((loadCommands[idx + 4] & 0xFF) << 16)
                    + ((loadCommands[idx + 5] & 0xFF) << 8)
                    + (loadCommands[idx + 6] & 0xFF);
            switch (kind) {
                case 0:
                case 4: {
                    SpriteSheetRenderer[] ext = sprites;
                    if (ext[arg1] == null) {
                        FixedMath.openResource("/" + arg3);
                        ext[arg1] = new SpriteSheetRenderer();
                        ext[arg1].load(FixedMath.readEntry(arg4), 0);
                        boolean handled = false;
                        if (arg1 == 103) {
                            ext[arg1].offsetFrame(0, 0, -1, -1);
                            ext[arg1].offsetFrame(1, 0, 0, -1);
                            ext[arg1].offsetFrame(1, 1, -1, 0);
                            ext[arg1].offsetFrame(2, 0, 0, -1);
                            ext[arg1].offsetFrame(2, 1, -1, 0);
                            ext[arg1].offsetFrame(3, 0, 0, -1);
                            ext[arg1].offsetFrame(3, 1, -1, 0);
                            ext[arg1].offsetFrame(4, 0, 0, -1);
                            ext[arg1].offsetFrame(4, 1, -1, 0);
                            handled = true;
                        }
                        if (!handled) {
                            if (arg2 != 0) {
                                setSpriteState(arg1, arg2);
                            }
                            break;
                        }
                    }
                    // An already-loaded slot, and sprite 103 after its frame offsets, return here
                    // and skip both setSpriteState and the yield below.
                    return;
                }
                case 1: {
                    // string table: UTF-8 text plus a pack of 16-bit offsets
                    FixedMath.openResource("/" + arg3);
                    byte[] langData = FixedMath.readEntry(arg4);
                    FixedMath.closeResource();
                    FixedMath.openResource("/" + (arg3 + 1));
                    byte[] offsetsData = FixedMath.readEntry(0);
                    FixedMath.closeResource();
                    int langCount = (offsetsData[0] & 0xFF) + ((offsetsData[1] & 0xFF) << 8);
                    short[] offsets = new short[langCount + 1];
                    int offsetPos = 2;
                    // offsets[0] stays 0 and the file lists only the start of each later string,
                    // little-endian after a 2-byte count; langData.length closes the last one.
                    for (int k = 0; k < langCount - 1; k++) {
                        offsets[k + 1] = (short) ((offsetsData[offsetPos++] & 0xFF) + ((offsetsData[offsetPos++] & 0xFF) << 8));
                    }
                    offsets[langCount] = (short) langData.length;
                    labels = new String[langCount];
                    for (int k = 0; k < langCount; k++) {
                        int start = offsets[k] & 0xFFFF;
                        // The -1 drops one byte between strings. For example, offsets 0, 5, 12
                        // give string 0 as bytes 0..3 and string 1 as bytes 5..10.
                        int len = ((offsets[k + 1] & 0xFFFF) - (offsets[k] & 0xFFFF)) - 1;
                        StringBuffer sb = new StringBuffer((len / 2) + 2);
                        for (int p = start; p < start + len; ) {
                            if ((langData[p] & 0x80) == 0) {
                                sb.append((char) (langData[p] & 0xFF));
                                p++;
                            } else if ((langData[p] & 0xE0) == 0xC0) {
                                if (!(p + 1 < start + len && (langData[p + 1] & 0xC0) == 0x80)) {
                                    throw new Exception();
                                }
                                sb.append((char) (((langData[p++] & 0x1F) << 6) | (langData[p++] & 0x3F)));
                            } else if ((langData[p] & 0xF0) == 0xE0) {
                                if (!(p + 2 < start + len && (langData[p + 1] & 0xC0) == 0x80 && (langData[p + 2] & 0xC0) == 0x80)) {
                                    throw new Exception();
                                }
                                sb.append((char) (((langData[p++] & 0x0F) << 12) | ((langData[p++] & 0x3F) << 6) | (langData[p++] & 0x3F)));
                            } else {
                                // Only 1-, 2- and 3-byte UTF-8 forms are accepted; a 4-byte lead
                                // or a stray continuation byte fails the whole table.
                                throw new Exception();
                            }
                            // The assignment sits inside the byte loop, so a string whose length
                            // works out to zero or less leaves labels[k] null.
                            labels[k] = sb.toString();
                        }
                    }
                    break;
                }
                case 2: {
                    if (FixedMath.sinTable == null) {
                        FixedMath.openResource("/85");
                        FixedMath.loadTables();
                        break;
                    }
                    // The tables load only once; later commands of this kind return without
                    // yielding.
                    return;
                }
                case 7: {
                    // Slot 22 is not cleared first, but the assignment below replaces it anyway.
                    if (resources[arg1] != null && arg1 != 22) {
                        resources[arg1] = null;
                    }
                    FixedMath.openResource("/" + arg3);
                    byte[] buf = FixedMath.readEntry(arg4);
                    // Slot 15 keeps the raw bytes; every other slot is parsed through readObject
                    // after setData.
                    if (arg1 != 15) {
                        FixedMath.setData(buf);
                        resources[arg1] = readObject(buf);
                    } else {
                        resources[arg1] = buf;
                    }
                    break;
                }
                case 8: {
                    // arg4 names another command here, and that command's slot byte is passed
                    // without masking, so slot numbers above 127 arrive negative.
                    setSpriteState(loadCommands[(arg4 * 9) + 1], arg2);
                    break;
                }
                case 9: {
                    FixedMath.openResource("/" + arg3);
                    byte[] sndData = FixedMath.readEntry(arg4);
                    // The player is created only once per slot, and a failure leaves the slot
                    // null, so a later command for that slot tries again.
                    if (effectSprites[arg1] == null) {
                        ByteArrayInputStream stream = null;
                        try {
                            stream = new ByteArrayInputStream(sndData);
                            effectSprites[arg1] = PlayerFactory.createPlayer(stream);
                            applyVolume(arg1);
                            effectTimers[arg1] = arg2;
                            stream.close();
                        } catch (Exception pe) {
                            effectSprites[arg1] = null;
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception ie) {
                                }
                            }
                        }
                    }
                    break;
                }
                case 10: {
                    FixedMath.openResource("/" + arg3);
                    resources[arg1] = FixedMath.readEntry(arg4);
                    break;
                }
                case 11: {
                    FixedMath.openResource("/" + arg3);
                    byte[] tileData = FixedMath.readEntry(arg4);
                    int pos = 0;
                    byte count = tileData[pos++];
                    // count and len are signed bytes, so a value above 127 reads as negative and
                    // the new byte[] throws; this format holds at most 127 blocks of at most 127
                    // bytes.
                    blockData = new byte[count][];
                    for (int c = 0; c < count; c++) {
                        byte len = tileData[pos++];
                        blockData[c] = new byte[len];
                        System.arraycopy(tileData, pos, blockData[c], 0, len);
                        pos += len;
                    }
                    break;
                }
                default:
                    break;
            }
            Thread.yield();
        } catch (Throwable thrown) {
            // Every failure passes through here, including the plain Exception thrown for bad
            // UTF-8 and an index out of range from short data.
            throw rethrow(thrown);
        }
    }

    private static int toKeyCode(int action) {
        int j;
        switch (action) {
            // Unlisted actions map to 58; the listed codes do not rise in step with the actions.
            default:
                j = 58;
                break;
            case 2:
                j = 59;
                break;
            case 1:
                j = 60;
                break;
            case 3:
                j = 61;
                break;
            case 4:
                j = 62;
                break;
            case 5:
                j = 63;
                break;
            case 6:
                j = 67;
                break;
            case 10:
                j = 65;
                break;
            case 11:
                j = 66;
                break;
            case 12:
                j = 64;
                break;
        }
        return j;
    }

    private static boolean isInValidState() {
        boolean ok = false;
        // An empty validStates always yields false.
        for (int i = 0; i < validStates.length; i++) {
            if (currentState == validStates[i]) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    private static void drawResultScreen() {
        initTables();
        drawTimer();
        drawTitle();
        String targetLabel = "";
        for (int oid = 0; oid < grid[1].length; oid++) {
            // Only the first -1 in grid[1] builds the label; with none, the label stays empty.
            if (grid[1][oid] != -1) continue;
            if (phase == 3) {
                // A moveDirection of 0 or 1 always shows "=", and any other value compares
                // currentValue2 with targetSum.
                if (moveDirection == 1 || moveDirection == 0) {
                    targetLabel = targetLabel + "= " + targetSum;
                } else if (currentValue2 < targetSum) {
                    targetLabel = targetLabel + "< " + targetSum;
                } else {
                    targetLabel = targetLabel + "> " + targetSum;
                }
            } else if (oid == 0) {
                targetLabel = targetLabel + "|0?|4 = " + targetSum;
            } else {
                targetLabel = targetLabel + "+ |0?|4 = " + targetSum;
            }
            break;
        }
        if (drawEnabled) {
            if (phase == 3 && moveDirection == -1) {
                drawLabel(sequenceText2, 120, 200, 12308);
            }
            drawMessage(labels[502] + targetSum + "|4.", 220);
            for (int i = 0; i < board.activeList.size(); i++) {
                ActorSprite sprite = (ActorSprite) board.activeList.elementAt(i);
                if (cardSlots[sprite.countLeft] >= 0) {
                    if (cardResults[sprite.countLeft] < 3) {
                        sprite.paint();
                    }
                }
            }
            mapView.tickAll();
            if (eventQueue.size() == 0) {
                drawLabel(targetLabel, 120, 131, 20500);
            } else {
                // measure the label first without drawing it
                collecting = false;
                drawLabel(targetLabel, 0, 0, 20484);
                int labelWidth = textWidth + 6;
                collecting = true;
                int firstRowWidth;
                int secondRowWidth;
                // Up to three numbers share one row with the label. Beyond that, the first row is
                // a fixed 145 px and the rest go on a second row with the label.
                if (eventQueue.size() <= 3) {
                    // Each number sprite is 31 px wide and each "+" gap is 26 px. For example, 2
                    // numbers with a 40 px label give 40 + 62 + 26 = 128, starting at (240 - 128)
                    // / 2 = 56.
                    firstRowWidth = labelWidth + (eventQueue.size() * 31 + (eventQueue.size() - 1) * 26);
                    secondRowWidth = 0;
                } else {
                    secondRowWidth = labelWidth + ((eventQueue.size() - 3) * 31 + 20 + (eventQueue.size() - 3 - 1) * 26);
                    firstRowWidth = 145;
                }
                int displayCount = eventQueue.size() > 3 ? 3 : eventQueue.size();
                int startX = (240 - firstRowWidth) / 2;
                for (int row = 0; row < displayCount; row++) {
                    ActorSprite eventSprite = (ActorSprite) eventQueue.elementAt(row);
                    eventSprite.posY = 140;
                    eventSprite.posX = startX + 15 + 1;
                    eventSprite.drawNumber();
                    startX += 31;
                    if (row < displayCount - 1) {
                        drawLabel("+", startX + 13, 131, 20500);
                        startX += 26;
                    }
                }
                if (secondRowWidth == 0) {
                    drawLabel(targetLabel, startX + 6, 131, 20484);
                } else {
                    int overflowStartX = (240 - secondRowWidth) / 2;
                    for (int i = 3; i < eventQueue.size(); i++) {
                        // This always holds inside the loop, so every overflow number, including
                        // the first, gets a 20 px "+" in front.
                        if (i <= eventQueue.size() - 1) {
                            drawLabel("+", overflowStartX, 176, 20484);
                            overflowStartX += 20;
                        }
                        ActorSprite eventSprite = (ActorSprite) eventQueue.elementAt(i);
                        eventSprite.posY = 185;
                        eventSprite.posX = overflowStartX + 15 + 1;
                        eventSprite.drawNumber();
                        overflowStartX += 31;
                    }
                    overflowStartX += 6;
                    drawLabel(targetLabel, overflowStartX, 176, 20484);
                }
            }
            if (phase == 2) {
                int id = findActiveSlot();
                ActorSprite sprite = findTileById(id);
                drawGauge(102, 25, animTime, sprite.startX, 280);
            }
        }
        canvas.setColor(0xFF0000);
        for (int i = 0; i < cardResults.length; i++) {
            if (cardResults[i] <= 0 || cardResults[i] >= 3) continue;
            // Results 1 and 2 age one step per call and turn into 3 after five calls, after which
            // the sprite is no longer painted above.
            ++cardTimers[i];
            if (cardTimers[i] >= 5) {
                cardResults[i] = 3;
            }
        }
    }

    private static void resetLayout() {
        // Points are stored as (entry, offset) pairs read at 2*j and 2*j+1, so this holds ten
        // entries.
        points = new int[20];
        pointCount = 0;
        selection = 0;
        scrollAccum = 0;
        cursorX2 = 0;
        layoutSlots();
    }

    private static void layoutSlots() {
        if (bufferSize == 0) {
            // fixed rows around the selection, skipping disabled entries
            if (friction == 2) {
                int ss = selection - 1;
                while (ss >= 0 && configTable[ss][1] == 0) {
                    --ss;
                }
                if (ss < 0) {
                    ss = selection;
                }
                // Row spacing is listHeight2 / friction, for example 80 / 2 = 40.
                int iss = listHeight2 / friction;
                pointCount = 0;
                // The loop has no upper bound: from ss onward there must be at least friction
                // enabled entries, or configTable is indexed past its end.
                for (int i2 = 0; i2 < friction; ) {
                    if (configTable[ss][1] != 0) {
                        addPoint(ss, i2 * iss);
                        ++i2;
                    }
                    ++ss;
                }
            } else {
                int count = 0;
                for (int i = 0; i < configTable.length; i++) {
                    if (configTable[i][1] != 0) {
                        ++count;
                    }
                }
                int visibleCount = friction;
                int halfVisible = visibleCount >> 1;
                // This centres a window of friction entries on selection and slides it back inside
                // 0..count-1. For example, friction 5, count 8 and selection 7 give 5..9, which
                // slides to 3..7.
                int start = selection - halfVisible;
                int end = selection + halfVisible;
                if (end >= count) {
                    start += (count - 1) - end;
                    end = count - 1;
                }
                if (start < 0) {
                    end += 0 - start;
                    start = 0;
                }
                if (start > 0) {

                } else {
                    start = 0;
                }
                if (end >= count) {
                    end = count - 1;
                }
                int iss = listHeight2 / visibleCount;
                pointCount = 0;
                int i2 = 0;
                for (int i = end - start + 1; i2 < i; ) {
                    if (configTable[start][1] != 0) {
                        addPoint(start, i2 * iss);
                        ++i2;
                    }
                    ++start;
                }
            }
        } else if (circleLayout) {
            // entries from the selection onward
            pointCount = 0;
            int i2 = selection;
            while (i2 < configTable.length) {
                int offset = bufferSize * (i2 - selection);
                offset += scrollAccum;
                addPoint(i2, offset);
                ++i2;
            }
        } else {
            // entries on both sides of the selection, wrapping around unless clampEnds is set
            pointCount = 0;
            int offset = scrollAccum;
            addPoint(selection, offset);
            int i2 = 1;
            while (true) {
                offset = bufferSize * i2;
                offset += scrollAccum;
                if (inRange(offset)) {
                    int ss;
                    if (clampEnds) {
                        ss = selection + i2;
                        if (ss < configTable.length) {
                            addPoint(ss, offset);
                        }
                    } else {
                        // The modulo wraps past either end. When the accepted range is wider than
                        // the list, the same entry can be added more than once.
                        ss = (selection + i2 + configTable.length) % configTable.length;
                        if (ss < configTable.length) {
                            addPoint(ss, offset);
                        }
                    }
                }
                ++i2;
                // Scanning stops at the first offset that inRange rejects, so no offset beyond it
                // is tried.
                if (inRange(offset)) {
                } else {
                    break;
                }
            }

            i2 = 1;
            while (true) {
                offset = -i2 * bufferSize;
                offset += scrollAccum;
                if (inRange(offset)) {
                    int ss;
                    if (clampEnds) {
                        ss = selection - i2;
                        if (ss >= 0) {
                            addPoint(ss, offset);
                        }
                    } else {
                        // Once i2 exceeds selection plus the list length, Java's % yields a
                        // negative index, and the check below skips it.
                        ss = (selection - i2 + configTable.length) % configTable.length;
                        if (ss >= 0) {
                            addPoint(ss, offset);
                        }
                    }
                }
                ++i2;
                if (inRange(offset)) {
                } else {
                    break;
                }
            }

        }
    }

    private static int allocateSlot2(int value) {
        int i = 0;
        // A value already present reuses its slot, so equal values always share one index.
        while (i < comboCounts.length) {
            if (comboCounts[i] != value) {
                i = i + 1;
            } else {
                return i;
            }
        }
        // This loops forever unless some slot that randomInt(0, 9) can return holds a count of 0
        // or less.
        do {
            i = FixedMath.randomInt(0, 9);
        } while (comboCounts[i] > 0);
        comboCounts[i] = value;
        return i;
    }

    private static void drawSlots() {
        if (bufferSize == 0) {
            layoutSlots();
            int i = 2;
            // Entries are drawn from last to first, so entry 0 is painted on top.
            for (int j = pointCount - 1; j >= 0; j--) {
                int scale = 4096;
                int cx = points[i * j];
                int cy = centerY + points[(i * j) + 1];
                int yy = (baseY - 8) + idleTimeout;
                // In row mode the first point is not necessarily the selection, so the pulse is
                // matched by entry index instead.
                if ((scrollAccum == 0 && cx == selection) && configLoaded) {
                    scale = 4352 + FixedMath.longToFixedInt(FixedMath.sinFixed(waveTable[frameIndex2] * 174762) << 8);
                }
                if (scale <= 0) {
                    continue;
                }
                drawMenu(cx, yy, cy, scale, 255);
            }
        } else if (circleLayout) {
            layoutSlots();
            int i = 2;
            int j;
            for (j = pointCount - 1; j >= 0; j--) {
                int cx = points[i * j];
                int sx = points[(i * j) + 1];
                int radius = configTable.length * bufferSize;
                int cy = centerY - ((listHeight2 * sx) / radius);
                int f = baseY + ((((friction * listHeight2) >> 12) * sx) / radius);
                int alpha;
                if (fadeItems) {
                    alpha = minAlpha + (((255 - minAlpha) * (524288 - Math.abs(sx))) / 524288);
                } else {
                    alpha = 255;
                }
                // dm is 4096-based: sx = 0 gives 4096 and scale maxScale, and sx = radius gives 0
                // and scale dragLimit.
                int dm = FixedMath.divFixed(radius - sx, radius);
                int scale = dragLimit + ((scaleDelta * dm) / 4096);
                int yy = f;
                if (mirrorY) {
                    yy = 240 - yy;
                }
                int fy = 0;
                // In this mode and the next, point 0 is always the selection because it is added
                // first, so the pulse applies only to the selection while nothing scrolls.
                if ((scrollAccum == 0 && j == 0)) {
                    scale = 4352 + FixedMath.longToFixedInt(FixedMath.sinFixed(waveTable[frameIndex2] * 174762) << 8);
                    if (fadeItems) {
                        fy = FixedMath.longToFixedInt(FixedMath.cosFixed(waveTable[frameIndex2] * 87381) << 3);
                    }
                }
                if (scale <= 0 || alpha < 0) {
                    continue;
                }
                drawMenu(cx, yy + fy, cy, scale, alpha);
            }
        } else {
            layoutSlots();
            int i = 2;
            int j;
            for (j = pointCount - 1; j >= 0; j--) {
                int cx = points[i * j];
                int sx = points[(i * j) + 1];
                // horizontal position is clamped, depth and fading use the raw offset
                int clamped = (sx > 524288) && (sx < 1048576) ? 524288 : sx;
                if ((sx < -524288) && (sx > -1048576)) {
                    clamped = -524288;
                }
                int cy = centerY + ((clamped * listHeight2) / 524288);
                int angle = FixedMath.sinFixed(sx);
                // With the defaults, (3276 * 80) >> 12 = 63, so an entry at sx = 0 sits 63 below
                // baseY.
                int depth = (((friction * listHeight2) >> 12) * (524288 - Math.abs(sx))) / 524288;
                int f = baseY + depth;
                int alpha = 255;
                if (currentState != 5) {
                    // Alpha falls from 255 at sx = 0 to minAlpha at |sx| = 524288 and keeps
                    // falling past that; once it goes negative, the entry is skipped below.
                    alpha = minAlpha + (((255 - minAlpha) * (524288 - Math.abs(sx))) / 524288);
                }
                int scale = dragLimit + FixedMath.longToFixedInt(angle * scaleDelta);

                int yy = f;
                if (mirrorY) {
                    yy = 240 - yy;
                }
                int fy = 0;
                if ((scrollAccum == 0 && j == 0)) {
                    scale = 4352 + FixedMath.longToFixedInt(FixedMath.sinFixed(waveTable[frameIndex2] * 174762) << 8);
                    if (fadeItems) {
                        fy = FixedMath.longToFixedInt(FixedMath.cosFixed(waveTable[frameIndex2] * 87381) << 3);
                    }
                }
                if (scale <= 0 || alpha < 0) {
                    continue;
                }
                drawMenu(cx, yy + idleTimeout + fy, cy, scale, alpha);
            }
        }
    }

    static void yieldThread() {
        Thread.yield();
    }

    private static void drawRect(CanvasPainter graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.drawRectOutline(x, y, width - 1, height - 1);
    }

    // Swaps the first value of random pairs of 6-int records whose flag is still -1.
    private static void shufflePairs(int[] records, int count) {
        // Zero or one record means no swaps, so the modulo by count never runs.
        int j = count / 2;
        for (int k = 0; k < j; k++) {
            int l;
            // Linear probing, wrapping at count, finds a record still flagged -1. Both picks can
            // land on the same record, which swaps it with itself. Enough records must start at
            // -1, or a probe never ends.
            for (l = FixedMath.randomRange(0, 100) % count; records[(l * 6 + 5)] != -1; l++, l %= count) {}
            int i1;
            for (i1 = FixedMath.randomRange(0, 100) % count; records[(i1 * 6 + 5)] != -1; i1++, i1 %= count) {}
            int i2 = records[(l * 6)];
            records[(l * 6)] = records[(i1 * 6)];
            records[(i1 * 6)] = i2;
            records[(l * 6 + 5)] = 1;
            records[(i1 * 6 + 5)] = 1;
        }
    }

    private static void drawPanel(int[] strip, int y, int height) {
        drawImageStrip(strip, 0, y, 240, height);
        // Frames 10 and 11 of sprite 111 are drawn at the strip's top and bottom edges, centred at
        // x 120 on the 240 px width.
        sprites[111].paintFrame(canvas, 10, 120, y, 0);
        sprites[111].paintFrame(canvas, 11, 120, y + height, 0);
    }

    private static void initCircleItems() {
        board = new SpritePool(1, 8, 0);
        items = new ActorSprite[4];
        int i = 0;
        while (i < 4) {
            // The four items sit 60 px from (120, 220), with the angle stepped by 524288 for
            // sinFixed and cosFixed.
            int offsetX = FixedMath.longToFixedInt(FixedMath.sinFixed(i * 524288) * 60);
            int offsetY = FixedMath.longToFixedInt(FixedMath.cosFixed(i * 524288) * 60);
            ActorSprite s = board.spawn(1, 0, 0, 0);
            s.posX = 120 + offsetX;
            s.posY = 220 + offsetY;
            s.setAnimation(55, i + 16);
            items[i] = s;
            i++;
        }
        // loadRound runs after the pool and the items exist.
        loadRound(level2);
    }

    private static void refreshItems() {
        int i = 0;
        for (; i < 4; i++) {
            // Only items whose animId equals their index and whose animation has finished are
            // restarted.
            if (items[i].animId == i && items[i].animDone) {
                items[i].setAnimation(55, i + 16);
            }
        }
    }

    private static void reverseHistory() {
        // The copy is needed because reversing in place would overwrite values before they are
        // read; only the first five entries are reversed, so history needs at least five.
        int[] copy = new int[5];
        for (int k = 0; k < 5; k++) {
            copy[k] = history[k];
        }
        for (int j = 0; j < 5; j++) {
            history[j] = copy[4 - j];
        }
    }

}
