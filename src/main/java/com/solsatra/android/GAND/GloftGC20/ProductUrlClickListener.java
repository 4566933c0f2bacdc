/*
 * Opens the product page in a browser. After the confirm sound, AppContext gives the product URL
 * for the language saved in MenuLanguageActivity, and the URL is sent as a VIEW intent through the
 * activity.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class ProductUrlClickListener implements View.OnClickListener {
    private SelectGameActivity activity = null;

    ProductUrlClickListener(SelectGameActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);

        // product URL for the saved language
        String url = AppContext.getProductUrl(MenuLanguageActivity.getSavedLanguage());
        Intent browseIntent = new Intent("android.intent.action.VIEW",
                Uri.parse(url));
        activity.startActivity(browseIntent);
    }
}
