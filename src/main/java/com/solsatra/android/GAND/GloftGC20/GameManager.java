package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Holds the download state and the localized error messages, applies the
 * chosen language and shows or dismisses the related dialogs on the UI
 * thread.
 */
public final class GameManager {
	/** When set, no alert is shown on a status notification. */
	public static boolean finished = false;

	public static boolean cancelled = false;

	/** Activity the dialogs are shown on. */
	public static Activity activity = null;

	/** Error message for I/O failures. */
	public static String ioErrorMessage = null;

	/** Language code applied by applyLocale(); null keeps the current locale. */
	public static String language = null;

	/** Error message for general failures. */
	public static String exceptionMessage = null;

	public static long startTime;

	public static int mode;

	String message = "";

	String title = "";

	/** Dialog dismissed when a status is notified. */
	GameDialog progressDialog = null;

	static WebView webView = null;

	static String url = null;

	/** Link the download task fetches. */
	String pendingUrl = null;

	/** Error message for network failures. */
	public static String networkErrorMessage = null;

	public static boolean initialized = true;

	public static int state;

	/**
	 * Applies the language, shows the dialog on the UI thread and loads the
	 * localized error messages.
	 * 
	 * @param activity
	 *            the activity the dialogs are shown on.
	 */
	GameManager(Activity activity, boolean conWifi) {
		GameManager.activity = activity;
		// Must follow the assignment above, because applyLocale() reads the static activity field.
		applyLocale();

		// Runs at once when called on the UI thread, otherwise it is queued.
		activity.runOnUiThread(new DialogShowTask(this));

		// Messages are read only after applyLocale() has updated the resource configuration.
		String error_exception = activity
				.getString(R.string.string_error_io_exception);
		ioErrorMessage = (error_exception.equals("")) ? activity
				.getString(R.string.string_error_io_exception)
				: error_exception;

		error_exception = activity.getString(R.string.string_error_exception);
		exceptionMessage = (error_exception.equals("")) ? activity
				.getString(R.string.string_error_exception) : error_exception;
		networkErrorMessage = activity.getString(R.string.string_network_error);
		networkErrorMessage = (networkErrorMessage.equals("")) ? activity
				.getString(R.string.string_network_error) : networkErrorMessage;

		String downloading = activity.getString(R.string.string_downloading);
		downloading = (downloading.equals("")) ? activity
				.getString(R.string.string_downloading) : downloading;

		String downloadFinishedDialogSuccesfull = activity
				.getString(R.string.string_download_finish_dialog_successfull);
		downloadFinishedDialogSuccesfull = (downloadFinishedDialogSuccesfull
				.equals("")) ? activity
				.getString(R.string.string_download_finish_dialog_successfull)
				: downloadFinishedDialogSuccesfull;

		initialized = true;
	}

	/**
	 * Applies the correct language on the activity.
	 */
	public static void applyLocale() {
		if (language != null) {
			// The field itself is overwritten, so later calls see "es".
			if (language.equals("EC") == true) {
				/* Fix for spanish */
				language = "es";
			}
			Locale locale = new Locale(language);
			// This changes the process-wide default locale, not just this activity.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// With a language set, activity must be non-null here or this throws
			// NullPointerException.
			activity.getBaseContext().getResources()
					.updateConfiguration(config, null);

		}
	}

	/**
	 * Re-enables the buttons, dismisses the dialog and, unless finished,
	 * shows the alert for the given callback on the UI thread.
	 * 
	 * @param updateCallback
	 *            the callback passed to the alert.
	 */

	public final void notifyStatus(UpdateCallback updateCallback) {
		// Buttons are re-enabled on every notification, whatever happens to the dialogs.
		SelectGameActivity.enableButtons();

		/* Dismiss the dialog. */
		if (activity != null && progressDialog != null) {
			// Queued before the alert, so the dismissal runs first on the UI thread.
			activity.runOnUiThread(new DialogDismisser(this));
		}

		if (!GameManager.finished) {
			// This path needs a non-null activity whenever finished is false.
			activity.runOnUiThread(new AlertDialogTask(this, updateCallback));
		}

	}

}
