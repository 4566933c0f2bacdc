package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solsatra.android.GAND.GloftGC20.R;

final class UpLeftButtonTouchListener implements View.OnTouchListener {
	
        private ClassicControls screen;
    
	UpLeftButtonTouchListener(ClassicControls _c) {
	    screen = _c;
        }
	
	/**
	 * Sends only key 52 while showing both buttonUp and buttonLeft as pressed.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if ((GameCanvas) ClassicControls.gameView != null) {
		        // Both buttons are looked up through the owning activity on every event.
		        ImageButton buttonUp = (ImageButton) screen.activity.findViewById(R.id.buttonUp);
		        ImageButton buttonLeft = (ImageButton) screen.activity.findViewById(R.id.buttonLeft);
		    
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 52));
				(new UpLeftButtonThread(this)).start();
				buttonUp.setPressed(true);
				buttonLeft.setPressed(true);
				break;
				
			// Only ACTION_UP clears the pressed look. ACTION_CANCEL goes straight to the key-up
			// below.
			case MotionEvent.ACTION_UP:
				buttonUp.setPressed(false);
				buttonLeft.setPressed(false);
				// falls through
			case MotionEvent.ACTION_CANCEL:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
			}
		}
		return false;
	}
}
