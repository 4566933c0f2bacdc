package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small helpers of the launcher screens: the shared font, the dialog window style, and the checks
 * that open the ban and update dialogs.
 */
public final class UiUtils {

    /** Sets the launcher font on every TextView (buttons included) under root. */
    public static void applyCustomFont(Context context, ViewGroup root) {
        applyFont(Typeface.createFromAsset(context.getAssets(), "fonts/Sansation_Regular.ttf"), root);
    }

    private static void applyFont(Typeface font, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            } else if (child instanceof ViewGroup) {
                applyFont(font, (ViewGroup) child);
            }
        }
    }

    /** Keeps the screen immersive (5894, as on the screens) while the dialog is up. */
    public static void applyDialogStyle(Dialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    /** A saved ban (game ban or permission ban) with a message opens the ban popup. */
    public static void checkBanStatus(Activity activity) {
        if ((GameSessionManager.banSaved || GameSessionManager.latamSpanish) && !GameSessionManager.banMessage.equals("")) {
            SelectGameActivity.showBanPopup(activity);
        }
    }

    /** Any update status but 0 (no update) opens the update dialog of that type. */
    public static void checkUpdateStatus(Activity activity) {
        int status = AutoUpdate.getStatus();
        if (status != 0) {
            SelectGameActivity.showNvsDialog(status, activity);
        }
    }
}
