/*
 * Runnable that reads the URL-SUPPORT app property when created and opens it through
 * FixedMath.openUrl when run.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class UrlSupportTask implements Runnable {
    private String supportUrl = FixedMath.resources.getAppProperty("URL-SUPPORT");

    public UrlSupportTask() {}

    @Override
    public final void run() {
        FixedMath.openUrl(supportUrl);
    }
}
