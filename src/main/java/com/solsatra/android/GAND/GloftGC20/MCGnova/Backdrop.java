/*
 * The scrolling background behind a level. Its art went with the lost main class; it keeps the
 * scroll position it is given.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Backdrop {

    static int scrollX;
    static int scrollY;

    static void reset() {
        scrollX = 0;
        scrollY = 0;
    }

    static void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
    }
}
