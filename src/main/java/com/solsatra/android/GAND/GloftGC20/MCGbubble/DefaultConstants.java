/*
 * Re-exports two default values from GameEngine as constants under shorter names.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

interface DefaultConstants {
    int firstDefault = GameEngine.defaultValueA;
    int secondDefault = GameEngine.defaultValueB;
}
