/*
 * Connects the popup system to the host app. init attaches the current activity and root layout
 * and creates the PopupView. reportAction builds the survey query and sends an action event with
 * tracking data to the game. onVisibilityChanged clears pending state and re-queues deferred
 * downloads once the popup is not visible. init must run before resetOnUiThread, which uses the
 * activity saved there.
 */
package com.solsatra.popup;

import android.app.Activity;
import android.net.Uri;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.sdk.tracking.GameManager;
import com.solsatra.config.CloudProfile;
import com.solsatra.config2.EveSession;

import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopupBridge
{
  private static Activity currentActivity = null;
  
  public static void init()
  {
    Activity activity = AppContext.getActivity();
    PopupHost.getInstance().attach(activity, (FrameLayout)AppContext.getRootLayout());
    currentActivity = activity;
    PopupHost host = PopupHost.getInstance();
    host.popupView = new PopupView(host);
    if (host.popupView != null) {}
  }
  
  /**
   * Posts ResetClickableTask to the UI thread of the activity saved by init, so init must have run
   * first.
   */
  public static void resetOnUiThread()
  {
    currentActivity.runOnUiThread(new ResetClickableTask());
  }
  
  public static void reportAction(String action)
  {
    PopupConfig config = PopupConfig.getInstance();
    PopupState state = PopupConfig.getInstance().state;
    PopupParams params = state.popupParams;
    String language = "en";
    // The language stays "en" unless a cloud profile exists and holds a language field; a JSON
    // error also keeps the default.
    if (CloudProfile.getInstance().created)
    {
      JSONObject profile = new JSONObject();
      CloudProfile.getInstance().getField("language", profile);
      try
      {
        language = profile.getString("language");
      }
      catch (JSONException e) {}
    }
    // The query is stored on the view, and handleUrl appends it to survey: links.
    String query = "?fed_access_token=" + Uri.encode(EveSession.getAccessToken()) + "&lang=" + language + "&campaign=" + config.campaignId;
    PopupHost.getInstance().popupView.query = query;
    PopupParams currentParams = state.popupParams;
    String key = config.currentKey;
    Map translations;
    String translatedText;
    // The translated text for currentKey is used only when the params are enabled and contain that
    // key; otherwise the event reports "N/A".
    if (currentParams.enabled && currentParams.translations != null && (translations = currentParams.translations).containsKey(key)) {
      translatedText = (String)translations.get(key);
    } else {
      translatedText = "N/A";
    }
    PopupConfig.getLocalizedValue(state.popupParams);
    action.contains("goto:");
    if (action.contains("xpromo:") && params.enabled) {
      action.replace("xpromo:", "");
    }
    if (GameManager.getInstance() != null)
    {
      // The event carries the content, the result code for the action prefix, the action with
      // goto:/xpromo: stripped, the medium, campaign and source, the zone id and the text. For
      // example, "exit:x" is sent with code 52455 and the text "exit:x".
      GameManager.dispatchObjects(51854, new Object[] { state.tracking.content, Integer.valueOf(PopupConfig.getResultCode(action)), PopupConfig.stripPrefix(action), state.tracking.medium, state.tracking.campaign, state.tracking.source, PopupConfig.getZoneId(state.popupParams), translatedText });
    }
  }
  
  public static void onVisibilityChanged(int visibility)
  {
    PopupConfig.getInstance();
    if (PopupConfig.getInstance() != null)
    {
      int visibleCode = VisibilityState.E_VS_VISIBLE.code;
      // Any state other than visible counts as closed: the pending URL and pending path are
      // cleared, and the deferred names are queued again.
      if (visibility != VisibilityState.E_VS_VISIBLE.code)
      {
        PopupConfig config = PopupConfig.getInstance();
        config.state.pendingUrl = "";
        if (config.pendingPath != "")
        {
          PackageQueue.removeDirectory(config.pendingPath);
          config.pendingPath = "";
        }
        PackageQueue packageQueue = config.queue;
        for (String name : (Vector<String>)packageQueue.deferred) {
          packageQueue.enqueue(name);
        }
        // The names handled above are removed so they are not queued a second time on the next
        // change.
        packageQueue.deferred.clear();
      }
    }
  }
}
