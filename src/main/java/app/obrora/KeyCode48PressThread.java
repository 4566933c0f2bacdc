/*
 * Started on key 48's touch-down. It calls AppContext.onTouchDown, then
 * ClassicControls.openScreen6, on its own thread.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class KeyCode48PressThread extends Thread
{
  KeyCode48PressThread(KeyCode48TouchListener paramKeyCode48TouchListener)
  {
  }

  public final void run()
  {
    AppContext.onTouchDown();
    ClassicControls.openScreen6();
  }
}
