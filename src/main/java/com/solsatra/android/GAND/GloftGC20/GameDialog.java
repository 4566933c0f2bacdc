package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * Download progress dialog of the update flow.
 */
final class GameDialog extends Dialog
{
	ProgressBar	progressBar;

	GameDialog(Activity activity, boolean cancelable)
	{
		super(activity);
		// FEATURE_NO_TITLE, as the other dialogs of the shell.
		requestWindowFeature(1);
		setContentView(R.layout.update_progress_dialog);
		progressBar = (ProgressBar) findViewById(R.id.progressDownload);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}
}
