/*
 * Waits, then resolves a key string from the request's codes and passes its numeric value to
 * NativeUtils.checkPlatformService. When the check fails, the game session is paused, an intent
 * for Nt is started in a new cleared task, and the session is resumed afterwards.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.os.Build;

import app.obrora.display.Display2;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.NativeUtils;

final class ServiceCheckRunnable implements Runnable {

    private Pt request;

    ServiceCheckRunnable(Pt keyStore) {
        request = keyStore;
    }

    @Override
    public final void run() {
        // The value mixes tm() modulo 800 times 100 with 50 times timeoutMillis; for example,
        // remainder 3 and timeoutMillis 10 give 300 + 500 = 800.
        long sleepy = ((NativeUtils.tm() % 800L) * 100L + 50
                * request.timeoutMillis);
        NativeUtils.sp(sleepy);
        String s = new String(request.codes);
        String pub = AppContext.resolveKey(s);
        long publicKey = 0L;

        if (pub != null) {
            try {
                // A null or non-numeric key leaves publicKey at 0.
                publicKey = Long.parseLong(pub);
            } catch (NumberFormatException e) {
                // Nothing to do
            }
        }

        boolean isValid = NativeUtils.checkPlatformService(publicKey);
        if (isValid == false) {
            try {
                Display2.GameSession.pause();
                // Below API 15, pause is called a second time half a second later.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    try {
                        Thread.sleep(500);
                        Display2.GameSession.pause();
                    } catch (Exception e) {
                        // Nothing to do
                    }
                }

                Intent i = new Intent(AppContext.getActivity(), Nt.class);
                // The extra keyed by request.getName() is set to true, and the task is kept out of
                // recents.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(request.getName(), true);
                AppContext.getActivity().startActivity(i);
            } catch (Exception e) {
                // Nothing to do
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // Nothing to do
            }

            // resume runs after a half-second wait even when starting the intent threw.
            Display2.GameSession.resume();
        }
    }
}
