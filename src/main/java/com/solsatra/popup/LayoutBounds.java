/*
 * Holds the popup's pixel position and size, which createView reads to lay out the WebView.
 */
package com.solsatra.popup;

final class LayoutBounds
{
  public int x;
  public int width;
  public int y;
  public int height;
}
