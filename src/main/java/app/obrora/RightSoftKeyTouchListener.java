/*
 * Forwards touches to GameCanvas as key code -7: on ACTION_DOWN it starts RightSoftKeyThread
 * before sending the key-down, and on ACTION_UP or ACTION_CANCEL it sends the key-up; nothing
 * happens while gameView is null.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class RightSoftKeyTouchListener implements View.OnTouchListener {

	RightSoftKeyTouchListener(ClassicControls _c) {}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if ((GameCanvas) ClassicControls.gameView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				(new RightSoftKeyThread(this)).start();
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -7));
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, -7));
			}
		}
		// Returning false leaves the event to the view's own onTouchEvent too.
		return false;
	}
}
