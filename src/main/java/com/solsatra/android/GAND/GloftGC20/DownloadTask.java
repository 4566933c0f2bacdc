/*
 * Downloads one update package and hands it to the system installer. The file is named after the
 * manifest's MIDlet-Name, and the HTTP body is streamed into it while the progress dialog's bar
 * moves. After that, the dialog is dismissed on the UI thread and an ACTION_VIEW install intent is
 * started. An IOException, or a failure to start the installer, sets the shared exceptionMessage
 * and reports through notifyStatus with the callback.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.wrapper.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.obrora.display.Display2;

/**
 * Fetches manager.pendingUrl into DownloadConfig.downloadDirectory under the name downloadUpdate
 * gives it, shows the progress, then opens the package installer. A failure shows the error alert
 * through manager.notifyStatus.
 */
final class DownloadTask implements Runnable
{
	GameManager				dialogHolder;
	final UpdateCallback	callback;

	DownloadTask(GameManager manager, UpdateCallback callback)
	{
		this.dialogHolder = manager;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		String apkName = Display2.getMetaData(AppContext.getContext(), "MIDlet-Name");
		// Spaces are removed first, then each character that is not a letter, digit, dot or hyphen
		// becomes an underscore; e.g. "My Game!" gives "MyGame_.bin".
		apkName = apkName.replaceAll(" ", "").replaceAll("[^a-zA-Z0-9.-]", "_") + ".bin";
		File saveFile = new File(DownloadConfig.downloadDirectory, apkName);
		try
		{
			saveFile.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(dialogHolder.pendingUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Only a final 200 is accepted; any other code throws into the cleanup below.
			if (conn.getResponseCode() != 200)
			{
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try
			{
				FileOutputStream out = new FileOutputStream(saveFile);
				try
				{
					byte[] buffer = new byte[8192];
					int done = 0;
					int n;
					while ((n = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, n);
						done += n;
						if (total > 0 && dialogHolder.progressDialog != null && dialogHolder.progressDialog.progressBar != null)
						{
							// The long arithmetic keeps 100 * done from overflowing past about 21
							// MB; e.g. 4,096 of 8,192 bytes gives 50. A missing Content-Length
							// (-1) leaves the bar untouched.
							dialogHolder.progressDialog.progressBar.setProgress((int) (100L * done / total));
						}
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			GameManager.exceptionMessage = GameManager.ioErrorMessage;
			// The partial file is deleted so no truncated package is left behind.
			saveFile.delete();
			dialogHolder.notifyStatus(callback);
			return;
		}

		GameManager.activity.runOnUiThread(new DialogDismissTask(this));
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			GameManager.activity.startActivity(install);
		}
		catch (Exception e)
		{
			GameManager.exceptionMessage = GameManager.ioErrorMessage;
			dialogHolder.notifyStatus(callback);
		}
	}
}
