/*
 * Holds the single shared popup configuration, created on the first getInstance call. It keeps the
 * screen size, campaign id, current text key, pending popup state and download queue. Its static
 * helpers turn action strings and popup params into the values that PopupBridge reports, and check
 * whether a package has been unpacked on disk. A non-empty pendingUrl in state marks a waiting
 * popup, and while it is set PackageQueue defers new downloads.
 */
package com.solsatra.popup;

import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.online.popup.stats.PopupStats;

import java.io.File;
import java.util.Map;

public final class PopupConfig
{
  private static PopupConfig instance;
  private static String configFileName = "config.json";
  private static String[] configKeys = { "left", "leftOffset", "right", "rightOffset", "top", "topOffset", "bottom", "bottomOffset", "aspectRatio", "keepAspectRatioUsingWidth", "keepAspectRatioUsingHeight" };
  public String currentKey;
  String pendingPath = "";
  String campaignId = "";
  PopupState state = new PopupState(this);
  public PackageQueue queue = new PackageQueue();
  private int screenWidth;
  private int screenHeight;
  private PopupStats primaryCache;
  public PopupStats secondaryCache;
  
  PopupConfig()
  {
    Display display = ((WindowManager)AppContext.getContext().getSystemService("window")).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    this.screenWidth = width;
    this.screenHeight = height;
    this.primaryCache = new PopupStats();
    this.secondaryCache = new PopupStats();
  }
  
  /**
   * Creates the instance on the first call; that first call reads the display through AppContext,
   * so the context must already be available.
   */
  public static PopupConfig getInstance()
  {
    if (instance == null) {
      instance = new PopupConfig();
    }
    return instance;
  }
  
  public static void prepare() {}
  
  /**
   * Returns the zone's code, or 0 when no zone is set.
   */
  static Integer getZoneId(PopupParams params)
  {
    return params.zone != null ? Integer.valueOf(params.zone.code) : Integer.valueOf(0);
  }
  
  /**
   * Returns the default text for currentKey only when the params are enabled and contain that key;
   * otherwise it returns an empty string.
   */
  static String getLocalizedValue(PopupParams params)
  {
    String key = getInstance().currentKey;
    if ((params.enabled) && (params.defaultTexts != null))
    {
      Map texts = params.defaultTexts;
      if (texts.containsKey(key)) {
        return (String)texts.get(key);
      }
    }
    return "";
  }
  
  // Maps the action prefix to the event id reported to the game
  static int getResultCode(String action)
  {
    // autoexit: is tested before exit: because "autoexit:" also contains "exit:". For example,
    // "autoexit:x" gives 176673, while "https:..." matches no prefix and gives 52454.
    return action.contains("autoexit:") ? 176673 : action.contains("exit:") ? 52455 : action.contains("goto:") ? 52453 : 52454;
  }
  
  /**
   * Replaces every occurrence of goto: anywhere in the string, or, if there is none, every
   * occurrence of xpromo:. Any other prefix is left in place.
   */
  static String stripPrefix(String action)
  {
    if (action.contains("goto:")) {
      action = action.replace("goto:", "");
    } else if (action.contains("xpromo:")) {
      action = action.replace("xpromo:", "");
    }
    return action;
  }
  
  /**
   * A package counts as local only once its index.html exists under popup_lib_wd, so a directory
   * without that file does not count.
   */
  public static boolean hasLocalPopup(String name)
  {
    String path = PopupFiles.baseDir() + PopupFiles.path("popup_lib_wd", name) + "/index.html";
    return new File(path).exists();
  }
  
  public final boolean hasPending()
  {
    return !this.state.pendingUrl.isEmpty();
  }
  
  /**
   * Matches only when the url is exactly the same string as pendingUrl.
   */
  public final boolean isPending(String url)
  {
    return this.state.pendingUrl.compareTo(url) == 0;
  }
}
