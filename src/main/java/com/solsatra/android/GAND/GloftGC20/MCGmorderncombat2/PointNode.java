/*
 * Holds a point, whose coordinates toString prints shifted right by 8, plus timing, size and id
 * fields; nodes link into chains through next.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

public final class PointNode
{
    public int pointX = -1, pointY = -1;
    public int cachedIndex = -1;
    public PointNode next = null;
    public int textOffset;
    public int tickCount;
    public int delay;
    public int width;
    public int height;

    public PointNode() {}

    public PointNode(int x, int y)
    {
        pointX = x;
        pointY = y;
        next = null;
    }

    /**
     * Recurses to the tail first, then clears each link on the way back, so every node after this
     * one ends up detached.
     */
    public final void recycleChain()
    {
        if (next != null)
        {
            next.recycleChain();
            next = null;
        }
    }

    public final void reset()
    {
        cachedIndex = -1;
    }

    public final String toString()
    {
        // Shifting by 8 drops the low bits: a pointX of 2560 prints as x:10.
        return new StringBuffer("x:").append(pointX >> 8)
            .append(" y:").append(pointY >> 8).toString();
    }

    // Fields its callers read and write, declared from their uses.
    int waitTime;
    int id;
    int type;
    int animIndex2;
}
