/*
 * Forwards touches to GameCanvas as key code -6: on ACTION_DOWN it starts LeftSoftKeyThread before
 * sending the key-down, and on ACTION_UP or ACTION_CANCEL it sends the key-up; nothing happens
 * while gameView is null.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class LeftSoftKeyTouchListener implements View.OnTouchListener {

	LeftSoftKeyTouchListener(ClassicControls _c) {}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if ((GameCanvas) ClassicControls.gameView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				(new LeftSoftKeyThread(this)).start();
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -6));
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, -6));
			}
		}
		// Returning false leaves the event to the view's own onTouchEvent too.
		return false;
	}
}
