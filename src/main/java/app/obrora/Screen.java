/*
 * Base for a drawable screen. The constructor builds a ScreenView tied to this screen using the
 * AppContext context. That view routes its draw, size, touch and focus callbacks and its
 * onKeyEvent to the hooks here, which by default do nothing or report the event as unhandled.
 */
package app.obrora;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import com.solsatra.android.wrapper.AppContext;

public abstract class Screen {
	private ScreenView view;
	public ArrayList items = new ArrayList();

	public Screen() {
		view = new ScreenView(AppContext.getContext(), this);
	}

	public final ScreenView getView() {
		return view;
	}
	
	protected void onDraw(Canvas canvas) {}
	
	protected void onPause() {}
	
	protected void onResume() {}

	protected void onSizeChanged(int w, int h) {}
	
	public boolean onKeyEvent(KeyEvent keyevent) {
		return false;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {}

	public boolean onTouchEvent(MotionEvent motionevent) {
		return false;
	}

	public void setButtonPressed(int i, boolean flag) {}

	public void setOffset(int i, int j) {}

	public final void postInvalidate() {
		view.postInvalidate();
	}

	/**
	 * Width and height come from the view, so they read 0 until it has been laid out.
	 */
	public int getWidth() {
		return view.getWidth();
	}

	public int getHeight() {
		return view.getHeight();
	}
}
