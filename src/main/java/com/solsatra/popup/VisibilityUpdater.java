/*
 * Applies a requested visibility to the popup WebView on the UI thread and then notifies
 * PopupBridge of the result. Until a page has loaded, the view stays GONE whatever was requested.
 */
package com.solsatra.popup;

final class VisibilityUpdater
  implements Runnable
{
  private PopupView owner;
  private boolean visible;
  private int previousVisibility;
  
  VisibilityUpdater(PopupView owner, boolean visible, int previousVisibility)
  {
    this.owner = owner;
    this.visible = visible;
    this.previousVisibility = previousVisibility;
  }
  
  @Override
  public final void run()
  {
    int visibleValue = 0;
    if (this.owner.pageReady)
    {
      // A change is reported only when the visibility actually changed; for example, GONE before
      // and VISIBLE now reports E_VS_VISIBLE.
      this.owner.webView.setVisibility(!this.visible ? 8 : visibleValue);
      this.owner.shown = this.visible;
      if (this.owner.webView.getVisibility() != this.previousVisibility) {
        PopupBridge.onVisibilityChanged(this.owner.webView.getVisibility() == 0 ? VisibilityState.E_VS_VISIBLE.code : VisibilityState.E_VS_INVISIBLE.code);
      }
    }
    else
    {
      this.owner.webView.setVisibility(8);
      this.owner.shown = false;
      // With no page loaded, E_VS_INVISIBLE is reported if the view was not GONE before; if it was
      // already GONE, E_VS_VISIBLE is reported.
      if (8 != this.previousVisibility) {
        PopupBridge.onVisibilityChanged(VisibilityState.E_VS_INVISIBLE.code);
      } else {
        PopupBridge.onVisibilityChanged(VisibilityState.E_VS_VISIBLE.code);
      }
    }
  }
}
