/*
 * Reports each touch down on a view to AppContext.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class TouchWakeListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            AppContext.onTouchDown();
            // Returning false leaves the event to the view's own handling.
            return false;
        }
        return false;
    }
}
