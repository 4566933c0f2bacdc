/*
 * Owns the popup WebView. show tears down and rebuilds a RelativeLayout wrapper and WebView in the
 * host container, loads a local HTML file with size parameters, and posts a VisibilityUpdater to
 * the UI thread. PopupWebClient reports page loads and passes every navigation to handleUrl, which
 * reports the action, hides the popup and routes the link by prefix. visibleRequested, pageReady
 * and shown are shared with the client and the updater to decide the final visibility. layout must
 * be set before show, because createView reads it.
 */
package com.solsatra.popup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsatra.android.GAND.GloftGC20.InGameBrowserActivity;
import com.solsatra.android.wrapper.AppContext;

import java.io.File;

public final class PopupView
{
  LayoutBounds layout;
  private RelativeLayout.LayoutParams layoutParams;
  WebView webView;
  private PopupWebClient client;
  private RelativeLayout wrapper;
  boolean visibleRequested = false;
  boolean shown = false;
  boolean pageReady = false;
  String query = "";
  private PopupHost host;
  
  public PopupView(PopupHost host)
  {
    this.host = host;
  }
  
  /**
   * Removes the wrapper from the container and destroys the WebView so a fresh one can be created;
   * when no WebView exists, the views are left as they are.
   */
  private void destroyView()
  {
    if (this.webView != null)
    {
      this.webView.setVisibility(8);
      this.host.container.removeView(this.wrapper);
      this.wrapper = null;
      this.webView.destroy();
      this.webView = null;
    }
    if (this.client != null) {
      this.client = null;
    }
  }
  
  private void createView()
  {
    this.wrapper = new RelativeLayout(this.host.activity);
    // Padding places the page at layout x,y inside a wrapper that fills the container.
    this.wrapper.setPadding(this.layout.x, this.layout.y, 0, 0);
    RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(-1, -1);
    this.host.container.addView(this.wrapper, wrapperParams);
    // PopupWebClient ignores the byte argument.
    this.client = new PopupWebClient(this, (byte)0);
    this.webView = new WebView(this.host.activity);
    WebView view = this.webView;
    view.getSettings().setJavaScriptEnabled(true);
    view.getSettings().setAppCacheEnabled(false);
    view.getSettings().setSupportZoom(false);
    view.getSettings().setDefaultTextEncodingName("utf-8");
    view.getSettings().setLightTouchEnabled(true);
    view.getSettings().setLoadsImagesAutomatically(true);
    view.setWebViewClient(this.client);
    view.setWebChromeClient(new ConsoleLogClient(this));
    view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    view.setHorizontalScrollBarEnabled(false);
    view.setVerticalScrollBarEnabled(false);
    view.setBackgroundColor(0);
    // The view starts hidden; PopupWebClient or VisibilityUpdater makes it visible once the page
    // has loaded.
    view.setVisibility(8);
    // Layer type 1 is software rendering, which is applied only on API 11 and later.
    if (Build.VERSION.SDK_INT >= 11) {
      view.setLayerType(1, null);
    }
    // Rules 9 and 10 align the view with the parent's left and top edges.
    RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(this.layout.width, this.layout.height);
    viewParams.addRule(9);
    viewParams.addRule(10);
    this.layoutParams = viewParams;
    this.wrapper.addView(this.webView, this.layoutParams);
    this.webView.bringToFront();
  }
  
  /**
   * Calling show with false and an empty path rebuilds a hidden view; the wrapper then stops
   * taking touches.
   */
  public final void hide()
  {
    show(false, "", "");
    if (this.wrapper != null) {
      this.wrapper.setClickable(false);
    }
  }
  
  /**
   * Returns E_SUCCESSFUL once the URL is loaded. Returns E_FILE_NOT_VALID when the path does not
   * exist, and that case is then handled as a hide. Returns E_UNDEFINED for a hide or when no view
   * has been created yet.
   */
  public final LoadResult show(boolean visible, String path, String extraQuery)
  {
    this.visibleRequested = visible;
    LoadResult result = LoadResult.E_UNDEFINED;
    if ((visible) || (this.webView != null))
    {
      if (visible)
      {
        // A new view is built on every show, which discards any earlier page and its client state.
        destroyView();
        createView();
        if (new File(path).exists())
        {
          if (this.webView != null)
          {
            if (this.host != null)
            {
              String url = "file:///" + path + "?OS=android&width=" + Integer.toString(this.layout.width) + "&height=" + Integer.toString(this.layout.height);
              String fullUrl = (extraQuery != null) && (!extraQuery.isEmpty()) ? url + "&" + extraQuery : url;
              this.webView.loadUrl(fullUrl);
              result = LoadResult.E_SUCCESSFUL;
            }
          }
          else
          {
            result = LoadResult.E_FAILED_TO_CREATE_WEBVIEW;
          }
        }
        else
        {
          int code = LoadResult.E_FILE_NOT_VALID.code;
          visible = false;
          result = LoadResult.E_FILE_NOT_VALID;
        }
      }
      // The visibility is read before a hide rebuilds the view, so the updater can tell whether it
      // changed.
      int visibility = this.webView.getVisibility();
      if (!visible)
      {
        destroyView();
        createView();
      }
      // View changes must happen on the UI thread, so the final visibility is applied there.
      this.host.activity.runOnUiThread(new VisibilityUpdater(this, visible, visibility));
    }
    return result;
  }
  
  // Handles the popup's own URL schemes; always consumes the navigation
  final boolean handleUrl(PopupWebClient webClient, String url)
  {
    // Every link, including http ones, is reported and closes the popup before it is routed.
    PopupBridge.reportAction(url);
    hide();
    // goto: links are only reported and hidden. exit:, autoexit: and unknown schemes also mark the
    // client as closing, so the next onPageFinished leaves the visibility alone.
    if (!url.startsWith("goto:"))
    {
      if ((!url.startsWith("exit:")) && (!url.startsWith("autoexit:")))
      {
        if (url.startsWith("xpromo:"))
        {
          this.host.openExternalUrl(url.replace("xpromo:", ""));
        }
        else if ((!url.startsWith("http:")) && (!url.startsWith("https:")))
        {
          if (url.startsWith("browser:"))
          {
            InGameBrowserActivity.openBrowser(url.replace("browser:", ""));
          }
          else if (url.startsWith("survey:"))
          {
            InGameBrowserActivity.openSurvey(url.replace("survey:", "") + this.query);
          }
          else if (url.startsWith("launch:"))
          {
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            String launchParams = url.replace("launch:", "");
            String packageName = "";
            String fallbackUrl = "";
            // launch: takes the form p=PKG&&url=URL; it launches PKG if it is installed and
            // otherwise opens URL. Without "&&", only the package is read.
            String[] parts = launchParams.split("&&");
            if (parts.length == 1) {
              packageName = parts[0].replace("p=", "");
            }
            if (parts.length > 1)
            {
              packageName = parts[0].replace("p=", "");
              fallbackUrl = parts[1].replace("url=", "");
            }
            try
            {
              Intent intent;
              if (packageName.isEmpty()) {
                intent = null;
              } else {
                intent = packageManager.getLaunchIntentForPackage(packageName);
              }
              // The fallback is used only when no launch intent is found, which includes an empty
              // package name. Any exception here is caught.
              if (intent != null)
              {
                intent.addCategory("android.intent.category.LAUNCHER");
                AppContext.getContext().startActivity(intent);
              }
              else if (!fallbackUrl.isEmpty())
              {
                this.host.openExternalUrl(fallbackUrl);
              }
            }
            catch (Exception e) {}
          }
          else
          {
            webClient.closing = true;
          }
        }
        else
        {
          this.host.openExternalUrl(url);
        }
      }
      else
      {
        webClient.closing = true;
      }
    }
    return true;
  }
}
