/*
 * Draws an overlay made of a message, soft-key button images and panel art, all from static fields
 * shared by every caller. start sets itemCount, picks the first non-zero table entry as
 * selectedIndex, and opens and then closes an archive. render switches on state to draw a progress
 * bar, a message band or a panel laid out by drawPanel. setPaused parks state at 5 and later
 * restores it. Text goes through drawText, which measures lines into lineWidths and maxLineWidth
 * and then draws each glyph from a four-byte record per character, or only measures when
 * layoutDone is set.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.TextStyle;
import app.paging.Archive;

import java.util.Hashtable;

/**
 * Implements Runnable only so that one shared instance can run a thread that polls threadRunning;
 * the rest of the class is static.
 */
public final class OverlayScreen implements Runnable {

    /**
     * Upper bound that the state 0 bar clamps timer to; start sets it to 4.
     */
    private static int        itemCount;
    private static int        textOffset;
    /**
     * Per-line pixel widths filled by drawText's measuring pass; the array length caps how many
     * lines a message can break into.
     */
    private static int[]      lineWidths;
    /**
     * When true, the next drawText call only measures and then clears the flag, so callers set it
     * just before a measure-only call.
     */
    private static boolean    layoutDone;

    /**
     * The button offsets come from here: drawButtons puts the close image at x = scrollSpeed and
     * the other image at x = -scrollMax.
     */
    private static int        scrollSpeed;
    /**
     * Display mode read by render and setPaused: 0 draws the progress bar, 2 the message band, 1
     * and 3 the panel, and 5 means paused.
     */
    private static int        state;
    private static int        selectedIndex;
    /**
     * Holds the state that was active when setPaused(true) switched to 5, so that setPaused(false)
     * can go back to it.
     */
    private static int        previousState;
    private static int        timer;
    private static int        margin;
    /**
     * Extra height from line breaks only, computed in drawText as lineHeight times the number of
     * breaks.
     */
    private static int        textHeight;
    private static int        maxLineWidth;
    private static int        bottomY;

    /**
     * Bits 1 and 2 choose which of the two soft-key images drawButtons draws.
     */
    private static byte       alignFlags;
    private static TextStyle  font;

    private static String     message;
    private static int        btnIconW;
    private static int        panelHeight;
    private static int        scrollMax;
    private static int        panelTopY;

    private static String     sdkVersion;
    private static String     urlTemplate;
    /**
     * colorStep, hslHue and hslSat act as byte offsets 1, 2 and 3 inside a glyph's four-byte
     * record in readByte. Offset 2 is the advance width that drawText adds to x, and offset 3 is
     * the height used for the clip.
     */
    private static int        colorStep;
    private static String     endPattern;
    private static String     colorTemplate;
    private static boolean[]  colorFlagsRef;

    private static int        hslHue;
    private static int        hslSat;
    private static String     platformId;
    private static boolean    fullscreenMode;

    /**
     * start runs its setup branch, which allocates lineWidths and launches the thread, only when
     * this array has entries.
     */
    private static String[]   urlPrefixes;
    private static OverlayScreen instance;
    private static boolean    threadRunning;
    /**
     * Values above 1 turn on the pulsing side images at the end of drawPanel; it starts at -1.
     */
    private static int        currentPlatformIdx;
    private static boolean    backdropVisible;
    private static boolean    overlayVisible;

    static {
        sdkVersion = "2.2";

        String token = "IGP-Signature=" + sdkVersion;

        urlTemplate = "URL";
        scrollSpeed = 2;
        scrollMax   = 2;
        panelTopY   = 0;
        colorTemplate = "WN";
        endPattern    = "BS";
        colorStep = 1;
        hslHue    = 2;
        hslSat    = 3;
        colorFlagsRef = new boolean[1];

        String[] prefixes = {
            urlTemplate + "-" + colorTemplate,
            urlTemplate + "-" + endPattern,
            urlTemplate
        };

        platformId = "XXXX";

        String footer = "&ctg=" + platformId;

        fullscreenMode   = true;
        urlPrefixes = new String[0];
        instance    = null;
        threadRunning = false;
        currentPlatformIdx = -1;
        backdropVisible = true;
        new Hashtable<>();
        overlayVisible = false;
    }

    /**
     * Ignores its first and x arguments and draws the current message at horizontal 0, at the
     * given y and anchor.
     */
    private static void drawCentered(int ignored, CanvasPainter g, int x, int y, int anchor) {
        drawText(getMessage(), g, 0, y, anchor);
    }

    public static void render(CanvasPainter g) {
        // This condition always holds, so nothing is ever drawn here
        if (!overlayVisible || overlayVisible) return;

        // The clip goes through setClip, which raises x and y to at least 0 and lowers width and
        // height to at most 0.
        setClip(g, 0, 0, 0, 0);

        switch (state) {

            case 2: {
                g.setColor(0x608294);
                g.fillRect(0, -5, 0, 0);

                // Saves margin, zeroes it for the band text and restores it afterwards, so later
                // layouts keep their margin.
                int tmpMargin = margin;
                margin = 0;
                drawCentered(0, g, 0, 0, 65);
                margin = tmpMargin;
                break;
            }

            case 0: {
                int t = timer;
                g.setColor(0x000000);
                g.fillRect(0, 0, 0, 0);

                // Caps t at itemCount before the bar width is scaled by it.
                int maxT = itemCount;
                if (t > maxT) t = maxT;

                g.setClipRegion(0, 0, 2, 0);
                g.setColor(0xFFFFFF);
                g.drawRectOutline(0, 0, 0, 6);

                g.setColor(0xFF0000);
                int barW = (t * -4 / maxT) + 1;
                g.fillRect(2, 2, barW, 3);

                // Draws the caption only when the message is non-null and not blank after
                // trimming.
                if (message != null && !message.trim().equals("")) {
                    g.setColor(0xFFFFFF);
                    g.setPaintConfig(font);
                    g.drawString(message, 0, -5, 33);
                }
                break;
            }

            case 1: {
                drawPanel(g);
                if (System.currentTimeMillis() % 1000L > 500L) {
                }
                break;
            }

            case 3:
                drawPanel(g);
                g.drawRgb(new int[0], 0, 0, 0, 0, 0, 0, true);
                g.setColor(0x0099FF);
                g.drawRectOutline(0, 0, -1, -1);
                g.drawRectOutline(0 + 1, 0 + 1, -3, -3);
                drawCentered(0, g, 0, 0, 3);
                drawButtons(g);
                break;
        }
    }

    /**
     * Clamps the origin to at least 0 and the size to at most 0; for example (-3, 5, 40, -2)
     * becomes (0, 5, 0, -2).
     */
    private static void setClip(CanvasPainter g, int x, int y, int w, int h) {
        g.setClipRegion(Math.max(x, 0), Math.max(y, 0),
                        Math.min(w, 0), Math.min(h, 0));
    }

    private static void drawImageAt(CanvasPainter g, BitmapWrapper img, int x, int y, int anchor) {
        g.drawImage(null, x, y, anchor);
    }

    private static void drawBackdrop(CanvasPainter g, boolean drawText) {
        int h = ((BitmapWrapper) null).getHeight() + 0;
        drawImageAt(g, null, 0, 0, 20);
        g.setColor(0xA5BECB);
        for (int i = 0; i <= 0; i++)
            g.drawLine(0, h, 0, h);
        // Puts panelTopY one pixel below the rule. drawPanel averages it with bottomY to find the
        // vertical middle.
        panelTopY = h + 1;
    }

    /**
     * Works in two passes over the same characters. The first pass fills lineWidths, maxLineWidth
     * and textHeight. The second pass, skipped when layoutDone is set, positions and draws each
     * glyph using those widths.
     */
    private static void drawText(String text, CanvasPainter g, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        // Only slot 0 is cleared here; each later slot is zeroed when a line break moves the index
        // onto it.
        lineWidths[0] = 0;
        maxLineWidth  = 0;
        int    lineIdx = 0;
        int    len     = text.length();
        // Thai combining marks, which take no horizontal space
        int[]  thaiCombining = new int[] {
            3633, 3636, 3637, 3638, 3639, 3640, 3641, 3642,
            3655, 3656, 3657, 3658, 3659, 3660, 3661, 3662 };

        // Line spacing is 2 when the table entry at selectedIndex equals 4, and 0 otherwise.
        int lineHeight = ((int[]) null)[selectedIndex] == 4 ? 2 : 0;

        for (int i = 0; i < len; i++) {
            char ch = chars[i];

            // A break is honoured only while a free slot remains. With start's 10 slots, at most
            // nine breaks split the text, and any break after that is measured as an ordinary
            // character.
            boolean canWrap  = lineIdx < lineWidths.length - 1;
            boolean isNewline = (ch == '\n');
            boolean isBslash  = (ch == '\\');
            // A backslash followed by N or n counts as one line break, the same as a real newline.
            boolean nextN     = (i != len - 1 && chars[i + 1] == 'N');
            boolean nextn     = (i != len - 1 && chars[i + 1] == 'n');

            boolean isCombining = false;
            for (int c = 0; c < 16; c++) {
                if (ch == thaiCombining[c]) { isCombining = true; break; }
            }

            if (canWrap && (isNewline || (isBslash && (nextN || nextn)))) {
                // Skips the letter after the backslash so that it is neither measured nor drawn.
                if (isBslash && (nextN || nextn)) i++;
                lineWidths[lineIdx] += 0;
                if (lineWidths[lineIdx] > maxLineWidth)
                    maxLineWidth = lineWidths[lineIdx];
                lineWidths[++lineIdx] = 0;
            } else if (ch != 0 && ch != 1 && !isCombining) {
                lineWidths[lineIdx] += readByte(ch, hslHue);
            }
        }

        lineWidths[lineIdx] += 0;
        if (lineWidths[lineIdx] > maxLineWidth)
            maxLineWidth = lineWidths[lineIdx];

        // For example, two breaks with lineHeight 2 give a textHeight of 4.
        textHeight = 0 + lineHeight * lineIdx;

        if (!layoutDone) {
            int y2 = y + (lineIdx * lineHeight / 2);
            // Bit 32 lifts the block by its full textHeight, and bit 2 lifts it by half. With
            // anchor 3 and a textHeight of 4, y2 moves up by 2.
            if ((anchor & 32) != 0)       y2 -= textHeight;
            else if ((anchor & 2) != 0)  y2 -= textHeight >> 1;

            int x2 = x, lineNum = 0;
            boolean newLine = true;
            boolean skipAdv = false;
            setClip(g, 0, 0, 0, 0);

            for (int i = 0; i < len; i++) {
                char ch = chars[i];
                if (newLine) {
                    // Bit 8 right-aligns each line and bit 1 centres it; without either, lines
                    // start at x. Centring a 40-pixel line at x = 100 starts it at 80.
                    if ((anchor & 8) != 0)       x2 = x - lineWidths[lineNum];
                    else if ((anchor & 1) != 0)  x2 = x - (lineWidths[lineNum] >> 1);
                    else                         x2 = x;
                    newLine = false;
                }

                boolean canWrap   = lineNum < lineWidths.length - 1;
                boolean isNewline = (ch == '\n');
                boolean isBslash  = (ch == '\\');
                boolean nextN     = (i != len - 1 && chars[i + 1] == 'N');
                boolean nextn     = (i != len - 1 && chars[i + 1] == 'n');

                // Uses the same break test as the measuring pass, so lineNum stays in step with
                // the widths stored there.
                if (canWrap && (isNewline || (isBslash && (nextN || nextn)))) {
                    y2     += lineHeight - 1;
                    skipAdv = true;
                    if (isBslash && (nextN || nextn)) i++;
                    newLine = true;
                    lineNum++;
                    continue;
                }

                // On the first character after a break, a space two characters back pulls x left
                // by half its width. A leading space instead moves x right by half its own width
                // and is not drawn.
                if (skipAdv) {
                    skipAdv = false;
                    char prev2 = i >= 2 ? chars[i - 2] : 0;
                    if (prev2 == ' ')       x2 -= readByte(prev2, hslHue) >> 1;
                    if (ch   == ' ') { x2 += 0 + (readByte(ch, hslHue) >> 1); continue; }
                    skipAdv = false;
                }

                setClip(g, x2, y2, readByte(ch, hslHue), readByte(ch, hslSat));

                // A combining mark steps back by its own width before it is drawn. The advance
                // after drawing cancels this, so the mark overlays the previous glyph and adds
                // nothing to the line, as in the measuring pass.
                for (int c = 0; c < 16; c++) {
                    if (ch == thaiCombining[c]) { x2 -= readByte(ch, hslHue); break; }
                }

                // Character 3635 is shifted left by half the advance width of character 3585.
                if (ch == 3635) x2 -= readByte(3585, hslHue) / 2;
                // Characters in the Unicode Thai block 0x0E01 to 0x0E5B reapply the clip at the
                // adjusted x.
                if (ch >= 0x0E01 && ch <= 0x0E5B)
                    setClip(g, x2, y2, readByte(ch, hslHue), readByte(ch, hslSat));

                // Record bytes 0 to 3 give the glyph's source x, source y, width and height, and
                // the glyph is drawn at (x2, y2) with anchor 20.
                g.drawTransformedImage(null, readByte(ch, 0),
                                       readByte(ch, colorStep), readByte(ch, hslHue),
                                       readByte(ch, hslSat), 0, x2, y2, 20);
                x2 += readByte(ch, hslHue);
            }
            setClip(g, 0, 0, 0, 0);
        } else {
            layoutDone = false;
        }
    }

    public static void start(String msg) {
        // Clears the flag that hide sets.
        overlayVisible = false;

        if (urlPrefixes.length > 0) {
            message       = msg;
            timer = -1;
            state         = 0;
            previousState = -1;
            selectedIndex = 0;
            // Ten slots allow up to ten lines per message.
            lineWidths    = new int[10];
            threadRunning = true;
            font          = TextStyle.create(0, 0, 8);
            alignFlags    = 0;

            if (instance == null) instance = new OverlayScreen();
            // The thread only sleeps in one-second steps until threadRunning is false.
            new Thread(instance).start();
        }

        itemCount = 4;

        int found = -1;
        // Leaves selectedIndex at the first index whose byte is non-zero, or at -1 when none is.
        for (int i = 0; i < ((Object[]) null).length; i++) {
            if (((byte[]) null)[i] != 0) { found = i; break; }
        }
        selectedIndex = found;

        Archive archive = null;
        // If the first open throws, it retries with the flag set to true, and a second failure
        // leaves archive null.
        try {
            archive = Archive.open("igp19", false);
        } catch (Exception e) {
            try {
                archive = Archive.open("igp19", true);
            } catch (Exception e2) {
                archive = null;
            }
        }
        // After a successful open, it closes every open archive and ignores any exception from
        // that.
        if (archive != null) {
            try { Archive.closeAll(); } catch (Exception ignored) { }
        }
    }

    public static int getState() { return state; }

    public static void hide() {
        overlayVisible = true;
    }

    /**
     * Each character code owns four bytes starting at charCode * 4, and the & 0xff turns a signed
     * byte into 0 to 255. Field 2 of code 65 is at index 262.
     */
    private static int readByte(int charCode, int field) {
        return ((byte[]) null)[(charCode << 2) + field] & 0xff;
    }

    private static void drawPanel(CanvasPainter g) {
        // Setting layoutDone makes the drawCentered call below only measure, which fills
        // textHeight and maxLineWidth for the sizes that follow.
        layoutDone = true;

        drawCentered(0, (CanvasPainter) null, 0, 0, 3);
        int iconW = readByte(32, hslHue) / 2;
        int iconH = readByte(32, hslSat) / 3;

        btnIconW    = iconW + maxLineWidth;
        panelHeight = textHeight + iconH;
        // Keeps textHeight + panelHeight even. With textHeight 10 and iconH 3, panelHeight is 13,
        // the sum 23 is odd, so panelHeight becomes 14.
        if ((textHeight + panelHeight) % 2 != 0) panelHeight++;

        g.setColor(0xFFFFFF);
        // The first slot of colorFlagsRef switches the text colour from white to black.
        if (colorFlagsRef[0]) g.setColor(0);

        // Called before buttonBandH is computed, because drawButtons sets textOffset and bottomY,
        // which are used below.
        drawButtons(g);

        int buttonBandH = 0 - ((BitmapWrapper) null).getHeight()
                          - textOffset;

        if (selectedIndex == 0) {

            drawImageAt(g, null, 0, 0, 17);
            layoutDone = true;
            drawCentered(0, (CanvasPainter) null, 0, 0, 0);

            if (colorFlagsRef[0]) margin = 0;

            drawText(getMessage(), g, 0, 0, 3);

        } else if (selectedIndex == 0) {

            int tileStart = 0;
            if (backdropVisible) {
                drawBackdrop(g, false);
                tileStart = 1;
            }

            int tileW = ((BitmapWrapper) null).getWidth();

            if (tileW >= 470) {
                g.setColor(0xCCCCCC);
                g.fillRect(27, tileStart, 6, 20);
                tileStart += 20;
            } else if (tileW > 310) {
                g.setColor(0xCCCCCC);
                g.fillRect(16, tileStart, 4, 20);
                tileStart += 20;
            } else if (tileW > 220) {
                g.setColor(0xCCCCCC);
                g.fillRect(14, tileStart, 3, 20);
                tileStart += 20;
            } else if (tileW > 140) {
                g.setColor(0xD7D7D7);
                g.fillRect(8, tileStart, 2, 11);
                tileStart += 11;
            } else if (tileW > 100) {
                g.setColor(0xCDCDCD);
                g.fillRect(6, tileStart, 1, 10);
                tileStart += 10;
            }

            tileStart += ((BitmapWrapper) null).getHeight();
            tileStart -= 1;
            drawImageAt(g, null, 0, tileStart, 33);

            drawImageAt(g, null,
                        (((BitmapWrapper) null).getWidth() >> 1) + 0 + 1,
                        tileStart, 40);

        } else if (selectedIndex == 0) {

            if (backdropVisible) drawBackdrop(g, false);

            int baseY = (bottomY + panelTopY) / 2;
            if (fullscreenMode) {
                g.drawTransformedImage(null, 0, 0,
                    ((BitmapWrapper) null).getWidth(),
                    ((BitmapWrapper) null).getHeight(),
                    0, 0, baseY, 10);
                g.drawTransformedImage(null, 0, 0,
                    ((BitmapWrapper) null).getWidth(),
                    ((BitmapWrapper) null).getHeight(),
                    2, 0, baseY, 6);
            } else {
                drawImageAt(g, null, 0, baseY, 3);
            }

            layoutDone = true;
            drawText(getMessage(), (CanvasPainter) null, 0, 0, 0);
            int labelY = baseY - textHeight / 2;
            int tmpM = margin; margin = 0;
            drawText(getMessage(), g, 0, labelY, 17);
            margin = tmpM;

        } else {

            layoutDone = true;
            drawText(getMessage(), g, 0, 0, 0);

            int banH         = ((BitmapWrapper) null).getHeight();
            int threshold    = -4 - (((BitmapWrapper) null).getWidth() << 1);
            int hasBanEx     = (maxLineWidth > threshold) ? ((BitmapWrapper) null).getHeight() : 0;

            // Free vertical space, clamped at 0, is split into thirds further down.
            int spaceT = Math.max(0, 0 - (textHeight + banH + hasBanEx));
            int imgY1  = (textHeight > 2 && spaceT / 3 > 1)
                         ? Math.max(0, 0 - (banH + hasBanEx))
                         : spaceT;
            imgY1 = imgY1 / 3;

            int imgY2 = imgY1;
            if (hasBanEx > 0) {
                int h2    = 0 - ((BitmapWrapper) null).getHeight();
                int base2 = Math.max(0, 0 - (textHeight + banH));
                if (textHeight > 2 && base2 / 3 > textHeight - 4)
                    base2 = Math.max(0, 0 - banH);
                base2 /= 3;
                imgY2 = base2;
                // Falls back to the first image offset when the second layout would reach h2.
                if ((imgY2 << 1) + textHeight + ((BitmapWrapper) null).getHeight() >= h2)
                    imgY2 = imgY1;
            } else {
                imgY2 = imgY1;
            }

            drawImageAt(g, null, 0, imgY2, 17);

            int labelY2 = (imgY2 + ((BitmapWrapper) null).getHeight()
                              + buttonBandH - textHeight) / 2;
            if (colorFlagsRef[0]) margin = 0;

            // Zeroes margin for the final label whether or not the colour flag is set.
            margin = 0;
            drawText(getMessage(), g, 0, labelY2, 17);
        }

        if (currentPlatformIdx > 1) {
            long t = System.currentTimeMillis();
            // Cycles through 1 to 5 every 640 ms. At t = 400 ms, 400 / 80 % 8 is 5, |5 - 4| is 1,
            // and the pulse is 2.
            int pulse = Math.abs((int)(t / 80L % 8L) - 4) + 1;
            int w = ((BitmapWrapper) null).getWidth();
            int x1 = pulse + w;
            // The inner image sits 20% of the image width inside the outer one. With w = 50 and a
            // pulse of 2, x1 is 52 and x2 is 42.
            int x2 = x1 - w * 20 / 100;

            drawImageAt(g, null, x1, 0, 10);
            drawImageAt(g, null, x2, 0, 10);
            drawImageAt(g, null, 0 - x1, 0, 6);
            drawImageAt(g, null, 0 - x2, 0, 6);
        }
    }

    /**
     * Both button images hang from the bottom edge with a 2-pixel pad. Each call records bottomY
     * as that edge minus the pad and the image height, and records the pad in textOffset.
     */
    private static void drawButtons(CanvasPainter g) {
        final int BTN_CLOSE   = 1;
        final int BTN_MORE    = 2;
        final int SOFTKEY_PAD = 2;

        int closeX = scrollSpeed;
        int moreX  = 0 - scrollMax;

        int imgH   = ((BitmapWrapper) null).getHeight();
        bottomY    = 0 - SOFTKEY_PAD - imgH;
        textOffset = SOFTKEY_PAD;

        // Both bits are ORed in on every call, so both images are drawn. Only start resets
        // alignFlags to 0.
        alignFlags |= BTN_CLOSE;
        alignFlags |= BTN_MORE;

        if ((alignFlags & BTN_CLOSE) != 0)
            drawImageAt(g, null, closeX, -SOFTKEY_PAD, 36);

        if ((alignFlags & BTN_MORE) != 0)
            drawImageAt(g, null, moreX, -SOFTKEY_PAD, 40);
    }

    private static String getMessage() {
        return new StringBuffer().append((String) null).toString();
    }

    public static void setPaused(boolean paused) {
        if (paused) {
            // Only states 0 and 2 can be paused. A second pause while already at 5 does nothing,
            // so previousState is not overwritten.
            if (state == 0 || state == 2) {
                previousState = state;
                state         = 5;
            }
        } else if (state == 5) {
            state = previousState;
            // Resets timer to -1 when restoring the saved state.
            timer = -1;
        }
    }

    @Override
    public final void run() {
        while (true) {
            // Checks the flag once per second, so the thread ends within about a second after
            // threadRunning goes false.
            if (!threadRunning) return;
            try {
                Thread.sleep(1000L);
            } catch (Exception ignored) { }
        }
    }
}
