/*
 * Sends key 42 down to the game view on touch-down, then starts KeyCode42PressThread, and up or
 * cancel sends key 42 up. Nothing happens while gameView is null, and returning false leaves the
 * event unconsumed.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class KeyCode42TouchListener implements View.OnTouchListener
{
  KeyCode42TouchListener(ClassicControls paramClassicControls)
  {
  }

  public final boolean onTouch(View view, MotionEvent event)
  {
    if (ClassicControls.gameView != null)
      switch (event.getAction())
      {
      case 0:
        ClassicControls.gameView.onKeyEvent(new KeyEvent(0, 42));
        new KeyCode42PressThread(this).start();
        break;
      case 1:
      case 3:
        ClassicControls.gameView.onKeyEvent(new KeyEvent(1, 42));
        break;
      default:
        break;
      }
    return false;
  }
}
