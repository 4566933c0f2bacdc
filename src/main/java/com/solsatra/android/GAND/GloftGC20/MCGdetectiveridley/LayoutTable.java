/*
 * Holds four parallel five-entry short arrays of widths and heights; the Alt arrays differ only in
 * width at index 0 and height at indices 0 and 3.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

interface LayoutTable
{
	static short[] spriteWidths = new short[] {
		60, 100, 65, 170, 165 };

	static short[] spriteHeights = new short[] {
		140, 150, 190, 140, 180 };

	static short[] spriteWidthsAlt = new short[] {
		50, 100, 65, 170, 165 };

	static short[] spriteHeightsAlt = new short[] {
		120, 150, 190, 120, 180 };

}
