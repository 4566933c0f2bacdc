/*
 * Tracks scroll offsets over a grid of equal cells, where offsets stay between zero and a negative
 * limit. scrollBy applies a move, skipping any locked axis, and clamps the result; the row methods
 * first snap offsetY to a row edge.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

final class ScrollController
{
	static boolean	active		= false;
	int				itemCount	= 0;
	int				cellWidth	= 0;
	int				cellHeight	= 0;
	int				columns		= 0;
	int				flingLimit	= 0;
	boolean			lockX		= false;
	boolean			lockY		= false;
	int				offsetX		= 0;
	int				offsetY		= 0;
	int				spareI		= 0;
	int				spareJ		= 0;
	int				zoomLevel	= 2;
	int				touchDownX	= 0;
	int				touchDownY	= 0;

	public ScrollController(int w, int h)
	{
		columns = 1;
		flingLimit = 50;
		cellWidth = w;
		cellHeight = h;
	}

	public static boolean isActive()
	{
		return active;
	}

	public final void setItemCount(int cnt)
	{
		itemCount = cnt;
	}

	public final void setOffsetY(int offY)
	{
		offsetY = offY;
	}

	public final int getItemOffset(int index)
	{
		// Example: index 7, 3 columns, cellHeight 40, offsetY -40 gives 2*40-40 = 40.
		return index / columns * cellHeight + offsetY;
	}

	public final void setColumns(int cols)
	{
		columns = cols;
	}

	public final void resetDrag()
	{
		touchDownX = touchDownY = 0;
	}

	public final int getColumns()
	{
		return columns;
	}

	public final int getCellHeight()
	{
		return cellHeight;
	}

	public final void resetOffset()
	{
		offsetX = offsetY = 0;
	}

	public final void scrollRowUp()
	{
		// With offsetY -100 and cellHeight 40, the remainder is -20, so offsetY snaps to -80, then
		// scrollBy moves it to -120.
		offsetY -= offsetY % cellHeight;
		scrollBy(0, -cellHeight);
	}

	public final void scrollBy(int dx, int dy)
	{
		int dxS;
		int dyS;
		if (lockX)
			dxS = 0;
		else
			dxS = dx;
		if (lockY)
			dyS = 0;
		else
			dyS = dy;
		offsetX += dxS;
		offsetY += dyS;
		// Example: 10 items in 3 columns give 9/3 = 3 rows, so the limit is -3*cellHeight; 0 items
		// give a limit of 0.
		int scrollYthreshold = -cellHeight * ((itemCount - 1) / columns);
		if (offsetY > 0)
			offsetY = 0;
		else if (offsetY < scrollYthreshold)
			offsetY = scrollYthreshold;
		int scrollXthreshold = -cellWidth * (columns - 1);
		if (offsetX > 0)
			offsetX = 0;
		else if (offsetX < scrollXthreshold)
			offsetX = scrollXthreshold;
	}

	public final void scrollRowDown()
	{
		offsetY -= offsetY % cellHeight;
		scrollBy(0, cellHeight);
	}
}
