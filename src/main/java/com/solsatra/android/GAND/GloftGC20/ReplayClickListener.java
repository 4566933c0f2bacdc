package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

/**
 * Bookmark icon click: plays the page's one-shot bookmark animation again from its first frame;
 * its end toggles the bookmark.
 */
final class ReplayClickListener implements View.OnClickListener {
    private SplashPageFragment fragment;

    ReplayClickListener(SplashPageFragment splashPageFragment) {
        fragment = splashPageFragment;
    }

    public final void onClick(View view) {
        fragment.animation.stop();
        fragment.animation.start();
    }
}
