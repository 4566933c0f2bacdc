package com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3;

import app.obrora.CanvasPainter;

/**
 * Sprite renderer as GameEngine calls it. Each sequence is a row of frame times (in GameEngine's
 * time units); a frame is drawn as a solid square, its colour picked by the frame number.
 */
final class Drawable2
{
	private static final int[] frameColors = { 0xFFD700, 0xFF8C00, 0x1E90FF, 0x9932CC };

	public int optionMax;
	private int[][] frameTimes;

	Drawable2(int[][] frameTimes1)
	{
		frameTimes = frameTimes1;
	}

	final int getFrameCount(int sequence)
	{
		return frameTimes[sequence].length;
	}

	final int getFrameTime(int sequence, int frame)
	{
		return frameTimes[sequence][frame];
	}

	final void setOptionMax(int max)
	{
		optionMax = max;
	}

	/** Draws the frame centred on x, y; flags is unused here. */
	final void drawFrame(CanvasPainter g, int sequence, int frame, int x, int y, int flags)
	{
		g.setColor(frameColors[frame % frameColors.length]);
		g.fillRect(x - 8, y - 8, 16, 16);
	}
}
