/*
 * Copies FrameTimer's screen size into constants once, when the interface initializes, so later
 * changes to those fields do not show here.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

public abstract interface Display

{

  public static final int screenWidth = FrameTimer.screenWidth;
  
  public static final int screenHeight = FrameTimer.screenHeight;

}
