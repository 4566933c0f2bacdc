/*
 * Leaves the logo screen for language selection when LogoActivity.languageMatched is false,
 * otherwise for the loading screen. Both branches use the same flags, finish the logo activity so
 * it leaves the back stack, and mark the lifecycle suppressed.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;

// Task that navigates to language selection or the loading screen
final class LogoNavigationTask implements Runnable {
    private LogoActivity activity;

    LogoNavigationTask(LogoActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (!LogoActivity.languageMatched) {
            Intent languageIntent = new Intent(this.activity, MenuLanguageActivity.class);
            languageIntent.addFlags(603979776);
            this.activity.startActivity(languageIntent);
            this.activity.finish();
            SessionTracker.setLifecycleSuppressed();
        } else {
            Intent loadingIntent = new Intent(this.activity, LoadingActivity.class);
            loadingIntent.addFlags(603979776);
            this.activity.startActivity(loadingIntent);
            this.activity.finish();
            SessionTracker.setLifecycleSuppressed();
        }
    }
}
