/*
 * Holds a popup's text maps, keyed by the config's current key, along with its zone and flags; the
 * texts are read only when enabled is true.
 */
package com.solsatra.popup;

import java.util.Map;

public final class PopupParams
{
  Map translations;
  Map defaultTexts;
  ZoneInfo zone;
  boolean enabled = false;
  boolean changeText = false;
  boolean addText = false;
  
  PopupParams(PopupConfig config) {}
}
