/*
 * Plays an animation from a SpriteMapRenderer: advance moves the frame counters once per call, and
 * draw renders the current frame at the position given to setOffset. state 1 means playing and 0
 * means finished; both methods do nothing in state 0, while pauseTicks is positive, or when flag
 * 0x40000 is set. setSegment picks the animation and restarts it only on a change. The no-argument
 * constructor leaves track null and state 0, so such a walker neither draws nor advances.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import app.obrora.CanvasPainter;

final class PathWalker
{
    private SpriteMapRenderer track;
    private int fx;
    private int fy;
    /**
     * Set to 0 by advance once the last frame has played out and neither 0x10000 nor 0x100000 is
     * set.
     */
    private byte state;
    short segment;
    private short frame;
    /**
     * While positive, advance only counts it down and draw renders nothing.
     */
    private byte pauseTicks;
    /**
     * Ticks spent on the current frame, compared with getCellLayer(segment, frame); a negative
     * value sends draw to drawFrame or drawCells and stops advance from moving frames.
     */
    private short subStep;
    int       flags;

    public PathWalker() {}

    public PathWalker(SpriteMapRenderer track)
    {
        super();
        this.fy = 0;
        this.fx = 0;
        state = 1;
        this.track = track;
    }

    final void setSegment(int seg)
    {
        // Only a different value resets frame and subStep to 0, so calling this every tick with
        // the same segment does not rewind.
        if (seg != segment)
        {
            segment = (short) seg;
            frame = (short) (subStep = 0);
        }
    }

    final void draw(CanvasPainter g)
    {
        if (pauseTicks <= 0 && (flags & 0x40000) == 0)
        {
            switch (state)
            {
            case 1:
                track.setPalette(0);
                if (track != null)
                {
                    int x = fx;
                    int y = fy;
                    if (subStep >= 0)
                    {
                        // In all three paths, flag 0x10000 is cleared from the flags passed to the
                        // renderer.
                        track.drawCell(g, segment, frame, x, y, flags
                                & ~0x10000);
                    }
                    else if (segment >= 0)
                    {
                        // Writes into the shared static scratchBounds, overwriting what it held. The
                        // mask keeps the low 16 bits, so -1 is passed as 65535.
                        SpriteMapRenderer.scratchBounds[0] = track.frameWidths[segment] & 0xffff;
                        SpriteMapRenderer.scratchBounds[1] = track.frameHeights[segment] & 0xffff;
                        track.drawFrame(g, segment, x, y, flags & ~0x10000,
                                SpriteMapRenderer.scratchBounds);
                    }
                    else if (frame >= 0)
                    {
                        track.drawCells(g, frame, x, y, flags & ~0x10000);
                    }
                }
            }
        }
    }

    final int getSegment()
    {
        return segment;
    }

    final void advance()
    {
        if (pauseTicks > 0) {
            --pauseTicks;
        }
        else if ((flags & 0x40000) == 0 && (flags & 0x80000) == 0)
        {
            switch (state)
            {
            case 1:
                int sub = 0;
                // Finished means being on the last frame (getCellTileIndex gives the frame count)
                // and on its last tick, or on a last frame whose tick count is 0.
                if (frame == track.getCellTileIndex(segment) - 1)
                {
                    int tm = track.getCellLayer(segment, frame);
                    if (tm == 0 || subStep == tm - 1)
                    {
                        sub = 1;
                    }
                }
                // Example: three frames of 2 ticks each with no loop flags; the sixth advance
                // finds frame 2 at subStep 1 and sets state 0.
                if (sub != 0 && (flags & 0x10000) == 0
                        && (flags & 0x100000) == 0)
                {
                    state = 0;
                }
                else if (track != null && subStep >= 0)
                {
                    int tm = track.getCellLayer(segment, frame);
                    // A frame whose tick count is 0 never advances here; only on the last frame
                    // does 0 count as finished.
                    if (tm != 0 && ++subStep >= tm)
                    {
                        subStep = 0;
                        if (++frame >= track.getCellTileIndex(segment))
                        {
                            // Past the end, 0x100000 without 0x10000 keeps the last frame; any
                            // other combination wraps back to frame 0.
                            if ((flags & 0x10000) == 0
                                    && (flags & 0x100000) != 0)
                            {
                                frame = (short) (track.getCellTileIndex(segment) - 1);
                            }
                            else
                            {
                                frame = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setOffset(int x, int y)
    {
        fx = x;
        fy = y;
    }
}
