/*
 * Sends key 53 down to the game view on touch-down, then starts KeyCode53PressThread, and up or
 * cancel sends key 53 up. Nothing happens while gameView is null, and returning false leaves the
 * event unconsumed.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class KeyCode53TouchListener
  implements View.OnTouchListener
{
  KeyCode53TouchListener(ClassicControls paramClassicControls)
  {
  }

  public final boolean onTouch(View view, MotionEvent event)
  {
    if (ClassicControls.gameView != null)
      switch (event.getAction())
      {
      case 0:
        ClassicControls.gameView.onKeyEvent(new KeyEvent(0, 53));
        new KeyCode53PressThread(this).start();
        break;
      case 1:
      case 3:
        ClassicControls.gameView.onKeyEvent(new KeyEvent(1, 53));
        break;
      default:
        break;
      }
    return false;
  }
}
