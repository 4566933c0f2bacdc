/*
 * Touch listener that reports each press-down (action 0, MotionEvent.ACTION_DOWN) to
 * AppContext.onButtonPressed and never consumes the event.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class ActionTouchListener implements View.OnTouchListener{
	
	public final boolean onTouch(View view, MotionEvent event)
    {
	    switch(event.getAction())
	    {
	    default:
	      return false;
	    case 0:
	      AppContext.onButtonPressed();
	    }
	    return false;
    }

}
