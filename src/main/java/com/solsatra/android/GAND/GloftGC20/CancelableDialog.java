package com.solsatra.android.GAND.GloftGC20;

import android.app.AlertDialog;

/**
 * Shows GameManager.exceptionMessage with a cancel button; the button and Back both report cancel
 * to the download's callback.
 */
final class CancelableDialog implements Runnable
{
	final DownloadTask	action;

	CancelableDialog(DownloadTask action)
	{
		this.action = action;
	}

	@Override
	public final void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GameManager.activity);
		builder.setMessage(GameManager.exceptionMessage);
		builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
		builder.setOnCancelListener(new CancelListener(this));
		builder.create().show();
	}
}
