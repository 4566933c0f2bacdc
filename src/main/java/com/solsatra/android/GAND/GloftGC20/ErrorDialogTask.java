/*
 * Runs on the UI thread after a load error. It hides the web view and shows an alert whose OK
 * button and cancel both record the failure and exit the browser.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.AlertDialog;
import android.webkit.WebView;

// Runnable that shows an error dialog when page loading fails
final class ErrorDialogTask implements Runnable {
    final InGameWebViewClient webViewClient;
    private WebView webView;

    ErrorDialogTask(InGameWebViewClient webViewClient, WebView webView) {
        this.webViewClient = webViewClient;
        this.webView = webView;
    }

    public final void run() {
        this.webView.setVisibility(4);

        try {
            // Button text and message are looked up by languageIndex in the activity's id arrays.
            // An exception while building or showing is swallowed.
            AlertDialog dialog = (new android.app.AlertDialog.Builder(this.webViewClient.activity))
                    .setPositiveButton(this.webViewClient.activity.getString(this.webViewClient.activity.okButtonLabelIds[InGameBrowserActivity.languageIndex]), new LoadFailedClickListener(this))
                    .setOnCancelListener(new LoadFailedCancelListener(this))
                    .setMessage(this.webViewClient.activity.getString(this.webViewClient.activity.loadErrorMessageIds[InGameBrowserActivity.languageIndex]))
                    .create();
            // Touching outside does not dismiss, so the user must tap OK or press back, and both
            // paths exit with LoadPageFailed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
        }
    }
}
