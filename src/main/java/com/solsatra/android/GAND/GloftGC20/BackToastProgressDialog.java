/*
 * A progress dialog whose back key shows a long toast with the back-pressed message for the
 * current language, instead of closing the dialog.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;
import com.solsatra.android.wrapper.AppContext;

// ProgressDialog subclass with custom back button handling
final class BackToastProgressDialog extends ProgressDialog {
    private Toast backToast;

    public BackToastProgressDialog(InGameBrowserActivity activity, Context context) {
        super(context);
        this.backToast = null;
    }

    public final void onBackPressed() {
        // Only the first back press while the dialog is up shows the toast; later presses do
        // nothing until onStop clears the field.
        if (this.backToast == null) {
            this.backToast = Toast.makeText(AppContext.getContext(), AppContext.getActivity().getString(InGameBrowserActivity.backPressedMessageIds[InGameBrowserActivity.languageIndex]), 1);
            this.backToast.setText(AppContext.getActivity().getString(InGameBrowserActivity.backPressedMessageIds[InGameBrowserActivity.languageIndex]));
            this.backToast.show();
        }
    }

    public final void onStop() {
        super.onStop();
        this.backToast = null;
    }
}
