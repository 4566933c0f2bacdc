/*
 * Handles touches on a combined up-left control. It sends key code 52 to GameCanvas, the same code
 * as LeftKeyTouchListener, and starts UpLeftButtonThread on ACTION_DOWN. It also shows both the up
 * and left buttons as pressed until the touch ends or is cancelled.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solsatra.android.GAND.GloftGC20.R;

final class UpLeftButtonTouchListener implements View.OnTouchListener {
	
        /**
         * Kept only to reach the activity whose buttonUp and buttonLeft views are marked pressed.
         */
        private ClassicControls screen;
    
	UpLeftButtonTouchListener(ClassicControls _c) {
	    screen = _c;
        }
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if ((GameCanvas) ClassicControls.gameView != null) {
		        // Both buttons are looked up through the activity on every event, once gameView is
		        // known to be non-null.
		        ImageButton buttonUp = (ImageButton) screen.activity.findViewById(R.id.buttonUp);
		        ImageButton buttonLeft = (ImageButton) screen.activity.findViewById(R.id.buttonLeft);
		    
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 52));
				(new UpLeftButtonThread(this)).start();
				buttonUp.setPressed(true);
				buttonLeft.setPressed(true);
				break;
				
			// ACTION_UP and ACTION_CANCEL both clear the pressed look and send the key-up.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				buttonUp.setPressed(false);
				buttonLeft.setPressed(false);
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
			}
		}
		// Returning false leaves the event to the touched view's own onTouchEvent too.
		return false;
	}
}
