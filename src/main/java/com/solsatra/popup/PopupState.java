/*
 * Groups the pending popup URL with its tracking info and params, which are both created with the
 * owning config.
 */
package com.solsatra.popup;

final class PopupState
{
  boolean active = false;
  String pendingUrl = "";
  TrackingInfo tracking;
  PopupParams popupParams;
  
  PopupState(PopupConfig config)
  {
    this.tracking = new TrackingInfo(config);
    this.popupParams = new PopupParams(config);
  }
}
