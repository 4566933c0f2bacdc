/*
 * Maps a point to a dome vertex: x and y are scaled by ar, z is the unit-sphere height at the
 * scaled distance, and alpha sits in the top ARGB byte.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class SpriteVertex
{
	public int x, y, z, alpha;

	public SpriteVertex(final int x, final int y, final int radius, final int ar) {
		final int m = FixedMath.hypot(x, y);
		
		this.x = (int) ((x * (long) ar + (1 << 13)) >> 14);
		this.y = (int) ((y * (long) ar + (1 << 13)) >> 14);

		if (m < radius)
		{		
			// fade out over the last unit before the radius
			if (m > radius - 16384)
				alpha = 255 - (((int) (m - radius) & 0x3FFF) >> 6);
			else
				alpha = 255;
			
			alpha <<= 24;

			z = FixedMath.sqrtInt(16384 - (int) ((((m * (long) ar + (1 << 13)) >> 14) * (long) ((m * (long) ar + (1 << 13)) >> 14) + (1 << 13)) >> 14));
		}
		else
		{

			alpha = 0;
			z = 0;
		}
	}
}
