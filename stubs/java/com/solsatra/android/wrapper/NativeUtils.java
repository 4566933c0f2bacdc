// Stand-in for the native platform-service library (licence/integrity check). No native code is
// loaded; the clock and sleep are plain Java, and the platform-service check always refuses.
package com.solsatra.android.wrapper;

public final class NativeUtils {
    public static long tm() {
        return System.currentTimeMillis();
    }

    public static void sp(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** The licence check stays in force: no key passes it. */
    public static boolean checkPlatformService(long key) {
        return false;
    }
}
