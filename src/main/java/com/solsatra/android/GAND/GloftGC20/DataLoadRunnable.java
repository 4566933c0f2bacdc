/*
 * Runnable whose run calls GameSessionManager.sendLaunchEvent and nothing else.
 */
package com.solsatra.android.GAND.GloftGC20;

final class DataLoadRunnable implements Runnable
{
    public final void run()
    {
    	GameSessionManager.sendLaunchEvent();
    }

    DataLoadRunnable(SelectGameActivity selectGameActivity)
    {
    }
}
