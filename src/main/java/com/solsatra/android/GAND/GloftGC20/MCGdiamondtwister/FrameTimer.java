/*
 * Holds shared, mutable defaults for screen size, tile size and row count.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

final class FrameTimer

{

  public static int screenWidth = 240;

  public static int screenHeight = 320;

  public static int tileSize = 14;

  public static int rowCount = 25;

}
