package com.solsatra.android.GAND.GloftGC20;

import android.view.View;
import android.widget.Toast;

import com.solsatra.android.wrapper.GameScreenLauncher;

/**
 * Game picture click: shows the page's game description. The descriptions stay in the startup
 * order while bookmarks reorder the names, so the game is found by its name.
 */
final class ShowDescriptionClickListener implements View.OnClickListener {
    private SplashPageFragment fragment;

    ShowDescriptionClickListener(SplashPageFragment splashPageFragment) {
        fragment = splashPageFragment;
    }

    public final void onClick(View view) {
        String name = SelectGameActivity.gameNames[fragment.mID % SplashPageFragment.pageCount];
        for (int i = 0; i < SelectGameActivity.defaultGameNames.length; i++) {
            if (SelectGameActivity.defaultGameNames[i].equals(name)) {
                Toast.makeText(view.getContext(), GameScreenLauncher.gameDescriptions[i], Toast.LENGTH_LONG).show();
            }
        }
    }
}
