/*
 * Named by the zone triggers in Actor (Game.currentRegion, findRegion); the class was lost, and
 * only the member they read is written.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

final class Region {
	int regionId;
}
