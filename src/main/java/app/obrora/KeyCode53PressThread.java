/*
 * Started on key 53's touch-down. It calls AppContext.onTouchDown, then
 * ClassicControls.openScreen6, on its own thread.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class KeyCode53PressThread extends Thread
{
  KeyCode53PressThread(KeyCode53TouchListener paramKeyCode53TouchListener)
  {
  }

  public final void run()
  {
    AppContext.onTouchDown();
    ClassicControls.openScreen6();
  }
}
