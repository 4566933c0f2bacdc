/*
 * Forwards touches on one view to GameCanvas as key code 50. ACTION_DOWN sends a key-down and
 * starts DownKeyThread; ACTION_UP or ACTION_CANCEL sends the key-up. Nothing happens while
 * gameView is null.
 */
package app.obrora;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class DownKeyTouchListener implements View.OnTouchListener {
	
	DownKeyTouchListener(ClassicControls _c) {}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		new StringBuilder("Rotate Function, ButtonUp, onTouch, event.getAction() :  ").append(event.getAction());
		if ((GameCanvas) ClassicControls.gameView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 50));
				(new DownKeyThread(this)).start();
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((GameCanvas) ClassicControls.gameView).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
			}
		}
		// Returning false leaves the event to the view's own onTouchEvent as well.
		return false;
	}
}
