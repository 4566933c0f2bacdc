/*
 * Started on key 42's touch-down. It calls AppContext.onTouchDown, then
 * ClassicControls.openScreen6, on its own thread.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class KeyCode42PressThread extends Thread
{
  KeyCode42PressThread(KeyCode42TouchListener paramKeyCode42TouchListener)
  {
  }

  public final void run()
  {
    AppContext.onTouchDown();
    ClassicControls.openScreen6();
  }
}
