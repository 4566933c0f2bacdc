/*
 * Started on entering pad region 0. It calls AppContext.onTouchDown, then
 * ClassicControls.openScreen7, on its own thread.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class DpadActionThread1 extends Thread
{
  DpadActionThread1(DpadTouchListener paramDpadTouchListener)
  {
  }

  public final void run()
  {
    AppContext.onTouchDown();
    ClassicControls.openScreen7();
  }
}
