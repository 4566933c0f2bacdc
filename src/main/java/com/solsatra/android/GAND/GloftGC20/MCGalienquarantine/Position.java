package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

public final class Position {

    public int width, height;
    public int flags;
    public int limit;
    public int startX, startY;
    public int offsetX, offsetY;
    public int boundary;
    public int pixelX, pixelY;
    public int cellX,  cellY;

    /**
     * -1 in every coordinate marks a position not yet set.
     */
    public Position() {
        pixelX = -1;
        pixelY = -1;
        cellX  = -1;
        cellY  = -1;
    }

    public Position(int x, int y) {
        pixelX = x;
        pixelY = y;
        cellX  = -1;
        cellY  = -1;
    }

    /**
     * A limit of -1 means unbounded.
     */
    public final void finishBounds() {
        if (limit == -1)
            boundary = Integer.MAX_VALUE;
        else
            boundary = limit;
    }

    @Override
    public final String toString() {
        // Prints the coordinates with their low 8 bits dropped, e.g. 2560 shows as 10.
        return "x:" + (pixelX >> 8) + " y:" + (pixelY >> 8);
    }
    // Called by the folder under these names and found nowhere in it: the bodies were lost, so they
    // do nothing and give 0, false or null.
    int aimX;
    int effectId;
    int id;
    int kind;
    int linkType;
    int moveDirection;
    int nextId;
    int posX;
    int previousId;
    int screenY;
    int speed;
    int state;
    int stepY;
    int type;
    int xOffset;
    int y2;
    int activate() { return 0; }
    int syncFlagsToSprite() { return 0; }
}
