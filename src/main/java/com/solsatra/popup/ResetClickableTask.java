/*
 * Runs on the UI thread to hide the host's popup view and make its wrapper stop taking touches.
 */
package com.solsatra.popup;

final class ResetClickableTask
  implements Runnable
{
  @Override
  public final void run()
  {
    PopupHost.getInstance().popupView.hide();
  }
}
