package com.solsatra.android.GAND.GloftGC20;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

// Touch listener that controls auto-scrolling: stops while moving, restarts on touch down and release
final class ScrollTouchListener implements View.OnTouchListener {
    private Runnable scrollRunnable;
    private Handler handler;

    ScrollTouchListener(MenuAboutActivity activity, Handler handler, Runnable runnable) {
        this.handler = handler;
        this.scrollRunnable = runnable;
    }

    /**
     * Removing before posting keeps only one scroll loop queued. Returning false lets the
     * ScrollView still get the touch. ACTION_CANCEL is not handled, so a cancelled drag leaves
     * scrolling stopped.
     */
    public final boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            // Touch down - restart auto-scrolling
            case MotionEvent.ACTION_DOWN:
                this.handler.removeCallbacks(this.scrollRunnable);
                this.handler.post(this.scrollRunnable);
                break;
            // Touch up - restart auto-scrolling
            case MotionEvent.ACTION_UP:
                this.handler.removeCallbacks(this.scrollRunnable);
                this.handler.post(this.scrollRunnable);
                break;
            // Touch move - stop auto-scrolling
            case MotionEvent.ACTION_MOVE:
                this.handler.removeCallbacks(this.scrollRunnable);
        }

        return false;
    }
}
