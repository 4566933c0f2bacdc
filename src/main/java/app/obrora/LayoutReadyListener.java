/*
 * On the root layout's first global layout it unregisters itself, so later passes skip this work.
 * It then has ClassicControls position its controls and apply button images, in that order.
 */
package app.obrora;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class LayoutReadyListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  private FrameLayout rootLayout;
  
  LayoutReadyListener(FrameLayout containerObj)
  {
    this.rootLayout = containerObj;
  }
  
  // Runs once after the first layout pass
  public final void onGlobalLayout()
  {
    this.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    ClassicControls.instance.layoutControls();
    ClassicControls.applyButtonImages();
  }
}
