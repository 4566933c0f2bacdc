package com.solsatra.android.GAND.GloftGC20;

import android.view.DisplayCutout;

/**
 * The display cutout (notch) that the launcher window reported, kept on Start.
 */
public final class DisplayCutoutHolder {
    public DisplayCutout cutout;

    DisplayCutoutHolder(DisplayCutout displayCutout) {
        cutout = displayCutout;
    }
}
