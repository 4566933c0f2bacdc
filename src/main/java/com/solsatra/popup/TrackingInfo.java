/*
 * Campaign tracking fields that PopupBridge sends with each popup action event.
 */
package com.solsatra.popup;

public final class TrackingInfo
{
  public String campaign;
  public String source;
  public String medium;
  public String content;
  public boolean tracked = false;
  public int hits = 0;
  
  public TrackingInfo(PopupConfig config) {}
}
