/*
 * A web client for the popup WebView that passes every navigation to PopupView.handleUrl and sets
 * the view's visibility when a page finishes loading. handleUrl sets closing for exit-type links,
 * and onPageStarted clears it, so a page that finishes after such a link does not change the
 * visibility.
 */
package com.solsatra.popup;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PopupWebClient
  extends WebViewClient
{
  private PopupView owner;
  public boolean closing = false;
  
  private PopupWebClient(PopupView owner)
  {
    this.owner = owner;
  }
  
  PopupWebClient(PopupView owner, byte unused)
  {
    this(owner);
  }
  
  @Override
  public final void onPageFinished(WebView view, String url)
  {
    PopupView popupView = this.owner;
    if (!this.closing)
    {
      new StringBuilder("Page finished loading ").append(url);
      view.getVisibility();
      int visibility;
      // The requested visibility decides the result: GONE (8) with shown false when hidden, or
      // VISIBLE (0) otherwise. pageReady tells VisibilityUpdater that a page has loaded.
      if (!popupView.visibleRequested)
      {
        visibility = 8;
        popupView.shown = false;
      }
      else
      {
        popupView.shown = true;
        visibility = 0;
      }
      popupView.pageReady = true;
      new StringBuilder("Setting visibility ").append(visibility).append(" expected 0");
      view.setVisibility(visibility);
    }
  }
  
  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    PopupView popupView = this.owner;
    new StringBuilder("navigating to ").append(url);
    this.closing = false;
  }
  
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    PopupView popupView = this.owner;
    // A load error marks the page as not ready and hides the popup if it was on screen.
    popupView.pageReady = false;
    new StringBuilder("failed loading url").append(failingUrl);
    int code = LoadResult.E_UNDEFINED.code;
    if (popupView.shown) {
      popupView.hide();
    }
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    return this.owner.handleUrl(this, url);
  }
}
