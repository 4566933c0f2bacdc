/*
 * Sprite renderer as Sprite calls it: each animation is a row of frame tick counts (Sprite turns a
 * tick into tickScale milliseconds), and a frame is drawn as a solid square, its colour picked by
 * the frame number and the current option (a palette). A sprite with a pendingIndex swaps the
 * option for its own draw through setOption and puts optionCount back afterwards.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

import app.obrora.CanvasPainter;

final class Sprite2

{

  /**
   * One row of colours per option; a frame takes the colour at its number in the option's row.
   */
  private static final int[][] palettes = {{0xFFFFFF, 0xFFE066, 0xFFB000, 0xFFE066}, {0xFF4040, 0xFF9090, 0xC00000, 0xFF9090}};

  /**
   * The option in use, which draw reads.
   */
  int optionCount;

  private int[][] tickCounts;

  private int size;

  Sprite2(int[][] aTickCounts, int aSize)
  {
    this.tickCounts = aTickCounts;
    this.size = aSize;
  }

  final int getFrameCount(int anim)
  {
    return this.tickCounts[anim].length;
  }

  final int getTickCount(int anim, int frame)
  {
    return this.tickCounts[anim][frame];
  }

  final void setOption(int option)
  {
    this.optionCount = option;
  }

  /**
   * Draws the frame centred on x, y; flags is unused here.
   */
  final void draw(CanvasPainter g, int anim, int frame, int x, int y, int flags)
  {
    int[] _colors = palettes[this.optionCount % palettes.length];
    g.setColor(_colors[frame % _colors.length]);
    g.fillRect(x - this.size / 2, y - this.size / 2, this.size, this.size);
  }
}
