/*
 * A path that actors ride and lifts run on: a straight piece from (startX, startY) to (endX,
 * endY) in pixels, its bounding box, and the pieces joined to either end. Positions along a path
 * are in 24.8 fixed point, as Actor keeps them in stats[32] and stats[33]. The level data that
 * built the paths went with the lost main class, so the path list starts empty.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.CanvasPainter;

final class Item {

    static Item[] items = new Item[0];
    static int[] boundsBuf = new int[4];
    /** Paths whose id bits miss this mask are passed over by findIntersection. */
    private static int mask = 0xffff;

    int id;
    int startX;
    int startY;
    int endX;
    int endY;
    int left;
    int top;
    int right;
    int bottom;
    /** Where the rider was attached, and when. */
    int cellX;
    int cellY;
    int posX;
    int cacheStamp;
    boolean locked;
    /** The actor that marks where this path is drawn from. */
    Actor activePath;
    Item next;
    Item previous;

    static Item get(int id) {
        return items[id];
    }

    static void setMask(int value) {
        mask = value;
    }

    /**
     * The path whose line crosses segment (x1,y1)-(x2,y2), nearest to (x1,y1) when first is true
     * and farthest otherwise; the crossing is left in GameWorld.intersectX and intersectY.
     */
    static Item findIntersection(int x1, int y1, int x2, int y2, boolean first) {
        Item found = null;
        int bestX = x2;
        int bestY = y2;
        long best = first ? Long.MAX_VALUE : -1;
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            if ((item.id & mask) == 0 && item.id != 0) {
                continue;
            }
            if (GameWorld.segmentsIntersect(x1, y1, x2, y2, item.startX, item.startY, item.endX,
                    item.endY) == 1) {
                long dx = GameWorld.intersectX - x1;
                long dy = GameWorld.intersectY - y1;
                long d = dx * dx + dy * dy;
                if (first ? d < best : d > best) {
                    best = d;
                    found = item;
                    bestX = GameWorld.intersectX;
                    bestY = GameWorld.intersectY;
                }
            }
        }
        GameWorld.intersectX = bestX;
        GameWorld.intersectY = bestY;
        return found;
    }

    /** The path whose box holds the actor's centre, or null. */
    static Item findAt(Actor actor) {
        int x = actor.getCenterX();
        int y = actor.getCenterY();
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            if (x >= item.left && x <= item.right && y >= item.top && y <= item.bottom) {
                return item;
            }
        }
        return null;
    }

    static void attach(Item item, int x, int y) {
        if (item != null) {
            item.cellX = x >> 8;
            item.cellY = y >> 8;
            item.cacheStamp = item.cellY;
            item.posX = item.cellX;
        }
    }

    static void release(Item item, int x, int y) {
        if (item != null) {
            item.cellX = x >> 8;
            item.cellY = y >> 8;
        }
    }

    /** Angle, in 1024ths of a turn, from the path start to (x, y). */
    int angleTo(int x, int y) {
        return (int) Math.round(Math.atan2(y - startY, x - startX) * 512 / Math.PI) & 1023;
    }

    /** Angle of the path itself; the point does not change it on a straight piece. */
    int angleAt(int x, int y) {
        return (int) Math.round(Math.atan2(endY - startY, endX - startX) * 512 / Math.PI) & 1023;
    }

    int getDistance(int x, int y) {
        return GameWorld.scaleValue(x - startX, y - startY);
    }

    /** True when a path joins this one in the direction of dir: ahead when positive. */
    boolean id(int dir) {
        return dir > 0 ? next != null : previous != null;
    }

    boolean isLocked() {
        return locked;
    }

    boolean isJunction() {
        return next != null && previous != null;
    }

    boolean checkCanStart() {
        return !locked;
    }

    /**
     * Moves distance (24.8) along the path from (x, y) and writes the new point to out[0] and
     * out[1]. Past an end the move goes on along the joined path, which is returned; with none
     * there, the point stops at the end and null is returned.
     */
    Item advance(int x, int y, int distance, int[] out) {
        int dx = endX - startX << 8;
        int dy = endY - startY << 8;
        int length = Math.max(1, GameWorld.scaleValue(endX - startX, endY - startY) << 8);
        int nx = x + (int) ((long) dx * distance / length);
        int ny = y + (int) ((long) dy * distance / length);
        long along = (long) (nx - (startX << 8)) * dx + (long) (ny - (startY << 8)) * dy;
        Item path = this;
        if (along < 0) {
            path = previous;
            if (path == null) {
                nx = startX << 8;
                ny = startY << 8;
            }
        } else if (along > (long) dx * dx + (long) dy * dy) {
            path = next;
            if (path == null) {
                nx = endX << 8;
                ny = endY << 8;
            }
        }
        out[0] = nx;
        out[1] = ny;
        return path;
    }

    /** Offset from (x, y) to the nearest point of the path, in pixels, in out. */
    int[] offsetAt(int[] out, int x, int y) {
        int dx = endX - startX;
        int dy = endY - startY;
        long len = (long) dx * dx + (long) dy * dy;
        long t = len == 0 ? 0 : ((long) (x - startX) * dx + (long) (y - startY) * dy) * 256 / len;
        t = Math.max(0, Math.min(256, t));
        out[0] = startX + (int) (dx * t >> 8) - x;
        out[1] = startY + (int) (dy * t >> 8) - y;
        return out;
    }

    /**
     * The point length (24.8) along the path from (x, y) (24.8), in the path's direction, into
     * out[0] and out[1].
     */
    void computeEnd(int x, int y, int length, int[] out) {
        int dx = endX - startX;
        int dy = endY - startY;
        int total = Math.max(1, GameWorld.scaleValue(dx, dy));
        out[0] = x + (int) ((long) dx * length / total);
        out[1] = y + (int) ((long) dy * length / total);
    }

    void draw(CanvasPainter g, int cameraX, int cameraY) {
        g.setColor(0xa0a0a0);
        g.drawLine(startX - cameraX, startY - cameraY, endX - cameraX, endY - cameraY);
    }
}
