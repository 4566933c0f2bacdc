/*
 * Fetches datacenters on this thread, then sets GameSessionManager.initDone.
 */
package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.config2.EveSession;

final class InitThread extends Thread {
    public final void run() {
        EveSession.fetchDatacenters();
        GameSessionManager.initDone = true;
    }
}
