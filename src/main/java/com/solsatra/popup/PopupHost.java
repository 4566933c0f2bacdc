/*
 * A singleton that keeps the activity and root FrameLayout the popup is added to, and opens
 * external links with an ACTION_VIEW intent.
 */
package com.solsatra.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

public final class PopupHost
{
  private static PopupHost instance;
  FrameLayout container;
  Activity activity;
  PopupView popupView = null;
  
  private PopupHost() {}
  
  public static PopupHost getInstance()
  {
    if (instance == null) {
      instance = new PopupHost();
    }
    return instance;
  }
  
  /**
   * Both arguments must be non-null; otherwise the previous activity and container are kept.
   */
  public final void attach(Activity activity, FrameLayout container)
  {
    if ((activity != null) && (container != null))
    {
      this.activity = activity;
      this.container = container;
    }
    else
    {
      int code = LoadResult.E_UNDEFINED.code;
    }
  }
  
  /**
   * Null or empty urls are ignored. Any exception from starting the activity is caught, so a link
   * that cannot be opened does not propagate an error.
   */
  public final void openExternalUrl(String url)
  {
    if ((url != null) && (!url.isEmpty()))
    {
      try
      {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        this.activity.startActivity(intent);
      }
      catch (Exception e) {}
    }
  }
}
