package com.solsatra.android.GAND.GloftGC20;

import android.view.View;
import android.view.WindowInsets;

/**
 * Installed on API 28+: keeps the window's display cutout on Start when the insets arrive.
 */
final class DisplayCutoutListener implements View.OnApplyWindowInsetsListener {
    private Start activity;

    DisplayCutoutListener(Start start) {
        activity = start;
    }

    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        activity.helper = new DisplayCutoutHolder(insets.getDisplayCutout());
        return view.onApplyWindowInsets(insets);
    }
}
