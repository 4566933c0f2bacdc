package com.solsatra.android.GAND.GloftGC20.MCGnova;

/** Sizes of the message box; the messages themselves are lost. */
final class Layout {

    static int messageHeight = 40;
}
