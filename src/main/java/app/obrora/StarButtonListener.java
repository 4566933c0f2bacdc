/*
 * Touch handler for the star button. ACTION_DOWN sends a key-down for code 35 and starts
 * StarButtonRepeater; ACTION_UP and ACTION_CANCEL send the key-up. No button highlight is changed,
 * and the method always returns false.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class StarButtonListener implements View.OnTouchListener {
   StarButtonListener(ClassicControls owner) {
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if (ClassicControls.gameView != null) {
         switch(event.getAction()) {
         case 0:
            ((GameCanvas)ClassicControls.gameView).onKeyEvent(new KeyEvent(0, 35));
            (new StarButtonRepeater(this)).start();
            break;
         case 1:
         case 3:
            ((GameCanvas)ClassicControls.gameView).onKeyEvent(new KeyEvent(1, 35));
            break;
         default:
            break;
         }
      }

      return false;
   }
}
