/*
 * Touch handler for one dpad button. On ACTION_DOWN it sends a key-down for code 54, starts
 * RightButtonRepeater and highlights the down and right buttons. ACTION_UP and ACTION_CANCEL clear
 * both highlights and send the key-up; other actions are ignored.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class RightButtonListener implements View.OnTouchListener {
   private ClassicControls owner;

   RightButtonListener(ClassicControls owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if (ClassicControls.gameView != null) {
         ImageButton downButton = (ImageButton)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonDown);
         ImageButton rightButton = (ImageButton)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonRight);
         // The values 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL; a press returns
         // right away, so the key-up after the switch is reached only from those last two.
         switch(event.getAction()) {
         case 0:
            ((GameCanvas)ClassicControls.gameView).onKeyEvent(new KeyEvent(0, 54));
            (new RightButtonRepeater(this)).start();
            downButton.setPressed(true);
            rightButton.setPressed(true);
            return false;
         case 1:
            downButton.setPressed(false);
            rightButton.setPressed(false);
            break;
         case 3:
            downButton.setPressed(false);
            rightButton.setPressed(false);
            break;
         default:
            return false;
         }
         ((GameCanvas)ClassicControls.gameView).onKeyEvent(new KeyEvent(1, 54));
      }
      // Every path returns false, so the button's own touch handling still sees the event.
      return false;
   }
}
