/*
 * Runs FixedMath.secondTick and then sleeps a second, until FixedMath.running is false; sleep
 * exceptions are ignored.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class GameLoop implements Runnable
{
    public GameLoop() {}

    public final void run() {
        while (FixedMath.running) {
            FixedMath.secondTick();
            try {
                Thread.sleep(1000L);
            }
            catch (Exception ex) {}
        }
    }
}
