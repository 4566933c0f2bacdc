/*
 * Builds and shows GameManager's progress dialog. It first creates the shared WebView if there is
 * none yet, so its user agent string can be read into GameManager.url.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.webkit.WebView;

import com.solsatra.android.wrapper.AppContext;

final class DialogShowTask implements Runnable {
    private GameManager owner = null;

    DialogShowTask(GameManager gameManager) {
        owner = gameManager;
    }

    @Override
    public final void run() {
        if (GameManager.webView == null) {
            GameManager.webView = new WebView(AppContext.getContext());
        }
        GameManager.url = GameManager.webView.getSettings().getUserAgentString();

        owner.progressDialog =
                new GameDialog(GameManager.activity, GameManager.initialized);
        GameDialog dialog = owner.progressDialog;
        // The dialog may have no progress bar, so the 0 to 100 range is set only when one exists.
        if (dialog.progressBar != null) {
            dialog.progressBar.setMax(100);
        }
        owner.progressDialog.show();
        // The dismiss listener is attached after show(), and it receives this task.
        owner.progressDialog.setOnDismissListener(new DismissResetListener(this));
    }
}
