/*
 * Started on entering pad region 2. It calls AppContext.onTouchDown, then
 * ClassicControls.openScreen7, on its own thread.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class DpadActionThread3 extends Thread
{
  DpadActionThread3(DpadTouchListener paramDpadTouchListener)
  {
  }

  public final void run()
  {
    AppContext.onTouchDown();
    ClassicControls.openScreen7();
  }
}
