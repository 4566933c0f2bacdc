/*
 * Touch listener for one language button. It vibrates when the finger goes down and, when the
 * finger lifts, asks the language activity to switch to "ar". Returning false leaves the event to
 * the view.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class MenuLanguageArListener implements View.OnTouchListener {

	private MenuLanguageActivity activity;
	
	MenuLanguageArListener(MenuLanguageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppContext.vibrate();
			break;
		case MotionEvent.ACTION_UP:
			activity.changeLanguage("ar");
			break;
		}
		return false;
	}
}
