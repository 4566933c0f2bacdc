/*
 * Calls AppContext.onTouchDown on each touch-down (action 0) and ignores every other action.
 * Returning false leaves the event to the view.
 */
package app.obrora;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class WakeTouchListener
  implements View.OnTouchListener
{
  public final boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
      AppContext.onTouchDown();
      break;
    default:
      break;
    }
    return false;
  }
}
