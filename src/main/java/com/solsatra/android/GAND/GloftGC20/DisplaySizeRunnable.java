package com.solsatra.android.GAND.GloftGC20;

/**
 * Posted to Start's placeholder view: once it is laid out, its size is the usable screen size.
 */
final class DisplaySizeRunnable implements Runnable {
    private Start activity;

    DisplaySizeRunnable(Start start) {
        activity = start;
    }

    public final void run() {
        activity.screenWidth = activity.logoView.getWidth();
        activity.screenHeight = activity.logoView.getHeight();
    }
}
