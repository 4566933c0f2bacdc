package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the DRM-verification screen that Start redirects to. The real check is not
 * available, so this one always refuses: it never sets Display2.drmVerified and closes at once,
 * which leaves the program without a running screen, as a failed check does.
 */
public class SolsatraDRM extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
