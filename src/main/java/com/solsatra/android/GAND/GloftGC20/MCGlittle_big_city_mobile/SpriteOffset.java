/*
 * Declares a final Sprite2 subtype that adds only an integer x offset.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

public final class SpriteOffset extends Sprite2 {
	int offsetX;
}
