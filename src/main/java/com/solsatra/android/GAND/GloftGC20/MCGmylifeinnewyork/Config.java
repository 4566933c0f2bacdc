package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

/** Start-up switches that GloftNYLF reads on the first launch. */
final class Config
{
    static int primarySetting;
    static int secondarySetting;
    /** Off: the two byte buffers are not allocated. */
    static boolean useBuffers = false;
    /** Off: the game loop gets its own thread. */
    static boolean runOnDisplay = false;
}
