/*
 * Scrolls the view down by 5 pixels, then reposts itself on the handler after 30 ms, so it repeats
 * until a caller removes its callbacks.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.os.Handler;
import android.widget.ScrollView;

// Runnable for auto-scrolling the about screen content
final class AutoScrollTask implements Runnable {
    private ScrollView scrollView;
    private Handler handler;

    AutoScrollTask(MenuAboutActivity activity, ScrollView scrollView, Handler handler) {
        this.scrollView = scrollView;
        this.handler = handler;
    }

    public final void run() {
        this.scrollView.smoothScrollBy(0, 5);
        this.handler.postDelayed(this, 30L);
    }
}
