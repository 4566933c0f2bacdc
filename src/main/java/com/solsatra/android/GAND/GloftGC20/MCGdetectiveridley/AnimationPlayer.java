package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

/** Lost class: only the per-frame update and the pause the run loop and focus loss call. */
final class AnimationPlayer {

    static void updateAll() {
    }

    static void pauseAll() {
    }
}
