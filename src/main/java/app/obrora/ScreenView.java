/*
 * View with no drawing or input logic of its own. Each overridden callback passes straight to the
 * Screen given at construction. Size changes are reduced to the new width and height, and focus
 * changes are first passed through WindowFocus.adjustFocus.
 */
package app.obrora;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.WindowFocus;

public final class ScreenView extends View {
	private Screen screen;
	
	public ScreenView(Context context, Screen screen) {
		super(context);
		this.screen = screen;
	}

	protected final void onDraw(Canvas canvas) {
		screen.onDraw(canvas);
	}
	
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		screen.onSizeChanged(w, h);
	}

	public final boolean onKeyEvent(KeyEvent keyevent) {
		return screen.onKeyEvent(keyevent);
	}

	public final boolean onTouchEvent(MotionEvent motionevent) {
		return screen.onTouchEvent(motionevent);
	}

	public final void onWindowFocusChanged(boolean hasWindowFocus) {
	        hasWindowFocus = WindowFocus.adjustFocus(hasWindowFocus);
		screen.onWindowFocusChanged(hasWindowFocus);
	}
}
