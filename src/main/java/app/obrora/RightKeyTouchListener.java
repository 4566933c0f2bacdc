/*
 * Forwards touches to GameCanvas as key code 54: a key-down plus a RightKeyThread on ACTION_DOWN,
 * and a key-up on ACTION_UP or ACTION_CANCEL; nothing happens while gameView is null.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class RightKeyTouchListener implements View.OnTouchListener {

	RightKeyTouchListener(ClassicControls _c) {}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if ((GameCanvas) ClassicControls.gameView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
				(new RightKeyThread(this)).start();
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
			}
		}
		// Returning false leaves the event to the view's own onTouchEvent too.
		return false;
	}
}
