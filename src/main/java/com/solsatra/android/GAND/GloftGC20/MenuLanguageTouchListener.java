/*
 * Touch listener that calls AppContext.vibrate() on finger-down and returns false for every event,
 * so the language screen's view still handles the touch; the activity argument is not kept.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class MenuLanguageTouchListener implements View.OnTouchListener
{
	MenuLanguageTouchListener(MenuLanguageActivity activity)
	{
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			AppContext.vibrate();
			break;
		}
		return false;
	}
}
