/*
 * Shows a run of text entries taken from Game.getText by index. Each entry is revealed
 * frameSpacing characters at a time on a layer that slides in and out. start loads the first entry
 * and sizes the timing, tick moves the slide and the reveal, draw renders the layers and the
 * visible slice, and reset ends the run. Entries starting with '#' carry a code character that
 * selects the back layer's animation. The two layers and frameSpacing are static, so every
 * scroller shares them.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

final class TextScroller {

    /**
     * Characters revealed per step, recomputed by each start.
     */
    static int frameSpacing = 4;

    static Sprite activeLayer = null;
    static Sprite backLayer   = null;

    private TileMap textFont              = null;
    private int     startIndex, pageIndex, maxIndex;
    private int     textWidth, duration, elapsed, yOffset;
    private int     charOffset  = 0;
    private boolean scrolling   = false;
    private int     scrollPos   = 0; 
    private short[] lineWidths  = null;
    boolean         active      = false;
    boolean         finished    = true;

    /**
     * Codes '0' to '3' pick animations 4, 21, 24 and 26, all played with -1; any other code leaves
     * the back layer unchanged.
     */
    private static void applyCodeFlag(int cp) {
        switch (cp) {
            case 48: backLayer.play(4, -1); break;
            case 49: backLayer.play(21, -1); break;
            case 50: backLayer.play(24, -1); break;
            case 51: backLayer.play(26, -1); break;
        }
    }

    static void clearLayers() {
        activeLayer = null;
        backLayer   = null;
    }

    /**
     * Strips '#' and the code character, for example "#1Hello" becomes "Hello".
     */
    private String currentKey() {
        String key = Game.getText(startIndex);
        if (key.charAt(0) != '#') return key;
        return key.substring(2, key.length());
    }

    final void start(TileMap textmap, int idx, int count, int delay) {
        reset();
        textFont   = textmap;
        pageIndex  = idx;
        startIndex = idx;
        maxIndex   = count;

        // A delay above 1000 means 1000 less, shown lower: 1500 gives duration 500 and yOffset
        // 220, 300 gives 300 and 0, and 0 or less waits for a key.
        if (delay <= 0)          duration = 0;
        else if (delay > 1000)   duration = delay - 1000;
        else                     duration = delay;

        elapsed    = 0;
        charOffset = 0;
        scrolling  = true;
        finished   = true;
        textWidth  = Game.getValue(15, 5, 5);
        scrollPos  = -50;
        yOffset    = (delay <= 1000) ? 0 : 220;

        backLayer  = null;
        backLayer  = Game.createBackLayer();

        String line = Game.getText(startIndex);
        if (line.charAt(0) == '#') {
            applyCodeFlag(line.charAt(1));
            line = line.substring(2, line.length());
        }

        lineWidths  = textFont.loadTiles(line, textWidth);
        activeLayer = null;
        activeLayer = Game.createLayer(0, false);
        activeLayer.setPosition(activeLayer.posX, activeLayer.posY + yOffset);
        finished = true;

        if (duration == 0 && Game.primaryScroller != null)
            Game.primaryScroller.scrolling = true;

        int gw = Game.layers[3].getFrameWidth();
        int gc = Game.layers[3].getFrameCount();
        frameSpacing = Game.getValue(15, 5, 6) / (gw + gc + 2);

        // Spreads the delay over all reveal steps. With duration 300, a length of 10 and
        // frameSpacing 4, there are (9 / 4) + 1 = 3 steps, so each lasts 100 ticks.
        if (duration > 0) {
            int len = lineWidths[0] > 0 ? (int) lineWidths[0] : 1;
            duration /= ((len - 1) / frameSpacing + 1);
        }

        active = true;
    }

    final void draw() {
        if (!active) return;
        if (MathUtil.isPaused() && Game.stepResult == 13) return;

        // With yOffset 0 the layer moves with scrollPos; otherwise it moves by -scrollPos, so the
        // lower version slides the opposite way.
        backLayer.setPosition(backLayer.posX,
                (yOffset == 0 ? scrollPos : -scrollPos) + yOffset
                + Game.getValue(15, 3, 3));

        if (!activeLayer.isFinished())
            activeLayer.draw();
        else
            Game.adjustLayer(1, yOffset);

        if (!finished) backLayer.clampFrame(0);
        backLayer.draw();

        // Text stays hidden while the layer is sliding in or out.
        if (scrollPos < 0) return;

        String line = Game.getText(startIndex);
        if (line.charAt(0) == '#') {
            applyCodeFlag(line.charAt(1));
            line = line.substring(2, line.length());
        }

        Game.drawText("\\0" + line, 15, 5, 0, yOffset, charOffset, frameSpacing);

        if (duration <= 0 && finished)
            Game.adjustLayer(2, yOffset);
        if (!finished)
            Game.updateLayer(15, 4, yOffset);
    }

    final void tick() {
        if (!active) return;
        if (!finished && scrolling) return;

        Game.clearChannel(15);
        if (!activeLayer.isFinished())
            activeLayer.advance(MathUtil.frameTime);
        backLayer.advance(MathUtil.frameTime);

        // Slides in 8 per tick: -50, -42 and so on down to -2, then +8 is clamped to 0, so the
        // slide takes seven ticks.
        if (scrolling && scrollPos < 0) {
            if (((scrollPos += 8) >= 0))
                scrollPos = 0;
            return;
        }

        if (!scrolling) {
            // After the last entry it slides back out below -50 and then resets. When the scroller
            // is key-driven, it also releases primaryScroller.
            if (scrollPos > -50) {
                scrollPos -= 8;
            } else if (this != null) {
                reset();
                if (duration == 0 && Game.primaryScroller != null)
                    Game.primaryScroller.scrolling = false;
            }
            return;
        }

        // Caps elapsed at duration, so a timed step fires exactly when they are equal.
        if (++elapsed > duration) elapsed = duration;

        boolean advance = (duration > 0 && elapsed == duration)
                       || (duration <= 0 && Game.isKeyHeld(16416));

        if (!advance) return;

        if (duration <= 0 && Game.isKeyHeld(16416))
            Game.playSound(26);

        lineWidths = textFont.loadTiles(currentKey(), textWidth);

        // Reveals more of the current entry while characters remain. Otherwise it moves to the
        // next index while both indices are below maxIndex, so start(map, 5, 7, d) shows entries 5
        // to 7.
        if (charOffset + frameSpacing < lineWidths[0]) {
            charOffset += frameSpacing;
            elapsed = 0;
        } else if (startIndex < maxIndex && pageIndex < maxIndex) {
            if (pageIndex < startIndex) pageIndex = startIndex;
            pageIndex++;
            startIndex++;
            charOffset = 0;
            elapsed    = 0;
            lineWidths = textFont.loadTiles(currentKey(), textWidth);
        } else if (this == null) {
            scrolling = false;
            Game.secondaryScroller.scrolling = false;
        } else {
            scrolling = false;
        }
    }

    final boolean isRunning() { return active; }

    /**
     * True when steps wait for the key with code 16416 instead of a timer.
     */
    final boolean isInstant() { return duration <= 0; }

    /**
     * Leaves the static layers in place; clearLayers drops those.
     */
    final void reset() {
        textFont   = null;
        lineWidths = null;
        active     = false;
    }
}
