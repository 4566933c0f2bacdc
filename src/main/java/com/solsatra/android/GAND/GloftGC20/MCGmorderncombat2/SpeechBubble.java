/*
 * Draws and advances dialogue lines taken from GameWorld.dialogLines or, when localized, from
 * GameWorld.getStringAt. With an owner Actor it is a small box above that actor: it grows in,
 * reveals text on a fixed timer and shrinks away. Without an owner it is a panel with portrait,
 * speaker name and text that slides in at the top or bottom. open sets the line range, and update
 * and render then run each frame. Two panels take turns: a bubble may own a child, the finished
 * flags pass the turn between them, and queueSwitch slides a panel out to reload it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

final class SpeechBubble
{
    private Actor owner = null;
    private AnimSet textRenderer = null;
    private SpeechBubble childBubble = null;
    private int delay = 0;
    private int tickCount = 0;
    private int currentIndex;
    /**
     * Starts at the first line; in the ownerless branch of update it is raised to the furthest
     * line reached and stepped past it, so it tracks progress through the range shared with the
     * partner panel.
     */
    private int startIndex;
    private int maxIndex;
    /**
     * How far the current line is revealed; update steps it by 2 for actor boxes or 3 for panels
     * until it nears lineOffsets[0], and drawText receives it.
     */
    private int textOffset = 0;
    private boolean expanding = false;
    /**
     * Actor box: current width, from 0 up to bubbleWidth. Panel: slide offset, -74 when hidden and
     * 2 when fully in.
     */
    private int animProgress = 0;
    private boolean localized = false;
    /**
     * Result of wrapText for the current line; its first entry limits how far textOffset may
     * advance.
     */
    private short[] lineOffsets = null;
    static Sprite arrowSprite = null;
    static Sprite markerSprite = null;
    static Sprite pointerSprite = null;
    boolean active = false;
    /**
     * Static, so all actor boxes share the width set by the latest actor open.
     */
    static int bubbleWidth = 220;
    /**
     * 0 places a panel at the top, below screenOffsetY; 220 places it at the bottom.
     */
    private int yOffset;
    static int screenOffsetY = 37;
    /**
     * True while this bubble holds the turn; false makes a panel dim itself, freeze its portrait
     * and stop advancing.
     */
    private boolean finished = true;
    /**
     * Set by queueSwitch; once the panel is fully hidden, update reloads it at pendingIndex.
     */
    private boolean pendingClose = false;
    private int pendingIndex;

    /**
     * Stopping the expansion makes update slide the panel out; at -74 it is reloaded at index and
     * slides back in.
     */
    private void queueSwitch(int index)
    {
        expanding = false;
        pendingClose = true;
        pendingIndex = index;
    }

    /**
     * The three sprites are static and shared by every ownerless panel.
     */
    static void clearSprites()
    {
        arrowSprite = null;
        markerSprite = null;
        pointerSprite = null;
    }

    /**
     * True for the panel that GameWorld.dialogBubble owns as its child; that panel and
     * dialogBubble hand lines to each other.
     */
    private boolean isRoot()
    {
        return this == GameWorld.dialogBubble.childBubble;
    }

    /**
     * With both cleared the panel slides out and no reload is queued.
     */
    private void resetFlags()
    {
        expanding = false;
        pendingClose = false;
    }

    // Lines starting with '#' carry a header: char 1 picks top or bottom placement,
    // char 2 picks the portrait animation; the text follows from char 3.
    private String currentText()
    {
        // Localized strings get no header parsing, so yOffset and the portrait keep their previous
        // values; every call otherwise re-applies both, and render calls this several times per
        // frame.
        if (localized)
            return GameWorld.getStringAt(currentIndex);

        if (GameWorld.dialogLines[currentIndex].startsWith("#"))
        {
            if (GameWorld.dialogLines[currentIndex].charAt(1) == '0')
                yOffset = 0;
            else
                yOffset = 220;
            if (pointerSprite != null)
            {
                switch (GameWorld.dialogLines[currentIndex].charAt(2))
                {
                case '4':
                    pointerSprite.setAnimation(7,-1);
                    break;
                case '1':
                    pointerSprite.setAnimation(1,-1);
                    break;
                case '2':
                    pointerSprite.setAnimation(6,-1);
                    break;
                case '7':
                    pointerSprite.setAnimation(6,-1);
                    break;
                case '0':
                    // For speaker '0' the animation also depends on player.attrs[16]: 10 when it
                    // equals 2, otherwise 0.
                    if (GameWorld.player.attrs[16] == 2)
                        pointerSprite.setAnimation(10,-1);
                    else
                        pointerSprite.setAnimation(0,-1);
                    break;
                case '3':
                    pointerSprite.setAnimation(2,-1);
                    break;
                case '5':
                    pointerSprite.setAnimation(3,-1);
                    break;
                case '8':
                    pointerSprite.setAnimation(2,-1);
                    break;
                case '6':
                    pointerSprite.setAnimation(8,-1);
                    break;
                default:
                    pointerSprite.setAnimation(4,-1);
                }
            }
            // Drops the three header characters; for example "#13Go" yields "Go", placed at the
            // bottom with portrait animation 2.
            return GameWorld.dialogLines[currentIndex].substring(3);
        }

        return GameWorld.dialogLines[currentIndex];
    }

    final void open(Actor owner, AnimSet text, boolean localized, int start, int end, int delay)
    {
        // Clears any earlier owner, renderer and wrap first; a negative delay is stored as 0,
        // which makes a panel wait for input instead of a timer.
        release();
        childBubble = null;
        this.owner = owner;
        textRenderer = text;
        this.localized = localized;
        startIndex = currentIndex = start;
        maxIndex = end;
        if (delay <= 0) this.delay = 0;
        else this.delay = delay;
        tickCount = 0;
        textOffset = 0;
        expanding = true;
        // A panel starts 74 hidden and slides in; the actor branch overrides this with 0 so the
        // box grows from nothing.
        animProgress = -74;
        finished = true;

        // Each ownerless open rebuilds the three static sprites, so all panels draw the latest
        // ones.
        if (this.owner == null)
        {
            yOffset = 0;
            pendingClose = false;
            arrowSprite = null;
            arrowSprite = new Sprite(GameWorld.digitFonts[10], 0, 0);
            arrowSprite.setAnimation(18, -1);

            markerSprite = null;
            markerSprite = new Sprite(GameWorld.digitFonts[8], 0, 0);
            markerSprite.setAnimation(5, -1);

            pointerSprite = null;
            pointerSprite = new Sprite(GameWorld.digitFonts[8], 0, 0);
            pointerSprite.setAnimation(0, -1);

            // Panels wrap to a fixed width of 148.
            lineOffsets = textRenderer.wrapText(currentText(), 148);
            finished = true;

            // An input-driven panel turns the overlay bubble on; update turns it off again when a
            // non-root panel closes.
            if (this.delay == 0 && GameWorld.overlayBubble != null)
                GameWorld.overlayBubble.active = true;

            GameWorld.playSound(41);
        }
        else
        {
            String displayText = currentText();
            textRenderer.measureText(displayText, null);
            // Sized to the text plus 12, capped at 220, then wrapped to 12 less; text 100 wide
            // gives a 112 box and a wrap width of 100.
            bubbleWidth = 12 + AnimSet.getTextWidth();
            if (bubbleWidth > 220) bubbleWidth = 220;
            lineOffsets = textRenderer.wrapText(displayText, bubbleWidth - 6 - 6);
            // Actor boxes advance only on the timer, so a zero delay becomes 30 ticks.
            if (this.delay == 0) this.delay = 30;
            animProgress = 0;
        }

        active = true;
    }

    final void render()
    {
        // Read every frame so top panels follow the HUD offset.
        screenOffsetY = GameWorld.hudOffsetY;

        if (active)
        {
            // The child is drawn first, so this bubble paints over it.
            if (childBubble != null)
                childBubble.render();

            if (owner != null)
            {
                // Centres the box on the actor and clamps it into 0..240; width 112 at posX 230
                // gives 174, which overflows and becomes 128.
                int cx = (-bubbleWidth / 2) + owner.posX;
                if (cx < 0) cx = 0;
                else if ((cx + bubbleWidth) > 240)
                    cx = 240 - bubbleWidth;

                // Takes the higher of two tops: 95 above posY, or 35 above posY plus the bounds
                // difference shifted right by 8.
                int cy = GameCanvas.minOf(owner.posY - 95,
                    (owner.bounds[1] - owner.bounds[3] >> 8) + owner.posY - 35);

                // Growing and shrinking run here at 20 per rendered frame, not in update; height
                // keeps the 35:width ratio with the bottom edge at cy+35, so progress 20 of width
                // 112 gives height 6.
                if (expanding && (animProgress < bubbleWidth))
                {
                    animProgress += 20;
                    if (animProgress >= bubbleWidth)
                        animProgress = bubbleWidth;
                    GameCanvas.setColor(-1);
                    int h = (animProgress * 35) / bubbleWidth;
                    int x = ((bubbleWidth - animProgress) >> 1) + cx;
                    int y = (cy + 35) - h;
                    GameCanvas.drawRect(x, y, animProgress, h, 20, 15);
                    GameCanvas.setColor(0);
                    GameCanvas.fillRect(x, y, animProgress, h, 20, 15);
                }
                else if (!expanding)
                {
                    // Release happens once the width would drop below zero, or at once if it is
                    // already zero.
                    if (animProgress > 0)
                    {
                        animProgress -= 20;
                        if (animProgress < 0)
                        {
                            animProgress = 0;
                            release();
                        }
                        else
                        {
                            GameCanvas.setColor(-1);
                            int h = (animProgress * 35) / bubbleWidth;
                            int x = ((bubbleWidth - animProgress) >> 1) + cx;
                            int y = (cy + 35) - h;
                            GameCanvas.drawRect(x, y, animProgress, h, 20, 15);
                            GameCanvas.setColor(0);
                            GameCanvas.fillRect(x, y, animProgress, h, 20, 15);
                        }
                    }
                    else
                    {
                        release();
                    }
                }
                else
                {
                    GameCanvas.setColor(-1);
                    GameCanvas.drawRect(cx, cy, bubbleWidth, 35, 20, 15);
                    GameCanvas.setColor(0);
                    GameCanvas.fillRect(cx, cy, bubbleWidth, 35, 20, 15);

                    // The tail base moves 12 left when the direction mask is 0, otherwise 5 right;
                    // its tip goes to the bounds centre only if that centre is less than posX when
                    // the mask is 0, or greater than posX otherwise, and to posX in every other
                    // case.
                    boolean isLeft = Actor.getDirectionMask(owner.flags) == 0;
                    int ax = (bubbleWidth >> 1) + cx;
                    if (isLeft) ax -= 12;
                    else ax += 5;
                    int ay = cy + 35;

                    int targetX = GameWorld.decodeBit(owner.bounds[0]
                        + (owner.bounds[2] - owner.bounds[0]) / 2);

                    if (!((isLeft && (owner.posX > targetX))
                        || (!isLeft && (owner.posX < targetX))))
                        targetX = owner.posX;

                    GameCanvas.setColor(-1);
                    GameCanvas.drawTextureOnScreen(ax, ay, ax + 7, ay, targetX, ay + 7);

                    GameCanvas.setColor(0);
                    GameCanvas.drawLineOnScreen(ax, ay, targetX, ay + 7);
                    GameCanvas.drawLineOnScreen(ax + 7, ay, targetX, ay + 7);

                    // Re-wrapped each frame with the same prefix that drawText gets, so the
                    // offsets match the drawn string.
                    lineOffsets = textRenderer.wrapText(new StringBuffer("\\1")
                        .append(currentText()).toString(), bubbleWidth - 6 - 6);
                    textRenderer.setPalette(1);
                    textRenderer.drawText(GameCanvas.currentGraphics,
                        new StringBuffer("\\1").append(currentText()).toString(),
                        lineOffsets, (bubbleWidth >> 1) + cx, cy + 17,
                        textOffset, 2, 3);
                }
            }
            else
            {
                lineOffsets = textRenderer.wrapText(new StringBuffer("\\0")
                    .append(currentText()).toString(), 148);

                // Top panels add animProgress to screenOffsetY and slide down into view; bottom
                // panels subtract it from yOffset and slide up.
                if (yOffset == 0)
                {
                    arrowSprite.setPosition(120, animProgress + 36 + screenOffsetY);
                    pointerSprite.setPosition(11, animProgress + 4 + screenOffsetY);
                }
                else
                {
                    arrowSprite.setPosition(120, 2 - animProgress + 36 + yOffset);
                    pointerSprite.setPosition(11, 2 - animProgress + 4 + yOffset);
                }

                arrowSprite.paint();

                // A panel without the turn shows its portrait held on frame 0.
                if (!finished)
                    pointerSprite.setFrame(0);
                pointerSprite.paint();

                GameCanvas.fillScratch(-2130706433);

                textRenderer.setPalette(0);
                GameCanvas.currentGraphics.setColor(16777215);

                // The speaker name is string 291 plus the digit in header char 2; '3' gives 294.
                String nameText = GameWorld.getStringAt(291
                    + ((GameWorld.dialogLines[currentIndex].charAt(2)) - 48));
                textRenderer.measureText(nameText, null);
                textRenderer.setPalette(1);

                if (yOffset == 0)
                {
                    // A filled box the size of the name goes behind it, and a 150-wide rule is
                    // drawn under it.
                    GameCanvas.currentGraphics.fillRect(74,
                        (22 + animProgress + screenOffsetY) - AnimSet.getTextHeight(),
                        AnimSet.getTextWidth(), AnimSet.getTextHeight());
                    textRenderer.drawString(GameCanvas.currentGraphics, nameText, 74,
                        22 + animProgress + screenOffsetY, 36);
                    GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 74,
                        22 + animProgress + screenOffsetY, 150, 1);
                }
                else
                {
                    GameCanvas.currentGraphics.fillRect(74,
                        (22 + (2 - animProgress) + yOffset) - AnimSet.getTextHeight(),
                        AnimSet.getTextWidth(), AnimSet.getTextHeight());
                    textRenderer.drawString(GameCanvas.currentGraphics, nameText, 74,
                        22 + (2 - animProgress) + yOffset, 36);
                    GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 74,
                        22 + (2 - animProgress) + yOffset, 150, 1);
                }

                // Text appears only once the panel is fully in, at animProgress 2.
                if (animProgress >= 2)
                {
                    textRenderer.setPalette(0);
                    if (yOffset == 0)
                        textRenderer.drawText(GameCanvas.currentGraphics,
                            new StringBuffer("\\0").append(currentText()).toString(),
                            lineOffsets, 82, 48 + screenOffsetY, textOffset, 3, 6);
                    else
                        textRenderer.drawText(GameCanvas.currentGraphics,
                            new StringBuffer("\\0").append(currentText()).toString(),
                            lineOffsets, 82, 48 + yOffset, textOffset, 3, 6);

                    // The marker shows only on a panel that holds the turn and waits for input.
                    if (delay <= 0 && finished)
                    {
                        if (yOffset == 0)
                            markerSprite.setPosition(220, 16 + screenOffsetY);
                        else
                            markerSprite.setPosition(220, 16 + yOffset - animProgress);
                        markerSprite.paint();
                    }

                    // A panel without the turn is dimmed across its 240 by 75 area.
                    if (!finished)
                    {
                        GameCanvas.fillScratch(-1610612736);
                        if (yOffset == 0)
                            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 0,
                                screenOffsetY, 240, 75);
                        else
                            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 0,
                                yOffset, 240, 75);
                    }
                }
            }
        }
    }

    final void update()
    {
        if (active)
        {
            // The child advances before this bubble, so its state is current for the turn check
            // below.
            if (childBubble != null)
                childBubble.update();

            // A bubble without the turn takes it back when its child has lost it; otherwise, while
            // still expanding, it does nothing this call and neither reveals nor closes.
            if (!finished && !pendingClose)
            {
                if (childBubble != null && !childBubble.finished)
                    finished = true;
                else if (expanding)
                    return;
            }

            if (owner != null)
            {
                // Ticks only when the box is fully grown, or after shrinking has reached zero.
                if ((!expanding || (animProgress >= bubbleWidth))
                    && (expanding || (animProgress <= 0)))
                {
                    // Capped at delay, so text steps by 2 each time the count reaches delay; delay
                    // 30 reveals 2 more every 30 calls. After the last line the box stops
                    // expanding, and render shrinks and releases it.
                    tickCount++;
                    if (tickCount > delay) tickCount = delay;
                    if (tickCount == delay)
                    {
                        if ((textOffset + 2) < lineOffsets[0])
                        {
                            textOffset += 2;
                            tickCount = 0;
                        }
                        else if (currentIndex < maxIndex)
                        {
                            currentIndex++;
                            textOffset = 0;
                            tickCount = 0;
                            lineOffsets = textRenderer.wrapText(currentText(),
                                bubbleWidth - 6 - 6);
                        }
                        else
                        {
                            expanding = false;
                        }
                    }
                }
            }
            else
            {
                arrowSprite.update(GameCanvas.frameDelta);
                pointerSprite.update(GameCanvas.frameDelta);
                markerSprite.update(GameCanvas.frameDelta);

                // Slides in 16 per call up to 2; from -74 that takes 5 calls: -58, -42, -26, -10,
                // then 6 clamped to 2.
                if (expanding && (animProgress < 2))
                {
                    animProgress += 16;
                    if (animProgress >= 2) animProgress = 2;
                }
                else if (!expanding)
                {
                    // Slides out 16 per call until at or below -74; from 2 that takes 5 calls,
                    // ending at -78.
                    if (animProgress > -74)
                    {
                        animProgress -= 16;
                    }
                    else
                    {
                        // A queued switch reloads at pendingIndex and slides back in from 0;
                        // currentText re-reads the header, so placement and portrait follow the
                        // new line.
                        if (pendingClose)
                        {
                            animProgress = 0;
                            expanding = true;
                            currentIndex = pendingIndex;
                            textOffset = 0;
                            tickCount = 0;
                        }
                        else if (!isRoot())
                        {
                            release();
                            if (childBubble != null)
                                childBubble.release();
                            childBubble = null;

                            if (delay == 0 && GameWorld.overlayBubble != null)
                                GameWorld.overlayBubble.active = false;
                        }
                    }
                }
                else
                {
                    tickCount++;
                    if (tickCount > delay) tickCount = delay;
                    // A timed panel advances when tickCount reaches delay; an input-driven one,
                    // with delay 0, advances whenever hasFlagA(16416) is true.
                    if ((delay > 0 && tickCount == delay)
                        || (delay <= 0 && GameWorld.hasFlagA(16416)))
                    {
                        GameWorld.playSound(22);
                        if ((textOffset + 3) < lineOffsets[0])
                        {
                            textOffset += 3;
                            tickCount = 0;
                        }
                        else if ((currentIndex < maxIndex)
                            && (startIndex < maxIndex))
                        {
                            // startIndex is pulled up to currentIndex and then stepped once, so it
                            // names the next unseen line, whichever panel showed the last one.
                            if (startIndex < currentIndex)
                                startIndex = currentIndex;
                            startIndex++;

                            // The root panel keeps lines whose header places them away from the
                            // top; any other line goes back to dialogBubble, which gets the turn
                            // while the root gives it up.
                            if (isRoot())
                            {
                                if (GameWorld.dialogLines[startIndex].startsWith("#")
                                    && GameWorld.dialogLines[startIndex].charAt(1) != '0')
                                {
                                    currentIndex++;
                                    textOffset = 0;
                                    tickCount = 0;
                                    lineOffsets = textRenderer.wrapText(currentText(), 148);
                                }
                                else
                                {
                                    finished = false;
                                    GameWorld.dialogBubble.finished = true;
                                    // A different speaker digit makes the parent slide out and
                                    // reload; the same speaker continues in place.
                                    if (GameWorld.dialogLines[startIndex].charAt(2)
                                        != GameWorld.dialogLines[GameWorld.dialogBubble.currentIndex].charAt(2))
                                        GameWorld.dialogBubble.queueSwitch(startIndex);
                                    else
                                        GameWorld.dialogBubble.currentIndex = startIndex;
                                }
                            }
                            else
                            {
                                // Lines without a header stay in the current panel.
                                if (!GameWorld.dialogLines[startIndex].startsWith("#"))
                                {
                                    currentIndex++;
                                    textOffset = 0;
                                    tickCount = 0;
                                    lineOffsets = textRenderer.wrapText(currentText(), 148);
                                }
                                else if (GameWorld.dialogLines[startIndex].charAt(1) == '0')
                                {
                                    // For a top-placed line this bubble takes the turn back from
                                    // its child, and reloads through queueSwitch if the speaker
                                    // digit differs from the previous line's.
                                    if (childBubble != null)
                                    {
                                        finished = true;
                                        childBubble.finished = false;
                                    }

                                    if (GameWorld.dialogLines[startIndex].charAt(2)
                                        != GameWorld.dialogLines[startIndex - 1].charAt(2))
                                    {
                                        finished = true;
                                        queueSwitch(startIndex);
                                    }
                                    else
                                    {
                                        currentIndex++;
                                        textOffset = 0;
                                        tickCount = 0;
                                        lineOffsets = textRenderer.wrapText(currentText(), 148);
                                    }
                                }
                                else
                                {
                                    // A bottom-placed line goes to the child: it is created on
                                    // first use with the same range and delay, or else given the
                                    // line directly. A speaker change makes the child slide out
                                    // and reload and returns before this bubble gives up its turn.
                                    if (childBubble == null)
                                    {
                                        childBubble = new SpeechBubble();
                                        childBubble.open(null, textRenderer,
                                            localized, startIndex, maxIndex, delay);
                                    }
                                    else
                                    {
                                        childBubble.finished = true;
                                        if (GameWorld.dialogLines[startIndex].charAt(2)
                                            != GameWorld.dialogLines[startIndex - 1].charAt(2))
                                        {
                                            childBubble.queueSwitch(startIndex);
                                            return;
                                        }
                                        childBubble.currentIndex = startIndex;
                                    }
                                    finished = false;
                                }
                            }
                        }
                        else
                        {
                            // At the end of the range both partners stop expanding and slide out
                            // together: the root with dialogBubble, any other bubble with its
                            // child.
                            if (isRoot())
                            {
                                resetFlags();
                                GameWorld.dialogBubble.resetFlags();
                            }
                            else
                            {
                                resetFlags();
                                if (childBubble != null)
                                    childBubble.resetFlags();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops drawing and updating until the next open; the child bubble and the static sprites are
     * left as they are.
     */
    final void release()
    {
        owner = null;
        textRenderer = null;
        lineOffsets = null;
        active = false;
    }

    final boolean isShowing()
    {
        return active;
    }

    final boolean isFinished()
    {
        return finished;
    }

    /**
     * True for input-driven bubbles, whose negative or zero delay was stored as 0 at open.
     */
    final boolean isInstant()
    {
        return delay <= 0;
    }

    // Fields its callers read and write, declared from their uses.
}
