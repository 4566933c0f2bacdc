package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class KeyCode48TouchListener
  implements View.OnTouchListener
{
  KeyCode48TouchListener(ClassicControls owner)
  {
  }

  /**
   * Cancel (3) sends key 48 up just as up (1) does, and the thread starts before the
   * key-down event.
   */
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (ClassicControls.gameView != null)
      switch (event.getAction())
      {
      case 0:
        new KeyCode48PressThread(this).start();
        ClassicControls.gameView.onKeyEvent(new KeyEvent(0, 48));
        break;
      case 1:
      case 3:
        ClassicControls.gameView.onKeyEvent(new KeyEvent(1, 48));
        break;
      default:
        break;
      }
    return false;
  }
}
