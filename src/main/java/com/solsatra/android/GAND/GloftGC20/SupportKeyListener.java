/*
 * When back is released on a dialog, opens the same BANNED support page that SupportClickListener
 * builds.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.AppContext;

final class SupportKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);

            String lang = "&lg=" + MenuLanguageActivity.getSavedLanguage();
            // For example, "base?c=SUPPORT" with language EN becomes
            // "base?c=BANNED&lg=EN&extra_14=0".
            String url = AppContext.getSupportUrl() + lang;
            int index = url.indexOf("SUPPORT");
            url = url.substring(0, index) + "BANNED" + url.substring(index + "SUPPORT".length(), url.length());
            url += "&extra_14=0";

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            AppContext.getActivity().startActivity(intent);
        }

        // Every key is consumed, so the dialog never handles back or any other key itself.
        return true;
    }
}
