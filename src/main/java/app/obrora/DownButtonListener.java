/*
 * Touch handler for one dpad button. On ACTION_DOWN it sends a key-down for code 52 to the game
 * canvas, starts DownButtonRepeater and highlights the down and left buttons. ACTION_UP and
 * ACTION_CANCEL clear both highlights and send the key-up; other actions are ignored.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class DownButtonListener implements View.OnTouchListener {
   private ClassicControls owner;

   DownButtonListener(ClassicControls owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if (ClassicControls.gameView != null) {
         ImageButton downButton = (ImageButton)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonDown);
         ImageButton leftButton = (ImageButton)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonLeft);
         // The values 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
         switch(event.getAction()) {
         case 0:
            ((GameCanvas)ClassicControls.gameView).onKeyEvent(new KeyEvent(0, 52));
            (new DownButtonRepeater(this)).start();
            downButton.setPressed(true);
            leftButton.setPressed(true);
            // Returning false leaves the event to the button's own touch handling, and this holds
            // on every path through the method.
            return false;
         case 1:
            downButton.setPressed(false);
            leftButton.setPressed(false);
            break;
         case 3:
            downButton.setPressed(false);
            leftButton.setPressed(false);
            break;
         default:
            return false;
         }
         ((GameCanvas)ClassicControls.gameView).onKeyEvent(new KeyEvent(1, 52));
      }
      return false;
   }
}
