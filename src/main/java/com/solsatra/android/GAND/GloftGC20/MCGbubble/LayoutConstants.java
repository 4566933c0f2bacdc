/*
 * Groups fixed size values with a load state copied from GameEngine, all as interface constants.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

interface LayoutConstants {
    public static final int WIDTH = 512;
    public static final int HEIGHT = 1024;
    public static final int LOAD_STATE = GameEngine.loadState;
    public static final int BLOCK_SIZE = 128;
}
