package com.solsatra.android.GAND.GloftGC20.MCGnova;

/** Result of the last text that Level.prepare laid out: its height in pixels. */
final class ActorDef {

    static int lastResult;
}
