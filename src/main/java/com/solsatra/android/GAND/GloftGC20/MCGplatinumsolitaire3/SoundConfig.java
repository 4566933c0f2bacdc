/*
 * Constant sound tables, each with 17 entries except vars, which is empty.
 */
package com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3;

public abstract interface SoundConfig
{
	static final int[] vars =
	{};
	static final int[] activeRoute = new int[17];
	static final int[] bounds =
	{ 2, 2, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2 }; 
	static final int[] volumes =
	{ 10, 10, 10, 10, 10, 18, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
}
