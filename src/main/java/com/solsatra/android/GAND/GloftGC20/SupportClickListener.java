/*
 * Opens the support page in a browser after the confirm sound. It takes AppContext's support URL
 * plus the lg parameter, replaces the first SUPPORT with BANNED and appends extra_14=0.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class SupportClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);

        String lang = "&lg=" + MenuLanguageActivity.getSavedLanguage();
        String url = AppContext.getSupportUrl() + lang;
        // The URL must contain SUPPORT; otherwise indexOf returns -1 and substring throws.
        int index = url.indexOf("SUPPORT");
        url = url.substring(0, index) + "BANNED" + url.substring(index + "SUPPORT".length(), url.length());
        url += "&extra_14=0";

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        AppContext.getActivity().startActivity(intent);
    }

}
