// Stand-in for the in-game promotion (IGP) SDK, an outside service that refreshes the
// cross-promotion configuration. Nothing is fetched or shown here.
package com.solsatra.android.wrapper;

public final class IgpConfig {
    public static void init() {
    }

    public static void launch() {
    }
}
