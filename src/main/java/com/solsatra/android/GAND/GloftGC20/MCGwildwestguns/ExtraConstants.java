/*
 * Supplies the menu offset, which initMenuOffset always sets to 32.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

interface ExtraConstants {
    static int initMenuOffset() { int tileSize = GameConfig.tileSize; return 32; }
    static int menuOffset = initMenuOffset();
}
