/*
 * Defines two interface constants, each computed once through GameLoop.toFixed.
 */
package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

interface LayoutConstants {
    int halfSpacing = (GameLoop.toFixed(4) / 2);
    int ratioDivisor = (GameLoop.toFixed(GameLoop.toFixed(3)) / 200);
}
